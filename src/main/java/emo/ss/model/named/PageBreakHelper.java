/*
 * Computes automatic page breaks for a SheetView from its PageSettings and keeps the sheet's
 * stored break vectors in step when whole rows or columns are inserted or removed. attach, run by
 * the constructor, caches the sheet, its page settings and the static scale, then loadSelection
 * derives the usable page width and height and the two title-like ranges whose sizes are
 * subtracted from a page. updateBreaks calls refresh to settle the break range first, then walks
 * columns and rows with widthOf and heightOf until each page fills, restarting at every manual
 * break. The insert and remove methods bracket a break vector with the range bounds so one loop
 * shifts both, then strip the brackets and store the vector.
 */
package emo.ss.model.named;

import emo.doors.undo.Edit;
import emo.doors.object.NamedDoorsObject;
import emo.book.model.SheetView;
import emo.commonkit.ConstantPool;
import emo.commonkit.font.CompatFont;
import emo.ole.convert.PageSettings;
import emo.ss.layout.LayoutUtil;
import emo.ss.model.undo.PageBreakEdit;

import java.util.Vector;

public class PageBreakHelper
{
    /**
     * Static, so every instance shares it and the last attach wins; attach sets it to
     * getPaperSource() / 100, e.g. 75 gives 0.75, and widthOf, heightOf and the row header width
     * are all multiplied by it.
     */
    private static float scale = 1.0f;
    private SheetView sheet;
    /**
     * Index 0 is the usable page width and index 1 the usable height, in content units; the break
     * loops compare accumulated column widths and row heights against them.
     */
    private double[] pageSizes;
    private PageSettings selection;
    /**
     * Together with endRow, the row range from getPrinterObject, or -1 for both when there is
     * none; remainingHeight subtracts the heights of these rows from every page it is asked about.
     */
    private int startRow;

    /**
     * 结束行
     */
    private int endRow;

    /**
     * 开始列
     */
    private int startColumn;

    /**
     * 结束列
     */
    private int endColumn;

    /**
     * Written by attach, refresh and both compute methods; the insert and remove methods read it
     * to decide whether to bracket the break vector with the range bounds.
     */
    private boolean fullSelect = true;

    /**
     * row_start and row_end are not used; all state comes from attach.
     */
    private PageBreakHelper(SheetView sheet, int row_start, int row_end)
    {
        attach(sheet);
    }

    /**
     * 求当前这一列的剩余的宽度
     * 
     * @param col 当前这一列
     * @param start 范围的起始列
     * @param end 范围的结束列
     */
    private double remainingWidth(int col, int start, int end)
    {
        // Subtracts the widths of columns start..min(col - 1, end) from the page width. For
        // example, start 0, end 1 and col 5 subtract columns 0 and 1, while col 1 subtracts only
        // column 0. The full width comes back when start is negative or col is not past start.
        double ret = pageSizes[0];
        if (start >= 0 && col > start)
        {
            int ex = (col - 1 < end) ? col - 1 : end;
            for (int i = start; i <= ex; i++)
                ret -= widthOf(i);
        }
        return ret;
    }

    public static PageBreakHelper forSheet(SheetView sheet)
    {
        return forSheetRange(sheet, sheet.getBreakStartRow(), sheet.getBreakEndRow());
    }

    public static PageBreakHelper forSheetRange(SheetView sheet, int row_start, int row_end)
    {
        return new PageBreakHelper(sheet, row_start, row_end);
    }

    /**
     * Keeps the breaks strictly between start and end and relies on v being ascending, since both
     * loops stop at the first value past their bound. For example, [3, 5, 9] with start 3 and end
     * 9 gives [5].
     */
    private Vector<Integer> filterBreaks(Vector<Integer> v, int start, int end)
    {
        Vector<Integer> localV = new Vector<Integer>(10, 10);
        int vsize = v.size();
        int i = 0;
        // 先跳过不大于 start 的分页符
        for (; i < vsize; ++i)
        {
            // 记得，这里应该不取等号
            if (v.get(i).intValue() > start)
                break;
        }
        for (; i < vsize; ++i)
        {
            if (v.get(i).intValue() < end)
                localV.add(v.get(i));
            else
                break;
        }
        return localV;
    }

