/**
 * Loads a stage in small steps. Each handleKey call runs the next numbered step and returns 0, so
 * drawTitle can repaint a progress bar between steps, and once the steps run out it returns 56. In
 * order, the steps set the tile sheet, decode the tile map, build the slot arrays for stages 2 and
 * 4, read the map data, pick the layer sprites, preload shared sprites and recolour the layer
 * sprites. Later steps read GameState values set by earlier ones, such as mapWidth and mapData, so
 * they depend on this order and on init zeroing the counter first.
 */
public final class StageLoader {

    public static final void init() {
        ScreenUtil.state = 0;
        ScreenUtil.setSoftKeys(null, null);
        SpriteLoader.unloadAll();
        App.collectGarbage();
    }

    /** The map and sprites loaded here serve play, so nothing is dropped. */
    public static final void release() {
    }

    public static final void preload() {
        SpriteLoader.loadSprite(45);
    }

    public static final int handleKey(int key) {
        App.collectGarbage();
        // The counter is raised before the switch, so the first call is step 1, which loads
        // nothing.
        switch (++ScreenUtil.state) {
            case 1:
                return 0;
            case 2: {
                TileMap.clear();
                // Two stages share each tile sheet; stages 4 and 5 both use sprite 29.
                TileMap.setImage(SpriteLoader.loadSprite(27 + GameState.stage / 2), 12, 12);
                return 0;
            }
            case 3: {
                Resources res = Resources.load(46 + GameState.stage);
                res.readCode();
                // Width and height are read unsigned, in the range 0 to 255.
                GameState.mapWidth = ScreenUtil.toUnsigned(res.readByte());
                GameState.mapHeight = ScreenUtil.toUnsigned(res.readByte());
                TileMap.init(GameState.mapWidth, GameState.mapHeight);
                TileMap.load(res);
                return 0;
            }
            case 4: {
                if (GameState.stage == 2 || GameState.stage == 4) {
                    SpriteLoader.loadSprite(17);
                    GameState.slotSpacing = new int[3];
                    GameState.slotRow = new int[3];
                    GameState.slotType = new int[3];
                    int i = 2;
                    while (i >= 0) {
                        // Slot i is spaced 30(i + 1) plus RandomSource.next() % 10. It sits in
                        // rows 0, 40 and 20 for i = 0, 1, 2, and has type 0, 1 or 2 in stage 2 but
                        // 4 in stage 4.
                        GameState.slotSpacing[i] = i * 30 + 30 + RandomSource.next() % 10;
                        GameState.slotRow[i] = i * 20;
                        if (i == 1) {
                            GameState.slotRow[i] += 20;
                        }
                        if (i == 2) {
                            GameState.slotRow[i] -= 20;
                        }
                        GameState.slotType[i] = GameState.stage == 2 ? i & 3 : 4;
                        i--;
                    }
                    return 0;
                }
                return 0;
            }
            case 5: {
                Resources res = Resources.load(56 + GameState.stage);
                res.readCode();
                // The data size is two bytes combined in base 100; 3 and 20 give 320.
                int dataSize = res.readByte() * 100 + res.readByte();
                GameState.mapData = new byte[dataSize];

                // The header is byte 0, a count n in byte 1 and n + 1 bytes after it, so the
                // column data starts at 3 + n.
                GameState.mapData[0] = res.readByte();
                GameState.mapData[1] = res.readByte();
                for (int i = 0; i < GameState.mapData[1] + 1; i++) {
                    GameState.mapData[2 + i] = res.readByte();
                }

                int pos = 3 + GameState.mapData[1];
                int col = 0;
                // Columns are run-length pairs of count and value, repeated until mapWidth entries
                // are written; the pair 5, 7 writes five 7s.
                while (col < GameState.mapWidth) {
                    int count = ScreenUtil.toUnsigned(res.readByte());
                    byte value = res.readByte();
                    for (int j = 0; j < count; j++) {
                        GameState.mapData[pos++] = value;
                        col++;
                    }
                }

                // Everything after the columns is copied raw up to dataSize.
                for (int i = pos; i < dataSize; i++) {
                    GameState.mapData[i] = res.readByte();
                }
                return 0;
            }
            case 6: {
                // Only the first n header bytes become layers, each mapped to sprite 5 plus the
                // byte.
                GameState.layerCount = GameState.mapData[1];
                GameState.layerSprites = new int[GameState.layerCount];
                for (int i = 0; i < GameState.layerCount; i++) {
                    GameState.layerSprites[i] = 5 + GameState.mapData[2 + i];
                }
                return 0;
            }
            case 7: {
                SpriteLoader.loadSprite(18);
                SpriteLoader.loadSprite(16);
                SpriteLoader.loadSprite(2);
                SpriteLoader.loadSprite(43);
                SpriteLoader.loadSprite(4);
                return 0;
            }
            case 8: {
                for (int i = 0; i < GameState.layerCount; i++) {
                    Sprite sprite = SpriteLoader.loadSprite(GameState.layerSprites[i]);
                    // Layer byte 0 gets 14 palette entries rewritten in stage pairs 2 and 4
                    // (stages 4, 5, 8 and 9), and layer byte 7 gets 16 entries from stage 8 on.
                    // Either is rebuilt with refreshImage, even when no entry was rewritten.
                    switch (GameState.mapData[2 + i]) {
                        case 0:
                            switch (GameState.stage / 2) {
                                case 2:
                                    for (int j = 0; j < 14; j++) {
                                        sprite.setPaletteEntry(j, 128 + j * 3);
                                    }
                                    break;
                                case 4:
                                    for (int j = 0; j < 14; j++) {
                                        sprite.setPaletteEntry(j, 170 + j * 3);
                                    }
                                    break;
                            }
                            sprite.refreshImage();
                            break;
                        case 7:
                            if (GameState.stage > 7) {
                                for (int j = 0; j < 16; j++) {
                                    sprite.setPaletteEntry(j, 80 + j * 3);
                                }
                            }
                            sprite.refreshImage();
                            break;
                    }
                }
                return 0;
            }
            // After step 8, every call returns 56.
            default:
                return 56;
        }
    }

    public static final void drawTitle() {
        ClipPainter.fillBlack();
        int top = (BaseCanvas.screenHeight - 80) / 2;

        Sprite sprite = SpriteLoader.loadSprite(45);
        ClipPainter.drawSpriteXY(sprite, BaseCanvas.screenWidth / 2, top, 17);

        int y = top + sprite.getImageHeight() + 5;
        // The label joins string 13 with stage/2 + 1 and (stage & 1) + 1; stage 5 gives 3-2.
        ClipPainter.drawStringCentered(new StringBuffer(String.valueOf(Resources.getString(13))).append(GameState.stage / 2 + 1).append("-").append((GameState.stage & 1) + 1).toString(), y);

        y += App.fontHeight + 1;
        ClipPainter.setColorRgb(0, 32, 208);
        ClipPainter.drawClipRect((BaseCanvas.screenWidth - 76) / 2, y, 76, 8);
        y += 2;
        ClipPainter.setColorValue(0xFFFFFF);
        // The bar fill grows by 9 px per step inside a 76 by 8 outline; step 4 fills 37 px.
        ClipPainter.fillClipRect((BaseCanvas.screenWidth - 72) / 2, y, ScreenUtil.state * 9 + 1, 5);
    }
}
