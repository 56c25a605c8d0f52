package com.android.a.a;

import java.util.HashMap;
import java.util.Map;

/*
 * Stands in for the AWT-style graphics port's rendering hints (java.awt.RenderingHints): a map from
 * keys (af.a) to values. Short-scheme fields: b antialiasing key with c on, d off, e default;
 * n text antialiasing key with o on, p off, q default; t fractional metrics key with u off, v on,
 * w default; the others below. The Canvas-backed graphics read them to set Paint anti-aliasing.
 */
public class af extends HashMap<Object, Object> implements Cloneable {

    private static final long serialVersionUID = 2214536728613419826L;

    /** RenderingHints.Key: a key that accepts only its own values. */
    public static class a {

        private final int index;
        private final String name;

        protected a(int index) {
            this(index, "key " + index);
        }

        a(int index, String name) {
            // Unlike java.awt.RenderingHints.Key, no check stops two keys of one class from
            // sharing an index.
            this.index = index;
            this.name = name;
        }

        protected final int intKey() {
            return index;
        }

        public boolean isCompatibleValue(Object val) {
            return val instanceof Value && ((Value) val).key == this;
        }

        @Override
        public final int hashCode() {
            return System.identityHashCode(this);
        }

        @Override
        public final boolean equals(Object o) {
            return this == o;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** A value of one key. */
    static final class Value {
        final a key;
        final String name;

        Value(a key, String name) {
            this.key = key;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static a key(int i, String name) {
        return new a(i, name);
    }

    public static final a b = key(1, "Global antialiasing enable key");
    public static final Object c = new Value(b, "Antialiased rendering mode");
    public static final Object d = new Value(b, "Nonantialiased rendering mode");
    public static final Object e = new Value(b, "Default antialiasing rendering mode");
    public static final a f = key(2, "Global rendering quality key");
    public static final Object g = new Value(f, "Fastest rendering methods");
    public static final Object h = new Value(f, "Highest quality rendering methods");
    public static final Object i = new Value(f, "Default rendering methods");
    public static final a j = key(3, "Dithered rendering key");
    public static final Object k = new Value(j, "Nondithered rendering mode");
    public static final Object l = new Value(j, "Dithered rendering mode");
    public static final Object m = new Value(j, "Default dithering mode");
    public static final a n = key(4, "Text-specific antialiasing enable key");
    public static final Object o = new Value(n, "Antialiased text mode");
    public static final Object p = new Value(n, "Nonantialiased text mode");
    public static final Object q = new Value(n, "Default antialiasing text mode");
    public static final a r = key(5, "Stroke normalization control key");
    public static final Object s = new Value(r, "Pure stroke conversion for accurate paths");
    public static final a t = key(6, "Fractional metrics enable key");
    public static final Object u = new Value(t, "Integer text metrics mode");
    public static final Object v = new Value(t, "Fractional text metrics mode");
    public static final Object w = new Value(t, "Default fractional text metrics mode");
    public static final a x = key(7, "Image interpolation method key");
    public static final Object y = new Value(x, "Nearest Neighbor image interpolation mode");
    public static final Object z = new Value(x, "Bilinear image interpolation mode");
    public static final Object A = new Value(x, "Bicubic image interpolation mode");
    public static final a B = key(8, "Alpha blending interpolation method key");
    public static final Object C = new Value(B, "Fastest alpha blending methods");
    public static final Object D = new Value(B, "Highest quality alpha blending methods");
    public static final Object E = new Value(B, "Default alpha blending methods");
    public static final a F = key(9, "Color rendering quality key");
    public static final Object G = new Value(F, "Fastest color rendering mode");
    public static final Object H = new Value(F, "Highest quality color rendering mode");
    public static final Object I = new Value(F, "Default color rendering mode");
    public static final a J = key(10, "Text line height key");
    public static final Object K = new Value(J, "Text line height from font metrics");

    // Names used by the renamed callers.
    public static final a KEY_ANTIALIASING = b, ANTIALIAS_KEY = b, ANTIALIASING = b, KEY = b, hintKey = b,
            KEY_TEXT_ANTIALIASING = n, KEY_FRACTIONALMETRICS = t, STROKE_KEY = r, KEY_RENDERING = f,
            KEY_INTERPOLATION = x;
    public static final Object VALUE_ANTIALIAS_ON = c, ANTIALIAS_ON = c, hintValue = c, hintValueOn = c,
            VALUE_ANTIALIAS_OFF = d, VALUE_ANTIALIAS_DEFAULT = e, VALUE_DEFAULT = e,
            VALUE_TEXT_ANTIALIAS_ON = o, VALUE_TEXT_ANTIALIAS_OFF = p, VALUE_TEXT_ANTIALIAS_DEFAULT = q,
            VALUE_FRACTIONALMETRICS_ON = v, VALUE_RENDER_QUALITY = h, VALUE_QUALITY = h, STROKE_PURE = s,
            VALUE_INTERPOLATION = z;
    public static final a ALPHA_INTERPOLATION_KEY = B, FRACTIONAL_METRICS_KEY = t, INTERPOLATION_KEY = x,
            KEY_RENDER_QUALITY = f, RENDERING_KEY = f;
    public static final Object ALPHA_INTERPOLATION_QUALITY = D, FRACTIONAL_METRICS_DEFAULT = w,
            INTERPOLATION_BILINEAR = z, RENDERING_QUALITY = h;
    /** Slide fills are drawn without anti-aliasing, slide outlines with it. */
    public static final a FILL_KEY = b, OUTLINE_KEY = b;
    public static final Object FILL_VALUE = d, OUTLINE_VALUE = c;

    public af(Map<?, ?> init) {
        if (init != null) {
            // HashMap.putAll adds entries without calling the overridden put, so maps passed here,
            // to add and to clone skip the checks that java.awt.RenderingHints runs on each entry.
            putAll(init);
        }
    }

    public af(a key, Object value) {
        if (key != null) {
            put(key, value);
        }
    }

    @Override
    public Object put(Object key, Object value) {
        // A key of type a paired with any object that is not a Value, null included, is stored
        // unchecked. java.awt.RenderingHints stores a value only when the key's isCompatibleValue
        // accepts it, and throws IllegalArgumentException otherwise.
        if (!(key instanceof a) || !((a) key).isCompatibleValue(value)) {
            if (key instanceof a && !(value instanceof Value)) {
                return super.put(key, value);
            }
            if (!(key instanceof a)) {
                throw new ClassCastException("not a rendering hint key: " + key);
            }
            throw new IllegalArgumentException(value + " is not compatible with " + key);
        }
        return super.put(key, value);
    }

    /** Adds all hints of another set. */
    public void add(af hints) {
        putAll(hints);
    }

    public void a(af hints) {
        add(hints);
    }

    @Override
    public Object clone() {
        return new af(this);
    }
}
