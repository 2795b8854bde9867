/*
 * A form field that pairs a bold title Label with a WrappedText body and edits the text through a
 * system TextBox. In its initial collapsed state it paints one line, with password text masked and
 * long text cut short with an ellipsis. After computeRealHeight it switches for good to an
 * expanded state sized to the wrapped line count. Digit or FIRE keys open the TextBox, whose OK
 * and Cancel commands come back through commandAction; that method stores the text and then
 * notifies the container and the item listener. The commands and the TextBox are static, so all
 * fields share them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Meant to go in a menu_screen. Similar to TextField if contained within a
 * group.
 */
public class TextInputField extends Widget implements CommandListener {

	/**
	 * Bit 0x01 makes setText lowercase its input; the title-only constructor sets 1 and the
	 * four-argument one sets 0.
	 */
	private int mode;
	private static Command okCommand;
	private static Command cancelCommand;
	/**
	 * Replaced on each showTextBox call; commandAction reads the string from the most recent box.
	 */
	private static TextBox textBox;
	private WrappedText content;
	/**
	 * A value of 0 means getPreferredHeight applies no cap; setHeight assigns it.
	 */
	private int maxHeight = 0;
	/**
	 * True between openEditor and collapse or loss of focus; while it is set, handleKey passes
	 * keys to the content so it can scroll.
	 */
	private boolean editing = false;
	private boolean backAllowed = true;
	
	/**
	 * Cleared by disableBack; after that FIRE and unhandled keys no longer collapse the field, and
	 * FIRE no longer calls openEditor.
	 */
	private boolean exitOnBack = true;

	private Label titleLabel = new Label("");
	private int maxChars;
	/**
	 * Once computeRealHeight runs this stays true, and painting then shows the full wrapped text
	 * instead of one masked or shortened line.
	 */
	private boolean heightComputed = false;
	private int constraints;
	/**
	 * Upper and lower bounds on the line count in computeRealHeight; useFourLines raises the lower
	 * bound to 4.
	 */
	private int maxLines = 4;

	private int minLines = 1;

	static {
		// Creates the shared commands before any field exists; commandAction tells them apart by
		// identity.
		setCommands("CANCEL", "OK");
	}

	/**
	 * Sets up the Ok related commands for the text field.
	 * @param s String
	 * @param s1 String
	 */
	public static void setCommands(String s, String s1) {
		cancelCommand = new Command(s, Command.CANCEL, 2);
		okCommand = new Command(s1, Command.OK, 1);
	}

	private boolean isEditable() {
		// A set UNEDITABLE bit makes the field read-only, and handleKey then never opens a
		// TextBox.
		return (constraints & TextField.UNEDITABLE) > 0 ? false : true;
	}

	public TextInputField(String title) {
		// Defaults to 128 characters and non-predictive input. Setting mode to 1 after the
		// delegated constructor has set 0 makes this form lowercase text passed to setText later.
		this(title, null, 128, TextField.NON_PREDICTIVE);
		mode = 1;
	}
	
	/**
	 * Creates a new TextInputField, following a constructor similar to that of
	 * a TextField
	 * @param title String
	 * @param text String
	 * @param maxChars int
	 * @param constraints int
	 */
	public TextInputField(String title, String text, int maxChars,
			int constraints) {
		// setutp title
		titleLabel.setText(title == null ? "" : title);
		// The title wraps at the screen width less 10 px.
		titleLabel.setWrap(true,
				Display.getInstance().getWidth() - 10);
		Font h = Theme.getFont();
		Font f = Font.getFont(h.getFace(), Font.STYLE_BOLD, h.getSize());
		titleLabel.font = f;
		titleLabel.setForeground(0x000000);
		
		// setup text
		content = new WrappedText(this);
		content.setFocusTarget(this);
		content.setText(text == null ? "" : text);
		content.setBackground(Theme.defaultColor);

		this.maxChars = maxChars;
		this.constraints = constraints;

		setFocusable(true);
		content.setFocusable(true);
		dirty = true;

		// Starting height is one font line plus 2 px line gap plus 7 px padding, plus the title
		// height when there is a title; with a 12 px font and no title that is 21. This reads the
		// current screen's Graphics, so a screen must exist when a titled field is built.
		int pref = Theme.getFont().getHeight() + 2 + 7;
		if (title != null && title.length() > 0) {
			Graphics g = Display.getInstance().getCurrentScreen().getGraphics();
			pref += titleLabel.getPreferredHeight(g);
		}

		setHeight(pref);
		mode = 0;
	}

