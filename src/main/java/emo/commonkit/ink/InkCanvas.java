/*
 * Turns touch events into ink strokes and erasures over a set of page areas, and paints the stored
 * strokes onto a view. handleTouch maps each event into canvas coordinates. It then either erases
 * through applyErase (mode 1 or the eraser tool) or builds a stroke through beginStroke,
 * appendPoint and endStroke, which commitStroke wraps into a ShapeGroup with a ShapeFrame.
 * Committed groups go straight into items, or for appType 1 into currentList until
 * flushPendingGroup moves that batch into items. drawView and drawScaled paint items and then
 * currentList under the offset and scale transform. updateBounds tells the surface which view
 * rectangle to redraw. smoothLimit and strokePaint are only derived in setViewBounds and setPen.
 */
package emo.commonkit.ink;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import emo.main.MainApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Manages ink drawing state: current stroke, cached bitmap, and dirty region.
 */
public class InkCanvas {
    // ── Pressure normalization ──
    private static final float PRESSURE_NORM = (float) Math.hypot(500, 500);

    /**
     * View transform: a canvas point p shows at p * scale + offset, as drawGroups applies it, and
     * handleTouch maps touches back through StrokeRenderer.normalize with the same values.
     */
    protected float offsetX;
    protected float offsetY;
    protected float scaleX;
    protected float scaleY;

    public PathShape currentPath;       // Current in-progress stroke
    public StrokePath strokePath;         // Smoothed contour for rendering
    /**
     * Pending batch of committed groups for appType 1; flushPendingGroup appends it to items as
     * one element.
     */
    protected List<ShapeGroup> currentList;  // Current page/group being drawn into
    /**
     * Either a flat list of ShapeGroup or a list of such lists; drawing, erasing and setPageAreas
     * tell which by checking whether the first element is a ShapeGroup.
     */
    protected List<Object> items;               // All drawn items (pages)

    // ── Drawing state ──
    private boolean drawing;
    public Paint strokePaint;
    private int baseMode;
    private int kind;
    private int color;
    private float width;
    private boolean changed;
    /**
     * Set when setPen arrives mid-stroke; the next beginStroke applies the saved pending values,
     * so a stroke never changes pen halfway.
     */
    private boolean pendingSize;
    private int pendingType;
    private int pendingColor;
    private float pendingWidth;

    // ── Stroke tracking ──
    private float downX, downY, lastAngle;
    private long downTime;
    /**
     * Event time of the last stroke end; a stroke whose downTime is at least 1000 later splits the
     * appType 1 batch, and setting it to now minus 1000 forces that split.
     */
    private long pendingTime;
    /**
     * Points added to currentPath since it was created, counting the start point; endStroke picks
     * its finishing case from it.
     */
    private int pathCount;

    // ── Eraser and dirty bounds ──
    private boolean eraser;
    public RectF bounds;
    public Rect clipRect;

    private VelocityTracker velocity;
    /**
     * Holds the previous event's velocity magnitude, not a pressure; the finger pressure estimate
     * blends it with the current one.
     */
    private float lastPressure;
    private TimedPoint lastPoint;
    /**
     * Segment length in view pixels under which a move is kept only if its direction turns enough;
     * set by updateMaxAngle.
     */
    private float smoothLimit;
    private CurveSmoother smoother;

    // ── Shape lists (for batch erase) ──
    protected Hashtable<Integer, ShapeList> shapeLists;

    // ── Geometry areas ──
    protected ShapeGeometry[] geometries;
    /**
     * Area the current stroke is confined to; commitStroke takes the frame kind and x origin from
     * it.
     */
    private ShapeGeometry activeGeometry;

    // ── Group/frame creation ──
    private ShapeGroup currentGroup;
    private ShapeFrame currentFrame;

    // ── View references ──
    private ShapeSurfaceView surface;
    /**
     * Background bitmap, drawn once at the negative bitmap origin and then dropped.
     */
    private Bitmap cachedBitmap;
    protected boolean bitmapReady;
    private float bitmapOffsetX, bitmapOffsetY;
    /**
     * Off-screen copy of the committed groups, rebuilt on each drawView while idle and blitted
     * instead of redrawing groups while a stroke is in progress.
     */
    public Bitmap layerBitmap = null;
    protected InkController controller;

    private PathView view;

    /**
     * Box of the current erase gesture in canvas coordinates; it only grows from ACTION_DOWN until
     * the next down.
     */
    private RectF dirtyRect;

    /**
     * Starts idle with no page areas and empty bounds; strokePaint and smoothLimit stay unset
     * until setPen and setViewBounds run.
     */
    protected InkCanvas(InkController controller) {
        this.controller = controller;
        this.drawing = false;
        this.changed = false;
        this.geometries = null;
        this.activeGeometry = null;
        this.dirtyRect = null;
        resetRects();
        this.smoother = new CurveSmoother();
        this.strokePath = new StrokePath();
    }

