package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.util.encoders.Base64;

/**
 * Test helper: the other side of chats and subscriptions, a raw XMPP client
 * on the local prosody that sends stanzas as text and waits for patterns in
 * what it receives.
 */
final class Peer {

	final String jid;

	private final Socket socket;

	private final OutputStream out;

	/** Received text not yet matched by await(). */
	private final StringBuffer received = new StringBuffer();

	Peer(String user, String password, String resource) throws Exception {
		socket = new Socket("127.0.0.1", 5222);
		out = socket.getOutputStream();
		final InputStream in = socket.getInputStream();
		new Thread() {
			public void run() {
				byte[] buffer = new byte[4096];
				try {
					for (int n; (n = in.read(buffer)) > 0;) {
						synchronized (received) {
							received.append(new String(buffer, 0, n, "UTF-8"));
							received.notifyAll();
						}
					}
				} catch (Exception e) {
				}
			}
		}.start();
		String header = "<stream:stream to='localhost' xmlns='jabber:client' "
				+ "xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>";
		send(header);
		await("</stream:features>");
		send("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
				+ new String(Base64.encode(("\0" + user + "\0" + password).getBytes("UTF-8"))) + "</auth>");
		await("<success");
		send(header);
		await("</stream:features>");
		send("<iq type='set' id='bind'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>" + resource
				+ "</resource></bind></iq>");
		jid = await("<jid>([^<]*)</jid>");
		// an interested resource: subscription changes reach it
		send("<iq type='get' id='roster'><query xmlns='jabber:iq:roster'/></iq>");
		await("id=['\"]roster['\"]");
	}

	void send(String xml) throws Exception {
		out.write(xml.getBytes("UTF-8"));
		out.flush();
	}

	/**
	 * Waits for a pattern in the received text and forgets what came before
	 * its end.
	 * 
	 * @return The first group of the pattern, or the whole match.
	 */
	String await(String regex) throws Exception {
		Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
		long end = System.currentTimeMillis() + 15000;
		synchronized (received) {
			while (true) {
				Matcher m = pattern.matcher(received);
				if (m.find()) {
					String found = m.groupCount() > 0 ? m.group(1) : m.group();
					received.delete(0, m.end());
					return found;
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new AssertionError(jid + " timed out waiting for " + regex + " in " + received);
				}
				received.wait(left);
			}
		}
	}

	/**
	 * A pattern for a start tag with these attribute values, in any order.
	 * 
	 * @param attributes
	 *            Names and values, one after the other.
	 */
	static String tag(String name, String[] attributes) {
		StringBuffer regex = new StringBuffer("<" + name);
		for (int i = 0; i < attributes.length; i += 2) {
			regex.append("(?=[^>]*\\s" + attributes[i] + "=['\"]" + Pattern.quote(attributes[i + 1]) + "['\"])");
		}
		return regex.append("[^>]*>").toString();
	}

	/**
	 * Keeps a room among the account's bookmarks, to join as its user.
	 */
	void bookmark(String room) throws Exception {
		String user = jid.substring(0, jid.indexOf('@'));
		send("<iq type='set' id='b'><query xmlns='jabber:iq:private'><storage xmlns='storage:bookmarks'>"
				+ "<conference jid='" + room + "' name='Lounge'><nick>" + user + "</nick></conference></storage></query></iq>");
		await("id=['\"]b['\"]");
	}

	/**
	 * Makes two available accounts subscribe to each other's presence.
	 */
	static void befriend(Peer a, Peer b) throws Exception {
		String bareA = Contact.getBareJid(a.jid), bareB = Contact.getBareJid(b.jid);
		a.send("<presence/>");
		b.send("<presence/>");
		a.send("<presence to='" + bareB + "' type='subscribe'/>");
		b.await(tag("presence", new String[] { "type", "subscribe" }));
		b.send("<presence to='" + bareA + "' type='subscribed'/><presence to='" + bareA + "' type='subscribe'/>");
		a.await(tag("presence", new String[] { "type", "subscribe" }));
		a.send("<presence to='" + bareB + "' type='subscribed'/>");
		b.await(tag("presence", new String[] { "from", a.jid }));
	}

	/**
	 * Bob, available, with alice and bob subscribed to each other.
	 */
	static Peer bobWithAlice() throws Exception {
		Peer bob = new Peer("bob", "bobpw", "peer");
		Peer alice = new Peer("alice", "alicepw", "setup");
		befriend(alice, bob);
		alice.close();
		return bob;
	}

	void close() throws Exception {
		send("</stream:stream>");
		socket.close();
	}
}
