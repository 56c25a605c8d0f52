/*
 * Builds the region object for a sheet range and defines undo records, each a PasteResult subclass
 * that keeps a sheet or workbook plus the state an edit replaced. Undo and redo call the base
 * first and touch the sheet only when it returns true, passing its false on unchanged. Most
 * records swap: restore reads the current value, writes the saved one back and keeps what it read,
 * so one method serves both directions and alternating calls flip between the two states. Most
 * also override clear to drop their sheet and saved data, after which restore must not run.
 * SheetObjectUndo instead adds or removes ranges by direction, and several records report a bit
 * mask through markChanged.
 */
package emo.ss1.cell;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.CellCache;
import emo.commonkit.CellTextUtil;
import app.doors.CellRange;
import app.doors.Document2;
import app.doors.Host;
import emo.doors.undo.PasteResult;
import emo.main.MainApp;
import emo.ss.recalc.RecalcEngine;
import emo.ss.link.LinkUtils;
import emo.sheet.SheetModel;
import emo.sheet.SheetTransfer;
import emo.ss1.attr.SheetUtil;
import emo.ss1.sparse.CellIterator;
import emo.style.PictureObject;

import java.util.List;
import java.util.Vector;

public class ActionFactory {

    // Picks the region implementation from the kind of the given range end.
    public static CellRegion create(SheetView sheet, int r, int c, int r2, int c2, boolean onlyStyle) {
        CellRegion uir;
        // Only the end coordinates r2 and c2 feed the switch; r and c matter only for the row,
        // column and block regions, and RowColumnRegion receives neither.
        switch (SheetUtil.resolveFlags(r2, c2)) {
            case 0x32:
                uir = new CellRegion.RowColumnRegion(sheet, onlyStyle);
                break;
            case 0x1E:
                uir = new CellRegion.RowRegion(sheet, r, r2, onlyStyle);
                break;
            case 0x0A:
                uir = new CellRegion.ColumnRegion(sheet, c, c2, onlyStyle);
                break;
            // Any flag value other than the three cases falls back to a plain rectangle spanning r
            // to r2 and c to c2.
            default:
                uir = new CellRegion.CellBlock(sheet, r, c, r2, c2, onlyStyle);
                break;
        }
        return uir;
    }

    /**
     * Swaps the value read by getForeColor with a saved one, writing through setCellFormat
     * together with the caller's index, which stays fixed across every swap.
     */
    public static class GroupStateUndo extends PasteResult {
        private SheetView sheet;
        private com.android.a.a.g savedGroup;
        private int savedIndex;

        public GroupStateUndo(SheetView ce, int index) {
            this.sheet = ce;
            // The current value is read here, so a record built after the edit would hold the new
            // value and undo would write it back unchanged.
            this.savedGroup = ce.getForeColor();
            this.savedIndex = index;
        }

        private void restore() {
            // Read before the write so the replaced value becomes the target of the next call;
            // undo then redo returns the sheet to its post-edit state.
            com.android.a.a.g c = this.sheet.getForeColor();
            this.sheet.setCellFormat(this.savedGroup, this.savedIndex);
            this.savedGroup = c;
        }

        @Override
        public void clear() {
            super.clear();
            // restore dereferences sheet, so after this the record may only be undone or redone if
            // the base refuses first.
            this.sheet = null;
        }

        @Override
        public boolean undo() {
            // When the base returns false the sheet is left untouched and false is passed on.
            if (!super.undo()) {
                return false;
            }
            restore();
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            restore();
            return true;
        }
    }

    /**
     * Swaps the sheet flag byte with a caller-supplied one and then resets cached layout fields on
     * the concrete sheet view, for rows or for columns depending on rowMode.
     */
    public static class ByteModeUndo extends PasteResult {
        private SheetView sheet;
        private byte savedState;
        private boolean rowMode;

        /**
         * state is not read from the sheet here, so the caller must pass the byte as it was before
         * the edit.
         */
        public ByteModeUndo(SheetView ce, byte state, boolean isRow) {
            this.sheet = ce;
            this.savedState = state;
            this.rowMode = isRow;
        }

