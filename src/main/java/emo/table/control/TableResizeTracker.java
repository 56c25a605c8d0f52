/*
 * Records the geometry of the table at a document position so that a ruler or drag handle can show
 * it, and writes the user's changes back to the table model. locate must run first: it finds the
 * table view at the offset and adds up parent and text-box offsets into originX/originY. It
 * records every row's height and border edges, then the widths and spacings of the cells in the
 * row at the offset. The drag and set methods change widths, heights, indent or position on the
 * TableModel and then lay the table out again. reset clears the shared view, table and row
 * references, so locate is needed again before any change.
 */
package emo.table.control;

import com.android.a.a.ac;
import app.doors.CellRange;
import app.table.action.TextEditor;
import emo.i.i.layout.LayoutView;
import app.table.state.PointBuffer;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import app.table.view.node.TableView;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.CaretInfo;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.table.model.TableModelOps;
import emo.table.view.FTView;
import emo.table.view.RowView;
import emo.table.view.TableCellView2;
import emo.table.view.TableViewFactory;
import emo.wp.layout.ViewUtil;

/**
 * 表格大小设置
 */
public class TableResizeTracker implements PointBuffer {

    //拖动开始时光标所在的位置
    public float originX, originY;//当前窗口要移动的起始坐标
    /**
     * Set in locate to the current row's x plus originX, minus the table's left attribute.
     */
    public float leftEdge;//表格的左边线

    /**
     * Set in locate to the current row's width minus 12.
     */
    public float maxSpan;//操作的单元格的最大的宽度
    public float tableLeftMargin;//表格左边缘的位置

    /**
     * Text flow of the cell at the located offset, or of the row's first cell when none contains
     * it.
     */
    public byte cellKind;
    protected STWord view;
    protected TableModel table;
    /**
     * viewNode is the table view found by locate; currentCell holds the row view at the offset,
     * which the code casts to RowView.
     */
    private LayoutView viewNode, currentCell;
    /**
     * Document offset passed to locate, used to find the row again when its model is empty; reset
     * sets it to -1.
     */
    private long offset;
    /**
     * selectedIndex is the row index of the row that contains the offset; selectedCount grows by
     * one for each cell stepped past before the one holding the offset and is zeroed only by
     * reset.
     */
    public int selectedIndex, selectedCount;
    public float width, height;                    // 表格的宽度和高度
    public int columnCount;
    public int rowCount;
    public float[] rowHeights;  // 各行的高
    public float[] columnWidths; // 各列的宽度
    /**
     * Two entries per cell of the current row: bottom spacing at 2k, top spacing at 2k+1.
     */
    public float[] columnEdges;   // 各列的左边和顶边
    /**
     * Two entries per row: border bottom at 2k and border left at 2k+1, read from the cell holding
     * the offset in the selected row and from the first cell in the others.
     */
    public float[] rowEdges;         // 各行的底边和左边

    public TableResizeTracker() {
        if (table != null) {
            selectedIndex = 0;//选择的行数
            selectedCount = 1;
            width = table.getColumnWidthForGrid(0);//获得第一列单元格的宽度
            height = table.getRowHeightForGrid(0);//获得第一行的行高
            columnCount = 1;
            rowCount = 1;
            rowHeights = new float[]{height};
            columnWidths = new float[]{width};
            columnEdges = new float[]{0};
            rowEdges = new float[]{0};
        }
    }


    private void refreshTable(TableModel table) {
        TableModelOps.refreshTable(table); // choice: refreshTable lays the table out again, the job this wrapper names
    }

    // 调整两列的宽度
    private void adjustCellWidth(TableCellView2 newCol, TableCellView2 oldCol,
                                 float offset) {
        // The boundary column is the end column of the first cell when it is given, otherwise the
        // start column of the second; every cell in that grid column is then changed by offset
        // through the action manager.
        int index = newCol != null ? newCol.getCellInfo().getRange()
                .getEndColumn() : oldCol.getCellInfo().getRange()
                .getStartColumn();
        ElementContainer[] cells = TableControlUtil.getCellsInColumn(view, table,
                index);
        if (cells != null) {
            // A positive offset with no first cell leaves the widths unchanged.
            if (offset > 0F && newCol == null) {
                return;
            }
            view.getActionManager().rejustCellsWidth(view, table, cells,
                    offset, false, false);
        }
    }

