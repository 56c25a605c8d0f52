/*
 * Runs Paragraph.breakText on a mixed Latin and Chinese paragraph and checks the lines left in
 * getLines. They must rejoin to the input, each must fit the width, and no line but the last could
 * take one more character. A second test checks the boolean breakText returns against a preset
 * reckonLineCount, and that an empty paragraph still yields one empty line.
 */
package com.syrotro.txtreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Vector;

/**
 * The text reader draws each paragraph as the lines breakText cuts it into, so the lines must
 * hold every character once, in order, each as full as the page width allows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParagraphTest {

    @Test
    public void linesCoverTheTextOnceAndFillTheWidth() {
        Paint paint = new Paint();
        paint.setTextSize(20f);
        String text = "The quick brown fox jumps over the lazy dog, 敏捷的棕色狐狸跳过了懒狗。\n";
        // A width equal to the first three words forces the text onto several lines.
        float maxWidth = paint.measureText("The quick brown");
        Paragraph p = new Paragraph(text, 100, 100 + text.length(), 3);

        p.breakText(paint, maxWidth);
        Vector<String> lines = p.getLines();
        assertTrue(lines.size() > 1);
        assertEquals(text, String.join("", lines));
        int start = 0;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            assertFalse(line.isEmpty());
            assertTrue(paint.measureText(line) <= maxWidth);
            if (i < lines.size() - 1) {
                // The next character would not have fitted on this line.
                assertTrue(paint.measureText(text, start, start + line.length() + 1) > maxWidth);
            }
            // start keeps the offset in text where the next line begins, which the
            // one-more-character check needs.
            start += line.length();
        }
        assertEquals(lines.size(), p.getLineCount());
    }

    @Test
    public void reportsWhetherTheEstimateHeldAndKeepsEmptyParagraphAsOneLine() {
        Paint paint = new Paint();
        Paragraph p = new Paragraph("abcdef", 0, 6);
        // With the estimate at 1, a width fitting all six characters gives one line and true; the
        // width of "abc" needs more lines, so false.
        p.reckonLineCount = 1;
        assertTrue(p.breakText(paint, paint.measureText("abcdef") + 1));
        assertFalse(p.breakText(paint, paint.measureText("abc")));

        Paragraph empty = new Paragraph("", 6, 7);
        // Even with no text, breakText must leave exactly one line, and that line is empty.
        empty.breakText(paint, 100f);
        assertEquals(1, empty.getLineCount());
        assertEquals("", empty.getLines().get(0));
    }
}
