/*
 * Caches fonts and the objects derived from them in static tables, so repeated layout calls reuse
 * one instance per key. resolveFonts reads bold, italic, names and sizes from the style manager.
 * It then either reuses fonts remembered for a pair of view attribute indexes or calls loadFonts,
 * which builds CompatFont instances through fontCache and writes them into the shared six-slot
 * fontSlots array. buildFontSet or getFontSet turns those six fonts into a FontFamilyGroup held in
 * fontSetCache, and getFontMetrics or wrapFont return one cached metrics wrapper per font or
 * group. The probe keys lookupKey and fontSetLookupKey and the array fontSlots are shared by all
 * callers, are touched only inside class-synchronized methods, and each put stores a freshly
 * created key; each Hashtable is halved when it reaches 128 entries.
 */
package emo.ss.font.cache;

import com.android.a.a.e_2;
import com.android.a.a.m;
import com.android.a.a.k;
import com.android.a.a.ae;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.commonkit.MeasureUtil;
import emo.commonkit.font.CompatFont;
import emo.commonkit.font.FontConstants;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontNameUtil;
import emo.ebeans.ThemeColors;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 字体缓存和测量工具类。
 *
 * 维护字体、字体集、字宽测量表等多级缓存。
 */
public class FontCache {

    /**
     * The style manager last passed to getFontSetWithManager. A call with a different manager
     * clears the per-index font vectors before resolving, because the indexes they are keyed by
     * come from that manager's document.
     */
    private static STAttrStyleManager currentManager;

    /** 字体查找用的复用键，避免每次查找都创建键对象。 */
    private static transient FontKey lookupKey;

    /**
     * 字体集查找用的复用键。
     */
    private static transient FontSetKey fontSetLookupKey;

	static {

		// Starts with a null family and zero style and size. Every lookup calls set or setFamily
		// first. setFamily keeps the style and size from the previous set, so within one method
		// these calls must run in order.
		lookupKey = new FontKey(null, 0, 0, null);
	}

    static {

		// Used only to probe fontSetCache. On a miss a new FontSetKey is stored, because this
		// instance is overwritten by the next lookup.
		fontSetLookupKey = new FontSetKey(null, null, null, null, null, null);
	}

	/**
	 * trimCache acts only when a table's size equals exactly this value; it then removes
	 * CACHE_HALF_SIZE keys, taking 128 entries down to 64.
	 */
	private static final int MAX_CACHE_SIZE = 128;

    private static final int CACHE_HALF_SIZE = 64;

    // FontKey -> FontSpec
    private static transient Hashtable<FontKey, com.android.a.a.k> fontCache = new Hashtable<FontKey, com.android.a.a.k>(32, 1f);
    // FontSetKey -> FontSet
    private static transient Hashtable<FontSetKey, FontFamilyGroup> fontSetCache = new Hashtable<FontSetKey, FontFamilyGroup>(32, 1f);



    /** 链接字体缓存，避免重复解析字体文件。 */
    private static transient Hashtable<FontKey, com.android.a.a.k> linkFontCache = new Hashtable<FontKey, com.android.a.a.k>(16, 1f);

    /**
     * <p>
     * CompatFont -> ScriptFontMetrics cache.
     * </p>
     */
    private static transient Hashtable<CompatFont, ScriptFontMetrics> fontWrapperCache =
            new Hashtable<CompatFont, ScriptFontMetrics>(32, 1f);

    /**
     * <p>
     * FontSet -> FallbackFontMetrics cache.
     * </p>
     */
    private static transient Hashtable<FontFamilyGroup, FallbackFontMetrics> fontSetWrapperCache =
            new Hashtable<FontFamilyGroup, FallbackFontMetrics>(32, 1f);



    // Shared result array of resolveFonts/loadFonts.
    private static com.android.a.a.k[] fontSlots = new com.android.a.a.k[6];
    // Per-attribute font caches, kept in step with latinStyleIds/asiaStyleIds.
    private static Vector<com.android.a.a.k> latinFonts = new Vector<com.android.a.a.k>(50);
    /**
     * Each of these vectors gains one element per loadFonts call with isClearFonts true, in the
     * same call as latinStyleIds and asiaStyleIds. All eight are cut to 50 together, so position k
     * means the same run in every vector.
     */
    private static Vector<com.android.a.a.k> asiaFonts = new Vector<com.android.a.a.k>(50);
    private static Vector<com.android.a.a.k> complexFonts = new Vector<com.android.a.a.k>(50);
    private static Vector<com.android.a.a.k> replaceFonts = new Vector<com.android.a.a.k>(50);
    private static Vector<com.android.a.a.k> latinFallbacks = new Vector<com.android.a.a.k>(50);
    private static Vector<com.android.a.a.k> asiaFallbacks = new Vector<com.android.a.a.k>(50);

    /**
     * Holds the paragraph view attribute index of each remembered run, while asiaStyleIds holds
     * the matching character view attribute index. resolveFonts needs both to match at the same
     * position.
     */
    private static Vector<Integer> latinStyleIds = new Vector<Integer>(50);
    private static Vector<Integer> asiaStyleIds = new Vector<Integer>(50);

    /**
     * Read once at class load. findSystemFontName searches this array to copy the system spelling
     * of a name.
     */
    private static String[] systemFonts = FontFileParseKit.getSystemFonts();

    // Most-recently-used first matrix cache.
    static MatrixCacheEntry[] matrixCache = new MatrixCacheEntry[18];
    public static Hashtable<StyleKey, com.android.a.a.e_2> kitFontCache = new Hashtable<StyleKey, com.android.a.a.e_2>();
    private static StyleKey defaultStyleKey = new StyleKey(2, 1.0f, null);
    // Rect2 cache keyed by the scaled coordinates.
    public static ConcurrentHashMap<QuadKey, com.android.a.a.ae> colorCache = new ConcurrentHashMap<QuadKey, com.android.a.a.ae>();

    /**
     * Probe reused by getColor so that a hit allocates no key. A miss stores a new QuadKey,
     * because this one changes on the next call.
     */
    private static QuadKey tmpColorKey = new QuadKey();

    // Character width tables by key.
    protected static HashMap<Integer, HashMap<Character, double[]>> charWidthMaps = new HashMap<Integer, HashMap<Character, double[]>>();
    /**
     * Uses the same integer keys as charWidthMaps. Every character maps to an int array holding
     * one zero per standard point size, as built by buildCharIndexMap.
     */
    protected static HashMap<Integer, HashMap<Character, int[]>> charIndexMaps = new HashMap<Integer, HashMap<Character, int[]>>();
    // Point size tables by key.
    protected static HashMap<Integer, HashMap<Float, Double>> sizeWidthMaps = new HashMap<Integer, HashMap<Float, Double>>();
    /**
     * Uses the same integer keys as sizeWidthMaps, with each standard point size mapped to 0 at
     * build time.
     */
    protected static HashMap<Integer, HashMap<Float, Integer>> sizeIndexMaps = new HashMap<Integer, HashMap<Float, Integer>>();

