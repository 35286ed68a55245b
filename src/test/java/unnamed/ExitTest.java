/*
 * From the title, UP then SELECT opens panel mode 5. RIGHT_SOFT closes it without setting
 * exitRequested, and the sound thread keeps running. Once the panel is opened again, LEFT_SOFT
 * must end the MIDlet, and the running flags of both the sound thread and the MIDlet drop to
 * false.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameHarness {
    @Test
    public void exitAsksToConfirmLeftSoftKeyEndsTheMidletRightSoftKeyStays() throws Exception {
        GemBoardCanvas board = boardDrivenByTest();
        waitTitleMenu(board);
        press(UP);
        press(SELECT);
        assertEquals(5, getInt(board, "panelMode"));
        press(RIGHT_SOFT);
        assertEquals(-1, getInt(board, "panelMode"));
        assertEquals(Boolean.FALSE, get(board, "exitRequested"));
        assertEquals(Boolean.TRUE, get(SoundManager.getInstance().getSoundThread(), "running"));
        press(SELECT);
        // the MIDlet ends: its display takes no more calls, so the key is not followed up
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(LEFT_SOFT);
        // The end is not awaited by press, so the flag is polled every 10 ms for up to 20 seconds.
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return get(SoundManager.getInstance().getSoundThread(), "running").equals(Boolean.FALSE);
            }
        });
        assertEquals(Boolean.FALSE, get(midlet, "running"));
    }
}
