/*
 * Attacks in two modes. Mode 0 counts the timer up to threshold, then picks a monster in its
 * square range, sets a facing and moves to mode 5. Mode 5 plays the attack animation for that
 * facing and hits the monster on sprite frame 12. Once isAtTarget reports true, it returns to mode
 * 0 with the timer cleared.
 */
package unnamed;

public final class Attacker extends Actor {
    private Stage stage;

    public Attacker() {
        this.stage = Game.instance.gameplay;
    }

    public final void update() {
        switch (this.mode) {
            case 0: {
                this.playAnim(this.animIndex);
                this.targetIndex = 0;
                this.delta = 0;
                // Speed option 0 counts one per update and option 1 counts two; any other value
                // stops the count.
                if (GameSettings.options[6] == 0) {
                    ++this.timer;
                } else if (GameSettings.options[6] == 1) {
                    this.timer += 2;
                }
                if (this.stage.monsters == null || this.timer < this.threshold) {
                    return;
                }
                for (int i = 0; i < this.stage.monsters.size(); ++i) {
                    final Monster mon = (Monster) this.stage.monsters.elementAt(i);
                    if (mon.removed == 0 && mon.x >= this.x - this.range && mon.x <= this.x + this.range && mon.y >= this.y - this.range && mon.y <= this.y + this.range) {
                        this.targetIndex = i;
                        // Monsters with positive yOffset, as set by a hit below, are passed over
                        // unless they sit at the last index. If none is taken, the mode stays 0
                        // and the scan repeats on the next update.
                        if (mon.yOffset <= 0 || i >= this.stage.monsters.size() - 1) {
                            this.mode = 5;
                            // Facing follows the larger axis gap, and earlier checks win ties. A
                            // monster 10 to the right and 6 above (smaller y) first gives facing 0
                            // with delta 6, then facing 3 with delta 10.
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
                                break;
                            }
                            break;
                        }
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
                if (this.sprite.getFrame() == 12) {
                    final Monster mon2 = (Monster) this.stage.monsters.elementAt(this.targetIndex);
                    mon2.takeDamage(this.power);
                    // Rank 0 sets 25 and rank 2 sets 75; a positive value steers the mode-0 scan
                    // toward other monsters.
                    mon2.yOffset = (this.rank + 1) * 25;
                    if (GameSettings.options[4] == 1 && Game.instance.settings.randomInt(100) < 30) {
                        mon2.stunTimer = 70;
                    }
                }
                // Setting animIndex to facing leaves the idle animation pointing where the actor
                // last struck.
                if (this.isAtTarget()) {
                    this.mode = 0;
                    this.targetIndex = 0;
                    this.timer = 0;
                    this.animIndex = this.facing;
                }
                break;
            }
        }
    }

}
