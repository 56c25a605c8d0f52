/*
 * Lays out the contents of table cells row by row and stores the resulting heights on each cell.
 * layoutLines does the actual layout: it temporarily overrides fields of the shared textAttrs,
 * picks the cell's layoutChain or a CellMetrics routine by cell type and text flow, and repeats
 * while floating fragments or anchored objects push content further. Most other layout methods
 * save layoutFlags, clear bit 19 and set or clear bit 18, call layoutLines into a box from
 * getCellBounds, restore the flags, then store the larger of the row-list height and computeHeight
 * on the cell. The try*Row methods skip layout by cloning a cached paragraph from pendingRow,
 * pendingChildRow or lastFollowRow, and layoutWordRow measures per-row widths. docModel, docAttrs
 * and textAttrs must be set through the setters before any layout call.
 */
package emo.table.view;

import app.table.view.node.FollowView;
import app.table.view.node.CellView;
import emo.style.BorderStyle;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.MeasureUtil;
import emo.interfacekit.table.RowList;
import emo.interfacekit.table.TableKit;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.wp.layout.CompositeView;
import emo.wp.layout.FloatLayout;
import emo.wp.layout.ParaView;
import emo.wp.layout.SectionView;
import emo.wp.layout.TextRunView3;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;

import java.util.Vector;

/**
 * createLayout and getPaintContext return null here, so cell layout is driven through the
 * protected methods that take a TableCellView2 rather than through the generic LayoutEngine entry
 * points.
 */
public class TableRowLayout implements LayoutEngine {

    /**
     * When true, layoutWordRow takes its quick measuring path for any paragraph that
     * ViewUtil.canFastLayout accepts, whatever the context's measuring flags say.
     */
    protected boolean fastLayout;

    /**
     * Compared with 14 and 16 in getBorderType and with 14 in layoutLines, where 14 forces
     * spanCount to 0; it is also handed to CellMetrics.layoutVertical.
     */
    protected int blockType;

    protected FTView frameView;

    /**
     * Document that every offset, leaf and attribute-style lookup resolves against; it must be set
     * through setDocModel before layout, and clearState nulls it.
     */
    protected Document2 docModel;

    /**
     * Flag set handed to the CellMetrics layout routines. Callers of layoutLines copy it to a
     * local, change bits 18 and 19 for the call and assign the copy back, so between calls it
     * holds whatever setLayoutFlags last gave.
     */
    protected int layoutFlags;

    /**
     * Layout context passed to every CellMetrics and ViewUtil call; its textModel, measureAll and
     * measureHidden fields decide how layoutWordRow measures paragraphs.
     */
    protected LayoutContext docAttrs;

    /**
     * Paragraph attributes shared with the caller; layoutLines overwrites textDirection,
     * flowOffset, floatOffset and spanCount while it runs, and layoutWordRow reads textDirection
     * when measuring bullets.
     */
    protected ParagraphAttributes textAttrs;

    /**
     * Private copy filled by addParaStyle and created on its first call.
     */
    protected CharAttributes paraAttrs;

    /**
     * Scratch attributes reused for every paragraph in layoutWordRow and tryMergeParaRow;
     * fillParaAttrForView refills it per paragraph, and layoutWordRow resets it and clears its
     * caches between rows so one row's values do not leak into the next.
     */
    protected CharAttributes paraStyle;

    /**
     * Added to the box's y when tryMergeParaRow places a reused paragraph; it starts at 0.
     */
    protected float topOffset;

    /**
     * Added to the box's y when tryReuseCellRow and tryReuseCellRowLeaf place a reused paragraph;
     * it starts at 0.
     */
    protected float lineSpacing;

    /**
     * Added to the cell's left edge to give the y of the paragraph placed by tryMergeRow; it
     * starts at 0.
     */
    protected float baseY;

    protected Vector rowList;

    /**
     * Supplies hide and compact mode, the relayout request, the gap passed to measureBlock and,
     * through its parent, whether layout is incremental; clearState nulls it.
     */
    protected FlowTableStrategy context;

    /**
     * Reused bounds object: each getCellBounds call receives it and the returned box replaces it,
     * so its contents are only meaningful right after the call that filled it, and nested calls
     * overwrite one another.
     */
    protected ViewBounds workBox;

    /**
     * Word control handed to shouldShowBullet when hideEmptyRow checks a single empty row.
     */
    protected STWord currentWord;

    protected LayoutView lastBounds;

    /**
     * Cell whose laid-out child paragraph tryMergeParaRow copies from; on success it becomes the
     * cell just filled, so a run of matching cells keeps reusing one layout, and most mismatches
     * null it.
     */
    protected TableCellView2 lastFollowRow;

    /**
     * Source cell for tryReuseCellRow and tryReuseCellRowLeaf, advanced to the filled cell on
     * success and nulled on most failures.
     */
    TableCellView2 pendingRow;

    /**
     * Source cell for tryMergeRow, advanced to the filled cell on success and nulled when the
     * cached paragraph has no cache object or the wrong shape.
     */
    TableCellView2 pendingChildRow;

    /**
     * When true, layoutLines leaves the caller's spanCount in place for a cell whose span is 0
     * instead of overwriting it with 0.
     */
    boolean hasPendingHide;

    /**
     * Row list of the cell being laid out, kept in a field by computeWrapOffset, layoutRowBox and
     * layoutRowSimple so its height can be read after layoutLines returns.
     */
    private RowList cellCursor;

    private boolean invalidateFlag;

    /**
     * Elements waiting for placement during layoutLines and the joinCell calls of layoutWordRow;
     * cleared at the start of each and reused across calls instead of reallocated.
     */
    private Vector pendingElems;

    /**
     * Fragments a layout pass produced that need another pass; layoutLines moves them into
     * pendingElems at the top of each loop iteration.
     */
    private Vector pendingFrags;

    /**
     * Backing value for setAutoLayout and isAutoLayout; no layout method here reads it.
     */
    private boolean hasContent;

    /**
     * Only the strategy is taken here; docModel, docAttrs and textAttrs remain null until their
     * setters run, and every layout method dereferences them.
     */
    public TableRowLayout(FlowTableStrategy context) {
        this.topOffset = 0.0F;
        this.lineSpacing = 0.0F;
        this.baseY = 0.0F;
        this.context = context;
    }

    /**
     * Lays out one cell and reports whether its content filled the height limit. The cell's height
     * is saved first and restored at the end. With a break follow the limit is the box height plus
     * the parent's remaining layable height, otherwise the large constant. The result is true only
     * when fixedHeight is off, the cell has non-table items and computeHeight reached the limit:
     * box 100 and layable 40 give a limit of 140, and a computed 140 returns true, telling
     * relayoutRowOnce to lay out again with a fixed height.
     */
    private boolean fitCellHeight(TableCellView2 cell, Document2 doc, int flags, boolean force, boolean fixedHeight, RowList rows) {
        cell.updateAnchorRange();
        float height = cell.getHeight();
        this.workBox = cell.getCellBounds(this.workBox, cell.getParentFrag());
        if (!fixedHeight) {
            // Raising the height means the cell's stored height does not clip this pass; with
            // fixedHeight the stored height is kept as the bound.
            cell.setHeight(1.0737418E9F);
        }

        float limit;
        if (cell.findBreakFollow() != null) {
            // A negative layable height is clamped to 0 so the limit never drops below the box
            // height.
            float canlayHeight = Math.max(cell.getParentView().getCanlayHeight(), 0.0F);
            limit = this.workBox.height + canlayHeight;
            cell.setHeight(canlayHeight + height);
        } else {
            limit = 1.0737418E9F;
        }

        this.layoutLines(cell, this.workBox.x, this.workBox.y, this.workBox.width, limit, false, false, false, force, true);
        // The height is read from the row list the caller passed, not from this cell's own;
        // relayoutRowOnce passes the first cell's list for every follow cell it fits.
        float rowHeight = rows.getHeight();
        cell.setCachedHeight2(rowHeight);
        // The cell's own computed height wins when it is taller, so rows totalling 30 with a
        // computed 42 store 42.
        float computed = cell.computeHeight(true, false);
        if (computed > rowHeight) {
            rowHeight = computed;
        }

        if (!cell.isLayoutEmpty()) {
            cell.flushTransforms(true);
        }

        // Every caller in this class passes a height to setPrefWidth, so the value stored under
        // that name is the cell's laid-out height.
        cell.setPrefWidth(rowHeight);
        cell.setHeight(height);
        return !fixedHeight && cell.hasNonTableItems() && computed >= limit;
    }

