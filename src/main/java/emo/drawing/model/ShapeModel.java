package emo.drawing.model;

import com.android.a.a.ag;
import com.android.a.a.d.i;
import com.android.a.a.d.n;
import com.android.a.a.d.p;

import app.doors.DoorsBaseObject;
import emo.drawing.shape.ShapeObject;

/**
 * The geometry of a shape, kept in the record's object pool (kind 26) and shared by the shape
 * objects that name it: its frame, its outline path, its handles and end decorations, and its
 * name. The geometry classes of the drawing layer (emo.elbow.ShapeObject and its kinds: lines,
 * connectors, arcs, text art) extend it.
 */
public abstract class ShapeModel extends DoorsBaseObject {

    /** Pool kind of shape models in a record. */
    public static final int POOL = 26;

    /** Scratch buffer of two coordinates, reused while offsetting the ends of lines. */
    public static float[] sharedBuffer = new float[2];

    /** The outline as x, y pairs with the segment type of each piece, and its offset copy. */
    public float[] coordinates;
    public float[] offsetCoordinates;
    public int[] segmentTypes;

    private transient boolean sizeDirty;
    private transient float lastWidth = Float.NaN;
    private transient float lastHeight = Float.NaN;

    // ------------------------------------------------------------------ frame

    public abstract float getLeft();

    public abstract float getTop();

    public abstract float getRight();

    public abstract float getBottom();

    public abstract n getCenter();

    public abstract float getScaleX();

    public abstract float getScaleY();

    /** Moves the top-left corner by (dLeft, dTop) and the bottom-right one by (dRight, dBottom). */
    public abstract void moveBy(float dLeft, float dTop, float dRight, float dBottom, int mode);

    public abstract int getType();

    public abstract boolean isFlipX();

    public abstract boolean isFlipY();

    public abstract boolean isPinned();

    public abstract void setPinned(boolean pinned);

    public abstract boolean isPrintable();

    /** The sheet the shape is anchored on, by index, and the view it was placed from. */
    public abstract int getAnchorX();

    public abstract void setAnchorX(int sheetIndex);

    public abstract int getAnchorY();

    public abstract void setAnchorY(int viewId);

    /** Places the frame at (x, y) with the given size. */
    public void setFrame(ShapeObject owner, float x, float y, float w, float h) {
        moveBy(x - getLeft(), y - getTop(), x + w - getRight(), y + h - getBottom(), 0);
        sizeDirty = true;
    }

    /** Notes whether the frame's size changed since the last update. */
    public void update() {
        float w = getRight() - getLeft();
        float h = getBottom() - getTop();
        if (w != lastWidth || h != lastHeight) {
            sizeDirty = true;
            lastWidth = w;
            lastHeight = h;
        }
    }

    /** The frame's origin: its left-top corner. */
    public n getOrigin() {
        return new n.b(getLeft(), getTop()); // choice: the origin is the frame's (left, top)
    }

    public boolean isSizeDirty() {
        return sizeDirty;
    }

    public void setSizeDirty(boolean dirty) {
        this.sizeDirty = dirty;
    }

    /** Drops what is cached of the geometry so it is built again; emo.elbow.ShapeObject also drops its cached paths. */
    public void refresh() {
        sizeDirty = true; // choice: the base model caches only its size state
    }

    // ------------------------------------------------------------------ outline

    public abstract i getCachedRender();

    public abstract ag getShape();

    public abstract p getPathBounds();

    public abstract n[] getHandleNodes();

    public abstract emo.elbow.ShapeSegment[] getStartHeadNodes();

    public abstract emo.elbow.ShapeSegment[] getEndHeadNodes();

    /** The outline that hit tests take before the shape's own (connectors keep one); null for none. */
    public abstract i getBaseShape();

    /** The line join of the outline's stroke. */
    public abstract int getJoinStyle();

    /** The outline of the shape that uses this model. */
    public ag getOutline(ShapeObject owner) {
        return getShape();
    }

    /** The outline's points: its coordinates in pairs, or its handles when it has none. */
    public n[] getPoints() {
        if (coordinates == null) {
            return getHandleNodes();
        }
        n[] pts = new n[coordinates.length / 2];
        for (int k = 0; k < pts.length; k++) {
            pts[k] = new n.a(coordinates[k * 2], coordinates[k * 2 + 1]);
        }
        return pts;
    }

