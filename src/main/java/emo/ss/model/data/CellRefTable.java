/*
 * Keeps a shared list of watched spreadsheet cells, each stored as one long key (row in the high
 * 32 bits, column in the low 32 bits) with its sheet in a parallel array, and shows them as rows
 * of a read-only Swing table model. Keys come in through the constructor or appendCells. Row,
 * column, move and sheet-removal events arrive through recordChange, onSheetEvent and
 * onSheetChange. applyStructureChange rewrites the keys for those events, and refreshRows then
 * rebuilds the table text. Structural edits are recorded in the undo compound as EditAction
 * objects, which replay the change or its inverse. Table updates are mostly posted to the Swing
 * event thread with invokeLater.
 */
package emo.ss.model.data;

import com.javax.swing.SwingUtilities;

import emo.book.model.DataEvent;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import app.doors.CellRange;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.PasteResult;
import emo.sheet.FunEvent;
import emo.book.model.Sheet;
import emo.sheet.SheetInfo;
import emo.simpletext.model.ComposeElement;
import emo.ss.formula.FormulaFormatter;
import emo.ss.model.named.NamedRangeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * One shared instance backs every registration, so watched cells from all open workbooks are held
 * in the same arrays and the same table model.
 */
public class CellRefTable {

    /**
     * Shared instance, set by the first constructor call or created empty by getInstance.
     */
    private static CellRefTable instance;

    /**
     * Packed cell keys: (row << 32) | column, so row 3, column 2 is stored as 0x0000000300000002.
     * Index i pairs with sheets[i] and with row i of the table model. It is null until the first
     * append and again after every entry is removed.
     */
    private long[] cells;

    /**
     * Sheet owning each key, parallel to cells.
     */
    private SheetView[] sheets;

    /**
     * Number of live entries in cells and sheets; each resize allocates both arrays at exactly
     * this length.
     */
    int count;

    /**
     * Built lazily by getDataModel, or by appendCells when it needs to add a table row; null until
     * then, and most refresh paths do nothing while it is null.
     */
    private ReadOnlyTableModel tableModel;

    /**
     * Set back to -1 whenever entries are appended.
     */
    byte cacheStamp = -1;

    private CellRefTable() {

    }

    /**
     * Any instance built this way forwards its sheet and keys to the shared instance, so only the
     * first one becomes the store and later ones only pass their data through.
     */
    public CellRefTable(SheetView sheet, Object cells) {
        if (instance == null) {
            instance = this;
        }

        instance.registerSheet(sheet, cells);
    }

    /**
     * Lazily creates an empty store when no constructor call has registered one yet.
     */
    public static CellRefTable getInstance() {
        if (instance == null) {
            instance = new CellRefTable();
        }

        return instance;
    }

