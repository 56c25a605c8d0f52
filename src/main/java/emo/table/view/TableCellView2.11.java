package emo.table.view;

import android.graphics.Canvas;
import com.android.a.a.ag;
import app.table.model.BorderStyle;
import app.table.model.ElementContainer;
import app.table.model.TableElement;
import app.table.view.node.CellView;
import app.table.view.node.FollowView;
import app.table.view.node.LayoutStrategy;
import emo.api.table.view.RowContainer;
import app.table.view.node.TableView;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.BoundsProvider;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.border.BorderBox;
import emo.commonkit.border.BorderLine;
import emo.commonkit.border.Recyclable;
import emo.commonkit.font.FontGraphics;
import emo.interfacekit.table.RowList;
import emo.simpletext.layout.BaseElement;

/**
 * Layout view of one table cell. Field type holds a cell kind (32–36); getType always reports 29,
 * while getType1 exposes the kind itself.
 */
public class TableCellView2 extends BaseElement implements CellView {
    protected ElementContainer viewModel;
    /**
     * Cell kind read throughout: 32, 33 and 34 make the cell hidden, 36 means merged, 32 also
     * changes offsets, painting and hit testing.
     */
    protected int type = 35;
    protected FollowView preFollow;
    protected FollowView firstFollow;
    protected RowList layoutTable;
    protected float baseWidth;
    protected float baseHeight;
    protected float contentHeight;

    protected float innerTop;
    protected float innerLeft;
    protected float bottomSpacing;

    protected FlowTableStrategy layoutStrategy;

    private int flags2;
    private byte alignmentType;
    private transient boolean dirty;

    byte borderFlags;
    float minSpan = 0;
    protected BorderLine[] borders;

    float leadingSpace;
    float bottomBorder;

    private float accumulatedHeight;
    /**
     * Starts at -1, outside the range of real heights.
     */
    private float fixedHeight = -1;
    byte borderState = 0;
    TableCellView2 nextCell;
    TableCellView2 mergedCell;
    CellState anchor;
    private float borderSpace;

    float lastHeight;

    /**
     * Stores the width into lastHeight; callers reading lastHeight get this width.
     */
    public void setPrefWidth(float width) {
        this.lastHeight = width;
    }

    protected void setBorderDirty(boolean value) {
        setFlag(2, value);
    }

    @Override
    public boolean isSelected() {
        // A cell with no preceding follow view reports itself as selected, so every continuation
        // part reports false.
        return preFollow == null;
    }

    @Override
    public float getAlignment(int axis) {
        return 1.0f;
    }

    @Override
    public Recyclable getBorder() {
        return border;
    }

    /**
     * Returns the width of one edge: 0 left, 1 top, 2 right, 3 bottom, anything else 0. With no
     * border every edge is 0.
     */
    @Override
    public float getBorderSize(byte edge) {
        if (this.border == null) {
            return 0.0f;
        }
        float size = 0.33f;
        BorderBox borderBox = (BorderBox)((Object)this.border);
        // Inverted strategies read all four widths from the border box; a zero left or top width
        // becomes the 0.33 hairline, while right and bottom are returned as stored.
        if (this.layoutStrategy.isInverted()) {
            switch (edge) {
                case 0: {
                    size = borderBox.getLeftWidth();
                    if (size == 0.0f) {
                        size = 0.33f;
                        break;
                    }
                    return size;
                }
                case 1: {
                    size = borderBox.getTopWidth();
                    if (size == 0.0f) {
                        size = 0.33f;
                        break;
                    }
                    return size;
                }
                case 2: {
                    size = borderBox.getRightWidth();
                    break;
                }
                case 3: {
                    size = borderBox.getBottomWidth();
                    break;
                }
                default: {
                    size = 0.0f;
                }
            }
            return size;
        }
        // Otherwise left and top come from leadingSpace and bottomBorder, again with 0 replaced by
        // 0.33.
        switch (edge) {
            case 0: {
                size = this.leadingSpace;
                if (size == 0.0f) {
                    size = 0.33f;
                    break;
                }
                return size;
            }
            case 1: {
                size = this.bottomBorder;
                if (size == 0.0f) {
                    size = 0.33f;
                    break;
                }
                return size;
            }
            case 2: {
                size = borderBox.getRightWidth();
                // A nonzero right width below 0.5 is raised to 0.5, for example 0.2 becomes 0.5;
                // exactly 0 stays 0.
                if (!(size == 0.0f || size >= 0.5f)) {
                    size = 0.5f;
                }
                return size;
            }
            case 3: {
                size = this.getAdjustedBorderSize();
                break;
            }
            default: {
                size = 0.0f;
            }
        }
        return size;
    }