    // Standard point sizes, ascending.
    private static float[] pointSizes = {6f, 8f, 9f, 10f, 11f, 12f, 14f, 16f, 18f, 20f, 22f, 24f, 26f, 28f, 36f, 48f, 72f};
    // One value per entry of pointSizes, one table per key.
    private static double[] widthTableC   = {8.25, 11.25, 12.00, 12.75, 15.00, 15.75, 18.75, 20.25, 23.25, 26.25, 27.75, 30.75, 33.00, 35.25, 45.75, 60.75, 90.00};
    /**
     * buildSizeMap reads each table by pointSizes position, so here 12f, at position 5, maps to
     * 15.75.
     */
    private static double[] widthTableD   = {8.25, 11.25, 12.00, 12.75, 14.25, 15.75, 18.00, 20.25, 23.25, 25.50, 27.75, 30.00, 33.00, 35.25, 45.00, 60.00, 89.25};
    private static double[] widthTableE   = {8.25, 11.25, 12.00, 13.50, 15.00, 16.50, 18.75, 21.00, 24.00, 27.00, 28.50, 31.50, 34.50, 36.75, 47.25, 63.00, 93.75};
    private static double[] widthTableF   = {8.25, 11.25, 12.00, 12.75, 15.00, 15.75, 18.75, 20.25, 23.25, 26.25, 27.75, 30.75, 33.00, 35.25, 45.75, 60.75, 90.00};
    private static double[] widthTableG   = {9.00, 10.50, 11.25, 12.00, 13.50, 14.25, 18.75, 20.25, 22.50, 25.50, 27.00, 31.50, 33.75, 35.25, 46.50, 61.50, 92.25};
    private static double[] widthTableH   = {9.75, 13.50, 14.25, 16.50, 16.50, 17.25, 20.25, 22.50, 24.75, 27.75, 30.00, 32.25, 36.75, 38.25, 48.75, 64.50, 96.00};
    /**
     * Matches widthTableC except for the last two values: 61.50 and 91.50 for 48f and 72f, where
     * widthTableC has 60.75 and 90.00.
     */
    private static double[] widthTableI   = {8.25, 11.25, 12.00, 12.75, 15.00, 15.75, 18.75, 20.25, 23.25, 26.25, 27.75, 30.75, 33.00, 35.25, 45.75, 61.50, 91.50};

    static {
        // This block follows the declarations of pointSizes, the width tables and the four maps.
        // Static initializers run in textual order, so all of them exist when the maps are filled.
        initWidthTables();
        initSizeMaps();
    }

    /**
     * Truncates toward zero rather than rounding. So 12.0 and 12.05 both give 120 and share every
     * cache key built from it, and -1.25 gives -12.
     */
    public static int toTenths(float size) {
        return (int) (size * 10);
    }

    /**
     * Scales the four coordinates, truncates each to an int and returns one ae per integer
     * quadruple. For example, x0 = 1.6 at scale 2 gives 3.2, so left is 3, and every call whose
     * scaled values truncate to the same four ints gets the same object.
     */
    public static final com.android.a.a.ae getColor(float x0, float y0, float x1, float y1, float scale) {
        int left = (int) (x0 * scale);
        int top = (int) (y0 * scale);
        int right = (int) (x1 * scale);
        int bottom = (int) (y1 * scale);
        tmpColorKey.set(left, top, right, bottom);
        com.android.a.a.ae rect = colorCache.get(tmpColorKey);
        if (rect == null) {
            // The ConcurrentHashMap overload removes 64 keys only when the map holds exactly 128,
            // so the new entry goes into a map of at most 127.
            trimCache(colorCache);
            QuadKey key = new QuadKey(left, top, right, bottom);
            rect = new com.android.a.a.ae(left, top, right, bottom);
            colorCache.put(key, rect);
        }
        return rect;
    }

    /**
     * Converts the size with MeasureUtil.pixelsPerPoint and keys the cache on tenths of that pixel
     * size. The family handed to CompatFont is the alias of getRealFamily's result when one
     * exists, otherwise the caller's name. getRealFamily's result is kept as the fallback family.
     */
    public static synchronized com.android.a.a.k getFont(String name, int style, float size) {
        float pointSize = MeasureUtil.pixelsPerPoint * size;
        int tenths = toTenths(pointSize);
        String fallback = FontFileParseKit.getRealFamily(name);
        String mapped = FontNameUtil.resolveAlias(fallback);
        if (mapped != null) {
            name = mapped;
        }
        // FontKey drops the fallback when it equals the family, so a name that resolves to itself
        // probes the same entry as a key with no fallback.
        lookupKey.set(name, style, tenths, fallback);

        com.android.a.a.k spec = fontCache.get(lookupKey);
        if (spec == null) {
            // 缓存超过限制尺量，减少 一半
            fontCache = trimCache(fontCache);
            // Built with the unrounded pixel size, so when two sizes share the same tenths, later
            // callers get whichever size was cached first.
            spec = new CompatFont(name, style, pointSize, fallback);
            FontKey key = new FontKey(name, style, tenths, fallback);
            fontCache.put(key, spec);
        }

        return spec;
    }

    /**
     * Only the latin and asian fonts go through alias resolution; they are re-fetched by name via
     * getFontByName with their own style and size, and the other four are used as given. On a miss
     * the first four arguments must be CompatFont instances, since the FontFamilyGroup constructor
     * call casts them.
     */
    public static synchronized FontFamilyGroup getFontSet (com.android.a.a.k latin, com.android.a.a.k asian, com.android.a.a.k arab,
                                                           com.android.a.a.k reserved, com.android.a.a.k latinFallback, com.android.a.a.k asianFallback) {
        String mappedName = FontNameUtil.resolveAlias(latin.getFamilyName());
        if (mappedName != null) {
            latin = FontCache.getFontByName(mappedName, latin.getStyle(), latin.getSize());
        }
        String asianName = FontNameUtil.resolveAlias(asian.getFamilyName());
        if (asianName != null) {
            asian = FontCache.getFontByName(asianName, asian.getStyle(), asian.getSize());
        }
        fontSetLookupKey.set(latin, asian, arab, reserved, latinFallback, asianFallback);
        // The lookup relies on FontSetKey, whose hashCode and equals call into each of the six
        // fonts, so none of the six may be null.
        FontFamilyGroup fontSet = fontSetCache.get(fontSetLookupKey);
        if (fontSet == null) {
            fontSetCache = trimCache(fontSetCache);
            fontSet = new FontFamilyGroup((CompatFont) latin, (CompatFont) asian, (CompatFont) arab, (CompatFont) reserved, latinFallback, asianFallback);
            FontSetKey key = new FontSetKey(latin, asian, arab, reserved, latinFallback, asianFallback);
            fontSetCache.put(key, fontSet);
        }
        return fontSet;
    }

    /**
     * Sizes of 13 or less get 0.5 added after scaling: 12 at scale 0.5 gives 6.5 (key 65), while
     * 20 at scale 0.5 stays 10.0 (key 100). The latin, asian and reserved fonts take the normal
     * family's style and this size; the complex font is scaled from its own size and style.
     */
    public static synchronized FontFamilyGroup scaleFontSet (FontFamilyGroup source, float scale) {
        float newSize = source.getSize() <= 13 ? (source.getSize() * scale + 0.5f) : source.getSize() * scale;
        int tenths = toTenths(newSize);

        CompatFont normalSpec = source.normalFamily;
        int style = normalSpec.getStyle();
        // The full set here fixes style and tenths. The setFamily calls for the asian and reserved
        // fonts change only family and fallback, so those two are looked up at the same style and
        // size.
        lookupKey.set(normalSpec.getFamilyName(), style, tenths, normalSpec.fallbackFamily);
        com.android.a.a.k latin = fontCache.get(lookupKey);
        if (latin == null) {
            // 缓存超过限制尺量，减少 一半
            fontCache = trimCache(fontCache);

            latin = new CompatFont(lookupKey.family, style, newSize, normalSpec.fallbackFamily);
            FontKey key = new FontKey(lookupKey.family, style, tenths, normalSpec.fallbackFamily);
            fontCache.put(key, latin);
        }

        CompatFont chineseSpec = source.asianFamily;
        lookupKey.setFamily(chineseSpec.getFamilyName(), chineseSpec.fallbackFamily);

        com.android.a.a.k asian = fontCache.get(lookupKey);
        if (asian == null) {
            // 缓存超过限制尺量，减少 一半
            fontCache = trimCache(fontCache);
            asian = new CompatFont(lookupKey.family, lookupKey.style, newSize, chineseSpec.fallbackFamily);
            FontKey key = new FontKey(lookupKey.family, style, tenths, chineseSpec.fallbackFamily);
            fontCache.put(key, asian);
        }

        CompatFont preserveSpec = source.reservedFamily;
        lookupKey.setFamily(preserveSpec.getFamilyName(), preserveSpec.fallbackFamily);
        com.android.a.a.k reserved = fontCache.get(lookupKey);
        if (reserved == null) {
            // 缓存超过限制尺量，减少 一半
            fontCache = trimCache(fontCache);
            reserved = new CompatFont(lookupKey.family, lookupKey.style, newSize, preserveSpec.fallbackFamily);
            FontKey key = new FontKey(lookupKey.family, style, tenths, preserveSpec.fallbackFamily);
            fontCache.put(key, reserved);
        }

        CompatFont arabSpec = source.arabFamily;
        style = arabSpec.getStyle();
        // The complex size always gets 0.5 added, whatever its value: 20 at scale 0.5 gives 10.5
        // and key 105.
        newSize = arabSpec.getSize() * scale + 0.5f;
        int complexSize = toTenths(newSize);
        lookupKey.set(arabSpec.getFamilyName(), style, complexSize, arabSpec.fallbackFamily);
        com.android.a.a.k arab = fontCache.get(lookupKey);
        if (arab == null) {
            // 缓存超过限制尺量，减少 一半
            fontCache = trimCache(fontCache);
            arab = new CompatFont(lookupKey.family, lookupKey.style, newSize, arabSpec.fallbackFamily);
            FontKey key = new FontKey(lookupKey.family, style, complexSize, arabSpec.fallbackFamily);
            fontCache.put(key, arab);
        }
        // Goes to buildFontSet, which skips alias resolution, and passes latin and asian again as
        // the two fallback fonts. As a result, the source group's own fallback fonts are not
        // carried into the result.
        return buildFontSet(latin, asian, arab, reserved, latin, asian);
    }

