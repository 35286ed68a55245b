package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class PlayTest extends GameHarness {
    @Test
    public void swapsClearRowsOfThreeScoreAndRefillTheBoard() throws Exception {
        GemBoardCanvas board = boardDrivenByTest();
        playSettled(board);
        int[][] grid = setOneMoveBoard(board);
        int[][] before = new int[grid.length][];
        for (int row = 0; row < grid.length; row++) {
            before[row] = (int[]) grid[row].clone();
        }
        set(board, "starGem", Integer.valueOf(-1));

        // the bar drains by one every 50 frames
        board.progressValue = 50;
        set(board, "secondTimer", Long.valueOf(0L));
        ticks(board, 50);
        assertEquals(49, board.progressValue);
        int score = getInt(board, "totalScore");
        // no drain of the bar (and so no check for a board without moves) during the swaps
        set(board, "secondTimer", Long.valueOf(0L));

        // (0,0) with (1,0) makes nothing: the pair swaps back
        press(SELECT);
        press(RIGHT);
        ticks(board, 30);
        for (int row = 0; row < grid.length; row++) {
            assertArrayEquals(before[row], grid[row]);
        }
        assertEquals(score, getInt(board, "totalScore"));

        // back to (0,0), then (0,0) with (0,1) makes (0,0), (1,0), (2,0) one kind
        press(LEFT);
        // select and a direction while the cursor still eases to (0,0) arm no swap
        board.tick();
        press(SELECT);
        press(DOWN);
        assertFalse(((Boolean) get(board, "gemSelected")).booleanValue());
        ticks(board, 10);
        set(board, "secondTimer", Long.valueOf(0L));
        press(SELECT);
        press(DOWN);
        for (int frame = 0; frame < 20 && ((Boolean) get(board, "gemSelected")).booleanValue(); frame++) {
            board.tick();
        }
        assertEquals(-1, grid[0][0]);
        assertEquals(-1, grid[1][0]);
        assertEquals(-1, grid[2][0]);
        assertEquals(before[0][0], grid[0][1]);
        assertEquals(score + 30, getInt(board, "totalScore"));
        settle(board);
        assertFalse(hasHole(board));
    }
}
