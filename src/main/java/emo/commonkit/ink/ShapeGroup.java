/*
 * Collects the PathShape strokes of one ink item and draws them in order. It keeps a running bound
 * padded by the largest pen size, hit-tests against its ShapeFrame, and flattens all stroke points
 * into one ShapeStyle. An optional ShapeGeometry supplies the depth, level, clip rectangle and
 * draw rectangle used when the group sits in a ShapeList. The constructor calls reset, so every
 * flag and list starts in a known state, and serialization goes through ShapeRenderer.render.
 */
package emo.commonkit.ink;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.android.a.a.j;
import com.android.a.a.ae;

import emo.main.MainApp;

import java.util.ArrayList;
import java.util.List;

public class ShapeGroup {

    public List<PathShape> shapes;
    byte mode = 0;
    boolean filled = true;
    boolean stroked = true;
    boolean closedPath = true;
    boolean changed;

    /**
     * The union of the added shapes' bounds, padded by margin each time a shape is added.
     */
    com.android.a.a.ae bounds;
    com.android.a.a.ae cachedBounds;
    com.android.a.a.ae pathBounds;

    /**
     * The pen size with the largest a value seen so far.
     */
    com.android.a.a.j margin;

    protected boolean fixed;


    long timestamp = 0;
    private ShapeFrame frame;

    private ShapeGeometry info;

    List<Uuid> attributes;

    public ShapeGroup() {
        reset();
    }

    public ShapeGroup(ShapeGeometry info, boolean fixed) {
        this();
        this.info = info;
        this.fixed = fixed;
    }


    private void appendShape(PathShape value, boolean bNeedCalc) {
        // When bounds already has positive c and d, the new shape's bounds are unioned in;
        // otherwise bounds starts again from that shape alone.
        bounds = bounds != null && bounds.c > 0 && bounds.d > 0 ? bounds.union(value.getBounds()) : new com.android.a.a.ae(value.getBounds());
        margin = margin.a < value.getPenSize().a ? value.getPenSize() : margin;
        if (!bNeedCalc) return;
        // The a and b values move back by margin+1 and c and d grow by twice that. For example, a
        // margin of 3 lowers a and b by 4 and raises c and d by 8, and the result is then clamped
        // by StrokeRenderer.
        bounds.setRect(bounds.a - margin.a - 1, bounds.b - margin.b - 1, bounds.c + (margin.a + 1) * 2, bounds.d + (margin.b + 1) * 2);
        StrokeRenderer.clampBounds(bounds);
    }

    public int addShape(PathShape shape) {
        // Returns the new shape's index, or -1 for null. Adding also marks the group changed and
        // no longer a closed path.
        if (shape == null) return -1;
        closedPath = false;
        shapes.add(shape);
        changed = true;
        appendShape(shape, true);
        return shapes.size() - 1;
    }

    protected void reset() {
        if (shapes != null) shapes.clear();
        else shapes = new ArrayList<>();
        bounds = new com.android.a.a.ae();
        pathBounds = new com.android.a.a.ae();
        cachedBounds = new com.android.a.a.ae();
        mode = 0;
        filled = true;
        stroked = true;
        closedPath = true;
        timestamp = 0;
        margin = new com.android.a.a.j();
        changed = false;
        if (attributes != null) attributes.clear();
        else attributes = new ArrayList<>();
    }

    public void setMode(int level){
        // Without geometry the level is ignored.
        if(info != null){
            info.level = level;
        }
    }

    public void draw(Canvas canvas, Paint paint){
        int size = shapes == null ? 0 : shapes.size();
        for(int i = 0; size > 0 && i < size; i++){
            shapes.get(i).draw(canvas, paint);
        }
    }

    public void setFrame(ShapeFrame frame) {
        this.frame = frame;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    protected boolean overlapsRect(float left, float top, float right, float bottom){
        if (info != null) {
            return info.drawRect.intersect(left, top, right, bottom);
        }
        return false;
    }

    protected boolean overlaps(RectF rect){
        float left = frame.getLeft(), top = frame.getTop();
        return StrokeRenderer.intersects(rect.left, rect.top, rect.right, rect.bottom,
                left, top, left + frame.getRight(), top + frame.getBottom());
    }

    public boolean isEmpty(){
        return shapes == null || shapes.size() < 1;
    }

    public boolean hitTest(float left, float top, float right, float bottom) {
        float fLeft = frame.getLeft(), fTop = frame.getTop();
        float fRight = frame.getRight(), fBottom = frame.getBottom();
        boolean result = StrokeRenderer.intersects(left, top, right, bottom,
                fLeft, fTop, fLeft + fRight, fTop + fBottom);
        // if frame is small, ignore test in shape.
        if (fRight <= 15f && fBottom <= 15f) {
            return result;
        }
        if (result) {
            // only one shape for this image. test speedlly.
            int count = shapes == null ? 0 : shapes.size();
            if (count == 1) {
                // test shape.
                return MainApp.getInstance().isImageFile()
                        ? shapes.get(0).hitTest(left, top, right, bottom, 0, 0)
                        : shapes.get(0).hitTest(left, top, right, bottom, fLeft, fTop);
            }
        }
        return false;
    }

    public byte[] toBytes() {
        return ShapeRenderer.render(this).toArray();
    }

    public boolean hasSingleFilled(){
        int count = shapes == null ? 0 : shapes.size();
        if(count == 1){
            // True only when there is exactly one shape and it is timed.
            return shapes.get(0).isTimed();
        }
        return false;
    }

    public ShapeFrame getFrame() {
        return frame;
    }

    protected ShapeStyle buildStyle() {
        // The first pass counts the points so the arrays can be sized, and the second pass fills
        // them. Type 0 marks the first point of each stroke and 1 marks the rest, so strokes of 3
        // and 2 points give types 0,1,1,0,1 and ten coordinates. The result is null when there are
        // no points.
        int totalPoints = 0, count = shapes == null ? 0 : shapes.size();
        PathShape shape = null;
        for (int i = 0; i < count; i++) {
            shape = shapes.get(i);
            List<TimedPoint> points = shape.getPoints();
            totalPoints += points == null ? 0 : points.size();
        }
        if (totalPoints > 0) {
            byte[] pointTypes = new byte[totalPoints];
            float[] points = new float[totalPoints * 2];
            int offset = 0;
            for (int i = 0; i < count; i++) {
                shape = shapes.get(i);
                List<TimedPoint> timedPoints = shape.getPoints();
                int size = timedPoints == null ? 0 : timedPoints.size();
                for (int j = 0; j < size; j++) {
                    pointTypes[offset + j] = j == 0 ? (byte) 0 : (byte) 1;
                    points[(offset + j) * 2] = timedPoints.get(j).getX();
                    points[(offset + j) * 2 + 1] = timedPoints.get(j).getY();
                }
                offset += size;
            }
            // Color and pen width come from the last shape visited.
            int color = shape.getColor();
            // swap the red and blue channels, keeping alpha and green
            int argb = (color & 0xff0000) >> 16 | (~0xffffff & color | (color & 0xff) << 16 | 0xff00 & color);

            ShapeStyle style = new ShapeStyle(
                    argb,
                    shape.getPenSize().a,
                    pointTypes, points);
            return style;
        }
        return null;
    }

    public int getDepth(){
        // -1 stands for a group without geometry; getStatus follows the same rule.
        return info != null ? info.type : -1;
    }

    public RectF getBounds() {
        return info != null ? info.clipRect : null;
    }

    protected ShapeGeometry getInfo(){
        return info;
    }

    protected int getStatus(){
        return info != null ? info.level : -1;
    }
}
