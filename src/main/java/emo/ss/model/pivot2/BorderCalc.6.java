package emo.ss.model.pivot2;

import emo.book.model.FilterBase;
import emo.book.model.PivotCell;
import emo.book.model.SheetDataProvider;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import emo.commonkit.ConstantPool;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.ss.filter2.TableFunction;
import emo.ss.model.pivot.ItemTable;
import emo.ss.model.pivot.PivotField;
import emo.ss.model.pivot.RowModel;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import java.util.Vector;

public class BorderCalc implements Disposable, SheetDataProvider {
    private int rowIndex, colIndex;

    private int[] pairBuffer = new int[2];// 当前行区域的开始和结束位置
    DrawingState owner;

    private RowModel model;// 行模型

    private LayoutSettings context2;
    private SheetView context3;

    private Vector<Vector> borderRows = new Vector<Vector>();

    private CellRange sourceRange;// 源区域
    private CellRange bodyRange;
    private CellRange summaryRange;// 汇总区域

    private IntArrayList style;
    private int[][] valueGrid;
    private int[][] cachedIndexes;// 检查单元格时需跳过的位置

    private int lastIndex = -1, activeIndex2;

    /**
     * 将数据透视表的标签部分填充到临时区域
     * @param topLayout             对应的顶层布局
     * @param valueLayout           真值层布局
     * @param level                 行字段的索引
     * @param col                   列的当前位置
     * @param colEnd                列的结束位置
     * @param rowFrom               当前行区域的开始位置
     * @param rowTo                 当前行区域的结束位置
     * @param includeHeader         是否包含数值头
     * @param out                   存放有行数据的内存区域
     */
    private void fillPivotRows(PivotLayout topLayout, PivotLayout valueLayout, int level, int col, int colEnd, int rowFrom, int rowTo, boolean includeHeader, Vector out) {
        PivotCell[][] cells = topLayout.getPivotCell();
        if (cells == null) {
            return;
        }
        Vector<FilterBase> sources = model.getAttachments();// 行字段
        if (level >= sources.size()) {             // 扫出了行字段范围，生成行数据
            colIndex = 0;
            /* 为一行生成数据域 */
            Object[] dataRow = new Object[summaryRange.getColumnCount()];
            Vector dataTemp = new Vector();
            fillLeafArray(valueLayout, 0, 0, valueLayout.getCursor(), rowFrom, rowTo, dataRow, dataTemp);
            out.add(dataRow);
            pairBuffer[0] = rowFrom;
            pairBuffer[1] = rowTo;
            if (includeHeader) {                       // 如果添加标题
                fillHeaderRow(valueLayout, -1, dataRow, dataTemp);
            }

            rowIndex++;
            return;
        }

        FilterBase filter = sources.get(level);
        PivotField field = null;
        if (filter instanceof PivotField) {
            field = (PivotField)filter;
        }

        boolean isLast = level == cells.length - 1;
        boolean flag = isLast;                                     // 是否是最后一行字段
        if (!flag) {
            flag = level == cells.length - 2 && topLayout.getGroupIndex() == cells.length -1;
        }

        boolean flagItem = field != null && field.hasBlankLine() && !isLast;// 项目后空一行

        boolean selected = (field == null || isLast || filter instanceof ItemTable) ? true : field.isSelectable();
        // 单个分级字段时，小计写在项目所在行
        boolean flagSub = !selected && field.isSortable() && field.getIds().length <= 1 && !(model.getCellList().getCount() > 1 && topLayout.isGrouped());
        int[] id = field != null && !flag ? field.getIds() : null;
        int subIndex = field != null ? field.getKey() : 0;

        PivotCell[] cellRow = cells[level];
        int i = rowFrom;
        while (col < colEnd) {        // 搜索当前行的所有单元格范围
            PivotCell cell = cellRow[col];
            if (cell == null) {
                col++;
                continue;
            }
            Vector temp = new Vector();
            out.add(temp);
            if (cell.isDataItem()) {
                activeIndex2 = cell.getIndex();
                fillPivotRows(topLayout, valueLayout, level + 1, col, col + cell.getSpan(), i, rowTo, includeHeader, temp);// 递归
                col = rowIndex;
                continue;
            }

            int lastState = lastIndex;// 保存前一个指标值
            int next;
            int rowEnd;
            if (cell.isRepeated()) {
                pairBuffer[0] = rowFrom;
                pairBuffer[1] = rowTo;
                fillRepeated(cell.getSource());
                i = rowFrom;
                next = i;
                rowEnd = rowTo;
            } else {
                int size = compactValues(valueGrid, subIndex, i, rowTo, cell.getIndex());
                if (size == 0) {                // 搜索不到可放入的区域
                    computeBlockInto(cell.getItem(), valueLayout, includeHeader, 0, -1, level, temp);
                    col = rowIndex + 1;
                    rowIndex = col;
                    continue;
                }

                next = i + size;
                rowEnd = next - 1;
                pairBuffer[0] = i;
                pairBuffer[1] = rowEnd;
            }

            if (!flag && !((CellValue) cell).enabled) {
                if (topLayout.isGrouped() && topLayout.getGroupIndex() > level ) {
                    if (!selected) {
                        rowIndex++;
                    }
                    int count = model.getPinnedCells().size();
                    for (int x = 0; x < count; x++) {
                        activeIndex2 = x;
                        computeBlockInto(cell.getItem(), valueLayout, includeHeader, i, rowEnd, level, temp);
                        rowIndex ++;
                    }
                }
                else {
                    colIndex = 0;
                    computeBlockInto(cell.getItem(), valueLayout, includeHeader, i, rowEnd, level, temp);
                    rowIndex++;
                }

                if (flagItem) {
                    rowIndex++;
                }

                lastIndex = lastState;
                col = rowIndex;
                i = next;
                continue;
            }

            int rows = rowIndex;
            if (!selected) {
                rowIndex = rows + 1;
            }

            int level2 = level + 1;
            fillPivotRows(topLayout, valueLayout, level2, col, cell.getSpan() + col, i, rowEnd,
                    includeHeader, temp);// 递归
            pairBuffer[0] = rowFrom;
            pairBuffer[1] = rowTo;

            // 添加小计
            if (!flagSub && (id != null && id.length != 0)) {
                int l = topLayout.isGrouped() ? model.getPinnedCells().size() : 1;
                int depth = topLayout.getGroupIndex() - level - 1;
                if (depth < 0) {
                    l = 1;
                }
                Object[] dataRow = new Object[summaryRange.getColumnCount()];

                for (int m = 0; m < l; m++) {
                    int row = rowIndex + summaryRange.getStartRow()
                            + sourceRange.getStartRow();
                    if (row > 1048575
                            || (rowIndex > summaryRange.getEndRow())) {
                        break;
                    }

                    accumulateValues(temp, dataRow, depth, m);// 累加行内数据

                    int size = summaryRange.getColumnCount();
                    while (size-- > 0) {
                        int column = summaryRange.getStartColumn()
                                + sourceRange.getStartColumn() + size;
                        if (column <= 16383) {
                            setCellValue(row, column, dataRow[size]);
                            dataRow[size] = null;
                        }
                    }
                    rowIndex++;
                }
            }
            else if (!selected && flagSub && id != null && id.length == 1) {
                int rowTemp = rowIndex;
                rowIndex = rows;
                int row = rowIndex + summaryRange.getStartRow() + sourceRange.getStartRow();
                if (row > 1048575 || (rowIndex > summaryRange.getEndRow()))
                    return;
                Object[] rowArr = new Object[summaryRange.getColumnCount()];

                accumulateValues(temp, rowArr, 1, 0);

                int size = summaryRange.getColumnCount();
                while (size-- > 0) {
                    int column = summaryRange.getStartColumn()
                            + sourceRange.getStartColumn() + size;
                    if (column <= 16383) {
                        setCellValue(row, column, rowArr[size]);
                        rowArr[size] = null;
                    }
                }

                rowIndex = rowTemp;
            }

            if (flagItem) {
                rowIndex += 1;
            }

            col = rowIndex;
            lastIndex = lastState;
            i = next;
        }
    }

