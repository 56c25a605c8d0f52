package emo.commonkit.segment2;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * Before Chinese spelling is checked, text is cut into runs of one kind of character (Chinese,
 * letters, digits, symbols) and split into terms at punctuation and spaces; only the Chinese runs
 * go to the dictionary, so the cuts must fall where the character kind changes.
 */
public class CharUtilTest {

    @Test
    public void textIsCutWhereTheCharacterKindChanges() {
        assertEquals(Arrays.asList("版本", "ab", "12", "，", "发布"), CharUtil.segment("版本ab12，发布"));
        // Fullwidth letters and digits are letters and digits too.
        assertEquals(Arrays.asList("ＡＢ", "１２"), CharUtil.segment("ＡＢ１２"));
        // A dot before a digit joins the digits after it.
        assertEquals(Arrays.asList("v", ".5"), CharUtil.segment("v.5"));
    }

    @Test
    public void termsEndAtPunctuationAndKeepSpacesApart() {
        assertEquals(Arrays.asList("你好，", "世界", " ", "ok!", "\n", "bye"),
                new WordSplitter("你好，世界 ok!\nbye").getWords());
    }
}
