package emo.fc.d.charfmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A DOCX paragraph takes its style's text frame (w:framePr) through copyOf, as WmlPropertyReader reads pStyle. */
public class TextStyleTest {

    @Test
    public void styleFrameCopyKeepsTextDirectionAndVerticalPosition() {
        // A style frame as parseParagraphPr leaves it for <w:framePr w:y="1440"/> and
        // <w:textDirection w:val="btLr"/>: an explicit position, not an alignment code.
        TextStyle frame = new TextStyle();
        frame.strike = true;
        frame.shadowFlag = true;
        frame.scale = 1440;
        frame.alignment = 2;

        TextStyle copy = TextStyle.copyOf(frame);

        assertTrue(copy.shadowFlag);
        assertEquals(2, copy.alignment);
        assertTrue(copy.equalsStyle(frame));
    }
}
