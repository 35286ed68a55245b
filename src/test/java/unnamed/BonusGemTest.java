package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BonusGemTest extends GameHarness {
    @Test
    public void bonusGemOnTheBottomRowSlidesOffCreditsItsRewardAndTheBannerShowsIt() throws Exception {
        GemBoardCanvas board = boardDrivenByTest();
        playSettled(board);
        // the level's two bonus gems land in the top two cells now
        set(board, "spawnCounter", Integer.valueOf(getInt(board, "spawnTarget") - 1));
        board.tick();
        int[][] grid = (int[][]) get(board, "gemGrid");
        int row = 0;
        // Ids of 28 and up are the bonus gems here. The loop scans the first index at second index
        // 0 until it meets one.
        while (grid[row][0] < 28) {
            row++;
        }
        int id = grid[row][0];
        // it reaches the bottom row
        grid[row][0] = grid[row][7];
        grid[row][7] = id;
        GemSprite sprite = GemSpriteGrid.getInstance().getSprites()[row][7];
        // For example, id 28 gives reward 1, which is read as counter1 and as the int at place 0
        // of record 1 of DWZSGAMETASK.
        int reward = id - 27;
        int slid = 0;
        // The loop runs at most 100 frames, keeping the largest offset seen, so a slide is caught
        // even though the offset returns to 0 after the gem leaves.
        for (int frame = 0; frame < 100 && grid[row][7] == id; frame++) {
            slid = Math.max(slid, sprite.getOffsetY());
            board.tick();
        }
        assertTrue(slid > 0);
        assertEquals(1, getInt(TaskProgress.getInstance(), "counter" + reward));
        assertEquals(1, storedInt("DWZSGAMETASK", reward - 1));
        assertEquals(reward, ((int[]) get(board, "bonusGems"))[0]);
        settle(board);
        assertEquals(0, sprite.getOffsetY());

        // the level ends: its banner shows the reward's item
        int[] bag = (int[]) get(board, "gemBag");
        // Ten cleared gems of each bag kind meet the level goal, the same way LevelUpTest ends
        // level 1.
        for (int i = 0; i < bag.length; i++) {
            ((int[]) get(board, "clearedCounts"))[bag[i]] = 10;
        }
        Image item = ImageBank.getInstance().getAntiqueImages()[reward - 1];
        int colour = pixel(item, 12, 12);
        Image frame = boardFrame();
        int[] line = new int[240];
        boolean shown = false;
        for (int i = 0; i < 60 && !shown; i++) {
            board.tick();
            frame.getRGB(line, 0, 240, 0, 147, 240, 1);
            for (int x = 0; x < line.length; x++) {
                shown |= ((Boolean) get(board, "levelComplete")).booleanValue() && line[x] == colour;
            }
        }
        assertTrue(shown);
    }
}
