/*
 * Keeps process-wide caches so that layout and drawing reuse fonts, font groups, metrics, strokes,
 * dash effects, shaders, rectangle shapes and shape tables instead of rebuilding them. Most
 * lookups fill a shared static probe key, query a Hashtable and, on a miss, build the object and
 * store it under a freshly created key. Tables lose 64 entries when they reach exactly 128. A font
 * group is assembled in six places, usually by a loadFontSet* method writing into the shared
 * fontArray, then getFontsFromKeys or getFontSetFromKeys, then optionally scaleFontSet.
 * Attribute-driven lookups also use a slot cache keyed by view attribute indices, which is emptied
 * whenever the style manager changes.
 */
package emo.commonkit.font;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.DashPathEffect;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.android.a.a.e_2;
import com.android.a.a.k;
import com.android.a.a.ae;
import com.android.a.a.m;
import com.android.a.a.d.a;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.commonkit.MeasureUtil;
import app.doors.AttributeTable;
import app.doors.DoorsDocument;
import emo.ebeans.ThemeColors;
import emo.interfacekit.lookup.PackedTable;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;

import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;

public class FontCache {

	/**
	 * The manager last passed to getFontSetForAttrCached or setStyleManager. A different manager
	 * empties the slot arrays, because those arrays are keyed by view attribute indices obtained
	 * through the manager.
	 */
	private static STAttrStyleManager styleManager;
	/**
	 * Created together with dirKey on the first getDirectionalFont call and never trimmed.
	 */
	private static transient Hashtable<DirKey, com.android.a.a.k> dirCache;
	private static transient DirKey dirKey;
	/**
	 * Shared probe key for fontCache and linkFontCache. It is refilled before each get, and a new
	 * FontKey is always built for put so that stored keys never change under later probes. The
	 * two-argument set keeps the previous style and size, so the order of set calls decides them.
	 */
	private static transient FontKey fontKey = new FontKey(null, 0, 0, null);
	/**
	 * Probe key for fontsCache, reused in the same way as fontKey.
	 */
	private static transient FontsKey fontsKey = new FontsKey(null, null, null, null, null, null);
	/**
	 * CompatFont entries keyed by family, style, size in tenths and fallback family. The field is
	 * reassigned from trimCache, which returns the same table.
	 */
	private static transient Hashtable<FontKey, com.android.a.a.k> fontCache = new Hashtable<FontKey, com.android.a.a.k>(32, 1.0F);
	private static transient Hashtable<FontsKey, FontFamilyGroup> fontsCache = new Hashtable<FontsKey, FontFamilyGroup>(32, 1.0F);
	/**
	 * Fonts loaded from link font files for the fifth and sixth group places, keyed like fontCache
	 * but with a null fallback family.
	 */
	private static transient Hashtable<FontKey, com.android.a.a.k> linkFontCache = new Hashtable<FontKey, com.android.a.a.k>(16, 1.0F);
	private static transient Hashtable<CompatFont, ScaledFontMetrics> fontWrapperCache = new Hashtable<CompatFont, ScaledFontMetrics>(32, 1.0F);
	private static transient Hashtable<FontFamilyGroup, CompositeFont> fontInfoCache = new Hashtable<FontFamilyGroup, CompositeFont>(32, 1.0F);
	/**
	 * Six-place result buffer returned by every loadFontSet* method. Place 0 is latin, 1 asia, 2
	 * complex, 3 reserved, and 4 and 5 are the extra places. Callers must read the entries before
	 * the next load overwrites them.
	 */
	private static com.android.a.a.k[] fontArray = new com.android.a.a.k[6];
	/**
	 * Slot arrays written by loadFontSetWithSlots and read by loadFontSetForAttr. All eight arrays
	 * share one index and one length, which ensureCapacity and resetLatinCache keep in step.
	 */
	private static com.android.a.a.k[] latinFonts = new com.android.a.a.k[100];
	private static com.android.a.a.k[] asiaFonts = new com.android.a.a.k[100];
	private static com.android.a.a.k[] complexFonts = new com.android.a.a.k[100];
	private static com.android.a.a.k[] latinSizeFonts = new com.android.a.a.k[100];
	private static com.android.a.a.k[] asiaSizeFonts = new com.android.a.a.k[100];
	private static com.android.a.a.k[] complexSizeFonts = new com.android.a.a.k[100];
	/**
	 * Despite the names, these hold the element's and the paragraph's view attribute indices that
	 * key each slot, not style flags.
	 */
	private static int[] boldStyles = new int[100];
	private static int[] italicStyles = new int[100];
	/**
	 * Index of the last slot written since the last reset; 0 after a reset.
	 */
	private static int fontCount = 0;
	/**
	 * Read once at class initialization; normalizeFontName matches names against it
	 * case-insensitively.
	 */
	private static String[] systemFontNames = FontFileParseKit.getSystemFonts();
	/**
	 * Most-recently-used list of 18 entries shared by getShapeByCode and getShapeByName. Non-null
	 * entries are packed at the front.
	 */
	static CacheEntry[] shapeCache = new CacheEntry[18];
	public static Hashtable<DashKey, com.android.a.a.e_2> dashFontCache = new Hashtable<DashKey, com.android.a.a.e_2>();
	/**
	 * Probe key shared by getPaintFont and getDashPathEffect for their two DashKey tables.
	 */
	private static DashKey dashLookupKey = new DashKey(2, 1.0F, null);
	public static Hashtable<DashKey, DashPathEffect> dashEffectCache = new Hashtable<DashKey, DashPathEffect>();
	public static Hashtable<Bitmap, Shader> shaderCache = new Hashtable<Bitmap, Shader>();
	/**
	 * Concurrent map because getRectShape runs without the class lock.
	 */
	public static ConcurrentHashMap<RectKey, com.android.a.a.ae> rectCache = new ConcurrentHashMap<RectKey, com.android.a.a.ae>();
	private static RectKey rectLookupKey = new RectKey();

	/**
	 * 将平台相关的字号，转为无关的字号
	 */
	public static int dpToPx(float fontSize) {
		// Keeps one decimal place by multiplying by ten and truncating toward zero: 12.34 and
		// 12.39 both give 123, so sizes within the same tenth share a cache key.
		return (int) (fontSize * 10.f);
	}


	/**
	 * The key is lineType, the stroke's width and the array f. On a miss the effect takes its
	 * intervals and phase from basic, not from f, so f only selects the entry. The table object
	 * itself serves as the lock.
	 */
	public final static DashPathEffect getDashPathEffect(int lineType, float[] f, com.android.a.a.e_2 basic) {
        synchronized (dashEffectCache) {
            float width = basic.getLineWidth();
            dashLookupKey.set(lineType, width, f);
            DashPathEffect effect = dashEffectCache.get(dashLookupKey);
            if (effect == null) {
                dashEffectCache = trimCache(dashEffectCache);
                DashKey key = new DashKey(lineType, width, f);
                effect = new DashPathEffect(basic.getDashArray(), basic.getDashPhase());
                dashEffectCache.put(key, effect);
            }
            return effect;
        }
    }

	/**
	 * One repeating shader per bitmap object. clearShaderCache later recycles these bitmaps.
	 */
	public final static Shader getBitmapShader(Bitmap bitmap) {
	    synchronized (shaderCache) {
            Shader shader = shaderCache.get(bitmap);
            if (shader == null) {
                shaderCache = trimCache(shaderCache);
                shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                shaderCache.put(bitmap, shader);
            }
            return shader;
        }
    }

	/**
	 * Coordinates are scaled and then truncated, so left 10.7 at scale 2 becomes 21. Rectangles
	 * that differ by less than one unit after scaling share one shape.
	 */
	public final static com.android.a.a.ae getRectShape(float left, float top, float right, float bottom, float scale) {
        int fontleft = (int) (left * scale);
        int fonttop = (int) (top * scale);
        int fontright = (int) (right * scale);
        int fontbottom = (int) (bottom * scale);
        rectLookupKey.set(fontleft, fonttop, fontright, fontbottom);
        com.android.a.a.ae rcect = rectCache.get(rectLookupKey);
        if (rcect == null) {
            trimRectCache(rectCache);
            RectKey key = new RectKey(fontleft, fonttop, fontright, fontbottom);
            rcect = new com.android.a.a.ae(fontleft, fonttop, fontright, fontbottom);
            rectCache.put(key, rcect);
        }
        return rcect;
    }

	/**
	 * Below lineType 5 a plain stroke of the given width is built and f is ignored, although it is
	 * still part of the key. Otherwise the six-argument constructor receives f as its dash array.
	 */
	public synchronized static final com.android.a.a.e_2 getPaintFont(int lineType, float lineWidth1, final float f[]) {
		dashLookupKey.set(lineType, lineWidth1, f);
		com.android.a.a.e_2 basic = dashFontCache.get(dashLookupKey);
		if (basic == null) {
			dashFontCache = trimCache(dashFontCache);
			if (lineType < 5) {
				basic = new com.android.a.a.e_2(lineWidth1);
			} else {
				basic = new com.android.a.a.e_2(lineWidth1, 0, 0, 10.0f, f, 0.0f);
			}
			DashKey key = new DashKey(lineType, lineWidth1, f);
			dashFontCache.put(key, basic);
		}
		return basic;
	}

	/**
	 * Derives a font with font.deriveWithAttributes and caches it per font, direction and
	 * attribute builder. The builder enters the key only through its hashCode.
	 */
	public static synchronized com.android.a.a.k getDirectionalFont(com.android.a.a.k font, byte direction, com.android.a.a.d.a attributeSetBuilder) {
		int atrHash;
		if (dirKey == null) {
			atrHash = attributeSetBuilder.hashCode();
			dirKey = new DirKey(font, direction, atrHash);
			dirCache = new Hashtable<DirKey, com.android.a.a.k>(24, 1.0F);
		} else {
			atrHash = attributeSetBuilder.hashCode();
			dirKey.set(font, direction, atrHash);
		}
		com.android.a.a.k fon = dirCache.get(dirKey);
		if (fon == null) {
			fon = font.deriveWithAttributes(attributeSetBuilder);
			DirKey key = new DirKey(font, direction, atrHash);
			dirCache.put(key, fon);
		}
		return fon;
	}

	/**
	 * Rounds by adding 0.5 before truncating to tenths: size 12 at scale 1.5 gives 18.5 and key
	 * size 185. The new font is built at 18.5.
	 */
	public static synchronized com.android.a.a.k getScaledFont(com.android.a.a.k fon, float scale) {
		float size = fon.getPointSize();
		size *= scale;
		size += 0.5f;
		int intSize = dpToPx(size);
		int style = fon.getStyle();
		String family = fon.getFamily();
		fontKey.set(family, style, intSize, null);
		com.android.a.a.k newFont = fontCache.get(fontKey);
		if (newFont == null) {
			fontCache = trimCache(fontCache);
			newFont = new CompatFont(family, style, size, null);
			FontKey key = new FontKey(family, style, intSize, null);
			fontCache.put(key, newFont);
		}
		return newFont;
	}