    /**
     * The column bounds come first in the argument list but the row bounds are stored first; full
     * is passed to setCustomRange.
     */
    private void applyRange(int startCol, int startRow, int endCol, int endRow, boolean full)
    {
        sheet.setBreakStartRow(startRow);
        sheet.setBreakEndRow(endRow);
        sheet.setBreakStartColumn(startCol);
        sheet.setBreakEndColumn(endCol);
        sheet.setCustomRange(full);
    }

    private void loadSelection(PageSettings selection)
    {
        pageSizes = new double[2];
        pageSizes[0] = selection.getContentWidthUnits();
        pageSizes[1] = selection.getContentHeightUnits();
        NamedDoorsObject rowRange = selection.getPrinterObject();
        NamedDoorsObject colRange = selection.getFrameObject();
        if (rowRange == null)
        {
            this.startRow = -1;
            this.endRow = -1;
        }
        else
        {
            this.startRow = rowRange.getStartRow();
            this.endRow = rowRange.getEndRow();
        }
        if (colRange == null)
        {
            startColumn = -1;
            endColumn = -1;
        }
        else
        {
            startColumn = colRange.getStartColumn();
            endColumn = colRange.getEndColumn();
        }
        // When fitting to page, the width loses the row header width for the row after the print
        // area's last row, and the height loses one scaled row height. Print area rows 4..10 use
        // row 11. With no print area both values are -1, and the header width is taken for row 0.
        if (selection.isFitToPage())
        {
            NamedDoorsObject range = NamedRangeManager.getPrintAreaRange(sheet.getWorkbook(), sheet); // choice: the sheet's print area range, resolved from its book (getPrintAreaRange, as WorkBook.getPrintAreaAddress)
            int firstRow = ((range == null) ? -1 : range.getStartRow());
            int lastRow = ((range == null) ? -1 : range.getEndRow());
            lastRow = (lastRow < firstRow) ? firstRow + 1 : lastRow + 1;
            pageSizes[0] -= LayoutUtil.getRowHeaderWidth(sheet, lastRow, scale);
            pageSizes[1] -= LayoutUtil.scaledRowHeight(sheet, scale);
        }
    }

    /**
     * Same rule as remainingWidth, applied to rows and the page height.
     */
    private double remainingHeight(int row, int start, int end)
    {
        double ret = pageSizes[1];
        if (start >= 0 && row > start)
        {
            int ex = (row - 1 < end) ? row - 1 : end;
            for (int i = start; i <= ex; i++)
                ret -= heightOf(i);
        }
        return ret;
    }

    /**
     * Installs a fresh empty vector through setFilterRanges; attach runs this when getRowBreaks
     * returns null.
     */
    private void clearRowBreaks()
    {
        sheet.setFilterRanges(new Vector<Integer>(10, 10));
    }

    private double widthOf(int column)
    {
        return (sheet.isColumnVisible(column) ? 0 : (sheet.getColumnWidth(column) * scale));
    }

    /**
     * Installs a fresh empty vector through setPrintArea; attach runs this when getColumnBreaks
     * returns null.
     */
    private void clearColumnBreaks()
    {
        sheet.setPrintArea(new Vector<Integer>(10, 10));
    }

    /**
     * Returns {width offset, ratio}, defaulting to {0, 1}, and returns the default at once when
     * mirrored with a row count other than -1. The offset is only set for one font family hash
     * with particular paper sizes and font sizes. The ratio is 1 - offset / contentW, e.g. 56 over
     * 5600 gives 0.99. computeColumnBreaks adds only the offset to the remaining width.
     */
    public static float[] columnAdjust(SheetView sheet)
    {
        float q = sheet.getModel().getDefAttr().fontSize;
        CompatFont cf = (CompatFont) sheet.getModel().getDefAttr().fontObj;
        PageSettings page = sheet.getPageSettings();

        float width = 0;
        float ratio = 1;
        int paper = page.getPaperSize();
        int contentW = page.getContentWidthUnits();
        float[] adjust = { width, ratio };
        if (page.isMirrored() && page.getRowCount() != -1) // 如果对称
        {
            return adjust;
        }
        if (page.isAutoOrientation())
        {
            if (cf.familyHash == 746792 && paper == 9)
            {
                if (q == 12)
                    width = -3;
                else if (q == 11)
                    width = 85;
            }
            else if (cf.familyHash == 746792 && paper == 8)
            {
                if (q == 12)
                    width = -3;
            }
        }
        else
        {
            if (cf.familyHash == 746792 && paper == 9)
            {
                if (q == 11)
                {
                    width = 56;
                }
                if (q == 10)
                {
                    width = 28;
                }
            }
        }
        if (width != 0)
            ratio = 1 - width / contentW;

        adjust[0] = width;
        adjust[1] = ratio;

        return adjust;
    }

