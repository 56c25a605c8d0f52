/*
 * Static interning pools. internInteger, internLong and internDouble return a shared boxed
 * instance per value from fixed arrays that halve when full, and internColor keeps one g per int
 * key in a SparseArray of at most 256 entries. The color helpers pack byte arguments into that int
 * before the lookup. The public fields hold fixed g instances and boxed numbers, and subclasses
 * such as CellCache reuse clearArray and compactArray for their own pools.
 */
package emo.commonkit;

import android.util.SparseArray;

import com.android.a.a.g;

/**
 * Constant symbol cache container
 */
public class ConstantPool {
    /**
     * Color cache
     */
    private static SparseArray<g> colorCache;
    /**
     * Integer cache
     */
    private static Integer[] integerCache;
    private static int integerCacheCount;
    /**
     * Long cache
     */
    private static Long[] longCache;
    private static int longCacheCount;
    /**
     * Double cache
     */
    private static Double[] doubleCache;
    private static int doubleCacheCount;

    /**
     * Built-in fixed color objects
     */
    public static g paletteBlack = g.k;
    public static g paletteGreyShade = g.A;
    public static g paletteGreyMid = g.y;
    public static g paletteSilverDark = g.g;
    public static g paletteOliveLight = g.u;
    public static g paletteMaroonLight = g.e;
    public static g paletteLightGrey = g.w;
    public static g paletteNavy = g.q;
    public static g paletteRose = g.o;
    public static g paletteDarkTeal = g.m;
    public static g paletteWhite = g.c;
    public static g paletteMaroon = g.s;

    public static g paletteTurquoise = new g(0x33, 0xCC, 0xCC);
    public static g paletteIndigoGrey = new g(0x66, 0x66, 0x99);
    public static g paletteSalmon = new g(0xFF, 0x80, 0x80);
    public static g paletteBrown = new g(0x99, 0x33, 0x00);
    public static g paletteDarkBlue = new g(0x00, 0x00, 0x80);
    public static g paletteDarkGreen = new g(0x00, 0x33, 0x00);
    public static g paletteDarkRed = new g(0x80, 0x00, 0x00);
    public static g paletteMidnightBlue = new g(0x00, 0x33, 0x66);
    public static g paletteOliveDark = new g(0x80, 0x80, 0x00);
    public static g paletteGold = new g(0xFF, 0xCC, 0x00);
    public static g paletteSilver = new g(0xD9, 0xD9, 0xD9);
    public static g paletteGrey204 = new g(0xCC, 0xCC, 0xCC);
    public static g paletteGrey166 = new g(0xA6, 0xA6, 0xA6);

    public static g paletteGrey160 = new g(0xA0, 0xA0, 0xA0);
    public static g paletteGrey150 = new g(0x96, 0x96, 0x96);
    public static g paletteGrey96 = new g(0x60, 0x60, 0x60);
    public static g paletteGrey89 = new g(0x59, 0x59, 0x59);
    public static g paletteGrey51 = new g(0x33, 0x33, 0x33);
    public static g paletteGrey38 = new g(0x26, 0x26, 0x26);
    public static g paletteGrey32 = new g(0x20, 0x20, 0x20);
    public static g paletteGrey12 = new g(0x0C, 0x0C, 0x0C);

    public static g paletteIndigo = new g(0x33, 0x33, 0x99);
    public static g paletteLavender = new g(0xCC, 0x99, 0xFF);
    public static g paletteIvory = new g(0xFF, 0xFF, 0xCC);
    public static g paletteBlue = new g(0x33, 0x66, 0xFF);
    public static g paletteLightCyan = new g(0xCC, 0xFF, 0xFF);
    public static g paletteMintGreen = new g(0xCC, 0xFF, 0xCC);
    public static g paletteLightLavender = new g(0xCC, 0xCC, 0xFF);
    public static g paletteOrange = new g(0xFF, 0x99, 0x00);
    public static g paletteLightCyanAlt = new g(0xCC, 0xFF, 0xFF);
    public static g paletteLightYellow = new g(0xFF, 0xFF, 0x99);
    public static g paletteYellowGreen = new g(0x99, 0xCC, 0x00);
    public static g paletteSeaBlue = new g(0x00, 0x66, 0xCC);
    public static g paletteSkyBlue = new g(0x99, 0x99, 0xFF);
    public static g paletteOliveDeep = new g(0x33, 0x33, 0x00);
    public static g paletteVermilion = new g(0xFF, 0x66, 0x00);
    public static g palettePaleBlue = new g(0x99, 0xCC, 0xFF);
    public static g palettePlum = new g(0x99, 0x33, 0x66);
    public static g paletteRoseLight = new g(0xFF, 0x99, 0xCC);
    public static g paletteSeaGreen = new g(0x33, 0x99, 0x66);
    public static g paletteSkyCyan = new g(0x00, 0xCC, 0xFF);
    public static g paletteTan = new g(0xFF, 0xCC, 0x99);
    public static g paletteTeal = new g(0x00, 0x80, 0x80);
    public static g paletteViolet = new g(0x80, 0x00, 0x80);

