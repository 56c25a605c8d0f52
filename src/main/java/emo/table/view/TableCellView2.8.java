package emo.table.view;

import app.table.model.BorderStyle;
import app.table.view.node.CellView;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.i.i.layout.InsetLayoutNode;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.interfacekit.table.RowList;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.BaseElement;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.NodeInfo;
import emo.simpletext.model.TextModel;
import emo.wp.layout.DirectionUtil;
import emo.wp.layout.ParaView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TableCellView2 extends BaseElement implements CellView {
    protected RowList layoutTable;
    protected float baseHeight;
    protected float bottomSpacing;
    protected float innerTop;
    protected float bottomInset;
    protected List<LayoutItem> childViews;
    protected FlowTableStrategy layoutStrategy;
    private int flags2;
    SpanState cachedState;
    CellState anchor;
    byte borderFlags;
    float minSpan;
    TableCellView2 mergedCell;
    protected int type = 35;
    float bottomBorder = 0.0F;

    @Override
    public void layoutAll(DocumentEvent event) {
        NodeInfo nodeInfo = event.getNodeInfo();
        if (nodeInfo == null) {
            return;
        }

        int childCount = nodeInfo.getCount();
        Paragraph[] children = nodeInfo.getChildren();
        Paragraph[] spans = nodeInfo.getSpans();
        LayoutView[] oldChildren = new LayoutView[children.length];
        LayoutView[] newChildren = new LayoutView[spans.length];
        Paragraph[] added = event.getNodeInfo().getSpans();
        int addedLen = added.length;
        Document2 doc = event.getDocument();
        AttributeStyleManager attrMgr = (AttributeStyleManager) doc.getAttributeStyleManager();
        int len = children.length;
        // Rows are rescanned for tables afterwards unless a small change only touched plain rows
        boolean checkTables = false;
        if (children != null && len > 0) {
            if (len < 5) {
                for (int i = childCount; i < len + childCount; ++i) {
                    LayoutView reference = this.layoutTable.getRow(i);
                    if (reference == null || reference.getType() == 4) {
                        checkTables = true;
                        break;
                    }
                }
            } else {
                checkTables = true;
            }
        }

        for (int i = 0; i < addedLen; ++i) {
            Paragraph curElem = added[i];
            if (curElem != null) {
                newChildren[i] = this.buildChildView(attrMgr, curElem, doc);
                if (newChildren[i].getType() == 4) {
                    this.setSpanLocked(true);
                    // A new nested table locks the span at once, so no rescan is needed.
                    checkTables = false;
                }

                newChildren[i].setParent(this);
            }
        }

        // The new views must be applied before the rescan below, because the rescan reads the
        // updated row list.
        this.layoutStrategy.applyChildren(this, childCount, newChildren, oldChildren, 5);
        if (checkTables) {
            this.setSpanLocked(false);
            addedLen = this.layoutTable.size();

            for (int i = 0; i < addedLen; ++i) {
                LayoutView elem = this.layoutTable.getRow(i);
                if (elem != null && elem.getType() == 4) {
                    this.setSpanLocked(true);
                    break;
                }
            }
        }

    }

    public void relayoutFrames(Document2 doc) {
        if (childViews != null) {
            LayoutView parent;
            // Walks up from the row view to the nearest InsetLayoutNode, stopping at the root.
            for (parent = this.getRowView(); parent != null && !(parent instanceof RootView); parent = parent.getParent()) {
                if (parent instanceof InsetLayoutNode) {
                    break;
                }
            }

            if (parent != null && parent instanceof InsetLayoutNode) {
                ((InsetLayoutNode) parent).layoutFrames(doc, this, childViews);
            }

        }
    }

    @Override
    public void layoutChildren(Document2 doc, LayoutView view, List<LayoutItem> childViews) {
    }

    public void layoutCellsByNode(Document2 doc, LayoutContext context, ParagraphAttributes parentAttrs,
                                  CharAttributes fontState, Vector wrapBuffer, Vector floatViews, long rangeStart,
                                  long startOffset, long rangeEnd, long endOffset, short flags, int layoutFlags,
                                  float preferredSpan, LayoutView view) {
        // Type 36 cells take no space: row 0 and the cached size are set to zero, and no layout is
        // done.
        if (type == 36) {
            this.layoutTable.setRowHeight(0, 0.0F);
            this.layoutTable.setRowSpacing(0, 0.0F);
            this.setCachedWidth(0.0F);
            this.setCachedHeight(0.0F);
            return;
        }

        TableViewLayout tableLayout = (TableViewLayout) this.getTableContext().getView();
        tableLayout.setDocument(doc);
        tableLayout.setLayoutContext(context);
        tableLayout.setParagraphAttributes(parentAttrs);
        Vector wrapItems;
        if (wrapBuffer == null) {
            wrapItems = new Vector<>();
        } else {
            wrapBuffer.clear();
            wrapItems = wrapBuffer;
        }

        SpanState lineState = this.cachedState;
        if (lineState == null) {
            this.cachedState = new SpanState();
        } else {
            lineState.reset();
        }

        this.removeOffsets(doc, rangeStart, endOffset);
        this.fillItems(wrapItems);
        // Forces a fixed set of layout bits on top of the caller's flags: bits 19, 2 and 8
        // cleared, bits 3, 4, 16, 21 and 22 set. The same mask is built in layoutCellsByView, so a
        // change here should be made in both places.
        int curFlags = TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(layoutFlags, 19, false), 3, true), 2, false), 8, false), 4, true), 16, true), 21, true), 22, true);
        AttributeStyleManager attrMgr = (AttributeStyleManager) doc.getAttributeStyleManager();
        CellView prevCell = this.getPrevCell();
        long baseOffset = this.getElemEnd(doc);
        TextModel textModel = context.textModel;
        RowList inset = this.getCellInset();
        // Only the first paragraph of a cell without a preceding follow-on cell erases the
        // background, and only once.
        boolean eraseBg = this.getPreFollow() == null && view == this.getChildView();
        ParaView curView = (ParaView) view;
        boolean textMeasured = false;
        boolean layoutSucc = false;

        while (curView != null) {
            Paragraph curElem = curView.getElement();
            this.applyParagraphStyle(doc, attrMgr, textModel, context, fontState, curElem, eraseBg, baseOffset);
            eraseBg = eraseBg ? false : eraseBg;
            if (!context.keepLineState) {
                fontState.keepState = false;
            }

            fontState.breakPending = false;
            fontState.tabPending = false;
            fontState.spacePending = false;
            fontState.fieldPending = false;
            // The old height is stored negated, so adding the new height afterwards gives the
            // change. For example, an old span of 20 and a new one of 26 give -20 + 26 = 6.
            float oldHeight = -curView.getLayoutSpan((byte) 1);
            byte savedMode = fontState.layoutMode;
            fontState.layoutMode = 0;
            int line = inset.indexOfRow(curView.getStartOffset(doc), doc);
            float minWidth;
            float maxWidth;
            boolean storeInFrag;
            if (curView.getType() == 4) {
                float curHeight = -curView.getLayoutSpan((byte) 1);
                curView.layout(doc, context, parentAttrs, fontState, wrapItems, floatViews, null, rangeStart, rangeEnd, baseOffset, flags, curFlags, preferredSpan);
                float curSpacing = curHeight + curView.getLayoutSpan((byte) 1);
                FTView tableView = (FTView) curView;
                FlowTableStrategy strategy = tableView.getStrategy();
                minWidth = strategy.computeTableWidth(0);
                maxWidth = strategy.computeTableWidth(1);
                if (curView.isWrap()) {
                    wrapItems.add(curView);
                    if (curSpacing != 0.0F) {
                        // A change in height of a wrapped nested table marks its parent strategy
                        // with dirty bit 12.
                        tableView.getStrategy().parent.setDirtyBit(12);
                    }

                    storeInFrag = true;
                } else {
                    storeInFrag = false;
                }
            } else {
                if (curView.getType() != 25 && curView.getType() != 24) {
                    // Bit 3 is cleared again for plain paragraphs, so only nested tables (type 4)
                    // see it set.
                    int paraFlags = TextLayoutUtil.setBit(curFlags, 3, false);
                    if (!context.measureOnly && !context.fastMeasure && !fontState.shrinkToFit && !fontState.fitText && !fontState.noWrap) {
                        if (curView.isFrag()) {
                            // The minimum width of a split paragraph covers all its earlier fragments
                            LayoutView frag = inset.getRow(line);
                            float fragMin = 0.0F;
                            for (; frag != null && frag != curView; frag = frag.getNextFrag()) {
                                fragMin = Math.max(ViewUtil.getMinimumWidth(doc, frag), fragMin);
                            }

                            // The preferred width is taken from the whole paragraph, so a fragment
                            // reports at least the full unbroken width.
                            float prefWidth = ViewUtil.measureParagraphWidth(doc, curElem, context, parentAttrs, fontState, context.textModel, baseOffset, 0.0F);
                            float leftInset = curView.getLeftInset();
                            // Position, width and insets are saved before the unbounded measuring
                            // pass and restored after it. Without the restore, the measuring
                            // layout with Float.MAX_VALUE limits would leave the view at its
                            // measured geometry.
                            float x = curView.getX();
                            float width = curView.getWidth();
                            float rightInset = curView.getRightInset();
                            DirectionUtil.layoutParagraph(doc, context, parentAttrs, fontState, curView, wrapItems, floatViews, 0.0F, curView.getLayoutLocation((byte) 1), Float.MAX_VALUE, Float.MAX_VALUE, baseOffset, true, paraFlags);
                            maxWidth = Math.max(curView.getContentWidth(), prefWidth);
                            minWidth = Math.max(ViewUtil.getMinimumWidth(doc, curView), fragMin);
                            curView.setX(x);
                            curView.setLeftInset(leftInset);
                            curView.setWidth(width);
                            curView.setRightInset(rightInset);
                        } else if (curView.getNextFrag() != null) {
                            float leftInset = curView.getLeftInset();
                            float x = curView.getX();
                            float width = curView.getWidth();
                            float rightInset = curView.getRightInset();
                            DirectionUtil.layoutParagraph(doc, context, parentAttrs, fontState, curView, wrapItems, floatViews, 0.0F, curView.getLayoutLocation((byte) 1), Float.MAX_VALUE, Float.MAX_VALUE, baseOffset, true, paraFlags);
                            if (curView.isHidden()) {
                                minWidth = 0.0F;
                                maxWidth = 0.0F;
                            } else {
                                maxWidth = curView.getContentWidth();
                                minWidth = ViewUtil.getMinimumWidth(doc, curView);
                            }

                            curView.setX(x);
                            curView.setLeftInset(leftInset);
                            curView.setWidth(width);
                            curView.setRightInset(rightInset);
                            // Only this branch, a paragraph continued into a next fragment, marks
                            // the layout as successful, and that result is stored in flag 13 at
                            // the end.
                            layoutSucc = true;
                        } else {
                            float leftInset = curView.getLeftInset();
                            float x = curView.getX();
                            float width = curView.getWidth();
                            float rightInset = curView.getRightInset();
                            DirectionUtil.layoutParagraph(doc, context, parentAttrs, fontState, curView, wrapItems, floatViews, 0.0F, curView.getLayoutLocation((byte) 1), Float.MAX_VALUE, Float.MAX_VALUE, baseOffset, true, paraFlags);
                            if (curView.isHidden()) {
                                minWidth = 0.0F;
                                maxWidth = 0.0F;
                            } else {
                                maxWidth = curView.getContentWidth();
                                minWidth = ViewUtil.getMinimumWidth(doc, curView);
                            }

                            curView.setX(x);
                            curView.setLeftInset(leftInset);
                            curView.setWidth(width);
                            curView.setRightInset(rightInset);
                        }
                    } else {
                        // This path measures from the model instead of laying the paragraph out,
                        // and is used when fast or measure-only layout is active or when shrink,
                        // fit or no-wrap is set.
                        long elemStart = curElem.getStartOffset(doc);
                        long elemEnd = curElem.getEndOffset(doc);
                        STWord container = (STWord) prevCell.getContainer();
                        // The end offset includes the paragraph mark, so end - 1 == start means
                        // there is no text.
                        if (elemEnd - 1L == elemStart) {
                            // Empty paragraph: only indents and a list label take space
                            curView.setHidden(ViewUtil.isParagraphHidden(doc, attrMgr, context, parentAttrs, curElem));
                            if (curView.isHidden()) {
                                minWidth = 0.0F;
                                maxWidth = 0.0F;
                            } else {
                                maxWidth = fontState.leftIndent + fontState.rightIndent;
                                if (ViewUtil.hasNumbering(container, doc, context, curElem)) {
                                    maxWidth += CellMetrics.getNumberingWidth(doc, curElem, (short) 0, parentAttrs.textFlow, fontState, context, container, parentAttrs, curView);
                                }

                                minWidth = maxWidth;
                            }
                        } else {
                            try {
                                curView.setHidden(ViewUtil.isRangeHidden(doc, attrMgr, context, fontState, elemStart, elemEnd, baseOffset));
                                if (curView.isHidden()) {
                                    minWidth = 0.0F;
                                    maxWidth = 0.0F;
                                } else {
                                    float labelWidth = ViewUtil.hasNumbering(container, doc, context, curElem)
                                            ? CellMetrics.getNumberingWidth(doc, curElem, (short) 0, parentAttrs.textFlow, fontState, context, container, parentAttrs, curView) : 0.0F;
                                    TextModel model = context.textModel;
                                    float gap = this.layoutStrategy.gap;
                                    boolean autoFit = this.layoutStrategy.isAutoFit() && this.layoutStrategy.isFixedLayout();
                                    float[] widths = ViewUtil.measureWidths(doc, curElem, context, parentAttrs, fontState, model, elemStart, elemEnd, baseOffset, labelWidth, gap, curView, autoFit);
                                    maxWidth = widths[0];
                                    minWidth = widths[1];
                                }
                            } finally {
                                if (fontState.lineCache != null) {
                                    fontState.lineCache.release();
                                }

                                // Types 24 and 25 are sized by their current horizontal span and
                                // have no separate minimum, so minimum and maximum are equal.
                                if (fontState.runCache != null) {
                                    fontState.runCache.clear();
                                }
                            }
                        }
                    }
                } else {
                    curView.setHidden(ViewUtil.isParagraphHidden(doc, attrMgr, context, parentAttrs, curElem));
                    if (curView.isHidden()) {
                        minWidth = 0.0F;
                        maxWidth = 0.0F;
                    } else {
                        maxWidth = curView.getLayoutSpan((byte) 0);
                        minWidth = maxWidth;
                    }
                }

                storeInFrag = false;
                textMeasured = true;
            }

            // The row list is reused for width tracking here: the row height holds the maximum
            // width and the row spacing holds the minimum width.
            inset.setRowHeight(line, maxWidth);
            inset.setRowSpacing(line, minWidth);
            float spanHeight;
            // A wrapped nested table adds no height change to the leading span, because it was
            // recorded in wrapItems instead.
            if (storeInFrag) {
                spanHeight = 0.0F;
            } else {
                spanHeight = oldHeight + curView.getLayoutSpan((byte) 1);
            }

            this.cachedState.leadingSpan += spanHeight;
            fontState.layoutMode = savedMode;
            long viewEnd = curView.getEndOffset(doc);
            curView = (ParaView) curView.getNextView();
            // Layout continues while the view ends inside the range. It stops at a view ending
            // exactly at endOffset, unless the range is longer than one position.
            if (viewEnd <= endOffset && (viewEnd != endOffset || endOffset - rangeStart > 1L)) {
                if (curView != null) {
                    // Following views are shifted down by the accumulated height change so they
                    // stay below the resized paragraph.
                    curView.setY(curView.getY() + this.cachedState.leadingSpan);
                }
            } else {
                curView = null;
            }

            ++this.cachedState.count;
        }

        if (wrapItems != null && wrapItems.size() > 0) {
            this.applyTransforms(wrapItems);
        }

        // The cell is only re-flagged when a width change involved measured text. The wrap list is
        // then cleared, because the whole cell will be laid out again.
        if (this.layoutStrategy.updateCellWidth((TableCellView2) prevCell, textMeasured, wrapItems) && textMeasured) {
            this.layoutStrategy.setDirtyBit(11);
            this.setNeedsLayout(true);
            wrapItems.clear();
            ((TableCellView2) this.getLastFollow()).setFlagBit(12, true);
        }

        this.setFlagBit(13, layoutSucc);
    }

    protected void layoutCellsByView(Document2 doc, LayoutContext context, ParagraphAttributes attrs,
                                     CharAttributes fontState, Vector wrapBuffer, Vector floatViews, long rangeStart,
                                     long startOffset, long rangeEnd, long endOffset, short flags, int layoutFlags,
                                     float preferredSpan, ParaView curView) {
        TableViewLayout tableLayout = (TableViewLayout) this.getTableContext().getView();
        tableLayout.setDocument(doc);
        tableLayout.setLayoutContext(context);
        tableLayout.setParagraphAttributes(attrs);
        Vector wrapItems;
        if (wrapBuffer == null) {
            wrapItems = new Vector<>();
        } else {
            wrapBuffer.clear();
            wrapItems = wrapBuffer;
        }

        SpanState lineState = this.cachedState;
        if (lineState == null) {
            this.cachedState = new SpanState();
        } else {
            lineState.reset();
        }

        this.removeOffsets(doc, rangeStart, endOffset);
        this.fillItems(wrapItems);
        int curFlags = TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(layoutFlags, 19, false), 3, true), 2, false), 8, false), 4, true), 16, true), 21, true), 22, true);
        AttributeStyleManager attrMgr = (AttributeStyleManager) doc.getAttributeStyleManager();
        CellView prevCell = this.getPrevCell();
        long baseOffset = this.getElemEnd(doc);
        TextModel textModel = context.textModel;
        // Merged cells take their paragraph styles from the shared document model instead of the
        // context's model.
        TextModel styleModel = this.isMerged() ? TableUtils2.documentModel : textModel;
        RowList inset = this.getCellInset();
        boolean eraseBg;
        LayoutView view;
        if (this.getPreFollow() == null) {
            LayoutView childView = this.getChildView();
            view = curView;
            if (curView == childView) {
                eraseBg = true;
            } else {
                eraseBg = false;
            }
        } else {
            view = curView;
            eraseBg = false;
        }

        boolean textMeasured = false;

        while (view != null) {
            this.applyParagraphStyle(doc, attrMgr, styleModel, context, fontState, view.getElement(), eraseBg, baseOffset);
            eraseBg = eraseBg ? false : eraseBg;
            if (!context.keepLineState) {
                fontState.keepState = false;
            }

            fontState.breakPending = false;
            fontState.tabPending = false;
            fontState.spacePending = false;
            fontState.fieldPending = false;
            float oldWidth = -view.getLayoutSpan((byte) 0);
            ParaView paraView = (ParaView) view;
            int line = inset.indexOfRow(paraView.getStartOffset(doc), doc);
            float oldRowWidth = -inset.getRowSpacing(line);
            byte savedMode = fontState.layoutMode;
            fontState.layoutMode = 0;
            boolean isTable;
            if (paraView.getType() == 4) {
                float oldHeight = -paraView.getLayoutSpan((byte) 1);
                paraView.layout(doc, context, attrs, fontState, wrapItems, floatViews, null, rangeStart, rangeEnd, baseOffset, flags, curFlags, preferredSpan);
                float heightDelta = oldHeight + paraView.getLayoutSpan((byte) 1);
                if (paraView.isWrap()) {
                    wrapItems.add(paraView);
                    if (heightDelta != 0.0F) {
                        ((FTView) paraView).getStrategy().parent.setDirtyBit(12);
                    }
                }

                isTable = true;
            } else {
                byte innerMode = fontState.layoutMode;
                // Rotated text is laid out in mode 2, and the previous mode is restored right
                // after. The original height is put back because the rotated pass may overwrite
                // it.
                fontState.layoutMode = 2;
                float height = paraView.getHeight();
                DirectionUtil.layoutRotated(doc, context, attrs, fontState, paraView, wrapItems, floatViews, paraView.getLayoutLocation((byte) 0), paraView.getLayoutLocation((byte) 1), Float.MAX_VALUE, Float.MAX_VALUE, baseOffset, true, curFlags);
                fontState.layoutMode = innerMode;
                paraView.setHeight(height);
                textMeasured = true;
                isTable = false;
            }

            float layoutSpan = paraView.getLayoutSpan((byte) 0);
            float rowDelta;
            if (isTable) {
                rowDelta = 0.0F;
            } else {
                rowDelta = oldRowWidth + layoutSpan;
            }

            if (rowDelta != 0.0F) {
                inset.setWidth(inset.getWidth() + rowDelta);
                inset.setRowSpacing(line, layoutSpan);
                inset.setRowHeight(line, layoutSpan);
            }

            float spanDelta = oldWidth + layoutSpan;
            this.cachedState.leadingSpan += spanDelta;
            if (!paraView.isWrap()) {
                this.cachedState.height += spanDelta;
            }

            fontState.layoutMode = savedMode;
            long viewEnd = view.getEndOffset(doc);
            view = view.getNextView();
            if (viewEnd <= endOffset && (viewEnd != endOffset || endOffset - rangeStart > 1L)) {
                if (view != null && !((ParaView) view).isWrap()) {
                    // In rotated flows the accumulated change moves later views along x, and
                    // wrapped views keep their position.
                    view.setX(view.getX() - this.cachedState.height);
                }
            } else {
                view = null;
            }

            ++this.cachedState.count;
        }

        if (wrapItems != null && wrapItems.size() > 0) {
            this.applyTransforms(wrapItems);
        }

        if (this.layoutStrategy.updateCellWidth((TableCellView2) prevCell, textMeasured, wrapItems)) {
            if (textMeasured) {
                this.layoutStrategy.setDirtyBit(11);
                this.setNeedsLayout(true);
                ((TableCellView2) this.getLastFollow()).setFlagBit(12, true);
                wrapItems.clear();
            }
        } else if (textMeasured && prevCell.getCellStyle().getAlignment() != 0) {
            float alignOffset = this.getAlignOffset();

            for (LayoutView childView = this.getChildView(); childView != null; childView = childView.getNextView()) {
                if (!((ParaView) childView).isWrap()) {
                    childView.setX(childView.getX() - alignOffset);
                }
            }
        }

    }

    protected void layoutRange(Document2 doc, LayoutContext ctx, ParagraphAttributes paraAttrs,
                               CharAttributes charAttrs, Vector wrapBuffer, Vector floatViews, long rangeStart,
                               long rangeEnd, short flags, int layoutFlags, float preferredSpan) {
        long startOffset = this.getStartOffset(doc);
        if (startOffset <= rangeStart) {
            startOffset = rangeStart;
        }

        // When the range end does not lie past its start, the end is mirrored around the start.
        // For example, start 10 and end 7 give an end offset of 13.
        long endOffset = rangeEnd > rangeStart ? rangeEnd : rangeStart - rangeEnd + rangeStart;
        byte defaultFlow = 0;
        LayoutView frame = this.getChildView(startOffset, false);
        if (frame != null) {
            // The text flow of the shared attributes is overridden while this cell is laid out,
            // and the saved value is restored at the end. Flows other than 0 can only take effect
            // inside a table container.
            byte savedMode = paraAttrs.textFlow;
            BorderStyle borderSpec = this.getCellStyle();
            if (borderSpec != null) {
                paraAttrs.textFlow = TableUtils2.isTableContainer(this.getRoot()) ? borderSpec.getTextFlow() : defaultFlow;
            }

            // Text flow 0 and 4 are laid out by rows; 1, 3, 5 and 2 are rotated flows
            if (paraAttrs.textFlow != 0 && paraAttrs.textFlow != 4) {
                if (paraAttrs.textFlow == 1 || paraAttrs.textFlow == 3 || paraAttrs.textFlow == 5) {
                    layoutRowsByView(doc, ctx, paraAttrs, charAttrs, wrapBuffer, floatViews, rangeStart, startOffset, rangeEnd, endOffset, flags, layoutFlags, preferredSpan, (ParaView) frame);
                } else if (paraAttrs.textFlow == 2) {
                    layoutCellsByView(doc, ctx, paraAttrs, charAttrs, wrapBuffer, floatViews, rangeStart, startOffset, rangeEnd, endOffset, flags, layoutFlags, preferredSpan, (ParaView) frame);
                } else {
                    layoutCellsByNode(doc, ctx, paraAttrs, charAttrs, wrapBuffer, floatViews, rangeStart, startOffset, rangeEnd, endOffset, flags, layoutFlags, preferredSpan, (ParaView) frame);
                }
            } else {
                layoutCellsByNode(doc, ctx, paraAttrs, charAttrs, wrapBuffer, floatViews, rangeStart, startOffset, rangeEnd, endOffset, flags, layoutFlags, preferredSpan, (ParaView) frame);
            }

            paraAttrs.textFlow = savedMode;
        }
    }

    @Override
    public void onChildrenChanged(LayoutView oldView, LayoutView newView, List<LayoutItem> items) {
        this.addRowTransforms(items);
    }

    void notifyRows(LayoutView parent, RowView tableView) {
        int cellType = this.getType1();
        // Cell types 36, 34 and 32, and cells with an empty layout, never publish layout items.
        if (cellType != 36 && cellType != 34 && cellType != 32 && !this.isLayoutEmpty()) {
            if (parent != null) {
                List<LayoutItem> items = new ArrayList<>();
                for (LayoutItem item : this.getLayoutItems()) {
                    // Only items whose row is 49 are wrapped and passed to the container. Without
                    // a parent, the items are pushed instead.
                    if (item != null && item.getRow() == 49) {
                        items.add(new WrappedObjectView(item));
                    }
                }

                InsetLayoutNode container = (InsetLayoutNode) parent;
                container.addFrames(tableView, this, items);
            } else {
                this.pushLayoutItems();
            }

        }
    }

    protected void setupInsets(RowView tableView) {
        BorderStyle borderStyle = this.getCellStyle();
        boolean inverted = this.layoutStrategy.isInverted();
        // Inverted layouts use the cell's own margins plus the border size. Otherwise the table's
        // default side margins are used.
        this.baseHeight = inverted ?
                borderStyle.getLeftMargin() + this.getBorderSize((byte) 2) : tableView.getDefaultLeftMargin();
        this.bottomSpacing = inverted ?
                borderStyle.getRightMargin() + this.getBorderSize((byte) 3) : tableView.getDefaultRightMargin();
        float topPadding = this.getBorderSize((byte) 0);
        float topBorder;
        if (inverted) {
            this.innerTop = borderStyle.getTopMargin() + topPadding;
        } else {
            // Half of the top border lies inside the cell, and the margin only adds space beyond
            // that half. For example, a border of 2 and a margin of 3 give 1 + max(3 - 1, 0) = 3.
            topBorder = topPadding / 2.0F;
            this.innerTop = topBorder + Math.max(borderStyle.getTopMargin() - topBorder, 0.0F);
        }

        float bottomPadding = this.getBorderSize((byte) 1);
        if (inverted) {
            this.bottomInset = borderStyle.getBottomMargin() + bottomPadding;
        } else {
            // The bottom inset follows the same half-border rule as the top.
            topBorder = bottomPadding / 2.0F;
            this.bottomInset = topBorder + Math.max(borderStyle.getBottomMargin() - topBorder, 0.0F);
        }

        this.setFlag(21, true);
    }

    /**
     * Records an index, a view and a count. The reset method puts all three back to their empty
     * values.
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

    /**
     * Holds the per-pass layout totals: how many views were laid out, the accumulated span change,
     * and, in rotated flow, the accumulated change of the non-wrapped views.
     */
    private static class SpanState {
        int count;
        float leadingSpan = 0.0F;
        float height = 0.0F;

        void reset() {
            this.count = 0;
            this.leadingSpan = 0.0F;
            this.height = 0.0F;
        }
    }
}
