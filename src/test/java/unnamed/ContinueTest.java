/*
 * Writes level 6 as the only int of a fresh DWZSGAMECONFIG record, in the layout that storedInt
 * reads. It then picks continue on the title and checks that scene 2 opens at level 6 with a bar
 * target of 84 that is already full.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ContinueTest extends GameHarness {
    @Test
    public void continueStartsTheLevelSavedInGameConfigsRecordStore() throws Exception {
        GemBoardCanvas board = boardDrivenByTest();
        // level 6 saved by an earlier game
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(6);
        // The record store lives in memory (--rms memory), so it starts empty and this record
        // becomes record 1.
        RecordStore.openRecordStore("DWZSGAMECONFIG", true).addRecord(bytes.toByteArray(), 0, 4);
        continueGame(board);
        assertEquals(1, getInt(board, "menuSelection"));
        assertEquals(2, getInt(board, "scene"));
        assertEquals(6, getInt(board, "level"));
        // the bar of level 6, full
        assertEquals(84, board.progressTarget);
        assertEquals(84, board.progressValue);
    }
}
