/*
 * Plays a scripted cutscene in which ScreenUtil.ctlState is the step number and each handleKey
 * call advances the script by one frame. Most steps count dreamTick up to 30 through waitThenSet.
 * waitThenSet resets the tick, moves to the next step and sets the icon frame and sprite-26 pose
 * for that step. advance first bounces dreamStep between 0 and 3. Step 7 runs a jump arc, step 9
 * launches and moves BallSprite, and step 11 returns 13. paint shows one text line on odd steps.
 */
import javax.microedition.lcdui.Graphics;

public final class DreamBattleScene {

    /** 图标的动画帧。 */
    private static int dreamStep;
    /** 精灵 26 使用的帧。 */
    private static int dreamPose;
    /** 动画帧的步进方向。 */
    private static int dreamDirection;
    /** 绘制图标时的附加参数。 */
    private static int dreamFlip;
    /** 场景的基准 X 坐标。 */
    private static int dreamBaseX;
    /** 场景的基准 Y 坐标。 */
    private static int dreamBaseY;
    /** 图标的垂直偏移量。 */
    private static int dreamOffsetY;
    /** 动画帧计数器。 */
    private static int dreamTick;
    /** 跳跃期间的垂直速度。 */
    private static int dreamJumpVelocity;

   
    /** 初始化过场动画状态、文本和软键标签。 */
     
    public static final void init() {
        ScreenUtil.texts = ScreenUtil.splitLines(8);
        ScreenUtil.ctlState = 0;
        dreamStep = 0;
        dreamPose = 0;
        dreamOffsetY = 0;
        dreamTick = 0;
        dreamJumpVelocity = 0;
        dreamDirection = 1;
        // Centres a group 101 pixels wide; with screenWidth 128 the base X is 13.
        dreamBaseX = (BaseCanvas.screenWidth - 101) / 2;
        // With screenHeight 149 and fontHeight 12: (149 - 80) / 2 = 34, plus 80, minus 12, minus 3
        // gives a base Y of 99.
        dreamBaseY = (BaseCanvas.screenHeight - 80) / 2 + 80 - App.fontHeight - 3;
        dreamFlip = 2;
        // 停止飞行精灵。
        BallSprite.stop();
        ScreenUtil.setSoftKeys(Resources.getString(21), Resources.getString(22));
    }

   
    /** 根据 ScreenUtil.ctlState 推进过场动画。 */
     
