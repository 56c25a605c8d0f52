package emo.sheet;

import android.os.Handler;

import com.syrotro.ui.dialog.SheetProtectCancelDialog;

import emo.style.TextStyle;
import emo.book.model.Attributable;
import emo.book.model.CellChangeHandler;
import emo.book.model.DocumentStore;
import emo.book.model.LinkFactory;
import emo.drawing.shape.ShapeHelper;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.chart.attr.ChartRangeUndo;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import app.doors.CellRange;
import app.doors.Disposable;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.doors.settings.AppSettings;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.fileconvert.DocumentLoader2;
import emo.simpletext.layout.BlockView;
import emo.resource.measure.ChangeHistoryStrings;
import emo.resource.common.DocumentTypeStrings;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.doors.DoorsSheetUtil;
import emo.ss.layout.ElementOps;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.recalc.RecalcEngine;
import emo.ss.formula.FormulaUtil;
import emo.ss.model.FormulaDependency;
import emo.ss.model.format.ExternalRefTable;
import emo.ss.model.named.NamedRangeManager;
import emo.ss.model.pivot.PivotCache;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.sheetconfig.SheetViewSettings;
import emo.ss.model.sheetconfig.ViewSettings;
import emo.ss1.attr.AttrOps;
import emo.ss1.attr.RowHeightCalc;
import emo.ss1.attr.SheetRangeHelper;
import emo.system.link.ClipBoard;
import java.lang.reflect.Constructor;
import java.util.Vector;

public class WorkBook extends BaseSheetModel implements Disposable, Workbook, Runnable {
    private SheetView actSheet;
    private int activeViewID;
    private STAttrStyleManager asm;
    private boolean autoShapeHide;
    private short bookFlagMask;
    private ViewSettings[] bookViewModel;
    private boolean cancelOpen;
    private int[] chartSheetID;
    private Attributable ctrlY;
    private Object ctrlY_Obj;
    public TextStyle defAttr;
    private DoorsRecord doorsSheet;
    private ExternalRefTable edm;
    private CellChangeHandler errorManager;
    private byte initOpenFlag;
    private boolean isCellPrecision;
    private String lastSavePath;
    private int lastTimeActiveViewID;
    public TableCursor libSet;
    private LinkFactory linkManager;
    private Handler mHandler;
    private BlockView mainSave;
    private Vector<DocumentStore> nameVector;
    private DoorsDocument parent;
    private ShapeHelper pasteManager;
    private Vector<PivotCache> pivotDataVector;
    private int protectMustSave;
    private SheetProtectCancelDialog sheetProtectCancelDialog;
    private int[] spreadSheetID;
    private TextStyle standardAttr;
    private boolean isContinue;
    private Vector<SheetView> sheetVec;
    public int bookAttrIndex;
    public int rowHeight;
    public int columnWidth;
    private int fcFlag;
    public Vector threadVec;
    private IntHashtable2 ftSheetVec;
    private Vector<SheetView> tableSheetVec;

    public WorkBook(DoorsDocument document) {
        this(document, 0);
    }

    public WorkBook(DoorsDocument document, int sheetCount) {
        this(document, sheetCount, false);
    }

    public WorkBook(DoorsDocument document, int sheetCount, boolean fcMode) {
        super();
        this.isContinue = false;
        // The capacity grows by one slot at a time.
        this.sheetVec = new Vector<>(0, 1);
        this.bookAttrIndex = -1;
        this.rowHeight = -1;
        this.columnWidth = -1;
        this.fcFlag = -1;
        this.threadVec = new Vector();
        this.initBook(document);
        // In fc mode defAttr stays null and bookAttrIndex, rowHeight and columnWidth stay -1.
        if (fcMode) {
            this.setFCFlag(1);
        } else {
            // initBook must run first, because the style cache it creates is needed here.
            // calculateDefaultWH in turn needs defAttr from this call.
            this.initBookAttr();
            this.calculateDefaultWH();
        }

        this.setExpandChars(true);
        this.setSyllabelBreakLines(true);
        this.addSpreadSheet(sheetCount);
    }