        private void restore() {
            long type;
            // The flag byte read here becomes savedState, so the next call writes it back.
            byte tmp = this.sheet.getSheetFlags();
            this.sheet.setSheetFlags(this.savedState);
            this.savedState = tmp;
            // The casts need the sheet to be an emo.ss1.SheetView; another SheetView
            // implementation throws ClassCastException. Rows reset totalHeight to -1 and two row
            // cache fields to 0; columns do the same with totalWidth, colCacheState and
            // activeMode.
            if (this.rowMode) {
                type = 16L;
                ((emo.ss1.SheetView) this.sheet).totalHeight = -1;
                ((emo.ss1.SheetView) this.sheet).rowCacheState = 0;
                ((emo.ss1.SheetView) this.sheet).rowCacheVersion = 0;
            } else {
                type = 32L;
                ((emo.ss1.SheetView) this.sheet).totalWidth = -1;
                ((emo.ss1.SheetView) this.sheet).colCacheState = 0;
                ((emo.ss1.SheetView) this.sheet).activeMode = 0;
            }
            // The mask follows rowMode: 16 for the row case, 32 for the column case.
            this.sheet.markChanged(type);
        }

        @Override
        public void clear() {
            super.clear();
            this.sheet = null;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            restore();
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            restore();
            return true;
        }
    }

    /**
     * Swaps an int that is read through getRecoveredViewId but written through setPrintAttr; the
     * one-argument constructor snapshots the current value.
     */
    public static class IntToggleUndo extends PasteResult {
        private SheetView sheet;
        private int savedValue;

        public IntToggleUndo(SheetView ce) {
            this(ce, ce.getRecoveredViewId());
        }

        public IntToggleUndo(SheetView ce, int num) {
            this.sheet = ce;
            this.savedValue = num;
        }

        /**
         * Always returns true, so the result of undo and redo depends only on the base.
         */
        private boolean restore() {
            int tmp = this.sheet.getRecoveredViewId();
            this.sheet.setPrintAttr(this.savedValue);
            this.savedValue = tmp;
            return true;
        }

        @Override
        public void clear() {
            super.clear();
            this.sheet = null;
        }

        @Override
        public boolean undo() {
            // Same as super.undo() && restore(), since restore cannot return false.
            return !super.undo() ? false : restore();
        }

        @Override
        public boolean redo() {
            return !super.redo() ? false : restore();
        }
    }

    /**
     * Undo record for the right-to-left flag (201/19) read by isRightToLeft and written by setShowGrid.
     */
    public static class FlagToggleUndo extends PasteResult {
        private SheetView sheet;
        private boolean savedFlag;

        public FlagToggleUndo(SheetView ce) {
            this(ce, ce.isRightToLeft());
        }

        /**
         * Private, so outside code can only build this record from the flag the sheet currently
         * reports.
         */
        private FlagToggleUndo(SheetView ce, boolean flag) {
            this.sheet = ce;
            this.savedFlag = flag;
        }

        private boolean restore() {
            // The flag comes from isRightToLeft and goes back through setShowGrid; the value read
            // first becomes savedFlag for the next call.
            boolean tmp = this.sheet.isRightToLeft();
            this.sheet.setShowGrid(this.savedFlag);
            this.savedFlag = tmp;
            return true;
        }

        @Override
        public void clear() {
            super.clear();
            this.sheet = null;
        }

        @Override
        public boolean undo() {
            return !super.undo() ? false : restore();
        }

        @Override
        public boolean redo() {
            return !super.redo() ? false : restore();
        }
    }

    /**
     * Keeps a deep-cloned cellData table and on each restore copies entries 4 and 5 of the int[]
     * in column 0 of every saved record into the live table held by the workbook's parent, which
     * must be a Document2.
     */
    public static class CellDataUndo extends PasteResult {
        private Workbook view;
        private Object[][] cellData;

        /**
         * data must have an int[] of at least six entries in column 0 of each record, because
         * restore indexes positions 4 and 5.
         */
        public CellDataUndo(Workbook wkb, Object[][] data) {
            this.view = wkb;
            this.cellData = (Object[][]) CellTextUtil.deepClone((Object) data);
        }

