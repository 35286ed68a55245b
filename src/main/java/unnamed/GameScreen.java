package unnamed;

import com.rain.hywl.dwzs.DWZSmainMIDP;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * GameScreen class is responsible for rendering a loading screen and animations.
 */
public final class GameScreen extends GameCanvas {

    /** Tracks loading progress percentage (0 to 100). */
    private int progress = 0;

    /** Background scroll offsets for horizontal and vertical movement. */
    private int scrollX = 0;
    /**
     * Both offsets drop by 1 per intro-finished frame and reset to 0 on reaching minus the tile
     * size, so they stay in (-tileWidth, 0] and (-tileHeight, 0].
     */
    private int scrollY = 0;

    /** Frame delay count for animation steps. */
    private int frameHold = 1;

    /** Current frame tick counter. */
    private int frameTicks = 0;

    /** Index of the current animation sequence. */
    private int frameIndex = 0;

    /** Frame sequences for logo letters animation. */
    private final int[][] frameSequence = {
            {1, 0, 0, 0},
            {2, 1, 0, 0},
            {3, 2, 1, 0},
            {2, 3, 2, 1},
            {1, 2, 3, 2},
            {0, 1, 2, 3},
            {0, 0, 1, 2},
            {0, 0, 0, 1}
    };

    /** Number of frames the intro logo is shown before the loading screen. */
    private int loadTarget = 50;

    /** Current load tick counter. */
    private int loadTicks = 0;

    /** Thread responsible for loading assets and creating image bank instance. */
    private Thread loadThread = new Thread(new LoadTask(this));

    /** Sleep interval in milliseconds between frame renders. */
    private long sleepMillis = 1000L / 40;

    /** Reference to the main MIDlet for controlling the application lifecycle. */
    private DWZSmainMIDP midlet;

    /** Off-screen backbuffer Image for double buffering. */
    private static Image backBuffer;

    /** Graphics context associated with the back buffer. */
    private static Graphics backGraphics;

    // --- Marquee Support Fields ---
    private static String[] marqueeText = {"", "", "", "", ""};
    /**
     * Parallel per-slot marquee state; paint uses slot 0 only.
     */
    private static int[] marqueeX = new int[5];
    private static int[] marqueeY = new int[5];
    private static int[] marqueeWidth = new int[5];
    private static int[] marqueeHeight = new int[5];
    private static int[] marqueeDelay = new int[5]; // Delay in ms (0 = continuous)
    private static long[] marqueeLast = new long[5]; // Last update time
    private static long[] marqueeMoreTime = new long[5]; // Current time check
    private static int marqueeSpeed = 3; // Pixels per tick
    /**
     * The text is drawn at marqueeX - marqueeX2. Starting at -width puts it just past the right
     * edge, and it wraps once the whole text has left on the left. Example: 240 px area, 300 px
     * text, speed 3: about 180 steps per pass.
     */
    private static int[] marqueeX2 = new int[5]; // Current scroll offset
    private static int[] marqueeTextWidthPix = new int[5]; // Text pixel width
    private static boolean[] marqueeContinues = new boolean[5]; // If text needs scrolling
    // -----------------------------------------------------

  public GameScreen(DWZSmainMIDP instance) {
        // false keeps key events flowing to keyPressed instead of suppressing them.
        super(false);
        super.setFullScreenMode(true);
        midlet = instance; 
        
        // Initialize backbuffer using DISPLAY dimensions
        backBuffer = Image.createImage(getWidth(), getHeight());
        backGraphics = backBuffer.getGraphics();
        
        // Assets load on this thread while paint counts the intro frames.
        loadThread.start();
    }

