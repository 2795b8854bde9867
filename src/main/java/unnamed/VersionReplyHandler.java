package unnamed;

/**
 * Gives version info.
 * 
 */
final class VersionReplyHandler implements MenuHandler {

    /**
     * Parent session.
     */
    private final XmppSession session;

    /**
     * Bind to parent.
     * 
     * @param session
     *            The pending session.
     */
    VersionReplyHandler(XmppSession session) {
	super();
	this.session = session;
    }

    /**
     * Handle a <code>&lt;iq type='get' id='v1'&gt;&lt;query xmlns='jabber:iq:version'/&gt;&lt;/iq&gt;</code>.
     * 
     * @see unnamed.MenuHandler#handle(unnamed.Message)
     */
    public final void handle(Message message) {
	InfoQuery iq = StringUtil.createReply(message);
	Message query = iq.addChild(XmppSession.NS_VERSION, "query");
	query.addChildWithText(null, "name", AppStrings.appName);
	query.addChildWithText(null, "version", XmppSession.settingsOf(session).getSetting(BidiSupport.VERSION_KEY));
	query.addChildWithText(null, "os", "J2ME/" + System.getProperty("microedition.platform"));
	session.sendPacket(iq);
    }

}
