/*
 * Shows a string as wrapped lines inside a TextInputField, using one Label per visible line.
 * LineLayout pager splits the text at the paint width. The first paint after a reset builds labels
 * until the height is filled. UP and DOWN then scroll by moving a label from one end to the other
 * and refilling it from pager, while topIndex and bottomIndex track the visible range. The base
 * class draws the children and may call paintScrollBar, and scrollBarShown records that so the
 * owner can decide on keys.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Can either be static or focusable.
 */
public final class WrappedText extends MenuContainer implements TextSource {

	private String text = "";

	private int itemOptions = Graphics.TOP | Graphics.LEFT;

	/**
	 * Package-visible so TextInputField can read wrapped and lineCount and reset the layout.
	 */
	LineLayout pager = new LineLayout(this);

	/**
	 * topIndex and bottomIndex are the first and last pager lines now held in labels; bottomIndex
	 * - topIndex + 1 equals the label count.
	 */
	private int topIndex = 0;
	private int bottomIndex = 0;
	/**
	 * When set, getFocusedLeaf reports this widget instead; the owning field sets it to itself.
	 */
	private Widget target = null;
	private TextInputField owner;
	/** True while the scroll bar is drawn. */
	boolean scrollBarShown = false;

	/**
	 * Constructor, sets up a pager and display characteristics.
	 * @param owner The owning text input field.
	 */
	public WrappedText(TextInputField owner) {
		setFocusable(true);
		this.owner = owner;
	}

	public final void setText(String s) {
		text = s;

		// New text drops the wrapping and the line labels; the next paint builds them again.
		pager.reset();
		getChildren().removeAllElements();
	}

	public final void setFixedHeight(int maxHeight) {
		// Resets only on a real change, so setting the same height again does not force a rewrap.
		if (fixedHeight != maxHeight) {
			pager.reset();
		}
		super.setFixedHeight(maxHeight);
	}

	public final int getPreferredHeight(Graphics g) {
		// A fixed height wins, then the cached value. Otherwise the clip bottom less 7 and the
		// title height is used, e.g. clip y 20 and height 200 with a 15 px title give 198.
		if (fixedHeight != -1) {
			return fixedHeight;
		}
		if (preferredHeight > 0) {
			return preferredHeight;
		}

		int y = g.getClipY();
		int h = g.getClipHeight();

		super.preferredHeight = y + h;

		preferredHeight -= 7;

		if (owner.getTitleLabel().text.length() > 0) {
			int pref = owner.getTitleLabel().getPreferredHeight(g);
			preferredHeight -= pref;
		}

		return preferredHeight;
	}

	protected final void paintContent(Graphics g, int w, int h) {
		int widthD = w - 1;

		// In the expanded state 7 px are set aside for the scroll bar.
		if (owner.isHeightComputed()) {
			widthD -= 7;
		}

		// Labels are built only after a reset. The do-while always makes at least one label, even
		// for empty text, and stops once the next label would not fit or the lines run out. For
		// example, h 60 with 14 px labels gives heights 14, 28, 42 and then 56, which is not below
		// 46, so 4 labels.
		if (!pager.wrapped) {
			clear();

			pager.wrap(g.getFont(), widthD - 2);

			int currHeight = 0;
			int lineIndex = 0;
			Label lastLabel = null;

			do {
				lastLabel = new Label("");

				lastLabel.setBackground(Theme.defaultColor);
				lastLabel.setForeground(0x000000);
				lastLabel.textColor = Theme.defaultColor;
				lastLabel.setFocusable(true);
				lastLabel.setFocused(focused);
				lastLabel.setText(pager.getLine(lineIndex));
				lastLabel.alignment = itemOptions;
				addItem(lastLabel);
				currHeight += lastLabel.getPreferredHeight(g);
				lineIndex++;
			} while (currHeight < h
					- lastLabel.getPreferredHeight(g)
					&& lineIndex < pager.lineCount);

			topIndex = 0;
			bottomIndex = getChildren().size() - 1;
		}

		// get actual height.
		int rH = 0;
		// rH, the total label height, marks where the background fill below begins.
		Enumeration elements = getChildren().elements();
		while (elements.hasMoreElements()) {
			Widget e = (Widget)elements.nextElement();
			rH += e.getPreferredHeight(g);
		}

		// Cleared before the base paint; paintScrollBar sets it again if a bar is drawn.
		scrollBarShown = false;
		
		super.paintContent(g, w, h);
		
		elements = getChildren().elements();
		while (elements.hasMoreElements()) {
			Widget e = (Widget) elements.nextElement();
			// Already painted as part of this widget, so they are taken off the container's dirty
			// list.
			container.removeDirtyItem(e);
		}
		
		g.setColor(backgroundColor);
		// Narrows the fill so it does not paint over the scroll bar column.
		if (scrollBarShown) {
			w -= 7;
		}

		g.fillRect(0, rH, w, h - rH);
	}