    /**
     * Rewrites the stored keys of the entries whose sheet is in oldSheets after a structural edit
     * with the given code, then refreshes the table. Codes 2 to 9 shift or drop keys against every
     * range in oldRanges. Code 16 moves cells, code 32 only refreshes, and any other code returns
     * without touching keys or table.
     */
    private void applyStructureChange(int editCode, SheetView[] oldSheets, CellRange[] oldRanges,
                                      SheetView[] newSheets, CellRange[] newRanges) {
        switch (editCode) {
            // 插入行：其后单元格行号增加
            case 2: {
                // Example: inserting 3 rows at row 5 moves a cell on row 7 to row 10, while a cell
                // on row 4 stays; each range in oldRanges is applied in turn to the already
                // shifted key.
                for (int i = 0; i < count; i++) {
                    for (SheetView sheet : oldSheets) {
                        if (sheets[i] == sheet) {
                            for (CellRange range : oldRanges) {
                                int rowIndex = range.getStartRow();
                                int rowCount = range.getRowCount();

                                long cell = cells[i];
                                // The arithmetic shift leaves the row from the high 32 bits; the
                                // low 32 bits are put back unchanged as the column.
                                int row = (int) (cells[i] >> 32);

                                if (row >= rowIndex) {
                                    cells[i] = (row + rowCount) & 0xffffffffL;
                                    cells[i] = (cells[i] << 32) | ((int) cell);
                                }
                            }
                        }
                    }
                }
            }
            break;
            // 删除行
            case 3: {
                // Positions of the entries that fall inside the deleted rows; they are removed in
                // one removeCells call after the loop, so the loop indices stay valid while it
                // runs.
                ArrayList<Integer> index = new ArrayList<Integer>();
                for (int i = 0; i < count; i++) {
                    boolean isRemoved = false;
                    for (SheetView sheet : oldSheets) {
                        if (sheets[i] == sheet) {
                            for (CellRange range : oldRanges) {
                                int rowIndex = range.getStartRow();
                                int rowCount = range.getRowCount();

                                long cell = cells[i];
                                int row = (int) (cells[i] >> 32);

                                // Entries on a deleted row are dropped; entries below the block
                                // move up by the row count. Example: deleting rows 4 and 5 (start
                                // 4, count 2) drops a cell on row 5 and moves a cell on row 9 to
                                // row 7.
                                for (int j = rowIndex; j < rowIndex + rowCount; j++) {
                                    if (row == j) {
                                        isRemoved = true;
                                        index.add(i);
                                        break;
                                    }
                                }

                                if (!isRemoved) {
                                    if (row > rowIndex) {
                                        cells[i] = (row - rowCount) & 0xffffffffL;
                                        cells[i] = (cells[i] << 32) | ((int) cell);
                                    }
                                }
                            }
                        }
                    }
                }

                if (index.size() > 0) {
                    int[] rows = new int[index.size()];
                    for (int i = 0; i < rows.length; i++) {
                        rows[i] = index.get(i);
                    }

                    removeCells(rows);
                }
            }
            break;
            // 插入列：其后单元格列号增加
            case 4: {
                // Column counterpart of code 2: a cell at or right of the start column moves right
                // by the number of inserted columns.
                for (int i = 0; i < count; i++) {
                    for (SheetView sheet : oldSheets) {
                        if (sheets[i] == sheet) {
                            for (CellRange range : oldRanges) {
                                int colIndex = range.getStartColumn();
                                int colCount = range.getColumnCount();

                                long cell = cells[i];
                                int col = (int) cells[i];

                                if (col >= colIndex) {
                                    cells[i] = (cells[i] & 0xfffffff0000000L) | col + colCount;
                                }
                            }
                        }
                    }
                }
            }
            break;
            // 删除列
            case 5: {
                // Column counterpart of code 3: cells in the deleted columns are collected for
                // removal, and cells to their right move left by the column count.
                ArrayList<Integer> index = new ArrayList<Integer>();
                for (int i = 0; i < count; i++) {
                    boolean isRemoved = false;
                    for (SheetView sheet : oldSheets) {
                        if (sheets[i] == sheet) {
                            for (CellRange range : oldRanges) {
                                int colIndex = range.getStartColumn();
                                int colCount = range.getColumnCount();

                                long cell = cells[i];
                                int col = (int) cells[i];

                                for (int j = colIndex; j < colIndex + colCount; j++) {
                                    if (col == j) {
                                        isRemoved = true;
                                        index.add(i);
                                        break;
                                    }
                                }

                                if (!isRemoved) {
                                    if (col > colIndex) {
                                        cells[i] = col - colCount;
                                        cells[i] = cells[i] | (cell & 0xfffffff0000000L);
                                    }
                                }
                            }
                        }
                    }
                }

                if (index.size() > 0) {
                    int[] rows = new int[index.size()];
                    for (int i = 0; i < rows.length; i++) {
                        rows[i] = index.get(i);
                    }

                    removeCells(rows);
                }
            }
            break;
            // 列范围内的单元格下移
            case 6: {
                // Shift down that only affects cells whose column lies between the range's start
                // and end columns; cells outside that column band keep their rows.
                for (int i = 0; i < count; i++) {
                    for (SheetView sheet : oldSheets) {
                        if (sheets[i] == sheet) {
                            for (CellRange range : oldRanges) {
                                int rowIndex = range.getStartRow();
                                int rowCount = range.getRowCount();
                                int colIndex = range.getStartColumn();
                                int endCol = range.getEndColumn();

                                long cell = cells[i];
                                int row = (int) (cells[i] >> 32);
                                int col = (int) cells[i];

                                if (row >= rowIndex && col >= colIndex && col <= endCol) {
                                    cells[i] = (row + rowCount) & 0xffffffffL;
                                    cells[i] = (cells[i] << 32) | ((int) cell);
                                }
                            }
                        }
                    }
                }
            }
            break;
            // 列范围内的单元格上移
            case 7: {
                // Cells inside the block (rows start..start+count-1, columns start..end) are
                // removed. Cells below the block in the same column band move up by the row count.
                ArrayList<Integer> index = new ArrayList<Integer>();
                for (int i = 0; i < count; i++) {
                    boolean isRemoved = false;
                    for (SheetView sheet : oldSheets) {
                        if (sheets[i] == sheet) {
                            for (CellRange range : oldRanges) {
                                int rowIndex = range.getStartRow();
                                int rowCount = range.getRowCount();
                                int colIndex = range.getStartColumn();
                                int endCol = range.getEndColumn();

                                long cell = cells[i];
                                int row = (int) (cells[i] >> 32);
                                int col = (int) cells[i];

                                // The nested loop tests the cell against every position of the
                                // block; the outer break stops scanning after the first hit.
                                for (int j = rowIndex; j < rowIndex + rowCount; j++) {
                                    for (int k = colIndex; k <= endCol; k++) {
                                        if (row == j && col == k) {
                                            isRemoved = true;
                                            index.add(i);
                                            break;
                                        }
                                    }

                                    if (isRemoved) {
                                        break;
                                    }
                                }

                                if (!isRemoved) {
                                    if (row > rowIndex && col >= colIndex && col <= endCol) {
                                        cells[i] = (row - rowCount) & 0xffffffffL;
                                        cells[i] = (cells[i] << 32) | ((int) cell);
                                    }
                                }
                            }
                        }
                    }
                }

                if (index.size() > 0) {
                    int[] rows = new int[index.size()];
                    for (int i = 0; i < rows.length; i++) {
                        rows[i] = index.get(i);
                    }

                    removeCells(rows);
                }
            }
            break;
            // 行范围内的单元格右移
            case 8: {
                // Shift right limited to the rows between the range's start and end rows; cells in
                // other rows keep their columns.
                for (int i = 0; i < count; i++) {
                    for (SheetView sheet : oldSheets) {
                        if (sheets[i] == sheet) {
                            for (CellRange range : oldRanges) {
                                int rowIndex = range.getStartRow();
                                int endRow = range.getEndRow();
                                int colIndex = range.getStartColumn();
                                int colCount = range.getColumnCount();

                                long cell = cells[i];
                                int row = (int) (cells[i] >> 32);
                                int col = (int) cells[i];

                                if (col >= colIndex && row >= rowIndex && row <= endRow) {
                                    cells[i] = (cells[i] & 0xfffffff0000000L) | col + colCount;
                                }
                            }
                        }
                    }
                }
            }
            break;
            // 行范围内的单元格左移
            case 9: {
                // Cells inside the block (rows start..end, columns start..start+count-1) are
                // removed. Cells to their right in the same row band move left by the column
                // count.
                ArrayList<Integer> index = new ArrayList<Integer>();
                for (int i = 0; i < count; i++) {
                    boolean isRemoved = false;
                    for (SheetView sheet : oldSheets) {
                        if (sheets[i] == sheet) {
                            for (CellRange range : oldRanges) {
                                int rowIndex = range.getStartRow();
                                int endRow = range.getEndRow();
                                int colIndex = range.getStartColumn();
                                int colCount = range.getColumnCount();

                                long cell = cells[i];
                                int row = (int) (cells[i] >> 32);
                                int col = (int) cells[i];

                                for (int j = rowIndex; j <= endRow; j++) {
                                    for (int k = colIndex; k < colIndex + colCount; k++) {
                                        if (row == j && col == k) {
                                            isRemoved = true;
                                            index.add(i);
                                            break;
                                        }
                                    }

                                    if (isRemoved) {
                                        break;
                                    }
                                }

                                if (!isRemoved) {
                                    if (col > colIndex && row >= rowIndex && row <= endRow) {
                                        cells[i] = col - colCount;
                                        cells[i] = cells[i] | (cell & 0xfffffff0000000L);
                                    }
                                }
                            }
                        }
                    }
                }

                if (index.size() > 0) {
                    int[] rows = new int[index.size()];
                    for (int i = 0; i < rows.length; i++) {
                        rows[i] = index.get(i);
                    }

                    removeCells(rows);
                }
            }
            break;
            // 区域内的单元格移到新区域的对应位置
            case 16: {
                // Only the first old and new ranges are used. A cell inside the old range keeps
                // its offset from the range corner. Example: old start (2,3), new start (10,0):
                // cell (4,5) becomes (12,2).
                for (int i = 0; i < count; i++) {
                    for (SheetView sheet : oldSheets) {
                        if (sheet == sheets[i]) {
                            int row = (int) (cells[i] >> 32);
                            int col = (int) cells[i];

                            if (oldRanges[0].contains(row, col)) {
                                row = newRanges[0].getStartRow() + (row - oldRanges[0].getStartRow());
                                col = newRanges[0].getStartColumn() + (col - oldRanges[0].getStartColumn());

                                // The row is widened to an unsigned long before the shift so a
                                // negative int cannot spread sign bits into the key.
                                cells[i] = (row & 0xffffffffL) << 32 | col;

                                // A move onto another sheet also reassigns the entry's owning
                                // sheet.
                                if (newSheets[0] != sheet) {
                                    sheets[i] = newSheets[0];
                                }
                            }
                        }
                    }
                }
            }
            break;
            // 坐标不变，只刷新
            case 32:
                break;
            default:
                // Unknown codes return here, so only handled codes reach refreshRows.
                return;
        }

        // 刷新表格数据
        refreshRows();
    }

