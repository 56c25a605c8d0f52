package emo.wp.layout;

import app.table.view.node.TableView;
import emo.i.i.layout.FragmentSource;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.commonkit.BitUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.control.STWord;
import emo.simpletext.model.TextModel;
import emo.simpletext.model.TextRangeElement;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.Vector;

/**
 * Lays out page columns and text frames. The fields hold the cursor state that layoutColumn
 * snapshots and restores when column heights are rebalanced.
 */
public class BasePageLayouter implements LayoutEngine {

    protected int columnCount;
    protected boolean keepTogether;
    protected boolean continuedToNextPage;
    private boolean compactMode;
    private boolean keepTogether2;
    protected long lastOffset;

    protected AttributeStyleManager document;
    protected ParagraphAttributes textBuffer;
    protected Document2 document2; //文档模型
    protected Paragraph currentElement; // 当前段落
    protected long sectionStart;
    protected long endLimit;

    protected FragmentSource borderA;
    protected FragmentSource borderB;
    protected FragmentSource endNoteView;
    protected FragmentSource borderD;


    ViewIterator viewCursor;

    protected boolean finished;

    protected Paragraph[] elements;
    protected int pendingIndex;

    protected Object lock = new Object();

    protected LayoutContext attrSet = new LayoutContext();
    /**
     * 排版文本框时用于备份attrSet中的文本模型。
     */
    private TextModel fieldModel = new TextModel();
    protected ParagraphAttributes paraAttrs = new ParagraphAttributes();
    protected CharAttributes layoutState = new CharAttributes();
    protected Vector leftFloats = new Vector<>();
    protected Vector rightFloats = new Vector<>();

