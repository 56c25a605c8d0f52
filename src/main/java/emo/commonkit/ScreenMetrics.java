package emo.commonkit;

/**
 * The resolution that document coordinates are measured in: a document pixel is 1/96 inch, so
 * centimetres convert to pixels as cm * dpi / 2.54.
 */
public final class ScreenMetrics {
	public static final int dpi = 96;

	private ScreenMetrics() {
	}
}
