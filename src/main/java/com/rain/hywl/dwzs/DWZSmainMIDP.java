package com.rain.hywl.dwzs;

import billing.SmsBilling;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameScreen;
import unnamed.GemBoardCanvas;
import unnamed.SaveData;
import unnamed.SoundManager;

/**
 * The MIDlet: shows the loading screen, then the board canvas, and runs one loop thread that
 * drives whichever of the two is current.
 */
public final class DWZSmainMIDP extends MIDlet implements Runnable {
    private GameScreen gameScreen;
    private volatile GemBoardCanvas gemBoard;
    private volatile boolean running = false;

    protected final void startApp() {
        // startApp runs again after a pause; the screens and the loop are made only once.
        if (gameScreen == null) {
            gameScreen = new GameScreen(this);
            Display.getDisplay(this).setCurrent(gameScreen);
            running = true;
            new Thread(this).start();
        }
    }

    /**
     * One frame per pass: the loading screen until the game has started, then the board. Both
     * repaint and pace themselves.
     */
    public final void run() {
        while (running) {
            if (gemBoard == null) {
                gameScreen.syncFrame();
            } else {
                gemBoard.tick();
            }
        }
    }

    /**
     * Called from the sound prompt.
     */
    public final void startGame() {
        gemBoard = new GemBoardCanvas(this);
        Display.getDisplay(this).setCurrent(gemBoard);
    }

    /**
     * Screen 3 sells the full game after level 3, screen 4 a refill of the bar.
     */
    public final void showScreen(int screen) {
        boolean paid = SmsBilling.purchase(screen);
        System.out.println("DWZSmainMIDP.java showScreen(" + screen + ") paid : " + paid);
        switch (screen) {
            case 3:
                if (paid) {
                    SaveData.getInstance().setLevel(1);
                    gemBoard.startLevel(false);
                } else {
                    GemBoardCanvas.goToTitle();
                }
                break;
            case 4:
                if (paid) {
                    gemBoard.progressValue = gemBoard.progressTarget;
                }
                break;
            default:
                break;
        }
    }

    protected final void pauseApp() {
        if (gemBoard != null) {
            gemBoard.openPauseMenu();
        }
    }

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        running = false;
        SoundManager.getInstance().getSoundThread().stop();
        notifyDestroyed();
    }
}
