package emo.resource.slide;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * This interface contains string resources for loading status.
 */
public interface StatusStrings
{
    /**
     * Loading
     */
    public static final String loading = 
        MainApp.getResourceString(R.string.a0000_LOADING_STRING);
    
    /**
     * Finished loading
     */
    public static final String finished = 
        MainApp.getResourceString(R.string.a0000_FINISH_STRING);
}
