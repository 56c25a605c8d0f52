/*
 * Turns an ink stroke's points into drawable outlines, and hands out shared Paint objects and
 * cached BasicStrokes for drawing them. buildStrokePath works in one of two ways: it either
 * outlines the centre line piece by piece with a BasicStroke, or builds a variable-width outline.
 * For the outline, beginStroke and setLastPoint seed the state from the first two points,
 * buildSegmentPath runs once for each later point, and buildStartPath closes the outline around
 * the last point. Each piece is appended to the returned StrokePath and also stored on the stroke
 * as a closed GeneralPath. All geometry state lives in static fields carried from call to call, so
 * one stroke must be built to the end before another begins.
 */
package com.github.barteksc.pdfviewer.isf;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

import com.belbevan.java.awt.BasicStroke;
import com.belbevan.java.awt.geom.GeneralPath;

import java.util.Hashtable;
import java.util.List;

public class InkPathBuilder {
	/**
	 * Floor for computeWidth, so zero or very low pressure still gives a visible radius.
	 */
	private static final float penMinWidth = 0.5f;

	private static float angle;
	private static float chordAngle;

	private static float endX;
	private static float endY;
	private static Hashtable<Float, BasicStroke> strokeCache;
	private static Paint fillPaint;
	private static Paint strokePaint;
	private static Paint penPaint;
	private static Paint markerPaint;
	/**
	 * Side from sideOf (-1, 0 or 1) on which the last corner put its first offset; -2 means no
	 * side is recorded for the current stroke, and beginStroke resets it to that.
	 */
	private static int lastTurnSide;
	/**
	 * Control points for the two edges of the outline, taken from the previous corner's offsets;
	 * they start at the first stroke point.
	 */
	private static float ctrlX1;
	private static float ctrlY1;
	private static float ctrlX2;
	private static float ctrlY2;
	private static float segMidX;
	private static float segMidY;
	private static float midX1;
	private static float midY1;
	private static float midX2;
	private static float midY2;
	private static float offsetX1;
	private static float offsetY1;
	private static float offsetX2;
	private static float offsetY2;
	private static float offsetX3;
	private static float offsetY3;
	/**
	 * Angle from the current point back to the previous one, averaged with the next chord angle to
	 * get the corner's bisector.
	 */
	private static float prevAngle;
	private static float prevX;
	private static float prevY;
	private static float radius;
	private static float startX;
	private static float startY;
	private static int turnSide;
	/**
	 * Current point, with radius as its half-width; buildSegmentPath offsets around it and then
	 * advances it to the point it was given.
	 */
	private static float x;
	private static float y;

