/*
 * Keeps undo and redo records for spreadsheet edits, each a nested subclass of PasteResult whose
 * undo and redo first call the superclass and go on only when it returns true. Most records save a
 * snapshot when built and, on each call, swap it with the live state: they read the current value,
 * write the saved one back, then keep what they read. That lets one private routine serve both
 * directions. The records cover defined names, name replacement in formulas, auto filter rows,
 * per-cell extended attributes, validation and condition lists, inserted or removed cell regions,
 * header size, visibility and style, and object layout offsets.
 */
package emo.ss.model.undo;

import emo.editor.control.EditableObject;
import emo.book.model.AutoStatusHolder;
import emo.book.model.CellAttribute;
import emo.book.model.CellStyle;
import emo.book.model.DocumentStore;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.DoorsRecord;
import app.doors.DefaultAttrs;
import emo.doors.undo.PasteResult;
import emo.style.PictureObject;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.formula.ref.CellReference;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.recalc.RecalcEngine;
import emo.ss.link.LinkUtils;
import emo.ss.model.MergeRange;
import emo.ss.model.ModelRun;
import emo.ss.model.RangeCollectionHandler;
import emo.ss.model.SheetRangeHelper2;
import emo.ss.model.data.DefinedName;
import emo.ss.model.data.ProtectedRange;
import emo.ss.model.named.NamedRangeManager;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.d.sorted.AutoFilter;
import emo.sheet.WorkBook;
import emo.ss1.attr.SheetRangeHelper;
import emo.ss1.cell.CellRegion;
import emo.system.ViewSettings;

import java.util.Vector;

/**
 * Serves only as a namespace for the nested records and has no state of its own.
 */
public class ExtendEdit {

    /**
     * 为defined name存放undo redo数据的类
     */
    public static class NamedRangeEdit extends PasteResult {
        private static final long serialVersionUID = 1L;

        private Workbook    book;
        /**
         * Starts as the copy taken at construction; after each undoOrRedo it holds the vector that
         * was live before the swap, so the next call reverses the last one.
         */
        private Vector<DocumentStore> nameVec;

        public NamedRangeEdit(Workbook book) {
            this(book, book.getNamedVector());
        }

        /**
         * Stores what CellTextUtil.deepClone returns for the given vector rather than the vector
         * itself, so later edits to the live list do not reach the snapshot.
         */
        public NamedRangeEdit(Workbook bk, Vector nameVec) {
            this.book = bk;
            this.nameVec = (Vector) CellTextUtil.deepClone(nameVec);
        }

        /**
         * Undo and redo both call the same routine, because swapping the live and saved lists is
         * its own inverse.
         */
        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }

