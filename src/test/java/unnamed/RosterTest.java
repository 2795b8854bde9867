package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Alice in the program and bob on the
 * other side: the contact list, the contact popup, own and others' presence,
 * removing a contact and his new subscription request, avatars.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RosterTest {

	private static final String ALICE = "alice@localhost/Chat for Facebook Pro";

	/** A red 2x2 PNG: bob's photo. */
	private static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==";

	private static Navigator navigator;

	private static Peer bob;

	@BeforeClass
	public static void loginWithBobAsFriend() throws Exception {
		navigator = Phone.toNavigator("en");
		bob = new Peer("bob", "bobpw", "peer");
		Peer alice = new Peer("alice", "alicepw", "setup");
		Peer.befriend(alice, bob);
		alice.send("<iq type='set' id='g'><query xmlns='jabber:iq:roster'><item jid='bob@localhost'>"
				+ "<group>Friends</group></item></query></iq>");
		alice.await("id=['\"]g['\"]");
		alice.close();
		bob.send("<iq type='set' id='v'><vCard xmlns='vcard-temp'><PHOTO><TYPE>image/png</TYPE><BINVAL>" + PHOTO
				+ "</BINVAL></PHOTO></vCard></iq>");
		bob.await("id=['\"]v['\"]");
		bob.send("<presence><c xmlns='http://jabber.org/protocol/caps' node='http://bob.example/caps' ver='v1'"
				+ " hash='sha-1'/></presence>");
		Phone.login(navigator, "alice", "alicepw");
		String id = bob.await("<iq(?=[^>]*from=['\"]" + ALICE + ")[^>]*\\sid=['\"]([^'\"]*)['\"][^>]*><query(?=[^>]*disco#info)");
		bob.send("<iq type='result' to='" + ALICE + "' id='" + id + "'><query xmlns='http://jabber.org/protocol/"
				+ "disco#info' node='http://bob.example/caps#v1'><identity category='client' type='phone'/></query></iq>");
		Phone.waitOnline(navigator);
		waitForEntry("Friends", true);
	}

	/**
	 * Bob in his roster group with his photo and presence icon;
	 * the group opens and closes; the group order is kept; a message marks
	 * him unread and puts him among the recent chats.
	 */
	@Test
	public void j05ContactListShowsGroupsPresenceAvatarAndUnread() throws Exception {
		showEntry("Friends");
		final ContactItem entry = waitForEntry("Friends", true);
		Phone.waitUntil("bob's photo", new Phone.Check() {
			public boolean ok() {
				int[] pixel = new int[1];
				entry.avatarItem.icon.getRGB(pixel, 0, 1, 0, 0, 1, 1);
				return (pixel[0] & 0xffffff) == 0xff0000;
			}
		});
		Graphics g = Image.createImage(100, 40).getGraphics();
		entry.paintContent(g, 0, 40);
		assertEquals(0, g.getTranslateY());
		assertTrue(new String(Settings.getInstance().load(Settings.groupOrderFile.getBytes())).indexOf(
				"<name>Friends</name>") > 0);

		ContactGroup group = (ContactGroup) ContactGroup.registry.get("Friends");
		focus(group);
		Phone.key(Phone.FIRE);
		assertNull(navigator.rosterList.getExpandedItem());
		Phone.key(Phone.FIRE);
		assertTrue(navigator.rosterList.getExpandedItem() == group);

		bob.send("<message to='alice@localhost' type='chat'><body>are you there?</body></message>");
		Phone.waitUntil("the unread mark", new Phone.Check() {
			public boolean ok() {
				ContactItem recent = entry(ContactGroup.favoriteGroupName);
				return entry.presenceIconItem.icon == ContactItem.messageIcon && recent != null
						&& recent.presenceIconItem.icon == ContactItem.messageIcon;
			}
		});
		focus(entry);
		Phone.key(Phone.FIRE);
		Phone.waitFor(ConversationScreen.class);
		Phone.menu(Phone.text(1));
		Phone.waitFor(Navigator.class);
		assertTrue(!bob().isActive() && entry.presenceIconItem.icon != ContactItem.messageIcon);
	}

	/**
	 * The popup of a contact with two resources lists them; "Send message"
	 * under one opens its conversation.
	 */
	@Test
	public void j06ContactPopupListsTheOnlineResources() throws Exception {
		Peer phone = new Peer("bob", "bobpw", "phone");
		phone.send("<presence/>");
		Phone.waitUntil("bob's second resource", new Phone.Check() {
			public boolean ok() {
				return bob().getResources() != null && bob().getResources().length == 2;
			}
		});
		showEntry("Friends");
		Phone.key(Phone.SOFT_LEFT);
		assertTrue(navigator.popupList.lastElement() == UserItem.currentView);
		assertEquals("bob@localhost", ((Label) UserItem.currentView.getItems().elementAt(0)).text);
		Widget[] resources = UserItem.currentList.getGroupItems();
		assertEquals(2, resources.length);
		assertEquals("phone peer", ((Label) resources[0]).text + " " + ((Label) resources[1]).text);

		// "Send message" under a chosen resource opens that resource's conversation
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.key(Phone.DOWN);
		assertTrue(UserItem.currentView.getFocusedLeaf() == ContactItem.sendMessageItem);
		Phone.key(Phone.SOFT_LEFT);
		assertEquals("bob@localhost/peer", ((ConversationScreen) Phone.waitFor(ConversationScreen.class)).jid);
		Phone.menu(Phone.text(1));
		Phone.waitFor(Navigator.class);
		phone.close();
	}

	/**
	 * Alice sets away, then a status text; bob receives both.
	 */
	@Test
	public void j08OwnPresenceAndStatusTextReachBob() throws Exception {
		Phone.menu(Phone.text(805));
		Phone.select((ItemList) navigator.popupList.lastElement(), Phone.text(807));
		bob.await(Peer.tag("presence", new String[] { "from", ALICE }) + "<show>away</show>");
		Phone.menu(Phone.text(805));
		Phone.select((ItemList) navigator.popupList.lastElement(), Phone.text(810));
		Phone.waitUntil("the status box", new Phone.Check() {
			public boolean ok() {
				return Phone.nativeScreen() instanceof TextBox;
			}
		});
		Phone.fill("at lunch");
		Phone.command(Phone.text(38));
		bob.await(Peer.tag("presence", new String[] { "from", ALICE }) + ".*<status>at lunch</status>");
		assertEquals("at lunch", Settings.getInstance().getSetting(Settings.STATUS_KEY));
	}

	/**
	 * Bob's capabilities were asked once at login and are kept, so his
	 * new presence gets the phone icons at once; his presence changes the
	 * icon in the list.
	 */
	@Test
	public void j09OthersPresenceAndCapabilities() throws Exception {
		bob.send("<presence><show>dnd</show><c xmlns='http://jabber.org/protocol/caps'"
				+ " node='http://bob.example/caps' ver='v1' hash='sha-1'/></presence>");
		final ContactItem entry = waitForEntry("Friends", true);
		Phone.waitUntil("bob's busy phone icon", new Phone.Check() {
			public boolean ok() {
				Presence presence = bob().getResource(null);
				return presence.deviceType == 1 && "dnd".equals(presence.getShow())
						&& entry.presenceIconItem.icon == XmppSession.getInstance().getPresenceIcon(bob(), null, 2);
			}
		});
		assertTrue(entry.presenceIconItem.icon != XmppSession.getInstance().getPresenceIcon(null, null, 2));
		assertEquals(1, bob().getResources().length);

		// a caps answer that comes after its contact went offline is still kept
		new Contact("gone@localhost", null, "both", null).handleResult(XmlParser.parse(("<iq type='result'><query "
				+ "xmlns='http://jabber.org/protocol/disco#info' node='http://gone.example/caps#v9'/></iq>").getBytes()));
		assertNotNull(Settings.getInstance().getCapabilities("http://gone.example/caps", "v9"));
	}

	/**
	 * Removing bob takes him off the list and the server's
	 * roster; his new request is asked and, accepted, puts him back.
	 */
	@Test
	public void j11RemovedBobAsksAgainAndIsAccepted() throws Exception {
		showEntry("Friends");

		Phone.menu(Phone.text(820));
		bob.await(Peer.tag("presence", new String[] { "type", "unsubscribed" }));
		Phone.waitUntil("bob off the list", new Phone.Check() {
			public boolean ok() {
				return bob() == null && ContactGroup.registry.get("Friends") == null;
			}
		});

		bob.send("<presence to='alice@localhost' type='subscribe'/>");
		Phone.waitUntil("the question", new Phone.Check() {
			public boolean ok() {
				return navigator.popupList.size() > 0;
			}
		});
		Phone.select((ItemList) navigator.popupList.lastElement(), Phone.text(818));
		bob.await(Peer.tag("presence", new String[] { "type", "subscribed" }));
		bob.await(Peer.tag("presence", new String[] { "type", "subscribe" }));
		bob.send("<presence to='alice@localhost' type='subscribed'/><presence/>");
		assertNotNull(waitForEntry(ContactGroup.defaultGroupName, true));
	}

	/**
	 * The order of the list: unread first, then pending forms, presence, name.
	 */
	@Test
	public void contactOrdering() {
		// a positive result puts the first contact first
		Contact anna = new Contact("anna@localhost", "Anna", "both", null);
		Contact zoe = new Contact("zoe@localhost", "Zoe", "both", null);
		assertTrue(anna.compareContacts(zoe) > 0);
		Presence online = new Presence();
		online.setAttribute("from", "zoe@localhost/x");
		zoe.updatePresence(online);
		assertTrue(anna.compareContacts(zoe) < 0);
		anna.addListener(new ReceivedPacket(new XmlElement("jabber:client", "message")));
		assertTrue(anna.compareContacts(zoe) > 0);
		MessageBuilder message = new MessageBuilder("anna@localhost", "chat");
		message.setBody("hi");
		zoe.storeMessage("zoe@localhost/x", message);
		assertTrue(anna.compareContacts(zoe) < 0);
	}

	/**
	 * Removing from a list: when the focused item goes, the next one (or the
	 * one before the last) takes the focus; with none focused, none is.
	 */
	@Test
	public void removingFromAListMovesTheFocusOrLeavesItOff() {
		MenuContainer list = new MenuContainer();
		Label[] labels = new Label[4];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = new Label("" + i);
			labels[i].setFocusable(true);
			list.addItem(labels[i]);
		}
		list.removeItemAt(2);
		assertEquals(-1, list.getSelectedIndex());
		list.setSelectedIndex(1);
		list.removeItemAt(1);
		assertTrue(list.getSelectedIndex() == 1 && labels[3].isFocused());
		list.removeItemAt(1);
		assertTrue(list.getSelectedIndex() == 0 && labels[0].isFocused());
	}

	private static Contact bob() {
		return XmppSession.getInstance().getRoster().getContact("bob@localhost");
	}

	private static ContactItem entry(String group) {
		ListGroup list = (ListGroup) ContactGroup.registry.get(group);
		return (list == null || bob() == null) ? null : list.getEntry(bob());
	}

	/**
	 * Waits until bob is shown in a group, online or offline.
	 */
	private static ContactItem waitForEntry(final String group, final boolean online) throws Exception {
		Phone.waitUntil("bob in " + group, new Phone.Check() {
			public boolean ok() {
				return entry(group) != null && (bob().getResources() != null) == online;
			}
		});
		return entry(group);
	}

	/**
	 * Opens bob's group and focuses his entry.
	 */
	private static void showEntry(String group) throws Exception {
		ContactGroup header = (ContactGroup) ContactGroup.registry.get(group);
		if (navigator.rosterList.getExpandedItem() != header) {
			focus(header);
			Phone.key(Phone.FIRE);
		}
		focus(waitForEntry(group, true));
	}

	/**
	 * Moves the list's focus to an item (a contact, or a group header in its
	 * row).
	 */
	private static void focus(Widget item) throws Exception {
		java.util.Vector rows = navigator.rosterList.getItems();
		int target = -1;
		for (int i = 0; i < rows.size(); i++) {
			Object row = rows.elementAt(i);
			if (row == item || (row instanceof Container && ((Container) row).containsChild(item))) {
				target = i;
			}
		}
		for (int i = 0; i < 20 && navigator.rosterList.getSelectedIndex() != target; i++) {
			Phone.key(navigator.rosterList.getSelectedIndex() < target ? Phone.DOWN : Phone.UP);
		}
		assertTrue(navigator.rosterList.getFocusedLeaf() == item);
	}
}
