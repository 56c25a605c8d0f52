/*
 * Shows and edits one presentation slide on an Android view, on top of ObjectEditView. Shape
 * events and model events reach the listeners, which update the selection, lay the view out again
 * or repaint. The view's preferred size comes from the slide's page size plus any shapes that
 * stick out past it. Painting covers the shapes, the header and footer placeholders (with their
 * text swapped in for the duration of the paint only), grid dots, guide lines and a distance label
 * for a guide being dragged. The cached view origin is recomputed only after
 * setRecalcLocation(true). The guide fields are written by the setters and read back during
 * painting.
 */
package emo.presentation.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.j;
import com.android.a.a.m;
import com.android.a.a.k;
import com.android.a.a.q;
import com.android.a.a.aa;
import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.ah;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.d.i;
import com.syrotro.office.base.R;

import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.image.ImageLib;
import app.doors.DocumentRegistry;
import emo.doors.undo.CompoundEdit;
import emo.draw.attr.stroke.StrokeConstants;
import emo.ebeans.ThemeColors;
import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.event.ShapeContainer;
import emo.i.view.event.SelectionEvent;
import emo.i.view.event.SelectionListener;
import emo.i.view.event.ShapeEvent;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.simpletext.model.ComposeElement;
import emo.graphics.ObjectEditView;
import emo.graphics.ShapeSelectionEvent;
import emo.graphics.ShapeTouchHandler;
import app.shape.edit.CellChange;
import app.shape.edit.LayoutHelper;
import app.shape.edit.OverlayPainter;
import emo.drawing.shape.GroupShape2;
import emo.image.ShapePaints;
import emo.layout.ColorHelper;
import emo.layout.LayoutUpdater;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.pg.model.FloatSeries;
import emo.pg.model.PresentationModel;
import emo.pg.model.SlideHelper;
import emo.pg.model.listener.ModelListener;
import emo.pg.model.group.HeaderFooterSettings;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.NotesPage;
import emo.pg.model.group.PageContent;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.PUtilities;
import emo.simpletext.control.STWord;
import emo.simpletext.control.WordLayoutContext;
import emo.simpletext.model.UndoEditManager;
import emo.style2.ColorScheme;
import emo.style.scheme.ViewOptions;
import emo.style2.DisplayPrefs;
import app.wp.control.TextObject;
import emo.wp.numbering.list.ListNumberFormatter;

/**
 * Subclasses give the auto-fit scale and override getViewType. Events from a group are handled
 * only when that group's getSlideCount equals getViewType.
 */
public abstract class AbstractSlideView extends ObjectEditView implements SelectionListener, ModelListener {
    /**
     * Dashed stroke with a 2-on, 2-off pattern. paintObject passes it to setStroke and draws it
     * over a solid underlay, so the outline of an empty, unfilled placeholder shows on both light
     * and dark fills.
     */
    public static com.android.a.a.e_2 selectionStroke = new com.android.a.a.e_2(1.5f,
            0, 0, 10, new float[] { 2, 2 }, 0);
    static com.android.a.a.e_2 thinDashStroke = new com.android.a.a.e_2(1.0f,
            0, 0, 10, new float[] { 2, 2 }, 0);

    /**
     * Reused point that getBaseLocation overwrites and returns on each call, so a caller that
     * holds the returned object sees it change on the next call.
     */
    com.android.a.a.ac baseLocationCache = new com.android.a.a.ac();
    /**
     * Pane taken from the model when the view is created. isDrawBorder compares it with the active
     * pane, and dispose clears it.
     */
    protected PresentationView presentationHost;
    /**
     * Page layout that gives the slide rectangle in view pixels. Most size and location methods
     * read it, and dispose sets it to null.
     */
    PageLayout viewArea;
    /**
     * Guide store: horizontal guides go through countX/addX/getXs, vertical ones through
     * countY/addY/getYs, and all values are in points.
     */
    FloatSeries guideManager;
    /**
     * Pointer position for the guide label. The setters fill one coordinate and set the other to
     * -1, and drawGuideMeasure replaces the -1 with the matching temporary guide value.
     */
    com.android.a.a.ac guidesMousePoint;
    boolean pressCtrl;
    boolean pressShift;
    /**
     * While true, the next getViewLocation call recomputes viewPoint from the page layout and the
     * overflow offset, then clears the flag.
     */
    boolean recalcLocation = true;
    /**
     * getViewLocation saves the previous viewPoint here when it recomputes, and updateLayoutSize
     * compares it with the new location to decide whether to repaint.
     */
    protected com.android.a.a.ac lastViewLocation; //更新前的位置
    /**
     * Flag stored and returned for callers through setSlideChange and getSlideChange. Nothing in
     * this class reads it.
     */
    protected boolean slideChange;


    com.android.a.a.d.i leftArrowShape;
    com.android.a.a.d.i rightArrowShape;
    com.android.a.a.d.i upArrowShape;
    com.android.a.a.d.i downArrowShape;

    /**
     * Builds each arrow path on first request and caches it; only types 1 to 4 give a path.
     * drawGuideMeasure uses type 0 when the distance is exactly zero, which makes this return null
     * so no arrow is drawn. Horizontal arrows run from x = -5 to 25 on the line y = 1, vertical
     * arrows from y = 0 to 18 on the line x = 1, each with a small head at one end.
     */
    public com.android.a.a.d.i getArrowShape(int arrowType) {
        if (arrowType == 1) {
            if (rightArrowShape == null) {
                rightArrowShape = new com.android.a.a.d.i();
                rightArrowShape.moveTo(-5, 1);
                rightArrowShape.lineTo(25, 1);
                rightArrowShape.lineTo(24, 0);
                rightArrowShape.lineTo(24, 2);
                rightArrowShape.lineTo(25, 1);
                rightArrowShape.closePath();
            }
            return rightArrowShape;
        } else if (arrowType == 2) {
            if (leftArrowShape == null) {
                leftArrowShape = new com.android.a.a.d.i();
                leftArrowShape.moveTo(-5, 1);
                leftArrowShape.lineTo(-4, 0);
                leftArrowShape.lineTo(-4, 2);
                leftArrowShape.lineTo(-5, 1);
                leftArrowShape.lineTo(25, 1);
                leftArrowShape.closePath();
            }
            return leftArrowShape;
        } else if (arrowType == 3) {
            if (upArrowShape == null) {
                upArrowShape = new com.android.a.a.d.i();
                upArrowShape.moveTo(1, 0);
                upArrowShape.lineTo(2, 1);
                upArrowShape.lineTo(0, 1);
                upArrowShape.lineTo(1, 0);
                upArrowShape.lineTo(1, 18);
                upArrowShape.closePath();
            }
            return upArrowShape;
        } else if (arrowType == 4) {
            if (downArrowShape == null) {
                downArrowShape = new com.android.a.a.d.i();
                downArrowShape.moveTo(1, 0);
                downArrowShape.lineTo(1, 18);
                downArrowShape.lineTo(2, 17);
                downArrowShape.lineTo(0, 17);
                downArrowShape.lineTo(1, 18);
                downArrowShape.closePath();
            }
            return downArrowShape;
        }

        return null;
    }

    com.android.a.a.k scaledFont;
    String fontName = ThemeColors.fontNames[0];
    /**
     * The metrics come from a font about 1000 times larger than the 12-size labelFont (12000
     * divided by pixelsPerPoint). drawGuideMeasure divides every metric by 1000 and multiplies by
     * pixelsPerPoint to get pixels. This initializer also assigns scaledFont, so fontName must be
     * declared above it.
     */
    com.android.a.a.m fontMetrics = CellTextUtil.getCachedFontMetrics(scaledFont = FontCache.getFontByName(fontName, 0, (int) ((12000.0f / MeasureUtil.pixelsPerPoint))));
    /**
     * Font used to draw the distance text. Its size matches the metrics above once they are scaled
     * down.
     */
    com.android.a.a.k labelFont = new com.android.a.a.k(fontName, 0, 12);

    /**
     * Index of the guide being dragged, or -1. The two press setters keep at most one of these two
     * fields non-negative.
     */
    int pressGuideHIndex = -1;
    int pressGuideVIndex = -1;
    /**
     * Current pixel position of the dragged guide, or -1. Each temporary setter resets the other
     * axis to -1.
     */
    int tempGuideHValue = -1;
    int tempGuideVValue = -1;

    /**
     * False until the first onSizeChanged call, which records the first height as maxHeight.
     */
    private boolean sizeInitialized = false;
    private int maxHeight;
    /**
     * True while the view is shorter than the tallest height seen so far, and cleared once it
     * grows back to that height.
     */
    protected boolean shrinkPending = false;

    public FloatSeries getGuideManager() {
        return guideManager;
    }

    /**
     * Adds a horizontal guide at a view y position. The position is first clamped to the slide's
     * vertical span on screen. The method does nothing when eight guides already exist, or when an
     * existing guide falls on the same whole pixel. The pixel value becomes points as (viewY -
     * location y) / (viewScale / WHScale) / pixelsPerPoint. For example, with both scales 1,
     * pixelsPerPoint 2, location y 8 and viewY 108, the stored value is 50, and getViewGuidesH
     * maps it back to 108.
     */
    public void addHorizontalGuide(double viewY) {
        if (getGuideManager() != null) {
            com.android.a.a.ae viewArea = this.viewArea.getViewArea();
            if (viewArea != null) {
                com.android.a.a.d.n viewLocation = getViewLocation();
                if (viewY > viewLocation.getY() + viewArea.getHeight())
                    viewY = viewLocation.getY() + viewArea.getHeight();
                if (viewY < viewLocation.getY())
                    viewY = viewLocation.getY();
            }

            int count = getGuideManager().countX();

            // Eight is the cap on horizontal guides. Later clicks are dropped silently.
            if (count >= 8)
                return;

            double[] points = getViewGuidesH();
            if (points != null) {
                for (int i = 0; i < points.length; i++) {
                    // Comparing truncated ints treats two guides in the same pixel row as
                    // duplicates, even if they differ in fractional points.
                    if ((int) viewY == (int) points[i])
                        return;
                }
            }

            // Read again because the clamp above may have run getViewLocation's recompute. This
            // value is the one the conversion uses.
            com.android.a.a.d.n viewLocation = getViewLocation();
            double scale = getViewScale() / getWHScale();
            float value = (float) ((viewY - viewLocation.getY()) / scale) / MeasureUtil.pixelsPerPoint;

            getGuideManager().addX(value);
        }
    }

    /**
     * Same steps as addHorizontalGuide but on x. The scale here is getViewScale alone, without the
     * WH ratio, matching getViewGuidesV. For example, with scale 2, pixelsPerPoint 1, location x 8
     * and viewX 208, the stored value is 100.
     */
    public void addVerticalGuide(double viewX) {
        if (getGuideManager() != null) {
            com.android.a.a.ae viewArea = this.viewArea.getViewArea();
            if (viewArea != null) {
                com.android.a.a.d.n viewLocation = getViewLocation();
                if (viewX > viewLocation.getX() + viewArea.getWidth())
                    viewX = viewLocation.getX() + viewArea.getWidth();
                if (viewX < viewLocation.getX())
                    viewX = viewLocation.getX();
            }

            int count = getGuideManager().countY();

            if (count >= 8)
                return;

            double[] points = getViewGuidesV();
            if (points != null) {
                for (int i = 0; i < points.length; i++) {
                    if ((int) viewX == (int) points[i])
                        return;
                }
            }
            com.android.a.a.d.n viewLocation = getViewLocation();
            double scale = getViewScale();
            float value = (float) ((viewX - viewLocation.getX()) / scale) / MeasureUtil.pixelsPerPoint;

            getGuideManager().addY(value);

        }
    }

