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
    	this.avatarItem.setIcon(icon);
		this.nameItem.setText(strings.getString(40));
		this.avatarItem.spacing = icon.getWidth();
    }
	
	/** {@inheritDoc} */
	public final void executeAction() {
        // No operation.
    }
}
