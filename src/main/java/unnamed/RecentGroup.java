package unnamed;

/**
 * The ListGroup that shows recent (favorite) chats.
 */
public final class RecentGroup extends ListGroup {
	/** Placeholder item kept at the top of the group. */
	private TransportItem recent = new TransportItem(); 
	
	/** 
	 * Constructor.
	 * @param list The ExpandableList to add the recent group to.
	 */
	protected RecentGroup (final ExpandableList list) {
		// Kind 2: a new recent group is appended at the end of the group order.
		super(RecentGroup.favoriteGroupName, list, 2); 
		this.expanded = true;
		// The placeholder is kept at index 0, above the contacts.
		list.insertChild(this, recent, 0);
		this.applyLayout();
	}
	
	/**
	 * Opens or creates the recent chat address book group.
	 * @param list The ExpandableList to add the recent group to.
	 * @return The found/created group.
	 */
	public static RecentGroup openRecent (final ExpandableList list) {
		return (RecentGroup) ContactGroup.getOrCreate(RecentGroup.favoriteGroupName, list, true);
	}
	
	/**
	 * Assign a contact to this group.
	 * @param contact The contact to add.
	 * @param eventCode The origin of the call.
	 * @return Always true.
	 */
	public final boolean updateEntry (final Contact contact, final int eventCode) {
		// Taken out first so the neighbour checks and insertion search in ListGroup see only
		// contact rows.
		this.list.removeChild(this, this.recent);
		super.updateEntry(contact, eventCode);
		// If the group emptied and dropped itself, a new one is built, which inserts its own
		// placeholder.
		if (this.list.getChildElements(this) == null) {
			RecentGroup.openRecent(this.list);
		} else {
			this.list.insertChild(this, this.recent, 0);
		}
		// Always reports a change so the caller redraws.
		return true;		
	}
	
	protected final boolean isVisibleFor (final Contact contact) {
	    return true;			
	}
	
	public final ItemList createMenu() {
		MenuScreen navigator = Navigator.getInstance();
		navigator.setUpdating(true);

		ItemList menu = super.createMenu();
		navigator.setUpdating(false);
    	
    	this.invalidateParent();
		return menu;
	}
}
