/*
 * Keeps one int setting, defaulting to 1, in its own MIDP record store and shares it through a
 * lazily created single instance. On first use the constructor opens or creates the store, then
 * either reads the int from record ID 1 or, when the store is empty, writes the default as a new
 * record. Each later change goes through saveRecord(false), which overwrites record ID 1. Storage
 * errors are gathered as text and printed, never thrown, so callers always get an instance even if
 * loading failed.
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

public final class GameConfig {

	/**
	 * Static and opened once, so a second construction reuses the already open store.
	 */
	private static RecordStore recordStore = null;
	private static GameConfig instance;

	private String recordName = "DWZSGAMECONFIG"; // 资源名
	/**
	 * Stays 1 whenever the stored record is missing or unreadable.
	 */
	private int value = 1;  // 存档数值

	// 构造方法
	private GameConfig() {
		String s = "";
		try {
			if (null == recordStore) {
				recordStore = RecordStore.openRecordStore(recordName, true);
			}
			int num = recordStore.getNumRecords();
			System.out.println("[NUM]"+num);
			if (num > 0) {
				try {
					byte[] data = recordStore.getRecord(1);
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					DataInputStream dis = new DataInputStream(bais);
					// Reads four big-endian bytes; a shorter record raises an IOException, which
					// leaves the default of 1 in place.
					value = dis.readInt();
					dis.close();
					bais.close();
				} catch (RecordStoreNotOpenException rsnooe) {
					s = s + rsnooe.getMessage() + "\n";
				} catch (InvalidRecordIDException ridee) {
					s = s + ridee.getMessage() + "\n";
				} catch (RecordStoreException rse) {
					s = s + rse.getMessage() + "\n";
				} catch (IOException ioe) {
					s = s + ioe.getMessage() + "\n";
				}
			} else {
				// Only an empty store reaches here, so the default is added as the first record,
				// which later setRecord(1, ...) calls overwrite.
				saveRecord(true);
				System.out.println("[rs.getNumRecords()]");
				System.out.println(recordStore.getNumRecords());
			}
		} catch (RecordStoreFullException rsfe) {
			s = s + rsfe.getMessage() + "\n";
		} catch (RecordStoreNotFoundException rsnfe) {
			s = s + rsnfe.getMessage() + "\n";
		} catch (RecordStoreException rse) {
			s = s + rse.getMessage() + "\n";
		} finally {
			// Prints only when some exception added a message; a null message still adds the text
			// "null", so it is printed too.
			if (!s.trim().equals("")) {
				System.out.println("GAMECONFIG.java RMS : " + s);
			}
		}// end try-finally
	}// end 构造方法

	public static GameConfig getInstance() // 取得存档实例
	{
		if (null == instance) { // 如果存档实例不存在
			instance = new GameConfig(); // 则新建一个
		}// end if
		return instance; // 返回存档实例
	}// end getInstance

	private void saveRecord(boolean isNewRec) {
		String s = "";
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(value);
			byte[] data = baos.toByteArray();
			if (isNewRec) {
				// addRecord is only for the empty-store case in the constructor; calling it again
				// would add a second record that is never read.
				recordStore.addRecord(data, 0, data.length);
			} else {
				recordStore.setRecord(1, data, 0, data.length);
			}// end if-else
			dos.close();
			baos.close();
		} catch (IOException ioe) {
			s = s + ioe.getMessage() + "\n";
		} catch (RecordStoreNotOpenException rsnooe) {
			s = s + rsnooe.getMessage() + "\n";
		} catch (RecordStoreFullException rsfe) {
			s = s + rsfe.getMessage() + "\n";
		} catch (RecordStoreException rse) {
			s = s + rse.getMessage() + "\n";
		} finally {
			if (!s.trim().equals("")) {
				System.out.println("GAMECONFIG.java save : " + s);
			}// end if
		}// end try-finally
	}// end saveRecord

	public final void reset() { // 重设
		value = 1;
		// Also clears every TaskProgress counter, and creates that instance and opens its store
		// first if no earlier call did.
		TaskProgress.getInstance().reset();
		saveRecord(false);
	}

	public final int getValue() { // 取得数值
		return value;
	}

	public final void setValue(int v) { // 呼叫此方法以储存资料
		value = v;
		saveRecord(false);
	}// end method

}// end class
