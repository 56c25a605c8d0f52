package emo.sheet;

import emo.api.content.ContentHolder;
import emo.book.model.Attributable;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.ViewState;
import emo.book.model.Workbook;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.chart.attr.ChartObject;
import emo.commonkit.BookUndoManager;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.media.MediaObject;
import app.doors.Disposable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.main.MainApp;
import emo.resource.measure.ChangeHistoryStrings;
import emo.ss.beans.outline.OutlineControl;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.link.LinkUtils;
import emo.ss.model.SheetRangeUtil;
import emo.ss.model.TrackChanges;
import emo.ss.model.format.ExternalRefTable;
import emo.ss.model.paste.CellClipboard;
import emo.ss.model.sheetconfig.ViewSettings;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss1.attr.SheetRangeHelper;
import emo.style.PictureObject;
import emo.style.TextStyle;
import emo.system.MessageDialog;
import emo.system.SheetObjectUtils;
import java.util.Vector;

public class WorkBook extends BaseSheetModel implements Disposable, Workbook, Runnable {
    public int bookAttrIndex;
    private boolean cancelOpen;
    private boolean isCellPrecision;
    private Attributable ctrlY;
    private Object ctrlY_Obj;
    private int lastTimeActiveViewID;
    private int protectMustSave;
    private DoorsDocument parent;
    private DoorsRecord doorsSheet;
    private short bookFlagMask;
    private Vector<SheetView> sheetVec;
    private IntHashtable2 ftSheetVec;
    private Vector<SheetView> tableSheetVec;
    private SheetView actSheet;
    public TextStyle defAttr;
    public TableCursor libSet;

    private int activeViewID;
    private ViewSettings[] bookViewModel;

