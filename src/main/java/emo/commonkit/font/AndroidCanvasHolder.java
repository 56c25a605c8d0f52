/*
 * Implements the AndroidGraphics2D drawing interface on an Android Canvas taken from the bitmap
 * holder passed to the constructor. Shape, text and primitive calls become Canvas calls that use
 * either the inherited fill paint mP or the separate strokePaint. The surface-based drawImage
 * overloads instead hand a source Surface to the blitter, together with the inherited dstSurf,
 * transform, composite and clip. The transform lives in the canvas matrix itself: translate,
 * scale, shear, rotate and transform concatenate onto it, and getTransform reads it back through
 * transposeMatrix. Color, alpha and stroke settings are mirrored onto both paints, and dispose
 * drops the canvas and paints, so no drawing call may follow it.
 */
package emo.commonkit.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;

import com.android.a.a.aa;
import com.android.a.a.ad;
import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.a.a.ag;
import com.android.a.a.ah;
import com.android.a.a.c_2;
import com.android.a.a.d_2;
import com.android.a.a.e.a_2;
import com.android.a.a.e.aj;
import com.android.a.a.e.al;
import com.android.a.a.e.ap;
import com.android.a.a.e_2;
import com.android.internal.awt.AndroidGraphics2D;
import com.android.internal.awt.AndroidGraphicsConfiguration;
import com.android.internal.awt.AndroidJavaBlitter;
import com.belbevan.internal.graphics.NativeUtils;

import java.text.AttributedCharacterIterator;
import java.util.Map;

import org.apache.harmony.awt.gl.Surface;
import org.apache.harmony.awt.gl.font.AndroidGlyphVector;
import org.apache.harmony.awt.gl.image.OffscreenImage;

import emo.image.ShapePaints;

/**
 * Fills, text and most shapes go through mP, while lines, round-rect outlines and draw(ag) go
 * through strokePaint, so a setting meant for both must be applied to both.
 */
@SuppressWarnings("deprecation")
public class AndroidCanvasHolder extends AndroidGraphics2D implements DeviceIdProvider{
	
	/**
	 * Gets the same color from setColor and the same alpha and xfermode from setComposite as mP;
	 * setStroke resets or styles it.
	 */
	private Paint strokePaint = new Paint();
	
	/**
	 * Kept only for reference, because getStroke builds a new stroke from mP instead of returning
	 * this one.
	 */
	private ah stroke;
	private com.android.a.a.k font;
	/**
	 * clearRect falls back to opaque white while this is null.
	 */
	private com.android.a.a.g background;
	/**
	 * Overwritten by a fresh PaintFontMetrics on each getFontMetrics call.
	 */
	private com.android.a.a.m fontMetrics;
	/**
	 * setColor and setPaint store the last paint here; drawRect and fill choose their path by its
	 * type.
	 */
	private aa paint;
	/**
	 * Stored by reference and may be null; getRenderingHint and getRenderingHints check for that.
	 */
	private af renderingHints;
	/**
	 * Composite alpha in the range 0 to 255; fill applies it to mP only for the length of one
	 * fill.
	 */
	private int alpha = 255;
	private int deviceId;
	private ap raster;// 点阵
	/**
	 * The surface-based drawImage overloads draw through this into the inherited dstSurf.
	 */
	private AndroidJavaBlitter blitter;// 复制绘制器
	private com.android.a.a.e.h imageInfo;
	private al renderState;
	private com.android.a.a.e.e source;
	private Canvas canvas;
	/**
	 * Clip kept as a shape alongside the canvas clip: the constructor seeds it from the canvas
	 * clip bounds, setClip replaces it and clipRect passes each new rectangle to its c method.
	 */
	private com.android.a.a.d.c clipShape;
	/**
	 * width and height come from the holder and give the full-size clip that setClip(null) falls
	 * back to.
	 */
	private int width;
	private int height;

	public AndroidCanvasHolder(com.android.a.a.e.e bmpholder) {
		this.source = bmpholder;
		// Canvas and paint come from the holder; a holder without a paint gets a new default
		// Paint, so mP is non-null after construction.
		this.canvas = bmpholder.d();
		mP = bmpholder.e();
		if (mP == null) {
			mP = new Paint();
		}
		// mM is reset to identity and set on the canvas, so later transforms start from identity;
		// mM then serves as scratch matrix for scale, shear, translate and setTransform.
		mM = canvas.getMatrix();
		mM.reset();
		canvas.setMatrix(mM);
		Rect bounds = canvas.getClipBounds();
		// Traces the four corners of the current clip bounds as one -1 segment and three -2
		// segments, in the layout buildPath reads.
		int[] bs = new int[] { -1, bounds.top, bounds.left, -2,
				bounds.top, bounds.right, -2, bounds.bottom, bounds.right,
				-2, bounds.bottom, bounds.left };
		clipShape = new com.android.a.a.d.c(buildPath(bs));
		width = bmpholder.j();
		height = bmpholder.n();
	}

	// Segment codes: -1 and -2 take two values, -3 four, -4 six; -5 ends the list.
	private ag buildPath(int[] bs) {
		// Each case reads its values with bs[++i], and Java evaluates arguments left to right, so
		// they are consecutive entries; afterwards i sits on the last value read and the loop's
		// i++ moves to the next code. Example: {-1, 0, 0, -2, 10, 0} makes a(0, 0) then b(10, 0).
		// An array that ends in the middle of a segment throws ArrayIndexOutOfBoundsException.
		ag path = new com.android.a.a.d.i();
		for (int i = 0; i < bs.length; i++) {
			switch (bs[i]) {
			case -1:
				((com.android.a.a.d.i) path).a(bs[++i], bs[++i]);
				break;
			// Stops early, so entries after -5 are never read; without -5 the whole array is
			// consumed.
			case -5:
				return path;
			case -2:
				((com.android.a.a.d.i) path).b(bs[++i], bs[++i]);
				break;
			case -3:
				((com.android.a.a.d.i) path).a(bs[++i], bs[++i], bs[++i], bs[++i]);
				break;
			case -4:
				((com.android.a.a.d.i) path).a(bs[++i], bs[++i], bs[++i], bs[++i],
						bs[++i], bs[++i]);
				break;

			// Any other value met in a code position is skipped, and the next entry is read as a
			// code.
			default:
				break;
			}
		}
		return path;
	}

