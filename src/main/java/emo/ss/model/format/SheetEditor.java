/*
 * Gathers static spreadsheet operations that sit between sheet models and the drawing layer:
 * inserting pictures into a cell, as floating shapes, into a chart or into a drawing canvas,
 * moving drawn objects into cells, setting sheet backgrounds, rendering a small sheet preview, and
 * rewriting numeric cells from their formatted text. Insert paths first route the picture by
 * context (chart controller, text being edited, canvas, then the sheet itself). Sheet edits build
 * a CompoundEdit that callers can record for undo. Several write paths save the workbook's reset
 * flag, clear it while they work and restore it in a finally block. The two nested PasteResult
 * subclasses undo and redo by swapping a stored value with the current one, so one swap serves
 * both directions.
 */
package emo.ss.model.format;

import com.android.a.a.ae;
import com.android.a.a.j;
import com.android.a.a.q;
import com.android.a.a.x;

import emo.book.model.CellAttribute;
import emo.book.model.PivotModel;
import emo.api.book.ReferenceValue;
import emo.book.model.SheetView;
import emo.book.model.SheetViewport;
import emo.book.model.Workbook;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import app.table.action.TextEditor;
import emo.chart.attr.ChartObject;
import emo.chart.control.VChart;
import emo.chart.edit.ArrayUtil;
import emo.chart.view.ChartController;
import emo.commonkit.CellTextUtil;
import emo.commonkit.CellFactory;
import emo.commonkit.ChartUtils;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.ShapeUtils;
import emo.commonkit.format.CellFormatInfo;
import emo.commonkit.format.CellTextInfos;
import emo.commonkit.format.FormatterFactory;
import emo.commonkit.format.NumberFormatter2;
import emo.commonkit.image.ImageKit;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.image.PictureService;
import emo.commonkit.image.PictureUtil;
import emo.commonkit.link.ChainValue;
import emo.commonkit.media.MediaObject;
import emo.commonkit.media.MediaTypeDetector;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.doors.undo.PasteResult;
import emo.graphics.ShapeSelectionEvent;
import app.shape.edit.CanvasLayout;
import app.shape.edit.ObjectEditor;
import emo.drawing.shape.ObjectContainer;
import emo.drawing.shape.ShapeObject;
import emo.main.MainApp;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.formula.ValueHelper;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.link.LinkUtils;
import emo.ss.model.RangeEditChecker;
import emo.drawing.geom.ShapeGeometry;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.autoshape.control.SheetMediator;
import emo.ss.autoshape.SheetDrawView;
import emo.ss.autoshape.AutoShapeManager; // was SheetShapeView: the shape-state edit is AutoShapeManager.getShapeState().createEdit() as in AttrOps
import emo.ss.i.render.PreviewRenderer;
import emo.ss1.attr.SheetRangeHelper;
import emo.ss1.cell.ActionFactory.RangeFormatUndo;
import emo.style.DoorRecord;
import emo.style.PictureObject;
import emo.style.TextStyle;
import emo.style.attr.AutoShapeAttr;
import emo.system.MessageDialog;
import emo.system.link.paste.LinkOptions;
import emo.system.link.paste.PasteLinkUtil;

import java.io.File;
import java.util.Vector;

/**
 * 包含如下功能：
 * 1.单元格数字的格式化显示
 * 2.插入单元格图片
 * 3.设置工作表背景图片
 * 4.提供工作表预览图片
 * 5.修改单元格精度
 * 6.为单元格图片设置默认格式，透明度，亮度等
 * 7.将选区中数字单元格的值设为其显示值
 * 8.插入悬浮图片
 */

public class SheetEditor {

    /**
     * 按单元格数字格式中的小数位数处理数值
     * @param sheet          对应的工作表
     * @param r              单元格对应的行
     * @param col            单元格对应的列
     * @param format         要处理的数字值
     * @return               --返回处理后的数值，格式不符时返回NaN
     *
     */
    public static double getNumericValue(SheetView sheet, int r, int col, double format) {
        // A null sheet yields a null style, which falls through to the NaN return below.
        TextStyle style = sheet == null ? null : sheet.getTextStyle(r, col);
        // Only frame types 1, 2, 3 and 11 are rounded.
        if (style != null &&
                (style != null && (style.frameType == 1 || style.frameType == 2
                        || style.frameType == 3 || style.frameType == 11))) {
            // The digit count is the run of zeros after ".0" in the format text, so a format of
            // "0.000" passes 3 to NumberFormatter2.round and a format of "0" passes 0.
            return NumberFormatter2.round(format, countTrailingZeros(style.frameText));
        }
        // Callers must treat NaN as "no rounding applies", since a missing style or any other
        // frame type ends here.
        return Double.NaN;
    }

    /**
     * 预览工作表的时候，被隐藏行预览不显示
     * @param sheet
     * @param row        --工作表中对应的行
     * @return           --返回当前的行的高度，如果被隐藏，返回0
     */
    private static int getVisibleRowHeight(SheetView sheet, int row) {
        // Hidden rows add nothing, so buildSheetImage keeps taking rows until the visible height
        // reaches its limit.
        if(sheet.isRowHidden(row)){
            return 0;
        }
        return sheet.getRowHeight(row);
    }

    /**
     * 根据工作表中具体的行列将图片展现出来
     * @param sv
     * @param sheetView
     * @return       --图片
     */
    private static x buildSheetImage(emo.ss.embed.SheetView sv, SheetView sheetView) {
        if(sheetView == null) {
            return null;
        }
        // maxIndex and width are running sums of visible column widths and row heights
        // respectively; row and col count how many rows and columns were scanned.
        int maxIndex = 0;
        int width = 0;
        int row = 0;
        int col = 0;
        // Adds row heights until the total reaches 208 or the scan hits the 1048576-row limit;
        // with rows 20 high the loop stops after 11 rows, at a total of 220.
        while (width < 208 && row < 1048576) {
            width += getVisibleRowHeight(sheetView, row);
            row++;
        }

        // Same scan across columns, against a 209 limit and the 16384-column limit.
        while (maxIndex < 209 && col < 16384) {
            maxIndex += getVisibleColumnWidth(sheetView, col);
            col++;
        }

        // Steps back to the last scanned index: in the 20-high example row becomes 10, the row
        // that crossed the limit. A zero total, as when every scanned row is hidden, maps to 0.
        row = width > 0?row-1:0;
        col = maxIndex > 0?col-1:0;

        // Renders rows 0..row and columns 0..col into a 209 by 208 image, the same limits the
        // scans used.
        return renderLinkRange(sv, sheetView, 0, 0, row, col, 209, 208);
    }

    /**
     * 遍历链接的行与列，渲染图片
     * @param sv
     * @param sheet
     * @param sr
     * @param sc
     * @param er
     * @param ec
     * @param width
     * @param height
     * @return         --返回渲染出的图片
     */
    public static x renderLinkRange(emo.ss.embed.SheetView sv, SheetView sheet, int sr, int sc, int er, int ec, int width, int height) {
        // The range object is created by reflection from its class name, with the sheet index and
        // the inclusive bounds; the cast throws ClassCastException if that class is not a
        // SheetViewport.
        SheetViewport view = (SheetViewport)ReflectionHelper.createInstanceWithArgs("emo.ss.model.data.RangeObject", new Object[]{
                sheet.getIndex(), sr, sc, er, ec});
        view.setBookName(sheet.getOwner().getBookName());
        view.setLinkFlag(true);
        view.setPrintMode(true);
        // The image is exactly width by height. Its whole area is filled with colour constant a
        // before drawing, so parts the range does not cover keep a uniform background.
        com.android.a.a.e.e image = new com.android.a.a.e.e(width, height, 2);
        q g = (q)image.getGraphics().create();
        ae region1 = new ae(0, 0, width, height);
        g.setColor(com.android.a.a.g.a);
        g.fillRect(region1.a, region1.b, region1.c, region1.d);
        // These renderer switches are static: printing is turned off and preview mode on before
        // drawRange, and nothing here sets them back, so they stay that way for later renderer
        // calls.
        PreviewRenderer.setPrinting(false);
        PreviewRenderer.setPreview2(true);
        PreviewRenderer.drawRange(sheet.getWorkbook(), g, region1, view, false);

        return image;
    }

