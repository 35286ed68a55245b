/*
 * Continues at saved level 15, sets pointsSinceBonus to 3000, and ticks up to 100 frames while the
 * scene stays 2. It checks that levelWon held on some frame and that the game ends on the title,
 * scene 1, at menu step 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FinalLevelTest extends GameHarness {
    @Test
    public void winningLevelFifteenShowsTheResultsThenTheTitle() throws Exception {
        GemBoardCanvas board = boardDrivenByTest();
        GameConfig.getInstance().setValue(15);
        continueGame(board);
        settleInPlay(board);
        assertEquals(15, getInt(board, "level"));
        set(board, "pointsSinceBonus", Integer.valueOf(3000));
        boolean results = false;
        for (int i = 0; i < 100 && getInt(board, "scene") == 2; i++) {
            board.tick();
            // levelWon is read on every frame because it need only hold for a while before the
            // scene changes.
            results |= ((Boolean) get(board, "levelWon")).booleanValue();
        }
        assertTrue(results);
        assertEquals(1, getInt(board, "scene"));
        assertEquals(0, getInt(board, "menuStep"));
    }
}
