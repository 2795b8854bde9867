package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A ContactGroup that lists its contacts as children in the ExpandableList.
 */
public class ListGroup extends ContactGroup {
	
	/**
	 * Maps each Contact to its row in this group.
	 */
	public Hashtable entries = new Hashtable();
	private static Label joinRoomItem = new Label(stringTable.getString(254));
	
	/**
	 * Constructor
	 * @param name The group's display name.
	 * @param list The ExpandableList to add the group to.
	 * @param kind The ordering kind of the group.
	 */
	protected ListGroup (String name, ExpandableList list, int kind) {
		super(name, list, kind);		
	}
	
	/**
	 * Removes a contact from the current group.  
	 * @param contact The contact to remove.
	 */
	public final void removeEntry (final Contact contact) {
		Widget item; 
		if ((item = (Widget) this.entries.remove(contact)) != null) {
			// Remove existing entry
			list.removeChild(this, item);
		}
		// Runs even when the contact had no entry; an empty group leaves the list and the
		// registry.
		if (this.list.getChildCount(this) == 0) {
			this.list.removeItem(this);
			registry.remove(this.name);
		}
	}
	
	/**
	 * Assign a contact to this group.
	 * @param contact The contact to add.
	 * @param eventCode The origin of the call.
	 * @return True when something displayed in this group has changed.
	 */
	public boolean updateEntry (final Contact contact, final int eventCode) {
		boolean changed = false;
		ContactItem entry = (ContactItem) this.entries.get(contact);
		Navigator navigator = Navigator.getInstance(); 
		
		int previousEntryCount = list.getChildCount(this);

		/* Check if our sort position has changed */
		boolean moved = (entry == null);
		if (! moved) {
			Vector children;
			children = list.childrenOf(this);
			if (children != null) {
				int i = children.indexOf(entry);
				if (i > 0) {
					ContactItem c = (ContactItem) children.elementAt(i-1);
					if (entry.contact.compareContacts(c.contact) > 0) {
						moved = true;
					}
				}
				if (! moved) {
					if (i < children.size() - 1) {
						ContactItem c = (ContactItem) children.elementAt(i+1);
						if (entry.contact.compareContacts(c.contact) < 0) {
							moved = true;
						}
					}
				}
			} 
		}
		
		if ((entry != null) && moved) {
			// Remove existing entry
			changed = true;
			list.removeChild(this, entry);
		}
		
		// New rows are made only for a contact with presence or while online; an existing row is
		// handled anyway.
		if ((entry != null) || contact.hasPresence() || navigator.isOnline()) {
			if (this.isVisibleFor(contact)) {
				if (moved) {
					if (entry == null) {
						// Create entry
						entry = createEntry(contact);
						this.entries.put(contact, entry);
						changed = true;
					}
					int i = 0;
					int j = list.getChildCount(this); 
					while(i != j) {
						// Finds the first child the entry does not rank below, so it goes after
						// higher ranks and before equal ones. Example: 3 children, entry below the
						// first two: i ends at 2.
						int h = (i+j) / 2; // binary search
						ContactItem e = (ContactItem) list.getChild(this, h);
						if(entry.contact.compareContacts(e.contact) < 0) { 
							i = h + 1; 
						} else { 
							j = h; 
						}
					}
					list.insertChild(this, entry, i);
				}
				changed |= entry.refresh();
			}
		} 
		// A contact that no longer qualifies loses both its row and its map entry.
		if (!this.isVisibleFor(contact)) {			
			if (entry != null) {
				list.removeChild(this, entry);
				changed = true;
			}
			this.entries.remove(contact);
		}
		
		// Presence is refreshed only when the navigator is idle and connected.
		if (! navigator.isBusy() && 
				(navigator.getState() == navigator.STATE_CONNECTED)) {
			changed |= navigator.refreshPresence();
		}
		
		// An emptied group removes itself; this counts as a change only if it had rows before the
		// call.
		if (this.list.getChildCount(this) == 0) {
			this.list.removeItem(this);
			registry.remove(this.text);
			if (previousEntryCount != 0) {
				changed = true;
			}
		}
			
		return changed;
	}
	
	/**
	 * Whether a contact should be shown in this group.
	 * @param contact The changed contact
	 */
	protected boolean isVisibleFor (final Contact contact) {
		Navigator navigator = Navigator.getInstance();
		return (contact.hasPresence() || navigator.isOnline() || 
				 Navigator.onlineJids.contains(contact.jid));
	}
	
	/**
	 * Returns the entry of a contact in the current group.
	 * @param contact The contact to look up.
	 */
	public final ContactItem getEntry (final Contact contact) {
		return (ContactItem) this.entries.get(contact);
	}
	
	/**
	 * Open an existing ListGroup.
	 * @param name The ListGroup's display name.
	 * @param list The ExpandableList which may or may not contain the ListGroup.
	 * @param create Should we create the group if it is not found?
	 * @return The found/created ListGroup.
	 */
	public static ListGroup open (final String name, final ExpandableList list, final boolean create) {
		// Returns null when the group does not exist and create is false. Groups built by
		// getOrCreate are all ListGroups, so the cast holds for them.
		return (ListGroup) ContactGroup.getOrCreate(name, list, create);
	}
	
	/**
	 * Create a ListGroup's ItemList.
	 * @return The created ItemList.
	 */
	public ItemList createMenu () {
		MenuScreen navigator = Navigator.getInstance();
		// The previous updating state is restored afterwards rather than cleared.
		boolean isUpdating = navigator.isUpdating();
		navigator.setUpdating(true);
		
		ItemList menu = super.createMenu();
		if (this.name.equals(RoomContact.defaultGroup)) {
			joinRoomItem.setText(stringTable.getString(254));
			menu.addMenuItem(joinRoomItem);
		} else if (this.name.equals(defaultGroupName) || this.name.equals(topGroupName)) {
		} 
		
		navigator.setUpdating(isUpdating);
		
    	this.invalidateParent();
		return menu;
	}
	
	/**
	 * Creates a ContactItem for the current ListGroup.
	 * @param contact The ContactItem's contact.
	 * @return Created ContactItem entry.
	 */
    protected static ContactItem createEntry (final Contact contact) {
    	ContactItem entry;
    	Object[] jidinfo;
  	      // A contact found in the roster's jid map gets a gateway row with the transport from
  	      // element 0.
  	      if ((jidinfo = (Object[]) XmppSession.getInstance().getRoster().jidMap.get(contact.jid)) != null) {
  	    	String strTransport = (String) jidinfo[0];
        	  entry = new GatewayContactItem(contact, strTransport);
          } else {		
        	  entry = new ContactItem(contact); 
          }
        return entry;
    }
}
