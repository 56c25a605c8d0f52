package emo.wp.model;

/**
 * The story (area) of a document offset: its top four bits (0 the main text, 1L << 60 headers
 * and footers, 3L << 60 footnotes, 4L << 60 endnotes, 5L << 60 text boxes ...).
 */
public final class AreaUtil {

	private AreaUtil() {
	}

	public static long getArea(long offset) {
		return WpTextUtils.getAreaMask(offset);
	}
}
