package com.syrotro.pdf.pdfui.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field that takes no emoji: typed or pasted text holding one is dropped, since the
 * document's notes cannot keep it.
 */
public class EditTextNoEmoji extends EditText {

    public EditTextNoEmoji(Context context) {
        super(context);
        init();
    }

    public EditTextNoEmoji(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return hasEmoji(source, start, end) ? "" : null;
            }
        }});
    }

    /** Whether source[start, end) holds an emoji, a pictograph or an emoji joiner or selector. */
    static boolean hasEmoji(CharSequence source, int start, int end) {
        String text = source.subSequence(start, end).toString();
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (cp >= 0x1F000 && cp <= 0x1FAFF
                    || cp >= 0x2600 && cp <= 0x27BF
                    || cp == 0x200D || cp == 0x20E3 || cp == 0xFE0F
                    || cp >= 0x2190 && Character.getType(cp) == Character.OTHER_SYMBOL && cp < 0x3000) {
                return true;
            }
        }
        return false;
    }
}