        private void restore() {
            // view is null after clear, which makes restore a no-op.
            if (this.view != null) {
                // The live table is cloned before any write, so this snapshot holds the values
                // about to be overwritten and serves the next call.
                Object[][] tmp = (Object[][]) CellTextUtil.deepClone((Object) ((Document2) this.view.getParent()).cellData);
                if (this.cellData != null && this.cellData.length > 0) {
                    // Only entries 4 and 5 of each record are swapped back.
                    for (int i = this.cellData.length; i > 0; i--) {
                        // The live table is indexed by the saved copy's length, so it needs at
                        // least as many records; for example three saved records touch live
                        // records 2, 1 and 0.
                        int[] cid1 = (int[]) ((Document2) this.view.getParent()).cellData[i - 1][0];
                        int[] cid2 = (int[]) this.cellData[i - 1][0];
                        cid1[4] = cid2[4];
                        cid1[5] = cid2[5];
                    }
                }
                // Example: saved entry 4 is 3 and live is 7; live becomes 3 and the snapshot keeps
                // 7, so redo writes 7 back. An empty or null saved table still gets replaced here.
                this.cellData = tmp;
            }
        }

        @Override
        public void clear() {
            super.clear();
            this.view = null;
            this.cellData = null;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            restore();
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            restore();
            return true;
        }
    }

    /**
     * Each stored range is paired with a flag: true means the edit added that range to the
     * selection list, so undo removes it and redo adds it again; false means the edit removed it.
     */
    public static class SheetObjectUndo extends PasteResult {
        private Vector<Boolean> flags = new Vector<>();
        private Vector<CellRange> objects = new Vector<>();
        private Workbook view;
        private SheetView sheet;

        public SheetObjectUndo(Workbook wkb, SheetView ce) {
            this.view = wkb;
            this.sheet = ce;
        }

        public void addEntry(CellRange obj, boolean flag) {
            // Null ranges are ignored, so objects and flags always grow together and stay the same
            // length.
            if (obj != null) {
                this.objects.add(obj);
                this.flags.add(Boolean.valueOf(flag));
            }
        }

        @Override
        public void clear() {
            super.clear();
            this.sheet = null;
            if (this.flags != null) {
                this.flags.clear();
                this.flags = null;
            }
            if (this.objects != null) {
                this.objects.clear();
                this.objects = null;
            }
        }

        @Override
        public boolean isEmpty() {
            // Reports whether any non-null range was recorded.
            return this.objects.isEmpty();
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            // The vector is edited in place; when getSelectionRanges returns null nothing changes
            // but true is still returned.
            Vector<CellRange> ranges = this.sheet.getSelectionRanges();
            if (ranges != null) {
                int size = this.objects.size();
                for (int i = 0; i < size; i++) {
                    if (this.flags.get(i)) {
                        // Vector.remove(Object) drops only the first element equal to the range,
                        // so duplicate ranges need one entry each.
                        ranges.remove(this.objects.get(i));
                    } else {
                        ranges.add(this.objects.get(i));
                    }
                }
                // The edited vector is passed back through setSelectionRanges before change mask
                // 4096 is reported.
                this.sheet.setSelectionRanges(this.sheet.getSelectionRanges());
                this.sheet.markChanged(4096L);
            }
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            Vector<CellRange> ranges = this.sheet.getSelectionRanges();
            if (ranges != null) {
                int size = this.objects.size();
                for (int i = 0; i < size; i++) {
                    if (this.flags.get(i)) {
                        ranges.add(this.objects.get(i));
                    } else {
                        ranges.remove(this.objects.get(i));
                    }
                }
                this.sheet.setSelectionRanges(this.sheet.getSelectionRanges());
                // Redo reports no change mask; it instead calls fireChangeSheet with the active
                // view id when this sheet is not the workbook's current sheet.
                if (this.sheet != this.view.getSheet()) {
                    this.view.fireChangeSheet(0, this.view.getActiveViewID());
                }
            }
            return true;
        }
    }

    /**
     * Saves the style index of every cell in a rectangle as a jagged int array; restore writes
     * those indexes back, sets cells beyond the saved data to -1 and keeps the indexes it
     * replaced.
     */
    public static class MatrixUndo extends PasteResult {
        private SheetView sheet;
        private int startRow;
        private int startCol;
        private int endRow;
        private int endCol;
        private int flag;
        private int status;
        private int savedAttr;
        private int[][] indexes;

        public MatrixUndo(SheetView ce, int s1, int s2, int s3, int s4) {
            this(ce, s1, s2, s3, s4, 0);
        }

