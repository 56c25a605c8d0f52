/*
 * Holds the geometry of one drawn shape: its corner coordinates, flip state, formula-driven
 * sub-paths, and the outline, fill and stroke objects built from them, plus the strings and lists
 * it keeps in its DoorsRecord document. Edits such as setBounds, moveBy, flip or setAdjustValue
 * change the fields and call setUpdateState. The getters that draw or report handles
 * (getRenderShape, getFillPaint, getStrokePaint, getHandleNodes, getHandlePoints) first run
 * updateGeometry, which either rebuilds the sub-paths from the guide formulas or only translates
 * the cached pieces. Flipped shapes keep their corners in swapped order with negative sizes, and
 * code that needs normal order runs between two swapIfFlipped calls. For type 100, setShapeType
 * reads back the properties that setTitle, setPrimaryText, saveStyleProperty, appendSegments and
 * the other storing setters wrote under their others keys.
 */
package emo.elbow;

import com.android.a.a.k;
import com.android.a.a.ac;
import com.android.a.a.ag;
import com.android.a.a.d.p;
import com.android.a.a.d.n;
import com.android.a.a.d.i;
import com.android.a.a.d.a;

import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.DoorsBaseObject;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.graphics.ShapeFactory;
import app.shape.edit.ArrowCutter;
import emo.graphics.extra.path.SpecialPathBuilder;
import emo.graphics.shape.animation.AnimationObject;
import emo.g.style.BulletAttrs;
import emo.drawing.shape.ShapeHelper;
import emo.main.MainTool;
import emo.render.stroke.StrokeFactory;

import java.util.ArrayList;

/**
 * A shape whose outline is written in a frame of frameWidth by frameHeight units and mapped onto
 * its corners; clone() goes through duplicate without copying others. Code for type 19 casts this
 * to ArcShape, so that type is only valid on ArcShape objects.
 */
public class ShapeObject extends emo.drawing.model.ShapeModel implements Cloneable {
    /**
     * One two-float array shared by every instance and thread, so its content is only meaningful
     * right after it is written.
     */
    public static transient float[] tempPoint = new float[2];
    /**
     * The preset or freeform kind number, -1 until setType, setShapeType or copyStateFrom sets it;
     * many methods choose special cases by comparing it with fixed numbers.
     */
    protected transient int shapeType = -1;
    /**
     * Size of the coordinate frame the guides and the path label are written in;
     * getNormalizedWidth and getNormalizedHeight divide the drawn size by it, and setFrameSize
     * replaces both values from stored text.
     */
    protected transient int frameWidth = 21600;
    protected transient int frameHeight = 21600;
    /**
     * Adjust handles; when set, isFlipped asks it instead of the mirrored flag, and setSizeRaw and
     * layoutInRenderer rescale it.
     */
    protected transient HandleSet pathData;
    protected transient boolean flipX;
    protected transient boolean flipY;
    /**
     * Holds the style-property strings and flags routed through setStyleProperty; many getters
     * return null or a default while it is null.
     */
    protected transient PathGeometry styleState;
    /**
     * Line-end heads, created on first use by setEndpointHead or setEndpointName; a rebuild marks
     * them dirty and a translation moves them.
     */
    protected transient ShapeStyle startHead;
    protected transient ShapeStyle endHead;
    /**
     * The corners as stored; on a flipped shape they can be in swapped order (left greater than
     * right), which swapIfFlipped toggles.
     */
    protected transient float boundLeft;
    protected transient float boundTop;
    protected transient float boundRight;
    protected transient float boundBottom;
    protected transient boolean pinned;
    /**
     * Reused by getBoundsRect, so callers get the same object on each call.
     */
    protected transient com.android.a.a.d.p.b boundsCache;
    protected transient com.android.a.a.d.n[] handleNodes;
    /**
     * Snapshot taken by cacheHandles; moveBy replays it in modes 1 and 3.
     */
    protected transient com.android.a.a.d.n[] handleCache;
    protected transient com.android.a.a.d.p.b rawBoundsCache;
    protected transient String extraText;
    public transient float[] xSamples;
    public transient int[] sampleSteps;
    public transient float[] zSamples;
    private transient String name;
    /**
     * While true, getRenderShape returns the existing outline without rebuilding; the finally step
     * of a state-2 updateGeometry clears it.
     */
    transient boolean locked;
    /**
     * Fill result kept by getFillPaint and reused while dirtyPath is false.
     */
    protected transient com.android.a.a.ag cachedFill;
    protected transient com.android.a.a.d.i shadowShape;
    /**
     * When true, getFillPaint rebuilds cachedFill and shadowShape; while false, a state-1
     * translation moves those two in place instead.
     */
    protected transient boolean dirtyPath;
    /**
     * Container that getStrokePaint resets, fills and returns on every call.
     */
    protected transient com.android.a.a.d.i fillShape;
    /**
     * The smaller x and y corner values recorded at the end of updateGeometry; a state-1 update
     * shifts the cached pieces by the distance from these to the current corners.
     */
    protected transient float maxX;
    protected transient float maxY;
    transient boolean mirrored;
    private transient com.android.a.a.d.n.b centerPoint;
    private transient boolean selectable;
    protected transient String label;
    /**
     * Guide formulas, evaluated in list order by updateGeometry into angles, one result per guide.
     */
    protected transient ArrayList<GuideFormula> segments;
    protected transient double[] angles;
    /**
     * Adjust values of the preset; not transient, and getBytes writes them ahead of the inherited
     * bytes.
     */
    protected int[] adjustValues;
    protected transient int textLeft;
    protected transient int textTop;
    /**
     * Signed size: negative on an axis whose corners are in swapped order.
     */
    protected transient float width;
    protected transient float height;
    /**
     * Sub-paths built by FormulaEvaluator on a state-2 update; getRenderShape and getCachedRender
     * append them to their outlines.
     */
    protected transient ShapeSegment[] subPaths;
    protected transient com.android.a.a.d.i outline;
    protected transient com.android.a.a.d.i fillOutline;
    /**
     * While true and boundsDirty is false, getScaleX and getScaleY refresh width and height from
     * the corners before answering.
     */
    protected transient boolean updatable = true;
    /**
     * Set by updateGeometry when a sub-path is not linear; getCachedRender builds its own outline
     * only when either is set, and nothing in this class clears them.
     */
    protected transient boolean curvedX;
    protected transient boolean curvedY;
    /**
     * When set, the next getRenderShape rebuilds outline.
     */
    protected transient boolean outlineDirty = true;
    /**
     * When set, the next getCachedRender rebuilds fillOutline for a curved shape.
     */
    protected transient boolean pathDirty = true;
    /**
     * 0 after setJoinStyle("miter"), 1 after setJoinStyle("round"); it stays 2 until one of those
     * is given.
     */
    protected transient int joinStyle = 2;
    /**
     * Starts true; rescale, setShapeType, invalidateBounds, resetBounds and getRenderShape set it
     * false, and nothing in this class sets it true again. isSelectable needs it false.
     */
    protected transient boolean boundsDirty = true;
    /**
     * Cleared by setStrokedFlag or setFillFlag when the character they read is 'f' or 'F'.
     */
    protected transient boolean stroked = true;
    protected transient boolean filled = true;
    /**
     * 48 density-independent pixels converted to pixels when the object is built, so MainTool's
     * context must be available at construction.
     */
    protected transient float handleSize = MeasureUtil.dpToPx(MainTool.getContext(), 48.0F);
    /**
     * -1 until setAnchorX or setAnchorY; resetAnchors restores -1 and drops extraText.
     */
    protected transient int anchorX = -1;
    protected transient int anchorY = -1;
    /**
     * Record that holds strings (kind 24) and string arrays (kind 45) whose indexes are kept in
     * others; every storing setter needs it non-null. adjustAfterOpen, clone and prepareMove point
     * it at the new record.
     */
    protected transient DoorsRecord document;
    protected transient boolean needsRedraw = true;
    /**
     * Pending update: 2 rebuilds, 1 translates, 0 means current; starting at 2 makes the first
     * drawing call rebuild.
     */
    protected transient int updateState = 2;
    public transient int zOrder = -1;

    /**
     * Leaves document null, so setTitle, setPrimaryText and the other storing setters cannot be
     * used until setDocument is called.
     */
    public ShapeObject() {
    }

    public ShapeObject(DoorsRecord document) {
        this.document = document;
    }

    /**
     * Half the horizontal extent: the arc's own width for type 19, otherwise the absolute corner
     * distance, so swapped corners give the same result.
     */
    private float halfWidth() {
        return (this.shapeType == 19 ? ((ArcShape) this).getArcWidth() : Math.abs(this.boundRight - this.boundLeft)) / 2.0F;
    }

    private float halfHeight() {
        return (this.shapeType == 19 ? ((ArcShape) this).getArcHeight() : Math.abs(this.boundBottom - this.boundTop)) / 2.0F;
    }

    /**
     * Fallback angle for a node that sits on the centre. An arc whose missing sweep is under 90
     * degrees within one quadrant gives 90; otherwise the middle of that gap. Start 10 and end 300
     * give a gap of 70 with both ends in quadrant 0, so 90; start 0 and end 45 give a gap of 315
     * and the result 0 + 157 = 157. Every other type gives 90.
     */
    private int snapAngle() {
        if (this.shapeType == 19) {
            ArcShape arc = (ArcShape) this;
            double startAngle = arc.getStartAngle();
            int gap = (int) (360.0D - Math.abs(startAngle - arc.getEndAngle()));
            if (gap < 90 && (int) startAngle / 90 == (int) (gap + startAngle) / 90) {
                return 90;
            } else {
                int mid = (int) (startAngle + gap / 2);
                return mid;
            }
        } else {
            return 90;
        }
    }

    /**
     * Reads the minimum width stored by setSize; when none is valid it falls back to the smaller
     * of width and height, which can be negative on a flipped shape.
     */
    public float getMinWidth() {
        float value = CellRangeUtils.getFloat(super.others, 16607);
        if (!CellRangeUtils.isValidFloat(value)) {
            value = Math.min(this.width, this.height);
        }

        return value;
    }

    public float getMinHeight() {
        float value = CellRangeUtils.getFloat(super.others, 16608);
        if (!CellRangeUtils.isValidFloat(value)) {
            value = Math.min(this.width, this.height);
        }

        return value;
    }

    public String getLabel() {
        return this.label;
    }

    public ArrayList<GuideFormula> getSegments() {
        return this.segments;
    }

    public float getFrameWidth() {
        return (float) this.frameWidth;
    }

    public float getFrameHeight() {
        return (float) this.frameHeight;
    }

    public float getTextLeft() {
        return (float) this.textLeft;
    }

    public float getTextTop() {
        return (float) this.textTop;
    }

    public boolean isStroked() {
        return this.stroked;
    }

    public boolean isFilled() {
        return this.filled;
    }

