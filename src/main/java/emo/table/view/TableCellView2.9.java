package emo.table.view;

import app.table.model.BorderStyle;
import app.table.model.ElementContainer;
import app.table.view.node.CellView;
import app.table.view.node.FollowView;
import emo.api.table.view.RowContainer;
import app.table.view.node.TableView;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.InsetLayoutNode;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.commonkit.border.BorderLine;
import emo.commonkit.border.Recyclable;
import app.doors.AttributeTable;
import app.doors.CellRange;
import emo.interfacekit.table.RowList;
import emo.settings.TableSetting;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.BaseElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.layout.ParaView;
import java.util.Iterator;
import java.util.List;

/**
 * Layout view for one table cell fragment. A cell split over several rows or pages is a chain of
 * these fragments linked through the follow pointers, and type tells which part of the chain this
 * fragment is.
 */
public class TableCellView2 extends BaseElement implements CellView {

    protected ElementContainer viewModel;
    
    /**
     * 当前单元格的内容解析视图列表
     * */
    protected List<LayoutItem> childViews;
    
    protected FollowView firstFollow;
    
    /**
     * 单元格的前一个片断
     */
    protected FollowView preFollow;

    protected FlowTableStrategy layoutStrategy;

    protected float bottomSpacing, bottomInset;

    /**
     * Defaults to 35. attachFollow turns 33 and 34 into 32 or 35 and can set 34 again, so the
     * value changes as fragments are chained.
     */
    protected int type = 35;

    private int pageHeight;

    protected BorderLine[] borders;

    float leadingSpace, bottomBorder;

    float lastHeight;

    private float borderSpace;

    private float accumulatedHeight;

    private transient boolean dirty, dirty2;

    /**
     * Reused holder handed out by obtainState, so at most one CellState exists per cell and a
     * caller must finish with it before asking again.
     */
    CellState anchor;

    /**
     * Last value from getBorderState. updateState compares against it to decide whether every
     * fragment must be invalidated.
     */
    byte borderState = 0;

    TableSetting getSettings() {
        ElementContainer vm = viewModel;
        return vm.getTable().getSetting();
    }


    /**
     * Insets are only computed when the strategy is inverted; otherwise all four are zero. Bits 4
     * and 8 of state double the left and top inset from half a line width to a full one. With a
     * line width of 2, half is 1 and a set bit gives 2.
     */
    protected void layoutInsets(RowView rowView, byte state) {
        boolean inverted = layoutStrategy.isInverted();
        float left = 0.0f;
        float top, bottom, right;
        if (inverted) {
            float lw = layoutStrategy.getLineWidth();
            BorderStyle style = getCellStyle();
            int ctype = type;
            if (ctype == 32) {
                float half = lw / 2;
                left = (state & 4) > 0 ? half + half : half;
                top = (state & 8) > 0 ? half + half : half;
                if (isRowHidden()) {
                    CellView tc = getOwnerCell();
                    // On a hidden row the owner cell gets the bottom inset instead of this
                    // fragment, measured from the row width minus the right margin and the owner's
                    // border size 3, plus half a line.
                    tc.setBottomInset(half + (rowView.getRowWidth() - style.getRightMargin() - tc.getBorderSize((byte) 3)));
                }
                bottom = 0.0f;
                right = 0.0f;
            } else if (ctype == 36) {
                short dir = rowView.getDirection();
                right = lw / 2;
                // Type 36 puts the half line width on the right and takes the bottom from the row
                // height plus that half width, less the bottom margin.
                bottom = rowView.getRowHeight() + right - style.getBottomMargin();
                TableView tableView = layoutStrategy.getTableView();
                // Direction 1 takes top from half of table border 0. Any other direction takes
                // left from half of table border 1, and top stays 0.
                if (dir == 1) {
                    top = tableView.getBorderSize((byte) 0) / 2;
                } else {
                    left = tableView.getBorderSize((byte) 1) / 2;
                    top = 0.0f;
                }
            } else {
                float rowW = rowView.getRowWidth();
                right = lw / 2;
                left = (state & 4) > 0 ? right + right : right;
                top = (state & 8) > 0 ? right + right : right;
                bottom = rowView.getRowHeight() - style.getBottomMargin() - getBorderSize((byte) 2) + right; // 单元格距离下边界的距离
                // Only the last segment of a split cell reaches out to the row width on the right.
                // Earlier segments keep right at half the line width.
                if (isLastSegment()) { // 单元格不跨页或跨页的最后一个视图
                    right = rowW - style.getRightMargin() - getBorderSize((byte) 3) + right;
                }
            }
            setInsets(left, top, bottom, right);
        } else {
            setInsets(0, 0, 0, 0);
        }
    }

