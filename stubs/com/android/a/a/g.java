/*
 * Colours are held as one ARGB int packed by masking each component, and the HSB conversions go
 * through android.graphics.Color; the named constants carry the same component values as the
 * java.awt.Color ones.
 */
package com.android.a.a;

/*
 * Stands in for the AWT-style graphics port's colour (java.awt.Color) that the office draws with.
 * Short-scheme members: c() red, e() green, f() blue, g() alpha, d() ARGB; the renamed callers'
 * members (getRed(), ColorValue.WHITE, ...) sit beside them. Values map onto android.graphics.Color ints.
 */
public class g implements aa {

    // Pairs as the first-commit callers use them: a white, d light grey, f grey, h_3 dark grey, j black,
    // l red, n pink, p orange, r yellow, t green, v magenta, x cyan, z blue (number-format colour tokens,
    // highlight table), and c, e, g, k, m, s, u, w, y, A the same colours one letter on (default palettes).
    public static final g a = new g(255, 255, 255);
    public static final g b = a;
    public static final g c = a;
    public static final g d = new g(192, 192, 192);
    public static final g e = d;
    public static final g f = new g(128, 128, 128);
    public static final g g = f;
    public static final g h_3 = new g(64, 64, 64);
    public static final g i = new g(0, 0, 0);
    public static final g j = i;
    public static final g k = j;
    public static final g l = new g(255, 0, 0);
    public static final g m = l;
    public static final g n = new g(255, 175, 175);
    public static final g o = new g(255, 200, 0);
    public static final g p = o;
    public static final g q = new g(255, 255, 0);
    public static final g r = q;
    public static final g s = r;
    public static final g t = new g(0, 255, 0);
    public static final g u = t;
    public static final g v = new g(255, 0, 255);
    public static final g w = v;
    public static final g x = new g(0, 255, 255);
    public static final g y = x;
    public static final g z = new g(0, 0, 255);
    public static final g A = z;

    // Names used by the renamed callers.
    public static final g white = a, WHITE = a, lightGray = d, LIGHT_GRAY = d, gray = f, GRAY = f,
            darkGray = h_3, DARK_GRAY = h_3, black = i, BLACK = i, red = l, RED = l;
    public static final g TRANSPARENT = new g(0, 0, 0, 0), NONE = TRANSPARENT;
    public static final g DEFAULT = i, DEFAULT_COLOR = i, TEXT_DEFAULT = i, DEFAULT_TEXT_COLOR = i,
            DEFAULT_TEXT = i, FOREGROUND = i, BASE_COLOR = i, THEME_TEXT = i, THEME_LINE = i, TEXT_COLOR = i,
            TABLE_BORDER = i, RECT_COLOR = i, PEN_DEFAULT = i, PATTERN_DEFAULT = i, OUTLINE_COLOR = i,
            LINE_DEFAULT = i, LEADER_COLOR = i, FRAME_BORDER = i, FALLBACK_COLOR = i, DEFAULT_PAINT = i,
            DEFAULT_LINE_COLOR = i, DECORATOR_BORDER = i, BORDER = i, AUTO = i;
    public static final g BACKGROUND = a, XOR_BASE = a, PAGE_COLOR = a, GRADIENT_DEFAULT = a,
            BACKGROUND_COLOR = a, XOR_COLOR = a, UNDERLAY_COLOR = a, HOLLOW_FILL_COLOR = a, FRAME_FILL = a,
            FILL_DEFAULT = a, DEFAULT_FILL = a, DECORATOR_FILL = a, BACKDROP = a;
    public static final g SHADOW = f, SHADOW_COLOR = f, GRAYSCALE_PATTERN = f, GRAYSCALE_LINE = f,
            FORMAT_MARK = f, ZONE_BORDER = f, RELIEF_COLOR = f, NEUTRAL = f;
    public static final g DARK = h_3, LIGHT = d, ALTERNATE = d;
    public static final g HYPERLINK = z;
    public static final g HIGHLIGHT = q, PRIMARY_MARK = l, MARK_COLOR = l, SECONDARY_MARK = z,
            SELECTION_BORDER = z;
    public static final g shadow = f, highlight = q, backgroundColor = a, gripColor = f, defaultColor = i,
            defaultBackground = a, underlineShadow = f, stageColor = a, outlineColor = i, monochromeText = i,
            lightEdge = a, frozenLineColor = i, freezeLineColor = i, foregroundColor = i, defaultFill = a,
            dbHeaderColor = d, darkEdge = f, customLabelColor = i, autoColor = i;

    /** ARGB, as android.graphics.Color holds it. */
    private final int value;

    public g(int r, int gr, int b) {
        this(r, gr, b, 255);
    }

