/*
 * Fires a homing shot: update aims it and paint flies it. In mode 0 the actor waits for the timer
 * to reach threshold, takes the first live monster in its square range, sets a facing and shot
 * origin, and moves to mode 5. Once isAtTarget is true, mode 5 turns the offset to the monster
 * into one of eight heading codes, sets hasTarget and returns to mode 0. While hasTarget is set,
 * each paint call draws and moves the shot and deals damage on arrival, and mode 0 waits, so one
 * shot flies at a time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Tracker extends Actor {
    private Stage level;
    /**
     * Shot position in world coordinates; it starts beside this actor according to facing and is
     * moved by paint.
     */
    private int shotX;
    private int shotY;
    /**
     * Point the shot flies toward. It follows the monster until that monster's state is 7, then
     * keeps its last value.
     */
    private int lastX;
    private int lastY;
    /**
     * Direction code 0 to 7 set by update and passed to Stage.setRotation.
     */
    private int heading;
    private int stepX;
    private int stepY;
    /**
     * Pixels the shot moves per frame, and also the distance at which it counts as arrived.
     */
    private int stepSize;
    /**
     * Smallest rounded distance seen since aiming began, with bestDir its direction; both reset to
     * -1 when a target is picked.
     */
    private int bestDist;
    private int stepCount;
    private int bestDir;

    public Tracker() {
        this.stepSize = 12;
        this.level = Game.instance.gameplay;
    }

    public final void update() {
        switch (this.mode) {
            case 0: {
                this.playAnim(this.animIndex);
                // A shot in flight holds this actor idle and freezes the timer.
                if (this.hasTarget) {
                    return;
                }
                this.targetIndex = 0;
                this.delta = 0;
                // idle timer
                if (GameSettings.options[6] == 0) {
                    this.timer++;
                } else if (GameSettings.options[6] == 1) {
                    this.timer += 2;
                }
                if (this.level.monsters == null || this.timer < this.threshold) {
                    return;
                }
                for (int i = 0; i < this.level.monsters.size(); ++i) {
                    final Monster mon = (Monster) this.level.monsters.elementAt(i);
                    // The first live monster in range is taken; unlike the scan in the Attacker
                    // class, yOffset is not checked.
                    if (mon.removed == 0 && mon.x >= this.x - this.range && mon.x <= this.x + this.range && mon.y >= this.y - this.range && mon.y <= this.y + this.range) {
                        this.mode = 5;
                        this.bestDist = -1;
                        this.stepCount = -1;
                        this.bestDir = -1;
                        this.targetIndex = i;
                        if (mon.y < this.y) {
                            this.delta = Math.abs(mon.y - this.y);
                            this.facing = 0;
                        }
                        if (mon.y > this.y && mon.y - this.y > this.delta) {
                            this.delta = mon.y - this.y;
                            this.facing = 1;
                        }
                        if (mon.x < this.x && Math.abs(mon.x - this.x) > this.delta) {
                            this.delta = Math.abs(mon.x - this.x);
                            this.facing = 2;
                        }
                        if (mon.x > this.x && mon.x - this.x > this.delta) {
                            this.delta = mon.x - this.x;
                            this.facing = 3;
                        }
                        // Shot origin by facing: 30 above for facing 0, 10 above for 1, and 12 to
                        // the side and 15 above for 2 and 3.
                        if (this.facing == 0) {
                            this.shotX = this.x;
                            this.shotY = this.y - 30;
                            break;
                        }
                        if (this.facing == 1) {
                            this.shotX = this.x;
                            this.shotY = this.y - 10;
                            break;
                        }
                        if (this.facing == 2) {
                            this.shotX = this.x - 12;
                            this.shotY = this.y - 15;
                            break;
                        }
                        if (this.facing == 3) {
                            this.shotX = this.x + 12;
                            this.shotY = this.y - 15;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                break;
            }
            case 3: {
                break;
            }
            case 4: {
                break;
            }
            case 6: {
                break;
            }
            case 7: {
                this.playAnim(this.animIndex);
                break;
            }
            case 5: {
                this.playAnim(this.facing + 4);
                if (this.isAtTarget()) {
                    final Monster mon2 = (Monster) this.level.monsters.elementAt(this.targetIndex);
                    // The direction is measured from this actor's own position, not from the shot
                    // origin.
                    int predX = this.x;
                    int predY = this.y;
                    int dir = 0;
                    ++this.stepCount;
                    int directed = 0;
                    int dx = Math.abs(predX - mon2.x);
                    int dy = Math.abs(predY - mon2.y);
                    // Raising zero gaps to 1 keeps the ratio divisions below from dividing by
                    // zero.
                    if (dx == 0) {
                        dx = 1;
                    }
                    if (dy == 0) {
                        dy = 1;
                    }
                    // Codes run clockwise from 0 (smaller y) through 2 (larger x), 4 (larger y)
                    // and 6 (smaller x), with odd codes as diagonals. For a monster 10 right and
                    // 15 above, dy*10/dx is 15, not over 18, so the diagonal 1 is chosen; at 25
                    // above, the ratio is 25 and the straight 0 is chosen.
                    if (mon2.y < predY && dy >= dx) {
                        directed = 1;
                        dir = (dy * 10 / dx <= 18) ? ((mon2.x > predX) ? 1 : 7) : 0;
                    }
                    if (mon2.y >= predY && dy >= dx) {
                        directed = 1;
                        dir = (dy * 10 / dx <= 18) ? ((mon2.x > predX) ? 3 : 5) : 4;
                    }
                    if (mon2.x < predX && dy < dx) {
                        directed = 1;
                        dir = (dy * 10 / dx <= 5) ? 6 : ((mon2.y < predY) ? 7 : 5);
                    }
                    if (mon2.x > predX && dy < dx) {
                        directed = 1;
                        dir = (dy * 10 / dx <= 5) ? 2 : ((mon2.y < predY) ? 1 : 3);
                    }
                    // When dx equals dy the vertical branches take it, and a monster level with
                    // this actor at most 1 apart, or at its exact position, counts as below.
                    if (directed != 0) {
                        final int dist = dx * dx + dy * dy;
                        // integer square root
                        int rdist = 0;
                        // Counts how many odd numbers 1, 3, 5 and so on fit into dist, giving the
                        // floor of its square root. For 10, taking 1, 3 and 5 leaves 1, too little
                        // for 7, so rdist is 3. A dist of 0 gives 0.
                        int target = dist;
                        int odd = 3;
                        --target;
                        while (target >= 0) {
                            target -= odd;
                            odd += 2;
                            ++rdist;
                        }
                        if (this.bestDist < 0 || this.bestDist > rdist) {
                            this.bestDir = dir;
                            this.bestDist = rdist;
                        }
                    }
                    if (this.bestDir != -1) {
                        this.heading = this.bestDir;
                        this.hasTarget = true;
                        this.lastX = mon2.x;
                        this.lastY = mon2.y;
                    }
                    // Aiming is done: back to idle with the timer cleared and the idle animation
                    // set from facing.
                    this.mode = 0;
                    this.timer = 0;
                    this.animIndex = this.facing;
                }
                break;
            }
        }
    }

    public final void paint(final Graphics g) {
        if (this.hasTarget) {
            final Monster mon = (Monster) this.level.monsters.elementAt(this.targetIndex);
            // Monster state 7 stops the tracking, so the shot finishes at the last recorded point.
            if (mon.state != 7) {
                this.lastX = mon.x;
                this.lastY = mon.y;
            }
            // Heading and the scroll-adjusted screen offset are set before drawScene, and flush
            // follows it.
            Stage.setRotation(this.heading);
            Stage.setOffsetX(this.shotX - GameSettings.scrollX);
            Stage.setOffsetY(this.shotY - GameSettings.scrollY);
            Stage.drawScene(g);
            Stage.flush();
            final int dist = (this.shotX - this.lastX) * (this.shotX - this.lastX) + (this.shotY - this.lastY) * (this.shotY - this.lastY);
            // integer square root
            int rdist = 0;
            // Same floor square root as in update.
            int target = dist;
            int odd = 3;
            --target;
            while (target >= 0) {
                target -= odd;
                odd += 2;
                ++rdist;
            }
            // Arrival within stepSize pixels. Damage doubles when options[3] is 1 and
            // randomInt(100) returns above 29; otherwise it is power. The shot then ends.
            if (rdist <= this.stepSize) {
                if (GameSettings.options[3] == 1 && Game.instance.settings.randomInt(100) > 29) {
                    mon.takeDamage(this.power << 1);
                } else {
                    mon.takeDamage(this.power);
                }
                this.hasTarget = false;
            } else {
                // Steps stepSize pixels along the line to the target, with truncation. A shot at
                // (100,100) with the target at (40,20) is 100 away, giving steps 7 and 9, so it
                // moves to (93,91). Here rdist exceeds 12, so the divisor is never zero.
                this.stepX = this.stepSize * (this.shotX - this.lastX) / rdist;
                this.stepY = this.stepSize * (this.shotY - this.lastY) / rdist;
                this.shotX -= this.stepX;
                this.shotY -= this.stepY;
            }
        }
    }

}