    public AbstractSlideView(Context context, CellChange eo, boolean isInitData) {
        this(context, eo, isInitData, false);
    }

    /**
     * Registers the view with its controller and the model's image library with the document
     * registry, then takes the pane from the model. In preview mode the page layout's scale is
     * locked and getViewLocation centres the slide instead of offsetting it for overflowing
     * shapes.
     */
    public AbstractSlideView(Context context, CellChange eo, boolean isInitData, boolean isPerview) {
        super(context, eo, isInitData);
        // Paints through a software layer, set before any drawing happens.
        ShapePaints.useSoftwareLayer(this);
        mediator = eo;
        if (eo != null) {
            eo.registerView(this, isInitData);
            ImageLib imageLib = ((PresentationModel) eo.getModel()).getImageLib();
            DocumentRegistry.getInstance().registerImageLib(imageLib);
            presentationHost = ((PresentationModel) eo.getModel()).clearElements();
        }

        viewArea = new PageLayout();

        this.isPreview = isPerview;
        viewArea.setLockScale(isPerview);

        setFocusable(true);
        setBackgroundColor(getResources().getColor(R.color.yozo_ui_pg_outline_background));
    }

    /**
     * Empty hook, called by updateLayoutSize when the wanted size differs from the current bounds.
     */
    public void onViewBounds(int x, int y, int parentWidth, int parentHeight) {
    }

    /**
     * Returns true and invalidates when the wanted size (from getSingleSlideSize) differs from the
     * view's bounds, or when the recomputed origin moved to another whole pixel. Returns false
     * when neither changed. Setting the recalc flag first makes getViewLocation recompute and copy
     * the old origin into lastViewLocation, which the second test needs. A lastViewLocation that
     * is still null counts as a move.
     */
    public boolean updateLayoutSize() {
        setRecalcLocation(true);

        com.android.a.a.j size = getSingleSlideSize();
        com.android.a.a.d.n location = getViewLocation();

        // getBounds is always at 0,0 with the view's width and height, so only its width and
        // height are compared with the wanted size.
        if (getBounds().c != size.a || getBounds().d != size.b) {
            onViewBounds(getBounds().a, getBounds().b, size.a, size.b);
            invalidate();
            return true;
        } else if (lastViewLocation == null || (int) location.getX() != lastViewLocation.x || (int) location.getY() != lastViewLocation.y)
            invalidate();
        else
            return false;

        return true;
    }

    /**
     * Dispatches by event type. Type 200 updates the selection, 201 lays the view out first and
     * then updates the selection, 203 only repaints the listed shapes. Any other type is ignored.
     */
    @Override
    public void objectsChanged(ShapeEvent evt) {
        if (evt.getType() == 200) {
            handleSelectionEvent(evt);
        } else if (evt.getType() == 201) {
            handleEditEvent(evt);
        } else if (evt.getType() == 203) {
            handleRepaintEvent(evt);
        }
    }

    /**
     * Acts only on events from a ShapeGroup2 whose getSlideCount matches this view's getViewType.
     * The base getViewType returns -1. The view is marked changed even when the event carries no
     * shapes, but a selection event is only raised when shapes are present.
     */
    private void handleSelectionEvent(ShapeEvent evt) {
        if (!(evt.getSource() instanceof ShapeGroup2))
            return;

        ShapeGroup2 group = (ShapeGroup2) evt.getSource();
        if (group.getSlideCount() != getViewType())
            return;

        EditableObject[] shapes = evt.getShapes();
        changed = true;
        if (shapes != null && shapes.length > 0) {
            ShapeSelectionEvent se = ShapeSelectionEvent.obtain(this, shapes, true);
            stateChanged(se);
        }
    }


    /**
     * Same filter as the selection handler. updateLayoutSize runs before the selection event so
     * that selection painting uses the new size and origin.
     */
    private void handleEditEvent(ShapeEvent evt) {
        if (!(evt.getSource() instanceof ShapeGroup2))
            return;

        ShapeGroup2 group = (ShapeGroup2) evt.getSource();
        if (group.getSlideCount() != getViewType())
            return;

        updateLayoutSize();

        EditableObject[] shapes = evt.getShapes();

        changed = true;
        if (shapes != null && shapes.length > 0) {
            ShapeSelectionEvent se = ShapeSelectionEvent.obtain(this, shapes, true);
            stateChanged(se);
        }
    }

    /**
     * Repaints only the given shapes. The changed flag and the selection are left alone.
     */
    private void handleRepaintEvent(ShapeEvent evt) {
        if (!(evt.getSource() instanceof ShapeGroup2))
            return;

        ShapeGroup2 group = (ShapeGroup2) evt.getSource();
        if (group.getSlideCount() != getViewType())
            return;

        EditableObject[] shapes = evt.getShapes();
        if (shapes != null && shapes.length > 0) {
            repaint(shapes, false);
        }
    }

    /**
     * Fallback undo manager shared by all views. replaceHeaderFooterWithUndo uses it when the
     * model has no pane from clearElements, so the temporary header text can still be collected
     * and undone.
     */
    private static UndoEditManager sharedUndoManager;

    /**
     * Maps render mode 3 to 1 and passes any other mode through unchanged, with the last flag
     * false.
     */
    public static void replaceHeaderFooter(com.android.a.a.q g, EditableObject obj, final String[] headers, double viewScale, double whScale, com.android.a.a.d.n viewOffsets) {
        int mode = obj.getStyleContext().getRenderSettings().getMode();
        replaceHeaderFooterWithUndo(g, obj, headers, viewScale, whScale, viewOffsets, mode == 3 ? 1 : mode, false);
    }

    /**
     * Paints a header, footer, date or number placeholder with the slide's own text, without
     * keeping that text in the document. It collects the replacement as one undoable edit, lays
     * out and paints, then undoes the edit and lays out again. Being static synchronized, only one
     * call runs at a time across all views, which also guards the shared undo manager. Batching is
     * switched off in the finally block on every path, including the early return when the model
     * has no getSpanX.
     */
    public static synchronized void replaceHeaderFooterWithUndo(com.android.a.a.q g, EditableObject obj, final String[] headers, double viewScale, double whScale, com.android.a.a.d.n viewOffsets, int type, boolean isFify) {
        // Leaves early unless the object has editable header or footer text or is an empty
        // placeholder for these headers. In that case nothing is painted here.
        if (!PModelUtil.hasEditHeadFooter(obj) && !SlideHelper.isEmptyPlaceholder(obj, headers)) {
            return;
        }
        TextObject txObj = ((TextObject) obj.getDataObject());
        STWord word = txObj.getEWord();
        Document2 doc = word.getDocument();
        try {
            doc.getSysSheet().setBatching(true);
            PresentationModel pm = (PresentationModel) ColorHelper.getModel(doc);
            if (pm.getSpanX() == null)
                return;

            UndoEditManager undoManager;
            if (pm.clearElements() != null)
                undoManager = pm.clearElements().getUndoManager();
            else {
                if (sharedUndoManager == null)
                    sharedUndoManager = new UndoEditManager();
                undoManager = sharedUndoManager;
            }

            // Starting and ending a collection with the same key 2 gathers every change made by
            // the replacement into the single CompoundEdit returned at the end.
            undoManager.startCollectEdit(2);

            word.stopViewEvent();

            word.getCaret().refresh(); // choice: the UI's caret manager is the word's caret (EditorControl.refresh lays it out again; EmbeddedTextObject:2139 twin)

            // True when text was actually substituted. If false, nothing needs undoing and the
            // object is painted as it is.
            boolean replace = PModelUtil.replaceHeaderFooter(doc, txObj.getRange(), headers);

            word.getCaret().refresh();

            CompoundEdit edit = undoManager.endCollectEdit(2);

            if (replace) {
                txObj.getView().setDocument(doc);
                txObj.getView().layoutAll();

                // A resizable object is first given the shape's bounds scaled by the editor view's
                // scale (1 when there is no view), so the swapped-in text wraps inside the shape.
                // Failures while reading the geometry are ignored, and the text is laid out
                // regardless.
                if (obj.needsResize()) {
                    if (!obj.isFixedSize()) {
                        TextObject tex = (TextObject) obj.getDataObject();

                        CellChange editor = pm.getSpanX();
                        try {
                            com.android.a.a.d.p geo = obj.getBoundsGeometry();
                            double scale = editor.getView() != null ? editor.getView().getViewScale() : 1d;
                            tex.resetSize(-1, -1, (float) (geo.getWidth() * scale), ((float) (geo.getHeight() * scale)), scale);
                        } catch (Exception ignored) {
                        }
                        tex.dolayout();
                    }
                    if (pm.getSpanX() != null) {
                        LayoutUpdater.layoutEditObject(obj, pm.getSpanX().getView(), 0);
                    }
                    obj.setNeedsResize(false);
                } else if (pm.getSpanX() != null) {
                    LayoutUpdater.layoutEditObject(obj, pm.getSpanX().getView(), 0);
                }
                obj.setHighlighted(false);
                // Painted while the substituted text is still in the document. This is the only
                // moment the slide-specific header text is visible.
                obj.paint(g, viewScale, whScale, viewOffsets, false, false, -1, type, isFify);

                // Restores the original placeholder text, then calls die so the collected edit is
                // not used again.
                edit.undo();
                edit.die();

                // Lays out again after the undo so the cached layout matches the restored text.
                // Without this, the next paint would still show the substituted text's layout.
                txObj.getView().setDocument(doc);
                txObj.getView().layoutAll();
                if (pm.getSpanX() != null) {// 重新排版
                    LayoutUpdater.layoutEditObject(obj, pm.getSpanX().getView(), 0);
                }
            } else {
                obj.setHighlighted(false);
                obj.paint(g, viewScale, whScale, viewOffsets, false, false, -1, type, isFify);
            }
        } finally {
            doc.getSysSheet().setBatching(false);
        }
    }

