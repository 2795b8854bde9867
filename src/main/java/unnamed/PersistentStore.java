/*
 * Persists six independent settings groups (language, sound, session key, udId, connection,
 * errors), each as the single record of its own RMS record store. A subclass supplies the
 * serialisation through paired abstract read and write methods, and the final load and save
 * methods wrap them in data streams over byte arrays that go to writeRecord and come back from
 * readRecord. Each group has a loaded flag that its load method sets and its save method checks,
 * so a group's load must run before its save can write anything. Failures are swallowed: saves
 * report them as false, and loads simply stop, except sound, which falls back to useDefaults.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public abstract class PersistentStore
{

    /**
     * Each flag below is set to true by its load method even when no record existed or reading
     * failed, and nothing here resets it; while it is false the matching save returns false
     * without touching storage.
     */
    private boolean languageLoaded;
    private boolean sessionKeyLoaded;
    private boolean udIdLoaded;
    private boolean soundLoaded;
    private boolean connectionLoaded;
    private boolean errorsLoaded;

    protected PersistentStore()
    {
    }

    /**
     * Serialises the language through writeLanguage into memory and replaces the fimlng store with
     * those bytes. Returns true only when writeRecord succeeds; false when the group was never
     * loaded or any step threw. The boolean returned by writeLanguage is not consulted.
     */
    public final boolean saveLanguage()
    {
        boolean success = false;
        // Refusing before the first load stops in-memory values that were never read from storage
        // from replacing the stored record.
        if (!languageLoaded)
        {
            return false;
        }
        ByteArrayOutputStream baooLanguage = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(baooLanguage);
        try
        {
            writeLanguage(stream);
            // Flush before toByteArray so any bytes still held by the DataOutputStream reach the
            // backing array.
            stream.flush();
            success = writeRecord(baooLanguage.toByteArray(), "fimlng");
        } catch (Exception exception)
        {
        } finally
        {
            try
            {
                // The stream only wraps an in-memory array, so a failure while closing it is
                // ignored.
                stream.close();
            } catch (IOException ioe)
            {
            }
        }
        new StringBuffer()
                .append("success fimlng > ")
                .append(success)
                .toString();
        return success;
    }

    /**
     * Same flow as saveLanguage for the fimsoundsettings store, gated by soundLoaded, which
     * loadSoundSettings sets.
     */
    public final boolean saveSoundSettings()
    {
        boolean success = false;
        if (!soundLoaded)
        {

            return false;
        }
        ByteArrayOutputStream baooSoundSettings = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(baooSoundSettings);
        try
        {
            writeSoundSettings(stream);
            stream.flush();
            success = writeRecord(baooSoundSettings.toByteArray(), "fimsoundsettings");
        } catch (Exception exception)
        {
        } finally
        {
            try
            {
                stream.close();
            } catch (IOException ioe)
            {
            }
        }
        new StringBuffer()
                .append("success sound settings > ")
                .append(success)
                .toString();
        return success;
    }

    /**
     * Same flow for the session key. The store name fimesessionkey must match the one
     * loadSessionKey reads, so change both together.
     */
    public final boolean saveSessionKey()
    {
        boolean success = false;
        if (!sessionKeyLoaded)
        {
            return false;
        }
        ByteArrayOutputStream baooSessionKey = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(baooSessionKey);
        try
        {
            writeSessionKey(stream);
            stream.flush();
            success = writeRecord(baooSessionKey.toByteArray(), "fimesessionkey");
        } catch (Exception exception)
        {
        } finally
        {
            try
            {
                stream.close();
            } catch (IOException ioe)
            {
            }
        }
        new StringBuffer()
                .append("success fimsessionkey > ")
                .append(success)
                .toString();
        return success;
    }

    /**
     * Same flow for the errors under fimerrors; the layout writeErrors produces is the one
     * readErrors has to parse back.
     */
    public final boolean saveErrors()
    {
        boolean success = false;
        if (!errorsLoaded)
        {
            return false;
        }
        ByteArrayOutputStream baooError = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(baooError);
        try
        {
            writeErrors(stream);
            stream.flush();
            success = writeRecord(baooError.toByteArray(), "fimerrors");
        } catch (Exception exception)
        {
        } finally
        {
            try
            {
                stream.close();
            } catch (IOException ioe)
            {
            }
        }
        new StringBuffer()
                .append("success fimerrors > ")
                .append(success)
                .toString();
        return success;
    }

    /**
     * Same flow for the connection data under fimconnection, gated by connectionLoaded.
     */
    public final boolean saveConnection()
    {
        boolean success = false;
        if (!connectionLoaded)
        {
            return false;
        }
        ByteArrayOutputStream baooConnection = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(baooConnection);
        try
        {
            writeConnection(stream);
            stream.flush();
            success = writeRecord(baooConnection.toByteArray(), "fimconnection");
        } catch (Exception exception)
        {
        } finally
        {
            try
            {
                stream.close();
            } catch (IOException ioe)
            {
            }
        }
        new StringBuffer()
                .append("success fimconnection > ")
                .append(success)
                .toString();
        return success;
    }

    /**
     * Same flow for the udId under fimudid; it returns false until loadUdId has run at least once.
     */
    public final boolean saveUdId()
    {
        boolean success = false;
        if (!udIdLoaded)
        {
            return false;
        }
        ByteArrayOutputStream baooUdId = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(baooUdId);
        try
        {
            writeUdId(stream);
            stream.flush();
            success = writeRecord(baooUdId.toByteArray(), "fimudid");
        } catch (Exception exception)
        {
        } finally
        {
            try
            {
                stream.close();
            } catch (IOException ioe)
            {
            }
        }
        new StringBuffer()
                .append("success fimudid > ")
                .append(success)
                .toString();
        return success;
    }

    /**
     * Reads record 1 of fimlng and hands it to readLanguage. With no record, language state is
     * left unchanged; if reading throws, whatever readLanguage set before the failure stays.
     */
    public final void loadLanguage()
    {
        byte[] baLanguage = readRecord("fimlng");
        if (baLanguage != null)
        {
            ByteArrayInputStream baiLanguage = new ByteArrayInputStream(baLanguage);
            DataInputStream stream = new DataInputStream(baiLanguage);
            try
            {
                readLanguage(stream);
            } catch (Exception e)
            {

            } finally
            {
                try
                {
                    stream.close();
                } catch (IOException ee)
                {
                }
            }
        }
        // Set unconditionally, so a first run with no stored data can still save later.
        languageLoaded = true;
    }

    /**
     * Unlike the other loads, this one falls back to useDefaults both when the record is absent
     * and when readSoundSettings throws, so sound state is always set up after this call.
     */
    public final void loadSoundSettings()
    {
        byte[] baSoundSettings = readRecord("fimsoundsettings");
        if (baSoundSettings != null)
        {
            ByteArrayInputStream baiSoundSettings = new ByteArrayInputStream(baSoundSettings);
            DataInputStream stream = new DataInputStream(baiSoundSettings);
            try
            {
                readSoundSettings(stream);
            } catch (Exception e)
            {
                // Fields that readSoundSettings set before throwing are overwritten only as far as
                // useDefaults sets them.
                useDefaults();
            } finally
            {
                try
                {
                    stream.close();
                } catch (IOException ee)
                {
                }
            }
        } else
        {
            useDefaults();
        }
        soundLoaded = true;
    }
    
    /**
     * Subclass hook run by loadSoundSettings when the sound record is missing or cannot be read;
     * no other method here calls it.
     */
    public abstract void useDefaults();

    /**
     * Reads the fimesessionkey record into the subclass through readSessionKey. Absence or a read
     * failure leaves the key as it was, but later saves are still enabled.
     */
    public final void loadSessionKey()
    {
        byte[] baSessionKey = readRecord("fimesessionkey");
        if (baSessionKey != null)
        {
            ByteArrayInputStream baiSessionKey = new ByteArrayInputStream(baSessionKey);
            DataInputStream stream = new DataInputStream(baiSessionKey);
            try
            {
                readSessionKey(stream);
            } catch (Exception e)
            {
                new StringBuffer()
                        .append("loadSessionKey : Exception ")
                        .append(e)
                        .toString();
            } finally
            {
                try
                {
                    stream.close();
                } catch (IOException ee)
                {
                }
            }
        }
        sessionKeyLoaded = true;
    }

    /**
     * Same pattern for the udId from fimudid; no default is applied when the record is missing.
     */
    public final void loadUdId()
    {
        byte[] baUdId = readRecord("fimudid");
        if (baUdId != null)
        {
            ByteArrayInputStream baiUdId = new ByteArrayInputStream(baUdId);
            DataInputStream stream = new DataInputStream(baiUdId);
            try
            {
                readUdId(stream);
            } catch (Exception e)
            {
                new StringBuffer()
                        .append("loadUdId : Exception ")
                        .append(e)
                        .toString();
            } finally
            {
                try
                {
                    stream.close();
                } catch (IOException ee)
                {
                }
            }
        }
        udIdLoaded = true;
    }

    /**
     * Same pattern for the connection data from fimconnection.
     */
    public final void loadConnection()
    {
        byte[] baConnection = readRecord("fimconnection");
        if (baConnection != null)
        {
            ByteArrayInputStream baiConnection = new ByteArrayInputStream(baConnection);
            DataInputStream stream = new DataInputStream(baiConnection);
            try
            {
                readConnection(stream);
            } catch (Exception e)
            {
                new StringBuffer()
                        .append("loadConnection : Exception ")
                        .append(e)
                        .toString();
            } finally
            {
                try
                {
                    stream.close();
                } catch (IOException ee)
                {
                }
            }
        }
        connectionLoaded = true;
    }

    /**
     * Same pattern for the errors from fimerrors.
     */
    public final void loadErrors()
    {
        byte[] baErrors = readRecord("fimerrors");
        if (baErrors != null)
        {
            ByteArrayInputStream baiErrors = new ByteArrayInputStream(baErrors);
            DataInputStream stream = new DataInputStream(baiErrors);
            try
            {
                readErrors(stream);
            } catch (Exception e)
            {
                new StringBuffer()
                        .append("loaderrors : Exception ")
                        .append(e)
                        .toString();
            } finally
            {
                try
                {
                    stream.close();
                } catch (IOException ee)
                {
                }
            }
        }
        errorsLoaded = true;
    }

    /**
     * Each read method must consume exactly the layout its paired write method produced. The
     * stream holds only that group's bytes, so reading past them raises EOFException, which the
     * load method catches.
     */
    protected abstract void readUdId(DataInputStream stream) throws IOException;

    /**
     * Save methods ignore the boolean each write method returns; only exceptions and the result of
     * writeRecord decide success.
     */
    protected abstract boolean writeUdId(DataOutputStream stream) throws IOException;

    protected abstract void readSessionKey(DataInputStream stream) throws IOException;

    protected abstract boolean writeSessionKey(DataOutputStream stream) throws IOException;

    protected abstract void readLanguage(DataInputStream stream) throws IOException;

    protected abstract boolean writeLanguage(DataOutputStream stream) throws IOException;

    protected abstract void readConnection(DataInputStream stream) throws IOException;

    protected abstract boolean writeConnection(DataOutputStream stream) throws IOException;

    protected abstract boolean writeErrors(DataOutputStream stream) throws IOException;

    protected abstract void readErrors(DataInputStream stream) throws IOException;

    protected abstract boolean writeSoundSettings(DataOutputStream stream) throws IOException;

    protected abstract void readSoundSettings(DataInputStream stream) throws IOException;

    /**
     * Stores baData as the only record of recordStoreName by deleting the whole store and
     * recreating it, so no stale records survive. Returns false if opening, writing or closing
     * throws; the store is closed in the finally once it has been opened.
     */
    private static boolean writeRecord(byte[] baData, String recordStoreName)
    {
        boolean result = true;
        try
        {

            RecordStore rms = null;
            try
            {
                // Deleting fails when the store does not exist yet or is still open elsewhere;
                // both cases are ignored and the write goes on.
                RecordStore.deleteRecordStore(recordStoreName);
            } catch (Exception ee)
            {
            }
            rms = RecordStore.openRecordStore(recordStoreName, true);
            try
            {

                // After a successful delete the new store is empty and addRecord assigns ID 1, the
                // first ID in a new MIDP record store, which readRecord later fetches. If the
                // delete failed and records remain, record 1 is overwritten instead.
                if (rms.getNumRecords() == 0)
                {
                    rms.addRecord(baData, 0, baData.length);
                } else
                {
                    //Set the id to 1 as we only use a single record
                    rms.setRecord(1, baData, 0, baData.length);
                }

            } finally
            {
                rms.closeRecordStore();
            }
        } catch (Exception e)
        {
            new StringBuffer()
                    .append("writeData : ")
                    .append(true)
                    .toString();

            result = false;
        }
        return result;
    }

    /**
     * Returns the bytes of record 1 of recordStoreName. Returns null when the store does not
     * exist, because it is opened without create, when record 1 is missing, or on any other RMS
     * error.
     */
    private static byte[] readRecord(String recordStoreName)
    {
        new StringBuffer()
                .append("loadData ")
                .append(recordStoreName)
                .toString();

        byte[] result = null;
        try
        {

            RecordStore rms = RecordStore.openRecordStore(recordStoreName, false);

            try
            {
                // The finally closes the store before the value leaves the method; if closing
                // throws, that exception replaces the return and the method yields null.
                return rms.getRecord(1);
            } finally
            {
                rms.closeRecordStore();
            }

        } catch (Exception ex)
        {

            new StringBuffer()
                    .append("loadData : Exception ")
                    .append(ex)
                    .toString();

        }
        return result;

    }
}
