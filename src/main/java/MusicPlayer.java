import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music playback, mute toggle and JAR resource reading.
 */
public final class MusicPlayer {

    /** Mute flag: toggled by toggleMute(); also the frame of the mute icon. */
    public static byte muted;

    /**
     * Remaining frames for which the mute icon is shown.
     */
    public static int muteIconFrames;

    /** Background music player (loops Menu.mid). */
    private static Player musicPlayer;

    /** Second player; while it is active no music is started. */
    private static Player effectPlayer;

    /**
     * 读取 JAR 资源文件到字节数组。
     * <p>资源路径不以 '/' 开头时自动补全前缀。按 1024 字节分块读取直至流末尾，
     * 返回完整的字节数组。</p>
     *
     * @param resourceName 资源文件路径（可不带前导 '/'）
     * @return 文件完整内容的字节数组
     * @throws Exception 资源文件不存在或 IO 失败
     */
    public static final byte[] readResource(String resourceName) throws Exception {
        // An empty name makes charAt(0) throw. Any other name without a leading '/' is made
        // absolute.
        if (resourceName.charAt(0) != '/') {
            resourceName = new StringBuffer(String.valueOf('/')).append(resourceName).toString();
        }
        // A missing resource gives a null stream, so the first read throws.
        InputStream is = new MusicPlayer().getClass().getResourceAsStream(resourceName);
        int len = 0;
        byte[] data = new byte[1024];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // read returns -1 at end of stream. A zero-byte read writes nothing and loops again.
        while (len >= 0) {
            // 分块读取，以支持任意大小的文件。
            len = is.read(data, 0, 1024);
            if (len > 0) {
                bos.write(data, 0, len);
            }
        }
        is.close();
        return bos.toByteArray();
    }

    /**
     * 播放背景音乐。
     * <p>声音开启时，从 JAR 读取 Menu.mid，创建 MIDI 播放器并无限循环播放。
     * 音乐已在播放或另一个播放器处于活动状态时不做任何事。</p>
     *
     * @param id 未使用
     */
    public static final synchronized void playMusic(int id) {
        // Only Config.soundOn is checked; muted is not consulted here.
        if (!Config.soundOn) {
            return;
        }
        try {
            // 400 = STARTED：音乐已在播放。
            if (musicPlayer != null && musicPlayer.getState() == 400) {
                return;
            }
            // 0 = CLOSED，300 = PREFETCHED：其余状态下另一个播放器仍在使用。
            if (effectPlayer != null && effectPlayer.getState() != 0 && effectPlayer.getState() != 300) {
                return;
            }
            // Reached only when the second player is null, closed or prefetched, so stopping both
            // here never interrupts a started second player.
            stopMusic();
            musicPlayer = Manager.createPlayer(new ByteArrayInputStream(readResource("Menu.mid")), "audio/midi");
            // The player is prefetched before the loop count is set, and -1 repeats playback
            // indefinitely.
            musicPlayer.prefetch();
            musicPlayer.setLoopCount(-1);
            musicPlayer.start();
        } catch (Exception ex) {
        }
    }

    /**
     * 停止并释放两个播放器。
     * <p>依次执行 stop() + deallocate() + close()，然后置 null。</p>
     */
    public static final synchronized void stopMusic() {
        // Each step has its own try, so a failing stop still lets deallocate and close run, and
        // the field is always cleared.
        if (musicPlayer != null) {
            try {
                musicPlayer.stop();
            } catch (Exception ex) {
            }
            try {
                musicPlayer.deallocate();
            } catch (Exception ex2) {
            }
            try {
                musicPlayer.close();
            } catch (Exception ex3) {
            }
            musicPlayer = null;
        }
        if (effectPlayer != null) {
            try {
                effectPlayer.stop();
            } catch (Exception ex4) {
            }
            try {
                effectPlayer.deallocate();
            } catch (Exception ex5) {
            }
            try {
                effectPlayer.close();
            } catch (Exception ex6) {
            }
            effectPlayer = null;
        }
    }

    /**
     * Toggle the mute flag and show the mute icon for the next 10 frames.
     * When the flag becomes non-zero, all playback is stopped.
     */
    public static final synchronized void toggleMute() {
        // XOR flips the flag between 0 and 1.
        muted ^= 1;
        muteIconFrames = 10;
        if (muted != 0) {
            stopMusic();
        }
    }

    /**
     * While muteIconFrames is positive: decrement it, reset the clip to the full screen
     * and draw frame 0 (sound on) or 1 (sound off) of sprite 78 centred.
     */
    public static final void paintMuteIcon() {
        if (muteIconFrames <= 0) {
            return;
        }
        muteIconFrames--;
        // The clip is reset to the full screen first so an earlier clip cannot cut off the icon.
        ClipPainter.setClipRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        byte b;
        // The flag is overwritten from Config.soundOn here, so while the icon shows it follows
        // soundOn and not the last toggle.
        if (Config.soundOn) {
            b = 0;
            muted = 0;
        } else {
            b = 1;
            muted = 1;
        }
        // Centres the 30 by 30 frame: frame 0 with sound on, frame 1 with it off.
        ClipPainter.drawFrame(SpriteLoader.loadSprite(78), (BaseCanvas.screenWidth - 30) / 2, (BaseCanvas.screenHeight - 30) / 2, b, 30, 30);
    }
}