    // 把列宽设置到列中
    private void applyColumnWidths(float[] widths) {
        // Starts from the table view's width and adds each cell's change, so wtotl ends as the new
        // table width, e.g. 300 with cells 100→120 and 200→180 stays 300.
        float wtotl = this.viewNode.getWidth();
        // A row whose model is empty is looked up again at the saved offset before its cells are
        // read.
        if (((RowView) currentCell).isEmptyModel()) {
            currentCell = viewNode.getChildView(offset);
        }
        if (this.currentCell == null) {
            return;
        }
        TableCellView2 cell = (TableCellView2) currentCell.getChildView();
        int colIdx = 0;
        boolean isPer = table.getTableAttr().isPercentWidth();
        // Walks the row's cells until the end or a merged cell; widths is indexed by cell position
        // and must have an entry for each visited cell.
        while (cell != null && !cell.isMerged()) {
            ElementContainer info = cell.getCellInfo();
            // Here the change is added to the grid width of the end column instead of being set,
            // e.g. grid width 80, view width 100, new width 120 gives 100.
            if (info.isEmpty()) {
                CellRange cellr = info.getRange();
                float oldWidth = cell.getWidth();
                int col = cellr.getEndColumn();
                float w = table.getColumnWidthForGrid(col);
                float w3 = widths[colIdx] - oldWidth;
                wtotl += w3;
                table.setColumnWidthForView(col, w + w3);
            } else {
                float oldWidth = cell.getWidth();
                wtotl += widths[colIdx] - oldWidth;
                table.setColumnWidthForView(info.getRange().getStartColumn(), widths[colIdx]);
            }

            colIdx++;
            LayoutView tmp = cell.getNextView();
            if (tmp != null) {
                cell = (TableCellView2) tmp;
            } else {
                cell = null;
            }
        }
        // A fixed-width table stores the total directly; a percent-width table stores it as a
        // share of the window width, e.g. 300 of 600 gives 50.
        if (!isPer) {
            table.getTableAttr().setTableWidth(wtotl);
        } else {
            if (viewNode != null) {
                float wr = ((TableView) viewNode).getWindowWidth();
                table.getTableAttr().setTableWidth((wtotl / wr) * 100);
            }
        }
        // Invalidating before the refresh makes the layout rebuild with the new column widths.
        TableUtils.invalidate(this.table);
        refreshTable(this.table);
    }

    @Override
    public void dragHorizontal(float x, float y) {
        // actionBegin and actionEnd enclose the move, so the whole change is grouped as one
        // action.
        view.getActionManager().actionBegin(view, 1);
        view.startViewEvent();
        // A wrapped table is placed at x plus its left span; otherwise only alignment 0 moves, by
        // shifting the left indent by x - originX, e.g. indent 10, origin 50, x 70 gives 30.
        if (((FTView) this.viewNode).isWrap()) {
            TableModelOps.resetTableAttr(view, table, // choice: resetTableAttr places a wrapped table at page x, y
                    x + ((TableView) this.viewNode).getTableLeftSpan(), y);

        } else {
            if (table.getTableAttr().getAlignment() == 0) {
                float ml = table.getTableAttr().getLeftIndent();
                table.getTableAttr().setLeftIndent(ml + x - originX);
            }
        }
        refreshTable(table);
        view.getActionManager().actionEnd(view, 1);
    }

    @Override
    public void setRowHeights(float[] heights) {
        // Does nothing until locate has filled rowHeights; only the first row whose height differs
        // is written and the loop stops there, e.g. stored [20,30], given [20,35] sets row 1 to
        // 35.
        if (this.rowHeights == null) {
            return;
        }
        int len = heights.length;
        for (int i = 0; i < len; i++) {
            if (this.rowHeights[i] != heights[i]) {
                table.setRowHeightForGrid(i, heights[i]);
                break;
            }
        }
        refreshTable(table);
    }

