package emo.style.scheme;

/**
 * Settings that every presentation of the application shares: two switches set from the
 * presentation options, and the defaults used when a presentation stores no slide scale or grid
 * constraint of its own.
 */
public final class GlobalFlags {

    /** Slide scale used when a presentation stores none (or one outside 0.1 to 5.079). */
    private static final float DEFAULT_GRID_SIZE = 1.0f;

    private static boolean flagA;
    private static boolean flagB;
    private static boolean constrainGridDefault = true;

    private GlobalFlags() {
    }

    public static boolean isFlagA() {
        return flagA;
    }

    public static void setFlagA(boolean value) {
        flagA = value;
    }

    public static boolean isFlagB() {
        return flagB;
    }

    public static void setFlagB(boolean value) {
        flagB = value;
    }

    public static float getDefaultGridSize() {
        return DEFAULT_GRID_SIZE;
    }

    public static boolean isConstrainGridDefault() {
        return constrainGridDefault;
    }

    public static void setConstrainGridDefault(boolean value) {
        constrainGridDefault = value;
    }
}
