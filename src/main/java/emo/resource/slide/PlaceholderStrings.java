package emo.resource.slide;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * This interface contains string resources for placeholder texts.
 */
public interface PlaceholderStrings
{
    /** 
     * Used for : Header Area
     */
    public static final String header1 = 
        MainApp.getResourceString(R.string.a0000_HEADER_1);
    
    /**
     * Used for : Footer Area
     */
    public static final String footer1 = 
        MainApp.getResourceString(R.string.a0000_FOOTER_1);
    
    /**
     * Used for : Date Area
     */
    public static final String date1 = 
        MainApp.getResourceString(R.string.a0000_DATE_1);
    
    /** 
     * Used for : Title text 
     */
    public static final String title = 
        MainApp.getResourceString(R.string.a0000_TITLE_STRING);
    
    /** 
     * Used for : Subtitle text
     */
    public static final String subtitle = 
        MainApp.getResourceString(R.string.a0000_SUBTITLE_STRING);
    
    /** 
     * Used for : Body text
     */
    public static final String body1 = 
        MainApp.getResourceString(R.string.a0000_BODY_STRING_1);
    
    /**
     * Used for : Second body text line
     */
    public static final String body2 = 
        MainApp.getResourceString(R.string.a0000_BODY_STRING_2);
    
    /**
     * Used for : Third body text line
     */
    public static final String body3 = 
        MainApp.getResourceString(R.string.a0000_BODY_STRING_3);

    /** 
     * Used for : Fourth body text line
     */
    public static final String body4 = 
        MainApp.getResourceString(R.string.a0000_BODY_STRING_4);

    /** 
     * Used for : Fifth body text line
     */
    public static final String body5 = MainApp.getResourceString(R.string.a0000_BODY_STRING_5);

    /** 
     * Used for : 6th body text line
     */
    public static final String body6 = MainApp.getResourceString(R.string.a0000_BODY_STRING_6);

    /** 
     * Used for : 7th body text line
     */
    public static final String body7 = MainApp.getResourceString(R.string.a0000_BODY_STRING_7);

    /** 
     * Used for : 8th body text line
     */
	
    public static final String body8 = 
        MainApp.getResourceString(R.string.a0000_BODY_STRING_8);
}