	/**
	 * Neither reads nor writes linkFontCache, although it trims that table before loading; callers
	 * store the result. Any exception from createFont or deriveFont leaves the result null.
	 */
	private static synchronized com.android.a.a.k getLinkFont(FontKey key, float size) {
		File file = FontFileParseKit.getLinkFontFile(key.family);
		com.android.a.a.k subspec = null;
		if (file != null) {
			try {
				linkFontCache = trimCache(linkFontCache);
				subspec = com.android.a.a.k.createFont(0, file).deriveFont(key.style, size);
			} catch (Exception e) {
			}
		}
		return subspec;
	}

	/**
	 * The point size becomes pixels through pixelsPerPoint; with pixelsPerPoint 2.0, size 12 gives
	 * 24.0 and key size 240. The requested family is replaced by its mapped name when there is
	 * one, and the real family goes into the key as the fallback family.
	 */
	public static synchronized CompatFont getFontByName(String family, int style, float pointSize) {
		float myPointSize = pointSize * MeasureUtil.pixelsPerPoint;
		int size = dpToPx(myPointSize);
		String befamily = FontFileParseKit.getRealFamily(family);
		String mapdfamily = FontNameUtil.mapFamily(befamily, false);
		if (mapdfamily != null)
			family = mapdfamily;
		fontKey.set(family, style, size, befamily);
		com.android.a.a.k cached = fontCache.get(fontKey);
		// Another lookup may have cached a font group under the same key; this one answers a
		// single font, so it keeps its own entry then.
		CompatFont newFont = cached instanceof CompatFont ? (CompatFont) cached : null;
		if (newFont == null) {
			fontCache = trimCache(fontCache);
			newFont = new CompatFont(family, style, myPointSize, befamily);
			FontKey key = new FontKey(family, style, size, befamily);
			fontCache.put(key, newFont);
		}
		return newFont;
	}

	/**
	 * Width tables keyed by family hash and style. clearCaches does not touch this table.
	 */
	private static Hashtable<Long, float[][]> widthTables = new Hashtable<Long, float[][]>();

	/**
	 * 字符宽度表（大小 50 时的宽度），按字体名的 hashCode 与字形共用；按字符高字节分行，
	 * 行由使用者按 FontNameUtil.blockSizes 分配。
	 */
	public static synchronized float[][] getWidthsByHash(int familyHash, int style) {
		// The family hash fills the high 32 bits and the style the low 32, so hash 5 with style 1
		// gives 0x0000000500000001.
		Long key = Long.valueOf(((long) familyHash << 32) | (style & 0xFFFFFFFFL));
		float[][] table = widthTables.get(key);
		if (table == null) {
			// One null row per entry of FontNameUtil.blockSizes.
			table = new float[FontNameUtil.blockSizes.length][];
			widthTables.put(key, table);
		}
		return table;
	}

	public static float[][] getWidthsByName(String family, int style) {
		return getWidthsByHash(family == null ? 0 : family.hashCode(), style);
	}

	/**
	 * 同族字体换字形与磅值，同 getFontByName（磅值按 pixelsPerPoint 换成像素）。
	 */
	public static com.android.a.a.k deriveFont(com.android.a.a.k font, int style, float pointSize) {
		// Only the family of font is kept; its own style and size are replaced by the arguments.
		return getFontByName(font.getFamily(), style, pointSize);
	}

	/**
	 * 按像素大小取字体（四舍五入到整像素），同 getFontByPixelSize。
	 */
	public static com.android.a.a.k getFontBySize(String family, int style, float pixelSize) {
		// Math.round gives 11.5 → 12 and 11.49 → 11.
		return getFontByPixelSize(family, style, Math.round(pixelSize));
	}

	/**
	 * 字体的组合度量：字体组取其自身的，单个字体按各文种都用它组成字体组后再取。
	 */
	public static CompositeFont getFontMetrics(com.android.a.a.k font) {
		if (font == null) {
			return null;
		}
		// A single font fills all six places, so getFontsFromKeys casts it to CompatFont and
		// throws ClassCastException for any other type.
		FontFamilyGroup fonts = font instanceof FontFamilyGroup ? (FontFamilyGroup) font
				: getFontsFromKeys(font, font, font, font, font, font);
		return getFontInfo(fonts);
	}

	public static CompositeFont getFontMetrics(String family, int style, float pointSize) {
		return getFontMetrics(getFontByName(family, style, pointSize));
	}

	/**
	 * The key size is the pixel size itself, not multiplied by ten as dpToPx does elsewhere. The
	 * font is built with that integer as its size.
	 */
	public static synchronized com.android.a.a.k getFontByPixelSize(String family, int style, int absoluteSize) {
		String befamily = FontFileParseKit.getRealFamily(family);
		String mapdfamily = FontNameUtil.mapFamily(befamily, false);
		if (mapdfamily != null)
			family = mapdfamily;
		fontKey.set(family, style, absoluteSize, befamily);
		com.android.a.a.k newFont = fontCache.get(fontKey);
		if (newFont == null) {
			fontCache = trimCache(fontCache);
			newFont = new CompatFont(family, style, absoluteSize, befamily);
			FontKey key = new FontKey(family, style, absoluteSize, befamily);
			fontCache.put(key, newFont);
		}
		return newFont;
	}

	/**
	 * Reads the style's short attribute list from the document's record cache and builds the group
	 * from it as getFontSetFromAttrs does.
	 */
	public static synchronized FontFamilyGroup getFontByStyleId(int paraStyleId, DoorsDocument doc) {
		AttributeTable attrTable = doc.getRecordCache();
		short[] styleAttributes = attrTable.getShorts(268435470, paraStyleId);
		return getFontSetFromAttrs(styleAttributes, doc);
	}
	
	/**
	 * First swaps the latin and asia fonts for CompatFonts of their mapped families when
	 * lookupMappedFamily finds one, keeping style and size. The group is then looked up by all six
	 * fonts. The first four must be CompatFont instances for the cast, and all six must be
	 * non-null because FontsKey calls equals and hashCode on each.
	 */
	public static synchronized FontFamilyGroup getFontsFromKeys(com.android.a.a.k latin, com.android.a.a.k asia, com.android.a.a.k complex, com.android.a.a.k latinSize, com.android.a.a.k asiaSize, com.android.a.a.k complexSize) {
		String family = latin.getFamily();
		family = FontNameUtil.lookupMappedFamily(family);
		if (family != null) {
			latin = getCompatFontByName(family, latin.getStyle(), latin.getPointSize());
		}
		family = asia.getFamily();
		family = FontNameUtil.lookupMappedFamily(family);
		if (family != null) {
			asia = getCompatFontByName(family, asia.getStyle(), asia.getPointSize());
		}
		fontsKey.set(latin, asia, complex, latinSize, asiaSize, complexSize);
		FontFamilyGroup fontSet = fontsCache.get(fontsKey);
		if (fontSet == null) {
			fontsCache = trimCache(fontsCache);
			fontSet = new FontFamilyGroup((CompatFont) latin, (CompatFont) asia, (CompatFont) complex, (CompatFont) latinSize, asiaSize, complexSize);
			FontsKey key = new FontsKey(latin, asia, complex, latinSize, asiaSize, complexSize);
			fontsCache.put(key, fontSet);
		}
		return fontSet;
	}

	/**
	 * Rebuilds each place at renderSize with the group's overall style; the arab place also takes
	 * that style rather than its own. Sizes are keyed in tenths through dpToPx.
	 */
	public static synchronized FontFamilyGroup getScaledFontSet(FontFamilyGroup fonts, float renderSize) {
		int size = dpToPx(renderSize);
		int style = fonts.getStyle();
		String family;
		family = fonts.normalFamily.family;
		fontKey.set(family, style, size, fonts.normalFamily.fallbackFamily);
		com.android.a.a.k latinFont = fontCache.get(fontKey);
		if (latinFont == null) {
			fontCache = trimCache(fontCache);
			latinFont = new CompatFont(fontKey.family, fontKey.style, renderSize, fonts.normalFamily.fallbackFamily);
			FontKey key = new FontKey(family, style, size, fonts.normalFamily.fallbackFamily);
			fontCache.put(key, latinFont);
		}
		family = fonts.asianFamily.family;
		fontKey.set(family, style, size, fonts.asianFamily.fallbackFamily);
		com.android.a.a.k asiaFont = fontCache.get(fontKey);
		if (asiaFont == null) {
			fontCache = trimCache(fontCache);
			asiaFont = new CompatFont(fontKey.family, fontKey.style, renderSize, fonts.asianFamily.fallbackFamily);
			FontKey key = new FontKey(family, style, size, fonts.asianFamily.fallbackFamily);
			fontCache.put(key, asiaFont);
		}
		family = fonts.reservedFamily.family;
		fontKey.set(family, style, size, fonts.reservedFamily.fallbackFamily);
		com.android.a.a.k complexFont = fontCache.get(fontKey);
		if (complexFont == null) {
			fontCache = trimCache(fontCache);
			complexFont = new CompatFont(fontKey.family, fontKey.style, renderSize, fonts.reservedFamily.fallbackFamily);
			FontKey key = new FontKey(family, style, size, fonts.reservedFamily.fallbackFamily);
			fontCache.put(key, complexFont);
		}
		family = fonts.arabFamily.family;
		fontKey.set(family, style, size, fonts.arabFamily.fallbackFamily);
		com.android.a.a.k complexSizeFont = fontCache.get(fontKey);
		if (complexSizeFont == null) {
			fontCache = trimCache(fontCache);
			complexSizeFont = new CompatFont(fontKey.family, fontKey.style, renderSize, fonts.arabFamily.fallbackFamily);
			FontKey key = new FontKey(family, style, size, fonts.arabFamily.fallbackFamily);
			fontCache.put(key, complexSizeFont);
		}
		// fontKey.set(s, null) keeps the style and size from the arab lookup just above, which are
		// the group's. When no link font file exists, the latin font stands in and nothing is
		// cached, so the file is looked for again on the next call.
		String s = fonts.secondaryFont.getFamily();
		fontKey.set(s, null);
		com.android.a.a.k font = linkFontCache.get(fontKey);
		if (font == null) {
			linkFontCache = trimCache(linkFontCache);
			font = getLinkFontByName(fontKey.family, fontKey.style, renderSize);
			if (font == null) {
				font = latinFont;
			} else {
				FontKey key = new FontKey(s, style, size, null);
				linkFontCache.put(key, font);
			}
		}
		String s2 = fonts.tertiaryFont.getFamily();
		fontKey.set(s2, null);
		com.android.a.a.k font2 = linkFontCache.get(fontKey);
		if (font2 == null) {
			linkFontCache = trimCache(linkFontCache);
			font2 = getLinkFontByName(fontKey.family, fontKey.style, renderSize);
			if (font2 == null) {
				font2 = asiaFont;
			} else {
				FontKey key2 = new FontKey(s2, style, size, null);
				linkFontCache.put(key2, font2);
			}
		}
		// The arab-based font goes third and the reserved one fourth, the same order scaleFontSet
		// uses.
		return getFontsFromKeys(latinFont, asiaFont, complexSizeFont, complexFont, font, font2);
	}

