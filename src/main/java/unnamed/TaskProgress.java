/*
 * Stores nine int counters as one record in a second MIDP record store, shared through a lazily
 * created single instance. The constructor loads them from record ID 1 or, for an empty store,
 * writes nine zeros as a new record. Every change (increment, reset) rewrites the whole record at
 * once through saveRecord(false), so memory and storage stay equal after each call. The read order
 * in the constructor must match the write order in saveRecord: counter1 first through counter9
 * last, 36 bytes in all. Failures are printed, not thrown.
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

public final class TaskProgress {
	private static RecordStore recordStore = null;
	private static TaskProgress instance; 

	private int counter1 = 0;
	private int counter2 = 0;
	private int counter3 = 0;
	private int counter4 = 0;
	private int counter5 = 0;
	private int counter6 = 0;
	private int counter7 = 0;
	private int counter8 = 0;
	private int counter9 = 0;

	/**
	 * Must differ from GameConfig's store name so the two classes do not share record 1.
	 */
	private static String recordName = "DWZSGAMETASK";

	private TaskProgress() {
		String s = "";
		try {
			if (recordStore == null) { // RS未初始化
				// 建立/开启存档
				recordStore = RecordStore.openRecordStore(recordName, true);
			}// end if
			int num = recordStore.getNumRecords();
			// Any existing record is read; an empty store gets a fresh all-zero record instead.
			if (num > 0) {
				// 读取数据
				try {
					byte[] dataValue = recordStore.getRecord(1);
					ByteArrayInputStream bais = new ByteArrayInputStream(dataValue);
					DataInputStream dis = new DataInputStream(bais);
					// If the record is shorter than 36 bytes, readInt throws partway; for example
					// a 4-byte record sets counter1 only and counters 2 to 9 stay 0.
					counter1 = dis.readInt();
					counter2 = dis.readInt();
					counter3 = dis.readInt();
					counter4 = dis.readInt();
					counter5 = dis.readInt();
					counter6 = dis.readInt();
					counter7 = dis.readInt();
					counter8 = dis.readInt();
					counter9 = dis.readInt();
					dis.close();
					bais.close();
				} catch (RecordStoreNotOpenException rsnooe) { // 记录没开启
					s = s + rsnooe.getMessage() + "\n";
				} catch (InvalidRecordIDException ridee) {
					s = s + ridee.getMessage() + "\n";
				} catch (RecordStoreException rse) {
					s = s + rse.getMessage() + "\n";
				} catch (java.io.IOException ioe) {
					s = s + ioe.getMessage() + "\n";
				}// end try-catch
			} else {
				// Writes the zero counters so a record with ID 1 exists for later setRecord(1,
				// ...) overwrites.
				saveRecord(true);
			}// end if-else
		} catch (RecordStoreFullException rsfe) { // 记录满了
			s = s + rsfe.getMessage() + "\n";
		} catch (RecordStoreNotFoundException rsnfe) { // 记录没找到
			s = s + rsnfe.getMessage() + "\n";
		} catch (RecordStoreException rse) { // 记录出错
			s = s + rse.getMessage() + "\n";
		} finally {
			if (!s.trim().equals("")) {
				// The log prefix names GameConfig, so output from this class reads the same as
				// that class's output.
				System.out.println("GAMECONFIG.java RMS : " + s);
			}// end if
		}// end try-finally
	}// end 构造方法

	public static TaskProgress getInstance() { // 函式：取得实例
		if (instance == null) {
			instance = new TaskProgress();
		}// end if
		return instance;
	}// end getInstance

	/**
	 * Serialises all nine counters in a fixed order; true adds a new record, false overwrites
	 * record ID 1.
	 */
	private void saveRecord(boolean isNewRec) { // 函式：存档
		String s = "";
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(counter1);
			dos.writeInt(counter2);
			dos.writeInt(counter3);
			dos.writeInt(counter4);
			dos.writeInt(counter5);
			dos.writeInt(counter6);
			dos.writeInt(counter7);
			dos.writeInt(counter8);
			dos.writeInt(counter9);
			// Always nine ints, so the data is 36 bytes no matter what the counter values are.
			byte[] data = baos.toByteArray();
			if (isNewRec) {
				recordStore.addRecord(data, 0, data.length);
			} else {
				recordStore.setRecord(1, data, 0, data.length);
			}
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
			}
		}
	} // end saveRecord

	/**
	 * Only rewards 1 to 9 change and save a counter; any other value does nothing and writes
	 * nothing.
	 */
	public final void increment(int reward, int exp) { // 函式：指定计数加一并存档（第二个参数未使用）
		switch (reward) {

		// Each case bumps one counter and saves at once; for example increment(3, x) twice turns
		// counter3 from 0 to 2 with two writes.
		case 1:
			counter1++;
			saveRecord(false);
			break;
		case 2:
			counter2++;
			saveRecord(false);
			break;
		case 3:
			counter3++;
			saveRecord(false);
			break;
		case 4:
			counter4++;
			saveRecord(false);
			break;
		case 5:
			counter5++;
			saveRecord(false);
			break;
		case 6:
			counter6++;
			saveRecord(false);
			break;
		case 7:
			counter7++;
			saveRecord(false);
			break;
		case 8:
			counter8++;
			saveRecord(false);
			break;
		case 9:
			counter9++;
			saveRecord(false);
			break;
		}
	}// end method

	public final boolean hasProgress() { // 函式：是否有进度
		// True once any counter is nonzero, including a negative one after an int overflow; false
		// right after reset or when a store is first created.
		return counter1 != 0 || counter2 != 0 || counter3 != 0 || counter4 != 0 || counter5 != 0 || counter6 != 0 || counter7 != 0 || counter8 != 0 || counter9 != 0;
	}// end method

	public final void reset() { // 重设
		counter1 = 0;
		counter2 = 0;
		counter3 = 0;
		counter4 = 0;
		counter5 = 0;
		counter6 = 0;
		counter7 = 0;
		counter8 = 0;
		counter9 = 0;
		// Zeros are written at once, so a reload later also sees no progress.
		saveRecord(false);
	}

	public final int getCounter1() { // 取得计数
		return counter1;
	}

	public final int getCounter2() { // 取得计数
		return counter2;
	}

	public final int getCounter3() { // 取得计数
		return counter3;
	}

	public final int getCounter4() { // 取得计数
		return counter4;
	}

	public final int getCounter5() { // 取得计数
		return counter5;
	}

	public final int getCounter6() { // 取得计数
		return counter6;
	}

	public final int getCounter7() { // 取得计数
		return counter7;
	}

} // end class