    protected void updateBorders(short flags) {
        leadingSpace = getNeighborBorderWidth((byte) 0, flags);
        bottomBorder = getNeighborBorderWidth((byte) 1, flags);
    }


    public void setFlag14(boolean prefDirty) {
        setFlag(14, prefDirty);
    }


    /**
     * With last set the count is the full row list size and no view is kept. Otherwise the count
     * is the cursor. When there is no current row it points one past the cursor at the peeked row.
     */
    void captureState(boolean last, CellState tag) {
        RowList rl = getCellInset();
        int cursor = 0;
        if (last) {
            tag.view = null;
            cursor = rl.size();
        } else {
            cursor = rl.getCursor();
            LayoutView row = rl.getCurrentRow();
            if (row == null) {
                row = rl.peekRow();
                cursor++;
            }
            tag.view = row;
        }
        tag.count = cursor;
    }

    /**
     * 释放一个对象数组。
     *
     * @param array
     * 需要释放的数组。
     */
    void releaseArray(Recyclable[] array) {
        if (array != null) {
            int len = array.length;
            for (int i = 0; i < len; i++) {

                if (array[i] != null) {
                    array[i].release();
                    array[i] = null;
                }
            }
        }
    }

    /**
     * Starts from the fragment owning row offset, clamping negative offsets to 0, and falls back
     * to the previous cell. It marks the width dirty on that cell and its break followers, then
     * marks paint invalid on every fragment after the owning table view.
     */
    protected void invalidateFrom(LayoutView[] frags, int offset) {
        if (frags != null && frags.length > 0) {
            if (offset < 0) {
                offset = 0;
            }
            LayoutView f = getCellInset().getRow(offset);
            TableCellView2 v = null;
            if (f != null) {
                v = (TableCellView2) f.getParent();
            }
            if (v == null) {
                v = (TableCellView2) getPrevCell();
            }
            TableCellView2 fv = v;
            while (fv != null) {
                // The loop advances through findBreakFollow, which searches from firstFollow and
                // not from fv. A later iteration therefore only ends when that search returns
                // null.
                fv.setWidthDirty(true);
                fv = (TableCellView2) fv.findBreakFollow();
            }
            if (v != null) {
                TableView tblView = layoutStrategy.findTableView((FollowView) v);
                if (tblView != null) {
                    f = tblView.getNextFollow();
                    while (f != null) {
                        ((FTView) f).setInvalidatePaint(true);
                        f = f.getNextFrag();
                    }
                }
            }
        }
    }

    /**
     * 判断在给定方向上是否没有相邻的视图。
     * @param direction
     * @param style
     * @return
     */
    public boolean canNavigate(byte direction, short style) {
        boolean flag = false;
        if (direction == 1) {
            LayoutView wrapFrag = getParentFrag();
            if (type == 32 || wrapFrag.getPreView() != null) {
                flag = true;
            }
        } else if (direction == 2) {
            LayoutView wrapFrag = getParentFrag();
            if (type == 32) {
                if (wrapFrag.getNextView() != null) {
                    flag = true;
                }
            } else {
                LayoutView row = getLastFollow().getParent();
                if (row.getNextView() != null) {
                    flag = true;
                }
            }
        } else if (direction == 4) {
            if (style == 1) {
                LayoutView row = getNextView();
                // A following view of type 36 is not counted as a neighbour.
                if (row != null && ((FollowView) row).getType1() != 36) {
                    flag = true;
                }
            } else {
                LayoutView row = getPreView();
                if (row != null) {
                    flag = true;
                }
            }
        } else if (direction == 8) {
            if (style == 1) {
                LayoutView row = getPreView();
                if (row != null) {
                    flag = true;
                }
            } else {
                LayoutView row = getNextView();
                if (row != null && ((FollowView) row).getType1() != 36) {
                    flag = true;
                }
            }
        } else {
            flag = true;
        }

        return !flag;
    }

