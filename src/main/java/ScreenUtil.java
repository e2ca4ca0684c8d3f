/*
 * Holds state the screens share, a per-screen counter and the current text lines, plus helpers
 * they call. Save data in App.saveData is kept as base-100 digits, one per byte. The high-score
 * table fills bytes 0 to 17 in 6-byte slots, and a resume record sits at 150 to 159. The other
 * helpers wrap, split and format text, draw menus, set soft-key labels and look up icon and actor
 * sizes in Resources.data.
 */
import javax.microedition.lcdui.Image;

public final class ScreenUtil {

    /**
     * Per-screen counter reset by each screen's init; it holds intro frames, menu idle frames or
     * the score scroll offset.
     */
    public static int state;
    public static int ctlState;
    /**
     * Lines the current screen draws; each screen's init replaces the array.
     */
    public static String[] texts;

    /**
     * Little-endian base 100: bytes 27, 4, 1, 0 give 27 + 400 + 10000 = 10427.
     */
    public static final int readPacked(int offset, int digits) {
        int result = 0;
        int multiplier = 1;
        while (digits-- > 0) {
            result += App.saveData[offset++] * multiplier;
            multiplier *= 100;
        }
        return result;
    }

    /**
     * Inverse of readPacked; digits beyond the count are dropped, so four digits hold values below
     * 100000000.
     */
    public static final void writePacked(int offset, int digits, int value) {
        while (digits-- > 0) {
            App.saveData[offset++] = (byte) (value % 100);
            value /= 100;
        }
    }

    /**
     * Save bytes 150 to 159 hold lives+1, then health, cards and stage as single bytes (truncated
     * to a byte), a 4-byte score at 154 and a 2-byte bonusFlag at 158.
     */
    public static final void saveRecord(int lives, int health, int cards, int stage, int score, int bonusFlag) {
        App.saveData[150] = (byte) (lives + 1);
        App.saveData[151] = (byte) health;
        App.saveData[152] = (byte) cards;
        App.saveData[153] = (byte) stage;
        writePacked(154, 4, score);
        writePacked(158, 2, bonusFlag);
        App.instance.saveContext();
    }

    public static final void insertScore(int newScore, int newTimer) {
        int[] scores = new int[3];
        int[] timers = new int[3];
        for (int i = 0; i < 3; i++) {
            scores[i] = readPacked(i * 6, 4);
            timers[i] = readPacked(i * 6 + 4, 2);
        }
        int position = 0;
        // Scores rank in descending order, and equal scores rank the larger timer value first. An
        // entry equal in both goes below the existing one, and one ranking after all three leaves
        // the table as it was.
        while (position < 3 && (scores[position] >= newScore) && (scores[position] != newScore || timers[position] >= newTimer)) {
            position++;
        }
        if (position < 3) {
            // Shifts lower entries down one slot, dropping the old third entry.
            for (int i = 2; i > position; i--) {
                scores[i] = scores[i - 1];
                timers[i] = timers[i - 1];
            }
            scores[position] = newScore;
            timers[position] = newTimer;
        }
        for (int i = 0; i < 3; i++) {
            writePacked(i * 6, 4, scores[i]);
            writePacked(i * 6 + 4, 2, timers[i]);
        }
        // Clearing byte 150 marks that no resume record exists, which MenuScreen checks.
        App.saveData[150] = 0;
    }

    public static final String intToString(int value) {
        StringBuffer sb = new StringBuffer();
        // Gives five digits with leading zeros for values 0 to 99999; 427 gives 00427.
        int divisor = 10000;
        do {
            sb.append(value / divisor);
            value %= divisor;
        } while ((divisor /= 10) > 0);
        return sb.toString();
    }

    public static final int toUnsigned(byte b) {
        return b & 0xFF;
    }

    public static final String[] wrapText(String input) {
        int maxWidth = BaseCanvas.screenWidth - 10;
        String[] result = new String[300];
        int lineCount = 0;
        int lineStart = 0;
        int wordEnd = 0;
        int length = input.length();
        for (int i = 0; i < length; i++) {
            char ch;
            // Widths are checked only at spaces and newlines. When the text since lineStart is too
            // wide, the line breaks at the last space that fitted and resumes after it; without
            // one, it cuts 10 chars. The buffer holds 300 lines.
            if ((ch = input.charAt(i)) == ' ' || ch == '\n') {
                String line;
                if ((App.stringWidth(line = input.substring(lineStart, i))) > maxWidth) {
                    if (wordEnd > lineStart) {
                        i = wordEnd;
                        result[lineCount++] = input.substring(lineStart, wordEnd);
                        lineStart = i + 1;
                    } else {
                        i = wordEnd = lineStart + 10;
                        result[lineCount++] = input.substring(lineStart, wordEnd);
                        lineStart = i;
                    }
                } else if (ch == '\n') {
                    result[lineCount++] = line;
                    lineStart = i + 1;
                } else {
                    wordEnd = i;
                }
            }
        }
        String[] output = new String[lineCount];
        for (int j = 0; j < lineCount; j++) {
            output[j] = result[j];
        }
        return output;
    }