    private double heightOf(int row)
    {
        return (sheet.isRowHidden(row) ? 0 : (sheet.getRowHeight(row) * scale));
    }

    /**
     * 按打印范围设置分页范围
     * 
     * @return 2 表示范围覆盖所有列，1 表示覆盖所有行，否则为 0
     */
    private int fitSelection()
    {
        NamedDoorsObject range = NamedRangeManager.getPrintAreaRange(sheet.getWorkbook(), sheet); // choice: the sheet's print area range, resolved from its book (getPrintAreaRange, as WorkBook.getPrintAreaAddress)
        int startRow = ((range == null) ? -1 : range.getStartRow());
        int startCol = ((range == null) ? -1 : range.getStartColumn());
        int endRow = ((range == null) ? -1 : range.getEndRow());
        int endCol = ((range == null) ? -1 : range.getEndColumn());
        int lastRow = (endRow < startRow) ? startRow + 1 : endRow + 1;
        int lastCol = (endCol < startCol) ? startCol + 1 : endCol + 1;
        applyRange(startCol, startRow, lastCol, lastRow, true);
        int ret = 1;
        if (startCol == 0 && lastCol == 16384)
            ret = 2;
        else if (startRow != 0 || lastRow != 1048576)
            ret = 0;
        return ret;
    }

    /**
     * Same shape as columnAdjust but for page height; the early return checks the column count,
     * and only one font, paper and size combination gets an offset.
     */
    public static float[] rowAdjust(SheetView sheet)
    {
        PageSettings page = sheet.getPageSettings();
        float q = sheet.getModel().getDefAttr().fontSize;
        CompatFont cf = (CompatFont) sheet.getModel().getDefAttr().fontObj;
        int contentH = page.getContentHeightUnits();
        float height = 0;
        float ratio = 1;
        int paper = page.getPaperSize();
        float[] adjust = { height, ratio };
        if (page.isMirrored() && page.getColumnCount() != -1) //如果对称
            return adjust;

        if (page.isAutoOrientation() && cf.familyHash == 746792 && paper == 9 && q == 12)
            height = -21;
        if (height != 0)
            ratio = 1 - height / contentH;

        adjust[0] = height;
        adjust[1] = ratio;

        return adjust;
    }

    /**
     * 计算列分页符
     * 
     * @param column 传入列，为-1表示对全选做重新分页
     */
    private Vector<Integer> computeColumnBreaks(int column)
    {
        fullSelect = (column < 0) ? sheet.isFullSelect() : sheet.isFullSelectAt(column);
        int min, max;
        if (!sheet.hasBreakRange() && !fullSelect)
        {
            max = sheet.getWorkbook().getColumnCount();
            min = 0;
        }
        else
        {
            min = sheet.getBreakStartColumn();
            max = sheet.getBreakEndColumn();
        }

        boolean hasMirrored = selection.isMirrored();
        Vector<Integer> localV = null;
        // When mirrored with a row count other than -1, manual column breaks are ignored, and a
        // count of 1 yields no breaks at all.
        if (hasMirrored && selection.getRowCount() != -1)
        {
            if (selection.getRowCount() == 1)
            {
                return new Vector<Integer>();
            }
            localV = new Vector<Integer>();
        }
        else
        {
            localV = filterBreaks(sheet.getColumnBreaks(), min, max);
        }
        localV.add(Integer.valueOf(max));
        Vector<Integer> temp = new Vector<Integer>(60, 10);
        double width = 0;
        boolean flag = true;
        float[] adjust = columnAdjust(sheet);
        int num = localV.size();
        for (int i = 0; i < num; i++)
        {
            int tmp = localV.get(i).intValue();
            while (min < tmp)
            {
                // The usable width is recomputed only until the walk passes endColumn or the width
                // goes negative; after that the last value is kept. With no column range,
                // endColumn is -1, so the full width plus the offset is fixed at the first column.
                if (flag)
                {
                    width = remainingWidth(min, startColumn, endColumn);
                    width += adjust[0];
                    if (min > endColumn || width < 0)
                        flag = false;
                }
                // 首先看与width的差值
                double myWidth = widthOf(min);
                // A column at least as wide as the page gets a page to itself. Otherwise columns
                // are added until the total passes the width, leaving min on the first column that
                // overflows. For example, with width 100 and columns of 30 from min 0, the totals
                // run 30, 60, 90, 120, so the break lands at 3.
                if (myWidth >= width)
                    ++min;
                else
                {
                    while (myWidth <= width && (min < tmp))
                    {
                        ++min;
                        myWidth += widthOf(min);
                    }
                }
                // Only breaks below the stop are added (the stop is a manual break or the range
                // end), as in computeRowBreaks.
                if (min < tmp)
                    temp.add(ConstantPool.internInteger(min));
            }
            // The stop itself begins the next segment and is not recorded as an automatic break.
            min = tmp;
        }
        temp.trimToSize();
        return temp;
    }

