package emo.table.view;

import android.graphics.Canvas;

import com.android.a.a.ae;

import java.util.Vector;

import app.doors.AttributeTable;
import app.doors.CellRange;
import app.table.model.ElementContainer;
import app.table.model.MergeInfo;
import app.table.model.RowElement;
import app.table.model.TableElement;
import app.table.model.TableModel;
import app.table.view.node.CellView;
import app.table.view.node.FollowView;
import app.table.view.node.LayoutStrategy;
import app.table.view.node.TableView;
import emo.commonkit.border.Recyclable;
import emo.commonkit.font.FontGraphics;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.iface.table.view.TableRowView;
import emo.simpletext.layout.BaseElement;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.model.STAttrStyleManager;
import emo.style.BorderStyle;

/**
 * One row of a flow table in the layout tree. Its children are the row's cell views
 * (TableCellView2), laid side by side; a row that does not fit on a page continues in a follow
 * row (nextFollow), which points back at the row it continues (anchor).
 */
public class RowView extends BaseElement implements FollowView, TableRowView {

    /** Type1 of an ordinary row; 31 marks a header row repeated on a later page. */
    static final int TYPE_ROW = 30;
    static final int TYPE_HEADER_COPY = 31;

    private static final int FLAG_BIT7 = 1 << 7;
    private static final int FLAG_LAYOUT_DIRTY = 1;
    private static final int FLAG_DIRTY = 1 << 1;
    private static final int FLAG_HIDDEN = 1 << 2;
    private static final int FLAG_LAG_PAINT = 1 << 3;
    private static final int FLAG_NEED_LAY = 1 << 4;
    private static final int FLAG_FOLLOWING = 1 << 5;
    private static final int FLAG_INVALID0 = 1 << 6;

    protected FlowTableStrategy tableLayout;
    protected RowElement rowModel;
    protected ViewBounds boundsCache;
    protected float cachedWidth;
    protected float cachedHeight;
    protected float minWidth;
    protected float minHeight;
    protected BorderStyle borderStyle;
    /** The row that this follow row continues; null for the first part of a row. */
    protected RowView anchor;
    protected FollowView nextFollow;
    protected float left;
    protected float top;
    /** Height before the last layout, so that the table can shift the rows below by the change. */
    float storedHeight;
    private int flags;
    private int type1 = TYPE_ROW;
    private int childCapacity;
    private boolean bordered;
    private short borderDirection;

    public RowView(int capacity) {
        this.childCapacity = capacity;
    }

    public RowView(RowElement rowModel, FlowTableStrategy strategy) {
        this.rowModel = rowModel;
        this.tableLayout = strategy;
        this.childCapacity = rowModel != null ? rowModel.getCellCount() : 0;
        setLayoutDirty(true);
    }

    private boolean isFlag(int mask) {
        return (flags & mask) != 0;
    }

    private void setFlag(int mask, boolean on) {
        flags = on ? flags | mask : flags & ~mask;
    }

    public void setLayoutMode(byte layoutMode) {
        this.type1 = layoutMode == 1 ? TYPE_HEADER_COPY : TYPE_ROW;
    }

    public byte getState() {
        return (byte) (type1 == TYPE_HEADER_COPY ? 1 : 0);
    }

    public boolean isSplit() {
        return anchor != null || nextFollow != null;
    }

    public FlowTableStrategy getModelStrategy() {
        return tableLayout;
    }

    @Override
    public LayoutStrategy getStrategy() {
        return getModelStrategy();
    }

    @Override
    public long getElemStart(Document2 doc) {
        return rowModel != null ? rowModel.getStartOffset() : -1;
    }

    @Override
    public long getElemEnd(Document2 doc) {
        return rowModel != null ? rowModel.getEndOffset() : -1;
    }

    /** Start of the first cell of this part of the row; a follow row starts after its anchor. */
    @Override
    public long getStartOffset(Document2 doc) {
        LayoutView first = getChildView();
        return first != null ? first.getStartOffset(doc) : getElemStart(doc);
    }

