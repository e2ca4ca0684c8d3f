/**
 * Models one game object that animates, moves and reacts to a player rectangle. init sets per-kind
 * flag bits, speed, frame range and facing; update is called once per tick to cycle frames, move
 * or turn the actor and advance its wobble; collide returns an outcome code for an overlap; draw
 * paints the current frame. The methods share the flags field: collide sets bit 32 once the last
 * hit is used, after which collide ignores the actor and update only drops it.
 */
public final class Actor {
    /**
     * Bits read below: 2 keeps a walker on the ground, 4 holds the position still, 8 lets collide
     * damage the actor, 16 makes it a one-touch pickup, 32 marks it used up, 64 spares the player
     * on side contact, and 128 or 256 lift the drawing by the wobble.
     */
    public int flags;
    public int x, y;
    public int width, height;
    private int frame;
    public int variant;
    public int kind;
    private int startFrame;
    private int lastFrame;
    private int stopFrame;
    private int dx, dy;
    public int direction;
    public int extra;
    private int hitsLeft;
    private int cooldown;
    /**
     * wobbleSpeed swings between -4 and 4 under wobbleDir, and wobble sums it to give the vertical
     * drawing offset.
     */
    private int wobble;
    private int wobbleSpeed;
    private int wobbleDir = 1;

    /**
     * refX sets the facing for kinds below 10 other than 6: an actor starting right of refX moves
     * left, with direction 0 and dx negated, otherwise direction is 2. flags is not reset here, so
     * an unlisted kind keeps its previous flags.
     */
    public final void init(int refX, int x, int y, int width, int height, int variant, int kind, int extra) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.variant = variant;
        this.kind = kind;
        this.extra = extra;
        dx = 0;
        dy = 0;
        startFrame = 0;
        lastFrame = 3;
        stopFrame = -1;
        hitsLeft = 1;
        cooldown = 0;
        direction = 0;

        switch (this.kind) {
            case 0:
            case 2:
                flags = 10;
                stopFrame = 4;
                // Screens wider than 101 px get a step of 5, others 4.
                dx = BaseCanvas.screenWidth > 101 ? 5 : 4;
                break;
            case 1:
                flags = 264;
                stopFrame = 4;
                dx = 4;
                break;
            case 3:
            case 8:
                flags = 264;
                stopFrame = 0;
                dx = BaseCanvas.screenWidth > 101 ? 5 : 4;
                break;
            case 4:
                flags = 1;
                lastFrame = 2;
                dx = 4;
                break;
            case 5:
                flags = 1;
                dy = BaseCanvas.screenHeight <= 112 ? 2 : 4;
                // Masking with 3 keeps the random drift in 0 to 3 whatever sign next returns.
                dx = RandomSource.next() & 3;
                break;
            case 6:
                flags = 68;
                lastFrame = 2;
                break;
            case 7:
                flags = 10;
                lastFrame = 1;
                stopFrame = 1;
                hitsLeft = 2;
                dx = 2;
                break;
            case 9:
                flags = 264;
                stopFrame = 0;
                dx = BaseCanvas.screenWidth > 101 ? 5 : 4;
                lastFrame = 1;
                break;
            case 10:
                flags = 1;
                dy = 3;
                lastFrame = 0;
                break;
            case 23:
                flags = 20;
                lastFrame = 1;
                break;
            case 24:
                flags = 20;
                startFrame = 2;
                lastFrame = 4;
                break;
            case 25:
                flags = 148;
                lastFrame = 0;
                break;
            case 26:
                flags = 148;
                startFrame = 1;
                lastFrame = 1;
                break;
            case 27:
                flags = 148;
                startFrame = 2;
                lastFrame = 4;
                break;
            case 28:
                flags = 148;
                startFrame = 5;
                lastFrame = 7;
                break;
        }

