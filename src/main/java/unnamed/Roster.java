package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The user's roster: contacts by bare JID, bookmarked rooms, transports.
 * Requests the roster, nick and bookmarks from the server and applies the
 * results and the server's roster pushes.
 */
public final class Roster extends PacketCallback {

	/**
	 * Name of the bucket of contacts without a roster group.
	 */
	public static String defaultGroup = "";

	/**
	 * Contacts by bare JID.
	 */
	public Hashtable contacts = new Hashtable();

	/**
	 * Transport JIDs mapped to { type, name, owner }.
	 */
	public Hashtable jidMap = new Hashtable();

	/**
	 * Roster version; "null" until a roster was received.
	 */
	public String version = "null";

	private final XmppSession session;

	/**
	 * Own bare JID.
	 */
	private String jid;

	/**
	 * Whether own presence is sent again once the roster arrived.
	 */
	private boolean resendPresence = false;

	public Roster(XmppSession session) {
		this.session = session;
	}

	/**
	 * New connection: no roster yet, every contact offline.
	 */
	public final void reset() {
		// "null" marks that no roster has arrived yet. handleResult relies on this to tell the
		// first roster from a later one.
		version = "null";
		for (Enumeration e = contacts.elements(); e.hasMoreElements();) {
			((Contact) e.nextElement()).clearResources();
		}
	}

	/**
	 * After binding: transports are found again; the contacts are kept with
	 * their conversations and brought up to date by the roster that follows.
	 */
	public final void clear() {
		jidMap.clear();
	}

	public final void setJid(String bareJid) {
		this.jid = bareJid;
	}

	/**
	 * Asks for the own nick (vCard) to name the own contact.
	 */
	public final void requestNick() {
		InfoQuery iq = new InfoQuery(jid, "get");
		iq.addChild(XmppSession.NS_VCARD, XmppSession.ELEMENT_VCARD);
		session.sendIq(iq, this);
	}

	/**
	 * Asks for the roster; roster pushes are answered from now on.
	 */
	public final void requestRoster() {
		// The push handler is registered before the roster request is sent, so pushes that arrive
		// right after the request are not missed.
		PacketFilter push = new PacketFilter("iq", new String[] { "type" }, new String[] { "set" });
		push.child = new PacketFilter("query", new String[] { "xmlns" }, new String[] { XmppSession.NS_ROSTER });
		XmppStream.addHandler(push, this);
		InfoQuery iq = new InfoQuery(null, "get");
		iq.addChild(XmppSession.NS_ROSTER, "query");
		session.sendIq(iq, this);
	}

	/**
	 * Asks for the bookmarked rooms kept in private storage.
	 */
	public final void requestBookmarks() {
		InfoQuery iq = new InfoQuery(null, "get");
		iq.addChild(XmppSession.NS_PRIVATE, "query").addChild(XmppSession.NS_BOOKMARKS, XmppSession.STORAGE);
		session.sendIq(iq, this);
	}

	/**
	 * Asks for the roster again.
	 * 
	 * @param presence
	 *            Whether own presence is sent again after the result.
	 */
	public final void request(boolean presence) {
		resendPresence = presence;
		InfoQuery iq = new InfoQuery(null, "get");
		iq.addChild(XmppSession.NS_ROSTER, "query");
		session.sendIq(iq, this);
	}

	public final Contact getContact(String jid) {
		return (Contact) contacts.get(Contact.getBareJid(jid));
	}

	public final void removeContact(Contact contact) {
		contacts.remove(contact.jid);
	}

	/**
	 * Adds a contact to the roster and (un)subscribes to its presence.
	 * 
	 * @param accept
	 *            Whether the contact's own subscription request is granted.
	 */
	public final void storeContact(Contact contact, boolean accept) {
		InfoQuery iq = new InfoQuery(null, "set");
		XmlElement item = iq.addChild(XmppSession.NS_ROSTER, "query").addChild(null, XmppSession.ITEM);
		item.setAttribute("jid", contact.jid);
		// nick must not be null. An empty nick sends no name attribute.
		if (contact.nick.length() > 0) {
			item.setAttribute("name", contact.nick);
		}
		// The result is ignored, and the contact is stored locally before the server confirms it.
		session.sendIq(iq, null);
		contacts.put(contact.jid, contact);
		// Accepting sends subscribed followed by a subscribe of our own. Rejecting sends only
		// unsubscribed.
		Presence presence = new Presence(accept ? "subscribed" : "unsubscribed");
		presence.setAttribute("to", contact.jid);
		session.sendPacket(presence);
		if (accept) {
			presence = new Presence("subscribe");
			presence.setAttribute("to", contact.jid);
			session.sendPacket(presence);
		}
	}