    @Override
    public long getEndOffset(Document2 doc) {
        LayoutView last = getLastChild();
        return last != null && nextFollow != null ? last.getEndOffset(doc) : getElemEnd(doc);
    }

    public RowElement getRowModel() {
        return rowModel;
    }

    public RowElement getRowElement() {
        return rowModel;
    }

    public RowElement getRow() {
        return rowModel;
    }

    public RowElement getRowInfo() {
        return rowModel;
    }

    public int getRowIndex() {
        return rowModel != null ? rowModel.getIndex() : -1;
    }

    @Override
    public TableElement getViewModel() {
        return rowModel;
    }

    public boolean isEmptyModel() {
        return rowModel == null || rowModel.getCellCount() == 0;
    }

    /** A row whose cells are all hidden takes no height. */
    public boolean isEmptyRow() {
        return getChildView() == null || hideIfAllHidden();
    }

    protected boolean hideIfAllHidden() {
        LayoutView cell = getChildView();
        if (cell == null) {
            return false;
        }
        for (; cell != null; cell = cell.getNextView()) {
            if (!cell.isHidden()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isHidden() {
        return isFlag(FLAG_HIDDEN) || hideIfAllHidden();
    }

    @Override
    public void setHidden(boolean hidden) {
        setFlag(FLAG_HIDDEN, hidden);
        super.setHidden(hidden);
    }

    public boolean isHeaderRow() {
        return rowModel != null && rowModel.isHeader();
    }

    public boolean isRepeatHeader() {
        return isHeaderRow() && tableLayout != null && tableLayout.hasRepeatedHeader();
    }

    /** A header row copied to the top of a later part: a MergedTableView, whose getType1 is 31. */
    public boolean isHeaderCopy() {
        return getType1() == TYPE_HEADER_COPY;
    }

    /** A follow row (continued from the page before) is a fragment. */
    @Override
    public boolean isFrag() {
        return anchor != null;
    }

    public boolean isFrageBit() {
        return isFrag() || nextFollow != null;
    }

    /** The row breaks across pages when it is continued in a follow row. */
    public boolean isBreakRow() {
        return nextFollow != null;
    }

    public boolean isAutoFit() {
        return tableLayout != null && tableLayout.isAutoFit();
    }

    // ---- children -------------------------------------------------------------------------

    public LayoutView getChildAt(int index) {
        LayoutView child = getChildView();
        for (int i = 0; child != null && i < index; i++) {
            child = child.getNextView();
        }
        return child;
    }

    public TableCellView2 getCell(int index) {
        return (TableCellView2) getChildAt(index);
    }

    @Override
    public int getCellCount() {
        return getChildCount();
    }

    /** Adds the view of the given cell at the end of the row. */
    @Override
    public CellView addCell(TableElement info, RowElement start, RowElement end, boolean minHeight, short breakType) {
        TableCellView2 cell = createCellView(info, start, end, minHeight, breakType);
        appendChild(cell);
        return cell;
    }

    /**
     * Replaces the cell views from the change's start index to its end index with views of the
     * change's cells.
     */
    @Override
    public void applyChange(MergeInfo change) {
        int startIndex = Math.max(change.getStartIndex(), 0);
        LayoutView before = startIndex > 0 ? getChildAt(startIndex - 1) : null;
        for (int i = change.getEndIndex(); i >= startIndex; i--) {
            LayoutView old = getChildAt(i);
            if (old != null) {
                deleteChild(old, true);
            }
        }
        TableElement[] cells = change.getCells();
        if (cells != null) {
            for (TableElement cell : cells) {
                TableCellView2 view = createCellView(cell, null, null, true, getDirection());
                if (before == null && getChildView() != null) {
                    LayoutView first = getChildView();
                    setChildView(view);
                    view.setNextView(first);
                    first.setPreView(view);
                    view.setParent(this);
                } else if (before == null) {
                    appendChild(view);
                } else {
                    insertChild(before, view);
                }
                before = view;
            }
        }
        setLayoutDirty(true);
    }

    @Override
    public void setMergeInfo(MergeInfo minfo) {
        applyChange(minfo);
    }

    public TableCellView getLastCell() {
        return (TableCellView) getLastChild();
    }

    public void appendChild(TableCellView2 cell) {
        super.appendChild(cell);
        cell.setParent(this);
    }

    /** Builds the view of one cell of this row for the given cell model. */
    public TableCellView2 createCellView(TableElement cell, RowElement previousRow, RowElement nextRow,
            boolean bordered, short direction) {
        TableCellView2 cellView = new TableCellView2((ElementContainer) cell, cell.getIndex(), tableLayout);
        cellView.setParent(this);
        cellView.setDirection(direction);
        return cellView;
    }

    /** A new cell of the given size following the given cell, as the layout needs it. */
    public TableCellView2 createChild(float width, float height, TableCellView2 after) {
        TableCellView2 cell = new TableCellView2();
        cell.setParent(this);
        cell.setSize(width, height);
        if (after != null) {
            insertChild(after, cell);
        } else {
            super.appendChild(cell);
        }
        return cell;
    }

    /** The cell that holds the given horizontal position, or the last cell past the row end. */
    public TableCellView2 getCellAtPosition(float position) {
        LayoutView child = getChildView();
        LayoutView last = null;
        for (; child != null; child = child.getNextView()) {
            if (position >= child.getX() && position < child.getX() + child.getWidth()) {
                return (TableCellView2) child;
            }
            last = child;
        }
        return (TableCellView2) last;
    }

    public TableCellView2 getCellAtColumn(int column) {
        for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
            if (((TableCellView2) child).getCellInfo().getRange().getStartColumn() == column) {
                return (TableCellView2) child;
            }
        }
        return null;
    }

    /**
     * The cell at (x, y) in row coordinates, starting the search after the given cell when there
     * is one; null when the point lies in no cell.
     */
    public TableCellView2 findCellAt(float x, float y, TableCellView2 from) {
        LayoutView child = from != null ? from.getNextView() : getChildView();
        for (; child != null; child = child.getNextView()) {
            if (child.contains(x - getX(), y - getY())) {
                return (TableCellView2) child;
            }
        }
        return null;
    }

    public int countLines() {
        int count = 0;
        for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
            count = Math.max(count, child.getChildCount());
        }
        return count;
    }

    // ---- geometry ---------------------------------------------------------------------------

    @Override
    public void setLocation(float x, float y) {
        super.setLocation(x, y);
        this.left = x;
        this.top = y;
    }

    @Override
    public void setX(float x) {
        super.setX(x);
        this.left = x;
    }

    @Override
    public void setY(float y) {
        super.setY(y);
        this.top = y;
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        this.cachedHeight = height;
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        this.cachedWidth = width;
    }

    public void storeHeight() {
        this.storedHeight = getHeight();
    }

    @Override
    public float getRowHeight() {
        return getHeight();
    }

    public float getRowWidth() {
        return getWidth();
    }

    /** Space above the cells: the top inset, which holds half the top border. */
    @Override
    public float getRowBottom() {
        return getBottomInset();
    }

    /** Height the cells can use: the row height less its top and bottom insets. */
    @Override
    public float getRowSpan() {
        return getHeight() - getTopInset() - getBottomInset();
    }

    /** True when the row has a border on the given side (0 top, 1 bottom, 2 left, 3 right). */
    @Override
    public boolean hasBorder(byte side) {
        return bordered && getBorderSize(side) > 0.0F;
    }

    @Override
    public boolean isLastRow() {
        return getNextView() == null && nextFollow == null;
    }

    @Override
    public boolean isRowHidden() {
        return isHidden();
    }

    @Override
    public float getRowTop() {
        return getTopInset();
    }

    public float getTopGap() {
        return getTopInset();
    }

    public float getTopMargin() {
        return getTopInset();
    }

    public float getDefaultLeftMargin() {
        return tableLayout != null ? tableLayout.getDefaultLeftMargin() : 0.0F;
    }

    public float getDefaultRightMargin() {
        return tableLayout != null ? tableLayout.getDefaultRightMargin() : 0.0F;
    }

    public float getHalfTopBorder() {
        return getBorderSize((byte) 0) / 2.0F;
    }

    public float getHalfBottomBorder() {
        return getBorderSize((byte) 1) / 2.0F;
    }

    public float getHalfLeftBorder() {
        return getBorderSize((byte) 2) / 2.0F;
    }

    public float getBottomSpace() {
        return getHalfBottomBorder();
    }

    /** The bottom border height; when zoomed a border is kept at least one pixel high. */
    public float getBorderHeightFor(boolean zoom) {
        float h = getHalfBottomBorder();
        return zoom && h > 0.0F ? Math.max(h, 1.0F) : h;
    }

    public float getBottomOffset(float zoom) {
        return getHalfBottomBorder() * zoom;
    }

    public float computeScaledHeight(float zoom) {
        return getHeight() * zoom;
    }

    /** The inset on one side: 0 top, 1 bottom, 2 left, 3 right. */
    public float getSideSpanValue(byte side) {
        switch (side) {
            case 0:
                return getTopInset();
            case 1:
                return getBottomInset();
            case 2:
                return getLeftInset();
            default:
                return getRightInset();
        }
    }

    /** Left edge of the row content at the given x, measured in the row's direction. */
    public float getRowStart(float x) {
        return getDirection() == 0 ? x + getX() + getLeftInset() : x + getX() + getWidth() - getRightInset();
    }

    public float getRowEnd(float x) {
        return getDirection() == 0 ? x + getX() + getWidth() - getRightInset() : x + getX() + getLeftInset();
    }

    /** Offset of the first cell from the given origin. */
    public float calcChildOffset(float origin) {
        LayoutView first = getChildView();
        return origin + getY() + (first != null ? first.getY() : 0.0F);
    }

    /** Offset of the row's far edge from the given origin. */
    public float calcReverseOffset(float origin) {
        return origin + getY() + getHeight();
    }

    @Override
    public float getContentHeight() {
        float h = 0.0F;
        for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
            h = Math.max(h, child.getHeight());
        }
        return h;
    }

