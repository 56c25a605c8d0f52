/*
 * Holds strings the word-processor view displays: page-number affixes, section-break labels and
 * two draft-paper header/footer names.
 */
package emo.resource.object.wpconstants;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public interface WpviewObj {

    /**
     * Prefix and suffix for a page number; placed around 3, they give "第 3 页".
     */
    public static final String[] LETTER_PAGENUM_STR =
    {
        "第 "," 页"
    };
    
    /**
     * Looked up through MainApp once, when this interface's fields are first initialized, so later
     * resource changes are not picked up.
     */
    public static final String[] SECTIONBREAK_STR =
    {
            MainApp.getResourceString(R.string.a0000_SECTIONBREAK_STR_1),
            MainApp.getResourceString(R.string.a0000_SECTIONBREAK_STR_2),
            MainApp.getResourceString(R.string.a0000_SECTIONBREAK_STR_3),
            MainApp.getResourceString(R.string.a0000_SECTIONBREAK_STR_4),
            MainApp.getResourceString(R.string.a0000_SECTIONBREAK_STR_5),
            MainApp.getResourceString(R.string.a0000_SECTIONBREAK_STR_6)};
    
    public static final String[] DRAFT_HFDISPLAY =
    {
        "星河稿纸", "星河信纸"
    };
}
