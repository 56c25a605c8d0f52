package emo.sheet;

import emo.book.model.PivotModel;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import emo.commonkit.BookUndoManager;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.DefaultAttrs;
import app.doors.Disposable;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.IntHashtable2;
import emo.doors.undo.Edit;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.resource.measure.ChangeHistoryStrings;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.model.RangeNames;
import emo.ss.model.RangeShiftOperation;
import emo.ss.model.TrackChanges;
import emo.ss.model.format.ExternalRefTable;
import emo.ss.model.format.SheetEditor;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.ViewSettings;
import emo.ss1.attr.RowHeightCalc;
import emo.ss1.attr.SheetRangeHelper;
import emo.style.TextStyle;
import emo.system.MessageDialog;

import java.io.File;
import java.util.Vector;

public class WorkBook extends BaseSheetModel implements Disposable, Workbook, Runnable {

    private int activeViewID;

    private Vector<SheetView> sheetVec;

    private Vector<SheetView> tableSheetVec;

    private IntHashtable2 ftSheetVec;

    private int[] spreadSheetID;

    public int rowHeight;

    public int columnWidth;


    private boolean isCellPrecision;


    private SheetView actSheet;

    private ViewSettings[] bookViewModel;

    private DoorsDocument parent;


    public TextStyle defAttr;


    public int bookAttrIndex;

    public TableCursor libSet;

    public ViewSettings addBookViewModel(int viewID) {
        byte viewIDType = CellTextUtil.getSpecialIdType(viewID);
        int rootType;
        // The first entry's root is 1 for a type 0 id, and otherwise the view id itself.
        if (this.bookViewModel == null) {
            this.bookViewModel = new ViewSettings[1];
            if (viewIDType == 0) {
                rootType = 1;
            } else {
                rootType = viewID;
            }
        } else {
            // An existing entry for viewID is returned instead of appending another, so entry keys
            // stay unique. This path sets activeViewID directly and does not call saveViewModel.
            int length = this.bookViewModel.length;
            for (int i = 0; i < length; i++) {
                if (viewID == this.bookViewModel[i].getEntryKey()) {
                    this.activeViewID = viewID;
                    if (viewIDType == 0) {
                        int sheetcount = sheetVec.size();
                        while (--sheetcount >= 0) {
                            SheetView sheet = sheetVec.get(sheetcount);
                            sheet.addView(viewID);
                        }
                    }
                    return this.bookViewModel[i];
                }
            }
            // Grow by one slot. The new entry is always the last one, so two entries become three
            // with the new view at index 2.
            ViewSettings[] pvms = new ViewSettings[length + 1];
            System.arraycopy(this.bookViewModel, 0, pvms, 0, length);
            this.bookViewModel = pvms;
            if (viewIDType == 0) {
                SheetView sheet = getViewSheet(viewID);
                if (sheet == null) {
                    rootType = getActiveSheetID();
                } else {
                    rootType = sheet.getId();
                }

                // Root sheet ids at or above 465537 are replaced by the id of the first ordinary
                // sheet when the sheet list has one.
                if (rootType >= 465537) {
                    Vector<SheetView> vec = sheetVec != null ? sheetVec : null;
                    SheetView sv = null;
                    if (vec != null) {
                        sv = vec.get(0);
                    }

                    if (sv != null) {
                        rootType = sv.getId();
                    }

                }
            } else
                rootType = viewID;
        }
        this.bookViewModel[this.bookViewModel.length - 1] = new ViewSettings(this);

        this.bookViewModel[this.bookViewModel.length - 1].setEntryKey(viewID);
        this.bookViewModel[this.bookViewModel.length - 1].setLevel(rootType);
        // The values hold one number: the index of the root sheet in the sheet list.
        this.bookViewModel[this.bookViewModel.length - 1].setValues(new int[]{getSheetIndex(rootType)});
        this.bookViewModel[this.bookViewModel.length - 1].setRatio(0.618);

        // Type 0 views are registered on every ordinary sheet. Type 10 views go only on the table
        // sheet whose id equals the view id.
        if (viewIDType == 0) {
            int sheetcount = sheetVec.size();
            while (--sheetcount >= 0) {
                SheetView sheet = sheetVec.get(sheetcount);
                sheet.addView(viewID);
            }
        } else if (viewIDType == 10) {
            if (tableSheetVec != null) {
                for (int i = tableSheetVec.size(); --i >= 0; ) {
                    SheetView sheet = tableSheetVec.get(i);
                    if (sheet.getId() == viewID) {
                        sheet.addView(viewID);
                        break;
                    }
                }
            }
        }
        // A newly added view becomes the active view, and the view model is saved.
        setActiveViewID(viewID);
        this.saveViewModel();
        return this.bookViewModel[this.bookViewModel.length - 1];
    }

