/*
 * Holds an integer pixel rectangle in public left, top, width and height fields.
 */
package emo.chart.pie;

public class PixelRect {
    public int left;
    public int top;
    public int width;
    public int height;
}