    /**
     * Paints the date, number and footer placeholders of the slide's master with this slide's
     * text. Hidden slides are skipped unless the model shows hidden slides. For a slide with
     * isModified true, the headers array holds footer, date, number and an empty header. For notes
     * pages it comes from their settings, and otherwise it stays null. The number is the slide's
     * index plus the first index, so index 2 with first index 1 gives 3, formatted by
     * ListNumberFormatter when the model asks for formatted numbers.
     */
    protected void paintHeaderFooter(com.android.a.a.q g, ShapeGroup2 slide, double viewScale, double whScale, com.android.a.a.d.n viewOffsets, int type, boolean isFify) {
        PresentationModel presentation = slide.getModel2();
        MasterPage master = (MasterPage) slide.getMaster();
        if (slide.isHidden() && !presentation.isShowHiddenSlides()) {
            return;
        }
        com.android.a.a.ag clip = g.getClip();
        String[] headers = null;
        boolean formatted = slide.getModel2().isNumberFormatted();
        int number = slide.getModel2().indexOf(slide) + slide.getModel2().getFirstIndex();
        StringBuffer buffer = new StringBuffer();
        if (formatted) {
            ListNumberFormatter.format(number, (byte) slide.getModel2().getNumberFormat(), buffer);
        }
        boolean modified = slide.isModified();
        String empty = "";
        if (modified) {
            headers = new String[4];
            headers[0] = slide.isFooterVisible() ? slide.getFooterText() : "";
            headers[1] = slide.isDateVisible() ? slide.getDateText() : "";
            headers[2] = formatted ? buffer.toString() : String.valueOf(number);
            headers[3] = "";
        } else if (slide.isNotesPage()) {
            HeaderFooterSettings settings = ((NotesPage) slide).getHeaderFooterSettings();
            headers = new String[] { settings.isFooterVisible() ? settings.getFooterText() : "",
                    settings.isDateVisible() ? settings.getDateText() : "",
                    formatted ? buffer.toString() : String.valueOf(number),
                    settings.isHeaderVisible() ? settings.getHeaderText() : empty };
        }
        // For each visible kind (placeholder type 6 here, 7 and 8 below), the shape is painted
        // only when no clip is set or the clip meets its bounds in view pixels. The slide is
        // applied to the shared master object before painting and the master after it, so the
        // master's object ends tied to the master again.
        if (slide.isDateVisible()) {
            EditableObject obj = master.findPlaceholder(6);
            if (obj != null && (clip == null || clip.intersects(ShapeUtils2.transformShape(obj.getShape(1), viewScale, whScale, viewOffsets).getBounds()))) {
                SlideHelper.applyEffect(obj, (ShapeContainer) slide);
                replaceHeaderFooterWithUndo(g, obj, headers, viewScale, whScale, viewOffsets, type, isFify);
                SlideHelper.applyEffect(obj, (ShapeContainer) master);
            }
        }
        if (slide.isNumberVisible()) {
            EditableObject obj = master.findPlaceholder(7);
            if (obj != null && (clip == null || clip.intersects(ShapeUtils2.transformShape(obj.getShape(1), viewScale, whScale, viewOffsets).getBounds()))) {
                SlideHelper.applyEffect(obj, (ShapeContainer) slide);
                replaceHeaderFooterWithUndo(g, obj, headers, viewScale, whScale, viewOffsets, type, isFify);
                SlideHelper.applyEffect(obj, (ShapeContainer) master);
            }
        }
        if (slide.isFooterVisible()) {
            EditableObject obj = master.findPlaceholder(8);
            if (obj != null && (clip == null || clip.intersects(ShapeUtils2.transformShape(obj.getShape(1), viewScale, whScale, viewOffsets).getBounds()))) {
                SlideHelper.applyEffect(obj, (ShapeContainer) slide);
                replaceHeaderFooterWithUndo(g, obj, headers, viewScale, whScale, viewOffsets, type, isFify);
                SlideHelper.applyEffect(obj, (ShapeContainer) master);
            }
        }
    }

    /**
     * Paints the objects of one page over a slide. Shapes that are hidden, text placeholders, or
     * wholly outside the clip are skipped. Shapes holding a TextObject go through
     * replaceHeaderFooter: on a slide with isModified true, types 6 to 9 are painted only when the
     * slide's own flag is on and the slide is not a hidden slide being hidden. On a notes page,
     * the notes settings flags decide. Shapes holding a TextObject on any other slide are not
     * painted by this method. All other shapes are painted directly with the model's zoom.
     */
    protected void paintPageObjects(com.android.a.a.q g, PageContent page, ShapeGroup2 slide, double viewScale, double whScale, com.android.a.a.d.n viewOffsets) {
        if (page != null && slide != null) {
            EditableObject[] shapes = page.getObjects();
            com.android.a.a.ag clip = g.getClip();
            if (shapes != null) {
                String[] headers = null;
                // Builds the same four-entry headers array as paintHeaderFooter (footer, date,
                // number, header) once for the whole loop.
                boolean formatted = slide.getModel2().isNumberFormatted();
                int number = slide.getModel2().indexOf(slide) + slide.getModel2().getFirstIndex();
                StringBuffer buffer = new StringBuffer();
                if (formatted) {
                    ListNumberFormatter.format(number, (byte) slide.getModel2().getNumberFormat(), buffer);
                }
                boolean modified = slide.isModified();
                String empty = "";
                if (modified) {
                    headers = new String[4];
                    headers[0] = slide.isFooterVisible() ? slide.getFooterText() : "";
                    headers[1] = slide.isDateVisible() ? slide.getDateText() : "";
                    headers[2] = formatted ? buffer.toString() : String.valueOf(number);
                    headers[3] = "";
                } else if (slide.isNotesPage()) {
                    HeaderFooterSettings settings = ((NotesPage) slide).getHeaderFooterSettings();
                    headers = new String[] { settings.isFooterVisible() ? settings.getFooterText() : "",
                            settings.isDateVisible() ? settings.getDateText() : "",
                            formatted ? buffer.toString() : String.valueOf(number),
                            settings.isHeaderVisible() ? settings.getHeaderText() : empty };
                }
                for (int i = 0; i < shapes.length; i++) {
                    if (shapes[i].getHiddenState() == 0 && shapes[i] != null && !ColorHelper.isTextPlaceholder(shapes[i].getPlaceholderType())
                            && (clip == null || clip.intersects(ShapeUtils2.transformShape(shapes[i].getShape(1), viewScale, whScale, viewOffsets).getBounds()))) {
                        // The slide is applied before each shape is painted and the page
                        // afterwards, so every shape ends tied to its own page.
                        SlideHelper.applyEffect(shapes[i], (ShapeContainer) slide);
                        int placeholderType = shapes[i].getPlaceholderType();
                        if (shapes[i].getDataObject() != null && shapes[i].getDataObject() instanceof TextObject) {
                            PresentationModel presentation = slide.getModel2();
                            if (slide.isModified()) {
                                boolean visible = !(slide.isHidden() && !presentation.isShowHiddenSlides());
                                if (placeholderType == 6) {
                                    if (slide.isDateVisible() && visible) {
                                        replaceHeaderFooter(g, shapes[i], headers, viewScale, whScale, viewOffsets);
                                    }
                                } else if (placeholderType == 7) {
                                    if (slide.isNumberVisible() && visible) {
                                        replaceHeaderFooter(g, shapes[i], headers, viewScale, whScale, viewOffsets);
                                    }
                                } else if (placeholderType == 8) {
                                    if (slide.isFooterVisible() && visible) {
                                        replaceHeaderFooter(g, shapes[i], headers, viewScale, whScale, viewOffsets);
                                    }
                                } else if (placeholderType == 9) {
                                    if (slide.isHeaderVisible() && visible) {
                                        replaceHeaderFooter(g, shapes[i], headers, viewScale, whScale, viewOffsets);
                                    }
                                } else {
                                    replaceHeaderFooter(g, shapes[i], headers, viewScale, whScale, viewOffsets);
                                }
                            } else if (slide.isNotesPage()) {
                                HeaderFooterSettings settings = ((NotesPage) slide).getHeaderFooterSettings();
                                if (placeholderType == 6) {
                                    if (settings.isDateVisible()) {
                                        replaceHeaderFooter(g, shapes[i], headers, viewScale, whScale, viewOffsets);
                                    }
                                } else if (placeholderType == 7) {
                                    if (settings.isNumberVisible()) {
                                        replaceHeaderFooter(g, shapes[i], headers, viewScale, whScale, viewOffsets);
                                    }
                                } else if (placeholderType == 8) {
                                    if (settings.isFooterVisible()) {
                                        replaceHeaderFooter(g, shapes[i], headers, viewScale, whScale, viewOffsets);
                                    }
                                } else if (placeholderType == 9) {
                                    if (settings.isHeaderVisible()) {
                                        replaceHeaderFooter(g, shapes[i], headers, viewScale, whScale, viewOffsets);
                                    }
                                } else {
                                    replaceHeaderFooter(g, shapes[i], headers, viewScale, whScale, viewOffsets);
                                }
                            }
                        } else {
                            shapes[i].setHighlighted(false);
                            // choice: the paint overload of the same parameter list (q extends p)
                            shapes[i].paint(g, viewScale, whScale, viewOffsets, false, false, -1, ((PresentationModel) mediator.getModel()).getZoom(),
                                    false, isDrawAbsorb());
                        }
                        SlideHelper.applyEffect(shapes[i], (ShapeContainer) page);
                    }
                }
            }
        }
    }

    /**
     * Model events 101, 107 and 112 only repaint. Events 114 and 121 also recompute the editor
     * background while editing. Any other index returns without repainting.
     */
    @Override
    public void modelChanged(SelectionEvent e) {
        int eventIndex = e.getIndex();

        switch (eventIndex) {
            case 101:
            case 107:
            case 112:
                break;
            case 114:
            case 121:
                if (isEditing()) {
                    changeEditorBackground();
                }
                break;
            default:
                return;
        }
        this.invalidate();
    }


    /**
     * The base view reports no hyperlink object. Subclasses may return one.
     */
    public EditableObject getHyperLinkObject() {
        return null;
    }

    /**
     * Draws nothing unless OverlayPainter is enabled. The first pass draws the overlay between
     * each shape and every object it is linked to. The second pass draws outline, border and
     * handles for linked objects that are selected. Doing this in two passes puts the handles
     * above every overlay line. The outline is skipped while ShapeUtils2 reports busy or a line is
     * being edited, the border only during line editing, and the handles are always drawn.
     */
    @Override
    public void paintAniPath(EditableObject shapes[], com.android.a.a.q g, double viewScale, double whScale, com.android.a.a.d.n viewOffsets) {
        if (shapes == null || !OverlayPainter.isEnabled())
            return;

        int len = shapes.length;

        for (int i = 0; i < len; i++) {
            final int[] group = shapes[i].getLinkedIds();
            if (group == null)
                continue;

            for (int j = 0, l = group.length; j < l; j++) {
                final EditableObject gathObject = (EditableObject) shapes[i].getLinkedObject(group[j]);
                if (gathObject != null)
                    OverlayPainter.paintSelection(g, shapes[i], gathObject, viewScale, whScale, viewOffsets);
            }
        }

        boolean isBusy = ShapeUtils2.isBusy();


        for (int i = 0; i < len; i++) {
            final int[] group = shapes[i].getLinkedIds();
            if (group == null)
                continue;

            for (int j = 0, l = group.length; j < l; j++) {
                final EditableObject obj = (EditableObject) shapes[i].getLinkedObject(group[j]);
                if (obj != null && obj.isSelected()) {
                    if (!isBusy && !isLineEdit)
                        LayoutHelper.paintOutline(this, g, obj, viewScale, whScale, viewOffsets, true);
                    if (!isLineEdit)
                        LayoutHelper.paintBorder(this, g, obj, viewScale, whScale, viewOffsets, false);
                    LayoutHelper.paintHandles(this, g, obj, viewScale, whScale, viewOffsets);
                }
            }
        }
    }


    /**
     * How far the rectangle sticks out horizontally. If its right edge reaches the preferred
     * width, the excess is returned; otherwise a negative left edge gives its magnitude. For
     * example, with preferred width 800, (780, width 40) gives 20 and (-10, width 50) gives 10.
     * When both sides stick out, only the right side is counted. Null gives 0.
     */
    protected int getHorizontalOverflow(com.android.a.a.ae bounds) {
        if (bounds == null) {
            return 0;
        }
        int preferredWidth = getSlidePreferredWidth();
        int overflow = 0;
        if (bounds.a + bounds.c >= preferredWidth) {
            overflow = (bounds.a + bounds.c - preferredWidth);
        } else if (bounds.a < 0) {
            overflow = -bounds.a;
        }
        return overflow;
    }



