package emo.wp.layout;

import com.android.a.a.ae;
import emo.i.i.layout.FragmentSource;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.table.view.node.CellView;
import app.table.view.node.RowView;
import app.table.view.node.TableView;
import emo.commonkit.BitUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.TextRangeElement;
import emo.wp.model.AttributeStyleManager;
import java.util.Vector;

public class BasePageLayouter implements LayoutEngine {

    protected long lastEndOffset;
    private boolean compactMode;
    private boolean keepTogether2;
    protected AttributeStyleManager document;
    protected ParagraphAttributes textBuffer;
    protected Document2 document2;
    protected long endLimit;
    protected FragmentSource fragmentSource;
    ViewIterator viewCursor;
    protected Paragraph[] elements;
    protected int pendingIndex;
    protected Object lock = new Object();
    protected LayoutContext attrSet = new LayoutContext();
    protected ParagraphAttributes paraAttrs = new ParagraphAttributes();
    protected CharAttributes layoutState = new CharAttributes();
    protected Vector leftFloats = new Vector<>();
    protected Vector rightFloats = new Vector<>();

    /**
     * 逐行排版段落中各单元格的内容，返回排入的高度。
     */
    private float layoutWrapped(SectionView section, ParaView para, float width, float height, boolean isWrapArea) {
        // The pending list is cleared first; it is filled only when layout stops with rows still
        // to place.
        elements = null;
        pendingIndex = 0;
        boolean isLockRect = para.isWrap();
        // h is the height left. With height 100, top inset 5 and neither wrap area nor wrap
        // paragraph, h starts at 95.
        float h = height - (isWrapArea ? ViewUtil.twelveUnits : 0.0F) - (isLockRect ? 0.0F : para.getTopInset());
        long maxEndOffset = 0L;
        int f = BitUtil.setBit(0, 4, false);
        if (compactMode) {
            f = BitUtil.setBit(f, 19, true);
        }
        if (keepTogether2) {
            f = BitUtil.setBit(f, 25, true);
        }
        RowView rowFrag = (RowView) para.getChildView();
        float rowsHeight = 0.0F;
        // Leading rows of type 31 only use up height. If every row is of that type, nothing is
        // laid out and 0 is returned.
        if (!isLockRect) {
            while (rowFrag != null && rowFrag.getType1() == 31) {
                float rowSpan = rowFrag.getLayoutSpan((byte) 1);
                rowsHeight += rowSpan;
                h -= rowSpan;
                rowFrag = (RowView) rowFrag.getNextView();
                if (rowFrag == null) {
                    return 0.0F;
                }
            }
        }
        LayoutView prePara = null;
        ManagedBorderBox preCB = null;
        boolean stop = false;
        float tableHeight = 0.0F;
        boolean lastDone = false;
        while (true) {
            CellView cellFrag = (CellView) rowFrag.getChildView();
            long cellStart = -1L;
            long cellEnd = -1L;
            // The cell range is the union over cells of type 37 or 35. -1 means none was found,
            // and then no paragraphs are taken.
            for (; cellFrag != null; cellFrag = (CellView) cellFrag.getNextView()) {
                int type = cellFrag.getType1();
                if (type == 37 || type == 35) {
                    long elemStart = cellFrag.getElemStart(document2);
                    if (cellStart != -1L) {
                        elemStart = Math.min(cellStart, elemStart);
                    }
                    cellStart = elemStart;
                    cellEnd = Math.max(cellEnd, cellFrag.getElemEnd(document2));
                }
            }
            Paragraph[] cellRows;
            if (cellStart != -1L && cellEnd != -1L) {
                cellRows = DirectionUtil.getParagraphs(document2, cellStart, cellEnd);
            } else {
                cellRows = null;
            }
            int count = cellRows != null ? cellRows.length : 0;
            float rowSpan = rowFrag.getLayoutSpan((byte) 1);
            rowsHeight += rowSpan;
            // In wrap mode the row span still counts in rowsHeight but does not reduce h.
            if (isLockRect) {
                rowSpan = 0.0F;
            }
            h -= rowSpan;
            int ctn = 0;
            while (ctn < count) {
                long cellEnd2 = cellRows[ctn].getEndOffset(document2);
                // maxEndOffset only grows within a call, so cell-row paragraphs that end before it
                // were already consumed and are skipped.
                if (maxEndOffset > cellEnd2) {
                    ctn++;
                    continue;
                }
                // Each cell-row paragraph gets its own header fragment, chained onto the section's
                // headers.
                LayoutView preFrag = NodeFactory.createView(cellRows[ctn], (short) 9, null);
                preFrag.setDirection((short) 2);
                section.appendHeaderView(preFrag);
                maxEndOffset = cellRows[ctn].getStartOffset(document2);
                // hiddenStart is kept while a hidden run is open, so a run can stretch across
                // cell-row paragraphs.
                if (!layoutState.hiddenRange) {
                    layoutState.hiddenStart = -1L;
                }
                viewCursor.seekHeadOffset(maxEndOffset);
                float paraY = 0.0F;
                float diffH = 0.0F;
                LayoutView curPara;
                ManagedBorderBox curCB;
                while (true) {
                    if (maxEndOffset < cellEnd2) {
                        curPara = viewCursor.nextHead();
                        Paragraph paragraph = curPara.getElement();
                        // 跳过隐藏的段落
                        while (ViewUtil.isHiddenRange(document2, document, attrSet, paraAttrs, paragraph)) {
                            layoutState.hiddenRange = true;
                            if (layoutState.hiddenStart == -1L) {
                                layoutState.hiddenStart = paragraph.getStartOffset(document2);
                            }
                            layoutState.hiddenEnd = paragraph.getEndOffset(document2);
                            curPara.setHidden(true);
                            curPara = viewCursor.nextHead();
                            if (curPara == null) {
                                layoutState.hiddenRange = false;
                                layoutState.hiddenStart = -1L;
                                layoutState.hiddenEnd = -1L;
                                break;
                            }
                            ((ParaView) curPara).setOffset(0);
                            if (cellEnd2 > curPara.getStartOffset(document2)) {
                                paragraph = curPara.getElement();
                                continue;
                            }
                            layoutState.hiddenRange = false;
                            layoutState.hiddenStart = -1L;
                            layoutState.hiddenEnd = -1L;
                            curPara = null;
                            break;
                        }
                        if (curPara != null) {
                            curPara.setHidden(false);
                            preFrag.appendChild(curPara);
                            applyCharAttrs((TextRangeElement) paragraph, layoutState);
                            layoutState.continued = false;
                            ParaView paraView = (ParaView) curPara;
                            curCB = DirectionUtil.getCellBorder(prePara, paraView, paraAttrs, layoutState, (short) 2);
                            boolean merged;
                            float oldTop;
                            // When borders merge, the previous paragraph's bottom space and bottom
                            // width are given back, and the current top space is charged only when
                            // topMode is 0. With bottom space 4, width 1 and top space 3, paraY
                            // moves by a net -2, h gains 2 and diffH loses 2. oldTop keeps 3,
                            // which becomes the previous border's bottomSpace.
                            if (preCB != null && curCB != null && preCB.mergeNext) {
                                // 边框合并时去掉上一段的下间距和下边框
                                float bottomSpace = preCB.bottomSpace + preCB.getBottomWidth();
                                paraY -= bottomSpace;
                                h += bottomSpace;
                                diffH -= bottomSpace;
                                if (curCB.topMode == 0) {
                                    paraY += curCB.topSpace;
                                    h -= curCB.topSpace;
                                    diffH += curCB.topSpace;
                                    oldTop = curCB.topSpace;
                                } else {
                                    oldTop = 0.0F;
                                }
                                merged = true;
                            } else {
                                oldTop = 0.0F;
                                merged = false;
                            }
                            LayoutView breakView = DirectionUtil.layoutNode(document2, attrSet, paraAttrs, layoutState,
                                    paraView, leftFloats, rightFloats, 0.0F, paraY, width, h, cellEnd2, true, f);
                            float paraSpan = curPara.getLayoutSpan((byte) 1);
                            h -= paraSpan;
                            diffH += paraSpan;
                            paraY += paraSpan;
                            // Layout stops on a break view, an overflow (h below 0), or a
                            // paragraph that took no space.
                            if (paraSpan <= 0.0F || h < 0.0F || breakView != null) {
                                if (breakView != null) {
                                    // A paragraph that breaks at its own start is unlinked from
                                    // its predecessor so it can be handed back whole.
                                    if (breakView == curPara) {
                                        if (curPara.getPreView() != null) {
                                            curPara.getPreView().setNextView(null);
                                        }
                                        curPara.setPreView(null);
                                    } else if (merged) {
                                        preCB.setMerged(true);
                                        preCB.bottomSpace = oldTop;
                                    }
                                    // If nothing of the header fragment survived, the fragment is
                                    // unlinked, and it is also dropped as the section's head
                                    // header.
                                    if (breakView == preFrag.getChildView()) {
                                        if (preFrag.getPreView() != null) {
                                            preFrag.getPreView().setNextView(null);
                                            preFrag.setPreView(null);
                                        }
                                        if (preFrag == section.getHeaderView()) {
                                            section.setHeaderView(null);
                                        }
                                    }
                                    // The break view is pushed back so the next layout pass
                                    // resumes from it.
                                    viewCursor.pushBack(breakView);
                                    stop = true;
                                } else if (curPara.getEndOffset(document2) >= cellEnd2) {
                                    ctn++;
                                    stop = true;
                                    if (ctn >= count) {
                                        lastDone = true;
                                    }
                                } else {
                                    stop = true;
                                }
                            }
                            if (merged) {
                                preCB.setMerged(true);
                                preCB.bottomSpace = oldTop;
                            }
                            maxEndOffset = curPara.getEndOffset(document2);
                            // A view that runs past its element continues in the next view. That
                            // view gets the fragment offset and hidden status 3. Otherwise the
                            // next view starts again at offset 0.
                            if (maxEndOffset > curPara.getElemEnd(document2)) {
                                viewCursor.seekTailOffset(maxEndOffset);
                                LayoutView vw = viewCursor.peekHead();
                                if (vw != null) {
                                    ParaView nextPara = (ParaView) vw;
                                    nextPara.setFragOffset(maxEndOffset, document2);
                                    nextPara.setHiddenParaStatus(3);
                                }
                            } else if (breakView == null) {
                                LayoutView vw = viewCursor.peekHead();
                                if (vw != null) {
                                    ((ParaView) vw).setOffset(0);
                                }
                            }
                            if (stop) {
                                break;
                            }
                            prePara = curPara;
                            preCB = curCB;
                            continue;
                        }
                    }
                    // With no paragraph left in this cell-row, the last laid-out paragraph and
                    // border carry over as predecessors.
                    curCB = preCB;
                    curPara = prePara;
                    break;
                }
                // diffH is the net height placed. A fragment is kept and counted only when it is
                // positive; otherwise it is unlinked.
                if (diffH > 0.0F) {
                    preFrag.setSize(width, diffH);
                    tableHeight += diffH;
                } else {
                    if (preFrag.getPreView() != null) {
                        preFrag.getPreView().setNextView(null);
                    }
                    preFrag.setPreView(null);
                }
                if (!stop) {
                    prePara = curPara;
                    preCB = curCB;
                    ctn++;
                    continue;
                }
                // When layout stopped before the last cell-row, the remaining rows from ctn are
                // kept as pending.
                if (!lastDone) {
                    elements = cellRows;
                    pendingIndex = ctn;
                }
                prePara = curPara;
                preCB = curCB;
                break;
            }
            // After a stop the current row stays as the resume point, unless it is the last row.
            if (stop) {
                if (rowFrag.getNextView() == null) {
                    rowFrag = null;
                }
            } else {
                rowFrag = (RowView) rowFrag.getNextView();
                if (rowFrag != null) {
                    float nextSpan = rowFrag.getLayoutSpan((byte) 1);
                    // The next row is taken only if it fits: with h 10, a next span of 12 steps
                    // back to the current row, 8 continues the outer loop, and exactly 10 ends
                    // with no row. In wrap mode only the sign of h is checked.
                    if (isLockRect && h < 0.0F || !isLockRect && h - nextSpan < 0.0F) {
                        rowFrag = (RowView) rowFrag.getPreView();
                    } else if (isLockRect && h > 0.0F || !isLockRect && h - nextSpan > 0.0F) {
                        continue;
                    } else {
                        rowFrag = null;
                    }
                }
            }
            break;
        }
        // A non-null rowFrag means layout stopped inside the table. In non-wrap mode its children
        // are laid out in the height left after what was placed.
        if (rowFrag != null) {
            if (!isLockRect) {
                long rowEnd = lastEndOffset = rowFrag.getEndOffset(document2);
                // With height 200, tableHeight 50 and no wrap area this passes 150. When nothing
                // was placed, the full height is passed.
                layoutRowChildren(document2, para, rowFrag, rowEnd,
                        height - (tableHeight > 0.0F ? (isWrapArea ? ViewUtil.twelveUnits : 0.0F) + tableHeight : 0.0F),
                        rowsHeight, 2);
            }
            para.setInvalidate(false);
            // 把后续各行的段落追加到待排列表
            LayoutView nextFrag = rowFrag.getNextView();
            while (nextFrag != null) {
                RowView nextRow = (RowView) nextFrag;
                CellView cellFrag = (CellView) nextRow.getChildView();
                long cellEnd = -1L;
                long cellStart = -1L;
                for (; cellFrag != null; cellFrag = (CellView) cellFrag.getNextView()) {
                    int type = cellFrag.getType1();
                    if (type == 37 || type == 35) {
                        if (cellStart != -1L) {
                            cellStart = Math.min(cellStart, cellFrag.getElemStart(document2));
                        } else {
                            cellStart = cellFrag.getElemStart(document2);
                        }
                        cellEnd = Math.max(cellEnd, cellFrag.getElemEnd(document2));
                    }
                }
                Paragraph[] cellRows;
                if (cellStart != -1L && cellEnd != -1L) {
                    cellRows = DirectionUtil.getParagraphs(document2, cellStart, cellEnd);
                } else {
                    cellRows = null;
                }
                int count = cellRows != null ? cellRows.length : 0;
                if (count > 0) {
                    Paragraph[] temp = elements;
                    // The first pending rows start the list at index 0 and move the cursor to
                    // their first paragraph. Later rows are appended without changing
                    // pendingIndex.
                    if (temp == null) {
                        elements = cellRows;
                        pendingIndex = 0;
                        long startOffset = cellRows[0].getStartOffset(document2);
                        viewCursor.seekHeadOffset(startOffset);
                    } else {
                        elements = new Paragraph[temp.length + count];
                        System.arraycopy(temp, 0, elements, 0, temp.length);
                        System.arraycopy(cellRows, 0, elements, temp.length, count);
                    }
                }
                nextFrag = nextRow.getNextView();
            }
        }
        return tableHeight;
    }

