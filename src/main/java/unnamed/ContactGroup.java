package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Manages an abstract list group
 */
public class ContactGroup extends Label {
	/**
	 * Ordering kind, 0, 1 or 2 as described at the constructor; the constructor always overwrites
	 * this default.
	 */
	private int kind = 1;
	/**
	 * Default group display name for ungrouped contacts. Loaded from the string table.
	 */
	static TextResources stringTable = TextResources.getInstance();
	public static String defaultGroupName = stringTable.getString(733);
	
	/**
	 * Favorite group display name. Loaded from the string table.
	 */
	public static String favoriteGroupName = stringTable.getString(756);
	
	/**
	 * Top group display name. Loaded from the string table.
	 */
	static String topGroupName = stringTable.getString(735);
	
	/**
	 * The ExpandableList containing the group. 
	 */
	protected ExpandableList list = null;

	/**
	 * The group menu's Open item.  
	 */
	public static Label openItem = new Label(stringTable.getString(741));
	
	/**
	 * The display name of the group.  
	 */
	public String name;
	
	/**
	 * Indicates if the group is expanded or not. Used to pick the group label's
	 * background color.
	 */
	public boolean expanded = false;

	/**
	 * Hashtable used for group registration. Protects against creating redundant 
	 * groups. 
	 */
	public static Hashtable registry = new Hashtable();
	
	/**
	 * Vector used for maintaining group ordering. Updated when a list group is created. 
	 */
	private static Vector groupOrder = new Vector();
	
	/**
	 * Holds the root item, which is the parent of every group. 
	 */
	private static ItemList rootItem = null;
	
	/**
	 * Holds the root caption, added to the root item. 
	 */
	public static ItemList rootCaption = null;
	
	/**
	 * Loads the stored group order and builds the shared root list.
	 */
	static {
		// Static initializers run in textual order, so groupOrder and stringTable, declared above,
		// already exist when this block runs.
		loadGroupOrder();
		rootItem = new ItemList("");
		rootCaption = new ItemList(stringTable.getString(37));
		rootItem.addMenuItem(rootCaption);
	}
	
	/**
	 * Load the group ordering from the record.
	 */
	private static void loadGroupOrder () {
		// Cleared first so that loading again does not duplicate entries; a name stored twice is
		// kept once, at its first position.
		groupOrder.removeAllElements();
		byte[] data = null;
		if ((data = Settings.getInstance().load(Settings.groupOrderFile.getBytes())) != null) {		  
			if (data.length > 0) {
				XmlElement xml = XmlParser.parse(data);
				XmlElement[] children = xml.getChildren(null, "group");
				for (int i = 0; i < children.length; i++) {
					XmlElement child = children[i]; 
					// Each stored group element is expected to hold a name child.
					String groupName = child.getChild(null, "name").getText(); 
					if (! groupOrder.contains(groupName)) {
						groupOrder.addElement(groupName);
					}
				}
			}
		}
	}
	