    /**
     * 对最小宽度判断
     */
    protected int computeGuideSnap(final com.android.a.a.ae bounds, final com.android.a.a.ae viewArea, int leftOffset, int outSlideWidth) {
        if (bounds != null) {
            int preferred = outSlideWidth >= bounds.c ? outSlideWidth : bounds.c;

            if (bounds.a < 0) {
                if (bounds.a + bounds.c <= viewArea.c + leftOffset + 20) {
                    preferred = leftOffset - bounds.a + viewArea.c + 20;
                }

                if (preferred == bounds.c && bounds.c != outSlideWidth) {
                    preferred += 8;
                }

            } else if (bounds.a + bounds.c < viewArea.c + leftOffset) {
                preferred = viewArea.c + leftOffset + 15;
                if (preferred < outSlideWidth) {
                    preferred = outSlideWidth;
                }
            } else if (bounds.a + bounds.c + 8 > outSlideWidth) {
                preferred = bounds.a + bounds.c + 8;
            }

            return preferred;
        }
        return outSlideWidth;
    }

    /**
     * Extra height needed for shapes. If the top is at or below 0, it is the part of the bottom
     * past the preferred height. If the top is negative, it is the top's magnitude plus any bottom
     * excess. For example, with preferred height 800, (top -10, height 900) gives 10 + 90 = 100,
     * and (top -10, height 50) gives 10. Null gives 0.
     */
    protected int getVerticalOverflow(com.android.a.a.ae bounds) {
        if (bounds == null) {
            return 0;
        }
        int verticalOverflow = 0;
        int preferredHeight = getSlidePreferredHeight();
        if (bounds.b >= 0) {
            if (bounds.b + bounds.d > preferredHeight) {
                verticalOverflow = bounds.b + bounds.d - preferredHeight;
            }
        } else if (bounds.b + bounds.d > preferredHeight) {
            verticalOverflow = -bounds.b + (bounds.b + bounds.d - preferredHeight);
        } else {
            verticalOverflow = -bounds.b;
        }
        return verticalOverflow;
    }

    /**
     * Shift needed to bring a negative left edge to 0, or 0 otherwise. Unlike getTopOffset, no
     * margin is added.
     */
    protected int getLeftOffset(com.android.a.a.ae bounds) {
        if (bounds == null) {
            return 0;
        }
        int leftOffset = 0;
        if (bounds.a < 0) {
            leftOffset = -bounds.a;
        }
        return leftOffset;
    }

    /**
     * Shift needed to bring a negative top to 0, plus an 8-pixel margin. For example, top -12
     * gives 20, and a top of 0 or more gives 0.
     */
    protected int getTopOffset(com.android.a.a.ae bounds) {
        if (bounds == null) {
            return 0;
        }
        int topOffset = 0;
        if (bounds.b < 0) {
            topOffset = -bounds.b + 8;
        }
        return topOffset;
    }

    /**
     * Left empty so the base layout pass does not place children. The view positions content
     * through its own view area instead.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    /**
     * maxHeight keeps the tallest height seen. shrinkPending is set whenever the new height is
     * below it and cleared when the height is back to exactly that value. For example, heights
     * 1000, 600, 1000 give false, true, false. The editor bounds and the IsfKit view are refreshed
     * on every size change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (!sizeInitialized) {
            // 第一次尺寸初始化
            sizeInitialized = true;
            maxHeight = h;
        } else {
            // 非第一次尺寸变化处理
            if (maxHeight < h) maxHeight = h;
        }
        if (sizeInitialized && maxHeight > h) {
            shrinkPending = true;
        }
        if (sizeInitialized && shrinkPending && maxHeight == h) {
            shrinkPending = false;
        }

        updateEditorBounds(w, h);

        MainApp.getInstance().getIsfKit().refreshView();
    }

    /**
     * Acts only when the page layout has no area yet or its view size differs from the new one, so
     * repeated calls with the same size do nothing. Media playback is stopped before the layout is
     * resized, and the editor bounds are reset afterwards so they use the new geometry.
     */
    public void updateEditorBounds(int width, int height) {
        if (viewArea.getViewArea() == null || viewArea.getViewWidth() != width || viewArea.getViewHeight() != height) {
            setRecalcLocation(true);

            stopMediaPlayback();

            viewArea.resize(width, height);

            resetEditorBounds();

            invalidate();
        }
    }

    /**
     * Listeners are removed before the page layout is detached, so no event arrives between
     * detaching and clearing. After this, the location getters fall back to the base view's
     * location.
     */
    @Override
    public void dispose() {
        uninstallListeners();

        if (viewArea != null)
            viewArea.setModel((PresentationModel) null);
        viewArea = null;

        presentationHost = null;

        super.dispose();
    }


    /**
     * Application type code 2 for this view family.
     */
    @Override
    public int getAppType() {
        return 2;
    }

    /**
     * Grid spacing value read by paintGridAndGuides, which clamps it to the range 0.1 to 5.079.
     */
    public float getGridSpace() {
        return 0.2f;
    }

    /**
     * The base view has no multi-slide size and returns null.
     */
    public com.android.a.a.j getAllSlideSize() {
        return null;
    }


    /**
     * 计算超出外边界多出来的位置
     */
    protected com.android.a.a.j getOutSlideSize() {

        currentObjects = getCurrentObjects();
        if (currentObjects == null) {
            return new com.android.a.a.j(0, 0);
        }
        double viewScale = getViewScale();  // 水平缩放
        double whScale = getViewScale() / getWHScale();  // 垂直缩放

        // The base location is used here instead of getViewLocation, because getViewLocation calls
        // this method before clearing its recalc flag and would recurse.
        com.android.a.a.ac basePoint = getBaseLocation();
        com.android.a.a.ae viewArea = this.viewArea.getViewArea();
        int leftMin = Integer.MAX_VALUE, rightMax = Integer.MIN_VALUE;
        com.android.a.a.ae minRect = null, maxRect = null, viewRect = null;
        for (int i = 0; i < currentObjects.length; i++) {
            // 获取实际显示形状
            final com.android.a.a.ag shape = currentObjects[i].getShape(2);
            final com.android.a.a.ag scaledShape = ShapeUtils2.transformShape(shape, viewScale, whScale, basePoint);

            com.android.a.a.ae currentRect = scaledShape.getBounds();

            if (leftMin > currentRect.a && currentRect.c * currentRect.d != 0 && currentRect.a < basePoint.x) {
                leftMin = currentRect.a;
                minRect = currentRect;
            }

            if (rightMax < currentRect.a + currentRect.c && currentRect.c * currentRect.d != 0 && currentRect.a + currentRect.c > viewArea.a + viewArea.c) {
                rightMax = currentRect.a + currentRect.c;
                maxRect = currentRect;
            }

            if (viewRect == null) {
                if (currentRect.c * currentRect.d != 0) {
                    viewRect = currentRect;
                }
            } else if (currentRect.c * currentRect.d != 0) {
                viewRect = mergeBounds(currentRect.a, currentRect.b, currentRect.c, currentRect.d, viewRect);
            }
        }

        if (minRect != null) {
            // These widen the rectangle object returned by getBounds in place before merging it.
            minRect.a -= 8;
            minRect.c += 16;
            viewRect = mergeBounds(minRect.a, minRect.b, minRect.c, minRect.d, viewRect);
        }
        if (maxRect != null) {
            maxRect.c += 8;
            viewRect = mergeBounds(maxRect.a, maxRect.b, maxRect.c, maxRect.d, viewRect);
        }

        int x = getLeftOffset(viewRect);
        if (x == 0) {
            x = -getHorizontalOverflow(viewRect);
        }

        return new com.android.a.a.j(x, getTopOffset(viewRect));
    }

    /**
     * Grows the given rectangle in place to cover the other rectangle and returns that same
     * object. For example, (10,10,100,50) merged with (0,20,50,80) becomes (0,10,110,90): left is
     * min(0,10), right is max(50,110), top is min(20,10), bottom is max(100,60).
     */
    private static com.android.a.a.ae mergeBounds(int x, int y, int width, int height, com.android.a.a.ae viewGuides) {
        int ax = (x < viewGuides.a ? x : viewGuides.a);
        x += width;
        int cx = ((x <= (viewGuides.a + viewGuides.c)) ? viewGuides.a + viewGuides.c : x);
        int ay = (y < viewGuides.b ? y : viewGuides.b);
        y += height;
        int cy = ((y <= (viewGuides.b + viewGuides.d)) ? viewGuides.b + viewGuides.d : y);
        viewGuides.a = ax;
        viewGuides.b = ay;
        viewGuides.c = cx - ax;
        viewGuides.d = cy - ay;
        return viewGuides;
    }

    /**
     * Page index -100 means the current slide; any other value asks getObjectsForIndex, which
     * returns null in the base view. No shapes gives the preferred page size. Otherwise the width
     * comes from computeGuideSnap with a base width of at least the view width. The height is the
     * larger of the preferred and view heights plus the vertical overflow. Each dimension gains 6
     * more pixels when shapes overflow on that axis. For example, preferred 800x600, view 700x650
     * and vertical overflow 40 give height 650 + 40 + 6 = 696.
     */
    protected com.android.a.a.j computeSlideViewSize(int pageIndex) {
        EditableObject[] shapes;
        if (pageIndex == -100)
            shapes = getCurrentObjects();
        else
            shapes = getObjectsForIndex(pageIndex);

        PresentationModel pageModel = presentationHost.getPresentation();
        if (pageModel != null) {
            ShapeGroup2 group;
            if (pageIndex == -100)
                group = pageModel.getCurrentGroup();
            else
                group = pageModel.getSlide(pageIndex);

            // For a group with isModified true, the master slide found by findMasterSlide(true)
            // gets selectFooter with the group's scroll x before the size is measured.
            if (group != null && (group.isModified()
                    || (group.getColumn() && !group.isPictureType())))
                if (group.isModified()) {
                    if (pageModel.findMasterSlide(true) != null)
                        pageModel.findMasterSlide(true).selectFooter(group.getScrollX());
                }
        }

        if (shapes == null)
            return new com.android.a.a.j(getSlidePreferredWidth(), getSlidePreferredHeight());

        // While a type-23 object is being edited, it is appended to the measured shapes so that
        // its bounds count towards the size.
        if (isEditing() && editObject.getObjectType() == 23) {
            EditableObject[] temp = new EditableObject[shapes.length + 1];
            System.arraycopy(shapes, 0, temp, 0, shapes.length);
            temp[shapes.length] = editObject;
            shapes = temp;
        }

        double viewScale = getViewScale();  // 水平缩放
        double whScale = getViewScale() / getWHScale();  // 垂直缩放

        com.android.a.a.ac basePoint = getBaseLocation();

        com.android.a.a.ae objBounds = ShapeUtils2.transformShape(ShapeSelectionEvent.computeBounds(shapes, viewScale, whScale, basePoint, 2, this), viewScale, whScale, basePoint).getBounds();

        int outSlideHeight = getSlidePreferredHeight();
        int outSlideWidth = getSlidePreferredWidth();
        final int viewWidth = viewArea.getViewWidth(), viewHeight = viewArea.getViewHeight();
        outSlideWidth = (outSlideWidth > viewWidth) ? outSlideWidth : viewWidth;
        outSlideHeight = (outSlideHeight > viewHeight) ? outSlideHeight : viewHeight;

        com.android.a.a.j pd = new com.android.a.a.j(computeGuideSnap(objBounds, viewArea.getViewArea(), (basePoint != null) ? basePoint.x : 0, outSlideWidth),
                (outSlideHeight + getVerticalOverflow(objBounds)));

        // 边界超出时再多展示6个像素点
        pd.a = (getHorizontalOverflow(objBounds) > 0 ? pd.a + 6 : pd.a);
        pd.b = (getVerticalOverflow(objBounds) > 0 ? pd.b + 6 : pd.b);

        return pd;
    }

