/*
 * Keeps a deep copy of each sheet's style arrays, keyed by sheet index, so a workbook-wide style
 * change can be undone and redone. undoOrRedo copies the current arrays, applies the stored ones
 * to each sheet and keeps the copies, so each call reverses the last one.
 */
package emo.ss.model.undo;

import emo.commonkit.CellTextUtil;
import app.doors.DocumentRegistry;
import emo.doors.undo.PasteResult;
import emo.book.model.DocumentStore;
import emo.book.model.SheetView;
import emo.book.model.Workbook;

import java.util.HashMap;
import java.util.Vector;

public class ProtectedRangeEdit extends PasteResult{

    private int bookID;
    private HashMap<Integer,DocumentStore[]> rangeNameMap; //按工作表索引保存的区域数据

    public ProtectedRangeEdit(Workbook book) {
        bookID = book.getBookID();
        rangeNameMap = new HashMap<>();
        Vector<SheetView> sheetViewVector = book.getSheetVector();
        for(int i = 0, size = sheetViewVector.size(); i < size; i++) {
            SheetView sheet = sheetViewVector.get(i);
            // Deep copies keep the snapshot apart from arrays the sheet may change later.
            rangeNameMap.put(sheet.getSheetIndex(), (DocumentStore[])
                    CellTextUtil.deepClone((Object) ((SheetView)sheet).getStyles()));
        }
    }

    private void undoOrRedo() {
        // The workbook is found again by id on each call and is not held by the edit.
        Workbook book = DocumentRegistry.findBinderById(bookID).getWorkBook();
        HashMap map = new HashMap();
        Vector<SheetView> sheetViewVector = book.getSheetVector();
        for(int i=0, size=sheetViewVector.size(); i<size; i++){
            SheetView sheet = sheetViewVector.get(i);
            map.put(sheet.getSheetIndex(), (DocumentStore[]) CellTextUtil.deepClone((Object) ((SheetView)sheet).getStyles()));
            ((SheetView)sheet).applyStyles(rangeNameMap.get(sheet.getSheetIndex()));
        }
        // The whole map is replaced after the loop, so it holds entries only for sheets that exist
        // now.
        rangeNameMap = map;
    }

    public void clear() {
        super.clear();
        if(rangeNameMap != null){
            rangeNameMap.clear();
            rangeNameMap = null;
        }
    }

    public boolean redo(){
        if(!super.redo()){
            return false;
        }
        undoOrRedo();
        return true;
    }

    public boolean undo(){
        if(!super.undo()){
            return false;
        }
        undoOrRedo();
        return true;
    }
}