    /**
     * 累加值
     */
    private void accumulateValues(Vector addValues, Object[] dataRow, int level,int state) {
        int count = addValues.size();
        if (count == 0) {
            return;
        }

        if (addValues.get(0) instanceof Object[]) {
            int i = ((Object[]) addValues.get(0)).length;
            while (i-- > 0) {
                if (((Object[])addValues.get(0))[i] instanceof Number) {
                    if (dataRow[i] == null) {
                        dataRow[i] = ((Object[])addValues.get(0))[i];
                    }
                    else if (dataRow[i] instanceof Number) {
                        dataRow[i] = ((Number) dataRow[i]).doubleValue() + (((Number) ((Object[])addValues.get(0))[i]).doubleValue());
                    }
                }
            }
            return;
        }

        if (level == 0) {
            accumulateValues((Vector) addValues.get(state), dataRow, level - 1, state);
            return;
        }

        for (int i = 0; i < count; i++) {
            accumulateValues((Vector) addValues.get(i), dataRow, level - 1, state);
        }
    }

    /**
     * 交换两列
     */
    private void swapColumns(int[][] matrix, int index1, int index2) {
        if (index1 == index2) {
            return;
        }

        int j = matrix.length;
        while (j-- > 0) {
            if (matrix[j] != null) {
                int temp3 = matrix[j][index1];
                matrix[j][index1] = matrix[j][index2];
                matrix[j][index2] = temp3;
            }
        }
    }

