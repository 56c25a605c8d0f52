package emo.wp.layout;

import emo.commonkit.BitUtil;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.i.i.layout.FragmentSource;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutInfo;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.TextRangeElement;
import emo.wp.funcs.textFrame.TextFrameUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;
import java.util.Vector;

/**
 * 页面布局管理器
 */
public class BasePageLayouter implements LayoutEngine {

    protected Object lock = new Object();

    protected int columnCount, endNoteCount;
    protected boolean continuedToNextPage;

    protected LayoutContext attrSet = new LayoutContext();
    protected ParagraphAttributes paraAttrs = new ParagraphAttributes();
    protected ParagraphAttributes extraParaAttrs;

    protected CharAttributes layoutState = new CharAttributes();
    protected Vector leftFloats = new Vector<>(), rightFloats = new Vector<>();

    private boolean compactMode, keepTogether2;
    protected long lastOffset;

    protected long endLimit;

    protected FragmentSource borderB;

    protected long sectionStart;

    protected AttributeStyleManager document;
    protected Document2 document2;

    ViewIterator viewCursor;

    protected Paragraph[] elements;
    protected int pendingIndex;// 挂起view的索引

    /**
     * 判断 leftFloats 中是否有起始位置在 [leftStart, leftEnd) 内、水平对齐方式为 3 的浮动对象
     *
     * @param doc       对应的DOC
     * @param leftStart 区间开始位置
     * @param leftEnd   区间结束位置
     * @return 是否存在这样的对象
     */
    private boolean hasAlignedFrameBetween(Document2 doc, long leftStart, long leftEnd) {
        boolean flag = false;
        int size = leftFloats.size();
        if (size == 0) {
            return flag;
        }
        int i = 0;
        LayoutItem item;
        for (; i < size; i++) {
            item = (LayoutItem) leftFloats.get(i);
            // Null entries are removed from leftFloats while scanning.
            if (item == null) {
                leftFloats.remove(i);
                continue;
            }
            long startOffset = item.getStartOffset(doc);
            // The range is half-open: leftStart is included and leftEnd is not.
            if (startOffset < leftStart || startOffset >= leftEnd) {
                continue;
            }
            if (item.getRow() != 49) {
                continue;
            }
            LayoutInfo info = item.getInfo();
            if (info == null) {
                continue;
            }
            byte alignTo = info.getHorAlignTo();
            if (alignTo != 3 && alignTo != 3) {
                continue;
            }
            flag = true;
            break;
        }
        return flag;
    }