        public MatrixUndo(SheetView ce, int s1, int s2, int s3, int s4, int undoFlag) {
            this.sheet = ce;
            this.startRow = s1;
            this.startCol = s2;
            this.endRow = s3;
            this.endCol = s4;
            this.flag = undoFlag;
            // The selection type decides which start index moves back by one.
            this.status = CellTextUtil.getSelectionType(s1, s2, s3, s4);
            // Type 3 alone also saves the value from getRecoveredViewId, which restore swaps
            // through setPrintAttr; types other than 1, 2 and 3 leave the bounds as given.
            switch (this.status) {
                case 1:
                    this.startRow--;
                    break;
                case 2:
                    this.startCol--;
                    break;
                case 3:
                    this.startRow--;
                    this.startCol--;
                    this.savedAttr = this.sheet.getRecoveredViewId();
                    break;
            }
            // Indexes are captured at construction, so the record must be built before the edit.
            this.indexes = computeIndexes();
        }

        /**
         * Returns null when the sheet is not a SheetModel or no row in range lies below
         * getLastIndex. Otherwise result[i][j] is the style index of row startRow+i, column
         * startCol+j; rows and columns are scanned from the end, so each array stops at the last
         * position that had an index, rows without any stay null, and gaps hold 0.
         */
        private int[][] computeIndexes() {
            // choice: the sheet's row model is the sheet itself (the spreadsheet's sheet view implements SheetModel)
            SheetModel sheet = this.sheet instanceof SheetModel ? (SheetModel) this.sheet : null;
            if (sheet == null) {
                return null;
            }
            // Example: getLastIndex 10 and endRow 50 give last 9; rows past the sheet's last row
            // are never read.
            int last = Math.min(sheet.getLastIndex() - 1, this.endRow);
            if (last < this.startRow) {
                return null;
            }
            // last can be -1 only when startRow is -1, as after type 1 or 3 moved a start of 0
            // back by one.
            if (last == -1 && sheet.getSpanStart(0) - 1 < this.startCol) {
                return null;
            }
            int count2 = (last - this.startRow) + 1;
            int[][] result = null;
            for (int i2 = count2 - 1; i2 >= 0; i2--) {
                int r = this.startRow + i2;
                // Columns stop at the smaller of endCol and one before getSpanStart(r + 1).
                int end3 = Math.min(sheet.getSpanStart(r + 1) - 1, this.endCol);
                if (end3 == -1 && this.sheet.getRowPosition(r) != -1) {
                    end3 = -1;
                }
                if (end3 >= this.startCol) {
                    int count3 = (end3 - this.startCol) + 1;
                    int[] ia = null;
                    for (int i3 = count3 - 1; i3 >= 0; i3--) {
                        int x = this.sheet.findStyleIndex(r, this.startCol + i3);
                        // findStyleIndex returns -1 for no index; such cells stay 0 in the array.
                        if (x != -1) {
                            if (ia == null) {
                                // The first hit from the right is the highest column, so sizing to
                                // i3 + 1 fits every later hit in this row.
                                ia = new int[i3 + 1];
                            }
                            ia[i3] = x;
                        }
                    }
                    if (ia != null) {
                        if (result == null) {
                            // Likewise the first row with any index is the highest one, so the
                            // outer array is sized once.
                            result = new int[i2 + 1][];
                        }
                        result[i2] = ia;
                    }
                }
            }
            return result;
        }