    /**
     * Offset of the surface inside bitmap space: touch coordinates are shifted by it, and the
     * background bitmap is drawn at its negative.
     */
    protected void setOrigin(float x, float y) {
        bitmapOffsetX = x;
        bitmapOffsetY = y;
    }

    /**
     * The eraser flag overrides the stored mode and reports 1, the value that sends touches down
     * the erase branch.
     */
    public int getMode() {
        return eraser ? 1 : baseMode;
    }

    /**
     * updateMaxAngle reruns here because smoothLimit depends on scaleX.
     */
    public void setViewBounds(float ox, float oy, float sx, float sy) {
        this.offsetX = ox;
        this.offsetY = oy;
        this.scaleX = sx;
        this.scaleY = sy;
        updateMaxAngle();
    }

    /**
     * Picking any mode drops the eraser-tool override and empties bounds and clipRect.
     */
    protected void setMode(int mode) {
        this.eraser = false;
        if (this.baseMode != mode) {
            this.baseMode = mode;
        }
        resetRects();
    }

    public void setPen(int kind, int color, float width) {
        // Mid-stroke changes are parked here and applied by beginStroke.
        if (drawing) {
            this.pendingSize = true;
            this.pendingType = kind;
            this.pendingColor = color;
            this.pendingWidth = width;
        } else {
            int count = geometries == null ? 0 : geometries.length;
            for (int i = 0; i < count; i++) {
                // Each area is inset by half the pixel difference between the new and old width,
                // so going from width 2 to 6 passes half of toPixelWidth(4).
                geometries[i].inset(StrokeRenderer.toPixelWidth(width - this.width) / 2);
            }
            this.kind = kind;
            // For kind 5 the colour keeps its RGB but its alpha is forced to 128, so 0xFF0000FF
            // becomes 0x800000FF.
            if (kind == 5) {
                color = Color.argb(128, Color.red(color),
                        Color.green(color), Color.blue(color));
            }
            this.color = color;
            this.width = width;
            // Choosing a pen leaves any stored erase mode.
            this.baseMode = 0;
            strokePaint = StrokeRenderer.getColoredPaint(kind, color, width);
            smoother.setSmooth(kind == 5);
            updateMaxAngle();
        }
    }

    /**
     * The bitmap is painted once by the next drawView or drawScaled, which then drop it.
     */
    public void setBackground(Bitmap bmp) {
        this.cachedBitmap = bmp;
        this.bitmapReady = true;
    }

    /**
     * After the view bounds change, redraws the attached surface once its background is ready.
     */
    protected void refreshIfNeeded() {
        if (surface != null && bitmapReady) {
            surface.drawFrame();
        }
    }

