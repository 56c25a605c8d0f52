package emo.wp.border;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.a.a.aa;
import com.android.a.a.g;
import com.android.a.a.p;

/**
 * Fills the shading of a paragraph, a border gap or a bracket pair: a rectangle in unzoomed
 * units, drawn at the zoom, with a colour or a paint (gradient, texture).
 */
public final class ShadingRenderer {

	private ShadingRenderer() {
	}

	public static void drawShading(Canvas canvas, p graphics, float x, float y, float width, float height, float zoom,
			aa shading) {
		if (shading == null || width <= 0 || height <= 0) {
			return;
		}
		if (canvas != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			if (shading instanceof g) {
				paint.setColor(((g) shading).d());
			} else {
				android.graphics.Shader shader = shading.getShader();
				if (shader == null) {
					return;
				}
				paint.setShader(shader);
			}
			canvas.drawRect(x * zoom, y * zoom, (x + width) * zoom, (y + height) * zoom, paint);
			return;
		}
		if (graphics != null && shading instanceof g) {
			g old = graphics.getColor();
			graphics.setColor((g) shading);
			graphics.fillRect((int) (x * zoom), (int) (y * zoom), (int) Math.ceil(width * zoom),
					(int) Math.ceil(height * zoom));
			graphics.setColor(old);
		}
	}
}
