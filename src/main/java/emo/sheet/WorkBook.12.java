package emo.sheet;

import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.Disposable;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.commonkit.EditUndoHelper;
import emo.fc.para.FileUtil2;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.DocumentStore;
import emo.book.model.Workbook;
import emo.ss.model.sheetconfig.ViewSettings;
import emo.ss.model.TrackChanges;
import emo.ss.model.named.NamedRangeManager;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.paste.CellClipboard;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.cellref.ReferenceHelper;
import emo.style.TextStyle;
import java.util.Vector;

public class WorkBook extends BaseSheetModel implements Disposable, Workbook, Runnable {

    public TableCursor libSet;
    private DoorsDocument parent;

    public void setVerticalBarFlag(boolean flag) {
        setVerticalBarFlag(flag,-1);
    }

    public void setVerticalBarFlag(boolean flag, int sheetIndex) {
        ViewSettings viewModel = getBookViewModel(sheetIndex);
        if (viewModel != null) {
            viewModel.setVisible(flag);
        }
        // The sheet is marked dirty even when no view settings exist for that index.
        getSheet().markDirty(134217728L);
    }

    public Edit setZoomPercent(SheetView sheet, float val, int type) {
        return sheet.setZoom(val,type,260);
    }

    public void showHistorySheet() {
        TrackChanges.buildTrackSheet(this);
    }


    /**
     * 重算整个工作簿的公式
     * @param model WorkBook
     */
    public void totalRecalculation(Workbook model) {
        FormulaRecalc.recalcAllBook(model);
    }

    public String transCellAddress1(String s) {
        return ReferenceHelper.normalizeReference(this, s);
    }

    @Override
    public StringBuffer transSSCellToString(Object cell, TextStyle style) {
        return CellClipboard.toDisplayText(cell, style);
    }

    /**
     * 取消保护工作簿
     */
    @Override
    public boolean unProtectedBook(String pw) {
        // Legacy protection keeps an integer password hash in info[1]; when it is positive, every
        // path returns here and the salted digest below is never consulted.
        int info[] = (int[]) getDoorsUnit(0, 1, 11);
        if (info!=null && info[1]>0) {
            int pwd = info[1];
            if(pwd > 0) {
                // A direct hash match unprotects without removing the stored password; only a
                // match through checkPassword removes it.
                if(FileUtil2.gbkHash(pw) - pwd == 0)
                    return true;
                else if (getMainSave().checkPassword(pw, info[1])) {
                    getMainSave().removePassword(info[1]);
                    return true;
                } else
                    return false;
            }
        }
        Object obj = getDoorsUnit(0, 1, 16);
        String salt = null, dig = null;
        int iter = -1;
        if (obj instanceof String[]) {
            String[] olds = (String[]) obj;
            salt = olds[0];
            dig = olds[1];
            iter = Integer.parseInt(olds[2]);
        }
        if (salt != null && dig != null && iter > 0) {
            // A null or empty password never unlocks a digest-protected book.
            if (pw != null && pw.length()!=0) {
                if(FileUtil2.verifyDigest(pw, salt, dig, iter)) {
                    // Clearing the stored digest is what leaves the book unprotected.
                    setDoorsUnit(0, 1, 16, null);
                    return true;
                }
            }
            return false;
        }
        // With no stored protection of either kind this also reports false.
        return false;
    }

    @Override
    public boolean unmergeCells( Vector vRanges, boolean strictSelection) {
        // The recalc flag stays off while ranges are unmerged and is restored in finally, so early
        // returns and exceptions leave it as found.
        boolean isRecalc = getResetFlag();
        resetFlag(false);
        try {
            SheetView[] sheets = getSelectSheets();
            if (sheets == null)
                return false;

            String indices = "";

            CompoundEdit edit = new CompoundEdit();
            for (int i = 0; i < sheets.length; i++) {
                SheetView sheet = sheets[i];
                int size = vRanges.size();
                for (int j = 0; j < size; j++) {
                    CellRange range = (CellRange) vRanges.elementAt(j);
                    int stR = range.getStartRow();
                    int stC = range.getStartColumn();
                    int endR = range.getEndRow(), endC = range.getEndColumn();
                    edit.addEdit(sheet.unmergeCells(stR, stC, endR, endC, strictSelection));
                    FormulaRecalc.recalcSheetRange(this, sheet, stR, stC, endR, endC);
                    // Adds one character per sheet and range pair, so a sheet ID repeats once for
                    // each range.
                    indices += (char) sheet.getSheetID();
                }
            }
            // The compound edit is closed before testing emptiness; an empty edit records no undo
            // step and returns false.
            edit.end();
            if (edit.isEmpty())
                return false;
            EditUndoHelper.recordBookSheetEdit(edit, "取消单元格合并", parent.getDocumentId(), indices);
            AutoShapeDefaults.reset();
        } finally {
            resetFlag(isRecalc);
        }
        return true;
    }

    @Override
    public boolean validateName(boolean isActiveCellAsBase) {
        Vector<DocumentStore> vNames = getNamedVector();
        // A missing or empty name list counts as valid.
        if (vNames == null) {
            return true;
        }
        int count = vNames.size();
        if (count == 0) {
            return true;
        }
        for (int i = 0; i < count; i++) {
            DocumentStore doorsDsaElement = vNames.get(i);
            if (doorsDsaElement == null) {
                continue;
            }
            SheetView sheet = getSheet(doorsDsaElement.getCount());
            String name = NamedRangeManager.validateReference(this,sheet, doorsDsaElement.getName(), isActiveCellAsBase);
            // Stops at the first name that fails validation; names already processed stay
            // rewritten.
            if (name == null)
                return false;
            ((StyleAttrCache)libSet).putName(doorsDsaElement.getName(), name);
            // The cache entry was keyed by the old name above, so the element is renamed only
            // afterwards.
            doorsDsaElement.setName(name);
        }
        return ((StyleAttrCache)libSet).resolveNames(isActiveCellAsBase);
    }

}
