package unnamed;

import org.junit.Test;

/**
 * Prosody drops the session; the Navigator shows offline; logging in
 * again brings the roster and presence back.
 */
public class ConnectionLossTest {

	@Test
	public void showsOfflineWhenTheSessionIsDroppedAndLogsInAgain() throws Exception {
		final Navigator navigator = Phone.toNavigator("en");
		Peer bob = Peer.bobWithAlice();
		Phone.login(navigator, "alice", "alicepw");
		final Contact bobContact = waitForBob(true);
		bob.await(Peer.tag("presence", new String[] { "from", "alice@localhost/Chat for Facebook Pro" }));

		// the same resource logging in elsewhere makes prosody drop this session
		Peer intruder = new Peer("alice", "alicepw", AppStrings.appName);
		Phone.waitUntil("the offline list", new Phone.Check() {
			public boolean ok() {
				// Offline means the flag is down, bob's resources are cleared and the title
				// carries the offline suffix.
				return !Navigator.isOnline() && bobContact.getResources() == null
						&& navigator.getTitle().endsWith(Phone.text(809));
			}
		});
		// Closed only once offline is seen; bob then gets alice's unavailable presence from the
		// dropped session.
		intruder.close();
		bob.await(Peer.tag("presence", new String[] { "from", "alice@localhost/Chat for Facebook Pro", "type",
				"unavailable" }));

		Phone.menu(Phone.text(800));
		waitForBob(true);
		bob.await(Peer.tag("presence", new String[] { "from", "alice@localhost/Chat for Facebook Pro" }));
	}

	/**
	 * Waits until bob is shown in the list, online.
	 */
	private static Contact waitForBob(final boolean online) throws Exception {
		Phone.waitUntil("bob online in the list", new Phone.Check() {
			public boolean ok() {
				Contact bob = XmppSession.getInstance().getRoster().getContact("bob@localhost");
				ListGroup group = (ListGroup) ContactGroup.registry.get(ContactGroup.defaultGroupName);
				// "online" is compared both ways, so false waits for bob listed but offline.
				return Navigator.isOnline() && bob != null && (bob.getResources() != null) == online
						&& group != null && group.getEntry(bob) != null;
			}
		});
		return XmppSession.getInstance().getRoster().getContact("bob@localhost");
	}
}
