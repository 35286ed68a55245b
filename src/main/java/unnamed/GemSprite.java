package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A gem of the board. Each row of the sheet is one animation of 27x27 sub-frames; setFrame picks
 * the row, update steps through its sub-frames every speed ms while animating.
 */
public final class GemSprite {
    private static final int SIZE = 27;
    private Image sheet;
    private boolean visible;
    private boolean animating;
    private int speed;
    private long lastStep;
    private int x;
    private int y;
    private int animation = -1;
    private int frame;
    private int offsetY;

    GemSprite(Image sheet) {
        this.sheet = sheet;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setSpeed(int speed) {
        this.speed = speed;
    }

    public final void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * A new animation starts at its first sub-frame with no offset: a new gem is drawn in its cell.
     */
    public final void setFrame(int animation) {
        if (this.animation != animation) {
            this.animation = animation;
            frame = 0;
            offsetY = 0;
            lastStep = System.currentTimeMillis();
        }
    }

    public final int getFrame() {
        return frame;
    }

    public final int getFrameCount() {
        return sheet.getWidth() / SIZE;
    }

    public final void update() {
        long now = System.currentTimeMillis();
        if (animating && now - lastStep >= speed) {
            frame = (frame + 1) % getFrameCount();
            lastStep = now;
        }
    }

    /**
     * Draws the sub-frame centred on x with its bottom at y, lowered by the offset.
     */
    public final void draw(Graphics g) {
        if (visible && animation >= 0) {
            g.drawRegion(sheet, frame * SIZE, animation * SIZE, SIZE, SIZE, Sprite.TRANS_NONE, x, y + offsetY,
                    Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    public final void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public final int getOffsetY() {
        return offsetY;
    }
}