    /**
     * 查看一个数是否在某个范围内。
     *
     * @param k 检测的数。
     * @param m 范围下界。
     * @param n 范围上界。
     * @return 布尔值。
     */
    protected boolean isWithin(float k, float m, float n) {
        // Flag 2 applies to the lower bound and flag 1 to the upper bound, so the two ends may
        // differ in whether equality counts.
        return CellMetrics.compare(m, k, 2) && CellMetrics.compare(k, n, 1);
    }

    /**
     * Returns whether the state changed. It changes when forced, when the border state differs
     * from the stored one, or whenever the new state is nonzero. Both branches clear flags 17 and
     * 23 and invalidate rows on every fragment from firstFollow. The cells themselves are only
     * invalidated when the state changed.
     */
    protected boolean updateState(AttributeTable attrs, boolean flag) {
        byte state = getBorderState(attrs);
        if (flag || state != borderState || state != 0) {
            stateChanged = true;
            setFlagBit(25, true);
        }
        borderState = state;
        FollowView fv;
        if (stateChanged) { // 如果视图状态有明显的更新操作
            fv = firstFollow;
            while (fv != null) { // 所有单元格都设置为需要更新
                ((TableCellView2) fv).setInvalidate(true);
                RowView lll = (RowView) ((TableCellView2) fv).getParentFrag();
                if (lll != null) {
                    lll.setInvalidate(true);
                }
                ((TableCellView2) fv).setFlag(17, false);
                ((TableCellView2) fv).setFlag(23, false);
                fv = fv.getNextFollow();
            }
        } else {
            fv = firstFollow;
            while (fv != null) {
                TableCellView2 ttv = ((TableCellView2) fv);
                RowView lll = (RowView) ((TableCellView2) fv).getParentFrag();
                if (lll != null) {
                    lll.setInvalidate(true);
                }
                ttv.setFlag(17, false);
                ttv.setFlag(23, false);
                fv = fv.getNextFollow();
            }
        }
        this.setFlag(17, false);
        this.setFlag(23, false);
        return stateChanged;
    }

    /**
     * Removes layout items that are null, no longer alive in doc, or start inside the half-open
     * range [start, end). The result is true when a null was removed or a removed item had a
     * nonzero relative difference.
     */
    public boolean removeOffsets(Document2 doc, long start,
            long end) {
        List<LayoutItem> items = childViews;
        long offset;
        boolean b = false;
        if (items != null) {
            Iterator<LayoutItem>itr = items.iterator();
            while (itr.hasNext()) {
                LayoutItem item = itr.next();
                if (item == null) {
                    itr.remove();
                    b = true;
                } else if (!item.isAlive(doc)) { // 该偏移是残留的错误偏移
                    // Dead items are always removed, but they only affect the result when their
                    // relative difference is nonzero.
                    b = b || item.getRelativeDiff() != 0;
                    itr.remove();
                } else {
                    offset = item.getStartOffset(doc);
                    b = b || offset >= start && offset < end && (item.getRelativeDiff() != 0);
                    if (offset >= start && offset < end) {
                        itr.remove();
                    }
                }
            }
        }
        return b;
    }


