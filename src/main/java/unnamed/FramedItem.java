/*
 * Draws a label inside a bevelled frame, centred and on one line by default. paintContent fills
 * the area, paints an inner box and the label text inset by the frame and padding, and then draws
 * a three-tone border whose colours and corners come from Theme, with focused variants.
 * getPreferredHeight measures the text at the inner width and adds the frame's height.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FramedItem extends Label {
    private int padding2 = 2;
    private int borderColor = -1;

    public FramedItem(String s) {
        super(s);
        focusable = true;
        wrapEnabled = false;
        alignment = Graphics.HCENTER;
    }

    public final boolean handleKey(int gameAction) {
        // On FIRE the text colour is set to a fixed flash colour and repainted, then restored and
        // repainted again. The method always returns false, leaving the key unconsumed.
        if (Display.getInstance().getGameAction(gameAction) == Canvas.FIRE) {
            // flash the pressed colour, then restore it
            int textColor = this.textColor;
            this.textColor = 11184810;
            this.setDirty(true);
            super.invalidateParent();
            this.textColor = textColor;
            this.setDirty(true);
            super.invalidateParent();
        }

        return false;
    }

    public final int getTextColor() {
        return this.textColor;
    }

    protected final void paintContent(Graphics g, int width, int height) {
        // measure, and once wrapping is enabled, wrap the text to the inner width and measure again
        while (true) {
            Font font = this.font != null ? this.font : g.getFont();
            this.preferredHeight = this.getPreferredHeight(g);
            this.preferredWidth = font.stringWidth(this.text) + 8 + 2 * this.padding2;
            if (!this.wrapEnabled || this.wrappedLines != null) {
                break;
            }

            int contentWidth = width - 8 - 2 * this.padding2;
            this.wrapText(font, contentWidth);
            if (height < 0) {
                height = this.getPreferredHeight(g);
            }
            width = contentWidth;
        }

        int focusBorderColor = this.backgroundColor >= 0 ? this.backgroundColor : Theme.background;
        g.setColor(focusBorderColor);
        g.fillRect(0, 0, width, height);
        int tx = g.getTranslateX();
        int ty = g.getTranslateY();
        int col = this.backgroundColor;
        int textCol = this.textColor;
        // Background and text colours switch to the frame colours only while the inner part
        // paints, and are restored after it, so the fields keep the caller's values.
        this.setBackground(this.borderColor >= 0 ? this.borderColor : Theme.frameBackground);
        this.textColor = textCol >= 0 ? textCol : Theme.frameHighlight;
        g.translate(3, 3);
        // A focused item fills its inner box with the text colour instead of the frame background.
        focusBorderColor = this.focused ? this.textColor : this.backgroundColor;
        g.setColor(focusBorderColor);
        g.fillRect(0, 0, width - 5, height - 5);
        // The text starts at x = 3 + 1 + padding2 (6 by default) and y = 4, in a box 8 +
        // 2*padding2 narrower and 8 shorter than the item.
        g.translate(1 + this.padding2, 1);
        super.paintContent(g, width - 8 - 2 * this.padding2, height - 8);
        this.setBackground(col);
        this.textColor = textCol;
        this.preferredHeight = this.getPreferredHeight(g);
        g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
        width -= 2;
        height -= 2;
        focusBorderColor = g.getColor();
        int borderColor1 = this.focused ? Theme.frameOuterFocused : Theme.frameOuter;
        int borderColor2 = this.focused ? Theme.frameMiddleFocused : Theme.frameMiddle;
        int borderColor3 = this.focused ? Theme.frameInnerFocused : Theme.frameInner;
        int[] borderColors = new int[]{borderColor1, borderColor2, borderColor3, borderColor1};
        int[][] borderCornerColors;

        // Without pixel corners, each corner blends the outer border colour with the surrounding
        // background on the inside and with the inner fill on the outside. With pixel corners,
        // three inner-colour corner pixels are plotted after the border.
        if (!Theme.pixelCorners) {
            int cornerBase = this.backgroundColor >= 0 ? this.backgroundColor : Theme.background;
            int innerCorner = UiUtil.blend(cornerBase, borderColor1);
            cornerBase = this.focused ? Theme.frameHighlight : Theme.frameBackground;
            int outerCorner = UiUtil.blend(cornerBase, borderColor1);
            borderCornerColors = new int[][]{{-1, innerCorner, -1}, {innerCorner, borderColor3, -1}, {-1, -1, outerCorner}};
        }
        else {
            borderCornerColors = new int[][]{{borderColor1, borderColor1, -1}, {borderColor1, borderColor2, -1}, {-1, -1, -1}};
        }

        Widget.drawBorder(g, new int[]{1, 1, width, height}, borderColors, borderCornerColors);
        if (Theme.pixelCorners) {
            g.setColor(borderColor3);
            UiUtil.plot(g, width - 1, 2);
            UiUtil.plot(g, 2, height - 1);
            UiUtil.plot(g, width - 1, height - 1);
        }

        g.setColor(focusBorderColor);
        g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
    }

    /**
     * Takes the horizontal padding off preferredWidth while the label measures, so it measures at
     * the inner width, then restores it and adds 8 for the frame; e.g. text 20 high gives 28.
     */
    public final int getPreferredHeight(Graphics g) {
        int padding = 8 + 2 * this.padding2;
        this.preferredWidth -= padding;
        int height = super.getPreferredHeight(g) + 8;
        this.preferredWidth += padding;
        return height;
    }
}
