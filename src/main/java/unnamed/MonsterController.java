package unnamed;

/**
 * Attacker that waits in mode 0 until a living monster lines up with it, then attacks in mode 5.
 */
public final class MonsterController extends Actor {

  private Stage stage = Game.instance.gameplay;

  public final void update() {

    switch (mode) {
      case 0:
        playAnim(animIndex);
        targetIndex = 0;
        delta = 0;

        // options[6] sets how fast the wait fills. 0 adds one per tick, 1 adds two, and other
        // values add nothing here.
        if (GameSettings.options[6] == 0) timer++;
        else if (GameSettings.options[6] == 1) {
          timer++;
          timer++;
        }

        // Search for alive targets
        if (stage.monsters != null) {
          if (timer >= threshold) {
            for (int i = 0; i < stage.monsters.size(); i++) {
              Monster mon = (Monster) stage.monsters.elementAt(i);

              if (mon.removed == 0) {
                // Check attack ranges
                if (mon.x >= (x - 15) && mon.x <= (x + 15) && mon.y >= (y - range) && mon.y < y) {
                  mode = 5;
                  facing = 0; // up
                  targetIndex = i;
                  break;
                } else if ((mon.x >= (x - 15) && mon.x <= (x + 15) && mon.y <= (y + range) && mon.y > y)) {
                  mode = 5;
                  facing = 1; // down
                  targetIndex = i;
                  break;
                } else if ((mon.y >= (y - 15) && mon.y <= (y + 15) && mon.x >= (x - range) && mon.x < x)) {
                  mode = 5;
                  facing = 2; // left
                  targetIndex = i;
                  break;
                } else if ((mon.y >= (y - 15) && mon.y <= (y + 15) && mon.x <= (x + range) && mon.x > x)) {
                  mode = 5;
                  facing = 3; // right
                  targetIndex = i;
                  break;
                }
              }
            }
          }
        }
        break;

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

      case 5: {
        playAnim(facing + 4);

        // targetIndex is a list position, so the monster list must keep its order while the attack
        // plays.
        Monster mon = (Monster) stage.monsters.elementAt(targetIndex);

        // Damage lands only on animation frame 4. With options[2] set to 1, a randomInt(100) result
        // of 30 to 99 doubles the power.
        if (sprite.getFrame() == 4) {
          if (GameSettings.options[2] == 1 &&
              Game.instance.settings.randomInt(100) > 29) {
            mon.takeDamage(power << 1);
          } else {
            mon.takeDamage(power);
          }
        }

        if (isAtTarget()) {
          mode = 0;
          animIndex = facing;
          targetIndex = 0;
          // Resetting timer makes the next search wait the full threshold again.
          timer = 0;
        }
        break;
      }

      case 7:
        playAnim(animIndex);
        break;
    }
  }
}