	protected final int totalHeight(Graphics g) {
		if (getChildren().size() == 0) {
			return 0;
		}
		// Expanded, the content height is every line times the first label's height; collapsed, it
		// is a single line.
		if (owner.isHeightComputed()) {
			return pager.lineCount
					* ((Label) getChildren().elementAt(0)).getPreferredHeight(g);
		}
		return ((Label) getChildren().elementAt(0)).getPreferredHeight(g);
	}

	public final boolean handleKey(int keyCode) {
		int cmd = Display.getInstance().getGameAction(keyCode);
		if (cmd != Canvas.DOWN && cmd != Canvas.UP) {
			return super.handleKey(keyCode);
		}

		if (pager.wrapped) {

			switch (cmd) {
			case Canvas.UP:
				// UP moves the last label to the top with the text of the new topIndex. At the top
				// it returns false only when no bar is shown, so the owner can collapse; with a
				// bar the key is consumed.
				if (topIndex > 0) {
					topIndex--;
					bottomIndex--;
					Label m = (Label) getChildren().elementAt(
							getChildren().size() - 1);
					getChildren().removeElementAt(getChildren().size() - 1);
					m.setText(pager.getLine(topIndex));
					getChildren().insertElementAt(m, 0);
					setDirty(true);
					invalidateParent();

					return true;
				} else if (topIndex == 0 && !scrollBarShown) {

					return false;
				}
				return true;
			case Canvas.DOWN:

				// DOWN moves the first label to the bottom with the text of the new bottomIndex;
				// at the last line, false only without a scroll bar.
				if (bottomIndex < pager.lineCount - 1) {
					topIndex++;
					bottomIndex++;
					Label m = (Label) getChildren().elementAt(0);
					getChildren().removeElementAt(0);
					m.setText(pager.getLine(bottomIndex));
					getChildren().addElement(m);
					setDirty(true);
					invalidateParent();
					return true;
				} else if (bottomIndex == pager.lineCount - 1
						&& !scrollBarShown) {
					return false;
				}
				return true;

			}

		}
		// Before wrapping, vertical keys stay unhandled.
		return false;
	}

	protected final void paintScrollBar(Graphics g, int w, int h, int cH) {
		scrollBarShown = true;
		MenuContainer.drawScrollBar(g, w, h, cH, topIndex, bottomIndex,
				pager.lineCount);
	}

	public final Widget getFocusedLeaf() {
		if (target != null) {
			return target;
		}
		return this;
	}

	/**
	 * Assigns the widget reported as the focused leaf.
	 * @param w Widget
	 */
	public final void setFocusTarget(Widget w) {
		target = w;
	}

	/**
	 * Retrieves the contained text.
	 * @return String
	 */
	public final String getText() {
		return text;
	}

	/**
	 * Only labels that exist now get the font; labels built later keep their own.
	 */
	public final void setFont(Font f) {
		Enumeration children = getChildren().elements();
		while (children.hasMoreElements()) {
			Label l = (Label) children.nextElement();
			l.font = f;
		}
	}

	public final void setFocused(boolean focused) {
		this.focused = focused;
		dirty = true;
		Enumeration children = getChildren().elements();
		while (children.hasMoreElements()) {
			Widget w = (Widget) children.nextElement();
			w.setFocused(focused);
		}
	}

	public final void setContainer(MenuScreen container) {
		this.container = container;

		Enumeration children = getChildren().elements();
		while (children.hasMoreElements()) {
			Widget w = (Widget) children.nextElement();
			w.setContainer(container);
		}
	}

	/**
	 * Measures a range of the contained text; the passed string is ignored.
	 */
	public final int measureText(String txt, Font f, int start, int end) {
		// start and end go to Font.substringWidth as its offset and length arguments.
		return f.substringWidth(text, start, end);
	}

}
