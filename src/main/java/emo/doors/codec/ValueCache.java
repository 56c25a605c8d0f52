/*
 * Each boxed type, and String, has its own pair of parallel arrays, one for the objects and one
 * for the raw values or keys. A pair is created on first use, filled upward from index 0 to a top
 * index, and searched linearly. When a pair is full, its newer half is copied over its older half,
 * so the oldest entries are forgotten. Small values that Java's own valueOf caches already cover
 * skip the arrays. All state is static and shared by every caller until clearCaches drops it.
 */
package emo.doors.codec;

import java.util.Arrays;

/**
 * Value boxing cache — provides cached boxed primitives and String
 * instances by value so that commonly used values share the same object.
 */
public final class ValueCache {

    /**
     * The search compares the raw value in the partner array, and the box at the same index is the
     * one returned.
     */
    private static Integer[] integerCache;
    private static int[] integerValues;
    private static Double[] doubleCache;
    private static double[] doubleValues;
    private static Long[] longCache;
    private static long[] longValues;
    private static String[] stringCache;
    private static char[][] charArrays;
    private static Short[] shortCache;
    private static short[] shortValues;
    private static Byte[] byteCache;
    private static Float[] floatCache;
    private static float[] floatValues;
    private static Character[] characterCache;
    private static char[] charValues;

    /**
     * Index of the newest filled slot for each type, or -1 when that type is empty. The lazy
     * set-up resets these counters because clearCaches nulls the arrays but leaves the counters as
     * they were.
     */
    private static int integerTop = -1;
    private static int doubleTop = -1;
    private static int longTop = -1;
    private static int stringTop = -1;
    private static int shortTop = -1;
    private static int floatTop = -1;
    private static int charTop = -1;

    /**
     * Slot count for each type. The halving step moves CACHE_SIZE / 2 entries, which splits the
     * arrays evenly only when this count is even.
     */
    private static int CACHE_SIZE = 128;

    public static Character boxChar(char c) {
        // Characters up to 127 come from autoboxing, which uses Character.valueOf and its own
        // cache for that range, so they never take a slot here.
        if (c <= 127) return (Character) c;
        if (characterCache == null) {
            characterCache = new Character[CACHE_SIZE];
            charValues = new char[CACHE_SIZE];
            charTop = -1;
        }
        for (int i = 0; i <= charTop; i++) {
            if (charValues[i] == c) return characterCache[i];
        }
        // The pair is full when top reaches 127. Slots 64..127 move down to 0..63 and top becomes
        // 63, so the next value lands at 64 and the 64 oldest entries are gone.
        if (charTop >= CACHE_SIZE - 1) {
            halveCache(characterCache);
            System.arraycopy(charValues, CACHE_SIZE / 2, charValues, 0, CACHE_SIZE / 2);
            charTop /= 2;
        }
        characterCache[++charTop] = new Character(c);
        charValues[charTop] = c;
        return characterCache[charTop];
    }

    public static Double boxDouble(double d) {
        if (doubleCache == null) {
            doubleCache = new Double[CACHE_SIZE];
            doubleValues = new double[CACHE_SIZE];
            doubleTop = -1;
        }
        for (int i = 0; i <= doubleTop; i++) {
            if (doubleValues[i] == d) return doubleCache[i];
        }
        if (doubleTop >= CACHE_SIZE - 1) {
            halveCache(doubleCache);
            System.arraycopy(doubleValues, CACHE_SIZE / 2, doubleValues, 0, CACHE_SIZE / 2);
            doubleTop /= 2;
        }
        doubleCache[++doubleTop] = new Double(d);
        doubleValues[doubleTop] = d;
        return doubleCache[doubleTop];
    }

    public static Float boxFloat(float f) {
        if (floatCache == null) {
            floatCache = new Float[CACHE_SIZE];
            floatValues = new float[CACHE_SIZE];
            floatTop = -1;
        }
        for (int i = 0; i <= floatTop; i++) {
            if (floatValues[i] == f) return floatCache[i];
        }
        if (floatTop >= CACHE_SIZE - 1) {
            halveCache(floatCache);
            System.arraycopy(floatValues, CACHE_SIZE / 2, floatValues, 0, CACHE_SIZE / 2);
            floatTop /= 2;
        }
        floatCache[++floatTop] = new Float(f);
        floatValues[floatTop] = f;
        return floatCache[floatTop];
    }

