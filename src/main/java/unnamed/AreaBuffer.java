/*
 * In mode 0, each update starts a slow timer on stage actors not of kind 3 that are inside the
 * square of half-width range around this one. Other modes do nothing.
 */
package unnamed;

public final class AreaBuffer extends Actor {
    private Stage stage;

    public AreaBuffer() {
        this.stage = Game.instance.gameplay;
    }

    public final void update() {
        switch (this.mode) {
            case 0: {
                this.playAnim(0);
                for (int i = 0; i < this.stage.actors.size(); ++i) {
                    final Actor actor = (Actor) this.stage.actors.elementAt(i);
                    if (actor.kind != 3 && actor.x >= this.x - this.range && actor.x <= this.x + this.range && actor.y >= this.y - this.range && actor.y <= this.y + this.range && actor.slowTimer <= 0) {
                        // Rank 2 gives 15. A timer that is still running is left alone, not
                        // extended.
                        actor.slowTimer = (this.rank + 1) * 5;
                    }
                }
                break;
            }
            default: {

            }
        }
    }

}
