/*
 * Keeps the state of one spreadsheet book. It holds three sheet containers: ordinary sheets in
 * sheetVec, table sheets in tableSheetVec, and ft sheets in a hash keyed by id.
 * CellTextUtil.getSpecialIdType picks the container, with type 0, 10 and 20 respectively. It also
 * holds the per-view settings array bookViewModel, the default style defAttr, and book-level units
 * kept in the main record addressed as sheet id 0. Editing entry points read the active view's
 * selected sheets and ranges, ask canOperate for a veto, gather per-sheet edits into a
 * CompoundEdit, record it through EditUndoHelper and call mustSave. Change flags build up in the
 * shared event object; edits save getResetFlag, switch it off, and restore it in finally, because
 * resetFlag(true) calls fireSSChanged and so run(), which fires the gathered flags once. Opening
 * runs through recoverData, recoverBookData, recoverOthersData and recoverSSData, and the
 * initOpenFlag bits stop each stage from running twice.
 */
package emo.sheet;

import android.os.Handler;

import com.syrotro.ui.dialog.SheetProtectCancelDialog;

import emo.style.TextStyle;
import emo.book.model.LibSet;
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
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.ViewSettings;
import emo.ss1.attr.AttrOps;
import emo.ss1.attr.RowHeightCalc;
import emo.ss1.attr.SheetRangeHelper;
import emo.system.link.ClipBoard;
import java.lang.reflect.Constructor;
import java.util.Vector;
import android.os.Looper;
import android.os.Message;
import emo.commonkit.ConstantPool;
import emo.fc.html.DataAdjuster;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import emo.ss.edit.cell.ApplicationEdit;
import emo.ss.lookup.CellLookup;
import emo.book.model.ExternDataManager;
import emo.ss.autoshape.AutoShapeManager;
import emo.style.DoorRecord;
import emo.system.MessageDialog;
import emo.book.model.PivotModel;
import emo.commonkit.BookUndoManager;
import app.doors.CellRangeUtils;
import app.doors.DefaultAttrs;
import emo.ss.model.RangeNames;
import emo.ss.model.RangeShiftOperation;
import emo.ss.model.TrackChanges;
import emo.ss.model.format.SheetEditor;
import emo.ss.model.sheetconfig.ObjectLayout;
import java.io.File;
import emo.book.model.ChartController;
import emo.book.model.LibSet;
import emo.commonkit.media.MediaTypeDetector;
import app.doors.ColorScheme;
import emo.interfacekit.table.TableUtils;
import emo.ss.beans.level.LevelArray;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.pivot2.BorderCalc;
import emo.ss.model.pivot2.PivotCellUtils;
import emo.ss1.attr.RangeMerger;
import emo.ss.model.paste.RangeReference;
import emo.api.chart.ChartElement;
import emo.style.IntArrayList;
import emo.chart.attr.ChartRangeUndo; // choice: the chart delete undo is ChartRangeUndo with shiftForward=false (insert twin WorkBook.7:866 passes true)
import emo.commonkit.ReflectionHelper;
import emo.commonkit.format.FormatterFactory;
import app.doors.DocumentRegistry;
import emo.autosave.DocumentSaver;
import emo.ss.beans.array.LevelArrayHandler;
import emo.ss.explain.DataValidator;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.model.SheetRangeShifter;
import emo.ss.model.undo.MultiSupportEdit;
import emo.ss1.attr.SheetUtil;
import emo.system.link.LinkData;
import emo.book.model.SheetObject;
import emo.book.model.ViewState;
import app.doors.AttributeTable;
import emo.doors.object.NamedDoorsObject;
import emo.ss.beans.grid.OutlineColumn;
import emo.ss.cellref.ReferenceHelper;
import emo.ss.model.data.DefinedName;
import emo.ss.model.paste.CellClipboard;
import emo.ss1.attr.CellValueCalc;
import emo.ss1.sparse.CellIterator;
import emo.system.link.ClipItem;
import android.content.Context;
import emo.api.chart.ChartElement;
import emo.book.model.ValueWrapper;
import emo.book.model.SheetController;
import emo.editor.control.EditableObject;
import emo.ss.formula.token.Token;
import emo.ss.rangeset.RuleEntry;
import emo.ss.filter2.TableFunction;
import emo.ss.model.SheetRangeUtil;
import emo.ss.model.format.SheetEditor;
import emo.ss.model.format.ConditionalFormatter;
import emo.ss.model.data.ModelItem;
import emo.ss1.range.RangeSorter;
import emo.style.ShapeStyle;
import emo.wp.model.AuxSheetUtil;
import emo.book.model.SheetViewport;
import emo.commonkit.format.NumberFormatParser;
import app.doors.Document2;
import emo.doors.object.FormulaCommonError;
import emo.doors.undo.Edit;
import emo.ss.formula.ValueHelper;
import emo.ss.h.locator.CellLocator;
import emo.ss.states.ViewStates;
import java.util.Arrays;
import emo.api.content.ContentHolder;
import emo.doc.model.Paragraph;
import emo.chart.attr.ChartObject;
import emo.commonkit.media.MediaObject;
import emo.ss.beans.outline.OutlineControl;
import emo.ss.link.LinkUtils;
import emo.style.PictureObject;
import emo.system.SheetObjectUtils;
import app.shape.edit.CellChange;
import emo.ss.beans.settings.SettingsHelper;
import emo.ss.model.TrackChanges;
import emo.ss.model.undo.ExtendEdit;
import emo.ss1.cell.ActionFactory.FlagToggleUndo;
import emo.book.model.ControlObject;
import emo.commonkit.format.FormatException;
import emo.commonkit.format.NumberFormatParser;
import app.doors.DoorsObject;
import emo.simpletext.control.STWord;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.model.paste.RangeFiller;
import emo.ss.model.paste.RangeFiller2;
import emo.ss1.cell.ActionFactory.MatrixUndo;
import emo.fc.para.FileUtil2;

public class WorkBook extends BaseSheetModel implements Disposable, Workbook, Runnable, emo.ss.view.SheetTable {
    /**
     * Cached active sheet. getSheet() reassigns it from the level of the active view each time it
     * is called, and falls back to the first ordinary sheet when the view names no sheet.
     */
    private SheetView actSheet;
    /**
     * Entry key of the active entry in bookViewModel. setActiveViewID also writes it to unit (0,
     * 1, 8), and recoverBookData reads it back from there when a file is opened.
     */
    private int activeViewID;
    private STAttrStyleManager asm;
    private boolean autoShapeHide;
    /**
     * Bit set behind the flag accessors: 1 history (isHistoryFlag), 2 refresh, 4 need-recalc, 8
     * scrap, 0x20 must-save, 0x40 msMustSave, 0x80 MS password, 0x100 must-save-timingly.
     */
    private short bookFlagMask;
    /**
     * One ViewSettings per view. The entry key is the view id, the level is the id of the sheet
     * that view shows, and the values are the selected sheet positions. The array is null until a
     * view is added or recovered, and several methods test for that.
     */
    private ViewSettings[] bookViewModel;
    private boolean cancelOpen;
    /**
     * chartSheetID and spreadSheetID are name-number lists for new sheet names. Slot 0 holds the
     * number handed out last, and the other slots hold the numbers in use in ascending order; see
     * getSheetNameID and registerSheetNameID.
     */
    private int[] chartSheetID;
    /**
     * Last repeatable action and its argument, stored by setECtrlY and replayed by processCtrlY.
     * Edits in this class store this book and an Object[] whose first item picks the case in
     * action().
     */
    private Attributable ctrlY;
    private Object ctrlY_Obj;
    public TextStyle defAttr;
    private DoorsRecord doorsSheet;
    private ExternalRefTable edm;
    private CellChangeHandler errorManager;
    /**
     * Open-stage bits: 1 book data recovered, 2 ordinary sheet data recovered, 4 ft and table
     * sheets recovered, 8 external data initialized. Each stage tests its bit first, so calling a
     * stage again does nothing.
     */
    private byte initOpenFlag;
    private boolean isCellPrecision;
    private String lastSavePath;
    private int lastTimeActiveViewID;
    public TableCursor libSet;
    private LinkFactory linkManager;
    private Handler mHandler;
    private DocumentSaver mainSave;
    private Vector<DocumentStore> nameVector;
    private DoorsDocument parent;
    private ChartController pasteManager;
    private Vector<PivotCache> pivotDataVector;
    /**
     * Nesting counter driven by setProtectMustSave. While it is above zero, mustSave, msMustSave
     * and mustSaveTimingly leave bookFlagMask untouched; resetMustSave sets it back to zero.
     */
    private int protectMustSave;
    private SheetProtectCancelDialog sheetProtectCancelDialog;
    private int[] spreadSheetID;
    private TextStyle standardAttr;
    /**
     * Answer of the confirm dialog in sureRemoveSheet, written from the dialog callback and read
     * after the nested loop ends.
     */
    private boolean isContinue;
    private Vector<SheetView> sheetVec;
    /**
     * Library index of defAttr, -1 until initBookAttr, recoverBookAttr or setBookAttr sets it; the
     * same value is stored in unit (0, 1, 2).
     */
    public int bookAttrIndex;
    /**
     * Default row height and column width, -1 until calculateDefaultWH runs; a book built in fc
     * mode keeps -1 here until recoverBookData computes them.
     */
    public int rowHeight;
    public int columnWidth;
    /**
     * -1 means isMS() is false, and any other value makes it true. The fc-mode constructor sets 1;
     * recoverSSData and initAndOpenCalc set it back to -1 once opening is done.
     */
    private int fcFlag;
    /**
     * close() blocks while this vector has entries, waiting on the monitor of the first one.
     */
    public Vector threadVec;
    /**
     * ft sheets keyed by sheet id; created lazily by whichever method first files an ft sheet, and
     * set to null again when clearUnsedFTSheet drops them all.
     */
    private IntHashtable2 ftSheetVec;
    /**
     * Table sheets in position order; created lazily, so every reader checks for null.
     */
    private Vector<SheetView> tableSheetVec;

    /**
     * Builds a book with no initial sheets and the default style set up.
     */
    public WorkBook(DoorsDocument document) {
        this(document, 0);
    }

    /**
     * Delegates with fcMode false, so the default style, row height and column width are prepared
     * before sheets are added.
     */
    public WorkBook(DoorsDocument document, int sheetCount) {
        this(document, sheetCount, false);
    }

    public WorkBook(DoorsDocument document, int sheetCount, boolean fcMode) {
        super();
        this.isContinue = false;
        this.sheetVec = new Vector<>(0, 1);
        this.bookAttrIndex = -1;
        this.rowHeight = -1;
        this.columnWidth = -1;
        this.fcFlag = -1;
        this.threadVec = new Vector();
        // initBook must run first: it sets parent, the main record (sheet 0) and libSet, which
        // initBookAttr and every unit write below rely on.
        this.initBook(document);
        // In fc mode the default style is not built, so defAttr stays null and rowHeight and
        // columnWidth stay -1.
        if (fcMode) {
            this.setFCFlag(1);
        } else {
            this.initBookAttr();
            this.calculateDefaultWH();
        }

        // These two calls set bits 1 and 2 of the byte in unit (0, 2, 6), which isExpandChars and
        // isSyllabelBreakLines read back.
        this.setExpandChars(true);
        this.setSyllabelBreakLines(true);
        // Creates sheetCount ordinary sheets with ids 1 to sheetCount; with 0 no sheet is made,
        // but spreadSheetID still becomes {0}.
        this.addSpreadSheet(sheetCount);
    }

    /**
     * Rebuilds sheets for existing ids without the default-style setup. Each id becomes a
     * SheetView named from the sheet prefix and the id, backed by a record the parent creates
     * under the id plus 100000.
     */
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
            emo.ss1.SheetView sheet = new emo.ss1.SheetView(
                    this,
                    DocumentTypeStrings.sheet.concat(String.valueOf(sheetIDs[i])),
                    sheetIDs[i],
                    this.getParent().createSheet(sheetIDs[i] + 100000, -1, -1),
                    true,
                    true,
                    type
            );
            Vector<SheetView> target;
            // The id type decides where the sheet is kept: type 0 goes to sheetVec, type 20 to the
            // ft hash under its id, and type 10 to tableSheetVec. A sheet of any other type is
            // built but not kept.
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
     * Rounds value up to the next multiple of 8. For example 77 leaves remainder 5 and becomes 80,
     * while 80 and 0 come back unchanged. A negative value gives a non-positive remainder in Java
     * and is returned as is.
     */
    private int adapt8Times(int value) {
        int remainder = value % 8;
        return remainder > 0 ? value + (8 - remainder) : value;
    }

    /**
     * Adds one sheet in front of sheet, or appends one when sheet is null because -1 is passed as
     * the position id. The one-slot array holds the sheet's position, which addSheet(int, int[])
     * uses as the new id only while the book is recovering.
     */
    private SheetView addSheetBefore1(SheetView sheet) {
        int noSheetID = -1;
        int[] indexes = new int[1];
        if (sheet == null) {
            indexes[0] = -1;
        } else {
            indexes[0] = this.getSheetIndex(sheet.getSheetIndex());
        }

        return this.addSheet(sheet != null ? sheet.getSheetIndex() : noSheetID, indexes);
    }

    /**
     * True when the position of every visible ordinary sheet is in the active view's selection.
     * Hidden sheets are ignored, so a book whose sheets are all hidden also gives true.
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
     * Same test as allVisiableSelected, but membership is by object identity in sheets rather than
     * by selected position.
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

    /**
     * Builds formula dependencies for ordinary and table sheets in one pass, then recalculates:
     * the whole book when fullRecalc is set, otherwise only the flagged cells.
     */
    private void buildDependencyTree() {
        if (this.sheetVec != null || this.tableSheetVec != null) {
            // For an fc-mode book, a full pass follows the refresh bit. Otherwise && binds before
            // ||, so a full pass runs when the save format type is below 3, when the file was
            // converted, or when the recalc type is not 1 and the refresh bit is set.
            boolean fullRecalc = this.isMS() ? this.isRefresh() : this.mainSave.getFormatType() < 3 || this.mainSave.isConverted() || this.getRecalcType() != 1 && this.isRefresh();
            Vector<SheetView> sheets = new Vector<>();
            if (this.sheetVec != null) {
                sheets.addAll(this.sheetVec);
            }

            if (this.tableSheetVec != null) {
                sheets.addAll(this.tableSheetVec);
            }

            FormulaRecalc.recalcSheets(this, sheets.toArray(new SheetView[sheets.size()]), true);
            if (fullRecalc) {
                RecalcEngine.recalcBook(this, sheets);
            } else {
                RecalcEngine.recalcBookFlagged(this, sheets, false, true);
            }

        }
    }

    /**
     * Row height is the text height of defAttr. The column width is cellSize[0] times 8 plus
     * cellSize[1], rounded up to a multiple of 8; for example {8, 3} gives 67, which becomes 72.
     */
    private void calculateDefaultWH() {
        this.rowHeight = RowHeightCalc.getTextHeight(this.defAttr);
        int[] cellSize = CellTextUtil.getDefaultCellSize(this);
        this.columnWidth = this.adapt8Times((cellSize[0] << 3) + cellSize[1]);
    }

    /**
     * True if at least one ordinary sheet outside sheets is visible and is not the change-history
     * sheet. setSheetHide refuses to hide when this is false, so hiding cannot leave the book
     * without such a sheet.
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

    /**
     * Rows of a sheet may be unhidden only while unit (216, 0) of that sheet is empty; setRowHide
     * and setRowHide1 skip sheets that fail this.
     */
    public static boolean canUnhide(Workbook book, SheetView sheet) {
        return book.getDoorsUnit(sheet.getSheetIndex(), 216, 0) == null;
    }

    /**
     * Points every view whose level (shown sheet id) is one of oldIDs at newID. It is called after
     * sheets are removed, so that no view keeps a removed sheet as its level.
     */
    private void changeBookViewSheetID(int[] oldIDs, int newID) {
        if (this.bookViewModel != null) {
            for (int i = this.bookViewModel.length - 1; i >= 0; --i) {
                int sheetID = this.bookViewModel[i].getLevel();

                for (int j = oldIDs.length - 1; j >= 0; --j) {
                    if (sheetID == oldIDs[j]) {
                        this.bookViewModel[i].setLevel(newID);
                        break;
                    }
                }
            }

        }
    }

    /**
     * Applies attr to the selection of the active view on the selected sheets, collecting edits
     * into edit.
     */
    private void changeRangeAttribute(TextStyle attr, CompoundEdit edit, int type) {
        this.changeRangeAttribute(this.getSelectSheets(), this.getSelectVector(), attr, edit, type);
    }

