package emo.resource.slide;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * This interface contains string resource for the master.
 */
public interface MasterStrings
{
    /** 
     * Master styles
     */
    public static final String masterStyles = 
        MainApp.getResourceString(R.string.a0000_MASTER_STYLES_10);
}
