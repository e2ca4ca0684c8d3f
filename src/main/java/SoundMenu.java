/*
 * A two-entry menu with a sound on/off toggle and an about entry. Keys 1 and 6 pick the top or
 * bottom entry. Keys 8 or -22 toggle sound on the top entry or return 21 on the bottom one, and
 * key -21 or more than 200 idle calls return 9.
 */
import javax.microedition.lcdui.Graphics;

public final class SoundMenu {

    private static int selected;

    public static final void init() {
        ScreenUtil.state = 0;
        selected = 0;
        ScreenUtil.texts = new String[2];
        if (Config.soundOn) {
            ScreenUtil.texts[0] = "声音 开";
        } else {
            ScreenUtil.texts[0] = "声音 关";
        }
        ScreenUtil.texts[1] = "关于";
        ScreenUtil.setSoftKeys(Resources.getString(20), Resources.getString(22));
    }

    public static final void paint(Graphics g) {
        PatternBackground.drawPattern(g);
        ScreenUtil.drawTitleMenu(ScreenUtil.texts, selected);
    }

    public static final int handleKey(int key) {
        ScreenUtil.state++;
        if (key != 0) {
            ScreenUtil.state = 0;
        }
        if (ScreenUtil.state > 200) {
            return 9;
        }
        switch (key) {
            case 1:
                selected = 0;
                break;
            case 6:
                selected = 1;
                break;
            case -21:
                return 9;
            case -22:
            case 8:
                if (selected == 0) {
                    // The shown label, not Config.soundOn, decides which way to toggle. The label,
                    // soundOn and MusicPlayer.muted, which App saves at byte 168, always change
                    // together.
                    if (!ScreenUtil.texts[0].equals("声音 开")) {
                        ScreenUtil.texts[0] = "声音 开";
                        Config.soundOn = true;
                        MusicPlayer.muted = 0;
                        break;
                    } else {
                        ScreenUtil.texts[0] = "声音 关";
                        Config.soundOn = false;
                        MusicPlayer.muted = 1;
                        break;
                    }
                } else {
                    return 21;
                }
        }
        PatternBackground.scrollPattern();
        return 0;
    }
}
