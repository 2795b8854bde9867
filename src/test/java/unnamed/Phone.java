package unnamed;

import java.awt.Canvas;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import msonar.SMidlet;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: runs the MIDlet msonar.SMidlet in MicroEmulator's Headless
 * host inside the test JVM (system class loader, so a test sees the
 * program's own objects), with its record stores in a fresh home directory,
 * the local services started and the vendor handshake reached through the
 * JVM's HTTPS proxy setting, trusting the stand-in's certificate. Keys go to
 * the Display canvas.
 */
final class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	/** Port of the handshake stand-in, reached as the HTTPS proxy. */
	static String proxyPort = "8088";

	/** The services' files: the stand-in's certificate and key, vendor.p12 (password changeit). */
	static final String RUN = System.getenv("CFFP_RUN") != null ? System.getenv("CFFP_RUN") : "/tmp/cffp-run";

	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Starts prosody (with fresh accounts alice and bob) and the stand-ins for
	 * the life of the test JVM, then the MIDlet.
	 * 
	 * @param home
	 *            Home directory holding the record stores (kept across a
	 *            restart when the same one is passed).
	 */
	static void start(String home) throws Exception {
		services("reset");
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					services("stop");
				} catch (Exception e) {
				}
			}
		});
		launch(home);
	}

	static void services(String command) throws Exception {
		if (new ProcessBuilder("server/services.sh", command).inheritIO().start().waitFor() != 0) {
			throw new IllegalStateException("server/services.sh " + command + " failed");
		}
	}

	/**
	 * Starts the MIDlet on the record stores of a home directory.
	 */
	static void launch(String home) throws Exception {
		System.setProperty("user.home", home);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", proxyPort);
		System.setProperty("javax.net.ssl.trustStore", RUN + "/vendor.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "msonar.SMidlet", "--propertiesjad",
				"src/main/jad/ChatForFacebookPro.jad" });
	}

	static String newHome() {
		File home = new File("target/home-" + System.nanoTime());
		home.mkdirs();
		return home.getAbsolutePath();
	}

	static MenuScreen screen() {
		return Display.getInstance().getCurrentScreen();
	}

	static void key(int code) {
		Display.getInstance().keyPressed(code);
	}

	/**
	 * Waits until a check holds; the check runs under the Display lock, so it
	 * sees no screen half built.
	 */
	static void waitUntil(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!locked(check)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	private static boolean locked(Check check) throws Exception {
		try {
			Display.lock();
			return check.ok();
		} finally {
			Display.unlock();
		}
	}

	static MenuScreen waitFor(final Class screen) throws Exception {
		waitUntil(screen.getName(), new Check() {
			public boolean ok() {
				return screen.isInstance(screen());
			}
		});
		return screen();
	}

	/**
	 * Focuses a language on the language screen and takes it with the OK soft
	 * key.
	 */
	static void chooseLanguage(String key) throws Exception {
		LanguageScreen screen = (LanguageScreen) waitFor(LanguageScreen.class);
		for (int i = 0; i < screen.getItems().size(); i++) {
			if (key.equals(((Label) screen.getItems().elementAt(i)).description)) {
				while (screen.focusIndex != i) {
					key(screen.focusIndex < i ? DOWN : UP);
				}
			}
		}
		key(SOFT_LEFT);
	}

	/**
	 * First run: splash, language, about screen, then the Navigator.
	 */
	static Navigator toNavigator(String language) throws Exception {
		start(newHome());
		chooseLanguage(language);
		waitFor(AboutScreen.class);
		key(SOFT_LEFT);
		return (Navigator) waitFor(Navigator.class);
	}

	/**
	 * Fills the login form and takes it.
	 */
	static void login(Navigator navigator, String user, String password) throws Exception {
		String[] values = { user, password, "localhost" };
		for (int i = 0; i < values.length; i++) {
			while (navigator.focusIndex != i) {
				key(navigator.focusIndex < i ? DOWN : UP);
			}
			type(values[i]);
		}
		key(SOFT_LEFT);
	}

	/**
	 * FIRE on the focused text field, then the text in its text box, OK.
	 */
	static void type(String text) throws Exception {
		key(FIRE);
		waitUntil("the text box", new Check() {
			public boolean ok() {
				return nativeScreen() instanceof TextBox;
			}
		});
		fill(text);
		command(text(38));
	}

	/**
	 * Types into the text box shown the way the window does: backspaces
	 * clear it, then the text goes in through the input method's paste.
	 */
	static void fill(String text) {
		J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		J2SEButton backspace = input.getButton(new KeyEvent(new Canvas(), KeyEvent.KEY_PRESSED, 0, 0,
				KeyEvent.VK_BACK_SPACE, '\b'));
		for (int i = ((TextBox) nativeScreen()).size(); i > 0; i--) {
			input.buttonPressed(backspace, '\b');
			input.buttonReleased(backspace, '\b');
		}
		input.clipboardPaste(text);
	}

	/**
	 * Waits until the login is done and discovery found the gateway and the
	 * conference service (the list and its menu are built again then).
	 */
	static void waitOnline(final Navigator navigator) throws Exception {
		waitUntil("the login, the gateway and the conference service", new Check() {
			public boolean ok() {
				return Navigator.isOnline() && screen() == navigator && navigator.gateways.size() > 0
						&& navigator.conferenceService != null;
			}
		});
	}

	/**
	 * Opens the current screen's menu and selects the entry with this text.
	 */
	static void menu(String text) throws Exception {
		key(SOFT_RIGHT);
		ItemList popup = screen().popupList.size() > 0 ? (ItemList) screen().popupList.lastElement()
				: screen().activePopup;
		select(popup, text);
	}

	/**
	 * Moves the focus of an open popup to the entry with this text and
	 * selects it.
	 */
	static void select(ItemList popup, String text) throws Exception {
		for (int i = 0; i < popup.getItems().size(); i++) {
			if (text.equals(((Label) popup.getItems().elementAt(i)).text)) {
				while (popup.focusIndex != i) {
					key(popup.focusIndex < i ? DOWN : UP);
				}
				key(SOFT_LEFT);
				return;
			}
		}
		throw new AssertionError("no entry " + text);
	}

	/**
	 * The native screen shown over the canvas (a TextBox, an Alert), or null.
	 */
	static Displayable nativeScreen() {
		Displayable current = javax.microedition.lcdui.Display.getDisplay(SMidlet.instance).getCurrent();
		return current == Display.getInstance() ? null : current;
	}

	/**
	 * Fires the command with this label on the native screen shown, and waits
	 * until that screen is gone.
	 */
	static void command(String label) throws Exception {
		final Displayable screen = nativeScreen();
		Method commands = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener", new Class[0]);
		commands.setAccessible(true);
		listener.setAccessible(true);
		Vector all = (Vector) commands.invoke(screen, new Object[0]);
		for (int i = 0; i < all.size(); i++) {
			Command c = (Command) all.elementAt(i);
			if (label.equals(c.getLabel())) {
				((CommandListener) listener.invoke(screen, new Object[0])).commandAction(c, screen);
				waitUntil("the canvas", new Check() {
					public boolean ok() {
						return nativeScreen() != screen;
					}
				});
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}

	static String text(int id) {
		return TextResources.getInstance().getString(id);
	}

	/**
	 * Runs the program again in a new JVM on the same home directory.
	 * 
	 * @return The class and title of the screen after the splash.
	 */
	static String restart(String home) throws Exception {
		Process child = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), Phone.class.getName(),
				home, proxyPort).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(child.getInputStream(), "UTF-8"));
		String line, screen = null;
		while ((line = out.readLine()) != null) {
			if (line.startsWith("SCREEN ")) {
				screen = line.substring(7);
			} else if (line.startsWith("SETTINGS ")) {
				settings = line.substring(9);
			}
		}
		child.waitFor();
		return screen;
	}

	/**
	 * The child of restart(): prints the screen shown after the splash.
	 */
	public static void main(String[] args) throws Exception {
		proxyPort = args[1];
		launch(args[0]);
		waitUntil("the screen after the splash", new Check() {
			public boolean ok() {
				return screen() != null && !(screen() instanceof SplashScreen);
			}
		});
		System.out.println("SCREEN " + screen().getClass().getName() + " " + screen().getTitle());
		SettingsStore kept = SettingsStore.getInstance();
		System.out.println("SETTINGS " + kept.vibrate + " " + kept.notify + " " + kept.sound + " " + kept.interval);
		System.out.flush();
		System.exit(0);
	}

	/**
	 * The notification settings (vibrate, notify, sound, interval) the program
	 * loaded at its last restart().
	 */
	static String settings;
}
