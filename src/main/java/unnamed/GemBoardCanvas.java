/*
 * Runs a match-three gem game on a MIDP GameCanvas: a title menu with fading panels, a board of
 * gem cells, a pause screen, and level-intro, level-complete, failure and final-win overlays.
 * tick() is the frame step. It advances the counted timers, the held-key cursor moves, refill
 * detection, match checks, the per-level goal test and the empty-bar loss test, then repaints and
 * sleeps out the rest of a 20 ms frame. paint() renders into a static back buffer through
 * renderFrame, which also moves the game on: it refills cells, resolves swaps, scores bonus gems
 * and starts levels while drawing. Key callbacks change the scene, menu and cursor state that both
 * paths read, much of it in static fields that all instances share.
 */
package unnamed;

import com.rain.hywl.dwzs.DWZSmainMIDP;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * In every board array the first index is drawn along x and the second along y. Cell [r][c] puts
 * its gem sprite at x = r*28+36 and y = c*28+99, so a larger second index is lower on the screen.
 * Second index 0 is the top row, where refills enter. The method names
 * moveCursorUp/Down/Left/Right follow the indices, not the screen direction.
 */
public final class GemBoardCanvas extends GameCanvas {
    /**
     * Static, so the tutorial dialog state is shared by every instance. While it is true, scene 2
     * draws only the dialog, and the soft and select keys page through it instead of pausing or
     * selecting.
     */
    private static boolean dialogOpen = false;
    private static boolean introShown = false;
    /**
     * 0 is the yes/no tutorial prompt and 1 is the paged teacher screens. Each place that opens
     * the dialog sets it back to 0.
     */
    private static int dialogStep = 0;
    private int[][] gridCache;
    /**
     * The four pending values hold -1 until set. Each soft-key press copies any value other than
     * -1 into its live field and resets it. The pause menu sets pendingScene to 2 when it opens a
     * title panel, so the next soft key returns to play.
     */
    private static int pendingScene = -1;
    private static int pendingSubScene = -1;
    private static int pendingMenuStep = -1;
    private static int pendingMenuCursor = -1;
    /**
     * 1 is the title menu, 2 is play and 3 is the pause screen, which shares the play drawing
     * path. keyReleased and keyRepeated also list a scene 0 that does nothing.
     */
    private static int scene;
    /**
     * 0 plays the short banner intro on the title and 1 is the live menu. goToTitle and the paths
     * that return to the title set it back to 0, so the intro replays each time.
     */
    private static int menuStep;
    /**
     * Title item index kept in 0..5 by changeMenuItem. It picks the menu word image and, on
     * select, the panelMode to open.
     */
    private static int menuSelection;
    /**
     * -1 means no title panel is open. 0 starts level 1, 1 starts at the level saved in
     * GameConfig, 2 is the volume prompt, 3 and 4 are the gameInfo and controlsHelp text pages, 5
     * is the exit prompt and 7 is the antique collection grid. 6 draws nothing.
     */
    private static int panelMode;
    /**
     * Set when the exit panel opens. A left soft key on the title then calls destroyApp, and a
     * right soft key clears it.
     */
    private boolean exitRequested = false;
    /**
     * Pause-screen confirm overlay. A left soft key while it is set goes to the title, and a right
     * soft key clears it and resumes play.
     */
    private boolean confirmExit = false;
    /**
     * Scroll offsets of the tiled background. Each drawBackground call moves them one pixel up and
     * left, and each wraps back to 0 after a full tile.
     */
    private int bgOffsetX = 0;
    private int bgOffsetY = 0;
    private static int menuCursor;
    /**
     * Receives showScreen(3) at the level-3 gate in startLevel, showScreen(4) the first time the
     * bar empties, and destroyApp on exit.
     */
    private DWZSmainMIDP midlet;
    /**
     * Static off-screen image of the canvas size at construction. Every frame is drawn here first
     * and then copied by paint in one drawImage, and canvasWidth and canvasHeight are read from
     * it.
     */
    private static Image backBuffer;
    private static Graphics backBufferGraphics;
    private static int canvasWidth;
    private static int canvasHeight;
    /**
     * Normal gem kinds are 0..6 in gemGrid and -1 is an empty cell. Values from gemKinds << 2 (28)
     * up are bonus gems. Sprite frames use four per normal kind, which is why bonus values start
     * past 4 * 7.
     */
    private static int gemKinds = 7;
    /**
     * Sizes of the first and second board index. resetGame allocates every board array from them.
     */
    public static int boardRows = 7;
    public static int boardCols = 8;
    /**
     * The five kinds in play this level, consecutive modulo gemKinds. Refills, the reshuffle, the
     * HUD counters and every level goal draw only from these.
     */
    private static int[] gemBag;
    private int scrollX;
    private int scrollY;
    /**
     * Random index into the logo images drawn behind the board, rerolled by resetGame and on each
     * new level.
     */
    private int bgImageIndex;
    /**
     * One cell pitch is tileSize + tileGap = 28 px. The +36/+99 sprite, +17/+65 cursor, +23/+76
     * blast and +27/+70 popup offsets all place their layers on that same pitch.
     */
    private int tileGap;
    private int tileSize;
    /**
     * -1 marks an empty cell. Play code clears cells by writing -1 and leaves refilling to the
     * cascade that tick detects.
     */
    private int[][] gemGrid;
    /**
     * 0 draws a gem's plain frame and 2 plays its third frame group. tick sets 2 at random and
     * renderFrame returns it to 0 when the sprite reaches its last frame.
     */
    private int[][] gemState;
    /**
     * checkMatches sets 1 on every cell of a run of three. The mark is cleared only when that
     * cell's gem is removed, and a marked cell does not show the cursor highlight frame.
     */
    private int[][] matchMarks;
    /**
     * True from the tick that finds an empty cell until the slide offset runs out. While it is
     * true, no new drop targets are chosen, select is ignored and tick's match check waits.
     */
    private boolean cascading;
    /**
     * For each first index, the smallest second index holding -1, or -1 if there is none. That gap
     * is filled in one shift and every gem above it slides down into place.
     */
    private int[] dropTargetRows;
    /**
     * dropOffset starts at one pitch (28 px) and shrinks by dropSpeed 4 per frame, so one refill
     * step slides for seven frames. Gems above the gap are drawn that far above their slot.
     */
    private int dropSpeed;
    private int dropOffset;
    /**
     * Counted seconds until the next random burst of gemState 2. specialInterval is rerolled to 2
     * or 3 after each burst.
     */
    private int specialCounter;
    private int specialInterval;
    /**
     * Cleared gems of this kind earn a random extra 0, 10, 20 or 30 points. The kind is also drawn
     * large on the level intro.
     */
    private int starGem;
    /**
     * Logical cursor cell. cursorDrawX/Y trail it in pixels, and cursorMoving stays true until
     * they reach it, which blocks further moves.
     */
    private int cursorRow;
    private int cursorCol;
    private int cursorDrawX;
    private int cursorDrawY;
    private int cursorSpeed;
    private boolean cursorMoving;
    /**
     * Toggled by select. The next direction key consumes it and, if the cursor actually moved to a
     * neighbour, arms a swap with that neighbour.
     */
    private boolean selectPressed;
    /**
     * True while two gems slide toward each other's cells. The grid values are exchanged only when
     * both sprites arrive.
     */
    private boolean gemSelected;
    /**
     * Marks the return leg of a swap that made no match, so the arrival swaps the values back
     * without checking again.
     */
    private boolean swapFailed;
    /**
     * checkPending lets tick's non-forced checkMatches scan once after a refill has finished.
     * wasDropping records that one was in progress.
     */
    private boolean checkPending;
    private boolean wasDropping;
    /**
     * Pixels per frame for the swap slide and the cursor. Both are 5 here, so a 28 px step takes
     * five 5 px moves plus three 1 px moves, eight frames.
     */
    private int fastCursorSpeed;
    private int slowCursorSpeed;
    /**
     * Frames per cursor image step. The cursor image changes when animTick passes animFrameDelay,
     * so once every five frames.
     */
    private int animFrameDelay;
    private int animTick;
    private int animFrame;
    /**
     * Cell 1 is the cell the cursor left and cell 2 the cell it entered. swapX/Y are the live
     * sprite positions, and each target is the other cell's start.
     */
    private int swapRow1;
    private int swapCol1;
    private int swapRow2;
    private int swapCol2;
    private int swapX1;
    private int swapY1;
    private int swapX2;
    private int swapY2;
    private int targetX1;
    private int targetY1;
    private int targetX2;
    private int targetY2;
    /**
     * Set by keyRepeated and all cleared by any key release in play. Each tick, every set flag
     * repeats the move its key makes on a press.
     */
    private boolean leftHeld;
    private boolean upHeld;
    private boolean downHeld;
    private boolean rightHeld;
    /**
     * Per-cell blast after a clear. [0] is the active flag, [1] the extra frames per image (2, so
     * one image every 3 frames), [2] the frame tick and [3] the image index.
     */
    private int[][][] gemAnims;
    /**
     * Per-cell score popup. [0] is active and [1] is the frame delay. [2] is the tick and [3] the
     * rise so far, in 5 px steps. [4] is the rise limit of 20 and [5] the points shown. It ends
     * after 4 steps, 12 frames.
     */
    private int[][][] pointPopups;
    /**
     * Hint marker per cell, with the same layout as gemAnims. It steps through animSequence and is
     * set by hasNoMoves(false).
     */
    private int[][][] cellAnims;
    /**
     * Thirty-four steps over hint images 0..3 in a rising and falling order. At 3 frames a step,
     * one hint marker lasts 102 frames.
     */
    private int[] animSequence;
    /**
     * Hint charges, drawn as icons in the HUD. Key 1 spends one. Levels 4, 8 and 12 give one back,
     * capped at 3.
     */
    private int lives;
    /**
     * The bar is full at progressTarget = progressLimit - 3 * level: 99 at level 1 and 57 at level
     * 15. It loses 1 per counted second and gains 1 per cleared gem, and reaching 0 ends play.
     */
    private int progressLimit;
    public int progressTarget;
    public int progressValue;
    /**
     * Each frame with a positive amount moves pendingProgressStep of it into addProgress.
     */
    private int pendingProgress;
    private int pendingProgressStep;
    /**
     * maxLevel caps level in startLevel, and reaching the goal at maxLevel shows the final win
     * panel instead of the next level.
     */
    private int maxLevel;
    private int level;
    /**
     * displayedScore climbs 2 per frame toward totalScore, so the HUD counts up after each clear.
     */
    private int totalScore;
    private int displayedScore;
    /**
     * Reset to 1 by select. Each scan that finds a run raises it, so chained clears from one move
     * pay basePoints times the current multiplier.
     */
    private int comboMultiplier;
    private int basePoints;
    /**
     * Gems cleared per kind this level. displayCounts climbs 1 per frame toward them, and the HUD
     * and the level goals read displayCounts, so a goal is met a few frames after the clear.
     */
    private int[] clearedCounts;
    private int[] displayCounts;
    private int[] goalReached;
    /**
     * Full-screen fade of seven frames. State changes wait for isFadeDone, so they happen while
     * the mask is fully opaque.
     */
    private boolean transitionActive;
    private int transitionFrames;
    private int transitionTick;
    private int[] fadeAlphas;
    private int fadeIndex;
    /**
     * Frame tables for the end panels. resultIndex indexes all of them, and each is held at its
     * last entry once the index passes its length.
     */
    private int[] xLimits;
    private int[] sucWordFrames;
    private int[] errWordFrames;
    private int[] haveTaskFrames;
    private int[] alphaSteps;
    /**
     * Cap for resultIndex on the failure panel.
     */
    private int maxResultIndex;
    /**
     * Set by tick when a level below maxLevel meets its goal. It freezes the board pass and runs
     * drawLevelComplete until the next level starts.
     */
    private boolean levelComplete;
    private int bonusCounter;
    private int panelTick;
    private int resultIndex;
    /**
     * Recomputed each tick: true only while the bar sits at 0 after the first zero has been
     * reported to the midlet.
     */
    private boolean gameOverShown;
    /**
     * Y positions for the four title icons during the title intro. A and C match, and B and D
     * match, so pairs move in step.
     */
    private int[] iconOffsetsA;
    private int[] iconOffsetsB;
    private int[] iconOffsetsC;
    private int[] iconOffsetsD;
    /**
     * Y position of the antique button during the title intro.
     */
    private int[] dropPathY;
    /**
     * bannerIndex jumps by 10 per step, so of the 19 entries only 0 and 10 are used before
     * menuStep becomes 1.
     */
    private int bannerFrameDelay;
    private int bannerTick;
    private int bannerIndex;
    private int bannerLength;
    /**
     * Y tables for the bobbing title icons, stepped every 4 frames. menuBounceD also sets the
     * pause arrows' sway.
     */
    private int[] menuBounceA;
    private int[] menuBounceB;
    private int[] menuBounceC;
    private int[] menuBounceD;
    private int bounceDelay;
    private int bounceTick;
    private int bounceIndex;
    private int bounceLength;
    /**
     * Arrow animation beside the title panel, one image per 4 frames, wrapping over the arrow
     * images.
     */
    private int sparkleDelay;
    private int sparkleTick;
    private int sparkleFrame;
    /**
     * Pause-arrow sway timing, one step of menuBounceD every 4 frames.
     */
    private int menuFrameDelay = 3;
    private int menuTick = 0;
    private int menuBounceIndex = 0;
    /**
     * Gameplay frames before two bonus gems appear, 100 to 149. drawPauseMenu counts them.
     */
    private int spawnTarget;
    private int spawnCounter;
    /**
     * Value given to the next bonus gem, 28 to 33 at start and increased per placed gem. Its value
     * minus 27 is the antique number credited and stored. For example, 30 credits antique 3 and
     * draws antique image 2.
     */
    private int nextGemId;
    /**
     * Two slots of collected antique numbers, with 0 meaning empty. They are filled in order when
     * bonus gems leave the board.
     */
    private int[] bonusGems;
    /**
     * Allocated when bonus gems spawn and indexed by gem value % 3. [0] is a threshold of 0, [1]
     * the tick, [2] the lift step of 3, [3] the limit of 56 and [4] the lift so far. Gems whose
     * values share a remainder share one counter.
     */
    private int[][] bonusCounters;
    /**
     * Indexes into gemBag, not kinds. B is always different from A. Levels 3, 4 and 5 use them.
     */
    private int targetGemA;
    private int targetGemB;
    private int targetGemC;
    /**
     * Per-level statistics read by the level goals in tick. startLevel zeros them for each new
     * level.
     */
    private int[] matchHistogram;
    private int matchTotal;
    private int comboStreak;
    private int pointsEarned;
    private int gemsCleared;
    private int bigMatches;
    private int pointsSinceBonus;
    /**
     * Set at the fade midpoint after the final level's goal is met. It shows drawResults, which
     * returns to the title after 30 frames.
     */
    private boolean levelWon;
    /**
     * Level start overlay. It blocks board input and progress changes until select clears it.
     */
    private boolean showingIntro;
    private int introFrame;
    private int introTick;
    /**
     * X positions per intro frame. The level banner slides in from the left, the star banner from
     * the right, and both stop at entry 12 or 13.
     */
    private int[] bannerX;
    private int[] starBannerX;
    private int[] bannerAlphas;
    private int bannerStep;
    private boolean showStars;
    /**
     * X positions per frame on the level-complete antique panel. The label and the two antiques
     * slide in at different times.
     */
    private int[] labelXs;
    private int[] bonusSlotXA;
    private int[] bonusSlotXB;
    /**
     * Title eye animation. hintTick counts frames, an eye shows for the first fifth of each
     * 31-frame cycle, and hintGem picks which eye.
     */
    private int hintDuration;
    private int hintTick;
    private boolean showHint;
    private int hintGem;
    /**
     * True while the drawn bar is narrower than 27 px, which makes every gem on the board jitter
     * by one pixel.
     */
    private boolean lowProgress;
    /**
     * Per-cell ±1 px jitter, redrawn for the whole board every 2 frames while lowProgress holds.
     */
    private int[][][] gemJitter;
    private int jitterTick;
    private int jitterDelay;
    /**
     * Centre points for the level-complete fall. The y offset is +85, where live sprites use +99.
     */
    private int[][][] cellPositions;
    /**
     * [1] holds each cell's fall distance so far. dropped is set true each level-complete frame,
     * so the distance grows every frame.
     */
    private int[][][] dropOffsets;
    private boolean dropped;
    /**
     * [0] is the kind drawn and [1] a fall speed of 5..8 px per frame. Both are filled once per
     * level end while fallingReady is false.
     */
    private int[][][] fallingGems;
    private boolean fallingReady;
    /**
     * Makes the empty-bar handoff to midlet screen 4 happen once. Later ticks at zero show the
     * failure panel, and startLevel clears the flag.
     */
    public boolean exitSent = false;
    /**
     * Current teacher page, 0..3. The last page shows a different button image.
     */
    private int dialogTick = 0;
    private int dialogLength = 4;
    /**
     * Target frame time. tick sleeps the remainder, and the counted timers add this fixed step
     * rather than real time, so 50 ticks make one counted second.
     */
    private long frameMillis = 20L;
    private long secondTimer = 0L;
    private long comboTimer = 0L;

