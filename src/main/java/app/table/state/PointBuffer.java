package app.table.state;

/**
 * Growable list of x and y floats that tracks its bounds.
 */
public interface PointBuffer {

    void append(float x, float y);

    void fill(float[] value);

    float[] getBuffer();

    float[] getXs();

    float[] getYs();

    float[] getPoints();

    int getCount();

    float getMinX();

    float getMinY();

    float getMaxX();

    float getMaxY();

    float getLength();

    byte getKind();

    void clear();

    /**
     * Copies from the given array beginning at start.
     */
    void fillFrom(float[] value, int start);
}
