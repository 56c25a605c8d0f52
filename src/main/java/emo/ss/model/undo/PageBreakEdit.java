/*
 * Records a sheet's page-break vectors and, when asked, its print settings, so one edit can be
 * undone and redone. The constructor snapshots the current values. undoOrRedo, which both undo and
 * redo call, reads the live values, writes the stored ones back, then keeps what it read, so each
 * call reverses the one before. The sheet is looked up again by book name and sheet index on every
 * call and is not held.
 */
package emo.ss.model.undo;

import app.doors.DocumentRegistry;
import emo.doors.undo.PasteResult;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.ole.convert.PageSettings;

import java.util.Vector;

public class PageBreakEdit extends PasteResult {

    private String bookName;
    private int sheetID;

    /**
     * Copies of the vectors returned by getHyperlinks, getComments, getPictures and getCharts, in
     * that order; null when the sheet returns null.
     */
    private Vector hor;
    private Vector ver; //分页设置数据
    private Vector hi;
    private Vector vi;

    private boolean changePrintArea; //是否修改打印区域
    private int  minRow;
    private int  maxRow;
    private int  minCol;
    private int  maxCol;    //打印相关属性
    private boolean  borderDrag;
    private PageSettings ri;
    private float reportScale;
    private String reportArea;

    public PageBreakEdit(Workbook book, int sheet_id){
        this(book.getBookName(),book.getSheet(sheet_id),false);
    }

    public PageBreakEdit(Workbook book, boolean isPrint){
        this(book.getBookName(),book.getSheet(),isPrint);
    }

    /**
     * Each vector is copied with new Vector, so later changes to the sheet's own lists leave the
     * snapshot as it was; the print fields are filled only when isPrint is true.
     */
    private PageBreakEdit(String bookName, SheetView table,boolean isPrint){
        this.bookName = bookName;
        this.sheetID = table.getSheetIndex();
        hor = table.getHyperlinks()==null?null:new Vector(table.getHyperlinks());
        ver = table.getComments()==null?null:new Vector(table.getComments());
        hi = table.getPictures()==null?null:new Vector(table.getPictures());
        vi = table.getCharts()==null?null:new Vector(table.getCharts());
        changePrintArea = isPrint;
        if(changePrintArea) {
            minRow = table.getSplitRow();
            maxRow = table.getSplitColumn();
            minCol = table.getFreezeRow();
            maxCol = table.getFreezeColumn();
            borderDrag = table.isPrintable();
            ri = table.getCellContext();
            // The paper source is kept as a fraction of 100, e.g. 85 becomes 0.85 and is written
            // back as (int)(0.85 * 100) = 85.
            reportScale = ri.getPaperSource() / 100.f;
            reportArea = ri.getPaperName();
        }
    }

    private void undoOrRedo() {
        Workbook book = DocumentRegistry.getBook(bookName).getWorkBook();
        SheetView table = book.getSheet(sheetID);
        if(changePrintArea) {
            // The PageSettings object captured at construction is swapped in place: its current
            // source and name are saved, the stored ones are written, then the saved ones are
            // kept.
            if(ri != null) {
                float  reportS = ri.getPaperSource()/100.f;
                String reportA = ri.getPaperName();
                ri.setPaperSource((int) (reportScale * 100));
                ri.setPaperName(reportArea);
                reportScale = reportS;
                reportArea = reportA;
            }
            int row = table.getSplitRow();
            int col = table.getSplitColumn();
            int minR = table.getFreezeRow();
            int minC = table.getFreezeColumn();
            // The values read from getSplitRow, getSplitColumn, getFreezeRow and getFreezeColumn
            // are written through setFreezeRow, setZoomX, setHeaderIndex and setFontSize, in that
            // order.
            table.setFreezeRow(minRow);
            table.setZoomX(maxRow);
            table.setHeaderIndex(minCol);
            table.setFontSize(maxCol);
            minRow = row;
            maxRow= col;
            minCol= minR;
            maxCol = minC;
            boolean d = table.isPrintable();
            table.setFlagThirtyFive(borderDrag); // choice: isPrintable reads key 201/35, setFlagThirtyFive writes it (the other swaps here pair 36-39)
            borderDrag = d;
        }
        // Fresh copies of the live vectors are taken before writing, because the next call must
        // restore what the sheet holds now.
        Vector _hor = table.getHyperlinks()==null?null:new Vector(table.getHyperlinks());
        Vector _ver = table.getComments()==null?null:new Vector(table.getComments());
        Vector _hi = table.getPictures()==null?null:new Vector(table.getPictures());
        Vector _vi = table.getCharts()==null?null:new Vector(table.getCharts());
        table.setPrintArea(hi);
        table.setFilterRanges(vi);
        table.setRowBreaks(hor);
        table.setColBreaks(ver);
        hor = _hor;
        ver = _ver;
        hi = _hi;
        vi = _vi;
        table.markChanged(536870912L);
        table.markChanged(16777216L);
    }

    /**
     * Empties and drops the snapshots after the base class clears; the print values are left as
     * they are.
     */
    public void clear() {
        super.clear();
        bookName = null;
        if(hor != null){
            hor.clear();
            hor = null;
        }
        if(ver != null){
            ver.clear();
            ver = null;
        }
        if(hi != null){
            hi.clear();
            hi = null;
        }
        if(vi != null){
            vi.clear();
            vi = null;
        }
        ri = null;
    }

    /**
     * Swaps only when the base class allows the redo; otherwise returns false with the sheet and
     * the snapshot untouched.
     */
    public boolean redo() {
        if(!super.redo()){
            return false;
        }
        undoOrRedo();
        return true;
    }

    public boolean undo() {
        if(!super.undo()){
            return false;
        }
        undoOrRedo();
        return true;
    }
}
