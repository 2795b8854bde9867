package msonar;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.BidiSupport;
import unnamed.Display;
import unnamed.SessionManager;
import unnamed.SettingsStore;
import unnamed.SplashScreen;

/**
 * The application MIDlet: loads the settings, binds the display and shows
 * the splash screen.
 */
public class SMidlet extends MIDlet {

    /** The running MIDlet (the same object under both names). */
    public static MIDlet instance;
    public static MIDlet midlet;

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
            BidiSupport.language = store.language;
        }
        if (store.udId == null || store.udId.length() == 0) {
            store.udId = SessionManager.generateRandomKey();
            store.saveUdId();
        }
        String version = midlet == null ? null : midlet.getAppProperty("MIDlet-Version");
        BidiSupport.getInstance().set(BidiSupport.VERSION_KEY, version == null ? "2.0.0" : version);
    }

    protected void startApp() {
        if (!started) {
            started = true;
            // before SplashScreen is loaded: its string table follows the saved language
            init();
            Display.init(this);
            Display.getInstance().pushScreen(new SplashScreen(), true);
        } else {
            javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(this);
            Displayable current = display.getCurrent();
            display.setCurrent(current != null ? current : Display.getInstance());
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