    /**
     * Type 37 clears any linked layout and zeroes the cached size. Types 35 and 36 lay out through
     * the linked path or the plain content path. Every other type does nothing and returns false.
     */
    protected boolean acceptWord(STWord word) {
        if (type == 37) {
            TableViewLayout layout = (TableViewLayout) layoutStrategy.getLayout();
            boolean linked = layoutStrategy.getCellLeftOffset((CellView) this) || isFlag10();
            if (linked) {
                layout.clearLinked(this);
            }
            setCachedWidth(0f);
            setCachedHeight(0f);
            return false;
        }
        if (type == 35 || type == 36) {
            TableViewLayout layout = (TableViewLayout) layoutStrategy.getLayout();
            boolean linked = layoutStrategy.getCellLeftOffset((CellView) this) || isFlag10();
            return linked ? layout.layoutLinked(this, word) : layoutContent(layoutStrategy.getCurrentDocument());
        }

        return false;
    }

    /**
     * @return whether the cell contains {@code KeepWithNext} attribute.
     */
    boolean isInSamePage(STAttrStyleManager settings) {
        // A row-spanned cell or an empty cell never counts as kept with the next paragraph. A
        // first child of type 4 is asked as a nested view, and any other first child through its
        // paragraph attributes.
        if (viewModel == null || settings == null) {
            return false;
        }
        if (viewModel.isRowSpanned()) {
            return false;
        }
        LayoutView frag = getChildView();
        if (frag == null) {
            return false;
        }
        if (frag.getType() == 4) {
            return ((FTView) frag).isContainsKeepSamePageWidthNextParaAttr(settings);
        } else {
            Paragraph p = frag.getElement();
            if (p == null) {
                return false;
            }
            return settings.isInSamePageWithNextPara(p.getAttributes());
        }
    }

    // 当前单元格的一些信息

    protected boolean isFlag2() {
        return testFlag(2);
    }

    protected boolean isFlag3() {
        return testFlag(3);
    }

    protected boolean isFlag12() {
        return testFlag(12);
    }

    protected boolean isFlag7() {
        return testFlag(7);
    }

    protected boolean isFlag8() {
        return testFlag(8);
    }

    protected boolean isFlag9() {
        return testFlag(9);
    }

    public boolean isFlag10() {
        return testFlag(10);
    }

    protected boolean isFlag0() {
        return testFlag(0);
    }

    protected boolean isFlag1() {
        return testFlag(1);
    }

    protected boolean isFlag6() {
        return testFlag(6);
    }

    protected boolean isFlag4() {
        return testFlag(4);
    }

    /**
     * 将边框属性应用到共享同一模型的所有片段。
     */
    public void reapplyBorders() {
        FollowView follow = firstFollow;
        // Stops at the first fragment belonging to a different model, so only the run of fragments
        // sharing this cell's model gets the border.
        while (follow != null && follow.getViewModel() == viewModel) {
            follow.setBorder(borderStyle);
            follow = follow.getNextFollow();
        }
    }

    protected boolean hasBorderSet() {
        return isLayoutEmpty() && (borderStyle != null);
    }

    boolean isFlag18() {
        return testFlag(18);
    }

    boolean isFlag20() {
        return testFlag(20);
    }

    boolean isFlag19() {
        return testFlag(19);
    }

    static class CellState {
        int index;
        LayoutView view;
        int count;

        void reset() {
            index = 0;
            view = null;
            count = 0;
        }
    }

    public boolean isFlag22() {
        return testFlag(22);
    }

    boolean isFlag24() {
        return testFlag(24);
    }

    CellState obtainState() {
        // Reuses anchor after reset instead of allocating a new one on each call.
        if (anchor == null) {
            anchor = new CellState();
        } else {
            anchor.reset();
        }
        return anchor;
    }

    /**
     * 表示本单元格已经进行过布局操作。
     */
    protected boolean isLayoutDone() {
        return getCellStyle().isLaidOut();
    }

    protected boolean isFlag25() {
        return testFlag(25);
    }

    protected boolean isFlag27() {
        return testFlag(27);
    }

    protected boolean isFlag28() {
        return testFlag(28);
    }

