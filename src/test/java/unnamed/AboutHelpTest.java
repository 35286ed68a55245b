/*
 * Checks the title's text panels through the back buffer. Two UP presses reach menu entry 4, which
 * opens panel mode 4. The 170x187 box at (36,57) must hold black pixels there, and a DOWN press
 * followed by one frame must change the box. RIGHT_SOFT then closes the panel, and the entry one
 * place up opens mode 3, which shows text too.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class AboutHelpTest extends GameHarness {
    /** The panel's text box as drawn. */
    static int[] textBox() throws Exception {
        // The box is copied from the back buffer that tick() draws into, so it holds the last
        // frame drawn.
        Image frame = boardFrame();
        int[] box = new int[170 * 187];
        frame.getRGB(box, 0, 170, 36, 57, 170, 187);
        return box;
    }

    static boolean hasText(int[] box) {
        for (int i = 0; i < box.length; i++) {
            // Only the RGB bits are compared, so any pixel of pure black counts as text whatever
            // its alpha.
            if ((box[i] & 0xffffff) == 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aboutAndHelpDrawTheirTextAndADirectionKeyMovesItOn() throws Exception {
        GemBoardCanvas board = boardDrivenByTest();
        waitTitleMenu(board);
        press(UP);
        press(UP);
        assertEquals(4, getInt(board, "menuSelection"));
        selectTitleEntry(board);
        assertEquals(4, getInt(board, "panelMode"));
        int[] help = textBox();
        assertTrue(hasText(help));
        press(DOWN);
        // A frame is drawn after the key so that the box is read from a fresh frame and not from
        // the one before the press.
        board.tick();
        assertFalse(Arrays.equals(help, textBox()));

        press(RIGHT_SOFT);
        press(UP);
        selectTitleEntry(board);
        assertEquals(3, getInt(board, "panelMode"));
        assertTrue(hasText(textBox()));
    }
}