    private ExternalRefTable edm;
    /**
     * Acts only while the history flag is set, removes just the first sheet whose name equals
     * ChangeHistoryStrings.history, and clears the flag, so a repeated call returns at once.
     */
    @Override
    public void removeHistorySheet() {
        if (!isHistoryFlag()) {
            return;
        }
        int tmpSize = sheetVec.size();
        int tmpIndex;
        SheetView tmpSheet;
        for (int i = 0; i < tmpSize; i++) {
            tmpSheet = sheetVec.get(i);
            if (tmpSheet.getName().equals(ChangeHistoryStrings.history)) {
                deleteSheets(new SheetView[]{tmpSheet});
                if (CellTextUtil.getSpecialIdType(getSheet().getIndex()) == 0) {
                    tmpIndex = getAnchorIndex();
                    // Keeps the anchor on the same sheet after the removal. If the anchor was the
                    // removed sheet it falls back to 0, and if a sheet before it was removed it
                    // shifts down one. For example, anchor 3 with sheet 1 removed becomes 2.
                    if (i == tmpIndex) {
                        tmpIndex = 0;
                    } else {
                        tmpIndex = i < tmpIndex ? (tmpIndex - 1) : tmpIndex;
                    }
                    setAnchorSheet(getActiveViewID(), tmpIndex);

                    changeBookViewSheetID(new int[]{tmpSheet.getIndex()}, getActiveSheetID());
                    setSelectSheetsIndex(new int[]{tmpIndex});
                } else {
                    // When the active sheet is not of special type 0, views that pointed at the
                    // removed sheet are sent to the first sheet instead of the active one.
                    changeBookViewSheetID(new int[]{tmpSheet.getIndex()}, sheetVec.get(0).getIndex());
                }


                fireChangeSheet(4, getActiveViewID());
                tmpSheet.dispose();
                setHistoryFlag(false);
                // The loop ends here because the sheet list has just been changed and tmpSize is
                // no longer current.
                break;
            }
        }
    }
    public void removeSheet(int sheet_index) {
        removeSheet(sheet_index, true);
    }
    /**
     * Only special types 20 and 10 are handled; a sheet of any other type, or an unknown index, is
     * left untouched.
     */
    @Override
    public void removeSheet(int sheet_index, boolean viewIDChange) {
        SheetView sheet = getSheet(sheet_index);
        if (sheet == null) {
            return;
        }

        byte s_type = CellTextUtil.getSpecialIdType(sheet_index);
        if (s_type == 20) {
            if (ftSheetVec != null) {
                ftSheetVec.remove(sheet_index);
            }
            sheet.dispose();
        } else if (s_type == 10) {
            if (tableSheetVec != null) {
                EditUndoHelper.getUndoManager().removeEditsByFlag(getBookName(), sheet_index);
                removeBookViewModel(sheet_index);
                if (viewIDChange) {
                    // The sheet index is compared with a view id. If the removed one was the last
                    // active view, the newest remaining view model takes over, or 0 when none
                    // remain.
                    if (sheet_index == lastTimeActiveViewID) {
                        if (bookViewModel.length - 1 < 0) {
                            activeViewID = 0;
                        } else {
                            activeViewID = bookViewModel[bookViewModel.length - 1].getEntryKey();
                        }
                    } else {
                        activeViewID = lastTimeActiveViewID;
                    }
                }
                // The sheet's position is read here, before it leaves tableSheetVec below, so the
                // view indexes are shifted against the old order.
                SheetRangeHelper.updateViewSheetIndex(this, bookViewModel, null, getSheetIndex(sheet), sheet_index, 1);
                Vector<SheetView> removing = new Vector<>();
                removing.add(sheet);
                disposeDependencyTree(removing, false);
                tableSheetVec.remove(sheet);
            }
        }
    }
    @Override
    public boolean removeSheet() {
        return removeSheet(null);
    }
    @Override
    public boolean removeSheet(int flags, int[] ids) {
        if (!deleteSheets(ids)) {
            return false;
        }
        return true;
    }
    /**
     * At least one sheet must stay. Removal is refused when every sheet, or every visible sheet,
     * is selected. A null array means the current selection, and a declined confirmation returns
     * false without marking the book changed.
     */
    public boolean removeSheet(int[] SheetArray) {
        if (sheetVec.size() == getSelectSheetsIndex().length) {
            MessageDialog.showOnUiThread("w10149");
            return false;
        }

        if (allVisiableSelected()) {
            MessageDialog.showOnUiThread("w10149");
            return false;
        }

        if (SheetArray == null) {
            SheetArray = getSelectID();
        }

        if (!sureRemoveSheet()) {
            return false;
        }
        mustSave(true);
        return removeSheet(getSheet().getIndex(), SheetArray);
    }

    public SheetView renameSheet(SheetView model) {
        String name = model.getName();
        MainApp.getInstance().getMainControl().getNavigation();
        String sheetName = SheetObjectUtils.makeUniqueName(getParent(), 0, name, model);
        if (name != sheetName) {
            model.setName(sheetName);
        }
        registerSheetNameID(model);
        return model;
    }

