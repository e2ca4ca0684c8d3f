/**
 * The game itself (state 2): the hero crosses the stage's tile map, stomps monsters or throws
 * cards at them, and clears the stage at the map's right end. World coordinates are pixels from
 * the map's top-left; playerX is the hero's centre and playerY his feet.
 */
public final class GameState {

    /** Lives. */
    public static int lives;
    /** Health, 2 = full. */
    public static int health;
    /** Cards left: 9 easy, 5 normal, -1 hard (no cards, faster walkers). */
    public static int cards;
    /** 0 easy, 1 normal, 2 hard. */
    public static int mode;
    /** 0 to 9; stage / 2 picks the tile set. */
    public static int stage;
    public static int score;
    /** Stage bonus that StatusScene tallies into score. */
    public static int pendingScore;
    public static int bonusFlag;
    /** Pause menu cursor (0 main menu, 1 continue); -1 while playing. */
    public static int selection = -1;
    /** Set when the phone hides the game while a stage loads: the stage starts paused. */
    public static boolean suspended;
    /** Frozen until a key. */
    public static boolean paused;

    // Set by StageLoader.
    public static int mapWidth;
    public static int mapHeight;
    public static byte[] mapData;
    public static int layerCount;
    public static int[] layerSprites;
    public static int[] slotSpacing;
    public static int[] slotRow;
    public static int[] slotType;

    /** Screen y of the play field. */
    public static int viewTop;
    public static int tick;
    /** Stomp combo, restarted on landing. */
    public static int bonusTotal;
    public static int playerX;
    public static int playerY;
    /** 0 can be hurt; above 0 counts down after a hurt; -1 while the rope lowers the hero. */
    public static int playerState;

    private static final int PLAYER_W = 20;
    private static final int PLAYER_H = 26;
    /** Walking turns into a run after 8 steps. */
    private static final int WALK_SPEED = 3;
    private static final int RUN_SPEED = 5;

    /** The map the running stage was started on; another one means a fresh stage. */
    private static byte[] playedMap;
    private static Actor[] actors = new Actor[32];
    private static int actorCount;
    /** mapData offset of the next actor record (kind, column, row) to bring in. */
    private static int nextActor;
    private static Actor rope;
    private static int camX;
    private static int speedY;
    private static boolean onGround;
    private static boolean facingLeft;
    private static int walkSteps;
    private static int throwSteps;
    /** Last x the hero stood on, where the rope brings him back. */
    private static int safeX;

    /** A stage just loaded starts fresh; one left for the pause menu or the shop resumes. */
    public static final void init() {
        if (playedMap != mapData) {
            playedMap = mapData;
            viewTop = BaseCanvas.screenHeight - App.fontHeight - 3 - mapHeight * 12;
            actorCount = 0;
            nextActor = 3 + mapData[1] + mapWidth;
            rope = null;
            camX = 0;
            tick = 0;
            bonusTotal = 0;
            playerX = 24;
            playerY = groundAt(playerX);
            playerState = 0;
            speedY = 0;
            onGround = true;
            facingLeft = false;
            walkSteps = 0;
            throwSteps = 0;
            safeX = playerX;
            BallSprite.stop();
            paused = suspended;
            suspended = false;
        }
        selection = -1;
        ScreenUtil.setSoftKeys("菜单", "购买");
    }

    /** The stage stays as it is, to be resumed. */
    public static final void release() {
    }