    public static Integer boxInt(int n) {
        // Values in -128..127 come from Integer.valueOf's own cache through autoboxing, and
        // boxLong and boxShort use the same cut-off.
        if (n >= -128 && n <= 127) return (Integer) n;
        if (integerCache == null) {
            integerCache = new Integer[CACHE_SIZE];
            integerValues = new int[CACHE_SIZE];
            integerTop = -1;
        }
        for (int i = 0; i <= integerTop; i++) {
            if (integerValues[i] == n) return integerCache[i];
        }
        if (integerTop >= CACHE_SIZE - 1) {
            halveCache(integerCache);
            System.arraycopy(integerValues, CACHE_SIZE / 2, integerValues, 0, CACHE_SIZE / 2);
            integerTop /= 2;
        }
        integerCache[++integerTop] = new Integer(n);
        integerValues[integerTop] = n;
        return integerCache[integerTop];
    }

    public static Long boxLong(long l) {
        if (l >= -128L && l <= 127L) return (Long) l;
        if (longCache == null) {
            longCache = new Long[CACHE_SIZE];
            longValues = new long[CACHE_SIZE];
            longTop = -1;
        }
        for (int i = 0; i <= longTop; i++) {
            if (longValues[i] == l) return longCache[i];
        }
        if (longTop >= CACHE_SIZE - 1) {
            halveCache(longCache);
            System.arraycopy(longValues, CACHE_SIZE / 2, longValues, 0, CACHE_SIZE / 2);
            longTop /= 2;
        }
        longCache[++longTop] = new Long(l);
        longValues[longTop] = l;
        return longCache[longTop];
    }

    public static Short boxShort(short s) {
        if (s >= -128 && s <= 127) return (Short) s;
        if (shortCache == null) {
            shortCache = new Short[CACHE_SIZE];
            shortValues = new short[CACHE_SIZE];
            shortTop = -1;
        }
        for (int i = 0; i <= shortTop; i++) {
            if (shortValues[i] == s) return shortCache[i];
        }
        if (shortTop >= CACHE_SIZE - 1) {
            halveCache(shortCache);
            System.arraycopy(shortValues, CACHE_SIZE / 2, shortValues, 0, CACHE_SIZE / 2);
            shortTop /= 2;
        }
        shortCache[++shortTop] = new Short(s);
        shortValues[shortTop] = s;
        return shortCache[shortTop];
    }

    public static String internString(char[] chars) {
        if (stringCache == null) {
            stringCache = new String[CACHE_SIZE];
            charArrays = new char[CACHE_SIZE][];
            stringTop = -1;
        }
        // Unlike the box methods, this scan runs from newest to oldest. Arrays.equals compares
        // contents, so a different array holding the same characters still finds the entry.
        for (int i = stringTop; i >= 0; i--) {
            if (Arrays.equals(charArrays[i], chars)) return stringCache[i];
        }
        if (stringTop >= CACHE_SIZE - 1) {
            halveCache(stringCache);
            System.arraycopy(charArrays, CACHE_SIZE / 2, charArrays, 0, CACHE_SIZE / 2);
            stringTop /= 2;
        }
        stringCache[++stringTop] = new String(chars);
        // The caller's array itself becomes the key, not a copy, so changing it later changes what
        // later lookups match against. The String built above holds its own copy of the
        // characters.
        charArrays[stringTop] = chars;
        return stringCache[stringTop];
    }

    /**
     * The next box or intern call rebuilds that type's arrays and resets its top. Objects returned
     * earlier stay valid but are no longer shared with new requests.
     */
    public static void clearCaches() {
        integerCache = null;
        integerValues = null;
        doubleCache = null;
        doubleValues = null;
        longCache = null;
        longValues = null;
        stringCache = null;
        charArrays = null;
        shortCache = null;
        shortValues = null;
        byteCache = null;
        floatCache = null;
        floatValues = null;
        characterCache = null;
        charValues = null;
    }

    /**
     * Only the boxed array moves here, and each caller shifts its raw-value array the same way
     * right after, which keeps the two arrays aligned. The upper slots keep old references until
     * they are overwritten.
     */
    private static void halveCache(Object[] cache) {
        System.arraycopy(cache, CACHE_SIZE / 2, cache, 0, CACHE_SIZE / 2);
    }
}
