/*
 * Undo record for the position and size of an embedded table on a sheet, and for the frame of the
 * table's editable object when that object sits in a container. The constructor stores the start
 * row, start column and row and column counts it is given, plus a copy of the object's bounds.
 * Undo and redo run the same swap: they write the stored values into the sheet's view model and
 * the table, then keep the values they replaced, so alternating calls toggle between the two
 * states. If the table has no sheet, the constructor stops early and stores nothing more.
 */
package emo.ss.model.undo;

import android.view.View;

import emo.doors.undo.PasteResult;
import com.android.a.a.d.p;
import emo.book.model.SheetObject;
import emo.book.model.SheetView;
import emo.book.model.Sheet;
import emo.editor.control.EditableObject;

public class EmbedTableEdit extends PasteResult {
    private SheetObject table;
    private Sheet sheet;
    private EditableObject solid;
    /**
     * This is a clone of the bounds, so later frame changes do not alter it. It stays null when
     * the object or its container is absent.
     */
    private p.b solidRect;
    private int sheetID;
    private View view;
    private int oldStartRow;
    private int oldStartColumn;
    private int oldRowCount;
    private int oldColumnCount;
    /**
     * The start row, start column and counts passed in are the state that the first undo puts
     * back.
     */
    public EmbedTableEdit(SheetObject so, View view, int startRow, int startColumn, int rowCount, int columnCount){
        this.table = so;
        this.view = view;
        sheet = so.getSheet();
        if(sheet == null)
            return;
        solid = (EditableObject) so.getSolidObject();
        if(solid != null && solid.getContainer() != null)
            solidRect = (p.b) solid.getBounds().clone();
        sheetID = sheet.getSheetID();
        oldStartRow = startRow;
        oldStartColumn = startColumn;
        oldRowCount = rowCount;
        oldColumnCount = columnCount;
    }

    @Override
    public void clear() {
        table = null;
        view = null;
        sheet = null;
        solid = null;
        solidRect = null;
    }

    /**
     * Before any swap this returns the count given to the constructor; after each swap it returns
     * the count the table had before that swap.
     */
    public int getOldColumnCount(){
        return oldColumnCount;
    }

    public int getOldRowCount(){
        return oldRowCount;
    }

    @Override
    public boolean redo() {
        if (!super.redo()){
            return false;
        }
        // Swap the stored position and size with the current ones
        int r = sheet.getViewModel(sheetID).getChildFirst(0);
        int c = sheet.getViewModel(sheetID).getChildSecond(0);
        int rowC = table.getRowCount();
        int columnC = table.getColumnCount();
        // The current values are all read before any write, so they can be stored once the writes
        // are done.
        sheet.getViewModel(sheetID).setChildWidth(0, oldStartRow);
        sheet.getViewModel(sheetID).setChildValue(0, oldStartColumn);
        table.setRowCount(oldRowCount);
        table.setColumnCount(oldColumnCount);
        oldStartRow = r;
        oldStartColumn = c;
        oldRowCount = rowC;
        oldColumnCount = columnC;
        if(solid != null && solid.getContainer() != null && solidRect != null) {
            p.b temp = (p.b) solid.getBounds().clone();
            // Notifying is switched off around setFrame and back on afterwards. The view is then
            // invalidated so the new frame is drawn.
            solid.setNotifying(false);
            solid.setFrame(solidRect.a, solidRect.b, solidRect.c, solidRect.d);
            solid.setNotifying(true);
            solidRect = temp;
            view.invalidate();
        }
        return true;
    }

    @Override
    public boolean undo() {
        // The body matches redo, because the swap is its own inverse.
        if (!super.undo()){
            return false;
        }
        // Swap the stored position and size with the current ones
        int r = sheet.getViewModel(sheetID).getChildFirst(0);
        int c = sheet.getViewModel(sheetID).getChildSecond(0);
        int rowC = table.getRowCount();
        int columnC = table.getColumnCount();
        sheet.getViewModel(sheetID).setChildWidth(0, oldStartRow);
        sheet.getViewModel(sheetID).setChildValue(0, oldStartColumn);
        table.setRowCount(oldRowCount);
        table.setColumnCount(oldColumnCount);
        oldStartRow = r;
        oldStartColumn = c;
        oldRowCount = rowC;
        oldColumnCount = columnC;
        if(solid != null && solid.getContainer() != null && solidRect != null) {
            p.b temp = (p.b) solid.getBounds().clone();
            solid.setNotifying(false);
            solid.setFrame(solidRect.a, solidRect.b, solidRect.c, solidRect.d);
            solid.setNotifying(true);
            solidRect = temp;
            view.invalidate();
        }
        return true;
    }
}