	public static float[] transformToFloats(com.android.a.a.d.a transform) {
		// Only the first six entries of dd are read after transform.a fills the array. They are
		// reordered into the row-major order Android's Matrix.setValues expects, and the last row
		// is fixed to 0, 0, 1. Example: dd = {2, 0, 0, 3, 5, 7} gives {2, 0, 5, 0, 3, 7, 0, 0, 1}.
		double[] dd = new double[9];
		transform.a(dd);
		float[] result = new float[9];
		result[0] = (float) dd[0];
		result[1] = (float) dd[2];
		result[2] = (float) dd[4];
		result[3] = (float) dd[1];
		result[4] = (float) dd[3];
		result[5] = (float) dd[5];
		result[6] = 0f;
		result[7] = 0f;
		result[8] = 1f;
		return result;
	}

	private float[] transposeMatrix(float[] m) {
		// Undoes the reordering of transformToFloats: it interleaves the two rows of an Android
		// matrix column by column and drops the perspective entries. Example: {2, 0, 5, 0, 3, 7,
		// 0, 0, 1} gives {2, 0, 0, 3, 5, 7, 0, 0, 1}.
		float[] temp = new float[9];
		temp[0] = m[0];
		temp[1] = m[3];
		temp[2] = m[1];
		temp[3] = m[4];
		temp[4] = m[2];
		temp[5] = m[5];
		temp[6] = 0f;
		temp[7] = 0f;
		temp[8] = 1f;
		return temp;
	}

	/**
	 * Both callers make renderingHints non-null before calling this. The text hint is checked
	 * second, so when both hints are present it decides mP's anti-alias flag; values that match no
	 * listed constant leave the flag unchanged.
	 */
	private void applyAntiAliasHints() {
		Object antialiasHint = renderingHints
				.get(af.b);
		if (antialiasHint != null) {
			if (antialiasHint
					.equals(af.e)
					|| antialiasHint
							.equals(af.d)) {
				mP.setAntiAlias(false);
			} else if (antialiasHint
					.equals(af.c)) {
				mP.setAntiAlias(true);
			}
		}
		Object textAntialiasHint = renderingHints
				.get(af.n);
		if (textAntialiasHint != null) {
			if (textAntialiasHint
					.equals(af.q)
					|| textAntialiasHint
							.equals(af.p)) {
				mP.setAntiAlias(false);
			} else if (textAntialiasHint
					.equals(af.o)) {
				mP.setAntiAlias(true);
			}
		}
	}

	public Paint getStrokePaint() {
		return strokePaint;
	}

	public Path shapeToPath(ag s) {
		return ShapePaints.toAndroidPath(s);
	}

	public void drawBitmapRect(Bitmap bitmap, int x, int y, int width,
			int height, Paint paint) {
		// A null source rectangle draws the whole bitmap, scaled into x, y, width, height.
		Rect rect = new Rect(x, y, x + width, y + height);
		canvas.drawBitmap(bitmap, null, rect, paint);
	}

	public boolean drawScaledImage(com.android.a.a.x image, int x, int y, int width,
			int height) {
		Rect dst = new Rect(x, y, width + x, height + y);
		// Canvas.drawBitmap applies the paint's alpha, and a color value of 0 has alpha 0. The
		// paint color is therefore swapped for com.android.a.a.g.j.d() for this one draw and then
		// put back.
		int color = mP.getColor();
		boolean flag = false;
		if (color == 0) {
			mP.setColor(com.android.a.a.g.j.d());
			flag = true;
		}
		canvas.drawBitmap(((com.android.a.a.e.e) image).c(), null, dst, mP);
		if (flag) {
			mP.setColor(color);
		}
		return true;
	}

	@Override
	public void addRenderingHints(Map<?, ?> hints) {
		// With no hints yet, the passed map itself becomes the store, so the caller's map is then
		// shared. A map that is not an af throws ClassCastException. mP's anti-alias flag is not
		// updated here.
		if (renderingHints == null) {
			renderingHints = (af) hints;
		}
		renderingHints.a((af) hints);
	}

	@Override
	public void clearRect(int x, int y, int width, int height) {
		// The clip is narrowed without save or restore, so drawing after clearRect stays inside
		// this rectangle. drawARGB then fills the whole clip, taking the background's g, c, e and
		// f as alpha, red, green and blue.
		canvas.clipRect(x, y, x + width, y + height);
		if (background != null) {
			canvas.drawARGB(background.g(), background.c(),
					background.e(), background.f());
		} else {
			canvas.drawARGB(255, 255, 255, 255);
		}
	}

	@Override
	public void clip(ag s) {
		// Intersects the canvas clip with the shape; clipShape is left as it is.
		canvas.clipPath(shapeToPath(s));
	}

	@Override
	public void clipRect(int x, int y, int width, int height) {
		// Example: (10, 20, 30, 40) intersects the canvas clip with Rect(10, 20, 40, 60), and the
		// same call passes a path built from position to clipShape.c.
		int[] position = new int[] { -1, x, y,
				-2, x, y + width, -2, x + height,
				y + width, -2, x + height, y };
		ag shape = buildPath(position);
		clipShape.c(new com.android.a.a.d.c(shape));
		canvas.clipRect(new Rect(x, y, width + x, height + y), Region.Op.INTERSECT);
	}

