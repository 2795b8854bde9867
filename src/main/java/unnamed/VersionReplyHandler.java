package unnamed;

/**
 * Gives version info.
 * 
 */
final class VersionReplyHandler implements PacketListener {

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
     * @see unnamed.PacketListener#handle(unnamed.XmlElement)
     */
    public final void handle(XmlElement message) {
	InfoQuery iq = StringUtil.createReply(message);
	XmlElement query = iq.addChild(XmppSession.NS_VERSION, "query");
	// Name, version and os are the three fields of a jabber:iq:version reply. os is built the same
	// way as USER_AGENT.
	query.addChildWithText(null, "name", AppStrings.appName);
	query.addChildWithText(null, "version", XmppSession.settingsOf(session).getSetting(Settings.VERSION_KEY));
	query.addChildWithText(null, "os", "J2ME/" + System.getProperty("microedition.platform"));
	session.sendPacket(iq);
    }

}
