package com.android.a.a.a;

/*
 * Stands in for the AWT-style graphics port's colour space (java.awt.color.ColorSpace): the named
 * spaces by their AWT codes, each kept once. Short-scheme members: c(code) getInstance.
 */
public class b {

    public static final int CS_sRGB = 1000;
    public static final int CS_CIEXYZ = 1001;
    public static final int CS_PYCC = 1002;
    public static final int CS_GRAY = 1003;
    public static final int CS_LINEAR_RGB = 1004;

    private static final b[] spaces = new b[5];

    private final int code;

    private b(int code) {
        this.code = code;
    }

    /** The named colour space of the code (CS_sRGB ... CS_LINEAR_RGB). */
    public static synchronized b getInstance(int code) {
        if (code < CS_sRGB || code > CS_LINEAR_RGB) {
            throw new IllegalArgumentException("Unknown color space " + code);
        }
        int i = code - CS_sRGB;
        if (spaces[i] == null) {
            spaces[i] = new b(code);
        }
        return spaces[i];
    }

    /** Same as getInstance. */
    public static b c(int code) {
        return getInstance(code);
    }

    /** Whether this is the sRGB space. */
    public boolean isCS_sRGB() {
        return code == CS_sRGB;
    }

    /** The number of components: 1 for gray, else 3. */
    public int getNumComponents() {
        return code == CS_GRAY ? 1 : 3;
    }
}
