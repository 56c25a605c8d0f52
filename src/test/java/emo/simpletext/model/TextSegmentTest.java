package emo.simpletext.model;

import static org.junit.Assert.assertEquals;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

import org.junit.Test;

/**
 * The layout hands the text of a run to break iterators as a TextSegment, a window over the
 * document's shared char array; walked as a CharacterIterator it must see only the window's
 * characters, exactly as the JDK's StringCharacterIterator over the same range does.
 */
public class TextSegmentTest {

    private static final String DOC = "xxhello world, foo barZZZ qq";
    private static final int BEGIN = 2;
    private static final int LENGTH = 20;

    private static TextSegment window() {
        return new TextSegment().init(DOC.toCharArray(), 100, BEGIN, LENGTH);
    }

    private static StringCharacterIterator reference() {
        return new StringCharacterIterator(DOC, BEGIN, BEGIN + LENGTH, BEGIN);
    }

    @Test
    public void walksTheWindowLikeStringCharacterIterator() {
        TextSegment seg = window();
        StringCharacterIterator ref = reference();
        assertEquals("hello world, foo bar", seg.toString());
        assertEquals(ref.getBeginIndex(), seg.getBeginIndex());
        assertEquals(ref.getEndIndex(), seg.getEndIndex());

        // forward to the end, then one more step and current() at the end index
        StringBuilder got = new StringBuilder();
        StringBuilder want = new StringBuilder();
        for (char c = seg.first(); c != CharacterIterator.DONE; c = seg.next()) {
            got.append(c).append(seg.current());
        }
        for (char c = ref.first(); c != CharacterIterator.DONE; c = ref.next()) {
            want.append(c).append(ref.current());
        }
        assertEquals(want.toString(), got.toString());
        assertEquals(ref.getIndex(), seg.getIndex());
        assertEquals(ref.current(), seg.current());
        // the char after the window in the shared array must not show through
        assertEquals(ref.setIndex(ref.getEndIndex()), seg.setIndex(seg.getEndIndex()));
        assertEquals(CharacterIterator.DONE, seg.current());

        // backward from the last character
        got.setLength(0);
        want.setLength(0);
        for (char c = seg.last(); c != CharacterIterator.DONE; c = seg.previous()) {
            got.append(c);
        }
        for (char c = ref.last(); c != CharacterIterator.DONE; c = ref.previous()) {
            want.append(c);
        }
        assertEquals(want.toString(), got.toString());
    }

    @Test
    public void chunkedTextReadsAsOneString() {
        // the document text split over its storage chunks, as ElementFactory.getTextRuns passes it
        char[][] chunks = {"xxhel".toCharArray(), "lo wor".toCharArray(), "ld".toCharArray(), "ZZ".toCharArray()};
        TextSegment seg = new TextSegment().initChunks(chunks, 100, 2, 11);
        String joined = "xxhello worldZZ";
        assertEquals(joined.substring(2, 13), seg.toString());
        for (int i = 2; i < 13; i++) {
            assertEquals(joined.charAt(i), seg.charAt(i));
        }
        char[] part = new char[5];
        seg.getChars(6, 11, part);
        assertEquals("world", new String(part));
        assertEquals(100, seg.startOffset);
        assertEquals(111, seg.endOffset);
    }
}
