package emo.api.shape;

import emo.simpletext.control.STWord;
import emo.simpletext.control.WordCaret;

/**
 * The caret's selection range of an STWord as the word's caret listeners receive it; the same
 * source that WPCaretControl hands out (WordCaret).
 */
public class FloatView extends WordCaret {

    public FloatView(STWord word) {
        super(word);
    }
}
