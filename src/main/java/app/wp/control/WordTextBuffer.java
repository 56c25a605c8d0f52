/*
 * Editable text buffer whose insert and replace first close any open copy-paste dialog and send
 * the incoming text to the STWord through ControlUtil.insertText, then apply the same change to
 * the builder itself.
 */
package app.wp.control;

import android.text.SpannableStringBuilder;

import com.syrotro.ui.cmcc.CopyPasteDialog;

import emo.simpletext.control.STWord;

public class WordTextBuffer extends SpannableStringBuilder {

    private STWord word;

    public WordTextBuffer(STWord word) {
        super("");
        this.word = word;
    }

    /**
     * Lets the buffer forward text to another word.
     */
    public void setWord(STWord word) {
        this.word = word;
    }

    @Override
    public SpannableStringBuilder insert(int where, CharSequence text) {
        CopyPasteDialog.closeCopyPasteInstance();
        String string = text.toString();
        ControlUtil.insertText(string, word, true, true);
        return super.insert(where, text);
    }

    @Override
    public SpannableStringBuilder replace(int start, int end, CharSequence tb) {
        CopyPasteDialog.closeCopyPasteInstance();
        String string = tb.toString();
        // Only the new text reaches insertText; start and end are used just by the builder's own
        // replace.
        ControlUtil.insertText(string, word, true, true);
        return super.replace(start, end, tb);
    }

}
