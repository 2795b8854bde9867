/*
 * Keeps one shared set of session, error, connection, language and notification preferences in
 * public fields, and turns each group to bytes and back through paired protected read and write
 * methods. Each reader consumes exactly the sequence its writer emits, so changing one side of a
 * pair without the other breaks records already stored. Callers get the instance through
 * getInstance, change fields directly, then call save or reset, which pass the work to inherited
 * save methods.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The handshake and notification preferences, one RMS record each
 * (see PersistentStore for the record names).
 */
public final class SettingsStore extends PersistentStore {

    /**
     * Created on the first getInstance call and shared from then on.
     */
    private static SettingsStore instance = null;

    /** Vendor session key; null when there is none. */
    public String sessionKey = null;
    /** Errors to report with the next handshake. */
    public String[] errors = new String[] { "", "" };
    /** Statistics of the last connection. */
    public String connectionType = "";
    /** Duration of the last connection, in seconds. */
    public int duration = 0;
    /** Unique id of this installation. */
    public String udId = null;
    public String locale = "";
    /** The chosen language ("" until chosen). */
    public String language = "";
    public int interval = 50;
    public boolean vibrate = true;
    public boolean light = false;
    public boolean notify = false;
    public boolean sound = true;

    private SettingsStore() {
    }

    /**
     * Synchronized so that two threads making the first call cannot build two instances.
     */
    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    /** Saves the notification settings. */
    public void save() {
        // Only the notification group is written here; the language, udId, session key, errors and
        // connection groups are untouched.
        saveSoundSettings();
    }

    /** Back to the default notification settings. */
    public void clearLevel() {
        notify = false;
        sound = true;
        vibrate = true;
        interval = 50;
    }

    /** Forgets the errors and connection statistics once reported. */
    public void reset() {
        // Entries are blanked in place, so the array keeps its length and writeErrors still writes
        // that many entries (two by default).
        for (int i = 0; i < errors.length; i++) {
            errors[i] = "";
        }
        connectionType = "";
        duration = 0;
        saveErrors();
        saveConnection();
    }

    /**
     * clearLevel leaves light alone, so it is reset here; nothing is saved, so call save
     * afterwards to keep the defaults.
     */
    public void useDefaults() {
        clearLevel();
        light = false;
    }

    protected void readUdId(DataInputStream stream) throws IOException {
        udId = stream.readUTF();
    }

    protected boolean writeUdId(DataOutputStream stream) throws IOException {
        // A null udId is written as "", so after a read it comes back as "" rather than null.
        stream.writeUTF(udId == null ? "" : udId);
        return true;
    }

    protected void readSessionKey(DataInputStream stream) throws IOException {
        sessionKey = stream.readUTF();
    }

    protected boolean writeSessionKey(DataOutputStream stream) throws IOException {
        stream.writeUTF(sessionKey == null ? "" : sessionKey);
        return true;
    }

    protected void readLanguage(DataInputStream stream) throws IOException {
        language = stream.readUTF();
    }

    protected boolean writeLanguage(DataOutputStream stream) throws IOException {
        stream.writeUTF(language == null ? "" : language);
        return true;
    }

    protected void readConnection(DataInputStream stream) throws IOException {
        connectionType = stream.readUTF();
        duration = stream.readInt();
    }

    protected boolean writeConnection(DataOutputStream stream) throws IOException {
        stream.writeUTF(connectionType == null ? "" : connectionType);
        stream.writeInt(duration);
        return true;
    }

    protected void readErrors(DataInputStream stream) throws IOException {
        // The count written first sizes the array; errors is replaced only once every entry has
        // been read, so a failed read leaves the old array in place.
        String[] read = new String[stream.readInt()];
        for (int i = 0; i < read.length; i++) {
            read[i] = stream.readUTF();
        }
        errors = read;
    }

    protected boolean writeErrors(DataOutputStream stream) throws IOException {
        stream.writeInt(errors.length);
        for (int i = 0; i < errors.length; i++) {
            stream.writeUTF(errors[i] == null ? "" : errors[i]);
        }
        return true;
    }

    /**
     * The order vibrate, light, notify, sound, interval must match writeSoundSettings exactly.
     */
    protected void readSoundSettings(DataInputStream stream) throws IOException {
        vibrate = stream.readBoolean();
        light = stream.readBoolean();
        notify = stream.readBoolean();
        sound = stream.readBoolean();
        interval = stream.readInt();
    }

    protected boolean writeSoundSettings(DataOutputStream stream) throws IOException {
        stream.writeBoolean(vibrate);
        stream.writeBoolean(light);
        stream.writeBoolean(notify);
        stream.writeBoolean(sound);
        stream.writeInt(interval);
        return true;
    }
}
