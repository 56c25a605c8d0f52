package emo.ss.model.paste;

import android.content.ClipboardManager;
import android.content.Context;
import app.doors.Disposable;
import emo.book.model.CellObject;
import emo.book.model.Sheet;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.EditUndoHelper;
import emo.doors.undo.Edit;
import emo.main.MainApp;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;

import java.util.Vector;

/**
 * AutoShapeDefaults - the spreadsheet's copy state, shared by every sheet view: the range that was
 * copied or cut (shown with its moving border until a paste, an edit or a new copy ends it), the
 * format painter's source, how many pastes were made from it, and the flags that the cell editor
 * and the auto-shape tools set while they work.
 */
public final class AutoShapeDefaults {

    /** No range is copied. */
    public static final int STATE_NONE = 0;
    /** A range is copied. */
    public static final int STATE_COPY = 1;
    /** A range is cut: the next paste moves it. */
    public static final int STATE_CUT = 2;

    /** Set by the Enter-key paste; commitPaste ends the copy state while it is still set. */
    public static boolean pendingPaste;

    private static Workbook sourceBook;
    private static SheetView sourceSheet;
    private static Vector<app.doors.CellRange> sourceRanges;
    private static ClipItem sourceItem;
    private static int state;
    private static int pasteCount;
    /** The copy was made for the format painter (mode 0 of copy). */
    private static boolean painterSource;
    private static int shapeMode;
    private static boolean ready = true;
    private static boolean active;
    private static boolean enabled = true;
    private static int editMask;

    private AutoShapeDefaults() {
    }

    // ---- copy and cut ----

    /**
     * Copies the ranges of sheet: mode 0 keeps them as the format painter's source only, any other
     * mode also puts them on the clipboard.
     */
    public static void copy(Workbook book, Sheet sheet, Vector<app.doors.CellRange> ranges, int mode) {
        if (book == null || !(sheet instanceof SheetView) || ranges == null || ranges.isEmpty()) {
            return;
        }
        SheetView view = (SheetView) sheet;
        app.doors.CellRange bounds = boundsOf(ranges);
        sourceBook = book;
        sourceSheet = view;
        sourceRanges = new Vector<>();
        for (app.doors.CellRange r : ranges) {
            sourceRanges.add((app.doors.CellRange) r.clone());
        }
        ClipItem item = createLink(book, view, bounds.getStartRow(), bounds.getStartColumn(),
                bounds.getEndRow() - bounds.getStartRow() + 1, bounds.getEndColumn() - bounds.getStartColumn() + 1, false);
        painterSource = mode == 0;
        if (!painterSource) {
            ClipBoard.addClip(item);
        }
        // addClip resets the copy state, so the new state is set after it.
        sourceItem = item;
        state = STATE_COPY;
        pasteCount = 0;
        view.markChanged(16777216L);
    }

    /** Cuts the selection of the view's active sheet: the next paste moves the cells. */
    public static void cut(emo.ss.embed.SheetView view) {
        SheetView sheet = view.getActiveSheet();
        if (sheet == null) {
            return;
        }
        copy(view.getModel(), sheet, sheet.getSelectedRanges(), 1);
        if (state == STATE_COPY) {
            state = STATE_CUT;
        }
    }

    // ---- paste ----

    /**
     * Pastes the clipboard's cell range at the view's active cell. A cut range is moved, and the
     * copy state ends; a copied range stays copied for further pastes.
     */
    public static void paste(emo.ss.embed.SheetView view) {
        ClipItem item = ClipBoard.getClip();
        Workbook book = view.getModel();
        SheetView sheet = view.getActiveSheet();
        if (item == null || sheet == null || !(item.getOwner() instanceof CellRange)) {
            return;
        }
        CellRange source = (CellRange) item.getOwner();
        int row = view.getActiveRow();
        int column = view.getActiveColumn();
        CellRange target = new CellRange(book, sheet, row, column,
                row + source.rowCount - 1, column + source.columnCount - 1);
        boolean move = state == STATE_CUT && item == sourceItem;
        Edit edit = move ? RangeMover.moveRange(item, null, target, (byte) 0)
                : PasteHelper.buildPasteEdit(item, target, false, false, 1); // choice: PasteHelper reads fillFlag only as == 1 (formulas shifted per tile); any other value writes each formula's value
        if (edit != null) {
            EditUndoHelper.recordEdit(edit, book, "\u7c98\u8d34");
            pasteCount++;
        }
        if (move) {
            clear();
        }
    }

