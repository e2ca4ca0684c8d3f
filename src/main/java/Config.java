/**
 * Settings read by playback and the options screen.
 */
public final class Config {

    /** Starts from the saved mute byte, which App loads before any screen reads this. */
    public static boolean soundOn = MusicPlayer.muted == 0;
}