    /**
     * Appends six display values for one cell to row, in table column order: book file name, sheet
     * name, defined name, address, shown value and formula text. It does not add the empty seventh
     * column that appendCells and getDataModel add.
     */
    private void fillRow(SheetView sheet, int rowIndex, int colIndex, Vector row) {
        String bookName = sheet.getOwner().getBookName();
        // Only the part after the last path separator is kept, so a full file path shows as its
        // file name.
        bookName = bookName.substring(bookName.lastIndexOf(File.separatorChar) + 1);

        row.add(bookName);
        row.add(sheet.resolveName());

        // 名称
        NamedRangeManager manager = NamedRangeManager.getManager(sheet.getWorkbook());
        if (manager != null) {
            // Asks for a name whose range is exactly this one cell, by passing the same row and
            // column as both corners.
            row.add(manager.getRangeName(sheet, rowIndex, colIndex, rowIndex, colIndex));
        } else {
            row.add(null);
        }

        // 单元格地址
        row.add(CellTextUtil.toColumnLetters(colIndex).concat(String.valueOf(rowIndex + 1)));

        // 单元格值
        Object obj = sheet.getCellData(rowIndex, colIndex);
        // Values that CellTextUtil does not treat as displayable get a null cell. Rich content is
        // turned into its plain text, and everything else is formatted with the cell's format
        // item.
        if (CellTextUtil.isDisplayable(obj)) {
            if (obj instanceof ComposeElement) {
                row.add(CellTextUtil.getElementText(sheet,
                        (ComposeElement) obj));
            } else {
                row.add(CellTextUtil.formatValue(sheet.getWorkbook(), obj,
                        sheet.getLibItem(rowIndex, colIndex, 1048576)));
            }
        } else {
            row.add(null);
        }

        // 单元格值公式
        if (obj instanceof ValueWrapper) {
            String formula = FormulaFormatter.formatFormula((ValueWrapper) obj, sheet, rowIndex, colIndex);
            row.add(formula);
        } else {
            row.add(null);
        }
    }