	/**
	 * Constructor. This registers the group, places it in the group order, adds the 
	 * group to the ExpandableList and sorts the groups.
	 * @param name The display name of the group
	 * @param list The ExpandableList containing the group
	 * @param kind Ordering kind: 0 inserts first, 1 before the first group of a
	 * positive kind, 2 last
	 */
	protected ContactGroup (final String name, final ExpandableList list, final int kind) {
		super(name);

		this.kind = kind;
		// Compared by reference, so only the String instance held in RoomContact.defaultGroup
		// starts expanded, not an equal copy.
		if (name == RoomContact.defaultGroup) {
			this.expanded = true;
		}
		this.name = name;
		this.list = list;
		this.setPopup(rootItem);
		Font root = Theme.getFont();
		Font font = Font.getFont(root.getFace(), Font.STYLE_BOLD,root.getSize()); 
		this.font = font;
		Vector children = new Vector();
		// Registered before the order is touched so later lookups by this name find this group.
		registry.put(name, this);

		// Reposition groups, if necessary
		if (!groupOrder.contains(name)) {
  			if (kind == 2) {
  				groupOrder.addElement(name);
  			}
  			else if (kind == 0) {
  				groupOrder.insertElementAt(name, 0);
  			}
  			else if (kind == 1) {
	  			// Defaults to the end, so the group is appended when no group of positive kind is
	  			// found. Example: order [Top (kind 0), Work (kind 1)] and a new kind 1 group lands
	  			// at index 1, before Work.
	  			int order = groupOrder.size();
	  			/* Insert before the first group in the group order whose kind is positive. */
				for (int i = 0; i < groupOrder.size(); i++) {
			  		// create is false, so no group is built here; names in the stored order with
			  		// no group yet return null and are passed over.
			  		ContactGroup child = ContactGroup.getOrCreate((String) groupOrder.elementAt(i), list, false);
		 			if ((child != null) && (child.kind > 0)) {
		 				order = i;
		 				break;
		 			}
				}
					
				groupOrder.insertElementAt(name, order);  			  		
  			}
	  		// Saved only when the name was new to the order.
	  		saveGroupOrder();
		}
		
		// Added before sorting so the sort includes this group.
		list.addItemWithChildren(this, children);

  		// Sort groups
		this.sortGroups();
		// Darkens the colours only when the group starts expanded.
		this.applyLayout();
	}
	
