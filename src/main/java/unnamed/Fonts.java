package unnamed;

import javax.microedition.lcdui.Font;

/** The font all text is drawn in, and the height of one line of it. */
public class Fonts {
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static int lineHeight = font.getHeight();
}