    @Override
    public float getBottomInset() {
        if (this.isVertical()) {
            return 0.0f;
        }
        // The last segment takes the half border from its own row; a continued cell takes it from
        // the row of its last follow view, cast to RowView.
        Object row = this.isLastSegment() ? (Object)this.getParentFrag() : (Object)this.getLastFollow().getParent();
        return super.getBottomInset() + ((RowView)row).getHalfBottomBorder();
    }

    @Override
    public BoundsProvider getBounds() {
        return new ViewBounds(this.getX(), this.getY(), this.getWidth(), this.getHeight());
    }

    /**
     * Counts rows in layoutTable; when flag 22 is set, each row of type 4 also adds its own cache
     * size, so nested views are counted recursively.
     */
    @Override
    public int getCacheSize() {
        int count = 0;
        if (this.layoutTable != null) {
            count = this.layoutTable.size();
            if (this.isFlag22()) {
                int i = 0;
                int n2 = this.layoutTable.size();
                while (i < n2) {
                    LayoutView lv = this.layoutTable.getRow(i);
                    if (lv != null && lv.getType() == 4) {
                        FollowView nextView = (FollowView)lv;
                        count += nextView.getCacheSize();
                    }
                    ++i;
                }
            }
        }
        return count;
    }

    @Override
    public int getChildCount() {
        return this.getCellInset().size();
    }

    @Override
    public float getContentHeight() {
        return this.contentHeight;
    }

    @Override
    public long getElemEnd(Document2 document) {
        return this.viewModel == null ? -1 : this.viewModel.getEnd();
    }

    @Override
    public long getElemStart(Document2 document) {
        return this.viewModel == null ? -1 : this.viewModel.getStart();
    }

    @Override
    public Paragraph getElement() {
        return null;
    }

    /**
     * Type 32 cells end where their preceding follow ends, or at the element end if there is none.
     */
    @Override
    public long getEndOffset(Document2 document) {
        long offset;
        if (this.type == 32) {
            offset = this.preFollow == null ? this.getElemEnd(document) : this.preFollow.getEndOffset(document);
        } else if (this.firstFollow != null) {
            FollowView next = this.firstFollow;
            // skip follows of type 32, the first other one gives the offset
            while (next != null && next.getType1() == 32) {
                next = next.getNextFollow();
            }
            offset = next == null ? -1 : next.getOffset();
            if (offset == -1) {
                offset = this.getElemEnd(document);
            } else {
                offset += this.getElemStart(document);
            }
        } else {
            offset = this.getElemEnd(document);
        }
        return offset;
    }

    @Override
    public float getLayoutLocation(byte axis) {
        float loc;
        if (this.isVertical()) {
            loc = 0.0f;
        } else {
            loc = axis == 1 ? this.getY() - this.getTopInset() : this.getX() - this.getLeftInset();
        }
        return loc;
    }

    @Override
    public float getLayoutSpan(byte axis) {
        float span;
        if (this.isVertical()) {
            span = 0.0f;
        } else {
            span = axis == 1 ? this.getHeight() + this.getTopInset() + this.getBottomInset() : this.getWidth() + this.getLeftInset() + this.getRightInset();
        }
        return span;
    }

    @Override
    public FollowView getNextFollow() {
        return this.firstFollow;
    }

    @Override
    public LayoutView getNextFrag() {
        return this.firstFollow;
    }