    /**
     * Returns 1 when the block type is neither 14 nor 16 and the cell's text flow is anything but
     * 0 or 4, otherwise 0. layoutWordRow stores the result as the alignment type and measures
     * paragraph by paragraph only for 0, using a full layoutLines pass for 1.
     */
    protected byte getBorderType(TableCellView2 cell) {
        if (this.blockType != 14 && this.blockType != 16) {
            byte flow = cell.getCellStyle().getTextFlow();
            if (flow != 0 && flow != 4) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Finds the offset where layout of this cell would resume, without laying anything out. It
     * returns -3 when there is no room and force is off, when there is no last child, or when the
     * next fragment is the cell's own first child; -1 for cell type 34; -2 when the cursor placed
     * after the last child's row is at the end or no row follows; otherwise the start offset of
     * the next fragment or next row.
     */
    protected long findNextBreakOffset(TableCellView2 cell, float available, boolean force) {
        long result = -3L;
        if (available <= 0.0F && !force) {
            return -3L;
        }
        if (cell.getType1() == 34) {
            return -1L;
        }
        ParaView last = (ParaView) cell.getLastChild();
        if (last == null) {
            return -3L;
        }
        LayoutView next = last.getNextFrag();
        RowList rows = cell.getCellInset();
        // The cursor goes to the row after the one holding the last child's element start, so
        // isAtEnd and peekRow below look at what follows the laid-out content.
        rows.setCursor(rows.indexAt(last.getElemStart(this.docModel), this.docModel) + 1);
        rows.setCurrentRow(next);
        if (rows.isAtEnd()) {
            return -2L;
        }
        if (next != null) {
            if (next != cell.getChildView()) {
                result = next.getStartOffset(this.docModel);
            }
        } else {
            LayoutView row = rows.peekRow();
            result = row != null ? row.getStartOffset(this.docModel) : -2L;
        }
        return result;
    }

    /**
     * Lays the cell out into bounds with bits 18 and 19 cleared for the call, records its height,
     * and returns where layout stopped: -3 for no room unless forced, or when layout stopped at
     * the row that was first before it began; -2 when the rows are used up; otherwise the start
     * offset of the next view. The order matters: an exhausted row list reports -2 even when a
     * next view was returned.
     */
    protected long computeWrapOffset(TableCellView2 cell, ViewBounds bounds, float available, float extra, boolean force, boolean markFull) {
        if (available <= 0.0F && !force) {
            return -3L;
        }
        this.cellCursor = cell.getCellInset();
        cell.updateAnchorRange();
        LayoutView firstRow = this.cellCursor.peekRow();
        int flags = this.layoutFlags;
        this.layoutFlags = TextLayoutUtil.setBit(flags, 18, false);
        this.layoutFlags = TextLayoutUtil.setBit(this.layoutFlags, 19, false);
        // The last argument is the inverse of markFull, so a cell marked full is laid out without
        // that request and its needsPaint flag is decided from the measured height below.
        LayoutView next = this.layoutLines(cell, bounds.x, bounds.y, bounds.width, available, false, false, false, force, !markFull);
        this.layoutFlags = flags;
        float height = this.cellCursor.getHeight();
        cell.setCachedHeight2(height);
        float computed = cell.computeHeight(true, false);
        if (computed > height) {
            height = computed;
        }

        if (!cell.isLayoutEmpty()) {
            cell.flushTransforms(false);
        }

        if (markFull) {
            // needsPaint is set when the cell has non-table items and the computed height comes
            // within 2 of the available space: with 100 available, a computed 98 sets it and 97.9
            // does not.
            cell.setNeedsPaint(cell.hasNonTableItems() && computed + 2.0F >= available);
        } else {
            cell.setNeedsPaint(false);
        }
        cell.setPrefWidth(height);
        cell.setRowHeight(height);
        if (this.cellCursor.isAtEnd()) {
            return -2L;
        }
        if (next != null) {
            // Stopping at the same row that was first before layout means no row fitted, which is
            // reported as -3 rather than as an offset.
            if (next == firstRow) {
                return -3L;
            }
        } else {
            next = this.cellCursor.peekRow();
            if (next == null) {
                return -2L;
            }
        }
        return next.getStartOffset(this.docModel);
    }

    /**
     * Same steps and return codes as computeWrapOffset with markFull true, except that the cell's
     * height is lifted to the large constant before the early check, so the height changes even
     * when -3 is returned at once, and the row list stays in a local instead of cellCursor.
     */
    protected long computeFitOffset(TableCellView2 cell, ViewBounds bounds, float available, boolean force) {
        cell.setHeight(1.0737418E9F);
        if (available <= 0.0F && !force) {
            return -3L;
        }
        RowList rows = cell.getCellInset();
        cell.updateAnchorRange();
        LayoutView firstRow = rows.peekRow();
        int flags = this.layoutFlags;
        this.layoutFlags = TextLayoutUtil.setBit(flags, 18, false);
        this.layoutFlags = TextLayoutUtil.setBit(this.layoutFlags, 19, false);
        LayoutView next = this.layoutLines(cell, bounds.x, bounds.y, bounds.width, available, false, false, false, force, false);
        this.layoutFlags = flags;
        float height = rows.getHeight();
        cell.setCachedHeight2(height);
        float computed = cell.computeHeight(true, false);
        if (computed > height) {
            height = computed;
        }

        if (!cell.isLayoutEmpty()) {
            cell.flushTransforms(false);
        }

        cell.setNeedsPaint(cell.hasNonTableItems() && computed + 2.0F >= available);
        cell.setPrefWidth(height);
        cell.setRowHeight(height);
        if (rows.isAtEnd()) {
            return -2L;
        }
        if (next != null) {
            if (next == firstRow) {
                return -3L;
            }
        } else {
            next = rows.peekRow();
            if (next == null) {
                return -2L;
            }
        }
        return next.getStartOffset(this.docModel);
    }

    /**
     * Variant that sets the cell height to available plus padding before anything else (available
     * 80 and padding 5 give 85), sets bit 18 instead of clearing it, passes true as the last
     * layoutLines argument, clears needsPaint after layout and leaves the row height unchanged;
     * the return codes match computeFitOffset.
     */
    protected long computeFitOffsetPadded(TableCellView2 cell, ViewBounds bounds, float available, boolean force, float padding) {
        cell.setHeight(available + padding);
        if (available <= 0.0F && !force) {
            return -3L;
        }
        RowList rows = cell.getCellInset();
        cell.updateAnchorRange();
        LayoutView firstRow = rows.peekRow();
        int flags = this.layoutFlags;
        this.layoutFlags = TextLayoutUtil.setBit(flags, 18, true);
        this.layoutFlags = TextLayoutUtil.setBit(this.layoutFlags, 19, false);
        LayoutView next = this.layoutLines(cell, bounds.x, bounds.y, bounds.width, available, false, false, false, force, true);
        this.layoutFlags = flags;
        float height = rows.getHeight();
        cell.setCachedHeight2(height);
        float computed = cell.computeHeight(true, false);
        if (computed > height) {
            height = computed;
        }

        if (!cell.isLayoutEmpty()) {
            cell.flushTransforms(false);
        }

        cell.setPrefWidth(height);
        cell.setNeedsPaint(false);
        if (rows.isAtEnd()) {
            return -2L;
        }
        if (next != null) {
            if (next == firstRow) {
                return -3L;
            }
        } else {
            next = rows.peekRow();
            if (next == null) {
                return -2L;
            }
        }
        return next.getStartOffset(this.docModel);
    }

    /**
     * Returns null: table cells are not built through this generic entry point.
     */
    public LayoutView createLayout(float x, float y, float width, float height, long start, long end, LayoutView view) {
        return null;
    }

    /**
     * Lays out the cell's rows into the given box and returns the view where layout stopped, or
     * null when the chosen text-flow path gives none. The shared textAttrs fields (textDirection,
     * flowOffset, floatOffset, spanCount) are overwritten for the duration and restored before
     * returning, so callers see them unchanged.
     */
    protected LayoutView layoutLines(TableCellView2 cell, float x, float y, float width, float height, boolean saveState,
            boolean resetAnchors, boolean keepFloats, boolean force, boolean fitHeight) {
        RowList rows = cell.getCellInset();
        // Pushing state here pairs with popState just before returning, so only calls that ask for
        // it get the row list's state saved and restored around this layout.
        if (saveState) {
            rows.pushState();
        }

        if (resetAnchors) {
            cell.updateAnchorRange();
        }

        // Both vectors are reused across calls; clearing them drops anything left by the previous
        // call or by layoutWordRow.
        if (this.pendingFrags == null) {
            this.pendingFrags = new Vector();
        } else {
            this.pendingFrags.clear();
        }

        if (this.pendingElems == null) {
            this.pendingElems = new Vector();
        } else {
            this.pendingElems.clear();
        }

        long offset = rows.getOffset();
        long outerFloatOffset = this.textAttrs.floatOffset;
        BorderStyle style = cell.getCellStyle();
        byte savedFlow = this.textAttrs.textDirection;
        if (style != null) {
            // The cell style's text flow is used only when the root is a table container;
            // otherwise flow 0 applies, which falls through to layoutVertical below unless the
            // cell is type 37.
            this.textAttrs.textDirection = TableKit.isTableContainer(cell.getRoot()) ? style.getTextFlow() : (byte) 0;
        }

        long savedFlowOffset = this.textAttrs.flowOffset;
        long savedFloatOffset = this.textAttrs.floatOffset;
        // Offsets start at 0 so the first pass lays out from the row list's own start; later
        // passes take them from the row list and the anchoring step.
        this.textAttrs.flowOffset = 0L;
        this.textAttrs.floatOffset = 0L;
        int savedSpan = this.textAttrs.spanCount;
        // Block type 14 forces spanCount to 0; otherwise the cell's span is copied in, except that
        // a span of 0 with hasPendingHide set leaves the caller's value in place.
        if (this.blockType == 14) {
            this.textAttrs.spanCount = 0;
        } else {
            int span = cell.getSpan();
            if (!this.hasPendingHide || span != 0) {
                this.textAttrs.spanCount = span;
            }
        }

        if (!keepFloats) {
            width += 0.01F;
        }

        // Items from an earlier layout of this cell are cleared first, so every pass builds on an
        // empty set.
        cell.clearLayoutItems();
        LayoutView result = null;
        boolean anchorsPlaced = false;
        long anchorOffset = 0L;

        // repeat while new fragments or anchored objects push content further
        while (true) {
            // Fragments left by the previous pass become the input elements of this pass.
            this.pendingElems.addAll(this.pendingFrags);
            this.pendingFrags.clear();
            // Type 37 cells lay themselves out through layoutChain with bits 2 and 3 cleared and
            // bit 8 mirroring keepFloats, leaving result null; other cells go to layoutHorizontal
            // for flows 1, 3 and 5, layoutRowCells for flow 2, and layoutVertical, which also
            // takes blockType and fitHeight, for the rest.
            if (cell.getType1() == 37) {
                int flags = TextLayoutUtil.setBit(this.layoutFlags, 2, false);
                flags = TextLayoutUtil.setBit(flags, 3, false);
                flags = TextLayoutUtil.setBit(flags, 8, keepFloats);
                cell.layoutChain(cell.getDocument(), this.docAttrs, this.textAttrs, null, this.pendingElems, this.pendingFrags, 0L, 0L, (short) 0, flags, height, false, false);
            } else if (this.textAttrs.textDirection == 1 || this.textAttrs.textDirection == 3 || this.textAttrs.textDirection == 5) {
                result = CellMetrics.layoutHorizontal(x, y, width, height, null, cell, this.docModel, this.pendingFrags, this.pendingElems, this.docAttrs, this.textAttrs, style, this.layoutFlags, keepFloats, force);
            } else if (this.textAttrs.textDirection == 2) {
                result = CellMetrics.layoutRowCells(x, y, width, height, null, (TableCellView) cell, this.docModel, this.pendingFrags, this.pendingElems, this.docAttrs, this.textAttrs, style, this.layoutFlags, keepFloats, force); // choice: text flow 2 laid out by layoutRowCells, the uncalled CellMetrics layout of the same form as layoutHorizontal/layoutVertical
            } else {
                result = CellMetrics.layoutVertical(x, y, width, height, null, cell, this.docModel, this.pendingFrags, this.pendingElems, this.docAttrs, this.textAttrs, style, this.layoutFlags, keepFloats, force, this.blockType, fitHeight);
            }

            boolean more;
            // New fragments always force another pass. Without them, leftover elements get one
            // anchoring attempt: they become transforms, collectPositions gives an offset, and
            // only a positive offset repeats layout with the cell's items as the new elements.
            // anchorsPlaced limits that attempt to once per call.
            if (this.pendingFrags.size() > 0) {
                more = true;
            } else if (this.pendingElems.size() > 0 && !anchorsPlaced) {
                cell.addTransforms(this.pendingElems);
                this.pendingElems.clear();
                Document2 doc = this.docModel;
                anchorOffset = cell.collectPositions(doc, 0L, rows.getPosition(doc), null);
                more = anchorOffset > 0L;
                if (more) {
                    this.pendingElems.clear();
                    cell.collectItems(this.pendingElems);
                    anchorsPlaced = true;
                }
            } else {
                more = false;
            }

            if (!more) {
                break;
            }

            // On the first repeat (offset still 0) or after anchoring, the resume offset comes
            // from the row just before the cursor, so cursor 3 reads row 2 and cursor 0 reads row
            // 0; after anchoring its element end is used, otherwise its view end. The row list's
            // offset is only set when still 0, so an offset recorded by the layout routine wins.
            if (offset == 0L || anchorsPlaced) {
                int index = rows.getCursor();
                if (index > 0) {
                    --index;
                }

                LayoutView row = rows.getRow(index);
                if (row != null) {
                    Document2 doc = this.docModel;
                    offset = anchorsPlaced ? row.getElemEnd(doc) : row.getEndOffset(doc);
                }

                if (anchorsPlaced) {
                    this.textAttrs.floatOffset = anchorOffset;
                }

                if (rows.getOffset() == 0L) {
                    rows.setOffset(offset);
                }
            }

            // Whatever offset the row list now holds becomes flowOffset for the next pass, and
            // floatOffset becomes the anchor offset, which stays 0 until anchoring succeeds.
            offset = rows.getOffset();
            this.textAttrs.flowOffset = offset;
            this.textAttrs.floatOffset = anchorOffset;
            // Type 35 cells reset the whole row list before repeating; other cells only refresh
            // their anchor range.
            if (cell.getType1() == 35) {
                rows.reset();
            } else {
                cell.updateAnchorRange();
            }
        }

        this.textAttrs.textDirection = savedFlow;
        this.textAttrs.flowOffset = savedFlowOffset;
        this.textAttrs.floatOffset = savedFloatOffset;
        this.textAttrs.spanCount = savedSpan;
        // Zeroing the row list's offset makes the next call start from the beginning of the rows
        // again.
        rows.setOffset(0L);
        this.textAttrs.floatOffset = outerFloatOffset;
        // Elements still pending after the loop are attached and placed as floating objects unless
        // keepFloats asked to leave them; bit 16 of layoutFlags is passed on to that placement.
        if (this.pendingElems.size() > 0 && !keepFloats) {
            cell.addTransforms(this.pendingElems);
            FloatLayout.layoutObjectsAll(cell.getDocument(), cell, null, 0L, 0L, this.pendingElems, TextLayoutUtil.isBitSet(this.layoutFlags, 16));
        }

        if (saveState) {
            rows.popState();
        }

        return result;
    }

    public void setLayoutFlags(int layoutFlags) {
        this.layoutFlags = layoutFlags;
    }

    public void setDocModel(Document2 docModel) {
        this.docModel = docModel;
    }

    public void setDocAttrs(LayoutContext docAttrs) {
        this.docAttrs = docAttrs;
    }

    public void setTextAttrs(ParagraphAttributes textAttrs) {
        this.textAttrs = textAttrs;
    }

    /**
     * paraAttrs is created on the first call and afterwards overwritten through copyFrom, so
     * repeated calls keep one instance.
     */
    public void addParaStyle(CharAttributes attrs) {
        if (this.paraAttrs == null) {
            this.paraAttrs = new CharAttributes();
        }

        this.paraAttrs.copyFrom(attrs);
    }

    protected void setFrameView(FTView frameView) {
        this.frameView = frameView;
    }

    /**
     * Relays out a cell and, when it has a follow or is not selected, every cell in its follow
     * chain. Nothing happens when doc is null, and any exception leaves the cells as they were.
     * Each table-type cell in the chain is fitted with bit 18 set and marked as laid out; changes
     * counts how often the enclosing section index differs from the last one seen, and once it
     * reaches 2 every cell reachable by findBreakFollow from the next cell is marked for layout
     * and the method returns.
     */
    protected void relayoutRowOnce(TableCellView2 cell, Document2 doc) {
        TableCellView2 current = cell;
        if (doc != null) {
            try {
                RowList rows = cell.getCellInset();
                // A selected cell without a follow is laid out alone further down with the large
                // constant as its height.
                if (cell.getNextFollow() != null || !cell.isSelected()) {
                    int lastIndex = -1;
                    int changes = 0;
                    while (current != null) {
                        if (current.isTableType()) {
                            int flags = this.layoutFlags;
                            this.layoutFlags = TextLayoutUtil.setBit(flags, 18, true);
                            this.layoutFlags = TextLayoutUtil.setBit(this.layoutFlags, 19, false);
                            // The first pass lets the height grow; true means the content reached
                            // the limit, so a second pass with fixedHeight lays the cell out again
                            // within its stored height.
                            boolean overflow = this.fitCellHeight(current, doc, this.layoutFlags, true, false, rows);
                            current.setLagPaint(false);
                            current.setNeedsLayout(false);
                            if (overflow) {
                                this.fitCellHeight(current, doc, this.layoutFlags, true, true, rows);
                            }

                            this.layoutFlags = flags;
                            SectionView section = (SectionView) CellMetrics.findTableAncestor((LayoutView) current);
                            if (section != null) {
                                int index = section.getIndex();
                                // Section indices 0, 0, 1 for three cells raise changes to 1 on
                                // the first and to 2 on the third, which triggers the marking
                                // below when the next cell is a table cell.
                                if (index != lastIndex) {
                                    ++changes;
                                    lastIndex = index;
                                }
                            }
                        }

                        current = (TableCellView2) current.getNextFollow();
                        if (current != null && current.isTableType()) {
                            // The next cell's state is captured before it is laid out in the
                            // following iteration.
                            current.captureState(false, current.obtainState());
                            if (changes == 2) {
                                // Marking stops at the first null break follow, and the return
                                // ends the outer walk as well.
                                FollowView follow = current.findBreakFollow();
                                while (true) {
                                    TableCellView2 followCell = (TableCellView2) follow;
                                    if (followCell == null) {
                                        return;
                                    }
                                    followCell.setNeedsLayout(true);
                                    follow = followCell.findBreakFollow();
                                }
                            }
                        }
                    }
                    return;
                }

                // Single-cell path: forced layout in the cell's parent fragment box with bit 18
                // set, then the larger of row-list and computed height is stored as preferred
                // width and row height.
                cell.updateAnchorRange();
                int flags = this.layoutFlags;
                this.layoutFlags = TextLayoutUtil.setBit(flags, 18, true);
                this.layoutFlags = TextLayoutUtil.setBit(this.layoutFlags, 19, false);
                this.workBox = cell.getCellBounds(this.workBox, cell.getParentFrag());
                this.layoutLines(cell, this.workBox.x, this.workBox.y, this.workBox.width, 1.0737418E9F, false, false, false, true, true);
                this.layoutFlags = flags;
                float height = rows.getHeight();
                cell.setCachedHeight2(height);
                float computed = cell.computeHeight(true, false);
                if (computed > height) {
                    height = computed;
                }

                if (!cell.isLayoutEmpty()) {
                    cell.flushTransforms(true);
                }

                cell.setPrefWidth(height);
                cell.setRowHeight(height);
                cell.setLagPaint(false);
                cell.setNeedsLayout(false);
            } catch (Exception e) {
                // ignored: the row keeps its previous layout
            }
        }
    }

    /**
     * Lays out a cell into its box within row, with 0.3 added to the box height, saving and
     * restoring the row list's state and refreshing anchors first. Non-chain cells (type other
     * than 37) with a row span other than 1 are skipped. A non-chain cell stores the larger of
     * getTextWidth(false) and the rows' height, so text width 50 and rows 40 store 50; a chain
     * cell stores 0 in all three fields.
     */
    protected void layoutRowBox(TableCellView2 cell, RowView row) {
        boolean notChain = cell.getType1() != 37;
        if (notChain && cell.getRowSpan() != 1) {
            return;
        }

        this.cellCursor = cell.getCellInset();
        this.workBox = cell.getCellBounds(this.workBox, row);
        float y = this.workBox.y;
        float height = this.workBox.height + 0.3F;
        int flags = this.layoutFlags;
        this.layoutFlags = TextLayoutUtil.setBit(flags, 19, false);
        this.layoutLines(cell, this.workBox.x, y, this.workBox.width, height, true, true, false, true, false);
        this.layoutFlags = flags;
        cell.setLagPaint(false);
        float rowsHeight = this.cellCursor.getHeight();
        float prefWidth = 0.0F;
        float cachedHeight;
        if (notChain) {
            prefWidth = Math.max(cell.getTextWidth(false), rowsHeight);
            cachedHeight = prefWidth;
        } else {
            cachedHeight = 0.0F;
        }

        if (!cell.isLayoutEmpty()) {
            cell.flushTransforms(false);
        }

        if (cell.isStructureDirty()) {
            cell.setStructureDirty(false);
        }

        cell.setCachedHeight2(cachedHeight);
        cell.setPrefWidth(prefWidth);
        cell.setRowHeight(prefWidth);
        cell.setInvalidate(false);
    }

    /**
     * For a continued cell, walks back through findFirstNonHeader until a cell that is not
     * continued is found, falling back to getPrevCell when the walk runs out, then lays out every
     * follow cell from there up to, but not including, the given cell in its parent fragment box
     * with bit 18 set. The given cell then goes through layoutRowSimple without flushing, unless
     * the walk ended at null; a cell that is not continued goes straight there.
     */
    protected void layoutRowGroup(TableCellView2 cell, RowView row, Document2 doc) {
        TableCellView2 current = cell;
        RowList rows = cell.getCellInset();
        boolean continued;
        if (cell.isContinued()) {
            while (current != null && current.isContinued()) {
                current = (TableCellView2) current.findFirstNonHeader();
            }

            if (current == null) {
                current = (TableCellView2) cell.getPrevCell();
            }

            continued = true;
        } else {
            continued = false;
        }

        if (continued) {
            while (current != cell && current != null) {
                if (current.isTableType()) {
                    current.updateAnchorRange();
                    int flags = this.layoutFlags;
                    this.layoutFlags = TextLayoutUtil.setBit(flags, 18, true);
                    this.layoutFlags = TextLayoutUtil.setBit(this.layoutFlags, 19, false);
                    this.workBox = current.getCellBounds(this.workBox, current.getParentFrag());
                    this.layoutLines(current, this.workBox.x, this.workBox.y, this.workBox.width, this.workBox.height, false, false, false, true, true);
                    this.layoutFlags = flags;
                    // The height is read from the given cell's row list, and that value is used
                    // for each earlier cell in the walk.
                    float height = rows.getHeight();
                    current.setCachedHeight2(height);
                    float computed = current.computeHeight(true, false);
                    if (computed > height) {
                        height = computed;
                    }

                    if (!current.isLayoutEmpty()) {
                        current.flushTransforms(true);
                    }

                    current.setPrefWidth(height);
                }

                current.setNeedsLayout(false);
                current.setLagPaint(false);
                current = (TableCellView2) current.getNextFollow();
                if (current != null && current.isTableType()) {
                    current.captureState(false, current.obtainState());
                }
            }
        }

        if (current != null) {
            this.layoutRowSimple(cell, row, false);
        }
    }

    /**
     * Lays the cell out in its box within row with the large constant as the height limit, saving
     * row-list state and refreshing anchors first, then stores the larger of the row-list height
     * and computeHeight as preferred width and row height: rows 60 and computed 48 store 60. flush
     * is forwarded to flushTransforms.
     */
    protected void layoutRowSimple(TableCellView2 cell, RowView row, boolean flush) {
        this.cellCursor = cell.getCellInset();
        this.workBox = cell.getCellBounds(this.workBox, row);
        int flags = this.layoutFlags;
        this.layoutFlags = TextLayoutUtil.setBit(flags, 19, false);
        this.layoutLines(cell, this.workBox.x, this.workBox.y, this.workBox.width, 1.0737418E9F, true, true, false, true, false);
        this.layoutFlags = flags;
        float height = this.cellCursor.getHeight();
        cell.setCachedHeight2(height);
        float computed = cell.computeHeight(true, false);
        if (computed > height) {
            height = computed;
        }

        if (!cell.isLayoutEmpty()) {
            cell.flushTransforms(flush);
        }

        if (cell.isStructureDirty()) {
            cell.setStructureDirty(false);
        }

        cell.setPrefWidth(height);
        cell.setRowHeight(height);
        cell.setLagPaint(false);
        cell.setNeedsLayout(false);
    }

    public void setRowList(Vector rowList) {
        this.rowList = rowList;
    }

    @Override
    public void setAutoLayout(boolean hasContent) {
        this.hasContent = hasContent;
    }

    /**
     * Measures a cell's paragraphs and stores two widths per row in the row list through
     * setRowHeight and setRowSpacing, then returns updateLayoutState. Merged cells get zero sizes,
     * after hiding their empty rows in hide mode, and return false at once. A valid, incremental
     * cell with no pending range, no relayout request and flag 25 clear only rejoins its type-4
     * rows and refreshes its hidden state; otherwise rows first to last are measured. On every
     * non-merged path the pending range is then reset to -1.
     */
    protected boolean layoutWordRow(TableCellView2 cell, STWord word) {
        RowList rows = cell.getCellInset();
        if (cell.isMerged()) {
            if (this.context.isHideMode()) {
                this.hideEmptyRow(cell);
            }

            rows.setRowHeight(0, 0.0F);
            rows.setRowSpacing(0, 0.0F);
            cell.setInvalidate(true);
            cell.setCachedWidth(0.0F);
            cell.setCachedHeight(0.0F);
            return false;
        }

        int count = rows.size();
        // getMode and getStyle serve here as the first and last row index of a pending range, with
        // -1 meaning none.
        int start = rows.getMode();
        int end = rows.getStyle();
        boolean layoutValid = cell.isLayoutValid();
        boolean invalidate = cell.isInvalidate();
        boolean incremental = this.context.parent.isIncremental();
        if (!incremental) {
            cell.setDirty(false);
        }

        if (layoutValid && !invalidate && incremental && start == -1 && end == -1 && !this.context.isRelayoutNeeded() && !cell.isFlagSet(25)) {
            cell.setHidden(false);
            boolean allHidden = true;
            // A type-4 row is rejoined through joinCell; any row that is not hidden clears
            // allHidden, so the cell is hidden only when every row is.
            for (int i = 0; i <= count - 1; i++) {
                ParaView para = (ParaView) rows.getRow(i);
                if (para.getType() == 4) {
                    CellMetrics.joinCell(para, cell, this.docModel, this.docAttrs, this.textAttrs, this.layoutFlags, this.pendingFrags, this.pendingElems, allHidden);
                    if (para.isHidden()) {
                        continue;
                    }
                } else if (para.isHidden()) {
                    continue;
                }
                allHidden = false;
            }
            cell.setHidden(allHidden);
        } else {
            // partial is true only for incremental layout of a cell that is neither invalidated
            // nor valid.
            boolean partial = incremental & (!invalidate && !layoutValid);
            int first;
            int last;
            boolean checkAll;
            if (partial) {
                // With no pending range, partial layout gives first -1 and last -2, so the
                // measuring loop runs zero times and checkAll forces the full hidden scan; with a
                // range, out-of-bounds ends are clamped, so count 5, start 7 and end 2 measure
                // rows 0 to 2.
                if (start < 0 && end < 0) {
                    last = -2;
                    first = -1;
                    checkAll = true;
                } else {
                    first = start < 0 || start >= count ? 0 : start;
                    last = end < 0 || end >= count ? count - 1 : end;
                    checkAll = false;
                }
            } else {
                last = count - 1;
                first = 0;
                checkAll = false;
            }

            cell.clearLayoutItems();
            byte mode = this.getBorderType(cell);
            cell.setAlignmentType(mode);
            boolean measure;
            boolean indented;
            // A single row in border type 0 whose paragraph has length 1 is sized directly,
            // without measuring.
            if (count == 1 && mode == 0) {
                LayoutView row = rows.getRow(0);
                if (row != null) {
                    Paragraph element = row.getElement();
                    long startOffset = element.getStartOffset(this.docModel);
                    if (element.getEndOffset(this.docModel) - 1L == startOffset) {
                        AttributeStyleManager manager = (AttributeStyleManager) this.docModel.getAttributeStyleManager();
                        boolean hidden = ViewUtil.isHiddenRange(this.docModel, manager, this.docAttrs, this.textAttrs, element);
                        row.setHidden(hidden);
                        cell.setHidden(hidden);
                        float width;
                        // A hidden paragraph gets width 0; without a bullet the width is the
                        // scaled indents, each multiplied by the section span when given in
                        // characters, the left indent being zeroed for a length-1 paragraph, so a
                        // right indent of 5 at scale 1 gives 5; with a bullet the filled indents
                        // plus the bullet measurement are used. Only the no-bullet case marks the
                        // cell as indented.
                        if (hidden) {
                            width = 0.0F;
                            indented = false;
                        } else if (!ViewUtil.shouldShowBullet(word, this.docModel, this.docAttrs, element)) {
                            float leftIndent = manager.getParaLeftIndent(element) * MeasureUtil.scale;
                            long paraStart = element.getStartOffset(this.docModel);
                            if (element.getEndOffset(this.docModel) - paraStart == 1L) {
                                leftIndent = 0.0F;
                            }
                            float leftWidth = manager.isParaLeftIndentByChar(element)
                                    ? leftIndent * TextLayoutUtil.measureSectionSpan(this.docModel, paraStart) : leftIndent;
                            float rightIndent = manager.getParaRightIndent(element) * MeasureUtil.scale;
                            width = leftWidth + (manager.isParaRightIndentByChar(element)
                                    ? rightIndent * TextLayoutUtil.measureSectionSpan(this.docModel, paraStart) : rightIndent);
                            indented = true;
                        } else {
                            if (this.paraStyle == null) {
                                this.paraStyle = new CharAttributes();
                            }
                            manager.fillParaAttrForView(this.docAttrs.textModel, element, this.paraStyle);
                            width = this.paraStyle.leftIndent + this.paraStyle.rightIndent + CellMetrics.measureBulletHeight(this.docModel, element, (short) 0, this.textAttrs.textDirection, this.paraStyle, this.docAttrs, word, this.textAttrs, row);
                            indented = false;
                        }
                        rows.setRowSpacing(0, width);
                        rows.setRowHeight(0, width);
                        measure = false;
                    } else {
                        measure = true;
                        indented = false;
                    }
                } else {
                    measure = true;
                    indented = false;
                }
            } else {
                measure = true;
                indented = false;
            }

            // The measuring path reuses both pending vectors, clearing them first, so joinCell and
            // layoutLines below collect into empty lists.
            if (measure) {
                if (this.pendingFrags == null) {
                    this.pendingFrags = new Vector();
                } else {
                    this.pendingFrags.clear();
                }

                if (this.pendingElems == null) {
                    this.pendingElems = new Vector();
                } else {
                    this.pendingElems.clear();
                }

                int savedFlags = this.layoutFlags;
                this.layoutFlags = TextLayoutUtil.setBit(savedFlags, 19, false);
                AttributeStyleManager manager = (AttributeStyleManager) this.docModel.getAttributeStyleManager();
                long elemEnd = cell.getElemEnd(this.docModel);
                cell.setHidden(false);
                // Border type 0 measures paragraph by paragraph; other types lay the whole cell
                // out once in an unbounded box with floats kept and take each row's layout span
                // instead.
                if (mode == 0) {
                    if (this.paraStyle == null) {
                        this.paraStyle = new CharAttributes();
                    }

                    boolean allHidden = true;
                    for (int i = first; i <= last; i++) {
                        ParaView para = (ParaView) rows.getRow(i);
                        // Special row types are joined as laid out views rather than measured, and
                        // count as visible unless hidden afterwards.
                        if (CellMetrics.isSpecialType(para.getType())) {
                            CellMetrics.joinCell(para, cell, this.docModel, this.docAttrs, this.textAttrs, this.layoutFlags, this.pendingFrags, this.pendingElems, allHidden);
                            if (!para.isHidden()) {
                                allHidden = false;
                            }
                        } else {
                            Paragraph element = para.getElement();
                            long startOffset = element.getStartOffset(this.docModel);
                            long endOffset = element.getEndOffset(this.docModel);
                            manager.fillParaAttrForView(this.docAttrs.textModel, element, this.paraStyle);
                            float contentWidth;
                            float minWidth;
                            // Quick path: fastLayout with a paragraph canFastLayout accepts, or a
                            // context that measures neither everything nor hidden text with a
                            // paragraph needing no line, border or tab layout. The paragraph is
                            // joined as laid out and its content width and measured view height
                            // are read back; && binds tighter than || in this condition.
                            if (this.fastLayout && ViewUtil.canFastLayout(this.docModel, element)
                                    || !this.docAttrs.measureAll && !this.docAttrs.measureHidden && !this.paraStyle.needsLineLayout
                                    && !this.paraStyle.needsBorderLayout && !this.paraStyle.needsTabLayout) {
                                TableCellView2 marked;
                                // Invalidation starts from the previous row's parent cell when
                                // that parent's previous cell is this cell, otherwise from this
                                // cell, and every cell from there along findBreakFollow is marked
                                // for layout before the join.
                                if (partial && first >= 0 && last <= count - 1) {
                                    LayoutView previous = rows.getRow(i - 1);
                                    if (previous != null) {
                                        marked = (TableCellView2) previous.getParent();
                                        if (marked != null) {
                                            CellView prevCell = marked.getPrevCell();
                                            if (prevCell != cell) {
                                                marked = cell;
                                            }
                                        } else {
                                            marked = cell;
                                        }
                                    } else {
                                        marked = cell;
                                    }
                                } else {
                                    marked = cell;
                                }

                                for (; marked != null; marked = (TableCellView2) marked.findBreakFollow()) {
                                    marked.setNeedsLayout(true);
                                }

                                CellMetrics.joinCell(para, cell, this.docModel, this.docAttrs, this.textAttrs, this.layoutFlags, this.pendingFrags, this.pendingElems, allHidden);
                                if (!para.isHidden()) {
                                    allHidden = false;
                                }
                                contentWidth = para.getContentWidth();
                                minWidth = ViewUtil.measureViewHeight(this.docModel, para, this.docAttrs, this.paraStyle);
                            } else {
                                try {
                                    // When isAttrLayoutDone returns true and this paragraph ends
                                    // where the cell's element ends while the cell has no child
                                    // view, the whole cell is hidden and the paragraph stays
                                    // visible; otherwise only the paragraph is hidden, with offset
                                    // 0. Hidden paragraphs measure 0.
                                    if (ViewUtil.isAttrLayoutDone(this.docModel, manager, this.docAttrs, this.paraStyle, startOffset, endOffset, elemEnd)) {
                                        if (elemEnd == para.getEndOffset(this.docModel) && cell.getChildView() == null) {
                                            cell.setHidden(true);
                                            para.setHidden(false);
                                        } else {
                                            para.setHidden(true);
                                            para.setOffset(0);
                                        }
                                    } else {
                                        para.setHidden(false);
                                    }

                                    if (para.isHidden()) {
                                        minWidth = 0.0F;
                                        contentWidth = 0.0F;
                                    } else {
                                        float labelWidth;
                                        if (ViewUtil.shouldShowBullet(word, this.docModel, this.docAttrs, para.getElement())) {
                                            labelWidth = CellMetrics.measureBulletHeight(this.docModel, element, (short) 0, this.textAttrs.textDirection, this.paraStyle, this.docAttrs, word, this.textAttrs, para);
                                        } else {
                                            labelWidth = 0.0F;
                                        }
                                        // Compact measuring applies only when the strategy is in
                                        // both hide mode and compact mode.
                                        boolean compact = this.context.isHideMode() && this.context.isCompactMode();
                                        float[] widths = ViewUtil.measureBlock(this.docModel, element, this.docAttrs, this.textAttrs, this.paraStyle, this.docAttrs.textModel, startOffset, endOffset, elemEnd, labelWidth, this.context.gap, cell, compact);
                                        // measureBlock's first value is stored with setRowHeight
                                        // and its second with setRowSpacing for this row.
                                        contentWidth = widths[0];
                                        minWidth = widths[1];
                                        allHidden = false;
                                    }
                                } finally {
                                    // The caches are cleared in finally, so even a failed
                                    // measurement does not leave one paragraph's data in the
                                    // shared scratch attributes.
                                    if (this.paraStyle.metricsTable != null) {
                                        this.paraStyle.metricsTable.clear();
                                    }

                                    if (this.paraStyle.runCache != null) { // choice: the second cache released after measureWidths is the run cache, as in TableCellView2
                                        this.paraStyle.runCache.clear();
                                    }
                                }
                            }

                            rows.setRowHeight(i, contentWidth);
                            rows.setRowSpacing(i, minWidth);
                            this.paraStyle.reset(); // choice: reset (not clearAll) between rows
                        }
                    }

                    // When every measured row was hidden but only part of the rows was measured,
                    // or no range was given, all rows are scanned so one visible row anywhere
                    // keeps the cell shown.
                    if (allHidden && (first > 0 || last < count - 1 || checkAll)) {
                        for (int i = 0; i <= count - 1; i++) {
                            if (!rows.getRow(i).isHidden()) {
                                allHidden = false;
                                break;
                            }
                        }
                    }

                    cell.setHidden(allHidden);
                } else {
                    // The whole cell is laid out in an unbounded box with floats kept, and each
                    // non-type-4 row gets its layout span, or 0 when hidden, as both of its
                    // values.
                    this.layoutLines(cell, 0.0F, 0.0F, 1.0737418E9F, 1.0737418E9F, true, true, true, true, false);
                    for (int i = 0; i < count; i++) {
                        LayoutView row = rows.getRow(i);
                        if (row.getType() != 4) {
                            ParaView para = (ParaView) row;
                            float span;
                            if (para.isHidden()) {
                                span = 0.0F;
                            } else {
                                span = para.getLayoutSpan((byte) 0);
                            }

                            rows.setRowHeight(i, span);
                            rows.setRowSpacing(i, span);
                        }
                    }

                    rows.setWidth(rows.getHeight());
                }

                this.layoutFlags = savedFlags;
                // Fragments and elements gathered by joinCell or layoutLines are attached to the
                // cell as transforms.
                if (this.pendingFrags != null && this.pendingFrags.size() > 0) {
                    cell.addTransforms(this.pendingFrags);
                }

                if (this.pendingElems != null && this.pendingElems.size() > 0) {
                    cell.addTransforms(this.pendingElems);
                }
            }

            // Flag 15 is set only by the single-row path that computes indents without a bullet;
            // every other measuring path clears it.
            cell.setFlagBit(15, indented);
        }

        // Resetting the range to -1 makes the next call see no pending rows unless someone sets a
        // new range.
        rows.setStyle(-1);
        rows.setMode(-1);
        return cell.updateLayoutState(this.docModel); // choice: layoutCells joined to updateLayoutState(Document2)
    }

    public void setInvalidateFlag(boolean invalidateFlag) {
        this.invalidateFlag = invalidateFlag;
    }

    @Override
    public boolean isAutoLayout() {
        return this.hasContent;
    }

    /**
     * Acts only on a selected cell: marks it hidden, then hides rows from the top whose range is
     * hidden, stopping at the first visible one. visible counts down for each row passed, null
     * rows included, so 3 rows with the second visible give 2 and the cell is shown again. Flag 15
     * marks a non-chain cell with one row of length 1 and no bullet. An unselected cell returns
     * false untouched; a null row list leaves the cell hidden and returns false.
     */
    protected boolean hideEmptyRow(TableCellView2 cell) {
        if (cell.isSelected()) {
            AttributeStyleManager manager = (AttributeStyleManager) this.docModel.getAttributeStyleManager();
            RowList rows = cell.getCellInset();
            cell.setHidden(true);
            if (rows != null) {
                int count = rows.size();
                int visible = count;
                int i = 0;
                while (i < count) {
                    LayoutView row = rows.getRow(i);
                    if (row != null) {
                        Paragraph element = row.getElement();
                        if (!ViewUtil.isHiddenRange(this.docModel, manager, this.docAttrs, this.textAttrs, element)) {
                            break;
                        }
                        row.setHidden(true);
                    }
                    i++;
                    visible--;
                }

                LayoutView firstRow;
                boolean singleEmpty;
                if (cell.getType1() != 37 && count == 1
                        && (firstRow = rows.getRow(0)).getElemEnd(this.docModel) - firstRow.getElemStart(this.docModel) == 1L
                        && !ViewUtil.shouldShowBullet(this.currentWord, this.docModel, this.docAttrs, firstRow.getElement())) {
                    singleEmpty = true;
                } else {
                    singleEmpty = false;
                }

                cell.setFlagBit(15, singleEmpty);
                cell.setHidden(visible == 0);
                return visible == 0;
            }
        }

        return false;
    }

    /**
     * For a continued cell, lays out it and each follow cell after it in its parent fragment box
     * with bits 18 and 19 cleared, taking heights from the starting cell's row list, and marks
     * each as laid out and painted, capturing the next cell's state before its turn. A cell that
     * is not continued is left alone, and the return value tells which case happened.
     */
    protected boolean layoutFollowRows(TableCellView2 cell, RowView row) {
        boolean continued = cell.isContinued();
        if (continued) {
            RowList rows = cell.getCellInset();
            TableCellView2 current = cell;
            while (current != null) {
                if (current.isTableType()) {
                    current.updateAnchorRange();
                    int flags = this.layoutFlags;
                    this.layoutFlags = TextLayoutUtil.setBit(flags, 18, false);
                    this.layoutFlags = TextLayoutUtil.setBit(this.layoutFlags, 19, false);
                    this.workBox = current.getCellBounds(this.workBox, current.getParentFrag());
                    this.layoutLines(current, this.workBox.x, this.workBox.y, this.workBox.width, this.workBox.height, false, false, false, true, true);
                    this.layoutFlags = flags;
                    float height = rows.getHeight();
                    current.setCachedHeight2(height);
                    float computed = current.computeHeight(true, false);
                    if (computed > height) {
                        height = computed;
                    }

                    if (!current.isLayoutEmpty()) {
                        current.flushTransforms(true);
                    }

                    current.setPrefWidth(height);
                }

                current.setNeedsLayout(false);
                current.setLagPaint(false);
                current = (TableCellView2) current.getNextFollow();
                if (current != null && current.isTableType()) {
                    current.captureState(false, current.obtainState());
                }
            }
        }

        return continued;
    }

    /**
     * Drops the document, context, word and reuse references; docModel, docAttrs and textAttrs
     * must be set again before further layout, and the vectors, cursor and work box are left for
     * dispose.
     */
    public void clearState() {
        this.docAttrs = null;
        this.textAttrs = null;
        this.docModel = null;
        this.paraAttrs = null;
        this.context = null;
        this.currentWord = null;
        this.lastBounds = null;
        this.lastFollowRow = null;
        this.pendingRow = null;
        this.pendingChildRow = null;
    }

    /**
     * Reuses pendingChildRow's laid-out paragraph for a row-spanning cell. It proceeds only when
     * the row span is not 1, the box x truncated to int matches the source's getBorderTop2 and the
     * widths are equal, the cell holds one row of length 1, the cached paragraph has a cache
     * object and a type-0 grandchild, and the attribute IDs match. On success the paragraph
     * becomes the cell's only child, the cached span fills the cell's heights, and the cell
     * becomes the next pendingChildRow.
     */
    protected boolean tryMergeRow(TableCellView2 cell, RowView row) {
        if (cell.getRowSpan() == 1) {
            return false;
        }
        RowList rows = cell.getCellInset();
        ParaView cached = (ParaView) this.pendingChildRow.getChildView();
        this.workBox = cell.getCellBounds(this.workBox, row);
        if (cached == null) {
            return false;
        }
        float left = this.pendingChildRow.getBorderTop2();
        float contentWidth = this.pendingChildRow.getContentWidth();
        // x is compared after truncation to int while widths must match exactly, so a small
        // fractional x difference still passes and is corrected below.
        if ((int) this.workBox.x == (int) left && this.workBox.width == contentWidth) {
            if (rows.size() != 1) {
                return false;
            }
            if (cell.getEndOffset(null) - cell.getStartOffset(null) != 1L) {
                return false;
            }
            if (cached.getCacheObj() == null) {
                this.pendingChildRow = null;
                return false;
            }
            LayoutView child = cached.getChildView();
            if (child != null && child.getChildView() != null && child.getChildView().getType() == 0) {
                // The cache object stays locked while the paragraph is cloned and is unlocked on
                // the mismatch return and after the clone.
                cached.getCacheObj().lock();
                ParaView para = (ParaView) rows.getRow(0);
                Paragraph element = para.getElement();
                if (element.getAttrsID() != cached.getElement().getAttrsID()) {
                    cached.getCacheObj().unlock();
                    return false;
                }
                if (para != cached) {
                    Document2 doc = this.docModel;
                    para.clone(doc, cached, doc.getLeaf(element.getStartOffset(doc)));
                }
                cached.getCacheObj().unlock();
                para.setY(cell.getLeftEdge() + this.baseY);
                // x 10.6 against a source at 10.2 passes the int test and moves the paragraph
                // right by 0.4.
                if (this.workBox.x != left) {
                    para.setX(para.getX() + this.workBox.x - left);
                }
                cell.clearLayoutItems();
                para.setInvalidate(false);
                para.setDirection((short) 2);
                cell.setChildView(para);
                para.setPreView(null);
                para.setNextView(null);
                para.setParent(cell);
                float span = this.pendingChildRow.getCachedSpan();
                cell.setCachedHeight2(span);
                cell.setPrefWidth(span);
                cell.setRowHeight(span);
                cell.setInvalidate(false);
                this.pendingChildRow = cell;
                return true;
            }
            this.pendingChildRow = null;
        }
        return false;
    }

    public LayoutContext getDocAttrs() {
        return this.docAttrs;
    }

    /**
     * Reuses pendingRow's cached paragraph for a cell whose first row is a length-1 paragraph,
     * when both paragraphs share an attribute ID and the cached run's element shares the ID of the
     * leaf at the row's start. The paragraph is placed at the box x and at y plus lineSpacing, the
     * cached span fills the cell's heights and the cell becomes the next pendingRow. Every failure
     * returns false, and most also null pendingRow so later cells do not retry from that source.
     */
    protected boolean tryReuseCellRow(TableCellView2 cell, RowView row) {
        RowList rows = cell.getCellInset();
        ParaView cached = (ParaView) this.pendingRow.getChildView();
        if (cached == null) {
            return false;
        }
        if (cached.getCacheObj() == null) {
            this.pendingRow = null;
            return false;
        }
        LayoutView child = cached.getChildView();
        if (child != null && child.getChildView() != null && child.getChildView().getType() == 0) {
            Paragraph element = cached.getElement();
            if (element != null && element.getLength(this.docModel) == 1L) {
                ParaView para = (ParaView) rows.getRow(0);
                Paragraph paraElement = para.getElement();
                if (paraElement != null && paraElement.getLength(this.docModel) == 1L) {
                    if (paraElement.getAttrsID() != element.getAttrsID()) {
                        this.pendingRow = null;
                        return false;
                    }
                    // The lock is taken only after the attribute check and held through the clone;
                    // each path after it unlocks.
                    cached.getCacheObj().lock();
                    this.workBox = cell.getCellBounds(this.workBox, row);
                    LayoutView run = cached.getChildView().getChildView();
                    if (run == null) {
                        this.pendingRow = null;
                    } else {
                        Paragraph runElement = run.getElement();
                        Document2 doc = this.docModel;
                        // The leaf at the paragraph's start must carry the same attribute ID as
                        // the cached run's element before the cached layout is copied.
                        Paragraph leaf = doc.getLeaf(para.getStartOffset(doc));
                        if (runElement.getAttrsID() == leaf.getAttrsID()) {
                            if (para != cached) {
                                para.clone(this.docModel, cached, leaf);
                            }
                            cached.getCacheObj().unlock();
                            para.setY(this.workBox.y + this.lineSpacing);
                            para.setX(this.workBox.x);
                            para.setPreView(null);
                            para.setNextView(null);
                            para.setParent(cell);
                            para.setInvalidate(false);
                            cell.setDirection((short) 2);
                            cell.setInvalidate(false);
                            cell.setChildView(para);
                            float span = this.pendingRow.getCachedSpan();
                            cell.setCachedHeight2(span);
                            cell.setPrefWidth(span);
                            cell.setRowHeight(span);
                            this.pendingRow = cell;
                            return true;
                        }
                    }
                    cached.getCacheObj().unlock();
                    return false;
                }
                this.pendingRow = null;
                return false;
            }
            this.pendingRow = null;
            return false;
        }
        this.pendingRow = null;
        return false;
    }

    /**
     * Releases the reusable vectors, cursor and work box and the two reuse sources;
     * pendingChildRow and the document references are left for clearState.
     */
    @Override
    public void dispose() {
        this.pendingFrags = null;
        this.pendingElems = null;
        this.cellCursor = null;
        this.workBox = null;
        this.invalidateFlag = false;
        this.rowList = null;
        this.pendingRow = null;
        this.lastFollowRow = null;
    }

    public ParagraphAttributes getTextAttrs() {
        return this.textAttrs;
    }

    /**
     * Like tryReuseCellRow, but a null row list fails, the cached element's length is checked
     * before its cache object, and when the target paragraph already has its own cache object its
     * views are kept: the cached lines are copied into its CompositeView and its first run is
     * initialised from the cached run instead of cloning. A child that is not a CompositeView, or
     * a missing run on either side, fails, unlocks and nulls pendingRow.
     */
    protected boolean tryReuseCellRowLeaf(TableCellView2 cell, RowView row) {
        RowList rows = cell.getCellInset();
        if (rows == null) {
            this.pendingRow = null;
            return false;
        }
        ParaView cached = (ParaView) this.pendingRow.getChildView();
        if (cached == null) {
            this.pendingRow = null;
            return false;
        }
        Paragraph element = cached.getElement();
        if (element != null && element.getLength(this.docModel) == 1L) {
            if (cached.getCacheObj() == null) {
                this.pendingRow = null;
                return false;
            }
            LayoutView child = cached.getChildView();
            if (child != null && child.getChildView() != null && child.getChildView().getType() == 0) {
                ParaView para = (ParaView) rows.getRow(0);
                Paragraph paraElement = para.getElement();
                if (paraElement != null && paraElement.getLength(this.docModel) == 1L) {
                    if (paraElement.getAttrsID() != element.getAttrsID()) {
                        this.pendingRow = null;
                        return false;
                    }
                    cached.getCacheObj().lock();
                    this.workBox = cell.getCellBounds(this.workBox, row);
                    LayoutView run = cached.getChildView().getChildView();
                    if (run != null) {
                        Paragraph runElement = run.getElement();
                        Document2 doc = this.docModel;
                        Paragraph leaf = doc.getLeaf(para.getStartOffset(doc));
                        if (runElement != null && leaf != null && runElement.getAttrsID() == leaf.getAttrsID()) {
                            if (para.getCacheObj() == null) {
                                if (cached != para) {
                                    para.clone(this.docModel, cached, leaf);
                                }
                            } else {
                                LayoutView paraChild = para.getChildView();
                                LayoutView cachedChild = cached.getChildView();
                                boolean failed;
                                if (paraChild != null && cachedChild != null && paraChild instanceof CompositeView) {
                                    LayoutView paraRun = paraChild.getChildView();
                                    CompositeView composite = (CompositeView) paraChild;
                                    // A cache already on the target is disposed before the lines
                                    // are copied, and afterwards the target's own run and
                                    // composite views are set back as children.
                                    boolean hadCache = composite.getCache() != null;
                                    if (hadCache) {
                                        composite.getCache().dispose();
                                    }
                                    composite.copyLinesFrom((CompositeView) cachedChild);
                                    LayoutView cachedRun = cachedChild.getChildView();
                                    if (paraRun != null && cachedRun != null) {
                                        ((TextRunView3) paraRun).initFrom((TextRunView3) cachedRun);
                                        failed = false;
                                    } else {
                                        failed = true;
                                    }
                                    if (hadCache) {
                                        paraChild.setChildView(paraRun);
                                        para.setChildView(paraChild);
                                    }
                                } else {
                                    failed = true;
                                }
                                if (failed) {
                                    this.pendingRow = null;
                                    cached.getCacheObj().unlock();
                                    return false;
                                }
                            }
                            cached.getCacheObj().unlock();
                            para.setY(this.workBox.y + this.lineSpacing);
                            para.setX(this.workBox.x);
                            para.setPreView(null);
                            para.setNextView(null);
                            para.setParent(cell);
                            para.setInvalidate(false);
                            cell.setDirection((short) 2);
                            cell.setInvalidate(false);
                            cell.setChildView(para);
                            float span = this.pendingRow.getCachedSpan();
                            cell.setCachedHeight2(span);
                            cell.setPrefWidth(span);
                            cell.setRowHeight(span);
                            this.pendingRow = cell;
                            return true;
                        }
                    }
                    this.pendingRow = null;
                    cached.getCacheObj().unlock();
                    return false;
                }
                this.pendingRow = null;
                return false;
            }
            this.pendingRow = null;
            return false;
        }
        this.pendingRow = null;
        return false;
    }

    public Document2 getDocModel() {
        return this.docModel;
    }

    /**
     * Reuses lastFollowRow's laid-out paragraph for a row-spanning cell, with the same length-1
     * and attribute-ID checks, placing it at the box y plus topOffset. When the two cells' content
     * widths match as ints the paragraph keeps its offset relative to the source cell; otherwise
     * it is re-placed from its alignment, and any indent or unhandled alignment makes the reuse
     * fail. On success the cell becomes the next lastFollowRow.
     */
    boolean tryMergeParaRow(TableCellView2 cell, RowView row) {
        if (cell.getRowSpan() == 1) {
            return false;
        }
        RowList rows = cell.getCellInset();
        if (rows == null) {
            this.lastFollowRow = null;
            return false;
        }
        ParaView cached = (ParaView) this.lastFollowRow.getChildView();
        if (cached == null) {
            this.lastFollowRow = null;
            return false;
        }
        Paragraph element = cached.getElement();
        if (element != null && element.getLength(this.docModel) == 1L) {
            if (cached.getCacheObj() == null) {
                this.lastFollowRow = null;
                return false;
            }
            LayoutView child = cached.getChildView();
            if (child != null && child.getChildView() != null && child.getChildView().getType() == 0) {
                cached.getCacheObj().lock();
                this.workBox = cell.getCellBounds(this.workBox, row);
                ParaView para = (ParaView) rows.getRow(0);
                Paragraph paraElement = para.getElement();
                if (paraElement != null && paraElement.getLength(this.docModel) == 1L) {
                    if (paraElement.getAttrsID() != cached.getElement().getAttrsID()) {
                        cached.getCacheObj().unlock();
                        this.lastFollowRow = null;
                        return false;
                    }
                    LayoutView run = cached.getChildView().getChildView();
                    if (run == null) {
                        this.lastFollowRow = null;
                        cached.getCacheObj().unlock();
                        return false;
                    }
                    Paragraph runElement = run.getElement();
                    long startOffset = para.getStartOffset(this.docModel);
                    Paragraph leaf = this.docModel.getLeaf(startOffset);
                    if (leaf != null && runElement != null) {
                        if (runElement.getAttrsID() != leaf.getAttrsID()) {
                            this.lastFollowRow = null;
                            cached.getCacheObj().unlock();
                            return false;
                        }
                        if (cached != para) {
                            para.clone(this.docModel, cached, leaf);
                        }
                        cached.getCacheObj().unlock();
                        para.setY(this.workBox.y + this.topOffset);
                        // shift is the cached paragraph's x relative to the source cell's
                        // getBorderTop2: x 25 with border 20 gives 5, so a new box at x 100 places
                        // the paragraph at 105.
                        float shift = cached.getX() - this.lastFollowRow.getBorderTop2();
                        float x;
                        boolean failed;
                        if ((int) this.lastFollowRow.getContentWidth() != (int) cell.getContentWidth()) {
                            AttributeStyleManager manager = (AttributeStyleManager) this.docModel.getAttributeStyleManager();
                            if (this.paraStyle == null) {
                                this.paraStyle = new CharAttributes();
                            }
                            manager.fillParaAttrForView(this.docAttrs.textModel, para.getElement(), this.paraStyle);
                            // Alignment 0, or alignment 3 with alignMode 0, keeps the shift;
                            // otherwise every indent must be 0, alignments 1 and 4 put the first
                            // line at half the box width (100 in a 200 box), 2 puts it at the full
                            // width, and any other value fails.
                            if (this.paraStyle.alignment != 0 && (this.paraStyle.alignMode != 0 || this.paraStyle.alignment != 3)) {
                                if (this.paraStyle.leftIndent == 0.0F && this.paraStyle.rightIndent == 0.0F && this.paraStyle.firstIndent == 0) {
                                    LayoutView line;
                                    if (this.paraStyle.alignment != 1 && this.paraStyle.alignment != 4) {
                                        if (this.paraStyle.alignment != 2) {
                                            failed = true;
                                            x = 0.0F;
                                        } else {
                                            x = this.workBox.x;
                                            line = para.getChildView();
                                            if (line == null) {
                                                failed = true;
                                            } else {
                                                line.setX(this.workBox.width);
                                                failed = false;
                                            }
                                        }
                                    } else {
                                        x = this.workBox.x;
                                        line = para.getChildView();
                                        if (line == null) {
                                            failed = true;
                                        } else {
                                            line.setX(this.workBox.width / 2.0F);
                                            failed = false;
                                        }
                                    }
                                } else {
                                    failed = true;
                                    x = 0.0F;
                                }
                            } else {
                                x = this.workBox.x + shift;
                                failed = false;
                            }
                        } else {
                            x = this.workBox.x + shift;
                            failed = false;
                        }

                        if (failed) {
                            this.lastFollowRow = null;
                            return false;
                        }
                        cell.clearLayoutItems();
                        para.setX(x);
                        // The width excludes the paragraph's insets and is floored at 0.01, so a
                        // 50 box with insets 30 and 25 gives 0.01.
                        float width = this.workBox.width - para.getLeftInset() - para.getRightInset();
                        para.setWidth(width <= 0.0F ? 0.01F : width);
                        para.setPreView(null);
                        para.setNextView(null);
                        para.setParent(cell);
                        para.setInvalidate(false);
                        cell.setCachedLocation(-1.0F);
                        cell.setDirection((short) 2);
                        cell.setInvalidate(false);
                        cell.setChildView(para);
                        float span = this.lastFollowRow.getCachedSpan();
                        cell.setCachedHeight2(span);
                        cell.setPrefWidth(span);
                        cell.setRowHeight(span);
                        this.lastFollowRow = cell;
                        return true;
                    }
                    this.lastFollowRow = null;
                    cached.getCacheObj().unlock();
                    return false;
                }
                // A target row whose paragraph is not length 1 clears flag 15 and, unlike the
                // other failures here, keeps lastFollowRow for later cells.
                cell.setFlagBit(15, false);
                cached.getCacheObj().unlock();
                return false;
            }
            this.lastFollowRow = null;
            return false;
        }
        this.lastFollowRow = null;
        return false;
    }

    /**
     * Returns null: this engine supplies no paint context.
     */
    @Override
    public PaintContext getPaintContext() {
        return null;
    }
}