	/**
	 * Retrieves the title label.
	 * @return Label
	 */
	public final Label getTitleLabel() {
		return titleLabel;
	}

	/**
	 * Sets the text for the text input.
	 * @param text String
	 */
	public final void setText(String text) {
		// Text must not be null. After the optional lowercasing it is cut to maxChars, e.g. "Hello
		// World" with maxChars 5 becomes "Hello".
		if ((mode & 0x01) > 0) {
			text = text.toLowerCase();
		}
		if (text.length() > maxChars) {
			text = text.substring(0, maxChars);
		}
		content.setText(text);
		setDirty(true);
	}

	/**
	 * Retrieves the text for the text field.
	 * @return String
	 */
	public final String getText() {
		return content.getText();
	}

	protected final void paintContent(Graphics g, int w, int h) {
		// Records the painted width; computeRealHeight uses it to choose the wrap width.
		preferredWidth = w;
		Font h2 = g.getFont();
		Font f = Font.getFont(h2.getFace(), Font.STYLE_PLAIN, h2.getSize());
		content.setFont(f);

		// fill in background here
		g.setColor(backgroundColor >= 0 ? backgroundColor
				: Theme.defaultBackground);
		
		// Centres the field vertically: half the spare height less 1, with a floor of 0, e.g. h 40
		// and preferred 30 give 4.
		int paddingTop = (h - getPreferredHeight(g)) / 2 - 1;
		if (paddingTop < 0) {
			paddingTop = 0;
		}
		
		g.fillRect(0, 0, w, paddingTop);

		int tlH = titleLabel.getPreferredHeight(g);
		if (titleLabel.isDirty()) {
			g.fillRect(0, paddingTop, w, tlH + 2);
			if (titleLabel.text.length() > 0) {
				g.translate(2, paddingTop + 1);
				titleLabel.paint(g, w, titleLabel.getPreferredHeight(g));
				g.translate(-2, -1 - paddingTop);
			}
		}
		if (content.isDirty()) {
			g.setFont(f);

			// Text area height is the preferred height minus 7 px padding and the title height.
			int tH = preferredHeight - 7 - tlH;

			int tY = paddingTop + tlH + 2;
			int lX = 1;

			// With lX at 1 this works out to w - 2; lY is the bottom edge of the framed text box.
			int lW = w - 3 + lX;
			int lH = tH + 3;
			int lY = tY + lH;
			g.fillRect(0, tlH + 2, w, h - (tlH + 2));
			g.fillRect(lX + 1, tY + 1, lW - lX - 1, lH - 1);

			drawBackground(g, tY, lW, lY);

			g.setColor(0x000000);

			String tx = content.getText();

			String origText = tx;
			// mask or shorten the text unless the full height is shown
			if ((!heightComputed)) {
				
				if ((constraints & TextField.PASSWORD) != 0
						&& tx != null && tx.length() > 0) {
					// Masks with a fixed run of asterisks whatever the real length.
					tx = "*******";
				}

				// Grows the prefix while it plus "..." stays narrower than w - 9, stops at the
				// first prefix that fails, then steps back one, and keeps that prefix of the text
				// followed by "...".
				if (f.stringWidth(tx) > w - 9) {
					int index = 0;
					while (index < origText.length()) {

						if (f.substringWidth(origText, 0, index)
								+ f.stringWidth("...") < w - 9) {
							index++;
						} else
							break;
					}
					index--;
					tx = content.getText().substring(0, index) + "...";
				}

				content.setText(tx);
			}
			// Moves the origin past a 3 px margin and the title; the content is painted 6 px
			// narrower than the field.
			g.translate(3, tlH + 4 + paddingTop);
			content.paint(g, w - 6, tH);
			// Both children were just painted here, so the container must not repaint them on
			// their own.
			super.container.removeDirtyItem(content);
			super.container.removeDirtyItem(titleLabel);
			if (!heightComputed) {
				content.setText(origText);
			}
			// Restores the font the Graphics had on entry.
			g.setFont(h2);
		}
	}

