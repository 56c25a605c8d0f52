/*
 * Reads and writes document-wide settings through DocumentRegistry's sheet-value table, where each
 * setting is keyed by a leading 0 plus a group and entry number. Each getter casts the stored
 * object and returns a fixed default when nothing is stored: false for most flags, true for the
 * guide flag and 0.2 for the scale factor. Each setter stores a boxed value under the same three
 * keys as its getter, so the two must stay in step.
 */
package emo.style2;

import app.doors.DocumentRegistry;

/**
 * 文档设置项的读写.
 */
public class DisplayPrefs {

    public static boolean isFlagFour() {
        // A stored object of another type fails this cast with ClassCastException instead of
        // falling back to the default.
        Boolean value = (Boolean) DocumentRegistry.getSheetValue(0, 18, 4);
        if (value == null) {
            return false;
        }
        return value.booleanValue();
    }

    public static boolean isFlagFive() {
        Boolean value = (Boolean) DocumentRegistry.getSheetValue(0, 18, 5);
        if (value == null) {
            return false;
        }
        return value.booleanValue();
    }

    public static void setFlagFour(boolean flag) {
        DocumentRegistry.setSheetObject(0, 18, 4, flag);
    }

    public static float getScaleFactor() {
        Float value = (Float) DocumentRegistry.getSheetValue(0, 18, 3);
        if (value == null) {
            return 0.2f;
        }
        return value.floatValue();
    }

    public static void setFlagFive(boolean flag) {
        DocumentRegistry.setSheetObject(0, 18, 5, flag);
    }

    public static boolean isFlagOne() {
        Boolean value = (Boolean) DocumentRegistry.getSheetValue(0, 18, 1);
        if (value == null) {
            return false;
        }
        return value.booleanValue();
    }

    public static boolean isGuideVisible() {
        Boolean value = (Boolean) DocumentRegistry.getSheetValue(0,
                59, 3);
        if (value == null) {
            return true;
        }
        return value.booleanValue();
    }

    public static boolean isOptionSixtyOne() {
        Boolean value = (Boolean) DocumentRegistry.getSheetValue(0,
                61, 1);
        if (value == null) {
            return false;
        }
        return value.booleanValue();
    }
}