    // state 2 rebuilds the geometry, state 1 only translates the cached paths
    protected void updateGeometry() {
        // Run at the start of every drawing and handle getter, so an edit costs nothing until the
        // shape is next used. State 0 returns at once and leaves every cache as it is.
        int state = this.updateState;
        if (state == 2) {
            // Refreshes the signed size and the flip flags from the corners; this calls
            // setUpdateState(2), which keeps the state at 2 until it is set to 0 at the end.
            this.setSizeAndFlip(this.boundRight - this.boundLeft, this.boundBottom - this.boundTop);
            // First call of a swap pair: guides and sub-paths are evaluated with the corners in
            // normal order, and the second call after them restores the stored order.
            this.swapIfFlipped();
            int count = this.segments == null ? 0 : this.segments.size();

            try {
                if (count > 0) {
                    // Allocated once at the guide count; later rebuilds write into the same array.
                    if (this.angles == null) {
                        this.angles = new double[count];
                    }

                    for (int i = 0; i < count; ++i) {
                        this.angles[i] = this.segments.get(i).evaluate(this);
                    }
                }

                // Arcs (type 19) keep the sub-paths they already have; other types get new ones
                // built from the label, with the previous array passed to FormulaEvaluator.
                if (this.shapeType != 19) {
                    this.setSubPaths(FormulaEvaluator.instance().buildSegments(this, this.label, this.subPaths));
                    if (this.startHead != null) {
                        this.startHead.dirty = true;
                    }

                    if (this.endHead != null) {
                        this.endHead.dirty = true;
                    }

                    // A sub-path that is not linear in x sets curvedY, and one not linear in y
                    // sets curvedX; getCachedRender reads these flags.
                    if (this.subPaths != null) {
                        for (int i = this.subPaths.length - 1; i >= 0; --i) {
                            if (!this.subPaths[i].isLinearX()) {
                                this.curvedY = true;
                            }

                            if (!this.subPaths[i].isLinearY()) {
                                this.curvedX = true;
                            }
                        }
                    }
                }

                if (this.pathData != null) {
                    this.pathData.setDirty(true);
                }

                if (this.styleState != null) {
                    this.styleState.setNeedsResolve(true);
                }

                this.swapIfFlipped();
                // Records the smaller corner values; a later state-1 update measures its
                // translation from them.
                this.maxX = this.boundLeft < this.boundRight ? this.boundLeft : this.boundRight;
                this.maxY = this.boundTop < this.boundBottom ? this.boundTop : this.boundBottom;
            } catch (Exception e) {
            } finally {
                // Runs even when a formula throws, and updateState still becomes 0 afterwards, so
                // a failed rebuild is not tried again until the next edit requests one.
                this.setLocked(false);
            }
        } else {
            if (state != 1) {
                return;
            }

            // State 1: the corners moved without resizing. Example: the smaller x was 10 at the
            // last rebuild and is now 25, so dx is 15, and every cached piece is shifted by (dx,
            // dy) instead of being rebuilt.
            float left = this.boundLeft < this.boundRight ? this.boundLeft : this.boundRight;
            float dx = left - this.maxX;
            float top = this.boundTop < this.boundBottom ? this.boundTop : this.boundBottom;
            float dy = top - this.maxY;
            // The shared transformer from ShapeUtils is set fresh here, so no earlier setting
            // carries over into the translation.
            com.android.a.a.d.a matrix = ShapeUtils.getTransformer();
            matrix.setToTranslation(dx, dy);
            if (this.subPaths != null) {
                for (int i = this.subPaths.length - 1; i >= 0; --i) {
                    this.subPaths[i].matrix.transform(matrix);
                }
            }

            if (this.startHead != null) {
                this.startHead.applyTo(matrix);
            }

            if (this.endHead != null) {
                this.endHead.applyTo(matrix);
            }

            if (this.pathData != null) {
                this.pathData.setDirty(true);
            }

            // cachedFill and shadowShape are shifted only while they are still valid; once
            // dirtyPath is set, getFillPaint rebuilds them anyway.
            if (!this.dirtyPath) {
                if (this.cachedFill != null) {
                    ((com.android.a.a.d.i) this.cachedFill).transform(matrix);
                }

                if (this.shadowShape != null) {
                    this.shadowShape.transform(matrix);
                }
            }

            this.maxX = this.boundLeft < this.boundRight ? this.boundLeft : this.boundRight;
            this.maxY = this.boundTop < this.boundBottom ? this.boundTop : this.boundBottom;
        }

        // Marks the geometry current; the dirty flags raised during the rebuild stay set, so the
        // outline and fill getters still rebuild their own caches.
        this.updateState = 0;
    }

    /**
     * Toggles between the stored, possibly swapped corners and normal order, negating width and
     * height to match; it does nothing unless isFlipped is true. Calling it twice restores
     * everything, which is why each use in this class comes in a pair around the work. Example:
     * with flipX, left 30, right 10 and width -20 become left 10, right 30 and width 20.
     */
    void swapIfFlipped() {
        if (this.isFlipped()) {
            float swap;
            if (this.flipX) {
                swap = this.boundLeft;
                this.boundLeft = this.boundRight;
                this.boundRight = swap;
                this.width = -this.width;
            }

            if (this.flipY) {
                swap = this.boundTop;
                this.boundTop = this.boundBottom;
                this.boundBottom = swap;
                this.height = -this.height;
            }

        }
    }

    /**
     * Parts of the start head, computed with the corners in normal order; null when there is no
     * start head. getEndHeadNodes does the same for the end head.
     */
    public ShapeSegment[] getStartHeadNodes() {
        if (this.startHead != null) {
            this.swapIfFlipped();
            ShapeSegment[] parts = this.startHead.getParts(this);
            this.swapIfFlipped();
            return parts;
        } else {
            return null;
        }
    }

    public ShapeSegment[] getEndHeadNodes() {
        if (this.endHead != null) {
            this.swapIfFlipped();
            ShapeSegment[] parts = this.endHead.getParts(this);
            this.swapIfFlipped();
            return parts;
        } else {
            return null;
        }
    }

    public com.android.a.a.d.i getBaseShape() {
        return null;
    }

    /**
     * The render shape, but only for a styled shape (shadow flag on); otherwise null, which
     * getFillPaint then keeps as its fill.
     */
    com.android.a.a.d.i getSelectionShape() {
        return this.isStyled() ? this.getRenderShape() : null;
    }

    /**
     * With an end head, makes sure its parts exist in normal corner order and returns its region;
     * without one, returns the whole render shape.
     */
    public com.android.a.a.d.i getEndHeadShape() {
        if (this.endHead != null) {
            this.swapIfFlipped();
            this.endHead.ensureParts(this);
            this.swapIfFlipped();
            return this.endHead.getRegion();
        } else {
            return this.getRenderShape();
        }
    }

    public void resetStyleState() {
        if (this.styleState == null) {
            this.styleState = new PathGeometry();
        }

        this.styleState.resetToDefault();
    }

    /**
     * True only when a style state exists with shadowEnabled set.
     */
    public boolean isStyled() {
        return this.styleState != null ? this.styleState.shadowEnabled : false;
    }

    /**
     * Styled and with a fill or start index above 0; getFillPaint and getStrokePaint then use the
     * cut fill and the shadow instead of the plain outline.
     */
    public boolean hasInsets() {
        return this.isStyled() && (this.getFillIndex() > 0 || this.getStartIndex() > 0);
    }

    /**
     * Drawn size per frame unit: a width of 216 in a 21600 frame gives 0.01. Built on getScaleX,
     * so it is never zero.
     */
    protected double getNormalizedWidth() {
        return this.getScaleX() / this.frameWidth;
    }

    protected double getNormalizedHeight() {
        return this.getScaleY() / this.frameHeight;
    }

    public int getJoinStyle() {
        return this.joinStyle;
    }

    /**
     * The signed width; a zero width gives 1 or -1 by flipX, so callers that divide by it never
     * divide by zero.
     */
    public float getScaleX() {
        if (this.updatable && !this.boundsDirty) {
            this.setSizeAndFlip(this.boundRight - this.boundLeft, this.boundBottom - this.boundTop);
        }

        return this.width == 0.0F ? (this.flipX ? -1.0F : 1.0F) : this.width;
    }

    public float getScaleY() {
        if (this.updatable && !this.boundsDirty) {
            this.setSizeAndFlip(this.boundRight - this.boundLeft, this.boundBottom - this.boundTop);
        }

        return this.height == 0.0F ? (this.flipY ? -1.0F : 1.0F) : this.height;
    }

    /**
     * The answer comes from pathData.hasActiveHandle() when pathData exists, otherwise from the
     * mirrored flag; swapIfFlipped, moveHandle, mirrorPaths and getPathBounds all depend on it.
     */
    public boolean isFlipped() {
        return this.pathData != null ? this.pathData.hasActiveHandle() : this.mirrored;
    }

    public EditableObject getRenderer() {
        return null;
    }

    public void setAngle(double angle) {
    }

    /**
     * Maps the corners through origin and scale: each corner becomes (corner - origin) / scale, so
     * with scale 2 and origin 0 a left of 100 becomes 50. A null origin counts as (0, 0), and with
     * scale 1 and a zero origin the corners are left alone. Afterwards the shape is updatable and
     * selectable and boundsDirty is false.
     */
    public void rescale(double scaleX, double scaleY, com.android.a.a.d.n origin) {
        this.boundsDirty = false;
        double originX = origin == null ? 0.0D : origin.getX();
        double originY = origin == null ? 0.0D : origin.getY();
        if (scaleX != 1.0D || scaleY != 1.0D || originX != 0.0D || originY != 0.0D) {
            this.layoutInBounds(this.boundLeft = (float) ((this.boundLeft - originX) / scaleX), this.boundTop = (float) ((this.boundTop - originY) / scaleY),
                    this.boundRight = (float) ((this.boundRight - originX) / scaleX), this.boundBottom = (float) ((this.boundBottom - originY) / scaleY), 1.0D);
        }

        this.setUpdatable(true);
        this.setSelectable(true);
    }

    /**
     * Only a real change requests a rebuild; equal values leave updateState alone.
     */
    public void setTopLeft(float left, float top) {
        if (this.boundLeft != left || this.boundTop != top) {
            this.boundLeft = left;
            this.boundTop = top;
            this.setUpdateState(2);
        }
    }

    /**
     * Lays the shape out in a box of handleSize times the scale from (x, y), twice as wide for
     * types 1, 2 and 116, then maps the result through rescale. With a handleSize of 96 pixels and
     * scale 1 the box is 96 by 96, or 192 by 96 for those types.
     */
    public void resizeAt(float x, float y, double scaleX, double scaleY, com.android.a.a.d.n origin) {
        double left = x;
        float right = (float) (this.getHandleSize() * scaleX + left);
        this.layoutInBounds(x, y, this.shapeType == 1 || this.shapeType == 2 || this.shapeType == 116 ? (float) (left + this.getHandleSize() * scaleX * 2.0D) : right,
                (float) (y + this.getHandleSize() * scaleY), 1.0D);
        this.rescale(scaleX, scaleY, origin);
    }

