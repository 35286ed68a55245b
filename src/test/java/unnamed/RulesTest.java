/*
 * Exercises single rules of GemBoardCanvas on one shared board: matching and scoring through the
 * private checkMatches, the bar and the no-move reroll through addProgress, plus sparkle frames,
 * level goals, volume and the record stores of GameConfig, TaskProgress and SaveData. Private
 * members are reached by name through the harness helpers get, set, call and field. Since the
 * board lives for the whole class, static fields a test swaps (RandomUtil.random, SmsBilling.paid)
 * are put back in finally blocks, and the bar test leaves the bar full again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import billing.SmsBilling;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, on one board in play; each test sets the state it needs.
 */
public class RulesTest extends GameHarness {
    static GemBoardCanvas board;

    /**
     * Runs once for the class, so state left by one test is what the next one starts from.
     */
    @BeforeClass
    public static void play() throws Exception {
        board = boardDrivenByTest();
        playSettled(board);
    }

    /**
     * Runs checkMatches(true) and returns whether a run was found; as the tests below show, found
     * cells turn into -1 holes and are scored during the call.
     */
    static boolean matches() throws Exception {
        return ((Boolean) call(board, "checkMatches", new Class[] {boolean.class}, new Object[] {Boolean.TRUE})).booleanValue();
    }

    /**
     * Runs the private addProgress; the reroll test calls it with 0 only to trigger the no-move
     * check it performs.
     */
    static void addProgress(int amount) throws Exception {
        call(board, "addProgress", new Class[] {int.class}, new Object[] {Integer.valueOf(amount)});
    }

    /** A board without moves, but (0,0), (1,0), (2,0) of one kind. */
    static int[][] columnOfThree() throws Exception {
        int[][] grid = setNoMoveBoard(board);
        // Copying (0,0) into (1,0) and (2,0) makes a run of three along the first index on an
        // otherwise move-free layout.
        grid[1][0] = grid[0][0];
        grid[2][0] = grid[0][0];
        return grid;
    }

    @Test
    public void scoringUsesTheChainMultiplierAndTheStarKind() throws Exception {
        columnOfThree();
        set(board, "starGem", Integer.valueOf(-1));
        set(board, "comboMultiplier", Integer.valueOf(2));
        // Three gems at multiplier 2 with no star kind score 3 * 20, so a gem is worth 10 times
        // the multiplier; the multiplier then rises by one, to 3.
        int score = getInt(board, "totalScore");
        assertTrue(matches());
        assertEquals(score + 3 * 20, getInt(board, "totalScore"));
        assertEquals(3, getInt(board, "comboMultiplier"));

        // Second case: the run's kind is now the star kind, and the multiplier is back to 1.
        int[][] grid = columnOfThree();
        set(board, "starGem", Integer.valueOf(grid[0][0]));
        set(board, "comboMultiplier", Integer.valueOf(1));
        // Kept so the finally block can hand the original generator back to later tests.
        Object random = field(RandomUtil.class, "random").get(null);
        // nextInt(n) always returns n - 1, the top value, so any random star bonus takes its
        // largest roll.
        field(RandomUtil.class, "random").set(null, new Random() {
            public int nextInt(int n) {
                return n - 1;
            }
        });
        try {
            score = getInt(board, "totalScore");
            assertTrue(matches());
            // 3 * (10 + 30): each gem earns 10 at multiplier 1 plus a star bonus of 30 on the top
            // roll.
            assertEquals(score + 3 * (10 + 30), getInt(board, "totalScore"));
        } finally {
            field(RandomUtil.class, "random").set(null, random);
        }
    }