	/**
	 * Draws the group name.
	 * @param g The Graphics to paint to.
	 * @param currentY The top Y coordinate of the label.
	 * @param rowHeight The row's height.
	 * @see Graphics
	 */
	protected final void paintContent (final Graphics g, final int currentY,
			final int rowHeight) {
		// Colour and font are saved and put back after painting, so the focus styling lasts only
		// for this paint.
		int color = this.foregroundColor;
		Font font = this.font;
		if (this.isFocused()) {
			Font myFont = Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize());
			this.font = myFont;
			this.setForeground(Theme.focusColor);
		} 
		super.paintContent(g, currentY, rowHeight);
		this.setForeground(color);
  		this.font = font;
	}
	/**
	 * Gets string table values when the locale changes.
	 */
	public static void reloadStrings () {
		// Each rename looks the group up by its old name, so these must run before the old names
		// are lost.
		ContactGroup.favoriteGroupName = rename(ContactGroup.favoriteGroupName, 756);
		Navigator.otherGroupName = rename(Navigator.otherGroupName, 77);
		ContactGroup.defaultGroupName = rename(ContactGroup.defaultGroupName, 733);
		ContactGroup.topGroupName = rename(ContactGroup.topGroupName, 735);
		// Room contacts are then moved to the renamed room group.
		XmppSession.setRoomGroupName(rename(RoomContact.defaultGroup, 814));
		for (Enumeration e = XmppSession.getInstance().getRoster().contacts.elements(); e.hasMoreElements();) {
			Object contact = e.nextElement();
			if (contact instanceof RoomContact) {
				((RoomContact) contact).setGroups(new String[] { RoomContact.defaultGroup });
			}
		}
		// The renames changed entries of the group order, which is written back here.
		saveGroupOrder();
		openItem.setText(stringTable.getString(741));		
	}
	
	/**
	 * Gives the group named by a string of the table its name in the current
	 * language, in the registry and the group order.
	 * @param old The group's name so far.
	 * @param id The string's id.
	 * @return The new name.
	 */
	private static String rename (final String old, final int id) {
		String name = stringTable.getString(id);
		// The group keeps its position: only the registry key and the order entry are replaced.
		ContactGroup group = (ContactGroup) registry.remove(old);
		if (group != null) {
			group.name = name;
			group.setText(name);
			registry.put(name, group);
		}
		int i = groupOrder.indexOf(old);
		if (i >= 0) {
			groupOrder.setElementAt(name, i);
		}
		return name;
	}
	
	/**
	 * When the group is expanded, this shifts the label's background colors.
	 */
	public final void applyLayout () {
		// Set background color
		if (this.expanded) {
			int backColor = this.backgroundColor; 
			int backColorTo = this.backgroundGradient;
  			// Each call shifts from the current colours, so calling again on an expanded group
  			// darkens it further.
  			this.setBackground(UiUtil.shift(backColor, -13));
  			this.backgroundGradient = UiUtil.shift(backColorTo, -13);  			
		}
	}
	
	/**
	 * Builds the XML for the current ordering of groups.
	 */
	private static void saveGroupOrder () {
		Settings bidi = Settings.getInstance(); 
	  
  		// Serialize group order
		XmlElement xml = new XmlElement("groups", "groups");
  		for (Enumeration e = groupOrder.elements(); e.hasMoreElements();) {
  			String groupName = (String) e.nextElement(); 
  			XmlElement group = xml.addChild(null, "group");
  			XmlElement child = group.getOrAddChild(null, "name"); 
  			child.setText(groupName);
  		}
  		// The whole order is rewritten on every save.
  		bidi.save(Settings.groupOrderFile.getBytes(), xml.build());
	}
	
	/**
	 * Sort the list groups in order.
	 */
	private void sortGroups () {
  		// Sort groups 
  		int passes = 1;
  		// Bubble sort repeated until a pass makes no swap. Every group item must be a
  		// ContactGroup; a name missing from the order has index -1 and sorts first.
  		while (passes == 1) {
  			passes = 0;
  			Widget[] children = this.list.getGroupItems();
  			for (int i = 0; i < children.length - 1; i++) {
  				Object o1 = children[i]; 
  				ContactGroup g1 = (ContactGroup) o1;  				
  				Object o2 = children[i + 1]; 
  				ContactGroup g2 = (ContactGroup) o2;
  				if (groupOrder.indexOf(g1.name) > groupOrder.indexOf(g2.name)) {
  					this.list.swapItems(i, i+1);
  					passes = 1;
  				}
  			}
  		}	
	}
	
	/**
	 * Handles user input by passing it to the label.
	 * @param keyCode The user input code.
	 * @return True if the key input is handled.
	 */
	public final boolean handleKey (final int keyCode) {
		return super.handleKey(keyCode);
	}
	
	/**
	 * Creates the list of options pertaining to the current group and shows it
	 * as a popup.
	 * @return The created ItemList.
	 */
	public ItemList createMenu () {
		// Text refreshed on every menu so a locale change is picked up.
		openItem.setText(stringTable.getString(741));
		ItemList menu = UiUtil.createItemList(stringTable.getString(15), 10, 
				this.getPopup().posY, Display.getInstance().getWidth()-20, openItem);
		Navigator.getInstance().showPopup(menu);
		return menu;
	}
	
	/**
	 * Opens an existing ContactGroup, or creates it.
	 * @param name The ContactGroup's display name.
	 * @param list The ExpandableList which will contain the ContactGroup.
	 * @param create Should we create the group if it is not found?
	 * @return The found/created ContactGroup.
	 */
	public static ContactGroup getOrCreate (String name, ExpandableList list, boolean create) {
		// The roster's default group is shown under the localised default group name.
		if (name.equals(Roster.defaultGroup)) {
			name = defaultGroupName;
		}
		ContactGroup group = (ContactGroup) ContactGroup.registry.get(name);
		if ((group == null) && create) {
			// The special groups are matched by reference, so only the static name instances
			// select them; any other name, even an equal string, gets a kind 1 ListGroup.
			if (name == topGroupName) {
				group = new ListGroup(topGroupName, list, 0);
			} else if (name == Navigator.otherGroupName) {
				group = new ListGroup(Navigator.otherGroupName, list, 0);
			} else if (name == RoomContact.defaultGroup) {
				group = new ListGroup(name, list, 2);
			} else if (name == favoriteGroupName) {
				group = new RecentGroup(list);
			} else {
				group = new ListGroup(name, list, 1);
			}
		}
		return group;
	}
}
