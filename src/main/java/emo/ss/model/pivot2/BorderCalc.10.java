package emo.ss.model.pivot2;

import emo.book.model.SheetDataProvider;
import emo.book.model.SheetView;
import emo.commonkit.CloneUtil;
import emo.commonkit.ConstantPool;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.main.MainApp;
import emo.ss.model.pivot.PivotCache;
import emo.ss.model.pivot.PivotField;
import emo.ss.model.pivot.PivotItem;
import emo.ss.model.pivot.RowModel;
import emo.style.IntArrayList;
import emo.style.TextStyle;

import java.util.Vector;

// Lays out a pivot table on a sheet and draws its borders, styles and cell ranges.
public class BorderCalc implements Disposable, SheetDataProvider {

    private int rowIndex;
    private IntArrayList style;
    private IntArrayList lineStyle;
    private IntArrayList columnStyle;
    public int activeIndex;

    private PivotLayout headerStyle;
    private PivotLayout arrayInfo;
    /**
     * Read from slots 1 to 4 of the sheet's pivot info in loadElement and written back there;
     * sourceRange uses slot 5.
     */
    private CellRange bodyRange, headRange, bodyRange2, summaryRange;
    private int[] dimensionBuffer = new int[2];
    private int lastIndex = -1;
    BorderSpec owner;
    private LayoutSettings context2;
    private PivotCache dataSource;
    private RowModel model;
    private SheetView context3;
    private CellRange sourceRange;

