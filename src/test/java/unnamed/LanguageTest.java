package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The language choice reloads the strings, Hebrew is right to left, the
 * choice is kept, and the Navigator's menu changes it again; the soft keys,
 * the login form's field titles and, logged in, the contact groups and the
 * rooms group's Join room entry follow.
 */
public class LanguageTest {

	@Test
	public void hebrewIsChosenShownRightToLeftAndKept() throws Exception {
		String home = Phone.newHome();
		Phone.start(home);
		Phone.chooseLanguage("he");
		AboutScreen about = (AboutScreen) Phone.waitFor(AboutScreen.class);
		assertEquals("אודות", about.getTitle());
		assertEquals("אישור", Theme.okLabel);
		// The painted text must come out right to left.
		assertTrue(dotLeftOfLetter());
		// Reversal moves the trailing space to the front: "abc " becomes " abc".
		assertEquals(" abc", HebrewReverser.reverseText("abc "));
		// The Hebrew choice survives a restart.
		assertEquals("unnamed.AboutScreen אודות", Phone.restart(home));

		Phone.key(Phone.SOFT_LEFT);
		final Navigator navigator = (Navigator) Phone.waitFor(Navigator.class);
		assertEquals("שם משתמש", fieldTitle(navigator));
		Phone.key(Phone.SOFT_RIGHT);
		Phone.chooseLanguage("en");
		Phone.waitFor(Navigator.class);
		Phone.waitUntil("the English captions", new Phone.Check() {
			public boolean ok() {
				return "Log in".equals(navigator.leftSoftKey.text);
			}
		});
		assertEquals("Username", fieldTitle(navigator));
		assertEquals("unnamed.AboutScreen About", Phone.restart(home));

		// logged in, the change renames the groups in place: bob's next presence finds his group
		final Peer bob = Peer.bobWithAlice();
		Peer alice = new Peer("alice", "alicepw", "setup");
		alice.bookmark("lounge@conference.localhost");
		alice.close();
		Phone.login((Navigator) Phone.waitFor(Navigator.class), "alice", "alicepw");
		Phone.waitOnline(navigator);
		Phone.waitUntil("bob's group", new Phone.Check() {
			public boolean ok() {
				return ContactGroup.registry.get("Contacts") != null;
			}
		});
		final ListGroup contacts = (ListGroup) ContactGroup.registry.get("Contacts");
		// The language changes while logged in.
		Phone.menu(Phone.text(51));
		Phone.chooseLanguage("he");
		Phone.waitFor(Navigator.class);
		bob.send("<presence><show>away</show></presence>");
		Phone.waitUntil("bob away in the one group, and the default soft key", new Phone.Check() {
			public boolean ok() {
				Contact contact = XmppSession.getInstance().getRoster().getContact("bob@localhost");
				// The same ListGroup object under the new name shows the group was renamed in
				// place, not rebuilt.
				return "away".equals(contact.getResource(null).getShow())
						&& ContactGroup.registry.get("אנשי קשר") == contacts && "אנשי קשר".equals(contacts.text)
						&& contacts.getEntry(contact) != null
						&& "תפריט".equals(navigator.rightSoftKey.text);
			}
		});

		// the rooms group's popup offers to join a room in the new language, and opens the form
		Phone.waitUntil("the rooms group", new Phone.Check() {
			public boolean ok() {
				return ContactGroup.registry.get(Phone.text(814)) != null;
			}
		});
		// No bound: the rooms group must be reachable by DOWN.
		while (navigator.rosterList.getFocusedLeaf() != ContactGroup.registry.get(Phone.text(814))) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.SOFT_LEFT);
		// The last element of popupList is the popup just opened.
		Phone.select((ItemList) navigator.popupList.lastElement(), "הצטרף לחדר");
		Phone.waitUntil("the Join room form", new Phone.Check() {
			public boolean ok() {
				return Phone.text(811).equals(Phone.screen().getTitle());
			}
		});
	}

	private static String fieldTitle(Navigator navigator) {
		return ((TextInputField) navigator.getItems().elementAt(0)).getTitleLabel().text;
	}

	/**
	 * Paints a Label holding a Hebrew letter and a dot: shown right to left,
	 * the leftmost ink is the dot, low in the line.
	 */
	private static boolean dotLeftOfLetter() {
		// A 60×20 image; the dot must be found below row 10.
		int w = 60, h = 20;
		Image image = Image.createImage(w, h);
		new Label("\u05d0.").paint(image.getGraphics(), w, h);
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				// Scans column by column from the left; the first pixel with a low blue byte
				// counts as ink and decides.
				if ((rgb[y * w + x] & 0xff) < 0x80) {
					return y > h / 2;
				}
			}
		}
		// No ink at all counts as failure.
		return false;
	}
}