    @Override
    public long findVisualPosition(long offset, boolean global,
            boolean[] stepFirst, byte dir, float x, float y, boolean hasLayoutFrag,
            boolean isLockInTextView) {
        // A negative offset means there is no caret position yet. The search starts from the first
        // or last child, chosen by dir and textDirection. A result of -1 moves to the previous
        // view and any other negative result moves to the next one.
        if (offset < 0) {
            // 偏移无效时，从首个或最后一个子视图开始查找
            LayoutView frag = null;
            long pos = -1;
            if (hasLayoutFrag) {
                if ((dir == 3 || dir == 1)
                        && (textDirection == 2 || textDirection == 3)) {
                    if (dir == 3) {
                        frag = getLastChild();
                    } else {
                        frag = getChildView();
                    }
                }
                if ((dir == 0 || dir == 2)
                        && (textDirection == 0 || textDirection == 1)) {
                    if (dir == 0) {
                        frag = getLastChild();
                    } else {
                        frag = getChildView();
                    }
                }
                // The child's coordinates are taken relative to this cell by subtracting getX and
                // getY.
                while (frag != null) {
                    pos = frag.getNextVisualPosition(offset, global,
                            stepFirst, dir, x - getX(), y - getY(),
                            hasLayoutFrag, isLockInTextView);
                    if (pos >= 0) {
                        return pos;
                    } else {
                        if (pos == -1) {
                            frag = frag.getPreView();
                        } else {
                            frag = frag.getNextView();
                        }
                    }
                }
                return pos;
            }
            // Without a layout fragment, textDirection 0, 1 and 2 pick the same child for dir 3
            // and 1, while 2 and 3 pick it for dir 0 and 2. For other combinations frag stays null
            // and -1 is returned.
            if (dir == 3 || dir == 1) {
                if (textDirection == 0 || textDirection == 2) {
                    if (dir == 3) {
                        frag = getChildView();
                    } else {
                        frag = getLastChild();
                    }
                } else if (textDirection == 1) {
                    if (dir == 3) {
                        frag = getChildView();
                    } else {
                        frag = getLastChild();
                    }
                }
            }
            if (dir == 0 || dir == 2) {
                if (textDirection == 2) {
                    if (dir == 0) {
                        frag = getChildView();
                    } else {
                        frag = getLastChild();
                    }
                } else if (textDirection == 3) {
                    if (dir == 0) {
                        frag = getChildView();
                    } else {
                        frag = getLastChild();
                    }
                }
            }
            while (frag != null) {
                pos = frag.getNextVisualPosition(offset, global,
                        stepFirst, dir, x - getX(), y - getY(),
                        hasLayoutFrag, isLockInTextView);

                if (pos >= 0) {
                    return pos;
                } else {
                    if (pos == -1) {
                        frag = frag.getPreView();
                    } else {
                        frag = frag.getNextView();
                    }
                }
            }
            return pos;
        }
        // 检查当前偏移量属于哪个元素
        LayoutView frag = getChildView();
        while (frag != null) {
            if (frag.containPosition(offset, global)) {
                break;
            }
            frag = frag.getNextView();
        }
        long pos = -1;
        // When a child cannot move, pos becomes -1 to step to the previous view or -2 to step to
        // the next, chosen by dir and textDirection. That pos is then passed to the neighbour as
        // the offset, which sends it into the negative-offset search. If no neighbour exists the
        // -1 or -2 is returned.
        while (frag != null) {
            pos = frag.getNextVisualPosition(offset, global,
                    stepFirst, dir, x - offsetX, y - offsetY, hasLayoutFrag,
                    isLockInTextView);

            if (pos >= 0) {
                break;
            } else {
                if (hasLayoutFrag) {
                    if (dir == 3 || dir == 0) {
                        pos = -1;
                    } else {
                        pos = -2;
                    }
                } else {
                    if (dir == 3 || dir == 0) {
                        if (textDirection == 0 || textDirection == 2) {
                            pos = -1;
                        } else {
                            pos = -2;
                        }
                    } else {
                        if (textDirection == 0 || textDirection == 2) {
                            pos = -2;
                        } else {
                            pos = -1;
                        }
                    }
                }
                if (pos == -1) {
                    frag = frag.getPreView();
                } else {
                    frag = frag.getNextView();
                }
                if (frag == null) {
                    return pos;
                } else {
                    offset = pos;
                }
            }
        }
        return pos;
    }

