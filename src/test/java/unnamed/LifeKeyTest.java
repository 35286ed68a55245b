/*
 * Key 49 (KEY_NUM1) on a one-move board spends a life and marks just the two cells of that move in
 * cellAnims. The marks are drawn on the next frame and are gone 120 frames later. A second press
 * marks the cells again; the third leaves lives at 0 with nothing marked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LifeKeyTest extends GameHarness {
    static int marked(GemBoardCanvas board) throws Exception {
        int[][][] marks = (int[][][]) get(board, "cellAnims");
        int count = 0;
        for (int row = 0; row < marks.length; row++) {
            for (int col = 0; col < marks[row].length; col++) {
                // Field 0 of each cell's entry is 1 for a marked cell, so the sum counts the
                // marked cells.
                count += marks[row][col][0];
            }
        }
        return count;
    }

    @Test
    public void keyOneSpendsALifeAndMarksTheMovableGemsButNotWithTheLastLife() throws Exception {
        GemBoardCanvas board = boardDrivenByTest();
        playSettled(board);
        setOneMoveBoard(board);
        press(49);
        assertEquals(2, getInt(board, "lives"));
        int[][][] marks = (int[][][]) get(board, "cellAnims");
        assertEquals(1, marks[0][0][0]);
        assertEquals(1, marks[0][1][0]);
        assertEquals(2, marked(board));
        // the mark of cell (0,0) shows on the frame, around its gem
        Image mark = ImageBank.getInstance().getLookTips()[((int[]) get(board, "animSequence"))[marks[0][0][3]]];
        board.tick();
        assertEquals(pixel(mark, 1, 13), pixel(boardFrame(), 24, 85));
        ticks(board, 120);
        assertEquals(0, marked(board));
        press(49);
        assertEquals(2, marked(board));
        ticks(board, 120);
        press(49);
        assertEquals(0, getInt(board, "lives"));
        assertEquals(0, marked(board));
    }
}
