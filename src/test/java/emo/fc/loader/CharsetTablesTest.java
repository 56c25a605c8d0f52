package emo.fc.loader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The RTF reader matches a control word by its String hash against these tables and takes the
 * index as the attribute code, so each hash must be that of the keyword at the same index of
 * RtfConstants (RTF 1.9.1 names).
 */
public class CharsetTablesTest {

    private static void assertHashes(String[] words, int[] hashes) {
        assertEquals(words.length, hashes.length);
        for (int i = 0; i < words.length; i++) {
            assertEquals(words[i], words[i].hashCode(), hashes[i]);
        }
    }

    @Test
    public void underlineAndAlignmentWords() {
        assertHashes(RtfConstants.underlineStyles, CharsetTables.FONT_CHARSET_HASHES);
        assertHashes(RtfConstants.paragraphAlignments, CharsetTables.CODEPAGE_KEYS_1);
        assertHashes(RtfConstants.pageNumberAlignments, CharsetTables.TAB_HASHES);
    }

    @Test
    public void borderWords() {
        assertHashes(RtfConstants.borderStyles, CharsetTables.CONTROL_WORD_HASHES);
        assertHashes(RtfConstants.pageBorderSides, CharsetTables.LIST_HASHES);
    }
}