    public void replaceRangeName(String n, String c) {
        ((StyleAttrCache) libSet).putName(n, c);
    }
    /**
     * Recalculation runs last so that formulas see the restored attributes, names, view models and
     * all three sheet collections. External data is built only when it is absent.
     */
    @Override
    public void resetData() {
        recoverBookAttr();
        if (edm == null) {
            initExternData();
        }
        recoverName();
        recoverBookViewModel();
        sheetResetData(sheetVec);
        sheetResetData(tableSheetVec);
        sheetResetData(getFTSheetVector());
        SheetTransfer.restoreBookState(this);
        FormulaRecalc.recalcOpen(this, false);
    }
    @Override
    public void resetFlag(boolean f) {
        resetFlag = f;
        fireSSChanged();
    }
    public void resetIElementAttr(Paragraph[] pars, Document2 macro, ContentHolder move) {
        CellClipboard.restoreAttrLinks(pars, macro, move);
    }
    /**
     * Flag bits are cleared only when the parent document is protected. Bit 1 clears 0x120, bit 4
     * clears 0x100 only when bit 1 is absent, and bit 0x10 clears 0x40 on its own. For example,
     * saveFlag 0x11 clears 0x120 and 0x40.
     */
    @Override
    public synchronized void resetMustSave(int saveFlag) {
        protectMustSave = 0;
        if (parent != null && parent.isProtected()) {
            if ((saveFlag & 1) != 0) {
                bookFlagMask &= ~0x120;
            } else if ((saveFlag & 4) != 0) {
                bookFlagMask &= ~0x100;
            }

            if ((saveFlag & 0x10) != 0) {
                bookFlagMask &= ~0x40;
            }
        }
    }
    @Override
    public void resetNeedSave() {

    }
    public void resetSheetName(Object xml) {
        if (xml instanceof String) {
            String str = (String) xml;
            if (str.length() > 0) {
                int index;
                // each line holds the sheet id as its first char, then the name
                while (str.length() > 0) {
                    index = str.indexOf("\n");
                    // An empty line, or a last line with no trailing newline, ends parsing, so
                    // that text is ignored. For "AName\n", the sheet with id 'A' (65) is renamed
                    // to "Name".
                    if (index <= 0) {
                        break;
                    }
                    String c = str.substring(0, index);
                    SheetView tmpSheet = getSheet(c.charAt(0));
                    if (tmpSheet != null) {
                        tmpSheet.setName(c.substring(1, index));
                    }
                    str = str.substring(index + 1, str.length());
                }
            }
        }
    }
    @Override
    public void resetShowFlag() {

    }
    public void restoreAllHeadColor() {
        TrackChanges.unstyleTracks(this);
    }
    public boolean restoreCell(ViewState tid) {
        return TrackChanges.applyTrackValue(this, tid);
    }
    public boolean restoreRange(ViewState tid) {
        return TrackChanges.moveTrackRange(this, tid);
    }
    public boolean restoreSheet(ViewState tid) {
        return TrackChanges.swapTrackSheets(this, tid);
    }
    /**
     * A zero flag word fires nothing. The event is cleared only after listeners have seen it, so
     * the next run starts empty.
     */
    @Override
    public void run() {
        processEvetns();
        long flag = event.getFlags();
        if (flag == 0) {
            return;
        }

        // Bits 0x10 and 0x20 both invalidate cached chart images before the transfer state is
        // reset.
        if ((0x10L & flag) != 0L || (flag & 0x20L) != 0L) {
            SheetTransfer.clearChartCache();
        }
        SheetTransfer.reset();
        fireTableChanged(event);
        event.clear();
    }
    @Override
    public void saveData() {
        if (!parent.isEditing()) {
            saveViewModel();
        }
        fireSave();
    }
    @Override
    public void setActiveSheet(int index) {
        SheetView oldSheet = actSheet;
        SheetView s = getSheet(index);
        if (!setActiveSheet(getActiveViewID(), s)) {
            return;
        }
        // Active states change only when the active sheet really changed: the old sheet gets 2 and
        // the new one gets 1.
        if (oldSheet != actSheet) {
            oldSheet.setActiveState(2);
            actSheet.setActiveState(1);
        }
    }
    @Override
    public void setActiveViewID(int id) {
        // Returning early keeps lastTimeActiveViewID on the previous distinct view, which
        // removeSheet relies on when it restores a view.
        if (activeViewID == id) {
            return;
        }
        lastTimeActiveViewID = activeViewID;
        activeViewID = id;
        setDoorsUnit(0, 1, 8, id);

        ViewSettings model = getActiveBookViewModel();
        if (model != null) {
            SheetView activeSheet = getSheet(model.getLevel());
            actSheet = activeSheet;
        }
    }
    public void setAnchorSheet(int index) {
        int viewID = getActiveViewID();
        setAnchorSheet(viewID, index);
    }
    @Override
    public void setAnchorSheet(int viewID, int index) {
        SheetView sheet;
        // An out-of-range index scans from the last sheet back and stops at the first sheet whose
        // isSelectable() is false. If none matches, the scan ends on sheet 0. An empty list leaves
        // the anchor unchanged.
        if (index < 0 || index >= sheetVec.size()) {
            int size = sheetVec.size();
            sheet = null;
            while (size > 0) {
                sheet = sheetVec.get(--size);
                if (sheet != null && !sheet.isSelectable()) {
                    break;
                }
            }
        } else {
            sheet = sheetVec.get(index);
        }
        if (sheet != null) {
            setActiveSheet(viewID, sheet);
        }
    }
    public void setApplicationChart(int index, ChartObject chart) {
        SheetView sheet = getSheet(index);
        sheet.addChart(chart);
    }
    @Override
    public void setBookAttr(TextStyle a) {
        setBookAttr(a, null);
    }
    @Override
    public void setBookAttr(TextStyle a, CompoundEdit e) {
        defAttr = a;
        this.bookAttrIndex = libSet.indexOf(defAttr);
        setDoorsUnit(0, 1, 2, bookAttrIndex);

        // The reset flag is switched off while the sheets are rewritten and is restored in
        // finally, even if a step throws.
        boolean oldFlag = getResetFlag();
        resetFlag(false);
        try {
            ((StyleAttrCache) libSet).clearAltAttrs();
            if (defAttr.isNormalDisplay() || defAttr.needsBreak()) {
                ((StyleAttrCache) libSet).clearCells();
                calculateDefaultWH();
                int count = sheetVec == null ? 0 :sheetVec.size();
                for (int i = 0; i < count; i++) {
                    // The edit covers rows 0 to 1048575, that is 1048576 rows, on every sheet.
                    // Flag 4 is passed, and the edit is kept, only when a compound edit was
                    // supplied.
                    Edit edit = sheetVec.get(i).createRowEdit(0, 1048575, e != null ? 4 : 0);
                    if (e != null) {
                        e.addEdit(edit);
                    }
                }
            }
            fireEvents(1L);
            if (a.hasFrame) {
                SheetTransfer.clearChartCache();
            }
            mustSave();
        } finally {
            resetFlag(oldFlag);
        }
    }
    /**
     * A model with a known entry key replaces the old one but keeps the old row. An unknown key is
     * not added; only the current sheet's flags are set.
     */
    public void setBookViewModel(ViewSettings viewModel) {
        for (int i = bookViewModel.length - 1; i >= 0; i--) {
            if (bookViewModel[i].getEntryKey() == viewModel.getEntryKey()) {
                viewModel.setRow(bookViewModel[i].getRow());
                bookViewModel[i] = viewModel;
                return;
            }
        }

        SheetView view = getSheet();
        if (view != null) {
            view.setFlags(285212672L);
        }
    }
    public void setCancelOpen(boolean cancelOpen) {
        this.cancelOpen = cancelOpen;
    }
    public void setCellPrecision(boolean isCellPrecision) {
        this.isCellPrecision = isCellPrecision;
    }
    public void setCellValue(int index, int row, int col, Object value, int exeFlag) {
        setCellValue(index, row, col, value, exeFlag, null);
    }
    public void setCellValue(int index, int row, int col, Object value, int exeFlag, String name) {
        setCellValue(new SheetView[]{getSheet(index)}, row, col, value, name, exeFlag);
    }
    public void setCellValue(SheetView s, int row, int col, Object v) {
        TrackChanges.setCellTracked(s, row, col, v);
    }
    /**
     * The description comes from the value's type, and a non-null name overrides it. A null value
     * is described as the text "null".
     */
    public void setCellValue(SheetView[] ss, int row, int col, Object v, String name, int exeFlag) {
        if (ss == null) {
            return;
        }
        String describe = null;
        if (v instanceof MediaObject) {
            describe = BookUndoManager.describeCellEdit(describe, row, col, 2);
        } else if (v instanceof PictureObject) {
            describe = BookUndoManager.describeCellEdit(null, row, col, 1);
        } else {
            describe = v + "";
            describe = BookUndoManager.describeCellEdit(describe, row, col, 3);
        }
        if (name != null) {
            describe = name;
        }
        boolean flag = getResetFlag();
        resetFlag(false);
        CompoundEdit e = new CompoundEdit();
        Edit edit;
        Object obj;
        for (int i = ss.length - 1; i >= 0; i--) {
            // Each sheet gets its own clone of a picture or chart, so no two sheets share one
            // object.
            if (v instanceof PictureObject) {
                PictureObject m = (PictureObject) v;
                obj = m.clone(m.getSourceId(), -1, ss[i], -1, 0);
            } else if (v instanceof ChartObject) {
                ChartObject chart = (ChartObject) v;
                obj = chart.clone(chart.getRowIndex(), chart.getColumnIndex(), ss[i].getSheetId(), -1, 0);
            } else {
                obj = v;
            }

            // For each sheet the cell is prepared, written with exeFlag plus bit 4, recalculated
            // as a one-cell range, and then its row is re-measured. All of it goes into one undo
            // step.
            ss[i].prepareCell(row, col);
            edit = ss[i].createCellEdit(row, col, 1, 1, obj, exeFlag | 4);
            e.addEdit(edit);
            FormulaRecalc.recalcSheetRange(this, ss[i], row, col, row, col);
            edit = ss[i].createRowEdit(row, row, exeFlag);
            e.addEdit(edit);
        }
        resetFlag(flag);
        e.end();
        EditUndoHelper.recordEdit(e, this, describe);
    }
    /**
     * Hiding requires canModifyRanges to pass, while showing skips that check. Without flag bit 4
     * the changes are still applied, but null is returned and nothing can be undone.
     */
    public Edit setColumnHide(SheetView[] ss, Vector v, boolean hide, int flag) {
        if (ss == null || v == null
                || hide && !SheetRangeHelper.canModifyRanges(ss, v, false)) {
            return null;
        }
        boolean old = getResetFlag();
        resetFlag(false);
        try {
            CompoundEdit h = (flag & 4) != 0 ? new CompoundEdit() : null;
            Edit edit1, edit2;
            String name = "";
            for (int i = 0; i < ss.length; i++) {
                SheetView sheet = ss[i];
                name += (char) sheet.getIndex();
                ((AutoShapeManager) sheet.getShapeManager()).getShapeState().beginEdit(null);
                edit1 = sheet.createColumnHideEdit(v, hide, flag);
                if (h != null) {
                    h.addEdit(edit1);
                }
                edit2 = ((AutoShapeManager) sheet.getShapeManager()).getShapeState().endEdit();
                if (h != null) {
                    h.addEdit(edit2);
                }
            }
            if (h != null) {
                h.end();
            }
            mustSave();
            return h;
        } finally {
            resetFlag(old);
        }
    }
    @Override
    public void setColumnHide(Vector v, boolean hide) {
        if (v == null) {
            v = getSelectVector();
        }
        Edit edit = setColumnHide(getSelectSheets(), v, hide, 4);
        String name = hide ? "\u8bbe\u7f6e\u5217\u9690\u85cf" : "\u53d6\u6d88\u5217\u9690\u85cf";
        EditUndoHelper.recordEdit(edit, this, name);
        // The operation code 7 and the hide flag are stored so the action can be repeated.
        setECtrlY(this, new Object[]{Integer.valueOf(7), Boolean.valueOf(hide)});
    }
    @Override
    public Edit setColumnHide1(Vector v, boolean hide) {
        if (v == null) {
            return null;
        }
        boolean old = getResetFlag();
        resetFlag(false);
        try {
            Edit edit;
            CompoundEdit en = new CompoundEdit();
            SheetView tmpSheet;

            int[] selids = getSelectSheetsIndex();
            for (int i = 0; i < selids.length; i++) {
                tmpSheet = getSheetFromIndex(selids[i]);
                ((AutoShapeManager) tmpSheet.getShapeManager()).getShapeState().beginEdit(null);
                edit = tmpSheet.setColumnHidden(v, hide);
                en.addEdit(edit);
                edit = ((AutoShapeManager) tmpSheet.getShapeManager()).getShapeState().endEdit(v, false);
                en.addEdit(edit);
            }
            en.end();
            mustSave();
            return en;
        } finally {
            resetFlag(old);
        }
    }
    @Override
    public void setColumnLevel(int level, int index) {
        OutlineControl.applyLevel(level, index);
    }
    @Override
    public void setColumnWidth(int width, int index, boolean show) {
        setColumnWidth(getSelectSheetsIndex(), width, index, show);
    }
    /**
     * Worked example of the conversion: width 64, char width 8 and font width and height both 1
     * give 64 / (8 * 1) = 8 characters. The smaller font dimension is used.
     */
    @Override
    public Edit setColumnWidth1(Vector v, int width, boolean flag) {
        boolean oldflag = getResetFlag();
        resetFlag(false);
        try {
            Edit edit;
            CompoundEdit en = new CompoundEdit();
            SheetView tmpSheet;
            int[] selids = getSelectSheetsIndex();
            for (int i = 0; i < selids.length; i++) {
                tmpSheet = getSheetFromIndex(selids[i]);
                ((AutoShapeManager) tmpSheet.getShapeManager()).getShapeState().beginEdit(null);
                // convert the pixel width into a width in characters
                int charSize = Math.round(width / (tmpSheet.getCharWidth()
                        * Math.min(tmpSheet.getFontWidth(), tmpSheet.getFontHeight())));
                edit = tmpSheet.setColumnWidthEdit(v, charSize, flag, 261);
                en.addEdit(edit);
                edit = ((AutoShapeManager) tmpSheet.getShapeManager()).getShapeState().endEdit(v, false);
                en.addEdit(edit);
            }
            en.end();
            mustSave();
            return en;
        } finally {
            resetFlag(oldflag);
        }
    }

