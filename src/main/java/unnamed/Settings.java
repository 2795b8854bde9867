package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The account and application settings (kept in RMS through a RecordStoreMap),
 * the entity capabilities cache and the right-to-left flag of the language.
 */
public final class Settings {

    /** Suffix of the string table in use ("/common." + language). */
    public static String language = "en";

    /** xml:lang of the stanzas sent. */
    public static String LANG_CODE = "en";

    /** Default iq timeout, in milliseconds. */
    public static int defaultTimeout = 60000;

    /** Settings key of the saved group order. */
    public static String groupOrderFile = "grouporder";

    /** Media kinds of a form field (0 = image). */
    public static int AUDIO = 1;
    public static int VIDEO = 2;

    /**
     * Mode 0: the program reverses right-to-left text itself; mode 1: the
     * device lays it out. The device's mode is found by drawing a Hebrew
     * letter followed by a dot: a device that lays out right to left draws
     * the dot left of the letter.
     */
    public static int defaultMode = deviceMode();

    /** Setting keys; key 0 is the XMPP server (domain). */
    public static short RESOURCE_KEY = 1;
    public static short USERNAME_KEY = 2;
    public static short PASSWORD_KEY = 3;
    public static short SHOW_KEY = 4;
    public static short STATUS_KEY = 5;
    public static short PRIORITY_KEY = 6;
    public static short UUID_KEY = 7;
    public static short VERSION_KEY = 8;
    public static short HISTORY_SIZE = 9;

    private static Settings instance = null;

    /**
     * The record store is opened on the first load or save, through open().
     */
    private RecordStoreMap store = new RecordStoreMap("fimsettings");
    private boolean opened = false;
    /**
     * A cache of decoded values keyed by Short. It is filled on the first read of a key and on
     * every set.
     */
    private Hashtable settings = new Hashtable();
    /**
     * Kept in memory only and never saved. The key is node + "#" + ver.
     */
    private Hashtable capabilities = new Hashtable();
    private int mode = defaultMode;

    private Settings() {
    }

    /**
     * Synchronized so that callers racing on the first call all get one instance.
     */
    public static synchronized Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    public static Settings create() {
        return getInstance();
    }

    /** The value of a setting, or null. */
    public String getSetting(short key) {
        return getSetting(key, null);
    }

    /** The value of a setting, or defaultValue when it is not set. */
    public synchronized String getSetting(short key, String defaultValue) {
        Short k = new Short(key);
        String value = (String) settings.get(k);
        // A missing record is not cached, so each later call reads the store again. The default
        // value is never cached.
        if (value == null) {
            byte[] data = load(keyBytes(key));
            if (data == null) {
                return defaultValue;
            }
            value = StringUtil.toText(data);
            settings.put(k, value);
        }
        return value;
    }

    /** The setting at an index (index 0 is the XMPP server). */
    public String getSettingAt(short index) {
        return getSetting(index);
    }

    /** Stores a setting and saves it. */
    public synchronized void set(short key, String value) {
        // Null is saved as "", so a later getSetting returns "" rather than its default.
        if (value == null) {
            value = "";
        }
        settings.put(new Short(key), value);
        // When the store cannot be opened the save is skipped silently; the value then lives only
        // in the cache until exit.
        save(keyBytes(key), StringUtil.toBytes(value));
    }

    /** Cached disco#info result of node#ver, or null. */
    public XmlElement getCapabilities(String node, String ver) {
        return (XmlElement) capabilities.get(node + "#" + ver);
    }

    public void setCapabilities(String node, String ver, XmlElement query) {
        // A null query is ignored, so a cached entry is never null.
        if (query != null) {
            capabilities.put(node + "#" + ver, query);
        }
    }

    /** Reads a raw record of the settings store (null when missing). */
    public synchronized byte[] load(byte[] key) {
        return open() ? store.get(key) : null;
    }

    /** Writes a raw record of the settings store. */
    public synchronized void save(byte[] key, byte[] value) {
        if (open()) {
            store.put(key, value);
        }
    }

    public boolean isRightToLeft() {
        // Only mode 0 with language "he" reverses text here. In mode 1 the device already lays it
        // out.
        return mode == 0 && "he".equals(language);
    }

    public static boolean isEnabled() {
        return getInstance().isRightToLeft();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private static int deviceMode() {
        try {
            // The image is twice the font height wide, leaving room for the letter and the dot: a
            // height of 16 gives a 32x16 image.
            int h = Font.getDefaultFont().getHeight(), w = 2 * h;
            Image image = Image.createImage(w, h);
            Graphics g = image.getGraphics();
            g.setColor(0);
            g.drawString("\u05d0.", 0, 0, Graphics.TOP | Graphics.LEFT);
            int[] rgb = new int[w * h];
            image.getRGB(rgb, 0, w, 0, 0, w, h);
            // the topmost ink of the leftmost inked column: low for the letter, at the baseline for the dot
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    // Only the low (blue) byte is tested. Colour 0 ink passes; a lighter
                    // background does not.
                    if ((rgb[y * w + x] & 0xff) < 0x80) {
                        // With h = 16, first ink below row 8 means the dot came first, so the
                        // device lays out right to left.
                        return (y > h / 2) ? 1 : 0;
                    }
                }
            }
        } catch (Throwable e) {
        }
        return 0;
    }

    private boolean open() {
        if (!opened) {
            // A failed open leaves opened false, so the next call tries again.
            opened = store.open();
        }
        return opened;
    }

    private static byte[] keyBytes(short key) {
        // Key 3 becomes the bytes of "setting3", in the platform default encoding.
        return ("setting" + key).getBytes();
    }
}