    /**
     * Orders the two points into a top-left and a bottom-right corner, so width and height come
     * out non-negative. Example: (30, 40) and (10, 20) give corners (10, 20) and (30, 40), width
     * 20 and height 20.
     */
    public void layoutInBounds(float x1, float y1, float x2, float y2, double scale) {
        float left = x1 < x2 ? x1 : x2;
        float top = y1 < y2 ? y1 : y2;
        x2 = x1 < x2 ? x2 : x1;
        y2 = y1 < y2 ? y2 : y1;
        this.setTopLeft(left, top);
        this.setBottomRight(x2, y2);
        this.width = x2 - left;
        this.height = y2 - top;
    }

    /**
     * Adds each delta to its corner and refreshes size and flip flags. Equal deltas on left and
     * right and on top and bottom request only a translation (state 1); anything else requests a
     * rebuild (state 2). So (5, -3, 5, -3) translates while (5, -3, 8, -3) rebuilds. All-zero
     * deltas do nothing.
     */
    public void moveBy(float dLeft, float dTop, float dRight, float dBottom, int mode) {
        if (dLeft != 0.0F || dTop != 0.0F || dRight != 0.0F || dBottom != 0.0F) {
            this.boundLeft += dLeft;
            this.boundTop += dTop;
            this.boundRight += dRight;
            this.boundBottom += dBottom;
            this.setSizeAndFlip(this.boundRight - this.boundLeft, this.boundBottom - this.boundTop);
            if (dLeft != 0.0F || dTop != 0.0F || dRight != 0.0F || dBottom != 0.0F) {
                // equal deltas on both corners mean a pure translation
                boolean translateOnly = Math.abs(dLeft - dRight) < 0.001D && Math.abs(dTop - dBottom) < 0.001D;
                this.setUpdateState(translateOnly ? 1 : 2);
            }

            // Modes 1 and 3 move each handle back to the absolute position saved by cacheHandles,
            // so handles stay put while the frame moves; cacheHandles must run before the move for
            // this to happen, and only graphic types take part.
            if (mode == 1 || mode == 3) {
                if (ShapeHelper.isGraphicType(this.shapeType) && this.handleCache != null) {
                    int i = 0;

                    for (int length = this.handleCache.length; i < length; ++i) {
                        this.moveHandle(this.handleCache[i], i);
                    }
                }

            }
        }
    }

    public void setStepIndex(int index) {
    }

    /**
     * Brings the geometry up to date, then moves the handle with the corners in normal order;
     * pathData must be set, as there is no null check here.
     */
    protected void adjustHandle(int index, double dx, double dy) {
        this.updateGeometry();
        this.swapIfFlipped();
        this.pathData.moveHandle(this, index, dx, dy);
        if (this.styleState != null) {
            this.styleState.setNeedsResolve(true);
        }

        this.swapIfFlipped();
    }

    /**
     * Ignores a null array, an index out of range and an unchanged value. For the listed types it
     * also records the current size as the stored minimum, which setSize keeps only when both
     * values are positive; type 716 matches at any index, the others only at the index shown. Any
     * change requests a rebuild.
     */
    public void setAdjustValue(int index, int value) {
        if (this.adjustValues != null && index >= 0 && index < this.adjustValues.length) {
            if (value != this.adjustValues[index]) {
                this.adjustValues[index] = value;
                if (index == 1 && this.shapeType == 703 || index == 1 && this.shapeType == 705 || index == 0 && this.shapeType == 700 || this.shapeType == 716
                        || index == 0 && (this.shapeType == 717 || this.shapeType == 718 || this.shapeType == 719 || this.shapeType == 720 || this.shapeType == 721 || this.shapeType == 722)) {
                    this.setSize(this.width, this.height);
                }

                this.setUpdateState(2);
            }
        }
    }

    /**
     * Creates the style state when needed, even for a property number that is not listed, then
     * hands the text to the matching setter; other numbers change nothing more.
     */
    public void setStyleProperty(int property, String expr) {
        if (this.styleState == null) {
            this.styleState = new PathGeometry();
        }

        switch (property) {
            case 2:
                this.styleState.setShadowFlag(expr);
                break;
            case 3:
                this.styleState.setPathSpec(expr);
                break;
            case 4:
                this.styleState.setPathPoints(expr);
                break;
            case 5:
                this.styleState.setGuideRefs(expr);
                break;
            case 6:
                this.styleState.setCustom(expr);
                break;
            case 7:
                this.styleState.setFillFlag(expr);
                break;
            case 8:
                this.styleState.setStrokeFlag(expr);
        }

    }

    /**
     * Turns the absolute point into an offset from the stored top-left corner and, on a flipped
     * shape, negates it on each flipped axis. Example: boundLeft 100 and x 130 give 30, or -30
     * with flipX.
     */
    public void moveHandle(com.android.a.a.d.n point, int index) {
        double signX = 1.0D;
        double signY = 1.0D;
        if (this.isFlipped()) {
            signX = this.flipX ? -1.0D : 1.0D;
            signY = this.flipY ? -1.0D : 1.0D;
        }

        double offsetX = point.getX() - this.boundLeft;
        double offsetY = point.getY() - this.boundTop;
        this.adjustHandle(index, offsetX * signX, offsetY * signY);
    }

    public void setDocument(DoorsRecord record) {
        this.document = record;
    }

    /**
     * Takes over the other shape's corners, size and flip flags without deriving flips from the
     * signs of the sizes, then matches the first handle and the style indices where both shapes
     * allow it.
     */
    public void copyFrom(ShapeObject other) {
        float left = this.boundLeft = other.boundLeft;
        float top = this.boundTop = other.boundTop;
        float right = this.boundRight = other.boundRight;
        float bottom = this.boundBottom = other.boundBottom;
        this.setSizeRaw(this.width = right - left, this.height = bottom - top, false);
        this.setFlipX(other.isFlipX());
        this.setFlipY(other.isFlipY());
        if (other instanceof Connector2) { // choice: ShapeObject2 read as Connector2, the subclass that keeps flips with positive sizes (resetMode)
            // A flipped axis with a positive size is turned into swapped order: left 10, right 30
            // and width 20 become left 30, right 10 and width -20.
            if (this.isFlipX() && this.width > 0.0F) {
                float w = this.width;
                this.boundLeft += w;
                this.boundRight -= w;
                this.width = -w;
            }

            if (this.isFlipY() && this.height > 0.0F) {
                float h = this.height;
                this.boundTop += h;
                this.boundBottom -= h;
                this.height = -h;
            }

            // Types 61, 62, 63 and 106 also take the position of the other shape's first handle.
            if (this.shapeType == 61 || this.shapeType == 62 || this.shapeType == 63 || this.shapeType == 106) {
                this.moveHandle(other.getHandlePoints()[0], 0);
            }
        } else if ((other.shapeType == 61 || other.shapeType == 62 || other.shapeType == 63 || other.shapeType == 106)
                && (this.shapeType == 61 || this.shapeType == 62 || this.shapeType == 63 || this.shapeType == 106)) {
            this.moveHandle(other.getHandlePoints()[0], 0);
        }

        // Style indices are copied only when both shapes are styled.
        if (other.isStyled() && this.isStyled()) {
            this.setFillIndex(other.getFillIndex());
            this.setEndIndex(other.getEndIndex());
            this.setStartIndex(other.getStartIndex());
            this.setLastIndex(other.getLastIndex());
        }

    }

    /**
     * Assigns the geometry definition from other by reference, so both objects share one guide
     * list, angles array, handle set, style state and pair of heads, and a change through one
     * shows in the other. A null other or this itself is ignored. With keepType, shapeType and
     * adjustValues stay; otherwise they are taken too, and a styled source resets the fill and
     * start indices to 0.
     */
    protected void copyStateFrom(ShapeObject other, boolean keepType) {
        if (other != null && other != this) {
            this.label = other.label;
            this.segments = other.segments;
            this.angles = other.angles;
            this.frameWidth = other.frameWidth;
            this.frameHeight = other.frameHeight;
            this.pathData = other.pathData;
            this.styleState = other.styleState;
            this.startHead = other.startHead;
            this.endHead = other.endHead;
            this.joinStyle = other.joinStyle;
            this.stroked = other.stroked;
            this.filled = other.filled;
            if (!keepType) {
                this.shapeType = other.shapeType;
                this.adjustValues = other.adjustValues;
                if (other.styleState != null && other.styleState.shadowEnabled) {
                    this.setFillIndex(0);
                    this.setStartIndex(0);
                }
            }

            this.setUpdateState(2);
        }
    }

    /**
     * Sets the renderer's frame so that the shape's path bounds fill the given box, and rescales
     * the handles to the new size.
     */
    public void layoutInRenderer(EditableObject renderer, float boxX, float boxY, float boxWidth, float boxHeight) {
        // Flipped shapes of type 84, 11 or 189 to 200 use the first adjust value as an inset ratio
        // instead of the path bounds.
        if (this.isFlipped() && (this.shapeType == 84 || this.shapeType == 11 || this.shapeType >= 189 && this.shapeType <= 200)) {
            // Example: an adjust value of 5400 gives a ratio of 0.25; with a box 80 wide and 50
            // high, the height becomes 50 / (1 - 0.5) = 100 and the inset 25, so the frame starts
            // 25 up and to the left and is 130 wide.
            double ratio = this.adjustValues[0] / 21600.0D;
            double twice = 2.0D * ratio;
            // A ratio of one half would make the divisor zero, so the current corner height or
            // width is used instead.
            boolean half = Math.abs(twice - 1.0D) < 0.001D;
            float newHeight;
            float newX;
            float newY;
            float newWidth;
            if (boxWidth >= boxHeight) {
                if (!half) {
                    newHeight = (float) (boxHeight / (1.0D - twice));
                } else {
                    newHeight = Math.abs(this.boundBottom - this.boundTop);
                }

                float inset = (float) (ratio * newHeight);
                newX = boxX - inset;
                newY = boxY - inset;
                newWidth = boxWidth + inset * 2.0F;
            } else {
                if (!half) {
                    newWidth = (float) (boxWidth / (1.0D - twice));
                } else {
                    newWidth = Math.abs(this.boundRight - this.boundLeft);
                }

                float inset = (float) (ratio * newWidth);
                newX = boxX - inset;
                newY = boxY - inset;
                newHeight = boxHeight + inset * 2.0F;
            }

            if (this.pathData != null) {
                this.pathData.setScale(newWidth, newHeight);
            }

            if (this.styleState != null) {
                this.styleState.setNeedsResolve(true);
            }

            renderer.setFrame(newX, newY, newWidth, newHeight);
            return;
        }

        // Otherwise the box is scaled by the ratio of the whole shape to its path bounds. Example:
        // a shape 200 high whose path bounds start 20 below its top and are 100 high, given a box
        // 50 high, gets height 100 and top boxY - 10. A zero-size path bound keeps the shape's own
        // size on that axis.
        com.android.a.a.d.p bounds = this.getPathBounds();
        float left = this.boundLeft < this.boundRight ? this.boundLeft : this.boundRight;
        float top = this.boundTop < this.boundBottom ? this.boundTop : this.boundBottom;
        float absWidth = Math.abs(this.getScaleX());
        float absHeight = Math.abs(this.getScaleY());
        // An anchored renderer keeps its own top-left corner; only the size changes.
        boolean anchored = renderer.isAnchored();
        double offsetY = (bounds.getY() - top) / (double) absHeight;
        float newHeight = (float) (boxHeight / (bounds.getHeight() != 0.0D ? bounds.getHeight() : (double) boxHeight) * absHeight);
        float newY = !anchored ? (float) (boxY - newHeight * offsetY) : renderer.getAnchoredTop();
        double offsetX = (bounds.getX() - left) / (double) absWidth;
        float newWidth = (float) (boxWidth / (bounds.getWidth() != 0.0D ? bounds.getWidth() : (double) boxWidth) * absWidth);
        float newX = !anchored ? (float) (boxX - newWidth * offsetX) : renderer.getAnchoredLeft();
        if (this.pathData != null) {
            this.pathData.setScale(newWidth, newHeight);
        }

        if (this.styleState != null) {
            this.styleState.setNeedsResolve(true);
        }

        renderer.setFrame(newX, newY, newWidth, newHeight);
    }

