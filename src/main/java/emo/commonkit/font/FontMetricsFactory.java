package emo.commonkit.font;

/**
 * 每次新建字体度量，不经过 FontCache 的缓存。
 */
public class FontMetricsFactory {

	private FontMetricsFactory() {
	}

	/** 单个字体的度量 */
	public static ScaledFontMetrics getCompatMetrics(CompatFont font) {
		return new ScaledFontMetrics(font);
	}

	/** 字体组取组合度量，其他字体先换成同名同大小的 CompatFont */
	public static com.android.a.a.m getMetrics(com.android.a.a.k font) {
		if (font == null) {
			return null;
		}
		if (font instanceof FontFamilyGroup) {
			return new CompositeFont((FontFamilyGroup) font);
		}
		return getCompatMetrics(FontCache.getEntryFont(font));
	}
}
