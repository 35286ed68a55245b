package unnamed;

/**
 * One gem sprite for each board cell, all cut from the gem sheet that ImageBank loads.
 */
public final class GemSpriteGrid {
    private static GemSpriteGrid instance;
    private GemSprite[][] sprites;

    private GemSpriteGrid() {
        sprites = new GemSprite[GemBoardCanvas.boardRows][GemBoardCanvas.boardCols];
        for (int row = 0; row < sprites.length; row++) {
            for (int col = 0; col < sprites[row].length; col++) {
                sprites[row][col] = new GemSprite(ImageBank.getInstance().getGemSheet());
            }
        }
    }

    public static GemSpriteGrid getInstance() {
        if (instance == null) {
            instance = new GemSpriteGrid();
        }
        return instance;
    }

    public final GemSprite[][] getSprites() {
        return sprites;
    }
}
