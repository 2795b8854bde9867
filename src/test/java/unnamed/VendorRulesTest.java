/*
 * Tests the rules under the handshake and the vendor configuration: ServerClient's wire encoding,
 * SessionManager's access-token, update and reset calls, and Subscription.readMap. For the
 * handshake, a local TLS server on a background thread takes the program's proxy CONNECT. It then
 * reads one request and replies with the current answer. The static answer and request fields pass
 * data between that thread and the test: the test sets answer before each call, and the server
 * stores the decoded request for the assertions that follow.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Hashtable;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.junit.Test;

/**
 * The rules the handshake and the vendor configuration rest on: the handshake's wire encoding, its
 * access_token and update status reading, and the vendor config map.
 */
public class VendorRulesTest {

	/** What the handshake server answers next, and the last request it read. */
	static String answer, request;

	@Test
	public void encodesTheWireBothWays() throws Exception {
		// The JSON holds a non-ASCII character, so both directions must keep UTF-8 intact.
		String json = "{\"client\":{\"locale\":\"\u00e9\"}}", wire = "elJjbGylbnQiOnsibG9jYWxlIjoiw6kifX0=";
		assertEquals(wire, ServerClient.toWire(json));
		assertEquals(json, new String(ServerClient.fromWire(wire), "UTF-8"));
	}

	/**
	 * The handshake server as the program reaches it: the CONNECT of the
	 * HTTPS proxy setting, then TLS with the stand-in's key, one request.
	 */
	static void answer(SSLContext tls, Socket proxied) throws Exception {
		head(proxied.getInputStream());
		// The 200 reply to the CONNECT head tells the client the tunnel is open, so it starts TLS
		// on the same socket.
		proxied.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
		// The TLS layer wraps the already open socket in server mode; autoClose true means closing
		// it also closes the underlying socket.
		SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket(proxied, null, proxied.getPort(), true);
		socket.setUseClientMode(false);
		String head = head(socket.getInputStream());
		// The body length comes from the Content-Length header, matched case-insensitively across
		// the whole head.
		byte[] in = new byte[Integer.parseInt(head.replaceAll("(?is).*content-length: *(\\d+).*", "$1"))];
		new DataInputStream(socket.getInputStream()).readFully(in);
		// ISO-8859-1 maps each byte to one char, so string offsets equal byte offsets in the
		// multipart body.
		String body = new String(in, "ISO-8859-1");
		// The value of the multipart field r starts 12 chars after the quoted name, which is 8
		// chars plus a blank line of 4. It ends at the last CRLF before the boundary dashes.
		String r = body.substring(body.indexOf("name=\"r\"\r\n\r\n") + 12, body.lastIndexOf("\r\n---"));
		request = new String(ServerClient.fromWire(r), "UTF-8");
		byte[] out = ("{\"r\":\"" + ServerClient.toWire(answer) + "\"}").getBytes();
		OutputStream reply = socket.getOutputStream();
		// The exact length and Connection: close let the client read the whole reply and then end.
		reply.write(("HTTP/1.1 200 OK\r\nContent-Length: " + out.length + "\r\nConnection: close\r\n\r\n").getBytes());
		reply.write(out);
		socket.close();
	}

	/** Reads an HTTP head up to its blank line. */
	static String head(InputStream in) throws Exception {
		StringBuffer head = new StringBuffer();
		while (!head.toString().endsWith("\r\n\r\n")) {
			head.append((char) in.read());
		}
		return head.toString();
	}

	@Test
	public void readsAccessTokensAndUpdateStatuses() throws Exception {
		// Port 0 picks any free port; the server listens only on loopback.
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		Phone.services("start");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(Phone.RUN + "/vendor.p12"), "changeit".toCharArray());
		KeyManagerFactory manager = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		manager.init(keys, "changeit".toCharArray());
		final SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(manager.getKeyManagers(), null, null);
		new Thread() {
			public void run() {
				try {
					// The loop answers requests until the server socket is closed; accept then
					// throws, and the thread ends silently.
					while (true) {
						answer(tls, server.accept());
					}
				} catch (Exception e) {
				}
			}
		}.start();
		// The proxy port is set before the start, so the program's HTTPS requests go through this
		// server.
		Phone.proxyPort = "" + server.getLocalPort();
		answer = "{\"session\":{\"access_token\":\"1|KEY1|1\",\"use_tls\":\"true\"}}";
		Phone.start(Phone.newHome());
		final SettingsStore store = SettingsStore.getInstance();
		Phone.waitUntil("the key of the start", new Phone.Check() {
			public boolean ok() {
				// An access_token of "1|KEY1|1" is kept as just its middle field, "KEY1".
				return "KEY1".equals(store.sessionKey);
			}
		});
		assertTrue(XmppSession.useTls);

		SessionManager session = SessionManager.getInstance();
		// Status 0, 1 and 2 map to these results by index, with their spelling as the code returns
		// it.
		String[] results = { "OK", "NON_MANDATORY_UPFATE", "MANDATORY_UPFATE" };
		for (int status = 0; status < 3; status++) {
			answer = "{\"update\":{\"status\":\"" + status + "\",\"title\":\"T\",\"message\":\"M\",\"download_url\":\"U\"}}";
			assertEquals(results[status], session.getAccessToken());
			// Each update check sends a RESUME request carrying the key from the start.
			assertTrue(request.indexOf("\"access_token\":\"KEY1\"") > 0 && request.indexOf("\"type\":\"RESUME\"") > 0);
		}
		assertEquals("T M U", session.getUpdateTitle() + " " + session.getUpdateMessage() + " " + session.getUpdateUrl());

		answer = "{\"status\":\"OK\"}";
		assertEquals("OK", session.resetSession());
		assertTrue(request.indexOf("\"access_token\":\"KEY1\"") > 0 && request.indexOf("\"type\":\"RESET\"") > 0);
		// A reset stores "0|0-0|0" as the key, and the next getAccessToken call sends INIT instead
		// of RESUME.
		assertEquals("0|0-0|0", store.sessionKey);
		answer = "{\"session\":{\"access_token\":\"KEY2\",\"use_tls\":false}}";
		assertEquals("OK", session.getAccessToken());
		assertEquals("KEY2", store.sessionKey);
		// use_tls given as the boolean false clears useTls, while the string "true" at the start
		// had set it.
		assertTrue(!XmppSession.useTls && request.indexOf("\"type\":\"INIT\"") > 0);

		server.close();
		// With the server closed the call returns NETWORK_ERROR, and the kept key is left as KEY2.
		assertEquals("NETWORK_ERROR", session.getAccessToken());
		assertEquals("KEY2", store.sessionKey);
	}

	@Test
	public void readsTheConfigMap() throws Exception {
		XmlElement item = XmlParser.parse(("<item id='gateways'><section xmlns='xmpp:msonar:cfg' name='gateways'>"
				+ "<i name='version' type='int'>1</i><i name='fb' type='map'><i name='jid' type='str'>fb.localhost</i></i>"
				+ "<i name='order' type='array'><i type='str'>fb</i><i type='int'>2</i></i></section></item>").getBytes());
		// Typed items are read by their type attribute: int becomes an Integer, map a nested
		// Hashtable, and array an Object[] in item order.
		Hashtable gateways = (Hashtable) Subscription.readMap(item, XmppSession.SECTION, false).get("gateways");
		assertEquals(new Integer(1), gateways.get("version"));
		assertEquals("fb.localhost", ((Hashtable) gateways.get("fb")).get("jid"));
		Object[] order = (Object[]) gateways.get("order");
		assertEquals("fb 2", order[0] + " " + order[1]);
	}
}
