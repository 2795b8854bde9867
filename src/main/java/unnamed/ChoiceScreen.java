package unnamed;

/**
 * The screen a ChoiceItem opens: its choices in a scrolling list.
 * Single selection: FIRE picks the focused choice and closes the form.
 * Multiple selection: FIRE toggles the focused CheckItem; OK closes the form.
 */
public class ChoiceScreen extends MenuScreen {
	/** The choices of the owning ChoiceItem. */
	public MenuContainer list = new MenuContainer();
	private final ChoiceItem choice;
	private final Label okItem = new Label(Theme.okLabel);
	private final Label backItem = new Label(Theme.backLabel);

	public ChoiceScreen(ChoiceItem owner, String title) {
		choice = owner;
		setTitle(title);
		addMenuItem(list);
		setFocusIndex(0);
		ItemList keys = new ItemList("");
		keys.addMenuItem(backItem);
		keys.addMenuItem(okItem);
		setActivePopup(keys);
	}

	/** Called with the previously focused leaf whenever the focus moves. */
	public void onChildLeave(Widget child) {
	}

	public boolean handleKey(int keyCode) {
		Widget leaf = getFocusedLeaf();
		// The leaf is taken before the key is handled, so onChildLeave gets the one that lost
		// focus.
		boolean consumed = super.handleKey(keyCode);
		if (getFocusedLeaf() != leaf) onChildLeave(leaf);
		return consumed;
	}

	/** FIRE on a choice: a single-selection form takes it and closes. */
	public void onItemChanged(Widget item) {
		// In a multiple-selection form FIRE only toggles a CheckItem and the form stays open.
		if (!choice.multiSelect && list.containsItem(item)) {
			ChoiceItem.assignIndex(choice, list.getSelectedIndex());
			close();
		}
	}

	/** Soft keys: OK (a single-selection form takes the focused choice) and Back close the form. */
	public void onItemSelected(Widget item) {
		// With nothing selected OK closes without changing the choice; checks in a
		// multiple-selection form are already applied.
		if (item == okItem && !choice.multiSelect && list.getSelectedIndex() >= 0) {
			ChoiceItem.assignIndex(choice, list.getSelectedIndex());
		}
		if (item == okItem || item == backItem) close();
	}

	private void close() {
		// Marks the owner dirty so it repaints with the new value.
		choice.setDirty(true);
		Display.getInstance().removeScreen(this);
	}
}
