/*
 * A collapsed selector that draws a bold title above a bordered box holding the current choice
 * text and a drop-down icon. Its options live in the list of a ChoiceScreen, and pressing fire
 * opens that screen as a form. Single-select mode uses plain Labels and tracks one index.
 * Multi-select mode uses CheckItems, and the box shows every checked label joined by commas. The
 * text is rebuilt from the list on each paint, so edits made in the screen appear without extra
 * syncing.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Widget with multiple selectable options. When single-selectable, it expands
 * to a form with a drop-down click. When multiselectable, it expands to a form
 * including only checkable options that represent true or false.
 */
public class ChoiceItem extends Label implements ItemListener {
	private static TextResources strings = TextResources.getInstance();
	/**
	 * Index into model.list items. setSelectedIndex updates both this field and the list, while
	 * assignIndex writes only this field.
	 */
	private int selectedIndex = 0;

	public ChoiceScreen model = null;
	private boolean expanded = false;

	boolean multiSelect = false;
	protected Label title = new Label("");
	/**
	 * paintContent draws the icon only when it is non-null.
	 */
	private Image dropIcon = Display.loadImage("/combo.png");

	private ChoiceItem(String title, boolean multiSelect, byte unused) {
		super("");
		focusable = true;
		iconRight = true;
		expanded = false;
		this.multiSelect = multiSelect;
		this.title.setText(title);
		wrapEnabled = false;
		model = new ChoiceScreen(this, title);
		alignment = Graphics.VCENTER | Graphics.LEFT;

		Font baseFont = Theme.getFont();
		Font boldFont = Font.getFont(baseFont.getFace(), Font.STYLE_BOLD, baseFont.getSize());
		this.title.font = boldFont;
		this.title.setFocusable(true);

		setBackground(Theme.choiceColor);
		setForeground(0);
		textColor = Theme.choiceColor;
		this.title.setForeground(0);
		this.title.textColor = Theme.borderColor;
		// Title wraps at screen width minus 20, the same margin the option labels get in addItem.
		this.title.setWrap(true, Display.getInstance().getWidth() - 20);
	}

	public ChoiceItem(String title, boolean multiSelect) {
		this(title, multiSelect, (byte) 0);
	}

	public final void setFocused(boolean focused) {
		title.setFocused(focused);
		super.setFocused(focused);
	}

	public final int getPreferredHeight(Graphics g) {
		// Adds 6 for the frame that paintContent draws around the text (h+6). For example, text 14
		// plus title 16 gives 36.
		preferredHeight = super.getPreferredHeight(g) + title.getPreferredHeight(g) + 6;
		return preferredHeight;
	}

