/*
 * Turns ink strokes, which are lists of timed points with a pen size and a scale, into fillable
 * outlines plus hit areas, and hands out the shared paints used to draw them. createPath reads the
 * shape's scale and pen size. createPathWithWidth then either runs a midpoint quadratic curve
 * through the points, for scaled strokes, or walks them with buildSegment, which widens each step
 * to a width from the point's getTime value, and closes with buildStartCap. That walk keeps its
 * running points, angles and side in static fields, so resetState must begin each stroke and two
 * strokes must not be built at once. Paints, a matrix, a transform and a width-keyed cache are
 * made lazily and dropped by reset.
 */
package emo.commonkit.ink;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;

import com.android.a.a.e_2;
import com.android.a.a.j;
import com.android.a.a.ae;
import com.android.a.a.d.n;
import com.android.a.a.d.i;
import com.android.a.a.d.a;
import com.syrotro.office.base.R;

import emo.editor.control.EditableObject;
import emo.main.YozoApplication;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class StrokeRenderer {

    /**
     * The start and end of the outline's two edges, carried from one buildSegment call to the
     * next; resetState sets them all to the first point.
     */
    private static float startX;
    private static float startY;
    private static float endX;
    private static float endY;

    /**
     * Midpoints between the old and the new control points on each side; they end the current
     * segment and become the next segment's start and end.
     */
    private static float midStartX;
    private static float midStartY;
    private static float midEndX;
    private static float midEndY;

    /**
     * Keyed by the base width passed to getCachedShape, so strokes of equal width share one entry.
     */
    private static Hashtable<Float, com.android.a.a.e_2> pathCache;

    private static Xfermode srcOverXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
    private static Xfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    /**
     * Read once from dimension resources when the class is loaded, so the application context must
     * exist by then.
     */
    protected static final float eraserDist = YozoApplication.getInstance().getContext().getResources().getDimension(R.dimen.isf_eraser_dist);
    protected static final float minDist = YozoApplication.getInstance().getContext().getResources().getDimension(R.dimen.isf_min_dist);

    /**
     * Walk state for buildSegment: prev is the point before the current one, cur the point the
     * next segment bends around, and ctrl1/ctrl2 the control points on the two sides of the
     * outline.
     */
    private static float prevX;
    private static float prevY;
    private static float curX;
    private static float curY;
    private static float midX;
    private static float midY;
    private static float ctrl1X;
    private static float ctrl1Y;
    private static float ctrl2X;
    private static float ctrl2Y;
    private static float offset1X;
    private static float offset1Y;
    private static float offset2X;
    private static float offset2Y;
    private static float ctrlOffsetX;
    private static float ctrlOffsetY;
    /**
     * Despite its name, it holds the angle from cur back toward prev, as set by setLastPoint and
     * at the end of buildSegment.
     */
    private static float lastDistance;
    /**
     * Holds the angle from cur toward the next point, not a length.
     */
    private static float segmentLength;
    private static float width;
    private static float angle;
    private static int sideSign;
    // Using -2 which is out of 1 ~ -1 range, means we haven't compute it.
    private static int lastSide = -2;

    private static Paint fillPaint;
    private static Paint strokePaint;
    private static Paint colorFillPaint;
    private static Paint colorStrokePaint;
    private static Paint clearPaint;
    private static Matrix scratchMatrix;
    private static com.android.a.a.d.a scratchTransform;

    /**
     * Moves x by w along slantAngle; with offsetY this gives the point at distance w from (x, y)
     * in that direction, e.g. angle PI/2 and w 3 shift y by 3 and x by about 0.
     */
    protected static float offsetX(float x, float w, float slantAngle) {
        return x + (float) (w * Math.cos(slantAngle));
    }

    protected static float offsetY(float y, float w, float slantAngle) {
        return y + (float) (w * Math.sin(slantAngle));
    }

    protected static float distance(float x, float y, float mouseX, float mouseY) {
        return (float) Math.sqrt((mouseX - x) * (mouseX - x) + (mouseY - y) * (mouseY - y));
    }

    /**
     * Returns the direction from (x, y) to (mouseX, mouseY) in radians within 0 to 2*PI. Example:
     * from (0,0) to (1,-1), atan gives -PI/4, and because deltaX is positive and deltaY negative,
     * 2*PI is added to give 7*PI/4.
     */
    protected static float angleBetween(float x, float y, float mouseX, float mouseY) {
        float deltaX = mouseX - x;
        float deltaY = mouseY - y;
        if (deltaX == 0) {
            // At the 90 or 270 degrees.
            return (float) (deltaY > 0 ? Math.PI / 2 : Math.PI * 3 / 2);
        }
        if (deltaY == 0) {
            // At the 0 or 180 degrees.
            return (float) (deltaX > 0 ? 0 : Math.PI);
        }
        float angle = (float) Math.atan(deltaY / deltaX);
        // atan only covers -PI/2 to PI/2, so the left half-plane gets PI added, and the lower
        // right quadrant is lifted out of the negatives.
        if (deltaX < 0) {
            angle += Math.PI;
        } else if (deltaY < 0) {
            angle += 2 * Math.PI;
        }
        return angle;
    }

    /**
     * Scales a size by 4/3 with a floor of 1, e.g. 3 becomes 4 and 0.6 becomes 1.
     */
    protected static float toPixelWidth(float size) {
        size *= 4.0f / 3.0f;
        return size <= 1 ? 1 : size;
    }

    /**
     * Ranges from a quarter of baseWidth at value 0 to five eighths at 1023, floored at 0.5.
     * Example: baseWidth 8 and value 1023 give 2 + 3 = 5.
     */
    protected static float computeWidth(float baseWidth, float pressure) {
        float width = baseWidth / 4.0f + baseWidth * 3.0f / 8.0f * pressure / 1023.0f;
        return width < 0.5f ? 0.5f : width;
    }

    /**
     * The inverse of scaleAndOffset, so mapping a rectangle out with one and back with the other
     * returns the same values, up to the int truncation in mapRectToInt.
     */
    protected static float normalize(float value, float off, float scale) {
        return (value - off) / scale;
    }

    protected static void mapRect(RectF res, Rect rect, float xoff, float yoff,
                                  float xscale, float yscale) {
        res.set(normalize(rect.left, xoff, xscale), normalize(rect.top, yoff, yscale),
                normalize(rect.right, xoff, xscale), normalize(rect.bottom, yoff, yscale));
    }

    private static void mapRectToInt(RectF rect, Rect res, float xoff, float yoff,
                                     float xscale, float yscale) {
        res.set((int) scaleAndOffset(rect.left, xoff, xscale),
                (int) scaleAndOffset(rect.top, yoff, yscale),
                (int) scaleAndOffset(rect.right, xoff, xscale),
                (int) scaleAndOffset(rect.bottom, yoff, yscale));
    }

    private static float scaleAndOffset(float value, float off, float scale) {
        return value * scale + off;
    }

    /**
     * Grows rf by inflate on each side, converts it to whole units in res, clamps the left and top
     * at zero, and writes the clamped result back into rf. Example: rf (1,1,2,2), inflate 0.5,
     * scale 10, offset 0 gives res (5,5,25,25) and rf (0.5,0.5,2.5,2.5).
     */
    protected static void inflateMappedRect(RectF rf, Rect res, float xoff, float yoff,
                                            float xscale, float yscale, float inflate) {
        if (rf == null || res == null) {
            return;
        }
        rf.inset(-inflate, -inflate);
        mapRectToInt(rf, res, xoff, yoff, xscale, yscale);
        clampRect(res);
        mapRect(rf, res, xoff, yoff, xscale, yscale);
    }

    /**
     * Raises negative a and b to zero and leaves the other members unchanged.
     */
    protected static void clampBounds(com.android.a.a.ae res) {
        if (res.a < 0)
            res.a = 0;
        if (res.b < 0)
            res.b = 0;
    }

    private static void clampRect(Rect res) {
        if (res.left < 0)
            res.left = 0;
        if (res.top < 0)
            res.top = 0;
    }

    /**
     * The sign of the cross product says which side of the line through points 1 and 2 point 3
     * lies on. Example: the line (0,0) to (1,0) and the point (0,1) give -1, and a point on the
     * line gives 0.
     */
    protected static int sideOfLine(float x1, float y1, float x2, float y2, float x3, float y3) {
        float value = (y2 - y1) * x3 + (x1 - x2) * y3 + (x2 * y1 - x1 * y2);
        if (value == 0)
            return 0;
        return value < 0 ? -1 : 1;
    }

    /**
     * Does nothing when the shape has no points; otherwise passes (x, y) to every point's offset.
     */
    protected static void translatePoints(PathShape shape, float x, float y) {
        List<TimedPoint> points = shape.getPoints();
        int len = points == null ? 0 : points.size();
        for (int i = 0; i < len; i++) {
            points.get(i).offset(x, y);
        }
    }

    /**
     * Drops every lazily built paint, matrix, transform and cached entry, so the next call to a
     * getter builds a new one.
     */
    protected static void reset() {
        fillPaint = null;
        strokePaint = null;
        colorFillPaint = null;
        colorStrokePaint = null;
        clearPaint = null;
        scratchMatrix = null;
        scratchTransform = null;
        if (pathCache != null) {
            pathCache.clear();
            pathCache = null;
        }
    }

    /**
     * Starts a new outline walk: every edge and control point collapses onto the first point, and
     * lastSide goes back to its not-yet-computed value.
     */
    private static StrokePath resetState(float x, float y) {
        startX = endX = ctrl1X = ctrl2X = prevX = x;
        startY = endY = ctrl1Y = ctrl2Y = prevY = y;
        lastSide = -2;
        return new StrokePath();
    }

    /**
     * Records the second point as cur, with its width, and its angle back to the first point, so
     * that buildSegment has a previous direction to average with.
     */
    private static void setLastPoint(float x, float y, float width) {
        curX = x;
        curY = y;
        StrokeRenderer.width = width;
        lastDistance = angleBetween(x, y, prevX, prevY);
    }

    /**
     * A CLEAR transfer mode erases whatever it draws over instead of painting it.
     */
    protected static Paint getClearPaint() {
        if (clearPaint == null) {
            clearPaint = new Paint();
            clearPaint.setXfermode(clearXfermode);
        }
        return clearPaint;
    }

    /**
     * Returns Paint for the specified action type and ink type.
     *
     * @param penType Action type.
     * @param color   Ink color.
     * @return A paint to draw.
     */
    public static Paint getColoredPaint(int penType, int color, float size) {
        // penType 5 gets the shared round-capped stroke paint with a width from toPixelWidth; any
        // other type gets the shared fill paint. Callers receive the same instance each time, so
        // the next call changes its color.
        Paint paint;
        if (penType == 5) {
            colorStrokePaint = ensureStrokePaint(colorStrokePaint);
            paint = colorStrokePaint;
            paint.setColor(color);
            paint.setStrokeWidth(toPixelWidth(size));
        } else {
            colorFillPaint = ensureFillPaint(colorFillPaint);
            paint = colorFillPaint;
            paint.setColor(color);
        }
        return paint;
    }

    private static Paint ensureFillPaint(Paint paint) {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setXfermode(srcOverXfermode);
        }
        return paint;
    }

    private static Paint ensureStrokePaint(Paint paint) {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.STROKE);
        }
        return paint;
    }

    /**
     * Returns Paint for the specified action type.
     *
     * @param isStroke Stroke.
     * @return A paint to draw.
     */
    public static Paint getPaint(boolean isStroke) {
        Paint paint;
        if (isStroke) {
            strokePaint = ensureStrokePaint(strokePaint);
            paint = strokePaint;
        } else {
            fillPaint = ensureFillPaint(fillPaint);
            paint = fillPaint;
        }
        return paint;
    }

    /**
     * Builds a stroke from point pairs. The returned ShapeGroup has one shape.
     *
     * @param points Points that generate the stroke, and they must be in pairs.
     * @param color  Stroke color; its red and blue parts are swapped for the shape.
     * @return A ShapeGroup object, or null if point array is null.
     */
    public static ShapeGroup buildStrokeFromPoints(float[] points, int color, int breadth) {
        // Each pair (points[2i], points[2i+1]) becomes one point with time value 1024; with an odd
        // length the last value is ignored.
        if (points == null) {
            return null;
        }
        RectF bounds = null;
        PathShape shape = new PathShape();
        for (int i = 0; i < (points.length / 2); i++) {
            float x = points[i * 2];
            float y = points[i * 2 + 1];
            if (bounds == null) {
                bounds = new RectF();
                bounds.set(x, y, x, y);
                bounds.sort();
            } else {
                bounds.union(x, y);
            }
            shape.addPoint(new TimedPoint(new com.android.a.a.d.n.b(x, y), 1024L));
        }
        // Keeps the top byte and the middle byte and swaps the lowest byte with the third one,
        // e.g. 0xFF112233 becomes 0xFF332211.
        color = ~0xffffff & color | (color & 0xff) << 16 | 0xff00 & color | (color & 0xff0000) >> 16;
        shape.setColor(color);
        shape.setPenSize(new com.android.a.a.j(breadth, breadth)); // the breadth pair is the pen size (PathShape.setPenSize takes the j dimension)
        shape.setFlag(4, true);
        shape.setScale(getScratchTransform());
        translatePoints(shape, bounds.left, bounds.top);
        shape.computeBounds();
        ShapeGroup group = new ShapeGroup();
        group.addShape(shape);
        group.pathBounds.hitTest(bounds.left, bounds.top, bounds.width(), bounds.height());
        return group;
    }

    /**
     * Returns the same instance on every call after resetting it, so a caller that keeps it sees
     * the changes made by later calls.
     */
    public static com.android.a.a.d.a getScratchTransform() {
        if (scratchTransform == null) {
            scratchTransform = new com.android.a.a.d.a();
        } else {
            scratchTransform.reset();
        }
        scratchTransform.scale(1, 1);
        return scratchTransform;
    }

    private static StrokePath createPathWithWidth(PathShape shape, float baseWidth) {
        List<TimedPoint> points = shape.getPoints();
        int length = points == null ? 0 : points.size();
        // At least three points are needed, because the walk below uses the first two to seed its
        // state and builds segments from the third on.
        if (length <= 2) {
            return null;
        }

        shape.clearHitAreas();
        // Scaled strokes are drawn as a centre line with quadratic curves that end at the
        // midpoints between neighbouring points; each piece is also passed through the cached
        // object's stroke method to get its hit area.
        if (shape.isStrokeScaled()) {
            com.android.a.a.e_2 stroke = getCachedShape(baseWidth);
            StrokePath strokePath = new StrokePath();
            prevX = points.get(0).getX();
            prevY = points.get(0).getY();
            strokePath.moveTo(prevX, prevY);
            for (int i = 1; i < length; i++) {
                curX = points.get(i).getX();
                curY = points.get(i).getY();
                midX = (curX + prevX) / 2f;
                midY = (curY + prevY) / 2f;
                strokePath.quadTo(prevX, prevY, midX, midY);

                com.android.a.a.d.i path = new com.android.a.a.d.i(0);
                path.moveTo(prevX, prevY);
                path.curveTo(prevX, prevY, midX, midY);
                shape.addHitArea((com.android.a.a.d.i) stroke.stroke(path));

                prevX = curX;
                prevY = curY;
            }
            curX = points.get(length - 1).getX();
            curY = points.get(length - 1).getY();
            strokePath.quadTo(prevX, prevY, curX, curY);

            com.android.a.a.d.i path = new com.android.a.a.d.i(0);
            path.moveTo(prevX, prevY);
            path.curveTo(prevX, prevY, curX, curY);
            shape.addHitArea((com.android.a.a.d.i) stroke.stroke(path));
            return strokePath;
        }
        // Unscaled strokes are built as a filled outline: points 0 and 1 seed the walk, each later
        // point adds one segment and one hit area, and the last point closes the shape with a cap.
        StrokePath path = resetState(points.get(0).getX(), points.get(0).getY());
        setLastPoint(points.get(1).getX(), points.get(1).getY(),
                length == 3 ? baseWidth : computeWidth(baseWidth, points.get(1).getTime()));
        for (int i = 2; i < length; i++) {
            com.android.a.a.d.i hitArea = buildSegment(path, points.get(i).getX(),
                    points.get(i).getY(), computeWidth(baseWidth, points.get(i).getTime()));
            shape.addHitArea(hitArea);
        }
        curX = points.get(length - 1).getX();
        curY = points.get(length - 1).getY();
        com.android.a.a.d.i hitArea = buildStartCap(path, curX, curY);
        shape.addHitArea(hitArea);
        return path;
    }

    protected static StrokePath createPath(PathShape shape) {
        if (shape == null) {
            return null;
        }
        // The scale's factor multiplies the pen width now and the finished paths afterwards, so
        // the outline is built in unscaled point coordinates.
        float breadth = 1.0f;
        com.android.a.a.d.a scale = shape.getScale();
        if (scale != null) {
            breadth = (float) scale.getFactor();
        }
        float baseWidth = toPixelWidth(shape.getPenSize().a);
        if (breadth != 1.0f)
            baseWidth *= breadth;
        StrokePath path = createPathWithWidth(shape, baseWidth);
        if (path == null) {
            return null;
        }
        if (breadth != 1.0f) { // Apply the scale to the built paths.
            if (scratchMatrix == null) {
                scratchMatrix = new Matrix();
            } else {
                scratchMatrix.reset();
            }
            scratchMatrix.setScale(breadth, breadth);
            Path pathRes = new Path();
            path.path.transform(scratchMatrix, pathRes);
            path.path = pathRes;

            com.android.a.a.d.a transform = getScratchTransform(); // Update inkPath as well.
            transform.scale(breadth, breadth);
            path.inkPath.transform(transform); // transforms the path in place
        }
        return path;
    }

    /**
     * Empties the whole cache rather than evicting one entry once it reaches 1000 widths; each
     * entry is built from toPixelWidth of the key width.
     */
    protected static com.android.a.a.e_2 getCachedShape(float baseWidth) {
        if (pathCache == null) {
            pathCache = new Hashtable<Float, com.android.a.a.e_2>();
        } else if (pathCache.size() >= 1000) {
            // Clear the cache once it holds 1000 entries.
            pathCache.clear();
        }
        com.android.a.a.e_2 stroke = pathCache.get(baseWidth);
        if (stroke == null) {
            stroke = new com.android.a.a.e_2(toPixelWidth(baseWidth), 1, 1);
            pathCache.put(baseWidth, stroke);
        }
        return stroke;
    }

    private static com.android.a.a.d.i buildSegment(StrokePath path, float x, float y, float width) {
        if (path == null) {
            return null;
        }
        // Averages the angle back to prev with the angle forward to the next point; for a straight
        // run along the x axis these are PI and 0, so the offset point lies at PI/2, across the
        // line from cur.
        segmentLength = angleBetween(curX, curY, x, y);
        angle = (lastDistance + segmentLength) / 2f;
        ctrlOffsetX = offsetX(curX, StrokeRenderer.width, angle);
        ctrlOffsetY = offsetY(curY, StrokeRenderer.width, angle);
        sideSign = sideOfLine(prevX, prevY, curX, curY, ctrlOffsetX, ctrlOffsetY);
        // On the first segment ctrl1 is still the first point, which is also prev, so the side
        // computed here is the one for a point on the line.
        if (lastSide == -2) {
            lastSide = sideOfLine(prevX, prevY, curX, curY, ctrl1X, ctrl1Y);
        }
        // Opposite signs mean the new offset point lies on the other side from the last one, so it
        // is put on the ctrl2 edge to keep each edge on its own side.
        if (lastSide + sideSign == 0) {
            // Switch the position of offset1 and offset2 as we could have hourglass shape
            // otherwise.
            offset2X = ctrlOffsetX;
            offset2Y = ctrlOffsetY;
            angle += Math.PI;
            offset1X = offsetX(curX, StrokeRenderer.width, angle);
            offset1Y = offsetY(curY, StrokeRenderer.width, angle);
            lastSide = -sideSign;
        } else {
            offset1X = ctrlOffsetX;
            offset1Y = ctrlOffsetY;
            angle += Math.PI; // Get the inverse angle.
            offset2X = offsetX(curX, StrokeRenderer.width, angle);
            offset2Y = offsetY(curY, StrokeRenderer.width, angle);
            lastSide = sideSign;
        }
        // Each segment ends halfway between the old and the new control points on both sides, so
        // the next segment can continue from there.
        midStartX = (ctrl1X + offset1X) / 2f;
        midStartY = (ctrl1Y + offset1Y) / 2f;
        midEndX = (ctrl2X + offset2X) / 2f;
        midEndY = (ctrl2Y + offset2Y) / 2f;

        // The outline runs along one edge to its midpoint, straight across to the other edge, then
        // back to the end point along that edge.
        path.moveTo(startX, startY);
        path.quadTo(ctrl1X, ctrl1Y, midStartX, midStartY);
        path.lineTo(midEndX, midEndY);
        path.quadTo(ctrl2X, ctrl2Y, endX, endY);

        com.android.a.a.d.i hitArea = new com.android.a.a.d.i(0);
        hitArea.moveTo(startX, startY);
        hitArea.curveTo(ctrl1X, ctrl1Y, midStartX, midStartY);
        hitArea.lineTo(midEndX, midEndY);
        hitArea.curveTo(ctrl2X, ctrl2Y, endX, endY);
        hitArea.close();

        // Moves the walk forward by one point: the new offsets become the control points, the
        // midpoints become the next start and end, and the incoming point becomes cur with its own
        // width.
        prevX = curX;
        prevY = curY;
        ctrl1X = offset1X;
        ctrl1Y = offset1Y;
        ctrl2X = offset2X;
        ctrl2Y = offset2Y;
        startX = midStartX;
        startY = midStartY;
        endX = midEndX;
        endY = midEndY;
        lastDistance = angleBetween(x, y, prevX, prevY);
        curX = x;
        curY = y;
        StrokeRenderer.width = width;
        return hitArea;
    }

    /**
     * The endX and endY parameters are the last point of the stroke, while StrokeRenderer.endX and
     * endY are the end of the other edge left by the last segment; the cap joins the two edges
     * through that point.
     */
    private static com.android.a.a.d.i buildStartCap(StrokePath path, float endX, float endY) {
        if (path == null) {
            return null;
        }
        path.moveTo(startX, startY);
        path.quadTo(ctrl1X, ctrl1Y, endX, endY);
        path.quadTo(ctrl2X, ctrl2Y, StrokeRenderer.endX, StrokeRenderer.endY);
        com.android.a.a.d.i hitArea = new com.android.a.a.d.i(0);
        hitArea.moveTo(startX, startY);
        hitArea.curveTo(ctrl1X, ctrl1Y, endX, endY);
        hitArea.curveTo(ctrl2X, ctrl2Y, StrokeRenderer.endX, StrokeRenderer.endY);
        hitArea.close();
        return hitArea;
    }

    public static void addShape(List result, EditableObject obj) {
        // choice: the ink drawing is the object's content (an InkObject), as MetafileWriter reads it
        Object nativeObject = obj.getContent();
        // The object's content must be an InkObject, or the cast throws.
        ShapeGroup group = ((InkObject) nativeObject).getShape();
        // The frame has rotation values 0 and 0.0f and takes the object's own bounds.
        ShapeFrame frame = new ShapeFrame(obj, 0, 0.0f);
        frame.setBounds(obj.getLeft(), obj.getTop(), obj.getWidth(), obj.getHeight());
        group.setFrame(frame);
        result.add(group);
    }

    /**
     * Unlike addShape, this shifts the frame's top by offY, passes the rotation values on, and
     * adds a one-element list holding the group instead of the group itself.
     */
    public static void addShapeWithOffset(List result, EditableObject obj, int rotationCentre, float rotation, float offY) {
        Object nativeObject = obj.getContent();
        ShapeGroup group = ((InkObject) nativeObject).getShape();
        ShapeFrame frame = new ShapeFrame(obj, rotationCentre, rotation);
        frame.setBounds(obj.getLeft(), obj.getTop() + offY, obj.getWidth(), obj.getHeight());
        group.setFrame(frame);
        List<ShapeGroup> groups = new ArrayList<>();
        groups.add(group);
        result.add(groups);
    }

    /**
     * The W and H arguments are right and bottom edges, not sizes, and the tests are strict, so
     * rectangles that only touch do not intersect: (0,0,10,10) and (10,0,20,10) give false because
     * 10 < 10 fails.
     */
    public static boolean intersects(float x1, float y1, float xW1, float yH1,
                                     float x2, float y2, float xW2, float yH2) {
        return x1 < xW2 && x2 < xW1 && y1 < yH2 && y2 < yH1;
    }

    /**
     * Only objects of type 1001 that have a shape object count as selectable.
     */
    public static boolean isSelectableItem(EditableObject obj) {
        return obj.getType() == 1001 && obj.getShapeObject() != null;
    }

}