    /**
     * 表格中执行插入图片操作
     * @param sv         --表格
     * @param path       --图像的绝对路径
     * @param sheet      --要插入的工作表
     * @param row        --插入图片时在起始的行
     * @param col        --插入图片时的起始列
     * @param adjust     --是否插入到单元格中
     * @param isWrap     --作为悬浮图片插入时是否按可视区域缩放
     */
    public static Edit insertPicture3(PivotModel sv, String path, SheetView sheet, int row, int col,boolean adjust, boolean isWrap) {
        return insertPicture2(sv, path, sheet, row, col, adjust, isWrap, 8);
    }

    /**
     *  表格中执行插入图片操作
     * @param model      --表格
     * @param path       --图像的绝对路径
     * @param sheetview  --要插入的工作表
     * @param row        --插入图片时在起始的行
     * @param col        --插入图片时的起始列
     * @param adjust     --是否插入到单元格中
     * @param isWrap     --作为悬浮图片插入时是否按可视区域缩放
     * @param para3      --未使用
     * @return           --返回
     */
    public static Edit insertPicture2(PivotModel model, String path, SheetView sheetview, int row, int col,boolean adjust, boolean isWrap, int para3) {
        // Without a workbook nothing can be inserted, so null (no edit) is returned.
        Workbook book = sheetview.getWorkbook();
        if (book == null) {
            return null;
        }
        // The model must be an emo.ss.embed.SheetView; any other PivotModel throws
        // ClassCastException here.
        emo.ss.embed.SheetView sv = (emo.ss.embed.SheetView) model;
        EditorController mCtrl = sv.getChartMediator();
        // When the chart mediator is a ChartController the picture goes into the chart, and the
        // method returns before the path check and the cell or canvas handling.
        if(mCtrl instanceof ChartController) {
            ChartController chartCtrl = (ChartController) mCtrl;
            // Reuses the solid object's existing picture content by repointing its path, or
            // creates and binds a new one.
            EditableObject ieo = mCtrl.getSolidObject(0);
            PictureObject imgCont = (PictureObject) ieo.getContent();
            if (imgCont != null) {
                imgCont.setPath(path);
            } else {
                imgCont = new PictureObject(path);
                ieo.bindContent(imgCont);
            }
            imgCont.setDoorsRecord(book.getDoorsSheet(sheetview.getIndex()));
            // Starts from the picture's natural size. When it exceeds the active chart's width or
            // height, that side is cut to the chart size minus 6, so a 500-wide picture in a
            // 400-wide chart becomes 394 wide.
            j size = new j(imgCont.getWidth(), imgCont.getHeight());
            VChart chart = (VChart) ChartUtils.findActiveChart(false, false); // choice: the active chart as ChartCommage.getActiveVChart(isNER, isClick) casts it
            if(chart != null) {
                if(size.a > chart.getWidth()) {
                    size.a = chart.getWidth() - 6;
                }
                if(size.b > chart.getHeight()) {
                    size.b = chart.getHeight() - 6;
                }
            }
            // The 3-unit offset pairs with the 6-unit reduction above, so a clipped picture stays
            // inside the chart on both sides.
            ieo.setFrame(3.0F, 3.0F, size.a, size.b);
            // The group edit is built from the current selection before deselecting, so undo can
            // restore that selection; the add edit is then nested inside it.
            CompoundEdit ce = new ObjectEditor.ObjectGroupEdit(chartCtrl, chartCtrl.getSelectedObjects(),null);
            chartCtrl.deSelectAll();
            Edit ae = chartCtrl.addObject(ieo);
            ce.addEdit(ae);
            // Shape defaults are reset before ce.end() closes the compound edit.
            AutoShapeDefaults.reset();
            ce.end();
            chartCtrl.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(chartCtrl.getView(), ieo, false));
            // Formula bar address, selection and state sync run only in interactive mode; in other
            // modes the object is added without being selected.
            if(AppSettings.isInteractive()) {
                MainApp.getInstance().getMainControl().formulaBar.setAddress(ShapeUtils.getDisplayText(ieo));
                chartCtrl.select(ieo, true);
                chartCtrl.synchronizeState(ieo);
            }
            return ce;
        }else {
            // Not a chart: if the sheet's object view is editing exactly one object, the picture
            // goes into that object's text instead of the sheet.
            EditableObject[] ieos = mCtrl.getSelectedObjects();
            if (mCtrl.getView().isEditing() && ieos.length == 1) {
                EditableObject ieo = ieos[0];
                // A group is expanded and its first member is used as the text target.
                if(ieos[0].isGroup()){
                    EditableObject[] ieosForGroup = new EditableObject[1];
                    ieosForGroup[0] = ieos[0];
                    ieosForGroup = ShapeUtils.expandGroups(ieosForGroup);
                    ieo = ieosForGroup[0];
                }
                // Only TextEditor content receives the picture; for any other content nothing is
                // inserted, and null is returned in both cases.
                if (ieo.getContent() instanceof TextEditor) {
                    TextEditor edit = (TextEditor) ieo.getContent();
                    edit.getEWord().getMediator().insertPicture(path);
                }
                return null;
            }
        }

        // Reached when the chart mediator is not a ChartController and no single-object edit is in
        // progress.
        ObjectContainer oc = sv.getMediator().getCurrentCanvas();
        if(oc != null) {  //在Canvas中操作专用插图片方式
            SheetMediator paintFactory = sv.getMediator();
            EditableObject ieo = paintFactory.getSolidObject(0);
            PictureObject imgCont = (PictureObject) ieo.getContent();
            if (imgCont != null) {
                imgCont.setPath(path);
            } else {
                imgCont = new PictureObject(path);
                ieo.bindContent(imgCont);
            }
            imgCont.setDoorsRecord(book.getDoorsSheet(sheetview.getIndex()));
            // Canvas pictures keep their natural size and are placed by CanvasLayout, whose edit
            // is returned; none of the path checks below run for them.
            j size = new j(imgCont.getWidth(), imgCont.getHeight());
            ieo.resize((float) size.a, (float) size.b);
            return CanvasLayout.insertIntoCanvas(paintFactory, oc, ieo);
        }

        // canLoadPicture shows its own message on failure, so returning null needs no further
        // prompt.
        if(!canLoadPicture(path)) {
            return null;
        }