    /** 3 when the stage is cleared, 48 when the last life is lost, 50 and 55 for the soft keys. */
    public static final int handleKey(int key) {
        if (paused) {
            if (key != 0) {
                paused = false;
            }
            return 0;
        }
        if (key == -21) {
            GameCanvas.helpKind = 4;
            return 50;
        }
        if (key == -22) {
            ScreenUtil.texts = ScreenUtil.splitLines(4);
            selection = 0;
            return 55;
        }
        tick++;
        if (playerState >= 0 && movePlayer(key)) {
            return 48;
        }
        // The end is where a running step meets the map's edge, so both speeds reach it.
        if (playerX + RUN_SPEED + PLAYER_W / 2 - 2 >= mapWidth * 12) {
            BallSprite.stop();
            pendingScore = (stage + 1) * 1000;
            return 3;
        }
        camX = playerX - BaseCanvas.screenWidth / 2;
        if (camX > mapWidth * 12 - BaseCanvas.screenWidth) {
            camX = mapWidth * 12 - BaseCanvas.screenWidth;
        }
        if (camX < 0) {
            camX = 0;
        }
        bringActors();
        BallSprite.track(camX, 0);
        for (int i = actorCount - 1; i >= 0; i--) {
            Actor a = actors[i];
            a.update(camX, 0);
            if (a == rope) {
                // Once the hero is back, the rope leaves over the top.
                if (playerState >= 0 && a.y + a.height < 0) {
                    removeActor(i);
                    rope = null;
                }
                continue;
            }
            if (BallSprite.speed != 0) {
                int hit = a.collide(BallSprite.posX, BallSprite.posY, 16, 13, playerState, true);
                if (hit != 0) {
                    BallSprite.stop();
                    if (hit > 0) {
                        score += hit;
                    }
                }
            }
            if (playerState >= 0 && touch(a)) {
                return 48;
            }
            if (a.flags == 0 || a.y > mapHeight * 12) {
                removeActor(i);
            }
        }
        return 0;
    }

    /** Walk, jump, throw and fall; true when the last life is lost. */
    private static boolean movePlayer(int key) {
        if (playerState > 0) {
            playerState--;
        }
        int dir = 0;
        if ((KeyState.keys & 1) != 0) {
            dir = -1;
            facingLeft = true;
        } else if ((KeyState.keys & 2) != 0) {
            dir = 1;
            facingLeft = false;
        }
        walkSteps = dir == 0 ? 0 : walkSteps + 1;
        int speed = walkSteps > 8 ? RUN_SPEED : WALK_SPEED;
        if (dir != 0 && !blocked(playerX + dir * (speed + PLAYER_W / 2 - 2), playerY)) {
            playerX += dir * speed;
        }
        if ((KeyState.keys & 4) != 0 && onGround) {
            speedY = -10;
            onGround = false;
        }
        if (throwSteps > 0) {
            throwSteps--;
        }
        if (key == 8 && cards > 0 && BallSprite.speed == 0) {
            // The saved count tells the mode: easy keeps its 9.
            if (mode != 0) {
                cards--;
            }
            throwSteps = 3;
            BallSprite.launch(facingLeft ? playerX - 16 : playerX, playerY - 20, facingLeft ? -8 : 8);
        }
        int ground = groundAt(playerX);
        if (!onGround || ground > playerY) {
            onGround = false;
            if (speedY < 7) {
                speedY++;
            }
            if (speedY > 0 && playerY <= ground && playerY + speedY >= ground) {
                playerY = ground;
                speedY = 0;
                onGround = true;
                bonusTotal = 0;
            } else {
                playerY += speedY;
            }
        }
        if (onGround) {
            safeX = playerX;
        }
        return playerY > mapHeight * 12 + 24 && loseLife();
    }

    /** The hero against one actor; true when the last life is lost. */
    private static boolean touch(Actor a) {
        int result = a.collide(playerX - PLAYER_W / 2, playerY - PLAYER_H, PLAYER_W, PLAYER_H, playerState, false);
        if (result == -1) {
            if (--health <= 0) {
                return loseLife();
            }
            playerState = 20;
        } else if (result == -2) {
            health = 2;
        } else if (result == -3) {
            // A pickup stops at 8; 9 would read back as easy.
            if (cards >= 0 && cards < 8) {
                cards++;
            }
        } else if (result > 0) {
            score += result;
            // A stomped monster bounces the hero.
            if (a.kind < 23) {
                speedY = -7;
                onGround = false;
            }
        }
        return false;
    }

    /** A life goes; the rope (Actor kind 10) lowers the hero back where he last stood. */
    private static boolean loseLife() {
        health = 2;
        if (--lives <= 0) {
            return true;
        }
        playerState = -1;
        playerX = safeX;
        playerY = -PLAYER_H;
        speedY = 0;
        onGround = false;
        if (rope == null) {
            rope = new Actor();
            actors[actorCount++] = rope;
        }
        int w = ScreenUtil.getActorWidth(10);
        int h = ScreenUtil.getActorHeight(10);
        rope.init(playerX, safeX - w / 2, -h, w, h, 0, 10, 0);
        return false;
    }