    /**
     * Sets the type and, for types that are neither graphic, special nor simple, loads the
     * geometry definition: a library template for most types (types 1 and 202 from
     * createDefaultShape), copied with keepType true, or, for type 100, the strings stored in the
     * document. boundsDirty is false afterwards in every case.
     */
    public void setShapeType(EditableObject renderer, int type) {
        this.shapeType = type;
        if (!ShapeHelper.isGraphicTypeWithMode(type, false) && !ShapeUtils2.isSpecialType(this.shapeType, false) && !ShapeUtils2.isSimpleType(this.shapeType)) {
            if (this.shapeType != 100) {
                this.copyStateFrom(type != 1 && type != 202 ? ShapeFactory.getShapeLibrary().getShape(type) : ShapeFactory.createDefaultShape(type), true);
            } else {
                // Each key below is read back where a storing setter writes it: 16385 by setTitle,
                // 16388 by setPrimaryText, 16392 by setSecondaryText, 16389, 16390 and 16391 by
                // saveStyleProperty, 16393 by setStyleFlags, 16387 by appendSegments and 16386 by
                // setSegmentTexts. Store is false in each call, so reading adds nothing to the
                // document.
                int ref = CellRangeUtils.lookupRef(super.others, 16385);
                String text;
                if (CellRangeUtils.isValid(ref)) {
                    text = (String) this.document.getObject(24, ref);
                    if (text != null) {
                        this.setLabel(text);
                    }
                }

                ref = CellRangeUtils.lookupRef(super.others, 16388);
                if (CellRangeUtils.isValid(ref)) {
                    text = (String) this.document.getObject(24, ref);
                    if (text != null) {
                        this.setFrameSize(text, -1, -1);
                    }
                }

                ref = CellRangeUtils.lookupRef(super.others, 16392);
                if (CellRangeUtils.isValid(ref)) {
                    text = (String) this.document.getObject(24, ref);
                    if (text != null) {
                        this.setTextInsets(text, -1, -1);
                    }
                }

                ref = CellRangeUtils.lookupRef(super.others, 16389);
                if (CellRangeUtils.isValid(ref)) {
                    text = (String) this.document.getObject(24, ref);
                    if (text != null) {
                        this.setStyleProperty(4, text);
                    }
                }

                ref = CellRangeUtils.lookupRef(super.others, 16390);
                if (CellRangeUtils.isValid(ref)) {
                    text = (String) this.document.getObject(24, ref);
                    if (text != null) {
                        this.setStyleProperty(5, text);
                    }
                }

                // This key holds the flag itself, 1 or 0 as setStyleFlags writes it, rather than a
                // document index.
                ref = CellRangeUtils.lookupRef(super.others, 16393);
                if (CellRangeUtils.isValid(ref)) {
                    this.setStyleFlags(ref == 1, false);
                }

                ref = CellRangeUtils.lookupRef(super.others, 16391);
                if (CellRangeUtils.isValid(ref)) {
                    text = (String) this.document.getObject(24, ref);
                    if (text != null) {
                        this.setStyleProperty(3, text);
                    }
                }

                // Stored guides are appended, so any guides already in the list stay ahead of
                // them.
                ref = CellRangeUtils.lookupRef(super.others, 16387);
                String[] texts;
                if (CellRangeUtils.isValid(ref)) {
                    texts = (String[]) this.document.getObject(45, ref);
                    if (texts != null) {
                        this.appendSegments(texts, false);
                    }
                }

                ref = CellRangeUtils.lookupRef(super.others, 16386);
                if (CellRangeUtils.isValid(ref)) {
                    texts = (String[]) this.document.getObject(45, ref);
                    if (texts != null) {
                        this.setSegmentTexts(texts, false);
                    }
                }
            }
        }

        this.boundsDirty = false;
    }

    public void drawSpecial(EditableObject renderer, int index, EditorController controller) {
    }

    /**
     * Splits comma-separated integers into a new adjustValues array with one slot per comma plus
     * one. Example: "5400,10800" gives a count of 2; the loop parses positions 0 to 4 into slot 0,
     * and the last step parses from 5 to the end into slot 1. An empty text still gives one slot,
     * and the text must not be null.
     */
    public void parseAdjustments(String text) {
        int length = text.length();
        int count = 1;

        for (int i = 0; i < length; ++i) {
            if (text.charAt(i) == ',') {
                ++count;
            }
        }

        this.adjustValues = new int[count];
        if (count == 1) {
            this.adjustValues[0] = FormulaEvaluator.parseInt(text, 0, -1);
        } else {
            int slot = 0;
            int start = 0;

            for (int pos = 0; pos < length; ++pos) {
                if (text.charAt(pos) == ',') {
                    this.adjustValues[slot] = FormulaEvaluator.parseInt(text, start, pos);
                    start = pos + 1;
                    ++slot;
                }
            }

            if (slot < count) {
                this.adjustValues[slot] = FormulaEvaluator.parseInt(text, start, -1);
            }
        }

    }

    /**
     * Only 'f' or 'F' at the index turns stroking off; any other character turns it on. The index
     * must lie inside the text.
     */
    void setStrokedFlag(String text, int index) {
        this.stroked = Character.toLowerCase(text.charAt(index)) != 'f';
    }

    /**
     * Reads "width,height" from start (0 when start is -1) up to end. With no comma, indexOf gives
     * -1, so the width is parsed up to -1 and the height parse also starts at index 0.
     */
    public void setFrameSize(String text, int start, int end) {
        int comma = text.indexOf(44, start);
        this.frameWidth = FormulaEvaluator.parseInt(text, start == -1 ? 0 : start, comma);
        this.frameHeight = FormulaEvaluator.parseInt(text, ++comma, end);
    }

    /**
     * Creates the requested head on first use, then sets its expression.
     */
    void setEndpointHead(String expr, boolean end) {
        if (end && this.endHead == null) {
            this.endHead = new ShapeStyle();
        } else if (!end && this.startHead == null) {
            this.startHead = new ShapeStyle();
        }

        (end ? this.endHead : this.startHead).setExpression(expr);
    }

    /**
     * Without a style state, disabling does nothing, while enabling creates one and resets the
     * fill and start indices to 0; an existing style state only has its flag changed.
     */
    protected void setStyleFlag(boolean enabled) {
        if (this.styleState != null) {
            this.styleState.setShadowEnabled(enabled);
        } else if (enabled) {
            this.styleState = new PathGeometry();
            this.styleState.setShadowEnabled(true);
            this.setFillIndex(0);
            this.setStartIndex(0);
        }

    }

    /**
     * Toggles the flip flags of the requested axes and requests a rebuild; with neither axis
     * requested nothing happens.
     */
    public void flip(boolean horizontal, boolean vertical) {
        if (horizontal || vertical) {
            if (horizontal) {
                this.flipX = !this.flipX;
            }

            if (vertical) {
                this.flipY = !this.flipY;
            }

            // Ordinary types swap the corners and negate the size to match the toggled flags;
            // graphic types only change the flags.
            if (this.shapeType != 19 && !ShapeUtils2.isSimpleType(this.shapeType)) {
                if (!ShapeHelper.isGraphicTypeChecked(this.shapeType, false, false)) {
                    float swap;
                    if (horizontal) {
                        this.width = -this.width;
                        swap = this.boundLeft;
                        this.boundLeft = this.boundRight;
                        this.boundRight = swap;
                    }

                    if (vertical) {
                        this.height = -this.height;
                        swap = this.boundTop;
                        this.boundTop = this.boundBottom;
                        this.boundBottom = swap;
                    }

                    // updateFlip is false because the flags were already toggled above.
                    this.setSizeRaw(this.width, this.height, false);
                }
            } else {
                // Arcs and simple types are mirrored by moving each edge to the other's place.
                // Example: left 10 and right 30 give a sum of 40, so moveBy(20, 0, -20, 0, 2)
                // leaves left 30 and right 10.
                if (horizontal) {
                    float left = this.boundLeft;
                    float right = this.boundRight;
                    double sum = (left + right) / 2.0F * 2.0D;
                    this.moveBy((float) (sum - left * 2.0F), 0.0F, (float) (sum - right * 2.0F), 0.0F, 2);
                }

                if (vertical) {
                    float top = this.boundTop;
                    float bottom = this.boundBottom;
                    double sum = (top + bottom) / 2.0F * 2.0D;
                    this.moveBy(0.0F, (float) (sum - top * 2.0F), 0.0F, (float) (sum - bottom * 2.0F), 2);
                }
            }

            this.setUpdateState(2);
        }
    }

    /**
     * Null changes nothing; otherwise the handle set is created on first use and its handles are
     * replaced.
     */
    public void setPathSegments(Connector[] handles) {
        if (handles != null) {
            if (this.pathData == null) {
                this.pathData = new HandleSet();
            }

            this.pathData.setHandles(handles);
        }
    }

    /**
     * Stores the new sub-paths and, on a flipped shape, mirrors them inside the frame.
     */
    void setSubPaths(ShapeSegment[] paths) {
        this.subPaths = paths;
        this.mirrorPaths(paths);
    }