	@Override
	public void copyArea(int x, int y, int width, int height,
			int dx, int dy) {
		// The size passed on is width + dx by height + dy; for example, width 100 and dx 10 scroll
		// a rectangle 110 wide.
		copyArea(canvas, x, y, width + dx, height + dy, dx,
				dy);
	}

	@Override
	public void copyArea(Canvas canvas, int x, int y, int width, int height,
			int dx, int dy) {
		// x and y are shifted by f() and g() of the current transform, then
		// NativeUtils.nativeScrollRect moves that rectangle by dx and dy on the given canvas.
		x += getTransform().f();
		y += getTransform().g();
		NativeUtils.nativeScrollRect(canvas, new Rect(x, y, x + width, y
				+ height), dx, dy);
	}

	@Override
	public com.android.a.a.p create() {
		// Returns this holder, not a copy, so any state changed on the result also changes here.
		return this;
	}

	@Override
	public void dispose() {
		// Also clears the inherited clip, composite, transform, mP and mM. The hint map is cleared
		// in place, which empties a map the caller passed to setRenderingHints as well.
		clip = null;
		composite = null;
		transform = null;
		mP = null;
		canvas = null;
		font = null;
		mM = null;
		fontMetrics = null;
		clipShape = null;
		background = null;
		paint = null;
		blitter = null;
		imageInfo = null;
		renderState = null;
		raster = null;
		if (dstSurf != null) {
			dstSurf.dispose();
			dstSurf = null;
		}
		source = null;
		if (renderingHints != null) {
			renderingHints.clear();
			renderingHints = null;
		}
	}

	@Override
	public void draw(ag s) {
		if (mP == null) {
			mP = new Paint();
		}
		Path path = shapeToPath(s);
		// Outlines use strokePaint and the paint field, so width, cap and join set by setStroke
		// apply here.
		ShapePaints.strokePath(path, canvas, strokePaint, paint);
	}

	@Override
	public void draw3DRect(int x, int y, int width, int height,
			boolean raised) {
		// Raised edges take b() of the current color on the top and left and a() on the bottom and
		// right; sunken swaps them. Example: (0, 0, 10, 5) fills top (0, 0, 10, 1), left (0, 1, 1,
		// 5), right (10, 0, 1, 5) and bottom (1, 5, 10, 1). The current color is left at the low
		// color.
		com.android.a.a.g value = getColor();
		com.android.a.a.g highColor = null;
		com.android.a.a.g lowColor = null;
		if (raised) {
			highColor = value.b();
			lowColor = value.a();
		} else {
			highColor = value.a();
			lowColor = value.b();
		}
		setColor(highColor);
		fillRect(x, y, width, 1);
		fillRect(x, y + 1, 1, height);
		setColor(lowColor);
		fillRect(x + width, y, 1, height);
		fillRect(x + 1, y + height, width, 1);
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		if (mP == null) {
			mP = new Paint();
		}
		// Width 0 is an Android hairline. The style of mP is not changed, so the arc is drawn in
		// whatever style mP already has.
		mP.setStrokeWidth(0f);
		// Canvas angles run clockwise, so the arc starts at 360 - startAngle - arcAngle and sweeps
		// arcAngle. Example: start 0 and arc 90 become start 270 and sweep 90, the upper right
		// quadrant. useCenter true draws a wedge.
		canvas.drawArc(new RectF(x, y, x + width, y + height), 360 - startAngle
				- arcAngle, arcAngle, true, mP);
	}

	@Override
	public void drawBitmap(Bitmap bitmap, float left, float top, Paint p) {
		canvas.drawBitmap(bitmap, left, top, p);
	}

	@Override
	public void drawBytes(byte[] data, int offset, int length, int x, int y) {
		// The bytes are decoded with the platform default charset.
		drawString(new String(data, offset, length), x, y);
	}

	@Override
	public void drawChars(char[] data, int offset, int length, int x, int y) {
		canvas.drawText(data, offset, length, x, y, mP);
	}

	@Override
	public void drawGlyphVector(com.android.a.a.c.d gv, float x, float y) {
		Path dst = new Path();
		// Only AndroidGlyphVector is accepted. Its glyphs are turned into an outline with mP's
		// typeface and size, which is drawn in mP's current style.
		char[] gs = ((AndroidGlyphVector) gv).getGlyphs();
		mP.getTextPath(gs, 0, gs.length, x, y, dst);
		canvas.drawPath(dst, mP);
	}

	@Override
	public boolean drawGradientShape(Path path, Paint paint) {
		canvas.drawPath(path, paint);
		return true;
	}

	@Override
	public void drawImage(com.android.a.a.e.e bi, com.android.a.a.e.f op, int x, int y) {
		if (bi == null) {
			return;
		}
		// A null op draws the image directly. An a_2 op gives its a() transform to the blitter as
		// an extra transform. Any other op first filters the image into a new one. Each blit gets
		// a clone of the inherited transform, not the stored instance.
		if (op == null) {
			drawImage(bi, x, y, null);
		} else if (op instanceof a_2) {
			com.android.a.a.d.a tx = ((a_2) op).a();
			Surface srcSurf = Surface.getImageSurface(bi);
			int srcWidth = srcSurf.getWidth();
			int srcHeight = srcSurf.getHeight();
			blitter
					.blit(0, 0, srcSurf, x, y, dstSurf, srcWidth, srcHeight,
							(com.android.a.a.d.a) transform.clone(), tx, composite,
							null, clip);
		} else {
			com.android.a.a.x biLoaded = op.filter(bi, null);
			Surface srcSurf = Surface.getImageSurface(biLoaded);
			int srcWidth = srcSurf.getWidth();
			int srcHeight = srcSurf.getHeight();
			blitter.blit(0, 0, srcSurf, x, y, dstSurf, srcWidth, srcHeight,
					(com.android.a.a.d.a) transform.clone(), composite, null, clip);
		}
	}

