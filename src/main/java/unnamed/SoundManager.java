package unnamed;

/**
 * Singleton owning the one SoundThread, whose run loop starts on its own Thread when the manager
 * is created.
 */
public final class SoundManager {
    private static SoundManager instance;
    private SoundThread soundThread;

    private SoundManager() {
        soundThread = new SoundThread();
        new Thread(soundThread).start();
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public final SoundThread getSoundThread() {
        return soundThread;
    }
}