        protected void restore() {
            int c;
            // choice: the sheet's row model is the sheet itself (the spreadsheet's sheet view implements SheetModel)
            SheetModel sheet = this.sheet instanceof SheetModel ? (SheetModel) this.sheet : null;
            if (sheet == null) {
                return;
            }
            if (this.status == 3) {
                // Type 3 also swaps the setPrintAttr value, matching what the constructor saved.
                int tmp = this.sheet.getRecoveredViewId();
                this.sheet.setPrintAttr(this.savedAttr);
                this.savedAttr = tmp;
            }
            // Current indexes are read before any write so they become the saved state for the
            // next call.
            int[][] result = computeIndexes();
            int region = this.indexes != null ? this.indexes.length : 0;
            for (int i = region - 1; i >= 0; i--) {
                int r = this.startRow + i;
                int count = this.indexes[i] != null ? this.indexes[i].length : 0;
                for (int j = count - 1; j >= 0; j--) {
                    SheetView sheetView = this.sheet;
                    int c2 = this.startCol + j;
                    // A 0 entry, including each gap computeIndexes left, is written as -1.
                    if (this.indexes[i][j] == 0) {
                        c = -1;
                    } else {
                        c = this.indexes[i][j];
                    }
                    sheetView.setCellAttrIndex(r, c2, c, this.flag);
                }
                int end = Math.min(sheet.getSpanStart(r + 1) - 1, this.endCol);
                // Columns past the saved array up to the span end get -1; example: three saved
                // entries from startCol 0 and end 5 clear columns 5, 4 and 3.
                for (int j2 = end; j2 >= this.startCol + count; j2--) {
                    this.sheet.setCellAttrIndex(r, j2, -1, this.flag);
                }
            }
            int endRow2 = Math.min(sheet.getLastIndex() - 1, this.endRow);
            // Rows below the saved ones, up to the last sheet row within endRow, are cleared;
            // example: two saved rows from startRow 4 start this pass at row 6.
            int startRow2 = this.startRow + region;
            if (startRow2 <= endRow2) {
                // Bit 1024 is added only for this bulk pass over the iterator, not for the
                // per-cell writes above.
                int uflag = this.flag | 1024;
                CellIterator<CellAttribute> iterator = this.sheet.getCellsRange(startRow2, this.startCol, endRow2, this.endCol);
                while (iterator.hasNext()) {
                    CellAttribute attr = iterator.next();
                    int r2 = iterator.currentRowIndex();
                    int c3 = iterator.currentColIndex();
                    this.sheet.setCellStyleWithFlags(r2, c3, attr.setAttrIndex(-1), uflag);
                }
            }
            this.indexes = result;
            this.sheet.markChanged(16777216L);
            // The chart cache is cleared only when the sheet is not in formula mode.
            if (!this.sheet.isFormulaMode()) {
                SheetTransfer.clearChartCache();
            }
            // When getAppType returns 2, the slide view is invalidated if there is no active
            // table, and action 619 is fired either way.
            if (MainApp.getInstance().getAppType() == 2) {
                if (MainApp.getInstance().getActiveTable() == null) {
                    MainApp.getInstance().getPptSlideView().invalidate();
                }
                MainApp.getInstance().actionEvent(619, true);
            }
        }

        @Override
        public void clear() {
            super.clear();
            this.sheet = null;
            this.indexes = null;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            restore();
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            restore();
            return true;
        }
    }

    /**
     * Swaps one cell's style index, writing with a fixed attr flag; clear is not overridden, so
     * the sheet reference stays.
     */
    public static class CellValueUndo extends PasteResult {
        private SheetView sheet;
        private int row;
        private int column;
        private int savedValue;
        private int attr;

        /**
         * num must be the cell's style index before the edit; flag is passed to every write.
         */
        public CellValueUndo(SheetView ce, int r, int c, int num, int flag) {
            this.sheet = ce;
            this.row = r;
            this.column = c;
            this.savedValue = num;
            this.attr = flag;
        }

        private void restore() {
            int tmp = this.sheet.findStyleIndex(this.row, this.column);
            // When the indexes already match nothing is written and savedValue stays, so the next
            // call compares again.
            if (tmp != this.savedValue) {
                this.sheet.setCellAttrIndex(this.row, this.column, this.savedValue, this.attr);
                this.savedValue = tmp;
            }
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            restore();
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            restore();
            return true;
        }
    }

    /**
     * Saves the cell lists of a rectangle and on each apply swaps them into the sheet between an
     * area recalculation and rebuild, then updates charts, links and, for app type 2, the slide
     * view.
     */
    public static class RangeFormatUndo extends PasteResult {
        private SheetView sheet;
        private int startRow;
        private int startCol;
        private int endRow;
        private int endCol;
        private boolean keepSelection;
        private int mode;
        private int status;
        private int savedAttr;
        private List formats;

        public RangeFormatUndo(SheetView ce, int s1, int s2, int s3, int s4) {
            this(ce, s1, s2, s3, s4, 0);
        }

        public RangeFormatUndo(SheetView ce, int s1, int s2, int s3, int s4, int mode2) {
            this(ce, s1, s2, s3, s4, false, false, mode2);
        }

        /**
         * isCopy true keeps the lists exactly as getCellList returns them; false clones the
         * non-constant cells first.
         */
        public RangeFormatUndo(SheetView ce, int s1, int s2, int s3, int s4, boolean isCopy, boolean keepSelection2) {
            this(ce, s1, s2, s3, s4, isCopy, keepSelection2, 0);
        }