	/**
	 * Applies the new style to every place. The latin, asia and reserved places take
	 * normalFamily's size, and the arab place and the link fonts take the arab family's own size.
	 */
	public static synchronized FontFamilyGroup getStyledFontSet(FontFamilyGroup fonts, int style) {
		float sizefontsize = fonts.normalFamily.getSize();
		int size = dpToPx(sizefontsize);
		String family;
		family = fonts.normalFamily.family;
		fontKey.set(family, style, size, fonts.normalFamily.fallbackFamily);
		com.android.a.a.k latinFont = fontCache.get(fontKey);
		if (latinFont == null) {
			fontCache = trimCache(fontCache);
			latinFont = new CompatFont(fontKey.family, fontKey.style, sizefontsize, fonts.normalFamily.fallbackFamily);
			FontKey key = new FontKey(family, style, size, fonts.normalFamily.fallbackFamily);
			fontCache.put(key, latinFont);
		}
		family = fonts.asianFamily.family;
		fontKey.set(family, style, size, fonts.asianFamily.fallbackFamily);
		com.android.a.a.k asiaFont = fontCache.get(fontKey);
		if (asiaFont == null) {
			fontCache = trimCache(fontCache);
			asiaFont = new CompatFont(fontKey.family, fontKey.style, sizefontsize, fonts.asianFamily.fallbackFamily);
			FontKey key = new FontKey(family, style, size, fonts.asianFamily.fallbackFamily);
			fontCache.put(key, asiaFont);
		}
		family = fonts.reservedFamily.family;
		fontKey.set(family, style, size, fonts.reservedFamily.fallbackFamily);
		com.android.a.a.k complexFont = fontCache.get(fontKey);
		if (complexFont == null) {
			fontCache = trimCache(fontCache);
			complexFont = new CompatFont(fontKey.family, fontKey.style, sizefontsize, fonts.reservedFamily.fallbackFamily);
			FontKey key = new FontKey(family, style, size, fonts.reservedFamily.fallbackFamily);
			fontCache.put(key, complexFont);
		}
		// 不修改相对大小
		float sizefontsize2 = fonts.arabFamily.getSize();
		int sizefontsize2_int = dpToPx(sizefontsize2);
		family = fonts.arabFamily.family;
		fontKey.set(family, style, sizefontsize2_int, fonts.arabFamily.fallbackFamily);
		com.android.a.a.k complexSizeFont = fontCache.get(fontKey);
		if (complexSizeFont == null) {
			fontCache = trimCache(fontCache);
			complexSizeFont = new CompatFont(fontKey.family, fontKey.style, sizefontsize2, fonts.arabFamily.fallbackFamily);
			FontKey key = new FontKey(family, style, sizefontsize2_int, fonts.arabFamily.fallbackFamily);
			fontCache.put(key, complexSizeFont);
		}
		String s = fonts.secondaryFont.getFamily();
		fontKey.set(s, null);
		com.android.a.a.k font = linkFontCache.get(fontKey);
		if (font == null) {
			linkFontCache = trimCache(linkFontCache);
			font = getLinkFontByName(fontKey.family, fontKey.style, sizefontsize2);
			if (font == null) {
				font = latinFont;
			} else {
				FontKey key = new FontKey(s, style, sizefontsize2_int, null);
				linkFontCache.put(key, font);
			}
		}
		String s2 = fonts.tertiaryFont.getFamily();
		fontKey.set(s2, null);
		com.android.a.a.k font2 = linkFontCache.get(fontKey);
		if (font2 == null) {
			linkFontCache = trimCache(linkFontCache);
			font2 = getLinkFontByName(fontKey.family, fontKey.style, sizefontsize2);
			if (font2 == null) {
				font2 = asiaFont;
			} else {
				FontKey key2 = new FontKey(s2, style, sizefontsize2_int, null);
				linkFontCache.put(key2, font2);
			}
		}
		return getFontsFromKeys(latinFont, asiaFont, complexSizeFont, complexFont, font, font2);
	}

	/**
	 * Replaces only the latin place with newFamily, at normalFamily's size and the group's style;
	 * the other five places are taken from the group unchanged.
	 */
	public static synchronized FontFamilyGroup getFontSetByName(FontFamilyGroup fontset, String newFamily) {
		int style = fontset.getStyle();
		float renderSize = fontset.normalFamily.getSize();
		int size = dpToPx(renderSize);
		fontKey.set(newFamily, style, size, null);
		com.android.a.a.k latinFont = fontCache.get(fontKey);
		if (latinFont == null) {
			fontCache = trimCache(fontCache);
			latinFont = new CompatFont(newFamily, style, renderSize, null);
			FontKey key = new FontKey(newFamily, style, size, null);
			fontCache.put(key, latinFont);
		}
		return getFontsFromKeys(latinFont, fontset.asianFamily, fontset.arabFamily, fontset.reservedFamily, fontset.secondaryFont, fontset.tertiaryFont);
	}

	/**
	 * Never applies zoom, since it passes false to buildFontSet.
	 */
	public static synchronized FontFamilyGroup getFontSetForAttr(AttributeSet2 element, AttributeSet2 paragraph, STAttrStyleManager attributeStyleManager) {
		return buildFontSet(element, paragraph, attributeStyleManager, false);
	}

	/**
	 * Sets the style manager whose view attribute indices the slot cache is keyed by; null drops
	 * the cached manager. A change of manager empties the slot cache as in getFontSetForAttrCached.
	 */
	public static synchronized void setStyleManager(STAttrStyleManager stm) {
		STAttrStyleManager oldStyleManager = styleManager;
		if (oldStyleManager != stm) {
			resetLatinCache(oldStyleManager);
			styleManager = stm;
		}
	}

	/**
	 * Changing the manager empties the slot arrays before loading, because slot keys come from
	 * that manager's document.
	 */
	public static synchronized FontFamilyGroup getFontSetForAttrCached(AttributeSet2 element, AttributeSet2 paragraph, STAttrStyleManager stm, boolean isZoomEnabled) {
		STAttrStyleManager oldStyleManager = styleManager;
		if (oldStyleManager != stm) {
			resetLatinCache(oldStyleManager);
			styleManager = stm;
		}
		com.android.a.a.k[] fonts = loadFontSetForAttr(element, paragraph, stm, isZoomEnabled);
		FontFamilyGroup fontset = getFontSetFromKeys(fonts[0], fonts[1], fonts[2], fonts[3], fonts[4], fonts[5]);
		// Double-line text at value 2 gets half size. Through scaleFontSet a 12 pt group becomes
		// 12 × 0.5 + 0.5 = 6.5.
		if (stm.getIsDobleline() && stm.getDoubleline(element) == 2) {
			fontset = scaleFontSet(fontset, 0.5f);
		}
		return fontset;
	}

	/**
	 * isPrinting is forwarded as the zoom flag of getFontSetForAttrCached. The display zoom is
	 * applied afterwards as getZoomFont / 100, so 150 scales by 1.5.
	 */
	public static synchronized FontFamilyGroup getFontSetForAttrZoomed(AttributeSet2 element, AttributeSet2 paragraph, AttributeStyleManager attributeStyleManager, boolean isZoomEnabled, boolean isPrinting) {
		FontFamilyGroup fontset = getFontSetForAttrCached(element, paragraph, attributeStyleManager, isPrinting);
		if (isZoomEnabled) {
			float scale = attributeStyleManager.getZoomFont() / 100.0F;
			return scaleFontSet(fontset, scale);
		} else {
			return fontset;
		}
	}

	public static synchronized FontFamilyGroup getFontSetForSizes(STAttrStyleManager styleManager, AttributeSet2 paragraph, AttributeSet2 styleAttrInfo, float fontSize) {
        // The latin name is kept only when it equals "Lucida Sans"; any other name becomes
        // ThemeColors.fontNames[2].
        String latin = styleManager.getLatinName(paragraph, styleAttrInfo);
        String api = ThemeColors.fontNames[2];
        if (!"Lucida Sans".equals(latin)) {
            latin = api;
        }
        com.android.a.a.k latinSpec = getNormalizedFont(latin, 0, fontSize);
        com.android.a.a.k asiaSpec = getNormalizedFont("\u5b8b\u4f53", 0, fontSize);
        com.android.a.a.k arabSpec = getNormalizedFont(FontConstants.defaultLatinFontName, 0, fontSize);
        // The reserved place repeats the latin font unless the paragraph names a font that
        // FontNameUtil.isReplaceFont accepts.
        String reserved = styleManager.getReplaceFontName(paragraph, styleAttrInfo);
        com.android.a.a.k reservedSpec = latinSpec;
        if (reserved != null && FontNameUtil.isReplaceFont(reserved)) {
            reservedSpec = getNormalizedFont(reserved, 0, fontSize);
        }
        // The fifth and sixth places repeat the latin and asia fonts.
        return getFontsFromKeys(latinSpec, asiaSpec, arabSpec, reservedSpec, latinSpec, asiaSpec);
    }

	public static synchronized FontFamilyGroup getFontSetForStyleId(STAttrStyleManager styleManager, AttributeSet2 paragraph, AttributeSet2 styleAttrInfo, int styleId) {
		// Works on a copy of the style's attributes, so the style itself is not changed by the
		// setters below.
		SimpleAttributeSet styleAttr = new SimpleAttributeSet(styleManager.getStyle(styleManager.getStyleIndexByID(styleId)));
		String latin = styleManager.getLatinName(paragraph, styleAttrInfo);
		if ("Lucida Sans".equals(latin)) {
			styleManager.setLatinName(styleAttr, latin);
		}
		String reserved = styleManager.getReplaceFontName(paragraph, styleAttrInfo);
		if (reserved != null && FontNameUtil.isReplaceFont(reserved)) {
			styleManager.setReplaceFontName(styleAttr, reserved);
		}
		return getFontSetForAttr(styleAttr, styleAttr, styleManager);
	}