    /**
     * 计算行分页符
     * 
     * @param row 传入行，为-1表示对全选做重新分页
     */
    private Vector computeRowBreaks(int row)
    {
        fullSelect = (row < 0) ? sheet.isFullSelect() : sheet.isFullSelectAt(row);
        int min, max;
        // Without a break range or full selection, rows 0 up to 1048576 are paged.
        if (!sheet.hasBreakRange() && !fullSelect)
        {
            max = 1048576;
            min = 0;
        }
        else
        {
            min = sheet.getBreakStartRow();
            max = sheet.getBreakEndRow();
        }
        boolean hasMirrored = selection.isMirrored();
        Vector<Integer> rowBreaks = null;
        // When mirrored with a column count other than -1, manual row breaks are ignored, and a
        // count of 1 gives no breaks.
        if (hasMirrored && selection.getColumnCount() != -1)
        {
            if (selection.getColumnCount() == 1)
            {
                return new Vector<Integer>();
            }
            rowBreaks = new Vector<Integer>();
        }
        else
        {
            rowBreaks = filterBreaks(sheet.getRowBreaks(), min, max);
        }
        rowBreaks.add(Integer.valueOf(max));
        Vector temp = new Vector(2000, 20000);
        int i;
        int k, m;
        double accum = 0; 
        boolean flag = true;
        float[] adjust = rowAdjust(sheet);
        
        k = rowBreaks.size();
        for (i = 0; i < k; i++)
        {
            m = ((Integer) rowBreaks.get(i)).intValue();
            while (min < m)
            {
                // Same fill rule as computeColumnBreaks, using the row range and heightOf; a row
                // at least as tall as the usable height is placed alone.
                if (flag)
                {
                    accum = remainingHeight(min, this.startRow, this.endRow); //直接用高度减去
                    accum += adjust[0];
                    if (min > this.endRow || accum < 0)
                        flag = false;
                }
                // 首先看与width的差值
                double col = heightOf(min);
                if (col >= accum)
                    ++min;
                else
                {
                    while (min < m && col <= accum)
                    {
                        ++min;
                        col += heightOf(min);
                    }
                }
                if (min < m)
                    temp.add(ConstantPool.internInteger(min));
            }
            min = m;
        }
        temp.trimToSize();
        return temp;
    }

