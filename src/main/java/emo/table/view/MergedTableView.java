/*
 * MergedTableView is a row that mirrors another RowView, the delegate. bindTo takes the delegate's
 * strategy and row model, and expandChildren fills this row with one CellProxyView per delegate
 * cell, each bound to that cell. Size, insets, borders, offsets, model-to-view mapping and shading
 * are forwarded to the delegate. dolayout, setSize and setInvalidate do no work, and the follow
 * getters return null. appendRow links a following row after this one and chains that row's cells
 * to the proxies, and paint draws the optional row background and then each proxy at the row's
 * offset.
 */
package emo.table.view;

import android.graphics.Canvas;
import android.view.View;

import com.android.a.a.aa;
import com.android.a.a.ae;

import app.table.model.TableElement;
import app.table.view.node.FollowView;
import app.table.view.node.LayoutStrategy;
import app.table.view.node.TableView;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.BoundsProvider;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.border.Recyclable;
import emo.commonkit.font.FontGraphics;
import emo.wp.layout.NodeFactory;

public class MergedTableView extends RowView implements FollowView {

    /**
     * Stored by setLayoutMode and returned by getState; nothing else in this class reads it.
     */
    private byte layoutMode;

    /**
     * The row being mirrored. It is null until bindTo runs and again after clear, and most getters
     * dereference it without checking.
     */
    RowView delegate;

    public MergedTableView(int n) {
        super(n);
    }

    /**
     * The row is sized from the delegate's child count and bound to it. Proxies still have to be
     * added through expandChildren.
     */
    public MergedTableView(RowView rowView) {
        super(rowView.getChildCount());
        bindTo(rowView);
    }
    
    /**
     * The strategy comes from the row's getModelStrategy rather than from its tableLayout field.
     */
    public void bindTo(RowView rowView) {
    	this.tableLayout = rowView.getModelStrategy();
    	this.delegate = rowView;
    	this.rowModel = rowView.getRowModel();
    }

    @Override
    public void setLayoutMode(byte layoutMode) {
        this.layoutMode = layoutMode;
    }

    /**
     * A new CellProxyView is appended for each delegate cell index, in order, and bound to the
     * delegate's cell at that index, so each cell must be a TableCellView2. When rowView is given,
     * this row is then linked after it, and the follow state is refreshed.
     */
    public void expandChildren(RowView rowView) {
        int childCount = delegate.getChildCount();
        getChildView();
        for (int i = 0; i < childCount; i++) {
            CellProxyView childProxy = null;
            if (i < 0) {
                childProxy = (CellProxyView) getChildAt(i);
            }
            if (childProxy == null) {
                childProxy = new CellProxyView();
            }
            childProxy.bindSource((TableCellView2)delegate.getCell(i));
            appendChild(childProxy);
        }
        if(rowView != null) {
            rowView.appendRow(this);
        }
        updateFollowState(true);
    }

    /**
     * rowView becomes the next view after this row and takes this row's parent. Its next view,
     * next follow and bit 7 are cleared. Its cells are walked from the first, each linked to the
     * proxies through linkFollowing, with preCell advancing to any follow view returned. The walk
     * stops at the end or at the first cell of type 36. Null input is returned as null after this
     * row's own links are reset.
     */
    @Override
    protected RowView appendRow(RowView rowView) {
        updateFollowState(true);
        setNextFollow(null);
        setNextView(rowView);
        if (rowView != null) {
            rowView.setBit7(false);
            rowView.setPreView(this);
            rowView.setNextView(null);
            rowView.setParent(this.getParent());
            rowView.setNextFollow(null);
            TableCellView2 cellView = (TableCellView2)rowView.getChildView();
            LayoutView preCell = this.getChildView();
            FollowView followView;
            // 遇到覆盖单元格时停止
            while (cellView != null && (cellView.getType1() != 36)) {
                followView = cellView.linkFollowing(this, preCell, false);
                if (followView != null) {
                    preCell = followView;
                }
                cellView.setFlag14(false);
                cellView = (TableCellView2)cellView.getNextView();
            }
            rowView.updateFollowState(true);
        }
        return rowView;
    }

    /**
     * The hidden state is taken from the delegate, while isHidden on this row always reports
     * false.
     */
    @Override
    protected boolean hideIfAllHidden() {
        return delegate.isHidden();
    }
    @Override
    public FTView getTableView2() {
        return (FTView)getParent();
    }

    /**
     * Always true, so paint-area tests never skip this row.
     */
    @Override
    public boolean isInPaintArea(float v, float v1, float v2, float v3) {
        return true;
    }

