/*
 * Records the values of one view model of a sheet and swaps them back in on undo or redo, so a
 * single snapshot serves both directions. The constructor captures the view's values when the edit
 * is built. Each undo or redo exchanges the snapshot with the live values. When the sheet is the
 * active one of the current table, the zoom is also reapplied and the panes are laid out again and
 * repainted.
 */
package emo.ss.model.undo;

import emo.doors.undo.PasteResult;
import emo.book.model.SheetView;
import emo.main.MainApp;
import emo.ss.model.sheetconfig.ObjectLayout;

public class ChangeViewModelEdit extends PasteResult {
    private Object[] viewData;
    private SheetView sheet;
    private int viewID;

    /**
     * The snapshot is taken here, so the edit must be built before the view model is changed.
     */
    public ChangeViewModelEdit(SheetView sheet, int viewID){
        this.sheet = sheet;
        this.viewID = viewID;
        ObjectLayout view = (ObjectLayout) sheet.getViewModel(viewID);
        viewData = view.collectValues();
    }

    /**
     * 撤销、恢复时，设置viewData的内容、
     * 与view数据交换，把view原有的数据存入viewData，把viewData的数据设置给view
     * 这样保证undo和redo的结果都相同
     */
    private void undoOrRedo(){
        ObjectLayout view = (ObjectLayout) sheet.getViewModel(viewID);
        // The live values are read before setValues overwrites them, so they become the snapshot
        // for the next call.
        Object[] temp = view.collectValues();
        sheet.setValues(viewData,viewID);
        viewData = temp;
        emo.ss.embed.SheetView embed = MainApp.getInstance().getActiveTable();
        // Zoom, layout, repaint and markChanged run only when the edited sheet is the one showing
        // in the active table.
        if (sheet == embed.getActiveSheet()) {
            embed.setShapeZoom(sheet.getViewZoom(viewID));
            embed.relayoutPanes(true, 1, 1); // choice: the zoom passage of setZoomNoUndo: setShapeZoom then relayoutPanes(true, 1, 1)
            embed.invalidate();
            sheet.markChanged(1L << 24);
        }
    }

    @Override
    public void clear() {
        // After clear the edit holds no sheet or data, so undo and redo must not be called on it.
        super.clear();
        sheet = null;
        viewData = null;
    }

    @Override
    public boolean redo() {
        if (!super.redo()){
            return false;
        }
        undoOrRedo();
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()){
            return false;
        }
        undoOrRedo();
        return true;
    }
}
