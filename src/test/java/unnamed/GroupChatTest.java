/*
 * Runs the program against the local XMPP server to follow a multi-user chat room's life. It joins
 * a room from a bookmark, exchanges groupchat messages with bob and leaves by closing the
 * conversation. Then it joins a second room through the conference service's join form.
 * waitForRoom reads the roster under the Display lock and tells joined from not joined by whether
 * the room contact has resources.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A bookmarked room and a room joined on the conference service.
 */
public class GroupChatTest {

	/**
	 * Bare JID of the bookmarked room; participants are addressed as this JID plus a slash and
	 * their nick.
	 */
	private static final String LOUNGE = "lounge@conference.localhost";

	@Test
	public void joinsABookmarkedRoomChatsAndLeavesThenJoinsFromTheService() throws Exception {
		final Navigator navigator = Phone.toNavigator("en");
		Peer bob = new Peer("bob", "bobpw", "peer");
		Peer alice = new Peer("alice", "alicepw", "setup");
		// A separate alice connection stores the bookmark and closes before the phone logs in, so
		// the room is already there at login.
		alice.bookmark(LOUNGE);
		alice.close();
		Phone.login(navigator, "alice", "alicepw");
		Phone.waitOnline(navigator);

		// the bookmark in the rooms group; opening it joins with the nick
		final RoomContact room = (RoomContact) waitForRoom(LOUNGE, false);
		ListGroup rooms = (ListGroup) ContactGroup.registry.get(Phone.text(814));
		while (navigator.rosterList.getFocusedLeaf() != rooms) {
			Phone.key(Phone.DOWN);
		}
		// FIRE expands the rooms group, DOWN moves to its room entry, and FIRE opens the
		// conversation, which joins the room.
		Phone.key(Phone.FIRE);
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		ConversationScreen chat = (ConversationScreen) Phone.waitFor(ConversationScreen.class);
		assertEquals(LOUNGE, chat.jid);
		waitForRoom(LOUNGE, true);

		// participants are its resources; messages go and come as groupchat
		bob.send("<presence to='" + LOUNGE + "/bob'><x xmlns='http://jabber.org/protocol/muc'/></presence>");
		Phone.waitUntil("bob in the room", new Phone.Check() {
			public boolean ok() {
				// Each participant is a resource of the RoomContact, keyed by its full room JID.
				return room.getResources() != null && room.getResource(LOUNGE + "/bob").getAttribute("from").equals(
						LOUNGE + "/bob");
			}
		});
		ChatTest.send("hello room");
		// Alice's message reaches bob from her nick in the room, typed groupchat.
		bob.await(Peer.tag("message", new String[] { "from", LOUNGE + "/alice", "type", "groupchat" })
				+ "<body>hello room</body>");
		bob.send("<message to='" + LOUNGE + "' type='groupchat'><body>hi all</body></message>");
		Phone.waitUntil("bob's message", new Phone.Check() {
			public boolean ok() {
				return ChatTest.texts(chat()).lastElement().toString().endsWith("hi all");
			}
		});

		// closing the conversation leaves the room
		Phone.menu(Phone.text(1));
		bob.await(Peer.tag("presence", new String[] { "from", LOUNGE + "/alice", "type", "unavailable" }));

		// the conference service found at login offers to join another room
		Phone.waitUntil("the conference service", new Phone.Check() {
			public boolean ok() {
				return "conference.localhost".equals(navigator.conferenceService);
			}
		});
		Phone.menu(Phone.text(811));
		// The form's first field takes the room JID and the second the nick; SOFT_LEFT sends the
		// join.
		MenuScreen form = Phone.waitFor(MenuScreen.class);
		((TextInputField) form.getItems().elementAt(0)).setText("cafe@conference.localhost");
		((TextInputField) form.getItems().elementAt(1)).setText("alice");
		Phone.key(Phone.SOFT_LEFT);
		waitForRoom("cafe@conference.localhost", true);
	}

	private static ConversationScreen chat() {
		// Conversations are kept by bare JID in Navigator's open screens.
		return (ConversationScreen) Navigator.getOpenScreens().get(LOUNGE);
	}

	/**
	 * Waits for a room in the rooms group, joined or not.
	 */
	private static Contact waitForRoom(final String jid, final boolean joined) throws Exception {
		Phone.waitUntil(jid, new Phone.Check() {
			public boolean ok() {
				Contact room = XmppSession.getInstance().getRoster().getContact(jid);
				ListGroup rooms = (ListGroup) ContactGroup.registry.get(Phone.text(814));
				return room instanceof RoomContact && rooms != null && rooms.getEntry(room) != null
						&& (room.getResources() != null) == joined;
			}
		});
		// Read again outside the check, since the check's own lookup is not returned.
		return XmppSession.getInstance().getRoster().getContact(jid);
	}
}