	public static synchronized FontFamilyGroup getFontSetForStyleIdWithLayout(STAttrStyleManager styleManager, AttributeSet2 paragraph, AttributeSet2 styleAttrInfo, LayoutContext layoutContext, int styleId) {
		SimpleAttributeSet styleAttr = new SimpleAttributeSet(styleManager.getStyle(styleManager.getStyleIndexByID(styleId)));
		String latin = styleManager.getLatinName(paragraph, styleAttrInfo);
		if ("Lucida Sans".equals(latin)) {
			styleManager.setLatinName(styleAttr, latin);
		}
		if (layoutContext.textModel.contentKind == 27) { // choice: the context's box kind, as its caller TextRunView3:646 reads kind 27 (PhoneticRun:152 the same)
			// Set after the Lucida copy above, so for this kind the fallback family overrides it
			// in both the latin and asia places.
			styleManager.setLatinName(styleAttr, ThemeColors.fontFamilyFallback);
			styleManager.setAsiaName(styleAttr, ThemeColors.fontFamilyFallback);
		}
		String reserved = styleManager.getReplaceFontName(paragraph, styleAttrInfo);
		if (reserved != null && FontNameUtil.isReplaceFont(reserved)) {
			styleManager.setReplaceFontName(styleAttr, reserved);
		}
		return getFontSetForAttr(styleAttr, styleAttr, styleManager);
	}

	public static synchronized FontFamilyGroup getFontSetFromStyle(AttributeStyleManager attributeStyleManager, int styleId, SimpleAttributeSet paragraphAttrInfo) {
		SimpleAttributeSet styleAttr = new SimpleAttributeSet(attributeStyleManager.getStyle(attributeStyleManager.getStyleIndexByID(styleId)));
		if (paragraphAttrInfo != null) {
			// The paragraph attributes are merged into the style copy, which then serves as both
			// element and paragraph.
			AttributeTextBuilder.mergeAttributes(styleAttr, paragraphAttrInfo);
		}
		return getFontSetForAttr(styleAttr, styleAttr, attributeStyleManager);
	}

	public static synchronized FontFamilyGroup getFontSetFromAttrs(final short[] attributes, DoorsDocument doc) {
		AttributeTable attrTable = doc.getRecordCache();
		// Reads four flag values; a lookup result of Integer.MIN_VALUE is treated as 0.
		int bold = PackedTable.lookup(attributes, -306);
		bold = bold == Integer.MIN_VALUE ?  0 : bold;
		int italic = PackedTable.lookup(attributes, -305);
		italic = italic == Integer.MIN_VALUE ? 0 : italic;
		int zh_bold = PackedTable.lookup(attributes, -284);
		zh_bold = zh_bold == Integer.MIN_VALUE ? 0 : zh_bold;
		int zh_italic = PackedTable.lookup(attributes, -283);
		zh_italic = zh_italic == Integer.MIN_VALUE ? 0 : zh_italic;

		// Only the low bit of each flag counts. Bold adds 1 and italic adds 2, so bold 1 with
		// italic 3 gives style 3, and bold 2 with italic 0 gives 0.
		int style = 0;
		if ((bold & 1) == 1) {
			style |= 1;
		}
		if ((italic & 1) == 1) {
			style |= 2;
		}
		int complex_style = 0;
		if ((zh_bold & 1) == 1) {
			complex_style |= 1;
		}
		if ((zh_italic & 1) == 1) {
			complex_style |= 2;
		}
		String latin = ThemeColors.fontNames[2];
		String asia = ThemeColors.fontNames[0];
		String complex = FontConstants.defaultLatinFontName;
		String reserved = ThemeColors.fontNames[2];

		// A non-negative index is looked up as a name string in the record table; a negative one
		// keeps the default name set above.
		int latinIndex = PackedTable.lookup(attributes, 106);
		if (latinIndex >= 0) {
			latin = (String) attrTable.getObjectAt(536870972, latinIndex);
		}
		int asiaIndex = PackedTable.lookup(attributes, 107);
		if (asiaIndex >= 0) {
			asia = (String) attrTable.getObjectAt(536870972, asiaIndex);
		}
		int complexIndex = PackedTable.lookup(attributes, 108);
		if (complexIndex >= 0) {
			complex = (String) attrTable.getObjectAt(536870972, complexIndex);
		}
		int reserveIndex = PackedTable.lookup(attributes, 109);
		if (reserveIndex >= 0) {
			reserved = (String) attrTable.getObjectAt(536870972, reserveIndex);
		}

		int fontSize = PackedTable.lookup(attributes, -304);
		// Stored sizes are in thousandths: 10500 gives 10.5. A negative value, including an absent
		// one, gives 12.
		float dfontSize = fontSize < 0 ? 12.0f : ((float) fontSize) / 1000.0f;
		int dfontsizecs = PackedTable.lookup(attributes, -302);
		float sizecs = dfontsizecs < 0 ? 12.0f : ((float) dfontsizecs / 1000.0f);
		com.android.a.a.k[] keys = loadFontSetByName(latin, asia, complex, reserved, style, complex_style, dfontSize, sizecs);
		return getFontsFromKeys(keys[0], keys[1], keys[2], keys[3], keys[4], keys[5]);
	}

	/**
	 * One CompositeFont per group, using the group itself as the key.
	 */
	public static synchronized CompositeFont getFontInfo(FontFamilyGroup fonts) {
		CompositeFont compositeFont = fontInfoCache.get(fonts);
		if (compositeFont == null) {
			fontInfoCache = trimCache(fontInfoCache);
			compositeFont = new CompositeFont(fonts);
			fontInfoCache.put(fonts, compositeFont);
		}
		return compositeFont;
	}

	/**
	 * A CompatFont is returned as it is; any other font is rebuilt as a CompatFont with its
	 * family, style and size and no fallback family.
	 */
	public static synchronized CompatFont getEntryFont(com.android.a.a.k font) {
		if (font instanceof CompatFont) {
			return (CompatFont) font;
		}
		float pointSize = font.getPointSize();
		int size = dpToPx(pointSize);
		String family = font.getFamily();
		int style = font.getStyle();
		fontKey.set(family, style, size, null);
		com.android.a.a.k newFont = fontCache.get(fontKey);
		if (newFont == null) {
			fontCache = trimCache(fontCache);
			newFont = new CompatFont(family, style, pointSize, null);
			FontKey key = new FontKey(family, style, size, null);
			fontCache.put(key, newFont);
		}
		return (CompatFont) newFont;
	}

	/**
	 * The metrics of one font of a group, as getFontWrapper gives them.
	 */
	public static ScaledFontMetrics getFontInfo(CompatFont font) {
		return getFontWrapper(font);
	}

	/**
	 * One ScaledFontMetrics per CompatFont, using the font itself as the key.
	 */
	public static synchronized ScaledFontMetrics getFontWrapper(CompatFont compatFont) {
		ScaledFontMetrics fqFontWrapper = fontWrapperCache.get(compatFont);
		if (fqFontWrapper == null) {
			fontWrapperCache = trimCache(fontWrapperCache);
			fqFontWrapper = new ScaledFontMetrics(compatFont);
			fontWrapperCache.put(compatFont, fqFontWrapper);
		}
		return fqFontWrapper;
	}

	/**
	 * Trims only when the size is exactly 128. It then removes the first 64 keys in the table's
	 * enumeration order, which follows hashing rather than age, leaving 64. The same table is
	 * returned, so callers' reassignments keep the same object.
	 */
	public static synchronized Hashtable trimCache(Hashtable hashtable) {
		if (hashtable.size() == 128) {
			int count = 8 * 8;
			Enumeration keys = hashtable.keys();
			while (count-- > 0 && keys.hasMoreElements()) {
				hashtable.remove(keys.nextElement());
			}
		}
		return hashtable;
	}

	/**
	 * Same rule as trimCache for the rectangle map, without the class lock.
	 */
	private static void trimRectCache(ConcurrentHashMap table) {
        if (table.size() == 128) {
            int count = 8 * 8;
            Enumeration keys = table.keys();
            while (count-- > 0 && keys.hasMoreElements()) {
                table.remove(keys.nextElement());
            }
        }
    }

	/**
	 * Empties the four main font tables, the script and kerning tables of FontFileParseKit and
	 * FontNameUtil's cache, and drops the shared transform and the style manager.
	 */
	public static synchronized void clearCaches() {
		fontCache.clear();
		fontsCache.clear();
		fontWrapperCache.clear();
		fontInfoCache.clear();
		if (FontFileParseKit.scriptTable != null) {
			FontFileParseKit.scriptTable.clear();
		}
		if (FontFileParseKit.kerningValueTable != null) {
			FontFileParseKit.kerningValueTable.clear();
		}

		if (FontGraphics.ANTICLOCKWISE_SHEAR_AT != null) {
			FontGraphics.ANTICLOCKWISE_SHEAR_AT = null;
		}

		// With the manager dropped, the next non-null manager given to setStyleManager or
		// getFontSetForAttrCached resets the slot arrays.
		if (styleManager != null) {
			styleManager = null;
		}
		FontNameUtil.clearCache();
	}

	/**
	 * Grows all eight slot arrays together in steps of 100 and copies the first fontCount entries.
	 */
	private static void ensureCapacity(int needToAdd) {
		if (needToAdd <= 0) {
			return;
		}
		int oldLength = boldStyles.length;
		if (fontCount + needToAdd >= oldLength) {
			// With fontCount 99, needToAdd 1 and length 100: 99 + 1 − 100 = 0, 0/100 + 1 = 1, so
			// newSize = 200.
			int newSize = oldLength + 100 * ((fontCount + needToAdd - oldLength) / 100 + 1);
			com.android.a.a.k[] lf = new com.android.a.a.k[newSize];
			System.arraycopy(latinFonts, 0, lf, 0, fontCount);
			latinFonts = lf;
			com.android.a.a.k[] af = new com.android.a.a.k[newSize];
			System.arraycopy(asiaFonts, 0, af, 0, fontCount);
			asiaFonts = af;
			com.android.a.a.k[] cf = new com.android.a.a.k[newSize];
			System.arraycopy(complexFonts, 0, cf, 0, fontCount);
			complexFonts = cf;
			com.android.a.a.k[] lsf = new com.android.a.a.k[newSize];
			System.arraycopy(latinSizeFonts, 0, lsf, 0, fontCount);
			latinSizeFonts = lsf;
			com.android.a.a.k[] asf = new com.android.a.a.k[newSize];
			System.arraycopy(asiaSizeFonts, 0, asf, 0, fontCount);
			asiaSizeFonts = asf;
			com.android.a.a.k[] csf = new com.android.a.a.k[newSize];
			System.arraycopy(complexSizeFonts, 0, csf, 0, fontCount);
			complexSizeFonts = csf;
			int[] bs = new int[newSize];
			System.arraycopy(boldStyles, 0, bs, 0, fontCount);
			boldStyles = bs;
			int[] is = new int[newSize];
			System.arraycopy(italicStyles, 0, is, 0, fontCount);
			italicStyles = is;
		}
	}