    /**
     * Draws text with a one-pixel outline (orange text + brown outline).
     * The anchor parameter is not used; text is always drawn with anchor 0.
     */
    private static void drawString(Graphics g, String text, int x, int y,
                                   int anchor, int fR, int fG, int fB,
                                   int tR, int tG, int tB) {
        // Stroke goes first in the t colour at all eight neighbours, then the fill on top. Anchor
        // 0 is treated as TOP|LEFT, so x,y is the text's top-left corner.
        g.setColor(tR, tG, tB);

        // Draw stroke
        g.drawString(text, x - 1, y - 1, 0);
        g.drawString(text, x, y - 1, 0);
        g.drawString(text, x + 1, y - 1, 0);
        g.drawString(text, x + 1, y, 0);
        g.drawString(text, x + 1, y + 1, 0);
        g.drawString(text, x, y + 1, 0);
        g.drawString(text, x - 1, y + 1, 0);
        g.drawString(text, x - 1, y, 0);

        // Draw fill
        g.setColor(fR, fG, fB);
        g.drawString(text, x, y, 0);
    }

    /**
     * Renders the current frame by drawing into the back buffer and then flipping.
     * @param g Graphics context to render on.
     */
    public final void paint(final Graphics g) {
        super.paint(g);

        // Use backGraphics instead of g
        backGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        // Reset clip to the whole display
        backGraphics.setClip(0, 0, getWidth(), getHeight());
        
        // The first loadTarget (50) frames show the intro logo. At the 25 ms frame budget this is
        // about 1.25 s.
        if (loadTicks >= loadTarget) {
            // Decrement scroll offsets and wrap if needed
            scrollX--;
            scrollY--;
            // The wrap test uses ==, so it depends on the offset stepping by exactly 1.
            if (scrollX + ImageLoader.getInstance().getBackground().getWidth() == 0) {
                scrollX = 0;
            }
            if (scrollY + ImageLoader.getInstance().getBackground().getHeight() == 0) {
                scrollY = 0;
            }

            // Draw the scrolling background pattern in a 4x4 grid
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 4; col++) {
                    backGraphics.drawImage(
                            ImageLoader.getInstance().getBackground(),
                            col * ImageLoader.getInstance().getBackground().getWidth()
                                    + scrollX
                                    - ImageLoader.getInstance().getBackground().getWidth(),
                            row * ImageLoader.getInstance().getBackground().getHeight()
                                    + scrollY
                                    - ImageLoader.getInstance().getBackground().getHeight(),
                            0
                    );
                }
            }

