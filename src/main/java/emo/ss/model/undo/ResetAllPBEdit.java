/*
 * Saves a sheet's mirrored flag, its paper source, and copies of the vectors from getPictures and
 * getCharts. On each undo or redo it writes these back and keeps what was live, so one swap serves
 * both directions.
 */
package emo.ss.model.undo;

import emo.commonkit.CellTextUtil;
import emo.doors.undo.PasteResult;
import emo.book.model.SheetView;
import emo.ole.convert.PageSettings;
import emo.ss.model.named.PageBreakHelper;

import java.util.Vector;

public class ResetAllPBEdit extends PasteResult {
    private SheetView sheet;
    private boolean zoommode;
    private int zoomper;
    private Vector<Integer> hInsert;
    private Vector<Integer> vInsert;
    private PageBreakHelper pb;

    public ResetAllPBEdit(SheetView t){
        sheet = t;
        PageSettings pi = sheet.getCellContext();
        zoommode = pi.isMirrored();
        zoomper = pi.getPaperSource();
        hInsert = (Vector<Integer>)CellTextUtil.deepClone(sheet.getPictures());
        vInsert = (Vector<Integer>)CellTextUtil.deepClone(sheet.getCharts());
    }

    private void undoOrRedo(){
        PageSettings pi = sheet.getCellContext();
        boolean z = pi.isMirrored();
        int zper = pi.getPaperSource();
        // The live vectors are kept by reference, not copied, and they become the values the next
        // call restores.
        Vector<Integer> h = sheet.getPictures();
        Vector<Integer> v = sheet.getCharts();
        pi.setMirrored(zoommode);
        pi.setPaperSource(zoomper);
        // Data saved from getCharts goes back through setFilterRanges, and data from getPictures
        // through setPrintArea.
        sheet.setFilterRanges(vInsert);
        sheet.setPrintArea(hInsert);
        sheet.markChanged(536870912L);
        zoommode = z;
        zoomper = zper;
        vInsert = v;
        hInsert = h;
    }

    /**
     * Drops the references only; the vectors are not emptied.
     */
    public void clear() {
        super.clear();
        sheet = null;
        hInsert =null;
        vInsert =null;
        pb = null;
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