    /**
     * Paints the in-progress outline with the same transform as committed groups; any exception is
     * printed and the frame goes on without it.
     */
    protected void drawLayers(Canvas canvas) {
        try {
            if (strokePath != null) {
                canvas.save();
                canvas.translate(offsetX, offsetY);
                canvas.scale(scaleX, scaleY);
                canvas.drawPath(strokePath.path, strokePaint);
                canvas.restore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void drawView(Canvas canvas, RectF clip) {
        if (cachedBitmap != null) {
            canvas.drawBitmap(cachedBitmap, -bitmapOffsetX, -bitmapOffsetY, null);
            cachedBitmap = null;
        }

        // While a stroke is in progress, the cached layer stands in for every committed group, so
        // only the layer is blitted.
        if (drawing) {
            if (layerBitmap != null) {
                canvas.drawBitmap(layerBitmap, 0, 0, null);
                return;
            }
        } else if (layerBitmap != null) {
            layerBitmap = null;
            layerBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        }

        int count = items != null ? items.size() : 0;
        if (count > 0) {
            if (items.get(0) instanceof ShapeGroup) {
                drawGroups(canvas, (List) items, clip);
            } else {
                for (int i = 0; i < count; i++) {
                    drawGroups(canvas, (ArrayList<ShapeGroup>) items.get(i), clip);
                }
            }
        }
        // currentList is painted last because it holds the newest groups, not yet flushed into
        // items.
        drawGroups(canvas, currentList, clip);
    }

    /**
     * Paints the background and all groups under a transform given by the caller instead of the
     * view's, with no layer caching and no clip or status filtering.
     */
    public void drawScaled(Canvas canvas, RectF clip,
                                   float ox, float oy, float sx, float sy) {
        if (cachedBitmap != null) {
            canvas.drawBitmap(cachedBitmap, -bitmapOffsetX, -bitmapOffsetY, null);
            cachedBitmap = null;
        }
        int count = items != null ? items.size() : 0;
        if (count > 0) {
            if (items.get(0) instanceof ShapeGroup) {
                drawGroupsOffset(canvas, (List) items, clip, ox, oy, sx, sy);
            } else {
                for (int i = 0; i < count; i++) {
                    drawGroupsOffset(canvas, (ArrayList<ShapeGroup>) items.get(i), clip, ox, oy, sx, sy);
                }
            }
        }
        drawGroupsOffset(canvas, currentList, clip, ox, oy, sx, sy);
    }

    public void handleTouch(MotionEvent event) {
        // In split-control mode finger input is ignored, so only non-finger tools reach the
        // canvas.
        if (MainApp.getInstance().is_split_control == 1 && event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
            return;
        }
        // An eraser tool turns on the eraser override, unless mode 1 is already set, and clears
        // the dirty rects; any other tool turns it off and falls back to mode 0.
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_ERASER) {
            if (baseMode != 1 && !eraser) {
                resetRects();
                eraser = true;
            }
        } else if (eraser && event.getToolType(0) != MotionEvent.TOOL_TYPE_ERASER) {
            this.baseMode = 0;
            eraser = false;
        }

        // Only the first pointer is used; it is shifted by the bitmap origin and mapped back into
        // canvas space.
        float ex = StrokeRenderer.normalize(event.getX(0) - bitmapOffsetX, offsetX, scaleX);
        float ey = StrokeRenderer.normalize(event.getY(0) - bitmapOffsetY, offsetY, scaleY);

        if (baseMode == 1 || eraser) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ex;
                    downY = ey;
                    if (dirtyRect == null) {
                        dirtyRect = new RectF();
                    }
                    // The dirty box starts as the single down point.
                    dirtyRect.set(downX, downY, ex, ey);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves shorter than eraserDist from the last erase point are ignored, which
                    // throttles hit testing.
                    if (StrokeRenderer.distance(downX, downY, ex, ey) < StrokeRenderer.eraserDist) return;
                    // The box is grown rather than reset, so each erase tests against everything
                    // swept since the down.
                    dirtyRect.union(ex,ey);
                    applyErase(false);
                    downX = ex;
                    downY = ey;
                    break;
                case MotionEvent.ACTION_UP:
                    dirtyRect.union(ex,ey);
                    applyErase(false);
                    // Dropping the layer makes the next drawView build a fresh one without the
                    // erased groups.
                    layerBitmap = null;
                    break;
            }
            return;
        }

        if (this.baseMode == 0) {
            // A move that leaves the active area's clipRect ends the stroke at the boundary
            // instead of drawing outside it.
            if (this.drawing && this.geometries != null && this.activeGeometry != null &&
                    event.getActionMasked() != MotionEvent.ACTION_DOWN &&
                    this.currentPath != null && activeGeometry != null && !this.activeGeometry.clipRect.contains(ex, ey)) {

                // Leaving sideways clamps the end x to the edge and drops the area; later moves
                // start a new stroke only once beginStroke finds the pen inside an area again.
                if (ex < this.activeGeometry.clipRect.left) {
                    endStroke(this.activeGeometry.clipRect.left, ey, true);
                    activeGeometry = null;
                } else if (ex > this.activeGeometry.clipRect.right) {
                    endStroke(this.activeGeometry.clipRect.right, ey, true);
                    activeGeometry = null;
                } else {
                    // Here x is in range but contains still failed, so the point lies on the right
                    // or bottom edge that RectF.contains excludes, and the point is dropped.
                    if (ey >= this.activeGeometry.clipRect.top && ey <= this.activeGeometry.clipRect.bottom) {
                        return;
                    }
                    // The pen crossed the top or the bottom, so another area is looked up under
                    // it.
                    ShapeGeometry newArea = hitArea(ex, ey);
                    if (newArea == null) {
                        // With no area there, the stroke ends with y clamped to the crossed edge,
                        // and pendingTime is pushed back so the next stroke starts a new batch.
                        float yStart = ey < this.activeGeometry.clipRect.top ? this.activeGeometry.clipRect.top : ey;
                        endStroke(ex, ey > this.activeGeometry.clipRect.bottom ? this.activeGeometry.clipRect.bottom : yStart, true);
                        activeGeometry = null;
                        this.pendingTime = event.getEventTime() - 1000;
                        return;
                    }
                    // Otherwise the stroke is cut at the old area's crossed edge and restarted at
                    // the facing edge of the new one: moving up, it ends at the old top and
                    // resumes at the new bottom.
                    float yStart = ey;
                    float yEnd = ey;
                    if (ey < this.activeGeometry.clipRect.top) {
                        yStart = this.activeGeometry.clipRect.top;
                        yEnd = newArea.clipRect.bottom;
                    }
                    if (ey > this.activeGeometry.clipRect.bottom) {
                        yStart = this.activeGeometry.clipRect.bottom;
                        yEnd = newArea.clipRect.top;
                    }
                    endStroke(ex, yStart, true);
                    // pendingTime one second before now makes downTime minus pendingTime exactly
                    // 1000 for the restarted stroke, so its ACTION_UP splits the batch.
                    this.pendingTime = event.getEventTime() - 1000;
                    this.activeGeometry = newArea;
                    // detect is false, so the new area is taken as given and no time bump is
                    // applied.
                    beginStroke(ex, yEnd, event.getEventTime(), false);
                    return;
                }
                return;
            }

            // The tracker is cleared on each event, so the velocity comes only from this event's
            // own samples, in pixels per 2000 ms and capped at 500 per axis.
            if (velocity == null) {
                velocity = VelocityTracker.obtain();
            } else {
                velocity.clear();
            }
            velocity.addMovement(event);
            velocity.computeCurrentVelocity(2000, 500);

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    beginStroke(ex, ey, event.getEventTime(), true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move without an active stroke starts a new one
                    if (!this.drawing) {
                        beginStroke(ex, ey, event.getEventTime(), true);
                        break;
                    }
                    if (this.currentPath == null) return;
                    // segLen is measured from the last accepted point and scaled to view pixels,
                    // so with scaleX 2 a 3-unit step counts as 6.
                    float segLen = StrokeRenderer.distance(ex, ey, downX, downY);
                    segLen = segLen * scaleX;
                    if (segLen <= StrokeRenderer.minDist) return;
                    // Short steps are kept only when their turn from the last kept direction lies
                    // between the two thresholds, and lastAngle is updated only then.
                    if (segLen <= smoothLimit) {
                        float curAngle = StrokeRenderer.angleBetween(downX, downY, ex, ey);
                        float diff = Math.abs(curAngle - lastAngle);
                        if (diff < 0.2617994f || diff > 6.021386f) return;
                        lastAngle = curAngle;
                    }
                    // A vLen over 500 is passed to the smoother as a fast-movement flag.
                    float vLen = (float) Math.hypot(
                            velocity.getXVelocity(), velocity.getYVelocity());
                    // Kind 5 strokes ignore pressure: every point gets the full 1023, and the
                    // smoother gets -1 as width.
                    if (kind == 5) {
                        appendPoint(ex, ey, 1023.0f);
                        if (currentPath != null &&
                                smoother.addPoint(strokePath, ex, ey, -1, vLen > 500))
                            updateBounds(null);
                    } else {
                        float pressure = event.getPressure();
                        int toolType = event.getToolType(0);
                        if (toolType == MotionEvent.TOOL_TYPE_FINGER) {
                            // Fingers give no useful pressure, so one is estimated from speed as
                            // 60% of the previous speed plus 40% of the current, over
                            // PRESSURE_NORM; 500 and 700 give (300 + 280) / 707.1, about 0.82, so
                            // p is about 839.
                            pressure = (lastPressure * 0.6f + vLen * 0.39999998f) / PRESSURE_NORM;
                            if (pressure > 1.0f) pressure = 1.0f;
                        }
                        // Pressure is scaled to 0..1023 and stored in the point's time slot, and
                        // computeWidth turns it into the smoother's width.
                        float p = pressure * 1023.0f;
                        appendPoint(ex, ey, p);
                        if (currentPath != null) {
                            float pw = StrokeRenderer.computeWidth(StrokeRenderer.toPixelWidth(width), (long) p);
                            if (smoother.addPoint(strokePath, ex, ey, pw, vLen > 500))
                                updateBounds(null);
                        }
                    }
                    // downX and downY now track the last accepted point, not the touch-down point.
                    lastPressure = vLen;
                    downX = ex;
                    downY = ey;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    if (currentPath == null) return;
                    // A split happens only when this stroke began at least 1000 after the last
                    // stroke end, and pendingTime 0 never splits: after an end at 5000, a start at
                    // 5600 joins the batch and one at 6200 splits it.
                    boolean shouldSplit = pendingTime != 0
                            && (downTime - pendingTime) >= 1000;
                    endStroke(ex, ey, shouldSplit);
                    // Records this end for the next stroke's comparison.
                    pendingTime = event.getEventTime();
                    break;
            }
        }
    }