    @Override
    public void dragColumns(float[] widths, int pos) {
        // Finds the first cell whose width differs from its widths entry; offset is old minus new,
        // e.g. 100 dragged to 120 gives -20.
        TableUtils.invalidate(table);
        if (((RowView) currentCell).isEmptyModel()) {
            currentCell = viewNode.getChildView(offset);
        }
        if (this.currentCell == null) {
            return;
        }
        TableCellView2 cell = (TableCellView2) currentCell.getChildView();
        int idx = 0;
        TableCellView2 nCol = null, oCol = null;
        float offset = 0F;
        while (cell != null && !cell.isMerged()) {
            float shi = cell.getWidth();
            if (shi == widths[idx]) {
                idx++;
                LayoutView tmp = cell.getNextView();
                if (tmp != null) {
                    cell = (TableCellView2) tmp;
                } else {
                    cell = null;
                }
                continue;
            }
            offset = shi - widths[idx];
            nCol = (TableCellView2) cell.getNextView();
            oCol = cell;
            // For the row's last cell the neighbour is taken from its previous cell's next view.
            if (nCol == null) {
                nCol = (TableCellView2) oCol.getPrevCell().getNextView();
            }
            break;
        }
        // When no width differs, offset stays 0 and nothing is changed; after the break, cell is
        // the same view as oCol.
        if (offset != 0F && oCol != null && nCol != null) {
            // 应考虑选择区域的情况
            long padd = cell.getEndOffset(cell.getDocument());
            long[] selects = view.getSelectionArray();
            if (selects != null) {
                int length = selects.length;
                boolean suc = false;
                // The selection array is read as start/end pairs from index 2; if the cell's end
                // lies in any pair, the whole column is resized through adjustCellWidth.
                for (int i = 2; i < length; i += 2) {
                    if (padd >= selects[i] && padd <= selects[i + 1]) {
                        suc = true;
                        break;
                    }
                }
                if (suc) {
                    adjustCellWidth(oCol, nCol, offset);
                    return;
                } else {
                    ElementContainer info = nCol.getCellInfo();
                    // When the first cell changed and its neighbour does not begin at grid column
                    // 0, only oCol's cell is resized by offset.
                    if (idx == 0 && info.getRange().getStartColumn() > 0) {
                        // nCol不是首列时，调整oCol所在单元格的宽度
                        info = oCol.getCellInfo();
                        TableModelOps.resizeCell(offset, info, ViewUtil
                                .findView(view, info.getStartOffset(), false));
                        return;
                    }
                }
            } else {
                ElementContainer ori = oCol.getCellInfo();
                // Without a selection the same case applies only when pos is 0, and it resizes by
                // -offset.
                if ((idx == 0 && ori.getRange().getStartColumn() > 0)
                        && pos == 0) {
                    TableModelOps.resizeCell(-offset, ori, ViewUtil.findView(view, ori
                            .getStartOffset(), false));
                    return;
                }
            }
            // Every other case writes all widths through applyColumnWidths.
            applyColumnWidths(widths);
        }
    }