    /**
     * 返回从 sectionView 到 preSectionView 各节中最大的内容跨度。
     */
    private float measureSpan(SectionView sectionView, SectionView preSectionView) {
        float ret = 0;
        int direction;
        int axis;
        float v, layoutSpan;
        LayoutView frag;
        while (sectionView != null) {
            v = sectionView.getContentSpan();
            frag = sectionView.getLastChild();
            // The trailing paragraph of non-zero paraType is left out of the span, except when it
            // is the only child of the first section.
            if (frag != null && ((ParaView) frag).getParaType() != 0
                    && (frag != sectionView.getChildView() || sectionView.getPreView() != null)) {
                direction = sectionView.getDirection();
                axis = (direction == 2 || direction == 3) ? (byte) 1 : (byte) 0;
                layoutSpan = frag.getLayoutSpan((byte) axis);
                // The last child is not subtracted when it fills the whole span and nothing has
                // been recorded yet. With v 300, span 300 and ret 0, v stays 300; once ret is 120,
                // the same section gives 0.
                if (!(layoutSpan == v && ret == 0)) {
                    v -= layoutSpan;
                }
            }
            if (v > ret) {
                ret = v;
            }
            // The walk includes preSectionView and ends there; without it the walk runs to the end
            // of the chain. An empty chain gives 0.
            if (sectionView == preSectionView) {
                break;
            }
            sectionView = (SectionView) sectionView.getNextView();
        }

        return ret;
    }