        /**
         * Compares the live list with the saved one to find the first entry that differs and
         * classify it, then reruns the affected formulas. It then installs the saved list through
         * the range manager and keeps the live list as the next snapshot.
         */
        private void undoOrRedo() {

            if (book == null) {
                return;
            }

            Vector<DocumentStore> nms = book.getNamedVector();
            // A null vector counts as length 0. For example, live 3 and saved 2 take the addition
            // branch, and live 2 and saved 3 take the removal branch.
            int newLength = nms == null ? 0 : nms.size(), pOldLength = nameVec == null ? 0 : nameVec.size();
            // Both stay -1 when no single differing entry is found; then no per-name recalculation
            // runs, but the list is still swapped.
            int type = -1, position = -1;
            //type: 0=删除  1=更改 2=新增

            if (newLength >= pOldLength) {
                if (newLength != pOldLength) { //新增
                    // With a non-empty saved list, the first live entry that the saved list does
                    // not contain (by equals) is taken as the added one.
                    if (pOldLength != 0) {
                        for (int b = 0; b < newLength; b++) {
                            DocumentStore ns = nms.get(b);
                            if (!nameVec.contains(ns)) {
                                type = 2;
                                position = b;
                                break;
                            }
                        }
                    } else {
                        // With an empty saved list, only a single live entry counts as an
                        // addition. Live 2 against saved 0 leaves type at -1.
                        if (newLength == 1) {
                            type = 2;
                            position = 0;
                        }
                    }
                } else {
                    // Equal lengths: getHeader results are compared by reference, not equals, and
                    // the first index where they differ is taken as the changed entry.
                    for (int b = 0; b < newLength; b++) {
                        DocumentStore newDS = nameVec.get(b);
                        DocumentStore oldDS = nms.get(b);
                        if (newDS.getHeader() != oldDS.getHeader()) {
                            type = 1;
                            position = b;
                            break;
                        }
                    }
                }
            } else {
                // Shorter live list: the first saved entry the live list lacks is the removed one.
                // An empty live list only maps to removal at 0 when exactly one entry was saved.
                if (newLength != 0) { //非0，删除，
                    for (int b = 0; b < pOldLength; b++) {
                        DocumentStore oldDs = nameVec.get(b);
                        if (!nms.contains(oldDs)) {
                            type = 0;
                            position = b;
                            break;
                        }
                    }
                } else {
                    if (pOldLength == 1) {
                        type = 0;
                        position = 0;
                    }
                }
            }

            // For a change or an addition, position indexes the live list, and that live entry's
            // dependents are recalculated first.
            if (type == 1 || type == 2) {
                DocumentStore newDS = nms.get(position);
                if (type == 1) {
                    DocumentStore oldDS = nameVec.get(position);
                    // When the changed entry's path differs, formulas are rewritten from the live
                    // path to the saved one. This needs the book to be a WorkBook, or the cast
                    // throws.
                    if (!newDS.getPath().equals(oldDS.getPath())) {
                        ((WorkBook) book).replaceRangeName(newDS.getPath(), oldDS.getPath());
                    }
                }

                RecalcEngine.recalcTargets(book, newDS, false, false);
                // For an addition, the live slot gets a clone, while the original object gets the
                // text "=*NAME?" and its dependents are recalculated again with the first flag
                // set.
                if (type == 2) {
                    nms.set(position, (DocumentStore) ((DefinedName) newDS).clone());
                    newDS.putItem(book, "=*NAME?");
                    RecalcEngine.recalcTargets(book, newDS, true, false);
                }
            }

            // Passing true creates the manager if there is none; the saved list then replaces the
            // book's ranges.
            NamedRangeManager rangeManager = NamedRangeManager.getOrCreateManager(book, true);
            rangeManager.setRanges(nameVec);

            // For a removal or a change, position indexes the saved list, which is now installed,
            // so that entry's dependents are recalculated against it.
            if (type == 0 || type == 1) {
                DocumentStore oldDS = nameVec.get(position);
                RecalcEngine.recalcTargets(book, oldDS, true, false);
            }

            // A full recalculation check runs when either list has entries; when both are empty it
            // is skipped.
            if (nms != null && nms.size() > 0) {
                FormulaRecalc.recalcIfNeeded(book);
            } else if (nameVec != null && nameVec.size() > 0) {
                FormulaRecalc.recalcIfNeeded(book);
            }

            // The pre-swap live vector becomes the snapshot; it is kept as is, not copied.
            nameVec = nms;

            // Marks the active sheet changed only when the book has one.
            if (book.getSheet() != null) {
                book.getSheet().markChanged(536870912L);
            }
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }
    }

    //自定义名称的更改
    public static class SheetEdit extends PasteResult {
        private static final long serialVersionUID = 1;

        private String name;
        private Object value;
        /**
         * The sign sets the direction: undo acts while type is positive and redo while it is
         * negative. Values above 31 select formula name replacement instead, and those never
         * change sign.
         */
        private int type;

        private SheetView sheet;

        /**
         * Set by every constructor; the Workbook constructor leaves sheet null.
         */
        private Workbook book;///名称没有sheet的时候，存放book

        public SheetEdit(SheetView sheet, int type) {
            this.sheet = sheet;
            this.type = type;
            this.book = sheet.getWorkbook();
        }

        /**
         * Records a name and its store, which is kept in value.
         */
        public SheetEdit(SheetView sheet, int type, String name, DocumentStore ds) {
            this(sheet, type);
            this.name = name;
            value = ds;
        }

        /**
         * Keeps a deep clone of the names vector, or null when v is null; no sheet is set.
         */
        public SheetEdit(Workbook book, Vector v, int type) {
            this.book = book;
            value = v == null ? v : CellTextUtil.deepClone(v);
            this.type = type;
        }

        @Override
        public void clear() {
            this.book = null;
            this.sheet = null;
            this.value = null;
        }

        /**
         * Worked case: a record built with type 2 runs undoRedo(2) on undo, which flips type to
         * -2; redo then sees -2, calls undoRedo(2) again and flips it back to 2. A type between 1
         * and 31 therefore alternates as long as undo and redo alternate.
         */
        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            if (type > 31) {
                nameUndoRedo(false);
            } else if (type < 0) {
                undoRedo(-type);
            }

            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            if (type > 31) {
                nameUndoRedo(true);
            } else if (type > 0) {
                undoRedo(type);
            }
            return true;
        }

        /**
         * The low two bits of type give the replacement mode. Undo maps 0 to 2 and 2 or 3 to 0,
         * and leaves 1 alone. For example, type 34 uses mode 2 on redo and 0 on undo.
         */
        private void nameUndoRedo(boolean undo) {
            int replaceType = type & 3;
            // Relational != binds tighter than &, so this is a non-short-circuit AND of undo with
            // (replaceType != 1).
            if (undo & replaceType != 1) {
                if (replaceType == 0) {
                    replaceType = 2;
                } else {
                    replaceType = 0;
                }
            }

            // changedCells is a static buffer shared through NamedRangeManager. It is emptied or
            // created before the replacement call, and what it holds afterwards is read as the
            // cells to recalculate.
            if (NamedRangeManager.changedCells == null) {
                NamedRangeManager.changedCells = new Vector<CellReference>();
            } else {
                NamedRangeManager.changedCells.clear();
            }
            NamedRangeManager.replaceNameInFormulas(sheet, name, replaceType);
            int length = NamedRangeManager.changedCells.size();


            // Copies the collected references into an array and recalculates only when at least
            // one cell was collected.
            if (length > 0) {
                CellReference[] crs = new CellReference[length];
                for (int n = 0; n < length; n++) {
                    crs[n] = NamedRangeManager.changedCells.elementAt(n);

                }
                FormulaRecalc.recalcCells(book, crs);
            }

        }

        /**
         * Only u == 2 changes data: it deep-clones the live names, installs the saved vector
         * through the existing manager, refreshes print settings for each DocumentStore entry, and
         * keeps the clone as value. Every call negates type, whatever u is.
         */
        protected void undoRedo(int u) {
            if (u == 2) {
                Vector oldValue = (Vector) CellTextUtil.deepClone(book.getNamedVector());
                NamedRangeManager manager = NamedRangeManager.getManager(book);
                manager.setRanges((Vector) value);
                if (value != null) {

                    for (int a = 0, size = ((Vector) value).size(); a < size; a++) {
                        Object vv = ((Vector) value).elementAt(a);
                        if (vv instanceof DocumentStore) {
                            String name = ((DocumentStore) vv).getName();
                            NamedRangeManager.refreshPrint(name, book, true, true);
                        }
                    }

                }
                value = oldValue;
            }
            type = -type;
        }
    }

    public static class FilterEdit extends PasteResult {
        private AutoStatusHolder afd;
        private SheetView sheet;
        /**
         * Snapshots of the store values read through getRaw(0, 1), getRaw(0, 2) and getRaw(0, 0);
         * they stay null when the sheet has no owner or store.
         */
        private Object allRows, hideRows, blueRows;

        /**
         * afd is the filter state that the first undo or redo installs; it is kept as passed, and
         * only the three row values are cloned.
         */
        public FilterEdit(SheetView sheet, AutoStatusHolder afd) {
            this.sheet = sheet;
            this.afd = afd;
            if (sheet.getOwner() != null) {
                DoorsRecord store = sheet.getStore();
                if (store != null) {
                    allRows = CellTextUtil.deepClone(store.getRaw(0, 1));
                    hideRows = CellTextUtil.deepClone(store.getRaw(0, 2));
                    blueRows = CellTextUtil.deepClone(store.getRaw(0, 0));
                }
            }
        }

        @Override
        public void clear() {
            super.clear();
            sheet = null;
            clearData();
        }

        public void clearData() {
            afd = null;
            hideRows = allRows = blueRows = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }

        /**
         * Clones the sheet's current filter state to keep for the next call, installs a clone of
         * afd, then swaps the three saved row values with the store's current ones.
         */
        private void undoOrRedo() {
            AutoStatusHolder autoFilters = (AutoStatusHolder)
                    CellTextUtil.deepClone(((emo.ss1.SheetView) sheet).getSheetStyles());

            if (autoFilters == null) {
                return;
            }

            // When the current state has no filter, a new one is attached to afd and given afd as
            // its range, so the swap always has a filter whose showEmptyItems flag can be toggled.
            AutoFilter filter = autoFilters.getAutoFilter();
            if (filter == null) {
                filter = new AutoFilter();
                afd.setAutoFilter(filter);
                filter.setRange(afd);
            }

            // The flag stays true while the state and rows are written and is reset to false at
            // the end of the routine.
            filter.showEmptyItems = true;
            ((emo.ss1.SheetView) sheet).setAutoStatus((AutoStatusHolder) CellTextUtil.deepClone(afd)); // choice: setAutoStatus writes function 5's auto filter, the state getSheetStyles reads above
            if (sheet.getOwner() != null) {
                DoorsRecord store = sheet.getStore();
                if (store != null) {
                    Object all = CellTextUtil.deepClone(store.getRaw(0, 1));
                    Object hid = CellTextUtil.deepClone(store.getRaw(0, 2));
                    Object blue = CellTextUtil.deepClone(store.getRaw(0, 0));

                    // Each saved value is written back, and the value just read takes its place,
                    // so the next call restores the current rows.
                    store.setValue(0, 1, allRows);
                    store.setValue(0, 2, hideRows);
                    store.setValue(0, 0, blueRows);
                    allRows = all;
                    hideRows = hid;
                    blueRows = blue;

                    // Writes the newly installed sheet styles back into the store.
                    store.setValue(1, 52,
                            ((emo.ss1.SheetView) sheet).getSheetStyles()); //更新到系统

                    // afd is replaced only when a store exists; without one, the next call
                    // installs the same afd again.
                    afd = autoFilters;
                }
            }

            sheet.markChanged(68719476736L);
            filter.showEmptyItems = false;
        }
    }

    public static class OthersAttrEdit extends PasteResult {
        private SheetView sheet;

        private int row, col, type, params;
        /**
         * One saved value per cell of the rectangle, indexed [row offset][column offset] from row
         * and col.
         */
        private int[][] others;

        public OthersAttrEdit(SheetView sheet, int row, int col, int endRow, int endCol, int type) {
            this(sheet, row, col, endRow, endCol, type, 0);
        }

        /**
         * Builds an (endRow - row + 1) by (endCol - col + 1) grid; rows 2..4 by column 1 gives
         * 3x1. endRow must be at least row - 1 and endCol at least col - 1, or the array creation
         * throws NegativeArraySizeException.
         */
        public OthersAttrEdit(SheetView sheet, int row, int col, int endRow, int endCol, int type, int p) {
            this.sheet = sheet;
            this.row = row;
            this.col = col;
            this.type = type;
            this.params = p;
            DoorsRecord store = sheet.getStore();
            others = new int[endRow - row + 1][endCol - col + 1];
            for (int i = 0; i < others.length; i++) {
                // others[0].length is used for every row, which holds because the grid is
                // rectangular; with zero rows the loop never reads others[0].
                for (int j = 0; j < others[0].length; j++) {
                    int o = sheet.getExtAttrValue(row + i, col + j, type);
                    // For these three types the attribute value is stored unchanged. For any other
                    // type, a valid index goes through CellRangeUtils.locate, and an index that
                    // fails isValidIndex is stored as Integer.MAX_VALUE.
                    if (type == 32716 || type == 32709 || type == 16249) {
                        others[i][j] = o; //复制指针
                    } else {
                        if (CellTextUtil.isValidIndex(o)) {
                            others[i][j] = CellRangeUtils.locate(type, o, store, store, 0);
                        } else {
                            others[i][j] = Integer.MAX_VALUE;
                        }
                    }
                }
            }
        }

        @Override
        public void clear() {
            super.clear();
            sheet = null;
            others = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            undoOrRedo();
            if (type == 32716) {
                ((AutoShapeManager) sheet.getShapeManager()).setFocusObject((EditableObject) null);
            }

            return true;
        }

        /**
         * For each cell, the live value is read first, then the saved one is set when isValidIndex
         * accepts it, or the attribute is removed otherwise. The read value is kept, so later
         * swaps store raw values rather than located ones.
         */
        private void undoOrRedo() {
            for (int i = 0; i < others.length; i++) {
                for (int j = 0; j < others[i].length; j++) {
                    int oldValue = sheet.getExtAttrValue(row + i, col + j, type);
                    if (CellTextUtil.isValidIndex(others[i][j])) {
                        sheet.setExtAttr(row + i, col + j, type, others[i][j], params);
                    } else {
                        sheet.removeExtAttr(row + i, col + j, type, params);
                    }
                    others[i][j] = oldValue;
                }
            }

            // After changing type 32716 attributes, the global special flag is recomputed from the
            // sheet and the shape manager's focus is cleared.
            if (type == 32716) {
                ViewSettings vs =  ViewSettings.instance;
                vs.specialFlag = SheetRangeHelper2.hasSpecialFlag(sheet);
                AutoShapeManager asManager = (AutoShapeManager) sheet.getShapeManager();
                asManager.setFocusObject((EditableObject) null);
            }
        }
    }

    public static class CellOthersAttrEdit extends PasteResult {
        private SheetView sheet;
        private int row, col, type, params, value;

        public CellOthersAttrEdit(SheetView sheet, int row, int col, int type) {
            this(sheet, row, col, type, 0);
        }

        /**
         * Single-cell form of OthersAttrEdit. Here only 32716 and 32709 keep the raw value; any
         * other valid index is passed through locate, and an invalid one is kept as read.
         */
        public CellOthersAttrEdit(SheetView sheet, int row, int col, int type, int p) {
            this.sheet = sheet;
            this.row = row;
            this.col = col;
            this.type = type;
            this.params = p;
            DoorsRecord store = sheet.getStore();
            value = sheet.getExtAttrValue(row, col, type);
            if (type != 32716 && type != 32709 && CellTextUtil.isValidIndex(value)) {
                value = CellRangeUtils.locate(type, value, store, store, 0);
            }
        }

        @Override
        public void clear() {
            super.clear();
            sheet = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            undoOrRedo();
            if (type == 32716) {
                ((AutoShapeManager) sheet.getShapeManager()).setFocusObject((EditableObject) null);
            }
            return true;
        }

        /**
         * Same swap as the grid version: write the saved value or remove the attribute, then keep
         * the value that was live.
         */
        private void undoOrRedo() {
            int oldValue = sheet.getExtAttrValue(row, col, type);
            if (CellTextUtil.isValidIndex(value)) {
                sheet.setExtAttr(row, col, type, value, params);
            } else {
                sheet.removeExtAttr(row, col, type, params);
            }
            value = oldValue;

            if (type == 32716) {
                ViewSettings vs =  ViewSettings.instance;
                vs.specialFlag = SheetRangeHelper2.hasSpecialFlag(sheet);
                AutoShapeManager asManager = (AutoShapeManager) sheet.getShapeManager();
                asManager.setFocusObject((EditableObject) null);
            }
        }
    }

    public static class ProtectEdit extends PasteResult {
        private ProtectedRange[] pdata;
        SheetView sheet;

        /**
         * Keeps what deepClone returns for the array rather than the caller's array.
         */
        public ProtectEdit(SheetView sheet, ProtectedRange[] pdata) {
            this.sheet = sheet;
            this.pdata = (ProtectedRange[]) CellTextUtil.deepClone(pdata);
        }

        @Override
        public void clear() {
            super.clear();
            if (pdata != null) {
                // Nulls each entry before dropping the array itself.
                for (int a = pdata.length - 1; a >= 0; a--) {
                    pdata[a] = null;
                }
                pdata = null;
            }
            sheet = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }

        private void undoOrRedo() {
        }
    }

    //条件格式和数据有效性的操作类型
    public static class ValidationEdit extends PasteResult {
        /**
         * Selects which sheet list the record swaps: the validations, or the ranges of the
         * function item at slot 4.
         */
        public static final int VALIDATION = 0, CONDITION = 1;

        private Vector saveVector;
        private SheetView sheet;
        private int type;
        /**
         * Clones each element as ModelRun for VALIDATION, and as MergeRange for any other type, so
         * elements of another class throw ClassCastException. A null input leaves an empty list.
         */
        public ValidationEdit(SheetView sheet, Vector saveVector, int type) {
            this.sheet = sheet;
            this.saveVector = new Vector();
            this.type = type;
            if (saveVector == null) {
                return;
            }
            int count = saveVector.size();
            if (type == VALIDATION) {
                for (int a = 0; a < count; a++) {
                    this.saveVector.add(((ModelRun) saveVector.get(a)).clone());
                }
            } else {
                for (int a = 0; a < count; a++) {
                    this.saveVector.add(((MergeRange) saveVector.get(a)).clone());
                }
            }
        }

        @Override
        public void clear() {
            super.clear();
            if (saveVector != null) {
                saveVector.clear();
                saveVector = null;
            }
            sheet = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }

        /**
         * Returns early when the sheet or its store is gone. Otherwise it snapshots the live list,
         * installs the saved one, and keeps the snapshot for the next call.
         */
        private void undoOrRedo() {
            if (sheet == null || sheet.getStore() == null) {
                return;
            }

            // Stays null when the sheet has no list, so the next call installs null.
            Vector old = null;
            if (type == VALIDATION) {
                if (sheet.getValidations() != null) {
                    old = new Vector((Vector) CellTextUtil.deepClone(sheet.getValidations()));
                }
                sheet.setValidations(saveVector);
            } else {
                if (sheet.getDataRanges() != null) { // choice: the condition list is the slot-4 handler's ranges, as restored below
                    old = new Vector((Vector) CellTextUtil.deepClone(sheet.getDataRanges()));
                }
                // When slot 4 has no handler, a new one is built for the sheet and given the saved
                // ranges.
                RangeCollectionHandler r = (RangeCollectionHandler) sheet.findFunctionItem(4);
                if (r == null) {
                    r = new RangeCollectionHandler(sheet);
                }

                r.setRanges(saveVector);
            }
            saveVector = old;
            sheet.markChanged(16777216L);
        }
    }

    public static class RangeEdit extends PasteResult {
        /**
         * removed holds the cells taken out and added the cells put in; either may be null, and
         * that choice decides in replaceRange whether space is deleted, inserted or overwritten.
         */
        private CellRegion removed, added;
        private boolean isVertical;
        private int params;
        private SheetView sheet;
        private Workbook book;

        /**
         * Copy of the selection, taken at construction; the elements are shared, not cloned.
         */
        private Vector<CellRange> select = new Vector<CellRange>();

        /**
         * The sheet comes from added when present, else from removed, so both being null throws
         * NullPointerException.
         */
        public RangeEdit(CellRegion removed, CellRegion added, boolean isVertical, int params) {
            this.removed = removed;
            this.added = added;
            this.isVertical = isVertical;
            this.params = params;

            sheet = added != null ? added.getSheet() : removed.getSheet();
            book = sheet.getWorkbook();
            saveSelection();
        }

        /**
         * Nulls every cell of the region's grid; PictureObject values are first cleared against
         * the sheet's store and sheet index.
         */
        private void clear(CellRegion region) {
            if (region == null) {
                return;
            }
            CellAttribute[][] attributes = region.getCells();
            int rLen = attributes != null ? attributes.length : 0;
            for (int r = 0; r < rLen; r++) {
                if (attributes[r] != null) {
                    int cLen = attributes[r].length;
                    for (int c = 0; c < cLen; c++) {
                        if (attributes[r][c] != null) {
                            if (attributes[r][c].getCellValue() instanceof PictureObject) {
                                PictureObject pictureObject = (PictureObject) attributes[r][c].getCellValue();
                                pictureObject.clear(sheet.getStore(), 24, sheet.getStore().getSheetIndex());
                            }
                            attributes[r][c] = null;
                        }
                    }
                }
            }
        }

        /**
         * The region cleanup runs before sheet is set to null, because clearing pictures reads
         * sheet.getStore().
         */
        @Override
        public void clear() {
            super.clear();
            if (select != null) {
                select.clear();
                select = null;
            }
            if (added != null) {
                clear(added);
                added.clear();
                added = null;
            }
            if (removed != null) {
                clear(removed);
                removed.clear();
                removed = null;
            }
            sheet = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }

            // The book's reset flag is forced false during the replacement, and the finally block
            // restores it even when the replacement throws.
            boolean old = book.getResetFlag();
            book.resetFlag(false);
            try {
                replaceRange(removed, added, isVertical, params);
            } finally {
                book.resetFlag(old);
            }

            return true;
        }

        /**
         * Adds the sheet's current selection to the saved list; with no selection, the list stays
         * as it was.
         */
        public void saveSelection() {
            Vector<CellRange> old = sheet.getSelectedRanges();

            if (old != null) {
                select.addAll(old);
            }
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }

            boolean oldResetFlag = book.getResetFlag();
            book.resetFlag(false);
            try {
                // Passing the regions in reverse order undoes redo: space that redo inserted is
                // deleted, and space that redo deleted is inserted and refilled.
                replaceRange(added, removed, isVertical, params);

                // When the edited sheet is no longer the book's current sheet, a sheet change is
                // fired for the active view.
                if (!sheet.equals(this.book.getSheet())) {
                    book.fireChangeSheet( 0, book.getActiveViewID());
                }
            } finally {
                book.resetFlag(oldResetFlag);
            }

            return true;
        }

        /**
         * Replaces the contents of the live selection vector with the saved ranges; it needs
         * getSelectedRanges to return a vector.
         */
        public void updateSelect() {
            Vector old = sheet.getSelectedRanges();
            old.removeAllElements();
            if (select != null) {
                old.addAll(select);
            }
        }

        /**
         * 更改系统数据和视图上的数据
         */
        private void replaceRange(CellRegion removedCR, CellRegion newCR, boolean isVertical, int params) {
            // No new region: the space of the removed region is deleted. Kinds 30 and 50 delete
            // rows, 20 deletes a block shifted up or left by isVertical, and 10 deletes columns.
            // Each time the helper call runs before the view call, and other kinds do nothing.
            if (newCR == null) {
                int row = removedCR.getRow(), column = removedCR.getColumn(), rowCount = removedCR.getMaxRows(),
                        columnCount = removedCR.getMaxColumns(), type = removedCR.getKind();
                switch (type) {
                    case 30:
                    case 50:
                        SheetRangeHelper2.deleteRows(sheet, row, rowCount);
                        sheet.removeRows(row, rowCount); //删除
                        break;
                    case 20:
                        if (isVertical) {
                            SheetRangeHelper2.deleteRowRange(sheet, row, column, rowCount, columnCount);
                            ((emo.ss1.SheetView) sheet).removeCellBlock(row, column, rowCount, columnCount); //删除矩形区域 // choice: removeCellBlock moves the cells below the block up over it (shiftCells vertical, delete)
                        } else {
                            SheetRangeHelper2.deleteColumnRange(sheet, row, column, rowCount, columnCount);  //删除列矩形区域
                            ((emo.ss1.SheetView) sheet).removeRangeShiftLeft(row, column, rowCount, columnCount); //删除
                        }
                        break;
                    case 10:
                        SheetRangeHelper2.deleteColumns(sheet, column, columnCount);
                        ((emo.ss1.SheetView) sheet).removeColumns(column, columnCount);  //删掉列
                        break;
                    default:
                        break;
                }
            } else if (removedCR == null) {
                // No removed region: space is opened for the new one, and the same region then
                // fills it. For example, a region at row 5 with 2 rows shifts rows down by 2,
                // inserts them and writes their cells. An unknown kind returns before any cells
                // are written.
                int row = newCR.getRow(), column = newCR.getColumn(), rowCount = newCR.getMaxRows(),
                        columnCount = newCR.getMaxColumns(), type = newCR.getKind();
                switch (type) {
                    case 30:
                    case 50:
                        SheetRangeHelper2.shiftRowsDown(sheet, row, rowCount);
                        sheet.insertRows(row, rowCount);

                        break;
                    case 20:
                        if (isVertical) {
                            SheetRangeHelper2.shiftRowRangeDown(sheet, row, column, rowCount, columnCount);
                            ((emo.ss1.SheetView) sheet).shiftCellsDown(row, column, rowCount, columnCount, false); //插入矩形区域 // choice: the cell-insert passage moves the cells down with shiftCellsDown(row, col, rows, columns, adjust)
                        } else {
                            SheetRangeHelper2.shiftColumnRangeRight(sheet, row, column, rowCount, columnCount);
                            ((emo.ss1.SheetView) sheet).shiftCellsRight(row, column, rowCount, columnCount); //插入列 // choice: the cell-insert passage moves the cells right with shiftCellsRight(row, col, rows, columns)
                        }
                        break;
                    case 10:
                        SheetRangeHelper2.shiftColumnsRight(sheet, column, columnCount);
                        ((emo.ss1.SheetView) sheet).insertColumns(column, columnCount);  //插入列
                        break;
                    default:
                        return;
                }
                setRangeCell(newCR, newCR, params);
            } else {
                // Both regions present: the new cells are written over the old region's area with
                // no shift.
                setRangeCell(removedCR, newCR, params);

            }

        }

        /**
         * Writes newCR's cell grid at oldCR's origin, using oldCR's kind to handle header cells
         * and the grid size. It returns when either region is null, and recycles oldCR's cells
         * first.
         */
        private void setRangeCell(CellRegion oldCR, CellRegion newCR, int params) {
            if (oldCR == null || newCR == null) {
                return;
            }
            SheetView sheet = oldCR.getSheet();
            int row = oldCR.getRow(), column = oldCR.getColumn(), type = oldCR.getKind();
            CellAttribute[][] attView = newCR.getCells();

            SheetRangeHelper.recycleCellObjects(oldCR.getCells());
            switch (type) {
                case 20:
                    break;

                // Row headers live at column -1: each saved header is written where it differs by
                // reference, then the rows after the saved list up to the region's end are
                // cleared. For example, row 10, 5 rows and 3 headers sets rows 10 to 12 and clears
                // 14 down to 13.
                case 30:
                    CellRegion.RowRegion ro = (CellRegion.RowRegion) newCR;
                    CellAttribute[] headerAttribute = ro.getHeaderCells(); //删除的行，删除的数据
                    if (headerAttribute != null) {
                        int length = headerAttribute.length;
                        for (int x = 0; x < length; x++) {
                            if (sheet.getCellAttribute(row + x, -1) != headerAttribute[x]) {
                                sheet.setCellAttribute(row + x, -1, headerAttribute[x], params);
                            }
                        }
                        // The last row cleared is capped at the sheet's last row.
                        int cell = ro.getMaxRows() + row - 1, cellCount = sheet.getRowCount();
                        cell = Math.min(cell, cellCount - 1);
                        for (int x = cell; x >= row + length; x--) {
                            sheet.setCellAttribute(x, -1, (CellAttribute) null, params);
                        }
                    }
                    break;
                // Column headers live at row -1: saved ones are set, and the columns from
                // columnCount - 1 down to the list length are cleared.
                case 10:
                    CellRegion.ColumnRegion cr = (CellRegion.ColumnRegion) newCR;
                    headerAttribute = cr.getHeaderCells();
                    if (headerAttribute != null) {
                        int length = headerAttribute.length;
                        for (int x = 0; x < length; x++) {
                            sheet.setCellAttribute(-1, column + x, headerAttribute[x], params);
                        }
                        for (int x = cr.columnCount - 1; x >= length; x--) {
                            sheet.setCellAttribute(-1, column + x, (CellAttribute) null, params);
                        }
                    }
                    break;
                // The origin moves up and left by one, so grid index 0 lands on header row and
                // column -1.
                case 50:
                    row--;
                    column--;
                    break;
                default:
                    break;
            }

            // Kind 50 scans a fixed grid of 1048577 by 16385 cells; every other kind scans the old
            // region's size.
            int maxRows = 0, maxColumns = 0;
            if (type == 50) {
                maxRows = 1048577;
                maxColumns = 16385;
            } else {
                maxRows = oldCR.getMaxRows();
                maxColumns = oldCR.getMaxColumns();
            }
            if (attView != null) {
                int length = attView.length;
                // An empty grid clears every cell in the region's columns from the last used row
                // down to row 0, and skips the rectangle pass.
                if (length == 0) {
                    int stCol = oldCR.getColumn(),
                            endCol = oldCR.getMaxColumns() + stCol - 1,
                            maxRow = sheet.getRowCountInColumns(stCol, endCol);

                    for (int r = maxRow - 1; r >= 0; r--) { //列变空白
                        for (int c = endCol; c >= stCol; c--) {
                            if (sheet.getCellAttribute(r, c) != null) {
                                sheet.setCellAttribute(r, c, (CellAttribute) null, params);
                            }
                        }
                    }
                    return;
                }
                // Every position in the scan area is visited: present cells are written, and
                // positions that are null or outside the grid are cleared only when the live cell
                // is non-null. For example, in a 3x2 area whose second row has length 1, the cell
                // at (row + 1, column + 1) is cleared.
                for (int r = 0; r < maxRows; r++) {
                    for (int c = 0; c < maxColumns; c++) {
                        if (r < length && attView[r] != null && c < attView[r].length) {
                            if (attView[r][c] != null) {
                                Object value = attView[r][c].getCellValue(); //重新计算
                                // Stamps the value with the sheet's calc version before it is
                                // placed.
                                if (value instanceof ValueWrapper) {
                                    ((ValueWrapper) value).setRecalculated(sheet.getCalcVersion());
                                }
                                sheet.setCellAttribute(r + row, c + column, attView[r][c], params);
                            } else if (sheet.getCellAttribute(r + row, c + column) != null) {  //第一种情况：单元格非null，第二种情况：单元格是null，并且以前单元格不是null
                                sheet.setCellAttribute(r + row, c + column, (CellAttribute) null, params);
                            }
                        } else if (sheet.getCellAttribute(r + row, c + column) != null) { //第一种情况：超出矩形范围
                            sheet.setCellAttribute(r + row, c + column, (CellAttribute) null, params);
                        }
                    }
                }
            }
        }
    }

    /**
     * The id encodes the header: a positive id is row id - 1, and any other id is column -id - 1.
     * For example, 5 is row 4, -3 is column 2, and 0 is column -1.
     */
    public static class HeaderChangeEdit extends PasteResult {
        private SheetView sheet;
        private int id;
        private boolean hide; //存放修改前，是否隐藏，true:隐藏
        private int width; //存放修改前的行高或列宽
        private boolean manualModify; //true:已经手动修改
        private boolean isHide; //true：为隐藏和显示  false:修改行高或列宽
        /**
         * Passed unchanged to every setter the record calls.
         */
        private int params;

        public HeaderChangeEdit(SheetView view, int id, boolean isHide, int preWidth,
                                boolean isManual, boolean isHide2) {
            this(view, id, isHide, preWidth, isManual, isHide2, 0);
        }

        public HeaderChangeEdit(SheetView view, int id, boolean isHide, int preWidth,
                                boolean isManual, boolean isHide2, int params) {
            sheet = view;
            this.id = id;
            this.hide = isHide;
            this.width = preWidth;
            this.manualModify = isManual;
            this.isHide = isHide2;
            this.params = params;
        }

        @Override
        public void clear() {
            super.clear();
            sheet = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }

            undoOrRedo();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }

            undoOrRedo();
            return true;
        }

        /**
         * With the reset flag held false, it swaps either the visibility or the size and custom
         * flag with the saved values, depending on isHide. The flag is restored in the finally
         * block.
         */
        private void undoOrRedo() {
            Workbook book = sheet.getWorkbook();

            boolean temp = book.getResetFlag();
            book.resetFlag(false);
            try {
                if (id > 0)  //行
                {
                    int row = id - 1;
                    if (isHide) {
                        // The current hidden state is read before setting the saved one and then
                        // kept, so the next call reverses this one.
                        boolean oldHide = sheet.isRowHidden(row);
                        sheet.setRowHidden(row, hide, params);
                        hide = oldHide;
                        ((emo.ss1.SheetView) sheet).rowCacheState = hide ? (byte) 1 : (byte) 0;
                        ((emo.ss1.SheetView) sheet).rowCacheVersion = 0;
                    } else {
                        // The current height and custom flag are read before writing the saved
                        // pair and then kept for the next call.
                        int oldWidth = sheet.getRowHeight(row);
                        boolean oldManual = sheet.isRowHeightCustom(row);
                        sheet.setRowHeight(row, width, manualModify, params); //修改行高
                        width = oldWidth;
                        manualModify = oldManual;
                    }

                    // Runs after either row change, whether visibility or height, for that single
                    // row.
                    LinkUtils.pasteLinksInRows(row, row, sheet);
                } else {
                    int column = -id - 1;
                    if (isHide) {
                        boolean oldHide = sheet.isColumnVisible(column);
                        sheet.setHeaderHiddenEdit(column, hide, params);
                        hide = oldHide;

                        ((emo.ss1.SheetView) sheet).colCacheState = hide ? (byte) 1 : (byte) 0;
                        ((emo.ss1.SheetView) sheet).activeMode = 0;
                    } else {
                        // Same swap for the column width and its custom flag.
                        int oldWidth = sheet.getColumnWidth(column, true);
                        boolean oldManual = sheet.isColumnWidthCustom(column);
                        sheet.setColumnWidth(column, width, manualModify, params);
                        width = oldWidth;
                        manualModify = oldManual;
                    }

                }
            } finally {
                book.resetFlag(temp);
            }
        }

    }

    public static class HeadersChangeEdit extends PasteResult {
        /**
         * Bit flags that can be combined in type; each bit that is set makes undoOrRedo reset the
         * matching caches or totals and mark the sheet changed.
         */
        public static final byte
                ROW_HIDE = 0x1, COL_HIDE = 0x2, ROW_HEIGHT = 0x4, COL_WIDTH = 0x8, OTHERS = 0x10;

        private CellStyle[] headerItem;
        /**
         * The inclusive header range covered by the record.
         */
        private int start, end, params;
        private byte type;
        private SheetView sheet;

        public HeadersChangeEdit(SheetView view, int start, int end) {
            this(view, start, end, (byte) 0, 0);
        }

        public HeadersChangeEdit(SheetView view, int start, int end, byte type) {
            this(view, start, end, type, 0);
        }

        public HeadersChangeEdit(SheetView view, int start, int end, byte type, int params) {
            sheet = view;
            this.start = start;
            this.end = end;
            this.type = type;
            this.params = params;
            // The snapshot is taken from the headers as they are when the record is built.
            headerItem = getHeaderItems();
        }

        /**
         * Scans downward from end, capped at getHeaderLimit(-1) - 1, to start. The array is sized
         * at the first non-null style found, which is the highest one. For example, start 3, end
         * 10 and styles at 4 and 6 give length 4 with slots 1 and 3 filled; it returns null when
         * none is found.
         */
        private CellStyle[] getHeaderItems() {
            CellStyle[] headerItem = null;

            for (int offset = Math.min(end, sheet.getHeaderLimit(-1) - 1); offset >= start; offset--) {
                CellStyle header = sheet.getStyleOf(offset); // choice: the row record style that setHeaderStyle writes back (grid row cell at column -1); the edit's callers are mostly row hide/height changes
                if (header != null) {
                    if (headerItem == null) {
                        headerItem = new CellStyle[offset - start + 1];
                    }
                    headerItem[offset - start] = header;
                }
            }

            return headerItem;
        }

        @Override
        public void clear() {
            super.clear();
            sheet = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }

        private void undoOrRedo() {
            // The current styles are captured before any write, so the swap keeps the pre-call
            // state.
            CellStyle[] headers = getHeaderItems();

            int length = headerItem == null ? 0 : headerItem.length;
            // Every slot up to the array's length is written, null slots included.
            for (int b = 0; b < length; b++) {
                sheet.setHeaderStyle(start + b, headerItem[b], params);
            }

            // Indexes above the last saved slot, down from min(end, row count - 1), are set to
            // null, since the snapshot had no style there.
            for (int b = Math.min(end, sheet.getRowCount() - 1), lastIndex = (start + length - 1); // choice: twin row-header clear in setRangeCell (case 30) stops at sheet.getRowCount() - 1
                 b > lastIndex; b--) {
                sheet.setHeaderStyle(b, (CellStyle) null, params); //不存在的数据，给null
            }

            // Keeps the captured styles, so the next call reverses this one.
            headerItem = headers;

            // Row visibility changes reset the row cache state and version and mark total height
            // for recomputation.
            if ((type & ROW_HIDE) != 0)
            {
                ((emo.ss1.SheetView) sheet).rowCacheState = 0;
                ((emo.ss1.SheetView) sheet).rowCacheVersion = 0;
                ((emo.ss1.SheetView) sheet).totalHeight = -1;
                sheet.markChanged(16L);
            }

            if ((type & COL_HIDE) != 0)
            {
                ((emo.ss1.SheetView) sheet).colCacheState = 0;
                ((emo.ss1.SheetView) sheet).activeMode = 0;
                ((emo.ss1.SheetView) sheet).totalWidth = -1;
                sheet.markChanged(32L);
            }

            // Height changes also rerun links over the whole range start..end.
            if ((type & ROW_HEIGHT) != 0) {
                ((emo.ss1.SheetView) sheet).totalHeight = -1;
                LinkUtils.pasteLinksInRows(start, end, sheet);
                sheet.markChanged(4L);
            }

            if ((type & COL_WIDTH) != 0) {
                ((emo.ss1.SheetView) sheet).totalWidth = -1;
                sheet.markChanged(8L);
            }
        }
    }

    public static class FreezeRowColumnEdit extends PasteResult {
        private SheetView sheet;
        private boolean isInsert;
        /**
         * Its kind, start and size decide which layouts move and by how much; a null range makes
         * undo and redo do nothing.
         */
        private CellRegion range;

        public FreezeRowColumnEdit(SheetView sheet, boolean isInsert, CellRegion range) {
            this.sheet = sheet;
            this.isInsert = isInsert;
            this.range = range;
        }

        @Override
        public void clear() {
            super.clear();
            sheet = null;
            range = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            undoOrRedo(false);
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            undoOrRedo(true);
            return true;
        }

        /**
         * Only layouts with a bit of 0xc set are moved. Undoing an insert, or redoing a removal,
         * pulls offsets back; the other two cases push them out. Only offsets strictly greater
         * than the range start change.
         */
        private void undoOrRedo(boolean isUndo) {
            if (range == null) {
                return;
            }
            int type = range.getKind();
            int start = range.getRow(), crSize = range.getMaxRows(),
                    column = range.getColumn(), columnSize = range.getMaxColumns();
            ObjectLayout[] layouts = (ObjectLayout[]) sheet.getObjectLayouts();
            int layoutCount = layouts != null ? layouts.length : 0;
            if ((isInsert && isUndo) || (!isInsert && !isUndo)) {
                // Pull back: with start 5 and 3 rows, offset 10 becomes 7, and an offset of 6 or
                // 7, inside rows 5..7, becomes 5. The result must then exceed getChildFirst(0), or
                // it is set to one more than that.
                if (type == 30) //补偿框选行
                {
                    for (int a = 0; a < layoutCount; a++) {
                        if ((layouts[a].getFlagBits() & 0xc) == 0) {
                            continue;
                        }
                        int newStart = layouts[a].getScaledHeight();
                        if (newStart > start) {
                            if (newStart > start + crSize - 1) {
                                newStart -= crSize;
                            } else {
                                newStart = start;
                            }
                            int minStart = layouts[a].getChildFirst(0);
                            if (newStart <= minStart) {
                                newStart = minStart + 1;
                            }
                            layouts[a].setHeight(newStart);
                        }
                    }
                } else if (type == 10) //框选列
                {
                    // Same pull back for columns, bounded below by one more than
                    // getChildSecond(0).
                    for (int a = 0; a < layoutCount; a++) {
                        if ((layouts[a].getFlagBits() & 0xc) == 0) {
                            continue;
                        }
                        int newStart = layouts[a].getScaledWidth();
                        if (newStart > column) {
                            if (newStart > column + columnSize - 1) {
                                newStart -= columnSize;
                            } else {
                                newStart = column;
                            }
                            int minStart = layouts[a].getChildSecond(0);
                            if (newStart <= minStart) {
                                newStart = minStart + 1;
                            }
                            layouts[a].setWidth(newStart);
                        }

                    }
                }
            } else
            {
                // Push out: offsets above the start grow by the row count, capped at
                // DefaultAttrs.MAX_ROW. For example, start 5 with 3 rows moves offset 10 to 13.
                if (type == 30) //补偿框选行
                {
                    for (int a = 0; layouts != null && a < layoutCount; a++) {
                        if ((layouts[a].getFlagBits() & 0xc) == 0) {
                            continue;
                        }
                        int newStart = layouts[a].getScaledHeight();
                        if (newStart > start) {
                            newStart += crSize;
                            if (newStart > DefaultAttrs.MAX_ROW) {
                                newStart = DefaultAttrs.MAX_ROW;
                            }
                            layouts[a].setHeight(newStart);
                        }
                    }
                } else if (type == 10) //框选列
                {
                    // Same push out for columns, capped at DefaultAttrs.MAX_COLUMN.
                    for (int a = 0; a < layoutCount; a++) {
                        if ((layouts[a].getFlagBits() & 0xc) == 0) {
                            continue;
                        }
                        int newStart = layouts[a].getScaledWidth();
                        if (newStart > column) {
                            newStart += columnSize;
                            if (newStart > DefaultAttrs.MAX_COLUMN) {
                                newStart = DefaultAttrs.MAX_COLUMN;
                            }
                            layouts[a].setWidth(newStart);
                        }
                    }
                }
            }
        }
    }
}
