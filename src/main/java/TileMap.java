/*
 * Keeps the stage's tile grid as bytes indexed [x][y] and draws the visible part from one sheet
 * image of 12 px tiles, laid out 15 to a row. The expected order is clear, setImage, init and then
 * load, which decodes a compressed stream row by row into the grid. drawAt is then called with a
 * world position. A tile value of 0 draws nothing, and value v draws sheet cell v - 1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    public static Image image;
    private static byte[][] tiles;
    private static int mapWidth;
    private static int mapHeight;
    private static int viewCols;
    private static int viewRows;

    public static final void clear() {
        image = null;
        App.collectGarbage();
    }

    public static final void init(int width, int height) {
        tiles = new byte[width][height];
        mapWidth = width;
        mapHeight = height;
        // Enough 12 px tiles to cover the screen plus a partial tile at each edge; a 176 px width
        // gives 16.
        viewCols = (BaseCanvas.screenWidth + 12 + 12 - 2) / 12;
        viewRows = (BaseCanvas.screenHeight + 12 + 12 - 2) / 12;
        if (viewRows > mapHeight) {
            viewRows = mapHeight;
        }
    }

    public static final void setImage(Sprite sprite, int tileW, int tileH) {
        image = sprite.image;
    }

    private static void setTile(int x, int y, int value) {
        tiles[x][y] = (byte) value;
    }

    private static int getTile(int x, int y) {
        if (y < mapHeight && x < mapWidth && x >= 0 && y >= 0) {
            return tiles[x][y];
        }
        return 0;
    }

    // 压缩数据: 控制字最高位为1时从已解码的图块复制一段, 否则读取单个图块
    public static final void load(Resources res) {
        int x = 0;
        int y = 0;
        while (true) {
            int code = res.readCode();
            // Each control word carries 30 flags, one per item, taken from its sign bit downward.
            // Its low 2 bits k fix the copy format: the count is the part above bit 14 - k plus 3,
            // and the distance back is the low 14 - k bits plus 1. With k = 1, a word of 16393
            // copies 5 tiles from 10 back.
            int shift = 14 - (code & 3);
            int mask = 16383 >> (code & 3);
            for (int i = 0; i < 30; i++) {
                if (code < 0) {
                    int packed = res.readWord();
                    int count = (packed >> shift) + 3;
                    int srcX = x - ((packed & mask) + 1);
                    int srcY = y;
                    // A distance past the row start wraps to the end of earlier rows. Copying tile
                    // by tile lets a run repeat tiles it has just written.
                    while (srcX < 0) {
                        srcX += mapWidth;
                        srcY--;
                    }
                    while (count-- != 0) {
                        setTile(x++, y, getTile(srcX++, srcY));
                        if (x == mapWidth) {
                            x = 0;
                            y++;
                        }
                        if (srcX == mapWidth) {
                            srcX = 0;
                            srcY++;
                        }
                    }
                } else {
                    setTile(x++, y, res.readByte());
                    if (x == mapWidth) {
                        x = 0;
                        y++;
                    }
                }
                // Decoding ends after the first item that fills the last row; any flags left in
                // the word are ignored.
                if (y == mapHeight) {
                    return;
                }
                code <<= 1;
            }
        }
    }

    public static final void drawAt(int worldX, int worldY) {
        // A world position becomes a tile index and a negative pixel offset; worldX 30 gives
        // column 2 and offset -6.
        drawTiles(worldX / 12, worldY / 12, -(worldX % 12), -(worldY % 12));
    }

    private static void drawTiles(int startX, int startY, int offsetX, int offsetY) {
        Graphics g = ClipPainter.graphics;
        int y = offsetY;
        for (int row = 0; row < viewRows; row++) {
            int x = offsetX;
            for (int col = 0; col < viewCols; col++) {
                int run = 12;
                int tile = getTile(col + startX, row + startY);
                if (tile > 0) {
                    int next = tile;
                    // Neighbouring tiles whose values rise by one are merged into a single clip,
                    // 12 px wider per tile, and drawn with one drawImage call.
                    while (col + 1 < run) {
                        int nextTileX = col + 1 + startX;
                        int nextTile = getTile(nextTileX, row + startY);
                        if (nextTile != next + 1) {
                            break;
                        }
                        next = nextTile;
                        col++;
                        run += 12;
                    }
                    tile--;
                    g.setClip(x, y + GameState.viewTop, run, 12);
                    // The sheet is offset so that cell t, at column t % 15 and row t / 15, lands
                    // on the clip; anchor 20 is TOP | LEFT.
                    g.drawImage(image, x - tile % 15 * 12, y + GameState.viewTop - tile / 15 * 12, 20);
                }
                x += run;
            }
            y += 12;
        }
    }
}
