/*
 * Exposes an STWord's selection through WordSource; getStart and getEnd read the caret's current
 * selection on each call rather than keeping a copy.
 */
package emo.simpletext.control;

/**
 * Provides the caret's selection range of an STWord.
 *
 */
public class WordCaret extends WordSource {
    STWord word;

    public WordCaret(STWord word) {
        super(word);
        this.word = word;
    }

    @Override
    public final long getStart() {
        return (word.getCaret()).getSelectionStart();
    }

    @Override
    public final long getEnd() {
        return (word.getCaret()).getSelectionEnd();
    }

    @Override
    public STWord getWord() {
        return word;
    }
}
