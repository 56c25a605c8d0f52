package emo.border;

/**
 * The border lines of a table or of one of its cells: for each side (top, bottom, left, right),
 * the inner horizontal and vertical lines of a table and the two diagonals, the line style and
 * its width in points.
 */
public class Borders {

    public int topStyle;
    public float topWidth;
    public int bottomStyle;
    public float bottomWidth;
    public int leftStyle;
    public float leftWidth;
    public int rightStyle;
    public float rightWidth;
    public int innerHStyle;
    public float innerHWidth;
    public int innerVStyle;
    public float innerVWidth;
    public int diagDownStyle;
    public float diagDownWidth;
    public int diagUpStyle;
    public float diagUpWidth;
}