    protected void attach(ShapeSurfaceView sv) {
        attach(sv, null);
    }

    /**
     * Attaching a surface discards any held background, and refreshIfNeeded waits for
     * setBackground before redrawing.
     */
    protected void attach(ShapeSurfaceView sv, PathView pv) {
        this.surface = sv;
        this.view = pv;
        if (sv != null) {
            this.cachedBitmap = null;
            this.bitmapReady = false;
        }
    }

    public void setShapeLists(Hashtable<Integer, ShapeList> lists) {
        this.shapeLists = lists;
    }

    /** Same as setItems: the drawn items of the sheet or page now shown. */
    @SuppressWarnings("unchecked")
    public void setCurrentObjects(List items) {
        setItems((List<Object>) items);
    }

    /**
     * Swapping items asks the surface, or else the plain view, to repaint; postInvalidate may be
     * called off the UI thread.
     */
    public void setItems(List<Object> items) {
        this.items = items;
        if (this.surface != null) {
            this.surface.drawn = true;
            this.surface.postInvalidate();
        } else if (this.view != null) {
            this.view.invalidate();
        }
    }

    protected void applyErase(boolean flush) {
        // Pending groups are first moved into items so the eraser can reach them.
        flushPendingGroup();
        if (!flush) {
            // bounds becomes the sorted gesture box, grown by half the pen width on each side;
            // with flush the existing bounds are reused.
            bounds.set(dirtyRect);
            bounds.sort();
            bounds.inset(-width / 2, -width / 2);
        }
        int count = shapeLists == null ? 0 : shapeLists.size();
        if (count > 0 && geometries != null) {
            for (int i = 0; i < geometries.length; i++) {
                // Shape lists are keyed by area type, and each is scanned newest first, skipping
                // fixed groups and groups with status -1, which are the ones drawGroups paints
                // from items.
                ShapeList shapeList = shapeLists.get(geometries[i].type);
                if (shapeList != null && shapeList.hasItems()) {
                    ArrayList<ShapeGroup> groups = shapeList.getItems();
                    for (int j = groups.size() - 1; j >= 0; j--) {
                        ShapeGroup group = shapeList.getItem(j);
                        if (group.fixed) continue;
                        if (group.getStatus() == -1) continue;
                        if (group.hitTest(bounds.left, bounds.top, bounds.right, bounds.bottom)) {
                            // Only the first hit is removed per call, and the items pass below is
                            // skipped.
                            groups.remove(j);
                            controller.removeAnnot(group.getDepth(), group.getStatus());
                            changed = true;
                            return;
                        }
                    }
                }
            }
        }
        // When no shape-list group was hit, the drawn items are erased, list by list when items
        // holds nested lists.
        count = items == null ? 0 : items.size();
        if (count > 0) {
            if (items.get(0) instanceof ShapeGroup) {
                eraseGroups((List) items, flush);
            } else {
                for (int i = 0; i < count; i++) {
                    eraseGroups((ArrayList<ShapeGroup>) items.get(i), flush);
                }
            }
        }
    }

