/**
 * Ends a run. finish adds the end bonus, records the score with insertScore, loads the result text
 * and stops the music. handleKey then scrolls that text upward one pixel per call inside the band
 * drawn by drawResult, and leaves for a scene chosen by mode. finish must run before the other
 * two, because it fills ScreenUtil.texts and resets the scroll position that both of them use.
 */
public final class GameOverScreen {

    public static final void finish() {
        if (GameState.mode == 1) {
            ScreenUtil.writePacked(166, 1, 1);
        }
        // End bonus by mode: 1000*stage, 1000*(5*stage + cards) in mode 1, otherwise
        // 5000*stage. For example, mode 1 with stage 3 and cards 2 adds 17000.
        if (GameState.mode == 0) {
            GameState.score += 1000 * GameState.stage;
        } else if (GameState.mode == 1) {
            GameState.score += 1000 * (GameState.stage * 5 + GameState.cards);
        } else {
            GameState.score += 5000 * GameState.stage;
        }
        ScreenUtil.insertScore(GameState.score, GameState.stage);
        ScreenUtil.state = 0;
        SpriteLoader.unloadAll();
        ScreenUtil.texts = ScreenUtil.splitLines(3);
        ScreenUtil.setSoftKeys(Resources.getString(18), null);
        MusicPlayer.stopMusic();
    }

    public static final void release() {
        SpriteLoader.unloadAll();
    }

    public static final int handleKey(int key) {
        ScreenUtil.state++;
        // Key bit 4 turns each call into a net 4 px step back, never below 1, and bit 8 into a net
        // 5 px step forward.
        if ((KeyState.keys & 4) != 0) {
            ScreenUtil.state -= 5;
            if (ScreenUtil.state < 1) {
                ScreenUtil.state = 1;
            }
        } else if ((KeyState.keys & 8) != 0) {
            ScreenUtil.state += 4;
        }
        if (Config.soundOn) {
            MusicPlayer.playMusic(68);
        }
        // The text is done once every line has scrolled above cy, 10 px over the band's top; with
        // 3 lines and a 12 px font that is state 78. Mode 0 then asks InputHandler, mode 1 gives
        // 17 and mode 2 gives 21.
        if (41 + ScreenUtil.texts.length * App.fontHeight - ScreenUtil.state < 0) {
            switch (GameState.mode) {
                case 0:
                    return InputHandler.nextScene();
                case 1:
                    return 17;
                case 2:
                    return 21;
            }
        }
        if (key == 8 || key == -22) {
            return GameState.mode == 1 ? 17 : InputHandler.nextScene();
        }
        return 0;
    }

    public static final void drawResult() {
        ClipPainter.fillBlack();
        Sprite sprite = SpriteLoader.loadSprite(24);
        int w = sprite.getImageWidth();
        int h = sprite.getImageHeight();
        int cx = BaseCanvas.screenWidth / 2;
        int cy = (BaseCanvas.screenHeight - h) / 2;
        ClipPainter.drawSpriteXY(sprite, cx - w, cy, 20);
        ClipPainter.drawSpriteInRect(sprite, cx - 1, cy, 0, 0, w, h, 2);
        // Lines are clipped to a 31 px band starting 10 px below cy, and only lines overlapping it
        // are drawn.
        ClipPainter.setClipRect(0, cy + 10, BaseCanvas.screenWidth, 31);
        for (int i = 0; i < ScreenUtil.texts.length; i++) {
            int y = cy + 10 + 31 + i * App.fontHeight - ScreenUtil.state;
            if (y + App.fontHeight > cy + 10 && y <= cy + 10 + 31) {
                ClipPainter.drawStringCentered(ScreenUtil.texts[i], y);
            }
        }
    }
}
