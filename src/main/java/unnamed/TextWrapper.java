package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/** Breaks text into lines that fit a width. */
public class TextWrapper {
    /**
     * Each separator starts a new line. A line wider than width breaks at its last space that
     * fits, else in the middle of a word.
     */
    public static Vector wrap(String text, Font font, int width, String separator) {
        Vector lines = new Vector();
        int start = 0;
        while (true) {
            int end = text.indexOf(separator, start);
            String line = text.substring(start, end < 0 ? text.length() : end);
            while (font.stringWidth(line) > width) {
                int fit = 1;
                while (fit < line.length() && font.stringWidth(line.substring(0, fit + 1)) <= width) {
                    fit++;
                }
                int space = line.lastIndexOf(' ', fit);
                if (space > 0) {
                    lines.addElement(line.substring(0, space));
                    line = line.substring(space + 1);
                } else {
                    lines.addElement(line.substring(0, fit));
                    line = line.substring(fit);
                }
            }
            lines.addElement(line);
            if (end < 0) {
                return lines;
            }
            start = end + separator.length();
        }
    }
}