        /**
         * Every public constructor ends here; bounds are adjusted by selection type the same way
         * MatrixUndo does.
         */
        private RangeFormatUndo(SheetView ce, int s1, int s2, int s3, int s4, boolean isCopy, boolean keepSelection2, int mode2) {
            this.sheet = ce;
            this.startRow = s1;
            this.startCol = s2;
            this.endRow = s3;
            this.endCol = s4;
            this.keepSelection = keepSelection2;
            this.mode = mode2;
            // The selection type decides which start index moves back by one.
            this.status = CellTextUtil.getSelectionType(s1, s2, s3, s4);
            switch (this.status) {
                case 1:
                    this.startRow--;
                    break;
                case 2:
                    this.startCol--;
                    break;
                case 3:
                    this.startRow--;
                    this.startCol--;
                    this.savedAttr = this.sheet.getRecoveredViewId();
                    break;
            }
            this.formats = collectFormats(isCopy);
        }

        /**
         * Without isCopy, each cell that CellCache.isConstantCell rejects is replaced by
         * attr.clone(host, -1, host, -1, 0, false) and the array is written back with setCells.
         */
        private List<emo.ss1.sparse.CellRange> collectFormats(boolean isCopy) {
            List<emo.ss1.sparse.CellRange> result = this.sheet.getCellList(this.startRow, this.startCol, this.endRow, this.endCol);
            if (isCopy) {
                return result;
            }
            Host host = this.sheet.getHost();
            int r = result.size();
            for (int i = r - 1; i >= 0; i--) {
                emo.ss1.sparse.CellRange cr = result.get(i);
                Object[][] data = cr.getCells();
                if (data != null) {
                    int count = data.length;
                    for (int i2 = count - 1; i2 >= 0; i2--) {
                        if (data[i2] != null) {
                            int count2 = data[i2].length;
                            for (int j = count2 - 1; j >= 0; j--) {
                                CellAttribute attr = (CellAttribute) data[i2][j];
                                if (CellCache.isConstantCell(attr)) {
                                    // Cells reported as constant keep the same object in the saved
                                    // list.
                                    continue;
                                } else {
                                    data[i2][j] = (CellAttribute) attr.clone(host, -1, host, -1, 0, false);
                                }
                            }
                        }
                    }
                    cr.setCells(data);
                }
            }
            return result;
        }

        private void apply() {
            if (this.status == 3) {
                int tmp = this.sheet.getRecoveredViewId();
                this.sheet.setPrintAttr(this.savedAttr);
                this.savedAttr = tmp;
            }
            // Snapshot taken before setFormulaList and without cloning; it becomes the list
            // written back by the next apply.
            List<emo.ss1.sparse.CellRange> tmpFormats = collectFormats(true);
            // recalcArea runs before the saved lists are installed and rebuildArea after, over the
            // same adjusted bounds.
            RecalcEngine.recalcArea((emo.ss1.SheetView) this.sheet, this.startRow, this.startCol, this.endRow, this.endCol);
            this.sheet.setFormulaList(this.formats);
            RecalcEngine.rebuildArea((emo.ss1.SheetView) this.sheet, this.startRow, this.startCol, this.endRow, this.endCol);
            this.formats = tmpFormats;
            if (!this.keepSelection) {
                // Unless keepSelection was set, the area goes to addChartRange with a fixed mask.
                this.sheet.addChartRange(this.startRow, this.startCol, this.endRow, this.endCol, 8796093022208L);
            }
            this.sheet.markChanged(16777216L);
            // Row and column counts are inclusive spans; example: rows 2 to 5 give 4.
            LinkUtils.pasteLinksInRect(this.startRow, this.startCol, (this.endRow - this.startRow) + 1, (this.endCol - this.startCol) + 1, this.sheet);
            if (MainApp.getInstance().getAppType() == 2) {
                if (MainApp.getInstance().getActiveTable() == null) {
                    MainApp.getInstance().getPptSlideView().invalidate();
                }
                MainApp.getInstance().actionEvent(619, true);
            }
        }

        /**
         * Calls clear(host, 24, sheet index) on every PictureObject cell value in a saved list;
         * nothing is cleared when the sheet has no host.
         */
        private void releaseCells(emo.ss1.sparse.CellRange cr) {
            int count;
            Host host = this.sheet.getHost();
            Object[][] data = cr.getCells();
            int count2 = data != null ? data.length : 0;
            for (int i = 0; i < count2; i++) {
                if (data[i] != null) {
                    count = data[i].length;
                } else {
                    count = 0;
                }
                for (int j = 0; j < count; j++) {
                    Object value = null;
                    if (data[i][j] != null) {
                        value = ((CellAttribute) data[i][j]).getCellValue();
                    }
                    if ((value instanceof PictureObject) && host != null) {
                        ((PictureObject) value).clear(host, 24, host.getSheetIndex());
                    }
                }
            }
        }