    /** Pastes only the formats of the format painter's source onto the active sheet's selection. */
    public static void pasteFormat(Workbook book) {
        if (sourceItem == null || book == null) {
            return;
        }
        SheetView sheet = book.getSheet();
        if (sheet == null) {
            return;
        }
        Vector<app.doors.CellRange> ranges = sheet.getSelectedRanges();
        if (ranges == null || ranges.isEmpty()) {
            return;
        }
        CellRange source = (CellRange) sourceItem.getOwner();
        app.doors.CellRange at = ranges.get(0);
        int rows = Math.max(source.rowCount, at.getEndRow() - at.getStartRow() + 1);
        int columns = Math.max(source.columnCount, at.getEndColumn() - at.getStartColumn() + 1);
        CellRange target = new CellRange(book, sheet, at.getStartRow(), at.getStartColumn(),
                at.getStartRow() + rows - 1, at.getStartColumn() + columns - 1);
        Edit edit = PasteHelper.buildPasteEdit(sourceItem, target, true, false, 0);
        if (edit != null) {
            EditUndoHelper.recordEdit(edit, book, "\u683c\u5f0f\u5237");
            pasteCount++;
        }
        // A single-use painter ends after one paste; the locked painter (mode 2) keeps its source.
        if (EditUndoHelper.getFormatPainterMode() != 2) {
            clearPainter();
        }
    }

    /** Ends the copy state after the Enter key pasted, unless the paste cleared pendingPaste. */
    public static void commitPaste() {
        if (pendingPaste) {
            pendingPaste = false;
            clear();
        }
    }

    public static int getPasteCount() {
        return sourceItem == null ? 0 : Math.max(pasteCount, 1);
    }

    public static int getCount() {
        return pasteCount;
    }

    /** True when the clipboard holds something to paste, here or on the system clipboard. */
    public static boolean hasPasteContent(Context context, int type) {
        if (ClipBoard.getClip() != null) {
            return true;
        }
        if (context == null) {
            return false;
        }
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return manager != null && manager.hasPrimaryClip();
    }

    /**
     * Puts a picture of the copied object into the clip item, so that a paste outside the
     * spreadsheet gets the picture: tag is the chart type (or the object's colour, -1 for none),
     * sheetData the object's own data.
     */
    public static void putImage(com.android.a.a.x image, ClipItem item, int tag, Object sheetData) {
        if (image == null || item == null) {
            return;
        }
        item.putAttribute("image", image);
        item.putAttribute("imageTag", Integer.valueOf(tag));
        if (sheetData != null) {
            item.putAttribute("sheetData", sheetData);
        }
    }

    // ---- ranges for moves and links ----

    /** A range of the book named bookName, as a paste target. */
    public static CellObject createTargetArea(String bookName, int sheetIndex, int row, int column, int rows, int columns) {
        Workbook book = findBook(bookName);
        SheetView sheet = book == null ? null : book.getSheet(sheetIndex);
        return new CellRange(book, sheet, row, column, row + rows - 1, column + columns - 1);
    }

    /** A clip item holding a range of the book named bookName, as the source of a move. */
    public static ClipItem createArea(String bookName, int sheetIndex, int row, int column, int rows, int columns) {
        ClipItem item = new ClipItem();
        item.setOwner((CellRange) createTargetArea(bookName, sheetIndex, row, column, rows, columns));
        return item;
    }

    /** A clip item holding a range of sheet. */
    public static ClipItem createLink(Workbook book, SheetView sheet, int row, int column, int rows, int columns, boolean temporary) {
        ClipItem item = new ClipItem();
        item.setOwner(new CellRange(book, sheet, row, column, row + rows - 1, column + columns - 1));
        item.setKeepTemp(temporary);
        return item;
    }

    private static Workbook findBook(String bookName) {
        if (sourceBook != null && bookName != null && bookName.equals(sourceBook.getBookName())) {
            return sourceBook;
        }
        emo.ss.embed.SheetView view = MainApp.getInstance().getActiveTable();
        return view != null ? view.getModel() : sourceBook;
    }

