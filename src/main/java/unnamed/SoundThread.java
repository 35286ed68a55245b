package unnamed;

/**
 * SoundThread runs in a background thread to play audio without blocking the main game thread.
 * It accepts external commands via play/stop and sleeps briefly after each loop iteration to avoid CPU hogging.
 */
public final class SoundThread implements Runnable {
    private volatile boolean running = false;
    private volatile boolean playPending = false;
    private int soundIndex = 0;
    private AudioPlayer audio;

    private int volume = 0;
    public SoundThread() {
        audio = new AudioPlayer();
        running = true;
    }

    /**
     * Once running is false the run loop exits within one 100 ms cycle and cannot be restarted.
     */
    public final synchronized void stop() {
        audio.stopAll();
        playPending = false;
        running = false;
    }

    /**
     * The current sound stops at once. The new one is queued and starts on the worker's next poll,
     * up to about 100 ms later.
     */
    public final synchronized void play(int index, int vol) {
        audio.stopPlayback();
        volume = vol;
        soundIndex = index;
        playPending = true;
    }

    /**
     * Polls every 100 ms. The actual playback call runs on this thread, off the caller's thread.
     */
    public final void run() {
        while (running) {
            long start = System.currentTimeMillis();
            if (playPending) {
                // Cleared before the call, so a play request made during it is kept for the next
                // poll.
                playPending = false;
                try {
                    audio.playSound(soundIndex, volume);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            long elapsed = System.currentTimeMillis() - start;
            try {
                long sleepTime = 100L - elapsed;
                // Sleeps only when the iteration finished inside the 100 ms budget, so the sleep
                // time is never negative.
                if (elapsed < 100L) {
                    Thread.sleep(sleepTime);
                }
            } catch (InterruptedException ignored) {
            }
        }
    }
}