    @Override
    public void setDataTableRC(boolean isDataTableREC) {
        SheetRangeUtil.setSuspended(isDataTableREC);
    }
    public void setDefaultColumnWidth() {
        boolean flag = getResetFlag();
        resetFlag(false);
        try {
            CompoundEdit edit = new CompoundEdit();
            SheetView tmpSheet;
            int[] selids = getSelectSheetsIndex();
            Edit ster;
            for (int i = 0; i < selids.length; i++) {
                tmpSheet = getSheetFromIndex(selids[i]);
                ((AutoShapeManager) tmpSheet.getShapeManager()).getShapeState().beginEdit(null);
                ster = tmpSheet.createDefaultColumnWidthEdit();
                edit.addEdit(ster);
                ster = ((AutoShapeManager) tmpSheet.getShapeManager()).getShapeState().endEdit();
                edit.addEdit(ster);
            }
            edit.end();
            // All selected sheets are reset as one undo step. The reset flag is restored even if
            // creating an edit fails.
            EditUndoHelper.recordEdit(edit, this, "\u8bbe\u7f6e\u5217\u5bbd");
        } finally {
            resetFlag(flag);
        }
    }
    public Edit setDefaultRowHeight(SheetView sheet) {
        return sheet.createDefaultRowHeightEdit();
    }
    public void setDefaultRowHeight() {
        boolean flag = getResetFlag();
        resetFlag(false);
        try {
            CompoundEdit edit = new CompoundEdit();
            SheetView tmpSheet;
            int[] selids = getSelectSheetsIndex();
            Edit ster;
            for (int i = 0; i < selids.length; i++) {
                tmpSheet = getSheetFromIndex(selids[i]);
                ((AutoShapeManager) tmpSheet.getShapeManager()).getShapeState().beginEdit(null);
                ster = setDefaultRowHeight(tmpSheet);
                edit.addEdit(ster);
                ster = ((AutoShapeManager) tmpSheet.getShapeManager()).getShapeState().endEdit();
                edit.addEdit(ster);
            }
            edit.end();
            EditUndoHelper.recordEdit(edit, this, "\u8bbe\u7f6e\u884c\u9ad8");
        } finally {
            resetFlag(flag);
        }
    }
    @Override
    public void setDisplayFormulas(boolean isShow) {
        int[] selIds = getSelectSheetsIndex();
        SheetView tmpSheet;
        for (int i = 0; i < selIds.length; i++) {
            tmpSheet = getSheetFromIndex(selIds[i]);
            tmpSheet.setShowFormulas(isShow, activeViewID);
        }
    }