    protected float getRowContentHeight() {
        CellView ownerCell = getOwnerCell();
        int cellType = ownerCell.getType1();
        // Only owner cells of type 35 or 33 report a content height. Any other type gives 0.
        if (cellType == 35 || cellType == 33) {
            return ownerCell.getContentHeight();
        }
        return 0;
    }

    protected boolean isTableType() {
        return type == 35
            || type == 33
            || type == 36
            || type == 34;
    }

    /**
     * Walks back through the previous follows. It stops at the first fragment, or where the parent
     * row has no previous row or the previous row is a break row.
     */
    public FollowView getFirstFollow() {
        FollowView follow = this;
        while (follow != null) {
            if (follow.getPreFollow() == null) {
                break;
            } else {
                LayoutView r = follow.getParent();
                LayoutView pr = r.getPreView();
                if (pr == null) {
                    break;
                } else if (((RowView) pr).isBreakRow()) {
                    break;
                }
            }
            follow = follow.getPreFollow();
        }
        return follow;
    }

    /**
     * Walks forward while the fragment has a parent, the parent row has a next row, and a next
     * follow exists. The fragment where any of these fails is returned.
     */
    public FollowView getLastFollow() {
        FollowView follow = this;
        while (follow != null) {
            if (follow.getParent() == null) {
                break;
            } else if (follow.getParent().getNextView() == null) {
                break;
            } else if (follow.getNextFollow() == null) {
                break;
            } else {
                follow = follow.getNextFollow();
            }
        }
        return follow;
    }

    /**
     * Same walk as getLastFollow, but returns the row reached. This is null when the last fragment
     * has no parent.
     */
    public RowContainer getFollowContainer() {
        if (firstFollow == null) {
            return getParentFrag();
        } else {
            FollowView follow = this;
            LayoutView row = null;
            while (follow != null) {
                row = ((FollowView)follow).getParent();
                if (row == null) {
                    break;
                } else if (row.getNextView() == null) {
                    break;
                } else if (follow.getNextFollow() == null) {
                    break;
                } else {
                    follow = follow.getNextFollow();
                }
            }
            return (RowView) row;
        }
    }

    public RowView getParentFrag() {
        return (RowView) super.getParent();
    }

    /**
     * Header fragments of type 32 look back through the previous follows for the first of another
     * type. They return null if every earlier fragment is type 32.
     */
    public CellView getOwnerCell() {
        if (type == 32) {
            FollowView follow = preFollow;
            while (follow != null) {
                int type = follow.getType1();
                if (type != 32) {
                    return (TableCellView2) follow;
                }
                follow = follow.getPreFollow();
            }
        } else {
            return this;
        }
        return null;
    }

    protected FollowView findBreakFollow() {
        FollowView follow = firstFollow;
        while (follow != null) {
            int type = follow.getType1();
            if (type == 34 || type == 33) {
                return follow;
            }
            follow = follow.getNextFollow();
        }
        return null;
    }

    protected FollowView findFirstNonHeader() {
        FollowView follow = preFollow;
        while (follow != null) {
            int type = follow.getType1();
            if (type != 32) {
                return follow;
            }
            follow = follow.getPreFollow();
        }
        return null;
    }

    /**
     * Whether this cell is in body row.
     */
    protected boolean isBodyRow() {
        return type != 32;
    }

    protected int getStartColumn6() {
        return viewModel.getRange().getStartColumn();
    }

    protected int getColumnSpan() {
        return viewModel.getRange().getEndColumn() - getStartColumn6() + 1;
    }

