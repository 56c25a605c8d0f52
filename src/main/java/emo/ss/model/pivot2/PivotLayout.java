/*
 * Lays out one axis of a pivot table, rows or columns, as a grid of cells indexed by level and
 * position, then writes that grid and its grand totals to a sheet view. The constructor does the
 * layout work: it walks the axis entries recursively through layoutAxis and layoutLeaf, narrowing
 * a set of row numbers per item with filterIndexesByItem and the top-count, top-percent and value
 * filters. It places cells with createCell at a cursor shared by every level. Filters can write -1
 * into the shared index map, and every later reader skips those entries. paintLayout and paintCell
 * turn the grid into sheet cells, buildValueRows and writeValues aggregate each data field over
 * the surviving rows, and findCellValue maps a sheet position back to a cell or field.
 */
package emo.ss.model.pivot2;

import emo.book.model.FilterBase;
import emo.book.model.PivotCell;
import emo.book.model.PivotModel;
import emo.book.model.SheetDataProvider;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.commonkit.CellTextUtil;
import emo.doors.object.FormulaCommonError;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.model.filter.FilterRule;
import emo.ss.model.analysis.summary.SummaryHelper;
import emo.ss.model.pivot.ItemTable;
import emo.ss.model.pivot.PivotCache;
import emo.ss.model.pivot.PivotField;
import emo.ss.model.pivot.PivotItem;
import emo.ss.model.pivot.RowModel;
import emo.ss.model.pivot.RuleItem;
import emo.sheet.StyleAttrCache;
import emo.ss1.attr.CriteriaHelper;
import emo.style.TextStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * Implements PivotModel by exposing the laid-out grid through getPivotCell; getPivotValue answers
 * null for every input. All layout happens in the constructor, so a built instance keeps its grid,
 * and withDefinition is the way to lay out another definition.
 */
public class PivotLayout implements PivotModel {
    /**
     * Layout grid indexed as cells[level][position], with one level per entry in items and one
     * position per slot filled by createCell at the shared cursor. Positions an item spans after
     * its first stay null unless pinned fills them, which is why lookups walk back to find the
     * covering cell.
     */
    private PivotCell[][] cells;
    /**
     * Next free position during layout; after the constructor it equals the number of positions
     * used, and every level is trimmed to that length.
     */
    private int cursor;
    /**
     * Axis entries from outermost to innermost; each is either a PivotField or the ItemTable
     * holding the value group.
     */
    private Vector<FilterBase> items;
    /**
     * Row numbers still in play, starting as the identity 0..n-1 and replaced by the set
     * layoutAxis returns after filters drop rows; it stays null when the layout pass does not run.
     */
    private int[] sortIndexMap;
    /**
     * Scratch item list reordered in step with sortValues by swapEntries; it is grown on demand
     * and dropped at the end of the constructor.
     */
    private PivotItem[] filteredList;
    private Vector<PivotItem> sortedItemsVector;
    /**
     * Scratch summary per item, used as sort keys by sortItemsByValue.
     */
    private double[] sortValues;
    /**
     * Position in items of the value group, or -1 when the axis has none; when several ItemTable
     * entries appear, the last one wins.
     */
    private int groupIndex = -1;
    /**
     * Data fields of the table; their count drives value filters, sorting, and how many value
     * cells addItemCells emits per subtotal.
     */
    private Vector<PivotField> rowHeaders;
    private int columnCount;
    /**
     * Source of cell values through getValue2 and getPageValue.
     */
    private PivotCache sheet;
    private RowModel model;
    /**
     * Per source field key, maps each row number to the item id that row carries. retainIndexes
     * overwrites entries with -1 for rows removed by a filter, and every reader skips -1.
     */
    private int[][] dataIndex;
    /**
     * Result vector reused across calls of buildValueRows, so a caller holding the previous result
     * sees it cleared.
     */
    private Vector<Object> vector;
    /**
     * True when the axis holds the value group.
     */
    private boolean grouped;
    /**
     * Value-group entry being laid out; filterByRule applies a value filter only while this is -1
     * or equals the data-field index the rule names.
     */
    private int currentIndex = -1;
    /**
     * True for the row axis, false for the column axis; it decides the coordinate swap in
     * findCellValue and the direction paintCell writes in.
     */
    private boolean rowAxis;
    private int pendingIndex = -1;


    /**
     * Computes one aggregate per value header over the rows kept by the layout, giving this axis's
     * grand totals. On a row axis without the value group it returns null, after clearing the
     * previous result. A header whose field is null adds no entry, and a header whose key lies
     * beyond dataIndex is skipped, so entry positions follow the non-null, in-range headers only.
     */
    public Vector<Object> buildValueRows(SheetView view) {
        Vector<Object> rows = this.vector;
        if (rows == null) {
            this.vector = new Vector<>();
        } else {
            rows.removeAllElements();
        }

        SheetDataProvider provider = null;
        if (!this.grouped && this.rowAxis) {
            return null;
        }

        Vector<Object> values = new Vector<>();
        ItemTable headers = this.model.getCellList();
        int headerCount = headers.size();
        // Looks up, from the last provider backwards, the one whose model is this table. It stays
        // null when none matches and is then passed to getPageValue as is.
        SheetDataProvider[] providers = ((emo.ss1.SheetView) view).getDataProviders();
        if (providers != null) {
            int index = providers.length;
            while (--index >= 0) {
                if (((BorderCalc) providers[index]).getModel() == this.model) {
                    provider = providers[index];
                    break;
                }
            }
        }

        for (int i = 0; i < headerCount; ++i) {
            PivotField field = headers.getItem(i);
            if (field != null) {
                int key = field.getKey();
                int[] map;
                // Placeholder fields have no index row, so an identity map over all rows is built,
                // making each kept row pass its own row number to getPageValue. Example: three
                // rows give the map {0, 1, 2}.
                if (field.isPlaceholder()) {
                    int length = this.dataIndex[0].length;
                    map = new int[length];

                    while (--length >= 0) {
                        map[length] = length;
                    }
                } else {
                    if (key >= this.dataIndex.length) {
                        continue;
                    }

                    map = this.dataIndex[key];
                }

                values.removeAllElements();
                // With a sort index map, only the rows that survived the layout filters are read,
                // in that order; entries set to -1 by retainIndexes are skipped.
                if (this.sortIndexMap != null && map != null) {
                    int[] copy = (int[]) this.sortIndexMap.clone();

                    for (int l = 0; l < this.sortIndexMap.length; ++l) {
                        if (map[this.sortIndexMap[l]] != -1) {
                            Object value;
                            if (field.isPlaceholder()) {
                                value = this.sheet.getPageValue(provider, field.getParentId(), map[this.sortIndexMap[l]]);
                            } else {
                                copy[l] = map[this.sortIndexMap[l]];
                                value = this.sheet.getValue2(key, map[this.sortIndexMap[l]]);
                            }

                            values.add(value);
                        }
                    }
                } else if (map != null) {
                    // Without a sort index map, every row in the map is read, again skipping -1
                    // entries.
                    for (int k = 0; k < map.length; ++k) {
                        if (map[k] != -1) {
                            values.add(field.isPlaceholder() ?
                                    this.sheet.getPageValue(provider, field.getParentId(), map[k]) :
                                    this.sheet.getValue2(key, map[k]));
                        }
                    }
                }

                // SummaryHelper.aggregate folds the gathered values with the header's kind; an
                // empty list is still passed through.
                this.vector.add(SummaryHelper.aggregate(headers.getKind(i), values, 0, values.size()));
            }
        }

        return this.vector;
    }