    public Edit shiftOnInsert(int row, int col, int rowCount, int colCount)
    {
        String paper = selection.getPaperName();
        Vector rowBreaks = null;
        // Proceeds only when row is 0 or a paper name is set, and only when rowCount equals
        // 1048576; otherwise it returns null with nothing changed.
        if (row != 0 && (paper == null || paper.equals("")))
            return null;
        if (rowCount != 1048576)
            return null;
        PageBreakEdit edit = new PageBreakEdit(sheet.getWorkbook(), true);
        int endRow = rowCount + row - 1;
        Vector localV = sheet.getColumnBreaks();
        Vector allRowBreaks = sheet.getRowBreaks();
        // Row breaks are used only when not mirrored or when the mirror column count is -1;
        // otherwise rowBreaks stays null unless the bracketing below creates it.
        if (!selection.isMirrored() || selection.getColumnCount() == -1)
            rowBreaks = allRowBreaks;
        // 在首尾加入分页范围的边界
        if (fullSelect || (paper != null && !paper.equals("")))
        {
            if (localV == null)
                localV = new Vector(2);
            // Bracketing the column breaks with the range bounds lets one shifting loop move the
            // bounds and the breaks together. For example, breaks [5, 10] in range 0..20 with 3
            // columns inserted at 7 become [0, 5, 13, 23], giving range 0..23 and breaks [5, 13].
            localV.insertElementAt(ConstantPool.internInteger(sheet.getBreakStartColumn()), 0);
            localV.add(ConstantPool.internInteger(sheet.getBreakEndColumn()));
            if (rowBreaks == null)
                rowBreaks = new Vector(2);
            rowBreaks.insertElementAt(ConstantPool.internInteger(sheet.getBreakStartRow()), 0);
            rowBreaks.add(ConstantPool.internInteger(sheet.getBreakEndRow()));
        }
        if (localV != null && localV.size() >= 1)
        {
            int firstRow;
            int lastRow;
            if (rowBreaks != null && rowBreaks.size() >= 1)
            {
                firstRow = (Integer) rowBreaks.elementAt(0);
                lastRow = (Integer) rowBreaks.lastElement();
            }
            else
            {
                firstRow = 0;
                lastRow = 0;
            }
            // Shifts only when the inserted rows reach from firstRow to at least lastRow - 1. With
            // no row breaks both are 0, so row must be 0. A shifted value reaching 16384 leaves
            // the entry unchanged.
            if (row <= firstRow && endRow >= lastRow - 1)
            {
                for (int i = 0; i < localV.size(); i++)
                {
                    int tmp = (Integer) localV.get(i);
                    if (tmp >= col)
                    {
                        tmp += colCount;
                        if (tmp < 16384)
                            localV.setElementAt(ConstantPool.internInteger(tmp), i);
                    }
                }
                if (fullSelect || (paper != null && !paper.equals("")))
                {
                    if (localV != null && localV.size() >= 2)
                    {
                        sheet.setBreakStartColumn(((Integer) localV.firstElement()).intValue());
                        sheet.setBreakEndColumn(((Integer) localV.lastElement()).intValue());
                        localV.removeElementAt(0);
                        localV.removeElementAt(localV.size() - 1);
                    }
                    if (rowBreaks != null && rowBreaks.size() >= 2)
                    {
                        rowBreaks.removeElementAt(0);
                        rowBreaks.removeElementAt(rowBreaks.size() - 1);
                    }
                    if (paper != null && !paper.equals(""))
                        sheet.setCustomRange(false);
                }
            }
            else if (fullSelect || (paper != null && !paper.equals("")))
            {
                // Strips the brackets without shifting; rowBreaks is not null here because the
                // same condition added the brackets above.
                if (localV.size() >= 2)
                {
                    sheet.setBreakStartColumn(((Integer) localV.firstElement()).intValue());
                    sheet.setBreakEndColumn(((Integer) localV.lastElement()).intValue());
                    localV.removeElementAt(0);
                    localV.removeElementAt(localV.size() - 1);
                }
                if (rowBreaks.size() >= 2)
                {
                    rowBreaks.removeElementAt(0);
                    rowBreaks.removeElementAt(rowBreaks.size() - 1);
                }
                if (paper != null && !paper.equals(""))
                    sheet.setCustomRange(false);
            }
            sheet.setPrintArea(localV);
        }
        return edit;
    }

    public void refresh(int column)
    {
        String paper = selection.getPaperName();
        int mode = 0;
        // An empty paper name gives mode 3, so a full selection clears both the row and the column
        // bounds. Otherwise mode comes from fitSelection, and 0 stops here with the print area
        // bounds still applied.
        if (paper == null || paper.length() <= 0)
        {
            sheet.setCustomRange(false);
            mode = 3;
        }
        else
        {
            mode = fitSelection();
            if (mode == 0)
                return;
        }
        if (column >= 0)
        {
            fullSelect = sheet.isFullSelectAt(column);
        }
        if (fullSelect)
        {
            if ((mode & 1) != 0)
            {
                sheet.setBreakStartRow(-1);
                sheet.setBreakEndRow(-1);
            }
            if ((mode & 2) != 0)
            {
                sheet.setBreakStartColumn(-1);
                sheet.setBreakEndColumn(-1);
            }
        }
    }