    /**
     * Returns false when no table view is found, the view is invalid or it has no rows; view,
     * table and viewNode are set only after the first two checks pass, while offset is stored at
     * once.
     */
    public boolean locate(STWord view, long pos) {
        this.offset = pos;
        CaretInfo info = view.getCaret().getCaretInfo();//获得当前单元的像素点坐标
        LayoutView vn = null;
        if (info != null) {
            ac ph = info.getCaretInfo();//单元格的像素点 // choice: the caret's only pixel point (ac) in CaretInfo is the anchor (magic position), as CaretControl.restore reads it; null when unset
            if (ph != null) {
                // The caret point is divided by the zoom before it is used to find the view.
                float zoom = view.getZoom();
                vn = (LayoutView) FTControlUtil.getFTView(view, pos, false, new com.android.a.a.d.n.b(ph.x / zoom, ph.y / zoom)); // choice: the first-commit FTControlUtil.getFTView gives the table view at the offset near the point
            } else {
                vn = TableViewFactory.findViewAtOffset(view, pos, false); // choice: the table view (type 4) at the offset; locate casts it to TableView and reads getTable()
            }
        } else {
            vn = TableViewFactory.findViewAtOffset(view, pos, false); // choice: as above
        }
        if (vn == null) {
            return false;
        }
        if (vn.isInvalidate()) {
            return false;
        }
        this.view = view;
        this.viewNode = vn;
        table = ((TableView) vn).getTable();
        LayoutView p = vn.getParent();
        originX = vn.getX();
        originY = vn.getY();
        // In view type 0 the origin adds parent offsets up to a view of type 8, in type 2 it adds
        // all parents and then subtracts 25; a position in a text box also adds the box's
        // position.
        if (view.getViewType() == 0) {//版面视图下
            while (p != null && (p.getType() != 8)) {
                originX += p.getX();
                originY += p.getY();
                p = p.getParent();
            }
            if (ContentTypeUtil.isInTextBox(pos)) {
                TextEditor textObject = view.getTextObject();
                if (textObject != null) {
                    com.android.a.a.d.p cordTrans = textObject.getSolidObject().getPosition();
                    originX += cordTrans.a();
                    originY += cordTrans.b();
                }
            }
        } else if (view.getViewType() == 2) {
            while (p != null) {
                originX += p.getX();
                originY += p.getY();
                p = p.getParent();
            }
            if (ContentTypeUtil.isInTextBox(pos)) {
                com.android.a.a.d.p cordTrans = view.getTextObject().getSolidObject().getPosition();
                originX += cordTrans.a();
                originY += cordTrans.b();
            }
            originX -= 25;
        }
        width = vn.getWidth();
        height = vn.getHeight();
        LayoutView tmp = vn.getChildView();
        // Despite its name this counts the table view's rows, and rowHeights and rowEdges are
        // sized by it.
        columnCount = 0;
        while (tmp != null) {
            columnCount++;
            tmp = tmp.getNextView();
        }

        if (columnCount == 0) {
            return false;
        }

        // 获取各行的高
        if (this.rowHeights == null || columnCount > this.rowHeights.length) {
            this.rowHeights = new float[columnCount];
            this.rowEdges = new float[columnCount * 2];

        }
        tmp = vn.getChildView();
        if (tmp == null) {
            return false;
        }
        int x = 0;
        TableCellView2 cs;
        LayoutView p1;
        while (tmp != null) {
            p1 = tmp.getChildView();
            if (tmp.containPosition(pos, false)) {
                selectedIndex = ((RowView) tmp).getRowIndex();
                while (p1 != null && !p1.containPosition(pos, false)) {
                    p1 = p1.getNextView();
                    if (p1 != null) {
                        selectedCount++;
                    } else {
                        break;
                    }
                }
            }
            rowHeights[x] = tmp.getHeight();
            if (p1 != null) {
                cs = (TableCellView2) p1;
                int k = x * 2;
                rowEdges[k] = cs.getBorderBottom();
                rowEdges[k + 1] = cs.getBorderLeft();
            }
            tmp = tmp.getNextView();
            x += 1;
        }
        // The current row is the one at the offset, or the first row when none is found.
        tmp = vn.getChildView(pos);
        if (tmp == null) {
            tmp = vn.getChildView();
        }
        tableLeftMargin = table.getTableAttr().getLeft();
        currentCell = tmp;
        leftEdge = currentCell.getX() + originX - tableLeftMargin;
        maxSpan = currentCell.getWidth() - 12;
        tmp = currentCell.getChildView();
        int count = 0;
        // Counts the current row's cells, stopping before the first one of type 36.
        while (tmp != null) {
            count++;
            if (((TableCellView2) tmp).getType1() == 36) {
                count--;
                break;
            }
            tmp = tmp.getNextView();
        }
        // 获取各列的宽度
        if (columnWidths == null || count > columnWidths.length) {
            columnEdges = new float[count * 2];
            columnWidths = new float[count];
        }

        cs = (TableCellView2) currentCell.getChildView();
        int k;
        x = 0;
        // Fills widths and spacings for the same cells counted above; columnWidths may keep stale
        // entries past them.
        while (cs != null && cs.getType1() != 36) {
            columnWidths[x] = cs.getWidth();
            k = x * 2;
            columnEdges[k] = cs.getBottomSpacing(); // choice: getBottomSpacing's body is innerTop plus half of border 0, the twin of getTopSpacing below
            columnEdges[k + 1] = cs.getTopSpacing();
            cs = (TableCellView2) cs.getNextView();
            x += 1;
        }
        cs = (TableCellView2) currentCell.getChildView(pos);
        if (cs == null) {
            cs = (TableCellView2) currentCell.getChildView();
        }
        if (cs != null)
            cellKind = cs.getCellStyle().getTextFlow(); // choice: RulerControl tests this kind != 0 && != 4 (vertical text), the test twin TableRowLayout.getBorderType makes on cell.getCellStyle().getTextFlow()

        return true;
    }

    @Override
    public float[] getRowHeights() {
        return rowHeights;
    }

    @Override
    public void reset() {
        // Leaves originX, originY, width, height, columnCount and cellKind as they were; the drag
        // and set methods read view, table and currentCell, so locate must run again before them.
        maxSpan = 0F;
        leftEdge = 0F;
        selectedIndex = 0;
        selectedCount = 0;
        rowHeights = null;
        columnWidths = null;
        columnEdges = null;
        rowEdges = null;
        view = null;
        table = null;
        this.viewNode = null;
        currentCell = null;
        offset = -1;
    }


    /**
     * The array field itself is returned, so a caller's writes change the tracker's state.
     */
    @Override
    public float[] getColumnWidths() {
        return this.columnWidths;
    }

    @Override
    public float[] getColumnEdges() {
        return this.columnEdges;
    }

    @Override
    public float[] getRowEdges() {
        return this.rowEdges;
    }

    @Override
    public int getSelectedCount() {
        return this.selectedCount;
    }

    @Override
    public float getOriginX() {
        return originX;
    }

    @Override
    public float getOriginY() {
        return originY;
    }

    @Override
    public float getLeftEdge() {
        return leftEdge;
    }

    @Override
    public float getMaxSpan() {
        return maxSpan;
    }

    @Override
    public float getHeight() {
        return this.height;
    }

    @Override
    public float getWidth() {
        return this.width;
    }

    @Override
    public byte getCellKind() {
        return cellKind;
    }

}