    /**
     * Rebuilds the group at a new style while keeping sizes. Latin, asian and reserved use the
     * normal family's getSize2D, and the complex font keeps its own size. The secondaryFont and
     * tertiaryFont families are replaced by link fonts at the new style when a link font file
     * exists.
     */
    public static synchronized FontFamilyGroup getFontSetWithStyle(FontFamilyGroup source, int style) {
        float size = source.normalFamily.getSize2D();
        int tenths = toTenths(size);

        CompatFont normalSpec = source.normalFamily;
        String name = normalSpec.family;
        lookupKey.set(name, style, tenths, normalSpec.fallbackFamily);
        com.android.a.a.k latin = fontCache.get(lookupKey);
        if (latin == null) {
            // 缓存超过限制尺量，减少 一半
            fontCache = trimCache(fontCache);
            latin = new CompatFont(lookupKey.family, lookupKey.style, size, normalSpec.fallbackFamily);
            FontKey key = new FontKey(name, style, tenths, normalSpec.fallbackFamily);
            fontCache.put(key, latin);
        }

        CompatFont chineseSpec = source.asianFamily;
        name = chineseSpec.family;
        // setFamily keeps the style and tenths set just above, so the asian lookup uses the new
        // style and the latin size.
        lookupKey.setFamily(name, chineseSpec.fallbackFamily);

        com.android.a.a.k asian = fontCache.get(lookupKey);
        if (asian == null) {
            // 缓存超过限制尺量，减少 一半
            fontCache = trimCache(fontCache);
            asian = new CompatFont(lookupKey.family, lookupKey.style, size, chineseSpec.fallbackFamily);
            FontKey key = new FontKey(name, style, tenths, chineseSpec.fallbackFamily);
            fontCache.put(key, asian);
        }

        CompatFont preserveSpec = source.reservedFamily;
        name = preserveSpec.family;
        lookupKey.setFamily(name, preserveSpec.fallbackFamily);
        com.android.a.a.k reserved = fontCache.get(lookupKey);
        if (reserved == null) {
            // 缓存超过限制尺量，减少 一半
            fontCache = trimCache(fontCache);
            reserved = new CompatFont(lookupKey.family, lookupKey.style, size, preserveSpec.fallbackFamily);
            FontKey key = new FontKey(name, style, tenths, preserveSpec.fallbackFamily);
            fontCache.put(key, reserved);
        }

        CompatFont arabSpec = source.arabFamily;
        name = arabSpec.family;
        // From here size holds the complex font's size, and both link font lookups below use it.
        size = arabSpec.getSize2D();
        int complexSize = toTenths(size);
        lookupKey.set(name, style, complexSize, arabSpec.fallbackFamily);
        com.android.a.a.k arab = fontCache.get(lookupKey);
        if (arab == null) {
            // 缓存超过限制尺量，减少 一半
            fontCache = trimCache(fontCache);
            arab = new CompatFont(lookupKey.family, lookupKey.style, size, arabSpec.fallbackFamily);
            FontKey key = new FontKey(name, style, complexSize, arabSpec.fallbackFamily);
            fontCache.put(key, arab);
        }

        com.android.a.a.k latinLink = source.secondaryFont;
        name = latinLink.getFamilyName();
        // Only the family changes, so the probe carries the new style and the complex tenths from
        // the previous set. getLinkedFont below receives the same style and size, so its own cache
        // key matches this probe.
        lookupKey.setFamily(name, null);
        com.android.a.a.k tempFont = linkFontCache.get(lookupKey);
        if (tempFont == null) {
            linkFontCache = trimCache(linkFontCache);
            tempFont = FontCache.getLinkedFont(lookupKey.family, lookupKey.style, size);
            // getLinkedFont returns null when no link font file is found or loading it throws. In
            // that case the latin font stands in and nothing is cached, so the next call tries the
            // file again.
            if (tempFont == null) {
                tempFont = latin;
            } else {
                FontKey key = new FontKey(name, style, complexSize, null);
                linkFontCache.put(key, tempFont);
            }
        }
        latinLink = tempFont;

        com.android.a.a.k asianLink = source.tertiaryFont;
        name = asianLink.getFamilyName();
        // getLinkedFont above rewrote lookupKey with the same style and tenths, so changing only
        // the family here still probes at the new style and complex size.
        lookupKey.setFamily(name, null);
        tempFont = linkFontCache.get(lookupKey);
        if (tempFont == null) {
            linkFontCache = trimCache(linkFontCache);
            tempFont = FontCache.getLinkedFont(lookupKey.family, lookupKey.style, size);
            if (tempFont == null) {
                tempFont = asian;
            } else {
                FontKey key = new FontKey(name, style, complexSize, null);
                linkFontCache.put(key, tempFont);
            }
        }
        asianLink = tempFont;
        // Unlike scaleFontSet, this goes through getFontSet, so the latin and asian fonts are
        // alias-resolved before the group is looked up.
        return FontCache.getFontSet(latin, asian, arab, reserved, latinLink, asianLink);
    }

    /** 根据段落属性和字符属性获取字体集。 */
    public static synchronized FontFamilyGroup getFontSetForAttrs(AttributeSet2 paragraphAttrs, AttributeSet2 runAttrs, STAttrStyleManager styleManager) {
        // Passes false as the clearFonts flag to every style manager query that resolveFonts
        // makes.
        return getFontSetWithManager(paragraphAttrs, runAttrs, styleManager, false);
    }

    /** 根据属性获取字体集，需要时按显示缩放比例缩放。 */
    public static synchronized FontFamilyGroup getScaledFontSet(AttributeSet2 paragraphAttrs, AttributeSet2 runAttrs, STAttrStyleManager styleManager, boolean clearFonts) {
        // With clearFonts set, the group is scaled by the manager's zoom percentage. A zoom of 150
        // scales by 1.5, so a 12 point latin font becomes 12 × 1.5 + 0.5 = 18.5.
        FontFamilyGroup fontSet = getFontSetForAttrs(paragraphAttrs, runAttrs, styleManager);
        if (clearFonts) {
            return FontCache.scaleFontSet(fontSet, styleManager.getZoomFont() / 100f);
        }
        return fontSet;
    }

