/*
 * Steps the title menu with direction keys: down skips entry 1 while the saved level is one, up
 * from 0 wraps to 5, right from 5 wraps to 0, and a saved level of 4 makes entry 1 reachable.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TitleMenuTest extends GameHarness {
    @Test
    public void directionKeysMoveThroughTheEntriesSkippingContinueWhileTheSavedLevelIsOne() throws Exception {
        GemBoardCanvas board = boardDrivenByTest();
        waitTitleMenu(board);
        assertEquals(0, getInt(board, "menuSelection"));
        press(DOWN);
        assertEquals(2, getInt(board, "menuSelection"));
        press(UP);
        assertEquals(0, getInt(board, "menuSelection"));
        // Up from the first entry wraps to the last, 5.
        press(UP);
        assertEquals(5, getInt(board, "menuSelection"));
        press(RIGHT);
        assertEquals(0, getInt(board, "menuSelection"));
        // The saved level is read at the next key press, so down now stops at continue.
        GameConfig.getInstance().setValue(4);
        press(DOWN);
        assertEquals(1, getInt(board, "menuSelection"));
    }
}
