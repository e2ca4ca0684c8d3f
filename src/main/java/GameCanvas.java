/*
 * Drives the game as a numbered state machine on one MIDP canvas: a background thread calls
 * step(), which enters any pending state, passes the next polled key to that state's handler and,
 * when the handler returns a new state number, releases the old state and records the new one. Key
 * events arrive on the platform thread, are mapped to game actions and are stored in KeyState as
 * held-key bits plus a queue that handlers read through KeyState.poll(). paint() draws the current
 * state's screen only after a step has stayed in its state, and step() and painting take the same
 * canvas lock, so they never overlap. Several states run paid SMS orders: a key starts SmsSender
 * on its own thread, and later frames watch SmsSender.sent and failed, moving between help,
 * sending and failure screens through the sending, sendFailed and smsRequested flags. Saved
 * progress is read back from App.saveData on several of these paths.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends BaseCanvas implements Runnable, CommandListener
{
    /**
     * Set while an order is pending; renderFrame then shows the sending screen in the purchase
     * states, and those states ignore new order keys until it clears.
     */
    private boolean sending = false;

	/**
	 * nextState starts at 1 while state is still 0, so the first step() enters state 1.
	 * frameResult -1 matches no frame code, so paint draws nothing until the run thread has
	 * stepped once. The thread is started last, after Resources and KeyState are ready.
	 */
	public GameCanvas()
	{
	    setFullScreenMode(true);
		nextState = 1;
		frameResult = -1;
		Resources.init();
		KeyState.init();
		ScrollState.resetScroll();
		new Thread(this).start();
	}

    /**
     * Set when an order fails; the purchase states then show the failure screen and count 20
     * frames in sendRetryCount before leaving and clearing it.
     */
    public static boolean sendFailed = false;
    /**
     * Frame counter shared by the success wait in state 52 and the failure wait in every purchase
     * state; each path resets it to 0 when it reaches 20.
     */
    public int sendRetryCount = 0;
    /**
     * Set once an order has been started, and also by drawSending when it resends; the sent and
     * failed checks in handleInput act only while it is set.
     */
    public static boolean smsRequested = false;
    /**
     * Records which key started the order in state 49: 1 leads to state 9 on success, 2 restores
     * saved progress.
     */
    private int pendingAction = 0;
	public final void commandAction(Command command, Displayable displayable)
	{
	}

	/**
	 * -1 makes drawHelpText show the option list unless purchaseType is 6; other values pick the
	 * help text. Set to -1 on entering state 48, and to 1 or 3 when a row there is chosen.
	 */
	public static int helpKind = 0;

	/**
	 * Chooses the order text that sendOrder configures; values with no case there configure
	 * nothing before the sender thread starts.
	 */
	public static int purchaseType = 0;


	/**
	 * Runs one logic frame. The new state is only stored on the following call, when enterState
	 * runs, so leaveState is always given the state being left. A handler result of
	 * FRAME_INCOMPLETE keeps the state; any other value is taken as the next state number. A next
	 * state of 24 shuts the MIDlet down and yields FRAME_QUIT.
	 */
	public final synchronized int step()
	{
		if(nextState != state)
			enterState(nextState);
		int next;
		if((next = handleInput(state)) == FRAME_INCOMPLETE)
			return FRAME_INCOMPLETE;
		leaveState(state);
		// Dropped here so a press that ended the old state is not seen by the new one.
		KeyState.clear();
		nextState = next;
		if(next == 24)
		{
			App.instance.destroyApp(true);
			App.instance.notifyDestroyed();
			return FRAME_QUIT;
		} else
		{
			return FRAME_COMPLETE;
		}
	}

	public final void run()
	{
		runLoop();
	}

	/**
	 * While the canvas is shown, each step that stays in its state is followed by a synchronous
	 * repaint and a wait that pads the frame to 100 ms. A step that switches state loops straight
	 * back, so the new state is entered before anything is drawn. While hidden, music stops and
	 * the thread polls about every 100 ms. Ends on FRAME_QUIT or once quitRequested is set.
	 */
	private void runLoop()
	{
		do
		    if(isShown())
		    {
		        if((frameResult = step()) == FRAME_INCOMPLETE)
		        {
		            repaint();
		            // serviceRepaints blocks until paint has run, so the frame is drawn before the
		            // next step changes any state.
		            serviceRepaints();
		            limitFrameRate(100);
		        } else
		        if(FRAME_QUIT == frameResult)
		            return;
		    } else
		    {
		        MusicPlayer.stopMusic();
		        Thread.yield();
		        try
		        {
		            Thread.sleep(100L);
		        }
		        catch(Exception ex) { }
		        Thread.yield();
		    }
		    while(!quitRequested);
	}

	/**
	 * Maps raw key codes to the actions the handlers compare against. Digits 2, 4, 6 and 8 become
	 * Canvas UP, LEFT, RIGHT and DOWN, and 5 becomes FIRE. The codes listed last, including '#',
	 * '*', '1' and '3', pass through unchanged; anything else goes to getGameAction. Because
	 * Canvas.UP is 1, a raw code of 1 and the digit 2 give the same result.
	 */
	private int mapKey(int keyCode)
	{
		switch(keyCode)
		{
		case 50: // '2'
			return 1;

		case 52: // '4'
			return 2;

		case 53: // '5'
			return 8;

		case 54: // '6'
			return 5;

		case 56: // '8'
			return 6;

		// Returned as they are, so handlers test these codes directly, as handleInput does with
		// -21 and -22.
		case -21:
		case -22:
		case 1:
		case 2:
		case 5:
		case 6:
		case 35: // '#'
		case 42: // '*'
		case 49: // '1'
		case 51: // '3'
			return keyCode;
		}
		return super.getGameAction(keyCode);
	}

	private static final int KEY_UP = Canvas.UP; // 1
	private static final int KEY_DOWN = Canvas.DOWN; // 6
	private static final int KEY_FIRE = Canvas.FIRE; // 8, middle button

	/**
	 * '#' flips Config.soundOn here, and the same code also reaches handleInput through the queue
	 * as Canvas.KEY_POUND, where it calls MusicPlayer.toggleMute. Held-key bits are LEFT 1, RIGHT
	 * 2, UP 4 and DOWN 8; '1' sets 5 (UP and LEFT) and '3' sets 6 (UP and RIGHT). Every mapped
	 * action, including ones with no bit, is pushed for handlers to poll.
	 */
	public final void keyPressed(int keyCode)
	{
	    if(keyCode == 35)
	    {
	        Config.soundOn = !Config.soundOn;
	        if(!Config.soundOn)
	            MusicPlayer.stopMusic();
	    }
	    int gameAction;
		switch(gameAction = mapKey(keyCode))
		{
		case 1:
			KeyState.keys |= 4;
			break;

		case 6:
			KeyState.keys |= 8;
			break;

		case 2:
			KeyState.keys |= 1;
			break;

		case 5:
			KeyState.keys |= 2;
			break;

		case 49: // '1'
			KeyState.keys |= 5;
			break;

		case 51: // '3'
			KeyState.keys |= 6;
			break;
		}
		KeyState.push(gameAction);
	}

	/**
	 * Clears the bits keyPressed set for the same action; releases are not queued. '1' and '3'
	 * clear both of their bits, so releasing '1' clears bits 4 and 1 whichever key set them.
	 */
	public final void keyReleased(int keyCode)
	{
		switch(mapKey(keyCode))
		{
		case 1:
			// -5 is ~4, so only bit 4 is cleared; -9, -2 and -3 likewise clear bits 8, 1 and 2.
			KeyState.keys &= -5;
			return;

		case 6:
			KeyState.keys &= -9;
			return;

		case 2:
			KeyState.keys &= -2;
			return;

		case 5:
			KeyState.keys &= -3;
			return;

		case 49: // '1'
			KeyState.keys &= ~5;
			return;

		case 51: // '3'
			KeyState.keys &= ~6;
			return;
		}
	}

	/**
	 * Stale keys are dropped when the canvas returns. In state 2 with GameState.selection below 0,
	 * -22 is queued so the game's handler receives it on the next step.
	 */
	public final void showNotify()
	{
		KeyState.clear();
		if(state == 2)
		{
			if(GameState.selection < 0)
				KeyState.push(-22);
		}
	}

	private static final String INTRO_TEXT_CN = "游戏中按左软键购买相应的功能，人物将获得特别帮助，可以试试哦～！";

	/**
	 * Lines are wrapped with the bold small system font against screenWidth - 20, then drawn with
	 * whatever font g holds, 20 pixels apart from y = 10. The clip keeps text out of the bottom
	 * font height plus 2 pixels.
	 */
	public static final void drawIntro(Graphics g)
	{
		g.setColor(0);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);

		String text = INTRO_TEXT_CN;
		g.setColor(0x21f300);

		String result[] = wrapText(text, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), screenWidth - 20);
		g.setClip(0, 0, screenWidth, screenHeight - g.getFont().getHeight() - 2);

		for(int i = 0; i < result.length; i++)
			g.drawString(result[i], 10, 10 + i * 20, 0);
	}

    /**
     * Counts busy frames in drawSending; reset to 0 after each resend.
     */
    public static int tickCount = 0;

    /**
     * Runs on the paint thread. It shows the sending screen and, while SmsSender.busy is set,
     * counts frames. On the 10th busy frame it switches carrierIndex between 0 and 1, orders again
     * and resets the count.
     */
    public static final void drawSending(Graphics g)
    {
        // Soft keys are cleared on every frame the sending screen is shown.
        ScreenUtil.setSoftKeys(null, null);
        g.setColor(0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(255, 255, 255);
        g.drawString("短信发送中", 25, 50, 0);
        g.drawString("请等待...", 25, 90, 0);
        if(SmsSender.busy)
        {
            tickCount++;

            g.setColor(0);
            g.setClip(0, 0, screenWidth, screenHeight);
            g.fillRect(0, 0, screenWidth, screenHeight);

            g.setColor(255, 255, 255);
            g.drawString("选择通道错误", 50, 50, 0);
            g.drawString("自动更换通道", 50, 90, 0);
        }
        if(SmsSender.busy && tickCount >= 10)
        {
            // switch to the other carrier channel and resend
            if(SmsSender.carrierIndex == 1)
                SmsSender.carrierIndex = 0;
            else
            if(SmsSender.carrierIndex == 0)
                SmsSender.carrierIndex = 1;
            // sendOrder clears SmsSender.busy right after starting the new thread, so counting
            // resumes only if busy is set again.
            sendOrder();

            smsRequested = true;
            tickCount = 0;
        }
    }

    /**
     * Shown by the purchase states while sendFailed is set, during the 20 frames before they
     * leave.
     */
    public static final void drawSendFailed(Graphics g)
    {
        g.setColor(0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(255, 255, 255);
        g.drawString("短信发送失败", 20, 60, 0);
    }


    /**
     * Configures the shared SmsSender for purchaseType and runs it on a new thread. Types 4, 6 and
     * 7 use the same message text, 1 and 2 differ only in the suffix, and 8 uses the second
     * channel code and appends GameState.score. Other types reach the thread start with nothing
     * configured here. busy is cleared right after the thread starts.
     */
    public static final void sendOrder()
    {
        SmsSender smsSender = SmsSender.getInstance();
        switch(GameCanvas.purchaseType)
        {
        default:
            break;

        case 1:
            smsSender.configure(App.partnerId, App.channelCodes[0] +" " + App.channel + App.gameId + " IF5");
            break;

        case 2:
            smsSender.configure(App.partnerId, App.channelCodes[0] + " " + App.channel + App.gameId + " IF2");
            break;

        case 6:
            smsSender.configure(App.partnerId, App.channelCodes[0] + " "+ App.channel + App.gameId + " IF12");
            break;

        case 7:
            smsSender.configure(App.partnerId, App.channelCodes[0] +" " + App.channel + App.gameId + " IF12");
            break;

        case 4:
            smsSender.configure(App.partnerId, App.channelCodes[0] + " " + App.channel + App.gameId + " IF12");
            break;

        case 8:
            smsSender.configure(App.partnerId, App.channelCodes[1] + " " + App.channel + App.gameId + " " + GameState.score);
            break;
        }
        Thread thread = new Thread(smsSender);
        thread.start();
        SmsSender.busy = false;
    }

    /**
     * Each index matches the SmsSender.carrierIndex that handleInput sets in state -1.
     */
    public static final String carrierNames[] = {
        "中国移动", "中国联通"
    };

	/**
	 * Highlighted row in drawCarrierMenu: 0 or carrierNames.length - 1.
	 */
	public static int selectedIndex = 0;

    /**
     * With two carriers the list is 23 pixels high. For example, on a 176 by 208 screen menuX is
     * 78 and menuY 92, so the frame is drawn at 48, 112 with size 80 by 39, and the names sit at y
     * 113 and 131, each centred across the whole screen using the small font. The selected row
     * gets a filled 77 by 18 bar and black text.
     */
    public final void drawCarrierMenu(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(0x21f300);
        g.drawString("请选择SIM卡归属", 50, 60, 0);
        g.drawString("如无SIM卡请先安", 50, 80, 0);
        g.drawString(" 装后继续游戏 ", 50, 100, 0);

        int itemCount = carrierNames.length;
        int menuHeight = itemCount * 10 + 3;
        int menuX = (screenWidth - 20) / 2;

        int menuY = (screenHeight - menuHeight) / 2;

        g.setColor(0);
        g.fillRect((menuX + 1) - 20, (menuY + 1) + 20, 59, menuHeight - 1 + 10) ;
        g.setColor(0x21f300);
        g.drawRect(menuX - 20 - 10, menuY + 20, 80, menuHeight + 10 + 6);

        menuY = menuY + 1;
        for(int i = 0; i < itemCount; i++)
        {
            g.setColor(0x21f300);
            if(selectedIndex == i)
            {
                g.fillRect((menuX + 2) - 20 - 10, (menuY + 1) + 20, 77, 18);
                g.setColor(0);
            }
            g.drawString(carrierNames[i], (screenWidth - font.stringWidth(carrierNames[i])) / 2, menuY + 20, 0);
            menuY += 18;
        }
    }


	/**
	 * Plain small system font, used for the option rows in drawHelpText and to centre carrier
	 * names.
	 */
	public static Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
	/**
	 * Selected row of the state 48 list, 1 to 3, reset to 1 on entry. It stays set after leaving,
	 * so drawHelpText with helpKind 1 picks its text from it.
	 */
	public static int optionIndex;

	public static int frameCounter = 0;
	/**
	 * Y of the first help line; most exits from the help states put it back to 140.
	 */
	public static int scrollY = 140;

	/**
	 * Draws either the state 48 option list or one scrolling help paragraph. The list appears only
	 * when helpKind is -1 and purchaseType is not 6; otherwise helpKind, and for some kinds state
	 * or optionIndex, picks the text. An unmatched helpKind leaves the text empty, which wraps to
	 * no lines.
	 */
	public static final void drawHelpText(Graphics g)
	{
		g.setColor(0);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);

		// Rows are centred by their own label width, but the highlight box is always sized to the
		// first label.
		if(helpKind == -1 && purchaseType != 6)
		    if(GameState.stage == 9) {
                g.setColor(0, 255, 0);
                g.setFont(font);
                g.drawString("满血复活", (screenWidth - font.stringWidth("满血复活")) / 2, 50, Graphics.TOP | Graphics.LEFT);
                g.drawString("上传积分", (screenWidth - font.stringWidth("上传积分")) / 2, 100, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);
                // The box top is 48 + (optionIndex - 1) * 25: 48, 73 and 98 for options 1 to 3,
                // just above rows at 50, 75 and 100. At stage 9 only rows 1 and 3 exist, which is
                // why UP and DOWN there jump straight between 1 and 3.
                g.drawRect((screenWidth - font.stringWidth("满血复活")) / 2 - 4, 48 + (optionIndex - 1) * 25, font.stringWidth("满血复活") + 8, font.getHeight() + 4);
            } else {
                g.setColor(0, 255, 0);
                g.setFont(font);
                g.drawString("满血复活", (screenWidth - font.stringWidth("满血复活")) / 2, 50, Graphics.TOP | Graphics.LEFT);
                g.drawString("跳关", (screenWidth - font.stringWidth("跳关")) / 2, 75, Graphics.TOP | Graphics.LEFT);
                g.drawString("上传积分", (screenWidth - font.stringWidth("上传积分")) / 2, 100, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);
                g.drawRect((screenWidth - font.stringWidth("满血复活")) / 2 - 4, 48 + (optionIndex - 1) * 25, font.stringWidth("满血复活") + 8, font.getHeight() + 4);
            }
		else {
            g.setColor(255, 255, 255);
            String text = "";
            switch(helpKind)
            {
            case 4:
                // Kind 4 shows one text in state 53 and another everywhere else.
                if(state == 53)
                {
                    text = "将会遇到更多的怪物，更多的纸牌会使您拥有更强的攻击力。建议在没有纸牌或纸牌较少的情况下购买。每个2元。";
                    break;
                }
                text = "生命值不足怎么办？您可以选择“生命”，它能让你拥有更多的生命值。建议在生命值较低的情况下使用。每次使用2元。";
                break;

            case 2:
                text = "太可惜了，就差那么一点点，没关系，您可以选择复活生命继续游戏!角色复活2元。";
                break;

            case 5:
                text = "太可惜了,就差那么一点点,没关系,你可以选择复活生命继续游戏或发送您的成绩,参加排名,即可赢得每月及季度年度玩家俱乐部大奖.角色复活2元,上传积分2元.";
                break;

            case 3:
                text = "选择'上传积分',您的成绩可以参加排名,即可赢得每月及季度年度玩家俱乐部大奖哦;试试吧!上传积分2元.";
                break;

            case 1:
                // Kind 1 uses the row last chosen in state 48, so rows 1 and 2 each get their own
                // text in states 52 and 51.
                if(optionIndex == 1)
                {
                    text = "您想要顺利通过这关，生命值又不足怎么办？您可以选择“生命”，它能让你拥有更多的生命值。建议在生命值较低的情况下使用。2元。";
                    break;
                }
                if(optionIndex == 2)
                {
                    text = "将会遇到更多的怪物，更多的纸牌会使您拥有更强的攻击力。建议在没有纸牌或纸牌较少的情况下购买。每个2元。";
                    break;
                }
                if(optionIndex == 3)
                    text = "游戏太难了，就差那么一点点，没关系，您可以选择直接过关!直接过关2元。";
                break;
            }
            g.setColor(0x21f300);

            String result[] = wrapText(text, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), screenWidth - 20);
            // scroll the text upwards, wrapping back to the bottom
            frameCounter++;
            // scrollY drops 2 on every second frame, about 1 pixel per frame; going from 140 down
            // to -180 takes 320 frames before it jumps back.
            if(frameCounter % 2 == 0) {
                scrollY -= 2;
            }
            if(scrollY <= -180) {
                scrollY = 140;
            }
            // Lines are measured with the bold small font but drawn with g's current font, 20
            // pixels apart starting at scrollY.
            g.setClip(0, 0, screenWidth, screenHeight - g.getFont().getHeight() - 2);
            for(int i = 0; i < result.length; i++)
                g.drawString(result[i], 10, scrollY + i * 20, 0);
        }
	}

	/**
	 * Splits text into lines no wider than width, breaking at a newline, before the first word
	 * after a run of spaces, or before the character that crosses width. end marks where the
	 * current line stops and end2 where the next one starts. null text gives null; empty text
	 * gives a zero-length array.
	 */
	public static final String[] wrapText(String text, Font font, int width)
    {
        String result[] = null;
        if(text != null)
        {
            Vector vector = new Vector();
            int start;
            for(start = 0; start < text.length();)
            {
                int end;
                int lineWidth = end = 0;
                boolean isSpace = false;
                int end2 = 0;
                int contentEnd = start;
                for(; contentEnd < text.length(); contentEnd++)
                {
                    char c = text.charAt(contentEnd);
                    if(c == '\n')
                    {
                        // After spaces, end stays at the last space instead of moving to the
                        // newline; end2 always skips past the newline itself.
                        if(!isSpace)
                            end = contentEnd;
                        end2 = contentEnd + 1;
                        break;
                    }
                    if(c == ' ')
                    {
                        // While inside a run of spaces, both marks follow the current space.
                        end = contentEnd;
                        end2 = contentEnd;
                        isSpace = true;
                    }
                    else
                    {
                        // The first non-space after spaces moves both marks to itself, so an
                        // overflow later in this word ends the line before the word, leaving the
                        // spaces at the end of this line.
                        if(isSpace)
                        {
                            end = contentEnd;
                            end2 = contentEnd;
                        }
                        isSpace = false;
                    }
                    lineWidth += font.charWidth(c);
                    // Only non-space characters can trigger the break. For a line starting at 0 in
                    // text with no spaces, width 156 and 12-pixel characters, the 14th character
                    // brings lineWidth to 168, so end and end2 become 13 and the line holds
                    // characters 0 to 12.
                    if(lineWidth > width && c != ' ')
                    {
                        // With no earlier break point the line is cut before the overflowing
                        // character; end and end2 are reset to 0 for every line, so 0 means unset.
                        if(end == 0)
                            end = contentEnd;
                        if(end2 == 0)
                            end2 = contentEnd;
                        break;
                    }
                }

                // Reaching the end of text takes the whole remainder as the last line, overriding
                // any break point.
                if(contentEnd == text.length())
                    end = end2 = contentEnd;
                String line = text.substring(start, end);
                vector.addElement(line);
                start = end2;
            }

            result = new String[vector.size()];
            for(int j = 0; j < vector.size(); j++)
                result[j] = (String)vector.elementAt(j);

        }
        return result;
    }

	/**
	 * Same key reset and state 2 push of -22 as showNotify. In state 22 it also sets
	 * GameState.suspended.
	 */
	public final void hideNotify()
	{
		KeyState.clear();
		if(state == 2 && GameState.selection < 0)
			KeyState.push(-22);
		if(state == 22)
			GameState.suspended = true;
	}

	/**
	 * Draws only when the last step stayed in its state; afterwards frameResult becomes
	 * FRAME_ACTION_DONE, so further paint requests draw nothing until the run loop steps again.
	 * States with no case still get the mute icon and soft keys. State 23 returns before those and
	 * leaves frameResult as it is.
	 */
	private boolean renderFrame(Graphics g)
	{
	    if(frameResult != FRAME_INCOMPLETE)
            return false;
        ClipPainter.beginFrame(g);
        switch(state)
        {
        default:
            break;

        case 2:
            GameState.paintGame();
            break;

        case 4:
        	InputHandler.paint(g);
        	break;

        case 7:
            SplashScreen.paint(g);
            break;

        case 1:
            IntroScreen.paintIntro(g);
            break;

        case 5:
            GameOverScreen.drawResult();
            break;

        case 10:
	        ResultScene.paint(g);
	        break;

        case 6:
            ScoreScreen.paintScores(g);
            break;

        case 9:
            MenuScreen.paintMenu(g);
            break;

        case 13:
            CreditsScreen.paint(g);
            break;

        case 3:
            StatusScene.paint(g);
            break;

        case 121:
            SoundMenu.paint(g);
            break;

        case 12:
        	DreamBattleScene.paint(g);
        	break;

        case 17:
	    	CompletionScreen.paintCompletion(g);
	    	break;

        case 14:
	    	OptionScene2.paint(g);
	    	break;

        case 15:
	    	MenuScene.paint(g);
	    	break;

	    case 16:
	    	ItemMenu.paint(g);
	    	break;

        case 18:
	    	ListMenuScene.paint(g);
	    	break;

        case 21:
	    	ContactScene.paint(g);
	    	break;

        case 19:
	    	HelpScene.paint(g);
	    	break;

        case 11:
	    	ConfirmScene.paint(g);
	    	break;

        case 22:
	    	StageLoader.drawTitle();
	    	break;

        case 20:
	    	BonusShape.fillPattern();
	    	break;

        case 56:
	    	drawIntro(g);
	    	break;

	    // Purchase states show help text until an order starts, then the sending screen while
	    // sending is set, then the failure screen while sendFailed is set. sending is tested
	    // first, so it wins if both are set.
	    case 51:
	    	if(!sending && !sendFailed)
	    		drawHelpText(g);
	    	else
	    	if(sending)
	    		drawSending(g);
	    	else
	    	if(sendFailed)
	    		drawSendFailed(g);
	    	break;

	    case 52:
	        if(!sending && !sendFailed) {
	            drawHelpText(g);
	        } else if(sending) {
	            drawSending(g);
	        } else if(sendFailed) {
	            drawSendFailed(g);
	        }
	        break;

	    case 47:
	    	if(!sending && !sendFailed)
	    		drawHelpText(g);
	    	else
	    	if(sending)
	    		drawSending(g);
	    	else
	    	if(sendFailed)
	    		drawSendFailed(g);
	    	break;

	    // States 48 and 50 send no orders, so they always show the help text or option list.
	    case 48:
	    	drawHelpText(g);
	    	break;

	    case 49:
	    	if(!sending && !sendFailed)
	    		drawHelpText(g);
	    	else
	    	if(sending)
	    		drawSending(g);
	    	else
	    	if(sendFailed)
	    		drawSendFailed(g);
	    	break;

	    case 50:
	    	drawHelpText(g);
	    	break;

	    case 53:
	    	if(!sending && !sendFailed)
	    		drawHelpText(g);
	    	else
	    	if(sending)
	    		drawSending(g);
	    	else
	    	if(sendFailed)
	    		drawSendFailed(g);
	    	break;

	    case 54:
	    	if(!sending && !sendFailed)
		    	drawHelpText(g);
		   	else
		   	if(sending)
		    	drawSending(g);
		    else
		    if(sendFailed)
		    	drawSendFailed(g);
		    break;

        case 55:
    		PatternBackground.drawPattern(g);
			ScreenUtil.drawBottomMenu(ScreenUtil.texts, GameState.selection + 1);
			break;

		case 23:
			return false;

		case -1:
			drawCarrierMenu(g);
			break;
        }

        MusicPlayer.paintMuteIcon();
		paintSoftKeys();
		frameResult = FRAME_ACTION_DONE;
		return true;
	}

	/**
	 * Takes the canvas lock, the same one step() holds, so a state is never drawn while it is
	 * being switched.
	 */
	private synchronized boolean renderSynced(Graphics g)
	{
		return renderFrame(g);
	}

	public final void paint(Graphics g)
	{
		renderSynced(g);
	}

	/**
	 * Sets up newState and stores it in state. Memory is collected first, because the old state was
	 * released just before.
	 */
	private void enterState(int newState)
	{
	    App.collectGarbage();

        switch(newState)
        {
        default:
            break;

        case -1:
            ScreenUtil.setSoftKeys(Resources.getString(18), "");
            break;

        case 0:
            // state is left unchanged here
            ScreenUtil.setSoftKeys(" ", " ");
            return;

        case 2:
            GameState.init();
            break;

        case 4:
        	InputHandler.init();
        	break;

        case 5:
            GameOverScreen.finish();
            break;

        case 7:
            SplashScreen.init();
            break;

        case 1:
            IntroScreen.initIntro();
            break;

        case 6:
            ScoreScreen.initScores();
            break;

        case 10:
	        ResultScene.init();
	        break;

        case 9:
            MenuScreen.initMainMenu();
            break;

        case 13:
            CreditsScreen.init();
            break;

        case 3:
            StatusScene.init();
            break;

        case 8:
            SoundMenu.init();
            break;

        case 121:
            SoundMenu.init();
            break;

        case 12:
	        DreamBattleScene.init();
	        break;

        case 17:
	    	CompletionScreen.initCompletionScreen();
	    	break;

        case 14:
	        OptionScene2.init();
	        break;

        case 15:
	        MenuScene.init();
	        break;

        case 16:
	        ItemMenu.init();
	        break;

        case 18:
	        ListMenuScene.init();
	        break;

        case 21:
	        ContactScene.init();
	        break;

        case 19:
	        HelpScene.init();
	        break;

        case 11:
	        ConfirmScene.init();
	        break;

        case 22:
	        StageLoader.init();
	        break;

	    case 52:
	        ScreenUtil.setSoftKeys("复活", "返回");
	        break;

	    case 51:
	    	ScreenUtil.setSoftKeys("跳关", "返回");
	    	break;

        case 48:
	        // Records the score and stage, stops music and resets the list to row 1 with helpKind
	        // -1, so drawHelpText shows the option list.
	        ScreenUtil.insertScore(GameState.score, GameState.stage);
	        MusicPlayer.stopMusic();
	        ScreenUtil.setSoftKeys("确定", "返回");
	        helpKind = -1;
	        optionIndex = 1;
	    	break;

        case 47:
	    	if(GameState.stage <= 10)
	    	    ScreenUtil.setSoftKeys("上传积分", "返回");
	        else
                ScreenUtil.setSoftKeys("上传积分", "返回");
	    	break;

	    case 53:
	    	ScreenUtil.setSoftKeys("纸牌", "继续");
	    	break;

	    case 50:
	    	ScreenUtil.setSoftKeys("生命", "纸牌");
	    	break;

	    case 54:
	    	ScreenUtil.setSoftKeys("生命", "返回");
	    	break;

	    case 49:
	    	ScreenUtil.setSoftKeys("满血复活", "上传积分");
	    	break;

	    case 55:
    		ScreenUtil.setSoftKeys(Resources.getString(20), Resources.getString(19));
    		break;

	    case 56:
	    	ScreenUtil.setSoftKeys("确定", null);
	    	break;
        }
        // Stored after set-up; step() holds the canvas lock during this call, so paint cannot draw
        // the state half set up.
        state = newState;
    }

	/**
	 * Sleeps what is left of frameMillis since the last frame. For example, 30 ms elapsed with
	 * frameMillis = 100 sleeps 70 ms. If the elapsed time is 0, negative or at least frameMillis,
	 * it does not sleep. It also asks for GC when free memory is under 100000 bytes.
	 */
	private static void limitFrameRate(int frameMillis)
	{
		long now = System.currentTimeMillis();
		long elapsed = now - lastFrameTime;
		if(elapsed < frameMillis && elapsed > 0L)
		{
			try
			{
				Thread.sleep(frameMillis - elapsed);
			}
			catch(Exception ex) { }
			// Taken after the sleep, so the next frame is timed from when this one resumed.
			lastFrameTime = System.currentTimeMillis();
		} else
		{
			lastFrameTime = now;
		}
		if(Runtime.getRuntime().freeMemory() < 100000L)
		{
			System.gc();
		}
	}

	/**
	 * Polls one queued key and passes it to the handler for state. Handlers return
	 * FRAME_INCOMPLETE to stay or the next state number. '#' is handled here for every state and
	 * uses up the frame. Inline cases that match nothing fall through to FRAME_INCOMPLETE at the
	 * end.
	 */
	private int handleInput(int state)
	{
	    int key;

	    if((key = KeyState.poll()) == Canvas.KEY_POUND)
	    {
	        MusicPlayer.toggleMute();
	        return FRAME_INCOMPLETE;
	    }

        switch(state)
        {
        case 2:
            return GameState.handleKey(key);

        case 121:
			return SoundMenu.handleKey(key);

        case 4:
        	return InputHandler.handleKey(key);

        case 7:
            return SplashScreen.handleKey(key);

        case 1:
            return IntroScreen.updateIntro(key);

        case 5:
            return GameOverScreen.handleKey(key);

        case 3:
            return StatusScene.handleKey(key);

        case 10:
	        return ResultScene.handleKey(key);

        // Carrier choice: UP picks the first entry and carrierIndex 0, DOWN the last and
        // carrierIndex 1. Select or FIRE moves on to state 1.
        case -1:
			if(key == KEY_UP)
			{
				selectedIndex = 0;
				SmsSender.carrierIndex = 0;
			}
			if(key == KEY_DOWN)
			{
				selectedIndex = carrierNames.length - 1;
				SmsSender.carrierIndex = 1;
			}

			if(key == -22 || key == KEY_FIRE)
				return 1;
			break;

        case 9:
	        return MenuScreen.handleMenuKey(key);

        case 13:
	        return CreditsScreen.handleKey(key);

        case 6:
	        return ScoreScreen.handleScoreKey(key);

        case 15:
	        return MenuScene.handleKey(key);

        case 16:
	        return ItemMenu.handleKey(key);

        case 8:
	        return SoundMenu.handleKey(key);

        case 11:
	        return ConfirmScene.handleKey(key);

        case 14:
	        return OptionScene2.handleKey(key);

        case 12:
			return DreamBattleScene.handleKey(key);

		case 19:
	        return HelpScene.handleKey(key);

		case 17:
	        return CompletionScreen.handleCompletionKey(key);

		case 18:
	        return ListMenuScene.handleKey(key);

		case 21:
	        return ContactScene.handleKey(key);

		case 22:
	        return StageLoader.handleKey(key);

		case 20:
			return BonusScene.handleKey(key);

		case 56:
			if(key == KEY_FIRE || key == -22)
				return 2;
			break;

		// Order flow shared by the purchase states: a select key starts an order unless a screen
		// is already up, then each frame checks SmsSender.sent and failed. Pending sets sending so
		// the sending screen shows; success acts on the game; failure shows the failure screen for
		// 20 frames and then leaves. Here -21 goes to state 9 before any order.
		case 52:
			if(key == -21 && !sending && !sendFailed)
            {
                scrollY = 140;
                MusicPlayer.stopMusic();
                return 9;
            }

			if((key == KEY_FIRE || key == -22) && !sending && !sendFailed)
			{
			    purchaseType = 1;
			    sendOrder();

			    smsRequested = true;
			}
			if(!SmsSender.sent && !SmsSender.failed && smsRequested)
			{
			    try
			    {
			        sending = true;
			        Thread.sleep(10L);
			    }
			    catch(Exception ex) {
			        ex.printStackTrace();
			    }
			} else if(SmsSender.sent && !SmsSender.failed && smsRequested)
			{
			    // Success waits 20 frames with the sending screen still up before restoring
			    // progress. Unlike the restores in states 49 and 55, lives and health are set to 1
			    // and 2 rather than read from save data.
			    sendRetryCount++;
			    if(sendRetryCount == 20) {
                    sendRetryCount = 0;
			        sending = false;
			        smsRequested = false;
			        scrollY = 140;
			        GameState.lives = 1;
			        GameState.health = 2;
			        // Save layout: 150 holds lives plus one, 151 health, 152 cards, 153 stage, then
			        // score from 154 over 4 entries and bonusFlag from 158 over 2. cards 9 gives
			        // mode 0, -1 mode 2, anything else mode 1.
			        GameState.cards = App.saveData[152];
			        GameState.stage = App.saveData[153];
			        GameState.score = ScreenUtil.readPacked(154, 4);
		       	    GameState.bonusFlag = ScreenUtil.readPacked(158, 2);
			        if(GameState.cards == 9)
			            GameState.mode = 0;
			        else
			        if(GameState.cards == -1)
			            GameState.mode = 2;
			        else
			            GameState.mode = 1;

			        // An even stage with bonusFlag 0 goes to state 20 first, otherwise straight to
			        // 22. For example, stage 4 with flag 0 goes to 20, and stage 5 goes to 22.
			        if((GameState.stage & 1) == 0 && GameState.bonusFlag == 0)
			            return 20;
			        return 22;
			    } else {
                    // Stays in this state while the 20 frames are counted.
                    return FRAME_INCOMPLETE;
                }
			} else if(!SmsSender.sent && SmsSender.failed && smsRequested)
			{
			    sending = false;
			    sendFailed = true;
			    sendRetryCount++;
			    if(sendRetryCount == 20)
			    {
			        smsRequested = false;
			        sendFailed = false;
			        sendRetryCount = 0;
			        scrollY = 140;
			        MusicPlayer.stopMusic();
                    return 9;
			    }
			}
			break;

		case 51:
			// -21 returns to the state 48 list. Only sending blocks a new order here, not
			// sendFailed.
			if(key == -21 && !sending)
            {
                scrollY = 140;
                MusicPlayer.stopMusic();
                return 48;
            }

			if((key == KEY_FIRE || key == -22) && !sending)
			{
			    purchaseType = 2;
			    sendOrder();
			    smsRequested = true;
			}
			if(!SmsSender.sent && !SmsSender.failed && smsRequested)
			{
			    try
			    {
			        sending = true;
			        Thread.sleep(10L);
			    }
			    catch(Exception ex)
			    {
			        ex.printStackTrace();
			    }
			} else if(SmsSender.sent && !SmsSender.failed && smsRequested)
			{
			    sending = false;
			    smsRequested = false;
			    scrollY = 140;
			    // Stage stops at 9. bonusFlag is cleared, so the check below depends only on stage
			    // being even: stage 3 becomes 4 and goes to 20.
			    if(GameState.stage < 9)
			        GameState.stage++;
			    GameState.lives++;
                GameState.bonusFlag = 0;

			    if((GameState.stage & 1) == 0 && GameState.bonusFlag == 0)
			        return 20;
			    return 22;
			} else if(!SmsSender.sent && SmsSender.failed && smsRequested)
			{
			    sending = false;
			    sendFailed = true;
			    sendRetryCount++;
			    if(sendRetryCount == 20)
			    {
			        smsRequested = false;
			        sendFailed = false;
			        sendRetryCount = 0;
			        scrollY = 10;
			        MusicPlayer.stopMusic();
			        return 9;
			    }
			}
			break;

		// With helpKind -1 this is the option list. On stages other than 9, DOWN and UP move one
		// row at a time and stop at 1 and 3. Select leads to 52, 51 or 47 and sets helpKind so the
		// next screen shows text; -21 goes to state 9. Any other list key stays in the state.
		case 48:
		    if(helpKind == -1)
		    {
		        if(GameState.stage != 9) {
			        if(key == KEY_DOWN && optionIndex < 3)    optionIndex++;
			        else if(key == KEY_UP && optionIndex > 1) optionIndex--;
			        else if (key == -21) return 9;
                    else if(key == -22 || key == KEY_FIRE)
			        {
				        if(optionIndex == 1) {
						    helpKind = 1;
						    return 52;
				        } else if(optionIndex == 2) {
						    helpKind = 1;
						    return 51;
				        } else if(optionIndex == 3) {
						    helpKind = 3;
						    return 47;
				        }
			        }
		        } else {
			        // Stage 9 has no option 2, so UP and DOWN only select 1 or 3.
			        if(key == KEY_UP) optionIndex = 1;
				    else if(key == KEY_DOWN) optionIndex = 3;
				    else if(key == -21) return 9;
                    else if(key == -22 || key == KEY_FIRE)
			        {
				        if(optionIndex == 1) {
						    helpKind = 1;
						    return 52;
				        } else if(optionIndex == 3) {
						    helpKind = 3;
						    return 47;
				        }
			        }
		        }
		        return FRAME_INCOMPLETE;
		    } else
		    {
			    if(key == -21)
				    return 51;
			    if(key == -22 || key == KEY_FIRE)
				    return 52;
		    }
		    break;

		// Either key starts an order: -21 one of type 8 and select one of type 7, and
		// pendingAction remembers which for the success branch.
		case 49:
		    if(key == -21 && !sending)
            {
                pendingAction = 1;
                purchaseType = 8;
                sendOrder();

                smsRequested = true;
            }
            if((key == KEY_FIRE || key == -22) && !sending)
            {
                pendingAction = 2;
                purchaseType = 7;
                sendOrder();

                smsRequested = true;
            }
            if(!SmsSender.sent && !SmsSender.failed && smsRequested)
            {
                try
                {
                    sending = true;
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            } else if(SmsSender.sent && !SmsSender.failed && smsRequested)
            {
                sending = false;
                smsRequested = false;
                scrollY = 140;
                // Type 8 success goes to state 9. Type 7 success restores lives as the stored
                // value minus one, plus health, cards, stage, score and bonusFlag from
                // App.saveData, then picks 20 or 22 from stage and bonusFlag.
                if (pendingAction == 1) {
                    MusicPlayer.stopMusic();
                    return 9;
                } else if (pendingAction == 2) {
                    GameState.lives = App.saveData[150]-1;
                    GameState.health = App.saveData[151];
                    GameState.cards = App.saveData[152];
                    GameState.stage = App.saveData[153];
                    GameState.score = ScreenUtil.readPacked(154, 4);
                    GameState.bonusFlag = ScreenUtil.readPacked(158, 2);
                    if (GameState.cards == 9)
                        GameState.mode = 0;
                    else if (GameState.cards == -1)
                        GameState.mode = 2;
                    else
                        GameState.mode = 1;

                    if ((GameState.stage & 1) == 0 && GameState.bonusFlag == 0)
                        return 20;
                    return 22;
                }
            } else if(!SmsSender.sent && SmsSender.failed && smsRequested)
            {
                sending = false;
                sendFailed = true;
                sendRetryCount++;
                if(sendRetryCount == 20)
                {
                    smsRequested = false;
                    sendFailed = false;
                    sendRetryCount = 0;
                    scrollY = 10;
                    MusicPlayer.stopMusic();
                    return 9;
                }
            }
            break;

		// -21 returns to state 48; select sends a type 8 order, and both success and the end of
		// the 20 failure frames go to state 9.
		case 47:
		    if(key == -21 && !sending)
            {
                scrollY = 140;
                MusicPlayer.stopMusic();
                return 48;
            }

		    if((key == KEY_FIRE || key == -22) && !sending)
            {
                purchaseType = 8;
                sendOrder();

                smsRequested = true;
            }
            if(!SmsSender.sent && !SmsSender.failed && smsRequested)
            {
                try
                {
                    sending = true;
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            } else if(SmsSender.sent && !SmsSender.failed && smsRequested)
            {
                sending = false;
                smsRequested = false;
                scrollY = 140;
                return 9;
            } else if(!SmsSender.sent && SmsSender.failed && smsRequested)
            {
                sending = false;
                sendFailed = true;
                sendRetryCount++;
                if(sendRetryCount == 20)
                {
                    smsRequested = false;
                    sendFailed = false;
                    sendRetryCount = 0;
                    scrollY = 140;
                    return 9;
                }
            }
            break;

		// -21 returns to state 2 with no order; select sends a type 6 order. State 2 resumes after
		// success or after 20 failure frames.
		case 53:
			if(key == -21 && !sending)
		    {
			    scrollY = 140;
			    return 2;
			}

			if((key == KEY_FIRE || key == -22) && !sending)
            {
			    purchaseType = 6;
			    sendOrder();

			    smsRequested = true;
			}

			if(!SmsSender.sent && !SmsSender.failed && smsRequested)
			{
			    try
			    {
			        sending = true;
			        Thread.sleep(10L);
			    }
			    catch(Exception ex)
			    {
			        ex.printStackTrace();
			    }
			} else if(SmsSender.sent && !SmsSender.failed && smsRequested)
			{
			    sending = false;
			    smsRequested = false;
			    // A successful order here sets cards 9 before returning to play.
			    GameState.cards = 9;
			    scrollY = 140;
			    return 2;
			} else if(!SmsSender.sent && SmsSender.failed && smsRequested)
			{
			    sending = false;
			    sendFailed = true;
			    sendRetryCount++;
			    if(sendRetryCount == 20)
			    {
			        smsRequested = false;
			        sendFailed = false;
			        sendRetryCount = 0;
			        scrollY = 140;
			        return 2;
			    }
			}
			break;

		// No order here: -21 leads to state 53 and select to state 54.
		case 50:
			if(key == -21)
				return 53;
			if(key == KEY_FIRE || key == -22)
				return 54;
			break;

		// -21 returns to state 2; select sends a type 4 order, and success adds one life.
		case 54:
			if(key == -21 && !sending)
		    {
			    scrollY = 140;
			    return 2;
			}

			if((key == KEY_FIRE || key == -22) && !sending)
            {
			    purchaseType = 4;
			    sendOrder();

			    smsRequested = true;
			}

			if(!SmsSender.sent && !SmsSender.failed && smsRequested)
			{
			    try
			    {
			        sending = true;
			        Thread.sleep(10L);
			    }
			    catch(Exception ex)
			    {
			        ex.printStackTrace();
			    }
			} else if(SmsSender.sent && !SmsSender.failed && smsRequested)
			{
			    sending = false;
			    smsRequested = false;
			    // Lives go up by one and stop at 3.
			    GameState.lives++;
				if (GameState.lives >= 3)
					GameState.lives = 3;
			    scrollY = 140;
			    return 2;
			} else if(!SmsSender.sent && SmsSender.failed && smsRequested)
			{
			    sending = false;
			    sendFailed = true;
			    sendRetryCount++;
			    if(sendRetryCount == 20)
			    {
			        smsRequested = false;
			        sendFailed = false;
			        sendRetryCount = 0;
			        scrollY = 140;
			        return 2;
			    }
			}
			break;

		// Select with selection 0 goes to state 9 and with 1 to state 2; any other selection, such
		// as -1, stays. -21 restores the saved game as state 49 does and returns from inside the
		// case, so it never falls into KEY_UP.
		case 55:
    		switch(key)
    		{
    			case -22:
    			case KEY_FIRE:
					if(GameState.selection == 0)
			    		return 9;
			    	if(GameState.selection == 1)
			    		return 2;
					break;

				case -21:
					ScreenUtil.setSoftKeys(null, Resources.getString(24));
					GameState.selection = -1;
					GameState.lives = App.saveData[150]-1;
                    GameState.health = App.saveData[151];
		            GameState.cards = App.saveData[152];
                    GameState.stage = App.saveData[153];
                    GameState.score = ScreenUtil.readPacked(154, 4);
		            GameState.bonusFlag = ScreenUtil.readPacked(158, 2);
                    if (GameState.cards == 9)
			            GameState.mode = 0;
                    else if (GameState.cards == -1)
			            GameState.mode = 2;
                    else
			            GameState.mode = 1;

		            if ((GameState.stage & 1) == 0 && GameState.bonusFlag == 0)
                        return 20;
                    return 22;
				case KEY_UP:
					GameState.selection = 0;
					break;

				case KEY_DOWN:
					GameState.selection = 1;
					break;
    		}
    		break;
        }

        return FRAME_INCOMPLETE;
	}

	/**
	 * Frees what the old state's scene holds before the next enterState; the listed states with no
	 * call have nothing released here. Memory is collected afterwards, and again when enterState
	 * starts.
	 */
	private void leaveState(int oldState)
	{
		switch(oldState)
		{
		case 2:
			GameState.release();
			break;

		case 4:
			InputHandler.release();
			break;

		case 5:
			GameOverScreen.release();
			break;

		case 1:
			IntroScreen.releaseIntro();
			break;

		case 3:
			StatusScene.release();
			break;

		case 18:
	        ListMenuScene.release();
			break;

		case 22:
	    	StageLoader.release();
	    	break;

		case 21:
			ContactScene.release();
			break;

		case 20:
			BonusScene.release();
			break;

		case 8:
		case 9:
		case 13:
		case 6:
		case 7:
		case 10:
		case 11:
		case 12:
		case 14:
		case 15:
		case 16:
		case 17:
		case 19:
		case 23:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		default:
			break;
		}
		App.collectGarbage();
	}

	/**
	 * Results of step() and values of frameResult: 0 stay in the state, 1 state changed, 2 quit, 3
	 * frame drawn by renderFrame.
	 */
	private static final int FRAME_QUIT = 2;
	private static final int FRAME_COMPLETE = 1;
	private static final int FRAME_INCOMPLETE = 0;
	private static final int FRAME_ACTION_DONE = 3;

	/**
	 * Compared with state at the start of each step(); a difference makes enterState run.
	 */
	public static int nextState;
	/**
	 * Static, so drawHelpText and the purchase handlers read the current state without an
	 * instance.
	 */
	private static int state;
	/**
	 * When limitFrameRate last finished, used to pad the next frame.
	 */
	private static long lastFrameTime;
	// the run loop ends once this is set
	public static boolean quitRequested;
	/**
	 * Last step() result, written by the run thread and read by renderFrame during paint;
	 * renderFrame sets it to FRAME_ACTION_DONE after drawing.
	 */
	public static int frameResult;
}
