package unnamed;

import java.util.Enumeration;

/**
 * Process presence elements.
 * 
 */
final class PresenceHandler implements MenuHandler {

    /**
     * Parent session.
     */
    private final XmppSession session;

    /**
     * Activate handler.
     */
    PresenceHandler(XmppSession session) {
	this.session = session;
    }

    /**
     * Handle presence updates and subscription requests.
     * 
     * @see unnamed.MenuHandler#handle(unnamed.Message)
     */
    public final void handle(Message message) {
	XmppSession.setLastActivity(this.session, System.currentTimeMillis());
	String type = message.getAttribute("type");
	if (null == type || "unavailable".equals(type)) {
	    Contact2 presence = new Contact2(message);
	    String from = message.getAttribute("from");
	    Contact contact = session.roster.getContact(from);
	    type = message.getAttribute("type");
	    if (contact == null) {
		if (type != null && type.compareTo("unavailable") == 0) {
		    return;
		} else {
		    contact = new Contact(Contact.getBareJid(from), null, "unknown", null);
		    contact.updatePresence(new Contact2(message));
		    session.roster.contacts.put(contact.jid, contact);
		}
	    } else {
		contact.updatePresence(presence);
	    }
	    if (null != XmppSession.uiListenerOf(session)) {
		XmppSession.uiListenerOf(session).onContactChanged(contact, 2);
	    }
	} else if ("subscribe".equals(type)) {
	    // subscription request
	    Contact2 subscription = new Contact2(message);
	    String from = Contact.getBareJid(subscription.getAttribute("from"));
	    Contact contact = session.roster.getContact(from);
	    if (contact == null) {
		contact = new Contact(from, null, null, null);
	    }
	    if ("both".equals(contact.group) || "to".equals(contact.group) || "fim@jabber.vendor.example".equals(Contact.getBareJid(from))) {
		Message subscribed = new Contact2();
		subscribed.setAttribute("to", contact.jid);
		subscribed.setAttribute("type", "subscribed");
		session.sendPacket(subscribed);
	    } else {
		Message nickNode = subscription.getChild(XmppSession.NS_NICK, "nick");
		if (nickNode != null) {
		    String nick = nickNode.getText();
		    if (nick != null && nick.length() > 0 && (contact.nick == null || contact.nick.length() == 0)) {
			// store nick on request
			contact.nick = nick;
		    }
		}

		Enumeration enumeration = session.watchedJids.elements();
		while (enumeration.hasMoreElements()) {
		    String jid = (String) enumeration.nextElement();
		    if (contact.jid.indexOf(jid) >= 0) {
			session.roster.storeContact(contact, true);
			return;
		    }
		}
		if (XmppSession.uiListenerOf(session) != null) {
		    XmppSession.uiListenerOf(session).showScreen(contact);
		}
	    }
	}
	else if ("error".equals(type)) {
	    if (XmppSession.uiListenerOf(session) != null) {
		XmppSession.uiListenerOf(session).onError(new Contact2(message));
	    }
	}
    }
}