    public WorkBook(DoorsDocument document, int[] sheetIDs) {
        super();
        this.isContinue = false;
        this.sheetVec = new Vector<>(0, 1);
        this.bookAttrIndex = -1;
        this.rowHeight = -1;
        this.columnWidth = -1;
        this.fcFlag = -1;
        this.threadVec = new Vector();
        this.initBook(document);

        for (int i = 0; i < sheetIDs.length; ++i) {
            byte type = CellTextUtil.getSpecialIdType(sheetIDs[i]);
            // Every sheet gets a record whose ID is its own ID plus 100000. Type 0 goes to
            // sheetVec, 10 to tableSheetVec, and 20 to ftSheetVec keyed by ID. A sheet of any
            // other type is built but kept in none of them.
            WorkSheet sheet = new WorkSheet(
                    this,
                    DocumentTypeStrings.sheet.concat(String.valueOf(sheetIDs[i])),
                    sheetIDs[i],
                    this.getParent().createDoorsSheet(sheetIDs[i] + 100000, -1, -1),
                    true,
                    true,
                    type
            );
            Vector<SheetView> target;
            if (type == 0) {
                if (this.sheetVec == null) {
                    this.sheetVec = new Vector<>();
                }

                target = this.sheetVec;
            } else if (type == 20) {
                if (this.ftSheetVec == null) {
                    this.ftSheetVec = new IntHashtable2();
                }

                this.ftSheetVec.put(sheetIDs[i], sheet);
                continue;
            } else {
                if (type != 10) {
                    continue;
                }

                if (this.tableSheetVec == null) {
                    this.tableSheetVec = new Vector<>();
                }

                target = this.tableSheetVec;
            }

            target.add(sheet);
        }

    }

    /**
     * Rounds up to the next multiple of 8, so 69 gives 72 and 64 stays 64. A negative value has a
     * non-positive remainder in Java and is returned unchanged.
     */
    private int adapt8Times(int value) {
        int remainder = value % 8;
        return remainder > 0 ? value + (8 - remainder) : value;
    }

    private SheetView addSheetBefore1(SheetView sheet) {
        int noSheetID = -1;
        int[] indexes = new int[1];
        // A null sheet is passed as sheet ID -1 with index -1.
        if (sheet == null) {
            indexes[0] = -1;
        } else {
            indexes[0] = this.getSheetIndex(sheet.getID());
        }

        return this.addSheet(sheet != null ? sheet.getID() : noSheetID, indexes);
    }