    public boolean reset()
    {
        clearColumnBreaks();
        // Empties the stored vectors and the computed ones through all four setters, then sets the
        // sheet flag; the result is always true.
        sheet.setRowBreaks(new Vector<Object>()); // choice: the automatic column breaks, key 201/30 (first-commit PageBreakEdit hor, paired by name with hi/hInsert = 201/32, the manual column breaks)
        clearRowBreaks();
        sheet.setColBreaks(new Vector<Object>()); // choice: the automatic row breaks, key 201/31 (first-commit PageBreakEdit ver, paired by name with vi/vInsert = 201/33, the manual row breaks)
        sheet.setFlag(536870912L);
        return true;
    }

    public Edit insertRows(int row, int col, int new_row, int new_col)
    {
        // Acts only when col is 0 and new_col is 16384, so row is the insert position and new_row
        // the number of rows inserted.
        if (col != 0 || new_col != 16384)
            return null;
        PageBreakEdit edit = new PageBreakEdit(sheet.getWorkbook(), true);
        /*
         * 获取当前的行分页符，然后记录下该页面的起始行与终止行
         */
        Vector localV = sheet.getRowBreaks();
        String paper = selection.getPaperName();
        // Brackets the row breaks with the break range bounds, as shiftOnInsert does for columns.
        // For example, [10, 30] in range 0..50 with 5 rows inserted at 20 become [0, 10, 35, 55],
        // leaving range 0..55 and breaks [10, 35].
        if (fullSelect || (paper != null && !paper.equals("")))
        {
            if (localV == null)
                clearRowBreaks();
            localV.add(0, ConstantPool.internInteger(sheet.getBreakStartRow()));
            localV.add(ConstantPool.internInteger(sheet.getBreakEndRow()));
        }
        if (localV != null)
        {
            int size = localV.size();
            Integer t = null;
            for (int i = 0; i < size; i++)
            {
                t = (Integer) localV.get(i);
                if (t.intValue() >= row)
                {
                    t = t.intValue() + new_row;
                    // A break shifted past 1048575 keeps its old value instead of moving.
                    if (t.intValue() <= 1048575)
                        localV.set(i, t);
                }
            }
            if (fullSelect || (paper != null && !paper.equals("")))
            {
                sheet.setBreakStartRow(((Integer) localV.get(0)).intValue());
                sheet.setBreakEndRow(((Integer) localV.get(localV.size() - 1)).intValue());
                localV.remove(0);
                localV.remove(localV.size() - 1);
            }
            sheet.setFilterRanges(localV);
        }
        return edit;
    }

    public void updateBreaks(int column)
    {
        // refresh must run first, because both compute methods read the break range it may reset.
        refresh(column);
        sheet.setRowBreaks(computeColumnBreaks(column)); // choice: automatic column breaks in 201/30 (PageBreakEdit hor; the manual ones are 201/32, hi/hInsert)
        sheet.setColBreaks(computeRowBreaks(column)); // choice: automatic row breaks in 201/31 (PageBreakEdit ver; the manual ones are 201/33, vi/vInsert)
    }

    public void attach(SheetView sheet)
    {
        // Order matters: the clear methods need sheet, and loadSelection needs selection and
        // scale, since it measures the row header with the scale.
        this.sheet = sheet;
        if (sheet.getRowBreaks() == null)
        {
            clearRowBreaks();
        }
        if (sheet.getColumnBreaks() == null)
        {
            clearColumnBreaks();
        }
        selection = sheet.getPageSettings();
        scale = selection.getPaperSource() / 100f;
        loadSelection(selection);
        fullSelect = sheet.isFullSelect();
    }

