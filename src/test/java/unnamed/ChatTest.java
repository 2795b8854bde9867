package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Alice chats with bob in the program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {

	/**
	 * The full JID alice binds; bob's messages are addressed to this resource.
	 */
	private static final String ALICE = "alice@localhost/Chat for Facebook Pro";

	/**
	 * Built once for the class; the tests run in name order and share it.
	 */
	private static Navigator navigator;

	@BeforeClass
	public static void start() throws Exception {
		navigator = Phone.toNavigator("en");
	}

	@Test
	public void chatsWithBobSwitchesConversationsAndShowsLinksAndLongMessages() throws Exception {
		Peer bob = Peer.bobWithAlice();
		Phone.login(navigator, "alice", "alicepw");
		Phone.waitOnline(navigator);
		final Contact contact = waitForBob();
		final ContactItem entry = openGroupOf(navigator, contact);

		// opened from the list: the conversation; FIRE composes, Send sends
		Phone.key(Phone.FIRE);
		final ConversationScreen chat = (ConversationScreen) Phone.waitFor(ConversationScreen.class);
		// Open conversations are keyed by the full JID of the resource talked to.
		assertTrue(Navigator.getOpenScreens().get("bob@localhost/peer") == chat);
		send("hello bob");
		bob.await(Peer.tag("message", new String[] { "type", "chat" }) + "<body>hello bob</body>");
		waitForText(chat, "hello bob");

		// bob's answer shows at once; a link is offered and opened
		bob.send("<message to='" + ALICE + "' type='chat'><body>see http://example.com/x</body></message>");
		waitForText(chat, "see http://example.com/x");
		// Collects every text the platform is asked to show; the listener is never removed, so
		// later text keeps appending and the check looks only at the end.
		final StringBuffer requested = new StringBuffer();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable thrown) {
				requested.append(text);
			}
		});
		Phone.menu("http://example.com/x");
		Phone.waitUntil("the browser", new Phone.Check() {
			public boolean ok() {
				// The leading space keeps a longer URL ending in the same text from matching.
				return requested.toString().endsWith(" http://example.com/x");
			}
		});

		// a long message is cut, "more" shows it in full
		StringBuffer longText = new StringBuffer();
		// 80 words of "wordN " make 10×6 + 70×7 = 550 characters, long enough to be cut in the
		// view.
		for (int i = 0; i < 80; i++) {
			longText.append("word").append(i).append(' ');
		}
		bob.send("<message to='" + ALICE + "' type='chat'><body>" + longText + "</body></message>");
		waitForText(chat, "word0 word1");
		Phone.waitUntil("the cut", new Phone.Check() {
			public boolean ok() {
				// The cut shows as the focused row's popup being the conversation's content box.
				return view(chat).getFocusedLeaf().getPopup() == chat.contentBox;
			}
		});
		Phone.key(Phone.SOFT_LEFT);
		MenuScreen full = Phone.waitFor(MessageTextScreen.class);
		// Trimmed on both sides because the built text ends with a space.
		assertTrue(((TextInputField) ((MenuContainer) full.getItems().elementAt(0)).getItems().elementAt(0)).getText()
				.trim().endsWith(longText.toString().trim()));
		Phone.key(Phone.SOFT_LEFT);
		assertTrue(Phone.waitFor(ConversationScreen.class) == chat);

		// back to the list: a message from bob's other resource marks him unread and opens its conversation
		Phone.menu(Phone.text(232));
		Phone.waitFor(Navigator.class);
		Peer phone = new Peer("bob", "bobpw", "phone");
		// The phone resource announces its presence before sending, in the same stream.
		phone.send("<presence/><message to='" + ALICE + "' type='chat'><body>from my phone</body></message>");
		Phone.waitUntil("the unread mark", new Phone.Check() {
			public boolean ok() {
				return contact.isActive() && entry.presenceIconItem.icon == ContactItem.messageIcon;
			}
		});
		Phone.key(Phone.FIRE);
		ConversationScreen other = (ConversationScreen) Phone.waitFor(ConversationScreen.class);
		assertEquals("bob@localhost/phone", other.jid);
		waitForText(other, "from my phone");
		// RIGHT and LEFT step between the open conversations: from the phone's to the first and
		// back.
		Phone.key(Phone.RIGHT);
		assertTrue(Phone.screen() == chat);
		Phone.key(Phone.LEFT);
		assertTrue(Phone.screen() == other);

		// clearing the view, closing the conversation
		Phone.menu(Phone.text(102));
		// Clearing removes every message row from the view.
		assertEquals(0, texts(other).size());
		Phone.menu(Phone.text(1));
		assertTrue(Phone.screen() != other && Navigator.getOpenScreens().get("bob@localhost/phone") == null);
	}

	/**
	 * The stored conversation: error texts and subjects are kept with the
	 * body, reading clears the unread flag, the view keeps twice the history
	 * size in rows.
	 */
	@Test
	public void storedConversationUnreadFlagAndHistoryLimit() throws Exception {
		Contact carol = new Contact("carol@localhost", null, "both", null);
		MessageBuilder message = new MessageBuilder("alice@localhost", "error");
		message.setBody("hi");
		message.addChild(null, "error").setAttribute("code", "404");
		carol.storeMessage("carol@localhost/x", message);
		message = new MessageBuilder("alice@localhost", "chat");
		message.setBody("lunch?");
		message.setChild("jabber:client", "subject", "food");
		carol.storeMessage("carol@localhost/x", message);
		Vector stored = carol.getConversation("carol@localhost/x");
		// Index 1 of a stored row is the shown text; an error message gets its error text appended
		// after " - ".
		assertEquals("hi - Error: Item not found", ((String[]) stored.elementAt(0))[1]);
		assertEquals("food: lunch?", ((String[]) stored.elementAt(1))[1]);
		assertTrue(carol.isActive());

		// History size 2: after three more messages only the last two rows stay.
		Settings.getInstance().set(Settings.HISTORY_SIZE, "2");
		ConversationScreen chat = new ConversationScreen(carol, "carol@localhost/x");
		chat.loadConversation();
		// Loading the conversation marks carol read.
		assertTrue(!carol.isActive());
		for (int i = 0; i < 3; i++) {
			message = new MessageBuilder("alice@localhost", "chat");
			message.setBody("more " + i);
			carol.storeMessage("carol@localhost/x", message);
			chat.loadPendingMessages();
		}
		Vector rows = texts(chat);
		assertEquals(2, rows.size());
		assertTrue(((String) rows.elementAt(1)).endsWith("more 2"));

		// a message still waiting from another resource keeps carol unread
		carol.storeMessage("carol@localhost/x", message);
		carol.storeMessage("carol@localhost/y", message);
		// Reading y leaves x's message unread, so carol stays active.
		new ConversationScreen(carol, "carol@localhost/y").loadConversation();
		assertTrue(carol.isActive());
	}

	private static Contact waitForBob() throws Exception {
		Phone.waitUntil("bob online", new Phone.Check() {
			public boolean ok() {
				Contact bob = XmppSession.getInstance().getRoster().getContact("bob@localhost");
				// Non-null resources mean bob is online.
				return bob != null && bob.getResources() != null;
			}
		});
		return XmppSession.getInstance().getRoster().getContact("bob@localhost");
	}

	/**
	 * Opens the contact's group and focuses its entry.
	 */
	static ContactItem openGroupOf(final Navigator navigator, final Contact contact) throws Exception {
		Phone.waitUntil("the entry", new Phone.Check() {
			public boolean ok() {
				return ((ListGroup) ContactGroup.registry.get(ContactGroup.defaultGroupName)).getEntry(contact) != null;
			}
		});
		ListGroup group = (ListGroup) ContactGroup.registry.get(ContactGroup.defaultGroupName);
		// No bound: the group must be reachable by DOWN from the current focus.
		while (navigator.rosterList.getFocusedLeaf() != group) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.FIRE);
		// FIRE expands the group, DOWN moves to its first entry, which must be the contact.
		Phone.key(Phone.DOWN);
		assertTrue(navigator.rosterList.getFocusedLeaf() == group.getEntry(contact));
		return group.getEntry(contact);
	}

	/**
	 * Opens the chat box with FIRE, writes and sends a message.
	 */
	static void send(String text) throws Exception {
		Phone.key(Phone.FIRE);
		Phone.waitUntil("the chat box", new Phone.Check() {
			public boolean ok() {
				return Phone.nativeScreen() instanceof ChatInputBox;
			}
		});
		Phone.fill(text);
		Phone.command(Phone.text(11));
	}

	private static void waitForText(final ConversationScreen chat, final String text) throws Exception {
		Phone.waitUntil(text, new Phone.Check() {
			public boolean ok() {
				Vector rows = texts(chat);
				// "> 0" requires at least one character before the text in the row, so a row
				// starting with it does not count.
				return rows.size() > 0 && ((String) rows.lastElement()).indexOf(text) > 0;
			}
		});
	}

	private static MenuContainer view(ConversationScreen chat) {
		// The message view is the third item of the conversation screen.
		return (MenuContainer) chat.getItems().elementAt(2);
	}

	/**
	 * The messages shown in a conversation.
	 */
	static Vector texts(ConversationScreen chat) {
		Vector texts = new Vector();
		Vector rows = view(chat).getItems();
		for (int i = 0; i < rows.size(); i++) {
			if (rows.elementAt(i) instanceof MessageItem) {
				// Only MessageItem rows count; their text is read through Label.
				texts.addElement(((Label) rows.elementAt(i)).text);
			}
		}
		return texts;
	}
}