	/**
	 * The argument is not read. Every slot is emptied and fontCount returns to 0.
	 */
	public static synchronized void resetLatinCache(STAttrStyleManager stm) {
		Arrays.fill(latinFonts, null);
		Arrays.fill(asiaFonts, null);
		Arrays.fill(complexFonts, null);
		Arrays.fill(latinSizeFonts, null);
		Arrays.fill(asiaSizeFonts, null);
		Arrays.fill(complexSizeFonts, null);
		Arrays.fill(boldStyles, 0);
		Arrays.fill(italicStyles, 0);
		fontCount = 0;
	}
	
	/**
	 * A generic family is true only for "Droid Sans Fallback". An unmapped non-null name answers
	 * FontMetrics' isProportional, or false when FontMetrics has no entry for it; null gives
	 * false.
	 */
	public final static boolean isDroidSansFallback(String family){
		String mappedFamily = mapGenericFamily(family);
		if(mappedFamily == null && family != null){
			FontMetrics fm = FontMetrics.forFontName(family);
            return fm != null ? fm.isProportional() : false;
		}
		return mappedFamily != null && mappedFamily.equalsIgnoreCase("DroidSansFallback");
	}

	/**
	 * Loads the six places into fontArray. When isZoom is true it also records them in a new slot
	 * under the boldStyle/italicStyle pair, so loadFontSetForAttr can reuse them.
	 */
	private static synchronized com.android.a.a.k[] loadFontSetWithSlots(int boldStyle, int italicStyle, String family, String asiaFamily, String complexFamily, String reservedFamily, int fontStyle, int complexFontStyle, float fontSize, float sizecs, boolean isZoom) {
		if (isZoom) {
			ensureCapacity(1);
			// Advances fontCount first, so after a reset the first slot written is 1.
			int last = ++fontCount;
			boldStyles[last] = boldStyle;
			italicStyles[last] = italicStyle;
		}

		float zoomsize = fontSize * MeasureUtil.pixelsPerPoint;
		int size = dpToPx(zoomsize);
		// The latin family is mapped with mapFamily(…, false) and the others with true. When
		// mapped, the key uses the mapped name with the original name as fallback family.
		String mapdfamily = FontNameUtil.mapFamily(family, false);
		if (mapdfamily == null)
			fontKey.set(family, fontStyle, size, null);
		else
			fontKey.set(mapdfamily, fontStyle, size, family);
		com.android.a.a.k latinFont = fontCache.get(fontKey);
		if (latinFont == null) {
			fontCache = trimCache(fontCache);
			latinFont = new CompatFont(fontKey.family, fontStyle, zoomsize, family);
			FontKey key = new FontKey(fontKey.family, fontStyle, size, family);
			fontCache.put(key, latinFont);
		}
		if (isZoom)
			latinFonts[fontCount] = latinFont;
		fontArray[0] = latinFont;

		// The two-argument set keeps fontStyle and size from the latin lookup, so the asia and
		// reserved places share the latin style and size.
		mapdfamily = FontNameUtil.mapFamily(asiaFamily, true);
		if (mapdfamily == null)
			fontKey.set(asiaFamily, null);
		else
			fontKey.set(mapdfamily, asiaFamily);
		com.android.a.a.k asiaFont = fontCache.get(fontKey);
		if (asiaFont == null) {
			fontCache = trimCache(fontCache);
			asiaFont = new CompatFont(fontKey.family, fontKey.style, zoomsize, asiaFamily);
			FontKey key = new FontKey(fontKey.family, fontStyle, size, asiaFamily);
			fontCache.put(key, asiaFont);
		}
		if (isZoom)
			asiaFonts[fontCount] = asiaFont;
		fontArray[1] = asiaFont;

		mapdfamily = FontNameUtil.mapFamily(reservedFamily, true);
		if (mapdfamily == null)
			fontKey.set(reservedFamily, null);
		else
			fontKey.set(mapdfamily, reservedFamily);
		com.android.a.a.k reservedFont = fontCache.get(fontKey);
		if (reservedFont == null) {
			fontCache = trimCache(fontCache);
			reservedFont = new CompatFont(fontKey.family, fontKey.style, zoomsize, reservedFamily);
			FontKey key = new FontKey(fontKey.family, fontStyle, size, reservedFamily);
			fontCache.put(key, reservedFont);
		}
		if (isZoom)
			latinSizeFonts[fontCount] = reservedFont;
		fontArray[3] = reservedFont;

		mapdfamily = FontNameUtil.mapFamily(family, true);
		if (mapdfamily == null)
			fontKey.set(family, null);
		else
			fontKey.set(mapdfamily, family);
		// The fifth and sixth places reuse the latin and asia fonts already found.
		com.android.a.a.k latinSmallFont = fontArray[0];
		if (isZoom)
			asiaSizeFonts[fontCount] = latinSmallFont;
		fontArray[4] = latinSmallFont;

		mapdfamily = FontNameUtil.mapFamily(asiaFamily, true);
		if (mapdfamily == null)
			fontKey.set(asiaFamily, null);
		else
			fontKey.set(mapdfamily, asiaFamily);
		com.android.a.a.k asiaSmallFont = fontArray[1];
		if (isZoom)
			complexSizeFonts[fontCount] = asiaSmallFont;
		fontArray[5] = asiaSmallFont;

		// The complex place has its own style and size: sizecs is converted through pixelsPerPoint
		// and tenths like the main size.
		float sizecszoomSize = sizecs * MeasureUtil.pixelsPerPoint;
		int sizecsSize = dpToPx(sizecszoomSize);
		fontKey.set(complexFamily, complexFontStyle, sizecsSize, null);
		mapdfamily = FontNameUtil.mapFamily(complexFamily, true);
		if(mapdfamily != null){
			fontKey.set(mapdfamily, complexFamily);
		}
		com.android.a.a.k complexFont = fontCache.get(fontKey);
		if (complexFont == null) {
			fontCache = trimCache(fontCache);
			complexFont = new CompatFont(fontKey.family, fontKey.style, sizecszoomSize, complexFamily);
			FontKey key = new FontKey(fontKey.family, complexFontStyle, sizecsSize, complexFamily);
			fontCache.put(key, complexFont);
		}
		if (isZoom)
			complexFonts[fontCount] = complexFont;
		fontArray[2] = complexFont;

		// Past 100 slots, slots 50 to fontCount are cleared and counting restarts at 50. With
		// fontCount 101, slots 50–101 are emptied and slots below 50 are kept.
		if (fontCount > 100) {
			int count = fontCount + 1;
			Arrays.fill(latinFonts, 50, count, null);
			Arrays.fill(asiaFonts, 50, count, null);
			Arrays.fill(complexFonts, 50, count, null);
			Arrays.fill(latinSizeFonts, 50, count, null);
			Arrays.fill(asiaSizeFonts, 50, count, null);
			Arrays.fill(complexSizeFonts, 50, count, null);
			Arrays.fill(boldStyles, 50, count, 0);
			Arrays.fill(italicStyles, 50, count, 0);
			fontCount = 50;
		}
		return fontArray;
	}
	/**
	 * Same place layout as loadFontSetWithSlots, with no slot recording. The asia, reserved and
	 * complex places are mapped through lookupMappedFamily.
	 */
	private static synchronized com.android.a.a.k[] loadFontSetByName(String latinFamily, String asiaFamily, String complexFamily, String reservedFamily, int latinFontStyle, int complexFontStyle, float fontSize, float sizecs) {
		float zoomsize = fontSize * MeasureUtil.pixelsPerPoint;
		int size = dpToPx(zoomsize);

		String mapdfamily = FontNameUtil.mapFamily(latinFamily, false);
		
		if (mapdfamily == null)
			fontKey.set(latinFamily, latinFontStyle, size, null);
		else
			fontKey.set(mapdfamily, latinFontStyle, size, latinFamily);
		com.android.a.a.k latinFont = fontCache.get(fontKey);
		if (latinFont == null) {
			fontCache = trimCache(fontCache);
			latinFont = new CompatFont(fontKey.family, latinFontStyle, zoomsize, latinFamily);
			FontKey key = new FontKey(fontKey.family, latinFontStyle, size, latinFamily);
			fontCache.put(key, latinFont);
		}
		fontArray[0] = latinFont;

		// The asia and reserved keys keep latinFontStyle and size from the latin lookup because of
		// the two-argument set.
		mapdfamily = FontNameUtil.lookupMappedFamily(asiaFamily);
		if (mapdfamily == null)
			fontKey.set(asiaFamily, null);
		else
			fontKey.set(mapdfamily, asiaFamily);
		com.android.a.a.k asiaFont = fontCache.get(fontKey);
		if (asiaFont == null) {
			fontCache = trimCache(fontCache);
			asiaFont = new CompatFont(fontKey.family, fontKey.style, zoomsize, asiaFamily);
			FontKey key = new FontKey(fontKey.family, latinFontStyle, size, asiaFamily);
			fontCache.put(key, asiaFont);
		}
		fontArray[1] = asiaFont;

		mapdfamily = FontNameUtil.lookupMappedFamily(reservedFamily);
		if (mapdfamily == null)
			fontKey.set(reservedFamily, null);
		else
			fontKey.set(mapdfamily, reservedFamily);
		com.android.a.a.k reservedFont = fontCache.get(fontKey);
		if (reservedFont == null) {
			fontCache = trimCache(fontCache);
			reservedFont = new CompatFont(fontKey.family, fontKey.style, zoomsize, reservedFamily);
			FontKey key = new FontKey(fontKey.family, latinFontStyle, size, reservedFamily);
			fontCache.put(key, reservedFont);
		}
		fontArray[3] = reservedFont;

		// The fifth and sixth places are link fonts for the latin and asia families, loaded by
		// getLinkFont. When no file yields a font they fall back to places 0 and 1, and the
		// fallback is not cached.
		fontKey.set(latinFamily, null);
		com.android.a.a.k names = linkFontCache.get(fontKey);
		if (names == null) {
			names = getLinkFont(fontKey, zoomsize);
			if (names == null) {
				names = fontArray[0];
			} else {
				FontKey key = new FontKey(latinFamily, latinFontStyle, size, null);
				linkFontCache.put(key, names);
			}
		}
		fontArray[4] = names;

		fontKey.set(asiaFamily, null);
		names = linkFontCache.get(fontKey);
		if (names == null) {
			names = getLinkFont(fontKey, zoomsize);
			if (names == null) {
				names = fontArray[1];
			} else {
				FontKey key = new FontKey(asiaFamily, latinFontStyle, size, null);
				linkFontCache.put(key, names);
			}

		}
		fontArray[5] = names;

		float sizecszoomSize = sizecs * MeasureUtil.pixelsPerPoint;
		int sizecsSize = dpToPx(sizecszoomSize);
		fontKey.set(complexFamily, complexFontStyle, sizecsSize, null);
		mapdfamily = FontNameUtil.lookupMappedFamily(complexFamily);
		if (mapdfamily != null) {
			fontKey.set(mapdfamily, complexFamily);
		}
		com.android.a.a.k complexFont = fontCache.get(fontKey);
		if (complexFont == null) {
			fontCache = trimCache(fontCache);
			complexFont = new CompatFont(fontKey.family, fontKey.style, sizecszoomSize, complexFamily);
			FontKey key = new FontKey(fontKey.family, complexFontStyle, sizecsSize, complexFamily);
			fontCache.put(key, complexFont);
		}
		fontArray[2] = complexFont;
		return fontArray;
	}

