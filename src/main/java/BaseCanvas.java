/*
 * Provides a base canvas that fixes a shared screen size, passes that size to ClipPainter when
 * constructed, and draws a two-label soft key bar along the bottom edge. setSoftKeyLabels stores
 * the label texts and builds a Command for each one. The inherited command methods are overridden
 * to do nothing, so those Command objects are only kept in fields. paintSoftKeys reads the labels
 * on every frame and draws through ClipPainter.graphics, so that graphics object must already be
 * set for the current paint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * 画布基类：定义游戏屏幕尺寸，提供软键标签绘制。
 * 静态字段供所有扩展 BaseCanvas 的视图共享。
 */
public abstract class BaseCanvas extends Canvas  {

    /** 屏幕宽度（像素）。 */
    public static int screenWidth = 128;
    /** 屏幕高度（像素）。 */
    public static int screenHeight = 149;

    /** 左软键标签，由 paintSoftKeys() 绘制。 */
    public String leftLabel;
    /** 右软键标签，由 paintSoftKeys() 绘制。 */
    public String rightLabel;

    /** 左软键对应的命令。 */
    private Command leftCommand;
    /** 右软键对应的命令。 */
    private Command rightCommand;

    /** 软键栏背景色。 */
    private int softKeyBarColor;

    public BaseCanvas() {
        // The size is read once at construction, so later changes to screenWidth or screenHeight
        // do not reach ClipPainter through this call.
        ClipPainter.setScreenSize(screenWidth, screenHeight);
    }

    /** 不添加 Command（空实现）。 */
    public final void addCommand(Command cmd) {
    }

    /** 不移除 Command（空实现）。 */
    public final void removeCommand(Command cmd) {
    }

    /** 不设置 CommandListener（空实现）。 */
    public final void setCommandListener(CommandListener listener) {
    }

    /** 绘制左软键和右软键到屏幕底部。暂停时不渲染。 */
    public final void paintSoftKeys() {
        // A paused game skips the whole bar, background included.
        if (GameState.paused) return;
        // The bar is drawn if either label has text; an empty but non-null other label is still
        // passed to drawString.
        if ((leftLabel != null && !leftLabel.equals("")) || (rightLabel != null && !rightLabel.equals(""))) {
            // The bar is font height plus 3 pixels. With fontHeight 12 and screenHeight 149, it
            // covers y 134 to 148 and the text sits at y 136.
            int barHeight = App.fontHeight + 3;
            ClipPainter.graphics.setClip(0, screenHeight - barHeight, screenWidth, barHeight);
            ClipPainter.graphics.setColor(softKeyBarColor);
            ClipPainter.graphics.fillRect(0, screenHeight - barHeight, screenWidth, barHeight);
            // XOR with 0xFFFFFF inverts each RGB channel of the bar colour, so the text always
            // contrasts with it; a bar colour of 0 gives white text.
            ClipPainter.graphics.setColor(softKeyBarColor ^ 0xFFFFFF);
            if (leftLabel != null) {
                ClipPainter.graphics.drawString(leftLabel, 1, screenHeight - barHeight + 2, 20);
            }
            if (rightLabel != null) {
                // Anchor 20 is TOP|LEFT, so subtracting the label width from screenWidth
                // right-aligns the right label.
                ClipPainter.graphics.drawString(rightLabel, screenWidth - App.stringWidth(rightLabel), screenHeight - barHeight + 2, 20);
            }
            // Widens the clip back out from the bar, so later drawing is no longer limited to the
            // bottom strip.
            ClipPainter.graphics.setClip(0, 0, screenWidth, screenHeight + barHeight);
        }
    }

    /** 设置左软键和右软键标签文本，同时更新对应的 Command。 */
    public final void setSoftKeyLabels(String left, String right) {
        // This is a reference comparison, so a different String object with the same text still
        // rebuilds the Command.
        if (left != leftLabel) {
            if (leftCommand != null) {
                leftCommand = null;
            }
            leftLabel = left;
            if (leftLabel != null) {
                // In MIDP, Command type 4 is OK and type 3 (used below) is BACK; priorities 1 and
                // 2 order them.
                leftCommand = new Command(leftLabel, 4, 1);
            }
        }
        if (right != rightLabel) {
            if (rightCommand != null) {
                rightCommand = null;
            }
            rightLabel = right;
            if (rightLabel != null) {
                rightCommand = new Command(rightLabel, 3, 2);
            }
        }
    }

    /** 返回当前 BaseCanvas 实例。 */
    public final Canvas getCanvas() {
        return this;
    }
}
