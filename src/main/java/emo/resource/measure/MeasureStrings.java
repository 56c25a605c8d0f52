package emo.resource.measure;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * this interface contains string resources used for measurement.
 */
public interface MeasureStrings
{
    /**
     * String resource for inch.
     */
    public static final String inch = 
        MainApp.getResourceString(R.string.a0000_MEASUREUNIT_IN);
    
    /**
     * String resource for centimeter.
     */
    public static final String centimeter = 
        MainApp.getResourceString(R.string.a0000_MEASUREUNIT_CM);
    
    /**
     * String resource for millimeter.
     */
    public static final String millimeter = 
        MainApp.getResourceString(R.string.a0000_MEASUREUNIT_MM);
    
    /**
     * String resource for point.
     */
    public static final String point = 
        MainApp.getResourceString(R.string.a0000_MEASUREUNIT_PT);
    
    /**
     * String resource for pica.
     */
    public static final String pica = 
        MainApp.getResourceString(R.string.a0000_MEASUREUNIT_PICH);
    
    /**
     * String resource for characters.
     */
    public static final String character = 
        MainApp.getResourceString(R.string.a0000_MEASUREUNIT_CHAR);
    
    /**
     * String resource for pixel.
     */
    public static final String pixel = 
        MainApp.getResourceString(R.string.a0000_MEASUREUNIT_PIXEL);
    
    /**
     * String resource for line.
     */
    public static final String line = 
        MainApp.getResourceString(R.string.a0000_MEASUREUNIT_LINE);
    
    /**
     * String resource for character line.
     */
    public static final String characterLine = 
        MainApp.getResourceString(R.string.a0000_MEASUREUNIT_CHARLINE);

    /**
     * Color object 0.
     */
    public static final String colorObject0 = 
        MainApp.getResourceString(R.string.a0000_COLOROBJ0);
    
    /**
     * Color object 5.
     */
    public static final String colorObject5 = 
        MainApp.getResourceString(R.string.a0000_COLOROBJ5);
    
    /**
     * Color object 6.
     */
    public static final String colorObject6 = 
        MainApp.getResourceString(R.string.a0000_COLOROBJ6);
    
    /**
     * Color object 8.
     */
    public static final String colorObject8 = 
        MainApp.getResourceString(R.string.a0000_COLOROBJ8);
    
    /**
     * Color object 9.
     */
    public static final String colorObject9 = 
        MainApp.getResourceString(R.string.a0000_COLOROBJ9);
    
    /**
     * Color object 11.
     */
    public static final String colorObject11 = 
        MainApp.getResourceString(R.string.a0000_COLOROBJ11);
    
    /**
     * Account string.
     */
    public static final String accountString = 
        MainApp.getResourceString(R.string.a0000_ACCOUNTSTRING);
}