            // progress climbs 2 per frame only while it is below ImageBank.loadStage, so the bar
            // trails the loader. From 0 it needs at least 50 frames to reach 100.
            if (progress >= 100) {
                // Loading finished: Show centered text and menu options
                drawString(backGraphics, UiStrings.soundOptions[2],
                        (getWidth() - backGraphics.getFont().stringWidth(UiStrings.soundOptions[2])) / 2,
                        getHeight() / 2 - 10,
                        1,
                        255, 210, 0, // Fill
                        102, 33, 3   // Stroke
                );

                // Left softkey text
                drawString(backGraphics, UiStrings.soundOptions[0], 10,
                        getHeight() - backGraphics.getFont().getHeight() - 5,
                        1,
                        255, 210, 0, 102, 33, 3
                );

                // Right softkey text
                drawString(backGraphics, UiStrings.soundOptions[1],
                        getWidth() - backGraphics.getFont().stringWidth(UiStrings.soundOptions[1]) - 10,
                        getHeight() - backGraphics.getFont().getHeight() - 5,
                        1,
                        255, 210, 0, 102, 33, 3
                );

                // --- Marquee Logic Start ---
                
                // Black text
                backGraphics.setColor(0, 0, 0);
                
                // The marquee strip runs along the top edge across the full screen width.
                int x = 0;
                int y = 0;
                int width = getWidth();
                String text = "\u6e29\u99a8\u5c0f\u8d34\u58eb:\u5173\u95ed\u58f0\u97f3,\u5c06\u63d0\u5347\u6e38\u620f\u7684\u6574\u4f53\u6027\u80fd\u54df!";

                // Reinitialize state when text or area changed
                if (!(marqueeText[0].trim().equals(text.trim()) && marqueeX[0] == x
                        && marqueeY[0] == y && marqueeWidth[0] == width)) {

                    // State Initialization
                    marqueeText[0] = text.trim();
                    marqueeX[0] = x;
                    marqueeY[0] = y;
                    marqueeWidth[0] = width;
                    marqueeHeight[0] = backGraphics.getFont().getHeight();
                    
                    // Start with the text just off the right edge of the strip.
                    marqueeX2[0] = -marqueeWidth[0];

                    marqueeLast[0] = System.currentTimeMillis();
                    marqueeTextWidthPix[0] = backGraphics.getFont().stringWidth(marqueeText[0]);
                    // Text that fits is centred and never scrolls.
                    marqueeContinues[0] = marqueeTextWidthPix[0] > marqueeWidth[0];
                }

                // Scroll Animation
                if (marqueeContinues[0]) {
                    if (marqueeDelay[0] == 0) {
                        // Continuous scrolling
                        marqueeX2[0] += marqueeSpeed;
                        if (marqueeX2[0] >= marqueeTextWidthPix[0]) {
                            marqueeX2[0] = -marqueeWidth[0];
                        }
                    } else {
                        // Delayed scrolling
                        marqueeMoreTime[0] = System.currentTimeMillis();
                        // With a delay set, the offset moves at most once per marqueeDelay ms,
                        // whatever the frame rate.
                        if (marqueeMoreTime[0] - marqueeLast[0] >= marqueeDelay[0]) {
                            marqueeLast[0] = marqueeMoreTime[0];
                            marqueeX2[0] += marqueeSpeed;
                            if (marqueeX2[0] >= marqueeTextWidthPix[0]) {
                                marqueeX2[0] = -marqueeWidth[0];
                            }
                        }
                    }
                }

                // Draw Text
                backGraphics.setClip(marqueeX[0] - 1,
                        marqueeY[0] - 1,
                        marqueeWidth[0] + 2,
                        marqueeHeight[0] + 2);

                if (marqueeContinues[0]) {
                    backGraphics.drawString(marqueeText[0], marqueeX[0] - marqueeX2[0], marqueeY[0], 0);
                } else {
                    backGraphics.drawString(marqueeText[0],
                            marqueeX[0] + marqueeWidth[0] / 2 - marqueeTextWidthPix[0] / 2,
                            marqueeY[0], 0);
                }
                // --- Marquee Logic End ---

            } else {
                // Still loading: Updates progress bar
                if (progress < ImageBank.loadStage) {
                    progress += 2;
                }
                
                // Width of the bar track between the two end caps
                int trackWidth = getWidth() - 30 * 2
                        - (ImageLoader.getInstance().getLogoScreens()[0].getWidth() << 1);
                // The fill starts 4 px inside the left cap and is 8 px longer than the track, so
                // at 100% it reaches 4 px under each cap. Example: 160 px track at 50%: 168 * 50 /
                // 100 = 84.
                int progressBarWidth = (trackWidth + 8) * progress / 100;
                
                // Both fill strips are drawn before the cap and track images so the images sit on
                // top of them.
                backGraphics.setColor(0xB8EDFC);
                backGraphics.fillRect(
                        30
                                + ImageLoader.getInstance().getLogoScreens()[0].getWidth()
                                - 4,
                        (getHeight() / 2) + 50 + 4,
                        progressBarWidth, 4
                );
                backGraphics.setColor(0x3FCDF8);
                backGraphics.fillRect(
                        30
                                + ImageLoader.getInstance().getLogoScreens()[0].getWidth()
                                - 4,
                        (getHeight() / 2) + 50 + 8,
                        progressBarWidth, 5
                );
                
                // Draw progress bar images
                backGraphics.drawImage(
                        ImageLoader.getInstance().getLogoScreens()[0],
                        30,
                        (getHeight() / 2) + 50,
                        0
                );
                // The right cap is the left cap mirrored, placed flush against the right margin.
                backGraphics.drawRegion(
                        ImageLoader.getInstance().getLogoScreens()[0], 0, 0,
                        ImageLoader.getInstance().getLogoScreens()[0].getWidth(),
                        ImageLoader.getInstance().getLogoScreens()[0].getHeight(),
                        Sprite.TRANS_MIRROR,
                        getWidth() - 30
                                - ImageLoader.getInstance().getLogoScreens()[0].getWidth(),
                        getHeight() / 2 + 50, 0
                );
                // One draw per pixel column, so the cost per frame grows with screen width.
                for (int col = 0; col < trackWidth; col++) {
                    backGraphics.drawImage(
                            ImageLoader.getInstance().getLogoScreens()[1],
                            30
                                    + ImageLoader.getInstance().getLogoScreens()[0].getWidth()
                                    + col, (getHeight() / 2) + 50, 0);
                }
                
                // Draw percentage text with outline method
                final String infoText = UiStrings.loadingText + progress + "%";
                drawString(backGraphics, infoText,
                        (getWidth() - backGraphics.getFont().stringWidth(infoText)) / 2,
                        getHeight() / 2 + 80,
                        1,
                        255, 210, 0, 102, 33, 3
                );
                
                // Draw logos
                backGraphics.drawImage(
                        ImageLoader.getInstance().getHyLogo(),
                        getWidth() / 2,
                        getHeight() / 2 - 40,
                        0x3
                );
                // Letters sit at fixed x positions 65, 95, 125 and 155, not centred on the screen.
                // Each is raised by 0 to 3 px from the current row, so a bump moves along the
                // word.
                for (int i = 0; i < 4; i++) {
                    backGraphics.drawImage(
                            ImageLoader.getInstance().getLogoWords()[i],
                            65 + i * 30,
                            (getHeight() / 2) + 20 - frameSequence[frameIndex][i],
                            0
                    );
                }
                
                // Update animation frame counter and switch frames when needed
                frameTicks++;
                // With frameHold 1 a row lasts two paints, so the 8 rows repeat every 16 frames.
                if (frameTicks > frameHold) {
                    frameIndex++;
                    if (frameIndex >= frameSequence.length) {
                        frameIndex = 0;
                    }
                    frameTicks = 0;
                }
            }
        } else {
            // Before loading starts, display intro logo
            loadTicks++;
            backGraphics.setColor(0xffffff);
            backGraphics.fillRect(0, 0, getWidth(), getHeight());
            backGraphics.drawImage(
                    ImageLoader.getInstance().getDlLogo(),
                    getWidth() / 2,
                    getHeight() / 2,
                    0x3
            );
        }

        // Draw the off-screen buffer to screen
        g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Synchronizes the frame rendering to a target FPS.
     */
    public final void syncFrame() {
        // Aims for one frame per sleepMillis (25 ms, 40 fps). serviceRepaints waits for paint to
        // finish, so renderTime includes drawing.
        long startTime = System.currentTimeMillis();
        repaint();
        serviceRepaints();
        long renderTime = System.currentTimeMillis() - startTime;
        try {
            // A frame that takes 25 ms or longer gets no sleep. The game then simply runs slower
            // instead of catching up.
            if (renderTime >= sleepMillis) {
                return;
            }
            Thread.sleep(sleepMillis - renderTime);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Handles key press events to navigate after loading is complete.
     * Left soft key (-6) starts with sound, right soft key (-7) without.
     */
    protected final void keyPressed(int keyCode) {
        // Keys follow ImageBank.loadStage, not the bar. They can act while the bar is still
        // animating toward 100.
        if (ImageBank.loadStage == 100) {
            if (keyCode == -6) {
                SoundManager.getInstance().getSoundThread().play(0, 60);
                midlet.startGame();
            }
            // Volume 0 stops any sound and starts nothing, because playSound returns early for
            // volume <= 0.
            if (keyCode == -7) {
                SoundManager.getInstance().getSoundThread().play(0, 0);
                midlet.startGame();
            }
        }
    }
}