    // Drops the matrix columns whose item is hidden in one of the fields (or is not the selected
    // item of a field with a selection); null when no column is left, a copy when none is dropped.
    private int[][] removeHiddenItems(RowModel table, Vector<PivotField> fields, int[][] matrix) {
        if (fields != null && fields.size() != 0 && matrix != null) {
            // The column count comes from row 0, so matrix[0] must be non-null and every non-null
            // row must be at least this long.
            int length = matrix[0].length;
            boolean[] hidden = new boolean[length];
            int size = fields.size();
            int remaining = length;
            for (int i = 0; i < size; i++) {
                PivotField field = fields.get(i);
                if (field != null) {
                    PivotItem[] items = field.getItems();
                    if (items != null) {
                        int fieldIndex = field.getIndex();
                        int selected = field.getSelectedIndex();
                        for (int j = 0; j < items.length; j++) {
                            boolean hide;
                            // A selected item wins: every other item of that field is dropped,
                            // even when the table shows all items.
                            if (selected >= 0) {
                                hide = j != selected;
                            } else if (!table.isShowAllItems()) {
                                hide = items[j].isHidden();
                            } else {
                                hide = false;
                            }
                            if (hide) {
                                // Columns are matched on the item's getIndex() value in the
                                // field's own matrix row, not on the item's position j.
                                int value = items[j].getIndex();
                                int[] line = matrix[fieldIndex];
                                for (int c = 0; c < length; c++) {
                                    // Skipping columns already hidden keeps remaining exact when
                                    // several items or fields hit the same column.
                                    if (!hidden[c] && line[c] == value) {
                                        hidden[c] = true;
                                        remaining--;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (remaining != length) {
                if (remaining == 0) {
                    // Every column was hidden, so callers get null here, not an empty matrix.
                    return null;
                }
                // Example: 5 columns with columns 1 and 3 hidden give remaining 3, and source
                // columns 0, 2 and 4 become columns 0, 1 and 2. Rows that are null in matrix stay
                // all zeros here.
                int[][] result = new int[matrix.length][remaining];
                int column = 0;
                for (int c = 0; c < length; c++) {
                    if (!hidden[c]) {
                        for (int r = 0; r < matrix.length; r++) {
                            if (matrix[r] != null) {
                                result[r][column] = matrix[r][c];
                            }
                        }
                        column++;
                    }
                }
                return result;
            }
        }
        // Reached for null or empty fields, a null matrix, or when no column is hidden.
        return (int[][]) CloneUtil.deepCopy((Object) matrix);
    }

    // Like removeHiddenItems, but only looks at the fields in the vector and only honours a
    // field's selected item when usePageSelection is set; returns the matrix itself when no
    // column is dropped.
    private int[][] filterHiddenItems(RowModel table, Vector<?> fields, int[][] matrix, boolean usePageSelection) {
        if (fields != null && fields.size() != 0) {
            // When fields are given but there is no matrix, null comes back.
            if (matrix == null) {
                return matrix;
            }
            int length = matrix[0].length;
            boolean[] hidden = new boolean[length];
            int size = fields.size();
            int remaining = length;
            for (int i = 0; i < size; i++) {
                Object element = fields.get(i);
                // Elements that are not PivotField are skipped.
                if (element instanceof PivotField) {
                    PivotField field = (PivotField) element;
                    PivotItem[] items = field.getItems();
                    if (items != null) {
                        int fieldIndex = field.getIndex();
                        int selected = field.getSelectedIndex();
                        for (int j = 0; j < items.length; j++) {
                            boolean hide;
                            // Without usePageSelection only each item's own hidden flag counts;
                            // the selected index and isShowAllItems are ignored.
                            if (usePageSelection) {
                                if (selected >= 0) {
                                    hide = j != selected;
                                } else if (!table.isShowAllItems()) {
                                    hide = items[j].isHidden();
                                } else {
                                    hide = false;
                                }
                            } else {
                                hide = items[j].isHidden();
                            }
                            if (hide) {
                                int value = items[j].getIndex();
                                for (int c = 0; c < length; c++) {
                                    if (!hidden[c] && matrix[fieldIndex][c] == value) {
                                        hidden[c] = true;
                                        remaining--;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (remaining == length) {
                // This is the same instance as the input, so changes to the result also change
                // matrix.
                return matrix;
            }
            if (remaining == 0) {
                return null;
            }
            int[][] result = new int[matrix.length][remaining];
            int column = 0;
            for (int c = 0; c < length; c++) {
                if (!hidden[c]) {
                    for (int r = 0; r < matrix.length; r++) {
                        if (matrix[r] != null) {
                            result[r][column] = matrix[r][c];
                        }
                    }
                    column++;
                }
            }
            return result;
        }
        return matrix;
    }

    // Places the page fields above the range: each entry holds the field index, the row offset
    // and the column offset. Fields wrap after getPageWrapCount() entries, going down then over
    // or over then down. The range is moved down when the fields would start above row 0.
    private int[][] layoutPageFields(Vector<PivotField> fields, RowModel table, CellRange range) {
        if (fields != null) {
            int size = fields.size();
            if (size != 0) {
                int wrap = table.getPageWrapCount();
                boolean downThenOver = table.isDownThenOver();
                // Offsets are relative to the range's start row, and the fields end at offset -2,
                // leaving row -1 empty. The default -2 is for one row of fields side by side when
                // wrap is 0.
                int firstRow = -2;
                if (downThenOver) {
                    // Down then over, with wrap 2 and 5 fields, gives firstRow -3: the fields fill
                    // rows -3 and -2 in columns 0, 3 and 6.
                    if (wrap != 0 && size >= wrap) {
                        firstRow = -1 - wrap;
                    } else {
                        firstRow = -1 - size;
                    }
                } else if (wrap != 0) {
                    // Over then down uses one row per group of wrap fields: 5 fields with wrap 2
                    // need 3 rows, so firstRow is -4.
                    firstRow = -1 - size / wrap - (size % wrap > 0 ? 1 : 0);
                }
                int top = range.getStartRow() + firstRow;
                // Only the start row of the caller's range moves, by -top, so the topmost field
                // lands on row 0. The stored offsets stay relative to the moved start.
                if (top < 0) {
                    range.setStartRow(range.getStartRow() - top);
                }
                int[][] result = new int[size][3];
                // Without wrapping, down then over stacks every field in column 0; otherwise all
                // fields share firstRow, three columns apart.
                if (wrap == 0) {
                    int i = 0;
                    int col = 0;
                    while (i < size) {
                        PivotField field = fields.get(i);
                        result[i][0] = field.getIndex();
                        result[i][1] = firstRow;
                        result[i][2] = col;
                        if (++i >= size) {
                            break;
                        }
                        if (downThenOver) {
                            firstRow++;
                            continue;
                        }
                        col += 3;
                    }
                    return result;
                }
                int row = firstRow;
                int col = 0;
                int count = 0;
                int i = 0;
                while (i < size) {
                    PivotField field = fields.get(i);
                    result[i][0] = field.getIndex();
                    result[i][1] = row;
                    result[i][2] = col;
                    count++;
                    if (++i >= size) {
                        break;
                    }
                    if (downThenOver) {
                        row++;
                    } else {
                        col += 3;
                    }
                    // After wrap entries a new group starts. Down then over begins a new column
                    // block back at firstRow; over then down begins the next row back at column 0.
                    if (count == wrap) {
                        count = 0;
                        if (downThenOver) {
                            col += 3;
                            row = firstRow;
                        } else {
                            row++;
                            col = 0;
                        }
                    }
                }
                return result;
            }
        }
        // Returned for null or empty fields; the range is left unchanged in that case.
        return null;
    }

    /**
     * Tries the fields in model order. Each positive matchWordAt result records the field index in
     * ls and becomes the position passed for later fields. Returns the last such position, or a
     * when nothing matched.
     */
    private int findElementByName(String name, int a, IntArrayList ls) {
        PivotField[] fields = model.getFields();
        int i = 0;
        int pos;
        for (; i < fields.length; i++)  {
            if ((pos = matchWordAt(name, fields[i].getName(), a)) > 0) {
                ls.add(i);
                a = pos;
            }
        }
        return a;
    }

    private Object lookupCellValue(int[][] a, int x, int y) {
        return computeValue(a, x, y, -1);
    }

    /**
     * Reads the pivot entry at index from s. Slots 1 to 5 are ranges, and slot 6 is the cache
     * index, which must be non-null because it is unboxed. A missing slot 5 gets a default range.
     */
    private void loadElement(SheetView s, int index) {
    	activeIndex = index;
    	context3 = s;
        Object[] array = s.getPivotInfo(activeIndex);

        bodyRange = (CellRange) array[1];
        headRange = (CellRange) array[2];
        bodyRange2 = (CellRange) array[3];
        summaryRange = (CellRange) array[4];
        sourceRange =  array[5] != null ? (CellRange) array[5] :
                new CellRange(2, 0, 2, 0);

        int cacheIndex = (Integer) array[6];
        model = new RowModel(cacheIndex, s);
        dataSource = model.getCache();

        // The ranges are written back after applyFormulaToSheet, so the sheet gets whatever these
        // fields hold once it has run, including the default sourceRange.
        applyFormulaToSheet(model, s, null, true);

        s.setPivotInfo(activeIndex, 1, bodyRange, 1);
        s.setPivotInfo(activeIndex, 2, headRange, 1);
        s.setPivotInfo(activeIndex, 3, bodyRange2, 1);
        s.setPivotInfo(activeIndex, 4, summaryRange, 1);
        s.setPivotInfo(activeIndex, 5, sourceRange, 1);

        // The cache is given this object as its source only after the model, ranges and settings
        // are in place.
        context2 = new LayoutSettings (this);
        context2.setTable(MainApp.getInstance().getActiveTable());
        dataSource.swapSource(this);
    }

    /**
     * x shifts both bodyRange.r0() and r1(); y is used as both column bounds in each
     * applyCellStyle call. One TextStyle is changed between calls, so flags set earlier carry into
     * later cells.
     */
    private void drawPivotBody(SheetView pane, int x, int y) {
        TextStyle borderspec = new TextStyle();
        borderspec.hasFlagThree = true;
        borderspec.hasFlagTwo = true;
        borderspec.flagThreeIndex = 0;
        borderspec.flagTwoIndex = 0;
        borderspec.flagThreeRatio = 0.25f;
        borderspec.flagTwoRatio = 0.25f;
        int bottomIndex = x + bodyRange.r1();

        applyCellStyle(pane, bodyRange.r0()+x, y, bottomIndex-1, y, borderspec);
        // The cell at bottomIndex gets flag four on top of flags two and three.
        borderspec.hasFlagFour = true;
        borderspec.flagFourIndex = 0;
        borderspec.flagFourRatio = 0.25f;
        applyCellStyle(pane, bottomIndex, y, bottomIndex, y, borderspec);

        // Flag two is cleared so the cell at r0()+x-1 gets only flags three and four.
        borderspec.hasFlagTwo = false;
        borderspec.flagTwoIndex = -1;
        borderspec.flagTwoRatio = 0;
        drawRangeBorder(pane, bodyRange.r0() + x - 1, y, borderspec);
    }

    /**
     * Styles rows row to row + rowCount for one layout type. The cells from col to endCol-1 are
     * styled first, then endCol alone, which gets type 3 in every case except the default. Types
     * 1, 5, 6 and the default start the first call at col+1 and style col separately with flag two
     * added. Types 0, 4 and 7 are identical.
     */
    private void drawStyledCell(SheetView s, int type, int col, int row, int endCol, int rowCount) {
        TextStyle t = new TextStyle();
        switch (type) {
            case 0: {
                t.hasColor = true;
                t.color = com.android.a.a.g.c;
                t.setSharedAttr(s.getBook(), com.android.a.a.g.k);
                t.setBold(true);
                applyCellStyle(s, row, col, row + rowCount, endCol - 1, t);
                t.hasType = true;
                t.type = 3;
                applyCellStyle(s, row, endCol, row + rowCount, endCol, t);
                break;
            }
            case 1: {
                applyStyle(s.getBook(),
                        ConstantPool.getColor(255, 255, 204),
                        com.android.a.a.g.k, t);
                t.setBold(true);
                t.hasFontSize = true;
                t.fontSize = 14.0f;
                t.hasFlagFour = true;
                t.flagFourIndex = 0;
                t.flagFourRatio = 2.25f;
                applyCellStyle(s, row, col + 1, row + rowCount, endCol - 1, t);
                t.hasFlagTwo = true;
                t.flagTwoIndex = 0;
                t.flagTwoColor = ConstantPool.paletteGrey51;
                t.flagTwoRatio = 0.25f;
                applyCellStyle(s, row, col, row + rowCount, col, t);
                // t is reused, so flag two must be reset before the endCol call; otherwise the
                // last column would also get it.
                t.hasFlagTwo = false;
                t.flagTwoIndex = -1;
                t.flagTwoColor = null;
                t.flagTwoRatio = 0;
                t.hasFlagThree = true;
                t.flagThreeIndex = 0;
                t.flagThreeColor = ConstantPool.paletteGrey51;
                t.flagThreeRatio = 0.25f;
                t.hasType = true;
                t.type = 3;
                applyCellStyle(s, row, endCol, row + rowCount, endCol, t);
                break;
            }
            case 7:
            case 4: {
                t.hasColor = true;
                t.color = com.android.a.a.g.c;
                t.setSharedAttr(s.getBook(), com.android.a.a.g.k);
                t.setBold(true);
                applyCellStyle(s, row, col, row + rowCount, endCol - 1, t);
                t.hasType = true;
                t.type = 3;
                applyCellStyle(s, row, endCol, row + rowCount, endCol, t);
                break;
            }
            case 8:
            case 9: {
                applyStyle(s.getBook(),
                        com.android.a.a.g.c,
                        com.android.a.a.g.k, t);
                t.setBold(true);
                t.hasFontSize = true;
                t.fontSize = 14.0f;
                applyCellStyle(s, row, col, row + rowCount, endCol - 1, t);
                t.hasType = true;
                t.type = 3;
                applyCellStyle(s, row, endCol, row + rowCount, endCol, t);
                break;
            }
            case 5: {
                t.hasColor = true;
                t.color = ConstantPool.paletteBrown;
                t.hasFontSize = true;
                t.fontSize = 14.0f;
                t.setBold(true);
                t.hasFlagOne = true;
                t.flagOneIndex = 0;
                t.flagOneRatio = 2.25f;
                t.setSharedAttr(s.getBook(), com.android.a.a.g.c);
                applyCellStyle(s, row, col + 1, row + rowCount, endCol - 1, t);
                t.hasFlagTwo = true;
                t.flagTwoIndex = 0;
                t.flagTwoRatio = 2.25f;
                applyCellStyle(s, row, col, row + rowCount, col, t);
                // As in type 1, flag two is reset so it stays on the col cell only.
                t.hasFlagTwo = false;
                t.flagTwoIndex = -1;
                t.flagTwoRatio = 0;
                t.hasType = true;
                t.type = 3;
                applyCellStyle(s, row, endCol, row + rowCount, endCol, t);
                break;
            }
            case 3: {
                applyStyle(s.getBook(),
                        com.android.a.a.g.c,
                        ConstantPool.paletteIndigoGrey, t);
                t.setBold(true);
                t.hasFontSize = true;
                t.fontSize = 14.0f;
                applyCellStyle(s, row, col, row + rowCount, endCol - 1, t);
                t.hasType = true;
                t.type = 3;
                applyCellStyle(s, row, endCol, row + rowCount, endCol, t);
                break;
            }
            case 2: {
                applyStyle(s.getBook(),
                        com.android.a.a.g.c,
                        com.android.a.a.g.k, t);
                t.setBold(true);
                t.hasFontSize = true;
                t.fontSize = 14.0f;
                t.hasFlagFour = true;
                t.flagFourIndex = 0;
                t.flagFourRatio = 2.25f;
                applyCellStyle(s, row, col, row + rowCount, endCol - 1, t);
                t.hasType = true;
                t.type = 3;
                applyCellStyle(s, row, endCol, row + rowCount, endCol, t);
                break;
            }
            case 6: {
                applyStyle(s.getBook(),
                        com.android.a.a.g.c,
                        com.android.a.a.g.k, t);
                t.setBold(true);
                t.hasFontSize = true;
                t.fontSize = 14.0f;
                applyCellStyle(s, row, col + 1, row + rowCount, endCol - 1, t);
                t.hasFlagTwo = true;
                t.flagTwoIndex = 0;
                t.flagTwoRatio = 0.25f;
                applyCellStyle(s, row, col, row + rowCount, col, t);
                t.hasFlagTwo = false;
                t.flagTwoIndex = -1;
                t.flagTwoRatio = 0;
                t.hasFlagThree = true;
                t.flagThreeIndex = 0;
                t.flagThreeRatio = 0.25f;
                t.hasType = true;
                t.type = 3;
                applyCellStyle(s, row, endCol, row + rowCount, endCol, t);
                break;
            }
            default: {
                t.hasFlagFour = true;
                t.hasFlagOne = true;
                t.flagFourIndex = 0;
                t.flagOneIndex = 0;
                t.flagFourRatio = 0.25f;
                t.flagOneRatio = 0.25f;
                t.setSharedAttr(s.getBook(), com.android.a.a.g.c);
                applyCellStyle(s, row, col + 1, row + rowCount, endCol - 1, t);
                t.hasFlagTwo = true;
                t.flagTwoIndex = 0;
                t.flagTwoRatio = 0.25f;
                applyCellStyle(s, row, col, row + rowCount, col, t);
                // As in type 1, flag two is reset so it stays on the col cell only.
                t.hasFlagTwo = false;
                t.flagTwoIndex = -1;
                t.flagTwoRatio = 0;
                t.hasFlagThree = true;
                t.flagThreeIndex = 0;
                t.flagThreeRatio = 0.25f;
                applyCellStyle(s, row, endCol, row + rowCount, endCol, t);
            }
        }
    }
}
