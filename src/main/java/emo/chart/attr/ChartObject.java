/*
 * Keeps a chart that is stored as row chartIndex of a sheet record and pairs it with a VChart view
 * that is created lazily to paint and edit it. When no record is bound, ensureSheet finds one
 * again through bookName and sheetId in DocumentRegistry, and most attribute getters and setters
 * call it first before reading or writing that row through AttrHelper. paint follows a linked
 * holder to its source row, sets the view's scale, size and colour scheme, then paints either the
 * live editing chart or a shape view. clone, prepareMove, getBytes and the save and open hooks
 * copy, move and store the row reference.
 */
package emo.chart.attr;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.android.a.a.p;
import com.android.a.a.x;
import com.android.a.a.d.n;
import com.android.a.a.d.a;

import emo.book.model.PivotModel;
import emo.api.book.SheetBoundObject;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.api.chart.ChartContext;
import emo.api.chart.ChartElement;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.chart.control.ApplicationUtil;
import emo.chart.control.ChartCommage;
import emo.chart.control.VChart;
import emo.chart.view.ChartObjectList;
import emo.commonkit.AttrHelper;
import emo.commonkit.font.AndroidCanvasHolder;
import emo.commonkit.font.FontGraphics;
import app.doors.CellIndexList;
import app.doors.CellRangeUtils;
import app.doors.DocumentRegistry;
import app.doors.DoorsBaseObject;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.autosave.DocumentSaver;
import emo.graphics.ObjectEditView;
import emo.elbow.ElbowConnector;
import app.shape.edit.LayoutHelper;
import emo.drawing.shape.ShapeHelper;
import emo.main.MainTool;
import emo.attr.ShapeStyleAttr;
import emo.style2.ColorScheme;
import emo.sheet.WorkBook;

import java.util.ArrayList;

/**
 * <p>
 * 图表元素图结构化，里面封装了VChart和图表数据对象ShapeStyleAttr，根据sheet和chartIndex可以得到图表数据对象。
 * </p>
 *
 */