    /** Actors whose column comes near the right of the screen join play. */
    private static void bringActors() {
        while (nextActor + 2 < mapData.length && actorCount < actors.length - 1
                && (mapData[nextActor + 1] & 0xFF) * 12 < camX + BaseCanvas.screenWidth + 48) {
            int kind = mapData[nextActor];
            int w = ScreenUtil.getActorWidth(kind);
            int h = ScreenUtil.getActorHeight(kind);
            Actor a = new Actor();
            a.init(playerX, (mapData[nextActor + 1] & 0xFF) * 12, (mapData[nextActor + 2] + 1) * 12 - h, w, h, 0, kind, 0);
            actors[actorCount++] = a;
            nextActor += 3;
        }
    }

    private static void removeActor(int i) {
        actors[i] = actors[--actorCount];
        actors[actorCount] = null;
    }

    /** Top y of the ground at world x; a pit or outside the map is below the map. */
    public static final int groundAt(int x) {
        if (x < 0 || x >= mapWidth * 12) {
            return (mapHeight + 4) * 12;
        }
        int height = mapData[3 + mapData[1] + x / 12];
        if (height == 0) {
            return (mapHeight + 4) * 12;
        }
        return (mapHeight - height) * 12;
    }

    /** True where the ground at x rises above y, or x is outside the map. */
    public static final boolean blocked(int x, int y) {
        return x < 0 || x >= mapWidth * 12 || groundAt(x) < y;
    }

    public static final void paintGame() {
        ClipPainter.setClipRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        ClipPainter.setColorValue(0x4878C8);
        ClipPainter.fillClipRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        if (stage == 2 || stage == 4) {
            for (int i = 0; i < 3; i++) {
                // Far decorations drift at a quarter of the camera's speed.
                int x = (slotSpacing[i] - (camX >> 2)) % (BaseCanvas.screenWidth + 24);
                if (x < -24) {
                    x += BaseCanvas.screenWidth + 24;
                }
                ClipPainter.drawFrame(SpriteLoader.loadSprite(17), x, viewTop + slotRow[i], slotType[i], 24, 16);
            }
        }
        TileMap.drawAt(camX, 0);
        for (int i = 0; i < actorCount; i++) {
            Actor a = actors[i];
            a.draw(camX, -viewTop, SpriteLoader.loadSprite(a.kind <= 10 ? 5 + a.kind : a.kind <= 24 ? 43 : 4));
        }
        // Blinks while it cannot be hurt.
        if (playerState == 0 || (playerState > 0 && (playerState & 2) == 0)) {
            int frame = 0;
            if (throwSteps > 0) {
                frame = 13;
            } else if (!onGround) {
                frame = speedY < 0 ? 11 : 12;
            } else if (walkSteps > 8) {
                frame = 4 + tick % 5;
            } else if (walkSteps > 0) {
                frame = tick & 3;
            }
            ScreenUtil.drawIcon(playerX - camX - Resources.data[frame * 4 + 2] / 2, playerY - 48 + viewTop, frame, facingLeft ? 2 : 0);
        }
        BallSprite.paint();
        paintHud();
    }

    private static void paintHud() {
        ClipPainter.setClipRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        ClipPainter.drawCharsTopShadowed(ScreenUtil.intToString(score).toCharArray(), 2);
        Sprite icons = SpriteLoader.loadSprite(16);
        for (int i = 0; i < health; i++) {
            ClipPainter.drawFrame(icons, 40 + i * 11, 1, 0, 10, 10);
        }
        ClipPainter.drawFrame(icons, 66, 1, 1, 10, 10);
        ClipPainter.drawCharsShadowed(ScreenUtil.intToString(lives).substring(3).toCharArray(), 77, 0);
        if (cards >= 0) {
            ClipPainter.drawFrame(icons, 96, 1, 2, 10, 10);
            ClipPainter.drawCharsShadowed(ScreenUtil.intToString(cards).substring(3).toCharArray(), 107, 0);
        }
        if (paused) {
            ClipPainter.drawCharsCentered("游戏暂停".toCharArray(), BaseCanvas.screenHeight / 2);
        }
    }
}
