/*
 * Holds the size, position and caption parsed from a VBA form's frame stream.
 */
package emo.fc.compound;

public class VbaFormInfo {
    public int width;

    public int height;

    public int left;

    public int top;

    public String caption;

    /**
     * Stays 0 unless StartUpPosition matches one of three known values, giving 1 to 3.
     */
    public int startupPosition;
}
