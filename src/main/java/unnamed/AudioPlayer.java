package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * AudioPlayer manages playback of sound files using MIDP Media APIs.
 * Loads sounds lazily, supports stopping all sounds,
 * and can play sounds with optional volume control.
 */
public final class AudioPlayer {
    // --- Private Members ---

    /** Array of Player instances for all sound effects. */
    private static Player[] players;

    /** Array of relative file names for each sound effect. */
    private static String[] soundFiles = {
            "bg_audio_0.mid"
    };

    /** Array of corresponding volume levels (0-100). */
    private static int[] volumes = {60};

    /** Array of loop counts for corresponding sound effects (-1 = infinite). */
    private static int[] loopCounts = {-1};

    // --- Static Initializer ---

    /**
     * Initializes players array to correct size.
     */
    static {
        // players, soundFiles, volumes and loopCounts are parallel, so an index must be valid in
        // all four.
        players = new Player[soundFiles.length];
    }

    // --- Constructor ---

    /**
     * Empty constructor.
     */
    public AudioPlayer() {
    }

    // --- Internal Methods ---

    /**
     * Opens an InputStream for a sound resource file by its index.
     * 
     * @param index index of the sound file
     * @return InputStream for the resource
     */
    private synchronized InputStream openSoundStream(int index) {
        final String resourcePath = "/sound/" + soundFiles[index];

        // The leading slash makes the path absolute from the JAR root.
        return Thread.currentThread().getClass().getResourceAsStream(resourcePath);
    }

    /**
     * Loads and prepares a sound Player for the given index,
     * or recreates it if previously released.
     *
     * @param index index of the sound file to create player for
     */
    private synchronized void createPlayer(final int index) {
        System.out.println("AudioPlay.java createSound()");
        String mimeType = "audio/midi";
        // Every index gets MIDI; case 0 only restates the default.
        switch (index) {
            case 0:
                mimeType = "audio/midi";
                break;
            default:
                break;
        }
        try {
            InputStream soundStream = openSoundStream(index);
            if (soundStream != null) {
                players[index] = Manager.createPlayer(soundStream, mimeType);
                // realize and prefetch happen before start to cut start latency. setLoopCount must
                // come before start because a started Player rejects it. -1 loops forever.
                players[index].realize();
                players[index].prefetch();
                players[index].setLoopCount(loopCounts[index]);

                VolumeControl volCtrl = (VolumeControl) players[index].getControl("VolumeControl");
                // Some devices expose no VolumeControl. The sound then plays at the device's
                // default level.
                if (volCtrl != null) {
                    volCtrl.setLevel(volumes[index]);
                }
            } else {
                System.out.println("AudioPlay.java createSound() [ Error ] : music " + index + " is NULL");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    // --- Public Methods ---

    /**
     * Stops all sounds and releases their resources.
     */
    public final synchronized void stopAll() {
        try {
            for (int i = 0; i < players.length; i++) {
                if (players[i] != null) {
                    players[i].stop();
                    players[i].deallocate();
                    players[i] = null;
                }
            }
        } catch (MediaException ex) {
            ex.printStackTrace();
        } finally {
            System.gc();
        }
    }

    public final synchronized void stopPlayback() {
        stopAll();
    }

    /**
     * Plays sound by index with given volume.
     *
     * @param index index of sound to play
     * @param volume volume level (0-100)
     */
    public final synchronized void playSound(final int index, int volume) {
        System.out.println("AudioPlay.java playSound(int index,int volume)");
        stopPlayback();

        // stopPlayback has already released every player. A non-positive volume therefore means
        // silence, and values over 100 are clamped.
        if (volume <= 0) {
            return;
        } else if (volume >= 100) {
            volume = 100;
        }
        // All players were just nulled, so createPlayer always runs next and applies this stored
        // level.
        volumes[index] = volume;

        try {
            if (players[index] == null) {
                createPlayer(index);
            }

            // createPlayer leaves the slot null when the sound cannot be loaded, and nothing plays.
            if (players[index] != null) {
                // Rewind so each call restarts the track from the beginning.
                players[index].setMediaTime(0);
                players[index].start();
            }
        } catch (MediaException ex) {
            System.out.println("AudioPlay.java playSound() [ Error ] : " + ex.getMessage());
        }
    }
}
