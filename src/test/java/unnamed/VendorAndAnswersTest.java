package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J12 and J13 after one login of alice: the vendor component's UUID and
 * configuration, and the client's answers to bob's queries.
 */
public class VendorAndAnswersTest {

	static final String ALICE = "alice@localhost/Chat for Facebook Pro";

	static Peer bob;

	/** The caps ver of alice's presence. */
	static String ver;

	@BeforeClass
	public static void logIn() throws Exception {
		Navigator navigator = Phone.toNavigator("en");
		bob = Peer.bobWithAlice();
		Phone.login(navigator, "alice", "alicepw");
		ver = bob.await(Peer.tag("presence", new String[] { "from", ALICE }) + ".*?<c [^>]*ver=['\"]([^'\"]+)");
	}

	/** J13: the UUID from uuid_gen is kept and reported; fim_config is read. */
	@Test
	public void keepsTheComponentsUuidAndConfiguration() throws Exception {
		final BidiSupport settings = BidiSupport.getInstance();
		Phone.waitUntil("the UUID and the configuration", new Phone.Check() {
			public boolean ok() {
				return !"-1".equals(settings.getSetting(BidiSupport.UUID_KEY, "-1"))
						&& XmppSession.getInstance().cache.get("facebook") != null;
			}
		});
		String uuid = settings.getSetting(BidiSupport.UUID_KEY);
		assertTrue(uuid.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
		assertEquals("facebook.localhost", ((Hashtable) XmppSession.getInstance().cache.get("facebook")).get("jid"));
		bob.send("<iq type='get' id='u1' to='" + ALICE + "'><uuid xmlns='urn:msonar:uuid:0'/></iq>");
		assertEquals(uuid, bob.await("<uuid xmlns=['\"]urn:msonar:uuid:0['\"]>([^<]*)</uuid>"));
	}

	/** J12: disco#info, plain and for the caps node of alice's presence, and version. */
	@Test
	public void answersDiscoInfoAndVersion() throws Exception {
		String node = XmppSession.NS_VENDOR_CAPS + "#" + ver;
		bob.send("<iq type='get' id='d1' to='" + ALICE + "'><query xmlns='http://jabber.org/protocol/disco#info'/></iq>");
		bob.await(Peer.tag("identity", new String[] { "category", "client", "type", "phone" }));
		bob.await("<feature var=['\"]jabber:iq:version['\"]/>");
		bob.send("<iq type='get' id='d2' to='" + ALICE + "'><query xmlns='http://jabber.org/protocol/disco#info' node='"
				+ node + "'/></iq>");
		bob.await(Peer.tag("query", new String[] { "node", node }) + "<identity ");
		bob.send("<iq type='get' id='v1' to='" + ALICE + "'><query xmlns='jabber:iq:version'/></iq>");
		bob.await("<name>Chat for Facebook Pro</name><version>2.0.0</version>");
	}
}
