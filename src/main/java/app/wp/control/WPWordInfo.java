package app.wp.control;

import emo.simpletext.control.STWord;
import emo.simpletext.control.WordLayoutContext;

/**
 * The word processor's layout context of a word (format painter, brush and caret-font state),
 * made by EWord on first use. The document it lays out is kept as the active document, so the
 * styles by app type follow the word being edited.
 */
public class WPWordInfo extends WordLayoutContext {

    public WPWordInfo(STWord word) {
        super(word);
        if (word != null && word.getDocument() != null) {
            setActiveDocument(word.getDocument());
        }
    }

    @Override
    public void setWord(STWord word) {
        super.setWord(word);
        if (word != null && word.getDocument() != null) {
            setActiveDocument(word.getDocument());
        }
    }
}