    /**
     * Hook for indexed page lookups. The base view has none, so computeSlideViewSize with a real
     * index falls back to the preferred size.
     */
    EditableObject[] getObjectsForIndex(int pageIndex) {
        return null;
    }

    public boolean getSlideChange() {
        return slideChange;
    }

    @Override
    protected void installListeners() {
        super.installListeners();
    }

    @Override
    protected void uninstallListeners() {
        super.uninstallListeners();
    }

    /**
     * Media playback runs through the touch handler, and there is nothing to stop if none exists.
     */
    public void stopMediaPlayback() {
        if (getMouseEvent() != null)
            getMouseEvent().stopPlayMedia();
    }

    /**
     * Paints one visible object, then decorates it. Objects with a hidden state other than 0 are
     * skipped. Type 7 gets a text border. Otherwise, while this pane is active, empty placeholders
     * (types 20, 21, 22, 24, or any placeholder shape) get an outline and a centred icon. A
     * type-21 placeholder being edited in mode 3 is left bare. The rotation is given in degrees
     * and converted to radians, so 90 becomes π/2. Only type 22 is rotated, around its outline's
     * centre, and the rotation is reversed at the end.
     */
    @Override
    public void paintObject(com.android.a.a.q g, EditableObject obj, double viewX, double viewY, com.android.a.a.d.n viewLocation) {
        int mode = obj.getHiddenState();
        if (mode != 0) return;
        obj.setHighlighted(false);
        obj.paint(g, viewX, viewY, viewLocation, false, false, -1, ((PresentationModel) mediator.getModel()).getZoom(),
                false, isDrawAbsorb());

        if (obj.getObjectType() == 7) {
            PUtilities.drawTextBorder(obj, g, viewX, viewY, viewLocation);
        } else if (isDrawBorder()) {
            final int modeType = obj.getPlaceholderType();
            if (modeType == 21 && getEditMode() == 3 && getEditObject() == obj) {
                return;
            }

            if (((modeType == 22) || (modeType == 24) ||
                    (modeType == 21) || (modeType == 20)
                    || obj.isPlaceholderShape()) && !obj.hasContent()) {

                com.android.a.a.ag outline = obj.getPathData().toShape();
                com.android.a.a.ag outlineObj = ShapeUtils2.transformShape(outline, viewX, viewY, viewLocation);

                double angle = obj.getRotation();
                angle *= Math.PI;
                angle /= 180;

                double rotateCenterX = 0;
                double rotateCenterY = 0;

                boolean rotated = angle != 0 && outlineObj != null && modeType == 22;
                if (rotated) {
                    rotateCenterX = outlineObj.getBounds2D().getCenterX();
                    rotateCenterY = outlineObj.getBounds2D().getCenterY();
                    g.rotate(angle, rotateCenterX, rotateCenterY);
                }

                boolean   hasFill = (obj.getFillPainter().getPaint(obj.getAttributeSheet(), obj.getTypeCodeB(), obj.getFillAttrIndex(), (com.android.a.a.ag) null) != null); // choice: FillPainter.getPaint on the fill row, as ShapeObject paints its fill (getPaint(attrSet, getFillAttrType(), getFillAttrIndex(), ...)) and SheetPainter:156 tests getPaint(..) == null for no fill
                // Unfilled non-placeholder shapes get a solid underlay line with the dashed
                // selection stroke on top, so the outline shows on any background. The previous
                // paint and stroke are restored afterwards.
                if (!hasFill && !obj.isPlaceholderShape()) {
                    com.android.a.a.aa oldPaint = g.getPaint();
                    com.android.a.a.ah oldStroke = g.getStroke();
                    g.setPaint(com.android.a.a.g.UNDERLAY_COLOR);
                    g.setStroke(StrokeConstants.DEFAULT);
                    if (outlineObj != null)
                        g.draw(outlineObj);
                    final com.android.a.a.e_2 actualStroke = selectionStroke;
                    g.setPaint(com.android.a.a.g.BASE_COLOR);
                    g.setStroke(actualStroke);
                    if (outlineObj != null)
                        g.draw(outlineObj);
                    g.setPaint(oldPaint);
                    g.setStroke(oldStroke);
                }
                Drawable backImage = null;
                switch (modeType) {
                    case 22:
                        backImage = MainTool.getContext().getResources().getDrawable(R.drawable.pg_picture_holder_icon);
                        break;
                    case 24:
                        backImage = null;
                        break;
                    case 21:
                        backImage = MainTool.getContext().getResources().getDrawable(R.drawable.pg_2524_64_2);
                        break;
                    // Other placeholder kinds have no icon and recurse into their children, except
                    // type 20.
                    default: {
                        if (modeType != 20 && obj.getChildCount() > 0) {
                            EditableObject[] shapes = obj.getChildren();
                            if (shapes != null) {
                                for (int i = 0; i < shapes.length; i++) {
                                    paintObject(g, shapes[i], viewX, viewY, viewLocation);
                                }
                            }
                        }
                    }
                }
                // The icon is scaled by the view scales and drawn centred, only when the outline
                // is larger than it on both axes. For example, an outline at (100,100) of size
                // 200x150 with a 64x64 icon at scale 1 puts the icon at (168,143). It draws on the
                // underlying canvas, so g must be a FontGraphics here.
                if (backImage != null) {
                    int tempW = (int) (backImage.getIntrinsicWidth() * viewX);
                    int tempH = (int) (backImage.getIntrinsicHeight() * viewY);
                    if (outlineObj.getBounds().c > tempW && outlineObj.getBounds().d > tempH) {
                        int offsetX = outlineObj.getBounds().a + (outlineObj.getBounds().c - tempW) / 2;
                        int offsetY = outlineObj.getBounds().b + (outlineObj.getBounds().d - tempH) / 2;
                        FontGraphics gx = (FontGraphics) g;
                        backImage.setBounds(offsetX, offsetY, offsetX + tempW, offsetY + tempH);
                        backImage.draw(gx.getCanvas());
                    }
                }

                if (rotated)
                    g.rotate(-angle, rotateCenterX, rotateCenterY);
            }
        }
    }

    public com.android.a.a.ac getGuidesMousePoint() {
        return guidesMousePoint;
    }

    public boolean isPressShift() {
        return pressShift;
    }

    /**
     * Stores the pointer x clamped to the slide's horizontal span on screen, and sets y to -1 to
     * mark that only x is known.
     */
    public void setGuidesMousePointX(int mouseX) {
        if (guidesMousePoint == null) {
            guidesMousePoint = new com.android.a.a.ac();
        }
        com.android.a.a.ae viewArea = this.viewArea.getViewArea();
        if (viewArea != null) {
            com.android.a.a.d.n viewLocation = getViewLocation();
            if (mouseX > viewLocation.getX() + viewArea.getWidth()) {
                mouseX = (int) (viewLocation.getX() + viewArea.getWidth());
            }
            if (mouseX < viewLocation.getX()) {
                mouseX = (int) viewLocation.getX();
            }

        }
        guidesMousePoint.setLocation(mouseX, -1);
    }

    /**
     * Stores the pointer y clamped to the slide's vertical span on screen, and sets x to -1.
     */
    public void setGuidesMousePointY(int mouseY) {
        if (guidesMousePoint == null) {
            guidesMousePoint = new com.android.a.a.ac();
        }
        com.android.a.a.ae viewArea = this.viewArea.getViewArea();
        if (viewArea != null) {
            com.android.a.a.d.n viewLocation = getViewLocation();
            if (mouseY > viewLocation.getY() + viewArea.getHeight()) {
                mouseY = (int) (viewLocation.getY() + viewArea.getHeight());
            }
            if (mouseY < viewLocation.getY()) {
                mouseY = (int) viewLocation.getY();
            }
        }
        guidesMousePoint.setLocation(-1, mouseY);
    }

    public void setPressCtrl(boolean isCtrl) {
        pressCtrl = isCtrl;
    }

    public void setPressShift(boolean isShift) {
        pressShift = isShift;
    }

    public void setSlideChange(boolean slideChange) {
        this.slideChange = slideChange;
    }

    public int getPressGuidesHIndex() {
        return pressGuideHIndex;
    }

    public int getPressGuidesVIndex() {
        return pressGuideVIndex;
    }

    public int getTempGuidesHValue() {
        return tempGuideHValue;
    }

    /**
     * Pressing a horizontal guide releases any vertical one. drawGuideMeasure picks the axis from
     * whether this index is -1.
     */
    public void setPressGuidesHIndex(int index) {
        pressGuideHIndex = index;
        pressGuideVIndex = -1;
    }

    public void setPressGuidesVIndex(int index) {
        pressGuideVIndex = index;
        pressGuideHIndex = -1;
    }

    /**
     * Clamps the dragged horizontal guide to the slide's vertical span only when exactly one
     * horizontal guide exists; with more guides the value is stored as given. The vertical
     * temporary value is reset to -1.
     */
    public void setTempGuidesHValue(int tempHValue) {
        com.android.a.a.ae viewArea = this.viewArea.getViewArea();
        if (viewArea != null && getGuideManager() != null && getGuideManager().countX() == 1) {
            com.android.a.a.d.n viewLocation = getViewLocation();
            if (tempHValue > viewLocation.getY() + viewArea.getHeight())
                tempHValue = (int) (viewLocation.getY() + viewArea.getHeight());
            if (tempHValue < viewLocation.getY())
                tempHValue = (int) viewLocation.getY();
        }
        tempGuideHValue = tempHValue;
        tempGuideVValue = -1;
    }

    public int getTempGuidesVValue() {
        return tempGuideVValue;
    }

    /**
     * Same as setTempGuidesHValue for the vertical axis: it clamps only with exactly one vertical
     * guide and resets the horizontal temporary value.
     */
    public void setTempGuidesVValue(int tempVValue) {
        com.android.a.a.ae viewArea = this.viewArea.getViewArea();
        if (viewArea != null && getGuideManager() != null && getGuideManager().countY() == 1) {
            com.android.a.a.d.n viewLocation = getViewLocation();
            if (tempVValue > viewLocation.getX() + viewArea.getWidth())
                tempVValue = (int) (viewLocation.getX() + viewArea.getWidth());
            if (tempVValue < viewLocation.getX())
                tempVValue = (int) viewLocation.getX();
        }
        tempGuideVValue = tempVValue;
        tempGuideHValue = -1;
    }

    public int getTopAllSlideHeight() {
        return 0;
    }