    /**
     * Accepts only a long[] of packed keys; any other object is ignored. The keys are added
     * without building table rows; refreshRows or getDataModel creates those rows later.
     */
    private void registerSheet(SheetView sheet, Object cells) {
        if (cells instanceof long[]) {
            long[] keys = (long[]) cells;
            Vector<Long> vector = new Vector<Long>();
            for (long key : keys) {
                vector.add(key);
            }

            Workbook workbook = sheet.getWorkbook();
            appendCells(vector, (SheetView) sheet, true);

            // 注册实时动态刷新事件
            if (workbook.getFunction(12) == null) {
                new DataBinding(this, workbook);
            }
        }
    }

    /**
     * Appends the keys in vector, all owned by sheet, by copying into arrays one larger per key.
     * When isPasted is false it also builds and appends a seven-column table row for each key. An
     * empty vector returns before anything changes.
     */
    private void appendCells(Vector<Long> vector, SheetView sheet, boolean isPasted) {
        int length = vector.size();

        if (length == 0) {
            return;
        }

        NamedRangeManager manager = NamedRangeManager.getManager(sheet.getWorkbook());

        // Existing entries are copied into the new arrays first, and the new keys fill slots
        // count..count+length-1.
        int n = count;
        long[] keys = new long[n + length];
        SheetView[] sheetViews = new SheetView[n + length];
        if (n > 0) {
            System.arraycopy(cells, 0, keys, 0, n);
            System.arraycopy(sheets, 0, sheetViews, 0, count);
        }
        for (int i = 0; i < length; i++) {
            Vector row = new Vector();
            int rowIndex;
            int colIndex;

            keys[i + count] = vector.elementAt(i);
            sheetViews[i + count] = sheet;

            if (!isPasted) {
                String bookName = sheet.getOwner().getBookName();
                bookName = bookName.substring(bookName.lastIndexOf(File.separatorChar) + 1);
                row.add(bookName);

                row.add(sheet.resolveName());

                rowIndex = (int) (vector.elementAt(i) >> 32);
                colIndex = (int) (long) vector.elementAt(i);

                // 名称
                if (manager != null) {
                    row.add(manager.getRangeName(sheet, rowIndex, colIndex, rowIndex, colIndex));
                } else {
                    row.add(null);
                }

                // 单元格地址
                row.add(CellTextUtil.toColumnLetters(colIndex).concat(String.valueOf(rowIndex + 1)));

                // 单元格值
                Object obj = sheet.getCellData(rowIndex, colIndex);
                if (CellTextUtil.isDisplayable(obj)) {
                    if (obj instanceof ComposeElement) {
                        row.add(CellTextUtil.getElementText(sheet,
                                (ComposeElement) obj));
                    } else {
                        row.add(CellTextUtil.formatValue(sheet.getWorkbook(), obj, sheet.getLibItem(rowIndex, colIndex, 1048576)));
                    }
                } else {
                    row.add(null);
                }

                // 单元格值公式
                if (obj instanceof ValueWrapper) {
                    String formula = FormulaFormatter.formatFormula((ValueWrapper) obj, sheet, rowIndex, colIndex);
                    row.add(formula);
                } else {
                    row.add(null);
                }

                // 最后一列为空
                row.add(null);

                // getDataModel builds its rows from cells, which still holds only the old entries
                // here because cells is reassigned after the loop, so the new row is not added
                // twice.
                if (tableModel == null) {
                    tableModel = getDataModel();
                }

                tableModel.getDataVector().add(row);
            }
        }

        // The fields are replaced only after every table row was added, so the arrays and the
        // model agree once this method returns.
        cells = keys;
        sheets = sheetViews;

        count += length;

        cacheStamp = -1;
    }