    /**
     * behindSection 超出 section 的限制时，按各栏宽度比例计算新的位置。
     */
    private float findBreakLocation(SectionView section, SectionView behindSection, boolean isZoomSection, float startRow, float[] cols) {
        int axis = !isZoomSection ? 1 : 0;
        float limit = section.getLimitSpan((byte) axis) + section.getHeaderSpan() + section.getFooterSpan();
        LayoutView lastP = behindSection.getChildView();
        float sumWeight = 0.0F;
        float allBodyH = 0.0F;
        // Body height sums the non-wrap paragraphs. The last one counts only when its paraType is
        // 0.
        for (; lastP != null; lastP = lastP.getNextView()) {
            ParaView pv = (ParaView) lastP;
            if (!pv.isWrap() && (lastP.getNextView() != null || pv.getParaType() == 0)) {
                allBodyH += lastP.getLayoutSpan((byte) axis);
            }
        }
        if (allBodyH == 0.0F) {
            allBodyH = behindSection.getBodySpan((byte) axis);
        }
        float allHeaderH = behindSection.getHeaderSpan();
        float allFooterH = behindSection.getFooterSpan();
        float headerBodyH = allHeaderH + allBodyH;
        float spaceLimit = allFooterH + headerBodyH;
        // Both sides are truncated to int, so an overflow inside the same whole unit is ignored:
        // 500.7 against 500.9 changes nothing, and startRow + 1 is returned.
        if ((int) limit < (int) spaceLimit) {
            short dir = section.getDirection();
            float location = 0.0F;
            // If the body alone fits, the last view of the header chain (when header plus body
            // overflows) or of the footer chain is taken.
            if (!(allBodyH > limit)) {
                if (headerBodyH > limit) {
                    lastP = behindSection.getHeaderView();
                } else {
                    lastP = behindSection.getFooterView();
                }
                for (; lastP != null; lastP = lastP.getNextView()) {
                    if (lastP.getNextView() == null) {
                        location = lastP.getLayoutLocation((byte) axis);
                        lastP = lastP.getLastChild();
                        break;
                    }
                }
            } else {
                lastP = behindSection.getLastChild();
                if (lastP != null && lastP.getType() == 3 && ((ParaView) lastP).getParaType() != 0) {
                    lastP = lastP.getPreView();
                }
            }
            if (lastP != null) {
                location += lastP.getLayoutLocation((byte) axis);
                lastP = lastP.getLastChild();
            }
            boolean fixed;
            float result;
            if (lastP != null) {
                boolean isNote = lastP.getType() == 28;
                // Only directions 0, 1 and 2 can give fixed. Direction 1 compares against the
                // overflow, and a type 28 child in direction 2 counts half its span.
                fixed = dir == 2
                        ? location + lastP.getLayoutLocation((byte) 1)
                        + (isNote ? lastP.getLayoutSpan((byte) 1) / 2.0F : 0.0F) >= limit
                        : dir == 1 ? location + lastP.getLayoutLocation((byte) 0) >= spaceLimit - limit
                        : dir == 0 && location + lastP.getLayoutLocation((byte) 0) >= limit;
                result = startRow;
            } else {
                result = Math.max(startRow, spaceLimit);
                fixed = false;
            }
            if (fixed) {
                int colNum = cols.length;
                for (int i = 0; i < colNum; i++) {
                    sumWeight += cols[i] / cols[0];
                }
                // Each column is weighted against the first, and the overflow is shared by the
                // last column's weight. With cols {100, 100, 200} the weight sum is 4, so an
                // overflow of 40 gives extra = 40 * 2 / 4 = 20. cols needs at least one entry, and
                // cols[0] is the divisor.
                float extra = (spaceLimit - limit) * cols[colNum - 1] / cols[0] / sumWeight;
                float extended = extra + startRow;
                LayoutView first = behindSection.getChildView();
                if (first == null) {
                    first = behindSection.getHeaderView();
                    if (first == null) {
                        first = behindSection.getFooterView();
                    }
                    if (first != null) {
                        first = first.getChildView();
                    }
                }
                // spaceLimit is redefined as the limit plus the first line's span. A match there
                // returns startRow without the extra 1.
                if (first != null) {
                    LayoutView line = first.getChildView();
                    if (line != null) {
                        spaceLimit = limit + line.getLayoutSpan((byte) axis);
                    }
                    if (ViewUtil.nearlyEqual(startRow - limit + extra, spaceLimit - limit, 2)) {
                        return startRow;
                    }
                    startRow = Math.max(extended, spaceLimit);
                } else {
                    startRow = extended;
                }
            } else {
                startRow = result;
            }
        }
        // Every other path adds 1 to the result.
        return startRow + 1.0F;
    }

