/*
 * Meets level 1's goal by setting ten cleared gems for each bag kind, then ticks up to 300 frames
 * until the level changes. It checks that level 2 opens with its intro and is saved both in
 * GameConfig and as the first int of record 1 of DWZSGAMECONFIG.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelUpTest extends GameHarness {
    @Test
    public void meetingTheGoalStartsTheNextLevelAndSavesIt() throws Exception {
        GemBoardCanvas board = boardDrivenByTest();
        playSettled(board);
        // level 1: ten of each bag kind
        int[] bag = (int[]) get(board, "gemBag");
        for (int i = 0; i < bag.length; i++) {
            ((int[]) get(board, "clearedCounts"))[bag[i]] = 10;
        }
        for (int i = 0; i < 300 && getInt(board, "level") == 1; i++) {
            board.tick();
        }
        assertEquals(2, getInt(board, "level"));
        assertTrue(((Boolean) get(board, "showingIntro")).booleanValue());
        assertEquals(2, GameConfig.getInstance().getValue());
        assertEquals(2, storedInt("DWZSGAMECONFIG", 0));
    }
}