    @Override
    public SheetView addChartSheet(SheetView sheet) {
        if (isProtectBookStructure()) {
            MessageDialog.showOnUiThread("w11414");
            return null;
        }

        // Over the limit the call returns null without a message, unlike the protection check
        // above.
        if (this.sheetVec.size() > 65536)
            return null;

        // The chart sheet is inserted at the index of the given sheet. Clip and wrap are turned
        // off on every layout before it is marked as a chart.
        SheetView s = (SheetView) this.addSheet(this.getSheetIndex(sheet), this.getCtrlSheetID(), (byte) 1);

        //设置图表表所有行了列的剪切和换行属性。
        ObjectLayout[] lays = (ObjectLayout[]) s.getObjectLayouts();
        for (int i = 0; i < lays.length; i++) {
            lays[i].setClipText(false);
            lays[i].setWrapText(false);
        }

        s.setChart(true);
        // Extern data is collected before it is flushed, after each structural change.
        SheetTransfer.collectExternData(this, false, false);
        SheetTransfer.flushExternData();
        return (SheetView) s;
    }

    @Override
    public SheetView addDefSheet() {
        SheetView sv = this.addDefSheet(-1);
        return sv;
    }

    public SheetView addDefSheet(byte sstype) {
        SheetView sv = this.addDefSheet(-1, sstype);
        return sv;
    }


    public SheetView addDefSheet(int pos) {
        return this.addDefSheet(pos, (byte) 0);
    }

    public SheetView addDefSheet(int pos, byte sstype) {
        SheetView sv = addSheet(pos, getCtrlSheetID(), sstype);
        String undo = "";
        SheetTransfer.collectExternData(this, false, false);
        SheetTransfer.flushExternData();
        fireChangeSheet(3, getActiveViewID());
        undo += '2';
        undo += CellRangeUtils.packCodeString(-1);
        undo += CellRangeUtils.packCodeString(sv.getId());
        return sv;
    }

    @Override
    public SheetView addFTSheet() {
        return this.addFTSheet(-1, -1);
    }

    public SheetView addFTSheet(int cInfo) {
        return this.addFTSheet(cInfo, -1, -1);
    }

    public SheetView addFTSheet(int displaySheetID, int displaySiteID) {
        return addFTSheet(this.getCtrlFTSheetID(), displaySheetID,
                displaySiteID);
    }

    @Override
    public SheetView addFTSheet(int ftSheetID, int displaySiteID,
                                int displaySheetID) {
        // While recovering, an existing sheet with the same id is returned, so replaying an edit
        // does not create a duplicate.
        if (isRecovering()) {
            SheetView s = getSheet(ftSheetID);
            if (s != null) {

                return s;
            }
        }
        SheetView s = new WorkSheet(this, ftSheetID, displaySiteID,
                displaySheetID, (byte) 20);
        s.setSheetType((byte) 20);
        // FT sheets live only in ftSheetVec, keyed by id. They never enter sheetVec, so the sheet
        // limit and view registration skip them.
        if (ftSheetVec == null) ftSheetVec = new IntHashtable2();
        ftSheetVec.put(ftSheetID, s);
        return s;

    }

