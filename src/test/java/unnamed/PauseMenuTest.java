/*
 * In play, RIGHT_SOFT opens the pause menu as scene 3, and SELECT on its first entry returns to
 * scene 2. The next two entries open panels 4 and 2 on scene 1, and RIGHT_SOFT there brings play
 * back. UP from the first entry reaches the exit confirm, where RIGHT_SOFT stays in play and
 * LEFT_SOFT leaves for the title at menu step 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseMenuTest extends GameHarness {
    @Test
    public void pauseMenuResumesShowsHelpAndSoundAndLeavesAfterTheConfirm() throws Exception {
        GemBoardCanvas board = boardDrivenByTest();
        playSettled(board);
        press(RIGHT_SOFT);
        assertEquals(3, getInt(board, "scene"));
        board.tick();
        press(SELECT);
        assertEquals(2, getInt(board, "scene"));

        press(RIGHT_SOFT);
        // Each visit reopens the menu with RIGHT_SOFT, so each entry is counted from the first:
        // one DOWN for panel 4, two for panel 2.
        press(DOWN);
        press(SELECT);
        assertEquals(1, getInt(board, "scene"));
        assertEquals(4, getInt(board, "panelMode"));
        // A frame is drawn before RIGHT_SOFT so that the panel is shown once before it is left.
        board.tick();
        press(RIGHT_SOFT);
        assertEquals(2, getInt(board, "scene"));

        press(RIGHT_SOFT);
        press(DOWN);
        press(DOWN);
        press(SELECT);
        assertEquals(1, getInt(board, "scene"));
        assertEquals(2, getInt(board, "panelMode"));
        board.tick();
        press(RIGHT_SOFT);
        assertEquals(2, getInt(board, "scene"));

        press(RIGHT_SOFT);
        press(UP);
        press(SELECT);
        assertTrue(((Boolean) get(board, "confirmExit")).booleanValue());
        board.tick();
        press(RIGHT_SOFT);
        assertEquals(2, getInt(board, "scene"));
        assertFalse(((Boolean) get(board, "confirmExit")).booleanValue());

        press(RIGHT_SOFT);
        press(UP);
        press(SELECT);
        press(LEFT_SOFT);
        assertEquals(1, getInt(board, "scene"));
        assertEquals(0, getInt(board, "menuStep"));
    }
}
