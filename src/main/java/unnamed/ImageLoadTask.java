package unnamed;

import javax.microedition.lcdui.Image;
import org.bouncycastle.util.encoders.Base64;

/**
 * A PacketCallback for loading a roster item's avatar from a vCard reply.
 */
final class ImageLoadTask extends PacketCallback {
	/** The ContactItem containing the avatar. */
	private final ContactItem owner;
	
	/**
	 * Constructor
	 * @param owner The ContactItem containing the avatar.
	 */
	 ImageLoadTask (final ContactItem owner) {
		this.owner = owner;
	}
	
	/**
	 * Called if the vCard request failed. The retry counter is increased; while
	 * it stays below 4 the item may be requested again, otherwise it is marked
	 * as requested so no further requests are made.
	 */
	public final void handleError(final XmlElement errorResponse) {
		ContactItem.incrementRetries(this.owner);
		// Failures 1 to 3 clear the requested flag so the avatar may be asked for again; from the
		// 4th failure on it stays marked as requested.
		if (ContactItem.getRetries(this.owner) < 4) {
			ContactItem.setRequested(this.owner, false);			
			return;
		}			
		ContactItem.setRequested(this.owner, true);
	}
	
	/**
	 * Attempt to load the received image.
	 * @param imageReply XmlElement containing the received image.
	 */
	public final void handleResult(final XmlElement imageReply) {
		Navigator navigator = Navigator.getInstance();
		// The updating flag is cleared on every path, and again in finally.
		navigator.setUpdating(true);
		try {
			XmlElement vCard;
			// A reply without a vCard leaves the avatar unchanged.
			if ((vCard = imageReply.getChild(null, XmppSession.ELEMENT_VCARD)) == null) {
				navigator.setUpdating(false);
				return;
			}
			XmlElement data;
			if ((data = vCard.getChildPath(new String[]{null, null},
					new String[]{XmppSession.ELEMENT_PHOTO, 
							  XmppSession.ELEMENT_BINVAL})) != null) {
				// A failing decode or image creation is caught below and leaves the avatar
				// unchanged.
				final byte[] decoded = Base64.decode(data.getText().getBytes()); 
				final Image avatar = Image.createImage(decoded, 0, decoded.length);			
				// Scaled to a square of the current icon size.
				this.owner.avatarItem.setIcon(StringUtil.scaleImage(avatar, 
						UserItem.iconSize, UserItem.iconSize));
			}
			navigator.setUpdating(false);
			this.owner.avatarItem.setDirty(true); 
			navigator.refreshLayout(); 
		} catch (Exception e) {
			navigator.setUpdating(false);
		} finally {
			navigator.setUpdating(false);
		}
	}
}
