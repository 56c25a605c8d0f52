package emo.wp.funcs.summarize;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * AutoSummarize (SummarizeHandler.genSentenceList) cuts the document into sentences with
 * EStringTokenizer: each sentence keeps its closing mark, a '.' ends a sentence only before a
 * space, and each sentence is marked English when it ends in a Latin letter.
 */
public class EStringTokenizerTest {

    /** Sentences as genSentenceList reads them: start offset, text with its mark, English flag. */
    private static List<String> sentences(String text) {
        EStringTokenizer t = new EStringTokenizer(text, ".!?\u3002\uff01\uff1f\n");
        List<String> out = new ArrayList<String>();
        while (t.hasMoreTokens()) {
            int offset = t.currentPosition;
            String s = t.nextToken(true);
            out.add(offset + ":" + s + ":" + t.isEnglish());
        }
        return out;
    }

    @Test
    public void sentencesKeepTheirMarkAndStartOffset() {
        String text = "Pi is 3.14 today. Is it? Yes!\nNext line";
        List<String> got = sentences(text);
        assertEquals(4, got.size());
        assertEquals("0:Pi is 3.14 today.:true", got.get(0));
        assertEquals("18:Is it?:true", got.get(1));
        assertEquals("25:Yes!:true", got.get(2));
        assertEquals("30:Next line:true", got.get(3));
    }

    @Test
    public void chineseSentencesAreNotEnglish() {
        List<String> got = sentences("\u4eca\u5929\u5f88\u597d\u3002\u662f\u5417\uff1fOK");
        assertEquals(3, got.size());
        assertEquals("0:\u4eca\u5929\u5f88\u597d\u3002:false", got.get(0));
        assertEquals("5:\u662f\u5417\uff1f:false", got.get(1));
        assertEquals("8:OK:true", got.get(2));
    }
}
