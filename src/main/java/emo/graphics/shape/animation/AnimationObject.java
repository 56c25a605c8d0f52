package emo.graphics.shape.animation;

import app.doors.DoorsRecord;

/**
 * The freeform (path) shape as the drawing, import and export code names it: the Bézier path
 * object of emo.shape.bezier, with the forms these callers use for its node codes and coordinates.
 * <p>
 * A node code packs the index of the node's first coordinate (from bit 8 up), the kind of the
 * segment that starts at the node in bits 2 and 3 (0 curve, 1 line) and the node's own kind in
 * bits 0 and 1 (see emo.shape.bezier.AnimationObject.packNode).
 */
public class AnimationObject extends emo.shape.bezier.AnimationObject {

    /** The handwriting info of a signed stroke beside its creator (the label text): batch number and creation time. */
    private String batchNumber;
    private String createTime;

    public AnimationObject() {
        super();
    }

    public AnimationObject(DoorsRecord document) {
        super(document);
    }

    /** The code of a node whose coordinates start at coordIndex. */
    public static int encode(int coordIndex, int nodeKind, int segmentKind) {
        return packNode(coordIndex, nodeKind, segmentKind);
    }

    public static int encodeSegment(int coordIndex, int nodeKind, int segmentKind) {
        return packNode(coordIndex, nodeKind, segmentKind);
    }

    public static int makeSegment(int coordIndex, int nodeKind, int segmentKind) {
        return packNode(coordIndex, nodeKind, segmentKind);
    }

    /** The index of the first coordinate of the node with this code. */
    public static int getDataOffset(int code) {
        return getCoordIndex(code);
    }

    /** The code with the kind of the segment that starts at the node set (0 curve, 1 line). */
    public static int withPointType(int code, int segmentKind) {
        return packSubType(code, segmentKind);
    }

    /**
     * Coordinate k of node i: 0 and 1 are the node's x and y, 2 to 5 the two handles that follow
     * it on a curve.
     */
    public float getCoordinate(int node, int k) {
        return getNodeCoords()[getCoordIndex(getNodeFlags()[node]) + k];
    }

    /** The path through the nodes (see getRenderShape). */
    public com.android.a.a.d.i getPath() {
        return getRenderShape();
    }

    /** Whether the path is finished off by closing it: a closed path has no end point (and no end arrow). */
    public boolean isFinished() {
        return isClosed();
    }

    /** The creation batch number of the stroke (UOF 创建批次号), or null. */
    public String getBatchNumber() {
        return batchNumber;
    }

    public void setBatchNumber(String batchNumber) {
        this.batchNumber = batchNumber;
    }

    /** The creation time of the stroke as the file gives it (UOF 创建时间), or null. */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /** Sets the bounds of the path to the box of the path as drawn (as moveBy does when it has none). */
    public void initBounds() {
        setPathCache(getRenderShape().getBounds2D());
    }

    // The gallery's path kind (ShapeFactory.createShape): entry n >= 3 gives shape mode n - 3 (0 curve), the others mode 3 (line).
    public void setPresetIndex(int index) {
        setShapeMode(index);
    }

    /**
     * Set when the file marks the freeform as a placeholder's path (the ShapeStyle isPlaceholder
     * property the binary and RTF readers read); only set, kept as read.
     */
    private boolean placeholder;

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }
}
