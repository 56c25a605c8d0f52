/*
 * Turns fill and gradient attributes into Android shaders, paints and bitmaps, and draws paths
 * with them onto a Canvas. createShadedBitmap reads a cell's fill settings through buildColorStops
 * and getGradientStops. It splits the shape into triangles fanned out from its centre, paints each
 * with a rotated shader from buildGradient, and caches the bitmap by cell, size and point hash.
 * fillPath and strokePath choose how to draw from the runtime type of the colour argument, and the
 * rectangle and rotated helpers wrap them. textToPaths builds one glyph outline per character,
 * switching to substitute fonts when the named font cannot show a character. The static
 * scratchMatrix, lookupKey and bitmapCache are shared by every caller.
 */
package emo.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.View;

import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.k;
import com.android.a.a.q;
import com.android.a.a.aa;
import com.android.a.a.ag;
import com.android.a.a.d.i;
import com.android.a.a.d.p;
import com.android.a.a.d.m;
import com.android.a.a.d.a;
import com.android.a.a.e.e;
import com.java.awt.TexturePaint;

import emo.chart.pie.RadialShader;
import emo.commonkit.ChartUtils;
import emo.commonkit.ColorUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.font.AndroidCanvasHolder;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontCanvasHolder;
import emo.commonkit.font.FontConstants;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.i18n.BidiUtils;
import app.doors.AttributeTable;
import emo.ebeans.ThemeColors;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.gradient.ExtendedGradientSpec;
import emo.gradient.GradientShaderKey;
import emo.gradient.GradientSpec;
import emo.simpletext.model.LevelRunCache;
import emo.style2.ColorScheme;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.harmony.misc.HashCode;

public class ShapePaints {

	/**
	 * Shared by all callers, so fillPath resets it before each use; it holds the texture and
	 * bitmap placement transform only for the length of one draw.
	 */
	public static transient Matrix scratchMatrix = new Matrix();

	/**
	 * Reused for every cache lookup in createShadedBitmap, so a lookup allocates no key; because
	 * each call overwrites it, it is never stored in the cache itself.
	 */
	private static transient CacheKey lookupKey = new CacheKey();

	// 放置已经画好的图片
	private static transient Hashtable<CacheKey, Bitmap> bitmapCache = new Hashtable();

	/**
	 * Key for bitmapCache: a cell position, the shape's bounds size, a hash over its path points
	 * and the clipped flag.
	 */
	private static class CacheKey {

		private int row, column;

		private double width, height;

		/**
		 * Hash of all path point coordinates, so two shapes with equal bounds but different
		 * outlines get separate entries.
		 */
		private int pathHash;

		private boolean clipped;

		/**
		 * Sentinel values of -1 for a key that has not been filled yet.
		 */
		private CacheKey() {

			setValues(-1, -1, -1, -1, -1, false);
		}

		private CacheKey(int row, int column, double width, double height, int pathHash, boolean clipped) {
			setValues(row, column, width, height, pathHash, clipped);
		}

		/**
		 * Lets lookupKey be refilled in place for each lookup.
		 */
		public void setValues(int row, int column, double width, double height, int pathHash, boolean clipped) {
			this.row = row;
			this.column = column;
			this.width = width;
			this.height = height;
			this.pathHash = pathHash;
			this.clipped = clipped;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}
			if (obj instanceof CacheKey) {
				CacheKey b = (CacheKey) obj;
				// Width and height match when they differ by less than 0.1, so tiny floating-point
				// differences in the bounds still hit the cache; row, column, clipped and the
				// point hash must match exactly.
				boolean equalA = b.row == row && b.column == column && b.clipped == clipped && Math.abs(b.width - width) < 0.1f
						&& Math.abs(b.height - height) < 0.1f;
				boolean equalB = b.pathHash == pathHash;
				return equalA && equalB;
			}
			return false;
		}