    /**
     * Hidden sheets are ignored, and an empty book returns true.
     */
    private boolean allVisiableSelected() {
        int size = this.sheetVec.size();

        for (int i = 0; i < size; ++i) {
            if (!this.sheetVec.get(i).isHidden() && !this.isSelected(i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Membership is by identity. Hidden sheets need not be listed.
     */
    private boolean allVisibleSelected(SheetView[] sheets) {
        int size = this.sheetVec.size();

        for (int i = 0; i < size; ++i) {
            SheetView sheet = this.sheetVec.get(i);
            if (!sheet.isHidden()) {
                boolean missing = true;

                for (int j = sheets.length - 1; j >= 0; --j) {
                    if (sheet == sheets[j]) {
                        missing = false;
                        break;
                    }
                }

                if (missing) {
                    return false;
                }
            }
        }

        return true;
    }

    private void buildDependencyTree() {
        if (this.sheetVec != null || this.tableSheetVec != null) {
            // && binds tighter than ||, so in the non-MS branch the recalc type only matters
            // together with isRefresh(). A format type below 3 or a converted file always forces
            // the full recalc.
            boolean fullRecalc = this.isMS() ? this.isRefresh() : this.mainSave.getFormatType() < 3 || this.mainSave.isConverted() || this.getRecalcType() != 1 && this.isRefresh();
            Vector<SheetView> sheets = new Vector<>();
            if (this.sheetVec != null) {
                sheets.addAll(this.sheetVec);
            }

            if (this.tableSheetVec != null) {
                sheets.addAll(this.tableSheetVec);
            }

            // The sheet-level pass runs before either book-level path, on ordinary and table
            // sheets together.
            FormulaRecalc.recalcSheets(this, sheets.toArray(new SheetView[sheets.size()]), true);
            if (fullRecalc) {
                RecalcEngine.recalcBook(this, sheets);
            } else {
                RecalcEngine.recalcBookFlagged(this, sheets, false, true);
            }

        }
    }

    private void calculateDefaultWH() {
        this.rowHeight = RowHeightCalc.getTextHeight(this.defAttr);
        int[] cellSize = CellTextUtil.getDefaultCellSize(this);
        // The width is cellSize[0] * 8 + cellSize[1], rounded up to a multiple of 8. For example
        // {8, 5} gives 64 + 5 = 69, which becomes 72.
        this.columnWidth = this.adapt8Times((cellSize[0] << 3) + cellSize[1]);
    }

    /**
     * Returns true only when some sheet outside the given set is visible and is not the history
     * sheet, so at least one such sheet would remain shown.
     */
    private boolean canHideSheets(SheetView[] sheets) {
        for (int i = this.sheetVec.size() - 1; i >= 0; --i) {
            SheetView sheet = this.sheetVec.get(i);
            if (!this.inSheets(sheets, sheet) && !sheet.isHidden() && !sheet.getName().equals(ChangeHistoryStrings.history)) {
                return true;
            }
        }

        return false;
    }

    public static boolean canUnhide(Workbook book, SheetView sheet) {
        // A sheet can be unhidden only when it has no unit of type 216.
        return book.getDoorsUnit(sheet.getID(), 216, 0) == null;
    }

    private void changeBookViewSheetID(int[] oldIDs, int newID) {
        if (this.bookViewModel != null) {
            for (int i = this.bookViewModel.length - 1; i >= 0; --i) {
                int sheetID = this.bookViewModel[i].getLevel();

                // Every view whose level matches any of the old IDs is moved to the new ID.
                for (int j = oldIDs.length - 1; j >= 0; --j) {
                    if (sheetID == oldIDs[j]) {
                        this.bookViewModel[i].setLevel(newID);
                        break;
                    }
                }
            }

        }
    }

    private void changeRangeAttribute(TextStyle attr, CompoundEdit edit, int type) {
        this.changeRangeAttribute(this.getSelectSheets(), this.getSelectVector(), attr, edit, type);
    }

    private boolean checkAllStatus() {
        // bookViewModel must not be null. Any empty slot makes the status incomplete.
        for (int i = this.bookViewModel.length - 1; i >= 0; --i) {
            if (this.bookViewModel[i] == null) {
                return false;
            }
        }

        for (int i = this.sheetVec.size() - 1; i >= 0; --i) {
            SheetView sheet = this.sheetVec.get(i);
            if (sheet != null && sheet.getID() > 0 && this.getDoorsUnit(0, 1, 8) != null
                    && (SheetViewSettings) sheet.getViewModel(this.activeViewID) == null) {
                return false;
            }
        }

        return true;
    }

    private void closeSheet(Vector<SheetView> sheets) {
        if (sheets != null) {
            for (int i = sheets.size() - 1; i >= 0; --i) {
                sheets.get(i).close();
            }
        }

    }

    /**
     * The change event goes out before any sheet is removed, so listeners still see the sheets in
     * place.
     */
    private int deleteSheets(SheetView[] sheets) {
        this.fireBookChanged(sheets, 3, null);
        Vector<SheetView> sheetList = new Vector<>();
        int count = sheets.length;
        int[] ids = new int[count];

        for (int i = 0; i < count; ++i) {
            ids[i] = sheets[i].getID();
            sheetList.add(sheets[i]);
        }

        RecalcEngine.rebuildBook(this, sheetList);
        if (!this.isMS()) {
            this.parent.getObjectManager().removeSheets(sheets);
            FormulaDependency.recalcReferencing(this, ids);
            AutoShapeDefaults.invalidate();
            AutoShapeDefaults.clear();
            ClipBoard.deleteSheetUpdate(this.parent);
            NamedRangeManager nameManager = NamedRangeManager.getManager(this);
            if (nameManager != null) {
                nameManager.removeSheets(sheets);
            }

            new ChartRangeUndo(this.getBookName(), ids).shiftAll();
            if (EditUndoHelper.getUndoManager() != null) {
                // Outside MS mode, deleting sheets empties the whole undo history.
                EditUndoHelper.getUndoManager().discardAllEdits();
            }
        }

        String[] names = new String[count];
        int index = 0;

        for (int i = 0; i < count; ++i) {
            index = SheetRangeHelper.indexOfSheet(this.sheetVec, sheets[i]);
            if (index != -1) {
                // View indexes are shifted while the sheet still sits at this index, and only then
                // is it removed.
                SheetRangeHelper.updateViewSheetIndex(this, this.bookViewModel, this.sheetVec, index, this.activeViewID, 1);
                DoorsSheetUtil.clearEntries(this, sheets[i].getID());
                boolean hasUnit = this.getDoorsUnit(sheets[i].getID(), 201, 42) instanceof Integer;
                this.sheetVec.remove(sheets[i]);
                names[i] = sheets[i].getName();
            }
        }

        SheetTransfer.onSheetsDeleted(this, names);
        SheetTransfer.flushExternData();
        FormulaRecalc.recalcSheets(this, sheets, false);
        FormulaRecalc.sheetOperation(this);
        // Returns the position that the last sheet in the argument had in sheetVec, or -1 if it
        // was not there. Names of sheets not found stay null in the array passed on.
        return index;
    }

    private void disposeDependencyTree(Vector<SheetView> sheets, boolean flag) {
        if (sheets != null) {
            RecalcEngine.recalcBookLazy(this, sheets, flag);
        }
    }

    private void disposeSS() {
        this.parent.beginDispose();
        if (this.parent != null) {
            if (this.sheetVec != null && this.sheetVec.size() > 0) {
                SheetView[] sheets = new SheetView[this.sheetVec.size()];
                this.sheetVec.toArray(sheets);
                // Sheets are removed from the book first and disposed afterwards. disposeSheet
                // also nulls the entries of this local array.
                this.deleteSheets(sheets);
                this.disposeSheet(sheets);
            }

            DoorsRecord record = this.parent.getDoorsSheet(600009);
            if (record != null) {
                this.parent.removeDoorsSheet(record);
            }

            record = this.parent.getDoorsSheet(600010);
            if (record != null) {
                this.parent.removeDoorsSheet(record);
            }

            record = this.parent.getDoorsSheet(265537);
            if (record != null) {
                this.parent.removeDoorsSheet(record);
            }

            if (this.edm != null) {
                record = this.parent.getDoorsSheet(600007);
                if (record != null) {
                    this.parent.removeDoorsSheet(record);
                }
            }

            // With no special sheets left, the whole book is compacted, detached from its document
            // and disposed. Otherwise the book stays alive for the remaining sheets.
            if ((this.ftSheetVec == null || this.ftSheetVec.size() <= 0) && (this.tableSheetVec == null || this.tableSheetVec.size() <= 0)) {
                ((StyleAttrCache) this.libSet).compact(this);
                this.parent.setWorkbook(null);
                this.dispose();
            } else {
                if (this.tableSheetVec != null && this.tableSheetVec.size() > 0) {
                    // Only view models keyed by ordinary (type 0) IDs are removed, so table-sheet
                    // views survive.
                    for (int i = this.bookViewModel.length - 1; i >= 0; --i) {
                        int viewID = this.bookViewModel[i].getEntryKey();
                        if (CellTextUtil.getSpecialIdType(viewID) == 0) {
                            this.removeBookViewModel(viewID);
                        }
                    }
                } else {
                    CellTextUtil.disposeRecursively(this.bookViewModel);
                    this.bookViewModel = null;
                }

            }
        }
    }

    private void disposeSheet(SheetView[] sheets) {
        if (sheets != null) {
            for (int i = sheets.length - 1; i >= 0; --i) {
                sheets[i].dispose();
                sheets[i] = null;
            }

        }
    }

    private Edit fillSingleCell(SheetView sheet, int row, int col, Object value) {
        CompoundEdit edit = new CompoundEdit();
        // This is evaluated before setValues writes the cell. Auto-format applies only to a
        // non-null value entered into a cell that was empty and had no style index above 0.
        boolean autoFormat = value != null && sheet.getCellObject(row, col) == null && sheet.getStyleIndex(row, col) < 1;
        // Only the value write is recorded in the returned edit.
        edit.addEdit(sheet.setValues(row, col, 1, 1, value, 5));
        if (autoFormat && AppSettings.isAutoFormatEnabled() && AppSettings.isAutoFormatOnEntry()) {
            int attrIndex = SheetRangeHelper.getCellAttrIndex(this, sheet, row, col, value);
            if (attrIndex != -1) {
                sheet.setStyleIndex(row, col, attrIndex, 1);
                TextStyle style = this.libSet.cellAt(attrIndex);
                if (value instanceof Number) {
                    if (style.hasFrame && style.frameType == 6) {
                        // Under this style the number entered is divided by 100, so 25 is stored
                        // as 0.25.
                        sheet.setCellObject(row, col, new Double(((Number) value).doubleValue() / 100.0));
                    }
                } else if (value instanceof ComposeElement) {
                    ComposeElement element = (ComposeElement) value;
                    DoorsRecord record = sheet.getDoorsRecord();
                    // The styled element is a clone, so the caller's element is left unchanged.
                    ComposeElement copy = (ComposeElement) element.clone(record, -1, record, -1, 0);
                    ElementOps.applyStyleToElement(sheet, copy, style);
                    sheet.setCellObject(row, col, copy);
                }
            }
        }

        sheet.updateCell(row, col);
        if (value instanceof ComposeElement) {
            CellTextUtil.deepClone((ComposeElement) value);
        } else if (value instanceof ValueWrapper) {
            ((ValueWrapper) value).getTokenArray();
        }

        new Vector<CellRange>().add(new CellRange(row, col, row, col));
        edit.end();
        return edit;
    }

    private void fireBookChanged(SheetView[] sheets, int type, CompoundEdit edit) {
        this.fireBookChanged(sheets, type, null, edit);
    }

    private void fireDispose() {
        if (this.funVec != null) {
            int size = this.funVec.size();

            for (int i = 0; i < size; ++i) {
                this.funVec.get(i).dispose();
            }

        }
    }

    private void fireFunChanged(SheetView[] sheets, FunEvent event, CompoundEdit edit) {
        if (this.funVec != null) {
            int size = this.funVec.size();

            for (int i = 0; i < size; ++i) {
                this.funVec.get(i).funChanged(event, edit);
            }
        }

        // Listeners are told before the sheets. sheets must be non-null.
        for (int i = 0; i < sheets.length; ++i) {
            sheets[i].funChanged(event, edit);
        }

    }

    private void fireNewBook() {
        Vector<DoorsDocument> documents = DocumentRegistry.getVisibleBinders();
        if (documents != null && documents.size() > 0) {
            for (int i = documents.size() - 1; i >= 0; --i) {
                Workbook book = documents.get(i).getWorkbook();
                if (book != null && book != this) {
                    // Every other visible book is notified with type 5 and this book as the
                    // source.
                    book.fireBookChanged(null, 5, this, null);
                }
            }
        }
    }

    private void fireSave() {
        // sheetVec must be non-null here, while the table and ft sheet sets are optional. All
        // sheets are prepared before the function listeners save.
        int size = this.sheetVec.size();

        for (int i = 0; i < size; ++i) {
            this.sheetVec.get(i).beforeSave();
        }

        size = this.tableSheetVec != null ? this.tableSheetVec.size() : 0;

        for (int i = 0; i < size; ++i) {
            this.tableSheetVec.get(i).beforeSave();
        }

        if (this.ftSheetVec != null) {
            Object[] sheets = this.ftSheetVec.values();

            for (Object sheet : sheets) {
                ((SheetView) sheet).beforeSave();
            }

        }

        if (this.funVec != null) {
            size = this.funVec.size();

            for (int i = 0; i < size; ++i) {
                this.funVec.get(i).save();
            }

        }
    }

    private ViewSettings getActiveBookViewModel() {
        if (this.bookViewModel == null) {
            return null;
        } else {
            int length = this.bookViewModel.length;
            for (int i = 0; i < length; ++i) {
                // Entries must be non-null. Returns null when no view has the active key.
                if (this.bookViewModel[i].getEntryKey() == this.activeViewID) {
                    return this.bookViewModel[i];
                }
            }

            return null;
        }
    }

    /**
     * Returns the index of the last non-digit character, so "Sheet12" gives 4. When text is all
     * digits or empty the result is 0, the same as for "A1".
     */
    private int getDigitPoint(String text) {
        for (int i = text.length() - 1; i >= 0; --i) {
            if (!Character.isDigit(text.charAt(i))) {
                return i;
            }
        }

        return 0;
    }

    private SheetView getSheet(Vector<SheetView> sheets, int sheetID) {
        if (sheets == null) {
            return null;
        } else {
            // The search runs from the end, so when IDs repeat the later sheet wins.
            for (int i = sheets.size() - 1; i >= 0; --i) {
                SheetView sheet = sheets.get(i);
                if (sheet != null && sheet.getID() == sheetID) {
                    return sheet;
                }
            }

            return null;
        }
    }

    private SheetView getSheet(Vector<SheetView> sheets, String name) {
        // A null or empty name never matches. Names are compared in normalized form.
        if (sheets != null && name != null && name.length() != 0) {
            for (int i = sheets.size() - 1; i >= 0; --i) {
                SheetView sheet = sheets.get(i);
                if (CellTextUtil.equalsNormalized(name, sheet.getName())) {
                    return sheet;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    private SheetView getSheetFromIndex(Vector<SheetView> sheets, int index) {
        // An out-of-range index gives null, not an exception.
        return sheets != null && index >= 0 && index < sheets.size() ? sheets.get(index) : null;
    }

    private int getSheetIndex(Vector<SheetView> sheets, int sheetID) {
        if (sheets != null) {
            for (int i = sheets.size() - 1; i >= 0; --i) {
                if (sheets.get(i).getID() == sheetID) {
                    return i;
                }
            }
        }

        return -1;
    }

    private int getSheetIndex(Vector<SheetView> sheets, SheetView sheet) {
        if (sheets != null) {
            for (int i = sheets.size() - 1; i >= 0; --i) {
                if (sheets.get(i) == sheet) {
                    return i;
                }
            }
        }

        return -1;
    }

    // Slot 0 holds the newly chosen number, the remaining slots the sorted numbers in use.
    private int[] getSheetNameID(int[] ids) {
        if (ids == null) {
            return new int[]{1, 1};
        } else {
            int next = ids[0] + 1;
            int length = ids.length;

            for (int i = 1; i < length; ++i) {
                if (ids[i] == next) {
                    next++;
                } else if (ids[i] > next) {
                    int[] result = new int[length + 1];
                    System.arraycopy(ids, 1, result, 1, i - 1);
                    result[i] = next;
                    result[0] = next;
                    System.arraycopy(ids, i, result, i + 1, length - i);
                    return result;
                }
            }

            int[] result = new int[length + 1];
            System.arraycopy(ids, 1, result, 1, length - 1);
            result[length] = next;
            result[0] = next;
            return result;
        }
    }

    private boolean inSheets(SheetView[] sheets, SheetView sheet) {
        for (int i = sheets.length - 1; i >= 0; --i) {
            if (sheet == sheets[i]) {
                return true;
            }
        }

        return false;
    }

    private void initBook(DoorsDocument parent) {
        this.parent = parent;
        // The document is linked to this book before other books are notified. fireNewBook skips
        // this instance.
        parent.setWorkbook(this);
        this.mainSave = this.parent.getMainSave();
        this.doorsSheet = this.parent.getDoorsSheet(0);
        this.libSet = new StyleAttrCache(this, this.doorsSheet);
        FormulaUtil.attach(parent);
        this.fireNewBook();
    }

    private void initBookAttr() {
        this.defAttr = new TextStyle();
        this.defAttr.hasFontName = true;
        this.defAttr.spacingBefore = true;
        this.defAttr.hasSpacingBefore = true;
        this.defAttr.hasFontFamily = true;
        this.defAttr.hasFontSize = true;
        this.bookAttrIndex = this.libSet.indexOf(this.defAttr);
        // The index of the default style is kept in the book record so that it can be looked up
        // later.
        this.setDoorsUnit(0, 1, 2, this.bookAttrIndex);

        // The style manager is created by reflection; failures are ignored.
        try {
            Class managerClass = Class.forName("emo.ss.style.StylesManager");
            Constructor constructor = managerClass.getConstructor(Workbook.class);
            constructor.newInstance(this);
        } catch (Exception e) {
        }

    }

    private void initExternData() {
        // Bit 8 marks the work as done. It is set before any early return, so this body runs at
        // most once per book.
        if ((this.initOpenFlag & 8) == 0) {
            this.initOpenFlag = (byte) (this.initOpenFlag | 8);
            SheetTransfer.flushExternData();
            int version = this.mainSave.getVersion(0);
            // For files older than version 39 the reference table is built only when column 16 of
            // the book record has data.
            if (version < 39) {
                if (CellTextUtil.getLastUsedColumn(this.doorsSheet, 16) <= 0) {
                    return;
                }

                this.edm = new ExternalRefTable(this);
                this.edm.reloadRefs();
            }

            // Caches are initialised only when record 600007 has at least two used rows.
            if (CellTextUtil.getLastUsedRow(this.getDoorsSheet(600007)) < 2) {
                return;
            }

            if (this.edm == null) {
                this.edm = new ExternalRefTable(this);
            }

            if (version < 40) {
                this.edm.compactRows();
            }

            this.edm.initCaches();
        }
    }

    private void initOpen() {
        // Background loads leave the open status and the reference refresh untouched.
        if (!this.isBackground()) {
            DocumentLoader2.openStatus = -1;
        }

        this.initExternData();
        if (!this.isBackground()) {
            if (this.edm != null) {
                this.edm.refreshRefs();
                this.edm.setSuspended(true);
            }

        }
    }

    private void initOpen1() {
        SheetTransfer.restoreBookState(this);
        SheetTransfer.refreshReferData(this, true);
    }

    private boolean isTextFormat1(SheetView sheet, int row, int col) {
        return sheet != null ? CellTextUtil.isLinkValue(AttrOps.getLibAttr(this.libSet, sheet, row, col)) : false;
    }

    private boolean isValidUnit(int sheetID, int unitType) {
        return unitType >= 201 && unitType < 101 || sheetID == 0;
    }

    private void processEvetns() {
        // resetFlag stays false while events are dispatched and is set back to true at the end.
        this.resetFlag = false;
        int needRecalc = 0;
        Vector<SheetView> sheets = this.getSheetVector();
        int count = sheets != null ? sheets.size() : 0;

        for (int i = count - 1; i >= 0; --i) {
            SheetView sheet = sheets.get(i);
            long flags = sheet.rendering();
            if (flags != 0L) {
                needRecalc |= (flags & 65536L) != 0L ? 1 : 0;
                sheet.clearEvents();
                // Events are fired under the active sheet's ID, not the ID of the sheet that
                // raised them.
                this.event.fireEvent(this.getActiveSheetID(), flags);
                sheet.eventsFired();
            }
        }

        SheetView[] selected = this.getSelectSheets();
        count = selected != null ? selected.length : 0;

        // Selected sheets are checked as well, because they need not be in the sheet vector.
        for (int i = count - 1; i >= 0; --i) {
            SheetView sheet = selected[i];
            long flags = sheet.rendering();
            if (flags != 0L) {
                needRecalc |= (flags & 65536L) != 0L ? 1 : 0;
                sheet.clearEvents();
                this.event.fireEvent(this.getActiveSheetID(), flags);
                sheet.eventsFired();
            }
        }

        // At most one recalc is run, if any flag had bit 65536 set.
        if (needRecalc != 0) {
            FormulaRecalc.recalcIfNeeded(this);
        }

        this.resetFlag = true;
    }
}
