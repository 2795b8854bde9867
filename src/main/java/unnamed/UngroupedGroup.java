package unnamed;

/**
 * The ListGroup that shows ungrouped contacts.
 */
public final class UngroupedGroup extends ListGroup {	
	private static TextResources strings = TextResources.getInstance();
	
	protected UngroupedGroup (final String name, final ExpandableList list, final int kind) {
		super(name, list, kind);
	}
	
	/**
	 * Opens the ungrouped address book group, if it exists.
	 * @param list The ExpandableList containing the ungrouped group.
	 * @return The found group.
	 */
	public static ListGroup openUngrouped (final ExpandableList list) {
		// Uses string 77, the id also used for the other group's name; create is false, so this
		// returns null when the group does not exist.
		return (ListGroup) ContactGroup.getOrCreate(strings.getString(77), list, false);
	}
	
	/**
	 * Every contact is visible in this group.
	 * @param contact The changed contact
	 */
	protected final boolean isVisibleFor (final Contact contact) {
	    return true;
	}
	
	/**
	 * Create a ListGroup's ItemList.
	 * @return The created ItemList.
	 */
	public final ItemList createMenu() {
		MenuScreen navigator = Navigator.getInstance();
		navigator.setUpdating(true);

		ItemList menu = super.createMenu();
		navigator.setUpdating(false);
    	
    	this.invalidateParent();
		return menu;
	}
	
	/**
	 * Assign a contact to this group.
	 * @param contact The contact to add.
	 * @param eventCode The origin of the call.
	 * @return True when something displayed in this group has changed.
	 */
	public final boolean updateEntry (final Contact contact, final int eventCode) {
		boolean changed = false;
		ContactItem entry = (ContactItem) this.entries.get(contact);
		Navigator navigator = Navigator.getInstance(); 
		
		int previousEntryCount = list.getChildCount(this);

		// Rows are not re-sorted here: a new row goes to the top and existing rows stay where they
		// are.
		boolean moved = (entry == null);
		// No visibility check: every contact passes, so rows are never removed here.
		if ((entry != null) || contact.hasPresence() || navigator.isOnline()) {
			if (moved) {
				// Create entry
				entry = ListGroup.createEntry(contact);
				this.entries.put(contact, entry);
				changed = true;
				// Inserted at the top, so the newest contacts come first.
				list.insertChild(this, entry, 0);
			}
			changed |= entry.refresh();
		} 
		
		if (! navigator.isBusy() && 
				(navigator.getState() == navigator.STATE_CONNECTED)) {
			changed |= navigator.refreshPresence();
		}

		// An emptied group removes itself, as in ListGroup.
		if (this.list.getChildCount(this) == 0) {
			this.list.removeItem(this);
			registry.remove(this.text);
			if (previousEntryCount != 0) {
				changed = true;
			}
		}
		
		return changed;
	}
}
