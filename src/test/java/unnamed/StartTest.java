package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest extends GameHarness {
    @Test
    public void logoThenLoadingBarFollowingImageBankThenSoundPrompt() throws Exception {
        startMidlet();
        final GameScreen screen = (GameScreen) get(midlet, "gameScreen");
        waitFor(new Condition() {
            public boolean holds() {
                return Display.getDisplay(midlet).getCurrent() == screen;
            }
        });
        // the logo shows for 50 frames, the bar waits
        int progress = getInt(screen, "progress");
        while (getInt(screen, "loadTicks") < 50) {
            assertEquals(0, progress);
            progress = getInt(screen, "progress");
        }
        // the bar never runs ahead of what ImageBank has loaded
        while (progress < 100) {
            assertTrue(progress <= ImageBank.loadStage);
            progress = getInt(screen, "progress");
        }
        assertEquals(100, ImageBank.loadStage);
        // the sound prompt stays until a soft key: its text is drawn in the prompt's colour
        Thread.sleep(200);
        assertSame(screen, Display.getDisplay(midlet).getCurrent());
        assertNull(get(midlet, "gemBoard"));
        Image frame = (Image) field(GameScreen.class, "backBuffer").get(null);
        int[] row = new int[240 * 20];
        frame.getRGB(row, 0, 240, 0, 150, 240, 20);
        boolean prompt = false;
        for (int i = 0; i < row.length; i++) {
            prompt |= (row[i] & 0xffffff) == 0xffd200;
        }
        assertTrue(prompt);
    }
}
