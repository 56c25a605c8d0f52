package emo.wp.layout;

import app.table.view.node.RowView;
import app.table.view.node.TableView;
import emo.i.i.layout.FragmentSource;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.commonkit.BitUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.TextModel;
import emo.simpletext.model.TextRangeElement;
import emo.wp.model.AttributeStyleManager;
import java.util.Vector;

/**
 * Page layouter state. endNoteIndex is the next end note to place out of endNoteCount. leftFloats
 * and rightFloats hold the floating objects passed to paragraph layout.
 */
public class BasePageLayouter implements LayoutEngine {
    protected long lastEndOffset;
    protected int endNoteCount;
    protected int endNoteIndex;
    protected boolean keepTogether;
    protected boolean continuedToNextPage;
    private boolean keepWithNext;
    private boolean compactMode;
    private boolean suppressFloat;
    private boolean deleting;
    protected long lastOffset;
    protected AttributeStyleManager document;
    protected ParagraphAttributes savedParaAttrs;
    protected CharAttributes savedLayoutState;
    protected Document2 document2;
    protected Paragraph currentElement;
    protected long pageEndOffset;
    protected long endLimit;
    protected long noteOffset;
    protected long pageLimit;
    protected RowSearch model;
    protected FragmentSource borderA;
    protected FragmentSource borderB;
    protected FragmentSource endNoteView;
    protected FragmentSource borderD;
    ViewIterator viewCursor;
    protected boolean finished;
    protected Paragraph[] elements;
    protected int pendingIndex;
    protected Object lock = new Object();
    protected int pageNumber = 1;
    protected LayoutContext attrSet = new LayoutContext();
    private TextModel fieldModel = new TextModel();
    protected ParagraphAttributes paraAttrs = new ParagraphAttributes();
    protected CharAttributes layoutState = new CharAttributes();
    protected Vector leftFloats = new Vector<>();
    protected Vector rightFloats = new Vector<>();
    private PaintContext viewFactory = new LayoutInfo();

    /**
     * Returns the largest distance from the first inline child of each view of the element to the
     * ends of its child, footnote and end note runs. Mode 0 measures along the vertical axis,
     * the other modes along the horizontal axis.
     */
    private float measureSpread(LayoutView view, int mode, boolean firstOnly) {
        Paragraph element = view.getElement();
        float maxSpread = 0.0F;
        while (view != null && view.getElement() == element) {
            LayoutView childView;
            // Non-inline children are skipped; when no child is inline, the spread starts at 0.
            for (childView = view.getChildView(); childView != null && !childView.isInline(); childView = childView.getNextView()) {}
            float start;
            if (childView != null) {
                if (mode == 0) {
                    start = childView.getLayoutLocation((byte) 1);
                } else {
                    start = childView.getLayoutLocation((byte) 0);
                    // Mode 1 starts at the far edge of the first inline child and ends at the near
                    // edge of the last one, so it measures only the gap between them. Mode 2
                    // measures from near edge to far edge.
                    if (mode == 1) {
                        start += childView.getLayoutSpan((byte) 0);
                    }
                }
            } else {
                start = 0.0F;
            }
            float end;
            while (true) {
                if (childView != null) {
                    if (childView.getNextView() != null) {
                        childView = childView.getNextView();
                        continue;
                    }
                    // The end is taken from the last inline child, found by walking back from the
                    // last child; with no inline child the end falls back to 0.
                    for (; childView != null && !childView.isInline(); childView = childView.getPreView()) {}
                    if (childView != null) {
                        float span;
                        if (mode == 0) {
                            end = childView.getLayoutLocation((byte) 1);
                            span = childView.getLayoutSpan((byte) 1);
                        } else {
                            end = childView.getLayoutLocation((byte) 0);
                            if (mode == 1) {
                                break;
                            }
                            span = childView.getLayoutSpan((byte) 0);
                        }
                        end += span;
                        break;
                    }
                }
                end = 0.0F;
                break;
            }
            float childSpread = end - start;
            if (Math.abs(childSpread) > maxSpread) {
                maxSpread = Math.abs(childSpread);
            }
            // Every view sharing the element must be a SectionView, or this cast fails.
            SectionView section = (SectionView) view;
            LayoutView footNoteRun = section.getFootNoteView();
            // With no foot note run, end keeps the child value, so the comparison below repeats
            // the child spread and changes nothing; the same holds for end notes.
            while (footNoteRun != null) {
                if (footNoteRun.getNextView() != null) {
                    footNoteRun = footNoteRun.getNextView();
                    continue;
                }
                float span;
                if (mode == 0) {
                    end = footNoteRun.getLayoutLocation((byte) 1);
                    span = footNoteRun.getLayoutSpan((byte) 1);
                } else {
                    end = footNoteRun.getLayoutLocation((byte) 0);
                    if (mode == 1) {
                        break;
                    }
                    span = footNoteRun.getLayoutSpan((byte) 0);
                }
                end += span;
                break;
            }
            float footNoteSpread = end - start;
            if (Math.abs(footNoteSpread) > maxSpread) {
                maxSpread = Math.abs(footNoteSpread);
            }
            LayoutView endNoteRun = section.getEndNoteView();
            while (endNoteRun != null) {
                if (endNoteRun.getNextView() != null) {
                    endNoteRun = endNoteRun.getNextView();
                    continue;
                }
                if (mode == 0) {
                    end = endNoteRun.getLayoutLocation((byte) 1) + endNoteRun.getLayoutSpan((byte) 1);
                } else if (mode == 1) {
                    end = endNoteRun.getLayoutLocation((byte) 0);
                } else {
                    end = endNoteRun.getLayoutLocation((byte) 0) + endNoteRun.getLayoutSpan((byte) 0);
                }
                break;
            }
            float endNoteSpread = end - start;
            if (Math.abs(endNoteSpread) > maxSpread) {
                maxSpread = Math.abs(endNoteSpread);
            }
            view = view.getNextView();
            // With firstOnly, only the first view of the element is measured.
            if (firstOnly) {
                return maxSpread;
            }
        }
        return maxSpread;
    }

