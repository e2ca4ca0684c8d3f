/*
 * Checks the game's rules directly, without driving screens: the big-endian stage reader, the tile
 * run decoder, the packed score table, text splitting, actor collision results, map ground and
 * walls, and the stage-end tally. Each test starts from freshly initialised resources and an
 * all-zero 300-byte save buffer. Several tests set the shared static GameState fields they read.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules under the screens, without the phone. */
public class RulesTest {

    @Before
    public void setUp() {
        Resources.init();
        App.saveData = new byte[300];
    }

    @Test
    public void theStageReaderIsBigEndianAndReadsWordsUnsigned() throws Exception {
        // Expected values are rebuilt from the raw bytes of resource 47: four bytes as one
        // big-endian int, one signed byte, then unsigned 16-bit words up to the last full pair.
        byte[] raw = MusicPlayer.readResource("47.bin");
        Resources res = Resources.load(47);
        assertEquals(((raw[0] & 255) << 24) | ((raw[1] & 255) << 16) | ((raw[2] & 255) << 8) | (raw[3] & 255), res.readCode());
        assertEquals(raw[4], res.readByte());
        boolean high = false;
        for (int i = 5; i + 1 < raw.length; i += 2) {
            int word = res.readWord();
            assertEquals(((raw[i] & 255) << 8) | (raw[i + 1] & 255), word);
            // At least one word must exceed 32767, otherwise a reader that sign-extends words
            // would pass unnoticed.
            high |= word > 32767;
        }
        assertTrue(high);
    }

    @Test
    public void aCopyRunRepeatsTilesAlreadyDecoded() throws Exception {
        // Two literals, then a copy of 6 tiles from 2 back that overlaps itself and wraps a row.
        Resources res = new Resources();
        Phone.setField(Resources.class, res, "bytes", new byte[] {0x20, 0, 0, 3, 5, 6, 0x18, 0x01});
        TileMap.init(4, 2);
        TileMap.load(res);
        // The decoded sequence 5, 6, 5, 6, 5, 6, 5, 6 fills the 4 by 2 map row by row, and tiles
        // is indexed by column then row, so each column holds one value in both rows.
        byte[][] tiles = (byte[][]) Phone.field(TileMap.class, null, "tiles");
        assertArrayEquals(new byte[] {5, 5}, tiles[0]);
        assertArrayEquals(new byte[] {6, 6}, tiles[1]);
        assertArrayEquals(new byte[] {5, 5}, tiles[2]);
        assertArrayEquals(new byte[] {6, 6}, tiles[3]);
    }

    @Test
    public void scoresAreKeptBestFirstAndAnEqualEntryRanksBelow() {
        // Set beforehand because the insertions are expected to leave this byte at zero.
        App.saveData[150] = 4;
        ScreenUtil.insertScore(500, 3);
        ScreenUtil.insertScore(900, 1);
        ScreenUtil.insertScore(500, 4);
        ScreenUtil.insertScore(500, 3);
        // Entries are six bytes, a four-byte score then a two-byte value. The 500 with 4 sits
        // above the first 500 with 3 although inserted later, and the repeated 500 with 3 lands
        // below both.
        assertEquals(900, ScreenUtil.readPacked(0, 4));
        assertEquals(1, ScreenUtil.readPacked(4, 2));
        assertEquals(500, ScreenUtil.readPacked(6, 4));
        assertEquals(4, ScreenUtil.readPacked(10, 2));
        assertEquals(500, ScreenUtil.readPacked(12, 4));
        assertEquals(3, ScreenUtil.readPacked(16, 2));
        assertEquals(0, App.saveData[150]);
    }

    @Test
    public void textsSplitIntoTheirNewlineEndedLines() {
        assertArrayEquals(new String[] {"退出游戏?", "是", "否"}, ScreenUtil.splitLines(17));
        assertEquals(0, ScreenUtil.splitLines(13).length);
    }

    private static Actor actor(int kind, int x, int y) {
        Actor a = new Actor();
        a.init(0, x, y, ScreenUtil.getActorWidth(kind), ScreenUtil.getActorHeight(kind), 0, kind, 0);
        return a;
    }