    /** The number of points of the outline (see getPoints). */
    public int getPointCount() {
        if (coordinates != null) {
            return coordinates.length / 2;
        }
        n[] handles = getHandleNodes();
        return handles == null ? 0 : handles.length;
    }

    // ------------------------------------------------------------------ names

    public abstract String getName();

    public abstract void setName(String name);

    public abstract String getExtraText();

    /** The text the shape is anchored by: the name of the workbook it was placed in. */
    public abstract void setAnchorText(String text);

    /** The name of the preset geometry the shape is drawn from. */
    public String getShapeName() {
        return getName();
    }

    /** Takes over the frame of another model. */
    public void duplicate(Object other) {
        if (other instanceof ShapeModel && other != this) {
            ShapeModel o = (ShapeModel) other;
            setFrame(null, o.getLeft(), o.getTop(), o.getRight() - o.getLeft(), o.getBottom() - o.getTop());
        }
    }

    // ------------------------------------------------------------------ geometry the drawing layer reads

    public abstract com.android.a.a.ag getFillPaint(emo.editor.control.EditableObject renderer);

    public abstract com.android.a.a.d.i getRenderShape();

    public abstract com.android.a.a.ag getShadow();

    public abstract float getTextLeft();

    public abstract float getTextTop();

    public abstract boolean hasInsets();

    public abstract void markDirty();

    public abstract boolean needsUpdate();

    public abstract void onReset();

    public abstract void resetBounds();

    public abstract void setBottomRight(float right, float bottom);

    public abstract void setBounds(float left, float top, float right, float bottom);

    public abstract void setFlipX(boolean flipX);

    public abstract void setFlipY(boolean flipY);

    public abstract void setTopLeft(float left, float top);

    public abstract void setUpdatable(boolean updatable);

    /** Sets one adjust (handle) value of the geometry by index. */
    public abstract void setAdjustValue(int index, int value);

    // ------------------------------------------------------------------ derived geometry

    /** The line's start and end points: the frame's corners, swapped by the flips. */
    public float getX1() {
        return isFlipX() ? getRight() : getLeft();
    }

    public float getY1() {
        return isFlipY() ? getBottom() : getTop();
    }

    public float getX2() {
        return isFlipX() ? getLeft() : getRight();
    }

    public float getY2() {
        return isFlipY() ? getTop() : getBottom();
    }

    public boolean isHorizontallyFlipped() {
        return isFlipX();
    }

    public boolean isVerticallyFlipped() {
        return isFlipY();
    }

    /** A line with no height. */
    public boolean isHorizontal() {
        return getTop() == getBottom();
    }

    /** A line with no width. */
    public boolean isVertical() {
        return getLeft() == getRight();
    }

    /** The path of the shape's body, without its end decorations. */
    public i getBodyPath(ShapeObject owner) {
        return getRenderShape();
    }

    public i getOutlinePath() {
        return getRenderShape();
    }

    public boolean hasLineEnds() {
        HeadNode[] s = getStartHeadNodes();
        HeadNode[] e = getEndHeadNodes();
        return (s != null && s.length > 0) || (e != null && e.length > 0);
    }

    /** The end decorations of a line, as one path. */
    public i getEndsPath() {
        i path = new i();
        for (HeadNode[] nodes : new HeadNode[][]{getStartHeadNodes(), getEndHeadNodes()}) {
            if (nodes == null) {
                continue;
            }
            for (HeadNode node : nodes) {
                if (node != null && node.getCachedRender() != null) {
                    path.append(node.getCachedRender(), false);
                }
            }
        }
        return path;
    }

    /** The paths the shape's geometry is drawn from; none unless a kind of shape makes its own. */
    public emo.elbow.ShapeSegment[] getSubPaths() {
        return null;
    }

    /** Segments made for full-screen drawing; none unless a kind of shape makes its own. */
    public emo.elbow.ShapeSegment[] getScreenSegments() {
        return null;
    }

    /** Free paths (with coordinates of their own) are bounded by their points, others by the frame. */
    public boolean useShapeBounds() {
        return coordinates == null;
    }