    /**
     * Writes the axis to the sheet starting at (r, c): captions first, then each level's cells one
     * row below r. On the row axis, a level whose entry is shown makes the next level reuse its
     * column, because c is decremented before the next level is painted.
     */
    public void paintLayout(SheetView view, int r, int c, boolean dump, RowModel model)
    {
        // 如果不是行轴，且数据是分组的，且只有一个轴项，则直接返回
        // If not on the row axis, and data is grouped, and there is only one axis item, then directly return
        if (!this.rowAxis && dump && this.grouped && this.items.size() == 1) {
            return;
        }
        // 获取轴项数量
        // Get the number of axis items
        int size = this.items.size();
        // 判断模型是否表格化
        // Determine if the model is tabulated
        boolean isTabulated = SummaryHelper.isTabularLayout(this.model);

        TextStyle labelStyle;
        // When the model has flag 4 set, captions get a text style of type 2; otherwise no caption
        // style is applied.
        if (this.model.hasFlag(4)) {
            labelStyle = new TextStyle();
            labelStyle.hasType = true;
            labelStyle.type = 2;
        } else {
            labelStyle = null;
        }

        // 填充行或列标签或字段名称到sheet
        // Fill in row or column labels or field names to sheet
        if (isTabulated && this.model.isFlag24()) {
            view.setCellValue(r, c, this.rowAxis ? "行标签" : "列标签");
            if (labelStyle != null) {
                view.setCellStyle(r, c, r, c, labelStyle, 0);
            }
        } else if (this.model.isFlag24()) {
            for (int i = 0; i < size; ++i) {
                view.setCellValue(r, c + i, items.get(i).getName());
            }
        }

        // 如果单元格为空，则直接返回
        // If the cells are empty, return directly
        if (this.cells == null) {
            return;
        }
        Vector<PivotField> headers = this.rowHeaders;
        // Cells are painted only when there is at least one data field or the model's flag 27 is
        // set.
        if (headers != null && (headers.size() >= 1 || this.model.isFlag27())) {
            TableCursor libSet = view.getWorkbook().getLibSet();
            boolean shifted = false;

            // 遍历轴层级
            // Traverse axis levels
            int level = 0;
            while (level < this.cells.length) {
                FilterBase item = this.items.get(level);
                boolean isField = item instanceof PivotField;
                int border;
                TextStyle style;
                // A framed style is built for a field with a positive frame type, and for every
                // entry in tabular mode; outside tabular mode the value group gets no frame.
                if (isField || isTabulated) {
                    int frameType = item.getFrameType();

                    // 如果设置了边框类型或者是表格化模式，则设置边框样式
                    // If a frame type is set or in tabular mode, set the frame style
                    if (frameType > 0 || isTabulated) {
                        style = new TextStyle();
                        style.hasFrame = true;
                        style.frameType = frameType;
                        style.frameText = item.getFrameText();
                        style.hasType = true;
                        style.type = 1;
                        if (!this.rowAxis && this.model.hasFlag(4)) {
                            style.type = 2;
                        }

                        // When the previous level was folded into this column, a rotation of
                        // getLevel() times this level index is added. Example: getLevel() 2 at
                        // level 3 gives 6.
                        if (shifted) {
                            style.hasRotation = true;
                            style.rotation = this.model.getLevel() * level;
                        }

                        // The style is registered in the workbook's style set to obtain a border
                        // line index, which paintCell later merges into each cell's existing
                        // style; -1 means no border change.
                        border = ((StyleAttrCache) libSet).getBorderLine(libSet.indexOf(style));
                        libSet.indexOf(style);
                    } else {
                        style = null;
                        border = -1;
                    }
                } else {
                    style = null;
                    border = -1;
                }

                // Per-cell style adjustments. The column axis with flag 4 replaces the level style
                // with a plain type-2 style. On the row axis, a level with no style gets a plain
                // type-1 style, which is then reused for the rest of that level.
                for (int index = 0; index < this.cells[level].length; ++index) {
                    if (!this.rowAxis && this.model.hasFlag(4)) {
                        style = new TextStyle();
                        style.hasType = true;
                        style.type = 2;
                    }

                    if (style == null && this.rowAxis) {
                        style = new TextStyle();
                        style.hasType = true;
                        style.type = 1;
                    }

                    // Cells are painted from r + 1, so the caption row at r stays free; paintCell
                    // turns level and position into sheet coordinates.
                    this.paintCell(view, r + 1, c, this.cells[level][index], !this.rowAxis, level, index, border, libSet, model, style);
                }

                // The shifted flag decides whether the next level shares this level's column and
                // whether it gets the rotation. For the value group, the flag comes from the
                // ItemTable's own isFirstShown check.
                if (isField) {
                    if (item.isShown() && this.rowAxis) {
                        shifted = true;
                    } else {
                        shifted = false;
                    }
                } else {
                    shifted = ((ItemTable) item).isFirstShown(this.rowAxis);
                }

                level++;
                // Decrementing c cancels the level offset that paintCell adds, so the next level
                // lands in the same column. Example: with level 0 shown, level 0 goes to column c
                // and level 1 to (c - 1) + 1 = c.
                if (shifted) {
                    --c;
                }
            }
        }
    }

    public int getCursor() {
        return this.cursor;
    }

    /**
     * Returns null instead of throwing when index is past the last entry.
     */
    public FilterBase getAxisItem(int index) {
        return index >= this.items.size() ? null : this.items.get(index);
    }

    /**
     * Builds a new layout for newModel from the same axis entries and data fields, using
     * newModel's spec as the value cache. The vectors are cloned with Vector.clone. The index map
     * passes through CellTextUtil.deepClone before reaching the constructor, whose layout pass may
     * write -1 into it.
     */
    public PivotLayout withDefinition(RowModel newModel) {
        Vector<FilterBase> items = this.items != null ? (Vector) this.items.clone() : new Vector();
        Vector rowHeaders = this.rowHeaders != null ? (Vector) this.rowHeaders.clone() : new Vector();
        return new PivotLayout(items, rowHeaders, newModel, newModel.getSpec(),
                (int[][]) CellTextUtil.deepClone((Object) this.dataIndex), this.rowAxis);
    }

    /**
     * Plain lookup that passes b as false, so the header branch never returns the off-axis field
     * list for the last level.
     */
    public Object getCellValue(int r, int c, int flags) {
        return this.findCellValue(r, c, flags, false);
    }

