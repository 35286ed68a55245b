/*
 * Selects new game and answers the tutorial prompt with LEFT_SOFT, which moves dialogStep from 0
 * to 1. Four SELECT presses then take dialogTick through pages 0 to 3. After that the dialog
 * closes on the level 1 intro, and one more SELECT starts play.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest extends GameHarness {
    @Test
    public void tutorialPromptYesGivesFourPagesThenTheLevelIntroThenPlay() throws Exception {
        GemBoardCanvas board = boardDrivenByTest();
        waitTitleMenu(board);
        selectTitleEntry(board);
        assertEquals(2, getInt(board, "scene"));
        assertTrue(((Boolean) get(board, "dialogOpen")).booleanValue());
        assertEquals(0, getInt(board, "dialogStep"));
        press(LEFT_SOFT);
        assertEquals(1, getInt(board, "dialogStep"));
        for (int page = 0; page < 4; page++) {
            assertTrue(((Boolean) get(board, "dialogOpen")).booleanValue());
            // dialogTick must equal the page number before each frame and press, so each SELECT
            // moves on exactly one page.
            assertEquals(page, getInt(board, "dialogTick"));
            board.tick();
            press(SELECT);
        }
        assertFalse(((Boolean) get(board, "dialogOpen")).booleanValue());
        assertTrue(((Boolean) get(board, "showingIntro")).booleanValue());
        assertEquals(1, getInt(board, "level"));
        board.tick();
        press(SELECT);
        assertFalse(((Boolean) get(board, "showingIntro")).booleanValue());
    }
}