    /**
     * Each child cell is cleared, which disposes the proxies. The row is then detached from its
     * parent, its caches are reset and it drops its strategy, row model and delegate, so bindTo is
     * needed before reuse.
     */
    @Override
    public void clear() {
        LayoutView cell = getChildView();
        while(cell != null) {
            ((TableCellView2)cell).clear();
            cell = cell.getNextView();
        }
        setParent(null);
        this.boundsCache =null;

        this.cachedWidth = 0f;
        this.cachedHeight = 0f;

        this.minWidth = 0f;
        this.minHeight = 0f;

        this.border = null;
        this.borderStyle =null;
        this.anchor =null;
        this.nextFollow =null;

        this.tableLayout = null;
        this.nextFollow = null;
        this.rowModel = null;
        this.delegate = null;
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public boolean containPosition(long marker, boolean isStart) {
        return super.containPosition(marker,isStart);
    }

    @Override
    public boolean contains(float x, float y) {
        return delegate.contains(x, y);
    }

    @Override
    public void dispose() {
        super.dispose();

    }

    /**
     * No layout is done here; the geometry comes from the delegate.
     */
    @Override
    public LayoutView dolayout(float x, float y, float w, float h, LayoutEngine strategy) {
        return null;
    }

    @Override
    public float getRowTop() {
        return delegate.getRowTop();
    }
    @Override
    public float getAdjustPosition() {
        return 0;
    }
    @Override
    public Recyclable getBorder() {
        return delegate.getBorder();
    }

    @Override
    public float getBorderSize(byte side) {
        return delegate.getBorderSize(side);
    }

    @Override
    public float getBottomInset() {
        return delegate.getBottomInset();
    }

    @Override
    public BoundsProvider getBounds() {
        return this;
    }

    @Override
    public View getContainer() {
        return super.getContainer();
    }

    @Override
    public float getContentHeight() {
        return 0;
    }

    @Override
    public short getDirection() {
        return delegate.getDirection();
    }
    @Override
    public Document2 getDocument() {
        return super.getDocument();
    }

    @Override
    public long getElemEnd(Document2 document) {
        return delegate.getElemEnd(document);
    }

    @Override
    public long getElemStart(Document2 document) {
        return delegate.getElemStart(document);
    }

    @Override
    public Paragraph getElement() {
        return delegate.getElement();
    }

    @Override
    public long getEndOffset(Document2 document) {
        return delegate.getEndOffset(document);
    }

    /**
     * An empty row is 0 high, and a row whose delegate has a next view reports the delegate's
     * height. For the last row, half the cell spacing is subtracted when the spacing is positive
     * (height 40, spacing 4 gives 38). Otherwise the delegate's row top is subtracted (height 40,
     * row top 1 gives 39).
     */
    @Override
    public float getHeight() {
    	if (isEmptyRow()) {
    		return 0;
    	}
        float h = delegate.getHeight();
        if (delegate.getNextView() != null) {
            return h;
        }
        float d = tableLayout.getCellSpacing();
        if (d > 0) {
            return  h - d / 2f;
        } else {
            return h - delegate.getRowTop();
        }
    }

    @Override
    public float getLayoutLocation(byte axis) {
        return super.getLayoutLocation(axis);
    }

    @Override
    public float getLayoutSpan(byte axis) {
        return super.getLayoutSpan(axis);
    }

    @Override
    public float getLeftInset() {
        return delegate.getLeftInset();
    }

    /**
     * This row takes part in no follow chain of its own, in either direction.
     */
    @Override
    public FollowView getNextFollow() {
        return null;
    }
    /**
     * Always -1; the row maps to no offset of its own.
     */
    @Override
    public int getOffset() {
        return -1;
    }

    @Override
    public LayoutView getParent() {
        return super.getParent();
    }

    @Override
    public FollowView getPreFollow() {
        return null;
    }

    @Override
    public float getRightInset() {
        return delegate.getRightInset();
    }


    @Override
    public RootView getRoot() {
        return super.getRoot();
    }
    @Override
    public aa getShading() {
        return delegate.getShading();
    }
    @Override
    public long getStartOffset(Document2 document) {
        return delegate.getStartOffset(document);
    }
    @Override
    public LayoutStrategy getStrategy() {
        return getModelStrategy();
    }

    @Override
    public TableView getTableView() {
        return getTableView2();
    }

    @Override
    public float getTopInset() {
        return delegate.getTopInset();
    }
    @Override
    public int getType() {
        return 28;
    }
    @Override
    public int getType1() {
        return 31;
    }

    /**
     * The given bounds are filled, or a new one is made, from this row's left and top with the
     * delegate's width and this row's adjusted height.
     */
    @Override
    public ViewBounds getViewBounds(ViewBounds viewBounds) {
        if(viewBounds == null) {
            return new ViewBounds(left, top, getWidth(), getHeight());
        }
        viewBounds.setBounds(left, top, getWidth(), getHeight());
        return viewBounds;
    }

    @Override
    public TableElement getViewModel() {
        return this.rowModel;
    }

    @Override
    public float getWidth() {
        return delegate.getWidth();
    }
    @Override
    public boolean isFrageBit() {
        return delegate.isFrageBit();
    }
    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean isInvalidate() {
        return false;
    }

    @Override
    protected void relayout() {
        delegate.relayout();
    }

    /**
     * The delegate itself is returned as the last open row.
     */
    public RowView findLastOpenRow() {
        return delegate;
    }

    @Override
    public boolean isFrag() {
        return false;
    }

    @Override
    public  ViewBounds modelToView(long marker, ViewBounds bounds, boolean leading, ViewBounds target)
    {
        return delegate.modelToView(marker, bounds, leading, target);
    }

    @Override
    public ViewBounds modelToView(long marker, boolean leading, ViewBounds bounds) {
        return delegate.modelToView(marker, leading, bounds);
    }

    @Override
    public byte getState() {
        return layoutMode;
    }

    @Override
    public boolean isSplit() {
        return false;
    }

    @Override
    public FlowTableStrategy getModelStrategy() {
        return delegate.getModelStrategy();
    }

    /**
     * The offset adds this row's position and its top inset to the caller's offset. The row
     * background is painted only when the table strategy requests it. Each proxy is then painted
     * at that offset in child order, and the canvas and color are restored at the end.
     */
    @Override
    public void paint(Canvas canvas, FontGraphics g, PaintContext paintContext, float x, float y, float mapScale) {
        if (tableLayout.isInvalid() || delegate == null) {
            return;
        }
        g.getCanvas().save();
        ae clip = g.getClipBounds();
        com.android.a.a.g color = g.getColor();
        float offX = x + getX();
        float offY = y + getY() + getTopInset();
        FTView tableView = getTableView2();
        if (tableView.getStrategy().isPaintRowBackground()) {
            paintRowBackground(canvas, g, offX, offY, tableView, mapScale, clip, false);
        }
        ViewBounds vb = NodeFactory.getInstance();
        LayoutView cellView = getChildView();
        float tx, ty, tw, th;
        while (cellView != null) {
            tx = (offX + cellView.getX()) * mapScale - 1;
            ty = (offY + cellView.getY()) * mapScale;
            tw = cellView.getWidth() * mapScale + 2;
            th = cellView.getHeight() * mapScale ;
            vb.setBounds(tx, ty, tw, th);
            cellView.paint(canvas, g, paintContext, offX, offY, mapScale);
            cellView = cellView.getNextView();
        }
        vb.recycle();
        g.getCanvas().restore();
        g.setColor(color);
    }

    @Override
    public void setBorder(Recyclable recyclable) {
        this.border = recyclable;
    }

    /**
     * Only the location is applied; width and height stay with the delegate.
     */
    @Override
    public void setBounds(float x, float y, float w, float h) {
        super.setLocation(x, y);
    }

    /**
     * Height writes go straight to the delegate that getHeight reads from.
     */
    @Override
    public void setHeight(float height) {
        delegate.setHeight(height);
    }
    @Override
    public void setHidden(boolean hidden) {
        super.setHidden(hidden);
    }
    /**
     * Invalidation is ignored, and isInvalidate always reports false.
     */
    @Override
    public void setInvalidate(boolean invalidate, boolean deep) {

    }

    @Override
    public void setInvalidate(boolean invalidate) {

    }

    @Override
    public void setLocation(float x, float y) {
        super.setLocation(x, y);
    }
    /**
     * Size changes are ignored here; width and height writes are handled separately by setWidth
     * and setHeight.
     */
    @Override
    public void setSize(float w, float h) {

    }

    /**
     * Width writes go straight to the delegate that getWidth reads from.
     */
    @Override
    public void setWidth(float width) {
        delegate.setWidth(width);
    }

    @Override
    public void setX(float x) {
        super.setX(x);
    }

    @Override
    public void setY(float y) {
        super.setY(y);
    }

    /**
     * Always -1: positions are never resolved through this row.
     */
    @Override
    public long viewToModel(float x, float y, boolean[] leadingArray, boolean bidiFlag) {
        return -1;
    }

}
