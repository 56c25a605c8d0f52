package emo.resource.slide;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * This interface contains string resources for click action combobox titles.
 */
public interface HyperlinkStrings
{
    /**
     * Hyperlink combobox title
     */
    public static final String hyperlinkComboboxTitle = 
        MainApp.getResourceString(R.string.a0000_CLICK_HYPERLINK_COMBOBOX_TITLE_5);

    /**
     * Object combobox title
     */
    public static final String objectComboboxTitle = 
        MainApp.getResourceString(R.string.a0000_CLICK_OBJECT_COMBOBOX_TITLE);
    
}
