/*
 * Draws and edits the floating objects of a spreadsheet sheet (shapes, charts and type 10 objects
 * whose solid object is a TextEditor) in a layer over the grid of an emo.ss.embed.SheetView
 * parent. Painting starts in preparePaintCompoent, which splits the visible area into up to four
 * split or freeze regions and calls paintSheetRegion for each. paintSheetRegion clips, recomputes
 * wScale and hScale when zoom or layout needs it, works out the region's origin and passes it to
 * paintView. paintAllObject, paintBorder, paintDisplayComment and paintObject override the
 * per-object painting, and getViewLocation maps view points into object coordinates using the same
 * regions and scroll offsets. Editing runs through beginEdit, enterObjectEdit and stopEdit, which
 * add and remove a text editor's undo manager and view-change listener in pairs, while drawRange,
 * printPreviewRegion and the preview scales switch painting and mapping into print-preview mode.
 */
package emo.ss.autoshape;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;

import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.j;
import com.android.a.a.q;
import com.android.a.a.d.n;
import com.android.a.a.d.p;

import emo.api.chart.ChartContext;
import emo.api.chart.ChartElement;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.book.model.PivotModel;
import emo.book.model.Sheet;
import emo.book.model.SheetViewport;
import emo.book.model.Workbook;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import app.table.action.TextEditor;
import emo.api.text.view.RootView2;
import emo.chart.attr.ChartObject;
import emo.chart.control.VChart;
import emo.chart.edit.ArrayUtil;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ChartAttributes;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.font.FontGraphics;
import emo.ss.beans.sheet.SplitBar;
import emo.ui.sizes.SheetSizes;
import app.doors.AttributeTable;
import app.doors.Disposable;
import app.doors.DocumentRegistry;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.graphics.ObjectEditView;
import emo.graphics.ShapeSelectionEvent;
import emo.graphics.ShapeState;
import emo.graphics.ShapeTouchHandler;
import app.shape.edit.CanvasLayout;
import app.shape.edit.CellChange;
import app.shape.edit.CurveUtil;
import app.shape.edit.LayoutHelper;
import app.shape.edit.SelectionAttrs;
import emo.drawing.shape.ShapeObject;
import emo.drawing.shape.GroupShape;
import emo.drawing.shape.ObjectContainer;
import emo.drawing.shape.ShapeHelper;
import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import emo.main.MainApp;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.control.TextDocumentListener;
import emo.simpletext.model.CodeClassifier;
import emo.simpletext.model.ComposeElement;
import emo.ss.layout.LayoutUtil;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.beans.selection.CellSelector;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.RegionSettings;
import emo.ss.i.render.PreviewRenderer;
import emo.system.ViewSettings;

import java.util.Vector;
import emo.ss.autoshape.control.SheetMediator;

