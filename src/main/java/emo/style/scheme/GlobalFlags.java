package emo.style.scheme;

/**
 * Settings that every presentation of the application shares: two switches set from the
 * presentation options, and the default used when a presentation stores no grid constraint of its
 * own. (The default slide scale is DisplayPrefs.getScaleFactor.)
 */
public final class GlobalFlags {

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

    public static boolean isConstrainGridDefault() {
        return constrainGridDefault;
    }

    public static void setConstrainGridDefault(boolean value) {
        constrainGridDefault = value;
    }
}