	protected final void paintContent(Graphics g, int width, int height) {
		Vector list = model.list.getItems();
		if (!multiSelect) {
			if (list.size() > 0 && selectedIndex >= 0)
				text = ((Label)list.elementAt(selectedIndex)).text;
		} else {
			// multi select option
			text = "";
			// With options A, B and C where A and C are checked, text becomes "A, C".
			if (list.size() > 0) {
				for (int i=0; i< list.size(); i++) {
					Object item = list.elementAt(i);
					if (item instanceof CheckItem) {
						CheckItem c = (CheckItem) item;
						Label lbl = c;
						if (c.checked == true) {
							if (text.equals(""))
								text += lbl.text;
							else
								text += ", " + lbl.text;
						}
					}
				}
			}
		}

		preferredHeight = height;
		int h = title.getPreferredHeight(g);
		title.paintContent(g, width, h);
		// Moves the origin below the title so the box is drawn from local y=0.
		g.translate(0, h);
		h = super.getPreferredHeight(g);
		int w = width;
		
		g.setColor(Theme.borderColor);

		// The outer fill in border colour forms the frame, and the inner fill plus drawBackground
		// cover the area inset by 2 pixels.
		g.fillRect( 0, 0, w, h+6);

		w = w-2;
		int boxHeight = h+4;
		g.fillRect( 2, 2, w-1-1, boxHeight-1-1 );
		drawBackground(g, 1, w, boxHeight);

		// Content is inset by 3 pixels on each side, hence the width minus 6 passed to super.
		g.translate(3, 3);
		super.paintContent(g, width - 2 * 3, h);

		// drop down arrow
		g.setColor(Theme.highlightColor);	// highlight
		// The arrow strip is 20 pixels wide at the right inner edge, and the icon is centred in
		// it. With width 200, the strip starts at x=174 in these translated coordinates.
		g.fillRect(width - 20 - 2* 3, 0, 20, h);
		if (dropIcon != null) {
			int x = width - 20 - 2 * 3 + (20 - dropIcon.getWidth()) / 2;
			int y = (h - dropIcon.getHeight()) / 2;
			g.drawImage(dropIcon, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Every option is made focusable so the ChoiceScreen list can move focus between them.
	 */
	public final Label addItem(String text) {
		Label choice;
		if (!multiSelect) {
			choice = new Label(text);
			choice.setWrap(true, Display.getInstance().getWidth() - (20));
		} else {
			choice = new CheckItem(text);
		}
		model.list.addItem(choice);
		choice.setFocusable(true);
		return choice;
	}

	public final Label insertItem(String text) {
		Label choice;
		if (!multiSelect) {
			choice = new Label(text);
			choice.setWrap(true, Display.getInstance().getWidth() - (20));
		} else {
			choice = new CheckItem(text);
		}
		// Placing at position 0 shifts existing options down by one, while selectedIndex keeps its
		// numeric value.
		model.list.insertFirst(choice, 0);
		choice.setFocusable(true);
		return choice;
	}

	public final boolean handleKey(int keyCode) {
		// If the list has options but none is selected, the first is selected before the form
		// opens.
		if (Display.getInstance().getGameAction(keyCode) == Canvas.FIRE) {
			if (model.list.getSelectedIndex() < 0 && this.model.list.getItems().size() > 0) {
				this.setSelectedIndex(0);
			}
			Display.getInstance().showForm(this.model, this.container);
			return false;
		} else 
			return super.handleKey(keyCode);
	}

	public final int getSelectedIndex() { return selectedIndex; }

	public final boolean[] getSelectedFlags() {
		// Length always equals the option count, so an empty list gives an empty array, and
		// single-select marks only selectedIndex.
		boolean[] selected = new boolean[model.list.getItems().size()];
		if (multiSelect) {
			for (int i=0; i<selected.length; i++)
				selected[i] = ((CheckItem)model.list.getItems().elementAt(i)).checked;
		} else if (selectedIndex >= 0 && model.list.getItems().size() > 0)
			selected[selectedIndex] = true;
		return selected;
	}

	public final Widget getFocusedLeaf() {
		// Returns the option at selectedIndex rather than this widget.
		Widget wdget = (Widget)model.list.getItems().elementAt(selectedIndex);
		return wdget;
	}

	public final String[] getSelectedLabels() {
		Vector list = new Vector(5);
		int i = 0;
		// i counts every element, including non-CheckItems, so the stored positions match list
		// indices. Checked items at 0 and 2 yield their two texts in order.
		for (Enumeration e = this.model.list.getItems().elements(); e.hasMoreElements(); i++) {
			Object item = e.nextElement();
			if (item instanceof CheckItem) {
				CheckItem c = (CheckItem)item;
				if (c.checked)
					list.addElement(new Integer(i));
			}
		}
		int[] selected= new int[list.size()];
		for (int j=0; j<selected.length; j++)
			selected[j] = ((Integer)list.elementAt(j)).intValue();
		int pos[] = selected;
		String[] labels = new String[pos.length];
		for (i=0; i<pos.length; i++) {
			labels[i] = ((Label)this.model.list.getItems().elementAt(pos[i])).text;
		}
		return labels;
	}

	public final String getSelectedLabel() {
		int pos = this.selectedIndex;
		return ((Label)this.model.list.getItems().elementAt(pos)).text;
	}

	public final void setSelectedIndex(int index) {
		selectedIndex = index;
		// unselect old
		Widget wdget;
		Vector v = model.list.getItems();
		// The old selection is read before the list changes so its label can be unwrapped. After
		// the change the index is read back from the list, which then decides which label gets
		// wrapped.
		int i = model.list.getSelectedIndex();
		if (i >= 0 && i < v.size() && (wdget = (Widget) v.elementAt(i)) instanceof Label) {
			((Label)wdget).setWrap(false, -1);
		}
		model.list.setSelectedIndex(index);
		if ((i = model.list.getSelectedIndex()) >= 0 && i < v.size() && (wdget = (Widget) v.elementAt(i)) instanceof Label) {
			((Label)wdget).setWrap(true, Display.getInstance().getWidth() - (20));
		}
		dirty = true;
	}

	public final void setSelectedFlags(boolean[] booleans) {
		// Applies only in multi-select mode with an array exactly matching the option count, so
		// there are no partial updates.
		if (!this.multiSelect || booleans == null || booleans.length != this.model.list.getItems().size())
			return;
		for (int i=0; i<booleans.length; i++) {
			CheckItem c = (CheckItem)this.model.list.getItems().elementAt(i);
			c.setChecked(booleans[i]);
		}
		this.dirty = true;
	}

	public final void setDirty(boolean dirty) {
		super.setDirty(dirty);
	}

	public final void notifyItem(Widget item) {
		if (item instanceof CheckItem) {
			CheckItem c = (CheckItem)item;
			Vector items = model.list.getItems();
			boolean state;
			// A CheckItem's text becomes string resource 210 when checked or 209 when unchecked,
			// and then each item from index 2 on takes that same state.
			if (state = c.checked)
				c.setText(strings.getString(210));
			else
				c.setText(strings.getString(209));
			// items from index 2 on follow the toggled item's state
			for (int i=2; i<items.size(); i++)
				((CheckItem)items.elementAt(i)).setChecked(state);
		}
	}

	/**
	 * Gives access to the shared TextResources instance that notifyItem reads.
	 */
	static TextResources getStrings() {
		return strings;
	}

	/**
	 * Changes only the field, without touching model.list or label wrapping, and returns the index
	 * it was given.
	 */
	static int assignIndex(ChoiceItem ch, int index) {
		ch.selectedIndex = index;
		return index;
	}
}
