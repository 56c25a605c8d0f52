package emo.commonkit.font;

/**
 * 字体度量的取用入口：给定字体取其度量（见 FontMetricsFactory.getMetrics）。
 */
public class FontMetricsUtil {

	private FontMetricsUtil() {
	}

	/** 字体的度量；字体为 null 时返回 null */
	public static com.android.a.a.m getFontMetrics(com.android.a.a.k font) {
		return FontMetricsFactory.getMetrics(font);
	}
}
