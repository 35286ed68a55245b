package unnamed;

import java.util.Random;

/**
 * Shared random source for the board, and the error report of SaveData.
 */
public final class RandomUtil {
    private static Random random = new Random();

    /**
     * A uniform value in 0..n-1.
     */
    public static int nextInt(int n) {
        return random.nextInt(n);
    }

    /**
     * Prints a record store error the way GameConfig and TaskProgress print theirs.
     */
    public static void logError(String text) {
        System.out.println("SAVEDATA.java RMS : " + text);
    }
}