    /**
     * For each removed sheet, if its workbook has a DataBinding and no remaining entry's sheet has
     * that workbook as owner, the binding stops listening and the sheet's stored key property
     * (202, 11) is cleared. It must run after the arrays are updated, or the removed entries would
     * still count as remaining.
     */
    private void detachSheets(SheetView[] removedSheets) {
        for (SheetView sheet : removedSheets) {
            Workbook workbook = sheet.getWorkbook();
            DataBinding binding = (DataBinding) workbook.getFunction(12);
            if (binding != null) {
                boolean isWbClosed = true;
                if (sheets != null) {
                    for (SheetView view : sheets) {
                        if (workbook == view.getOwner()) {
                            isWbClosed = false;
                            break;
                        }
                    }
                }

                if (isWbClosed) {
                    // 清理注册的动态刷新监听
                    workbook.removeTableModelListener(binding);
                    sheet.setPropertyValue(202, 11, null);
                }
            }
        }
    }

    /**
     * If the table has fewer rows than there are entries, it only builds rows for the missing tail
     * entries and leaves existing rows as they are. Otherwise it rewrites columns 0 to 5 of each
     * of the first count rows in place. Entries with a null sheet are skipped in both modes.
     */
    private void refreshRows() {
        if (tableModel == null) {
            return;
        }

        Vector dataVector = tableModel.getDataVector();

        if (dataVector.size() < count) {
            // Starts at the current row count, so with 4 rows and 6 entries only entries 4 and 5
            // get new rows.
            for (int i = dataVector.size(); i < count; i++) {
                if (sheets[i] == null) {
                    continue;
                }

                int rowIndex = (int) (cells[i] >> 32);
                int colIndex = (int) (long) cells[i];

                Vector row = new Vector();
                fillRow(sheets[i], rowIndex, colIndex, row);
                dataVector.add(row);
            }
        } else {
            for (int i = 0; i < count; i++) {
                if (sheets[i] == null) {
                    continue;
                }

                Vector row = (Vector) dataVector.get(i);

                int rowIndex = (int) (cells[i] >> 32);
                int colIndex = (int) (long) cells[i];

                // 第一列，工作簿名
                String bookName = sheets[i].getOwner().getBookName();
                bookName = bookName.substring(bookName.lastIndexOf(File.separatorChar) + 1);
                row.setElementAt(bookName, 0);

                // 工作表名
                row.setElementAt(sheets[i].resolveName(), 1);

                // 名称
                NamedRangeManager manager = NamedRangeManager.getManager(sheets[i].getWorkbook());
                if (manager != null) {
                    row.setElementAt(manager.getRangeName(sheets[i], rowIndex, colIndex, rowIndex, colIndex), 2);
                } else {
                    row.setElementAt(null, 2);
                }

                // 单元格地址
                row.setElementAt(CellTextUtil.toColumnLetters(colIndex).concat(String.valueOf(rowIndex + 1)), 3);

                // 单元格值
                Object obj = sheets[i].getCellData(rowIndex, colIndex);
                if (CellTextUtil.isDisplayable(obj)) {
                    if (obj instanceof ComposeElement) {
                        row.setElementAt(CellTextUtil.getElementText(sheets[i],
                                (ComposeElement) obj), 4);
                    } else {
                        row.setElementAt(CellTextUtil.formatValue(sheets[i].getWorkbook(), obj,
                                sheets[i].getLibItem(rowIndex, colIndex, 1048576)), 4);
                    }
                } else {
                    row.setElementAt(null, 4);
                }

                // 单元格值公式
                if (obj instanceof ValueWrapper) {
                    String formula = FormulaFormatter.formatFormula((ValueWrapper) obj, sheets[i], rowIndex, colIndex);
                    row.setElementAt(formula, 5);
                } else {
                    row.setElementAt(null, 5);
                }

                // The row was edited in place; setting it back keeps the same object at index i.
                dataVector.setElementAt(row, i);
            }
        }

        // One full data-changed event tells every view of the model to repaint after the whole
        // batch.
        tableModel.fireTableDataChanged();
    }