    public Edit removeInRange(int row, int col, int new_row, int new_col)
    {
        String paper = selection.getPaperName();
        // Proceeds only when row is 0 or a paper name is set. With a paper name and a deletion
        // shorter than the full row count, the deleted block must also cover the break range's
        // rows and columns, or it returns null.
        if (row != 0 && (paper == null || paper.equals("")))
        {
            return null;
        }
        if (new_row != 1048576 && (paper != null && !paper.equals("")))
        {
            if (col > sheet.getBreakStartColumn() || col + new_col - 1 < sheet.getBreakEndColumn() - 1)
                return null;
            if (row > sheet.getBreakStartRow() || row + new_row - 1 < sheet.getBreakEndRow() - 1)
                return null;
        }
        PageBreakEdit edit = new PageBreakEdit(sheet.getWorkbook(), true);
        int endCol = col + new_col - 1;
        Vector localV = sheet.getColumnBreaks();

        if (paper != null && !paper.equals(""))
        {
            if (localV == null)
                localV = new Vector(2);
            localV.insertElementAt(ConstantPool.internInteger(sheet.getBreakStartColumn()), 0);
            localV.add(ConstantPool.internInteger(sheet.getBreakEndColumn()));
        }
        // 更新分页符
        if (localV != null && localV.size() >= 1)
        {
            if (paper != null && !paper.equals(""))
            {
                int t = 1;
                // The loop skips index 0 and the last index, so the bracket bounds themselves are
                // neither removed nor shifted.
                for (int i = t; i < localV.size() - 1; i++)
                {
                    int tmp = (Integer) localV.get(i);
                    if (tmp >= col)
                    {
                        if (tmp <= endCol)
                        {
                            localV.removeElementAt(i);
                            --i;
                        }
                        else
                        {
                            tmp -= new_col;
                            if (tmp > 0)
                                localV.setElementAt(ConstantPool.internInteger(tmp), i);
                        }
                    }
                }
            }
            else
            {
                // Breaks inside the deleted columns are removed and later ones move left by
                // new_col. For example, [3, 8, 12] with columns 7..8 deleted becomes [3, 10]. A
                // shifted value of 0 or less keeps its old value.
                int t = 0;
                for (int i = t; i < localV.size(); i++)
                {
                    int tmp = (Integer) localV.get(i);
                    if (tmp >= col)
                    {
                        if (tmp <= endCol)
                        {
                            localV.removeElementAt(i);
                            --i;
                        }
                        else
                        {
                            tmp -= new_col;
                            if (tmp > 0)
                                localV.setElementAt(ConstantPool.internInteger(tmp), i);
                        }
                    }
                }
            }

            if (fullSelect || (paper != null && !paper.equals("")))
            {
                if (localV.size() >= 2)
                {
                    localV.removeElementAt(0);
                    localV.removeElementAt(localV.size() - 1);
                }
                sheet.setCustomRange(false);
            }
            sheet.setPrintArea(localV);
        }
        return edit;
    }

    public Edit deleteRows(int row, int new_row, int col, int new_col)
    {
        // Acts only when new_row is 0 and new_col is 16384; here row is the first deleted row and
        // col the number of rows deleted.
        if (new_row != 0 || new_col != 16384)
            return null;
        PageBreakEdit edit = new PageBreakEdit(sheet.getWorkbook(), true);
        int endRow = row + col - 1;
        Vector localV = sheet.getRowBreaks();
        if (localV != null)
        {
            int size = localV.size();
            Integer t = null;
            for (int i = 0; i < size; i++)
            {
                t = (Integer) localV.get(i);
                if (t.intValue() >= row)
                {
                    // Breaks inside the deleted rows are removed, later ones move up by col, and
                    // any that would reach 0 or less are removed too. For example, [4, 9, 15] with
                    // rows 8..10 deleted becomes [4, 12]. size is re-read after each removal so
                    // the loop stays in bounds.
                    if (t.intValue() <= endRow)
                    {
                        localV.removeElementAt(i);
                        --i;
                        size = localV.size();
                        continue;
                    }
                    t = t - col;
                    if (t.intValue() > 0)
                        localV.set(i, t);
                    else
                    {
                        localV.removeElementAt(i);
                        --i;
                        size = localV.size();
                    }
                }
            }
            sheet.setFilterRanges(localV);
        }
        return edit;
    }
}