    /**
     * 依次排列 view 之后的行内视图；末尾超出版面但仍在可见区域内时置位 1。
     */
    private int alignInlineViews(LayoutView view, OffsetAware alignComponent, int flag, int direction) {
        if (view != null) {
            LayoutView preFrag = view.getPreView();
            short colOrder;
            // Views are repositioned only after an inline predecessor. Wrap views are skipped and
            // never become the predecessor.
            if (preFrag != null && preFrag.isInline()) {
                colOrder = view.getDirection();
                for (; view != null; view = view.getNextView()) {
                    if (!((ParaView) view).isWrap()) {
                        if (preFrag != null) {
                            ManagedBorderBox border = (ManagedBorderBox) view.getBorder();
                            float borderSpace = 0.0F;
                            if (colOrder == 2) {
                                // With predecessor y 100 and span 20, top inset 2, border width 1
                                // and top space 3, the view goes to y 126.
                                float y = preFrag.getLayoutLocation((byte) 1) + preFrag.getLayoutSpan((byte) 1)
                                        + view.getTopInset();
                                if (border != null) {
                                    borderSpace = border.getTopWidth() + border.topSpace;
                                }
                                view.setY(y + borderSpace);
                            } else if (colOrder == 1) {
                                float x = preFrag.getLayoutLocation((byte) 0) - view.getLayoutSpan((byte) 0)
                                        + view.getLeftInset();
                                if (border != null) {
                                    borderSpace = border.getLeftWidth() + border.leftSpace;
                                }
                                view.setX(x + borderSpace);
                            } else if (colOrder == 0) {
                                float x = preFrag.getLayoutLocation((byte) 0) + preFrag.getLayoutSpan((byte) 0)
                                        + view.getLeftInset();
                                if (border != null) {
                                    borderSpace = border.getLeftWidth() + border.leftSpace;
                                }
                                view.setX(x + borderSpace);
                            }
                        }
                        preFrag = view;
                    }
                }
            } else {
                colOrder = 0;
            }
            if (preFrag != null && alignComponent != null) {
                float todoLocation = preFrag.getLayoutLocation((byte) 1);
                for (LayoutView para = preFrag.getParent(); para != null && para.getType() != 8; para = para.getParent()) {
                    todoLocation += colOrder == 2 ? para.getY() : para.getX();
                }
                // Bit 1 is set only when the last view passes the far margin yet still lies within
                // the parent bounds scaled by zoom.
                if (direction == 2 ? preFrag.getLayoutSpan((byte) 1) + todoLocation > alignComponent.getHeight() - alignComponent.getBottomMargin()
                        : direction == 1 ? todoLocation < alignComponent.getLeftMargin()
                        : preFrag.getLayoutSpan((byte) 1) + todoLocation > alignComponent.getWidth() - alignComponent.getRightMargin()) {
                    STWord wordView = (STWord) alignComponent.getContainer();
                    if (wordView != null) {
                        ae rect = wordView.getParentBounds();
                        if (rect != null) {
                            float zooms = wordView.getZoom();
                            float location = todoLocation + alignComponent.getY();
                            boolean visible = false;
                            if (direction == 2) {
                                if (location <= (rect.b + rect.d) / zooms) {
                                    visible = true;
                                }
                            } else {
                                int left = rect.a;
                                if (direction == 1 ? location <= left / zooms : location <= (left + rect.c) / zooms) {
                                    visible = true;
                                }
                            }
                            if (visible) {
                                flag |= 1;
                            }
                        }
                    }
                }
            }
        }
        return flag;
    }