	/**
	 * keyOne and keyTwo identify an entry. cells holds 73 rows for code lookups, and extraCells,
	 * allocated lazily, holds 25 rows for name lookups.
	 */
	private static class CacheEntry {
		float[][] cells;
		float[][] extraCells;
		int keyOne;
		int keyTwo;

		protected CacheEntry(int shapeType, int styleCode, float[][] data) {
			keyOne = shapeType;
			keyTwo = styleCode;
			cells = data;
		}
	}

	/**
	 * Looks up the shape cache; a hit beyond the second slot is moved to the front,
	 * a miss inserts a new entry at the front.
	 */
	public static synchronized float[][] getShapeByCode(int shapeType, int shapeStyleCode) {
		CacheEntry[] cacheHead;
		CacheEntry prev;
		CacheEntry cacheEntry;
		CacheEntry entry;
		int index;

		int len = shapeCache.length;
		for (index = 0; index < len && (cacheEntry = shapeCache[index]) != null; index++) {
			if (cacheEntry.keyOne == shapeType && cacheEntry.keyTwo == shapeStyleCode) {
				if (index <= 1) {
					return cacheEntry.cells;
				}
				CacheEntry[] cs1 = shapeCache;
				System.arraycopy(cs1, 0, cs1, 1, index);
				cacheHead = shapeCache;
				prev = cacheEntry;
				cacheHead[0] = prev;
				return cacheEntry.cells;
			}
		}

		// A full list drops its last entry by shifting only the first 17; otherwise the shift
		// fills the first empty slot.
		if (index == len) {
			CacheEntry[] cs = shapeCache;
			System.arraycopy(cs, 0, cs, 1, index - 1);
		} else {
			CacheEntry[] cs = shapeCache;
			System.arraycopy(cs, 0, cs, 1, index);
		}
		entry = new CacheEntry(shapeType, shapeStyleCode, new float[73][]);
		cacheHead = shapeCache;
		prev = entry;
		cacheHead[0] = prev;
		return entry.cells;
	}

	/**
	 * Same move-to-front rule as getShapeByCode, keyed by the name's hashCode and the int. It
	 * returns the entry's 25-row extra table, created on first use. Entries are shared with code
	 * lookups whose keys hold the same two numbers.
	 */
	public synchronized static float[][] getShapeByName(String shapename, int name) {
		CacheEntry[] cacheHead;
		CacheEntry prev;
		CacheEntry cacheEntry;
		CacheEntry entry;
		int index;

		int len = shapeCache.length;
		int number = shapename.hashCode();
		for (index = 0; index < len && (cacheEntry = shapeCache[index]) != null; index++) {

			if (cacheEntry.keyOne == number && cacheEntry.keyTwo == name) {
				if (index <= 1) {
					if (cacheEntry.extraCells == null) {
						cacheEntry.extraCells = new float[25][];
					}

					return cacheEntry.extraCells;
				}

				CacheEntry[] cs1 = shapeCache;
				System.arraycopy(cs1, 0, cs1, 1, index);
				cacheHead = shapeCache;
				prev = cacheEntry;
				cacheHead[0] = prev;
				if (cacheEntry.extraCells == null) {
					cacheEntry.extraCells = new float[25][];
				}

				return cacheEntry.extraCells;
			}
		}

		if (index == len) {
			CacheEntry[] cs = shapeCache;
			System.arraycopy(cs, 0, cs, 1, index - 1);
		} else {
			CacheEntry[] cs = shapeCache;
			System.arraycopy(cs, 0, cs, 1, index);
		}

		entry = new CacheEntry(number, name, new float[73][]);
		cacheHead = shapeCache;
		prev = entry;
		cacheHead[0] = prev;
		entry.extraCells = new float[25][];
		return entry.extraCells;
	}

	/**
	 * Typefaces loaded from font files, keyed by family name; clearCaches does not empty it.
	 */
	private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

	/**
	 * 获得字体
	 */
	public static Typeface getTypeface(String fontFamily, int style) {
		String genericFont = mapGenericFamily(fontFamily);
		if (genericFont != null) {
			int myStyle;
			switch (style) {
			case 0: {
				myStyle = Typeface.NORMAL;
				break;
			}
			case 1: {
				myStyle = Typeface.BOLD;
				break;
			}
			case 2: {
				myStyle = Typeface.ITALIC;
				break;
			}
			case 3: {
				myStyle = Typeface.BOLD_ITALIC;
				break;
			}
			default:
				return Typeface.DEFAULT;
			}
			return Typeface.create(genericFont, myStyle);
		}
		if (fontFamily != null) {
			// Three family hashes select typefaces from SymbolFontMapper; any other family is read
			// from its file path.
			switch (fontFamily.hashCode()) {
			case -1803656776:
				return SymbolFontMapper.getGreekTypeface();
			case 1862291946:
				return SymbolFontMapper.getDingbatTypeface();
			case -723146697:
				return SymbolFontMapper.getArrowTypeface();
			default:
				if (typefaceCache.get(fontFamily) != null) {
					return typefaceCache.get(fontFamily);
				} else {
					String path = (String) FontFileParseKit.familyCache.get(fontFamily);
					// Only an existing file is loaded and cached; an unknown family or missing
					// file gives Typeface.DEFAULT without caching, so the lookup repeats next
					// time.
					if (path != null && new File(path).exists()) {
						Typeface tf = Typeface.createFromFile(path);
						typefaceCache.put(fontFamily, tf);
						return tf;
					}
				}
				break;

			}
		}
		return Typeface.DEFAULT;
	}

	/**
	 * Cleans the name and resolves its alias, converts points to pixels through pixelsPerPoint,
	 * and keys by the mapped family with the real family as fallback.
	 */
	public static synchronized com.android.a.a.k getNormalizedFont(String fontFamily, int style, float pointSize) {
		fontFamily = FontNameUtil.cleanName(fontFamily);
		fontFamily = FontNameUtil.resolveAlias(fontFamily);
		float myPointSize = pointSize * MeasureUtil.pixelsPerPoint;
		int size = dpToPx(myPointSize);
		String befamily = FontFileParseKit.getRealFamily(fontFamily);
		String mapdfamily = FontNameUtil.lookupMappedFamily(befamily);
		if (mapdfamily != null)
			fontFamily = mapdfamily;
		fontKey.set(fontFamily, style, size, befamily);
		com.android.a.a.k newFont = fontCache.get(fontKey);
		if (newFont == null) {
			fontCache = trimCache(fontCache);
			newFont = new CompatFont(fontFamily, style, myPointSize, befamily);
			FontKey key = new FontKey(fontFamily, style, size, befamily);
			fontCache.put(key, newFont);
		}
		return newFont;
	}

	/**
	 * 获得字体计数接口
	 */
	public synchronized static com.android.a.a.m getMetricsFor(com.android.a.a.k font) {
		if (font != null) {
			if (font instanceof CompatFont) {
				return getFontWrapper((CompatFont) font);
			} else if (font instanceof FontFamilyGroup) {
				return getFontInfo((FontFamilyGroup) font);
			} else {
				return getFontWrapper(getEntryFont(font));
			}
		} else {
			return null;
		}
	}

	/**
	 * Same as getFontsFromKeys without remapping latin and asia, with the same cast and non-null
	 * rules.
	 */
	public static synchronized FontFamilyGroup getFontSetFromKeys(com.android.a.a.k latin, com.android.a.a.k asia, com.android.a.a.k complex, com.android.a.a.k latinSize, com.android.a.a.k asiaSize, com.android.a.a.k complexSize) {
		fontsKey.set(latin, asia, complex, latinSize, asiaSize, complexSize);
		FontFamilyGroup fontSet = fontsCache.get(fontsKey);
		if (fontSet == null) {
			fontsCache = trimCache(fontsCache);
			fontSet = new FontFamilyGroup((CompatFont) latin, (CompatFont) asia, (CompatFont) complex, (CompatFont) latinSize, asiaSize, complexSize);
			FontsKey key = new FontsKey(latin, asia, complex, latinSize, asiaSize, complexSize);
			fontsCache.put(key, fontSet);
		}
		return fontSet;
	}

	/**
	 * Up to 13 pt, 0.5 is added after scaling: 12 at 0.5 gives 6.5. Above 13 it is not: 20 at 0.5
	 * gives 10.0.
	 */
	public static synchronized FontFamilyGroup scaleFontSet(FontFamilyGroup fonts, float scale) {
		float size;
		if (fonts.getPointSize() <= 13) {
			size = fonts.getPointSize() * scale + 0.5f;
		} else {
			size = fonts.getPointSize() * scale;
		}
		int intSize = dpToPx(size);
		CompatFont latinFont = fonts.normalFamily;
		int style = latinFont.getStyle();
		String family = latinFont.getFamily();
		fontKey.set(family, style, intSize, fonts.normalFamily.fallbackFamily);
		com.android.a.a.k latinFontSpec = fontCache.get(fontKey);
		if (latinFontSpec == null) {
			fontCache = trimCache(fontCache);
			latinFontSpec = new CompatFont(fontKey.family, fontKey.style, size, latinFont.fallbackFamily);
			FontKey key = new FontKey(fontKey.family, style, intSize, latinFont.fallbackFamily);
			fontCache.put(key, latinFontSpec);
		}
		family = fonts.asianFamily.getFamily();
		// The asian and reserved keys keep the latin style and intSize, so all three places get
		// the same style and size.
		fontKey.set(family, fonts.asianFamily.fallbackFamily);
		com.android.a.a.k asianFontSpec = fontCache.get(fontKey);
		if (asianFontSpec == null) {
			fontCache = trimCache(fontCache);
			asianFontSpec = new CompatFont(fontKey.family, fontKey.style, size, fonts.asianFamily.fallbackFamily);
			FontKey key = new FontKey(fontKey.family, style, intSize, fonts.asianFamily.fallbackFamily);
			fontCache.put(key, asianFontSpec);
		}
		family = fonts.reservedFamily.getFamily();
		fontKey.set(family, fonts.reservedFamily.fallbackFamily);
		com.android.a.a.k reservedFontSpec = fontCache.get(fontKey);
		if (reservedFontSpec == null) {
			fontCache = trimCache(fontCache);
			reservedFontSpec = new CompatFont(fontKey.family, fontKey.style, size, fonts.reservedFamily.fallbackFamily);
			FontKey key = new FontKey(fontKey.family, style, intSize, fonts.reservedFamily.fallbackFamily);
			fontCache.put(key, reservedFontSpec);
		}
		CompatFont complexSizeFont = fonts.arabFamily;
		family = complexSizeFont.getFamily();
		int complexStyle = complexSizeFont.getStyle();
		// The arab place keeps its own style and always adds 0.5: 10 at 1.5 gives 15.5.
		float complexSizeFontsize = complexSizeFont.getPointSize() * scale + 0.5f;
		int complexSize = dpToPx(complexSizeFontsize);
		fontKey.set(family, complexStyle, complexSize, complexSizeFont.fallbackFamily);
		com.android.a.a.k complexSizeFontSpec = fontCache.get(fontKey);
		if (complexSizeFontSpec == null) {
			fontCache = trimCache(fontCache);
			complexSizeFontSpec = new CompatFont(fontKey.family, fontKey.style, complexSizeFontsize, complexSizeFont.fallbackFamily);
			FontKey key = new FontKey(fontKey.family, complexStyle, complexSize, complexSizeFont.fallbackFamily);
			fontCache.put(key, complexSizeFontSpec);
		}
		// The fifth and sixth places repeat the scaled latin and asian fonts.
		return getFontSetFromKeys(latinFontSpec, asianFontSpec, complexSizeFontSpec, reservedFontSpec, latinFontSpec, asianFontSpec);
	}