        @Override
        public void clear() {
            // Pictures in each saved list are released before the list is cleared, and sheet is
            // nulled last because releaseCells reads the host through it.
            super.clear();
            int count = this.formats != null ? this.formats.size() : 0;
            for (int i = 0; i < count; i++) {
                emo.ss1.sparse.CellRange cr = (emo.ss1.sparse.CellRange) this.formats.get(i);
                releaseCells(cr);
                cr.clear();
            }
            if (this.formats != null) {
                this.formats.clear();
                this.formats = null;
            }
            this.sheet = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            apply();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            apply();
            return true;
        }
    }

    /**
     * For rows, swaps a size through getDefaultRowHeight and resetRowHeight plus a display byte
     * through getDisplayFlags and setDisplayFlags; for columns, swaps the value from
     * getDefaultColumnWidth through setSelectedCell.
     */
    public static class ModeUndo extends PasteResult {
        private SheetView sheet;
        private int savedIndex;
        private byte savedMode;
        private boolean byRow;

        public ModeUndo(SheetView ce, int index, byte flag, boolean isRow) {
            this.sheet = ce;
            this.savedIndex = index;
            this.savedMode = flag;
            this.byRow = isRow;
        }

        private void restore() {
            Workbook workbook = this.sheet.getWorkbook();
            // The workbook reset flag is off during the writes and restored in finally, so an
            // exception still leaves the caller's setting in place.
            boolean flag = workbook.getResetFlag();
            workbook.resetFlag(false);
            try {
                if (this.byRow) {
                    int h = this.sheet.getDefaultRowHeight();
                    this.sheet.resetRowHeight(this.savedIndex);
                    this.savedIndex = h;
                    byte tmp = this.sheet.getDisplayFlags();
                    this.sheet.setDisplayFlags(this.savedMode);
                    ((emo.ss1.SheetView) this.sheet).context.setDoorsUnit(this.sheet.getSheetIndex(), 201, 5, this.savedMode);
                    this.savedMode = tmp;
                    emo.ss1.SheetView v = (emo.ss1.SheetView) this.sheet;
                    v.totalHeight = -1;
                    // Rows report mask 4 after resetting totalHeight; columns report mask 8 after
                    // resetting totalWidth.
                    this.sheet.markChanged(4L);
                } else {
                    int tmp2 = this.sheet.getDefaultColumnWidth();
                    this.sheet.setSelectedCell(this.savedIndex);
                    this.savedIndex = tmp2;
                    ((emo.ss1.SheetView) this.sheet).totalWidth = -1;
                    this.sheet.markChanged(8L);
                }
            } finally {
                workbook.resetFlag(flag);
            }
        }

        @Override
        public void clear() {
            super.clear();
            this.sheet = null;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            restore();
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            restore();
            return true;
        }
    }

    /**
     * Undo record for one column's width, or one row's height when horizontal is true. Each write
     * passes false and flag 32.
     */
    public static class IndexUndo extends PasteResult {
        private SheetView sheet;
        private int index;
        private boolean horizontal;
        private int savedSize;

        public IndexUndo(SheetView ce, int r, boolean hFlag) {
            this.sheet = ce;
            this.index = r;
            this.horizontal = hFlag;
            // The starting size comes from the same getter restore uses, with the same true
            // argument.
            this.savedSize = hFlag ? ce.getHeaderSize(r, true) : ce.getColumnWidth(r, true);
        }

        protected void restore() {
            int r;
            if (this.horizontal) {
                r = this.sheet.getHeaderSize(this.index, true);
                this.sheet.setHeaderSize(this.index, this.savedSize, false, 32);
            } else {
                r = this.sheet.getColumnWidth(this.index, true);
                this.sheet.setColumnWidth(this.index, this.savedSize, false, 32);
            }
            // The size read before the write becomes the next call's target.
            this.savedSize = r;
        }

        @Override
        public void clear() {
            super.clear();
            this.sheet = null;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            restore();
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            restore();
            return true;
        }
    }

    /**
     * Swaps the sheet's whole selection-range vector with a saved one; clear is not overridden, so
     * both references stay.
     */
    public static class ObjectListUndo extends PasteResult {
        private SheetView sheet;
        private Vector<CellRange> savedObjects;

