/*
 * Plays level 3 to its goal twice. Unpaid, the board returns to the title with level and saved
 * values unchanged; once SmsBilling answers paid, continuing and meeting the goal again moves on
 * to level 4 and stores that.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import billing.SmsBilling;

import org.junit.Test;

public class TrialGateTest extends GameHarness {
    /**
     * Meets the goal, then ticks until the scene or level changes, giving up after 600 frames.
     */
    static void meetLevelThreeGoal(GemBoardCanvas board) throws Exception {
        int[] bag = (int[]) get(board, "gemBag");
        ((int[]) get(board, "clearedCounts"))[bag[getInt(board, "targetGemA")]] = 20;
        for (int i = 0; i < 600 && getInt(board, "scene") == 2 && getInt(board, "level") == 3; i++) {
            board.tick();
        }
    }

    @Test
    public void afterLevelThreeUnpaidGoesToTheTitleAndPaidGoesOnToLevelFour() throws Exception {
        GemBoardCanvas board = boardDrivenByTest();
        GameConfig.getInstance().setValue(3);
        continueGame(board);
        assertEquals(3, getInt(board, "level"));
        meetLevelThreeGoal(board);
        assertEquals(1, getInt(board, "scene"));
        assertEquals(3, getInt(board, "level"));
        assertEquals(3, GameConfig.getInstance().getValue());
        // Unpaid, the board's SaveData level still reads 0.
        assertEquals(0, SaveData.getInstance().getLevel());

        // continue meets the same check; bought, the game goes on
        field(SmsBilling.class, "paid").set(null, Boolean.TRUE);
        waitTitleMenu(board);
        enterBoard(board);
        assertEquals(3, getInt(board, "level"));
        meetLevelThreeGoal(board);
        assertEquals(2, getInt(board, "scene"));
        assertEquals(4, getInt(board, "level"));
        assertEquals(4, GameConfig.getInstance().getValue());
        // After the paid purchase the record store holds 1 at index 0.
        assertEquals(1, storedInt("GAMESMSDB_JLNCDZZ", 0));
    }
}
