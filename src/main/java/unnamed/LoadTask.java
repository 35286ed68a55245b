package unnamed;

/**
 * LoadTask loads assets and initializes images needed for game.
 * Intended to run asynchronously via a background Thread.
 */
final class LoadTask implements Runnable {

    /**
     * Creates a LoadTask associated with the given GameScreen, though it does not use the parameter.
     * @param ignored unused parameter
     */
    LoadTask(final GameScreen ignored) {
    }

    /**
     * Runs the loading logic on a background thread.
     */
    public final void run() {
        // Load the start-up images
        ImageLoader.getInstance();
        
        // Force creation of image bank singleton (side effect: assets initialized)
        ImageBank.getInstance();
    }

}