    /**
     * Directions 0, 2 and 4 swap strategy with 1 and 3 when layoutKind is 2 or 3, so the same key
     * moves along the other axis in that layout. Any other direction returns -1.
     */
    @Override
    public long getNextVisualPosition(long start, boolean isForward, boolean[] isLeading, byte direction, float distance, float lineWidth, boolean checkBounds, boolean useExactBounds) {
        switch (direction) {
            case 0:
            case 2:
            case 4: {
                if (this.layoutKind == 2 || this.layoutKind == 3) {
                    return this.findNextVisualPosition(start, isForward, isLeading, direction, distance, lineWidth, checkBounds, useExactBounds);
                }
                return this.findVisualPosition(start, isForward, isLeading, direction, distance, lineWidth, checkBounds, useExactBounds);
            }
            case 1: 
            case 3: {
                if (this.layoutKind == 2 || this.layoutKind == 3) {
                    return this.findVisualPosition(start, isForward, isLeading, direction, distance, lineWidth, checkBounds, useExactBounds);
                }
                return this.findNextVisualPosition(start, isForward, isLeading, direction, distance, lineWidth, checkBounds, useExactBounds);
            }
        }
        return -1;
    }

    @Override
    public int getOffset() {
        return this.anchor != null ? this.anchor.index : 0;
    }

    @Override
    public LayoutView getParent() {
        return this.getParentFrag();
    }

    @Override
    public long getPosStepCoord(long position, boolean moveForward, boolean isRight, boolean[] positionBias, boolean constraint) {
        return super.getPosStepCoord(position, moveForward, isRight, positionBias, constraint);
    }

    @Override
    public long getPosStepOffset(long offset, boolean marker, boolean document, boolean[] lineBias, boolean relative) {
        return super.getPosStepOffset(offset, marker, document, lineBias, relative);
    }

    @Override
    public FollowView getPreFollow() {
        return this.preFollow;
    }

    /**
     * Start offset: type 32 starts at the preceding follow's end; a first part of type 34 starts
     * at the element end so it covers no text; other cells start at element start plus the anchor
     * index.
     */
    @Override
    public long getStartOffset(Document2 document) {
        long offset;
        if (this.type == 32) {
            offset = this.preFollow != null ? this.preFollow.getEndOffset(document) : this.getElemEnd(document);
        } else if (this.type == 34 && this.preFollow == null) {
            offset = this.getElemEnd(document);
        } else {
            offset = this.getElemStart(document) + this.getOffset();
        }
        return offset;
    }

    @Override
    public LayoutStrategy getStrategy() {
        return this.getTableContext();
    }

    @Override
    public TableView getTableView() {
        return this.getParentView();
    }

    @Override
    public float getTopInset() {
        return this.isVertical() ? 0.0f : super.getTopInset() + this.getParentFrag().getHalfTopBorder();
    }

    @Override
    public int getType() {
        return 29;
    }

    @Override
    public int getType1() {
        return this.type;
    }

    @Override
    public ViewBounds getViewBounds(ViewBounds bounds) {
        bounds.setBounds(this.getX(), this.getY(), this.getWidth(), this.getHeight());
        return bounds;
    }

    @Override
    public TableElement getViewModel() {
        return this.viewModel;
    }

    protected void setCachedHeight2(float height) {
        this.accumulatedHeight = height;
    }

    protected void setHeightDirty(boolean value) {
        this.setFlag(3, value);
    }

    @Override
    public boolean isMerged() {
        return this.type == 36;
    }

    /**
     * Only the first part owns the row list; continuation parts share the rows of the root cell.
     */
    @Override
    public RowList getCellInset() {
        return this.preFollow == null ? this.layoutTable : this.getPrevCell().getRows();
    }

    protected void setCollapsed(boolean value) {
        this.setFlag(12, value);
    }

