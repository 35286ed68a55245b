/*
 * Starts the MIDlet in its own class loader, answers the sound prompt with the right soft key and
 * checks that no music is pending or playing once the title scene is up. Then the title menu's
 * sound panel turns sound on with the left soft key, and the test waits for the first player to
 * start at volume 100.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundOffTest extends GameHarness {
    @Test
    public void rightSoftKeyPlaysNothingAndTheSoundPanelTurnsItOn() throws Exception {
        startMidletInItsOwnLoader();
        waitForMidletStatic("unnamed.ImageBank", "loadStage", 100);
        press(RIGHT_SOFT);
        // Fetched by name and reflection because classes in the MIDlet's loader are not the ones
        // this test links against.
        final Object soundThread = midletStatic("unnamed.SoundManager", "instance").getClass()
                .getMethod("getSoundThread", new Class[0]).invoke(midletStatic("unnamed.SoundManager", "instance"), new Object[0]);
        Thread.sleep(300);
        assertEquals(Boolean.FALSE, get(soundThread, "playPending"));
        assertNull(SoundOnTest.player());
        assertEquals(1, ((Integer) midletStatic("unnamed.GemBoardCanvas", "scene")).intValue());

        waitForMidletStatic("unnamed.GemBoardCanvas", "menuStep", 1);
        // Down skips continue to the sound entry, select opens its panel, and the left soft key
        // turns sound on.
        press(DOWN);
        press(SELECT);
        press(LEFT_SOFT);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return SoundOnTest.player() != null && SoundOnTest.player().getState() == Player.STARTED;
            }
        });
        assertEquals(100, ((int[]) midletStatic("unnamed.AudioPlayer", "volumes"))[0]);
    }
}