    @Override
    public void setDisplayZero(boolean show) {
        int[] selids = getSelectSheetsIndex();
        SheetView sheet;
        for (int i = 0; i < selids.length; i++) {
            sheet = getSheetFromIndex(selids[i]);
            if (sheet != null) {
                // The zero display is set per active view, then links are re-pasted over the whole
                // grid of 1048576 rows by 16384 columns.
                sheet.setShowZero(show, activeViewID);
                LinkUtils.pasteLinksInRect(0, 0, 1048576, 16384, sheet);
            }
        }
    }
    @Override
    public void setDoorsRowArray(int viewIndex, int index, Object[] values) {
        setDoorsRowArray(viewIndex, index, values, 1);
    }
    /**
     * Cells past the new values are cleared first, then the values are written from last to first.
     * A row of 5 cells set to 3 values clears cells 3 and 4, and null values clear the whole row.
     */
    public void setDoorsRowArray(int viewIndex, int index, Object[] values, int ExeFlag) {
        DoorsRecord sheet = getDoorsSheet(viewIndex);
        int count1 = (values == null) ? 0 : values.length;
        int count2 = sheet.getRowSize(index);
        if (count1 < count2) {
            for (int i = count1; i < count2; i++) {
                sheet.setCell(index, i, null, ExeFlag);
            }
        }

        for (int i = count1 - 1; i >= 0; i--) {
            sheet.setCell(index, i, values[i], ExeFlag);
        }
    }
    @Override
    public int setDoorsRowObject(int viewIndex, Object[] values) {
        if (viewIndex == 0) {
            // first empty row from 101 on
            int index = 101;
            while (true) {
                DoorsRecord record = doorsSheet;
                int count = record.getRowSize(index);
                if (count == 0) {
                    break;
                }
                index++;
            }
            setDoorsRowArray(viewIndex, index, values);
            return index;
        }
        SheetView sheet = getSheet(viewIndex);
        if (sheet != null) {
            return sheet.appendRow(values);
        }
        DoorsRecord record = getDoorsSheet(viewIndex);
        return record.appendRow(values);
    }
    @Override
    public void setDoorsUnit(int viewIndex, int rowUnit, int colUnit, int value) {
        setDoorsUnit(viewIndex, rowUnit, colUnit, ConstantPool.internInteger(value));
    }
    @Override
    public void setDoorsUnit(int viewIndex, int rowUnit, int colUnit, Object value) {
        setDoorsUnit(viewIndex, rowUnit, colUnit, value, 1);
    }
    @Override
    public void setDoorsUnit(int viewIndex, int rowUnit, int colUnit, Object value, int mask) {
        DoorsRecord sheet;
        // View 0 is the book's own record. Other views write through their SheetView when one
        // exists, and otherwise to the stored record.
        if (viewIndex == 0) {
            sheet = doorsSheet;
        } else {
            SheetView sm = getSheet(viewIndex);
            if (sm != null) {
                sm.setUnitValue(rowUnit, colUnit, value, mask);
                return;
            }
            sheet = getDoorsSheet(viewIndex);
        }
        sheet.setCell(rowUnit, colUnit, value, mask);
    }
    public void setDoorsUnit(int viewIndex, int rowUnit, int colUnit, boolean value) {
        setDoorsUnit(viewIndex, rowUnit, colUnit, Boolean.valueOf(value));
    }
    @Override
    public void setECtrlY(Attributable listener, Object o) {
        ctrlY = listener;
        ctrlY_Obj = o;
    }
    public void setExpandChars(boolean expand) {
        Object val = getDoorsUnit(0, 2, 6);
        int r = 0;
        if (val instanceof Number) {
            r = ((Number) val).intValue();
        }
        // Only bit 0 is toggled and the other bits are kept. A missing or non-numeric value counts
        // as 0, so 6 becomes 7 when expanding and 7 becomes 6 when not.
        r = expand ? r | 1 : r & ~1;
        setDoorsUnit(0, 2, 6, (byte) r);
    }
}
