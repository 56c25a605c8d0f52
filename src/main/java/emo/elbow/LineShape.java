package emo.elbow;

/**
 * A shape drawn as a line (shape categories 4 and 5): half its stroke width widens its bounds
 * when it is written out.
 */
public interface LineShape {

    /** The width of the line's stroke, in points. */
    float getLineWidth();
}
