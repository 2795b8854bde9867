/*
 * Draws a Label with a check box in front of it and toggles the box on FIRE, marking it dirty,
 * notifying any item listener and invalidating the parent so the change is repainted.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Check box: a Label with a box in front of it that is ticked when checked.
 * FIRE toggles it and notifies the item listener (itemListener).
 */
public class CheckItem extends Label {
	public boolean checked;

	public CheckItem(String text) {
		this(text, false);
	}

	public CheckItem(String text, boolean checked) {
		super(text);
		this.checked = checked;
		focusable = true;
	}

	public void setChecked(boolean checked) {
		// Only a real change marks the item dirty, so setting the same value again causes no
		// repaint.
		if (this.checked != checked) dirty = true;
		this.checked = checked;
	}

	public boolean handleKey(int keyCode) {
		if (Display.getInstance().getGameAction(keyCode) == Canvas.FIRE) {
			checked = !checked;
			dirty = true;
			if (itemListener != null) itemListener.notifyItem(this);
			invalidateParent();
			return true;
		}
		return super.handleKey(keyCode);
	}

	public void paintContent(Graphics g, int width, int height) {
		Font f = (font != null) ? font : g.getFont();
		// The box follows the font height, at least 6 pixels: a 16-pixel font gives a 12-pixel box
		// and an 18-pixel strip with 3 pixels on each side.
		int box = f.getHeight() - 4;
		if (box < 6) box = 6;
		int boxWidth = box + 6;
		int y = (height - box) / 2;
		// When focused, the strip behind the box takes the text colour, matching the focused
		// label's highlight.
		g.setColor(isFocused() ? getTextColor() : (backgroundColor >= 0 ? backgroundColor : Theme.background));
		g.fillRect(0, 0, boxWidth, height);
		g.setColor(Theme.inputBackground);
		g.fillRect(3, y, box, box);
		g.setColor(isFocused() ? Theme.focusedInputBorder : Theme.inputBorder);
		g.drawRect(3, y, box, box);
		if (checked) {
			// tick mark, two pixels thick
			g.setColor(foregroundColor >= 0 ? foregroundColor : 0);
			// With box 12 the tick runs from (5, y+6) down to (9, y+9), then up to (13, y+2).
			int x0 = 5, y0 = y + box / 2, x1 = 3 + box / 2, y1 = y + box - 3, x2 = 1 + box, y2 = y + 2;
			for (int d = 0; d < 2; d++) {
				g.drawLine(x0, y0 + d, x1, y1 + d);
				g.drawLine(x1, y1 + d, x2, y2 + d);
			}
		}
		// The label text is painted to the right of the box with the box's width taken off, and
		// the origin is restored afterwards.
		g.translate(boxWidth, 0);
		super.paintContent(g, width - boxWidth, height);
		g.translate(-boxWidth, 0);
	}
}
