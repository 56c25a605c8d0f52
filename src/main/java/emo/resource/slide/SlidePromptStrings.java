package emo.resource.slide;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * This interface contains string resources for click-to-add prompts.
 */
public interface SlidePromptStrings
{
    /**
     * Used for : Click to add slide
     */
    public static final String addSlidePrompt = 
        MainApp.getResourceString(R.string.a0000_CLICK_TO_ADD_SLIDE);
    
    /**
     * Used for : Click to add title
     */
    public static final String addTitlePrompt = 
        MainApp.getResourceString(R.string.a0000_CLICK_TO_ADD_TITLE);
    
    /**
     * Used for : Click to add text
     */
    public static final String addTextPrompt = 
        MainApp.getResourceString(R.string.a0000_CLICK_TO_ADD_TEXT);
    
    /**
     * Used for : Click to add subtitle
     */
    public static final String addSubtitlePrompt = 
        MainApp.getResourceString(R.string.a0000_CLICK_TO_ADD_SUBTITLE);
    
    /**
     * Used for : Click to add notes
     */
    public static final String addNotesPrompt = 
        MainApp.getResourceString(R.string.a0000_CLICK_TO_ADD_NOTES);
}