    /**
     * 把matrix2和matrix3中的-1标示值传播到matrix来
     * @param matrix 要放入的表格
     * @param matrix2 拥有-1标示的表格1
     * @param matrix3 拥有-1标示的表格2
     */
    private void propagateHidden(int[][] matrix, int[][] matrix2, int[][] matrix3) {
        if (matrix == null || matrix2 == null || matrix3 == null) {
            return;
        }

        int i3 = matrix.length;
        while (i3-- > 0) {
            int j = matrix[0].length;
            while (j-- > 0) {
                if (matrix2[i3] != null && matrix3[i3] != null
                        && (matrix2[i3][j] == -1 || matrix3[i3][j] == -1)) {
                    matrix[i3][j] = -1;
                }
            }
        }
    }

    /**
     * 检查单元格是否落在depen所列的位置或其右侧一列上
     */
    private boolean isCellHidden(int row, int column, int[][] depen) {
        int i = depen.length;
        int startRow = sourceRange.getStartRow();
        int startColumn = sourceRange.getStartColumn();
        while (i-- > 0) {
            int r1 = depen[i][1] + startRow;
            int c1 = depen[i][2] + startColumn;
            if (row == r1 && (column == c1 || column == c1 + 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查某单元格区域是否有单元格存在（跳过depen所列的位置）
     */
    private boolean hasContent(SheetView sheet, int startRow, int startColumn, int endRow, int endColumn, int[][] depen) {
        for (int i = startRow; i <= endRow; i++) {
            for (int j = startColumn; j <= endColumn; j++) {
                if (cachedIndexes != null) {
                    if (!isCellHidden(i, j, depen)) {
                        if (sheet.getCell(i, j) != null) {
                            return true;
                        }
                    }
                }
                else {
                    if (sheet.getCell(i, j) != null) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 检查目标区域是否有函数结果
     */
    private boolean hasFormulaResult(SheetView sheet, CellRange range, CellRange tableRange, CellRange addRange) {
        if (sheet == null || range == null || tableRange == null || addRange == null) {
            return false;
        }

        TableFunction funArray = (TableFunction) sheet.getBook().getFunction(10);
        Object result = funArray != null ? funArray.getArrayFormula(sheet, range.r0() + addRange.r0(), range.c0(),
                range.r0() + tableRange.r1(),
                range.c0() + tableRange.c1()) : null;
        return result != null;
    }

    /**
     * 判断目标区域内（除本透视表区域外）是否已有单元格
     */
    private boolean hasOccupiedCells(SheetView sheet, CellRange range,CellRange target, int[][] depen) {
        if (range == null || target == null) {
            return false;
        }

        int startRow = range.getStartRow(), startCol = range.getStartColumn();
        CellRange newRange = new CellRange(startRow, startCol, target.getEndRow() + startRow, target.getEndColumn() + startCol);
        Vector<CellRange> vector;
        CellRange addRange;
        if (sheet == context3 && sourceRange != null && summaryRange != null) {
            int tableRow = sourceRange.getStartRow();
            int tableCol = sourceRange.getStartColumn();
            addRange = new CellRange(tableRow, tableCol, summaryRange.getEndRow() + tableRow, summaryRange.getEndColumn() + tableCol);
            vector = subtractRange(newRange, addRange);// 移除本身区域
        }
        else {
            vector = new Vector<CellRange>();
            vector.add(newRange);
            addRange = null;
        }

        CellRange range2;
        int i2;
        if (vector != null) {
            i2 = vector.size();
            while (i2-- > 0) {
                range2 = vector.get(i2);
                if (hasContent(sheet, range2.getStartRow(), range2.getStartColumn(), range2.getEndRow(),
                        range2.getEndColumn(), cachedIndexes)) {
                    return true;
                }
            }
        }

        if (depen != null) {
            for (i2 = 0; i2 < depen.length; i2++) {
                int column = depen[i2][2] + startCol;
                int row = depen[i2][1] + startRow;
                if (!newRange.contains(row, column)) {
                    if (addRange == null || !addRange.contains(row, column)) {
                        if (sheet.getCell(row, column) != null) {
                            if (cachedIndexes == null || !isCellHidden(row, column, cachedIndexes)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * 比较两个Ojbect是否相等
     */
    private boolean valuesEqual(Object value1, Object value2) {
        if ((value1 instanceof Number) && (value2 instanceof Number)) {
            return ((Number) value1).doubleValue() ==
                    ((Number) value2).doubleValue();
        }
        else {
            return value1.equals(value2);
        }
    }

    /**
     * 得到对应样式
     */
    private int[] buildStyleIndexes(Workbook book, int styleAction) {
        int[] indexes = {};// 样式索引
        TextStyle style = new TextStyle();
        TableCursor cursor = book.getLibSet();
        switch (styleAction) {
            case 10:
                style.setSharedAttr(book, com.android.a.a.g.c);
                style.hasType = true;
                style.type = 2;
                indexes[0] = cursor.indexOf(style);

                TextStyle style2 = (TextStyle)style.clone();
                style2.hasFlagTwo = true;
                style2.hasFlagThree = true;
                style2.flagTwoIndex = 0;
                style2.flagThreeIndex = 0;
                style2.flagTwoRatio = 0.25f;
                style2.flagThreeRatio = 0.25f;
                style2.hasType = false;
                style2.type = 0;
                indexes[1] = indexes[2] = cursor.indexOf(style2);
                return indexes;
            case 11:
                style.setSharedAttr(book, com.android.a.a.g.c);
                style.hasType = true;
                style.type = 3;
                indexes[0] = cursor.indexOf(style);

                style2 = (TextStyle)style.clone();
                style2.hasFlagTwo = true;
                style2.hasFlagThree = true;
                style2.flagTwoIndex = 0;
                style2.flagThreeIndex = 0;
                style2.flagTwoRatio = 0.25f;
                style2.flagThreeRatio = 0.25f;
                style2.hasType = false;
                style2.type = 0;
                indexes[1] = indexes[2] = cursor.indexOf(style2);
                return indexes;
            case 12:
                style2 = new TextStyle();
                style2.setItalic(true);
                style2.setSharedAttr(book, com.android.a.a.g.c);
                style2.hasType = false;
                style2.type = 0;
                indexes[1] = indexes[2] = cursor.indexOf(style2);

                style = (TextStyle)style2.clone();
                style.hasType = true;
                style.type = 2;
                indexes[0] = cursor.indexOf(style);

                style = (TextStyle) cursor.cellAt(indexes[2]).clone();
                style.setSharedAttr(book, ConstantPool.paletteGrey51);
                style.hasColor = true;
                style.color = com.android.a.a.g.c;
                indexes[3] = cursor.indexOf(style);

                return indexes;
            case 13:
                style.setSharedAttr(book, com.android.a.a.g.c);
                style.hasType = true;
                style.type = 3;
                indexes[0] = cursor.indexOf(style);

                style2 = (TextStyle)style.clone();
                style2.hasFlagTwo = true;
                style2.flagTwoIndex = 0;
                style2.flagTwoRatio = 0.25f;
                style2.hasType = false;
                style2.type = 0;
                indexes[1] = indexes[2] = cursor.indexOf(style2);
                return indexes;
            case 14:
                style.setSharedAttr(book, com.android.a.a.g.c);
                style.setItalic(true);
                style.hasType = true;
                style.type = 3;
                indexes[0] = cursor.indexOf(style);

                style2 = (TextStyle)style.clone();
                style2.hasFlagThree = true;
                style2.hasFlagTwo = true;
                style2.flagThreeIndex = 0;
                style2.flagTwoIndex = 0;
                style2.flagTwoRatio = 0.25f;
                style2.flagThreeRatio = 1.5f;
                style2.hasType = false;
                style2.type = 0;
                indexes[1] = cursor.indexOf(style2);

                style2 = new TextStyle();
                style2.setSharedAttr(book, com.android.a.a.g.c);
                style2.setItalic(true);
                style2.hasFlagTwo = true;
                style2.flagTwoIndex = 0;
                style2.flagTwoRatio = 0.25f;
                indexes[2] = cursor.indexOf(style2);
                return indexes;
            case 15:
            case 17:
            case 19:
                style.setSharedAttr(book, com.android.a.a.g.c);
                style.hasType = true;
                style.type = 2;
                indexes[0] = cursor.indexOf(style);

                style2 = new TextStyle();
                style2.setSharedAttr(book, com.android.a.a.g.c);
                style2.hasFlagThree = true;
                style2.hasFlagTwo = true;
                style2.flagThreeIndex = 0;
                style2.flagTwoIndex = 0;
                style2.flagThreeRatio = 0.25f;
                style2.flagTwoRatio = 0.25f;
                indexes[1] = indexes[2] = cursor.indexOf(style2);
                return indexes;
            case 16:
                style.setSharedAttr(book, com.android.a.a.g.c);
                style.hasType = true;
                style.type = 2;
                indexes[0] = cursor.indexOf(style);

                style2 = new TextStyle();
                style2.setSharedAttr(book, com.android.a.a.g.c);
                style2.hasFlagThree = true;
                style2.hasFlagTwo = true;
                style2.flagThreeIndex = 0;
                style2.flagTwoIndex = 0;
                style2.flagThreeRatio = 1.5f;
                style2.flagTwoRatio = 1.5f;
                indexes[1] = cursor.indexOf(style2);

                style2 = new TextStyle();
                style2.setSharedAttr(book, com.android.a.a.g.c);
                indexes[2] = cursor.indexOf(style2);
                return indexes;
            case 18:
                style.setSharedAttr(book, com.android.a.a.g.c);
                style.hasType = true;
                style.type = 2;
                indexes[0] = cursor.indexOf(style);

                style2 = new TextStyle();
                style2.setSharedAttr(book, com.android.a.a.g.c);
                style2.hasFlagThree = true;
                style2.hasFlagTwo = true;
                style2.flagThreeIndex = 0;
                style2.flagTwoIndex = 0;
                style2.flagThreeRatio = 1.5f;
                style2.flagTwoRatio = 1.5f;
                indexes[1] = cursor.indexOf(style2);

                style = (TextStyle)style2.clone();
                style.flagTwoRatio = 1.0f;
                indexes[2] = cursor.indexOf(style);
                return indexes;
            default: break;
        }
        return indexes;
    }
}
