/*
 * Builds small outline shapes sized from a line weight and a style index, and builds e_2 objects
 * from dash arrays scaled by that weight. createShape sends type 2 to createFirstVariant and types
 * 1, 3, 4 and 5 to createSecondVariant. Each variant turns the style into a length and width and
 * hands them to buildPath, which lays out the points with the tip at the origin and then passes
 * them through a.getTranslateInstance(x, y) and the object from a.b. computeLength works out a
 * length from its own table. getSymbol memoizes its results in the shared symbolCache, probing it
 * with one reusable static key.
 */
package emo.gradient;

import com.android.a.a.ag;
import com.android.a.a.d.a;
import com.android.a.a.d.g.b;
import com.android.a.a.d.i;
import com.android.a.a.e_2;

import emo.commonkit.font.FontCache;

import java.util.Hashtable;

public class ShapeFactory {
    /**
     * Public, static and shared by every caller; getSymbol may replace the whole map with the
     * result of FontCache.trimCache before each insertion, so references to the old map can go
     * stale.
     */
    public static Hashtable<CacheKey, e_2> symbolCache;
    // Reused for cache lookups so no key is allocated on a hit
    private static CacheKey lookupKey;

    static {
        symbolCache = new Hashtable<CacheKey, e_2>();
        // The starting values never matter, because getSymbol calls set on this key before every
        // lookup.
        lookupKey = new CacheKey(0, 1.0f, 2, 0);
    }

    /**
     * Mutable four-part key; equals compares all four fields exactly, including the float size, so
     * 1.5f and 1.5000001f are different keys.
     */
    private static class CacheKey {
        private int flags;
        private float size;
        private int style;
        private int type;

        public CacheKey(int type, float size, int style, int flags) {
            this.type = type;
            this.size = size;
            this.style = style;
            this.flags = flags;
        }

        public void set(int type, float size, int style, int flags) {
            this.type = type;
            this.size = size;
            this.style = style;
            this.flags = flags;
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof CacheKey) {
                CacheKey key = (CacheKey) obj;
                if (key.type == this.type && key.size == this.size && key.style == this.style && key.flags == this.flags) {
                    return true;
                }
            }
            return false;
        }