    /**
     * Draws the grid and guides over the current slide, only when the page area and the model's
     * current group exist. Paint, stroke and colour are saved at the start and restored at the end
     * on every path. outSlideX and outSlideY are the slide's centre in view pixels, and both the
     * grid and the default guides start from there.
     */
    @Override
    public void paintGridAndGuides(com.android.a.a.q g, double viewX, double viewY, com.android.a.a.d.n viewLocation) {
        com.android.a.a.ae bounds = viewArea.getViewArea();

        com.android.a.a.g originalColor = g.getColor();

        com.android.a.a.aa oldPaint = g.getPaint();
        com.android.a.a.ah oldStroke = g.getStroke();

        if (bounds != null && getMediator().getModel() != null
                && ((PresentationModel) getMediator().getModel()).getCurrentGroup() != null) {

            int outSlideWidth = (int) bounds.getWidth();
            int outSlideHeight = (int) bounds.getHeight();
            int outSlideX = (int) viewLocation.getX() + outSlideWidth / 2;
            int outSlideY = (int) viewLocation.getY() + outSlideHeight / 2;

            // 网格线的绘制
            {
                // XOR mode inverts the pixels under each dot, so the dots show on any fill. It
                // also means a pixel drawn twice cancels out, which is why the dot loops avoid
                // drawing the same point twice. Normal paint mode is set again at the end of this
                // block.
                g.setXORMode(com.android.a.a.g.BASE_COLOR);
                g.setStroke(StrokeConstants.DEFAULT);
                if (ViewOptions.isGridVisible()) {

                    // screenDpi × 0.3937 is the number of pixels per centimetre. At 160 dpi that
                    // is about 63.
                    float pixelsPerInch = MeasureUtil.screenDpi * 0.39370078f;

                    // 0.1-5.079厘米
                    double cm = (double) getGridSpace();
                    if(cm < 0.1)
                        cm = 0.1;
                    else if(cm > 5.079)
                        cm = 5.079;

                    // pn is how many grid steps make one major step of at least 2: round(max(cm,
                    // 2) / cm). For example, 0.2 gives 10 and 3 gives 1.
                    int pn = (int)((cm > 2d ? cm : 2d) / cm + 0.5);

                    double mg10pixel = cm * pixelsPerInch * viewX;
                    double sg10pixel = pn * mg10pixel;
                    int sn = pn;
                    double fg10pixel = mg10pixel;
                    {
                        // The minor spacing is halved in count until it is at least 0.15 cm on
                        // screen. For example, at about 63 px/cm and zoom 0.5, the minor step is
                        // 6.3 px and the major step 63. 6.3 px is under 9.45, so sn becomes 5 and
                        // the fine step 12.6. Because 63 / 5 / 6.3 is a whole 2, sn stays 5. If
                        // the ratio had a fraction, sn would go back to pn.
                        while(fg10pixel < pixelsPerInch * 0.15) {
                            sn  /= 2;
                            if(sn <=0)
                                sn = 1;
                            fg10pixel = sg10pixel/sn;

                            if(sn == 1) {
                                break;
                            }
                        }

                        double nd = sg10pixel / sn / mg10pixel;
                        nd -= (int)nd;
                        if((int)(nd * 1000) != 0 && sn != 1)
                            sn = pn;
                    }

                    // Larger plus-shaped dots are used only when no subdivision was dropped and
                    // the fine step exceeds 0.45 cm on screen. In the example above, sn 5 is not
                    // pn 10, so single pixels are drawn.
                    drawGridDots(g, outSlideX, outSlideY, outSlideWidth,  outSlideHeight, sg10pixel, sn,
                            sn == pn && fg10pixel > pixelsPerInch * 0.45);
                }

                // When no guides of an axis exist yet, one guide is placed through the slide's
                // centre on that axis before drawing.
                if ((getGuideManager() != null) && DisplayPrefs.isGuideVisible()) {
                    if (getGuideManager().getXs() == null) {
                        addHorizontalGuide(outSlideY);
                    }

                    if (getGuideManager().getYs() == null) {
                        addVerticalGuide(outSlideX);
                    }

                    {
                        double[] points = getViewGuidesH();
                        double[] pointsV = getViewGuidesV();
                        int offsetX = (int) viewLocation.getX();
                        int y = (int) viewLocation.getY();
                        for (int i = 0; i < points.length; i++) {

                            double ry;
                            // The pressed guide is drawn at its dragged position. While Ctrl is
                            // held and it has moved, its old position is drawn too.
                            if (i == pressGuideHIndex) {
                                if (pressCtrl && (int) points[i] != tempGuideHValue) {
                                    int py = (int) points[i];
                                    for (int xi = offsetX; xi < offsetX + outSlideWidth; xi += 8) {
                                        if (xi + 1 <= offsetX + outSlideWidth)
                                            g.fillRect(xi + 1, py, 1, 1);

                                        if (xi + 3 <= offsetX + outSlideWidth)
                                            g.fillRect(xi + 3, py, 1, 1);

                                        if (xi + 5 <= offsetX + outSlideWidth)
                                            g.fillRect(xi + 5, py, 1, 1);
                                    }
                                }

                                ry = tempGuideHValue;
                            } else {
                                ry = points[i];

                                // A guide lying on the same whole pixel as the dragged one is
                                // skipped, because drawing it twice in XOR mode would erase that
                                // line.
                                if ((int) ry == tempGuideHValue)
                                    continue;
                            }

                            if (ry < viewLocation.getY() || ry > viewLocation.getY() + bounds.getHeight())
                                continue;

                            // Each guide is dotted with three one-pixel dots at offsets 1, 3 and 5
                            // in every 8-pixel run, kept within the slide's width.
                            for (int xi = offsetX; xi < offsetX + outSlideWidth; xi += 8) {
                                if (xi + 1 <= offsetX + outSlideWidth)
                                    g.fillRect(xi + 1, (int) ry, 1, 1);
                                if (xi + 3 <= offsetX + outSlideWidth)
                                    g.fillRect(xi + 3, (int) ry, 1, 1);
                                if (xi + 5 <= offsetX + outSlideWidth)
                                    g.fillRect(xi + 5, (int) ry, 1, 1);
                            }
                        }

                        for (int i = 0; i < pointsV.length; i++) {

                            double rx;
                            if (i == pressGuideVIndex) {
                                if (pressCtrl && (int) pointsV[i] != tempGuideVValue) {
                                    int px = (int) pointsV[i];
                                    for (int yi = y; yi < y + outSlideHeight; yi += 8) {
                                        if (yi + 1 <= y + outSlideHeight)
                                            g.fillRect(px, yi + 1, 1, 1);

                                        if (yi + 3 <= y + outSlideHeight)
                                            g.fillRect(px, yi + 3, 1, 1);

                                        if (yi + 5 <= y + outSlideHeight)
                                            g.fillRect(px, yi + 5, 1, 1);
                                    }
                                }

                                rx = tempGuideVValue;
                            } else {
                                rx = pointsV[i];

                                if ((int) rx == tempGuideVValue)
                                    continue;
                            }

                            if (rx < viewLocation.getX() || rx > viewLocation.getX() + bounds.getWidth())
                                continue;
                            for (int yi = y; yi < y + outSlideHeight; yi += 8) {
                                if (yi + 1 <= y + outSlideHeight)
                                    g.fillRect((int) rx, yi + 1, 1, 1);
                                if (yi + 3 <= y + outSlideHeight)
                                    g.fillRect((int) rx, yi + 3, 1, 1);
                                if (yi + 5 <= y + outSlideHeight)
                                    g.fillRect((int) rx, yi + 5, 1, 1);
                            }
                        }
                    }
                }

                g.setPaintMode();
            }

            // The label's fallback position is taken from the temporary vertical value for x and
            // the temporary horizontal value for y.
            if (DisplayPrefs.isGuideVisible()) {
                drawGuideMeasure(g, tempGuideVValue, tempGuideHValue, getGuidesMousePoint(), outSlideWidth, outSlideHeight, viewX, viewY, viewLocation);
            }
        }
        g.setStroke(oldStroke);
        g.setColor(originalColor);
        g.setPaint(oldPaint);

    }

    /**
     * Draws grid dots outward from the slide's centre into all four quadrants, covering half the
     * width and half the height each way. The centre row and column are skipped in the backward
     * loops because the forward loops already drew them, and a second XOR draw would erase them.
     * Rows lie one major step apart, with dots one fine step apart along each row.
     */
    public void drawGridDots(com.android.a.a.q g, int outSlideX, int outSlideY, int outSlideWidth, int outSlideHeight, double sg10pixel, int sn, boolean hasCornerPacket) {
        double fg10pixel = sg10pixel / sn;

        int ncols = outSlideWidth / 2;
        int nrows = outSlideHeight / 2;
        // 格网横线以及竖线的绘制
        for (double row = outSlideY; row <= outSlideY + nrows; row = row + sg10pixel) {
            for (double col = outSlideX; col <= outSlideX + ncols; col += fg10pixel) {

                int xp = (int) col;
                int yp = (int) row;

                if (hasCornerPacket) {
                    g.fillRect(xp - 1, yp, 1, 1);
                    g.fillRect(xp + 1, yp, 1, 1);
                    g.fillRect(xp, yp - 1, 1, 1);
                    g.fillRect(xp, yp + 1, 1, 1);
                } else {
                    g.fillRect(xp, yp, 1, 1);
                }
            }

            for (double col = outSlideX; col >= outSlideX - ncols; col -= fg10pixel) {
                if (col != outSlideX) {
                    int xp = (int) col;
                    int yp = (int) row;
                    if (hasCornerPacket) {
                        g.fillRect(xp - 1, yp, 1, 1);
                        g.fillRect(xp + 1, yp, 1, 1);
                        g.fillRect(xp, yp - 1, 1, 1);
                        g.fillRect(xp, yp + 1, 1, 1);
                    } else {
                        g.fillRect(xp, yp, 1, 1);
                    }
                }
            }
        }

        for (double row = outSlideY; row > outSlideY - nrows; row = row - sg10pixel) {

            if (row != outSlideY) {
                for (double col = outSlideX; col <= outSlideX + ncols; col += fg10pixel) {
                    int xp = (int) col;
                    int yp = (int) row;
                    if (hasCornerPacket) {
                        g.fillRect(xp - 1, yp, 1, 1);
                        g.fillRect(xp + 1, yp, 1, 1);
                        g.fillRect(xp, yp - 1, 1, 1);
                        g.fillRect(xp, yp + 1, 1, 1);
                    } else {
                        g.fillRect(xp, yp, 1, 1);
                    }
                }

                for (double col = outSlideX; col >= outSlideX - ncols; col -= fg10pixel) {

                    if (col != outSlideX) {
                        int xp = (int) col;
                        int yp = (int) row;
                        if (hasCornerPacket) {
                            g.fillRect(xp - 1, yp, 1, 1);
                            g.fillRect(xp + 1, yp, 1, 1);
                            g.fillRect(xp, yp - 1, 1, 1);
                            g.fillRect(xp, yp + 1, 1, 1);
                        } else {
                            g.fillRect(xp, yp, 1, 1);
                        }
                    }
                }
            }
        }
        // With subdivisions, fine dots are added down each major column. Every sn-th one is
        // skipped (s % sn == 0), because it falls on a major row already drawn. For example, with
        // sn 5, steps 0, 5 and 10 are skipped.
        if (sn > 1) {
            // 主网格列上的细分点
            for (double col = outSlideX; col <= outSlideX + ncols; col += sg10pixel) {
                int s = 0;
                for (double row = outSlideY; row <= outSlideY + nrows; row = row + fg10pixel, s++) {
                    if (s % sn == 0)
                        continue;

                    int xp = (int) col;
                    int yp = (int) row;

                    if (hasCornerPacket) {
                        g.fillRect(xp - 1, yp, 1, 1);
                        g.fillRect(xp + 1, yp, 1, 1);
                        g.fillRect(xp, yp - 1, 1, 1);
                        g.fillRect(xp, yp + 1, 1, 1);
                    } else {
                        g.fillRect(xp, yp, 1, 1);
                    }
                }
                s = 0;
                for (double row = outSlideY; row >= outSlideY - nrows; row = row - fg10pixel, s++) {
                    if (s % sn == 0)
                        continue;

                    int xp = (int) col;
                    int yp = (int) row;

                    if (hasCornerPacket) {
                        g.fillRect(xp - 1, yp, 1, 1);
                        g.fillRect(xp + 1, yp, 1, 1);
                        g.fillRect(xp, yp - 1, 1, 1);
                        g.fillRect(xp, yp + 1, 1, 1);
                    } else {
                        g.fillRect(xp, yp, 1, 1);
                    }
                }
            }

            for (double col = outSlideX; col > outSlideX - ncols; col -= sg10pixel) {
                if (col == outSlideX)
                    continue;

                int s = 0;
                for (double row = outSlideY; row <= outSlideY + nrows; row = row + fg10pixel, s++) {
                    if (s % sn == 0)
                        continue;

                    int xp = (int) col;
                    int yp = (int) row;

                    if (hasCornerPacket) {
                        g.fillRect(xp - 1, yp, 1, 1);
                        g.fillRect(xp + 1, yp, 1, 1);
                        g.fillRect(xp, yp - 1, 1, 1);
                        g.fillRect(xp, yp + 1, 1, 1);
                    } else {
                        g.fillRect(xp, yp, 1, 1);
                    }
                }
                s = 0;
                for (double row = outSlideY; row >= outSlideY - nrows; row = row - fg10pixel, s++) {
                    if (s % sn == 0)
                        continue;

                    int xp = (int) col;
                    int yp = (int) row;

                    if (hasCornerPacket) {
                        g.fillRect(xp - 1, yp, 1, 1);
                        g.fillRect(xp + 1, yp, 1, 1);
                        g.fillRect(xp, yp - 1, 1, 1);
                        g.fillRect(xp, yp + 1, 1, 1);
                    } else {
                        g.fillRect(xp, yp, 1, 1);
                    }
                }
            }
        }
    }

