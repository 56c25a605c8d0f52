package emo.commonkit;

/**
 * Rectangle arithmetic on plain x, y, width, height values.
 */
public final class RectUtils {

	private RectUtils() {
	}

	/**
	 * The smallest rectangle holding both rectangles, as {x, y, width, height}. A rectangle with no
	 * width or height adds nothing, so the union with an empty one is the other rectangle.
	 */
	public static int[] unionRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		if (w2 <= 0 || h2 <= 0) {
			return new int[]{x1, y1, w1, h1};
		}
		if (w1 <= 0 || h1 <= 0) {
			return new int[]{x2, y2, w2, h2};
		}
		int left = Math.min(x1, x2);
		int top = Math.min(y1, y2);
		int right = Math.max(x1 + w1, x2 + w2);
		int bottom = Math.max(y1 + h1, y2 + h2);
		return new int[]{left, top, right - left, bottom - top};
	}
}
