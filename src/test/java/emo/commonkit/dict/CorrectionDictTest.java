package emo.commonkit.dict;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Chinese spell check (Segmenter) loads wrong_right.dic, one UTF-8 line per error word: the
 * word, a tab, then its corrections separated by commas. It offers the corrections of a word it
 * finds and joins words only up to the longest error word, so both come from the file as written.
 */
public class CorrectionDictTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CorrectionDict load(String text) throws IOException {
        File f = tmp.newFile("wrong_right.dic");
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        CorrectionDict dict = new CorrectionDict();
        assertTrue(dict.load(f.getPath()));
        return dict;
    }

    @Test
    public void correctionsAreTheCommaSeparatedListAfterTheTab() throws IOException {
        CorrectionDict dict = load("按装\t安装\n再接再励\t再接再厉,再接再砺\n");
        assertArrayEquals(new String[] { "安装" }, dict.getCorrectionWords("按装"));
        assertArrayEquals(new String[] { "再接再厉", "再接再砺" }, dict.getCorrectionWords("再接再励"));
        assertFalse(dict.contains("安装"));
        assertNull(dict.getCorrectionWords("安装"));
        // the longest error word has four characters
        assertEquals(4, dict.getMaxLength());
    }

    @Test
    public void aLaterLineReplacesAnEarlierOneButAddCorrectionKeepsTheFirst() throws IOException {
        CorrectionDict dict = load("按装\t暗装\n按装\t安装\n");
        assertArrayEquals(new String[] { "安装" }, dict.getCorrectionWords("按装"));
        // the segmenter adds words it learns while checking; a known word keeps its corrections
        dict.addCorrection("按装", "案装");
        assertArrayEquals(new String[] { "安装" }, dict.getCorrectionWords("按装"));
        dict.addCorrection("帐号", "账号");
        assertArrayEquals(new String[] { "账号" }, dict.getCorrectionWords("帐号"));
    }
}