    /**
     * Shows the dragged guide's distance in centimetres in a 38x23 box at the pointer. Nothing is
     * drawn unless a pointer coordinate is set and guides exist, or when the dragged guide or the
     * pointer lies outside the slide. The distance is measured from the slide's centre, or, while
     * Shift is held, from the guide's stored position. The result is truncated to two decimals and
     * shown as its absolute value.
     */
    public void drawGuideMeasure(com.android.a.a.q g, int mouseX, int mouseY, com.android.a.a.ac currentPosition, int outSlideWidth, int outSlideHeight, double viewX, double viewY, com.android.a.a.d.n viewLocation) {
        boolean isH;
        if (currentPosition != null && (currentPosition.x != -1 || currentPosition.y != -1) && getGuideManager() != null) {
            int x = currentPosition.x;
            int y = currentPosition.y;

            isH = pressGuideHIndex != -1;

            if (isH) {
                if (tempGuideHValue < viewLocation.getY() ||
                        tempGuideHValue > viewLocation.getY() + outSlideHeight || x < viewLocation.getX() ||
                        x > viewLocation.getX() + outSlideWidth) {
                    return;
                }
            } else {
                if (tempGuideVValue < viewLocation.getX() ||
                        tempGuideVValue > viewLocation.getX() + outSlideWidth || y < viewLocation.getY() ||
                        y > viewLocation.getY() + outSlideHeight) {
                    return;
                }
            }

            if (x == -1) {
                x = mouseX;
            }
            if (y == -1) {
                y = mouseY;
            }
            com.android.a.a.g oldColor = g.getColor();
            g.setColor(com.android.a.a.g.BASE_COLOR);

            int w = 38;
            int h = 23;
            g.fillRect(x - w / 2, y - h / 2, w, h);
            g.setColor(com.android.a.a.g.TEXT_COLOR);

            double measureValue;
            int arrowType = 0;
            // Half the slide size converted from pixels to points, which gives the centre that
            // distances are measured from.
            double widthDis = (double) outSlideWidth / viewX / MeasureUtil.pixelsPerPoint / 2;
            double heightDis = (double) outSlideHeight / viewY / MeasureUtil.pixelsPerPoint / 2;
            if (isH) {

                // For example, with slide height 600, viewY 1 and pixelsPerPoint 2, the centre is
                // 150 pt. A guide 200 px below the location is 100 pt, so the measure is -50 and
                // arrow type 3 is used. A positive measure gives type 4, and zero gives no arrow.
                double temp = ((double) (tempGuideHValue - viewLocation.getY()) / viewY / MeasureUtil.pixelsPerPoint);
                measureValue = temp - (isPressShift() ? getGuideManager().getXs()[pressGuideHIndex] : heightDis);

                if (measureValue < 0) {
                    arrowType = 3;
                } else if (measureValue > 0) {
                    arrowType = 4;
                }
            } else {
                double temp = (double) (tempGuideVValue - viewLocation.getX()) / viewX / MeasureUtil.pixelsPerPoint;
                if (!isPressShift()) {
                    measureValue = temp - widthDis;
                } else {
                    measureValue = temp - getGuideManager().getYs()[pressGuideVIndex];
                }

                if (measureValue > 0) {
                    arrowType = 1;
                } else if (measureValue < 0) {
                    arrowType = 2;
                }
            }

            // 磅值换算为厘米
            double prescision = (int) (Math.abs(PUtilities.CMTransform(measureValue * 0.035277777777777776)) * 100);

            prescision = prescision / 100.0d;
            prescision = Math.abs(prescision);
            String dis = Double.toString(prescision);
            double tew = fontMetrics.stringWidth(dis) / 1000 * MeasureUtil.pixelsPerPoint;
            double teh = fontMetrics.getHeight() / 1000 * MeasureUtil.pixelsPerPoint;

            float tea = fontMetrics.getAscent() / 1000 * MeasureUtil.pixelsPerPoint;
            double measureX = x - (tew / 2);
            double measureY = y - (teh / 2);

            com.android.a.a.k oldFont = g.getFont();
            g.setFont(labelFont);
            g.drawString(dis, (int) measureX, (int) (measureY + tea));

            com.android.a.a.d.i polygon = getArrowShape(arrowType);

            if (polygon != null) {
                // Horizontal arrows sit under the text, starting 13 pixels left of the pointer.
                // The translation is reversed after drawing so later drawing is not shifted.
                if (arrowType == 1 || arrowType == 2) {
                    int tx = x - 13;
                    double ty = measureY + teh - 1;
                    g.translate(tx, ty);
                    g.draw(polygon);

                    // While Ctrl is held, a small plus sign is drawn at the arrow's tail.
                    if (pressCtrl) {
                        int px;
                        if (arrowType == 1) {
                            px = 1;
                        } else {
                            px = 20;
                        }

                        g.drawLine(px, 4, px + 4, 4);
                        g.drawLine(px + 2, 2, px + 2, 6);
                    }
                    g.translate(-tx, -ty);
                }

                // Vertical arrows sit just right of the text, 9 pixels above the pointer, and get
                // the same Ctrl plus sign.
                if (arrowType == 3 || arrowType == 4) {
                    double tx = measureX + tew + 1;
                    int ty = y - 9;
                    g.translate(tx, ty);
                    g.draw(polygon);

                    if (pressCtrl) {
                        int px;
                        if (arrowType == 3) {
                            px = 13;
                        } else {
                            px = 1;
                        }

                        g.drawLine(2, px + 2, 6, px + 2);
                        g.drawLine(4, px, 4, px + 4);
                    }
                    g.translate(-tx, -ty);
                }
            }
            g.setFont(oldFont);
            g.setColor(oldColor);
        }
    }

    protected void setRecalcLocation(boolean recal) {
        recalcLocation = recal;
    }

    /**
     * Returns the shared viewPoint object. Outside preview, a flagged recompute sets it to the
     * page area's origin plus the getOutSlideSize offset, with each axis at least 8. It then
     * stores the old position in lastViewLocation and clears the flag. For example, origin (20,30)
     * with offset (-105,0) gives (-85,30), then clamped to (8,30). In preview the page area is
     * centred in the view. Without a page area the base location is copied.
     */
    @Override
    public com.android.a.a.d.n getViewLocation() {
        if (viewArea != null && viewArea.getViewArea() != null && !isPreview) {
            if (recalcLocation) {
                // 重新计算坐标
                int x = (int) viewPoint.getX();
                int y = (int) viewPoint.getY();

                com.android.a.a.j outSize = getOutSlideSize();
                viewPoint.setLocation(viewArea.getViewArea().a + outSize.a, viewArea.getViewArea().b + outSize.b);
                if (((int) viewPoint.getX()) < 8) {
                    viewPoint.setLocation(8, viewPoint.getY());
                }
                if (((int) viewPoint.getY()) < 8) {
                    viewPoint.setLocation(viewPoint.getX(), 8);
                }

                this.recalcLocation = false;

                if (lastViewLocation == null)
                    lastViewLocation = new com.android.a.a.ac();
                lastViewLocation.setLocation(x, y);
            }
        } else if (viewArea != null && viewArea.getViewArea() != null) {
            viewPoint.setLocation((int) (getSize().a - viewArea.getViewArea().c) / 2, (int) (getSize().b - viewArea.getViewArea().d) / 2);
        } else {
            viewPoint.setLocation(super.getViewLocation());
        }

        return viewPoint;
    }

    /**
     * Page area origin without the overflow offset, used when measuring shapes so the measurement
     * does not depend on the location being computed.
     */
    protected com.android.a.a.ac getBaseLocation() {
        if (viewArea != null && viewArea.getViewArea() != null && !isPreview) {
            baseLocationCache.setLocation(viewArea.getViewArea().a, viewArea.getViewArea().b);
        } else {
            baseLocationCache.setLocation(super.getViewLocation());
        }

        return baseLocationCache;
    }

    /**
     * Compared with a group's getSlideCount by the shape-event handlers. At -1, only groups that
     * return -1 are handled.
     */
    protected int getViewType() {
        return -1;
    }

    public com.android.a.a.ae getViewRect() {
        return viewArea.getViewArea();
    }

    public PageLayout getViewArea() {
        return viewArea;
    }

    public String getUIClassID() {
        return "SlideViewUI";
    }

    public abstract double getAutoFitScale();

    public abstract void setAutoFitScale(boolean flag);

    @Override
    public void beginEdit() {
        super.beginEdit();

        isEditing();
    }

    /**
     * When editing with an editor, the edited object is read before super.stopEdit so the same
     * object is used afterwards. Its comment location is reset, a text placeholder holding text is
     * checked again, and it is laid out. A state event with index 142 then carries either the
     * whole selection (type 23) or just this object, and the ruler is updated. In edit mode 2 only
     * the base stop runs.
     */
    @Override
    public void stopEdit() {
        if (isEditing() && getEditor() != null) {
            EditableObject editObject = getEditObject();
            PUtilities.resetCommentLocation(editObject);

            super.stopEdit();

            if (editObject != null) {
                if (ColorHelper.isTextPlaceholder(editObject.getPlaceholderType()) && editObject.getTextCount() > 0) {
                    PModelUtil.checkHolderTextObject(editObject, this, false);
                }

                LayoutUpdater.layoutEditObject(editObject, this, 1);
            }

            ShapeSelectionEvent evt;
            if (editObject.getObjectType() == 23) {
                evt = ShapeSelectionEvent.obtain(this, getMediator().getSelectedObjects(), true);
            } else {
                evt = ShapeSelectionEvent.obtain(this, editObject, true);
            }
            evt.setIndex(142);
            getMediator().getModel().fireStateChangeEvent(evt);

            PUtilities.updateRulerInfo(this, (PresentationModel) mediator.getModel());
        } else if (getEditMode() == 2) {
            super.stopEdit();
        }
    }

