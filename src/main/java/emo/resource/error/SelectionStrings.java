/*
 * Fetches the selected-text prompt from app resources once, at interface initialization.
 */
package emo.resource.error;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface SelectionStrings {
    /**
     * 被选中的文本提示
     */
    public final static String selectedText = MainApp
            .getResourceString(R.string.a0000_SELECTEDTEXT);
}
