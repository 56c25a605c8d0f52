/*
 * Static helpers for cell attributes and merged areas. computeMergedRange grows a rectangle until
 * no merged area or non-empty cell adjoins it, calling the four findSpan scanners in turn, each of
 * which asks getSpanLength how far a hit reaches. sortAndMergeRanges orders ranges with
 * RangeComparator and trims their overlaps. The fill and apply methods copy row, column and
 * default attribute indices into blocks of cells. Several methods reconcile two indices through
 * the StyleAttrCache that the given or workbook TableCursor must be.
 */
package emo.ss1.attr;

import emo.book.model.CellAttribute;
import emo.book.model.CellStyle;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.commonkit.CellFactory;
import emo.commonkit.CellTextUtil;
import emo.ui.defaults.AlignNames;
import app.doors.CellRange;
import emo.ebeans.ThemeColors;
import emo.ss.formula.ValueHelper;
import emo.ss1.CellCache;
import emo.sheet.MergeMarker;
import emo.sheet.StyleAttrCache;
import emo.style.TextStyle;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

public class SheetUtil {

    /**
     * x is a 1-based row and y a 1-based column. The result counts cells from (x, y) to a merge
     * edge, the cell included: type 0 up to the start row, 1 down to the end row, 2 right to the
     * end column, 3 left to the start column. A merge counts only if its anchor cell holds a
     * value; outside any merge the result is 1 for a cell with a value, else 0.
     */
    private static int getSpanLength(CellCache cache, int x, int y, int type, Vector<CellRange> arr) {
        if (arr == null || arr.size() == 0)
            return cache.getCell(x, y).getCellValue() != null ? 1 : 0;

        // Converts to the 0-based coordinates of CellRange; merges are checked from the last one
        // back. Example: a merge over rows 2..5 with x = 4 gives pax = 3, so type 0 returns 2 and
        // type 1 returns 3.
        int pax = x - 1, pay = y - 1, count = arr.size();
        while (count-- > 0) {
            CellRange da = (CellRange) arr.get(count);
            if (!da.contains(pax, pay)) continue;

            // An empty anchor makes the whole merge count as empty and ends the search with 0.
            CellAttribute at_ = cache.getCell(da.getStartRow() + 1, da.getStartColumn() + 1);
            if (at_ == null || at_.getCellValue() == null) return 0;

            int ret = 0;
            switch (type) {
                case 0:
                    ret = pax - da.getStartRow() + 1;
                    break;
                case 1:
                    ret = da.getEndRow() - pax + 1;
                    break;
                case 2:
                    ret = da.getEndColumn() - pay + 1;
                    break;
                case 3:
                    ret = pay - da.getStartColumn() + 1;
                    break;
                default:
                    ret = cache.getCell(x, y).getCellValue() != null ? 1 : 0;
                    break;
            }
            return ret;
        }
        return cache.getCell(x, y).getCellValue() != null ? 1 : 0;
    }

    /**
     * Scans rows position..n (capped at the last data row) in column heading and returns the first
     * non-zero type 3 span, the columns from the merge start through heading, which
     * computeMergedRange subtracts from left. Rows too short to reach heading are skipped.
     */
    private static int findSpanUp(CellCache cache, int position, int n, int heading, Vector<CellRange> arr) {
        while (position <= n && position <= cache.getMaxRowC()) {
            if (cache.getCellCountInRow(position) < heading || cache.getCell(position, heading) == null) {
                position++;
                continue;
            }

            int num = getSpanLength(cache, position, heading, 3, arr);
            if (num != 0) return num;
            position++;
        }
        return 0;
    }

