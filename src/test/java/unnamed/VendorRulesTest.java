package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The rules J3 and J13 rest on: the handshake's wire encoding, its
 * access_token and update status reading, and the vendor config map.
 */
public class VendorRulesTest {

	/** What the handshake server answers next, and the last request it read. */
	static String answer, request;

	@Test
	public void encodesTheWireBothWays() throws Exception {
		String json = "{\"client\":{\"locale\":\"\u00e9\"}}", wire = "elJjbGylbnQiOnsibG9jYWxlIjoiw6kifX0=";
		assertEquals(wire, ServerClient.toWire(json));
		assertEquals(json, new String(ServerClient.fromWire(wire), "UTF-8"));
	}

	@Test
	public void readsAccessTokensAndUpdateStatuses() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				StringBuffer body = new StringBuffer();
				InputStream in = exchange.getRequestBody();
				for (int c; (c = in.read()) != -1;) {
					body.append((char) c);
				}
				String r = body.substring(body.indexOf("name=\"r\"\r\n\r\n") + 12, body.lastIndexOf("\r\n---"));
				request = new String(ServerClient.fromWire(r), "UTF-8");
				byte[] out = ("{\"r\":\"" + ServerClient.toWire(answer) + "\"}").getBytes();
				exchange.sendResponseHeaders(200, out.length);
				exchange.getResponseBody().write(out);
				exchange.close();
			}
		});
		server.start();
		Phone.proxyPort = "" + server.getAddress().getPort();
		answer = "{\"session\":{\"access_token\":\"1|KEY1|1\",\"use_tls\":\"true\"}}";
		Phone.start(Phone.newHome());
		final SettingsStore store = SettingsStore.getInstance();
		Phone.waitUntil("the key of the start", new Phone.Check() {
			public boolean ok() {
				return "KEY1".equals(store.sessionKey);
			}
		});
		assertTrue(XmppSession.useTls);

		SessionManager session = SessionManager.getInstance();
		String[] results = { "OK", "NON_MANDATORY_UPFATE", "MANDATORY_UPFATE" };
		for (int status = 0; status < 3; status++) {
			answer = "{\"update\":{\"status\":\"" + status + "\",\"title\":\"T\",\"message\":\"M\",\"download_url\":\"U\"}}";
			assertEquals(results[status], session.getAccessToken2());
			assertTrue(request.indexOf("\"access_token\":\"KEY1\"") > 0 && request.indexOf("\"type\":\"RESUME\"") > 0);
		}
		assertEquals("T M U", session.getUpdateTitle() + " " + session.getUpdateMessage() + " " + session.getUpdateUrl());

		answer = "{\"status\":\"OK\"}";
		assertEquals("OK", session.resetSession());
		assertTrue(request.indexOf("\"access_token\":\"KEY1\"") > 0 && request.indexOf("\"type\":\"RESET\"") > 0);
		assertEquals("0|0-0|0", store.sessionKey);
		answer = "{\"session\":{\"access_token\":\"KEY2\",\"use_tls\":false}}";
		assertEquals("OK", session.getAccessToken2());
		assertEquals("KEY2", store.sessionKey);
		assertTrue(!XmppSession.useTls && request.indexOf("\"type\":\"INIT\"") > 0);

		server.stop(0);
		assertEquals("NETWORK_ERROR", session.getAccessToken2());
		assertEquals("KEY2", store.sessionKey);
	}

	@Test
	public void readsTheConfigMap() throws Exception {
		Message item = XmlParser.parse(("<item id='gateways'><section xmlns='xmpp:msonar:cfg' name='gateways'>"
				+ "<i name='version' type='int'>1</i><i name='fb' type='map'><i name='jid' type='str'>fb.localhost</i></i>"
				+ "<i name='order' type='array'><i type='str'>fb</i><i type='int'>2</i></i></section></item>").getBytes());
		Hashtable gateways = (Hashtable) Subscription.readMap(item, XmppSession.SECTION, false).get("gateways");
		assertEquals(new Integer(1), gateways.get("version"));
		assertEquals("fb.localhost", ((Hashtable) gateways.get("fb")).get("jid"));
		Object[] order = (Object[]) gateways.get("order");
		assertEquals("fb 2", order[0] + " " + order[1]);
	}
}