		@Override
		public int hashCode() {
			HashCode hc = new HashCode();
			hc.append(row).append(column).append(width).append(height).append(pathHash).append(clipped);
			return hc.hashCode();
		}

	}

	/** 创建shape单格的块背景 */
	public static Bitmap createShadedBitmap(AttributeTable attr, int row, int column, com.android.a.a.ag shape, ColorScheme scheme, int alpha, boolean clipped) {
		// Returns null for a null shape, the cached bitmap when one matches, and otherwise a new
		// ARGB bitmap sized to the shape's bounds. Each edge forms a triangle with the bounds
		// centre, and each triangle gets its own gradient rotated toward that edge.
		if (shape == null) {
			return null;
		}
		com.android.a.a.d.p rect = shape.getBounds2D();
		float width = (float) rect.getWidth();
		float height = (float) rect.getHeight();
		// Every point's a and b members are fed into one HashCode, so the key tells apart outlines
		// that share the same bounds.
		Vector<com.android.a.a.d.n.b> points = ShapeUtils.getPathPoints(shape);
		int count = points.size();
		HashCode code = new HashCode();
		for (int i = 0; i < count; i++) {
			code.append(points.get(i).a).append(points.get(i).b);
		}
		// Lookup with the shared key; on a hit nothing is drawn and the cached bitmap is returned
		// as is.
		lookupKey.setValues(row, column, width, height, code.hashCode(), clipped);
		Bitmap out = bitmapCache.get(lookupKey);
		if (out != null) {
			return out;
		}

		// The cache is trimmed only on a miss; trimCache may return a different table, so the
		// field is reassigned.
		bitmapCache = FontCache.trimCache(bitmapCache);

		// For non-negative margin values zpos is 0 or 1 and is passed on as the gradient mode, so
		// these gradients are never mirrored by buildGradient.
		int zpos = FillAttrKit.getFillMarginZ(attr, row, column) % 2;
		int alignment = FillAttrKit.getFillAlignment(attr, row, column);
		com.android.a.a.g[] colors = buildColorStops(attr, row, column, alignment, scheme, alpha, clipped);

		float[] stops;
		// Only alignment 2 reads stored stops; the other alignments use a single weight of 1.0,
		// which buildGradient turns into stops {0, 1} for two colours.
		if (alignment == 2) {
			stops = getGradientStops(attr, row, column, alignment);
		} else {
			stops = new float[] { 1.0f };
		}

		// Bounds below 1 pixel are raised to 1 because Bitmap.createBitmap rejects zero sizes.
		int iw = (int) (width < 1 ? 1 : width);
		int ih = (int) (height < 1 ? 1 : height);
		Bitmap bmpBg = Bitmap.createBitmap(iw, ih, Bitmap.Config.ARGB_8888);

		Canvas vCan = new android.graphics.Canvas(bmpBg);
		Matrix matrix = new Matrix();
		// Shifts shape coordinates so that the bounds' top-left corner lands on the bitmap origin.
		com.android.a.a.d.a af_back = com.android.a.a.d.a.translation(-rect.getX(), -rect.getY());
		float cx = (float) (rect.getX() + width / 2.0F);
		float cy = (float) (rect.getY() + height / 2.0F);
		com.android.a.a.d.i vTempPath = new com.android.a.a.d.i();
		Paint vBgPaint = new Paint();
		vBgPaint.setStyle(Paint.Style.FILL);
		// 创建其中一块三角
		int theNext;
		for (int b = 0; b < count; b++) {
			// 加上第一点,形成闭合路径
			theNext = b == count - 1 ? 0 : b + 1;
			com.android.a.a.d.n.b p1 = points.get(b);
			com.android.a.a.d.n.b p2 = points.get(theNext);
			float theValue;
			float angle = 0;
			// angle rotates a top-to-bottom gradient so that it points from the centre toward this
			// edge: 0 for a horizontal edge below the centre, π for one above it, π/2 for a
			// vertical edge to its left and 3π/2 for one to its right. An edge passing through the
			// centre gets 0.
			float diff = Math.abs(p1.b - p2.b);
			if (diff <= 0.1) {
				if (p1.b < cy) {
					angle = (float) Math.PI;
				} else {
					if (p1.b > cy) {
						angle = 0;
					} else {
						// 有可能是线
						angle = 0;
					}
				}
			} else if (Math.abs(p1.a - p2.a) <= 0.1) {
				if (p1.a < cx) {
					angle = (float) (Math.PI / 2);
				} else {
					if (p1.a > cx) {
						angle = (float) (3 * Math.PI / 2);
					} else {
						// 有可能是线
						angle = 0;
					}
				}
			} else {
				// For a slanted edge the line is b = k·a + z, the perpendicular through the centre
				// has slope -1/k, and xpoint is where the two meet. Example: edge (0,10)-(10,0)
				// with centre (10,10) gives k = -1, z = 10, vertiK = 1, xpoint = 5 and theValue =
				// -5, so angle = π/2 + atan(1) = 3π/4, pointing up and left. A foot within 1 pixel
				// of the centre falls back to the above/below test.
				float k = (float) (p1.b - p2.b) / (p1.a - p2.a);
				float z = p1.b - k * p1.a;
				float vertiK = (float) -1 / k;
				float vertiZ = cy - vertiK * cx;
				float xpoint = (vertiZ - z) / (k - vertiK);
				theValue = xpoint - cx;
				if (theValue <= -1) {
					angle = (float) (Math.PI / 2 + Math.atan(vertiK));
				} else if (theValue >= 1) {
					angle = (float) (3 * Math.PI / 2 + Math.atan(vertiK));
				} else {
					if (p1.b < cy) {
						angle = (float) Math.PI;
					} else {
						if (p1.b > cy) {
							angle = 0;
						} else {
							// 有可能是线
							angle = 0;
						}
					}
				}
			}

			// The triangle p1 → centre → p2 is built in shape coordinates and then shifted by
			// af_back into bitmap coordinates.
			vTempPath.reset();
			vTempPath.moveTo(p1.a, p1.b);
			vTempPath.lineTo(cx, cy);
			vTempPath.lineTo(p2.a, p2.b);
			vTempPath.close();
			vTempPath = (com.android.a.a.d.i) af_back.apply(vTempPath);
			Path vPath = toAndroidPath(vTempPath);
			double hw = width / 2.0;
			double hh = height / 2.0;
			// Rotating the triangle by -angle about (hw, hh), the inverse of the shader rotation
			// set below, gives the triangle's extent in the frame where the gradient is vertical.
			// Those bounds size the gradient so that it spans the triangle.
			com.android.a.a.ag afpath = ShapeUtils.transformShape(hw, hh, -angle, vTempPath);
			com.android.a.a.d.p bounds = afpath.getBounds2D();
			float ww = (float) bounds.getWidth();
			float hx = (float) bounds.getHeight();
			Shader bgShader = buildGradient(colors, stops, 0, zpos, (float) bounds.getX(), (float) bounds.getY(), ww, hx);
			// Rotates the shader back by angle, converted to degrees, about the same point, so the
			// gradient built in the unrotated frame lines up with the triangle; matrix is reset
			// after each draw for the next edge.
			matrix.setRotate((float) (angle * 180.0f / Math.PI), (float) hw, (float) hh);
			bgShader.setLocalMatrix(matrix);
			vBgPaint.setShader(bgShader);
			vCan.drawPath(vPath, vBgPaint);
			matrix.reset();

		}

		// A fresh key is stored because the next call overwrites lookupKey.
		CacheKey key = new CacheKey(row, column, width, height, code.hashCode(), clipped);
		bitmapCache.put(key, bmpBg);

		return bmpBg;
	}

	/**
	 * Returns the canvas of either known graphics holder, and MainTool's canvas for any other q.
	 */
	public static Canvas resolveCanvas(com.android.a.a.q g2) {
		if (g2 instanceof FontGraphics) {
			return ((FontGraphics) g2).getCanvas();
		}
		if (g2 instanceof AndroidCanvasHolder) {
			return ((AndroidCanvasHolder) g2).getAndroidCanvas();
		}
		return MainTool.getCanvas();

	}

	/**
	 * Maps style 1, 2 and 3 to bold, italic and bold-italic and anything else to normal, then
	 * takes the typeface from FontCache and the size from fs.
	 */
	public static Paint createTextPaint(com.android.a.a.k fs) {
		Paint paint = new Paint();
		int fontStyle = fs.getStyle();
		String name = fs.getName();
		int type = Typeface.NORMAL;
		if (fontStyle == 1) {
			type = Typeface.BOLD;
		} else if (fontStyle == 2) {
			type = Typeface.ITALIC;
		} else if (fontStyle == 3) {
			type = Typeface.BOLD_ITALIC;
		}
		paint.setTypeface(FontCache.getTypeface(name, type));
		paint.setTextSize(fs.getSize());
		return paint;
	}

	/**
	 * 文本-矩形等对路经缩放，移动，旋转
	 * 
	 */
	public static Path transformPath(Path p, double scalex, double scaley, com.android.a.a.d.n o, double a, com.android.a.a.d.n center) {
		// Scales first, then translates by the origin, then rotates by a degrees about center,
		// which must be non-null. A null origin falls back to ShapeUtils2.defaultOrigin, after
		// 0.0, 0.0 is passed to its a method. The result is a new Path, and p itself is left
		// untransformed.
		if (p == null) {
			return null;
		}
		com.android.a.a.d.n x = o;
		if (x == null) {
			ShapeUtils2.defaultOrigin.a(0.0, 0.0);
			x = ShapeUtils2.defaultOrigin;
		}
		Matrix matrix = new Matrix();
		matrix.postScale((float) scalex, (float) scaley);
		matrix.postTranslate((float) x.getX(), (float) x.getY());
		matrix.postRotate((float) a, (float) center.getX(), (float) center.getY());
		Path newPath = new Path();
		p.transform(matrix, newPath);
		return newPath;
	}

	public static Path toAndroidPath(com.android.a.a.ag aShape) {
		Path path = new Path();
		if (aShape instanceof com.android.a.a.d.i) {
			int rule = ((com.android.a.a.d.i) aShape).getFillRule();
			// Fill rule 0 selects even-odd filling; any other value selects non-zero winding.
			path.setFillType(rule == 0 ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
		}
		com.android.a.a.d.m pathIter = aShape.getPathIterator(null);
		float[] points = new float[6];
		while (!pathIter.isDone()) {
			// Segment codes 0 to 4 map to move, line, quadratic, cubic and close, which read 2, 2,
			// 4, 6 and 0 values from points; unknown codes are skipped.
			int segType = pathIter.currentSegment(points);
			switch (segType) {
			case 0:
				path.moveTo(points[0], points[1]);
				break;
			case 1:
				path.lineTo(points[0], points[1]);
				break;
			case 2:
				path.quadTo(points[0], points[1], points[2], points[3]);
				break;
			case 3:
				path.cubicTo(points[0], points[1], points[2], points[3], points[4], points[5]);
				break;
			case 4:
				path.close();
				break;
			default:
				break;
			}
			pathIter.next();
		}
		return path;
	}

	/**
	 * 按图片的长宽比缩放至图形的边界中
	 * 
	 * @param bounds
	 *            图形的边界
	 * @param image
	 *            图像
	 * @return 经过缩放的图形边界区域
	 */
	public static RectF fitRectToAspect(RectF bounds, com.android.a.a.e.e image) {
		// s1 and s2 are the horizontal and vertical scales that would stretch the image to the
		// bounds. The rectangle keeps its top-left corner and grows the side with the smaller
		// scale until it has the image's aspect ratio, so it covers the original bounds. Example:
		// bounds 100×50 and a 50×50 image give s1 = 2 and s2 = 1, so the height becomes 2·50/1 =
		// 100. The RectF passed in is modified and returned.
		float s1 = bounds.width() / image.getWidth(null), s2 = bounds.height() / image.getHeight(null);
		float f;
		if (s1 < s2) {
			// 高度缩放比例更大，调整宽度
			f = s2 * bounds.width() / s1;
			bounds.set(bounds.left, bounds.top, bounds.left + f, bounds.bottom);
		} else {
			// 宽度放大得更大，高度先达到边界，调整高度
			f = s1 * bounds.height() / s2;
			bounds.set(bounds.left, bounds.top, bounds.right, bounds.top + f);
		}
		return bounds;
	}

	/**
	 * 创建渐变阴影
	 */
	public static Shader createGradientShader(GradientSpec shadespec, int type, float x, float y, float width, float height) {
		// Types outside 0 to 5 and modes outside 0 to 3 fall back to 0 before shadespec's colours
		// and weights are passed to buildGradient.
		if (type < 0 || type > 5) {
			type = 0;
		}
		int mode = shadespec.getMode();
		if (mode < 0 || mode > 3) { // unknow type
			mode = 0;
		}
		return buildGradient(shadespec.getColors(), shadespec.getWeights(), type, mode, (float) x, (float) y, (float) width, (float) height);
	}

	public static Shader createGradientShader(GradientSpec shadespec, int type, com.android.a.a.d.p bound) {
		return createGradientShader(shadespec, type, (float) bound.getX(), (float) bound.getY(), (float) bound.getWidth(), (float) bound.getHeight());
	}

	/**
	 * Type 0, and any unknown type, runs top to bottom over the height, and type 1 runs left to
	 * right over the width. Types 2 and 3 end at the projection of the corner (x + width, y +
	 * height) onto a line through (x, y) with direction (height, width), so the colour bands lie
	 * parallel to the other diagonal. For a 10×10 box the end is (x + 10, y + 10); for 20×10 it is
	 * (x + 8, y + 16).
	 */
	private static Shader buildLinearGradient(int[] colors, float[] stops, int type, float x, float y, float width, float height) {
		Shader shader;
		switch (type) {
		case 0:
			shader = new LinearGradient(0, y, 0, y + height, colors, stops, Shader.TileMode.CLAMP);
			break;
		case 1:
			shader = new LinearGradient(x, 0, x + width, 0, colors, stops, Shader.TileMode.CLAMP);
			break;
		case 2:
		case 3:
			float doubleWidth = 2.0f * width;
			float diagonalSq = width * width + height * height;
			shader = new LinearGradient(x, y, x + doubleWidth * height * height / diagonalSq, y + doubleWidth * width * height / diagonalSq, colors, stops,
					Shader.TileMode.CLAMP);
			break;
		default:
			shader = new LinearGradient(0, y, 0, y + height, colors, stops, Shader.TileMode.CLAMP);
			break;
		}
		return shader;
	}

	/**
	 * 按颜色和权重创建渐变，mode 为 2、3 时颜色镜像排列
	 */
	public static Shader buildGradient(com.android.a.a.g[] cvs, float[] stops, int type, int mode, float x, float y, float width, float height) {
		// Converts each cvs entry through toArgb, then turns the weights into absolute stop
		// positions. With two entries, the first weight in the caller's array is overwritten with
		// 1. Modes 2 and 3 on types 0 to 3 mirror the colours so that the gradient runs out and
		// back. Type 3 starts at the right edge with a negated width, which mirrors the diagonal
		// of type 2.
		int len = cvs.length;
		int colors[] = new int[len];
		for (int i = 0; i < len; i++) {
			colors[i] = cvs[i].toArgb();
		}
		if (cvs.length == 2) {
			stops[0] = 1F;
		}
		boolean isCircular = type >= 0 && type <= 3 && (mode == 2 || mode == 3);
		if (type == 3) {
			x += width;
			width = -width;
		}
		int n = stops.length;
		// Mirroring example: entries c0, c1 with weights {1} become c0, c1, c0 with halved weights
		// {0.5, 0.5}.
		if (isCircular) {
			int acc = 0;
			int size = len;
			int[] colors2 = new int[size * 2 - 1];
			System.arraycopy(colors, 0, colors2, acc, size);
			acc += size;
			acc--;
			for (int i = acc; i < colors2.length; i++) {
				colors2[i] = colors[colors2.length - i - 1];
			}
			float[] halved = new float[n * 2];
			for (int i = 0; i < n; i++) {
				halved[i] = stops[i] / 2;
			}
			for (int i = 0; i < n; i++) {
				halved[i + n] = stops[n - i - 1] / 2;
			}
			stops = halved;
			colors = colors2;
		}
		// n is the original weight count, so this runs whenever it differs from the final colour
		// count; each stop is the running sum of the earlier weights. For example, {1} for two
		// colours gives {0, 1}, and the mirrored {0.5, 0.5} for three colours gives {0, 0.5, 1}.
		// When the counts match, the weights are used directly as positions.
		if (n != colors.length) {
			float[] stops2 = new float[colors.length];
			stops2[0] = 0;
			for (int i = 1; i < stops2.length; i++) {
				stops2[i] = stops2[i - 1] + stops[i - 1];
			}
			stops = stops2;
		}

		return buildLinearGradient(colors, stops, type, x, y, width, height);
	}

	/**
	 * 斜体时用错切变换生成倾斜的字体
	 */
	private static com.android.a.a.k boldenFont(com.android.a.a.k fs, String fontName, int bold, float size) {
		// An italic fs is replaced by the font from getFontByName, plain or bold as fs is, wrapped
		// by getDirectionalFont with a shear of 0.3 on the transformer from
		// ShapeUtils.getTransformer(). A non-italic fs is returned unchanged.
		com.android.a.a.k f = fs;
		if (fs.isItalic()) {
			com.android.a.a.d.a af_italic = ShapeUtils.getTransformer();
			af_italic.shear(0, 0.3);
			f = FontCache.getDirectionalFont(FontCache.getFontByName(fontName, fs.isBold() ? 1 : 0, size), (byte) 0, af_italic);
		}
		return f;
	}

	/**
	 * Drops every bitmap cached by createShadedBitmap.
	 */
	public static void clearCache() {
		if (bitmapCache != null) {
			bitmapCache.clear();
		}
	}

	/** 描边矩形 */
	public static void fillRect(float x, float y, float width, float length, Canvas canvas, Paint paint, com.android.a.a.aa color) {
		// Builds a closed path through the four corners and strokes its outline through
		// strokePath; the overload that takes a q fills instead.
		Path pt = new Path();
		pt.moveTo(x, y);
		pt.lineTo(x + width, y);
		pt.lineTo(x + width, y + length);
		pt.lineTo(x, y + length);
		pt.close();
		strokePath(pt, canvas, paint, color);
	}

	/**
	 * 填充矩形
	 */
	public static void fillRect(float x, float y, float width, float length, Canvas canvas, Paint paint, com.android.a.a.aa color, com.android.a.a.q g2) {

		// Fills the same rectangle path through fillPath with no bound, so gradient and texture
		// fills size themselves from the path's own bounds.
		Path pt = new Path();
		pt.moveTo(x, y);
		pt.lineTo(x + width, y);
		pt.lineTo(x + width, y + length);
		pt.lineTo(x, y + length);
		pt.close();
		fillPath(pt, null, canvas, paint, color, g2);
	}

	private static void fillGradientRect(float x, float y, float width, float length, Canvas canvas, Paint paint, com.android.a.a.aa color,
			GradientSpec gradientSpec) {
		// Splits the rectangle along a diagonal into triangles p1 and p2, with mode choosing the
		// diagonal. In mode 0, p1 is the bottom-left half and p2 the top-right half. p1 gets a
		// vertical gradient and p2 a horizontal one.
		int mode = gradientSpec.getMode();
		Path p1 = new Path(), p2 = new Path();
		if (mode == 0) {
			p1.moveTo(x, y);
			p1.lineTo(x, y + length);
			p1.lineTo(x + width, y + length);
			p1.close();
			p2.moveTo(x, y);
			p2.lineTo(x + width, y);
			p2.lineTo(x + width, y + length);
		} else if (mode == 1) {
			p1.moveTo(x + width, y);
			p1.lineTo(x + width, y + length);
			p1.lineTo(x, y + length);
			p1.close();
			p2.moveTo(x + width, y);
			p2.lineTo(x, y);
			p2.lineTo(x, y + length);
		} else if (mode == 2) {
			p1.moveTo(x, y + length);
			p1.lineTo(x, y);
			p1.lineTo(x + width, y);
			p1.close();
			p2.moveTo(x, y + length);
			p2.lineTo(x + width, y + length);
			p2.lineTo(x + width, y);
		} else {
			p1.moveTo(x, y);
			p1.lineTo(x + width, y);
			p1.lineTo(x + width, y + length);
			p1.close();
			p2.moveTo(x, y);
			p2.lineTo(x, y + length);
			p2.lineTo(x + width, y + length);
		}
		// p2 is closed here for every mode, while p1 is closed inside each branch.
		p2.close();

		com.android.a.a.g[] cvs = gradientSpec.getColors();
		float[] stops = gradientSpec.getWeights();
		if (cvs.length == 2) {
			stops[0] = 1F;
		}

		// The mode passed on here is never 2 or 3, so neither shader mirrors its colours.
		Shader shader0 = buildGradient(cvs, stops, 0, mode > 1 ? 1 : 0, x, y, width, length);
		paint.setShader(shader0);
		canvas.drawPath(p1, paint);

		Shader shader1 = buildGradient(cvs, stops, 1, mode % 2, x, y, width, length);

		paint.setShader(shader1);
		canvas.drawPath(p2, paint);
	}

	/**
	 * Copies dash pattern, cap, join, miter limit and width from bs onto the holder's stroke
	 * paint. Cap codes 0, 1 and 2 map to butt, round and square; join codes 0, 1 and 2 map to
	 * miter, round and bevel. A dash pattern takes effect only with at least two entries.
	 */
	public static void applyStrokeStyle(int density, com.android.a.a.e_2 bs, com.android.a.a.q g2) {
		Paint paint = null;
		if (g2 instanceof FontGraphics) {
			paint = ((FontGraphics) g2).getLineAndroidPaint();
		} else if (g2 instanceof AndroidCanvasHolder) {
			paint = ((AndroidCanvasHolder) g2).getStrokePaint();
		}
		if (paint == null) {
			paint = new Paint();
		}
		float[] dashes = bs.getDashArray();
		if (dashes != null && dashes.length >= 2) {
			paint.setPathEffect(FontCache.getDashPathEffect(density, dashes, bs));
		}
		Paint.Cap cap = null;
		int capStyle = bs.getCapStyle();
		if (capStyle == 0) {
			cap = Paint.Cap.BUTT;
		} else if (capStyle == 1) {
			cap = Paint.Cap.ROUND;
		} else if (capStyle == 2) {
			cap = Paint.Cap.SQUARE;
		}
		paint.setStrokeCap(cap);

		Paint.Join join = null;
		int joinStyle = bs.getJoinStyle();
		if (joinStyle == 2) {
			join = Paint.Join.BEVEL;
		} else if (joinStyle == 0) {
			join = Paint.Join.MITER;
		} else if (joinStyle == 1) {
			join = Paint.Join.ROUND;
		}
		paint.setStrokeJoin(join);
		paint.setStrokeMiter(bs.getMiterLimit());
		paint.setStrokeWidth(bs.getStrokeWidth());
	}

	/**
	 * Rotates the canvas by rotate degrees about center for this one stroke and restores it
	 * afterwards; nothing is drawn when g2 provides no canvas.
	 */
	public static void strokePathRotated(Path pStrokeShape, float rotate, com.android.a.a.d.n center, com.android.a.a.q g2, com.android.a.a.aa color) {
		Canvas canvas = null;
		Paint paint = null;
		if (g2 instanceof FontGraphics) {
			canvas = ((FontGraphics) g2).getCanvas();
			paint = ((FontGraphics) g2).getLineAndroidPaint();
		} else if (g2 instanceof AndroidCanvasHolder) {
			canvas = ((AndroidCanvasHolder) g2).getAndroidCanvas();
			paint = ((AndroidCanvasHolder) g2).getAndroidPaint();
		}
		if (canvas == null) {
			return;
		}
		if (paint == null) {
			paint = new Paint();
		}
		canvas.save();
		canvas.rotate(rotate, (float) center.getX(), (float) center.getY());
		strokePath(pStrokeShape, canvas, paint, color);
		canvas.restore();
	}

	/** Draws the outline of the rectangle with the paint's colour, texture or gradient (see strokePath). */
	public static void drawRect(int x, int y, int width, int height, Canvas canvas, Paint paint, com.android.a.a.aa color) {
		Path rect = new Path();
		rect.addRect(x, y, x + width, y + height, Path.Direction.CW);
		strokePath(rect, canvas, paint, color);
	}

	/**
	 * Switches the style to stroke and forces anti-aliasing on for this draw, then puts both back.
	 * For a colour of another type, the paint's current colour or shader is used.
	 */
	public static void strokePath(Path shape, Canvas canvas, Paint paint, com.android.a.a.aa color) {
		if (canvas == null || paint == null || color == null) {
			return;
		}
		boolean highQuality = paint.isAntiAlias();
		Paint.Style style = paint.getStyle();
		paint.setStyle(Paint.Style.STROKE);
		int alpha = paint.getAlpha();
		if (!highQuality) {
			paint.setAntiAlias(true);
		}
		if (color instanceof com.android.a.a.g) {
			// setColor replaces the paint's alpha with the colour's own, so the saved alpha is
			// applied again to keep the caller's transparency.
			paint.setColor(((com.android.a.a.g) color).toArgb());
			paint.setAlpha(alpha);
		} else if (color instanceof TexturePaint) {
			com.android.a.a.e.e im = ((TexturePaint) color).getImage();
			if (im != null) {
				Shader sh = FontCache.getBitmapShader(im.toBitmap());
				paint.setShader(sh);
				paint.setAlpha(alpha);
			}
		} else if (color instanceof ExtendedGradientSpec) {
			paint.setShader(GradientShaderKey.create((ExtendedGradientSpec) color));
		}

		canvas.drawPath(shape, paint);
		if (!highQuality) {
			paint.setAntiAlias(highQuality);
		}
		paint.setStyle(style);
	}

	/**
	 * Fills shape according to the runtime type of color. When bound is given it sizes texture
	 * placement and gradients; otherwise the path's own bounds are used, except in the n branch,
	 * which draws nothing without bound. Most branches reset the paint and then restore its
	 * earlier colour, and style and anti-aliasing are restored at the end.
	 */
	public static void fillPath(Path shape, com.android.a.a.d.p bound, Canvas canvas, Paint paint, com.android.a.a.aa color, com.android.a.a.q g2) {

		if (canvas == null || paint == null || color == null) {
			return;
		}
		Paint.Style style = paint.getStyle();
		int pc = paint.getColor();
		paint.setStyle(Paint.Style.FILL);
		boolean antiAlias = paint.isAntiAlias();
		paint.setAntiAlias(true);
		int alpha = paint.getAlpha();
		if (color instanceof com.android.a.a.g) {
			com.android.a.a.g cv = (com.android.a.a.g) color;
			paint.setColor(cv.toArgb());
			// The colour's own alpha is used unless it is 255, in which case the paint's alpha
			// applies.
			paint.setAlpha(cv.getAlpha() != 255 ? cv.getAlpha() : alpha);
			canvas.drawPath(shape, paint);
			paint.reset();
			paint.setColor(pc);
		} else if (color instanceof TexturePaint) {
			TexturePaint texture = (TexturePaint) color;
			int fillOpt = texture.getOption();
			com.android.a.a.e.e image = texture.getImage();
			Bitmap texturedImage = texture.getBitmap();
			// With no usable cached bitmap, the area is first painted white and the image is
			// converted; if that also yields nothing, the method returns early.
			if (texturedImage == null || texturedImage.isRecycled()) {
				paint.setColor(ConstantPool.colorFromRgb(255, 255, 255).toArgb());
				paint.setAlpha(alpha);
				canvas.drawPath(shape, paint);
				texturedImage = image.toBitmap();
			}

			if (texturedImage == null || texturedImage.isRecycled()) {
				return;
			}

			// fillOpt 0 tiles the bitmap as it is; 1 centres it unscaled within the bounds; 2
			// first grows the bounds to the image's aspect ratio; any other value stretches the
			// bitmap to the bounds.
			if (fillOpt == 0) {
				Shader bitmapShader = FontCache.getBitmapShader(texturedImage);
				paint.setShader(bitmapShader);
			} else {
				RectF rect = new RectF();
				if (bound != null) {
					rect.set((float) bound.getX(), (float) bound.getY(), (float) bound.getX() + (float) bound.getWidth(), (float) bound.getY()
							+ (float) bound.getHeight());
				} else {
					shape.computeBounds(rect, false);
				}

				if (fillOpt == 2) {
					rect = fitRectToAspect(rect, image);
				}
				float scaleX = rect.width() / texturedImage.getWidth();
				float scaleY = rect.height() / texturedImage.getHeight();

				// A bitmap larger than the target in both directions is first resampled down to
				// the target size, so the scale below becomes 1.
				if (scaleX < 1f && scaleY < 1f) {
					Matrix scaleMatrix = new Matrix();
					scaleMatrix.setScale(rect.width() / texturedImage.getWidth(), rect.height() / texturedImage.getHeight());
					texturedImage = Bitmap.createBitmap(texturedImage, 0, 0, texturedImage.getWidth(), texturedImage.getHeight(), scaleMatrix, true);
				}
				int obw = texturedImage.getWidth();
				int obh = texturedImage.getHeight();
				Shader theShader = FontCache.getBitmapShader(texturedImage);
				scratchMatrix.reset();
				// Scales about the bitmap's centre and then moves that centre to the rect's
				// centre. Example: a 50×50 bitmap and a 200×100 rect at the origin give scales of
				// 4 and 2 about (25, 25) and a shift of (75, 25), which maps the bitmap corners to
				// (0, 0) and (200, 100).
				if (fillOpt != 1) {
					scratchMatrix.setScale(rect.width() / obw, rect.height() / obh, obw / 2, obh / 2);
				}
				scratchMatrix.postTranslate(rect.centerX() - obw / 2, rect.centerY() - obh / 2);
				theShader.setLocalMatrix(scratchMatrix);
				paint.setShader(theShader);
				paint.setAlpha(texture.getAlpha());

			}
			canvas.drawPath(shape, paint);
			paint.reset();
			paint.setColor(pc);
		} else if (color instanceof com.android.a.a.n) {
			com.android.a.a.n ptg = (com.android.a.a.n) color;
			if (bound == null) {
				return;
			}
			// A two-stop, top-to-bottom gradient over bound, from getStartColor to getEndColor.
			Shader bgShader = buildGradient(new com.android.a.a.g[] { ptg.getStartColor(), ptg.getEndColor() }, new float[] { 1f }, 0, 0,
					(float) bound.getX(), (float) bound.getY(), (float) bound.getWidth(), (float) bound.getHeight());
			paint.setShader(bgShader);
			canvas.drawPath(shape, paint);
			paint.reset();
			paint.setColor(pc);
		} else if (color instanceof GradientSpec) {
			GradientSpec gradientSpec = (GradientSpec) color;
			int gradientType = gradientSpec.getType();
			// Type 4 clips to the shape and fills its bounding rectangle with two diagonal
			// triangles through fillGradientRect.
			if (gradientType == 4) {
				float x, y, width, length;
				if (bound != null) {
					x = (float) bound.getX();
					y = (float) bound.getY();
					width = (float) bound.getWidth();
					length = (float) bound.getHeight();
				} else {
					RectF rectF = new RectF();
					shape.computeBounds(rectF, false);
					x = rectF.left;
					y = rectF.top;
					width = rectF.width();
					length = rectF.height();

				}

				canvas.save();
				Region.Op pOp = android.graphics.Region.Op.INTERSECT;
				canvas.clipPath(shape, pOp);
				fillGradientRect(x, y, width, length, canvas, paint, color, gradientSpec);
				canvas.restore();
				paint.reset();
			} else {
				if (bound == null) {
					RectF rectF = new RectF();
					shape.computeBounds(rectF, false);
					bound = new com.android.a.a.d.p.b(rectF.left, rectF.top, rectF.width(), rectF.height());
				}

				Shader bgShader = createGradientShader(gradientSpec, gradientType, bound);
				paint.setShader(bgShader);

				// With a FontCanvasHolder the shape is drawn into a bitmap the size of bound,
				// shifted so that bound's left and top edges (centre minus half the size) sit at
				// the bitmap origin. The bitmap is then drawn back at that corner.
				if (g2 instanceof FontCanvasHolder) {
					// 先画到与边界同大的位图，再贴回画布
					Bitmap myBitmap = Bitmap.createBitmap((int) bound.getWidth(), (int) bound.getHeight(), Bitmap.Config.ARGB_8888);
					android.graphics.Canvas bitCan = new Canvas(myBitmap);
					bitCan.translate(-(float) (bound.getCenterX() - bound.getWidth() / 2), -(float) (bound.getCenterY() - bound.getHeight() / 2));
					bitCan.drawPath(shape, paint);
					scratchMatrix.reset();
					scratchMatrix.postTranslate((float) (bound.getCenterX() - bound.getWidth() / 2), (float) (bound.getCenterY() - bound.getHeight()
							/ 2));
					canvas.drawBitmap(myBitmap, scratchMatrix, new Paint(Paint.ANTI_ALIAS_FLAG));
				} else {
					canvas.drawPath(shape, paint);
				}

				paint.reset();
				paint.setColor(pc);
			}

		} else {
			// For the remaining types, ExtendedGradientSpec and RadialShader set a shader;
			// anything else fills with the paint as it stands.
			if (color instanceof ExtendedGradientSpec) {
				Shader gradientShader = GradientShaderKey.create((ExtendedGradientSpec) color);
				paint.setShader(gradientShader);
			} else if (color instanceof RadialShader) {
				RadialShader mShader = (RadialShader) color;
				paint.setColor(mShader.getColors().toArgb());
				Shader shader = RadialShader.createShader(mShader);
				paint.setShader(shader);
			}
			canvas.drawPath(shape, paint);
			paint.reset();
			paint.setColor(pc);
		}

		paint.setStyle(style);
		paint.setAntiAlias(antiAlias);
	}

	/**
	 * 应用类型不为 1 时改用软件绘制层
	 * 
	 * @param view
	 */
	public static void useSoftwareLayer(View view) {
		// App type 1 keeps the view's current layer type.
		if (MainApp.getInstance().getAppType() != 1) {
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Stored weights are used only for alignment 2; alignments 0 and 1, or missing weights, give
	 * the single weight 0.75.
	 */
	public static float[] getGradientStops(AttributeTable attr, int row, int column, int alignment) {
		float[] stops = FillAttrKit.getFillFloats(attr, row, column);
		if (stops == null) {
			stops = new float[] { 0.75f };
		}
		if (alignment == 0 || alignment == 1) {
			stops = new float[] { 0.75f };
		}
		return stops;
	}

	/**
	 * 将文本的每个字符生成对应的 path
	 * 
	 * @param map
	 *            记录实际绘制的字符
	 * @return 各个文本字符的形状集合
	 */
	public static Path[] textToPaths(com.android.a.a.c.a g2, String text, com.android.a.a.k fs, boolean reorder, ArrayList<char[]> map) {
		// When bidi handling is needed, the characters are first put into visual order, and 0xFFFF
		// characters are removed when the first one lies past index 0. Each returned path is one
		// character's outline drawn at the origin, and map receives one array holding the
		// character actually outlined for each path.
		char[] chars = text.toCharArray();
		if (BidiUtils.requiresBidi(chars)) {
			FontNameUtil.reorderChars(chars, 0, chars.length, 0);
			BidiUtils.changeLogicalToVisualText(chars, LevelRunCache.isRightToLeft(chars) ? 0 : -2, 0);
		}

		String txt = String.valueOf(chars);
		char end = (char) 0xFFFF;
		if (txt.indexOf(end) > 0) {
			txt = txt.replaceAll(String.valueOf(end), "");
			chars = txt.toCharArray();
		}

		int i, len = chars.length;
		char c;
		Path[] paths = new Path[len];
		String fn = fs.getName();
		int fontStyle = fs.getStyle();
		// size, in font units divided by pixelsPerPoint, is used only for the fonts looked up
		// here; fs itself keeps its own size in createTextPaint.
		float size = fs.getSize() / MeasureUtil.pixelsPerPoint;

		char[] cc = new char[1];
		char[] displayChar = new char[len];
		int hash = fn.hashCode();
		for (i = 0; i < len; i++) {
			if (reorder && FontFileParseKit.isCJKFont(fn)) {
				c = FontNameUtil.toFullWidth(chars[i]);
			} else {
				c = chars[i];
			}
			// Symbol fonts move codes above 0x20 up to 255 into the range starting at 0xF021; for
			// example, 'A' (0x41) becomes 0xF041.
			if (FontFileParseKit.isSymbolFont(fn) && c > 0X20 && c <= 255) {
				cc[0] = (char) ((c - '!') + 0XF021);
				paths[i] = new Path();
				createTextPaint(fs).getTextPath(cc, 0, 1, 0, 0, paths[i]);
			} else {
				if (FontNameUtil.isLatinPunct(c)) {
					if (!FontFileParseKit.canDisplay(fn, fontStyle, c)) {
						c &= 255; // Remove 0xF000 offset
					}
				}
				cc[0] = c;
				// A font name whose hash equals this constant always takes the fallback branch,
				// where the name itself serves as the Latin font. With reorder on, full-width
				// characters that are not half-width get the sheared italic variant instead of fs.
				if (hash != 2046749032 && FontFileParseKit.canDisplay(fn, fontStyle, c)) {
					com.android.a.a.k f = fs;
					if (reorder && FontNameUtil.isDoubleWidth(c, false) && !FontNameUtil.isHalfWidth(c)) {
						f = boldenFont(fs, fn, fontStyle, size);
					}
					paths[i] = new Path();
					createTextPaint(f).getTextPath(cc, 0, 1, 0, 0, paths[i]);
				} else {
					com.android.a.a.k f;
					// The fallback tests the original character in this order: the EUDC range
					// first, then double-width characters (theme font 0 if it can show them,
					// Dialog otherwise), then Latin, symbol or theme font 2.
					if (FontNameUtil.isEudc(chars[i])) {
						f = FontCache.getFontByName("EUDC", fontStyle, size);
					} else if (FontNameUtil.isDoubleWidth(chars[i], false)) {
						String eaFontName;
						if (FontFileParseKit.canDisplay(ThemeColors.fontNames[0], 0, chars[i])) {
							eaFontName = ThemeColors.fontNames[0];
						} else {
							eaFontName = "Dialog";
						}
						f = FontCache.getFontByName(eaFontName, fontStyle, size);
						if (reorder && !FontNameUtil.isHalfWidth(chars[i])) {
							f = boldenFont(f, ThemeColors.fontNames[0], fontStyle, size);
						}
					} else {
						String latinFont;
						if (hash != 2046749032) {
							if (FontNameUtil.isLatinRange(chars[i])) {
								latinFont = FontConstants.defaultLatinFontName;
							} else if (FontNameUtil.isSymbolRange(chars[i])) {
								latinFont = "Lucida Sans";
							} else {
								latinFont = ThemeColors.fontNames[2];
							}
						} else {
							latinFont = fn;
						}
						f = FontCache.getFontByName(latinFont, fontStyle, size);
					}
					paths[i] = new Path();
					createTextPaint(f).getTextPath(cc, 0, 1, 0, 0, paths[i]);
				}
			}
			// Records the code actually outlined, after any full-width, symbol or low-byte
			// mapping.
			displayChar[i] = cc[0];
		}
		map.add(displayChar);
		return paths;
	}

	/**
	 * 按填充属性生成渐变颜色，并根据透明度设置调整各颜色的 alpha
	 * 
	 * @param attr
	 * @param row
	 * @param id
	 * @return 颜色
	 */
	public static com.android.a.a.g[] buildColorStops(AttributeTable attr, int row, int id, int alignment, ColorScheme scheme, int alpha, boolean clipped) {
		// Alignment 2 takes all colours from the fill library. Alignments 0 and 1 build two
		// entries: for 0 the second is a brightness-adjusted copy of the first, for 1 it is the
		// second fill colour. Missing entries get defaults, and both are tinted when clipped. The
		// method returns null only when alignment 2 finds no library colours.
		com.android.a.a.g[] colors = null;
		if (alignment == 2) {
			colors = FillAttrKit.getFillColorsFromLib(attr, row, id);
			if (colors == null) {
				return null;
			}
			for (int i = 0, len = colors.length; i < len; i++) {
				colors[i] = FillAttrKit.adjustColorMode(colors[i], alpha);
			}
		} else if (alignment == 0 || alignment == 1) {
			colors = new com.android.a.a.g[2];
			colors[0] = FillAttrKit.getFillColorByIndex(attr, row, id, scheme, alpha);
			if (colors[0] == null) {
				colors[0] = com.android.a.a.g.FILL_DEFAULT;
			}
			if (alignment == 0) {
				colors[1] = FillAttrKit.adjustColorMode(
						ColorUtil.adjustBrightness(FillAttrKit.getFillColorByIndex(attr, row, id, scheme, 0), FillAttrKit.getFillColorIndex3(attr, row, id)),
						alpha);
			} else {
				colors[1] = FillAttrKit.getFillColorByIndex2(attr, row, id, scheme, alpha);
			}
			if (colors[1] == null) {
				colors[1] = com.android.a.a.g.GRADIENT_DEFAULT;
			}
			if (clipped) {
				colors[0] = ChartUtils.getTintedColor(colors[0]);
				colors[1] = ChartUtils.getTintedColor(colors[1]);
			}
		}
		// Transparency percentages become alpha values: 0 gives 255, 100 gives 0 and 50 gives 255
		// − 127 = 128, with results clamped to 0..255. ug comes from the fill alpha value and ug2
		// from the X margin value.
		int ug = (255 - FillAttrKit.getFillAlphaValue(attr, row, id) * 255 / 100);
		int ug2 = (255 - FillAttrKit.getFillMarginX(attr, row, id) * 255 / 100);
		if (ug < 0) {
			ug = 0;
		} else if (ug > 255) {
			ug = 255;
		}
		if (ug2 < 0) {
			ug2 = 0;
		} else if (ug2 > 255) {
			ug2 = 255;
		}
		int len;
		// With one or two colours, the first gets alpha ug and the last gets ug2, each only when
		// that value is not 255.
		if ((len = colors.length) <= 2) {
			if (ug != 255) {
				if (colors[0] != null) {
					colors[0] = new com.android.a.a.g(colors[0].getRed(), colors[0].getGreen(), colors[0].getBlue(), ug);
				}
			}
			if (ug2 != 255) {
				if (colors[len - 1] != null) {
					colors[len - 1] = new com.android.a.a.g(colors[len - 1].getRed(), colors[len - 1].getGreen(), colors[len - 1].getBlue(), ug2);
				}
			}

		} else {
			// With more colours, alpha steps linearly from ug2 at index 0 toward ug at the last
			// index. Example: ug = 255, ug2 = 0 and three colours give uax = 127 and alphas 0, 127
			// and 254. Null entries are first replaced by GRADIENT_DEFAULT.
			int uax = (ug - ug2) / (len - 1);
			for (int i = 0; i < len; i++) {
				if (colors[i] == null) {
					colors[i] = com.android.a.a.g.GRADIENT_DEFAULT;
				}
				colors[i] = ConstantPool.colorFromArgb(colors[i].getRed(), colors[i].getGreen(), colors[i].getBlue(), (i * uax + ug2));
			}
		}

		return colors;
	}

	/**
	 * Fills instead of stroking, using the shading paint of a FontGraphics, and skips the rotation
	 * when rotate is 0. The canvas is saved and restored around the fill either way.
	 */
	public static void shadePathRotated(Path pStrokeShape, float rotate, com.android.a.a.d.n center, com.android.a.a.q g2, com.android.a.a.aa color) {
		Paint paint = null;
		Canvas canvas = null;
		if (g2 instanceof FontGraphics) {
			canvas = ((FontGraphics) g2).getCanvas();
			paint = ((FontGraphics) g2).getShadingPaint();
		} else if (g2 instanceof AndroidCanvasHolder) {
			canvas = ((AndroidCanvasHolder) g2).getAndroidCanvas();
			paint = ((AndroidCanvasHolder) g2).getAndroidPaint();
		}

		if (canvas == null) {
			return;
		}
		if (paint == null) {
			paint = new Paint();
		}
		canvas.save();
		if (rotate != 0F) {
			canvas.rotate(rotate, (float) center.getX(), (float) center.getY());
		}
		fillPath(pStrokeShape, null, canvas, paint, color, g2);
		canvas.restore();
	}

}
