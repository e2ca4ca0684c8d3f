/*
 * Plays real stages in one emulator shared by the class. play sets a game's values and loads a
 * stage through states 22 and 56 into play, state 2, and teleport moves the hero under the canvas
 * lock. The tests cover the new-game flow, the loaded map, movement and the camera, lost lives, a
 * cleared stage and its save, the last stage, pausing, and a stage loaded while hidden.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

/** The game itself and the flow around it, in the emulator. */
public class PlayTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /** Loads stage through states 22 and 56 into play, with the values a game carries. */
    static void play(int stage, int mode, int cards) throws Exception {
        // These values are written under the canvas lock from the menu, before state 22 is
        // entered.
        Phone.go(9);
        synchronized (App.screen) {
            GameState.stage = stage;
            GameState.mode = mode;
            GameState.cards = cards;
            GameState.lives = 3;
            GameState.health = 2;
            GameState.score = 0;
        }
        Phone.go(22);
        Phone.waitFor(56, 3000);
        Phone.press(Phone.SELECT);
        Phone.waitFor(2, 2000);
    }

    static void clearScores() {
        // Zeroes saveData bytes 0 to 17, so a score recorded afterwards can be read back with
        // readPacked(0, 4).
        for (int i = 0; i < 18; i++) {
            App.saveData[i] = 0;
        }
    }

    static void teleport(int x, int y) {
        synchronized (App.screen) {
            GameState.playerX = x;
            GameState.playerY = y;
        }
    }

    @Test
    public void aNewGameStartsAtTheFirstStageOfTheChosenMode() throws Exception {
        // With bytes 150 and 166 cleared, select on the menu goes to state 18, whose list has no
        // hard row.
        App.saveData[150] = 0;
        App.saveData[166] = 0;
        Phone.go(9);
        Phone.press(Phone.SELECT);
        Phone.waitFor(18, 2000);
        // No hard row before a normal-mode completion.
        Phone.press(Phone.DOWN);
        // Down and select pick mode 1 with 5 cards, and states 20, 22 and 56 then follow before
        // play.
        Phone.press(Phone.SELECT);
        Phone.waitFor(20, 2000);
        assertEquals(1, GameState.mode);
        assertEquals(5, GameState.cards);
        Phone.waitFor(22, 5000);
        Phone.waitFor(56, 3000);
        Phone.press(Phone.SELECT);
        Phone.waitFor(2, 2000);
        assertEquals(0, GameState.stage);
        assertEquals(3, GameState.lives);
        assertEquals(2, GameState.health);

        // Setting byte 166 adds the hard row, so down and select now pick mode 2 with cards at -1.
        App.saveData[166] = 1;
        Phone.go(18);
        // A description scrolled off the left starts again from the right.
        synchronized (App.screen) {
            ScreenUtil.ctlState = -1000;
        }
        Thread.sleep(300);
        assertTrue(ScreenUtil.ctlState > 0);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitFor(56, 5000);
        assertEquals(2, GameState.mode);
        assertEquals(-1, GameState.cards);
    }

    @Test
    public void theLoadedStageMatchesItsTilesAndGround() throws Exception {
        play(2, 1, 5);
        // Stage 2 is 120 columns of 12 px by 10 rows, and its three layers use sprites 5, 7 and 8.
        assertEquals(120, GameState.mapWidth);
        assertEquals(10, GameState.mapHeight);
        assertArrayEquals(new int[] {5, 7, 8}, GameState.layerSprites);
        assertEquals(3, GameState.slotType.length);
        byte[][] tiles = (byte[][]) Phone.field(TileMap.class, null, "tiles");
        for (int x = 0; x < GameState.mapWidth; x++) {
            // For a column of height 3, groundAt gives (10 - 3) * 12 = 84, which is row 7: rows 0
            // to 6 hold 0, row 7 holds 1 and rows 8 and 9 hold 2. A pit gives (10 + 4) * 12, row
            // 14, so its whole column holds 0.
            int ground = GameState.groundAt(x * 12) / 12;
            for (int y = 0; y < 10; y++) {
                assertEquals(y < ground ? 0 : y == ground ? 1 : 2, tiles[x][y]);
            }
        }
    }

    @Test
    public void theHeroWalksJumpsAndThrowsWithTheCameraFollowing() throws Exception {
        play(0, 1, 5);
        int x = GameState.playerX;
        App.screen.keyPressed(Phone.RIGHT);
        Thread.sleep(1500);
        App.screen.keyReleased(Phone.RIGHT);
        assertTrue(GameState.playerX > x + 40);
        // The camera centres the hero, so playerX - 64 means the screen is 128 pixels wide.
        assertEquals(GameState.playerX - 64, ((Integer) Phone.field(GameState.class, null, "camX")).intValue());
        int y = GameState.playerY;
        App.screen.keyPressed(Phone.UP);
        Thread.sleep(300);
        App.screen.keyReleased(Phone.UP);
        assertTrue(GameState.playerY < y - 10);
        Thread.sleep(2500);
        Phone.press(Phone.SELECT);
        // In normal mode a throw takes one card. The hero faces right after walking right, so the
        // card is launched at +8.
        assertEquals(4, GameState.cards);
        assertTrue(BallSprite.speed > 0);
        // '1' jumps up and to the left.
        x = GameState.playerX;
        App.screen.keyPressed('1');
        Thread.sleep(400);
        App.screen.keyReleased('1');
        assertTrue(GameState.playerX < x);
        assertTrue(GameState.playerY < y);
    }

    static void waitForTheRope() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (GameState.playerState != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(0, GameState.playerState);
    }

    @Test
    public void livesGoInPitsAndToMonstersAndTheLastEndsTheGame() throws Exception {
        clearScores();
        play(0, 1, 5);
        GameState.score = 777;
        // Columns 24 to 26 of the first stage are a pit.
        teleport(25 * 12 + 6, 60);
        Thread.sleep(1500);
        assertEquals(2, GameState.lives);
        Phone.waitFor(2, 100);
        waitForTheRope();
        // safeX is the last x he stood on, so he comes back over ground above 120, unlike a pit,
        // whose ground lies below the map.
        assertTrue(GameState.groundAt(GameState.playerX) < 120);

        // No health left: the walker at column 12 takes the last point.
        synchronized (App.screen) {
            GameState.health = 1;
            // 12 * 12 - 20 = 124 puts him beside the walker. Its hit takes health from 1 to 0,
            // which costs a life and refills health to 2.
            GameState.playerX = 12 * 12 - 20;
            GameState.playerY = 72;
        }
        long end = System.currentTimeMillis() + 5000;
        while (GameState.lives == 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(1, GameState.lives);
        assertEquals(2, GameState.health);
        waitForTheRope();

        teleport(25 * 12 + 6, 60);
        // With one life left the pit ends the game at state 48, and by then the score 777 is
        // already recorded.
        Phone.waitFor(48, 3000);
        assertEquals(777, ScreenUtil.readPacked(0, 4));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(9, 2000);
    }

    @Test
    public void aClearedStageIsTalliedSavedAndContinued() throws Exception {
        play(0, 0, 9);
        Phone.press(Phone.SELECT);
        assertTrue(BallSprite.speed != 0);
        Thread.sleep(2000);
        // Running from 18 px short of the end once stopped one pixel short of it.
        App.screen.keyPressed(Phone.RIGHT);
        Thread.sleep(1500);
        synchronized (App.screen) {
            GameState.score = 500;
            GameState.lives = 2;
            GameState.health = 2;
            // The stage ends once playerX + 5 + 10 - 2 reaches mapWidth * 12, which is 13 px short
            // of the edge. From 18 px short, one running step of 5 gets there.
            teleport(GameState.mapWidth * 12 - 18, GameState.groundAt(GameState.mapWidth * 12 - 18));
        }
        Phone.waitFor(3, 2000);
        App.screen.keyReleased(Phone.RIGHT);
        // Stage 0 adds (0 + 1) * 1000 to the 500 set here, 1500 in all.
        assertEquals(1500, GameState.score + GameState.pendingScore);
        // The first select tallies the pending bonus into score, and the second moves on to stage
        // 1.
        Phone.press(Phone.SELECT);
        assertEquals(1500, GameState.score);
        Phone.press(Phone.SELECT);
        Phone.waitFor(56, 3000);
        assertEquals(1, GameState.stage);
        // Leaving 3 saved the game: continue brings it back.
        GameState.score = 0;
        GameState.lives = 3;
        GameState.stage = 7;
        Phone.go(9);
        Phone.press(Phone.SELECT);
        Phone.waitFor(10, 2000);
        Phone.press(Phone.SELECT);
        Phone.waitFor(56, 3000);
        assertEquals(1, GameState.stage);
        assertEquals(1500, GameState.score);
        assertEquals(2, GameState.lives);
        assertEquals(2, GameState.health);
        // The easy game threw a card and is still easy.
        assertEquals(9, GameState.cards);
        assertEquals(0, GameState.mode);
        Phone.press(Phone.SELECT);
        Phone.waitFor(2, 2000);
        assertEquals(110, GameState.mapWidth);

        // The other row records the saved score and starts a new game; idling returns to the menu.
        clearScores();
        Phone.go(9);
        Phone.press(Phone.SELECT);
        Phone.waitFor(10, 2000);
        synchronized (App.screen) {
            // Setting ctlState under the canvas lock makes the continue screen time out back to
            // the menu.
            ScreenUtil.ctlState = 200;
        }
        Phone.waitFor(9, 2000);
        Phone.press(Phone.SELECT);
        Phone.waitFor(10, 2000);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitFor(18, 2000);
        assertEquals(1500, ScreenUtil.readPacked(0, 4));
    }

    @Test
    public void theLastStageEndsWithTheBonusAndUnlocksHardMode() throws Exception {
        App.saveData[166] = 0;
        // Without a sound device each try to start the music takes long: no music here.
        Config.soundOn = false;
        play(9, 1, 3);
        synchronized (App.screen) {
            GameState.score = 100;
            // mapWidth * 12 - 12 is already past the end point, 13 px short, so the stage clears
            // on the next step.
            GameState.playerX = GameState.mapWidth * 12 - 12;
        }
        Phone.waitFor(3, 2000);
        Phone.press(Phone.SELECT);
        Phone.press(Phone.SELECT);
        Phone.waitFor(5, 2000);
        // Besides the 100 set here, the stage 9 bonus is (9 + 1) * 1000 = 10000, and the last term
        // is the further bonus the test expects.
        assertEquals(100 + 10000 + 1000 * (9 * 5 + 3), GameState.score);
        assertEquals(GameState.score, ScreenUtil.readPacked(0, 4));
        assertEquals(1, App.saveData[166]);
        int at = ScreenUtil.state;
        App.screen.keyPressed(Phone.DOWN);
        Thread.sleep(500);
        App.screen.keyReleased(Phone.DOWN);
        // Holding down moves the end screen's ScreenUtil.state along; select then leads to 17 and
        // then to the menu.
        assertTrue(ScreenUtil.state > at + 15);
        Phone.press(Phone.SELECT);
        Phone.waitFor(17, 2000);
        Phone.press(Phone.SELECT);
        Phone.waitFor(9, 2000);
    }

    @Test
    public void pauseResumesLeavesOrReloadsTheSave() throws Exception {
        play(0, 1, 5);
        App.screen.keyPressed(Phone.RIGHT);
        Thread.sleep(500);
        App.screen.keyReleased(Phone.RIGHT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(55, 2000);
        // The hero's x is taken in the pause menu, state 55, and must be unchanged on return,
        // because init resumes a stage whose map is the one already played.
        int x = GameState.playerX;
        assertEquals(0, GameState.selection);
        assertEquals(3, ScreenUtil.texts.length);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitFor(2, 2000);
        assertEquals(x, GameState.playerX);

        // Hiding the game pauses it too.
        App.display.setCurrent(new Form("call"));
        // Showing another screen and then the canvas again brings up the pause menu.
        Thread.sleep(300);
        App.display.setCurrent(App.screen);
        Phone.waitFor(55, 3000);
        // The right soft key's label is select.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(9, 2000);

        // The left soft key reloads the saved game.
        ScreenUtil.saveRecord(1, 2, 9, 3, 2500, 0);
        // The save written here is what the left soft key in the pause menu restores: stage 3,
        // score 2500 and mode 0.
        play(0, 1, 5);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(55, 2000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(56, 3000);
        assertEquals(3, GameState.stage);
        assertEquals(2500, GameState.score);
        assertEquals(0, GameState.mode);
    }

    @Test
    public void aStageLoadedWhileHiddenStartsPaused() throws Exception {
        Phone.go(22);
        // Hiding the canvas while state 22 loads sets suspended, and init copies that into paused.
        App.display.setCurrent(new Form("call"));
        Thread.sleep(300);
        App.display.setCurrent(App.screen);
        Phone.waitFor(56, 3000);
        Phone.press(Phone.SELECT);
        Phone.waitFor(2, 2000);
        assertTrue(GameState.paused);
        // While paused, handleKey returns before tick counts up, so tick holds still until any key
        // unpauses.
        int tick = GameState.tick;
        Thread.sleep(300);
        assertEquals(tick, GameState.tick);
        Phone.press(Phone.SELECT);
        assertFalse(GameState.paused);
        Thread.sleep(300);
        assertTrue(GameState.tick > tick);
    }
}
