/*
 * Starts the handshake server script as a separate process and points the program's HTTPS proxy at
 * it. The program first runs in a child JVM through Phone.restart on a new home, then runs in the
 * test JVM on the same home. The test checks that the session key the program keeps was recorded
 * by the server. It then checks that a required update leaves just one popup entry and a download
 * request.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * A first start gets a session key from the handshake stand-in and keeps
 * it; the next start learns of a mandatory update and offers only the
 * download.
 */
public class HandshakeTest {

	@Test
	public void keepsTheFirstKeyThenAMandatoryUpdateOffersOnlyTheDownload() throws Exception {
		// A fresh directory, passed to the server as CFFP_RUN, where it writes
		// handshake-keys.json, read below.
		File run = new File("target/stub-" + System.nanoTime());
		run.mkdirs();
		Phone.services("start");
		ProcessBuilder builder = new ProcessBuilder("python3", "stubs/handshake_server.py", "--port", "8089", "--lowest",
				"9.0.0", "--cert", Phone.RUN + "/vendor.crt", "--key", Phone.RUN + "/vendor.key").inheritIO();
		builder.environment().put("CFFP_RUN", run.getAbsolutePath());
		Process stub = builder.start();
		try {
			// Phone.launch and restart pass this port to the HTTPS proxy setting, so handshake
			// requests reach the server on 8089.
			Phone.proxyPort = "8089";
			String home = Phone.newHome();
			assertEquals("unnamed.LanguageScreen Language", Phone.restart(home));

			final StringBuffer requested = new StringBuffer();
			// The download is requested through MicroEmulator's message display, so collecting
			// message texts lets the test see its URL.
			Message.addListener(new MessageListener() {
				public void showMessage(int level, String title, String text, Throwable thrown) {
					requested.append(text);
				}
			});
			Phone.start(home);
			Phone.waitUntil("the update", new Phone.Check() {
				public boolean ok() {
					return "Update required".equals(Phone.screen().getTitle());
				}
			});
			FileInputStream in = new FileInputStream(new File(run, "handshake-keys.json"));
			byte[] keys = new byte[in.available()];
			in.read(keys);
			in.close();
			// The stored session key must appear, in quotes, in the keys file the server wrote.
			assertTrue(new String(keys).indexOf("\"" + SettingsStore.getInstance().sessionKey + "\"") >= 0);

			MenuScreen update = Phone.screen();
			assertEquals(1, update.getActivePopup().getItems().size());
			Phone.key(Phone.SOFT_LEFT);
			Phone.key(Phone.FIRE);
			Phone.key(Phone.SOFT_RIGHT);
			Phone.waitUntil("the download", new Phone.Check() {
				public boolean ok() {
					return requested.toString().endsWith(" http://apps.vendor.example/chat-for-facebook-pro/download");
				}
			});
			// After the download request the update screen stays, with text 830 on the right soft
			// key and none on the left.
			assertTrue(Phone.screen() == update);
			assertEquals(Phone.text(830), update.rightSoftKey.text);
			assertEquals("", update.leftSoftKey.text);
		} finally {
			// Destroyed in finally, so the server process ends even when an assertion fails.
			stub.destroy();
		}
	}
}