    @Test
    public void monstersAreStompedFromAboveAndHurtFromTheSide() {
        // The combo total is shared static state, so it is reset; the second stomp below scores
        // 125 only because the first raised it.
        GameState.bonusTotal = 0;
        Actor walker = actor(0, 100, 80);
        // Feet 10 px into its top third: a stomp, the combo growing by 25.
        assertEquals(100, walker.collide(98, 80 + 10 - 26, 20, 26, 0, false));
        assertTrue((walker.flags & 32) != 0);
        assertEquals(125, actor(2, 100, 78).collide(98, 78 + 10 - 26, 20, 26, 0, false));
        // Feet on the ground beside it: hurt while vulnerable, nothing while not.
        assertEquals(-1, actor(0, 100, 80).collide(98, 100 - 26, 20, 26, 0, false));
        assertEquals(0, actor(0, 100, 80).collide(98, 100 - 26, 20, 26, 5, false));
        // A monster that cannot be stomped hurts from above too.
        assertEquals(-1, actor(4, 100, 84).collide(98, 84 + 8 - 26, 20, 26, 0, false));
    }

    @Test
    public void aCardHitsMonstersAndPassesOverPickups() {
        // The first card hit scores 50 but leaves flag 32 clear; the second scores 50 again and
        // sets it, so this kind takes two card hits.
        Actor walker = actor(7, 100, 74);
        assertEquals(50, walker.collide(102, 84, 16, 13, 0, true));
        assertFalse((walker.flags & 32) != 0);
        assertEquals(50, walker.collide(102, 84, 16, 13, 0, true));
        assertTrue((walker.flags & 32) != 0);
        assertEquals(-1, actor(4, 100, 84).collide(102, 86, 16, 13, 0, true));
        assertEquals(0, actor(23, 100, 77).collide(102, 84, 16, 13, 0, true));
    }

    @Test
    public void pickupsHealGiveACardOrScoreOnce() {
        Actor heal = actor(23, 100, 70);
        assertEquals(-2, heal.collide(100, 74, 20, 26, 0, false));
        assertEquals(0, heal.flags);
        assertEquals(-3, actor(24, 100, 70).collide(100, 74, 20, 26, 0, false));
        assertEquals(300, actor(27, 100, 70).collide(96, 74, 20, 26, 0, false));
    }

    @Test
    public void groundIsBelowTheMapAtAPitAndBlocksAtAStep() {
        GameState.mapWidth = 6;
        GameState.mapHeight = 10;
        GameState.mapData = new byte[] {0, 0, 0, 2, 2, 0, 0, 4, 4};
        assertEquals(96, GameState.groundAt(5));
        assertTrue(GameState.groundAt(30) > 120);
        assertTrue(GameState.groundAt(-1) > 120);
        assertTrue(GameState.groundAt(72) > 120);
        assertEquals(72, GameState.groundAt(50));
        // At height 96, x 20 and 30 are open but x 50 is blocked, while from height 72 it is not:
        // a step blocks only from below its top. At x -1 and 72, off the map, everything is
        // blocked and the ground lies below the map.
        assertFalse(GameState.blocked(20, 96));
        assertFalse(GameState.blocked(30, 96));
        assertTrue(GameState.blocked(50, 96));
        assertFalse(GameState.blocked(50, 72));
        assertTrue(GameState.blocked(-1, 200));
        assertTrue(GameState.blocked(72, 200));
    }

    @Test
    public void theTallyCountsTheBonusIntoTheScore() {
        GameState.stage = 2;
        GameState.score = 1000;
        GameState.pendingScore = 215;
        // Each press moves part of the pending 215 into the score, largest part first: 100, 100,
        // 10, then single points. Select adds the remaining 4 at once, and a second Select leaves
        // the tally.
        StatusScene.handleKey(0);
        assertEquals(1100, GameState.score);
        StatusScene.handleKey(0);
        StatusScene.handleKey(0);
        assertEquals(1210, GameState.score);
        StatusScene.handleKey(0);
        assertEquals(1211, GameState.score);
        // Select finishes the tally, then leaves for the next stage: odd, so no wipe.
        assertEquals(0, StatusScene.handleKey(8));
        assertEquals(1215, GameState.score);
        assertEquals(22, StatusScene.handleKey(8));
        assertEquals(3, GameState.stage);
        assertEquals(1215, ScreenUtil.readPacked(160, 4));
        // The left soft key banks what is pending and goes to the menu.
        GameState.pendingScore = 300;
        assertEquals(9, StatusScene.handleKey(-21));
        assertEquals(1515, GameState.score);
        assertEquals(4, GameState.stage);
    }
}
