package emo.drawing.shape;

import com.android.a.a.ag;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.e_2;

import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils;
import app.doors.AttributeTable;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DoorsBaseObject;
import app.doors.DoorsRecord;
import emo.graphics.ShapeFactory;
import app.shape.edit.CurveUtil;
import app.shape.edit.ShapeDrawer;
import emo.drawing.edit.TextFrame;
import emo.graphics.shape.BaseShape;
import emo.elbow.Connector2;
import emo.g.style.BulletAttrs;
import emo.g.style.CharAttrs;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.i.view.CellState;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.pg.animatic.AnimaticController;
import emo.style.FillPainter;
import emo.style.PictureObject;
import emo.system.link.paste.LinkHandler;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Base drawing object for a document. It stores attribute indices into the workbook's
 * AttributeTable, many transient caches with dirty flags, and child objects. Most fields are
 * transient, so only the non-transient ones survive serialization.
 */
public class ShapeObject
        extends DoorsBaseObject
        implements Disposable, Copyable,
        EditableObject, Serializable, Enumeration {

    /**
     * Static fields are shared by every instance, so one shape's use of them can affect another's.
     */
    protected static transient ArrayList sharedList;
    private static transient boolean sharedFlag;
    private static transient com.android.a.a.d.i scratchPath;
    private static transient com.android.a.a.d.i outlinePath;
    public transient int fillAttr;
    public transient int effectAttr;
    public transient int lineAttr;
    public transient int textAttr;
    public transient int paraAttr;
    public transient int groupAttr;
    protected transient boolean inPaint;
    transient int paintCount;
    public transient com.android.a.a.d.i clipPath;
    protected transient boolean clipValid;
    protected transient p.b boundsCache;
    protected transient p outerBounds;
    protected transient com.android.a.a.e.e image;
    public transient n anchorPoint;
    protected transient TextFrame textFrame;
    transient CellState cellState;
    transient Object userData;
    transient boolean moving;
    transient p oldBounds;
    protected transient boolean resized;
    private boolean locked;
    protected transient EditableObject[] selectedChildren;
    protected transient int selectIndex;
    transient boolean highlighted;
    protected transient ArrayList<Float> stopPositions;
    protected transient int[] cachedIndices;
    protected transient boolean indicesDirty;
    protected transient AnimaticController animation;
    public transient boolean animating;
    private transient boolean visited;
    private transient int[] segmentIndices;
    private transient boolean segmentsDirty;
    private transient n[] handlePoints;
    protected transient boolean dragging;
    transient double dragStartX;
    transient double dragStartY;
    protected transient float[] adjustValues;
    protected transient float[] oldAdjustValues;
    transient p dragBounds;
    transient boolean dragCopy;
    protected transient boolean rotating;
    public transient boolean previewMode;
    protected transient com.android.a.a.g lineColor;
    protected transient com.android.a.a.g fillColor;
    public transient boolean hiddenForPrint;
    transient boolean inCrop;
    transient boolean cropped;
    protected transient boolean textChanged;
    transient double[] scaleValues;
    transient com.android.a.a.e.e[] frameImages;
    transient boolean lockedAspect;
    transient boolean aspectChanged;
    protected transient EditableObject[] childObjects;
    private transient boolean hasShadow;
    private transient SolidObjectEditor contentObject;
    private transient LinkHandler linkHandler;
    private transient boolean linkUpdating;
    private transient int linkIndex;
    private transient e_2 cachedStroke;
    private transient n.b[] connectPoints;
    private transient int connectCount;
    private transient int glueIndex;
    private transient boolean glued;
    private transient EditableObject gluedTarget;
    private transient boolean autoSize;
    private transient boolean sizeChanged;
    private transient com.android.a.a.g shadowColor;
    private transient boolean shadowDirty;
    private transient byte[] rawData;
    private transient String objectName;
    private transient boolean nameChanged;
    private transient e_2 outlineStroke;
    private transient boolean strokeDirty;
    private transient int cropLeft;
    private transient int cropTop;
    private transient int cropRight;
    private transient int cropBottom;
    private transient int zOrder;
    private transient boolean zOrderDirty;
    private transient FillPainter handlers;
    private transient FillPainter listeners;
    private transient Vector observers;
    private transient boolean observing;
    private transient p textBounds;
    private boolean textVertical;
    private boolean wrapText;
    private transient boolean textDirty;
    private transient List<Integer> lineBreaks;
    private transient boolean breaksDirty;
    private transient com.android.a.a.g textColor;
    private transient com.android.a.a.g highlightColor;
    private transient com.android.a.a.g borderColor;
    private transient boolean colorsDirty;
    private transient double zoom;
    protected String shapeName;
    protected byte wrapType;
    protected float marginLeft;
    protected float marginTop;
    protected float marginRight;
    protected float marginBottom;
    public transient int arrowType;
    public transient int strokeAttr;
    private transient boolean suspended;
    private boolean autoFit;
    private transient float shapeStart;
    protected int mode;
    protected int shapeType;
    protected int fillMode;
    protected byte alignment;
    protected int typeCode;
    private int styleIndex;
    protected boolean mirrored;
    private int themeIndex;
    private transient int cachedThemeIndex;
    protected transient boolean dirtyLayout;
    protected transient boolean boundsDirty;
    transient double angle;
    transient boolean linked;
    private transient int cachedPath;
    private transient int pathIndex;
    private transient int startIndex;
    private transient int endIndex;
    private transient int groupIndex;
    transient int anchorCount;
    private transient boolean canMove;
    private transient boolean canResize;
    private transient boolean canRotate;
    private transient boolean borderFlag;
    protected transient boolean editing;
    private transient float pageX;
    private transient float pageY;
    private transient long oldOffset;
    private transient byte coordState;
    protected transient boolean editable;
    private transient boolean pendingUpdate;
    private transient boolean autoFitDone;
    private transient boolean shadowReady;
    transient boolean adjusted;
    transient int depth;
    protected transient boolean childDirty;
    protected transient boolean childDirtyCheck;
    private transient boolean embedded;
    public transient int layerIndex;
    public transient boolean printable;
    private transient boolean inGroup;
    private transient int altText;
    public transient int linkedIndex;
    private transient boolean cacheEnabled;
    public boolean alwaysShow;
    private boolean canFlip;
    private boolean flippable;
    protected transient DoorsRecord documentRef;
    protected transient AttributeTable attrSet;
    private transient boolean importing;

    /**
     * Every constructor repeats this same set of defaults. A new or changed default must be copied
     * into each of them, or objects will differ depending on how they were built.
     */
    public ShapeObject() {
        suspended = false;
        autoFit = false;
        // Float.MAX_VALUE starts above any real coordinate, so the first value compared against it
        // is smaller.
        shapeStart = Float.MAX_VALUE;
        mode = -1;
        shapeType = -1;
        fillMode = -1;
        alignment = -1;
        typeCode = -1;
        styleIndex = -1;
        mirrored = true;
        themeIndex = -1;
        cachedThemeIndex = -1;
        dirtyLayout = true;
        boundsDirty = true;
        angle = 1.0;
        linked = true;
        cachedPath = -1;
        pathIndex = -1;
        startIndex = -1;
        endIndex = -1;
        groupIndex = -1;
        anchorCount = -1;
        canMove = true;
        canResize = true;
        canRotate = true;
        borderFlag = true;
        editing = true;
        // NaN compares false to every number, including itself. Test for it with Float.isNaN, not
        // ==.
        pageX = Float.NaN;
        pageY = Float.NaN;
        oldOffset = -1L;
        coordState = 1;
        editable = true;
        pendingUpdate = true;
        autoFitDone = false;
        shadowReady = true;
        adjusted = true;
        depth = -1;
        childDirty = true;
        childDirtyCheck = true;
        embedded = true;
        // -2 is kept apart from the -1 used by the other index fields.
        layerIndex = -2;
        printable = true;
        inGroup = true;
        altText = -1;
        linkedIndex = -1;
        cacheEnabled = true;
        alwaysShow = true;
        canFlip = false;
        flippable = false;
    }

    public ShapeObject(DoorsRecord docIn, int shapeTypeIn) {
        // (shapeTypeIn ^ 2) == 0 holds only when shapeTypeIn is 2. That type gets fill style -1,
        // and every other type gets 1.
        this(docIn, shapeTypeIn, (shapeTypeIn ^ 2) == 0 ? -1 : 1);
    }

    public ShapeObject(DoorsRecord docIn, int shapeTypeIn, int fillStyleIn) {
        this(docIn, shapeTypeIn, fillStyleIn, null,
                MainApp.getInstance().getActiveMediator());
    }

    public ShapeObject(DoorsRecord docIn, int shapeTypeIn,
                       int fillStyleIn, int[] attrs,
                       EditorController controller) {
        this(docIn, shapeTypeIn, fillStyleIn, attrs, controller, false);
    }

    /**
     * The layout direction is applied before docIn is checked and stored, so setLayoutDirection
     * runs while documentRef and attrSet are still unset.
     */
    public ShapeObject(DoorsRecord docIn,
                       int shapeTypeIn,
                       int fillStyleIn,
                       int[] attrs,
                       EditorController controller,
                       int captionStyleIn) {
        suspended = false;
        autoFit = false;
        shapeStart = Float.MAX_VALUE;
        mode = -1;
        shapeType = -1;
        fillMode = -1;
        alignment = -1;
        typeCode = -1;
        styleIndex = -1;
        mirrored = true;
        themeIndex = -1;
        cachedThemeIndex = -1;
        dirtyLayout = true;
        boundsDirty = true;
        angle = 1.0;
        linked = true;
        cachedPath = -1;
        pathIndex = -1;
        startIndex = -1;
        endIndex = -1;
        groupIndex = -1;
        anchorCount = -1;
        canMove = true;
        canResize = true;
        canRotate = true;
        borderFlag = true;
        editing = true;
        pageX = Float.NaN;
        pageY = Float.NaN;
        oldOffset = -1L;
        coordState = 1;
        editable = true;
        pendingUpdate = true;
        autoFitDone = false;
        shadowReady = true;
        adjusted = true;
        depth = -1;
        childDirty = true;
        childDirtyCheck = true;
        embedded = true;
        layerIndex = -2;
        printable = true;
        inGroup = true;
        altText = -1;
        linkedIndex = -1;
        cacheEnabled = true;
        alwaysShow = true;
        canFlip = false;
        flippable = false;
        setLayoutDirection(captionStyleIn);
        assert docIn != null : "the sheet is none (new SolidObject)";

        documentRef = docIn;
        // The attribute table comes from the document's workbook. All later attribute lookups read
        // indices against this table.
        attrSet = docIn.getWorkbook().getAttributeTable();
        shapeType = shapeTypeIn;
        BaseShape shape = ShapeFactory.createShape(fillStyleIn);
        fillMode = shape.getType();
        this.refreshShapeType(shape);
        // Attributes are applied before the object is created and before defaults are filled in.
        // Defaults may therefore see the supplied attrs.
        this.applyAttrs(attrs, controller);
        this.createObject(controller, shapeTypeIn);
        this.applyDefaults(controller);
        if (shape != null) {
            shape.setDocument(docIn);
            this.refresh();
            // A template whose right edge lies left of its left edge turns on auto-fit. A bottom
            // above its top sets the visible flag in the same way.
            this.setAutoFit(shape.getRight() < shape.getLeft());
            this.setVisibleFlag(shape.getBottom() < shape.getTop());
        }

    }

    public ShapeObject(DoorsRecord docIn,
                       int shapeTypeIn,
                       int fillStyleIn,
                       int[] attrs,
                       EditorController controller,
                       boolean importingIn) {
        suspended = false;
        autoFit = false;
        shapeStart = Float.MAX_VALUE;
        mode = -1;
        shapeType = -1;
        fillMode = -1;
        alignment = -1;
        typeCode = -1;
        styleIndex = -1;
        mirrored = true;
        themeIndex = -1;
        cachedThemeIndex = -1;
        dirtyLayout = true;
        boundsDirty = true;
        angle = 1.0;
        linked = true;
        cachedPath = -1;
        pathIndex = -1;
        startIndex = -1;
        endIndex = -1;
        groupIndex = -1;
        anchorCount = -1;
        canMove = true;
        canResize = true;
        canRotate = true;
        borderFlag = true;
        editing = true;
        pageX = Float.NaN;
        pageY = Float.NaN;
        oldOffset = -1L;
        coordState = 1;
        editable = true;
        pendingUpdate = true;
        autoFitDone = false;
        shadowReady = true;
        adjusted = true;
        depth = -1;
        childDirty = true;
        childDirtyCheck = true;
        embedded = true;
        layerIndex = -2;
        printable = true;
        inGroup = true;
        altText = -1;
        linkedIndex = -1;
        cacheEnabled = true;
        alwaysShow = true;
        canFlip = false;
        flippable = false;
        assert docIn != null : "the sheet is none (new SolidObject)";

        documentRef = docIn;
        attrSet = docIn.getWorkbook().getAttributeTable();
        shapeType = shapeTypeIn;
        // The importing flag is set before any of the setup calls below, so they can see it.
        importing = importingIn;
        // A fill style of -1 means no template shape is created. fillMode still stores -1 in that
        // case.
        if (fillStyleIn != -1) {
            BaseShape created = ShapeFactory.createShape(fillStyleIn);
            // Arrow shapes drop the template's cached bounds before the shape type is refreshed
            // from it.
            if (this.isArrowShape()) {
                created.invalidateBounds();
            }

            this.refreshShapeType(created);
        }

        fillMode = fillStyleIn;
        this.applyAttrs(attrs, controller);
        this.createObject(controller, shapeTypeIn);
        this.applyDefaults(controller);
        // Here auto-fit and visibility come from the object's own paint bounds after setup, not
        // from the template.
        BaseShape shape = this.getPaintBounds();
        if (shape != null) {
            this.setAutoFit(shape.getRight() < shape.getLeft());
            this.setVisibleFlag(shape.getBottom() < shape.getTop());
        }

    }

    public ShapeObject(DoorsRecord docIn, int shapeTypeIn, BaseShape sourceIn, int[] attrs) {
        this(docIn, shapeTypeIn, sourceIn, attrs,
                MainApp.getInstance().getActiveMediator());
    }

    public ShapeObject(DoorsRecord docIn, int shapeTypeIn, BaseShape sourceIn,
                       int[] attrs, EditorController controller) {
        suspended = false;
        autoFit = false;
        shapeStart = Float.MAX_VALUE;
        mode = -1;
        shapeType = -1;
        fillMode = -1;
        alignment = -1;
        typeCode = -1;
        styleIndex = -1;
        mirrored = true;
        themeIndex = -1;
        cachedThemeIndex = -1;
        dirtyLayout = true;
        boundsDirty = true;
        angle = 1.0;
        linked = true;
        cachedPath = -1;
        pathIndex = -1;
        startIndex = -1;
        endIndex = -1;
        groupIndex = -1;
        anchorCount = -1;
        canMove = true;
        canResize = true;
        canRotate = true;
        borderFlag = true;
        editing = true;
        pageX = Float.NaN;
        pageY = Float.NaN;
        oldOffset = -1L;
        coordState = 1;
        editable = true;
        pendingUpdate = true;
        autoFitDone = false;
        shadowReady = true;
        adjusted = true;
        depth = -1;
        childDirty = true;
        childDirtyCheck = true;
        embedded = true;
        layerIndex = -2;
        printable = true;
        inGroup = true;
        altText = -1;
        linkedIndex = -1;
        cacheEnabled = true;
        alwaysShow = true;
        canFlip = false;
        flippable = false;
        assert docIn != null : "the sheet is none (new SolidObject)";

        documentRef = docIn;
        attrSet = docIn.getWorkbook().getAttributeTable();
        shapeType = shapeTypeIn;
        fillMode = sourceIn.getType();
        this.refreshShapeType(sourceIn);
        this.applyAttrs(attrs, controller);
        this.createObject(controller, shapeTypeIn);
        this.applyDefaults(controller);
        if (sourceIn != null) {
            sourceIn.setDocument(docIn);
            this.refresh();
            this.setAutoFit(sourceIn.getRight() < sourceIn.getLeft());
            this.setVisibleFlag(sourceIn.getBottom() < sourceIn.getTop());
        }

    }

    public ShapeObject(DoorsRecord docIn, SolidObjectEditor contentIn, int fillStyleIn, int[] attrs) {
        this(docIn, contentIn, fillStyleIn, attrs,
                MainApp.getInstance().getActiveMediator());
    }

    public ShapeObject(DoorsRecord docIn, SolidObjectEditor contentIn,
                       int fillStyleIn, int[] attrs, EditorController controller) {
        suspended = false;
        autoFit = false;
        shapeStart = Float.MAX_VALUE;
        mode = -1;
        shapeType = -1;
        fillMode = -1;
        alignment = -1;
        typeCode = -1;
        styleIndex = -1;
        mirrored = true;
        themeIndex = -1;
        cachedThemeIndex = -1;
        dirtyLayout = true;
        boundsDirty = true;
        angle = 1.0;
        linked = true;
        cachedPath = -1;
        pathIndex = -1;
        startIndex = -1;
        endIndex = -1;
        groupIndex = -1;
        anchorCount = -1;
        canMove = true;
        canResize = true;
        canRotate = true;
        borderFlag = true;
        editing = true;
        pageX = Float.NaN;
        pageY = Float.NaN;
        oldOffset = -1L;
        coordState = 1;
        editable = true;
        pendingUpdate = true;
        autoFitDone = false;
        shadowReady = true;
        adjusted = true;
        depth = -1;
        childDirty = true;
        childDirtyCheck = true;
        embedded = true;
        layerIndex = -2;
        printable = true;
        inGroup = true;
        altText = -1;
        linkedIndex = -1;
        cacheEnabled = true;
        alwaysShow = true;
        canFlip = false;
        flippable = false;
        assert docIn != null : "the sheet is none (new SolidObject)";

        documentRef = docIn;
        attrSet = docIn.getWorkbook().getAttributeTable();
        shapeType = contentIn.getContentType();
        fillMode = fillStyleIn;
        if (fillStyleIn != -1) {
            this.refreshShapeType(ShapeFactory.createShape(fillStyleIn));
        }

        this.applyAttrs(attrs, controller);
        // The content is bound first and then given a back reference to this object. Both happen
        // before defaults are applied, so defaults can reach the content.
        this.bindContent(contentIn);
        contentIn.setSolidObject(this);
        this.applyDefaults(controller);
        int contentType = contentIn.getContentType();
        // Content types 3 and 17 read flag attribute 268435479 twice. The handler set read uses
        // lineAttr, and the listener set read uses arrowType. Each read defaults to false when the
        // attribute is absent.
        if (contentType == 3 || contentType == 17) {
            this.setAutoFit(this.getHandlerSet().getBooleanAttr(attrSet, 268435479, lineAttr, false));
            this.setLocked3(this.getListenerSet().getBooleanAttr(attrSet, 268435479, arrowType, false));
        }

        // Content types 5 and 6 always start with border style 1.
        if (contentType == 5 || contentType == 6) {
            this.setBorderStyle(1);
        }

    }

    public ShapeObject(DoorsRecord docIn, SolidObjectEditor contentIn,
                       boolean importing, EditorController controller) {
        // Uses fill style 1 and no attributes. importing is assigned only after the full
        // constructor has run, so setup inside it sees importing as false.
        this(docIn, contentIn, 1, null, controller);
        this.importing = importing;
    }

    // Rotates the given shape around the child's center by the child's rotation angle.
    private final ag layoutChild(EditableObject child, ag source) {
        ag result = source;
        float rotation = child.getRotation();
        if (rotation != 0.0F) {
            BaseShape childShape = child.getPaintBounds();
            n center = childShape.getCenter();
            // Converts degrees to radians. For example, 90 degrees becomes about 1.5708.
            float radians = (float) (rotation * 0.017453292519943295);
            // Only type-20 children that are not pinned rotate about their center shifted by the
            // owner's offset at (1.0, 1.0). All other children rotate about their own center.
            if (child.getContentType() != 20 || childShape.isPinned()) {
                result = ShapeUtils.transformShape(center.a(), center.b(), radians, result);
                return result;
            }

            n offset = ((EditableObject) child.getOwner()).getOffsetAt(1.0, 1.0, null);
            result = ShapeUtils.transformShape(center.a() + offset.a(), center.b() + offset.b(), radians, source);
        }

        return result;
    }

    /**
     * When the state is not 1, the center of the paint bounds is returned. Otherwise a point
     * inside the half-open rectangle [left, right) x [top, bottom) yields (-1, -1). A point
     * outside yields a corner of the rectangle.
     */
    private n buildMatrix(float x, float y, float left,
                          float top, float right, float bottom) {
        if (this.getState() != 1) {
            return this.getPaintBounds().getCenter();
        } else {
            float pointX;
            float pointY;
            if (x >= left && y >= top && x < right && y < bottom) {
                pointX = -1.0F;
                pointY = -1.0F;
            } else if (left > x) {
                pointX = left;
                pointY = top;
            } else if (bottom > y) {
                pointX = right;
                pointY = top;
            } else {
                pointX = right;
                pointY = bottom;
            }

            return new n.b(pointX, pointY);
        }
    }

    // Unions the outline, stroke, effect and child bounds into the given rectangle.
    private p.b computeBounds(int kind, p.b boundsRect) {
        p.b paintRect;
        // A rectangle passed in by the caller is filled and returned, which avoids an allocation.
        // Passing null makes a new one.
        if (boundsRect == null) {
            paintRect = new p.b();
        } else {
            paintRect = boundsRect;
        }

        p.b result;
        // A cached layout skips all of the geometry below. Only the cached bounds and the
        // transform for kind are used.
        if (CurveUtil.isCachedLayout(this)) {
            p.b cached = this.getLayoutCache().b();
            paintRect.b(cached);
            result = applyTransform(cached, this, kind, paintRect);
        } else {
            BaseShape shape = this.getPaintBounds();
            boolean graphic = ShapeHelper.isGraphicTypeChecked(this.fillMode, false, true);
            ag fillShape;
            ag shadowShape;
            if (shape != null && shape.hasInsets()) {
                fillShape = this.transform(shape.getFillPaint(this));
                shadowShape = this.transform(shape.getShadow());
            } else {
                fillShape = null;
                shadowShape = null;
            }

            ag outline;
            com.android.a.a.d.i extraPath;
            if (!graphic) {
                outline = this.getTransform();
                extraPath = null;
            } else {
                outline = this.transform(shape.getRenderShape());
                // Only connectors collect extra geometry: their box when not visible, plus the
                // fill and shadow paths. These are added later so connector ends and decorations
                // count toward the bounds.
                if (shape instanceof Connector2) {
                    if (!((Connector2) shape).isVisible2()) {
                        extraPath = new com.android.a.a.d.i();
                        extraPath.a(this.transform((ag) this.getBounds3(false)), false);
                    } else {
                        extraPath = null;
                    }

                    if (fillShape != null) {
                        if (extraPath == null) {
                            extraPath = new com.android.a.a.d.i();
                        }

                        extraPath.a(fillShape, false);
                    }

                    if (shadowShape != null) {
                        if (extraPath == null) {
                            extraPath = new com.android.a.a.d.i();
                        }

                        extraPath.a(shadowShape, false);
                    }
                } else {
                    extraPath = null;
                }
            }

            boolean empty;
            if (outline != null) {
                p bounds = outline.getBounds2D();
                // An outline with all-zero bounds counts as empty. Non-graphic shapes fall back to
                // their transformed box and return at once with boundsDirty cleared. This early
                // return skips the stroke, effect, child and inset steps.
                if (bounds.a() == 0.0 && bounds.b() == 0.0 &&
                        bounds.d() == 0.0 && bounds.c() == 0.0) {
                    if (!graphic) {
                        paintRect.b(this.transform((ag) this.getBounds3(false)).getBounds2D());
                        this.boundsDirty = false;
                        return paintRect;
                    }

                    paintRect.b(extraPath != null ? extraPath.getBounds2D() :
                            this.transform((ag) this.getBounds3(false)).getBounds2D());
                    // Empty graphic shapes use the extra path or the box instead. The stroke and
                    // effect expansion of the outline is skipped for them.
                    empty = true;
                } else {
                    double width = bounds.d();
                    double height = bounds.c();
                    // Zero-sized sides are widened to one unit so the rectangle is not empty.
                    if (width == 0.0 || height == 0.0) {
                        // A line of width 0 and height 50 becomes 1 by 50, so later unions do not
                        // treat it as empty.
                        double fixedWidth = width == 0.0 ? 1.0 : width;
                        double fixedHeight = height == 0.0 ? 1.0 : height;
                        bounds.b(bounds.a(), bounds.b(), fixedWidth, fixedHeight);
                    }

                    paintRect.b(bounds);
                    empty = false;
                }

                if (extraPath != null && !empty) {
                    paintRect.c(extraPath.getBounds2D());
                }
            } else {
                empty = false;
            }

            // State 19, or a text offset on either axis, adds the shape's box so text placed
            // outside the outline is still covered.
            if (this.getState() == 19 || shape != null &&
                    (shape.getTextLeft() != 0.0F || shape.getTextTop() != 0.0F)) {
                paintRect.c(this.transform((ag) this.getBounds3(false)).getBounds2D());
            }

            // Converts the bullet-size value by 4/3. For example, 3 becomes 4.
            double strokeWidth =
                    BulletAttrs.getBulletSize(attrSet, this.getStrokeAttrType(), strokeAttr) * 4.0F / 3.0F;
            if (this.getContentObject() instanceof PictureObject) {
                // Pictures get at least one dp of margin. Wider values are doubled plus one, so 2
                // becomes 5.
                if (strokeWidth < 1.5) {
                    strokeWidth = MeasureUtil.dpToPx(MainTool.getContext(), 1.0F);
                } else {
                    strokeWidth = strokeWidth * 2.0 + 1.0;
                }
            }

            // The stroke width is counted only when isFillTransparent returns true for the border
            // attribute. Otherwise it contributes nothing.
            if (!FillAttrKit.isFillTransparent(attrSet, this.getBorderAttrType(), lineAttr)) {
                strokeWidth = 0.0;
            }

            e_2 stroke;
            // Strokes of 2 or less are ignored, so thin outlines do not grow the bounds.
            if (strokeWidth > 2.0) {
                stroke = new e_2((float) strokeWidth);
            } else {
                stroke = null;
            }

            if (!graphic) {
                if (fillShape != null) {
                    paintRect.c((stroke != null ? stroke.a(fillShape) : fillShape).getBounds2D());
                }

                // A shadow whose bounds equal EMPTY_BOUNDS is left out, so it cannot pull the
                // rectangle toward the origin.
                if (shadowShape != null &&
                        !shadowShape.getBounds().equals(ShapeHelper.EMPTY_BOUNDS)) {
                    paintRect.c((stroke != null ? stroke.a(shadowShape) : shadowShape).getBounds2D());
                }
            } else if (extraPath != null) {
                paintRect.c((stroke != null ? stroke.a(extraPath) : extraPath).getBounds2D());
            }

            // Effect shapes are built only from a non-empty outline, and from the extra path when
            // there is one. Each shape is added both plain and stroked.
            if (CurveUtil.hasEffect(this, CharAttrs.getCharStyle(attrSet, this.getEffectAttrType(), effectAttr))) {
                ag[] effectShapes;
                if (!empty) {
                    effectShapes = ShapeDrawer.getInstance().buildShapes(this, outline);
                } else {
                    effectShapes = null;
                }

                if (effectShapes != null) {
                    for (int index = 0; index < effectShapes.length; index++) {
                        paintRect.c(effectShapes[index].getBounds2D());
                        if (stroke != null) {
                            paintRect.c(stroke.a(effectShapes[index]).getBounds2D());
                        }
                    }
                }

                if (extraPath != null) {
                    // buildShapes is given a path object. Anything that is not one is wrapped
                    // first.
                    ag[] pathShapes = ShapeDrawer.getInstance().buildShapes(this,
                            !(extraPath instanceof com.android.a.a.d.i)
                                    ? new com.android.a.a.d.i(extraPath) : extraPath);
                    if (pathShapes != null) {
                        for (int index = 0; index < pathShapes.length; index++) {
                            paintRect.c(pathShapes[index].getBounds2D());
                            if (stroke != null) {
                                paintRect.c(stroke.a(pathShapes[index]).getBounds2D());
                            }
                        }
                    }
                }
            }

            // The transform for kind is applied to the outline before the stroked outline is
            // added. The stroke expansion is therefore not passed through that transform.
            result = applyTransform(outline, this, kind, paintRect);
            if (stroke != null && outline != null && !empty) {
                result.c(stroke.a(outline).getBounds2D());
            }
        }

        // The dirty flag is cleared before the text, child and inset additions. Those are
        // recomputed on every call regardless of the flag.
        this.boundsDirty = false;
        // Kind 5 leaves out text bounds and content geometry. Kind 2 also leaves out content
        // geometry.
        if (kind != 5) {
            if (this.isEditingText()) {
                result.c(this.getPathBounds());
            } else if (kind != 2 && ShapeUtils.isSimpleShape(this)
                    && this.getContentObject() != null) {
                ag geometry = this.getShapeGeometry();
                if (geometry != null) {
                    result.c(geometry.getBounds2D());
                }
            }
        }

        // Children are included only for kinds below 4, only when there is no bound editor, and
        // never for content type 13. Each child supplies its own bounds for the same kind.
        if (kind < 4 && this.getBoundEditor() == null && this.getContentType() != 13) {
            int[] children = this.getPathPoints();
            if (children != null) {
                // Iterates from last to first. Child entries that resolve to null are skipped.
                for (int index = children.length - 1; index >= 0; index--) {
                    EditableObject child = this.getChildAt(children[index]);
                    if (child != null) {
                        result.c(child.getBounds(kind));
                    }
                }
            }
        }

        // Content type 30 grows the result by four scaled insets. For example, with a left of 2
        // and a right of 3 after scaling, x drops by 2 and the width grows by 5, so the right edge
        // moves out by 3. Top and bottom work the same way on y and the height.
        if (this.getContentType() == 30) {
            float left = this.getOffsetX2() * MeasureUtil.pixelsPerPoint;
            float right = this.getOffsetY2() * MeasureUtil.pixelsPerPoint;
            float top = this.getLeftInset2() * MeasureUtil.pixelsPerPoint;
            float bottom = this.getTopInset2() * MeasureUtil.pixelsPerPoint;
            result.a -= left;
            result.b -= top;
            result.c += right + left;
            result.d += bottom + top;
        }

        return result;
    }

}
