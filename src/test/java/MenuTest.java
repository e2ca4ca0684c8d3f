/*
 * Checks the start-up chain, help, options and about, the score list, the pound key's mute toggle,
 * both text wrappers and a sprite's rebuilt PNG. One emulator serves the whole class, so each test
 * first sets its own state with Phone.go.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.zip.CRC32;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The start-up screens and the menus, in the emulator. */
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void theStartUpScreensLeadToTheMainMenu() throws Exception {
        // From state 1 the screens reach 7 and then 12 with no key pressed.
        Phone.go(1);
        Phone.waitFor(7, 15000);
        Phone.waitFor(12, 10000);
        int[] chain = {13, 14, 15, 16, 9};
        for (int i = 0; i < chain.length; i++) {
            Phone.press(Phone.SELECT);
            Phone.waitFor(chain[i], 2000);
        }
        // Each of the screens 12 to 16 skips straight to the menu on the left soft key.
        for (int s = 12; s <= 16; s++) {
            Phone.go(s);
            Phone.press(Phone.LEFT_SOFT);
            Phone.waitFor(9, 2000);
        }
    }

    @Test
    public void helpShowsTheCutsceneChain() throws Exception {
        Phone.go(9);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // Two downs then select open help, state 19. From there select moves to 12 and the right
        // soft key on to 13, while the left soft key from 19 returns to the menu.
        Phone.press(Phone.SELECT);
        Phone.waitFor(19, 2000);
        Phone.press(Phone.SELECT);
        Phone.waitFor(12, 2000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(13, 2000);
        Phone.go(19);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(9, 2000);
    }

    @Test
    public void theSoundOptionIsSavedAndAboutEndsAtTheMenu() throws Exception {
        Config.soundOn = true;
        Phone.go(9);
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.SELECT);
        // Three downs then select open the options screen, 121, whose first line labels the sound
        // setting.
        Phone.waitFor(121, 2000);
        assertEquals("声音 开", ScreenUtil.texts[0]);
        Phone.press(Phone.SELECT);
        assertEquals("声音 关", ScreenUtil.texts[0]);
        assertFalse(Config.soundOn);
        // Saving with sound off writes 1 into byte 168 of record 1.
        App.instance.saveContext();
        RecordStore store = RecordStore.openRecordStore("context", false);
        assertEquals(1, store.getRecord(1)[168]);
        store.closeRecordStore();
        Phone.press(Phone.SELECT);
        assertTrue(Config.soundOn);

        // The next option opens about, 21, and the left soft key goes back to 121.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitFor(21, 2000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(121, 2000);
        Phone.go(21);
        // ctlState grows while about scrolls; once it is set far ahead under the canvas lock, the
        // text ends and the menu returns.
        int scrolled = ScreenUtil.ctlState;
        Thread.sleep(300);
        assertTrue(ScreenUtil.ctlState > scrolled);
        synchronized (App.screen) {
            ScreenUtil.ctlState = 1000;
        }
        Phone.waitFor(9, 2000);
    }

    @Test
    public void myScoresShowsTheBestScoreAndItsStage() throws Exception {
        Phone.go(9);
        ScreenUtil.insertScore(200, 1);
        ScreenUtil.insertScore(300, 2);
        ScreenUtil.insertScore(12345, 5);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.waitFor(6, 2000);
        // Index 2 holds the best score, 12345, and index 3 holds its stage 5 written as 3-2.
        assertTrue(ScreenUtil.texts[2].endsWith("12345"));
        assertTrue(ScreenUtil.texts[3].endsWith("3-2"));
        // All three entries are drawn, and holding down brings the last line onto the screen.
        App.screen.keyPressed(Phone.DOWN);
        Thread.sleep(3000);
        App.screen.keyReleased(Phone.DOWN);
        final StringBuffer drawn = new StringBuffer();
        // Records each drawn string with whether its bottom edge, y plus the font height, fits on
        // the screen.
        Graphics recorder = new Graphics() {
            public void drawString(String text, int x, int y, int anchor) {
                drawn.append(text).append('@').append(y + App.fontHeight <= BaseCanvas.screenHeight).append('\n');
            }
        };
        synchronized (App.screen) {
            ClipPainter.beginFrame(recorder);
            ScoreScreen.paintScores(recorder);
        }
        // texts[5] only has to be drawn; texts[9] must also end within the screen height.
        assertTrue(drawn.toString(), drawn.indexOf(ScreenUtil.texts[5] + "@") >= 0);
        assertTrue(drawn.toString(), drawn.indexOf(ScreenUtil.texts[9] + "@true") >= 0);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(9, 2000);
    }

    @Test
    public void poundTogglesTheSoundAndShowsTheMuteIcon() throws Exception {
        Phone.go(9);
        Config.soundOn = true;
        // Key code 35 is '#'. Each press flips soundOn, and MusicPlayer.muted follows as 1 or 0.
        // Turning the sound off also starts the mute icon's frame count.
        Phone.press(35);
        assertFalse(Config.soundOn);
        assertTrue(MusicPlayer.muteIconFrames > 0);
        assertEquals(1, MusicPlayer.muted);
        Phone.press(35);
        assertTrue(Config.soundOn);
        assertEquals(0, MusicPlayer.muted);
    }

    @Test
    public void textIsWrappedToTheScreen() {
        // Words break at spaces and newlines, and each line fits within the screen width less 10.
        // Joined by single spaces, the lines give back the input with its newlines gone.
        String[] lines = ScreenUtil.wrapText("one two three four five six seven eight nine ten\nend\n");
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(App.stringWidth(lines[i]) <= BaseCanvas.screenWidth - 10);
            all.append(lines[i]).append(i < lines.length - 1 ? " " : "");
        }
        assertTrue(lines.length > 2);
        assertEquals("one two three four five six seven eight nine ten end", all.toString());

        // Text with no spaces wraps by character width within 60 pixels and loses no characters.
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        String text = "游戏中按左软键购买相应的功能，人物将获得特别帮助";
        lines = GameCanvas.wrapText(text, font, 60);
        all = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(font.stringWidth(lines[i]) <= 60);
            all.append(lines[i]);
        }
        assertEquals(text, all.toString());
        assertArrayEquals(new String[] {"ab", "cd"}, GameCanvas.wrapText("ab\ncd", font, 60));
        assertNull(GameCanvas.wrapText(null, font, 60));
    }

    @Test
    public void aPaletteEditIsRebuiltIntoAnImageWithItsChecksum() throws Exception {
        Sprite sprite = new Sprite();
        sprite.parseData(MusicPlayer.readResource("5.png"));
        sprite.image = javax.microedition.lcdui.Image.createImage(sprite.data, 0, sprite.data.length);
        Object before = sprite.image;
        // With no palette edit refreshImage keeps the same Image; after setPaletteEntry it builds
        // a new one.
        sprite.refreshImage();
        assertTrue(before == sprite.image);
        sprite.setPaletteEntry(3, 128);
        sprite.refreshImage();
        assertNotSame(before, sprite.image);
        assertEquals(5 * 28, sprite.getImageWidth());
        // The PLTE chunk of 5.png starts at 33: its CRC covers type and data.
        int length = Resources.readInt(sprite.data, 33);
        CRC32 crc = new CRC32();
        crc.update(sprite.data, 37, length + 4);
        assertEquals((int) crc.getValue(), Resources.readInt(sprite.data, 41 + length));
        // Entry 3 starts 9 bytes into the palette data, at three bytes per entry, and its first
        // byte now equals Resources.data[128].
        assertEquals(Resources.data[128], sprite.data[41 + 9]);
    }
}
