package unnamed;

/**
 * Handle data submit forms.
 * 
 */
final class IncomingPacketHandler implements PacketListener {

    /**
     * Parent session.
     */
    private final XmppSession session;

    /**
     * Activate handler.
     */
    IncomingPacketHandler(XmppSession session) {
	this.session = session;
    }

    /**
     * Handle message elements with x elements.
     * 
     * @see unnamed.PacketListener#handle(unnamed.XmlElement)
     */
    public final void handle(XmlElement message) {
	IncomingPacket incoming = new ReceivedPacket(message);
	// processIncoming sets the reply and routing flags before the UI listener sees the packet.
	session.processIncoming(incoming);
	if (null != XmppSession.uiListenerOf(session)) {
	    XmppSession.uiListenerOf(session).onPacket(incoming);
	}
	// Runs even without a UI listener, because refreshUi checks for null itself.
	session.refreshUi();
    }
}