    /**
     * Same row scan with type 2, so a hit gives the columns from heading through the merge end,
     * which is added to the right edge.
     */
    private static int findSpanInRow(CellCache cache, int position, int n, int heading, Vector<CellRange> arr) {
        while (position <= n && position <= cache.getMaxRowC()) {
            if (cache.getCellCountInRow(position) < heading || cache.getCell(position, heading) == null) {
                position++;
                continue;
            }

            int num = getSpanLength(cache, position, heading, 2, arr);
            if (num == 0) {
                position++;
                continue;
            }
            return num;
        }
        return 0;
    }

    /**
     * Scans columns position..n of row trailer, n capped at that row's cell count, and returns the
     * first non-zero type 1 span, the rows from trailer down to the merge end; a negative count
     * yields 0.
     */
    private static int findSpanInColumn(CellCache cache, int position, int n, int trailer, Vector<CellRange> arr) {
        int temp = cache.getCellCountInRow(trailer);

        if (temp < 0) return 0;
        if (n > temp) n = temp;

        while (position <= n) {
            if (cache.getCell(trailer, position) == null) {
                position++;
                continue;
            }

            int width = getSpanLength(cache, trailer, position, 1, arr);
            if (width == 0) {
                position++;
                continue;
            }
            return width;
        }
        return 0;
    }

    /**
     * Same column scan with type 0, giving the rows from the merge start through trailer, which is
     * subtracted from top.
     */
    private static int findSpanLeft(CellCache cache, int position, int n, int trailer, Vector<CellRange> arr) {
        int temp = cache.getCellCountInRow(trailer);

        if (temp < 0) return 0;
        if (n > temp) n = temp;

        while (position <= n) {
            if (cache.getCell(trailer, position) == null) {
                position++;
                continue;
            }

            int height = getSpanLength(cache, trailer, position, 0, arr);
            if (height == 0) {
                position++;
                continue;
            }
            return height;
        }
        return 0;
    }

    /**
     * The combined checks come first, so opcode 1048576 with i 16384 yields 50 rather than 10.
     */
    public static int resolveFlags(int opcode, int i) {
        if (opcode == 1 && i == 1) return 40;
        if (opcode == 1048576 && i == 16384) return 50;
        if (opcode == 1048576) return 10;
        if (i == 16384) return 30;
        return 20;
    }

    /**
     * Returns -1 at once when i is -1, otherwise the index reconcileAttrs picks; table must be a
     * StyleAttrCache or the cast throws.
     */
    public static int mergeAttrIndex(TableCursor table, int i, int i2) {
        if (i == -1) {
            return -1;
        }
        int i3 = ((StyleAttrCache) table).reconcileAttrs(i, i2);
        if (i == i3 && i == -1) {
            return -1;
        }
        return i == i3 ? i : i3;
    }

    public static CellRange getMergedRange(SheetView sheet, int i, int i2) {
        return computeMergedRange(sheet, i, i2, i, i2);
    }

    /**
     * Null when the first attribute is null, or when its index and the reconciled one are both -1;
     * otherwise a clone of the first, given the reconciled index only if it differs. A null second
     * attribute reconciles as -1.
     */
    public static CellAttribute mergeAttribute(TableCursor table, CellAttribute cellAttribute, CellAttribute cellAttribute2) {
        if (cellAttribute == null) {
            return null;
        }
        int attrIndex = cellAttribute.getAttrIndex();
        int replaceAttr = ((StyleAttrCache) table).reconcileAttrs(attrIndex, cellAttribute2 == null ? -1 : cellAttribute2.getAttrIndex());
        if (attrIndex == replaceAttr && attrIndex == -1) {
            return null;
        }
        return attrIndex == replaceAttr ? cellAttribute.cloneAttribute() : cellAttribute.cloneAttribute().setAttrIndex(replaceAttr);
    }

