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
}