    /**
     * A CompatFont is returned as is. Any other k is mapped to a CompatFont with the same family,
     * style and size and no fallback, shared through fontCache with every other lookup that uses
     * the same four values.
     */
    public static synchronized CompatFont toCommonFont(com.android.a.a.k fontSpec) {
        if (fontSpec instanceof CompatFont) {
            return (CompatFont) fontSpec;
        }
        float size = fontSpec.getSize();
        int tenths = toTenths(size);
        String name = fontSpec.getFamilyName();
        int style = fontSpec.getStyle();
        lookupKey.set(name, style, tenths, null);
        // Every put into fontCache in this class stores a CompatFont, so the cast holds for any
        // hit.
        CompatFont font = (CompatFont) fontCache.get(lookupKey);
        if (font == null) {
            // 缓存超过限制尺量，减少 一半
            fontCache = trimCache(fontCache);
            font = new CompatFont(name, style, size, null);
            FontKey key = new FontKey(name, style, tenths, null);
            fontCache.put(key, font);
        }
        return font;
    }

    /**
     * Keeps one wrapper per group, keyed by the FontFamilyGroup itself, so equal groups share a
     * wrapper. The wrapper is built only on a miss.
     */
    public static synchronized FallbackFontMetrics getFontSetWrapper(FontFamilyGroup fontSet) {
        FallbackFontMetrics metrics = fontSetWrapperCache.get(fontSet);
        if (metrics == null) {
            // 缓存超过限制尺量，减少 一半
            fontSetWrapperCache = trimCache(fontSetWrapperCache);

            metrics = new FallbackFontMetrics(fontSet);
            fontSetWrapperCache.put(fontSet, metrics);
        }
        return metrics;
    }

    /**
     * Same pattern as getFontSetWrapper, but keyed by the CompatFont.
     */
    public static synchronized ScriptFontMetrics getFontWrapper(CompatFont fontSpec) {
        ScriptFontMetrics metrics = fontWrapperCache.get(fontSpec);
        if (metrics == null) {
            // 缓存超过限制尺量，减少 一半
            fontWrapperCache = trimCache(fontWrapperCache);

            metrics = new ScriptFontMetrics(fontSpec);
            fontWrapperCache.put(fontSpec, metrics);
        }
        return metrics;
    }

    /**
     * Searches the 18-slot array front to back for an entry with this hash and size, stopping at
     * the first empty slot. A hit at position 2 or later is moved to the front by shifting the
     * entries before it back one place. A hit at position 0 or 1 is returned where it lies.
     */
    public static synchronized float[][] getMatrix (int hash, int size) {
        int len = matrixCache.length;
        int index = 0;
        do {
            MatrixCacheEntry entry = matrixCache[index];
            if (entry == null) {
                break;
            }
            if (entry.hash == hash && entry.size == size) {
                if (index > 1) {
                    // Copies positions 0..index-1 into 1..index, overwriting the hit's old slot,
                    // so no entry is duplicated or lost.
                    System.arraycopy(matrixCache, 0, matrixCache, 1, index);
                    matrixCache[0] = entry;
                }
                return entry.rows;
            }
            index += 1;
        } while (index < len);

        // On a miss with all 18 slots full, the first 17 shift back and the entry in the last slot
        // is dropped. Otherwise index is the first empty slot, so with 5 entries, positions 0 to 4
        // move to 1 to 5. The new entry always lands at position 0.
        if (index == len) {
            System.arraycopy(matrixCache, 0, matrixCache, 1, index - 1);
        } else {
            System.arraycopy(matrixCache, 0, matrixCache, 1, index);
        }
        // Holds 73 empty row references; the caller fills the rows it needs.
        float[][] rows = new float[73][];
        matrixCache[0] = new MatrixCacheEntry(hash, size, rows);

        return rows;
    }

    /** 按名称的哈希值查找缓存项，返回其 25 行的矩阵。 */
    public static synchronized float[][] getMatrixByName (String key, int size) {
        // Shares matrixCache with getMatrix, so a name whose hashCode equals a hash given to
        // getMatrix, with the same size, finds the same entry. The 25-row array is separate from
        // the 73-row one and is created on first access by name.
        int len = matrixCache.length;
        int hash = key.hashCode();
        int index = 0;
        do {
            MatrixCacheEntry entry = matrixCache[index];
            if (entry == null) {
                break;
            }
            if (entry.hash == hash && entry.size == size) {
                if (index > 1) {
                    System.arraycopy(matrixCache, 0, matrixCache, 1, index);
                    matrixCache[0] = entry;
                }
                if (entry.cachedRows == null) {
                    entry.cachedRows = new float[25][];
                }
                return entry.cachedRows;
            }
            index += 1;
        } while (index < len);

        if (index == len) {
            System.arraycopy(matrixCache, 0, matrixCache, 1, index - 1);
        } else {
            System.arraycopy(matrixCache, 0, matrixCache, 1, index);
        }
        float[][] rows = new float[73][];
        matrixCache[0] = new MatrixCacheEntry(hash, size, rows);

        // A new entry also gets the 73-row array, so a later getMatrix with this hash and size
        // reuses it.
        return matrixCache[0].cachedRows = new float[25][];
    }

    /** 返回字号在 pointSizes 中的下标，找不到时返回 -1。 */
    protected static int indexOfSize(float fontSize) {
        // Needs exact float equality: 11f gives 4, while 10.5f, or a size like 11.000001f produced
        // by arithmetic, gives -1.
        int length = pointSizes.length;
        int index = 0;
        while (index < length) {
            if (fontSize == pointSizes[index]) {
                return index;
            }
            index += 1;
        }
        return -1;
    }

    /** 获取字体对应的度量对象。 */
    public static synchronized com.android.a.a.m getFontMetrics(com.android.a.a.k fontSpec) {
        // null gives null. A k that is neither CompatFont nor FontFamilyGroup is first turned into
        // a CompatFont by toCommonFont.
        if (fontSpec != null ) {
            if (fontSpec instanceof CompatFont) {
                return FontCache.getFontWrapper((CompatFont) fontSpec);
            } else if (fontSpec instanceof FontFamilyGroup) {
                return FontCache.getFontSetWrapper((FontFamilyGroup)fontSpec);
            } else {
                return FontCache.getFontWrapper(FontCache.toCommonFont(fontSpec));
            }
        } else {
            return null;
        }
    }

    /**
     * Same lookup as getFontSet but without alias resolution. Both share fontSetCache, so a group
     * built here is returned by getFontSet for equal fonts whose names have no alias.
     */
    public static synchronized FontFamilyGroup buildFontSet(com.android.a.a.k latin, com.android.a.a.k asian, com.android.a.a.k arab,
                                                            com.android.a.a.k reserved, com.android.a.a.k latinFallback, com.android.a.a.k asianFallback) {
        fontSetLookupKey.set(latin, asian, arab, reserved, latinFallback, asianFallback);
        FontFamilyGroup fontSet = fontSetCache.get(fontSetLookupKey);
        if (fontSet == null) {
            // 缓存超过限制尺量，减少 一半
            fontSetCache = trimCache(fontSetCache);
            fontSet = new FontFamilyGroup((CompatFont) latin, (CompatFont) asian, (CompatFont) arab, (CompatFont) reserved, latinFallback, asianFallback);
            FontSetKey key = new FontSetKey(latin, asian, arab, reserved, latinFallback, asianFallback);
            fontSetCache.put(key, fontSet);
        }
        return fontSet;
    }

    /**
     * Creates one int array of pointSizes.length zeros per character in FontTables.charKeys.
     */
    private static HashMap<Character, int[]> buildCharIndexMap() {
        HashMap<Character, int[]> result = new HashMap<Character, int[]>();
        int keySize = FontTables.charKeys.length;
        int index = 0;
        while (index < keySize) {
            int[] values = new int[pointSizes.length];
            result.put(FontTables.charKeys[index], values);
            index += 1;
        }
        return result;
    }

    /**
     * Cleans and normalizes the name, keys on tenths of the size as given with no pixel
     * conversion, and uses no fallback family.
     */
    public static synchronized CompatFont getFontByName(String name, int style, float size) {
        String normalizedName = FontNameUtil.normalizeFontName(FontNameUtil.cleanName(name));
        int adjustedSize = toTenths(size);
        lookupKey.set(normalizedName, style, adjustedSize, null);

        CompatFont font = (CompatFont) fontCache.get(lookupKey);
        if (font == null) {
        	// 缓存超过限制尺量，减少 一半
            fontCache = trimCache(fontCache);
            font = new CompatFont(normalizedName, style, size, null);
            FontKey key = new FontKey(normalizedName, style, adjustedSize, null);
            fontCache.put(key, font);
        }

        return font;
    }