    /**
     * Text uses NAMES[style.type], or NAMES[0] without a style; numbers use the style type only
     * when frameType is 9. Out-of-range types (below 0 or from 8 up), a null sheet, empty cells
     * and all other values give NAMES[8].
     */
    public static String getAlignmentName(SheetView sheet, TableCursor susanoo, int x, int y) {
        Object value = null;
        if (sheet != null) {
            value = ValueHelper.resolveValue(sheet.getCellContent(x, y));
            if (value instanceof String) {
                TextStyle style = AttrOps.getLibAttr(susanoo, sheet, x, y);
                if (style != null) {
                    if (style.type < 0 || style.type >= 8) {
                        return AlignNames.NAMES[8];
                    }
                    return AlignNames.NAMES[style.type];
                }
                return AlignNames.NAMES[0];
            }
        }
        if (value instanceof Number) {
            TextStyle style = AttrOps.getLibAttr(susanoo, sheet, x, y);
            if ((style != null) && (style.frameType == 9)) {
                if (style.type < 0 || style.type >= 8) {
                    return AlignNames.NAMES[8];
                }
                return AlignNames.NAMES[style.type];
            }
        }
        return AlignNames.NAMES[8];
    }

    /**
     * Null gives null and fewer than two ranges give the same vector back. Otherwise clones are
     * sorted by descending start (rows when tag is true, columns otherwise) and, with b set,
     * returned as sorted. Without b, a sweep keeps the first range and, for each next one, trims
     * its end to one before the previous kept start when it crosses that start, drops it when it
     * has that same start, and keeps it otherwise.
     */
    public static Vector<CellRange> sortAndMergeRanges(Vector<CellRange> arr, boolean b, boolean tag) {
        if (arr == null) {
            return null;
        }

        int n = arr.size();
        if (n < 2) {
            return arr;
        }

        Vector<CellRange> al = new Vector<>(n);
        for (int len = 0; len < n; ++len) {
            al.add((CellRange) arr.get(len).clone());
        }

        int i = 1;
        CellRange da, other;
        CellRange[] drArr = new CellRange[n];
        Vector<CellRange> result = new Vector<CellRange>(n * 4 / 3 + 1);

        al.copyInto(drArr);

        Arrays.sort(drArr, new RangeComparator(tag));
        al.clear();

        if (b) { // 仅排序
            int len = 0;
            while (len < n) {
                other = drArr[len];
                result.add(other);
                len++;
            }
            return result;
        }

        da = drArr[0];
        al.add(da);
        // Example with rows [5,8], [3,6], [1,2]: k starts at 5, [3,6] becomes [3,4], k becomes 3,
        // and [1,2] stays, giving [5,8], [3,4], [1,2].
        if (tag) { // 按行处理
            int k = da.getStartRow();

            while (i < n) {
                other = drArr[i];
                int a = other.getStartRow();
                int b2 = other.getEndRow();

                if ((a < k) && (b2 >= k)) {
                    // The decrement only yields the new end; k is reset to this range's start just
                    // below.
                    k--;
                    other.setEndRow(k);
                } else if (b2 >= k) {
                    i++;
                    continue;
                }
                k = a;
                al.add(other);
                i++;
            }
        } else { // 按列处理
            int k = da.getStartColumn();
            while (i < n) {
                other = drArr[i];
                int a = other.getStartColumn();
                int b2 = other.getEndColumn();

                if ((a < k) && (b2 >= k)) {
                    k--;
                    other.setEndColumn(k);
                } else if (b2 >= k) {
                    i++;
                    continue;
                }
                k = a;
                al.add(other);
                i++;
            }
        }
        return al;
    }

    public static Vector getSortedRanges(SheetView sheet, boolean b, boolean tag) {
        return sortAndMergeRanges(sheet.getRangeList(), b, tag);
    }