    /**
     * 将页面内容排入各栏中。
     *
     * @param page
     *            页面。
     * @param flags
     *            标志。
     */
    private void layoutColumn(PageView page, int flags) {
        prepareContainer((Node) page, (short) 2);
        SectionView firstColumn = (SectionView) page.getChildView();
        if (firstColumn == null) {
            firstColumn = (SectionView) NodeFactory.createView(currentElement, (short) 6, null);
            firstColumn.setParent(page);
            page.setChildView(firstColumn);
        } else {
            firstColumn.setElement(currentElement);
        }
        // Running y of the next section on the page. It grows by each finished section's span.
        float h = page.topMargin;
        // Example: pageWidth 600 with margins 72 and 72 gives w = 456.
        float w = paraAttrs.pageWidth - page.leftMargin - page.rightMargin;
        // Example: pageHeight 800 with margins 72 and 72 gives 656. A rebalance replaces it with
        // the balanced height.
        float availH = paraAttrs.pageHeight - page.topMargin - page.bottomMargin;
        Paragraph initElement = currentElement;
        // Height left on the page for further sections. Only the last column of a section uses it.
        float pageRemain = availH;
        LayoutView oldBodyPending = null;
        LayoutView oldTailPending = null;
        Paragraph[] oldElements = null;
        LayoutView oldHeadPending = null;
        boolean continueInCol = true;
        float leftInset = 0.0F;
        float rightInset = 0.0F;
        // Counts balancing attempts for the current section. The first attempt goes through
        // layoutNoteColumns and later ones through balanceColumns. The count is reset when the
        // next section starts.
        int balanceCount = 0;
        boolean layoutBegin = true;
        int sectionIndex = 0;
        // While true, the section is being laid out again after a height change. This stops the
        // snapshot from being overwritten and stops a second canFollowOnPage-triggered balance.
        boolean rebalanced = false;
        long oldBodyOffset = 0L;
        int oldBodyIndex = 0;
        int oldTailIndex = 0;
        int oldColumnCount = 0;
        boolean oldcontinuedToNextPage = false;
        int oldPendingIndex = 0;
        int oldHeadIndex = 0;
        boolean keepTogether_old = false;
        while (continueInCol) {
            // The first section uses the page margins, while later sections use margins loaded by
            // loadSectionAttributes.
            if (sectionIndex == 0) {
                leftInset = page.leftMargin;
                rightInset = page.rightMargin;
            }
            SectionView column;
            if (paraAttrs.columns > 1) {
                short direction = (short) paraAttrs.columnDirection;
                // 记录排版前的状态，栏高需要重新平衡时据此恢复
                if (!rebalanced) {
                    // The snapshot is taken only before the first pass of a section. A rebalance
                    // retry therefore restores the state from before any column of the section was
                    // laid out.
                    oldBodyOffset = viewCursor.getBodyOffset();
                    oldBodyIndex = viewCursor.getBodyIndex();
                    oldBodyPending = viewCursor.getBodyPending();
                    // Tail state is saved only when endNoteView exists, matching the restore.
                    if (endNoteView != null) {
                        oldTailIndex = viewCursor.getTailIndex();
                        oldTailPending = viewCursor.getTailPending();
                    } else {
                        oldTailPending = null;
                        oldTailIndex = 0;
                    }
                    oldColumnCount = columnCount;
                    oldcontinuedToNextPage = continuedToNextPage;
                    oldPendingIndex = pendingIndex;
                    oldElements = elements;
                    oldHeadPending = viewCursor.getHeadPending();
                    oldHeadIndex = viewCursor.getHeadIndex();
                    keepTogether_old = keepTogether;
                }
                columns:
                {
                    if (direction == 0) {
                        // 从左到右排列各栏
                        int align;
                        // The first column always gets -1, so the line-between value only applies
                        // from the second column on.
                        if (paraAttrs.lineBetween) {
                            align = 3;
                        } else {
                            align = -1;
                        }
                        column = firstColumn;
                        float colLeft = leftInset;
                        float x = colLeft;
                        int ii = 0;
                        while (true) {
                            if (ii < paraAttrs.columns) {
                                float colW = paraAttrs.columnWidths[ii];
                                int next = ii + 1;
                                boolean lastCol = next == paraAttrs.columns;
                                float spacing;
                                // Inner columns split the spacing between neighbours. Example:
                                // spacing 36 gives 18 on each side. The last column uses the outer
                                // inset.
                                if (lastCol) {
                                    spacing = rightInset;
                                } else {
                                    spacing = paraAttrs.columnSpacings[ii];
                                }
                                float colH;
                                float colRight;
                                int colAlign;
                                boolean begin;
                                if (lastCol) {
                                    begin = layoutBegin || rebalanced;
                                    colH = pageRemain;
                                    colRight = spacing;
                                    colAlign = align;
                                } else {
                                    colRight = spacing / 2.0F;
                                    colAlign = ii == 0 ? -1 : align;
                                    begin = layoutBegin || rebalanced;
                                    colH = availH;
                                }
                                layoutLine(x, h, colW, colH, column, colLeft, colRight, (byte) colAlign, begin,
                                        flags);
                                DirectionUtil.applyAt(column, paraAttrs.flowDirection);
                                // Any right float aborts the whole method at once.
                                if (rightFloats.size() > 0) {
                                    return;
                                }
                                if (!finished) {
                                    // The column overflowed while the section continues, so move
                                    // to the next column. A new column is appended only when the
                                    // current one has content.
                                    if (currentElement == initElement && !viewCursor.isAllDone() && !lastCol) {
                                        colLeft = spacing / 2.0F;
                                        if (column.hasContent()) {
                                            column = appendColumn(page, column, currentElement);
                                            layoutBegin = false;
                                        }
                                        // Example: x 72, colW 200 and spacing 36 give the next x
                                        // 308.
                                        x += spacing + colW;
                                        ii = next;
                                        continue;
                                    }
                                    // Balancing runs on the last column after a first balance, or
                                    // on the first pass once the section ended on this page and
                                    // the next section may follow it.
                                    if (balanceCount == 1 && lastCol
                                            || !rebalanced && currentElement != initElement
                                                    && !viewCursor.isAllDone()
                                                    && canFollowOnPage(paraAttrs, currentElement, firstColumn,
                                                            column, page)) {
                                        balance:
                                        {
                                            float balancedH;
                                            // The first attempt stops without rebalancing when
                                            // needsBalancing says no.
                                            if (++balanceCount == 1) {
                                                if (!needsBalancing(firstColumn, column)) {
                                                    break balance;
                                                }
                                                balancedH = layoutNoteColumns(page, firstColumn, column, ii, false,
                                                        availH, paraAttrs.columnWidths, paraAttrs.columnSpacings);
                                            } else {
                                                balancedH = balanceColumns(firstColumn, column, false, availH,
                                                        paraAttrs.columnWidths);
                                            }
                                            // Heights are compared after truncation to int, so
                                            // only a whole-unit change forces a relayout. Example:
                                            // 656.4 against 656.9 both become 656, so there is no
                                            // relayout.
                                            if ((int) balancedH != (int) availH) {
                                                // 栏高改变，恢复状态后重新排版
                                                currentElement = initElement;
                                                // The float cache is released only when lastOffset
                                                // is not positive.
                                                if (lastOffset <= 0L && paraAttrs.floatCache != null) {
                                                    FloatLayout.release(paraAttrs.floatCache);
                                                }
                                                // Floats recorded in the body range laid out by this
                                                // pass are removed before the retry, so they are not
                                                // registered a second time. The range runs from the
                                                // later of the snapshot offset and lastOffset up to
                                                // the current body offset.
                                                if (leftFloats.size() > 0) {
                                                    FloatLayout.removeInOffsetRange(document2,
                                                            Math.max(oldBodyOffset, lastOffset),
                                                            viewCursor.getBodyOffset(), leftFloats);
                                                }
                                                viewCursor.setBodyIndex(oldBodyIndex);
                                                viewCursor.setBodyPending(oldBodyPending);
                                                if (endNoteView != null) {
                                                    viewCursor.setTailIndex(oldTailIndex);
                                                    viewCursor.setEndState(oldTailPending);
                                                }
                                                columnCount = oldColumnCount;
                                                continuedToNextPage = oldcontinuedToNextPage;
                                                elements = oldElements;
                                                pendingIndex = oldPendingIndex;
                                                keepTogether = keepTogether_old;
                                                viewCursor.setHeadIndex(oldHeadIndex);
                                                viewCursor.setHeadPending(oldHeadPending);
                                                availH = balancedH;
                                                column = firstColumn;
                                                continueInCol = true;
                                                rebalanced = true;
                                                // layoutBegin is reset only in the first section.
                                                if (sectionIndex == 0) {
                                                    layoutBegin = true;
                                                }
                                                // This leaves the column loop with continueInCol
                                                // still true, so the outer loop lays the section out
                                                // again with the balanced height from the first
                                                // column.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            continueInCol = false;
                            break;
                        }
                    } else {
                        // savedH keeps the height used by the inner columns. When a rebalance
                        // breaks out of the labeled block, availH is not restored, so the next
                        // pass starts with savedH equal to the balanced height.
                        float savedH = availH;
                        if (direction == 1) {
                            // 从右到左排列各栏
                            int align;
                            if (paraAttrs.lineBetween) {
                                align = 1;
                            } else {
                                align = -1;
                            }
                            // Columns run leftward from the right inset. Example: pageWidth 600,
                            // rightInset 72 and colW 200 give x 328.
                            float colEnd = paraAttrs.pageWidth - rightInset;
                            float colRight = page.rightMargin;
                            column = firstColumn;
                            int ii = 0;
                            while (ii < paraAttrs.columns) {
                                float colW = paraAttrs.columnWidths[ii];
                                float x = colEnd - colW;
                                int next = ii + 1;
                                boolean lastCol = next == paraAttrs.columns;
                                float spacing;
                                if (lastCol) {
                                    spacing = leftInset;
                                } else {
                                    spacing = paraAttrs.columnSpacings[ii];
                                }
                                float colH;
                                float colLeft;
                                int colAlign;
                                boolean begin;
                                if (lastCol) {
                                    begin = layoutBegin || rebalanced;
                                    colH = pageRemain;
                                    colLeft = spacing;
                                    colAlign = align;
                                } else {
                                    colLeft = spacing / 2.0F;
                                    colAlign = ii == 0 ? -1 : align;
                                    begin = layoutBegin || rebalanced;
                                    colH = savedH;
                                }
                                layoutLine(x, h, colW, colH, column, colLeft, colRight, (byte) colAlign, begin,
                                        flags);
                                DirectionUtil.applyAt(column, paraAttrs.flowDirection);
                                if (rightFloats.size() > 0) {
                                    return;
                                }
                                if (finished) {
                                    break;
                                }
                                if (currentElement == initElement && !viewCursor.isAllDone() && !lastCol) {
                                    // Example: x 328 and spacing 36 move the next right edge to
                                    // 292.
                                    colEnd = x - spacing;
                                    colRight = spacing / 2.0F;
                                    if (column.hasContent()) {
                                        column = appendColumn(page, column, currentElement);
                                        layoutBegin = false;
                                    }
                                    ii = next;
                                    continue;
                                }
                                if (balanceCount == 1 && lastCol
                                        || !rebalanced && currentElement != initElement && !viewCursor.isAllDone()
                                                && canFollowOnPage(paraAttrs, currentElement, firstColumn, column,
                                                        page)) {
                                    if (++balanceCount == 1) {
                                        if (!needsBalancing(firstColumn, column)) {
                                            break;
                                        }
                                        availH = layoutNoteColumns(page, firstColumn, column, ii, false, savedH,
                                                paraAttrs.columnWidths, paraAttrs.columnSpacings);
                                    } else {
                                        availH = balanceColumns(firstColumn, column, false, savedH,
                                                paraAttrs.columnWidths);
                                    }
                                    if ((int) availH != (int) savedH) {
                                        // 栏高改变，恢复状态后重新排版
                                        currentElement = initElement;
                                        if (lastOffset <= 0L && paraAttrs.floatCache != null) {
                                            FloatLayout.release(paraAttrs.floatCache);
                                        }
                                        if (leftFloats.size() > 0) {
                                            FloatLayout.removeInOffsetRange(document2,
                                                    Math.max(oldBodyOffset, lastOffset),
                                                    viewCursor.getBodyOffset(), leftFloats);
                                        }
                                        viewCursor.setBodyIndex(oldBodyIndex);
                                        viewCursor.setBodyPending(oldBodyPending);
                                        if (endNoteView != null) {
                                            viewCursor.setTailIndex(oldTailIndex);
                                            viewCursor.setEndState(oldTailPending);
                                        }
                                        columnCount = oldColumnCount;
                                        continuedToNextPage = oldcontinuedToNextPage;
                                        elements = oldElements;
                                        pendingIndex = oldPendingIndex;
                                        keepTogether = keepTogether_old;
                                        viewCursor.setHeadIndex(oldHeadIndex);
                                        viewCursor.setHeadPending(oldHeadPending);
                                        column = firstColumn;
                                        continueInCol = true;
                                        rebalanced = true;
                                        if (sectionIndex == 0) {
                                            layoutBegin = true;
                                        }
                                        break columns;
                                    }
                                }
                                break;
                            }
                            availH = savedH;
                        } else {
                            // Any other direction lays nothing out and closes the section with the
                            // first column.
                            availH = savedH;
                            column = firstColumn;
                        }
                        continueInCol = false;
                    }
                }
            } else {
                // 普通模式
                layoutLine(leftInset, h, w, availH, firstColumn, leftInset, rightInset, (byte) -1, layoutBegin,
                        flags);
                DirectionUtil.applyAt(firstColumn, paraAttrs.flowDirection);
                if (rightFloats.size() > 0) {
                    return;
                }
                column = firstColumn;
                continueInCol = false;
                // With firstColumn null, the next-section check treats this as a single column.
                firstColumn = null;
                layoutBegin = false;
            }
            if (!continueInCol) {
                // 同一页中接着排下一个分节
                if (currentElement != initElement && !finished && elements == null && !continuedToNextPage
                        && !viewCursor.isAllDone() && sectionStart <= viewCursor.getBodyOffset()
                        && canFollowOnPage(paraAttrs, currentElement, firstColumn, column, page)) {
                    sectionIndex++;
                    float span = column.getTotalSpan();
                    // An empty section deletes its column and ends page layout.
                    if (span <= 0.0F && (firstColumn == null || firstColumn == column)) {
                        page.deleteChild(column, true);
                        return;
                    }
                    LayoutView lastChild = column.getLastChild();
                    // A trailing view of non-zero type is left out of the span, unless it is the
                    // only view counted.
                    if (lastChild != null && ((ParaView) lastChild).getParaType() != 0
                            && lastChild != column.getChildView()) {
                        float lastSpan = lastChild.getLayoutSpan((byte) 1);
                        if (lastSpan != span) {
                            span -= lastSpan;
                        }
                    }
                    if (firstColumn == null) {
                        firstColumn = column;
                    } else {
                        span = measureSpan(firstColumn, column);
                    }
                    column.setSize(column.getWidth(), span);
                    DirectionUtil.applyAt(column, paraAttrs.flowDirection);
                    // Every column of the section gets the same height.
                    for (; firstColumn != null; firstColumn = (SectionView) firstColumn.getNextView()) {
                        firstColumn.setHeight(span);
                        DirectionUtil.applyAt(firstColumn, paraAttrs.flowDirection);
                        if (firstColumn == column) {
                            break;
                        }
                    }
                    // Example: h 72 and span 200 give h 272, and pageRemain 656 falls to 456.
                    h += span;
                    pageRemain -= span;
                    // No room is left, so views after this column are dropped.
                    if (pageRemain <= 0.0F) {
                        page.deleteChild(column.getNextView(), true);
                        return;
                    }
                    initElement = currentElement;
                    loadSectionAttributes(initElement, page, 0L, paraAttrs);
                    DirectionUtil.applyPageAttributes(page, paraAttrs, attrSet);
                    leftInset = paraAttrs.leftMargin;
                    rightInset = paraAttrs.rightMargin;
                    // On even start indexes, mirrored margins swap the insets.
                    boolean cur0 = page.getStartIndex() % 2 == 0;
                    if (paraAttrs.mirrorMargins == 1 && cur0) {
                        float temp = rightInset;
                        rightInset = leftInset;
                        leftInset = temp;
                    }
                    if (paraAttrs.gutter != 0.0F) {
                        int side = DirectionUtil.gutterSide(paraAttrs, cur0);
                        if (side == 0) {
                            leftInset += paraAttrs.gutter;
                        } else if (side == 1) {
                            rightInset += paraAttrs.gutter;
                        }
                    }
                    // The extra width goes to one inset and is also added to pageWidth, so w stays
                    // the same. Example: pageWidth 600, insets 72 and 72, extra 10 on the left
                    // gives pageWidth 610 and w = 610 - 82 - 72 = 456.
                    int option = ((WPDocument) document2).getPageSettings().getExtraWidthSide();
                    float extra = ViewUtil.wordWidth(document2, attrSet, paraAttrs.pageWidth, paraAttrs.leftMargin,
                            paraAttrs.rightMargin, (STWord) page.getContainer());
                    if (option == 0) {
                        leftInset += extra;
                    } else {
                        rightInset += extra;
                    }
                    paraAttrs.pageWidth += extra;
                    w = paraAttrs.pageWidth - leftInset - rightInset;
                    firstColumn = appendColumn(page, column, currentElement);
                    availH = pageRemain;
                    continueInCol = true;
                    // Balancing state belongs to one section.
                    balanceCount = 0;
                    rebalanced = false;
                    continue;
                }
                // A section that ends the page deletes an empty column or trims the views after
                // the last used one.
                if (!column.hasContent()) {
                    page.deleteChild(column, true);
                } else {
                    page.deleteChild(column.getNextView(), true);
                }
            }
            firstColumn = column;
        }
    }

    /**
     * 排版文本框的对象。
     *
     * @param page
     *            页面。
     * @param flags
     *            标志。
     * @param frameElement
     *            文本框段落。
     * @param leftInset
     *            左侧位置。
     * @param rightInset
     *            右侧边距。
     */
    private void layoutTextFrame(PageView page, int flags, Paragraph frameElement, float leftInset,
            float rightInset) {
        fieldModel.copyFrom(attrSet.textModel); // 保存attrSet的文本模型
        loadFrameAttributes(paraAttrs, 1152921504606846976L, page, page.getElement());
        int index = 0;
        while (index < borderD.getCount()) {
            if (borderD.getView(index).getElement().getEndOffset(document2) < 1152921504606846976L) {
                borderD.removeRange(0, 1);
                continue;
            }
            index++;
        }
        BlockView cached = (BlockView) borderD.lookup(frameElement, document2);
        boolean relayout;
        if (cached != null) {
            Node parentNode = (Node) cached.getParent();
            if (parentNode != null && parentNode.getStyle() == cached
                    && !containsView((LayoutView) page, (LayoutView) parentNode)) {
                // The cached view is reused unchanged only when its stamp, x, y and width all
                // match. It must also sit on another page, and the frame must hold no page number
                // field.
                if (cached.status == paraAttrs.layoutStamp
                        && !ViewUtil.containsPageNumField(document2, frameElement) //当前段落没有包含域
                        && parentNode != page && leftInset == cached.getX() //起始和之前相同
                        && paraAttrs.topMargin == cached.getY()
                        && paraAttrs.pageWidth - leftInset - rightInset == cached.getWidth()) {
                    // Outside compact mode the reused view is moved onto this page as is. The text
                    // model must be restored on this early exit too.
                    if (!compactMode) {
                        page.markBlocksDeleted(true, borderD, document2);
                        page.addBlock(cached);
                        attrSet.textModel.copyFrom(fieldModel);
                        return;
                    }
                    page.addBlock(cached);
                    relayout = false;
                } else {
                    if (parentNode != page) {
                        cached.hidden = true;
                    }
                    relayout = true;
                }
            } else {
                page.addBlock(cached);
                cached.setParent(page);
                cached.hidden = false;
                cached.status = paraAttrs.layoutStamp;
                relayout = true;
            }
        } else {
            cached = (BlockView) NodeFactory.createView(frameElement, (short) 8, null);
            page.addBlock(cached);
            cached.setParent(page);
            borderD.register(frameElement, cached, document2);
            cached.status = paraAttrs.layoutStamp;
            relayout = true;
        }
        float y = paraAttrs.topMargin;
        // The height budget is half the body height, but never less than 580. Example: page 842
        // with margins 72 and 72 gives 349, so 580 is used.
        float tmpHeight = Math.max((paraAttrs.pageHeight - paraAttrs.topMargin - paraAttrs.bottomMargin) / 2.0F,
                580.0F);
        float bodyWidth = paraAttrs.pageWidth - leftInset - rightInset;
        BlockView block = page.getStyle();
        if (block != null && (compactMode && !relayout || block.getParent() == page)) {
            block.clearFlags();
            Paragraph para = block.getElement();
            // The old note element is unregistered only while it still maps to this block, so a
            // registration that belongs to another view is kept.
            if (para != null && para != frameElement && WpTextUtils.isNoteElement(document2, para)
                    && borderD.lookup(para, document2) == block) {
                borderD.unregister(para, document2);
            }
            block.setElement(frameElement);
            if (block.getParent() == null) {
                block.setParent(page);
            }
        } else {
            block = (BlockView) NodeFactory.createView(frameElement, (short) 8, null);
            page.addBlock(block);
            block.setParent(page);
        }
        LayoutView nextView = block.getChildView();
        long startOffset = frameElement.getStartOffset(document2);
        long endOffset = frameElement.getEndOffset(document2);
        block.setLocation(leftInset, y);
        block.setDirection((short) 2);
        // Bit 4 is set only for the first laid-out paragraph and cleared after it.
        int layoutFlags = BitUtil.setBit(0, 4, true);
        if (compactMode) {
            layoutFlags = BitUtil.setBit(layoutFlags, 19, true);
        }
        if (keepTogether2) {
            layoutFlags = BitUtil.setBit(layoutFlags, 25, true);
        }
        long doc_end = frameElement.getEndOffset(document2);
        // hiddenStart is kept only while a hidden range continues from earlier layout.
        if (!layoutState.inHiddenRange) {
            layoutState.hiddenStart = -1L;
        }
        LayoutView style0 = null;
        ManagedBorderBox wView = null;
        float offsetY = 0.0F;
        float num = 0.0F; // 统计高度
        boolean shifted = false;
        boolean firstPara = true;
        while (tmpHeight > 0.0F && startOffset < endOffset) {
            Paragraph lim1 = document2.getParagraph0(startOffset);
            // 跳过被隐藏的段落
            while (lim1 != null && ViewUtil.isHiddenRange(document2, document, attrSet, paraAttrs, lim1)) {
                layoutState.inHiddenRange = true;
                if (layoutState.hiddenStart == -1L) {
                    layoutState.hiddenStart = lim1.getStartOffset(document2);
                }
                layoutState.hiddenEnd = lim1.getEndOffset(document2);
                startOffset = lim1.getEndOffset(document2);
                // When a hidden run reaches the frame end, the hidden state is cleared and the
                // loop stops.
                if (startOffset < endOffset) {
                    lim1 = document2.getParagraph0(startOffset);
                    continue;
                }
                layoutState.inHiddenRange = false;
                layoutState.hiddenStart = -1L;
                layoutState.hiddenEnd = -1L;
                lim1 = null;
                break;
            }
            if (lim1 == null) {
                break;
            }
            LayoutView v0 = style0;
            style0 = obtainParaView(document2, block, v0, nextView, startOffset, lim1);
            style0.setHidden(false);
            loadParagraphAttributes((TextRangeElement) lim1, layoutState);
            // Unbounded paragraphs are laid out with no height limit and add nothing to num or
            // tmpHeight.
            if (layoutState.unbounded) {
                DirectionUtil.layoutNode(document2, attrSet, paraAttrs, layoutState, (ParaView) style0,
                        leftFloats, rightFloats, 0.0F, offsetY, bodyWidth, Float.MAX_VALUE, doc_end, true,
                        layoutFlags);
            } else {
                ParaView paraView = (ParaView) style0;
                ManagedBorderBox aBorder = DirectionUtil.getCellBorder(v0, paraView, paraAttrs, layoutState,
                        (short) 2);
                float bufferHeight;
                boolean isWrapped;
                // 与上一段落的边框相连时，去掉两者之间的间距
                if (wView != null && aBorder != null && wView.joinedWithNext) {
                    // Undo the bottom space and border width of the previous border. Example:
                    // bottomSpace 4 and width 1 give a gap of 5.
                    float gap = wView.bottomSpace + wView.getBottomWidth();
                    offsetY -= gap;
                    tmpHeight += gap;
                    num -= gap;
                    // Only joinState 0 adds the new border's top space back.
                    if (aBorder.joinState == 0) {
                        offsetY += aBorder.topSpace;
                        tmpHeight -= aBorder.topSpace;
                        num += aBorder.topSpace;
                        bufferHeight = aBorder.topSpace;
                    } else {
                        bufferHeight = 0.0F;
                    }
                    isWrapped = true;
                } else {
                    bufferHeight = 0.0F;
                    isWrapped = false;
                }
                LayoutView v = DirectionUtil.layoutNode(document2, attrSet, paraAttrs, layoutState, paraView,
                        leftFloats, rightFloats, 0.0F, offsetY, bodyWidth, tmpHeight, doc_end, true, layoutFlags);
                float span = style0.getLayoutSpan((byte) 1);
                LayoutView child = style0.getChildView();
                boolean moved;
                // A paragraph holding a single wrapping AutoShapeView is pushed down by its own
                // span when twice that span would pass the page height. shifted allows this once
                // per frame.
                if (!shifted && child != null && child.getChildCount() == 1
                        && child.getChildView() instanceof AutoShapeView
                        && FloatLayout.computeWrapSegments(document2, style0, 0, 0.0F, offsetY, style0.getWidth(),
                                style0.getHeight(), leftFloats) != null
                        && num + span * 2.0F > paraAttrs.pageHeight) {
                    style0.setLocation(style0.getX(), style0.getY() + span);
                    moved = true;
                    shifted = true;
                } else {
                    moved = false;
                }
                num += shifted ? 0.0F : span;
                // A moved paragraph consumes twice its span. Example: span 100 moves offsetY by
                // 200. After a shift, num stops growing.
                offsetY += moved ? span * 2.0F : span;
                tmpHeight -= span;
                // A non-null result means the paragraph did not fit. If another view is returned,
                // style0 stays and the views after it are dropped. If style0 itself is returned,
                // it is excluded from num and deleted below.
                if (v != null) {
                    if (v != style0) {
                        nextView = style0.getNextView();
                        if (isWrapped) {
                            wView.setEndVisible(true);
                            wView.bottomSpace = bufferHeight;
                        }
                        break;
                    }
                    // The paragraph is deleted by the deleteChild call after the loop, so its span
                    // must not count toward the block height.
                    num -= span;
                    nextView = style0;
                    break;
                }
                if (isWrapped) {
                    wView.setEndVisible(true);
                    wView.bottomSpace = bufferHeight;
                }
                if (firstPara) {
                    layoutFlags = BitUtil.setBit(layoutFlags, 4, false);
                    wView = aBorder;
                    firstPara = false;
                } else {
                    wView = aBorder;
                }
            }
            startOffset = style0.getEndOffset(document2);
            nextView = style0.getNextView();
            // The table break flag is consumed once and ends the frame.
            if (style0.getType() == 4 && paraAttrs.breakAfterTable) {
                paraAttrs.breakAfterTable = false;
                break;
            }
        }

        // 删除多余的孩子
        if (nextView != null) {
            block.deleteChild(nextView, true);
        }
        // The block height is the measured content height num, not the budget.
        block.setSize(bodyWidth, num);
        block.setWrapped(!WpTextUtils.isHeaderElement(document2, frameElement));
        attrSet.textModel.copyFrom(fieldModel); // 用备份值恢复LayoutContext
    }

    /**
     * Moves the chain of keep-with-next views that ends at splitPoint out of the section, so
     * layout restarts at the chain start together with the next body view.
     */
    private void applyKeepTogether(SectionView section, LayoutView splitPoint) {
        LayoutView view = splitPoint;
        LayoutView firstSubView = viewCursor.peekBody();
        long keepLimit = paraAttrs.keepLimitOffset;
        long nextStart = 0L;
        // When a keep limit is set and splitPoint reaches it, nothing is moved.
        boolean hasFrameBefore = keepLimit != 0L && splitPoint != null
                && splitPoint.getEndOffset(document2) >= paraAttrs.keepLimitOffset;
        boolean keepWithNext = false;
        LayoutView keepStart = null;
        // Moving needs a pending next body view that is not a fragment and has no page break
        // before it.
        if (splitPoint != null && firstSubView != null && !firstSubView.isFrag()
                && !document.isNewPageBeforePara(firstSubView.getElement().getAttributes()) && !hasFrameBefore) {
            LayoutView first = section.getChildView();
            LayoutView firstX;
            if (section.getParent() != null) {
                firstX = section.getParent().getChildView();
            } else {
                firstX = null;
            }
            // 文档第一个分节的第一个段落，无需处理
            if (splitPoint == first && section == firstX) {
                return;
            }
            nextStart = firstSubView.getStartOffset(document2);
            long curStart = currentElement.getStartOffset(document2);
            // Only a next view that starts after the current element can form a chain with
            // splitPoint.
            if (nextStart > curStart) {
                Paragraph p = splitPoint.getElement();
                if (splitPoint.getType() == 4) {
                    keepWithNext = ((TableView) splitPoint).isContainsKeepSamePageWidthNextPara();
                } else {
                    keepWithNext = document.isInSamePageWithNextPara(p);
                }
                boolean tmp = keepWithNext;
                // 向前查找与下段同页的段落链的起点
                while (tmp) {
                    // Reaching the first child of the first section means the chain fills the page
                    // from the top, so nothing is moved.
                    if (view != first || section != firstX) {
                        LayoutView prev = view.getPreView();
                        if (prev != null && section != firstX) {
                            // Views starting at or before the current element start end the chain.
                            if (view.getStartOffset(document2) > curStart) {
                                Paragraph prevElement = prev.getElement();
                                tmp = prev.getType() == 4
                                        ? ((TableView) prev).isContainsKeepSamePageWidthNextPara()
                                        : document.isInSamePageWithNextPara(prevElement);
                                keepStart = view;
                                view = prev;
                                continue;
                            }
                            keepStart = view;
                            break;
                        }
                    }
                    // 段落链到达页首，不做移动
                    keepStart = view;
                    keepWithNext = false;
                    break;
                }
            }
        }
        if (keepWithNext && keepStart != null) {
            long offset = keepStart.getStartOffset(document2);
            LayoutView lv = keepStart.getPreView();
            if (lv != null) {
                lv.setNextView(null);
                if (lv.getBorder() != null) {
                    ManagedBorderBox managedBorder = (ManagedBorderBox) lv.getBorder();
                    short sBoder = lv.getDirection();
                    // Direction 2 or 3 hides the end line, direction 1 the vertical end line, and
                    // otherwise the between line. Only the first visible one is hidden.
                    if ((sBoder == 2 || sBoder == 3) && managedBorder.getEndLine() != null
                            && managedBorder.isEndVisible()) {
                        managedBorder.setEndVisible(false);
                    } else if (sBoder == 1 && managedBorder.getVerticalEndLine() != null
                            && managedBorder.isVerticalEndVisible()) {
                        managedBorder.setVerticalEndVisible(false);
                    } else if (managedBorder.getBetweenLine() != null && managedBorder.isBetweenVisible()) {
                        managedBorder.setBetweenVisible(false);
                    }
                }
            }
            keepStart.setPreView(null);
            // The removed range runs from the chain start up to the start of the next body view.
            section.removeContentRange(document2, offset, nextStart);
            // An emptied section that follows another section drops its child link.
            if (section.getChildView() == keepStart && section.getPreView() != null) {
                section.setChildView(null);
            }
            // Pending elements are cleared and the body cursor rewinds to the chain start, so
            // layout resumes there.
            elements = null;
            pendingIndex = 0;
            viewCursor.setBodyOffset(offset);
        }
    }

}
