package emo.fc.ofd;

import emo.commonkit.MeasureUtil;

/**
 * Unit conversions of the OFD reader: OFD page coordinates and transform factors are in
 * millimetres.
 */
public class OFDProcessor {

    private OFDProcessor() {
    }

    /** Millimetres to the reader's page units, the same scale as OfdDocument.toPoints. */
    public static float toPoints(float mm) {
        return (float) (mm * MeasureUtil.pixelsPerCm / 10.0);
    }
}