    /**
     * Builds the canvas in full-screen mode with a back buffer the size of the screen, then sets
     * up the title. startLevel(true) calls resetGame again with initial false, which keeps the
     * title state from the first call and raises the intro flag for later.
     */
    public GemBoardCanvas(DWZSmainMIDP app) {
        // A false argument means GameCanvas keeps delivering key events to keyPressed, keyReleased
        // and keyRepeated.
        super(false);
        super.setFullScreenMode(true);
        midlet = app;
        backBufferGraphics = (backBuffer = Image.createImage(getWidth(), getHeight())).getGraphics();
        canvasWidth = backBuffer.getWidth();
        canvasHeight = backBuffer.getHeight();
        resetGame(true);
        startLevel(true);
    }

    /**
     * Rebuilds every board array and per-level table with level-1 values, and empties the board so
     * the first ticks refill it. With initial true it also resets the title state. With false,
     * from startLevel(true), scene and menu state are left as they are.
     */
    private void resetGame(boolean initial) {
        scrollX = 0;
        scrollY = 0;
        // The bag must be filled before starGem and the target indexes are drawn from it further
        // down.
        gemBag = new int[5];
        shuffleGemBag();
        if (initial) { // 程序启动时显示的画面
            scene = 1;
            menuSelection = 0;
            menuCursor = 0;
            menuStep = 0;
            panelMode = -1;
            transitionActive = false;
            transitionFrames = 0;
            transitionTick = 0;
            // Fade alpha per frame. It rises to opaque on step 3 and falls back over seven frames,
            // and isFadeDone treats step 3 onward as covered.
            fadeAlphas = new int[]{0, 75, 165, 255, 255, 165, 75};
            fadeIndex = 0;
        }
        bgImageIndex = RandomUtil.nextInt(ImageBank.getInstance().getGameLogos().length);
        gemGrid = new int[boardRows][boardCols];
        for (int row = 0; row < boardRows; row++) {
            for (int col = 0; col < boardCols; col++) {
                gemGrid[row][col] = -1;
            }
        }
        gridCache = new int[boardRows][boardCols];
        for (int row = 0; row < boardRows; row++) {
            for (int col = 0; col < boardCols; col++) {
                gridCache[row][col] = -1;
            }
        }
        gemState = new int[boardRows][boardCols];
        matchMarks = new int[boardRows][boardCols];
        tileSize = 27;
        tileGap = 1;
        cascading = false;
        dropTargetRows = new int[boardRows];
        dropSpeed = 4;
        dropOffset = tileSize + tileGap;
        specialCounter = 0;
        specialInterval = 3;
        cursorRow = 0;
        cursorCol = 0;
        // Cell (0, 0) gives the cursor image a top-left of 17, 65, the corner of the board clip
        // rectangle.
        cursorDrawX = cursorRow * tileSize + cursorRow * tileGap + 17;
        cursorDrawY = cursorCol * tileSize + cursorCol * tileGap + 65;
        leftHeld = false;
        upHeld = false;
        downHeld = false;
        rightHeld = false;
        checkPending = false;
        wasDropping = false;
        cursorMoving = false;
        selectPressed = false;
        gemSelected = false;
        swapFailed = false;
        slowCursorSpeed = 5;
        fastCursorSpeed = 5;
        cursorSpeed = slowCursorSpeed;
        swapRow1 = 0;
        swapCol1 = 0;
        swapRow2 = 0;
        swapCol2 = 0;
        swapX1 = 0;
        swapY1 = 0;
        swapX2 = 0;
        swapY2 = 0;
        targetX1 = 0;
        targetY1 = 0;
        targetX2 = 0;
        targetY2 = 0;
        lives = 3;
        maxLevel = 15;
        level = 1;
        starGem = gemBag[RandomUtil.nextInt(gemBag.length)];
        clearedCounts = new int[gemKinds];
        displayCounts = new int[gemKinds];
        goalReached = new int[gemKinds];
        totalScore = 0;
        displayedScore = 0;
        comboMultiplier = 1;
        basePoints = 10;
        progressLimit = 102;
        // At level 1 the target is 102 - 3 = 99, and the bar starts full.
        progressTarget = progressLimit - level * 3;
        progressValue = progressTarget;
        pendingProgress = 0;
        pendingProgressStep = 2;
        animFrameDelay = 4;
        animTick = 0;
        animFrame = 0;
        animSequence = new int[]{0, 1, 2, 3, 2, 1, 0, 1, 2, 3, 2, 1, 0, 1, 2, 3, 2, 1, 0, 1, 2, 3, 2, 1, 0, 1, 2, 3, 2, 1, 0, 1, 2, 3};
        // [1] = 2 makes each marker step last 3 frames, because a step advances only once the tick
        // exceeds [1].
        cellAnims = new int[boardRows][boardCols][4];
        for (int row = 0; row < boardRows; row++) {
            for (int col = 0; col < boardCols; col++) {
                cellAnims[row][col][0] = 0;
                cellAnims[row][col][1] = 2;
                cellAnims[row][col][2] = 0;
                cellAnims[row][col][3] = 0;
            }
        }
        gemAnims = new int[boardRows][boardCols][4];
        for (int row = 0; row < boardRows; row++) {
            for (int col = 0; col < boardCols; col++) {
                gemAnims[row][col][0] = 0;
                gemAnims[row][col][1] = 2;
                gemAnims[row][col][2] = 0;
                gemAnims[row][col][3] = 0;
            }
        }
        pointPopups = new int[boardRows][boardCols][6];
        for (int row = 0; row < boardRows; row++) {
            for (int col = 0; col < boardCols; col++) {
                pointPopups[row][col][0] = 0;
                pointPopups[row][col][1] = 2;
                pointPopups[row][col][2] = 0;
                pointPopups[row][col][3] = 0;
                // A 20 px rise limit at 5 px per step ends each popup after four steps.
                pointPopups[row][col][4] = 20;
                pointPopups[row][col][5] = 0;
            }
        }
        // Bar ends for the end panels. The top bar runs from 0 to entry i and the bottom one from
        // entry 12 - i to the right edge. For example, i = 3 gives 0..60 on top and 180..width
        // below.
        xLimits = new int[]{0, 20, 40, 60, 80, 100, 120, 140, 160, 180, 200, 220, 240};
        sucWordFrames = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7, 8, 8, 8, 9, 9, 9};
        errWordFrames = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7, 8, 8, 8};
        haveTaskFrames = new int[]{0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 0};
        alphaSteps = new int[]{20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200, 210, 220, 230, 240, 255};
        maxResultIndex = 100;
        levelComplete = false;
        bonusCounter = 0;
        panelTick = 0;
        resultIndex = 0;
        gameOverShown = false;
        iconOffsetsA = new int[]{-20, -10, 0, 10, 20, 30, 40, 50, 59, 42, 57, 44, 55, 46, 53, 48, 51, 50, 51};
        iconOffsetsB = new int[]{-20, -10, 0, 10, 20, 30, 40, 50, 42, 59, 44, 57, 46, 55, 48, 53, 50, 51, 51};
        iconOffsetsC = new int[]{-20, -10, 0, 10, 20, 30, 40, 50, 59, 42, 57, 44, 55, 46, 53, 48, 51, 50, 51};
        iconOffsetsD = new int[]{-20, -10, 0, 10, 20, 30, 40, 50, 42, 59, 44, 57, 46, 55, 48, 53, 50, 51, 51};
        dropPathY = new int[]{317, 314, 312, 310, 308, 306, 304, 302, 300, 298, 296, 294, 292, 290, 288, 286, 284, 282, 280};
        bannerFrameDelay = 1;
        bannerTick = 0;
        bannerIndex = 0;
        bannerLength = 19;
        menuBounceA = new int[]{50, 49, 48, 49, 50, 51, 52, 53, 52, 51};
        menuBounceB = new int[]{50, 51, 52, 53, 52, 51, 50, 49, 48, 49};
        menuBounceC = new int[]{50, 49, 48, 49, 50, 51, 52, 53, 52, 51};
        menuBounceD = new int[]{50, 51, 52, 53, 52, 51, 50, 49, 48, 49};
        bounceDelay = 3;
        bounceTick = 0;
        bounceIndex = 0;
        bounceLength = 10;
        sparkleDelay = 3;
        sparkleTick = 0;
        sparkleFrame = 0;
        menuFrameDelay = 3;
        menuTick = 0;
        menuBounceIndex = 0;
        // Between 100 and 149 gameplay frames, counted in drawPauseMenu, before bonus gems drop
        // in.
        spawnTarget = RandomUtil.nextInt(50) + 100;
        spawnCounter = 0;
        // gemKinds << 2 is 28, so bonus values start at 28..33 and never collide with normal kinds
        // or their frame numbers.
        nextGemId = (gemKinds << 2) + RandomUtil.nextInt(6);
        bonusGems = new int[2];
        levelWon = false;
        showingIntro = false;
        introFrame = 0;
        introTick = 0;
        bannerX = new int[]{-40, -30, -20, -10, 0, 10, 20, 30, 40, 50, 60, 70, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80, 80};
        starBannerX = new int[]{240, 225, 210, 195, 180, 165, 150, 135, 110, 95, 85, 80, 78, 78, 78, 78, 78, 78, 78, 78, 78, 78, 78, 78};
        bannerAlphas = new int[]{20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200, 210, 220, 230, 240, 255};
        bannerStep = 0;
        showStars = false;
        labelXs = new int[]{10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120, 120};
        bonusSlotXA = new int[]{0, 20, 40, 60, 80, 100, 120, 120, 120, 120, 120, 120, 140, 160, 180, 200, 220, 240, 240, 240, 240, 240, 240, 240};
        bonusSlotXB = new int[]{-50, -50, -50, -50, -50, -50, 0, 20, 40, 60, 80, 100, 120, 120, 120, 120, 120, 120, 140, 160, 180, 200, 220, 240};
        targetGemA = RandomUtil.nextInt(gemBag.length);
        // Adding 1..4 to A modulo 5 never gives A back. For example, A = 4 with a roll of 0 gives
        // B = 0.
        targetGemB = (targetGemA + RandomUtil.nextInt(gemBag.length - 1) + 1) % gemBag.length;
        targetGemC = RandomUtil.nextInt(gemBag.length);
        matchHistogram = new int[gemKinds];
        matchTotal = 0;
        comboStreak = 0;
        pointsEarned = 0;
        gemsCleared = 0;
        bigMatches = 0;
        pointsSinceBonus = 0;
        hintDuration = 30;
        hintTick = 0;
        showHint = false;
        hintGem = 0;
        lowProgress = false;
        gemJitter = new int[boardRows][boardCols][2];
        jitterTick = 0;
        jitterDelay = 1;
        cellPositions = new int[boardRows][boardCols][2];
        for (int row = 0; row < boardRows; row++) {
            for (int col = 0; col < boardCols; col++) {
                // Same pitch as the sprites but 14 px higher on y. These are the centres the
                // end-of-level fall starts from.
                cellPositions[row][col][0] = row * tileSize + row * tileGap + 36;
                cellPositions[row][col][1] = col * tileSize + col * tileGap + 85;
            }
        }
        dropOffsets = new int[boardRows][boardCols][2];
        dropped = false;
        fallingGems = new int[boardRows][boardCols][2];
        fallingReady = false;
    }

    /**
     * Starts one past a random kind and takes gemBag.length consecutive kinds, wrapping past
     * gemKinds - 1 to 0. With 7 kinds and a start of 5 the bag is 6, 0, 1, 2, 3, so its five kinds
     * are always distinct.
     */
    private static void shuffleGemBag() {
        int kind = RandomUtil.nextInt(gemKinds);
        for (int i = 0; i < gemBag.length; i++) {
            kind++;
            if (kind >= gemKinds) {
                kind = 0;
            }
            gemBag[i] = kind;
        }
    }

    /**
     * Draws one frame of the current scene into g and advances every frame-counted animation along
     * the way. Calling it is therefore also a simulation step: refills, swap resolution, bonus-gem
     * scoring and level starts happen here. In scene 3 the board pass still runs under the pause
     * screen, so slides keep advancing while tick's checks are stopped.
     */
    private void renderFrame(Graphics g) {
        // Reset each frame because the text helpers measure with g.getFont().
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        switch (scene) {
            case 1:
                drawBackground(g);
                switch (menuStep) {
                    case 0:
                        // Full backdrop first. The four icons and the antique button are drawn
                        // over it.
                        g.drawImage(ImageBank.getInstance().getMenuBgs()[4], 0, 0, 0);
                        bannerTick++;
                        g.drawImage(ImageBank.getInstance().getMenuBgs()[0], 30, iconOffsetsA[bannerIndex], 3);
                        g.drawImage(ImageBank.getInstance().getMenuBgs()[1], 90, iconOffsetsB[bannerIndex] - 10, 3);
                        g.drawImage(ImageBank.getInstance().getMenuBgs()[2], 150, iconOffsetsC[bannerIndex] - 10, 3);
                        g.drawImage(ImageBank.getInstance().getMenuBgs()[3], 210, iconOffsetsD[bannerIndex], 3);
                        if (TaskProgress.getInstance().hasProgress()) {
                            g.drawImage(ImageBank.getInstance().getAntiqueBgs()[2], 10, dropPathY[bannerIndex], 0);
                        }
                        // bannerTick must exceed 1, so the index steps every second frame: 0, 10,
                        // then 20, which passes 19 and switches to the live menu after about four
                        // frames.
                        if (bannerTick > bannerFrameDelay) {
                            bannerIndex += 10;
                            if (bannerIndex >= bannerLength) {
                                menuStep = 1;
                                bannerIndex = 0;
                            }
                            bannerTick = 0;
                        }
                        break;
                    case 1:
                        // Panels that cover the screen skip the menu art and its animation
                        // counters, which then hold their places.
                        if (panelMode != 2 && panelMode != 3 && panelMode != 4 && panelMode != 6 && panelMode != 7) {
                            g.drawImage(ImageBank.getInstance().getMenuBgs()[4], 0, 0, 0);
                            bounceTick++;
                            hintTick++;
                            // hintDuration / 5 is 6. After each reset at tick 31 an eye is drawn
                            // for ticks 1 through 6 and hidden until the next reset.
                            if (hintTick > hintDuration / 5) {
                                showHint = false;
                            }
                            if (showHint) {
                                g.drawImage(ImageBank.getInstance().getEyeImages()[hintGem], UiStrings.eyePositions[hintGem][0],
                                        UiStrings.eyePositions[hintGem][1], 0);
                            }
                            if (hintTick > hintDuration) {
                                hintTick = 0;
                                showHint = true;
                                hintGem = RandomUtil.nextInt(ImageBank.getInstance().getEyeImages().length);
                            }
                            g.drawImage(ImageBank.getInstance().getMenuBgs()[0], 30, menuBounceA[bounceIndex], 3);
                            g.drawImage(ImageBank.getInstance().getMenuBgs()[1], 90, menuBounceB[bounceIndex] - 10, 3);
                            g.drawImage(ImageBank.getInstance().getMenuBgs()[2], 150, menuBounceC[bounceIndex] - 10, 3);
                            g.drawImage(ImageBank.getInstance().getMenuBgs()[3], 210, menuBounceD[bounceIndex], 3);
                            if (TaskProgress.getInstance().hasProgress()) {
                                // Label for key 3, which opens the collection panel, bobbing with
                                // the fourth icon's table above the antique button.
                                drawOutlinedText(g, ">> 3 <<",
                                        10 + (ImageBank.getInstance().getAntiqueBgs()[2].getWidth() - g.getFont().stringWidth(">> 3 <<")) / 2,
                                        227 + menuBounceD[bounceIndex] - g.getFont().getHeight(), 1, 255, 210, 0, 102,
                                        33, 3);
                                g.drawImage(ImageBank.getInstance().getAntiqueBgs()[2], 10, 277, 0);
                            }
                            if (bounceTick > bounceDelay) {
                                bounceIndex++;
                                if (bounceIndex >= bounceLength) {
                                    bounceIndex = 0;
                                }
                                bounceTick = 0;
                            }
                            // The word panel sits 30 px in from the right at the bottom edge. The
                            // word image for the current item goes inside it, and the two arrows
                            // flank it 110 px apart.
                            int panelX = canvasWidth - ImageBank.getInstance().getMenuBgs()[5].getWidth() - 30;
                            int panelY = canvasHeight - ImageBank.getInstance().getMenuBgs()[5].getHeight();
                            g.drawImage(ImageBank.getInstance().getMenuBgs()[5], panelX, panelY, 0);
                            g.drawImage(ImageBank.getInstance().getMenuWords()[menuSelection], panelX + 5, panelY + 14, 0);
                            int arrowY = panelY + 20;
                            int arrowX = panelX - 15;
                            sparkleTick++;
                            // TRANS_MIRROR flips the left arrow so both point inward at the panel.
                            g.drawRegion(ImageBank.getInstance().getArrows()[sparkleFrame], 0, 0,
                                    ImageBank.getInstance().getArrows()[sparkleFrame].getWidth(),
                                    ImageBank.getInstance().getArrows()[sparkleFrame].getHeight(), Sprite.TRANS_MIRROR, arrowX, arrowY, 3);
                            g.drawImage(ImageBank.getInstance().getArrows()[sparkleFrame], arrowX + 110, arrowY, 3);
                            if (sparkleTick > sparkleDelay) {
                                sparkleFrame++;
                                if (sparkleFrame >= ImageBank.getInstance().getArrows().length) {
                                    sparkleFrame = 0;
                                }
                                sparkleTick = 0;
                            }
                        }
                        switch (panelMode) {
                            case 0:
                                // The switch into play waits for the opaque midpoint of the fade
                                // started on select. It opens the tutorial prompt and clears the
                                // panel so this runs once.
                                if (transitionActive && isFadeDone()) {
                                    dialogOpen = true;
                                    dialogStep = 0;
                                    scene = 2;
                                    startLevel(true);
                                    panelMode = -1;
                                }
                                break;
                            case 1:
                                if (transitionActive && isFadeDone()) {
                                    dialogOpen = true;
                                    dialogStep = 0;
                                    scene = 2;
                                    startLevel(true);
                                    // Read after startLevel(true), because that call forces level
                                    // 1; the bar is then set up again for the saved level.
                                    level = GameConfig.getInstance().getValue();
                                    progressTarget = progressLimit - level * 3;
                                    // Level 11 starts with half a bar, matching startLevel.
                                    progressValue = 11 == level ? progressTarget / 2 : progressTarget;
                                    panelMode = -1;
                                }
                                break;
                            case 2: {
                                // Panels 2 to 7 draw nothing until the fade is past its opaque
                                // step, so the old screen stays under the mask until then.
                                if (transitionActive && !isFadeDone()) {
                                    break;
                                }
                                // Volume prompt. A left soft key plays sound at 100 and a right
                                // soft key at 0, and both close the panel.
                                int x = (canvasWidth - ImageBank.getInstance().getSoundBg().getWidth()) / 2;
                                int y = (canvasHeight - ImageBank.getInstance().getSoundBg().getHeight()) / 2 - 20;
                                g.drawImage(ImageBank.getInstance().getSoundBg(), x, y, 0);
                                drawOutlinedText(g, UiStrings.soundOptions[2],
                                        (canvasWidth - g.getFont().stringWidth(UiStrings.soundOptions[2])) / 2,
                                        canvasHeight / 2 - 10, 1, 255, 210, 0, 102, 33, 3);
                                drawOutlinedText(g, UiStrings.soundOptions[0], 10, canvasHeight - g.getFont().getHeight() - 5, 1,
                                        255, 210, 0, 102, 33, 3);
                                drawOutlinedText(g, UiStrings.soundOptions[1],
                                        canvasWidth - g.getFont().stringWidth(UiStrings.soundOptions[1]) - 10,
                                        canvasHeight - g.getFont().getHeight() - 5, 1, 255, 210, 0, 102, 33, 3);
                                break;
                            }
                            case 3:
                                if (transitionActive && !isFadeDone()) {
                                    break;
                                }
                                g.drawImage(ImageBank.getInstance().getHspsImages()[0], 0, 0, 0);
                                g.setColor(0, 0, 0);
                                TextDrawer.drawWrapped(g, UiStrings.gameInfo, 36, 57, 170, 187, 2, 0);
                                break;
                            case 4:
                                if (transitionActive && !isFadeDone()) {
                                    break;
                                }
                                g.drawImage(ImageBank.getInstance().getHspsImages()[0], 0, 0, 0);
                                g.setColor(0, 0, 0);
                                TextDrawer.drawWrapped(g, UiStrings.controlsHelp, 36, 57, 170, 187, 2, 0);
                                break;
                            case 5:
                                if (transitionActive && !isFadeDone()) {
                                    break;
                                }
                                g.setColor(0, 0, 0);
                                g.fillRect(0, 0, canvasWidth, canvasHeight);
                                // Exit prompt over black. A left soft key calls destroyApp because
                                // selecting this item also set exitRequested.
                                drawOutlinedText(g, UiStrings.exitPrompt,
                                        (canvasWidth - g.getFont().stringWidth(UiStrings.exitPrompt)) / 2,
                                        canvasHeight / 2 - g.getFont().getHeight(), 1, 255, 210, 0, 102, 33, 3);
                                drawOutlinedText(g, UiStrings.confirmOptions[0], 10, canvasHeight - g.getFont().getHeight() - 5, 1, 255,
                                        210, 0, 102, 33, 3);
                                drawOutlinedText(g, UiStrings.confirmOptions[1],
                                        canvasWidth - g.getFont().stringWidth(UiStrings.confirmOptions[1]) - 10,
                                        canvasHeight - g.getFont().getHeight() - 5, 1, 255, 210, 0, 102, 33, 3);
                                break;
                            case 6:
                                break;
                            case 7: {
                                if (transitionActive && !isFadeDone()) {
                                    break;
                                }
                                // Collection grid. Each of the seven TaskProgress counters above 0
                                // fills one slot with its antique, centred on the slot frame by
                                // half the frame width; zero counters leave their slot out.
                                int x = (canvasWidth - ImageBank.getInstance().getAntiqueBgs()[0].getWidth()) / 2;
                                int y = (canvasHeight - ImageBank.getInstance().getAntiqueBgs()[0].getHeight()) / 2;
                                int half = ImageBank.getInstance().getAntiqueBgs()[1].getWidth() / 2;
                                g.drawImage(ImageBank.getInstance().getAntiqueBgs()[0], x, y, 0);
                                if (TaskProgress.getInstance().getCounter1() > 0) {
                                    g.drawImage(ImageBank.getInstance().getAntiqueBgs()[1], x + 31, y + 71, 0);
                                    g.drawImage(ImageBank.getInstance().getAntiqueImages()[0], x + 31 + half, y + 71 + half, 3);
                                }
                                if (TaskProgress.getInstance().getCounter2() > 0) {
                                    g.drawImage(ImageBank.getInstance().getAntiqueBgs()[1], x + 93, y + 71, 0);
                                    g.drawImage(ImageBank.getInstance().getAntiqueImages()[1], x + 93 + half, y + 71 + half, 3);
                                }
                                if (TaskProgress.getInstance().getCounter3() > 0) {
                                    g.drawImage(ImageBank.getInstance().getAntiqueBgs()[1], x + 154, y + 72, 0);
                                    g.drawImage(ImageBank.getInstance().getAntiqueImages()[2], x + 154 + half, y + 72 + half, 3);
                                }
                                if (TaskProgress.getInstance().getCounter4() > 0) {
                                    g.drawImage(ImageBank.getInstance().getAntiqueBgs()[1], x + 31, y + 128, 0);
                                    g.drawImage(ImageBank.getInstance().getAntiqueImages()[3], x + 31 + half, y + 128 + half, 3);
                                }
                                if (TaskProgress.getInstance().getCounter5() > 0) {
                                    g.drawImage(ImageBank.getInstance().getAntiqueBgs()[1], x + 93, y + 128, 0);
                                    g.drawImage(ImageBank.getInstance().getAntiqueImages()[4], x + 93 + half, y + 128 + half, 3);
                                }
                                if (TaskProgress.getInstance().getCounter6() > 0) {
                                    g.drawImage(ImageBank.getInstance().getAntiqueBgs()[1], x + 154, y + 128, 0);
                                    g.drawImage(ImageBank.getInstance().getAntiqueImages()[5], x + 154 + half, y + 128 + half, 3);
                                }
                                if (TaskProgress.getInstance().getCounter7() > 0) {
                                    g.drawImage(ImageBank.getInstance().getAntiqueBgs()[1], x + 31, y + 187, 0);
                                    g.drawImage(ImageBank.getInstance().getAntiqueImages()[6], x + 31 + half, y + 187 + half, 3);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
            case 3: {
                // The tutorial replaces the board entirely. Step 0 is the yes/no prompt and step 1
                // the teacher pages.
                if (dialogOpen) {
                    if (dialogStep == 0) {
                        g.setClip(0, 0, canvasWidth, canvasHeight);
                        g.setColor(0, 0, 0);
                        g.fillRect(0, 0, canvasWidth, canvasHeight);
                        g.setColor(255, 173, 0);
                        g.drawString(UiStrings.tutorialPrompt, (canvasWidth - g.getFont().stringWidth(UiStrings.tutorialPrompt)) / 2,
                                canvasHeight / 2, 0);
                        g.drawString(UiStrings.yesLabel, 5, canvasHeight - 5 - g.getFont().getHeight(), 0);
                        g.drawString(UiStrings.noLabel, canvasWidth - 5 - g.getFont().stringWidth(UiStrings.noLabel),
                                canvasHeight - 5 - g.getFont().getHeight(), 0);
                    }
                    if (dialogStep == 1) {
                        g.setClip(0, 0, canvasWidth, canvasHeight);
                        drawBackground(g);
                        int x = (canvasWidth - ImageBank.getInstance().getTeacherImages()[0].getWidth()) / 2;
                        int y = (canvasHeight - ImageBank.getInstance().getTeacherImages()[0].getHeight()) / 2;
                        g.drawImage(ImageBank.getInstance().getTeacherImages()[0], x, y, 0);
                        g.drawImage(ImageBank.getInstance().getTeacherImages()[5], x + UiStrings.teacherPositions[4][0],
                                y + UiStrings.teacherPositions[4][1], 0);
                        // Page image dialogTick + 1 at the page's position. Pages 0..2 add images
                        // 6 and 7, and the last page draws image 8 instead.
                        g.drawImage(ImageBank.getInstance().getTeacherImages()[dialogTick + 1],
                                x + UiStrings.teacherPositions[dialogTick][0], y + UiStrings.teacherPositions[dialogTick][1], 0);
                        if (dialogTick != dialogLength - 1) {
                            g.drawImage(ImageBank.getInstance().getTeacherImages()[6], x + UiStrings.teacherPositions[5][0],
                                    y + UiStrings.teacherPositions[5][1], 0);
                            g.drawImage(ImageBank.getInstance().getTeacherImages()[7], x + UiStrings.teacherPositions[6][0],
                                    y + UiStrings.teacherPositions[6][1], 0);
                        } else {
                            g.drawImage(ImageBank.getInstance().getTeacherImages()[8], x + UiStrings.teacherPositions[7][0],
                                    y + UiStrings.teacherPositions[7][1], 0);
                        }
                    }
                    // Leaving here also skips drawPauseMenu, so the bonus-gem spawn count does not
                    // advance while the tutorial is open.
                    break;
                }
                g.setClip(0, 0, canvasWidth, canvasHeight);
                g.drawImage(ImageBank.getInstance().getGameLogos()[bgImageIndex], 0, 0, 0);
                g.drawImage(ImageBank.getInstance().getGameBgs()[0], 0, 0, 0);
                g.setClip(0, 0, canvasWidth, canvasHeight);
                if (pendingProgress > 0) {
                    pendingProgress -= pendingProgressStep;
                    addProgress(pendingProgressStep);
                } else {
                    pendingProgress = 0;
                }
                // The bar is the schedule image clipped to its share of the target. With a 100 px
                // image and 49 of 99, 100*49/99 = 49 px show.
                int barWidth = ImageBank.getInstance().getScheduleImage().getWidth() * progressValue / progressTarget;
                g.setClip(7, 58, barWidth, ImageBank.getInstance().getScheduleImage().getHeight());
                g.drawImage(ImageBank.getInstance().getScheduleImage(), 7, 58, 0);
                if (barWidth < 27) {
                    lowProgress = true;
                } else {
                    lowProgress = false;
                }
                g.setClip(0, 0, canvasWidth, canvasHeight);
                // Once a level is complete the board pass stops, so no refills, swaps or bonus
                // scoring run during the fall.
                if (!levelComplete) {
                    try {
                        if (cascading) {
                            // Slides one step per frame and stops at 0. The reset to a full pitch
                            // happens in the cell loop below.
                            dropOffset -= dropSpeed;
                            if (dropOffset < 0) {
                                dropOffset = 0;
                            }
                            // 空位上方的宝石逐格下移，顶部补新宝石
                            for (int row = 0; row < dropTargetRows.length; row++) {
                                // The gap is bubbled to the top in one frame. For a target of 3
                                // holding a, b, c, -1, the downward loop swaps it to -1, a, b, c
                                // and then fills index 0 with a new gem. Later frames find the
                                // target filled and only animate the slide.
                                if (dropTargetRows[row] != -1 && gemGrid[row][dropTargetRows[row]] == -1) {
                                    for (int col = dropTargetRows[row]; col >= 0; col--) {
                                        gemState[row][col] = 0;
                                        if (col == 0) {
                                            // On level 3 a refill is the target A kind 4 times in
                                            // 10, and otherwise any bag kind, which helps that
                                            // level's count gap.
                                            if (level == 3) {
                                                switch (RandomUtil.nextInt(10)) {
                                                    case 0:
                                                    case 1:
                                                    case 2:
                                                    case 3:
                                                        gemGrid[row][col] = gemBag[targetGemA];
                                                        break;
                                                    case 4:
                                                    case 5:
                                                    case 6:
                                                    case 7:
                                                    case 8:
                                                    case 9:
                                                        gemGrid[row][col] = gemBag[RandomUtil.nextInt(gemBag.length)];
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else {
                                                gemGrid[row][col] = gemBag[RandomUtil.nextInt(gemBag.length)];
                                            }
                                        } else {
                                            int temp = gemGrid[row][col - 1];
                                            gemGrid[row][col - 1] = gemGrid[row][col];
                                            gemGrid[row][col] = temp;
                                        }
                                    }
                                }
                            }
                        }
                        // Board area clip. Sprites that slide in from above are cut off at the top
                        // edge.
                        g.setClip(17, 65, 204, 253);
                        jitterTick++;
                        for (int row = 0; row < boardRows; row++) {
                            for (int col = 0; col < boardCols; col++) {
                                int jitterX = 0;
                                int jitterY = 0;
                                // jitterTick advances once per frame, so the whole board gets new
                                // ±1 offsets every second frame. The reset happens inside the
                                // first cell visited.
                                if (lowProgress) {
                                    if (jitterTick > jitterDelay) {
                                        jitterTick = 0;
                                        for (int r = 0; r < boardRows; r++) {
                                            for (int c = 0; c < boardCols; c++) {
                                                gemJitter[r][c][0] = randomSign();
                                                gemJitter[r][c][1] = randomSign();
                                            }
                                        }
                                    }
                                    jitterX = gemJitter[row][col][0];
                                    jitterY = gemJitter[row][col][1];
                                }
                                if (cellAnims[row][col][0] != 0) {
                                    cellAnims[row][col][2]++;
                                    int px = row * tileSize + row * tileGap + 36;
                                    int py = col * tileSize + col * tileGap + 85;
                                    g.drawImage(ImageBank.getInstance().getLookTips()[animSequence[cellAnims[row][col][3]]], px, py, 3);
                                    if (cellAnims[row][col][2] > cellAnims[row][col][1]) {
                                        cellAnims[row][col][3]++;
                                        if (cellAnims[row][col][3] >= animSequence.length) {
                                            cellAnims[row][col][0] = 0;
                                            cellAnims[row][col][3] = 0;
                                        }
                                        cellAnims[row][col][2] = 0;
                                    }
                                } else {
                                    cellAnims[row][col][2] = 0;
                                }
                                if (gemGrid[row][col] != -1) {
                                    // Cells at or above the gap were just shifted down, so they
                                    // are drawn dropOffset px above their slot and settle as it
                                    // shrinks.
                                    if (dropTargetRows[row] >= col) {
                                        int px = row * tileSize + row * tileGap + 36;
                                        int py = col * tileSize + col * tileGap + 99;
                                        int dropY = py - dropOffset;
                                        GemSpriteGrid.getInstance().getSprites()[row][col].setVisible(true);
                                        GemSpriteGrid.getInstance().getSprites()[row][col].setSpeed(20);
                                        GemSpriteGrid.getInstance().getSprites()[row][col].setAnimating(true);
                                        GemSpriteGrid.getInstance().getSprites()[row][col].setPosition(px + jitterX, dropY + jitterY);
                                        // Bonus values are frame numbers themselves. A normal kind
                                        // k uses frame 4k, so kind 3 shows frame 12.
                                        if (gemGrid[row][col] >= gemKinds) {
                                            GemSpriteGrid.getInstance().getSprites()[row][col].setFrame(gemGrid[row][col]);
                                        } else {
                                            GemSpriteGrid.getInstance().getSprites()[row][col].setFrame(gemGrid[row][col] << 2);
                                        }
                                        GemSpriteGrid.getInstance().getSprites()[row][col].update();
                                        GemSpriteGrid.getInstance().getSprites()[row][col].draw(g);
                                    } else {
                                        int px = row * tileSize + row * tileGap + 36;
                                        int py = col * tileSize + col * tileGap + 99;
                                        GemSpriteGrid.getInstance().getSprites()[row][col].setVisible(true);
                                        GemSpriteGrid.getInstance().getSprites()[row][col].setSpeed(40);
                                        GemSpriteGrid.getInstance().getSprites()[row][col].setAnimating(true);
                                        GemSpriteGrid.getInstance().getSprites()[row][col].setPosition(px + jitterX, py + jitterY);
                                        // Only the two cells of an armed swap take this path. Each
                                        // eases its own pair of coordinates toward its target.
                                        if (gemSelected && (swapRow1 == row && swapCol1 == col || swapRow2 == row && swapCol2 == col)) {
                                            GemSpriteGrid.getInstance().getSprites()[row][col].setSpeed(20);
                                            if (swapRow1 == row && swapCol1 == col) {
                                                // Move 5 px while at least 5 px remain, then 1 px,
                                                // so the 28 px trip takes 5×5 + 3×1 px, eight
                                                // frames. The y steps below follow the same rule.
                                                if (swapX1 > targetX1) {
                                                    if (swapX1 - targetX1 >= fastCursorSpeed) {
                                                        swapX1 -= fastCursorSpeed;
                                                    } else {
                                                        swapX1--;
                                                    }
                                                } else if (swapX1 < targetX1) {
                                                    if (targetX1 - swapX1 >= fastCursorSpeed) {
                                                        swapX1 += fastCursorSpeed;
                                                    } else {
                                                        swapX1++;
                                                    }
                                                }
                                                if (swapY1 > targetY1) {
                                                    if (swapY1 - targetY1 >= fastCursorSpeed) {
                                                        swapY1 -= fastCursorSpeed;
                                                    } else {
                                                        swapY1--;
                                                    }
                                                } else if (swapY1 < targetY1) {
                                                    if (targetY1 - swapY1 >= fastCursorSpeed) {
                                                        swapY1 += fastCursorSpeed;
                                                    } else {
                                                        swapY1++;
                                                    }
                                                }
                                                GemSpriteGrid.getInstance().getSprites()[row][col].setPosition(swapX1, swapY1);
                                            } else if (swapRow2 == row && swapCol2 == col) {
                                                if (swapX2 > targetX2) {
                                                    if (swapX2 - targetX2 >= fastCursorSpeed) {
                                                        swapX2 -= fastCursorSpeed;
                                                    } else {
                                                        swapX2--;
                                                    }
                                                } else if (swapX2 < targetX2) {
                                                    if (targetX2 - swapX2 >= fastCursorSpeed) {
                                                        swapX2 += fastCursorSpeed;
                                                    } else {
                                                        swapX2++;
                                                    }
                                                }
                                                if (swapY2 > targetY2) {
                                                    if (swapY2 - targetY2 >= fastCursorSpeed) {
                                                        swapY2 -= fastCursorSpeed;
                                                    } else {
                                                        swapY2--;
                                                    }
                                                } else if (swapY2 < targetY2) {
                                                    if (targetY2 - swapY2 >= fastCursorSpeed) {
                                                        swapY2 += fastCursorSpeed;
                                                    } else {
                                                        swapY2++;
                                                    }
                                                }
                                                GemSpriteGrid.getInstance().getSprites()[row][col].setPosition(swapX2, swapY2);
                                            }
                                            if (gemGrid[row][col] >= gemKinds) {
                                                GemSpriteGrid.getInstance().getSprites()[row][col].setFrame(gemGrid[row][col]);
                                            } else {
                                                // Frame 4k+1 is the highlighted frame for a normal
                                                // gem of kind k.
                                                GemSpriteGrid.getInstance().getSprites()[row][col].setFrame((gemGrid[row][col] << 2) + 1);
                                            }
                                            // Both sprites have landed, so the grid values are
                                            // exchanged. This test sits in each selected cell's
                                            // branch, so whichever cell is drawn after the last
                                            // move catches it.
                                            if (swapX1 == targetX1 && swapY1 == targetY1 && swapX2 == targetX2 && swapY2 == targetY2) {
                                                // 交换到位：真正交换宝石，无消除时换回
                                                int temp = gemGrid[swapRow1][swapCol1];
                                                gemGrid[swapRow1][swapCol1] = gemGrid[swapRow2][swapCol2];
                                                gemGrid[swapRow2][swapCol2] = temp;
                                                gemSelected = false;
                                                // A forced check that finds nothing sends the gems
                                                // back. The live positions are exchanged and each
                                                // target becomes the other's start, so each cell's
                                                // sprite now carries the other gem back across. On
                                                // that arrival, swapFailed skips the check and the
                                                // values swap back.
                                                if (!swapFailed && !checkMatches(true)) {
                                                    swapFailed = true;
                                                    gemSelected = true;
                                                    int oldX2 = swapX2;
                                                    swapX2 = swapX1;
                                                    swapX1 = oldX2;
                                                    int oldY2 = swapY2;
                                                    swapY2 = swapY1;
                                                    swapY1 = oldY2;
                                                    targetX1 = swapX2;
                                                    targetY1 = swapY2;
                                                    targetX2 = swapX1;
                                                    targetY2 = swapY1;
                                                } else {
                                                    swapFailed = false;
                                                }
                                            }
                                        } else if (cursorRow == row && cursorCol == col && !cursorMoving && matchMarks[row][col] != 1) {
                                            if (gemGrid[row][col] >= gemKinds) {
                                                GemSpriteGrid.getInstance().getSprites()[cursorRow][cursorCol].setFrame(gemGrid[cursorRow][cursorCol]);
                                            } else {
                                                GemSpriteGrid.getInstance().getSprites()[cursorRow][cursorCol].setFrame((gemGrid[cursorRow][cursorCol] << 2) + 1);
                                            }
                                        } else if (gemGrid[row][col] >= gemKinds) {
                                            GemSpriteGrid.getInstance().getSprites()[row][col].setFrame(gemGrid[row][col]);
                                            // A bonus gem in the last second-index row is lifted
                                            // out. Every unselected frame its counter adds 3 to
                                            // the lift, so the lift passes 56 on the 19th frame.
                                            // The antique is then credited and stored, and the
                                            // cell is emptied for the cascade.
                                            if (!gemSelected && col == boardCols - 1) {
                                                bonusCounters[gemGrid[row][col] % 3][1]++;
                                                // The sprite's offset grows by the current lift each
                                                // frame, using the value from before this frame's
                                                // step.
                                                GemSpriteGrid.getInstance().getSprites()[row][col].setOffsetY(
                                                        GemSpriteGrid.getInstance().getSprites()[row][col].getOffsetY()
                                                                + bonusCounters[gemGrid[row][col] % 3][4]);
                                                if (bonusCounters[gemGrid[row][col] % 3][1] > bonusCounters[gemGrid[row][col] % 3][0]) {
                                                    bonusCounters[gemGrid[row][col] % 3][4] += bonusCounters[gemGrid[row][col] % 3][2];
                                                    bonusCounters[gemGrid[row][col] % 3][1] = 0;
                                                    if (bonusCounters[gemGrid[row][col] % 3][4] >= bonusCounters[gemGrid[row][col] % 3][3]) {
                                                        // Value minus 27 is the antique number: 28 gives 1
                                                        // and 34 gives 7.
                                                        TaskProgress.getInstance().increment(gemGrid[row][col] - (gemKinds << 2) + 1, 1);
                                                        for (int slot = 0; slot < bonusGems.length; slot++) {
                                                            if (bonusGems[slot] == 0) {
                                                                bonusGems[slot] = gemGrid[row][col] - (gemKinds << 2) + 1;
                                                                break;
                                                            }
                                                        }
                                                        gemGrid[row][col] = -1;
                                                    }
                                                }
                                            }
                                        } else {
                                            // State 2 holds frame 4k+2 and returns to state 0 when
                                            // the sprite reports its last frame index.
                                            switch (gemState[row][col]) {
                                                case 0:
                                                    GemSpriteGrid.getInstance().getSprites()[row][col].setFrame(gemGrid[row][col] << 2);
                                                    break;
                                                case 2:
                                                    GemSpriteGrid.getInstance().getSprites()[row][col].setFrame((gemGrid[row][col] << 2) + 2);
                                                    if (GemSpriteGrid.getInstance().getSprites()[row][col].getFrame()
                                                            == GemSpriteGrid.getInstance().getSprites()[row][col].getFrameCount() - 1) {
                                                        gemState[row][col] = 0;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        // Both gem paths share this final update and draw, after
                                        // the frame and position are set.
                                        GemSpriteGrid.getInstance().getSprites()[row][col].update();
                                        GemSpriteGrid.getInstance().getSprites()[row][col].draw(g);
                                    }
                                }
                                // Ends the slide the moment dropOffset reaches 0. Clearing
                                // dropTargetRows at the same time keeps the restored 28 px offset
                                // from applying to the cells still to be drawn this frame.
                                if (dropOffset == 0) {
                                    for (int i = 0; i < dropTargetRows.length; i++) {
                                        dropTargetRows[i] = -1;
                                    }
                                    cascading = false;
                                    dropOffset = tileSize + tileGap;
                                }
                                // Blast over a cleared cell, one image per 3 frames, switched off
                                // after the last image.
                                if (gemAnims[row][col][0] != 0) {
                                    gemAnims[row][col][2]++;
                                    int px = row * tileSize + row * tileGap + 23;
                                    int py = col * tileSize + col * tileGap + 76;
                                    g.drawImage(ImageBank.getInstance().getBooms()[gemAnims[row][col][3]], px, py, 0);
                                    if (gemAnims[row][col][2] > gemAnims[row][col][1]) {
                                        gemAnims[row][col][3]++;
                                        if (gemAnims[row][col][3] >= ImageBank.getInstance().getBooms().length) {
                                            gemAnims[row][col][0] = 0;
                                            gemAnims[row][col][3] = 0;
                                        }
                                        gemAnims[row][col][2] = 0;
                                    }
                                } else {
                                    gemAnims[row][col][2] = 0;
                                }
                                // The number rises 5 px every 3 frames and vanishes after four
                                // steps.
                                if (pointPopups[row][col][0] != 0) {
                                    pointPopups[row][col][2]++;
                                    int px = row * tileSize + row * tileGap + 27;
                                    int py = col * tileSize + col * tileGap + 70;
                                    drawNumber(g, ImageBank.getInstance().getNumImages()[2], pointPopups[row][col][5], px,
                                            py - pointPopups[row][col][3], 1);
                                    if (pointPopups[row][col][2] > pointPopups[row][col][1]) {
                                        pointPopups[row][col][3] += 5;
                                        if (pointPopups[row][col][3] >= pointPopups[row][col][4]) {
                                            pointPopups[row][col][0] = 0;
                                            pointPopups[row][col][3] = 0;
                                            pointPopups[row][col][5] = 0;
                                        }
                                        pointPopups[row][col][2] = 0;
                                    }
                                } else {
                                    pointPopups[row][col][2] = 0;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                g.setClip(0, 0, canvasWidth, canvasHeight);
                if (totalScore > displayedScore) {
                    displayedScore += 2;
                }
                drawNumberPadded(g, ImageBank.getInstance().getNumImages()[2], displayedScore, 32, 30, 5, 1);
                // Each shown count rises by one per frame toward the real count. goalReached flags
                // a kind once its shown count reaches level + 2, for example 5 at level 3.
                for (int i = 0; i < clearedCounts.length; i++) {
                    if (clearedCounts[i] > displayCounts[i]) {
                        displayCounts[i]++;
                        if (displayCounts[i] >= level + 2) {
                            goalReached[i] = 1;
                        }
                    } else {
                        displayCounts[i] = clearedCounts[i];
                    }
                }
                // One counter and icon per bag kind, 29 px apart. Width 3 with spacing -1 overlaps
                // the digits by a pixel.
                for (int i = 0; i < gemBag.length; i++) {
                    drawNumberPadded(g, ImageBank.getInstance().getNumImages()[3], displayCounts[gemBag[i]], 83 + i * 29, 30, 3, -1);
                    g.drawImage(ImageBank.getInstance().getGemImages()[gemBag[i]], 80 + i * 29, 39, 0);
                }
                for (int i = 0; i < lives; i++) {
                    g.drawImage(ImageBank.getInstance().getToolIcon(), 177 + i * 20, 3, 0);
                }
                g.setClip(0, 0, canvasWidth, canvasHeight);
                // Both speeds are 5, so the choice does not change the cursor's pace here.
                if (gemSelected) {
                    cursorSpeed = fastCursorSpeed;
                } else {
                    cursorSpeed = slowCursorSpeed;
                }
                // The cursor eases like the swap but snaps when more than one pitch away, so a
                // wrap from one edge to the other jumps instead of crossing the board.
                int cursorTargetX = cursorRow * tileSize + cursorRow * tileGap + 17;
                int cursorTargetY = cursorCol * tileSize + cursorCol * tileGap + 65;
                if (cursorDrawX < cursorTargetX) {
                    if (cursorTargetX - cursorDrawX > tileSize + tileGap) {
                        cursorDrawX = cursorTargetX;
                    } else if (cursorTargetX - cursorDrawX >= cursorSpeed) {
                        cursorDrawX += cursorSpeed;
                    } else {
                        cursorDrawX++;
                    }
                } else if (cursorDrawX > cursorTargetX) {
                    if (cursorDrawX - cursorTargetX > tileSize + tileGap) {
                        cursorDrawX = cursorTargetX;
                    } else if (cursorDrawX - cursorTargetX >= cursorSpeed) {
                        cursorDrawX -= cursorSpeed;
                    } else {
                        cursorDrawX--;
                    }
                }
                if (cursorDrawY < cursorTargetY) {
                    if (cursorTargetY - cursorDrawY > tileSize + tileGap) {
                        cursorDrawY = cursorTargetY;
                    } else if (cursorTargetY - cursorDrawY >= cursorSpeed) {
                        cursorDrawY += cursorSpeed;
                    } else {
                        cursorDrawY++;
                    }
                } else if (cursorDrawY > cursorTargetY) {
                    if (cursorDrawY - cursorTargetY > tileSize + tileGap) {
                        cursorDrawY = cursorTargetY;
                    } else if (cursorDrawY - cursorTargetY >= cursorSpeed) {
                        cursorDrawY -= cursorSpeed;
                    } else {
                        cursorDrawY--;
                    }
                }
                // Stays true until both coordinates land. Direction keys are ignored until then.
                cursorMoving = true;
                if (cursorDrawX == cursorTargetX && cursorDrawY == cursorTargetY) {
                    cursorMoving = false;
                }
                // While a swap is armed, the cursor shows a fixed image and its cycle restarts
                // from frame 0 afterwards.
                if (selectPressed) {
                    g.drawImage(ImageBank.getInstance().getCurSizes()[1], cursorDrawX + 4, cursorDrawY + 5, 0);
                    animFrame = 0;
                    animTick = 0;
                } else {
                    animTick++;
                    g.drawImage(ImageBank.getInstance().getCurSizes()[animFrame], cursorDrawX + 4, cursorDrawY + 5, 0);
                    if (animTick > animFrameDelay) {
                        animFrame++;
                        if (animFrame >= ImageBank.getInstance().getCurSizes().length) {
                            animFrame = 0;
                        }
                        animTick = 0;
                    }
                }
                // Overlays are drawn in this order, each over the last, with the clip reset before
                // each because they set their own.
                g.setClip(0, 0, canvasWidth, canvasHeight);
                drawLevelComplete(g);
                g.setClip(0, 0, canvasWidth, canvasHeight);
                drawFailure(g);
                g.setClip(0, 0, canvasWidth, canvasHeight);
                drawLevelIntro(g);
                g.setClip(0, 0, canvasWidth, canvasHeight);
                drawPauseMenu(g);
                g.setClip(0, 0, canvasWidth, canvasHeight);
                drawResults(g);
                break;
            }
            default:
                break;
        }
        // The fade mask goes over every scene. A zeroed full-screen array gets only an alpha byte
        // per pixel, so it draws black at that opacity, one step per frame across seven frames.
        g.setClip(0, 0, canvasWidth, canvasHeight);
        // 全屏淡入淡出遮罩
        if (transitionActive) {
            transitionTick++;
            int alpha = fadeAlphas[fadeIndex];
            int[] rgbData = new int[canvasWidth * canvasHeight];
            for (int i = 0; i < rgbData.length; i++) {
                rgbData[i] += alpha << 24 & -16777216;
            }
            g.drawRGB(rgbData, 0, 0, 0, 0, canvasWidth, canvasHeight, true);
            if (transitionTick > 0) {
                fadeIndex++;
                if (fadeIndex >= fadeAlphas.length) {
                    transitionActive = false;
                    fadeIndex = 0;
                }
                transitionTick = 0;
            }
            return;
        }
        transitionTick = 0;
    }

    /**
     * Tiles the board background 4 by 4, starting one tile up and left of the offset, so the
     * pattern scrolls diagonally one pixel per call. The offset wraps after one tile, and the
     * extra leading tile keeps the edge covered while the offset is negative.
     */
    private void drawBackground(Graphics g) {
        bgOffsetX--;
        bgOffsetY--;
        if (bgOffsetX + ImageBank.getInstance().getBoardBackground().getWidth() == 0) {
            bgOffsetX = 0;
        }
        if (bgOffsetY + ImageBank.getInstance().getBoardBackground().getHeight() == 0) {
            bgOffsetY = 0;
        }
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                g.drawImage(ImageBank.getInstance().getBoardBackground(),
                        col * ImageBank.getInstance().getBoardBackground().getWidth() + bgOffsetX
                                - ImageBank.getInstance().getBoardBackground().getWidth(),
                        row * ImageBank.getInstance().getBoardBackground().getHeight() + bgOffsetY
                                - ImageBank.getInstance().getBoardBackground().getHeight(),
                        0);
            }
        }
    }

    /**
     * Level start overlay, shown while showingIntro holds. It draws a fading backdrop, a
     * level-number banner sliding in from the left, a banner with starGem sliding in from the
     * right, and the goal words for the level. bannerStep advances each frame and stops at its
     * last entry, so the overlay stays until select clears it.
     */
    private void drawLevelIntro(Graphics g) {
        if (showingIntro) {
            int x = (canvasWidth - ImageBank.getInstance().getPassLayerBgs()[2].getWidth()) / 2;
            int y = (canvasHeight - ImageBank.getInstance().getPassLayerBgs()[2].getHeight()) / 2;
            int wordX = (ImageBank.getInstance().getPassLayerBgs()[2].getWidth()
                    - ImageBank.getInstance().getLayerWords()[level - 1].getWidth()) / 2;
            int wordY = (ImageBank.getInstance().getPassLayerBgs()[2].getHeight()
                    - ImageBank.getInstance().getLayerWords()[level - 1].getHeight()) / 2;
            int[] rgbData = new int[ImageBank.getInstance().getPassLayerBgs()[2].getWidth()
                    * ImageBank.getInstance().getPassLayerBgs()[2].getHeight()];
            ImageBank.getInstance().getPassLayerBgs()[2].getRGB(rgbData, 0, ImageBank.getInstance().getPassLayerBgs()[2].getWidth(),
                    0, 0, ImageBank.getInstance().getPassLayerBgs()[2].getWidth(),
                    ImageBank.getInstance().getPassLayerBgs()[2].getHeight());
            // Adds the step's alpha into the top byte of each pixel copied from the backdrop
            // image.
            for (int i = 0; i < rgbData.length; i++) {
                rgbData[i] += bannerAlphas[bannerStep] << 24 & -16777216;
            }
            g.drawRGB(rgbData, 0, ImageBank.getInstance().getPassLayerBgs()[2].getWidth(), x, y,
                    ImageBank.getInstance().getPassLayerBgs()[2].getWidth(),
                    ImageBank.getInstance().getPassLayerBgs()[2].getHeight(), true);
            g.drawImage(ImageBank.getInstance().getPassLayerBgs()[0], bannerX[bannerStep], 110, 0);
            drawNumber(g, ImageBank.getInstance().getNumImages()[4], level,
                    bannerX[bannerStep] + ImageBank.getInstance().getPassLayerBgs()[0].getWidth() + 10, 112, 1);
            g.drawImage(ImageBank.getInstance().getPassLayerBgs()[1], starBannerX[bannerStep], 188, 0);
            g.drawImage(ImageBank.getInstance().getGemImagesBig()[starGem], starBannerX[bannerStep] + 28, 208, 0);
            // Levels 3 and 4 show the target gems inside their goal words: A and B on level 3, and
            // C on level 4.
            if (level == 3) {
                g.drawImage(ImageBank.getInstance().getGemImagesBig()[gemBag[targetGemA]], x + wordX + 29, y + wordY - 7, 0);
                g.drawImage(ImageBank.getInstance().getGemImagesBig()[gemBag[targetGemB]], x + wordX + 71, y + wordY - 7, 0);
            } else if (level == 4) {
                g.drawImage(ImageBank.getInstance().getGemImagesBig()[gemBag[targetGemC]], x + wordX + 58, y + wordY - 7, 0);
            }
            // Goal words are indexed by level - 1, so one image is expected per level up to
            // maxLevel.
            g.drawImage(ImageBank.getInstance().getLayerWords()[level - 1], x + wordX, y + wordY, 0);
            introTick++;
            if (introTick > 0) {
                bannerStep++;
                if (bannerStep >= bannerX.length) {
                    bannerStep = bannerX.length - 1;
                }
                introTick = 0;
            }
        }
    }

    /**
     * Final win panel, shown while levelWon holds. It draws a backdrop, a fading word band, yellow
     * bars growing in from both sides and the antiques collected this level.
     */
    private void drawResults(Graphics g) {
        if (levelWon) {
            g.drawImage(ImageBank.getInstance().getBwImage(), 0, 0, 0);
            panelTick++;
            int y = (canvasHeight - ImageBank.getInstance().getWordBg().getHeight()) / 2;
            int lineIndex;
            // One resultIndex drives three tables, each held at its last entry. The results end
            // and return to the title after 30 frames (sucWordFrames length).
            if (resultIndex < xLimits.length) {
                lineIndex = resultIndex;
            } else {
                lineIndex = xLimits.length - 1;
            }
            int wordIndex;
            if (resultIndex < sucWordFrames.length) {
                wordIndex = resultIndex;
            } else {
                wordIndex = sucWordFrames.length - 1;
            }
            int alphaIndex;
            if (resultIndex < alphaSteps.length) {
                alphaIndex = resultIndex;
            } else {
                alphaIndex = alphaSteps.length - 1;
            }
            int[] rgbData = new int[ImageBank.getInstance().getWordBg().getWidth() * ImageBank.getInstance().getWordBg().getHeight()];
            ImageBank.getInstance().getWordBg().getRGB(rgbData, 0, ImageBank.getInstance().getWordBg().getWidth(), 0, 0,
                    ImageBank.getInstance().getWordBg().getWidth(), ImageBank.getInstance().getWordBg().getHeight());
            for (int i = 0; i < rgbData.length; i++) {
                rgbData[i] += alphaSteps[alphaIndex] << 24 & -16777216;
            }
            g.drawRGB(rgbData, 0, ImageBank.getInstance().getWordBg().getWidth(), 0, y,
                    ImageBank.getInstance().getWordBg().getWidth(), ImageBank.getInstance().getWordBg().getHeight(), true);
            g.setColor(255, 255, 0);
            // Four 1 px lines above the band grow from the left, and four below grow in from the
            // right.
            for (int i = 0; i < 4; i++) {
                g.drawLine(0, y - i, xLimits[lineIndex], y - i);
            }
            for (int i = 0; i < 4; i++) {
                g.drawLine(xLimits[xLimits.length - 1 - lineIndex], y + ImageBank.getInstance().getWordBg().getHeight() + i,
                        canvasWidth, y + ImageBank.getInstance().getWordBg().getHeight() + i);
            }
            g.drawImage(ImageBank.getInstance().getSucWords()[sucWordFrames[wordIndex]], 0, y, 0);
            for (int i = 0; i < bonusGems.length; i++) {
                if (bonusGems[i] != 0) {
                    // bonusGems holds antique numbers from 1, so the image index is one less.
                    g.drawImage(ImageBank.getInstance().getAntiqueImages()[bonusGems[i] - 1], 105 + i * 50, y + 10, 0);
                }
            }
            if (panelTick > 0) {
                resultIndex++;
                if (resultIndex >= sucWordFrames.length) {
                    goToTitle();
                }
                panelTick = 0;
            }
            return;
        }
        panelTick = 0;
    }

    /**
     * Advances the teacher dialog one page and closes it after the last. Setting dialogTick to
     * dialogLength before the call closes it at once.
     */
    private void nextDialogFrame() {
        dialogTick++;
        if (dialogTick >= dialogLength) {
            dialogTick = 0;
            dialogOpen = false;
        }
    }

    /**
     * In scene 3 it draws the pause screen. Otherwise it counts gameplay frames toward the bonus
     * spawn, so that clock runs only while play is drawn without the tutorial or pause screen.
     */
    private void drawPauseMenu(Graphics g) {
        if (scene == 3) {
            drawBackground(g);
            g.drawImage(ImageBank.getInstance().getPauseBg(), canvasWidth / 2, canvasHeight / 2, 3);
            int x = (canvasWidth - ImageBank.getInstance().getPauseBg().getWidth()) / 2 + 31;
            int y = (canvasHeight - ImageBank.getInstance().getPauseBg().getHeight()) / 2 + 40;
            // Only the word of the selected item is drawn, each at its own slot down the panel.
            for (int i = 0; i < 4; i++) {
                if (menuCursor == i) {
                    g.drawImage(ImageBank.getInstance().getPauseWords()[i], x,
                            y + i * (ImageBank.getInstance().getPauseWords()[i].getHeight() + 4), 0);
                }
            }
            menuTick++;
            // The mirrored left arrow and the plain right arrow sway apart and together by the
            // bounce table at the selected item's height.
            g.drawRegion(ImageBank.getInstance().getArrows()[0], 0, 0, ImageBank.getInstance().getArrows()[0].getWidth(),
                    ImageBank.getInstance().getArrows()[0].getHeight(), Sprite.TRANS_MIRROR, x + 35 + menuBounceD[menuBounceIndex],
                    138 + menuCursor * (ImageBank.getInstance().getPauseWords()[0].getHeight() + 5), 3);
            g.drawImage(ImageBank.getInstance().getArrows()[0], x + 25 - menuBounceD[menuBounceIndex],
                    138 + menuCursor * (ImageBank.getInstance().getPauseWords()[0].getHeight() + 5), 3);
            if (menuTick > menuFrameDelay) {
                menuBounceIndex++;
                if (menuBounceIndex >= menuBounceD.length) {
                    menuBounceIndex = 0;
                }
                menuTick = 0;
            }
            // The confirm overlay covers the whole pause screen. Left soft goes to the title and
            // right soft resumes.
            if (confirmExit) {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, canvasWidth, canvasHeight);
                drawOutlinedText(g, UiStrings.menuPrompt, (canvasWidth - g.getFont().stringWidth(UiStrings.menuPrompt)) / 2,
                        canvasHeight / 2 - g.getFont().getHeight(), 1, 255, 210, 0, 102, 33, 3);
                drawOutlinedText(g, UiStrings.confirmOptions[0], 10, canvasHeight - g.getFont().getHeight() - 5, 1, 255, 210, 0,
                        102, 33, 3);
                drawOutlinedText(g, UiStrings.confirmOptions[1], canvasWidth - g.getFont().stringWidth(UiStrings.confirmOptions[1]) - 10,
                        canvasHeight - g.getFont().getHeight() - 5, 1, 255, 210, 0, 102, 33, 3);
            }
            return;
        }
        // The counter stops one past spawnTarget, so bonus gems are placed exactly once per level.
        if (spawnCounter <= spawnTarget) {
            spawnCounter++;
            // 到时在顶部两格放入奖励宝石
            if (spawnCounter == spawnTarget) {
                for (int i = 0; i < 2; i++) {
                    // Places bonus values at second index 0 and 1, the top two rows, of random
                    // first indexes, replacing whatever gem was there.
                    gemGrid[RandomUtil.nextInt(boardRows)][i] = nextGemId++;
                }
                bonusCounters = new int[3][6];
                for (int i = 0; i < bonusCounters.length; i++) {
                    bonusCounters[i][0] = 0;
                    bonusCounters[i][1] = 0;
                    bonusCounters[i][2] = 3;
                    // + binds tighter than <<, so this is (27 + 1) << 1 = 56, two pitches of lift
                    // before a gem is collected.
                    bonusCounters[i][3] = tileSize + tileGap << 1;
                    bonusCounters[i][4] = 0;
                    bonusCounters[i][5] = 0;
                }
            }
        }
    }

    /**
     * Failure panel, shown while gameOverShown holds, with the confirm labels. Left soft restarts
     * at level 1 and right soft goes to the title. resultIndex climbs to maxResultIndex and stays
     * there, and each table clamps at its own end first.
     */
    private void drawFailure(Graphics g) {
        if (gameOverShown) {
            g.drawImage(ImageBank.getInstance().getBwImage(), 0, 0, 0);
            panelTick++;
            int y = (canvasHeight - ImageBank.getInstance().getWordBg().getHeight()) / 2;
            int lineIndex;
            if (resultIndex < xLimits.length) {
                lineIndex = resultIndex;
            } else {
                lineIndex = xLimits.length - 1;
            }
            int wordIndex;
            if (resultIndex < errWordFrames.length) {
                wordIndex = resultIndex;
            } else {
                wordIndex = errWordFrames.length - 1;
            }
            int alphaIndex;
            if (resultIndex < alphaSteps.length) {
                alphaIndex = resultIndex;
            } else {
                alphaIndex = alphaSteps.length - 1;
            }
            int[] rgbData = new int[ImageBank.getInstance().getWordBg().getWidth() * ImageBank.getInstance().getWordBg().getHeight()];
            ImageBank.getInstance().getWordBg().getRGB(rgbData, 0, ImageBank.getInstance().getWordBg().getWidth(), 0, 0,
                    ImageBank.getInstance().getWordBg().getWidth(), ImageBank.getInstance().getWordBg().getHeight());
            for (int i = 0; i < rgbData.length; i++) {
                rgbData[i] += alphaSteps[alphaIndex] << 24 & -16777216;
            }
            g.drawRGB(rgbData, 0, ImageBank.getInstance().getWordBg().getWidth(), 0, y,
                    ImageBank.getInstance().getWordBg().getWidth(), ImageBank.getInstance().getWordBg().getHeight(), true);
            g.setColor(255, 255, 0);
            for (int i = 0; i < 4; i++) {
                g.drawLine(0, y - i, xLimits[lineIndex], y - i);
            }
            for (int i = 0; i < 4; i++) {
                g.drawLine(xLimits[xLimits.length - 1 - lineIndex], y + ImageBank.getInstance().getWordBg().getHeight() + i,
                        canvasWidth, y + ImageBank.getInstance().getWordBg().getHeight() + i);
            }
            // Drawn 25 px higher than the win words.
            g.drawImage(ImageBank.getInstance().getErrWords()[errWordFrames[wordIndex]], 0, y - 25, 0);
            drawOutlinedText(g, UiStrings.confirmOptions[0], 10, getHeight() - g.getFont().getHeight() - 5, 1, 255, 210, 0, 102, 33, 3);
            drawOutlinedText(g, UiStrings.confirmOptions[1], getWidth() - g.getFont().stringWidth(UiStrings.confirmOptions[1]) - 10,
                    getHeight() - g.getFont().getHeight() - 5, 1, 255, 210, 0, 102, 33, 3);
            if (panelTick > 0) {
                resultIndex++;
                if (resultIndex >= maxResultIndex) {
                    resultIndex = maxResultIndex;
                }
                panelTick = 0;
            }
            return;
        }
        panelTick = 0;
    }

    /**
     * Runs while levelComplete holds. The board's gems fall away at random speeds, a fade starts
     * once they clear the screen, and at the fade's opaque step the next level begins. If antiques
     * were collected it also shows a panel with them sliding in.
     */
    private void drawLevelComplete(Graphics g) {
        if (levelComplete) {
            // This check comes before this frame's fall, so the reset and startLevel happen under
            // the opaque mask.
            if (transitionActive && isFadeDone()) {
                dropOffsets = new int[boardRows][boardCols][2];
                levelComplete = false;
                startLevel(false);
            }
            boolean hasBonus = false;
            for (int i = 0; i < bonusGems.length; i++) {
                if (bonusGems[i] != 0) {
                    hasBonus = true;
                }
            }
            dropped = true;
            g.setClip(17, 65, 204, 253);
            g.drawImage(ImageBank.getInstance().getGameBgs()[0], 0, 0, 0);
            for (int row = boardRows - 1; row >= 0; row--) {
                for (int col = boardCols - 1; col >= 0; col--) {
                    // The gems are captured once per level end: fallingReady stays true until a
                    // frame where levelComplete is false resets it at the bottom.
                    if (!fallingReady) {
                        if (gemGrid[row][col] >= 0 && gemGrid[row][col] < ImageBank.getInstance().getGemImagesBig().length) {
                            fallingGems[row][col][0] = gemGrid[row][col];
                        } else {
                            // Empty cells and bonus values fall as random bag gems, so every cell
                            // drops something.
                            fallingGems[row][col][0] = gemBag[RandomUtil.nextInt(gemBag.length)];
                        }
                        fallingGems[row][col][1] = RandomUtil.nextInt(4) + 5;
                    }
                }
            }
            fallingReady = true;
            // 过关时宝石依各自速度向下掉落
            for (int col = boardCols - 1; col >= 0; col--) {
                for (int row = boardRows - 1; row >= 0; row--) {
                    if (fallingGems[row][col][0] >= 0 && fallingGems[row][col][0] < ImageBank.getInstance().getGemImagesBig().length) {
                        int fall = dropOffsets[row][col][1];
                        if (dropped) {
                            dropOffsets[row][col][1] += fallingGems[row][col][1];
                            fall = dropOffsets[row][col][1];
                        }
                        int baseY = cellPositions[row][col][1];
                        g.drawImage(ImageBank.getInstance().getGemImagesBig()[fallingGems[row][col][0]], cellPositions[row][col][0],
                                baseY + fall, 3);
                    }
                }
            }
            // The fade starts when cell [0][0] has fallen a screen height. At 5 px per frame on a
            // 320 px screen that is 64 frames; other cells can still be on screen.
            if (dropOffsets[0][0][1] >= canvasHeight) {
                transitionActive = true;
            }
            if (hasBonus) {
                g.setClip(0, 0, canvasWidth, canvasHeight);
                panelTick++;
                int y = (canvasHeight - ImageBank.getInstance().getWordBg().getHeight()) / 2;
                int lineIndex;
                if (resultIndex < xLimits.length) {
                    lineIndex = resultIndex;
                } else {
                    lineIndex = xLimits.length - 1;
                }
                int wordIndex;
                if (resultIndex < haveTaskFrames.length) {
                    wordIndex = resultIndex;
                } else {
                    wordIndex = haveTaskFrames.length - 1;
                }
                int alphaIndex;
                if (resultIndex < alphaSteps.length) {
                    alphaIndex = resultIndex;
                } else {
                    alphaIndex = alphaSteps.length - 1;
                }
                int[] rgbData = new int[ImageBank.getInstance().getWordBg().getWidth() * ImageBank.getInstance().getWordBg().getHeight()];
                ImageBank.getInstance().getWordBg().getRGB(rgbData, 0, ImageBank.getInstance().getWordBg().getWidth(), 0, 0,
                        ImageBank.getInstance().getWordBg().getWidth(), ImageBank.getInstance().getWordBg().getHeight());
                for (int i = 0; i < rgbData.length; i++) {
                    rgbData[i] += alphaSteps[alphaIndex] << 24 & -16777216;
                }
                g.drawRGB(rgbData, 0, ImageBank.getInstance().getWordBg().getWidth(), 0, y,
                        ImageBank.getInstance().getWordBg().getWidth(), ImageBank.getInstance().getWordBg().getHeight(), true);
                // The label's x comes from alphaIndex, so it stops sliding when that index clamps
                // at the table's end.
                g.drawImage(ImageBank.getInstance().getAntiqueBgs()[3], labelXs[alphaIndex], 100, 3);
                if (showStars) {
                    g.drawImage(ImageBank.getInstance().getAntiqueBgs()[4], canvasWidth / 2,
                            y + ImageBank.getInstance().getWordBg().getHeight() - ImageBank.getInstance().getAntiqueBgs()[4].getHeight() / 2 - 1, 3);
                }
                g.setColor(255, 255, 0);
                for (int i = 0; i < 4; i++) {
                    g.drawLine(0, y - i, xLimits[lineIndex], y - i);
                }
                for (int i = 0; i < 4; i++) {
                    g.drawLine(xLimits[xLimits.length - 1 - lineIndex], y + ImageBank.getInstance().getWordBg().getHeight() + i,
                            canvasWidth, y + ImageBank.getInstance().getWordBg().getHeight() + i);
                }
                g.drawImage(ImageBank.getInstance().getHaveTaskImages()[haveTaskFrames[wordIndex]], 60, y - 20, 0);
                // The first antique slides in early and the second later, both parking at 120
                // before sliding on.
                if (bonusGems[0] != 0) {
                    g.drawImage(ImageBank.getInstance().getAntiqueImages()[bonusGems[0] - 1], bonusSlotXA[alphaIndex], y + 5, 0);
                }
                if (bonusGems[1] != 0) {
                    g.drawImage(ImageBank.getInstance().getAntiqueImages()[bonusGems[1] - 1], bonusSlotXB[alphaIndex], y + 5, 0);
                }
                // resultIndex keeps rising, and each table read above clamps to its last entry.
                if (panelTick > 0) {
                    resultIndex++;
                    panelTick = 0;
                }
            }
            return;
        }
        panelTick = 0;
        fallingReady = false;
    }

    /**
     * True from fade step 3, the first opaque entry (7 / 2 = 3), through the fading-out half. When
     * the fade ends, fadeIndex is 0 again and this turns false.
     */
    private boolean isFadeDone() {
        if (fadeIndex >= fadeAlphas.length / 2) {
            return true;
        }
        return false;
    }

    /**
     * With restart false, it moves to the next level (capped at maxLevel), saves it and resets
     * per-level state while keeping score, lives and the bar. With true, it resets everything to
     * level 1 through resetGame. Both paths end by raising the intro overlay.
     */
    public final void startLevel(boolean restart) {
        if (!restart) {
            // Leaving level 3 while SaveData reads 0 hands control to midlet screen 3 and
            // returns without advancing.
            if (level == 3 && SaveData.getInstance().getLevel() == 0) {
                midlet.showScreen(3);
                return;
            }
            level++;
            if (level > maxLevel) {
                level = maxLevel;
            }
            // Saves the new level so the title's second item can resume there.
            GameConfig.getInstance().setValue(level);
            shuffleGemBag();
            for (int i = 0; i < gemKinds; i++) {
                clearedCounts[i] = 0;
                displayCounts[i] = 0;
                goalReached[i] = 0;
            }
            // Clearing the board lets the cascade refill it. It also keeps the full-board
            // reshuffle in addProgress below from running.
            for (int row = 0; row < boardRows; row++) {
                for (int col = 0; col < boardCols; col++) {
                    gemGrid[row][col] = -1;
                }
            }
            // The bar carries over and gains 10, clamped to the new target. For example, at level
            // 5 the target is 87 and a bar at 40 becomes 50.
            progressTarget = progressLimit - level * 3;
            addProgress(10);
            starGem = gemBag[RandomUtil.nextInt(gemBag.length)];
            bgImageIndex = RandomUtil.nextInt(ImageBank.getInstance().getGameLogos().length);
            spawnTarget = RandomUtil.nextInt(50) + 100;
            spawnCounter = 0;
            nextGemId = (gemKinds << 2) + RandomUtil.nextInt(6);
            bonusGems = new int[2];
            targetGemA = RandomUtil.nextInt(gemBag.length);
            targetGemB = (targetGemA + RandomUtil.nextInt(gemBag.length - 1) + 1) % gemBag.length;
            targetGemC = RandomUtil.nextInt(gemBag.length);
            matchHistogram = new int[gemKinds];
            matchTotal = 0;
            comboStreak = 0;
            pointsEarned = 0;
            gemsCleared = 0;
            bigMatches = 0;
            pointsSinceBonus = 0;
            switch (level) {
                case 4:
                case 8:
                case 12:
                    lives++;
                    break;
                default:
                    break;
            }
            if (lives > 3) {
                lives = 3;
            }
        } else {
            level = 1;
            resetGame(false);
        }
        exitSent = false;
        showingIntro = true;
        if (11 == level) {
            progressValue = progressTarget / 2;
        }
        // The star flag on the antique panel is on only when TaskProgress reports no progress.
        showStars = !TaskProgress.getInstance().hasProgress();
        System.gc();
    }

    /**
     * Scans the board for runs of three along both indexes, removes every marked normal gem,
     * scores it and starts its blast and popup. It runs when forced, or when tick asks after a
     * refill has ended, and returns whether any run was found.
     */
    private boolean checkMatches(boolean force) {
        boolean found = false;
        try {
            if (checkPending && !cascading || force) {
                for (int row = 0; row < boardRows; row++) {
                    // Overlapping windows count a longer run more than once. Four equal gems at
                    // 0..3 match at windows 0 and 1, so gemsCleared grows by 2.
                    for (int col = 0; col < boardCols - 2; col++) {
                        if (gemGrid[row][col] == gemGrid[row][col + 1] && gemGrid[row][col + 1] == gemGrid[row][col + 2]) {
                            found = true;
                            matchMarks[row][col] = 1;
                            matchMarks[row][col + 1] = 1;
                            matchMarks[row][col + 2] = 1;
                            gemsCleared++;
                            matchHistogram[gemGrid[row][col]]++;
                        }
                    }
                }
                // This pass updates the histogram but not gemsCleared.
                for (int col = 0; col < boardCols; col++) {
                    for (int row = 0; row < boardRows - 2; row++) {
                        if (gemGrid[row][col] == gemGrid[row + 1][col] && gemGrid[row + 1][col] == gemGrid[row + 2][col]) {
                            found = true;
                            matchMarks[row][col] = 1;
                            matchMarks[row + 1][col] = 1;
                            matchMarks[row + 2][col] = 1;
                            matchHistogram[gemGrid[row][col]]++;
                        }
                    }
                }
                for (int row = 0; row < boardRows; row++) {
                    for (int col = 0; col < boardCols; col++) {
                        // Only normal kinds are removed. A bonus gem inside a run stays on the
                        // board with its mark still set.
                        if (matchMarks[row][col] == 1 && gemGrid[row][col] < gemKinds) {
                            clearedCounts[gemGrid[row][col]]++;
                            int bonus = 0;
                            if (gemGrid[row][col] == starGem) {
                                bonus = basePoints * RandomUtil.nextInt(4);
                            }
                            gemGrid[row][col] = -1;
                            matchMarks[row][col] = 0;
                            gemAnims[row][col][0] = 1;
                            pointPopups[row][col][0] = 1;
                            // Both branches pay basePoints × multiplier + bonus. On a chained scan
                            // with a multiplier of 2 and a star roll of 2, a gem pays 10*2 + 20 =
                            // 40.
                            switch (comboMultiplier) {
                                case 1:
                                    pointPopups[row][col][5] = basePoints + bonus;
                                    totalScore += basePoints + bonus;
                                    pointsEarned += basePoints + bonus;
                                    pointsSinceBonus += basePoints + bonus;
                                    break;
                                case 2:
                                default:
                                    pointPopups[row][col][5] = basePoints * comboMultiplier + bonus;
                                    totalScore += basePoints * comboMultiplier + bonus;
                                    pointsEarned += basePoints * comboMultiplier + bonus;
                                    pointsSinceBonus += basePoints * comboMultiplier + bonus;
                                    break;
                            }
                            // Every cleared gem adds one to the bar and, through addProgress,
                            // zeroes resultIndex.
                            addProgress(1);
                        }
                    }
                }
                checkPending = false;
                if (found) {
                    // With select setting 1, a move's first clear raises the multiplier to 2 and
                    // the streak by one. The next chained clear raises it to 3, which counts a big
                    // match and zeros the streak.
                    comboMultiplier++;
                    comboStreak++;
                    if (comboMultiplier > 2) {
                        matchTotal++;
                        bigMatches++;
                        comboStreak = 0;
                    }
                }
            }
        } catch (Exception ex) {
            return found;
        }
        return found;
    }

    /**
     * Returns -1 or 1 with equal chance, for the jitter offsets.
     */
    private static int randomSign() {
        if (RandomUtil.nextInt(2) == 0) {
            return -1;
        }
        return 1;
    }

    /**
     * Renders the whole frame into the back buffer first and then copies it, so each repaint shows
     * a finished frame.
     */
    public final void paint(Graphics g) {
        super.paint(g);
        renderFrame(backBufferGraphics);
        g.setClip(0, 0, canvasWidth, canvasHeight);
        g.drawImage(backBuffer, 0, 0, 0);
    }

    /**
     * Decrements the first index, which is drawn along x, so the cursor moves left on screen (key
     * '4'). Wrapping sets moved false, so no swap crosses the edge; so does a press while the
     * cursor still eases, which leaves the cell as it is. If select was pressed, it arms a swap
     * between the previous cell and the new one, each sprite aiming at the other's start.
     * The +36 and +99 offsets match where gem sprites are drawn.
     */
    private void moveCursorUp() {
        boolean moved = !cursorMoving;
        if (!cursorMoving) {
            cursorRow--;
            if (cursorRow < 0) {
                cursorRow = boardRows - 1;
                moved = false;
            }
        }
        if (selectPressed) {
            selectPressed = false;
            if (moved) {
                gemSelected = true;
                // Cell 1 is the cell just left (one index higher) and cell 2 the new one. Pixel
                // starts use the sprite offsets.
                swapRow1 = cursorRow + 1;
                swapX1 = swapRow1 * tileSize + swapRow1 * tileGap + 36;
                swapCol1 = cursorCol;
                swapY1 = swapCol1 * tileSize + swapCol1 * tileGap + 99;
                swapRow2 = cursorRow;
                swapX2 = swapRow2 * tileSize + swapRow2 * tileGap + 36;
                swapCol2 = cursorCol;
                swapY2 = swapCol2 * tileSize + swapCol2 * tileGap + 99;
                targetX1 = swapX2;
                targetY1 = swapY2;
                targetX2 = swapX1;
                targetY2 = swapY1;
            }
        }
    }

    /**
     * Mirror of moveCursorUp with the first index increased, so the cursor moves right on screen.
     * Wrapping from the last index to 0 blocks a swap, and the swap's cell 1 is one index lower.
     */
    private void moveCursorDown() {
        boolean moved = !cursorMoving;
        if (!cursorMoving) {
            cursorRow++;
            if (cursorRow > boardRows - 1) {
                cursorRow = 0;
                moved = false;
            }
        }
        if (selectPressed) {
            selectPressed = false;
            if (moved) {
                gemSelected = true;
                swapRow1 = cursorRow - 1;
                swapX1 = swapRow1 * tileSize + swapRow1 * tileGap + 36;
                swapCol1 = cursorCol;
                swapY1 = swapCol1 * tileSize + swapCol1 * tileGap + 99;
                swapRow2 = cursorRow;
                swapX2 = swapRow2 * tileSize + swapRow2 * tileGap + 36;
                swapCol2 = cursorCol;
                swapY2 = swapCol2 * tileSize + swapCol2 * tileGap + 99;
                targetX1 = swapX2;
                targetY1 = swapY2;
                targetX2 = swapX1;
                targetY2 = swapY1;
            }
        }
    }

    /**
     * Increases the second index, so the cursor moves down on screen. Wrapping to 0 blocks a swap,
     * and cell 1 is the cell above.
     */
    private void moveCursorRight() {
        boolean moved = !cursorMoving;
        if (!cursorMoving) {
            cursorCol++;
            if (cursorCol > boardCols - 1) {
                cursorCol = 0;
                moved = false;
            }
        }
        if (selectPressed) {
            selectPressed = false;
            if (moved) {
                gemSelected = true;
                swapRow1 = cursorRow;
                swapX1 = swapRow1 * tileSize + swapRow1 * tileGap + 36;
                swapCol1 = cursorCol - 1;
                swapY1 = swapCol1 * tileSize + swapCol1 * tileGap + 99;
                swapRow2 = cursorRow;
                swapX2 = swapRow2 * tileSize + swapRow2 * tileGap + 36;
                swapCol2 = cursorCol;
                swapY2 = swapCol2 * tileSize + swapCol2 * tileGap + 99;
                targetX1 = swapX2;
                targetY1 = swapY2;
                targetX2 = swapX1;
                targetY2 = swapY1;
            }
        }
    }

    /**
     * Decreases the second index, so the cursor moves up on screen. Wrapping to the last row
     * blocks a swap, and cell 1 is the cell below.
     */
    private void moveCursorLeft() {
        boolean moved = !cursorMoving;
        if (!cursorMoving) {
            cursorCol--;
            if (cursorCol < 0) {
                cursorCol = boardCols - 1;
                moved = false;
            }
        }
        if (selectPressed) {
            selectPressed = false;
            if (moved) {
                gemSelected = true;
                swapRow1 = cursorRow;
                swapX1 = swapRow1 * tileSize + swapRow1 * tileGap + 36;
                swapCol1 = cursorCol + 1;
                swapY1 = swapCol1 * tileSize + swapCol1 * tileGap + 99;
                swapRow2 = cursorRow;
                swapX2 = swapRow2 * tileSize + swapRow2 * tileGap + 36;
                swapCol2 = cursorCol;
                swapY2 = swapCol2 * tileSize + swapCol2 * tileGap + 99;
                targetX1 = swapX2;
                targetY1 = swapY2;
                targetX2 = swapX1;
                targetY2 = swapY1;
            }
        }
    }

    /**
     * Each negative code is paired with a keypad key. After either soft-key branch the pending*
     * fields are applied, so a pause-menu choice can pass through a title panel and come back.
     */
    protected final void keyPressed(int keyCode) {
        if (keyCode == -6) { // 左软键
            switch (scene) {
                case 1:
                    // Exit is confirmed only after the exit panel set exitRequested.
                    if (exitRequested) {
                        try {
                            midlet.destroyApp(true);
                        } catch (MIDletStateChangeException e) {
                            e.printStackTrace();
                        }
                    }
                    if (panelMode == 2) {
                        setVolume(100);
                        panelMode = -1;
                    }
                    break;
                case 2:
                    if (dialogOpen) {
                        // On the prompt, left soft accepts the tutorial. On a teacher page it
                        // skips to the end and closes.
                        if (dialogStep == 0) {
                            dialogStep = 1;
                            break;
                        }
                        if (dialogStep == 1) {
                            dialogTick = dialogLength;
                            nextDialogFrame();
                        }
                        break;
                    }
                    // Left soft on the failure panel restarts at level 1.
                    if (gameOverShown) {
                        startLevel(true);
                    }
                    break;
                case 3:
                    if (confirmExit) {
                        scene = 1;
                        menuStep = 0;
                        confirmExit = false;
                    }
                    break;
                default:
                    break;
            }
            // Applied after the scene switch above, so a pending value wins over the branch's own
            // choice.
            if (pendingScene != -1) {
                scene = pendingScene;
                pendingScene = -1;
            }
            if (pendingSubScene != -1) {
                menuSelection = pendingSubScene;
                pendingSubScene = -1;
            }
            if (pendingMenuStep != -1) {
                menuStep = pendingMenuStep;
                pendingMenuStep = -1;
            }
            if (pendingMenuCursor != -1) {
                menuCursor = pendingMenuCursor;
                pendingMenuCursor = -1;
            }
        }
        if (keyCode == -7) { // 右软键
            switch (scene) {
                case 1:
                    if (exitRequested) {
                        exitRequested = false;
                    }
                    if (panelMode == 2) {
                        setVolume(-100);
                    }
                    panelMode = -1;
                    break;
                case 2:
                    if (dialogOpen) {
                        if (dialogStep == 0) {
                            dialogOpen = false;
                            break;
                        }
                        if (dialogStep == 1) {
                            nextDialogFrame();
                        }
                        break;
                    }
                    // The pause screen and title exits cannot open during the intro. After a win
                    // or loss, right soft returns to the title instead of pausing.
                    if (!showingIntro) {
                        if (levelWon) {
                            scene = 1;
                            menuStep = 0;
                            break;
                        }
                        if (gameOverShown) {
                            scene = 1;
                            menuStep = 0;
                            break;
                        }
                        scene = 3;
                        menuCursor = 0;
                    }
                    break;
                case 3:
                    scene = 2;
                    if (confirmExit) {
                        confirmExit = false;
                    }
                    break;
                default:
                    break;
            }
            if (pendingScene != -1) {
                scene = pendingScene;
                pendingScene = -1;
            }
            if (pendingSubScene != -1) {
                menuSelection = pendingSubScene;
                pendingSubScene = -1;
            }
            if (pendingMenuStep != -1) {
                menuStep = pendingMenuStep;
                pendingMenuStep = -1;
            }
            if (pendingMenuCursor != -1) {
                menuCursor = pendingMenuCursor;
                pendingMenuCursor = -1;
            }
        }
        if (keyCode == -5 || keyCode == KEY_NUM5) {
            switch (scene) {
                case 1:
                    // Select is ignored during the title banner intro and while a panel is open.
                    // Each item starts the fade, and the panel appears at its opaque step.
                    if (panelMode == -1 && menuStep != 0) {
                        switch (menuSelection) {
                            case 0:
                                panelMode = 0;
                                transitionActive = true;
                                // A new game clears the saved level, which also hides the resume
                                // item in changeMenuItem when the saved value reads 1.
                                GameConfig.getInstance().reset();
                                break;
                            case 1:
                                panelMode = 1;
                                transitionActive = true;
                                break;
                            case 2:
                                panelMode = 2;
                                transitionActive = true;
                                break;
                            case 3:
                                panelMode = 3;
                                transitionActive = true;
                                break;
                            case 4:
                                panelMode = 4;
                                transitionActive = true;
                                break;
                            case 5:
                                panelMode = 5;
                                transitionActive = true;
                                exitRequested = true;
                                break;
                            case 6:
                                panelMode = 6;
                                transitionActive = true;
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                case 2:
                    if (dialogOpen) {
                        if (dialogStep == 1) {
                            nextDialogFrame();
                        }
                        return;
                    }
                    // Select first dismisses the intro and rewinds its banner for next time.
                    if (showingIntro) {
                        showingIntro = false;
                        bannerStep = 0;
                        return;
                    }
                    // Select also resets the chain multiplier. The toggle is refused during a
                    // refill so no swap starts on moving gems.
                    if (!gameOverShown && !levelWon) {
                        comboMultiplier = 1;
                        if (!cascading) {
                            selectPressed = !selectPressed;
                        }
                    }
                    return;
                case 3:
                    // Items 1 and 2 open a title panel and queue a return to play for the next
                    // soft key. Item 3 asks for confirmation.
                    switch (menuCursor) {
                        case 0:
                            scene = 2;
                            break;
                        case 1:
                            panelMode = 4;
                            scene = 1;
                            pendingScene = 2;
                            break;
                        case 2:
                            panelMode = 2;
                            scene = 1;
                            pendingScene = 2;
                            break;
                        case 3:
                            confirmExit = true;
                            break;
                        default:
                            break;
                    }
                    return;
                default:
                    return;
            }
        } else if (keyCode == -1 || keyCode == KEY_NUM2) {
            switch (scene) {
                case 1:
                    if (panelMode == -1) {
                        changeMenuItem(1);
                    }
                    TextDrawer.select(0, 1);
                    return;
                case 2:
                    if (!dialogOpen && !gameOverShown && !showingIntro && !levelWon) {
                        moveCursorLeft();
                    }
                    return;
                case 3:
                    changeMenuCursor(1);
                    return;
                default:
                    return;
            }
        } else if (keyCode == -2 || keyCode == KEY_NUM8) {
            switch (scene) {
                case 1:
                    if (panelMode == -1) {
                        changeMenuItem(-1);
                    }
                    TextDrawer.select(0, 1);
                    return;
                case 2:
                    if (!dialogOpen && !gameOverShown && !showingIntro && !levelWon) {
                        moveCursorRight();
                    }
                    return;
                case 3:
                    changeMenuCursor(-1);
                    return;
                default:
                    return;
            }
        } else if (keyCode == -3 || keyCode == KEY_NUM4) {
            switch (scene) {
                case 1:
                    if (panelMode == -1) {
                        changeMenuItem(1);
                    }
                    TextDrawer.select(0, 1);
                    return;
                case 2:
                    if (!dialogOpen && !gameOverShown && !showingIntro && !levelWon) {
                        moveCursorUp();
                    }
                    return;
                case 3:
                    changeMenuCursor(1);
                    return;
                default:
                    return;
            }
        } else if (keyCode == -4 || keyCode == KEY_NUM6) {
            switch (scene) {
                case 1:
                    if (panelMode == -1) {
                        changeMenuItem(-1);
                    }
                    TextDrawer.select(0, 1);
                    return;
                case 2:
                    if (!dialogOpen && !gameOverShown && !showingIntro && !levelWon) {
                        moveCursorDown();
                    }
                    return;
                case 3:
                    changeMenuCursor(-1);
                    return;
                default:
                    return;
            }
        } else if (keyCode == KEY_NUM1) {
            // 消耗一次机会，标出可以移动的宝石
            if (scene == 2) {
                if (!dialogOpen && !gameOverShown && !showingIntro) {
                    // A charge is spent first, and the hint runs only if one is left afterwards.
                    // Pressing with 3 leaves 2 and shows hints; pressing with 1 leaves 0 and shows
                    // none.
                    lives--;
                    if (lives > 0) {
                        hasNoMoves(false);
                        return;
                    }
                    lives = 0;
                }
            }
            return;
        } else if (keyCode == KEY_NUM3) {
            // Tested against panelMode only, so it also sets the panel and starts a fade outside
            // the title.
            if (panelMode == -1 && TaskProgress.getInstance().hasProgress()) {
                panelMode = 7;
                transitionActive = true;
            }
        } else if (keyCode == KEY_POUND) {
            if (scene == 2) {
                if (!dialogOpen) {
                    dialogOpen = true;
                    dialogStep = 0;
                }
            }
        }
    }

    /**
     * Opens the pause screen from outside the key handler. It is refused during the tutorial, the
     * end panels, or when already paused.
     */
    public final void openPauseMenu() {
        if (!dialogOpen && !levelWon && !gameOverShown && scene != 3) {
            scene = 3;
            menuCursor = 0;
        }
    }

    /**
     * Static so drawResults can end the final win panel. menuStep 0 replays the title intro.
     */
    public static void goToTitle() {
        scene = 1;
        menuStep = 0;
    }

    /**
     * Clamps to 0..100 and plays sound 0 at that level, so the -100 sent by the right soft key
     * becomes 0.
     */
    private static void setVolume(int volume) {
        int clamped = volume;
        if (clamped < 0) {
            clamped = 0;
        }
        if (clamped > 100) {
            clamped = 100;
        }
        SoundManager.getInstance().getSoundThread().play(0, clamped);
    }

    /**
     * Subtracts step and wraps within 0..5. It repeats while the saved level is 1 and the result
     * is item 1. For example, from 2 with step 1 it lands on 1 and, with a saved value of 1, moves
     * on to 0.
     */
    private void changeMenuItem(int step) {
        do {
            if ((menuSelection -= step) < 0) {
                menuSelection = 5;
            }
            if (menuSelection > 5) {
                menuSelection = 0;
            }
        } while (GameConfig.getInstance().getValue() == 1 && menuSelection == 1);
    }

    /**
     * Subtracts step and wraps within the four pause items, 0..3.
     */
    private static void changeMenuCursor(int step) {
        if ((menuCursor -= step) < 0) {
            menuCursor = 3;
        }
        if (menuCursor > 3) {
            menuCursor = 0;
        }
    }

    /**
     * Any key release in play clears all four held flags, not only the released key's.
     */
    protected final void keyReleased(int keyCode) {
        switch (scene) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                leftHeld = false;
                upHeld = false;
                downHeld = false;
                rightHeld = false;
                break;
            default:
                break;
        }
    }

    /**
     * Each held flag repeats the move its key makes on a press. The dialog blocks new flags but
     * does not clear ones already set.
     */
    protected final void keyRepeated(int keyCode) {
        switch (scene) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                if (!dialogOpen) {
                    if (keyCode == -1 || keyCode == KEY_NUM2) {
                        leftHeld = true;
                    } else if (keyCode == -2 || keyCode == KEY_NUM8) {
                        upHeld = true;
                    } else if (keyCode == -3 || keyCode == KEY_NUM4) {
                        downHeld = true;
                    } else if (keyCode == -4 || keyCode == KEY_NUM6) {
                        rightHeld = true;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Changes the bar only during live play; the intro and end panels freeze it. It clamps to
     * 0..progressTarget and zeroes resultIndex, so each end panel starts its tables from 0.
     */
    private void addProgress(int amount) {
        if (!gameOverShown && !showingIntro && !levelWon && !levelComplete) {
            progressValue += amount;
            if (progressValue <= 0) {
                progressValue = 0;
            }
            if (progressValue >= progressTarget) {
                progressValue = progressTarget;
            }
            resultIndex = 0;
            // A single empty cell means a refill is pending, which skips the no-move test.
            boolean full = true;
            for (int row = 0; row < boardRows; row++) {
                for (int col = 0; col < boardCols; col++) {
                    if (gemGrid[row][col] == -1) {
                        full = false;
                        break;
                    }
                }
            }
            // 棋盘已满且无可走步时，随机换掉部分宝石
            if (full && hasNoMoves(true)) {
                // Thirty random picks, with repeats allowed, change only normal gems to random bag
                // kinds. The forced check then clears any runs the new kinds made.
                for (int i = 0; i < 30; i++) {
                    int row = RandomUtil.nextInt(boardRows);
                    int col = RandomUtil.nextInt(boardCols);
                    if (gemGrid[row][col] >= 0 && gemGrid[row][col] < gemKinds) {
                        gemGrid[row][col] = gemBag[RandomUtil.nextInt(gemBag.length)];
                    }
                }
                checkMatches(true);
            }
        }
    }

    /**
     * One game frame. In play it advances the counted timers, the held moves, refill detection,
     * match checks, the level goal and the empty-bar test, then repaints and sleeps. Other scenes
     * only repaint and sleep.
     */
    public final void tick() {
        long start = System.currentTimeMillis();
        if (scene == 2) {
            comboTimer += frameMillis;
            if (comboTimer >= 200L) {
                comboTimer = 0L;
            }
            secondTimer += frameMillis;
            // One counted second every 50 ticks. The tutorial freezes the drain and the random
            // bursts.
            if (secondTimer >= 1000L) {
                if (!dialogOpen) {
                    specialCounter++;
                    // Each burst puts about half the cells into gemState 2 and rerolls the
                    // interval to 2 or 3 seconds.
                    if (specialCounter >= specialInterval) {
                        for (int row = 0; row < boardRows; row++) {
                            for (int col = 0; col < boardCols; col++) {
                                if (RandomUtil.nextInt(2) == 1) {
                                    gemState[row][col] = 2;
                                }
                            }
                        }
                        specialInterval = RandomUtil.nextInt(2) + 2;
                        specialCounter = 0;
                    }
                    addProgress(-1);
                }
                secondTimer = 0L;
            }
            if (!gameOverShown && !showingIntro) {
                if (leftHeld) {
                    moveCursorLeft();
                }
                if (upHeld) {
                    moveCursorRight();
                }
                if (downHeld) {
                    moveCursorUp();
                }
                if (rightHeld) {
                    moveCursorDown();
                }
            }
            // Starts a refill whenever any empty cell exists. When a refill has just ended and no
            // new gap is found, the next match scan is allowed.
            if (!cascading) {
                boolean dropping = false;
                for (int row = 0; row < boardRows; row++) {
                    dropTargetRows[row] = -1;
                    for (int col = 0; col < boardCols; col++) {
                        if (gemGrid[row][col] == -1) {
                            dropTargetRows[row] = col;
                            break;
                        }
                    }
                }
                for (int i = 0; i < dropTargetRows.length; i++) {
                    if (dropTargetRows[i] != -1) {
                        cascading = true;
                        dropping = true;
                    }
                }
                if (!dropping && wasDropping) {
                    checkPending = true;
                    wasDropping = false;
                }
            } else {
                wasDropping = true;
            }
            // Scans only when checkPending is set and no refill runs, so matches made by falling
            // gems are found once the board settles.
            checkMatches(false);
            boolean goalMet = true;
            boolean finalLevel = false;
            boolean levelGoal = false;
            // Goals use the shown counts, which lag the real counts. Levels 1 and 2 need every bag
            // kind at 10 or 30. Level 3 needs kind A 20 ahead of kind B. Level 4 needs every kind
            // but C at 20 with C still below 20.
            switch (level) {
                case 1:
                    levelGoal = true;
                    for (int i = 0; i < gemBag.length; i++) {
                        if (displayCounts[gemBag[i]] < 10) {
                            levelGoal = false;
                        }
                    }
                    break;
                case 2:
                    levelGoal = true;
                    for (int i = 0; i < gemBag.length; i++) {
                        if (displayCounts[gemBag[i]] < 30) {
                            levelGoal = false;
                        }
                    }
                    break;
                case 3:
                    if (displayCounts[gemBag[targetGemA]] - displayCounts[gemBag[targetGemB]] >= 20) {
                        levelGoal = true;
                    }
                    break;
                case 4:
                    if (displayCounts[gemBag[targetGemC]] < 20) {
                        levelGoal = true;
                        for (int i = 0; i < gemBag.length; i++) {
                            if (i != targetGemC && displayCounts[gemBag[i]] < 20) {
                                levelGoal = false;
                            }
                        }
                    }
                    break;
                case 5:
                    // The test does not depend on the loop index, so this goal holds exactly when
                    // the histogram entry for kind C equals 1.
                    levelGoal = true;
                    for (int i = 0; i < gemBag.length; i++) {
                        if (matchHistogram[gemBag[targetGemC]] != 1) {
                            levelGoal = false;
                        }
                    }
                    break;
                case 6:
                    if (matchTotal >= 30) {
                        levelGoal = true;
                    }
                    break;
                case 7:
                    // Level 7 needs any antique and level 12 needs both slots filled. Levels 6, 13
                    // and 15 read matchTotal, bigMatches and pointsSinceBonus.
                    for (int i = 0; i < bonusGems.length; i++) {
                        if (bonusGems[i] != 0) {
                            levelGoal = true;
                        }
                    }
                    break;
                case 8:
                    if (comboStreak >= 7) {
                        levelGoal = true;
                    }
                    break;
                case 9:
                    if (pointsEarned >= 1000) {
                        levelGoal = true;
                    }
                    break;
                case 10:
                    if (gemsCleared >= 10) {
                        levelGoal = true;
                    }
                    break;
                case 11:
                    // Level 11 starts at half a bar and is won by refilling it to within 2 of the
                    // target.
                    if (progressValue >= progressTarget - 2) {
                        levelGoal = true;
                    }
                    break;
                case 12:
                    levelGoal = true;
                    for (int i = 0; i < bonusGems.length; i++) {
                        if (bonusGems[i] == 0) {
                            levelGoal = false;
                        }
                    }
                    break;
                case 13:
                    if (bigMatches >= 15) {
                        levelGoal = true;
                    }
                    break;
                case 14: {
                    // Level 14 counts bag kinds shown at 30 or more and needs four of the five.
                    int reached = 0;
                    for (int i = 0; i < gemBag.length; i++) {
                        if (displayCounts[gemBag[i]] >= 30) {
                            reached++;
                        }
                    }
                    if (reached >= 4) {
                        levelGoal = true;
                    }
                    break;
                }
                case 15:
                    if (pointsSinceBonus >= 3000) {
                        levelGoal = true;
                    }
                    break;
                default:
                    break;
            }
            if (!levelGoal) {
                goalMet = false;
            }
            // On the last level the fade starts first. levelWon is set only at the fade midpoint,
            // so the results screen appears behind the opaque mask. Other levels set
            // levelComplete, which drawLevelComplete picks up.
            if (goalMet && level == maxLevel) {
                finalLevel = true;
                if (!transitionActive && !levelWon) {
                    transitionActive = true;
                }
            }
            if (finalLevel) {
                if (transitionActive && isFadeDone()) {
                    levelWon = true;
                }
            } else if (goalMet) {
                levelComplete = true;
            }
            // Cleared every tick, so the failure panel shows only while the bar stays at 0. The
            // first zero tick hands off to midlet screen 4 instead.
            gameOverShown = false;
            if (progressValue == 0) {
                if (!exitSent) {
                    exitSent = true;
                    midlet.showScreen(4);
                } else {
                    gameOverShown = true;
                }
            }
        }
        // serviceRepaints makes the paint finish before the sleep is measured, so drawing time
        // counts toward the frame.
        repaint();
        serviceRepaints();
        long elapsed = System.currentTimeMillis() - start;
        try {
            // Over-budget frames skip the sleep, and an interrupted sleep just ends the frame.
            if (elapsed >= frameMillis) {
                return;
            }
            Thread.sleep(frameMillis - elapsed);
        } catch (InterruptedException e) {
        }
    }

    /**
     * The image is a strip of ten digit glyphs. Each digit is clipped to one glyph cell, and the
     * strip is shifted left by digit * width. With width 8, "42" clips x..x+8 and draws the strip
     * at x-32. The sign is dropped, and each later digit sits 1 px further
     * right.
     */
    private static void drawNumber(Graphics g, Image image, int value, int x, int y, int flag) {
        int digitWidth = image.getWidth() / 10;
        int height = image.getHeight();
        int offset = 0;
        String digits = String.valueOf(Math.abs(value));
        for (int i = 0; i < digits.length(); i++) {
            g.setClip(x + i * digitWidth + offset, y, digitWidth, height);
            g.drawImage(image,
                    x + (i - Integer.parseInt(String.valueOf(digits.charAt(i)))) * digitWidth + offset,
                    y, Graphics.TOP | Graphics.LEFT);
            offset++;
        }
        g.setClip(0, 0, canvasWidth, canvasHeight);
    }

    /**
     * Pads the absolute value with leading zeros to width digits, or shows width nines when it has
     * more digits. It draws each digit like drawNumber and moves each later one spacing px
     * further. With width 5, 123 shows as 00123 and 123456 as 99999.
     */
    private static void drawNumberPadded(Graphics g, Image image, int value, int x, int y, int width, int spacing) {
        int digitWidth = image.getWidth() / 10;
        int height = image.getHeight();
        int offset = 0;
        String digits = String.valueOf(Math.abs(value));
        String zeros = "";
        if (width < digits.length()) {
            // 超出位数时显示全 9
            digits = "";
            for (int i = 0; i < width; i++) {
                digits = digits + "9";
            }
        } else if (width > digits.length()) {
            for (int i = 0; i < width - digits.length(); i++) {
                zeros = "0" + zeros;
            }
            digits = zeros + digits;
        }
        for (int i = 0; i < digits.length(); i++) {
            g.setClip(x + i * digitWidth + offset, y, digitWidth, height);
            g.drawImage(image,
                    x + (i - Integer.parseInt(String.valueOf(digits.charAt(i)))) * digitWidth + offset,
                    y, Graphics.TOP | Graphics.LEFT);
            offset += spacing;
        }
        g.setClip(0, 0, canvasWidth, canvasHeight);
    }

    // 逐格试探与相邻格交换；无任何可消除的交换时返回 true
    private boolean hasNoMoves(boolean silent) {
        boolean noMoves = true;
        for (int row = 0; row < boardRows; row++) {
            for (int col = 0; col < boardCols; col++) {
                if (!silent) {
                    cellAnims[row][col][0] = 0;
                }
                if (row - 1 >= 0) {
                    int temp = gemGrid[row - 1][col];
                    gemGrid[row - 1][col] = gemGrid[row][col];
                    gemGrid[row][col] = temp;
                    if (hasTriple(gemGrid)) {
                        if (!silent) {
                            cellAnims[row][col][0] = 1;
                        }
                        noMoves = false;
                    }
                    int back = gemGrid[row - 1][col];
                    gemGrid[row - 1][col] = gemGrid[row][col];
                    gemGrid[row][col] = back;
                }
                if (col - 1 >= 0) {
                    int temp = gemGrid[row][col - 1];
                    gemGrid[row][col - 1] = gemGrid[row][col];
                    gemGrid[row][col] = temp;
                    if (hasTriple(gemGrid)) {
                        if (!silent) {
                            cellAnims[row][col][0] = 1;
                        }
                        noMoves = false;
                    }
                    int back = gemGrid[row][col - 1];
                    gemGrid[row][col - 1] = gemGrid[row][col];
                    gemGrid[row][col] = back;
                }
                if (row + 1 < boardRows) {
                    int temp = gemGrid[row + 1][col];
                    gemGrid[row + 1][col] = gemGrid[row][col];
                    gemGrid[row][col] = temp;
                    if (hasTriple(gemGrid)) {
                        if (!silent) {
                            cellAnims[row][col][0] = 1;
                        }
                        noMoves = false;
                    }
                    int back = gemGrid[row + 1][col];
                    gemGrid[row + 1][col] = gemGrid[row][col];
                    gemGrid[row][col] = back;
                }
                if (col + 1 < boardCols) {
                    int temp = gemGrid[row][col + 1];
                    gemGrid[row][col + 1] = gemGrid[row][col];
                    gemGrid[row][col] = temp;
                    if (hasTriple(gemGrid)) {
                        if (!silent) {
                            cellAnims[row][col][0] = 1;
                        }
                        noMoves = false;
                    }
                    int back = gemGrid[row][col + 1];
                    gemGrid[row][col + 1] = gemGrid[row][col];
                    gemGrid[row][col] = back;
                }
            }
        }
        return noMoves;
    }

    /**
     * Treats each cell as the middle of a run, equal to both neighbours along either index. It
     * scans the whole grid, so it also reports runs that were already there before the trial swap.
     */
    private static boolean hasTriple(int[][] grid) {
        boolean found = false;
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < grid[row].length; col++) {
                if (col > 0 && col < grid[row].length - 1 && grid[row][col] == grid[row][col - 1]
                        && grid[row][col] == grid[row][col + 1]) {
                    found = true;
                }
                if (row > 0 && row < grid.length - 1 && grid[row][col] == grid[row - 1][col]
                        && grid[row][col] == grid[row + 1][col]) {
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * The outline comes from eight copies offset by 1 px in the outline colour, with the fill
     * colour drawn on top at the centre.
     */
    private static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int red, int green, int blue,
            int outlineRed, int outlineGreen, int outlineBlue) {
        g.setColor(outlineRed, outlineGreen, outlineBlue);
        // Anchor 0 is treated as top-left by MIDP, so x and y are the top-left corner of every
        // copy.
        g.drawString(text, x - 1, y - 1, 0);
        g.drawString(text, x, y - 1, 0);
        g.drawString(text, x + 1, y - 1, 0);
        g.drawString(text, x + 1, y, 0);
        g.drawString(text, x + 1, y + 1, 0);
        g.drawString(text, x, y + 1, 0);
        g.drawString(text, x - 1, y + 1, 0);
        g.drawString(text, x - 1, y, 0);
        g.setColor(red, green, blue);
        g.drawString(text, x, y, 0);
    }
}
