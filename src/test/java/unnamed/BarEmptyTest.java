/*
 * Lets the bar run down to zero on a one-move board and checks the order of what follows. The
 * revive offer goes out unpaid, and the failure panel appears only one frame later. On that panel,
 * LEFT_SOFT restarts at level 1 with a full bar and the level intro, and RIGHT_SOFT moves to scene
 * 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BarEmptyTest extends GameHarness {
    /** Lets the bar drain to 0 from 1: the revive offer, unpaid, then the failure panel. */
    static void drainToFailure(GemBoardCanvas board) throws Exception {
        setOneMoveBoard(board);
        board.progressValue = 1;
        set(board, "secondTimer", Long.valueOf(0L));
        ticks(board, 50);
        assertEquals(0, board.progressValue);
        // By the frame the bar reaches 0, exitSent is already set while gameOverShown is still
        // false; the very next tick must show the panel.
        assertTrue(board.exitSent);
        assertFalse(((Boolean) get(board, "gameOverShown")).booleanValue());
        board.tick();
        assertTrue(((Boolean) get(board, "gameOverShown")).booleanValue());
    }

    @Test
    public void emptyBarShowsTheFailurePanelWhoseSoftKeysRestartOrLeave() throws Exception {
        GemBoardCanvas board = boardDrivenByTest();
        playSettled(board);
        set(board, "level", Integer.valueOf(2));
        drainToFailure(board);
        press(LEFT_SOFT);
        board.tick();
        assertEquals(1, getInt(board, "level"));
        assertEquals(board.progressTarget, board.progressValue);
        assertFalse(((Boolean) get(board, "gameOverShown")).booleanValue());
        assertTrue(((Boolean) get(board, "showingIntro")).booleanValue());

        press(SELECT);
        settleInPlay(board);
        drainToFailure(board);
        press(RIGHT_SOFT);
        assertEquals(1, getInt(board, "scene"));
    }
}