    public g(int r, int gr, int b, int alpha) {
        // Each component is cut to its low 8 bits, so an out-of-range value wraps instead of
        // raising IllegalArgumentException as java.awt.Color does: red 256 becomes 0, red -1
        // becomes 255.
        value = ((alpha & 0xFF) << 24) | ((r & 0xFF) << 16) | ((gr & 0xFF) << 8) | (b & 0xFF);
    }

    public g(int rgb) {
        value = 0xFF000000 | rgb;
    }

    public g(int argb, boolean hasAlpha) {
        value = hasAlpha ? argb : 0xFF000000 | argb;
    }

    /**
     * Components outside 0..1 are not rejected as in java.awt.Color but scaled and then wrapped by
     * the int constructor: 1.5 gives 1.5 * 255 + 0.5 = 383, whose low 8 bits are 127.
     */
    public g(float r, float gr, float b) {
        this((int) (r * 255 + 0.5), (int) (gr * 255 + 0.5), (int) (b * 255 + 0.5));
    }

    public g(float r, float gr, float b, float alpha) {
        this((int) (r * 255 + 0.5), (int) (gr * 255 + 0.5), (int) (b * 255 + 0.5), (int) (alpha * 255 + 0.5));
    }

    /** Red, 0..255. */
    public int c() {
        return (value >> 16) & 0xFF;
    }

    /** Green, 0..255. */
    public int e() {
        return (value >> 8) & 0xFF;
    }

    /** Blue, 0..255. */
    public int f() {
        return value & 0xFF;
    }

    /** Alpha, 0..255. */
    public int g() {
        return (value >>> 24) & 0xFF;
    }

    /** The colour as an ARGB int. */
    public int d() {
        return value;
    }

    public int getRed() {
        return c();
    }

    public int getGreen() {
        return e();
    }

    public int getBlue() {
        return f();
    }

    public int getAlpha() {
        return g();
    }

    public int getRgb() {
        return value;
    }

    public int getArgb() {
        return value;
    }

    /** Same as getRGB: the colour as one ARGB int. */
    public int getValue() {
        return getRGB();
    }

    public int getRGB() {
        return value;
    }

    public int toArgb() {
        return value;
    }

    public int getTransparency() {
        int a = g();
        return a == 255 ? 1 : a == 0 ? 2 : 3;
    }

    public g brighter() {
        int r = c(), gr = e(), b = f();
        int i = (int) (1.0 / (1.0 - 0.7));
        if (r == 0 && gr == 0 && b == 0) {
            return new g(i, i, i, g());
        }
        if (r > 0 && r < i) r = i;
        if (gr > 0 && gr < i) gr = i;
        if (b > 0 && b < i) b = i;
        return new g(Math.min((int) (r / 0.7), 255), Math.min((int) (gr / 0.7), 255),
                Math.min((int) (b / 0.7), 255), g());
    }

    public g b() {
        return brighter();
    }

    public g a() {
        return darker();
    }

    public g darker() {
        return new g(Math.max((int) (c() * 0.7), 0), Math.max((int) (e() * 0.7), 0),
                Math.max((int) (f() * 0.7), 0), g());
    }

    public float[] getRGBComponents(float[] out) {
        if (out == null) out = new float[4];
        out[0] = c() / 255f;
        out[1] = e() / 255f;
        out[2] = f() / 255f;
        out[3] = g() / 255f;
        return out;
    }

    public float[] getRGBColorComponents(float[] out) {
        if (out == null) out = new float[3];
        out[0] = c() / 255f;
        out[1] = e() / 255f;
        out[2] = f() / 255f;
        return out;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof g && ((g) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[r=" + c() + ",g=" + e() + ",b=" + f() + "]";
    }

    public static g decode(String s) {
        return new g(Integer.decode(s).intValue());
    }

    /** HSB to an RGB int (alpha 255). */
    public static int hsbToRgb(float hue, float saturation, float brightness) {
        return a(hue, saturation, brightness);
    }

    public static int a(float hue, float saturation, float brightness) {
        float[] hsv = {(hue - (float) Math.floor(hue)) * 360f, saturation, brightness};
        return android.graphics.Color.HSVToColor(hsv);
    }

    public static g fromHsb(float hue, float saturation, float brightness) {
        return new g(a(hue, saturation, brightness));
    }

    public static g b(float hue, float saturation, float brightness) {
        return fromHsb(hue, saturation, brightness);
    }

    /** RGB to hue, saturation, brightness, each 0..1. */
    public static float[] rgbToHsb(int r, int gr, int b, float[] hsb) {
        return a(r, gr, b, hsb);
    }

    public static float[] a(int r, int gr, int b, float[] hsb) {
        if (hsb == null) hsb = new float[3];
        float[] hsv = new float[3];
        android.graphics.Color.RGBToHSV(r, gr, b, hsv);
        hsb[0] = hsv[0] / 360f;
        hsb[1] = hsv[1];
        hsb[2] = hsv[2];
        return hsb;
    }
}
