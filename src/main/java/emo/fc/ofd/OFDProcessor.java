package emo.fc.ofd;

/**
 * Unit conversions of the OFD reader: OFD page coordinates and transform factors are in
 * millimetres.
 */
public class OFDProcessor {

    private static final float POINTS_PER_MM = 72f / 25.4f;

    private OFDProcessor() {
    }

    /** Millimetres to points (1/72 inch). */
    public static float toPoints(float mm) {
        return mm * POINTS_PER_MM;
    }
}