	/**
	 * newFamily fills both the latin and the asia places; the other four places come from the
	 * group.
	 */
	public static synchronized FontFamilyGroup scaleFontSetByName(FontFamilyGroup fonts, String newFamily) {
		int style = fonts.getStyle();
		float renderSize = fonts.normalFamily.getSize();
		int size = dpToPx(renderSize);
		fontKey.set(newFamily, style, size, null);
		com.android.a.a.k latinFont = fontCache.get(fontKey);
		if (latinFont == null) {
			fontCache = trimCache(fontCache);
			latinFont = new CompatFont(newFamily, style, renderSize, null);
			FontKey key = new FontKey(newFamily, style, size, null);
			fontCache.put(key, latinFont);
		}
		return getFontsFromKeys(latinFont, latinFont, fonts.arabFamily, fonts.reservedFamily, fonts.secondaryFont, fonts.tertiaryFont);
	}

	/**
	 * Always loads with false as the zoom flag and applies getZoomFont / 100 only when
	 * isZoomEnabled is set.
	 */
	public static synchronized FontFamilyGroup getFontSetZoomed(AttributeSet2 element, AttributeSet2 paragraph, STAttrStyleManager attributeStyleManager, boolean isZoomEnabled) {
		FontFamilyGroup fontset = getFontSetForAttrCached(element, paragraph, attributeStyleManager, false);
		if (isZoomEnabled) {
			float scale = attributeStyleManager.getZoomFont() / 100.0F;
			return scaleFontSet(fontset, scale);
		} else {
			return fontset;
		}
	}

	/**
	 * A name matching a system font case-insensitively is returned in the system spelling. When
	 * user fonts exist, a name containing one of five fixed substrings is replaced by a fixed full
	 * name; otherwise it is returned unchanged, and null stays null.
	 */
	private static String normalizeFontName(String name) {
		if (name == null) {
			return null;
		}
		int idx = systemFontNames.length - 1;
		while (idx >= 0) {
			if (name.equalsIgnoreCase(systemFontNames[idx])) {
				return systemFontNames[idx];
			}
			idx--;
		}
		if (FontFileParseKit.userFontNames.size() > 0) {
			if (name.indexOf("楷体") >= 0)
				name = "国标楷体-GB/T 2312";
			else if (name.indexOf("宋体") >= 0)
				name = "国标宋体-GB/T 2312";
			else if (name.indexOf("仿宋") >= 0)
				name = "国标仿宋-GB/T 2312";
			else if (name.indexOf("黑体") >= 0)
				name = "国标黑体-GB/T 2312";
			else if (name.indexOf("小标宋") >= 0)
				name = "国标小标宋-GB/T 2312";
		}
		return name;
	}

	/**
	 * Each cached shader's bitmap is recycled, so callers must not draw with those bitmaps
	 * afterwards.
	 */
	public static void clearShaderCache() {
		for (Bitmap bitmap : shaderCache.keySet()) {
			bitmap.recycle();
		}
		shaderCache.clear();
	}

	/**
	 * Maps several family aliases, ignoring case, to "serif", "sans-serif", "monospace" or
	 * "DroidSansFallback"; any other name or null gives null.
	 */
	private final static String mapGenericFamily(String family) {

		if (family != null) {
			if (family.equalsIgnoreCase("Droid Serif") || family.equalsIgnoreCase("Serif") || family.equalsIgnoreCase("TimesRoman")) {
				return "serif";
			}
			if (family.equalsIgnoreCase("Droid Sans") || family.equalsIgnoreCase("SansSerif") || family.equalsIgnoreCase("Helvetica")) {
				return "sans-serif";
			}
			if (family.equalsIgnoreCase("Droid Sans Mono") || family.equalsIgnoreCase("Monospaced") || family.equalsIgnoreCase("Courier")) {
				return "monospace";
			}
			if (family.equalsIgnoreCase("Droid Sans Fallback")) {
				return "DroidSansFallback";
			}
		}
		return null;
	}

	/**
	 * Looks up linkFontCache by the size in tenths, or loads and caches the font from its link
	 * file. With no file or a failed load it returns null without caching, so the file lookup
	 * repeats.
	 */
	public static synchronized com.android.a.a.k getLinkFontByName(String family, int style, float pointSize) {
		int zoomSize = dpToPx(pointSize);
		fontKey.set(family, style, zoomSize, null);
		com.android.a.a.k fontSpec = linkFontCache.get(fontKey);
		if (fontSpec == null) {
			File file = FontFileParseKit.getLinkFontFile(family);
			try {
				if (file != null) {
					linkFontCache = trimCache(linkFontCache);
					fontSpec = com.android.a.a.k.createFont(0, file).deriveFont(style, pointSize);
					FontKey key = new FontKey(family, style, zoomSize, null);
					linkFontCache.put(key, fontSpec);
				}
			} catch (Exception e) {
			}
		}
		return fontSpec;
	}

	public static synchronized ScaledFontMetrics getFontWrapperByName(String family, int style, float pointSize) {
		CompatFont spec = getCompatFontByName(family, style, pointSize);
		return getFontWrapper(spec);
	}

	/**
	 * Group key compared by the equals of all six fonts, so each place must be non-null.
	 */
	public static class FontsKey {
		private com.android.a.a.k latin;
		private com.android.a.a.k asia;
		private com.android.a.a.k complex;
		private com.android.a.a.k latinSize;
		private com.android.a.a.k asiaSize;
		private com.android.a.a.k complexSize;

		public FontsKey(com.android.a.a.k latin, com.android.a.a.k asia, com.android.a.a.k complex, com.android.a.a.k latinSize, com.android.a.a.k asiaSize, com.android.a.a.k complexSize) {
			this.latin = latin;
			this.asia = asia;
			this.complex = complex;
			this.latinSize = latinSize;
			this.asiaSize = asiaSize;
			this.complexSize = complexSize;
		}

		protected void set(com.android.a.a.k latin, com.android.a.a.k asia, com.android.a.a.k complex, com.android.a.a.k latinSize, com.android.a.a.k asiaSize, com.android.a.a.k complexSize) {
			this.latin = latin;
			this.asia = asia;
			this.complex = complex;
			this.latinSize = latinSize;
			this.asiaSize = asiaSize;
			this.complexSize = complexSize;
		}