    /**
     * Sums the column widths across the cell's column range, inclusive. A cell with no model
     * reports a fixed width of 16.
     */
    public float getWidthSum() {
        ElementContainer vm = viewModel;
        if (vm == null) {
            return 16;
        }
        float width = 0;
        CellRange range = vm.getRange();
        int col = range.getStartColumn(), end = range.getEndColumn();
        while (col <= end) {
            width += layoutStrategy.getColumnWidth(col);
            col++;
        }
        return width;
    }

    public List<LayoutItem> getLayoutItems() {
        return childViews;
    }

    /**
     * 清空单元格的解析对象。
     */
    public void clearLayoutItems() {
        if (childViews != null) {
            childViews.clear();
        }
    }

    /**
     * 追加当前的解析视图到容器视图中。
     */
    public void pushLayoutItems() {
        // Hands the items to the nearest InsetLayoutNode ancestor. The search stops at a RootView
        // without adding anything.
        if (childViews == null || childViews.size() == 0) {
            return;
        }
        LayoutView frag = getParentFrag();
        while (frag != null) {
            if (frag instanceof RootView) {
                break;
            } else if (frag instanceof InsetLayoutNode) {
                break;
            }
            frag = frag.getParent();
        }

        if (frag != null) {
            if (frag instanceof InsetLayoutNode) {
                ((InsetLayoutNode)frag).addItems(childViews);
            }
        }
    }

    public boolean isLayoutEmpty() {
        return childViews == null || childViews.size() == 0;
    }