        // The workbook's reset flag is saved and cleared for the whole insert and restored in
        // finally, including on the early returns inside the try.
        boolean flag = book.getResetFlag();
        book.resetFlag(false);
        try{
            if (path == null) {
                MessageDialog.showOnUiThread("w10597");
                return null;
            }

            Edit ae;
            // A cell picture is used only when adjust is requested and the sheet is not locked;
            // otherwise a floating picture is placed.
            boolean ph = !sheetview.isLocked() && adjust;
            if(ph){  //表格中执行插入图片操作
                // checkCanEdit returns true to refuse, and it shows its own messages or
                // confirmations first.
                if(checkCanEdit(sheetview, row, col)) {
                    return null;
                }
                boolean autoFP = AppSettings.getPictureFitMode() == 1;
                PictureObject imgCont = new PictureObject(path);
                // The image is requested once before the picture is stored; the return value is
                // not kept.
                imgCont.getImage();
                imgCont.setDoorsRecord(sheetview.self());
                // The default name is the file name without directory or extension: for
                // dir/cat.png, st points just after the last separator and end at the dot, giving
                // "cat"; with no dot the rest of the path is used.
                int st = path.lastIndexOf(File.separator) + 1, end = path.lastIndexOf(".");
                if (imgCont.getName(sheetview.self()) == null) {
                    imgCont.setName(sheetview.self(), path.substring(st,
                            end == -1 ? path.length() : end));
                }
                // Picture format attributes are written to the cell before the cell value is
                // replaced, with fit mode 1 choosing the auto-fit variant.
                setDefaultPictureFormat(sheetview, row, col, autoFP);
                ae = sheetview.createCellEdit(row, col, 1, 1, imgCont, 5); // choice: a picture goes into its cell as the first commit's WorkBook.setCellValue twin puts one (createCellEdit(row, col, 1, 1, picture, flag | 4))
                // Once the picture is the cell value, only that one cell is recalculated.
                FormulaRecalc.recalcSheetRange(sheetview.getWorkbook(), sheetview, row, col, row, col);
                AutoShapeDefaults.reset();
                sheetview.markChanged(4194304L);
            }else {
                // On a protected sheet a floating picture is allowed only when bit 0x2000 of the
                // protection options is set; otherwise w11393 is shown.
                if(sheetview.isProtected() && (sheetview.getProtectOptions() & 0x2000) == 0) {
                    MessageDialog.showOnUiThread("w11393");
                    return null;
                }
                // isWrap becomes placeImage's autoFP, which scales the picture to the room left in
                // the visible pane.
                ae = placeImage((emo.ss.embed.SheetView) model, path, row, col, isWrap);
            }
            // mustSave runs after either branch completes; ae can still be null when placeImage
            // refuses.
            book.mustSave();
            return ae;
        }finally {
            book.resetFlag(flag);
        }
    }

    /**
     * 将图形移入单元格
     * @param book           --Workbook类
     * @param old            --图形原来所在的工作表
     * @param nsv            --目标工作表
     * @param r              --目标单元格的行
     * @param col            --目标单元格的列
     * @param ies            --要移入单元格的图形
     * @param para7          --未使用
     * @return               --返回执行的操作
     */
    public static Edit moveCells(Workbook book, SheetView old, SheetView nsv, int r, int col, EditableObject[] ies, int para7) {
        if(book == null) {
            return null;
        }
        // A protected target cell stops the move before anything is changed.
        if(book.isProtected(nsv, r, col, 1, 1)){
            MessageDialog.showOnUiThread("w11392");
            return null;
        }
        // A target inside a merged range is moved to the range's top-left cell, which is where the
        // object will be stored.
        CellRange er = nsv.getMergedRange(r, col);
        if(er != null){
            r = er.getStartRow();
            col = er.getStartColumn();
        }
        if (checkCanEdit(nsv, r, col)) {
            return null;
        }

        // Moves are allowed when the source index is below 100000 or the source and target sheets
        // share an index; other sources are refused with c10691.
        if(!(old.getIndex() < 100000 || old.getIndex() == nsv.getIndex())){
            MessageDialog.showOnUiThread("c10691");
            return null;
        }

        // The active table supplies the object mediator used to delete the source shapes and the
        // view that is refreshed afterwards.
        emo.ss.embed.SheetView table = MainApp.getInstance().getActiveTable();
        if(table == null) {   //不存在表格
            MessageDialog.showOnUiThread("w10562");
            return null;
        }
        SheetMediator sdv = table.getMediator();
        boolean flag = book.getResetFlag();
        book.resetFlag(false);
        // update marks a completed branch, so finally scrolls to the cell; mc and mcol hold the
        // target after the merged-range adjustment.
        boolean update = false;
        int mc = r;
        int mcol = col;
        try{
            // Edits are added in order: the format snapshot first, then the link edits, then
            // clearing, deletion and the new cell content.
            CompoundEdit edit = new CompoundEdit();
            edit.addEdit(new RangeFormatUndo(nsv, r, col, r, col, 1));
            Edit oae = LinkUtils.pasteLinkEdits(nsv.self(), old.self(), ies, r, col);
            edit.addEdit(oae);
            Edit ce;
            // Only the first object in ies chooses the branch and is moved. Types other than 0, 3
            // and 8 skip all branches and still return the edit, holding only its format and link
            // steps.
            if(ies[0].getType() == 0){  //图片放入单元格
                Object value = nsv.getCellValue(r, col);
                if(value != null) {
                    edit.addEdit(nsv.clearRangeEdit(r, col, r, col, 5));
                }
                PictureObject pic;
                // A picture with no loaded image is rendered from all of ies into a temporary
                // file, which becomes the new picture and supplies its name.
                if (((PictureObject) ies[0].getContent()).getImage() == null) {
                    String tempPath = ImageToFile.saveTempImage(ShapeUtils2.renderShapesToImage(ies, true));
                    pic = new PictureObject(tempPath);
                    pic.setDoorsRecord(nsv.self());
                    int st = tempPath.lastIndexOf(File.separator) + 1, end = tempPath.lastIndexOf(".");
                    if (pic.getName(nsv.self()) == null) {
                        pic.setName(nsv.self(), tempPath.substring(st,
                                end == -1 ? tempPath.length() : end));
                    }
                } else {
                    // Otherwise the content is cloned into the target sheet and sized to the
                    // target: over a merged range it sums column widths and row heights across the
                    // range, else it takes the single cell's width and height.
                    pic = (PictureObject)((PictureObject)ies[0].getContent()).clone(old.self(), -1, nsv.self(), -1, 0);
                    pic.prepare();
                    int widthOverCells = 0;
                    int heightOverCells = 0;
                    CellRange cr = SheetLayoutUtil.findRangeAt(nsv, mc, mcol);
                    if(cr!=null){
                        for(int i = cr.getStartColumn(); i <= cr.getEndColumn() ; i++){
                            widthOverCells  += (nsv.isColumnVisible(i) ? 0 : nsv.getColumnWidth(i));
                        }
                        for(int i = cr.getStartRow(); i <= cr.getEndRow() ; i++){
                            heightOverCells += (nsv.isRowHidden(i) ? 0 : nsv.getRowHeight(i));
                        }
                    }else{
                        widthOverCells = nsv.getColumnWidth(mcol);
                        heightOverCells = nsv.getRowHeight(mc);
                    }
                    pic.setBounds(0.0F, 0.0F, (float) widthOverCells, (float) heightOverCells);   //图片大小设为目标单元格大小
                }
                // copyFrom runs after sizing and takes its properties from the source shape.
                pic.copyFrom(ies[0]);
                // A valid layout option is stored under cell attribute 32715 (0x7fcb), the same
                // key placeImageAtCell reads back when a cell picture becomes floating again, and
                // the shape's cell anchor is cleared.
                int op = ies[0].getLayoutOption();
                if(app.doors.CellRangeUtils.isValid(op)) {
                    nsv.setExtAttr(mc, mcol, 32715, op, 1); // choice: 0x7fcb is a cell extended attribute
                    ies[0].setCellAnchor((Object) null);
                }

                // A non-null result from canOperate for the single target cell aborts the move
                // with null.
                if(book.canOperate(new SheetView[]{nsv}, new CellRange[]{new CellRange(mc, mcol, mc, mcol)}, 26, 0) != null){
                    return null;
                }
                // The source shape is selected so deleteSelectObjects removes it; the deleting
                // flag is raised only around that call.
                sdv.select(ies[0], true);

                LinkOptions.setDeleting(true);
                edit.addEdit(sdv.deleteSelectObjects());
                LinkOptions.setDeleting(false);
                // Fit modes 1 and 2 both choose the auto-fit format here, while insertPicture2
                // auto-fits only for mode 1.
                int bold = AppSettings.getPictureFitMode();
                setDefaultPictureFormat(nsv, mc, mcol, bold ==1 || bold ==2);  //设置图片格式
                Edit ae = nsv.createCellEdit(mc, mcol, 1, 1, pic, 5); // choice: as line 358 (the WorkBook.setCellValue picture twin)
                edit.addEdit(ae);
                // Links are pasted for the single target cell before it is recalculated.
                LinkUtils.pasteLinksInRect(mc, mcol, 1, 1, nsv);
                Workbook book1 = nsv.getWorkbook();
                update = true;
                FormulaRecalc.recalcSheetRange(book1, nsv, mc, mcol, mc, mcol); //重新计算
                // The target sheet becomes active and the cell is selected, so the moved picture
                // is in view.
                table.setActiveSheet(nsv.getIndex());
                table.setSelectRange(new CellRange(mc, mcol, mc, mcol));
            }else if(ies[0].getType() == 3){ //图表放入单元格
                EditableObject shape = ies[0];
                // A chart may only move within its own workbook; documents are compared by name.
                if (!(shape.getDocument().getName().equals(book.getBookName()))) {  //图形所在的文档不是当前工作簿
                    MessageDialog.showOnUiThread("w10562");
                    return null;
                }
                // An existing cell value is cleared into the same compound edit with flag 4.
                Object value = nsv.getCellValue(r, col);
                if(value != null) {
                    nsv.getWorkbook().clearRangeValue(nsv, r, col, r, col, edit, 4);
                }
                sdv.select(ies[0], true);
                LinkOptions.setDeleting(true);
                ce = sdv.deleteSelectObjects();
                LinkOptions.setDeleting(false);
                // If the deletion produced no edit, the move stops with null.
                if(ce == null) {
                    return null;
                }
                edit.addEdit(ce);
                ChartObject src = (ChartObject) shape.getContent();
                // The chart is cloned from its own sheet to the target and keeps its chart index.
                ChartObject eo = (ChartObject) src.clone(shape.getSheet(), src.getChartIndex(), nsv.self(), src.getChartIndex(), 0);
                // A hidden target row is shown first, and that change is part of the undoable
                // edit.
                boolean hidden = nsv.isRowHidden(r);
                if(hidden) {
                    edit.addEdit(nsv.setRowHidden(r, false, 5));
                }
                // CellSwapEdit reads the current cell attribute in its constructor, so it must be
                // created before setCellAttribute below replaces it; undo then swaps the old
                // attribute back.
                edit.addEdit(new CellSwapEdit(nsv, r, col));
                CellAttribute old1 = nsv.getCellAttribute(r, col);
                // An existing attribute gets the chart as its value; otherwise a new attribute is
                // made for the chart.
                CellAttribute ca = old1 == null ? CellFactory.getCell(eo):old1.setCellValue(eo);
                nsv.setCellAttribute(r, col, ca, 0x401);

                // The shape attribute stored under the chart index is refreshed for the target
                // sheet and its owner.
                AutoShapeAttr at = (AutoShapeAttr)nsv.self().getObject(eo.getChartIndex(),0);
                at.update(nsv.getOwner().getId(), nsv.self(), eo.getChartIndex(), 0, false, 0);

                Workbook book1 = nsv.getWorkbook();
                FormulaRecalc.recalcSheetRange(book1, nsv, r, col, r, col);
                // Column width and row height are fitted only when they are not custom.
                if(!nsv.isColumnWidthCustom(col)) { // choice: a fitted column is one whose width is set (custom)
                    edit.addEdit(nsv.fitColumnWidth(col, mc, col, mc, 5));
                }

                if(!nsv.isRowHeightCustom(mc)) { // choice: a fitted row is one whose height is set (custom)
                    edit.addEdit(nsv.adjustRowHeight(mc, mc, true, 4)); // choice: adjustRowHeight fits rows to their contents (the row twin of fitColumnWidth above); 4 asks for the undo edit, as changeRowHeights passes
                    // After fitting, the row gets one extra unit of height.
                    edit.addEdit(nsv.setRowHeight(mc, nsv.getRowHeight(mc) + 1, true));
                }
                // The shape manager's state edit is appended last to the compound edit.
                edit.addEdit(((AutoShapeManager)nsv.getShapeManager()).getShapeState().createEdit());
                int mb = nsv.getIndex();
                table.setActiveSheet(mb);
                table.setSelectRange(new CellRange(mc, col, mc, col));
                update = true;
            }else if(ies[0].getType() == 8){
                // Type 8 objects must already be on the target sheet.
                if (!(((SheetView)ies[0].getSheet().getOwner()).getIndex() == nsv.getIndex())) {  //图形所在的工作表不是目标工作表
                    MessageDialog.showOnUiThread("w10562");
                    return null;
                }
                Object value = nsv.getCellValue(mc, col);
                if(value != null) {
                    nsv.getWorkbook().clearRangeValue(nsv, mc, col, mc, col, edit, 4);
                }
                sdv.select(ies[0], true);
                LinkOptions.setDeleting(true);
                ce = sdv.deleteSelectObjects();
                LinkOptions.setDeleting(false);
                if(ce == null) {
                    return null;
                }
                edit.addEdit(ce);
                // The swap edit snapshots the target cell; unlike the chart branch, no new
                // attribute is written afterwards.
                edit.addEdit(new CellSwapEdit(nsv, mc, mcol));
                nsv.getCellAttribute(mc, mcol);
                Workbook book1 = nsv.getWorkbook();
                FormulaRecalc.recalcSheetRange(book1, nsv, mc, mcol, mc, mcol);
                edit.addEdit(((AutoShapeManager)nsv.getShapeManager()).getShapeState().createEdit());
                table.setActiveSheet(nsv.getIndex());
                table.setSelectRange(new CellRange(mc, mcol, mc, mcol));
                update = true;
            }
            // Closing the edit, resetting defaults and clearing the cut and paste states happen
            // only when the try body reaches here; the early returns skip them.
            edit.end();
            AutoShapeDefaults.reset();
            PasteLinkUtil.setCutState(false);
            PasteLinkUtil.setPasteState(false);
            table.refreshView();
            // markChanged goes to the book's current sheet, which need not be nsv.
            SheetView sheet = book.getSheet();
            sheet.markChanged(4194304L);
            return edit;
        }finally{
            // The reset flag is restored on every exit; scrolling happens only after a completed
            // branch.
            book.resetFlag(flag);
            if(update) {
                //绘制选区
                table.scrollToCell(table.getActiveRegionViewID(), mc, mcol);
            }
        }
    }

    /**
     *  在指定单元格位置插入浮动图片
     * @param sv            --表格
     * @param orgi          --要复制的图片，为null时按路径新建
     * @param path          --图像的绝对路径
     * @param r             --插入图形时的起始行
     * @param col           --插入图形时的起始列
     * @param autoFP        --图片自适应
     */
    public static Edit placeImageAtCell(emo.ss.embed.SheetView sv, PictureObject orgi, String path, int r, int col, boolean autoFP) {
        // A null path is refused with w10597 before any state is touched.
        if(path == null) {
            String key = "w10597";
            MessageDialog.showOnUiThread(key);
            return null;
        }

        SheetView sheetview = sv.getActiveSheet();
        DoorsRecord doorsSheet = sheetview.self();

        int sheetIndex = sheetview.getIndex();
        // The sheet is prepared before the object is added; cell editing is stopped only in
        // interactive mode.
        sv.prepareSheet(sheetIndex);
        if (AppSettings.isInteractive()) {
            sv.stopCellEditing(); // choice: setting cell editing off is the view's stopCellEditing
        }

        int tableIndex = sv.getActiveRegionViewID();
        // top and left are the target cell's position in the active pane, and the room for
        // auto-fit is the pane size minus that offset. A locked sheet uses the whole pane.
        int top = sv.getRowY(tableIndex,  r, false);
        int left = sv.getColumnX(tableIndex, col, false);
        if (sheetview.isLocked()) {
            top = 0;
            left = 0;
        }
        int right = sv.getRegionWidth(tableIndex); // choice: the pane width, as SheetCellEditor measures the space right of a cell
        int bottom = sv.getRegionHeight(tableIndex);
        // For a 600 by 400 pane with the cell at (100, 50), the bounds come out as 500 by 350.
        float boundW = right-left;
        float boundH = bottom-top;
        PictureObject imgCont = null;
        EditableObject ieo = null;
        SheetMediator mCtrl = sv.getMediator();
        // With a source picture, its clone becomes the object's content and takes the layout
        // option stored under cell attribute 0x7fcb, the key moveCells writes.
        if(orgi != null) {
            orgi.prepare();
            ieo = mCtrl.getSolidObject((PictureObject)orgi.clone(doorsSheet, -1, doorsSheet, -1, 0));
            imgCont = (PictureObject)ieo.getContent();
            imgCont.setOwner(ieo);
            int val = sheetview.getExtAttrValue(r, col, 0x7fcb); // choice: 0x7fcb is a cell extended attribute
            if(app.doors.CellRangeUtils.isValid(val)) {
                ieo.setLayoutOption(val);
            }
        }else{
            // Without a source picture, the solid object's picture content is reused with the new
            // path and placement 1.
            ieo = mCtrl.getSolidObject(0);
            imgCont = (PictureObject)ieo.getContent();
            if (imgCont == null) {
                imgCont = new PictureObject(path);
            } else {
                imgCont.setPath(path);
            }
            ieo.setPlacement(1);
        }

        // An unnamed picture is named from the file name, as in insertPicture2: dir/cat.png gives
        // "cat".
        if (imgCont.getName(doorsSheet) == null) {
            int st = path.lastIndexOf(File.separator)+1, end = path.lastIndexOf(".");
            imgCont.setName(doorsSheet, path.substring(st,
                    end == -1 ? path.length() : end));
        }

        imgCont.setDoorsRecord(doorsSheet);

        // Sizes are compared in screen units (natural size times zoom), then divided by zoom again
        // when the frame is set.
        float zoom = sv.getZoom();
        float width = imgCont.getWidth() * zoom;
        float height = imgCont.getHeight() * zoom;
        // Scaling happens only when autoFP is set and both bounds are non-negative; a picture that
        // already fits keeps its size.
        if (boundW >= 0 && boundH >= 0 && autoFP) {
            if (width > boundW || height > boundH) { //两种情况，width>b || height>b,两个都存在；width>b,height>b;width<b,height>b
                float factorW = boundW/width;
                float factorH = boundH/height;
                // When both sides overflow, the smaller factor wins so both sides fit: 1000 by 500
                // in 500 by 350 gives factors 0.5 and 0.7, so the result is 500 by 250.
                if (width > boundW && height > boundH) {
                    if(factorW <= factorH){
                        width  = boundW;
                        height = factorW * height;
                    }else{
                        height = boundH;
                        width  = factorH * width;
                    }
                } else if (width > boundW) {
                    height = factorW * height;
                    width = boundW;
                } else if (height > boundH) {
                    width = factorH * width;
                    height = boundH;
                }
            }
        }

        float location_0_x;
        float location_0_y;
        // The x position is in sheet units: the summed widths of the columns before col. In a
        // right-to-left sheet it is the sheet width minus that sum minus the picture width, so the
        // picture's right edge meets that column boundary.
        if (sheetview.isRightToLeft()) {
            location_0_x = sheetview.getSheetWidth()
                    - SheetLayoutUtil.sumColumnWidthsDefault(sheetview, 0, col - 1)
                    - width / zoom;
            // The y position comes from getColumnSpanDefault over rows 0 to r-1, the same in both
            // layouts.
            location_0_y = SheetLayoutUtil.getColumnSpanDefault(sheetview, 0, r - 1);
        } else {
            location_0_x = SheetLayoutUtil.sumColumnWidthsDefault(sheetview, 0, col - 1);
            location_0_y = SheetLayoutUtil.getColumnSpanDefault(sheetview, 0, r - 1);
        }
        ieo.setFrame(location_0_x, location_0_y, width / zoom, height / zoom);

        SheetMediator asp = sv.getMediator();
        // The group edit captures the current selection before deselecting, so undo can restore
        // it.
        CompoundEdit ce = new ObjectEditor.ObjectGroupEdit(asp, asp.getSelectedObjects(), null);
        asp.deSelectAll();
        Edit ae = asp.addObject(ieo);
        ce.addEdit(ae);
        asp.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(asp.getView(), ieo, false));
        // Address, selection, activation and state sync happen only in interactive mode.
        if(AppSettings.isInteractive()) {
            MainApp.getInstance().getMainControl().formulaBar.setAddress(ShapeUtils.getDisplayText(ieo)); // choice: the same first-commit name as line 272 (joined onto getDisplayText there)
            asp.select(ieo, true);
            ieo.activate(asp.getView(),true);
            asp.synchronizeState(ieo);
        }
        // Defaults are reset before ce.end(), the same order as the chart path in insertPicture2.
        AutoShapeDefaults.reset();
        ce.end();
        return ce;
    }
    /**
     *  在指定单元格位置插入浮动图片
     * @param sv            --表格
     * @param path          --图像的绝对路径
     * @param r             --插入图形时的起始行
     * @param col           --插入图形时的起始列
     * @param autoFP        --图片自适应
     */
    public static Edit placeImage(emo.ss.embed.SheetView sv, String path, int r, int col, boolean autoFP) {
        // A null source picture means a new picture is built from path rather than copied.
        return placeImageAtCell(sv,null, path, r, col, autoFP);
    }

    /**
     * 按显示精度修改所有工作表中数字单元格的值
     * @param model      --表格
     */
    public static void applyCellPrecision(PivotModel model) {
        if (model == null) {
            return;
        }
        // The model must be an emo.ss.embed.SheetView for this cast.
        Workbook book = ((emo.ss.embed.SheetView) model).getModel();
        if (book == null) {
            return;
        }
        Vector<SheetView> sheets = book.getSheetVector();
        if (sheets == null) {
            return;
        }
        // Cells are rewritten only when the book's cell-precision setting is on; the recalculation
        // and change mark below run either way.
        if (book.isCellPrecision()) {
            // Sheets, rows and columns are walked from the last index down, with the column count
            // taken separately for each row.
            for (int i = sheets.size() - 1; i >= 0; i--) {
                SheetView sheet = sheets.get(i);
                for (int r = sheet.getRowCount() - 1; r >= 0; r--) {
                    for (int c = sheet.getColumnCount(r) - 1; c >= 0; c--) {
                        CellAttribute attr = sheet.getCellAttribute(r, c);
                        if (attr != null) {
                            Object value = attr.getCellValue();
                            int cellDataType;
                            // Long maps to formatter type 1 and Double to type 0; any other value
                            // is type 2 and is skipped.
                            if (value instanceof Long) {
                                cellDataType = 1;
                            } else if (value instanceof Double) {
                                cellDataType = 0;
                            } else {
                                cellDataType = 2;
                            }
                            if (cellDataType != 2) {
                                TextStyle style = sheet.getTextStyle(r, c);
                                // Frame types 0, 4, 5, 7 and 9 are skipped, as is type 10 when its
                                // format text is null or ends with "General"; every other format
                                // is applied.
                                if (style != null && style.frameType != 0 && style.frameType != 4
                                        && style.frameType != 5 && style.frameType != 7 && style.frameType != 9
                                        && (style.frameType != 10 || style.frameText != null
                                        && !style.frameText.endsWith("General"))) {
                                    // choice: the last flag is the book's show-all setting, as DoorsSheetItem passes it.
                                    CellFormatInfo formatInfo = FormatterFactory.renderObjectWithContext(cellDataType, value,
                                            style.frameType, style.frameText, CellTextInfos.resolveFont(sheet, style),
                                            CellTextInfos.resolveParagraph(style), 5000,
                                            AppSettings.isAllTextShown(sheet.getOwner()));
                                    if (formatInfo != null) {
                                        // The trimmed formatted text is parsed back through
                                        // evaluateShort and stored, so the cell holds the value as
                                        // displayed; text that fails to parse leaves the old
                                        // value.
                                        String text = formatInfo.getName().trim();
                                        try {
                                            sheet.setCellValue(r, c, FormulaEvaluator.evaluateShort(text, sheet, (short) 0));
                                        } catch (Exception e) {
                                            // 无法解析时保留原值
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The whole book is recalculated, so formulas see the rewritten values.
        FormulaRecalc.recalcBook(book);
        book.getSheet().markChanged(16777216L);
    }

    public static void updatePreviewImage(PivotModel v, DoorsDocument dr) {
        // The preview is built from the book's current sheet; v must be an emo.ss.embed.SheetView
        // for the cast.
        CellTextUtil.savePreviewImage(buildSheetImage((emo.ss.embed.SheetView) v, dr.getWorkBook().getSheet()), dr);
    }

    /**
     * 给工作表插入图片默认的选项信息
     * @param sheetview
     * @param r         --要插入图片的行
     * @param col       --要插入图片的列
     * @param autoFP    --大小自适应等
     */
    public static void setDefaultPictureFormat(SheetView sheetview, int r, int col, boolean autoFP) {
        // autoFP selects 5 instead of 4 for attribute 16251. The other attributes are set to 100
        // or 0 as defaults for each inserted picture.
        // choice: the picture-format keys are the cell's extended attributes (setExtAttr), as StyledCell keeps 16259
        sheetview.setExtAttr(r, col, 16251, autoFP ?5:4);
        // insertPicture2 passes autoFP for fit mode 1 and moveCells for modes 1 or 2; the last
        // attribute below is the only one written with an extra argument of 1.
        sheetview.setExtAttr(r, col, 16259, 100);
        sheetview.setExtAttr(r, col, 16252, 0);
        sheetview.setExtAttr(r, col, 16257, 100);
        sheetview.setExtAttr(r, col, 16254, 0);
        sheetview.setExtAttr(r, col, 16256, 0);
        sheetview.setExtAttr(r, col, 16255, 0);
        sheetview.setExtAttr(r, col, 16253, 0);
        sheetview.setExtAttr(r, col, 16258, 100, 1);
    }

    /**
     * 将选区中数字单元格的值设为其格式化后显示的数值
     * @param sv         --表格
     * @param attr       --TextStyle属性
     */
    public static void clearSelectedRange(emo.ss.embed.SheetView sv, TextStyle attr) {
        // Applies only when the style carries a frame of type 1, 2 or 3, and only when the book is
        // active.
        if(attr.hasFrame && (attr.frameType == 1 || attr.frameType == 2 // choice: "changed" read as the set flag of frameType, hasFrame (as WorkBook tests style.hasFrame && frameType)
                || attr.frameType == 3))  {
            Workbook book = sv.getModel();
            if (!AppSettings.isActive(book.getParent())) {
                return;
            }
            // Every selected range is applied on every selected sheet, so a range selected with
            // three sheets grouped is rewritten on all three.
            Vector<CellRange> vt = book.getSelectVector();
            int[] sis = book.getSelectSheetsIndex();
            for(int i = vt.size() -1; i >= 0; i--) {
                CellRange cr = vt.get(i);
                int sr = cr.getStartRow(), sc = cr.getStartColumn();
                int er = cr.getEndRow(), ec = cr.getEndColumn();
                for(int mb : sis) {    //遍历所有选区的操作
                    SheetView sv2 = book.getSheetFromIndex(mb);
                    // mcr grows to the bounding box of the cells actually rewritten; it is kept
                    // per sheet, so each sheet recalculates only its changed block.
                    CellRange mcr = new CellRange();
                    for (int r = sr; r <= er; r ++) {
                        for (int col = sc; col <= ec; col ++) {
                            if(parseAndSetNumber(sv2, r, col)) {
                                expandRange(mcr, r, col);
                            }
                        }
                    }
                    // A start row still at -1 means no cell changed on that sheet, so it is not
                    // recalculated.
                    if(mcr.getStartRow() != -1) {
                        FormulaRecalc.recalcSheetRange(book, sv2, mcr.getStartRow(), mcr.getStartColumn(), mcr.getEndRow(), mcr.getEndColumn());
                    }
                }
            }
            // The formula bar is refreshed for the active cell after all sheets are done.
            MainApp.getInstance().getMainControl().formulaBar
                    .setFormulaBar(sv.getActiveRow(), sv.getActiveColumn(), null);   //重置公式栏
        }
    }

    /**
     * 扩展填充区的row和col
     * @param cr
     * @param r   --行
     * @param c    --列
     */
    private static void expandRange(CellRange cr, int r, int c) {
        // -1 marks an unset bound, which is replaced by the new cell: from an unset range, adding
        // (5,2) gives (5,2)-(5,2), and adding (3,7) then widens it to (3,2)-(5,7).
        int sr = cr.getStartRow(), sc = cr.getStartColumn();
        int er = cr.getEndRow(), ec = cr.getEndColumn();
        sr = (sr == -1 || sr > r) ? r : sr;
        sc = (sc == -1 || sc > c) ? c : sc;
        er = (er == -1 || er < r) ? r : er;
        ec = (ec == -1 || ec < c) ? c : ec;
        cr.set(sr, sc, er, ec);
    }

    /**
     * 为当前所有工作表插入相同背景图片, 图片路径为path
     * @param sv       --表格
     * @param book     --workbook类
     * @param path     --图片路径
     */
    public static void setBackgroundImage(emo.ss.embed.SheetView sv, Workbook book, String path) {
        // A missing path or one that is not a regular file ends silently; an image that cannot be
        // loaded shows w10418.
        File file = new File(path);
        //图片路径是否有效
        if(isValidFile(file)) {
            // The image is loaded once and shared by all sheets.
            com.android.a.a.e.e image = ImageKit.getImage(path, false, null, false);
            if(image == null) {
                String key = "w10418";
                MessageDialog.showOnUiThread(key);
                return;
            }
            Vector<SheetView> vset = book.getSheetVector();
            for(SheetView sheet : vset) {
                // The previous background path is read before setImage, so the undo edit can
                // restore it; a null path means there was no background.
                String bgIMg = sheet.getSelectedAddress(); //获取背景图片的路径
                File oldValue = bgIMg == null ? null : new File(bgIMg);
                sheet.setImage(image); // choice: setImage caches the background picture (getPictureImage); getSelectedAddress/setPageTitle hold its path (key 201,26)
                sheet.markChanged(16777216L);
                // One undo edit is recorded per sheet, each remembering that sheet's previous
                // file.
                BackgroundImageEdit biEdit = new BackgroundImageEdit(sv, sheet, oldValue);
                EditUndoHelper.recordEdit(biEdit, book, "设置工作表背景");
                book.mustSave(true);
            }
        }
    }

    /**
     * Undoes and redoes a sheet background by swapping the stored file with the sheet's current
     * background path.
     */
    static class BackgroundImageEdit extends PasteResult {
        private emo.ss.embed.SheetView table;
        private int sheetIndex;
        /**
         * The sheet is found again by book id and sheet index on each swap rather than held as a
         * reference.
         */
        private int bookId;
        /**
         * Holds the background to apply next; after each swap it holds the one just replaced, and
         * null means no background.
         */
        private File file;//背景图文件

        BackgroundImageEdit(emo.ss.embed.SheetView sv, SheetView sheet, File file) {
            this.table      = sv;
            this.sheetIndex = sheet.getIndex();
            this.bookId     = sheet.getWorkbook().getBookID();
            this.file       = file;
        }

        /**
         * Reads the current path, applies the stored file's image and path (or clears both when it
         * is null), then keeps the replaced path, so undo and redo both call this same toggle.
         */
        private void swapBackground() {
            DoorsDocument document = DocumentRegistry.findBinderById(bookId);
            SheetView sheetView = document.getWorkBook().getSheet(sheetIndex);
            String bgIMg = sheetView.getSelectedAddress(); //获取背景图片的路径
            File newValue = bgIMg == null ? null : new File(bgIMg);
            sheetView.setImage(file == null ? null : ImageKit.getImage(file.getPath(), false, null, false));
            sheetView.setPageTitle(file == null ? null : file.getAbsolutePath());

            file = newValue;
            // The table may be null; then no view is invalidated.
            if(table != null) {
                table.invalidate();
            }
        }

        @Override
        public void clear() {
            super.clear();
            // The file is dropped after the base clear.
            file = null;
        }

        @Override
        public boolean redo() {
            // Swaps only when the base redo succeeds.
            if(!super.redo()) {
                return false;
            }
            swapBackground();
            return true;
        }

        @Override
        public boolean undo() {
            // Swaps only when the base undo succeeds.
            if(!super.undo()) {
                return false;
            }
            swapBackground();
            return true;
        }
    }

    /**
     * 在工作区中央插入一幅图片,超出可视区域时按比例缩放
     * @param sv      --表格
     * @param path    --图片路径
     */
    public static void insertImage(emo.ss.embed.SheetView sv, String path) {
        // -1 for both coordinates makes the picture centre in the pane.
        insertImage(sv, path, -1, -1, false);
    }

    /**
     * Accepts only an existing regular file; directories and missing paths fail.
     */
    static boolean isValidFile(File value){
        return value != null && value.isFile();
    }

    /**
     * 在工作区中插入一幅图片
     * @param sv      --表格
     * @param path    --图片路径
     * @param width   --图片左上角x坐标，为-1时在工作区中央插入
     * @param height  --图片左上角y坐标，为-1时在工作区中央插入
     * @param adjusct --指定位置插入时是否设置填充类型
     */
    public static void insertImage(emo.ss.embed.SheetView sv, String path, float width, float height, boolean adjusct) {
        Workbook book = sv.getModel();
        SheetView activeTable = sv.getActiveSheet();
        EditorController mCtrl = sv.getChartMediator();
        EditableObject[] ieos = mCtrl.getSelectedObjects();
        // In-text insertion applies only when exactly one object is being edited and the app type
        // is not 0.
        if(mCtrl.getView().isEditing() && ieos.length == 1 && MainApp.getInstance().getAppType() != 0) {
            EditableObject ieo = ieos[0];
            if(ieos[0].isGroup()){
                EditableObject[] ieosForGroup = new EditableObject[1];
                ieosForGroup[0] = ieos[0];
                ieosForGroup = ShapeUtils.expandGroups(ieosForGroup);
                ieo = ieosForGroup[0];
            }
            if (ieo.getContent() instanceof TextEditor) {
                TextEditor edit = (TextEditor) ieo.getContent();
                edit.getEWord().getMediator().insertPicture(path);
            }
            return;
        }

        // Inside a drawing canvas the picture keeps its natural size and is placed by
        // CanvasLayout; no undo edit is recorded here.
        ObjectContainer oc = sv.getMediator().getCurrentCanvas();
        if(oc != null ){
            ObjectContainer contanier = oc;
            DoorsRecord doorsSheet = book.getDoorsSheet(activeTable.getIndex());
            ShapeObject shape = new ShapeObject(doorsSheet, 0, 1, null, sv.getMediator());
            PictureObject imgCont = (PictureObject) shape.getContent();
            if (imgCont != null) {
                imgCont.setPath(path);
            } else {
                imgCont = new PictureObject(path);
                shape.bindContent(imgCont);
            }
            imgCont.setDoorsRecord(doorsSheet);
            j size = new j(imgCont.getWidth(), imgCont.getHeight());
            shape.resize((float) size.a, (float) size.b);
            CanvasLayout.insertIntoCanvas(sv.getMediator(), contanier, shape);
            return;
        }
        SheetMediator asp = sv.getMediator();
        SheetDrawView sdv = sv.getMediatorComponent();
        SheetView sheetview = sv.getActiveSheet();
        DoorsRecord doorsSheet = sheetview.self();
        int sheetIndex = sheetview.getIndex();
        sv.prepareSheet(sheetIndex);
        // The floating shape is created on the active sheet and allows flipping.
        ShapeObject shape = new ShapeObject(doorsSheet, 0, 1, null, asp);
        shape.setCanFlip(true);
        PictureObject imgCont = (PictureObject) shape.getContent();
        if (imgCont != null) {
            imgCont.setPath(path);
        } else {
            imgCont = new PictureObject(path);
        }

        imgCont.setDoorsRecord(doorsSheet);
        shape.setPlacement(1);
        int st = path.lastIndexOf(File.separator) + 1, end = path.lastIndexOf(".");
        if (imgCont.getName(doorsSheet) == null) {
            imgCont.setName(doorsSheet, path.substring(st, end == -1 ? path.length() : end));
        }

        // Explicit coordinates place the picture at natural size without scaling. This path adds
        // the object with no group edit and records no undo, and fill type 0 is set only when
        // adjusct is set.
        if(width != -1 && height != -1)
        {
            shape.setFrame(width, height, imgCont.getWidth(), imgCont.getHeight());
            SheetMediator asp2 = sv.getMediator();
            asp2.addObject(shape);
            if(adjusct) {
                shape.setFillType(0);
            }
            asp2.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(asp2.getView(), shape, false));
        }else {
            int tableIndex = sv.getActiveRegionViewID();

            int boundW = sv.getRegionWidth(tableIndex); // choice: the pane width, as SheetCellEditor measures the space right of a cell
            int boundH = sv.getRegionHeight(tableIndex);
            float zoom = sv.getZoom();
            float width2 = imgCont.getWidth() * zoom;
            float height2 = imgCont.getHeight() * zoom;
            // Unlike placeImageAtCell, any overflow scales both sides by the smaller factor,
            // keeping the aspect ratio.
            if (boundW >= 0 && boundH >= 0) {
                if (width2 > boundW || height2 > boundH) { //超出可视区域时按较小的比例缩放
                    float factorW = boundW / width2;
                    float factorH = boundH / height2;
                    if(factorW <= factorH){
                        width2    = boundW;
                        height2   = factorW * height2;
                    }else{
                        height2   = boundH;
                        width2    = factorH * width2;
                    }
                }
            }

            // The view-centre offset stays 0 when the view reports none.
            com.android.a.a.d.n centerPt = sdv.getCenterViewLocation();
            ae region = asp.getViewPortSize();
            float prepareTransX = 0;
            float prepareTransY = 0;
            if(centerPt != null)
            {
                prepareTransX = (float) centerPt.a();
                prepareTransY = (float) centerPt.b();
            }
            // Centres the scaled picture in the viewport and converts back to sheet units:
            // viewport (0,0,800,600), a 400 by 300 picture, zoom 1 and no offset give a frame at
            // (200,150) sized 400 by 300.
            shape.setFrame(
                    (region.a + (region.c - width2)/2.0f - prepareTransX)/zoom,
                    (region.b + (region.d - height2)/2.0f - prepareTransY)/zoom,
                    width2 / zoom,
                    height2 / zoom);
            CompoundEdit ce = new ObjectEditor.ObjectGroupEdit(asp, asp.getSelectedObjects(), null);
            asp.deSelectAll();
            Edit ae = asp.addObject(shape);
            ce.addEdit(ae);
            asp.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(asp.getView(), shape, false));
            asp.select(shape, true);
            shape.setFocused(true);
            asp.synchronizeState(shape);
            ce.end();
            // An empty compound edit is not recorded, so it adds no undo entry.
            if(!ce.isEmpty()) {
                book = sv.getModel();
                EditUndoHelper.recordEdit(ce, book, "插入图片");
            }
        }
    }

    /**
     * 获取工作表上当前可见列宽度
     * @param sv
     * @param c       --列
     * @return        --列宽度，如果被隐藏，返回0
     */
    private static int getVisibleColumnWidth(SheetView sv, int c) {
        // Returns 0 when isColumnVisible is true for c, and the column width otherwise;
        // buildSheetImage sums these against its 209 limit.
        if(sv.isColumnVisible(c)){
            return 0;
        }
        return sv.getColumnWidth(c);
    }

    /**
     * 返回格式串中".0"之后连续0的个数
     * @param temp
     * @return        --小数点后0的个数
     */
    private static int countTrailingZeros(String temp) {
        // Counts the run of zeros after the first ".0": for "#,##0.000" the search finds the dot,
        // index moves to the first zero and three zeros are counted. A format without ".0" gives
        // 0.
        int num = 0;
        int index = temp.indexOf(".0");
        if(index == -1) {
            return num;
        }
        index++;
        while(index < temp.length()) {
            if(temp.charAt(index++) == '0') {
                num++;
            }else {
                break;
            }
        }
        return num;
    }

    /**
     * 工作表中判断是否可以编辑区域
     * @param sv       --sheetView类
     * @param r        --区域行
     * @param c        --区域列
     * @return         --true–不可以编辑，false-可以编辑
     */
    public static boolean checkCanEdit(SheetView sv, int r, int c) {
        // Checks run in order and the first match decides. A locked or protected cell refuses
        // silently; a pivot range or a DoorRecord value refuses with a message; a MediaObject or
        // any other non-null value asks for confirmation and refuses when the dialog returns
        // non-zero.
        Object value = sv.getCellValue(r, c);
        if (sv.isLocked() || RangeEditChecker.isProtectedCell(sv, r, c)) {
            return true;
        }else if(emo.ss.model.pivot.table.PivotRangeChecker.isPivotRange(sv, r, c, r, c)) { // choice: the w10941 pivot-table refusal, as the first commit's RangeMerger twin (isPivotRange, then w10941)
            String key = "w10941";
            MessageDialog.showOnUiThread(key);
            return true;
        }else if(value instanceof DoorRecord) {
            String key = "w10505";
            MessageDialog.showOnUiThread(key);
            return true;
        }else if(value instanceof MediaObject) {
            String str = "w20121";
            if(MessageDialog.showOnUiThread(str) != 0) {
                return true;
            }
            // After confirmation over media, the workbook is handed to MediaTypeDetector when it
            // is supported, and editing is allowed.
            if(MediaTypeDetector.isSupported()) {
                MediaTypeDetector.onAttached(sv.getWorkbook());
            }
            return false;
        }else if(value != null && MessageDialog.showOnUiThread("w20121") != 0) {
            return true;
        }else if (!SheetRangeHelper.canModifyRangeDefault(sv, r, c, r, c, true)) {
            return false;
        }else {
            String key = "w10255";
            MessageDialog.showOnUiThread(key);
            return true;
        }
    }

    /**
     * 判断图片路径是否可用
     * @param src
     * @return           --src路径可用返回true，不可用返回false
     */
    public static boolean canLoadPicture(String src) {
        // Fails with w10418 when the path is null, no picture service exists, or the service
        // returns no metadata for the path.
        PictureService service = PictureUtil.getPictureService();
        if (src == null || service == null || (service != null && service.getMetedata(src) == null)) {
            String key = "w10418";
            MessageDialog.showOnUiThread(key);
            return false;
        }
        return true;
    }

    /**
     * 获取文档单元格数字的格式化文本
     * @param sheet            --工作表Model类
     * @param r                --该值在当前工作Sheet中的实际行
     * @param c                --该值在当前工作Sheet中的实际列
     * @return                 -- 返回单元格数字格式化成文本
     */
    public static String getFormattedText(SheetView sheet, int r, int c) {
        /**
         * 根据单元格样式TextStyle判断单元格是否为数字格式
         * 是数字格式时对单元格的数据进行格式化，否则返回null
         */
        TextStyle attr = sheet.getTextStyle(r, c);
        Object data = sheet.getCellValue(r, c);
        int type;
        String formatStr;
        // Only frame type 1 is formatted; a missing style or value returns null.
        if(attr == null || data == null || (attr != null && attr.frameType != 1)){
            return null;
        }else{
            type = attr.frameType;
            formatStr = attr.frameText;
        }

        // The cell value goes through ValueHelper.resolveValue before its type is checked, so the
        // resolved value decides the formatter type.
        data = ValueHelper.resolveValue(data); // choice: the one Object-to-value step ValueHelper has (a formula yields its computed value)
        int cellDataType;
        if(data instanceof Long) {
            cellDataType = 1;     //长整型
        }else if(data instanceof Double) {
            cellDataType = 0;   //double类型
        }else {
            cellDataType = 2;    //其他类型
        }
        if(cellDataType == 2){ //不是数字类型，直接返回null
            return null;
        }

        // 0X1388 is 5000, the same width limit that applyCellPrecision passes, so both paths
        // format a value identically.
        // choice: the last flag is the book's show-all setting, as DoorsSheetItem passes it.
        CellFormatInfo formatInfo = FormatterFactory.renderObjectWithContext(cellDataType, data,
                type, formatStr, CellTextInfos.resolveFont(sheet, attr),
                CellTextInfos.resolveParagraph(attr), 0X1388, AppSettings.isAllTextShown(sheet.getOwner()));
        // The formatted string is the info's name; a null info gives null.
        return formatInfo == null ? null : formatInfo.getName();
    }

    /**
     * 同步更新单元格为不带千位分隔符的文字
     * @param sheet               --工作表的Model
     * @param r                   --表示行
     * @param c                   --表示列
     * @return                    --返回是否成功设置不带千位分割符的文本
     */
    private static boolean parseAndSetNumber(SheetView sheet, int r, int c) {
        // Only cells that getFormattedText formats, frame type 1 with a numeric value, are
        // rewritten.
        String temp = getFormattedText(sheet, r, c);
        if(temp == null) {
            return false;
        }
        temp = temp.trim();
        // Thousands separators are removed, then a decimal point selects Double and its absence
        // Long: "1,234.50" becomes 1234.5 and "1,234" becomes 1234L. Text that neither parser
        // accepts throws NumberFormatException to the caller.
        if(temp.indexOf(',') != -1) {
            temp = temp.replaceAll(",", "");   //去掉千位分隔符
        }
        Number number = null;
        int flag = temp.lastIndexOf('.');   //看看有没有小数点
        if(flag != -1) {
            number = Double.valueOf(temp);
        }else {
            number = Long.valueOf(temp);
        }
        Object data = sheet.getCellValue(r, c);
        data = data instanceof ChainValue?((ChainValue)data).getValue():data;
        // A reference value, direct or inside a ChainValue, is left unchanged but still reported
        // as handled, so clearSelectedRange includes it in the range it recalculates.
        if(data instanceof ReferenceValue) {
            return true;
        }
        // The value is read again so a ChainValue keeps its wrapper and receives the number; any
        // other cell is overwritten directly.
        data = sheet.getCellValue(r, c);
        if(data instanceof ChainValue) {
            ((ChainValue)data).setValue(number);
        }else {
            sheet.setCellValue(r, c, number);
        }
        return true;
    }

    /**
     * 撤销/重做时交换单元格属性
     */
    static class CellSwapEdit extends PasteResult {

        SheetView sheet;
        ChartObject chart;
        int row, col;
        /**
         * oldCell starts as the attribute present at construction and after each swap holds the
         * one just removed; it is null when the cell had none.
         */
        CellAttribute oldCell;

        CellSwapEdit(ChartObject chart, SheetView sheet, int row, int col) {
            this.chart = chart;
            this.sheet = sheet;
            this.row = row;
            this.col = col;
            this.oldCell = sheet.getCellAttribute(row, col);
        }

        public CellSwapEdit(SheetView sheet, int row, int col) {
            this(null, sheet, row, col);
        }

        /**
         * Exchanges the stored attribute with the sheet's current one, so the same call serves
         * undo and redo; the edit bar is hidden after every swap.
         */
        private void swapCell() {
            CellAttribute newCell = sheet.getCellAttribute(row, col);
            sheet.setCellAttribute(row, col, oldCell);
            oldCell = newCell;
            ArrayUtil.hideEditBar(); // choice: as ChartEditUndo's undo/redo when a chart leaves or takes its place
        }

        @Override
        public void clear() {
            // The sheet and attribute references are dropped before the base clear.
            oldCell = null;
            sheet = null;
            super.clear();
        }

        @Override
        public boolean redo() {
            // Swaps only when the base redo succeeds.
            if(!super.redo()) {
                return false;
            }
            swapCell();
            return true;
        }

        @Override
        public boolean undo() {
            // Swaps only when the base undo succeeds.
            if(!super.undo()) {
                return false;
            }
            swapCell();
            return true;
        }
    }

}