    @Override
    public SheetView addHistorySheet() {
        if (isHistoryFlag())
            return null;
        SheetView s = addSheetBefore1(null);
        if (s != null) {
            // Each sheet already named exactly the history name is renamed with a counter starting
            // at 2 (history2, history3, ...). This frees the plain name for the new sheet.
            int best = 2;
            int size = sheetVec.size();
            for (int i = 0; i < size; i++) {
                SheetView ss = sheetVec.get(i);
                if (ss.getName().equals(ChangeHistoryStrings.history)) {
                    this.renameSheet(ss, ChangeHistoryStrings.history + best);
                    best++;
                }
            }
            renameSheet(s, ChangeHistoryStrings.history);
            // The flag is set only when a sheet was created. While it is set, no further history
            // sheet is added.
            setHistoryFlag(true);
        }
        return s;
    }

    @Override
    public int addKey(String name, int sheet, int sr, int er, int sc, int ec) {
        return RangeNames.addRangeByName(name, sheet, sr, er, sc, ec);
    }

    @Override
    public SheetView addSheet() {
        boolean f = SheetRangeHelper.hasSheetCapacity(this);
        if (!f) {
            MessageDialog.showOnUiThread("w10714");
            return null;
        }
        SheetView sv = null;
        // Without an active sheet, nothing is added and null is returned.
        if (this.actSheet != null) {
            sv = addSheet(this.actSheet.getId(),
                    this.getSelectSheetsIndex());
        }
        return sv;
    }

    public SheetView addSheet(int pos, int id, byte sstype) {
        // pos is an index here, and -1 appends. Past 65536 sheets nothing is added, and no message
        // is shown.
        if (this.sheetVec.size() > 65536)
            return null;

        SheetView sheet = null;
        sheet = new WorkSheet(this, id);
        sheet.setSheetType(sstype);
        setNewSheetName(sheet);
        if (pos == -1) {
            sheetVec.add(sheet);
        } else {
            sheetVec.add(pos, sheet);
        }
        // While recovering, views are not registered here. Otherwise the new sheet joins every
        // view whose root id is type 0.
        if (bookViewModel != null && !isRecovering()) {
            int count = bookViewModel.length;
            for (int i = 0; i < count; i++) {
                if (CellTextUtil.getSpecialIdType(this.bookViewModel[i]
                        .getLevel()) == 0) {
                    sheet.addView(bookViewModel[i].getEntryKey());
                }
            }
        }
        // Inserting shifts the indexes after pos, so each view's stored sheet index is updated.
        SheetRangeHelper.updateViewSheetIndex(this, bookViewModel, sheetVec,
                pos, activeViewID, 0);
        parent.notifyEvent(32, sheet);
        return sheet;
    }

    public SheetView addSheet(int pos, int[] ids) {
        if (isProtectBookStructure()) {
            MessageDialog.showOnUiThread("w11414");
            return null;
        }
        SheetView sheet = null, sheet1 = null;
        boolean isRecovering = this.isRecovering();
        int count = 0;
        int maxid = this.getCtrlSheetID();
        if (pos == -1) {
            // Appending adds exactly one sheet whatever the length of ids, and while recovering it
            // takes ids[0], so ids must then be non-empty.
            sheet = addSheet(pos, isRecovering ? ids[0] : maxid, (byte) 0);
            SheetTransfer.collectExternData(this, false, false);
            SheetTransfer.flushExternData();
            setActiveSheet(getActiveViewID(), sheet);
            fireEvents(2097152L);
            fireChangeSheet(3, getActiveViewID());
            mustSave();
            return sheet;
        } else {
            count = this.getSheetIndex(pos);
            // In this branch pos is a sheet id, converted here to its index. New ids count down
            // from maxid + ids.length - 1 to maxid, so with maxid 7 and three entries the sheets
            // get ids 9, 8, 7 at consecutive indexes. While recovering, the recorded ids are
            // reused instead.
            int c = maxid + ids.length;
            SheetView[] sheets = new SheetView[ids.length];
            for (int i = 0; i < ids.length; i++) {
                int id;
                if (isRecovering) {
                    id = ids[i];
                } else {
                    id = --c;
                }
                sheets[i] = addSheet(count++, id, (byte) 0);
                sheet1 = sheet1 == null ? sheets[i] : sheet1;
            }
            SheetTransfer.collectExternData(this, false, false);
            SheetTransfer.flushExternData();
            setActiveSheet(getActiveViewID(), sheet1);
            fireEvents(2097152L);
            mustSave();
            return sheet1;
        }
    }