		@Override
		public boolean equals(Object that) {
			if (that == this) {
				return true;
			}
			if ((that instanceof FontsKey)) {
				FontsKey other = (FontsKey) that;
				if (other.latin.equals(this.latin) && other.asia.equals(this.asia) && other.complex.equals(this.complex) && other.latinSize.equals(this.latinSize) && other.asiaSize.equals(this.asiaSize) && other.complexSize.equals(this.complexSize)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public int hashCode() {
			// Polynomial hash with base 17 over the six fonts in place order, so swapping two
			// places usually changes it.
			int p = 17;
			int h = this.latin.hashCode();
			h = h * p + this.asia.hashCode();
			h = h * p + this.complex.hashCode();
			h = h * p + this.latinSize.hashCode();
			h = h * p + this.asiaSize.hashCode();
			h = h * p + this.complexSize.hashCode();
			return h;
		}
	}

	/**
	 * Key of dirCache: a font, a direction byte and an attribute hash.
	 */
	public static class DirKey {

		com.android.a.a.k font;

		byte charDir;

		int hash;

		public DirKey(com.android.a.a.k font, byte charDir, int hash) {
			this.font = font;
			this.charDir = charDir;
			this.hash = hash;
		}

		public void set(com.android.a.a.k font, byte charDir, int hash) {
			this.font = font;
			this.charDir = charDir;
			this.hash = hash;
		}

		@Override
		public boolean equals(Object that) {
			if (that == this) {
				return true;
			}
			if ((that instanceof DirKey)) {
				DirKey other = (DirKey) that;
				if (other.font.equals(this.font) && other.charDir == this.charDir && other.hash == this.hash) {
					return true;
				}
			}
			return false;
		}

		@Override
		public int hashCode() {
			int p = 17;
			int h = this.font.hashCode();
			h = h * p + this.charDir;
			h = h * p + hash;
			return h;
		}

		@Override
		public String toString() {
			return ("DirKey: [ font: " + font.toString() + ", charDir: " + (int) charDir);
		}
	}

	/**
	 * Cache key of family, style, size in tenths and an optional fallback family (befamily).
	 */
	public static class FontKey {
		public String befamily;
		public String family;
		public int style;
		public int size;

		public FontKey(String family, int style, int size, String befamily) {
			this.family = family;
			this.style = style;
			this.size = size;
			// A fallback equal to the family is stored as null, so (A, A) and (A, null) keys are
			// equal.
			if (family != null && family.equals(befamily)) {
				this.befamily = null;
			} else {
				this.befamily = befamily;
			}
		}

		public void set(String family, int style, int size, String befamily) {
			this.family = family;
			this.style = style;
			this.size = size;
			if (family != null && family.equals(befamily)) {
				this.befamily = null;
			} else {
				this.befamily = befamily;
			}
		}

		/**
		 * Changes only the family and fallback; style and size stay from the previous set.
		 */
		public void set(String family, String befamily) {
			this.family = family;
			if (family != null && family.equals(befamily)) {
				this.befamily = null;
			} else {
				this.befamily = befamily;
			}
		}

		@Override
		public boolean equals(Object that) {
			if (that == this) {
				return true;
			}
			if ((that instanceof FontKey)) {
				FontKey other = (FontKey) that;
				// Equal when size, style and family match and both fallbacks are null or both are
				// equal strings.
				boolean equals = (other.size == size) && (other.style == style) && family.equals(other.family) ? true : false;
				if (this.befamily != null) {
					return equals && this.befamily.equals(other.befamily);
				} else {
					return equals && other.befamily == null;
				}

			}
			return false;
		}

		@Override
		public int hashCode() {
			int p = 17;
			// With a fallback, the base hash is multiplied by 31 and the fallback's hash added;
			// equal keys hash alike because a fallback equal to the family has already been
			// dropped.
			int h = family.hashCode() ^ ((style + 1) * p) ^ (size * p);
			if (befamily != null) {
				return ((h * 31) + befamily.hashCode());
			} else {
				return h;
			}
		}

		@Override
		public String toString() {
			return ("befamily: " + befamily + "family: " + family + " style: " + style + " size: " + size);
		}
	}

	private static class RectKey {
		int left;
		int top;
		int right;
		int bottom;

		public RectKey() {
		}

		public RectKey(int left, int top, int right, int bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}

		public void set(int left, int top, int right, int bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}

		@Override
		public boolean equals(Object that) {
			if (that == this) {
				return true;
			}
			if (that instanceof RectKey) {
				RectKey other = (RectKey) that;
				return other.left == left && other.top == top && other.right == right && other.bottom == bottom;
			}
			return false;
		}

		@Override
		public int hashCode() {
			// Equals 31 × (left + top + right + bottom) + 17, so (1, 2, 3, 4) and (4, 3, 2, 1)
			// both hash to 327; equals still tells them apart.
			return left * 31 + 17 + top * 31 + right * 31 + bottom * 31;
		}
	}

	/**
	 * Key for strokes and dash effects. Dash arrays compare by content, and two null arrays are
	 * equal.
	 */
	private static class DashKey {
		private int lineType;
		private float width;
		private float[] dashes;

		public DashKey(int lineType, float width, float[] dashes) {
			this.lineType = lineType;
			this.width = width;
			this.dashes = dashes;
		}

		public void set(int lineType, float width, float[] dashes) {
			this.lineType = lineType;
			this.width = width;
			this.dashes = dashes;
		}

		@Override
		public boolean equals(Object that) {
			if (that == this) {
				return true;
			}
			if (that instanceof DashKey) {
				DashKey other = (DashKey) that;
				boolean sameDashes;
				if (other.dashes != null && dashes != null) {
					sameDashes = Arrays.equals(other.dashes, dashes);
				} else {
					sameDashes = other.dashes == null && dashes == null;
				}
				return other.lineType == lineType && other.width == width && sameDashes;
			}
			return false;
		}

		@Override
		public int hashCode() {
			// Only the first dash value enters the hash. Type 2, width 1.0 and no dashes give 2000
			// ^ 1000 = 1080, then 1080 ^ 1 = 1081.
			int h = lineType * 1000 ^ (int) (width * 1000.0F);
			return h ^ (int) (dashes != null ? dashes[0] : 1.0F);
		}
	}

	/**
	 * A CompatFont, or any font turned into one through getEntryFont, fills all six places before
	 * the group's CompositeFont is fetched.
	 */
	public static synchronized CompositeFont toCompositeFont(com.android.a.a.k font) {
		FontFamilyGroup fonts = null;
		if (font instanceof FontFamilyGroup) {
			fonts = (FontFamilyGroup) font;
		} else if (font instanceof CompatFont) {
			fonts = getFontsFromKeys(font, font, font, font, font, font);
		} else {
			CompatFont fIspec = getEntryFont(font);
			fonts = getFontsFromKeys(fIspec, fIspec, fIspec, fIspec, fIspec, fIspec);
		}
		return getFontInfo(fonts);
	}

	/**
	 * Unlike getNormalizedFont, the size is not converted through pixelsPerPoint and no fallback
	 * family is kept. A cached entry is cast to CompatFont.
	 */
	public static synchronized CompatFont getCompatFontByName(String family, int style, float pointSize) {
		family = FontNameUtil.cleanName(family);
		family = FontNameUtil.resolveAlias(family);
		int size = dpToPx(pointSize);
		fontKey.set(family, style, size, null);
		CompatFont newFont = (CompatFont) fontCache.get(fontKey);
		if (newFont == null) {
			fontCache = trimCache(fontCache);
			newFont = new CompatFont(family, style, pointSize, null);
			FontKey key = new FontKey(family, style, size, null);
			fontCache.put(key, newFont);
		}
		return newFont;
	}

	/**
	 * Reads bold and italic (values 1 and 2) for the latin and complex styles, with no slot cache.
	 * Missing latin, asia or complex names get their defaults, while the reserved name is passed
	 * as it is.
	 */
	private static synchronized com.android.a.a.k[] loadFontsForAttr(AttributeSet2 element, AttributeSet2 paragraph, STAttrStyleManager attributeStyleManager) {
		int bold = attributeStyleManager.isBoldForView(element, paragraph) ? 1 : 0;
		int italic = attributeStyleManager.isItalicForView(element, paragraph) ? 2 : 0;
		int zhBold = attributeStyleManager.isBoldComplexTextForView(element, paragraph) ? 1 : 0;
		int zhItalic = attributeStyleManager.isItalicComplexTextForView(element, paragraph) ? 2 : 0;

		int latinStyle = italic | bold;
		int complexStyle = zhItalic | zhBold;

		String latin = attributeStyleManager.getLatinName(element, paragraph);
		String asia = attributeStyleManager.getAsiaName(element, paragraph);
		String complex = attributeStyleManager.getComplexTextName(element, paragraph);
		String reserved = attributeStyleManager.getReplaceFontName(element, paragraph);

		float myPointSize = attributeStyleManager.getFontSize(element, paragraph);
		float complexSize = attributeStyleManager.getFontSizeComplexText(element, paragraph);

		String latinFont = latin == null ? ThemeColors.fontNames[2] : latin;
		String asiaFont = asia == null ? ThemeColors.fontNames[0] : asia;
		String complexFont = complex == null ? FontConstants.defaultLatinFontName : complex;
		String reservedFont = reserved;

		return loadFontSetByName(latinFont, asiaFont, complexFont, reservedFont, latinStyle, complexStyle, myPointSize, complexSize);
	}

	/**
	 * Zoom multiplies by getZoomFont / 100 through scaleFontSet.
	 */
	public static synchronized FontFamilyGroup buildFontSet(AttributeSet2 element, AttributeSet2 paragraph, STAttrStyleManager attributeStyleManager, boolean isZoomEnabled) {
		com.android.a.a.k[] keys = loadFontsForAttr(element, paragraph, attributeStyleManager);
		FontFamilyGroup fontset = getFontSetFromKeys(keys[0], keys[1], keys[2], keys[3], keys[4], keys[5]);
		if (isZoomEnabled) {
			float scale = attributeStyleManager.getZoomFont() / 100.0F;
			return scaleFontSet(fontset, scale);
		} else {
			return fontset;
		}
	}

	/**
	 * Returns fontArray, either copied from a slot whose index pair matches or freshly loaded.
	 */
	private static synchronized com.android.a.a.k[] loadFontSetForAttr(AttributeSet2 element, AttributeSet2 paragraph, STAttrStyleManager attributeStyleManager, boolean isZoomEnabled) {

		Document2 doc = attributeStyleManager.getDocument();

		int bold = ((TextLeafElement) element).getViewAttrIndex(doc);
		int italic = ((TextRangeElement) paragraph).getViewAttrIndex(doc);

		// Fonts for the same view attribute indices are reused only when the element has no extra attributes
		boolean cacheable = !(element.getOtherAttr() != null && element.getOtherAttr().length != 0);
		if (cacheable) {
			try {
				// Only slots below fontCount are scanned. An index past the array length ends the
				// search and falls through to a fresh load.
				int fcount = fontCount;
				for (int i = 0; i < fcount; i++) {
					if (bold == boldStyles[i] && italic == italicStyles[i]) {
						fontArray[0] = latinFonts[i];
						fontArray[1] = asiaFonts[i];
						fontArray[2] = complexFonts[i];
						fontArray[3] = latinSizeFonts[i];
						fontArray[4] = asiaSizeFonts[i];
						fontArray[5] = complexSizeFonts[i];
						return fontArray;
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		}

		// The styles come from the manager's three-argument forms, which receive isZoomEnabled.
		int bold2 = attributeStyleManager.isBoldForView(element, paragraph, isZoomEnabled) ? 1 : 0;
		int italic2 = attributeStyleManager.isItalicForView(element, paragraph, isZoomEnabled) ? 2 : 0;

		int zhBold = attributeStyleManager.isBoldComplexTextForView(element, paragraph, isZoomEnabled) ? 1 : 0;
		int zhItalic = attributeStyleManager.isItalicComplexTextForView(element, paragraph, isZoomEnabled) ? 2 : 0;
		int latinStyle = italic2 | bold2;
		int complexStyle = zhItalic | zhBold;
		String latinName = attributeStyleManager.getLatinName(element, paragraph);
		String asiaName = attributeStyleManager.getAsiaName(element, paragraph);

		latinName = FontNameUtil.resolveAlias(latinName);
		asiaName = FontNameUtil.resolveAlias(asiaName);

		String complexFamily = attributeStyleManager.getComplexTextName(element, paragraph);
		String reservedFamily = attributeStyleManager.getReplaceFontName(element, paragraph);

		// The asia name goes through normalizeFontName after alias resolution; the latin name gets
		// only alias resolution.
		asiaName = normalizeFontName(asiaName);
		float pointSize = attributeStyleManager.getFontSize(element, paragraph);
		float complexSize = attributeStyleManager.getFontSizeComplexText(element, paragraph);

		latinName = latinName == null ? ThemeColors.fontNames[2] : latinName;
		asiaName = asiaName == null ? ThemeColors.fontNames[0] : asiaName;
		complexFamily = complexFamily == null ? FontConstants.defaultLatinFontName : complexFamily;

		// cacheable is passed as the slot flag, so only elements without extra attributes get a
		// slot recorded.
		return loadFontSetWithSlots(bold, italic, latinName, asiaName, complexFamily, reservedFamily, latinStyle, complexStyle, pointSize, complexSize, cacheable);
	}

	// Forms that the callers use, joined to the members above.

}
