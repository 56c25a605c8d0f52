/*
 * A single global, mutable scale factor that starts at 1.5.
 */
package emo.image;

public class ZoomRatio {
    public static float ratio=1.5f;
}