    /**
     * True when a non-negative position lies inside the left border plus padding. Padding of 0.34
     * or less, which a lone 0.33 hairline gives, never counts as a border hit.
     */
    public boolean isInLeadingBorder(float position) {
        boolean inLeadingBorder = false;
        if (position < 0.0f) {
            return false;
        }
        if (this.layoutStrategy != null) {
            float borderThickness = this.getBorderSize((byte)0);
            float innerContentEdge = this.getCellStyle().getLeftIndent();
            float borderPadding;
            if (this.layoutStrategy.isInverted()) {
                // Inverted layout adds half the cell spacing, plus another half when bit 4 of
                // borderFlags is set.
                borderPadding = borderThickness + this.layoutStrategy.getCellSpacing() / 2.0f + innerContentEdge + ((this.borderFlags & 4) > 0 ? this.layoutStrategy.getCellSpacing() / 2.0f : 0.0f);
            } else {
                // Otherwise half the border overlaps the indent; for example border 2 and indent 5
                // gives 4 plus 1, or 4 plus 2 when bit 4 is set.
                float leadingOffset = borderThickness / 2.0f;
                borderPadding = Math.max(innerContentEdge - leadingOffset, 0.0f) + ((this.borderFlags & 4) > 0 ? borderThickness : leadingOffset);
            }
            if (borderPadding <= 0.34f) {
                return false;
            }
            if (position <= borderPadding) {
                inLeadingBorder = true;
            }
        }
        return inLeadingBorder;
    }

    @Override
    public void invalidateTree(boolean layoutPending) {
        this.invalid = layoutPending;
        FollowView parentFrag = this.getParentFrag();
        if (parentFrag != null) {
            parentFrag.invalidateTree(layoutPending);
        }
    }

    /**
     * When target is true, holding selects setInvalidate rather than the need-layout flag;
     * otherwise the cell is marked dirty and needing layout. Split cells apply this to every part
     * from the root follow on, and each parent row is invalidated as well.
     */
    @Override
    public void invalidateTree(boolean target, boolean holding) {
        boolean isValFrag = this.isFrag() || this.isContinued();
        if (target) {
            TableCellView2 tv;
            if (isValFrag) {
                tv = this.layoutStrategy == null ? this : (TableCellView2)this.layoutStrategy.getRootFollow((FollowView)((Object)this));
                for (TableCellView2 tmp = tv; tmp != null; tmp = (TableCellView2)tmp.getNextFollow()) {
                    if (holding) {
                        tmp.setInvalidate(true);
                    } else {
                        tmp.setIsNeedLay(true);
                    }
                    FollowView frag = tmp.getParentFrag();
                    if (frag == null) continue;
                    frag.invalidateTree(false, true);
                }
            } else {
                FollowView frag;
                if (holding) {
                    this.setInvalidate(true);
                } else {
                    this.setIsNeedLay(true);
                }
                if ((frag = this.getParentFrag()) == null) {
                    return;
                }
                frag.invalidateTree(false, true);
            }
        } else if (isValFrag) {
            TableCellView2 tv = this.layoutStrategy == null ? this : (TableCellView2)this.layoutStrategy.getRootFollow((FollowView)((Object)this));
            for (TableCellView2 tmp = tv; tmp != null; tmp = (TableCellView2)tmp.getNextFollow()) {
                tmp.setDirty(true);
                tmp.setIsNeedLay(true);
                FollowView frag = tmp.getParentFrag();
                if (frag == null) continue;
                frag.invalidateTree(false, true);
            }
        } else {
            FollowView frag;
            this.setDirty(true);
            this.setIsNeedLay(true);
            if ((frag = this.getParentFrag()) == null) {
                return;
            }
            frag.invalidateTree(false, true);
        }
    }

    @Override
    public void invalidateTree(boolean layoutPending, boolean forceValidate, boolean preserveState) {
        this.invalid = layoutPending;
        if (preserveState) {
            this.setIsNeedLay(true);
        }
        FollowView parentFrag = this.getParentFrag();
        if (parentFrag != null) {
            parentFrag.invalidateTree(layoutPending, forceValidate, preserveState);
        }
    }

    @Override
    public boolean isFrag() {
        return this.testFlag(14);
    }

