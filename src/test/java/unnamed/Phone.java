package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.microemu.app.Headless;

/**
 * Test helper: runs the MIDlet msonar.SMidlet in MicroEmulator's Headless
 * host inside the test JVM (system class loader, so a test sees the
 * program's own objects), with its record stores in a fresh home directory,
 * the local services started and the vendor handshake reached through the
 * JVM's HTTP proxy setting. Keys go to the Display canvas.
 */
final class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Starts prosody (with fresh accounts alice and bob) and the stand-ins, then
	 * the MIDlet.
	 * 
	 * @param home
	 *            Home directory holding the record stores (kept across a
	 *            restart when the same one is passed).
	 */
	static void start(String home) throws Exception {
		Process services = new ProcessBuilder("server/services.sh", "reset").inheritIO().start();
		if (services.waitFor() != 0) {
			throw new IllegalStateException("server/services.sh reset failed");
		}
		System.setProperty("user.home", home);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "8088");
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

	static void waitUntil(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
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
	 * Focuses a language on the language screen and takes it.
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
		key(FIRE);
	}

	/**
	 * First run: splash, language, about screen, then the Navigator.
	 */
	static Navigator toNavigator(String language) throws Exception {
		start(newHome());
		chooseLanguage(language);
		waitFor(MainScreen.class);
		key(SOFT_LEFT);
		return (Navigator) waitFor(Navigator.class);
	}

	/**
	 * Fills the login form and takes it.
	 */
	static void login(Navigator navigator, String user, String password) throws Exception {
		((TextInputField) navigator.getItems().elementAt(0)).setText(user);
		((TextInputField) navigator.getItems().elementAt(1)).setText(password);
		((TextInputField) navigator.getItems().elementAt(2)).setText("localhost");
		key(SOFT_LEFT);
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
				home).redirectErrorStream(true).start();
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
		start(args[0]);
		waitUntil("the screen after the splash", new Check() {
			public boolean ok() {
				return screen() != null && !(screen() instanceof SplashScreen);
			}
		});
		System.out.println("SCREEN " + screen().getClass().getName() + " " + screen().getTitle());
		SettingsStore kept = SettingsStore.getInstance();
		System.out.println("SETTINGS " + kept.vibrate + " " + kept.notify + " " + kept.interval);
		System.out.flush();
		System.exit(0);
	}

	/**
	 * The notification settings (vibrate, notify, interval) the program
	 * loaded at its last restart().
	 */
	static String settings;
}