    @Override
    public ViewBounds getViewBounds(ViewBounds bounds) {
        if (bounds == null) {
            return new ViewBounds(left, top, getWidth(), getHeight());
        }
        bounds.setBounds(left, top, getWidth(), getHeight());
        return bounds;
    }

    @Override
    public int getType() {
        return 28;
    }

    @Override
    public int getType1() {
        return type1;
    }

    // ---- follow chain -------------------------------------------------------------------------

    @Override
    public FollowView getPreFollow() {
        return anchor;
    }

    @Override
    public FollowView getNextFollow() {
        return nextFollow;
    }

    @Override
    public void setNextFollow(FollowView follow) {
        this.nextFollow = follow;
        if (follow instanceof RowView) {
            ((RowView) follow).anchor = this;
        }
    }

    public void setNextRow(RowView row) {
        setNextView(row);
        if (row != null) {
            row.setPreView(this);
        }
    }

    /** Links the given row after this one and returns it. */
    protected RowView appendRow(RowView rowView) {
        setNextRow(rowView);
        if (rowView != null) {
            rowView.setParent(getParent());
        }
        return rowView;
    }

    public void updateFollowState(boolean following) {
        setFlag(FLAG_FOLLOWING, following);
    }

    public void setBit7(boolean on) {
        setFlag(FLAG_BIT7, on);
    }