    /**
     * 判断当前段落 view 和要显示的段落类型是否不匹配
     */
    private boolean isParaTypeMismatch(Paragraph para, LayoutView view) {
        int viewType = view.getType();
        int paraType = document.getParaSpecialType(para);

        if (paraType == Integer.MIN_VALUE && viewType != 3) {
            return true;
        }
        // A type 0 paragraph also needs the view to belong to this same paragraph.
        if (paraType == 0 && (para != view.getElement() || viewType != 4)) {
            return true;
        }
        if (paraType == 1 && viewType != 24) {
            return true;
        }
        if (paraType == -48 && viewType != 25) {
            return true;
        }
        // This check applies only to paragraphs that TextFrameUtil does not treat as special.
        if (document.getOtherIntAttr(para) != null) {
            if (!TextFrameUtil.isSpecialPara(document2, para)) {
                if (viewType != 66) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 判断 view 对应的范围是否需要布局（仅当 borderB 中有子项时才检查）
     *
     * @param view 布局 view
     * @return 范围是否被标记
     */
    private boolean hasContentInRange(LayoutView view, long startOffset, long endOffset) {
        boolean put = false;
        // Without children in borderB, nothing counts as flagged.
        if (borderB.getChildTotal() > 0) {
            // 段落视图取整个段落的范围
            if (view.getType() == 4) {
                startOffset = view.getElemStart(document2);
                endOffset = view.getElemEnd(document2);
            }
            // The range is passed as a start offset and a length.
            put = WpTextUtils.isNoteRangeFlagged(document2, startOffset, endOffset - startOffset);
        }
        return put;
    }

    /**
     * 判断 view 是否位于 first 之后的兄弟视图中
     *
     * @param first 起始 view（自身不参与比较）
     * @param view  要查找的 view
     * @return true/false
     */
    private boolean containsView(LayoutView first, LayoutView view) {
        // first itself is never matched. Only the views after it are searched, up to the end of
        // the chain.
        LayoutView temp = first;
        do {
            temp = temp.getNextView();
            if (temp == null) {
                return false;
            }
        } while (temp != view);
        return true;
    }

    /**
     * 比较分区 pgh 与 attr 的布局属性（分区类型、草稿类型、文字方向、纸张尺寸等）是否一致，
     * 并检查 view（为空时为 sectionView）到 sectionView 之间的分区是否都没有 header views
     */
    private boolean isPageBreakAllowed(ParagraphAttributes attr, Paragraph pgh, SectionView view, SectionView sectionView, ParagraphView paraView) {
        if (pgh == null) {
            return false;
        }
        byte type = (byte) document.getSectionType(pgh);
        if (type != 1) {
            return false;
        }
        Document2 doc = document2;
        long start = pgh.getStartOffset(doc);

        // The paragraph at the section's start offset must not force a new page.
        Paragraph paragraph = doc.getParagraph0(start);
        if (paragraph != null && document.isNewPageBeforePara(paragraph)) {
            return false;
        }
        if (attr.draftType != document.getDraftType(pgh)) {
            return false;
        }
        // Row/column and line draft types only matter when a draft type is set.
        if (attr.draftType != 0) {
            if (attr.draftRowColumnType != document.getDraftRowColumnType(pgh)
                    || attr.draftLineType != document.getDraftLineType(pgh)) {
                return false;
            }
        }
        byte sectiontype = (byte) document.getTextDirection(pgh);
        if (attr.textDirection != sectiontype) {
            return false;
        }
        // The paper size check is skipped when the paragraph view's root is of type 47.
        if (paraView.getRoot() == null || paraView.getRoot().getType() != 47) {
            short[] paperInfo = document.getSectionPaper(pgh.getAttributes());
            float width = document.getPaperWidth(paperInfo) * MeasureUtil.pixelsPerPoint;// 纸张宽度
            float height = document.getPaperHeight(paperInfo) * MeasureUtil.pixelsPerPoint;// 纸张高度
            byte multiPageType = (byte) document.getMultiPageType((AttributeSet2) document2);
            short[] marginInfo = document.getSectionMargin(pgh.getAttributes());
            float paperLeft = document.getLeftMargin(marginInfo) * MeasureUtil.pixelsPerPoint;
            float paperRight = document.getRightMargin(marginInfo) * MeasureUtil.pixelsPerPoint;
            // Multi-page type 2 halves the height when columnLayoutMode is non-zero and halves the
            // width otherwise. Types 3 and 4 always halve the width, so a 595pt width is compared
            // as 297.5pt.
            if (multiPageType != 2) {
                if (multiPageType == 3 || multiPageType == 4) {
                    width /= 2;
                }
            } else if (paraAttrs.columnLayoutMode != 0) {
                height /= 2;
            } else {
                width /= 2;
            }
            width += ViewUtil.wordWidth(document2, attrSet, width, paperLeft, paperRight, (STWord) paraView.getContainer());
            // 以 1/20 为单位比较纸张宽度和高度
            if ((int) (attr.sectionWidth / MeasureUtil.pixelsPerPoint * 20.0F + 0.3)
                    != (int) (width / MeasureUtil.pixelsPerPoint * 20.0F + 0.3)
                    || (int) (attr.sectionHeight / MeasureUtil.pixelsPerPoint * 20.0F + 0.3)
                    != (int) (height / MeasureUtil.pixelsPerPoint * 20.0F + 0.3)) {
                return false;
            }
        }
        // With singlePageFlag 1, header views are not checked at all.
        if (attr.singlePageFlag == 1) {
            return true;
        }
        boolean flag = false;
        SectionView sec = view == null ? sectionView : view;
        // The walk starts at view, or at sectionView when view is null. It stops at sectionView or
        // at the first section that has header views. The result is true only if the section it
        // stopped on has no header views.
        for (; sec != null; sec = (SectionView) sec.getNextView()) {
            if (sec.getHeaderViews() != null) {
                flag = true;
            } else {
                flag = false;
            }
            if (sec == sectionView || flag) {
                break;
            }
        }
        return !flag;
    }

    /**
     * 从 columnCount 开始依次布局尾注视图，空间不足时停止
     *
     * @return 尾注占用的尺寸
     */
    private float layoutEndNotes2(SectionView section, float start, float end, float width, float height) {
        // columnCount indexes the next end note to lay out. Nothing is left once it reaches
        // endNoteCount.
        if (columnCount >= endNoteCount) {
            return 0;
        }
        continuedToNextPage = false;
        boolean checkLimit = attrSet.limitMode == 0;
        if (checkLimit) {
            // In limit mode 0, no end notes are laid out when the first pending one lies after
            // sectionStart.
            if (paraAttrs.hasEndNoteArea && sectionStart < document2.getAreaEndOffset(sectionStart)) {
                return 0f;
            }
            if (((ComposeElement) document2.getEndNoteElement(columnCount)).getLocation(document2) > sectionStart) {
                return 0f;
            }
        }

        // Bit 4 is set only for the first paragraph, when the section has no child or header
        // views, and it is cleared after that paragraph. Bits 19 and 25 mirror compactMode and
        // keepTogether2.
        boolean isendOfdoc = section.getChildView() == null && section.getHeaderViews() == null;
        int relayoutable = BitUtil.setBit(0, 4, isendOfdoc);
        if (compactMode) {
            relayoutable = BitUtil.setBit(relayoutable, 19, true);
        }
        if (keepTogether2) {
            relayoutable = BitUtil.setBit(relayoutable, 25, true);
        }
        LayoutView prev = null;
        ManagedBorderBox pre = null, temp = null;

        float height2 = 0f;
        boolean full = false; // 空间不足，停止布局
        long startOffs = 0, endOffs, preOffs;
        while (columnCount < endNoteCount) {
            Paragraph endNote = document2.getEndNoteElement(columnCount);
            endOffs = endNote.getEndOffset(document2);
            // startOffs holds the end of the last laid view. An end note ending before it is
            // skipped, although columnCount still advances.
            if (startOffs <= endOffs) {
                if (checkLimit && ((ComposeElement) endNote).getLocation(document2) > sectionStart) {
                    return height2;
                }
                // 创建尾注 view
                LayoutView arv = NodeFactory.createView(endNote, (short) 9, null);
                arv.setDirection((short) 1);
                section.appendFooterView(arv);
                startOffs = endNote.getStartOffset(document2);

                // The start of a hidden run is kept only while a run is still active from before.
                if (!layoutState.hiddenRunActive) {
                    layoutState.hiddenRunStart = -1;
                }

                float curX = 0;
                float height3 = 0;
                ParaView paraView;
                while (startOffs < endOffs) {
                    LayoutView p = viewCursor.nextTail();// 正在布局的view
                    Paragraph pghOfPara = p.getElement();
                    // 判断是否为隐藏文字
                    while (ViewUtil.isHiddenRange(document2, document, attrSet, paraAttrs, pghOfPara)) {
                        layoutState.hiddenRunActive = true;// 是否有隐藏文字段落
                        if (layoutState.hiddenRunStart == -1) {
                            layoutState.hiddenRunStart = pghOfPara.getStartOffset(document2); // 隐藏文字段落的开始
                        }
                        layoutState.hiddenRunEnd = pghOfPara.getEndOffset(document2); // 隐藏文字段落的结束
                        p.setHidden(true);
                        p = viewCursor.nextTail();
                        if (p == null) {
                            layoutState.hiddenRunActive = false;
                            layoutState.hiddenRunEnd = layoutState.hiddenRunStart = -1;
                            break;
                        }

                        ((ParaView) p).setOffset(0);
                        if (endOffs <= p.getStartOffset(document2)) {
                            viewCursor.setEndState(p); // 下一段落已超出当前尾注范围
                            layoutState.hiddenRunActive = false;
                            layoutState.hiddenRunEnd = layoutState.hiddenRunStart = -1;
                            p = null;
                            break;
                        }
                        pghOfPara = p.getElement();
                    }
                    if (p == null) {
                        break;
                    }
                    p.setHidden(false);
                    arv.appendChild(p);
                    fillParaStyle((TextRangeElement) pghOfPara, layoutState);
                    layoutState.fragmentPending = false;

                    paraView = (ParaView) p;
                    temp = DirectionUtil.getCellBorder(prev, paraView, paraAttrs, layoutState, (short) 1);
                    boolean extraWidth = false;
                    float width2 = 0;
                    // When the previous border has flagThree, its thickness and top extent are
                    // given back so the two borders merge. A fixedSide of 3 instead uses the
                    // current border's right padding, which later becomes the previous border's
                    // thickness.
                    if (pre != null && temp != null) {
                        if (pre.flagThree) { // 合并前一个边框
                            float prewidth = pre.thickness + pre.getTopExtent();
                            curX -= prewidth;
                            width += prewidth;
                            height3 -= prewidth;
                            if (temp.fixedSide == 3) {
                                curX += temp.rightPadding;
                                width -= temp.rightPadding;
                                height3 += temp.rightPadding;
                                width2 = temp.rightPadding;
                            }
                            extraWidth = true;
                        }
                    }
                    LayoutView pv = DirectionUtil.layoutElement(document2, attrSet, paraAttrs, layoutState, paraView,
                            leftFloats, rightFloats, curX, end, width, height, endOffs, true, relayoutable);
                    // Layout runs right to left. Each span moves curX left and uses up width. For
                    // example, width 500 and span 120 leave width 380 and curX -120.
                    float tempHeight = p.getLayoutSpan((byte) 0);
                    width -= tempHeight;
                    height3 += tempHeight;
                    curX -= tempHeight;

                    // Stop when the view took no space, no width is left, or the layout returned a
                    // view that still has to be placed.
                    if (tempHeight <= 0 || width <= 0 || pv != null) {
                        if (pv != null) {
                            if (pv == p) {
                                if (p.getPreView() != null) {
                                    // pv == p means nothing of this paragraph fitted, so it is
                                    // unlinked from the previous sibling and left for the next
                                    // page.
                                    p.getPreView().setNextView(null);
                                }
                                p.setPreView(null);
                            } else if (extraWidth) {
                                pre.setTopCollapsed(true);
                                pre.thickness = width2;
                            }

                            // If even the first child did not fit, the end note view is detached.
                            // If it was the only footer view, the section's footer list is
                            // cleared.
                            if (pv == arv.getChildView()) {// 没空间能让第一个view排版
                                if (arv.getPreView() != null) {
                                    arv.getPreView().setNextView(null);
                                    arv.setPreView(null);
                                }
                                if (arv == section.getFooterViews()) {
                                    section.setFooterViews(null);
                                }
                            }
                            viewCursor.setEndState(pv);
                        } else if (p.getEndOffset(document2) >= endOffs) {
                            columnCount++;
                        }
                        full = true;
                    }

                    relayoutable = isendOfdoc ? BitUtil.setBit(relayoutable, 4, false) : relayoutable;
                    isendOfdoc = false;
                    if (extraWidth) {
                        pre.setTopCollapsed(true);
                        pre.thickness = width2;
                    }

                    // If the view ran past its paragraph's end, the paragraph continues. Views
                    // before preOffs are hidden, and the next view resumes as a fragment at
                    // preOffs. Otherwise, after a full layout, the next view starts from offset 0.
                    startOffs = (preOffs = p.getEndOffset(document2)); // Next LayoutView start offset
                    // 针对一个段落换页继续附加的情况下
                    if (preOffs > p.getElemEnd(document2)) {
                        viewCursor.hideTailBefore(preOffs);
                        LayoutView nextView = viewCursor.peekTail();
                        if (nextView != null) {
                            ParaView nextLayoutView = (ParaView) nextView;
                            nextLayoutView.setFragOffset(preOffs, document2);
                            nextLayoutView.setHiddenParaStatus(3);
                        }
                    } else if (pv == null) {
                        LayoutView nextView = viewCursor.peekTail();
                        if (nextView != null) {
                            ((ParaView) nextView).setOffset(0);
                        }
                    }
                    prev = p;
                    pre = temp;
                    if (full) {
                        break;
                    }
                }
                // The end note block is placed left of start. Children get x from right to left.
                // With height3 300 and spans 100 then 200, the first child sits at 200 and the
                // second at 0, each plus its insets and border.
                if (height3 > 0) {
                    start -= height3;
                    arv.setLocation(start, end);
                    arv.setSize(height3, height);
                    height2 += height3;
                    LayoutView nv = arv.getChildView();
                    while (nv != null) {
                        height3 -= nv.getLayoutSpan((byte) 0);
                        ManagedBorderBox border = (ManagedBorderBox) nv.getBorder();
                        float leftIsets = border == null ? 0 : border.getTopExtent() + border.thickness;
                        nv.setX(height3 + nv.getLeftInset() + leftIsets);
                        nv = nv.getNextView();
                    }
                } else {
                    // Nothing was laid out, so the empty end note view is unlinked.
                    if (arv.getPreView() != null) {
                        arv.getPreView().setNextView(null);
                    }
                    arv.setPreView(null);
                }

                // Both paths return. continuedToNextPage is set only when an end note at the tail
                // cursor lies before sectionStart.
                if (full) { // 检查是否有未布局尾注
                    startOffs = viewCursor.getTailOffset();
                    if (startOffs < document2.getAreaEndOffset(startOffs)) {
                        Paragraph ent = document2.getEndNote(startOffs);
                        if (ent != null && ((ComposeElement) ent).getLocation(document2) < sectionStart) {
                            continuedToNextPage = true;
                            return height2;
                        }
                    }
                    return height2;
                }
            }
            columnCount++;
        }
        return height2;
    }

    /**
     * 继续布局挂起的尾注视图（elements 从 pendingIndex 开始）
     *
     * @return 尾注占用的尺寸
     */
    private float layoutSavedEndNotes(SectionView section, float start, float end, boolean first) {
        // 恢复挂起的状态
        Paragraph[] elems = this.elements;
        int index = this.pendingIndex;
        this.elements = null;
        this.pendingIndex = 0;

        // The first call on a page reserves twelveUnits of the available space.
        float width = start - (first ? ViewUtil.twelveUnits : 0);
        int count = elems.length;
        long endOffs, preOffs, startOffs = 0;
        int relayoutable = BitUtil.setBit(0, 4, first);
        if (compactMode) {
            relayoutable = BitUtil.setBit(relayoutable, 19, true);
        }
        if (keepTogether2) {
            relayoutable = BitUtil.setBit(relayoutable, 25, true);
        }

        LayoutView oldView = null; // Previous LayoutView
        ParaView paraView;
        ManagedBorderBox pre = null, temp = null;
        boolean extraWidth = false;
        float width2 = 0;
        float height = 0f;
        boolean full = false; // 空间不足，停止布局
        while (index < count) {
            endOffs = elems[index].getEndOffset(document2);
            if (startOffs <= endOffs) {
                LayoutView arv = NodeFactory.createView(elems[index], (short) 9, null);
                arv.setDirection((short) 1);
                // This replaces the section's footer views, whereas layoutEndNotes2 appends to
                // them.
                section.setFooterViews(arv);
                startOffs = elems[index].getStartOffset(document2);

                float curX = 0;
                float height3 = 0;
                while (startOffs < endOffs) {
                    LayoutView p = viewCursor.nextHead();
                    Paragraph pgh = p.getElement();
                    while (ViewUtil.isHiddenRange(document2, document, attrSet, paraAttrs, pgh)) {
                        p.setHidden(true);
                        p = viewCursor.nextHead();
                        if (p == null) {
                            break;
                        }
                        ((ParaView) p).setOffset(0);
                        // The view past this end note's range is pushed back as pending for the
                        // head cursor.
                        if (endOffs <= p.getStartOffset(document2)) {
                            viewCursor.setHeadPending(p);
                            p = null;
                            break;
                        }
                        pgh = p.getElement();
                    }

                    if (p == null) {
                        break;
                    }
                    p.setHidden(false);
                    arv.appendChild(p);
                    fillParaStyle((TextRangeElement) pgh, layoutState);
                    layoutState.fragmentPending = false;

                    paraView = (ParaView) p;
                    temp = DirectionUtil.getCellBorder(oldView, paraView, paraAttrs, layoutState, (short) 1);
                    extraWidth = false;
                    width2 = 0;
                    if (pre != null && temp != null) {
                        if (pre.flagThree) { // 合并前一个边框
                            float prewidth = pre.thickness + pre.getTopExtent();
                            curX -= prewidth;
                            width += prewidth;
                            height3 -= prewidth;
                            if (temp.fixedSide == 3) {
                                curX += temp.rightPadding;
                                width -= temp.rightPadding;
                                height3 += temp.rightPadding;
                                width2 = temp.rightPadding;
                            }
                            extraWidth = true;
                        }
                    }

                    LayoutView pv = DirectionUtil.layoutElement(document2, attrSet, paraAttrs, layoutState, paraView,
                            leftFloats, rightFloats, curX, 0, width, end, endOffs, true, relayoutable);
                    float tempHeight = p.getLayoutSpan((byte) 0);
                    width -= tempHeight;
                    height3 += tempHeight;
                    curX -= tempHeight;

                    if (tempHeight <= 0 || width <= 0 || pv != null) {
                        if (pv != null) {
                            if (pv == p) {
                                if (p.getPreView() != null) {
                                    p.getPreView().setNextView(null);
                                }
                                p.setPreView(null);
                            } else if (extraWidth) {
                                pre.setTopCollapsed(true);
                                pre.thickness = width2;
                            }

                            if (pv == arv.getChildView() && arv.getPreView() != null) {
                                // 没空间能让第一个view排版
                                arv.getPreView().setNextView(null);
                                arv.setPreView(null);
                            }
                            // Layout resumes from pv on the next page.
                            viewCursor.setHeadPending(pv);
                        } else if (p.getEndOffset(document2) >= endOffs) {
                            index++;
                        }
                        full = true;
                    }

                    relayoutable = first ? BitUtil.setBit(relayoutable, 4, false) : relayoutable;
                    first = false;
                    if (extraWidth) {
                        pre.setTopCollapsed(true);
                        pre.thickness = width2;
                    }

                    startOffs = (preOffs = p.getEndOffset(document2)); // Next LayoutView start offset

                    if (preOffs > p.getElemEnd(document2)) {
                        viewCursor.hideHeadBefore(preOffs);
                        LayoutView nextView = viewCursor.peekHead();
                        if (nextView != null) {
                            ParaView nextLayoutView = (ParaView) nextView;
                            nextLayoutView.setFragOffset(preOffs, document2);
                            nextLayoutView.setHiddenParaStatus(3);
                        }
                    } else if (pv == null) {
                        LayoutView nextView = viewCursor.peekHead();
                        if (nextView != null) {
                            ((ParaView) nextView).setOffset(0);
                        }
                    }
                    // On a break, pre and oldView keep their previous values. Nothing after the
                    // loop reads them.
                    if (full) {
                        break;
                    }
                    pre = temp;
                    oldView = p;
                }
                if (height3 > 0) {
                    // Only the size is set here, with end as the height. The location is left to
                    // the caller.
                    arv.setSize(height3, end);
                    height += height3;
                    LayoutView nv = arv.getChildView();
                    while (nv != null) {
                        height3 -= nv.getLayoutSpan((byte) 0);
                        ManagedBorderBox border = (ManagedBorderBox) nv.getBorder();
                        float leftIsets = border == null ? 0 : border.getTopExtent() + border.thickness;
                        nv.setX(height3 + nv.getLeftInset() + leftIsets);
                        nv = nv.getNextView();
                    }
                } else {
                    if (arv.getPreView() != null) {
                        arv.getPreView().setNextView(null);
                    }
                    arv.setPreView(null);
                }
                // The unfinished notes are kept as pending state for the next call.
                if (full) {
                    // 挂起剩余的尾注
                    elements = elems;
                    pendingIndex = index;
                    return height;
                }
            }
            index++;
        }
        return height;
    }

    /**
     * 依次布局 view 中范围被标记的子视图
     *
     * @param section 分区
     * @param view    父视图
     * @return 这次布局占据的尺寸之和
     */
    private float layoutChildViews(SectionView section, LayoutView view, float X, float Y, boolean width,
                                   boolean height, long start, boolean end) {

        boolean flag;
        LayoutView firstChild = view.getChildView();
        float total = 0;
        // Only children whose range is flagged are laid out. Each uses the same X and Y and its
        // own start offset, and their sizes are summed.
        while (firstChild != null) {
            long start1 = firstChild.getStartOffset(document2);
            long end2 = firstChild.getEndOffset(document2);
            flag = hasContentInRange(firstChild, start1, end2);

            if (!flag) {
                firstChild = firstChild.getNextView();
                continue;
            }
            float height3 = layoutNode(section, firstChild, X, Y, width, height, firstChild.getStartOffset(document2), end);
            total += height3;
            firstChild = firstChild.getNextView();

        }
        return total;
    }

}