    /**
     * Takes 0-based inclusive bounds and works internally in 1-based form. Growth stops at the
     * data area (rows up to getMaxRowC, columns up to getMaxColD). Without a sheet or merged
     * areas, the input bounds come back unchanged.
     */
    public static CellRange computeMergedRange(SheetView sheet, int startRow, int startColumn, int endRow, int endColumn) {
        // 行列下标均按 1 起算，结束时再换回 0 起算
        int height = endRow + 1;
        int width = endColumn + 1;
        int top = startRow + 1;
        int left = startColumn + 1;
        if (sheet != null) {
            CellCache cache = sheet.getCellCache();
            if (sheet.getMergeCount() > 0) {
                Vector<CellRange> arr = sheet.getMergeAreas();
                boolean flag = false;

                // 扩展方向的下标边界
                int leftExtend = cache.getMaxColD() + 1;// 最大右列
                int topExtend = cache.getMaxRowC() + 1;// 最大底行

                // A start outside the data area cannot touch anything, so the input bounds are
                // returned.
                if (topExtend < top || leftExtend < left) {
                    return new CellRange(top - 1, left - 1, height - 1, width - 1);
                }

                // Growth on one edge can bring new merges onto another, so passes repeat until a
                // whole pass changes nothing.
                while (!flag) {
                    flag = true;

                    // 向右扩展
                    int count = top > 1 ? top - 1 : top; // 扩展计算的起点行

                    // Example: rectangle at 1-based cell (1,1), merge over 0-based rows 0..2 and
                    // columns 1..3 with a valued anchor: column 2 is scanned, the span is 3 - 1 +
                    // 1 = 3, and width becomes 4, the 1-based column 3.
                    while (width < leftExtend - 1) {
                        int num = findSpanInRow(cache, count, height, width + 1, arr);
                        if (num == 0) break;
                        width += num;
                        flag = false;
                    }

                    // 向下扩展
                    int rightLimit = width < leftExtend - 1 ? width + 1 : width; // 扩展计算终点列
                    while (height < topExtend - 1) {
                        int num = findSpanInColumn(cache, left, rightLimit, height + 1, arr);
                        if (num == 0) break;
                        height += num;
                        flag = false;
                    }
                    int bottomLimit = height < topExtend - 1 ? height + 1 : height; // 扩展计算终点行

                    // 向左探索左上
                    while (left > 1) {
                        int num = findSpanUp(cache, top, bottomLimit, left - 1, arr);
                        if (num == 0) break;
                        left -= num;
                        flag = false;
                    }

                    // 向上探索左上
                    int leftExtend2 = left > 1 ? left - 1 : left;
                    while (top > 1) {
                        int num = findSpanLeft(cache, leftExtend2, width, top - 1, arr);
                        if (num == 0) break;
                        top -= num;
                        flag = false;
                    }
                }
            }
        }

        // Back to 0-based, with 0 as the floor.
        top = top > 0 ? top - 1 : 0;
        left = left > 0 ? left - 1 : 0;
        height = height > 0 ? height - 1 : 0;
        width = width > 0 ? width - 1 : 0;
        return new CellRange(top, left, height, width);
    }

    /**
     * Walks rows from row+rowSpan-1 up to row, setting the cell colSpan columns left of col and
     * skipping rows where that cell or the one at col is a MergeMarker. If column col has a column
     * attribute, the target gets the row attribute, else that column attribute; if only the target
     * column has one, it gets the row attribute or the default; otherwise nothing is written.
     */
    public static void fillFromLeft(SheetView sheet, int row, int col, int rowSpan, int colSpan) {
        int defRow = sheet.getDefaultAttrIndex() == -1 ? -2 : sheet.getDefaultAttrIndex();
        int txRow = row;
        int bxRow = rowSpan + row - 1;
        while (txRow <= bxRow) {
            int txCol = 0;
            CellAttribute subCol = sheet.getCellAttribute(bxRow, col);
            if (subCol instanceof MergeMarker) {
                bxRow--;
                continue;
            }
            subCol = sheet.getCellAttribute(bxRow, col - colSpan);
            if (subCol instanceof MergeMarker) {
                bxRow--;
                continue;
            }
            int tmpRow = sheet.getColumnAttrIndex(col);
            txCol = sheet.getRowAttrIndex((bxRow));
            if (tmpRow != -1) {
                if (txCol == -1) {
                    sheet.setCellAttr(bxRow, col - colSpan, tmpRow, 0);
                } else {
                    sheet.setCellAttr(bxRow, col - colSpan, txCol, 0);
                }
            } else if (sheet.getColumnAttrIndex(col - colSpan) != -1) {
                if (txCol == -1) {
                    sheet.setCellAttr(bxRow, col - colSpan, defRow, 0);
                } else {
                    sheet.setCellAttr(bxRow, col - colSpan, txCol, 0);
                }
            }
            bxRow--;
        }
    }

