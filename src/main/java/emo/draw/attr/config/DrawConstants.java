package emo.draw.attr.config;

/**
 * Drawing measurement constants shared by the shape converters.
 */
public class DrawConstants {

    /**
     * English Metric Units in one point (ECMA-376: 914400 EMU per inch, 72 points per inch), as
     * the DrawingML readers divide by it (DrawingMlConverter, TableFrameReader).
     */
    public static final float emuPerPoint = 12700.0F;
}
