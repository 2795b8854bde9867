/*
 * Replies to an iq get for the custom UUID element with a uuid element whose text is the stored
 * UUID setting.
 */
package unnamed;

/**
 * Gives UUID.
 * 
 */
final class UuidHandler implements PacketListener {

    /**
     * Parent session.
     */
    private final XmppSession session;

    /**
     * Activate handler.
     */
    UuidHandler(XmppSession session) {
	this.session = session;
    }

    /**
     * Return UUID value.
     * 
     * @see unnamed.PacketListener#handle(unnamed.XmlElement)
     */
    public final void handle(XmlElement message) {
	InfoQuery iq = StringUtil.createReply(message);
	XmlElement request = iq.addChild(XmppSession.NS_UUID, XmppSession.UUID);
	// "-1" is the same marker onEvent checks before requesting a new UUID.
	request.setText(XmppSession.settingsOf(session).getSetting(Settings.UUID_KEY, "-1"));
	session.sendPacket(iq);
    }

}