    /**
     * Parses each text into a guide formula and appends it. With store, the array is added to the
     * document and its index kept under 16387, which setShapeType reads back for type 100; that
     * stored array holds only these texts.
     */
    public void appendSegments(String[] texts, boolean store) {
        if (this.segments == null) {
            this.segments = new ArrayList<>();
        }

        int length = texts.length;

        for (int i = 0; i < length; ++i) {
            GuideFormula formula = new GuideFormula();
            formula.parse(texts[i]);
            this.segments.add(formula);
        }

        if (store) {
            int ref = this.document.addObject(45, (Object) texts);
            super.others = CellRangeUtils.setIntKeep(super.others, 16387, ref, false);
        }

    }

    public boolean hasPathFlag(int index, boolean vertical) {
        return this.pathData != null ? this.pathData.isTopLeft(index, vertical) : false;
    }

    public Connector[] getPathSegments() {
        return this.pathData != null ? this.pathData.handles : null;
    }

    /** The connection sites as stored from o:connectlocs (style property 4), "x,y;x,y", or null. */
    public String getConnectionSites() {
        return this.styleState != null ? this.styleState.pathPoints : null;
    }

    /** The connection site angles as stored from o:connectangles (style property 5), or null. */
    public String getConnectionDirections() {
        return this.styleState != null ? this.styleState.guideRefs : null;
    }

    /** The text box rectangle as stored from textboxrect (style property 3), "x0,y0,x1,y1", or null. */
    public String getInscribeRects() {
        return this.styleState != null ? this.styleState.pathSpec : null;
    }

    /**
     * Sets boundsDirty to false, which lets isSelectable return true and getScaleX and getScaleY
     * refresh the size from the corners.
     */
    public void invalidateBounds() {
        this.boundsDirty = false;
    }

    public com.android.a.a.d.n[] getHandles() {
        return null;
    }

    public void resetAnchors() {
        this.anchorX = -1;
        this.anchorY = -1;
        this.extraText = null;
    }

    public void onReset() {
    }

    public boolean isLocked() {
        return this.locked;
    }

    /**
     * Makes the outline, the curved outline and the fill rebuild on their next use; updateState is
     * left as it is.
     */
    protected void markAllDirty() {
        this.pathDirty = true;
        this.outlineDirty = true;
        this.dirtyPath = true;
    }

    public final boolean isMirrored() {
        return this.mirrored;
    }

    public int getLeftInset() {
        return 0;
    }

    public int getTopInset() {
        return 0;
    }

    public String getAltText() {
        return null;
    }

    public com.android.a.a.k getTextStyle() {
        return null;
    }

    /**
     * Arcs report their own centre; other types the midpoint of the corners, which is the same for
     * either corner order.
     */
    public float getCenterX() {
        return this.shapeType == 19 ? ((ArcShape) this).getArcCenterX() : (this.boundLeft + this.boundRight) / 2.0F;
    }

    public float getCenterY() {
        return this.shapeType == 19 ? ((ArcShape) this).getArcCenterY() : (this.boundTop + this.boundBottom) / 2.0F;
    }

    public boolean isFlipX() {
        return this.flipX;
    }

    public boolean isFlipY() {
        return this.flipY;
    }

    /**
     * The field is set before the inherited step runs.
     */
    @Override
    public void adjustAfterOpen(DoorsRecord record, int sourceIndex, int targetIndex) {
        this.document = record;
        super.adjustAfterOpen(record, sourceIndex, targetIndex);
    }

    public com.android.a.a.ag getShadow() {
        return this.shadowShape;
    }

    /**
     * Only the fill is rebuilt on next use; the outline caches stay.
     */
    public void markDirty() {
        this.dirtyPath = true;
    }

    /**
     * Snapshot for moveBy to replay; it is null when the shape has no handle set.
     */
    public void cacheHandles() {
        this.handleCache = this.getHandlePoints();
    }

    public float getLeft() {
        return this.boundLeft;
    }

    public float getTop() {
        return this.boundTop;
    }

    public float getRight() {
        return this.boundRight;
    }

    public float getBottom() {
        return this.boundBottom;
    }

    public String getName() {
        return this.name;
    }

    public com.android.a.a.d.i getShape() {
        return this.getRenderShape();
    }

    public boolean isPinned() {
        return this.pinned;
    }

    /**
     * The same object is returned on every call. While pinned it keeps the centre taken by
     * setPinned; otherwise it is moved to the current midpoint first.
     */
    public com.android.a.a.d.n getCenter() {
        if (this.centerPoint == null) {
            this.centerPoint = new com.android.a.a.d.n.b();
        }

        if (!this.pinned) {
            this.centerPoint.setLocation((this.boundLeft + this.boundRight) / 2.0F, (this.boundTop + this.boundBottom) / 2.0F);
        }

        return this.centerPoint;
    }

    /**
     * True while updatable is set or a rebuild (state 2) is pending.
     */
    public boolean needsUpdate() {
        return this.updatable || (this.updateState & 2) != 0;
    }

    /**
     * isVisible reads fillEnabled and defaults to true, while isPrintable reads strokeEnabled and
     * defaults to false.
     */
    public boolean isVisible() {
        return this.styleState != null ? this.styleState.fillEnabled : true;
    }

    public boolean isPrintable() {
        return this.styleState != null ? this.styleState.strokeEnabled : false;
    }

    public int getAnchorX() {
        return this.anchorX;
    }

    public String getExtraText() {
        return this.extraText;
    }

    public int getAnchorY() {
        return this.anchorY;
    }

    public float getHandleSize() {
        return this.handleSize;
    }

    /**
     * Needs both the selectable flag and boundsDirty false.
     */
    public boolean isSelectable() {
        return this.selectable && !this.boundsDirty;
    }

    /**
     * These three read the same style-state fields as getConnectionSites, getConnectionDirections
     * and getInscribeRects.
     */
    public String getPrimaryText() {
        return this.styleState != null ? this.styleState.pathPoints : null;
    }

    public String getSecondaryText() {
        return this.styleState != null ? this.styleState.guideRefs : null;
    }

    public String getTitleText() {
        return this.styleState != null ? this.styleState.pathSpec : null;
    }

    public float getTextOffset(int index, int offset) {
        return 0.0F;
    }

    /**
     * Copies through super.clone(), then drops every cache so the copy rebuilds them, and requests
     * a rebuild. The angles and adjustValues arrays are copied and the heads, handle set and style
     * state cloned, so edits to those do not reach the original; the guide list and label are not
     * replaced here. Returns null when cloning throws.
     */
    public ShapeObject duplicate(boolean copyOthers) {
        ShapeObject copy;

        try {
            copy = (ShapeObject) super.clone();
        } catch (Exception e) {
            return null;
        }

        copy.handleNodes = null;
        copy.handleCache = null;
        copy.rawBoundsCache = null;
        copy.boundsCache = null;
        if (this.angles != null) {
            double[] anglesCopy = new double[this.angles.length];
            System.arraycopy(this.angles, 0, anglesCopy, 0, this.angles.length);
            copy.angles = anglesCopy;
        }

        copy.setUpdateState(2);
        copy.subPaths = null;
        if (this.startHead != null) {
            copy.startHead = (ShapeStyle) this.startHead.clone();
        }

        if (this.endHead != null) {
            copy.endHead = (ShapeStyle) this.endHead.clone();
        }

        copy.outline = null;
        copy.fillOutline = null;
        copy.outlineDirty = true;
        if (this.adjustValues != null) {
            int[] valuesCopy = new int[this.adjustValues.length];
            System.arraycopy(this.adjustValues, 0, valuesCopy, 0, this.adjustValues.length);
            copy.adjustValues = valuesCopy;
        }

        if (this.pathData != null) {
            copy.pathData = (HandleSet) this.pathData.clone();
        }

        if (this.styleState != null) {
            copy.styleState = (PathGeometry) this.styleState.clone();
        }

        copy.cachedFill = null;
        copy.shadowShape = null;
        copy.pinned = false;
        copy.centerPoint = null;
        // Without copyOthers, the copy keeps whatever others super.clone() left in it.
        if (copyOthers && super.others != null) {
            copy.others = (short[]) super.others.clone();
        }

        return copy;
    }

    public EditableObject getEditorRenderer() {
        return null;
    }

    public void setBottomRight(float right, float bottom) {
        if (this.boundRight != right || this.boundBottom != bottom) {
            this.boundRight = right;
            this.boundBottom = bottom;
            this.setUpdateState(2);
        }
    }

    /**
     * Assigns the corners as given and derives the signed width and height from them, without
     * touching the flip flags; it requests a rebuild on every call.
     */
    public void setBounds(float left, float top, float right, float bottom) {
        this.boundLeft = left;
        this.boundTop = top;
        this.boundRight = right;
        this.boundBottom = bottom;
        this.width = right - left;
        this.height = bottom - top;
        this.setUpdateState(2);
    }

    public void setIndex(int index) {
    }

    /**
     * Applies the value, and for properties 3, 4 and 5 also stores the text in the document under
     * the key setShapeType reads for it; other properties are only applied.
     */
    public void saveStyleProperty(int property, String value) {
        this.setStyleProperty(property, value);
        int key = -1;
        switch (property) {
            case 3:
                key = 16391;
                break;
            case 4:
                key = 16389;
                break;
            case 5:
                key = 16390;
        }

        if (key != -1) {
            int ref = this.document.addObject(24, value);
            super.others = CellRangeUtils.setIntKeep(super.others, key, ref, false);
        }

    }