    public SheetView[] addSheet(int pos, int count) {
        // A count of zero or less adds nothing and returns null.
        if (count <= 0)
            return null;
        String undo = "";
        undo += '2';
        undo += (char) 0;
        undo += CellRangeUtils.packCodeString(getSheetID(pos));
        // Ids count down from getCtrlSheetID() + count - 1. With 5 and count 3 the sheets get ids
        // 7, 6, 5 at pos, pos + 1 and pos + 2. With pos -1 each one is appended in that order.
        int c = this.getCtrlSheetID() + count;
        SheetView[] sheets = new SheetView[count];
        for (int i = 0; i < count; i++) {
            int id;
            id = --c;
            undo += CellRangeUtils.packCodeString(id);
            if (pos != -1) {
                sheets[i] = addSheet(pos++, id, (byte) 0);
            } else {
                sheets[i] = addSheet(pos, id, (byte) 0);
            }
        }
        setActiveSheet(getActiveViewID(), sheets[0]);
        fireEvents(2097152L);
        SheetTransfer.collectExternData(this, false, false);
        SheetTransfer.flushExternData();
        mustSave();
        return sheets;
    }

    @Override
    public void addSheetBefore(SheetView sst) {
        if (isProtectBookStructure()) {
            MessageDialog.show(MainTool.getContext(), "w21414", new MessageDialog.OnChoiceListener() {

                @Override
                public void onChoose(int index) {
                    // Choice -1 is the cancel choice, and it opens the protection-cancel dialog.
                    if (index == -1) {
                        showBookProtectCancelDialog();
                    }
                }
            });
            return;
        }
        if (this.sheetVec.size() > 65536) {
            MessageDialog.showOnUiThread("w10714");
            return;
        }

        this.addSheetBefore1(sst);

    }

    @Override
    public SheetView addSheetForFC() {
        return addDefSheet();
    }

    public void addSpreadSheet(int sum) {
        if (isProtectBookStructure()) {
            MessageDialog.showOnUiThread("w11414");
            return;
        }
        if (sheetVec == null || sheetVec.size() == 0) {
            sheetVec = new Vector<SheetView>(sum);
        }

        // Slot 0 holds the count and the ids follow, so sum 3 gives {3, 1, 2, 3}. An existing
        // non-empty sheet list is kept, and the new sheets are appended after it.
        spreadSheetID = new int[sum + 1];
        spreadSheetID[0] = sum;
        for (int i = 0; i < sum; i++) {
            this.sheetVec
                    .add(new WorkSheet(this, spreadSheetID[i + 1] = i + 1));
        }
        // Extern data is collected and flushed only when not in background or isMS mode.
        if (!isBackground() && !isMS()) {
            SheetTransfer.collectExternData(this, false, false);
            SheetTransfer.flushExternData();
        }
    }

    @Override
    public SheetView addTableSheet() {
        return addTableSheet(getCtrlEmbedSheetID());
    }

    @Override
    public SheetView addTableSheet(int id) {
        if (isRecovering()) {
            SheetView s = getSheet(id);
            if (s != null) {
                return s;
            }
        }
        // Table sheets are kept in tableSheetVec, separate from the ordinary sheet list.
        SheetView sheet = new WorkSheet(this, id);
        sheet.setSheetType((byte) 10);

        TextStyle style = new TextStyle();
        style.hasFontName = true;
        style.hasFontSize = true;
        if (defAttr != null) {
            style.fontName = defAttr.fontName;
            style.fontSize = defAttr.fontSize;
        }
        int index = this.libSet.indexOf(style);
        int rh = this.rowHeight;
        int cw = this.columnWidth;
        sheet.setAttrIndex(index);
        // A sheet whose font maps to the book's own attribute index keeps the book's row height
        // and column width. Otherwise the row height comes from the font, and the width is derived
        // from the book row height times DefaultAttrs.scaleFactor, passed through adapt8Times.
        if (index != this.bookAttrIndex) {
            rh = RowHeightCalc.getTextHeight(style);
            cw = adapt8Times((int) (this.rowHeight * DefaultAttrs.scaleFactor));
        }
        //设置默认行高
        sheet.setDefaultRowHeight(rh);
        //设置默认列宽
        sheet.setDefaultColumnWidth(cw);

        if (tableSheetVec == null) {
            tableSheetVec = new Vector<SheetView>();
        }
        tableSheetVec.add(sheet);
        return sheet;
    }

