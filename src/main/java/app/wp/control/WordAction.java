package app.wp.control;

import emo.simpletext.control.STWord;
import emo.simpletext.control.TextKeyAction;

/**
 * The key actions of a text editor of the office documents (enter, tab, backspace, arrows and
 * their shortcuts), as the text editors' key actions handle them; document kinds extend it with
 * their own handling.
 */
public class WordAction extends TextKeyAction {

    public WordAction(int mask, int index) {
        super(mask, index);
    }

    public WordAction(int mask, int index, STWord word) {
        super(mask, index, word);
    }
}