    public void setPageAreas(ShapeGeometry[] geos, HashMap<Integer, Float> mscaleMap) {
        this.geometries = geos;
        int count = geos == null ? 0 : geos.length;
        if (count > 0) {
            // Each mscaleMap value is written via setOffsetX into the frame of every group whose
            // frame kind matches; this runs only when items holds nested lists.
            if (mscaleMap != null) {
                int itemCount = items != null ? items.size() : 0;
                if (itemCount > 0) {
                    if (!(items.get(0) instanceof ShapeGroup)) {
                        for (int i = 0; i < itemCount; i++) {
                            currentList = (ArrayList<ShapeGroup>) items.get(i);
                            for (int j = 0; j < currentList.size(); j++) {
                                currentGroup = currentList.get(j);
                                currentFrame = currentGroup.getFrame();
                                Float mscale = mscaleMap.get(currentFrame.getKind());
                                if (mscale != null) {
                                    currentFrame.setOffsetX(mscale);
                                }
                            }
                        }
                    }
                }
                // These fields serve as loop scratch here, so they are left null afterwards,
                // including currentList, which otherwise holds the pending batch.
                currentList = null;
                currentGroup = null;
                currentFrame = null;
            }
        }
        for (int i = 0; i < count; i++) {
            // Each area's clipRect shrinks by half the raw width horizontally and by half the
            // pixel width vertically.
            geometries[i].clipRect.inset(width / 2, StrokeRenderer.toPixelWidth(width) / 2);
        }
    }

    /**
     * Drops references to the paint, paths, rects, areas and bitmaps; beginStroke can recreate
     * strokePath, but bounds and clipRect come back only through resetRects.
     */
    public void release() {
        strokePaint = null;
        if (currentPath != null) {
            currentPath.reset();
            currentPath = null;
        }
        lastPoint = null;
        currentGroup = null;
        currentFrame = null;
        if (strokePath != null) {
            strokePath.release();
            strokePath = null;
        }
        bounds = null;
        clipRect = null;
        geometries = null;
        activeGeometry = null;
        cachedBitmap = null;
        layerBitmap = null;
    }

