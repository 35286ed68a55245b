/*
 * Checks that answering the tutorial prompt with the right soft key opens the intro with no
 * dialog, and that the pound key during play opens the prompt at step 0, which the right soft key
 * closes again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TutorialKeyTest extends GameHarness {
    @Test
    public void noGoesStraightToTheIntroAndHashDuringPlayOpensTheTutorialPrompt() throws Exception {
        GemBoardCanvas board = boardDrivenByTest();
        waitTitleMenu(board);
        selectTitleEntry(board);
        // Declines the prompt, going straight to the intro.
        press(RIGHT_SOFT);
        assertFalse(((Boolean) get(board, "dialogOpen")).booleanValue());
        assertTrue(((Boolean) get(board, "showingIntro")).booleanValue());
        press(SELECT);
        ticks(board, 5);
        // 35 is the MIDP KEY_POUND code.
        press(35);
        assertTrue(((Boolean) get(board, "dialogOpen")).booleanValue());
        assertEquals(0, getInt(board, "dialogStep"));
        press(RIGHT_SOFT);
        assertFalse(((Boolean) get(board, "dialogOpen")).booleanValue());
    }
}