    /**
     * True when any item lies outside row 49 or has a layout type other than 6.
     */
    protected boolean hasNonTableItems() {
        if (isLayoutEmpty()) {
            return false;
        }
        int size = childViews.size();
        for (int i = 0; i < size; i++) {
            LayoutItem item = childViews.get(i);
            if (item.getRow() != 49) {
                return true;
            }
            if (item.getInfo().getLayoutType() != 6) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty list counts as true. Only items in row 49 with a table layout of a type other than
     * 6 make the result false.
     */
    protected boolean hasOnlyTableLayouts() {
        if (isLayoutEmpty()) {
            return true;
        }
        int size = childViews.size();
        for (int i = 0; i < size; i++) {
            LayoutItem item = childViews.get(i);
            if (item.getRow() != 49) {
                continue;
            }
            if (!item.getInfo().isTableLayout()) {
                continue;
            }
            if (item.getInfo().getLayoutType() == 6) {
                continue;
            }
            return false;
        }
        return true;
    }

    float getTextOffset() {
        LayoutView frag = getChildView();
        // Skips leading wrap paragraphs and measures from the first one that is not a wrap
        // paragraph. This assumes every child is a ParaView.
        while (frag != null) {
            if (((ParaView) frag).isWrap()) {
                frag = frag.getNextView();
            } else {
                break;
            }
        }
        if (frag != null) {
            // For textDirection 1 the offset is measured from the far edge of the child, against
            // the border plus the content width.
            if (textDirection == 1) {
                float width = getBorderTop2() + getContentWidth();
                return frag.getLayoutSpan((byte) 0) + frag.getLayoutLocation((byte) 0) - width;
            } else {
                float width = getBorderTop2();
                return frag.getLayoutLocation((byte) 0) - width;
            }
        }
        return 0f;
    }

    void releaseCells() {
        if (borders != null) {
            int len = borders.length;
            for (int k = 0; k < len; k++) {
                if (borders[k] != null) {
                    borders[k].reset();
                    borders[k] = null;
                }
            }
        }
    }

    public float getContentWidth2() {
        return lastHeight;
    }


    protected float getCachedSpan() {
        return accumulatedHeight;
    }

    private static class SpanState {
        int count;
        float leadingSpan;
        float height;

        SpanState() {
            leadingSpan = 0f;
            height = 0f;
        }

        void reset() {
            count = 0;
            leadingSpan = 0f;
            height = 0f;
        }
    }

    protected int getPageHeight() {
        return pageHeight;
    }

    protected void updatePageHeight() {
        // Truncated toward zero by the int cast.
        pageHeight = (int)(viewModel.getBottom() - viewModel.getTop());
    }

    protected float getBorderSpace() {
        return borderSpace;
    }

    /**
     * Always has bit 16 set. Bit 4 is added when there is no neighbour in direction 4 (16 | 4 =
     * 20), and bit 8 when there is none in direction 8.
     */
    protected byte getBorderFlags(short page) {
        byte state = 16;
        if (canNavigate((byte) 4, page)) {
            state = 20;
        }

        if (canNavigate((byte) 8, page)) {
            state |= 8;
        }
        return state;
    }

    protected float getHeightAbove(float zoom) {
        float h = 0;
        // Below 25% zoom, or when there is no follow container, the full height is returned
        // without subtracting the scaled row height.
        if (zoom < 0.25) {
            return getHeight();
        } else {
            RowView rInfo = (RowView) getFollowContainer();
            if (rInfo == null) {
                return getHeight();
            } else {
                h = rInfo.computeScaledHeight(zoom);
            }
        }
        return getHeight() - h;
    }

    protected float computeOffset(LayoutView frag, float pos,
            short offset) {
        // Offset 0 asks the next visible cell and any other offset asks the previous view. When no
        // neighbour exists, the offset is computed here and pos is added only at the outer edge of
        // the row.
        TableCellView2 cell2 = offset == 0 ? getNextVisibleCell()
                : (TableCellView2) getPreView();
        if (cell2 != null) {
            return cell2.getEdgeOffset(frag, pos, offset);
        } else {
            float x = getX() + frag.getX() + getWidthSum() - layoutStrategy.offsetStart;
            if (offset == 0 ? getPreView() == null : getNextVisibleCell() == null) {
                x += pos;
            }
            return x;
        }
    }

    protected float getBottomSpace(boolean zoom) {
        if (isVertical()) {
            return 0f;
        } else {
            return super.getBottomInset() + getParentFrag().getBorderHeightFor(zoom);
        }
    }

    @Override
    public ElementContainer getCellInfo() {
        return viewModel;
    }

    /**
     * First resets types 33 and 34 to 32 for a row-spanned cell or 35 otherwise. A row-spanned
     * cell then searches from pre for a cell starting in the same column to chain after. With head
     * set, that cell must also have the same merge id. If no match is found the type becomes 34,
     * and the match, or null, is bound and returned.
     */
    protected FollowView attachFollow(RowView row, LayoutView pre, boolean head) {
        TableCellView2 bottom = null;
        boolean region = viewModel.isRowSpanned();
        if (type == 33 || type == 34) {
            type = region ? 32 : 35;
        }

        if (region) {
            if (head) {
                int col0 = getStartColumn6();
                bottom = (TableCellView2) pre;
                while (bottom != null && bottom.getStartColumn6() != col0) {
                    bottom = (TableCellView2) bottom.getNextView();
                }
                if (bottom != null && bottom.getCellInfo().getMergeId() == getCellInfo().getMergeId()) {
                } else {
                    bottom = null;
                }

                if (bottom != null) {
                    bottom.setNextFollow(this);
                    // When the earlier fragment is invalid or has flag 6, the invalid state moves
                    // onto this fragment and its row, and the earlier fragment's paint dirty flag
                    // is cleared.
                    if (bottom.isInvalide0() || bottom.isFlag6()) {
                        setInvalidate(true);
                        getParentFrag().setInvalidate(true);
                        bottom.setPaintDirty(false);
                    }
                } else {
                    type = 34;
                }
            } else {
                int col0 = getStartColumn6();
                bottom = (TableCellView2) pre;
                while (bottom != null) {
                    if (bottom.getStartColumn6() == col0) {
                        break;
                    }
                    bottom = (TableCellView2) bottom.getNextView();
                }

                if (bottom != null) {
                    if (bottom.isInvalide0() || bottom.isFlag6()) {
                        setInvalidate(true);
                        getParentFrag().setInvalidate(true);
                        bottom.setPaintDirty(false);
                    }
                    bottom.setNextFollow(this);

                    type = 32;
                } else {
                    type = 34;
                }
            }
        }
        bindFollow(bottom);
        return bottom;
    }
}