    /**
     * A text placeholder that holds text is checked before editing. An empty object has its link
     * index reset on the current group instead. A group whose only child is a simple shape is
     * edited through that child. For a type-23 object the caret starts just after the first char 7
     * in its text, or at 0 when there is none, since indexOf returns -1. That case also refreshes
     * the layout size after the edit starts.
     */
    @Override
    public void beginEdit(EditableObject object) {
        if (ColorHelper.isTextPlaceholder(object.getPlaceholderType()) && object.getTextCount() > 0) {
            PModelUtil.checkHolderTextObject(object, this, true);
        } else if (!object.hasContent()) {
            PresentationController pController = (PresentationController) mediator;
            pController.resetLinkIndex(pController.getPageModel().getCurrentGroup(), object);
        }
        boolean bGroupEdit = false;
        if (object.isGroup()) {
            EditableObject[] objs = ((GroupShape2) object).getChildren();
            if (objs != null && objs.length == 1 && ShapeUtils.isSimpleShape(objs[0])) {
                object = objs[0];
            }
        }
        bGroupEdit = (object.getObjectType() == 23);
        if (bGroupEdit) {
            TextObject txtObj = (TextObject) object.getDataObject();
            txtObj.setInitCaretPosition(txtObj.getTextString().indexOf(7) + 1);
        }
        super.beginEdit(object);

        if (isEditing()) {
            object.onEditStarted();

            PUtilities.updateRulerInfo(this, (PresentationModel) mediator.getModel());
        }
        if (bGroupEdit) {
            updateLayoutSize();
        }
    }

    /**
     * Chooses the editor's background from the edited object, and makes no change for type 23. A
     * filled shape uses its fill colour, or the slide's summary fill when the shape gives none. An
     * unfilled text shape uses the inverse of the last text colour. Only STWord editors are
     * updated. A null colour or a zoom other than 0 falls back to the default background.
     */
    @Override
    public void changeEditorBackground() {
        if (editObject != null && getEditor() != null) {
            if (editObject.getObjectType() == 23) {
                return;
            }
            PresentationModel pm = (PresentationModel) getMediator().getModel();
            com.android.a.a.g color = null;
            if (editObject.isFilled()) {
                ColorScheme scheme = editObject.getEditInfo() != null ? editObject.getEditInfo().getColorScheme() : null; // choice: the twin ShapeObject:1299 takes the scheme as getEditInfo() == null ? null : getEditInfo().getColorScheme()

                color = editObject.getFillPainter().getFillColor(editObject.getAttributeSheet(), editObject.getTypeCodeB(), editObject.getFillAttrIndex(), // choice: the shape's FillPainter (VmlShapeWriter.11:531 twin) getFillColor, whose body is getFillSummaryColor as the slide fallback below
                        scheme, 0);

                if (color == null) {
                    ShapeGroup2 group = pm.getCurrentGroup();
                    color = FillAttrKit.getFillSummaryColor(group.getDocument7(), 268435479, group.getScrollY(), group.getHeight2(), 0);
                }
            } else if (getEditor() instanceof STWord) {
                STWord editor = (STWord) getEditor();
                TextEditor textObject = editor.getTextObject();
                if (textObject != null) {
                    ComposeElement range = textObject.getRange();
                    Document2 doc = editor.getDocument();
                    long pos = range.getStartOffset(doc);
                    long end = range.getEndOffset(doc);
                    // For an empty paragraph (end - start of 1), the style comes from end - 1;
                    // otherwise from end - 2, the character before the paragraph end.
                    long ri = end - 1;
                    if (end - pos > 1) {
                        ri = end - 2;// 段落非空时取段落结束符前一个字符的样式
                    }
                    color = ColorHelper.resolveFontColor(doc.getLeaf(ri), doc.getParagraph(ri), doc, false);
                    if (color != null) {
                        // 取反色，接近灰色时改用默认背景色
                        color = ConstantPool.colorFromRgb(255 - color.getRed(), 255 - color.getGreen(), 255 - color.getBlue());
                        // If each inverted channel is within 10 of 128, the text would not stand
                        // out, so the default background is used. For example, text (120,125,130)
                        // inverts to (135,130,125) and falls back, while black text gives white.
                        if (Math.abs(color.getRed() - 128) < 10
                                && Math.abs(color.getGreen() - 128) < 10
                                && Math.abs(color.getBlue() - 128) < 10) {
                            color = com.android.a.a.g.BACKGROUND_COLOR;
                        }
                    }
                }
            }

            if (getEditor() instanceof STWord) {
                STWord editor = (STWord) getEditor();
                if (color == null || pm.getZoom() != 0) {
                    color = com.android.a.a.g.BACKGROUND_COLOR;
                }
                editor.setViewBackground(color);
            }
        }
    }

    /**
     * Ends any edit first, then stops media that the touch handler may still be playing.
     */
    public void closeEditor() {
        stopEdit();

        if (getMouseEvent() != null)
            getMouseEvent().stopPlayMedia();
    }

    /**
     * Placeholder outlines and icons are drawn only while this view's pane is the active pane.
     */
    @Override
    public boolean isDrawBorder() {
        return MainApp.getInstance().getActivePane() == this.presentationHost;
    }

    /**
     * True only in view mode 0 of a presentation model, and false when there is no controller or
     * model.
     */
    @Override
    public boolean isDrawAbsorb() {
        EditorController ec = getMediator();
        if (ec != null) {
            EditModel m = ec.getModel();
            if (m != null && m instanceof PresentationModel && ((PresentationModel) m).getViewMode() == 0)
                return true;
        }
        return false;
    }

    @Override
    protected ShapeTouchHandler createMouseListener() {
        return new PageGestureHandler(this);
    }

    @Override
    public void recalcTextBox(EditableObject eo, int airspace) {
        LayoutUpdater.layoutEditObject(eo, this, airspace);
    }

    @Override
    public void recalcView(Document2 doc, long rangeStart, long rangeEnd) {
        LayoutUpdater.layoutRange(doc, rangeStart, rangeEnd, this);
    }

    @Override
    public void setDndDragging(boolean enable) {
        super.setDndDragging(enable);
    }

    /**
     * Maps the stored horizontal guide values from points to view y pixels as value × (viewScale /
     * WHScale) × pixelsPerPoint + location y, the inverse of addHorizontalGuide. Returns null when
     * there are no guides.
     */
    public double[] getViewGuidesH() {
        if (getGuideManager() == null || getGuideManager().getXs() == null)
            return null;

        float[] shape = getGuideManager().getXs();
        com.android.a.a.d.n viewLocation = getViewLocation();
        double whScale = getViewScale() / getWHScale();
        double[] points = new double[shape.length];
        for (int i = 0; i < shape.length; i++) {
            points[i] = shape[i] * whScale * MeasureUtil.pixelsPerPoint + viewLocation.getY();
        }
        return points;
    }

    /**
     * Maps vertical guide values to view x pixels using the view scale alone, the inverse of
     * addVerticalGuide. Returns null when there are none.
     */
    public double[] getViewGuidesV() {
        if (getGuideManager() == null || getGuideManager().getYs() == null)
            return null;

        float[] shape = getGuideManager().getYs();
        com.android.a.a.d.n viewLocation = getViewLocation();
        double whscale = getViewScale();
        double[] points = new double[shape.length];
        for (int i = 0; i < shape.length; i++) {
            points[i] = shape[i] * whscale * MeasureUtil.pixelsPerPoint + viewLocation.getX();
        }
        return points;
    }

    /**
     * A new rectangle at 0,0 with the widget's current width and height, built on each call.
     */
    public com.android.a.a.ae getBounds() {
        return new com.android.a.a.ae(0, 0, getWidth(), getHeight());
    }

    public com.android.a.a.j getSize() {
        return new com.android.a.a.j(getWidth(), getHeight());
    }

    /**
     * With a page layout, the wanted slide view size; otherwise a third of the screen.
     * getMaximumSize returns the same value.
     */
    public com.android.a.a.j getPreferredSize() {
        if (viewArea != null) {
            return getSingleSlideSize();
        }

        com.android.a.a.j sz = MainApp.getInstance().getScreenSize();
        return new com.android.a.a.j((int) (sz.a * 0.33), (int) (sz.b * 0.33));
    }

    public com.android.a.a.j getMinimumSize() {
        if (viewArea != null) {
            return new com.android.a.a.j(viewArea.getViewWidth(), viewArea.getViewHeight());
        }

        com.android.a.a.j sz = MainApp.getInstance().getScreenSize();
        return new com.android.a.a.j((int) (sz.a * 0.33), (int) (sz.b * 0.33));
    }

    public com.android.a.a.j getMaximumSize() {
        return getPreferredSize();
    }

    /**
     * -100 asks computeSlideViewSize for the current slide.
     */
    protected com.android.a.a.j getSingleSlideSize() {
        return computeSlideViewSize(-100);
    }

    /**
     * Starts from the view width. The margin is 30, or twice the page layout's size x when that is
     * below 15. When the layout is not enabled and the width is less than the slide width plus the
     * margin, the width becomes the larger of itself and the slide width, plus the margin. For
     * example, view 700, slide 800 and size x 20 give 830. With size x 5 the result is 810.
     */
    protected int getSlidePreferredWidth() {
        int width = viewArea.getViewWidth();
        int space = 30;
        if (viewArea.getSize().getX() < 15) {
            space = (int) (viewArea.getSize().getX() * 2);
        }
        if (!viewArea.isEnabled() && width < viewArea.getViewArea().c + space) {
            if (width < viewArea.getViewArea().c) {
                width = viewArea.getViewArea().c;
            }
            width = width + space;
        }
        return width;
    }

    /**
     * Same rule as the width, on y. Here the size is truncated before doubling, so 7.6 gives a
     * margin of 14.
     */
    protected int getSlidePreferredHeight() {
        int height = viewArea.getViewHeight();
        int space = 30;
        if (viewArea.getSize().getY() < 15) {
            space = (int) viewArea.getSize().getY() * 2;
        }
        if (!viewArea.isEnabled() && height < viewArea.getViewArea().d + space)
        {
            if (height < viewArea.getViewArea().d) {
                height = viewArea.getViewArea().d;
            }
            height = height + space;
        }
        return height;


    }

    public com.android.a.a.ac getSlideLocation() {
        return new com.android.a.a.ac(0, 0);
    }

    /**
     * Handles only ShapeSelectionEvents aimed at this view, and none while the text layout is
     * suspended. The changed flag is set before the base handling runs. Only a flagged event calls
     * updateLayoutSize, and the editor bounds are reset when the size or location changed and an
     * edit mode is active.
     */
    @Override
    public void stateChanged(Object o) {
        if (!(o instanceof ShapeSelectionEvent))
            return;

        ShapeSelectionEvent event = (ShapeSelectionEvent) o;
        if (this != event.getView())
            return;

        // Ignored while ViewState is suspended, so changed is left untouched.
        // choice: the suspended state is the text layout's (WordLayoutContext), as in SelectionMouseController
        if (WordLayoutContext.isSuspended()) {
            return;
        }

        changed = true;
        super.stateChanged(event);

        if (event.isFlag() && updateLayoutSize() && getEditMode() != 0)
            resetEditorBounds();
    }



    /** Shapes were selected, edited or changed on the slide: handled by the event's type. */
    public void onChange(ShapeEvent e) {
        // Null events are dropped, because objectsChanged reads the type without checking.
        if (e != null) {
            objectsChanged(e);
        }
    }
}