    @Override
    public Edit adjustFTFormula(SheetView sheet, int startRow, int maxRow,
                                int rowCount, int SheetStart, boolean isFT, boolean write,
                                boolean isTrigger) {
        Edit edit = RangeShiftOperation.createShiftEdit(this, sheet, startRow,
                maxRow, rowCount, SheetStart, isFT, write,
                isTrigger);
        return edit;

    }

    public void adjustHeaderColor() {
        TrackChanges.refreshAll(this);
    }

    @Override
    public void asDisplay(PivotModel model, boolean precision) {
        // The precision is reapplied only when it changes.
        if (isCellPrecision == precision)
            return;
        isCellPrecision = precision;
        SheetEditor.applyCellPrecision(model);
    }

    @Override
    public void autoRecalculation() {
        FormulaRecalc.recalcIfNeeded(this);
    }


    @Override
    public void batchRecalculation(Workbook book, SheetView sv, int sheet, int row1, int row2, int col) {
        FormulaRecalc.recalcSheetRange(book, sv, sheet, row1, row2, col);
    }

    public boolean canAddSheet() {
        return SheetRangeHelper.hasSheetCapacity(this);
    }

    public int canDelSheets(SheetView[] sheets) {
        if (sheets == null)
            return 0;
        // Returns 1 only when the selection covers every sheet. Otherwise it returns 0, with a
        // warning when all visible sheets are selected.
        if (getSheetCount() == sheets.length)
            return 1;
        if (allVisibleSelected(sheets)) {
            MessageDialog.showOnUiThread("w10149");
        }
        return 0;


    }

    @Override
    public boolean canHideSheet() {
        int[] vec = this.getSelectSheetsIndex();
        SheetView[] sheets = new SheetView[vec.length];
        for (int i = 0; i < vec.length; i++) {
            sheets[i] = this.getSheetFromIndex(vec[i]);
        }
        boolean result = canHideSheets(sheets);
        return result;
    }

    public boolean canInsertCells() {
        boolean canInsert = true;
        // The four passes cover every combination of the two flags: (true, true), (false, true),
        // (true, false), (false, false). One failing pass stops the loop and shows a single
        // warning.
        for (int i = 0; i < 4; i++) {
            if (!SheetRangeHelper.canInsertCells(this,
                    getSheet().getEditableRanges((i & 1) == 0, (i & 2) == 0))) {
                canInsert = false;
                break;
            }
        }
        if (canInsert == false) {
            MessageDialog.showOnUiThread("w10004");
            return false;
        }
        return true;
    }


    @Override
    public Object canOperate(SheetView sv, CellRange cr, int type,
                             int entry) {
        return canOperate(sv, cr, null, type, entry);
    }

    public Object canOperate(SheetView sv, CellRange cr, Object val,
                             int type, int entry) {
        return canOperate(new SheetView[]{sv}, new CellRange[]{cr}, val,
                type, entry);
    }

    @Override
    public Object canOperate(SheetView[] sv, CellRange[] crs, int type,
                             int entry) {
        return canOperate(sv, crs, null, type, entry);
    }

    @Override
    public Object canOperate(SheetView[] sv, CellRange[] crs, Object val,
                             int type, int entry) {

        return canOperate(sv, crs, null, null, val, type, true, entry);
    }

