/*
 * Holds one cell reference for the autosave journal: a sheet index, row and column numbers, and
 * the cell's CellAttribute. setValues fills the fields directly. The setup methods instead read
 * coordinates from a RecordStream and fetch the attribute from a SheetView. write stores the
 * numbers and hands the attribute to ObjectSerializer.instance, and readFrom takes them back in
 * the same order.
 */
package emo.autosave;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import app.doors.DoorsDocument;
import emo.book.model.Sheet;

import java.io.IOException;

class CellRange implements Record {
    protected int endColumn;
    protected int endRow;
    protected int flags;
    protected CellAttribute range;
    protected int sheetIndex;
    protected int startRow;
    /** The first column of the range (1-based as the journal writes it). */
    protected int startColumn;
    
    protected CellRange() {
    }
    
    public void attach(DoorsDocument doc) {
    }
    
    @Override
    public int getSize() {
        return this.endColumn;
    }
    
    @Override // emo.autosave.Record
    public Sheet getStub(DoorsDocument doc) {
        Workbook wb;
        if (doc != null && (wb = doc.getWorkBook()) != null) {
            return wb.getSheet(this.sheetIndex);
        }
        return null;
    }
    
    @Override
    public void write(RecordStream os) throws IOException {
        os.writeChar(this.sheetIndex);
        os.writeChar(this.startRow);
        os.writeChar(this.endColumn);
        ObjectSerializer.instance.write(this.range, os, this);
    }
    
    @Override // emo.autosave.Record
    public void writeExtra(RecordStream os) throws IOException {
        os.writeChar(this.endColumn);
    }
    
    @Override // emo.autosave.Record
    public int getExtraSize() {
        return this.sheetIndex;
    }
    
    @Override // emo.autosave.Record
    public void readExtra(RecordStream os) throws IOException {
        os.writeChar(this.endColumn);
        os.writeChar(this.endRow);
    }
    
    @Override // emo.autosave.Record
    public int getType() {
        return this.startRow;
    }
    
    public Record readFrom(RecordStream is) {
        this.sheetIndex = is.readInt();
        this.startRow = is.readInt();
        this.endColumn = is.readInt();
        this.range = (CellAttribute) ObjectSerializer.instance.read(is, this);
        return this;
    }
    
    public void setValues(int sheet, int startRow, int column, CellAttribute range) {
        this.sheetIndex = sheet;
        this.startRow = startRow;
        this.startColumn = column;
        // Start and end column are both set to column.
        this.endColumn = column;
        this.range = range;
    }
    
    public Record setupRangeSized(RecordStream is, SheetView view, int sheet, int row) {
        this.sheetIndex = sheet;
        // Unlike setupRange, the start row is stored already reduced by one, so getCell uses it
        // unchanged; only the column is reduced for the lookup.
        this.startRow = row - 1;
        this.endColumn = is.readInt();
        this.range = view.getCell(this.startRow, this.endColumn - 1);
        return this;
    }
    
    public Record setupRange(RecordStream is, SheetView view, int sheet) {
        this.sheetIndex = sheet;
        // Both coordinates stay as read in the fields and are reduced by one only for getCell: a
        // stream holding 3 and 5 looks up getCell(2, 4).
        this.startRow = is.readInt();
        this.endColumn = is.readInt();
        this.range = view.getCell(this.startRow - 1, this.endColumn - 1);
        return this;
    }
    
    public Record initRows(RecordStream is, SheetView view, int sheet, int column) {
        this.sheetIndex = sheet;
        // The column argument becomes the start row, and the lookup uses the second value read,
        // endRow, as the column.
        this.startRow = column;
        this.endColumn = is.readInt();
        this.endRow = is.readInt();
        this.range = view.getCell(this.startRow - 1, this.endRow - 1);
        return this;
    }
}