    /**
     * Works out the span at which the first column is to be broken so that the content is spread
     * evenly over the columns, taking floating objects, kept-together paragraphs, widow control
     * and table rows into account.
     */
    private float balanceColumnHeight(LayoutView firstView, SectionView firstColumn, SectionView lastColumn, int columnIndex,
            boolean verticalText, float maxSpan, float[] columnWidths, float[] columnGaps) {
        // Without column widths there is nothing to balance, and the full span is returned.
        if (columnWidths != null && columnWidths.length >= 1) {
            long elemEnd = -1L;
            if (lastColumn.getElement() != null) {
                elemEnd = lastColumn.getElemEnd(document2);
            }
            // Horizontal text balances along axis 1, vertical text along axis 0.
            int axis = !verticalText ? 1 : 0;
            // A single column holding one child with at most one grandchild cannot be split, so
            // its own span is the answer.
            if (firstColumn == lastColumn) {
                LayoutView childView = firstColumn.getChildView();
                if (childView != null && childView.getNextView() == null) {
                    float span = childView.getLayoutSpan((byte) axis);
                    LayoutView grandChild = childView.getChildView();
                    if (grandChild == null || grandChild.getNextView() == null) {
                        return span;
                    }
                }
            }
            int length = columnWidths.length;
            float[] ratios = new float[length];
            float usedSpan = 0.0F;
            float ratioSum = 0.0F;
            // Ratios are relative to the first column, whose width must be non-zero. For example,
            // widths 200, 100, 100 give ratios 1, 0.5, 0.5 and a sum of 2.
            for (int i = 0; i < length; i++) {
                ratios[i] = columnWidths[i] / columnWidths[0];
                ratioSum += ratios[i];
            }
            short direction = firstView.getDirection();
            short sectionDirection = firstColumn.getDirection();
            int hasFloats;
            // Only left floats decide whether free areas are counted.
            if (leftFloats.size() > 0) {
                hasFloats = 1;
            } else {
                hasFloats = 0;
            }
            LayoutView childView = lastColumn.getChildView();
            float contentSpan = 0.0F;
            for (; childView != null; childView = childView.getNextView()) {
                ParaView para = (ParaView) childView;
                // Wrapped paragraphs are left out of the content span, and so is the last child
                // unless its paragraph type is 0.
                if (!para.isWrap() && (childView.getNextView() != null || para.getParaType() == 0)) {
                    contentSpan += childView.getLayoutSpan((byte) axis);
                }
            }
            float noteSpan = lastColumn.getFootNoteSpan() + lastColumn.getEndNoteSpan();
            // Content of the last column is scaled to first-column units by its ratio.
            float totalSpan = (contentSpan + noteSpan) * ratios[columnIndex];
            int lastIndex = columnIndex - 1;
            // Free areas beside floats in the unused part of the last column count as content to
            // spread. One side of each area is divided by the first column width to turn the area
            // into a span. Directions 0 and 1 look below the content, the others beside it.
            if (hasFloats != 0 && noteSpan == 0.0F) {
                float height;
                float width;
                float y;
                float x;
                if (direction != 0 && direction != 1) {
                    x = lastColumn.getX() + (sectionDirection == 0 ? contentSpan : 0.0F);
                    y = lastColumn.getY();
                    height = lastColumn.getHeight();
                    width = maxSpan - contentSpan;
                } else {
                    x = lastColumn.getX();
                    y = lastColumn.getY() + contentSpan;
                    width = lastColumn.getWidth();
                    height = maxSpan - contentSpan;
                }
                for (FreeRect rect = FreeRectFinder.find(x, y, width, height, leftFloats, elemEnd, document2); rect != null; rect = rect.next) {
                    if (direction != 0 && direction != 1) {
                        rect.height /= columnWidths[0];
                    } else {
                        rect.width /= columnWidths[0];
                    }
                    totalSpan += rect.height * rect.width;
                }
            }
            SectionView nextColumn = (SectionView) firstColumn.getNextView();
            int columnNo = 0;
            // Columns between the first and the last add their content spans, each scaled by its
            // ratio.
            for (; columnNo <= lastIndex && nextColumn != null; nextColumn = (SectionView) nextColumn.getNextView(), columnNo++) {
                totalSpan += nextColumn.getContentSpan((byte) axis) * ratios[columnNo];
            }
            // Columns after the last used one hold no content yet, so free areas there are probed
            // at the average column height. Direction 0 steps rightwards, 1 leftwards, 2 downwards
            // and 3 upwards, each step crossing the preceding gap.
            if (hasFloats != 0) {
                int col = lastIndex + 2;
                if (col < length) {
                    if (direction == 0) {
                        float right = lastColumn.getX() + lastColumn.getWidth();
                        float top = lastColumn.getY();
                        float average = totalSpan / ratioSum;
                        for (; col < length; col++) {
                            float left = columnGaps[col - 1] + right;
                            float colWidth = columnWidths[col];
                            right = left + colWidth;
                            for (FreeRect rect = FreeRectFinder.find(left, top, colWidth, average, leftFloats, elemEnd, document2); rect != null; rect = rect.next) {
                                rect.width /= columnWidths[0];
                                totalSpan += rect.height * rect.width;
                            }
                        }
                    } else if (direction == 1) {
                        float left = lastColumn.getX();
                        float top = lastColumn.getY();
                        float average = totalSpan / ratioSum;
                        for (; col < length; col++) {
                            float colWidth = columnWidths[col];
                            left -= columnGaps[col - 1] + colWidth;
                            for (FreeRect rect = FreeRectFinder.find(left, top, colWidth, average, leftFloats, elemEnd, document2); rect != null; rect = rect.next) {
                                rect.width /= columnWidths[0];
                                totalSpan += rect.height * rect.width;
                            }
                        }
                    } else if (direction == 2) {
                        float left = lastColumn.getX();
                        float bottom = lastColumn.getY() + lastColumn.getHeight();
                        float average = totalSpan / ratioSum;
                        for (; col < length; col++) {
                            float top = bottom + columnGaps[col - 1];
                            float colHeight = columnWidths[col];
                            bottom = top + colHeight;
                            for (FreeRect rect = FreeRectFinder.find(left, top, average, colHeight, leftFloats, elemEnd, document2); rect != null; rect = rect.next) {
                                rect.height /= columnWidths[0];
                                totalSpan += rect.height * rect.width;
                            }
                        }
                    } else if (direction == 3) {
                        float left = lastColumn.getX();
                        float top = lastColumn.getY();
                        float average = totalSpan / ratioSum;
                        for (; col < length; col++) {
                            float colHeight = columnWidths[col];
                            top -= columnGaps[col - 1] + colHeight;
                            for (FreeRect rect = FreeRectFinder.find(left, top, average, colHeight, leftFloats, elemEnd, document2); rect != null; rect = rect.next) {
                                rect.height /= columnWidths[0];
                                totalSpan += rect.height * rect.width;
                            }
                        }
                    }
                }
            }
            // This is the even share for the first column; for example, a total of 600 with a
            // ratio sum of 2 gives 300.
            float targetSpan = totalSpan / ratioSum;
            LayoutView view = firstColumn.getChildView();
            int keptWithNext = 0;
            while (view != null) {
                float span = view.getLayoutSpan((byte) axis);
                usedSpan += span;
                // A view ending within 0.5 of the target counts as reaching it.
                if (!(usedSpan - targetSpan >= -0.5)) {
                    view = view.getNextView();
                    continue;
                }
                Paragraph element = view.getElement();
                // A paragraph kept with the next one cannot end the column, so the walk moves on;
                // tables are exempt. Once keptWithNext is set, the line check below accepts the
                // first overflowing line as the break.
                if ((view.getType() != 4 && document.isInSamePageWithNextPara(element) ? 1 : 0) != 0) {
                    view = view.getNextView();
                    if (keptWithNext == 0) {
                        keptWithNext = 1;
                    }
                    continue;
                }
                atView: {
                    // When the paragraph may not break across pages, it moves whole to the next
                    // column. If it is the first child, the break follows it instead.
                    if (!document.isNoNewPageInPara(element)) {
                        boolean isolated;
                        // Widow control applies only to views of type 3.
                        if (view.getType() == 3 && document.isIsolatedParaControl(view.getElement())) {
                            isolated = true;
                        } else {
                            isolated = false;
                        }
                        if (isolated) {
                            int childCount = view.getChildCount();
                            // A two- or three-line paragraph under widow control cannot be split
                            // without leaving a lone line. It is therefore laid out in trial mode
                            // at the width of the column after columnIndex, and if its span then
                            // lands within 5 of the target, it is taken out of the used span. The
                            // trial flag must be cleared again afterwards.
                            if (isolated && childCount > 1 && childCount <= 3) {
                                RowSearch model = this.model;
                                if (model != null) {
                                    LayoutEngine engine = model.getLayoutEngine();
                                    if (engine != null) {
                                        lastIndex += 2;
                                        if (lastIndex < columnWidths.length) {
                                            engine.setTrialLayout(true);
                                            engine.layout(view.getLayoutLocation((byte) 0),
                                                    view.getLayoutLocation((byte) 1),
                                                    axis == 0 ? columnWidths[lastIndex] : Float.MAX_VALUE,
                                                    axis == 1 ? columnWidths[lastIndex] : Float.MAX_VALUE, 0L, 0L, view);
                                            engine.setTrialLayout(false);
                                            if (ViewUtil.nearlyEqual(targetSpan, view.getLayoutSpan((byte) axis), 5)) {
                                                usedSpan -= span;
                                            }
                                        }
                                    }
                                }
                                // The first child stays whole in the first column. Any other such
                                // paragraph ends the walk with the even share as the target.
                                if (view == firstColumn.getChildView()) {
                                    break atView;
                                }
                                break;
                            }
                        }
                        // lineEnd starts at the view's leading edge, so each line end can be
                        // compared with the target.
                        float lineEnd = usedSpan - (axis == 1 ? view.getHeight() : view.getWidth());
                        LayoutView line = view.getChildView();
                        int isTable;
                        if (view.getType() == 4) {
                            isTable = 1;
                        } else {
                            isTable = 0;
                        }
                        while (line != null) {
                            float lineSpan = line.getLayoutSpan((byte) axis);
                            // Under widow control, lines are taken in pairs so that a break never
                            // leaves one line alone. When a pair has no second line, the break
                            // goes after the last line.
                            if (isolated) {
                                line = line.getNextView();
                                if (line == null) {
                                    targetSpan = lineEnd + lineSpan;
                                    break;
                                }
                                lineSpan += line.getLayoutSpan((byte) axis);
                            }
                            lineEnd += lineSpan;
                            float overflow = lineEnd - targetSpan;
                            if (overflow >= -0.5) {
                                lineCheck: {
                                    if (keptWithNext == 0) {
                                        // On the first line, if the previous paragraph is kept
                                        // with this one, the break is placed after this line
                                        // without further checks.
                                        if (line == view.getChildView() && view.getPreView() != null) {
                                            Paragraph prevElement = view.getPreView().getElement();
                                            if (prevElement != null) {
                                                isolated = document.isInSamePageWithNextPara(prevElement);
                                            } else {
                                                isolated = false;
                                            }
                                            if (isolated) {
                                                break lineCheck;
                                            }
                                        }
                                        // The break never falls right after a table heading row;
                                        // the next row is tried instead.
                                        if (isTable != 0 && ((RowView) line).isHeading()) {
                                            line = line.getNextView();
                                            continue;
                                        }
                                        // For a line taller than the target, a row that may break
                                        // across pages widens the target by its share of the
                                        // columns. That share is capped at maxSpan, or taken as a
                                        // minimum when the row is in the first child. Any other
                                        // row moves the break to the table's own break position,
                                        // never before the row end.
                                        if (lineSpan > targetSpan) {
                                            if (isTable != 0 && ((RowView) line).canBreakAcrossPages()) {
                                                LayoutView firstChild = firstColumn.getChildView();
                                                float share = lineSpan / ratioSum;
                                                if (view == firstChild) {
                                                    targetSpan = Math.max(targetSpan, share);
                                                    break;
                                                }
                                                targetSpan = Math.min(targetSpan + share, maxSpan);
                                                break;
                                            }
                                            if (isTable != 0) {
                                                targetSpan = Math.max(lineEnd,
                                                        TableUtils2.getBreakPosition((TableView) view, lineEnd));
                                                break;
                                            }
                                        } else if ((int) overflow > (int) (lineSpan * (ratioSum - 1.0F) / ratioSum)) {
                                            break;
                                        }
                                    }
                                }
                                // By default, the break goes right after the line that reached the
                                // target.
                                targetSpan = lineEnd;
                                break;
                            }
                            line = line.getNextView();
                        }
                        break;
                    }
                    if (view != firstColumn.getChildView()) {
                        break;
                    }
                }
                targetSpan = usedSpan;
                break;
            }
            // Tables after the stopping view may push the break later, to the position TableUtils2
            // gives for them.
            while (view != null) {
                view = view.getNextView();
                if (view == null) {
                    break;
                }
                if (view.getType() == 4) {
                    targetSpan = Math.max(targetSpan, TableUtils2.getBreakPosition((TableView) view, targetSpan));
                }
            }
            // One unit of slack is added to the break.
            return targetSpan + 1.0F;
        }
        return maxSpan;
    }