        public int hashCode() {
            // Each field is scaled by 1000 and XORed, and size is truncated after scaling; for
            // example, type 1, size 1.5, style 0 and flags 0 give 1000 ^ 1500 = 1588. Keys that
            // are equal always hash alike, even though truncation can give near sizes the same
            // hash.
            return ((((this.type * 1000) ^ ((int) (this.size * 1000.0f))) ^ (this.style * 1000)) ^ (this.flags * 1000));
        }
    }

    public static double computeLength(int type, int style, float weight) {
        return computeLength(type, style, weight, false);
    }

    /**
     * Types 4 and 5 return 0 unless isDoubleCap is set. Type 2 ignores style. Types 1, 3, 4 and 5
     * use a base that depends on style: styles 0/3/6, 1/4/7 and 2/5/8 give 6, 9 and 14 when weight
     * is below 3, and otherwise 2, 3 and 5 times the weight.
     */
    public static double computeLength(int type, int style, float weight, boolean isDoubleCap) {
        if (type == 0) {
            return 0.0d;
        }
        if (isDoubleCap || !(type == 4 || type == 5)) {
            double length = 0.0d;
            if (type == 2) {
                // For example, weight 6 gives 4.0 whatever the style.
                return (double) ((2.0f * weight) / 3.0f);
            }
            if (type >= 1 && type <= 5) {
                // The cut-off is strictly below 3, so weight 3 with style 2 uses 5 * 3 = 15, not
                // 14.
                boolean isSmall = weight < 3.0f;
                float arrowLength = 0.0f;
                switch (style) {
                    case 0:
                        if (isSmall) {
                            arrowLength = 6.0f;
                            break;
                        } else {
                            arrowLength = 2.0f * weight;
                            break;
                        }
                    case 1:
                        if (isSmall) {
                            arrowLength = 9.0f;
                            break;
                        } else {
                            arrowLength = 3.0f * weight;
                            break;
                        }
                    case 2:
                        if (isSmall) {
                            arrowLength = 14.0f;
                            break;
                        } else {
                            arrowLength = 5.0f * weight;
                            break;
                        }
                    case 3:
                        if (isSmall) {
                            arrowLength = 6.0f;
                            break;
                        } else {
                            arrowLength = 2.0f * weight;
                            break;
                        }
                    case 4:
                        if (isSmall) {
                            arrowLength = 9.0f;
                            break;
                        } else {
                            arrowLength = 3.0f * weight;
                            break;
                        }
                    case 5:
                        if (isSmall) {
                            arrowLength = 14.0f;
                            break;
                        } else {
                            arrowLength = 5.0f * weight;
                            break;
                        }
                    case 6:
                        if (isSmall) {
                            arrowLength = 6.0f;
                            break;
                        } else {
                            arrowLength = 2.0f * weight;
                            break;
                        }
                    case 7:
                        if (isSmall) {
                            arrowLength = 9.0f;
                            break;
                        } else {
                            arrowLength = 3.0f * weight;
                            break;
                        }
                    case 8:
                        if (isSmall) {
                            arrowLength = 14.0f;
                            break;
                        } else {
                            arrowLength = 5.0f * weight;
                            break;
                        }
                }
                // Style values outside 0 to 8 leave arrowLength at 0, so type 1 then returns -1.
                // Example: type 1, style 1 and weight 4 give 12 - 1 = 11; type 3, style 2 and
                // weight 1 give 14 * 2 / 3 ≈ 9.33.
                if (type == 1) {
                    length = arrowLength - 1.0f;
                } else if (type == 3) {
                    length = (double) ((2.0f * arrowLength) / 3.0f);
                } else {
                    length = ((double) arrowLength) / 2.0d;
                }
                return length;
            }
        }
        // Reached for type values below 0 or above 5, and for types 4 and 5 without isDoubleCap.
        return 0.0d;
    }

    private static ag buildPath(int type, float weight, float length, float width, float x, float y, float angle) {
        ag path = null;
        double deltaX = (double) x;
        double deltaY = (double) y;
        // The angle arrives in degrees and is converted to radians before it is passed with the x,
        // y pivot.
        a rotation = a.b((((double) angle) * 3.141592653589793d) / 180.0d, deltaX, deltaY);
        float spread;
        switch (type) {
            // Three points: the tip at (0,0) and two back corners at (-length, ±width/2).
            case 1:
                i trianglePath = new i();
                trianglePath.a(0.0f, 0.0f);
                float triangleBackX = -length;
                trianglePath.b(triangleBackX, (-width) / 2.0f);
                trianglePath.b(triangleBackX, width / 2.0f);
                trianglePath.b();
                path = trianglePath;
                break;
            case 2:
                // The V's two arm ends sit weight units forward of -length and spread width -
                // weight apart. Example: length 9, width 9 and weight 2 give ends at (-7, ±3.5).
                spread = width - weight;
                e_2 stroke = new e_2(weight, 1, 0);
                i openPath = new i();
                float openBackX = -(length - weight);
                openPath.a(openBackX, (-spread) / 2.0f);
                openPath.b(0.0f, 0.0f);
                openPath.b(openBackX, spread / 2.0f);
                // The three-point path is passed through an e_2 built from the weight, and the
                // result is cast back to i.
                path = (i) stroke.a(openPath);
                break;
            case 3:
                i stealthPath = new i();
                stealthPath.a(0.0f, 0.0f);
                float stealthBackX = -length;
                stealthPath.b(stealthBackX, (-width) / 2.0f);
                // The fourth point at two thirds of the length pulls the back edge inward on the
                // centre line.
                stealthPath.b((stealthBackX * 2.0f) / 3.0f, 0.0f);
                stealthPath.b(stealthBackX, width / 2.0f);
                stealthPath.b();
                path = stealthPath;
                break;
            case 4:
                i diamondPath = new i();
                diamondPath.a(0.0f, 0.0f);
                // Four points: the tip, two side points halfway back at ±width/2, and a rear point
                // at -length on the axis.
                float diamondMidX = (-length) / 2.0f;
                diamondPath.b(diamondMidX, (-width) / 2.0f);
                diamondPath.b(-length, 0.0f);
                diamondPath.b(diamondMidX, width / 2.0f);
                diamondPath.b();
                path = diamondPath;
                break;
            case 5:
                // Unlike the other cases, which give their points relative to the tip, this one
                // passes -length, -width/2, length and width to b's constructor.
                path = new b(-length, (-width) / 2.0f, length, width);
                break;
            default:
                return null;
        }
        // The shape is first passed to the object from a.getTranslateInstance(x, y), and that
        // result is then passed to the angle object, whose pivot is also x, y.
        return rotation.a(a.getTranslateInstance(deltaX, deltaY).a(path));
    }

    /**
     * Type 2 is checked before the range test because it has its own sizing table. Type 0 and
     * values outside 1 to 5 return null.
     */
    public static ag createShape(int type, int style, float weight, float x, float y, int angle) {
        if (type == 0) {
            return null;
        }
        if (type == 2) {
            return createFirstVariant(type, style, weight, x, y, angle);
        }
        if (type < 1 || type > 5) {
            return null;
        }
        return createSecondVariant(type, style, weight, x, y, angle);
    }

    public static e_2 getSymbol(int type, float weight) {
        return getSymbol(type, weight, 0);
    }

    public static e_2 getSymbol(int type, float weight, int cap) {
        return getSymbol(type, weight, cap, 0);
    }

    /**
     * A weight of zero or less becomes 1 before the cache key is built. Cached entries are keyed
     * on type, weight, cap and join, in that order.
     */
    public static e_2 getSymbol(int type, float weight, int cap, int join) {
        if (weight <= 0.0f) {
            weight = 1.0f;
        }
        lookupKey.set(type, weight, cap, join);
        // Probes with the shared lookupKey so that no key object is allocated when the entry is
        // already cached.
        e_2 strokeParam = symbolCache.get(lookupKey);
        if (strokeParam == null) {
            symbolCache = FontCache.trimCache(symbolCache);
            // Every dash length is a multiple of weight / 3. Example: weight 3 gives unit 1, so
            // type 3 dashes are {12, 9} and type 4 dashes are {12, 9, 3, 9}.
            float unitLength = weight / 3.0f;
            switch (type) {
                case 0:
                    strokeParam = new e_2(weight, join, cap);
                    break;
                case 1:
                    // The first dash is a fixed 1 whatever the weight. This case passes 1 where
                    // the other cases pass join, so join does not change the result, but it still
                    // splits cache entries.
                    strokeParam = new e_2(weight, 1, cap, 10.0f, new float[]{1.0f, 6.0f * unitLength}, 0.0f);
                    break;
                case 2:
                    float[] curDash = new float[2];
                    curDash[0] = 3.0f * unitLength;
                    // Dash and gap are equal; for example, weight 6 gives {6, 6}.
                    curDash[1] = curDash[0];
                    strokeParam = new e_2(weight, join, cap, 10.0f, curDash, 0.0f);
                    break;
                case 3:
                    strokeParam = new e_2(weight, join, cap, 10.0f, new float[]{12.0f * unitLength, 9.0f * unitLength}, 0.0f);
                    break;
                case 4:
                    strokeParam = new e_2(weight, join, cap, 10.0f, new float[]{12.0f * unitLength, 9.0f * unitLength, 3.0f * unitLength, 9.0f * unitLength}, 0.0f);
                    break;
                case 5:
                    strokeParam = new e_2(weight, join, cap, 10.0f, new float[]{24.0f * unitLength, 9.0f * unitLength}, 0.0f);
                    break;
                case 6:
                    strokeParam = new e_2(weight, join, cap, 10.0f, new float[]{24.0f * unitLength, 9.0f * unitLength, unitLength * 3.0f, unitLength * 9.0f}, 0.0f);
                    break;
                case 7:
                    strokeParam = new e_2(weight, join, cap, 10.0f, new float[]{24.0f * unitLength, 9.0f * unitLength, unitLength * 3.0f, unitLength * 9.0f, 3.0f * unitLength, 9.0f * unitLength}, 0.0f);
                    break;
                default:
                    // Type values outside 0 to 7 fall back to the same plain e_2 as type 0.
                    strokeParam = new e_2(weight, join, cap);
                    break;
            }
            // A fresh key is stored because lookupKey is changed on the next call; storing it
            // would alter a key already in the map.
            CacheKey key = new CacheKey(type, weight, cap, join);
            symbolCache.put(key, strokeParam);
        }
        return strokeParam;
    }

    private static ag createFirstVariant(int type, int style, float weight, float x, float y, int angle) {
        float length = 0.0f;
        float width = 0.0f;
        // Small means weight at most 1 here, a lower cut-off than the 3 used by
        // createSecondVariant.
        boolean isSmall = weight <= 1.0f;
        switch (style) {
            case 0:
                length = isSmall ? 4.0f : 3.5f * weight;
                width = isSmall ? 5.0f : 3.5f * weight;
                break;
            case 1:
                width = isSmall ? 5.0f : 3.5f * weight;
                length = isSmall ? 7.0f : 5.0f * weight;
                break;
            case 2:
                length = isSmall ? 9.0f : 7.0f * weight;
                width = isSmall ? 5.0f : 3.5f * weight;
                break;
            case 3:
                length = isSmall ? 4.0f : 3.25f * weight;
                width = isSmall ? 6.0f : 4.5f * weight;
                break;
            case 4:
                length = isSmall ? 6.0f : 4.5f * weight;
                width = isSmall ? 6.0f : 4.5f * weight;
                break;
            case 5:
                length = isSmall ? 9.0f : 6.4f * weight;
                width = isSmall ? 6.0f : 4.5f * weight;
                break;
            case 6:
                length = isSmall ? 4.0f : 3.2f * weight;
                width = isSmall ? 8.0f : 6.0f * weight;
                break;
            case 7:
                length = isSmall ? 6.0f : 4.3f * weight;
                width = isSmall ? 8.0f : 6.0f * weight;
                break;
            case 8:
                length = isSmall ? 9.0f : 6.0f * weight;
                width = isSmall ? 9.0f : 6.0f * weight;
                break;
        }
        // Weights strictly between 1 and 3 get 2 added to both sizes. Example: weight 2 with style
        // 0 gives 3.5 * 2 = 7, then 9 by 9. Weight exactly 1 uses the fixed small sizes and weight
        // 3 gets nothing added.
        if (weight > 1.0f && weight < 3.0f) {
            length += 2.0f;
            width += 2.0f;
        }
        return buildPath(type, weight, length, width, x, y, angle);
    }

    private static ag createSecondVariant(int type, int style, float weight, float x, float y, int angle) {
        float length = 0.0f;
        float width = 0.0f;
        // Inclusive cut-off: weight 3 still uses the fixed sizes, so style 2 gives length 14
        // rather than 15.
        boolean isSmall = weight <= 3.0f;
        switch (style) {
            case 0:
                length = isSmall ? 6.0f : 2.0f * weight;
                width = isSmall ? 6.0f : 2.0f * weight;
                break;
            case 1:
                length = isSmall ? 9.0f : 3.0f * weight;
                // Some styles add 1 to the width for heavy weights; for example, weight 4 gives
                // width 9 and length 12.
                width = isSmall ? 6.0f : (2.0f * weight) + 1.0f;
                break;
            case 2:
                length = isSmall ? 14.0f : 5.0f * weight;
                width = isSmall ? 6.0f : (2.0f * weight) + 1.0f;
                break;
            case 3:
                length = isSmall ? 6.0f : 2.0f * weight;
                width = isSmall ? 9.0f : 3.0f * weight;
                break;
            case 4:
                length = isSmall ? 9.0f : 3.0f * weight;
                width = isSmall ? 9.0f : 3.0f * weight;
                break;
            case 5:
                length = isSmall ? 14.0f : 5.0f * weight;
                width = isSmall ? 9.0f : (3.0f * weight) + 1.0f;
                break;
            case 6:
                length = isSmall ? 6.0f : 2.0f * weight;
                width = isSmall ? 13.0f : 5.0f * weight;
                break;
            case 7:
                length = isSmall ? 9.0f : 3.0f * weight;
                width = isSmall ? 14.0f : 5.0f * weight;
                break;
            case 8:
                length = isSmall ? 14.0f : 5.0f * weight;
                width = isSmall ? 14.0f : 5.0f * weight;
                break;
        }
        // Diamond and oval heads are shifted by half their length along the line direction
        if (type == 4 || type == 5) {
            // Example: length 6 at angle 0 moves x by +3 and leaves y unchanged; at angle 90 it
            // moves y by +3 and x by about 0.
            x = (float) (((double) x) + ((((double) length) * Math.cos((((double) angle) * 3.141592653589793d) / 180.0d)) / 2.0d));
            y = (float) (((double) y) + ((((double) length) * Math.sin((((double) angle) * 3.141592653589793d) / 180.0d)) / 2.0d));
        }
        // Style values outside 0 to 8 reach buildPath with a length and width of 0.
        return buildPath(type, weight, length, width, x, y, angle);
    }
}