	/** 
	 * @see unnamed.Widget#getPreferredHeight(Graphics)
	 */
	public final int getPreferredHeight(Graphics g) {
		// Recomputed only while dirty, otherwise the cached value is returned; a positive
		// maxHeight caps it.
		if (dirty) {
			preferredHeight = content.getPreferredHeight(g) + 7;
			if (titleLabel.text.length() > 0) {
				int tH = titleLabel.getPreferredHeight(g);
				preferredHeight += tH;
			}

			if (preferredHeight > maxHeight && maxHeight > 0) {
				preferredHeight = maxHeight;
			}
		}
		return preferredHeight;
	}

	/**
	 * Losing focus ends editing but leaves the height as it is.
	 */
	public final void setFocused(boolean focused) {
		super.setFocused(focused);
		content.setFocused(focused);
		if (!focused) {
			editing = false;
		}
	}

	public final boolean isHeightComputed() {
		return heightComputed;
	}

	/**
	 * Compute the necessary height for the text, including the title and
	 * padding.
	 */
	public final void computeRealHeight() {
		// The flag is set first, so the check below always passes.
		heightComputed = true;
		if (heightComputed) {
			// Wraps at the last painted width minus 14; before any paint preferredWidth may be
			// negative, and then the screen width minus 21 is used.
			int myWidth = this.preferredWidth - 14;

			if (myWidth < 0) {
				myWidth = Display.getInstance().getWidth() - 14 - 7;
			}

			LineLayout layout = content.pager;

			if (!layout.wrapped) {

				layout.wrap(Theme.getFont(), myWidth);
				if (maxLines > 0) {
					for (int i = 0; i < layout.lineCount && i < maxLines; i++) {
						layout.getLine(i);
					}
				}

			}

			// Clamps between minLines and maxLines with a floor of 1; 6 lines with maxLines 4 give
			// 4. Height is lines × (font + 2) + 8, e.g. 4 × 14 + 8 = 64 for a 12 px font, plus the
			// title.
			int lineCount = layout.lineCount;

			if (lineCount > maxLines) {
				lineCount = maxLines;
			}
			if (lineCount < minLines) {
				lineCount = minLines;
			}

			if (lineCount == 0) {
				lineCount = 1;
			}

			int pref = lineCount * (Theme.getFont().getHeight() + 2) + 8;
			if (titleLabel.text != null && titleLabel.text.length() > 0) {
				Graphics g = Display.getInstance().getCurrentScreen().getGraphics();
				pref += titleLabel.getPreferredHeight(g);
			}
			setHeight(pref);

			// Drops this trial wrap so the content wraps again at its own width on the next paint.
			layout.reset();
			setDirty(true);
			invalidateParent();

		}
	}

	/**
	 * @see unnamed.Widget#handleKey(int)
	 */
	public boolean handleKey(int keyCode) {
		// While editing in the expanded state, FIRE collapses; other keys go to the content, and a
		// key it refuses (such as UP at the top with no scroll bar) collapses too.
		int cmd = Display.getInstance().getGameAction(keyCode);
		if (heightComputed && editing) {
			if (cmd == Canvas.FIRE) {
				if (exitOnBack) {
					collapse();
				}
				return true;
			}
			else {
				boolean handle = content.handleKey(keyCode);
				if (!handle && backAllowed && exitOnBack) {
					collapse();
				}
				return handle;
			}
		}
		int digit = -1;
		switch (keyCode) {
		case '0':
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7':
		case '8':
		case '9':
			digit = keyCode;
		}
		// Only digit keys and FIRE start editing; any other key is returned unhandled so it can be
		// used for navigation.
		if (digit == -1 && cmd != Canvas.FIRE) {
			return false;
		}

		// A read-only expanded field that shows a scroll bar uses FIRE to enter in-place scrolling
		// instead of opening a TextBox.
		if (cmd == Canvas.FIRE && heightComputed && !editing
				&& !isEditable() && content.scrollBarShown) {
			if (exitOnBack) {
				openEditor();
			}
			return true;
		}

		if (isEditable()) {
			showTextBox();
			textBox.setCommandListener(this);
			Display.setCurrent(textBox);
		}
		return true;
	}