    /**
     * Writes, for every sheet of the workbook, the keys of the entries on that sheet into the
     * sheet property (202, 11). A sheet with no entries gets null there, so a sheet that had
     * entries earlier loses them.
     */
    public void pushCellValues(Workbook workbook) {
        ArrayList<Long> list = new ArrayList<Long>();
        for (SheetView sheet : workbook.getSheetVector()) {
            for (int i = 0; i < count; i++) {
                if (sheet == sheets[i]) {
                    list.add(cells[i]);
                }
            }

            if (list.size() > 0) {
                long[] keys = new long[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    keys[i] = list.get(i);
                }

                sheet.setPropertyValue(202, 11, keys);

                // The list is shared across sheets, so it is cleared after each sheet that had
                // entries.
                list.clear();
            } else {
                sheet.setPropertyValue(202, 11, null);
            }
        }
    }

    public void onSheetEvent(DataEvent evt) {
        final long eventId = evt.getFlags();
        // The mask test only passes events with one of the selected flag bits set and the 0x100000
        // bit clear; the refresh is posted to the event thread rather than run in the caller's
        // thread.
        if (tableModel != null && (eventId & 0x101d02bL) != 0 && (eventId & 0x100000L) == 0) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    refreshRows();
                }
            });
        }
    }

    /**
     * Index 1 refreshes the table at once. Index 5 carries a workbook in its data and attaches a
     * DataBinding to it unless slot 12 already holds one. The undo compound is not used here.
     */
    public void onSheetChange(SheetInfo info, CompoundEdit undo) {
        int attr = info.getIndex();
        if (attr == 1) {
            refreshRows();
        } else if (attr == 5) {
            Object book = info.getData();
            if (book instanceof Workbook) {
                if (((Workbook) book).getFunction(12) == null) {
                    new DataBinding(this, (Workbook) book);
                }
            }
        }
    }

    /**
     * Handles only edit codes 2 to 9, 16 and 34, and returns for any other code. Code 34 removes
     * all entries of the given sheets at once. The other codes add an EditAction to the undo
     * compound and post the key rewrite to the event thread.
     */
    public void recordChange(FunEvent funEvent, CompoundEdit undo) {
        boolean isDataTable = false;
        int editCode = funEvent.getType();
        switch (editCode) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 16:
            case 34:
                isDataTable = true;
                break;
            default:
                isDataTable = false;
        }

        if (!isDataTable) {
            return;
        }

        final SheetView[] oldSheets = funEvent.getSheets(); // choice: the first pair of fireFunChanged is the old side, the newSheets/newRanges fields the new side
        final CellRange[] oldRanges = funEvent.getRanges();

        // The rewrite runs later on the event thread, so these arrays are held by the Runnable and
        // the EditAction rather than read again from the event.
        final CellRange[] newRanges = funEvent.getSourceRanges();
        final SheetView[] newSheets = funEvent.getSourceSheets();

        // 34：移除工作表上的全部引用
        if (editCode == 34) {
            removeSheets((SheetView[]) newSheets);
        } else {
            undo.addEdit(new EditAction(editCode, oldSheets, oldRanges, newSheets, newRanges));
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    applyStructureChange(editCode, newSheets, newRanges, oldSheets, oldRanges);
                }
            });
        }
    }

    /**
     * Removes the entries at the given positions from both arrays and the table, then detaches
     * workbooks left without entries. Null, empty or longer-than-count input does nothing. The
     * compaction walk matches positions in order, so delRows must be ascending and free of
     * duplicates.
     */
    public void removeCells(int[] delRows) {
        int length = delRows == null ? 0 : delRows.length;

        if (length == 0 || length > count) {
            return;
        }

        // The owning sheets are captured before compaction, because after it the indices no longer
        // point at the removed entries.
        SheetView[] removedSheets = new SheetView[delRows.length];

        for (int i = 0; i < delRows.length; i++) {
            removedSheets[i] = (SheetView) sheets[delRows[i]];
        }

        int n = count;
        // Removing every entry resets the arrays to null rather than to empty arrays, so later
        // code must cope with null cells and sheets.
        if (length == n) {
            cells = null;
            sheets = null;

            count = 0;
            if (tableModel != null) {
                tableModel.getDataVector().removeAllElements();
            }
        } else {
            long[] keys = new long[n - length];
            SheetView[] sheetViews = new SheetView[n - length];
            int delCount = 0;

            int j = 0;
            for (int i = 0; i < count; i++) {
                // Example: five entries and delRows {1,3} keep entries 0, 2 and 4; each dropped
                // entry marks its book as needing to be saved.
                if (delCount < delRows.length && i == delRows[delCount]) {
                    ++delCount;
                    sheets[i].getOwner().mustSave();
                } else {
                    keys[j] = cells[i];
                    sheetViews[j++] = (SheetView) sheets[i];
                }
            }

            if (tableModel != null) {
                // Table rows are removed from the highest position down so earlier removals do not
                // shift the positions still to be removed.
                for (int i = delRows.length - 1; i >= 0; i--) {
                    tableModel.getDataVector().remove(delRows[i]);
                }
            }

            cells = keys;
            sheets = sheetViews;
            count -= length;
        }

        detachSheets(removedSheets);
    }

    /**
     * Removes every entry whose sheet is in removedSheets, marking each affected book as needing
     * to be saved, and fires one table change before detaching.
     */
    public void removeSheets(SheetView[] removedSheets) {
        long[] keys = new long[count];
        SheetView[] sheetViews = new SheetView[count];
        int delCount = 0;

        Vector dataVector = tableModel != null ? tableModel.getDataVector() : null;
        for (Sheet removedSheet : removedSheets) {
            // Kept entries are written from the back of the scratch arrays, so they end up packed
            // at the tail in their original order. Example: five entries with positions 1 and 3
            // removed leave slots 2 to 4 filled, and the copy below starts at offset delCount = 2.
            int j = count - 1;
            for (int i = count - 1; i >= 0; i--) {
                if (sheets[i] == removedSheet) {
                    delCount++;
                    if (dataVector != null) {
                        // Matching table rows are first set to null and removed in a second pass,
                        // so indices stay aligned with the entry arrays during this loop.
                        dataVector.set(i, null);
                    }

                    sheets[i].getOwner().mustSave();
                } else {
                    keys[j] = cells[i];
                    sheetViews[j--] = (SheetView) sheets[i];
                }
            }
        }

        if (dataVector != null) {
            // Walks from the end so removing a null row does not shift rows still to be checked.
            for (int i = count - 1; i >= 0; i--) {
                if (dataVector.get(i) == null) {
                    dataVector.remove(i);
                }
            }
        }

        if (delCount > 0) {
            cells = new long[count - delCount];
            sheets = new SheetView[count - delCount];
            System.arraycopy(keys, delCount, cells, 0, count - delCount);
            System.arraycopy(sheetViews, delCount, sheets, 0, count - delCount);

            count -= delCount;
        }

        if (tableModel != null) {
            tableModel.fireTableDataChanged();
        }

        detachSheets(removedSheets);
    }

    /**
     * Collects each distinct sheet whose owner is the given workbook, and drops all their entries
     * with one removeSheets call.
     */
    public void removeSheet(Workbook book) {
        ArrayList<SheetView> delSheets = new ArrayList<SheetView>();
        if (sheets != null) {
            for (SheetView sheet : sheets) {
                if (sheet.getOwner() == book && !delSheets.contains(sheet)) {
                    delSheets.add(sheet);
                }
            }
        }

        if (delSheets.size() > 0) {
            SheetView[] sheetViews = new SheetView[delSheets.size()];
            delSheets.toArray(sheetViews);
            removeSheets(sheetViews);
        }
    }

    /**
     * Returns the live key array itself, not a copy: it is null when no entries exist and is
     * replaced, not resized, on every change.
     */
    public long[] getCellKeys() {
        return cells;
    }

    /**
     * Builds the table model once, with seven headers whose last is empty, and returns the same
     * model after that. Unlike fillRow, this path creates the name manager when the workbook has
     * none, so the name column is always looked up.
     */
    public ReadOnlyTableModel getDataModel() {
        if (tableModel == null) {
            Vector<String> columnName = new Vector<String>();
            columnName.add("工作簿");
            columnName.add("工作表");
            columnName.add("名称");
            columnName.add("单元格");
            columnName.add("值");
            columnName.add("公式");
            columnName.add("");

            Vector<Vector<String>> vector = new Vector<Vector<String>>();
            // The row count comes from the key array length, which the resize code keeps equal to
            // count.
            int length = cells == null || sheets == null ? 0 : cells.length;
            for (int i = 0; i < length; i++) {
                Vector<String> row = new Vector<String>();

                // 第一列，工作簿名
                String bookName = sheets[i].getOwner().getBookName();
                bookName = bookName.substring(bookName.lastIndexOf(File.separatorChar) + 1);
                row.add(bookName);

                // 工作表名
                row.add(sheets[i].resolveName());

                // 名称
                NamedRangeManager manager = NamedRangeManager.getOrCreateManager(sheets[i].getWorkbook(), true);
                int rowIndex1 = (int) (cells[i] >> 32);
                int colIndex1 = (int) cells[i];
                row.add(manager.getRangeName(sheets[i], rowIndex1, colIndex1, rowIndex1, colIndex1));

                // 单元格地址
                row.add(CellTextUtil.toColumnLetters(colIndex1).concat(String.valueOf(rowIndex1 + 1)));

                // 单元格值
                Object obj = sheets[i].getCellData(rowIndex1, colIndex1);
                if (CellTextUtil.isDisplayable(obj)) {
                    if (obj instanceof ComposeElement) {
                        row.add(CellTextUtil.getElementText(sheets[i],
                                (ComposeElement) obj));
                    } else {
                        row.add(CellTextUtil.formatValue(sheets[i].getWorkbook(), obj, sheets[i].getLibItem(rowIndex1, colIndex1, 1048576)));
                    }
                } else {
                    row.add(null);
                }

                // 单元格值公式
                if (obj instanceof ValueWrapper) {
                    String formula = FormulaFormatter.formatFormula((ValueWrapper) obj, sheets[i], rowIndex1, colIndex1);
                    row.add(formula);
                } else {
                    row.add(null);
                }

                // 最后一列为空
                row.add(null);

                vector.add(row);
            }

            tableModel = new ReadOnlyTableModel(vector, columnName);
        }

        return tableModel;
    }

    /**
     * Undo record for one structural edit. It keeps the edit code and both sheet/range pairs so
     * the change can be replayed or reversed after the first rewrite.
     */
    private class EditAction extends PasteResult {
        private int changeType;
        private SheetView[] oldSheets;
        private CellRange[] oldRanges;

        private SheetView[] newSheets;
        private CellRange[] newRanges;

        public EditAction(int changeType, SheetView[] oldSheets, CellRange[] oldRanges, SheetView[] newSheets,
                          CellRange[] newRanges) {
            this.changeType = changeType;

            this.oldSheets = oldSheets;
            this.oldRanges = oldRanges;

            this.newSheets = newSheets;
            this.newRanges = newRanges;
        }

        /**
         * Drops the held sheets and ranges after the parent clears, so the record no longer keeps
         * them reachable.
         */
        @Override
        public void clear() {
            super.clear();
            oldSheets = null;
            oldRanges = null;

            newSheets = null;
            newRanges = null;
        }

        /**
         * Replays the recorded change on the keys only when the parent redo succeeds.
         */
        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }

            applyStructureChange(changeType, oldSheets, oldRanges, newSheets, newRanges);

            return true;
        }

        /**
         * Reverses the change on the keys only when the parent undo succeeds; a code without a
         * case here leaves the keys unchanged.
         */
        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }

            // 每种变化以其反向变化撤销
            switch (changeType) {
                case 2: {
                    applyStructureChange(3, oldSheets, oldRanges, null, null);
                }
                break;
                case 3: {
                    applyStructureChange(2, oldSheets, oldRanges, null, null);
                }
                break;
                case 4: {
                    applyStructureChange(5, oldSheets, oldRanges, null, null);
                }
                break;
                case 5: {
                    applyStructureChange(4, oldSheets, oldRanges, null, null);
                }
                break;
                case 6: {
                    applyStructureChange(7, oldSheets, oldRanges, null, null);
                }
                break;
                case 7: {
                    applyStructureChange(6, oldSheets, oldRanges, null, null);
                }
                break;
                case 8: {
                    applyStructureChange(9, oldSheets, oldRanges, null, null);
                }
                break;
                case 9: {
                    applyStructureChange(8, oldSheets, oldRanges, null, null);
                }
                break;
                case 16: {
                    // A move is undone by moving back, with the old and new sheets and ranges
                    // swapped.
                    applyStructureChange(16, newSheets, newRanges, oldSheets, oldRanges);
                }
            }

            return true;
        }
    }

}