	/*
     * Cached integers
     */
    public static Integer integerMinusOne = -1;
    /**
     * These come from autoboxing small values, so they are the same instances internInteger
     * returns for 0 to 3.
     */
    public static Integer integerZero = 0;
    public static Integer integerOne = 1;
    public static Integer integerTwo = 2;
    public static Integer integerThree = 3;
    /**
     * Built with new, so these are not the instances internInteger(255) or internInteger(65535)
     * return; compare them with equals, not ==.
     */
    public static Integer integer255 = new Integer(0xFF);
    public static Integer integer65535 = new Integer(0xFFFF);

    public static Long longZero = 0L;

    /**
     * Empty; calling it only makes sure the class and its static fields are initialized.
     */
    public static void initialize() {
    }

    protected static void clearArray(final Object[] cache) {
        if (cache != null) {
            int i;
            for (i = cache.length - 1; i >= 0; i--) {
                cache[i] = null;
            }
        }
    }

    /**
     * Moves slots count..2*count-1 down to 0..count-1 and nulls the old upper slots. Callers pass
     * half the array length, so the newer half survives and the older half is dropped; the array
     * must hold at least 2*count slots.
     */
    protected static void compactArray(final Object[] cache, final int count) {
        for (int i = 0; i < count; i++) {
            cache[i] = cache[i + count];
            cache[i + count] = null;
        }
    }

    /**
     * Values from -128 to 127 come from autoboxing and are not stored. Other values are searched
     * newest first in a 256-slot array: a hit in the lower half is promoted to the top once 128
     * are held, and a miss is appended after a full array is halved.
     */
    public static synchronized Integer internInteger(final int i) {
        if (i < 128 && i >= -128) {
            return i;
        }

        if (integerCache == null) {
            integerCache = new Integer[256];
        }

        Integer ei;
        for (int j = integerCacheCount; --j >= 0;) {
            ei = integerCache[j];
            if (ei != null && i == ei.intValue()) {
                if (j < 128 && integerCacheCount >= 128) {
                    if (integerCacheCount >= integerCache.length) {
                        integerCacheCount /= 2;
                        compactArray(integerCache, integerCacheCount);
                    }
                    integerCache[integerCacheCount++] = ei;
                }
                return ei;
            }
        }

        if (integerCacheCount >= integerCache.length) {
            integerCacheCount /= 2;
            compactArray(integerCache, integerCacheCount);
        }

        integerCache[integerCacheCount++] = new Integer(i);
        return integerCache[integerCacheCount - 1];
    }

    /**
     * Get an interned double
     *
     * @param value The double value to intern
     * @return the interned Double
     */
    public static synchronized Double internDouble(double value) {
        // There is no small-value shortcut; the array has 128 slots, with promotion at 64. Values
        // match with ==, so NaN never hits and each NaN call adds a new entry, while -0.0 and 0.0
        // share whichever one was stored first.
        if (doubleCache == null) {
            doubleCache = new Double[128];
        }

        for (int j = doubleCacheCount; --j >= 0;) {
            Double ei = doubleCache[j];
            if (value == doubleCache[j].doubleValue()) {
                if (j < 64 && doubleCacheCount >= 64) {
                    if (doubleCacheCount >= doubleCache.length) {
                        doubleCacheCount /= 2;
                        compactArray(doubleCache, doubleCacheCount);
                    }
                    doubleCache[doubleCacheCount++] = ei;
                }
                return ei;
            }
        }
        if (doubleCacheCount >= doubleCache.length) {
            doubleCacheCount /= 2;
            compactArray(doubleCache, doubleCacheCount);
        }
        doubleCache[doubleCacheCount++] = new Double(value);
        return doubleCache[doubleCacheCount - 1];
    }

    /**
     * Packs the low byte of each argument as alpha, red, green and blue, from high to low: red
     * 0x12, green 0x34, blue 0x56 and alpha 0x80 give key 0x80123456, which is used unchanged.
     */
    public static g colorFromArgb(int red, int green, int blue, int alpha) {
        int value = ((red & 0x000000FF) << 16) | ((alpha & 0x000000FF) << 24) | ((green & 0x000000FF) << 8)
                | ((blue & 0x000000FF) << 0);
        return internColor(value, true);

    }