    private static app.doors.CellRange boundsOf(Vector<app.doors.CellRange> ranges) {
        app.doors.CellRange first = ranges.get(0);
        int r0 = first.getStartRow(), c0 = first.getStartColumn(), r1 = first.getEndRow(), c1 = first.getEndColumn();
        for (app.doors.CellRange r : ranges) {
            r0 = Math.min(r0, r.getStartRow());
            c0 = Math.min(c0, r.getStartColumn());
            r1 = Math.max(r1, r.getEndRow());
            c1 = Math.max(c1, r.getEndColumn());
        }
        return new app.doors.CellRange(r0, c0, r1, c1);
    }

    // ---- ending the copy state ----

    /** Ends the copy state (the moving border goes); the clipboard keeps its item. */
    public static void reset() {
        if (sourceSheet != null && state != STATE_NONE) {
            sourceSheet.markChanged(16777216L);
        }
        state = STATE_NONE;
        pendingPaste = false;
    }

    /** Forgets the copied ranges as well. */
    public static void clear() {
        reset();
        sourceBook = null;
        sourceSheet = null;
        sourceRanges = null;
        sourceItem = null;
        painterSource = false;
        pasteCount = 0;
    }

    /** Forgets the copied ranges and takes the range item off the clipboard. */
    public static void clearClipboard() {
        ClipItem item = sourceItem;
        clear();
        if (item != null && ClipBoard.getClip() == item) {
            ClipBoard.clear();
        }
    }

    /** Turns the format painter off and forgets its source. */
    public static void clearPainter() {
        EditUndoHelper.setFormatPainterMode2((byte) 0);
        if (painterSource) {
            clear();
        }
    }

    public static void clearCopy() {
        clearPainter();
        reset();
    }

    public static void release() {
        clear();
    }

    /** Ends the copy state when its sheet no longer belongs to its book. */
    public static void refresh() {
        if (sourceSheet == null || sourceBook == null) {
            return;
        }
        if (sourceBook.getSheet(sourceSheet.getSheetIndex()) != sourceSheet) {
            clear();
        }
    }

    public static void refreshSheets() {
        refresh();
    }

    public static int getState() {
        return state;
    }

    /** Marks whether a new copy may start (false while a dialog or an edit holds the selection). */
    public static void setState(boolean ready) {
        AutoShapeDefaults.ready = ready;
    }

    public static boolean isReady() {
        return ready;
    }

    // ---- auto-shape tools and the cell editor ----

    /** Non-zero while an auto-shape tool waits for its shape to be drawn. */
    public static int getMode() {
        return shapeMode;
    }

    public static void setShapeMode(boolean on) {
        shapeMode = on ? 1 : 0;
    }

    /** Records that the cell editor touched part kind (0 the cell text) of the copied state. */
    public static void addMask(byte kind) {
        editMask |= 1 << kind;
    }

    /** The cell edit ended: an edit of the copied cells ends the copy state. */
    public static void commit() {
        if (editMask != 0 && state != STATE_NONE) {
            reset();
        }
        editMask = 0;
    }

    public static void setActive(boolean on) {
        active = on;
    }

    public static boolean isActive() {
        return active;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    // ---- values that leave a cell ----

    /** Frees what a value that leaves its cell holds (a picture, an embedded object). */
    public static void releaseValue(Object value) {
        if (value instanceof Disposable) {
            ((Disposable) value).dispose();
        }
    }

    /**
     * Pastes the clip item's cell range into every range of the given sheets of book (sheet
     * indexes) with the paste edit that paste builds at the active cell, recording no undo step; a linked range (MultiRangeLink, type 1) is
     * refreshed so; sheet is the sheet the link lies on. An item that holds no cell range pastes
     * nothing.
     */
    public static void applyToSheet(Workbook book, int[] sheets, SheetView sheet, Vector<app.doors.CellRange> ranges, ClipItem item) {
        if (book == null || sheets == null || ranges == null || item == null
                || !(item.getOwner() instanceof CellRange)) {
            return;
        }
        for (int sheetIndex : sheets) {
            SheetView target = book.getSheet(sheetIndex);
            if (target == null) {
                continue;
            }
            for (app.doors.CellRange r : ranges) {
                if (r == null) {
                    continue;
                }
                PasteHelper.buildPasteEdit(item, new CellRange(book, target, r.getStartRow(), r.getStartColumn(),
                        r.getEndRow(), r.getEndColumn()), false, false, 0);
            }
        }
    }
}
