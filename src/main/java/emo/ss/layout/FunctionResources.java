/*
 * Loads the function resource bundle once, when the class is initialized.
 */
package emo.ss.layout;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class FunctionResources {
    static {
        ResourceBundle tmp = null;
        try {
            tmp = ResourceBundle.getBundle("emo/resource/function");
        }
        catch (MissingResourceException e) {}
        // If the bundle is missing, the field stays null and class loading does not fail.
        bundle = tmp;
    }
    
    private static ResourceBundle bundle;
}