	private void collapse() {
		editing = false;
		content.setFocused(true);
		computeRealHeight();
		setDirty(true);
		if (owner != null) {
			// Moves focus to the owner's first child and back to this field, invalidating the
			// parent in between.
			Vector children = owner.getChildren();
			owner.setFocusChild((Widget) children.elementAt(0));
			invalidateParent();
			owner.setFocusChild(this);
		}
		invalidateParent();
	}

	/**
	 * Opens the editor for the field.
	 */
	public final void openEditor() {
		editing = true;

		content.setFocused(false);

		// Only once the content is wrapped: the height covers every line plus 12 px and the title,
		// capped at the visible room. That room is the owner's height less 7 px and the title, or
		// for an ItemList owner the screen area less the title bar, the soft key bar and 35 px.
		if (content.pager.wrapped) {
			int count = content.pager.lineCount;
			Graphics g = super.container.getGraphics();

			int maxH = count * (Theme.getFont().getHeight() + 2) + 7 + 5
					+ titleLabel.getPreferredHeight(g);
			int viewH = 0;

			if (!(owner instanceof ItemList)) {
				viewH = ((Widget) owner).getPreferredHeight(g) - 7
						- titleLabel.getPreferredHeight(g);
			} else {
				viewH = Display.getInstance().getAreaHeight()
						- super.container.titleBar.getPreferredHeight(g)
						- super.container.softKeyBar.getPreferredHeight(g);
				viewH -= 35;
			}

			if (maxH > viewH) {
				maxH = viewH;
			}
			setHeight(maxH);
		}
		setDirty(true);
		invalidateParent();

	}

	/**
	 * Shows a new textbox.
	 */
	public final void showTextBox() {
		// An empty title is replaced by "_".
		String title = titleLabel.text.length() == 0 ? "_" : titleLabel.text;

		textBox = new TextBox(title, content.getText(), maxChars, constraints);
		textBox.addCommand(cancelCommand);
		textBox.addCommand(okCommand);

		textBox.setCommandListener(this);
		Display.setCurrent(textBox);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
	 *      javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command cmd, Displayable disp) {
		try {
			// The finally block unlocks the Display even when an exception is swallowed.
			Display.lock();
			if (cmd == okCommand) {
				// setText applies lowercasing and truncation; the field is measured again if
				// expanded, and the listener is told after the TextBox is closed. Cancel only
				// closes it and leaves the text as it was.
				setText(textBox.getString());
				if (heightComputed) {
					computeRealHeight();
				}
				super.container.onItemChanged(this);
				Display.setCurrent(null);
				if (itemListener != null) {
					itemListener.notifyItem(this);
				}
			} else if (cmd == cancelCommand) {
				Display.setCurrent(null);
			}
			dirty = true;

			invalidateParent();
		} catch (Exception e) {
		} finally {
			Display.unlock();
		}
	}

	/**
	 * Sets the height of the item.
	 * @param h int
	 */
	public final void setHeight(int h) {
		// Caps getPreferredHeight and fixes the content at 7 px less, which leaves room for the
		// padding.
		maxHeight = h;
		content.setFixedHeight(h - 7);
	}

	/**
	 * Assigns the parent container.
	 * @param container MenuScreen
	 */
	public final void setContainer(MenuScreen container) {
		super.container = container;
		content.setContainer(container);
		titleLabel.setContainer(container);
	}

	/**
	 * Assigns the FocusGroup owner of this text input element.
	 * @param owner FocusGroup
	 */
	public final void setOwner(FocusGroup owner) {
		super.setOwner(owner);
		content.setOwner(owner);
		titleLabel.setOwner(owner);
	}

	/**
	 * Sets the text input field as dirty for purposes of being to be redrawn.
	 * @param dirty boolean
	 */
	public final void setDirty(boolean dirty) {
		super.dirty = dirty;
		content.setDirty(dirty);
		titleLabel.setDirty(dirty);
	}

	/**
	 * @see unnamed.Widget#isDirty()
	 */
	public final boolean isDirty() {
		// The field counts as dirty if it or either child is dirty.
		return dirty || content.isDirty() || titleLabel.isDirty() ? true
				: false;
	}

	/**
	 * Disables the 'Back' soft-key action.
	 */
	public final void disableBack() {
		exitOnBack = false;
	}
	
	/**
	 * Presents 4 lines within the text field for the display of data.
	 */
	public final void useFourLines() {
		minLines = 4;
	}
	
	public final WrappedText getContent() {
		return content;
	}
}
