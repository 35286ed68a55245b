/*
 * Key 51 (KEY_NUM3 in MIDP) must leave the title with no panel until a TaskProgress counter has
 * been raised. After that it opens panel mode 7. Eight frames later, the hall drawn centred on the
 * 240x320 screen must show the second antique image in its second slot.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class AchievementHallTest extends GameHarness {
    @Test
    public void keyThreeOpensTheHallOnlyOnceARewardExists() throws Exception {
        GemBoardCanvas board = boardDrivenByTest();
        waitTitleMenu(board);
        press(51);
        assertEquals(-1, getInt(board, "panelMode"));
        TaskProgress.getInstance().increment(2, 1);
        press(51);
        assertEquals(7, getInt(board, "panelMode"));
        ticks(board, 8);
        // the second slot shows the second item
        Image hall = ImageBank.getInstance().getAntiqueBgs()[0];
        // The slot's centre is the hall's left edge on the 240-wide screen, plus the slot offset
        // 93, plus half the second background's width. The y line reuses that width, so the slot
        // is taken as square.
        int x = (240 - hall.getWidth()) / 2 + 93 + ImageBank.getInstance().getAntiqueBgs()[1].getWidth() / 2;
        int y = (320 - hall.getHeight()) / 2 + 71 + ImageBank.getInstance().getAntiqueBgs()[1].getWidth() / 2;
        assertEquals(pixel(ImageBank.getInstance().getAntiqueImages()[1], 12, 12), pixel(boardFrame(), x, y));
    }
}