    @Override
    public void deleteNextFrag() {
        FollowView next = this.nextFollow;
        if (next != null) {
            next.deleteNextFrag();
            next.clear();
            this.nextFollow = null;
        }
    }

    @Override
    public int getOffset() {
        return anchor != null ? anchor.getChildCount() : 0;
    }

    @Override
    public int getCacheSize() {
        return getChildCount();
    }

    @Override
    public boolean contains(LayoutView view) {
        for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
            if (child == view) {
                return true;
            }
        }
        return false;
    }

    public FTView getTableView2() {
        return (FTView) getParent();
    }

    @Override
    public TableView getTableView() {
        return getTableView2();
    }

    public RowView getLayout() {
        return anchor != null ? anchor : this;
    }

    // ---- state ---------------------------------------------------------------------------------

    public boolean isLayoutDirty() {
        return isFlag(FLAG_LAYOUT_DIRTY);
    }

    public void setLayoutDirty(boolean dirty) {
        setFlag(FLAG_LAYOUT_DIRTY, dirty);
    }

    public boolean isDirty() {
        return isFlag(FLAG_DIRTY) || isLayoutDirty();
    }

    @Override
    public boolean isInvalide0() {
        return isFlag(FLAG_INVALID0);
    }

    @Override
    public void setInvalidate(boolean invalidate) {
        super.setInvalidate(invalidate);
        setFlag(FLAG_DIRTY, invalidate);
    }

    @Override
    public void setInvalidate(boolean needLayout, boolean repaint) {
        setInvalidate(needLayout);
        setFlag(FLAG_INVALID0, repaint);
    }

    @Override
    public void invalidateTree(boolean needLayout) {
        invalidateTree(needLayout, false, false);
    }

    @Override
    public void invalidateTree(boolean needLayout, boolean done) {
        invalidateTree(needLayout, done, false);
    }

    @Override
    public void invalidateTree(boolean needLayout, boolean done, boolean b) {
        setLayoutDirty(needLayout);
        setInvalidate(needLayout, done);
        for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
            if (child instanceof FollowView) {
                ((FollowView) child).invalidateTree(needLayout, done, b);
            } else {
                child.setInvalidate(needLayout);
            }
        }
    }

    @Override
    public void setLagPaint(boolean lagPaint) {
        setFlag(FLAG_LAG_PAINT, lagPaint);
    }

    @Override
    public void setIsNeedLay(boolean isNow) {
        setFlag(FLAG_NEED_LAY, isNow);
    }

    /** Marks the row for relayout and its cells for repaint. */
    public void refresh() {
        setLayoutDirty(true);
        for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
            child.setInvalidate(true);
        }
    }

    protected void relayout() {
        setLayoutDirty(true);
        if (tableLayout != null) {
            tableLayout.setRelayoutNeeded(true);
        }
    }

    /** True when a paragraph of the row carries tracked revisions (a change bar is drawn). */
    public boolean isTrackChanged() {
        Document2 doc = getDocument();
        if (doc == null) {
            return false;
        }
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        for (LayoutView cell = getChildView(); cell != null; cell = cell.getNextView()) {
            for (LayoutView para = cell.getChildView(); para != null; para = para.getNextView()) {
                Paragraph p = para.getElement();
                if (p != null && manager.isTrackRevisions(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True when a paragraph of the row asks to stay on the page of the next one. */
    public boolean isKeepWithNext(STAttrStyleManager manager) {
        for (LayoutView cell = getChildView(); cell != null; cell = cell.getNextView()) {
            for (LayoutView para = cell.getChildView(); para != null; para = para.getNextView()) {
                Paragraph p = para.getElement();
                if (p != null && manager.isInSamePageWithNextPara(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void uploadWrapObjects() {
        for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
            ((TableCellView2) child).uploadWrapObjects();
        }
    }

    // ---- borders and shading -------------------------------------------------------------------

    @Override
    public void setBorder(Recyclable border) {
        this.border = border;
    }

    /**
     * Takes the table border style; the cells between start and end are marked for layout, which
     * rebuilds their border boxes, and refreshBorder clears them in a borderless table.
     */
    public void updateBorder(TableModel table, BorderStyle style, boolean bordered, long start, long end,
            boolean refresh, CellRange range, short direction) {
        this.borderStyle = style;
        this.bordered = bordered;
        this.borderDirection = direction;
        for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
            TableCellView2 cell = (TableCellView2) child;
            long cellStart = cell.getElemStart(null);
            if (cellStart >= start && cellStart <= end) {
                cell.invalidateTree(true);
            }
        }
        if (refresh) {
            setInvalidate(true);
        }
    }

    public void refreshBorder() {
        for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
            if (!bordered) {
                ((TableCellView2) child).initNoBorder(borderDirection);
            }
            child.setInvalidate(true);
        }
    }

    public void resetBorder() {
        this.border = null;
        this.borderStyle = null;
        refreshBorder();
    }

    /** Marks for repaint, with their new shading, the cells between start and end (all cells when all is set). */
    public void updateShading(AttributeTable attrs, boolean all, long start, long end, boolean innerTable) {
        for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
            TableCellView2 cell = (TableCellView2) child;
            long cellStart = cell.getElemStart(null);
            if (all || (cellStart >= start && cellStart <= end)) {
                cell.setInvalidate(true);
            }
        }
    }

    // ---- layout and paint ----------------------------------------------------------------------

    /**
     * Lays out the cells of the row between start and end side by side and sets the row height to
     * the tallest cell plus the insets.
     */
    public void layoutRow(Document2 doc, LayoutContext context, ParagraphAttributes paraAttrs,
            CharAttributes charAttrs, Vector rows, Vector wraps, long start, long end, short direction,
            int flags, float zoom, boolean first) {
        setDirection(direction);
        float x = getLeftInset();
        float height = 0.0F;
        for (LayoutView child = getChildView(); child != null; child = child.getNextView()) {
            TableCellView2 cell = (TableCellView2) child;
            cell.layoutCellsByNode(doc, context, paraAttrs, charAttrs, wraps, rows, start, cell.getElemStart(doc),
                    end, cell.getElemEnd(doc), direction, flags, cell.getWidth(), this);
            cell.setLocation(x, getTopInset());
            x += cell.getWidth();
            height = Math.max(height, cell.getHeight());
        }
        height = Math.max(height + getTopInset() + getBottomInset(),
                rowModel != null ? rowModel.getMinHeight() : 0.0F);
        setSize(x + getRightInset(), height);
        this.cachedHeight = height;
        this.cachedWidth = getWidth();
        setLayoutDirty(false);
    }

    @Override
    public void paint(Canvas canvas, FontGraphics g, emo.i.i.layout.PaintContext paintContext, float x, float y,
            float mapScale) {
        if (isHidden()) {
            return;
        }
        float offX = x + getX();
        float offY = y + getY();
        FTView tableView = getTableView2();
        if (tableView != null && tableView.getStrategy().isPaintRowBackground()) {
            paintRowBackground(canvas, g, offX, offY, tableView, mapScale, g.getClipBounds(), true);
        }
        for (LayoutView cell = getChildView(); cell != null; cell = cell.getNextView()) {
            cell.paint(canvas, g, paintContext, offX, offY, mapScale);
        }
    }

    /** Fills the row's area with its shading before the cells paint over it. */
    protected void paintRowBackground(Canvas canvas, FontGraphics g, float x, float y, FTView tableView,
            float mapScale, ae clip, boolean withBorder) {
        if (getShading() == null) {
            return;
        }
        com.android.a.a.g old = g.getColor();
        g.setPaint(getShading());
        float w = getWidth() * mapScale;
        float h = getHeight() * mapScale;
        g.fillRect((int) (x * mapScale), (int) (y * mapScale), (int) Math.ceil(w), (int) Math.ceil(h));
        g.setColor(old);
    }

    @Override
    public void clear() {
        for (LayoutView cell = getChildView(); cell != null; cell = cell.getNextView()) {
            ((TableCellView2) cell).clear();
        }
        setParent(null);
        this.boundsCache = null;
        this.cachedWidth = 0.0F;
        this.cachedHeight = 0.0F;
        this.minWidth = 0.0F;
        this.minHeight = 0.0F;
        this.border = null;
        this.borderStyle = null;
        this.anchor = null;
        this.nextFollow = null;
    }
}
