package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game options, the scroll of the field, the icons of the current mode and the shared drawing of
 * soft-key labels and page numbers.
 */
public class GameSettings {
    /** One value per game option; all 0 until something sets them. */
    public static int[] options = new int[7];
    public static int scrollX;
    public static int scrollY;
    public int mode;
    public Image[] icons;
    private Random random = new Random();

    /** Loads the icons that mode uses; index 10 is the slash between page number and total. */
    public void applyMode(int mode) {
        this.mode = mode;
        if (icons == null) {
            icons = new Image[11];
            try {
                icons[10] = Image.createImage("/icons/10.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Soft-key labels: left 0 shows Select in the bottom-left corner, right 1 shows Back. */
    public void drawFrame(Graphics g, int left, int right) {
        g.setColor(16777215);
        if (left == 0) {
            g.drawString("Chọn", 1, 239, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (right == 1) {
            g.drawString("Trở Lại", 319, 239, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /** Draws number so that it ends at x. */
    public void drawPageNumber(Graphics g, int x, int y, int number) {
        g.setColor(16777215);
        g.drawString("" + number, x, y, Graphics.RIGHT | Graphics.TOP);
    }

    /** Draws number starting at x. */
    public void drawPageTotal(Graphics g, int x, int y, int number) {
        g.setColor(16777215);
        g.drawString("" + number, x, y, Graphics.LEFT | Graphics.TOP);
    }

    public int randomInt(int n) {
        return random.nextInt(n);
    }
}
