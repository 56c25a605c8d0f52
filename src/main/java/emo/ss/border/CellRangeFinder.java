/*
 * Checks whether every cell in a sheet's selection has the same tabs value in its TextStyle. It
 * compares each cell with the style of the first range's top-left cell and stops with -1 at the
 * first mismatch or null style. When there are no ranges, it returns Integer.MAX_VALUE. The
 * SheetView given to the constructor is stored, while findMergeGroupId reads only the Sheet passed
 * to it.
 */
package emo.ss.border;

import emo.book.model.Sheet;
import app.doors.CellRange;
import emo.ss.embed.SheetView;
import emo.style.TextStyle;

import java.util.Vector;

public class CellRangeFinder {

    private SheetView sheet;

    public CellRangeFinder(SheetView sheetView)
    {
        super();
        this.sheet = sheetView;
    }

    private boolean sameGroup(TextStyle first, TextStyle second)
    {
        // A null style on either side counts as a mismatch.
        return (first != null) && (second != null) && (first.tabs == second.tabs);
    }

    // returns the group id shared by all selected cells, -1 if they differ
    public int findMergeGroupId(Sheet sheetModel)
    {
        if (sheetModel == null) {
            return -1;
        }
        Vector<CellRange> ranges = sheetModel.getSelectedRanges();
        int lastRow = sheetModel.getLastRow();
        int count = ranges.size();

        TextStyle firstAttr = null;
        for (int k = 0; k < count; k++)
        {
            CellRange range = ranges.get(k);
            int startRow = range.getStartRow();
            int endRow = range.getEndRow();
            int startColumn = range.getStartColumn();
            int endColumn = range.getEndColumn();
            // Columns are scanned from the right, so the array is sized at the rightmost column
            // whose index is at least 1, and its length marks that column. For example, with
            // columns 2 to 5 and only column 4 qualifying, the length is 5.
            int[] columnAttrs = null;
            for (int column = endColumn; column >= startColumn; column--)
            {
                int attrIndex = sheetModel.getCellAttrIndex(-1, column);
                if ((attrIndex >= 1) && (columnAttrs == null)) {
                    columnAttrs = new int[column + 1];
                }
                if (columnAttrs != null) {
                    columnAttrs[column] = attrIndex;
                }
            }
            // Rows past the sheet's last row are skipped. If that leaves no rows but column
            // attributes exist, the start row is still checked.
            if (endRow > lastRow) {
                endRow = lastRow;
            }
            if (firstAttr == null) {
                firstAttr = sheetModel.getCellStyle(startRow, startColumn);
            }
            if ((endRow < startRow) && (columnAttrs != null)) {
                endRow = startRow;
            }

            for (int row = startRow; row <= endRow; row++)
            {
                int lastColumn = sheetModel.getRowLength(row) - 1;
                // For a row ending before endColumn, the cell at endColumn is compared first. With
                // row length 4, range columns 0 to 9 and an array of length 7, columns 0 to 6 are
                // then compared. Without column attributes, the rest of the row is skipped.
                if ((lastColumn < startColumn) || (lastColumn < endColumn))
                {
                    TextStyle endAttr = sheetModel.getCellStyle(row, endColumn);
                    if (!sameGroup(firstAttr, endAttr)) {
                        return -1;
                    }
                    if (columnAttrs != null)
                    {
                        if (lastColumn < columnAttrs.length) {
                            lastColumn = columnAttrs.length - 1;
                        }
                    }
                    else {
                        continue;
                    }
                }
                if (lastColumn > endColumn) {
                    lastColumn = endColumn;
                }

                for (int column = startColumn; column <= lastColumn; column++)
                {
                    TextStyle cellAttr = sheetModel.getCellStyle(row, column);
                    if (!sameGroup(firstAttr, cellAttr)) {
                        return -1;
                    }
                }
            }
        }
        return firstAttr != null ? firstAttr.tabs : Integer.MAX_VALUE;
    }
}