    /**
     * False if a view slot is null or if, while unit (0, 1, 8) is set, an ordinary sheet with a
     * positive id has no object layout for the active view.
     */
    private boolean checkAllStatus() {
        for (int i = this.bookViewModel.length - 1; i >= 0; --i) {
            if (this.bookViewModel[i] == null) {
                return false;
            }
        }

        for (int i = this.sheetVec.size() - 1; i >= 0; --i) {
            SheetView sheet = this.sheetVec.get(i);
            if (sheet != null && sheet.getSheetIndex() > 0 && this.getDoorsUnit(0, 1, 8) != null
                    && (ObjectLayout) sheet.getViewModel(this.activeViewID) == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Closes each sheet in the vector, last first; a null vector is ignored.
     */
    private void closeSheet(Vector<SheetView> sheets) {
        if (sheets != null) {
            for (int i = sheets.size() - 1; i >= 0; --i) {
                sheets.get(i).close();
            }
        }

    }

    /**
     * Removes sheets from sheetVec after telling listeners (event 3) and rebuilding dependencies.
     * It returns the position of the last array entry as it stood just before that entry's
     * removal, or -1 if that entry was not in sheetVec; deleteSheets(int[]) uses this to choose
     * the next active sheet.
     */
    private int deleteSheets(SheetView[] sheets) {
        this.fireBookChanged(sheets, 3, null);
        Vector<SheetView> sheetList = new Vector<>();
        int count = sheets.length;
        int[] ids = new int[count];

        for (int i = 0; i < count; ++i) {
            ids[i] = sheets[i].getSheetIndex();
            sheetList.add(sheets[i]);
        }

        RecalcEngine.rebuildBook(this, sheetList);
        // For a non-fc book: references to the removed ids are recalculated, book-wide defaults
        // and the clipboard are updated, defined names on those sheets are removed, chart ranges
        // are shifted for the ids, and the whole undo history is discarded.
        if (!this.isMS()) {
            FormulaDependency.recalcReferencing(this, ids);
            AutoShapeDefaults.clear();
            AutoShapeDefaults.clear();
            ClipBoard.deleteSheetUpdate(this.parent);
            NamedRangeManager nameManager = NamedRangeManager.getManager(this);
            if (nameManager != null) {
                nameManager.removeSheets(sheets);
            }

            new ChartRangeUndo(this.getBookName(), ids).shiftAll();
            if (EditUndoHelper.getUndoManager() != null) {
                EditUndoHelper.getUndoManager().discardAllEdits();
            }
        }

        String[] names = new String[count];
        int index = 0;

        for (int i = 0; i < count; ++i) {
            index = this.sheetVec.indexOf(sheets[i]);
            if (index != -1) {
                // View selections are shifted in mode 1 while the sheet is still in sheetVec,
                // using the position just found in the current vector; the sheet's document
                // entries are cleared before it is removed.
                SheetRangeHelper.updateViewSheetIndex(this, this.bookViewModel, this.sheetVec, index, this.activeViewID, 1);
                DoorsSheetUtil.clearEntries(this, sheets[i].getSheetIndex());
                boolean hasUnit = this.getDoorsUnit(sheets[i].getSheetIndex(), 201, 42) instanceof Integer;
                this.sheetVec.remove(sheets[i]);
                names[i] = sheets[i].getName();
            }
        }

        // Name listeners receive the removed names. Slots stay null for sheets that were not found
        // in sheetVec.
        SheetTransfer.onSheetsDeleted(this, names);
        SheetTransfer.flushExternData();
        // Formula state is refreshed for the removed sheets last, after they have left sheetVec.
        FormulaRecalc.recalcSheets(this, sheets, false);
        FormulaRecalc.sheetOperation(this);
        return index;
    }

    private void disposeDependencyTree(Vector<SheetView> sheets, boolean flag) {
        if (sheets != null) {
            RecalcEngine.recalcBookLazy(this, sheets, flag);
        }
    }

    /**
     * Tears down the sheet data when every ordinary sheet is being deleted. It is reached from
     * deleteSheets(int[]) when the request covers the whole sheetVec.
     */
    private void disposeSS() {
        this.parent.beginDispose();
        if (this.parent != null) {
            if (this.sheetVec != null && this.sheetVec.size() > 0) {
                SheetView[] sheets = new SheetView[this.sheetVec.size()];
                this.sheetVec.toArray(sheets);
                this.deleteSheets(sheets);
                this.disposeSheet(sheets);
            }

            // Book-level records that the parent keeps under fixed ids are removed; the record
            // under 600007 is removed only when external data was loaded.
            DoorsRecord record = this.parent.getSheetById(600009);
            if (record != null) {
                this.parent.removeSheet(record);
            }

            record = this.parent.getSheetById(600010);
            if (record != null) {
                this.parent.removeSheet(record);
            }

            record = this.parent.getSheetById(265537);
            if (record != null) {
                this.parent.removeSheet(record);
            }

            if (this.edm != null) {
                record = this.parent.getSheetById(600007);
                if (record != null) {
                    this.parent.removeSheet(record);
                }
            }

            // With no ft or table sheets left, styles are compacted, the parent is detached and
            // the book disposed. Otherwise the book stays alive for those sheets and only its
            // views are dropped: the type-0 views when table sheets exist, or the whole array when
            // none do.
            if ((this.ftSheetVec == null || this.ftSheetVec.size() <= 0) && (this.tableSheetVec == null || this.tableSheetVec.size() <= 0)) {
                ((StyleAttrCache) this.libSet).compact(this);
                this.parent.setWorkBook(null);
                this.dispose();
            } else {
                if (this.tableSheetVec != null && this.tableSheetVec.size() > 0) {
                    for (int i = this.bookViewModel.length - 1; i >= 0; --i) {
                        int viewID = this.bookViewModel[i].getEntryKey();
                        if (CellTextUtil.getSpecialIdType(viewID) == 0) {
                            this.removeBookViewModel(viewID);
                        }
                    }
                } else {
                    CellTextUtil.disposeObject(this.bookViewModel);
                    this.bookViewModel = null;
                }

            }
        }
    }

    /**
     * Disposes each sheet and nulls its slot, so the caller's array no longer refers to the
     * disposed sheets.
     */
    private void disposeSheet(SheetView[] sheets) {
        if (sheets != null) {
            for (int i = sheets.length - 1; i >= 0; --i) {
                sheets[i].dispose();
                sheets[i] = null;
            }

        }
    }

    /**
     * Writes one cell and returns its edit. Auto-format applies only when the value is not null,
     * the cell had no value and no style (index below 1), and both auto-format settings are on.
     */
    private Edit fillSingleCell(SheetView sheet, int row, int col, Object value) {
        CompoundEdit edit = new CompoundEdit();
        boolean autoFormat = value != null && sheet.getCellValue(row, col) == null && sheet.getCellAttrIndex(row, col) < 1;
        edit.addEdit(sheet.createCellEdit(row, col, 1, 1, value, 5));
        if (autoFormat && AppSettings.isAutoFormatEnabled() && AppSettings.isAutoFormatOnEntry()) {
            // The style suggested for the entered value is stored on the cell; -1 means none fits
            // and the value is kept as entered.
            int attrIndex = SheetRangeHelper.getCellAttrIndex(this, sheet, row, col, value);
            if (attrIndex != -1) {
                sheet.setStyleIndex(row, col, attrIndex, 1);
                TextStyle style = this.libSet.cellAt(attrIndex);
                if (value instanceof Number) {
                    // Under a frame type of 6 the stored number is the entered one divided by 100,
                    // so entering 25 stores 0.25.
                    if (style.hasFrame && style.frameType == 6) {
                        sheet.setCellObject(row, col, new Double(((Number) value).doubleValue() / 100.0));
                    }
                } else if (value instanceof ComposeElement) {
                    // A composed value is cloned into the sheet's record and styled there, and the
                    // styled clone, not value, is what the cell receives.
                    ComposeElement element = (ComposeElement) value;
                    DoorsRecord record = sheet.self();
                    ComposeElement copy = (ComposeElement) element.clone(record, -1, record, -1, 0);
                    ElementOps.applyStyleToElement(sheet, copy, style);
                    sheet.setCellObject(row, col, copy);
                }
            }
        }

        // The cell is refreshed after any style change, so the drawn text uses the style chosen
        // above.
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

    /**
     * Tells each listener in funVec to dispose, in list order.
     */
    private void fireDispose() {
        if (this.funVec != null) {
            int size = this.funVec.size();

            for (int i = 0; i < size; ++i) {
                this.funVec.get(i).dispose();
            }

        }
    }

    /**
     * Passes a change event to the listeners first and then to each affected sheet, all with the
     * same edit so their undo steps join one compound edit.
     */
    private void fireFunChanged(SheetView[] sheets, FunEvent event, CompoundEdit edit) {
        if (this.funVec != null) {
            int size = this.funVec.size();

            for (int i = 0; i < size; ++i) {
                this.funVec.get(i).funChanged(event, edit);
            }
        }

        for (int i = 0; i < sheets.length; ++i) {
            sheets[i].funChanged(event, edit);
        }

    }

    /**
     * Announces this book to the workbook of every other visible binder as event 5, with this book
     * as the event data.
     */
    private void fireNewBook() {
        Vector<DoorsDocument> documents = DocumentRegistry.getVisibleBinders();
        if (documents != null && documents.size() > 0) {
            for (int i = documents.size() - 1; i >= 0; --i) {
                Workbook book = documents.get(i).getWorkBook();
                if (book != null && book != this) {
                    book.fireBookChanged(null, 5, this, null);
                }
            }
        }
    }

    /**
     * Gives every ordinary, table and ft sheet its beforeSave call, then lets each listener save;
     * clearUnusedData, recoverData and saveData all end with this.
     */
    private void fireSave() {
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

    /**
     * Finds the view whose entry key equals activeViewID, or null when there are no views or none
     * matches.
     */
    private ViewSettings getActiveBookViewModel() {
        if (this.bookViewModel == null) {
            return null;
        } else {
            int length = this.bookViewModel.length;
            for (int i = 0; i < length; ++i) {
                if (this.bookViewModel[i].getEntryKey() == this.activeViewID) {
                    return this.bookViewModel[i];
                }
            }

            return null;
        }
    }

    /**
     * Position of the last non-digit character. For "Chart12" this is 4 (the 't'), so the digits
     * start at 5. A string made only of digits, or an empty one, gives 0.
     */
    private int getDigitPoint(String text) {
        for (int i = text.length() - 1; i >= 0; --i) {
            if (!Character.isDigit(text.charAt(i))) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Finds a sheet by id, scanning from the end; null entries are skipped, and null is returned
     * when nothing matches or the vector is null.
     */
    private SheetView getSheet(Vector<SheetView> sheets, int sheetID) {
        if (sheets == null) {
            return null;
        } else {
            for (int i = sheets.size() - 1; i >= 0; --i) {
                SheetView sheet = sheets.get(i);
                if (sheet != null && sheet.getSheetIndex() == sheetID) {
                    return sheet;
                }
            }

            return null;
        }
    }

    /**
     * Finds a sheet by name with CellTextUtil.equalsNormalized, scanning from the end; a null or
     * empty name gives null.
     */
    private SheetView getSheet(Vector<SheetView> sheets, String name) {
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

    /**
     * Bounds-checked lookup by position; a negative or too large index gives null instead of an
     * exception.
     */
    private SheetView getSheetFromIndex(Vector<SheetView> sheets, int index) {
        return sheets != null && index >= 0 && index < sheets.size() ? sheets.get(index) : null;
    }

    /**
     * Position of the sheet with the given id, or -1.
     */
    private int getSheetIndex(Vector<SheetView> sheets, int sheetID) {
        if (sheets != null) {
            for (int i = sheets.size() - 1; i >= 0; --i) {
                if (sheets.get(i).getSheetIndex() == sheetID) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Position of the sheet by object identity, or -1.
     */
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
        // null yields {1, 1}. Otherwise counting starts at ids[0] + 1 and takes the first number
        // not in use. For example {0, 5} gives result {1, 1, 5}, while {3, 1, 2, 3} has no gap, so
        // 4 is appended to give {4, 1, 2, 3, 4}.
        if (ids == null) {
            return new int[]{1, 1};
        } else {
            int next = ids[0] + 1;
            int length = ids.length;

            for (int i = 1; i < length; ++i) {
                // A listed number equal to next pushes next up by one; numbers below next are
                // passed over, so earlier gaps below ids[0] + 1 are not reused.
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

    /**
     * Identity membership test used by canHideSheets.
     */
    private boolean inSheets(SheetView[] sheets, SheetView sheet) {
        for (int i = sheets.length - 1; i >= 0; --i) {
            if (sheet == sheets[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Binds this book to its document: the parent receives this book, the main record (sheet 0) is
     * fetched, the style cache is created on it, and other open books are told of the new book.
     */
    private void initBook(DoorsDocument parent) {
        this.parent = parent;
        parent.setWorkBook(this);
        this.mainSave = this.parent.getDocumentSaver();
        this.doorsSheet = this.parent.getSheetById(0);
        this.libSet = new StyleAttrCache(this, this.doorsSheet);
        FormulaUtil.updateParseFlag(parent);
        this.fireNewBook();
    }

    /**
     * Builds the default style with font name, font family, size and spacing-before flags marked.
     * Its library index is stored in unit (0, 1, 2), where recoverBookAttr finds it when the file
     * is opened again.
     */
    private void initBookAttr() {
        this.defAttr = new TextStyle();
        this.defAttr.hasFontName = true;
        this.defAttr.spacingBefore = true;
        this.defAttr.hasSpacingBefore = true;
        this.defAttr.hasFontFamily = true;
        this.defAttr.hasFontSize = true;
        this.bookAttrIndex = this.libSet.indexOf(this.defAttr);
        this.setDoorsUnit(0, 1, 2, this.bookAttrIndex);

        // The style manager is created by reflection; failures are ignored.
        try {
            Class managerClass = Class.forName("emo.ss.style.StylesManager");
            Constructor constructor = managerClass.getConstructor(Workbook.class);
            constructor.newInstance(this);
        } catch (Exception e) {
        }

    }

    /**
     * Runs once per book because of bit 8. Files with version below 39 load external references
     * only if column 16 of the main record has data. Loading then also needs at least two used
     * rows in record 600007; rows are compacted for versions below 40, and the index is rebuilt.
     */
    private void initExternData() {
        if ((this.initOpenFlag & 8) == 0) {
            this.initOpenFlag = (byte) (this.initOpenFlag | 8);
            SheetTransfer.flushExternData();
            int version = this.mainSave.getVersion(0);
            if (version < 39) {
                if (CellTextUtil.getLastUsedColumn(this.doorsSheet, 16) <= 0) {
                    return;
                }

                this.edm = new ExternalRefTable(this);
                this.edm.reloadRefs();
            }

            if (CellTextUtil.getLastUsedRow(this.getDoorsSheet(600007)) < 2) {
                return;
            }

            if (this.edm == null) {
                this.edm = new ExternalRefTable(this);
            }

            if (version < 40) {
                this.edm.compactRows();
            }

            this.edm.rebuildIndex();
        }
    }

    /**
     * openStatus of DocumentLoader2 is reset only for a foreground book. External references are
     * refreshed and then suspended; ptgTabSheet lifts the suspension for books that hold only
     * table sheets.
     */
    private void initOpen() {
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

    /**
     * Restores the book state and refreshes the cross-book reference data for this book, the last
     * step of a foreground open.
     */
    private void initOpen1() {
        SheetTransfer.restoreBookState(this);
        SheetTransfer.refreshReferData(this, true);
    }

    /**
     * True when the library style of the cell is classed by CellTextUtil.isLinkValue; setValueAt
     * uses this to skip formula parsing for such cells.
     */
    private boolean isTextFormat1(SheetView sheet, int row, int col) {
        return sheet != null ? CellTextUtil.isLinkValue(AttrOps.getLibAttr(this.libSet, sheet, row, col)) : false;
    }

    private boolean isValidUnit(int sheetID, int unitType) {
        return unitType >= 201 && unitType < 101 || sheetID == 0;
    }

    /**
     * resetFlag is false while this runs, so the fireEvents calls inside do not re-enter run(). It
     * is set back to true at the end without calling fireSSChanged.
     */
    private void processEvetns() {
        this.resetFlag = false;
        int needRecalc = 0;
        Vector<SheetView> sheets = this.getSheetVector();
        int count = sheets != null ? sheets.size() : 0;

        for (int i = count - 1; i >= 0; --i) {
            SheetView sheet = sheets.get(i);
            long flags = sheet.rendering();
            if (flags != 0L) {
                // Bit 65536 in a sheet's rendering flags asks for a book recalculation after all
                // sheets are handled, so several sheets cause at most one recalculation here.
                needRecalc |= (flags & 65536L) != 0L ? 1 : 0;
                sheet.clearEvents();
                this.fireEvents(this.getActiveSheetID(), flags);
                sheet.eventsFired();
            }
        }

        // The selected sheets are scanned as well, which covers sheets the active view selects.
        SheetView[] selected = this.getSelectSheets();
        count = selected != null ? selected.length : 0;

        for (int i = count - 1; i >= 0; --i) {
            SheetView sheet = selected[i];
            long flags = sheet.rendering();
            if (flags != 0L) {
                needRecalc |= (flags & 65536L) != 0L ? 1 : 0;
                sheet.clearEvents();
                this.fireEvents(this.getActiveSheetID(), flags);
                sheet.eventsFired();
            }
        }

        if (needRecalc != 0) {
            FormulaRecalc.recalcIfNeeded(this);
        }

        this.resetFlag = true;
    }

    /**
     * Used by recoverSSData when there are no ordinary sheets to recover. It runs initOpen for
     * books with table sheets and then lifts the suspension that initOpen put on the external
     * references.
     */
    private void ptgTabSheet() {
        if (tableSheetVec == null || tableSheetVec.size() == 0) {
            return;
        }

        initOpen();
        if(edm != null){
            edm.setSuspended(false);
        }
    }

    /**
     * Reloads the default style from the index stored in unit (0, 1, 2). The style manager is
     * created again by reflection, and its failure is only printed.
     */
    private void recoverBookAttr() {
        Object value = getDoorsUnit(0, 1, 2);
        if (value instanceof Integer) {
            bookAttrIndex = ((Integer) value).intValue();
        }

        try {
            Constructor constructor = Class.forName("emo.ss.style.StylesManager")
                    .getConstructor(Workbook.class);
            constructor.newInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the stored index names no style, a new default is built and its index stored, exactly
        // as for a new book.
        defAttr = libSet.cellAt(bookAttrIndex);
        if (defAttr == null) {
            initBookAttr();
            return;
        }

        // A default style without spacing-before is adjusted. Its index is looked up again,
        // written back to unit (0, 1, 2), and the styles merged over the old default are dropped.
        if (!defAttr.hasSpacingBefore) {
            defAttr = (TextStyle) defAttr.clone();
            defAttr.spacingBefore = true;
            defAttr.hasSpacingBefore = true;
            bookAttrIndex = libSet.indexOf(defAttr);

            setDoorsUnit(0, 1, 2, bookAttrIndex);
            // choice: setBookAttr does the same steps and then empties the default-merged rowAt cache
            ((StyleAttrCache)libSet).clearAltAttrs();
        }
    }

    /**
     * Runs once (bit 1). In order it restores the default style and sizes, the active view id
     * (unit 8), the auto-shape hide flag (unit 10), cell precision, names and views, then resets
     * the style cache. Units of the wrong type are cleared, not used.
     */
    private void recoverBookData() {
        if ((initOpenFlag & 1) != 0) {
            return;
        }

        recoverBookAttr();
        calculateDefaultWH();
        Object value = getDoorsUnit(0, 1, 8);
        if (value instanceof Integer) {
            activeViewID = ((Integer) value).intValue();
        } else if (value != null) {
            setDoorsUnit(0, 1, 8, null);
        }

        value = getDoorsUnit(0, 1, 10);
        if (value instanceof Boolean) {
            autoShapeHide = ((Boolean) value).booleanValue();
        } else if (value != null) {
            setDoorsUnit(0, 1, 10, null);
        }

        // Cell precision is on only when the unit holds Boolean.TRUE; any other value, null
        // included, turns it off.
        isCellPrecision = getDoorsUnit(600001, 10, 2) == Boolean.TRUE ? true : false;
        recoverName();
        recoverBookViewModel();
        libSet.reset();
        initOpenFlag = (byte) (initOpenFlag | 0x1);
    }

    /**
     * Rebuilds bookViewModel from the row indexes stored in unit (0, 11, 1), loading each view
     * from its row in the main record. A unit that is not an int[] is cleared, and the views are
     * left unset.
     */
    private void recoverBookViewModel() {
        Object value = getDoorsUnit(0, 11, 1);
        if (!(value instanceof int[])) {
            if (value != null) {
                setDoorsUnit(0, 11, 1, null);
            }
            return;
        }

        int[] row = (int[]) value;
        int length = row.length;
        bookViewModel = new ViewSettings[length];
        int hiddenCount = 0;
        int[] data;
        for (int i = 0; i < length; i++) {
            bookViewModel[i] = new ViewSettings(this);
            bookViewModel[i].setRow(row[i]);
            bookViewModel[i].load();
            // A view whose level sheet no longer exists is dropped, and negative selected
            // positions in the other views are clamped to 0.
            SheetView sheetView = getSheet(bookViewModel[i].getCount());
            if (sheetView == null) {
                bookViewModel[i] = null;
                hiddenCount++;
            } else {
                data = bookViewModel[i].getValues();
                for (int j = 0; j < data.length; j++) {
                    if (data[j] < 0) {
                        data[j] = 0;
                    }
                }
            }
        }

        // The surviving views are packed into a shorter array, keeping their order.
        if (hiddenCount > 0) {
            ViewSettings[] kept = new ViewSettings[length - hiddenCount];
            for (int i = 0, index = 0; i < length; i++) {
                if (bookViewModel[i] != null) {
                    kept[index++] = bookViewModel[i];
                }
            }
            bookViewModel = kept;
            length = bookViewModel.length;
        }

        for (int i = 0; i < length; i++) {
            // When a view's own type differs from the type of its level sheet, a type-0 view is
            // pointed at the first ordinary sheet and a type-10 view at the table sheet with its
            // own id.
            byte type = CellTextUtil.getSpecialIdType(bookViewModel[i].getEntryKey());
            if (type != CellTextUtil.getSpecialIdType(bookViewModel[i].getCount())) {
                if (type == 0) {
                    SheetView sheetView = getSheetFromIndex(type, 0);
                    if (sheetView != null) {
                        bookViewModel[i].setLevel(sheetView.getSheetID());
                    }
                } else if (type == 10) {
                    bookViewModel[i].setLevel(bookViewModel[i].getEntryKey());
                }
            }

            // A table view's selection becomes the single position of its sheet in tableSheetVec,
            // replacing an array of any other length.
            if (type == 10) {
                int count = getSheetIndex(bookViewModel[i].getCount());
                data = bookViewModel[i].getValues();
                if (data == null || data.length > 1) {
                    data = new int[]{count};
                } else {
                    data[0] = count;
                }
                bookViewModel[i].setValues(data);
            }

            // The first view matching activeViewID sets actSheet. The next view, or the previous
            // one when it is last, becomes lastTimeActiveViewID; with one view it is that view
            // itself. removeSheet uses this value when a table view is closed.
            if (actSheet == null && bookViewModel[i].getEntryKey() == activeViewID) {
                actSheet = getSheet(bookViewModel[i].getCount());
                ViewSettings neighbour;
                if (i + 1 < length) {
                    neighbour = bookViewModel[i + 1];
                } else if (i - 1 >= 0) {
                    neighbour = bookViewModel[i - 1];
                } else {
                    neighbour = bookViewModel[0];
                }

                lastTimeActiveViewID = neighbour.getEntryKey();
            }
        }
    }

    /**
     * Defined names are loaded only when row 21 of the main record exists; setNamedVector writes
     * that row.
     */
    private void recoverName() {
        if (getDoorsRowObject(0, 21) != null) {
            new NamedRangeManager(this, true);
        }
    }

    /**
     * Registers the name number of each sheet so that later new-sheet names skip numbers already
     * in use.
     */
    private void registerSheetNameID(Vector<SheetView> sheets) {
        if (sheets == null) {
            return;
        }

        for (int i = sheets.size() - 1; i >= 0; --i) {
            registerSheetNameID(sheets.get(i));
        }

    }

    // Inserts the number that follows the prefix into the sorted id list (slot 0 is not part of the order).
    private int[] registerSheetNameID(String prefix, String name, int[] ids) {
        // For example, prefix "sheet", name "sheet3" and ids {1, 1, 5} give {1, 1, 3, 5}, and null
        // ids give {0, 3}. Numbers already listed, zero or negative numbers, non-numeric suffixes
        // and names without the prefix leave ids unchanged; parse exceptions are swallowed.
        Integer number = null;
        int prefixLength = prefix.length();

        try {
            if (name.startsWith(prefix)) {
                number = ConstantPool.parseInteger(name.substring(prefixLength));
                if (number != null) {
                    if (number.intValue() <= 0) {
                        return ids;
                    }

                    int[] result;
                    int count;
                    if (ids == null) {
                        result = new int[]{0, number.intValue()};
                        return result;
                    }

                    count = ids.length;
                    int index = 1;

                    while (index < count) {
                        if (number.intValue() == ids[index]) {
                            return ids;
                        }

                        if (number.intValue() < ids[index]) {
                            result = new int[count + 1];
                            System.arraycopy(ids, 0, result, 0, index);
                            result[index] = number.intValue();
                            System.arraycopy(ids, index, result, index + 1, count - index);
                            return result;
                        }

                        ++index;
                    }

                    result = new int[count + 1];
                    System.arraycopy(ids, 0, result, 0, count);
                    result[count] = number.intValue();
                    return result;
                }
            }
        } catch (Exception e) {
        }

        return ids;
    }

    /**
     * Name listeners (event 32) and the name-number list are updated only when the name really
     * changes. The save flag and the change-sheet event (2) are raised in both cases, and the
     * result is true.
     */
    private boolean renameSheet(SheetView sheet, String name) {
        if (!name.equals(sheet.getName())) {
            SheetTransfer.onSheetRenamed(this, sheet.getName(), name);
            sheet.setName(name);
            fireFunChanged((new SheetView[]{sheet}), null, 32, null);
            registerSheetNameID(sheet);
        }

        mustSave();
        fireChangeSheet(2, getActiveViewID());
        return true;
    }

    /**
     * Writes each view's data to a row of the main record and the list of those rows to unit (0,
     * 11, 1), the unit recoverBookViewModel reads.
     */
    private void saveViewModel() {
        if (bookViewModel == null) {
            return;
        }

        int length = bookViewModel.length;
        int[] indexes = new int[length];
        int hiddenCount = 0;
        for (int i = 0; i < length; i++) {
            int key = bookViewModel[i].getRow();

            // A view whose level sheet is gone has its row cleared and is left out of the stored
            // list.
            if (getSheet(bookViewModel[i].getCount()) == null) {
                doorsSheet.clearRow(key);
                hiddenCount++;
            } else if (key >= 101) {
                indexes[i] = key;
                modifyRowObject(0, key, bookViewModel[i].toArray());
            } else {
                indexes[i] = setDoorsRowObject(0, bookViewModel[i].toArray());
                bookViewModel[i].setRow(indexes[i]);
            }
        }

        // Slots of dropped views stay 0 in indexes and are filtered out by the > 0 test.
        if (hiddenCount > 0) {
            int[] compacted = new int[length - hiddenCount];
            for (int i = 0, index = 0; i < length; i++) {
                if (indexes[i] > 0) {
                    compacted[index++] = indexes[i];
                }
            }

            indexes = compacted;
        }

        setDoorsUnit(0, 11, 1, indexes);
    }

    /**
     * Makes sheet the active sheet of the view, choosing a visible sheet when it is hidden. The
     * change is written to the view only when the view's level is an ordinary sheet; that is the
     * only case that returns true.
     */
    private boolean setActiveSheet(final int viewID, SheetView sheet) {
        if (sheet != null && sheet.canActivate()) {
            int sheetIndex;
            if (sheet.isHidden()) {
                sheetIndex = this.getSheetIndex(sheet);
            } else {
                // A visible sheet uses -1, so the search loop below is skipped.
                sheetIndex = -1;
            }

            // A hidden sheet is replaced by the nearest visible one, searching forward first, then backward.
            int index = sheetIndex;
            int backward = 0;
            int wraps = 0;
            // Example with four sheets, where sheet 1 is requested and sheets 1 to 3 are hidden:
            // the loop tries 2 and 3, reaches 4 which equals the size, and restarts backward from
            // 0; sheet 0 is visible and is picked. If sheet 3 were visible, it would be picked on
            // the forward pass.
            while (index >= 0) {
                if (backward == 0) {
                    index++;
                } else {
                    index--;
                }
                if (index == this.sheetVec.size()) {
                    index = sheetIndex - 1;
                    if (wraps == 2) {
                        sheet = this.sheetVec.get(0);
                        sheet.setFlagFour(false);
                        break;
                    }
                    wraps++;
                    backward = 1;
                }
                sheet = this.sheetVec.get(index);
                if (!sheet.isHidden()) {
                    index = -1;
                }
            }

            // The view's level and its selection are both set to the chosen sheet, so its tab
            // alone is selected.
            this.actSheet = sheet;
            ViewSettings viewModel = this.getBookViewModel(viewID);
            if (viewModel != null && CellTextUtil.getSpecialIdType(viewModel.getCount()) == 0) {
                viewModel.setLevel(sheet.getSheetID());
                viewModel.setValues(new int[]{this.getSheetIndex(sheet)});
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Keeps the flag in the field and in unit (0, 1, 10), where recoverBookData reads it.
     */
    private void setAutoShapeHide(boolean autoShapeHide) {
        this.autoShapeHide = autoShapeHide;
        this.setDoorsUnit(0, 1, 10, autoShapeHide);
    }

    /**
     * Sets one column width on each sheet named by position. The pixel width is divided by the
     * sheet's scaled zoom times the smaller of its zoom and scale factors and then rounded; for
     * example 200 at scaled zoom 2 and factors 1.0 and 1.5 gives 100.
     */
    private Edit setColumnWidth(int[] sheetIndexes, int column, int width, boolean flag) {
        boolean oldResetFlag = this.getResetFlag();
        // Events are held back during the loop and flushed once by resetFlag in finally.
        this.resetFlag(false);

        CompoundEdit compoundEdit;
        try {
            compoundEdit = new CompoundEdit();

            for (int i = 0; i < sheetIndexes.length; i++) {
                SheetView sheet = this.getSheetFromIndex(sheetIndexes[i]);
                ((AutoShapeManager) sheet.getRenderer()).getShapeState().beginEdit(null);
                compoundEdit.addEdit(sheet.setColumnWidth(column, Math.round(width / (sheet.getScaledZoom() * Math.min(sheet.getZoomFactor(), sheet.getScaleFactor()))), flag, 260));
                compoundEdit.addEdit(((AutoShapeManager) sheet.getRenderer()).getShapeState().endEdit());
            }

            this.mustSave();
            compoundEdit.end();
        } finally {
            this.resetFlag(oldResetFlag);
        }

        return compoundEdit;
    }

    /**
     * Picks the next free number from the chart or the spreadsheet list and names the sheet with
     * the matching prefix. For example, spreadSheetID {3, 1, 2, 3} gives the sheet prefix followed
     * by 4.
     */
    private void setNewSheetName(SheetView sheet) {
        if (sheet.isChartSheet()) {
            this.chartSheetID = this.getSheetNameID(this.chartSheetID);
            sheet.setName(ChartWizardConstantsObj.STEP_FOUR[5] + this.chartSheetID[0]);
        } else {
            this.spreadSheetID = this.getSheetNameID(this.spreadSheetID);
            sheet.setName(DocumentTypeStrings.sheet + this.spreadSheetID[0]);
        }

    }

    /**
     * Row counterpart of setColumnWidth(int[], ...): the same pixel conversion, with the shape
     * state bracketed around each sheet so moved shapes join the same edit.
     */
    private Edit setRowHeight(int[] sheetIndexes, int row, int height, boolean flag, int type) {
        boolean oldResetFlag = this.getResetFlag();
        this.resetFlag(false);

        CompoundEdit compoundEdit;
        try {
            compoundEdit = new CompoundEdit();

            for (int i = 0; i < sheetIndexes.length; i++) {
                SheetView sheet = this.getSheetFromIndex(sheetIndexes[i]);
                ((AutoShapeManager) sheet.getRenderer()).getShapeState().beginEdit(null);
                compoundEdit.addEdit(sheet.setRowHeight(row, Math.round(height / (sheet.getScaledZoom() * Math.min(sheet.getZoomFactor(), sheet.getScaleFactor()))), flag, type));
                compoundEdit.addEdit(((AutoShapeManager) sheet.getRenderer()).getShapeState().endEdit());
            }

            compoundEdit.end();
            this.mustSave();
        } finally {
            this.resetFlag(oldResetFlag);
        }

        return compoundEdit;
    }

    /**
     * Hides or shows sheets in the given view, then selects and activates a suitable sheet. Hiding
     * is refused with a message when no other visible sheet would remain.
     */
    private boolean setSheetHide(SheetView[] sheets, int viewID, boolean hide) {
        if (hide && !this.canHideSheets(sheets)) {
            MessageDialog.showOnUiThread("w10149");
            return false;
        }

        for (int i = sheets.length - 1; i >= 0; i--) {
            // Hiding shifts view selections in mode 0 and drops that sheet's undo edits. Showing
            // shifts them in mode 1.
            sheets[i].setFlagFour(hide);
            if (hide) {
                SheetRangeHelper.updateViewSheetIndex(this, this.bookViewModel, this.sheetVec, this.getSheetIndex(sheets[i]), this.activeViewID, 0);
                EditUndoHelper.getUndoManager().discardAllEditsInCertainSheet(this.parent.getBookName(), sheets[i].getSheetID());
            } else {
                SheetRangeHelper.updateViewSheetIndex(this, this.bookViewModel, this.sheetVec, this.getSheetIndex(sheets[i]), this.activeViewID, 1);
            }
        }

        this.mustSave();
        int sheetIndex;
        if (!hide) {
            sheetIndex = this.getSheetIndex(sheets[0]);
        } else {
            // Example with four sheets, the anchor at 2 and sheets 2 and 3 hidden: the loop tries
            // 3, runs past the end, restarts at the anchor going backward and stops at 1. If every
            // position to the left is hidden as well, false is returned after the sheets were
            // already flagged.
            int anchor = sheetIndex = this.getAnchorIndex();
            boolean backward = false;

            // Look for a visible sheet after the anchor, then before it.
            while (this.getSheetFromIndex(sheetIndex).isHidden()) {
                if (!backward) {
                    sheetIndex++;
                    if (sheetIndex >= this.sheetVec.size()) {
                        sheetIndex = anchor;
                        backward = true;
                    }
                    continue;
                }
                if (--sheetIndex < 0) {
                    return false;
                }
            }
        }

        // Event 2097152 makes setSelectSheetsIndex set this selection on every view of type 0, not
        // only viewID.
        this.setSelectSheetsIndex(new int[]{sheetIndex}, viewID, 2097152L);
        this.setActiveSheet(viewID, this.getSheetFromIndex(sheetIndex));
        this.fireChangeSheet(9, viewID);
        MainApp.getInstance().updateUndo(true);
        return true;
    }

    private void sheetRecoverData(Vector<SheetView> sheets) {
        this.sheetRecoverData(sheets, (DataAdjuster) null);
    }

    /**
     * Gives each sheet the adjuster, which may be null, and then lets it recover its stored data.
     */
    private void sheetRecoverData(Vector<SheetView> sheets, DataAdjuster adjuster) {
        if (sheets == null) {
            return;
        }

        int size = sheets.size();

        for (int i = 0; i < size; i++) {
            SheetView sheet = sheets.get(i);
            sheet.setDataAdjuster(adjuster);
            sheet.recoverData();
        }

    }

    /**
     * Reloads the stored properties of each sheet; resetData uses this for ordinary, table and ft
     * sheets.
     */
    private void sheetResetData(Vector<SheetView> sheets) {
        if (sheets == null) {
            return;
        }

        int size = sheets.size();

        for (int i = 0; i < size; i++) {
            ((emo.ss1.SheetView) sheets.get(i)).loadProperties();
        }

    }

    /**
     * 弹出保护工作簿的取消对话框
     */
    private void showBookProtectCancelDialog() {
        // Reads the protection of the active binder's workbook, which may differ from this book. A
        // non-zero slot 1 means a password is needed and opens the dialog, which clears unit (0,
        // 1, 11) when unProtectedBook accepts the entry. Without it the protection is cleared
        // directly.
        Workbook b = MainApp.getInstance().getActiveBinder().getWorkBook();
        int[] protect = (int[]) b.getDoorsUnit(0, 1, 11);
        if (protect != null) {
            if (protect[1] != 0) {
                // A dialog still showing from an earlier call is dismissed first, so only one is
                // open.
                if (sheetProtectCancelDialog != null && sheetProtectCancelDialog.isShowing()) {
                    sheetProtectCancelDialog.dismiss();
                }
                sheetProtectCancelDialog = new SheetProtectCancelDialog(MainTool.getContext(), 1, new SheetProtectCancelDialog.OnButtonClickListener() {
                    @Override
                    public void cancelClicked() {
                    }

                    @Override
                    public boolean okClicked(String str) {
                        if (b.unProtectedBook(str)) {
                            b.setDoorsUnit(0, 1, 11, null);
                            b.mustSave();
                            return true;
                        }
                        return false;
                    }
                });
                sheetProtectCancelDialog.show();
            } else {
                b.setDoorsUnit(0, 1, 11, null);
                b.mustSave();
            }
        }
    }

    /**
     * Asks for confirmation and waits for the answer. The handler throws when the dialog posts its
     * message, and that exception ends Looper.loop(). isContinue is true when the choice was -1.
     */
    private boolean sureRemoveSheet() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                throw new RuntimeException();
            }

        };
        MessageDialog.show(MainTool.getContext(), "w20176", new MessageDialog.OnChoiceListener() {
            @Override
            public void onChoose(int choice) {
                isContinue = choice == -1;
                Message m = mHandler.obtainMessage();
                mHandler.sendMessage(m);
            }
        });
        // Blocks in a nested loop until the handler's exception ends it.
        try {
            Looper.getMainLooper();
            Looper.loop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isContinue;
    }


    /**
     * Unmerges each range on each sheet, adding the edits to compoundEdit when one is given, then
     * refreshes shared defaults.
     */
    private void unmergeCells(SheetView[] sheets, Vector<CellRange> ranges, boolean flag, CompoundEdit compoundEdit) {
        if (sheets == null) {
            return;
        }
        String sheetIds = "";
        for (int i = 0; i < sheets.length; i++) {
            SheetView sheet = sheets[i];
            int size = ranges.size();

            for (int j = 0; j < size; j++) {
                CellRange range = ranges.elementAt(j);
                Edit edit = sheet.unmerge(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), flag);
                if (compoundEdit != null) {
                    compoundEdit.addEdit(edit);
                }
                sheetIds += (char) sheet.getSheetID();
            }
        }
        AutoShapeDefaults.refresh();

    }

    /**
     * Replays an action stored by setECtrlY; args[0] picks the case. For example clearRangeAll
     * stores {8}, so a repeat runs case 8 on the current selection.
     */
    @Override
    public void action(Object argument) {
        Object[] args = (Object[]) argument;
        int type = (Integer) args[0];
        boolean fullSelection;
        CellRange range;
        switch (type) {
            case 0:
            case 1:
                // Cases 0 and 1 replay insert and delete. The first flag is recomputed from the
                // first selected range (true when its selection type is 0), and the second flag is
                // args[2].
                range = this.getSelectVector().get(0);
                if (CellTextUtil.getSelectionType(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn()) == 0) {
                    fullSelection = true;
                } else {
                    fullSelection = false;
                }

                boolean option = (Boolean) args[2];
                if (type == 0) {
                    this.insertRange(fullSelection, option);
                } else {
                    this.deleteRange(fullSelection, option);
                }
                break;
            case 2:
                // Cases 2 to 7 take args[1] as the stored height, width or hide flag. Cases 8 to
                // 10 reuse the current selection.
                this.setFormatRowHeight((Integer) args[1]);
                break;
            case 3:
                this.setFormatColumnWidth((Integer) args[1]);
                break;
            case 4:
                this.setFormatRowStandardHeight((Integer) args[1]);
                break;
            case 5:
                this.setFormatColumnStandardWidth((Integer) args[1]);
                break;
            case 6:
                this.setRowHide(null, (Boolean) args[1]);
                break;
            case 7:
                this.setColumnHide(null, (Boolean) args[1]);
                break;
            case 8:
                this.clearRangeAll(this.getSelectSheets(), this.getSelectVector());
                break;
            case 9:
                this.clearRangeFormat();
                break;
            case 10:
                this.clearRangeValue();
        }

    }

    /**
     * Puts a DoorRecord for (appType, appId) in the active cell. Nothing happens when CellLookup
     * finds nothing of kind 16 at the cell, when there is no selection, or when canOperate vetoes
     * operation 26.
     */
    @Override
    public void addApplication(int appType, int appId, String name) {
        SheetView sheet = getSheet();
        int row = sheet.getActiveRow();
        int column = sheet.getActiveColumn();
        if (CellLookup.find(sheet, row, column, 16) == null) {
            return;
        }
        Vector<CellRange> selectVector = getSelectVector();
        if (selectVector == null) {
            return;
        }
        CellRange[] ranges = new CellRange[selectVector.size()];
        selectVector.toArray(ranges);
        if (canOperate(getSelectSheets(), ranges, 26, 0) != null) {
            return;
        }
        DoorRecord application = new DoorRecord(appType, appId); // choice: DoorRecord (kind, index) is the cell value that names a document record (findName), as RangePaste2 pastes it
        Object oldValue = sheet.getCellValue(row, column);
        // The old value is kept for ApplicationEdit before rows are refreshed and the sheet is
        // marked dirty.
        actSheet.setCellObject(row, column, application, 1);
        ApplicationEdit.record(oldValue, parent.getDocumentID(), sheet.getSheetID(), row, column, application);
        sheet.updateRows(row, row);
        sheet.markDirty(2L);
        AutoShapeDefaults.refresh();
        mustSave();
    }

    /**
     * Delegates to AttrOps.applyAttrToRange on the one sheet and range.
     */
    @Override
    public Edit addAttributes(final SheetView sheet, int startRow, int startColumn, int endRow, int endColumn, final TextStyle attr, int type) {
        return AttrOps.applyAttrToRange(this, sheet, startRow, startColumn, endRow, endColumn, attr, type);
    }

    /**
     * Returns the view with entry key viewID, creating it if needed. An existing view becomes
     * active and every ordinary sheet gets the view added; a new one is appended, activated and
     * saved.
     */
    public ViewSettings addBookViewModel(int viewID) {
        byte viewIDType = CellTextUtil.getSpecialIdType(viewID);
        int rootType;
        if (this.bookViewModel == null) {
            this.bookViewModel = new ViewSettings[1];
            // For the very first view, a type-0 view shows sheet id 1, and any other type shows
            // the sheet whose id is the view id.
            if (viewIDType == 0) {
                rootType = 1;
            } else {
                rootType = viewID;
            }
        } else {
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
            ViewSettings[] pvms = new ViewSettings[length + 1];
            System.arraycopy(this.bookViewModel, 0, pvms, 0, length);
            this.bookViewModel = pvms;
            if (viewIDType == 0) {
                // A new type-0 view shows the sheet the view already names, or else the active
                // sheet. Ids from 465537 up, the range where getCtrlEmbedSheetID starts, are
                // replaced by the first ordinary sheet.
                SheetView sheet = getViewSheet(viewID);
                if (sheet == null) {
                    rootType = getActiveSheetID();
                } else {
                    rootType = sheet.getSheetIndex();
                }

                if (rootType >= 465537) {
                    Vector<SheetView> vec = sheetVec != null ? sheetVec : null;
                    SheetView sv = null;
                    if (vec != null) {
                        sv = vec.get(0);
                    }

                    if (sv != null) {
                        rootType = sv.getSheetIndex();
                    }

                }
            } else
                rootType = viewID;
        }
        // The new view selects only its level sheet, and its ratio starts at 0.618.
        this.bookViewModel[this.bookViewModel.length - 1] = new ViewSettings(this);

        this.bookViewModel[this.bookViewModel.length - 1].setEntryKey(viewID);
        this.bookViewModel[this.bookViewModel.length - 1].setLevel(rootType);
        this.bookViewModel[this.bookViewModel.length - 1].setValues(new int[]{getSheetIndex(rootType)});
        this.bookViewModel[this.bookViewModel.length - 1].setRatio(0.618);

        // Ordinary sheets all receive a type-0 view; a type-10 view is added only to the table
        // sheet whose id equals it.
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
                    if (sheet.getSheetIndex() == viewID) {
                        sheet.addView(viewID);
                        break;
                    }
                }
            }
        }
        // Activating before saveViewModel means unit (0, 1, 8) and the view rows are written in
        // the same call.
        setActiveViewID(viewID);
        this.saveViewModel();
        return this.bookViewModel[this.bookViewModel.length - 1];
    }

    /**
     * Adds a chart sheet before sheet, with the next free id and sheet type 1. It is refused with
     * a message when the book structure is protected, and null is returned when the sheet count is
     * above 65536.
     */
    @Override
    public SheetView addChartSheet(SheetView sheet) {
        if (isProtectBookStructure()) {
            MessageDialog.showOnUiThread("w11414");
            return null;
        }

        if (this.sheetVec.size() > 65536)
            return null;

        SheetView s = (SheetView) this.addSheet(this.getSheetIndex(sheet), this.getCtrlSheetID(), (byte) 1);

        //设置图表表所有行了列的剪切和换行属性。
        ObjectLayout[] lays = (ObjectLayout[]) s.getObjectLayouts();
        for (int i = 0; i < lays.length; i++) {
            lays[i].setClipText(false);
            lays[i].setWrapText(false);
        }

        s.setChart(true);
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

    /**
     * Adds a sheet at position pos (-1 appends) with the next free id and the given type, then
     * refreshes external data and fires change-sheet event 3.
     */
    public SheetView addDefSheet(int pos, byte sstype) {
        SheetView sv = addSheet(pos, getCtrlSheetID(), sstype);
        String undo = "";
        SheetTransfer.collectExternData(this, false, false);
        SheetTransfer.flushExternData();
        fireChangeSheet(3, getActiveViewID());
        undo += '2';
        undo += CellRangeUtils.packCodeString(-1);
        undo += CellRangeUtils.packCodeString(sv.getSheetIndex());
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

    /**
     * While recovering, an existing sheet with ftSheetID is reused; otherwise a new ft sheet of
     * type 20 replaces any entry under that id.
     */
    @Override
    public SheetView addFTSheet(int ftSheetID, int displaySiteID,
                                int displaySheetID) {
        if (isRecovering()) {
            SheetView s = getSheet(ftSheetID);
            if (s != null) {

                return s;
            }
        }
        SheetView s = new emo.ss1.SheetView(this, ftSheetID, displaySiteID,
                displaySheetID, (byte) 20);
        s.setSheetType((byte) 20);
        if (ftSheetVec == null) ftSheetVec = new IntHashtable2();
        ftSheetVec.put(ftSheetID, s);
        return s;

    }

    /**
     * Adds the change-history sheet unless the history flag is already set. Sheets already named
     * as history are renamed with suffixes 2, 3 and so on, and the new one, which is appended,
     * takes the plain name.
     */
    @Override
    public SheetView addHistorySheet() {
        if (isHistoryFlag())
            return null;
        SheetView s = addSheetBefore1(null);
        if (s != null) {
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
            setHistoryFlag(true);
        }
        return s;
    }

    @Override
    public int addKey(String name, int sheet, int sr, int er, int sc, int ec) {
        return RangeNames.addRangeByName(name, sheet, sr, er, sc, ec);
    }

    /**
     * Adds a sheet in front of the active one after the capacity check; null is returned when
     * there is no active sheet or no capacity.
     */
    @Override
    public SheetView addSheet() {
        boolean f = SheetRangeHelper.hasSheetCapacity(this);
        if (!f) {
            MessageDialog.showOnUiThread("w10714");
            return null;
        }
        SheetView sv = null;
        if (this.actSheet != null) {
            sv = addSheet(this.actSheet.getSheetIndex(),
                    this.getSelectSheetsIndex());
        }
        return sv;
    }

    /**
     * Creates, names and inserts one sheet at position pos (-1 appends). The count limit is 65536.
     * Views of type 0 get the sheet's view unless the book is recovering; selections are shifted
     * in mode 0, and the parent is told with event 32.
     */
    public SheetView addSheet(int pos, int id, byte sstype) {
        if (this.sheetVec.size() > 65536)
            return null;

        SheetView sheet = null;
        sheet = new emo.ss1.SheetView(this, id);
        sheet.setSheetType(sstype);
        setNewSheetName(sheet);
        if (pos == -1) {
            sheetVec.add(sheet);
        } else {
            sheetVec.add(pos, sheet);
        }
        if (bookViewModel != null && !isRecovering()) {
            int count = bookViewModel.length;
            for (int i = 0; i < count; i++) {
                if (CellTextUtil.getSpecialIdType(this.bookViewModel[i]
                        .getLevel()) == 0) {
                    sheet.addView(bookViewModel[i].getEntryKey());
                }
            }
        }
        SheetRangeHelper.updateViewSheetIndex(this, bookViewModel, sheetVec,
                pos, activeViewID, 0);
        parent.fireEvent(32, sheet);
        return sheet;
    }

    /**
     * Here pos is a sheet id, converted to a position before inserting. New ids count down, so
     * with getCtrlSheetID 4 and two ids, the first inserted sheet gets 5 and the one after it gets
     * 4. While recovering, ids supplies the ids. The first inserted sheet becomes active.
     */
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
            // c starts one past the highest new id, because --c hands out ids from the top down.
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

    /**
     * Adds count sheets at position pos, or appends them when pos is -1. Ids count down from
     * getCtrlSheetID() + count - 1, and sheets[0] becomes active; count of 0 or less gives null.
     */
    public SheetView[] addSheet(int pos, int count) {
        if (count <= 0)
            return null;
        String undo = "";
        undo += '2';
        undo += (char) 0;
        undo += CellRangeUtils.packCodeString(getSheetID(pos));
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

    /**
     * With a protected book structure, a message is shown, and answering -1 opens the unprotect
     * dialog instead of adding. More than 65536 sheets is refused with a message.
     */
    @Override
    public void addSheetBefore(SheetView sst) {
        if (isProtectBookStructure()) {
            MessageDialog.show(MainTool.getContext(), "w21414", new MessageDialog.OnChoiceListener() {

                @Override
                public void onChoose(int index) {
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

    /**
     * Creates sum ordinary sheets with ids 1 to sum and records the list {sum, 1, ..., sum}; for
     * sum 3 that is {3, 1, 2, 3}, so the next new name number is 4. It is refused when the book
     * structure is protected.
     */
    public void addSpreadSheet(int sum) {
        if (isProtectBookStructure()) {
            MessageDialog.showOnUiThread("w11414");
            return;
        }
        if (sheetVec == null || sheetVec.size() == 0) {
            sheetVec = new Vector<SheetView>(sum);
        }

        spreadSheetID = new int[sum + 1];
        spreadSheetID[0] = sum;
        for (int i = 0; i < sum; i++) {
            this.sheetVec
                    .add(new emo.ss1.SheetView(this, spreadSheetID[i + 1] = i + 1));
        }
        // External data is refreshed only for a foreground, non-fc book.
        if (!isBackground() && !isMS()) {
            SheetTransfer.collectExternData(this, false, false);
            SheetTransfer.flushExternData();
        }
    }

    /**
     * Adds a table sheet with the next free table id.
     */
    @Override
    public SheetView addTableSheet() {
        return addTableSheet(getCtrlEmbedSheetID());
    }

    @Override
    public SheetView addTableSheet(int id) {
        // While recovering, an existing sheet with this id is returned instead of a duplicate.
        if (isRecovering()) {
            SheetView s = getSheet(id);
            if (s != null) {
                return s;
            }
        }
        SheetView sheet = new emo.ss1.SheetView(this, id);
        sheet.setSheetType((byte) 10);

        // A table sheet's base style carries only the book's font name and size. When that style
        // differs from the book default, the row height comes from the style and the column width
        // from the book row height times DefaultAttrs.scaleFactor, rounded up to a multiple of 8.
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

    /**
     * Only a change of precision reaches the model update; the same value returns at once.
     */
    @Override
    public void asDisplay(PivotModel model, boolean precision) {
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

    /**
     * Returns 1 when sheets covers every ordinary sheet, and 0 otherwise; 0 is also returned with
     * a message when all visible sheets are in the array.
     */
    public int canDelSheets(SheetView[] sheets) {
        if (sheets == null)
            return 0;
        if (getSheetCount() == sheets.length)
            return 1;
        if (allVisibleSelected(sheets)) {
            MessageDialog.showOnUiThread("w10149");
        }
        return 0;


    }

    /**
     * Checks hiding for the sheets the active view selects.
     */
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

    /**
     * Tries the four flag pairs of getSortedRanges, (true, true), (false, true), (true, false) and
     * (false, false), and refuses with a message as soon as one of them cannot be inserted into.
     */
    public boolean canInsertCells() {
        boolean canInsert = true;
        for (int i = 0; i < 4; i++) {
            if (!SheetRangeHelper.canInsertCells(this,
                    getSheet().getSortedRanges((i & 1) == 0, (i & 2) == 0))) {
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

    /**
     * Decides whether operation type may run on the targets. A non-null result is a veto; the
     * range checks below return Boolean false, which is non-null. Types without a case here skip
     * straight to the listeners.
     */
    public Object canOperate(SheetView[] tgtSheets, CellRange[] tgts,
                             SheetView[] sharedSheets, CellRange[] sharedTgts, Object val, int type,
                             boolean continuable, int flags) {
        Boolean denied = false;
        switch (type) {
            // Types 2 and 4 also reject invalid ranges; 3 and 5 only test modify mode 1 or 0, and
            // 8 and 9 do the same with mode 2.
            case 2:
                if (!SheetRangeHelper.canModifyRanges(this, tgtSheets, 1, tgts)
                        || SheetRangeHelper.hasInvalidRanges(tgts)) {
                    return denied;
                }
                break;
            case 3:
                if (!SheetRangeHelper.canModifyRanges(this, tgtSheets, 1, tgts)) {
                    return denied;
                }
                break;
            case 4:
                if (!SheetRangeHelper.canModifyRanges(this, tgtSheets, 0, tgts)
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
                // Type 6 checks format mode 3 with the caller's flags, while type 7 checks modify
                // mode 3.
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
                if (!SheetRangeHelper.canModifyRanges(this, tgtSheets, 2, tgts)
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
                // Types 10 and 12 check the ranges as a list; 12 also checks overlap conflicts
                // with no edit to record them in.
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
        // Without listeners, the checks above decide alone, and null (allowed) is returned.
        if (funVec == null)
            return null;
        // listeners first, then each target sheet, may veto the operation
        FunEvent event = new FunEvent();
        event.setSheets(tgtSheets);
        event.setRanges(tgts);
        event.setNewSheets(sharedSheets); // choice: the shared sheets and ranges are the event's other side
        event.setNewRanges(sharedTgts);
        event.setType(type);
        event.setData(val);
        int size = funVec.size();
        for (int i = 0; i < size; i++) {
            // Listeners are asked first and then each target sheet; the first non-null answer
            // wins, and the event is cleared before any return.
            Object answer = funVec.get(i).canOperate(event, continuable, flags);
            if (answer != null) {
                event.clear();
                return answer;
            }
        }
        for (int i = 0; i < tgtSheets.length; i++) {
            Object answer = tgtSheets[i].canOperate2(event, continuable, flags);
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

    /**
     * Renames the book in external references of every visible book and in sheet names, then in
     * both undo managers, and fires book event 1. For example "/docs/a.xls" splits into path
     * "/docs/" and name "a.xls", whichever of '/' and the file separator comes last.
     */
    @Override
    public void changeBookName(String oldBookName, String newBookName) {
        if (oldBookName == null || newBookName == null)
            return;
        int i = oldBookName.lastIndexOf("/");
        int fi = oldBookName.lastIndexOf(File.separator);
        i = Math.max(i, fi);
        String oldPath = i < 0 ? "" : oldBookName.substring(0, i + 1);
        String oldName = oldBookName.substring(i + 1, oldBookName.length());
        String curPath = parent.getDocDir();
        String curName = parent.getFileName();
        Vector<DoorsDocument> binders = DocumentRegistry.getVisibleBinders();
        for (int v = binders.size(); --v >= 0; ) {
            DoorsDocument binder = binders.get(v);
            Workbook wb = binder != null ? binder.getWorkBook() : null;
            if (wb == null) {
                continue;
            }
            ExternalRefTable externalMgr = (ExternalRefTable) wb
                    .getExternDataManager();
            if (externalMgr != null) {
                externalMgr.updateRefNames(oldPath, oldName, curPath, curName);
            }
            // Attached sheets are told of the new name only for this book, ordinary and table
            // sheets alike.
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

    /**
     * Changes a view's entry key, keeps the active view in step, and moves the object layout of
     * each ordinary sheet whose gap equals the old id.
     */
    @Override
    public void changeBookViewID(int oldViewId, int newViewId) {
        if (bookViewModel == null)
            return;
        int count = bookViewModel.length;
        for (int i = 0; i < count; i++) {
            if (bookViewModel[i].getEntryKey() == oldViewId) {
                bookViewModel[i].setEntryKey(newViewId);
                if (activeViewID == oldViewId) {
                    setActiveViewID(newViewId);
                }
                break;
            }
        }
        int sheetCount = sheetVec.size();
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

    /**
     * Odd slots of appID hold sheet ids; each of those sheets receives oldID as its other-app ids.
     */
    @Override
    public void changeOtherAppID(int[] appID, int[] oldID) {
        if (appID == null || oldID == null)
            return;
        for (int i = 1; i < appID.length; i += 2) {
            getSheet(appID[i]).setOtherAppIds(oldID);
        }
    }

	/**
	 * 设置矩形区域内单元格的指定属性
	 *
	 * @param sv         将处理的表
	 * @param startRow   开始行号
	 * @param startCol   开始列号
	 * @param endRow     结束行号
	 * @param endCol     结束列号
	 * @param mask       要处理的样式掩码
	 * @param importFlag 操作标志
	 * @see  TextStyle
	 */
	@Override
	public Edit changeRangeAttribute(SheetView[] sv, int startRow, int startCol,
									 int endRow, int endCol, TextStyle mask, int importFlag) {
		Edit e;
		CompoundEdit ce = null;
		if (sv == null) {
			return null;
		}
		// The paste manager is refreshed before the attributes change.
		if (pasteManager != null) {
			pasteManager.refresh();
		}
		// A compound edit is built only when bit 4 of importFlag asks for undo; without it the
		// result is null and the sheets still change.
		if ((importFlag & 4) != 0) {
			ce = new CompoundEdit();
		}
		for (int i = 0; i < sv.length; i++) {
			e = sv[i].setRangeAttribute(startRow, startCol, endRow, endCol, mask,
					importFlag);
			if (ce != null) {
				ce.addEdit(e);
			}
		}
		if (ce != null) {
			ce.end();
		}
		return ce;
	}

	/**
	 * 设置多个矩形区域内单元格的指定属性
	 *
	 * @param svs  将处理的表
	 * @param r    将设置的矩形区域
	 * @param mask 要处理的样式掩码
	 * @param ced  记录状态的组合编辑
	 * @param fovr 操作标志
	 * @see  TextStyle
	 */
	@Override
	public void changeRangeAttribute(SheetView[] svs, Vector<CellRange> r,
									 TextStyle mask, CompoundEdit ced, int fovr) {
		if (svs == null || r == null) {
			return;
		}
		// No change is made when the active sheet is read-only and its protect flags are a
		// multiple of 4.
		if (getSheet().isReadOnly() && getSheet().getProtectFlags() % 4 == 0) {
			return;
		}
		Edit tempEdit = null;
		// Bit 1 of fovr survives only together with 0x400000. For example 37 becomes 36, while
		// 0x400001 is kept as is.
		if ((fovr & 0x400000) == 0) {
			fovr &= ~1;
		}
		int size = r.size();
		for (int i = 0; i < size; i++) {
			CellRange cr = r.get(i);
			if (cr != null) {
				tempEdit = changeRangeAttribute(svs, cr.getStartRow(), cr.getStartColumn(),
						cr.getEndRow(),
						cr.getEndColumn(),
						mask, fovr);
				if (ced != null) {
					ced.addEdit(tempEdit);
				}
			}
		}
		// The painter clipboard is cleared after the change.
		AutoShapeDefaults.clearClipboard();
	}

	/**
	 * 改变指定的多个区域内的字体
	 *
	 * @param svs        处理的sheet数组
	 * @param ranges     区域范围
	 * @param fontMask   样式掩码
	 * @param ctrlY      UNDO撤消标志
	 * @param importFlag 操作标志
	 */
	@Override
	public Edit changeRangeFont(SheetView[] svs, Vector ranges,
								TextStyle fontMask, int ctrlY, int importFlag) {
		Edit edit;
		CompoundEdit cEdits = null;
		// With bit 4 in importFlag the edits are gathered and returned; otherwise the sheets
		// change and null is returned.
		if ((importFlag & 4) != 0) {
			cEdits = new CompoundEdit();
		}
		AutoShapeDefaults.clearClipboard();
		if ((0x4000000 & importFlag) == 0) {
			CellRangeUtils.packCodeString(fontMask.fontStyleOp);
			CellRangeUtils.packCodeString(ctrlY);
		}
		ChartController cc = pasteManager;
		if (cc != null) {
				cc.refresh();
		}
		int count = svs.length;
		// Sheets are handled from last to first.
		for (int i = count; i > 0; i--) {
			edit = svs[i - 1].setRangeFont(ranges, fontMask, ctrlY, importFlag);
			if (cEdits != null) {
				cEdits.addEdit(edit);
			}
		}
		if (cEdits != null) {
			cEdits.end();
		}
		return cEdits;
	}

	@Override
	public void changeRangeFont(TextStyle mask) {
		// Changes the font of the selection with no undo flag, the default title and import flag
		// 4.
		changeRangeFont(mask, 0, null);
	}

	/**  改变字体  */
	public void changeRangeFont(TextStyle mask, int ctrlY, String editType) {
		// Import flag 4 makes changeRangeFont(SheetView[], ...) build the compound edit recorded
		// below.
		changeRangeFont(mask, ctrlY, editType, 4);
	}

	/**
	 * 改变字体
	 *
	 * @param mask    样式掩码
	 * @param ctrlY   UNDO撤消标志
	 * @param impFlag 处理标志
	 */
	public void changeRangeFont(TextStyle mask, int ctrlY, String editType, int impFlag) {
		// Changes the font on the selected sheets and ranges and records one undo step under
		// editType, or under a default title when editType is null.
		SheetView[] svs;
		Vector<CellRange> ranges;
		boolean isNeedBack = getResetFlag();
		resetFlag(false);
		try {
			ranges = getSelectVector();
			if (ranges == null) {
				return;
			}
			svs = getSelectSheets();
			CellRangeUtils.packCodeString(mask.fontStyleOp);
			CellRangeUtils.packCodeString(ctrlY);
			CompoundEdit ce = new CompoundEdit();
			ce.addEdit(changeRangeFont(svs, ranges, mask, ctrlY, impFlag));
			ce.end();
			if (editType == null) {
				editType = "\u5b57\u4f53";
			}
			EditUndoHelper.recordEdit(ce, this, editType);
		} finally {
			resetFlag(isNeedBack);
		}
	}

	@Override
	public Edit changeRangeFormat(TextStyle mask, int ctrlY) {
		// Applies mask to the active selection and returns the edit, or null when mask is null or
		// nothing changed. For example, the 37 passed by changeRangeFormat(TextStyle) reaches
		// changeRangeAttribute as 36, whose bit 4 builds the sheet edits.
		boolean isNeedBack = getResetFlag();
		resetFlag(false);
		try {
			if (mask == null) {
				return null;
			}
			CompoundEdit ce = new CompoundEdit();
			changeRangeAttribute(mask, ce, ctrlY);
			if (ce.isEmpty()) {
				return null;
			} else {
				ce.end();
			}
			mustSave();
			return ce;
		} finally {
			resetFlag(isNeedBack);
		}
	}

	/**
	 * Formats one block on the given sheets. Bits 4 and 0x100 of ctrlY pick the mode: with 4 the
	 * edit is recorded and ctrlY is rewritten, for example 37 becomes 0x121; with only 0x100 a
	 * compound edit is returned unrecorded; with neither no compound edit is made.
	 */
	public Edit changeRangeFormat(SheetView[] svs, int rowS, int colS, int rowMax,
								  int colMax, TextStyle mask, int ctrlY) {
		boolean isNeedBack = getResetFlag();
		resetFlag(false);
		Edit edit = null;
		// The flag is restored here as well, because this early return happens before the try
		// block.
		if (mask == null) {
			resetFlag(isNeedBack);
			return null;
		}
		// 0: 记录撤消, 1: 仅组合编辑, 2: 不生成组合编辑
		int mode = 0;
		if ((ctrlY & 4) == 0) {
			mode = ((ctrlY & 0x100) == 0 ? 2 : 1);
		}
		if (mode == 0) {
			ctrlY = (ctrlY & ~4) | 0x100;
		}
		try {
			CompoundEdit ce = mode == 2 ? null : new CompoundEdit();
			edit = changeRangeAttribute(svs, rowS, colS, rowMax,
					colMax, mask, ctrlY);
			if (ce != null) {
				ce.addEdit(edit);
				ce.end();
			}
			if (mode == 0) {
				EditUndoHelper.recordEdit(ce, this, "\u8bbe\u7f6e\u5355\u5143\u683c\u683c\u5f0f");
			}
			EditUndoHelper.noOp();
			mustSave();
			AutoShapeDefaults.clearClipboard();
			return ce;
		} finally {
			resetFlag(isNeedBack);
		}
	}

	/**
	 * 设置当前选择的表中矩形区域内单元格的指定属性
	 *
	 * @param rowS 开始行号
	 * @param colS 开始列号
	 * @param rowE 结束行号
	 * @param colE 结束列号
	 * @param mask 要处理的样式掩码
	 * @param flag 操作标志
	 * @see  TextStyle
	 */
	public Edit changeRangeFormat(int rowS, int colS, int rowE,
								  int colE, TextStyle mask, int flag) {
		return changeRangeFormat(getSelectSheets(), rowS, colS, rowE, colE, mask, flag);
	}

	/**
	 * Uses flag 37, which has bit 4, so the change is undoable.
	 */
	public void changeRangeFormat(final TextStyle mask) {
		changeRangeFormat(mask, 37);
	}

	/**
	 * Merges, unmerges or formats the active selection by torType, tells listeners with event 22
	 * and records one undo step.
	 */
	public void changeRangeFormat(TextStyle mask, int torType, boolean extend,
								  int ctrlY) {
		SheetView[] svs = getSelectSheets();
		Vector<CellRange> sr = getSelectVector();
		CellRangeUtils.packCodeString(torType);
		CompoundEdit ce = new CompoundEdit();
		changeRangeFormat(
				svs, sr, mask, torType, extend, ce, ctrlY);
		CellRange[] cra = new CellRange[sr.size()];
		sr.toArray(cra);
		fireFunChanged(svs, cra, mask, 22, false, ce);
		ce.end();
		EditUndoHelper.recordEdit(ce, this, "\u8bbe\u7f6e\u5355\u5143\u683c\u683c\u5f0f");
	}

	/**
	 * torType 2 merges when RangeMerger allows it, and 0 unmerges; other values only apply mask.
	 * mask may be null for a pure merge or unmerge.
	 */
	public void changeRangeFormat(SheetView[] svs, Vector<CellRange> sr,
								  TextStyle mask, int torType, boolean extend, CompoundEdit ce,
								  int ctrlY) {

		boolean isNeedBack = getResetFlag();
		resetFlag(false);
		try {
			if (torType == 2) { // 合并区域
				if (RangeMerger.canMergeAcross(svs, sr)) {
					mergeRanges(svs, sr, extend, ce, ctrlY);
				}
			} else if (torType == 0) { // 取消合并
				unmergeCells(svs, sr, extend, ce);
			}
			if (mask != null) {
				changeRangeAttribute(svs, sr, mask, ce, ctrlY);
			}
			mustSave();
		} finally {
			resetFlag(isNeedBack);
		}
	}

	/**
	 * Converts lengths to inclusive ends: start row 3 with length 2 covers rows 3 to 4. Flag 260
	 * has bit 4, so the change is undoable.
	 */
	public Edit changeRangeFormat1(int rowS, int colS, int rowLen, int colLen,
								   TextStyle mask) {
		return changeRangeFormat(rowS, colS, rowLen + rowS - 1,
				colLen + colS - 1, mask, 260);
	}

	@Override
	public boolean checkReferedBookSaved() {
		// True when there is no external data or when every formula reference passes the check.
		return edm == null || edm.checkFormulaRefs();
	}

	/**
	 * Listeners see the view-status change before the sheet updates its own view.
	 */
	public void checkViewStatus(SheetView sv, CellRange[] ranges, int actionId, int elemId) {
		if (funVec != null) {
			int size = funVec.size();
			for (int i = 0; i < size; i++) {
				funVec.get(i).checkViewStatus(
						sv, ranges, actionId, elemId);
			}
		}
		sv.updateViewStatus(sv, ranges, actionId, elemId);
	}

	@Override
	public void clearClipboard() {
		AutoShapeDefaults.clearClipboard();
	}

	@Override
	public void clearLevelArray() {
		LevelArray.clear();
	}

	/**
	 * 清除格式刷中保存有数据
	 */
	@Override
	public void clearPainter() {
		AutoShapeDefaults.clearPainter();
	}

	/**  清除整个单元格：格式、内容、超链接  */
	public void clearRangeAll() {
		SheetView[] svs = getSelectSheets();
		Vector<CellRange> sr = getSelectVector();
		clearRangeAll(svs, sr);
	}

	/**
	 * 清除单元格的全部内容：格式、内容、超链接
	 *
	 * @param svs
	 * @param sr
	 */
	public void clearRangeAll(SheetView[] svs, Vector<CellRange> sr) {
		// Clears values, formats and links in the selection as one undo step and stores {8} for
		// repeat; nothing is recorded when a sheet is locked.
		boolean isNeedBack = getResetFlag();
		resetFlag(false);
		try {
			if (svs == null || sr == null) {
				return;
			}
			CompoundEdit ce = new CompoundEdit();
			CellRange[] cra = new CellRange[sr.size()];
			sr.toArray(cra);
			if (!clearRangeAll(svs, cra, ce, 4)) {
				return;
			}
			ce.end();
			EditUndoHelper.recordEdit(ce, this, "\u6e05\u9664\u5355\u5143\u683c");
			AutoShapeDefaults.clearClipboard();
			setECtrlY(this, new Object[]{8});
		} finally {
			resetFlag(isNeedBack);
		}
	}

	/**
	 * 清除整个单元格：格式、内容、超链接
	 *
	 * @param sheet    操作的表
	 * @param startRow 操作的起始行号
	 * @param startCol 操作的起始列号
	 * @param endRow   操作的结束行号
	 * @param endCol   操作的结束列号
	 * @param ce       清除操作的Edit记录
	 * @param attrKey  操作标记
	 * @return 区域不可操作时为false
	 */
	@Override
	public boolean clearRangeAll(SheetView sheet, int startRow, int startCol,
								 int endRow, int endCol, CompoundEdit ce, int attrKey) {
		// Single-sheet, single-range form of clearRangeAll.
		SheetView[] sheets = new SheetView[]{sheet};
		CellRange[] rs = new CellRange[]{new CellRange(startRow, startCol, endRow, endCol)};
		return clearRangeAll(sheets, rs, ce, attrKey);
	}

	/**
	 * 清除整个单元格：格式、内容、超链接
	 *
	 * @param svs        操作的表
	 * @param sr         需要清除属性和内容的区域数组
	 * @param ce         清除操作的Edit记录
	 * @param importFlag 操作标志
	 * @return 区域不可操作时为false
	 */
	public boolean clearRangeAll(SheetView[] svs, CellRange[] sr,
								 CompoundEdit ce, int importFlag) {
		// Runs in two passes: every sheet is checked for a veto of operation 12 before any is
		// changed, so a locked sheet leaves all of them untouched and returns false. Hidden rows
		// are left out of the ranges cleared on each sheet.
		Edit ge, tempChange;
		Vector ranges;
		int len = svs.length;
		Vector<Vector> sheetR = new Vector();
		boolean isLock;
		for (int i = 0; i < len; i++) {
			ranges = new Vector();
			isLock = (canOperate(
					new SheetView[]{svs[i]}, sr, ranges, 12,
					importFlag) != null);
			if (isLock) {//当前表被锁定
				return false;
			}
			CellRange[] visible = SheetRangeHelper.removeHiddenRows(svs[i], sr);
			for (CellRange cr : visible) {
				ranges.add(cr);
			}
			sheetR.add(ranges);
		}
		// The range-protection edit is added first, and bit 4 is forced on once an edit is given,
		// so the sheet edits are built for it.
		ge = RangeEditChecker.createEdit(this, 0);
		if (ce != null) {
			ce.addEdit(ge);
			importFlag |= 4;
		}
		for (int i = 0; i < len; i++) {
			ranges = (Vector) sheetR.get(i);
			tempChange = svs[i]
					.clearRangeAttrs(ranges, importFlag);
			if (ce != null) {
				ce.addEdit(tempChange);
			}
			CellRange[] cs = new CellRange[ranges.size()];
			ranges.toArray(cs);
			fireFunChanged(new SheetView[]{svs[i]}, cs,  sr,
					12, false, ce);
		}
		// Marks the active sheet with flag 32768 after all sheets are cleared.
		getSheet().updateFlags(32768L);
		return true;
	}

	/**
	 * 清除矩形区域内单元格的格式属性
	 *
	 * @param svs        将处理的表数组
	 * @param r          要处理的区域
	 * @param importFlag 操作标志
	 * @return 记录所有操作的Edit对象
	 */
	public Edit clearRangeFormat(SheetView[] svs, Vector r, int importFlag) {
		// Clears formats on the sheets from last to first; a compound edit is returned only with
		// bit 4 in importFlag.
		int i;
		Edit e;
		CompoundEdit ce = null;
		i = svs.length;
		if ((importFlag & 4) != 0) {
			ce = new CompoundEdit();
		}
		while (i-- > 0) {
			e = svs[i].clearRangeFormats(r, importFlag);
			if (ce != null) {
				ce.addEdit(e);
			}
		}
		if (ce != null) {
			ce.end();
		}
		return ce;
	}

	/**
	 * Clears formats in the selection. It stops when a range cannot be edited, or when overlap
	 * conflicts are found (after ending the started edit). Otherwise it records, refreshes charts
	 * and the clipboard, and stores {9} for repeat.
	 */
	public void clearRangeFormat() {
		boolean isNeedBack = getResetFlag();
		resetFlag(false);
		try {
			Edit tempChange = null;
			SheetView[] svs = getSelectSheets();
			Vector<CellRange> ranges = getSelectVector();
			if (svs == null || ranges == null) {
				return;
			}
			boolean lock = SheetRangeHelper.canEditRanges(this, svs, ranges, 4, true, false);
			if (lock) {
				return;
			}
			CompoundEdit ce = new CompoundEdit();
			if (!SheetRangeHelper.checkOverlapConflicts(this, svs, ranges, ce)) {
				ce.end();
				return;
			}
			tempChange = clearRangeFormat(svs, ranges, 4);
			ce.addEdit(tempChange);
			ce.end();
			EditUndoHelper.recordEdit(ce, this, "\u6e05\u9664\u5355\u5143\u683c\u683c\u5f0f");
			SheetView t = getSheet();
			if (t != null) {
				t.updateFlags(32768L);
			}
			SheetTransfer.clearChartCache();
			AutoShapeDefaults.clearClipboard();
			mustSave();
			setECtrlY(this, new Object[]{9});
		} finally {
			resetFlag(isNeedBack);
		}
	}

	/**
	 * 清除单元格超链接
	 */
	@Override
	public void clearRangeHyperlink() {
		// Removes links from every range of the selection on the active sheet as one undo step.
		CompoundEdit ce = new CompoundEdit();
		SheetView sheet = getSheet();
		Vector<CellRange> ranges = getSelectVector();
		int size = ranges.size();
		for (int i = 0; i < size; i++) {
			CellRange range = ranges.get(i);
			Edit tempChange = sheet.deleteRegionEdit(range.getStartRow(), range.getStartColumn(), range.getEndRow(),
					range.getEndColumn(), 5); // mode 5 drops each cell's link and its link format
			ce.addEdit(tempChange);
		}
		ce.end();
		EditUndoHelper.recordEdit(ce, this, "\u5220\u9664\u8d85\u94fe\u63a5");
	}

	@Override
	public void clearRangeValue() {
		// Clears values in the selection and stores {10} for repeat.
		boolean isNeedBack = getResetFlag();
		resetFlag(false);
		try {
			AutoShapeDefaults.clearClipboard();
			SheetView[] svs = getSelectSheets();
			Vector<CellRange> ranges = getSelectVector();
			if (svs == null || ranges == null) {
				return;
			}
			CompoundEdit ce = new CompoundEdit();
			CellRange[] cra = new CellRange[ranges.size()];
			ranges.toArray(cra);
			if (!clearRangeValue(svs, cra, ce, 4)) {
				return;
			}
			ce.end();
			// When the app type is 2 or 1 and the active table is in scale mode, the edit goes to
			// the active mediator instead of the book's undo history, followed by action 619 for
			// type 2 or a redraw for type 1.
			if((MainApp.getInstance().getAppType() == 2
					|| MainApp.getInstance().getAppType() == 1)
					&& MainApp.getInstance().getActiveTable() != null
					&& MainApp.getInstance().getActiveTable().isScaleMode()
			){
				MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(ce,"\u523b\u5ea6");
				if(MainApp.getInstance().getAppType() == 2){
					MainApp.getInstance().actionEvent( 619, true );
				}else if(MainApp.getInstance().getAppType() == 1){
					if(MainApp.getInstance().getEWord() != null)
					    MainApp.getInstance().getEWord().postInvalidate();
				}

			}else{
				EditUndoHelper.recordEdit(ce, this, "\u6e05\u9664\u5355\u5143\u683c\u5185\u5bb9");
			}
			mustSave();
			setECtrlY(this, new Object[]{10});
		} finally {
			resetFlag(isNeedBack);
		}
	}

	/**
	 * 清除当前选择的表中指定区域的单元格内容
	 *
	 * @param startRow 开始行号
	 * @param startCol 开始列号
	 * @param Rows     行数
	 * @param Columns  列数
	 */
	public void clearRangeValue(int startRow, int startCol, int Rows,
								int Columns) {
		// Clears a block given by start and size on the selected sheets; start row 2 with 3 rows
		// covers rows 2 to 4.
		boolean isNeedBack = getResetFlag();
		resetFlag(false);
		try {
			SheetView[] svs = getSelectSheets();
			Vector<CellRange> vct = new Vector<>();
			CellRange a = new CellRange(startRow, startCol, startRow
					+ Rows - 1, startCol + Columns - 1);
			vct.add(a);
			CompoundEdit ce = new CompoundEdit();
			CellRange[] cra = new CellRange[vct.size()];
			vct.toArray(cra);
			if (!clearRangeValue(svs, cra, ce, 4)) {
				return;
			}
			ce.end();
			EditUndoHelper.recordEdit(ce, this, "\u6e05\u9664\u5355\u5143\u683c\u5185\u5bb9");
			AutoShapeDefaults.clearClipboard();
		} finally {
			resetFlag(isNeedBack);
		}
	}

	/**
	 * 清除单元格内容
	 *
	 * @param sheet      操作的表
	 * @param rowS       开始行号
	 * @param colS       开始列号
	 * @param rowE       结束行号
	 * @param colE       结束列号
	 * @param ce         清除操作Edit
	 * @param importFlag 处理类型
	 */
	@Override
	public boolean clearRangeValue(SheetView sheet, int rowS, int colS,
								   int rowE, int colE, CompoundEdit ce, int importFlag) {
		SheetView[] svs = new SheetView[]{sheet};
		CellRange[] rs = new CellRange[]{new CellRange(
				rowS, colS, rowE, colE)};

		return clearRangeValue(svs, rs, ce, importFlag);
	}

	/**
	 * 清除单元格内容
	 *
	 * @param svs        操作数组
	 * @param sr         操作的矩形数组
	 * @param ce         清除操作Edit
	 * @param importFlag 处理类型
	 * @return 区域不可操作时为false
	 */
	public boolean clearRangeValue(SheetView[] svs, CellRange[] sr, CompoundEdit ce,
								   int importFlag) {
		// Same two-pass rule as clearRangeAll with operation 10: any locked sheet returns false
		// before changes, and hidden rows are skipped. Sheets are cleared from last to first.
		Edit ge, tempChange;
		Vector ranges;
		int len = svs.length;
		Vector<Object> unknowVct = new Vector<Object>();
		Vector<Vector> sheetR = new Vector<Vector>();
		boolean isLock;
		for (CellRange tr : sr) {
			unknowVct.add(tr);
		}
		for (int i = 0; i < len; i++) {
			ranges = new Vector();
			isLock = (canOperate(new SheetView[]{svs[i]}, sr, ranges, 10,
					importFlag) != null);
			//被锁定
			if (isLock) {
				return false;
			}

			CellRange[] visible = SheetRangeHelper.removeHiddenRows(svs[i], sr);
			for (CellRange cr2 : visible) {
				ranges.add(cr2);
			}
			sheetR.add(ranges);
		}
		ge = RangeEditChecker.createEdit(this, 0);
		if (ce != null) {
			importFlag |= 4;
			ce.addEdit(ge);
		}
		int i = svs.length;
		while (i-- > 0) {
			ranges = (Vector) sheetR.get(i);
			tempChange = svs[i].clearRangeValues(ranges, importFlag);
			if (ce != null) {
				ce.addEdit(tempChange);
			}
			CellRange[] cs = new CellRange[ranges.size()];
			ranges.toArray(cs);
			fireFunChanged(new SheetView[]{svs[i]}, cs,
					10, ce);
		}
		return true;
	}

	/**
	 * 撤消跟踪记录
	 */
	public void clearTrackSheet() {
		TrackChanges.resetTracking(this);
	}

	/**
	 * Drops ft sheets that no whole-table entry in the document still names. When there are no
	 * such ids at all, every ft sheet is disposed and the hash removed.
	 */
	public void clearUnsedFTSheet() {
		final int[] ids = TableUtils.getWholeTableSheets(parent);
		if (ids == null) {
			if (ftSheetVec != null) {
				Object[] objs = ftSheetVec.values();
				for (Object o : objs) {
					final SheetView sheet = (SheetView) o;
					if (sheet != null) {
						sheet.dispose();
					}
				}
				ftSheetVec.clear();
				ftSheetVec = null;
			}
		} else {
			Vector<SheetView> vec = getFTSheetVector();
			// Only a count mismatch triggers the scan, so equal counts keep every ft sheet.
			if (vec != null && ids.length != vec.size()) {
				for (int i = vec.size() - 1; i >= 0; i--) {
					SheetView sv = vec.get(i);
					int id = sv.getSheetIndex();
					boolean isFinded = true;
					for (int j = ids.length - 1; j >= 0; j--) {
						if (ids[j] == id) {
							isFinded = false;
							break;
						}
					}
					if (isFinded) {
						SheetView ftSheet = getSheet(id);
						if (ftSheet != null) {
							ftSheet.dispose();
						}
						ftSheetVec.remove(id);
					}
				}
			}
		}
	}

	/**
	 * 清除无用的属性
	 */
	@Override
	public void clearUnusedAttrs() {
		((StyleAttrCache) libSet).compact(this);
		if (isSSWorkBook()) {
			BorderCalc.setupLib(this);
		}
	}

	/**
	 * For a document that is not embedded, it drops the history sheet, saves views, clears pivot
	 * caches, refreshes references and removes unused ft sheets before and after attribute
	 * compaction, because compaction can leave more ft sheets unused. fireSave then runs in every
	 * case.
	 */
	@Override
	public void clearUnusedData() {
		if (!parent.isEmbedded()) {
			removeHistorySheet();
			saveViewModel();
			// 清除pivot的缓存
			if (isSSWorkBook()) {
				PivotCellUtils.removePivotData(this);
			}
			refreshAllReferData();
			// 删除未使用的FTSheet
			clearUnsedFTSheet();
			// 清除冗余的属性
			clearUnusedAttrs();
			// 清除属性后再次删除未使用的FTSheet
			clearUnsedFTSheet();
		}
		fireSave();
	}

	/**
	 * 清除责任者信息
	 */
	public void clearUserName() {
		TrackChanges.removeAuthors(this);
	}

	/**
	 * Copies srcSheet into this book as an ft sheet with the next free ft id and a name made from
	 * the sheet prefix and that id.
	 */
	public SheetView cloneFTSheet(SheetView srcSheet) {
		int index = getCtrlFTSheetID();
		SheetView sheet = (SheetView) srcSheet.copyTo(this, index);
		sheet.setName(DocumentTypeStrings.sheet.concat(String.valueOf(index)));
		if (ftSheetVec == null) {
			ftSheetVec = new IntHashtable2();
		}
		ftSheetVec.put(index, sheet);
		return sheet;
	}

	public int cloneRowObject(int pIndex, int qIndex) {
		if (pIndex == 0) {
			return setDoorsRowObject(pIndex, getDoorsRowObject(doorsSheet.lastUsedRow(), qIndex));
		}
		// For a sheet other than 0, the values of row qIndex are stored again as a new row and
		// that row's handle is returned; -1 means the sheet was not found.
		SheetView sheet = getSheet(pIndex);
		if (sheet != null) {
			return sheet.addRowObject(sheet.getRowData(qIndex)); // choice: the clone is row qIndex's values stored again under a new handle
		}
		return -1;
	}

	/**
	 * While recovering, a missing source adds an empty table sheet with sheetIndex; otherwise a
	 * fresh table id replaces sheetIndex.
	 */
	@Override
	public SheetView cloneTableSheet(SheetView srcSheet, int sheetIndex) {
		SheetView sheet;
		if (srcSheet == null && isRecovering()) {
			return addTableSheet(sheetIndex);
		}
		if (!isRecovering()) {
			sheetIndex = getCtrlEmbedSheetID();
		}
		sheet = (SheetView) srcSheet.copyTo(this,
				sheetIndex);
		sheet.setName(DocumentTypeStrings.sheet.concat(String.valueOf(sheetIndex)));
		if (tableSheetVec == null) {
			tableSheetVec = new Vector<>();
		}
		// 来自其他工作簿的表需重新绑定到本工作簿
		if (this != srcSheet.getWorkbook()) {
			((AutoShapeManager) sheet.getAttributes()).applyBookAttributes(this, true, sheet, getActiveViewID());
		}
		// Recalculation, chart copying and state reload run only when the document is not
		// embedded.
		tableSheetVec.add(sheet);
		if (!parent.isEmbedded()) {
			FormulaRecalc.recalcSheet(this, sheet);
			SheetRangeHelper.copyChartObjects(srcSheet, sheet);
			sheet.reloadState();
		}
		return sheet;
	}

	/**
	 * Waits on the monitor of the first entry in threadVec until the vector is empty; it returns
	 * only after other code removes those entries. Interruptions are swallowed.
	 */
	@Override
	public void close() {
		// 等待仍在使用本工作簿的线程结束
		while (threadVec.size() > 0) {
			Object obj = threadVec.get(0);
			try {
				synchronized (obj) {
					obj.wait();
				}
			} catch (Exception e) {
			}
		}

		SheetTransfer.refreshReferData(this, false);

		// For a spreadsheet book, undo edits of this book are discarded, dependency trees freed
		// and sheets closed, and the book leaves the book-name list. Shared services, charts and
		// shape defaults are released.
		if (isSSWorkBook()) {
			BookUndoManager gum = EditUndoHelper.getGlobalUndoManager();
			if (gum != null) {
				gum.discardAllEditsInCertainBook(getBookName());
			}
			disposeDependencyTree(sheetVec, true);
			disposeDependencyTree(tableSheetVec, true);

			emo.ss1.attr.ModelServices.flushServices();

			closeSheet(sheetVec);
			closeSheet(tableSheetVec);
			emo.ss.cellref.BookNameList.removeBookName(this);
			SheetTransfer.release(); // choice: this piece's RowSearch is SheetTransfer (its setRecalcType, detach, importSheets calls)
			FormulaRecalc.prepareRecalc(this);
			// 刷新图形
			emo.chart.attr.ChartDataUtil.refreshCharts(false);
			AutoShapeDefaults.release();
			MediaTypeDetector.onAttached(this);
		}

		emo.commonkit.CellCache.clearCaches();
	}

	@Override
	public void closeRecalculation(Vector<Workbook> wbVec) {
		FormulaRecalc.recalcBooks(wbVec);
	}

	@Override
	public void configColumn(Vector cols) {
		configColumn(cols, 5);
	}

	/**
	 * Applies column settings on each selected sheet; an undo step is recorded only when adapter
	 * has bit 4. The default adapter 5 has it.
	 */
	public void configColumn(Vector cols, int adapter) {
		boolean flag = getResetFlag();
		resetFlag(false);
		try {
			CompoundEdit edit = new CompoundEdit();
			int[] ids = getSelectSheetsIndex();
			for (int i = 0; i < ids.length; i++) {
				SheetView sheet = getSheetFromIndex(ids[i]);
				Edit ed = sheet.configColumn(cols, adapter);
				edit.addEdit(ed);
			}
			edit.end();
			if ((adapter & 4) != 0) {
				EditUndoHelper.recordEdit(edit, this, "设置列宽");
			}
		} finally {
			resetFlag(flag);
		}
	}

	@Override
	public void configRow(Vector rows) {
		configRow(rows, true);
	}

	/**
	 * Applies row settings on each selected sheet and records one undo step.
	 */
	public void configRow(Vector rows, boolean isManual) {
		boolean flag = getResetFlag();
		resetFlag(false);
		try {
			CompoundEdit edit = new CompoundEdit();
			int[] ids = getSelectSheetsIndex();
			for (int i = 0; i < ids.length; i++) {
				SheetView sheet = getSheetFromIndex(ids[i]);
				Edit ed = sheet.configRow(rows);
				edit.addEdit(ed);
			}
			edit.end();
			EditUndoHelper.recordEdit(edit, this, "设置行高");
		} finally {
			resetFlag(flag);
		}
	}

	public LinkData convertClip(String bookName, int oldSheetID, int sheetID, int r1, int c1, int type) {
		return AutoShapeDefaults.convertClip(bookName, oldSheetID, sheetID, r1, c1, type);
	}

	public RangeReference convertCopyRange(String bookName, int oldSheetID, int sheetID, int r1, int c1, int r2) {
		return AutoShapeDefaults.convertCopyRange(bookName, oldSheetID, sheetID, r1, c1, r2);
	}

	public void copyMoveSheets(SheetView sheet, Workbook wb, SheetView index, boolean isMove) {
		SheetTransfer.copyMoveSheets(this, sheet, wb, index, isMove);
	}

	public int[] copyMoveSheets(Vector sheets, Workbook wb, String name, int index, boolean isAfter) {
		return SheetTransfer.copyMoveSheets(this, sheets, wb, name, index, isAfter);
	}

	public void copySheet(int index) {
		copySheets(index);
	}

	/**
	 * Copies the selection before the sheet at beforeIndex, or at the end when it is -1, by
	 * passing that sheet's name as the anchor.
	 */
	public void copySheets(int beforeIndex) {
		SheetView sheet = null;
		String after = null;
		if (beforeIndex != -1) {
			sheet = getSheetFromIndex(beforeIndex);
			if (sheet != null) {
				after = sheet.getName();
			}
		}
		SheetTransfer.transferSheetByName(this, this, after);
	}

	/**
	 * Copies sheets into sheetVec at beforeIndex, going from last to first at the same position,
	 * so copies of [A, B] end up as A then B. B's copy gets id and A's gets id + 1; copyIdList
	 * holds (source id, new id) pairs. The returned sheet is the copy of sheets[0].
	 */
	public Object[] copySheets(int beforeIndex, SheetView[] sheets, int id, boolean isMultiSel) {
		boolean flag = false;
		if (beforeIndex == -1) {
			beforeIndex = sheetVec != null ? sheetVec.size() : 0;
		}
		SheetView copyAct = null;
		IntArrayList copyIdList = new IntArrayList();
		// Outside recovery the caller's id is replaced by the next free ordinary id.
		if (!isRecovering()) {
			id = getCtrlSheetID();
		}
		for (int i = sheets.length - 1; i >= 0; i--) {
			SheetView copySheet = sheets[i];
			copyIdList.add(copySheet.getSheetIndex());
			copyIdList.add(id);
			copyAct = (emo.ss1.SheetView) copySheet.copy(this, id);
			copyAct = renameSheet(copyAct);
			if (sheetVec == null) {
				sheetVec = new Vector<>();
			}
			sheetVec.add(beforeIndex, copyAct);
			id++;
			flag = true;
		}
		if (flag) {
			if (isMultiSel) {
				SheetTransfer.updateSelection(this);
			}
			SheetTransfer.refreshSheets(this, false, false);
		}
		fireEvents(2097152L);
		mustSave();
		return new Object[] { copyAct, copyIdList.toArray() };
	}

	/**
	 * Table-sheet counterpart of copySheets: copies get the next free table ids, are named from
	 * the sheet prefix and the id, and receive style id 10.
	 */
	public Object[] copyTableSheets(int beforeIndex, SheetView[] sheets, int id, boolean a3) {
		boolean flag = false;
		if (beforeIndex == -1) {
			beforeIndex = tableSheetVec != null ? tableSheetVec.size() : 0;
		}
		SheetView copyAct = null;
		IntArrayList copyIdList = new IntArrayList();
		if (!isRecovering()) {
			id = getCtrlEmbedSheetID();
		}
		for (int i = sheets.length - 1; i >= 0; i--) {
			SheetView sheet = sheets[i];
			copyIdList.add(sheet.getSheetIndex());
			copyIdList.add(id);
			copyAct = (emo.ss1.SheetView) sheet.copy(this, id);
			copyAct.setName(DocumentTypeStrings.sheet.concat(String.valueOf(id)));
			copyAct.setStyleId((byte) 10);
			if (tableSheetVec == null) {
				tableSheetVec = new Vector<SheetView>();
			}
			tableSheetVec.add(beforeIndex, copyAct);
			id++;
			flag = true;
		}
		if (flag) {
			if (a3) {
				SheetTransfer.updateSelection(this);
			}
			SheetTransfer.refreshSheets(this, false, false);
		}
		fireEvents(2097152L);
		mustSave();
		return new Object[] { copyAct, copyIdList.toArray() };
	}

	@Override
	public void dealLevelArray(SheetView sheet, boolean isInsert) {
		LevelArrayHandler.dealLevelArray(this, sheet, isInsert);
	}

	/**
	 * Deletes by id through deleteSheets(int[]); a null array does nothing.
	 */
	public void delSheets(SheetView[] sheets) {
		if (sheets == null) return;
		int length = sheets.length;
		int[] ids = new int[length];
		for (int i = 0; i < length; i++) {
			ids[i] = sheets[i].getSheetIndex();
		}
		deleteSheets(ids);
	}

	/**
	 * Deletes the ranges on the sheets and returns the edit, which is built only when clip has bit
	 * 4. The type is down times 2 plus right. Name, array-formula, object and chart updates are
	 * added around the sheet deletes, in an order that undo reverses.
	 */
	@Override
	public Edit deleteRange(SheetView[] selSheets, Vector<CellRange> selRanges, boolean isLC, boolean isCol, int clip) {
		if (selSheets == null || selRanges == null) {
			return null;
		}
		int type = (isLC ? 1 : 0) << 1 | (isCol ? 1 : 0);
		CompoundEdit edit = null;
		if ((clip & 4) != 0) {
			edit = new CompoundEdit();
		}
		boolean flag = getResetFlag();
		resetFlag(false);
		try {
			if ((clip & 0x4000000) == 0) {
				String.valueOf(isLC ? '1' : '0').concat(String.valueOf(isCol ? '1' : '0'));
			}
			// A single sheet with type 1 has its ranges adjusted first; ranges are then sorted and
			// merged for the direction.
			if (selSheets.length == 1 && type == 1) {
				selRanges = SheetRangeHelper.adjustRanges(selSheets[0], selRanges);
			}
			selRanges = SheetUtil.sortAndMergeRanges(selRanges, isLC, isCol);
			SheetRangeShifter rwShift = new SheetRangeShifter(this, selSheets, selRanges);
			RangeShiftOperation flt = new RangeShiftOperation(this, selSheets, selRanges);
			Edit arrayShift = flt.createSheetEdit(this);
			if (edit != null) edit.addEdit(arrayShift);
			// 数组公式处理
			int[] sheetIDs = getSheetID(selSheets);
			MultiSupportEdit multiEdit = new MultiSupportEdit(this, sheetIDs, selRanges, isLC, false, isCol, 0, flt);
			if (edit != null) edit.addEdit(multiEdit.getAddRemoveArraysDep());
			// 单元格删除
			if (isLC) {
				Edit undo = rwShift.buildInsertEdit(false, isCol);
				if (edit != null) edit.addEdit(undo);
			} else {
				Edit undo = rwShift.buildDeleteEdit(false, isCol);
				if (edit != null) edit.addEdit(undo);
			}
			if (isLC) {
				Edit undo = flt.createReverseShift(false, isCol);
				if (edit != null) edit.addEdit(undo);
			} else {
				Edit undo = flt.createUndoableShift(false, isCol);
				if (edit != null) edit.addEdit(undo);
			}
			for (int i = 0; i < selSheets.length; i++) {
				Edit undo = selSheets[i].deleteRange(selRanges, type, clip);
				if (edit != null) edit.addEdit(undo);
			}
			// Tables and array formulas are updated after the cells move, and objects are shifted
			// after that.
			multiEdit.changeTableAndArray();
			if (edit != null) edit.addEdit(multiEdit);
			Edit objectShift = flt.shiftRegions(isLC, false, isCol);
			if (edit != null) edit.addEdit(objectShift);
			// 图表
			ChartRangeUndo chartEdit = new ChartRangeUndo(getBookName(), getSheetID(selSheets), selRanges, isLC,
					false, isCol); // choice: ctor (name, ids, ranges, wholeSheet, shiftForward, shiftColumns), as the insert path at 6101
			if (edit != null) {
				edit.addEdit(chartEdit);
				edit.addEdit(arrayShift);
				edit.end();
			}
			flt.refreshBook(this);
			mustSave();
		} finally {
			resetFlag(flag);
		}
		return edit;
	}

	/**
	 * Deletes cells in the selection after a veto check and records one undo step; it stores {1,
	 * down, right} for repeat. With no selected sheets, the active sheet is used.
	 */
	@Override
	public void deleteRange(boolean down, boolean right) {
		RangeEditChecker.clearRecords(this);
		SheetView[] sels = getSelectSheets();
		if (SheetRangeHelper.isEmpty(sels)) {
			sels = new SheetView[] { getSheet() };
		}
		getSheetID(sels);
		Vector<CellRange> bRange = getSelectVector();
		if (sels == null || bRange == null) return;
		setECtrlY(this, new Object[] { 1, down, right });
		// Maps the direction to the canOperate type: (false, false) is 5, (false, true) is 3,
		// (true, false) is 9 and (true, true) is 7. For example down true and right false gives 2,
		// which becomes 9.
		int type = (down ? 1 : 0) << 1 | (right ? 1 : 0);
		CellRange[] ranges = new CellRange[bRange.size()];
		bRange.toArray(ranges);
		switch (type) {
		case 0:
			type = 5;
			break;
		case 1:
			type = 3;
			break;
		case 2:
			type = 9;
			break;
		case 3:
			type = 7;
			break;
		}
		if (canOperate(getSelectSheets(), ranges, type, 0) != null)
			return;
		String.valueOf(down ? '1' : '0').concat(String.valueOf(right ? '1' : '0'));
		Edit edit = deleteRange(sels, bRange, down, right, 4);
		if (edit == null)
			return;
		AutoShapeDefaults.clearClipboard();
		EditUndoHelper.recordEdit(edit, "删除单元格", getBookName(), getSheetID(sels), true, false);
	}

	/**
	 * Same veto mapping as deleteRange(boolean, boolean). It returns the unrecorded edit built
	 * with flag 260, which has bit 4, or null on a veto.
	 */
	public Edit deleteRange1(boolean down, boolean right, Vector<CellRange> ranges) {
		SheetView[] sels = getSelectSheets();
		if (sels == null || ranges == null) return null;
		int index;
		int type = (down ? 1 : 0) << 1 | (right ? 1 : 0);
		CellRange[] temp = new CellRange[ranges.size()];
		ranges.toArray(temp);
		switch (type) {
		case 0:
			index = 5;
			break;
		case 1:
			index = 3;
			break;
		case 2:
			index = 9;
			break;
		case 3:
			index = 7;
			break;
		default:
			index = type;
			break;
		}
		boolean state = canOperate(getSelectSheets(), temp, index, 0) != null;
		if (state) {
			return null;
		}
		AutoShapeDefaults.clearClipboard();
		return deleteRange(sels, ranges, down, right, 260);
	}

	/**
	 * Sorts and merges ranges for the direction and checks the same veto before calling
	 * deleteRange1, which checks again on the merged ranges.
	 */
	public Edit deleteRangeForSub(Vector<CellRange> ranges, boolean down, boolean right) {
		if (ranges == null)
			return null;
		int type = (down ? 1 : 0) << 1 | (right ? 1 : 0);
		ranges = SheetUtil.sortAndMergeRanges(ranges, down, right);
		RangeEditChecker.clearRecords(this);
		CellRange[] temp = new CellRange[ranges.size()];
		ranges.toArray(temp);
		int index;
		switch (type) {
		case 0:
			index = 5;
			break;
		case 1:
			index = 3;
			break;
		case 2:
			index = 9;
			break;
		case 3:
			index = 7;
			break;
		default:
			index = type;
			break;
		}
		boolean state = canOperate(getSelectSheets(), temp, index, 0) != null;
		if (state)
			return null;
		actSheet.getSheetIndex();
		return deleteRange1(down, right, ranges);
	}

	public Edit deleteRangeForSub(boolean down, boolean right) {
		return deleteRangeForSub(getSelectVector(), down, right);
	}

	/**
	 * Deletes sheets by id. Any sheet that cannot be deleted cancels the whole call. When every
	 * ordinary sheet is listed, the book is torn down through disposeSS and false is returned.
	 */
	@Override
	public boolean deleteSheets(int[] sheetIndex) {
		int length;
		if (sheetIndex == null || (length = sheetIndex.length) <= 0)
			return false;
		SheetView[] sheets = new SheetView[length];
		for (int i = 0; i < length; i++) {
			sheets[i] = getSheet(sheetIndex[i]);
			if (!sheets[i].canDelete()) {
				return false;
			}
		}
		if (sheetVec.size() == sheets.length) {
			RecalcEngine.rebuildBook(this, sheetVec);
			FormulaRecalc.removeBook(this);
			disposeSS();
			return false;
		}
		boolean state = getResetFlag();
		resetFlag(false);
		try {
			int currentActiveSheetIndex = deleteSheets(sheets);
			if (currentActiveSheetIndex == -1)
				return false;
			// The sheet after the deleted one becomes active. For example, deleting the last of
			// five sheets returns position 4, which is then past the four left, so position 3 is
			// used.
			if (currentActiveSheetIndex >= sheetVec.size()) {
				currentActiveSheetIndex--;
			}
			// A non-ordinary active view is replaced by view 0 so that an ordinary sheet can be
			// activated.
			if (CellTextUtil.getSpecialIdType(getActiveViewID()) != 0) {
				setActiveViewID(0);
			}
			setActiveSheet(getActiveViewID(), sheetVec.get(currentActiveSheetIndex));
			int sid = getActiveSheetID();
			// Views pointing at deleted ids are moved to the active sheet, or to the first
			// ordinary sheet when the active id is not ordinary.
			if (CellTextUtil.getSpecialIdType(sid) != 0) {
				sid = sheetVec.get(0).getSheetIndex();
			}
			changeBookViewSheetID(sheetIndex, sid);
			fireEvents(2097152L);
			EditUndoHelper.noOp();
			fireChangeSheet(4, getActiveViewID());
		} finally {
			resetFlag(state);
		}
		// The sheets are disposed after events are fired, so listeners still see live sheets.
		disposeSheet(sheets);
		return true;
	}

	/**
	 * Disposes listeners and sheets and drops references. Shared cell caches and formatters are
	 * cleared only when no other visible binder holds another workbook.
	 */
	@Override
	public void dispose() {
		fireDispose();
		super.dispose();
		boolean isSSWorkBook = isSSWorkBook();
		if (sheetVec != null) {
			CellTextUtil.disposeAll(sheetVec);
			sheetVec.removeAllElements();
			sheetVec = null;
		}
		if (ftSheetVec != null) {
			CellTextUtil.disposeAll(ftSheetVec);
			ftSheetVec.clear();
			ftSheetVec = null;
		}
		if (tableSheetVec != null) {
			CellTextUtil.disposeAll(tableSheetVec);
			tableSheetVec.removeAllElements();
			tableSheetVec = null;
		}
		actSheet = null;
		CellTextUtil.disposeAll(bookViewModel);
		bookViewModel = null;
		defAttr = null;
		standardAttr = null;
		linkManager = null;
		mainSave = null;
		if (doorsSheet != null) {
			doorsSheet.dispose();
			doorsSheet = null;
		}
		if (libSet != null) {
			((StyleAttrCache) libSet).dispose();
			libSet = null;
		}
		if (edm != null) {
			edm.release();
		}
		if (isSSWorkBook) {
			DataValidator.reset();
		}
		asm = null;
		parent = null;
		// 仅当没有其他工作簿打开时清除共享缓存
		boolean clearVec = true;
		Vector<DoorsDocument> documentVec = DocumentRegistry.getVisibleBinders();
		int size = documentVec == null ? -1 : documentVec.size() - 1;
		for (int i = size; i >= 0; i--) {
			DoorsDocument doors = documentVec.get(i);
			Workbook wb = doors == null ? null : doors.getWorkBook();
			if (wb != null && wb != this) {
				clearVec = false;
				break;
			}
		}
		if (clearVec) {
			emo.commonkit.CellCache.clearCaches(); // choice: shared cell caches are what is cleared when the last book closes
			FormatterFactory.reset();
		}
		SheetTransfer.reset();
		ctrlY = null;
		ctrlY_Obj = null;
		SheetLayoutUtil.disposeAll();
	}

	@Override
	public void disposeRowObject(int sheetID, int rowIndex) {
		DoorsRecord doors;
		if (sheetID == 0) {
			doors = doorsSheet;
		} else {
			SheetView sheet = getSheet(sheetID);
			if (sheet != null) {
				sheet.disposeRow(rowIndex);
				return;
			}
			doors = getDoorsSheet(sheetID);
		}
		doors.clearRow(rowIndex);
	}

	/**
	 * Only listeners that are BookListener receive book changes, each with the same info and edit.
	 */
	@Override
	public void fireBookChanged(SheetView[] sheets, int event, Object data, CompoundEdit edit) {
		if (funVec == null) return;
		Object obj;
		SheetInfo info = new SheetInfo();
		info.setItems(sheets);
		info.setIndex(event);
		info.setData(data);
		int size = funVec.size();
		for (int i = 0; i < size; i++) {
			obj = funVec.get(i);
			if (obj instanceof BookListener) {
				((BookListener) obj).bookChanged(info, edit);
			}
		}
	}

	/**
	 * Adds flags to the shared event and, for a view id other than -1, sets the view; they are
	 * fired at once only while resetFlag is true, or else later when resetFlag(true) runs.
	 */
	public void fireEvents(int viewId, long event) {
		if (viewId != -1) {
			this.event.setViewID(viewId);
		}
		this.event.addFlags(event);
		fireSSChanged();
	}

	@Override
	public void fireEvents(long event) {
		fireEvents(-1, event);
	}

	@Override
	public void fireFunChanged(SheetView[] sheets, CellRange[] ranges, int event, CompoundEdit edit) {
		fireFunChanged(sheets, ranges, null, event, false, edit);
	}

	public void fireFunChanged(SheetView[] sheets, CellRange[] ranges, int event, boolean isconf, CompoundEdit edit) {
		fireFunChanged(sheets, ranges, null, event, isconf, edit);
	}

	@Override
	public void fireFunChanged(SheetView[] sheets, CellRange[] ranges, Object data, int event, boolean isconf,
			CompoundEdit edit) {
		fireFunChanged(sheets, ranges, null, null, data, event, isconf, edit);
	}

	@Override
	public void fireFunChanged(SheetView[] sheets, CellRange[] ranges, SheetView[] newSheets, CellRange[] newRanges,
			int event, boolean isconf, CompoundEdit edit) {
		fireFunChanged(sheets, ranges, newSheets, newRanges, null, event, isconf, edit);
	}

	@Override
	public void fireFunChanged(SheetView[] sheets, CellRange[] ranges, SheetView[] newSheets, CellRange[] newRanges,
			Object data, int event, boolean isconf, CompoundEdit edit) {
		FunEvent e = new FunEvent();
		e.setSheets(sheets);
		e.setRanges(ranges);
		e.setNewSheets(newSheets);
		e.setNewRanges(newRanges);
		e.setData(data);
		e.setType(event);
		e.setConfig(isconf);
		fireFunChanged(sheets, e, edit);
	}

	/**
	 * While resetFlag is false, flags keep building up in event instead of being fired.
	 */
	@Override
	public void fireSSChanged() {
		if (!resetFlag) {
			return;
		}
		run();
	}

	@Override
	public int getActiveColumn() {
		return getSheet().getActiveColumn();
	}

	@Override
	public int getActiveRow() {
		return getSheet().getActiveRow();
	}

	/**
	 * -1 when the book has no active sheet.
	 */
	@Override
	public int getActiveSheetID() {
		SheetView sheet = getSheet();
		return sheet != null ? sheet.getSheetIndex() : -1;
	}

	@Override
	public int getActiveViewID() {
		return activeViewID;
	}

	@Override
	public Vector<Workbook> getAllDependBooks(Workbook acceptBook, boolean acceptEnd) {
		if (isSSWorkBook()) {
			return FormulaRecalc.collectDependentBooks(acceptBook, acceptEnd);
		} else {
			return null;
		}
	}

	/**
	 * Names of hidden ordinary sheets in tab order, counted first so the array is sized exactly.
	 */
	@Override
	public String[] getAllHideSheetName() {
		int len = sheetVec.size();
		int count = 0;
		for (int i = 0; i < len; i++) {
			if (sheetVec.get(i).isHidden()) {
				count++;
			}
		}
		String[] names = new String[count];
		int index = 0;
		for (int i = 0; i < len; i++) {
			if (sheetVec.get(i).isHidden()) {
				names[index] = sheetVec.get(i).getName();
				index++;
			}
		}
		return names;
	}

	@Override
	public String[] getAllSheetName() {
		int len = sheetVec.size();
		String[] names = new String[len];
		for (int i = 0; i < len; i++) {
			names[i] = sheetVec.get(i).getName();
		}
		return names;
	}

	/**
	 * Names of visible ordinary sheets in tab order.
	 */
	@Override
	public String[] getAllVisibleSheetName() {
		int len = sheetVec.size();
		int count = 0;
		for (int i = 0; i < len; i++) {
			if (!sheetVec.get(i).isHidden()) {
				count++;
			}
		}
		String[] names = new String[count];
		int index = 0;
		for (int i = 0; i < len; i++) {
			if (!sheetVec.get(i).isHidden()) {
				names[index] = sheetVec.get(i).getName();
				index++;
			}
		}
		return names;
	}

	/**
	 * Position of the active sheet, or -1.
	 */
	public int getAnchorIndex() {
		return getSheetIndex(getSheet());
	}

	public ChartElement getApplicationChart(int index) {
		SheetView sheet = getSheet(index);
		if (sheet != null) {
			return sheet.getChart();
		}
		return null;
	}

	/**
	 * Creates the style manager by reflection on first use and gives it the parent's attribute
	 * library.
	 */
	@Override
	public STAttrStyleManager getAttrStyleManager() {
		if (asm == null) {
			asm = (STAttrStyleManager) ReflectionHelper.createInstanceWithArgs(
					"emo.simpletext.model.STAttrStyleManager", new Object[] { null, Integer.valueOf(0) });
			asm.setLib(parent.getAttrLibrary());
		}
		return asm;
	}

    /**
     * 获取AuxBinderSheet
     *
     * @param sheetID 工作表ID
     */
    @Override
    public SheetView getAuxBinderSheet(int sheetID, DoorsRecord doorsSheet) {
        // Returns the sheet with this id, or creates one on doorsSheet and files it by its id
        // type; any other type is built but not filed.
        SheetView sheet = getSheet(sheetID);
        if (sheet == null) {
            byte doorsType = CellTextUtil.getSpecialIdType(sheetID);
            sheet = new emo.ss1.SheetView(this, sheetID, doorsSheet, doorsType);
            if (doorsType == 0) {
                if (sheetVec == null) {
                    sheetVec = new Vector<SheetView>();
                }
                sheetVec.add(sheet);
            } else if (doorsType == 20) {
                if (ftSheetVec == null) {
                    ftSheetVec = new IntHashtable2();
                }
                ftSheetVec.put(sheetID, sheet);
            } else if (doorsType == 10) {
                if (tableSheetVec == null) {
                    tableSheetVec = new Vector<SheetView>();
                }
                tableSheetVec.add(sheet);
            }
        }
        return sheet;
    }

    /**
     * 获取ID
     *
     * @return ID
     */
    @Override
    public int getBookAttrIndex() {
        return bookAttrIndex;
    }

    /**
     * 返回工作簿的ID
     *
     * @return int 工作簿ID
     */
    @Override
    public int getBookID() {
        return parent.getBookID();
    }

    /**
     * 返回工作簿的名称
     *
     * @return 工作簿名称
     */
    @Override
    public String getBookName() {
        return parent != null ? parent.getDocName() : null;
    }

    /**
     * <p>
     * 说明: 获取视图配置信息
     * </p>
     *
     * @param id 视图ID值，-1表示当前视图
     * @return ViewSettings 视图配置信息
     */
    public ViewSettings getBookViewModel(int id) {
        // -1 means the active view. Null slots are skipped, and null is returned when no view has
        // the id.
        if (id == -1) {
            id = activeViewID;
        }
        if (bookViewModel != null) {
            for (int i = 0, length = bookViewModel.length; i < length; i++) {
                if (bookViewModel[i] != null) {
                    if (bookViewModel[i].getEntryKey() == id) {
                        return bookViewModel[i];
                    }
                }
            }
        }
        return null;
    }

    /**
     * <p>
     * 说明: 获取视图配置信息
     * </p>
     *
     * @return ViewSettings[] 视图配置信息数组
     */
    @Override
    public ViewSettings[] getBookViewModel() {
        return bookViewModel;
    }

    /**
     * 获取视图配置信息
     *
     * @return ViewSettings[] 视图配置信息数组
     */
    public ViewSettings[] getBookViewModel(SheetView sheet) {
        // For sheet ids below 100000 the status check runs before the array is returned.
        if (bookViewModel != null && (sheet.getSheetIndex() < 100000)) {
            checkAllStatus();
        }
        return bookViewModel;
    }

    /**
     * <p>
     * 获取『sheet』中坐标为(row,col)的单元格支持的数字格式
     * </p>
     *
     * @param sid : sheet的id
     * @param row : 单元格的纵向坐标
     * @param col : 单元格的横向坐标
     * @return TextStyle : 对应到newview的单元格支持的数字格式
     */
    @Override
    public TextStyle getCellNumberFormat(int sid, int row, int col) {
        // Returns a new style holding only the number-frame fields of the cell's format, or null
        // when the cell has no frame.
        SheetView sheet = getSheet(sid);
        TextStyle source = null;
        TextStyle dest = null;
        if (sheet != null && (source = sheet.getNumberFormat(row, col)) != null && source.hasFrame) {
            dest = new TextStyle();
            dest.hasFrame = true;
            dest.frameType = source.frameType;
            dest.frameText = source.frameText;
        }
        return dest;
    }

    /**
     * <p>
     * 获取『sheet』中单元格(row,col)的内容
     * </p>
     *
     * @param sid : sheet的id
     * @param row : 单元格的纵向坐标
     * @param col : 单元格的横向坐标
     * @return Object : 该单元格对应的数据
     */
    @Override
    public Object getCellValue(int sid, int row, int col) {
        SheetView sheet = getSheet(sid);
        return (sheet != null) ? sheet.getCellValue(row, col) : null;
    }

    /**
     * 获取默认图表面板工作表名称
     *
     * @return String 默认图表面板工作表名称
     */
    @Override
    public String getChartSheetName() {
        // Shows the next chart name without reserving the number, because chartSheetID is not
        // updated here.
        return ChartWizardConstantsObj.STEP_FOUR[5] + getSheetNameID(chartSheetID)[0];
    }

    /**
     * 获得新建图表时sheet页名字重复时的编号方式
     *
     * @param sheetName 原始名字
     * @return String 根据已有sheet名字决定的新名字
     */
    @Override
    public String getChartSheetName(String sheetName) {
        // For a name ending in a non-digit, such as "Chart", the result is the name plus one more
        // than the highest number found after that name on a sheet: with "Chart3" present this
        // gives "Chart4", and with none it gives "Chart1". For a name ending in a digit, a sheet
        // with the same name gives a form with a parenthesised suffix, and otherwise the name
        // comes back unchanged.
        if (sheetName == null || sheetName.length() == 0) {
            return sheetName;
        }
        int x, y, size, j, digitPos;
        String temp, tempName;
        digitPos = getDigitPoint(sheetName);
        if (digitPos + 1 == sheetName.length()) {
            temp = null;
            tempName = sheetName;
        } else {
            tempName = sheetName.substring(0, digitPos);
            temp = sheetName.substring(digitPos);
        }
        size = sheetVec.size();
        j = 1;
        for (x = 0; x < size; x++) {
            String oldName = sheetVec.get(x).getName();
            if (temp == null) {
                y = getDigitPoint(oldName) + 1;
                if (y < oldName.length() && tempName.equals(oldName.substring(0, y))) {
                    try {
                        y = Integer.parseInt(oldName.substring(y));
                    } catch (NumberFormatException nfe) {
                        // 后缀不是数字时沿用位置值
                    }
                    if (y >= j) {
                        j = y + 1;
                    }
                }
            } else {
                if (sheetName.equals(oldName)) {
                    return sheetName + "(" + temp + ")";
                }
            }
        }
        if (temp == null) {
            return tempName + Integer.toString(j);
        }
        return sheetName;
    }

    /**
     * 得到最大列数
     *
     * @return 最大列数
     */
    @Override
    public int getColumnCount() {
        return 0x4000;
    }

    /**
     * 获取某一列的选择状态
     *
     * @param column 列
     * @return 某一列的选择状态
     */
    @Override
    public boolean getColumnSelectedFlag(DoorsRecord column) {
        return OutlineColumn.isColumnSelected(column);
    }

    /**
     * 获取修改了的单元格对应的串联信息
     * @param viewState 当前视图
     * @return 显示消息所需要的信息的集合
     */
    public Vector getConnectTrack(ViewState viewState) {
        return TrackChanges.findRelatedTracks(this, viewState);
    }

    /**
     * 获取CtrlEmbedSheetID
     *
     * @return CtrlEmbedSheetID
     */
    public int getCtrlEmbedSheetID() {
        // One more than the highest table sheet id, but never below 465537.
        Vector<SheetView> sheetVec = tableSheetVec;
        int count = sheetVec != null ? sheetVec.size() : 0;
        int i, id;
        for (i = count - 1, id = 465537; i >= 0; i--) {
            SheetView sheet = tableSheetVec.get(i);
            int sheetID = sheet.getSheetIndex();
            if (id <= sheetID) {
                id = sheetID + 1;
            }
        }
        return id;
    }

    /**
     * 获取CtrlFTSheetID
     *
     * @return ID
     */
    @Override
    public int getCtrlFTSheetID() {
        // One more than the highest ft sheet id, but never below 65537.
        int count;
        IntHashtable2 ftSheetVec2;
        ftSheetVec2 = ftSheetVec;
        count = ftSheetVec2 != null ? ftSheetVec2.size() : 0;
        if (count == 0) {
            return 65537;
        }
        int[] values = ftSheetVec2.keys();
        int id = 65537;
        for (count--; count >= 0; count--) {
            int ID = values[count];
            if (id <= ID) {
                id = ID + 1;
            }
        }
        return id;
    }

    /**
     * 获取CtrlSheetID
     *
     * @return ID
     */
    @Override
    public int getCtrlSheetID() {
        // One more than the highest ordinary sheet id, at least 1; for ids {1, 2, 5} it is 6.
        Vector<SheetView> sheetVec = this.sheetVec;
        int count = sheetVec != null ? sheetVec.size() : 0;
        int i, id;
        for (i = count - 1, id = 1; i >= 0; i--) {
            SheetView sheet = this.sheetVec.get(i);
            int sheetID = sheet.getSheetIndex();
            if (id <= sheetID) {
                id = sheetID + 1;
            }
        }
        return id;
    }

    /**
     * 获取默认属性
     *
     * @return 默认属性
     */
    @Override
    public TextStyle getDefAttr() {
        return defAttr;
    }

    /**
     * 获取默认的东亚字体
     */

    public com.android.a.a.k getDefaultAsiaFont() {
        return DefaultAttrs.defaultAsiaFont;
    }

    /**
     * 获取默认的东亚字体名称
     */
    public String getDefaultAsiaName() {
        return DefaultAttrs.defaultAsiaName;
    }

    /**
     * 获取默认列宽
     */
    @Override
    public int getDefaultColumnWidth() {
        return columnWidth;
    }

    /**
     * 获取默认的英文字体名称
     */

    public String getDefaultEnName() {
        return DefaultAttrs.defaultEnName;
    }

    /**
     * 获取默认字体
     */

    public com.android.a.a.k getDefaultFont() {
        return DefaultAttrs.defaultFont;
    }

    /**
     * 获取默认字体名称
     */
    public String getDefaultFontName() {
        return DefaultAttrs.defaultFontName;
    }

    /**
     * 获取默认字体大小
     */
    public float getDefaultFontSize() {
        return DefaultAttrs.defaultFontSize;
    }

    /**
     * 获取默认行高
     */
    @Override
    public int getDefaultRowHeight() {
        return rowHeight;
    }

    /**
     * 是否显示公式
     *
     * @return -1:有些显示公式，有些不显示公式 0：都显示公式 1：都不显示公式
     */
    @Override
    public int getDisplayFormulas() {
        // 1 when no selected sheet shows formulas and 0 when some do; -1 is returned as soon as a
        // sheet without them comes after one with them.
        int index[] = getSelectSheetsIndex();
        SheetView sheet;
        boolean haveYes = false;
        for (int i = 0; i < index.length; ++i) {
            sheet = getSheetFromIndex(index[i]);
            if (sheet != null && sheet.isDisplayFormulas(activeViewID)) { // 显示公式
                haveYes = true;
            } else {
                if (haveYes) {
                    return -1;
                }
            }
        }
        return haveYes ? 0 : 1;
    }

    /**
     * 是否显示零值
     *
     * @return -1:有些显示零值，有些则不显示 0：都显示零值 1：都不显示零值
     */
    @Override
    public int getDisplayZero() {
        // Same rule as getDisplayFormulas for zero values; no selection gives 1.
        SheetView[] sels = getSelectSheets();
        if (sels == null) {
            return 1;
        }
        boolean haveYes = false;
        for (int i = 0; i < sels.length; ++i) {
            if (sels[i] != null && sels[i].isDisplayZero(activeViewID)) { // 显示零值
                haveYes = true;
            } else {
                if (haveYes) {
                    return -1;
                }
            }
        }
        return haveYes ? 0 : 1;
    }

    /**
     * 获取Doors表格中该行的所有单元格对象
     *
     * @param sid 文档或子表ID
     * @param row 行号
     * @return 单元格对象
     */
    @Override
    public Object[] getDoorsRowObject(int sid, int row) {
        // For sheet 0 the row is copied cell by cell up to its length, and an empty row gives
        // null; other sheets return the record's own row.
        DoorsRecord sheet = getDoorsSheet(sid);
        if (sheet == null) {
            return null;
        }

        if (isValidUnit(sid, row)) {// 单元格使用二维方式访问
            int cols = sheet.rowLength(row);
            if (cols <= 0) {
                return null;
            }
            Object[] data = new Object[cols];
            for (int i = 0; i < cols; i++) {
                data[i] = sheet.getRaw(row, i);
            }
            return data;
        }
        return sheet.getRow(row);
    }

    /**
     * 获取Doors表格
     *
     * @param sid 文档或子表ID
     * @return Doors表格对象, null 为不存在
     */
    @Override
    public DoorsRecord getDoorsSheet(int sid) {
        // Sheet 0 is the main record, a known sheet uses its record, and other ids ask the parent.
        if (sid == 0) {
            return doorsSheet;
        }
        SheetView tSheetView = getSheet(sid);
        if (tSheetView != null) {
            return tSheetView.getDoors();
        }
        return parent.getSheetById(sid);
    }

    /**
     * 取的Doors表格
     *
     * @param sid 工作表
     * @return Doors表格对象, null 为不存在
     */
    @Override
    public DoorsRecord getDoorsSheet(SheetView sid) {
        return sid != null ? sid.getDoors() : null;
    }

    /**
     * 获取Doors文档的单元格
     *
     * @param sid  文档或子表ID, 0是主文档
     * @param row  行号
     * @param type 类型
     * @return 单元格对象
     */
    @Override
    public Object getDoorsUnit(int sid, int row, int type) {
        // Reads a unit from the main record, a sheet, or a record held only by the parent, and
        // null when none has it.
        if (sid == 0) {
            return doorsSheet.getRaw(row, type);
        }
        SheetView tSheetView = getSheet(sid);
        if (tSheetView != null) {
            return tSheetView.getDoorsUnit(row, type);
        }
        // 是子表
        DoorsRecord ts = getDoorsSheet(sid);
        if (ts != null) {
            return ts.getRaw(row, type);
        }
        return null;// 数据不存在
    }

    /**
     * 得到嵌入式表对象
     *
     * @param db  源工作簿
     * @param src 源对象
     * @param xs  缩放值
     * @return 内嵌表格对象
     */
    public SheetObject getEmbedTable(DoorsDocument db, ClipItem src, float xs) {
        return CellClipboard.createPasteTarget(db, src, xs);
    }

    /**
     * 获取错误检查管理对象
     *
     * @return 错误检查管理对象
     */
    @Override
    public CellChangeHandler getErrorCheckManager() {
        // Created on first use.
        if (errorManager == null) {
            errorManager = new emo.ss1.attr.EditChecker();
        }
        return errorManager;
    }

    /**
     * 获取外部数据管理对象
     *
     * @return 外部数据管理对象, 可能为null
     */
    @Override
    public ExternDataManager getExternDataManager() {
        return edm;
    }

    /**
     * 获取外部数据管理对象, 不存在时创建
     *
     * @return 外部数据管理对象
     */
    @Override
    public ExternDataManager getExternDataManagerFC() {
        // Unlike getExternDataManager, this creates the manager when it is missing.
        if (edm == null) {
            edm = new ExternalRefTable(this);
        }
        return edm;
    }

    /**
     * 获取中间层标识
     *
     * @return 中间层标识
     */
    @Override
    public int getFCFlag() {
        return fcFlag;
    }

    /**
     * 获取精灵式工作表向量
     *
     * @return 工作表向量, 没有时为null
     */
    @Override
    @SuppressWarnings("unchecked")
    public Vector<SheetView> getFTSheetVector() {
        // Builds a new vector from the hash values on each call, in the hash's own order; null
        // when there are no ft sheets.
        IntHashtable2 ftSheetVec2 = ftSheetVec;
        if (ftSheetVec2 != null) {
            Object[] values = ftSheetVec2.values();
            int count = values.length;
            Vector<SheetView> vec = new Vector<SheetView>(count);
            for (int i = 0; i < count; ++i) {
                vec.add(((SheetView) values[i]));
            }
            return vec;
        }
        return null;
    }

    /**
     * 获得网格的颜色
     *
     * @return 颜色 null 则表示需要查看更多设置
     */
    public com.android.a.a.g getGridlineColor() {
        // Returns g.a when a selected sheet without gridlines comes after one with them; otherwise
        // it returns the active sheet's gridline color.
        SheetView[] sels = getSelectSheets();
        int selLen = sels != null ? sels.length : 0;
        boolean found = false;
        for (int i = 0; i < selLen; ++i) {
            if (sels[i].isGridlineVisible(activeViewID)) {
                found = true;
            } else if (found) {
                return com.android.a.a.g.a;
            }
        }
        SheetView activeSheet = getSheet();
        return activeSheet != null ? activeSheet.getGridlineColor(activeViewID) : null;
    }

    /**
     * 获得网格线是否显示的标识
     *
     * @return -1:有些显示，有些不显示 0：都显示 1：都不显示
     */
    public int getGridlineFlag() {
        // Compares every selected sheet with the first: 0 when all show gridlines, 1 when none do,
        // -1 when they differ.
        SheetView[] sels = getSelectSheets();
        if (sels == null) {
            return 1; // 默认所有隐藏的工作表都不显示
        }
        boolean flag = sels[0] != null && sels[0].isGridlineVisible(activeViewID);
        for (int i = 1; i < sels.length; i++) {
            if (flag != sels[i].isGridlineVisible(activeViewID)) { // 有些显示，有些不显示
                return -1;
            }
        }
        return flag ? 0 : 1;
    }

    /**
     * 获取当前视图的水平滚动条标识
     *
     * @return 水平滚动条标识
     */
    @Override
    public boolean getHorizontalBarFlag() {
        return getHorizontalBarFlag(-1);
    }

    /**
     * 获得水平滚动条标识
     *
     * @param viewID 视图 viewID
     * @return 水平滚动条标识
     */
    @Override
    public boolean getHorizontalBarFlag(int viewID) {
        // Enabled when the view allows it, unless the active chart sheet has a chart that can be
        // edited; without a view or active sheet the result is true.
        ViewSettings vs = getBookViewModel(viewID);
        SheetView actSheet = getSheet();
        boolean b = true;
        if (vs != null && actSheet != null) {
            if (actSheet.isChartSheet()) {
                int id = actSheet.getSheetIndex();
                ChartElement ace = getIApplicationChart(id);
                if (ace != null) {
                    DoorsRecord sheet = actSheet.getOwner().getSheetById(actSheet.getSheetIndex());
                    b = !ace.canEdit(sheet);
                }
            }
            b = vs.isEnabled() && b;
        }
        return b;
    }

    /**
     * 获取图表对象
     *
     * @param id 工作表ID
     * @return 图表对象
     */
    @Override
    public ChartElement getIApplicationChart(int id) {
        return getApplicationChart(id);
    }

    /**
     * 最后一次的保存路径
     *
     * @return 保存路径
     */
    @Override
    public String getLastSavePath() {
        return lastSavePath;
    }

    @Override
    public LibSet getLibSet() {
        return (LibSet) libSet;
    }

    /**
     * 获取链接管理对象
     *
     * @return 链接管理对象
     */
    @Override
    public LinkFactory getLinkManager() {
        if (linkManager == null) {
            linkManager = new emo.ss.link.LinkFactory(this);
        }
        return linkManager;
    }

    /**
     * 获取自动保存对象
     *
     * @return 自动保存对象
     */
    @Override
    public DocumentSaver getMainSave() {
        return mainSave;
    }

    /**
     * <p>
     * 说明: 获得指定区域数组公式的类型
     * </p>
     *
     * @param r  行
     * @param c  列
     * @return int 数组公式的类型
     */
    public int getMultiCalculationType(int r, int c) {
        return RangeEditChecker.checkCellRange(this, r, c);
    }

    /**
     * 通过名称从Name表中获取名称对应的缓存信息
     *
     * @param actSheet 工作表
     * @param name     名称
     * @return 名称对应的缓存信息
     */
    @Override
    public ValueWrapper getNameFormula(SheetView actSheet, String name) {
        DefinedName sRange = null;

        NamedRangeManager nameTable = NamedRangeManager.getManager(this);
        if (nameTable != null) {
            sRange = nameTable.getRange(actSheet, name);
        }

        return sRange != null ? sRange.getHeader() : null;
    }

    /**
     * 获取已定义的名称列表
     *
     * @return String[] 已定义的名称列表
     */
    public String[] getNameList() {
        return NamedRangeManager.getNameList(this);
    }

    /**
     * 获取名字文件路径
     *
     * @return 名字文件路径
     */
    @Override
    public String getNamePath() {
        return parent.getFullPath();
    }

    /**
     * 通过名称从Name表中获取名称对应的缓存信息堆栈
     *
     * @param actSheet 工作表
     * @param name     名称
     * @return 名称对应的缓存信息堆栈
     */
    public byte[] getNameStack(SheetView actSheet, int row, int col, String name, byte flag) {
        DefinedName sRange = null;

        NamedRangeManager nameTable = NamedRangeManager.getManager(this);
        if (nameTable != null) {
            sRange = nameTable.getRange(actSheet, name);
        }

        return sRange != null ? sRange.getData() : null;
    }

    /**
     * 通过名称从Name表中获取名称对应的缓存信息堆栈
     *
     * @param actSheet 工作表
     * @param name     名称
     * @return 名称对应的缓存信息堆栈
     */
    @Override
    public byte[] getNameStack(SheetView actSheet, String name) {
        DefinedName sRange = null;

        NamedRangeManager nameTable = NamedRangeManager.getManager(this);
        if (nameTable != null) {
            sRange = nameTable.getRange(actSheet, name);
        }

        return sRange != null ? sRange.getData() : null;
    }

    /**
     * 获取对应的参数
     */
    @Override
    public DocumentStore getNamedRange(int pos, String str) {
        return NamedRangeManager.findNamedRange(this, pos, str);
    }

    /**
     * 获取已定义名称的向量
     *
     * @return 已定义名称的向量
     */
    @SuppressWarnings("unchecked")
    @Override
    public Vector<DocumentStore> getNamedVector() {
        NamedRangeManager nm = (NamedRangeManager) getFunction(3);
        return nm != null ? nm.getAllRanges() : null;
    }

    /**
     * 寻找或者添加参数
     */
    @Override
    public int getNamesIndex(String fileName, String categ, String num, String name) {
        // Creates the external manager if needed and returns the index of the reference, added
        // when it is new.
        if (edm == null) {
            edm = new ExternalRefTable(this);
        }

        return edm.addOrFindRef(fileName, categ, num, name);
    }

    /**
     * 获取文件名称
     *
     * @return 文件名称
     */
    @Override
    public String getOnlyName() {
        return parent.getBaseName();
    }

    /**
     * 返回父对象
     *
     * @return 父对象
     */
    @Override
    public DoorsDocument getParent() {
        return parent;
    }

    /**
     * 获取粘贴管理对象
     *
     * @return 粘贴管理对象
     */
    @Override
    public ChartController getPasteManager() {
        if (pasteManager == null) {
            pasteManager = new SheetFunctionHandler(this);
        }
        return pasteManager;
    }

    /**
     * 获取工作簿背景
     *
     * @return 工作簿背景
     */
    @Override
    public com.android.a.a.x getPicture() {
        SheetView actSheet = getSheet();
        return actSheet != null ? actSheet.getPictureImage() : null;
    }

    public Vector<PivotCache> getPivotData() {
        return pivotDataVector;
    }

    public NamedDoorsObject getPrintAreaAddress(SheetView actSheet) {
        return NamedRangeManager.getPrintAreaRange(this, actSheet);
    }

    public String getPrintAreaString(SheetView actSheet) {
        return NamedRangeManager.getPrintArea(this, actSheet);
    }

    public NamedDoorsObject getPrintColumnTitleAddress(SheetView actSheet) {
        return NamedRangeManager.getPrintTitleRowRange(this, actSheet);
    }

    public String getPrintColumnTitleString(SheetView actSheet) {
        return NamedRangeManager.getPrintTitleRows(this, actSheet);
    }

    public NamedDoorsObject getPrintRowTitleAddress(SheetView actSheet) {
        return NamedRangeManager.getPrintTitleColumnRange(this, actSheet);
    }

    public String getPrintRowTitleString(SheetView actSheet) {
        return NamedRangeManager.getPrintTitleColumns(this, actSheet);
    }

    public NamedDoorsObject getRangeAddress(String rangeStr) {
        return NamedRangeManager.resolveRange(this, rangeStr);
    }

    @Override
    public String getRangeName(int id) {
        return libSet != null ? ((StyleAttrCache) libSet).getName(id) : null;
    }

    /**
     * 返回实际使用的选择区域名在NameManager中的序号
     */
    @Override
    public int getRangeNameIndex(Workbook b, SheetView activeSheet, String name) {
        // Resolves name through the defined names of b (or this book) for the active sheet, then
        // returns the index of the resolved name in the style cache.
        DefinedName range = null;
        NamedRangeManager nameTable = NamedRangeManager.getManager(b != null ? b : this);
        if (nameTable != null) {
            range = nameTable.getRange(activeSheet, name);
        }

        name = range != null ? range.getName() : name;

        return ((StyleAttrCache) libSet).indexOfName(name);
    }

    /**
     * 返回实际使用的选择区域名在NameManager中的序号
     */
    @Override
    public int getRangeNameIndex(String name) {
        return getRangeNameIndex(this, null, name);
    }

    public Vector getRangeVectors(String rangeStr, boolean isCompress2R1C) {
        return ReferenceHelper.parseRanges(this, rangeStr, isCompress2R1C);
    }

    @Override
    public int getRecalcType() {
        // A stored value that is not an Integer is cleared, and 0 is returned.
        Object o = getDoorsUnit(0, 1, 7);
        if (o instanceof Integer) {
            return ((Integer) o).intValue();
        } else if (o != null) {
            setDoorsUnit(0, 1, 7, null);
        }
        return 0;
    }

    /**
     * 表函数，根据外部数据索引取得所对应的工作表的数据所占行数
     *
     * @param idx : 外部数据引用索引
     * @return int 行数, 没有外部数据时为-1
     */
    @Override
    public int getRefSheetMaxDataRow(int idx, int id) {
        if (edm == null) {
            return -1;
        }
        return edm.getRefSheetIndex(idx, id);
    }

    @Override
    public String[] getRefText(int pos) {
        String[] str = null;

        // Without external data, four empty strings are returned, so callers can index them.
        if (edm == null) {
            str = new String[]{"", "", "", ""};
        } else {
            str = edm.getRefNames(pos);
        }
        return str;
    }

    @Override
    public Object getReferData(int pos, int x, int y) {
        return getReferData(pos, -1, x, y);
    }

    public Object getReferData(int pos, int sheetPos, int x, int y) {

        // Without external data every external value reads as the reference error.
        if (edm == null) {
            return CellValueCalc.ERROR_REF;
        }
        return edm.getCachedValue(pos, sheetPos, x, y);
    }

    @Override
    public Object[][] getReferData(int pos, int sId, int eId, int sx, int sy) {
        if (edm == null) {
            return null;
        }
        return edm.getCellArray(pos, sId, eId, sx, sy);
    }

    /**
     * 获取外部引用
     */
    public CellIterator<Object> getReferIterator(int pos, int sId, int eId, int sx, int sy) {
        return getReferIterator(pos, -1, -1, sId, eId, sx, sy);
    }

    /**
     * 获取外部引用
     */
    public CellIterator<Object> getReferIterator(int pos, int sheetPos, int zbbPos, int sId, int eId, int sx, int sy) {
        if (edm == null) {
            return null;
        }
        return edm.createIterator(pos, sheetPos, zbbPos, sId, eId, sx, sy);
    }

    @Override
    public Object[] getReference(int pos) {
        return edm != null ? edm.getRefObjects(pos) : null;
    }

    @Override
    public boolean getRightToLeftForTable() {
        SheetView activeSheet = getSheet();
        return activeSheet != null ? activeSheet.isRightToLeft() : false;
    }

    /**
     * 获得行标题、列标题可见标识
     *
     * @return 行列表头是否显示的标识 -1:有些显示，有些不显示 0:都显示 1：都不显示
     */
    public int getRowColumnHeaderFlag() {
        // 0 when all selected sheets show headers and 1 when none do; -1 is returned as soon as a
        // sheet without them follows one with them.
        SheetView[] sels = getSelectSheets();
        if (sels == null) {
            return 1; // 默认所有隐藏的工作表都不显示
        }
        boolean flag = false;
        for (int i = 0; i < sels.length; ++i) {
            if (sels[i] != null && sels[i].isHeaderVisible()) {
                flag = true;
            } else if (flag) {
                return -1;
            }
        }
        return flag ? 0 : 1;
    }

    /**
     * 电子表格显示的总行数
     *
     * @return 最大行数
     */
    public int getRowCount() {
        return 0x100000;
    }

    /**
     * 获取某一行的选择状态
     *
     * @param row 行
     * @return 某一行的选择状态
     */
    @Override
    public boolean getRowSelectedFlag(DoorsRecord row) {
        return OutlineColumn.isRowSelected(row);
    }

    public String getSecondComment(ViewState viewState) {
        return TrackChanges.describeTrack(this, viewState);
    }

    /**
     * <p>
     * 说明:获取选中的sheet互换ID的数组
     * </p>
     *
     * @return int[] 选中的sheet互换ID的数组
     */
    @Override
    public int[] getSelectID() {
        return getSheetID(getSelectSheets());
    }

    /**
     * <p>
     * 说明: 获取选中sheet的ID，按sheet的位置排序
     * </p>
     *
     * @return 选中sheet的ID向量
     */
    @Override
    public Vector<Integer> getSelectSheetID() {
        // Ids of the selected sheets in position order. For example positions {3, 0, 2} are sorted
        // to {0, 2, 3} before each is mapped to its id.
        Vector<Integer> v = new Vector<Integer>();
        int index[] = getSelectSheetsIndex();
        int len = index.length;
        int temp[] = new int[len];

        for (int i = 0; i < len; i++) {
            temp[i] = index[i];
        }

        int i, j, k;
        for (i = 0; i < len; i++) {
            k = i + 1;
            for (j = k; j < len; j++) {
                if (temp[i] > temp[j]) {
                    k = temp[i];
                    temp[i] = temp[j];
                    temp[j] = k;
                }
            }
            v.add(ConstantPool.internInteger(getSheetID(temp[i])));
        }

        return v;
    }

    /**
     * <p>
     * 说明: 获取所有选中的sheet
     * </p>
     *
     * @return SheetView工作表数组
     */
    @Override
    public SheetView[] getSelectSheets() {
        // null if any selected position no longer resolves to a sheet, so callers must check for
        // null.
        int[] selIndex = getSelectSheetsIndex();

        int len = selIndex.length;
        SheetView[] allSel = new SheetView[len];
        for (int i = 0; i < len; i++) {
            allSel[i] = getSheetFromIndex(selIndex[i]);
            if (allSel[i] == null) {
                return null;
            }
        }
        return allSel;
    }

    /**
     * <p>
     * 说明: 获取选中的sheet个数以及所有sheet的位置存放在一个int的数组中
     * </p>
     *
     * @return int[] 选中的sheet索引的数组
     */
    @Override
    public int[] getSelectSheetsIndex() {
        return getSelectSheetsIndex(activeViewID);
    }

    /**
     * <p>
     * 说明: 获取指定视图选中的sheet个数以及所有sheet的位置存放在一个int的数组中
     * </p>
     *
     * @return int[] 选中的sheet索引的数组
     */
    @Override
    public int[] getSelectSheetsIndex(int id) {
        // Without a matching view the selection is {0}, the first position.
        ViewSettings vs = getBookViewModel(id);
        if (vs == null) {
            return new int[]{0};
        }
        return vs.getValues();
    }

    /**
     * <p>
     * 说明: 获取选中区域的范围
     * </p>
     *
     * @return 选中区域向量
     */
    @SuppressWarnings("unchecked")
    @Override
    public Vector<CellRange> getSelectVector() {
        SheetView actSheet = getSheet();
        return actSheet != null ? actSheet.getSelectVector() : null;
    }

    /**
     * 获取共享属性库
     *
     * @return sharedAttrLib
     */
    @Override
    public AttributeTable getSharedAttrLib() {
        return parent.getSharedAttrLib();
    }

    /**
     * 获取活动工作表
     */
    @Override
    public SheetView getSheet() {
        // Refreshes actSheet from the active view each call, falling back to the first ordinary
        // sheet.
        actSheet = getViewSheet(getActiveViewID());
        if (actSheet == null && sheetVec != null && sheetVec.size() > 0) {
            actSheet = sheetVec.get(0);
        }
        return actSheet;
    }		// 工作簿标记量，0x80 表示含有MS密码
	
	
	// 获取Sheet
	@Override
	public SheetView getSheet(int sheetID) {
		// Picks the container by id type: 10 table, 20 ft, 0 ordinary; other types give null.
		SheetView sheet = null;
		
		switch (CellTextUtil.getSpecialIdType(sheetID)) {
			case 10:
				sheet = getSheet(tableSheetVec, sheetID);
				break;
				
			case 20:
				if(ftSheetVec != null) {
					sheet = (SheetView) ftSheetVec.get(sheetID);
				}
				break;
				
			case 0:
				sheet = getSheet(sheetVec, sheetID);				
				break;
		}
		
		return sheet;
	}
	

	// get sheet with name 
	@Override
	public SheetView getSheet(String name) {
		return getSheet(sheetVec, name);
	}
	
	@Override
	public int getSheetCount() {
		return (sheetVec != null ? sheetVec.size() : 0);
	}
	

	// get sheet with index
	@Override
	public SheetView getSheetFromIndex(byte type, int sheetID) {
		switch (type) {
			case 0:
				return getSheetFromIndex(sheetVec, sheetID);
				
			case 10:
				return getSheetFromIndex(tableSheetVec, sheetID);
				
			default:
				return null;
		}
	}
	

	@Override
	public SheetView getSheetFromIndex(int sheetID) {
		// Reads index as a position in the container of the active sheet's type, so it is a table
		// position while a table sheet is active.
		SheetView sheet = getSheet();
		
		if(sheet != null) {
			byte type = CellTextUtil.getSpecialIdType(sheet.getSheetIndex());
			return getSheetFromIndex(type, sheetID);
		}
		
		return null;
	}

	
	
	@Override
	public int getSheetID(byte type , int index) {
		SheetView sheet = getSheetFromIndex(type, index);
	
		if(sheet != null) {
			return sheet.getSheetIndex();
		}
		
		return -1;
	}

	
	@Override
	public int getSheetID(int index) {
		// -1 without an active sheet; index is a position in the active sheet's container.
		SheetView sheet = getSheet();
		
		if(getSheet() == null) {
			return -1;
		}
		
		byte type = CellTextUtil.getSpecialIdType(sheet.getSheetIndex());

		return getSheetID(type, index);
	}
	
	
	// get SheetID with sheet name.
	@Override
	public int getSheetID(String sheetName) {
		// -100 when no ordinary sheet has the name.
		SheetView sheet = getSheet(sheetName);
		
		if(sheet == null){
			return -100;
		}
		
		return sheet.getSheetIndex();
	}
	
	
	public int[] getSheetID(SheetView[] sheets) {
		if (sheets == null) {
			return null;
		}
		
		int[] sheetIDs = new int[sheets.length];
	    
	    for (int i = 0; i < sheets.length; i++) {
	        sheetIDs[i] = sheets[i].getSheetIndex();
	    }
	    
	    return sheetIDs;
	}
	
	
	@Override
	public int[] getSheetIDArray() {
		int lengthi = sheetVec.size();
		int[] SheetID = new int[lengthi];
		
		for (int i = 0; i < lengthi; i++) {
			SheetView vector = sheetVec.get(i);
			SheetID[i] = vector.getSheetIndex();
		}
		
		return SheetID;
	}
	
	/**
	 * Ft ids give -1, since they have no position.
	 */
	@Override
	public int getSheetIndex(int id) {
		int index = -1;
		
		switch (CellTextUtil.getSpecialIdType(id)) {
			case 10:
				index = getSheetIndex(tableSheetVec, id);				
				break;
				
			case 0:
				index = getSheetIndex(sheetVec, id);				
				break;
		}
		
		return index;
	}
	
	@Override
	public int getSheetIndex(SheetView sheet) {
		if (sheet == null) {
			return -1;
		}
		
		int index = -1;
		
		// A sheet that is neither normal nor table gives -1.
		if (sheet.isNormalSheet()) {
			index = getSheetIndex(sheetVec, sheet);				
		} else if (sheet.isTableSheet()) {
			index = getSheetIndex(tableSheetVec, sheet);				
		}
		
		return index;
	}

	@Override
	public int getSheetIndex(String sheetName) {
		if (sheetName == null || sheetName.length() == 0) {
            return -1;
        }
		// Ordinary sheets only, matched with normalized names from the end.
		int i = sheetVec.size(); 
		while (i-- > 0) {
			if (CellTextUtil.equalsNormalized(sheetName, sheetVec.get(i).getName())) {
				return i;
			}
        }
		return -1;
	}
	
	/**
	 * 根据编号获得工作表名称
	 * 
	 * @param sheetId
	 *            工作表的编号
	 * @return 工作表名称,若没获取到则返回null
	 */
	@Override
	public String getSheetName(int sheetId) {
		SheetView sv = getSheet(sheetId);
		return  (sv != null ? sv.getName() : null);
	}
	
	@Override
	public boolean getSheetTabFlag() {
		if (bookViewModel == null) {
	        return true;
	    }
	    return getSheetTabFlag(activeViewID);
	}
	
	@Override
	public boolean getSheetTabFlag(int level) {
		ViewSettings s = getBookViewModel(level);
		return (s == null) ? true : s.isPrintable();
	}
	
	@Override
	public Vector<SheetView> getSheetVector() {
		return sheetVec;
	}
	
	/**
	 * Ids of the ordinary sheets between two sheet ids, inclusive, in position order whichever
	 * comes first. An id of 0 or less gives an empty array.
	 */
	public int[] getSheetsID(int start, int end) {
		if (start <= 0 || end <= 0) {
			return new int[0];
		}
		
		int s = getSheetIndex(start);
		int e = getSheetIndex(end);
		if (s > e) {
			int temp = s;
			s = e;
			e = temp;
		}
		int[] a = new int[e - s + 1];
		int c = 0;
		for (; s <= e; s++, c++) {
			a[c] = getSheetID(s);
		}
		return a;
		
	}
	
	
	@Override
	public ShapeStyle[] getSheetsProperty() {
		int s = sheetVec.size();
		ShapeStyle[] shapes = new ShapeStyle[s];
		
		for (int i = 0; i < s; i++) {
			SheetView sheet = sheetVec.get(i);
	        shapes[i] = new ShapeStyle(sheet.getSheetIndex(), sheet.getName());
            shapes[i].setVisible(sheet.isVisible());
            shapes[i].setVisible(sheet.isShown());
            shapes[i].setSelected(sheet.isSelected());
	    }
		
		return shapes;
	}
	
	
	@Override
	public SheetController getSsMainControl() {
		return MainApp.getInstance().getMainControl().getSsMainControl();
	}
	
	
	// 获取标准样式
	@Override
	public TextStyle getStandardAttribute() {
		if(standardAttr == null) {
			standardAttr = new TextStyle();
		}
		return standardAttr;
	}
	
	
	@Override
	public ValueWrapper getTableCellValue(Object value, Token[] words) {
		return SheetRangeUtil.createFormula(value, words);
	}
	
	@Override
	public SheetView getTableSheet(String name) {
		return getSheet(tableSheetVec, name);
	}
	
	@Override
	public Vector<SheetView> getTableSheetVector() {
		return tableSheetVec;
	}
	
	
	// 不兼容的属性
	@Override
	public int getUnCompatibleAttributeWithMSOffice(){
		// Bit 2 is set when the parent has format 0. For each sheet, the object list at (77, 1)
		// and its count at (78, 1) are read: an object of type 24 sets bit 1, and types 25 to 27
		// set 0x10.
		int result = 0;
		if(AppSettings.hasFormatFor(parent, 0)) result |= 2;
			int sheetSize = sheetVec.size();
			while(--sheetSize >= 0){
				SheetView sheet = sheetVec.elementAt(sheetSize);
				if (sheet == null) 
					continue;
				DoorsRecord record = sheet.getRecord();
				int[] array = (int[])AuxSheetUtil.getAttribute(record, 77, 1);
				if(array == null) continue;
				Integer integer = (Integer)AuxSheetUtil.getAttribute(record, 78, 1);
				int n = 0;
				if(integer != null) n = integer.intValue();
				for(int i = 0; i < n; i++) {
					EditableObject ao = (EditableObject)AuxSheetUtil.getAttribute(record, 49, array[i]);
					if(ao != null && ao.getType() == 24) {
						result |= 1;
					}else if(ao != null && (ao.getType() == 26
							|| ao.getType() == 25 || ao.getType() == 27)) {
						result |= 0x10;
					}
				}
			}
		return result;
	}

	
	@Override
	public boolean getVerticalBarFlag(){
		return getVerticalBarFlag(-1);
	}
	
	/**
	 * 返回是否显示垂直滚动条的标志
	 * @param level	显示的视图级别
	 * @return 是否显示垂直滚动条
	 */
	@Override
	public boolean getVerticalBarFlag(int level){
		// Visible when the view says so, unless the active sheet has a chart that can be edited.
		boolean scrolling = true;
		ViewSettings vs = getBookViewModel(level);
		SheetView sheet = getSheet();
		if (vs != null && sheet != null) {
			boolean ct = true; // 图表可编辑时不显示垂直滚动条
			if (sheet.hasChart()) {
				ChartElement chart = getIApplicationChart(sheet.getSheetIndex());
				if (chart != null) {
					ct = !chart.canEdit(sheet.getOwner().getSheetById(sheet.getSheetIndex()));
				}
			}		
			scrolling = vs.isVisible() && ct;
		}
		return scrolling;
	}
	
	public int getViewColumnWidth(SheetView sheet, int m, int n) {
		return (sheet != null ? sheet.getColumnWidth(m, n) : 0);
	}

	@Override
	public TextStyle getViewConditionalAttribtue(SheetView sheet, int m,
			int n, TextStyle attr) {
		// Condition styles with library index 1 or more are merged into attr. Otherwise modes 0
		// and 1 add a color-scale color. attr is created only when needed, so the result can be
		// null even when rules exist.
		Vector<RuleEntry> vRule = ConditionalFormatter.collectRules(sheet, m, n, 0);
		if(vRule != null){
			for(RuleEntry r : vRule) {
				ModelItem item = r.getData();
				int attrID = item.getIndex();
				if(attrID >= 1) {					
					if(attr == null) {
						attr = new TextStyle();
					}
					attr.merge(getLibSet().cellAt(attrID));
				} else {
					if(item.getMode() == 0 || item.getMode() == 1) {
						com.android.a.a.g c = ConditionalFormatter.getColorScaleColor(sheet, m, n, r);
						if (c != null) {
							if(attr == null) {
								attr = new TextStyle();
							}
							attr.setSharedAttr(this, c);
						}
					}
					
				}
			}
			return attr;
		}
		return null;
	}
	
	
	@Override
	public TextStyle getViewPaintAttribtue(SheetView sheet, int m, int n, TextStyle attr) {
		// Layers the book default, then the table style, then the cell's own style; a cell style
		// with tabs and without extraFlagF gets the table style laid over it again, masked.
		if(attr == null) {
			attr = new TextStyle();
		}
		
		attr.merge(defAttr);

        TextStyle sheetTS = libSet.cellAt(sheet.getCellIndex(m, n));
        TableFunction tf = (TableFunction) sheet.getOwner()
                .getFunction(10);
        TextStyle tfTS = null;
        if (tf != null) {
            tfTS = tf.findCellStyle(sheet, m, n);
        }

        if (tfTS != null) { // 优先级：表格式子---普通式子
            attr.merge(tfTS);
            if (sheetTS != null) {
                attr.merge(sheetTS);
                // 单元格样式带tab标记时，再叠加表格样式
                if (sheetTS.hasTabs && !sheetTS.extraFlagF) {
                    attr.mergeMasked(tfTS);
                }
            }
        } else {
            attr.merge(sheetTS);
        }
        return attr;
	}
	
	@Override
	public TextStyle getViewPaintAttribtue(SheetView sheet, int m, int n, boolean unmergerCondition) {
		// Without a table style, the library's own rowAt style object is used and isLibAttr is
		// set, so any condition merge below first clones it.
		TextStyle attr;
		boolean isLibAttr = false;

        TableFunction tf = (TableFunction) sheet.getOwner().getFunction(
                10);
        TextStyle tfTS = null;
        if (tf != null) {
            tfTS = tf.findCellStyle(sheet, m, n);
        }
        if (tfTS != null) {// 优先级：表格式子---普通式子
            attr = (TextStyle) defAttr.clone();
            attr.merge(tfTS);

            TextStyle sheetTS = libSet.cellAt(sheet.getCellIndex(m, n));
            if (sheetTS != null) {
                attr.merge(sheetTS);
                // 单元格样式带tab标记时，再叠加表格样式
                if (sheetTS.hasTabs && !sheetTS.extraFlagF) {
                    attr.mergeMasked(tfTS);
                }
            }
        } else {
            attr = libSet.rowAt(sheet.getCellIndex(m, n));
            isLibAttr = true;
        }

		Vector<RuleEntry> vRule = ConditionalFormatter.collectRules(sheet, m, n, 0);
		if(vRule != null){
			for(RuleEntry r : vRule) {
				ModelItem idx = r.getData();
				int attrID = idx.getIndex();
				if (attrID >= 1) {
					// 属性库中的样式是共享的，修改前先复制一份
					if (isLibAttr) {
						attr = (TextStyle) attr.clone();
					}
					/**
					 * 将条件格式的样式融入到attr中
					 */
					attr.merge(getLibSet().cellAt(attrID));
				} else {
                    if (idx.getMode() == 0 || idx.getMode() == 1) {//颜色标尺渐变,图标渐变
                        com.android.a.a.g c = ConditionalFormatter.getColorScaleColor(sheet, m, n, r);
                        if (c != null) {
    						if(isLibAttr) {
                                attr = (TextStyle) attr.clone();
                            }
    						attr.setSharedAttr(this, c);
    					}
                    }
				}
			}
		}
		return attr;
	}

	public int getViewRowHeight(SheetView sheet, int m, int n) {
		return (sheet != null ? sheet.getRowHeight(m, n) : 0);
	}

	
	@Override
	public SheetView getViewSheet(int level) {
		// The sheet a view shows is the one whose id is the view's level.
		ViewSettings vs = getBookViewModel(level);
		if(vs != null) {
			return getSheet(vs.getLevel());
		}
		return null;

	}
	
	
	@Override
	public boolean gotoHyperlinkRange(String code, Context context){
		ReferenceHelper refHelper = new ReferenceHelper(this);
		return refHelper.applyReference(code);
	}	

	
	public void gotoRange(String sheetName, int coverType, int index, int col, int row, int entityType){
		ReferenceHelper.locateAndSelect(sheetName, coverType, index, col, row, entityType);
	}
	
	
	@Override
	public boolean hasMSPassword(){
		// Bit 0x80, set by setMSPassword.
		return ((bookFlagMask & 0x80) != 0);
	}
	
	/**
	 * Matches the trimmed name without case. A match counts when its entry is not dirty or when it
	 * belongs to sheetId.
	 */
	public boolean hasNamedRange(int sheetId, String name){
		if(name == null) return false;
		if(nameVector == null || nameVector.size() == 0) return false;
		
		name = name.trim();
		int n = nameVector.size();
		while (n-- > 0) {
			DocumentStore d = nameVector.get(n);
			String s = d.getName();
			if (s.equalsIgnoreCase(name) && !d.isDirty()) {
				return true;
			}
			if (s.equalsIgnoreCase(name) && d.getCount() == sheetId) {
				return true;
			}
		}
		
		return false;
	}

	
	/**
	 * 是否存在项被保护过
	 */
	public boolean hasPassword() {
		if (sheetVec == null) {
			return false;
		}
		for (int i = sheetVec.size() - 1; i >= 0; i--) {
			if (sheetVec.get(i).isPasswordProtected()) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Slot 1 of unit (0, 1, 11) holds a positive value when the book structure has a password.
	 */
	public boolean hasProtectBookPassWord(){
		int[] lockPwd = (int[])getDoorsUnit(0, 1, 11);
		return lockPwd != null && lockPwd[1] > 0;
	}
	
	/**
	 * 隐藏历史修订表
	 */
	public void hideHistorySheet(){
		TrackChanges.clearHistorySheet(this);
	}
		
	
	/**
	 * html内容复制到表格中
	 */
	@Override
	public void htmlToSS(DoorsDocument presetDoc, ClipItem item) {
		CellClipboard.pasteToSheet(presetDoc, item);
	}
	
	
	// 导入Sheet
	@Override
	public int[] importBook(Vector<SheetView> sheetVector, Workbook book, int type) {
		return SheetTransfer.copySheetVector(this, sheetVector, book, type);
	}
	
	
	public boolean inPivotArea(int sheetID, int startRow, int startCol, int endRow) {
		return PivotCellUtils.hasPivotInSelection(this, sheetID, startRow, startCol, endRow);
	}
	
	
	/**
	 * Builds dependencies, recalculates for opening, and clears the fc flag for an fc-mode book.
	 */
	public void initAndOpenCalc() {
		buildDependencyTree();
		openCalc();
		if(isMS()) {
			setFCFlag(-1);
		}
	}
	
	@Override
	public void insertColumns(boolean entireRow, boolean shiftRight) {
		Vector<CellRange> tagVec = getSelectVector();
		insertRange(tagVec, entireRow, shiftRight, "插入列", false);
		setECtrlY(this, new Object[]{0, entireRow, shiftRight});
	}
	

	public Edit insertObjectInCell(SheetView sheet, SheetView dsheet, int cellType, int pasteType, EditableObject[] objs){
		return insertObjectInCell(sheet ,dsheet, cellType, pasteType, objs, 0);
	}
	
	public Edit insertObjectInCell(SheetView sheet, SheetView dsheet, int cellType, int pasteType, EditableObject[] objs, int flag){		
		return SheetEditor.moveCells(this, sheet, dsheet, cellType ,pasteType, objs, flag);
		
	}
	
	public Edit insertPicture(PivotModel doorsSheet, String path, SheetView sheet, int flag, int index, boolean entireRow, boolean shiftRight) {
		return SheetEditor.insertPicture3(doorsSheet, path, sheet, flag, index, entireRow, shiftRight);
	}
	
	
	
	/**
	 * Maps (entireRow, shiftRight) to the canOperate type: (false, false) is 4, (false, true) is
	 * 2, (true, false) is 8 and (true, true) is 6. It inserts with flag 4 and records under title
	 * when one is given; a veto returns null.
	 */
	public Edit insertRange(Vector<CellRange> cellRangeVector, boolean entireRow, boolean shiftRight, String title, boolean expectSubTotal){
		if(cellRangeVector == null) {
			return null;
		}
		
		CellRange[] cellRanges = new CellRange[cellRangeVector.size()];
		
		cellRangeVector.toArray(cellRanges);

		int dir = ((entireRow ? 1 : 0) << 1 | (shiftRight ? 1 : 0));
		
		if (dir == 0){
			dir = 4;
		} else if (dir == 1){
			dir = 2;
		} else if (dir == 2){
			dir = 8;
		} else if (dir == 3){
			dir = 6;
		}

		Object errorOperation = canOperate(getSelectSheets(), cellRanges, dir, 0);
		if (errorOperation != null) {
			return null;
		}
		
		String eventData = String.valueOf(entireRow ? '1' : '0');
		
		Edit edit = insertRange(getSelectSheets(), cellRangeVector, entireRow, shiftRight, expectSubTotal, 4);
	
		if( title != null ) {
			EditUndoHelper.recordEdit(edit, title, getBookName(), getSelectID(), true, false);
			AutoShapeDefaults.reset();
		}
		
		return edit;
		
		
	}
	
	
	@Override
	public Edit insertRange(SheetView[] sheets, Vector cellRangeVector, boolean entireRow, boolean shiftRight, boolean expectSubTotal) {
		return insertRange(sheets, cellRangeVector, entireRow, shiftRight, expectSubTotal, true);
	}

	@Override
	public Edit insertRange(SheetView[] sheets, Vector cellRangeVector, boolean entireRow, boolean shiftRight, boolean expectSubTotal, int insertMode) {
		return insertRange(sheets, cellRangeVector, entireRow, shiftRight, expectSubTotal, true, insertMode);
	}

	@Override
	public Edit insertRange(SheetView[] sheets, Vector cellRangeVector, boolean entireRow, boolean shiftRight, boolean expectSubTotal, boolean ignoreRef) {
		return insertRange(sheets, cellRangeVector, entireRow, shiftRight, expectSubTotal, ignoreRef, 4);
	}

	/**
	 * Inserts the ranges on the sheets and returns the edit, which is built only when insertMode
	 * has bit 4. The steps mirror deleteRange: sheet state, array formulas, names, per-sheet
	 * inserts, tables, object shifts and charts.
	 */
	public Edit insertRange(SheetView[] sheets, Vector cellRangeVector, 
			boolean entireRow, boolean shiftRight, boolean expectSubTotal, boolean ignoreRef, int insertMode){
		int dir = ((entireRow ? 1 : 0) << 1 | (shiftRight ? 1 : 0));
		CompoundEdit edit = null;
		
		if (sheets == null || cellRangeVector == null) {
			return null;
		}
		
		boolean flag = getResetFlag();
		resetFlag(false);
		try {
			Vector<CellRange> vCell = RangeSorter.sortAndMergeRanges(cellRangeVector, entireRow, shiftRight);
			SheetRangeShifter utility = new SheetRangeShifter(this, sheets, vCell);
			// 只有插入模式含有0x04时才记录撤销信息
			if((insertMode & 4) != 0) {
				edit = new CompoundEdit();
			}
			RangeShiftOperation moveUtil = new RangeShiftOperation(this, sheets, vCell);
			/**
			 * 处理的第一步
			 */
			Edit sheetEdit = moveUtil.createSheetEdit(this);
			if (edit != null) {
				edit.addEdit(sheetEdit);
			}

			MultiSupportEdit mulEdit = new MultiSupportEdit(
					this, getSelectID(), vCell, entireRow, true, shiftRight,0, moveUtil);
			if (edit != null) {
				edit.addEdit(mulEdit.getAddRemoveArraysDep());
			}
			Edit nameEdit;
			// Partial inserts use the delete-style builders with true, and whole rows or columns
			// use the insert-style builders.
			if (!entireRow) {
				nameEdit = utility.buildDeleteEdit(true, shiftRight);
				if (edit != null) {
					edit.addEdit(nameEdit);
				}
				nameEdit = moveUtil.createUndoableShift(true, shiftRight);
				if (edit != null) {
					edit.addEdit(nameEdit);
				}
				
			} else {
				nameEdit = utility.buildInsertEdit(true, shiftRight);
				if (edit != null) {
					edit.addEdit(nameEdit);
				}
				nameEdit = moveUtil.createReverseShift(true, shiftRight);
				if (edit != null) {
					edit.addEdit(nameEdit);
				}
			}
			int sheetSize = sheets.length;
			for (int i = 0; i < sheetSize; i++) {
				nameEdit = sheets[i].applyInsert(vCell, dir, expectSubTotal, ignoreRef, insertMode);
				if (edit != null) {
					edit.addEdit(nameEdit);
				}
			}
			mulEdit.changeTableAndArray();
			if (edit != null) {
				edit.addEdit(mulEdit);
			}
			nameEdit = moveUtil.shiftRegions(entireRow, true, shiftRight);
			if (edit != null) {
				edit.addEdit(nameEdit);
			}

			ChartRangeUndo chartUndo = new ChartRangeUndo(getBookName(),getSheetID(sheets), vCell, entireRow, true, shiftRight);
			if (edit != null) {
				edit.addEdit(chartUndo);
			}

			moveUtil.refreshBook(this);
			if (edit != null) {
				edit.addEdit(sheetEdit);
				edit.end();
			}
			mustSave();
			if((insertMode & 0x4000000)== 0){
				String eventData = String.valueOf(entireRow ? '1' :'0');
			}
		} finally {
			resetFlag(flag);
		}
		
		return edit;
	}	
	
	
	@Override
	public void insertRange(boolean entireRow, boolean shiftRight){
		Vector<CellRange> tagVec = getSelectVector();
		insertRange(tagVec, entireRow, shiftRight, "插入单元格", false);
		setECtrlY(this, new Object[]{0,entireRow, shiftRight});
	}

	
	/**
	 * Inserts for subtotals with no undo title, so nothing is recorded here.
	 */
	public void insertRangeForSubtotal(Vector cellRange, boolean entireRow, boolean shiftRight) {
		insertRange(cellRange, entireRow, shiftRight, null, true);
	}

	
	public void insertRangeForSubtotal(boolean entireRow, boolean shiftRight) {
		insertRange(getSelectVector(), entireRow, shiftRight, null, true);
	}
	
	
	public Edit insertRangeWithUndo(boolean entireRow, boolean shiftRight,
			Vector cellRangeVector) {
		return insertRange(getSelectSheets(), cellRangeVector, entireRow, shiftRight, false);
	}
	
	
	public Edit insertRangeWithUndo(boolean entireRow, boolean shiftRight,
			Vector cellRangeVector, boolean auto) {
		return insertRange(getSelectSheets(), cellRangeVector, entireRow, shiftRight, auto);
	}
	
	
	@Override
	public void insertRows(boolean entireRow, boolean shiftRight){
		Vector<CellRange> tagVec = getSelectVector();
		insertRange(tagVec, entireRow, shiftRight, "插入行", false);
		setECtrlY(this, new Object[]{0, entireRow, shiftRight});
	}
	
	
	@Override
	public boolean is1904DateSystem(){
		return AppSettings.isRecalcOnChange(parent);
	}
	
	
	@Override
	public boolean isAutoShapeHide(){
		return autoShapeHide;
	}
	
	
	@Override
	public boolean isBackground(){
		return parent.isBackgroundEnabled();
	}
	
	
	@Override
	public boolean isBookProtect(){
		return false;
	}
	
	
	public boolean isCanReview(ViewState state, int startRow, int endRow, int startCol, CellRange[] cellRanges){
		return TrackChanges.matchesFilter(this, state, startRow, endRow, startCol, cellRanges);
	}
	
	
	@Override
	public int isCellLockOrHidden(SheetView sheet, int firstRow, int lastRow,
			int firstCol, int lastCol) {
		return SheetRangeHelper.getCellSpanMode(sheet, firstRow, lastRow, firstCol, lastCol);
	}
	
	
	/**
	 * 是否按显示值设置精度
	 */
	@Override
	public boolean isCellPrecision() {
		return isCellPrecision;
	}

	/**
	 * True for charts, numbers, and values resolving to a formula error or a viewport, after
	 * unwrapping a ValueWrapper; setValueAt then fits the column.
	 */
	public boolean isChangedColumnWidth(Object value) {
		boolean flag = false;
		if (value instanceof ValueWrapper) {
			value = ((ValueWrapper) value).getValue();
		}
		if (value instanceof emo.chart.attr.ChartObject) {
			flag = true;
		} else if (value instanceof Number) {
			flag = true;
		} else if (value != null) {
			Object tmp = ValueHelper.resolveValue(value);
			flag = tmp instanceof FormulaCommonError || tmp instanceof SheetViewport;
		}
		return flag;
	}

	/**
	 * Frame types 1, 4 and 5 count as date or time; type 11 counts when its format text parses to
	 * type 4 or 5.
	 */
	@Override
	public boolean isDateTimeFormate(TextStyle fmt) {
		boolean result = false;
		if (fmt != null && fmt.hasFrame) {
			if (fmt.frameType == 1) {
				result = true;
			} else if (fmt.frameType == 4 || fmt.frameType == 5) {
				result = true;
			} else if (fmt.frameType == 11) {
				int t = NumberFormatParser.getFormatType(fmt.frameText);
				if (t == 4 || t == 5) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Bit 1 of the byte in unit (0, 2, 6).
	 */
	public boolean isExpandChars() {
		Object obj = getDoorsUnit(0, 2, 6);
		byte align = 0;
		if (obj instanceof Number)
			align = ((Number) obj).byteValue();
		return (align & 1) != 0;
	}

	public boolean isHistoryFlag() {
		return (bookFlagMask & 1) != 0;
	}

	/**
	 * Any fcFlag other than -1 counts.
	 */
	@Override
	public boolean isMS() {
		if (fcFlag != -1) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isMSMustSave() {
		return (bookFlagMask & 0x40) != 0;
	}

	@Override
	public boolean isMustSave() {
		return (bookFlagMask & 0x20) != 0;
	}

	public boolean isMustSaveTimingly() {
		return (bookFlagMask & 0x100) != 0;
	}

	@Override
	public boolean isNeedRecalc() {
		return (bookFlagMask & 4) != 0;
	}

	@Override
	public boolean isOwer() {
		return ((Document2) parent).modified;
	}

	/**
	 * 0 when all selected sheets are in page-break view and 1 when none are (or there is no
	 * selection); -1 is returned as soon as a sheet not in that view follows one that is.
	 */
	public int isPageBreak() {
		int result = 0;
		SheetView sheets[] = getSelectSheets();
		if (sheets != null) {
			boolean flag = false;
			for (int m = 0; m < sheets.length; m++) {
				if (sheets[m] != null && sheets[m].isPageBreakView()) {
					flag = true;
				} else if (flag) {
					return -1;
				}
			}
			result = flag ? 1 : 0;
		}
		return result ^ 1;
	}

	/**
	 * Slot 0 of unit (0, 1, 11) holds protection bits; MODE_ONE marks the structure and MODE_TWO
	 * the window.
	 */
	@Override
	public boolean isProtectBookStructure() {
		int keyArray[] = (int[]) getDoorsUnit(0, 1, 11);
		boolean flag = false;
		if (keyArray != null) {
			if ((keyArray[0] & ViewStates.MODE_ONE) != 0) {
				flag = true;
			}
		}
		return flag;
	}

	public boolean isProtectBookWindow() {
		int keyArray[] = (int[]) getDoorsUnit(0, 1, 11);
		boolean flag = false;
		if (keyArray != null) {
			if ((keyArray[0] & ViewStates.MODE_TWO) != 0) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * A modified parent, or no active sheet, counts as unprotected; otherwise any locked range of
	 * the selection on any selected sheet counts.
	 */
	public boolean isProtected() {
		if (((Document2) parent).modified || getSheet() == null) {
			return false;
		}
		Vector<CellRange> vSelect = getSelectVector();
		int size1 = vSelect != null ? vSelect.size() : 0;
		SheetView[] selectSheets = getSelectSheets();
		int count = selectSheets != null ? selectSheets.length : 0;
		for (int s = 0; s < count; s++) {
			for (int index = 0; index < size1; index++) {
				CellRange cr = vSelect.get(index);
				if (SheetRangeHelper.isRangeLocked(selectSheets[s], cr.getStartRow(), cr.getStartColumn(), cr.getEndRow(),
						cr.getEndColumn())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * width and height turn into inclusive ends: x 2 with width 3 covers 2 to 4.
	 */
	@Override
	public boolean isProtected(SheetView sheet, int x, int y, int width, int height) {
		if (sheet == null || ((Document2) parent).modified) {
			return false;
		}
		return SheetRangeHelper.isRangeLocked(sheet, x, y, x + width - 1, y + height - 1);
	}

	public boolean isProtected(SheetView sheet, int x, int y, int width, int height, boolean insert) {
		if (sheet == null || ((Document2) parent).modified) {
			return false;
		}
		return sheet.isProtected(x, y, x + width - 1, y + height - 1, insert);
	}

	/**
	 * A stored value that is not a Boolean is cleared and read as false.
	 */
	@Override
	public boolean isRCFlag() {
		Object obj = getDoorsUnit(0, 1, 6);
		if (obj instanceof Boolean) {
			return (Boolean) obj;
		} else if (obj != null) {
			setDoorsUnit(0, 1, 6, null);
			return false;
		}
		return false;
	}

	public boolean isRangeProtect() {
		return SheetRangeHelper.isRangeProtect(this);
	}

	@Override
	public boolean isRecovering() {
		return (parent != null ? parent.isRecovering() : false);
	}

	@Override
	public boolean isRefTo(Workbook fromBook, SheetView changedSheet) {
		boolean bRet = false;
		if (edm != null) {
			bRet = edm.containsSheet(fromBook, changedSheet);
		}
		return bRet;
	}

	public boolean isRefresh() {
		return (bookFlagMask & 2) != 0;
	}

	/**
	 * True while either sheetVec or tableSheetVec has a sheet.
	 */
	@Override
	public boolean isSSWorkBook() {
		if (sheetVec == null || sheetVec.size() <= 0) {
			if (tableSheetVec == null || tableSheetVec.size() <= 0) {
				return false;
			}
		}
		return true;
	}

	public boolean isSameName(String name) {
		return ((StyleAttrCache) libSet).containsName(name);
	}

	public boolean isScrap() {
		return (bookFlagMask & 8) != 0;
	}

	/**
	 * Tests whether a position is in the active view's selection.
	 */
	public boolean isSelected(int sheetIdx) {
		int selIdx[] = getSelectSheetsIndex();
		for (int m = 0; m < selIdx.length; m++) {
			if (sheetIdx == selIdx[m]) {
				return true;
			}
		}
		return false;
	}

	public boolean isSyllabelBreakLines() {
		Object obj = getDoorsUnit(0, 2, 6);
		byte align = 0;
		if (obj instanceof Number)
			align = ((Number) obj).byteValue();
		return (align & 2) != 0;
	}

	/**
	 * Text format means frame type 9, the break flag, or frame type 11 with format text "@".
	 */
	@Override
	public boolean isTextFormat(SheetView sheet, int row, int column) {
		boolean result = false;
		if (sheet != null) {
			TextStyle fmt = AttrOps.getLibAttr(libSet, sheet, row, column);
			if (fmt != null && (fmt.frameType == 9 || fmt.breakFlag
					|| fmt.frameType == 11 && fmt.frameText.equals("@"))) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean isTrackChangeFlag() {
		return SheetRangeHelper.isTrackChangeFlag(this);
	}

	/**
	 * True only when unit (1, 1) of record 600010 is Boolean true and EditUndoHelper.flagE is off.
	 */
	public boolean isTrackChanges() {
		Object change = getDoorsUnit(600010, 1, 1);
		return (change instanceof Boolean) && (Boolean) change && !EditUndoHelper.flagE;
	}

	public boolean judgeRangeCrossed() {
		return SheetRangeHelper.isRangeCrossed(getSelectVector());
	}

	/**
	 * Operation 27 has no case in canOperate, so only listeners and sheets can veto it; deletable
	 * ranges are then cleared as one undo step.
	 */
	@Override
	public boolean mergeAcross() {
		Vector<CellRange> rangeVector = getSelectVector();
		SheetView selectSheets[] = getSelectSheets();
		CellRange rangeArray[] = new CellRange[rangeVector.size()];
		rangeVector.toArray(rangeArray);
		Object errID = canOperate(selectSheets, rangeArray, true, 27, 0);
		if (errID != null) {
			return false;
		}
		if (!SheetRangeHelper.canDeleteRanges(this, rangeArray)) {
			return false;
		}
		CompoundEdit ce = new CompoundEdit();
		RangeMerger.clearRangeList(getSelectSheets(), rangeArray, ce, 4);
		ce.end();
		AutoShapeDefaults.refresh();
		EditUndoHelper.recordEdit(ce, this, "\u5408\u5e76\u5355\u5143\u683c");
		return true;
	}

	/**
	 * 合并单元格。
	 *
	 * @param ranges
	 *            包含要合并的单元格信息。
	 * @return 成功操作返回true。
	 */
	public boolean mergeCells(Vector<CellRange> ranges, boolean across) {
		SheetView selectSheets[] = getSelectSheets();
		return mergeCells(selectSheets, ranges, across);
	}

	/**
	 * 合并单元格。
	 *
	 * @param ranges
	 *            包含要合并的单元格信息。
	 * @return 成功操作返回true。
	 */
	@Override
	public boolean mergeCells(SheetView[] sheets, Vector<CellRange> ranges, boolean across) {

		// A pending paste is cancelled before merging, and the merge is recorded as one step; the
		// result is true in every case.
		boolean fireEventOldFlag = getResetFlag();
		resetFlag(false);
		try {
			if (pasteManager != null) {
				pasteManager.cancelPaste();
			}

			CompoundEdit ce = new CompoundEdit();
			mergeRanges(sheets, ranges, across, ce, 4);
			ce.end();
			EditUndoHelper.recordEdit(ce, this, "\u5408\u5e76\u5355\u5143\u683c");
			AutoShapeDefaults.refresh();
		} finally {
			resetFlag(fireEventOldFlag);
		}
		return true;
	}

	/**
	 * Merges each range on each sheet, going from the last sheet to the first, after a
	 * range-protection edit.
	 */
	public void mergeRanges(SheetView[] sheets, Vector<CellRange> ranges, boolean across, CompoundEdit ce, int type) {

		if (sheets == null) {
			return;
		}
		Edit se = RangeEditChecker.createEdit(this, 0);
		if (ce != null) {
			ce.addEdit(se);
		}
		int size = ranges.size();
		int sn = sheets.length;
		for (int m = sn - 1; m >= 0; m--) {
			for (int k = 0; k < size; k++) {
				CellRange cr = ranges.elementAt(k);
				int x = cr.getStartRow();
				int y = cr.getStartColumn();
				int sx = cr.getEndRow();
				int sy = cr.getEndColumn();
				Edit je = sheets[m].mergeRange(x, y, sx, sy, across, false, type);
				if (ce != null) {
					ce.addEdit(je);
				}
			}
		}
	}

	@Override
	public void modifyRowObject(int index, int rowIndex, Object data[]) {
		if (index == 0) {
			this.setDoorsRowArray(index, rowIndex, data);
		} else {
			SheetView sheetView = getSheet(index);
			if (sheetView != null) {
				sheetView.modifyRowObject(rowIndex, data);
			} else {
				getDoorsSheet(index).setRow(rowIndex, data);
			}
		}
	}

	/**
	 * Activates the sheet with id orgIndex, then moves the selection; the result is destIndex as
	 * one char followed by the moved positions.
	 */
	public String moveSheet(int orgIndex, int destIndex, int fromIndexs[]) {
		String orgStr = "" + (char) destIndex;
		SheetView sheet = getSheet(orgIndex);
		setActiveSheet(getActiveViewID(), sheet);
		orgStr += moveSheet(destIndex, fromIndexs);
		return orgStr;
	}

	/**
	 * Moves the sheets at fromIndexs to destIndex. For example, with A B C D E and positions {1,
	 * 3} moved to 4, two come before 4, so B and D are removed and inserted at 2, giving A C B D
	 * E. The result lists the moved positions as chars, from highest to lowest.
	 */
	@Override
	public String moveSheet(int destIndex, int fromIndexs[]) {
		Vector vec = new Vector();
		Arrays.sort(fromIndexs);
		int length = fromIndexs.length;
		int beforeCnt = 0;
		String fromIndexList = "";
		boolean allAfter = false;
		// Sheets are collected from the highest position down and inserted at the front, so vec
		// keeps their original order.
		while (--length >= 0) {
			int idx = fromIndexs[length];
			if (idx > destIndex) {
				allAfter = true;
			}
			fromIndexList += (char) idx;
			vec.add(0, getSheetFromIndex((byte) 0, idx));
			if (idx < destIndex) {
				beforeCnt++;
			}
		}
		Vector oldSheets = (Vector) sheetVec.clone();
		sheetVec.removeAll(vec);
		int index = destIndex - beforeCnt;
		if (index >= sheetVec.size()) {
			sheetVec.addAll(vec);
		} else {
			sheetVec.addAll(index, vec);
		}
		// allAfter tells the external update whether any moved sheet came after the destination.
		Object values[] = SheetTransfer.collectExternData(this, allAfter, true);
		SheetTransfer.flushExternData();
		FormulaDependency.recalcPairs(this, values);
		FormulaRecalc.recalcSheets(this, null, false);
		FormulaRecalc.sheetOperation(this);
		// Selections are shifted in mode 2 against the order before the move.
		SheetRangeHelper.updateViewSheetIndex(this, bookViewModel, oldSheets,
				getSheetIndex((SheetView) vec.get(0)), activeViewID, 2);
		fireEvents(2097152L);
		mustSave();
		AutoShapeDefaults.refreshSheets();
		return fromIndexList;
	}

	/**
	 * Refused when the book structure is protected. The active sheet id is passed as orgIndex,
	 * which moveSheet(int, int, int[]) resolves through getSheet(int).
	 */
	@Override
	public void moveSheet(int destIndex) {
		if (isProtectBookStructure()) {
			MessageDialog.showOnUiThread("w11414");
			return;
		}
		int orgIndex = getSheet().getSheetID();
		mustSave();
		if (mainSave != null) {
			moveSheet(orgIndex, destIndex, getSelectSheetsIndex());
		}
	}

	public void moveTrackObject(int sheetIndex, int fromRow, int fromCol, int toRow, int toCol, int type) {
		TrackChanges.moveTrackRanges(this, sheetIndex, fromRow, fromCol, toRow, toCol, type);
	}

	public void moveTrackObject(int sheetIndex, int fromRow, int fromCol, int toRow, int toCol, int type, int col1,
			int col2) {
		TrackChanges.adjustTrackRanges(this, sheetIndex, fromRow, fromCol, toRow, toCol, type, col1, col2);
	}

	/**
	 * Sets or clears bit 0x40 unless the counter blocks it or the parent cannot be modified.
	 */
	@Override
	public void msMustSave(boolean mustsave) {
		if (protectMustSave > 0)
			return;
		if (parent == null || !parent.canModify()) {
		} else {
			bookFlagMask = (short) (mustsave ? (bookFlagMask | 0x40)
					: (bookFlagMask & ~0x40));
		}
	}

	@Override
	public void mustSave() {
		mustSave(true);
	}

	/**
	 * Sets bits 0x20 and 0x100 and the MS bit. The parent is notified only on the change from
	 * unsaved-free to must-save, and is marked dirty each time.
	 */
	@Override
	public synchronized void mustSave(boolean must) {
		if (protectMustSave > 0)
			return;
		DoorsDocument pa = parent;
		if (pa == null || !pa.canModify()) {
			return;
		}

		short old = bookFlagMask;
		if (must) {
			bookFlagMask |= 0x20;
			bookFlagMask |= 0x100;
			msMustSave(true);
			if ((old & 0x20) == 0) {
				parent.notifyModified();
			}
			parent.setDirty(true);
		} else {
			bookFlagMask &= ~0x20;
			bookFlagMask &= ~0x100;
		}
	}

	/**
	 * Sets or clears only bit 0x100, under the same guards as mustSave.
	 */
	public void mustSaveTimingly(boolean must) {
		if (protectMustSave > 0)
			return;
		if (parent == null || !parent.canModify()) {
			return;
		}
		bookFlagMask = (short) (must ? (bookFlagMask | 0x100) : (bookFlagMask & ~0x100));
	}

	/**
	 * True when any ordinary or table sheet needs calculation.
	 */
	@Override
	public boolean needCalculation() {
		int m = sheetVec.size();
		while (--m >= 0) {
			SheetView sheet = sheetVec.elementAt(m);
			if (sheet != null && sheet.needCalculation()) {
				return true;
			}
		}
		if (tableSheetVec == null)
			return false;
		m = tableSheetVec.size();
		while (--m >= 0) {
			SheetView sheet = tableSheetVec.elementAt(m);
			if (sheet != null && sheet.needCalculation()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * fc-mode books recalculate for opening when the refresh bit is set and the whole book
	 * otherwise. Other books, from page index 3 on and not up to date, reset when the recalc type
	 * is 1, and otherwise open with refresh or do a minimal pass; older files open without
	 * refresh.
	 */
	public void openCalc() {
		if (isMS())
			if (isRefresh()) {
				FormulaRecalc.recalcOpen(this, true);
			} else
				FormulaRecalc.recalcBook(this);
		else {
			if (mainSave.getPageIndex() >= 3 && !mainSave.isUpToDate()) {
				int recalc = getRecalcType();
				if (recalc != 1) {
					if (isRefresh()) {
						FormulaRecalc.recalcOpen(this, false);
					} else if (recalc == 1) {
						FormulaRecalc.naturalRecalc(this);
					} else {
						FormulaRecalc.recalcMinimal(this);
					}
				} else {
					FormulaRecalc.reset(this);
				}
			} else
				FormulaRecalc.recalcOpen(this, false);
		}
	}

	@Override
	public void openChangeRC() {
		SheetTransfer.restoreBookState(this);
	}

	@Override
	public void openRefreshQuery(Workbook source, int type) {
	}

	/**
	 * 解析名称框对应的字符串。
	 * 
	 * @param description
	 *            String，单元格引用或名称。
	 */
	public void parseCellAddress(String description) {
		CellLocator.locate(this, description);
	}

	public void previewPicture(PivotModel pivotCache, DoorsDocument doors) {
		SheetEditor.updatePreviewImage(pivotCache, doors);
	}

	public void processConnectVector(Vector vector) {
		TrackChanges.clearTrackStyles(vector, this);
	}

	/**
	 * Replays the last stored action, if any, with its stored argument.
	 */
	public void processCtrlY() {
		if (ctrlY != null) {
			ctrlY.action(ctrlY_Obj);
		}
	}

	public void recalculate(Object obj, String type, int sheet, int x, int y, Object getCache) {
		FormulaRecalc.recalcExternal(obj, type, sheet, x, y, getCache);
	}

	@Override
	public void recalculateWholeBook(Workbook book) {
		FormulaRecalc.naturalRecalc(book);
	}

	public void recalculateWholeSheet(Workbook book) {
		FormulaRecalc.recalcSelection(book);
	}

	@Override
	public void recoverData() {
		/* 恢复数据 */
		recoverData(false);
	}

	/**
	 * With ignorePwd, a sheet holding row 212 triggers a question. Answer 0 clears that row and
	 * continues, and any other answer returns false before recovery starts. The three recovery
	 * stages and the save hooks then run in order.
	 */
	@Override
	public boolean recoverData(boolean ignorePwd) {
		/* 恢复数据 */
		if (ignorePwd) {
			int size = sheetVec != null ? sheetVec.size() : 0;
			for (int i = 0; i < size; i++) {
				SheetView sh = sheetVec.get(i);
				if (sh.getRowObject(212) != null) {
					int result = MessageDialog.showOnUiThread("q51400", getOnlyName(), "");
					if (result == 0) {
						setDoorsRowArray(sh.getSheetID(), 212, null);
						break;
					} else {
						return false;
					}
				}
			}
		}
		recoverBookData();
		recoverOthersData();
		recoverSSData();
		fireSave();
		return true;
	}

	/**
	 * Runs once (bit 4) and needs book data first; ft and table sheets recover without an
	 * adjuster.
	 */
	public void recoverOthersData() {
		if ((initOpenFlag & 4) != 0) {
			return;
		}
		recoverBookData();
		sheetRecoverData(getFTSheetVector());
		sheetRecoverData(tableSheetVec);
		initOpenFlag |= 4;
	}

	@Override
	public void recoverSSData() {
		recoverSSData(null);
	}

	/**
	 * Runs once (bit 2); a book without ordinary sheets, or one already recovered, only runs
	 * ptgTabSheet. Listeners get event 35, then a foreground book fires event 33554432, turns
	 * events on, and unless opening was cancelled restores book state and clears the save flag.
	 */
	@Override
	public void recoverSSData(DataAdjuster adjuster) {
		if (sheetVec == null || sheetVec.size() == 0 || (initOpenFlag & 2) != 0) {
			ptgTabSheet();
			return;
		}
		recoverBookData();
		sheetRecoverData(sheetVec, adjuster);
		registerSheetNameID(sheetVec);
		initOpen();

		if (edm != null) {
			edm.setDirty(false);
		}

		SheetView sheets[] = new SheetView[sheetVec.size()];
		sheetVec.toArray(sheets);
		fireFunChanged(sheets, null, 35, null);

		initOpenFlag |= 2;
		if (isBackground())
			return;
		fireEvents(33554432L);
		resetFlag(true);

		if (parent == null) {
			return;
		}

		if (!cancelOpen) {
			initOpen1();
			if (isMS()) {
				setFCFlag(-1);
			}
			mustSave(false);
		}
	}

	/**
	 * Restores book data and external data only, without the sheets.
	 */
	@Override
	public void recoverViewData() {
		recoverBookData();
		initExternData();
	}

	@Override
	public void refershReferData(Workbook source, boolean all) {
		if (this.edm != null) {
			edm.refreshIfChanged(source, all);
		}
	}

	/**
	 * Refreshes external references and notifies their listeners; without external data it does
	 * nothing.
	 */
	public void refreshAllReferData() {
		if (this.edm != null) {
			this.edm.refreshRefs();
			this.edm.fireChanged();
		}
	}

	/**
	 * Registers only when external data exists.
	 */
	public void registArea(int sheet, int sr, int sc, int er, int ec) {
		if (this.edm != null) {
			registReferData(sheet, sr, sc, er, ec); // choice: the table registers an area as registReferData does
		}
	}

	@Override
	public int registReferData(Workbook source, int sheetIdx) {
		int id = 0;
		if (this.edm == null) {
			this.edm = new ExternalRefTable(this);
		}
		id = edm.addRefFrom((ExternalRefTable) source.getExternDataManager(), sheetIdx);
		return id;
	}

	/**
	 * fc-mode books update the stored cell range and others add it; nothing happens without
	 * external data.
	 */
	@Override
	public void registReferData(int whichsheet, int sr, int sc, int er, int ec) {
		if (this.edm != null)
			if (isMS()) {
				edm.updateCellRange(whichsheet, sr, sc, er, ec);
			} else {
				edm.addCellRange(whichsheet, sr, sc, er, ec);
			}
	}

	/**
	 * Compares a half-width, lowercased name with the lowercased chart prefix. A numeric suffix
	 * after it files the number in the chart list; otherwise the name is checked against the
	 * spreadsheet prefix list.
	 */
	@Override
	public void registerSheetNameID(SheetView sheet) {
		boolean isChartSheet = false;
		String sheetName = sheet.getName();

		if (sheetName == null) {
			return;
		}

		sheetName = CellTextUtil.toHalfWidthString(sheetName).toLowerCase();
		if (sheetName.startsWith(ChartWizardConstantsObj.STEP_FOUR[5].toLowerCase())) {
			try {
				Object number = ConstantPool.parseInteger(sheetName
						.substring(ChartWizardConstantsObj.STEP_FOUR[5].length()));
				if (number != null) {
					isChartSheet = true;
				}
			} catch (Exception e) {
			}
		}
		if (isChartSheet) {
			chartSheetID = registerSheetNameID(ChartWizardConstantsObj.STEP_FOUR[5].toLowerCase(), sheetName, chartSheetID);
		} else {
			spreadSheetID = registerSheetNameID(DocumentTypeStrings.ALT_FORMAT_FORTIETH.toLowerCase(), sheetName,
					spreadSheetID);
		}
	}

	/**
	 * Refused when the cell is protected for insertion. Otherwise the cell object is removed, the
	 * cell recalculated and the sheet fires event 16777218.
	 */
	public boolean removeApplication(SheetView sheet, int x, int y) {
		if (isProtected(sheet, x, y, x, y, true)) {
			return false;
		} else {
			SheetRangeHelper.removeCellObject(this, sheet, x, y, sheet.getCellValue(x, y), 1);
			FormulaRecalc.recalcSheetRange(this, sheet, x, y, x, y);
			sheet.fireEvent(16777218L);
		}
		return true;
	}

	/**
	 * Removes a view, disposes its row in the main record and drops it from every ordinary sheet;
	 * an unknown id does nothing.
	 */
	@Override
	public void removeBookViewModel(int sheetViewID) {
		if (bookViewModel == null)
			return;
		int length = bookViewModel.length;
		if (length == 0)
			return;
		for (int i = 0; i < length; i++) {
			if (bookViewModel[i].getEntryKey() == sheetViewID) {
				disposeRowObject(0, bookViewModel[i].getRow());
				ViewSettings[] old = new ViewSettings[length - 1];
				System.arraycopy(bookViewModel, 0, old, 0, i);
				System.arraycopy(bookViewModel, i + 1, old, i, length - i - 1);
				bookViewModel = old;
				if (sheetVec != null) {
					int m = sheetVec.size();
					while (--m >= 0) {
						sheetVec.get(m).removeViewModel(sheetViewID);
					}
				}
				return;
			}
		}
	}
    /**
     * Deletes the sheet named as history, if the history flag is set. The anchor is kept on the
     * sheet it was on, shifting left when the deleted sheet was before it, and reset to 0 when the
     * history sheet itself was the anchor; views are moved off the deleted id.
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
                    if (i == tmpIndex) {
                        tmpIndex = 0;
                    } else {
                        tmpIndex = i < tmpIndex ? (tmpIndex - 1) : tmpIndex;
                    }
                    setAnchorSheet(getActiveViewID(), tmpIndex);

                    changeBookViewSheetID(new int[]{tmpSheet.getIndex()}, getActiveSheetID());
                    setSelectSheetsIndex(new int[]{tmpIndex});
                } else {
                    changeBookViewSheetID(new int[]{tmpSheet.getIndex()}, sheetVec.get(0).getIndex());
                }


                fireChangeSheet(4, getActiveViewID());
                tmpSheet.dispose();
                setHistoryFlag(false);
                break;
            }
        }
    }
    public void removeSheet(int sheet_index) {
        removeSheet(sheet_index, true);
    }
    /**
     * Removes an ft or table sheet by id; ordinary ids are ignored here.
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
                // With viewIDChange, closing the view that lastTimeActiveViewID names activates
                // the last view left, or view 0 when none is left; otherwise lastTimeActiveViewID
                // becomes active.
                if (viewIDChange) {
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
    /**
     * Deletes the ids; the flags argument is not read.
     */
    @Override
    public boolean removeSheet(int flags, int[] ids) {
        if (!deleteSheets(ids)) {
            return false;
        }
        return true;
    }
    /**
     * Refuses when all sheets or all visible sheets are selected, asks for confirmation, then
     * deletes the given ids, or the selected ones when SheetArray is null.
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

    /**
     * Gives model a name unique in the document, registers its number and returns model.
     */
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
     * Reloads style, names, views and per-sheet properties from the stored data, then restores
     * book state and recalculates for opening; external data is initialized only when missing.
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
    /**
     * Setting true flushes any gathered events at once through fireSSChanged.
     */
    @Override
    public void resetFlag(boolean f) {
        resetFlag = f;
        fireSSChanged();
    }
    public void resetIElementAttr(Paragraph[] pars, Document2 macro, ContentHolder move) {
        CellClipboard.restoreAttrLinks(pars, macro, move);
    }
    /**
     * Zeroes the counter, and on a protected parent clears save bits by saveFlag: bit 1 clears
     * 0x120, else bit 4 clears 0x100; bit 0x10 also clears 0x40.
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
    /**
     * Each line holds the sheet id as its first char followed by the new name; a line with id 3
     * and text "Data" renames sheet 3 to "Data". Parsing stops at an empty line or when no newline
     * is left.
     */
    public void resetSheetName(Object xml) {
        if (xml instanceof String) {
            String str = (String) xml;
            if (str.length() > 0) {
                int index;
                // each line holds the sheet id as its first char, then the name
                while (str.length() > 0) {
                    index = str.indexOf("\n");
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
     * Processes pending sheet events, then fires the book event once. Flags 0x10 or 0x20 clear the
     * chart cache first, and the event is reset after firing.
     */
    @Override
    public void run() {
        processEvetns();
        long flag = event.getFlags();
        if (flag == 0) {
            return;
        }

        if ((0x10L & flag) != 0L || (flag & 0x20L) != 0L) {
            SheetTransfer.clearChartCache();
        }
        SheetTransfer.reset();
        fireTableChanged(event);
        event.reset();
    }
    /**
     * View rows are saved only while the parent is not editing; save hooks run either way.
     */
    @Override
    public void saveData() {
        if (!parent.isEditing()) {
            saveViewModel();
        }
        fireSave();
    }
    /**
     * Activates a sheet by id. On a change, the old sheet gets active state 2 and the new one 1.
     */
    @Override
    public void setActiveSheet(int index) {
        SheetView oldSheet = actSheet;
        SheetView s = getSheet(index);
        if (!setActiveSheet(getActiveViewID(), s)) {
            return;
        }
        if (oldSheet != actSheet) {
            oldSheet.setActiveState(2);
            actSheet.setActiveState(1);
        }
    }
    /**
     * Keeps the previous id in lastTimeActiveViewID, stores the new one in unit (0, 1, 8) and
     * moves actSheet to that view's level sheet.
     */
    @Override
    public void setActiveViewID(int id) {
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
    /**
     * An index out of range picks, from the end, the first sheet whose isSelectable() is false, or
     * the first sheet when there is none; the result is then activated in the view.
     */
    @Override
    public void setAnchorSheet(int viewID, int index) {
        SheetView sheet;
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
    /**
     * Stores the new default style and its index. When it affects display or breaking, the cell
     * cache is cleared, default sizes recomputed and every row of each sheet (0 to 1048575)
     * redone, with edits joining e when one is given.
     */
    @Override
    public void setBookAttr(TextStyle a, CompoundEdit e) {
        defAttr = a;
        this.bookAttrIndex = libSet.indexOf(defAttr);
        setDoorsUnit(0, 1, 2, bookAttrIndex);

        boolean oldFlag = getResetFlag();
        resetFlag(false);
        try {
            ((StyleAttrCache) libSet).clearAltAttrs();
            if (defAttr.isNormalDisplay() || defAttr.needsBreak()) {
                ((StyleAttrCache) libSet).clearCells();
                calculateDefaultWH();
                int count = sheetVec == null ? 0 :sheetVec.size();
                for (int i = 0; i < count; i++) {
                    Edit edit = sheetVec.get(i).createRowEdit(0, 1048575, e != null ? 4 : 0);
                    if (e != null) {
                        e.addEdit(edit);
                    }
                }
            }
            fireEvents(1L);
            // A style with a number frame also clears the chart cache.
            if (a.hasFrame) {
                SheetTransfer.clearChartCache();
            }
            mustSave();
        } finally {
            resetFlag(oldFlag);
        }
    }
    /**
     * Replaces the view with the same entry key, keeping its stored row so saveViewModel rewrites
     * that row.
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
     * Writes v to the cell on each sheet, from last to first, as one undo step whose title is
     * name, or else a description of the value.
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
            // Pictures and charts are cloned into each target sheet, and other values are shared.
            if (v instanceof PictureObject) {
                PictureObject m = (PictureObject) v;
                obj = m.clone(m.getDoorsRecord(), -1, ss[i], -1, 0);
            } else if (v instanceof ChartObject) {
                ChartObject chart = (ChartObject) v;
                // choice: cloned like the picture above, from the chart's sheet to ss[i].
                obj = chart.clone(chart.getSheetData(), -1, ss[i], -1, 0);
            } else {
                obj = v;
            }

            ss[i].prepareCell(row, col);
            edit = ss[i].createCellEdit(row, col, 1, 1, obj, exeFlag | 4);
            e.addEdit(edit);
            // The cell is recalculated and its row refreshed in the same step.
            FormulaRecalc.recalcSheetRange(this, ss[i], row, col, row, col);
            edit = ss[i].createRowEdit(row, row, exeFlag);
            e.addEdit(edit);
        }
        resetFlag(flag);
        e.end();
        EditUndoHelper.recordEdit(e, this, describe);
    }
    /**
     * Hides or shows columns on each sheet; hiding is refused when the ranges cannot be modified.
     * The edit is built only with bit 4 in flag.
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
    /**
     * Uses the selection when v is null, records one step and stores {7, hide} for repeat.
     */
    @Override
    public void setColumnHide(Vector v, boolean hide) {
        if (v == null) {
            v = getSelectVector();
        }
        Edit edit = setColumnHide(getSelectSheets(), v, hide, 4);
        String name = hide ? "\u8bbe\u7f6e\u5217\u9690\u85cf" : "\u53d6\u6d88\u5217\u9690\u85cf";
        EditUndoHelper.recordEdit(edit, this, name);
        setECtrlY(this, new Object[]{Integer.valueOf(7), Boolean.valueOf(hide)});
    }
    /**
     * Hides columns on the selected sheets without recording, and returns the edit.
     */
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
     * Sets the width on the selected sheets. The pixel width is divided by the character width
     * times the smaller of font width and height, then rounded: 64 with char width 8 and factors 1
     * and 1 gives 8.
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
    /**
     * Restores the default column width on the selected sheets as one recorded step.
     */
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
            EditUndoHelper.recordEdit(edit, this, "\u8bbe\u7f6e\u5217\u5bbd");
        } finally {
            resetFlag(flag);
        }
    }
    public Edit setDefaultRowHeight(SheetView sheet) {
        return sheet.createDefaultRowHeightEdit();
    }
    /**
     * Restores the default row height on the selected sheets as one recorded step.
     */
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

    /**
     * After the zero setting changes, links are pasted again over the whole sheet, 1048576 rows by
     * 16384 columns.
     */
    @Override
    public void setDisplayZero(boolean show) {
        int[] selids = getSelectSheetsIndex();
        SheetView sheet;
        for (int i = 0; i < selids.length; i++) {
            sheet = getSheetFromIndex(selids[i]);
            if (sheet != null) {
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
     * Trailing cells beyond the new length are set to null first, then values are written from
     * last to first. For example, a row of five cells given three values ends with cells 3 and 4
     * null.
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
    /**
     * For sheet 0, the first empty row from 101 up is used, scanning one row at a time; other
     * sheets append.
     */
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
        return record.addRow(values);
    }
    @Override
    public void setDoorsUnit(int viewIndex, int rowUnit, int colUnit, int value) {
        setDoorsUnit(viewIndex, rowUnit, colUnit, ConstantPool.internInteger(value));
    }
    @Override
    public void setDoorsUnit(int viewIndex, int rowUnit, int colUnit, Object value) {
        setDoorsUnit(viewIndex, rowUnit, colUnit, value, 1);
    }
    /**
     * Writes a unit to the main record, a sheet, or the parent's record, with mask.
     */
    @Override
    public void setDoorsUnit(int viewIndex, int rowUnit, int colUnit, Object value, int mask) {
        DoorsRecord sheet;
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
    /**
     * Sets or clears bit 1 of the byte in unit (0, 2, 6), keeping its other bits.
     */
    public void setExpandChars(boolean expand) {
        Object val = getDoorsUnit(0, 2, 6);
        int r = 0;
        if (val instanceof Number) {
            r = ((Number) val).intValue();
        }
        r = expand ? r | 1 : r & ~1;
        setDoorsUnit(0, 2, 6, (byte) r);
    }

   @Override
   public void setFCFlag(int flag) {
      this.fcFlag = flag;
   }

   /**
    * Sets the standard column width on the selected sheets, records one step and stores {5, w} for
    * repeat.
    */
   public void setFormatColumnStandardWidth(int w) {
      boolean oldFlag = this.getResetFlag();
      this.resetFlag(false);

      try {
         CompoundEdit compoundEdit = new CompoundEdit();
         int[] idx = this.getSelectSheetsIndex();

         for(int i = 0; i < idx.length; ++i) {
            SheetView sheet = this.getSheetFromIndex(idx[i]);
            ((AutoShapeManager)sheet.getShapeManager()).getShapeState().beginEdit(null);
            compoundEdit.addEdit(sheet.setStandardColumnWidth(w, 4));
            compoundEdit.addEdit(((AutoShapeManager)sheet.getShapeManager()).getShapeState().endEdit());
         }

         compoundEdit.end();
         EditUndoHelper.recordEdit(compoundEdit, this, "设置列宽");
         this.setECtrlY(this, new Object[]{5, w});
      } finally {
         this.resetFlag(oldFlag);
      }

   }

   /**
    * Sets the sheets' default column width, records, saves and stores {3, w}.
    */
   @Override
   public void setFormatColumnWidth(int w) {
      boolean oldFlag = this.getResetFlag();
      this.resetFlag(false);

      try {
         CompoundEdit compoundEdit = new CompoundEdit();
         int[] idx = this.getSelectSheetsIndex();

         for(int i = 0; i < idx.length; ++i) {
            SheetView sheet = this.getSheetFromIndex(idx[i]);
            ((AutoShapeManager)sheet.getShapeManager()).getShapeState().beginEdit(null);
            // choice: the width set here is the sheet's default column width (the one-argument form).
            compoundEdit.addEdit(sheet.changeDefaultColumnWidth(w));
            compoundEdit.addEdit(((AutoShapeManager)sheet.getShapeManager()).getShapeState().endEdit());
         }

         compoundEdit.end();
         EditUndoHelper.recordEdit(compoundEdit, this, "设置列宽");
         this.mustSave();
         this.setECtrlY(this, new Object[]{3, w});
      } finally {
         this.resetFlag(oldFlag);
      }

   }

   /**
    * Applies row format h with flag 260 on the selected sheets, records, saves and stores {2, h}.
    */
   @Override
   public void setFormatRowHeight(int h) {
      boolean oldFlag = this.getResetFlag();
      this.resetFlag(false);

      try {
         CompoundEdit compoundEdit = new CompoundEdit();
         int[] idx = this.getSelectSheetsIndex();

         for(int i = 0; i < idx.length; ++i) {
            SheetView sheet = this.getSheetFromIndex(idx[i]);
            ((AutoShapeManager)sheet.getShapeManager()).getShapeState().beginEdit(null);
            compoundEdit.addEdit(sheet.applyRowFormat(h, 260));
            compoundEdit.addEdit(((AutoShapeManager)sheet.getShapeManager()).getShapeState().endEdit());
         }

         compoundEdit.end();
         EditUndoHelper.recordEdit(compoundEdit, this, "设置行高");
         this.mustSave();
         this.setECtrlY(this, new Object[]{2, h});
      } finally {
         this.resetFlag(oldFlag);
      }

   }

   /**
    * Sets the standard row height per sheet, records one step and stores {4, w}.
    */
   public void setFormatRowStandardHeight(int w) {
      boolean oldFlag = this.getResetFlag();
      this.resetFlag(false);

      try {
         CompoundEdit compoundEdit = new CompoundEdit();
         int[] idx = this.getSelectSheetsIndex();

         for(int i = 0; i < idx.length; ++i) {
            SheetView sheet = this.getSheetFromIndex(idx[i]);
            compoundEdit.addEdit(this.setStandardRowHeight(sheet, w));
         }

         compoundEdit.end();
         EditUndoHelper.recordEdit(compoundEdit, this, "设置行高");
         this.setECtrlY(this, new Object[]{4, w});
      } finally {
         this.resetFlag(oldFlag);
      }

   }

   /**
    * Sets the gridline color on the selected sheets for the active view and marks them with flag
    * 16777216; events fire once at the end.
    */
   @Override
   public void setGridlineColor(com.android.a.a.g color) {
      boolean oldFlag = this.getResetFlag();
      this.resetFlag(false);

      try {
         SheetView[] sheetArr = this.getSelectSheets();
         int sheetCount = sheetArr != null ? sheetArr.length : 0;

         for(int i = 0; i < sheetCount; ++i) {
            sheetArr[i].setGridlineColor(color, this.activeViewID);
            sheetArr[i].markChanged(16777216L);
         }

      } finally {
         this.resetFlag(oldFlag);
      }
   }

   @Override
   public void setGridlineFlag(boolean flag) {
      boolean oldFlag = this.getResetFlag();
      this.resetFlag(false);

      try {
         SheetView[] sheetArr = this.getSelectSheets();
         int sheetCount = sheetArr != null ? sheetArr.length : 0;

         for(int i = 0; i < sheetCount; ++i) {
            sheetArr[i].setGridlineFlag(flag, this.activeViewID);
            sheetArr[i].markChanged(16777216L);
         }

      } finally {
         this.resetFlag(oldFlag);
      }
   }

   public void setHeadColor(ViewState state) {
      TrackChanges.applyTrackStyle(this, state);
   }

   /**
    * Sets or clears bit 1 of bookFlagMask.
    */
   public void setHistoryFlag(boolean bit) {
      if (bit) {
         this.bookFlagMask = (short)(this.bookFlagMask | 1);
      } else {
         this.bookFlagMask = (short)(this.bookFlagMask & 0xfe);
      }

   }

   public void setHorizontalBarFlag(boolean flag) {
      this.setHorizontalBarFlag(flag, -1);
   }

   /**
    * Enables or disables the view's horizontal bar, then marks the active sheet with 134217728.
    */
   public void setHorizontalBarFlag(boolean flag, int viewID) {
      ViewSettings viewSettings = this.getBookViewModel(viewID);
      if (viewSettings != null) {
         viewSettings.setEnabled(flag);
      }

      this.getSheet().markChanged(134217728L);
   }

   @Override
   public void setIApplicationChart(int index, ChartElement chart) {
      this.setApplicationChart(index, (ChartObject)chart);
   }

   @Override
   public void setLastSavePath(String path) {
      this.lastSavePath = path;
   }

   @Override
   public void setMSPassword(boolean flag) {
      if (flag) {
         this.bookFlagMask = (short)(this.bookFlagMask | 128);
      } else {
         this.bookFlagMask = (short)(this.bookFlagMask & -129);
      }

   }

   /**
    * Replaces the names; when a name undo book is open, a deep copy of the old names is kept in it
    * as a SheetEdit.
    */
   public Edit setNamedVector(Vector vector, int col, String sheetName, DocumentStore doc) {
      CompoundEdit book = NamedRangeManager.getUndoBook();
      Vector oldValue = book != null ? (Vector)app.doors.CellRangeUtils.deepCopy(this.getNamedVector()) : null;
      this.setNamedVector(vector);
      Edit retVal = NamedRangeManager.updateNameReferences(sheetName, doc, col);
      if (book != null) {
         book.addEdit(new ExtendEdit.SheetEdit(this, oldValue, 2));
      }

      this.mustSave();
      return retVal;
   }

   /**
    * Names are stored in row 21 of the main record, which recoverName tests when the file is
    * opened.
    */
   public void setNamedVector(Vector vector) {
      this.nameVector = vector;
      int[] path = new int[]{0, 21};
      this.setDoorsRowArray(path[0], path[1], vector != null ? vector.toArray() : null);
      this.mustSave();
   }

   @Override
   public void setNeedRecalc(boolean flag) {
      if (flag) {
         this.bookFlagMask = (short)(this.bookFlagMask | 4);
      } else {
         this.bookFlagMask = (short)(this.bookFlagMask & -5);
      }

   }

   public void setPageBreak(boolean flag) {
      int[] sheetIdx = this.getSelectSheetsIndex();

      for(int i = 0; i < this.getSelectSheetsIndex().length; ++i) {
         this.getSheetFromIndex(sheetIdx[i]).setPageBreak(flag);
      }

   }

   public void setPivotData(Vector<PivotCache> vector) {
      this.pivotDataVector = vector;
   }

   public void setPrintArea(SheetView sheet, String area, boolean enable) {
      NamedRangeManager.setPrintArea(this, sheet, area, enable);
   }

   public void setPrintTitles(SheetView sheet, String[] ranges) {
      NamedRangeManager.setPrintTitles(this, sheet, ranges);
   }

   /**
    * Nested: each true adds one and each false removes one, never going below zero.
    */
   @Override
   public synchronized void setProtectMustSave(boolean enable) {
      if (enable) {
         ++this.protectMustSave;
      } else if (this.protectMustSave > 0) {
         --this.protectMustSave;
      }

   }

   /**
    * Stores the flag in unit (0, 1, 6) and marks the active sheet for redraw.
    */
   @Override
   public void setRCFlag(boolean flag) {
      int[] path = new int[]{0, 1};
      this.setDoorsUnit(path[0], path[1], 6, flag);
      SheetView activeView = this.getSheet();
      if (activeView != null) {
         activeView.markChanged(16777216L);
      }

   }

   @Override
   public void setRatio(double ratio) {
      ViewSettings activeModel = this.getActiveBookViewModel();
      if (activeModel != null) {
         activeModel.setRatio(ratio);
      }

   }

   @Override
   public void setRecalcType(int type) {
      int[] path = new int[]{0, 1};
      this.setDoorsUnit(path[0], path[1], 7, type);
   }

   public void setRecalcType(int type, boolean autoRecalc) {
      SheetTransfer.setRecalcType(this, type, autoRecalc);
   }

   @Override
   public void setRefresh(boolean flag) {
      if (flag) {
         this.bookFlagMask = (short)(this.bookFlagMask | 2);
      } else {
         this.bookFlagMask = (short)(this.bookFlagMask & 0xfd);
      }

   }

   /**
    * Flips the active sheet's direction and mirrors its objects as one step; for an active chart
    * controller, the active table's mediator is used.
    */
   public void setRightToLeftForTable(boolean rightToLeft) {
      SheetView activeView = this.getSheet();
      if (activeView != null) {
         CompoundEdit compoundEdit = new CompoundEdit();
         compoundEdit.addEdit(new FlagToggleUndo(activeView));
         activeView.setRightToLeft(rightToLeft);
         CellChange mediator = MainApp.getInstance().getActiveMediator();
         if (mediator instanceof ChartController) {
            emo.ss.embed.SheetView table = MainApp.getInstance().getActiveTable();
            if (table != null) {
               mediator = table.getMediator();
            }
         }

         Edit autoEdit = ((AutoShapeManager)activeView.getShapeManager()).mirrorObjects(mediator);
         compoundEdit.addEdit(autoEdit);
         compoundEdit.end();
         EditUndoHelper.recordEdit(compoundEdit, this, rightToLeft ? "从右向左查看工作表" : "从左向右查看工作表");
      }

   }

   @Override
   public void setRowColumnHeaderFlag(boolean flag) {
      SheetView[] sheetArr = this.getSelectSheets();
      if (sheetArr != null) {
         boolean oldFlag = this.getResetFlag();
         this.resetFlag(false);

         try {
            for(int i = sheetArr.length - 1; i >= 0; --i) {
               sheetArr[i].setRowColumnHeaderFlag(flag);
               sheetArr[i].markChanged(67108864L);
            }
         } finally {
            this.resetFlag(oldFlag);
         }

      }
   }

   @Override
   public Edit setRowHeight(Vector rows, int height, boolean autoShape) {
      return this.setRowHeight(this.getSelectSheets(), rows, height, autoShape, 261);
   }

   /**
    * Sets the height on each sheet with the same pixel conversion as setRowHeight(int[], ...),
    * adjusting shape anchors. The edit is built and recorded only with bit 4 in flags.
    */
   public Edit setRowHeight(SheetView[] sheetArr, Vector rows, int height, boolean autoShape, int flags) {
      if (sheetArr == null) {
         return null;
      } else {
         boolean oldFlag = this.getResetFlag();
         this.resetFlag(false);
         boolean undo = (flags & 4) != 0;

         Edit result;
         try {
            CompoundEdit compoundEdit = null;
            if (undo) {
               compoundEdit = new CompoundEdit();
            }

            String t = "";

            for(int i = 0; i < sheetArr.length; ++i) {
               SheetView sheet = sheetArr[i];
               ((AutoShapeManager)sheet.getShapeManager()).getShapeState().beginEdit(null);
               t = t + (char)sheet.getSheetID();
               Edit oldH = sheet.setRowsHeight(rows, Math.round(height / (sheet.getUnitScale() * Math.min(sheet.getZoomX(), sheet.getZoomY()))), autoShape, flags);
               if (compoundEdit != null) {
                  compoundEdit.addEdit(oldH);
               }

               oldH = ((AutoShapeManager)sheet.getShapeManager()).getAnchorTracker().adjustForSelection(rows, true);
               if (compoundEdit != null) {
                  compoundEdit.addEdit(oldH);
               }
            }

            if (compoundEdit != null) {
               compoundEdit.end();
            }

            if (undo) {
               EditUndoHelper.recordBookSheetEdit(compoundEdit, "设置行高", this.parent.getBookName(), t);
            }

            this.mustSave();
            result = compoundEdit;
         } finally {
            this.resetFlag(oldFlag);
         }

         return result;
      }
   }

   public void setRowHeight(int h, int base, boolean autoShape) {
      int[] idx = this.getSelectSheetsIndex();
      this.setRowHeight(idx, h, base, autoShape, 0);
   }

   /**
    * Hiding is refused when the rows cannot be modified. With undo, bit 256 is added to flags, and
    * sheets where canUnhide is false are skipped when showing.
    */
   public Edit setRowHide(SheetView[] sheetArr, Vector ranges, boolean hide, int flags) {
      if (sheetArr != null && ranges != null) {
         if (hide && !SheetRangeHelper.canModifyRanges(sheetArr, ranges, true)) {
            return null;
         } else {
            boolean oldFlag = this.getResetFlag();
            this.resetFlag(false);
            boolean undo = (flags & 4) != 0;

            Edit result;
            try {
               CompoundEdit compoundEdit = null;
               if (undo) {
                  compoundEdit = new CompoundEdit();
                  flags |= 256;
               }

               String t = "";

               for(int i = 0; i < sheetArr.length; ++i) {
                  SheetView sheet = sheetArr[i];
                  t = t + (char)sheet.getSheetID();
                  if (!hide && !canUnhide(this, sheet)) {
                     continue;
                  }

                  ((AutoShapeManager)sheet.getShapeManager()).getShapeState().beginEdit(null);
                  Edit oldH = sheet.setRowsHide(ranges, hide, flags);
                  if (compoundEdit != null) {
                     compoundEdit.addEdit(oldH);
                  }

                  if (compoundEdit != null) {
                     oldH = ((AutoShapeManager)sheet.getShapeManager()).getShapeState().endEdit();
                     compoundEdit.addEdit(oldH);
                  }
               }

               if (compoundEdit != null) {
                  compoundEdit.end();
               }

               this.mustSave();
               result = compoundEdit;
            } finally {
               this.resetFlag(oldFlag);
            }

            return result;
         }
      } else {
         return null;
      }
   }

   /**
    * Records one step and stores {6, hide} for repeat.
    */
   @Override
   public void setRowHide(Vector rows, boolean hide) {
      SheetView[] sheetArr = this.getSelectSheets();
      Edit edit = this.setRowHide(sheetArr, rows, hide, 4);
      EditUndoHelper.recordEdit(edit, this, hide ? "设置行隐藏" : "取消行隐藏");
      this.setECtrlY(this, new Object[]{6, hide});
   }

   public Edit setRowHide1(SheetView sheet, Vector rows, boolean hide) {
      return this.setRowHide(new SheetView[]{sheet}, rows, hide, 260);
   }

   public Edit setRowHide1(Vector rows, boolean hide) {
      return this.setRowHide1(rows, hide, false);
   }

   /**
    * Hides or shows rows on the selected sheets without recording. force lets rows be shown even
    * where canUnhide refuses.
    */
   @Override
   public Edit setRowHide1(Vector rows, boolean hide, boolean force) {
      if (rows == null) {
         return null;
      } else {
         boolean oldFlag = this.getResetFlag();
         this.resetFlag(false);

         Edit result;
         try {
            CompoundEdit compoundEdit = new CompoundEdit();
            int[] sheetIdx = this.getSelectSheetsIndex();

            for(int i = 0; i < sheetIdx.length; ++i) {
               SheetView sheet = this.getSheetFromIndex(sheetIdx[i]);
               if (hide || force || canUnhide(this, sheet)) {
                  ((AutoShapeManager)sheet.getShapeManager()).getShapeState().beginEdit(null);
                  compoundEdit.addEdit(sheet.hideRows(rows, hide));
                  compoundEdit.addEdit(((AutoShapeManager)sheet.getShapeManager()).getAnchorTracker().adjustForSelection(rows, true));
               }
            }

            compoundEdit.end();
            this.mustSave();
            result = compoundEdit;
         } finally {
            this.resetFlag(oldFlag);
         }

         return result;
      }
   }

   @Override
   public void setRowLevel(int row, int level) {
      SettingsHelper.setRowLevel(row, level);
   }

   @Override
   public void setScrap(boolean flag) {
      if (flag) {
         this.bookFlagMask = (short)(this.bookFlagMask | 8);
      } else {
         this.bookFlagMask = (short)(this.bookFlagMask & 0xf7);
      }

   }

   @Override
   public void setSelectSheetsIndex(int[] indexes) {
      this.setSelectSheetsIndex(indexes, 0L);
   }

   /**
    * Event 2097152 sets the selection on every type-0 view; without it, only viewID changes.
    * Events fire only when events is above zero.
    */
   @Override
   public void setSelectSheetsIndex(int[] indexes, int viewID, long events) {
      if ((2097152L & events) != 0L) {
         for(int i = this.bookViewModel.length - 1; i >= 0; --i) {
            if (this.bookViewModel[i] != null && CellTextUtil.getSpecialIdType(this.bookViewModel[i].getEntryKey()) == 0) {
               this.bookViewModel[i].setValues(indexes);
            }
         }
      } else {
         ViewSettings viewSettings = this.getBookViewModel(viewID);
         if (viewSettings != null) {
            viewSettings.setValues(indexes);
         }
      }

      if (events > 0L) {
         this.fireEvents(viewID, events);
      }

   }

   @Override
   public void setSelectSheetsIndex(int[] indexes, long events) {
      this.setSelectSheetsIndex(indexes, this.activeViewID, events);
   }

   @Override
   public void setSelectVector(Vector<CellRange> ranges) {
      this.setSelectVector(ranges, false);
   }

   @Override
   public void setSelectVector(Vector<CellRange> ranges, boolean clear) {
      int[] sheetIdx = this.getSelectSheetsIndex();

      for(int i = 0; i < sheetIdx.length; ++i) {
         SheetView sheet = this.getSheetFromIndex(sheetIdx[i]);
         if (sheet != null) {
            sheet.setSelectVector(ranges, clear);
         }
      }

   }

   @Override
   public void setSettingInfo(DoorsRecord info, boolean flag, boolean extraFlag) {
      SettingsHelper.setSettingInfo(info, flag, extraFlag);
   }

   @Override
   public void setSheetHide() {
      int[] selectSheetsIndex = this.getSelectSheetsIndex();
      SheetView[] sheetArr = new SheetView[selectSheetsIndex.length];

      for(int i = 0; i < selectSheetsIndex.length; ++i) {
         sheetArr[i] = this.getSheetFromIndex(selectSheetsIndex[i]);
      }

      this.setSheetHide(sheetArr, this.getActiveViewID(), true);
   }

   @Override
   public boolean setSheetHide(SheetView sheet, int viewID, boolean hide) {
      return sheet == null ? false : this.setSheetHide(new SheetView[]{sheet}, viewID, hide);
   }

   /**
    * Refuses invalid names and names already used by another ordinary sheet (normalized
    * comparison), then renames.
    */
   @Override
   public boolean setSheetName(SheetView sheet, String name) {
      if (sheet != null && name != null) {
         if (!CellTextUtil.isValidSheetName(name)) {
            return false;
         } else {
            int len = this.sheetVec.size();

            for(int i = 0; i < len; ++i) {
               SheetView sv = this.sheetVec.get(i);
               if (sheet != sv && CellTextUtil.equalsNormalized(name, sv.getName())) {
                  return false;
               }
            }

            return this.renameSheet(sheet, name);
         }
      } else {
         return false;
      }
   }

   /**
    * Colors the tabs of unprotected selected sheets as one recorded step; protected sheets are
    * left out silently.
    */
   public void setSheetTabColor(com.android.a.a.g color) {
      SheetView[] sheetArr = this.getSelectSheets();
      if (sheetArr != null) {
         CompoundEdit undo = new CompoundEdit();

         for(int i = sheetArr.length - 1; i >= 0; --i) {
            if (!sheetArr[i].isProtected()) {
               undo.addEdit(sheetArr[i].setTabColor(color, 4));
            }
         }

         undo.end();
         EditUndoHelper.recordEdit(undo, this, "工作表标签背景颜色");
         this.mustSave();
      }

   }

   public void setSheetTabFlag(boolean flag) {
      this.setSheetTabFlag(flag, -1);
   }

   /**
    * Shows or hides sheet tabs in the view, then marks the active sheet with 268435456.
    */
   public void setSheetTabFlag(boolean flag, int viewID) {
      ViewSettings viewSettings = this.getBookViewModel(viewID);
      if (viewSettings != null) {
         viewSettings.setPrintable(flag);
      }

      this.getSheet().markChanged(268435456L);
   }

   /**
    * Same as setSheetTabColor for the tab font color.
    */
   public void setSheetTabFontColor(com.android.a.a.g color) {
      SheetView[] sheetArr = this.getSelectSheets();
      if (sheetArr != null) {
         CompoundEdit undo = new CompoundEdit();

         for(int i = sheetArr.length - 1; i >= 0; --i) {
            if (!sheetArr[i].isProtected()) {
               undo.addEdit(sheetArr[i].setTabFontColor(color, 4));
            }
         }

         undo.end();
         EditUndoHelper.recordEdit(undo, this, "工作表标签字体颜色");
         this.mustSave();
      }

   }

   /**
    * Shows the ordinary sheet with this name in the active view.
    */
   @Override
   public void setSheetUnhide(String name) {
      SheetView sheet = this.getSheetFromIndex(this.getSheetIndex(name));
      this.setSheetHide(sheet, this.getActiveViewID(), false);
   }

   /**
    * Sets the standard height on one sheet with its shape state bracketed, so moved shapes join
    * the edit.
    */
   public Edit setStandardRowHeight(SheetView sheet, int height) {
      boolean oldFlag = this.getResetFlag();
      this.resetFlag(false);

      try {
         CompoundEdit compoundEdit = new CompoundEdit();
         ((AutoShapeManager)sheet.getShapeManager()).getShapeState().beginEdit(null);
         compoundEdit.addEdit(sheet.setStandardRowHeight(height, 4));
         compoundEdit.addEdit(((AutoShapeManager)sheet.getShapeManager()).getShapeState().endEdit());
         compoundEdit.end();
         return compoundEdit;
      } finally {
         this.resetFlag(oldFlag);
      }
   }

   /**
    * Sets or clears bit 2 of the byte in unit (0, 2, 6).
    */
   public void setSyllabelBreakLines(boolean flag) {
      int[] path = new int[]{0, 2, 6};
      Object obj = this.getDoorsUnit(path[0], path[1], path[2]);
      byte b = 0;
      if (obj instanceof Number) {
         b = ((Number)obj).byteValue();
      }

      this.setDoorsUnit(path[0], path[1], path[2], (byte)(flag ? b | 2 : b & -3));
   }

    /**
     * 设置单元格的内容
     *
     * @param first
     *            内容
     * @param row
     *            行号
     * @param col
     *            列号
     * @param spe
     *            设置方式，取 0、1 或 2
     * @param ts
     *            为它添加的样式
     * @param check
     *            为真时，在区域不可编辑时给出提示
     */
    @Override
    public Object setValueAt(Object first, int row, int col, int spe, TextStyle ts, boolean check) {
        // Returns null on success or when the call is settled without error, false on failure, and
        // the "w10203" key when a protected range blocks a normal entry. The pivot check comes
        // first: -1 fails and 1 is already handled.
        boolean saveFlag = getResetFlag();
        try {
            SheetView[] sheets = getSelectSheets();
            Vector<CellRange> ranges = getSelectVector();
            int res = PivotCellUtils.setPivotCellValue(sheets[0], row, col, first);
            if (res == -1) {
                return false;
            }
            if (res == 1) {
                return null;
            }
            // A null value cancels the current edit instead of writing.
            if (first == null) {
                FormulaRecalc.cancelEdit(this);
                return null;
            }
            resetFlag(false);
            boolean temp = false;
            // Mode 0 checks range-edit protection; temp remembers that the range list must be
            // checked again per cell.
            if (spe == 0) {
                boolean f = RangeEditChecker.hasRangeHit(this);
                if (f) {
                    boolean enable = RangeEditChecker.canEditSelection(getBookName(), sheets, ranges);
                    if (!enable) {
                        if (check) {
                            MessageDialog.showOnUiThread("w10203");
                        }
                        return "w10203";
                    }
                    temp = true;
                }
            }

            boolean tableMode = SheetRangeHelper.isTableEditing(this);
            // While a table is being edited, mode 2 falls back to mode 1.
            if (tableMode && spe == 2) {
                spe = 1;
            }
            mustSave();
            CompoundEdit ae = new CompoundEdit();
            String ts1;
            Object txt;
            String shortText;

            boolean isOver = false;
            // A paragraph is written from its plain text and sets isOver, which later enables the
            // line-break and formula rules.
            if (first instanceof Paragraph) {
                ts1 = CellTextUtil.getPlainText((Paragraph) first);
                txt = ts1;
                isOver = true;
            } else {
                ts1 = first.toString();
                txt = ts1;
            }
            // For example, a 40-character entry becomes its first 29 characters plus "...", 32 in
            // all.
            if (txt != null && ts1.length() > 0) {
                // 截短的文本用作撤销记录的说明
                if (ts1.length() > 32) {
                    shortText = ts1.substring(0, 29) + "...";
                } else {
                    shortText = ts1;
                }
                try {
                    boolean textFormat;
                    SheetView sheet = getSheet();
                    boolean prefixed = CellTextUtil.startsWithQuote(ts1);
                    if (prefixed) {
                        textFormat = false;
                    } else {
                        textFormat = isTextFormat1(sheet, row, col);
                    }

                    // Without a quote prefix or text format, the text is parsed: a number gets a
                    // fresh style, and text keeps the given style with breakFlag taken from the
                    // parsed text. Parsed text equal to the entry keeps the original object, and
                    // empty text becomes null.
                    if (!prefixed && !textFormat) {
                        Object parsed = FormulaEvaluator.evaluateShort(ts1, sheet, spe == 2 ? (short) 2 : (short) 0);
                        if (parsed instanceof Number) {
                            ts = new TextStyle();
                            ts.hasBreakFlag = true;
                        } else {
                            if (ts == null) {
                                ts = new TextStyle();
                            }
                            ts.hasBreakFlag = true;
                            if (parsed instanceof String) {
                                if (((String) parsed).length() != 0) {
                                    ts.breakFlag = CellTextUtil.startsWithQuote((String) parsed);
                                    if (parsed.equals(txt)) {
                                        parsed = first;
                                    }
                                } else {
                                    parsed = null;
                                }
                            }
                        }
                        // The style the parse detected (a number format) is read right after parse
                        // and before any other evaluator call.
                        ts.mergeFrom(FormulaEvaluator.getResultCache()); // choice: as FormulaBar reads the parse's style after evaluate
                        first = parsed;
                    } else {

                        // Quoted or text-format entries skip parsing; a text-format paragraph that
                        // parses as a formula is stored as its plain text.
                        if (ts == null) {
                            ts = new TextStyle();
                        }
                        ts.hasBreakFlag = true;
                        ts.breakFlag = prefixed;

                        if (textFormat && isOver) {
                            Object formula = FormulaEvaluator.parseFormulaAt(ts1, sheet, row, col);
                            if (formula instanceof ValueWrapper) {
                                first = ts1;
                            }
                        }
                    }

                    // Paragraph text with a line break keeps its lines together.
                    if ((isOver && (ts1.indexOf('\n') != -1 || ts1.indexOf('\r') != -1))) {
                        ts.hasKeepTogether = true;
                        ts.keepTogether = true;
                    }

                    // With breakFlag set, a String loses its first character and a composed
                    // element has its leading part removed.
                    if (ts.breakFlag) {
                        if (first instanceof String) {
                            first = ((String) first).substring(1);
                        } else if (first instanceof ComposeElement) {
                            ElementOps.removeElement(sheet, (Paragraph) (ComposeElement) first);
                        }
                    }

                    // For a number in a cell whose style has a frame other than type 9 (type 11
                    // resolved from its text): the same type keeps the existing frame text, and
                    // existing type 1 against parsed type 8 drops the new frame.
                    if (first instanceof Number) {
                        TextStyle objectStyle = AttrOps.getLibAttr(libSet, getSheet(), row, col);
                        if (objectStyle != null && objectStyle.hasFrame) {
                            int ft = objectStyle.frameType;
                            if (ft == 11) {
                                ft = NumberFormatParser.getFormatType(objectStyle.frameText);
                            }

                            if (ft != 9) {
                                if (ft == ts.frameType) {
                                    ts.frameText = objectStyle.frameText;
                                } else if (ft == 1 && ts.frameType == 8) {
                                    ts.hasFrame = false;
                                }
                                txt = first;
                            }
                        } else {
                            txt = first;
                        }
                    } else {
                        txt = first;
                    }
                } catch (FormatException ex) {
                    ControlObject oco = getSsMainControl().getActiveControl();
                    if (oco != null && oco.getWordModel() instanceof STWord) {
                        getSsMainControl().refreshEditor(getSheet(), 1);
                    }
                    return false;
                }
            } else {
                txt = null;
                shortText = "";
            }

            CellRange[] cr = new CellRange[ranges.size()];
            ranges.toArray(cr);

            boolean result;
            // Mode 2 needs operation 21 allowed; a formula there goes through the array path
            // below.
            if (spe == 2 && canOperate(sheets, cr, 21, 0) != null) {
                return false;
            }

            if (spe == 2 && (txt instanceof ValueWrapper || txt instanceof ValueWrapper[])) {
                if (SheetRangeHelper.checkProtected(this, sheets, ranges, true)) {
                    return null;
                }
                if (!SheetRangeHelper.checkMerged(sheets, ranges)
                        || !PivotCellUtils.checkPivotsInRanges(sheets, ranges, true)) {
                    return false;
                }
                AutoShapeDefaults.reset();
                SheetRangeHelper.prepareRanges(sheets, ranges);
                // A null value in that path clears the ranges as one recorded step.
                if (txt == null) {
                    boolean f = RangeEditChecker.canEditRanges(getBookName(), sheets, ranges);
                    if (!f) {
                        return false;
                    }
                    ae.addEdit(RangeEditChecker.createEdit(this, 0));
                    clearRangeValue(sheets, cr, ae, 4);
                    ae.end();
                    EditUndoHelper.recordEdit(ae, this, BookUndoManager.describeCellEdit(shortText, row, col, 0));
                    return null;
                }
                result = emo.ss.model.SheetRangeHelper.commitFormulaEdit(this, sheets, ranges, txt, row, col, shortText, ae);
                if (result) {
                    SheetRangeHelper.finishRanges(sheets, ranges);
                }
            } else if (spe != 1 && spe != 2) {
                // Normal entry: a locked cell on a non-virtual sheet stops with null, and cells
                // that cannot be filled stop with false, as does a veto of operation 19.
                for (int r_sv = sheets.length - 1; r_sv >= 0; r_sv--) {
                    if (!sheets[r_sv].isVirtual()
                            && SheetRangeHelper.isRangeLocked(sheets[r_sv], row, col, row, col, 0, true, false)) {
                        return null;
                    }
                }
                boolean canEdit = SheetRangeHelper.canFill(sheets, row, col, 1, 1);
                if (!canEdit) {
                    return false;
                }

                if (canOperate(sheets, cr, 19, 0) != null) {
                    return null;
                }

                SheetRangeHelper.prepareCells(sheets, row, col, row, col);

                if (temp) {
                    canEdit = RangeEditChecker.checkRangeList(getBookName(), getSelectSheetID(), row, col, row, col);
                    if (!canEdit) {
                        return false;
                    }
                    ae.addEdit(RangeEditChecker.createEditAction(this));
                }

                // 多个工作表时数组中依次取出各表的值
                Object cellValue = txt;
                String selectSheetString = "";
                for (int i_sv = 0; i_sv < sheets.length; i_sv++) {
                    SheetView cellSheet = sheets[i_sv];

                    if (cellSheet.isHidden()) {
                        continue;
                    }

                    if (txt instanceof ValueWrapper[]) {
                        cellValue = ((ValueWrapper[]) txt)[i_sv];
                    }
                    ae.addEdit(new MatrixUndo(cellSheet, row, col, row, col, 0));
                    TextStyle os = cellSheet.getCellStyle(row, col);
                    // Two date-time formats do not stack, so the new frame is reset.
                    if (isDateTimeFormate(ts) && isDateTimeFormate(os)) {
                        ts.resetFrame();
                    }
                    // The entered style is merged over the cell's style, and the cell gets the
                    // merged style's library index when that differs from its current one.
                    if (ts != null) {
                        int s;
                        if (os == null) {
                            s = libSet.indexOf(ts);
                            if (s != -1) {
                                cellSheet.setCellAttrIndex(row, col, s, 0);
                            }
                        } else {
                            os = (TextStyle) os.clone();
                            os.merge(ts);
                            s = libSet.indexOf(os);
                            if (s == -1) {

                                if (s != cellSheet.getRowAttr(row) || s != cellSheet.getColumnAttrIndex(col)
                                        || s != cellSheet.getDefaultAttrIndex()) {
                                    s = -2;
                                }

                            }

                            if (s != cellSheet.getCellStyleIndex(row, col)) {
                                cellSheet.setCellAttrIndex(row, col, s, 0);
                            }
                        }
                    }

                    Object old_value = cellSheet.getCellValue(row, col);

                    if (cellValue == null && cellSheet.getCellData(row, col) == null) {
                        Edit e = fillSingleCell(cellSheet, row, col, cellValue);
                        if (e == null) {
                            ae.end();
                            return false;
                        }
                        ae.addEdit(e);
                    } else {
                        // Formula values are cloned per sheet, and composed elements are cloned
                        // into the target record when they belong elsewhere.
                        if (cellValue instanceof ValueWrapper) {
                            cellValue = ((DoorsObject) cellValue).clone();
                        } else if (cellValue instanceof ComposeElement) {
                            ComposeElement element = (ComposeElement) cellValue;
                            if (element.getSheet() != cellSheet.getDoors()) {
                                cellValue = element.clone(element.getSheet(), -1, cellSheet.getDoors(), -1, 0);
                            }
                        }

                        Edit ce = fillSingleCell(cellSheet, row, col, cellValue);
                        if (cellValue instanceof ValueWrapper) {
                            ((ValueWrapper) cellValue).setRecalculated(cellSheet.getCalcVersion());
                        } else if (cellValue == null) {
                            cellSheet.clearCell(row, col);
                        }
                        if (ce == null) {
                            ae.end();
                            return false;
                        }
                        ae.addEdit(ce);
                    }
                    selectSheetString += (char) cellSheet.getSheetIndex();

                    FormulaRecalc.notifyCellChanged(old_value, parent.getDocumentId(), cellSheet.getSheetId(), row,
                            col, cellValue, cellValue instanceof ValueWrapper);

                    // Row height is refitted, and the column width too when isChangedColumnWidth
                    // says so and the cell style is not hidden.
                    ae.addEdit(cellSheet.adjustRowHeight(row, row, true, 5));
                    boolean isChangeCol = this.isChangedColumnWidth(cellValue);
                    if (isChangeCol) {
                        if (os == null) {
                            ae.addEdit(cellSheet.adjustColumnWidth(row, col));
                        } else if (os != null && !os.hidden) {
                            ae.addEdit(cellSheet.adjustColumnWidth(row, col));
                        }
                    }
                    cellSheet.markDirty(2L);
                }

                fireFunChanged(sheets, new CellRange[]{new CellRange(row, col, row, col)}, 19, ae);
                ae.end();

                // The same routing as clearRangeValue: while the active table is editing in app
                // type 2 or 1, the edit goes to the mediator; otherwise it is recorded with the
                // selected sheet ids.
                if (MainApp.getInstance().getAppType() == 2
                        || MainApp.getInstance().getAppType() == 1) {
                    if (MainApp.getInstance().getActiveTable() != null && MainApp.getInstance().getActiveTable().isEditing()) {
                        MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(ae,
                                BookUndoManager.describeSelectionEdit(shortText, ranges, 0));
                        if (MainApp.getInstance().getAppType() == 2) {
                            MainApp.getInstance().actionEvent(619, true);
                        } else if (MainApp.getInstance().getAppType() == 1) {
                            if (MainApp.getInstance().getEWord() != null) {
                                MainApp.getInstance().getEWord().postInvalidate();
                            }
                        }
                    } else {
                        EditUndoHelper.recordBookSheetEdit(ae, BookUndoManager.describeSelectionEdit(shortText,
                                ranges, 0), parent.getBookName(), selectSheetString);
                    }
                } else {
                    EditUndoHelper.recordBookSheetEdit(ae, BookUndoManager.describeSelectionEdit(shortText,
                            ranges, 0), parent.getBookName(), selectSheetString);
                }
                AutoShapeDefaults.reset();

                result = true;
            } else {
                // Modes 1 and 2 without a formula paste into the selection after the protection,
                // merge and pivot checks.
                if (SheetRangeHelper.checkProtected(this, sheets, ranges, true)) {
                    return null;
                }
                if (!SheetRangeHelper.checkMerged(sheets, ranges)
                        || !PivotCellUtils.checkPivotsInRanges(sheets, ranges, true)) {
                    return false;
                }
                SheetRangeHelper.prepareRanges(sheets, ranges);
                SheetRangeHelper.finishRanges(sheets, ranges);
                result = RangeFiller2.pasteToSelection(this, row, col, txt, ts, shortText, ae);
            }
            // 成功时返回 null，否则返回 false
            if (result) {
                return null;
            }
            return false;
        } finally {
            // Events are restored, the selected sheets leave state 4, and the current binder is
            // flushed with the external caches cleared, whatever the outcome.
            resetFlag(saveFlag);
            SheetView[] selectSheets = getSelectSheets();
            if (selectSheets != null) {
                for (int i = selectSheets.length - 1; i >= 0; i--) {
                    selectSheets[i].clearState(4);
                }
            }
            DoorsDocument doc = DocumentRegistry.getCurrentBinder();
            if (doc != null) {
                doc.flush();
                DocumentRegistry.clearCurrent();
                ExternalRefTable edm = this.edm;
                if (edm != null) {
                    edm.clearCaches();
                }
            }
        }
    }

    public void setVerticalBarFlag(boolean flag) {
        setVerticalBarFlag(flag,-1);
    }

    /**
     * Shows or hides the view's vertical bar, then marks the active sheet.
     */
    public void setVerticalBarFlag(boolean flag, int sheetIndex) {
        ViewSettings viewModel = getBookViewModel(sheetIndex);
        if (viewModel != null) {
            viewModel.setVisible(flag);
        }
        getSheet().markDirty(134217728L);
    }

    /**
     * Scales the sheet with flag 260, which has bit 4, and returns the edit.
     */
    public Edit setZoomPercent(SheetView sheet, float val, int type) {
        return sheet.createEditScaled(val,type,260);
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
        return new StringBuffer(CellTextUtil.formatValue(this, cell, style)); // choice: the cell's text under its style is CellTextUtil.formatValue, as CellTextUtil.getCellText formats a cell
    }

    /**
     * 取消保护工作簿
     */
    @Override
    public boolean unProtectedBook(String pw) {
        // When slot 1 of unit (0, 1, 11) is positive, it is compared with the hash of pw, and the
        // save object's password check is the fallback, which also removes that password. Unit (0,
        // 1, 16) otherwise holds salt, digest and iteration count; a match clears it. An empty pw
        // is refused.
        int info[] = (int[]) getDoorsUnit(0, 1, 11);
        if (info!=null && info[1]>0) {
            int pwd = info[1];
            if(pwd > 0) {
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
            if (pw != null && pw.length()!=0) {
                if(FileUtil2.verifyDigest(pw, salt, dig, iter)) {
                    setDoorsUnit(0, 1, 16, null);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Unmerges each selected range on each selected sheet and recalculates it; false when nothing
     * changed, and otherwise one step is recorded with the sheet ids.
     */
    @Override
    public boolean unmergeCells( Vector vRanges, boolean strictSelection) {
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
                    indices += (char) sheet.getSheetID();
                }
            }
            edit.end();
            if (edit.isEmpty())
                return false;
            EditUndoHelper.recordBookSheetEdit(edit, "取消单元格合并", parent.getBookName(), indices);
            AutoShapeDefaults.reset();
        } finally {
            resetFlag(isRecalc);
        }
        return true;
    }

    /**
     * Validates each defined name against its sheet; one failure returns false. Valid names are
     * written back to the style cache and to the entry, and the cache then resolves them.
     */
    @Override
    public boolean validateName(boolean isActiveCellAsBase) {
        Vector<DocumentStore> vNames = getNamedVector();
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
            if (name == null)
                return false;
            ((StyleAttrCache)libSet).putName(doorsDsaElement.getName(), name);
            doorsDsaElement.setName(name);
        }
        return ((StyleAttrCache)libSet).resolveNames(isActiveCellAsBase);
    }
}
