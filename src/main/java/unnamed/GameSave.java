/*
 * Stores the game settings (music, vibration, difficulty) as one record in a MIDP RecordStore, and
 * level progress as a run of ints in a second store. The single shared instance comes from
 * getInstance, and each setter writes the settings out at once through save. load and save open
 * the settings store, read or write record 1, then close it again, so recordStore holds a handle
 * only for the length of one call. The progress methods open their own local handle and read and
 * write the same fixed int layout. Failures are printed and swallowed, which leaves fields or
 * arrays as they were.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class GameSave {
    /**
     * Non-null only between openStore and closeStore; openStore relies on null to know it must
     * open the store again.
     */
    private RecordStore recordStore;
    private static GameSave instance;
    /**
     * Both names are read at every open, so a change made before the next call redirects later
     * loads and saves.
     */
    public static String recordStoreName = "GAME_DB";
    public static String statusStoreName = "VAMP_STATUS";
    
    /**
     * These defaults stay in effect when the settings store has no record yet.
     */
    public boolean musicOn = true;
    
    public boolean vibrationOn = true;
    
    public int difficulty = 1;
    
    /**
     * The setters write all three settings each time, because serialize always builds the whole
     * record.
     */
    public final void setMusicOn(boolean musicOn) {
        this.musicOn = musicOn;
        save();
    }
    
    public final void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
        save();
    }
    
    public final void setVibrationOn(boolean vibrationOn) {
        this.vibrationOn = vibrationOn;
        
        save();
    }
    
    public static final GameSave getInstance() {
        // Created on first request; the constructor is private, so this is the only way to get an
        // instance.
        return instance != null ? instance : (instance = new GameSave());
    }
    
    /**
     * Record 1 holds the settings; an empty store leaves the field defaults (music and vibration
     * on, difficulty 1).
     */
    public final void load() {
        openStore();
        
        try {
            // In a fresh MIDP store the first added record gets ID 1, so a non-empty store means
            // record 1 holds the settings written by save.
            if (recordStore != null && recordStore.getNumRecords() > 0) {
                deserialize(recordStore.getRecord(1));
            }
            
            // This runs after the record is read, whether or not one existed.
            Language.detectLanguage();
            closeStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns true only when the record was written; it returns false when the store could not be
     * opened or the write threw.
     */
    public final boolean save() {
        boolean ret = false;
        openStore();
        
        if (recordStore != null) {
            byte[] data = serialize();
            
            try {
                // The first save adds the record, which becomes ID 1, and later saves overwrite it
                // in place, so the store keeps a single record.
                if (recordStore.getNumRecords() > 0) {
                    recordStore.setRecord(1, data, 0, data.length);
                } else {
                    recordStore.addRecord(data, 0, data.length);
                }
                
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // The store is closed on failure too, so the next call opens a fresh handle.
        closeStore();
        return ret;
    }
    
    private void openStore() {
        try {
            if (recordStore == null) {
                // Passing true creates the store if it is missing; if opening fails, recordStore
                // stays null and callers skip their work.
                recordStore = RecordStore.openRecordStore(recordStoreName, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void closeStore() {
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
                // The field is cleared only after a successful close; if the close throws, the
                // stale handle is kept and reused by the next openStore.
                recordStore = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills each array from index 1, so index 0 of firstValues and secondValues is never touched.
     * The record stores no lengths, so the arrays must have the lengths used when it was saved.
     * For example, two arrays of length 11 read 10 + 10 ints, then 4 extras: 24 ints, 96 bytes. A
     * shorter record throws EOFException, which is caught, and the elements not yet read keep
     * their values.
     */
    public static final void loadProgress(int[] firstValues, int[] secondValues, int[] extraValues) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(statusStoreName, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                
                for (int i = 1; i < firstValues.length; ++i) {
                    firstValues[i] = in.readInt();
                }
                for (int i = 1; i < secondValues.length; ++i) {
                    secondValues[i] = in.readInt();
                }
                
                // A null extraValues skips the last four ints; otherwise it needs at least four
                // elements.
                if (extraValues != null) {
                    extraValues[0] = in.readInt();
                    extraValues[1] = in.readInt();
                    extraValues[2] = in.readInt();
                    extraValues[3] = in.readInt();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the layout that loadProgress reads: elements 1 onward of each array, then
     * extraValues[0..3], so extraValues needs at least four elements.
     */
    public final void saveProgress(int[] firstValues, int[] secondValues, int[] extraValues) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(statusStoreName, true);
            
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 1; i < firstValues.length; ++i) {
                out.writeInt(firstValues[i]);
            }
            for (int i = 1; i < secondValues.length; ++i) {
                out.writeInt(secondValues[i]);
            }
            
            out.writeInt(extraValues[0]);
            out.writeInt(extraValues[1]);
            out.writeInt(extraValues[2]);
            out.writeInt(extraValues[3]);
            
            byte[] data = bytes.toByteArray();
            // Same add-or-overwrite step as save, so the progress store also keeps one record.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void deleteData() {
        try {
            // Scores are reset before the delete, so they are cleared even when deleteRecordStore
            // throws, for example because the store does not exist.
            Level.initScores();
            RecordStore.deleteRecordStore(statusStoreName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The record is 6 bytes: two one-byte booleans, then a 4-byte big-endian int. It returns null
     * if writing throws.
     */
    private byte[] serialize() {
        byte[] data = null;
        
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(out);
            dout.writeBoolean(musicOn);
            
            dout.writeBoolean(vibrationOn);
            
            dout.writeInt(difficulty);
            
            data = out.toByteArray();
            dout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return data;
    }
    
    /**
     * Reads the fields in the order serialize writes them; if the record is too short, the fields
     * read before the failure keep their new values.
     */
    private void deserialize(byte[] data) {
        try {
            DataInputStream din = new DataInputStream(new ByteArrayInputStream(data));
            musicOn = din.readBoolean();
            vibrationOn = din.readBoolean();
            difficulty = din.readInt();
            din.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private GameSave() {
    }
}