    private void drawGroups(Canvas canvas, List<ShapeGroup> groups, RectF clip) {
        Canvas endCanvas = null;
        // While idle, each group is painted a second time into layerBitmap, which becomes the
        // cache blitted during the next stroke.
        if (!drawing) {
            if (layerBitmap == null) {
                layerBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            }
            endCanvas = new Canvas(layerBitmap);
            endCanvas.setBitmap(layerBitmap);
        }

        int count = groups != null ? groups.size() : 0;
        for (int i = 0; i < count; i++) {
            ShapeGroup group = groups.get(i);
            // Only groups with status -1 are painted; the shape-list erase skips exactly these.
            if (group.getStatus() != -1) continue;
            ShapeFrame frame = group.getFrame();
            // Mode 3, a plain PathView, or overlap with the clip lets the group be painted on
            // screen, while the layer copy ignores the clip.
            if (getMode() == 3 || view != null || group.overlaps(clip)) {
                    canvas.save();
                    // Groups hold coordinates relative to their frame, so the frame origin is
                    // mapped by the view transform before scaling.
                    canvas.translate(frame.getLeft() * scaleX + offsetX,
                            frame.getTop() * scaleY + offsetY);
                    canvas.scale(scaleX, scaleY);
                    group.draw(canvas, StrokeRenderer.getPaint(group.hasSingleFilled()));
                    canvas.restore();
            }
            if(!drawing && endCanvas != null) {
                    endCanvas.save();
                    endCanvas.translate(frame.getLeft() * scaleX + offsetX,
                            frame.getTop() * scaleY + offsetY);
                    endCanvas.scale(scaleX, scaleY);
                    group.draw(endCanvas, StrokeRenderer.getPaint(group.hasSingleFilled()));
                    endCanvas.restore();
            }
        }
    }

    /**
     * Uses the same mapping as drawGroups but with the caller's transform, painting every group
     * whatever its status or the clip.
     */
    private void drawGroupsOffset(Canvas canvas, List<ShapeGroup> groups,
                                  RectF clip, float ox, float oy, float sx, float sy) {
        int count = groups != null ? groups.size() : 0;
        for (int i = 0; i < count; i++) {
            ShapeGroup group = groups.get(i);
            ShapeFrame frame = group.getFrame();
                canvas.save();
                canvas.translate(frame.getLeft() * sx + ox, frame.getTop() * sy + oy);
                canvas.scale(sx, sy);
                group.draw(canvas, StrokeRenderer.getPaint(group.hasSingleFilled()));
                canvas.restore();
        }
    }

    private void updateBounds(ShapeFrame frame) {
        // With a PathView attached, no dirty rect is kept.
        if (view != null) return;
        bounds.setEmpty();
        clipRect.setEmpty();
        if (frame == null && strokePath == null) return;
        if (frame != null) {
            // commitStroke passes width and height as the last two setBounds arguments, so
            // getRight and getBottom are added to left and top here.
            bounds.set(frame.getLeft(), frame.getTop(),
                    frame.getLeft() + frame.getRight(),
                    frame.getTop() + frame.getBottom());
        } else {
            if (kind == 5) {
                // For kind 5 the box comes from StrokeRenderer.getCachedShape applied to inkPath,
                // not from the Android path.
                com.android.a.a.d.p rectangle = StrokeRenderer.getCachedShape(width).a(strokePath.inkPath).getBounds2D();
                bounds.set((float) rectangle.k(), (float) rectangle.l(),
                        (float) rectangle.m(), (float) rectangle.n());
            } else {
                strokePath.path.computeBounds(bounds, false);
            }

            // A zero-sized outline, such as a single point, leaves clipRect empty and skips the
            // redraw.
            if (bounds.width() == 0 && bounds.height() == 0) {
                clipRect.setEmpty();
                return;
            }
        }
        // The canvas box is mapped into view space with a margin of 10 into clipRect, and the
        // surface is told to redraw only in mode 0.
        StrokeRenderer.inflateMappedRect(bounds, clipRect, offsetX, offsetY, scaleX, scaleY, 10);
        if (surface != null && getMode() == 0) {
            surface.redraw();
        }
    }

    private void eraseGroups(List<ShapeGroup> groups, boolean flush) {
        int count = groups == null ? 0 : groups.size();
        if (count > 0) {
            // Scanned from the last group, so the most recently drawn stroke under the eraser goes
            // first.
            for (int i = count - 1; i >= 0; --i) {
                currentGroup = groups.get(i);
                if (currentGroup == null) {
                    continue;
                }
                if(flush || currentGroup.hitTest(bounds.left, bounds.top, bounds.right, bounds.bottom)){ // choice: the stroke hit test under the eraser, as applyErase's shape-list loop uses
                    currentFrame = currentGroup.getFrame();
                    // A group with an owner object also has that owner removed through the
                    // controller.
                    if (currentFrame.getOwner() != null) {
                        controller.removeObject(currentFrame.getOwner());
                    }
                    currentFrame = null;
                    groups.remove(i);
                    changed = true;
                    // Without flush, one hit per gesture step updates undo, repaints and stops the
                    // scan; with flush every group is removed and the scan runs to the end.
                    if (!flush) {
                        MainApp.getInstance().updateUndo(true, true);
                        if (surface != null) {
                            surface.drawFrame();
                        } else if (view != null) {
                            view.invalidate();
                        }
                        return;
                    }
                }
            }
            currentFrame = null;
            // strokePath is released only when the scan ends without an early return.
            if (strokePath != null) {
                strokePath.release();
                strokePath = null;
            }
        }
    }