    public static final int handleKey(int key) {
        // These keys are checked before the script runs, so -21 gives 9 and 8 or -22 skip to 13 at
        // any step.
        if (key == -21) { return 9; }
        if(key==8||key==-22){
            return 13;
        }
        PatternBackground.scrollPattern();
        switch (ScreenUtil.ctlState) {
            case 0:
                // Step 0 bounces the icon for 30 frames, then enters step 1 with icon frame 4 and
                // pose 1.
                advance(4, 1);
                break;
            case 1:
                // Steps 1 and 3 start at frame 4 with direction 1, so the icon cycles 4, 5, 6, 7,
                // 8 and wraps from 9 back to 4.
                dreamStep += dreamDirection;
                if (dreamStep == 9) {
                    dreamStep = 4;
                }
                waitThenSet(30, 0, 0);
                break;
            case 2:
                dreamStep += dreamDirection;
                // Starting at 0 with direction 1, the icon runs 1, 2, 3, 2, 1, 0, 1, and so on;
                // the direction flips at each end.
                if (dreamStep == 0 || dreamStep == 3) {
                    dreamDirection = -dreamDirection;
                }
                // dreamTick is only raised later in waitThenSet, so pose 3 appears on the 16th
                // call of this step and pose 0 returns on the next call. dreamFlip stays 0 from
                // then on.
                if (dreamTick == 15) {
                    dreamPose = 3;
                    dreamFlip = 0;
                }
                if (dreamTick == 16) {
                    dreamPose = 0;
                }
                waitThenSet(30, 4, 3);
                break;
            case 3:
                dreamStep += dreamDirection;
                if (dreamStep == 9) {
                    dreamStep = 4;
                }
                waitThenSet(30, 0, 0);
                break;
            case 4:
                // After 30 frames, step 4 moves to step 5 with icon frame 10 and pose 4. Step 5
                // then holds that frame still for 30 frames.
                advance(10, 4);
                break;
            case 5:
                waitThenSet(30, 0, 0);
                break;
            case 6:
                dreamStep += dreamDirection;
                if (dreamStep == 0 || dreamStep == 3) {
                    dreamDirection = -dreamDirection;
                }
                dreamTick++;
                // This step counts its own ticks. At 30 it sets up the jump: icon frame 11, pose 2
                // and a starting velocity of -8.
                if (dreamTick == 30) {
                    dreamTick = 0;
                    ScreenUtil.ctlState++;
                    dreamStep = 11;
                    dreamDirection = 1;
                    dreamPose = 2;
                    dreamJumpVelocity = -8;
                }
                break;
            case 7:
                // 图标按速度先上升后下落。
                dreamOffsetY += dreamJumpVelocity;
                // The offset falls by 8, 7, ... 1, reaching -36 after 8 frames. The velocity then
                // skips 0 to become 1, and the icon switches to frame 12. Adding 1 through 8
                // brings the offset back to 0 on frame 16, when the velocity becomes 9 and the
                // next step starts.
                dreamJumpVelocity++;
                if (dreamJumpVelocity == 0) {
                    dreamJumpVelocity++;
                    dreamStep = 12;
                }
                if (dreamJumpVelocity > 8) {
                    dreamTick = 0;
                    ScreenUtil.ctlState++;
                    dreamStep = 0;
                    dreamDirection = 1;
                    dreamPose = 0;
                }
                break;
            case 8:
                dreamStep += dreamDirection;
                if (dreamStep == 0 || dreamStep == 3) {
                    dreamDirection = -dreamDirection;
                }
                dreamTick++;
                // Pose 1 with flip 2 shows for one frame at tick 20. Pose 5 starts at tick 30, and
                // tick 40 moves to step 9.
                if (dreamTick == 20) {
                    dreamPose = 1;
                    dreamFlip = 2;
                }
                if (dreamTick == 21) {
                    dreamPose = 0;
                }
                if (dreamTick == 30) {
                    dreamPose = 5;
                }
                if (dreamTick == 40) {
                    dreamTick = 0;
                    ScreenUtil.ctlState++;
                }
                break;
            case 9:
                // 第 20 帧发射飞行精灵，之后每帧更新它。
                dreamStep += dreamDirection;
                if (dreamStep == 0 || dreamStep == 3) {
                    dreamDirection = -dreamDirection;
                }
                dreamTick++;
                if (dreamTick == 20) {
                    dreamPose = 6;
                    dreamStep = 13;
                    dreamDirection = 0;
                    // The sprite starts 10 pixels right of and 24 below the icon's drawn position:
                    // with a base of (13, 99) that is (88, 75). It then moves left 10 pixels per
                    // frame.
                    BallSprite.launch(dreamBaseX + 101 - 36 + 10, dreamBaseY + dreamOffsetY - 48 + 24, -10);
                }
                if (dreamTick >= 20) {
                    // Tracking starts on the launch frame with a zero camera. From x 88 the sprite
                    // passes -16 after 11 moves, at tick 30, which stops it.
                    BallSprite.track(0, 0);
                }
                // At tick 24 the icon leaves frame 13 and resumes bouncing from 0.
                if (dreamTick == 24) {
                    dreamPose = 5;
                    dreamStep = 0;
                    dreamDirection = 1;
                }
                if (dreamTick == 50) {
                    dreamTick = 0;
                    ScreenUtil.ctlState++;
                }
                break;
            case 10:
                // Step 10 bounces for 30 frames, then enters step 11.
                advance(0, 5);
                break;
            case 11:
                // From step 11 on, every call returns 13.
                return 13;
            
            default:
                break;
        }
        
        
        return 0;
    }

   
    /** 绘制过场动画场景。 */
     
    public static final void paint(Graphics g) {
        PatternBackground.drawPattern(g);
        ClipPainter.drawStringCenteredAlt(ScreenUtil.texts[0], 0);
        // The icon is drawn 65 pixels right of the base and 48 above it, plus the jump offset.
        ScreenUtil.drawIcon(dreamBaseX + 101 - 36, dreamBaseY + dreamOffsetY - 48, dreamStep, dreamFlip);
        ClipPainter.drawFrame(SpriteLoader.loadSprite(26), dreamBaseX, dreamBaseY - 37, dreamPose, 38, 37);
        // Steps 1, 3, 5, 7 and 9 show texts 1 to 5; for example, step 3 shows texts[2].
        if ((ScreenUtil.ctlState & 1) != 0) {
            // 奇数步骤显示对应的文本行
            ClipPainter.drawStringCentered(ScreenUtil.texts[(ScreenUtil.ctlState + 1) / 2], dreamBaseY + 3);
        }
        // BallSprite only draws while its speed is non-zero, so nothing appears before the step-9
        // launch.
        BallSprite.paint();
    }

   

    /**
     * Bounces the icon between 0 and 3, then waits 30 frames before switching to the given icon
     * frame and pose.
     */
    private static void advance(int nextStep, int nextPose) {
        dreamStep += dreamDirection;
        if (dreamStep == 0 || dreamStep == 3) {
            dreamDirection = -dreamDirection;
        }
        waitThenSet(30, nextStep, nextPose);
    }

    /** 
     * 计数到指定帧数后进入下一步骤，并设置新的帧和姿势。
     * @param tickCount 等待的帧数
     * @param nextStep 下一步骤的图标帧
     * @param nextPose 下一步骤的精灵帧
     */
    private static void waitThenSet(int tickCount, int nextStep, int nextPose) {
        // dreamTick must start at 0 for each step; it is reset when it hits tickCount, so a count
        // of 30 lasts exactly 30 calls.
        dreamTick++;
        if (dreamTick == tickCount) {
            dreamTick = 0;
            ScreenUtil.ctlState++;
            dreamStep = nextStep;
            dreamDirection = 1;
            dreamPose = nextPose;
        }
    }
}
