/*
 * Logs alice in once in the class setup, with bob as the XMPP peer on the other side. The tests
 * share the static bob and ver fields, so they rely on that single session. One test checks the
 * vendor component's UUID and configuration; the other sends bob's queries and checks alice's
 * answers against the caps hash she announced.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.util.encoders.Base64;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * After one login of alice: the vendor component's UUID and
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
		// await returns the regex's first group, here the ver attribute of the c element inside
		// alice's presence.
		ver = bob.await(Peer.tag("presence", new String[] { "from", ALICE }) + ".*?<c [^>]*ver=['\"]([^'\"]+)");
	}

	/** The UUID from uuid_gen is kept and reported; fim_config is read. */
	@Test
	public void keepsTheComponentsUuidAndConfiguration() throws Exception {
		final Settings settings = Settings.getInstance();
		Phone.waitUntil("the UUID and the configuration", new Phone.Check() {
			public boolean ok() {
				// "-1" is the default that marks a missing UUID, so the wait ends only once a real
				// one is stored and the "facebook" entry is cached.
				return !"-1".equals(settings.getSetting(Settings.UUID_KEY, "-1"))
						&& XmppSession.getInstance().cache.get("facebook") != null;
			}
		});
		String uuid = settings.getSetting(Settings.UUID_KEY);
		assertTrue(uuid.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
		assertEquals("facebook.localhost", ((Hashtable) XmppSession.getInstance().cache.get("facebook")).get("jid"));
		bob.send("<iq type='get' id='u1' to='" + ALICE + "'><uuid xmlns='urn:msonar:uuid:0'/></iq>");
		// The UUID reported to bob's query must be the same value kept in the settings.
		assertEquals(uuid, bob.await("<uuid xmlns=['\"]urn:msonar:uuid:0['\"]>([^<]*)</uuid>"));

		// a command result whose UUID field has no value: none is kept
		new GatewayHandler(XmppSession.getInstance(), 0).handleResult(XmlParser.parse(("<iq type='result'><command "
				+ "xmlns='http://jabber.org/protocol/commands'><x xmlns='jabber:x:data'><field var='uuid'/></x>"
				+ "</command></iq>").getBytes()));
		// Reading the key now gives "-1", the value the wait above treated as having no UUID.
		assertEquals("-1", settings.getSetting(Settings.UUID_KEY));
	}

	/** Disco#info, plain and for the caps node of alice's presence, and version. */
	@Test
	public void answersDiscoInfoAndVersion() throws Exception {
		// The node is the vendor caps namespace, then '#', then the announced ver, the same form
		// as bob's node#v1 in the roster test.
		String node = XmppSession.NS_VENDOR_CAPS + "#" + ver;
		bob.send("<iq type='get' id='d1' to='" + ALICE + "'><query xmlns='http://jabber.org/protocol/disco#info'/></iq>");
		bob.await(Peer.tag("identity", new String[] { "category", "client", "type", "phone" }));
		bob.await("<feature var=['\"]jabber:iq:version['\"]/>");
		bob.send("<iq type='get' id='d2' to='" + ALICE + "'><query xmlns='http://jabber.org/protocol/disco#info' node='"
				+ node + "'/></iq>");
		// The captured group runs from the first identity up to the closing query tag, so the var
		// attributes of all features are inside it.
		String info = bob.await(Peer.tag("query", new String[] { "node", node }) + "(<identity .*?)</query>");
		// the caps ver is the XEP-0115 hash of what disco#info tells, features sorted
		Matcher feature = Pattern.compile("var=['\"]([^'\"]*)['\"]").matcher(info);
		Vector found = new Vector();
		while (feature.find()) {
			found.addElement(feature.group(1));
		}
		String[] features = new String[found.size()];
		found.copyInto(features);
		Arrays.sort(features);
		// The hashed text is category/type/lang/name followed by '<', then each sorted feature
		// followed by '<'. With features "b" and "a" it ends in "<a<b<". A missing attribute adds
		// the text "null".
		StringBuffer hashed = new StringBuffer("client/phone/" + attribute(info, "xml:lang") + "/" + attribute(info, "name")
				+ "<");
		for (int i = 0; i < features.length; i++) {
			hashed.append(features[i]).append('<');
		}
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(hashed.toString().getBytes("UTF-8"));
		// The SHA-1 of the UTF-8 bytes, Base64 encoded, must equal the ver from alice's presence.
		assertEquals(ver, new String(Base64.encode(sha1)));
		bob.send("<iq type='get' id='v1' to='" + ALICE + "'><query xmlns='jabber:iq:version'/></iq>");
		bob.await("<name>Chat for Facebook Pro</name><version>2.0.0</version>");
	}

	/**
	 * The leading whitespace in the pattern keeps a longer attribute name that ends in the same
	 * letters from matching. The first match wins, and null is returned when there is none.
	 */
	private static String attribute(String xml, String name) {
		Matcher m = Pattern.compile("\\s" + name + "=['\"]([^'\"]*)['\"]").matcher(xml);
		return m.find() ? m.group(1) : null;
	}
}
