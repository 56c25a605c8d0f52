package emo.ole.convert;

import emo.commonkit.MeasureUtil;

/**
 * Static helpers that narrow a double to float or int, call MeasureUtil and widen the result back.
 */
public class UnitConverter {

    public static double toPrecise(double value) {
        return MeasureUtil.inchToCm((float) value);
    }

    public static double toNearest(double value) {
        return MeasureUtil.cmToInch((float) value);
    }

    public static double clampRound(double value) {
        return MeasureUtil.toRoundedUnit((float) value, 0);
    }

    public static double toLower(double value) {
        return MeasureUtil.toPixelsInt((float) value);
    }

    public static double fromInt(double value) {
        // The argument is truncated toward zero before conversion.
        return MeasureUtil.pixelsToRoundedUnit((int) value);
    }

    /**
     * Pixels to points, rounded as MeasureUtil rounds units; unlike fromInt the pixel value keeps
     * its fraction (picture sizes and crops are floats).
     */
    public static double convert(double value) {
        return MeasureUtil.pixelsToRoundedUnit((float) value);
    }

    /** Points to pixels with the fraction kept (toLower truncates to whole pixels). */
    public static double pointsToPixels(double value) {
        return MeasureUtil.toPixelsFloat((float) value);
    }
}