    /**
     * Row 0 holds column-level cells and column 0 holds row heads. The count columns from index
     * get an index reconciled from the left neighbour (index-1) and the cell after the block
     * (index+count); rows 1..rowCount come first, row 0 last.
     */
    public static void fillAttrRange(CellCache cache, int index, int count, int rowCount) {
        TableCursor table = cache.getModel().getWorkbook().getLibSet();

        int tmpRow0 = cache.getCellCountInRow(0); // 0行的列坐标

        int leftCol = index - 1;// 左侧列坐标
        CellAttribute leftCell = cache.getCell(0, leftCol);
        int leftRow1;
        if (leftCell != null) { // 取出左侧单元格
            leftRow1 = leftCell.getAttrIndex();
        } else {
            leftRow1 = -1;
        }

        CellAttribute centerCell = cache.getCell(0, index); // 扩展起始列
        int centerRow1;
        if (centerCell != null) {
            centerRow1 = centerCell.getAttrIndex();
        } else {
            centerRow1 = -1;
        }

        int defaultIndex = cache.getModel().getDefaultAttrIndex();
        // column is a row number; rows shorter than index are skipped, and only columns the row
        // already reaches are written.
        for (int column = 1; column <= rowCount; column++) {
            int lastColumn = cache.getCellCountInRow(column);
            if (index > lastColumn) continue;

            CellAttribute cell = cache.getCell(column, 0);
            int headAttr = cell != null ? cell.getAttrIndex() : -1;

            // 左侧属性: 左侧单元格, 行首, 0行左侧, 默认
            CellAttribute cell1 = cache.getCell(column, leftCol);
            int tmpRow2 = cell1 != null ? cell1.getAttrIndex() : -1;
            if (tmpRow2 == -1) tmpRow2 = headAttr;
            if (tmpRow2 == -1) tmpRow2 = leftRow1;
            if (tmpRow2 == -1) tmpRow2 = defaultIndex;

            // 右侧属性: 扩展区域之后的单元格, 行首, 0行起始列, 默认
            CellAttribute cell3 = cache.getCell(column, index + count);
            // A missing right cell falls back to the row head, but an existing one with index -1
            // goes straight to row 0's cell at index.
            int tmpRow1 = cell3 != null ? cell3.getAttrIndex() : headAttr;
            if (tmpRow1 == -1) tmpRow1 = centerRow1;
            if (tmpRow1 == -1) tmpRow1 = defaultIndex;

            int attr = ((StyleAttrCache) table).reconcileAttrs(tmpRow2, tmpRow1);
            CellAttribute newCell = null;
            // A result equal to the row head's index leaves newCell null, so those cells are
            // cleared; -1 is stored as -2.
            if (attr != headAttr) {
                if (attr == -1) attr = -2;
                newCell = CellFactory.getCellWithAttr(null, attr);
            }

            for (int n = 0; n < count; n++) {
                if (index + n <= lastColumn)
                    cache.setCell(column, index + n, newCell);
            }
        }

        // tmpRow0 is row 0's count taken before the loop. A default result means no attribute, and
        // a CellStyle value taken from the left cell has its color flag turned off.
        if (leftCol <= tmpRow0) { // 0行最大列不小于左侧列
            int tmpRow2 = leftRow1 == -1 ? defaultIndex : leftRow1;
            int tmpRow1 = centerRow1 == -1 ? defaultIndex : centerRow1;

            int attr = ((StyleAttrCache) table).reconcileAttrs(tmpRow2, tmpRow1);
            if (attr == defaultIndex) attr = -1;

            Object replaceCharFormat;
            if (leftCell != null) {
                replaceCharFormat = leftCell.getCellValue();
            } else {
                replaceCharFormat = null;
            }

            if (replaceCharFormat instanceof CellStyle) replaceCharFormat = ((CellStyle) replaceCharFormat).withColorFlag(false);

            CellAttribute cell = null;
            if (attr != -1) {
                cell = CellFactory.getCellWithAttr(replaceCharFormat, attr);
            } else {
                cell = CellFactory.getCell(replaceCharFormat);
            }

            if (cell != null) {
                for (int i = 0; i < count; i++) {
                    cache.setCell(0, index + i, cell);
                }
            } else {
                // Without a cell, only columns below row 0's old count are cleared.
                for (int j = 0; j < count; j++) {
                    if (index + j < tmpRow0) {
                        cache.setCell(0, index + j, null);
                    }
                }
            }
        }
    }

