/*
 * Uses Phone to fill the login form on the local XMPP server. A wrong password ends in an Alert
 * with the form still shown. The right one gets online, answers a version query and sends presence
 * that bob, a raw client, sees. Logging out sends unavailable presence. With XmppSession.useTls
 * set, logging in again uses port 5223, checked in the kernel's TCP table.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Alert;

import msonar.SMidlet;

import org.junit.Test;

/**
 * The login form, a refused login, the stream to prosody, logging out.
 */
public class LoginTest {

	@Test
	public void logsInAfterARefusedPasswordAndLogsOut() throws Exception {
		final Navigator navigator = Phone.toNavigator("en");
		Peer bob = Peer.bobWithAlice();

		Phone.login(navigator, "alice", "wrong");
		Phone.waitUntil("the refusal", new Phone.Check() {
			public boolean ok() {
				// A refusal shows as a native Alert over the canvas while the navigator, with its
				// first field a TextInputField, is still the current screen.
				return javax.microedition.lcdui.Display.getDisplay(SMidlet.instance).getCurrent() instanceof Alert
						&& navigator.getItems().elementAt(0) instanceof TextInputField && Phone.screen() == navigator;
			}
		});

		Phone.login(navigator, "alice", "alicepw");
		Phone.waitFor(WaitScreen.class);
		Phone.waitOnline(navigator);
		bob.await(Peer.tag("presence", new String[] { "from", "alice@localhost/Chat for Facebook Pro" }));
		// The program answers a jabber:iq:version query, and bob waits for its name element.
		bob.send("<iq type='get' id='v' to='alice@localhost/Chat for Facebook Pro'><query xmlns='jabber:iq:version'/></iq>");
		bob.await("<name>Chat for Facebook Pro</name>");

		Phone.menu(Phone.text(801));
		bob.await(Peer.tag("presence", new String[] { "from", "alice@localhost/Chat for Facebook Pro", "type",
				"unavailable" }));
		assertTrue(!Navigator.isOnline());

		// with useTls (the handshake's flag) the kept account logs in over port 5223
		XmppSession.useTls = true;
		Phone.menu(Phone.text(800));
		bob.await(Peer.tag("presence", new String[] { "from", "alice@localhost/Chat for Facebook Pro" }));
		// prosody's end of an established connection on 5223 (hex 1467); bob uses 5222
		String connections = new String(Files.readAllBytes(Paths.get("/proc/net/tcp")));
		// Each /proc/net/tcp row shows the local address and port in hex, then the remote address
		// and port, then a state code.
		assertTrue(connections.matches("(?s).*:1467 [0-9A-F]{8}:[0-9A-F]{4} 01 .*"));
	}
}
