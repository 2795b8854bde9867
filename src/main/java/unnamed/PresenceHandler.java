/*
 * Handles presence stanzas by type. Available and unavailable updates go to roster contacts,
 * subscribe requests are either approved at once or passed on, and error presences go to the UI
 * listener. Every stanza first refreshes the session's last-activity time, which ReconnectTask
 * compares with its ping interval.
 */
package unnamed;

import java.util.Enumeration;

/**
 * Process presence elements.
 * 
 */
final class PresenceHandler implements PacketListener {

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
     * @see unnamed.PacketListener#handle(unnamed.XmlElement)
     */
    public final void handle(XmlElement message) {
	// Any presence, whatever its type, counts as activity.
	XmppSession.setLastActivity(this.session, System.currentTimeMillis());
	String type = message.getAttribute("type");
	if (null == type || "unavailable".equals(type)) {
	    Presence presence = new Presence(message);
	    String from = message.getAttribute("from");
	    Contact contact = session.roster.getContact(from);
	    type = message.getAttribute("type");
	    if (contact == null) {
		// An unavailable presence from an unknown sender is dropped, so no contact is created just
		// to go offline.
		if (type != null && type.compareTo("unavailable") == 0) {
		    return;
		} else {
		    // An unknown sender that is available gets a new contact keyed by bare JID, with
		    // subscription "unknown".
		    contact = new Contact(Contact.getBareJid(from), null, "unknown", null);
		    contact.updatePresence(new Presence(message));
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
	    Presence subscription = new Presence(message);
	    String from = Contact.getBareJid(subscription.getAttribute("from"));
	    Contact contact = session.roster.getContact(from);
	    if (contact == null) {
		// A requester not in the roster gets a contact object that is not added to the roster
		// here.
		contact = new Contact(from, null, null, null);
	    }
	    // Approve automatically when the subscription is already "both" or "to", or when the
	    // request comes from the one fixed account.
	    if ("both".equals(contact.subscription) || "to".equals(contact.subscription) || "fim@jabber.vendor.example".equals(Contact.getBareJid(from))) {
		XmlElement subscribed = new Presence();
		subscribed.setAttribute("to", contact.jid);
		subscribed.setAttribute("type", "subscribed");
		session.sendPacket(subscribed);
	    } else {
		XmlElement nickNode = subscription.getChild(XmppSession.NS_NICK, "nick");
		if (nickNode != null) {
		    String nick = nickNode.getText();
		    // Only an empty nick is filled in; a nick already stored is kept.
		    if (nick != null && nick.length() > 0 && (contact.nick == null || contact.nick.length() == 0)) {
			// store nick on request
			contact.nick = nick;
		    }
		}

		Enumeration enumeration = session.watchedJids.elements();
		while (enumeration.hasMoreElements()) {
		    String jid = (String) enumeration.nextElement();
		    // This is a substring match, so one fragment covers every JID containing it. The first
		    // match stores the contact and ends handling without asking the UI.
		    if (contact.jid.indexOf(jid) >= 0) {
			session.roster.storeContact(contact, true);
			return;
		    }
		}
		// With no UI listener the request gets no answer here.
		if (XmppSession.uiListenerOf(session) != null) {
		    XmppSession.uiListenerOf(session).onSubscriptionRequest(contact);
		}
	    }
	}
	else if ("error".equals(type)) {
	    if (XmppSession.uiListenerOf(session) != null) {
		XmppSession.uiListenerOf(session).onError(new Presence(message));
	    }
	}
    }
}