    public Object canOperate(SheetView[] tgtSheets, CellRange[] tgts,
                             SheetView[] sharedSheets, CellRange[] sharedTgts, Object val, int type,
                             boolean continuable, int flags) {
        Boolean denied = false;
        // Even types 2, 4, 6 and 8 run the format check with modes 1, 0, 3 and 2 and also reject
        // invalid ranges. Odd types 3, 5, 7 and 9 run the modify check with the same modes. Any
        // other type goes straight to the listeners.
        switch (type) {
            case 2:
                if (!SheetRangeHelper.canFormatRanges(this, tgtSheets, 1, tgts)
                        || SheetRangeHelper.hasInvalidRanges(tgts)) {
                    // A denial is Boolean.FALSE, and null means allowed. A veto from a listener or
                    // a sheet is returned unchanged.
                    return denied;
                }
                break;
            case 3:
                if (!SheetRangeHelper.canModifyRanges(this, tgtSheets, 1, tgts)) {
                    return denied;
                }
                break;
            case 4:
                if (!SheetRangeHelper.canFormatRanges(this, tgtSheets, 0, tgts)
                        || SheetRangeHelper.hasInvalidRanges(tgts)) {
                    return denied;
                }
                break;
            case 5:
                if (!SheetRangeHelper.canModifyRanges(this, tgtSheets, 0, tgts)) {
                    return denied;
                }
                break;
            case 6:
                if (!SheetRangeHelper.canFormatRangesMode(this, tgtSheets, 3, tgts, flags)
                        || SheetRangeHelper.hasInvalidRanges(tgts)) {
                    return denied;
                }
                break;
            case 7:
                if (!SheetRangeHelper.canModifyRanges(this, tgtSheets, 3, tgts)) {
                    return denied;
                }
                break;
            case 8:
                if (!SheetRangeHelper.canFormatRanges(this, tgtSheets, 2, tgts)
                        || SheetRangeHelper.hasInvalidRanges(tgts)) {
                    return denied;
                }
                break;
            case 9:
                if (!SheetRangeHelper.canModifyRanges(this, tgtSheets, 2, tgts)) {
                    return denied;
                }
                break;
            case 10: {
                Vector<CellRange> vec = new Vector<CellRange>();
                for (CellRange cr : tgts) {
                    vec.add(cr);
                }
                if (!SheetRangeHelper.canModifyRangeList(this, tgtSheets, vec)) {
                    return denied;
                }
                break;
            }
            case 12: {
                Vector<CellRange> vec = new Vector<CellRange>();
                for (CellRange cr : tgts) {
                    vec.add(cr);
                }
                if (!SheetRangeHelper.canEditRangeList(this, tgtSheets, vec)
                        || !SheetRangeHelper.checkOverlapConflicts(this, tgtSheets, vec, null)) {
                    return denied;
                }
                break;
            }
            default:
                break;
        }
        // With no listeners the range checks alone decide, and null means allowed.
        if (funVec == null)
            return null;
        // listeners first, then each target sheet, may veto the operation
        OperateEvent event = new OperateEvent();
        event.setSheets(tgtSheets);
        event.setRanges(tgts);
        event.setSharedSheets(sharedSheets);
        event.setSharedRanges(sharedTgts);
        event.setType(type);
        event.setValue(val);
        int size = funVec.size();
        for (int i = 0; i < size; i++) {
            Object answer = funVec.get(i).canOperate(event, continuable, flags);
            if (answer != null) {
                // The event is cleared on every return after it is built.
                event.clear();
                return answer;
            }
        }
        for (int i = 0; i < tgtSheets.length; i++) {
            Object answer = tgtSheets[i].canOperate(event, continuable, flags);
            if (answer != null) {
                event.clear();
                return answer;
            }
        }
        event.clear();
        return null;
    }


    @Override
    public boolean cannotInsert(SheetView sv, int type, int row) {
        return SheetEditor.checkCanEdit(sv, type, row);
    }

    @Override
    public void changeAutoShapeStatus(boolean status) {
        setAutoShapeHide(status);
    }