    /** 根据段落/字符属性与样式状态加载对应字体。 */
    private static synchronized com.android.a.a.k[] resolveFonts(AttributeSet2 paragraphAttrs, AttributeSet2 runAttrs, STAttrStyleManager styleManager, boolean clearFonts) {

		// The two attribute sets must be the TextLeafElement and TextRangeElement that the casts
		// expect. Their view attribute indexes, taken against the manager's document, are what the
		// per-index vectors remember.
		Document2 document = styleManager.getDocument();
        int paragraphID = ((TextLeafElement) paragraphAttrs).getViewAttrIndex(document);
        int charID = ((TextRangeElement) runAttrs).getViewAttrIndex(document);
        // Only runs whose paragraph has no other attributes use or feed the per-index vectors.
        // This value is passed on to loadFonts as isClearFonts.
        boolean noOtherAttr = paragraphAttrs.getOtherAttr() == null || paragraphAttrs.getOtherAttr().length == 0;

        // 优化性能，在没有使用其他属性的前提下，进行缓存相同字体
        if (noOtherAttr) {
            try {
                // Searches linearly for the first position where both indexes match; a hit fills
                // the shared fontSlots from the six vectors, matching on the two indexes only.
                // Vector.get throws ArrayIndexOutOfBoundsException for a position past a vector's
                // end, and the catch falls through to a full resolve.
                int count = latinStyleIds.size();
                for (int k = 0; k < count; k++) {
                    if (paragraphID == latinStyleIds.get(k) && charID == asiaStyleIds.get(k)) {
                        fontSlots[0] = (CompatFont) latinFonts.get(k);
                        fontSlots[1] = (CompatFont) asiaFonts.get(k);
                        fontSlots[2] = (CompatFont) complexFonts.get(k);
                        fontSlots[3] = (CompatFont) replaceFonts.get(k);
                        fontSlots[4] = latinFallbacks.get(k);
                        fontSlots[5] = asiaFallbacks.get(k);
                        return fontSlots;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // swallow and recompute
            }
        }

        // 1 = 粗体，2 = 斜体
        int pFontstyle = styleManager.isBoldForView(paragraphAttrs, runAttrs, clearFonts) ? 1 : 0;
        // Bold adds bit 1 and italic adds bit 2, so a bold italic run gets 3. The complex-script
        // style below is computed the same way from the complex-text queries.
        pFontstyle |= styleManager.isItalicForView(paragraphAttrs, runAttrs, clearFonts) ? 2 : 0;
        int pComplexTextstyle = styleManager.isBoldComplexTextForView(paragraphAttrs, runAttrs, clearFonts) ? 1 : 0;
        pComplexTextstyle |= styleManager.isItalicComplexTextForView(paragraphAttrs, runAttrs, clearFonts) ? 2 : 0;

        String latinName = styleManager.getLatinName(paragraphAttrs, runAttrs);
        String chineseName = styleManager.getAsiaName(paragraphAttrs, runAttrs);
        // Only the latin and asian names are normalized; the complex and replacement names reach
        // loadFonts exactly as the manager returns them.
        latinName = FontNameUtil.normalizeFontName(latinName);
        chineseName = FontNameUtil.normalizeFontName(chineseName);


        String mathmaticName = styleManager.getComplexTextName(paragraphAttrs, runAttrs);
        String replaceFontName = styleManager.getReplaceFontName(paragraphAttrs, runAttrs);

        // 东亚字体名按系统字体名的大小写写法对齐
        chineseName = findSystemFontName(chineseName);

        // Both sizes are in points here; loadFonts converts them with MeasureUtil.pixelsPerPoint.
        float size = styleManager.getFontSize(paragraphAttrs, runAttrs);
        float arabSize = styleManager.getFontSizeComplexText(paragraphAttrs, runAttrs);

        // A null latin name defaults to ThemeColors.fontNames[2], a null asian name to
        // ThemeColors.fontNames[0], and a null complex name to FontConstants.defaultLatinFontName.
        // The replacement name has no default.
        return loadFonts(paragraphID, charID,
                latinName == null ? ThemeColors.fontNames[2] : latinName,
                chineseName == null ? ThemeColors.fontNames[0] : chineseName,
                mathmaticName == null ? FontConstants.defaultLatinFontName : mathmaticName,
                replaceFontName,
                pFontstyle,
                pComplexTextstyle,
                size, arabSize, noOtherAttr);
    }

    /** 返回字号在 pointSizes 中的下标，找不到时返回 -1。 */
    protected static int indexOfStandardSize(float fontSize) {
        // Same search as indexOfSize: 72f gives 16 and 7f gives -1.
        float[] fontSizes = pointSizes;
        int length = fontSizes.length;
        int index = 0;
        while (index < length) {
            if (fontSize == fontSizes[index]) {
                return index;
            }
            index += 1;
        }
        return -1;
    }


    /**
     * Turns any k into a FontFamilyGroup before wrapping. A CompatFont or a converted font fills
     * all six slots, and because getFontSet is used, the latin and asian slots are alias-resolved.
     */
    public static synchronized FallbackFontMetrics wrapFont(com.android.a.a.k fontSpec) {
        FontFamilyGroup fontSet;
        if (fontSpec instanceof FontFamilyGroup) {
            fontSet = (FontFamilyGroup) fontSpec;
        } else if (fontSpec instanceof CompatFont){
            fontSet = getFontSet(fontSpec, fontSpec, fontSpec, fontSpec, fontSpec, fontSpec);
        } else {
            CompatFont spec = toCommonFont(fontSpec);
            fontSet = getFontSet(spec, spec, spec, spec, spec, spec);
        }
        return getFontSetWrapper(fontSet);
    }

    /**
     * The size is passed to getFontByName unchanged, without the pixelsPerPoint conversion that
     * getFont applies.
     */
    public static synchronized ScriptFontMetrics getFontWrapperByName(String name, int style, float size) {
        CompatFont fontSpec = getFontByName(name, style, size);
        return getFontWrapper(fontSpec);
    }

    /**
     * Maps each standard point size to 0.
     */
    private static HashMap<Float, Integer> buildSizeIndexMap() {
        HashMap<Float, Integer> result = new HashMap<Float, Integer>();
        int sizeCount = pointSizes.length;
        int index = 0;
        while (index < sizeCount) {
            result.put(pointSizes[index], 0);
            index += 1;
        }
        return result;
    }

    /** 初始化字号映射表。 */
    private static void initSizeMaps() {
        // Registers each width table under a fixed integer key in sizeWidthMaps, with a matching
        // zeroed index map in sizeIndexMaps. buildSizeMap returns null only for a null table, so
        // all eight keys are filled, and widthTableC is stored under two of them.
        HashMap<Float, Double> widthsHGB = buildSizeMap(widthTableH);
        if (widthsHGB != null) {
            sizeWidthMaps.put(766224877, widthsHGB);
            HashMap<Float, Integer> m = buildSizeIndexMap();
            sizeIndexMaps.put(766224877, m);
        }
        HashMap<Float, Double> widthsC = buildSizeMap(widthTableC);
        if (widthsC != null) {
            sizeWidthMaps.put(-1547891447, widthsC);
            HashMap<Float, Integer> m = buildSizeIndexMap();
            sizeIndexMaps.put(-1547891447, m);
        }
        HashMap<Float, Double> widthsD = buildSizeMap(widthTableD);
        if (widthsD != null) {
            sizeWidthMaps.put(-1349033639, widthsD);
            HashMap<Float, Integer> m = buildSizeIndexMap();
            sizeIndexMaps.put(-1349033639, m);
        }
        HashMap<Float, Double> widthsF = buildSizeMap(widthTableF);
        if (widthsF != null) {
            sizeWidthMaps.put(1871484359, widthsF);
            HashMap<Float, Integer> m = buildSizeIndexMap();
            sizeIndexMaps.put(1871484359, m);
        }
        HashMap<Float, Double> widthsE = buildSizeMap(widthTableE);
        if (widthsE != null) {
            sizeWidthMaps.put(-1858986692, widthsE);
            HashMap<Float, Integer> m = buildSizeIndexMap();
            sizeIndexMaps.put(-1858986692, m);
        }
        HashMap<Float, Double> widthsCpos = buildSizeMap(widthTableC);
        if (widthsCpos != null) {
            sizeWidthMaps.put(802856630, widthsCpos);
            HashMap<Float, Integer> m = buildSizeIndexMap();
            sizeIndexMaps.put(802856630, m);
        }
        HashMap<Float, Double> widthsI = buildSizeMap(widthTableI);
        if (widthsI != null) {
            sizeWidthMaps.put(499763907, widthsI);
            HashMap<Float, Integer> m = buildSizeIndexMap();
            sizeIndexMaps.put(499763907, m);
        }
        HashMap<Float, Double> widthsG = buildSizeMap(widthTableG);
        if (widthsG != null) {
            sizeWidthMaps.put(746792, widthsG);
            HashMap<Float, Integer> m = buildSizeIndexMap();
            sizeIndexMaps.put(746792, m);
        }
    }

    /**
     * Looks up linkFontCache with no fallback family. On a miss it asks FontFileParseKit for a
     * link font file and returns null without caching when there is none. Otherwise the font is
     * built from that file with k.fromFile and deriveStyleAndSize, and if that throws, the method
     * returns null.
     */
    public static synchronized com.android.a.a.k getLinkedFont(String name, int style, float size) {
        int adjustedSize = toTenths(size);
        lookupKey.set(name, style, adjustedSize, null);

        com.android.a.a.k font = linkFontCache.get(lookupKey);
        if (font == null) {
            File file = FontFileParseKit.getLinkFontFile(name);
            if (file != null) {
                try {
                	// 缓存超过限制尺量，减少 一半
                    linkFontCache = trimCache(linkFontCache);
                    font = com.android.a.a.k.fromFile(0, file).deriveStyleAndSize(style, size);
                } catch (Exception e) {
                	return font;
                }
                
                // A failure while storing the key is ignored, and the loaded font is still
                // returned.
                try {
                	FontKey key = new FontKey(name, style, adjustedSize, null);
                	linkFontCache.put(key, font);
                } catch (Exception e) {
                	// 吞掉异常
                }
                
            }
        }

        return font;
    }

    /** 切换样式管理器时清空字体缓存，再按属性构建字体集。 */
    private static synchronized FontFamilyGroup getFontSetWithManager(AttributeSet2 paragraphAttrs, AttributeSet2 runAttrs, STAttrStyleManager styleManager, boolean clearFonts) {
        // The per-index vectors hold view attribute indexes from one manager's document, so they
        // are cleared whenever a different manager arrives. The first call clears them while
        // currentManager is still null.
        if (currentManager != styleManager) {
            reset(currentManager);
            currentManager = styleManager;
        }
        com.android.a.a.k[] fontSpecs = resolveFonts(paragraphAttrs, runAttrs, styleManager, clearFonts);
        // fontSpecs is the shared fontSlots array, so its six fonts are consumed here before any
        // other call can overwrite it.
        FontFamilyGroup fontSet = buildFontSet(fontSpecs[0], fontSpecs[1], fontSpecs[2], fontSpecs[3], fontSpecs[4], fontSpecs[5]);
        // A double-line paragraph whose getDoubleline value is 2 is scaled by 0.5, so a group of
        // size 12 becomes 12 × 0.5 + 0.5 = 6.5.
        if (styleManager.getIsDobleline() && styleManager.getDoubleline(paragraphAttrs) == 2) {
            return scaleFontSet(fontSet, 0.5f);
        }
        return fontSet;
    }

    /**
     * Row i of widthTable belongs to FontTables.charKeys[i] and needs at least pointSizes.length
     * columns. The values are copied into new arrays, so the map does not share rows with the
     * source table.
     */
    private static HashMap<Character, double[]> buildCharWidthMap(double[][] widthTable) {
        if (widthTable == null) {
            return null;
        }
        HashMap<Character, double[]> result = new HashMap<Character, double[]>();
        int keySize = FontTables.charKeys.length;
        int index = 0;
        while (index < keySize) {
            double[] widths = new double[pointSizes.length];
            int j = 0;
            while (j < pointSizes.length) {
                widths[j] = widthTable[index][j];
                j += 1;
            }
            result.put(FontTables.charKeys[index], widths);
            index += 1;
        }
        return result;
    }

    /**
     * Pairs pointSizes[i] with widthTable[i]; for widthTableH, 12f maps to 17.25.
     */
    private static HashMap<Float, Double> buildSizeMap(double[] widthTable) {
        if (widthTable == null) {
            return null;
        }
        HashMap<Float, Double> result = new HashMap<Float, Double>();

        int index = 0;
        while (index < pointSizes.length) {
            result.put(pointSizes[index], widthTable[index]);
            index += 1;
        }
        return result;
    }

    /**
     * 缓存超过限制尺量，减少 一半
    */
   private synchronized static Hashtable trimCache(Hashtable cache) {
		// 缓存超过限制尺量，减少 一半
		if (cache.size() == MAX_CACHE_SIZE) {
		    // Removes the first 64 keys in the table's enumeration order, which follows hash
		    // buckets rather than insertion age. Because the callers shown trim before each new
		    // put, a table reaches 128, is cut to 64 on the next miss, and then takes the new
		    // entry. The same table object is returned, so the callers' reassignment keeps it.
		    Enumeration iterator = cache.keys();
		    int countHalf = CACHE_HALF_SIZE;
		    while (countHalf-- > 0 && iterator.hasMoreElements()) {
		        Object key = iterator.nextElement();
		        cache.remove(key);
		    }
		}
		return cache;
	}

    /**
     * 缓存超过限制尺量，减少 一半
     */
    private static void trimCache(ConcurrentHashMap cache) {
        // Same rule as the Hashtable version. ConcurrentHashMap.keys supplies the enumeration, and
        // the map is changed in place, so nothing is returned.
        if (cache.size() == MAX_CACHE_SIZE) {
            Enumeration iterator = cache.keys();
            int countHalf = CACHE_HALF_SIZE;
            while (countHalf-- > 0 && iterator.hasMoreElements()) {
                Object key = iterator.nextElement();
                cache.remove(key);
            }
        }
    }

    /**
     * Fills charWidthMaps from the FontTables tables and ColumnWidthTable.widths, each with a
     * matching zeroed map in charIndexMaps. FontTables.tableC is stored under two keys, and the
     * key 746792 that initSizeMaps fills gets no character table here.
     */
    private static void initWidthTables() {
        HashMap<Character, double[]> charWidthsHGB = buildCharWidthMap(FontTables.tableG);
        if (charWidthsHGB != null) {
            charWidthMaps.put(766224877, charWidthsHGB);
            HashMap<Character, int[]> m = buildCharIndexMap();
            charIndexMaps.put(766224877, m);
        }

        HashMap<Character, double[]> charWidthsC = buildCharWidthMap(FontTables.tableC);
        if (charWidthsC != null) {
            charWidthMaps.put(-1547891447, charWidthsC);
            HashMap<Character, int[]> m = buildCharIndexMap();
            charIndexMaps.put(-1547891447, m);
        }

        HashMap<Character, double[]> charWidthsD = buildCharWidthMap(FontTables.tableD);
        if (charWidthsD != null) {
            charWidthMaps.put(-1349033639, charWidthsD);
            HashMap<Character, int[]> m = buildCharIndexMap();
            charIndexMaps.put(-1349033639, m);
        }

        HashMap<Character, double[]> charWidthsE = buildCharWidthMap(FontTables.tableE);
        if (charWidthsE != null) {
            charWidthMaps.put(1871484359, charWidthsE);
            HashMap<Character, int[]> m = buildCharIndexMap();
            charIndexMaps.put(1871484359, m);
        }

        HashMap<Character, double[]> charWidthsF = buildCharWidthMap(FontTables.tableF);
        if (charWidthsF != null) {
            charWidthMaps.put(-1858986692, charWidthsF);
            HashMap<Character, int[]> m = buildCharIndexMap();
            charIndexMaps.put(-1858986692, m);
        }

        HashMap<Character, double[]> charWidthsCPos = buildCharWidthMap(FontTables.tableC);
        if (charWidthsCPos != null) {
            charWidthMaps.put(802856630, charWidthsCPos);
            HashMap<Character, int[]> m = buildCharIndexMap();
            charIndexMaps.put(802856630, m);
        }

        HashMap<Character, double[]> charWidthsI = buildCharWidthMap(ColumnWidthTable.widths);
        if (charWidthsI != null) {
            charWidthMaps.put(499763907, charWidthsI);
            HashMap<Character, int[]> m = buildCharIndexMap();
            charIndexMaps.put(499763907, m);
        }
    }

    /**
     * Clears all eight parallel vectors together, keeping their positions aligned; fontCache and
     * the other tables keep their entries.
     */
    public static synchronized void reset(final STAttrStyleManager document) {
        latinFonts.clear();
        asiaFonts.clear();
        complexFonts.clear();
        replaceFonts.clear();
        latinFallbacks.clear();
        asiaFallbacks.clear();
        latinStyleIds.clear();
        asiaStyleIds.clear();
    }

    /**
     * With isClearFonts true, the two indexes are appended first and each font vector gets its
     * font later in the call, so every vector grows by one. The pixel size is size ×
     * MeasureUtil.pixelsPerPoint: a factor of 2 and a size of 10.5 give 21.0 and the key 210.
     */
    private static synchronized com.android.a.a.k[] loadFonts(int paragraphID, int charID,
            String latinName, String chineseName, String mathmaticName, String replaceFontName,
            int pFontstyle, int pComplexTextstyle, float size, float arabSize, boolean isClearFonts) {
        if (isClearFonts) {
            latinStyleIds.add(new Integer(paragraphID));
            asiaStyleIds.add(new Integer(charID));
        }

    	// 字号
        float sizePixel = MeasureUtil.pixelsPerPoint * size;
        int sizeSaved = toTenths(sizePixel);

        // The latin name goes through mapFamily, while the other names use resolveAlias. With no
        // mapping, the probe is (latinName, no fallback) and the stored key passes latinName as
        // both family and fallback. FontKey drops the equal fallback, so the two keys match.
        String fallbackToLatin = FontNameUtil.mapFamily(latinName, false);
    	if (fallbackToLatin == null) {
            lookupKey.set(latinName, pFontstyle, sizeSaved, null);
    	} else {
            lookupKey.set(fallbackToLatin, pFontstyle, sizeSaved, latinName);
    	}
        com.android.a.a.k temp = fontCache.get(lookupKey);
        if (temp == null) {
            fontCache = trimCache(fontCache);
            temp = new CompatFont(lookupKey.family, lookupKey.style, sizePixel, latinName);
            FontKey key = new FontKey(lookupKey.family, pFontstyle, sizeSaved, latinName);
            fontCache.put(key, temp);
        }
        com.android.a.a.k latinFont = temp;

        fallbackToLatin = FontNameUtil.resolveAlias(chineseName);
		if (fallbackToLatin == null) {
            // setFamily keeps pFontstyle and sizeSaved, so the asian and replacement fonts use the
            // latin style and size.
            lookupKey.setFamily(chineseName, null);
		} else {
            lookupKey.setFamily(fallbackToLatin, chineseName);
		}
        temp = fontCache.get(lookupKey);
        if (temp == null) {
            fontCache = trimCache(fontCache);
            temp = new CompatFont(lookupKey.family, lookupKey.style, sizePixel, chineseName);
            FontKey key = new FontKey(lookupKey.family, pFontstyle, sizeSaved, chineseName);
            fontCache.put(key, temp);
        }
        com.android.a.a.k tempFont = temp;

        fallbackToLatin = FontNameUtil.resolveAlias(replaceFontName);
		if (fallbackToLatin == null) {
            lookupKey.setFamily(replaceFontName, null);
		} else {
            lookupKey.setFamily(fallbackToLatin, replaceFontName);
		}
        temp = fontCache.get(lookupKey);
        if (temp == null) {
            fontCache = trimCache(fontCache);
            temp = new CompatFont(lookupKey.family, lookupKey.style, sizePixel, replaceFontName);
            FontKey key = new FontKey(lookupKey.family, pFontstyle, sizeSaved, replaceFontName);
            fontCache.put(key, temp);
        }
        com.android.a.a.k altFont = temp;
        if (isClearFonts) {
        	latinFonts.add(latinFont);
        }
        // Slot layout: 0 latin, 1 asian, 2 complex, 3 replacement, 4 latin fallback, 5 asian
        // fallback.
        fontSlots[0] = latinFont;
        if (isClearFonts) {
        	asiaFonts.add(tempFont);
        }
        fontSlots[1] = tempFont;
        if (isClearFonts) {
        	replaceFonts.add(altFont);
        }
        fontSlots[3] = altFont;

        fallbackToLatin = FontNameUtil.resolveAlias(latinName);
		if (fallbackToLatin == null) {
            lookupKey.setFamily(latinName, null);
		} else {
            lookupKey.setFamily(fallbackToLatin, latinName);
		}
		if (isClearFonts) {
			latinFallbacks.add(fontSlots[0]);
		}
        // Slot 4 is the same object as slot 0, and slot 5 below is the same as slot 1, so both
        // fallbacks are the primary latin and asian fonts.
        fontSlots[4] = fontSlots[0];
        fallbackToLatin = FontNameUtil.resolveAlias(chineseName);
		if (fallbackToLatin == null) {
            lookupKey.setFamily(chineseName, null);
		} else {
            lookupKey.setFamily(fallbackToLatin, chineseName);
		}
		if (isClearFonts) {
			asiaFallbacks.add(fontSlots[1]);
		}
        fontSlots[5] = fontSlots[1];

        float complexFontSize = MeasureUtil.pixelsPerPoint * arabSize;
        float newComplexSize = complexFontSize;
        int complexSize = toTenths(newComplexSize);
        // The full set resets style and size, so the complex font uses pComplexTextstyle and the
        // complex size rather than the latin values. When an alias exists, the family is swapped
        // for it afterwards.
        lookupKey.set(mathmaticName, pComplexTextstyle, complexSize, null);
        fallbackToLatin = FontNameUtil.resolveAlias(mathmaticName);
		if (fallbackToLatin != null) {
            lookupKey.setFamily(fallbackToLatin, mathmaticName);
		}
        temp = fontCache.get(lookupKey);
        if (temp == null) {
            fontCache = trimCache(fontCache);
            temp = new CompatFont(lookupKey.family, lookupKey.style, newComplexSize, mathmaticName);
            FontKey key = new FontKey(lookupKey.family, pComplexTextstyle, complexSize, mathmaticName);
            fontCache.put(key, temp);
        }
        com.android.a.a.k arabicFont = temp;
        if (isClearFonts) {
        	complexFonts.add(arabicFont);
        }
        fontSlots[2] = arabicFont;

        // Once more than 100 runs are remembered, all eight vectors are cut to their first 50
        // entries. The oldest runs are kept and the newer ones dropped, so 101 entries become 50.
        if (latinStyleIds.size() > 100) {
        	latinFonts.setSize(50);
        	asiaFonts.setSize(50);
        	complexFonts.setSize(50);
        	replaceFonts.setSize(50);
            latinFallbacks.setSize(50);
            asiaFallbacks.setSize(50);
            latinStyleIds.setSize(50);
            asiaStyleIds.setSize(50);
        }

        // The returned array is shared; the next resolveFonts or loadFonts call overwrites its
        // slots.
        return fontSlots;
	}

    /**
     * Matches ignoring case and returns the system spelling, so "abc" becomes "ABC" when that
     * spelling is listed. The scan runs from the end, so the last matching entry wins, and an
     * unmatched name comes back unchanged.
     */
    private static String findSystemFontName(String fontName) {
        if (fontName == null) {
            return null;
        }
        for (int i = systemFonts.length - 1; i >= 0; i--) {
            if (fontName.equalsIgnoreCase(systemFonts[i])) {
                return systemFonts[i];
            }
        }
        return fontName;
    }

    /**
     * An entry is found by its pair of hash and size. rows is the 73-row array from getMatrix, and
     * cachedRows is the 25-row array from getMatrixByName, created on first use.
     */
    private static class MatrixCacheEntry {
        float[][] cachedRows;
        int hash;
        int size;
        float[][] rows;

        protected MatrixCacheEntry(int code, int len, float[][]elements) {
            this.hash = code;
            this.size = len;
            this.rows = elements;
        }
    }

    /**
     * Key over six fonts for fontSetCache. Both equals and hashCode call into every field, so no
     * field may be null when the key is used.
     */
    private static class FontSetKey {
        private com.android.a.a.k latinKey;
        private com.android.a.a.k asiaKey;
        private com.android.a.a.k complexKey;
        private com.android.a.a.k replaceKey;
        private com.android.a.a.k latinFallbackKey;
        private com.android.a.a.k asiaFallbackKey;

        public FontSetKey(com.android.a.a.k latinFont, com.android.a.a.k asiaFont, com.android.a.a.k arabFont,
                          com.android.a.a.k reservedFont, com.android.a.a.k latinFallbackFont, com.android.a.a.k asiaFallbackFont) {
            latinKey = latinFont;
            asiaKey = asiaFont;
            complexKey = arabFont;
            replaceKey = reservedFont;
            latinFallbackKey = latinFallbackFont;
            asiaFallbackKey = asiaFallbackFont;
        }

        protected void set(com.android.a.a.k latinFont, com.android.a.a.k asiaFont, com.android.a.a.k arabFont,
                           com.android.a.a.k reservedFont, com.android.a.a.k latinFallbackFont, com.android.a.a.k asiaFallbackFont) {
            latinKey = latinFont;
            asiaKey = asiaFont;
            complexKey = arabFont;
            replaceKey = reservedFont;
            latinFallbackKey = latinFallbackFont;
            asiaFallbackKey = asiaFallbackFont;
        }

        public boolean equals(Object object) {
            if (object == this) {
                return true;
            }
            if (object instanceof FontSetKey) {
                FontSetKey fontSet = (FontSetKey) object;
                return (fontSet.latinKey.equals(latinKey) && fontSet.asiaKey.equals(asiaKey)
                        && fontSet.complexKey.equals(complexKey) && fontSet.replaceKey.equals(replaceKey)
                        && fontSet.latinFallbackKey.equals(latinFallbackKey) && fontSet.asiaFallbackKey
                        .equals(asiaFallbackKey));
            } else {
                return false;
            }
        }

        public int hashCode() {
            // Folds the six hashes with multiplier 17, in field order. With every hash equal to 1
            // this gives 18, 307, 5220, 88741 and finally 1508598, so swapping two fonts usually
            // changes the hash.
            return (((((((latinKey.hashCode() * 17 + asiaKey.hashCode()) * 17 + complexKey.hashCode()) * 17 + replaceKey
                    .hashCode()) * 17 + latinFallbackKey.hashCode()) * 17 + asiaFallbackKey.hashCode())));
        }
    }

    /**
     * Mutable key for fontCache and linkFontCache. A fallback family equal to the family is stored
     * as null, so (name, name) and (name, no fallback) are the same key.
     */
    private static class FontKey {
        public String family;
        public int style;
        public int size;
        public String fallbackFamily;

        public FontKey(String family, int style, int size, String fallbackFamily) {
            this.family = family;
            this.style = style;
            this.size = size;
            if (family != null && (family.equals(fallbackFamily))) {
                this.fallbackFamily = null;
            } else {
                this.fallbackFamily = fallbackFamily;
            }
        }

        public void set(String family, int style, int size, String fallbackFamily) {
            this.family = family;
            this.style = style;
            this.size = size;
            if (family != null && family.equals(fallbackFamily)) {
                this.fallbackFamily = null;
            } else {
                this.fallbackFamily = fallbackFamily;
            }
        }

        /**
         * Changes only family and fallback, keeping the style and size from the last set.
         */
        public void setFamily(String family, String fallbackFamily) {
            this.family = family;
            if (family != null && family.equals(fallbackFamily)) {
                this.fallbackFamily = null;
            } else {
                this.fallbackFamily = fallbackFamily;
            }
        }

        public boolean equals(Object object) {
            if (object == this) {
                return true;
            }
            if (object instanceof FontKey) {
                FontKey fontKey = (FontKey) object;
                // The family must be non-null, since its equals is called. The fallback comparison
                // treats two nulls as equal.
                boolean equalsSizeStyleFamily = (size == fontKey.size && style == fontKey.style && family
                        .equals(fontKey.family));
                if (fallbackFamily != null) {
                    return (equalsSizeStyleFamily && fallbackFamily.equals(fontKey.fallbackFamily));
                } else {
                    return (equalsSizeStyleFamily && fontKey.fallbackFamily == null);
                }
            }

            return false;
        }

        public int hashCode() {
            // Example: family "a" (hash 97), style 0 and size 120 give 97 ^ 17 ^ 2040 = 1928. A
            // fallback family makes it 1928 × 31 plus the fallback's hash.
            int key = family.hashCode() ^ ((style + 1) * 17) ^ (size * 17);
            if (fallbackFamily != null) {
                return (key * 31 + fallbackFamily.hashCode());
            }
            return (key);
        }

        public String toString() {
            return "befamily: " +  fallbackFamily + "family: " + family + " style: " + style + " size: " + size;
        }
    }

    /**
     * Mutable key of four ints for colorCache.
     */
    private static class QuadKey {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        public QuadKey() {
        }

        public QuadKey(int l, int t, int r, int b) {
            left = l;
            top = t;
            right = r;
            bottom = b;
        }

        public void set(int l, int t, int r, int b) {
            left = l;
            top = t;
            right = r;
            bottom = b;
        }

        public boolean equals(Object object) {
            if (object == this) {
                return true;
            }
            if (object instanceof QuadKey) {
                QuadKey key = (QuadKey) object;
                // True only when all four fields are equal.
                return (key.left != left || key.top != top || key.right != right || key.bottom != bottom) == false;
            }
            return false;
        }

        public int hashCode() {
            // Equals 31 × (left + top + right + bottom) + 17, so (1, 2, 3, 4) and (4, 3, 2, 1)
            // both hash to 327 while remaining unequal.
            return left * 31 + 17 + top * 31 + right * 31 + bottom * 31;
        }
    }

    /**
     * Key made of a size field set from the style argument, a scale, and a widths array.
     */
    private static class StyleKey {
        private int size;
        private float scale;
        private float[] widths;

        public StyleKey(int style, float scale, float[] widths) {
            this.size = style;
            this.scale = scale;
            this.widths = widths;
        }

        public boolean equals(Object object) {
            if (object == this) {
                return true;
            }
            if (object instanceof StyleKey) {
                StyleKey styleKey = (StyleKey) object;
                boolean equalsWidth = true;
                if (styleKey.widths != null && this.widths != null) {
                    // Arrays use Object.equals, so widths match only when both keys hold the same
                    // array object. When either is null, the widths are not compared.
                    equalsWidth = styleKey.widths.equals(this.widths);
                }
                return (styleKey.size == this.size && styleKey.scale == this.scale
                        && equalsWidth);
            }
            return false;
        }

        public int hashCode() {
            // The defaultStyleKey (2, 1.0, no widths) hashes to 2000 ^ 1000 ^ 1 = 1081, where the
            // final 1 stands in for widths[0] because widths is null.
            int key = this.size * 1000 ^ (int) (this.scale * 1000f);
            return (key ^ (int) ((this.widths != null) ? this.widths[0] : 1f));
        }
    }

    // ---- the names the metrics wrappers and the text runs use ----

}
