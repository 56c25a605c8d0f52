package emo.resource.common;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * This interface contains string resources for dialog buttons.
 */
public interface DialogStrings
{
    /**
     * OK
     */
    public static final String ok = 
        MainApp.getResourceString(R.string.a0000_TEXT_OK);
    
    /**
     * Cancel
     */
    public static final String cancel = 
        MainApp.getResourceString(R.string.a0000_TEXT_CANCEL);
}