        public ObjectListUndo(SheetView ce) {
            // The one-argument form saves a CellTextUtil.deepClone of the current vector rather
            // than the vector returned by getSelectionRanges.
            this(ce, (Vector) CellTextUtil.deepClone(ce.getSelectionRanges()));
        }

        public ObjectListUndo(SheetView ce, Vector<CellRange> objects) {
            this.sheet = ce;
            this.savedObjects = objects;
        }

        private void restore() {
            Vector<CellRange> tmp = this.sheet.getSelectionRanges();
            this.sheet.setSelectionRanges(this.savedObjects);
            // The record now holds whatever getSelectionRanges returned before the write, and mask
            // 4096 follows.
            this.savedObjects = tmp;
            this.sheet.markChanged(4096L);
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            restore();
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            restore();
            return true;
        }
    }

    /**
     * Swaps the value from getBackColor, writing it through setBackColor with the level given at
     * construction, which never changes.
     */
    public static class FilterStateUndo extends PasteResult {
        private SheetView sheet;
        private com.android.a.a.g savedFilter;
        private int savedLevel;

        public FilterStateUndo(SheetView ce, int level) {
            this.sheet = ce;
            this.savedFilter = ce.getBackColor();
            this.savedLevel = level;
        }

        private void restore() {
            com.android.a.a.g tmp = this.sheet.getBackColor();
            this.sheet.setBackColor(this.savedFilter, this.savedLevel);
            this.savedFilter = tmp;
        }

        @Override
        public void clear() {
            super.clear();
            this.sheet = null;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            restore();
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            restore();
            return true;
        }
    }

    /**
     * Saves one int per index from s to e inclusive: rows go through getRowPosition and
     * setRowValue, columns through getColumnPosition and setRowAttribute, each write passing 0.
     */
    public static class IndexArrayUndo extends PasteResult {
        protected SheetView sheet;
        protected int start;
        protected boolean byRow;
        protected int[] savedSizes;

        public IndexArrayUndo(SheetView ce, int s, int e, boolean isRow) {
            this.sheet = ce;
            this.start = s;
            this.byRow = isRow;
            // Example: s 3 and e 7 store five values; e equal to s - 1 gives an empty array, and
            // any smaller e makes the array allocation throw.
            int size = (e - s) + 1;
            this.savedSizes = new int[size];
            for (int i = 0; i < size; i++) {
                this.savedSizes[i] = isRow ? this.sheet.getRowPosition(s + i) : this.sheet.getColumnPosition(s + i);
            }
        }

        protected void restore() {
            int size = this.savedSizes.length;
            if (this.byRow) {
                for (int i = 0; i < size; i++) {
                    // Each index is swapped on its own, so the array always ends up holding the
                    // values just replaced.
                    int r = this.sheet.getRowPosition(this.start + i);
                    this.sheet.setRowValue(this.start + i, this.savedSizes[i], 0);
                    this.savedSizes[i] = r;
                }
                return;
            }
            for (int i2 = 0; i2 < size; i2++) {
                int c = this.sheet.getColumnPosition(this.start + i2);
                this.sheet.setRowAttribute(this.start + i2, this.savedSizes[i2], 0);
                this.savedSizes[i2] = c;
            }
        }

        @Override
        public void clear() {
            super.clear();
            this.sheet = null;
            this.savedSizes = null;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            restore();
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            restore();
            return true;
        }
    }

    /**
     * Swaps a float read through getColumnWidth(column) and written through setZoom(savedWidth,
     * column).
     */
    public static class FloatUndo extends PasteResult {
        private SheetView sheet;
        private float savedWidth;
        private int column;

        /**
         * width is not read from the sheet, so the caller must pass the value as it was before the
         * edit.
         */
        public FloatUndo(SheetView ce, float width, int col) {
            this.sheet = ce;
            this.savedWidth = width;
            this.column = col;
        }

        private void restore() {
            // The value read first becomes savedWidth, so undo and redo alternate between the two
            // floats.
            float tmp = this.sheet.getColumnWidth(this.column);
            this.sheet.setZoom(this.savedWidth, this.column);
            this.savedWidth = tmp;
        }

        @Override
        public void clear() {
            super.clear();
            this.sheet = null;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            restore();
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            restore();
            return true;
        }
    }
}