	private static Xfermode srcOverMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);

	static {
		lastTurnSide = -2;
	}

	/**
	 * Maps pressure linearly onto a quarter to five eighths of baseWidth, the pressure being
	 * divided by 1023: with baseWidth 4, pressure 0 gives 1 and pressure 1023 gives 1 + 1.5 = 2.5,
	 * and any result under 0.5 is raised to 0.5.
	 */
	protected static float computeWidth(float baseWidth, float strokePressure) {

		float w = baseWidth / 4f + baseWidth * 3f / 8f * strokePressure / 1023f;
		return w < penMinWidth ? penMinWidth : w;
	}

	/**
	 * Moves x by radius along the angle in radians; offsetY does the same for y with sine.
	 */
	protected static float offsetX(float x, float radius, float angle) {
		return x + (float) (radius * Math.cos(angle));
	}

	/**
	 * Direction from the first point to the second in radians, always in [0, 2π): (0,0) to (-1,-1)
	 * gives atan(1) + π = 5π/4. Identical points fall into the vertical case and give 3π/2.
	 */
	protected static float angleBetween(float x1, float y1, float x2, float y2) {

		// handle required coordinate manipulation when straddling
		// quadrant boundaries
		//
		float deltx = x2 - x1;
		float delty = y2 - y1;

		if (deltx == 0)
		{
			return (float) (delty > 0 ? Math.PI / 2 : Math.PI * 3 / 2);
		}
		else if (delty == 0)
		{
			return (float) (deltx > 0 ? 0 : Math.PI);
		}

		float angle = (float) Math.atan((delty) / (deltx));

		if (deltx < 0)
			angle += Math.PI;
		else if (delty < 0) angle += Math.PI * 2;

		return angle;
	}

	/**
	 * Sign of the line equation through (x1,y1) and (x2,y2) evaluated at (px,py): 1 and -1 name
	 * the two sides of that line and 0 means the three points are collinear.
	 */
	protected static int sideOf(float x1, float y1, float x2, float y2, float px, float py) {

		// this method computes the turn direction -
		// is point c on the left or right of a-b or
		// is a-b-c a left turn or a right turn

		float a = x1 - x2;
		float b = -y1 + y2;
		float c = x2 * y1 - x1 * y2;
		float d = b * px + a * py + c;
		return (d == 0 ? 0 : (d < 0 ? -1 : 1));
	}

	/**
	 * Returns the cached paint for the given tool type, set to the given color
	 */
	public static Paint getPaint(int toolType, int color, float width) {
		Paint p = null;
		switch (toolType)
		{
		case 5:// Highlighter
			markerPaint = ensureStrokePaint(markerPaint);
			markerPaint.setColor(color);
			markerPaint.setStrokeWidth(toStrokeWidth(width));
			p = markerPaint;
			break;
		default:// all other tools use the filled pen paint
			penPaint = ensureFillPaint(penPaint);
			penPaint.setColor(color);
			p = penPaint;
			break;
		}
		return p;
	}

	private static Paint ensureFillPaint(Paint p) {
		if (p != null)
		{
			return p;
		}

		p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		// Fill paints draw source over destination; stroke paints keep the Paint default transfer
		// mode.
		p.setXfermode(srcOverMode);

		return p;
	}

	/**
	 * @param b true if stroking paint wanted - else fill paint wanted
	 */
	public static Paint getCachedPaint(boolean b) {
		if (b)
		{
			strokePaint = ensureStrokePaint(strokePaint);
			return strokePaint;
		}

		fillPaint = ensureFillPaint(fillPaint);

		return fillPaint;
	}

	/**
	 * Strokes are keyed by the unscaled width, while the BasicStroke gets toStrokeWidth(width).
	 * The map is created empty on first use. Once it holds 1000 entries it is cleared instead of
	 * searched, so that call builds a fresh stroke.
	 */
	protected static BasicStroke getStroke(float width) {
		BasicStroke s = null;
		if (strokeCache == null)
		{
			strokeCache = new Hashtable<Float, BasicStroke>();
		}
		else if (strokeCache.size() < 1000)
		{
			s = strokeCache.get(width);
		}
		else
		{
			strokeCache.clear();
		}

		if (s == null)
		{
			s = new BasicStroke(toStrokeWidth(width), 1, 1);
			strokeCache.put(width, s);
		}

		return s;
	}

	/**
	 * Joins the two outline edges through (curX, curY): it runs from the start point, via the
	 * first control point, to that point, then via the second control point to the end point. The
	 * piece is appended to path and also returned alone as a closed GeneralPath; a null path
	 * returns null and leaves the state as it was.
	 */
	private static GeneralPath buildStartPath(StrokePath path, float curX, float curY) {
		if (path == null)
		{
			return null;
		}

		path.moveTo(startX, startY);
		path.quadTo(ctrlX1, ctrlY1, curX, curY);
		path.quadTo(ctrlX2, ctrlY2, endX, endY);
		GeneralPath gp = new GeneralPath(0);
		gp.moveTo(startX, startY);
		gp.quadTo(ctrlX1, ctrlY1, curX, curY);
		gp.quadTo(ctrlX2, ctrlY2, endX, endY);
		gp.closePath();
		return gp;
	}

	/**
	 * Builds the outline piece around the current point (x, y), then advances to the given next
	 * point. The corner bisector is the mean of prevAngle and the chord angle: with previous
	 * (0,0), current (10,0) and next (20,0), prevAngle is π and the chord angle is 0, so the
	 * offsets land at (10, radius) and (10, -radius).
	 */
	private static GeneralPath buildSegmentPath(StrokePath path, float nextCurX, float nextCurY, float nextRadius) {

		if (path == null)
		{
			return null;
		}

		float lastRadius1;

		float a;

		chordAngle = angleBetween(x, y, nextCurX, nextCurY);
		a = angle = (prevAngle + chordAngle) / 2;
		offsetX1 = offsetX(x, radius, a);
		offsetY1 = offsetY(y, radius, angle);

		// offset on left side
		turnSide = sideOf(prevX, prevY, x, y, offsetX1, offsetY1);

		lastRadius1 = radius;
		// On a stroke's first segment no side is recorded yet, so it is taken from the first
		// control point; after beginStroke that point is the first stroke point, which lies on the
		// previous-to-current line.
		if (lastTurnSide == -2)
		{
			lastTurnSide = sideOf(prevX, prevY, x, y, ctrlX1, ctrlY1);

		}

		// A sum of zero (opposite sides, or both 0) pairs the first offset with the second control
		// point; otherwise it stays with the first. This keeps each control point tracing one edge
		// of the outline from corner to corner.
		if (lastTurnSide + turnSide == 0)
		{

			// offset on right side
			offsetX3 = offsetX1;
			offsetY3 = offsetY1;
			a = angle = (float) (angle + Math.PI);
			offsetX2 = offsetX(x, lastRadius1, a);
			offsetY2 = offsetY(y, lastRadius1, angle);
			lastTurnSide = -turnSide;

		}
		else
		{

			// offset on left side
			offsetX2 = offsetX1;
			offsetY2 = offsetY1;
			a = angle = (float) (angle + Math.PI);
			offsetX3 = offsetX(x, lastRadius1, a);
			offsetY3 = offsetY(y, lastRadius1, angle);
			lastTurnSide = turnSide;

		}

		// The piece ends halfway between the old control points and the new offsets, so
		// consecutive pieces share these midpoints as their joints.
		midX1 = (ctrlX1 + offsetX2) / 2;
		midY1 = (ctrlY1 + offsetY2) / 2;
		midX2 = (ctrlX2 + offsetX3) / 2;
		midY2 = (ctrlY2 + offsetY3) / 2;

		path.moveTo(startX, startY);

		path.quadTo(ctrlX1, ctrlY1, midX1, midY1);
		path.lineTo(midX2, midY2);
		path.quadTo(ctrlX2, ctrlY2, endX, endY);

		GeneralPath gp = new GeneralPath(0);
		gp.moveTo(startX, startY);
		gp.quadTo(ctrlX1, ctrlY1, midX1, midY1);
		gp.lineTo(midX2, midY2);
		gp.quadTo(ctrlX2, ctrlY2, endX, endY);
		gp.closePath();

		// State shift for the next call: the offsets become the control points, the midpoints
		// become the next start and end, and the given point becomes current.
		prevX = x;
		prevY = y;

		ctrlX1 = offsetX2;
		ctrlY1 = offsetY2;
		ctrlX2 = offsetX3;
		ctrlY2 = offsetY3;

		startX = midX1;
		startY = midY1;
		endX = midX2;
		endY = midY2;

		// next step
		prevAngle = angleBetween(nextCurX, nextCurY, prevX, prevY);
		x = nextCurX;
		y = nextCurY;
		radius = nextRadius;

		return gp;
	}

	/**
	 * Returns null for a null list or for fewer than three points. strokeAsPath is read only after
	 * prepare() has run.
	 */
	protected static StrokePath buildStrokePath(InkStroke stroke) {
		List<StrokePoint> pts = stroke.getPoints();
		if (pts == null || pts.size() <= 2)
		{
			return null;
		}

		float baseWidth = toStrokeWidth(stroke.getWidth());
		stroke.prepare();
		if (stroke.strokeAsPath)
		{

			BasicStroke s = getStroke(baseWidth);

			StrokePath gp = new StrokePath();

			{
				GeneralPath gpath;
				prevX = pts.get(0).getX();
				prevY = pts.get(0).getY();
				gp.moveTo(prevX, prevY);
				int count = pts.size();
				// Each point adds a curve to the centre line ending at the midpoint between it and
				// the previous point; the matching piece is outlined with the BasicStroke and
				// stored on the stroke on its own.
				for (int i = 1; i < count; i++)
				{
					x = pts.get(i).getX();
					y = pts.get(i).getY();
					segMidX = (x + prevX) / 2;
					segMidY = (y + prevY) / 2;

					gp.quadTo(prevX, prevY, segMidX, segMidY);

					gpath = new GeneralPath(0);

					gpath.moveTo(prevX, prevY);
					gpath.quadTo(prevX, prevY, segMidX, segMidY);

					gpath = (GeneralPath) s.createStrokedShape(gpath);
					stroke.addPath(gpath);

					prevX = x;
					prevY = y;
				}

				// The last piece carries the centre line on to the stroke's final point.
				x = pts.get(count - 1).getX();
				y = pts.get(count - 1).getY();
				gp.quadTo(prevX, prevY, x, y);

				gpath = new GeneralPath(0);
				gpath.moveTo(prevX, prevY);
				gpath.quadTo(prevX, prevY, x, y);

				gpath = (GeneralPath) s.createStrokedShape(gpath);

				stroke.addPath(gpath);
			}
			return gp;
		}

		StrokePath gp = beginStroke(pts.get(0).getX(), pts.get(0).getY());

		float curRadius;
		int count = pts.size();
		curRadius = baseWidth;
		// With exactly three points the second point keeps baseWidth as its radius; with more, its
		// pressure sets the radius, so baseWidth 4 and pressure 0 give 1.
		if (count > 3)
		{
			curRadius = computeWidth(baseWidth, pts.get(1).getPressure());
		}

		setLastPoint(pts.get(1).getX(), pts.get(1).getY(), curRadius);

		// Points from index 2 up to the next-to-last each emit one piece around the point before
		// them; for three points this loop does not run.
		for (int i = 2; i < count - 1; i++)
		{
			curRadius = computeWidth(baseWidth, pts.get(i).getPressure());
			stroke.addPath(buildSegmentPath(gp, pts.get(i).getX(), pts.get(i).getY(), curRadius));
		}

		// the last point closes the last segment from the builder's current point
		float lastX = pts.get(count - 1).getX();
		float lastY = pts.get(count - 1).getY();
		// The last point is passed as the successor of the current point, reusing its radius.
		stroke.addPath(buildSegmentPath(gp, lastX, lastY, radius));
		stroke.addPath(buildStartPath(gp, lastX, lastY));

		return gp;
	}

	/**
	 * Scales by 4/3 with a floor of 1: 3 becomes 4, and 0.6 gives 0.8, which is raised to 1.
	 */
	protected static float toStrokeWidth(float baseWidth) {

		float width = baseWidth * (4f / 3f);

		return (width <= 1 ? 1 : width);
	}

	protected static float offsetY(float y, float radius, float angle) {
		return y + (float) (radius * Math.sin(angle));
	}

	protected static float distance(float x1, float y1, float x2, float y2) {

		float a = x2 - x1;
		float b = y2 - y1;

		return (float) Math.sqrt(a * a + b * b);
	}

	private static Paint ensureStrokePaint(Paint p) {

		if (p != null)
		{
			return p;
		}
		p = new Paint();
		p.setAntiAlias(true);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStyle(Paint.Style.STROKE);

		return p;
	}

	/**
	 * Collapses start, end, both control points and the previous point onto the first stroke
	 * point, and clears the recorded side, so no state from an earlier stroke carries into this
	 * one.
	 */
	private static StrokePath beginStroke(float x1, float y1) {
		endX = x1;
		startX = x1;
		ctrlX2 = x1;
		ctrlX1 = x1;
		prevX = x1;

		endY = y1;
		startY = y1;
		ctrlY2 = y1;
		ctrlY1 = y1;
		prevY = y1;

		lastTurnSide = -2;
		return new StrokePath();
	}

	/**
	 * Makes the second point current and records the angle from it back to the first point, which
	 * the first buildSegmentPath call averages with its chord angle.
	 */
	private static void setLastPoint(float newCurX, float newCurY, float newRadius) {
		prevAngle = angleBetween(newCurX, newCurY, prevX, prevY);

		x = newCurX;
		y = newCurY;
		radius = newRadius;
	}
}
