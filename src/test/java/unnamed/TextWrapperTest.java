/*
 * Checks wrapping against the shared font: the separator starts each new line, an overlong line
 * breaks at a space, and a word with no space is cut mid-word.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class TextWrapperTest extends GameTestBase {
    @Test
    public void separatorsStartLinesAndLongLinesBreakAtASpaceElseMidWord() {
        int width = Fonts.font.stringWidth("abcd efgh");
        Vector lines = TextWrapper.wrap("abcd efgh ij\nk", Fonts.font, width, "\n");
        assertEquals(3, lines.size());
        assertEquals("abcd efgh", lines.elementAt(0));
        assertEquals("ij", lines.elementAt(1));
        assertEquals("k", lines.elementAt(2));

        // With no space inside the long word, the first piece fits the width, one more character
        // would not, and the two pieces rejoin to form the word.
        lines = TextWrapper.wrap("abcdefghijklmnop q", Fonts.font, width, " ");
        String first = (String) lines.elementAt(0);
        assertTrue(Fonts.font.stringWidth(first) <= width);
        assertTrue(Fonts.font.stringWidth("abcdefghijklmnop".substring(0, first.length() + 1)) > width);
        assertEquals("abcdefghijklmnop", first + lines.elementAt(1));
        assertEquals("q", lines.elementAt(2));
    }
}
