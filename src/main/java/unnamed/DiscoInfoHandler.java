/*
 * Answers disco#info get queries with a result iq sent back to the sender under the same id. The
 * identity and the full feature list from the session are filled in only when the request names no
 * node or names the node this client advertises; otherwise the query element stays empty.
 */
package unnamed;

/**
 * Answers capability requests with client information.
 * 
 */
final class DiscoInfoHandler implements PacketListener {

    /**
     * Parent session.
     */
    private final XmppSession session;

    /**
     * Activate handler.
     */
    DiscoInfoHandler(XmppSession session) {
	this.session = session;
    }

    /**
     * Reply to disco#info queries.
     * 
     * @see unnamed.PacketListener#handle(unnamed.XmlElement)
     */
    public final void handle(XmlElement message) {
	XmlElement query = message.getChild(XmppSession.NS_DISCO_INFO, "query");
	InfoQuery iq = new InfoQuery(message.getAttribute("from"), "result");
	iq.setAttribute("id", message.getAttribute("id"));
	String capsNode = query.getAttribute("node");
	XmlElement result = iq.addChild(XmppSession.NS_DISCO_INFO, "query");
	// This value is rebuilt on each call from the vendor caps namespace and the same hash the
	// session puts in its presence 'ver', so a request for exactly that node gets the full answer.
	String nodeName = XmppSession.NS_VENDOR_CAPS + '#' + XmppSession.capsHashOf(session);
	// Any other node value yields an empty query element.
	if (null == capsNode || capsNode.compareTo(nodeName) == 0) {
	    XmlElement identity = result.addChild(XmppSession.NS_DISCO_INFO, "identity");
	    String agent = AppStrings.appName + " " + XmppSession.settingsOf(session).getSetting(Settings.VERSION_KEY) + " " + XmppSession.USER_AGENT;
	    identity.setAttributes(new String[] { "category", "type", "name" }, new String[] { "client", "phone", agent });
	    identity.setAttribute(XmppSession.NS_XML, "lang", Settings.LANG_CODE);
	    for (int i = 0; i < XmppSession.featuresOf(session).length; i++) {
		result.addChild(XmppSession.NS_DISCO_INFO, XmppSession.FEATURE).setAttribute("var", XmppSession.featuresOf(session)[i]);
	    }
	}
	// The node attribute is echoed only when the request named the advertised node; a request
	// without a node gets no node attribute.
	if (capsNode != null && capsNode.compareTo(nodeName) == 0) {
	    result.setAttribute("node", nodeName);
	}
	session.sendPacket(iq);
    }

}
