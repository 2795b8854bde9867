package unnamed;

/**
 * Gives UUID.
 * 
 */
final class UuidHandler implements MenuHandler {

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
     * @see unnamed.MenuHandler#handle(unnamed.Message)
     */
    public final void handle(Message message) {
	InfoQuery iq = StringUtil.createReply(message);
	Message request = iq.addChild(XmppSession.NS_UUID, XmppSession.UUID);
	request.setText(XmppSession.settingsOf(session).getSetting(BidiSupport.UUID_KEY, "-1"));
	session.sendPacket(iq);
    }

}