    @Override
    public void changeBookName(String oldBookName, String newBookName) {
        if (oldBookName == null || newBookName == null)
            return;
        // The split uses whichever comes later, '/' or File.separator. "docs/a.xls" gives path
        // "docs/" and name "a.xls". With no separator the path is "" and the whole string is the
        // name.
        int i = oldBookName.lastIndexOf("/");
        int fi = oldBookName.lastIndexOf(File.separator);
        i = Math.max(i, fi);
        String oldPath = i < 0 ? "" : oldBookName.substring(0, i + 1);
        String oldName = oldBookName.substring(i + 1, oldBookName.length());
        String curPath = parent.getDirectory();
        String curName = parent.getFileName();
        Vector<DoorsDocument> binders = DocumentRegistry.getVisibleBinders();
        for (int v = binders.size(); --v >= 0; ) {
            DoorsDocument binder = binders.get(v);
            Workbook wb = binder != null ? binder.getBook() : null;
            if (wb == null) {
                continue;
            }
            ExternalRefTable externalMgr = (ExternalRefTable) wb
                    .getExternDataManager();
            if (externalMgr != null) {
                // Every visible binder rewrites its external references from the old path and name
                // to this book's current directory and file name.
                externalMgr.updateRefNames(oldPath, oldName, curPath, curName);
            }
            // Only this book's own sheets, ordinary and table, get the attach notification.
            if (wb == this) {
                int size = sheetVec != null ? sheetVec.size() : 0;
                if (size > 0) {
                    SheetView[] sheets = new SheetView[size];
                    sheetVec.toArray(sheets);
                    SheetTransfer.notifyAttachedSheets(this, false, sheets,
                            activeViewID);
                }
                size = tableSheetVec != null ? tableSheetVec.size() : 0;
                if (size > 0) {
                    SheetView[] sheets = new SheetView[size];
                    tableSheetVec.toArray(sheets);
                    SheetTransfer.notifyAttachedSheets(this, false, sheets,
                            activeViewID);
                }
            }
            if (isSSWorkBook()) {
                SheetRangeHelper.replaceSheetNames(wb.getSheetVector(),
                        oldBookName, newBookName);
                SheetRangeHelper.replaceSheetNames(wb.getTableSheetVector(),
                        oldBookName, newBookName);
            }
        }
        BookUndoManager localMgr = EditUndoHelper.getGlobalUndoManager();
        if (localMgr != null) {
            localMgr.renameSheetFlag(oldBookName, newBookName);
        }
        BookUndoManager embedMgr = (BookUndoManager) MainApp.getInstance()
                .getService("EmbedSSUndoManager");
        if (embedMgr != null)
            embedMgr.renameSheetFlag(oldBookName, newBookName);
        fireBookChanged(null, 1, null);
    }

    @Override
    public void changeBookViewID(int oldViewId, int newViewId) {
        if (bookViewModel == null)
            return;
        int count = bookViewModel.length;
        for (int i = 0; i < count; i++) {
            // Only the first entry with the old id is renamed. The active view id follows it.
            if (bookViewModel[i].getEntryKey() == oldViewId) {
                bookViewModel[i].setEntryKey(newViewId);
                if (activeViewID == oldViewId) {
                    setActiveViewID(newViewId);
                }
                break;
            }
        }
        int sheetCount = sheetVec.size();
        // On each sheet only the first layout whose gap equals the old view id is updated.
        while (--sheetCount >= 0) {
            SheetView sheet = sheetVec.get(sheetCount);
            ObjectLayout[] layouts = (ObjectLayout[]) sheet.getObjectLayouts();
            for (int i = 0; i < layouts.length; i++) {
                if (layouts[i].getGap() == oldViewId) {
                    layouts[i].setGap(newViewId);
                    break;
                }
            }
        }
    }

    @Override
    public void changeOtherAppID(int[] appID, int[] oldID) {
        if (appID == null || oldID == null)
            return;
        // appID is read in pairs. Only the odd slots are sheet ids, so {a, 4, b, 9} updates sheets
        // 4 and 9, and each one gets the whole oldID array.
        for (int i = 1; i < appID.length; i += 2) {
            getSheet(appID[i]).setOtherAppIds(oldID);
        }
    }
}