    /**
     * Mirror of fillFromLeft over columns col..col+colSpan-1 and target row row-rowSpan: row row's
     * attribute triggers the write, and the column attribute is preferred.
     */
    public static void fillFromTop(SheetView sheet, int row, int col, int rowSpan, int colSpan) {
        int defRow = sheet.getDefaultAttrIndex() == -1 ? -2 : sheet.getDefaultAttrIndex();
        int lxCol = col;
        int rxCol = colSpan + lxCol - 1;
        while (lxCol <= rxCol) {
            CellAttribute subRow = sheet.getCellAttribute(row, lxCol);
            if (subRow instanceof MergeMarker) {
                lxCol++;
                continue;
            }
            subRow = sheet.getCellAttribute(row - rowSpan, lxCol);
            if (subRow instanceof MergeMarker) {
                lxCol++;
                continue;
            }
            int txRow = sheet.getRowAttrIndex(row);
            int tmpCol = sheet.getColumnAttrIndex((lxCol));
            if (txRow != -1) {
                if (tmpCol == -1) {
                    sheet.setCellAttr(row - rowSpan, lxCol, txRow, 0);
                } else {
                    sheet.setCellAttr(row - rowSpan, lxCol, tmpCol, 0);
                }
            } else if (sheet.getRowAttrIndex(row - rowSpan) != -1) {
                if (tmpCol == -1) {
                    sheet.setCellAttr(row - rowSpan, lxCol, defRow, 0);
                } else {
                    sheet.setCellAttr(row - rowSpan, lxCol, tmpCol, 0);
                }
            }
            lxCol++;
        }
    }

