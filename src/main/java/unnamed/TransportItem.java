/*
 * Builds a fixed row with the transport icon and a caption from the string table. Firing it does
 * nothing.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Transport item.
 */
final class TransportItem extends UserItem {
	/** Constructor. */
	TransportItem () {
		super();
    	Image icon = Display.loadImage("/transport.png");
    	this.presenceIconItem.setIcon(icon);
		this.nameItem.setText(strings.getString(40));
		// The presence column is sized to the icon's width.
		this.presenceIconItem.layoutSize = icon.getWidth();
    }
	
	/** {@inheritDoc} */
	public final void executeAction() {
        // No operation.
    }
}
