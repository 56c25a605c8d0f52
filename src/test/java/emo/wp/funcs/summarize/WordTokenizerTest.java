package emo.wp.funcs.summarize;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * AutoSummarize weighs each sentence by its words (SentenceNode, SummarizeHandler), split by
 * WordTokenizer: a run of letters of one script is one word. The letters the tokenizer starts a
 * Latin-type word with (Latin, Greek, Cyrillic, Hebrew and Arabic, Indic) must also carry it on.
 */
public class WordTokenizerTest {

    private static String tokens(String text) {
        WordTokenizer tokenizer = new WordTokenizer(text);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tokenizer.getCount(); i++) {
            sb.append('[').append(tokenizer.getToken(i)).append(']');
        }
        return sb.toString();
    }

    @Test
    public void hebrewAndArabicWordsStayWhole() {
        // U+05E9 U+05DC U+05D5 U+05DD and U+05E2 U+05D5 U+05DC U+05DD
        assertEquals("[\u05e9\u05dc\u05d5\u05dd][\u05e2\u05d5\u05dc\u05dd]",
                tokens("\u05e9\u05dc\u05d5\u05dd \u05e2\u05d5\u05dc\u05dd"));
        // U+0645 U+0631 U+062D U+0628 U+0627, then a Latin word
        assertEquals("[\u0645\u0631\u062d\u0628\u0627][bye]", tokens("\u0645\u0631\u062d\u0628\u0627 bye"));
    }

    @Test
    public void otherScriptsSplitAtSpacesAndScriptChanges() {
        assertEquals("[Hello][world]", tokens("Hello, world 42!"));
        assertEquals("[\u043f\u0440\u0438\u0432\u0435\u0442][\u03b1\u03b2\u03b3]",
                tokens("\u043f\u0440\u0438\u0432\u0435\u0442 \u03b1\u03b2\u03b3"));
        assertEquals("[\u4e2d\u6587][abc]", tokens("\u4e2d\u6587abc"));
    }
}