    /**
     * 排版单个段落视图，合并脏区域并返回变化标记。
     */
    private int layoutView(OffsetAware board, ParaView view, LayoutView preFrag, ViewBounds dirtyRegion, ViewBounds bounds,
                           long startOffset, long endOffset, long mayNewLimitOffset, int flags, short direction, int changeBits, boolean needFix) {
        int preY = (int) view.getY();
        int preH = (int) view.getLayoutSpan((byte) 1);
        float location;
        if (direction == 2) {
            location = view.getY();
        } else {
            location = view.getX();
        }
        // Parent offsets up to type 8 make location absolute, unless needFix is set.
        for (LayoutView preParent = view.getParent(); preParent != null && preParent.getType() != 8 && !needFix; preParent = preParent.getParent()) {
            location += direction == 2 ? preParent.getY() : preParent.getX();
        }
        float start;
        // start is the space from the view to the far margin. With height 1000, bottom margin 72
        // and location 300 it is 628, then 628.05 below. needFix uses half the board size.
        if (direction == 2) {
            float selfH = board.getHeight();
            if (!needFix) {
                float bottom = board.getBottomMargin();
                start = selfH - bottom - location;
            } else {
                start = selfH / 2.0F;
            }
        } else if (direction == 1) {
            if (!needFix) {
                start = location + view.getLayoutSpan((byte) 0) - board.getLeftMargin();
            } else {
                float selfW = board.getWidth();
                start = selfW / 2.0F;
            }
        } else if (!needFix) {
            float selfW = board.getWidth();
            float right = board.getRightMargin();
            start = selfW - right - location;
        } else {
            float selfW = board.getWidth();
            start = selfW / 2.0F;
        }
        start = (float) (start + 0.05);
        if (preFrag != null && preFrag.getType() == 5) {
            start -= ((SectionView) preFrag).getHeaderSpan();
        }

        dirtyRegion.reset();
        flags = TextLayoutUtil.setBit(flags, 4, true);

        // Revision nodes must be collected before layout rebuilds the view, and annotations are
        // attached only after it.
        Vector<RevisionNode> revisions = new Vector<>();
        RevisionLayoutHelper.getInstance().collectRevisionNodes(document2, view, revisions);
        view.layout(document2, attrSet, paraAttrs, layoutState, leftFloats, rightFloats, dirtyRegion, startOffset, endOffset, mayNewLimitOffset, direction, flags, start);
        RevisionLayoutHelper.getInstance().attachAnnotations(view, paraAttrs, revisions);

        // Under needFix the dirty region is shifted from its container's coordinates to the
        // board's.
        if (needFix) {
            LayoutView iter = ViewUtil.findContainerParent(view);
            if (iter != board && iter != null && board != null) {
                dirtyRegion.x += board.getX() - iter.getX();
                dirtyRegion.y += board.getY() - iter.getY();
            }
        }

        // An empty bounds is replaced rather than unioned, so its stale origin never widens the
        // dirty area.
        if (bounds.width <= 0 || bounds.height <= 0) {
            bounds.x = dirtyRegion.x;
            bounds.y = dirtyRegion.y;
            bounds.width = dirtyRegion.width;
            bounds.height = dirtyRegion.height;
        } else {
            bounds.unionInPlace(dirtyRegion);
        }
        // A wrap view is registered as a float only once.
        if (view.isWrap() && !leftFloats.contains(view)) {
            leftFloats.add(view);
        }
        if (leftFloats.size() > 0) {
            if (view.isWrap()) {
                // Integer y and height are compared, so a sub-unit move of a wrap view does not
                // set bit 4.
                changeBits |= (preY == (int) view.getY() && preH == (int) view.getLayoutSpan((byte) 1)) ? 0 : 4;
            } else if (FloatLayout.intersects(document2, view, leftFloats)) {
                changeBits = changeBits | 1 | 4;
            }
        }

        // Any right float marks bits 1 and 4.
        if (rightFloats.size() > 0) {
            changeBits = changeBits | 1 | 4;
        }
        if (view.getType() == 4 && ((TableView) view).needBackLayout()) {
            changeBits |= 4;
        } else if (view.getType() == 66) {
            changeBits |= 1;
        }
        return changeBits;
    }
}
