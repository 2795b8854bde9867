/*
 * A contact row for gateway contacts. When the contact has resources, its icon is the image named
 * by strIcon, and loaded images are shared between all instances through a static cache keyed by
 * that name. Without resources, it uses the session's presence icon. Opening the row shows a popup
 * titled with the contact's display name, holding two shared static labels whose text is reloaded
 * from the string table each time.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Icon group.
 */
public final class GatewayContactItem extends ContactItem {

	/** Title. */
	public static Label title = new Label(strings.getString(757));
	
	/** Text. */
	public static Label text = new Label(strings.getString(758));
	
	/** Cache of loaded icons. */
	private static Hashtable imageCache = new Hashtable();
	
	/** String represents an icon. */
    private String strIcon;
	
	/**
	 * Constructor.
	 */
	public GatewayContactItem (final Contact contact, final String strIcon) {
		super(contact);
		this.strIcon = strIcon;
		this.refresh();
	}
	
	/** {@inheritDoc} */
	protected final Image getIcon () {
		if (this.contact.getResources() != null) {
			String name;
			if ((name = this.strIcon) == null) {
				return null;
			}
			Image icon;
			// On a cache hit, no image is loaded.
			if ((icon = (Image) imageCache.get(name)) != null) {
				return icon;
			}
	      	// If the named image cannot be loaded, the transport image is used and is cached under
	      	// the requested name, so that name does not retry the load.
	      	if ((icon = Display.loadImage("/" + name + ".png")) == null) {
		        icon = Display.loadImage("/transport.png");
	      	}
	      	imageCache.put(name, icon);
	      	return icon;
		} 
	    return app.getPresenceIcon(this.contact, null, 5);
	}
	
	/**
	 * Open a GatewayContactItem.
	 */
	public final void open() {
		Contact contact = this.contact;
		MenuScreen navigator = Navigator.getInstance();	
		if(contact != null) {
		  // The popup sits 10 pixels from the left edge, at this row's popup Y position, and is 20
		  // pixels narrower than the display.
		  UserItem.currentView = UiUtil.createItemList(contact.getDisplayName(), 10, 
  			  this.getPopup().posY, Display.getInstance().getWidth()-20, null);
	    	UserItem.currentList = null;
		  UserItem.currentView.userData = contact.jid;
		  // The labels are static and shared by every instance, so their text is set from the
		  // string table on each open, which follows locale changes.
		  title.setText(strings.getString(757));
		  text.setText(strings.getString(758));
		  UserItem.currentView.addMenuItem(title);
		  UserItem.currentView.addMenuItem(text);
		  navigator.showPopup(UserItem.currentView);    	        	  
		}
	}
}
