package emo.drawing.model;

import com.android.a.a.ag;
import com.android.a.a.d.i;
import com.android.a.a.d.n;
import com.android.a.a.d.p;

import app.doors.DoorsBaseObject;
import app.shape.edit.CurveUtil;
import emo.drawing.shape.ShapeObject;

/**
 * The geometry of a shape, kept in the record's object pool (kind 26) and shared by the shape
 * objects that name it: its frame, its outline path (from coordinates and segment types when it
 * is a free path, the frame rectangle otherwise), its handles and end decorations, and its name.
 */
public class ShapeModel extends DoorsBaseObject {

    /** Pool kind of shape models in a record. */
    public static final int POOL = 26;

    /** Scratch buffer of two coordinates, reused while offsetting the ends of lines. */
    public static float[] sharedBuffer = new float[2];

    public int zOrder;
    public float[] coordinates;
    public float[] offsetCoordinates;
    public int[] segmentTypes;

    private float left;
    private float top;
    private float right;
    private float bottom;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float anchorX;
    private int type;
    private int flipX;
    private boolean flipY;
    private boolean pinned;
    private boolean sizeDirty;
    private boolean printable = true;
    private String name;
    private String shapeName;
    private String extraText;
    private n[] handleNodes;
    private n[] points;
    private HeadNode[] startHeadNodes;
    private HeadNode[] endHeadNodes;
    private i cachedRender;

    public ShapeModel() {
    }

    public ShapeModel(int type, String shapeName) {
        this.type = type;
        this.shapeName = shapeName;
    }

    @Override
    public int getDoorsObjectType() {
        return POOL;
    }

    @Override
    public int getInternalType() {
        return type;
    }

    public int getType() {
        return type;
    }

    // ------------------------------------------------------------------ frame

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public n getCenter() {
        return new n.a((left + right) / 2.0, (top + bottom) / 2.0);
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAnchorX() {
        return anchorX;
    }

    /** Places the model's frame; the outline is rebuilt on the next update. */
    public void setFrame(ShapeObject owner, float x, float y, float w, float h) {
        float oldW = right - left;
        float oldH = bottom - top;
        left = x;
        top = y;
        right = x + w;
        bottom = y + h;
        scaleX = oldW == 0 ? 1f : w / oldW;
        scaleY = oldH == 0 ? 1f : h / oldH;
        sizeDirty = true;
        cachedRender = null;
    }

    /** Moves the top-left corner by (dx1, dy1) and the bottom-right one by (dx2, dy2). */
    public void moveBy(float dx1, float dy1, float dx2, float dy2, int mode) {
        left += dx1;
        top += dy1;
        right += dx2;
        bottom += dy2;
        if (coordinates != null && dx1 == dx2 && dy1 == dy2) {
            for (int k = 0; k + 1 < coordinates.length; k += 2) {
                coordinates[k] += dx1;
                coordinates[k + 1] += dy1;
            }
        } else {
            sizeDirty = true;
        }
        cachedRender = null;
    }

    public boolean isSizeDirty() {
        return sizeDirty;
    }

    public void setSizeDirty(boolean dirty) {
        this.sizeDirty = dirty;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isPinned() {
        return pinned;
    }

    public int isFlipX() {
        return flipX;
    }

    public boolean isFlipY() {
        return flipY;
    }

    public void setFlip(int flipX, boolean flipY) {
        this.flipX = flipX;
        this.flipY = flipY;
    }

    public boolean isPrintable() {
        return printable;
    }

    public void setPrintable(boolean printable) {
        this.printable = printable;
    }

    // ------------------------------------------------------------------ outline

    /** Rebuilds the cached outline from the coordinates, or from the frame. */
    public void update() {
        if (coordinates != null && segmentTypes != null && segmentTypes.length > 0) {
            cachedRender = CurveUtil.buildPath(new i(), coordinates, segmentTypes);
        } else {
            i path = new i();
            path.moveTo(left, top);
            path.lineTo(right, top);
            path.lineTo(right, bottom);
            path.lineTo(left, bottom);
            path.closePath();
            cachedRender = path;
        }
    }

    public i getCachedRender() {
        if (cachedRender == null) {
            update();
        }
        return cachedRender;
    }

    public ag getShape() {
        return getCachedRender();
    }

    public ag getOutline(ShapeObject owner) {
        return getCachedRender();
    }

    public p getPathBounds() {
        return getCachedRender().getBounds2D();
    }

    public n[] getPoints() {
        if (points == null && coordinates != null) {
            n[] pts = new n[coordinates.length / 2];
            for (int k = 0; k < pts.length; k++) {
                pts[k] = new n.a(coordinates[k * 2], coordinates[k * 2 + 1]);
            }
            return pts;
        }
        return points;
    }

    public void setPoints(n[] points) {
        this.points = points;
    }

    public n[] getHandleNodes() {
        return handleNodes;
    }

    public void setHandleNodes(n[] handles) {
        this.handleNodes = handles;
    }

    public HeadNode[] getStartHeadNodes() {
        return startHeadNodes;
    }

    public HeadNode[] getEndHeadNodes() {
        return endHeadNodes;
    }

    public void setHeadNodes(HeadNode[] start, HeadNode[] end) {
        this.startHeadNodes = start;
        this.endHeadNodes = end;
    }

    // ------------------------------------------------------------------ names

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShapeName() {
        return shapeName;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setExtraText(String text) {
        this.extraText = text;
    }

    /** Takes over the geometry of another model. */
    public void duplicate(Object other) {
        if (!(other instanceof ShapeModel)) {
            return;
        }
        ShapeModel o = (ShapeModel) other;
        left = o.left;
        top = o.top;
        right = o.right;
        bottom = o.bottom;
        scaleX = o.scaleX;
        scaleY = o.scaleY;
        anchorX = o.anchorX;
        type = o.type;
        flipX = o.flipX;
        flipY = o.flipY;
        name = o.name;
        shapeName = o.shapeName;
        extraText = o.extraText;
        coordinates = o.coordinates == null ? null : o.coordinates.clone();
        segmentTypes = o.segmentTypes == null ? null : o.segmentTypes.clone();
        handleNodes = o.handleNodes;
        startHeadNodes = o.startHeadNodes;
        endHeadNodes = o.endHeadNodes;
        cachedRender = null;
    }
}