	/**
	 * Answers and applies a roster push.
	 */
	public final void handle(XmlElement packet) {
		String from = packet.getAttribute("from");
		// Pushes that name another sender are neither applied nor answered.
		if (from == null || from.equals(jid)) {
			applyItems(packet.getChild(XmppSession.NS_ROSTER, "query"));
			session.sendPacket(StringUtil.createReply(packet));
		}
	}

	public final void handleError(XmlElement packet) {
	}

	public final void handleResult(XmlElement packet) {
		// Roster, bookmark and vCard results all arrive here. They are told apart by the payload,
		// checked in this order.
		XmlElement query = packet.getChild(XmppSession.NS_ROSTER, "query");
		if (query != null) {
			if (query.getAttribute("ver") != null) {
				version = query.getAttribute("ver");
			} else if ("null".equals(version)) {
				version = "";
			}
			applyItems(query);
			if (resendPresence) {
				// The flag is cleared first, so presence is re-sent once per request.
				resendPresence = false;
				session.setPresence(-1, null);
			}
			return;
		}
		XmlElement storage = packet.getChildPath(new String[] { XmppSession.NS_PRIVATE, XmppSession.NS_BOOKMARKS },
				new String[] { "query", XmppSession.STORAGE });
		if (storage != null) {
			XmlElement[] rooms = storage.getChildren(null, XmppSession.CONFERENCE);
			for (int i = 0; i < rooms.length; i++) {
				XmlElement nick = rooms[i].getChild(null, "nick");
				RoomContact room = new RoomContact(rooms[i].getAttribute("jid"), rooms[i].getAttribute("name"),
						nick != null ? nick.getText() : Contact.getUserPart(jid));
				// A bookmark replaces any contact stored under the same JID.
				contacts.put(room.jid, room);
				changed(room);
			}
			return;
		}
		XmlElement nick = packet.getChildPath(new String[] { XmppSession.NS_VCARD, null }, new String[] {
				XmppSession.ELEMENT_VCARD, "NICKNAME" });
		if (nick != null && session.getSelfContact() != null) {
			session.getSelfContact().nick = nick.getText();
		}
	}

	/**
	 * Applies roster items: new contacts, changed names, groups and
	 * subscriptions, removed items.
	 */
	private void applyItems(XmlElement query) {
		if (query == null) {
			return;
		}
		XmlElement[] items = query.getChildren(null, XmppSession.ITEM);
		for (int i = 0; i < items.length; i++) {
			String itemJid = items[i].getAttribute("jid");
			String subscription = items[i].getAttribute(XmppSession.SUBSCRIPTION);
			Contact contact = getContact(itemJid);
			// Removals for JIDs that are not in the roster are ignored.
			if (XmppSession.REMOVE.equals(subscription)) {
				if (contact != null) {
					contacts.remove(contact.jid);
					changed(contact);
				}
				continue;
			}
			XmlElement[] groupNodes = items[i].getChildren(null, "group");
			String[] groups = new String[groupNodes.length];
			for (int k = 0; k < groups.length; k++) {
				groups[k] = groupNodes[k].getText();
			}
			// A room contact with the same JID is replaced by a plain contact instead of being
			// updated.
			if (contact == null || contact instanceof RoomContact) {
				contact = new Contact(itemJid, items[i].getAttribute("name"), subscription, groups);
				contacts.put(contact.jid, contact);
			} else {
				// A missing name keeps the current nick, and a missing subscription becomes
				// "none".
				if (items[i].getAttribute("name") != null) {
					contact.nick = items[i].getAttribute("name");
				}
				contact.subscription = (subscription == null) ? "none" : subscription;
				contact.setGroups(groups);
			}
			changed(contact);
		}
		// Runs once per batch, even when the query has no items.
		session.refreshUi();
	}

	private void changed(Contact contact) {
		if (session.getUiListener() != null) {
			session.getUiListener().onContactChanged(contact, 3);
		}
	}
}
