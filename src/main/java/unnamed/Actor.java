package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A unit on the field. It charges timer up to threshold, then attacks the monsters in range with
 * power, playing the sprite's attack sequence (4 to 7) in its facing.
 */
public abstract class Actor {
    /** 0: waiting or charging, 5: attacking. */
    public int mode;
    /** 0 swordsman, 1 archer, 2 mage, 3 drum, 4 cannon. */
    public int kind;
    public int rank;
    public int power;
    public int range;
    public int x;
    public int y;
    public int timer;
    public int threshold;
    /** 0 up, 1 down, 2 left, 3 right. */
    public int facing;
    public int animIndex;
    public int delta;
    public int targetIndex;
    public boolean hasTarget;
    /** While above 0 the actor is slowed and updates every other frame. */
    public int slowTimer;
    public SpriteX sprite;

    public abstract void update();

    /** Draws what the actor adds over its sprite. */
    public void paint(Graphics g) {
    }

    /** Switches the sprite to seq from its first frame, or steps one frame when it shows seq. */
    public final void playAnim(int seq) {
        if (sprite.getSequence() != seq) {
            sprite.setSequence(seq);
        } else {
            sprite.nextFrame();
        }
    }

    /** True on the last frame of the sprite's sequence. */
    public final boolean isAtTarget() {
        return sprite.getFrame() == sprite.getFrameCount() - 1;
    }
}
