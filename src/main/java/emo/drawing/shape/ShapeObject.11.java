package emo.drawing.shape;

import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.e_2;
import emo.commonkit.ChartAttributes;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShadowHelper;
import emo.commonkit.ShapeBoundsUtil;
import emo.commonkit.media.PlayableMedia;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DoorsBaseObject;
import app.doors.DoorsDocument;
import app.doors.Host;
import emo.graphics.ShapeFactory;
import app.shape.edit.CanvasLayout;
import app.shape.edit.CurveUtil;
import app.shape.edit.ElementStyle;
import app.shape.edit.LayoutHelper;
import app.shape.edit.ShapeFlags;
import emo.elbow.ElbowConnector;
import emo.drawing.geom.ShapeGeometry;
import emo.graphics.shape.animation.AnimationObject;
import emo.g.style.BulletAttrs;
import emo.g.style.CharAttrs;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import app.table.action.TextEditor;
import emo.i.view.CellState;
import emo.style.FillPainter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

// Shape data object: stores geometry, style, and child/group shape references.
public class ShapeObject
    extends DoorsBaseObject
    implements Disposable,
               Copyable,
               EditableObject,
               Serializable,
               Enumeration {

    protected static transient ArrayList cachedPoints;
    private static transient com.android.a.a.d.i pathBufferA;
    private static transient com.android.a.a.d.i pathBufferB;
    public transient int topIndex;
    public transient int bottomIndex;
    public transient int auxType;
    public transient int checkedState;
    public transient int firstExtraIndex;
    public transient int secondExtraIndex;
    public transient com.android.a.a.d.i outlinePath;
    protected transient boolean selected;
    protected transient p.b cachedBounds;
    protected transient p bounds;
    protected transient com.android.a.a.e.e bitmap;
    public transient n anchor;
    protected transient ElementStyle frame;
    transient CellState owner;
    transient Object attachment;
    transient boolean dirty;
    transient p bounds2;
    protected transient boolean layoutLocked;
    private boolean flipped;
    protected transient EditableObject[] childShapes;
    protected transient int layerIndex;
    transient boolean grouping;
    protected transient boolean dirtyFlag;
    public transient boolean changedFlip;
    private transient boolean viewUpdated;
    private transient int[] extraAttrs;
    private transient boolean visibleMark;
    private transient n[] cachedNodes;
    protected transient boolean contentReady;
    protected transient float[] dashArray;
    protected transient float[] sampleBuffer;
    transient p bounds3;
    transient boolean attached;
    protected transient boolean visibleFlag;
    public transient boolean needsBinding;
    protected transient com.android.a.a.g fillPaint;
    protected transient com.android.a.a.g currentPaint;
    public transient boolean hidden;
    transient boolean hiddenInView;
    transient boolean resetFlag;
    protected transient boolean animating;
    transient double[] coords;
    transient com.android.a.a.e.e[] bitmaps;
    transient boolean snapState;
    transient boolean saving;
    protected transient EditableObject[] cachedParts;
    private transient SolidObjectEditor textBody;
    private transient n.b[] cachedPaths;
    private transient int kindCode;
    private transient boolean pendingState;
    private transient boolean pinned;
    private transient boolean grouped;
    private transient e_2 linkInfo;
    private transient int childIdsCache;
    private transient int orderIndex;
    private transient boolean boundsChanged;
    private transient FillPainter fillPainter;
    private transient FillPainter shadowPainter;
    private transient Vector children;
    private transient boolean wrapped;
    private transient boolean selectable;
    private transient boolean sizable;
    private transient com.android.a.a.g fillStyle;
    private transient com.android.a.a.g backPaint;
    private transient com.android.a.a.g borderPaint;
    private transient boolean updated;
    protected float offsetX;
    protected float offsetY;
    protected float originX;
    protected float originY;
    public transient int levelValue;
    public transient int depthValue;
    private boolean autoFit;
    private transient float rotationValue;
    protected int mode;
    protected int shapeType;
    protected int fillMode;
    protected byte alignment;
    private int styleIndex;
    private int styleLevel;
    private transient int styleCount;
    protected transient boolean dirtyLayout;
    protected transient boolean boundsDirty;
    private transient int groupOrder;
    private transient int groupDepth;
    transient int anchorCount;
    protected transient boolean editing;
    protected transient boolean editable;
    private transient boolean pendingUpdate;
    private transient boolean internalLock;
    transient boolean adjusted;
    transient int anchorIndex;
    protected transient boolean textFixed;
    protected transient boolean textFixedY;
    private transient boolean embedded;
    private transient boolean inGroup;
    protected transient Host documentRef;
    protected transient AttributeTable attrSet;
    private transient boolean altStyle;

    /**
     * Called after the shape is loaded from a file.
     * Restores shared shape state from the document's attribute table.
     */
    @Override
    public void adjustAfterOpen(Host host, int param1, int param2) {
        // The document reference and attribute table are set first because every shared-attribute
        // read below goes through them.
        documentRef = host;
        attrSet = host.getDocument().getAttributeTable();

        // Border kinds 1-5 and 10 use the alternate style attribute type
        int checkState = this.getBorderValue();
        // Border kinds 1, 2, 3, 4, 5 and 10 switch on altStyle, which then picks the attribute
        // type (201326602 versus 67108873) used when a missing group index has to be allocated.
        if (checkState == 1 || checkState == 2 || checkState == 3
                || checkState == 10 || checkState == 5 || checkState == 4) {
            this.altStyle = true;
        }

        // Sync shared shape attributes from table
        this.levelValue = this.getSharedAttr(19);
        this.depthValue = this.getSharedAttr(23);
        this.topIndex = this.getSharedAttr(20);
        this.bottomIndex = this.getSharedAttr(21);
        this.auxType = this.getSharedAttr(60);
        this.checkedState = this.getSharedAttr(14);
        this.firstExtraIndex = this.getSharedAttr(183);
        this.secondExtraIndex = this.getSharedAttr(184);

        // A checked state below 1 counts as unset, so key 10 is read as a fallback.
        if (this.checkedState < 1) {
            this.checkedState = this.getSharedAttr(10);
        }

        // Ensure the shape has a valid group/depth value; if missing, allocate one
        if (ChartAttributes.readValue(attrSet, this.getTypeCodeF(), this.checkedState) < 0.0f) {
            int newDepth = this.attrSet.createAttr(
                    this.altStyle ? 201326602 : 67108873,
                    -1, -32767, 8);
            if (this.altStyle) {
                this.setGroupIndex(newDepth);
                this.attrSet.addRef(this.altStyle ? 201326602 : 67108873, newDepth, 1);
            } else {
                newDepth = this.attrSet.createAttr(268435474, -1, this.altStyle ? -32765 : -32766, newDepth);
                this.setGroupIndex(newDepth);
                this.attrSet.addRef(268435474, newDepth, 1);
            }
        }

        // Restore anchor point for type 21 shapes
        if (this.getObjectType() == 21) {
            // The stored anchor index is used only when it is valid and not -1. Otherwise coords
            // is cleared and the existing anchor is kept.
            int anchorIdx = CellRangeUtils.getInt(this.others, 32695);
            if (CellRangeUtils.isValid(anchorIdx) && anchorIdx != -1) {
                double[] anchorCoords = (double[]) this.documentRef.getObject(46, anchorIdx);
                this.coords = anchorCoords;
                if (this.coords != null) {
                    // Scale from document points to pixels
                    this.coords[0] *= (double) MeasureUtil.pixelsPerPoint;
                    this.coords[1] *= (double) MeasureUtil.pixelsPerPoint;
                    this.anchor = new n.a(this.coords[0], this.coords[1]);
                }
            } else {
                this.coords = null;
                // Leave anchor as-is
            }
        }

        // Restore fill color for type 16 shapes
        if (this.getObjectType() == 16) {
            this.setFillColor(
                (com.android.a.a.g) this.getHandlerSet().createPaint(
                    this.attrSet, this.getTypeCodeB(),
                    this.getAuxType(), null, false, null, 0, false, 3, false));
        }

        // Scale all geometry fields from document units to pixels
        float ppp = MeasureUtil.pixelsPerPoint;
        // Loaded geometry is in points and editing works in pixels. With pixelsPerPoint = 2,
        // originX 30 becomes 60. adjustBeforeSave divides by the same factor, so the round trip
        // returns the same number.
        this.originX *= ppp;
        this.originY *= ppp;
        this.offsetX *= ppp;
        this.offsetY *= ppp;

        // Restore margins (level 0 only)
        if (this.getCount() == 0) {
            if (CellRangeUtils.isValidFloat(this.getMarginLeft())) {
                this.setMarginLeft(this.getMarginLeft() * ppp);
            }
            if (CellRangeUtils.isValidFloat(this.getMarginTop())) {
                this.setMarginTop(this.getMarginTop() * ppp);
            }
            if (CellRangeUtils.isValidFloat(this.getMarginRight())) {
                this.setMarginRight(this.getMarginRight() * ppp);
            }
            if (CellRangeUtils.isValidFloat(this.getMarginBottom())) {
                this.setMarginBottom(this.getMarginBottom() * ppp);
            }
        }

        // Make sure a geometry exists and lay it out
        this.dirty = true;
        if (this.getGeometry() == null) {
            this.setGeometry(ShapeFactory.createShape(1));
        }
        this.visibleFlag = true;
        if (this.getSubValue() != null) {
            this.pendingUpdate = false;
        }
        this.layoutBounds();
        this.getGeometry().setShapeType(this, this.fillMode);
        this.dirty = false;

        // Restore the text box bounds from the stored padding
        if (CellRangeUtils.isValidFloat(this.getPadLeft()) && this.alignment == 2) {
            boolean allowJustify = true;
            SolidObjectEditor bo = this.getContentObject();
            if (bo instanceof TextEditor) {
                allowJustify = ChartAttributes.isMode(
                    this.getPage(), this.getTypeCodeF(), this.getCheckedState());
            }
            if (allowJustify) {
                if (this.bounds == null) {
                    this.bounds = new p.b();
                }
                float left = this.getPadLeft() * ppp;
                float top = this.getPadTop() * ppp;
                float right = this.getPadRight() * ppp;
                float bottom = this.getPadBottom() * ppp;
                this.bounds.b(left, top, right, bottom);
            }
        }

        // Link the text body back to this shape
        SolidObjectEditor bo = this.getContentObject();
        if (bo instanceof TextEditor) {
            ((TextEditor) bo).setSolidObject(this);
        }

        // Media shapes read their settings from the attribute table
        if (bo instanceof PlayableMedia) {
            PlayableMedia mc = (PlayableMedia) bo;
            // Inactive media keep their current flip, lock and rotation values. Only active media
            // read them from the table.
            if (mc.isActive()) {
                AttributeTable table = this.getPage();
                this.setFlipX(
                    FillAttrKit.readOption(table,
                        this.getTypeCodeB(), this.getAuxType(), false));
                this.setLockedState(
                    FillAttrKit.readLineOption(table,
                        this.getTypeCodeB(),
                        this.getLevelValue(), true));

                int rot = CharAttrs.readInt(table,
                        this.getTypeCodeE(),
                        this.getBottomIndex(), 13, -2, -2);
                this.setRotationIndex(rot);
            }
        }

        // Lift the size limit except for kinds 79 and 80
        if (this.getLeftInset() != 79 && this.getLeftInset() != 80) {
            this.setSizeLimit(Integer.MAX_VALUE);
        }

        // Line style fix for files older than version 19
        long version = host.getDocument().getFileInfo().getVersion();
        // This applies only to files whose version is below 19, with alignment 0 and gap width 1.
        // Those shapes get line style 2.
        if (version < 19L
            && this.alignment == 0
            && this.getGapWidth() == 1) {
            this.setLineStyle(2);
        }

        ShapeGeometry handler = this.getGeometry();
        // Animation geometry needs its level from the table and a refresh before it can be drawn.
        if (handler instanceof AnimationObject) {
            float level = BulletAttrs.readFloat(this.getPage(),
                this.getTypeCodeC(), this.getDepthValue());
            AnimationObject animObj =
                (AnimationObject) handler;
            animObj.setLevel(level);
            animObj.refresh();
        }
    }

    /**
     * Called after the shape is saved to file.
     * Converts the geometry back from document units to pixels.
     */
    @Override
    public void adjustAfterSave(Host host, int param1, int param2) {
        // Saving left the geometry in points. Multiplying by the same factor puts it back in
        // pixels so editing can continue. With pixelsPerPoint = 2, a saved 30 becomes 60 again.
        float ppp = MeasureUtil.pixelsPerPoint;
        this.originX *= ppp;
        this.originY *= ppp;
        this.offsetX *= ppp;
        this.offsetY *= ppp;

        // The margins follow the same getCount() == 0 and isValidFloat rules as in
        // adjustAfterOpen, so they are scaled back exactly as they were scaled down.
        if (this.getCount() == 0) {
            if (CellRangeUtils.isValidFloat(this.getMarginLeft())) {
                this.setMarginLeft(this.getMarginLeft() * ppp);
            }
            if (CellRangeUtils.isValidFloat(this.getMarginTop())) {
                this.setMarginTop(this.getMarginTop() * ppp);
            }
            if (CellRangeUtils.isValidFloat(this.getMarginRight())) {
                this.setMarginRight(this.getMarginRight() * ppp);
            }
            if (CellRangeUtils.isValidFloat(this.getMarginBottom())) {
                this.setMarginBottom(this.getMarginBottom() * ppp);
            }
        }
        // This clears the saving flag that adjustBeforeSave set, and it must stay the last step.
        this.saving = false;
    }

    /**
     * Prepares this shape for saving.
     * Unbinds rendering if needed, stores shared shape attrs.
     */
    @Override
    public void adjustBeforeSave(Host host, int param1, int param2) {
        // The saving flag is set before any conversion and stays on until adjustAfterSave runs.
        this.saving = true;
        // hasOffset is read before the values are converted, and the result is used later to
        // decide whether the padding is written.
        boolean hasGroup = this.hasOffset();

        if (this.visibleFlag && this.needsBinding && host != null) {
            DoorsDocument doc = host.getDocument();
            // Rebinding happens only for file versions below 268435456, and only when the shape is
            // visible and needs binding. Once done, the visible flag is cleared.
            if (doc != null && doc.getFileVersion() < 268435456) {
                this.bindToActiveMediator();
                this.visibleFlag = false;
            }
        }

        // Type 22 objects always use shape type 22
        if (this.isArrowShape() && this.shapeType != 22) {
            this.shapeType = 22;
        }

        // Convert pixels back to document points
        float ppp = MeasureUtil.pixelsPerPoint;
        // Pixels are converted to points for the file. adjustAfterSave multiplies by the same
        // factor to undo this.
        this.originX /= ppp;
        this.originY /= ppp;
        this.offsetX /= ppp;
        this.offsetY /= ppp;

        // Text box padding: use -1 when the dirty or locked bit is set
        if (this.alignment == 2) {
            // When neither the dirty bit nor the locked bit is set and hasOffset was true, the
            // real padding is stored. When either bit is set, -1 is stored on all four sides so
            // that opening skips the restore. When neither bit is set and hasOffset was false, the
            // padding is left unchanged.
            if (!this.isDirtyBit() && !this.isLockedBit() && hasGroup) {
                this.setPadLeft((float) (this.bounds.a() / ppp));
                this.setPadTop((float) (this.bounds.b() / ppp));
                this.setPadRight((float) (this.bounds.d() / ppp));
                this.setPadBottom((float) (this.bounds.c() / ppp));
            } else if (this.isDirtyBit() || this.isLockedBit()) {
                this.setPadLeft(-1.0f);
                this.setPadTop(-1.0f);
                this.setPadRight(-1.0f);
                this.setPadBottom(-1.0f);
            }
        }

        // Convert margins back to document points (level 0 only)
        if (this.getCount() == 0) {
            if (CellRangeUtils.isValidFloat(this.getMarginLeft())) {
                this.setMarginLeft(this.getMarginLeft() / ppp);
            }
            if (CellRangeUtils.isValidFloat(this.getMarginTop())) {
                this.setMarginTop(this.getMarginTop() / ppp);
            }
            if (CellRangeUtils.isValidFloat(this.getMarginRight())) {
                this.setMarginRight(this.getMarginRight() / ppp);
            }
            if (CellRangeUtils.isValidFloat(this.getMarginBottom())) {
                this.setMarginBottom(this.getMarginBottom() / ppp);
            }
        }

        // Save all shared shape attributes
        int idx = this.getPage().allocShorts(6);
        if (this.hasAttr(this.getLevelValue())) {
            this.getPage().setShortsAtX(idx, 19, this.getLevelValue());
        }
        if (this.hasAttr(this.getDepthValue())) {
            this.getPage().setShortsAtX(idx, 23, this.getDepthValue());
        }
        if (this.hasAttr(this.getTopIndex())) {
            this.getPage().setShortsAtX(idx, 20, this.getTopIndex());
        }
        if (this.hasAttr(this.getBottomIndex())) {
            this.getPage().setShortsAtX(idx, 21, this.getBottomIndex());
        }
        if (this.hasAttr(this.getAuxType())) {
            this.getPage().setShortsAtX(idx, 60, this.getAuxType());
        }
        if (this.hasAttr(this.getCheckedState())) {
            this.getPage().setShortsAtX(idx, 14, this.getCheckedState());
        }
        if (this.hasAttr(this.getFirstExtraIndex())) {
            this.getPage().setShortsAtX(idx, 183, this.getFirstExtraIndex());
        }
        if (this.hasAttr(this.getSecondExtraIndex())) {
            this.getPage().setShortsAtX(idx, 184, this.getSecondExtraIndex());
        }

        int newIdx = this.getPage().removeShorts(
            idx, this.getAttrType(), this.getSharedAttrIndex());
        this.updateSharedAttrIndex(newIdx);

        // Ungrouped line shapes copy the geometry's flip state
        if (ShapeHelper.isLineType(this.fillMode, true)
                && this.getParentGroup() == null) {
            this.setFlipX(this.getGeometry().isFlipX());
            this.setFlipY(this.getGeometry().isFlipY());
        }
    }

    // ============================================================
    // Group / membership methods
    // ============================================================

    /**
     * Removes a shape ID from this shape's group member list.
     * Returns the index where removed, 0 when it was the last member, or -1 if not found.
     */
    @Override
    public int removeMemberId(int shapeId) {
        // The bounds are marked dirty before any early return, so even a call that finds no
        // members forces a bounds update.
        this.boundsDirty = true;
        int[] members = this.getChildIds();
        if (members == null) {
            return -1;
        }

        // Detach the removed child
        EditableObject removedObj =
            (EditableObject) this.documentRef.getObject(49, shapeId);
        if (removedObj != null) {
            removedObj.setParent((Object) null);
        }

        // If this was the last member, clear the group
        if (members.length == 1) {
            this.setChildIds((int[]) null);
            return 0;
        }

        // Build new array without the removed shape
        int[] newMembers = new int[members.length - 1];
        int idx = 0;
        int result = -1;
        for (int i = 0; i < members.length; i++) {
            if (shapeId != members[i]) {
                newMembers[idx++] = members[i];
            } else {
                result = i;
            }
        }
        this.setChildIds(newMembers);
        return result;
    }

    /**
     * Sets whether internal lock is active.
     */
    public void setInternalLock(boolean lock) {
        this.internalLock = lock;
    }

    /**
     * Returns whether the shape content is ready.
     */
    @Override
    public boolean isContentReady() {
        return this.contentReady;
    }

    /**
     * Returns the left edge X coordinate of this shape's bounding box.
     */
    @Override
    public float getLeftEdge() {
        if (!this.isClipped()) {
            return this.getTop() + this.offsetX;
        }
        return this.getGeometry().getLeftEdge();
    }

    /**
     * Returns the child shape with the given id from the document's shape table.
     */
    @Override
    public EditableObject getChildAt(int index) {
        return (EditableObject) this.documentRef.getObject(49, index);
    }

    /**
     * Returns the path points array for this shape.
     * When caching is allowed and cached points are available, returns them directly.
     */
    @Override
    public n.b[] getPathArray(boolean useCache) {
        // Cached paths are reused only when the caller allows it, no update is pending, the shape
        // is not extra, and a cache exists.
        if (!this.isPendingUpdate() && useCache
                && this.cachedPaths != null && !this.isExtra()) {
            return this.cachedPaths;
        }

        // Try to get explicit sub-points from sub-value
        float[] pts = (float[]) this.getSubValue();
        // Explicit sub-points stored in the sub-value take priority over the computed geometry.
        if (pts != null) {
            return this.computePolygonPoints(pts);
        }

        // Fall back to shape geometry calculation
        ArrayList polygons = new ArrayList();
        AttributeTable table = this.getPage();
        int groupIdx = this.getTypeCodeB();
        int levelVal = this.getLevelValue();
        int auxType = this.getAuxType();

        boolean useTransform;
        EditableObject[] children;
        // Type 21 shapes whose two fill attributes are both hidden, and type 22 shapes, are built
        // from their children. The transform path is skipped only if at least one child is added,
        // so an empty child array still falls through to the own-geometry path.
        if ((this.getObjectType() == 21
                && !FillAttrKit.isVisible(table, groupIdx, auxType)
                && !FillAttrKit.isVisible(table, groupIdx, levelVal)
                || this.isArrowShape())
                && (children = this.getChildren()) != null) {
            useTransform = true;
            for (EditableObject child : children) {
                n.b[] childPts = child.getPathArray(false);
                polygons.add(childPts);
                useTransform = false;
            }
        } else {
            useTransform = true;
        }

        if (useTransform) {
            // Collect shapes to transform
            int typeCode = this.getTypeCodeE();
            int groupVal = this.getBottomIndex();
            int gpType = this.getTypeCodeB();
            int gpAux = this.getAuxType();

            float startAngle = BulletAttrs.readFloat(
                table, this.getTypeCodeC(), this.getDepthValue());
            // When the fill is hidden, the start angle from the table is replaced by 0.
            if (!FillAttrKit.isVisible(table, gpType, gpAux)) {
                startAngle = 0.0f;
            }

            int shapeGroupVal = CharAttrs.getStyleKind(table, typeCode, groupVal);
            // Multi-line outlines pass shapeGroupVal + 1 to toCompoundPolygons. Null entries in
            // its result are dropped.
            if (CurveUtil.hasMultipleLines(this, shapeGroupVal)) {
                // Compound outline: collect each polygon
                n.b[][] shapePoints = ShapeFlags.toCompoundPolygons(
                    ShapeFlags.toPolygon(
                        this.transformPath(this.getGeometry().getPath(this)), startAngle, false),
                    shapeGroupVal + 1,
                    CharAttrs.getFirstParam(table, typeCode, groupVal),
                    CharAttrs.getSecondParam(table, typeCode, groupVal),
                    this.getFrameBounds(false));
                int shapeCount = shapePoints == null ? 0 : shapePoints.length;
                for (int i = 0; i < shapeCount; i++) {
                    if (shapePoints[i] != null) {
                        polygons.add(shapePoints[i]);
                    }
                }
            } else if (!ShadowHelper.isEnabled(
                    table, this.getTypeCodeD(), this.getTopIndex())) {
                // Simple shape — single contour result
                n.b[] result;
                // The single-contour result is returned directly without merging, and it is cached
                // only when useCache is true.
                if (useCache) {
                    result = ShapeFlags.toPolygon(
                        this.transformPath(this.getGeometry().getPath(this)), startAngle, true);
                    this.setPolygonPoints(result);
                } else {
                    result = ShapeFlags.toPolygon(
                        this.transformPath(this.getGeometry().getPath(this)), startAngle, false);
                }
                return result;
            } else {
                // Shape made of several sub-paths
                n.b[][] contained = ShapeFlags.toPolygons(this.getSubPaths());
                for (n.b[] rects : contained) {
                    polygons.add(rects);
                }
            }
        }

        // Build result array from collected polygons
        int count = polygons.size();
        n.b[][] allPoints = new n.b[count][];
        for (int i = 0; i < count; i++) {
            allPoints[i] = (n.b[]) polygons.get(i);
        }

        // Merge the collected polygons
        n.b[] merged;
        // The collected polygons are merged with parameter 10, and the result is stored as the
        // cached path only when useCache is true.
        if (useCache) {
            merged = ShapeFlags.mergePolygons(allPoints, 10, true);
            this.setPolygonPoints(merged);
        } else {
            merged = ShapeFlags.mergePolygons(allPoints, 10, false);
        }
        return merged;
    }

    /**
     * Returns the right edge coordinate of this shape's bounding box.
     */
    @Override
    public float getRightEdge() {
        if (!this.isClipped()) {
            return this.getBottom() + this.offsetY;
        }
        return this.getGeometry().getRightEdge();
    }

    /**
     * Sets anchor point index for this shape.
     */
    @Override
    public void setAnchorPoint(int index) {
        this.others = CellRangeUtils.setIntKeep(this.others, 16021, index, false);
    }

    /**
     * Sets the reset flag.
     */
    @Override
    public final void setResetFlag(boolean reset) {
        this.resetFlag = reset;
    }

    /**
     * Returns the outline point, creating a new one if needed.
     */
    @Override
    public n getOutlineOrCreate() {
        if (this.anchor == null) {
            this.anchor = new n.a();
        }
        return this.anchor;
    }

    /**
     * Sets the anchor mode for this shape.
     */
    @Override
    public void setAnchorMode(int mode) {
        this.others = CellRangeUtils.setIntKeep(this.others, 16022, mode, false);
    }

    /**
     * Sets whether the shape is in a pending state.
     */
    @Override
    public void setPendingState(boolean pending) {
        this.pendingState = pending;
    }

    /**
     * Returns a clone of the outline point, or null if there is none.
     */
    @Override
    public n cloneOutline() {
        // Callers get a copy, so changing it does not move this shape's anchor.
        n result = this.anchor;
        return result != null ? (n) result.clone() : null;
    }

    /**
     * Sets the anchor count.
     */
    @Override
    public void setGroupIndex2(int index) {
        this.anchorCount = index;
    }

    /**
     * Sets snap state.
     */
    @Override
    public void setSnapState(boolean state) {
        this.snapState = state;
    }

    /**
     * Sets the order index.
     */
    @Override
    public void setOrderIndex2(int index) {
        this.orderIndex = index;
    }

    /**
     * Sets pinned state.
     */
    @Override
    public void setPinnedState(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * Returns whether this shape or its geometry is currently being laid out or changing.
     */
    @Override
    public boolean isCurrentlyFrozen() {
        // The shape counts as frozen while its own layout is dirty or while its geometry reports
        // that it needs an update.
        return this.dirtyLayout || this.getGeometry().needsUpdate();
    }

    /**
     * Sets the cell spacing.
     */
    public void setCellSpacing(int value) {
        this.others = CellRangeUtils.setIntKeep(this.others, 16429, value, false);
    }

    /**
     * Sets the print flag for this shape.
     */
    public void setPrintFlag(boolean flag) {
        this.others = CellRangeUtils.setIntKeep(
            this.others, 16438, flag ? 1 : 0, false);
    }

    /**
     * Returns the visibility mark.
     */
    public boolean isVisibleFlag() {
        return this.visibleMark;
    }

    /**
     * Sets layout direction; values outside 1..3 are stored as 0.
     */
    @Override
    public void setLayoutDirection(int direction) {
        // Directions outside 1 to 3 are stored as 0. For example, 5 is stored as 0 and 2 is stored
        // as 2.
        int value = (direction < 1 || direction > 3) ? 0 : direction;
        this.others = CellRangeUtils.setIntKeep(this.others, 16434, value, false);
    }

    /**
     * Sets border visibility flag.
     */
    public void setBorderFlag2(boolean flag) {
        this.others = CellRangeUtils.setIntKeep(
            this.others, 16440, flag ? 1 : 0, false);
    }

    /**
     * Returns whether shapeType == 14.
     */
    @Override
    public boolean isEditing2() {
        return this.shapeType == 14;
    }

    /**
     * Sets the text alignment.
     */
    @Override
    public void setAlignment(int alignment) {
        this.others = CellRangeUtils.setIntKeep(
            this.others, 16435, alignment, false);
    }

    /**
     * Sets whether text position is fixed.
     * Also clears the cached parts when fixed.
     */
    @Override
    public final void setTextFixed(boolean fixed) {
        this.textFixed = fixed;
        // Fixing the text drops cachedParts. Unfixing leaves it unchanged.
        if (fixed) {
            this.cachedParts = null;
        }
    }

    /**
     * Returns whether this shape is a rectangle shape (shapeType == 3).
     */
    @Override
    public boolean isRectangleShape() {
        return this.shapeType == 3;
    }

    /**
     * Sets text direction.
     */
    @Override
    public void setDirection(int direction) {
        this.others = CellRangeUtils.setIntKeep(
            this.others, 16436, direction, false);
    }

    /**
     * Sets whether text Y position is fixed.
     * Also clears the child shapes cache when fixed.
     */
    @Override
    public final void setTextFixedY(boolean fixed) {
        this.textFixedY = fixed;
        // Fixing the text on Y drops childShapes. Unfixing leaves it unchanged.
        if (fixed) {
            this.childShapes = null;
        }
    }

    /**
     * Returns whether this is a type 22 object.
     */
    @Override
    public boolean isArrowShape() {
        return this.getObjectType() == 22;
    }

    /**
     * Sets the padding value.
     */
    @Override
    public void setPadding(int padding) {
        this.others = CellRangeUtils.setIntKeep(
            this.others, 16439, padding, false);
    }

    /**
     * Sets the embedded flag.
     */
    @Override
    public final void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    /**
     * Returns whether the shape is currently selected.
     */
    @Override
    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Returns the rotation angle in degrees, including the rotation of all parent groups.
     */
    @Override
    public float getRotation() {
        // Rotations are summed up the parent chain. Java's % keeps the sign of the total, so the
        // result lies strictly between -360 and 360. For example, 300 + 100 gives 40, and -400
        // gives -40.
        float angle = this.getRotationAngle();
        DrawingState c = (DrawingState) this.getParentGroup();
        while (c != null) {
            angle += c.getRotationAngle();
            c = (DrawingState) c.getParentGroup();
        }
        return angle % 360.0f;
    }

    /**
     * Sets the layer index.
     */
    @Override
    public void setLayerIndex(int index) {
        this.layerIndex = index;
    }

    /**
     * Sets the local flip state on the animation object.
     */
    @Override
    public void setLocalFlip(boolean flip) {
        ShapeGeometry handler = this.getGeometry();
        if (handler instanceof AnimationObject) {
            ((AnimationObject) handler).setLocalFlip(flip);
        }
    }

    /**
     * Sets the mark value.
     */
    @Override
    public void setMarkValue(int value) {
        this.others = CellRangeUtils.setIntKeep(
            this.others, 16445, value, false);
    }

    /**
     * Sets the dirty flag.
     */
    @Override
    public void setDirty(boolean dirty) {
        this.dirtyFlag = dirty;
    }

    /**
     * Returns whether the shape has a non-zero opacity.
     */
    @Override
    public boolean hasNonZeroPosition() {
        // Despite its name, this method tests the opacity and not a position.
        return this.getOpacity() != 0;
    }

    /**
     * Sets another packed attribute value.
     */
    public void setOffsetOther(int value) {
        this.others = CellRangeUtils.setIntKeep(
            this.others, 16437, value, false);
    }

    /**
     * Resets this shape's state, clearing all caches.
     * The painters are disposed unless deallocate is set.
     */
    public void resetState(boolean deallocate) {
        // The caches are dropped so they are rebuilt the next time they are used.
        this.outlinePath = null;
        this.cachedBounds = null;
        this.bounds = null;
        this.bitmap = null;
        this.anchor = null;
        this.frame = null;
        this.extraAttrs = null;
        this.owner = null;
        this.attachment = null;
        this.bounds2 = null;
        this.cachedNodes = null;
        // These buffers are static, so clearing them here clears them for every shape instance.
        pathBufferA = null;
        pathBufferB = null;
        cachedPoints = null;
        this.dashArray = null;
        this.sampleBuffer = null;
        this.bounds3 = null;
        this.linkInfo = null;

        if (this.fillPainter != null) {
            // With deallocate set, the painters are only unreferenced and not disposed.
            if (!deallocate) {
                this.fillPainter.dispose();
            }
            this.fillPainter = null;
        }

        if (this.shadowPainter != null) {
            if (!deallocate) {
                this.shadowPainter.dispose();
            }
            this.shadowPainter = null;
        }

        this.children = null;
        this.textBody = null;
        this.coords = null;
        this.clearImageCache();
    }

    /**
     * Checks whether the shape's unset flag is set.
     * Returns true when the flag is not 1 or is uninitialized;
     * always false for type 1001 objects.
     */
    public boolean isUnsetFlag() {
        if (this.getObjectType() == 1001) {
            return false;
        }
        // An invalid value counts as unset and returns true. Only a stored value of 1 returns
        // false.
        int val = this.attrSet.getAttr(this.getCoordState(), this.getSharedAttrIndex(), -508);
        return !CellRangeUtils.isValid(val) ? true : val != 1;
    }

    /**
     * Sets the offset index.
     */
    @Override
    public void setOffsetA(int index) {
        this.others = CellRangeUtils.setIntKeep(
            this.others, 16562, index, false);
    }

    /**
     * Marks whether this shape is grouped.
     */
    @Override
    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    /**
     * Checks whether the shape's margin-fixed flag is set.
     * Returns true if the flag is not 1 or is uninitialized.
     */
    @Override
    public boolean hasMarginFixed() {
        // This follows the same rule as isUnsetFlag with key -509. An invalid value gives true and
        // only 1 gives false.
        int val = this.attrSet.getAttr(this.getCoordState(), this.getSharedAttrIndex(), -509);
        return !CellRangeUtils.isValid(val) ? true : val != 1;
    }

    /**
     * Detaches all connectors from this shape and clears the connector list.
     */
    @Override
    public void detachChildren() {
        Vector children = this.getChildVector();
        if (children != null && children instanceof Vector) {
            // The code iterates over a clone of the child list, so the calls to setStart and
            // setEnd can change the real list without disturbing the loop.
            children = (Vector) children.clone();
        } else {
            children = null;
        }

        if (children != null) {
            for (int i = children.size() - 1; i >= 0; i--) {
                // Every child's geometry is cast to ElbowConnector, so the list must hold only
                // connectors.
                EditableObject child = (EditableObject) children.get(i);
                ElbowConnector connector =
                    (ElbowConnector) child.getGeometry();

                // Clear both endpoints if they point to this shape
                if (connector.getStart() == this) {
                    connector.setStart(child, null);
                }
                if (connector.getEnd() == this) {
                    connector.setEnd(child, null);
                }
            }
            // The emptied clone replaces the list, and the group containing this shape is then
            // laid out again.
            children.removeAllElements();
            this.setVectorList(children);

            DrawingState group = CanvasLayout.findGroup(this);
            if (group != null) {
                group.relayout();
            }
        }
    }

    /**
     * Sets the B-index attribute and marks shape as updated.
     */
    @Override
    public void setIndexB(int index) {
        this.others = CellRangeUtils.setIntKeep(
            this.others, 16563, index, false);
        // Setting the B index also marks the shape as updated.
        this.updated = true;
    }

    /**
     * Sets whether the shape can be selected.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Returns the frame bounds of this shape.
     */
    @Override
    public p.b getFramePoints() {
        return this.getFrameBounds(true);
    }

    /**
     * Sets zoom level for this shape.
     */
    @Override
    public void setZoom(int zoom) {
        this.others = CellRangeUtils.setIntKeep(
            this.others, 16564, zoom, false);
    }

    /**
     * Sets whether the shape can be resized.
     */
    public void setSizable(boolean sizable) {
        this.sizable = sizable;
    }

    /**
     * Sets the depth attribute.
     */
    @Override
    public void setDepth(int depth) {
        this.setDepthAttr(depth, false);
    }

    /**
     * Sets the flip state and records whether it changed.
     */
    public void setFlipChanged(boolean newFlip) {
        // The old value is compared before it is overwritten, so changedFlip records whether this
        // call actually changed the flip.
        this.changedFlip = (this.flipped != newFlip);
        this.flipped = newFlip;
    }

    /**
     * Computes the corner points of this shape's bounding quad.
     * Line-type shapes only keep the first two points.
     */
    @Override
    public n[] computeCorners() {
        // Compute the shape's bounds at scale 1
        p box = ShapeBoundsUtil.computeShapeBoundsWithFlags(this, 1.0, 1.0, null, false, true);

        double r = box.a();   // left
        double b = box.b();    // top
        double l = r + box.d();   // right
        double t = b + box.c();   // bottom

        // Get the corner points
        n[] corners = LayoutHelper.getCornerPoints(
            r, b, l, t, this, null);

        // Ensure cached array has the right size (4 corners or 2 for line-type shapes)
        n[] cached;
        // The cached array is reallocated only when its length does not match: 2 for line shapes
        // and 4 for others. Existing points are reused and overwritten in place.
        if (ShapeHelper.isLineType(this.fillMode, true)) {
            // Line-type shapes only get 2 points
            cached = this.cachedNodes;
            if (cached != null && cached.length != 2) {
                this.cachedNodes = null;
            }
            if (this.cachedNodes == null) {
                this.cachedNodes = new n[2];
            }
            for (int i = 0; i < 2; i++) {
                if (this.cachedNodes[i] == null) {
                    this.cachedNodes[i] = new n.a();
                }
            }

            // Copy the first two corners
            this.cachedNodes[0].a(corners[0]);
            this.cachedNodes[1].a(corners[1]);
        } else {
            // Standard shapes get 4 corners
            cached = this.cachedNodes;
            if (cached != null && cached.length != 4) {
                this.cachedNodes = null;
            }
            if (this.cachedNodes == null) {
                this.cachedNodes = new n[4];
            }
            for (int i = 0; i < 4; i++) {
                if (this.cachedNodes[i] == null) {
                    this.cachedNodes[i] = new n.a();
                }
            }

            // Copy all four corners
            this.cachedNodes[0].a(corners[0]);
            this.cachedNodes[1].a(corners[1]);
            this.cachedNodes[2].a(corners[2]);
            this.cachedNodes[3].a(corners[3]);
        }

        // Release the temporary points
        for (int i = corners.length - 1; i >= 0; i--) {
            if (corners[i] != null) {
                LayoutHelper.releasePoint(corners[i]);
            }
        }

        // The same cached array is returned on every call and is overwritten by the next call.
        // Callers that keep the points must copy them.
        return this.cachedNodes;
    }

    /**
     * Sets the level attribute.
     */
    @Override
    public void setLevel(int level) {
        this.setLevelAttr(level, false);
    }

    /**
     * Sets whether this shape is part of a group.
     */
    @Override
    public void setInGroup(boolean inGroup) {
        this.inGroup = inGroup;
    }
}