    /**
     * Alpha is left at 0 here and set to 0xFF by colorFromArgbInt, so red 0x12, green 0x34 and
     * blue 0x56 give key 0xFF123456.
     */
    public static g colorFromRgb(int red, int green, int blue) {
        int value = ((red & 0x000000FF) << 16) | ((green & 0x000000FF) << 8) | ((blue & 0x000000FF) << 0);
        return colorFromArgbInt(value);
    }

    /**
     * 从RGB值构建为ARGB的颜色对象
     *
     * @param value 十六进制的颜色值。如：0xFFFF0000为红色
     * @return 颜色
     */
    public static g colorFromArgbInt(int value) {
        return internColor(value | 0xFF000000, false);
    }

    /**
     * Without isAlpha the key gets 0xFF in its top byte, so a colorFromArgb value with alpha 0xFF
     * shares its instance with the same colorFromArgbInt value, whichever flag built it first. At
     * 256 keys, SparseArray keeps keys sorted, so removeAtRange drops the 128 smallest keys, not
     * the oldest ones; keys with the top bit set are negative and go first.
     */
    public static g internColor(int value, boolean isAlpha) {
        g cv = null;
        if (colorCache == null) {
            colorCache = new SparseArray<g>(256);
        }

        int key;
        if (isAlpha) {
            key = value;
        } else {
            key = value | 0xFF000000;
        }
        cv = colorCache.get(key, null);
        if (cv == null) {
            if (colorCache.size() >= 256) {
                colorCache.removeAtRange(0, 128);
            }
            cv = new g(value, isAlpha);
            colorCache.put(key, cv);
        }
        return cv;
    }

    /**
     * 返回与给定颜色值相同的缓存颜色对象
     */
    public static g internColorOf(final g string) {
        // null passes through; otherwise the lookup uses the int returned by d(), with its top
        // byte set to 0xFF.
        if (string == null) {
            return null;
        }
        return colorFromArgbInt(string.d());
    }

    /**
     * Only null, String, Long, Boolean and CellValueMarker values qualify; Integer and Double do
     * not, so CellCache never shares cells that hold them.
     */
    public static boolean isCacheable(final Object obj) {
        if (obj == null || obj instanceof String || obj instanceof Long || obj instanceof Boolean) {
            return true;
        }
        if (obj instanceof CellValueMarker) {
            return true;
        }
        return false;
    }

    /**
     * Same scheme as internInteger, with 128 slots and promotion at 64; values from -128 to 127
     * are boxed directly and never stored.
     */
    public static synchronized Long internLong(final long l) {
        if (l < 128 && l >= -128) {
            return l;
        }

        if (longCache == null) {
            longCache = new Long[128];
        }

        Long ei;
        for (int j = longCacheCount; --j >= 0;) {
            ei = longCache[j];
            if (l == ei.longValue()) {
                if (j < 64 && longCacheCount >= 64) {
                    if (longCacheCount >= longCache.length) {
                        longCacheCount /= 2;
                        compactArray(longCache, longCacheCount);
                    }
                    longCache[longCacheCount++] = ei;
                }
                return ei;
            }
        }

        if (longCacheCount >= longCache.length) {
            longCacheCount /= 2;
            compactArray(longCache, longCacheCount);
        }

        longCache[longCacheCount++] = new Long(l);
        return longCache[longCacheCount - 1];
    }

    /**
     * A NumberFormatException from parsing propagates; otherwise the parsed value is interned.
     */
    public static Integer parseInteger(final String s) {
        return internInteger(Integer.parseInt(s));
    }

    public static Long parseLong(final String s) {
        return internLong(Long.parseLong(s));
    }

    // Forms that the callers use, joined to the members above.

    /** The shared opaque color of an RGB value. */
    public static g getColor(int rgb) {
        return colorFromArgbInt(rgb);
    }

    /** The shared instance of a color equal to the given one (alpha made opaque). */
    public static g getColor(g color) {
        return internColorOf(color);
    }

    /**
     * Stands in a list of merge changes after a range that the change removes (see RangeMerger):
     * the merge mode -1 that SheetView's removeMerges unmerges and applyMerges skips.
     */
    public static final Integer REMOVED_MARKER = -1;

    /** Whether a shape's border value names a border (0 is none, see ShapeObject.getBorderValue). */
    public static boolean isSet(int borderValue) {
        return borderValue != 0;
    }
}