        frame = startFrame;
        // The boost is added while dx is still positive, so it raises speed in either facing:
        // dx 4 becomes 6, or -6 after the flip. Actors that also move vertically get no boost.
        if (GameState.cards < 0 && dx != 0 && dy == 0) {
            dx += 2;
        }
        if (this.kind >= 10 || this.kind == 6) {
            return;
        }
        if (refX < x) {
            dx = -dx;
            direction = 0;
            return;
        }
        direction = 2;
    }

    // 返回值: 0 = 无事, -1 = 玩家受伤, 其余为奖励或得分
    public final int collide(int px, int py, int pw, int ph, int pState, boolean stompedTop) {
        if ((flags & 32) != 0) {
            return 0;
        }
        if (cooldown > 0) {
            cooldown--;
            return 0;
        }
        // The player box is shrunk by 5 px on each side and 4 px top and bottom, and the actor is
        // inset 5 px left, 15 right, 4 top and 8 bottom; a player at px 0 with pw 30 spans 5 to
        // 25.
        px += 5;
        py += 4;
        pw -= 10;
        ph -= 8;
        if (px + pw < x + 5) {
            return 0;
        }
        if (py + ph < y + 4) {
            return 0;
        }
        if (x + (width - 15) < px) {
            return 0;
        }
        if (y + (height - 8) < py) {
            return 0;
        }

        // Pickups vanish on any touch that is not a stomp: kinds 25 to 28 return 100 to 400 (kind
        // 27 gives 300), kind 23 returns -2, and all others -3.
        if ((flags & 16) != 0) {
            if (stompedTop) {
                return 0;
            }
            flags = 0;
            if (kind >= 25) {
                return (1 + (kind - 25)) * 100;
            }
            if (kind == 23) {
                return -2;
            }
            return -3;
        }

        // Without bit 8 a stomp always hurts, and side contact hurts only with bit 64 clear and
        // pState 0.
        if ((flags & 8) == 0) {
            if (stompedTop) {
                return -1;
            }
            if ((flags & 64) != 0) {
                return 0;
            }
            if (pState == 0) {
                return -1;
            }
            return 0;
        }

        if (stompedTop) {
            if (--hitsLeft <= 0) {
                flags |= 32;
            }
            return 50;
        }

        // A hit from above needs the shrunk bottom plus 4 to stay within the top two thirds; for
        // height 30 that line is y + 20. bonusTotal grows by 25 first, so from 0 successive hits
        // return 100, 125, 150.
        if (py + ph + 4 <= y + height - (height / 3)) {
            if (--hitsLeft <= 0) {
                flags |= 32;
            } else {
                cooldown = 5;
            }
            GameState.bonusTotal += 25;
            return 75 + GameState.bonusTotal;
        }

        if (pState == 0) {
            return -1;
        }
        return 0;
    }

    public final void update(int cameraX, int cameraY) {
        if ((flags & 32) == 0) {
            frame++;
            if (frame > lastFrame) {
                frame = startFrame;
            }

            // Beyond screenWidth + 32 px left of cameraX or screenWidth + 64 px right of it, flags
            // are cleared and the tick ends.
            if (x + width < cameraX - BaseCanvas.screenWidth - 32 || x > cameraX + BaseCanvas.screenWidth + 64) {
                flags = 0;
                return;
            }

            if ((flags & 4) == 0) {
                int newX = x + dx;
                int newY = y + dy;
                int footX = newX + width / 2;

                if (direction == 2) {
                    newX += width;
                }

                // A walker turns back without moving when the ground under its middle is not
                // exactly at its new bottom, or when its leading edge is blocked.
                if ((flags & 2) != 0) {
                    int groundY = GameState.groundAt(footX);
                    if (newY + height != groundY) {
                        dx = -dx;
                        direction ^= 2;
                        return;
                    }
                    if (GameState.blocked(newX, groundY)) {
                        dx = -dx;
                        direction ^= 2;
                        return;
                    }
                } else if (kind == 10) {
                    if (newY + height < GameState.groundAt(footX) || dy <= 0) {
                        if (newY + height < -2 && dy < 0) {
                            dy = 3;
                        } else {
                            if (dy > 0) {
                                dy += 2;
                            }
                            if (dy <= 0 && dy > -3 && (GameState.tick & 3) == 0) {
                                dy--;
                            }
                        }
                    } else {
                        dy = 0;
                        GameState.playerState = 0;
                        GameState.playerY = GameState.groundAt(footX) - 9 + 2;
                        GameState.playerX = x + 18;
                    }
                }

                if (direction == 2) {
                    x = newX - width;
                } else {
                    x = newX;
                }
                y = newY;
            }

            if ((flags & 384) != 0) {
                wobbleSpeed += wobbleDir;
                wobble += wobbleSpeed;
                if (wobbleSpeed > 3 || wobbleSpeed < -3) {
                    wobbleDir = -wobbleDir;
                }
            }
            return;
        }

        // A used-up actor shows stopFrame and drops 8 px per tick, skipping the window check.
        frame = stopFrame;
        y += 8;
    }

    public final void draw(int cameraX, int cameraY, Sprite sprite) {
        int drawY = y;
        if ((flags & 256) != 0) {
            drawY -= wobble / 2;
        } else if ((flags & 128) != 0) {
            drawY -= wobble;
        }

        if (kind == 10) {
            ClipPainter.drawSpriteInRect(sprite, x - cameraX, drawY - cameraY, frame * width, 0, width, height, direction);
            int pos = drawY - cameraY;
            // Strips 12 px high, taken from the sheet row under the frames, are stacked from just
            // above the body to the screen top; pos 30 draws at 18, 6 and -6.
            while (pos > 0) {
                pos -= 12;
                ClipPainter.drawSpriteInRect(sprite, x - cameraX, pos, 0, height, sprite.getImageWidth(), 12, direction);
            }
        } else {
            ClipPainter.drawSpriteInRect(sprite, x - cameraX, drawY - cameraY, frame * width, 0, width, height, direction);
        }
    }
}