public class ChartObject extends DoorsBaseObject implements
        ChartElement, SolidObjectEditor, SheetBoundObject {

    /**
     * Passed to the view on every paint; setStyle replaces it and getStyle returns it.
     */
    private transient ColorScheme colorScheme;
    /**
     * the flag to determine whether the chart is editing.
     */
    private transient boolean editing;
    /**
     * the vchart object.
     */
    private transient VChart chart;
    /**
     * The editable object that holds the chart; its isLinked and getLinkType choose the paths
     * taken in paint and clone.
     */
    private transient EditableObject solidObject;
    private transient boolean sizeLocked;
    /**
     * if the chart is transparent.
     */
    private transient boolean transparent;
    /**
     * Set true when paint meets a linked holder, and also by setHighlighted; while true, clear
     * leaves the shared row alone and paint rereads the layout attribute.
     */
    private transient boolean linkSourceFound;
    /**
     * all the chart view and current chart object share same underlying chart data.
     */
    private transient ArrayList chartViews;
    /**
     * Stored and returned by getNoBorder only; paint does not read it.
     */
    private transient boolean noBorder;
    private transient boolean autoSize;
    /**
     * Width and height from the previous shape-view paint; a change, or a zero product on the
     * first paint, marks the row through setFlagAttr.
     */
    private transient float lastWidth;
    private transient float lastHeight;
    /**
     * Document name that ensureSheet uses to find the sheet when none is bound.
     */
    String bookName;
    /**
     * Sheet index inside that document; ensureSheet treats any value of zero or below as unset.
     */
    int sheetId;
    /**
     * the flag to determine if the chart needs paint.
     */
    private transient boolean needsPaint;
    /**
     * Starts true; for linked charts paint updates it from a row attribute and passes it to
     * paintChart.
     */
    private transient boolean needsLayout;
    /**
     * When false, paint takes the shape-view path even while editing.
     */
    private transient boolean shapeEnabled;

    /**
     * model sheet，it should be main sheet.
     */
    private transient DoorsRecord sheet;
    /**
     * the index of chart in sheet.
     */
    private int chartIndex;

    /**
     * chartIndex -1 means no row yet, and sheetId -1 makes ensureSheet fall back to the active
     * sheet.
     */
    public ChartObject() {
        chartIndex = -1;
        sheetId = -1;
        needsLayout = true;
        shapeEnabled = true;
    }

    /**
     * Construct a chart object with sheet and index of chart.
     *
     * @param sheet sheet containing the chart
     * @param chartIndex index of the chart
     */
    public ChartObject(DoorsRecord sheet, int chartIndex) {
        // sheetId stays -1, but because sheet is given, ensureSheet will not look it up again
        // unless sheet later becomes null.
        this.sheetId = -1;
        this.needsLayout = true;
        this.shapeEnabled = true;
        this.sheet = sheet;
        this.chartIndex = chartIndex;
    }

    /**
     * Runs only while sheet is null. bookName falls back to the active document when it is null or
     * no longer registered. sheetId falls back to that document's active sheet when it is not
     * positive or names no view. For example, bookName null and sheetId -1 with active sheet 3
     * binds the record of view 3. If the resulting id is still not positive, sheet stays null.
     */
    private void ensureSheet() {
        if (sheet == null) {
            if (bookName == null) {
                bookName = DocumentRegistry.getActiveBinder().getDocName();
            }
            if (DocumentRegistry.findBinder(bookName) == null) {
                bookName = DocumentRegistry.getActiveBinder().getDocName();
            }
            if (sheetId <= 0 || DocumentRegistry.findBinder(bookName).getSheetView(sheetId) == null) {
                sheetId = DocumentRegistry.findBinder(bookName).getActiveSheetId();
            }
            if (sheetId > 0) {
                sheet = DocumentRegistry.findBinder(bookName).getSheetView(sheetId).getRecord();
            }
        }
    }

    /**
     * Get the chart data object
     */
    public ShapeStyleAttr getChartData() {
        // Does not call ensureSheet, so it returns null before a sheet is bound, and also when
        // column 0 of the row holds something other than a ShapeStyleAttr.
        if (sheet != null) {
            Object obj = sheet.getRaw(chartIndex, 0);
            if (obj instanceof ShapeStyleAttr) {
                return (ShapeStyleAttr) obj;
            }
        }
        return null;
    }

    public void setNoBorder(boolean noBorder) {
        this.noBorder = noBorder;
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    @Override
    public void setSizeLocked(boolean sizeLocked) {
        this.sizeLocked = sizeLocked;
    }

    @Override
    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public boolean isTransparent() {
        return transparent;
    }

    /**
     * Create chart with sheet and chartIndex, and store the chart reference.
     *
     * @param sheet sheet containing the chart
     */
    public VChart getOrCreateChart(DoorsRecord sheet) {
        // The argument is used only when no view is cached; an existing view is returned as it is,
        // even if it was built on another sheet.
        if (this.chart == null) {
            this.chart = new VChart(sheet, chartIndex, this);
        }
        return this.chart;
    }

    /**
     * Use the given chart as a linked chart.
     */
    public void setLinkChart(VChart chart) {
        // Marks the view as linked before caching it, and replaces any cached view.
        chart.setIsLinkChart(true);
        this.chart = chart;
    }

    /** Binds the sheet before the chart attributes are read (see ensureSheet). */
    public void prepare() {
        ensureSheet();
    }

    /**
     * Get chart object with model sheet.
     */
    public VChart getChart() {
        // Unlike getOrCreateChart, this points an existing view at the current sheet and
        // chartIndex on every call, so the view follows setState and prepareMove.
        ensureSheet();
        if (chart == null) {
            chart = new VChart(sheet, chartIndex, this);
        } else {
            chart.chartIndex = chartIndex;
            chart.isheet = sheet;
        }
        return chart;
    }

    /**
     * Create chart with sheet and index.
     *
     * @param sheet sheet containing the chart
     */
    public VChart createChart(DoorsRecord sheet) {
        // Builds a fresh view on each call and leaves the cached one untouched.
        return new VChart(sheet, chartIndex, this);
    }

    /**
     * Replaces the cached view, so later getChart calls reuse this one.
     */
    public VChart createAndCacheChart(DoorsRecord sheet) {
        chart = new VChart(sheet, chartIndex, this);
        return chart;
    }

    @Override
    public boolean canEdit() {
        return false;
    }

    @Override
    public void setMoveWithX(boolean xPositionMoveWith) {
        // ensureSheet comes first so the attribute is written to row chartIndex of the bound sheet
        // and not to a null record.
        ensureSheet();
        AttrHelper.setIntAttrDefault(sheet, chartIndex, 196608, 16280, 1);
    }

    @Override
    public void setMoveWithY(boolean yPositionMoveWith) {
        ensureSheet();
        AttrHelper.setIntAttrDefault(sheet, chartIndex, 196608, 16282, 1);
    }

    @Override
    public void fireAttrChange(int row) {
    }

    /**
     * Get the sheet of the chart.
     */
    @Override
    public DoorsRecord getSheetData() {
        return sheet;
    }

    /**
     * Clear sheetData,chart is disposed.
     */
    @Override
    public void clear(DoorsRecord sheet, int startRow, int endRow) {
        // A chart painted from a link source shares that source's row, so nothing is cleared or
        // disposed here.
        if (linkSourceFound) {
            return;
        }

        Object obj = sheet.getRaw(chartIndex, 0);
        // Clears and disposes the view only while the row still holds the chart data; otherwise
        // the call returns without doing anything.
        if (!(obj instanceof ShapeStyleAttr)) {
            return;
        }
        super.clear(sheet, startRow, endRow);
        dispose();
    }

    @Override
    public DoorsObject clone(DoorsRecord srcSheet, int srcRow, DoorsRecord dstSheet, int dstRow, int codeRange) {

        Log.d("图表---", "克隆--extraInfo=" + codeRange + ", srcSheet.Id=" + srcSheet.getSheetIndex() + ", srcRow=" + srcRow + "; destSheet.Id=" + dstSheet.getSheetIndex() + ", destRow=" + dstRow);

        // The copy starts with the same sheet and row as this object, and has no view, holder or
        // flags.
        ChartObject copy = (ChartObject) clone();
        // In this one case the copy is returned unchanged and still points at the source row.
        if (codeRange == srcSheet.getSheetIndex() && srcSheet.getSheetIndex() == 300000) {
            return copy;
        }
        boolean isOleObject = false;
        if (this.solidObject != null) {
            isOleObject = this.solidObject.isLinked();
        }
        // A copy whose holder is not linked moves to dstSheet when that sheet has no view or is a
        // chart sheet or table sheet; otherwise it keeps the source sheet.
        if ((!isOleObject) && dstSheet != null
                && (dstSheet.getSheetView() == null || dstSheet.getSheetView() instanceof SheetView
                        && (((SheetView) dstSheet.getSheetView()).isChartSheet() || ((SheetView) dstSheet.getSheetView()).isTableSheet()))) {
            copy.sheet = dstSheet;
        }
        // Flag 3 from getFlag, or a linked holder, returns the copy without copying any rows.
        if (getFlag(codeRange) == 3 || isOleObject) {
            return copy;
        }
        // src starts as an empty array, so a failed read below still leaves a non-null array for
        // copyLinks. Link type 0 reads the fields from srcSheet; other link types read them from
        // the copy's sheet.
        EditableObject[] src = new EditableObject[0];
        try {
            if (this.solidObject.getLinkType() == 0) {
                src = AttrHelper.getFieldArrayDefault(srcSheet, this.chartIndex);
            } else {
                src = AttrHelper.getFieldArrayDefault(copy.sheet, this.chartIndex);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        // Link type 2, or link type 1 across different sheets, clones the whole table sheet into
        // the destination workbook (creating a WorkBook if there is none) and keeps chartIndex.
        // Any other case appends a copy of the row to dstSheet (-1) with bit 0x8000000 added to
        // codeRange, and the copy takes the new row index.
        if (this.solidObject != null && (this.solidObject.getLinkType() == 2 || this.solidObject.getLinkType() == 1 && codeRange != srcSheet.getSheetIndex())) {
            Log.d("图表---", "克隆--cloneTableSheet");
            SheetView sheetView = (SheetView) this.sheet.getSheetView();
            Workbook wb = dstSheet.getDocument().getWorkBook();
            if (wb == null) {
                wb = new WorkBook(dstSheet.getDocument());
            }
            copy.sheet = wb.cloneTableSheet(sheetView, -1).getRecord();
        } else {
            copy.chartIndex = CellRangeUtils.copyRow(srcSheet, this.chartIndex, dstSheet, -1, codeRange | 0x8000000);
        }
        try {
            if (this.solidObject.getLinkType() == 0) {
                // Text boxes go to dstSheet at the copy's row; failures are only printed, so the
                // copy is still returned.
                ChartCommage.cloneTextBox(srcSheet, this.chartIndex, dstSheet, copy.chartIndex);
            } else {
                ChartCommage.cloneTextBox(copy.sheet, this.chartIndex, dstSheet, copy.chartIndex);
            }

        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        // After the copy, elbow connectors on auto shapes in the destination are re-anchored at
        // both ends, and then links between the source fields are mapped onto the destination
        // fields.
        EditableObject[] dest = AttrHelper.getFieldArray(dstSheet, copy.chartIndex, true);
        if (src != null && dest != null) {
            for (int i = 0, n = dest.length; i < n; i++) {
                if (ShapeHelper.isAutoShape(dest[i].getShapeType()) && dest[i].getShapeData() != null) {
                    ElbowConnector eb = (ElbowConnector) dest[i].getShapeData();
                    eb.updateStart(dest[i], null, false);
                    eb.updateEnd(dest[i], null, false);
                }
            }
            LayoutHelper.copyLinks(src, dest);
        }
        return copy;
    }

    @Override
    public Object clone() {
        // The copy shares sheet and row only; the view, holder, colour scheme and all flags are
        // left at their defaults.
        return new ChartObject(this.sheet, this.chartIndex);
    }

    @Override
    public void setWidthPercent(float percent) {
        ensureSheet();
        // ensureSheet runs first; the value written is the fixed 1.0F shown here.
        AttrHelper.setFloatAttr(sheet, chartIndex, 196608, 16283, 1.0F);
    }

    @Override
    public void setHeightPercent(float percent) {
        ensureSheet();
        AttrHelper.setFloatAttr(sheet, chartIndex, 196608, 16284, 1.0F);
    }

    @Override
    public void setScalePercent(float percent) {
        ensureSheet();
        AttrHelper.setFloatAttr(sheet, chartIndex, 196608, 16285, 1.0F);
    }

    public void disposeTextObject() {
        if (chart != null) {
            chart.disTextObject();
        }
    }

    /**
     * Dispose the chart view.
     */
    @Override
    public void dispose() {
        // Clearing the reference makes the next getChart build a new view.
        if (chart != null) {
            chart.dispose();
            chart = null;
        }
    }

    /**
     * Get the chart view used as editor.
     */
    @Override
    public View getEditor() {
        // Null until a view is created, and again after dispose.
        return chart;
    }

    @Override
    public boolean isMovable() {
        ensureSheet();
        return true;
    }

    /**
     * return a point of chart.
     */
    @Override
    public com.android.a.a.d.n getEditorOffset() {
        return new com.android.a.a.d.n.b(0.0F, 0.0F);
    }

    /**
     * chart will be paint at this method.
     */
    @Override
    public void paint(com.android.a.a.p g, float x, float y, float w, float h, float scale, int layerID, float widthScale, float heightScale, boolean borderVisible, int rowID, boolean islock) {
        // The parameters are copied into locals, and x and y may be snapped to zero below.
        com.android.a.a.p graphics = g;
        float locationX = x;
        float locationY = y;
        float width = w;
        float height = h;
        float wScale = widthScale;
        float hScale = heightScale;
        int anchorType = rowID;
        boolean isForPrint = islock;
        // A canvas holder is wrapped as FontGraphics drawing on the same Android canvas, so the
        // transform calls below can be used.
        if (graphics instanceof AndroidCanvasHolder) {
            graphics = FontGraphics.createGraphics(MainTool.getContext(), ((AndroidCanvasHolder) graphics).getAndroidCanvas());
        }
        EditableObject edObj = (EditableObject) getSolidObject();
        // Without a holder object nothing is painted.
        if (edObj == null) {
            return;
        }
        // Offsets whose integer part is within one of zero snap to 0: x 1.7 gives (int) 1 and
        // becomes 0, x -1.9 gives -1 and becomes 0, and x 2.3 stays 2.3.
        if (Math.abs(((int) locationX)) < 2) {
            locationX = 0;
        }
        if (Math.abs(((int) locationY)) < 2) {
            locationY = 0;
        }

        if (edObj.isLinked()) {//是否为OLE1.0
            // From here on, clear leaves the row alone and the layout attribute is reread below.
            linkSourceFound = true;
            ChartObject cobj = (ChartObject) ApplicationUtil.getLinkSource(edObj);

            // With no source found and no repaint requested through setEditable, nothing is
            // painted.
            if (cobj == null && !needsPaint) {
                return;
            } else if (cobj != null) {

                // The source's sheet is always adopted, but the row index is updated only when a
                // view already exists.
                sheet = cobj.sheet;
                if (this.chart != null) {
                    this.chart.isheet = sheet;
                    // Moving to a different source row makes the view fetch data, rebuild shapes
                    // and lay out again.
                    if (this.chartIndex != cobj.chartIndex) {
                        this.chart.setNeedRefreshData(true);
                        this.chart.setNeedRefreshShape(true);
                        this.chart.setNeedLayout(true);
                    }
                    chartIndex = cobj.chartIndex;
                    this.chart.chartIndex = chartIndex;
                }
            }
        }
        // Coordinates defined canvas get the initial map.
        com.android.a.a.d.a startAt = null;
        // The starting transform is saved so it can be restored if painting throws.
        if (graphics instanceof FontGraphics) {
            startAt = ((FontGraphics) graphics).getTransform();
        }
        try {
            ensureSheet();

            if (linkSourceFound) {
                // For linked charts the layout flag comes from a row attribute (any value above -1
                // means true), and a change forces a new layout.
                int chartId = AttrHelper.getIntAttr(sheet, chartIndex, 196608, 27);
                boolean newLayout = AttrHelper.getIntAttrDSecond(sheet, 268435487, chartId, -155) > -1 ? true : false;
                if (newLayout != needsLayout) {
                    needsLayout = newLayout;
                    chart.setNeedLayout(true);
                }
            }

            // 初始化VChart。
            if (chart == null) {
                // First paint on this object creates and caches the view.
                chart = new VChart(sheet, chartIndex, this);
            }

            // The link flag is synced only when no repaint was requested.
            if (!needsPaint) {
                chart.setIsLinkChart(linkSourceFound);
            }

            // 缩放
            chart.setWidthScale(wScale);
            chart.setHeightScale(hScale);

            chart.setModelWidth((int) width);
            chart.setModelHeight((int) height);

            chart.setColorScheme(colorScheme);
            int pivotState;
            Workbook wb;

            // pivotState is the sheet's view mode, forced to 1 when there is more than one pivot
            // model, and 0 when there is no workbook sheet.
            if (sheet != null && (wb = sheet.getDocument().getWorkBook()) != null && wb.getSheet() != null) {
                pivotState = wb.getSheet().getViewMode(); // twin VChart.paintShape reads getViewMode here
                PivotModel[] pms = wb.getSheet().getPivotModels();
                if (pms != null && pms.length > 1) {
                    pivotState = 1;
                }
            } else {
                pivotState = 0;
            }

            // Both origin offsets are the location multiplied by wScale and floored; for example x
            // 10.6 with wScale 1.5 gives 15.9, which becomes 15. The translation is undone after
            // painting.
            int col = (int) (Math.floor(locationX * wScale));
            int row = (int) (Math.floor(locationY * wScale));
            graphics.translate(col, row);
            // The live editing view is painted only while editing, with pivotState of zero or
            // below, shapes enabled and print mode off.
            if (editing && pivotState <= 0 && shapeEnabled && !LayoutHelper.printMode) {
                if (editing) {
                    chart.paintChart(graphics, false, 0);
                }
            } else {
                // Otherwise the shape view is sized to the scaled width and height.
                chart.addShapeView((int) (width * wScale), (int) (height * hScale));
                if (width == lastWidth && height == lastHeight && lastWidth * lastHeight != 0) {
                } else {
                    // A changed size, or a zero last size on the first paint, marks the row
                    // through setFlagAttr.
                    AttrHelper.setFlagAttr(sheet, chartIndex, true);
                }

                lastWidth = width;
                lastHeight = height;

                // Anchor types of 4 and above are reduced by 4, so 6 gives state 2, while 3 stays
                // 3.
                int state = anchorType >= 4 ? anchorType - 4 : anchorType;
                chart.paintChart(graphics, isForPrint, state, needsLayout, wScale, hScale);
                // The repaint request set by setEditable is used up by this paint.
                needsPaint = false;
            }
            // Reached only on success; on an exception the saved transform is restored in its
            // place.
            graphics.translate(-col, -row);
        } catch (Exception ignore) {
            // 恢复canvas原有坐标系。
            if (startAt != null) {
                ((FontGraphics) graphics).setTransform(startAt);
            }
        }
    }

    @Override
    public void setEditable(boolean editable) {
        // Requests a repaint: linked charts then paint even without a source, and the link flag is
        // left as it is until after the next shape-view paint.
        needsPaint = editable;
    }

    /**
     * Create a new chart view.
     */
    @Override
    public ChartContext getView() {
        // Builds an uncached view on each call, using getSheet, which may bind a sheet.
        return new VChart(getSheet(), getState(), this);
    }

    @Override
    public ChartContext createView(DoorsRecord sheetData) {
        // Returns the cached view if there is one, whatever sheet is passed.
        return getOrCreateChart(sheetData);
    }

    @Override
    public ChartContext getDrawView() {
        // Returns the cached view, pointed at the current sheet and row.
        return getChart();
    }

    @Override
    public void addChartView(ChartContext view) {
        // Null views are ignored; the list is created on first use, and duplicates are not
        // checked.
        if (view == null) {
            return;
        }
        if (chartViews == null) {
            chartViews = new ArrayList();
        }
        ChartElement e = view.getIApplicationChart();
        if (e != null) {
            e.setHighlighted(true);
        }
        chartViews.add(view);
    }

    @Override
    public void linkView(ChartContext view) {
        // Anything that is not a VChart throws ClassCastException.
        setLinkChart((VChart) view);
    }

    @Override
    public void setState(int state) {
        // The state is the row index; the cached view picks it up on the next getChart.
        chartIndex = state;
    }

    @Override
    public int getState() {
        return chartIndex;
    }

    public void setShapeEnabled(boolean enabled) {
        shapeEnabled = enabled;
    }

    @Override
    public ChartElement getParentChart() {
        // Each call builds a new object on the same sheet and row.
        return new ChartObject(getSheet(), getState());
    }

    @Override
    public int getColumnOffset() {
        // The value is fixed; ensureSheet is called only so the sheet gets bound.
        ensureSheet();
        return 0;
    }

    @Override
    public int getRowOffset() {
        ensureSheet();
        return 0;
    }

    @Override
    public void setSheet(DoorsRecord sheet) {
        // Unlike bindSheet, this does not update bookName or sheetId, so a later lookup through
        // ensureSheet can find a different sheet.
        this.sheet = sheet;
    }

    @Override
    public void bindSheet(DoorsRecord sheet) {
        // Null is ignored. The document name and sheet index are recorded so the sheet can be
        // found again, and the sheet view must be a SheetView. Then the view's shape model is
        // pointed at the view and reloads object ids from the row's index list when there is one.
        if (sheet == null) {
            return;
        }
        this.sheet = sheet;
        bookName = sheet.getDocument().getDocName();
        sheetId = ((SheetView) sheet.getSheetView()).getSheetIndex();
        VChart chart = getChart();
        chart.setISheet(sheet);
        ChartObjectList chartShapeModel = chart.getChartShapeModel();
        if (chartShapeModel != null) {
            chartShapeModel.setChart(chart);
            CellIndexList indexList = AttrHelper.getIndexList(sheet, chartIndex);
            if (indexList != null) {
                chartShapeModel.loadObjectIds(indexList);
            }
        }
    }

    @Override
    public boolean belongsTo(DoorsRecord sheet) {
        // Always false, whatever record is passed.
        return false;
    }

    @Override
    public void setHighlighted(boolean flag) {
        // Sets the same flag that paint sets for linked holders, which also stops clear from
        // touching the row.
        linkSourceFound = flag;
    }

    @Override
    public void attachTo(ViewGroup viewHolder, boolean firstUpdate) {
        // Ends editing: sets editing false, stops the view's edit and removes the view from the
        // holder, clearing the holder's edit object when an ObjectEditView is not editing. On the
        // first update the transparency change is skipped.
        VChart cv = this.getChart();
        if (cv != null) {
            editing = false;
            // 设置图标使之变为非透明
            if (!firstUpdate) {
                cv.setTrans(false);
            }
            cv.stopEdit();

            if (viewHolder instanceof ObjectEditView && !((ObjectEditView) viewHolder).isEditing()) {
                ((ObjectEditView) viewHolder).setEditObject(null);
            }
            viewHolder.removeView(cv);
        }
    }

    @Override
    public boolean isSizable() {
        // Like the methods below, it returns a fixed value and calls ensureSheet only so the sheet
        // gets bound.
        ensureSheet();
        return true;
    }

    @Override
    public float getScaleX() {
        ensureSheet();
        return 1.0f;
    }

    @Override
    public float getScaleY() {
        ensureSheet();
        return 1.0f;
    }

    @Override
    public boolean isPrintable() {
        ensureSheet();
        return true;
    }

    @Override
    public float getZoom() {
        ensureSheet();
        return 1.0f;
    }

    @Override
    public int getRotation() {
        ensureSheet();
        return 0;
    }

    @Override
    public int getColumnSpan() {
        ensureSheet();
        return 1;
    }

    @Override
    public int getRowSpan() {
        ensureSheet();
        return 1;
    }

    @Override
    public int getLeft() {
        ensureSheet();
        // Reads row chartIndex without a default value.
        return AttrHelper.getIntAttrNoDefault(sheet, chartIndex, 196608, 16277);
    }

    @Override
    public int getTop() {
        ensureSheet();
        return AttrHelper.getIntAttrNoDefault(sheet, chartIndex, 196608, 16278);
    }

    @Override
    public void setX(int x) {
        ensureSheet();
        // The value written is the fixed value shown here.
        AttrHelper.setIntAttrDefault(sheet, chartIndex, 196608, 16289, 1);
    }

    @Override
    public void setY(int y) {
        ensureSheet();
        AttrHelper.setIntAttrDefault(sheet, chartIndex, 196608, 16287, 0);
    }

    @Override
    public void setRowHeight(int rowheight) {
        ensureSheet();
        AttrHelper.setIntAttrDefault(sheet, chartIndex, 196608, 16286, 0);
    }

    @Override
    public void setColumnWidth(int colwidth) {
        ensureSheet();
        AttrHelper.setIntAttrDefault(sheet, chartIndex, 196608, 16279, 0);
    }

    @Override
    public void setOrientation(int ori) {
        ensureSheet();
        AttrHelper.setIntAttrDefault(sheet, chartIndex, 196608, 16288, 1);
    }

    @Override
    public int getClickMode() {
        // Always -1.
        return -1;
    }

    @Override
    public Object getSolidObject() {
        return solidObject;
    }

    @Override
    public void setSolidObject(Object solidObject) {
        // A holder that is not an EditableObject throws ClassCastException.
        this.solidObject = (EditableObject) solidObject;
    }

    /**
     * Set the editing flag.
     */
    @Override
    public void setEditing(boolean edt) {
        editing = edt;

    }

    /** Sets the editing flag (the chart element's name for setEditing). */
    @Override
    public void setEditMode(boolean edit) {
        setEditing(edit);
    }

    /**
     * If object UI is editing.
     */
    @Override
    public boolean isEditing() {
        return editing;
    }

    /**
     * rewrite the method to end editing.
     */
    @Override
    public void stopEdit(ViewGroup viewHolder) {
        // Same as attachTo with a non-first update, so the view is made non-transparent before it
        // is removed.
        attachTo(viewHolder, false);
    }

    /**
     * start to edit object.
     */
    @Override
    public void beginEdit(ViewGroup view, float x, float y, float w, float h, double r, float scaleX) {

        // getChart also caches the view in this.chart, so both names below refer to the same
        // object.
        VChart chart = getChart();
        chart.setParentComponent(view);
        editing = true;

        // Bounds are truncated to int before the view is added to the holder; an ObjectEditView
        // also receives the holder object when there is one.
        this.chart.setBounds((int) x, (int) y, (int) w, (int) h);
        view.addView(chart);
        if (view instanceof ObjectEditView) {
            if (solidObject != null) {
                ((ObjectEditView) view).setEditObject(solidObject);
            }
        }

    }

    public boolean getShapeEnabled() {
        return shapeEnabled;
    }

    @Override
    public int getDoorsObjectType() {
        // The same value is returned by getInternalType.
        return 65536;
    }

    @Override
    public void setMoveWith(boolean moveWith) {
        ensureSheet();
        AttrHelper.setIntAttrDefault(sheet, chartIndex, 196608, 16281, 1);
    }

    @Override
    public boolean hasContent() {
        return true;
    }

    @Override
    public byte[] getBytes(DoorsRecord doorsModel, int row) {
        // Fields are normalised first. The layout is: the superclass bytes, the chart data bytes
        // when the row holds a ShapeStyleAttr, four bytes reserved and filled with sheetId, and
        // finally the encoded bookName when it is not null.
        adjustBeforeSave(doorsModel, -1, -1);
        ByteBuf buf = new ByteBuf();
        byte[] bs = super.getBytes(doorsModel, row);
        if (bs != null) {
            buf.writeBytes(bs);
        }
        Object obj = doorsModel.getRaw(chartIndex, 0);
        if (obj instanceof ShapeStyleAttr) {
            buf.writeBytes(((ShapeStyleAttr) obj).getBytes(doorsModel, row));
        }
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, sheetId);
        if (bookName != null) {
            buf.writeBytes(ArrayCodec.encodeString(bookName));
        }
        adjustAfterSave(doorsModel, -1, -1);
        return buf.toByteArray();
    }

    @Override
    public void adjustBeforeSave(DoorsRecord doorsModel, int header, int footer) {
        // A bookName naming another document becomes this document's directory; otherwise it
        // becomes a single space.
        bookName = bookName != null && !bookName.equals(doorsModel.getDocument().getDocName()) ? doorsModel
                .getDocument().getDocDir() : " ";
        // A sheet that is null or has no view falls back to the record being saved; sheetId then
        // comes from its view, or otherwise from the active sheet.
        sheet = sheet != null && sheet.getSheetView() != null ? sheet : doorsModel;
        sheetId = sheet != null && sheet.getSheetView() != null ? ((SheetView) sheet.getSheetView()).getSheetIndex()
                : doorsModel.getDocument().getActiveSheetId();
    }

    @Override
    public void adjustAfterOpen(DoorsRecord doorsModel, int header, int footer) {
        // bookName always takes the opened document's name; sheetId is taken from a chart or table
        // sheet only while it is still -1.
        bookName = doorsModel.getDocument().getDocName();
        if (sheetId == -1 && doorsModel.getSheetView() instanceof SheetView
                && (((SheetView) doorsModel.getSheetView()).isChartSheet() || ((SheetView) doorsModel.getSheetView()).isTableSheet())) {
            sheetId = ((SheetView) doorsModel.getSheetView()).getSheetIndex();
        }
    }

    @Override
    public int getInternalType() {
        return 65536;
    }

    // 暂不处理
    public void onDataChanged(DocumentSaver saver, DoorsRecord sheet, int row,
            int column, boolean false_value, int arg5) {

    }

    public void onSheetUpdate(DoorsRecord sheet, boolean dataUpdate) {

    }

    @Override
    public int getAttrType() {
        return -1;
    }

    @Override
    public DoorsRecord getSheet() {
        // Exceptions from the lookup are swallowed, so the result may be null.
        try {
            ensureSheet();
        } catch (Exception ignore) {

        }
        return sheet;
    }

    @Override
    public void resetSize(float newWidth, float newHeight) {

    }

    @Override
    public void resetSize(float a, float b, float c, float d, double e) {

    }

    public boolean getNoBorder() {
        return this.noBorder;
    }

    @Override
    public void prepareMove(DoorsRecord fromSheet, int fromRow,
            DoorsRecord toSheet, int toRow, int codeRange, int flag) {
        // A copy of the row is appended to toSheet and both the index and the sheet switch to it;
        // the cached view follows on the next getChart.
        chartIndex = CellRangeUtils.copyRow(fromSheet, chartIndex, toSheet, -1, flag);
        this.sheet = toSheet;
    }

    @Override
    public long getDoorsObjectSize(int paramInt) {
        return 0;
    }
    
    @Override
    public int getContentType(){
    	return 3;
    }

    public com.android.a.a.x getChartImage() {
        // Goes through getChart, so it builds and caches a view if none exists.
        return getChart().getImage();
    }

    public ChartObjectList getShapeModel() {
        return getChart().getXlsShapeModel();
    }

    /** The index of the chart's attribute row in its sheet. */
    public int getChartIndex() {
        return chartIndex;
    }

    public void setChartIndex(int chartIndex) {
        this.chartIndex = chartIndex;
    }

    /** The chart's index in its sheet record (see getChartIndex). */
    public int getChartId() {
        return getChartIndex();
    }

    /**
     * Whether the chart can be edited on the given record: while it is being edited on its own
     * sheet.
     */
    @Override
    public boolean canEdit(DoorsRecord host) {
        // choice: "editable on host" read as "editing now, and host is the chart's sheet".
        return editing && host != null && host == getSheet();
    }

    /** Binds the chart to the sheet (see bindSheet). */
    @Override
    public void attachSheet(DoorsRecord host) {
        // Null is ignored by bindSheet.
        bindSheet(host);
    }

    /** Locks the chart's size (see setSizeLocked). */
    @Override
    public void setLocked(boolean b) {
        // choice: the chart element's lock is the size lock.
        setSizeLocked(b);
    }

    /** The rows the chart spans (see getRowSpan). */
    @Override
    public int getRowCount() {
        // choice: the chart element's row count is the rows it spans on the sheet.
        return getRowSpan();
    }

    /** The columns the chart spans (see getColumnSpan). */
    @Override
    public int getColumnCount() {
        // Always 1, through getColumnSpan.
        return getColumnSpan();
    }

    /** Takes the context as this chart's own, linked view (see linkView). */
    @Override
    public void bindView(ChartContext context) {
        linkView(context);
    }

    /** Adds the context to the views that share this chart's data (see addChartView). */
    @Override
    public void setView(ChartContext context) {
        addChartView(context);
    }

    /** Selects or deselects the object that holds the chart. */
    @Override
    public void setSelected(boolean c) {
        // choice: selecting the chart selects the object that holds it.
        if (solidObject != null) {
            // Nothing happens when there is no holder.
            solidObject.setSelected(c);
        }
    }

    /** Deselects the chart's shapes: the object that holds the chart (see setSelected). */
    public void setShapesSelected(boolean selected) {
        setSelected(selected);
    }

    /** Selects the chart object itself (see setSelected). */
    public void setItemSelected(boolean selected) {
        setSelected(selected);
    }

    /** Shows or hides the chart: the visible flag of its data row. */
    @Override
    public void setVisible(boolean b) {
        ensureSheet();
        // ensureSheet runs first so the flag is written to the bound sheet's row.
        AttrHelper.setFlagAttrSecond(sheet, chartIndex, b);
    }

    @Override
    public ChartElement copyElement() {
        // A new object on the same sheet and row, and without view, holder or flags.
        return new ChartObject(getSheet(), getState());
    }

    @Override
    public ChartElement cloneElement() {
        return (ChartElement) clone();
    }

    @Override
    public void applyContext(ChartContext context) {
        linkView(context);
        // After linkView, chart is the given view, and it is told to lay out again.
        chart.setNeedLayout(true);
    }

    /** The chart's data: the sheet record whose row chartIndex holds it, shared by copies. */
    @Override
    public Object getData() {
        // choice: the shared data is the sheet record (copies share sheet and chartIndex).
        return getSheet();
    }

    @Override
    public void setData(Object data) {
        // Values that are not records are ignored, and bookName and sheetId stay as they are.
        if (data instanceof DoorsRecord) {
            setSheet((DoorsRecord) data);
        }
    }

    /** The chart's style: the colour scheme it paints with. */
    @Override
    public Object getStyle() {
        // choice: the style carried between linked charts is the colour scheme.
        return colorScheme;
    }

    @Override
    public void setStyle(Object style) {
        // Null clears the scheme; values of other types are ignored.
        if (style == null || style instanceof ColorScheme) {
            colorScheme = (ColorScheme) style;
        }
    }

    /** The width the chart was last painted at. */
    @Override
    public float getWidth() {
        // choice: the size last given to paint.
        return lastWidth;
    }

    /** The height the chart was last painted at. */
    @Override
    public float getHeight() {
        return lastHeight;
    }

    @Override
    public DoorsRecord getSource() {
        return getSheetData();
    }

    @Override
    public int getDataId() {
        return getChartIndex();
    }

    /** Makes the chart fetch its data again on the next paint. */
    @Override
    public void setDataChanged(boolean changed) {
        // Does nothing before a view exists.
        if (chart != null) {
            chart.setNeedRefreshData(changed);
        }
    }

    /** Makes the chart lay out again on the next paint. */
    @Override
    public void setLayoutChanged(boolean changed) {
        // Does nothing before a view exists.
        if (chart != null) {
            chart.setNeedLayout(changed);
        }
    }

    /**
     * Marks the chart changed (its record or shape was edited), so the next paint fetches the
     * data, rebuilds the shapes and lays the chart out again, as paint does when a linked chart's
     * source row changes.
     */
    public void setChanged(boolean changed) {
        // Does nothing before a view exists.
        if (chart != null) {
            chart.setNeedRefreshData(changed);
            chart.setNeedRefreshShape(changed);
            chart.setNeedLayout(changed);
        }
    }

    /** The row of the chart's data in its record (see getChartIndex). */
    public int getSourceKey() {
        return getChartIndex();
    }

    /** A second, uncached chart view for a split window (see createChart). */
    public VChart createSplitChartView(DoorsRecord sheetData) {
        // choice: the split window gets its own view, so the cached one is left alone.
        return createChart(sheetData);
    }

    /** Whether the chart is painted for print preview (the sheet draw view stores it before painting). */
    private boolean previewMode;

    /**
     * Stores the flag only; nothing else in this class reads it.
     */
    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }
}
