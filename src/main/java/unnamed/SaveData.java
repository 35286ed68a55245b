/*
 * Keeps two integers, the level and the coin count, in a one-record MIDP record store and writes
 * them back whenever either changes. The first getInstance call runs the constructor, which opens
 * or creates the store and then either reads record 1 or adds a zeroed record when the store is
 * empty. Each setter updates its field and overwrites record 1 at once. Store errors are collected
 * as text and passed to RandomUtil.logError instead of being thrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveData {
    private String storeName = "GAMESMSDB_JLNCDZZ";
    /**
     * Static, so the store is opened at most once even if more instances were created.
     */
    private static RecordStore recordStore = null;
    private int level ;

    public static SaveData getInstance() {
        if (instance == null) {
            instance = new SaveData();
        }
        return instance;
    }

    private SaveData() {
        // These zeros stay in place when reading fails, so the game then starts from level 0 with
        // no coins.
        level = 0;
        coins = 0;
        String errorText = "";
        try {
            if (recordStore == null) {
                recordStore = RecordStore.openRecordStore(storeName, true);
            }
            int num = recordStore.getNumRecords();
            System.out.println("[NUM]" + num);
            if (num > 0) {
                try {
                    // Record 1 holds 8 bytes: level, then coins, each a big-endian int, in the
                    // order saveRecord writes them.
                    byte[] data = recordStore.getRecord(1);
                    ByteArrayInputStream bais = new ByteArrayInputStream(data);
                    DataInputStream dis = new DataInputStream(bais);
                    level = dis.readInt();
                    coins = dis.readInt();
                    dis.close();
                    bais.close();
                }
                catch (RecordStoreNotOpenException ex) {
                    errorText += ex.getMessage() + "\n";
                }
                catch (InvalidRecordIDException ex) {
                    errorText += ex.getMessage() + "\n";
                }
                catch (RecordStoreException ex) {
                    errorText += ex.getMessage() + "\n";
                }
                catch (IOException ex) {
                    errorText += ex.getMessage() + "\n";
                }
            }
            else {
                // On a fresh store, addRecord gets record ID 1 under RMS numbering. The setters
                // depend on that ID when they call setRecord(1).
                saveRecord(true);
                System.out.println("[rs.getNumRecords()]");
                System.out.println(recordStore.getNumRecords());
            }
        }
        catch (RecordStoreFullException ex) {
            errorText += ex.getMessage() + "\n";
        }
        catch (RecordStoreNotFoundException ex1) {
            errorText += ex1.getMessage() + "\n";
        }
        catch (RecordStoreException ex1) {
            errorText += ex1.getMessage() + "\n";
        }
        finally {
            // Errors from every catch are joined and logged once. The constructor always
            // completes, even after a failure.
            if (!errorText.trim().equals("")) {
                RandomUtil.logError(errorText);
            }
        }
    }


    private static SaveData instance;
    private int coins;


    /**
     * isAdd selects between appending a new record (first run only) and overwriting record 1. Both
     * fields are written every time, so one setter also saves the other field's current value.
     */
    private void saveRecord(boolean isAdd) {
        String errorText = "";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeInt(level);
            dos.writeInt(coins);
            byte[] data = baos.toByteArray();
            if (isAdd) {
                recordStore.addRecord(data, 0, data.length);
            }
            else { //更新记录
                recordStore.setRecord(1, data, 0, data.length);
            }
            dos.close();
            baos.close();
        }
        catch (IOException ex) {
            errorText += ex.getMessage() + "\n";
        }
        catch (RecordStoreNotOpenException ex) {
            errorText += ex.getMessage() + "\n";
        }
        catch (RecordStoreFullException ex) {
            errorText += ex.getMessage() + "\n";
        }
        catch (RecordStoreException ex) {
            errorText += ex.getMessage() + "\n";
        }
        finally {
            if (!errorText.trim().equals("")) {
                RandomUtil.logError(errorText);
            }
        }
    }

    public final int getLevel() {
        return level;
    }

    /**
     * Each call writes to storage right away, so frequent calls mean frequent record writes.
     */
    public final void setLevel(int level) {
        this.level = level;
        saveRecord(false);
    }

    public final int getCoins() {
        return coins;
    }

    public final void setCoins(int coins) {
        this.coins = coins;
        saveRecord(false);
    }
}
