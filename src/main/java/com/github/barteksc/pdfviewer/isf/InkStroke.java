package com.github.barteksc.pdfviewer.isf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.belbevan.java.awt.BasicStroke;
import com.belbevan.java.awt.geom.GeneralPath;
import com.belbevan.java.awt.geom.PathIterator;
import com.belbevan.java.awt.geom.Point2D;

import java.util.ArrayList;
import java.util.List;

/**
 * One pen stroke: its sampled points, pen colour and width, the page region it lies in, and the
 * filled outline pieces that InkPathBuilder makes from the points.
 */
public class InkStroke {

	/** Pen type of the highlighter, whose strokes are half transparent. */
	private static final int HIGHLIGHTER = 5;

	private PageRegion region;
	private final List<StrokePoint> points = new ArrayList<StrokePoint>();
	private final List<GeneralPath> paths = new ArrayList<GeneralPath>();
	private int color = Color.RED;
	private float width = 1;
	private boolean highlight;
	private boolean changed;
	private RectF pointBounds;

	/** Erased (or hidden by undo) strokes stay in the lists (for undo) but are not drawn, and are written hidden. */
	public boolean erased;
	/** Constant width: each segment is stroked on its own instead of following the pressure. */
	public boolean strokeAsPath;
	/** The width the stroke's BasicStroke is made with. */
	public float style = 1;

	public InkStroke() {
		this(new PageRegion(0, null, new RectF()));
	}

	public InkStroke(PageRegion region) {
		this.region = region;
	}

	/**
	 * A stroke read back from the document; isRemark marks it as changed since.
	 */
	public InkStroke(PageRegion region, boolean isRemark) {
		this(region);
		this.changed = isRemark;
	}

	public PageRegion getRegion() {
		return region;
	}

	public int getPageIndex() {
		return region.pageIndex;
	}

	public int getPage() {
		return region.page != null ? region.page : region.pageIndex;
	}

	/**
	 * The page's rectangle in the coordinates the points are in.
	 */
	public RectF getViewRect() {
		return region.viewRect != null ? region.viewRect : region.bounds;
	}

	public RectF getPageBounds() {
		if (region.pageBounds != null) {
			return region.pageBounds;
		}
		return pointBounds != null ? new RectF(pointBounds) : new RectF();
	}

	public int getAnnotIndex() {
		return region.annotIndex;
	}

	public void setAnnotIndex(int index) {
		region.annotIndex = index;
	}

	public void setHighlight() {
		highlight = true;
	}

	public boolean isHighlight() {
		return highlight;
	}

	public void setHidden(boolean hidden) {
		this.erased = hidden;
	}