    private void beginStroke(float x, float y, long time, boolean detect) {
        // A pen parked by setPen during the last stroke takes effect now.
        if (pendingSize) {
            pendingSize = false;
            setPen(pendingType, pendingColor, pendingWidth);
        }
        // With detect, a stroke may only start inside an area; outside all areas nothing starts
        // and drawing stays false.
        if (detect && geometries != null && geometries.length > 0) {
            ShapeGeometry area = hitArea(x, y);
            if (area != null) {
                // Moving to an area of another type adds 1000 to the start time, so the next
                // ACTION_UP splits the batch whenever an earlier stroke has ended.
                if (activeGeometry != null && activeGeometry.type != area.type) {
                    time += 1000;
                }
                activeGeometry = area;
            }else{
                return;
            }
        }
        downX = x;
        downY = y;
        downTime = time;
        lastAngle = 0;
        // startStroke runs before strokePath is reset because it may commit a leftover path
        // through it.
        startStroke(x, y);
        if (strokePath == null) {
            strokePath = new StrokePath();
        } else {
            strokePath.reset();
        }
        smoother.start(x, y);
        changed = false;
        lastPressure = 0;
    }

    private void startStroke(float x, float y) {
        drawing = true;
        lastPoint = new TimedPoint(new com.android.a.a.d.n.b(x, y), 0);
        // A path left from an unfinished stroke is rebuilt into strokePath and committed without a
        // split before the new one begins.
        if (currentPath != null) {
            strokePath = StrokeRenderer.createPath(currentPath);
            commitStroke(false);
            pathCount = 0;
        }
        currentPath = new PathShape();
        currentPath.addPoint(lastPoint);
        pathCount++;

        // Swap the red and blue channels, keeping alpha and green
        currentPath.setColor((color & 0xFF000000) |
                ((color & 0x0000ff) << 16) |
                ((color & 0x00ff00)) |
                ((color & 0xff0000) >> 16));

        // Pen size uses the width truncated to int on both axes, so width 2.7 gives 2.
        currentPath.setPenSize(new com.android.a.a.j((int)width,(int)width));
        if (this.kind == 5) {
            currentPath.setFlag(4, true);
        } else {
            currentPath.setFlag(1, true);
        }
        currentPath.setScale(StrokeRenderer.getScratchTransform());
    }

    /**
     * The third argument carries pressure times 1023 into the point's time slot, truncated to a
     * long.
     */
    private void appendPoint(float x, float y, float time) {
        lastPoint = new TimedPoint(new com.android.a.a.d.n.b(x, y), (long) time);
        currentPath.addPoint(lastPoint);
        pathCount++;
    }

    private void endStroke(float x, float y, boolean compare) {
        if (!drawing) {
            return;
        }
        // With no points, the stroke is discarded.
        if (pathCount == 0) {
            drawing = false;
            currentPath = null;
            pathCount = 0;
            if (strokePath != null) {
                strokePath.release();
                strokePath = null;
            }
            return;
        }
        // An end within minDist of the last accepted point is not added: a lone start point is
        // discarded as a tap, two points get a midpoint and use the path directly, and longer
        // strokes are finished at the last accepted point.
        if (StrokeRenderer.distance(downX, downY, x, y) < StrokeRenderer.minDist) {
            drawing = false;
            if (pathCount == 1) {
                currentPath = null;
                pathCount = 0;
                if (strokePath != null) {
                    strokePath.release();
                    strokePath = null;
                }
                return;
            }
            if (pathCount == 2) {
                currentPath.insertMidpoint();
                strokePath.path = currentPath.getPath();
            } else {
                smoother.finish(strokePath, downX, downY);
            }
        } else if (pathCount == 1) {
            drawing = false;
            addEndPoint(x, y);
            currentPath.insertMidpoint();
            strokePath.path = currentPath.getPath();
        } else {
            // Otherwise the end point is added and the smoother closes the outline there.
            addEndPoint(x, y);
            smoother.finish(strokePath, x, y);
        }
        // compare decides whether the pending batch is flushed before this group joins it.
        commitStroke(compare);
    }

    private void addEndPoint(float x, float y) {
        drawing = false;
        lastPoint = new TimedPoint(new com.android.a.a.d.n.b(x, y), 0);
        currentPath.addPoint(lastPoint);
        pathCount++;
    }