    public static final String[] splitLines(int textId) {
        String content = Resources.getString(textId);
        String[] lines = new String[100];
        int lineCount = 0;
        int newLine;
        // Each line must end in a newline, so text after the last newline is not returned; the
        // buffer holds 100 lines.
        for (int start = 0; (newLine = content.indexOf('\n', start)) >= 0; start = newLine + 1) {
            lines[lineCount++] = content.substring(start, newLine);
        }
        String[] result = new String[lineCount];
        for (int i = 0; i < lineCount; i++) {
            result[i] = lines[i];
        }
        return result;
    }

    public static final int triangleWave(int phase, int range) {
        // Falls from range to 0 and rises back with period 2 * range: range 4 gives 4 at phase 0,
        // 0 at phase 4 and 2 at phase 6.
        return Math.abs(phase % (range * 2) - range);
    }

    public static final void setSoftKeys(String rightLabel, String leftLabel) {
        // The arguments go to App.screen in the opposite order, so the first one here becomes the
        // right-hand label.
        App.screen.setSoftKeyLabels(leftLabel, rightLabel);
    }

    public static final void drawTitleMenu(String[] options, int selected) {
        int spriteHeight;
        Image titleImage = null;
        try {
            titleImage = Image.createImage("/Title.png");
        } catch (Exception e) {
        }
        spriteHeight = titleImage.getHeight();
        ClipPainter.drawImageClipped(titleImage, BaseCanvas.screenWidth / 2,
                0, 17);
        ClipPainter.setColorRgb(222, 181, 0);
        // Rows start right below the title image, fontHeight + 2 apart, with the same bar and
        // arrow as MenuScreen.
        int highlightY = spriteHeight + selected * (App.fontHeight + 2);
        ClipPainter.fillClipRect(0, highlightY,
                App.stringWidth(options[selected]) + 12, App.fontHeight + 1);
        for (int i = options.length - 1; i >= 0; i--) {
            ClipPainter.drawStringDefault(options[i], 4, spriteHeight + i
                    * (App.fontHeight + 2));
        }
        Sprite arrowSprite = SpriteLoader.loadSprite(2);
        ClipPainter.drawSpriteInRect(arrowSprite,
                App.stringWidth(options[selected]) + 6, highlightY, 74, 0, 18,
                15, 0);
    }

    public static final void drawBottomMenu(String[] options, int selected) {
        // Six rows of fontHeight would end 4 pixels above the bottom edge; rows are drawn
        // fontHeight + 2 apart, which the callers' three or four rows leave room for.
        int baseY = BaseCanvas.screenHeight - 6 * App.fontHeight - 4;
        ClipPainter.setColorRgb(222, 181, 0);
        // This bar starts one pixel above its row, unlike the one in drawTitleMenu.
        int highlightY = baseY + selected * (App.fontHeight + 2) - 1;
        ClipPainter.fillClipRect(0, highlightY,
                App.stringWidth(options[selected]) + 12, App.fontHeight + 1);
        for (int i = options.length - 1; i >= 0; i--) {
            ClipPainter.drawStringDefault(options[i], 4, baseY + i
                    * (App.fontHeight + 2));
        }
        Sprite arrowSprite = SpriteLoader.loadSprite(2);
        ClipPainter.drawSpriteInRect(arrowSprite,
                App.stringWidth(options[selected]) + 6, highlightY, 74, 0, 18,
                15, 0);
    }

    public static final void drawIcon(int drawX, int drawY, int index, int transform) {
        // Each icon has four bytes at index * 4: source x and y, read unsigned so up to 255, then
        // width and height. Icons are bottom-aligned in a 48-pixel cell, so a 40-high icon is
        // drawn 8 pixels down.
        int startIndex = index << 2;
        ClipPainter.drawSpriteInRect(SpriteLoader.loadSprite(18), drawX, drawY
                + (48 - Resources.data[startIndex + 3]), toUnsigned(Resources.data[startIndex]), toUnsigned(Resources.data[startIndex + 1]), Resources.data[startIndex + 2], Resources.data[startIndex + 3], transform);
    }

    /**
     * Kinds 0 to 10 read the heights at 274, and 11 to 22 return 0.
     */
    public static final int getActorHeight(int kind) {
        // Kinds 25 and above are 16 by 16, and kinds 23 and 24 are 24 wide by 23 high.
        if (kind >= 25) {
            return 16;
        }
        if (kind >= 23) {
            return 23;
        }
        if (kind <= 10) {
            return Resources.data[274 + kind];
        }
        return 0;
    }

    /**
     * Kinds 0 to 10 read the widths at 285, and 11 to 22 return 0.
     */
    public static final int getActorWidth(int kind) {
        if (kind >= 25) {
            return 16;
        }
        if (kind >= 23) {
            return 24;
        }
        if (kind <= 10) {
            return Resources.data[285 + kind];
        }
        return 0;
    }
}