	public boolean isHidden() {
		return erased;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setWidth(float width) {
		this.width = width;
		this.style = width;
		// the highlighter keeps one width along the stroke
		this.strokeAsPath = highlight;
	}

	public float getWidth() {
		return width;
	}

	public void addPoint(StrokePoint p) {
		points.add(p);
	}

	public List<StrokePoint> getPoints() {
		return points;
	}

	/**
	 * A stroke of one or two points gets points between its ends, so that it can be built.
	 */
	public void completeShortStroke() {
		if (points.isEmpty()) {
			return;
		}
		StrokePoint first = points.get(0);
		StrokePoint last = points.get(points.size() - 1);
		while (points.size() < 3) {
			int n = points.size();
			float t = (float) (n - 1) / n;
			float x = first.getX() + (last.getX() - first.getX()) * t;
			float y = first.getY() + (last.getY() - first.getY()) * t;
			points.add(n - 1, new StrokePoint(new Point2D.Float(x, y), last.getPressure()));
			if (n == 1) {
				points.add(new StrokePoint(new Point2D.Float(last.getX(), last.getY()), last.getPressure()));
			}
		}
	}

	/**
	 * Drops the oldest point, which a long live stroke gives up to stay short enough to draw.
	 */
	public void trimStart() {
		if (points.size() > 3) {
			points.remove(0);
		}
	}

	/** Forgets the built outline, before the stroke is built again. */
	public void refresh() {
		paths.clear();
	}

	/** Called by the builder before it adds the outline pieces. */
	public void prepare() {
		paths.clear();
	}

	public void addPath(GeneralPath path) {
		if (path != null) {
			paths.add(path);
		}
	}

	/**
	 * The whole outline as one path, every piece after the other.
	 */
	public GeneralPath getOutline() {
		GeneralPath all = new GeneralPath(PathIterator.WIND_NON_ZERO);
		float[] c = new float[6];
		for (GeneralPath gp : paths) {
			for (PathIterator it = gp.getPathIterator(null); !it.isDone(); it.next()) {
				switch (it.currentSegment(c)) {
					case PathIterator.SEG_MOVETO:
						all.moveTo(c[0], c[1]);
						break;
					case PathIterator.SEG_LINETO:
						all.lineTo(c[0], c[1]);
						break;
					case PathIterator.SEG_QUADTO:
						all.quadTo(c[0], c[1], c[2], c[3]);
						break;
					case PathIterator.SEG_CUBICTO:
						all.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
						break;
					default:
						all.closePath();
						break;
				}
			}
		}
		return all;
	}

	/**
	 * Ends the stroke: its bounds are taken from its points.
	 */
	public void finish() {
		pointBounds = null;
		for (StrokePoint p : points) {
			if (pointBounds == null) {
				pointBounds = new RectF(p.getX(), p.getY(), p.getX(), p.getY());
			} else {
				pointBounds.union(p.getX(), p.getY());
			}
		}
		if (pointBounds != null) {
			float pad = InkPathBuilder.toStrokeWidth(width) / 2;
			pointBounds.inset(-pad, -pad);
			if (region.bounds != null && region.bounds.isEmpty()) {
				region.bounds.set(pointBounds);
			}
		}
	}

	/**
	 * Whether any point of the stroke, widened by half the pen, falls in the rectangle.
	 */
	public boolean intersects(float left, float top, float right, float bottom) {
		float pad = InkPathBuilder.toStrokeWidth(width) / 2;
		for (StrokePoint p : points) {
			if (p.getX() + pad >= left && p.getX() - pad <= right
					&& p.getY() + pad >= top && p.getY() - pad <= bottom) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the annotation this stroke was read from meets the rectangle.
	 */
	public boolean intersectsAnnot(float left, float top, float right, float bottom) {
		RectF r = region.bounds != null ? region.bounds : region.pageBounds;
		return r != null && RectF.intersects(r, new RectF(left, top, right, bottom));
	}

	/**
	 * Fills the outline pieces with the pen's paint; a stroke not built yet is drawn along its
	 * points with the given pen.
	 */
	public void draw(Canvas canvas, BasicStroke pen) {
		if (erased) {
			return;
		}
		int c = highlight ? Color.argb(128, Color.red(color), Color.green(color), Color.blue(color)) : color;
		if (paths.isEmpty()) {
			if (points.size() < 2) {
				return;
			}
			Path line = new Path();
			line.moveTo(points.get(0).getX(), points.get(0).getY());
			for (int i = 1; i < points.size(); i++) {
				line.lineTo(points.get(i).getX(), points.get(i).getY());
			}
			Paint p = InkPathBuilder.getCachedPaint(true);
			p.setColor(c);
			p.setStrokeWidth(pen.getLineWidth());
			canvas.drawPath(line, p);
			return;
		}
		Paint paint = InkPathBuilder.getPaint(highlight ? HIGHLIGHTER : 0, c, width);
		Path path = new Path();
		float[] k = new float[6];
		for (GeneralPath gp : paths) {
			for (PathIterator it = gp.getPathIterator(null); !it.isDone(); it.next()) {
				switch (it.currentSegment(k)) {
					case PathIterator.SEG_MOVETO:
						path.moveTo(k[0], k[1]);
						break;
					case PathIterator.SEG_LINETO:
						path.lineTo(k[0], k[1]);
						break;
					case PathIterator.SEG_QUADTO:
						path.quadTo(k[0], k[1], k[2], k[3]);
						break;
					case PathIterator.SEG_CUBICTO:
						path.cubicTo(k[0], k[1], k[2], k[3], k[4], k[5]);
						break;
					default:
						path.close();
						break;
				}
			}
		}
		canvas.drawPath(path, paint);
	}
}
