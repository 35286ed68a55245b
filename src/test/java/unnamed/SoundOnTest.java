/*
 * Starts the MIDlet in its own loader and answers the sound prompt with the left soft key,
 * expecting a started player at volume 60, the title scene, and the tune still playing after it
 * would have ended once. Then the title menu opens the sound panel, where the right soft key turns
 * music off and the player slot empties.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundOnTest extends GameHarness {
    /**
     * The first slot of AudioPlayer's players, null while nothing is loaded.
     */
    static Player player() throws Exception {
        return ((Player[]) midletStatic("unnamed.AudioPlayer", "players"))[0];
    }

    @Test
    public void leftSoftKeyLoopsTheMusicAtSixtyAndTheSoundPanelTurnsItOff() throws Exception {
        startMidletInItsOwnLoader();
        waitForMidletStatic("unnamed.ImageBank", "loadStage", 100);
        press(LEFT_SOFT);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return player() != null && player().getState() == Player.STARTED;
            }
        });
        // Music turned on at the prompt plays at 60, unlike the 100 the sound panel uses.
        assertEquals(60, ((int[]) midletStatic("unnamed.AudioPlayer", "volumes"))[0]);
        assertEquals(1, ((Integer) midletStatic("unnamed.GemBoardCanvas", "scene")).intValue());
        // the tune lasts 1.5 s and starts over
        Thread.sleep(2500);
        assertEquals(Player.STARTED, player().getState());

        // title menu: down to the sound entry (continue is skipped), the right soft key turns it off
        waitForMidletStatic("unnamed.GemBoardCanvas", "menuStep", 1);
        press(DOWN);
        press(SELECT);
        // panelMode 2 is the sound panel that the right soft key answers.
        assertEquals(2, ((Integer) midletStatic("unnamed.GemBoardCanvas", "panelMode")).intValue());
        press(RIGHT_SOFT);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                // Music off is seen as the player slot becoming null.
                return player() == null;
            }
        });
    }
}