    /**
     * Builds one row of cells and writes it into rows col..col+rows-1. Entry 0 reconciles the
     * first entries of both arrays (defaults substituted) and carries cellAttributes[0]'s value.
     * Entry n reconciles cellAttributes[n] (else [0], else row 0's cell n or the default) with
     * cellAttributes2[n] (else [0], else the same row 0 fallback); it stays null when the result
     * equals entry 0's index.
     */
    private static void applyColumnStyles(CellCache cache, CellAttribute[] cellAttributes, CellAttribute[] cellAttributes2, int col, int rows) {
        if (col < 1) return;
        if (cellAttributes == null || cellAttributes.length == 0) return;

        int n = Math.max(cellAttributes2 != null ? cellAttributes2.length : 0, cellAttributes.length);
        CellAttribute[] cellAttrs = new CellAttribute[n];
        TableCursor table = cache.getModel().getWorkbook().getLibSet();
        int baseIndex = -1;
        int defaultIndex = cache.getModel().getDefaultAttrIndex();

        int txCol = cellAttributes[0] != null ? cellAttributes[0].getAttrIndex() : -1;
        txCol = txCol == -1 ? defaultIndex : txCol;

        int bxCol = (cellAttributes2 != null && cellAttributes2.length > 0 && cellAttributes2[0] != null) ? cellAttributes2[0].getAttrIndex() : -1;
        bxCol = bxCol == -1 ? defaultIndex : bxCol;

        baseIndex = ((StyleAttrCache) table).reconcileAttrs(txCol, bxCol);
        if (baseIndex == defaultIndex) {
            baseIndex = -1;
        }

        Object charFormat = cellAttributes[0] != null ? cellAttributes[0].getCellValue() : null;
        if (charFormat instanceof CellStyle) charFormat = ((CellStyle) charFormat).withColorFlag(false);
        cellAttrs[0] = baseIndex != -1 ? CellFactory.getCellWithAttr(charFormat, baseIndex) : (charFormat != null ? CellFactory.getCell(charFormat) : null);

        // n stops at 1, so entry 0 is never overwritten.
        while (--n >= 1) {
            CellAttribute s = cache.getCell(0, n);
            int rightCol = s != null ? s.getAttrIndex() : defaultIndex;
            bxCol = (cellAttributes != null && cellAttributes.length > n && cellAttributes[n] != null) ? cellAttributes[n].getAttrIndex() : -1;

            if (bxCol == -1 && cellAttributes[0] != null) {
                bxCol = cellAttributes[0].getAttrIndex();
            }

            if (bxCol == -1) {
                bxCol = rightCol;
            }

            txCol = (cellAttributes2 != null && cellAttributes2.length > n && cellAttributes2[n] != null) ? cellAttributes2[n].getAttrIndex() : -1;

            if (txCol == -1 && cellAttributes2 != null && cellAttributes2[0] != null) {
                txCol = cellAttributes2[0].getAttrIndex();
            }

            if (txCol != -1) rightCol = txCol;

            baseIndex = ((StyleAttrCache) table).reconcileAttrs(bxCol, rightCol);

            if (baseIndex != (cellAttrs[0] != null ? cellAttrs[0].getAttrIndex() : -1)) {
                if (baseIndex == -1) baseIndex = -2;
                cellAttrs[n] = CellFactory.getCellWithAttr(null, baseIndex);
            }
        }

        // Each row gets a separate deepClone result of the array.
        for (int i2 = 0; i2 < rows; i2++) {
            cache.setRowValues(col + i2, (CellAttribute[]) CellTextUtil.deepClone((Object) cellAttrs));
        }
    }

    /**
     * Covers rows row..row+rowSpan-1 and columns from endCol-1 down to max(endCol-colSpan, col),
     * giving each cell whose column has an attribute the row attribute or the default. Example:
     * col 2, colSpan 3, endCol 10 covers columns 9, 8 and 7.
     */
    public static void fillRightBlock(SheetView sheet, int row, int col, int rowSpan, int colSpan, int endCol) {
        int tmprowSpan = rowSpan + row - 1;
        int defRow = sheet.getDefaultAttrIndex() == -1 ? -2 : sheet.getDefaultAttrIndex();
        int subCol = Math.max(endCol - colSpan, col);
        int tempCol = endCol - 1;
        while (tempCol >= subCol) {
            int i = tmprowSpan;
            while (i >= row) {
                int txCol = sheet.getColumnAttrIndex(tempCol);
                if (txCol != -1) {
                    int tmRow = sheet.getRowAttrIndex(i);
                    if (tmRow != -1) {
                        sheet.setCellAttr(i, tempCol, tmRow, 0);
                    } else {
                        sheet.setCellAttr(i, tempCol, defRow, 0);
                    }
                }
                i--;
            }
            tempCol--;
        }
    }

