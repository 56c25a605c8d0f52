package emo.commonkit.font;

import app.doors.DoorsDocument;

/**
 * Tidies a loaded document's font table; the work is FontNameUtil.apply.
 */
public final class FontNormalizer {

	private FontNormalizer() {
	}

	public static void normalize(DoorsDocument doc) {
		FontNameUtil.apply(doc);
	}
}