    /**
     * Moves this shape's corners onto the other's through moveBy, so equal deltas become a
     * translation; mode 2 skips the handle replay.
     */
    public void applyDelta(ShapeObject other) {
        this.moveBy(other.boundLeft - this.boundLeft, other.boundTop - this.boundTop, other.boundRight - this.boundRight, other.boundBottom - this.boundBottom, 2);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    void setFillFlag(String text, int index) {
        this.filled = Character.toLowerCase(text.charAt(index)) != 'f';
    }

    /**
     * Parses "left,top" the same way setFrameSize parses its pair.
     */
    public void setTextInsets(String text, int start, int end) {
        int comma = text.indexOf(44, start);
        this.textLeft = FormulaEvaluator.parseInt(text, start == -1 ? 0 : start, comma);
        this.textTop = FormulaEvaluator.parseInt(text, ++comma, end);
    }

    /**
     * Creates the head on first use, then parses the text into it.
     */
    void setEndpointName(String text, boolean end) {
        if (end && this.endHead == null) {
            this.endHead = new ShapeStyle();
        } else if (!end && this.startHead == null) {
            this.startHead = new ShapeStyle();
        }

        (end ? this.endHead : this.startHead).parseColorModes(text);
    }

    /**
     * Sets customPath; with store, 1 or 0 is written under 16393, the value setShapeType compares
     * with 1.
     */
    public void setStyleFlags(boolean custom, boolean store) {
        if (this.styleState == null) {
            this.styleState = new PathGeometry();
        }

        this.styleState.customPath = custom;
        if (store) {
            super.others = CellRangeUtils.setIntKeep(super.others, 16393, custom ? 1 : 0, false);
        }

    }

    /**
     * On a flipped shape, reflects each sub-path inside the frame: move the top-left corner to the
     * origin, scale by -1 on each flipped axis, then move back by the right or bottom edge.
     * Example: with left 10 and right 30, x 15 becomes 5, then -5, then 25. Null paths or an
     * unflipped shape are left as they are.
     */
    void mirrorPaths(ShapeSegment[] paths) {
        if (paths != null && this.isFlipped() && (this.flipX || this.flipY)) {
            com.android.a.a.d.a matrix = ShapeUtils.getTransformer();

            for (int i = paths.length - 1; i >= 0; --i) {
                matrix.setToTranslation(-this.boundLeft, -this.boundTop);
                paths[i].matrix.transform(matrix);
                matrix.setToScale(this.flipX ? -1.0D : 1.0D, this.flipY ? -1.0D : 1.0D);
                paths[i].matrix.transform(matrix);
                matrix.setToTranslation(this.flipX ? this.boundRight : this.boundLeft, this.flipY ? this.boundBottom : this.boundTop);
                paths[i].matrix.transform(matrix);
            }
        }

    }

    /**
     * Null changes nothing. Each text becomes one handle through the shape library and the new
     * list replaces the old one; with store, the texts are also added to the document under 16386.
     */
    public void setSegmentTexts(String[] texts, boolean store) {
        if (texts != null) {
            if (this.pathData == null) {
                this.pathData = new HandleSet();
            }

            int length = texts.length;
            Connector[] handles = new Connector[length];
            ShapeLibrary library = ShapeFactory.getShapeLibrary();

            for (int i = 0; i < length; ++i) {
                handles[i] = library.parseHandle(texts[i]);
            }

            this.pathData.setHandles(handles);
            if (store) {
                int ref = this.document.addObject(45, (Object) texts);
                super.others = CellRangeUtils.setIntKeep(super.others, 16386, ref, false);
            }
        }

    }

    public boolean getPathFlag(int index, boolean vertical) {
        return this.pathData != null ? this.pathData.isBottomRight(index, vertical) : false;
    }

    /**
     * Types 712 and 738 are built by SpecialPathBuilder on every call. Other types fill outline
     * from the sub-paths after bringing the geometry up to date; the same outline object is reset
     * and refilled, so callers should not keep it across edits.
     */
    public com.android.a.a.d.i getRenderShape() {
        if (this.shapeType == 712) {
            return SpecialPathBuilder.buildPrimaryPath(this);
        } else if (this.shapeType == 738) {
            return SpecialPathBuilder.buildSecondaryPath(this);
        } else {
            if (this.label == null) {
                // With no label yet, a rectangle over the whole 21600 frame (move to 0,0, lines
                // round the frame, close, end) with miter joins is installed before first use.
                this.setLabel("m0,0l0,21600,21600,21600,21600,0xe");
                this.setJoinStyle("miter");
                this.setStyleProperty(6, "rect");
                this.resetStyleState();
            }

            // While locked, the last outline is returned unchanged, which is still null if none
            // was built yet.
            if (this.isLocked()) {
                return this.outline;
            } else {
                this.updateGeometry();
                if (this.outlineDirty) {
                    this.outlineDirty = false;
                    this.boundsDirty = false;
                    if (this.outline == null) {
                        // Created on first use with a construction argument of 0 for types 224 and
                        // 225 and 1 for every other type.
                        this.outline = new com.android.a.a.d.i(this.shapeType != 224 && this.shapeType != 225 ? 1 : 0);
                    } else {
                        this.outline.reset();
                    }

                    if (this.subPaths != null) {
                        for (int i = 0; i < this.subPaths.length; ++i) {
                            // Only sub-paths linear in y are appended here; getCachedRender takes
                            // the ones linear in x.
                            if (this.subPaths[i].isLinearY()) {
                                this.outline.append(this.subPaths[i].matrix, false);
                            }
                        }
                    }
                }

                return this.outline;
            }
        }
    }

    /**
     * Keeps w and h as the minimum size that getMinWidth and getMinHeight read; a zero or negative
     * value on either axis stores nothing.
     */
    public void setSize(float w, float h) {
        if (w > 0.0F && h > 0.0F) {
            super.others = CellRangeUtils.setFloatKeep(super.others, 16607, w, false);
            super.others = CellRangeUtils.setFloatKeep(super.others, 16608, h, false);
        }

    }

    /**
     * Sets the signed size, rescales the handles and requests a rebuild. With updateFlip, an axis
     * whose magnitude exceeds 0.001 takes its flip flag from the sign: -50 sets flipX, while 0
     * keeps the previous flag.
     */
    protected void setSizeRaw(float w, float h, boolean updateFlip) {
        this.width = w;
        this.height = h;
        if (updateFlip) {
            if (Math.abs(w) > 0.001D) {
                this.flipX = w < 0.0F;
            }

            if (Math.abs(h) > 0.001D) {
                this.flipY = h < 0.0F;
            }
        }

        if (this.pathData != null) {
            this.pathData.setScale(w, h);
        }

        if (this.styleState != null) {
            this.styleState.setNeedsResolve(true);
        }

        this.setUpdateState(2);
    }

    public void setCount(int count) {
    }

    /**
     * Takes over the shape type and adjust values as well as the definition (keepType false).
     */
    public void copyState(ShapeObject other) {
        this.copyStateFrom(other, false);
    }

    /**
     * Appends one parsed guide without storing anything in the document, unlike appendSegments
     * with store.
     */
    public void addSegment(String text) {
        if (this.segments == null) {
            this.segments = new ArrayList<>();
        }

        GuideFormula formula = new GuideFormula();
        formula.parse(text);
        this.segments.add(formula);
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    /**
     * The copy is bound to the target document, so its storing setters write there.
     */
    @Override
    public DoorsObject clone(DoorsRecord sourceDoc, int sourceIndex, DoorsRecord targetDoc, int targetIndex, int flags) {
        ShapeObject copy = (ShapeObject) super.clone(sourceDoc, sourceIndex, targetDoc, targetIndex, flags);
        copy.document = targetDoc;
        return copy;
    }

    /**
     * Same as duplicate(false), so the copy's others comes from super.clone().
     */
    @Override
    public Object clone() {
        return this.duplicate(false);
    }

    protected void setSizeAndFlip(float w, float h) {
        this.setSizeRaw(w, h, true);
    }

    public void setIndexValue(int value) {
    }

    /**
     * Any other string leaves the current join; style must not be null.
     */
    public void setJoinStyle(String style) {
        if (style.equals("miter")) {
            this.joinStyle = 0;
        } else if (style.equals("round")) {
            this.joinStyle = 1;
        }

    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    public int getIndex() {
        return -1;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Turning it on also marks the fill, outline and redraw flags; turning it off leaves them.
     */
    public void setUpdatable(boolean updatable) {
        this.updatable = updatable;
        if (updatable) {
            this.dirtyPath = true;
            this.outlineDirty = true;
            this.needsRedraw = true;
        }

    }

    public int getOrder() {
        return -1;
    }

    /**
     * Rebuilt only while dirtyPath is set. For a styled shape with a fill or start index above 0,
     * the arrow cutter cuts the render shape at a scale taken from the renderer's line width times
     * 4/3, at least 1, and shadowShape is built too. Otherwise the selection result, null for an
     * unstyled shape, is kept as it is.
     */
    public com.android.a.a.ag getFillPaint(EditableObject renderer) {
        this.updateGeometry();
        if (this.dirtyPath) {
            com.android.a.a.d.i selection = this.getSelectionShape();
            if (selection != null && (this.getFillIndex() > 0 || this.getStartIndex() > 0)) {
                float scale = 1.0F;
                if (renderer != null) {
                    // Without a renderer the scale stays at 1.
                    scale = BulletAttrs.getBulletSize(renderer.getAttributes(), renderer.getLineWidthKey(), renderer.getLineStyleIndex()) * 4.0F / 3.0F;
                }

                scale = scale <= 1.0F ? 1.0F : scale;
                this.cachedFill = ArrowCutter.getInstance().cutPath(this, scale, selection);
                ArrowCutter.getInstance().recordEndpointsPair(selection, this.cachedFill);
                // A zero-size shape gets an empty shadow instead of a cut outline.
                this.shadowShape = this.boundLeft == this.boundRight && this.boundTop == this.boundBottom ? new com.android.a.a.d.i() : ArrowCutter.getInstance().buildOutline(this, scale, this.shadowShape);
            } else {
                this.cachedFill = selection;
            }

            this.dirtyPath = false;
        }

        return this.cachedFill;
    }

    /**
     * Graphic types mark every cache dirty; other types only the fill.
     */
    public void setFillIndex(int value) {
        super.others = CellRangeUtils.setIntKeep(super.others, 16033, value, false);
        if (ShapeHelper.isGraphicTypeChecked(this.shapeType, false, false)) {
            this.markAllDirty();
        } else {
            this.dirtyPath = true;
        }

    }

    public void setAnchorText(String text) {
        this.extraText = text;
    }

    /**
     * Pinning takes the current midpoint as the fixed centre; unpinning lets getCenter follow the
     * corners again. Setting the value it already has does nothing.
     */
    public void setPinned(boolean pinned) {
        if (this.pinned != pinned) {
            this.pinned = pinned;
            if (pinned) {
                if (this.centerPoint == null) {
                    this.centerPoint = new com.android.a.a.d.n.b();
                }

                this.centerPoint.setLocation((this.boundLeft + this.boundRight) / 2.0F, (this.boundTop + this.boundBottom) / 2.0F);
            }
        }

    }

    /**
     * Builds the shape to stroke into fillShape, which is reset and returned on every call, so a
     * result holds only until the next call; the method is synchronized, so two threads never fill
     * it at once.
     */
    public synchronized com.android.a.a.ag getStrokePaint(EditableObject renderer) {
        if (this.fillShape == null) {
            this.fillShape = new com.android.a.a.d.i();
        } else {
            this.fillShape.reset();
        }

        com.android.a.a.ag result;
        // With insets, the cut fill is the starting point; otherwise the render shape.
        if (this.hasInsets()) {
            result = this.getFillPaint(renderer);
        } else {
            result = this.getRenderShape();
        }

        boolean addShadow = true;
        // With insets the renderer must not be null: its fill and line attributes choose between
        // the curved outline and a stroked copy of the line.
        if (this.hasInsets()) {
            boolean transparent = FillAttrKit.isFillTransparent(renderer.getAttributes(), renderer.getFillKey(), renderer.getFillAttrIndex());
            // The whole condition holds whenever the fill is transparent and the object type is
            // not special.
            if (transparent && !ShapeUtils2.isSpecialType(renderer.getObjectType(), false)
                    && (!ShapeUtils2.isSimpleType(renderer.getObjectType()) || ((AnimationObject) renderer.getDataObject()).isReversedX() || transparent)) {
                com.android.a.a.d.i cached = this.getCachedRender();
                result = cached;
                // For simple types the curved outline is cloned and closed, and no shadow is
                // added.
                if (transparent && ShapeUtils2.isSimpleType(renderer.getObjectType())) {
                    com.android.a.a.d.i copy = (com.android.a.a.d.i) cached.clone();
                    copy.closePath();
                    result = copy;
                    addShadow = false;
                }
            } else {
                // Otherwise the result is replaced by its stroked shape, built from the line type,
                // the line width times 4/3 and the join style.
                AttributeTable attributes = renderer.getAttributes();
                int lineKey = renderer.getLineKey();
                result = StrokeFactory.createStroke(BulletAttrs.getBulletType(attributes, renderer.getLineWidthKey(), lineKey),
                        BulletAttrs.getBulletSize(attributes, renderer.getLineWidthKey(), lineKey) * 4.0F / 3.0F, this.getJoinStyle()).createStrokedShape(result);
            }
        }

        this.fillShape.append(result, false);
        // The shadow from getFillPaint is added only for inset shapes that still want it.
        if (addShadow && this.hasInsets() && this.shadowShape != null) {
            this.fillShape.append(this.shadowShape, false);
        }

        return this.fillShape;
    }

    /**
     * Drops the caches and the definition, clearing the heads and the handle set first; afterwards
     * adjustValues, segments, pathData and styleState are all null.
     */
    public void release() {
        if (this.outline != null) {
            this.outline.reset();
            this.outline = null;
        }

        this.handleNodes = null;
        this.boundsCache = null;
        this.rawBoundsCache = null;
        this.handleCache = null;
        this.centerPoint = null;
        this.xSamples = null;
        this.zSamples = null;
        this.segments = null;
        this.angles = null;
        this.adjustValues = null;
        if (this.startHead != null) {
            this.startHead.clear();
            this.startHead = null;
        }

        if (this.endHead != null) {
            this.endHead.clear();
            this.endHead = null;
        }

        if (this.pathData != null) {
            this.pathData.clearHandles();
            this.pathData = null;
        }

        this.styleState = null;
        this.subPaths = null;
        if (this.fillOutline != null) {
            this.fillOutline.reset();
            this.fillOutline = null;
        }

    }

    /**
     * Only the fill is marked dirty, whatever the type; setLastIndex does the same.
     */
    public void setEndIndex(int value) {
        super.others = CellRangeUtils.setIntKeep(super.others, 16034, value, false);
        this.dirtyPath = true;
    }

    /**
     * Uses the title as the path label and stores it under 16385, where setShapeType reads the
     * label back; the document must be set.
     */
    public void setTitle(String title) {
        this.setLabel(title);
        int ref = this.document.addObject(24, title);
        super.others = CellRangeUtils.setIntKeep(super.others, 16385, ref, false);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    /**
     * Puts each adjust value as a four-byte int, in order, ahead of the inherited bytes; no count
     * is written here. With no adjust values the inherited bytes are returned unchanged.
     */
    @Override
    public byte[] getBytes(DoorsRecord record, int index) {
        byte[] bytes = super.getBytes(record, index);
        if (this.adjustValues != null) {
            ByteBuf buffer = new ByteBuf();
            int i = 0;

            for (int length = this.adjustValues.length; i < length; ++i) {
                buffer.reserve(4);
                ArrayCodec.writeInt(buffer.buffer, buffer.size - 4, this.adjustValues[i]);
            }

            if (bytes != null) {
                buffer.writeBytes(bytes);
            }

            bytes = buffer.toByteArray();
        }

        return bytes;
    }

    @Override
    public int getDoorsObjectType() {
        return 1835008;
    }

    @Override
    public int getInternalType() {
        return 1835008;
    }

    /**
     * Same dirty rule as setFillIndex.
     */
    public void setStartIndex(int value) {
        super.others = CellRangeUtils.setIntKeep(super.others, 16035, value, false);
        if (ShapeHelper.isGraphicTypeChecked(this.shapeType, false, false)) {
            this.markAllDirty();
        } else {
            this.dirtyPath = true;
        }

    }

    public void prepareRender(EditableObject renderer) {
    }

    /**
     * Parses the text as the frame size from index 0 and stores it under 16388, which setShapeType
     * reads back.
     */
    public void setPrimaryText(String text) {
        this.setFrameSize(text, 0, -1);
        int ref = this.document.addObject(24, text);
        super.others = CellRangeUtils.setIntKeep(super.others, 16388, ref, false);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setLastIndex(int value) {
        super.others = CellRangeUtils.setIntKeep(super.others, 16036, value, false);
        this.dirtyPath = true;
    }

    /**
     * Parses the text as the text insets and stores it under 16392, which setShapeType reads back.
     */
    public void setSecondaryText(String text) {
        this.setTextInsets(text, -1, -1);
        int ref = this.document.addObject(24, text);
        super.others = CellRangeUtils.setIntKeep(super.others, 16392, ref, false);
    }

    public final void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /**
     * Only the number changes; setShapeType also loads the matching geometry.
     */
    public void setType(int type) {
        this.shapeType = type;
    }

    public void setAdjustmentString(String text) {
        this.parseAdjustments(text);
    }

    /**
     * A guide index from the style state takes precedence; otherwise the angle points from the
     * centre to the handle node, scaled by the half-size ratio. For the four side midpoints of
     * getHandleNodes, the right one (index 3) gives 0, the bottom (2) 90, the left (1) 180 and the
     * top (0) 270. An index past the nodes gives 0, and a zero half-height gives 0 before the 180
     * adjustment.
     */
    public int getRotation(int index) {
        this.updateGeometry();
        int angle;
        if (this.styleState != null) {
            angle = this.styleState.getGuideIndex(index);
        } else {
            angle = -1;
        }

        if (angle < 0) {
            com.android.a.a.d.n[] nodes = this.getHandleNodes();
            if (nodes == null || index >= nodes.length) {
                return 0;
            }

            com.android.a.a.d.n node = nodes[index];
            float halfWidth = this.halfWidth();
            float halfHeight = this.halfHeight();
            float dx = (float) node.getX() - this.getCenterX();
            float dy = (float) node.getY() - this.getCenterY();
            if (Math.abs(halfHeight) < 1e-07) {
                angle = 0;
            } else if (Math.abs(dx) < 1e-07) {
                if (Math.abs(dy) < 1e-07) {
                    angle = this.snapAngle();
                } else {
                    angle = 90;
                }
            } else {
                // Degrees from atan, using 3.1416 for pi, rounded by adding 0.5 before truncation.
                angle = (int) (Math.atan(halfWidth / halfHeight * dy / dx) * 180.0D / 3.1416D + 0.5D);
            }

            if (dx < 0.0F || dy < 0.0F) {
                angle += 180;
            }
        }

        return angle;
    }

    /**
     * Null without a handle set; otherwise the points are computed with the geometry current and
     * the corners in normal order.
     */
    public com.android.a.a.d.n[] getHandlePoints() {
        if (this.pathData != null) {
            this.updateGeometry();
            this.swapIfFlipped();
            com.android.a.a.ac[] points = this.pathData.computePoints(this);
            this.swapIfFlipped();
            return points;
        } else {
            return null;
        }
    }

    public void setAnchorX(int anchorX) {
        this.anchorX = anchorX;
    }

    /**
     * Fills the reused boundsCache from the stored corners, so a flipped shape gives negative
     * extents. A zero c or d component is replaced with 1e-5, negative on a flipped axis, so
     * neither is ever zero.
     */
    public com.android.a.a.d.p.b getBoundsRect() {
        if (this.boundsCache == null) {
            this.boundsCache = new com.android.a.a.d.p.b();
        }

        com.android.a.a.d.p.b rect = this.boundsCache;
        rect.setRect(this.boundLeft, this.boundTop, this.boundRight - this.boundLeft, this.boundBottom - this.boundTop);
        if (this.boundsCache.c == 0.0F) {
            this.boundsCache.c = this.flipX ? -1.0E-5F : 1.0E-5F;
        }

        if (this.boundsCache.d == 0.0F) {
            this.boundsCache.d = this.flipY ? -1.0E-5F : 1.0E-5F;
        }

        return this.boundsCache;
    }

    public void setAnchorY(int anchorY) {
        this.anchorY = anchorY;
    }

    /**
     * Only for graphic types: true when index is the last of getHandleNodes.
     */
    public boolean isLastHandle(int index) {
        return !ShapeHelper.isGraphicTypeChecked(this.shapeType, true, false) ? false : this.getHandleNodes().length == index + 1;
    }

    /**
     * A pending rebuild (2) can only be replaced by 0, so a later 1 cannot downgrade it: 2
     * followed by 1 stays 2, and all four dirty flags are marked again. From 0 or 1 the new state
     * is taken; any non-zero state marks the redraw, outline and curved-outline flags, and only 2
     * also marks the fill.
     */
    public final void setUpdateState(int state) {
        if (this.updateState == 2) {
            if (state == 0) {
                this.updateState = state;
            }

            if (this.updateState != 0) {
                this.needsRedraw = true;
                this.dirtyPath = true;
                this.outlineDirty = true;
                this.pathDirty = true;
            }
        } else {
            this.updateState = state;
            if (state != 0) {
                this.needsRedraw = true;
                this.outlineDirty = true;
                this.pathDirty = true;
                if (state == 2) {
                    this.dirtyPath = true;
                }
            }
        }

    }

    /**
     * With resolved style points, those are computed in normal corner order. Otherwise four reused
     * nodes are set to the side midpoints: 0 top, 1 left, 2 bottom, 3 right. Example: corners (0,
     * 0) and (100, 50) give (50, 0), (0, 25), (50, 50) and (100, 25).
     */
    public com.android.a.a.d.n[] getHandleNodes() {
        this.updateGeometry();
        if (this.styleState != null && this.styleState.hasResolvedPoints()) {
            this.swapIfFlipped();
            com.android.a.a.d.n[] nodes = this.styleState.computeResolvedPoints(this);
            this.swapIfFlipped();
            return nodes;
        } else {
            if (this.handleNodes == null) {
                this.handleNodes = new com.android.a.a.d.n.a[4];

                for (int i = 0; i < 4; ++i) {
                    this.handleNodes[i] = new com.android.a.a.d.n.a();
                }
            }

            this.handleNodes[1].setLocation(this.boundLeft, (this.boundTop + this.boundBottom) / 2.0F);
            this.handleNodes[0].setLocation((this.boundLeft + this.boundRight) / 2.0F, this.boundTop);
            this.handleNodes[3].setLocation(this.boundRight, (this.boundTop + this.boundBottom) / 2.0F);
            this.handleNodes[2].setLocation((this.boundLeft + this.boundRight) / 2.0F, this.boundBottom);
            return this.handleNodes;
        }
    }

    public int getHandleDelta(int index) {
        return 0;
    }

    /**
     * Without curved sub-paths this is the render shape itself. With them, a separate outline of
     * the sub-paths linear in x is rebuilt whenever pathDirty is set.
     */
    public com.android.a.a.d.i getCachedRender() {
        this.updateGeometry();
        if (!this.curvedX && !this.curvedY) {
            this.fillOutline = this.getRenderShape();
        } else if (this.pathDirty) {
            if (this.fillOutline == null) {
                this.fillOutline = new com.android.a.a.d.i();
            } else {
                this.fillOutline.reset();
            }

            if (this.subPaths != null) {
                for (int i = 0; i < this.subPaths.length; ++i) {
                    if (this.subPaths[i].isLinearX()) {
                        this.fillOutline.append(this.subPaths[i].matrix, false);
                    }
                }
            }

            this.pathDirty = false;
        }

        return this.fillOutline;
    }

    /**
     * Runs the inherited move first, then binds the shape to the target document.
     */
    @Override
    public void prepareMove(DoorsRecord sourceDoc, int sourceIndex, DoorsRecord targetDoc, int targetIndex, int flags, int mode) {
        super.prepareMove(sourceDoc, sourceIndex, targetDoc, targetIndex, flags, mode);
        this.document = targetDoc;
    }

    /**
     * With a style state, the bounds come from it and, on a flipped shape, are reflected on each
     * flipped axis using the right or bottom edge as it stands between the two swaps. Without one,
     * the reused rawBoundsCache is set from the smaller corners and the absolute distances: left
     * 30 and right 10 give 10 and 20.
     */
    public com.android.a.a.d.p.b getPathBounds() {
        if (this.styleState != null) {
            this.updateGeometry();
            com.android.a.a.d.p.b rect = this.styleState.computeBounds(this);
            if (this.isFlipped() && (this.flipX || this.flipY)) {
                this.swapIfFlipped();
                if (this.flipX) {
                    rect.a = this.boundRight * 2.0F - (rect.a + rect.c);
                }

                if (this.flipY) {
                    rect.b = this.boundBottom * 2.0F - (rect.b + rect.d);
                }

                this.swapIfFlipped();
            }

            return rect;
        } else {
            if (this.rawBoundsCache == null) {
                this.rawBoundsCache = new com.android.a.a.d.p.b();
            }

            this.rawBoundsCache.setRect(Math.min(this.boundLeft, this.boundRight), Math.min(this.boundTop, this.boundBottom), Math.abs(this.boundLeft - this.boundRight), Math.abs(this.boundTop - this.boundBottom));
            return this.rawBoundsCache;
        }
    }

    @Override
    public ShapeSegment[] getSubPaths() {
        return this.subPaths;
    }

    public void resetBounds() {
        this.boundsDirty = false;
    }

    /**
     * Returns the stored value as read, unlike getEndIndex and getLastIndex, which turn an invalid
     * value into -1.
     */
    public int getFillIndex() {
        return CellRangeUtils.lookupRef(super.others, 16033);
    }

    public int getEndIndex() {
        int value = CellRangeUtils.lookupRef(super.others, 16034);
        return CellRangeUtils.isValid(value) ? value : -1;
    }

    public int getStartIndex() {
        return CellRangeUtils.lookupRef(super.others, 16035);
    }

    public int getLastIndex() {
        int value = CellRangeUtils.lookupRef(super.others, 16036);
        return CellRangeUtils.isValid(value) ? value : -1;
    }

    public int getType() {
        return this.shapeType;
    }

    /**
     * For types 703 and 716 to 722, derives adjust values from where the handles sit now; other
     * types get the stored array itself. Needs adjustValues and handle points. Type 703 example:
     * width 200, height 100 and the second handle 50 from the left give 10800 - (100 - 50) * 216 =
     * 0; at 100 from the left it gives 10800.
     */
    public int[] getAdjustedValues() {
        com.android.a.a.d.n[] points = this.getHandlePoints();
        int[] values = new int[this.adjustValues.length];
        float scaleX = this.getScaleX();
        float scaleY = this.getScaleY();
        if (this.shapeType == 703) {
            values[1] = 10800 - (int) ((scaleX / 2.0F - (points[1].getX() - this.boundLeft)) * 21600.0D / scaleY);
            values[0] = this.adjustValues[0];
            values[2] = this.adjustValues[2];
            return values;
        } else if (this.shapeType == 716 || this.shapeType == 717 || this.shapeType == 718 || this.shapeType == 719 || this.shapeType == 720 || this.shapeType == 722 || this.shapeType == 721) {
            // Example: width 200, height 100 and the first handle 150 from the left give 21600 -
            // 50 * 21600 / 100 = 10800. Types 716 and 720 leave slot 1 at 0.
            values[0] = (int) (21600.0D - (scaleX - (points[0].getX() - this.boundLeft)) * (21600.0F / Math.min(scaleX, scaleY)));
            if (this.shapeType != 716 && this.shapeType != 720) {
                values[1] = this.adjustValues[1];
            }

            return values;
        } else {
            return this.adjustValues;
        }
    }

    /**
     * The stored array itself, so writes to it change the shape without requesting a rebuild.
     */
    public int[] getAdjustments() {
        return this.adjustValues;
    }

    /** True after the geometry was changed by an edit, until it is saved or drawn again. */
    private transient boolean modified;

    /**
     * Setting it also marks every cache dirty; clearing it leaves the caches as they are.
     */
    public void setModified(boolean modified) {
        this.modified = modified;
        if (modified) {
            markAllDirty();
        }
    }

    public boolean isModified() {
        return modified;
    }

    /** Marks the geometry as brought up to date by an edit of its values. */
    public void setUpdated(boolean updated) {
        setModified(updated);
    }

    /** Drops the cached paths so they are built again on the next paint. */
    public void refresh() {
        markAllDirty();
    }

    /** The line join used when the line attributes give none. */
    public int getDefaultJoinType() {
        return getJoinStyle();
    }

    /** Marks the paths dirty; with bounds, the cached bounds are dropped too. */
    protected void markAllDirty(boolean bounds) {
        markAllDirty();
        if (bounds) {
            resetBounds();
        }
    }

    /** The kind of path: 0 for a preset geometry (the freeform kinds number theirs). */
    public int getShapeMode() {
        return 0;
    }

    /** Text margins set by the format dialog, -1 for the default; word art has no text frame. */
    protected transient int leftMargin = -1;
    protected transient int topMargin = -1;
    protected transient int rightMargin = -1;
    protected transient int bottomMargin = -1;

    /**
     * Decided by the runtime class alone.
     */
    public boolean supportsTextMargin() {
        return !(this instanceof emo.shape.TextArtShape);
    }

    /**
     * Each margin setter marks only the fill for rebuild.
     */
    public void setLeftMargin(int margin) {
        this.leftMargin = margin;
        markDirty();
    }

    public void setTopMargin(int margin) {
        this.topMargin = margin;
        markDirty();
    }

    public void setRightMargin(int margin) {
        this.rightMargin = margin;
        markDirty();
    }

    public void setBottomMargin(int margin) {
        this.bottomMargin = margin;
        markDirty();
    }

    /** The text changed (font or size): the paths built from it are made again on next use. */
    public void refreshText() {
        this.outlineDirty = true;
        this.pathDirty = true;
        markDirty();
    }

    /**
     * Falls back to the render shape until getFillPaint has built a shadow.
     */
    public com.android.a.a.d.i getShadowPath() {
        return this.shadowShape != null ? this.shadowShape : getRenderShape();
    }

    /** The outline path, prepared for the renderer that draws it. */
    public com.android.a.a.d.i getOutlinePath(EditableObject renderer) {
        if (renderer != null) {
            // prepareRender does nothing in this class, so only an override prepares anything.
            prepareRender(renderer);
        }
        return getOutlinePath();
    }

    /** The path of the shape's frame, prepared for the renderer that draws it. */
    public com.android.a.a.d.i getFramePath(EditableObject renderer) {
        if (renderer != null) {
            prepareRender(renderer);
        }
        return getRenderShape();
    }

    /** The top-left corner of the shape's frame. */
    public n getLocation() {
        // A new object on each call, unlike getCenter.
        return new n.b(getLeft(), getTop());
    }

    /**
     * The arrow-head mode the shape gallery gives a new line or connector (ShapeFactory.createShape):
     * 0 for the entry with an end head only, 1 for the entry with heads at both ends.
     */
    private transient int arrowMode;

    public void setArrowMode(int mode) {
        this.arrowMode = mode;
    }

    /** Set by the embedded-object loader when the object's properties carry the entry it keys 113191031 (the text-path flag). */
    private transient boolean textPathFlag;

    public void setTextPathFlag(boolean flag) {
        this.textPathFlag = flag;
    }

    /** Set when the binary reader meets the xLimo property (339) of a type-100 shape; the writers emit limo 500,500. */
    private transient boolean limo;

    public void setLimo(boolean limo) {
        this.limo = limo;
    }

    public boolean hasLimo() {
        return this.limo;
    }

    /**
     * Replaces the guide formula at index (a VML guide such as "@1,0,@0,21600", parsed as
     * addSegment parses it), and the text of the stored guide list (16387, the texts
     * appendSegments stores) so a reloaded shape reads the same guide. An index outside the
     * guides read so far changes nothing.
     */
    public void setFormula(int index, String text) {
        // No guides, or an index outside them: nothing changes.
        if (this.segments == null || index < 0 || index >= this.segments.size()) {
            return;
        }
        GuideFormula formula = new GuideFormula();
        formula.parse(text);
        this.segments.set(index, formula);
        // With no document, no stored list, or a stored list too short for the index, only the
        // in-memory guide changes. The angles are not recomputed here; they follow on the next
        // rebuild.
        int ref = CellRangeUtils.lookupRef(super.others, 16387);
        if (this.document != null && CellRangeUtils.isValid(ref)) {
            String[] texts = (String[]) this.document.getObject(45, ref);
            if (texts != null && index < texts.length) {
                // The changed list is stored under a new index (appendSegments also adds its texts
                // as a new object), so a list other shapes share keeps its guide.
                texts = texts.clone();
                texts[index] = text;
                ref = this.document.addObject(45, (Object) texts);
                super.others = CellRangeUtils.setIntKeep(super.others, 16387, ref, false);
            }
        }
    }

    /** Whether the loader read the text-path entry for this geometry (setTextPathFlag). */
    @Override
    public boolean hasTextPath() {
        return this.textPathFlag;
    }
}