    /**
     * Returns on a cache with no rows, a negative row or a non-positive count. From row 2 on it
     * delegates to applyColumnStyles. For rows 0 and 1 it gives each row a one-cell array with a
     * default style, or null when the model needs no row style.
     */
    public static void applyRowStyles(CellCache cache, CellAttribute[] cellAttributes, CellAttribute[] cellAttributes2, int row, int rows) {
        if (cache.getMaxRowC() != -1) {
            if (row < 0 || rows <= 0) return;
            if (row > 1) {
                applyColumnStyles(cache, cellAttributes, cellAttributes2, row, rows);
                return;
            }

            CellStyle s = null;
            if (cache.getModel().needsRowStyle()) {
                s = CellFactory.getStyle(-1, 0, 0, ThemeColors.getDefaultColor());
            }

            CellAttribute[] cellAttrs = null;
            if (s != null) {
                cellAttrs = new CellAttribute[] {
                    CellFactory.getCell(s) };
            }

            for (int txRow = 0; txRow < rows; txRow++) {
                cache.setRowValues(txRow + row, cellAttrs);
            }
        }
    }

    /**
     * First writes values[xa][cc] into rows startCol+dataRows through startRow+dataRows-1 over
     * dataCols columns from startRowOffset. It skips matching cells and never writes a value below
     * 1 over a cell whose index is -1.
     */
    public static void applyMatrixValues(int[][] values, int startRow, CellAttribute[] attributes, SheetView sheet, int startCol, int startRowOffset, int dataRows, int dataCols) {
        int row = startRow + dataRows - 1;
        int col = startRowOffset + dataCols - 1;
        int i = startCol + dataRows;

        int ia = 0;
        int attr_cur, xa = 0;
        while (i <= row) {
            for (int len = startRowOffset, cc = 0; len <= col; len++, cc++) {
                attr_cur = sheet.getCellAttrIndex(i, len);
                if (attr_cur != values[xa][cc] && (values[xa][cc] >= 1 || (attr_cur != -1))) {
                    sheet.setCellAttr(i, len, values[xa][cc], 0);
                }
            }
            i++;
            xa++;
        }

        // Then, when attributes has one entry per column, rows startCol..attr_end get that
        // column's entry, or null if both it and the cell have index -1. Example: startCol 10,
        // startRow 15, dataRows 3 gives rows 13..17 above, 10..12 here.
        int attr_end = startCol + dataRows - 1;
        if (attributes == null || attributes.length != dataCols) return;
        while (startRowOffset <= col) {
            int len = startCol;
            while (len <= attr_end) {
                CellAttribute attr = sheet.getCellAttrIndex(len, startRowOffset) != -1 || attributes[ia].getAttrIndex() != -1 ? attributes[ia] : null;
                sheet.setAttribute(len, startRowOffset, attr);
                len++;
            }
            startRowOffset++;
            ia++;
        }
    }

    /**
     * Sorts by descending start row (byRow) or start column; on equal starts it returns 1 when o1
     * ends earlier and 0 otherwise.
     */
    public static class RangeComparator implements Comparator {
        boolean byRow;

        public RangeComparator(boolean b) {
            byRow = b;
        }

        @Override
        public int compare(Object o1, Object o2) {
            int il, ig;
            if (byRow) {
                il = ((CellRange) o1).getStartRow();
                ig = il - ((CellRange) o2).getStartRow();
                if (ig < 0) return 1;
                else if (ig > 0) return -1;
                else {
                    ig = ((CellRange) o1).getEndRow() - ((CellRange) o2).getEndRow();
                    if (ig < 0) return 1;
                }
                return 0;
            }
            il = ((CellRange) o1).getStartColumn();
            ig = il - ((CellRange) o2).getStartColumn();
            if (ig < 0) return 1;
            else if (ig > 0) return -1;
            else {
                ig = ((CellRange) o1).getEndColumn() - ((CellRange) o2).getEndColumn();
                if (ig < 0) return 1;
            }
            return 0;
        }
    }
}