    @Test
    public void runsAlongBothIndexesAreFound() throws Exception {
        int[] bag = (int[]) get(board, "gemBag");
        int[][] grid = setNoMoveBoard(board);
        // The no-move layout must hold no run before the two runs are painted in.
        assertFalse(matches());
        // grid[3][0..2] is a run along the second index and grid[0..2][6] one along the first, so
        // both scan directions are covered and the runs share no cell.
        for (int i = 0; i < 3; i++) {
            grid[3][i] = bag[0];
            grid[i][6] = bag[1];
        }
        int cleared = getInt(board, "gemsCleared");
        int[] histogram = (int[]) ((int[]) get(board, "matchHistogram")).clone();
        assertTrue(matches());
        int holes = 0;
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[row].length; col++) {
                holes += grid[row][col] == -1 ? 1 : 0;
            }
        }
        // Only the six painted cells may become holes.
        assertEquals(6, holes);
        for (int i = 0; i < 3; i++) {
            assertEquals(-1, grid[3][i]);
            assertEquals(-1, grid[i][6]);
        }
        // gemsCleared rises by one for the whole call, while matchHistogram counts one run for
        // each of the two kinds.
        assertEquals(cleared + 1, getInt(board, "gemsCleared"));
        assertEquals(histogram[bag[0]] + 1, ((int[]) get(board, "matchHistogram"))[bag[0]]);
        assertEquals(histogram[bag[1]] + 1, ((int[]) get(board, "matchHistogram"))[bag[1]]);
    }

    @Test
    public void boardWithoutMovesIsRerolled() throws Exception {
        int[][] grid = setOneMoveBoard(board);
        int[][] kept = new int[grid.length][];
        for (int row = 0; row < grid.length; row++) {
            kept[row] = (int[]) grid[row].clone();
        }
        // A board that still has a move must be left exactly as it was.
        addProgress(0);
        assertTrue(java.util.Arrays.deepEquals(kept, grid));
        // grid is reused: the no-move layout is written into the same arrays, so kept is copied
        // again before the check.
        setNoMoveBoard(board);
        for (int row = 0; row < grid.length; row++) {
            kept[row] = (int[]) grid[row].clone();
        }
        addProgress(0);
        // Any change counts as a reroll here; whether the new board has a move is not checked.
        assertFalse(java.util.Arrays.deepEquals(kept, grid));
    }

    @Test
    public void sparkleEndsOnItsLastFrame() throws Exception {
        setOneMoveBoard(board);
        int[][] state = (int[][]) get(board, "gemState");
        // State 2 marks a sparkling cell; one tick carries it into the sprite grid.
        state[3][3] = 2;
        board.tick();
        GemSprite sprite = GemSpriteGrid.getInstance().getSprites()[3][3];
        // The sprite animation is kind * 4 + state, e.g. kind 5 sparkling gives 5 * 4 + 2 = 22.
        assertEquals((((int[][]) get(board, "gemGrid"))[3][3] << 2) + 2, getInt(sprite, "animation"));
        // Bounded at 50 ticks so a sparkle that never ends fails the assert below instead of
        // hanging.
        for (int frame = 0; frame < 50 && state[3][3] == 2; frame++) {
            board.tick();
        }
        assertEquals(0, state[3][3]);
    }

    @Test
    public void barIsClampedToZeroAndTheTarget() throws Exception {
        setOneMoveBoard(board);
        // 1000 overshoots in both directions: the value stops at progressTarget going up and at 0
        // going down.
        addProgress(1000);
        assertEquals(board.progressTarget, board.progressValue);
        addProgress(-1000);
        assertEquals(0, board.progressValue);
        // Refills the bar so the shared board is not left empty, which the paid revive test shows
        // leads toward game over.
        board.progressValue = board.progressTarget;
    }

    @Test
    public void paidReviveRefillsTheBar() throws Exception {
        setOneMoveBoard(board);
        // SmsBilling.purchase returns this flag, so the revive offered at an empty bar succeeds.
        field(SmsBilling.class, "paid").set(null, Boolean.TRUE);
        try {
            board.progressValue = 0;
            set(board, "secondTimer", Long.valueOf(0L));
            // Two ticks pass before the bar is checked as full again.
            board.tick();
            board.tick();
            assertEquals(board.progressTarget, board.progressValue);
            assertFalse(((Boolean) get(board, "gameOverShown")).booleanValue());
        } finally {
            // Reset in finally so no other test sees purchases succeed.
            field(SmsBilling.class, "paid").set(null, Boolean.FALSE);
        }
    }

    /** Sets what each level's goal reads, to just meet it. */
    static void meetGoal(int level) throws Exception {
        int[] bag = (int[]) get(board, "gemBag");
        int[] counts = (int[]) get(board, "displayCounts");
        // Each case writes just the counter that level's goal reads at its exact threshold, e.g.
        // 10 of every bag kind for level 1 and 30 for level 2.
        switch (level) {
            case 1:
            case 2:
            case 14:
                // Level 14 starts at bag[1], so its goal is met without any of the first kind.
                for (int i = level == 14 ? 1 : 0; i < bag.length; i++) {
                    counts[bag[i]] = level == 1 ? 10 : 30;
                }
                break;
            case 3:
                counts[bag[getInt(board, "targetGemA")]] = 20;
                break;
            case 4:
                for (int i = 0; i < bag.length; i++) {
                    // Level 4 leaves targetGemC at 19 while the rest reach 20, so that kind is
                    // kept below the others' count.
                    counts[bag[i]] = i == getInt(board, "targetGemC") ? 19 : 20;
                }
                break;
            case 5:
                ((int[]) get(board, "matchHistogram"))[bag[getInt(board, "targetGemC")]] = 1;
                break;
            case 7:
                ((int[]) get(board, "bonusGems"))[1] = 4;
                break;
            case 11:
                // Level 11 reads the bar itself; two below the target is enough.
                board.progressValue = board.progressTarget - 2;
                break;
            case 12:
                set(board, "bonusGems", new int[] {1, 2});
                break;
            default:
                // Default covers levels 6, 8, 9, 10, 13 and 15, indexed by level - 6; e.g. level 9
                // picks index 3, pointsEarned = 1000. Empty names and zero goals only fill the
                // slots of levels handled above.
                String[] names = {"matchTotal", "", "comboStreak", "pointsEarned", "gemsCleared", "", "", "bigMatches", "", "pointsSinceBonus"};
                int[] goals = {30, 0, 7, 1000, 10, 0, 0, 15, 0, 3000};
                set(board, names[level - 6], Integer.valueOf(goals[level - 6]));
                break;
        }
        // Mirrors displayCounts into clearedCounts so a count-based goal is met whichever array it
        // reads.
        System.arraycopy(counts, 0, (int[]) get(board, "clearedCounts"), 0, counts.length);
    }

    @Test
    public void eachLevelHasItsGoal() throws Exception {
        setOneMoveBoard(board);
        for (int level = 1; level <= 15; level++) {
            set(board, "level", Integer.valueOf(level));
            set(board, "displayCounts", new int[7]);
            set(board, "clearedCounts", new int[7]);
            set(board, "matchHistogram", new int[7]);
            set(board, "bonusGems", new int[2]);
            // Zeroing every counter each pass keeps a goal met at one level from carrying into the
            // next.
            String[] counters = {"matchTotal", "comboStreak", "pointsEarned", "gemsCleared", "bigMatches", "pointsSinceBonus"};
            for (int i = 0; i < counters.length; i++) {
                set(board, counters[i], Integer.valueOf(0));
            }
            // Half a bar is neither empty nor full, so it neither drains toward game over nor
            // meets level 11 early.
            board.progressValue = board.progressTarget / 2;
            set(board, "secondTimer", Long.valueOf(0L));
            set(board, "levelComplete", Boolean.FALSE);
            set(board, "transitionActive", Boolean.FALSE);
            set(board, "fadeIndex", Integer.valueOf(0));
            set(board, "dropOffsets", new int[7][8][2]);
            // A tick with nothing met must neither complete the level nor start a transition.
            board.tick();
            assertFalse("level " + level, ((Boolean) get(board, "levelComplete")).booleanValue()
                    || ((Boolean) get(board, "transitionActive")).booleanValue());
            meetGoal(level);
            board.tick();
            // Level 15 ends by starting a transition rather than setting levelComplete.
            assertTrue("level " + level, ((Boolean) get(board, level == 15 ? "transitionActive" : "levelComplete")).booleanValue());
        }
    }

    @Test
    public void volumeIsClampedToZeroToHundred() throws Exception {
        // setVolume clamps into the sound thread: 250 reads back as 100 and -100 as 0.
        call(board, "setVolume", new Class[] {int.class}, new Object[] {Integer.valueOf(250)});
        assertEquals(100, getInt(SoundManager.getInstance().getSoundThread(), "volume"));
        call(board, "setVolume", new Class[] {int.class}, new Object[] {Integer.valueOf(-100)});
        assertEquals(0, getInt(SoundManager.getInstance().getSoundThread(), "volume"));
    }

    @Test
    public void recordStoresReadBackWhatTheyWrote() throws Exception {
        GameConfig.getInstance().setValue(7);
        TaskProgress.getInstance().increment(5, 1);
        // Compared after reload rather than as a fixed number, since increment(5, 1) may add to an
        // earlier stored value.
        int reward = TaskProgress.getInstance().getCounter5();
        SaveData.getInstance().setLevel(1);
        SaveData.getInstance().setCoins(5);
        Class[] stores = {GameConfig.class, TaskProgress.class, SaveData.class};
        // Dropping each singleton and its open record store makes getInstance build a fresh one
        // that must load the values back from storage.
        for (int i = 0; i < stores.length; i++) {
            field(stores[i], "instance").set(null, null);
            field(stores[i], "recordStore").set(null, null);
        }
        assertEquals(7, GameConfig.getInstance().getValue());
        assertEquals(reward, TaskProgress.getInstance().getCounter5());
        assertTrue(TaskProgress.getInstance().hasProgress());
        assertEquals(1, SaveData.getInstance().getLevel());
        assertEquals(5, SaveData.getInstance().getCoins());
    }
}