    /**
     * Resolves a position on the sheet to a PivotCell, a data field, an array of fields not on
     * this axis, or null. Coordinates arrive as sheet (row, column); the row axis swaps them so
     * that r becomes the level and c the position. Out-of-range coordinates and a layout without
     * cells give null.
     */
    public Object findCellValue(int r, int c, int flags, boolean b) {
        if (this.cells == null) {
            return null;
        }

        if (this.rowAxis) {
            int swap = c;
            c = r;
            r = swap;
        }

        if (r < this.cells.length && c < this.cells[r].length) {

            // 返回不在本轴上的字段
            // Returns the fields that are not on this axis
            int v = this.items.size();
            // With flag bit 4 set, asking at the innermost field level, or at the level before a
            // trailing value group, returns every model field not on this axis, in model order.
            if ((flags & 4) != 0 && (r == v - 1 ||
                    r == v - 2 && this.items.get(v - 1) instanceof ItemTable)) {
                PivotField[] gs = this.model.getCells();
                PivotField[] gs1 = new PivotField[gs.length];

                int count = 0;
                for (int i = 0; i < gs.length; i++) {
                    if (!items.contains(gs[i])) {
                        gs1[count++] = gs[i];
                    }
                }
                PivotField[] retFields = new PivotField[count];
                System.arraycopy(gs1, 0, retFields, 0, count);

                return retFields;
            }

            // On the row axis, levels folded into the next column are not counted, so visible
            // column r maps to the first level where the count of unfolded levels exceeds r.
            // Example: levels {shown, not shown, last} with r = 0: level 0 adds nothing, level 1
            // brings the count to 1 > 0, so r becomes 1. On the column axis the count stays 0 and
            // r is unchanged.
            int visibleCount = 0;

            for (int level = 0; level < v; ++level) {
                if ((!this.items.get(level).isShown() || level == v - 1) && this.rowAxis) {
                    ++visibleCount;
                }

                if (visibleCount > r) {
                    r = level;
                    break;
                }
            }

            // A cell at the exact spot: bit 8 returns it raw, and bit 1 on a header cell returns
            // it, or the off-axis fields when b is set on the last level. Empty cells give null,
            // and data-field cells give the matching header field from the model's cell list.
            if (this.cells[r][c] != null) {
                if ((flags & 8) != 0) {
                    return this.cells[r][c];
                }

                if ((flags & 1) != 0 && this.cells[r][c].isHeader()) {
                    // 最后一层时返回不在本轴上的字段
                    // On the last level, returns the fields that are not on this axis
                    if (b && r == this.cells.length - 1) {
                        PivotField[] gs = this.model.getCells();
                        PivotField[] gs1 = new PivotField[gs.length];

                        int count = 0;
                        for (int i = 0; i < gs.length; i++) {
                            if (!items.contains(gs[i])) {
                                gs1[count++] = gs[i];
                            }
                        }

                        PivotField[] retFields = new PivotField[count];
                        System.arraycopy(gs1, 0, retFields, 0, count);

                        return retFields;
                    } else {
                        return this.cells[r][c];
                    }
                } else if (this.cells[r][c].isEmpty()) {
                    return null;
                } else {
                    if (this.cells[r][c].isDataField()) {
                        return this.model.getCellList().getItem(this.cells[r][c].getFieldIndex());
                    } else if (r != v - 1 && (r != v - 2 || !(this.items.get(v - 1) instanceof ItemTable))) {
                        return this.cells[r][c];
                    } else {
                        return this.rowAxis ? this.getCellValue(c, r, flags) : this.getCellValue(r, c, flags);
                    }
                }
            } else {
                // A null cell lies inside the span of a cell started earlier. The lookup first
                // walks up the levels at the same position to find an outer item covering it, then
                // walks left along the same level to the start of the span.
                for (int prevRow = r - 1; prevRow >= 0; --prevRow) {
                    if (this.cells[prevRow][c] != null) {
                        if (this.cells[prevRow][c].isEmpty()) {
                            return null;
                        }

                        return prevRow != v - 1 && (prevRow != v - 2 || !(this.items.get(v - 1) instanceof ItemTable)) ? this.cells[prevRow][c] : (this.rowAxis ? this.getCellValue(c, prevRow, flags) : this.getCellValue(prevRow, c, flags));
                    }
                }

                for (int prevCol = c - 1; prevCol >= 0; --prevCol) {
                    if (this.cells[r][prevCol] != null) {
                        if (this.cells[r][prevCol].isDataField()) {
                            return this.model.getCellList().getItem(this.cells[r][prevCol].getFieldIndex());
                        } else {
                            return this.cells[r][prevCol].isEmpty() ? null : this.cells[r][prevCol];
                        }
                    }
                }

                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public PivotCell[][] getPivotCell() {
        return this.cells;
    }

    @Override
    public Object getPivotValue(int i, Object o) {
        return null;
    }

    /**
     * Adds breaks to the view's row-break list before each new item of a locked field on the row
     * axis, so each item after the first starts a new page. Offsets are relative: a header at
     * position p adds row index1 + p + 1. The innermost level is not examined.
     */
    void markGroupBreaks(SheetView view, int index1, int index2) {
        if (this.rowAxis && this.cells != null) {
            Vector breaks = view.getRowBreaks();
            if (breaks == null) {
                breaks = new Vector();
            }

            boolean found = false;

            for (int level = 0; level < this.cells.length - 1; ++level) {
                FilterBase item = this.items.get(level);
                if ((item instanceof PivotField ? ((PivotField) item).isLocked() : false)) {
                    if (!found) {
                        found = true;
                    }

                    boolean first = true;

                    // The first header of a level gets no break. Example: headers at positions 0,
                    // 4 and 7 add index1 + 5 and index1 + 8.
                    for (int index = 0; index < this.cells[level].length; ++index) {
                        if (this.cells[level][index] != null && this.cells[level][index].isHeader()) {
                            if (!first) {
                                insertSortedIndex(breaks, index + index1 + 1);
                            } else {
                                first = false;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Replaces the index map after construction; the laid-out cells are not rebuilt.
     */
    public void setIndexMap(int[][] map) {
        this.dataIndex = map;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    /**
     * Sums the numeric summaries of the given items under one data field; null and non-numeric
     * summaries add nothing, and hidden items are included. selectTopPercent uses this as the base
     * total.
     */
    private double sumItemValues(int[] idx, PivotItem[] items, int fieldKey, int dataKey, int kind) {
        double sum = 0.0D;

        for (PivotItem item : items) {
            Object value = summarizeValues(idx, item.getItemId(), fieldKey, dataKey, kind);
            if (value != null && value instanceof Number) {
                sum += ((Number) value).doubleValue();
            }
        }

        return sum;
    }

    /**
     * Aggregates data field colIndex over the rows in dataIndexes whose entry in dataIndex[mapRow]
     * equals itemId. For a placeholder data field, the value comes from the cache page for this
     * model; otherwise it comes from getValue2, keyed by the row's item id in that field's own
     * map. A null row set gives null. itemId -1 matches nothing, giving the aggregate of an empty
     * list.
     */
    private Object summarizeValues(int[] dataIndexes, int itemId, int mapRow, int colIndex, int aggregationType) {
        Vector<Object> values = new Vector<>();
        int[] rowMap = this.dataIndex[mapRow];
        PivotField field = this.model.getCellById(colIndex);
        if (dataIndexes == null) {
            return null;
        }
        for (int i = 0; i < dataIndexes.length; ++i) {
            if (itemId != -1 && rowMap[dataIndexes[i]] == itemId) {
                Object value = field.isPlaceholder() ?
                        this.sheet.getPageValue(this.sheet.findItem(this.model), field.getParentId(), dataIndexes[i]) :
                        this.sheet.getValue2(colIndex, this.dataIndex[colIndex][dataIndexes[i]]);
                values.add(value);
            }
        }
        return SummaryHelper.aggregate(aggregationType, values, 0, values.size());
    }

    /**
     * Counts the columns the axis needs. Every entry takes one, less one for each entry before the
     * last that folds into the next column: a shown field, or a value group whose first field is
     * shown. Example: three fields with the first two shown give 3 - 2 = 1. The constructor calls
     * it only for a non-empty axis.
     */
    private int countVisibleFields(Vector<FilterBase> axis) {
        int count = axis.size();

        for (int i = 0; i != axis.size() - 1; ++i) {
            FilterBase item = axis.get(i);
            if (item instanceof PivotField && item.isShown() || (item instanceof ItemTable &&
                    i != axis.size() - 1 && ((ItemTable) item).getItem(0).isShown())) {
                --count;
            }
        }

        return count;
    }

    /**
     * Lays out the innermost axis entry, creating one cell per surviving item and advancing the
     * cursor past each. Rows are not split at this level, so the given indexes are returned
     * unchanged.
     */
    private int[] layoutLeaf(int[] indexes, int idx, boolean keepEmpty, boolean expand) {
        FilterBase item = this.items.get(idx);
        if (item instanceof PivotField) {
            PivotField field = (PivotField) item;
            int fieldIndex = field.getKey();
            PivotItem[] fieldItems;
            if (field.hasFilters(false)) {
                fieldItems = this.selectVisibleItems(field, indexes);
            } else {
                fieldItems = field.getItems();
            }

            // Placeholder fields, fields with nothing left after filtering, and collapsed parents
            // (expand false) produce no cells.
            if (field.isPlaceholder() || fieldItems == null || !expand) {
                return indexes;
            }

            PivotItem[] sortedItems = this.sortItemsByValue(fieldItems, indexes, field);
            if (fieldIndex >= this.dataIndex.length) {
                return indexes;
            }

            int[] mapRow = this.dataIndex[fieldIndex];
            // Most items must be carried by a row in indexes, or the inner loop skips them. The
            // row check is bypassed when keepEmpty is set with no row set. It is also bypassed
            // when the field shows empty items, is not filtered, and the previous entry is not
            // linked in the spec.
            boolean showEmpty = field.isCollapsed();

            itemLoop:
            for (int itemIdx = 0; itemIdx < sortedItems.length; ++itemIdx) {
                PivotItem pivotItem = sortedItems[itemIdx];
                if (pivotItem.isHidden()) {
                    continue;
                }

                int itemId = pivotItem.getItemId();
                int type;
                int value;
                // Rule items have no rows of their own; they become type-4 cells carrying their
                // level.
                if (pivotItem instanceof RuleItem) {
                    type = 4;
                    value = ((RuleItem) pivotItem).getLevel();
                } else {
                    // 只保留有数据的项
                    // Only keep items that have data
                    if ((!keepEmpty || indexes != null) && (!showEmpty || field.isFiltered()
                            || idx > 0 && this.model.getSpec().isLinked(this.items.get(idx - 1).getSourceIndex()))) {
                        int k = 0;
                        while (true) {
                            if (k >= indexes.length) {
                                continue itemLoop;
                            }
                            if (mapRow != null && itemId == mapRow[indexes[k]]) {
                                break;
                            }
                            k++;
                        }
                    }

                    type = 1;
                    value = -1;
                }

                this.createCell(fieldIndex, idx, itemId, (byte) type, value, null);
                ++this.cursor;
            }
        } else if (item instanceof ItemTable) {
            // A value group as the innermost entry gives one type-3 cell per data field, at
            // consecutive positions.
            ItemTable table = (ItemTable) item;
            int count = table.size();

            for (int i = 0; i < count; ++i) {
                this.createCell(-1, idx, i, (byte) 3, table.getKind(i), null);
                ++this.cursor;
            }
        }

        return indexes;
    }




    /**
     * Recursively lays out the axis from the given level down, writing cells at the shared cursor.
     * It returns the subset of row numbers that survives this level's filters, or null when no row
     * is left. keepEmpty keeps items without rows. expand false filters rows without creating
     * cells, which is how collapsed items hide their children.
     */
    private int[] layoutAxis(Vector<FilterBase> axis, int level, int[] indexes, boolean keepEmpty, boolean expand) {
        int[] result = indexes;
        if (level == axis.size() - 1) {
            return this.layoutLeaf(indexes, level, keepEmpty, expand);
        }
        FilterBase item = axis.get(level);
        if (item instanceof PivotField) {
            // With no rows and nothing forcing empty items, this branch of the tree is empty.
            if (indexes == null && !keepEmpty) {
                return null;
            }

            PivotField field = (PivotField) item;
            if (field.isPlaceholder()) {
                return indexes;
            }

            int fieldKey = field.getKey();

            PivotItem[] fieldItems;
            // Filtered fields narrow the item list. Unless empty items are kept, rows whose item
            // was filtered out are dropped from result and marked -1 in the shared index map.
            if (field.hasFilters(false)) {
                fieldItems = this.selectVisibleItems(field, indexes);
                if (!keepEmpty) {
                    result = this.retainIndexes(indexes, fieldKey, fieldItems);
                }
            } else {
                fieldItems = field.getItems();
            }

            if (!expand || fieldItems == null) {
                return result;
            }

            PivotItem[] sortedItems = this.sortItemsByValue(fieldItems, result, field);
            boolean pinned = field.isPinned();
            boolean showEmpty = field.isCollapsed();
            // On the row axis, frozen adds a blank position after each item, and compact gives the
            // item label its own position above its children.
            boolean frozen = this.rowAxis ? field.isFrozen() : false;
            boolean compact = this.rowAxis && !field.isSelectable();
            if (compact) {
                field.isShown();
            }

            // beforeGroup holds when this level sits directly before a value group that is the
            // last entry; collapsed items then still lay out their children, so each value cell
            // appears.
            boolean beforeGroup = level == axis.size() - 2 && this.groupIndex == axis.size() - 1;
            int[] ids = field.getIds();
            // Subtotal cells are left out for a compact, sortable field with at most one id,
            // provided there is at most one data field or no value group.
            boolean skipItemCells = compact && field.isSortable() && ids.length <= 1 && (this.rowHeaders.size() <= 1 || !this.grouped);

            for (int i = 0; i < sortedItems.length; ++i) {
                PivotItem pivotItem = sortedItems[i];
                if (pivotItem.isHidden()) {
                    continue;
                }

                // The item's rows, or null when none match. A null set skips the item unless it is
                // a rule, empty items are kept, or the field shows empty items.
                int[] itemIndexes = this.filterIndexesByItem(result, fieldKey, pivotItem);
                int startPos = this.cursor;
                boolean isRule = pivotItem instanceof RuleItem;

                if (!(isRule || keepEmpty || itemIndexes != null || showEmpty)) {
                    continue;
                }

                int[] childIndexes;
                // For a collapsed item, children are visited with expand false only to filter
                // rows, so no child cells exist. If the value group lies deeper than this level,
                // the item cell is followed by one value-group cell per data field. Otherwise the
                // item takes a single position through addItemCells with isValid false.
                if (pivotItem.isCollapsed() && !beforeGroup) {
                    if (this.grouped && this.groupIndex > level) {
                        childIndexes = this.layoutAxis(axis, level + 1, itemIndexes, isRule | keepEmpty | (showEmpty && itemIndexes == null), false);
                        if (childIndexes == null && !isRule && !showEmpty && !keepEmpty) {
                            // Rewinding the cursor gives up the positions written for an item that
                            // turned out empty; later cells overwrite them.
                            this.cursor = startPos;
                            continue;
                        }

                        if (isRule) {
                            this.createCell(fieldKey, level, pivotItem.getItemId(), (byte) 4, ((RuleItem) pivotItem).getLevel(), childIndexes);
                        } else {
                            this.createCell(fieldKey, level, pivotItem.getItemId(), (byte) 1, 0, childIndexes);
                        }

                        ((CellValue) this.cells[level][this.cursor]).enabled = false;
                        // The collapsed item cell has been marked disabled; in compact mode it
                        // keeps its own position before the value cells start.
                        if (compact) {
                            ++this.cursor;
                        }

                        ItemTable table = (ItemTable) axis.get(this.groupIndex);
                        int count = table.size();

                        for (int k = 0; k < count; ++k) {
                            this.createCell(-1, this.groupIndex, k, (byte) 3, table.getKind(k), childIndexes);
                            ++this.cursor;
                        }
                    } else {
                        childIndexes = this.layoutAxis(axis, level + 1, itemIndexes, isRule | keepEmpty | (showEmpty && itemIndexes == null), false);
                        int itemId = pivotItem.getItemId();
                        if (isRule) {
                            this.createCell(fieldKey, level, itemId, (byte) 4, ((RuleItem) pivotItem).getLevel(), childIndexes);
                        } else {
                            this.createCell(fieldKey, level, itemId, (byte) 1, 0, childIndexes);
                        }

                        ((CellValue) this.cells[level][this.cursor]).enabled = false;
                        this.addItemCells(fieldKey, ids, level, pivotItem, false, childIndexes);
                    }
                } else {
                    if (compact) {
                        ++this.cursor;
                    }

                    // For an expanded item, children are laid out first so the span is known. The
                    // cursor then returns to startPos, and the item cell is placed at the front.
                    childIndexes = this.layoutAxis(axis, level + 1, itemIndexes, isRule | keepEmpty | (showEmpty && itemIndexes == null), true);
                    if (childIndexes == null && !isRule && !showEmpty && !keepEmpty) {
                        this.cursor = startPos;
                        continue;
                    }

                    int endPos = this.cursor;
                    this.cursor = startPos;
                    if (isRule) {
                        this.createCell(fieldKey, level, pivotItem.getItemId(), (byte) 4, ((RuleItem) pivotItem).getLevel(), childIndexes);
                    } else {
                        this.createCell(fieldKey, level, pivotItem.getItemId(), (byte) 1, 0, childIndexes);
                    }

                    // 用空白单元格填满该项占用的范围
                    // Fill the span of the item with blank cells
                    if (pinned) {
                        // When the field repeats labels, positions after the first up to endPos -
                        // 1 get type-5 cells. Example: startPos 3 and endPos 6 fill positions 4
                        // and 5.
                        while (this.cursor < endPos - 1) {
                            ++this.cursor;
                            this.createCell(fieldKey, level, pivotItem.getItemId(), (byte) 5, -1, null);
                        }
                    }

                    // Subtotal cells follow the children, from endPos onward.
                    this.cursor = endPos;
                    if (!skipItemCells && (childIndexes != null || childIndexes == null && showEmpty || childIndexes == null && isRule)) {
                        this.addItemCells(fieldKey, ids, level, pivotItem, true, childIndexes);
                    }
                }

                // The span covers the item, its children and its subtotals: cursor - startPos.
                if (this.cells[level][startPos] != null) {
                    this.cells[level][startPos].setSpan(this.cursor - startPos);
                }

                // frozen reserves one blank position after the item's span.
                if (frozen) {
                    ++this.cursor;
                }
            }
        } else {
            // For a value group in the middle of the axis, each data field gets a type-3 cell and
            // a full copy of the deeper levels over the same rows; collapsed parents produce
            // nothing.
            if (!expand) {
                return indexes;
            }

            ItemTable table = (ItemTable) item;
            PivotField first = table.getItem(0);
            boolean compact = this.rowAxis && !first.isSelectable();

            int count = table.size();

            for (int i = 0; i < count; ++i) {
                // currentIndex lets filterByRule in deeper fields apply a value filter only under
                // the data field it names.
                this.currentIndex = i;
                int startPos = this.cursor;
                this.createCell(-1, level, i, (byte) 3, table.getKind(i), indexes);
                if (compact) {
                    ++this.cursor;
                }

                this.layoutAxis(axis, level + 1, indexes, keepEmpty, expand);
                if (this.cells[level][startPos] != null) {
                    this.cells[level][startPos].setSpan(this.cursor - startPos);
                }
            }
        }

        return result;
    }

    /**
     * Reorders items in place by their summarized value under the data field picked by the field's
     * group level, which counts from 1 into the model's cell list. Sort mode 1 sorts ascending and
     * any other non-zero mode sorts descending. Non-numeric summaries go last: MAX_VALUE when
     * ascending, -MAX_VALUE when descending. Nothing changes with sort mode 0, no data fields, an
     * out-of-range group level, or fewer than two items.
     */
    private PivotItem[] sortItemsByValue(PivotItem[] items, int[] indexes, PivotField field) {
        int sortMode = field.getSortMode();
        if (sortMode != 0 && this.rowHeaders.size() != 0) {
            int length = items.length;
            int groupLevel = field.getGroupLevel();
            boolean ascending = true;
            int headerIndex = groupLevel - 1;
            if (headerIndex >= 0 && headerIndex < this.rowHeaders.size() && length > 1) {
                // The scratch arrays are shared across calls and replaced together when too short.
                if (this.filteredList == null) {
                    this.filteredList = new PivotItem[length];
                    this.sortValues = new double[length];
                } else if (this.sortValues.length < length) {
                    this.sortValues = new double[length];
                    this.filteredList = new PivotItem[length];
                }

                ItemTable table = this.model.getCellList();
                int dataKey = table.getItem(headerIndex).getKey();
                int kind = table.getKind(headerIndex);
                int fieldKey = field.getKey();
                if (sortMode != 1) {
                    ascending = false;
                }

                for (int i = 0; i < length; ++i) {
                    Object value = this.summarizeValues(indexes, items[i].getItemId(), fieldKey, dataKey, kind);
                    if (!(value instanceof Number)) {
                        this.sortValues[i] = ascending ? Double.MAX_VALUE : -Double.MAX_VALUE;
                    } else {
                        this.sortValues[i] = ((Number) value).doubleValue();
                    }

                    this.filteredList[i] = items[i];
                }

                // Passing isStatical false makes swapEntries move filteredList entries along with
                // their values, so the copy loop below reads the items in sorted order.
                this.sortValues(this.sortValues, 0, length - 1, ascending, false);

                for (int i = 0; i < length; ++i) {
                    items[i] = this.filteredList[i];
                }
            }
        }
        return items;
    }

    /**
     * Picks the items to show for a filtered field. A filter found with code 4 at level 1 selects
     * the top count, and at level 2 or 3 the top percent. Otherwise a filter found with code 6
     * applies a value rule, and otherwise all items are kept. With no data fields there is nothing
     * to rank by, so all items are returned.
     */
    private PivotItem[] selectVisibleItems(PivotField field, int[] indexes) {
        PivotItem[] fieldItems = field.getItems();
        if (this.rowHeaders.size() == 0) {
            return fieldItems;
        }
        int fieldKey = field.getKey();
        FilterRule rule = field.findFilter(4);
        if (rule != null) {
            int type = rule.getLevel();
            if (type == 1) {
                return this.selectTopItems(fieldItems, fieldKey, indexes, rule);
            }

            if (type == 2 || type == 3) {
                return this.selectTopPercent(fieldItems, fieldKey, indexes, rule);
            }
        }

        FilterRule valueRule = field.findFilter(6);
        if (valueRule != null) {
            return this.filterByRule(fieldItems, fieldKey, indexes, valueRule);
        }
        return fieldItems;
    }

    /**
     * Keeps the non-hidden items whose summary under the rule's data field is numeric and
     * satisfies the rule, and returns null when none does. The rule applies only outside a value
     * group or under the data field it names, and never to a placeholder data field.
     */
    private PivotItem[] filterByRule(PivotItem[] items, int fieldKey, int[] indexes, FilterRule rule) {
        int length = items.length;
        int rowIndex = rule.getRowIndex();
        if (rowIndex >= 0 && rowIndex < this.rowHeaders.size()) {
            if (this.currentIndex == -1 || this.currentIndex == rowIndex) {
                ItemTable table = this.model.getCellList();
                int dataKey = table.getItem(rowIndex).getKey();
                if (this.model.getCellById(dataKey).isPlaceholder()) {
                    return items;
                }
                int kind = table.getKind(rowIndex);
                int dataType = rule.getDataType();
                String text = rule.getText();
                Object textValue = CriteriaHelper.parseNumber(text);
                int mode = rule.getMode();
                String label = rule.getLabel();
                Object labelValue = CriteriaHelper.parseNumber(label);
                PivotItem[] kept = new PivotItem[length];
                int count = 0;

                for (int i = 0; i < length; ++i) {
                    if (items[i].isHidden()) {
                        continue;
                    }
                    Object value = this.summarizeValues(indexes, items[i].getItemId(), fieldKey, dataKey, kind);
                    if (value == null || !(value instanceof Number)) {
                        continue;
                    }

                    // A visible rule needs both conditions when a second mode is set, and passes
                    // any numeric summary when no second mode is set. Any other rule needs either
                    // condition, or the first alone when no second mode is set.
                    boolean matched;
                    if (rule.isVisible()) {
                        if (mode <= 0) {
                            matched = true;
                        } else {
                            matched = CriteriaHelper.matchCondition(null, false, value, -1, -1, dataType, textValue, text, false, false, null)
                                    && CriteriaHelper.matchCondition(null, false, value, -1, -1, mode, labelValue, label, false, false, null);
                        }
                    } else if (mode <= 0) {
                        matched = CriteriaHelper.matchCondition(null, false, value, -1, -1, dataType, textValue, text, false, false, null);
                    } else {
                        matched = CriteriaHelper.matchCondition(null, false, value, -1, -1, dataType, textValue, text, false, false, null)
                                || CriteriaHelper.matchCondition(null, false, value, -1, -1, mode, labelValue, label, false, false, null);
                    }

                    if (matched) {
                        kept[count++] = items[i];
                    }
                }

                if (count == 0) {
                    return null;
                }
                PivotItem[] result = new PivotItem[count];
                System.arraycopy(kept, 0, result, 0, count);
                return result;
            }
        }
        return items;
    }

    /**
     * Keeps the topCount items with the highest summaries when the rule is enabled, or the lowest
     * otherwise, in their original order. Example: values 5, 1, 9, 3 with topCount 2 sort to 1, 3,
     * 5, 9, and threshold sorted[4 - 2] = 5 keeps 5 and 9. When disabled, the descending sort 9,
     * 5, 3, 1 gives threshold 3 and keeps 1 and 3. Ties at the threshold are all kept.
     */
    private PivotItem[] selectTopItems(PivotItem[] items, int itemId, int[] itemList, FilterRule rule) {
        int topCount = rule.getNumber();
        int count = items.length;
        if (topCount >= count) {
            return items;
        }
        int rowIndex = rule.getRowIndex();
        if (rowIndex >= 0 && rowIndex < this.rowHeaders.size()) {
            ItemTable table = this.model.getCellList();
            int fieldKey = table.getItem(rowIndex).getKey();
            PivotField field = this.model.getCellById(fieldKey);
            if (field.isPlaceholder()) {
                return items;
            }
            int kind = table.getKind(rowIndex);
            PivotItem[] kept = new PivotItem[count];
            double[] values = new double[count];
            int valid = this.collectNumericItems(itemList, items, itemId, fieldKey, kind, kept, values);

            // When no more items have numeric summaries than were asked for, the full list is
            // returned, hidden and non-numeric items included.
            if (valid <= topCount) {
                return items;
            }
            boolean top = rule.isEnabled();
            double[] sorted = (double[]) values.clone();
            sortValues(sorted, 0, valid - 1, top, true);
            double threshold = sorted[valid - topCount];
            ArrayList list = new ArrayList<>();

            for (int i = 0; i < valid; ++i) {
                if (isBeyond(values[i], threshold, top)) {
                    list.add(kept[i]);
                }
            }

            return (PivotItem[]) list.toArray(new PivotItem[list.size()]);
        }
        return items;
    }

    /**
     * Keeps the largest items when the rule is enabled, or the smallest otherwise, until their
     * summaries add up to the target. The target is a percentage of the total over all items, or a
     * value evaluated from the rule text when bit 1 of the rule code is set. Example: values 10,
     * 40, 30, 20 at 50 percent give target 50. From the top, 40 then 30 reach 70, keeping those
     * two items; from the bottom, 10, 20, 30 reach 60. Kept items stay in their original order.
     */
    private PivotItem[] selectTopPercent(PivotItem[] items, int v, int[] itemList, FilterRule rule) {
        int length = items.length;
        int rowIndex = rule.getRowIndex();
        if (rowIndex >= 0 && rowIndex < this.rowHeaders.size()) {
            ItemTable table = this.model.getCellList();
            int dataKey = table.getItem(rowIndex).getKey();
            PivotField field = this.model.getCellById(dataKey);
            if (field.isPlaceholder()) {
                return items;
            }
            int kind = table.getKind(rowIndex);
            PivotItem[] kept = new PivotItem[length];
            double[] values = new double[length];
            int valid = this.collectNumericItems(itemList, items, v, dataKey, kind, kept, values);
            boolean top = rule.isEnabled();
            double[] sorted = (double[]) values.clone();
            int[] order = new int[sorted.length];
            int k = sorted.length;

            while (k-- > 0) {
                order[k] = k;
            }

            // order tracks each sorted value's original index in kept, because swapEntries swaps
            // it along with the values.
            quickSortValues(sorted, order, 0, valid - 1, true, true);
            double total = this.sumItemValues(itemList, items, v, dataKey, kind);
            double target;
            if ((rule.getCode() & 1) == 1) {
                target = FormulaEvaluator.calcValueIn(rule.getText(), null);
            } else {
                target = total * (rule.getNumber() / 100.0D);
            }

            double sum = 0.0D;
            int[] selected;
            int pos;
            if (top) {
                pos = valid;

                // The item whose value brings the sum to the target is included.
                do {
                    sum += sorted[--pos];
                } while (sum < target && pos > 0);

                selected = new int[valid - pos];
                System.arraycopy(order, pos, selected, 0, selected.length);
            } else {
                pos = 0;

                do {
                    sum += sorted[pos++];
                } while (sum < target && pos < valid);

                selected = new int[pos];
                System.arraycopy(order, 0, selected, 0, selected.length);
            }

            // Sorting the chosen indices restores the items' original order.
            Arrays.sort(selected);
            ArrayList list = new ArrayList<>();

            for (int i = 0; i < selected.length; ++i) {
                list.add(kept[selected[i]]);
            }

            return (PivotItem[]) list.toArray(new PivotItem[list.size()]);
        }
        return items;
    }

    /**
     * Sorts a range without an index array; with isStatical false, filteredList is reordered too.
     */
    private void sortValues(double[] nums, int left, int right, boolean ascending, boolean isStatical) {
        quickSortValues(nums, (int[]) null, left, right, ascending, isStatical);
    }

    /**
     * Swaps two values and, when given, the matching index entries. Unless isStatical is set, it
     * also swaps the items at those positions in filteredList.
     */
    private void swapEntries(double[] mappedValues, int i, int j, boolean isStatical, int[] indexMap) {
        double value = mappedValues[i];
        mappedValues[i] = mappedValues[j];
        mappedValues[j] = value;
        if (indexMap != null) {
            int index = indexMap[i];
            indexMap[i] = indexMap[j];
            indexMap[j] = index;
        }

        if (isStatical) {
            return;
        }

        PivotItem item = this.filteredList[i];
        this.filteredList[i] = this.filteredList[j];
        this.filteredList[j] = item;
    }

    /**
     * Recursive sort over numbers[left..right], ascending when mode is true and descending
     * otherwise. The pivot starts at the midpoint and moves: any element on the wrong side is
     * swapped with it, and the pivot takes that slot, until both scans reach it. Both sides are
     * then sorted. Every move goes through swapEntries, so indices and filteredList follow the
     * values.
     */
    private void quickSortValues(double[] numbers, int[] indices, int left, int right, boolean mode, boolean isStatical) {
        if (left >= right) {
            return;
        }
        // + binds before >>>, so this is the midpoint (left + right) shifted without sign, which
        // stays non-negative even if the sum overflows int.
        int pivot = left + right >>> 1;
        int low = left;
        int high = right;

        while (low < high) {
            for (; low < pivot; ++low) {
                if (mode ? numbers[low] > numbers[pivot] : numbers[low] < numbers[pivot]) {
                    this.swapEntries(numbers, low, pivot, isStatical, indices);
                    pivot = low;
                    break;
                }
            }

            for (; pivot < high; --high) {
                if (mode ? numbers[pivot] > numbers[high] : numbers[pivot] < numbers[high]) {
                    this.swapEntries(numbers, high, pivot, isStatical, indices);
                    pivot = high;
                    break;
                }
            }
        }

        quickSortValues(numbers, indices, left, pivot - 1, mode, isStatical);
        quickSortValues(numbers, indices, pivot + 1, right, mode, isStatical);
    }

    /**
     * n1 == n1 is false only for NaN, so NaN never passes; otherwise the method tests n1 >= n2 or
     * n1 <= n2.
     */
    private boolean isBeyond(double n1, double n2, boolean isGreater) {
        if (isGreater) {
            return n1 == n1 && n1 >= n2;
        } else {
            return n1 == n1 && n1 <= n2;
        }
    }

    /**
     * Returns, in their order, the rows of indexes whose item id in the field's map equals the
     * item's id. It returns null for a key beyond the map, a missing map or row set, or no match.
     * When every row matches, the full working array is returned.
     */
    private int[] filterIndexesByItem(int[] indexes, int fieldKey, PivotItem item) {
        if (fieldKey >= this.dataIndex.length) {
            return null;
        }
        int[] mapRow = this.dataIndex[fieldKey];
        if (mapRow != null && indexes != null) {
            int itemId = item.getItemId();
            int length = indexes.length;
            int[] matched = new int[length];
            int count = 0;
            for (int i = 0; i < indexes.length; ++i) {
                if (mapRow[indexes[i]] == itemId) {
                    matched[count] = indexes[i];
                    count++;
                }
            }
            if (count == 0) {
                return null;
            }
            if (count != length) {
                int[] trimmed = new int[count];
                System.arraycopy(matched, 0, trimmed, 0, count);
                return trimmed;
            }
            return matched;
        }
        return null;
    }

    /**
     * Narrows the row set to rows whose item in dataIndex[idx] is among filteredItems, and removes
     * the dropped rows everywhere by writing -1 into every field's map. A null list drops every
     * row and returns null. When nothing is dropped, the input array is returned. Example: rows 0,
     * 1, 2, 3 with row 1 dropped: the copy is made at row 1 with row 0 already in it, then rows 2
     * and 3 follow, giving 0, 2, 3.
     */
    private int[] retainIndexes(int[] mapRow, int idx, PivotItem[] filteredItems) {
        if (filteredItems == null) {
            for (int i = 0; i < mapRow.length; ++i) {
                for (int j = 0; j < this.dataIndex.length; ++j) {
                    if (this.dataIndex[j] != null) {
                        this.dataIndex[j][mapRow[i]] = -1;
                    }
                }
            }

            return null;
        } else {
            int[] kept = null;
            int keptCount = 0;

            for (int i = 0; i < mapRow.length; ++i) {
                int itemId = this.dataIndex[idx][mapRow[i]];
                boolean matched;

                int idx1 = filteredItems.length;

                do {
                    if (idx1-- <= 0) {
                        matched = false;
                        break;
                    }

                    if (filteredItems[idx1].getItemId() == itemId) {
                        matched = true;
                        break;
                    }
                } while (true);

                if (!matched) {
                    for (int j = 0; j < this.dataIndex.length; ++j) {
                        if (this.dataIndex[j] != null) {
                            this.dataIndex[j][mapRow[i]] = -1;
                        }
                    }

                    if (kept == null) {
                        kept = new int[mapRow.length];
                        System.arraycopy(mapRow, 0, kept, 0, keptCount);
                    }
                } else {
                    if (kept != null) {
                        kept[keptCount] = mapRow[i];
                    }

                    ++keptCount;
                }
            }

            if (kept != null) {
                mapRow = new int[keptCount];
                System.arraycopy(kept, 0, mapRow, 0, keptCount);
            }

            return mapRow;
        }
    }

    /**
     * Writes a cell of the given type at the cursor on level dimIndex, without moving the cursor.
     * Types 2 and 4 keep value, types 1 and 3 do not pass it on, type 5 gets no row set, and any
     * other type writes nothing.
     */
    private void createCell(int fieldIndex, int dimIndex,
                            int itemIndex, byte type, int value, int[] index) {
        // A level doubles when the cursor reaches its end. Levels start with length 1, so the
        // cursor is at least 1 here. Example: length 1 at cursor 1 grows to 2, and length 2 at
        // cursor 2 grows to 4.
        if (this.cells[dimIndex].length <= this.cursor) {
            PivotCell[] copyArr = new PivotCell[this.cursor * 2];
            System.arraycopy(this.cells[dimIndex], 0, copyArr, 0, this.cells[dimIndex].length);
            this.cells[dimIndex] = copyArr;
        }

        switch (type) {
            case 1:
                this.cells[dimIndex][this.cursor] = new CellValue((byte) 1, fieldIndex, itemIndex, index);
                break;
            case 2:
                this.cells[dimIndex][this.cursor] = new CellValue((byte) 2, fieldIndex, itemIndex, value, index);
                break;
            case 3:
                this.cells[dimIndex][this.cursor] = new CellValue((byte) 3, fieldIndex, itemIndex, index);
                break;
            case 4:
                this.cells[dimIndex][this.cursor] = new CellValue((byte) 4, fieldIndex, itemIndex, value, index);
                break;
            case 5:
                this.cells[dimIndex][this.cursor] = new CellValue((byte) 5, fieldIndex, itemIndex, (int[]) null);
                break;

            default:
                break;
        }

    }

    /**
     * Emits subtotal cells for an expanded item: one type-2 cell per id valued id + 1, or, when
     * the value group lies deeper, one per id and data field. Nothing is emitted when the value
     * group is last and this level is directly before it. A collapsed call (isValid false) only
     * reserves one position.
     */
    private void addItemCells(int fieldIndex, int[] idx, int id, PivotItem item, boolean isValid, int[] index) {
        if (isValid && idx != null && idx.length > 0 && (this.groupIndex != this.items.size() - 1 || id != this.items.size() - 2)) {
            int itemId = item.getItemId();
            if (!this.grouped || this.groupIndex <= id) {
                for (int i = 0; i < idx.length; ++i) {
                    this.createCell(fieldIndex, id, itemId, (byte) 2, idx[i] + 1, index);
                    ++this.cursor;
                }
            } else {
                // 低6位为值序号，其余为行标题序号
                // The low 6 bits hold the value number, the rest the row header number
                for (int i = 0; i < idx.length; ++i) {
                    for (int k = 0, mxl = this.rowHeaders.size(); k < mxl; ++k) {
                        // Since + binds before << and | binds last, the value is (idx[i] + 1) |
                        // ((k + 1) << 6). Example: id 2 under the first data field gives 3 | 64 =
                        // 67.
                        this.createCell(fieldIndex, id, itemId, (byte) 2, idx[i] + 1 |
                                (k + 1) << 6, index);
                        ++this.cursor;
                    }
                }
            }

        }

        if (!isValid) {
            ++this.cursor;
        }

    }

    /**
     * Packs into the front of kept and values each non-hidden item whose summary is numeric, and
     * returns how many were kept; the remaining slots are left as they were.
     */
    private int collectNumericItems(int[] itemList, PivotItem[] items, int mapRow, int key,
                                    int kind, PivotItem[] kept, double[] values) {
        int length = items.length;
        int count = 0;

        for (int i = 0; i < length; ++i) {
            PivotItem item = items[i];
            if (!item.isHidden()) {
                Object value = this.summarizeValues(itemList, item.getItemId(), mapRow, key, kind);
                if (value != null && value instanceof Number) {
                    kept[count] = item;
                    values[count] = ((Number) value).doubleValue();
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * Writes one cell. On the column axis, level steps down rows and position steps right; on the
     * row axis it is the reverse. Cells past row 1048575 or column 16383 are not written. A border
     * index is merged into the cell's existing style index before any level style and the
     * formatted text are applied.
     */
    private void paintCell(SheetView view, int currentRow, int currentCol, PivotCell cell, boolean columnAxis,
                           int level, int index, int border, TableCursor libSet, RowModel model, TextStyle style) {
        if (cell != null) {
            int row = columnAxis ? currentRow + level : currentRow + index;
            int col = columnAxis ? currentCol + index : currentCol + level;
            if (row <= 1048575 && col <= 16383) {
                if (border >= 0) {
                    view.setCellStyleIndex(row, col, ((StyleAttrCache) libSet).setBorderIndex(view.getCellStyleIndex(row, col), border), 0);
                }

                if (style != null) {
                    view.setCellStyle(row, col, row, col, style, 0);
                }
                view.setCellValue(row, col, ((CellValue) cell).format(model, this.grouped));

            }
        }
    }

    /**
     * Inserts i into an ascending list unless it is already there, scanning from the end. Example:
     * with 2, 5, 9, inserting 6 gives 2, 5, 6, 9, inserting 5 changes nothing, and inserting 1
     * puts it first.
     */
    private void insertSortedIndex(Vector<Integer> target, int i) {
        int v = target.size();

        while (v-- > 0) {
            if (target.get(v).intValue() == i) {
                return;
            }

            if (target.get(v).intValue() < i) {
                target.insertElementAt(Integer.valueOf(i), v + 1);
                return;
            }
        }

        target.insertElementAt(Integer.valueOf(i), 0);
    }

    /**
     * Appends to vec the cells that cover the given position, from the innermost level outward. At
     * each level it takes the cell at the position, or searches left for the nearest one, stopping
     * at startCol. Empty levels below the first cell found are skipped, and nothing is added for a
     * position past the last one.
     */
    public void collectCells(Vector<PivotCell> vec, int columnIndex) {
        if (this.cells != null) {
            if (columnIndex >= this.cells[0].length) {
                return;
            }

            // startCol is the nearest level-0 cell at or left of the position, or 0 when there is
            // none; leftward searches stop there.
            int startCol = columnIndex;
            while (true) {
                if (startCol < 0) {
                    startCol = 0;
                    break;
                }
                if (this.cells[0][startCol] != null) {
                    break;
                }
                startCol--;
            }

            int row = this.cells.length - 1;
            int col = columnIndex;
            rows:
            while (true) {
                boolean flag = false;
                while (row >= 0) {
                    if (this.cells[row][col] == null) {
                        if (!flag) {
                            row--;
                            continue;
                        }
                        while (true) {
                            if (this.cells[row][col] != null) {
                                vec.add(this.cells[row][col]);
                                row--;
                                break;
                            }
                            if (col <= startCol) {
                                break;
                            }
                            col--;
                        }
                        if (row != 0) {
                            continue rows;
                        }
                    } else {
                        vec.add(this.cells[row][col]);
                        row--;
                    }
                    flag = true;
                }
                return;
            }
        }
    }

    /**
     * Writes one aggregate per value header into the sheet, with the values ending at (r, c):
     * along the row for the column axis, down the column for the row axis. It returns false
     * without writing on a row axis lacking the value group, or when any level is empty. Example:
     * three headers with c = 10 put the values in columns 8, 9 and 10.
     */
    public boolean writeValues(SheetView view, int r, int c) {
        if (!this.grouped && this.rowAxis || !this.hasAllCells()) {
            return false;
        }
        Vector<Object> values = new Vector<>();
        ItemTable headers = this.model.getCellList();
        int headerCount = headers.size();
        SheetDataProvider[] providers = ((emo.ss1.SheetView) view).getDataProviders();
        SheetDataProvider provider = null;
        if (providers != null) {
            int index = providers.length;
            while (--index >= 0) {
                if (((BorderCalc) providers[index]).getModel() == this.model) {
                    provider = providers[index];
                    break;
                }
            }
        }

        for (int i = 0; i < headerCount; ++i) {
            PivotField field = headers.getItem(i);
            if (field != null) {
                int key = field.getKey();
                int[] map;
                if (field.isPlaceholder()) {
                    int length = this.dataIndex[0].length;
                    map = new int[length];

                    while (--length >= 0) {
                        map[length] = length;
                    }
                } else {
                    if (key >= this.dataIndex.length) {
                        continue;
                    }

                    map = this.dataIndex[key];
                }

                values.removeAllElements();
                if (this.sortIndexMap != null) {
                    for (int l = 0; l < this.sortIndexMap.length; ++l) {
                        if (map[this.sortIndexMap[l]] != -1) {
                            values.add(field.isPlaceholder() ?
                                    this.sheet.getPageValue(provider, field.getParentId(), map[this.sortIndexMap[l]]) :
                                    this.sheet.getValue2(key, map[this.sortIndexMap[l]]));
                        }
                    }
                } else {
                    for (int k = 0; k < map.length; ++k) {
                        if (map[k] != -1) {
                            values.add(field.isPlaceholder() ?
                                    this.sheet.getPageValue(provider, field.getParentId(), map[k]) :
                                    this.sheet.getValue2(key, map[k]));
                        }
                    }
                }

                int col = c + i - headerCount + 1;
                int row;
                if (this.rowAxis) {
                    row = r + i - headerCount + 1;
                    col = c;
                } else {
                    row = r;
                }

                this.writeCellValue(view, row, col, SummaryHelper.aggregate(headers.getKind(i), values, 0, values.size()));
                // Headers with a positive level and a label get a frame on their cell, merged over
                // the cell's current attributes.
                if (headers.getLevel(i) > 0 && headers.getLabel(i) != null) {
                    TextStyle current = view.getCellAttr(row, col);
                    TextStyle style;
                    if (current == null) {
                        style = new TextStyle();
                    } else {
                        style = new TextStyle();
                        style.mergeFrom(current);
                    }

                    style.hasFrame = true;
                    style.frameType = headers.getLevel(i);
                    style.frameText = headers.getLabel(i);
                    view.setCellStyle(row, col, row, col, style, 0);
                }
            }
        }

        return true;
    }


    public boolean isGrouped() {
        return this.grouped;
    }

    /**
     * True when every level exists and holds at least one position, and false with no grid; a grid
     * with zero levels counts as complete.
     */
    public boolean hasAllCells() {
        if (this.cells == null) {
            return false;
        } else {
            int level = this.cells.length;

            do {
                if (level <= 0) {
                    return true;
                }

                --level;
            } while (this.cells[level] != null && this.cells[level].length >= 1);

            return false;
        }
    }

    /**
     * A null result shows the model's user info when isSpaced is set, and 0 otherwise. An error
     * shows the model's user data when isStrike is set. Null values and empty strings are not
     * written.
     */
    private void writeCellValue(SheetView view, int i, int j, Object value) {
        if (value == null) {
            if (this.model.isSpaced()) {
                value = this.model.getUserInfo();
            } else {
                value = 0L;
            }
        } else if (value instanceof FormulaCommonError && this.model.isStrike()) {
            value = this.model.getUserData();
        }

        if (value != null) {
            if (!(value instanceof String) || ((String) value).length() != 0) {
                view.setCellValue(i, j, value);
            }
        }
    }

    /**
     * Also -1 when the axis has no value group.
     */
    public int getGroupIndex() {
        return this.grouped ? this.groupIndex : -1;
    }

    public int[][] getIndexMap() {
        return this.dataIndex;
    }

    /**
     * Lays out the axis during construction. It records the value group and asks each
     * non-placeholder field with a sort mode and group level 0 to sort its items. It then fills
     * the grid with layoutAxis over every row in range and trims each level to the cursor. A
     * column axis of a visible model that holds only the value group stops early with no grid.
     * Without range, only a lone value group gets cells.
     */
    public PivotLayout(Vector<FilterBase> start, Vector<PivotField> data, RowModel end, PivotCache cache, int[][] range, boolean idx) {
        this.rowAxis = idx;
        this.items = start;
        this.dataIndex = range;
        this.rowHeaders = data;
        this.sheet = cache;
        this.model = end;
        int size = start.size();
        // An empty axis keeps every field at its default: no grid, cursor 0 and columnCount 0.
        if (size != 0) {
            for (int i = 0; i < size; ++i) {
                FilterBase item = start.get(i);
                if (item instanceof ItemTable) {
                    this.groupIndex = i;
                    this.grouped = true;
                } else if (item != null) {
                    PivotField field = (PivotField) item;
                    if (!field.isPlaceholder() && field.getSortMode() != 0
                            && field.getGroupLevel() == 0) {
                        field.sortItems();
                    }
                }
            }

            if (end.visible && !idx && size == 1 && this.groupIndex == 0) {
                this.grouped = true;
                return;
            }

            this.columnCount = this.countVisibleFields(start);

            if (range == null) {
                // For a lone value group without an index map, one level gets a type-3 cell per
                // data field, each spanning one position; the level grows through createCell and
                // is not trimmed.
                if (size == 1 && this.grouped && this.groupIndex == 0) {
                    ItemTable table = (ItemTable) start.get(0);
                    this.cells = new PivotCell[1][1];
                    int headerCount = this.rowHeaders.size();

                    for (int i = 0; i < headerCount; ++i) {
                        this.currentIndex = i;
                        this.createCell(-1, 0, i, (byte) 3, table.getKind(i), (int[]) null);
                        if (this.cells[0][this.cursor] != null) {
                            this.cells[0][this.cursor].setSpan(1);
                        }

                        ++this.cursor;
                    }
                }

                return;
            }

            this.cells = new PivotCell[size][1];
            int length = range[0].length;
            // The starting row set is the identity over all rows. layoutAxis returns the surviving
            // rows, which buildValueRows and writeValues read.
            this.sortIndexMap = new int[length];

            for (int i = 0; i < length; ++i) {
                this.sortIndexMap[i] = i;
            }

            this.sortIndexMap = this.layoutAxis(start, 0, this.sortIndexMap, false, true);
            int level = this.cells.length;

            // 将每层裁剪到实际使用的长度
            // Trim every level to the length actually used
            while (--level >= 0) {
                // Levels grow by doubling in createCell, so each ends up longer than needed;
                // copying the first cursor entries leaves every level exactly cursor long.
                if (this.cells[level].length != this.cursor) {
                    PivotCell[] trimmed = new PivotCell[this.cursor];
                    System.arraycopy(this.cells[level], 0, trimmed, 0, Math.min(this.cursor, this.cells[level].length));
                    this.cells[level] = trimmed;
                }
            }

            // The sort scratch arrays are needed only during layout.
            if (this.filteredList != null) {
                this.filteredList = null;
                this.sortedItemsVector = null;
                this.sortValues = null;
            }

        }
    }

    /** Number of leaf positions laid out on this axis. */
    public int size() {
        return this.cursor;
    }

    /** Whether this axis holds the data-value group. */
    public boolean hasDataField() {
        // Equal to grouped, since grouped is only set together with a non-negative groupIndex.
        return this.grouped && this.groupIndex >= 0;
    }

    /** Whether the value group on this axis has data headers to show. */
    public boolean hasDataItems() {
        return hasDataField() && this.rowHeaders != null && this.rowHeaders.size() > 0;
    }

    /** Whether the table has exactly one data field. */
    public boolean isSingleData() {
        return this.rowHeaders != null && this.rowHeaders.size() == 1;
    }
    /**
     * Whether the row axis holds the group of several data values, so that each data field
     * takes its own row under every item.
     */
    public boolean isMultiRow() {
        return this.rowAxis && hasDataField() && !isSingleData();
    }
}
