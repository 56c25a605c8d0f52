package emo.render;

import app.doors.AttributeTable;
import emo.commonkit.FillAttrKit;
import emo.style2.ColorScheme;

/**
 * Renders a fill into a picture the size of a shape's bounds, for the fills that are drawn as a
 * texture (the shape-path gradients and rasterised gradients).
 */
public class FillRenderer {

	private FillRenderer() {
	}

	/**
	 * The fill of the attribute at (idx, attr) painted over the shape, in a picture whose origin is
	 * the top left corner of the shape's bounds. Null when there is no shape or it has no area.
	 */
	public static com.android.a.a.e.e renderFillImage(AttributeTable T, int idx, int attr, com.android.a.a.ag shape,
			ColorScheme cs, int colorMode, boolean adjustColors) {
		if (shape == null) {
			return null;
		}
		com.android.a.a.ae bounds = shape.getBounds();
		if (bounds == null || bounds.c <= 0 || bounds.d <= 0) {
			return null;
		}
		com.android.a.a.e.e image = new com.android.a.a.e.e(bounds.c, bounds.d, 2);
		com.android.a.a.q g = (com.android.a.a.q) image.getGraphics();
		g.translate(-bounds.a, -bounds.b);
		// Vector output, so the paint is not itself turned into a rendered texture again.
		com.android.a.a.aa paint = FillAttrKit.buildVectorPaint(T, idx, attr, shape, false, cs, colorMode, false, 0,
				false, adjustColors, true);
		if (paint != null) {
			g.setPaint(paint);
			g.fill(shape);
		}
		g.dispose();
		return image;
	}
}