public class SheetDrawView extends ObjectEditView implements Disposable,
        TextDocumentListener {
    /**
     * Static, so one value is shared by every instance; set through setdragging. While it is true,
     * stopEdit skips its first direct call to stopChartEdit.
     */
    static boolean dragging;
    /**
     * Read by paintObject together with zoomY when the chart being painted has the id editShapeId:
     * each scale becomes (zoom - 1) divided by the object's float bounds extent on that axis.
     */
    private float zoomX;
    private float zoomY;
    /**
     * Set through setChartEdit; isChartEditing reads the mediator's selected objects only while
     * this is true.
     */
    private boolean chartEdit;
    /**
     * In paintObject this chooses colorMode as the chart color mode and, with isPrintMode, limits
     * when type 10 objects are painted.
     */
    private boolean printPreview;
    /**
     * When true, paintObject paints every non-chart object that is not hidden, whatever the print
     * and preview conditions are.
     */
    private boolean paintCamera;
    /**
     * Holds whether line edit was on when the window lost selection; updateWindowSelection turns
     * line edit off then and restores this value when the window is selected again with isset
     * true.
     */
    private boolean pendingLineEdit;
    /**
     * Created on first use by getContainState and dropped by dispose, so a later call creates it
     * again.
     */
    private ShapeState containState;
    private RegionSettings printPreviewRegion;
    /**
     * Per-axis scales used instead of the sheet zoom while drawRange is set; any nonzero value
     * forces paintSheetRegion to recompute wScale and hScale.
     */
    private float previewWidthScale, previewHeightScale;
    /**
     * True while painting into print preview; then preparePaintCompoent paints printPreviewRegion
     * as one region and getViewLocation returns the preview location.
     */
    private boolean drawRange;
    /**
     * Written only by updateScaleFlag: true when the reset flag is set and the region being
     * painted is not the active region.
     */
    private boolean scaleChanged;
    /**
     * Set by updateObjectsPaint. While false, the object whose ID equals editShapeId is drawn even
     * outside the region and at a location shifted back by the region's kind and span.
     */
    private boolean drawAllObjects;
    public boolean plainEdit = false;
    private boolean drawObject = false; //是否绘制obj
    private double scaleX = 1; // special scale for sheet
    private double scaleY = 1; // special scale for sheet
    /**
     * Ratio of the zoomed pixel extent of the sheet's columns to their extent at scale 1; hScale
     * is the same for rows. paintSheetRegion and setViewScale both recompute them, and getWHScale
     * divides one by the other.
     */
    private double wScale = 1;
    private double hScale = 1;
    /**
     * Together with lastColumn, set back to -1 by reset() and by shape events of type 142.
     */
    private int lastRow = -1;
    private int lastColumn = -1;
    private ac touchPoint = new ac(); // 记录当前点击点的坐标
    private Vector tempObjects = new Vector<>();
    private n defaultLocation = new n.b(0.0F, 0.0F);
    /**
     * The ColorHelper default model in force at the last chart paint; when it differs at the next
     * paint, the chart is told to lay out again.
     */
    private int lastScaleMode = 0;
    /**
     * Color mode for print preview, set through setSSColorMode and passed to object painting while
     * printPreview is true.
     */
    private int colorMode = 0;
    /**
     * ID of an object given special handling in scrolling, overlap tests, location and chart
     * scale; -1 or any negative value means no object is picked.
     */
    private int editShapeId = -1;
    /**
     * Refreshed from the mediator by deselectCharts and updateWindowSelection before use, so it
     * follows the mediator's selection at those points.
     */
    EditableObject[] selectedObjects;

    public SheetDrawView(Context ctx, CellChange model, boolean b) {
        super(ctx, model, b);
        // An Android View with willNotDraw set skips its onDraw, so this keeps the object layer
        // painted.
        this.setWillNotDraw(false);
        this.mediator = model;
        if (model != null) {
            // Registers this view with the model before listeners are added, passing the same flag
            // the base constructor got.
            model.registerView(this, b);
            if (model.getModel() != null) {
                // This listener is what makes stateChanged receive the model's ShapeSelectionEvent
                // objects.
                model.getModel().addStateChangeListener(this);
            }
        }
        installListeners();
        selectedObjects = model.getSelectedObjects();
    }

    /**
     * Sets the static dragging flag shared by all instances.
     */
    public static void setdragging(boolean drag) {
        dragging = drag;
    }

    private int computeFrozenOffset(Sheet sheet, int viewWidth,
                                    int freezePoint, int endCol) {
        int offset = 0;
        // Only a region that runs to the last column (16383, the largest column index
        // paintAllObject allows) gets an offset; any other region returns 0.
        if (endCol == 16383) {
            // Width of the columns from the freeze point to the end at the sheet zoom times the
            // smaller of its two scales.
            int extent = sheet.getColumnsWidth(
                    freezePoint,
                    endCol,
                    sheet.getDefaultZoom()
                            * Math.min(sheet.getScaleX(), sheet.getScaleY()));
            // The offset is the unused width when those columns are narrower than the view:
            // viewWidth 800 and extent 600 give 200, and an extent of 800 or more gives 0.
            if (extent < viewWidth) {
                offset = viewWidth - extent;
            }
        }
        return offset;
    }

    private void paintSheetRegion(FontGraphics g,
                                  emo.ss.embed.SheetView ocView, emo.book.model.SheetView sheet, int maxC,
                                  int maxR, int startX, int startY, int preWidth, int preHeight,
                                  RegionSettings region) {
        int viewWidth = getWidth();
        // With an owning view, a region that runs to the last column or last row takes its width
        // or height from getRegionBounds minus its start, instead of the value passed in.
        if (ocView != null) {
            int[] regionBounds = SheetViewTouchHandler.getRegionBounds(ocView,
                    this, (emo.ss1.SheetView) sheet, ocView.getActiveSheetViewID(), region.getStyle());
            if (ocView.getEndColumn(region.getStyle()) == 16383) {
                preWidth = regionBounds[0] - startX;
            }
            if (ocView.getEndRow(region.getStyle()) == 1048575) {
                preHeight = regionBounds[1] - startY;
            }
        }

        // In right-to-left sheets the region's x is mirrored, and with an owning view it is moved
        // by the frozen offset from computeFrozenOffset.
        boolean flag = sheet.isRightToLeft();
        ae clip = g.getClipBounds();
        int clipX = flag ? -startX : startX;
        if (flag && ocView != null) {
            clipX += computeFrozenOffset(sheet, viewWidth,
                    region.getStartCol(), ocView.getEndColumn(region.getStyle()));
        }

        // While saving as PDF, the clip test and narrowing are skipped, so the region is painted
        // whatever the current clip is.
        if (!MainApp.getInstance().isSaveasPdf()) {
            // A region outside the clip is not painted at all; otherwise the clip is narrowed to
            // the region by clipToBounds.
            if (!clip.intersects(clipX, startY, preWidth, preHeight)) {
                return;
            }
            clip = clipToBounds(clip, clipX, startY, preWidth, preHeight);
        }

        // wScale and hScale are recomputed when the last stored scales differ, the shape model was
        // suspended by setViewScale at a sheet scale other than 1, preview scales are set, the
        // sheet has its own scale, the view has a table type or a split/freeze, or a focus object
        // exists.
        if (scaleX != wScale || scaleY != hScale
                || ((AutoShapeManager) sheet.getShapeModel()).isSuspended() && sheet.getScaleX() != 1F
                || previewWidthScale != 0 || previewHeightScale != 0
                || sheet.getScaleY() != 1 || sheet.getScaleX() != 1
                || ocView != null && ocView.getTableType() != 0
                || ((AutoShapeManager) sheet.getShapeModel()).getFocusObject() != null
                || ocView != null && ocView.getSplitFreezeType() != 0) {

            ((AutoShapeManager) sheet.getShapeModel()).setSuspended(false);

            // Clears the suspended flag set by setViewScale, then takes the zoom of the active
            // sheet view, or the default zoom without an owning view, times the smaller sheet
            // scale.
            float defaultScale = (ocView == null ? sheet.getDefaultZoom()
                    : sheet.getViewZoom(ocView.getActiveSheetViewID()))
                    * Math.min(sheet.getScaleX(), sheet.getScaleY());
            // In print preview the separate width and height preview scales replace the common
            // zoom.
            float xs = drawRange ? previewWidthScale : defaultScale;
            float ys = drawRange ? previewHeightScale : defaultScale;

            double pixelWidth;
            double pixelHeight;

            if (drawRange) {// 如果是打印预览
                // A locked preview region stores in its kind and span the pixel extent before its
                // first row and column, rounded by adding 0.5 before truncation, so 37.6 becomes
                // 38.
                if (printPreviewRegion != null
                        && printPreviewRegion.isLocked()) {
                    int row1 = region.getStartRow() - 1;
                    int col1 = region.getStartCol() - 1;

                    if (region.getStartRow() >= 0) {
                        region.setKind((int) (LayoutUtil.getRangeWidth(sheet, 0, 0, row1,
                                col1, xs) + 0.5));
                    }
                    if (region.getStartCol() >= 0) {
                        region.setSpan((int) (LayoutUtil.getRangeHeight(sheet, 0, 0,
                                row1, col1, ys) + 0.5));
                    }

                    // The extent painted for a locked region comes from LayoutUtil range sums over
                    // the region's rows and columns at the preview scales.
                    pixelWidth = LayoutUtil.getRangeWidth(sheet, region.getStartRow(), 0,
                            region.getEndRow(), maxC, xs);
                    pixelHeight = LayoutUtil
                            .getRangeHeight(sheet, 0, region.getStartCol(), maxR, region.getEndCol(), ys);

                } else {

                    // An unlocked region stores as kind the width of the columns before its start
                    // column and as span the height of the rows before its start row.
                    if (region.getStartRow() >= 0) {
                        region.setKind(sheet.getColumnsWidth(0,
                                region.getStartCol() - 1, xs));
                    }
                    if (region.getStartCol() >= 0) {
                        region.setSpan(sheet.getRowsHeight(0,
                                region.getStartRow() - 1, ys));
                    }
                    pixelWidth = sheet.getColumnsWidth(0, maxC, xs);
                    pixelHeight = sheet.getRowsHeight(0, maxR, ys);

                }

            } else {
                pixelWidth = sheet.getColumnsWidth(0, maxC, xs);
                pixelHeight = sheet.getRowsHeight(0, maxR, ys);
            }

            // Dividing the zoomed extent by the extent at scale 1 gives the ratio: columns 0..maxC
            // that are 1000 wide at scale 1 and 1500 at the current zoom give wScale 1.5.
            int spiltWidth = sheet.getColumnsWidth(0, maxC, 1);
            double spiltHeight = sheet.getRowsHeight(0, maxR, 1);
            double widthRatio = pixelWidth / spiltWidth;
            wScale = widthRatio;
            hScale = pixelHeight / spiltHeight;
            scaleX = widthRatio;
            scaleY = hScale;
            // setViewScale may replace wScale and hScale again and mark the shape model suspended;
            // the check above reads that flag on the next paint.
            setViewScale(widthRatio);
        }

        int locationX;
        // A locked preview of the preview shape starts at 0; otherwise the origin is the region's
        // start minus its kind and span, so content scrolled before the region moves out of view.
        if (drawRange && isPreviewShape && printPreviewRegion.isLocked()) {
            locationX = 0;
        } else {
            locationX = -region.getKind() + startX;
        }
        int locationY;
        if (drawRange && isPreviewShape && printPreviewRegion.isLocked()) {
            locationY = 0;
        } else {
            locationY = -region.getSpan() + startY;
        }

        // Right-to-left placement: the preview uses the column widths up to the preview's end and
        // before its start, minus the anchor offset, times wScale and rounded; with an owning view
        // the x is mirrored inside preWidth, less the zoomed anchor offset, plus the frozen
        // offset.
        if (flag) {
            if (drawRange && isPreviewShape) {
                locationX = (int) (((sheet.getColumnsWidth(0, printPreviewRegion.getEndCol(), 1)
                        + sheet.getColumnsWidth(0, printPreviewRegion.getStartCol() - 1, 1)
                        - sheet.getAnchorOffset()) * wScale) + 0.5);
            } else if (ocView != null) {
                locationX = -locationX
                        + preWidth
                        - (int) (sheet.getAnchorOffset() * sheet.getDefaultZoom()
                        * Math.min(sheet.getScaleY(), sheet.getScaleX()) + 0.5)
                        + computeFrozenOffset(sheet, viewWidth,
                        region.getStartCol(), ocView.getEndColumn(region.getStyle()));
            }
        }

        // Scroll origin of the owning view. The switch below subtracts it, with the view offsets,
        // from the location for each region style.
        int[] origin = ocView.getScrollState((int[]) null);
        RegionSettings[] regions = ocView.getSheetViewModel().getCells();
        int offsetX;
        int offsetY;
        int originX;
        int originY;
        switch (region.getStyle()) {
            // Top-left region: it scrolls along x only when there is no right region (regions[1])
            // and along y only when there is no bottom region (regions[2]); a frozen pane does not
            // follow the scroll on that axis.
            case 0:// 左上
                offsetX = regions[1] == null ? ocView.getOffsetX() : 0;
                offsetY = regions[2] == null ? ocView.getOffsetY() : 0;
                originX = regions[1] == null ? origin[0] : 0;
                originY = regions[2] == null ? origin[1] : 0;
                break;

            // Top-right region: always follows horizontal scroll, and vertical scroll only when
            // there is no bottom region.
            case 1:// 右上
                offsetX = ocView.getOffsetX();
                offsetY = regions[2] == null ? ocView.getOffsetY() : 0;
                originX = origin[0];
                originY = regions[2] == null ? origin[1] : 0;
                break;

            // Bottom-left region: always follows vertical scroll, and horizontal scroll only when
            // there is no right region.
            case 2:// 左下
                offsetX = regions[1] == null ? ocView.getOffsetX() : 0;
                offsetY = ocView.getOffsetY();
                originX = regions[1] == null ? origin[0] : 0;
                originY = origin[1];
                break;

            // Bottom-right and any other style follow both scroll directions.
            default:
                offsetX = ocView.getOffsetX();
                offsetY = ocView.getOffsetY();
                originX = origin[0];
                originY = origin[1];
        }

        // Object coordinates are given relative to this origin, so subtracting offsets and scroll
        // origin moves the objects opposite to the scroll.
        n location = new n.b(locationX - offsetX - originX,
                locationY - offsetY - originY);

        // Painting goes through the base class with the narrowed clip, the current scales and the
        // region.
        paintView(g, location, clip, wScale, hScale, region);

    }

    public void paintScaledObjects(FontGraphics g, float scale, n location) {

        // Objects with type 1001 are skipped, and only those intersecting the clip are painted,
        // with animationOutput passed as true.
        EditableObject[] objs = getCurrentObjects();
        if (objs != null && objs.length > 0) {

            // The clip is divided by the scale to bring it into the objects' own units before the
            // intersect test: a clip value of 200 at scale 2 becomes 100.
            p rect = new ae(g.getClipBounds());
            rect.a(rect.a() / scale, rect.b() / scale,
                    rect.d() / scale, rect.c() / scale);
            for (int i = 0; i < objs.length; i++) {
                if (objs[i].getObjectType() != 1001) {
                    if (rect.intersects(objs[i].getX(), objs[i]
                            .getY(), objs[i].getWidth(), objs[i].getHeight())) {
                        paintObject(g, objs[i],
                                scale,
                                scale, location, true);
                    }
                }
            }

        }
    }

    private ShapeState getContainState() {
        if (containState == null) {
            // Made with a null shape, index -1 and null; dispose drops it, so the next call makes
            // a fresh one.
            containState = ShapeState.create(null, -1, null);
        }
        return containState;
    }

    public void updateSelection(boolean needUpdateSheetObjectInfo) {
        // Stops chart editing on selected charts without marking the object selected, deactivating
        // editors or deselecting chart items.
        deselectCharts(needUpdateSheetObjectInfo, false, false);
    }

    public void updateObjectsPaint(boolean repaint,
                                   emo.ss.embed.SheetView ocView) {
        // The flag is kept even when the scroll below is skipped; paintObject and overlapsRegion
        // read it.
        drawAllObjects = repaint;
        if (repaint && currentObjects != null) {
            for (EditableObject obj : currentObjects) {
                // The first object whose ID equals editShapeId is scrolled into view with one
                // spare row and column before its start, never below 0, and the loop stops there.
                if (editShapeId >= 0 && obj.getID() == editShapeId) {
                    // st gets the start column and et the start row: start column 5 and start row
                    // 0 give scrollTo(0, 4, 0).
                    int st = obj.getStartColumn(), et = obj.getStartRow();
                    ocView.scrollTo(
                            0,
                            (st > 0) ? st - 1 : st,
                            (et > 0) ? et - 1 : et);
                    return;
                }
            }
        }
    }

    protected void setChangedState(boolean c, boolean b) {
        // With b true the change goes through the base setChanged; the overridden setChanged in
        // this class calls this method, so calling super here keeps the call from coming back.
        // With b false only the field is written.
        if (b) {
            super.setChanged(c);
        } else {
            this.changed = c;
        }

        boolean isWorkbook = getParent() instanceof emo.ss.embed.SheetView;
    }

    public void deselectCharts(boolean needUpdateSheetObjectInfo,
                               boolean removeTextEditorPaper, boolean deselectAll) {
        // The selection is read again from the mediator, so an earlier copy in the field is not
        // used.
        selectedObjects = mediator.getSelectedObjects();
        if (selectedObjects != null) {
            int len = selectedObjects.length;
            for (int i = 0; i < len; i++) {
                // Only type 3 objects, and only when the parent is a SheetView, are handled.
                if (selectedObjects[i].getObjectType() == 3) {
                    EditableObject obj = selectedObjects[i];
                    if (obj == null || getParent() == null
                            || !(getParent() instanceof emo.ss.embed.SheetView)) {
                        continue;
                    }
                    // Removing the editor also deactivates the canvas that owns the object, when
                    // there is one.
                    ObjectContainer canvas = CanvasLayout.findOwningCanvas(obj);
                    if (canvas != null && removeTextEditorPaper) {
                        canvas.setActive(this, false);
                    }
                    if (obj.getSolidObject() instanceof ChartObject) {
                        ChartObject chart = (ChartObject) obj.getSolidObject();
                        VChart vchart = chart.getChart();
                        // Ends the chart's edit in this view and hides its tip before any of the
                        // flag-based steps.
                        chart.stopEdit(this);
                        vchart.hideTip();
                        if (removeTextEditorPaper) {
                            obj.setActive(this, false);
                        }

                        // Marks the mediator's object selection when the sheet's object info is to
                        // be updated.
                        if (needUpdateSheetObjectInfo) {
                            mediator.setObjectSelected(true);
                        }
                        if (deselectAll || needUpdateSheetObjectInfo // 选中
                                || removeTextEditorPaper // 只绘制边线
                        ) {
                            // Any of the three flags clears the chart's selected item to -1;
                            // deselectAll also clears every selection in the chart's own mediator,
                            // passing false.
                            vchart.setSelectedItem(-1);// 取消激活
                            if (deselectAll) {
                                vchart.getChartMediator().deSelectAll(false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断活动工作表(行列)是否全部隐藏
     */
    public boolean isSheetFullyHidden() {
        // Without a SheetView parent the sheet is never reported as hidden.
        if (this.getParent() instanceof emo.ss.embed.SheetView) {
            Sheet activeSheet = ((emo.ss.embed.SheetView) this
                    .getParent()).getActiveSheet();

            // The column check runs only when the sheet reports hidden columns and returns true
            // when its loop over columns 0..getMaxColumn ends without a break.
            if (activeSheet.hasHiddenColumns()) {
                boolean allHidden = true;
                int cols = activeSheet.getMaxColumn();
                for (int i = 0; i <= cols; i++) {
                    if (!activeSheet.isColumnVisible(i)) {
                        allHidden = false;
                        break;
                    }
                }
                if (allHidden) {
                    return true;
                }
            }

            // Reached when rows are hidden: the first row from 0 to getMaxRow that is not hidden
            // gives false, and true comes only when every one of them is hidden.
            if (activeSheet.hasHiddenRows()) {
                int rows = activeSheet.getMaxRow();
                for (int i = 0; i <= rows; i++) {
                    if (!activeSheet.isRowHidden(i)) {
                        return false;
                    }
                }
                return true;
            }
        }
        // A sheet with no hidden rows that the column check did not settle is not fully hidden.
        return false;
    }

    /**
     * Decides whether a touch at x, y in this view goes to the object layer; true also prepares
     * chart state for the hit object.
     */
    public boolean canEditAt(int x, int y) {
        if (!(getParent() instanceof emo.ss.embed.SheetView)) {
            return false;
        }
        // A fully hidden sheet, SheetLayoutUtil.exported and chart sheets all refuse editing
        // before any hit test.
        if (isSheetFullyHidden() || SheetLayoutUtil.exported) {
            return false;
        }
        emo.ss.embed.SheetView ocsView = (emo.ss.embed.SheetView) this
                .getParent();
        Sheet sheet = ocsView.getActiveSheet();

        if (sheet.isChartSheet()) {
            return false;
        }
        if (x < 0 || y < 0) {
            return false;
        }

        // An existing selection, as LayoutHelper.hasSelection reports it, takes the touch whatever
        // point was hit.
        if (LayoutHelper.hasSelection(mediator, null, -1)) {
            return true;
        }

        // A SheetMediator that reports no auto shapes refuses the touch before the region lookup.
        if (mediator instanceof SheetMediator
                && !((SheetMediator) mediator).isHasAutoShape()) {
            return false;
        }

        // The freeze region is looked up in parent coordinates, which is why the view's left and
        // top are added.
        int regionId = SheetLayoutUtil.getFreezeRegion(ocsView, false, getLeft()
                + x, getTop() + y);
        int type = ocsView.getSplitFreezeType();
        int f = 0;
        // A vertical freeze line is SheetSizes.splitBarSize wide and a horizontal freeze only 1 px. Bit
        // 0x02 is tested before 0x08, so when both are set the vertical width is used.
        if ((type & 0x02) == 2) { // 垂直冻结线
            f = SheetSizes.splitBarSize;
        } else if ((type & 0x08) == 8) {// 水平冻结
            f = 1;
        }

        // 不支持编辑分割线
        if (type != 0) { // 水平或垂直分割
            // Touches on a split line are refused. In right-to-left sheets the line's x is
            // mirrored: splitX 300 in a view 1000 wide gives 700. The test is exclusive on both
            // sides over width f.
            int cRight = sheet.isRightToLeft() ? ocsView.getWidth()
                    - ocsView.getSplitX() : ocsView.getSplitX();
            if (x > cRight - ocsView.getViewX()
                    && x < cRight + f - ocsView.getViewX()) {
                return false;
            }
            if (y > ocsView.getSplitY() - ocsView.getViewY()
                    && y < ocsView.getSplitY() + f - ocsView.getViewY()) {
                return false;
            }
        }

        // Regions right of or below a freeze line have their point moved by the line width f
        // before mapping to object coordinates.
        int shiftX = (regionId == 1 || regionId == 3) ? f : 0; // 垂直冻结线
        int shiftY = (regionId == 2 || regionId == 3) ? f : 0; // 水平冻结线

        // The mapped point is stored in viewPoint while touchPoint keeps the raw touch, which is
        // what the hit test below receives.
        viewPoint = getViewLocation(ocsView, x + shiftX, y + shiftY);
        touchPoint.x = x;
        touchPoint.y = y;
        ShapeState state = touchListener.getContainState(touchPoint);
        EditableObject obj = state.getShape();
        if (obj != null) {
            int type_id = obj.getObjectType();
            // In an editable document only a type 10 object that is already the edit object or
            // selected is accepted; in a read-only document any hit object passes this check.
            if (!AppSettings.isReadOnlyDoc()
                    && (type_id != 10 || type_id == 10 && editObject != obj && !obj.isSelected())) {
                return false;
            }
            // For a hit chart, the hit index and object are passed to the chart so a later action
            // works on the same part.
            if (obj.getObjectType() == 3
                    && (obj.getSolidObject() instanceof ChartObject)) {
                VChart chart = ((ChartObject) obj.getSolidObject()).getChart();
                if (chart != null) {
                    chart.setState(state.getIndex());
                    chart.setObj(obj);
                }
            }
            return true;
        }
        // With no object hit, the touch is still taken when editing is allowed, no edit is running
        // and the last mouse event's contain state has an index other than -1.
        if (!ViewSettings.viewOnly
                && !isEditing()
                && getMouseEvent() != null
                && getMouseEvent().getContainState() != null
                && getMouseEvent().getContainState().getIndex() != -1) {
            return true;
        }
        return false;
    }

    public boolean overlapsRegion(int mpinputRow, int minputColumn, int rowCount,
                                  int columnCount, EditableObject obj) {
        // The object with id editShapeId counts as overlapping while drawAllObjects is false.
        if (editShapeId >= 0 && obj.getID() == editShapeId
                && !drawAllObjects) {
            return true;
        }
        int startRow = obj.getStartRow();
        int startColumn = obj.getStartColumn();
        int row = obj.getEndRow();
        int column = obj.getEndColumn();
        int wRow = row - startRow;
        int wColumn = column - startColumn;

        // Anchors may be reversed: the smaller of start and end becomes the lower bound and the
        // count covers both ends, so rows 4 back to 2 give row 2 and count 3.
        int subRowCount;
        if (wRow < 0) {
            subRowCount = Math.abs(wRow) + 1;
        } else {
            subRowCount = wRow + 1;
            row = startRow;
        }

        int subColumnCount;
        if (wColumn < 0) {
            subColumnCount = Math.abs(wColumn) + 1;
        } else {
            subColumnCount = wColumn + 1;
            column = startColumn;
        }

        // endRow and endColumn are one past the object's last row and column, and ortherRow and
        // ortherCol are one past the given range.
        int endRow = subRowCount + row;
        int endColumn = subColumnCount + column;
        int ortherRow = mpinputRow + rowCount;
        int ortherCol = minputColumn + columnCount;

        // False when the object ends at or before the range's start on either axis, or the range
        // ends at or before the object's start; object rows 2..4 end at 5, so a range starting at
        // row 5 gives false.
        if (((endRow >= row && endRow <= mpinputRow)
                || (endColumn >= column && endColumn <= minputColumn)
                || (ortherRow >= mpinputRow && ortherRow <= row) || (ortherCol >= minputColumn && ortherCol <= column))) {
            return false;
        }
        return true;
    }

    public void updateWindowSelection(boolean flag, boolean isset) {
        if (flag) {
            // On selection, the mediator is synced with its own selection, or cleared when the
            // model reports no floating objects.
            if (isSelected()) {// 当前编辑对象
                selectedObjects = mediator.getSelectedObjects();
                mediator.synchronizeState(selectedObjects);
            } else {
                selectedObjects = null;
                mediator.synchronizeState((EditableObject[]) null);
            }
            if (((AutoShapeManager) mediator.getModel()).isReady()) {
                // Line edit is restored from pendingLineEdit only through setWindowSelected (isset
                // true) and only once the model is ready.
                if (isset && pendingLineEdit != isLineEdit()) {
                    setLineEdit(pendingLineEdit);
                }
            }
        } else {
            if (((AutoShapeManager) mediator.getModel()).isReady()) {
                // On deselection, the line-edit state is saved into pendingLineEdit and line edit
                // is turned off when it was on, since flag is false here.
                if (pendingLineEdit = isLineEdit()) {
                    setLineEdit(flag);
                }
            }
        }

        // A single selected chart gets its first item selected and its edit bar shown.
        if (flag && selectedObjects != null && selectedObjects.length == 1
                && selectedObjects[0].getObjectType() == 3) {
            ChartObject obj = (ChartObject) selectedObjects[0].getSolidObject();
            obj.getChart().setSelectedItem(0, false); // 设置选中改为全选

            ArrayUtil.showEditBar(obj.getChart());
        }
        // Borders are drawn only while the window is selected, and selection repaints this view at
        // once.
        setDrawBorder(flag);
        if (flag) {
            invalidate();
        } else {
            ViewParent sview = getParent();
            if (sview instanceof emo.ss.embed.SheetView) {
                // On deselection, a chart sheet sends the main auto shape manager attributes
                // marked not editing; other sheets clear the mediator's state unless the main
                // control is busy.
                if (((emo.ss.embed.SheetView) sview).getModel().getSheet().isChartSheet()) {
                    SelectionAttrs info = new SelectionAttrs(mediator);
                    info.setEditing(false);
                    MainApp.getInstance().getMainControl()
                            .getAutoShapeManager().applyAttributes(null, info);
                } else {
                    if (!MainApp.getInstance().getMainControl().getSsMainControl().isBusy()) {
                        mediator.synchronizeState((EditableObject[]) null);
                    }
                }
            }
        }
    }

    public boolean isDrawObject() {
        return drawObject;
    }

    @Override
    public void beginEdit() {
        // Editing starts only when exactly one selectable object remains after filtering, and
        // plainEdit is reset so beginEditWithObject edits that object itself.
        EditableObject[] objects = ShapeUtils.filterSelectable(getMediator().getSelectedObjects());
        if (objects != null && objects.length == 1) {
            plainEdit = false;
            beginEdit(objects[0]);
        }
    }

    /**
     * Shows obj as the sheet's displayed object: paintDisplayComment paints the shape model's
     * focus object, so obj becomes that object and the view repaints.
     */
    public void showObject(EditableObject obj) {
        // choice: no focus notification, the caller has already scrolled obj into view
        ((AutoShapeManager) mediator.getModel()).changeFocusObject(obj, false);
        invalidate();
    }

    @Override
    public void beginEdit(EditableObject obj) {
        // In an editable document only a null object or a type 10 object may start editing here;
        // editing also needs a SheetView parent with a model and a view that is not view-only.
        if (!AppSettings.isReadOnlyDoc()
                && obj != null && obj.getObjectType() != 10) {
            return;
        }
        if (!(getParent() instanceof emo.ss.embed.SheetView)) {
            return;
        }
        emo.ss.embed.SheetView pView = (emo.ss.embed.SheetView) getParent();
        if (pView.getModel() == null) {
            return;
        }
        if (ViewSettings.viewOnly) {
            return;
        }
        if (obj != null) {
            // The object's draw flag is cleared here and set back to true by stopEdit.
            obj.setDrawFlag(false);
        }
        // The sheet view gives up focus and its cell selection is dropped before the object edit
        // starts.
        pView.setGainFocus(false);
        pView.getSelectBorder().selectCell(-1, -1, true); // choice: listeners fire for the dropped selection

        enterObjectEdit(obj);

        pView.invalidate();
        // The undo manager and view-change listener added here are removed again in stopEdit for
        // the same edit object.
        if (getEditObject() != null) {
            ContentTypeUtil.getManager().getTextEditor(getEditObject().getRecord(), 12)
                    .installUndoManager(EditUndoHelper.getUndoManager());
            SolidObjectEditor editor = getEditObject().getSolidObject();
            if (editor instanceof TextEditor) {
                ((TextEditor) editor).getEWord()
                        .addViewChangeListener(this);
            }
        }
    }

    /**
     * A chart context is searched in order: a selected type 3 object, the application chart of a
     * chart sheet (narrowed to a single active selected chart element when its mediator is not in
     * object-select mode), then a ChartElement in the active cell.
     */
    public boolean isTitleEditing() {
        if (getParent() instanceof emo.ss.embed.SheetView) {
            emo.ss.embed.SheetView ocView = (emo.ss.embed.SheetView) getParent();
            Workbook book = ocView.getModel();
            Sheet sheet = ocView.getActiveSheet();
            EditableObject[] selectObject = mediator.getSelectedObjects();
            ChartContext chartViewBridge = null;

            EditableObject obj = (mediator != null && selectObject != null && selectObject.length > 0 && selectObject[0] != null) ? selectObject[0]
                    : null;

            if (obj != null && obj.getObjectType() == 3) {
                chartViewBridge = ((ChartElement) obj.getSolidObject()).getDrawView();
            } else if (sheet != null && sheet.isChartSheet()) {
                ChartElement iaobj = book.getIApplicationChart(sheet.getSheetID());
                if (iaobj != null) {
                    chartViewBridge = iaobj.getDrawView();
                }

                if (chartViewBridge != null) {
                    EditorController chartListener = chartViewBridge
                            .getChartMediator();
                    EditableObject[] chartObjects = chartListener.getSelectedObjects();
                    if (chartObjects != null && chartObjects.length == 1
                            && !chartListener.isObjectSelect()
                            && chartObjects[0] != null && chartObjects[0].isActive()
                            && chartObjects[0].getSolidObject() instanceof ChartElement) {
                        chartViewBridge = ((ChartElement) chartObjects[0].getSolidObject())
                                .getDrawView();
                    }
                }
            } else {
                Object iProx = sheet.getCellValue(sheet.getActiveRow(),
                        sheet.getActiveColumn());
                if (iProx instanceof ChartElement) {
                    chartViewBridge = ((ChartElement) iProx).getDrawView();
                }
            }
            // True only when a chart context is found and it reports a title edit.
            if (chartViewBridge != null && chartViewBridge.isTitleEdit()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
    }

    @Override
    protected ShapeTouchHandler createMouseListener() {
        // setMouseScrollDelt casts touchListener to SheetViewTouchHandler, which relies on this
        // method supplying it.
        return new SheetViewTouchHandler(this);
    }

    public boolean updateChartEditorBounds() {
        boolean set = false;
        if (!(getParent() instanceof emo.ss.embed.SheetView)) {
            return false;
        }
        emo.ss.embed.SheetView ocsView = (emo.ss.embed.SheetView) this
                .getParent();
        // In edit modes 1, 2 and 4 the editor bounds are reset and true is returned without
        // looking at charts.
        if (getEditMode() == 1 || getEditMode() == 2
                || getEditMode() == 4) {
            resetEditorBounds();
            set = true;
        } else {
            EditableObject obj[] = mediator.getSelectedObjects();
            double scale = getViewScale();
            // Otherwise only a single selected chart that is editing gets its bounds recomputed.
            if (obj != null && obj.length == 1
                    && obj[0].getObjectType() == 3) {
                ChartObject obj1 = (ChartObject) obj[0].getSolidObject();
                if (obj1.isEditing()) {
                    // The y scale is the view scale divided by getWHScale: view scale 1.5 with
                    // wScale 1.5 and hScale 1.2 gives 1.5 / 1.25 = 1.2.
                    ShapeUtils2.computeShapeBounds(
                            obj[0],
                            scale, scale / getWHScale(),
                            getViewLocation(), true);
                    obj1.getChart();
                    set = true;
                }
            }

            getCurrentObjects();

        }

        // True when bounds were set in either branch, false otherwise.
        return set;
    }

    /**
     * 释放视图所占用内存
     */
    @Override
    public void dispose() {
        // The base class is disposed first; then the references this class holds are dropped, and
        // tempObjects is emptied before it is released.
        super.dispose();
        selectedObjects = null;
        touchPoint = null;
        if (tempObjects != null) {
            tempObjects.removeAllElements();
            tempObjects = null;
        }
        containState = null;
    }

    public boolean isChartEditing() {
        boolean state = false;
        if (getParent() instanceof emo.ss.embed.SheetView) {
            emo.ss.embed.SheetView ocView = (emo.ss.embed.SheetView) getParent();
            Workbook book = ocView.getModel();
            emo.book.model.SheetView sheet = ocView.getActiveSheet();
            ChartContext chartView = null;

            // The mediator's selection is read only in chart edit mode; otherwise the search
            // starts from the chart sheet or the active cell.
            EditableObject[] selectObject = (chartEdit && mediator != null) ? mediator.getSelectedObjects() : null;
            EditableObject obj = (selectObject != null && selectObject.length == 1 && selectObject[0] != null) ? selectObject[0]
                    : null;
            boolean editing;
            if (obj != null && obj.getObjectType() == 3) {
                chartView = ((ChartElement) obj.getSolidObject())
                        .getDrawView();
                editing = false;
            } else if (sheet != null && sheet.isChartSheet()) {
                ChartElement chart = book.getIApplicationChart(sheet.getSheetID());
                if (chart != null) {
                    chartView = chart.getChartView(sheet.getSheetIndex());
                }
                if (chartView != null) {
                    EditorController chartListener = chartView.getChartMediator();
                    EditableObject[] chartObjects = chartListener.getSelectedObjects();
                    if (chartObjects != null && chartObjects.length == 1
                            && !chartListener.isObjectSelect()
                            && chartObjects[0] != null
                            && chartObjects[0].getObjectType() == 3) {
                        chartView = ((ChartElement) chartObjects[0]
                                .getSolidObject()).getDrawView();
                        // On a chart sheet, a single selected chart element found through the
                        // chart mediator gets that mediator linked as its parent mediator.
                        chartView.setPMediator(chartListener);
                    }
                    // On a chart sheet, editing counts as on when the chart mediator has no
                    // selection or the document is not read-only.
                    editing = chartObjects == null || !AppSettings.isReadOnlyDoc();
                } else {
                    editing = false;
                }
            } else {
                Object cellValue = book.getCellValue(sheet.getSheetID(), sheet.getActiveRow(),
                        sheet.getActiveColumn());
                if (cellValue instanceof ChartElement) {
                    chartView = ((ChartElement) cellValue).getChartView(sheet.getSheetIndex());
                }
                editing = false;
            }
            if (chartView != null) {
                // The state is on when the chart view has a selected item (0 or more, or the value
                // -2), editing is on, or its mediator holds a selection; an editing mediator view
                // returns true at once.
                if ((chartView.getSelectItem() >= 0)
                        || (chartView.getSelectItem() == -2)
                        || editing) {
                    state = true;
                }
                EditorController chartListener = chartView.getChartMediator();
                if (chartListener != null
                        && chartListener.getSelectedObjects() != null) {
                    state = true;
                }
                if (chartListener.getView().isEditing()) {
                    return true;
                }
            }
        }
        return state;
    }

    @Override
    public int getAppType() {
        return 0;
    }

    /**
     * @return 返回当前视图中心点在视图容器中的坐标
     */
    public n getCenterViewLocation() {
        // Without a viewport rectangle, or without a SheetView parent, the result is the n built
        // from 0, 0.
        n point = new n.b(0.0F, 0.0F);
        ae rect = mediator.getViewPortSize();
        if (rect == null) {
            return point;
        }
        if (getParent() instanceof emo.ss.embed.SheetView) {
            emo.ss.embed.SheetView ocsView = (emo.ss.embed.SheetView) (getParent());
            // The point averages rect.a with rect.c and rect.b with rect.d using integer division,
            // so 3 and 8 give 5; it is then offset by this view's left and top and mapped through
            // getViewLocation.
            int x = (rect.a + rect.c) / 2;
            int y = (rect.b + rect.d) / 2;
            point = getViewLocation(ocsView,
                    getLeft() + x, getTop() + y);
        }
        return point;

    }

    /**
     * Finds the chart context in the same order as isTitleEditing but through getChartView with
     * the sheet index, and returns its mediator, or null when none is found.
     */
    public EditorController getChartMediator() {
        EditorController chartListener = null;
        if (getParent() instanceof emo.ss.embed.SheetView) {
            emo.ss.embed.SheetView ocView = (emo.ss.embed.SheetView) getParent();
            Workbook book = ocView.getModel();
            emo.book.model.SheetView sheet = ocView.getActiveSheet();
            EditableObject[] selectObject = mediator.getSelectedObjects();

            EditableObject obj = (mediator != null && selectObject != null && selectObject.length > 0 && selectObject[0] != null) ? selectObject[0]
                    : null;
            ChartContext chartViewBridge;
            if (obj != null && obj.getObjectType() == 3) {
                chartViewBridge = ((ChartElement) obj.getSolidObject())
                        .getDrawView();
            } else if (sheet == null || !sheet.isChartSheet()) {
                Object iProx = book.getCellValue(sheet.getSheetID(), sheet.getActiveRow(),
                        sheet.getActiveColumn());
                if (iProx instanceof ChartElement) {
                    chartViewBridge = ((ChartElement) iProx)
                            .getChartView(sheet.getSheetIndex());
                } else {
                    chartViewBridge = null;
                }
            } else {
                ChartElement iaobj = book.getIApplicationChart(sheet.getSheetID());
                if (iaobj != null) {
                    chartViewBridge = iaobj.getChartView(sheet.getSheetIndex());
                } else {
                    chartViewBridge = null;
                }
                if (chartViewBridge != null) {
                    EditableObject[] chartObjects = chartViewBridge.getChartMediator().getSelectedObjects();
                    if (chartObjects != null && chartObjects.length == 1
                            && !chartViewBridge.getChartMediator().isObjectSelect()
                            && chartObjects[0] != null
                            && chartObjects[0].getObjectType() == 3) {
                        chartViewBridge = ((ChartElement) chartObjects[0]
                                .getSolidObject()).getDrawView();
                    }
                }
            }
            if (chartViewBridge != null) {
                chartListener = chartViewBridge.getChartMediator();
            }
        }

        return chartListener;
    }

    // 返回 wScale 与 hScale 的比值
    @Override
    public double getWHScale() {
        // Callers divide a width scale by this to get the height scale: wScale 1.5 and hScale 1.2
        // give 1.25.
        return (wScale / hScale);
    }

    public RegionSettings getPrintPreviewRegion() {
        return printPreviewRegion;
    }

    public int getViewID() {
        // -1 is returned when the parent is not a SheetView.
        int vid = -1;
        ViewParent parent = getParent();
        if (parent instanceof emo.ss.embed.SheetView) {
            return ((emo.ss.embed.SheetView) parent).getActiveSheetViewID();
        }
        return vid;
    }

    /**
     * 获得视图坐标点在视图容器中的坐标
     */
    @Override
    public n getViewLocation() {
        // In print preview the location comes from the preview region; without a parent the
        // preview region is used when set, else the n built from 0, 0.
        if (drawRange && printPreviewRegion != null) {
            return getPreviewRegionLocation();
        }
        emo.ss.embed.SheetView pView = (emo.ss.embed.SheetView) getParent();
        if (pView == null) {
            if (printPreviewRegion != null) {
                return getPreviewRegionLocation();
            }
            return (new n.b(0.0F, 0.0F));
        }
        // The active region of the parent picks which region's origin is used.
        int regionId = pView.getActiveRegionViewID();
        getViewLocation(pView, pView.getActiveSheet(), regionId);
        return getViewLocation(pView, pView.getActiveSheet(), regionId);
    }

    private n getPreviewRegionLocation() {
        // The location is built from the extent before the preview region's start row and column
        // at the preview scales; the locked case uses the LayoutUtil range sums as
        // paintSheetRegion does.
        emo.book.model.SheetView sheet = printPreviewRegion.getOwner().getSheet(printPreviewRegion.getMaxRow());
        if (printPreviewRegion.isLocked()) {
            int row = printPreviewRegion.getStartRow();
            int col = printPreviewRegion.getStartCol();
            return new n.b(LayoutUtil.getRangeHeight(sheet, 0, 0, row,
                    col, previewWidthScale), LayoutUtil.getRangeWidth(sheet,
                    0, 0, row, col, previewHeightScale));

        } else {
            // The unlocked case includes the start column and start row themselves in the sums.
            return new n.b(sheet.getColumnsWidth(0,
                    printPreviewRegion.getStartCol(), previewWidthScale),
                    sheet.getRowsHeight(0,
                            printPreviewRegion.getStartRow(),
                            previewHeightScale));
        }
    }

    /**
     * 获得视图坐标点在视图容器中的坐标
     */
    @Override
    public n getViewLocation(PivotModel pmodel, int x, int y) {
        emo.ss.embed.SheetView view = (emo.ss.embed.SheetView) pmodel;
        emo.book.model.SheetView sheet = view.getActiveSheet();
        // In right-to-left sheets x is mirrored before the region lookup: a view 1000 wide turns x
        // 150 into 850.
        x = sheet.isRightToLeft() ? getWidth() - x : x;// 反向的时候，获取实际坐标
        int regionId = SheetLayoutUtil.getFreezeRegion(view, false, x
                + (int) getX(), y + (int) getY());
        return getViewLocation(pmodel, sheet, regionId);
    }

    /**
     * 根据区域ID获得视图点在视图容器中的坐标。
     *
     * @param model
     * @param sheet
     * @param regionId 区域ID
     */
    @Override
    public n getViewLocation(PivotModel model, emo.book.model.SheetView sheet,
                             int regionId) {
        // Core mapping from a region id to the origin of object coordinates, matching the
        // placement preparePaintCompoent uses for each region.
        emo.ss.embed.SheetView view = (emo.ss.embed.SheetView) model;
        int id = view.getActiveSheetViewID();

        int left = view.getViewX();
        int top = view.getViewY();
        int splitType = sheet.getSplitType(id);
        RegionSettings[] regions = ((ObjectLayout) sheet.getViewModel(id)).getCells();
        if (regions != null) {
            // Zoomed anchor offset, rounded by adding 0.5, removed from mirrored x values in
            // right-to-left sheets.
            int extraBorder = (int) (sheet.getAnchorOffset() * sheet.getDefaultZoom()
                    * Math.min(sheet.getScaleY(), sheet.getScaleX()) + 0.5);
            int curWidth = getWidth();
            // Bit 8 of the split type marks a vertical split and bit 4 a horizontal split; in a
            // split region that axis does not subtract the scroll offset.
            int verticalSplit = splitType & 8;
            boolean vch = verticalSplit != 0;
            int horizontalSplit = splitType & 4;
            boolean hch = horizontalSplit != 0;
            int dx;
            int dy;
            if (regions[0] != null) {// 左上
                // dx is the width of the left pane: with a vertical freeze line the bar width is
                // added, with a vertical split it is the split x alone, and without either it is
                // 0.
                if ((splitType & 0x02) == 2) { // 垂直冻结线
                    dx = SheetSizes.splitBarSize + (view.getSplitX() - left);
                } else if (verticalSplit == 8) {
                    dx = view.getSplitX() - left;
                } else {
                    view.getWidth();
                    view.getScrollBarWidth(id);
                    dx = 0;
                }

                // dy is the height of the top pane, worked out the same way from the horizontal
                // freeze bit 0x01 and the split bit 4.
                if ((splitType & 0x01) == 1) { // 水平冻结线
                    if (view.getSplitY() - top + SheetSizes.splitBarSize > view.getHeight()
                            - view.getScrollBarHeight(id)) {
                        view.getHeight();
                        view.getScrollBarHeight(id);
                    }
                    dy = SheetSizes.splitBarSize + (view.getSplitY() - top);
                } else if (horizontalSplit == 4) {
                    dy = view.getSplitY() - top;
                } else {
                    view.getHeight();
                    view.getScrollBarHeight(id);
                    dy = 0;
                }

                // Top-left: the origin is the negated kind and span, less the scroll offset on
                // axes that are not split.
                if (regionId == 0) {
                    int x = view.isRightToLeft()
                            ? -(-regions[0].getKind() - dx) + (curWidth - dx) - extraBorder
                            : -regions[0].getKind();
                    return new n.b(x - (vch ? 0 : view.getOffsetX()),
                            -regions[0].getSpan() - (hch ? 0 : view.getOffsetY()));
                }
                // Top-right: starts dx to the right and always subtracts the horizontal offset:
                // kind 400, dx 250 and offsetX 30 give x -180.
                if (regions[1] != null && regionId == 1) {// 右上
                    int x = view.isRightToLeft()
                            ? -(-regions[1].getKind()) + (curWidth - dx) - extraBorder
                            : -regions[1].getKind() + dx;
                    return new n.b(x - view.getOffsetX(),
                            -regions[1].getSpan() - (hch ? 0 : view.getOffsetY()));
                }
            } else {
                dx = 0;
                dy = 0;
            }

            // Bottom regions add dy to the y origin and always subtract the vertical offset,
            // otherwise matching the top regions.
            if (regions[2] != null) {// 左下
                view.getHeight();
                view.getScrollBarHeight(id);
                if (regionId == 2) {
                    int x = view.isRightToLeft()
                            ? -(-regions[2].getKind() - dx) + (curWidth - dx) - extraBorder
                            : -regions[2].getKind();
                    return new n.b(x - (vch ? 0 : view.getOffsetX()),
                            -regions[2].getSpan() + dy - view.getOffsetY());
                }
                if (regions[3] != null && regionId == 3) {// 右下
                    int x = view.isRightToLeft()
                            ? -(-regions[3].getKind()) + (curWidth - dx) - extraBorder
                            : -regions[3].getKind() + dx;
                    return new n.b(x - view.getOffsetX(),
                            -regions[3].getSpan() + dy - view.getOffsetY());
                }
            }
        }
        // Without regions, or for a region id that matched none, the origin is the negated scroll
        // offset.
        return new n.b(0 - view.getOffsetX(), 0 - view.getOffsetY());
    }

    /** Whether the last draw after setDrawObject(false) drew an object. */
    public boolean hasObjects() {
        return isDrawObject();
    }

    /**
     * 判断当前选中状态下是否有对象被选中
     */
    @Override
    public boolean isSelected() {
        // Reports whether the shape model holds floating objects, not whether this view has a
        // selection; updateWindowSelection uses it to sync or clear the mediator.
        AutoShapeManager model = (AutoShapeManager) mediator.getModel();
        return model.hasFloatingObjects();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (getParent() instanceof emo.ss.embed.SheetView) {
            emo.ss.embed.SheetView ocv = (emo.ss.embed.SheetView) getParent();
            // Only right-to-left sheets reposition the chart editor on layout, since mirrored
            // coordinates are worked out from the view width.
            if (ocv.isRightToLeft()) {
                updateChartEditorBounds();
            }
        }

    }

    /**
     * Narrows clip in place to the given bounds and returns the same object.
     */
    private ae clipToBounds(ae clip, int x, int y, int width, int height) {
        int tempx = clip.a;//保存原始的列方向位置信息
        int tempy = clip.b;//保存原始的行方向位置信息
        // End positions are summed as long so a large clip.a plus clip.c cannot overflow int
        // before the comparison.
        long temp = ((long) tempx) + clip.c;
        long temp1 = ((long) tempy) + clip.d;
        long limitX = ((long) x) + width;
        long limitY = ((long) y) + height;
        // clip.a and clip.b are raised to at least x and y, and the ends lowered to at most x +
        // width and y + height: clip 0, 0, 500, 400 against 100, 50, 300, 300 gives 100, 50, 300,
        // 300.
        if (tempx < x) {
            tempx = x;
        }
        if (tempy < y) {
            tempy = y;
        }
        if (temp > limitX) {
            temp = limitX;
        }
        if (temp1 > limitY) {
            temp1 = limitY;
        }

        temp -= tempx;
        temp1 -= tempy;
        // A negative extent from disjoint input is kept and only clamped at Integer.MIN_VALUE;
        // there is no upper clamp.
        temp = temp < Integer.MIN_VALUE ? Integer.MIN_VALUE : temp;
        temp1 = temp1 < Integer.MIN_VALUE ? Integer.MIN_VALUE : temp1;
        clip.a(tempx, tempy, (int) temp, (int) temp1);
        return clip;
    }

    @Override
    public void paintAllObject(q g, EditableObject[] objs,
                               double wScale, double hScale, n location,
                               PivotModel region) {
        RegionSettings startRegion = (RegionSettings) region;

        int style;
        int row, column, width, height;
        emo.ss.embed.SheetView pView;
        // In print preview the cell range comes from the region itself with style 0; otherwise
        // from the active region of the parent, and its end from the parent's end row and column.
        if (drawRange) {
            column = startRegion.getStartCol();
            row = startRegion.getStartRow();
            width = startRegion.getEndCol() - column + 1;
            height = startRegion.getEndRow() - row + 1;
            pView = null;
            style = 0;

        } else {
            if (getParent() instanceof emo.ss.embed.SheetView) {
                pView = (emo.ss.embed.SheetView) getParent();
                if (pView == null) {
                    return;
                }
                ColorHelper.setMode(0);
            } else {
                pView = null;
            }
            style = pView.getActiveRegionViewID();
            // Without a region, the active region's child of the sheet view model is used; with
            // one, its own style is used.
            if (startRegion == null) {
                startRegion = (RegionSettings) ((ObjectLayout) pView
                        .getActiveSheet().getViewModel(pView.getActiveSheetViewID()))
                        .getChild(style);
            } else {
                style = startRegion.getStyle();
            }
            column = startRegion.getStartCol();
            row = startRegion.getStartRow();
            width = pView.getEndColumn(style) - column + 1;
            height = pView.getEndRow(style) - row + 1;

        }
        // The range is clamped to columns 0..16383 and rows 0..1048575: column 16380 with width 10
        // becomes width 4.
        if (column < 0) {
            column = 0;
        } else if (column > 16383) {
            column = 16383;
        }
        if (row < 0) {
            row = 0;
        } else if (row > 1048575) {
            row = 1048575;
        }
        if (column + width > 16383) {
            width = 16383 - column + 1;
        }
        if (row + height > 1048575) {
            height = 1048575 - row + 1;
        }
        for (int i = 0; i < objs.length; i++) {
            objs[i].isSelected();
        }

        boolean animationOutput = LayoutHelper.isAnimationOutput(g);
        EditableObject activeObject = null;

        // Objects not being edited are painted in this loop, and in print mode only those with
        // print flag 1.
        for (int i = 0; i < objs.length; i++) {
            if (getEditMode() != 0
                    && objs[i].isSelected()
                    && getEditObject() == objs[i]) {// 正在编辑的对象最后绘制
                activeObject = objs[i];
            } else if (!isPrintMode || objs[i].getPrintFlag() == 1) {
                boolean flag;

                int type = objs[i].getShapeType();
                // Only objects of these kinds, or ones overlapping the range, are clip-tested; any
                // other object gets flag false and is skipped.
                if (objs[i].getObjectType() == 10
                        || objs[i].getChangeType() == 1
                        || ShapeUtils2.isSpecialType(type, true)
                        || ShapeHelper.isGraphicType(type)
                        || objs[i] instanceof GroupShape
                        || overlapsRegion(column, row, width, height, objs[i])
                        || EditUndoHelper.isFormatPaintingLocked() || CurveUtil.isConnector(objs[i])
                        || CurveUtil.isCurve(objs[i]) || CurveUtil.isFreeform(objs[i])
                        || CurveUtil.isArc(objs[i]) || CurveUtil.isPolyline(objs[i])) {
                    ae rect;
                    ag r;
                    // A type 10 object inside a locked preview region is tested with its text
                    // shape instead of its shape.
                    if (objs[i].getObjectType() == 10
                            && printPreviewRegion != null
                            && printPreviewRegion.isLocked()
                            && isInPreviewRegion(objs[i])) {
                        r = (ag) objs[i].getTextShape(1);
                    } else {
                        r = objs[i].getShape(1);

                    }
                    if (r instanceof ae) {
                        rect = (ae) r;
                    } else {
                        rect = r.getBounds();
                    }

                    // The editShapeId object is drawn whatever the clip while drawAllObjects is
                    // false.
                    if (editShapeId >= 0 && objs[i].getID() == editShapeId
                            && !drawAllObjects) {
                        flag = true;
                    } else {
                        // Zero extents count as 1 and edges are inclusive, so an object 0 wide at
                        // x 100 reaches 101 and still meets a clip that starts there.
                        if (this.newClip instanceof ae) {
                            ae clip = (ae) this.newClip;
                            int rectX = rect.a;
                            int rectY = rect.b;
                            int rectRight = (rect.c == 0 ? 1 : rect.c) + rectX;
                            int rectBottom = (rect.d == 0 ? 1 : rect.d) + rectY;
                            int clipX = clip.a;
                            int clipY = clip.b;
                            int clipRight = clip.c + clipX;
                            int clipBottom = clip.d + clipY;
                            flag = clipRight > clipX && clipBottom > clipY
                                    && rectRight >= clipX && rectBottom >= clipY
                                    && clipRight >= rectX && clipBottom >= rectY;
                        } else {
                            // Here rect itself is changed so zero extents become 1 before
                            // intersectsBounds.
                            rect.c = rect.c == 0 ? 1 : rect.c;
                            rect.d = rect.d == 0 ? 1 : rect.d;
                            flag = intersectsBounds(newClip, rect);
                        }
                        // In a locked preview, objects outside the preview range are dropped even
                        // when they meet the clip.
                        if (printPreviewRegion != null
                                && printPreviewRegion.isLocked()) {
                            int mr = printPreviewRegion.getStartRow();
                            int mc = printPreviewRegion.getStartCol();
                            if (!overlapsRegion(mc, mr,
                                    printPreviewRegion.getEndCol() - mc + 1,
                                    printPreviewRegion.getEndRow() - mr + 1,
                                    objs[i])) {
                                flag = false;
                            }
                        }
                    }

                } else {
                    flag = false;
                }
                AutoShapeManager model = (AutoShapeManager) mediator.getModel();
                EditableObject obj = model.getFocusObject();

                // A type 10 object anchored on the same cell as the model's focus object is left
                // out; paintDisplayComment paints the focus object.
                if ((newClip == null || flag)
                        && (obj == null || objs[i].getObjectType() != 10
                        || objs[i].getAnchorRow() != obj.getAnchorRow()
                        || objs[i].getAnchorColumn() != obj.getAnchorColumn())) {

                    // drawObject is set to true only while format painting is locked; hasObjects
                    // reads it.
                    if (EditUndoHelper.isFormatPaintingLocked()) {
                        drawObject = true;
                    }

                    n objLocation;
                    if (editShapeId >= 0 && objs[i].getID() == editShapeId
                            && !drawAllObjects) {
                        // The editShapeId object is moved back by the region's kind and span.
                        objLocation = new n.a(location.a()
                                - startRegion.getKind(),
                                location.b()
                                        - startRegion.getSpan());
                    } else {
                        objLocation = location;
                    }
                    paintObject(g, objs[i], wScale, hScale, objLocation, animationOutput);
                }
            }
        }
        n activeLocation;
        if (drawRange) {// 打印预览时绘制正在编辑的对象
            // The object set aside in the loop is painted last, on top of the others; when none
            // was set aside the method returns here.
            if ((getEditMode() == 0 || activeObject == null)
                    && (activeObject == null
                    || !(activeObject.getSolidObject() instanceof ChartObject)
                    || !overlapsRegion(startRegion.getStartCol(), startRegion
                                    .getStartRow(), startRegion.getEndCol()
                                    - startRegion.getStartCol() + 1, startRegion
                                    .getEndRow() - startRegion.getStartRow() + 1,
                            activeObject))) {
                return;
            }
            if (editShapeId >= 0
                    && activeObject.getID() == editShapeId
                    && !drawAllObjects) {
                activeLocation = new n.a(
                        location.a()
                                - startRegion
                                .getKind(),
                        location.b()
                                - startRegion
                                .getSpan());
            } else {
                activeLocation = location;
            }
        } else {
            // The same rule applies outside print preview, with the range end taken from the
            // parent view.
            if ((getEditMode() == 0 || activeObject == null)
                    && (activeObject == null
                    || activeObject.getObjectType() != 3
                    || !(activeObject.getSolidObject() instanceof ChartObject)
                    || !overlapsRegion(
                    startRegion.getStartCol(), startRegion
                            .getStartRow(), pView.getEndColumn(style)
                            - startRegion.getStartCol() + 1, pView
                            .getEndRow(style)
                            - startRegion.getStartRow() + 1, activeObject))) {

                return;
            }
            if (EditUndoHelper.isFormatPaintingLocked()) {
                drawObject = true;
            }
            activeLocation = location;
        }
        paintObject(g, activeObject, wScale, hScale, activeLocation, animationOutput);
    }

    private boolean isInPreviewRegion(EditableObject obj) {
        int minr = printPreviewRegion.getStartRow();
        int minc = printPreviewRegion.getStartCol();
        int maxr = printPreviewRegion.getEndRow();
        int maxc = printPreviewRegion.getEndCol();
        int r = obj.getAnchorRow();
        int c = obj.getAnchorColumn();
        // True when the anchor cell lies in the preview range on both axes and overlapsRegion
        // returns false for that range.
        return (r >= minr) && (r <= maxr) && (c >= minc) && (c <= maxc)
                && !overlapsRegion(minc, minr, maxc - minc + 1, maxr - minr + 1, obj);
    }

    private void enterObjectEdit(EditableObject obj) {
        if (getParent() instanceof emo.ss.embed.SheetView) {
            emo.ss.embed.SheetView ocView = (emo.ss.embed.SheetView) getParent();
            AutoShapeManager model = (AutoShapeManager) mediator.getModel();
            // The action name is cleared before either branch.
            ocView.getSsMainControl().setActionName("");
            // A type 10 object clears the format object, marks the book as needing a save, is
            // scrolled into view and shown, and becomes the mediator's edit object.
            if (obj != null && obj.getObjectType() == 10) {
                model.setFormatObject((EditableObject) null);
                model.getBookContext().mustSave();
                ((SheetMediator) mediator).scrollShapeToVisible(this,
                        obj);
                ocView.getMediatorComponent().showObject(obj);
                ((SheetMediator) mediator).setEditObject(obj);
            } else {
                // Any other object: an open sheet tab editor gets focus instead and no edit
                // starts.
                View editor = ocView.getSheetTabBar()
                        .getEditor();
                if (editor != null) {
                    editor.requestFocus();
                    return;
                }
                beginEditWithObject(obj);
                ((SheetMediator) mediator).setEditObject(obj);
                // Simple shapes set the main control's action to a fixed name from this class.
                if (ShapeUtils.isSimpleShape(obj)) {
                    ocView.getSsMainControl().updateAction(
                            model.getBookContext(), "\u7f16\u8f91");
                }
            }
        }
    }

    /**
     * True when a shared edge is found (br.a() equal to border.a() + border.d(), and the same on
     * the other sums) or when the shapes intersect.
     */
    private boolean intersectsBounds(ag rect, p border) {
        p br = rect.getBounds2D();
        double x1 = br.a() + br.d();
        double y1 = br.b() + br.c();
        double x2 = border.a() + border.d();
        double y2 = border.b() + border.c();
        if (br.a() == x2 || br.b() == y2 || x1 == border.a()
                || y1 == border.b()
                || rect.intersects(border)) {
            return true;
        }
        return false;
    }

    private void beginEditWithObject(EditableObject obj) {

        // A null object takes the plain base edit, plainEdit takes the base edit with false, and
        // any other object is edited itself.
        if (obj == null) {
            super.beginEdit();
        } else {
            if (plainEdit) {
                super.beginEdit(false);
            } else {
                super.beginEdit(obj);
            }
        }

        if (obj != null && obj.getObjectType() == 10) {
            TextEditor editor = (TextEditor) obj.getSolidObject();
            STWord word = editor.getEWord();
            // The caret goes to the last character: a range starting at 40 with text "abc" puts it
            // at 42; a status event follows.
            word.getCaret().setDot(
                    editor.getRange().getStartOffset(word.getDocument())
                            + editor.getTextString().length() - 1L);
            word.fireStatusEvent();
        }
    }

    private void stopAllEdits() {
        // The base edit stops first, then stopChartEdit ends chart editing on the selection.
        super.stopEdit();

        stopChartEdit();
    }

    private boolean hasEditableObjects() {
        EditableObject[] objects = getCurrentObjects();
        if (objects != null) {
            for (int i = 0; i < objects.length; i++) {
                // A type 10 object counts when its border type is 1 and it is not hidden, or it is
                // the edit object, or it is selected; other objects count when not hidden.
                if (objects[i].getObjectType() == 10) { // 文本框对象特殊处理
                    if (objects[i].getBorderType() == 1
                            && objects[i].getHiddenFlag() == 0
                            || (getEditObject() == objects[i])
                            || objects[i].isSelected()) {
                        return true;
                    }
                } else if (objects[i].getObjectType() != 10
                        && objects[i].getHiddenFlag() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void paintBorder(q g, EditableObject obj,
                            double wScale, double hScale, n location) {
        // No border is drawn in line-edit mode; a type 10 object with border type 0 gets one only
        // while edited or selected.
        if (!isLineEdit()
                && (obj.getObjectType() != 10
                || getEditObject() == obj
                || obj.isSelected() || obj.getBorderType() != 0)) {
            if (getParent() instanceof emo.ss.embed.SheetView) {
                emo.ss.embed.SheetView pView = (emo.ss.embed.SheetView) getParent();
                // Color mode 0 is set before borders are painted under a sheet view.
                ColorHelper.setMode(0);
            }

            LayoutHelper.paintBorder(this, g, obj, wScale, hScale,
                    location, false);

        }
    }

    @Override
    public void paintDisplayComment(q g, double wScale, double hScale,
                                    n location) {
        AutoShapeManager model = (AutoShapeManager) mediator.getModel();
        EditableObject displayObject = model.getFocusObject();
        // The focus object is painted only when its shape meets the clip, and gets a border only
        // when selected.
        if (displayObject != null && intersectsBounds(newClip, displayObject.getShape(1).getBounds2D())) { // 显示批注
            paintObject(g, displayObject, wScale, hScale, location,
                    LayoutHelper.isAnimationOutput(g));
            if (displayObject.isSelected()) {
                paintBorder(g, displayObject, wScale, hScale, location);
            }
        }
    }

    @Override
    public void paintObject(q g, EditableObject object, double wScale,
                            double hScale, n location, boolean animationOutput) {
        // Hidden objects (flag above 0) are never painted.
        if (object.getHiddenFlag() > 0) {
            return;
        }
        SolidObjectEditor objectEditor = object.getSolidObject();
        ShapeObject shape = object.getShapeObject();
        int type = object.getObjectType();
        // Under a sheet view with application type 1, objects are painted with color mode 0.
        boolean editFlag = getParent() instanceof emo.ss.embed.SheetView
                && MainApp.getInstance().getAppType() == 1;
        // A type 9 preview viewport is registered with PreviewRenderer on paint; outside a sheet
        // view an object already registered is not painted again.
        if (type == 9
                && objectEditor instanceof SheetViewport
                && ((SheetViewport) objectEditor).isPreviewMode()) {
            if (PreviewRenderer.containsListener(object)
                    && !(getParent() instanceof emo.ss.embed.SheetView)) {
                return;
            }
            PreviewRenderer.setListener(object);
        }
        // Charts get auto size from drawAllObjects, shapes from the border flag and preview mode
        // off before painting.
        if (type == 3) {
            ChartObject chart = (ChartObject) objectEditor;
            chart.setAutoSize(drawAllObjects);
            chart.setShapeEnabled(isDrawBorder());
            chart.setPreviewMode(false);
            chart.setSolidObject(object);
            // A changed ColorHelper default model makes the chart lay itself out again; the model
            // is stored after painting.
            if (lastScaleMode != ColorHelper.getdefaultmodel()) {
                chart.getChart().setNeedLayout(true);
            }
            // In print preview the chart uses colorMode; otherwise 0 under an editing sheet view,
            // else the default model.
            int m = printPreview ? colorMode
                    : ((editFlag) ? 0 : ColorHelper.getdefaultmodel());

            n editP;
            // For the editShapeId chart, each scale becomes (zoom - 1) over its float bounds
            // extent: zoomX 201 over rect.c 100 gives 2; the location is negated and moved by the
            // bounds start times that scale.
            if (editShapeId >= 0 && object.getID() == editShapeId) {
                p.b rect = object.getFloatBounds();
                wScale = (zoomX - 1.0F) / rect.c;
                hScale = (zoomY - 1.0F) / rect.d;
                editP = new n.a(-location.a() - rect.a
                        * wScale, -location.b() - rect.b
                        * hScale);
            } else {
                editP = location;
            }
            object.paint(g, wScale, hScale, editP, false,
                    false, m, animationOutput, isDrawAbsorb());

            lastScaleMode = ColorHelper.getdefaultmodel();
        } else if (paintCamera || type != 10 || !printPreview && !isPrintMode
                || shape.getSheetIndex() < 100000
                && DocumentRegistry.findBinder(shape.getDocumentID()).getWorkBook()
                .getSheet(shape.getSheetIndex()).getPageSettings().getGridType() == 2) {
            // In print preview with colorMode equal to CellTextUtil.defaultIndex, objects that do
            // not keep color, are not type 9 and are not no-color use mode 2; the rest follow the
            // chart rule.
            object.paint(g, wScale, hScale, location, false, false, printPreview && colorMode == CellTextUtil.defaultIndex ?
                            ((!object.isKeepColor() && type != 9 && !object.isNoColor()) ?
                                    2 : colorMode) : ((editFlag) ? 0 : ColorHelper.getdefaultmodel()),
                    animationOutput, isDrawAbsorb());
        }

    }

    @Override
    public void preparePaintCompoent(FontGraphics g) {
        MainApp.getInstance().isEditView();
        // In print preview the whole view is one region starting at 0, 0 from the preview region's
        // sheet.
        if (drawRange && printPreviewRegion != null) {
            paintSheetRegion(g, null,
                    printPreviewRegion.getOwner().getSheet(
                            printPreviewRegion.getMaxRow()), printPreviewRegion.getEndCol(),
                    printPreviewRegion.getEndRow(), 0, 0,
                    getWidth(), getHeight(), printPreviewRegion);
            return;
        }
        emo.ss.embed.SheetView ocView = (emo.ss.embed.SheetView) getParent();
        emo.book.model.SheetView sheet = ocView.getActiveSheet();
        // Nothing is painted when no object would be drawn, there is no focus object and the table
        // type is not 1.
        if (!hasEditableObjects()
                && ((AutoShapeManager) sheet.getShapeModel()).getFocusObject() == null
                && ocView.getTableType() != 1) {
            return;
        }
        int id = ocView.getActiveSheetViewID();
        int left = ocView.getViewX();
        int top = ocView.getViewY();
        int sp = ocView.getSplitFreezeType();
        RegionSettings[] regions = ocView.getSheetViewModel().getCells();
        if (regions == null) {
            return;
        }
        int lid = ocView.getActiveRegionViewID();
        // Split types 1, 2 and 3 and types 4, 8 and 12 both make updateScaleFlag mark non-active
        // regions.
        boolean isLock = sp == 3 || sp == 2 || sp == 1;
        boolean lockFreeze = sp == 12 || sp == 8 || sp == 4;

        int splitLeft, leftWidth, splitTop;

        if (regions[0] != null) {// 左上
            // Bit 2 is a vertical freeze line: splitX 300, left 20 and bar 6 give splitLeft 286
            // and leftWidth 280; bit 8 leaves a 1 px gap; neither gives the full width less the
            // scroll bar.
            if ((sp & 2) == 2) {
                splitLeft = ocView.getSplitX() - left + SheetSizes.splitBarSize;
                leftWidth = splitLeft - SheetSizes.splitBarSize;
            } else if ((sp & 8) == 8) {
                leftWidth = ocView.getSplitX() - left - 1;
                splitLeft = leftWidth + 1;
            } else {
                leftWidth = ocView.getWidth() - left
                        - ocView.getScrollBarWidth(id);
                splitLeft = 0;
            }

            int topHeight;
            // Bit 1 caps the top height at the view height less the scroll bar; bit 4 leaves a 1
            // px gap; neither gives the full height.
            if ((sp & 1) == 1) {
                int bottom = ocView.getSplitY() - top + SheetSizes.splitBarSize;
                topHeight = (bottom > ocView.getHeight() - ocView.getScrollBarHeight(id)
                        ? ocView.getHeight() - ocView.getScrollBarHeight(id) : bottom) - SheetSizes.splitBarSize;
                splitTop = ocView.getSplitY() - top + SheetSizes.splitBarSize;
            } else if ((sp & 4) == 4) {
                topHeight = ocView.getSplitY() - top - 1;
                splitTop = topHeight + 1;
            } else {
                topHeight = ocView.getHeight() - ocView.getScrollBarHeight(id);
                splitTop = 0;
            }

            // In right-to-left sheets a left-hand pane starts at the negated width left over after
            // it.
            int x = sheet.isRightToLeft() ? 0 - (getWidth() - leftWidth) : 0;
            updateScaleFlag(lid, 0, isLock || lockFreeze);
            paintSheetRegion(g, ocView, sheet, ocView.getEndColumn(regions[0].getStyle()),
                    ocView.getEndRow(regions[0].getStyle()), x, 0, leftWidth, topHeight,
                    regions[0]);
            // The right pane starts at splitLeft and spans what is left of the view less the
            // scroll bar.
            if (regions[1] != null) {// 右上
                int rightX = sheet.isRightToLeft()
                        ? splitLeft - (getWidth() - (ocView.getWidth() - splitLeft - ocView.getScrollBarWidth(id)))
                        : splitLeft;
                updateScaleFlag(lid, 1, isLock || lockFreeze);
                paintSheetRegion(g, ocView, sheet, ocView.getEndColumn(regions[1].getStyle()),
                        ocView.getEndRow(regions[1].getStyle()), rightX, 0,
                        ocView.getWidth() - splitLeft - ocView.getScrollBarWidth(id), topHeight,
                        regions[1]);
            }
        } else {
            leftWidth = 0;
            splitLeft = 0;
            splitTop = 0;
        }
        // Bottom panes start at splitTop and take the remaining height less the scroll bar.
        if (regions[2] != null) {// 左下
            int bottomHeight = ocView.getHeight() - splitTop - ocView.getScrollBarHeight(id);
            int x = sheet.isRightToLeft() ? 0 - (getWidth() - leftWidth) : 0;
            updateScaleFlag(lid, 2, isLock || lockFreeze);
            paintSheetRegion(g, ocView, sheet, ocView.getEndColumn(regions[2].getStyle()),
                    ocView.getEndRow(regions[2].getStyle()), x, splitTop, leftWidth, bottomHeight,
                    regions[2]);
            if (regions[3] != null) {// 右下
                int rightX = sheet.isRightToLeft()
                        ? splitLeft - (getWidth() - (ocView.getWidth() - splitLeft - ocView.getScrollBarWidth(id)))
                        : splitLeft;
                updateScaleFlag(lid, 3, isLock || lockFreeze);
                paintSheetRegion(g, ocView, sheet, ocView.getEndColumn(regions[3].getStyle()),
                        ocView.getEndRow(regions[3].getStyle()), rightX, splitTop,
                        ocView.getWidth() - splitLeft - ocView.getScrollBarWidth(id), bottomHeight,
                        regions[3]);
            }
        }
    }

    private void updateScaleFlag(int lid, int nid, boolean resetFlag) {
        scaleChanged = resetFlag && nid != lid;
    }

    @Override
    public void processEscAction() {
        // The mediator handles escape first, then the sheet view takes focus back.
        mediator.escAction();

        emo.ss.embed.SheetView control = (emo.ss.embed.SheetView) getParent();

        control.setGainFocus(true);
        Workbook book = control.getModel();
        Sheet activeSheet = book.getSheet();
        // On a chart sheet, the chart's first item is selected and its view repainted.
        if (activeSheet.isChartSheet()) {
            ChartElement element = book
                    .getIApplicationChart(activeSheet.getSheetID());
            ChartContext chartBridg = element.getDrawView();
            chartBridg.setSelectedItem(0);
            ((View) chartBridg).invalidate();
        }
    }

    /**
     * 重新计算文本对象
     */
    @Override
    public void recalcTextBox(EditableObject obj, int action) {

        // Fits a text object's frame and text bounds to its content and alignment, then
        // repositions an active editor and may fire a change event.
        if (obj == null) {
            return;
        }
        SolidObjectEditor solid_obj = obj.getSolidObject();
        // Nothing is done for objects without a TextEditor or with a linked object.
        if (solid_obj == null || !(solid_obj instanceof TextEditor)
                || obj.getLinkedObject() != null) {
            return;
        }
        // The size before the change, compared at the end to decide whether to notify.
        float bWidth = obj.getWidth();
        float bHeight = obj.getHeight();
        TextEditor editor = (TextEditor) solid_obj;

        int shapeType = obj.getTextBoxType();
        AttributeTable attrs = obj.getAttributes();

        int index = obj.getAttributeType(), shape = obj.getAttributeIndex(); // text box column and row, as the twins WPShapeView and LayoutUpdater read them
        boolean flag = ChartAttributes.isVisible(attrs,
                index, shape);
        int ty = ChartAttributes.getLayout(attrs, index, shape);
        boolean vertical = TextUtils2.isCertainType(ty);
        boolean isBestfit = ChartAttributes.isShrinkToFit(attrs, index, shape);

        // modeFixSize: not type 2, not auto-resize and not shrink-to-fit; type other than 2 with
        // shrink-to-fit and no auto-resize returns at once.
        boolean modeFixSize = shapeType != 2 && !flag && !isBestfit;
        if (shapeType != 2 && !flag && !modeFixSize) {
            return;
        }
        STWord word = editor.getEWord();
        Document2 doc2 = word.getDocument();
        p shape2d = new p.b();
        shape2d.d(obj.getTextGeometry()); // the text bounds written at the end (setTextBounds); the frame until first set

        // A type 1 object whose root view is not horizontal loses its text bounds and is not
        // fitted.
        if (shapeType == 1 && editor.getRootView() != null
                && !((RootView2) editor.getRootView()).isHorizontal()) {// 水平
            obj.setTextBounds((p) null);
            return;
        }

        // Fixed text forces auto-resize and turns shrink-to-fit off.
        if (obj.isFixedText()) {
            isBestfit = false;
            flag = true;
        }

        DoorsRecord proxy = obj.getRecord();
        byte type = editor.getDefaultTextType();
        boolean editing = editor.isEditing();
        double oldWidth, oldHeight;
        // A type 2 object with a default text type that is not being edited starts from a content
        // size of 0, 0.
        if (shapeType == 2 && type != -1 && !editing) {
            oldWidth = 0.0;
            oldHeight = 0.0;
        } else {
            float[] sizes = editor.getContentWH();
            oldWidth = sizes[0];
            oldHeight = sizes[1];
        }

        // Left, right, top and bottom insets, scaled up from the attribute values.
        float leftSpace = FontSizeUtil.scaleUp(ChartAttributes.getOffset(attrs, index, shape));
        float rightSpace = FontSizeUtil.scaleUp(ChartAttributes.getSpacing(attrs, index, shape));
        float topSpace = FontSizeUtil.scaleUp(ChartAttributes.getGap(attrs, index, shape));
        float bottomSpace = FontSizeUtil.scaleUp(ChartAttributes.getSize(attrs, index, shape));

        double px = shape2d.a() + leftSpace;
        double py = shape2d.b() + topSpace;
        // A zero content width becomes 1 before alignment.
        if (oldWidth == 0.0) {
            oldWidth = 1.0;
        }
        int mode = ChartAttributes.getKind(attrs, index, shape);
        if (shapeType == 2 && !obj.isFixedText()) {
            // Modes 1 and 4 center on the cross axis: frame height 100, insets 5 and 5, content 40
            // give py = top + 30.
            if (mode == 1 || mode == 4) {
                if (vertical) {
                    px -= (oldWidth - shape2d.d() + leftSpace + rightSpace) / 2.0;
                } else {
                    py -= (oldHeight - shape2d.c() + bottomSpace + topSpace) / 2.0;
                }
            } else if (mode == 2 || mode == 5) {
                if (!vertical) {
                    py = shape2d.b() + shape2d.c() - oldHeight - bottomSpace;
                } else if (ty == 2) {
                    px = shape2d.a() + shape2d.d() - oldWidth - rightSpace;
                }
            } else if (vertical && ty != 2) {
                px = shape2d.a() + shape2d.d() - oldWidth - rightSpace;
            }
        }

        // Shrink-to-fit sets the content extent across the flow to the inner frame, height for
        // vertical text and width otherwise.
        if (isBestfit) {
            if (vertical) {
                oldHeight = shape2d.c() - topSpace - bottomSpace;
            } else {
                oldWidth = shape2d.d() - leftSpace - rightSpace;
            }
        } else if (shapeType == 2 && !obj.isFixedText()) {
            ComposeElement range;
            int paraAlignType;
            // Paragraph alignment comes from the first paragraph when mode is below 3 and a range
            // exists, else 1.
            if (mode < 3 && (range = editor.getRange()) != null) {
                int startParaRow = range.getStartParaRow(doc2);
                Paragraph paragraph = CodeClassifier.getCell(
                        editor.getEditorType() == 10 ? proxy.getAltContent() : proxy.getContent(),
                        startParaRow, 0);
                paraAlignType = doc2.getAttributeStyleManager().getParaAlignType(paragraph.getAttributes());
            } else {
                paraAlignType = 1;
            }
            // Alignment 1 centers along the flow: inner width 200 with content 120 moves px by 40;
            // alignment 2 pushes to the far edge.
            if (paraAlignType == 1) {
                if (vertical) {
                    py += (shape2d.c() - topSpace - bottomSpace - oldHeight) / 2.0;
                } else {
                    px += (shape2d.d() - leftSpace - rightSpace - oldWidth) / 2.0;
                }
            } else if (paraAlignType == 2) {
                if (vertical) {
                    py = shape2d.b() + shape2d.c() - bottomSpace - oldHeight;
                } else {
                    px = shape2d.a() + shape2d.d() - rightSpace - oldWidth;
                }
            }
        }

        // Type 1 objects that do not shrink are capped at the editor's maximum width.
        if (!isBestfit && shapeType == 1) {
            double maxWdth = editor.getMaxWidth();
            if (oldWidth > maxWdth) {
                oldWidth = maxWdth;
            }
        }

        double boundsX = px - leftSpace;
        double boundsY = py - topSpace;
        double boundsWidth = oldWidth + (leftSpace + rightSpace);
        double boundsHeight = oldHeight + (topSpace + bottomSpace);
        // Fixed-size mode keeps the frame's extent across the flow.
        if (modeFixSize) {
            if (vertical) {
                boundsWidth = shape2d.d();
            } else {
                boundsHeight = shape2d.c();
            }
        }
        shape2d.b(boundsX, boundsY, boundsWidth, boundsHeight);
        p shapeBounds = obj.getShapeBounds();
        // When the bounds match the shape bounds after int truncation, the method returns, except
        // for action 2, which always continues.
        boolean equal = action != 2
                && (int) (shape2d.a()) == (int) (shapeBounds.a())
                && (int) (shape2d.b()) == (int) (shapeBounds.b())
                && (int) (shape2d.d()) == (int) (shapeBounds.d())
                && (int) (shape2d.c()) == (int) (shapeBounds.c());
        if (equal) {
            return;
        }

        // The frame is updated only in auto-resize or fixed-size mode, and the mediator is told.
        if (flag || modeFixSize) { // 自动调整文本大小
            obj.setFrame((float) boundsX, (float) boundsY, (float) boundsWidth, (float) boundsHeight); // x, y, width, height as the twin WPShapeView (setBounds takes corners)
            if (getMediator() != null) {
                getMediator().changeTextAction(obj);
            }
        }

        obj.setTextBounds(shape2d);
        // Type 2 objects without auto-resize fit their text when the document's undo flag is set.
        if (!flag && shapeType == 2 && doc2.getUndoFlag()) {
            TextUtils2.autoFitText(obj, shape2d.getBounds(), word, vertical);
        }

        // While editing, an editor that is not type 1 is placed at the editor bounds plus insets
        // times the view scale, with y also divided by getWHScale, plus the view location.
        if (editing && shapeType != 1) {

            p editorBounds = LayoutHelper.getEditorBounds(obj, 1.0, 1.0,
                    null);
            double tortionX = (editorBounds.a() + leftSpace)
                    * getViewScale();
            double tortionY = (editorBounds.b() + topSpace)
                    * getViewScale() / getWHScale();
            n offset = getViewLocation();
            if (offset != null) {
                tortionX += offset.a();
                tortionY += offset.b();
            }

            if (word.getUI().getLayout().getChildView() == null) {
                word.getUI().getLayout().setChildView((byte) 0x06, editor.getRootView(), false);
            }
            j dim = word.getUI().measure((View) word);
            // Field components are not resized; type 0 only changes size, the others set bounds as
            // well.
            if (!ContentTypeUtil.isFieldComponent(word.getComponentType())) // for 文本域中鼠标点击时，避免跳动
            {
                if (shapeType == 0) {
                    word.setSize(dim.a, dim.b);
                } else {
                    word.setBounds((int) tortionX, (int) tortionY, dim.a, dim.b);
                }
            }
        }
        // The change event is sent when action is not 0, a mediator exists, events are not
        // suppressed, and the object is not type 1 or its size changed.
        if (action != 0 && getMediator() != null && !LayoutHelper.eventsSuppressed
                && (shapeType != 1 || bWidth != obj.getWidth() || bHeight != obj.getHeight())) {
            getMediator().getModel()
                    .fireStateChangeEvent(
                            ShapeSelectionEvent.obtain(this,
                                    new EditableObject[]{obj}, true));
        }
    }

    /**
     * 重新设置编辑时文本框的大小
     */
    @Override
    public void resetEditorBounds() {
        // Nothing is done without an edit object, a SheetView parent and an editor.
        if (editObject == null) {
            return;
        }

        if (!(getParent() instanceof emo.ss.embed.SheetView)) {
            return;
        }
        if (getEditor() == null) {
            return;
        }
        super.resetEditorBounds();
    }

    @Override
    public void setChanged(boolean c) {
        // Marks the change and lets the base class repaint.
        setChangedState(c, true);
    }

    public void setChangedNoRepaint(boolean c) {
        // Marks the change without a repaint.
        setChangedState(c, false);
    }

    /**
     * After a format change of the sheet: the cached last row and column are dropped and the
     * objects are marked changed, so the next paint lays them out again.
     */
    public void reset() {
        // choice: the same reset as shape event 142, without a repaint of its own (the sheet
        // view repaints after the format change).
        lastColumn = -1;
        // -1 marks both as unset.
        lastRow = -1;
        setChangedNoRepaint(true);
    }

    /**
     * Marks the objects changed and repaints them, as when the sheet is busy and its objects
     * must be drawn again once it is done.
     */
    public void invalidateObjects() {
        setChanged(true);
    }

    @Override
    public void setChartEdit(boolean chartEdit) {
        this.chartEdit = chartEdit;
    }

    public void setDrawObject(boolean drawObject) {
        this.drawObject = drawObject;
    }

    public void setDrawRange(boolean draw) {
        this.drawRange = draw;
    }

    public void setEmberTablePaintFlag(boolean flag) {
    }

    public void setHScale(double hScale) {
        this.hScale = hScale;
    }

    public void setMouseScrollDelt(int[] values) {
        ((SheetViewTouchHandler) touchListener).setScrollDelta(values);
    }

    public void setPaintCamera(boolean paintCamera) {
        this.paintCamera = paintCamera;
    }

    public void setPreviewHeightScale(float previewHeightScale) {
        this.previewHeightScale = previewHeightScale;
    }

    public void setPreviewWidthScale(float previewWidthScale) {
        this.previewWidthScale = previewWidthScale;
    }

    public void setPrintPreview(boolean printPreview) {
        this.printPreview = printPreview;
    }

    public void setPrintPreviewRegion(RegionSettings region) {
        printPreviewRegion = region;
    }

    public void setSSColorMode(int isApplicationColorMode) {
        this.colorMode = isApplicationColorMode;
    }

    public void setViewScale(double newScale) {
        // Only positive scales that differ from the current one are applied.
        if (newScale > 0 && viewScale != newScale) {
            if (getParent() instanceof emo.ss.embed.SheetView) {
                int endCol, endRow;
                emo.ss.embed.SheetView ocView = (emo.ss.embed.SheetView) getParent();
                emo.book.model.SheetView sheet = ocView.getActiveSheet();
                // Without split or freeze, the scale is recomputed from region 0's end row and
                // column at the view zoom, and newScale is not used.
                if (ocView.getSplitFreezeType() == 0) {
                    RegionSettings[] regions = ocView.getSheetViewModel()
                            .getCells();
                    endCol = ocView.getEndColumn(regions[0].getStyle());
                    endRow = ocView.getEndRow(regions[0]
                            .getStyle());
                    // The view zoom is multiplied by the smaller sheet scale, as in
                    // paintSheetRegion.
                    float Defaultwidth = ocView == null ? sheet
                            .getDefaultZoom() : sheet.getViewZoom(ocView
                            .getActiveSheetViewID());
                    Defaultwidth *= Math
                            .min(sheet.getScaleX(),
                                    sheet.getScaleY());
                    double pixelWidth = SheetLayoutUtil.sumRowHeights(sheet, 0, endCol, Defaultwidth);
                    double pixelHeight = SheetLayoutUtil.sumColumnWidths(sheet, 0, endRow, Defaultwidth);
                    double spiltWidth = SheetLayoutUtil.sumColumnWidthsDefault(sheet, 0, endCol);
                    double spiltHeight = SheetLayoutUtil.sumRowWidths(sheet, 0, endRow);
                    wScale = pixelWidth / spiltWidth;
                    hScale = pixelHeight / spiltHeight;
                    scaleX = wScale;
                    scaleY = hScale;
                    viewScale = wScale;
                } else {
                    this.viewScale = newScale;
                }
                ((AutoShapeManager) sheet.getShapeModel()).setSuspended(true);

            } else {
                this.viewScale = newScale;
            }
        }
    }

    public void setWScale(double wScale) {
        this.wScale = wScale;
        // setViewScale may replace this value with one recomputed from the sheet.
        setViewScale(wScale);
    }

    public void setWindowSelected(boolean flag) {
        // isset true lets the saved line-edit state come back.
        updateWindowSelection(flag, true);
    }

    @Override
    public void stateChanged(Object event) {
        // Only ShapeSelectionEvent objects are handled.
        if (!(event instanceof ShapeSelectionEvent)) {
            return;

        }
        ShapeSelectionEvent shapeEvent = (ShapeSelectionEvent) event;

        changed = true;
        super.stateChanged(shapeEvent);
        ViewParent parent = getParent();
        // The first SheetView found walking up the parents is told to update its view.
        while (parent != null) {
            if (parent instanceof emo.ss.embed.SheetView) {
                emo.ss.embed.SheetView c = (emo.ss.embed.SheetView) parent;
                c.updateView();
                break;
            }
            parent = parent.getParent();
        }

        // Event type 142 resets the cached row and column; type 2 marks the parent's row count
        // changed.
        if (shapeEvent.getType() == 142) {
            lastColumn = -1;
            lastRow = -1;
        } else if (shapeEvent.getType() == 2
                && getParent() instanceof emo.ss.embed.SheetView) {
            ((emo.ss.embed.SheetView) getParent()).setRowCountChanged(true);
        }

    }

    @Override
    public void stopChartEdit() {
        // Stops chart editing on selected charts without clearing their selected item.
        updateSelection(false);
    }

    @Override
    public void stopEdit() {
        // Only a view under a SheetView stops editing here.
        if (getParent() instanceof emo.ss.embed.SheetView) {
            EditableObject obj = getEditObject();
            TextEditor editor = null;
            if (obj != null) {
                SolidObjectEditor content = obj.getSolidObject();
                if (content instanceof TextEditor) {
                    editor = (TextEditor) content;
                    // A type 10 editor gets its starting caret position set to 0 for the next
                    // edit.
                    if (obj.getObjectType() == 10) {
                        editor.setInitCaretPosition(0L);
                    }
                }
            }

            if (obj != null) {
                obj.setDrawFlag(true);
            }
            // Dragging skips only this direct call; stopAllEdits below calls stopChartEdit as
            // well.
            if (!dragging) {
                stopChartEdit();
            }
            getEditMode();

            stopAllEdits();
            emo.ss.embed.SheetView ocView = (emo.ss.embed.SheetView) getParent();
            // Removes the undo manager and listener that beginEdit added.
            if (obj != null && editor != null) {
                ContentTypeUtil.getManager().getTextEditor(obj.getRecord(), 12)
                        .uninstallUndoManager(EditUndoHelper.getUndoManager());
                editor.getEWord()
                        .removeViewChangeListener(this);
            }

            ocView.getSsMainControl().setActionName("");

        }
    }

    @Override
    public void updateStructure(DocumentEvent event) {

    }

}
