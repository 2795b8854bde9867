package msonar;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.Settings;
import unnamed.Display;
import unnamed.ItemList;
import unnamed.Label;
import unnamed.MenuScreen;
import unnamed.SessionManager;
import unnamed.SettingsStore;
import unnamed.SplashScreen;
import unnamed.TextResources;
import unnamed.Widget;

/**
 * The application MIDlet: loads the settings, binds the display and shows
 * the splash screen.
 */
public class SMidlet extends MIDlet {

    /** The running MIDlet (the same object under both names). */
    public static MIDlet instance;
    public static MIDlet midlet;

    /**
     * Set before any loading, so a second or nested call to init() returns at once.
     */
    private static boolean initialized = false;
    private boolean started = false;

    public SMidlet() {
        instance = this;
        midlet = this;
    }

    /**
     * Loads the stored settings, applies the saved language, makes the
     * installation id once and records the MIDlet version. Runs once.
     */
    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        SettingsStore store = SettingsStore.getInstance();
        store.loadLanguage();
        store.loadSoundSettings();
        store.loadSessionKey();
        store.loadUdId();
        store.loadConnection();
        store.loadErrors();
        if (store.language != null && store.language.length() > 0) {
            Settings.language = store.language;
        }
        // An id is made only when none was stored; once saved it stays the same on later runs.
        if (store.udId == null || store.udId.length() == 0) {
            store.udId = SessionManager.generateRandomKey();
            store.saveUdId();
        }
        // Null when init() runs before the constructor; the version then falls back to "2.0.0",
        // the same default AboutScreen uses.
        String version = midlet == null ? null : midlet.getAppProperty("MIDlet-Version");
        Settings.getInstance().set(Settings.VERSION_KEY, version == null ? "2.0.0" : version);
    }

    protected void startApp() {
        // startApp is called again after a pause; later calls only show the current Displayable
        // again, or the canvas when there is none.
        if (!started) {
            started = true;
            // before SplashScreen is loaded: its string table follows the saved language
            init();
            Display.init(this);
            Display.getInstance().pushScreen(new SplashScreen(), true);
            // On its own thread, so startApp returns without waiting for the handshake.
            new Thread() {
                public void run() {
                    handshake();
                }
            }.start();
        } else {
            javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(this);
            Displayable current = display.getCurrent();
            display.setCurrent(current != null ? current : Display.getInstance());
        }
    }

    /**
     * Runs the vendor handshake (session key, use_tls) and shows an update
     * it announces once the splash screen is gone: an optional one can be
     * put off, a mandatory one only offers the download. Any other result
     * lets the program go on.
     */
    private void handshake() {
        final SessionManager session = SessionManager.getInstance();
        String result = session.getAccessToken();
        // Compared exactly as spelt here, so both strings must match what getAccessToken returns.
        final boolean mandatory = result.equals("MANDATORY_UPFATE");
        if (!mandatory && !result.equals("NON_MANDATORY_UPFATE")) {
            return;
        }
        try {
            // Polls every 100 ms until the splash screen is off the top; an interrupt ends the
            // wait early.
            while (Display.getInstance().getCurrentScreen() instanceof SplashScreen) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
        }
        TextResources strings = TextResources.getInstance();
        final Label download = new Label(strings.getString(830));
        final Label later = new Label(strings.getString(831));
        MenuScreen screen = new MenuScreen() {
            public void onItemSelected(Widget item) {
                if (item == download) {
                    try {
                        // If the request fails, the screen simply stays open.
                        platformRequest(session.getUpdateUrl());
                    } catch (ConnectionNotFoundException e) {
                    }
                } else if (item == later) {
                    Display.getInstance().removeScreen(this);
                }
            }
        };
        screen.setTitle(session.getUpdateTitle());
        Label message = new Label(session.getUpdateMessage());
        message.setWrap(true, Display.getInstance().getWidth() - 20);
        screen.addMenuItem(message);
        ItemList menu = new ItemList("");
        // A mandatory update gets no way to dismiss the screen, only the download item.
        if (!mandatory) {
            menu.addMenuItem(later);
        }
        menu.addMenuItem(download);
        screen.setActivePopup(menu);
        Display.getInstance().pushScreen(screen, true);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
