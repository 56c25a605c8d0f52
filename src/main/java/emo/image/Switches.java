/*
 * A single global on/off flag, false until some caller sets it.
 */
package emo.image;

public class Switches {
    public static boolean enabled = false;

}
