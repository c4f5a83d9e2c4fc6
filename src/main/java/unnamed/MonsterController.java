package unnamed;

/**
 * Attacker that waits in state 0 until a living monster lines up with it, then attacks in state 5.
 */
public final class MonsterController extends Actor {

  private Stage stage = GameContext.game.stage;

  public final void update() {

    switch (state) {
      case 0:
        step(lastDirection);
        targetIndex = 0;
        attackTimer = 0;

        // options[6] sets how fast the wait fills. 0 adds one per tick, 1 adds two, and other
        // values add nothing here.
        if (GameSettings.options[6] == 0) moveTimer++;
        else if (GameSettings.options[6] == 1) {
          moveTimer++;
          moveTimer++;
        }

        // Search for alive targets
        if (stage.monsters != null) {
          if (moveTimer >= waitThreshold) {
            for (int i = 0; i < stage.monsters.size(); i++) {
              Monster mon = (Monster) stage.monsters.elementAt(i);

              if (mon.removed == 0) {
                // Check attack ranges
                if (mon.x >= (x - 15) && mon.x <= (x + 15) && mon.y >= (y - range) && mon.y < y) {
                  state = 5;
                  direction = 0; // up
                  targetIndex = i;
                  break;
                } else if ((mon.x >= (x - 15) && mon.x <= (x + 15) && mon.y <= (y + range) && mon.y > y)) {
                  state = 5;
                  direction = 1; // down
                  targetIndex = i;
                  break;
                } else if ((mon.y >= (y - 15) && mon.y <= (y + 15) && mon.x >= (x - range) && mon.x < x)) {
                  state = 5;
                  direction = 2; // left
                  targetIndex = i;
                  break;
                } else if ((mon.y >= (y - 15) && mon.y <= (y + 15) && mon.x <= (x + range) && mon.x > x)) {
                  state = 5;
                  direction = 3; // right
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
        step(direction + 4);

        // targetIndex is a list position, so the monster list must keep its order while the attack
        // plays.
        Monster mon = (Monster) stage.monsters.elementAt(targetIndex);

        // Damage lands only on animation frame 4. With options[2] set to 1, a nextInt(100) result
        // of 30 to 99 doubles the power.
        if (sprite.getFrame() == 4) {
          if (GameSettings.options[2] == 1 &&
              GameContext.game.world.nextInt(100) > 29) {
            mon.takeDamage(power << 1);
          } else {
            mon.takeDamage(power);
          }
        }

        if (arrived()) {
          state = 0;
          lastDirection = direction;
          targetIndex = 0;
          // Resetting moveTimer makes the next search wait the full threshold again.
          moveTimer = 0;
        }
        break;
      }

      case 7:
        step(lastDirection);
        break;
    }
  }
}
