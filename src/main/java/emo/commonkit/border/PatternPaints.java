package emo.commonkit.border;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.java.awt.TexturePaint;

/**
 * Texture paints for the border lines that are drawn as a repeated tile rather than as solid
 * bands: the wave, double wave and dash-dot-stroked lines (types 17 to 19 of
 * Constants2.borderStyleNames) and the art borders (types 64 and up). A tile is as thick as the
 * band it fills; along the line it repeats every period.
 * <p>
 * The pictures of the art borders are not part of the program, so an art border is drawn as a row
 * of plain figures in the line color: type modulo 4 picks a dot, a diamond, a square or a
 * triangle.
 */
public class PatternPaints {

	private PatternPaints() {
	}

	/**
	 * The tile of a patterned line (types 17 to 19) of thickness h. vertical turns the tile for a
	 * line that runs down instead of across. Answers null for other types; a thickness under 2
	 * still gives a tile 2 pixels thick.
	 */
	public static TexturePaint getPattern(int type, com.android.a.a.g color, boolean vertical, float h) {
		int thick = Math.max(2, Math.round(h));
		int period;
		if (type == 17 || type == 18) {
			period = thick * 2;
		} else if (type == 19) {
			period = thick * 3;
		} else {
			return null;
		}
		Bitmap tile = newTile(vertical, thick, period);
		Canvas canvas = new Canvas(tile);
		if (vertical) {
			// The tile is drawn as for a horizontal line, turned a quarter to run downwards.
			canvas.rotate(90);
			canvas.translate(0, -thick);
		}
		Paint paint = newPaint(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Math.max(1, thick / (type == 18 ? 5f : 3f)));
		if (type == 19) {
			// A dash followed by a dot, each stroked on the slant.
			canvas.drawLine(0, thick, thick * 1.5f, 0, paint);
			canvas.drawLine(thick * 2, thick, thick * 2.5f, 0, paint);
		} else {
			int waves = type == 18 ? 2 : 1;
			float band = thick / (float) waves;
			for (int i = 0; i < waves; i++) {
				drawWave(canvas, paint, period, i * band, band);
			}
		}
		return texture(tile, vertical, thick, period);
	}

	/**
	 * The tile of an art border of thickness h, one figure per tile, stretched so that a whole
	 * number of tiles fills length (no stretch when length is 0 or less). vertical turns the tile
	 * for a line that runs down. side is the side of the box the line draws (0 left, 1 bottom,
	 * 2 top, 3 right, as BorderBox2 sets it); a figure points out of the box on that side.
	 */
	public static TexturePaint getPattern(int type, int side, com.android.a.a.g color, boolean vertical, float h,
			float length) {
		int thick = Math.max(2, Math.round(h));
		int period = thick;
		if (length > 0) {
			int count = Math.max(1, Math.round(length / thick));
			period = Math.max(1, Math.round(length / count));
		}
		Bitmap tile = newTile(vertical, thick, period);
		Canvas canvas = new Canvas(tile);
		float w = vertical ? thick : period;
		float hh = vertical ? period : thick;
		// The triangle points up; it is turned to point out of the box on the line's side.
		int turn = side == 0 ? 270 : side == 1 ? 180 : side == 3 ? 90 : 0;
		canvas.rotate(turn, w / 2f, hh / 2f);
		drawFigure(canvas, newPaint(color), type, w, hh);
		return texture(tile, vertical, thick, period);
	}

	/**
	 * The tile that fills a corner box of an art border: one figure of the border in a box of
	 * width by height. flip turns the figure upside down.
	 */
	public static TexturePaint createPatternPaint(int level, int style, com.android.a.a.g color, boolean flip,
			int width, int height) {
		int w = Math.max(1, width);
		int h = Math.max(1, height);
		Bitmap tile = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(tile);
		if (flip) {
			canvas.rotate(180, w / 2f, h / 2f);
		}
		drawFigure(canvas, newPaint(color), level + style, w, h);
		return new TexturePaint(tile, new com.android.a.a.d.p.b(0f, 0f, w, h));
	}

	private static Bitmap newTile(boolean vertical, int thick, int period) {
		return vertical ? Bitmap.createBitmap(thick, period, Bitmap.Config.ARGB_8888)
				: Bitmap.createBitmap(period, thick, Bitmap.Config.ARGB_8888);
	}

	private static TexturePaint texture(Bitmap tile, boolean vertical, int thick, int period) {
		return new TexturePaint(tile, vertical ? new com.android.a.a.d.p.b(0f, 0f, thick, period)
				: new com.android.a.a.d.p.b(0f, 0f, period, thick));
	}

	private static Paint newPaint(com.android.a.a.g color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color != null ? color.toArgb() : 0xFF000000);
		return paint;
	}

	/** One period of a sine-like wave inside the band from top to top + band. */
	private static void drawWave(Canvas canvas, Paint paint, int period, float top, float band) {
		float inset = paint.getStrokeWidth() / 2;
		float high = top + inset;
		float low = top + band - inset;
		float mid = (high + low) / 2;
		Path path = new Path();
		path.moveTo(0, mid);
		path.quadTo(period / 4f, high - (mid - high), period / 2f, mid);
		path.quadTo(period * 3 / 4f, low + (low - mid), period, mid);
		canvas.drawPath(path, paint);
	}

	/** The plain figure of an art border, centred in a box of w by h. */
	private static void drawFigure(Canvas canvas, Paint paint, int type, float w, float h) {
		paint.setStyle(Paint.Style.FILL);
		float size = Math.min(w, h) * 0.7f;
		float cx = w / 2f;
		float cy = h / 2f;
		float r = size / 2f;
		switch (Math.abs(type) % 4) {
		case 0:
			canvas.drawCircle(cx, cy, r, paint);
			break;
		case 1: {
			Path path = new Path();
			path.moveTo(cx, cy - r);
			path.lineTo(cx + r, cy);
			path.lineTo(cx, cy + r);
			path.lineTo(cx - r, cy);
			path.close();
			canvas.drawPath(path, paint);
			break;
		}
		case 2:
			canvas.drawRect(cx - r, cy - r, cx + r, cy + r, paint);
			break;
		default: {
			Path path = new Path();
			path.moveTo(cx, cy - r);
			path.lineTo(cx + r, cy + r);
			path.lineTo(cx - r, cy + r);
			path.close();
			canvas.drawPath(path, paint);
			break;
		}
		}
	}
}
