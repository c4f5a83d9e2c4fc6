package J2ME;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game. Game hands it the keys and calls activate once a frame before painting.
 */
public interface GameScreen {
    void paint(Graphics g);

    void onKey(int keyCode);

    void activate();
}
