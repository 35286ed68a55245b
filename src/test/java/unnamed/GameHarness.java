package unnamed;

import static org.junit.Assert.assertTrue;

import com.rain.hywl.dwzs.DWZSmainMIDP;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator, in this JVM (one JVM per test class), and drives it
 * with the key codes a player presses.
 */
abstract class GameHarness {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5;
    static MIDlet midlet;

    /** The MIDlet's classes are this test's own, so the test reads and sets them directly. */
    static void startMidlet() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "--rms", "memory",
                DWZSmainMIDP.class.getName()});
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    /**
     * MicroEmulator's own MIDlet class loader, the one the game runs in as a player starts it: only
     * that one finds the music on Java 17. The test reaches the MIDlet's classes by name.
     */
    static void startMidletInItsOwnLoader() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory", DWZSmainMIDP.class.getName()});
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    static Object midletStatic(String className, String name) throws Exception {
        return field(midlet.getClass().getClassLoader().loadClass(className), name).get(null);
    }

    /** Waits until a static int of one of the MIDlet's classes holds the value. */
    static void waitForMidletStatic(final String className, final String name, final int value) throws Exception {
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                return ((Integer) midletStatic(className, name)).intValue() == value;
            }
        });
    }

    /** The int at the given place of record 1 of a record store. */
    static int storedInt(String store, int index) throws Exception {
        RecordStore recordStore = RecordStore.openRecordStore(store, false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(1)));
        in.skipBytes(index * 4);
        return in.readInt();
    }

    /** Presses and releases a key, and returns once the MIDlet has handled it. */
    static void press(int keyCode) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits for the sound prompt, answers it with the given soft key and returns the board. */
    static GemBoardCanvas answerSoundPrompt(int softKey) throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return ImageBank.loadStage == 100;
            }
        });
        press(softKey);
        return (GemBoardCanvas) get(midlet, "gemBoard");
    }

    /**
     * Starts the MIDlet, answers the sound prompt with "off", stops the MIDlet's loop and returns
     * the board, whose frames the test then runs itself with tick().
     */
    static GemBoardCanvas boardDrivenByTest() throws Exception {
        startMidlet();
        GemBoardCanvas board = answerSoundPrompt(RIGHT_SOFT);
        set(midlet, "running", Boolean.FALSE);
        Thread.sleep(200);
        return board;
    }

    static void ticks(GemBoardCanvas board, int count) {
        for (int i = 0; i < count; i++) {
            board.tick();
        }
    }

    /** From the title: new game, no tutorial, select past the level intro. */
    static void newGame(GemBoardCanvas board) throws Exception {
        waitTitleMenu(board);
        enterBoard(board);
    }

    /** From the title: down to continue, there while the saved level is not 1, into the board. */
    static void continueGame(GemBoardCanvas board) throws Exception {
        waitTitleMenu(board);
        press(DOWN);
        enterBoard(board);
    }

    /** Selects the current title entry and runs the frames of its fade. */
    static void selectTitleEntry(GemBoardCanvas board) throws Exception {
        press(SELECT);
        ticks(board, 8);
    }

    /** Selects the current title entry (new game or continue), no tutorial, select past the intro. */
    static void enterBoard(GemBoardCanvas board) throws Exception {
        selectTitleEntry(board);
        press(RIGHT_SOFT);
        press(SELECT);
    }

    /**
     * New game, then frames until the board has filled and settled.
     */
    static void playSettled(GemBoardCanvas board) throws Exception {
        newGame(board);
        settleInPlay(board);
    }

    /**
     * Frames until the board has filled and settled. The two bonus gems of the level are held
     * back, so that they land on no board a test sets.
     */
    static void settleInPlay(GemBoardCanvas board) throws Exception {
        set(board, "spawnCounter", Integer.valueOf(getInt(board, "spawnTarget") + 1));
        settle(board);
    }

    static void settle(GemBoardCanvas board) throws Exception {
        for (int frame = 0, still = 0; still < 10; frame++) {
            assertTrue("the board does not settle", frame < 3000);
            board.tick();
            still = ((Boolean) get(board, "cascading")).booleanValue() || hasHole(board) ? 0 : still + 1;
        }
    }

    static boolean hasHole(GemBoardCanvas board) throws Exception {
        int[][] grid = (int[][]) get(board, "gemGrid");
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[row].length; col++) {
                if (grid[row][col] == -1) {
                    return true;
                }
            }
        }
        return false;
    }

    static void waitTitleMenu(GemBoardCanvas board) throws Exception {
        for (int frame = 0; getInt(board, "menuStep") == 0; frame++) {
            assertTrue("no title menu", frame < 100);
            board.tick();
        }
    }

    /**
     * Fills the board with bag kinds (r + c) % 5, where no swap makes a row of three, and with
     * cell (2,0) changed so that the one move is swapping (0,0) with (0,1): that makes (0,0),
     * (1,0), (2,0) one kind.
     */
    static int[][] setOneMoveBoard(GemBoardCanvas board) throws Exception {
        int[][] grid = setNoMoveBoard(board);
        grid[2][0] = ((int[]) get(board, "gemBag"))[1];
        return grid;
    }

    static int[][] setNoMoveBoard(GemBoardCanvas board) throws Exception {
        int[] bag = (int[]) get(board, "gemBag");
        int[][] grid = (int[][]) get(board, "gemGrid");
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[row].length; col++) {
                grid[row][col] = bag[(row + col) % 5];
            }
        }
        return grid;
    }

    /** The board's back buffer, which tick() draws each frame into. */
    static Image boardFrame() throws Exception {
        return (Image) field(GemBoardCanvas.class, "backBuffer").get(null);
    }

    /** The colour of one pixel of an image. */
    static int pixel(Image image, int x, int y) {
        int[] argb = new int[1];
        image.getRGB(argb, 0, 1, x, y, 1, 1);
        return argb[0];
    }

    static Field field(Class type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    static int getInt(Object target, String name) throws Exception {
        return ((Integer) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    static Object call(Object target, String name, Class[] types, Object[] args) throws Exception {
        Method method = target.getClass().getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(target, args);
    }
}
