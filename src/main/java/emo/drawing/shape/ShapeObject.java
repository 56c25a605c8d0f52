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
import emo.drawing.model.ShapeModel;
import emo.elbow.Connector2;
import emo.elbow.LineShape;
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
import com.android.a.a.g;
import com.android.a.a.q;
import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.d.a;
import com.java.awt.TexturePaint;
import emo.layout.ColorHelper;
import emo.commonkit.ChartAttributes;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.media.MediaObject;
import emo.commonkit.media.PictureMedia;
import emo.commonkit.media.PlayableMedia;
import app.doors.CellRangeUtils;
import app.doors.DoorsRecord; // the DocumentObject of documentRef (joined)
import emo.doors.object.NamedDoorsObject;
import emo.drawing.attribute.EffectAttributes;
import emo.drawing.attribute.ShadowAttributes;
import emo.editor.effect.EffectInfo;
import app.shape.edit.ShadowEffect;
import emo.drawing.model.ShapeModel;
import emo.elbow.ShapeSegment;
import emo.editor.state.EditInfo;
import app.table.model.TableModel;
import app.table.view.node.TableView;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.i.i.layout.RootView;
import emo.extension.content.ExtendedContent;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.control.STWordCache;
import emo.style.BasicContent;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import com.android.a.a.d_2;
import emo.commonkit.ShapeUtils2;
import emo.shape.TextArtShape;
import app.shape.edit.AnchorTool;
import app.shape.edit.ElementStyle;
import app.shape.edit.ShapeFlags;
import emo.drawing.model.HeadNode;
import emo.drawing.model.ShapeModel;
import emo.editor.control.ViewController;
import emo.editor.control.ViewController;
import emo.gradient.GradientSpec;
import emo.image.ShapePaints;
import com.android.a.a.d.i;
import com.android.a.a.e.e;
import app.doors.DoorsObject;
import emo.doors.settings.AppSettings;
import app.shape.edit.LayoutHelper;
import emo.graphics.shape.animation.AnimationObject;
import emo.ebeans.methods.DataSource;
import emo.pg.animatic.ShapeAdjuster;
import emo.system.link.paste.LinkOptions;
import emo.commonkit.ShadowHelper;
import emo.drawing.model.ShapeModel;
import emo.ebeans.DisplayInfo;
import emo.editor.event.ChangeRecord;
import emo.ofd.control.OUtilities;
import emo.simpletext.control.ContentTypeUtil;
import com.android.a.a.af;
import emo.commonkit.image.EnhancedEffectImageLib;
import app.shape.edit.CellFrame;
import emo.style2.ColorScheme;
import app.wp.control.TextObject;
import com.android.a.a.ah;
import emo.commonkit.ColorUtil;
import emo.gradient.ExtendedGradientSpec;
import emo.art.PathPainter;
import emo.commonkit.AttrHelper;
import emo.commonkit.FocusTypes;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.image.ImageRenderer;
import emo.commonkit.ink.InkObject;
import app.shape.edit.OrgChartEditor;
import emo.i.view.CellState; // the ShapeOwner of owner (joined)
import emo.drawing.model.ShapeModel;
import app.layout.AutoFit;
import emo.drawing.path.PathShape;
import emo.ebeans.ThemeColors;
import emo.api.chart.ChartElement;
import emo.editor.effect.EffectContext;
import emo.style.BorderedContent;
import emo.attr.ShapeStyleAttr;
import emo.system.link.paste.PasteLinkUtil;
import app.shape.edit.CurveUtil;
import emo.drawing.attr.LineAttrs;
import app.shape.edit.CanvasLayout;
import emo.commonkit.ink.ShapeFrame;
import emo.drawing.model.CurveModel;
import emo.drawing.model.PathFactory;
import emo.drawing.model.connector.ConnectorModel;
import emo.autosave.DocumentSaver;
import emo.image.ShapePaints;
import emo.main.YozoApplication;
import emo.presentation.view.PresentationController;
import emo.render.stroke.StrokeFactory;
import emo.style2.ShapeStyle;
import java.io.File;
import emo.commonkit.image.ImageKit;
import emo.drawing.model.ShapeModel;
import emo.drawing.bounds.impl.AdjustableBounds;
import emo.main.SystemConfig;
import emo.ss.embed.EmbedTable;
import emo.commonkit.ShapeUtils2;
import app.doors.DoorsDocument;
import app.doors.Host;
import emo.elbow.ElbowConnector;
import com.android.a.a.e.ap;
import emo.commonkit.AttributeAccess;
import emo.commonkit.DrawModes;
import emo.commonkit.LayerAttributes;
import emo.commonkit.font.FontGraphics;
import emo.drawing.attr.LineAttributes;
import emo.drawing.attr.StyleAttributes;
import emo.drawing.model.PathShapeData;
import emo.drawing.model.effect.EffectShapeData;
import emo.drawing.util.BackdropPainter;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutInfo;
import emo.form.control.FormControl;
import emo.style.PictureObject;
import emo.wp.model.AuxSheetUtil;
import com.android.a.a.x;
import emo.commonkit.CellTextUtil;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import emo.gui.control.ControlState;
import emo.drawing.model.ShapeModel;
import emo.book.model.SheetView;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.AttrKit;
import emo.drawing.formula.FormulaObject;
import emo.doors.codec.ByteBuf;
import emo.doors.codec.ArrayCodec;
import app.shape.edit.OverlayPainter;
import emo.resource.slide.MasterStrings;

/**
 * Base drawing object for a document. It stores attribute indices into the workbook's
 * AttributeTable, many transient caches with dirty flags, and child objects. Most fields are
 * transient, so only the non-transient ones survive serialization.
 */
public class ShapeObject
        extends DoorsBaseObject
        implements Disposable, Copyable,
        EditableObject, Serializable, Enumeration, LineShape {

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
    transient p oldBounds;
    protected transient boolean resized;
    private boolean locked;
    protected transient EditableObject[] selectedChildren;
    protected transient int selectIndex;
    transient boolean highlighted;
    protected transient ArrayList<Float> stopPositions;
    protected transient int[] cachedIndices;
    protected transient boolean indicesDirty;
    protected transient ShapeAdjuster animation;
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
    private transient boolean linkUpdating;
    private transient int linkIndex;
    private transient e_2 cachedStroke;
    private transient n.b[] connectPoints;
    private transient int connectCount;
    private transient int glueIndex;
    private transient boolean glued;
    private transient EditableObject gluedTarget;
    private transient boolean autoSize;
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
    // whether the shape is a handwritten (ink) annotation, and whether that annotation is hidden
    private boolean inkAnnotation;
    private boolean inkHidden;
    // the wrap polygon as x, y pairs in 1/216 units of the shape (null: none)
    private float[] wrapPolygon;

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
        attrSet = docIn.getAttributeTable();
        shapeType = shapeTypeIn;
        ShapeModel shape = ShapeFactory.createShape(fillStyleIn);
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
        attrSet = docIn.getAttributeTable();
        shapeType = shapeTypeIn;
        // The importing flag is set before any of the setup calls below, so they can see it.
        importing = importingIn;
        // A fill style of -1 means no template shape is created. fillMode still stores -1 in that
        // case.
        if (fillStyleIn != -1) {
            ShapeModel created = ShapeFactory.createShape(fillStyleIn);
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
        ShapeModel shape = this.getPaintBounds();
        if (shape != null) {
            this.setAutoFit(shape.getRight() < shape.getLeft());
            this.setVisibleFlag(shape.getBottom() < shape.getTop());
        }

    }

    public ShapeObject(DoorsRecord docIn, int shapeTypeIn, ShapeModel sourceIn, int[] attrs) {
        this(docIn, shapeTypeIn, sourceIn, attrs,
                MainApp.getInstance().getActiveMediator());
    }

    public ShapeObject(DoorsRecord docIn, int shapeTypeIn, ShapeModel sourceIn,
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
        attrSet = docIn.getAttributeTable();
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
        attrSet = docIn.getAttributeTable();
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
        // attrC (the line fill row), and the listener set read uses arrowType. Each read defaults to false when the
        // attribute is absent.
        if (contentType == 3 || contentType == 17) {
            this.setAutoFit(this.getHandlerSet().getBooleanAttr(attrSet, 268435479, attrC, false));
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
            ShapeModel childShape = child.getPaintBounds();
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

    /** The area of the given kind (see computeBounds) as a shape, for clip and hit tests. */
    @Override
    public ag getShape(int kind) {
        return computeBounds(kind);
    }

    /** The bounds of the given kind in a new rectangle. */
    private p.b computeBounds(int kind) {
        return computeBounds(kind, null);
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
            ShapeModel shape = this.getPaintBounds();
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
                    BulletAttrs.getBulletSize(attrSet, this.getStrokeAttrType(), attrY) * 4.0F / 3.0F;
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
            if (!FillAttrKit.isFillTransparent(attrSet, this.getBorderAttrType(), attrC)) {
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
            if (CurveUtil.hasEffect(this, CharAttrs.getCharStyle(attrSet, this.getShadowAttrType(), attrB))) { // choice: the shadow style (-444) of the shadow row attrB in its column 268435481, as SelectionAttrs reads getCharStyle(getTypeCodeE(), getBottomIndex())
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
                ag geometry = this.getOutlineShape();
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

    public transient int rowIndex;
    public transient int columnIndex;
    public transient int pageIndex;
    protected transient com.android.a.a.d.p.b cachedBounds;
    public transient com.android.a.a.d.n origin2;
    protected transient EffectInfo effectInfo;
    transient EditInfo editInfo;
    transient boolean dirtyFlag;
    protected transient boolean clipped;
    protected transient ArrayList<Float> polygonPoints;
    protected transient int[] recordCoords;
    private transient boolean layoutLocked;
    protected transient boolean selected;
    transient com.android.a.a.d.p geometry;
    protected transient boolean hidden;
    protected transient com.android.a.a.g fillPaint;
    transient double[] coords;
    private transient com.android.a.a.d.n.b[] cachedPaths;
    private transient FillPainter clickHandler;
    private transient com.android.a.a.g fillFront;
    private transient com.android.a.a.g fillEnd;
    private transient com.android.a.a.g fillBack;
    protected float cachedHalfWidth;
    protected float cachedHalfHeight;
    protected float cachedX;
    protected float cachedY;
    public transient int sequenceIndex;
    private boolean levelLocked;
    protected byte flags;
    private int auxType;
    private transient int bottomIndex;
    private transient boolean autoFitSuspended;
    protected transient boolean autoLayout;

    /** Whether the shape is laid out automatically (as ObjectContainer keeps it for its canvas). */
    public boolean isAutoLayout() {
        return autoLayout;
    }

    /** Turns automatic layout of the shape on or off (read by isAutoLayout). */
    public void setAutoLayout(boolean autoLayout) {
        this.autoLayout = autoLayout;
    }

    /**
     * Adds the bounds of the glow, shadow and reflection of the shape to the given rectangle.
     * Mode 6 leaves the effects out.
     */
    private static com.android.a.a.d.p.b applyTransform(com.android.a.a.ag shape, ShapeObject shapeObject, int i, com.android.a.a.d.p.b floatRect) {
        com.android.a.a.d.p.b floatRect2;
        // A null rectangle yields a fresh one; otherwise the given rectangle is grown in place and
        // returned.
        if (floatRect == null) {
            floatRect2 = new com.android.a.a.d.p.b();
        } else {
            floatRect2 = floatRect;
        }
        AttributeTable page = shapeObject.getPage();
        int glowRef = shapeObject.getAttrType2();
        int glowLevel = shapeObject.getAttrF();
        int glowType = EffectAttributes.getGlowType(page, glowRef, glowLevel);
        ShadowEffect shadowHandler = null;
        com.android.a.a.ag shape2;
        if (glowType == 1 && i != 6) {
            int transparency = EffectAttributes.getGlowTransparency(page, glowRef, glowLevel);
            float size = EffectAttributes.getGlowSize(page, glowRef, glowLevel) * MeasureUtil.pixelsPerPoint;
            // A glow of at most one pixel or one that is fully transparent adds nothing visible,
            // so the bounds and the shape used by the shadow stay unchanged.
            if (size > 1.0F && transparency != 100) {
                // A stroke of twice the glow size reaches the glow size past the outline on each
                // side, so a 3 pt glow adds 3 pt (in pixels) all round.
                shape2 = new com.android.a.a.e_2(size * 2.0F).createStrokedShape(shape);
                floatRect2.add(shape2.getBounds2D());
            } else {
                shape2 = shape;
            }
        } else {
            shape2 = shape;
        }

        int shadowRef = shapeObject.getTypeCodeE();
        int shadowLevel = shapeObject.getBottomIndex();
        int shadowType = ShadowAttributes.getShadowType(page, shadowRef, shadowLevel);
        if (shadowType == 1 && i != 6) {
            int shadowStyle = ShadowAttributes.getShadowStyle(page, shadowRef, shadowLevel);
            com.android.a.a.g shadowColor = ShadowAttributes.getShadowColor(page, shadowRef, shadowLevel);
            int shadowTransparency = ShadowAttributes.getShadowTransparency(page, shadowRef, shadowLevel);
            float scaleX = ShadowAttributes.getShadowScaleX(page, shadowRef, shadowLevel);
            float scaleY = ShadowAttributes.getShadowScaleY(page, shadowRef, shadowLevel);
            float skewX = ShadowAttributes.getShadowSkewX(page, shadowRef, shadowLevel);
            float skewY = ShadowAttributes.getShadowSkewY(page, shadowRef, shadowLevel);
            float angle = ShadowAttributes.getShadowAngle(page, shadowRef, shadowLevel);
            float distance = ShadowAttributes.getShadowDistance(page, shadowRef, shadowLevel)
                    * MeasureUtil.pixelsPerPoint;
            float blur = ShadowAttributes.getShadowBlur(page, shadowRef, shadowLevel)
                    * MeasureUtil.pixelsPerPoint;
            shadowHandler = new ShadowEffect();
            shadowHandler.setGradientParams(shadowType, shadowStyle, shadowColor, shadowTransparency,
                    scaleX, scaleY, skewX, skewY, blur, angle, distance);
            // The shadow and reflection are measured on the glow-stroked shape when a glow
            // applies, so their bounds include the glow as well.
            com.android.a.a.d.a transform2D = shadowHandler.buildOffsetTransform(shape2, true);
            if (transform2D != null) {
                com.android.a.a.d.p shadowBounds2D = transform2D.createTransformedShape(shape2).getBounds2D();
                double x = shadowBounds2D.getX();
                // The shadow is grown by the blur on every side: half the blur is taken off x and
                // y and the full blur added to width and height, so a blur of 4 px moves the edge
                // 2 px out on each side.
                double halfBlur = blur / 2.0F;
                double y = shadowBounds2D.getY() - halfBlur;
                double width = shadowBounds2D.getWidth();
                double grow = blur;
                shadowBounds2D.setRect(x - halfBlur, y, width + grow, shadowBounds2D.getHeight() + grow);
                floatRect2.add(shadowBounds2D);
            }
        }

        int reflectionRef = shapeObject.getTypeCodeG();
        int reflectionLevel = shapeObject.getAttrE();
        int reflectionType = EffectAttributes.getReflectionType(page, reflectionRef, reflectionLevel);
        if (reflectionType == 1 && i != 6) {
            int reflectionStyle = EffectAttributes.getReflectionStyle(page, reflectionRef, reflectionLevel);
            float reflectionTransparency = EffectAttributes.getReflectionTransparency(page, reflectionRef, reflectionLevel);
            float reflectionDistance = EffectAttributes.getReflectionDistance(page, reflectionRef,
                    reflectionLevel) * MeasureUtil.pixelsPerPoint;
            float reflectionSize = EffectAttributes.getReflectionSize(page,
                    reflectionRef, reflectionLevel) * MeasureUtil.pixelsPerPoint;
            // One effect object serves both shadow and reflection; it is created here only when no
            // shadow set it up.
            if (shadowHandler == null) {
                shadowHandler = new ShadowEffect();
            }
            shadowHandler.setShadowStyle(reflectionType, reflectionStyle, reflectionTransparency,
                    reflectionDistance, reflectionSize);
            floatRect2.add(shadowHandler.buildTransform(shape2, true)
                    .createTransformedShape(shape2).getBounds2D());
        }
        return floatRect2;
    }

    private void applyFlip(double deltaX, double deltaY) {
        // Flip tracking applies only to clipped shapes that are not bound to an editor and not
        // marked dirty.
        if (!this.clipped || getBoundEditor() != null || this.dirty)
            return;
        boolean flipH = isFlagH();
        boolean flipV = isFlagI();
        boolean flag = false;
        if (deltaX != 0.0D) {
            // A negative drag extent means the shape now runs the other way on that axis; only a
            // change against the current flip state toggles it.
            boolean newFlip = (deltaX < 0.0D);
            if (newFlip != flipH) {
                setAutoFit(!flipH);
                flag = true;
            }
        }
        if (deltaY != 0.0D) {
            boolean newFlip = (deltaY < 0.0D);
            if (newFlip != flipV) {
                setVisibleFlag(!flipV);
                flag = true;
            }
        }
        // Nothing changed, so no repaint is needed.
        if (!flag)
            return;
        if (isGroup()) {
            EditableObject[] array = getChildren2();
            if (array == null)
                return;
            for (int i = 0, len2 = array.length; i < len2; i++) {
                int fillRef = array[i].getTypeCodeB();
                int lineRef = array[i].getLevelValue();
                // Only children with a transparent fill and no fill effect are repainted here,
                // since their look depends on what lies beneath.
                if (FillAttrKit.isFillTransparent(this.attrSet, fillRef, lineRef)) {
                    int texture = FillAttrKit.getFillEffectIndex(this.attrSet, fillRef, lineRef);
                    if ((texture == 0) && (array[i].getPaintBounds().isPrintable()))
                        array[i].getListenerSet().invalidate();
                }
            }
        } else {
            int fillRef = getTypeCodeB();
            int lineRef = getLevelValue();
            if (FillAttrKit.isFillTransparent(this.attrSet, fillRef, lineRef)) {
                int texture = FillAttrKit.getFillEffectIndex(this.attrSet, fillRef, lineRef);
                if ((texture == 0) && (getPaintBounds().isPrintable()))
                    this.clickHandler.invalidate();
            }
        }
    }

    private void drawShapeParts(com.android.a.a.q g, int mode, int fillRef, int lineRef, int paintMode, ShapeSegment[] parts, boolean gray, boolean colorKept, com.android.a.a.ag[] partsGeom, boolean mirror) {
        if (mode == 0 || parts == null || partsGeom == null) {
            return;
        }
        com.android.a.a.g color = this.fillPaint;
        // A preset fill colour takes precedence; otherwise the fill is built from the attributes,
        // and a null result means nothing is drawn.
        if (color == null) {
            // choice: FillPainter.getLineColor, its cached (scheme, colour mode, fill mode) colour reader
            color = getListenerSet().getLineColor(this.attrSet, fillRef, lineRef,
                    getEditInfo() == null ? null : getEditInfo().getColorScheme(), paintMode, 1);
            if (color == null) {
                return;
            }
            int alpha = FillAttrKit.getFillAlphaValue(this.attrSet, fillRef, lineRef);
            // Alpha is a transparency percentage: 25 gives an opacity of (100 - 25) / 100 * 255 =
            // 191.
            if (alpha != 0 && color != null) {
                color = ConstantPool.colorFromArgb(color.getRed(), color.getGreen(), color.getBlue(), (int) ((100 - alpha) / 100.0F * 255.0F));
            }
        }
        // Only the first mode parts are drawn, so mode must not exceed the length of parts or
        // partsGeom.
        for (int i = 0; i < mode; i++) {
            if (parts[i].isDrawable()) {
                com.android.a.a.aa paint = parts[i].createPaint(color);
                // Parts are turned gray only when gray output is asked for and the colour is not
                // to be kept.
                if (gray && !colorKept) {
                    paint = ColorHelper.toGrayscale(paint);
                }
                g.setPaint(paint);
                ShapeHelper.fillShape(g, -1, paint, partsGeom[i], mirror, false);
            }
        }
    }

    private void drawShapeWith(com.android.a.a.q graphics2, int paintMode, com.android.a.a.aa fill, com.android.a.a.ag shape, boolean mirror, boolean isSdv, ShapeModel shapeData, boolean flipAware, boolean preview) {
        if (fill == null) {
            return;
        }
        // Paint modes 2 and -1, callers that ignore flips, and printable texture fills in mode 0
        // are filled as they are, without mirroring the paint.
        if (!flipAware || paintMode == 2 || paintMode == -1 || (paintMode == 0 && shapeData.isPrintable() && (fill instanceof TexturePaint))) {
            ShapeHelper.fillShapeChecked(graphics2, paintMode, fill, shape, mirror, false, true, preview);
            return;
        }
        boolean flipX = shapeData.isFlipX();
        boolean flipY = shapeData.isFlipY();
        if (!flipX && !flipY) {
            ShapeHelper.fillShapeChecked(graphics2, paintMode, fill, shape, mirror, isSdv, true, preview);
        } else {
            com.android.a.a.ae shapeBounds = shape.getBounds();
            double centerX = shapeBounds.getCenterX();
            double centerY = shapeBounds.getCenterY();
            com.android.a.a.d.a flipTransformer = ShapeUtils.getTransformer();
            // The flip is done around the centre of the bounds (translate, scale by -1, translate
            // back) so the shape stays in place while its paint is mirrored.
            flipTransformer.setToTranslation(centerX, centerY);
            flipTransformer.scale(flipX ? -1 : 1, flipY ? -1 : 1);
            flipTransformer.translate(-centerX, -centerY);
            // The outline is flipped as well as the graphics, so the two flips cancel for the
            // outline and only the paint ends up mirrored.
            ag shapeForPaint2 = flipTransformer.createTransformedShape(shape);
            com.android.a.a.d.a savedTransform = graphics2.getTransform();
            graphics2.translate(centerX, centerY);
            graphics2.scale(flipX ? -1 : 1, flipY ? -1 : 1);
            graphics2.translate(-centerX, -centerY);
            ShapeHelper.fillShapeChecked(graphics2, paintMode, fill, shapeForPaint2, mirror, isSdv, true, preview);
            // The transform is restored so later drawing on the same graphics is not flipped.
            graphics2.setTransform(savedTransform);
        }
    }

    private void paintChild(com.android.a.a.q graphics2, com.android.a.a.e_2 stroke2, com.android.a.a.ag sub, com.android.a.a.aa paint2) {
    }

    private void createObject(EditorController controller, int kind) {
        BasicContent content;
        switch (kind) {
            case 0:
                content = new BasicContent();
                break;
            case 17:
                content = new ExtendedContent();
                break;
            // Picture and playable media kinds bind their media and return early, skipping the
            // style lookups at the end.
            case 5:
            case 6: {
                MediaObject media = new PictureMedia();
                bindContent(media);
                setFillIndex(1);
                return;
            }
            case 12: {
                MediaObject media = new PlayableMedia();
                bindContent(media);
                setFillIndex(1);
                return;
            }
            case 9: {
                SolidObjectEditor smartObj = new NamedDoorsObject();
                bindContent(smartObj);
                return;
            }
            case 10: {
                Object emumber;
                if (controller != null) {
                    emumber = ReflectionHelper.createInstanceWithArgs(
                            "app.wp.control.TextObject",
                            new Object[] {getDocument(), controller.getView().getComponent() });
                } else {
                    int wordType = STWordCache.resolveWordType(getDocument(), getKind());
                    emumber = ReflectionHelper.createInstanceWithArgs(
                            "app.wp.control.TextObject",
                            new Object[] {getDocument(), Integer.valueOf(wordType) });
                }
                bindContent((SolidObjectEditor) emumber);
                return;
            }
            case 11: {
                Object element = ReflectionHelper.createInstance(
                        "emo.pg.model.shape.SlideObject");
                bindContent((SolidObjectEditor) element);
                return;
            }
            case 16:
                setFillColor((com.android.a.a.g) getHandlerSet().computePaint(this.attrSet,
                        getTypeCodeB(), getAuxType(), null, false, null, 0, false, 3, false));
                return;
            case 7:
            case 18:
            case 23:
            case 28: {
                Object emumber;
                if (controller != null) {
                    emumber = ReflectionHelper.createInstanceWithArgs(
                            "app.wp.control.TextObject",
                            new Object[] {getDocument(), controller.getView().getComponent() });
                } else {
                    int wordType = STWordCache.resolveWordType(getDocument(), getKind());
                    emumber = ReflectionHelper.createInstanceWithArgs(
                            "app.wp.control.TextObject",
                            new Object[] {getDocument(), Integer.valueOf(wordType) });
                }
                SolidObjectEditor textObject = (SolidObjectEditor) emumber;
                bindContent(textObject);
                // Text attributes and layout are set up only when not loading and the application
                // setting at index 2 is 1; kind 23 keeps its text attribute index.
                if (!isLoading() && MainApp.getInstance().getShapeType()[2] == 1) {
                    if (kind != 23) {
                        setCheckedState(ChartAttributes.putAttribute(getPage(), getTypeCodeF(), getCheckedState(), 1));
                    }
                    ((TextEditor) textObject).dolayout();
                }
                return;
            }
            default:
                return;
        }
        // Only kinds 0 and 17 reach this point; every other kind has returned already.
        bindContent(content);
        setLineFillIndex(getHandlerSet().setFillFlag(this.attrSet, getTypeCodeB(), getAuxType(), false));
        setLevelValue(getListenerSet().setFillFlag(this.attrSet, getTypeCodeB(), getLevelValue(), false));
        setFillIndex(1);
    }

    private void alignToTableCell(TextEditor editor, com.android.a.a.d.p bounds) {
        Document2 p = null;
        TableModel tm = null;
        TableView tv = null;
        int typeF = getTypeCodeF();
        int checkedState = getCheckedState();
        float horizontalMargin = ChartAttributes.getOffset(this.attrSet, typeF, checkedState) +
                ChartAttributes.getSpacing(this.attrSet, typeF, checkedState);

        float verticalMargin = ChartAttributes.getGap(this.attrSet, typeF, checkedState) +
                ChartAttributes.getSize(this.attrSet, typeF, checkedState);
        // The table is looked up from the start of the editor's range; nothing is adjusted when
        // there is no root view or no table view at that offset.
        p = editor.getEWord().getDocument();
        tm = TableUtils.getTableContaining(
                editor.getRange().getStartOffset(p), p);
        if (editor.getRootView() == null) {
            return;
        }
        tv = TableUtils2.getTableAt((RootView) editor.getRootView(), tm
                .getStartOffset());
        if (tv != null) {
            float array[] = TableUtils2.adjustHeights(null, tv);
            float childArray[] = TableUtils2.getChildHeights(tv, (float[]) null);
            // The cell is given the shape size less the scaled margins on each axis.
            TableUtils.adjustTableSize((float) ((bounds.getWidth() - FontSizeUtil
                    .scaleUp(horizontalMargin))), (float) ((bounds.getHeight() - FontSizeUtil.scaleUp(verticalMargin))), array, childArray, tm);
        }
    }

    private void updateBounds(boolean offEdgeCheck) {
        ShapeModel so = getPaintBounds();
        float startX = so.getLeft();
        float startY = so.getTop();
        float endX = so.getRight();
        float endY = so.getBottom();
        float oleft = getLeft();
        float otop = getTop();
        float offX = (this.anchor != null) ? (float) this.anchor.getX() : 0.0F;
        float offY = (this.anchor != null) ? (float) this.anchor.getY() : 0.0F;
        // The cached origin is the lesser corner on each axis, taken relative to the anchor when it
        // is set.
        if (startX < endX) {
            this.originX = startX;
        } else {
            this.originX = endX;
        }
        if (startY < endY) {
            this.originY = startY;
        } else {
            this.originY = endY;
        }
        this.originX -= offX;
        this.originY -= offY;
        this.offsetX = Math.abs(endX - startX);
        this.offsetY = Math.abs(endY - startY);
        // A clipped shape drawn backwards keeps its start corner and a negative extent: start 10
        // and end 4 give x 4 + 6 = 10 and width -6.
        if (this.clipped) {
            if (startX > endX) {
                this.originX += this.offsetX;
                this.offsetX = -this.offsetX;
            }
            if (startY > endY) {
                this.originY += this.offsetY;
                this.offsetY = -this.offsetY;
            }
        }
        // The signed extents drive the flip check, so a negative drag flips the shape.
        applyFlip((endX - startX), (endY - startY));
        // For kind 21 the children are moved by the same amount the shape's left and top changed
        // during this update, working from the last child back.
        if (offEdgeCheck && getKind() == 21) {
            EditableObject[] ractors = getChildren();
            if (ractors != null) {
                float px = getLeft() - oleft;
                float py = getTop() - otop;
                for (int i2 = ractors.length - 1; i2 >= 0; i2--)
                    ractors[i2].dragSelection(px, py, px, py, 0);
            }
        }
        applyOrder(2);
    }

    /**
     * Stores the points relative to the unrotated, unflipped shape box, in hundredths of its size.
     */
    private void setPolygonPoints(com.android.a.a.d.n.b[] points) {
        if (points == null) {
            return;
        }
        this.cachedPaths = points;
        int count = points.length;
        // The rotation is in degrees and is turned into radians for the inverse rotation below.
        double angle = getRotation() * Math.PI / 180.0;
        int k = 2;
        // Two coordinates are kept per point and the first two points are skipped, so 6 points
        // give 8 floats; fewer than two points would give a negative array size.
        int cont = count * 2 - 4;
        float[] pts = new float[cont];
        com.android.a.a.d.n offset = getOffsetAt(1.0D, 1.0D, (com.android.a.a.d.n)null);
        boolean flipX = isFlagH();
        boolean flipY = isFlagI();
        // The divisors are one hundredth of the box extent, so a point at the far edge becomes 100
        // and one at the near edge 0; a zero-sized box divides by zero.
        float ratioX = (getLeftEdge() - getLeft()) / 100.0F;
        float ratioY = (getRightEdge() - getTop()) / 100.0F;
        float offX = getLeft();
        float offY = getTop();

        for (int i = 0; i < cont; i+= 2) {
            double x = points[k].a - offset.getX();
            double y = points[k].b - offset.getY();
            k++;
            // The point is rotated back by the shape's angle around the offset point so that it is
            // measured in the unrotated frame.
            pts[i] = (float)(Math.cos(angle) * x + Math.sin(angle) * y);
            pts[i + 1] = (float)(Math.cos(angle) * y - Math.sin(angle) * x);
            // Flips are undone after the rotation is removed, matching the order in which they
            // were applied.
            if (flipX)
                pts[i] = -pts[i];
            if (flipY)
                pts[i + 1] = -pts[i + 1];
            pts[i] = (float)(pts[i] + offset.getX() - offX);
            pts[i + 1] = (float)(pts[i + 1] + offset.getY() - offY);
            pts[i] = pts[i] / ratioX;
            pts[i + 1] = pts[i + 1] / ratioY;
        }
        applyFloats((Object) pts);
        // The stored points are already unflipped, so the horizontal flip flag is cleared after
        // them.
        setFlagH(false);
        this.autoFitSuspended = false;
    }

    // recomputes the bounds when they are dirty or the content no longer fits in them
    private com.android.a.a.d.p.b getCachedBounds(int mode) {
        if (this.cachedBounds == null)
            this.cachedBounds = new com.android.a.a.d.p.b();
        if (this.boundsDirty) {
            this.cachedBounds = computeBounds(mode, this.cachedBounds);
        } else if (mode != 5 && ShapeUtils.isSimpleShape(this) && getContentObject() != null) {
            com.android.a.a.d.p pathBounds = getPathBounds();
            if (isEditingText()) {
                // While text is edited the bounds only grow to include the path, so the box does
                // not shrink as the text changes.
                if (!this.cachedBounds.contains(pathBounds))
                    this.cachedBounds.add(pathBounds);
            } else if (mode == 2) {
                if (!getBounds3(false).contains(pathBounds)) {
                    this.boundsDirty = true;
                    // In mode 2 bounds that have become too small are recomputed in full; the
                    // recursive call reads them again with the dirty flag set.
                    return getCachedBounds(mode);
                }
            } else if (!getBounds3(false).contains(pathBounds)) {
                this.cachedBounds.add(getOutlineShape().getBounds2D());
            }
        }
        // Empty bounds on a shape that has a size fall back to the shape's position and the cached
        // width and height.
        if (this.cachedBounds.equals(ShapeHelper.EMPTY_BOUNDS) &&
                (this.offsetX != 0.0F || this.offsetY != 0.0F))
            this.cachedBounds.setFrame(getLeft(), getTop(), this.offsetX, this.offsetY);
        return this.cachedBounds;
    }

    private void setOffset2(com.android.a.a.d.n points) {
        // Only kind 21 stores this offset.
        if (getKind() != 21) {
            return;
        }
        if (this.coords == null) {
            this.coords = new double[2];
        }
        // the offset is kept in the document's value table, referenced from the attribute key 32695
        int index = CellRangeUtils.lookupRef(this.others, 32695);
        if (points != null) {
            // The offset is kept in points, so a pixel value is divided by pixelsPerPoint.
            this.coords[0] = points.getX() / MeasureUtil.pixelsPerPoint;
            this.coords[1] = points.getY() / MeasureUtil.pixelsPerPoint;
        } else {
            this.coords[0] = 0.0D;
            this.coords[1] = 0.0D;
        }

        // A zero offset is not stored: any value-table entry is cleared and the key is set to -1.
        if (this.coords[0] == 0.0D && this.coords[1] == 0.0D) {
            if (CellRangeUtils.isValid(index) && index != -1)
                this.documentRef.putValue(46, index, null);
            this.others = CellRangeUtils.setIntKeep(this.others, 32695, -1, false);
        } else if (CellRangeUtils.isValid(index) && index != -1) {
            this.documentRef.putValue(46, index, this.coords);
        } else {
            int data = this.documentRef.indexOfValue(46, this.coords);
            this.others = CellRangeUtils.setIntKeep(this.others, 32695, data, false);
        }
    }
    public transient int shapeIndex;
    public transient com.android.a.a.d.n anchor;
    protected transient ElementStyle frame;
    transient CellState owner;
    protected transient boolean visibleFlag;
    transient com.android.a.a.d.p bounds;
    transient boolean layoutFlag;
    public transient boolean dragMode;
    protected transient com.android.a.a.g currentPaint;
    transient boolean specialFlag;
    private transient com.android.a.a.g backPaint;
    private transient com.android.a.a.g fillStyle;
    protected float originX;
    protected float originY;

    /**
     * Fills the shape; texture and gradient fills are tiled over the visible area.
     */
    private void drawFilledShape(com.android.a.a.q g, double scaleX, double scaleY, com.android.a.a.d.n offset, boolean addOrEdit, int paintMode, boolean drawBorder, com.android.a.a.ag clipExpand, com.android.a.a.g dashStyle) {
        com.android.a.a.ag shapePath, pathBox;//path下实际抽象图形
        ShapeSegment[] repeatPath;
        com.android.a.a.ag[] currentPath;
        int repeatIdx, gradientType;
        com.android.a.a.d.a at = g.getTransform();
        CellState context = getEditInfo();
        if (context == null)
            return;

        emo.i.view.ViewController view = context.getView();
        if (view == null)
            return;

        EditorController ec = view.getCurrentSelection();
        if (ec == null)
            return;

        ViewController ams = ec.getView();
        if (ams != null && ams.getAppType() != 2) {
            return;
        }

        ShapeModel paths = getPaintBounds();

        if (clipExpand == null) {
            shapePath = toShape(paths.getCachedRender());
        } else {
            shapePath = clipExpand;
        }
        pathBox = ShapeUtils2.transformShape(shapePath, scaleX, scaleY, offset);

        //查询填充属性
        int flag = context.getFillIndex(); // choice: the page fill row (getStyleIndex in the first commit)
        if (!FillAttrKit.isFillTransparent(attrSet, 268435479, flag))
            return;

        //查询装饰 看下是否有装饰属性的
        if (!addOrEdit) {
            repeatPath = paths.getStartHeadNodes();
        } else
            repeatPath = paths.getEndHeadNodes();
        boolean hasHeadNodes = false;
        if (addOrEdit && repeatPath != null) {
            hasHeadNodes = true;
        }
        if (addOrEdit && !hasHeadNodes) {
            repeatPath = paths.getStartHeadNodes();
        }

        if (repeatPath != null)
            repeatIdx = repeatPath.length;
        else
            repeatIdx = 0;

        if (repeatIdx != 0) {
            currentPath = new com.android.a.a.ag[repeatIdx];
        } else {
            currentPath = null;
        }

        for (int index = 0; index < repeatIdx; index++) {
            currentPath[index] = ShapeUtils2.transformShape(toShape(repeatPath[index].getCachedRender()), scaleX, scaleY, offset);
        }
        gradientType = FillAttrKit.getFillEffectIndex(attrSet, 268435479, flag);
        if (gradientType != -1 && paintMode == 0 && this.fillPaint == null) {
            boolean lessThan40 = ColorHelper.isScaledView();
            com.android.a.a.ae orgViewRect = (com.android.a.a.ae) ec.call(4, ams);
            com.android.a.a.ae viewRect = new com.android.a.a.ae(orgViewRect);

            if (offset != null) {
                viewRect.a = (int) offset.getX();
                viewRect.b = (int) offset.getY();
            }
            com.android.a.a.ae rangeRect = pathBox.getBounds();
            boolean contain = viewRect.contains(rangeRect);
            if (!contain && viewRect.intersects(rangeRect))
                rangeRect.intersect(viewRect);

            int orgHMul, orgWMul;
            boolean fillcolor;
            com.android.a.a.ae tileRect, savedRect;

            if (gradientType == 2) {
                tileRect = new com.android.a.a.ae(viewRect);
                orgHMul = -1;
                orgWMul = -1;
                savedRect = null;
                fillcolor = false;
            } else {
                double orgTranX = offset != null ? offset.getX() : 0, orgTranY = offset != null ? offset.getY() : 0;
                if (orgTranX != 0 || orgTranY != 0)
                    g.translate(orgTranX, orgTranY);
                g.scale(scaleX, scaleY);

                int viewType = context.getType(); // choice: the page kind (3/5 notes, 2 handout)
                if (viewType != 3 && viewType != 5 && viewType != 2) {
                    tileRect = new com.android.a.a.ae(0, 0, view.getScrollY(), view.getScrollX());
                } else {
                    tileRect = new com.android.a.a.ae(0, 0, view.getWidth2(), view.getHeight2());
                }

                if (gradientType == 0) {
                    savedRect = new com.android.a.a.ae(tileRect);
                    orgWMul = FillAttrKit.getFillMarginY(attrSet, 268435479, flag);
                    orgHMul = FillAttrKit.getFillMarginZ(attrSet, 268435479, flag);
                    fillcolor = FillAttrKit.getFillAlignment(attrSet, 268435479, flag) == 2
                            && ShapeFlags.isSingleTile(FillAttrKit.getFillColorsFromLib(attrSet, 268435479, flag));
                } else {
                    fillcolor = false;
                    savedRect = null;
                    orgWMul = -1;
                    orgHMul = -1;
                }
                if (lessThan40) {
                    tileRect.c = (int) (viewRect.c / scaleX);
                    tileRect.d = (int) (viewRect.d / scaleY);
                }
                if (!fillcolor && (orgWMul == 2 || orgWMul == 3) && (orgHMul == 0 || orgHMul == 1)) {
                    if (orgWMul == 3) {
                        viewRect.a -= viewRect.c;
                        tileRect.a -= tileRect.c;
                    }
                    viewRect.c += viewRect.c;
                    viewRect.d += viewRect.d;
                    tileRect.c += tileRect.c;
                    tileRect.d += tileRect.d;

                    contain = viewRect.contains(rangeRect);
                    if (!contain && viewRect.intersects(rangeRect))
                        rangeRect.intersect(viewRect);
                }
            }
            com.android.a.a.aa fillPaint = this.fillPaint;
            if (fillPaint == null) {
                fillPaint = context.getPaint(tileRect, paintMode);
            }
            if (addOrEdit && !hasHeadNodes)
                fillPaint = ColorHelper.invertPaint(fillPaint); // choice: as the twin below where no end head nodes exist

            int orgWDiv = viewRect.c;
            int orgHDiv = viewRect.d;
            int numX, numY, startIdx, endIdx;
            numX = numY = 1;
            startIdx = endIdx = 0;
            if (!contain) {
                if (rangeRect.a < viewRect.a)
                    startIdx = (int) Math.floor((rangeRect.getX() - viewRect.getX()) / orgWDiv);
                if (rangeRect.a > viewRect.a + viewRect.c)
                    startIdx = (int) Math.ceil((rangeRect.getX() - viewRect.getX() - viewRect.getWidth()) / orgWDiv);
                if (rangeRect.b < viewRect.b)
                    endIdx = (int) Math.floor((rangeRect.getY() - viewRect.getY()) / orgHDiv);
                if (rangeRect.b > viewRect.b + viewRect.d)
                    endIdx = (int) Math.ceil((rangeRect.getY() - viewRect.getY() - viewRect.getHeight()) / orgHDiv);

                if (startIdx != 0) {
                    viewRect.a += (startIdx * orgWDiv);
                }
                if (endIdx != 0) {
                    viewRect.b += (endIdx * orgHDiv);
                }
                double d = rangeRect.getMaxX() - viewRect.getMaxX();
                if (d > 0) {
                    numX = (int) Math.ceil(d / orgWDiv) + 1;
                }
                d = rangeRect.getMaxY() - viewRect.getMaxY();
                if (d > 0) {
                    numY = (int) Math.ceil(d / orgHDiv) + 1;
                }
            }
            com.android.a.a.ag oldClip = g.getClip();
            Canvas canvas = null;
            if (getContentType() == 2) {
                canvas = ShapePaints.resolveCanvas(g);
            }
            if (canvas != null) {
                canvas.save();
                Path path = ((TextArtShape) paths).buildPath();
                if (gradientType == 2) {
                    Path shape = ShapePaints.transformPath(path, scaleX, scaleY, offset,
                            getRotation(), getOffsetAt(scaleX, scaleY, offset));
                    canvas.clipPath(shape, Region.Op.INTERSECT);
                } else {
                    Path shape = ShapePaints.transformPath(path, 1.0, 1.0, null,
                            getRotation(), getOffsetAt(1.0, 1.0, null));
                    canvas.clipPath(shape, Region.Op.INTERSECT);
                }
            } else {
                g.clip(gradientType == 2 ? pathBox : shapePath);
            }
            if (gradientType != 0) {
                g.setPaint(fillPaint);
                tileRect.a += (startIdx * tileRect.c);
                tileRect.b += (endIdx * tileRect.d);
                tileRect.c = numX * tileRect.c;
                tileRect.d *= numY;
                boolean edgemode = drawBorder && gradientType == 3 && FillAttrKit.getFillType(attrSet, 268435479, flag) == 2;
                ShapeHelper.fillShapeWithFlag(g, gradientType, fillPaint, tileRect, drawBorder, edgemode, false);
            } else if (fillPaint instanceof GradientSpec) {
                GradientSpec gradient = (GradientSpec) fillPaint;

                if (gradient == null || orgHMul < 0 || orgHMul > 3) {
                    if (canvas != null)
                        canvas.restore();
                    else
                        com.android.a.a.d_2.restoreClip(g, oldClip);
                    g.setTransform(at);
                    return;
                }

                if (!contain) {
                    int barScaleX = 0, barScaleY = 0;
                    if (scaleX < 1)
                        barScaleX = (int) Math.ceil(1 / scaleX);
                    if (scaleY < 1)
                        barScaleY = (int) Math.ceil(1 / scaleY);
                    if (orgWMul == 0) {
                        for (int j, k = startIdx; k < startIdx + numX; k++) {
                            for (j = endIdx; j < endIdx + numY; j++) {
                                tileRect.a = k * tileRect.c - (k > 0 ? k * barScaleX : 0);
                                tileRect.b = j * tileRect.d - (j > 0 ? j * barScaleY : 0);
                                if (Math.abs(j) % 2 == 1 && (orgHMul == 0
                                        || orgHMul == 1)) {
                                    gradient.setMode((orgHMul + 1) % 2);
                                } else {
                                    gradient.setMode(orgHMul);
                                }

                                gradient.setBounds(tileRect);
                                g.setPaint(gradient);
                                ShapeHelper.fillShapeWithFlag(g, gradientType, gradient, tileRect,
                                        drawBorder, false, false);
                            }
                        }
                    } else if (orgWMul == 1) {
                        for (int j, k = startIdx; k < startIdx + numX; k++) {
                            for (j = endIdx; j < endIdx + numY; j++) {
                                tileRect.a = k * tileRect.c - (k > 0 ? k * barScaleX : 0);
                                tileRect.b = j * tileRect.d - (j > 0 ? j * barScaleY : 0);
                                if (Math.abs(k) % 2 == 1 && (
                                        orgHMul == 0 || orgHMul == 1)) {
                                    gradient.setMode((orgHMul + 1) % 2);
                                } else {
                                    gradient.setMode(orgHMul);
                                }
                                gradient.setBounds(tileRect);
                                g.setPaint(gradient);
                                ShapeHelper.fillShapeWithFlag(g, gradientType, gradient, tileRect, drawBorder,
                                        false, false);
                            }
                        }
                    } else if (orgWMul == 2) {
                        for (int j, k = startIdx; k < startIdx + numX; k++) {
                            for (j = endIdx; j < endIdx + numY; j++) {
                                tileRect.a = k * tileRect.c - (k > 0 ? k * barScaleX : 0);
                                tileRect.b = j * tileRect.d - (j > 0 ? j * barScaleY : 0);
                                if ((Math.abs(k) %
                                        2 == 1 && Math.abs(j) %
                                        2 == 0) || (Math.abs(k) %
                                        2 == 0 && Math.abs(j) %
                                        2 == 1)) {
                                    if (orgHMul == 0 || orgHMul == 2)
                                        gradient.setMode(3);
                                    else
                                        gradient.setMode(2);
                                } else {
                                    if (orgHMul < 2)
                                        gradient.setMode(orgHMul + 2);
                                    else
                                        gradient.setMode(orgHMul);
                                }
                                gradient.setBounds(tileRect);
                                g.setPaint(gradient);
                                ShapeHelper.fillShapeWithFlag(g, gradientType, gradient, tileRect, drawBorder, false,
                                        false);
                            }
                        }
                    } else if (orgWMul == 3) {
                        for (int j, k = startIdx; k < startIdx + numX; k++) {
                            for (j = endIdx; j < endIdx + numY; j++) {
                                tileRect.a = k * tileRect.c - (k > 0 ? k * barScaleX : 0);
                                if (orgHMul == 0 || orgHMul == 1) {
                                    tileRect.a -= tileRect.c / 2;
                                }
                                tileRect.b = j * tileRect.d - (j > 0 ? j * barScaleY : 0);
                                if ((Math.abs(k) %
                                        2 == 1 && Math.abs(j) %
                                        2 == 0) || (Math.abs(k) %
                                        2 == 0 && Math.abs(j) %
                                        2 == 1)) {
                                    if (orgHMul == 0 || orgHMul == 2)
                                        gradient.setMode(3);
                                    else
                                        gradient.setMode(2);
                                } else {
                                    if (orgHMul < 2)
                                        gradient.setMode(orgHMul + 2);
                                    else
                                        gradient.setMode(orgHMul);
                                }
                                gradient.setBounds(tileRect);
                                g.setPaint(gradient);
                                ShapeHelper.fillShapeWithFlag(g, gradientType, gradient, tileRect, drawBorder, false,
                                        false);
                            }
                        }
                    } else if (orgWMul == 4) {
                        for (int j, k = startIdx; k < startIdx + numX; k++) {
                            for (j = endIdx; j < endIdx + numY; j++) {
                                tileRect.a = k * tileRect.c - (k > 0 ? k * barScaleX : 0);
                                tileRect.b = j * tileRect.d - (j > 0 ? j * barScaleY : 0);
                                if (Math.abs(k) % 2 == 1 && Math.abs(j) % 2 == 1) {
                                    if (orgHMul == 0) {
                                        gradient.setMode(3);
                                    } else if (orgHMul == 1) {
                                        gradient.setMode(2);
                                    } else if (orgHMul == 2) {
                                        gradient.setMode(1);
                                    } else
                                        gradient.setMode(0);
                                } else if (Math.abs(k) % 2 == 0 && Math.abs(j) % 2 == 1) {
                                    if (orgHMul == 2 || orgHMul == 3)
                                        gradient.setMode(orgHMul - 2);
                                    else
                                        gradient.setMode(orgHMul + 2);
                                } else if (Math.abs(k) % 2 == 1 && Math.abs(j) % 2 == 0) {
                                    if (orgHMul == 0 || orgHMul == 1)
                                        gradient.setMode((orgHMul + 1) % 2);
                                    else if (orgHMul == 2)
                                        gradient.setMode(3);
                                    else
                                        gradient.setMode(2);
                                } else
                                    gradient.setMode(orgHMul);

                                gradient.setBounds(tileRect);
                                g.setPaint(gradient);
                                ShapeHelper.fillShapeWithFlag(g, gradientType, gradient, tileRect, drawBorder, false,
                                        false);
                            }
                        }
                    } else if (orgWMul == 5) {
                        for (int j, k = startIdx; k < startIdx + numX; k++) {
                            for (j = endIdx; j < endIdx + numY; j++) {
                                tileRect.a = k * tileRect.c - (k > 0 ? k * barScaleX : 0);
                                tileRect.b = j * tileRect.d - (j > 0 ? j * barScaleY : 0);
                                gradient.setBounds(tileRect);
                                g.setPaint(gradient);
                                ShapeHelper.fillShapeWithFlag(g, gradientType, gradient, tileRect, drawBorder, false,
                                        false);
                            }
                        }
                    }
                } else {
                    if (!fillcolor && (orgWMul == 2 || orgWMul == 3)
                            && (orgHMul == 0 || orgHMul == 1))
                        gradient.setMode(orgHMul + 2);
                    gradient.setBounds(tileRect);
                    g.setPaint(gradient);
                    ShapeHelper.fillShapeWithFlag(g, gradientType, gradient, tileRect, drawBorder, false, false);
                }
                gradient.setMode(orgHMul);
                if (savedRect != null)
                    gradient.setBounds(savedRect);
            }

            if (canvas != null)
                canvas.restore();
            else
                com.android.a.a.d_2.restoreClip(g, oldClip);
            g.setTransform(at);

            drawShapeParts(g, repeatIdx, 268435479, flag, paintMode, repeatPath, addOrEdit,
                    hasHeadNodes, currentPath, drawBorder);
            this.fillPaint = null;
            return;
        }

        // default fill mode
        com.android.a.a.aa fillPaint = null;
        if (this.fillPaint != null)
            fillPaint = this.fillPaint;
        else {
            if (paintMode != 0) {
                fillPaint = com.android.a.a.g.DEFAULT_FILL;
            } else if (dashStyle != null) {
                fillPaint = dashStyle;
            } else
                fillPaint = context.getPaint(null, paintMode);
        }
        if (addOrEdit && !hasHeadNodes)
            fillPaint = ColorHelper.invertPaint(fillPaint);

        g.setPaint(fillPaint);
        //生成TextArt 可以直接用相关数据生成区域
        if (getContentType() == 2) {
            com.android.a.a.d.n point = getOffsetAt(scaleX, scaleY, offset);
            Path shape = ((TextArtShape) paths).buildPath();
            shape = ShapePaints.transformPath(shape, scaleX, scaleY, offset,
                    getRotation(), point);
            ShapePaints.shadePathRotated(shape, 0.0F, point, g, fillPaint);
            this.fillPaint = null;
            return;
        }

        ShapeHelper.fillShapeWithFlag(g, -1, fillPaint, pathBox, drawBorder,
                false, false);

        drawShapeParts(g, repeatIdx, 268435479, flag, paintMode,
                repeatPath, addOrEdit, hasHeadNodes, currentPath, drawBorder);
        this.fillPaint = null;
    }

    synchronized private void refreshBounds(boolean layoutUpdate) {
        float tempStartX = (float) (originX + (anchor != null ? anchor.getX() : 0));
        float tempStartY = (float) (originY + (anchor != null ? anchor.getY() : 0));
        //先把形状所占的区域计算出来
        ShapeModel paths = getPaintBounds();
        float shapeStartX = paths.getLeft();
        float shapeEndX = paths.getRight();
        float shapeStartY = paths.getTop();
        float shapeEndY = paths.getBottom();
        shapeStartX = shapeStartX < shapeEndX ? shapeStartX : shapeEndX;
        shapeStartY = shapeStartY < shapeEndY ? shapeStartY : shapeEndY;
        boolean clip = clipped;
        clipped = true;
        if (editing && layoutUpdate) {
            //4.1.18 版本的文档直接移动路径
            DoorsRecord record;
            boolean bOldVersion = false;

            if ((record = documentRef)
                    != null && record.getDocument() != null && documentRef.getDocument().getFileInfo() != null) {
                String oldVersion = documentRef.getDocument().getFileInfo().getVersion();

                if (oldVersion != null && oldVersion.startsWith("4.1.18"))
                    bOldVersion = true;
            }
            if (!dragMode) {
                if (this.isArrowShape() ||
                        getContentType() == 21
                        && !(coords == null)) {
                    if (coords == null && anchor != null && anchor.getX() <= 0.001 && anchor.getY() <= 0.001) {
                        paths.moveBy(tempStartX - shapeStartX, tempStartY - shapeStartY,
                                tempStartX - shapeStartX, tempStartY - shapeStartY, 2);
                    } else if (!bOldVersion) {
                        dragBounds(tempStartX - shapeStartX, tempStartY - shapeStartY,
                                tempStartX - shapeStartX, tempStartY - shapeStartY, 2);
                    } else {
                        paths.moveBy(tempStartX - shapeStartX, tempStartY - shapeStartY,
                                tempStartX - shapeStartX, tempStartY - shapeStartY, 2);
                    }
                } else {
                    paths.moveBy(tempStartX - shapeStartX, tempStartY - shapeStartY,
                            tempStartX - shapeStartX, tempStartY - shapeStartY, 2);
                }
            } else {
                dragBounds(tempStartX - shapeStartX, tempStartY - shapeStartY,
                        tempStartX - shapeStartX, tempStartY - shapeStartY, 2);
            }
            applyOrder(0);
            editing = false;
        } else {
            editing = false;
            dragBounds(tempStartX - shapeStartX, tempStartY - shapeStartY,
                    tempStartX - shapeStartX, tempStartY - shapeStartY, 2);
            //TextArt 需要重置
            if (getPaintBounds() instanceof TextArtShape) {
                ((TextArtShape) getPaintBounds()).getRenderer2().setFlags(2);
            }
        }
        clipped = clip;

        AnchorTool.setSubtreeFlag(this, true);
    }

    /**
     * Converts a multi-point polygon into a set of axis-aligned bounds
     * plus the transformed points.
     */
    private com.android.a.a.d.n.b[] computePolygonPoints(float[] points) {
        float orgStartx = getLeft();
        float orgStarty = getTop();
        float orgSpanx = (getLeftEdge() - getLeft()) / 100;
        float orgSpany = (getRightEdge() - getTop()) / 100;
        int orgLength = points.length;
        //坐标点个数2外扩左右两个坐标 左上角 右下角
        cachedPaths = new com.android.a.a.d.n.b[orgLength / 2 + 2];
        //得到形状的旋转偏移
        com.android.a.a.d.n rotatePoint = getOffsetAt(1.0, 1.0, null);
        boolean flagH, flagV;
        flagH = isFlagH();
        flagV = isFlagI();
        //得到旋转角度
        double radian;
        radian = getRotation() * Math.PI / 180;
        float adjustX, adjustY;
        //调整起点 从每个点中减去该值 得到相对旋转点的坐标
        adjustX = (float) rotatePoint.getX() - orgStartx;
        adjustY = (float) rotatePoint.getY() - orgStarty;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int index = 2;
        for (int i = 0; i < orgLength; i += 2) {
            float newx = points[i] * orgSpanx - adjustX,
                    newy = points[i + 1] * orgSpany - adjustY;
            //处理水平、垂直翻转
            if (flagH)
                newx = -newx;
            if (flagV)
                newy = -newy;
            float adjust = (float) (Math.cos(radian) * newx - Math.sin(radian) * newy);
            newy = (float) (Math.sin(radian) * newx + Math.cos(radian) * newy);
            newx = (float) (adjust + rotatePoint.getX());
            newy = (float) (newy + rotatePoint.getY());
            if (minX >= (int) (newx))
                minX = (int) (newx);
            if (minY >= (int) (newy))
                minY = (int) (newy);
            if (maxX <= (int) (newx))
                maxX = (int) (newx);
            if (maxY <= (int) newy)
                maxY = (int) newy;
            cachedPaths[index++] = new com.android.a.a.d.n.b(newx, newy);
        }
        cachedPaths[0] = new com.android.a.a.d.n.b(minX, minY);
        cachedPaths[1] = new com.android.a.a.d.n.b(maxX, maxY);
        autoFitDone = false;
        return cachedPaths;
    }

    private void adjustRoundedCorners(com.android.a.a.d.p adjust) {
        if (isSpecialType() &&
                FillAttrKit.isFillTransparent(attrSet, getTypeCodeB(),
                        getAuxType())) {
            float colRadius = BulletAttrs.getBulletSize(attrSet, getTypeCodeC(), getDepth()) * 4.0F / 3.0F / 2.0F;
            double width, height;
            if (colRadius < 1) {
                double d = 1.0F;
                height = adjust.getHeight() - d;
                width = adjust.getWidth() - d;
                colRadius = 1;
            } else {
                double d = 2.0F * colRadius;
                width = adjust.getWidth() - d;
                height = adjust.getHeight() - d;
            }
            double x = adjust.getX() + colRadius;
            if (width < 0) {
                x = adjust.getCenterX();
                width = 0;
            }
            double y = adjust.getY() + colRadius;
            if (height < 0) {
                y = adjust.getCenterY();
                height = 0;
            }
            adjust.setRect(x, y, width, height);
        }
    }

    /**
     * 判断属性是否有效
     */
    private boolean hasAttr(int attr) {
        return attr >= 1 && CellRangeUtils.isValid(attr);
    }

    //返回flags值
    private int computeFlags() {
        return alignment;
    }

    /**
     * 设置默认值
     */
    private void applyDefaults(EditorController context) {
        if (context != null)
            context.setDefaultOthers(this);
    }
    public transient int attrA;
    public transient int attrB;
    public transient int attrC;
    public transient int attrD;
    public transient int attrSlotE;
    public transient int attrSlotF;
    protected transient boolean modeActive;
    transient int editIndex;
    public transient com.android.a.a.d.i cachedAttrs;
    protected transient boolean needsRedraw;
    protected transient com.android.a.a.e.e bitmap;
    transient Object attachment;
    transient boolean marked;
    transient com.android.a.a.d.p bounds2;
    protected transient ArrayList<Float> pointList;
    protected transient int[] charSpacingIds;
    private transient int[] extraAttrs;
    private transient com.android.a.a.d.n[] cachedNodes;
    protected transient float[] dashArray;
    protected transient float[] sampleBuffer;
    transient com.android.a.a.d.p bounds3;
    transient boolean needAdjust;
    public transient boolean fadeStyle;
    transient com.android.a.a.e.e[] handles;
    protected transient EditableObject[] cachedParts;
    private transient boolean boundsChanged;
    private transient SolidObjectEditor textBody;
    private transient LinkHandler linkRef;
    private transient int kindCode;
    private transient EditableObject parentObject;
    private transient String label;
    private transient boolean hasName;
    private transient com.android.a.a.e_2 linkInfo;
    private transient int childIdsCache;
    private transient boolean noRotation;
    private transient FillPainter shadowB;
    private transient Vector children;
    private transient com.android.a.a.d.p shapeBounds;
    private boolean forced;
    private transient com.android.a.a.g borderPaint;
    protected byte opacity;
    protected float offsetX;
    protected float offsetY;
    public transient int attrY;
    private int attrS;
    private int attrT = -1; // the id in object pool 49 (getId/getAttrValue), -1 until registered
    private transient int savedIndex;
    private transient long stamp;
    private transient boolean dragable;
    private transient boolean lockSelect;

    /**
     * Brings the cached size in line with the model before a width or height is returned. It does
     * nothing while the first flag is set or when there is no model.
     */
    private void ensureModelSize(){
        ShapeModel so = getPaintBounds();
        if (isFirstFlag() || so == null) return;
        so.update();
        if (so.isSizeDirty()) {
            // keep the shape centred on its previous middle point
            float wp = originX + offsetX / 2.0F;
            float hp = originY + offsetY / 2.0F;
            // The flag is cleared before refresh, so a getWidth or getHeight reached from refresh
            // or the layout finds it clean and does not run this block again.
            so.setSizeDirty(false);
            refresh();
            LayoutHelper.updateLayout(this);
            recenterModel(so, wp, hp);
        }
    }

    // quadrant of the rotation for a chart content: 0 up to 45 degrees, then 1, 2 and 3
    private final int getHitSector(){
        SolidObjectEditor obj = getContentObject();
        if(obj != null && obj.getContentType() == 7){
            if(!ChartAttributes.isEnabled(attrSet, getTypeCodeF(), getCheckedState())){
                double rotation = this.getRotation();
                // A negative angle is wrapped into 0..360, so -90 becomes 270 and falls in sector
                // 3. Angles of 315 and above, and all angles when the chart attributes are
                // enabled, give sector 0.
                if(rotation < 0){
                    rotation += 360;
                }
                if(rotation >= 45 && rotation < 135){
                    return 1;
                }
                if(rotation >= 135 && rotation < 225 ){
                    return 2;
                }
                if(rotation >= 225 && rotation < 315 ){
                    return 3;
                }
            }
        }
        return 0;
    }
    @Override
    public ShapeModel getPaintBounds() {
        // The model is looked up in pool 26 by typeCode. Its zOrder is overwritten with this
        // shape's order on every call. The result can be null, and callers such as getShadowPoints
        // and getLeft dereference it without a check.
        ShapeModel elbowObject = (ShapeModel)
                documentRef.getObject(26, this.typeCode);
        if(elbowObject != null){
            elbowObject.zOrder = this.linkedIndex; // piece 4 names slot 150 (linkedIndex) zOrder
        }
        return elbowObject;
    }
    @Override
    public void setOrderIndex(int zOrder) {
        setAttrA(zOrder, false);
    }
    @Override
    public void setVisibleFlag(boolean b){
        // This only acts on a flipped shape that is not rotated; otherwise the call is ignored.
        // The layout flags are raised only on a real change, but the attribute is written either
        // way.
        if(isFlipped() && !isRotated()){
            if(isFlippedVertically() != b){
                autoFitDone = true;
                dirtyLayout = true;
            }
            setSharedAttrIndex2(this.attrSet.setInt(getAttrType(), getSharedAttrIndex(), (short) -416, b ? 1 : 0));
        }
    }
    @Override
    public void setRotationIndex(int infoIndex) {
        setAttrB(infoIndex, false);
    }
    @Override
    public void setBorderFlag(boolean check) {
        // Bit 0 of the 16001 word. When no valid value is stored, the word starts as just 1 or 0.
        // Otherwise the other bits are kept and only the low 16 bits survive a clear.
        int info = CellRangeUtils.lookupRef(others, 16001);
        if (!CellRangeUtils.isValid(info)) {
            info = check ? 1 : 0;
        } else if (check) {
            info |= 1;
        } else {
            info &= 0xfffe;
        }
        others = CellRangeUtils.setIntKeep(others, 16001, info, false);
    }
    @Override
    public com.android.a.a.d.n[] getShadowPoints() {
        // The handle nodes are turned by this shape's rotation and then by every enclosing group
        // up to the top. This only happens when the shape's own rotation is non-zero.
        // getPaintBounds must not be null here.
        n[] points = getPaintBounds().getHandleNodes();
        if(getRotation() != 0.0F && points != null){
            for(int i = 0; i < points.length; i++){
                com.android.a.a.d.n pt = CurveUtil.rotatePoint(points[i], this, false);
                GroupShape2 p = (GroupShape2)getBoundEditor();
                while(p != null){
                    pt = CurveUtil.rotatePoint(pt, p, false);
                    p = (GroupShape2)p.getBoundEditor();
                }
                points[i] = pt;
            }
        }
        return points;
    }
    @Override
    public void setGroupIndex(int index) {
        setAttrD(index, false);
    }
    @Override
    public void setHiddenFlag(boolean hidden) {
        // Bit 1 of the same 16001 word used by setBorderFlag. When no valid value is stored, the
        // word starts as 2 or 0.
        int info = CellRangeUtils.lookupRef(others, 16001);
        if (!CellRangeUtils.isValid(info)) {
            info = hidden ? 2 : 0;
        } else if (hidden) {
            info |= 2;
        } else {
            info &= 0xffd;
        }
        others = CellRangeUtils.setIntKeep(others, 16001, info, false);
    }
    @Override
    public void setDataOther(int otherInfoX) {
        others = CellRangeUtils.setIntKeep(others, 32721, otherInfoX, false);
    }
    public void setOther16104(boolean o) {
        others = CellRangeUtils.setIntKeep(others, 16104, o ? 1 : 0, false);
    }
    public void setOther32722(int o) {
        others = CellRangeUtils.setIntKeep(others, 32722, o, false);
    }
    @Override
    public void setOther16357(boolean o) {
        others = CellRangeUtils.setIntKeep(others, 16357, o ? 1 : 0, false);
    }
    @Override
    public int[] getIntArray() {
        return extraAttrs;
    }
    @Override
    public DoorsRecord getSheetRef() {
        return documentRef;
    }
    @Override
    public void setSmartArtId(int smartArtID) {
        others = CellRangeUtils.setIntKeep(others, 32726, smartArtID, false);
    }
    @Override
    public void setNoShadow(boolean noShadow) {
        others = CellRangeUtils.setIntKeep(others, 16358, noShadow ? 1 : 0, false);
    }
    @Override
    public int getAttrValue() {
        return attrT;
    }
    @Override
    public void setElementIndex(int elementIndex) {
        others = CellRangeUtils.setIntKeep(others, 32727, elementIndex, false);
    }
    public void setNewSlide(boolean newSlide) {
        others = CellRangeUtils.setIntKeep(others, 16360, newSlide ? 1 : 0, false);
    }
    @Override
    public AttributeTable getPage() {
        return attrSet;
    }
    @Override
    public void setSheetAttr(int e) {
        others = CellRangeUtils.setIntKeep(others, 32728, e, false);
    }
    @Override
    public void setSheetFlag(boolean newNode) {
        others = CellRangeUtils.setIntKeep(others, 16381, newNode ? 1 : 0, false);
    }
    @Override
    public int getModelIndex() {
        return this.typeCode;
    }
    @Override
    public void setElementId(int element) {
        // A value of -1 is stored as 0.
        if(element == -1){
            element = 0;
        }
        others = CellRangeUtils.setIntKeep(others, 16002, element, false);
    }
    @Override
    public void setOther16382(boolean b) {
        others = CellRangeUtils.setIntKeep(others, 16382, b ? 1 : 0, false);
    }
    @Override
    public int getContentIndex() {
        return contentIndex; // choice: the pool-48 index bindContent stores (getContentId reads it too)
    }
    /** Sets the pool-48 index of the shape's text content (-1: none). */
    @Override
    public void setContentIndex(int index) {
        this.contentIndex = index;
    }
    public void setElementRef(int element) {
        others = CellRangeUtils.setIntKeep(others, 32729, element, false);
    }
    @Override
    public void setMarked(boolean b) {
        this.marked = b;
    }
    @Override
    public SolidObjectEditor getContentObject() {
        // A content index of -1 means there is no content, even if a cached body is set. Otherwise the
        // cached textBody wins over pool 48.
        int index = this.contentIndex; // choice: the pool-48 index bindContent stores when it adds the content there
        if (index == -1){
            return null;
        }
        SolidObjectEditor cached = this.textBody;
        if(cached != null){
            return cached;
        }
        return (SolidObjectEditor)documentRef.getObject(48, index);
    }
    @Override
    public void markDirty(int i) {
        // Only kinds 1 to 4 are recorded; any other value is ignored.
        // The XLS anchor readers mark each cell key they store (1: 16004, 2: 16003, 3: 16008,
        // 4: 16007), so the flag set is the one the lazy getter of that key tests.
        if (i == 1) {
            endStale = true;
            return;
        } else if (i == 2) {
            startStale = true;
            return;
        } else if (i == 3) {
            topStale = true;
            return;
        } else if (i == 4) {
            borderFlag = true;
            return;
        }
    }
    @Override
    public void setEditable(boolean b) {
        this.observing = b; // piece 4 names slot 86 (observing) editable; piece 14 reads it in isMirrored
    }
    @Override
    public SolidObjectEditor getCachedContent() {
        return textBody;
    }
    @Override
    public void setPoint(int point) {
        others = CellRangeUtils.setIntKeep(others, 16003, point, false);
        startStale = true;
    }
    @Override
    public void setShowPlaceholder(boolean showPlaceholder) {
        // Bit 1 of the anchor word is cleared and then set as asked. For example, anchor 5 with
        // true gives 7, and with false stays 5. The same pattern is used for bits 2 and 3 below.
        setAnchor(getAnchor() & ~2 | (showPlaceholder ? 2 :  0));
    }
    @Override
    public void reset() {
        this.modeActive = false;
        mode = -1;
    }
    @Override
    public void setSmooth(int smooth) {
        others = CellRangeUtils.setIntKeep(others, 16004, smooth, false);
        endStale = true;
    }
    @Override
    public void setAnchorBit4(boolean b) {
        setAnchor(getAnchor() & ~4 | (b ? 4 :  0));
    }
    @Override
    public void setNode(int node) {
        borderFlag = true;
        others = CellRangeUtils.setIntKeep(others, 16007, node, false);
    }
    @Override
    public void setAnchorBit8(boolean b) {
        setAnchor(getAnchor() & ~8 | (b ? 8 :  0));
    }
    @Override
    public boolean isLocked() {
        // A missing value counts as locked. A stored value counts as locked only when it is
        // exactly 1.
        int lock = CellRangeUtils.lookupRef(others, 16294);
        if (!CellRangeUtils.isValid(lock)) {
            return true;
        } else {
            return lock == 1 ? true : false;
        }
    }
    public String getShapeName() {
        int n = CellRangeUtils.lookupRef(others, 32643);
        return (String)documentRef.getObject(24, n);
    }
    @Override
    public void setTextPoint(int textPoint) {
        topStale = true;
        others = CellRangeUtils.setIntKeep(others, 16008, textPoint, false);
    }
    @Override
    public void setOther16025(boolean b) {
        others = CellRangeUtils.setIntKeep(others, 16025, b ? 1 : 0, false);
    }
    @Override
    public byte getOpacity() {
        return opacity;
    }
    @Override
    public void setSegType(int segType) {
        // The segment type is only written while data-other is 0; otherwise the call has no
        // effect.
        if(getDataOther()==0){
            others = CellRangeUtils.setIntKeep(others, 16011, segType, false);
        }
    }
    @Override
    public void setDragable(boolean dragable) {
       this.dragable = dragable;
    }
    @Override
    public void setAdjust(int adjust) {
        // Setting an adjust value also makes the shape draggable. setOldPoint does the same.
        setDragable(true);
        others = CellRangeUtils.setIntKeep(others, 16029, adjust, false);
    }
    @Override
    public void setCanceled(boolean canceled) {
        forced = true;
    }
    @Override
    public boolean isFixed() {
        return mirrored;
    }
    @Override
    public void setFixed(boolean fixed) {
        mirrored = fixed;
    }
    @Override
    public float getWidth() {
        ensureModelSize();
        return offsetX;
    }
    @Override
    public void setOldPoint(int oldPoint) {
        setDragable(true);
        others = CellRangeUtils.setIntKeep(others, 16030, oldPoint, false);
    }
    @Override
    public void setNeedAdjust(boolean needAdjust) {
        this.needAdjust = needAdjust;
    }
    @Override
    public float getHeight() {
        ensureModelSize();
        return offsetY;
    }
    @Override
    public void setOther16031(int man) {
        others = CellRangeUtils.setIntKeep(others, 16031, man, false);
    }
    @Override
    public void setNoRotation(boolean noRotation) {
        this.noRotation = noRotation;
    }
    @Override
    public float getLeft() {
        // An unclipped shape computes its own position, while a clipped one takes it from the
        // model. getTop follows the same rule.
        if(!clipped){
            return computeLeft(false);
        }else{
            return getPaintBounds().getLeft();
        }
    }
    public void setAnchor(int ancho){
        others = CellRangeUtils.setIntKeep(others, 16032, ancho, false);
    }
    @Override
    public void setFadeStyle(boolean fadeStyle) {
        this.fadeStyle = fadeStyle;
    }
    @Override
    public float getTop() {
        if(!clipped){
            return computeTop(false);
        }else{
            return getPaintBounds().getTop();
        }
    }
    @Override
    public float getLevelUp(boolean set) {
        // When nothing valid is stored, the application default is used. That default is written
        // back only when set is true. The other three levels work the same way.
        float levelUp = CellRangeUtils.getFloat(others, 16307);
        if (!CellRangeUtils.isValidFloat(levelUp)) {
            levelUp = AppSettings.getLineHeight();
            if (set) {
                setLevelUp(levelUp);
            }
        }
        return levelUp;
    }
    @Override
    public void setWrapWords(int wrapWords) {
        others = CellRangeUtils.setIntKeep(others, 16014, wrapWords, false);
    }
    @Override
    public float getLevelDown(boolean set) {
        float levelUp = CellRangeUtils.getFloat(others, 16308);
        if (!CellRangeUtils.isValidFloat(levelUp)) {
            levelUp = AppSettings.getBaseline();
            if (set) {
                setLevelDown(levelUp);
            }
        }
        return levelUp;
    }
    @Override
    public com.android.a.a.d.p getPen() {
        // A default geometry is returned when no bounds have been set.
        return shapeBounds == null ? getDefaultGeometry() : shapeBounds;
    }
    @Override
    public void setRightMargin(int rightMargin) {
        others = CellRangeUtils.setIntKeep(others, 16015, rightMargin, false);
    }
    @Override
    public float getLevelLeft(boolean set) {
        float levelUp = CellRangeUtils.getFloat(others, 16309);
        if (!CellRangeUtils.isValidFloat(levelUp)) {
            levelUp = AppSettings.getMinWidth();
            if (set) {
                setLevelLeft(levelUp);
            }
        }
        return levelUp;
    }
    @Override
    public void setHPos(int hPos) {
        others = CellRangeUtils.setIntKeep(others, 16016, hPos, false);
    }
    @Override
    public boolean isSelectable() {
        return boundsChanged;
    }
    @Override
    public float getLevelRight(boolean set) {
        float levelUp = CellRangeUtils.getFloat(others, 16310);
        if (!CellRangeUtils.isValidFloat(levelUp)) {
            levelUp = AppSettings.getMinHeight();
            if (set) {
                setLevelRight(levelUp);
            }
        }
        return levelUp;
    }
    @Override
    public void setYPos(int yPos) {
        others = CellRangeUtils.setIntKeep(others, 16293, yPos, false);
    }
    @Override
    public boolean isVisibleOnly() {
        // A missing value counts as visible-only. A stored value counts only when it is 0.
        int locked = CellRangeUtils.lookupRef(others, 16567);
        if (!CellRangeUtils.isValid(locked)) {
            return true;
        } else {
            return locked == 0 ? true : false;
        }
    }
    @Override
    public void setSpType(int spType) {
        others = CellRangeUtils.setIntKeep( others, 16023, spType, false);
    }
    public void setCheckBit(boolean b){
        int check = CellRangeUtils.lookupRef(others, 16430);
        if(!CellRangeUtils.isValid(check)){
            check = 0;
        }
        // An invalid stored value is treated as 0. For example, 6 with true gives 7, and 7 with
        // false gives 6.
        check = b ? (check | 1) : (0xfffe & check);
        others = CellRangeUtils.setIntKeep(others, 16430, check, false);
    }
    @Override
    public boolean isGroupEditable(){
        return getPaintBounds() instanceof AnimationObject && ((AnimationObject)getPaintBounds()).isGrouped();
    }
    @Override
    public int getCount() {
        return computeFlags();
    }
    @Override
    public void setOpTypes(int opTypes) {
        others = CellRangeUtils.setIntKeep( others, 16024, opTypes, false);
    }
    @Override
    public void setLockSelect(boolean lockSelect) {
        this.lockSelect = lockSelect;
    }
    @Override
    public int getContentType(){
        SolidObjectEditor s = getContentObject();
        int type = this.shapeType;
        // Shape types 1 and 18, link type 79 and standalone shapes keep their own type. So do
        // types 23, 28, 10 and 16, and shapes without content. The exception is content whose type
        // is above 10000, which always wins.
        if(type != 1 && type != 18 && getLinkType() != 79 && !isStandalone()) {
            int current = this.shapeType;
            if (current != 23 && current != 28 && s != null && current != 10 && current != 16) {
                return s.getContentType();
            }
        }
        if(s != null && s.getContentType() > 10000){
            return s.getContentType();
        }
        return this.shapeType;
    }

    /** Sets the content type getContentType falls back to (the constructor takes it from the content). */
    @Override
    public void setContentType(int type) {
        this.shapeType = type; // choice: the readers' content kinds (3 chart, 7 text, -1 none) are this type
    }
	/**
	 * 获取位置。将所在组合的变换、缩放及偏移量考虑在内。
	 */
	@Override
	public n getOffsetAt(double sx, double sy, n po) {
		n p = getShapeData().getCenter();

		// Each enclosing group's transform is applied, innermost first, up to the outermost group.
		for (GroupShape2 ui = (GroupShape2) getBoundEditor(); ui != null; ui = (GroupShape2) ui.getBoundEditor()) {
			p = CurveUtil.transformPoint(p, ui, false);
		}

		// Scaling is skipped for the identity case: both factors 1 with no origin or a zero
		// origin.
		if (!(sx == 1 && sy == 1 && (po == null || (po.a() == 0 && po
				.b() == 0)))) {
			p = LayoutHelper.scale(p, sx, sy, po, false);
		}
		// Fill type 20 positions relative to its host object, so the host's offset is added.
		if (getFillType() == 20) {
			n p2 = ((EditableObject) getTarget()).getOffsetAt(sx, sy, null);
			p.a(p.a() + p2.a(), p.b() + p2.b());
		}
		return p;
	}
    @Override
    public com.android.a.a.ag transform(com.android.a.a.ag shape){
        if(shape == null){
            return shape;
        }
        GroupShape2 group = (GroupShape2)getBoundEditor();
        SolidObjectEditor con = getContentObject();
        // This is true only while the content is being edited, and only for a non-chart content or
        // a chart whose attributes are enabled.
        boolean flag = con != null && con.isEditing() && (con.getContentType() == 7 && ChartAttributes.isEnabled(attrSet, getTypeCodeF(), getCheckedState()) || con.getContentType() != 7);
        if(flag) {
            // while the content is being edited, the group rotation is undone around the shape's centre
            if (group != null && getRotation() != getBaseline()) {
                shape = transformBy(this, shape);
                while(group != null){
                    shape = transformBy(group, shape);
                    group = (GroupShape2)group.getBoundEditor();
                }
                double angle = getRotation();
                // The rotation is undone around the centre at scale 1.0, so the edited content is
                // drawn unrotated.
                if (angle != 0) {
                    com.android.a.a.d.n center = getOffsetAt(1.0, 1.0, null);
                    com.android.a.a.d.a p = ShapeUtils.getTransformer();
                    p.setToRotation(-angle*Math.PI/180, center.getX(), center.getY());
                    shape = p.createTransformedShape(shape);
                }
            }
            return shape;
        }
        com.android.a.a.ag s = transformBy(this, shape);
        while (group != null) {
            s = transformBy(group, s);
            group = (GroupShape2) group.getBoundEditor();
        }
        return s;
    }

    @Override
    public com.android.a.a.d.p.b getPath(int shapeType){
        // For content type 10, the bounds are cached in cachedBounds. They are recomputed only
        // when drawable or for shapeType 3; otherwise the last rect is returned, which is empty
        // before the first computation.
        if (getContentType() == 10) {
            if (cachedBounds == null) {
                cachedBounds = new com.android.a.a.d.p.b();
            }
            if (isDrawable() || shapeType == 3) {
                boundsDirty = true;
                computeBounds(shapeType);
            } else return cachedBounds;
            cachedBounds.setRect(computeShape(1.0, 1.0, ShapeUtils2.defaultOrigin).getBounds());
            return cachedBounds;
        } else {
            return computeBounds(shapeType);
        }
    }
    @Override
    public DoorsObject copyTo(DoorsRecord srcSheet, DoorsRecord dstSheet, int type, boolean isSlide) {
        SolidObjectEditor cache = getContentObject();
        // No copy is made for content of doors type 1712128, or when isLocked2 is false and this
        // is not a slide copy.
        if(cache != null && cache instanceof DoorsObject &&
                ((DoorsObject)cache).getDoorsObjectType() == 1712128 || !isLocked() && !isSlide){
            return null;
        }
        // Slide copy: a shallow clone with its own others array and a cloned model. The element
        // reference and auxiliary type are reset to -1.
        if(isSlide){
            ShapeObject resstemp =
                    (ShapeObject)super.clone();
            resstemp.setPageIndex(getContentType());
            resstemp.setAuxType(-1);
            if(others != null){
                resstemp.others = others.clone();
            }
            resstemp.setElementRef(-1);
            resstemp.attach(dstSheet);
            resstemp.refreshShapeType((ShapeModel)getPaintBounds().clone(srcSheet, 26,
                    dstSheet, 26, type));
            if (resstemp.getPaintBounds() instanceof TextArtShape) {
                TextArtShape textArtShapeA = (TextArtShape) resstemp.getPaintBounds();
                TextArtShape textArtShapeB = (TextArtShape) getPaintBounds();
                textArtShapeA.initShapeType(textArtShapeB.halfWidth());
                textArtShapeA.setFontSize(textArtShapeB.getFontSize());
                textArtShapeA.setInsetEnabled(textArtShapeB.isInsetEnabled());
                textArtShapeA.setOutlineEnabled(textArtShapeB.isOutlineEnabled());
                textArtShapeA.setAdjustment(textArtShapeB.halfHeight());
                // Adjust values are copied from the last index down to 0.
                int[] v = textArtShapeB.getAdjustValues();
                if (v != null) {
                    for (int i = v.length - 1; i >= 0; i--) {
                        textArtShapeA.setAdjustValue(i, v[i]);
                    }
                }
                textArtShapeA.getRenderer2().setFlags(0);
            }
            resstemp.frame = null;
            resstemp.children = null;
            resstemp.setAngle(getFloatAttr());
            resstemp.setBorderStyle(getBorderStyle());
            resstemp.setAutoFit(isFlippedHorizontally());
            resstemp.setVisibleFlag(isFlippedVertically());
            Vector vector = getChildVector();
            if (vector != null) {
                resstemp.setVectorList((Vector) vector.clone());
            }
            resstemp.cachedBounds = null;
            // With the link flag off, a link-type-80 shape is copied with sp type 0.
            if (!LinkOptions.isLinkFlag() && getLinkType() == 80) {
                resstemp.setSpType(0);
            }
            if (pointList != null) {
                resstemp.pointList = (ArrayList) pointList.clone();
            }
            resstemp.charSpacingIds = null;
            return resstemp;
        }
        // Ordinary copy: every attribute index is remapped from the source table into the
        // destination table. Per-instance caches are cleared, and stamp is set to -1.
        ShapeObject res = (ShapeObject)clone();
        res.stamp = -1L;
        AttributeTable astd = srcSheet.getModel().getRecordCache();
        AttributeTable adts = dstSheet.getModel().getRecordCache();
        int attr = getAttrType();
        if(attr > 0){
            res.setSharedAttrIndex(astd, adts, AttributeTable.mergeAtWithDefault(astd, adts, attr, getSharedAttrIndex(), type), type, type);
        }
        res.applyTransform(astd, adts, AttributeTable.mergeAtWithDefault(astd, adts, getTypeCodeB(), arrowType, type), type, type); // choice: this piece's setXxxIndex are the row members prepareMove calls in the same order
        res.updateAttrB(astd, adts, AttributeTable.mergeAtWithDefault(astd, adts, getTypeCodeC(), attrY, type), type, type);
        res.updateCellStyle(astd, adts, AttributeTable.mergeAtWithDefault(astd, adts, getTypeCodeB(), attrC, type), type, type);
        res.applyTextLayout(astd, adts, AttributeTable.mergeAtWithDefault(astd, adts, getTypeCodeE(), attrB, type), type, type);
        res.updateAttrA(astd, adts, AttributeTable.mergeAtWithDefault(astd, adts, getTypeCodeD(), attrA, type), type, type);
        res.updateAttrD(astd, adts, AttributeTable.mergeAtWithDefault(astd, adts, getTypeCodeF(), attrD, type), type, type);
        res.updateAttrE(astd, adts, AttributeTable.mergeAtWithDefault(astd, adts, getTypeCodeG(), attrSlotE, type), type, type);
        res.updateAttrF(astd, adts, AttributeTable.mergeAtWithDefault(astd, adts, getAttrType2(), attrSlotF, type), type, type);
        res.attach(dstSheet);
        res.setLinkRef(linkRef);
        res.cachedAttrs = null;
        res.boundsDirty = true;
        res.cachedBounds = null;
        res.bounds = bounds == null ? null : (com.android.a.a.d.p)bounds.clone();
        res.cachedImage = null;
        res.anchor = anchor == null ? null : (com.android.a.a.d.n)anchor.clone();
        res.frame = null;
        res.extraAttrs = null;
        res.owner = null;
        res.modeActive = false;
        res.attachment = null;
        res.bounds2 = null;
        res.cachedNodes = null;
        res.dashArray = null;
        res.sampleBuffer = null;
        res.bounds3 = null;
        res.linkInfo = null;
        res.children = null;
        res.clickHandler = null;
        res.handlerSet = null;
        res.fillPaint = null;
        res.currentPaint = null;
        res.dragable = true;
        res.coords = null;
        res.handles = null;
        res.parentObject = null;
        if(others != null){
            res.others = others.clone();
        }
        // For flag 3 the copy returns here. The model and content are not cloned, so the copy
        // keeps the source typeCode and attrS.
        if(getFlag(type) == 3){
            if (!LinkOptions.isLinkFlag() && getLinkType() == 80) {
                res.setSpType(0);
            }
            return res;
        }
        if(getPaintBounds() != null){
            res.refreshShapeType((ShapeModel)getPaintBounds().clone(srcSheet, 26,
                    dstSheet, 26, type));
        }
        // the pooled content is copied, not the temporarily cached one
        SolidObjectEditor cs = this.textBody;
        // textBody is emptied so that getContentObject reads the pooled content. It is put back
        // afterwards, and the source keeps its cache.
        this.textBody = null;
        SolidObjectEditor obj = getContentObject();
        Object s;
        if(obj != null){
            if((obj instanceof DoorsObject)){
                obj = (SolidObjectEditor)((DoorsObject)obj).clone(srcSheet, 48,
                    dstSheet, 48, type);
                res.bindContent(obj);
                obj.setSolidObject(res);
            }else if(obj instanceof DataSource){
                s = ((DataSource)obj).getTag();
                if(s != null && s instanceof DataSource){
                    obj = (SolidObjectEditor) s;
                } else {
                    // A data source whose source is not itself a data source is replaced by a new
                    // CrossShape.
                    obj = new CrossShape();
                }
                res.bindContent(obj);
            }
        }else{
            res.bindContent(null);
        }
        this.textBody = cs;
        // This replaces the plain clone made above with one whose references are adjusted for the
        // destination sheet.
        res.others = CellRangeUtils.adjustRefs(others, getOtherSheet(srcSheet), dstSheet, type);
        int[] cids = getChildIds();
        if(cids != null){
            // Children are deep-copied into pool 49 and bound to the copy only when the
            // destination doc type is 2. Otherwise the copy has no child ids.
            if(dstSheet.getDocType() == 2){
                int size = cids.length;
                int newCids[] = res.getChildIds();
                if(newCids == null){
                    newCids = new int[size];
                }
                for(int i = 0 ; i < size; i++){
                    EditableObject shape = (EditableObject)((EditableObject)srcSheet.getObject(
                            49, cids[i])).copyTo(srcSheet, dstSheet, type, false);
                    newCids[i] = dstSheet.addObject(49, shape);
                    shape.setBoundEditor(res);
                    shape.setObjectId(newCids[i]);
                    shape.save(dstSheet.getModel().getDocumentSaver(),dstSheet,49,newCids[i], false, 0); // register: written to pool 49 by the document saver, as the other pool-49 saves
                }
                res.setChildIds(newCids);
            }else{
                res.setChildIds((int[])null);
            }
        }
        // Data-other is set to -1 only when no group copy is in progress.
        if(GroupShape.flagStack.size() == 0){
            res.setDataOther(-1);
        }
        // A flag-2 copy whose content type resolves to 3 has its sp type reset to 0.
        if(getFlag(type) == 2 && res.getContentType() == 3)
            res.setSpType(0);
        return res;
    }

	public transient int primaryIndex;
	public transient int secondaryIndex;
	protected transient com.android.a.a.e.e cachedImage;
	transient ChangeRecord changeRecord;
	transient boolean dirty;
	protected transient boolean autoSized;
	transient p layoutBounds;
	public transient boolean active;
	transient boolean refreshPending;
	private boolean grouped;
	private transient double rotation;

	private int topIndex;

	protected transient boolean contentChanged;
	transient int outlineIndex;
	public transient int layerOrder;
	private transient boolean imageFlag;

	@Override
	public Object getValueAt(int flag, int column) {
		int real = this.getOtherInt(column);
		return this.documentRef.getValue(flag, real);
	}

	@Override
	public void setOpacity(byte opacity) {
		this.opacity = opacity;
	}

	@Override
	public void setRotation(double angle) {
		this.rotation = angle;
	}

	@Override
	public void setAngle(float angle) {
		if (isFlipped() && !isRotated()) {
			if (angle != getFloatAttr()) {
				// choice: the column of the getTopIndex row (268435480), as the twin ShadowHelper.isEnabled(table, getTypeCodeD(), getTopIndex()) in getPathArray
				if (ShadowHelper.isEnabled(getPage(), this.getTypeCodeD(), this.getTopIndex())) {
					pendingUpdate = true;
				} else {
					autoFitDone = true;
				}
			}
			this.updateSharedAttrIndex(attrSet.setFloat(getAttrType(), getSharedAttrIndex(), -457, angle));
			applyOrder(2);
		}
	}

	@Override
	public void resize(float w, float h) {
		if (Math.abs(w - this.offsetX) >= 0.01 || Math.abs(this.offsetY - h) >= 0.01) {
			setEdges(getLeft(), getTop(), w, h);
		}
	}

	/**
	 * Sets the frame from two corners as setBounds does, with the span from the first corner
	 * multiplied by scale (1.0 keeps the corners as given).
	 */
	public void layoutInBounds(float minx, float miny, float maxx, float maxy, double scale) {
		// choice: scale applies to the span measured from the first corner
		setBounds(minx, miny, minx + (float) ((maxx - minx) * scale), miny + (float) ((maxy - miny) * scale));
	}

	/**
	 * Stores the horizontal and vertical scale of the shape; with an origin, the frame is moved
	 * so that its top left corner lies there.
	 */
	public void rescale(double sx, double sy, n origin) {
		this.scaleX = (float) sx;
		this.scaleY = (float) sy;
		if (origin != null) {
			// choice: the origin is the new top left corner, the size is kept
			setEdges((float) origin.a(), (float) origin.b(), getWidth(), getHeight());
		}
	}

	@Override
	public void setBounds(float minx, float miny, float maxx, float maxy) {
		// The origin is the smaller corner and the size is the absolute span, so callers may pass
		// the corners in either order; for example, minx 50 and maxx 10 give originX 10 and
		// offsetX 40, before the anchor shift.
		this.originX = minx < maxx ? minx : maxx;
		this.originY = miny < maxy ? miny : maxy;
		n point = anchor;
		float d1 = 0;
		if (point != null) {
			d1 = (float) (point.a());
		}
		float d2 = 0;
		if (point != null) {
			d2 = (float) (point.b());
		}
		// The anchor offset is taken off the stored origin, so originX and originY stay relative
		// to the anchor, while the special-type branch adds d1 and d2 back to reach absolute
		// coordinates.
		this.originX -= d1;
		this.originY -= d2;
		float w = maxx - minx;
		this.offsetX = Math.abs(w);
		float h = maxy - miny;
		this.offsetY = Math.abs(h);

		ShapeModel geom;
		geom = this.getPaintBounds();
		if (geom == null) {
			return;
		}

		if (ShapeUtils2.isSpecialType(getState(), true)) {
			float srcl = geom.getLeft();
			float srct = geom.getTop();
			float srcr = geom.getRight();
			float srcb = geom.getBottom();
			float dstx, dsty, dstr, dstb;
			// When the geometry's left edge lies past its right edge (a reversed shape), the far
			// edge is matched to the left coordinate so the reversal is kept after the move.
			if (srcl > srcr) {
				dstx = this.originX + offsetX + d1 - srcl;
				dstr = this.originX + d1 - srcr;
			} else {
				dstr = this.originX + offsetX + d1 - srcr;
				dstx = this.originX + d1 - srcl;
			}
			if (srct > srcb) {
				dsty = this.originY + offsetY + d2 - srct;
				dstb = this.originY + d2 - srcb;
			} else {
				dstb = this.originY + offsetY + d2 - srcb;
				dsty = this.originY + d2 - srct;
			}
			geom.moveBy(dstx, dsty, dstr, dstb, 2);

		} else {
			boolean b = clipped;
			if (!b) {
				applyFlip();
			}
			applyEdges(minx - geom.getLeft(), miny - geom.getTop(), maxx - geom.getRight(), maxy - geom.getBottom(), 2);
			if (!b) {
				commitUpdate(null);
			}
		}
		this.applySize(w, h);
	}

	@Override
	public void setBounds(float lx, float ly, float width, float height, EditorController editor) {

		// 尺寸未变时，只有强制重排且存在非零偏移才继续
		if (Math.abs(this.originX - lx) >= 0.01 || Math.abs(this.originY - ly) >= 0.01
				|| Math.abs(width - this.offsetX) >= 0.01 || Math.abs(this.offsetY - height) >= 0.01
				|| LayoutHelper.forceRelayout && anchor != null && (anchor.a() != 0.0 || anchor.b() != 0.0)) {
			if (isHidden() && !dirty) {
				width = this.offsetX;
				height = this.offsetY;
			}

			// Arrow shapes and type 21 are not allowed a zero width or height; a zero is raised to
			// 1.
			if (!isDisposed() && (isArrowShape() || shapeType == 21)) {
				if (width == 0) {
					width = 1;
				}
				if (height == 0) {
					height = 1;
				}
			}
			ShapeModel value = this.getPaintBounds();
			n center = null;
			if (value != null) {
				center = value.getCenter();
			}
			n point = this.anchor;

			float dx = 0.0F;
			float dy = 0.0F;

			if (point != null) {
				dx = (float) point.a();
			}
			if (point != null) {
				dy = (float) point.b();
			}

			lx -= dx;
			ly -= dy;

			boolean v = applyFlip();
			// A negative stored size means the shape is mirrored on that axis, so the requested
			// box is reflected to keep the same orientation before the edge deltas are worked out.
			if (this.offsetX < 0) {
				lx += width;
				width = -width;
			}
			if (this.offsetY < 0) {
				ly += height;
				height = -height;
			}
			this.applyEdges(lx - this.originX, ly - this.originY, lx + width - (this.originX + this.offsetX), ly + height - (this.originY + this.offsetY), 2);
			if (v) {
				commitUpdate(editor);
			}
			// value is dereferenced here with no null check, although it is checked for null a few
			// lines above.
			if (value.needsUpdate()) {
				if (frame != null)
					frame.setChanged(true);
			}
			if (center != null) {
				moveChildren(value, (float) center.a(), (float) center.b());
			}
			setLayoutDirty(true);
			setDirty(true);

		}
	}

	@Override
	public void setBounds(float lx, float ly, float width, float height, boolean b) {
		if (b) {

			this.originX = lx;
			this.originY = ly;

			// In this overload, width and height are the right and bottom coordinates, not sizes,
			// so the offset is the far coordinate minus the near one.
			this.offsetX = width - lx;
			this.offsetY = height - ly;

			if (!isDisposed() && isArrowShape()) {
				if (this.offsetX == 0) {
					this.offsetX = 1;
					width++;
				}
				if (this.offsetY == 0) {
					this.offsetY = 1;
					height++;
				}
			}

			ShapeModel r = this.getPaintBounds();

			// 每一层组合的翻转都会叠加
			boolean flagH = isHorizontalFlip(), flagI = isVerticalFlip();
			ShapeObject gg = (ShapeObject) getBoundEditor();
			while (gg != null) {
				if (gg.isHorizontalFlip())
					flagH = flagH ^ true;
				if (gg.isVerticalFlip())
					flagI = flagI ^ true;
				gg = (ShapeObject) gg.getBoundEditor();
			}

			float temp;
			// When the combined flip is set, the near and far coordinates on that axis are swapped
			// before the edges are applied.
			if (flagH) {
				temp = width;
				width = lx;
				lx = temp;
			}
			if (flagI) {
				temp = height;
				height = ly;
				ly = temp;
			}
			if (!isDisposed()
					|| ((ShapeHelper.isGraphicTypeChecked(this.fillMode, false, false) || ShapeUtils2.isSimpleType(getState()))
							&& this.getKind() != 21)) {
				boolean flag = clipped;
				if (!flag)
					this.applyFlip();
				// The group's resizing flag is held only for the duration of applyEdges and is
				// always cleared afterwards in this path.
				if (isGroup()) {
					GroupShape group = (GroupShape) this;
					group.setResizing(true);
				}
				this.applyEdges(lx - r.getLeft(), ly - r.getTop(), width - r.getRight(), height - r.getBottom(), 2);

				if (!flag) {
					this.clearLink();
				}

				if (isGroup()) {
					GroupShape group = (GroupShape) this;
					group.setResizing(false);
				}
				if (isDisposed())
					r.onReset();
			} else {
				r.setTopLeft(lx, ly);
				r.setBottomRight(width, height);
				applyOrder(0);
			}

			r.resetBounds();
			return;
		}
		setBounds(lx, ly, width, height);
	}

	@Override
	public void setOrigin(float x, float y, boolean resize) {
		if (hasEmptyChildren()) {
			return;
		}
		if (this.getCopyMode() == 1) {
			return;
		}

		float ox = originX;
		float oy = originY;
		n p;
		if (!resize && (p = anchor) != null) {
			originX = (float) (x - p.a());
			originY = (float) (y - anchor.b());
		} else {
			originX = x;
			originY = y;
		}
		if (ox != originX || oy != originY) {
			refreshBounds(false);
			setLayoutDirty(true);
		}
	}

	@Override
	public void setAngle(float angle, boolean rotate) {
		// IEEEremainder gives a value in [-180, 180], and negatives are then shifted by 360, so
		// the stored angle ends up in [0, 360); for example, -90 becomes 270 and 540 becomes 180.
		angle = (float) Math.IEEEremainder(angle, 360.0);// 将角度规范到在-180度到180度之间
		if (angle < 0)
			angle += 360;
		if (angle != 0) {
			// Each flip of this shape or of an enclosing container mirrors the angle once, so an
			// even number of horizontal flips cancels out; with one horizontal and one vertical
			// flip the angle is mirrored twice and returns to its first value.
			boolean flagH = this.isHorizontalFlip(), flagV = this.isVerticalFlip();
			ShapeObject group = (ShapeObject) this.getBoundEditor();
			if (group != null) {
				while (group != null) {
					if (group.isHorizontalFlip())
						flagH = !flagH;
					if (group.isVerticalFlip())
						flagV = !flagV;
					group = (ShapeObject) group
							.getBoundEditor();
				}
			}

			// Mirroring maps an angle a to 360 - a; for example, 30 becomes 330, and 0 is skipped
			// above so it never becomes 360.
			if (flagH)
				angle = 360 - angle;
			if (flagV)
				angle = 360 - angle;
		}

		setAngle(angle);

		if (rotate) {
			float angle0 = getRotation();
			angle0 = angle0 < 0 ? angle0 + 360 : angle0;
			if (ShapeUtils2.isRotatedVertical(angle0)) {
				SolidObjectEditor obejct = (SolidObjectEditor)this.getContentObject();
				if (obejct != null) {
					if (obejct.getContentType() == 7
							&& !ChartAttributes.isEnabled(this.attrSet, this.getChartAttrType(), this
							.getCheckedState())) {
						this.setGroupIndex(ChartAttributes.setMode(this.attrSet, this
								.getChartAttrType(), this.getCheckedState(), true));
						this.setGroupIndex(ChartAttributes.setVisible(this.attrSet, this
							.getChartAttrType(), this.getCheckedState(), false));
						bounds = null;
						setLayoutDirty(true);
						((TextEditor) obejct).dolayout();
					}
				}
			}
		}
	}

	@Override
	public void removePoint(int count1, int count2, boolean modified) {
		int[] ints = this.charSpacingIds = getPathIds();
		if (ints != null) {
			// The path ids are stored as pairs, so i steps by 2, and a matching pair removes two
			// neighbouring pointList entries at index i; the second remove(i) takes the element
			// that shifted down into that slot.
			for (int i = 0; i < ints.length; i += 2) {
				if ((ints[i] == count1) && (ints[i + 1] == count2)) {
					pointList.remove(i);
					pointList.remove(i);
					setDirty(true);
					if (modified) {
						this.setCharSpacings();
                    }
					break;
				}
			}
		}
	}

	@Override
	public void setFillMode(int value, boolean shadow) {
		if (shadow) {
			setStyleIndex(value);
		} else {
			if (LayoutHelper.acceptsFillMode(this, value)) {
				this.fillMode = value;
			}
		}
	}

	@Override
	public void setAttribute(long attr) {
		int t = this.documentRef.addObject(88, Long.valueOf(attr));
	
		this.others = CellRangeUtils.setIntKeep(
				this.others, 32719, t, false);
	}

	@Override
	public void setOffset(n point) {
	
		if (this.getCopyMode() == 1 && !isFirstFlag()) {
			return;
		}
		// x或y为Float的最大值时表示超出范围
		if (point != null
				&& (point.a() == Float.MAX_VALUE || point.b() == Float.MAX_VALUE)) {
			return;
		}
	
		if (hasEmptyChildren()) {
			return;
		}
		// The anchor, the offset and the bounds refresh are updated together under this object's
		// lock.
		synchronized (this) {
			this.anchor = point;
			this.setOffset2(point);
			refreshBounds(true);
		}

	}

	@Override
	public void alignTo(n againstPoint, int flags, boolean useBaseline) {
		if (this.getCopyMode() == 1) {
			return;
		}
		if (hasEmptyChildren()) {
			return;
		}
		if (useBaseline) {
			float baseline = getBaseline();
			com.android.a.a.ae box;
			// The !useBaseline test here is always false inside this branch, so only a zero
			// baseline selects the plain left, top, width, height box.
			if (!useBaseline || baseline == 0.0) {
				box = new com.android.a.a.ae();
				box.b(getLeft(), getTop(), getWidth(), getHeight());
			} else {
				box = (transform((ag) getFrameBounds(false)).getBounds());
			}
			box.c(getExtraBounds());
			float dx, dy;
			if ((flags & 1) != 0) {
				dx = (float) (againstPoint.a() + originX) - box.a;
			} else {
				dx = 0;
			}

			if ((flags & 2) != 0) {
				dy = (float) (againstPoint.b() + originY) - box.b;
			} else {
				dy = 0;
			}

			// clipped is set to true only while applyEdges runs, so setBounds and similar paths
			// skip applyFlip during this shift; it is cleared right afterwards.
			clipped = true;
			applyEdges(dx, dy, dx, dy, 0);
			clipped = false;
			float orgx = this.originX;
			float orgy = this.originY;
			p.b pts = this.getFramePoints();
			float x = pts.c >= 0.0 ? pts.a : (float) (pts.a + pts.c);
			float y = pts.d >= 0.0 ? pts.b : (float) (pts.b + pts.d);
			getOutlineOrCreate().a(x - orgx, y - orgy);
			setOffset2(againstPoint);
			// The origin saved before the shift is restored, so the alignment moves the outline
			// and the offset but not the stored origin.
			originX = orgx;
			originY = orgy;
		} else {
			setOffset(againstPoint);
		}
	}

	@Override
	public void setClipPath(p geometry) {

		if (geometry != null && !geometry.equals(bounds)) {
			if (bounds == null) {
				bounds = new p.b();
			}
			// The second and third arguments are passed as d() then c(), the reverse of their
			// order in the accessors.
			bounds.a(geometry.a(), geometry.b(), geometry.d(), geometry.c());
			setLayoutDirty(true);
		} else if (geometry == null) {
			bounds = geometry;
			setLayoutDirty(true);
		}
		if (bounds != null) {
			rotatePath(bounds, true, getHitSector());
		}
		if (bounds != null) {
			p geom = bounds;
			geom.b(geom.a() - getLeft(), geom.b() - getTop(), geom.d(), geom.c());
		}
	}

	@Override
	public final void rotatePath(p path, boolean negative, int align) {
		// Align values 1, 2 and 3 and above map to quarter, half and three-quarter turns; 0, or a
		// shape that is not simple, leaves the path unchanged.
		if (align == 0 || !ShapeUtils.isSimpleShape(this))
			return;
		double x = path.o();
		double y = path.p();
		double degress;
		if (align == 1) {
			degress = Math.PI / 2;
		} else if (align == 2) {
			degress = Math.PI;
		} else {
			degress = Math.PI * 3 / 2;
		}
		if (degress != 0) {
			n ct = getPaintBounds().getCenter();
			com.android.a.a.d.a trans = ShapeUtils.getTransformer();
			trans.a(negative ? -degress : degress, ct.a(), ct.b());
			n pt = trans.a(new n.a(x, y), null);
			x = pt.a();
			y = pt.b();
			path.b(path.a() + x - path.o(), path.b() + y - path.p(), path.d(), path.c());
		}
		ag shape = ShapeUtils.transformShape(x, y, negative ? -degress : degress, path);
		path.d(shape.getBounds2D());
	}

	@Override
	public void setStartEdge(com.android.a.a.g color) {
		fillPaint = color;
	}

	@Override
	public void setConnectors(com.android.a.a.g arrows, com.android.a.a.g width, com.android.a.a.g color) {
		this.borderPaint = arrows;
		this.backPaint = width;
		this.fillStyle = color;
	}

	@Override
	public void draw(com.android.a.a.p p1, double origx, double origy, n point) {

		draw(p1, origx, origy, point, false, false);

	}

	@Override
	public void draw(com.android.a.a.p g, double origx, double origy, n point, boolean highQuality, int drawMode, boolean dpiScale) {
		q g2 = (q) g;
		boolean b = false;
		float per = 1;
		if (dpiScale && ThemeColors.dpiScaleX != 1 && !OUtilities.isOFDGraphics(g2)) {
			// The pixel scale is 72 / screen dpi; for example, at 144 dpi per is 0.5, so the
			// graphics is scaled by 2 and the coordinates are halved, and the scale is undone
			// after drawing.
			per = 72f / ContentTypeUtil.screenDpi[0];

			b = true;
		}

		if (CurveUtil.isCurveShape(this)) {
			if (frame == null) {
				frame = new ElementStyle();
			}
			if (fillPaint != null) {
				frame.setFillPaint(fillPaint);
			} else if (currentPaint != null) {
				frame.setCurrentPaint(currentPaint);
			}
			if (b) {
				g2.scale(1 / per, 1 / per);
				origx *= per;
				origy *= per;
				n o = null;
				if (point != null) {
					o = new n.a();
					o.a(point);
					o.a(o.a() * per, o.b() * per);
				}
				// A locked shape is always drawn with draw mode 0.
				ShapeDrawer.drawWithScale(g, this, frame, origx, origy, o, highQuality, locked ? 0 : drawMode, dpiScale);
				g2.scale(per, per);
			} else {
				ShapeDrawer.drawWithScale(g, this, frame, origx, origy, point, highQuality, locked ? 0 : drawMode, dpiScale);
			}
			// The one-shot paints are cleared after each curve draw, so they apply to a single
			// draw call only.
			fillPaint = null;
			currentPaint = null;
			return;
		}

		if (!ShapeFlags.isDrawable(this)) {
			return;
		} else {
			if (ColorHelper.isPlainColorMode()) {
				int fillEffect = FillAttrKit.getFillEffectIndex(this.attrSet, this.getFillAttrType(), this.getLevel());
				// In plain colour mode, shapes whose fill effect index is 1 or 3 are not drawn at
				// all.
				if (fillEffect == 1 || fillEffect == 3) {
					return;
				}
			}
		}
		if (b) {
			g2.scale(1 / per, 1 / per);
			origx *= per;
			origy *= per;
			n o = null;
			if (point != null) {
				o = new n.a();
				o.a(point);
				o.a(o.a() * per, o.b() * per);
			}
			paintAt(g2, origx, origy, o, highQuality, drawMode, dpiScale);
			g2.scale(per, per);
		} else {
			paintAt(g2, origx, origy, point, highQuality, drawMode, dpiScale);
		}
	}

	@Override
	public void draw(com.android.a.a.p p1, double origx, double origy, n point, boolean highQuality, boolean dpiScale) {
		draw(p1, origx, origy, point, highQuality, false, dpiScale);
	}

	@Override
	public void draw(com.android.a.a.p p1, double origx, double origy, n point, boolean highQuality, boolean dpi, int p6, int p7) {
		draw(p1, origx, origy, point, highQuality, dpi, p6, p7, false);
	}

	@Override
	public void draw(com.android.a.a.p p1, double origx, double origy, n point, boolean highQuality, boolean dpi, int p6, int p7, boolean bigpic) {
		draw(p1, origx, origy, point, highQuality, dpi, p6, p7, bigpic, false);
	}

	private boolean stateFlag;

	private transient int attrU;

	protected transient boolean isEdited;

	/**
	 *绘制自选图形，有发光、阴影或映像效果时先绘制到位图再输出
	 * @param g 将图形绘制到该Graphics
	 * @param sx 图形水平方向进行缩放操作的缩放度量
	 * @param sy 图形垂直方向进行缩放操作的缩放度量
	 */
	@Override
	public void draw(com.android.a.a.p g, double sx, double sy, n offsetPoint,
			boolean printViewBackGround, boolean header_print, int drawMode,
			int result, boolean paintThumbnail, boolean isSave) {
		boolean hasGlow = CurveUtil.hasGlow(this);
		boolean hasShadow = CurveUtil.hasShadow(this);
		boolean hasReflection = CurveUtil.hasReflection(this);

		// Effects are applied only when the content type is 0, or when a non-zero drawMode comes
		// with a zero result; in every other case the shape is drawn directly at the end.
		boolean shadow = (getContentType() == 0 || (drawMode != 0 && result == 0));

		if((hasGlow || hasShadow || hasReflection) && shadow){
			ShapeAdjuster anim = this.animation;
			// While an AnimaticController runs the animation, the effect pipeline is bypassed and
			// the shape is drawn plainly.
			if(anim == null || !(anim instanceof AnimaticController)){
				ShadowEffect e = new ShadowEffect();
				AttributeTable aid = getPage();
				int attrType2 = getAttrType2();
				int attrF = getAttrF();

				e.setInnerGlow(0,(float)(LayoutHelper.getInnerGlowSize(aid, attrType2, attrF)* MeasureUtil.pixelsPerPoint*sx));
				int si = LayoutHelper.getGlowType(aid, attrType2, attrF);
				com.android.a.a.g color = LayoutHelper.getGlowColor(aid, attrType2, attrF);
				int tp = LayoutHelper.getGlowTransparency(aid, attrType2, attrF);
				float radius = (float)(LayoutHelper.getGlowRadius(aid, attrType2, attrF)*MeasureUtil.pixelsPerPoint*sx);
				int cc = CharAttrs.getCharShade(aid, attrType2, attrF);
				// Colour indexes 0 to 11 are taken from the edit colour scheme when one exists,
				// which overrides the stored colour.
				if(cc>=0&&cc<=11){
					ColorScheme scheme = this.getEditInfo().getColorScheme();
					if(scheme != null){
						color =scheme.getColor(cc);
					}
				}
				e.setGlowParams(si,color, tp, radius);

				int des = this.getTypeCodeE();
				int row = this.getBottomIndex();
				int shadowStyle =CharAttrs.getShadowType(aid, des, row);//阴影效果样式
				int illuminationPosition=CharAttrs.getCharFont(aid, des, row);
				color=CharAttrs.getColor(aid, des, row);//阴影颜色
				cc=CharAttrs.getCharShade(aid, des, row);
				if(cc>=0&&cc<=11){
					ColorScheme scheme = this.getEditInfo().getColorScheme();
					if(scheme != null){
						color =scheme.getColor(cc);
					}
				}

				// The alpha runs from 0 to 255 and is turned into a percentage transparency; an
				// alpha of 255 gives 0 and 0 gives 100.
				int transparency=100-CharAttrs.getAlpha(aid, des, row)*100/255;
				float blur =CharAttrs.getCharScale(aid, des, row);
				float angle =CharAttrs.getShadowScaleY(aid, des, row);
				e.setGradientParams(shadowStyle, illuminationPosition, color,
						transparency, blur, angle, CharAttrs.getCharEmphasisWidth(aid, des, row),
						CharAttrs.getCharFontScale(aid, des, row),
						CharAttrs.getCharSizeRatio(aid, des, row)*MeasureUtil.pixelsPerPoint,
						CharAttrs.getCharEmphasisRatio(aid, des, row),
						(float)(CharAttrs.getCharWidthRatio(aid, des, row)*MeasureUtil.pixelsPerPoint*sx));

				des = this.getTypeCodeG();
				row = this.getAttrE();
				e.setShadowStyle(LayoutHelper.getShadowColor(aid, des, row), LayoutHelper.getShadowColorIndex(aid, des, row),
						LayoutHelper.getShadowPreset(aid, des, row),
						(float)(LayoutHelper.getShadowOffsetX(aid, des, row)*MeasureUtil.pixelsPerPoint*sy),
						LayoutHelper.getShadowOffsetY(aid, des, row)*MeasureUtil.pixelsPerPoint);

				double hx = 0, vx = 0;
				if(offsetPoint != null){
					hx = offsetPoint.a();
					vx = offsetPoint.b();
				}

				boolean transparent = FillAttrKit.isFillTransparent(aid, getTypeCodeB(), getAttrB());//是否为透明填充
				// A transparent fill that has a fill effect and an alpha value of 100 counts as
				// solid. A non-transparent fill still counts as transparent for content types 0
				// and 17.
				if(transparent){
					//透明填充可以转化为实心填充，透明度为 100%
					if(FillAttrKit.getFillEffectIndex(aid, getTypeCodeB(), getAttrB()) != 0 && FillAttrKit.getFillAlphaValue(aid, getTypeCodeB(), getAttrB()) == 100){
						transparent = false;
					}
				}else{
					int contentType = getContentType();
					if(contentType == 0 || contentType == 17){
						transparent = true;
					}else{
						transparent = false;
					}
				}
				// The hash of all effect parameters keys every cache lookup, so any change to an
				// effect produces a new entry.
				int hashCode = e.computeHash();
				boolean cacheEnabled = this.cacheEnabled;
				ag dest = null;
				CellFrame shapeImage = null;
				// When the cache is limited, shapes that have a name do not read from the shape
				// image cache.
				if(cacheEnabled &&(!ColorHelper.isCacheLimited()||!hasName)){
					shapeImage = EnhancedEffectImageLib.Instance().getCachedShapeImage(this, hashCode);//尝试取图片
				}
				boolean saveShapeImageInCache = false;
				CellFrame shapeImage2 = null;
				// A cached image is reused only when it was made at the same sx and sy; any zoom
				// change rebuilds it, and the offset stored with it is subtracted again when it is
				// drawn.
				if(shapeImage == null || (shapeImage.getScaleX() != sx || shapeImage.getScaleY() != sy)){//如果没有找到
					p.b bounds = this.computeBounds(6, null);
					// The bitmap is two pixels larger on each side than the scaled bounds,
					// matching the margins of 2 set below, so edge pixels and antialiasing are not
					// clipped. For example, a width of 100 at sx 1.5 gives 150 + 4 = 154.
					int w = (int)(bounds.c *sx + 0.5) + 4;
					int h = (int)(bounds.d *sy + 0.5) + 4;

					// Bitmaps above 4096 x 4096 pixels (16777216) are not drawn at all; the shape
					// is skipped for this pass rather than falling back to direct drawing.
					if(w * h > 16777216){
						return;
					}
					shapeImage = new CellFrame(w, h, 2);
					shapeImage.setImageX((int)(bounds.a * sx + hx+ 0.5));
					shapeImage.setImageY((int)(bounds.b * sy + vx+ 0.5));
					shapeImage.setImageHeight((int)(bounds.d * sy + 0.5));
					shapeImage.setImageWidth((int)(bounds.c * sx + 0.5));
					shapeImage.setMarginX(2);
					shapeImage.setMarginY(2);
					shapeImage.setOffsetX(hx);
					shapeImage.setOffsetY(vx);
					shapeImage.setScaleX(sx);
					shapeImage.setScaleY(sy);
					q g21 = (q)shapeImage.getGraphics();
					// Shifting by the image origin minus the margin maps page coordinates into the
					// bitmap, so paintTo can draw at its usual position.
					g21.translate(-shapeImage.getImageX() +shapeImage.getMarginX(), -shapeImage.getImageY()+ shapeImage.getMarginY());
					g21.setRenderingHint(af.b, af.c);

					int type2 = this.getContentType();
					paintTo(g21, sx, sy, offsetPoint, printViewBackGround, header_print,
							type2 != 0 && type2 != 17 && type2 != 5 && type2 != 6 ? 1 : drawMode,
							result, paintThumbnail, isSave);
					g21.dispose();

					dest = ShapeUtils2.transformShape(getTransform(), sx, sy, offsetPoint);

					//绘制内存阴影效果
					if(shadowStyle == 2&& transparent && !CurveUtil.isInnerShadowSkipped(this)){
						shapeImage = e.drawInnerShadow(this.getRotation(), dest, shapeImage,sx,sy);
					}
					//添加外部发光
					if(hasGlow){
						shapeImage = e.applyOuterGlow(dest,shapeImage);
					}

					//文本增加扭曲效果
					if(blur!= 1 || angle != 1){
						SolidObjectEditor peer = getContentObject();
						if( peer != null && peer instanceof TextObject && !transparent){
							// A copy is taken before the drawMode -1 redraw below replaces the
							// bitmap content, so the shadow can be built from the image as it was
							// before that redraw.
							shapeImage2 = new CellFrame(shapeImage.j(), shapeImage.n(), shapeImage.k());
							shapeImage2.getGraphics().drawImage(shapeImage, 0, 0, null);
							shapeImage2.setImageX(shapeImage.getImageX());
							shapeImage2.setImageY(shapeImage.getImageY());
							shapeImage2.setImageWidth(shapeImage.getImageWidth());
							shapeImage2.setImageHeight(shapeImage.getImageHeight());
							shapeImage2.setMarginX(shapeImage.getMarginX());
							shapeImage2.setMarginY(shapeImage.getMarginY());
							shapeImage2.setOffsetX(shapeImage.getOffsetX());
							shapeImage2.setOffsetY(shapeImage.getOffsetY());
							shapeImage2.setScaleX(shapeImage.getScaleX());
							shapeImage2.setScaleY(shapeImage.getScaleY());
						}
					}

					// The bitmap is cleared and drawn again with mode 0, so the visible image
					// loses the glow and inner shadow while the copy still holds them.
					if(drawMode == -1 && this.shapeType != 0&&this.shapeType != 17&&type2 != 5&& type2 != 6){
						g21 = (q)shapeImage.getGraphics();
						com.android.a.a.d_2.a(g21, 0, 0, shapeImage.j(), shapeImage.n());
						g21.translate(-shapeImage.getImageX() +shapeImage.getMarginX(), -shapeImage.getImageY()+ shapeImage.getMarginY());

						paintTo(g21, sx, sy, offsetPoint, printViewBackGround, header_print, 0, result, paintThumbnail, isSave);
						g21.dispose();
					}

					// Transparent images are left out of the cache when skipTransparentCache is
					// set, and so are content type 0 shapes marked alwaysShow.
					if((!transparent || !ColorHelper.skipTransparentCache()) && (getContentType() == 0 && !alwaysShow || getContentType() != 0)){
						saveShapeImageInCache = true;
					}
				}
				CellFrame shadow2 = null;
				if(hasShadow && shadowStyle != 2){
					if(this.cacheEnabled){
						shadow2 = EnhancedEffectImageLib.Instance().getCachedShadowImage(this, hashCode);//尝试取图片
					}

					if(shadow2 == null || (shadow2.getScaleX() != sx || shadow2.getScaleY() != sy)){//如果没有找到
						// When the shape image was taken from the cache, dest was never built
						// here; strokes wider than 2 pixels widen the outline so the shadow covers
						// the line.
						if(dest == null){
							ag path = ShapeUtils2.transformShape(getTransform(), sx, sy, offsetPoint);
							double lineWidth = BulletAttrs.getLineWidth(attrSet, getTypeCodeC(), attrY)*MeasureUtil.pixelsPerPoint*sx;
							e_2 bs = null;
							if(lineWidth > 2){
								bs = new e_2((float) lineWidth);
							}
							dest = bs != null ? bs.a(path) : path;
						}
						shadow2 = e.drawShadowImage(this, dest,shapeImage2 == null ? shapeImage : shapeImage2, sx, sy, offsetPoint, printViewBackGround, header_print, drawMode, result, paintThumbnail);
						EnhancedEffectImageLib.Instance().addCachedShadowImage(this, shadow2, hashCode);

						// The copy is needed only for the shadow and is released as soon as the
						// shadow has been built.
						if(shapeImage2 != null){
							shapeImage2.release();
						}
					}
				}
				//画映像阴影效果
				CellFrame r2 = null;
				if(hasReflection){
					if(this.cacheEnabled){
						r2 = EnhancedEffectImageLib.Instance().getCachedReflectImage(this, hashCode);//尝试取图片
					}

					if(r2 == null || (r2.getScaleX() != sx || r2.getScaleY() != sy)){//如果没有找到
						if(dest == null){
							ag path = ShapeUtils2.transformShape(getTransform(), sx, sy, offsetPoint);
							double lineWidth = BulletAttrs.getLineWidth(attrSet, getTypeCodeC(), attrY)*MeasureUtil.pixelsPerPoint*sx;
							e_2 bs = null;
							if(lineWidth > 2){
								bs = new e_2((float) lineWidth);
							}
							dest = bs != null ? bs.a(path) : path;
						}
						// The reflection is composed from the shape image and the shadow, so it
						// has to follow the shadow step; shadow2 may be null.
						r2 = e.composeShadow(dest, shapeImage, shadow2, true);
						EnhancedEffectImageLib.Instance().addCachedReflectImage(this, r2, hashCode);
					}
				}
				// The draw order is reflection, then shadow, then shape, so the shape is painted
				// on top.
				if(r2 != null){
					g.drawImage(r2, (int)(r2.getImageX() -r2.getMarginX()  + hx - r2.getOffsetX()), (int)(r2.getImageY() - r2.getMarginY() + vx - r2.getOffsetY()), null);
				}
				if(shadow2 != null){
					g.drawImage(shadow2, (int)(shadow2.getImageX() -shadow2.getMarginX()  + hx - shadow2.getOffsetX()), (int)(shadow2.getImageY() - shadow2.getMarginY() + vx - shadow2.getOffsetY()), null);
				}
				g.drawImage(shapeImage, (int)(shapeImage.getImageX() -shapeImage.getMarginX()  + hx - shapeImage.getOffsetX()), (int)(shapeImage.getImageY() - shapeImage.getMarginY() + vx - shapeImage.getOffsetY()), null);

				// The image is added to the cache only after it has been drawn, and only when it
				// was rebuilt in this call.
				if(saveShapeImageInCache){
					EnhancedEffectImageLib.Instance().addCachedShapeImage(this, shapeImage, hashCode);
				}
				return;
			}
		}
		paintTo(g, sx, sy, offsetPoint, printViewBackGround, header_print, drawMode, result, paintThumbnail, isSave);
	}

    protected static transient ArrayList cachedPoints;
    public transient int attrIndex;
    protected transient boolean flipped;
    public transient boolean dimmed;
    private transient float angleVal;
    private int fillAttrIndex;

    @Override
    public void draw(com.android.a.a.p canvas, double scale, double scaleY, n origin,
                     boolean zeroWidth, boolean mirror, int doNotCareAboutBullets,
                     ag subPath, boolean isFill) {

        if (CurveUtil.isHidden(this)) return;
        else if (!ShapeFlags.isDrawable(this)) return;

        q gfx = (q) canvas;

        if (getContentType() == 31 || getContentType() == 32) {
            if (getContentObject().isEditing()) {
                LayoutHelper.paintBorder(null, gfx, this, scale, scaleY, origin, false);
            }
        }

        ShapeModel pb = getPaintBounds();
        ag path;

        if (zeroWidth || subPath == null) {
            ag render = !noRotation
                    ? transform(!zeroWidth ? pb.getRenderShape() : pb.getPathBounds())
                    : pb.getRenderShape();

            path = ShapeUtils2.transformShape(render, scale, scaleY, origin);
        } else {
            path = subPath;
        }

        // A null path ends the draw before the stroke is saved, so nothing needs restoring.
        if (path == null) return;

        ah originalStroke = gfx.getStroke();

        if (ShapeUtils2.enabled && ShapeHelper.isGraphicTypeChecked(fillMode, false, false)) {
            ag outline = ShapeUtils2.transformShape(
                    transform(!zeroWidth ? pb.getOutlinePath() : pb.getPathBounds()), scale, scaleY, origin);
            drawOutline(gfx, outline, scale, false);
        }

        try {
            int contentType = getFillAttrType();
            int subtype = getFillAttrIndex();

            boolean hasFill = FillAttrKit.hasFill(attrSet, contentType, subtype);
            // With no fill and no pending override paint, there is nothing to draw.
            if (!hasFill && this.currentPaint == null) return;

            boolean fillRenderReady = LayoutHelper.isThemeStyled(this);

            if (fillRenderReady) {
                // choice: the shape style record read as in ShapeDrawer (CharAttrs.getEffectType)
                int styleIdx = CharAttrs.getCharStyle(attrSet, getLineAttrType(), getBaseLineAttrIndex());
                // Theme-styled shapes with an effect type from 100 to 117 are not painted here at
                // all.
                if (styleIdx >= 100 && styleIdx <= 117)
                    return;
            }

            // Compound line styles only apply when the line comes from attributes; a pending
            // currentPaint without a fill, or a theme style, forces 0.
            int bulletStyle = (this.currentPaint == null || hasFill) && !fillRenderReady
                    ? BulletAttrs.getCompoundType(attrSet, getLineAttrType(), getLineAttrIndex())
                    : 0;

            if (bulletStyle >= 1 && bulletStyle <= 4 && ShapeFlags.supportsCompoundLine(this)) {

                // Styles 1 to 3 use two-slot dash and sample buffers and style 4 uses three; the
                // buffers are reallocated only when their length does not match.
                if (bulletStyle > 0 && bulletStyle < 4) {
                    if (dashArray == null || dashArray.length != 2) {
                        dashArray = new float[2];
                        sampleBuffer = new float[2];
                    }
                } else if (bulletStyle == 4) {
                    if (dashArray == null || dashArray.length != 3) {
                        dashArray = new float[3];
                        sampleBuffer = new float[3];
                    }
                }

                // The shared static list is replaced on every draw that uses a compound style and
                // filled by computeDashArray below, so it assumes one draw at a time.
                cachedPoints = new ArrayList();
            }

            n pivot = null;

            float rotRad = 0;
            if (!noRotation) {
                // Rotation is stored in degrees; for example 90 gives about 1.5708 radians.
                rotRad = (float) (getRotation() * Math.PI / 180);
            }

            boolean pivotFixed = false;

            // With a tiled fill on a rotated shape, the fill is computed in unrotated space around
            // the pivot at offset (1.0, 1.0) and the canvas is rotated instead, so tiles turn with
            // the shape.
            if (FillAttrKit.getFillTransformFlag(attrSet, contentType, subtype) != -1) {

                boolean b = FillAttrKit.isFillTiled(attrSet, getFillAttrType(), getFillAttrIndex());
                if (rotRad != 0 && b) {
                    pivot = getOffsetAt(1.0, 1.0, null);
                    pivotFixed = true;
                }
            }

            int alpha = FillAttrKit.getFillAlphaValue(attrSet, contentType, subtype);
            aa fillPaint = this.currentPaint;

            if (fillPaint == null) {

                int f = FillAttrKit.getFillEffectIndex(attrSet, contentType, subtype);

                if (fillRenderReady && hasFill && f == 2) {
                    // choice: FillPainter.getLineColor, its cached (scheme, colour mode, fill mode) colour reader
                    com.android.a.a.g color = getHandlerSet().getLineColor(attrSet, contentType, subtype,
                            getEditInfo() == null ? null : getEditInfo().getColorScheme(), 0, 2);
                    fillPaint = color;
                    if (alpha != 0 && fillPaint != null) {
                        fillPaint = ColorUtil.withTransparency(color, alpha);
                    }
                } else {
                    com.android.a.a.ae fillRect;

                    if (pivotFixed) {
                        fillRect = ShapeUtils.transformShape(pivot.a(), pivot.b(), -rotRad, path).getBounds();
                    } else {
                        fillRect = path.getBounds();
                    }

                    // Line width is converted from points to pixels by 4/3, so a 3 pt line gives 4
                    // px.
                    double width = BulletAttrs.getLineWidth(attrSet, getLineAttrType(), getBaseLineAttrIndex())
                            * 4.0F / 3.0F;

                    if (this.getContentObject() instanceof PictureObject) {
                        // Pictures get twice the width plus one, so a 4 px line grows the fill
                        // rect by 9 px.
                        width = width * 2.0 + 1.0;
                    }

                    if (!FillAttrKit.hasFill(attrSet, getFillAttrType(), getFillAttrIndex())) {
                        width = 0.0;
                    }

                    // grow the fill area by the line width so the paint covers the stroke
                    fillRect.a = (int) (fillRect.a - width / 2.0);
                    fillRect.b = (int) (fillRect.b - width / 2.0);
                    fillRect.c = (int) (fillRect.c + width);
                    fillRect.d = (int) (fillRect.d + width);

                    fillPaint = getHandlerSet().getPaint(attrSet, contentType, subtype, fillRect, false,
                            getEditInfo() == null ? null : getEditInfo().getColorScheme(), 0, false, 2);
                }
            }

            aa p = gfx.getPaint();

            if (fillPaint == null) return;

            if ((zeroWidth || doNotCareAboutBullets > 90) && pb.getEndHeadNodes() == null) {
                fillPaint = ColorHelper.invertPaint(fillPaint);
            }

            // Any value from 1 to 89 replaces the paint with a fixed color; values above 90
            // convert the paint instead, and exactly 90 does neither.
            if (doNotCareAboutBullets != 0 && doNotCareAboutBullets < 90
                    && fillPaint != null) {
                fillPaint = com.android.a.a.g.j;
            }

            // A dimmed shape keeps its color channels but uses alpha 50.
            if (isDimmed() && fillPaint instanceof com.android.a.a.g) {
                com.android.a.a.g cc = (com.android.a.a.g) fillPaint;
                fillPaint = ConstantPool.colorFromArgb(
                        cc.c(), cc.e(), cc.f(), 50);
            }

            int orientationSnapshot = Integer.MAX_VALUE;

            // A linear gradient on a flipped or mirrored shape whose top is below its bottom is
            // turned by 180 degrees for this paint only; the old angle is kept here and put back
            // near the end, with Integer.MAX_VALUE meaning nothing was changed.
            if ((ShapeHelper.isFlippedMode(fillMode, true)
                    || ShapeHelper.isMirroredMode(fillMode))
                    && (fillPaint instanceof ExtendedGradientSpec)
                    && (((ExtendedGradientSpec) fillPaint).getType() == 0
                    && pb.getTop() > pb.getBottom())) {
                orientationSnapshot = ((ExtendedGradientSpec) fillPaint).getAngle();
                ((ExtendedGradientSpec) fillPaint).setAngle((orientationSnapshot + 180) % 360);
            }

            gfx.setPaint(fillPaint);
            com.android.a.a.h c = gfx.getComposite();
            // The composite opacity comes from transparency as a percentage; alpha 25 gives 0.75.
            gfx.setComposite(com.android.a.a.c_2.a(3, (100 - alpha) / 100.0F));

            float size;
            if (this.currentPaint != null && !hasFill) {
                size = 1.0F;
            } else {
                size = (float) (BulletAttrs.getLineWidth(attrSet, getLineAttrType(), getLineAttrIndex())
                        * 4.0F / 3.0F * scale);
            }

            // Text-art shapes draw under a scaled transform below, so a computed width is divided
            // back out of the scale; a width of exactly 1.0 is left alone.
            if (this.getContentType() == 2) {
                if (size != 1.0F)
                    size = (float) (size / scale);
            }

            boolean fillOutline = LayoutHelper.isFilledOutline(this);

            // Other shapes never draw thinner than a minimum of 0.8 converted to pixels and
            // scaled, and filled outlines always use that width.
            if (this.getContentType() != 2 && (size < 1.5 * scale || fillOutline)) {
                size = (float) (MeasureUtil.toPixels(MainTool.getContext(), 0.8F) * scale);
            }

            if (this.getContentObject() instanceof PictureObject) {
                if (this.bounds2 == null) {
                    this.bounds2 = new p.a();
                }

                // Pictures are stroked around a rect grown by half the stroke width on each side,
                // in unscaled units; size 6 at scale 2 gives adj 2 and adds 3 to width and height.
                int adj = (int) ((size / scale + 1) / 2);
                bounds2.b(getLeft() - adj, getTop() - adj,
                        getWidth() + size / scale, getHeight() + size / scale);

                path = ShapeUtils2.transformShape(!noRotation ? transform((ag) bounds2) : bounds2, scale, scaleY,
                        origin);
            }
            // Every path drawn while pivotFixed is true is first turned back by -rotRad, so this
            // canvas rotation brings it to its final place; it is undone after drawing.
            if (pivotFixed) {
                gfx.rotate(rotRad, pivot.a(), pivot.b());
            }

            int lineStyle;

            if (fillRenderReady) {
                lineStyle = 0;
            } else {
                lineStyle = BulletAttrs.getDashType(attrSet, getLineAttrType(), getLineAttrIndex());
            }

            int styleCode;

            if (fillRenderReady) {
                styleCode = 1;
            } else {
                styleCode = BulletAttrs.getJoinType(attrSet, getLineAttrType(), getLineAttrIndex());
            }

            e_2 symbolStroke = emo.gradient.ShapeFactory.getSymbol(lineStyle, size,
                    styleCode == -1 ? pb.getDefaultJoin() : styleCode,
                    fillRenderReady ? 1 : BulletAttrs.getCapType(attrSet, getLineAttrType(), getLineAttrIndex()));

            // in the opaque-only pass, translucent paints are not drawn
            boolean skipDrawing = isFill && (!(fillPaint instanceof com.android.a.a.g)
                    || ((com.android.a.a.g) fillPaint).g() != 255);

            if (!skipDrawing) {

                if (bulletStyle > 0 && bulletStyle < 5 && ShapeFlags.supportsCompoundLine(this)) {

                    dashArray = CurveUtil.computeDashArray(bulletStyle, size, -1.0F, dashArray, cachedPoints);

                    // sampleBuffer is sized 2 or 3 above, so this copy expects computeDashArray to
                    // put no more points than that into the list.
                    for (int i = 0; i < cachedPoints.size(); i++) {
                        sampleBuffer[i] = (Float) cachedPoints.get(i);
                    }

                    cachedPoints.clear();
                    ShapeSegment[] segs = pb.getSubPaths();
                    // A path with more than one segment is drawn piece by piece, skipping hidden
                    // segments, so each visible segment gets its own dash pattern.
                    if (segs != null && segs.length > 1) {
                        for (int i = 0; i < segs.length; i++) {

                            ShapeSegment seg = segs[i];
                            if (!seg.isVisible()) continue;

                            ag sub = ShapeUtils2.transformShape(
                                    !noRotation ? transform(segs[i].getPath()) : segs[i].getPath(), scale, scaleY,
                                    origin);
                            if (pivotFixed) {
                                sub = ShapeUtils.transformShape(pivot.a(), pivot.b(), -rotRad,
                                        sub);
                            }
                            drawMultiLine(gfx, sub, symbolStroke, lineStyle, pb,
                                    scale, scaleY, origin, false);

                        }
                    } else {
                        if (pb.hasLineEnds()) {
                            path = ShapeUtils2.transformShape(
                                    !noRotation ? transform(pb.getBodyPath(this)) : pb.getBodyPath(this), scale,
                                    scaleY, origin);
                        }
                        drawMultiLine(gfx,
                                pivotFixed ? ShapeUtils.transformShape(pivot.a(), pivot.b(), -rotRad, path) : path,
                                symbolStroke, lineStyle, getPaintBounds(), scale, scaleY, origin, false);
                    }
                } else {
                    if (symbolStroke != null) {
                        ShapePaints.applyStrokeStyle(lineStyle + 100, symbolStroke, gfx);
                    }

                    if (ShapeHelper.shouldDrawPath(getState())) {
                        gfx.draw(path);
                    }

                    if (pb.hasLineEnds()) {
                        path = ShapeUtils2.transformShape(
                                !noRotation ? transform(pb.getBodyPath(this)) : pb.getBodyPath(this), scale, scaleY,
                                origin);
                    }

                    if (this.getContentType() == 2) {

                        com.android.a.a.d.a transform = gfx.getTransform();

                        if (origin != null) {
                            gfx.translate(origin.a(), origin.b());
                        }

                        gfx.scale(scale, scaleY);

                        ShapePaints.strokePathRotated(((TextArtShape) pb).buildPath(), getRotation(),
                                getOffsetAt(1.0, 1.0, null), gfx, fillPaint);
                        gfx.setTransform(transform);
                        // The text-art branch returns early, so it must clear currentPaint and
                        // restore the paint itself; the composite is not restored on this path,
                        // only the stroke in finally.
                        this.currentPaint = null;
                        gfx.setPaint(p);
                        return;
                    }

                    if (symbolStroke != null) {
                        ShapePaints.applyStrokeStyle(lineStyle + 100, symbolStroke, gfx);
                    }

                    ag outline = pivotFixed
                            ? ShapeUtils.transformShape(pivot.a(), pivot.b(), -rotRad, path)
                            : path;

                    if (!fillOutline) {
                        gfx.draw(outline);
                    } else {
                        gfx.fill(outline);
                    }
                }

                // line ends are filled separately from the body
                if (pb.hasLineEnds()) {
                    ag ends = ShapeUtils2.transformShape(
                            !noRotation ? transform(pb.getEndsPath()) : pb.getEndsPath(), scale, scaleY, origin);
                    if (pivotFixed) {
                        ends = ShapeUtils.transformShape(pivot.a(), pivot.b(), -rotRad, ends);
                    }
                    gfx.fill(ends);
                }
            }

            // currentPaint is a one-shot override: it is cleared after every draw that gets this
            // far, so the next draw falls back to the fill attributes.
            this.currentPaint = null;
            if (pivotFixed) {
                gfx.rotate(-rotRad, pivot.a(), pivot.b());
            }
            gfx.setPaint(p);

            if (c != null) {
                gfx.setComposite(c);
            }

            // Restores the gradient angle changed above, since the paint object may be shared with
            // later draws; this is skipped when an exception jumps to the catch.
            if (orientationSnapshot != Integer.MAX_VALUE) {
                ((ExtendedGradientSpec) fillPaint).setAngle(orientationSnapshot);
            }
        } catch (Exception e) {
            // a shape that fails to paint is skipped
        } finally {
            // The stroke is restored on every path, including early returns and exceptions.
            gfx.setStroke(originalStroke);
        }
    }
    transient EffectContext effectContext;
    protected transient boolean flipped2;
    private transient e_2 strokeStyle;
    private transient boolean hidden3;

	/**
	 * Draws the content object of this shape.
	 */
	public void paintContent(com.android.a.a.p g,
		double scaleX, double scaleY, n offset, boolean isFullScreen,
		boolean forPrinting, int focusType, boolean isThumbnail) {

		SolidObjectEditor editor = getContentObject();
		if (editor == null) {
			if (getAttrA() == 5 && FillAttrKit.getFillImagePath(attrSet, getTypeCodeB(), getLevel()) == null && getCount() != 2) {
                AutoFit.refreshLayout(g, this, scaleX, scaleY, offset);
            }
            return;
        }

		boolean isEditing = editor.isEditing();
		// An empty text box that is not being edited gets a placeholder label drawn, except in
		// thumbnails and simple mode.
		if (!isThumbnail && !ColorHelper.isSimpleMode() && getTextDirection() != 0 && !editor.isEditing() &&
						editor.getContentType() == 7 && !( (TextObject)editor).hasContentExceptEnter()) {

			// Placeholder for an empty text box
			double tmpOffsetX = offset != null ? offset.a() : 0;
			double tmpOffsetY = offset != null ? offset.b() : 0;
			OrgChartEditor.drawHintText(g, (float) (getLeft() * scaleX + tmpOffsetX), (float) (getTop() * scaleY + tmpOffsetY),
				(float) (getFrameWidth() * scaleX), (float) (getHeight() * scaleY),
				this);
		}

		if (getCount() != 2 && editor != null && editor.getContentType() == 7) {

			// 宽度小于1的形状中的文本不画
			if (getFrameWidth() < 1 || getHeight() < 1) {
				return;
			}
		}

		boolean hidden3 = this.hidden3;
		int extraFlags = 0;
		int anchorPoint;
		// While editing text on screen, a count other than 1 draws nothing unless links are drawn;
		// anchor point 0 means the content is laid out unrotated.
		if (!hidden3 && editor != null && (editor.getContentType() == 7 || editor.getContentType() == 15) && isEditing
						&& !ColorHelper.isSimpleMode() && !forPrinting) {
			if (this.getCount() == 1) {
				anchorPoint = 0;
			}
			else {
				if (!LinkOptions.isLinkDrawn()) {
					return;
				}
				anchorPoint = 1;
			}
		}
		else {
			anchorPoint = 1;
		}

		// The offset is divided by scale because bounds are in unscaled units and the editor
		// applies the scale itself.
		double offsetX = offset == null ? 0 : offset.a() / scaleX;
		double offsetY = offset == null ? 0 : offset.b() / scaleY;

		p bounds = ShapeUtils.isSimpleShape(this) ? LayoutHelper.getSimpleBounds(this,
						1, 1,
						null) : this.getPaintBounds().getPathBounds();

		boolean isTextObj = editor.getContentType() == 7;

		if ((isTextObj && !ChartAttributes.isEnabled(
						attrSet, this.getTypeCodeF(), this.getCheckedState())) || (!isTextObj && isEditing)) {

			anchorPoint = 0;
		}

		float angle = this.getRotation();
		int flipHVType = this.getWrapMode();
		int rotateType = 0;
		if (anchorPoint != 0 && editor.getContentType() == 7) {
			rotateType = ChartAttributes.getStyle(getPage(),
							getTypeCodeF(), getCheckedState());
		}

		if ((isTextObj && angle != 0) || (!isTextObj && isEditing)) {

			if (anchorPoint != 0) {

				// Rotate around the center, then back around the rotated bounds' center
				n offsetCenter = getOffsetAt(1, 1, null);
				com.android.a.a.d.a tx = ShapeUtils.getTransformer();
				double rotationAngle = angle * Math.PI / 180;
				tx.a(rotationAngle, offsetCenter.a(), offsetCenter.b());
				ag shp = tx.a(bounds);
				p recBounds = shp.getBounds2D();

				tx.a(-rotationAngle, recBounds.o(), recBounds.p());
				bounds = tx.a(shp).getBounds2D();
			}
			else {

				// With anchor 0 the non-text bounds are only centered on the shape center and
				// drawn unrotated.
				if (!isTextObj) {
					n offsetCenter = getOffsetAt(1, 1, null);
					bounds.b(
									bounds.a() +
									offsetCenter.a() - bounds.o(),
									bounds.b() +
									offsetCenter.b() - bounds.p(), bounds.d(),
									bounds.c());
				}

				angle = 0;
			}
		}
		else if (angle != 0 || (anchorPoint != 0 && !isTextObj)) {

			// Center the bounds on the shape's center
			n offsetCenter = getOffsetAt(1, 1, null);
			bounds.b((bounds.a() +
							offsetCenter.a() - bounds.o() ),
							(bounds.b() +
							offsetCenter.b() - bounds.p() ),
							bounds.d(), bounds.c());
		}

		// Vertical text: rotate by 90, 180 or 270 degrees
		if (rotateType >= 1 && rotateType <= 3) {
			n offsetCenter = getOffsetAt(1, 1, null);

			com.android.a.a.d.a tx = ShapeUtils.getTransformer();
			double rotationAngle = 0;
			if (rotateType == 1) {
				rotationAngle = Math.PI / 2;
			}
			else if (rotateType == 2) {
				rotationAngle = Math.PI;
			}
			else {
				rotationAngle = Math.PI * 3 / 2;
			}

			// A flip adds half a turn, so flipped type 1 text is rotated by 270 degrees.
			tx.a(flipHVType >= 1 ? rotationAngle + Math.PI : rotationAngle, offsetCenter.a(), offsetCenter.b());

			double[] newPos = {bounds.o(), bounds.p()};
			tx.a(newPos, 0, newPos, 0, 1);

			double w = bounds.d();
			double h = bounds.c();

			// The bounds keep their size and are recentered on the rotated center point.
			bounds.b(newPos[0] - w / 2.0, newPos[1] - h / 2.0, w, h);
			if (rotateType == 1) {
				angle += 90;
			}
			else if (rotateType == 2) {
				angle += 180;
			}
			else if (rotateType == 3) {
				angle += 270;
			}

		}

		if (anchorPoint != 0 && isTextObj && flipHVType >= 1) {
			angle += 180;
		}

		// 0-360
		angle = angle % 360;

		// 画内容
		q g2 = (q)g;

		// 保存
		af saveHint = g2.getRenderingHints();

		if (editor instanceof InkObject) {

			// Ink is drawn with its own rendering hint and returns early, restoring all hints.
			g2.setRenderingHint(af.b, af.c);
			editor.paint(g, (float)(bounds.a() + offsetX),
							(float)(bounds.b() + offsetY),
							(float) bounds.d(), (float) bounds.c(),
							angle, flipHVType, (float) scaleX,
							(float) scaleY, isFullScreen,
							getCount() == 2 && forPrinting ?
							focusType | 4 | (
											this.locked ? 3 : extraFlags) : (this.highlighted ?
							focusType + 100 : focusType), isThumbnail);
			g2.setRenderingHints(saveHint);
			return;
		}

		if (!isFullScreen) {
			g2.setRenderingHint(af.b,
							af.d);
		}

		if (editor instanceof ChartElement) {
			((ChartElement)editor).setSolidObject(this);
		}

		n offset2 = offset == null ? null : new n.a(offset.a(), offset.b());

		// In thumbnails, resolution-dependent shapes are painted at 72 dpi
		float scaleChange = 1;
		boolean cycle2 = false;
		// In thumbnails with non-unit display scale, resolution-dependent shapes are drawn at 72
		// dpi by shrinking the drawing scale and enlarging the graphics scale by the inverse,
		// restored after painting.
		if (isThumbnail && ThemeColors.dpiScaleX != 1) {

			if (ShapeFlags.isResolutionDependent(this) && !OUtilities.isOFDGraphics(g2)) {
				scaleChange = (72f / ContentTypeUtil.dpi[0]);
				cycle2 = true;
			}
		}
		if (cycle2) {
			g2.scale(1f / scaleChange, 1f / scaleChange);
			scaleX *= scaleChange;
			scaleY *= scaleChange;
			if(offset2 != null) {
				offset2.a(offset2.a() * scaleChange, offset2.b() * scaleChange);
			}
		}
		editor.paint(g, (float)(bounds.a() + offsetX),
						(float)(bounds.b() + offsetY),
						(float) bounds.d(), (float) bounds.c(),
						angle, flipHVType, (float) scaleX,
						(float) scaleY, isFullScreen,
						getCount() == 2 && forPrinting ?
						focusType | 4 | (
										this.locked ? 3 : extraFlags) : (this.highlighted ?
						focusType + 100 : focusType), isThumbnail);

		if (cycle2) {
			g2.scale(scaleChange, scaleChange);
		}
		if (!isFullScreen) {
			// Hints are restored only when they were changed, that is outside full screen.
			if(saveHint != null) {
				g2.setRenderingHints(saveHint);
			}
		}
	}

	@Override
	public void paintWithOptions(com.android.a.a.p g,
		double scaleX, double scaleY, n offset, boolean isFullScreen,
		boolean forPrinting, int focusType, boolean isThumbnail, boolean isPrint) {
		// Content type 10 is drawn only when it is drawable.
		if (getContentType() != 10) {
			draw(g, scaleX, scaleY, offset, isFullScreen, forPrinting, -1, focusType, isThumbnail, isPrint);
		}
		else if (isDrawable()) {
			draw(g, scaleX, scaleY, offset, isFullScreen, forPrinting, -1, focusType, isThumbnail, isPrint);
		}
	}

	@Override
	public void paintSimple(com.android.a.a.p g, double scaleX, double scaleY, n offset, boolean isFullScreen,
        boolean forPrinting, boolean isThumbnail) {
		paintWithOptions(g, scaleX, scaleY, offset, isFullScreen, forPrinting, 0, isThumbnail, false);
	}

	protected void paintAt(q g, double scaleX, double scaleY,
		n offset, boolean isFullScreen, int focusType, boolean isThumbnail) {

		paintShape(g, scaleX, scaleY, offset, isFullScreen, focusType, isThumbnail, null, null);
	}

	/**
	 * Paints this object's fill.
	 * @param g graphic object
	 * @param scaleX x direction scale
	 * @param scaleY y direction scale
	 * @param offset reference offset
	 * @param isFullScreen whether in full-screen state
	 * @param focusType focus object state type
	 */
	@Override
	public void paintShape(q g, double scaleX, double scaleY,
		n offset, boolean isFullScreen, int focusType, boolean isThumbnail, ag clipShape, com.android.a.a.g fillValue) {

		// While linked editing, a linked image whose first cell value is a style attribute
		// suppresses the fill unless its flag equals 1; any failure in the lookup also suppresses
		// the fill.
		if(this.isEditing2()){
			try {
				ChartElement te = PasteLinkUtil.getLinkedImage(this);
				boolean drawStyleValue = false;
				if(te != null && te.getSheet() != null && te.getSheet().getModel() != null) {
					Object[] dd = te.getSheet().getRow(te.getState());
					if(dd != null && dd[0] instanceof ShapeStyleAttr) {
						drawStyleValue = true;
					}
				}
				// choice: the (record, index, category, item, key, default) reader of AttrHelper
				if(drawStyleValue && AttrHelper.getIntAttrAltFlag(te.getDrawView().getISheet(), te.getDrawView().getChartIndex(),
				        196608, 19, -210, true) != 1) {
				            return;
				}
			} catch (Exception e) {
				return;
			}
		}

		// Without a fill from the listener set and without a cached paint there is nothing to
		// fill.
		boolean isComplicated =  getListenerSet().hasFill(attrSet, getTypeCodeB(), getLevel());
		if(!isComplicated && this.fillPaint == null){
			return;
		}
		// When fill is disabled drawing is handed to drawFilledShape entirely, skipping
		// transparency and transform handling.
		if(FillAttrKit.isFillDisabled(attrSet, getTypeCodeB(), getLevel())){
			this.drawFilledShape(g, scaleX, scaleY, offset, isFullScreen, focusType, isThumbnail, clipShape, fillValue);
			return ;
		}

		// Fill transparency
		int fillType = FillAttrKit.getFillEffectIndex(attrSet, getTypeCodeB(), getLevel());
		int transparency = FillAttrKit.getFillAlphaValue(attrSet, getTypeCodeB(), getLevel());
		com.android.a.a.h oldComposite;
		// Transparency applies to non-zero fill types, and to fill type 0 only when focus type is
		// 2. With alpha stacking the existing alpha is multiplied in, so 50 transparency over
		// alpha 0.8 gives 0.4.
		if (transparency != 0 && (fillType != 0 || fillType == 0 && focusType == 2)) {
			float alpha = 1.0F;
			if (ColorHelper.alphaStacking) {
				com.android.a.a.h composite;
				oldComposite = composite = g.getComposite();
				alpha = ((com.android.a.a.c_2) composite).b();
			}
			else {
				oldComposite = null;
			}
			g.setComposite(com.android.a.a.c_2.a(3, (100.0F - transparency) * alpha / 100.0F));
		}
		else {
			oldComposite = null;
		}
		// The transform is saved before any translate, scale or rotate so every exit path below
		// can restore it in one call.
		com.android.a.a.d.a savedTransform = g.getTransform();
		if (offset != null) {
			g.translate(offset.a(), offset.b());
		}
		g.scale(scaleX, scaleY);
		ag frameShape;
		if (clipShape != null) {
			frameShape = clipShape;
		}
		else {
			frameShape = transform((ag) getFrame(false));
		}
		n center = getOffsetAt(1, 1, null);
		ShapeModel shapePath = getPaintBounds();
		ag shape = shapePath.getShape();
		// Bordered content is filled one unit inside its bounds
		if (getContentObject() instanceof BorderedContent && !FillAttrKit.isVisible(attrSet, getTypeCodeB(), getLevelValue())) {
			p bounds2D = shape.getBounds2D();
			bounds2 = bounds2D;
			bounds2D.b(bounds2D.a() + 1.0, bounds2.b() + 1.0, bounds2.d() - 2.0, bounds2.c() - 2.0);
			shape = bounds2;
		}
		if (!noRotation) {
			if (clipShape != null) {
				shape = clipShape;
			}
			else {
				shape = transform(shape);
			}
		}
		float angle;
		if (!noRotation) {
			angle = (float) (getRotation() * Math.PI / 180);
		}
		else {
			angle = 0.0F;
		}
		com.android.a.a.g fillPaint = this.fillPaint;
		aa paint;
		if (fillPaint != null) {
			paint = fillPaint;
		}
		else {
			paint = null;
		}
		boolean useShapeBounds;
		if (FillAttrKit.getFillAlignment(attrSet, getTypeCodeB(), getLevelValue()) == 3) {
			useShapeBounds = shapePath.useShapeBounds();
		}
		else {
			useShapeBounds = false;
		}
		boolean rotated;
		boolean rotateWithShape;
		// Fill style 5 always rotates with the shape when rotated; other styles rotate only when
		// rotate-with-shape is set, rotation is not locked and the fill type is neither 2 nor -1.
		// Shapes are counter-rotated so the fill is computed unrotated.
		if (FillAttrKit.getFillStyleId(attrSet, getTypeCodeB(), getLevel()) == 5) {
			useShapeBounds = shapePath.useShapeBounds();
			if (angle != 0.0F) {
				frameShape = ShapeUtils.transformShape(center.a(), center.b(), -angle, frameShape);
				shape = ShapeUtils.transformShape(center.a(), center.b(), -angle, shape);
				g.rotate(angle, center.a(), center.b());
				rotated = true;
			}
			else {
				rotated = false;
			}
			rotateWithShape = false;
		}
		else {
			rotateWithShape = FillAttrKit.isRotateWithShape(attrSet, getTypeCodeB(), getLevel());
			if (angle != 0.0F && !isRotationLocked() && fillType != 2 && fillType != -1 && rotateWithShape) {
				frameShape = ShapeUtils.transformShape(center.a(), center.b(), -angle, frameShape);
				shape = ShapeUtils.transformShape(center.a(), center.b(), -angle, shape);
				g.rotate(angle, center.a(), center.b());
				rotated = true;
			}
			else {
				rotated = false;
			}
		}
		boolean specialShape;
		if (paint == null) {
			int fillMode = this.fillMode;
			// These fill modes mark shapes passed to paint creation as special.
			if (fillMode != 3 && fillMode != 96 && fillMode != 120 && fillMode != 123 && fillMode != 124) {
				specialShape = false;
			}
			else {
				specialShape = true;
			}
			if (isThumbnail) {
				if (fillValue != null) {
					paint = fillValue;
				}
				else {
					paint = FillAttrKit.createFillPaint(attrSet, getTypeCodeB(), getLevel(), useShapeBounds ? shape : frameShape,
							useShapeBounds, getEffectContext() == null ? null : getEffectContext().getEffect(), focusType, false, 1,
							false, false, specialShape, transparency);
				}
			}
			else if (fillValue != null) {
				paint = fillValue;
			}
			else {
				paint = getListenerSet().computePaint(attrSet, getTypeCodeB(), getLevel(), useShapeBounds ? shape : frameShape,
						useShapeBounds, getEffectContext() == null ? null : getEffectContext().getEffect(), focusType, false, 1,
						specialShape);
			}
		}
		else {
			specialShape = false;
		}
		ShapeSegment[] segments;
		if (!isFullScreen) {
			segments = shapePath.getSubPaths();
		}
		else {
			segments = shapePath.getScreenSegments();
		}
		// Full screen prefers screen segments; if there are none, normal segments are used and the
		// paint is adjusted for full screen.
		boolean useScreenSegments = isFullScreen && segments != null;
		if (isFullScreen && !useScreenSegments) {
			segments = shapePath.getSubPaths();
			paint = ColorHelper.invertPaint(paint);
		}
		int segmentCount;
		if (segments != null) {
			segmentCount = segments.length;
		}
		else {
			segmentCount = 0;
		}
		ag[] segmentShapes;
		if (segmentCount != 0) {
			segmentShapes = new ag[segmentCount];
		}
		else {
			segmentShapes = null;
		}
		for (int i = 0; i < segmentCount; i++) {
			segmentShapes[i] = transform(segments[i].getShape());
		}
		g.setPaint(paint);
		if (getContentType() == 2) {
			// Path-based shape
			Path path = ((PathShape) shapePath).getAndroidPath();
			// Type 2 fills on path shapes are filled with a device-space copy of the path, so the
			// user-space scale and offset are temporarily removed and reapplied in reverse order.
			if (fillType == 2) {
				n deviceCenter = getOffsetAt(scaleX, scaleY, offset);
				Path devicePath = PathPainter.transformPath(path, scaleX, scaleY, offset, getRotation(), deviceCenter);
				g.scale(1.0 / scaleX, 1.0 / scaleY);
				if (offset != null) {
					g.translate(-offset.a(), -offset.b());
				}
				PathPainter.fillPath(devicePath, 0.0F, deviceCenter, g, paint);
				if (offset != null) {
					g.translate(offset.a(), offset.b());
				}
				g.scale(scaleX, scaleY);
			}
			else {
				// For other fills, rotation applied for the fill is briefly taken back, since
				// fillPath rotates the path itself by the shape rotation and would otherwise
				// rotate twice.
				if (fillType != -1 && rotated) {
					g.rotate(-angle, center.a(), center.b());
				}
				PathPainter.fillPath(path, getRotation(), center, g, paint);
				if (fillType != -1 && rotated) {
					g.rotate(angle, center.a(), center.b());
				}
			}
			// The cached fill paint is single-use; it is cleared after every paint so later paints
			// rebuild it.
			this.fillPaint = null;
			if (rotated) {
				g.rotate(-angle, center.a(), center.b());
			}
			g.setTransform(savedTransform);
			// On this early return the composite is reset to a fresh one of the same rule instead
			// of the saved one, and only when alpha stacking is off.
			if (transparency != 0 && !ColorHelper.alphaStacking
					&& (fillType != 0 || focusType == 2 || focusType == FocusTypes.EXPORT)) {
				g.setComposite(com.android.a.a.c_2.a(3));
			}
			return;
		}
		// Fills other than type 2 take this branch unless a non-picture fill is drawn in a
		// thumbnail below 100% scale on either axis; a picture fill (type 1) in such a thumbnail
		// is split off below.
		if (fillType != 2 && (fillType == 1 || !isThumbnail || !(scaleX < 1.0) && !(scaleY < 1.0))) {
			if (fillType != 1 || !isThumbnail || !(scaleX < 1.0) && !(scaleY < 1.0)) {
				drawShapeWith(g, fillType, paint, shape, isThumbnail,
						isThumbnail && fillType == 3 && FillAttrKit.getFillType(attrSet, getTypeCodeB(), getLevelValue()) == 2,
						shapePath, rotateWithShape, specialShape);
			}
			else {
				// Picture fill in small thumbnails is painted in device space
				ag scaledShape = ShapeUtils2.transformShape(shape, scaleX, scaleY, offset);
				// The graphics scale and translation must be undone in exactly the reverse order
				// they were applied (translate then scale) so the pre-scaled shape lands in device
				// pixels; the restore below repeats the steps inverted.
				g.scale(1.0 / scaleX, 1.0 / scaleY);
				if (offset != null) {
					g.translate(-offset.a(), -offset.b());
				}
				// With focus type 2 the paint chosen earlier is kept and no image paint is built.
				if (focusType != 2) {
					com.android.a.a.e.e image = FillAttrKit.getFillBitmap(attrSet, getTypeCodeB(), getLevel());
					if (image != null) {
						// The fill image is resampled to the device size so it is not scaled again
						// by the graphics; with scaleX 0.5 a 200-pixel-wide image becomes 100
						// pixels.
						com.android.a.a.e.e zoomImage = ImageRenderer.getZoomImage(image, (int) (image.j() * scaleX),
								(int) (image.n() * scaleY));
						paint = FillAttrKit.createImagePaintFromBitmap(attrSet, getTypeCodeB(), getLevel(), zoomImage, scaledShape,
								focusType, transparency);
					}
				}
				drawShapeWith(g, fillType, paint, scaledShape, isThumbnail,
						isThumbnail && fillType == 3 && FillAttrKit.getFillType(attrSet, getTypeCodeB(), getLevelValue()) == 2,
						shapePath, rotateWithShape, specialShape);
				if (offset != null) {
					g.translate(offset.a(), offset.b());
				}
				g.scale(scaleX, scaleY);
			}
		}
		else {
			// Type 2 fills, and non-picture fills in thumbnails scaled below 1, are filled in
			// device space: the shape is pre-scaled and the scale and offset undone, then restored
			// in reverse order afterwards.
			ag scaledShape = ShapeUtils2.transformShape(shape, scaleX, scaleY, offset);
			g.scale(1.0 / scaleX, 1.0 / scaleY);
			if (offset != null) {
				g.translate(-offset.a(), -offset.b());
			}
			drawShapeWith(g, fillType, paint, scaledShape, isThumbnail,
					isThumbnail && fillType == 3 && FillAttrKit.getFillType(attrSet, getTypeCodeB(), getLevelValue()) == 2,
					shapePath, rotateWithShape, specialShape);
			if (offset != null) {
				g.translate(offset.a(), offset.b());
			}
			g.scale(scaleX, scaleY);
		}
		if (rotated) {
			g.rotate(-angle, center.a(), center.b());
		}
		// Opaque composite restored here when alpha stacking is off, before drawing the segments,
		// so segments are not drawn transparent.
		if (transparency != 0 && (fillType != 0 || fillType == 0 && focusType == 2) && !ColorHelper.alphaStacking) {
			g.setComposite(com.android.a.a.c_2.d);
		}
		drawShapeParts(g, segmentCount, getTypeCodeB(), getLevelValue(), focusType, segments, isFullScreen, useScreenSegments,
				segmentShapes, isThumbnail);
		this.fillPaint = null;
		g.setTransform(savedTransform);
		// Only the alpha-stacking path keeps the old composite to restore.
		if (oldComposite != null) {
			g.setComposite(oldComposite);
		}
	}

	/**
	 * Draws a dashed outline of the given shape.
	 * @param g graphic object
	 * @param bounds shape to outline
	 */
	public void drawOutline(q g, ag bounds,
		double boundsScale, boolean editing) {

		com.android.a.a.ae rect = bounds == null ? null : bounds.getBounds();
		// Empty bounds and bounds over 100000 in either dimension are not outlined.
		if (bounds == null || (rect.c == 0 && rect.d == 0) ||
			rect.c > 100000 || rect.d > 100000) {
			return;
		}

		aa paint = g.getPaint();
		g.setPaint(com.android.a.a.g.k);
		BulletAttrs.getBulletSize(attrSet, getTypeCodeC(), getDepth());
		com.android.a.a.d.a originTx = g.getTransform();

		// Compensate for the scaling during view scaling
		double tempSX = originTx.b();
		double tempSY = originTx.c();
		// The view scale is cancelled and applied to the shape instead, so the dash pattern and
		// one-unit stroke stay constant in device pixels at any zoom.
		if ((tempSX != 1 || tempSY != 1) && tempSX != 0 && tempSY != 0) {
			// Cancel scaling
			g.scale( 1 / tempSX, 1 / tempSY);

			com.android.a.a.d.a tx = ShapeUtils.getTransformer();
			tx.b(tempSX, tempSY);
			bounds = tx.a(bounds);
		}

		// The dashed stroke of 2-on, 2-off is created once and reused.
		if (strokeStyle == null) {
			float[] dash = new float[2];

			dash[0] = 2f;
			dash[1] = 2f;

			strokeStyle = new e_2(1, 0, 1, 10, dash, 0f);
		}
		g.setStroke(strokeStyle);
		g.draw(bounds);

		// Restore the transform and paint
		g.setTransform(originTx);
		g.setPaint(paint);
	}

    protected static transient ArrayList segmentTypeList;
    private static transient com.android.a.a.d.i strokePath;
    private static transient com.android.a.a.d.i sourcePath;
    private transient int checkedState;
    transient double oldPosX;
    transient double oldPosY;
    /** 各条线的线宽 */
    protected transient float[] lineWidths;
    /** 各条线相对中线的偏移 */
    protected transient float[] lineOffsets;
    transient com.android.a.a.d.p outline;
    transient boolean repainting;
    transient boolean arranged;
    protected transient boolean hasContent;

    /**
     * 绘制多重线，每条线按各自线宽与偏移绘制
     */
    protected void drawMultiLine(com.android.a.a.q graphics, com.android.a.a.ag shape, com.android.a.a.e_2 stroke, int lineStyle, ShapeModel model,
                                 double scaleX, double scaleY, com.android.a.a.d.n origin, boolean useStrokePaint) {
        // The previous antialiasing hint is captured so it can be put back at the end, and only
        // when hintChanged is set.
        Object renderingHint = graphics.getRenderingHint(com.android.a.a.af.ANTIALIASING);
        boolean hintChanged;
        if (CurveUtil.isPolyline(this) && ((ConnectorModel) getShapeModel()).getVertices().length == 2
                || ShapeHelper.isStraightLine(this.fillMode)) {
            ShapeModel current = getShapeModel();
            // Antialiasing is forced on only when the line's model bounds collapse to zero width
            // or height; a box with both extents nonzero leaves the hint untouched.
            if (current.getLeft() != current.getRight() && current.getTop() != current.getBottom()) {
                hintChanged = false;
            } else {
                graphics.setRenderingHint(com.android.a.a.af.ANTIALIASING, com.android.a.a.af.ANTIALIAS_ON);
                hintChanged = true;
            }
            com.android.a.a.d.a transform = graphics.getTransform();
            com.android.a.a.ae bounds = shape.getBounds();
            int width = bounds.c;
            int height = bounds.d;
            double diagonal = Math.sqrt(width * width + height * height);
            markBoundsChanged();
            // Vertical lines divide by zero here, giving an infinite slope; atan then returns plus
            // or minus pi/2 and still produces a usable angle.
            double slope = (getY1() - getY2()) / (getX1() - getX2());
            refreshBounds((EditorController) null);
            double atan = Math.atan(slope);
            // atan only covers -90 to 90 degrees, so negative slopes are moved up by pi. The shape
            // rotation is then added and the result kept below 360. Example: slope -1 gives 135
            // degrees before rotation.
            double angle = ((slope < 0.0 ? atan + Math.PI : atan) * 180.0 / Math.PI + getRotation()) % 360.0;
            int join = BulletAttrs.getJoinType(attrSet, getLineAttrType(), getLineColorKey());
            // -1 from the attribute table means no join is set, so the model default is used.
            if (join == -1) {
                join = getShapeModel().getDefaultJoin();
            }
            // One stroke per entry of dashArray; sampleBuffer is indexed the same way, so both
            // arrays must have the same length.
            // choice: the stroke widths and offsets are dashArray and sampleBuffer, which paint fills (computeDashArray, then the offsets) just before it calls drawMultiLine; this piece declared them as lineWidths/lineOffsets in the same field slot, which nothing set
            for (int i = 0; i < this.dashArray.length; i++) {
                com.android.a.a.e_2 lineStroke = StrokeFactory.createStroke(lineStyle, this.dashArray[i], join,
                        BulletAttrs.getCapType(attrSet, getLineAttrType(), getLineStyleKey()));
                ShapePaints.applyStrokeStyle(lineStyle + 100, lineStroke, graphics);
                // Offsets are split across the line's normal: the x shift scales with
                // height/diagonal and the y shift with width/diagonal. Example: offset 2 on a
                // 30x40 bounds (diagonal 50) gives dx = 2*40/50 = 1.6 and dy = 2*30/50 = 1.2. A
                // zero-size bounds makes the diagonal 0 and yields NaN shifts.
                double dx = Math.abs(this.sampleBuffer[i] * height / diagonal);
                double dy = Math.abs(this.sampleBuffer[i] * width / diagonal);
                double neighborDx;
                double neighborDy;
                double neighborWidth;
                // Only the first line (paired with the second) and the third line (paired with the
                // second) have a neighbour to avoid; every other index gets NaN, which turns off
                // the overlap nudge below.
                if (i == 0 && this.dashArray.length > 1) {
                    int next = i + 1;
                    neighborDx = Math.abs(this.sampleBuffer[next] * height / diagonal);
                    neighborDy = Math.abs(this.sampleBuffer[next] * width / diagonal);
                    neighborWidth = this.dashArray[next];
                } else if (i != 2) {
                    neighborWidth = 0.0;
                    neighborDx = Double.NaN;
                    neighborDy = Double.NaN;
                } else {
                    int previous = i - 1;
                    neighborDx = Math.abs(this.sampleBuffer[previous] * height / diagonal);
                    neighborDy = Math.abs(this.sampleBuffer[previous] * width / diagonal);
                    neighborWidth = this.dashArray[previous];
                }
                // For angles in the second and fourth quadrants the normal points the other way in
                // x, so the x shift is mirrored while y keeps its sign.
                if (angle >= 90.0 && angle < 180.0 || angle >= 270.0 && angle < 360.0) {
                    dx = -dx;
                    neighborDx = -neighborDx;
                }
                // A negative offset places the line on the opposite side of the centre line, so
                // every shift is mirrored, including the neighbour's, to keep the overlap test on
                // the same side.
                if (this.sampleBuffer[i] < 0.0F) {
                    dx = -dx;
                    dy = -dy;
                    neighborDx = -neighborDx;
                    neighborDy = -neighborDy;
                }
                // 与相邻线条重叠时再错开一个像素
                if (!Double.isNaN(neighborDx)) {
                    double x = transform.getTranslateX() + dx;
                    double neighborX = transform.getTranslateX() + neighborDx;
                    // Shifts under one pixel are left alone. Otherwise the line is pushed one more
                    // pixel outward when its rounded position is within the combined widths of
                    // itself and its neighbour.
                    if (Math.abs(dx) >= 1.0
                            && Math.abs(Math.round(x) - Math.round(neighborX)) <= Math.round(this.dashArray[i] + neighborWidth)) {
                        if (dx >= 0.0) {
                            dx += 1.0;
                        } else {
                            dx -= 1.0;
                        }
                    }
                }
                if (!Double.isNaN(neighborDy)) {
                    double y = transform.getTranslateY() - dy;
                    double neighborY = transform.getTranslateY() - neighborDy;
                    if (Math.abs(dy) >= 1.0
                            && Math.abs(Math.round(y) - Math.round(neighborY)) <= Math.round(this.dashArray[i] + neighborWidth)) {
                        if (dy >= 0.0) {
                            dy += 1.0;
                        } else {
                            dy -= 1.0;
                        }
                    }
                }
                // y is negated because the shifts are computed in a y-up sense while device y
                // grows downward.
                graphics.translate(dx, -dy);
                if (!useStrokePaint) {
                    graphics.draw(shape);
                } else {
                    drawStroked(graphics, lineStroke, shape, graphics.getPaint());
                }
                // The saved transform is restored after each line so the translations do not add
                // up across iterations.
                graphics.setTransform(transform);
            }
        } else {
            int type = this.fillMode;
            // Types 3 and 120 rebuild the outline from the path factory for each line. The bounds
            // grow by twice the offset and the origin moves back by the offset, so each copy stays
            // centred. The offset is divided by scaleX to convert it into model units.
            if (type == 3 || type == 120) {
                for (int i = 0; i < this.dashArray.length; i++) {
                    com.android.a.a.e_2 lineStroke = StrokeFactory.createStroke(lineStyle, this.dashArray[i]);
                    ShapePaints.applyStrokeStyle(lineStyle + 100, lineStroke, graphics);
                    float offset = (float) (this.sampleBuffer[i] / scaleX);
                    PathFactory factory = PathFactory.getInstance();
                    String name = model.getShapeName();
                    float x = getX1() - offset;
                    float y = getY1() - offset;
                    float size = offset * 2.0F;
                    com.android.a.a.ag path = ShapeUtils2.transformShape(transformShape(factory.createPaths(model, name, x, y,
                            this.offsetX + size, this.offsetY + size, null)[0].getPath()), scaleX, scaleY, origin);
                    if (!useStrokePaint) {
                        graphics.draw(path);
                    } else {
                        drawStroked(graphics, lineStroke, path, graphics.getPaint());
                    }
                }
                hintChanged = false;
            } else if (type != 125) {
                // Antialiasing is switched on only for axis-aligned rotations of types 1, 109 and
                // 202.
                if (getRotation() % 90.0F == 0.0F) {
                    int currentType = this.fillMode;
                    if (currentType == 1 || currentType == 109 || currentType == 202) {
                        graphics.setRenderingHint(com.android.a.a.af.ANTIALIASING, com.android.a.a.af.ANTIALIAS_ON);
                        hintChanged = true;
                    } else {
                        hintChanged = false;
                    }
                } else {
                    hintChanged = false;
                }
                // cachedPoints is a shared static buffer. It is read into model.segmentTypes
                // and then cleared, so it holds only this shape's segments. This sharing makes the
                // method unsafe for concurrent use.
                // choice: the shared scratch list is cachedPoints, which paint creates and clears just before drawMultiLine; this piece declared it as segmentTypeList, the same first-field slot (static ArrayList) as cachedPoints in the other pieces, and nothing created it
                model.coordinates = CurveUtil.getCoordinates(shape, model.coordinates, cachedPoints);
                int size = cachedPoints.size();
                if (model.segmentTypes == null || model.segmentTypes.length != size) {
                    model.segmentTypes = new int[size];
                }
                for (int i = 0; i < size; i++) {
                    model.segmentTypes[i] = (Integer) cachedPoints.get(i);
                }
                cachedPoints.clear();
                // sourcePath and strokePath are static and reused across calls to avoid
                // allocation. They are reset before each use, and a fresh path is made only the
                // first time.
                com.android.a.a.d.i source = ShapeObject.sourcePath;
                if (source == null) {
                    ShapeObject.sourcePath = new com.android.a.a.d.i();
                } else {
                    source.reset();
                }
                ShapeObject.sourcePath = CurveUtil.buildPath(ShapeObject.sourcePath, model.coordinates, model.segmentTypes);
                for (int i = 0; i < this.dashArray.length; i++) {
                    model.offsetCoordinates = CurveUtil.offsetCoordinates(model.coordinates, model.offsetCoordinates,
                            ShapeModel.sharedBuffer, this.sampleBuffer[i], ShapeObject.sourcePath);
                    // For type 19 the offset endpoints are recomputed along the curve direction
                    // and overwrite the first and last coordinate pairs produced by the generic
                    // offset.
                    if (this.fillMode == 19) {
                        // 端点单独按曲线方向偏移
                        emo.elbow.ArcShape curve = (emo.elbow.ArcShape) model; // type 19 geometry is ArcShape (ShapeFactory.createShape)
                        int length = model.coordinates.length;
                        ShapeModel.sharedBuffer = CurveUtil.offsetEndPoint(curve, model.coordinates[0],
                                model.coordinates[1], this.sampleBuffer[i], ShapeModel.sharedBuffer);
                        model.offsetCoordinates[0] = ShapeModel.sharedBuffer[0];
                        model.offsetCoordinates[1] = ShapeModel.sharedBuffer[1];
                        int lastX = length - 2;
                        int lastY = length - 1;
                        ShapeModel.sharedBuffer = CurveUtil.offsetEndPoint(curve, model.coordinates[lastX],
                                model.coordinates[lastY], this.sampleBuffer[i], ShapeModel.sharedBuffer);
                        model.offsetCoordinates[lastX] = ShapeModel.sharedBuffer[0];
                        model.offsetCoordinates[lastY] = ShapeModel.sharedBuffer[1];
                    }
                    com.android.a.a.e_2 lineStroke = StrokeFactory.createStroke(lineStyle, this.dashArray[i]);
                    ShapePaints.applyStrokeStyle(lineStyle + 100, lineStroke, graphics);
                    com.android.a.a.d.i path = ShapeObject.strokePath;
                    if (path == null) {
                        ShapeObject.strokePath = new com.android.a.a.d.i();
                    } else {
                        path.reset();
                    }
                    float[] points = model.offsetCoordinates;
                    int index = 0;
                    // Each segment type uses a fixed number of floats: 0 and 1 use two, 2 uses
                    // four, and 3 uses six. The index must advance to match, or the following
                    // points are read out of step. Other type values draw nothing and do not move
                    // the index.
                    for (int j = 0; j < size; j++) {
                        int segment = model.segmentTypes[j];
                        if (segment == 0) {
                            ShapeObject.strokePath.moveTo(points[index], points[index + 1]);
                            index += 2;
                        } else if (segment == 1) {
                            ShapeObject.strokePath.lineTo(points[index], points[index + 1]);
                            index += 2;
                        } else if (segment == 2) {
                            ShapeObject.strokePath.quadTo(points[index], points[index + 1], points[index + 2],
                                    points[index + 3]);
                            index += 4;
                        } else if (segment == 3) {
                            ShapeObject.strokePath.curveTo(points[index], points[index + 1], points[index + 2],
                                    points[index + 3], points[index + 4], points[index + 5]);
                            index += 6;
                        }
                    }
                    com.android.a.a.ag linePath;
                    // Every type except 19 is closed. Type 19 stays open and is also mapped
                    // through the shape transform and scale, because its coordinates were offset
                    // in model space.
                    if (this.fillMode != 19) {
                        ShapeObject.strokePath.closePath();
                        linePath = ShapeObject.strokePath;
                    } else {
                        linePath = ShapeUtils2.transformShape(transformShape(ShapeObject.strokePath), scaleX, scaleY, origin);
                    }
                    if (!useStrokePaint) {
                        graphics.draw(linePath);
                    } else {
                        drawStroked(graphics, lineStroke, linePath, graphics.getPaint());
                    }
                }
            } else {
                // Type 125 is treated as a four-point outline. The first line takes its first two
                // points from the first offset and its last two from the last offset; the last
                // line does the reverse; any middle line uses the unshifted coordinates. At least
                // 8 coordinates are needed.
                int count = this.dashArray.length;
                model.coordinates = CurveUtil.getCoordinates(shape, model.coordinates, cachedPoints);
                cachedPoints.clear();
                model.offsetCoordinates = CurveUtil.offsetCoordinates(model.coordinates, model.offsetCoordinates,
                        ShapeModel.sharedBuffer, this.sampleBuffer[0], shape);
                int last = count - 1;
                float[] lastCoordinates = CurveUtil.offsetCoordinates(model.coordinates, null,
                        ShapeModel.sharedBuffer, this.sampleBuffer[last], shape);
                for (int i = 0; i < count; i++) {
                    com.android.a.a.e_2 lineStroke = StrokeFactory.createStroke(lineStyle, this.dashArray[i]);
                    ShapePaints.applyStrokeStyle(lineStyle + 100, lineStroke, graphics);
                    com.android.a.a.d.i path = ShapeObject.strokePath;
                    if (path == null) {
                        ShapeObject.strokePath = new com.android.a.a.d.i();
                    } else {
                        path.reset();
                    }
                    com.android.a.a.d.i target = ShapeObject.strokePath;
                    if (i == 0) {
                        target.moveTo(model.offsetCoordinates[0], model.offsetCoordinates[1]);
                        target.lineTo(model.offsetCoordinates[2], model.offsetCoordinates[3]);
                        target.lineTo(lastCoordinates[4], lastCoordinates[5]);
                        target.lineTo(lastCoordinates[6], lastCoordinates[7]);
                    } else if (i == last) {
                        target.moveTo(lastCoordinates[0], lastCoordinates[1]);
                        target.lineTo(lastCoordinates[2], lastCoordinates[3]);
                        target.lineTo(model.offsetCoordinates[4], model.offsetCoordinates[5]);
                        target.lineTo(model.offsetCoordinates[6], model.offsetCoordinates[7]);
                    } else {
                        target.moveTo(model.coordinates[0], model.coordinates[1]);
                        target.lineTo(model.coordinates[2], model.coordinates[3]);
                        target.lineTo(model.coordinates[4], model.coordinates[5]);
                        target.lineTo(model.coordinates[6], model.coordinates[7]);
                    }
                    ShapeObject.strokePath.closePath();
                    if (!useStrokePaint) {
                        graphics.draw(ShapeObject.strokePath);
                    } else {
                        drawStroked(graphics, lineStroke, ShapeObject.strokePath, graphics.getPaint());
                    }
                }
                hintChanged = false;
            }
        }
        if (hintChanged) {
            graphics.setRenderingHint(com.android.a.a.af.ANTIALIASING, renderingHint);
        }
    }

    /**
     * 设置属性集
     *
     * @param attrs 形状数据属性集
     */
    @Override
    public void setAttributes(ShapeStyle attrs) {
        int styleAttr = documentRef.registerObject(29, attrs);
        // The registered style index is stored in the packed others data under key 0x7fd6.
        others = CellRangeUtils.setIntKeep(others, 0x7fd6, styleAttr, false);
    }

    /**
     * 设置属性集
     *
     * @param attrs 属性集
     * @see AttributeTable
     */
    @Override
    public void setHost(AttributeTable attrs) {
        attrSet = attrs;
    }

    /**
     * 按类型码合并属性值
     */
    public final void applyTransform(AttributeTable self, AttributeTable parent,
                                     int array, int sdc, int page) {
        int typeCode = getTypeCodeB();
        // A type code of 0 or below means there is nothing to merge, and arrowType is left as it
        // is.
        if (typeCode > 0) {
            arrowType = AttributeTable.mergeAttribute(typeCode, arrowType, sdc, self, typeCode, array, page, parent);
        }

    }

    /**
     * 添加形状记录
     *
     * @param document 形状
     * @see DoorsRecord
     */
    @Override
    public void attach(DoorsRecord document) {
        this.documentRef = document;
        this.attrSet = document.getModel().getRecordCache();
    }

    @Override
    public void onPaint(DocumentSaver obj, DoorsRecord document, int first, int last, boolean newPage,int pageIndex) {
    }

    /**
     * 根据形状模型刷新类型
     *
     * @see ShapeModel
     */
    @Override
    public void refreshShapeType(ShapeModel d) {
        this.typeCode = this.documentRef.registerObject(26, d);
        this.fillMode = d.getType();
    }

    /**
     * 按形状中心的变化移动子元素
     *
     * @param d      形状模型
     * @param top    原中心x坐标
     * @param left   原中心y坐标
     */
    @Override
    public void moveChildren(ShapeModel d, float top, float left) {
        // Without path points there are no children to move.
        int[] childIdsCache = this.getPathPoints();
        if (childIdsCache == null) {
            return;
        }
        int length = childIdsCache.length;
        float centerX = (d.getLeft() + d.getRight()) / 2.0F;
        float centerY = (d.getTop() + d.getBottom()) / 2.0F;
        // The parameters hold the old centre: top is the x value and left is the y value. The
        // children are shifted by old centre minus new centre.
        float offsetX = top - centerX;
        float offsetY = left - centerY;
        for (int i = 0; i < length; ++i) {
            EditableObject child = this.getChildAt(childIdsCache[i]);
            if (child != null) {
                if (child.isMovable()) {
                    // Children that cannot move are only invalidated so that they repaint.
                    child.adjustBounds(offsetX, offsetY, offsetX, offsetY, 0);
                } else {
                    child.invalidate(true);
                }
            }
        }
    }

    /**
     * 更新形状对象
     *
     */
    @Override
    public void refreshBounds(EditorController controller) {
        // Work is done only when clipped is set, and the flag is cleared first so that this method
        // runs at most once per change.
        if (!this.clipped) {
            return;
        }
        this.clipped = false;
        ShapeModel d = this.getShapeModel();
        d.setPinned(false);

        this.originX = d.getLeft();
        this.originY = d.getTop();

        float offsetX = d.getRight();
        float offsetY = d.getBottom();

        // The size can come out negative for a flipped model. The origin is then moved to the
        // smaller edge and the size made positive, so the origin is always the top-left corner.
        // onSizeChanged sees the signed values before this happens.
        this.offsetX = offsetX - this.originX;
        this.offsetY = offsetY - this.originY;
        this.onSizeChanged(this.offsetX, this.offsetY);
        if (this.offsetX < 0.0F) {
            this.originX += this.offsetX;
            this.offsetX = -this.offsetX;
        }
        if (this.offsetY < 0.0F) {
            this.originY += this.offsetY;
            this.offsetY = -this.offsetY;
        }
        float anchorX = anchor != null ? (float) anchor.getX() : 0f;
        float anchorY = anchor != null ? (float) anchor.getY() : 0f;
        // The anchor offset is subtracted; a missing anchor counts as zero.
        this.originX -= anchorX;
        this.originY -= anchorY;

        // For content type 20 the owning object's offset is removed from both the origin and the
        // model, so the two stay in step.
        if (this.getContentType() == 20) {
            EditableObject object = (EditableObject) this.getTag();
            if (object != null) {
                com.android.a.a.d.n p = object.getOffset(1.0, 1.0, null);
                this.originX -= p.getX();
                this.originY -= p.getY();
                this.getShapeModel().moveBy(-(float) p.getX(), -(float) p.getY(), -(float) p.getX(), -(float) p.getY(), 0);
            }
        }
        if (!ChartAttributes.isVisible(this.attrSet, this.getVisibilityIndex(), this.getCheckedState())) {
            this.setClipPath((com.android.a.a.d.p) null);
        }
        if ((this.linked || this.isGrouped()) && !this.dirty && !this.isDisposed() && this.getTextDirection() != 0 && !ShapeHelper.isLinkable(this.getState())) {
            if (this.oldPosX != (double) this.offsetX || this.oldPosY != (double) this.offsetY) {
                // The old sizes are converted to units by dividing by PIXELS_PER_UNIT before the
                // org-chart resize is reported.
                OrgChartEditor.resizeNode(this, (float) (this.oldPosX / (double) MeasureUtil.PIXELS_PER_UNIT), (float) (this.oldPosY / (double) MeasureUtil.PIXELS_PER_UNIT), this.offsetX / MeasureUtil.PIXELS_PER_UNIT, this.offsetY / MeasureUtil.PIXELS_PER_UNIT);
            }
        }

        if (!this.dirty) {
            // The size is captured before updateLayout so that a size change caused by the layout
            // can be reported afterwards.
            float oldPosX = this.offsetX;
            float oldPosY = this.offsetY;
            this.updateLayout(controller);
            if ((this.linked || this.isGrouped()) && !this.dirty && !this.isDisposed() && this.getTextDirection() != 0 && !ShapeHelper.isLinkable(this.getState()) && (oldPosX != this.offsetX || oldPosY != this.offsetY)) {
                OrgChartEditor.resizeNode(this, oldPosX / MeasureUtil.PIXELS_PER_UNIT, oldPosY / MeasureUtil.PIXELS_PER_UNIT, this.offsetX / MeasureUtil.PIXELS_PER_UNIT, this.offsetY / MeasureUtil.PIXELS_PER_UNIT);
            }
        }

        if (this.editable && !this.isDisposed()) {
            LayoutHelper.relayout(this);
        }
        flipped2 = false;
    }

    /* 将形状加入关联列表 */
    @Override
    public void addGroupMember(EditableObject child) {
        if (!ShapeHelper.isLinkable(child.getState())) {
            return;
        }
        Vector vectorList = this.getLinkedShapes();
        Vector list;
        if (vectorList != null && vectorList instanceof Vector) {
            // The list is cloned before it is changed, so any holder of the old list never sees
            // the new member. Adding the same child twice is ignored.
            list = (Vector) ((Vector) vectorList).clone();
        } else {
            list = new Vector();
        }
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i) == child) {
                return;
            }
        }
        list.add(child);
        this.setVectorList(list);
        GroupShape2 group = CanvasLayout.findGroup(this);
        if (group != null) {
            group.refreshMembers();
        }
    }

    /**
     * 按参考元素调整位置
     *
     * @param compareTo 参考元素
     * @param side      边
     */
    @Override
    public void alignTo(EditableObject compareTo, int side) {
        this.attachTo(compareTo, side, true, false);
    }

    public void attachTo(EditableObject compareTo, int side, boolean change, boolean revert) {
        // The old extents are saved before moving, so a size change of more than 0.01 can be
        // detected later.
        float originWidth = Math.abs(this.offsetX);
        float originHeight = Math.abs(this.offsetY);

        ShapeModel original = this.getShapeModel();
        // The old model centre is kept for moveChildren at the end, which shifts the children by
        // how far the centre moved.
        n center = original.getCenter();
        float anchorx = (float) center.getX();
        float anchory = (float) center.getY();
        float deltaX;
        float deltaY;
        if (side == 0) {
            if (this.frame != null) {
                this.frame.moveBy(compareTo.getX1() - this.getX1(), compareTo.getY1() - this.getY1());
            }
        }
        if (change) {
            this.adjustBounds(compareTo.getX1() - this.getX1(),
                compareTo.getY1() - this.getY1(), compareTo.getX2() - this.getX2(),
                compareTo.getY2() - this.getY2(), side);
        } else {
            // When change is false, both corners move by the same delta, giving a pure translation
            // with no resize.
            deltaX = compareTo.getX1() - this.getX1();
            deltaY = compareTo.getY1() - this.getY1();
            this.adjustBounds(deltaX,
                deltaY, deltaX,
                deltaY, side);
            if (!revert && (this.getContentType() == 5 || this.getContentType() == 6)) {
                CellState controller = this.getEditInfo();
                if (controller != null) {
                    controller.getView().refresh();
                }
            }
        }
        int state = getState();
        if (ShapeHelper.isGraphicTypeChecked(state, false, false)) {
            original.duplicate(compareTo.getShapeModel());
            if (frame != null) {
                frame.setChanged(true);
            }
            invalidate(true);
        }
        if (side == 3) {
            autoFitDone = true;
        }
        // flip process
        boolean oh = isFlippedHorizontally();
        boolean ov = isFlippedVertically();
        this.refresh();
        float initialAngle = getFloatAttr(); //Initial rotation of current shape
        float newAngle = initialAngle;
        // A flip that changes during the refresh mirrors the rotation (360 minus the angle).
        // Flipping both axes cancels out. Zero rotation and shapes with a bound editor are
        // skipped.
        if (this.getBoundEditor() == null && initialAngle != 0.0F) {
            if (oh != isFlippedHorizontally()) {
                newAngle = 360.0F - newAngle;
            }
            if (ov != isFlippedVertically()) {
                newAngle = 360.0F - newAngle;
            }
            if (newAngle != initialAngle) {
                this.setAngle(newAngle);
            }

        }
        this.fillMode = original.getType();
        if (change) {
            boolean isw = Math.abs(originWidth - Math.abs(compareTo.getX2() - compareTo.getX1())) > 0.01;
            boolean ish = Math.abs(originHeight - Math.abs(compareTo.getY2() - compareTo.getY1())) > 0.01;
            if (!this.hasChildren()) {
                this.adjustLayout(isw, ish);
            } else if (this.shapeType != 21 || !((GroupShape) this).isDirty2()) {
                EditableObject[] children = this.getChildren2();
                if (children != null) {
                    for (int i = children.length - 1; i >= 0; --i) {
                        ShapeObject child = (ShapeObject) children[i];
                        child.adjustLayout(isw, ish);
                    }
                }
            }
        }

        // For content type 28, a height change gives alignment 1 and otherwise a width change
        // gives alignment 2; height is checked first.
        if (this.getContentType() == 28) {
            if (Math.abs(originHeight - Math.abs(offsetY)) > 0.01) {
                setAlignment((byte) 1);
            } else if (Math.abs(originWidth - Math.abs(offsetX)) > 0.01) {
                setAlignment((byte) 2);
            }
        }
        if (side == 0 || side == 1) {
            LayoutHelper.relayout(this);
        }
        if (!revert) {
            this.moveChildren(original, anchorx, anchory);
        }
        if (ShapeHelper.supportsFlip(fillMode, true)) {
            this.setLayerIndex2(original.isFlipX());
            this.setVisibleFlag(original.isFlipY());
        }
        AnchorTool.setSubtreeFlag(this, true);
    }

    /**
     * 选中时的状态
     *
     * @param viewController 场景控制器
     * @param activated      是否选中的标识
     * @see ViewController
     */
    @Override
    public void activate(ViewController viewController, boolean activated) {
        // Activating is skipped unless the unset flag is set. Deactivating always runs.
        if (activated && !this.isUnsetFlag()) {
            return;
        }
        setOpacity((byte) (activated ? 1 : 0));
        if (activated && this.getContentType() != 20) {
            EditableObject parent = CanvasLayout.findGroup(this);
            if (parent == null) {
                parent = ShapeUtils.getTopAncestor(this);
                if (parent != null) {
                    parent.activate(viewController, true);
                }
            } else {
                parent.activate(viewController, true);
            }
        } else if (!activated) {
            CanvasLayout.deactivate(viewController, this);
            this.setEmbedded(true);
        }
        if (!activated) {
            if (this.getContentObject() instanceof TextEditor) {
                if (!((TextEditor) getContentObject()).isEditing()) {
                    PasteLinkUtil.removeLinkObject(this);
                }
            }

        }
        if (activated) {
            SolidObjectEditor content = this.getContentObject();
            if (content != null && content instanceof PlayableMedia) {
                MediaObject media = (MediaObject) content;
                int type = media.getMediaKind();
                String filePath = media.getResolvedFileName();
                File file = new File(filePath);
                // Only existing files of media kind 2 trigger application action 620.
                if (file.exists() && type == 2) {
                    YozoApplication.getInstance().performActionFromApplication(
                        620, file);
                }
            }
        }
    }
	private static transient boolean flagStatic;
	private static transient com.android.a.a.d.i sharedPath;
	public transient int threeDAttrIndex;
	public transient int shadowAttrIndex;
	public transient int lineFillAttrIndex;
	public transient int autoShapeAttrIndex;
	protected transient EditableObject[] childShapes;
	protected transient int childCount;
	transient boolean repainted;
	public transient boolean changedFlip;
	protected transient boolean adjustFlag;
	private transient boolean charSpacingLoaded;
	private transient byte[] byteData;
	private transient List<Integer> indexList;
	protected String name;
	protected float width;
	protected float height;
	protected float x;
	protected float y;
	public transient int lineAttrIndex;
	private transient boolean previewing;
	private int contentIndex;
	private int auxIndex;
	private transient int cacheIndex;
	protected transient boolean flagged;
	transient int zOrderIndex;
	public transient int level;
	public transient int orderKey;
	private transient boolean wrapped;

	@Override
	public void bindContent(SolidObjectEditor content) {
		// A virtual shape or a null content gets -1 as its content index, and nothing is
		// registered.
		if (isVirtual() || content == null) {
			contentIndex = -1;
		} else {
			contentIndex = documentRef.addObject(48, content);

			// Only these content kinds, or types above 10000, are given a back reference to this
			// shape.
			if (content instanceof TextEditor
					|| content instanceof PictureObject
					|| content instanceof ChartElement
					|| content instanceof EmbedTable
					|| content instanceof InkObject
					|| content.getContentType() > 10000) {
				content.setSolidObject(this);

				// Chart content placed on a shape of content type 0 switches the page index to 14.
				if (content instanceof ChartElement && getContentType() == 0) {
					setPageIndex(14);
				}
			}
		}
	}

	@Override
	public void setCellState(CellState state) {
		owner = state;
	}

	@Override
	public void setAdjuster(ShapeAdjuster adjuster) {
		animation = adjuster;
	}

	@Override
	public void setLinkRef(LinkHandler link) {
		this.linkRef = link;
	}

	@Override
	public void setTarget(Object obj) {
		attachment = obj;

		// A target of content type 20 takes over that object's z-order. When the text direction is
		// 1, the z-order flows the other way, from this shape to the target.
		if (obj instanceof EditableObject && getContentType() == 20) {
			setZOrder(((EditableObject) obj).getZOrder());
		}

		if (attachment != null && getTextDirection() == 1) {
			((EditableObject) attachment).applyZOrder(getZOrder());
		}
	}

	@Override
	public void setOtherValue(Object obj, int type, int flag) {
		int value = documentRef.addObject(type, obj);
		others = CellRangeUtils.setIntKeep(others, flag, value, false);
	}

	@Override
	public void setOtherFlag(Object obj, boolean flag) {
		if (flag) {
			// When flag is true, the existing record is overwritten in place. When it is false, a
			// new record is added and its index is stored.
			documentRef.setObject(24, CellRangeUtils.lookupRef(others, 0x7fc6), obj);
		} else {
			int value = documentRef.addObject(24, obj);
			others = CellRangeUtils.setIntKeep(others, 0x7fc6, value, false);
		}
	}

	@Override
	public void setName(String str) {
		name = str;
	}

	public void setIndexList(List<Integer> list) {
		indexList = list;
	}

	public void setVectorList(Vector vector) {
		children = vector;
	}

	public void adjustLayout(boolean yes, boolean no) {
		SolidObjectEditor editor = getContentObject();

		// Only type-7 content is laid out here. The cast to TextEditor below relies on that.
		if (editor == null || editor.getContentType() != 7) {

			return;
		}

		int value = ChartAttributes.getLayout(getPage(), getAttrCategory(), getCheckedState());
		boolean flag = value == 0 || value == 4;
		boolean yes2 = false;

		// Fixed-size shapes never have the mode switched on here.
		if (!isFixedSize() && ((yes && flag) || (no && !flag))) {
			if (!ChartAttributes.isMode(attrSet, getAttrCategory(), getCheckedState())) {
				setGroupIndex(ChartAttributes.setMode(attrSet, getAttrCategory(), getCheckedState(), true));
				yes2 = true;
			}
		}

		if (getCount() != 2 && ((no && flag) || (yes && !flag))) {
			if (ChartAttributes.isVisible(attrSet, getAttrCategory(), getCheckedState())) {
				setGroupIndex(ChartAttributes.setVisible(attrSet, getAttrCategory(), getCheckedState(), false));
				yes2 = true;
			}
		}

		// Layout is redone only when one of the attributes actually changed.
		if (yes2) {
			((TextEditor) editor).dolayout();
		}
	}

	@Override
	public void setByteData(byte[] data) {
		byteData = data;
	}

	@Override
	public void setPoints(float[] points) {
		// A null array and an empty array are treated alike: both clear the point list.
		int length = (points == null) ? 0 : points.length;

		if (length == 0) {
			pointList = null;

			return;
		}

		if (pointList == null) {
			pointList = new ArrayList<Float>();
		} else {
			pointList.clear();
		}

		for (int i = 0; i < length; i++) {
			pointList.add(points[i]);
		}

		// The points are marked dirty so that the next computeScreenPoints call rebuilds the
		// screen coordinates.
		dirtyFlag = true;
		setCharSpacings();
	}

	@Override
	public void setExtraAttrs(int[] attrs) {
		// Exactly seven attribute indexes are expected. Any other length is ignored and leaves the
		// current indexes unchanged.
		if ((attrs == null) || (attrs.length != 7)) {
			return;
		}

		extraAttrs = attrs;
		setLayer(attrs[0]);
		setLineIndex(attrs[1]);
		setRotationIndex(attrs[2]);
		setOrderIndex(attrs[3]);
		setSharedAttrValue(attrs[4]);
		setGroupIndex(attrs[5]);
		this.setLineFillIndex(attrs[6]);
	}

	@Override
	public void applyAttrs(int[] attrs, EditorController controller) {
		int index;

		// With no attrs and no controller there is nothing to apply, so the method returns early.
		if (attrs == null) {
			if (controller == null) {
				return;
			}

			int type = getContentType();

			// These content types and layouts get a freshly created attribute set. Every other
			// shape takes the controller's custom libraries instead.
			if ((type == 10) || (getTextDirection() != 0) || ShapeFlags.isSet(this)
					|| (type == 21) || (type == 14)
					|| (type == 24) || (type == 23)
					|| LayoutHelper.isSpecialLayout(this) || type == 1001) {
				int[] shapeAttrs = ShapeHelper.createShapeAttrs(attrSet);

				int attr0 = attrSet.setInt(268435479, -1, -32766, shapeAttrs[0]);
				int attr1 = attrSet.setInt(268435483, -1, -32766, shapeAttrs[1]);
				int attr2 = attrSet.setInt(268435479, -1, -32766, shapeAttrs[1]);
				int attr3 = attrSet.setInt(268435481, -1, -32766, shapeAttrs[2]);
				int attr4 = attrSet.setInt(268435480, -1, -32766, shapeAttrs[3]);
				int attr5 = attrSet.setInt(268435474, -1, -32766, shapeAttrs[5]);
				int attr6 = attrSet.setInt(268435471, -1, -32766, shapeAttrs[4]);
				setLayer(attr0);
				setLineIndex(attr1);
				setLineFillIndex(attr2);
				setRotationIndex(attr3);
				setOrderIndex(attr4);
				setSharedAttrValue(attr6);
				setGroupIndex(attr5);
			} else {
				setLayer(attrSet.setInt(268435479, -1, -32766,
						controller.getCustomFillLib()));
				setLineIndex(attrSet.setInt(268435483, -1, -32766,
						controller.getCustomLineLib()));
				setLineFillIndex(attrSet.setInt(268435479, -1, -32766,
						controller.getCustomLineLib()));
				setRotationIndex(attrSet.setInt(268435481, -1, -32766,
						controller.getCustomShadowLib()));
				setOrderIndex(attrSet.setInt(268435480, -1, -32766,
						controller.getCustomThreeDLib()));
				setSharedAttrValue(attrSet.setInt(268435471, -1, -32766,
						controller.getCustomSolidObjectLib()));
				setGroupIndex(attrSet.setInt(268435474, -1, -32766,
						controller.getCustomAutoShapeLib()));

				index = controller.getCustomReflectLib();

				// A return value of -1 means the controller has no custom value, and the index is
				// then left untouched.
				if (index != -1) {
					index = attrSet.setInt(268435528, -1, -32766,
							index);
					setDepth(index);
				}

				index = controller.getCustomShineLib();

				if (index != -1) {
					index = attrSet.setInt(268435528, -1, -32766,
							index);
					setLevel(index);
				}
			}

			// 未设置时，填充类型默认为 1
			index = attrSet.getShortValue(268435479, getLevelValue(), -104);

			if (!CellRangeUtils.isValid(index)) {
				index = attrSet.setInt(268435479, getLevelValue(), -104, 1);
				setLayer(index);
			}

			index = attrSet.getShortValue(268435479, getAuxType(), -104);

			// This returns early when the line-fill value is already valid, so setLineFillIndex
			// below is skipped and the current index is kept.
			if (CellRangeUtils.isValid(index)) {
				return;
			}

			index = attrSet.setInt(268435479, getAuxType(), -104, 1);
		} else {
			if (attrs.length != 7) {
				return;
			}

			setLayer(attrSet.setInt(268435479, getLevelValue(), -32765, attrs[0]));
			setLineIndex(attrSet.setInt(268435483, getDepthValue(), -32765, attrs[1]));
			setRotationIndex(attrSet.setInt(268435481, getBottomIndex(), -32765, attrs[2]));
			setOrderIndex(attrSet.setInt(268435480, getTopIndex(), -32765, attrs[3]));
			setSharedAttrValue(attrSet.setInt(268435471, getSharedAttrIndex(), -32765, attrs[4]));
			setGroupIndex(attrSet.setInt(268435474, getCheckedState(), -32765, attrs[5]));
			index = attrSet.setInt(268435479, getAuxType(), -32765, attrs[6]);
		}

		// Both branches reach this line with index holding the line-fill attribute index.
		setLineFillIndex(index);
	}

	/**
	 * 设置调整值信息
	 *
	 * @param values 调整值信息
	 * @param local  是否写入已有的调整值记录
	 */
	public void setAdjustValues(int[] values, boolean local) {
		int index;

		// Without an existing point array, or when local is false, a new record is added. Passing
		// null values stores -1 as the adjust index.
		if (!local || (getPointArray() == null)) {
			index = documentRef.addObject(38, values);
			index = (values != null) ? index : -1;
			others = CellRangeUtils.setIntKeep(others, 0x7fd2, index, false);
		} else {
			documentRef.setObject(38, getAdjustIndex(), values);

			// Writing null into the existing record also clears the stored adjust index to -1.
			if (values == null) {
				others = CellRangeUtils.setIntKeep(others, 0x7fd2, -1, false);
			}
		}
	}

	@Override
	public void setStrings(String[] obj) {
		altText = documentRef.addObject(32651, (Object) obj);
		setSharedAttrValue(attrSet.setInt(getAttrType(), getSharedAttrIndex(), -510, altText));
	}

	/**
	 * 计算形状上各比例点的屏幕坐标
	 *
	 * @param flag 是否强制重新计算
	 * @param x    变换用的x坐标
	 * @param y    变换用的y坐标
	 * @param b    变换用的点
	 * @param z    是否按给定位置变换
	 * @return 坐标数组，无点时为null
	 */
	@Override
	public int[] computeScreenPoints(boolean flag, double x, double y, com.android.a.a.d.n b, boolean z) {
		// Until the stored spacings have been loaded once, the cached screen points are always
		// rebuilt, whatever flag the caller passed.
		flag = charSpacingLoaded ? flag : true;

		if (!charSpacingLoaded) {
			int[] points = getCharSpacings();

			if ((points != null) && (points.length > 0)) {
				if (pointList == null) {
					pointList = new ArrayList<Float>();
				}

				int len = points.length;

				for (int i = 0; i < len; i++) {
					// Stored spacings are hundredths of the shape size, so 50 becomes 0.5, the
					// middle of the box. They are appended, so this load runs only once per
					// object.
					pointList.add(points[i] / 100.0f);
				}
			}

			charSpacingLoaded = true;
		}

		int length = (pointList != null) ? pointList.size() : 0;

		// With no points the cached array is dropped as well, so a later call cannot return stale
		// coordinates.
		if (length == 0) {
			charSpacingIds = null;
			return null;
		}

		// The cache is rebuilt only when it is absent, dirty or a rebuild is forced. Otherwise the
		// previous array is returned as it is.
		if ((charSpacingIds == null) || dirtyFlag || flag) {
			charSpacingIds = new int[length];
			float angleValue = (float) (getRotation() * Math.PI / 180);

			if (angleValue == 0) { // 如果形状没有旋转
				com.android.a.a.d.p rectangle2d = getBaseBounds(false);

				if (z) {
					com.android.a.a.ag path = transform(rectangle2d);

					path = ShapeUtils2.transformShape(path, x, y, b);
					rectangle2d = path.getBounds2D();

				}

				ShapeModel paintBounds = getPaintBounds();

				// 对于水平或垂直翻转
				if (paintBounds.isFlipX()) {
					// A horizontal flip moves the origin to the right edge and makes the width
					// negative. A ratio of 0.25 then lands a quarter of the width in from the
					// right edge.
					rectangle2d.setRect(rectangle2d.getMaxX(), rectangle2d.getMinY(), -rectangle2d.getWidth(), rectangle2d.getHeight());
				}

				if (paintBounds.isFlipY()) {
					rectangle2d.setRect(rectangle2d.getMinX(), rectangle2d.getMaxY(), rectangle2d.getWidth(), -rectangle2d.getHeight());
				}

				// Points are read as x,y pairs, so an odd-length list would read past its end at i
				// + 1.
				for (int i = 0; i < length; i += 2) {
					// Adding 0.5 before the int cast rounds non-negative values to the nearest
					// pixel. For example, 10.6 becomes 11.
					charSpacingIds[i] = (int) (rectangle2d.getX() + rectangle2d.getWidth() * pointList.get(i) + 0.5);
					charSpacingIds[i + 1] = (int) (rectangle2d.getY() + rectangle2d.getHeight() * pointList.get(i + 1) + 0.5);
				}
			} else {
				// A rotated shape is first turned back by -angle about its centre, so the ratios
				// can be applied to an axis-aligned box. Each point is then rotated forward again.
				ag path = z ? ShapeUtils2.transformShape(getPath(), x, y, b)
						: transform(getBaseBounds(false));

				com.android.a.a.d.p rect2dOld = path.getBounds2D();
				com.android.a.a.d.n pos;

				ShapeModel paintBounds = getPaintBounds();

				if (z) {
					// When the shape is transformed to a given position, the centre comes from the
					// transformed bounds rather than from the paint bounds.
					pos = new com.android.a.a.d.n.a(rect2dOld.getCenterX(), rect2dOld.getCenterY());
				} else {
					pos = paintBounds.getCenter();
				}

				com.android.a.a.ag path2 = ShapeUtils.transformShape(pos.getX(), pos.getY(), -angleValue, path);
				com.android.a.a.d.p rect2d = path2.getBounds2D();

				// 对于水平或垂直翻转
				if (paintBounds.isFlipX()) {
					rect2d.setRect(rect2d.getMaxX(), rect2d.getMinY(), -rect2d.getWidth(), rect2d.getHeight());
				}

				if (paintBounds.isFlipY()) {
					rect2d.setRect(rect2d.getMinX(), rect2d.getMaxY(), rect2d.getWidth(), -rect2d.getHeight());
				}

				com.android.a.a.d.n point = LayoutHelper.newPoint();
				com.android.a.a.d.a matrix = ShapeUtils.getTransformer();
				matrix.setToRotation(angleValue, pos.getX(), pos.getY());

				for (int i = 0; i < length; i += 2) {
					point.setLocation(rect2d.getX() + rect2d.getWidth() * pointList.get(i),
							rect2d.getY() + rect2d.getHeight() * pointList.get(i + 1));
					matrix.transform(point, point);

					charSpacingIds[i] = (int) (0.5 + point.getX());
					charSpacingIds[i + 1] = (int) (0.5 + point.getY());
				}
			}
		}

		// The dirty flag is cleared even when nothing was recomputed, because the cache already
		// matches the points.
		dirtyFlag = false;

		return charSpacingIds;
	}

	/**
	 * @param shadow 实际图片
	 * @param fill   填充阴影色
	 * @param line   线阴影色
	 * @return 阴影图片
	 */
	@Override
	public com.android.a.a.e.e[] getShadowImages(com.android.a.a.e.e shadow, com.android.a.a.g fill, com.android.a.a.g line) {

		// The shadow images are rebuilt when none exist yet or when the cached image size no
		// longer matches the source. Otherwise the cached pair is reused.
		if ((handles == null)
				|| (handles[0] != null && ((handles[0].getWidth() != shadow.getWidth())
				|| (handles[0].getHeight() != shadow.getHeight())))) {
			hasShadow = true;
		}
		if (hasShadow) {
			hasShadow = false;
			// The previous images are passed back in, presumably for reuse. On the first build
			// nulls are passed instead.
			handles = handles != null ? ImageKit.getShadowImage(shadow, handles[0], fill, handles[1], line) : ImageKit.getShadowImage(shadow, null, fill, null, line);
		}
		return handles;
	}

	public void setCanFlip(boolean can) {
		// On phones the canFlip setting is never changed.
		if (!SystemConfig.PHONE)
			this.canFlip = can;
	}

	@Override
	public boolean isFlagged() {
		return flagged;
	}

	@Override
	public com.android.a.a.ag getOutlineShape() {
		return getRotatedShape(true);
	}

	@Override
	public void setFlippable(boolean flag) {
		this.flippable = flag;
	}

	@Override
	public com.android.a.a.d.p.b getDefaultFloatBounds() {
		return getFloatBounds(1);
	}

	@Override
	public double getAngle() {
		return angle;
	}

	@Override
	public int getEditIndex() {
		return flipFlags;
	}

	@Override
	public com.android.a.a.ag getDefaultOutline() {
		return getOutline(true);
	}

	@Override
	public int getWrapType() {
		int value = attrSet.getShortValue(getAttrType(), getSharedAttrIndex(), -294);
		if (CellRangeUtils.isValid(value)) {
			return value;
		}
		return 0;
	}

	@Override
	public boolean isFlippedHorizontally() {
		return attrSet.getShortValue(getAttrType(), getSharedAttrIndex(), -415) == 1;
	}

	@Override
	public boolean isFlippedVertically() {
		return attrSet.getShortValue(getAttrType(), getSharedAttrIndex(), -416) == 1;
	}

	@Override
	public float getScaleValue() {
		float value = attrSet.getFloatValue(getAttrType(), getSharedAttrIndex(), -457);
		if (CellRangeUtils.isValidFloat(value)) {
			return value;
		}
		return 0.0F;
	}

	@Override
	public int getAnchorMode() {
		int value = attrSet.getShortValue(getAttrType(), getSharedAttrIndex(), -417);
		if (CellRangeUtils.isValid(value)) {
			return value;
		}
		return 0;
	}

	@Override
	public int getHorizontalScale() {
		int value = attrSet.getShortValue(getAttrType(), getSharedAttrIndex(), -418);
		if (CellRangeUtils.isValid(value)) {
			return value;
		}
		return 1;
	}

	@Override
	public int getVerticalScale() {
		int value = attrSet.getShortValue(getAttrType(), getSharedAttrIndex(), -419);
		if (CellRangeUtils.isValid(value)) {
			return value;
		}
		return 1;
	}

	@Override
	public int getRepeatCount() {
		int value = attrSet.getShortValue(getAttrType(), getSharedAttrIndex(), -420);
		if (CellRangeUtils.isValid(value)) {
			return value;
		}
		return 1;
	}

	@Override
	public int getHorizontalOffset() {
		int value = attrSet.getShortValue(getAttrType(), getSharedAttrIndex(), -421);
		if (CellRangeUtils.isValid(value)) {
			return value;
		}
		return 0;
	}

	@Override
	public int getVerticalOffset() {
		int value = attrSet.getShortValue(getAttrType(), getSharedAttrIndex(), -422);
		if (CellRangeUtils.isValid(value)) {
			return value;
		}
		return 0;
	}

	// choice: each group row is the field its first-commit setter writes and prepareMove, copyTo and
	// reloadAttributes keep in the group's column: applyAttrs reads the row here, changes it with
	// setInt in the column and stores it with setLayer (arrowType, 268435479), setLineIndex (attrY,
	// 268435483), setRotationIndex (attrB, 268435481), setOrderIndex (attrA, 268435480) and
	// setLineFillIndex (attrC, the second 268435479 row), as getCheckedState with attrD.
	@Override
	public int getLevelValue() {
		return arrowType;
	}

	@Override
	public int getDepthValue() {
		return attrY;
	}

	@Override
	public int getAuxType() {
		return attrC;
	}

	@Override
	public int getTopIndex() {
		return attrA;
	}

	@Override
	public int getBottomIndex() {
		return attrB;
	}

	@Override
	public int getCheckedState() {
		// choice: the text box row is attrD; first-commit callers read it here and store the
		// changed row with setGroupIndex (setAttrD), e.g. adjustLayout, applyAttrs, DiagramLoader.applyOffsets.
		return attrD;
	}

	// The rows of the shape's attribute groups in their columns of the attribute table, set as
	// the getters above read them.

	/** Sets the row of the fill attributes, arrowType (read by getLevelValue), without the reference change of setLayer. */
	public void setLevelValue(int row) {
		arrowType = row;
	}

	/** Sets the row of the line attributes, attrY (read by getDepthValue). */
	public void setDepthValue(int row) {
		attrY = row;
	}

	/** Sets the row of the line fill attributes, attrC (read by getAuxType). */
	public void setLineFillIndex(int row) {
		attrC = row;
	}

	/** Sets the row of the 3-D attributes, attrA (read by getTopIndex), without the reference change of setOrderIndex. */
	public void setTopIndex(int row) {
		attrA = row;
	}

	/** Sets the row of the shadow attributes, attrB (read by getBottomIndex), without the reference change of setRotationIndex. */
	public void setBottomIndex(int row) {
		attrB = row;
	}

	/** Sets the row of the text box attributes, attrD (read by getCheckedState), without the reference change of setGroupIndex. */
	public void setCheckedState(int row) {
		attrD = row;
	}

	/** Sets the row of the shared attributes (read by getSharedAttrIndex). */
	public void setSharedAttrValue(int row) {
		setAttrIndexDirectly(row);
	}

	public void updateSharedAttrIndex(int row) {
		setAttrIndexDirectly(row);
	}

	@Override
	public int getPointsIndex() {
		return CellRangeUtils.lookupRef(others, 32721);
	}

	@Override
	public int[] getPointValues() {
		return (int[]) documentRef.getObject(27, getPointsIndex());
	}

	@Override
	public Object getTarget() {
		// A type-20 target is loaded lazily from the document the first time it is needed.
		if (attachment == null && getContentType() == 20) {
			attachment = (EditableObject) documentRef.getObject(49, getTargetIndex());
		}
		Object target = attachment;
		// A shape never reports itself as its own target.
		return target == this ? null : target;
	}

	public int getAdjustIndex() {
		return CellRangeUtils.lookupRef(others, 32722);
	}

	/**
	 * 按自身及各级父图形的翻转状态重新计算绘制边界，完成后恢复原位置和大小
	 */
	@Override
	public void updateFlipBounds() {
		// This method temporarily works on the position fields and puts them back at the end, so
		// callers see x, y, width and height unchanged.
		ShapeModel paintBounds = getPaintBounds();
		float oldX = this.x;
		float oldY = this.y;
		float oldWidth = this.width;
		float oldHeight = this.height;
		float offsetLeft = anchor != null ? (float) anchor.getX() : 0.0F;
		float offsetTop = anchor != null ? (float) anchor.getY() : 0.0F;
		float left = this.x;
		float top = this.y;
		float right = this.width + left;
		float bottom = this.height + top;
		boolean flipH = isFlippedHorizontally();
		boolean flipV = isFlippedVertically();
		GroupShape parent = (GroupShape) getParentObject();
		ArrayList list = new ArrayList<>();
		list.add(this);
		// The chain runs from this shape up through every enclosing group. Index 0 is this shape,
		// whose own flips were read above.
		for (; parent != null; parent = (GroupShape) parent.getParentObject()) {
			list.add(parent);
		}
		int size = list.size();
		for (int i = 1; i < size; i++) {
			EditableObject item = (EditableObject) list.get(i);
			// 父图形旋转四分之一圈时，水平与垂直翻转互换
			if (item.isFlippedHorizontally()) {
				// Each ancestor flip toggles the matching axis, except under a quarter-turn
				// rotation, where it toggles the other axis. Two flips on the same axis cancel
				// out.
				if (!ShapeUtils2.isRotatedVertical(getAbsoluteRotation(item))) {
					flipH ^= true;
				} else {
					flipV ^= true;
				}
			}
			if (item.isFlippedVertically()) {
				if (!ShapeUtils2.isRotatedVertical(getAbsoluteRotation(item))) {
					flipV ^= true;
				} else {
					flipH ^= true;
				}
			}
		}
		list.clear();
		paintBounds.setFlipX(flipH);
		paintBounds.setFlipY(flipV);
		if (!ShapeHelper.isGraphicTypeChecked(fillMode, false, false)) {
			// In a non-fixed mode, a flip swaps the left and right edges, or the top and bottom
			// edges, so the bounds run backwards.
			if (flipH) {
				float w = this.width;
				left += w;
				right -= w;
			}
			if (flipV) {
				float h = this.height;
				top += h;
				bottom -= h;
			}
		}
		float x1 = left + offsetLeft;
		float y1 = top + offsetTop;
		float x2 = right + offsetLeft;
		float y2 = bottom + offsetTop;
		float deltaBottom;
		float deltaTop;
		float deltaLeft;
		float deltaRight;
		// For line shapes the start and end points keep their direction. The deltas are matched to
		// whichever end lies nearer each edge.
		if (ShapeHelper.isLineType(getShapeKind(), true)) {
			float startX = paintBounds.getX1();
			float startY = paintBounds.getY1();
			float endX = paintBounds.getX2();
			float endY = paintBounds.getY2();
			if (startX > endX) {
				float curX = this.x;
				deltaRight = curX + offsetLeft - endX;
				deltaLeft = curX + this.width + offsetLeft - startX;
			} else {
				float curX = this.x;
				deltaRight = curX + this.width + offsetLeft - endX;
				deltaLeft = curX + offsetLeft - startX;
			}
			if (startY > endY) {
				float curY = this.y;
				deltaTop = curY + this.height + offsetTop - startY;
				deltaBottom = curY + offsetTop - endY;
			} else {
				float curY = this.y;
				deltaTop = curY + offsetTop - startY;
				deltaBottom = curY + this.height + offsetTop - endY;
			}
			offsetBounds(deltaLeft, deltaTop, deltaRight, deltaBottom, 2);
		} else if (dirty && isVirtual()) {
			// A virtual shape that is being adjusted moves its paint bounds directly, instead of
			// going through offsetBounds.
			paintBounds.offsetBounds(x1 - paintBounds.getX1(), y1 - paintBounds.getY1(), x2 - paintBounds.getX2(), y2 - paintBounds.getY2(), 2);
		} else if (dirty && paintBounds instanceof AdjustableBounds) {
			((AdjustableBounds) paintBounds).setBounds(x1, y1, x2, y2);
		} else {
			deltaLeft = x1 - paintBounds.getX1();
			deltaTop = y1 - paintBounds.getY1();
			deltaRight = x2 - paintBounds.getX2();
			deltaBottom = y2 - paintBounds.getY2();
			offsetBounds(deltaLeft, deltaTop, deltaRight, deltaBottom, 2);
		}
		if (paintBounds.needsRepaint()) {
			ElementStyle style = frame;
			if (style != null) {
				style.setChanged(true);
			}
		}
		// The saved geometry is restored, because the offset calls above may have changed these
		// fields.
		this.x = oldX;
		this.y = oldY;
		this.width = oldWidth;
		this.height = oldHeight;
	}

	public void setZOrder(int index) {
		this.zOrderIndex = index;
	}

	@Override
	public void refresh() {
		updateBounds(false);
	}

	@Override
	public void setLayoutOption(int option) {
		others = CellRangeUtils.setIntKeep(others, 16354, option, false);
	}

	/** The layout option that setLayoutOption keeps under 16354 (Integer.MAX_VALUE: none). */
	@Override
	public int getLayoutOption() {
		return CellRangeUtils.lookupRef(others, 16354);
	}

	@Override
	public void setWrapped(boolean wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public int getOtherInt(int name) {
		return CellRangeUtils.lookupRef(others, name);
	}

	public void clearLink() {
		refreshBounds((EditorController) null);
	}

	@Override
	public void setHidden(boolean value) {
		hidden = value;
		setOther16357(value);
	}

	public int getSharedAttr(int name) {
		int value = getPage().getShortValue(getAttrType(), getSharedAttrIndex(), name);
		// An invalid stored value is reported as 0.
		return !CellRangeUtils.isValid(value) ? 0 : value;
	}

	@Override
	public final void setStaticFlag(boolean flag) {
		// This flag is static, so setting it affects every ShapeObject, not only this one.
		ShapeObject.flagStatic = flag;
	}

	@Override
	public boolean isClipped() {
		return clipped;
	}
    private static transient com.android.a.a.d.i pathBufferA;
    private static transient com.android.a.a.d.i pathBufferB;
    transient boolean grouping;
    private transient boolean viewUpdated;
    private transient boolean visibleMark;
    transient boolean attached;
    public transient boolean needsBinding;
    transient boolean hiddenInView;
    transient boolean resetFlag;
    transient com.android.a.a.e.e[] bitmaps;
    transient boolean snapState;
    transient boolean saving;
    private transient boolean pendingState;
    private transient boolean pinned;
    private transient int orderIndex;
    private transient FillPainter fillPainter;
    private transient FillPainter shadowPainter;
    private transient boolean selectable;
    private transient boolean sizable;
    private transient boolean updated;
    public transient int levelValue;
    public transient int depthValue;
    private transient float rotationValue;
    private int styleLevel;
    private transient int styleCount;
    private transient int groupOrder;
    private transient int groupDepth;
    private transient boolean internalLock;
    transient int anchorIndex;
    protected transient boolean textFixed;
    protected transient boolean textFixedY;
    private transient boolean altStyle;

    /**
     * Called after the shape is loaded from a file.
     * Restores shared shape state from the document's attribute table.
     */
    @Override
    public void adjustAfterOpen(DoorsRecord host, int param1, int param2) {
        // The document reference and attribute table are set first because every shared-attribute
        // read below goes through them.
        documentRef = host;
        attrSet = host.getDocument().getRecordCache();

        // Border kinds 1-5 and 10 use the alternate style attribute type
        int checkState = this.getBorderValue();
        // Border kinds 1, 2, 3, 4, 5 and 10 switch on altStyle, which then picks the attribute
        // type (201326602 versus 67108873) used when a missing group index has to be allocated.
        if (checkState == 1 || checkState == 2 || checkState == 3
                || checkState == 10 || checkState == 5 || checkState == 4) {
            this.altStyle = true;
        }

        // Sync shared shape attributes from table
        int subType = this.auxType; // choice: auxType also holds what setAuxType/setSubType stored (getSubType); the key-60 line below is the line fill row, kept in attrC
        this.levelValue = this.getSharedAttr(19);
        this.depthValue = this.getSharedAttr(23);
        this.topIndex = this.getSharedAttr(20);
        this.bottomIndex = this.getSharedAttr(21);
        this.auxType = this.getSharedAttr(60);
        this.checkedState = this.getSharedAttr(14);
        this.attrSlotE = this.getSharedAttr(183);
        this.attrSlotF = this.getSharedAttr(184);

        // A checked state below 1 counts as unset, so key 10 is read as a fallback.
        if (this.checkedState < 1) {
            this.checkedState = this.getSharedAttr(10);
        }
        this.attrD = this.checkedState; // choice: the row adjustBeforeSave saves under 14 from getCheckedState goes back to attrD
        // choice: likewise the rows saved under 19, 23, 20, 21 and 60 go back to the fields their getters read
        this.arrowType = this.levelValue;
        this.attrY = this.depthValue;
        this.attrA = this.topIndex;
        this.attrB = this.bottomIndex;
        this.attrC = this.auxType;
        this.auxType = subType;
        this.topStale = true; // choice: topIndex also caches getStartRow's 16008 value; the key-20 row now lives in attrA, so getStartRow reads 16008 again

        // Ensure the shape has a valid group/depth value; if missing, allocate one
        if (ChartAttributes.getOffset(attrSet, this.getTypeCodeF(), this.checkedState) < 0.0f) {
            int newDepth = this.attrSet.setInt(
                    this.altStyle ? 201326602 : 67108873,
                    -1, -32767, 8);
            if (this.altStyle) {
                this.setGroupIndex(newDepth);
                this.attrSet.addToCount(this.altStyle ? 201326602 : 67108873, newDepth, 1);
            } else {
                newDepth = this.attrSet.setInt(268435474, -1, this.altStyle ? -32765 : -32766, newDepth);
                this.setGroupIndex(newDepth);
                this.attrSet.addToCount(268435474, newDepth, 1);
            }
        }

        // Restore anchor point for type 21 shapes
        if (this.getObjectType() == 21) {
            // The stored anchor index is used only when it is valid and not -1. Otherwise coords
            // is cleared and the existing anchor is kept.
            int anchorIdx = CellRangeUtils.lookupRef(this.others, 32695);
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
                (com.android.a.a.g) this.getHandlerSet().computePaint(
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
            // Inactive media keep their current line fill, fill and shadow rows. Only active media
            // set them in the table.
            if (mc.isActive()) {
                AttributeTable table = this.getPage();
                // choice: rows set as PresentationController's type 7 passage does (setFillFlag, stored back in the row's setter)
                this.setLineFillIndex(
                    FillAttrKit.setFillFlag(table,
                        this.getTypeCodeB(), this.getAuxType(), false));
                this.setLevelValue(
                    FillAttrKit.setFillFlag(table,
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
        long version = host.getDocument().getFileInfo().getFileVersion();
        // This applies only to files whose version is below 19, with alignment 0 and gap width 1.
        // Those shapes get line style 2.
        if (version < 19L
            && this.alignment == 0
            && this.getGapWidth() == 1) {
            this.setLineStyle(2);
        }

        ShapeModel handler = this.getGeometry();
        // Animation geometry needs its level from the table and a refresh before it can be drawn.
        if (handler instanceof AnimationObject) {
            float level = BulletAttrs.getBulletSize(this.getPage(),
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
    public void adjustAfterSave(DoorsRecord host, int param1, int param2) {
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
    public void adjustBeforeSave(DoorsRecord host, int param1, int param2) {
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
        if (this.hasAttr(this.getAttrE())) {
            this.getPage().setShortsAtX(idx, 183, this.getAttrE());
        }
        if (this.hasAttr(this.getAttrF())) {
            this.getPage().setShortsAtX(idx, 184, this.getAttrF());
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
            removedObj.setParent((EditableObject) null);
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
        return this.flipped2; // piece 11 names slot 37 contentReady; applyFlip sets it as flipped2
    }

    /**
     * Returns the far (right) X coordinate of this shape's bounding box: left plus width, as the
     * callers read it (GroupShape2.rotateChildren, ObjectRotator.mirrorAcrossCenter).
     */
    @Override
    public float getLeftEdge() {
        if (!this.isClipped()) {
            return this.getLeft() + this.offsetX;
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

    @Override
    public n.b[] getCachedPath() {
        return this.cachedPaths;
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

            float startAngle = BulletAttrs.getBulletSize(
                table, this.getTypeCodeC(), this.getDepthValue());
            // When the fill is hidden, the start angle from the table is replaced by 0.
            if (!FillAttrKit.isVisible(table, gpType, gpAux)) {
                startAngle = 0.0f;
            }

            int shapeGroupVal = CharAttrs.getCharStyle(table, typeCode, groupVal);
            // Multi-line outlines pass shapeGroupVal + 1 to toCompoundPolygons. Null entries in
            // its result are dropped.
            if (CurveUtil.hasMultipleLines(this, shapeGroupVal)) {
                // Compound outline: collect each polygon
                // choice: transformPath joined to transform(ag), the path member that applies the shape and group rotations
                n.b[][] shapePoints = ShapeFlags.toCompoundPolygons(
                    ShapeFlags.toPolygon(
                        this.transform(this.getGeometry().getPath(this)), startAngle, false),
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
                        this.transform(this.getGeometry().getPath(this)), startAngle, true);
                    this.setPolygonPoints(result);
                } else {
                    result = ShapeFlags.toPolygon(
                        this.transform(this.getGeometry().getPath(this)), startAngle, false);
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
     * Returns the far (bottom) Y coordinate of this shape's bounding box: top plus height, the
     * twin of getLeftEdge.
     */
    @Override
    public float getRightEdge() {
        if (!this.isClipped()) {
            return this.getTop() + this.offsetY;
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
        this.pending = pending; // choice: piece 11's pendingState is piece 14's pending that isPending returns (ShapeGroup2 sets and reads one pending flag too)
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
     * Returns the visibility flag (the body of the first commit's piece 13; visibleMark is never set).
     */
    public boolean isVisibleFlag() {
        return this.visibleFlag;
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
        ShapeObject c = (ShapeObject) this.getParentGroup();
        while (c != null) {
            angle += c.getRotationAngle();
            c = (ShapeObject) c.getParentGroup();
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
        ShapeModel handler = this.getGeometry();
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
        this.cachedAttrs = null;
        this.cachedBounds = null;
        this.bounds = null;
        this.cachedImage = null;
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

        if (this.clickHandler != null) {
            // With deallocate set, the painters are only unreferenced and not disposed.
            if (!deallocate) {
                this.clickHandler.release();
            }
            this.clickHandler = null;
        }

        if (this.handlerSet != null) {
            if (!deallocate) {
                this.handlerSet.release();
            }
            this.handlerSet = null;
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
        int val = this.attrSet.getShortValue(this.getAttrType(), this.getSharedAttrIndex(), -508);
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
        int val = this.attrSet.getShortValue(this.getAttrType(), this.getSharedAttrIndex(), -509);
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

            ShapeObject group = CanvasLayout.findGroup(this);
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
        p box = ShapeUtils2.computeShapeBoundsWithFlags(this, 1.0, 1.0, null, false, true);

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
	private static transient com.android.a.a.d.i sharedTransform;
	public transient int layoutIndex;
	public transient int viewIndex;
	protected transient boolean initialized;				// 初始化标志。
	private boolean savedFlag;
	transient boolean layoutPending;
	private transient boolean detached;
	transient p offsetBounds;
	public transient boolean fcLayoutPending;
	transient boolean hidden2;
	private transient int stateFlags;
	private transient int cachedIndex;
	private transient boolean drawing;
	public transient int lineIndex;
	private int fillRef;
	private int layerRef;
	private transient int styleRef;
	private transient boolean borderSet;
	protected transient boolean layoutRequested;
	private transient boolean moved;
	private transient boolean layoutDirty;
	// choice: the pieces name the shape's owner record and its attribute table as one declared pair (dataStore/attributeTable here, docRecord/attrTable, documentRef/attributeTable, documentRef/attrSet); init sets only documentRef/attrSet, so every read goes to those two
	protected transient DoorsRecord dataStore;
	protected transient AttributeTable attributeTable;

	/**
	 * 获取路径的所有点，形状有旋转时点已按形状变换。
	 */
	@Override
	public n[] getSegments() {
		n[] points;
		// Points exist only for embed types; every other fill mode returns null. When the baseline
		// is non-zero, the points array is rewritten in place with the transformed points.
		if (ShapeHelper.isEmbedType(fillMode)) {
			points = ((PathShapeData) getShapeData()).getPoints();
			if (points != null && getBaseline() != 0.0F) {
				for (int i = 0; i < points.length; i++) {
					points[i] = CurveUtil.transformPoint(points[i], this, false);
				}
			}
		} else {
			points = null;
		}
		return points;
	}

	/**
	 * 场景内的边界框，已经过旋转处理。
	 */
	@Override
	public p getViewBounds() {
		p rb = getShapeData().getBounds();
		// Anchor types 1 and 3 treat the stored position as the centre: a box at (100, 50) of size
		// 40x20 moves to (80, 40).
		rotatePath(rb, false, getHitSector());

		if (ChartAttributes.hasAnchor(attrSet, getAnchorTableId(), getAnchorIndex())) {
			int angleType = ChartAttributes.getKind(getAttributeTable(), getAnchorTableId(), getAnchorIndex());
			if (angleType == 1 || angleType == 3) {
				rb.b(rb.o() - rb.c() / 2, rb.p() - rb.d()
						/ 2, rb.c(), rb.d());
			}
		}

		adjustRoundedCorners(rb);
		return rb;
	}

	@Override
	public void setLayoutDirty(boolean layoutDirty) {
		this.layoutDirty = layoutDirty;
	}

	public void setVisibleFlag2(boolean hasName) {
		this.hasName = hasName;
	}

	@Override
	public boolean isSpecialType() {
		int type = fillMode;
		return type == 1 || type == 2 || type == 109 || type == 176 || type == 202;
	}

	/**
	 * 获取自身实际路径的边界，路径到形状之间有相对的偏移量
	 * @return 边界
	 */
	@Override
	public p getPathBounds() {
		// Without an offset the cached path box is dropped and the view bounds are used. With an
		// offset, the path box is shifted by the shape's left and top, and only rotated when the
		// hit sector is non-zero. Its d() and c() values are passed in swapped order.
		if (!hasOffset()) {
			bounds = null; // piece 12 names slot 15 (bounds: setClipPath, hasOffset) pathBounds
			return getViewBounds();
		}
		if (offsetBounds == null) offsetBounds = new p.a();

		int a = getHitSector();
		if (a == 0) {
			offsetBounds.b(bounds.a() + getLeft(), bounds.b() + getTop(), bounds.d(), bounds.c());
		} else {
			offsetBounds.b(bounds.a(), bounds.b(), bounds.d(), bounds.c());
			offsetBounds.b(offsetBounds.a() + getLeft(), offsetBounds.b() + getTop(), offsetBounds.d(), offsetBounds.c());

			rotatePath(offsetBounds, false, a);
		}
		return offsetBounds;
	}

	@Override
	public void setAspectLocked(boolean alwaysShow) {
		this.alwaysShow = alwaysShow;
	}

	// get the type of this shape
	@Override
	public int getState() {
		return fillMode;
	}

	/**
	 * 按给定矩形框的尺寸准备缓存图片：尺寸相同时清空原图片，否则重新创建。
	 * @param r 加过偏移量的矩形框
	 * @return 缓存图片
	 */
	public com.android.a.a.e.e getPath(p r) {
		// The cached image is reused only when the integer width and height match; it is then
		// cleared to all-zero pixels and not reallocated.
		if (cachedImage != null &&
			(int) r.d() == cachedImage.j() &&
			(int) r.c() == cachedImage.n()) {
			ap raster = cachedImage.f();
			int w = raster.getWidth();
			int h = raster.getHeight();
			int[] pixel = {0, 0, 0, 0};
			for (int i = 0; i < w; i++) {
				for (int j = 0; j < h; j++) {
					raster.setPixel(i, j, pixel);
				}
			}
		} else {
			cachedImage = null;
			cachedImage = new com.android.a.a.e.e((int) r.d(),
										   (int) r.c(),
										   2);
		}
		return cachedImage;
	}

	@Override
	public com.android.a.a.x renderPreview(boolean flip, boolean mirror) {
		p.b evb = getExtendedBounds();
		// Empty extended bounds produce no preview.
		if (evb.equals(ShapeHelper.EMPTY_BOUNDS)) {
			return null;
		}
		q g = (q) (cachedImage = getPath(evb)).getGraphics();
		g.setRenderingHint(af.f, af.h);
		g.setRenderingHint(af.n, af.o);
		// When flip is false the image is first filled with a solid colour; otherwise it stays
		// cleared.
		if (!flip) {
			g.setColor(com.android.a.a.g.a);
			g.fillRect(0, 0, cachedImage.j(), cachedImage.n());
		}
		// The paint is shifted by minus the bounds' origin so the shape lands at (0, 0) in the
		// image; a mirror request flips horizontally via -1.
		paint(g, 1.0, 1.0, new n.b(-(float) evb.a(), -(float) evb.b()), false, false, mirror ? -1 : 1, 0, false);
		g.dispose();
		return cachedImage;
	}

	@Override
	public void setOpacity2(byte o2) {
		this.others = CellRangeUtils.setIntKeep(this.others, 16351, o2, false);
	}

	@Override
	public void setRotation(float radian) {
		this.others = CellRangeUtils.setFloatKeep(this.others, 16005, radian, false);
	}

	/**
	 * 指定组件的位置
	 */
	@Override
	public void setLeftTop(float left, float top) {
		setLocation(left, top, false);
	}

	/**
	 * 设置对象的坐标范围。
	 */
	@Override
	public void setRect(float x, float y, float width, float height) {
		setBounds(x, y, width, height, null);
	}

	/**
	 * 拖动组件移动
	 */
	@Override
	public void dragBy(float s0x, float s0y, float s1x, float s1y, int cType) {
	    // A locked shape (lock mode 1) moves only when dirty; moves below 0.001 on all four deltas
	    // are ignored.
	    if (getLockMode() == 1 && !dirty || Math.abs(s0x) < 0.001 && Math.abs(s0y) < 0.001
	            && Math.abs(s1x) < 0.001 && Math.abs(s1y) < 0.001) {
	        return;
	    }
	    // clipped may change in applyFlip, so the original value decides later whether links are
	    // cleared.
	    boolean oClipped = clipped;
	    // 起点与终点的偏移相同，即整体平移
	    boolean adjustSubLevel = (Math.abs(s0x - s1x) < 0.001 && Math.abs(s0y - s1y) < 0.001);
	    if (isHidden() && !adjustSubLevel && !dirty) {
	        return;
	    }
	    if (adjustSubLevel) {
	        animating = true;
	    }
	    if (!adjustSubLevel && !clipped) {
	        applyFlip();
	    }
	    getShapeData().move(s0x, s0y, s1x, s1y, cType);
	    // Stored origin and offset follow the move only when the shape is not clipped; the offset
	    // tracks the difference between the end and start deltas.
	    if (!clipped) {
	        originX += s0x;
	        originY += s0y;
	        offsetX += s1x - s0x;
	        offsetY += s1y - s0y;
	    }

	    if (!adjustSubLevel && !oClipped) {
	        clearLink();
	        if (!dirty) applyOrder(0);
	    } else if (!dirty || !ShapeUtils2.isSpecialType(getState(), true)) {
	        applyOrder(0);
	    }
	    if (adjustSubLevel && frame != null && cType == 0) {
	        frame.offset(s0x, s0y);
	    }

	    animating = false;
	    moved = true;
	    if (CanvasLayout.getCanvas(this) != null) setLayoutDirty(true);
	}

	/**
	 * 更换形状类型，并按需重建形状数据。
	 */
	@Override
	public void setShapeType(int shapeType, boolean b) {
		// Group children are changed before this shape, and a path is rebuilt only when there is
		// no source shape.
		if (!LayoutHelper.acceptsShapeType(this, shapeType)) {
			return;
		}

		// 组合图形：子形状同步更换。
		if (getFillType() == 22) {
			EditableObject[] children = ((GroupShape2) this).getChildren();
			for (int i = 0; i < children.length; i++) {
				children[i].setShapeType(shapeType, b);
			}
		}

		if (getSourceObject() == null) {
			getShapeData().setPath(ShapeFactory.createPath(shapeType));
		}

		if (fillMode != shapeType) {
			fillMode = shapeType;
			if (b && shapeType != -1) {
				String s = getShapeData().getName();
				int recordType = getShapeData().getRecordType();
				int recordData = getShapeData().getRecordData();
				ShapeModel p;
				// Types 33 to 36 use arrow type 1, 37 to 40 use type 2, and the other connector
				// types 0. The existing connector data is reused; any other type gets new data
				// that keeps the name and record fields.
				if (ShapeUtils2.isSpecialType(shapeType, false)) {
					int arrowType = shapeType >= 33 && shapeType < 37 ? 1 : (shapeType >= 37 && shapeType <= 40 ? 2 : 0);
					p = (ElbowConnector) getShapeData();
					p.setArrowType(arrowType);
					setConnectorType(p.getShapeType());
					p.setPath(ShapeFactory.createPath(shapeType));
				} else {
					p = ShapeFactory.createShape(shapeType);
				}
				p.setName(s);
				p.setRecordType(recordType);
				p.setRecordData(recordData);
				p.copyFrom(getShapeData());
				setShapeData(p);
				refreshBounds(true);
				applyOrder(0);
				setTextEffect(true);
			}

			// Arrow styles are cleared when the new type does not support arrows, unless the shape
			// keeps arrows.
			if (!ShapeHelper.supportsArrows(shapeType) && LineAttributes.getArrowStyle(attrSet, getLineTableId(), lineIndex) != 0
					&& !ShapeFlags.keepsArrows(this)) {
				lineIndex = LineAttributes.setArrowStyle(attrSet, getLineTableId(), lineIndex, 0);
			}
		}

		if (!ConstantPool.isSet(getBorderValue()) && getFillType() == 7 && shapeType != 202) {
			setBorderFlag(1);
		} else if (shapeType == 202) {
			setBorderFlag(7);
		}
		if (!LayoutHelper.keepsLayer(this)) {
			setLayerIndex(LayerAttributes.normalize(attrSet, getLayerTableId(), getLayerIndex(), false));
		}
		if (!LayoutHelper.acceptsStyle(this, StyleAttributes.getValue(attrSet, getAttrType(), getStyleIndex()))) {
			setStyleIndex(StyleAttributes.setValue(attrSet, getAttrType(), getStyleIndex(), 20));
		}
	}

	@Override
	public void setCurrentPaint(com.android.a.a.g currentPaint) {
		this.currentPaint = currentPaint;
	}

	/**
	 * 绘制形状：依次处理动画、文本布局、阴影、内容与形状本身。
	 */
	public void paintTo(com.android.a.a.p p0, double sx, double sy, n per, boolean forExport, boolean b, int index,
			int cashState, boolean hiddenVisible, boolean isClip) {
		// Ink-type shapes (fill type 1001) are skipped entirely when hidden visibility is not
		// forced and the app is in sign view or play mode, and always in image-file mode or when
		// ink is globally hidden.
		if (getFillType() == 1001
				&& (!hiddenVisible && (MainApp.getInstance().isSignView() || MainApp.getInstance().isPlay())
						|| MainApp.getInstance().isImageFile() || MainApp.getInstance().getHideInkFlag())) {
			return;
		}

		// A non-zero gap width suppresses all painting of this shape.
		if (getGapWidth() != 0) {
			return;
		}

		com.android.a.a.p g;
		// With an animation, the animation supplies the graphics to draw on, unless the content is
		// a picture that is currently playing; a null result from the animation means nothing is
		// drawn this frame.
		if (animation != null) {
			SolidObjectEditor m1 = getContentObject();
			if (!(m1 instanceof PictureObject) || !((PictureObject) m1).isPlaying()) {
				g = animation.adjustShape(this, p0, index, sx, sy, per);
				if (g == null) {
					return;
				}
			} else {
				g = p0;
			}
		} else {
			g = p0;
		}

		// 文本中引用的自选图形：按其宽度在裁剪区内居中
		if (autoFit) { // piece 12 names slot 107 (autoFit) flipped
			SolidObjectEditor m1 = getContentObject();
			if (m1 instanceof TextObject) {
				TextObject object = (TextObject) m1;
				Document2 doc = object.beginEditDoc();
				Paragraph leaf = doc.getLeaf(object.getRange().getStartOffset(doc));
				int autoshape = doc.getAttributeStyleManager().getAutoshape(leaf.getAttributes());
				if (autoshape >= 0) {
					SolidObjectEditor m2 = ((ShapeObject) AuxSheetUtil.getObject(doc.getAuxSheet(), 49, autoshape)).getContentObject();
					if (m2 instanceof PictureObject) {
						PictureObject picture = (PictureObject) m2;
						int width = (int) (picture.getWidth() * sx);
						int clipWidth = ((FontGraphics) g).getClipBounds().c;
						setRect(width < clipWidth ? (clipWidth - width) / 2 : 0, getTop(), (float) picture.getWidth(), getHeight());
					}
				}
				autoFit = false;
			}
		}

		// Shapes that force normal mode never paint in cache states 2 or SECONDARY; those states
		// fall back to 1.
		if (ShapeFlags.forcesNormalMode(this) && (cashState == 2 || cashState == DrawModes.SECONDARY)) {
			cashState = 1;
		}

		// The drawing flag and the data store's busy flag are set only for the duration of
		// painting; the finally block clears both even on an early return or exception.
		try {
			drawing = true;
			documentRef.setBatching(true);
			if (printable && (visibleFlag || stateFlags != 0) && getContentObject() instanceof TextEditor) { // piece 12 names slot 147 (printable) layoutEnabled
				// Without a path offset, text is relaid only when there is more than one
				// character, or a default text type in text mode 2; the layout lock is held around
				// it unless an FC layout is pending.
				if (!hasOffset()) {
					if (!fcLayoutPending) {
						setLayoutLocked(true);
					}
					TextEditor editor = (TextEditor) getContentObject();
					if (editor != null && (editor.getTextString() != null && editor.getTextString().length() > 1
							|| getTextAnchor() == 2 && editor.getDefaultTextType() != -1)) {
						relayoutText();
					}
					setLayoutLocked(false);
				} else if (isSelectedBit()) {
					// visibleFlag is forced true only for this relayout and then restored, so
					// other code sees the original value.
					boolean oldVisible = visibleFlag;
					visibleFlag = true;
					relayoutText();
					stateFlags = 0;
					visibleFlag = oldVisible;
				} else if (isDirtyBit()) {
					SolidObjectEditor m1 = getContentObject();
					if (m1 instanceof TextEditor) {
						if (m1.hasContent()) {
							((TextEditor) m1).dolayout();
						}
						EditorController activeMediator = MainApp.getInstance().getActiveMediator();
						if (activeMediator != null && activeMediator.getView() != null) {
							activeMediator.getView().recalcTextBox(this, 0);
						}
					}
					stateFlags = 0;
				} else if (isLockedBit()) {
					((TextEditor) getContentObject()).dolayout();
					stateFlags = 0;
				}
			}
			// These flags are consumed by this paint; the next paint does no text relayout unless
			// something sets them again.
			visibleFlag = false;
			layoutRequested = false;
			printable = true;
			// The paint and stroke are saved here and restored after the shape and content are
			// drawn, so the caller's graphics state is left unchanged.
			q q1 = (q) g;
			aa paint = q1.getPaint();
			ah stroke = q1.getStroke();
			// An index of 0 skips the backdrop, shadow and outline passes; only the content layer
			// can still be drawn.
			if (index != 0) {
				if (CurveUtil.hasBackdrop(this)) {
					BackdropPainter.getInstance().paint(q1, this, sx, sy, per, cashState, false);
				} else if (getContentObject() instanceof PictureObject) {
					((PictureObject) getContentObject()).setTint((com.android.a.a.g) null);
				}
				p.b b1 = computeBounds(1);
				SolidObjectEditor m1 = getContentObject();
				// choice: this piece's overlayColor slot is fillPaint, which setFillColor sets
				if (fillPaint != null) {
					paintShadow(g, sx, sy, per, highlighted, locked ? 0 : cashState, false);
				} else if ((!(m1 instanceof PictureObject) || ((PictureObject) m1).getImage() != null
						|| AttributeAccess.isEnabled(attrSet, getFillTableId(), getFillEffectIndex()))
						&& (b1 != null && b1.c > 1.0F && b1.d > 1.0F
								|| !AttributeAccess.isEnabled(attrSet, getFillTableId(), getLevelValue()))) {
					paintShadow(g, sx, sy, per, highlighted, locked ? 0 : cashState, false);
				}
			}
			// Content goes in front of or behind the shape outline: picture and overlay or
			// underlay content is painted before the outline, except for text editors; render mode
			// 5 always paints content first.
			boolean contentLayer = index != 1 && (getContentObject() instanceof PictureObject || isPictureShape()
					|| !ConstantPool.isLegacy() && (ConstantPool.isOverlay(getBorderValue()) || ConstantPool.isUnderlay(getBorderValue())));
			boolean contentPainted;
			if (contentLayer && !(getContentObject() instanceof TextEditor) || getRenderMode() == 5) {
				paintContent(g, sx, sy, per, forExport, b, cashState, false);
				contentPainted = true;
			} else {
				contentPainted = false;
			}
			if (!CurveUtil.isInvisible(this) && index != 0) {
				n.a perCopy;
				// per is copied for the second pass, so a change made to it by the first
				// paintShape call does not shift the fill pass.
				if (per == null) {
					perCopy = null;
				} else {
					perCopy = new n.a(per.a(), per.b());
				}
				int dashType = AttributeAccess.getDashType(attrSet, getLineTableId(), getLineStyleIndex());
				if (hasTextEffect() && getShapeData() instanceof EffectShapeData
						&& (((EffectShapeData) getShapeData()).hasOuterEffect() || ((EffectShapeData) getShapeData()).hasInnerEffect())
						&& (dashType < 100 || dashType > 117)) {
					// 先以加宽 2 的线条绘制，再以替换后的填充色绘制，随后恢复原属性
					int lineIdx = getLineIndex();
					boolean lineLocked = attrSet.isChanged(getLineTableId(), lineIdx);
					boolean lineShared = attrSet.isSet(getLineTableId(), lineIdx);
					float lineWidth = LineAttributes.getWidth(attrSet, getLineTableId(), lineIdx);
					attrSet.setFlagAt(getLineTableId(), lineIdx, false);
					attrSet.setFlagAt2(getLineTableId(), lineIdx, false);
					setLineIndex(LineAttributes.setWidth(attrSet, getLineTableId(), lineIdx, lineWidth + 2.0F));
					paintShape((com.android.a.a.q) g, sx, sy, per, highlighted, locked ? 0 : cashState, false, null, null);
					attrSet.setFlagAt(getLineTableId(), lineIdx, lineLocked);
					attrSet.setFlagAt2(getLineTableId(), lineIdx, lineShared);
					setLineIndex(lineIdx);
					int fillIdx = getLevelValue();
					boolean fillLocked = attrSet.isChanged(getFillTableId(), fillIdx);
					boolean fillShared = attrSet.isSet(getFillTableId(), fillIdx);
					attrSet.setFlagAt(getFillTableId(), fillIdx, false);
					attrSet.setFlagAt2(getFillTableId(), fillIdx, false);
					setLevelValue(getListenerSet().setFillColor(attrSet, getFillTableId(), fillIdx, com.android.a.a.g.c));
					paintShape((com.android.a.a.q) g, sx, sy, perCopy, highlighted, locked ? 0 : cashState, false, null, null);
					attrSet.setFlagAt(getFillTableId(), fillIdx, fillLocked);
					attrSet.setFlagAt2(getFillTableId(), fillIdx, fillShared);
					setLevelValue(fillIdx);
					getListenerSet().invalidate();
				} else {
					paintShape((com.android.a.a.q) g, sx, sy, perCopy, highlighted, locked ? 0 : cashState, false, null, null);
				}
			}
			// Content that was not drawn before the outline is drawn after it, so each content
			// layer is painted exactly once.
			if (contentLayer && !contentPainted) {
				paintContent(g, sx, sy, per, forExport, b, cashState, false);
			}
			q1.setPaint(paint);
			q1.setStroke(stroke);
			SolidObjectEditor m1 = getContentObject();
			// Painting ends here unless the content is an active form control.
			if (m1 == null || !(m1 instanceof FormControl)) {
				return;
			}
			if (!((FormControl) m1).isActive()) {
				return;
			}
		} finally {
			drawing = false;
			documentRef.setBatching(false);
		}
	}

	@Override
	public void setShapeStyle(ShapeStyle sd) {
		int p = documentRef.add(29, sd);
		this.others = CellRangeUtils.setIntKeep(this.others, 32727, p, false);
	}

	public final void mergeAttributes(AttributeTable currentProps, AttributeTable propsSetSrc, int attrI, int attrF, int mode) {
		int idx = getLineTableId();
		if (idx > 0) {
			lineIndex = AttributeTable.mergeAttribute(idx, lineIndex,
					attrF, currentProps, idx, attrI, mode,
					propsSetSrc);
		}
	}

	@Override
	public void setShapeData(DoorsRecord t1) {
	}

	@Override
	public void setShapeData(ShapeModel d1) {
		if (d1 != null) {
			// Without a valid index the data is appended and its new slot stored in typeCode;
			// otherwise the existing slot is overwritten.
			int index = getModelIndex(); // choice: the pool-26 slot, typeCode, which this method stores; getIndex is the pool-49 id
			if (!CellRangeUtils.isValid(index)) {
				this.typeCode = documentRef.add(26, d1);
			} else {
				documentRef.setValue(26, index, d1);
			}

			fillMode = d1.getShapeType();
		}
	}

	/**
	 * 应用视图相关信息，编辑状态下按视图比例更新内嵌对象尺寸。
	 */
	@Override
	public void applyView(EditorController b1) {
		// A disposed shape is skipped unless it is currently drawing. Exceptions are swallowed, so
		// a failing resize or layout leaves the view unchanged.
		if (!drawing && isDisposed()) {
			return;
		}
		try {
			if (linked) {
				SolidObjectEditor m1 = getContentObject();
				if (m1 != null && m1.getContentType() == 7) {
					TextEditor o1 = (TextEditor) m1;
					try {
						p p1 = getViewBounds();
						// Text box sizes are given in view pixels: 200x100 at view scale 1.5
						// becomes 300x150.
						double z9 = b1 != null && b1.getView() != null ? b1.getView().getViewScale() : 1.0;
						if (isFixedSize()) {
							alignToTableCell(o1, p1);
						}
						if (visibleFlag && fcLayoutPending && (!MainApp.getInstance().getPgPlayStatus() || !isFixedSize()
								|| !(o1 instanceof TextObject) || ((TextObject) o1).getViewForPG() != null)) {
							o1.resetSizeNoLayout(-1.0F, -1.0F, (float) (p1.d() * z9), (float) (p1.c() * z9), z9);
						} else {
							o1.resetSize(-1.0F, -1.0F, (float) (p1.d() * z9), (float) (p1.c() * z9), z9);
						}
					} catch (Exception e) { }

					int flag = -1;
					if (visibleFlag) {
						if (fcLayoutPending) {
							o1.dolayoutForFC(true);
							fcLayoutPending = false;
						} else {
							o1.dolayout();
						}
						flag = 0;
					}
					// A pending FC layout is dropped for hidden shapes, and a flag of 0 still
					// makes updateTextBox run.
					if (fcLayoutPending && hidden) {
						fcLayoutPending = false;
						flag = 0;
					}
					hidden = false;
					LayoutHelper.layoutText(this, b1 != null ? b1.getView() : null, flag);
				} else if (m1 != null) {
					m1.resetSize(Math.round(getWidth()), Math.round(getHeight()));
					if (m1.isEditing() && (m1.getContentType() == 31 || m1.getContentType() == 32)) {
						b1.stopAll();
					}
				}
			}
			hidden = false;
		} catch (Exception e) { }
	}

	/**
	 * 设置对象的编辑器。
	 */
	@Override
	public void setEditor(SolidObjectEditor bB) {
		if (bB instanceof ChartElement) {
			bB.setSolidObject(this);
		}
		textBody = bB;
	}

	@Override
	public void setAttributeValue(Object o) {
		int index = documentRef.add(34, o);
		this.others = CellRangeUtils.setIntKeep(this.others, 32723, index, false);
	}

	@Override
	public void setLabelText(String s) {
		int index = documentRef.add(24, s);
		this.others = CellRangeUtils.setIntKeep(this.others, 32674, index, false);
	}

	@Override
	public void setGroupIndexList(int[] pathFilter) {
		int idx = getPointsIndex();
		// A null list clears the stored slot reference to -1; a null list with no existing slot
		// stores nothing.
		if (CellRangeUtils.isValid(idx) && idx != -1) {
			documentRef.setValue(27, idx, pathFilter);
			if (pathFilter == null) {
				this.others = CellRangeUtils.setIntKeep(this.others, 32721, -1, false);
			}
		} else if (pathFilter != null) {
			int index = documentRef.add(27, pathFilter);
			this.others = CellRangeUtils.setIntKeep(this.others, 32721, index, false);
		}
	}

	@Override
	public boolean removeChild(EditableObject obj) {
		Vector children = getChildVector();

		if (children != null && children instanceof Vector) {
			// The child list is cloned and replaced, not changed in place, so code that holds the
			// old vector does not see the removal.
			Vector v2 = (Vector) children.clone();
			boolean b = v2.remove(obj);
			setChildVector(v2);
			GroupShape2 parent = CanvasLayout.getParentGroup(this);
			if (parent != null) {
				parent.updateBounds();
			}
			return b;
		}
		return false;
	}

	@Override
	public int getLeftMargin() {
		return CellRangeUtils.lookupRef(others, 16031);
	}

	@Override
	public int getTopMargin() {
		int i = CellRangeUtils.lookupRef(others, 16032);
		// An unset top margin reads as Integer.MAX_VALUE and falls back to 9.
		return i == Integer.MAX_VALUE ? 9 : i;
	}

	@Override
	public int getRightMargin() {
		return CellRangeUtils.lookupRef(others, 16014);
	}

	@Override
	public int getBottomMargin() {
		return CellRangeUtils.lookupRef(others, 16015);
	}

	@Override
	public int getColumnCount() {
		return CellRangeUtils.lookupRef(others, 16016);
	}

	public int getSecondIndex() {
		return CellRangeUtils.lookupRef(others, 32710);
	}

	@Override
	public Object getValueRef() {
		int index = getSecondIndex();
		return documentRef.getRaw(24, index);
	}

	public int getStateValue() {
		return CellRangeUtils.lookupRef(others, 32719);
	}

	@Override
	public long getModelStamp() {
		int index = getStateValue();
		// Unboxing fails if no stamp is stored at this index.
		return (Long) documentRef.getRaw(88, index);
	}

	@Override
	public int getPathCount() {
		return CellRangeUtils.lookupRef(others, 16293);
	}

	@Override
	public int getFlagValue() {
		return CellRangeUtils.lookupRef(others, 32731);
	}

	@Override
	public LayoutInfo asLayoutInfo() {
		return this;
	}
   protected transient com.android.a.a.e.e cachedBitmap;
   protected transient ControlState controlState;
   transient p viewRect;
   transient boolean disposed;
   transient com.android.a.a.e.e[] cachedImages;
   private transient SolidObjectEditor cachedContent;
   private transient int startX;
   private transient int startY;
   private transient boolean hasMarks;
   private transient boolean inGroupFlag;
   private transient boolean startConnected;
   private transient e_2 renderState;
   private transient boolean endConnected;
   private transient int pathIdx;
   private transient int rightIndex;
   private transient int shapeState;
   private transient FillPainter handlerSet;
   private transient boolean selectedFlag;
   private boolean objectReserved;
   private transient g strokePaint;
   private transient g shadowPaint;
   protected float boundsWidth;
   protected float boundsHeight;
   protected float boundsX;
   protected float boundsY;
   private boolean levelFlag;
   protected transient boolean contentLoaded;
   private transient int branchIndex;
   private transient int angle2;
   private transient boolean endStale;
   private transient boolean startStale;
   private transient boolean topStale;
   private transient byte anchorMode;
   private transient boolean needsInit;
   transient int flagIndex;
   private transient boolean inControl;
   public transient int attrE;
   private transient boolean floating;
   private transient int wrapIndex;
   private transient boolean wrapChanged;

   @Override
   public int getLeftInset() {
      return CellRangeUtils.lookupRef(this.others, 16023);
   }

   @Override
   public int getTopInset() {
      return CellRangeUtils.lookupRef(this.others, 16024);
   }

   public int getAttrIndex() {
      return CellRangeUtils.lookupRef(this.others, 16027);
   }

   @Override
   public Object getSharedValue() {
      int index = this.getAttrIndex();
      return this.documentRef.getRaw(24, index);
   }

   public int getFlagIndex() {
      return this.flagIndex;
   }

   @Override
   public float getOffsetX() {
      return CellRangeUtils.getFloat(this.others, 16017);
   }

   @Override
   public float getOffsetY() {
      return CellRangeUtils.getFloat(this.others, 16350);
   }

   /**
    * Stores the offset of the shape from its alignment target, the pair that getOffsetX and
    * getOffsetY read (keys 16017 and 16350 of the packed others data). The callers pass true, as
    * they do to the offset getters in the same layout passages; both values are stored either way.
    */
   @Override
   public void setOffset(float x, float y, boolean withAttr) {
      this.others = CellRangeUtils.setFloatKeep(this.others, 16017, x, false);
      this.others = CellRangeUtils.setFloatKeep(this.others, 16350, y, false);
   }

   @Override
   public boolean isWrapEnabled() {
      int value = CellRangeUtils.lookupRef(this.others, 16105);
      return !CellRangeUtils.isValid(value) || value == 1;
   }

   @Override
   public int getRowIndex() {
      int value = CellRangeUtils.lookupRef(this.others, 16354);
      return CellRangeUtils.isValid(value) ? value : -1;
   }

   @Override
   public int getColumnIndex() {
      int value = CellRangeUtils.lookupRef(this.others, 16355);
      return CellRangeUtils.isValid(value) ? value : -1;
   }

   @Override
   public boolean isHidden() {
      int value = CellRangeUtils.lookupRef(this.others, 16357);
      return CellRangeUtils.isValid(value) && value == 1;
   }

   @Override
   public boolean isRotated() {
      int value = CellRangeUtils.lookupRef(this.others, 16358);
      return CellRangeUtils.isValid(value) && value == 1;
   }

   @Override
   public boolean isFlipped() {
      int value = CellRangeUtils.lookupRef(this.others, 16359);
      return !CellRangeUtils.isValid(value) || value == 1;
   }

   @Override
   public int[] getPointArray() {
      int index = this.getAdjustIndex();
      return (int[])this.documentRef.getRaw(38, index);
   }

   public int getSubAttrIndex() {
      return CellRangeUtils.lookupRef(this.others, 32723);
   }

   @Override
   public Object getSubValue() {
      int index = this.getSubAttrIndex();
      return this.documentRef.getRaw(34, index);
   }

   @Override
   public Vector getChildVector() {
      return this.children;
   }

   @Override
   public int getStyleIndex() {
      return CellRangeUtils.lookupRef(this.others, 32726);
   }

   @Override
   public ShapeStyle getStyle() {
      int index = this.getStyleIndex();
      return (ShapeStyle)this.documentRef.getRaw(29, index);
   }

   @Override
   public int getBorderIndex() {
      return CellRangeUtils.lookupRef(this.others, 32727);
   }

   @Override
   public ShapeStyle getBorder() {
      int index = this.getBorderIndex();
      return (ShapeStyle)this.documentRef.getRaw(29, index);
   }

   @Override
   public int getFillIndex() {
      return CellRangeUtils.lookupRef(this.others, 32728);
   }

   @Override
   public Object getFill() {
      int index = this.getFillIndex();
      return this.documentRef.getRaw(30, index);
   }

   @Override
   public boolean isBoldFlag() {
      int flags = CellRangeUtils.lookupRef(this.others, 16001);
      if (!CellRangeUtils.isValid(flags)) {
         return false;
      } else {
         return (flags & 1) != 0;
      }
   }

   @Override
   public boolean isItalicFlag() {
      int flags = CellRangeUtils.lookupRef(this.others, 16001);
      if (!CellRangeUtils.isValid(flags)) {
         return false;
      } else {
         return (flags & 2) != 0;
      }
   }

   @Override
   public int getBorderValue() {
      int value = CellRangeUtils.lookupRef(this.others, 16002);
      if (CellRangeUtils.isValid(value) && value < 104) {
         return value;
      } else {
         return 0;
      }
   }

   @Override
   public int getPathIndex() {
      return CellRangeUtils.lookupRef(this.others, 32729);
   }

   @Override
   public int[] getPathPoints() {
      // Path points exist only for alignment 2. Any other alignment returns null.
      if (this.alignment != 2) {
         return null;
      } else {
         int index = this.getPathIndex();
         return (int[])this.documentRef.getRaw(40, index);
      }
   }

   @Override
   public int getStartIndex() {
      // The index is read lazily. The stale flag forces one lookup, and later calls reuse the
      // cached value. Values that fail validation are reported as -1.
      if (this.startStale) {
         this.startStale = false;
         this.childIdsCache = CellRangeUtils.lookupRef(this.others, 16003);
      }

      if (!CellRangeUtils.isValid(this.childIdsCache)) {
         return -1;
      } else {
         return this.childIdsCache;
      }
   }

   @Override
   public int getEndIndex() {
      if (this.endStale) {
         this.endStale = false;
         this.pathIdx = CellRangeUtils.lookupRef(this.others, 16004);
      }

      if (!CellRangeUtils.isValid(this.pathIdx)) {
         return -1;
      } else {
         return this.pathIdx;
      }
   }

   @Override
   public float getMarginLeft() {
      // Invalid float margins read as 0, so callers never see the invalid marker.
      float value = CellRangeUtils.getFloat(this.others, 16005);
      return !CellRangeUtils.isValidFloat(value) ? 0.0F : value;
   }

   @Override
   public float getMarginTop() {
      float value = CellRangeUtils.getFloat(this.others, 16006);
      return !CellRangeUtils.isValidFloat(value) ? 0.0F : value;
   }

   @Override
   public int getStartColumn() {
      // Same lazy pattern as getStartIndex, with borderFlag acting as the stale flag.
      if (this.borderFlag) {
         this.rightIndex = CellRangeUtils.lookupRef(this.others, 16007);
         this.borderFlag = false;
      }

      if (!CellRangeUtils.isValid(this.rightIndex)) {
         return -1;
      } else {
         return this.rightIndex;
      }
   }

   @Override
   public int getStartRow() {
      if (this.topStale) {
         this.topStale = false;
         this.topIndex = CellRangeUtils.lookupRef(this.others, 16008);
      }

      if (!CellRangeUtils.isValid(this.topIndex)) {
         return -1;
      } else {
         return this.topIndex;
      }
   }

   @Override
   public float getMarginRight() {
      float value = CellRangeUtils.getFloat(this.others, 16009);
      return !CellRangeUtils.isValidFloat(value) ? 0.0F : value;
   }

   @Override
   public float getMarginBottom() {
      float value = CellRangeUtils.getFloat(this.others, 16010);
      return !CellRangeUtils.isValidFloat(value) ? 0.0F : value;
   }

   @Override
   public int getAlignment() {
      // Only 0, 1 and 2 are accepted. Anything else, including a missing value, becomes 0.
      int value = CellRangeUtils.lookupRef(this.others, 16011);
      if (CellRangeUtils.isValid(value) && value >= 0 && value <= 2) {
         return value;
      } else {
         return 0;
      }
   }

   @Override
   public int getFirstRow() {
      int value = CellRangeUtils.lookupRef(this.others, 16029);
      return !CellRangeUtils.isValid(value) ? -1 : value;
   }

   @Override
   public int getFirstColumn() {
      int value = CellRangeUtils.lookupRef(this.others, 16030);
      return !CellRangeUtils.isValid(value) ? -1 : value;
   }

   // Effective rotation angle relative to the given ancestor, taking the flips of all
   // enclosing groups into account.
   public float getMeasure(EditableObject ancestor) {
      // Rotation is in degrees. Zero returns at once, so group flips never turn an unrotated
      // shape.
      float angle = this.getRotation();
      if (angle != 0.0F) {
         boolean flipH = this.isFlipH();
         boolean flipV = this.isFlipV();

         // Walk up the group chain until the given ancestor. Each horizontal or vertical flip on
         // the way toggles this shape's effective flip. The ancestor must be on the chain, because
         // the cast and loop run until it is reached.
         for(GroupShape2 group = (GroupShape2)this.getBoundEditor(); group != ancestor; group = (GroupShape2)group.getBoundEditor()) {
            // For a clipped shape the outermost group has no bound editor. There, flips come from
            // its paint bounds, where left greater than right or top greater than bottom means
            // that group is drawn mirrored.
            if (this.clipped && group.getBoundEditor() == null) {
               ShapeModel groupBounds = group.getPaintBounds();
               if (groupBounds.getLeft() > groupBounds.getRight()) {
                  flipH = !flipH;
               }

               if (groupBounds.getTop() > groupBounds.getBottom()) {
                  flipV = !flipV;
               }
            } else {
               if (group.isFlipH()) {
                  flipH = !flipH;
               }

               if (group.isFlipV()) {
                  flipV = !flipV;
               }
            }
         }

         // A single flip mirrors the angle, for example 30 becomes 330. A flip on both axes
         // mirrors twice and gives back 30.
         if (flipH) {
            angle = 360.0F - angle;
         }

         if (flipV) {
            angle = 360.0F - angle;
         }

         // Near-vertical angles swap the meaning of the horizontal and vertical axes. The bounds
         // flips must then be tracked separately. When exactly one axis is flipped, the mirrored
         // angle is also tested.
         if (ShapeUtils2.isRotatedVertical(angle) || flipH != flipV && ShapeUtils2.isRotatedVertical(360.0F - angle)) {
            ShapeModel bounds = this.getPaintBounds();
            boolean boundsFlipH = bounds.isHorizontallyFlipped();
            boolean boundsFlipV = bounds.isVerticallyFlipped();

            for(Object current = this.getBoundEditor(); current != ancestor; current = ((GroupShape2)current).getBoundEditor()) {
               GroupShape2 group = (GroupShape2)current;
               boolean vertical = ShapeUtils2.isRotatedVertical(group.getTotalRotation());
               boolean groupFlipH;
               boolean groupFlipV;
               if (this.clipped && group.getBoundEditor() == null) {
                  ShapeModel groupBounds = group.getPaintBounds();
                  groupFlipH = groupBounds.getLeft() > groupBounds.getRight();
                  groupFlipV = groupBounds.getTop() > groupBounds.getBottom();
               } else {
                  groupFlipH = group.isFlipH();
                  groupFlipV = group.isFlipV();
               }

               // Inside a group rotated to vertical, that group's horizontal flip acts on this
               // shape's vertical axis, and the reverse.
               if (groupFlipH) {
                  if (!vertical) {
                     boundsFlipH = !boundsFlipH;
                  } else {
                     boundsFlipV = !boundsFlipV;
                  }
               }

               if (groupFlipV) {
                  if (!vertical) {
                     boundsFlipV = !boundsFlipV;
                  } else {
                     boundsFlipH = !boundsFlipH;
                  }
               }
            }

            // Each axis whose accumulated flip differs from the shape's own bounds adds half a
            // turn. If both differ, 360 is added and the modulo below cancels it.
            if (bounds.isVerticallyFlipped() != boundsFlipV) {
               angle += 180.0F;
            }

            if (bounds.isHorizontallyFlipped() != boundsFlipH) {
               angle += 180.0F;
            }
         }

         // Keeps the result below 360, for example 330 + 180 = 510 gives 150. Negative inputs
         // would stay negative, as Java's float remainder keeps the sign.
         angle %= 360.0F;
      }

      return angle;
   }

   @Override
   public int getMode() {
      return this.mode;
   }

   // Builds the arrow that points from the anchor cell to the shape, scaled and moved to the origin.
   @Override
   public ag computeShape(double scaleX, double scaleY, n origin) {
      // Any missing document, sheet or arrow end returns an empty path rather than null. Callers
      // can always draw the result.
      DoorsDocument document = DocumentRegistry.findBinder(this.getPaintBounds().getExtraText());
      if (document == null) {
         return new i(new com.android.a.a.ad());
      }

      SheetView sheet = document.getWorkBook().getSheet(this.getPaintBounds().getAnchorX());
      if (sheet == null) {
         return new i(new com.android.a.a.ad());
      }

      // If the anchor cell lies inside a merged range, the arrow starts at that range's last
      // column instead of the cell's own column. Only the first matching range is used.
      Vector<CellRange> mergedRanges = sheet.getMergedRanges();
      int count = mergedRanges != null ? mergedRanges.size() : 0;
      int row = this.getFirstRow();
      int column = this.getFirstColumn();
      int index = 0;
      CellRange range;
      while (true) {
         range = null;
         if (index >= count) {
            break;
         }

         range = mergedRanges.get(index);
         if (range != null && range.contains(row, column)) {
            break;
         }

         index++;
      }

      if (range != null) {
         column = range.getEndColumn();
      }

      // The start point is measured from the sheet once and then cached in startX and startY.
      // Later calls reuse it until needsInit is set again. The row is decremented first, so the
      // height sums rows above the anchor row.
      if (this.needsInit) {
         this.startX = CellTextUtil.getColumnRangeWidth(sheet, 0, column);
         row--;
         this.startY = CellTextUtil.getRowsHeight(sheet, 0, row);
         this.needsInit = false;
      }

      // On a right-to-left sheet the x coordinate is mirrored against the total width for the end
      // computation. It is mirrored back at once afterwards, so the cached startX always stays in
      // left-to-right form.
      if (sheet.isRightToLeft()) {
         this.startX = sheet.getTotalWidth() - this.startX;
      }

      n start = new n.a(this.startX, this.startY);
      n end = this.buildMatrix(this.startX, this.startY, this.getLeft(), this.getTop(), this.getLeftEdge(), this.getRightEdge());
      if (sheet.isRightToLeft()) {
         this.startX = sheet.getTotalWidth() - this.startX;
      }

      // An x of -1 from buildMatrix signals that no end point could be found.
      if (end.a() == -1.0D) {
         return new i(new com.android.a.a.ad());
      }

      // Both points are scaled about the sheet origin and then shifted by the given origin.
      // Everything below works in that output space.
      start.a(origin.a() + start.a() * scaleX, origin.b() + start.b() * scaleY);
      end.a(origin.a() + end.a() * scaleX, origin.b() + end.b() * scaleY);
      com.android.a.a.d.k.a line = new com.android.a.a.d.k.a(start, end);
      // The head is 8 units long and 3 units wide on each side before scaling. At scale 1 the base
      // corners sit 8 units back from the tip and 3 units off the line. The tip is the start
      // point.
      double headLength = 8.0D * scaleX;
      double headHalfWidth = 3.0D * scaleY;
      double x1 = start.a();
      double y1 = start.b();
      double x2 = end.a();
      double y2 = end.b();
      double baseY1;
      double baseX1;
      double baseY2;
      double baseX2;
      // Each base corner lies on two circles. One is around the tip, with radius squared of 8² +
      // 3² = 73 at scale 1. The other is around the far end, with radius squared of (distance −
      // 8)² + 9. Subtracting the circle equations gives a line x = intercept + slope·y. Putting
      // that line back into the first circle gives a quadratic in y, whose two roots are the two
      // corners. This branch divides by x2 − x1, so an exactly vertical arrow takes the other
      // branch.
      if (x1 != x2) {
         // Intersect the two circles around the arrow tip to find the corners of the head.
         double halfWidthSq = headHalfWidth * headHalfWidth;
         double tipTerm = headLength * headLength + halfWidthSq - x1 * x1 - y1 * y1;
         double dx = x1 - x2;
         double dy = y1 - y2;
         double distSq = dx * dx + dy * dy;
         double linearTerm = (tipTerm - ((Math.sqrt(distSq) - headLength) * (Math.sqrt(distSq) - headLength) + halfWidthSq - x2 * x2 - y2 * y2)) / 2.0D;
         double dxReverse = x2 - x1;
         double intercept = linearTerm / dxReverse;
         double slope = dy / dxReverse;
         double quadA = slope * slope + 1.0D;
         double twoX1 = x1 * 2.0D;
         double quadB = intercept * 2.0D * slope - twoX1 * slope - y1 * 2.0D;
         // A negative discriminant, for example when the two points are closer than the head
         // length, yields NaN coordinates.
         double discriminant = quadB * quadB - 4.0D * quadA * (intercept * intercept - twoX1 * intercept - tipTerm);
         baseY1 = (Math.sqrt(discriminant) - quadB) / 2.0D / quadA;
         baseX1 = intercept + slope * baseY1;
         baseY2 = (-Math.sqrt(discriminant) - quadB) / 2.0D / quadA;
         baseX2 = intercept + slope * baseY2;
      } else {
         // A vertical arrow has its base straight above or below the tip, toward the far end, with
         // the corners offset horizontally by the half width.
         if (y1 < y2) {
            baseY1 = y1 + headLength;
         } else {
            baseY1 = y1 - headLength;
         }

         baseX1 = x1 + headHalfWidth;
         baseX2 = x1 - headHalfWidth;
         baseY2 = baseY1;
      }

      // The head triangle is closed first, from corner to corner to tip. The shaft line is then
      // appended as a separate, unconnected subpath.
      i path = new i();
      path.a((float)baseX1, (float)baseY1);
      path.b((float)baseX2, (float)baseY2);
      path.b((float)start.a(), (float)start.b());
      path.b();
      path.a(line, false);
      return path;
   }

   public x getPreview(boolean drawEffects) {
      return this.renderPreview(drawEffects, true);
   }

   @Override
   public void setAlignCode(byte code) {
      this.others = CellRangeUtils.setIntKeep(this.others, 16352, code, false);
   }

   @Override
   public void resetOrigin(float x, float y) {
      // Own position is reset first. Then every part and child is reset and marked dirty, so each
      // of them repaints at the new origin.
      this.updatePosition(x, y, x, y, 0);
      this.dirtyFlag = true;
      int partCount = this.countChildShapes();
      int childIndex = 0;

      for(int partIndex = 0; partIndex < partCount; ++partIndex) {
         this.cachedParts[partIndex].resetOrigin(x, y);
         this.cachedParts[partIndex].setDirty(true);
      }

      int childCount = this.countChildShapesB();

      for(; childIndex < childCount; ++childIndex) {
         this.childShapes[childIndex].resetOrigin(x, y);
         this.childShapes[childIndex].setDirty(true);
      }
   }

   @Override
   public void setBounds2(float x, float y, float width, float height) {
      this.boundsX = x;
      this.boundsY = y;
      this.boundsWidth = width;
      this.boundsHeight = height;
      ShapeModel bounds = this.getPaintBounds();
      if (bounds != null) {
         // ShapeBounds takes right and bottom edges, so the width and height are turned back into
         // edge coordinates. For example, x = 10 and width = 5 give right = 15.
         bounds.setBounds(x, y, width + x, height + y);
      }
   }

   public void setStrokeIndex(int index, boolean force) {
      // Unless forced, reassigning the same index is skipped to avoid touching the attribute
      // table. A forced call registers the index without releasing any previous entry, which is
      // why the old values are passed as -1.
      if (!force && this.arrowType == index) {
         return;
      }

      if (force) {
         this.arrowType = this.attrSet.replaceInt(-1, -1, -1, this.getTypeCodeB(), index, this.documentRef.getDocumentId());
      } else {
         this.arrowType = this.attrSet.replaceInt(this.getTypeCodeB(), this.arrowType, this.documentRef.getDocumentId(), this.getTypeCodeB(), index, this.documentRef.getDocumentId());
      }

      // Cached images reflect the old stroke and must be rebuilt.
      this.clearImageCache();
   }

   public void setFillColor(g fillPaint) {
      if (fillPaint != null && fillPaint.g() == 255) {
         int transparency = FillAttrKit.getFillAlphaValue(this.attrSet, this.getTypeCodeB(), this.getLevelValue());
         if (transparency != 0) {
            // Only fully opaque paints are adjusted. The stored transparency is a percentage. For
            // example, 40 gives (100 − 40) / 100 × 255 = 153 alpha.
            fillPaint = new g(fillPaint.c(), fillPaint.e(), fillPaint.f(), (int)((100 - transparency) / 100.0F * 255.0F));
         }
      }

      this.fillPaint = fillPaint;
   }

   public final void updateCellStyle(AttributeTable sourceTable, AttributeTable targetTable, int targetDocId, int sourceDocId, int mergeFlags) {
      int typeCode = this.getTypeCodeB();
      // Only positive type codes take part in merging. Otherwise attrC keeps its current index.
      if (typeCode > 0) {
         this.attrC = AttributeTable.mergeAttribute(typeCode, this.attrC, sourceDocId, sourceTable, typeCode, targetDocId, mergeFlags, targetTable);
      }
   }

   @Override
   public void refreshContent(EditorController controller) {
      // A disposed shape is never refreshed.
      if (this.isDisposed()) {
         return;
      }

      try {
         // Only linked shapes have their content resized. Content type 7 is treated as a text
         // editor, and other content just receives the rounded shape size.
         if (this.linked) {
            SolidObjectEditor content = this.getContentObject();
            if (content != null && content.getContentType() == 7) {
               TextEditor textEditor = (TextEditor)content;
               boolean notifyLayout = false;
               try {
                  p viewBounds = this.getViewBounds();
                  // The view scale defaults to 1 when there is no controller or view. Text bounds
                  // are sent scaled, with width from d() and height from c().
                  double scale = controller != null && controller.getView() != null ? controller.getView().getViewScale() : 1.0D;
                  if (this.isFixedSize()) {
                     this.alignToTableCell(textEditor, viewBounds);
                  }

                  // During a pending FC layout of a visible shape, the size is set without
                  // triggering layout, because dolayoutForFC runs just below. Otherwise the normal
                  // resize runs and the layout helper is notified afterwards.
                  if (this.visibleFlag && this.fcLayoutPending) {
                     textEditor.resetSizeNoLayout(-1.0F, -1.0F, (float)(viewBounds.d() * scale), (float)(viewBounds.c() * scale), scale);
                  } else {
                     notifyLayout = true;
                     try {
                        textEditor.resetSize(-1.0F, -1.0F, (float)(viewBounds.d() * scale), (float)(viewBounds.c() * scale), scale);
                     } catch (Exception e) {
                     }
                  }
               } catch (Exception e) {
               }

               // -1 means no layout ran. 0 means layout ran, or a pending FC layout was dropped for
               // a hidden shape. The value ends up in attrE.
               int layoutResult = -1;
               if (this.visibleFlag) {
                  if (this.fcLayoutPending) {
                     textEditor.dolayoutForFC(false);
                     this.fcLayoutPending = false;
                  } else {
                     textEditor.dolayout(false);
                  }

                  layoutResult = 0;
               }

               // A pending FC layout is dropped for a hidden shape (piece 13 sizeChanged = hidden). It then counts
               // as laid out.
               if (this.fcLayoutPending && this.hidden) {
                  this.fcLayoutPending = false;
                  layoutResult = 0;
               }

               // hidden is cleared here and again after the branch, so it is reset whichever
               // path was taken. Exceptions are swallowed, which can leave it set.
               this.hidden = false;
               if (notifyLayout) {
                  LayoutHelper.notifyLayout(this, controller != null ? controller.getView() : null, layoutResult);
               }

               this.attrE = layoutResult;
            } else if (content != null) {
               content.resetSize(Math.round(this.getWidth()), Math.round(this.getHeight()));
            }
         }

         this.hidden = false;
      } catch (Exception e) {
      }
   }

   @Override
   public void setFill(Object fill) {
      // A null fill removes the entry, so getFill then looks up the missing index. A non-null fill
      // is added to shared table 30 and its index is stored.
      if (fill != null) {
         int index = this.documentRef.addSharedAttr(30, fill);
         this.others = CellRangeUtils.setIntKeep(this.others, 32728, index, false);
      } else {
         this.others = CellRangeUtils.removeRef(this.others, 32728);
      }
   }

   @Override
   public void setText(String text) {
      // The text goes into shared table 24. That is the same table getSharedValue reads.
      int index = this.documentRef.addSharedAttr(24, text);
      this.others = CellRangeUtils.setIntKeep(this.others, 32645, index, false);
   }

   public void setPointArray(int[] points) {
      this.setAdjustValues(points, true);
   }

   @Override
   public boolean isLineShape() {
      // These border values are the ones reported as line shapes. 19 and 23 are not among them.
      switch(this.getBorderValue()) {
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 20:
      case 21:
      case 22:
      case 24:
         return true;
      default:
         return false;
      }
   }

   @Override
   public boolean isSelectable2() {
      return (this.getTopMargin() & 2) == 2;
   }

   @Override
   public boolean isMovable() {
      return (this.getTopMargin() & 4) == 4;
   }

   public boolean isResizable() {
      return (this.getTopMargin() & 8) == 8;
   }

   @Override
   public int getLinkIndex() {
      int value = CellRangeUtils.lookupRef(this.others, 16021);
      return !CellRangeUtils.isValid(value) ? -1 : value;
   }

   @Override
   public boolean isGroupFlag() {
      int value = CellRangeUtils.lookupRef(this.others, 16025);
      if (!CellRangeUtils.isValid(value)) {
         return false;
      } else {
         return value != 0;
      }
   }

   @Override
   public int getAnchorType() {
      int value = CellRangeUtils.lookupRef(this.others, 16022);
      // Values above 2 and missing values both become -1.
      return !CellRangeUtils.isValid(value) || value > 2 ? -1 : value;
   }

   @Override
   public boolean isDrawable() {
      int type = this.getContentType();
      // Type 10 also draws while editing text or dirty, or when the left margin is 1 with zero gap
      // width. Other types draw only with zero gap width.
      if (type == 10) {
         return this.getLeftMargin() == 1 && this.getGapWidth() == 0 || this.isEditingText() || this.isDirty();
      } else {
         return this.getGapWidth() == 0;
      }
   }

   public boolean isObjectReserved() {
      return this.objectReserved;
   }

   public boolean isDisposed() {
      return this.disposed;
   }

   @Override
   public int getShapeState() {
      return this.shapeState;
   }

   // Re-registers every attribute index of this shape in the attribute table.
   @Override
   public void reloadAttributes() {
      // Each stored index is mapped through the table's short key and back to an object index,
      // which refreshes it against the current table. Mode is set to 1 partway through, after the
      // first six slots are refreshed.
      this.setSharedAttrIndex(this.attrSet.getObjectAt(this.attrSet.getShortAt(this.getAttrType(), this.getSharedAttrIndex()), this.getAttrType()));
      this.setArrowType(this.attrSet.getObjectAt(this.attrSet.getShortAt(this.getTypeCodeB(), this.arrowType), this.getTypeCodeB()));
      this.setAttrY(this.attrSet.getObjectAt(this.attrSet.getShortAt(this.getTypeCodeC(), this.attrY), this.getTypeCodeC()));
      this.setAttrC(this.attrSet.getObjectAt(this.attrSet.getShortAt(this.getTypeCodeB(), this.attrC), this.getTypeCodeB()));
      this.setAttrA(this.attrSet.getObjectAt(this.attrSet.getShortAt(this.getTypeCodeD(), this.attrA), this.getTypeCodeD()));
      this.setAttrB(this.attrSet.getObjectAt(this.attrSet.getShortAt(this.getTypeCodeE(), this.attrB), this.getTypeCodeE()));
      this.setAttrD(this.attrSet.getObjectAt(this.attrSet.getShortAt(this.getTypeCodeF(), this.attrD), this.getTypeCodeF()));
      this.setMode(1);
      this.setAttrSlotE(this.attrSet.getObjectAt(this.attrSet.getShortAt(this.getTypeCodeG(), this.attrSlotE), this.getTypeCodeG()));
      this.setAttrSlotF(this.attrSet.getObjectAt(this.attrSet.getShortAt(this.getAttrType2(), this.attrSlotF), this.getAttrType2()));
   }

   @Override
   public boolean isFcLayoutPending() {
      return this.fcLayoutPending;
   }

   @Override
   public FillPainter getListenerSet() {
      // Created lazily on first request, so it is never null for callers.
      if (this.clickHandler == null) {
         this.clickHandler = new FillPainter();
      }

      return this.clickHandler;
   }

   @Override
   public FillPainter getHandlerSet() {
      if (this.handlerSet == null) {
         this.handlerSet = new FillPainter();
      }

      return this.handlerSet;
   }

   @Override
   public boolean isAutoFit() {
      // Only bit 0 of the stored value enables auto-fit. A missing value means off.
      int value = CellRangeUtils.lookupRef(this.others, 16430);
      if (!CellRangeUtils.isValid(value)) {
         return false;
      } else {
         return (value & 1) == 1;
      }
   }
    public transient int lockAttr;
    public transient int controlAttr;
    public transient int matrixAttr;
    public transient int pathAttr;
    public transient int formulaAttr;
    protected transient boolean prepared;
    public transient com.android.a.a.d.i inkPath;
    private transient boolean suppressed;
    private transient boolean tagSet;
    transient com.android.a.a.d.p clipBounds;
    protected transient boolean shadowFlag;
    private transient com.android.a.a.g fillColor2;
    private transient boolean pending;
    private transient FillPainter painter;
    private transient com.android.a.a.g foreColor;
    private transient com.android.a.a.g backColor;
    public transient int coordAttr;
    public transient int scriptAttr;
    private int auxValue;
    private int topValue;
    private transient int bottomValue;
    transient boolean dirty2;
    private transient boolean borderLoaded;
    private transient boolean extra;
    protected transient boolean cachedPartsDirty;
    protected transient boolean childShapesDirty;
    // choice: docRecord/attrTable are the same pair as documentRef/attrSet (see dataStore above); the reads use those two
    protected transient DoorsRecord docRecord;
    protected transient AttributeTable attrTable;
    private transient boolean placeholder;

    @Override
    public boolean isHidden2() {
        // Only bit 2 of the stored value marks the shape hidden, and a missing value means
        // visible.
        int t = AttrKit.getInt(others, 16430);
        if (!AttrKit.isValid(t)) {
            return false;
        }
        return (t & 2) != 0;
    }

    public int getSourceIndex() {
        int n = AttrKit.getInt(others, 16429);

        // Integer.MAX_VALUE is the store's "unset" value, so it is mapped to -1 here.
        return n == Integer.MAX_VALUE ? -1 : n;
    }

    @Override
    public EditableObject getSourceObject() {
        int n = getSourceIndex();

        // -1 means there is no source. Otherwise the shape is looked up in table 49.
        return n == -1 ? null : (EditableObject) documentRef.getObject(49, n);
    }

    @Override
    public EditableObject getParentObject() {
        return parentObject;
    }

    /** Stores the value getAlignment2 reads. */
    public void setAlignment2(byte v) {
        others = CellRangeUtils.setIntKeep(others, 16364, v, false);
    }

    @Override
    public byte getAlignment2() {
        int n = AttrKit.getInt(others, 16364);
        if (!AttrKit.isValid(n)) {
            return 0;
        }
        return (byte) n;
    }

    public float getPadLeft() {
        return AttrKit.getFloat(others, 16312);
    }

    public float getPadTop() {
        return AttrKit.getFloat(others, 16313);
    }

    @Override
    public float getPadRight() {
        return AttrKit.getFloat(others, 16314);
    }

    @Override
    public float getPadBottom() {
        return AttrKit.getFloat(others, 16315);
    }

    /**
     * A missing value defaults to auto-fit on, and only 1 counts as on when the value is set.
     */
    public boolean isAutoFit2() {
        int b = AttrKit.getInt(others, 16360);
        return !AttrKit.isValid(b) || b == 1;
    }

    /**
     * Unlike auto-fit, a missing value here means not selectable.
     */
    @Override
    public boolean isSelectable3() {
        int b = AttrKit.getInt(others, 16381);
        return AttrKit.isValid(b) && b == 1;
    }

    @Override
    public String getTitle() {
        int i = AttrKit.getInt(others, 32674);
        return (String) documentRef.getObject(24, i);
    }

    @Override
    public String getDescription() {
        int i = AttrKit.getInt(others, 32645);
        return (String) documentRef.getObject(24, i);
    }

    /**
     * Stores pointList as whole hundredths in a shared int-array slot, so 1.25 is stored as 125. A
     * null or empty list stores null and marks the slot with -1, but the slot itself is kept.
     */
    public void setCharSpacings() {
        int[] shapeLocks = null;
        if (pointList != null) {
            int c = pointList.size();
            if (c > 0) {
                shapeLocks = new int[c];
                for (int i = 0; i < c; i++) {
                    shapeLocks[i] = Math.round(pointList.get(i) * 100);
                }
            }
        }
        // An invalid or -1 index means no slot exists yet. A new slot is allocated only when there
        // is data to store.
        int i = AttrKit.getInt(others, 32673);
        if (!AttrKit.isValid(i) || i == -1) {
            if (shapeLocks != null) {
                i = documentRef.addObject(77, shapeLocks);
                others = AttrKit.setInt(others, 32673, i, false);
            }
        } else {
            // An existing slot is reused even when the list is now empty. It is overwritten with
            // null and the index is set to -1, so the next save allocates a new slot.
            documentRef.setObject(77, i, shapeLocks);
            if (shapeLocks == null) {
                others = AttrKit.setInt(others, 32673, -1, false);
            }
        }
    }

    /**
     * Returns the raw hundredths. hasCharSpacings converts them back to floats.
     */
    public int[] getCharSpacings() {
        int t = AttrKit.getInt(others, 32673);
        if (AttrKit.isValid(t)) {
            return (int[]) documentRef.getObject(77, t);
        }
        return null;
    }

    @Override
    public Object getBoundEditor() {
        if (shapeType != 20) {
            Object tag = getTag();
            if (tag != null && tag instanceof ShapeObject) {
                return (ShapeObject) tag;
            }
        }
        return null;
    }

    @Override
    public boolean hasContent() {
        SolidObjectEditor s = getContentObject();

        return s != null && s.hasContent();
    }

    @Override
    public int getWrapMode() {
        // Returns 2 for both directions, 0 for horizontal only, 1 for vertical only, and -1 for
        // neither.
        ShapeModel gs = getPaintBounds();
        boolean xl = gs.isHorizontal();
        boolean yl = gs.isVertical();
        if (xl && yl) {
            return 2;
        } else if (xl) {
            return 0;
        } else if (yl) {
            return 1;
        }
        return -1;
    }

    /**
     * Created lazily and recomputed only when it reports needsUpdate, using the transformed
     * outline of the paint bounds.
     */
    public ElementStyle getLayoutCache() {
        if (frame == null) {
            frame = new ElementStyle();
        }
        if (frame.needsUpdate()) {

            com.android.a.a.ag bounds = transform(getPaintBounds().getOutline(this));

            frame.update(bounds, this);
        }
        return frame;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public int getLevel() {
        return getLevelValue();
    }

    /**
     * Children are cleared before super.clear and before this shape's own parts. Each child is
     * cleared and then its record slot is nulled, so no id in the child list points at a live
     * object.
     */
    @Override
    public void clear(DoorsRecord record, int n, int ord) {
        int[] childIds = getChildIds();

        if (childIds != null) {

            for (int i = 0; i < childIds.length; i++) {
                EditableObject p = (EditableObject) record.getObject(49, childIds[i]);
                if (p != null) {
                    p.clear(record, 49, ord);
                    record.setObject(49, p.getId(), null);
                }
            }
        }
        super.clear(record, n, ord);

        // The paint bounds and content object are released and their slots in tables 26 and 48 set
        // to null. The counters below are reset only when they are positive, which avoids needless
        // writes.
        DoorsObject s = getPaintBounds();
        if (s != null) {
            s.clear(record, n, ord);
            record.setObject(26, getModelIndex(), null);
        }
        SolidObjectEditor p = getContentObject();
        if (p != null) {

            if (p instanceof DoorsObject) {
                ((DoorsObject) p).clear(record, n, ord);
            }
            record.setObject(48, getContentId(), null);
        }
        if (getLevelValue() > 0) {
            setLevelValue(0);
        }
        if (getDepthValue() > 0) {
            setDepthValue(0);
        }
        if (getAuxType() > 0) {
            setLineFillIndex(0); // choice: the line fill row getAuxType reads (attrC), as the other group rows here are cleared through the setters of the rows their getters read
        }
        if (getTopIndex() > 0) {
            setTopIndex(0);
        }

        if (getBottomIndex() > 0) {
            setBottomIndex(0);
        }
        if (getCheckedState() > 0) {
            setCheckedState(0);
        }
    }

    /**
     * Shapes whose content has type 1712128 are never copied, and both clone paths return null for
     * them. Callers must accept a null result.
     */
    @Override
    public DoorsObject clone(DoorsRecord record, int n, DoorsRecord t, int rType, int ord) {
        SolidObjectEditor p = getContentObject();
        if (p != null && p instanceof DoorsObject && ((DoorsObject) p).getDoorsObjectType() == 1712128) {
            return null;
        }
        DoorsObject obj;
        obj = copyTo(record, t, ord, false);


        return obj;
    }

    @Override
    public Object clone() {
        // Anchor state is reset before copying so the copy does not inherit an active anchor drag.
        AnchorTool.setAnchorState(false, null, null, false);
        SolidObjectEditor p = getContentObject();
        if (p != null && p instanceof DoorsObject && ((DoorsObject) p).getDoorsObjectType() == 1712128) {
            return null;
        }
        ShapeObject so = (ShapeObject) super.clone();

        // The cached attribute handles and painters belong to the source's attribute table. They
        // are zeroed so the copy looks up its own handles and does not share them.
        so.coordAttr = 0;
        so.scriptAttr = 0;
        so.matrixAttr = 0;
        so.controlAttr = 0;
        so.lockAttr = 0;
        so.pathAttr = 0;
        so.formulaAttr = 0;
        so.textAttr = 0;
        so.painter = null;
        so.handlerSet = null;
        if (pointList != null) {
            // The spacing list is copied shallowly (Float values are immutable), so later edits on
            // either shape do not affect the other. charSpacingIds is dropped for the same reason.
            so.pointList = (ArrayList<Float>) pointList.clone();
        }
        so.charSpacingIds = null;
        return so;
    }

    @Override
    public int getDepth() {
        return getDepthValue();
    }

    @Override
    public boolean isMirrored() {
        return observing; // piece 14 names slot 86 (observing) mirrored
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    // Attribute type codes; placeholder shapes all share one code.
    @Override
    public int getCoordType() {
        return placeholder ? 201326602 : 268435471;
    }

    @Override
    public int getLockType() {
        return placeholder ? 201326602 : 268435479;
    }

    @Override
    public int getScriptType() {
        return placeholder ? 201326602 : 268435483;
    }

    @Override
    public int getMatrixType() {
        return placeholder ? 201326602 : 268435480;
    }

    @Override
    public int getControlType() {
        return placeholder ? 201326602 : 268435481;
    }

    @Override
    public int getPathType() {
        return placeholder ? 201326602 : 268435474;
    }

    @Override
    public int getFormulaType() {
        return placeholder ? 201326602 : 268435528;
    }

    @Override
    public float getBaseline() {
        return getMeasure((EditableObject) null);
    }

    @Override
    public void bindToActiveMediator() {
        bind(MainApp.getInstance().getActiveMediator());
    }

    @Override
    public boolean isEditingText() {
        SolidObjectEditor p = getContentObject();
        return p != null && p.isEditing();
    }

    /**
     * Content type 20 uses the owner of the tag shape. An attached shape takes its owner from the
     * top ancestor and falls back to its own owner when none exists.
     */
    /** The colour scheme of the view the shape is edited in; null when it has no view. */
    @Override
    public ColorScheme getColorScheme() {
        CellState info = getEditInfo();
        return info == null ? null : info.getColorScheme();
    }

    @Override
    public CellState getEditInfo() {
        if (getContentType() == 20) {
            return ((ShapeObject) getTag()).owner;
        }
        if (attachment != null) {
            ShapeObject so = (ShapeObject) ShapeUtils.getTopAncestor(this);
            if (so != null) {
                return so.owner;
            }
        }
        return owner;
    }

    @Override
    public boolean hasBorder() {
        int p = getBorderValue();

        // Values that are zero or negative, and values the store marks as invalid, both count as
        // no border.
        return p > 0 && AttrKit.isValid(p);
    }

    // Sides 1 and 2 combine into 3; any other value resets to 0.
    @Override
    public void setAlignment(byte n) {
        byte al = getAlignment2();
        if (n != 0) {
            if (n == 1) {
                if (al == 2 || al == 3) {
                    setAlignment2((byte) 3);
                } else {
                    setAlignment2((byte) 1);
                }
                return;
            }
            if (n == 2) {
                if (al == 1 || al == 3) {
                    setAlignment2((byte) 3);
                } else {
                    setAlignment2((byte) 2);
                }
                return;
            }
            if (n == 3) {
                setAlignment2((byte) 3);
                return;
            }
        }
        setAlignment2((byte) 0);
    }

    @Override
    public void setPad(float b) {
        others = AttrKit.setFloat(others, 16009, b, false);
    }

    /**
     * When the enclosing text box has link target 50 and this shape holds text, positive left and
     * right insets are first reduced by the text margins, so the margins are not counted twice.
     * Zero or negative insets are passed through unchanged.
     */
    @Override
    public void insetBounds(float x, float y, float w, float h) {
        ShapeObject s = AutoFit.findTextBox(this);
        if (s != null && s.getLinkTarget() == 50 && getContentObject() instanceof TextObject) {
            TextObject top = (TextObject) getContentObject();
            x = x > 0 ? (x - top.getMarginLeft()) : x;
            w = w > 0 ? (w - top.getMarginRight()) : w;
        }
        com.android.a.a.d.p gs = getViewBounds();
        double left = gs.getX() + x;
        double upper = gs.getY() + y;
        // Width and height shrink by both insets on each axis, and they can go negative if the
        // insets exceed the size. For example, width 100 with x=10 and w=5 gives 85.
        double width = gs.getWidth() - x - w;
        double height = gs.getHeight() - y - h;
        gs.setRect(left, upper, width, height);
        boundsChanged = true;
        // shapeBounds is created lazily and keeps a copy of the inset rectangle. The view bounds
        // object itself is then set as the clip path.
        if (shapeBounds == null) {
            shapeBounds = new com.android.a.a.ae();
        }
        shapeBounds.setRect(left, upper, width, height);

        setClipPath(gs);
    }

    /**
     * This returns early when the value is unchanged, so the editor type and geometry are not
     * touched. The editor type is switched only for writable shapes with a TextEditor. Index 2
     * switches it only when a border is set.
     */
    @Override
    public void setIndexValue(int index) {
        int value = getIndexValue();
        if (value == index) {
            return;
        }
        if (!isReadOnly()) {
            SolidObjectEditor ed = getContentObject();
            if (ed instanceof TextEditor) {
                TextEditor tmp = (TextEditor) ed;
                if (index == 0) {
                    tmp.setEditorType(12);
                } else if (index == 1) {
                    tmp.setEditorType(13);
                } else if (index == 2) {
                    if (!ColorHelper.isNone(getBorderValue())) {
                        tmp.setEditorType(14);
                    }
                }
            }
        }
        alignment = (byte) index; // the first commit's piece 14 names this slot indexValue
        // Any non-zero index invalidates the paint geometry so it is rebuilt for the new index.
        if (index != 0) {
            ShapeModel s = getPaintBounds();
            if (s != null) {
                s.invalidate();
            }
        }
    }

    /**
     * When btm is true, a fresh attribute is always created without releasing the old handle.
     * Otherwise the call does nothing if the code is unchanged, and the current handle is swapped.
     * The image cache is cleared only when a change happens.
     */
    public void setOrder(int code, boolean btm) {
        // choice: the line row (column getScriptType, 268435483) is attrY, which getDepthValue and getLineAttrIndex read;
        // setGroupIndex3 stores the row ObjectEditor changes from getDepthValue and the FileContext widthId row here
        if (btm || attrY != code) {
            if (btm) {
                attrY = attrSet.replaceInt(-1, -1, -1, getScriptType(), code, documentRef.getDocIndex());
            } else {
                attrY = attrSet.replaceInt(getScriptType(), attrY, documentRef.getDocIndex(), getScriptType(), code, documentRef.getDocIndex());
            }
            clearImageCache();
        }
    }

    public void setFillColor2(com.android.a.a.g col) {
        // The stored second fill is always the given colour with transparency 50.
        fillColor2 = ColorUtil.withTransparency(col, 50);
    }

    /**
     * This merges only when the control type is positive. Note that placeholders share a single
     * code.
     */
    public final void applyTextLayout(AttributeTable tab1, AttributeTable tab2, int type, int value1, int value2) {
        int id = getControlType();

        if (id > 0) {

            // choice: the shadow row attrB, which prepareMove merges in getTypeCodeE (= getControlType) and passes here
            attrB = AttributeTable.mergeAttribute(id, attrB, value1, tab1, id, type, value2, tab2);
        }
    }

    /**
     * The child is registered in the record first when it has no id yet (-1), so the stored array
     * only ever holds real ids.
     */
    @Override
    public void addChildShape(EditableObject obj) {
        int id = obj.getId();
        if (id == -1) {
            id = documentRef.addObject(49, obj);
            obj.setId(id);
        }
        int[] ary = getChildIds();
        int[] newAry;
        // The array grows by one on every add, which costs O(n) per child. It is written back
        // through setChildIds so the record holds the new array.
        if (ary == null) {
            newAry = new int[1];
        } else {
            int n = ary.length;
            newAry = new int[n + 1];
            System.arraycopy(ary, 0, newAry, 0, n);
        }
        obj.setParent(this);
        newAry[newAry.length - 1] = id;
        setChildIds(newAry);
        // Flags the children as changed so any view built from the old id list gets rebuilt.
        setChildrenModified(true);
    }

    @Override
    public void setOwner(Object cs) {
        attachOwner(cs, false);
    }

    /**
     * getNameText must not return null here. Setting the same text does nothing, and null removes
     * the entry. Each change adds a new string slot.
     */
    public void setNameText(String title) {
        if (!getNameText().equals(title)) {
            if (title == null) {
                others = AttrKit.remove(others, 32646);
            } else {
                int b = documentRef.addObject(24, title);
                others = AttrKit.setInt(others, 32646, b, false);
            }
        }
    }

    @Override
    public void setDirty2(boolean b) {
        linked = b; // piece 14 names slot 121 (linked) dirty2; GroupShape.setDirty2 writes linked
    }

    /**
     * This follows the same slot rules as setCharSpacings, but for the child id array. Passing
     * null keeps the slot and writes -1 into the index.
     */
    public void setChildIds(int[] idAry) {
        int i = getChildIdsIndex();
        if (!AttrKit.isValid(i) || i == -1) {
            if (idAry != null) {
                i = documentRef.addObject(40, idAry);
                others = AttrKit.setInt(others, 32729, i, false);
            }
        } else {
            documentRef.setObject(40, i, idAry);
            if (idAry == null) {
                others = AttrKit.setInt(others, 32729, -1, false);
            }
        }
    }

    @Override
    public int[] getChildIdsAlt() {
        int t = AttrKit.getInt(others, 32680);
        if (AttrKit.isValid(t)) {
            return (int[]) documentRef.getObject(77, t);
        }
        return null;
    }

    @Override
    public EditableObject[] getChildShapesAlt() {
        // The cache is rebuilt from ids only while it is flagged dirty. If the ids are null, the
        // previous array is kept and the flag is still cleared.
        if (cachedPartsDirty) {
            int[] ids = getChildIdsAlt();
            if (ids != null) {
                int arrLen = ids.length;
                cachedParts = new EditableObject[arrLen];
                for (int i = 0; i < arrLen; i++) {
                    cachedParts[i] = (EditableObject) documentRef.getObject(49, ids[i]);
                }
            }
            cachedPartsDirty = false;
        }
        return cachedParts;
    }

    @Override
    public int[] getChildIdsB() {
        int t = AttrKit.getInt(others, 32681);
        if (AttrKit.isValid(t)) {
            return (int[]) documentRef.getObject(77, t);
        }
        return null;
    }

    /**
     * This is the same lazy rebuild for the second child list, backed by childShapes.
     */
    @Override
    public EditableObject[] getChildShapesB() {
        if (childShapesDirty) {
            int[] ids = getChildIdsB();
            if (ids != null) {
                int arrLen = ids.length;
                childShapes = new EditableObject[arrLen];
                for (int i = 0; i < arrLen; i++) {
                    childShapes[i] = (EditableObject) documentRef.getObject(49, ids[i]);
                }
            }
            childShapesDirty = false;
        }
        return childShapes;
    }

    @Override
    public int getZOrder2() {
        int b = AttrKit.getInt(others, 16436);
        return !AttrKit.isValid(b) ? 0 : b;
    }

    @Override
    public boolean isVisibleFlag2() {
        int b = AttrKit.getInt(others, 16438);
        // A missing value counts as visible. Otherwise only 1 counts as visible.
        return !AttrKit.isValid(b) ? true : (b != 1 ? false : true);
    }

    public EditableObject getNextShape() {
        int i = AttrKit.getInt(others, 16439);
        if (AttrKit.isValid(i)) {
            return (EditableObject) documentRef.getObject(49, i);
        }
        return null;
    }

    @Override
    public boolean isGroupLike() {
        if (hasLinks()) {
            return true;
        }
        int b = AttrKit.getInt(others, 16440);
        return !AttrKit.isValid(b) ? false : (b != 1 ? false : true);
    }

    @Override
    public int getChildCount() {
        return childCount;
    }

    /**
     * Both counts refresh their caches first, so the arrays indexed below are current. Each
     * child's bounds are folded into this shape's own rectangle.
     */
    @Override
    public com.android.a.a.d.p.b getPathBounds2() {
        com.android.a.a.d.p.b gs = getOwnBounds(false);

        int count = countChildShapes();
        for (int i = 0; i < count; i++) {
            EditableObject p = cachedParts[i];
            gs.add(p.getPathBounds2());
        }

        count = countChildShapesB();
        for (int i = 0; i < count; i++) {
            EditableObject p = childShapes[i];
            gs.add(p.getPathBounds2());
        }

        return gs;
    }

    @Override
    public int countChildShapesB() {
        if (childShapesDirty) {
            getChildShapesB();
        }
        return childShapes != null ? childShapes.length : 0;
    }

    @Override
    public int countChildShapes() {
        if (cachedPartsDirty) {
            getChildShapesAlt();
        }
        return cachedParts != null ? cachedParts.length : 0;
    }

    @Override
    public int getLinkIndex2() {
        int b = AttrKit.getInt(others, 16445);
        return !AttrKit.isValid(b) ? -1 : b;
    }

    @Override
    public EditableObject getLinkedShape() {
        int i = AttrKit.getInt(others, 16445);
        if (AttrKit.isValid(i)) {
            return (EditableObject) documentRef.getObject(49, i);
        }
        return null;
    }

    @Override
    public void resetLinks() {
        // Links are reset only when the text direction is non-zero. The layout direction, link,
        // mark and index arrays are then cleared together.
        if (getTextDirection() != 0) {
            setLayoutDirection(0);
            setLinkIndex(-1);
            setMarkValue(-1);
            setChildIndexes((int[]) null);
            setGroupIndexes((int[]) null);
        }
    }

    @Override
    public final boolean isMarked() {
        return marked;
    }

    public final boolean isGrouped() {
        return grouped;
    }

    @Override
    public int getTextIndex() {
        return AttrKit.getInt(others, 16446);
    }

    @Override
    public boolean isSpecialShape() {
        return (this instanceof com.syrotro.shared.ShapeContentWriter); // choice: the marker interface, the only ShapeContentWriter a shape can be an instance of
    }

    @Override
    public float[] getCharSpacingArray() {
        if (pointList != null) {
            int c = pointList.size();
            if (c != 0) {
                float[] tmp = new float[c];
                for (int i = 0; i < c; i++) {
                    tmp[i] = pointList.get(i);
                }
                return tmp;
            }
        }
        return null;
    }

    @Override
    public int[] getPathIds() {
        return computeScreenPoints(false, 1.0, 1.0, null, false);
    }

    // Loads the stored spacings (kept as hundredths) into pointList once.
    @Override
    public boolean hasCharSpacings() {
        if (!charSpacingLoaded) {
            int arrLen;
            int[] ids = getCharSpacings();
            // Loading happens once per object. Values are appended without clearing, so a list
            // that was filled earlier keeps its entries ahead of the stored ones.
            if (ids != null && (arrLen = ids.length) > 0) {
                if (pointList == null) {
                    pointList = new ArrayList<>();
                }

                for (int i = 0; i < arrLen; i++) {

                    // This divides by 100 to undo the rounding in setCharSpacings, so 125 becomes
                    // 1.25. Any precision below 0.01 was already lost when the values were saved.
                    pointList.add(Float.valueOf(ids[i] / 100f));
                }
            }
            charSpacingLoaded = true;
        }
        return pointList != null && pointList.size() != 0;
    }

    @Override
    public com.android.a.a.g getFillBrush() {
        // Only content type 16 gets the half-transparent grey brush. All other types return null.
        if (getContentType() != 16) {
            return null;
        }
        DocumentRegistry.computeBounds(getPaintBounds().getPoints());
        return ConstantPool.colorFromArgb(128, 128, 128, 128);
    }

    @Override
    public boolean isPending() {
        return pending;
    }

    @Override
    public boolean hasLinks() {
        return getLinkIndex() > -1 || getLinkTarget() > -1;
    }

    @Override
    public int getLinkTarget() {
        int b = AttrKit.getInt(others, 16437);
        return !AttrKit.isValid(b) ? -1 : b;
    }

    @Override
    public boolean hasOffset() {
        return bounds != null && (bounds.getWidth() > 0 || bounds.getHeight() > 0);
    }

    @Override
    public boolean isPlaceholderShape() {
        return placeholder;
    }

    @Override
    public boolean isFixedSize() {
        return AttrKit.getInt(others, 16356) == 1;
    }

    @Override
    public boolean isVisibleState() {
        return hidden; // the slot setHidden writes (piece 14's visibleState = pieces 10-12's hidden)
    }

    /**
     * The selected bit is set only when the dirty bit is clear. After markDirtyBit, markSelected
     * has no effect until clearStateFlags is called.
     */
    @Override
    public void markSelected() {
        if (!isDirtyBit()) {
            stateFlags |= 1;
        }
    }

    @Override
    public void markDirtyBit() {
        stateFlags |= 2;
    }

    @Override
    public void markLocked() {
        stateFlags |= 4;
    }

    @Override
    public boolean isLockedBit() {
        return (stateFlags & 4) != 0;
    }

    @Override
    public boolean isSelectedBit() {
        return (stateFlags & 1) != 0;
    }

    @Override
    public void dispose() {
        release(false);
    }

    @Override
    public boolean isDirtyBit() {
        return (stateFlags & 2) != 0;
    }

    @Override
    public void clearStateFlags() {
        stateFlags = 0;
    }

    public final boolean isAnimating() {
        return animating;
    }

    public final boolean hasShadowFlag() {
        return shadowFlag;
    }

    public boolean isExtra() {
        return extra;
    }

    @Override
    public void resetBounds() {
        cachedPaths = null;
        bind((Object) null);
        setNeedsLayout(true);
    }

    /**
     * The result is true while this shape or any child, at any depth, is being saved (between
     * adjustBeforeSave and adjustAfterSave). Only direct children are checked, and each one
     * recurses. This assumes every child is a ShapeObject.
     */
    boolean hasEmptyChildren() {
        if (!saving) { // piece 14's hasEmptyChild is piece 11's saving slot (adjustBeforeSave/AfterSave)
            EditableObject[] childs = getChildren();
            if (childs != null) {
                for (int i = childs.length - 1; i >= 0; i--) {
                    if (childs[i] != null && ((ShapeObject) childs[i]).hasEmptyChildren()) {
                        return true;
                    }
                }
            }
        }
        return saving;
    }

    @Override
    public boolean hasMarks() {
        return hasMarks;
    }

    /**
     * Builds text of the form "name [number]: text". Content type 2 uses the word-art text.
     * Text shapes add the editor text between its start and end offsets, and a null text adds only
     * the ": ".
     */
    @Override
    public String getDisplayText() {
        String value = getName();
        String text = null;

        if (hasNumber()) {
            value += " ";
            value += String.valueOf(getNumber());
        }
        Object ed;
        if (getContentType() == 2) {
            ed = getPaintBounds();
            text = ((TextArtShape) ed).getAltText(); // content type 2 geometry is the word art (see paint)
            value += ": ";
            value += text;
        } else if (ShapeUtils2.hasTextContent(this) && hasContent()) {
            ed = getContentObject();
            TextEditor ed2 = (TextEditor) ed;
            long startPos = ed2.getStartOffset();
            long endPos = ed2.getEndOffset();
            value += ": ";
            text = ed2.getTextString(startPos, endPos);
            if (text != null) {
                value += text;
            }
        }
        return value;
    }

    public float getOffsetX2() {
        // Values the store marks as invalid read as 0.
        float p = AttrKit.getFloat(others, 16413);
        return !AttrKit.isValidFloat(p) ? 0 : p;
    }

    public float getOffsetY2() {
        float p = AttrKit.getFloat(others, 16414);
        return !AttrKit.isValidFloat(p) ? 0 : p;
    }
    private transient boolean flagY;
    public transient boolean flagAk;
    private boolean grouped2;
    private transient boolean flagAW;

    public float getLeftInset2() {
        float v = CellRangeUtils.getFloat(others, 16415);
        return !CellRangeUtils.isValidFloat(v) ? 0.0f : v;
    }

    public float getTopInset2() {
        float v = CellRangeUtils.getFloat(others, 16416);
        return !CellRangeUtils.isValidFloat(v) ? 0.0f : v;
    }

    @Override
    public int getTextDirection() {
        int v = CellRangeUtils.lookupRef(others, 16434);
        // Only 1 to 3 are kept; anything else, missing included, reads as 0.
        return v < 1 || v > 3 ? 0 : v;
    }

    @Override
    public int getTextAnchor() {
        int v = CellRangeUtils.lookupRef(others, 16435);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    @Override
    public EditableObject getParentObject2() {
        int v = CellRangeUtils.lookupRef(others, 16435);
        // Uses the same key as getTextAnchor, reading it as an index into object kind 49.
        if (CellRangeUtils.isValid(v))
            return (EditableObject) documentRef.getObject(49, v);
        return null;
    }

    @Override
    public int removeChild2(EditableObject child) {
        boundsDirty = true;
        // The child list is rebuilt without the removed id; the return value is the index it had,
        // 0 when it was the only child, or -1 when it was not found or there were no children.
        int[] ids = getPathPoints();
        int dex = -1;
        if (ids != null) {
            // The child's target is cleared before the list is searched, even when its id turns
            // out not to be in the list.
            child.setTarget((Object) null);
            int length = ids.length;
            // A single remaining child clears the list to null instead of storing an empty array.
            if (length == 1) {
                setChildIds((int[]) null);
                return 0;
            }
            int k = 0;
            // The new array is one shorter, so each id is assumed to appear at most once; a second
            // match would not fit.
            int[] cids = new int[length - 1];
            int idx = child.getObjectId();
            for (int i = 0; i < length; i++) {
                if (idx != ids[i]) {
                    cids[k] = ids[i];
                    k++;
                } else dex = i;
            }
            setChildIds(cids);
        }
        return dex;
    }

    public void setLineSpacing(byte v) {
        others = CellRangeUtils.setIntKeep(others, 16364, v, false);
    }

    @Override
    public void setPaddingX(float v) {
        others = CellRangeUtils.setFloatKeep(others, 16010, v, false);
    }

    @Override
    public void layoutBounds(float x, float y, float w, float h) {
        if (isDisposed()) return;
        if (flagStatic) return;
        float ax = originX;
        float ay = originY;
        float px = offsetX;
        float py = offsetY;
        // linked stays false while the frame is rebuilt and the object moved, and becomes true
        // only after the move.
        linked = false;
        // w and h become half sizes here, so sx and sy are the centre; w1 and h1 restore the full
        // sizes.
        w /= 2.0f;
        float sx = x + w;
        h /= 2.0f;
        float sy = y + h;
        float x1 = x;
        float y1 = y;
        float w1 = w * 2.0f;
        float h1 = h * 2.0f;
        int style = getHitSector();
        // quarter-turned shapes keep their centre and swap width and height
        switch (style) {
            case 1:
            case 3: {
                // For a box at x=10, y=20, size 40 by 10 the centre is (30, 25); after the swap
                // the frame is x=25, y=5, size 10 by 40, with the same centre.
                x1 = sx - h;
                y1 = sy - w;
                float t = w1;
                w1 = h1;
                h1 = t;
                break;
            }
            default: {
                // Styles other than 1 and 3 may still be quarter-turned through the chart
                // attributes, which pick their own style from the page.
                if (ChartAttributes.isEnabled(attrSet, getTypeCodeF(), getCheckedState())) {
                    style = ChartAttributes.getStyle(getPage(), getTypeCodeF(), getCheckedState());
                    switch (style) {
                        case 1:
                        case 3: {
                            x1 = sx - h;
                            y1 = sy - w;
                            float t = w1;
                            w1 = h1;
                            h1 = t;
                            break;
                        }
                    }
                }
                break;
            }
        }
        // grow the frame by half the outline width on every side
        if (hasBorder() && FillAttrKit.isFillTransparent(attrSet, getTypeCodeB(), getAuxType())) {
            // The bullet size is scaled by 4/3 and halved to get the outward growth on each side;
            // a size of 6 gives ex = 4 and adds 8 to width and height.
            float ex = BulletAttrs.getBulletSize(attrSet, getTypeCodeC(), getDepth()) * 4.0f / 3.0f / 2.0f;
            // Growth is at least 1 on each side, but the size grows by only 1 in that case, not 2.
            if (ex < 1.0f) {
                ex = 1.0f;
                w1 += 1.0f;
                h1 += 1.0f;
            } else {
                w1 += ex * 2.0f;
                h1 += ex * 2.0f;
            }
            x1 -= ex;
            y1 -= ex;
        }
        // With attribute O equal to 1 the frame keeps the caller's corner, but still uses the
        // swapped and grown size.
        if (getAttrO() == 1) {
            x1 = x;
            y1 = y;
        }
        getPaintBounds().setFrame(this, x1, y1, w1, h1);
        p r = getViewBounds();
        // The frame is stored first and the view bounds compared afterwards; the object is moved
        // only when it lies a whole unit or more from the requested x and y, so sub-unit rounding
        // never causes a move.
        float dx = (float) (x - r.a());
        float dy = (float) (y - r.b());
        if (Math.abs(dx) >= 1.0f || Math.abs(dy) >= 1.0f) {
            moveBy(dx, dy, dx, dy, 0);
        }
        linked = true;
        // Only a shift of more than 0.01 in origin or offset marks the container frame's layout
        // dirty, so tiny float drift from the frame update and move above causes no relayout.
        if (Math.abs(ax - this.originX) > 0.01d || Math.abs(ay - this.originY) > 0.01d || Math.abs(px - this.offsetX) > 0.01d || Math.abs(py - this.offsetY) > 0.01d) {
            ShapeObject f = CanvasLayout.findContainerFrame(this);
            if (f != null) {
                f.setLayoutDirty(true);
            }
        }
    }

    @Override
    public void setRotationAngle(int v) {
        attrT = v;
    }

    public void setBorderStyle(int v, boolean flag) {
        // Unless forced, an unchanged value is skipped. A forced change passes -1 for the old
        // entry, so it adds a new entry instead of replacing attrC's current one.
        if (!flag && attrC == v) {
            return;
        }
        attrC = flag ? attrSet.replaceInt(-1, -1, -1, getTypeCodeB(), v, documentRef.getSheetIndex())
                : attrSet.replaceInt(getTypeCodeB(), attrC, documentRef.getSheetIndex(), getTypeCodeB(), v, documentRef.getSheetIndex());
        // Cached shadow, reflection and shape images depend on the border, so all three are
        // dropped after it changes.
        clearImageCache();
    }

    public final void updateAttrA(AttributeTable oldAttrSet, AttributeTable newAttrSet, int oldStyle, int newStyle, int version) {
        int styleID = getTypeCodeD();
        // Attributes are merged into the new table only when the style id is positive; otherwise
        // attrA is left as it was.
        if (styleID > 0) {
            attrA = AttributeTable.mergeAttribute(styleID, attrA, newStyle, oldAttrSet, styleID, oldStyle, version, newAttrSet);
        }
    }

    @Override
    public void setTextValue(Object v) {
        int idx = documentRef.addObject(24, v);
        others = CellRangeUtils.setIntKeep(others, 16027, idx, false);
    }

    @Override
    public void setFlipped(boolean v) {
        this.animating = v;
    }

    @Override
    public void setChildIndexes(int[] s) {
        // The array lives in the document's object table (kind 77); this object keeps only its
        // index, with -1 meaning none.
        int ref = CellRangeUtils.lookupRef(others, 32680);
        if (!CellRangeUtils.isValid(ref) || ref == -1) {
            // With no stored slot, a null array adds nothing; a non-null one gets a new slot.
            if (s != null) {
                int idx = documentRef.addObject(77, s);
                others = CellRangeUtils.setIntKeep(others, 32680, idx, false);
            }
        } else {
            // An existing slot is overwritten in place, and set back to -1 here when the array is
            // null.
            documentRef.setObject(77, ref, s);
            if (s == null) {
                others = CellRangeUtils.setIntKeep(others, 32680, -1, false);
            }
        }
        // The text is marked fixed whatever array was passed, null included.
        setTextFixed(true);
    }

    @Override
    public EditableObject[] getChildren() {
        return null;
    }

    @Override
    public int getAttrA() {
        int v = CellRangeUtils.lookupRef(others, 16562);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    @Override
    public int getAttrB() {
        int v = CellRangeUtils.lookupRef(others, 16563);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    public boolean isFlagE3() {
        return selectable;
    }

    public List<Integer> getIndexList() {
        return indexList;
    }

    public boolean isFlagG3() {
        return sizable;
    }

    @Override
    public boolean isFlagA3() {
        return flipped;
    }

    @Override
    public com.android.a.a.g getShadowGeometry() {
        return borderPaint;
    }

    @Override
    public com.android.a.a.g getReflectGeometry() {
        return backPaint;
    }

    @Override
    public com.android.a.a.g getShapeGeometry2() {
        return fillStyle;
    }

    @Override
    public double getRotationValue2() {
        return rotation;
    }

    @Override
    public boolean isFlagK2() {
        return updated;
    }

    @Override
    public int getAttrC() {
        int v = CellRangeUtils.lookupRef(others, 16564);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    @Override
    public void markDirty() {
        others = CellRangeUtils.setIntKeep(others, 16566, 1, false);
    }

    @Override
    public boolean isMarked2() {
        int v = CellRangeUtils.lookupRef(others, 16566);
        return CellRangeUtils.isValid(v) && v == 1;
    }

    @Override
    public float getFloatAR() {
        return angleVal;
    }

    @Override
    public boolean isInGroup() {
        return inGroup;
    }

    @Override
    public byte[] getByteData() {
        return byteData;
    }

    @Override
    public String[] getStringArray() {
        // The alt-text index is looked up again on each call, and any stored object that is not a
        // String array gives an empty array.
        altText = attrSet.getShortValue(
                getAttrType(),
                getSharedAttrIndex(),
                -510);
        Object value = documentRef.getObject(32651, altText);
        return value instanceof String[] ? (String[]) value : new String[0];
    }

    @Override
    public int getAttrE() {
        return attrSlotE;
    }

    @Override
    public int getAttrF() {
        return attrSlotF;
    }

    @Override
    public int getAttrType2() {
        // flagAW chooses which of the two type codes is returned; getAttrType decides the same way
        // from isPlaceholderShape.
        if (flagAW) {
            return 201326602;
        }
        return 268435528;
    }

    public String getNameText() {
        int ref = CellRangeUtils.lookupRef(others, 32646);
        // A missing name reference gives an empty string, never null.
        return CellRangeUtils.isValid(ref) ? (String) documentRef.getObject(24, ref) : "";
    }

    public void clearImageCache() {
        EnhancedEffectImageLib.Instance().removeCachedReflectImage(this);
        EnhancedEffectImageLib.Instance().removeCachedShadowImage(this);
        EnhancedEffectImageLib.Instance().removeCachedShapeImage(this);
    }

    /** The shape's own path (its freeform geometry, or the custom path set on it), else null. */
    @Override
    public emo.pg.animatic.Animation getAnimation() {
        ShapeModel model = getPaintBounds();
        return model instanceof emo.pg.animatic.Animation ? (emo.pg.animatic.Animation) model : animationValue;
    }

    public boolean isFlagCa() {
        return grouped2;
    }

    public boolean isFlagCb() {
        return canFlip;
    }

    @Override
    public void setPaddingY(float v) {
        others = CellRangeUtils.setFloatKeep(others, 16017, v, false);
    }

    @Override
    public void applyOrder(int order) {
        if (isDisposed()) return;
        ShapeModel b = getPaintBounds();
        if (b != null) {
            // Order 1 only marks the geometry dirty and flags a pending update. Order 0 locks
            // every child, walking from last to first, and marks the container dirty unless the
            // object is clipped or shadowed.
            if (order == 1) {
                b.markDirty();
                setFlagH(true);
            } else if (order == 0) {
                dirtyLayout = true;
                int[] idx = getPathPoints();
                if (idx != null) {
                    for (int i = idx.length - 1; i >= 0; i--) {
                        EditableObject s = getChildAt(idx[i]);
                        if (s != null) s.setLocked3(true);
                    }
                }
                if (!clipped && !hasShadowFlag()) {
                    ShapeObject f = CanvasLayout.findContainerFrame(this);
                    if (f != null) {
                        f.setLayoutDirty(true);
                    }
                }
            }
        }
        // The object is locked and its frame marked changed for every order, even when there is no
        // geometry.
        setLocked3(true);
        ElementStyle f2 = frame;
        if (f2 != null) f2.setChanged(true);
    }

    public void setAttrA(int v, boolean flag) {
        if (!flag && attrA == v) {
            return;
        }
        attrA = flag ? attrSet.replaceInt(-1, -1, -1, getTypeCodeD(), v, documentRef.getSheetIndex())
                : attrSet.replaceInt(getTypeCodeD(), attrA, documentRef.getSheetIndex(), getTypeCodeD(), v, documentRef.getSheetIndex());
    }

    public final void updateAttrD(AttributeTable oldAttrSet, AttributeTable newAttrSet, int oldStyle, int newStyle, int version) {
        int styleID = getTypeCodeF();
        if (styleID > 0) {
            attrD = AttributeTable.mergeAttribute(styleID, attrD, newStyle, oldAttrSet, styleID, oldStyle, version, newAttrSet);
        }
    }

    @Override
    public void setParentObject(EditableObject parent) {
        // A null parent is stored as owner id Integer.MAX_VALUE.
        setOwner(parent == null ? Integer.MAX_VALUE : parent.getObjectId());
    }

    @Override
    public void setValue(Object v) {
        setTarget(v);
    }

    @Override
    public void setGroupIndexes(int[] s) {
        // Same storage rules as setChildIndexes, under a separate key, marking the fixed Y flag
        // instead.
        int ref = CellRangeUtils.lookupRef(others, 32681);
        if (!CellRangeUtils.isValid(ref) || ref == -1) {
            if (s != null) {
                int idx = documentRef.addObject(77, s);
                others = CellRangeUtils.setIntKeep(others, 32681, idx, false);
            }
        } else {
            documentRef.setObject(77, ref, s);
            if (s == null) {
                others = CellRangeUtils.setIntKeep(others, 32681, -1, false);
            }
        }
        setTextFixedY(true);
    }

    @Override
    public com.android.a.a.d.i getAttrSet() {
        // Clipped objects and any content type other than 20 build their outline by laying out
        // this object and then each bound editor in the chain.
        if (clipped || getContentType() != 20) {
            ag ps = layoutChild(this,
                          getPaintBounds().getShape());
            Object next = getBoundEditor();
            while (next != null) {
                ps = layoutChild((ShapeObject) next, ps);
                next = ((ShapeObject) next).getBoundEditor();
            }
            return new com.android.a.a.d.i(ps);
        }
        return OverlayPainter.getShapeOutline((EditableObject) getTag(), this);
    }

    @Override
    public void setSpacing(float v) {
        others = CellRangeUtils.setFloatKeep(others, 16350, v, false);
    }

    @Override
    public void appendIndex(int index) {
        // Each call copies into an array one longer and puts the index last; a null list starts at
        // length 1.
        int[] ids = getPointValues(); // choice: piece 15's getExtraAttrs/setExtraAttrs here are the group-id list of table 27 (key 32721) that getPointValues/setGroupIndexList keep, one id per enclosing group
        int[] nids;
        if (ids == null) {
            nids = new int[1];
        } else {
            int length = ids.length;
            nids = new int[length + 1];
            System.arraycopy(ids, 0, nids, 0, length);
        }
        nids[nids.length - 1] = index;
        setGroupIndexList(nids);
    }

    public void setAttrB(int v, boolean flag) {
        int type = getContentType();
        // Content types 3 and 14 ignore this attribute completely.
        if (type != 3 && type != 14) {
            if (!flag && attrB == v) {
                return;
            }
            attrB = flag ? attrSet.replaceInt(-1, -1, -1, getTypeCodeE(), v, documentRef.getSheetIndex())
                    : attrSet.replaceInt(getTypeCodeE(), attrB, documentRef.getSheetIndex(), getTypeCodeE(), v, documentRef.getSheetIndex());
        }
    }

    public final void updateAttrE(AttributeTable oldAttrSet, AttributeTable newAttrSet, int oldStyle, int newStyle, int version) {
        int styleID = getTypeCodeG();
        if (styleID > 0) {
            attrSlotE = AttributeTable.mergeAttribute(styleID, attrSlotE, newStyle, oldAttrSet, styleID, oldStyle, version, newAttrSet);
        }
    }

    @Override
    public void setOwner(EditableObject source) {
        this.parentObject = source;
    }

    @Override
    public void setFlagH(boolean flag) {
        this.pendingUpdate = flag;
    }

    @Override
    public int getAttrType() {
        if (isPlaceholderShape()) {
            return 201326602;
        }
        return 268435471;
    }

    @Override
    public byte[] getBytes(DoorsRecord eot, int version) {
        // The pre-save adjustment runs before anything is written, and the matching post-save
        // adjustment runs after the last field.
        adjustBeforeSave(eot, -1, -1);
        ByteBuf buf = new ByteBuf();
        byte[] bytes = super.getBytes(eot, version);
        if (bytes != null) {
            buf.writeBytes(bytes);
        }
        // Field order is part of the stored format: base bytes, mode, the name if present,
        // opacity, offsets, origins, shape type, fill mode, alignment, geometry, content, then the
        // mirror flag. Reordering breaks existing data.
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, mode);
        // A null name writes no bytes at all, so the reader cannot skip it by position alone.
        if (name != null) {
            buf.writeBytes(ArrayCodec.encodeString(name));
        }
        buf.reserve(1);
        buf.buffer[buf.size - 1] = opacity;
        buf.reserve(4);
        // Floats are stored as their raw int bits so they round-trip exactly.
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, Float.floatToIntBits(offsetX));
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, Float.floatToIntBits(offsetY));
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, Float.floatToIntBits(originX));
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, Float.floatToIntBits(originY));
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, shapeType);
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, fillMode);
        buf.reserve(1);
        buf.buffer[buf.size - 1] = alignment;
        DoorsObject b = getPaintBounds();
        if (b != null) {
            buf.writeBytes(b.getBytes(eot, version));
        }
        SolidObjectEditor c = getContentObject();
        if (c != null && c instanceof DoorsObject) {
            buf.writeBytes(((DoorsObject) c).getBytes(eot, version));
        } else if (c != null && c instanceof DataSource) {
            // Data-source content is left out only when version bit 2 is set and the object is
            // hidden.
            if ((version & 2) != 2 || !isHidden2()) {
                buf.writeBytes(((DataSource) c).getBytes());
            }
        }
        buf.reserve(4);
        // The mirror flag takes a full 4-byte int, either 1 or 0.
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, mirrored ? 1 : 0);
        adjustAfterSave(eot, -1, -1);
        return buf.toByteArray();
    }

    @Override
    public byte getCoordinateState() {
        return coordState;
    }

    public EditableObject[] getCurrentObjects() {
        return null;
    }

    @Override
    public int getDoorsObjectType() {
        return 1769472;
    }

    @Override
    public byte getHorAlignTo() {
        // When no value is stored, the application default is read and written back, so later
        // calls return the stored value. The other alignment and wrap getters follow the same
        // pattern.
        int v = CellRangeUtils.lookupRef(others, 16298);
        if (!CellRangeUtils.isValid(v)) {
            byte x = AppSettings.getAlignmentMode();
            setHorAlignTo(x);
            return x;
        }
        return (byte) v;
    }

    @Override
    public byte getHorAlignType() {
        int v = CellRangeUtils.lookupRef(others, 16297);
        if (!CellRangeUtils.isValid(v)) {
            byte x = AppSettings.getLineSpacingMode();
            setHorAlignType(x);
            return x;
        }
        return (byte) v;
    }

    @Override
    public int getInternalType() {
        return 1769472;
    }

    @Override
    public byte getLayoutType() {
        int v = CellRangeUtils.lookupRef(others, 16305);
        if (!CellRangeUtils.isValid(v)) {
            byte x = AppSettings.getIndentLevel();
            setLayoutType(x);
            return x;
        }
        return (byte) v;
    }

    @Override
    public float getLevelDown() {
        return getLevelDown(true);
    }

    @Override
    public float getLevelLeft() {
        return getLevelLeft(true);
    }

    @Override
    public float getLevelRight() {
        return getLevelRight(true);
    }

    @Override
    public float getLevelUp() {
        return getLevelUp(true);
    }

    @Override
    public long getOldOffset() {
        return oldOffset;
    }

    @Override
    public n getOrigin() {
        return null;
    }

    @Override
    public float getPageX() {
        return pageX;
    }

    @Override
    public float getPageY() {
        return pageY;
    }

    @Override
    public int getPositionID() {
        int v = CellRangeUtils.lookupRef(others, 16311);
        // Integer.MAX_VALUE marks a missing value and reads as 0.
        return v == Integer.MAX_VALUE ? 0 : v;
    }

    @Override
    public byte getVerAlignTo() {
        int v = CellRangeUtils.lookupRef(others, 16300);
        if (!CellRangeUtils.isValid(v)) {
            byte x = AppSettings.getFillMode();
            setVerAlignTo(x);
            return x;
        }
        return (byte) v;
    }

    @Override
    public byte getVerAlignType() {
        int v = CellRangeUtils.lookupRef(others, 16299);
        if (!CellRangeUtils.isValid(v)) {
            byte x = AppSettings.getBorderStyle();
            setVerAlignType(x);
            return x;
        }
        return (byte) v;
    }

    @Override
    public byte getWrapTextType() {
        int v = CellRangeUtils.lookupRef(others, 16306);
        if (!CellRangeUtils.isValid(v)) {
            byte x = AppSettings.getSpacingBefore();
            setWrapTextType(x);
            return x;
        }
        return (byte) v;
    }

    @Override
    public ag getTransform() {
        if (getContentType() != 20) {
            ShapeModel b = getPaintBounds();
            // The render shape is refetched when the object is frozen or nothing is cached yet;
            // refetching also stops geometry updates and clears dirtyLayout.
            if (isCurrentlyFrozen() || cachedAttrs == null) {
                cachedAttrs = b.getRenderShape();
                boundsDirty = true;
                b.setUpdatable(false);
                dirtyLayout = false;
            }
            ag l = cachedAttrs;
            // A transparent fill uses the geometry's cached render instead of the cached shape.
            if (FillAttrKit.isFillTransparent(attrSet, getTypeCodeB(), arrowType)) {
                l = b.getCachedRender();
            }
            ShapeObject next = (ShapeObject) getBoundEditor();
            SolidObjectEditor content = getContentObject();
            // While content is being edited, chart content (type 7) takes this path only when
            // chart attributes are enabled; every other content type always takes it.
            if (content != null && content.isEditing() && ((content.getContentType() == 7
                    && ChartAttributes.isEnabled(attrSet, getTypeCodeF(), getCheckedState()))
                    || content.getContentType() != 7)) {
                // The editor chain is applied here only when there is a bound editor and the
                // rotation differs from the baseline; otherwise the shape goes back without the
                // chain.
                if (next != null && getRotation() != getBaseline()) {
                    l = layoutChild(this, l);
                    for (; next != null; next = (ShapeObject) next.getBoundEditor()) {
                        l = layoutChild(next, l);
                    }
                    double rot = getRotation();
                    if (rot != 0.0d) {
                        n dp = getOffsetAt(1.0d, 1.0d, null);
                        com.android.a.a.d.a transform = ShapeUtils.getTransformer();
                        // Degrees become radians and are negated, so a rotation of 90 turns the
                        // shape by -pi/2 about the point returned for (1, 1).
                        transform.a(-rot * 3.141592653589793 / 180.0, dp.a(), dp.b());
                        l = transform.a(l);
                    }
                }
                return l;
            }
            ag ps = layoutChild(this, l);
            for (; next != null; next = (ShapeObject) next.getBoundEditor()) {
                ps = layoutChild(next, ps);
            }
            return ps;
        }
        return OverlayPainter.getShapeOutline((EditableObject) getTag(), this);
    }

    @Override
    public void setScale(float x) {
        setScale(x, false);
    }

    @Override
    public void setSharedAttrIndex2(int idx) {
        setSharedAttrIndex(attrSet, idx, documentRef.getSheetIndex(), documentRef.getSheetIndex());
    }

    public void setAttrD(int v, boolean flag) {
        if (!flag && attrD == v) {
            return;
        }
        attrD = flag ? attrSet.replaceInt(-1, -1, -1, getTypeCodeF(), v, documentRef.getSheetIndex())
                : attrSet.replaceInt(getTypeCodeF(), attrD, documentRef.getSheetIndex(), getTypeCodeF(), v, documentRef.getSheetIndex());
        // The content object is notified after attribute D changes, because it may depend on it.
        SolidObjectEditor content = getContentObject();
        if (content != null) {
            content.fireAttrChange(1);
        }
    }

    public final void updateAttrF(AttributeTable oldAttrSet, AttributeTable newAttrSet, int oldStyle, int newStyle, int version) {
        // The merge key here comes from getAttrType2, so it depends on flagAW.
        int styleID = getAttrType2();
        if (styleID > 0) {
            attrSlotF = AttributeTable.mergeAttribute(styleID, attrSlotF, newStyle, oldAttrSet, styleID, oldStyle, version, newAttrSet);
        }
    }

    @Override
    public void setFlagAG(boolean flag) {
        this.dirty2 = flag;
    }

    @Override
    public boolean hasMoreElements() {
        return false;
    }

    @Override
    public p.b getDefaultBounds() {
        return computeBounds(5);
    }

    public void setOffsetY(float v) {
        others = CellRangeUtils.setFloatKeep(others, 16312, v, false);
    }

    @Override
    public void setFlagW(int flag) {
        this.typeCode = flag;
    }

    public void setAttrE(int v, boolean flag) {
        int type = getContentType();
        if (type != 3 && type != 14) {
            if (!flag && attrSlotE == v) {
                return;
            }
            attrSlotE = flag ? attrSet.replaceInt(-1, -1, -1, getTypeCodeG(), v, documentRef.getSheetIndex())
                    : attrSet.replaceInt(getTypeCodeG(), attrSlotE, documentRef.getSheetIndex(), getTypeCodeG(), v, documentRef.getSheetIndex());
        }
    }

    @Override
    public void setFlagAV(boolean flag) {
        this.locked = flag;
    }

    @Override
    public boolean isAllowOverlap() {
        int v = CellRangeUtils.lookupRef(others, 16303);
        // A missing value is stored from the settings and the method calls itself again, which
        // returns from the stored value on the second pass.
        if (!CellRangeUtils.isValid(v)) {
            setAllowOverlap(AppSettings.isLocked());
            return isAllowOverlap();
        }
        return v == 1;
    }

	transient int flipFlags;

	transient boolean hiddenFlag;

	private transient boolean pending2;

	public transient boolean pendingLayout;

	private transient int charIndex;

	private transient int endPara;

	private transient boolean childWrap;

	private transient boolean needsUpdate;
	protected byte styleType;

	protected boolean sizeFlag;

	private int topIndexValue;

	private transient int bottomIndexValue;

	protected transient boolean markDirtyFlag;

	private transient int childIndex;

	@Override
	public boolean isAnchorLock() {
		// An invalid lookup means the key was never written. The app default is stored, then the
		// method re-reads itself, so the result always comes from the stored value.
		int id = CellRangeUtils.lookupRef(this.others, 16302);
		if (!CellRangeUtils.isValid(id)) {
			boolean fullFlag = AppSettings.isWrapText();
			setAnchorLock(fullFlag);
			// This recursion ends after one level because setAnchorLock has just written a valid 0
			// or 1 under the same key.
			fullFlag = isAnchorLock();
			return fullFlag;
		} 
		if (id == 1) {
			return true;
		} 
		return false;
	}

	@Override
	public boolean isMovedByText() {
		// Same lazy default as isAnchorLock, but the default is returned directly instead of being
		// re-read after it is stored.
		int id = CellRangeUtils.lookupRef(this.others, 16301);
		if (!CellRangeUtils.isValid(id)) {
			boolean fullFlag = AppSettings.isAutoFit();
			setMovedByText(fullFlag);
			return fullFlag;
		} 
		if (id == 1) {
			return true;
		} 
		return false;
	}

	@Override
	public boolean isTableLayout() {
		// Same lazy default pattern. After setTableLayout stores the flag, the recursive call
		// finds a valid value and stops.
		int id = CellRangeUtils.lookupRef(this.others, 16304);
		if (!CellRangeUtils.isValid(id)) {
			boolean fullFlag = AppSettings.isAnimationEnabled();
			setTableLayout(fullFlag);
			fullFlag = isTableLayout();
			return fullFlag;
		} 
		if (id == 1) {
			return true;
		} 
		return false;
	}

	@Override
	public p.b getBounds3(boolean justCache) {
		
		refreshLayout();
		emo.elbow.ShapeObject so = getShape();
		if (so == null) {
			return new p.b(this.originX, this.originY, this.offsetX, this.offsetY);
		}
		
		p.b rect = so.getBoundsRect();
		
		// With justCache false, a negative width or height is normalised by moving the corner and
		// flipping the sign. For example x=10, width=-4 becomes x=6, width=4. With justCache true
		// the rect is returned with its signs as stored.
		if (!justCache && ((rect.c < 0.0F) || (rect.d < 0.0F))) {
			
			if (rect.c < 0.0F) {
				
				rect.a += rect.c;
				
				rect.c = -rect.c;
			} 
			if (rect.d < 0.0F) {
				
				rect.b += rect.d;
				
				rect.d = -rect.d;
			} 
		} 
		return rect;
	}

	// Height to width ratio; flag 1 marks a negative width, flag 2 a negative height.
	@Override
	public void reset2() {
		this.angle = 1.0D;

		this.flipFlags = 0;

		p rect1 = getFramePoints();
		// A zero width would divide by zero, so the ratio falls back to 0 instead.
		if (rect1.d() != 0.0D) {
			this.angle = rect1.c() / rect1.d();

		} else {

			this.angle = 0.0D;
		}

		// The sign checks run after the ratio is taken, so a shape flipped on both axes gets a
		// positive ratio and flipFlags 3.
		if (rect1.d() < 0.0D)
			this.flipFlags++;

		if (rect1.c() < 0.0D)
			this.flipFlags += 2;
	}

	public void setInsetLeft(float i) {
		others = CellRangeUtils.setFloatKeep(others, 16312, i, false);

	}

	@Override
	public void setAuxType(int auxType) {
		this.auxType = auxType;
	}

	public void setTextAttr(int i, boolean b) {
		int ct = getContentType();
		// Content types 3 and 14 ignore text attributes.
		if (ct == 3 || ct == 14) {
			return;
		} 
		// When b is false and the index is unchanged, the call returns early to avoid a table
		// replace. When b is true, a fresh entry is always created.
		if (!b && attrSlotF == i)
			return;
		if (b) {
		
			this.attrSlotF = attrSet.replaceInt(-1, -1, -1, getAttrType2(), i, this.documentRef.getSheetId());
		} else {
			this.attrSlotF = attrSet.replaceInt(getAttrType2(), this.attrSlotF, this.documentRef.getSheetId(),
					getAttrType2(), i, this.documentRef.getSheetId());
		} 
	}

	public void reset3() {
		
	}

	public void setInsetTop(float i) {
		others = CellRangeUtils.setFloatKeep(others, 16313, i, false);
	}

	@Override
	public void setBaseValue(int j) {
		// Only the first call sets mode. Later calls are ignored.
		if (!this.initialized) {
			this.initialized = true;

			this.mode = j;
		} 
	}

	/** Sets the initialization flag; once set, setBaseValue no longer changes the mode. */
	@Override
	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	@Override
	public void setVisibleFlag3(boolean b) {
	}

	public void setInsetRight(float fc) {
		others = CellRangeUtils.setFloatKeep(others, 16314, fc, false);
	}

	@Override
	public void setPageIndex(int pageIndex) {
		this.shapeType = pageIndex; // piece 16 names slot 110 (shapeType, what getContentType reads) pageIndex
	}

	@Override
	public void setLocked2(boolean b) {
		this.visibleFlag = b;
	}

	@Override
	public boolean applyFlip() {
		// This runs only once per object; clipped stays true afterwards, so later calls return
		// false without touching the offsets.
		if (!this.clipped) {
	
			this.flipped2 = true;
			this.clipped = true;
			// The unflipped offsets are saved before any sign change, so they can be recovered
			// later.
			this.oldPosX = this.offsetX;
			this.oldPosY = this.offsetY;
			emo.elbow.ShapeObject so = getShape();
			if (so == null) {
				return false;
			}
			// Left minus right is positive only for a reversed frame. The 0.001 tolerance stops
			// rounding noise from triggering a flip.
			double width = so.getLeft() - so.getRight();
			double height = so.getTop() - so.getBottom();
			if (width > 0.001D) {
				// Moving the origin by the offset and then negating the offset keeps the same
				// covered area. For example origin 10, offset 5 becomes origin 15, offset -5,
				// which still spans 10 to 15.
				this.originX += this.offsetX;
			
				this.offsetX = -this.offsetX;
			}
		
			if (height > 0.001D) {
				this.originY += this.offsetY;
			
				this.offsetY = -this.offsetY;
			} 
			// Content type 20 is moved by its parent's offset, so that its origin and paint frame
			// stay in the parent's coordinate space.
			if (getContentType() == 20) {
			
				EditableObject parent = (EditableObject) getTag();
				if (parent != null) {
					n point = parent.getOffsetAt(1.0D, 1.0D, null);
				
					this.originX = (float) (this.originX + point.a());
					this.originY = (float) (this.originY + point.b());
					getPaintBounds().moveBy((float)point.a(), (float)point.b(), (float)point.a(), (float)point.b(), 0);
				}
			}

			// The frame is pinned only for top-level objects or type-20 content.
			if (getTag() == null || getContentType() == 20)
			
				so.setPinned(true);
			return true;
		} 
		return false;
	}
	
	@Override
	public void setRotationAngle(float rotationAngle) {
		this.angleVal = rotationAngle;
	}

	@Override
	public void setTextStyle(int style) {
		setFillMode(style, false);
	}

	@Override
	public void setStyleIndex(int index) {
		setShapeType(index, true);
		setFlagH(true);
		if (CurveUtil.isCurve(this) && this.frame != null) {
			this.frame.setActive(true);
		}
		
	}

	public void setSizeFlag(boolean sizeFlag) {
		this.sizeFlag = sizeFlag;
	}

	@Override
	public boolean isGroup() {
		return false;
	}

	@Override
	public Object nextElement() {
		return null;
	}

	@Override
	public float getPosX(boolean flag) {
		refreshLayout();
		// Passing true reads the scale from the paint frame. That path assumes getPaintBounds is
		// not null.
		return (flag ? getPaintBounds().getScaleX() : this.offsetX);
	}

	@Override
	public p.b getPointBounds(int index) {
		this.markDirtyFlag = true;
		return computeBounds(index);
	}
	
	@Override
	public EditableObject[] getChildren2() {
		return null;
	}

	@Override
	public float getPosY(boolean flag) {
		refreshLayout();
		return (flag ? getPaintBounds().getScaleY() : this.offsetY);
	}

	@Override
	public void setLineStyle(int lineStyle) {
		setSharedAttrIndex2(attrSet.setInt(getAttrType(), getSharedAttrIndex(), -294, lineStyle));
	}

	@Override
	public void prepareMove(DoorsRecord dr2, int attrIndex0, DoorsRecord toObj, int attrIndex1, int rowIndex, int colIndex) {
		// Every attribute index is merged from the source book's table into the target book's
		// table before attach, so the indexes stay valid in the new book.
		AttributeTable set0 = dr2.getOwner().getRecordCache();
		AttributeTable set1 = toObj.getOwner().getRecordCache();
		int loc = getAttrType();
		if (loc > 0) {
			setSharedAttrIndex(set0, set1, AttributeTable.mergeAt(set0, set1, loc, getSharedAttrIndex()),
					rowIndex, colIndex);
		} 

		// Cell references in the others block are rewritten against the target record and shifted
		// by rowIndex and colIndex.
		others = CellRangeUtils.updateRefs(others, getOtherSheet(dr2),
				toObj, rowIndex, colIndex);

		// getTypeCodeB is also the key for attrC further down, so arrowType and attrC are merged
		// under the same table type.
		loc = getTypeCodeB();
		this.applyTransform(set0, set1,
				AttributeTable.mergeAt(set0, set1, loc, this.arrowType), rowIndex, colIndex);

	
		loc = getTypeCodeC();
		this.updateAttrB(set0, set1,
				AttributeTable.mergeAt(set0, set1, loc, this.attrY), rowIndex,
				colIndex);

	
		loc = getTypeCodeB();
		this.updateCellStyle(set0, set1,
				AttributeTable.mergeAt(set0, set1, loc, this.attrC), rowIndex,
				colIndex);

	
		loc = getTypeCodeE();
		this.applyTextLayout(set0, set1,
				AttributeTable.mergeAt(set0, set1, loc, this.attrB), rowIndex, colIndex);

		loc = getTypeCodeD();
		this.updateAttrA(set0, set1,
				AttributeTable.mergeAt(set0, set1, loc, this.attrA), rowIndex,
				colIndex);

		
		loc = getTypeCodeF();
		this.updateAttrD(set0, set1,
				AttributeTable.mergeAt(set0, set1, loc, this.attrD), rowIndex,
				colIndex);

		loc = getTypeCodeG();
		this.updateAttrE(set0, set1,
				AttributeTable.mergeAt(set0, set1, loc, this.attrSlotE), rowIndex,
				colIndex);

	
		loc = getAttrType2();
		this.updateAttrF(set0, set1,
				AttributeTable.mergeAt(set0, set1, loc, this.attrSlotF), rowIndex, colIndex);

		// -1 means no shared index, so nothing needs to be moved.
		if (getSharedAttrIndex2() != -1) {
			setFlagW(CellRangeUtils.moveCell(dr2, 26, getSharedAttrIndex2(),
					toObj, 26, -1, rowIndex, colIndex));
		} 
		if (getContentIndex() != -1) {
			setContentIndex(CellRangeUtils.moveCell(dr2, 48, getContentIndex(),
					toObj, 48, -1, rowIndex, colIndex));
		} 
		// attach runs last, after every index has been translated against the old record.
		attach(toObj);
	}
	
	@Override
	public float getWidth(boolean bl) {
		refreshLayout();
		// anchor holds a pending offset that has not yet been committed into originX. Passing true
		// returns the committed value without it.
		return !bl && anchor != null ? (float) (originX + anchor.a()) : originX;
	}
	
	@Override
	public Enumeration elements() {
        Vector v = getChildVector();
        if (v != null) {
            return v.elements();
        }
		// With no child vector, this object acts as its own empty Enumeration, because nextElement
		// returns null.
		return this;
	}

	@Override
	public void setBorderStyle(int lineColor) {
		setSharedAttrIndex2(attrSet.setInt(getAttrType(), getSharedAttrIndex(), -417, lineColor));
	}

	@Override
	public float getHeight(boolean bl) {
		this.refreshLayout();
		return !bl && this.anchor != null ? (float)(this.originY + this.anchor.b()) : this.originY;
	}

	@Override
	public void removeAll() {
		// The loop walks the ids backwards, so removeMemberId can drop entries without disturbing
		// the ids that are still to be visited.
		int[] childIds = this.getPathPoints();
		EditableObject childObj;
		if (childIds != null) {
			for (int id = childIds.length - 1; id >= 0; id--) {
				if ((childObj = getChildAt(childIds[id])) != null) {
					childObj.setTarget(this);
				} else {
					removeMemberId(childIds[id]);
				}
			}
		}
	}

	@Override
	public void setShadow(int i) {
		setSharedAttrIndex2(attrSet.setInt(getAttrType(), getSharedAttrIndex(), -418, i));
	}

	@Override
	public void setAlpha(int al) {
		setSharedAttrIndex2(attrSet.setInt(getAttrType(), getSharedAttrIndex(), -419, al));
	}
	
	public void setPrintable(final boolean boolean1) {
		// The stored value is inverted: printable true is stored as 0.
		others = CellRangeUtils.setIntKeep(others, 16567, boolean1?0:1, false);
	}

	@Override
	public void setAllowOverlap(boolean allowOverlap) {
		others = CellRangeUtils.setIntKeep(others, 16303, allowOverlap?1:0, false);
	}

	@Override
	public void setAnchorLock(boolean anchorLock) {
		others = CellRangeUtils.setIntKeep(others, 16302, anchorLock?1:0, false);
	}

	@Override
	public void setCoordinateState(byte coordinateState) {
		this.coordState = coordinateState;
	}

	@Override
	public void setHorAlignTo(byte horAlignTo) {
		others = CellRangeUtils.setIntKeep(others, 16298, horAlignTo, false);
	}

	@Override
	public void setHorAlignType(byte horAlignType) {
		others = CellRangeUtils.setIntKeep(others, 16297, horAlignType, false);
	}

	@Override
	public void setLayoutType(byte layoutType) {
		 // Bounds are reset only when the layout leaves mode 1 or 2 for a valid mode outside that
		 // pair. The old value must be read before it is overwritten.
		 int oBw = CellRangeUtils.lookupRef(this.others, 16305);
         if (CellRangeUtils.isValid(layoutType) && (
                 oBw == 1 || oBw == 2) && layoutType != 1 && layoutType != 2)
             resetBounds();
         
         others = CellRangeUtils.setIntKeep(others, 16305, layoutType, false);
	}

	@Override
	public void setLevelDown(float levelDown) {
		others = CellRangeUtils.setFloatKeep(others, 16308, levelDown, false);
	}

	@Override
	public void setLevelLeft(float levelLeft) {
		others = CellRangeUtils.setFloatKeep(others, 16309, levelLeft, false);
	}

	@Override
	public void setLevelRight(float levelRight) {
		others = CellRangeUtils.setFloatKeep(others, 16310, levelRight, false);
	}

	@Override
	public void setLevelUp(float levelUp) {
		others = CellRangeUtils.setFloatKeep(others, 16307, levelUp, false);
	}

	@Override
	public void setMovedByText(boolean movedByText) {
		others = CellRangeUtils.setIntKeep(others, 16301, movedByText?1:0, false);
	}

	/** Marks the shape moved (the flag the move step sets once the shape has been moved). */
	@Override
	public void setMoved(boolean moved) {
		this.moved = moved;
	}

	@Override
	public void setOldOffset(long oldOffset) {
		this.oldOffset = oldOffset;
	}

	@Override
	public void setPageX(float posX) {
		this.pageX = posX;
	}

	@Override
	public void setPageY(float postY) {
		this.pageY = postY;
	}

	@Override
	public void setPositionID(int positionID) {
		others = CellRangeUtils.setIntKeep(others, 16311, positionID, false);
	}

	@Override
	public void setTableLayout(boolean tableLayout) {
		others = CellRangeUtils.setIntKeep(others, 16304, tableLayout?1:0, false);
	}

	@Override
	public void setVerAlignTo(byte verAlignTo) {
		others = CellRangeUtils.setIntKeep(others, 16300, verAlignTo, false);
	}

	@Override
	public void setVerAlignType(byte verAlignType) {
		others = CellRangeUtils.setIntKeep(others, 16299, verAlignType, false);
	}

	@Override
	public void setWrapTextType(byte wrapTextType) {
		others = CellRangeUtils.setIntKeep(others, 16306, wrapTextType, false);
	}
	
	public void setFillType(int fillType) {
		setSharedAttrIndex2(attrSet.setInt(getAttrType(), getSharedAttrIndex(), -420, fillType));
	}

	@Override
	public void setFlipped2(boolean flipped2) {
		this.editable = flipped2;
	}

	@Override
	public String toString() {
        StringBuffer sb = new StringBuffer("sheet:" + this.getSheetRef().hashCode() + ";id=" + this.getObjectId() + ";appType=" + this.getCount() + ";column=" + this.getAttrValue() + ";hide=" + this.getGapWidth() + ";" + this.getOutlineOrCreate());
        sb.append(";att " + this.getSharedAttrIndex() + "," + this.getLevelValue() + "," + this.getDepthValue() + "," + this.getAuxType() + "," + this.getBottomIndex() + "," + this.getTopIndex() + ", " + this.getCheckedState());
        sb.append(";" + this.getLeft() + "," + this.getTop() + "," + this.getWidthValue() + "," + this.getHeightValue() + ",[" + this.getEndIndex() + "," + this.getStartIndex() + "," + this.getStartRow() + "," + this.getStartColumn() + "]");
        sb.append(";" + this.getMarginLeft() + "," + this.getMarginTop() + "," + this.getMarginRight() + "," + this.getMarginBottom());
        sb.append(";" + this.getPaintBounds().getExtraText() + "," + this.getPaintBounds().getAnchorX());
        sb.append(";" + super.toString());
        sb.append(";" + this.getName() + "," + this.getPaintBounds());
        sb.append(";" + this.getContentObject());
        return sb.toString();
    }

	@Override
	public void setTransparency(int tv) {
		setSharedAttrIndex2(attrSet.setInt(getAttrType(), getSharedAttrIndex(), -421, tv));
	}

	@Override
	public void setNeedsRedraw(boolean needsRedraw) {
		this.needsRedraw = needsRedraw;
	}

	@Override
	public EditableObject[] getSubObjects() {
		return null;
	}

	@Override
	public void commitOffset() {
		// This folds the pending anchor offset into the origin. It then clears the anchor, syncs
		// the page position and marks the coordinates as committed (state 0). With no anchor it
		// does nothing.
		if (anchor != null) {
			originX += anchor.a();
			originY += anchor.b();
			anchor = null;
			
			setOffset2((n) null);
			
			setPageX(originX);
			setPageY(originY);

			setCoordinateState((byte) 0);
		} 
	}

	@Override
	public void setArrowType(int i) {
		setSharedAttrIndex2(attrSet.setInt(getAttrType(), getSharedAttrIndex(), -414, i));
	}

	@Override
	public void attachToView(boolean flag) {
		activate(MainApp.getInstance().getActiveMediator().getView(), flag);
	}

	@Override
	public void setEndArrow(int ea) {
		setSharedAttrIndex2(attrSet.setInt(getAttrType(), getSharedAttrIndex(), -422, ea));
	}

	@Override
	public void setNoFill(boolean noStroke) {
		setSharedAttrIndex2(attrSet.setInt(getAttrType(), getSharedAttrIndex(), -508, noStroke?0:1));
	}

	@Override
	public void setLayer(int layerIndex) {
		setStrokeIndex(layerIndex, false);
	}

	@Override
	public void setLocked3(boolean lock) {
		// Locking propagates upward through the tag parents. Unlocking does not propagate. The
		// image cache is cleared in both cases.
		this.markDirtyFlag = lock;
		if (lock) {
			EditableObject parent = (EditableObject)this.getTag();
			if (parent != null) {
				parent.setLocked3(true);
			}
		}
		clearImageCache();
	}

	/**
	 * Returns the outline rotated about the current anchor. When rotate is false, rotating the
	 * bounds back by the opposite angle gives an upright box that encloses the rotated shape.
	 */
	@Override
	public ag getRotatedShape(boolean rotate) {
		SolidObjectEditor content = getContentObject();
		if(content == null) {
			return null;
		}
		p shape = null;
		
        if (ShapeUtils.isSimpleShape(this)) {
			shape = LayoutHelper.getTransformedBounds(this, 1d, 1d, null);
		}else{
			 shape = getPaintBounds().getPathBounds();
		}

		boolean isTextEditor = content.isEditing();
		boolean isTextObject = content.getContentType() == 7;
		boolean enableRotation;
		// A text object being edited never rotates. Other text objects rotate only when the chart
		// attribute allows it. Non-text content rotates whenever it is not being edited.
		if (isTextObject) {
			enableRotation = isTextEditor ? false : ChartAttributes.isEnabled(this.attrSet, getTypeCodeF(), this.getCheckedState());
		} else {
			enableRotation = !isTextEditor;
		}

		float angle = getRotation();
		if ((isTextObject && angle != 0) || (!isTextObject && isTextEditor)) {

			if (enableRotation) {
				
				n curAnchor = this.getOffsetAt(1.0D, 1.0D, null);

				com.android.a.a.d.a  at = ShapeUtils.getTransformer();
				
                if (rotate && enableRotation && isTextObject) {
                	int types = ChartAttributes.getStyle(getPage(), getTypeCodeF(), this.getCheckedState());
                	// Style types 1 to 3 rotate the text by 90, 180 or 270 degrees. A wrap mode of
                	// 1 or more adds another half turn to the reference angle.
                	if (types >= 1 && types <= 3) {
                		at.a(angle * Math.PI / 180.0D, curAnchor.a(), curAnchor.b());
                		ag s = at.a(shape);
                		p bounds = s.getBounds2D();
                		at.a(-angle * Math.PI / 180.0D, bounds.o(), bounds.p());
                		bounds = at.a(s).getBounds2D();
                		double yAnchor;
                		if (types == 1) {
                			yAnchor = Math.PI / 2;
                		} else if (types == 2) {
                			yAnchor = Math.PI;
                		} else {
                			yAnchor = Math.PI * 3 / 2;
                		}
                		if (this.getWrapMode() >= 1) {
                			yAnchor += Math.PI;
                		}
                		
                		at.a(yAnchor, curAnchor.a(), curAnchor.b());
                		double[] pts = new double[] { bounds.o(),
        						bounds.p() };
                		
        				at.a(pts, 0, pts, 0, 1);
        				// Width and height are swapped because the box is turned a quarter turn.
        				// It is then recentred on the rotated centre point.
        				double w = bounds.d();
        				double h = bounds.c();
        				bounds.b(pts[0] - w / 2, pts[1] - h / 2, w, h);
        				
                		if (types == 1) {
                			angle += 90.0F;
                		} else if (types == 2) {
                			angle += 180.0F;
                		} else if (types == 3) {
                			angle += 270.0F;
                		}
                		at.a(angle * Math.PI / 180.0D, bounds.o(), bounds.p());
                		return at.a(bounds);
                	}
                }
				
				at.a(angle * Math.PI / 180.0D, curAnchor.a(), curAnchor.b());
				ag poly = at.a(shape);
                if (rotate) {
                	return poly;
				}
				p bounds = poly.getBounds2D();
				at.a(-angle * Math.PI / 180.0D, bounds.o(), bounds.p());
				return at.a(poly);
			} else {
				// When rotation is disabled, the shape is only moved so that its centre lies on
				// the anchor.
				if (!isTextObject) {
					n curAnchor = this.getOffsetAt(1.0D, 1.0D, null);
					shape.b(shape.a() + curAnchor.a() - shape.o(),
							shape.b() + curAnchor.b() - shape.p(),
							shape.d(), shape.c());
				}
			}
		} else if (angle != 0) {
			
			// The shape is first centred on the anchor, then rotated about its own centre. The
			// angle is in degrees and is converted to radians.
			n curAnchor = this.getOffsetAt(1.0D, 1.0D, null);
			shape.b(shape.a() + curAnchor.a() - shape.o(),
					shape.b() + curAnchor.b() - shape.p(),
					shape.d(), shape.c());

			
			com.android.a.a.d.a at = ShapeUtils.getTransformer();
			
			at.a(angle * Math.PI / 180.0D, shape.o(), shape.p());
			return at.a(shape);

		}
		return shape;
	
	}
	
	@Override
	public void setGroupIndex3(int groupIndex) {
		setOrder(groupIndex, false);
	}

	@Override
	public boolean isPendingUpdate() {
		return this.pendingUpdate;
	}

	@Override
	 public String getName() {
		 // A locked object recomputes its name on every call. Otherwise the first computed name is
		 // kept.
		 if (this.name == null || this.isLocked()) {
			int contentType = this.getContentType();
			String s;
			switch (contentType){
			case 0:
				s = "图片";
			    this.name = s;
			    break;
			case 1:
				// For content type 1, the text value takes priority. Next comes the name stored on
				// the frame, then a generic name derived from shapeType, which is written back to
				// the frame.
				this.label = this.getTextValue();
			    if (this.label != null && this.label.length() != 0) {
			        this.name = this.label;
			    } else if (this.getPaintBounds() != null) {
			        if ((this.name = this.getPaintBounds().getName()) == null) {
			           
			            this.name = ShapeFactory.getShapeName(this.fillMode); // piece 16 names slot 111 (fillMode) shapeType
			            this.getPaintBounds().setName(this.name);
			        }
			    } else {
			        s = " ";
			    	this.name = s;
			    }
			    break;
			case 2: 
				s = "艺术字";
			    this.name = s;
			    break;
			case 3: 
				s = "图表";
			    this.name = s;
			    break;
			case 5: 
			case 6: 
				s = "多媒体";
			    this.name = s;
			    break;
			case 7:
			 	if (this.isFixedSize()) {
                    s = MasterStrings.masterStyles;
                } else {
                    s = "文本框";
                }
			    this.name = s;
			    break;
			case 10: 
				s = "批注";
			    this.name = s;
			    break;
			case 12: 
				s = "多媒体";
			    this.name = s;
			    break;
			case 18: 
				s = "公文域";
			    this.name = s;
			    break;
			default: 
				s = "对象";
			    this.name = s;
			    break;
			}
		} 
		return this.name;
	}

	@Override
	public void setLayerIndex2(int layerIndex) {
		setBorderStyle(layerIndex, false);
	}

	@Override
	 public void setAutoFit(final boolean autoFit) {
	        // Acts only on a flippable, unrotated shape; the layout is marked dirty only on a real change.
	        if (this.isFlipped() && !this.isRotated()) {
	            if (this.isFlippedHorizontally() != autoFit) {
	                this.autoFitDone = true;
	                this.dirtyLayout = true;
	            }
	            this.setSharedAttrIndex2(this.attrSet.setInt(this.getAttrType(), this.getSharedAttrIndex(), -415, autoFit ? 1 : 0));
	        }
	    }

    // ------------------------------------------------------------------ attribute table keys
    // Each attribute group of a shape lives in its own table column (type code) at its own row.

    /** The column of the shape's line attributes. */
    public int getLineTableId() {
        return getTypeCodeC();
    }

    public int getLineAttrType() {
        return getTypeCodeC();
    }

    /** The row of the shape's line attributes in the line column. */
    public int getLineAttrIndex() {
        return attrY;
    }

    /** The column of the shape's fill attributes. */
    public int getFillTableId() {
        return getTypeCodeB();
    }

    /** The column of the shape's layout (auto shape) attributes, read at getCheckedState. */
    public int getAttrCategory() {
        return getTypeCodeF();
    }

    // ------------------------------------------------------------------ sheet anchor
    // A shape placed on a sheet remembers the workbook (by name), the sheet (by index) and the
    // view it was placed from, in its shape model.

    public void setAnchorText(String bookName) {
        ShapeModel m = getPaintBounds();
        if (m != null) {
            m.setAnchorText(bookName);
        }
    }

    public void setAnchorX(int sheetIndex) {
        ShapeModel m = getPaintBounds();
        if (m != null) {
            m.setAnchorX(sheetIndex);
        }
    }

    /** The sheet index the shape is anchored on, as setAnchorX keeps it in the model (-1: no model). */
    @Override
    public int getAnchorX() {
        ShapeModel m = getPaintBounds();
        return m != null ? m.getAnchorX() : -1; // choice: -1 when the shape has no model
    }

    public void setAnchorY(int viewId) {
        ShapeModel m = getPaintBounds();
        if (m != null) {
            m.setAnchorY(viewId);
        }
    }

    /** The view id the shape was placed from, as setAnchorY keeps it in the model (-1: no model). */
    @Override
    public int getAnchorY() {
        ShapeModel m = getPaintBounds();
        return m != null ? m.getAnchorY() : -1; // choice: -1 when the shape has no model
    }

    // ------------------------------------------------------------------ geometry model

    /** The geometry model of this shape, the same one getPaintBounds gives. */
    @Override
    public ShapeModel getShapeModel() {
        return getPaintBounds();
    }

    /** The line join used when the line attributes give none, from the geometry model. */
    public int getDefaultJoinType() {
        ShapeModel m = getPaintBounds();
        return m == null ? 0 : m.getDefaultJoin();
    }

    /** A path of the geometry model placed in this shape's space (rotation and group flips). */
    public ag toShape(com.android.a.a.d.i path) {
        return transform(path);
    }

    // ------------------------------------------------------------------ change state and editor

    private transient boolean changedFlag;
    private transient EditorController attachedEditor;

    /** Marks the shape as changed since it was last laid out and saved. */
    @Override
    public void setChanged(boolean changed) {
        this.changedFlag = changed;
    }

    public boolean isChanged() {
        return changedFlag;
    }

    /** Binds the shape to the editor that shows it. */
    @Override
    public void attachEditor(EditorController mediator) {
        this.attachedEditor = mediator;
    }

    public EditorController getAttachedEditor() {
        return attachedEditor;
    }

    /** The rotation of the object with the rotations of all its groups, in degrees. */
    public float getAbsoluteRotation(EditableObject obj) {
        return obj.getRotation();
    }

    // ------------------------------------------------------------------ moving the edges
    // The shape's box is (originX, originY) with the size (offsetX, offsetY); its geometry model
    // keeps the same frame. Moving an edge moves both.

    /**
     * Moves the left, top, right and bottom edges by the given deltas; equal deltas move the
     * shape, different ones resize it.
     */
    @Override
    public void moveBy(float dLeft, float dTop, float dRight, float dBottom, int mode) {
        ShapeModel m = getPaintBounds();
        if (m != null) {
            m.moveBy(dLeft, dTop, dRight, dBottom, mode);
        }
        originX += dLeft;
        originY += dTop;
        offsetX += dRight - dLeft;
        offsetY += dBottom - dTop;
        setDirty(true);
    }

    public void applyEdges(float dLeft, float dTop, float dRight, float dBottom, int mode) {
        moveBy(dLeft, dTop, dRight, dBottom, mode);
    }

    public void offsetBounds(float dLeft, float dTop, float dRight, float dBottom, int mode) {
        moveBy(dLeft, dTop, dRight, dBottom, mode);
    }

    /** Moves the edges while the shape is dragged. */
    public void dragBounds(float dLeft, float dTop, float dRight, float dBottom, int mode) {
        dragBy(dLeft, dTop, dRight, dBottom, mode);
    }

    /** Places the shape at (left, top) with the given width and height. */
    public void setEdges(float left, float top, float width, float height) {
        setBounds(left, top, left + width, top + height);
    }

    /** Moves the geometry model so that its middle lies at (cx, cy), and takes over its size. */
    private void recenterModel(ShapeModel so, float cx, float cy) {
        float w = Math.abs(so.getRight() - so.getLeft());
        float h = Math.abs(so.getBottom() - so.getTop());
        float dx = cx - (Math.min(so.getLeft(), so.getRight()) + w / 2.0F);
        float dy = cy - (Math.min(so.getTop(), so.getBottom()) + h / 2.0F);
        if (dx != 0.0F || dy != 0.0F) {
            so.moveBy(dx, dy, dx, dy, 0);
        }
        offsetX = w;
        offsetY = h;
        originX = cx - w / 2.0F;
        originY = cy - h / 2.0F;
    }

    /** The start and end points of a line shape, from its geometry model. */
    public float getX1() {
        return getPaintBounds().getX1();
    }

    public float getY1() {
        return getPaintBounds().getY1();
    }

    /** The stored origin of the frame, the smaller corner that setBounds keeps (see originX). */
    @Override
    public float getOriginX() {
        return originX;
    }

    /** The stored origin of the frame on the y axis (see getOriginX). */
    @Override
    public float getOriginY() {
        return originY;
    }

    public float getX2() {
        return getPaintBounds().getX2();
    }

    public float getY2() {
        return getPaintBounds().getY2();
    }

    /** Moves the edges while the selection is dragged (dragBy). */
    public void dragSelection(float dLeft, float dTop, float dRight, float dBottom, int mode) {
        dragBy(dLeft, dTop, dRight, dBottom, mode);
    }

    /** True when the shape was built while a document was being read. */
    protected boolean isImporting() {
        return importing;
    }

    /**
     * Gives the shape its own geometry model: the model is added to the record's model pool and
     * the shape names its new slot, so a copy no longer shares the model of its original.
     */
    public void setPaintBounds(ShapeModel model) {
        if (model != null) {
            this.typeCode = documentRef.addObject(ShapeModel.POOL, model);
        }
    }

    /** Draws the outline of the shape with the stroke and the paint, then puts both back. */
    private void drawStroked(q g, e_2 stroke, ag shape, aa paint) {
        if (shape == null) {
            return;
        }
        ah oldStroke = g.getStroke();
        aa oldPaint = g.getPaint();
        if (stroke != null) {
            g.setStroke(stroke);
        }
        g.setPaint(paint);
        g.draw(shape);
        g.setPaint(oldPaint);
        g.setStroke(oldStroke);
    }

    /** The width of the shape's frame, paired with getHeight. */
    public float getFrameWidth() {
        return getWidth();
    }

    // ------------------------------------------------------------------ values kept in others
    // Each setter writes the key its getter above reads.

    /** The anchor flag word set by setAnchor; 9 when none is stored. */
    public int getAnchor() {
        return getTopMargin();
    }

    public void setLinkIndex(int index) {
        others = CellRangeUtils.setIntKeep(others, 16021, index, false);
    }

    public void setLeftMargin(int margin) {
        others = CellRangeUtils.setIntKeep(others, 16031, margin, false);
    }

    public void setTopMargin(int margin) {
        others = CellRangeUtils.setIntKeep(others, 16032, margin, false);
    }

    public void setBottomMargin(int margin) {
        others = CellRangeUtils.setIntKeep(others, 16015, margin, false);
    }

    /** The slot of the shape's geometry model in the record's model pool (26). */
    public int getSharedAttrIndex2() {
        return typeCode;
    }

    // ------------------------------------------------------------------ position

    /**
     * The left edge: the stored origin, which is kept relative to the anchor, plus the anchor;
     * with rotated, the left edge of the box around the shape turned by its rotation.
     */
    private float computeLeft(boolean rotated) {
        float left = originX + (anchor != null ? (float) anchor.a() : 0.0F);
        if (rotated) {
            double a = Math.toRadians(getRotation());
            float w = (float) (Math.abs(offsetX * Math.cos(a)) + Math.abs(offsetY * Math.sin(a)));
            left += (offsetX - w) / 2.0F;
        }
        return left;
    }

    private float computeTop(boolean rotated) {
        float top = originY + (anchor != null ? (float) anchor.b() : 0.0F);
        if (rotated) {
            double a = Math.toRadians(getRotation());
            float h = (float) (Math.abs(offsetX * Math.sin(a)) + Math.abs(offsetY * Math.cos(a)));
            top += (offsetY - h) / 2.0F;
        }
        return top;
    }

    /**
     * The box around the rotated frame: it keeps the frame's centre, and its size is the span of
     * the turned frame (the rotated edges computeLeft and computeTop give).
     */
    @Override
    public p.b getRotatedBounds() {
        double a = Math.toRadians(getRotation());
        float w = (float) (Math.abs(offsetX * Math.cos(a)) + Math.abs(offsetY * Math.sin(a)));
        float h = (float) (Math.abs(offsetX * Math.sin(a)) + Math.abs(offsetY * Math.cos(a)));
        return new p.b(computeLeft(true), computeTop(true), w, h);
    }

    // ------------------------------------------------------------------ attribute columns
    // The columns (type codes) of the shape's attribute groups in the attribute table. Like
    // getAttrType, a placeholder shape keeps every group in the style column 201326602.

    /** The column of the fill attributes. */
    @Override
    public int getTypeCodeB() {
        return isPlaceholderShape() ? 201326602 : 268435479;
    }

    /** The column of the shadow attributes (read with ShadowHelper). */
    @Override
    public int getTypeCodeD() {
        return isPlaceholderShape() ? 201326602 : 268435480;
    }

    /** The column of the character format and text effect attributes. */
    @Override
    public int getTypeCodeE() {
        return isPlaceholderShape() ? 201326602 : 268435481;
    }

    /** The column of the layout (auto shape) attributes. */
    @Override
    public int getTypeCodeF() {
        // choice: 268435474, where adjustAfterOpen and applyAttrs make the attrD row (FileContext textId); 268435470 holds character runs
        return isPlaceholderShape() ? 201326602 : 268435474;
    }
    /** The column of the reflection row attrSlotE (key 183, table 268435528), read with EffectAttributes. */
    @Override
    public int getTypeCodeG() {
        return getFormulaType();
    }

    /** The bounds, normalised unless justCache (see getBounds3). */
    @Override
    public p.b getBounds(boolean justCache) {
        return getBounds3(justCache);
    }

    /** The union of this node's bounds and those of its org chart children on both sides. */
    @Override
    public p.b getSubtreeBounds() {
        p.b r = (p.b) getBounds(false).clone();
        EditableObject[][] sides = {getLeftChildren(), getRightChildren()};
        for (EditableObject[] side : sides) {
            if (side == null) {
                continue;
            }
            for (EditableObject child : side) {
                if (child != null && child != this) {
                    p.b c = child.getSubtreeBounds();
                    float x1 = Math.min(r.a, c.a);
                    float y1 = Math.min(r.b, c.b);
                    float x2 = Math.max(r.a + r.c, c.a + c.c);
                    float y2 = Math.max(r.b + r.d, c.b + c.d);
                    r.a = x1;
                    r.b = y1;
                    r.c = x2 - x1;
                    r.d = y2 - y1;
                }
            }
        }
        return r;
    }

    /** Moves this node and its org chart children on both sides by dx, dy. */
    @Override
    public void shiftBy(float dx, float dy) {
        moveBy(dx, dy, dx, dy, 0);
        EditableObject[][] sides = {getLeftChildren(), getRightChildren()};
        for (EditableObject[] side : sides) {
            if (side == null) {
                continue;
            }
            for (EditableObject child : side) {
                if (child != null && child != this) {
                    child.shiftBy(dx, dy);
                }
            }
        }
    }

    /** The shape this one is linked to (see getLinkedShape). */
    @Override
    public EditableObject getLinkedObject() {
        return getLinkedShape();
    }

    /** The child objects, one by one (see elements). */
    @Override
    public Enumeration<?> getChildEnumeration() {
        return elements();
    }

    /** Brings a stale layout up to date; true when it was stale. */
    @Override
    public boolean validate() {
        boolean stale = isDirty();
        if (stale) {
            refresh();
        }
        return stale;
    }

    @Override
    public int getId() {
        return attrT;
    }

    @Override
    public void setId(int id) {
        attrT = id;
    }

    /** Same as getId: the shape's index in object pool 49. */
    @Override
    public int getObjectId() {
        return getId();
    }

    /** The kind of object (shape, picture, chart...) given at construction. */
    @Override
    public int getObjectType() {
        return shapeType;
    }

    /** The preset geometry type of the shape model (see refreshShapeType). */
    @Override
    public int getShapeType() {
        return fillMode;
    }

    @Override
    public SolidObjectEditor getContent() {
        return getContentObject();
    }

    @Override
    public SolidObjectEditor getEditor() {
        return getContentObject();
    }

    @Override
    public SolidObjectEditor getSolidEditor() {
        return getContentObject();
    }

    @Override
    public SolidObjectEditor getSolidObject() {
        return getContentObject();
    }

    /** Sets the text body or embedded editor this shape holds. */
    @Override
    public void setContent(Object content) {
        setEditor((SolidObjectEditor) content);
    }

    @Override
    public float getX() {
        return getLeft();
    }

    @Override
    public float getY() {
        return getTop();
    }

    @Override
    public void setLocation(float x, float y) {
        setLeftTop(x, y);
    }

    @Override
    public ShapeObject getShapeObject() {
        return this;
    }

    @Override
    public EditableObject getParent() {
        return getParentObject();
    }

    @Override
    public void setParent(EditableObject parent) {
        this.parentObject = parent;
    }

    /** The group this shape belongs to, or null at the top level. */
    @Override
    public EditableObject getParentGroup() {
        return parentObject;
    }

    @Override
    public AttributeTable getAttributes() {
        return attrSet;
    }

    @Override
    public AttributeTable getAttributeTable() {
        return attrSet;
    }

    @Override
    public AttributeTable getAttributeSheet() {
        return attrSet;
    }

    @Override
    public DoorsRecord getRecord() {
        return documentRef;
    }

    @Override
    public DoorsRecord getSheet() {
        return documentRef;
    }

    /** The shape's geometry model, from pool 26. */
    @Override
    public ShapeModel getShapeData() {
        return getPaintBounds();
    }

    /** The shape's geometry model (from pool 26); its outline is getOutlineShape. */
    @Override
    public emo.elbow.ShapeObject getShape() {
        return (emo.elbow.ShapeObject) getPaintBounds();
    }

    /** The bounds as shown: rotated and moved by the anchor type (see getViewBounds). */
    @Override
    public p getBounds() {
        return getViewBounds();
    }

    /**
     * Bounds of one kind: 4 gives the box of the shape as shown (rotation included), used to union
     * the boxes of a selection; any other kind gives the normalised frame (see getBounds3).
     */
    @Override
    public p.b getBounds(int kind) {
        if (kind == 4) {
            p shown = getViewBounds();
            if (shown != null) {
                return new p.b((float) shown.getX(), (float) shown.getY(), (float) shown.getWidth(), (float) shown.getHeight());
            }
        }
        return getBounds(false);
    }

    /**
     * Brings the cached frame up to date with the shape model before a size or position is read,
     * and answers the model.
     */
    @Override
    public Object refreshLayout() {
        ensureModelSize();
        return getPaintBounds();
    }

    @Override
    public boolean isFlipH() {
        return isFlippedHorizontally();
    }

    @Override
    public boolean isFlipV() {
        return isFlippedVertically();
    }

    @Override
    public void setFillAttr(int index) {
        arrowType = index; // choice: the fill row of 268435479 (getLevelValue), as applyAttrs stores attrs[0] with setLayer where the twin ShapeRecordReader.applyDefaults stores the same default with setFillAttr
    }

    @Override
    public int getFillAttr() {
        return arrowType;
    }

    @Override
    public void setLineAttr(int index) {
        lineAttr = index;
    }

    /** The row of the shape's line attributes (see getLineAttrIndex). */
    @Override
    public int getLineIndex() {
        return getLineAttrIndex();
    }

    @Override
    public void setLineIndex(int index) {
        attrY = index;
    }

    /** Stores the value getFillIndex reads. */
    @Override
    public void setFillIndex(int index) {
        this.others = CellRangeUtils.setIntKeep(this.others, 32728, index, false);
    }

    @Override
    public void setObjectId(int id) {
        setId(id);
    }

    @Override
    public void setObjectType(int type) {
        shapeType = type;
    }

    /** The index of the shape model in pool 26. */
    @Override
    public int getTypeCode() {
        return typeCode;
    }

    @Override
    public EditableObject getGroup() {
        return getParentObject();
    }

    @Override
    public boolean isFlipVertical() {
        return isFlippedVertically();
    }

    /** Stores the value isLocked reads: 1 when locked. */
    @Override
    public void setLocked(boolean locked) {
        others = CellRangeUtils.setIntKeep(others, 16294, locked ? 1 : 0, false);
    }

    /** Whether this shape, used as a motion path, is placed relative to the animated shape. */
    private boolean relativePath;

    @Override
    public void setReversePath(boolean reverse) {
        setAnchorBit4(reverse); // the motion path's reverse flag is anchor bit 4: first-commit AnimationWriter writes spd -100000 when isMovable()
    }

    @Override
    public void setRelativePath(boolean relative) {
        this.relativePath = relative;
    }

    @Override
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    @Override
    public int getLineAttr() {
        return lineAttr;
    }

    @Override
    public boolean isVisible() {
        return !isHidden();
    }

    @Override
    public boolean isPlaceholder() {
        return isPlaceholderShape();
    }

    @Override
    public boolean isEditing() {
        return isEditingText();
    }

    /** The outline points of the shape model, or null without a model. */
    @Override
    public n[] getPoints() {
        ShapeModel model = getPaintBounds();
        return model == null ? null : model.getPoints();
    }

    @Override
    public boolean isFlipHorizontal() {
        return isFlippedHorizontally();
    }

    @Override
    public boolean isHorizontalFlip() {
        return isFlippedHorizontally();
    }

    @Override
    public boolean isVerticalFlip() {
        return isFlippedVertically();
    }

    @Override
    public int getID() {
        return getId();
    }

    @Override
    public void setID(int id) {
        setId(id);
    }

    @Override
    public void setSolidEditor(SolidObjectEditor editor) {
        setEditor(editor);
    }

    @Override
    public void setUserData(Object data) {
        userData = data;
    }

    /** The index of the child id array in pool 40, kept under 32729 (see setChildIds). */
    public int getChildIdsIndex() {
        return AttrKit.getInt(others, 32729);
    }

    /** The ids of the child shapes in pool 49, or null without children (see setChildIds). */
    @Override
    public int[] getChildIds() {
        int i = getChildIdsIndex();
        if (!AttrKit.isValid(i) || i == -1) {
            return null;
        }
        return (int[]) documentRef.getObject(40, i);
    }

    @Override
    public boolean hasChildren() {
        int[] ids = getChildIds();
        return ids != null && ids.length > 0;
    }

    @Override
    public CellState getCellState() {
        return owner;
    }

    @Override
    public void setEffectAttr(int index) {
        attrA = index; // choice: the 3-D row of 268435480 (getTopIndex), as the first-commit twin NoteReader stores ctx.getStyleId() with setOrderIndex where ShapeRecordReader.applyDefaults stores it with setEffectAttr
    }

    @Override
    public int getEffectAttr() {
        return attrA;
    }

    @Override
    public AttributeTable getAttrTable() {
        return attrSet;
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public LayoutInfo getLayoutInfo() {
        return asLayoutInfo();
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public n[] getConnectPoints() {
        // choice: ElbowConnector reads the start/end object's connection points as getPoints()[fromIndex], where ConnectorShape reads them through this member
        return getPoints();
    }

    @Override
    public EditableObject[] getChildObjects() {
        return childObjects;
    }

    @Override
    public float getShapeX() {
        return getLeft();
    }

    @Override
    public float getShapeY() {
        return getTop();
    }

    @Override
    public void setPosition(float x, float y) {
        setLeftTop(x, y);
    }

    @Override
    public boolean isFlippedHorizontal() {
        return isFlippedHorizontally();
    }

    @Override
    public boolean isFlippedVertical() {
        return isFlippedVertically();
    }

    @Override
    public boolean isTextEditing() {
        return isEditingText();
    }

    @Override
    public boolean isSuspended() {
        return suspended;
    }

    @Override
    public Object getUserData() {
        return userData;
    }

    @Override
    public int getArrowType() {
        return arrowType;
    }

    @Override
    public void setX(float x) {
        setLeftTop(x, getTop());
    }

    @Override
    public void setY(float y) {
        setLeftTop(getLeft(), y);
    }

    /** The top left corner of the shape. */
    @Override
    public n getLocation() {
        return new n.b(getLeft(), getTop());
    }

    @Override
    public Object getParentShape() {
        return parentObject;
    }

    /** The outermost group holding this shape, or the shape itself at the top level. */
    @Override
    public EditableObject getRoot() {
        EditableObject root = this;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    /** Stores the value getSourceIndex reads. */
    @Override
    public void setSourceIndex(int index) {
        others = AttrKit.setInt(others, 16429, index, false);
    }

    @Override
    public EditableObject[] getSelectedChildren() {
        return selectedChildren;
    }

    @Override
    public void setAngle(double angle) {
        setAngle((float) angle);
    }

    @Override
    public void setClipped(boolean clipped) {
        this.clipped = clipped;
    }

    @Override
    public boolean isCropped() {
        return cropped;
    }

    @Override
    public void setCropped(boolean cropped) {
        this.cropped = cropped;
    }

    @Override
    public boolean isAutoSize() {
        return autoSize;
    }

    @Override
    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    @Override
    public boolean isMirror() {
        return isMirrored();
    }

    @Override
    public void setMirror(boolean mirror) {
        setMirrored(mirror);
    }

    /** The aspect ratio lock as written to files: 1 locked, 0 free (held in lockedAspect). */
    @Override
    public int getLockAspectRatio() {
        return lockedAspect ? 1 : 0;
    }

    /** Sets the aspect ratio lock read by getLockAspectRatio (1 locks it). */
    @Override
    public void setLockAspectRatio(int flag) {
        lockedAspect = flag == 1; // choice: the unused lockedAspect field holds the file's lock-aspect flag
    }

    /** The value setAspectLocked stores. */
    @Override
    public boolean isAspectLocked() {
        return alwaysShow;
    }

    @Override
    public void setRecord(DoorsRecord record) {
        documentRef = record;
    }

    @Override
    public void setAttributeTable(AttributeTable table) {
        setHost(table);
    }

    /** The value isPlaceholderShape reads. */
    @Override
    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    /** The value isSelected reads. */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The shape's own id as written to the file, apart from its pool index (getId). */
    private int fileShapeId = -1;

    @Override
    public int getShapeId() {
        return fileShapeId;
    }

    @Override
    public void setShapeId(int id) {
        fileShapeId = id;
    }

    /** An object a caller attaches to the shape. */
    private transient Object tag;

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Set when the shape has changed since it was last saved. */
    private transient boolean modified;

    @Override
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    // ---- The rest of EditableObject: values kept on the shape, or read from its existing members. ----

    private transient int placeholderType;
    private transient int layoutHint;
    private transient int endRow;
    private transient int endColumn;
    private transient Object hyperlink;
    private transient EditableObject previous;
    private transient emo.pg.model.group.ShapeGroup2 container;
    private transient boolean inline;
    private transient int viewLevel;
    /** The font-size step level reached by TextUtils2.fitFontSize (0: the text's own sizes). */
    private transient int fitLevel;

    public int getFitLevel() {
        return this.fitLevel;
    }

    public void setFitLevel(int level) {
        this.fitLevel = level;
    }
    private transient emo.ss.formula.ref.CellReference cellReference;
    private transient app.table.action.TextEditor textEditor;
    private transient int shadowColorValue;
    private transient boolean flagH;
    private transient int updateState;
    private transient emo.api.control.ContentBox linkContent;
    private transient int[] rightIds;
    private transient Object toolbox;
    private transient int[] leftIds;
    private transient int placeholderIndex;
    private transient Object attrKit;
    private transient int ownerType;
    private transient int partIndex;
    private transient int backIndex;
    private transient int shadowOffsetType;
    private transient int placeholderGroup;
    private transient int placement;
    private transient int[] flagsValue;
    private transient boolean textBox;
    private transient int status;
    private transient int refIndex;
    private transient boolean hasText;
    /** The edges of a shape inside a chart, as fractions of the chart's size (setRelativeLeft ...). */
    private transient float relativeLeft;
    private transient float relativeTop;
    private transient float relativeRight;
    private transient float relativeBottom;
    private transient int startPosition;
    private transient int endPosition;
    private transient boolean groupPainting;
    private transient byte selectState;
    private transient int editState;
    private transient boolean notifying;
    private transient int fillColorValue;
    private transient boolean comment;
    private transient boolean organizationNode;
    private transient boolean shadowCustomized;
    private transient boolean inlineFrame;
    private transient int horizontalRef;
    private transient int verticalRef;
    private transient int shadowOffsetIndex;
    private transient int shadowBlurType;
    private transient int shadowBlurIndex;
    private transient int arrowIndex;
    private transient int arrowSizeIndex;
    private transient boolean editFinished;
    private transient int styleTypeValue;
    private transient int sheetId;
    private transient int textWrap;
    private transient int textAlign;
    private transient boolean sizeLocked;
    private transient emo.book.attr.style.StyleData textStyle;
    private transient int orientation;
    private transient int spacing;
    private transient emo.editor.effect.Effect effect;
    private transient int cellColumn;
    private transient int cellRow;
    private transient int preEdge;
    private transient int changeFlag;
    private transient n reference;
    private transient int changeType;
    private transient boolean drawFlag;
    private transient boolean updateFlag;
    private transient int fitFontSize;
    private transient boolean connector;
    private transient int printFlag = 1; // a shape prints with the sheet unless a reader stores 0 (fPrintsWithSheet defaults to true)
    private transient String author;
    private transient boolean needsResize;
    private transient int lineColorValue;
    private transient emo.editor.control.SolidObjectEditor contentEditor;
    private transient int verticalAlign;
    private transient emo.pg.animatic.Animation animationValue;
    private transient byte[] bytes;
    private transient String[] names;
    private transient boolean filled;
    private transient boolean behindText;
    private transient boolean keepRatio;
    private transient boolean fixedSize;
    private transient boolean positionLocked;
    private transient app.doors.DoorsRecord sheet;
    private transient int colorIndex;
    private transient float minWidth;
    private transient float minHeight;
    private transient int version;
    private transient Object style;
    private transient float fontSize;
    private transient int imageIndex;
    private transient Object lineWidthKey;
    private transient float lineWeight;
    private transient int lineStart;
    private transient boolean lineStartSize;
    private transient boolean lineEndSize;
    private transient int depthAttr;
    private transient int nextEdge;
    private transient Object drawColor;
    private transient int textFormatIndex;
    private transient int layoutFormatIndex;
    private transient Object attrLib;
    private transient boolean embeddedFrame;
    private transient int stateCode;
    private transient int attrState;
    private transient boolean othersChanged;
    private transient boolean attributesChanged;
    private transient int extraFlags;
    private transient boolean editableInField;
    private transient boolean keepColor;
    private transient boolean noColor;
    private transient boolean paraMarkHidden;
    private transient int placeholderVariant;
    private transient boolean refresh;
    private transient int linkRefValue = Integer.MAX_VALUE; // choice: unset until given, the "no value" mark CellRangeUtils.isValid rejects
    private transient Object styleAttrKit;
    private transient Object pathShape;
    private transient int commentIndex;
    private transient boolean autoFitEnabled;
    private transient boolean selectedState;
    private transient boolean wordWrap;
    private transient boolean verticalText;
    private transient boolean textEditable;
    private transient int fillPattern;
    private transient boolean showFocus;
    private transient byte flipState;
    private transient emo.book.attr.style.StyleData styleData;
    private transient emo.system.link.model.LinkInfo linkInfoValue;
    private transient float scale;
    private transient int transparency;
    private transient int[] colors;
    private transient boolean showBorder;
    private transient boolean showFill;
    private transient int connectType;
    private transient int startConnection;
    private transient boolean autoShrink;
    private transient int endConnection;
    private transient boolean autoGrow;
    private transient int textIndent;
    private transient int libraryIndex;
    private transient int margin;
    private transient boolean needRepaint;
    private transient int canvasId;
    private transient boolean animated;
    private transient boolean canvas;
    private transient byte wrapSide;
    private transient emo.drawing.model.ShapeModel textData;
    private transient float scaleX;
    private transient float scaleY;
    private transient int[] indexes;
    private transient byte coordinateMode;
    private transient int lineAlpha;
    private transient int sortIndex;
    private transient emo.base.ObjectState oldState;
    private transient boolean master;
    private transient int columnSpacing;
    private transient int rowSpacing;
    private transient int borderColorValue;
    private transient int borderWidth;
    private transient byte alignType;
    private transient com.android.a.a.d.p.b clipPathValue;
    private transient int horizontalIndex;
    private transient int verticalIndex;
    private transient emo.editor.control.EditableObject original;
    private transient int mediaType;
    private transient int[] styleIndexes;
    private transient boolean defaultValue;
    private transient int cropType;
    private transient boolean header;
    private transient boolean footer;
    private transient boolean background;
    private transient boolean transparent;
    private transient boolean newValue;
    private transient int protectType;
    private transient int lockType;
    private transient String linkedText;

    /** The children on one side of this shape: left of its centre, or at or right of it. */
    private EditableObject[] childrenSide(boolean left) {
        EditableObject[] all = getChildren();
        if (all == null) {
            return new EditableObject[0];
        }
        float mid = getLeft() + getWidth() / 2;
        ArrayList<EditableObject> side = new ArrayList<EditableObject>();
        for (EditableObject c : all) {
            if (c != null && (c.getX() + c.getWidth() / 2 < mid) == left) {
                side.add(c);
            }
        }
        return side.toArray(new EditableObject[side.size()]);
    }

    /** The kind of object (shape, picture, chart, group...) given at construction. */
    @Override
    public int getType() {
        return shapeType;
    }

    /** Sets the rotation in degrees. */
    @Override
    public void setRotation(int rotation) {
        setAngle((float) rotation);
        setRotation((double) rotation);
    }

    @Override
    public int getPlaceholderType() {
        return placeholderType;
    }

    /** Sets the text insets (the padding of the text body inside the frame). */
    @Override
    public void setInsets(float left, float top, float right, float bottom) {
        setInsetLeft(left);
        setInsetTop(top);
        setInsetRight(right);
        others = CellRangeUtils.setFloatKeep(others, 16315, bottom, false);
    }

    @Override
    public int getKind() {
        return shapeType;
    }

    /** The connector shapes glued to this shape. */
    @Override
    public emo.editor.control.EditableObject[] getConnectors() {
        return getConnectedObjects();
    }

    @Override
    public void setSize(float width, float height) {
        setEdges(getLeft(), getTop(), width, height);
    }

    /** The frame of the shape: left, top, width and height. */
    @Override
    public ShapeModel getGeometry() {
        return getPaintBounds();
    }

    /** The shape's frame: its left, top, width and height. */
    private com.android.a.a.d.p getFrameRect() {
        return new p.b(getLeft(), getTop(), getWidth(), getHeight());
    }

    /** Gives the shape the geometry model (see setShapeData). */
    public void setGeometry(ShapeModel model) {
        setShapeData(model);
    }

    /** Moves the shape; the flag asks for the view to be refreshed. */
    @Override
    public void setShapeLocation(float arg0, float arg1, boolean arg2) {
        setLocation(arg0, arg1, arg2);
    }

    @Override
    public int getLinkType() {
        return getLeftInset(); // key 16023, as setSpType writes it
    }

    /** True unless the text runs right to left (direction 1). */
    @Override
    public boolean isLeftToRight() {
        return getTextDirection() != 1;
    }

    /** True when the shape runs right to left (text direction 1, the reverse of isLeftToRight). */
    @Override
    public boolean isRightToLeft() {
        return getTextDirection() == 1;
    }

    @Override
    public DoorsRecord getDocument() {
        return documentRef;
    }

    @Override
    public int getTypeCodeC() {
        // choice: 268435483, where applyAttrs and FileContext make the line row (setLineIndex, widthId) and getScriptType points; 268435478 holds cell borders
        return isPlaceholderShape() ? 201326602 : 268435483;
    }

    @Override
    public int getEndRow() {
        return endRow;
    }

    @Override
    public int getIndex() {
        return getId();
    }

    @Override
    public void setShadowIndex(int arg0) {
        attrB = arg0; // choice: the shadow row getBottomIndex reads (ThreeDEffects stores its CharAttrs change of that row here)
    }

    @Override
    public void setState(int arg0) {
        fillMode = arg0;
    }

    /** Selects or deselects the shape in the given view. */
    @Override
    public void setSelected(emo.editor.control.ViewController arg0, boolean arg1) {
        setSelected(arg1);
        activate(arg0, arg1);
    }

    @Override
    public int getRole() {
        return getPlaceholderType();
    }

    /** The children that follow the selected one (organisation chart branches). */
    @Override
    public emo.editor.control.EditableObject[] getRightChildren() {
        return childrenSide(false);
    }

    @Override
    public int getLineColorIndex() {
        return getAuxType();
    }

    @Override
    public int getTextLayout() {
        return getTypeCodeF(); // choice: the text box column that readBodyProperties and ShapeWriter.writeBodyPr pass with the attrD row; TextObject reads the insets, anchor, wrap and flow with (getTextFormat, getTextLayout, getTextMargins)
    }

    @Override
    public int getShadowColor() {
        return shadowColorValue;
    }

    @Override
    public app.doors.AttributeTable getTextFormat() {
        return attrSet;
    }

    @Override
    public int getShapeIndex() {
        return shapeIndex;
    }

    @Override
    public int getTextMargins() {
        return getCheckedState(); // choice: the text box row attrD, which setTextFormat stores
    }

    /** The children before the selected one (organisation chart branches). */
    @Override
    public emo.editor.control.EditableObject[] getLeftChildren() {
        return childrenSide(true);
    }

    @Override
    public void setShadowAttr(int arg0) {
        attrB = arg0; // choice: the shadow row, as setShadowIndex
    }

    @Override
    public int getSubType() {
        return auxType;
    }

    @Override
    public int getShadowIndex() {
        return attrB; // choice: the shadow row setShadowIndex writes
    }

    @Override
    public int getLineType() {
        return getLineAttrType();
    }

    @Override
    public int getShadowAttr() {
        return attrB; // choice: the shadow row, as getBottomIndex
    }

    @Override
    public int getEndColumn() {
        return endColumn;
    }

    @Override
    public int getAttributeIndex() {
        // choice: the text box row (attrD): the first-commit callers pass it with getAttributeType to the
        // ChartAttributes text box keys (WPShapeView autoAdapt/direction, AnimaticController insets,
        // StreamWriter tint/layout) and StreamWriter tests it > 0 for a text box (content type 7)
        return getCheckedState();
    }

    @Override
    public void setPlaceholderType(int arg0) {
        this.placeholderType = arg0;
    }

    @Override
    public int getLayoutHint() {
        return layoutHint;
    }

    @Override
    public void setLayoutHint(int hint) {
        this.layoutHint = hint;
    }

    /** The group that holds this shape, or null at the top level. */
    @Override
    public EditableObject getContainer() {
        return parentObject;
    }

    @Override
    public app.doors.AttributeTable getAttrSheet() {
        return attrSet;
    }


    @Override
    public void setObjectKind(int arg0) {
        shapeType = arg0;
    }

    @Override
    public EditableObject getNext() {
        return getNextShape();
    }

    @Override
    public void setEndRow(int row) {
        this.endRow = row;
    }

    @Override
    public emo.editor.control.EditableObject[] getElements() {
        return getChildren();
    }

    @Override
    public int getAnchorColumn() {
        return getStartColumn();
    }

    @Override
    public Object getHyperlink() {
        return hyperlink;
    }

    @Override
    public int getRecordIndex() {
        return getId();
    }

    @Override
    public Object getObject() {
        return getContentObject();
    }

    @Override
    public int getLayerIndex() {
        return layerIndex;
    }

    @Override
    public int getObjectIndex() {
        return getId();
    }

    @Override
    public int getFillAttrIndex() {
        return getLevel(); // choice: the fill row (arrowType), as first-commit piece 7 pairs it with getFillAttrType where the twin piece 5:684 passes getLevel
    }

    @Override
    public void setLinkedContent(emo.editor.control.SolidObjectEditor arg0) {
        bindContent(arg0);
    }

    /** The text boxes linked in a chain with this one. */
    @Override
    public emo.editor.control.EditableObject[] getBoundTextBoxes() {
        EditableObject[] all = getChildren();
        return all == null ? new EditableObject[0] : all;
    }

    @Override
    public int getCharIndex() {
        return charIndex;
    }

    @Override
    public int getLayoutMode() {
        return getZOrder2(); // key 16436, where OrgChartEditor.insertNode stores the mode (setDirection)
    }

    @Override
    public int getAnchorRow() {
        return getStartRow();
    }

    @Override
    public emo.editor.control.EditableObject getPrevious() {
        return previous;
    }

    @Override
    public emo.editor.control.EditableObject[] getSubShapes() {
        return getChildren();
    }

    @Override
    public void setStartRow(int row) {
        // Stored under 16008 of others, where getStartRow reads it.
        others = CellRangeUtils.setIntKeep(others, 16008, row, false);
        topIndex = row;
        rowIndex = row;
    }

    @Override
    public void setUpdateEnabled(boolean arg0) {
        suspended = !arg0;
    }

    @Override
    public int getHostType() {
        return getContentType();
    }

    @Override
    public void setFlipV(boolean arg0) {
        setFlipVertical(arg0);
    }

    @Override
    public FillPainter getFillPainter() {
        return getListenerSet();
    }

    @Override
    public int getFillType() {
        return fillMode;
    }

    @Override
    public void setParentId(int id) {
        this.layerOrder = id; // joined: the value OrgChartEditor reads back with getSlot (first commit 309/333, 400/2511)
    }

    @Override
    public int getHiddenState() {
        return isHidden() ? 1 : 0;
    }

    @Override
    public boolean isFlagH() {
        return isFlippedHorizontally();
    }

    @Override
    public boolean isFlagI() {
        return isFlippedVertically();
    }

    @Override
    public int getShapeKind() {
        return getShapeType();
    }

    @Override
    public int getTextAttrIndex() {
        // choice: the text box row attrD: the first-commit callers read text box keys here (WPShapeMediator, ShapeWriter
        // bodyPr, ShapeExporter insets with getTypeCodeF, ElementLoader); textAttr stays the character row (getCharAttr)
        return getCheckedState();
    }

    @Override
    public void setFlipH(boolean arg0) {
        setFlipHorizontal(arg0);
    }

    @Override
    public com.android.a.a.d.p.b getPath() {
        return getPath(getShapeType());
    }

    @Override
    public boolean isInline() {
        return inline;
    }

    @Override
    public int[] getLinkedIds() {
        return getChildIds();
    }

    @Override
    public void updateBounds() {
        resetBounds();
        refreshBounds(attachedEditor);
    }

    @Override
    public void setUpdateState(int state) {
        this.updateState = state;
    }

    @Override
    public void setIndex(int index) {
        setId(index);
    }

    @Override
    public int getCharAttr() {
        return textAttr;
    }

    @Override
    public float getFloatAttr() {
        return getScaleValue();
    }

    @Override
    public Object getModel() {
        return getShapeModel();
    }

    @Override
    public int getGapWidth() {
        // The hide state: 1 for a hidden shape (stored under 16357, see isHidden), else 0.
        return hidden || isHidden() ? 1 : 0;
    }

    @Override
    public void setNext(emo.editor.control.EditableObject arg0) {
        others = CellRangeUtils.setIntKeep(others, 16439, arg0 == null ? -1 : arg0.getId(), false);
    }

    @Override
    public void setLinkContent(emo.api.control.ContentBox arg0) {
        this.linkContent = arg0;
    }

    @Override
    public void setCharAttr(int arg0) {
        textAttr = arg0;
    }

    @Override
    public void setStartIndex(int index) {
        // Stored under 16003 of others, where getStartIndex reads it (as setStartColumn does for 16007).
        others = CellRangeUtils.setIntKeep(others, 16003, index, false);
        childIdsCache = index;
        startIndex = index;
    }

    @Override
    public void setEndIndex(int index) {
        // Stored under 16004 of others, where getEndIndex reads it.
        others = CellRangeUtils.setIntKeep(others, 16004, index, false);
        pathIdx = index;
        endIndex = index;
    }

    @Override
    public void setStartColumn(int column) {
        // Stored under 16007 of others, where getStartColumn reads it.
        others = CellRangeUtils.setIntKeep(others, 16007, column, false);
        rightIndex = column;
        columnIndex = column;
    }

    @Override
    public int getLayer() {
        return layerIndex;
    }

    @Override
    public Object getData() {
        return getUserData();
    }

    @Override
    public boolean isFilled() {
        return fillMode != 0;
    }

    @Override
    public Object getDelegate() {
        return getContentObject();
    }

    @Override
    public int[] getRightIds() {
        return rightIds;
    }

    @Override
    public Object getPicture() {
        return image;
    }

    @Override
    public void setPrevious(emo.editor.control.EditableObject arg0) {
        previous = arg0;
    }

    @Override
    public void setActive(emo.editor.control.ViewController view, boolean active) {
        activate(view, active);
        this.active = active;
    }

    @Override
    public void setGroupId(int id) {
        groupIndex = id;
    }

    @Override
    public void addChild(emo.editor.control.EditableObject child) {
        addChildShape(child);
    }

    @Override
    public com.android.a.a.ag getShape(boolean rotate) {
        return getRotatedShape(rotate);
    }

    @Override
    public boolean isTableText() {
        return getContentType() == 14;
    }

    @Override
    public Object getToolbox() {
        return toolbox;
    }

    @Override
    public int[] getLeftIds() {
        return leftIds;
    }

    @Override
    public int getEffectIndex() {
        return attrA;
    }

    @Override
    public int getPlaceholderIndex() {
        return placeholderIndex;
    }

    @Override
    public Object getTextObject() {
        return getContentObject();
    }

    @Override
    public int getFillAttrType() {
        return getTypeCodeB();
    }

    @Override
    public int[] getAdjustValues() {
        return getPointArray();
    }

    @Override
    public void setLinkType(int type) {
        setSpType(type);
    }

    @Override
    public void setView(emo.editor.control.ViewController view, boolean update) {
        activate(view, true);
        if (update) {
        refreshBounds(attachedEditor);
        }
    }

    @Override
    public com.android.a.a.d.p.b getOutline() {
        return getBounds(false);
    }

    @Override
    public boolean isDeleted() {
        return disposed;
    }

    @Override
    public Object getAttrKit() {
        return attrKit;
    }

    @Override
    public void setContainer(emo.pg.model.group.ShapeGroup2 arg0) {
        container = arg0;
    }

    @Override
    public emo.pg.model.group.ShapeGroup2 getController() {
        return container;
    }

    @Override
    public int getOwnerId() {
        return parentObject == null ? -1 : parentObject.getId();
    }

    @Override
    public Object getGroupParent() {
        return getParentGroup();
    }

    @Override
    public int getContentId() {
        return contentIndex;
    }

    @Override
    public void setRightIds(int[] arg0) {
        this.rightIds = arg0;
    }

    @Override
    public void setOwnerType(int arg0) {
        this.ownerType = arg0;
    }

    @Override
    public int getShapeWidth() {
        return Math.round(getWidth());
    }

    @Override
    public void adjustBounds(float arg0, float arg1, float arg2, float arg3, int arg4) {
        moveBy(arg0, arg1, arg2, arg3, arg4);
    }

    @Override
    public int getFillColorIndex() {
        return getLevelValue();
    }

    @Override
    public void setController(emo.editor.control.EditorController arg0) {
        attachEditor(arg0);
    }

    @Override
    public int getTextAttrKind() {
        // choice: the text box column: WPShapeMediator (layout, mode, visible, box, offset, spacing) and
        // ShapeUtil (direction, with getTextAttr) pass it with the text box row, which this class reads at getTypeCodeF
        return getTypeCodeF();
    }

    @Override
    public void setEndColumn(int column) {
        this.endColumn = column;
    }

    @Override
    public int getChangeState() {
        return isChanged() ? 1 : 0;
    }

    @Override
    public void setFlipHorizontal(boolean flip) {
        // stored where isFlipHorizontal and getFlipState read it (key -415, as the first-commit setAutoFit writes it)
        if (isFlippedHorizontally() != flip) { autoFitDone = true; dirtyLayout = true; }
        setSharedAttrIndex2(this.attrSet.setInt(getAttrType(), getSharedAttrIndex(), -415, flip ? 1 : 0));
    }

    @Override
    public void setFlipVertical(boolean flip) {
        if (isFlippedVertically() != flip) { autoFitDone = true; dirtyLayout = true; }
        setSharedAttrIndex2(this.attrSet.setInt(getAttrType(), getSharedAttrIndex(), -416, flip ? 1 : 0));
    }

    @Override
    public void setInline(boolean inline) {
        this.inline = inline;
    }

    @Override
    public long getOffset() {
        return getOldOffset();
    }

    @Override
    public boolean isChartObject() {
        return getContentType() == 3;
    }

    @Override
    public boolean isPicture() {
        return getContentType() == 2;
    }

    @Override
    public boolean isPinned() {
        return pinned;
    }

    @Override
    public SolidObjectEditor getLinkedContent() {
        return getContentObject();
    }

    @Override
    public int getLinkState() {
        return getLinkIndex() == -1 ? 0 : 1;
    }

    @Override
    public int getPartIndex() {
        return partIndex;
    }

    @Override
    public int getBackIndex() {
        // The column of the shape's fill (background) attributes.
        return getFillTableId();
    }

    @Override
    public int getLeftCount() {
        return childrenSide(true).length;
    }

    @Override
    public int getRightCount() {
        return childrenSide(false).length;
    }

    @Override
    public int getShadowOffsetType() {
        // The shadow attributes, offsets included, are kept in the shadow column.
        return getShadowAttrType();
    }

    @Override
    public void setShapeIndex(int arg0) {
        shapeIndex = arg0;
    }

    @Override
    public int getPlaceholderGroup() {
        return placeholderGroup;
    }

    @Override
    public void setPlaceholderIndex(int arg0) {
        this.placeholderIndex = arg0;
    }

    @Override
    public int getTextType() {
        // choice: the text box column: AnimaticController reads isEnabled here with getTextAttr (the text box row),
        // as this class does at (getTypeCodeF(), getCheckedState()); ShapeLayoutAction moves the text attributes in it
        return getTypeCodeF();
    }

    @Override
    public int getLineStyleIndex() {
        return getLineAttrIndex();
    }

    @Override
    public int getIndexValue() {
        return alignment;
    }

    @Override
    public void detachFrom(emo.editor.control.EditorController arg0) {
        if (attachedEditor == arg0) {
        attachEditor(null);
        }
    }

    @Override
    public int getPlacement() {
        return placement;
    }

    @Override
    public void setAttrIndex(int arg0) {
        // choice: OrgChartEditor stores here the row ChartAttributes changed at (getTypeCodeF, getCheckedState) and reads
        // getCheckedState again for the next change, so the row goes to attrD as the other stores of that row (setGroupIndex)
        setGroupIndex(arg0);
    }

    @Override
    public float getEndX() {
        return getX2();
    }

    @Override
    public float getEndY() {
        return getY2();
    }

    @Override
    public int getChartType() {
        return auxType;
    }

    @Override
    public void setTextIndex(int arg0) {
        this.others = CellRangeUtils.setIntKeep(this.others, 16446, arg0, false);
    }

    /** Bit 1: flipped horizontally, bit 2: vertically. */
    @Override
    public byte getFlipState() {
        return (byte) ((isFlippedHorizontally() ? 1 : 0) | (isFlippedVertically() ? 2 : 0));
    }

    @Override
    public void setLocation(float x, float y, boolean update) {
        shiftBy(x - getLeft(), y - getTop());
        if (update) {
        refreshBounds(attachedEditor);
        }
    }

    @Override
    public int getGroupId() {
        return groupIndex;
    }

    @Override
    public void setLinkId(int id) {
        setLinkIndex(id);
    }

    @Override
    public int[] getFlags() {
        return flagsValue;
    }

    @Override
    public boolean hasText() {
        return hasContent();
    }

    @Override
    public boolean isTextBox() {
        return textBox;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean hasGraphic() {
        return image != null || getContentType() == 2;
    }

    @Override
    public int getOutlineIndex() {
        return outlineIndex;
    }

    @Override
    public int getAttributeKey() {
        return getCheckedState();
    }

    @Override
    public void setPlaceholderGroup(int arg0) {
        this.placeholderGroup = arg0;
    }

    @Override
    public void setRefIndex(int arg0) {
        this.refIndex = arg0;
    }

    @Override
    public int getRefIndex() {
        return refIndex;
    }

    @Override
    public int getShapeHeight() {
        return Math.round(getHeight());
    }

    @Override
    public void setObjectIndex(int arg0) {
        setId(arg0);
    }

    @Override
    public boolean isReadOnly() {
        return isLocked();
    }

    @Override
    public com.android.a.a.d.p getShapeBounds() {
        return getFrameRect();
    }

    @Override
    public void setExtentX(float extent) {
        setEndXOffset(extent); // joined: the end-cell offset (first-commit setEndOffsetX/getEndOffsetX pair)
    }

    @Override
    public void setExtentY(float extent) {
        setEndYOffset(extent);
    }

    @Override
    public com.android.a.a.g getColor() {
        return fillColor;
    }

    @Override
    public void setShapeType(int type) {
        setShapeType(type, false);
    }

    @Override
    public void paint(com.android.a.a.p g, double zoomX, double zoomY, com.android.a.a.d.n offset, boolean selected, boolean clip, int mode, int layer) {
        draw(g, zoomX, zoomY, offset, selected, clip, mode, layer);
    }

    @Override
    public int getZOrder() {
        return zOrderIndex; // joined: setZOrder stores zOrderIndex (setTarget copies it through this pair)
    }

    @Override
    public boolean isPrintable() {
        return isVisibleOnly(); // choice: setPrintable stores key 16567 inverted, which isVisibleOnly reads
    }

    @Override
    public void setHasText(boolean hasText) {
        this.hasText = hasText;
    }

    @Override
    public void attach(emo.editor.control.EditorController mediator) {
        attachEditor(mediator);
    }

    @Override
    public Object getValue() {
        return getTarget(); // choice: setValue stores through setTarget
    }

    /** The column of the line width (the line column, getLineAttrType); getLineAttrIndex is its row. */
    @Override
    public int getLineWidthIndex() {
        return getLineAttrType();
    }

    @Override
    public boolean isLinked() {
        return getLinkIndex() != -1;
    }

    @Override
    public float[] getAdjustments() {
        return adjustValues;
    }

    @Override
    public int getStartPosition() {
        return startPosition;
    }

    @Override
    public int getEndPosition() {
        return endPosition;
    }

    @Override
    public void setTextBox(boolean textBox) {
        this.textBox = textBox;
    }

    @Override
    public void setPinned(boolean pinned) {
        setPinnedState(pinned);
    }

    @Override
    public int getViewLevel() {
        return viewLevel;
    }

    @Override
    public void setViewLevel(int arg0, boolean arg1) {
        viewLevel = arg0;
        if (arg1) {
        markDirty();
        }
    }

    @Override
    public void setGroupPainting(boolean arg0) {
        this.groupPainting = arg0;
    }

    /** The shape origin in view coordinates at the given zoom. */
    @Override
    public com.android.a.a.d.n getPoint(double arg0, double arg1, Object arg2) {
        return getOffsetAt(arg0, arg1, arg2 instanceof n ? (n) arg2 : null);
    }

    @Override
    public void setSelectState(byte arg0) {
        this.selectState = arg0;
    }

    @Override
    public int getArrowSizeType() {
        return arrowType;
    }

    @Override
    public int getOutlineType() {
        return getLineAttrType();
    }

    @Override
    public void setAdjusting(boolean arg0) {
        dirty = arg0;
    }

    @Override
    public void setPreview(boolean arg0) {
        previewMode = arg0;
    }

    @Override
    public Object getLayoutAttributes() {
        return attrSet;
    }

    @Override
    public Object getTextAttributes() {
        return attrSet;
    }

    /** Moves the text margins by the given deltas and answers the new frame. */
    @Override
    public Object adjustTextMargins(float arg0, float arg1, float arg2, float arg3, int arg4) {
        setInsets(getPadLeft() + arg0, getPadTop() + arg1, getPadRight() + arg2, getPadBottom() + arg3);
        return getBounds(false);
    }

    @Override
    public int getLineSheet() {
        return getLineTableId();
    }

    @Override
    public int getEditState() {
        return editState;
    }

    @Override
    public void setActive(boolean arg0) {
        active = arg0;
    }

    @Override
    public void setLeftIds(int[] arg0) {
        this.leftIds = arg0;
    }

    @Override
    public int baseline() {
        return Math.round(getBaseline());
    }

    @Override
    public void setNotifying(boolean arg0) {
        this.notifying = arg0;
    }

    @Override
    public void bindView(emo.editor.control.ViewController arg0, boolean arg1) {
        activate(arg0, arg1);
    }

    @Override
    public void setShapeAttributes(int[] arg0) {
        setExtraAttrs(arg0); // the seven placeholder attribute rows
    }

    @Override
    public int getCategory() {
        return getAttrCategory();
    }

    @Override
    public float getExtentX() {
        return getEndXOffset();
    }

    @Override
    public float getExtentY() {
        return getEndYOffset();
    }

    @Override
    public int getRenderMode() {
        return getMode();
    }

    @Override
    public boolean isFloating() {
        return floating;
    }

    @Override
    public void setFloating(boolean floating) {
        this.floating = floating;
    }

    @Override
    public void setEditState(int state) {
        this.editState = state;
    }

    @Override
    public void recalc() {
        resetBounds();
        ensureModelSize();
    }

    @Override
    public int getFillColor() {
        return fillColorValue;
    }

    @Override
    public com.android.a.a.ag transformShape(com.android.a.a.ag shape) {
        return transform(shape);
    }

    @Override
    public void paint(com.android.a.a.p g, double zoomX, double zoomY, com.android.a.a.d.n offset) {
        draw(g, zoomX, zoomY, offset);
    }

    @Override
    public void paint(com.android.a.a.p g, double zoomX, double zoomY, com.android.a.a.d.n offset, boolean selected, boolean clip, int mode, int layer, boolean print) {
        draw(g, zoomX, zoomY, offset, selected, clip, mode, layer, print);
    }

    @Override
    public void paint(com.android.a.a.p g, double zoomX, double zoomY, com.android.a.a.d.n offset, boolean selected, boolean clip, int mode, boolean print, boolean drawAbsorb) {
        draw(g, zoomX, zoomY, offset, selected, mode, clip);
    }

    /** Sets or clears one bit of the state flags. */
    @Override
    public void setFlag(int flag, boolean value) {
        stateFlags = value ? (stateFlags | flag) : (stateFlags & ~flag);
    }

    @Override
    public boolean isComment() {
        return comment;
    }

    @Override
    public boolean isOrganizationNode() {
        return organizationNode;
    }

    @Override
    public boolean isInkObject() {
        return inkPath != null;
    }

    @Override
    public void setStartPosition(int position) {
        this.startPosition = position;
    }

    @Override
    public void setEndPosition(int position) {
        this.endPosition = position;
    }

    @Override
    public boolean isFormattable() {
        return !isLocked();
    }

    @Override
    public void setShadowCustomized(boolean arg0) {
        this.shadowCustomized = arg0;
    }

    @Override
    public int getChartIndex() {
        return contentIndex;
    }

    @Override
    public boolean isInlineFrame() {
        return inlineFrame;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public int getHorizontalRef() {
        return horizontalRef;
    }

    @Override
    public int getVerticalRef() {
        return verticalRef;
    }

    @Override
    public int getShadowOffsetIndex() {
        return shadowOffsetIndex;
    }

    @Override
    public int getShadowBlurType() {
        // The shadow attributes, blur included, are kept in the shadow column.
        return getShadowAttrType();
    }

    @Override
    public int getShadowBlurIndex() {
        return shadowBlurIndex;
    }

    @Override
    public int getArrowIndex() {
        return arrowIndex;
    }

    @Override
    public int getArrowSizeIndex() {
        return arrowSizeIndex;
    }

    @Override
    public void setEditFinished(boolean arg0) {
        this.editFinished = arg0;
    }

    @Override
    public int getHiddenFlag() {
        return isHidden() ? 1 : 0;
    }

    @Override
    public boolean isFixedText() {
        return textFixed;
    }

    @Override
    public void resetState() {
        resetState(false);
    }

    @Override
    public void setNoAutoFit() {
        setAutoFit(false);
    }

    @Override
    public void setStyleType(int arg0) {
        this.styleTypeValue = arg0;
    }

    @Override
    public int getStyleType() {
        return styleTypeValue;
    }

    @Override
    public Object getStyleContext() {
        return getStyle();
    }

    @Override
    public boolean isComposite() {
        return hasChildren();
    }

    @Override
    public int[] getChildIndexes() {
        return getChildIdsAlt(); // joined: the array setChildIndexes stores (table 77, key 32680)
    }

    @Override
    public int getDisplayMode() {
        return getMode();
    }

    @Override
    public com.android.a.a.d.n getCenterPoint(double arg0, double arg1, Object arg2) {
        n o = getPoint(arg0, arg1, arg2);
        return new n.a(o.getX() + getWidth() * arg0 / 2, o.getY() + getHeight() * arg1 / 2);
    }

    @Override
    public void setFrame(float arg0, float arg1, float arg2, float arg3) {
        setEdges(arg0, arg1, arg2, arg3);
    }

    @Override
    public int getLineKey() {
        return getLineAttrIndex();
    }

    /** The column of the line attributes (getLineAttrType), where a width edit writes the line row. */
    @Override
    public int getLineAttrRow() {
        return getLineAttrType();
    }

    @Override
    public void setTextObject(app.wp.control.TextObject arg0) {
        setEditor(arg0); // as the first-commit twins set a missing text editor (WPShapeMediator, SlideXmlLoader)
    }

    @Override
    public int getBorderStyle() {
        return getAnchorMode(); // attribute -417, which setBorderStyle(int) writes
    }

    @Override
    public int getAnchorIndex() {
        return anchorIndex;
    }

    @Override
    public void setAnchorIndex(int index) {
        this.anchorIndex = index;
    }

    @Override
    public void setTextAnchor(int arg0) {
        this.others = CellRangeUtils.setIntKeep(this.others, 16435, arg0, false);
    }

    @Override
    public int getAnchorState() {
        return getAnchorMode();
    }

    @Override
    public int getFillSheet() {
        return getFillTableId();
    }

    @Override
    public com.android.a.a.d.p.b getFloatBounds() {
        return getBounds(false);
    }

    @Override
    public Object getOwnerObject() {
        return parentObject;
    }

    @Override
    public boolean needsRefresh() {
        return refreshPending || isDirty();
    }

    @Override
    public Object getFillResolver() {
        return getFill();
    }

    /** Marks the shape changed after an edit of its record. */
    @Override
    public void fireChange(int arg0, app.doors.DoorsRecord arg1, int arg2, int arg3, boolean arg4, int arg5) {
        setChanged(true);
        if (arg4) {
        markDirty();
        }
    }

    @Override
    public int getLayoutId() {
        return getAttrCategory(); // choice: the layout column, as adjustLayout passes it to ChartAttributes.setMode
    }

    /** Sets the presentation layout index; -1 for none. */
    @Override
    public void setLayoutIndex(int index) {
        this.layoutIndex = index;
    }

    /** Turns the text relayout on paint on or off (paint turns it on again). */
    @Override
    public void setLayoutEnabled(boolean enabled) {
        this.printable = enabled;
    }

    @Override
    public void setRecordId(int id) {
        setId(id);
    }

    @Override
    public void setSheetId(int id) {
        this.sheetId = id;
    }

    @Override
    public int getSheetId() {
        return sheetId;
    }

    @Override
    public void offset(float dx1, float dy1, float dx2, float dy2, int mode) {
        moveBy(dx1, dy1, dx2, dy2, mode);
    }

    @Override
    public void setRecordIndex(int index) {
        setId(index);
    }

    @Override
    public void setTextWrap(int wrap) {
        this.textWrap = wrap;
    }

    @Override
    public void setFillColor(int color) {
        this.fillColorValue = color;
    }

    @Override
    public int getLineStyle() {
        return getWrapType();
    }

    @Override
    public void setTextAlign(int align) {
        this.textAlign = align;
    }

    @Override
    public void setSizeLocked(boolean locked) {
        this.sizeLocked = locked;
    }

    @Override
    public void setGeometry(com.android.a.a.d.p geometry) {
        if (geometry != null) {
        setEdges((float) geometry.getX(), (float) geometry.getY(), (float) geometry.getWidth(), (float) geometry.getHeight());
        }
    }

    @Override
    public emo.editor.control.EditableObject getChild(int index) {
        return getChildAt(index);
    }

    @Override
    public void setAnchorType(int type) {
        this.others = CellRangeUtils.setIntKeep(this.others, 16022, type, false);
    }

    @Override
    public int getBorderType() {
        return getLeftMargin(); // the comment's shown flag (16031), as isDrawable tests type 10
    }

    @Override
    public int getParentId() {
        return layerOrder; // joined: the value setParentId writes (ObjectLinkEdit restores it through setParentId)
    }

    @Override
    public boolean isShowBorder() {
        return hasBorder();
    }

    @Override
    public boolean isEmbedded() {
        return embedded;
    }

    @Override
    public emo.book.attr.style.StyleData getTextStyle() {
        return textStyle;
    }

    @Override
    public void setWidth(float width) {
        setEdges(getLeft(), getTop(), width, getHeight());
    }

    @Override
    public void setDescription(String description) {
        setLabelText(description);
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    @Override
    public int getSpacing() {
        return spacing;
    }

    @Override
    public emo.editor.effect.Effect getEffect() {
        return effect;
    }

    @Override
    public void setHeight(float height) {
        setEdges(getLeft(), getTop(), getWidth(), height);
    }

    @Override
    public boolean isMediaObject() {
        return getContentType() == 10;
    }

    @Override
    public void invalidate() {
        markDirty();
        resetBounds();
    }

    @Override
    public boolean isOleObject() {
        return getContentType() == 4;
    }

    @Override
    public void setComment(boolean comment) {
        this.comment = comment;
    }

    @Override
    public void setSubType(int arg0) {
        auxType = arg0;
    }

    @Override
    public emo.api.control.ContentBox getLinkContent() {
        return linkContent;
    }

    @Override
    public void setCellColumn(int arg0) {
        this.cellColumn = arg0;
    }

    @Override
    public void setCellRow(int arg0) {
        this.cellRow = arg0;
    }

    @Override
    public int getSlot() {
        return layerOrder;
    }

    @Override
    public void setSlot(int slot) {
        this.layerOrder = slot;
    }

    @Override
    public int getPreEdge() {
        return preEdge;
    }

    @Override
    public int[] getGroupIndexes() {
        return getChildIdsB();
    }

    @Override
    public p getBoundsFor(int arg0) {
        return getBounds(arg0);
    }

    @Override
    public void setChangeFlag(int arg0) {
        this.changeFlag = arg0;
    }

    @Override
    public int getEdgeIndex() {
        return getAttrType2(); // choice: the glow/soft-edge column the renderer and SelectionAttrs read (getAttrType2, getAttrF) with the keys buildGlowEdit writes (-588, -587, -441, -585)
    }

    @Override
    public int getEdgeAttr() {
        return attrSlotF;
    }

    @Override
    public void setEdgeAttr(int arg0) {
        this.attrSlotF = arg0;
    }

    @Override
    public boolean isArrow() {
        return isArrowShape();
    }

    @Override
    public void setAnchorPos(int arg0, int arg1, boolean arg2) {
        rowIndex = arg0;
        columnIndex = arg1;
        if (arg2) {
        refreshBounds(attachedEditor);
        }
    }

    @Override
    public void bindTo(emo.editor.control.EditorController arg0) {
        attachEditor(arg0);
    }

    @Override
    public void setAngleFlag(float arg0, boolean arg1) {
        setAngle(arg0, arg1);
    }

    @Override
    public Object resizeBounds(float arg0, float arg1, float arg2, float arg3, int arg4) {
        dragBounds(arg0, arg1, arg2, arg3, arg4);
        return getBounds(false);
    }

    @Override
    public int getSelectState() {
        return selectState;
    }

    @Override
    public int getCellIndex() {
        return columnIndex;
    }

    @Override
    public void setCellIndex(int index) {
        this.columnIndex = index;
    }

    @Override
    public float getLineSpacing() {
        return getScaleValue(); // AttrMerger stores it under -457 of the shared row
    }

    @Override
    public int getParagraphAlignment() {
        return getWrapType(); // -294
    }

    @Override
    public boolean isSpanning() {
        return isFlippedHorizontally();
    }

    @Override
    public boolean isKeepTogether() {
        return isFlippedVertically();
    }

    @Override
    public int getSpaceBefore() {
        return getAnchorMode(); // -417
    }

    @Override
    public int getSpaceAfter() {
        return getHorizontalScale(); // -418
    }

    @Override
    public int getLeftIndent() {
        return getVerticalScale(); // -419
    }

    @Override
    public int getFrameKind() {
        return getContentType();
    }

    @Override
    public boolean isEditablePath() {
        return isGroupEditable();
    }

    @Override
    public n getReference() {
        return reference;
    }

    @Override
    public void setReference(n reference) {
        this.reference = reference;
    }

    @Override
    public com.android.a.a.d.n getScaledOffset(double arg0, double arg1, Object arg2) {
        return getPoint(arg0, arg1, arg2);
    }

    @Override
    public void setChangeType(int arg0) {
        this.changeType = arg0;
    }

    @Override
    public void setMoving(boolean arg0) {
        dirty = arg0;
    }

    @Override
    public boolean isEditTarget() {
        return editing;
    }

    @Override
    public boolean isAttributeInitialized() {
        return attrSet != null;
    }

    @Override
    public void setDrawFlag(boolean arg0) {
        this.drawFlag = arg0;
    }

    @Override
    public p getTextBounds() {
        return textBounds;
    }

    @Override
    public void setTextBounds(com.android.a.a.d.p arg0) {
        textBounds = arg0;
    }

    @Override
    public void setTextFormat(int arg0) {
        setGroupIndex(arg0); // choice: TextObject stores here the row ChartAttributes.setKind/setLayout answer for (getTextFormat, getTextLayout, getTextMargins); getTextMargins reads it back
    }

    @Override
    public boolean isTextChanged() {
        return textChanged;
    }

    @Override
    public Object getReviewer() {
        return author; // choice: the reviewer is the author setAuthor stores (InkController gives the user name), as RevisionEditor keys hidden reviewers by author name
    }

    @Override
    public int getExtAttrKind() {
        return getTypeCodeF(); // choice: the text box column; first-commit PresentationController read the insets with ct()/aV(), ShapeWriter.writeBodyPr's getTextAttrType/getTextAttrIndex
    }

    @Override
    public int getExtAttr() {
        return getCheckedState(); // choice: the text box row attrD, which BackgroundSettings changes (setKind) and stores with setExtAttr
    }

    @Override
    public void setFlagAW(boolean arg0) {
        this.flagAW = arg0;
    }

    @Override
    public void setUpdateFlag(boolean arg0) {
        this.updateFlag = arg0;
    }

    @Override
    public Object getLinkedObject(int arg0) {
        return getChildAt(arg0);
    }

    @Override
    public int getTextCount() {
        String text = getDisplayText();
        return text == null ? 0 : text.length();
    }

    @Override
    public boolean isInEdit() {
        return isEditingText();
    }

    @Override
    public int getFitFontSize() {
        return fitFontSize;
    }

    @Override
    public void setFitFontSize(float arg0) {
        this.fitFontSize = (int) arg0;
    }

    @Override
    public int getGroupType() {
        return isGroup() ? getContentType() : -1;
    }

    @Override
    public boolean hasSubObjects() {
        return hasChildren();
    }

    @Override
    public boolean isAnchored() {
        return isAnchorLock();
    }

    @Override
    public int getFillStyleIndex() {
        return getFillIndex();
    }

    @Override
    public int getFillKey() {
        // The column of the shape's fill attributes.
        return getFillTableId();
    }

    @Override
    public int getParaAttr() {
        return getCheckedState(); // choice: the attrD row of column getPathType() (268435474), as first-commit applyAttrs stores it
    }

    @Override
    public void setPreEdge(int arg0) {
        this.preEdge = arg0;
    }

    public void setNextEdge(int nextEdge) {
        this.nextEdge = nextEdge;
    }

    @Override
    public int getDrawState() {
        return drawing ? 1 : 0;
    }

    @Override
    public void updateLayout(emo.editor.control.EditorController arg0) {
        refreshBounds(arg0);
    }

    @Override
    public void initialize() {
        reloadAttributes();
    }

    @Override
    public Object getConnector() {
        return connector;
    }

    @Override
    public com.android.a.a.d.p.b getRealBounds() {
        return getBounds(4);
    }

    @Override
    public int getPrintFlag() {
        return printFlag;
    }

    @Override
    public void setPrintFlag(int flag) {
        this.printFlag = flag;
    }

    @Override
    public int getObjectKind() {
        return shapeType;
    }

    @Override
    public boolean isGroupShape() {
        return isGroup();
    }

    @Override
    public int getAttributeType() {
        // choice: the text box column: WPShapeView and AnimaticController read isVisible/getLayout/isMode and
        // getOffset/getGap here, which this class reads at (getTypeCodeF(), getCheckedState())
        return getTypeCodeF();
    }

    @Override
    public Object getSubObject(int arg0) {
        return getChildAt(arg0);
    }

    @Override
    public void removeSubObject(int arg0) {
        EditableObject child = getChildAt(arg0);
        if (child != null) {
        removeChild(child);
        }
    }

    @Override
    public void setAuthor(String arg0) {
        this.author = arg0;
    }

    @Override
    public int getEditType() {
        return getContentType();
    }

    @Override
    public Object getEditObject() {
        return getContentObject();
    }

    @Override
    public void setNeedsResize(boolean arg0) {
        this.needsResize = arg0;
    }

    @Override
    public Object getPathData() {
        return getPath(getShapeType());
    }

    @Override
    public Object getFillAttributes() {
        return getFill();
    }

    @Override
    public int getShapeAttrKind() {
        return getTypeCodeB();
    }

    @Override
    public int getContainerType() {
        return parentObject == null ? -1 : parentObject.getType();
    }

    @Override
    public int getRecordId() {
        return getId();
    }

    @Override
    public boolean isRotationDisabled() {
        return noRotation;
    }

    @Override
    public void setLineColor(int color) {
        this.lineColorValue = color;
    }

    @Override
    public void setShadowType(int type) {
        setShadowAttr(CharAttrs.setCharLanguage(attrSet, getShadowAttrType(), getShadowAttr(), type));
    }

    @Override
    public void setTextDirection(int direction) {
        setLayoutDirection(direction);
    }

    @Override
    public int getLineColor() {
        return lineColorValue;
    }

    @Override
    public emo.editor.control.SolidObjectEditor getContentEditor() {
        return contentEditor;
    }

    @Override
    public void setVerticalAlign(int align) {
        this.verticalAlign = align;
    }

    @Override
    public float getRight(boolean withAttr) {
        return getLeft(withAttr) + getPosX(withAttr);
    }

    @Override
    public float getBottom(boolean withAttr) {
        return getTop(withAttr) + getPosY(withAttr);
    }

    @Override
    public void setOffset(long offset) {
        setOldOffset(offset);
    }

    @Override
    public void paint(com.android.a.a.p g, double zoomX, double zoomY, com.android.a.a.d.n offset, boolean selected, boolean clip) {
        draw(g, zoomX, zoomY, offset, selected, clip);
    }

    @Override
    public void paint(com.android.a.a.p g, double zoomX, double zoomY, com.android.a.a.d.n offset, boolean selected, boolean clip, int mode, int layer, boolean print, boolean drawAbsorb) {
        draw(g, zoomX, zoomY, offset, selected, clip, mode, layer, print, drawAbsorb); // choice: callers pass the view's isDrawAbsorb; draw's last slot gates GroupShape's snap-point crosses
    }

    @Override
    public void paint(com.android.a.a.p g, double zoomX, double zoomY, com.android.a.a.d.n offset, boolean selected, boolean clip, boolean print) {
        draw(g, zoomX, zoomY, offset, selected, clip);
    }

    @Override
    public void setMediator(emo.editor.control.EditorController mediator) {
        attachEditor(mediator);
    }

    @Override
    public void setAnimation(emo.pg.animatic.Animation animation) {
        // The path replaces the shape's geometry model.
        this.animationValue = animation;
        setShapeData(animation);
    }

    @Override
    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public void setNames(String[] names) {
        this.names = names;
    }

    @Override
    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    @Override
    public boolean isBehindText() {
        return behindText;
    }

    @Override
    public int getShadowType() {
        return CharAttrs.getShadowType(attrSet, getShadowAttrType(), getShadowAttr());
    }

    @Override
    public void update() {
        refresh();
    }

    @Override
    public com.android.a.a.d.n getCenter() {
        return new n.a(getLeft() + getWidth() / 2, getTop() + getHeight() / 2);
    }

    /** Stores the line row a width edit returns, as setGroupIndex3 does. */
    @Override
    public void setLineWidthIndex(int index) {
        setOrder(index, false);
    }

    /**
     * The left edge of a shape inside a chart as a fraction of the chart's size (0.125 for x 50 in
     * a chart 400 wide); the chart code and the chart loaders (chart units / 4000) set it.
     */
    @Override
    public void setRelativeLeft(float left) {
        this.relativeLeft = left;
    }

    /** The top edge inside a chart, as a fraction of the chart's height (see setRelativeLeft). */
    @Override
    public void setRelativeTop(float top) {
        this.relativeTop = top;
    }

    /** The right edge inside a chart, as a fraction of the chart's width (see setRelativeLeft). */
    @Override
    public void setRelativeRight(float right) {
        this.relativeRight = right;
    }

    /** The bottom edge inside a chart, as a fraction of the chart's height (see setRelativeLeft). */
    @Override
    public void setRelativeBottom(float bottom) {
        this.relativeBottom = bottom;
    }

    @Override
    public void setKeepRatio(boolean keep) {
        this.keepRatio = keep;
    }

    @Override
    public void setFixedSize(boolean fixed) {
        others = CellRangeUtils.setIntKeep(others, 16356, fixed ? 1 : 0, false); // the attribute isFixedSize reads
    }

    @Override
    public boolean isShadowVisible() {
        return CharAttrs.isShadowVisible(attrSet, getShadowAttrType(), getShadowAttr());
    }

    @Override
    public boolean isRotateLocked() {
        return noRotation;
    }

    @Override
    public boolean isSizeLocked() {
        return sizeLocked;
    }

    @Override
    public com.android.a.a.d.n[] getHandlePoints() {
        return cachedNodes;
    }

    @Override
    public com.android.a.a.d.p getBoundsGeometry() {
        return getFrameRect();
    }

    @Override
    public boolean isPositionLocked() {
        return positionLocked;
    }

    @Override
    public com.android.a.a.d.p getTextGeometry() {
        return textBounds == null ? getFrameRect() : textBounds;
    }

    @Override
    public void setSheet(app.doors.DoorsRecord sheet) {
        this.sheet = sheet;
    }

    @Override
    public void setContentEditor(emo.editor.control.SolidObjectEditor editor) {
        this.contentEditor = editor;
    }

    @Override
    public int getLinkId() {
        return getLinkIndex();
    }

    @Override
    public int getColorIndex() {
        return colorIndex;
    }

    @Override
    public float getTextWidth() {
        return textBounds == null ? getWidth() : (float) textBounds.getWidth();
    }

    @Override
    public float getTextHeight() {
        return textBounds == null ? getHeight() : (float) textBounds.getHeight();
    }

    @Override
    public float getMinWidth() {
        return minWidth;
    }

    @Override
    public float getMinHeight() {
        return minHeight;
    }

    @Override
    public int getLastIndex() {
        return getChildCount() - 1;
    }

    @Override
    public boolean isConnector() {
        return connector;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void notifyChanged() {
        setChanged(true);
    }

    @Override
    public emo.editor.control.EditableObject[] getLinkedObjects() {
        return getChildren();
    }

    @Override
    public boolean isVisibleInView() {
        return !hiddenInView;
    }

    @Override
    public boolean isEmpty() {
        return getWidth() == 0 && getHeight() == 0;
    }

    @Override
    public void setStyle(Object style) {
        this.style = style;
    }

    @Override
    public void setFlags(int[] flags) {
        this.flagsValue = flags;
    }

    @Override
    public com.android.a.a.g getFillColorValue() {
        return fillColor;
    }

    @Override
    public boolean isGroupMember() {
        return parentObject != null;
    }

    @Override
    public float getFontSize() {
        return fontSize;
    }

    @Override
    public String[] getNames() {
        return names;
    }

    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void setImageIndex(int index) {
        this.imageIndex = index;
    }

    @Override
    public void deselect() {
        setSelected(false);
    }

    @Override
    public void setDeleted(boolean deleted) {
        disposed = deleted;
    }

    @Override
    public void setLinkHandler(emo.system.link.paste.LinkHandler arg0) {
        setLinkRef(arg0);
    }

    @Override
    public float getAnchoredTop() {
        return getTop(true);
    }

    @Override
    public float getAnchoredLeft() {
        return getLeft(true);
    }

    @Override
    public int getLineWidthKey() {
        // The column of the shape's line attributes.
        return getLineTableId();
    }

    @Override
    public Object getFillObject() {
        return getFill();
    }

    @Override
    public float getLineWeight() {
        return lineWeight;
    }

    @Override
    public int getLineStart() {
        return lineStart;
    }

    @Override
    public boolean getLineStartSize() {
        return lineStartSize;
    }

    @Override
    public boolean getLineEndSize() {
        return lineEndSize;
    }

    @Override
    public void setLineWeight(float arg0) {
        this.lineWeight = arg0;
    }

    @Override
    public void setLineStart(int arg0) {
        this.lineStart = arg0;
    }

    @Override
    public void setLineStartSize(boolean arg0) {
        this.lineStartSize = arg0;
    }

    @Override
    public void setLineEndSize(boolean arg0) {
        this.lineEndSize = arg0;
    }

    @Override
    public Object getFillPaint() {
        return fillPaint;
    }

    @Override
    public int getParaIndex() {
        return getPathType();
    }

    @Override
    public void setDepthAttr(int arg0) {
        this.depthAttr = arg0;
    }

    @Override
    public void setLockAttr(int arg0) {
        this.lockAttr = arg0;
    }

    @Override
    public Object getTransformedShape(com.android.a.a.ag arg0) {
        return transform(arg0);
    }

    @Override
    public void bindEditor(app.table.action.TextEditor arg0) {
        textEditor = arg0;
    }

    @Override
    public Object loadContent(emo.editor.control.EditorController arg0) {
        refreshContent(arg0);
        return getContentObject();
    }

    @Override
    public int getNextEdge() {
        return nextEdge;
    }

    @Override
    public void setDrawColor(Object arg0) {
        if (arg0 instanceof com.android.a.a.g) {
            setDrawColor((com.android.a.a.g) arg0);
        } else {
            this.drawColor = arg0;
        }
    }

    /** The color the shape is painted in while it is drawn as a preview or a rubber band. */
    public void setDrawColor(com.android.a.a.g color) {
        this.drawColor = color;
        currentPaint = color;
    }

    /** The picture of the shape, with or without its colors (see getPreview). */
    public com.android.a.a.x createImage(boolean noColor) {
        return getPreview(!noColor);
    }

    @Override
    public boolean keepsPaintMode() {
        return currentPaint != null;
    }

    @Override
    public void updateEditor(emo.editor.control.EditorController arg0) {
        refreshContent(arg0);
    }

    @Override
    public Vector getElementVector() {
        return getChildVector();
    }

    @Override
    public Object onInserted() {
        setChanged(true);
        return this;
    }

    @Override
    public boolean isFixSize() {
        return isFixedSize();
    }

    @Override
    public AttributeTable getAttrs() {
        return attrSet;
    }

    @Override
    public void applyShape(com.android.a.a.ag arg0) {
        if (arg0 != null) {
        com.android.a.a.d.p r = arg0.getBounds2D();
        setEdges((float) r.getX(), (float) r.getY(), (float) r.getWidth(), (float) r.getHeight());
        }
    }

    @Override
    public com.android.a.a.d.n[] getAnchors() {
        return computeCorners();
    }

    @Override
    public int[] getChildIndices() {
        return getChildIds();
    }

    @Override
    public com.android.a.a.ag getPreview(double arg0, double arg1, com.android.a.a.d.n arg2) {
        // The outline as shown, scaled to the view and moved to its origin.
        com.android.a.a.d.a at = new com.android.a.a.d.a();
        if (arg2 != null) {
            at.translate(arg2.a(), arg2.b());
        }
        at.scale(arg0, arg1);
        return at.a(getOutline(true));
    }

    @Override
    public int getReflectionIndex() {
        return getTypeCodeG(); // the reflection record the renderer reads (reflectionRef/reflectionLevel)
    }

    @Override
    public int getReflectionAttr() {
        return attrSlotE;
    }

    @Override
    public void setReflectionAttr(int arg0) {
        this.attrSlotE = arg0;
    }

    @Override
    public int getTextFormatIndex() {
        return textFormatIndex;
    }

    @Override
    public void setTextFormatIndex(int index) {
        this.textFormatIndex = index;
    }

    @Override
    public AttributeTable getLayoutFormat() {
        return attrSet; // choice: the shape's one attribute table, as getTextFormat and getAttributeTable answer
    }

    @Override
    public int getLayoutFormatIndex() {
        return layoutFormatIndex;
    }

    @Override
    public boolean needsRelayout() {
        return layoutDirty;
    }

    @Override
    public void setRelayout(boolean arg0) {
        layoutDirty = arg0;
    }

    @Override
    public Object getAttrLib() {
        return attrLib;
    }

    @Override
    public void setFlipOffsets(float arg0, float arg1, float arg2, float arg3, int arg4) {
        offsetBounds(arg0, arg1, arg2, arg3, arg4);
    }

    @Override
    public emo.editor.control.EditableObject[] getConnectedShapes() {
        return getConnectedObjects();
    }

    @Override
    public void setCharSpacingArray(float[] arg0) {
        setPoints(arg0);
    }

    @Override
    public void setLinkIndex2(int arg0) {
        setMarkValue(arg0);
    }

    @Override
    public boolean isEditSelected() {
        return isSelected() && editing;
    }

    @Override
    public boolean isEmbeddedFrame() {
        return embeddedFrame;
    }

    @Override
    public boolean isDisabled() {
        return !editable;
    }

    @Override
    public int getStateCode() {
        return stateCode;
    }

    @Override
    public int getAttrState() {
        return attrState;
    }

    @Override
    public void setAttrState(int arg0) {
        this.attrState = arg0;
    }

    @Override
    public void setOthersChanged(boolean arg0) {
        this.othersChanged = arg0;
    }

    @Override
    public boolean isTextFrame() {
        return textFrame != null;
    }

    @Override
    public void setShadowOffsetIndex(int arg0) {
        this.shadowOffsetIndex = arg0;
    }

    @Override
    public void setShadowBlurIndex(int arg0) {
        this.shadowBlurIndex = arg0;
    }

    @Override
    public void setArrowIndex(int arg0) {
        this.arrowIndex = arg0;
    }

    @Override
    public void setArrowSizeIndex(int arg0) {
        this.arrowSizeIndex = arg0;
    }

    @Override
    public void setOutlineIndex(int arg0) {
        this.outlineIndex = arg0;
    }

    @Override
    public void setAttributesChanged(boolean arg0) {
        this.attributesChanged = arg0;
    }

    @Override
    public void setShapeName(String arg0) {
        int index = documentRef.add(24, arg0);
        others = CellRangeUtils.setIntKeep(others, 32643, index, false); // the key getShapeName reads
    }

    @Override
    public int getExtraFlags() {
        return extraFlags;
    }

    @Override
    public boolean isFlippable() {
        return flippable;
    }

    @Override
    public void setLayoutMode(byte arg0) {
        setDirection(arg0);
    }

    @Override
    public void setHorizontalRef(int arg0) {
        this.horizontalRef = arg0;
    }

    @Override
    public Object recalculate() {
        recalc();
        return getBounds(false);
    }

    @Override
    public void setVerticalRef(int arg0) {
        this.verticalRef = arg0;
    }

    @Override
    public Object getHeadObject() {
        return getChildAt(0);
    }

    @Override
    public Object getTailObject() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean isShapeSelected() {
        return isSelected();
    }

    @Override
    public boolean isTextSelected() {
        return isSelected() && isEditingText();
    }

    @Override
    public boolean isEditableInField() {
        return editableInField;
    }

    @Override
    public void setShapeState(int arg0) {
        this.shapeState = arg0;
    }

    @Override
    public void setResizable(boolean arg0) {
        setAnchorBit8(arg0);
    }

    @Override
    public void setMovable(boolean arg0) {
        setAnchorBit4(arg0);
    }

    @Override
    public void refreshView() {
        refresh();
    }

    @Override
    public void setAnchorOffset(int arg0, int arg1) {
        startX = arg0;
        startY = arg1;
    }

    @Override
    public boolean isSpecial() {
        return isSpecialShape();
    }

    @Override
    public int getChangeType() {
        return changeType;
    }

    @Override
    public Object getTextShape(int arg0) {
        return getPath(arg0);
    }

    @Override
    public boolean isKeepColor() {
        return keepColor;
    }

    @Override
    public boolean isNoColor() {
        return noColor;
    }

    @Override
    public int getTextBoxType() {
        return getLayoutType(); // as LayoutUpdater's twin test (type != 2 && !isAuto ...)
    }

    @Override
    public Object getSecondaryEditor() {
        return textBody;
    }

    @Override
    public boolean needsAutoFit() {
        return isAutoFit() && !autoFitDone;
    }

    @Override
    public int getSeries() {
        return getCheckedState(); // the text box row, paired with getCategory (getTypeCodeF) in LayoutUpdater
    }

    @Override
    public com.android.a.a.d.p getInitialGeometry() {
        return getBounds(false);
    }

    @Override
    public boolean isParaMarkHidden() {
        return paraMarkHidden;
    }

    @Override
    public float getShapeX(boolean arg0) {
        return getLeft(arg0);
    }

    @Override
    public float getShapeY(boolean arg0) {
        return getTop(arg0);
    }

    @Override
    public void updateLayout() {
        refreshBounds(attachedEditor);
    }

    @Override
    public int getPlacementType() {
        return getLayoutType(); // as LayoutUpdater's twin test (type != 2 && !isAuto ...)
    }

    @Override
    public void setFlagged(boolean arg0) {
        this.flagged = arg0;
    }

    @Override
    public int getPlaceholderVariant() {
        return placeholderVariant;
    }

    @Override
    public boolean isContainer() {
        return hasChildren();
    }

    @Override
    public void setRefresh(boolean arg0) {
        this.refresh = arg0;
    }

    @Override
    public int getLinkRef() {
        return linkRefValue;
    }

    @Override
    public Object getStyleAttrKit() {
        return styleAttrKit;
    }

    @Override
    public boolean isBackgroundShape() {
        return getPlaceholderType() == 16;
    }

    @Override
    public void resetPlaceholder() {
        setPlaceholder(false);
    }

    @Override
    public int getStoreIndex() {
        return getId();
    }

    @Override
    public emo.editor.control.EditableObject[] getChildArray() {
        return getChildren();
    }

    @Override
    public Object getPathShape() {
        return pathShape;
    }

    @Override
    public int getPathMode() {
        return isMovable() ? 1 : 0; // the reverse bit setReversePath writes (anchor bit 4)
    }

    @Override
    public com.android.a.a.d.n getAnchorPoint(double arg0, double arg1, Object arg2) {
        return getPoint(arg0, arg1, arg2);
    }

    @Override
    public boolean needsResize() {
        return needsResize;
    }

    @Override
    public Object getLineAttributes() {
        return attrSet;
    }

    @Override
    public void onEditStarted() {
        editing = true;
    }

    @Override
    public int getCommentIndex() {
        return commentIndex;
    }

    @Override
    public boolean isAutoFitEnabled() {
        return autoFitEnabled;
    }

    @Override
    public boolean hasTextBounds() {
        return textBounds != null;
    }

    @Override
    public boolean isLayoutLocked() {
        return layoutLocked;
    }

    @Override
    public boolean isSmartArt() {
        return getContentType() == 28;
    }

    /** The factor of the width to the height of the frame. */
    @Override
    public double getScaleRatio() {
        float h = getHeight();
        return h == 0 ? 1.0 : getWidth() / h;
    }

    @Override
    public void setRotationDisabled(boolean locked) {
        setNoRotation(locked);
    }

    /** The height of the box around the rotated frame. */
    @Override
    public float getRotatedHeight(boolean withAttr) {
        double r = Math.toRadians(getRotation());
        return (float) (Math.abs(getPosX(withAttr) * Math.sin(r)) + Math.abs(getPosY(withAttr) * Math.cos(r)));
    }

    @Override
    public float getCenterX(boolean withAttr) {
        return getLeft(withAttr) + getPosX(withAttr) / 2;
    }

    @Override
    public void setSlideIndex(int index) {
        this.pageIndex = index;
    }

    @Override
    public void setShadowVisible(boolean visible) {
        setShadowType(visible ? 1 : 0); // choice: a shown shadow is type 1, as EmbeddedObjectLoader sets for hasShadow
    }

    @Override
    public void setShadowColor(int color) {
        this.shadowColorValue = color;
    }

    @Override
    public void setSelectedState(boolean selected) {
        this.selectedState = selected;
    }

    @Override
    public void setRotateLocked(boolean locked) {
        setNoRotation(locked);
    }

    @Override
    public void setPositionLocked(boolean locked) {
        this.positionLocked = locked;
    }

    @Override
    public void setWordWrap(boolean wrap) {
        this.wordWrap = wrap;
    }

    /** Stores the start arrow in the geometry slot the painter (ArrowCutter) reads, as ElbowConnector.setStartArrow. */
    @Override
    public void setArrowStart(int type) {
        getShape().setFillIndex(type);
    }

    @Override
    public void setVerticalText(boolean vertical) {
        this.verticalText = vertical;
    }

    /** Stores the end arrow in the geometry slot the painter (ArrowCutter) reads, as ElbowConnector.setEndArrow. */
    @Override
    public void setArrowEnd(int type) {
        getShape().setStartIndex(type);
    }

    /** Stores the dash in the line row (key -202) the painter reads, as the readers do, and keeps the new row. */
    @Override
    public void setDashType(int type) {
        setOrder(BulletAttrs.setBulletType(attrSet, getLineAttrType(), getLineAttrIndex(), type), false);
    }

    @Override
    public void setBehindText(boolean behind) {
        this.behindText = behind;
    }

    @Override
    public void setTextEditable(boolean editable) {
        this.textEditable = editable;
    }

    @Override
    public float getLeft(boolean withAttr) {
        return withAttr ? getWidth(true) : getLeft();
    }

    @Override
    public void setFillPattern(int pattern) {
        this.fillPattern = pattern;
    }

    @Override
    public float getTop(boolean withAttr) {
        return withAttr ? getHeight(true) : getTop();
    }

    @Override
    public void setShowFocus(boolean show) {
        this.showFocus = show;
    }

    @Override
    public com.android.a.a.d.p.b getPathAt(int index) {
        return getPointBounds(index);
    }

    @Override
    public Object getProperty(int type, int index) {
        return getValueAt(type, index);
    }

    @Override
    public void setFlipState(byte state) {
        this.flipState = state;
    }

    @Override
    public void setX(float x, boolean update) {
        setLocation(x, getTop(), update);
    }

    @Override
    public void setRange(int start, int end, boolean update) {
        setStartPosition(start);
        setEndPosition(end);
        if (update) {
        markDirty();
        }
    }

    @Override
    public void setAttribute(int type, boolean value) {
        setFlag(type, value);
    }

    @Override
    public void setOrigin(com.android.a.a.d.n origin) {
        setOrigin((float) origin.getX(), (float) origin.getY(), false);
    }

    @Override
    public void setOrigin(com.android.a.a.d.n origin, int type, boolean update) {
        setOrigin((float) origin.getX(), (float) origin.getY(), update);
    }

    @Override
    public void setGeometry(com.android.a.a.d.p geometry, boolean update, int type) {
        setGeometry(geometry);
        if (update) {
        refreshBounds(attachedEditor);
        }
    }

    @Override
    public void setColor(com.android.a.a.g color) {
        fillColor = color;
    }

    @Override
    public void setGradientColors(com.android.a.a.g start, com.android.a.a.g middle, com.android.a.a.g end) {
        fillFront = start;
        fillBack = middle;
        fillEnd = end;
    }

    @Override
    public void paint(com.android.a.a.p g, double zoomX, double zoomY, com.android.a.a.d.n offset, boolean selected, int mode, boolean clip) {
        draw(g, zoomX, zoomY, offset, selected, mode, clip);
    }

    @Override
    public void paint(com.android.a.a.p g, double zoomX, double zoomY, com.android.a.a.d.n offset, boolean selected, boolean clip, int mode, com.android.a.a.ag shape, boolean print) {
        draw(g, zoomX, zoomY, offset, selected, mode, clip);
    }

    @Override
    public void paint(com.android.a.a.q g, double zoomX, double zoomY, com.android.a.a.d.n offset, boolean selected, int mode, boolean clip, com.android.a.a.ag shape, com.android.a.a.g color) {
        com.android.a.a.g old = currentPaint;
        if (color != null) {
        setCurrentPaint(color);
        }
        draw(g, zoomX, zoomY, offset, selected, mode, clip);
        currentPaint = old;
    }

    @Override
    public void setStyleData(emo.book.attr.style.StyleData style) {
        this.styleData = style;
    }

    @Override
    public void setReference(emo.ss.formula.ref.CellReference reference, app.doors.DoorsRecord record, int row, int column, boolean update, int type) {
        cellReference = reference;
        if (record != null) {
        documentRef = record;
        }
        rowIndex = row;
        columnIndex = column;
        if (update) {
        markDirty();
        }
    }

    @Override
    public void setShapeData(emo.drawing.model.ShapeModel data, float x, float y) {
        setShapeData(data);
        setLocation(x, y);
    }

    @Override
    public void addChild(emo.editor.control.EditableObject child, int index) {
        addChildShape(child);
    }

    @Override
    public void setEffect(emo.editor.effect.Effect effect) {
        this.effect = effect;
    }

    @Override
    public void setLinkInfo(emo.system.link.model.LinkInfo link) {
        this.linkInfoValue = link;
    }

    @Override
    public void setData(Object data) {
        setUserData(data);
    }

    @Override
    public void setData(Object data, int type, int index) {
        setOtherValue(data, type, index);
    }

    @Override
    public void setData(Object data, boolean update) {
        setUserData(data);
        if (update) {
        markDirty();
        }
    }

    @Override
    public void setAdjustments(float[] values) {
        oldAdjustValues = adjustValues;
        adjustValues = values;
    }

    @Override
    public void setAdjustValues(int[] values) {
        setAdjustValues(values, false);
    }

    /** Sets one adjust (handle) value by index on the shape's geometry model (see getGeometry). */
    public void setAdjustValue(int index, int value) {
        getGeometry().setAdjustValue(index, value);
    }

    @Override
    public void setAdjustValues(int[] values, emo.editor.control.EditorController mediator) {
        setAdjustValues(values, false);
        refreshBounds(mediator);
    }

    @Override
    public int[] hitTest(boolean select, double x, double y, com.android.a.a.d.n offset, boolean extend) {
        return computeScreenPoints(select, x, y, offset == null ? null : new n.b((float) offset.getX(), (float) offset.getY()), extend);
    }

    @Override
    public com.android.a.a.e.e[] createImages(com.android.a.a.e.e image, com.android.a.a.g foreground, com.android.a.a.g background) {
        return getShadowImages(image, foreground, background);
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public int getArrowStart() {
        int v = getShape().getFillIndex();
        return CellRangeUtils.isValid(v) ? v : 0;
    }

    @Override
    public int getArrowEnd() {
        int v = getShape().getStartIndex();
        return CellRangeUtils.isValid(v) ? v : 0;
    }

    /** The dash of the line row, as the painter reads it. */
    @Override
    public int getDashType() {
        return BulletAttrs.getDashType(attrSet, getLineAttrType(), getLineAttrIndex());
    }

    @Override
    public int getFillPattern() {
        return fillPattern;
    }

    @Override
    public int getTransparency() {
        return transparency;
    }

    @Override
    public int getTextAlign() {
        return textAlign;
    }

    @Override
    public int getVerticalAlign() {
        return verticalAlign;
    }

    @Override
    public int[] getColors() {
        return colors;
    }

    @Override
    public void setShowBorder(boolean show) {
        this.showBorder = show;
    }

    @Override
    public void setPageNumber(int number) {
        this.pageIndex = number;
    }

    @Override
    public void setShowFill(boolean show) {
        this.showFill = show;
    }

    @Override
    public int getValueAt(int index) {
        int[] v = getPointValues();
        return v == null || index < 0 || index >= v.length ? 0 : v[index];
    }

    @Override
    public int getLevelAt(int index) {
        EditableObject c = getChildAt(index);
        return c instanceof ShapeObject ? ((ShapeObject) c).getLevel() : getLevel();
    }

    @Override
    public com.android.a.a.d.n.b[] getPointArray(boolean closed) {
        return getPathArray(closed);
    }

    @Override
    public void setColorIndex(int index) {
        this.colorIndex = index;
    }

    @Override
    public boolean isVerticalText() {
        return verticalText;
    }

    @Override
    public void setConnectType(int type) {
        this.connectType = type;
    }

    @Override
    public boolean isWordWrap() {
        return wordWrap;
    }

    @Override
    public void setStartConnection(int index) {
        this.startConnection = index;
    }

    @Override
    public void setAutoShrink(boolean shrink) {
        this.autoShrink = shrink;
    }

    @Override
    public void setEndConnection(int index) {
        this.endConnection = index;
    }

    @Override
    public void setAutoGrow(boolean grow) {
        this.autoGrow = grow;
    }

    @Override
    public void setTextIndent(int indent) {
        this.textIndent = indent;
    }

    @Override
    public void setPrintHidden(boolean hidden) {
        hiddenForPrint = hidden;
    }

    @Override
    public float getLineWidth() {
        return LineAttributes.getWidth(attrSet, getLineTableId(), getLineIndex());
    }

    @Override
    public void setLibraryIndex(int index) {
        this.libraryIndex = index;
    }

    @Override
    public void setMargin(int margin) {
        this.margin = margin;
    }

    @Override
    public void setNeedRepaint(boolean need) {
        this.needRepaint = need;
    }

    @Override
    public void clearCache() {
        clearImageCache();
        resetBounds();
    }

    @Override
    public void setBorderType(int type) {
        setLeftMargin(type);
    }

    @Override
    public void setCanvasId(int id) {
        this.canvasId = id;
    }

    @Override
    public void setConnector(boolean connector) {
        this.connector = connector;
    }

    @Override
    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    @Override
    public void setCanvas(boolean canvas) {
        this.canvas = canvas;
    }

    @Override
    public com.android.a.a.d.n toLocal(double x, double y, com.android.a.a.d.n offset) {
        double ox = offset == null ? 0 : offset.getX();
        double oy = offset == null ? 0 : offset.getY();
        return new n.a(x - ox - getLeft(), y - oy - getTop());
    }

    @Override
    public com.android.a.a.x getTransform(boolean rotate, boolean flip) {
        return renderPreview(rotate, flip);
    }

    @Override
    public void setWrapSide(byte side) {
        this.wrapSide = side;
    }

    @Override
    public void setTextMargins(float left, float top, float right, float bottom) {
        setInsets(left, top, right, bottom);
    }

    @Override
    public void setTextMargins(float left, float top, float right, float bottom, int type) {
        setInsets(left, top, right, bottom);
    }

    @Override
    public void setFillColorValue(com.android.a.a.g color) {
        fillColor = color;
    }

    @Override
    public void setTextStyle(emo.book.attr.style.StyleData style) {
        this.textStyle = style;
    }

    @Override
    public void setTextData(emo.drawing.model.ShapeModel data) {
        this.textData = data;
    }

    @Override
    public emo.drawing.model.ShapeModel getTextData() {
        return textData;
    }

    @Override
    public void setColors(int[] colors) {
        this.colors = colors;
    }

    @Override
    public int getMargin() {
        return margin;
    }

    @Override
    public int getCanvasId() {
        return canvasId;
    }

    @Override
    public int getConnectType() {
        return connectType;
    }

    @Override
    public int getStartConnection() {
        return startConnection;
    }

    @Override
    public int getEndConnection() {
        return endConnection;
    }

    @Override
    public float getScaleX() {
        return scaleX;
    }

    @Override
    public float getScaleY() {
        return scaleY;
    }

    @Override
    public int getTextIndent() {
        return textIndent;
    }

    @Override
    public boolean isShowFill() {
        return showFill;
    }

    @Override
    public int getLibraryIndex() {
        return libraryIndex;
    }

    @Override
    public emo.book.attr.style.StyleData getStyleData() {
        return styleData;
    }

    @Override
    public int getPageNumber() {
        return pageIndex;
    }

    @Override
    public int[] getIndexes() {
        return indexes;
    }

    @Override
    public int getRowCount() {
        return getChildCount();
    }

    @Override
    public int getFirstIndex() {
        return getChildCount() > 0 ? 0 : -1;
    }

    /** The outline if the point lies in it, else null. */
    @Override
    public com.android.a.a.ag getShapeAt(double x, double y, com.android.a.a.d.n offset) {
        com.android.a.a.ag s = getOutlineShape();
        n l = toLocal(x, y, offset);
        return s != null && s.contains(l.getX() + getLeft(), l.getY() + getTop()) ? s : null;
    }

    @Override
    public void setCoordinateMode(byte mode) {
        this.coordinateMode = mode;
    }

    @Override
    public void setClipBounds(float x, float y, float width, float height) {
        clipBounds = new p.b(x, y, width, height);
    }

    @Override
    public void detach(emo.editor.control.EditorController mediator) {
        if (attachedEditor == mediator) {
        attachEditor(null);
        }
    }

    @Override
    public boolean isKeepRatio() {
        return keepRatio;
    }

    @Override
    public boolean isAutoShrink() {
        return autoShrink;
    }

    @Override
    public int getFillAlpha() {
        return FillAttrKit.getFillAlphaValue(attrSet, getTypeCodeB(), getLevelValue());
    }

    @Override
    public boolean isAutoGrow() {
        return autoGrow;
    }

    @Override
    public int getLineAlpha() {
        return lineAlpha;
    }

    @Override
    public boolean isPrintHidden() {
        return hiddenForPrint;
    }

    @Override
    public int getSortIndex() {
        return sortIndex;
    }

    @Override
    public emo.base.ObjectState getOldState() {
        return oldState;
    }

    @Override
    public boolean isNeedRepaint() {
        return needRepaint;
    }

    @Override
    public byte getWrapSide() {
        return wrapSide;
    }

    @Override
    public float getTextOffsetX() {
        return getPadLeft();
    }

    @Override
    public float getTextOffsetY() {
        return getPadTop();
    }

    @Override
    public boolean isAnimated() {
        return animated;
    }

    @Override
    public String getText() {
        return getDisplayText();
    }

    @Override
    public boolean isCanvas() {
        return getContentType() == 23;
    }

    @Override
    public boolean isMaster() {
        return master;
    }

    @Override
    public int getColumnSpacing() {
        return columnSpacing;
    }

    @Override
    public int getRowSpacing() {
        return rowSpacing;
    }

    @Override
    public int getBorderColor() {
        return borderColorValue;
    }

    @Override
    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    public float getZoom() {
        return (float) zoom;
    }

    @Override
    public void setAlignType(byte type) {
        this.alignType = type;
    }

    @Override
    public void setPadding(float left, float top, float right, float bottom) {
        setInsets(left, top, right, bottom);
    }

    @Override
    public void setVisibleInView(boolean visible) {
        hiddenInView = !visible;
    }

    /** The connectors glued to this shape (linkList, filled by addLink). */
    @Override
    public emo.editor.control.EditableObject[] getConnectedObjects() {
        return linkList == null ? new EditableObject[0] : linkList.toArray(new EditableObject[0]);
    }

    @Override
    public int getConnectionCount() {
        return connectCount;
    }

    @Override
    public com.android.a.a.d.p.b getClipPath() {
        return clipPathValue;
    }

    @Override
    public int getHorizontalIndex() {
        return horizontalIndex;
    }

    @Override
    public int getVerticalIndex() {
        return verticalIndex;
    }

    @Override
    public emo.editor.control.EditableObject getOriginal() {
        return original;
    }

    @Override
    public void saveState() {
        oldBounds = getBounds(false);
        oldAdjustValues = adjustValues == null ? null : adjustValues.clone();
    }

    @Override
    public int getMediaType() {
        return mediaType;
    }

    @Override
    public int[] getStyleIndexes() {
        return styleIndexes;
    }

    @Override
    public boolean isDefault() {
        return defaultValue;
    }

    @Override
    public int getCropType() {
        return cropType;
    }

    @Override
    public boolean isHeader() {
        return header;
    }

    @Override
    public boolean isFooter() {
        return footer;
    }

    @Override
    public boolean isBackground() {
        return background;
    }

    @Override
    public boolean isTransparent() {
        return transparent;
    }

    @Override
    public void clearSelection() {
        selectedChildren = null;
        selectIndex = -1;
    }

    @Override
    public void restoreState() {
        if (oldBounds != null) {
        setEdges((float) oldBounds.getX(), (float) oldBounds.getY(), (float) oldBounds.getWidth(), (float) oldBounds.getHeight());
        }
        if (oldAdjustValues != null) {
        adjustValues = oldAdjustValues;
        }
    }

    @Override
    public void commit() {
        commitOffset();
        oldBounds = null;
    }

    @Override
    public boolean isNew() {
        return newValue;
    }

    @Override
    public int getProtectType() {
        return protectType;
    }

    @Override
    public int indexOf(emo.editor.control.EditableObject object) {
        for (int i = 0; i < getChildCount(); i++) {
        if (getChildAt(i) == object) {
        return i;
        }
        }
        return -1;
    }

    @Override
    public void setLineWidth(float width) {
        setLineIndex(LineAttributes.setWidth(attrSet, getLineTableId(), getLineIndex(), width));
    }

    @Override
    public int getImageIndex() {
        return imageIndex;
    }

    @Override
    public com.android.a.a.g getLineColorValue() {
        return lineColor;
    }

    @Override
    public com.android.a.a.g getShadowColorValue() {
        // The shadow colour at the shape's shadow row, as the shadow painter reads it.
        AttributeTable page = getPage();
        return page == null ? null : ShadowAttributes.getShadowColor(page, getTypeCodeE(), getBottomIndex());
    }

    @Override
    public int getSlideIndex() {
        return pageIndex;
    }

    @Override
    public boolean isWordArt() {
        return (Object) this instanceof emo.shape.TextArtShape;
    }

    @Override
    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public int getCharCount() {
        return getTextCount();
    }

    @Override
    public void setFontSize(float size) {
        this.fontSize = size;
    }

    @Override
    public void setIndexes(int[] indexes) {
        this.indexes = indexes;
    }

    @Override
    public com.android.a.a.d.i getRectangle() {
        return getAttrSet();
    }

    @Override
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    @Override
    public void setOriginal(emo.editor.control.EditableObject original) {
        this.original = original;
    }

    @Override
    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    @Override
    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public void setMaster(boolean master) {
        this.master = master;
    }

    @Override
    public com.android.a.a.d.p.b getBorderPath() {
        return getPath(getShapeType());
    }

    @Override
    public com.android.a.a.d.p.b getBorderPath(boolean closed) {
        return getPath(getShapeType());
    }

    @Override
    public void select() {
        setSelected(true);
    }

    @Override
    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void setBorderColor(int color) {
        this.borderColorValue = color;
    }

    @Override
    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    @Override
    public void setBorderWidth(int width) {
        this.borderWidth = width;
    }

    @Override
    public void setHeader(boolean header) {
        this.header = header;
    }

    @Override
    public void setSortIndex(int index) {
        this.sortIndex = index;
    }

    /** The width of the box around the rotated frame. */
    @Override
    public float getRotatedWidth(boolean withAttr) {
        double r = Math.toRadians(getRotation());
        return (float) (Math.abs(getPosX(withAttr) * Math.cos(r)) + Math.abs(getPosY(withAttr) * Math.sin(r)));
    }

    @Override
    public com.android.a.a.d.p.b getSubPath(int index) {
        return getPointBounds(index);
    }

    /** The sub-paths of the shape's geometry (see ShapeModel.getSubPaths). */
    public ShapeSegment[] getSubPaths() {
        return getGeometry().getSubPaths();
    }

    @Override
    public emo.editor.control.EditableObject[] getAllChildren() {
        return getChildren();
    }

    @Override
    public void setCropType(int type) {
        this.cropType = type;
    }

    @Override
    public java.util.Enumeration children() {
        return elements();
    }

    @Override
    public float getCenterY(boolean withAttr) {
        return getTop(withAttr) + getPosY(withAttr) / 2;
    }

    @Override
    public void repaint() {
        needsRedraw = true;
    }

    @Override
    public void setFooter(boolean footer) {
        this.footer = footer;
    }

    @Override
    public void setBackground(boolean background) {
        this.background = background;
    }

    @Override
    public void setLockType(int type) {
        this.lockType = type;
    }

    @Override
    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    @Override
    public void setProtectType(int type) {
        this.protectType = type;
    }

    @Override
    public void setDefault(boolean value) {
        this.defaultValue = value;
    }

    @Override
    public void setConnectionCount(int count) {
        connectCount = count;
    }

    @Override
    public void setMediaType(int type) {
        this.mediaType = type;
    }

    @Override
    public void setNew(boolean value) {
        this.newValue = value;
    }

    @Override
    public boolean hasWrapText() {
        return getWrapTextType() != 0;
    }

    @Override
    public int getTextAttrRow() {
        return getTextAttrKind(); // the text box column (getTextAttrKind), passed with the row getTextAttrIndex as WPShapeMediator passes them
    }

    @Override
    public String getLinkedText() {
        return linkedText;
    }

    // ---- Members the drawing and layout code of this class calls. ----

    /** Sets the outline color and marks the cached colors stale. */
    public void setShapeColor(com.android.a.a.g color) {
        lineColor = color;
        colorsDirty = true;
    }

    /** True while the shape is read from a file. */
    public boolean isLoading() {
        return importing;
    }

    @Override
    public void setLoading(boolean loading) {
        this.importing = loading;
    }

    /** True when the shape is a handwritten (ink) annotation. */
    @Override
    public boolean isInkAnnotation() {
        return inkAnnotation;
    }

    /** Marks the shape as a handwritten (ink) annotation. */
    @Override
    public void setInkAnnotation(boolean annotation) {
        this.inkAnnotation = annotation;
    }

    /** True when the handwritten annotation is hidden. */
    @Override
    public boolean isInkHidden() {
        return inkHidden;
    }

    /** Sets whether the handwritten annotation is hidden, from the stored number. */
    @Override
    public void setInkHidden(int hidden) {
        this.inkHidden = hidden != 0; // choice: any non-zero value means hidden
    }

    /** The wrap polygon that setWrapPolygon stored, or null. */
    @Override
    public float[] getWrapPolygon() {
        return wrapPolygon;
    }

    /** Stores the wrap polygon, x, y pairs as read from the file. */
    @Override
    public void setWrapPolygon(float[] polygon) {
        this.wrapPolygon = polygon;
    }

    /** Takes over the x, y pairs of a float array as the points of the shape. */
    public void applyFloats(Object pts) {
        if (pts instanceof float[]) {
            setPoints((float[]) pts);
        }
    }

    /** True while the shape is being read, before its model has a size. */
    public boolean isFirstFlag() {
        return importing;
    }

    /** The value setDataOther stores. */
    public int getDataOther() {
        int v = AttrKit.getInt(others, 32721);
        return AttrKit.isValid(v) ? v : 0;
    }

    /** The shape turned back by the rotation of owner around the owner's rotation centre. */
    public com.android.a.a.ag transformBy(ShapeObject owner, com.android.a.a.ag shape) {
        float angle = owner.getRotation();
        if (angle == 0 || shape == null) {
            return shape;
        }
        n center = owner.getOffsetAt(1.0, 1.0, null);
        return ShapeUtils.transformShape(center.getX(), center.getY(), Math.toRadians(-angle), shape);
    }

    /** Brings the bounds up to date after a change and marks the shape changed. */
    public void commitUpdate(EditorController editor) {
        refreshBounds(editor);
        setChanged(true);
    }

    /** The frame of the shape as a shape. */
    public com.android.a.a.d.p.b getFrameBounds(boolean justCache) {
        return getBounds(justCache);
    }

    public com.android.a.a.d.p.b getFrame(boolean justCache) {
        return getBounds(justCache);
    }

    /** The box of the glow, shadow and reflection of the shape. */
    public com.android.a.a.ae getExtraBounds() {
        com.android.a.a.ag outline = getOutlineShape();
        if (outline == null) {
            return new com.android.a.a.ae();
        }
        return applyTransform(outline, this, 0, null).getBounds();
    }

    /** The row of the base line attributes the effects read. */
    public int getBaseLineAttrIndex() {
        return getLineAttrIndex();
    }

    public boolean isDimmed() {
        return dimmed;
    }

    public boolean isRotationLocked() {
        return noRotation;
    }

    public EffectContext getEffectContext() {
        return effectContext;
    }

    /** Marks the cached bounds stale. */
    public void markBoundsChanged() {
        boundsChanged = true;
        boundsDirty = true;
    }

    /** The row of the line join in the line table. */
    public int getLineColorKey() {
        return getLineAttrIndex();
    }

    /** The row of the line cap in the line table. */
    public int getLineStyleKey() {
        return getLineAttrIndex();
    }

    /** True for a shape that only exists while it is drawn (a preview or a rubber band). */
    public boolean isVirtual() {
        return previewMode;
    }

    /** The frame before rotation. */
    public com.android.a.a.d.p getBaseBounds(boolean justCache) {
        return getBounds(justCache);
    }

    /** The id of the object a type 20 shape is placed on, read from 16021 of others (the key getLinkIndex reads). */
    public int getTargetIndex() {
        return AttrKit.getInt(others, 16021);
    }

    public int getAnchorTableId() {
        return getTypeCodeF();
    }

    public int getLayerTableId() {
        return getTypeCodeD();
    }

    /** The box of the shape with its effects. */
    public com.android.a.a.d.p.b getExtendedBounds() {
        com.android.a.a.ag outline = getOutlineShape();
        if (outline == null) {
            return getBounds(false);
        }
        return applyTransform(outline, this, 0, getBounds(false));
    }

    /** 1 when the shape is locked against moving. */
    public int getLockMode() {
        return isLocked() ? 1 : 0;
    }

    public void setTextEffect(boolean effect) {
        textEffect = effect;
    }

    public boolean hasTextEffect() {
        return textEffect;
    }

    public void setLayoutLocked(boolean locked) {
        layoutLocked = locked;
    }

    /** Lays the text of the shape out again. */
    public void relayoutText() {
        SolidObjectEditor editor = getContentObject();
        if (editor instanceof app.table.action.TextEditor) {
            ((app.table.action.TextEditor) editor).dolayout();
        }
        textDirty = false;
    }

    /** Sets or clears state flag 2, the pending text box recalculation isDirtyBit reads. */
    @Override
    public void setRecalcPending(boolean pending) {
        stateFlags = pending ? (stateFlags | 2) : (stateFlags & ~2);
    }

    /** Paints the shadow: the outline moved by the shadow offset, in the shadow color. */
    public void paintShadow(com.android.a.a.p g, double sx, double sy, n offset, boolean highlighted, int focusType, boolean print) {
        if (!(g instanceof q)) {
            return;
        }
        AttributeTable page = getPage();
        int ref = getTypeCodeE();
        int level = getBottomIndex();
        if (page == null || ShadowAttributes.getShadowType(page, ref, level) != 1) {
            return;
        }
        com.android.a.a.ag shape = getOutlineShape();
        if (shape == null) {
            return;
        }
        double angle = Math.toRadians(ShadowAttributes.getShadowAngle(page, ref, level));
        double distance = ShadowAttributes.getShadowDistance(page, ref, level) * MeasureUtil.pixelsPerPoint;
        com.android.a.a.d.a at = new com.android.a.a.d.a();
        double ox = offset == null ? 0 : offset.getX();
        double oy = offset == null ? 0 : offset.getY();
        at.translate(ox + distance * Math.cos(angle) * sx, oy + distance * Math.sin(angle) * sy);
        at.scale(sx, sy);
        q g2 = (q) g;
        com.android.a.a.g old = g2.getColor();
        com.android.a.a.g color = ShadowAttributes.getShadowColor(page, ref, level);
        g2.setColor(color != null ? color : com.android.a.a.g.c);
        g2.fill(at.createTransformedShape(shape));
        g2.setColor(old);
    }

    /** The row of the fill effect (picture or texture) in the fill table. */
    public int getFillEffectIndex() {
        return arrowType; // choice: the fill row, as getLevelValue
    }

    public boolean isPictureShape() {
        return getContentType() == 2;
    }

    public void setChildVector(Vector vector) {
        children = vector;
        childDirty = true;
    }

    public void setChildrenModified(boolean modified) {
        childDirty = modified;
        childShapesDirty = modified;
        cachedPartsDirty = modified;
    }

    /** Sets the owner of the shape; a CellState owner is also its cell state (getCellState). */
    public void attachOwner(Object owner, boolean takeState) {
        if (owner instanceof CellState) {
            this.owner = (CellState) owner;
        } else if (owner instanceof EditableObject) {
            parentObject = (EditableObject) owner;
        }
    }

    /** The frame of the shape itself, without its children. */
    public com.android.a.a.d.p.b getOwnBounds(boolean justCache) {
        return getBounds(justCache);
    }

    /** Frees the caches of the shape; with all, also its content. */
    public void release(boolean all) {
        clearImageCache();
        cachedPaths = null;
        cachedBounds = null;
        disposed = true;
        if (all) {
            contentObject = null;
        }
    }

    /** Binds the shape to a mediator (null unbinds it). */
    public void bind(Object mediator) {
        attachEditor(mediator instanceof EditorController ? (EditorController) mediator : null);
    }

    public void setNeedsLayout(boolean needs) {
        needsUpdate = needs;
    }

    /** True when the name of the shape carries a number (the placeholder numbering). */
    public boolean hasNumber() {
        return getNumber() > 0;
    }

    public int getNumber() {
        return sequenceIndex;
    }

    /** 1 when the frame keeps its corner while it is resized. */
    public int getAttrO() {
        return attrU;
    }

    private transient boolean textEffect;

    /** The column of the stroke (bullet line) attributes. */
    public int getStrokeAttrType() {
        return getLineTableId();
    }

    /** The column of the line fill attributes (attrC's column, as setAttrC and reloadAttributes use). */
    public int getBorderAttrType() {
        return getTypeCodeB();
    }

    /** The column of the effect (3-D) attributes, where ShadowHelper keeps them. */
    public int getEffectAttrType() {
        return getTypeCodeD();
    }

    /** The column of the shadow attributes. */
    public int getShadowAttrType() {
        return getTypeCodeE();
    }

    /** The column of the chart (anchor and visibility) attributes. */
    public int getChartAttrType() {
        return getTypeCodeF();
    }

    public int getVisibilityIndex() {
        return getTypeCodeF();
    }

    /** Gives the frame the size w x h at its current corner. */
    public void applySize(float w, float h) {
        if (Math.abs(w - getWidth()) >= 0.01 || Math.abs(h - getHeight()) >= 0.01) {
            setEdges(getLeft(), getTop(), w, h);
        }
    }

    /** 1 while the shape is dragged as a copy. */
    public int getCopyMode() {
        return dragCopy ? 1 : 0;
    }

    /** Drops the cached bounds. */
    public void onSizeChanged(float w, float h) {
        cachedBounds = null;
    }

    /** The chain of shapes this one links to (text box links), in order. */
    public Vector getLinkedShapes() {
        Vector chain = new Vector();
        EditableObject next = getLinkedShape();
        while (next != null && next != this && !chain.contains(next)) {
            chain.add(next);
            next = next instanceof ShapeObject ? ((ShapeObject) next).getLinkedShape() : null;
        }
        return chain;
    }

    public void setMarginLeft(float v) {
        others = CellRangeUtils.setFloatKeep(others, 16005, v, false);
    }

    public void setMarginTop(float v) {
        others = CellRangeUtils.setFloatKeep(others, 16006, v, false);
    }

    public void setMarginRight(float v) {
        others = CellRangeUtils.setFloatKeep(others, 16009, v, false);
    }

    public void setMarginBottom(float v) {
        others = CellRangeUtils.setFloatKeep(others, 16010, v, false);
    }

    public void setPadLeft(float v) {
        others = CellRangeUtils.setFloatKeep(others, 16312, v, false);
    }

    public void setPadTop(float v) {
        others = CellRangeUtils.setFloatKeep(others, 16313, v, false);
    }

    public void setPadRight(float v) {
        others = CellRangeUtils.setFloatKeep(others, 16314, v, false);
    }

    public void setPadBottom(float v) {
        others = CellRangeUtils.setFloatKeep(others, 16315, v, false);
    }

    /** The largest size the text may grow the shape to. */
    public void setSizeLimit(int limit) {
        sizeLimit = limit;
    }

    public float getRotationAngle() {
        return getScaleValue();
    }

    /** Sets the glow row (key 184, table 268435528) as setTextAttr does; applyAttrs passes the custom shine row through setLevel. */
    public void setLevelAttr(int level, boolean force) {
        setTextAttr(level, force);
    }

    /** Moves the frame so its corners lie at (x1, y1) and (x2, y2) or keeps the size (mode 0). */
    public void updatePosition(float x1, float y1, float x2, float y2, int mode) {
        if (mode == 0) {
            shiftBy(x1 - getLeft(), y1 - getTop());
        } else {
            setBounds(x1, y1, x2, y2);
        }
    }

    public void setAttrY(int v) {
        attrY = v;
    }

    public void setAttrC(int v) {
        attrC = v;
    }

    public void setAttrSlotE(int v) {
        attrSlotE = v;
    }

    public void setAttrSlotF(int v) {
        attrSlotF = v;
    }

    /** As updateAttrA, for the line row attrY (column C): prepareMove passes it the line row merged in getTypeCodeC. */
    public final void updateAttrB(AttributeTable oldAttrSet, AttributeTable newAttrSet, int oldStyle, int newStyle, int version) {
        int styleID = getTypeCodeC();
        if (styleID > 0) {
            attrY = AttributeTable.mergeAttribute(styleID, attrY, newStyle, oldAttrSet, styleID, oldStyle, version, newAttrSet);
        }
    }

    public float getWidthValue() {
        return getWidth();
    }

    public float getHeightValue() {
        return getHeight();
    }

    /** The text stored by setTextValue. */
    public String getTextValue() {
        int idx = getAttrIndex();
        Object v = CellRangeUtils.isValid(idx) && documentRef != null ? documentRef.getObject(24, idx) : null;
        return v == null ? null : v.toString();
    }

    private transient int sizeLimit = Integer.MAX_VALUE;

    /** Sets the kind of connector the shape is (see setConnectType). */
    public void setConnectorType(int type) {
        setConnectType(type);
    }

    /** The geometry used while no bounds are set: the frame of the shape. */
    public com.android.a.a.d.p getDefaultGeometry() {
        return getBounds(false);
    }

    /** True for a shape on its own, outside any group. */
    public boolean isStandalone() {
        return parentObject == null;
    }

    /** Draws with a drawing mode given as a flag: true for mode 1, false for mode 0. */
    public void draw(com.android.a.a.p g, double origx, double origy, n point, boolean highQuality, boolean secondMode, boolean dpiScale) {
        draw(g, origx, origy, point, highQuality, secondMode ? 1 : 0, dpiScale);
    }

    /** Flips the shape horizontally, as its geometry model is flipped. */
    public void setLayerIndex2(boolean flipX) {
        setFlipHorizontal(flipX);
    }

    /** Sets bits 0 to 2 of the 16001 word (bit 0 is the border flag, see setBorderFlag). */
    public void setBorderFlag(int bits) {
        int info = CellRangeUtils.lookupRef(others, 16001);
        info = CellRangeUtils.isValid(info) ? (info & ~7) | (bits & 7) : bits & 7;
        others = CellRangeUtils.setIntKeep(others, 16001, info, false);
    }

    @Override
    public SolidObjectEditor getElement() {
        return getContentObject();
    }

    @Override
    public SolidObjectEditor getEditingObject() {
        return getContentObject();
    }

    @Override
    public int getSheetIndex() {
        return getId();
    }

    /** The name of the document whose sheet the shape shows, as computeShape looks it up. */
    public String getDocumentID() {
        return getPaintBounds().getExtraText();
    }

    @Override
    public void setSheetIndex(int index) {
        setId(index);
    }

    @Override
    public DoorsRecord getSheetRecord() {
        return documentRef;
    }

    @Override
    public AttributeTable getAttributeLib() {
        return attrSet;
    }

    @Override
    public Object getOwner() {
        return getParentObject();
    }

    @Override
    public void setPlacement(int placement) {
        this.placement = placement;
    }

    @Override
    public void setTextAttrIndex(int index) {
        setGroupIndex(index); // choice: the text box row getTextAttrIndex reads, stored as the first-commit setGroupIndex(ChartAttributes...) passages do
    }

    @Override
    public int getLineFillIndex() {
        return attrC; // choice: the line fill row, as getAuxType
    }

    @Override
    public Object getImageData() {
        return image;
    }

    @Override
    public void setLaidOut(boolean laidOut) {
        layoutPending = !laidOut;
    }

    @Override
    public void setBoundsScaled(float x, float y, float width, float height, EditorController controller) {
        setBounds(x, y, width, height, controller);
    }

    @Override
    public void setType(int type) {
        shapeType = type;
    }

    @Override
    public void setAutoUpdate(boolean update) {
        suspended = !update;
    }

    @Override
    public void setRedraw(boolean redraw) {
        needsRedraw = redraw;
    }

    @Override
    public void setExtAttr(int attr) {
        setGroupIndex(attr);
    }

    @Override
    public void setAnchorRow(int row) {
        setStartRow(row);
    }

    @Override
    public void setAnchorColumn(int column) {
        setStartColumn(column);
    }

    @Override
    public float getLeftValue() {
        return getLeft();
    }

    @Override
    public float getTopValue() {
        return getTop();
    }

    @Override
    public float getRightValue() {
        return getLeft() + getWidth();
    }

    @Override
    public float getBottomValue() {
        return getTop() + getHeight();
    }

    @Override
    public void setGroupBounds(float x, float y, float width, float height) {
        setEdges(x, y, width, height);
    }

    @Override
    public EditableObject[] getGroupChildren() {
        return isGroup() ? getChildren() : null;
    }

    @Override
    public DoorsRecord getOwnerRecord() {
        return documentRef;
    }

    @Override
    public void setParaAttr(int attr) {
        setCheckedState(attr); // choice: the attrD row getParaAttr reads; ShapeHelper and RecordParser store the changed row plainly, as the other rows of that ShapeHelper block
    }

    @Override
    public void setGroupDepth(int depth) {
        groupDepth = depth;
    }

    /** Marks the shape changed (or not), so views built from it are rebuilt. */
    public void markChanged(boolean changed) {
        setChanged(changed);
    }

    /** The outline of the shape, rotated and flipped when asked. */
    public com.android.a.a.ag getOutline(boolean rotate) {
        return getRotatedShape(rotate);
    }

    /** Bounds of one kind (see getBounds(int)). */
    public com.android.a.a.d.p.b getFloatBounds(int kind) {
        return getBounds(kind);
    }

    /** Lays the frame out again at its current place and size. */
    public void layoutBounds() {
        layoutBounds(getLeft(), getTop(), getWidth(), getHeight());
    }

    @Override
    public void invalidate(boolean withChildren) {
        invalidate();
        if (withChildren) {
            EditableObject[] all = getChildren();
            if (all != null) {
                for (EditableObject child : all) {
                    if (child != null && child != this) {
                        child.invalidate(true);
                    }
                }
            }
        }
    }

    @Override
    public n getOffset(double sx, double sy, n origin) {
        return getOffsetAt(sx, sy, origin);
    }

    /** Sets the shared attribute row directly, as read back from the attribute table. */
    public void setSharedAttrIndex(int index) {
        setAttrIndexDirectly(index);
    }

    public void setAttrA(int v) {
        setAttrA(v, false);
    }

    public void setAttrB(int v) {
        setAttrB(v, false);
    }

    public void setAttrD(int v) {
        setAttrD(v, false);
    }

    /** Sets the reflection row (key 183, table 268435528) as setAttrE does; applyAttrs passes the custom reflect row through setDepth. */
    public void setDepthAttr(int depth, boolean force) {
        setAttrE(depth, force);
    }

    /** Sets the group the shape belongs to; anything but a shape clears it. */
    public void setParent(Object parent) {
        setParent(parent instanceof EditableObject ? (EditableObject) parent : null);
    }

    @Override
    public int getFillDataIndex() {
        return getFillTableId();
    }

    @Override
    public int getBorderDataIndex() {
        return getLineTableId();
    }

    @Override
    public int getBorderAttrIndex() {
        return getLineAttrIndex();
    }

    @Override
    public com.android.a.a.ag getScaledShape() {
        return getOutlineShape();
    }

    /** The flips as bits: 1 horizontal, 2 vertical (see getFlipState). */
    public int getFlipMode() {
        return getFlipState();
    }

    public void setFlipMode(int mode) {
        setFlipHorizontal((mode & 1) != 0);
        setFlipVertical((mode & 2) != 0);
    }

    /** Lays the shape's linked members out again (see LayoutHelper.relayout). */
    public void relayout() {
        LayoutHelper.relayout(this);
    }

    /** The bounds of kind 1: the frame with the outline, stroke, effects and children drawn. */
    public p.b getBoundsOne() {
        return computeBounds(1);
    }

    /** Sets the shape's scale (see getScale); with refresh the cached drawing is made again. */
    public void setScale(float x, boolean refresh) {
        this.scale = x;
        if (refresh) {
            invalidate();
        }
    }

    // ---- Members that the graphics, connector and presentation callers use ----

    /** Visibility while connectors are relinked: 0 shown. */
    private transient int hideStateValue;
    /** Non-zero while the shape is being dragged. */
    private transient int dragStateValue;
    /** Angle added to the connector side angle, kept within 0..90. */
    private transient float angleOffsetValue;
    /** Whether the effect extent counts in the bounds of a selection. */
    private transient boolean includeEffect;
    private transient boolean updatingFlag;
    private transient boolean initializingFlag;
    private transient boolean temporaryFlag;
    private transient boolean changingFlag;
    private transient boolean useCacheFlag;
    private transient boolean skipLayoutFlag;
    private transient int displayStateValue;
    private transient int propertyValue;
    private transient int resizeModeValue;
    /** The connectors glued to this shape (see addLink). */
    private transient Vector<EditableObject> linkList;
    private transient EditableObject linkedParent;
    private transient int anchorLeft;
    private transient int anchorRight;
    private transient int anchorTop;
    private transient int anchorBottom;
    private transient float offsetLeftValue;
    private transient float offsetRightValue;
    private transient float offsetTopValue;
    private transient float offsetBottomValue;

    @Override
    public p.b getModelBounds(boolean rotate) {
        return rotate ? getBounds(4) : getBounds(false);
    }

    @Override
    public com.android.a.a.ag toViewShape(com.android.a.a.ag shape) {
        return transform(shape);
    }

    @Override
    public com.android.a.a.ag toViewShape(com.android.a.a.d.i path) {
        return transform(path);
    }

    @Override
    public com.android.a.a.ag resolveShape(com.android.a.a.ag shape) {
        return transform(shape);
    }

    @Override
    public com.android.a.a.ag getFrameShape() {
        return getRotatedShape(true);
    }

    @Override
    public boolean isSolidObject() {
        return getContentObject() != null;
    }

    @Override
    public boolean isInCellText() {
        return getCellState() != null;
    }

    @Override
    public int getHideState() {
        return hideStateValue;
    }

    @Override
    public void setHideState(int state) {
        hideStateValue = state;
    }

    @Override
    public int getDragState() {
        return dragStateValue;
    }

    @Override
    public float getAngleOffset() {
        return angleOffsetValue;
    }

    @Override
    public float getRotationOffset() {
        return angleOffsetValue;
    }

    @Override
    public void setOffsetAngle(float angle) {
        angleOffsetValue = angle;
    }

    @Override
    public boolean hasEffect() {
        return hasTextEffect();
    }

    @Override
    public void setIncludeEffect(boolean include) {
        includeEffect = include;
    }

    @Override
    public void setUpdating(boolean updating) {
        updatingFlag = updating;
    }

    @Override
    public void setInitializing(boolean initializing) {
        initializingFlag = initializing;
    }

    @Override
    public void setTemporary(boolean temporary) {
        temporaryFlag = temporary;
    }

    @Override
    public void setInkData(InkObject ink) {
        bindContent(ink); // the ink is the shape's content (getContent), as MetafileWriter and DrawingReader read it
    }

    @Override
    public int getEmbedState() {
        return isEmbedded() ? 1 : 0;
    }

    /** Bounds of one layer kind; kind 1 is every visible layer, with effects when they count. */
    @Override
    public p.b getLayerBounds(int kind) {
        return getBounds(kind == 1 && includeEffect ? 4 : kind);
    }

    @Override
    public DoorsRecord getDataStore() {
        return documentRef;
    }

    @Override
    public void setAttributeMode(int mode) {
        setGroupIndex(mode);
    }

    /** The caret of the text being edited in this shape, or null. */
    @Override
    public Object getTextCaret() {
        SolidObjectEditor content = getContentObject();
        return content != null && content.isEditing() ? content : null;
    }

    @Override
    public int getCharAttrId() {
        return getCharAttr();
    }

    @Override
    public int getFillAttrId() {
        return getFillAttr();
    }

    @Override
    public EditableObject[] getMembers() {
        return getChildren();
    }

    @Override
    public Enumeration getReferences() {
        return linkList == null ? null : linkList.elements();
    }

    @Override
    public void addLink(EditableObject link) {
        if (linkList == null) {
            linkList = new Vector<EditableObject>();
        }
        if (link != null && !linkList.contains(link)) {
            linkList.addElement(link);
        }
    }

    @Override
    public void removeLink(EditableObject link) {
        if (linkList != null) {
            linkList.removeElement(link);
        }
    }

    @Override
    public boolean isIndependent() {
        return !isGroupMember();
    }

    @Override
    public Object getHost() {
        return getTarget();
    }

    @Override
    public int getAppType() {
        return getCount();
    }

    @Override
    public EditableObject getLinkedParent() {
        return linkedParent;
    }

    /** Links child after this shape (text flowing on); the child links back. */
    @Override
    public void attachChild(EditableObject child) {
        if (child instanceof ShapeObject) {
            ((ShapeObject) child).linkedParent = this;
        }
    }

    @Override
    public void setBoundEditor(Object editor) {
        setTag(editor);
    }

    @Override
    public void applyZOrder(int zOrder) {
        setZOrder(zOrder);
    }

    @Override
    public Object getOwnerShape() {
        return getShapeData();
    }

    @Override
    public void setPropertyValue(int value) {
        propertyValue = value;
    }

    @Override
    public boolean isLinkedShape() {
        return getLinkedShape() != null;
    }

    @Override
    public int[] getAttachedIds() {
        return getChildIds();
    }

    @Override
    public EditableObject getAttachedObject(int id) {
        Object o = documentRef == null ? null : documentRef.getObject(49, id);
        return o instanceof EditableObject ? (EditableObject) o : null;
    }

    /** Group members are hit one by one unless the group is a graphic frame. */
    @Override
    public boolean isChildHitTest() {
        return hasChildren();
    }

    @Override
    public boolean isHitTestable() {
        return hideStateValue == 0 && !temporaryFlag;
    }

    @Override
    public boolean hasAnchorPoints() {
        int[] pts = getAnchorPoints();
        return pts != null && pts.length > 0;
    }

    /** The connection points as x, y pairs in model units. */
    @Override
    public int[] getAnchorPoints() {
        com.android.a.a.d.n[] corners = getAnchors();
        if (corners == null) {
            return null;
        }
        int[] pts = new int[corners.length * 2];
        for (int k = 0; k < corners.length; k++) {
            pts[2 * k] = (int) corners[k].a();
            pts[2 * k + 1] = (int) corners[k].b();
        }
        return pts;
    }

    @Override
    public int getTextRotation() {
        return ChartAttributes.getStyle(getPage(), getTypeCodeF(), getCheckedState());
    }

    /** Takes the frame of the relinked connector; (x, y) is its place before the relink. */
    @Override
    public void applyConnector(emo.elbow.ConnectorShape connector, float x, float y) {
        if (connector != null) {
            setEdges(getLeft() + connector.getLeft() - x, getTop() + connector.getTop() - y,
                    Math.abs(connector.getRight() - connector.getLeft()), Math.abs(connector.getBottom() - connector.getTop()));
        }
    }

    @Override
    public void beginChange() {
        changingFlag = true;
    }

    @Override
    public int getResizeMode() {
        return resizeModeValue;
    }

    @Override
    public void setResizeMode(int mode) {
        this.resizeModeValue = mode;
    }

    @Override
    public void setChanging(boolean changing) {
        changingFlag = changing;
    }

    @Override
    public boolean isMirroredVertical() {
        return isFlippedVertical();
    }

    @Override
    public int getAnchorLeft() {
        return anchorLeft;
    }

    @Override
    public void setAnchorLeft(int anchor) {
        anchorLeft = anchor;
    }

    @Override
    public int getAnchorRight() {
        return anchorRight;
    }

    @Override
    public void setAnchorRight(int anchor) {
        anchorRight = anchor;
    }

    @Override
    public int getAnchorTop() {
        return anchorTop;
    }

    @Override
    public void setAnchorTop(int anchor) {
        anchorTop = anchor;
    }

    @Override
    public int getAnchorBottom() {
        return anchorBottom;
    }

    @Override
    public void setAnchorBottom(int anchor) {
        anchorBottom = anchor;
    }

    @Override
    public float getOffsetLeft() {
        return offsetLeftValue;
    }

    @Override
    public void setOffsetLeft(float offset) {
        offsetLeftValue = offset;
    }

    @Override
    public float getOffsetRight() {
        return offsetRightValue;
    }

    @Override
    public void setOffsetRight(float offset) {
        offsetRightValue = offset;
    }

    @Override
    public float getOffsetTop() {
        return offsetTopValue;
    }

    @Override
    public void setOffsetTop(float offset) {
        offsetTopValue = offset;
    }

    @Override
    public float getOffsetBottom() {
        return offsetBottomValue;
    }

    @Override
    public void setOffsetBottom(float offset) {
        offsetBottomValue = offset;
    }

    @Override
    public void setFlippedX(boolean flipped) {
        setFlipH(flipped);
    }

    @Override
    public void setFlippedY(boolean flipped) {
        setFlipV(flipped);
    }

    /**
     * The snap points (x, y pairs) in view units: model point times the scale plus translate.
     * A selected shape gives none unless includeUnselected is set, as its points move with it.
     */
    @Override
    public int[] getIndices(boolean includeUnselected, double scaleX, double scaleY,
                            com.android.a.a.d.n translate, boolean ignoreFlip) {
        if (!includeUnselected && isSelected()) {
            return null;
        }
        int[] pts = getAnchorPoints();
        if (pts == null) {
            return null;
        }
        double tx = translate == null ? 0 : translate.a();
        double ty = translate == null ? 0 : translate.b();
        for (int k = 0; k + 1 < pts.length; k += 2) {
            pts[k] = (int) Math.round(pts[k] * scaleX + tx);
            pts[k + 1] = (int) Math.round(pts[k + 1] * scaleY + ty);
        }
        return pts;
    }

    @Override
    public void setDocument(DoorsRecord doc) {
        setSheet(doc);
    }

    /** The z-orders of this shape's members, or its own when it has none. */
    @Override
    public int[] getZOrders() {
        EditableObject[] members = getChildren();
        if (members == null) {
            return new int[] {getZOrder()};
        }
        int[] z = new int[members.length];
        for (int k = 0; k < members.length; k++) {
            z[k] = members[k] == null ? 0 : members[k].getZOrder();
        }
        return z;
    }

    @Override
    public Object getAttachment() {
        return attachment;
    }

    @Override
    public void setNeedsRepaint(boolean needs) {
        setNeedRepaint(needs);
    }

    @Override
    public boolean isAutoNamed() {
        return hasNumber();
    }

    @Override
    public AttributeTable getShapeAttributes() {
        return attrSet;
    }

    @Override
    public boolean needsIndexedName() {
        return hasNumber();
    }

    /** The flips as scale factors in the width and height: -1 on a flipped axis, 1 otherwise. */
    @Override
    public p getFlipScale() {
        return new p.b(0, 0, isFlippedHorizontally() ? -1 : 1, isFlippedVertically() ? -1 : 1);
    }

    @Override
    public ShapeStyle getClickAction() {
        return getBorder(); // click action: key 32727, as DocConvertUtil.applyBoundary/RecordReader store it
    }

    @Override
    public ShapeStyle getHoverAction() {
        return getStyle(); // mouse-over action: key 32726
    }

    @Override
    public void setClickAction(ShapeStyle action) {
        setShapeStyle(action);
    }

    @Override
    public void setHoverAction(ShapeStyle action) {
        setAttributes(action);
    }

    @Override
    public void setDisplayState(int state) {
        displayStateValue = state;
    }

    /** The state stored by setDisplayState. */
    public int getDisplayState() {
        return displayStateValue;
    }

    /** A text shape whose chart attribute is on (the frame keeps its text upright). */
    @Override
    public boolean isChecked() {
        return ChartAttributes.isEnabled(attrSet, getTypeCodeF(), getCheckedState());
    }

    @Override
    public void setUseCache(boolean useCache) {
        useCacheFlag = useCache;
    }

    @Override
    public int getTextAttr() {
        return getCheckedState();
    }

    @Override
    public void setSkipLayout(boolean skip) {
        skipLayoutFlag = skip;
    }

    /** True when only the frame is drawn (no content). */
    @Override
    public boolean isFrameOnly() {
        return getContentObject() == null;
    }

    @Override
    public ShapeAdjuster getAdjuster() {
        return animation;
    }

    /** The frame of the shape in model units. */
    @Override
    public p getPosition() {
        return getBounds(false);
    }

    @Override
    public Object getTextContent() {
        return getContentObject();
    }

    @Override
    public int getFillState() {
        return getFillAttrIndex();
    }

    @Override
    public AttributeTable getStyleAttrs() {
        return attrSet;
    }

    @Override
    public int getStyleMode() {
        return getCheckedState();
    }

    @Override
    public com.android.a.a.d.n getOffsetPoint(double sx, double sy, com.android.a.a.d.n origin) {
        return getOffsetAt(sx, sy, origin);
    }

    @Override
    public Object getHyperlinkRef() {
        return getHyperlink(); // choice: the FileLink AnimaticController's hit test reads with getHyperlink where hasHyperlink's flag lets it through
    }

    /**
     * Ends of a line as fractions of the frame: the start at the top left, the end at the bottom
     * right. On a sheet they are the offsets inside the anchor's start and end cells.
     */
    private transient float startXOffset;
    private transient float startYOffset;
    private transient float endXOffset = 1.0F;
    private transient float endYOffset = 1.0F;

    @Override
    public float getStartXOffset() {
        return startXOffset;
    }

    @Override
    public void setStartXOffset(float offset) {
        startXOffset = offset;
    }

    @Override
    public float getStartYOffset() {
        return startYOffset;
    }

    @Override
    public void setStartYOffset(float offset) {
        startYOffset = offset;
    }

    @Override
    public float getEndXOffset() {
        return endXOffset;
    }

    @Override
    public void setEndXOffset(float offset) {
        endXOffset = offset;
    }

    @Override
    public float getEndYOffset() {
        return endYOffset;
    }

    @Override
    public void setEndYOffset(float offset) {
        endYOffset = offset;
    }

    private transient int positionMode;
    private transient boolean resizePending;
    private transient boolean positioned;
    private transient boolean focusedFlag;

    @Override
    public void setFlipX(boolean flip) {
        setFlipH(flip);
    }

    @Override
    public void setFlipY(boolean flip) {
        setFlipV(flip);
    }

    @Override
    public int getPositionMode() {
        return positionMode;
    }

    @Override
    public void setPositionMode(int mode) {
        positionMode = mode;
    }

    @Override
    public boolean isResizePending() {
        return resizePending;
    }

    @Override
    public void setResizePending(boolean pending) {
        resizePending = pending;
    }

    @Override
    public boolean isPositioned() {
        return positioned;
    }

    @Override
    public void setPositioned(boolean positioned) {
        this.positioned = positioned;
    }

    @Override
    public boolean isFocused() {
        return focusedFlag;
    }

    @Override
    public void setFocused(Object view, boolean focused) {
        focusedFlag = focused;
    }

    /** Sets the focus flag without a view (the view is not kept). */
    public void setFocused(boolean focused) {
        setFocused(null, focused);
    }

    @Override
    public void moveTo(float x, float y, boolean update) {
        setLocation(x, y, update);
    }

    @Override
    public void setObjectID(int id) {
        setObjectId(id);
    }

    @Override
    public void setFixedWidth(float width) {
        setEdges(getLeft(), getTop(), width, getHeight());
    }

    @Override
    public void setFixedHeight(float height) {
        setEdges(getLeft(), getTop(), getWidth(), height);
    }

    @Override
    public int getSlotX() {
        return getFillAttrType();
    }

    @Override
    public int getSlotY() {
        return getLevel();
    }

    @Override
    public boolean isRelayoutNeeded() {
        return skipLayoutFlag;
    }

    @Override
    public com.android.a.a.d.n getCenter(double sx, double sy, com.android.a.a.d.n origin) {
        return getCenterPoint(sx, sy, origin);
    }

    @Override
    public com.android.a.a.ag getTextShape() {
        return getTextGeometry();
    }

    /** The horizontal centre of the frame. */
    public float getCenterX() {
        return getLeft() + getWidth() / 2;
    }

    /** The vertical centre of the frame. */
    public float getCenterY() {
        return getTop() + getHeight() / 2;
    }

    // ---- members that the word processor, file and presentation callers name ----

    /** True when the shape no longer follows its master (set when a detached master is copied). */
    public boolean isDetached() {
        return detached;
    }

    public void setDetached(boolean detached) {
        this.detached = detached;
    }

    /** The pool column that bindContent registers the content in (see getDataIndex). */
    public int getDataType() {
        return 48;
    }

    /** The index of the content in its pool column (getDataType). */
    public int getDataIndex() {
        return contentIndex;
    }

    /** Sets the application kind of the object, which getAppType reads back. */
    public void setAppType(int type) {
        alignment = (byte) type;
    }

    /** Sets the row of the line attributes, which getLineAttrIndex reads back. */
    public void setLineAttrIndex(int row) {
        setAttrY(row);
    }

    /** Sets the number of the comment the shape shows, which getCommentIndex reads back. */
    public void setCommentIndex(int index) {
        commentIndex = index;
    }

    /** Keeps the point the shape was pasted at, which getSavedLocation reads back. */
    public void setPastePoint(n point) {
        anchorPoint = point;
    }

    public n getSavedLocation() {
        return anchorPoint;
    }

    @Override
    public byte getCoordinateMode() {
        return coordinateMode;
    }

    // choice: the link is kept as given (a FileLink, or an attribute value as WPShapeModel passes).
    @Override
    public void setHyperlink(Object link) {
        this.hyperlink = link;
    }

    /** The index of the comment's author in the document's author table. */
    private int authorIndex;

    @Override
    public void setAuthor(int authorIndex) {
        this.authorIndex = authorIndex;
    }

    @Override
    public int getAuthorIndex() {
        return authorIndex;
    }

    /** The drop cap type of the first letter of a special text box. */
    private byte dropCapType;

    /** The number of lines the drop cap spans. */
    private byte dropCapLines;

    @Override
    public void setDropCapType(byte type) {
        this.dropCapType = type;
    }

    @Override
    public byte getDropCapType() {
        return dropCapType;
    }

    @Override
    public void setDropCapLines(byte lines) {
        this.dropCapLines = lines;
    }

    @Override
    public byte getDropCapLines() {
        return dropCapLines;
    }

    /** How the object is bound to cells: 2 for comments, 0 for ordinary objects. */
    private int cellBinding;

    @Override
    public void setCellBinding(int binding) {
        this.cellBinding = binding;
    }

    @Override
    public int getCellBinding() {
        return cellBinding;
    }

    /** Whether the object is being painted with its link box. */
    private transient boolean linkBoxPaint;

    @Override
    public void setLinkBoxPaint(boolean paint) {
        this.linkBoxPaint = paint;
    }

    @Override
    public boolean isLinkBoxPaint() {
        return linkBoxPaint;
    }

    // choice: the head arrow is the arrow at the start of the line and the tail arrow the one at
    // its end (as DrawingML's headEnd/tailEnd), kept by setArrowStart/setArrowEnd.
    /** Sets the arrow at the start (head) of the line, as setArrowStart. */
    public void setHeadArrow(int type) {
        setArrowStart(type);
    }

    /** The arrow at the start (head) of the line, as getArrowStart. */
    public int getHeadArrow() {
        return getArrowStart();
    }

    /** Sets the arrow at the end (tail) of the line, as setArrowEnd. */
    public void setTailArrow(int type) {
        setArrowEnd(type);
    }

    /** The arrow at the end (tail) of the line, as getArrowEnd. */
    public int getTailArrow() {
        return getArrowEnd();
    }

    /** True when the start or the end of the line carries an arrow. */
    public boolean hasArrows() {
        // choice: an arrow type above 0 is an arrow; 0 and the negative unset value are none
        return getArrowStart() > 0 || getArrowEnd() > 0;
    }

    /** Sets the size pattern (width * 3 + length) of the head (start) arrow in the geometry slot ArrowCutter pairs with the start arrow. */
    public void setHeadArrowSize(int size) {
        getShape().setEndIndex(size);
    }

    /** The size pattern of the head (start) arrow, as the painter reads it (-1 when unset). */
    public int getHeadArrowSize() {
        return getShape().getEndIndex();
    }

    /** Sets the size pattern (width * 3 + length) of the tail (end) arrow in the geometry slot ArrowCutter pairs with the end arrow. */
    public void setTailArrowSize(int size) {
        getShape().setLastIndex(size);
    }

    /** The size pattern of the tail (end) arrow, as the painter reads it (-1 when unset). */
    public int getTailArrowSize() {
        return getShape().getLastIndex();
    }

    /** Whether the object has been loaded (its attributes applied after reading). */
    private transient boolean loaded;

    @Override
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public void setAdjusted(boolean adjusted) {
        this.adjusted = adjusted;
    }

    // choice: setLinked sets the linked field (true once the shape is laid out in its frame; read in the layout and resize checks)
    @Override
    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    @Override
    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    // choice: the text length is the size of the text editor's range, as getDisplayText reads it
    @Override
    public int getTextLength() {
        if (ShapeUtils2.hasTextContent(this) && hasContent() && getContentObject() instanceof TextEditor) {
            TextEditor editor = (TextEditor) getContentObject();
            return (int) (editor.getEndOffset() - editor.getStartOffset());
        }
        return 0;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /** The view state of the object: 2 for comments of hidden sheets, else 0. */
    private int viewState;

    @Override
    public void setViewState(int state) {
        this.viewState = state;
    }

    @Override
    public int getViewState() {
        return viewState;
    }

    @Override
    public void setFlags(int flags) {
        stateFlags = flags;
    }

    @Override
    public String getFontName() {
        // choice: only word-art shapes carry a font name of their own (TextArtShape.getFontName);
        // other shapes answer null, as an empty selection does.
        ShapeModel model = getPaintBounds();
        return model instanceof TextArtShape ? ((TextArtShape) model).getFontName() : null;
    }

    // ---- loader, revision and page setup state (see EditableObject) ----

    private transient int actionType;
    private transient boolean tracked;
    private transient boolean flagL;
    private transient int initialAuthor = -1;
    private transient int paperSize;

    @Override
    public boolean isEditableText() {
        return textEditable;
    }

    @Override
    public emo.editor.control.EditModel getParentModel() {
        return attachedEditor != null ? attachedEditor.getModel() : null;
    }

    @Override
    public void setActionType(int type) {
        this.actionType = type;
    }

    // choice: the operation read under revision tracking is the action type set on the object
    @Override
    public int getOperation() {
        return actionType;
    }

    @Override
    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    @Override
    public boolean isTracked() {
        return tracked;
    }

    @Override
    public void setFlagL(boolean flag) {
        this.flagL = flag;
    }

    @Override
    public boolean isFlagL() {
        return flagL;
    }

    @Override
    public void setInitialAuthor(int authorIndex) {
        this.initialAuthor = authorIndex;
    }

    @Override
    public int getInitialAuthor() {
        return initialAuthor;
    }

    @Override
    public void setPaperSize(int paperSize) {
        this.paperSize = paperSize;
    }

    @Override
    public int getPaperSize() {
        return paperSize;
    }

    // ---- short names of the presentation code ----

    /** The id of the object, as getId (the presentation keeps chart tables by it). */
    public int c() {
        return getId();
    }

    /** Sets the text wrapping type that getWrapType reads (-294 of the shared attributes). */
    public void setWrapMode(int mode) {
        // choice: the wrap mode the converters reset is the wrap type of the shape
        setSharedAttrIndex2(attrSet.setInt(getAttrType(), getSharedAttrIndex(), -294, mode));
    }

    private transient int fitToWidth;
    private transient int fitToHeight;
    private transient int firstPageNumber;
    private transient int pageOrder;

    @Override
    public void setFitToWidth(int pages) {
        this.fitToWidth = pages;
    }

    @Override
    public int getFitToWidth() {
        return fitToWidth;
    }

    @Override
    public void setFitToHeight(int pages) {
        this.fitToHeight = pages;
    }

    @Override
    public int getFitToHeight() {
        return fitToHeight;
    }

    @Override
    public void setFirstPageNumber(int number) {
        this.firstPageNumber = number;
    }

    @Override
    public int getFirstPageNumber() {
        return firstPageNumber;
    }

    @Override
    public void setPageOrder(int order) {
        this.pageOrder = order;
    }

    @Override
    public int getPageOrder() {
        return pageOrder;
    }

    // A comment's anchor offsets inside its start and end cells, as a share of the cell's width
    // (Hor) and height (Ver); MoveCommentEdit saves and swaps them with the anchor cells.
    private float startCellHorScale;
    private float startCellVerScale;
    private float endCellHorScale;
    private float endCellVerScale;
    // choice: -1 means no drawing id given yet (TableWriter assigns one when it reads -1)
    private int drawingId = -1;
    // Set when the shape is drawn without its outline.
    private boolean noLine;

    @Override
    public float getStartCellHorScale() {
        return startCellHorScale;
    }

    @Override
    public void setStartCellHorScale(float scale) {
        startCellHorScale = scale;
    }

    @Override
    public float getStartCellVerScale() {
        return startCellVerScale;
    }

    @Override
    public void setStartCellVerScale(float scale) {
        startCellVerScale = scale;
    }

    @Override
    public float getEndCellHorScale() {
        return endCellHorScale;
    }

    @Override
    public void setEndCellHorScale(float scale) {
        endCellHorScale = scale;
    }

    @Override
    public float getEndCellVerScale() {
        return endCellVerScale;
    }

    @Override
    public void setEndCellVerScale(float scale) {
        endCellVerScale = scale;
    }

    @Override
    public int getDrawingId() {
        return drawingId;
    }

    @Override
    public void setDrawingId(int id) {
        drawingId = id;
    }

    @Override
    public boolean isNoLine() {
        return noLine;
    }

    @Override
    public void setNoLine(boolean noLine) {
        this.noLine = noLine;
    }

    // Start and end indexes that HtmlExporter4 reads (a comment's anchors are startPosition/endPosition).
    // choice: -1 until set (HtmlExporter4 reads only values >= 0)
    private int anchorStart = -1;
    private int anchorEnd = -1;
    // The object's follow (lock) mode, an index into UofConstants.objectLockModes.
    private int followMode;
    // The watermark text or link of the shape; null when the shape is no watermark.
    private String watermark;

    @Override
    public int getAnchorStart() {
        return anchorStart;
    }

    @Override
    public void setAnchorStart(int position) {
        anchorStart = position;
    }

    @Override
    public int getAnchorEnd() {
        return anchorEnd;
    }

    @Override
    public void setAnchorEnd(int position) {
        anchorEnd = position;
    }

    @Override
    public int getFollowMode() {
        return followMode;
    }

    @Override
    public void setFollowMode(int mode) {
        followMode = mode;
    }

    @Override
    public String getWatermark() {
        return watermark;
    }

    @Override
    public void setWatermark(String watermark) {
        this.watermark = watermark;
    }

    /** True when the shape carries a watermark text or link. */
    @Override
    public boolean isWatermark() {
        return watermark != null;
    }

    /** The type of the linked value (9 once a paste link has been updated). */
    private transient int valueType;

    @Override
    public int getValueType() {
        return valueType;
    }

    @Override
    public void setValueType(int type) {
        this.valueType = type;
    }

    /**
     * Set once the bounds or the shape type of a slide placeholder were changed on the slide
     * itself; the presentation controller then no longer carries its master's changes over.
     */
    private boolean ownBounds;
    private boolean ownType;

    @Override
    public void B(boolean ownBounds) {
        this.ownBounds = ownBounds;
    }

    @Override
    public boolean bk() {
        return ownBounds;
    }

    @Override
    public void C(boolean ownType) {
        this.ownType = ownType;
    }

    @Override
    public boolean bl() {
        return ownType;
    }

    /** The framed flag that the DrawingML readers set on each shape they build (no reader uses it yet). */
    private boolean framed;

    public void setFramed(boolean framed) {
        this.framed = framed;
    }

    /** The last row (toRow) of the cell range recorded for a shape anchored in a sheet cell: the anchor's end row (getEndRow). */
    @Override
    public void setAnchorSpan(int span) {
        setEndRow(span);
    }

    /** Whether rotation and flipping are applied while the shape is rendered to an image (set by the VML writer). */
    private transient boolean applyTransform;

    @Override
    public void setApplyTransform(boolean apply) {
        this.applyTransform = apply;
    }

    /** Bit 10 of the binary object record's flags (1 set, 0 clear). */
    private transient int autoMode;

    @Override
    public void setAutoMode(int mode) {
        this.autoMode = mode;
    }

    /** The control's auto flag from its 0xF00 sub-record (1 set, 0 clear). */
    private transient int autoState;

    @Override
    public void setAutoState(int state) {
        this.autoState = state;
    }

    /** True for a shape made around a text object (the notes text field). */
    private transient boolean createdFromText;

    @Override
    public void setCreatedFromText(boolean created) {
        this.createdFromText = created;
    }

    /** The field flag the record parser sets (1 on a text shape whose continued text has no link index). */
    private transient int fieldFlag;

    @Override
    public void setFieldFlag(int flag) {
        this.fieldFlag = flag;
    }

    /** True for a shape read in the record parser's mode 1. */
    private transient boolean legacyFormat;

    @Override
    public void setLegacyFormat(boolean legacy) {
        this.legacyFormat = legacy;
    }

    /** The location the DOC reader recorded with the shape's name and the shape it replaces. */
    private transient int offsetIndex;

    @Override
    public void setOffsetIndex(int index) {
        this.offsetIndex = index;
    }

    /** The left and top of the shape as it was loaded by the embedded-object loader. */
    private transient float originalLeft;
    private transient float originalTop;

    @Override
    public void setOriginalLeft(float left) {
        this.originalLeft = left;
    }

    @Override
    public void setOriginalTop(float top) {
        this.originalTop = top;
    }

    /** True once the slide XML loader has loaded the shape's text body. */
    private transient boolean textLoaded;

    @Override
    public void setTextLoaded(boolean loaded) {
        this.textLoaded = loaded;
    }

    /** True once the shape takes the file context's default attribute rows (ShapeRecordReader.applyDefaults). */
    private transient boolean useDefaults;

    @Override
    public void setUseDefaults(boolean useDefaults) {
        this.useDefaults = useDefaults;
    }

    /** Cleared on each child of a group once NodeFactory has bound the child's text editor to the group's float item (nothing in the tree reads it yet). */
    public transient boolean flagAF;

    /** Cleared by the DrawingML reader once it has read the shape ("mark uncollapsed"; nothing in the tree reads it yet). */
    private transient boolean collapsed;

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    /** Sets the row of the layout format attributes that getLayoutFormatIndex reads. */
    @Override
    public void setLayoutFormatIndex(int index) {
        this.layoutFormatIndex = index;
    }

    /**
     * Whether the shape may be grouped with others: the DrawingML reader clears it for a shape
     * whose spLocks carry noGrp="1" and sets it for noGrp="0", and the UOF shape loader
     * (ShapeLoader.buildGroup) clears it for a group it builds on a spreadsheet (import mode 0);
     * true unless cleared, only set.
     */
    private transient boolean groupable = true;

    public void setGroupable(boolean groupable) {
        this.groupable = groupable;
    }

    // choice: line -> lineColor, markers -> fillColor, label -> textColor: SmartArtStyler reads
    // them back as the border (getLineColorValue), fill (getFillColorValue) and font color
    // (getTextColor); the cached colors are marked stale as setShapeColor does.
    @Override
    public void setColors(com.android.a.a.g line, com.android.a.a.g fill, com.android.a.a.g text) {
        lineColor = line;
        fillColor = fill;
        textColor = text;
        colorsDirty = true;
    }

    @Override
    public com.android.a.a.g getTextColor() {
        return textColor;
    }
}
