/*
 * Keeps one enemy's position, health and two sprites, one for its body and one for a hit effect.
 * takeDamage lowers health, starts or restarts the hit effect, and sets state 7 at zero health.
 * Once state is 7, draw stops painting and sets removed, after which tick skips animation and
 * update. draw places the sprites relative to the player's camera. The constructor reads the
 * player from the running game, so gameplay must exist before any Monster is built.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Monster {
  public int   health    = 50;
  public int   maxHealth = 50;

  public int   x, y;
  public int   velocityX, velocityY;
  public int   power;
  
  // 7 marks the monster as dead
  public int   state     = 0;
  
  public int removed;

  public int hitCount=0;
  public int lastState=0;
  
  public int frame;
  PlayerData player;
  /**
   * The health bar sits this many pixels above y, and the hit effect is drawn at y - 45/2 + 5,
   * which is 17 above.
   */
  private int barOffset = 45; 
  public int pauseTimer;
  private boolean hitFlash;
  
  public int moveTimer;
  public int attackTimer;
  
  public int yOffset;
  public SpriteX sprite;
  public SpriteX effect;
  public int spawnY;
  public int stunTimer;


  public Monster() {
    player = Game.instance.gameplay.player;
  }

  // ---------- DAMAGE HANDLING ----------
  public final void takeDamage(int dmg) {
    if (state == 7) return;
    health -= dmg;

    if (!hitFlash) {
      hitFlash = true;
    } else {
      // A hit while the flash is still running restarts the effect, so effect must be set before a
      // second hit lands.
      effect.resetFrame(0);
    }

    if (health <= 0) state = 7;
  }

  public void update(){}

  public final void draw(Graphics g) {
    if (sprite != null && state != 7 && removed==0) {
      sprite.setX(x - player.cameraX);
      sprite.setY(y - player.cameraY - player.cameraYOffset);
      sprite.paint(g);
      
      // Tick and render hit flash effect
      if (hitFlash) {
        effect.setX(x - player.cameraX);
        effect.setY(y - player.cameraY - player.cameraYOffset - barOffset / 2 + 5);
        effect.paint(g);
        effect.nextFrame();
        if (effect.getFrame() == effect.getFrameCount() - 1) hitFlash = false;
      }
      
      // Health bar
      g.drawImage(Game.instance.gameplay.barImage, x - player.cameraX - 11, y - player.cameraY - player.cameraYOffset - barOffset, Graphics.LEFT | Graphics.TOP);
      g.setColor(0x12E702);
      // The bar is 0 to 20 pixels wide. For example, 25 of 50 health gives (20*25)/50 = 10.
      g.fillRect(x - player.cameraX - 10, y - player.cameraY - player.cameraYOffset - barOffset + 1, (20 * health) / maxHealth, 2);
    }

    if (state == 7 && removed==0) {
      removed=1;
         
    }
  }
  
  
  public final void tick() {
    // Pause freezes monsters only from player level 2 upward.
    if (Game.instance.gameplay.paused && player.level >= 2) return;

    if (!Game.instance.gameplay.menuOpen && !Game.instance.gameplay.dialogOpen && removed==0) {
      if (sprite != null  && stunTimer <=0) sprite.nextFrame();
      update();
    }
  }

  public final void setAnimation(int seq) {
    if (sprite != null && sprite.getSequence() != seq)
      sprite.setSequence(seq);
  }
}