	@Override
	public boolean drawImage(com.android.a.a.x img, int dx1, int dy1, int dx2, int dy2,
			int sx1, int sy1, int sx2, int sy2, com.android.a.a.e.w observer) {
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null,
				observer);
	}

	@Override
	public boolean drawImage(com.android.a.a.x img, int dx1, int dy1, int dx2, int dy2,
			int sx1, int sy1, int sx2, int sy2, com.android.a.a.g color,
			com.android.a.a.e.w observer) {
		// Both rectangles are read as origin plus size, not as two corners: dx1 10 and dx2 30 give
		// left 10 and right 40.
		Rect dst = new Rect(dx1, dy1, dx2 + dx1, dy2 + dy1);
		Rect src = new Rect(sx1, sy1, sx2 + sx1, sy2 + sy1);
		canvas.drawBitmap(((com.android.a.a.e.e) img).c(), dst, src, mP);
		return true;
	}

	@Override
	public boolean drawImage(com.android.a.a.x img, int dx, int dy, int width, int height,
			com.android.a.a.e.w observer) {
		// Draws through mP like drawScaledImage; the observer is not used.
		return drawScaledImage(img, dx, dy, width, height);
	}

	@Override
	public boolean drawImage(com.android.a.a.x img, int dx, int dy, int width, int height,
			com.android.a.a.g bgColor, com.android.a.a.e.w observer) {
		if (img == null) {
			return true;
		}
		// A zero width or height draws nothing but still reports true.
		if (width == 0 || height == 0) {
			return true;
		}
		Surface srcSurf;
		boolean success = true;
		boolean loadStatus = false;
		if (img instanceof OffscreenImage) {
			OffscreenImage oi = (OffscreenImage) img;
			// An OffscreenImage whose state has bit 0x40 set returns false without drawing.
			// Drawing goes ahead when prepareImage succeeds or when bit 8 of the state is set.
			if ((oi.getState() & 0x40) != 0) {
				return false;
			}
			success = oi.prepareImage(observer);
			loadStatus = (oi.getState() & 8) != 0;
			srcSurf = oi.getImageSurface();
		} else {
			srcSurf = Surface.getImageSurface(img);
		}
		if (success || loadStatus) {
			int srcWidth = srcSurf.getWidth();
			int srcHeight = srcSurf.getHeight();

			// Equal sizes blit directly. Otherwise tx.b receives the ratios width / srcWidth and
			// height / srcHeight; for example, a source 100 wide drawn 50 wide gives 0.5.
			if ((srcWidth == width) && (srcHeight == height)) {
				blitter.blit(0, 0, srcSurf, dx, dy, dstSurf, srcWidth,
						srcHeight, (com.android.a.a.d.a) transform.clone(),
						composite, bgColor, clip);
			} else {
				com.android.a.a.d.a tx = new com.android.a.a.d.a();
				tx.b((float) width / srcWidth, (float) height
						/ srcHeight);
				blitter.blit(0, 0, srcSurf, dx, dy, dstSurf, srcWidth,
						srcHeight, (com.android.a.a.d.a) transform.clone(), tx,
						composite, bgColor, clip);
			}
		}
		// The result is prepareImage's answer even when the image was drawn because of bit 8.
		return success;
	}

	@Override
	public boolean drawImage(com.android.a.a.x img, int x, int y, com.android.a.a.e.w observer) {
		// Draws only com.android.a.a.e.e images, through mP at x, y; any other type throws
		// ClassCastException.
		canvas.drawBitmap(((com.android.a.a.e.e) img).c(), x, y, mP);
		return true;
	}

	@Override
	public boolean drawImage(com.android.a.a.x img, int x, int y, com.android.a.a.g bgColor,
			com.android.a.a.e.w observer) {
		if (img == null) {
			return true;
		}
		// Same load checks as the sized overload, but the image is blitted at its own size with no
		// scaling transform.
		Surface srcSurf;
		boolean success = true;
		boolean loadStatus = false;
		if (img instanceof OffscreenImage) {
			OffscreenImage oi = (OffscreenImage) img;
			if ((oi.getState() & 0x40) != 0) {
				return false;
			}
			success = oi.prepareImage(observer);
			loadStatus = (oi.getState() & 8) != 0;
			srcSurf = oi.getImageSurface();
		} else {
			srcSurf = Surface.getImageSurface(img);
		}
		if (success || loadStatus) {
			int srcWidth = srcSurf.getWidth();
			int srcHeight = srcSurf.getHeight();
			blitter.blit(0, 0, srcSurf, x, y, dstSurf, srcWidth, srcHeight,
					(com.android.a.a.d.a) transform.clone(), composite, bgColor,
					clip);
		}
		return success;
	}

	@Override
	public boolean drawImage(com.android.a.a.x img, com.android.a.a.d.a xform,
			com.android.a.a.e.w observer) {
		if (img == null) {
			return true;
		}
		// With no xform, or when xform.h() holds, the image is drawn at 0, 0 through mP.
		if (xform == null || xform.h()) {
			return drawImage(img, 0, 0, observer);
		}
		Surface srcSurf;
		boolean success = true;
		boolean loadStatus = false;
		if (img instanceof OffscreenImage) {
			OffscreenImage oi = (OffscreenImage) img;

			if ((oi.getState() & 0x40) != 0) {
				return false;
			}

			success = oi.prepareImage(observer);
			loadStatus = (oi.getState() & 8) != 0;
			srcSurf = oi.getImageSurface();
		} else {
			srcSurf = Surface.getImageSurface(img);
		}
		if (success || loadStatus) {
			int srcWidth = srcSurf.getWidth();
			int srcHeight = srcSurf.getHeight();
			// The image position comes only from the transform: a clone of the inherited transform
			// gets b(xform) applied, and the blit target is 0, 0.
			com.android.a.a.d.a tx = (com.android.a.a.d.a) transform.clone();
			tx.b(xform);
			blitter.blit(0, 0, srcSurf, 0, 0, dstSurf, srcWidth, srcHeight, tx,
					composite, null, clip);
		}
		return success;
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		if (mP == null) {
			mP = new Paint();
		}
		// Lines use strokePaint; mP is only created here, not used.
		canvas.drawLine(x1, y1, x2, y2, strokePaint);
	}

	@Override
	public void drawOval(int x, int y, int width, int height) {
		if (mP == null) {
			mP = new Paint();
		}
		// The style stays STROKE after the call, so later mP drawing that does not set its own
		// style is outlined too.
		mP.setStyle(Paint.Style.STROKE);
		canvas.drawOval(new RectF(x, y, x + width, y + height), mP);
	}

	@Override
	public void drawPolygon(ad p) {
		// Passes p.b, p.c and p.a as x array, y array and point count.
		this.drawPolygon(p.b, p.c, p.a);

	}

	@Override
	public void drawPolygon(int[] X, int[] Y, int nPoints) {
		if (mP == null) {
			mP = new Paint();
		}
		Canvas canvas2 = canvas;
		// The closing edge from the last point to the first is drawn first. Each pass then draws
		// the pending edge and loads edge i to i + 1, and the draw after the loop covers the last
		// one. Example with three points: 2 to 0, 0 to 1, 1 to 2. One point draws a zero-length
		// line; zero points throw ArrayIndexOutOfBoundsException.
		float f1 = X[nPoints - 1];
		float f2 = Y[nPoints - 1];
		float f3 = X[0];
		float f4 = Y[0];
		for (int i = 0; i < nPoints - 1; ++i) {
			canvas2.drawLine(f1, f2, f3, f4, mP);
			canvas2 = canvas;

			f1 = X[i];
			f2 = Y[i];
			f3 = X[i + 1];
			f4 = Y[i + 1];
		}
		canvas2.drawLine(f1, f2, f3, f4, mP);
	}

	@Override
	public void drawPolyline(int[] X, int[] Y, int nPoints) {
		// Draws nPoints - 1 segments through drawLine with no closing edge, so fewer than two
		// points draw nothing.
		for (int i = 0; i < nPoints - 1; ++i) {
			int x1 = X[i], y1 = Y[i], x2 = X[i + 1], y2 = Y[i + 1];
			drawLine(x1, y1, x2, y2);
		}

	}

	@Override
	public void drawRect(int x, int y, int width, int height) {
		// A paint of the color type is outlined as a polygon through (x, y), (x, y + height), (x +
		// width, y + height) and (x + width, y). Other paints are passed to ShapePaints.fillRect
		// together with mP.
		if (paint instanceof com.android.a.a.g) {
			int Xs[] = new int[4];
			Xs[0] = Xs[1] = x;
			Xs[2] = Xs[3] = x + width;
			int Ys[] = new int[4];
			Ys[0] = Ys[3] = y;
			Ys[2] = Ys[1] = y + height;
			drawPolygon(Xs, Ys, Xs.length);
		} else {
			ShapePaints.fillRect(x, y, width, height, canvas, mP, paint);
		}
	}

	@Override
	public void drawRenderableImage(com.android.a.a.e.a.b img,
			com.android.a.a.d.a xform) {
		if (img == null) {
			return;
		}
		com.android.a.a.d.a gxfm = this.transform;
		
		// The context is built from xform with the graphics transform applied through b, so the
		// rendering already carries both.
		com.android.a.a.d.a xform2 = new com.android.a.a.d.a(xform);
		xform2.b(gxfm);

		com.android.a.a.e.a.a context = new com.android.a.a.e.a.a(xform2);
		
		com.android.a.a.d.a gxfm_inv;
		// The inverse of the graphics transform becomes the image transform, because drawImage
		// starts again from a clone of that same transform. If k throws, the context uses the
		// graphics transform alone and the image transform is a newly built one.
		try {
			gxfm_inv = gxfm.k();
		} catch (com.android.a.a.d.l e) {
			context = new com.android.a.a.e.a.a(gxfm);
			gxfm_inv = new com.android.a.a.d.a();
		}
		

		aj rendering = img.a(context);

		drawRenderedImage(rendering, gxfm_inv);
	}

	@Override
	public void drawRenderedImage(aj img,
			com.android.a.a.d.a xform) {
		if (img == null) {
			return;
		}
		// An image that is already a com.android.a.a.e.e is drawn directly; any other is first
		// copied into one.
		if (img instanceof com.android.a.a.e.e) {
			com.android.a.a.e.e bi = (com.android.a.a.e.e) img;
			drawImage(bi, xform, null);
		} else {
			ae aoiBounds = new ae(img.m(), img.l(),
					img.j(), img.n());
			com.android.a.a.e.ah aoiRaster = img.a(aoiBounds);

			ap raster = com.android.a.a.e.ah.createWritableRaster(aoiRaster.getSampleModel(),
					aoiRaster.getDataBuffer(), null);
			int ax0 = aoiRaster.getMinX();
			int ay0 = aoiRaster.getMinY();
			int aw = aoiRaster.getWidth();
			int ah = aoiRaster.getHeight();

			// tox and toy are the offset of the area inside the raster's data. When that offset or
			// the area size differs from the wrapped raster, a child covering just the area is
			// used, so the new image holds only those pixels.
			int tox = ax0 - aoiRaster.getSampleModelTranslateX();
			int toy = ay0 - aoiRaster.getSampleModelTranslateY();

			if (tox != 0 || toy != 0 || aw != raster.getWidth()
					|| ah != raster.getHeight()) {
				ap aoiRasterChild = raster.createWritableChild(tox, toy,
						aw, ah, 0, 0, null);
				raster = aoiRasterChild;
			}
			com.android.a.a.d.a atx = (com.android.a.a.d.a) xform.clone();
			// atx.g receives the area's minimum x and y, so the copied pixels keep their place
			// relative to the image.
			atx.g(ax0, ay0);
			com.android.a.a.e.h info = img.h();
			com.android.a.a.e.e bi = new com.android.a.a.e.e(info, raster, info.c(), null);

			drawImage(bi, atx, null);
		}
	}

	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth,
			int arcHeight) {
		if (mP == null) {
			mP = new Paint();
		}
		// Round-rect outlines use strokePaint, like drawLine.
		canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth,
				arcHeight, strokePaint);
	}

	@Override
	public void drawString(String str, float x, float y) {
		if (mP == null) {
			mP = new Paint();
		}
		Paint.Style oldStyle = mP.getStyle();
		// The text is drawn as a filled outline path, and the earlier style is restored
		// afterwards.
		mP.setStyle(Paint.Style.FILL);
		Path dst = new Path();
		mP.getTextPath(str, 0, str.length(), x, y, dst);
		canvas.drawPath(dst, mP);
		mP.setStyle(oldStyle);
	}

	@Override
	public void drawString(String str, int x, int y) {
		if (mP == null) {
			mP = new Paint();
		}
		Paint.Style oldStyle = mP.getStyle();
		// Unlike the float overload, this draws with drawText in mP's current style. It sets the
		// stroke width to 0 and leaves it there, and it restores a style it never changed.
		mP.setStrokeWidth(0f);
		canvas.drawText(str.toCharArray(), 0, str.toCharArray().length, x, y,
				mP);
		mP.setStyle(oldStyle);
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, float x,
			float y) {
		if (iterator == null) {
			return;
		}
		// Text from the iterator is laid out with this graphics' font render context, and ti.a
		// draws it back through this object.
		com.android.a.a.c.i ti = new com.android.a.a.c.i(iterator, getFontRenderContext());
		ti.a(this, x, y);
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		if (iterator == null) {
			return;
		}
		com.android.a.a.c.i ti = new com.android.a.a.c.i(iterator, getFontRenderContext());
		ti.a(this, x, y);
	}

	@Override
	public void fill(ag s) {
		if (mP == null) {
			mP = new Paint();
		}
		// mP's alpha is set to the composite alpha only for this fill and then restored, so later
		// draws through mP keep their own alpha.
		int oldAlpha = mP.getAlpha();
		mP.setAlpha(alpha);
		Path path = shapeToPath(s);
		ae bounds = s.getBounds();
		ShapePaints.fillPath(path, bounds, canvas, mP, this.paint, this);
		mP.setAlpha(oldAlpha);
	}

	@Override
	public void fill3DRect(int x, int y, int width, int height, boolean raised) {
		// A raised rectangle fills its inside with the current color; a sunken one fills it with
		// a(). Edges then stay inside the rectangle. Example: (0, 0, 10, 5) fills inside (1, 1, 8,
		// 3), top (0, 0, 9, 1), left (0, 1, 1, 4), right (9, 0, 1, 4) and bottom (1, 4, 9, 1). The
		// current color ends as the low color.
		com.android.a.a.g value = getColor();
		com.android.a.a.g highColor = null;
		com.android.a.a.g lowColor = null;
		if (raised) {
			highColor = value.b();
			lowColor = value.a();
			setColor(value);
		} else {
			highColor = value.a();
			lowColor = value.b();
			setColor(highColor);
		}
		fillRect(x + 1, y + 1, width - 2, height - 2);
		setColor(highColor);
		fillRect(x, y, width - 1, 1);
		fillRect(x, y + 1, 1, height - 1);
		setColor(lowColor);
		fillRect(x + (width - 1), y, 1, height - 1);
		fillRect(x + 1, y + (height - 1), width - 1, 1);
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		if (mP == null) {
			mP = new Paint();
		}
		// Same angle conversion as drawArc; FILL_AND_STROKE also covers the outline, and the old
		// style is restored.
		Paint.Style oldStyle = mP.getStyle();
		mP.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawArc(new RectF(x, y, x + width, y + height), 360 - startAngle
				- arcAngle, arcAngle, true, mP);
		mP.setStyle(oldStyle);
	}

	@Override
	public void fillOval(int x, int y, int width, int height) {
		if (mP == null) {
			mP = new Paint();
		}
		Paint.Style oldStyle = mP.getStyle();
		mP.setStyle(Paint.Style.FILL);
		canvas.drawOval(new RectF(x, y, x + width, y + height), mP);
		mP.setStyle(oldStyle);
	}

	@Override
	public void fillPolygon(ad p) {
		fillPolygon(p.b, p.c, p.a);
	}

	@Override
	public void fillPolygon(int[] X, int[] Y, int nPoints) {
		if (mP == null) {
			mP = new Paint();
		}
		Paint.Style oldStyle = mP.getStyle();
		// save and restore keep the clipPath below from outliving this call.
		canvas.save();
		mP.setStyle(Paint.Style.FILL);
		com.android.a.a.d.i path = new com.android.a.a.d.i(0, nPoints);
		path.a(X[0], Y[0]);
		// Every entry of X is used; nPoints only goes to the path constructor.
		for (int i = 1; i < X.length; i++) {
			path.b(X[i], Y[i]);
		}
		path.b();
		Path dst = shapeToPath(path);
		canvas.clipPath(dst);
		canvas.drawPath(dst, mP);
		mP.setStyle(oldStyle);
		canvas.restore();
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		// Goes through fill, so composite alpha and non-color paints apply to rectangles too.
		ae rect = new ae(x, y, width, height);
		fill(rect);
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height,
			int arcWidth, int arcHeight) {
		if (mP == null) {
			mP = new Paint();
		}
		// The style stays FILL after the call.
		mP.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth,
				arcHeight, mP);
	}

	@Override
	public Canvas getAndroidCanvas() {
		return canvas;
	}

	@Override
	public Paint getAndroidPaint() {
		if (mP == null) {
			mP = new Paint();
		}
		return mP;
	}

	@Override
	public com.android.a.a.g getBackground() {
		return background;
	}

	@Override
	public ag getClip() {
		// Returns the canvas clip bounds as a rectangle, not clipShape.
		return getClipBounds();
	}

	@Override
	public ae getClipBounds() {
		Rect bounds = canvas.getClipBounds();
		return new ae(bounds.left, bounds.top, bounds.width(),
				bounds.height());
	}

	@Override
	public ae getClipBounds(ae r) {
		// getClip always returns a new rectangle here, so the bounds are always copied into r and
		// r is returned.
		ag s = getClip();
		if (s != null) {
			ae bounds = s.getBounds();
			r.a = bounds.a;
			r.b = bounds.b;
			r.c = bounds.c;
			r.d = bounds.d;
		}
		return r;
	}

	@Override
	public com.android.a.a.g getColor() {
		if (mP != null) {
			// Builds a new wrapper on each call from mP's packed color; returns null only while mP
			// is null.
			return new com.android.a.a.g(mP.getColor());
		}
		return null;
	}

	@Override
	public com.android.a.a.h getComposite() {
		// Returns null even after setComposite.
		return null;
	}

	@Override
	public com.android.a.a.r getDeviceConfiguration() {
		return new AndroidGraphicsConfiguration();
	}

	@Override
	public int getDeviceID() {
		return deviceId;
	}

	@Override
	public com.android.a.a.k getFont() {
		return font;
	}

	@Override
	public com.android.a.a.m getFontMetrics(com.android.a.a.k font) {
		fontMetrics = new PaintFontMetrics(font);
		return fontMetrics;
	}

	@Override
	public com.android.a.a.c.a getFontRenderContext() {
		// Needs a non-null mP, since it reads mP's anti-alias flag.
		return new com.android.a.a.c.a(getTransform(), mP.isAntiAlias(), true);
	}

	@Override
	public float[] getInverseMatrix() {
		// If k throws because the matrix cannot be inverted, the catch leaves mMatrix as it was,
		// so the matrix itself is returned, not an inverse.
		com.android.a.a.d.a mMatrix = new com.android.a.a.d.a(transposeMatrix(getMatrix()));
		try {
			mMatrix = mMatrix.k();
		} catch (com.android.a.a.d.l e) {
		}
		return transformToFloats(mMatrix);
	}

	@Override
	public float[] getMatrix() {
		float[] fs = new float[9];
		// The nine values come in Android row-major order, perspective row included.
		Matrix m = canvas.getMatrix();
		m.getValues(fs);
		return fs;
	}

	@Override
	public aa getPaint() {
		return paint;
	}

	@Override
	public Object getRenderingHint(af.a key) {
		if (renderingHints == null) {
			return null;
		}
		return renderingHints.get(key);
	}

	@Override
	public af getRenderingHints() {
		// Returns the stored map itself, so changes to it act on this object.
		return this.renderingHints;
	}

	@Override
	public ah getStroke() {
		if (mP != null) {
			// Width, cap and join are read from mP, not strokePaint; cap and join are passed as
			// enum ordinals, so Paint.Cap.ROUND gives 1.
			e_2 basicStroke = new e_2(mP.getStrokeWidth(),
					mP.getStrokeCap().ordinal(), mP.getStrokeJoin().ordinal());
			return basicStroke;
		}
		return null;
	}

	/**
	 * Gets the current AffineTransform for the AndroidGraphics2D.
	 */
	@Override
	public com.android.a.a.d.a getTransform() {
		// Read back from the canvas matrix on each call, so it reflects every concat done since;
		// the perspective entries are dropped.
		return new com.android.a.a.d.a(transposeMatrix(getMatrix()));
	}

	@Override
	public boolean hit(ae rect, ag s, boolean onStroke) {
		return s.intersects(rect.a(), rect.b(), rect.d(),
				rect.c());
	}

	@Override
	public boolean hitClip(int x, int y, int width, int height) {
		return getClipBounds().e(new ae(x, y, width, height));
	}

	@Override
	public void rotate(double theta) {
		// Canvas.rotate takes degrees, so theta is converted through AndroidGraphics2D.getDegree.
		canvas.rotate(AndroidGraphics2D.getDegree((float)theta));
	}

	@Override
	public void rotate(double theta, double x, double y) {
		canvas.rotate(AndroidGraphics2D.getDegree((float)theta), (float)x, (float)y);
	}

	@Override
	public void scale(double sx, double sy) {
		// setScale overwrites all of mM, so values left by earlier translate or shear calls do not
		// leak in. concat applies the scale before the current matrix.
		mM.setScale((float) sx, (float) sy);
		canvas.concat(mM);
	}

	@Override
	public void setBackground(com.android.a.a.g color) {
		background = color;
		// clipRect intersects, so the clip cannot grow past what it already was. The whole clip is
		// filled with the new color right away, not only on clearRect.
		canvas.clipRect(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()));
		canvas.drawARGB(background.g(), background.c(),
				background.e(), background.f());
	}

	@Override
	public void setCanvas(Canvas canvas) {
		// Only the target changes; width, height, clipShape and mM keep their values.
		this.canvas = canvas;
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		int[] position = new int[] { -1, x, y,
				-2, x, y + width, -2, x + height, y + width,
				-2, x + height, y };
		ag shape = buildPath(position);
		clipShape = new com.android.a.a.d.c(shape);
		// When d_2.a() is true, the rectangle is intersected with the existing clip; otherwise
		// Region.Op.REPLACE sets it outright.
		if (d_2.a()) {
			canvas.clipRect(x, y, x + width, y + height);
		} else {
			canvas.clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
		}

	}

	@Override
	public void setClip(ag shape) {
		// A null shape means the full width by height area.
		shape = (null == shape) ? new ae(0, 0, width, height) : shape;
		clipShape = new com.android.a.a.d.c(shape);
		if (d_2.a()) {
			canvas.clipPath(shapeToPath(shape));
		} else {
			canvas.clipPath(shapeToPath(shape), Region.Op.REPLACE);
		}
	}

	@Override
	public void setColor(com.android.a.a.g c) {
		if (mP == null) {
			mP = new Paint();
		}
		// Paint.setColor replaces alpha too, so an alpha that setComposite put on mP and
		// strokePaint is overwritten here; fill still re-applies the stored alpha field.
		mP.setColor(c.d());
		strokePaint.setColor(c.d());
		paint = c;
	}

	@Override
	public void setComposite(com.android.a.a.h comp) {
		if (comp != null && comp instanceof c_2) {
			c_2 alphaComposite = (c_2) comp;
			int rule = alphaComposite.a();
			// The factor is truncated, so 0.5 gives alpha 127. Only rule value 6 sets an xfermode,
			// and no branch clears it, so DST_IN stays on both paints after a later composite of
			// another kind.
			alpha = (int) (alphaComposite.b() * 255.0f);
			mP.setAlpha(alpha);
			strokePaint.setAlpha(alpha);
			if (rule == 6) {
				PorterDuffXfermode xfermode = new PorterDuffXfermode(
						PorterDuff.Mode.DST_IN);
				mP.setXfermode(xfermode);
				strokePaint.setXfermode(xfermode);
			}
		} else {
			alpha = 255;
			mP.setAlpha(alpha);
			strokePaint.setAlpha(alpha);
		}

	}

	@Override
	public void setFont(com.android.a.a.k font) {
		if (font == null) {
			return;
		}
		if (mP == null) {
			mP = new Paint();
		} else {
			// Clears fake bold and skew left from an earlier font before the new style is applied.
			mP.setFakeBoldText(false);
			mP.setTextSkewX(0);
		}
		this.font = font;
		int style = font.j();
		Typeface typeface = FontCache.getTypeface(font.d(), style);
		mP.setTextSize(font.k());
		mP.setTypeface(typeface);
		// Emulate a style the typeface does not provide
		if (typeface.getStyle() != style) {
			// These values match Typeface.BOLD, ITALIC and BOLD_ITALIC. Case 3 has no break and
			// falls into case 2, so it gets both fake bold and a -0.2 skew. Example: style 3 with
			// a typeface of style 0 gets both.
			switch (style) {
			case 1:
				mP.setFakeBoldText(true);
				break;
			case 3:
				mP.setFakeBoldText(true);
			case 2:
				mP.setTextSkewX(-0.2f);
				break;
			}
		}

	}

	@Override
	public void setPaint(aa p) {
		// The same instance again is ignored. Color paints go through setColor so mP and
		// strokePaint follow; other paints are only stored.
		if (p != null && paint != p) {
			if (p instanceof com.android.a.a.g) {
				this.setColor((com.android.a.a.g) p);
			} else {
				paint = p;
			}
		}
	}

	@Override
	public void setPaintMode() {
	}

	@Override
	public void setRenderingHint(af.a key, Object value) {
		if (renderingHints == null) {
			// The anti-alias flag is updated after every change.
			renderingHints = new af(key, value);
		} else {
			renderingHints.put(key, value);
		}
		applyAntiAliasHints();

	}

	@Override
	public void setRenderingHints(Map<?, ?> hints) {
		if (hints == null) {
			// Clearing the hints leaves mP's anti-alias flag as it was.
			renderingHints = null;
		} else {
			renderingHints = (af) hints;
			applyAntiAliasHints();
		}
	}

	@Override
	public void setSpaint(android.graphics.Paint mpaint) {
		// Replaces mP only; strokePaint keeps its settings.
		this.mP = mpaint;
	}

	@Override
	public void setStroke(ah s) {
		this.stroke = s;
		// A null stroke resets strokePaint fully, color and alpha included, then returns at the
		// type check. Other stroke types are only stored.
		if (s == null) {
			strokePaint.reset();
		}
		if (!(s instanceof e_2)) {
			return;
		}
		strokePaint.setStyle(Paint.Style.STROKE);
		ShapePaints.applyStrokeStyle(0, (e_2) s,
				this);
	}

	@Override
	public void setTransform(com.android.a.a.d.a Tx) {
		// The inverse of the current canvas matrix must be computed before the canvas changes.
		// Concatenating it brings the canvas back to identity, and mM then sets Tx. Example:
		// translate(5, 0) becomes identity, then translate(0, 3). A matrix that cannot be inverted
		// is concatenated as is, so the result is not Tx.
		mM.reset();
		mM.setValues(transformToFloats(Tx));
		Matrix m2 = new Matrix();
		m2.setValues(getInverseMatrix());
		canvas.concat(m2);
		canvas.concat(mM);
	}

	@Override
	public void setXORMode(com.android.a.a.g color) {
	}

	@Override
	public void shear(double shx, double shy) {
		// setSkew overwrites all of mM before the concat.
		mM.setSkew((float) shx, (float) shy);
		canvas.concat(mM);
	}

	@Override
	public void transform(com.android.a.a.d.a tf) {
		// A new Matrix is used, so mM is not touched.
		Matrix m2 = new Matrix();
		m2.setValues(transformToFloats(tf));
		canvas.concat(m2);
	}

	@Override
	public void translate(double dx, double dy) {
		// setTranslate overwrites all of mM, so a scale or skew left by an earlier call is not
		// carried along.
		mM.setTranslate((float) dx, (float) dy);
		canvas.concat(mM);
	}

	@Override
	public void translate(int x, int y) {
		mM.setTranslate(x, y);
		canvas.concat(mM);
	}

}