    private void commitStroke(boolean flush) {
        if (currentPath == null || strokePath == null) {
            return;
        }
        RectF packageBounds = new RectF();
        if (this.kind == 5) {
            com.android.a.a.d.p rectangle = StrokeRenderer.getCachedShape(width).a(strokePath.inkPath).getBounds2D();
            packageBounds.set((float) rectangle.k(), (float) rectangle.l(),
                    (float) rectangle.m(), (float) rectangle.n());
        } else {
            strokePath.path.computeBounds(packageBounds, false);
        }
        // An outline of zero width or zero height is not committed, and currentPath stays in
        // place.
        if (packageBounds.width() == 0 || packageBounds.height() == 0) {
            return;
        }
        // The frame's kind and x origin come from the active area, or are 0 without one, and its
        // left is made relative to that origin.
        ShapeFrame frame = new ShapeFrame(null, activeGeometry != null ?
                activeGeometry.type : 0, activeGeometry != null ? activeGeometry.bounds.left : 0);
        frame.setBounds(packageBounds.left - (activeGeometry != null ? activeGeometry.bounds.left : 0),
                packageBounds.top, packageBounds.width(), packageBounds.height());

        // Except for image files, points are handed with the frame's top-left to translatePoints,
        // matching the frame-relative drawing in drawGroups.
        if(!MainApp.getInstance().isImageFile()) {
            StrokeRenderer.translatePoints(currentPath, frame.getLeft(), frame.getTop());
        }
        currentPath.computeBounds();
        if (activeGeometry != null) {
            currentGroup = new ShapeGroup(new ShapeGeometry(activeGeometry.type,
                    activeGeometry.bounds, new RectF()), false);
            // For appType 38 the group info also gets the frame box relative to the area's
            // top-left.
            if(controller.appType == 38) {
                currentGroup.getInfo().setBounds(frame.getLeft() - activeGeometry.bounds.left,
                        frame.getTop() - activeGeometry.bounds.top,
                        frame.getRight(), frame.getBottom());
            }

        } else { // Normal stroke not tied to geometry
            currentGroup = new ShapeGroup(new ShapeGeometry(0, null, null), false);
        }
        currentGroup.setFrame(frame);
        currentGroup.addShape(currentPath);
        // The group is serialised into the frame's path data only after its shape is added.
        frame.setPathData(currentGroup.toBytes());
        // appType 1 collects groups in currentList; other types append straight to items, and the
        // group is not stored when items is null.
        if (controller.appType == 1) {
            if (flush) {
                flushPendingGroup();
            }
            if (currentList == null)
                currentList = new ArrayList<>();
            currentList.add(currentGroup);
        } else {
            if (items != null) {
                items.add(currentGroup);
            }
        }
        currentPath = null;
        pathCount = 0;
        changed = true;
        if (strokePath != null) {
            strokePath.release();
            strokePath = null;
        }
        // updateBounds with the frame marks its view area dirty, and then the undo state is
        // updated.
        updateBounds(frame);
        MainApp.getInstance().updateUndo(true, true);
    }

    /**
     * Moves the pending batch into items as one nested list; empty batches are not added.
     */
    protected void flushPendingGroup() {
        if (currentList != null && currentList.size() > 0) {
            items.add(currentList);
            currentList = null;
        }
    }

    /**
     * The first area whose clipRect contains the point wins, so array order settles overlaps, and
     * RectF.contains excludes the right and bottom edges.
     */
    private ShapeGeometry hitArea(float fx, float fy) {
        int count = geometries == null ? 0 : geometries.length;
        for (int i = 0; i < count; i++) {
            if (geometries[i].clipRect.contains(fx, fy)) {
                return geometries[i];
            }
        }
        return null;
    }

    /**
     * Reuses the existing rect objects by emptying them, allocating only when they are null.
     */
    protected void resetRects() {
        bounds = ensureBounds();
        clipRect = ensureClipRect();
    }

    private RectF ensureBounds() {
        if (bounds == null) {
            bounds = new RectF();
        } else {
            bounds.setEmpty();
        }
        return bounds;
    }

    private Rect ensureClipRect() {
        if (clipRect == null) {
            clipRect = new Rect();
        } else {
            clipRect.setEmpty();
        }
        return clipRect;
    }

    public void clearChanged() {
        changed = false;
    }

    /**
     * True after a commit or an erase since the last beginStroke or clearChanged.
     */
    public boolean isChanged() {
        return changed;
    }

    public boolean isDrawing() {
        return this.drawing;
    }

    /**
     * smoothLimit is the pen width in view pixels over 4, capped at 8: width 8 at scaleX 2 gives
     * 4, and width 40 gives 8; with zero scale or width it keeps its old value.
     */
    private void updateMaxAngle() {
        if (scaleX != 0 && width > 0) {
            smoothLimit = Math.min(width * scaleX / 4.0f, 8.0f);
        }
    }

    /** True when a background bitmap is held for the session. */
    public boolean hasContent() {
        // drawView and drawScaled clear the bitmap after painting it once, so this turns false
        // after the first draw.
        return cachedBitmap != null;
    }
}
