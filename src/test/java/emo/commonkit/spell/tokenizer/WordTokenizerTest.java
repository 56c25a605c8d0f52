package emo.commonkit.spell.tokenizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * The spell checker walks a paragraph word by word with this tokenizer and marks the offset of
 * each unknown or doubled word, so words and their offsets must come out as they stand in the text.
 */
public class WordTokenizerTest {

    @Test
    public void wordsComeOutWithTheirOffsets() {
        WordTokenizer words = new WordTokenizer();
        words.reset("Hello world, it's well-known e.g. here.", false, null);
        ArrayList<String> found = new ArrayList<String>();
        while (words.hasMoreElements()) {
            int at = words.getPosition();
            found.add(words.nextWord() + "@" + at);
        }
        assertEquals(Arrays.asList("Hello@0", "world@6", "it's@13", "well-known@18", "e.g.@29",
                "here@34"), found);
    }

    @Test
    public void aWordRepeatedAcrossOnlySpaceIsADuplicate() {
        WordTokenizer words = new WordTokenizer();
        words.reset("The the cat. Cat 7 7", false, null);
        ArrayList<Boolean> doubled = new ArrayList<Boolean>();
        while (words.hasMoreElements()) {
            doubled.add(words.isDuplicate());
            words.nextWord();
        }
        // "the" repeats "The"; "Cat" follows a full stop; numbers never count.
        assertEquals(Arrays.asList(false, true, false, false, false, false), doubled);
    }
}
