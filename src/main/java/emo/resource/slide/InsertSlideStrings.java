package emo.resource.slide;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * This interface contains string resources for inserting slides from a file.
 */
public interface InsertSlideStrings
{
    /**
     * Insert file slide
     */
    public static final String insertFileSlide = 
        MainApp.getResourceString(R.string.a0000_INSERT_FILE_SLIDE);
}