    /** Line join of the model's corners when the line style names none: the geometry's own join. */
    public int getDefaultJoin() {
        return getJoinStyle();
    }

    public boolean needsRepaint() {
        return isSizeDirty();
    }

    public void invalidate() {
        markDirty();
        setSizeDirty(true);
    }

    // ------------------------------------------------------------------ record and frame helpers

    /** The z-order of the shape that owns this geometry, copied from the shape when it is read. */
    public transient int zOrder;

    /** The record of the kind and data the geometry was read from (kept when it is replaced). */
    private transient int recordType;
    private transient int recordData;
    private transient int arrowType;

    /** The record the geometry belongs to. */
    private transient app.doors.DoorsRecord ownerRecord;

    public void setDocument(app.doors.DoorsRecord record) {
        ownerRecord = record;
    }

    public app.doors.DoorsRecord getOwnerRecord() {
        return ownerRecord;
    }

    /** Drops the cached bounds so they are computed again. */
    public void invalidateBounds() {
        resetBounds();
    }

    /** Makes the geometry the preset kind the shape asks for (see emo.elbow.ShapeObject). */
    public abstract void setShapeType(emo.editor.control.EditableObject renderer, int type);

    /** The far (right) x of the geometry's frame, as ShapeObject.getLeftEdge's callers read it. */
    public float getLeftEdge() {
        return getRight();
    }

    /** The far (bottom) y of the geometry's frame, the twin of getLeftEdge. */
    public float getRightEdge() {
        return getBottom();
    }

    /** The path the shape's outline is made from: the body path, without end decorations. */
    public i getPath(emo.editor.control.EditableObject owner) {
        return getBodyPath(owner instanceof ShapeObject ? (ShapeObject) owner : null);
    }

    /** The kind of the geometry (see getType). */
    public int getShapeType() {
        return getType();
    }

    public void offsetBounds(float dLeft, float dTop, float dRight, float dBottom, int mode) {
        moveBy(dLeft, dTop, dRight, dBottom, mode);
    }

    public void move(float dLeft, float dTop, float dRight, float dBottom, int mode) {
        moveBy(dLeft, dTop, dRight, dBottom, mode);
    }

    /** The frame, normalised to a positive width and height. */
    public p getBounds() {
        float l = Math.min(getLeft(), getRight());
        float t = Math.min(getTop(), getBottom());
        return new p.b(l, t, Math.abs(getRight() - getLeft()), Math.abs(getBottom() - getTop()));
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int type) {
        recordType = type;
    }

    public int getRecordData() {
        return recordData;
    }

    public void setRecordData(int data) {
        recordData = data;
    }

    /** 0 without arrow heads, 1 for one head, 2 for both ends. */
    public int getArrowType() {
        return arrowType;
    }

    public void setArrowType(int type) {
        arrowType = type;
    }

    /** Takes over the frame and the flips of another geometry (two elbow geometries: their own copyFrom(ShapeObject)); plain geometry also takes the name and the record. */
    public void copyFrom(ShapeModel other) {
        if (other == null) {
            return;
        }
        if (this instanceof emo.elbow.ShapeObject && other instanceof emo.elbow.ShapeObject) { // the first-commit copyFrom(ShapeObject) and its overrides
            ((emo.elbow.ShapeObject) this).copyFrom((emo.elbow.ShapeObject) other);
            return;
        }
        setBounds(other.getLeft(), other.getTop(), other.getRight(), other.getBottom());
        setFlipX(other.isFlipX());
        setFlipY(other.isFlipY());
        setName(other.getName());
        recordType = other.recordType;
        recordData = other.recordData;
    }

    /** True for a geometry drawn with a line style of its own; plain geometry has none. */
    public boolean isStyled() {
        return false;
    }

    /** The line-end type at the connector's start (DiagramLoader sets it on a linker reshaped to shape 34). */
    private transient int headType;

    /** The line-end type at the connector's end. */
    private transient int tailType;

    public void setHeadType(int type) {
        headType = type;
    }

    public void setTailType(int type) {
        tailType = type;
    }

    /**
     * True for a geometry read with the text-path entry (the hit test then tests the text's
     * outline too); only emo.elbow.ShapeObject records it (setTextPathFlag), plain geometry has none.
     */
    public boolean hasTextPath() {
        return false;
    }
}