    /**
     * Lays out the pending end notes into the section starting at the given position and returns
     * the height they take.
     */
    private float layoutEndNotes(SectionView section, float x, float y, float width, float available) {
        // Nothing is laid out once all end notes are placed.
        if (endNoteIndex >= endNoteCount) {
            return 0.0F;
        }
        continuedToNextPage = false;
        int checkLocation;
        // In layout type 0, only notes whose reference lies at or before the page end are placed
        // here. Inside a text area, none are placed until the page end reaches the area end.
        if (attrSet.layoutType == 0) {
            checkLocation = 1;
        } else {
            checkLocation = 0;
        }
        if (checkLocation != 0) {
            if (paraAttrs.inTextArea) {
                long pos = pageEndOffset;
                if (pos < document2.getAreaEndOffset(pos)) {
                    return 0.0F;
                }
            }
            if (((ComposeElement) document2.getEndNoteElement(endNoteIndex)).getLocation(document2) > pageEndOffset) {
                return 0.0F;
            }
        }
        boolean emptyPage;
        if (section.getChildView() == null && section.getFootNoteView() == null) {
            emptyPage = true;
        } else {
            emptyPage = false;
        }
        // Bit 4 marks an empty page, bit 19 compact mode and bit 25 suppressed floats. Bit 4 is
        // cleared after the first paragraph is laid out.
        int flags = BitUtil.setBit(0, 4, emptyPage);
        if (compactMode) {
            flags = BitUtil.setBit(flags, 19, true);
        }
        int layoutFlags = suppressFloat ? BitUtil.setBit(flags, 25, true) : flags;
        LayoutView prevView = null;
        ManagedBorderBox prevBorder = null;
        float totalHeight = 0.0F;
        int stopped = 0;
        long offset = 0L;
        while (true) {
            int index = endNoteIndex;
            if (index >= endNoteCount) {
                break;
            }
            Paragraph endNoteElement = document2.getEndNoteElement(index);
            long endOffset = endNoteElement.getEndOffset(document2);
            // offset is the end of the last laid paragraph; a note ending before it is only
            // counted, not laid out.
            if (offset <= endOffset) {
                if (checkLocation != 0 && ((ComposeElement) endNoteElement).getLocation(document2) > pageEndOffset) {
                    break;
                }
                // Each note gets its own view of type 9, appended to the section before its
                // content is known; it is unlinked again if it ends up empty.
                LayoutView noteView = NodeFactory.createView(endNoteElement, (short) 9, null);
                noteView.setDirection((short) 2);
                section.appendEndNoteView(noteView);
                offset = endNoteElement.getStartOffset(document2);
                // A hidden run carried in from earlier content keeps its start; otherwise the
                // start is reset.
                if (!layoutState.hiddenRun) {
                    layoutState.hiddenStart = -1L;
                }
                float lineY = 0.0F;
                float noteHeight = 0.0F;
                while (offset < endOffset) {
                    LayoutView paraView = viewCursor.nextView();
                    Paragraph element = paraView.getElement();
                    // Hidden paragraphs are skipped and their range remembered in the layout state.
                    while (ViewUtil.isHiddenRange(document2, document, attrSet, paraAttrs, element)) {
                        layoutState.hiddenRun = true;
                        if (layoutState.hiddenStart == -1L) {
                            layoutState.hiddenStart = element.getStartOffset(document2);
                        }
                        layoutState.hiddenEnd = element.getEndOffset(document2);
                        paraView.setHidden(true);
                        paraView = viewCursor.nextView();
                        // Running out of views ends the hidden run and stops this note.
                        if (paraView == null) {
                            layoutState.hiddenRun = false;
                            layoutState.hiddenStart = -1L;
                            layoutState.hiddenEnd = -1L;
                            break;
                        }
                        ((ParaView) paraView).setOffset(0);
                        // A view that starts at or past the note end is pushed back for the next
                        // note.
                        if (endOffset > paraView.getStartOffset(document2)) {
                            element = paraView.getElement();
                            continue;
                        }
                        viewCursor.pushBack(paraView);
                        layoutState.hiddenRun = false;
                        layoutState.hiddenStart = -1L;
                        layoutState.hiddenEnd = -1L;
                        paraView = null;
                        break;
                    }
                    if (paraView == null) {
                        break;
                    }
                    paraView.setHidden(false);
                    noteView.appendChild(paraView);
                    setupParagraphState((TextRangeElement) element, layoutState);
                    layoutState.splitPending = false;
                    ParaView para = (ParaView) paraView;
                    ManagedBorderBox border = ParaLayouter.createBorder(prevView, para, paraAttrs, layoutState, (short) 2);
                    float topInset;
                    int merged;
                    // Paragraphs sharing a border drop the space between them.
                    if (prevBorder != null && border != null && prevBorder.canShare) {
                        float inset = prevBorder.bottomInset + prevBorder.getBottomLineWidth();
                        lineY -= inset;
                        available += inset;
                        noteHeight -= inset;
                        if (border.topLineStyle == 0) {
                            lineY += border.topInset;
                            available -= border.topInset;
                            noteHeight += border.topInset;
                            topInset = border.topInset;
                        } else {
                            topInset = 0.0F;
                        }
                        merged = 1;
                    } else {
                        merged = 0;
                        topInset = 0.0F;
                    }
                    LayoutView overflowView = ParaLayouter.layoutParagraph(document2, attrSet, paraAttrs, layoutState, para, leftFloats,
                            rightFloats, x, lineY, width, available, endOffset, true, layoutFlags);
                    float layoutSpan = paraView.getLayoutSpan((byte) 1);
                    available -= layoutSpan;
                    noteHeight += layoutSpan;
                    lineY += layoutSpan;
                    // Layout stops on a zero span, on no space left, or on an overflow view.
                    if (layoutSpan <= 0.0F || available <= 0.0F || overflowView != null) {
                        if (overflowView != null) {
                            // If the paragraph itself overflowed, nothing of it was placed, so it
                            // is unlinked.
                            if (overflowView == paraView) {
                                if (paraView.getPreView() != null) {
                                    paraView.getPreView().setNextView(null);
                                }
                                paraView.setPreView(null);
                            } else if (merged != 0) {
                                prevBorder.setShared(true);
                                prevBorder.bottomInset = topInset;
                            }
                            // If the overflow is the note's first paragraph, the note view is
                            // unlinked, and it is dropped from the section if it heads the end
                            // note list.
                            if (overflowView == noteView.getChildView()) {
                                if (noteView.getPreView() != null) {
                                    noteView.getPreView().setNextView(null);
                                    noteView.setPreView(null);
                                }
                                if (noteView == section.getEndNoteView()) {
                                    section.setEndNoteView(null);
                                }
                            }
                            // The overflow view goes back to the cursor so the next page starts
                            // with it.
                            viewCursor.pushBack(overflowView);
                        } else if (paraView.getEndOffset(document2) >= endOffset) {
                            endNoteIndex++;
                        }
                        stopped = 1;
                    }
                    if (emptyPage) {
                        layoutFlags = BitUtil.setBit(layoutFlags, 4, false);
                        emptyPage = false;
                    }
                    if (merged != 0) {
                        prevBorder.setShared(true);
                        prevBorder.bottomInset = topInset;
                    }
                    offset = paraView.getEndOffset(document2);
                    // When the paragraph ran past its element end, the cursor moves to that
                    // offset, and the next view starts there as a fragment with hidden-paragraph
                    // status 3. Otherwise, a finished paragraph leaves the next view to start at
                    // offset 0.
                    if (offset > paraView.getElemEnd(document2)) {
                        viewCursor.setOffset(offset);
                        LayoutView nextView = viewCursor.peekView();
                        if (nextView != null) {
                            ParaView nextPara = (ParaView) nextView;
                            nextPara.setFragOffset(offset, document2);
                            nextPara.setHiddenParaStatus(3);
                        }
                    } else if (overflowView == null) {
                        LayoutView nextView = viewCursor.peekView();
                        if (nextView != null) {
                            ((ParaView) nextView).setOffset(0);
                        }
                    }
                    prevView = paraView;
                    if (stopped != 0) {
                        prevBorder = border;
                        break;
                    }
                    prevBorder = border;
                }
                // A note with no height takes no room and is unlinked from the previous note view.
                if (noteHeight > 0.0F) {
                    noteView.setLocation(x, y);
                    noteView.setSize(width, noteHeight);
                    y += noteHeight;
                    totalHeight += noteHeight;
                } else {
                    if (noteView.getPreView() != null) {
                        noteView.getPreView().setNextView(null);
                    }
                    noteView.setPreView(null);
                }
                // continuedToNextPage reports an end note at the cursor position, still inside the
                // area, whose reference precedes the page end, so its remainder belongs to the
                // next page.
                if (stopped != 0) {
                    long pos = viewCursor.getOffset();
                    if (pos < document2.getAreaEndOffset(pos)) {
                        Paragraph endNote = document2.getEndNote(pos);
                        if (endNote != null && ((ComposeElement) endNote).getLocation(document2) < pageEndOffset) {
                            continuedToNextPage = true;
                            return totalHeight;
                        }
                    }
                    return totalHeight;
                }
            }
            // This is reached when a note is finished, skipped, or the cursor ran out of views.
            endNoteIndex++;
        }
        return totalHeight;
    }
}