    @Override
    public boolean isHidden() {
        // Flag 13 or cell kinds 32, 33 and 34 hide the cell.
        if (testFlag(13) || (this.type == 32 || this.type == 34) || this.type == 33) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isInPaintArea(float x, float y, float areaLeft, float areaTop) {
        return true;
    }

    @Override
    public boolean isInvalide0() {
        return this.invalid || this.isFlag10();
    }

    @Override
    public RowContainer getRowView() {
        return this.getParentFrag();
    }

    protected void setBorderSpace(float value) {
        this.borderSpace = value;
    }

    protected void setNeedsPaint(boolean value) {
        this.setFlag(7, value);
    }

    @Override
    public CellView getPrevCell() {
        return (TableCellView2)this.layoutStrategy.getRootFollow((FollowView)((Object)this));
    }

    protected void setNeedsLayout(boolean value) {
        this.setFlag(8, value);
    }

    @Override
    public BorderStyle getCellStyle() {
        ElementContainer container = this.viewModel;
        if (!container.isOwner()) {
            container = container.getOwner();
        }
        return container.getStyle();
    }

    protected void setWidthDirty(boolean value) {
        this.setFlag(9, value);
    }

    protected void setDirty(boolean value) {
        this.setFlag(0, value);
    }

    /**
     * Having no strategy, or a pending layout, counts as vertical; inset, span and spacing getters
     * then return 0.
     */
    @Override
    public boolean isVertical() {
        return this.layoutStrategy == null || this.layoutStrategy.isLayoutPending();
    }

    @Override
    public ViewBounds modelToView(long offset, boolean bias, ViewBounds target) {
        if (this.layoutStrategy == null) {
            return target;
        }
        Document2 doc = this.layoutStrategy.getCurrentDocument();
        if (doc != null) {
            // When bias is set past the start, or at the element end, the lookup uses offset-1 so
            // the row holding the preceding character is found.
            long lookup = bias && offset > this.getElemStart(null) || offset == this.getElemEnd(null) ? offset - 1 : offset;
            RowList layout = this.getCellInset();
            if (layout != null) {
                LayoutView view = layout.findRowAt(lookup, doc);
                if (view != null) {
                    // An offset outside the found row is clamped to the row start, or moved to the
                    // start of the next view; if there is no next view the untouched target is
                    // returned.
                    if (view.getType() != 4 || !view.containPosition(offset, bias)) {
                        long cellStart = view.getStartOffset(doc);
                        if (offset < cellStart) {
                            offset = cellStart;
                            bias = false;
                        } else {
                            long cellEnd = view.getEndOffset(doc);
                            if (offset > cellEnd || offset == cellEnd && !bias) {
                                view = view.getNextView();
                                if (view == null) {
                                    return target;
                                }
                                offset = view.getStartOffset(doc);
                                bias = false;
                            }
                        }
                    }
                    // Only rows parented by this cell are mapped; the result is shifted by this
                    // cell's view origin into the parent's coordinates.
                    if (view != null && view.getParent() == this) {
                        ViewBounds vb = view.modelToView(offset, bias, target);
                        if (vb == null) {
                            return target;
                        }
                        vb.x += this.viewX;
                        vb.y += this.viewY;
                        return vb;
                    }
                }
            }
        }
        return super.modelToView(offset, bias, target);
    }

    protected void setInsetFlag(boolean value) {
        this.setFlag(1, value);
    }

    @Override
    public boolean isFlagSetNine() {
        return this.testFlag(16);
    }

    @Override
    public byte getVerticalAlign() {
        return this.borderState;
    }

    protected void setPaintDirty(boolean value) {
        this.setFlag(6, value);
    }

    @Override
    public float getTopSpacing() {
        if (this.isVertical()) {
            return 0.0f;
        }
        float result = this.innerTop;
        if (!this.layoutStrategy.isInverted()) {
            float f2 = 0.0f;
            if ((this.borderFlags & 8) > 0) {
                f2 = this.getBorderSize((byte)1) / 2.0f;
            }
            result += f2;
        }
        return result;
    }

    protected void setLayoutDirty(boolean value) {
        this.setFlag(4, value);
    }

    /**
     * Painting is skipped while layout is pending or the view is detached. Kind 32 paints only
     * borders. Flag 11 defers painting.
     */
    @Override
    public synchronized void paint(Canvas canvas, FontGraphics fontGraphics, PaintContext paintContext, float x, float y, float zoom) {
        float originX;
        float clipLeft;
        if (this.layoutStrategy == null || this.layoutStrategy.isLayoutPending()) {
            return;
        }
        if (this.getRoot() == null) {
            return;
        }
        if (this.type == 32) {
            // Each save is paired with a restore, so the clip set for the content does not reach
            // the borders or sibling cells.
            fontGraphics.getCanvas().save();
            com.android.a.a.ae clipRect = fontGraphics.getClipBounds();
            originX = x + this.getX();
            clipLeft = y + this.getY();
            if (this.border != null) {
                this.paintCellBorders(fontGraphics, originX, clipLeft, this.getWidth(), this.getHeight(), zoom, clipRect);
            }
            fontGraphics.getCanvas().restore();
            return;
        }
        if (this.testFlag(11)) {
            return;
        }
        this.updateAlignment();
        fontGraphics.getCanvas().save();
        ag clipShape = fontGraphics.getClipBounds();
        // Kind 36 paints a header fill and skips the border pass at the end.
        boolean isInHeaderRow = this.type == 36;
        com.android.a.a.g color = fontGraphics.getColor();
        originX = x + this.getX();
        clipLeft = y + this.getY();
        com.android.a.a.ae rect = new com.android.a.a.ae(clipShape.getBounds());
        float rowShiftOffset = this.getRowShift(zoom);
        ViewBounds TableCellViewContentBounds = this.computeBounds(originX, clipLeft, this.viewWidth, rowShiftOffset, zoom);

        if (isInHeaderRow) {
            this.paintHeaderFill(zoom, originX, TableCellViewContentBounds);
        } else if (fontGraphics.isPaintShading()) {
            this.paintContent(canvas, fontGraphics, originX, clipLeft, this.getWidth(), rowShiftOffset, zoom);
        }
        if (fontGraphics.isPrintTable()) {
            // For print output the clip grows upward to y 0 so content above the cell is kept; the
            // offset is truncated to whole pixels first.
            float extraBottom = (int)TableCellViewContentBounds.y;
            TableCellViewContentBounds.y = 0.0f;
            TableCellViewContentBounds.height += extraBottom;
        } else if (!fontGraphics.isShowDashedFrame() && this.border != null && ((BorderBox)((Object)this.border)).getTopLine() == null) {
            TableCellViewContentBounds.y -= 1.0f;
            TableCellViewContentBounds.height += 1.0f;
        }
        fontGraphics.clipRect((int)TableCellViewContentBounds.x, (int)TableCellViewContentBounds.y, (int)TableCellViewContentBounds.width, (int)TableCellViewContentBounds.height);
        // The bounds object is recycled right after clipping and must not be used afterwards.
        TableCellViewContentBounds.recycle();
        if (!this.dirty) {
            this.paintChildren(canvas, fontGraphics, paintContext, zoom, originX, clipLeft, rect);
        }
        fontGraphics.getCanvas().restore();
        if (!isInHeaderRow) {
            fontGraphics.canvas_Save();
            this.paintCellBorders(fontGraphics, originX, clipLeft, this.getWidth(), this.getHeight(), zoom, clipShape);
            fontGraphics.canvas_Restore();
        }
        // Restores the caller's color that the fills and borders changed.
        fontGraphics.setColor(color);
    }

    /**
     * Despite its name, returns innerLeft plus half the left border when bit 4 is set in
     * non-inverted layout.
     */
    @Override
    public float getBottomSpacing() {
        if (this.isVertical()) {
            return 0.0f;
        }
        float result = this.innerLeft;
        if (!this.layoutStrategy.isInverted()) {
            float f2 = 0.0f;
            if ((this.borderFlags & 4) > 0) {
                f2 = this.getBorderSize((byte)0) / 2.0f;
            }
            result += f2;
        }
        return result;
    }

    void setSplitFlag(boolean value) {
        this.setFlag(18, value);
    }

    @Override
    public float getRightSpacing() {
        return this.baseHeight;
    }

    void setLockFlag(boolean value) {
        this.setFlag(20, value);
    }

    @Override
    public float getBottomInset2() {
        return this.bottomSpacing;
    }

    void setPaddedFlag(boolean value) {
        this.setFlag(19, value);
    }

    @Override
    public void setBorder(Recyclable border) {
        this.border = border;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.setFlag(13, hidden);
    }

    /**
     * When inLine is set and the model holds nested tables, nested follow views of type 4 are
     * invalidated before this cell.
     */
    @Override
    public void setInvalidate(boolean justified, boolean inLine) {
        if (inLine && this.viewModel != null && this.viewModel.hasNestedTables()) {
            LayoutView view = this.getChildView();
            while (view != null) {
                if (view.getType() == 4) {
                    ((FollowView) view).setInvalidate(true, true);
                }
                view = view.getNextView();
            }
        }
        this.setInvalidate(justified);
    }

    @Override
    public void setIsNeedLay(boolean marked) {
        this.setFlag(10, marked);
    }

    @Override
    public void setLagPaint(boolean paint) {
        this.setFlag(11, paint);
    }

    @Override
    public void setNextFollow(FollowView view) {
        this.firstFollow = view;
    }

    void setAutoWidthFlag(boolean value) {
        this.setFlag(24, value);
    }

    @Override
    public boolean isCollapsedRow() {
        return false;
    }

    public byte getAlignmentType() {
        return this.alignmentType;
    }

    protected void setHeightFlag(boolean value) {
        this.setFlag(25, value);
    }

    protected void setWidthFlag(boolean value) {
        this.setFlag(27, value);
    }

    /**
     * Kind 32 and 34 cells use their own mapping; others try a direct hit and fall back when that
     * returns a negative value.
     */
    @Override
    public long viewToModel(float x, float y, boolean[] needExpand, boolean bias) {
        if (this.type == 32) {
            return this.mapPointToModel(x, y, needExpand, bias);
        }
        if (this.type == 34) {
            return this.findAdjacentModelOffset(x, y, needExpand, bias);
        }
        long model = this.findOffsetAt(x, y, needExpand, bias);
        if (model >= 0) {
            return model;
        }
        return this.findModelOffset(x, y, needExpand, bias);
    }

    public int countChildCells() {
        int count = 0;
        LayoutView view = this.getChildView();
        while (view != null) {
            // Type 4 children are counted through FTView.
            count = view.getType() == 4 ? (count += ((FTView) view).getChildCount()) : (count += view.getChildCount());
            view = view.getNextView();
        }
        return count;
    }

    /**
     * The bottom width is raised to at least 0.5 when it is nonzero; 0 stays 0.
     */
    protected float getAdjustedBorderSize() {
        float size = 0.0f;
        if (this.border == null) {
            return size;
        }
        BorderBox borderBox = (BorderBox)((Object)this.border);
        size = borderBox.getBottomWidth();
        if (size < 1.0f && size != 0.0f && size < 0.5f) {
            size = 0.5f;
        }
        // the last row of the table uses at least 1.0 for a multi-line bottom border
        if (this.layoutStrategy != null && this.layoutStrategy.getLastRow() == this.getParentFrag()) {
            BorderLine bottomLine = borderBox.getBottomLine();
            if (bottomLine != null && bottomLine.getLineCount() > 1) {
                size = bottomLine.scaledLength(1.0f);
                if (size < 1.0f) {
                    size = 1.0f;
                }
            }
        }
        return size;
    }

    protected void updateCellWidth() {
        float itemWidth = this.getWidthSum();
        float paddingLeft = this.getLeftPadding();
        // Nothing changes when the summed width equals the left padding.
        if (itemWidth == paddingLeft) {
            return;
        }
        this.setAutoWidthFlag(true);
        this.setWidth2(itemWidth);
        itemWidth = 0.0f;
        if (this.type == 32) {
            CellView cellView = this.getOwnerCell();
            if (cellView != null) {
                itemWidth = cellView.getWidth();
            }
        } else {
            // Merged cells use a fixed width of 12; other non-32 cells take the border offset for
            // their style flags.
            itemWidth = this.isMerged() ? 12.0f : this.getBorderOffset(this.getStyleFlags());
        }
        this.setWidth(itemWidth);
    }

    /**
     * Running totals that reset clears back to zero.
     */
    private static class SpanState {
        float leadingSpan = 0;
        float height = 0;
        int count;

        void reset() {
            this.count = 0;
            this.leadingSpan = 0;
            this.height = 0;
        }
    }

    /**
     * Anchor into the parent row; index is returned by getOffset.
     */
    static class CellState {
        int index;
        LayoutView view;
        int count;

        void reset() {
            this.index = 0;
            this.view = null;
            this.count = 0;
        }
    }
}
