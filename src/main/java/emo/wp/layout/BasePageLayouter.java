package emo.wp.layout;

import app.table.view.node.RowView;
import app.table.view.node.TableView;
import emo.api.text.view.FragmentSource;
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
import com.android.a.a.ae;
import emo.i.i.layout.ViewBounds;
import app.table.view.node.CellView;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.TextLayoutUtil;
import com.android.a.a.d.n;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutItem;
import emo.wp.model.WpTextUtils;
import java.util.HashMap;
import java.util.Iterator;
import emo.wp.model.WPDocument;
import emo.commonkit.MeasureUtil;
import emo.i.i.layout.LayoutInfo;
import emo.doc.model.AttributeSet2;
import emo.wp.funcs.textFrame.TextFrameUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.api.text.view.FragmentSource;
import emo.simpletext.layout.ParagraphAttributes;
import emo.wp.model.WPModelUtil;
import emo.commonkit.border.BorderBox;
import emo.wp.model.ModelUtil;
import emo.simpletext.model.TextRangeElement;
import java.util.List;
import app.table.view.node.FollowView;
import emo.i.i.layout.RootView;
import app.ui.widget.CharFormat;
import emo.interfacekit.table.TableUtils;
import emo.table.model.TableRow;
import emo.table.view.TableCellView2;
import emo.wp.funcs.track.TrackHandler;
import emo.commonkit.pool.IntList;
import emo.wp.funcs.pagenumber.PNUtility;
import java.util.ArrayList;
import emo.commonkit.ChartAttributes;
import emo.drawing.shape.ShapeObject;
import app.wp.control.EWord;
import emo.wp.funcs.comment.CommentHandler;

/**
 * Page layouter state. columnCount is the next end note to place out of endNoteCount. leftFloats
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
    protected ContainerView2 model;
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
    private PaintContext viewFactory = new emo.i.i.layout.AbstractMeasurer() { }; // choice: the paint context kept is the one written PaintContext, the unit measurer (LayoutInfo is no PaintContext)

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
            LayoutView footNoteRun = section.getHeaderViews();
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
            LayoutView endNoteRun = section.getFooterViews();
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
            float noteSpan = lastColumn.getHeaderSpan() + lastColumn.getFooterSpan();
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
                for (LinkedBounds rect = FloatLayout.findFirstFreeRect(x, y, width, height, leftFloats, elemEnd, document2); rect != null; rect = rect.next) {
                    if (direction != 0 && direction != 1) {
                        rect.height /= columnWidths[0];
                    } else {
                        rect.width /= columnWidths[0];
                    }
                    totalSpan += rect.height * rect.width;
                }
            }
            SectionView nextColumn = firstColumn;
            int columnNo = 0;
            // Columns before the last (already counted above) add their content spans, each scaled
            // by its own ratio.
            for (; columnNo <= lastIndex && nextColumn != null; nextColumn = (SectionView) nextColumn.getNextView(), columnNo++) {
                totalSpan += nextColumn.sumChildSpan((byte) axis) * ratios[columnNo]; // choice: a column's content span is SectionView.sumChildSpan, the span its non-wrapping paragraphs take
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
                            for (LinkedBounds rect = FloatLayout.findFirstFreeRect(left, top, colWidth, average, leftFloats, elemEnd, document2); rect != null; rect = rect.next) {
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
                            for (LinkedBounds rect = FloatLayout.findFirstFreeRect(left, top, colWidth, average, leftFloats, elemEnd, document2); rect != null; rect = rect.next) {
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
                            for (LinkedBounds rect = FloatLayout.findFirstFreeRect(left, top, average, colHeight, leftFloats, elemEnd, document2); rect != null; rect = rect.next) {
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
                            for (LinkedBounds rect = FloatLayout.findFirstFreeRect(left, top, average, colHeight, leftFloats, elemEnd, document2); rect != null; rect = rect.next) {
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
                                ContainerView2 model = this.model;
                                if (model != null) {
                                    LayoutEngine engine = model.getLayoutEngine();
                                    if (engine != null) {
                                        lastIndex += 2;
                                        if (lastIndex < columnWidths.length) {
                                            engine.setRebuilding(true); // choice: the in-place relayout mark around engine.layout(..., 0L, 0L, view), as the first-commit twins FTView:2584 (setQuickMode, now setRebuilding) and ParaView:744 bracket it
                                            engine.layout(view.getLayoutLocation((byte) 0),
                                                    view.getLayoutLocation((byte) 1),
                                                    axis == 0 ? columnWidths[lastIndex] : Float.MAX_VALUE,
                                                    axis == 1 ? columnWidths[lastIndex] : Float.MAX_VALUE, 0L, 0L, view);
                                            engine.setRebuilding(false);
                                            if (ViewUtil.compareLength(targetSpan, view.getLayoutSpan((byte) axis), 5)) {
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
                                        if (isTable != 0 && ((RowView) line).isHeaderRow()) { // choice: RowView's heading-row test is isHeaderRow (rowModel.isHeader())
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
                                            if (isTable != 0 && ((RowView) line).getRowElement().getRowAttr().isHidden()) { // choice: row key 16261 (break across pages) is read by RowAttributes.isHidden (settled round 118)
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
                                                        TableUtils2.getMaxChildHeight((TableView) view, lineEnd)); // choice: TableUtils2.getMaxChildHeight (first commit, uncalled): the tallest unhidden row above the span, which a row cannot be broken below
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
                    targetSpan = Math.max(targetSpan, TableUtils2.getMaxChildHeight((TableView) view, targetSpan)); // choice: as above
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
        if (columnCount >= endNoteCount) {
            return 0.0F;
        }
        continuedToNextPage = false;
        int checkLocation;
        // In layout type 0, only notes whose reference lies at or before the page end are placed
        // here. Inside a text area, none are placed until the page end reaches the area end.
        if (attrSet.endNotePositionType == 0) { // choice: the end note position test, as the same opening of the third end note layouter (line 7240) reads it
            checkLocation = 1;
        } else {
            checkLocation = 0;
        }
        if (checkLocation != 0) {
            if (paraAttrs.noEndNote) { // choice: the hold-back flag is the section's noEndNote (-334, fillPageAttrForView; set and read nowhere else): a section that suppresses its end notes keeps them until the area end
                long pos = sectionStart; // choice: pageEndOffset holds the sectionStart slot of the main part's field list (set nowhere); the twin end note layouters (lines 5259, 7248) test sectionStart here
                if (pos < document2.getAreaEndOffset(pos)) {
                    return 0.0F;
                }
            }
            if (((ComposeElement) document2.getEndNoteElement(columnCount)).getLocation(document2) > sectionStart) { // choice: as the twin end note layouters (line 5262)
                return 0.0F;
            }
        }
        boolean emptyPage;
        if (section.getChildView() == null && section.getHeaderViews() == null) {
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
        int layoutFlags = keepTogether2 ? BitUtil.setBit(flags, 25, true) : flags; // choice: suppressFloat follows compactMode where the other parts' field lists hold keepTogether2 (set nowhere); every twin sets bit 25 from keepTogether2 after bit 19
        LayoutView prevView = null;
        ManagedBorderBox prevBorder = null;
        float totalHeight = 0.0F;
        int stopped = 0;
        long offset = 0L;
        while (true) {
            int index = columnCount;
            if (index >= endNoteCount) {
                break;
            }
            Paragraph endNoteElement = document2.getEndNoteElement(index);
            long endOffset = endNoteElement.getEndOffset(document2);
            // offset is the end of the last laid paragraph; a note ending before it is only
            // counted, not laid out.
            if (offset <= endOffset) {
                if (checkLocation != 0 && ((ComposeElement) endNoteElement).getLocation(document2) > sectionStart) { // choice: as the twin end note layouters (line 5290)
                    break;
                }
                // Each note gets its own view of type 9, appended to the section before its
                // content is known; it is unlinked again if it ends up empty.
                LayoutView noteView = NodeFactory.createView(endNoteElement, (short) 9, null);
                noteView.setDirection((short) 2);
                section.appendFooterView(noteView);
                offset = endNoteElement.getStartOffset(document2);
                // A hidden run carried in from earlier content keeps its start; otherwise the
                // start is reset.
                if (!layoutState.inHiddenRun) {
                    layoutState.hiddenStart = -1L;
                }
                float lineY = 0.0F;
                float noteHeight = 0.0F;
                while (offset < endOffset) {
                    LayoutView paraView = viewCursor.nextTail();
                    Paragraph element = paraView.getElement();
                    // Hidden paragraphs are skipped and their range remembered in the layout state.
                    while (ViewUtil.isHiddenRange(document2, document, attrSet, paraAttrs, element)) {
                        layoutState.inHiddenRun = true;
                        if (layoutState.hiddenStart == -1L) {
                            layoutState.hiddenStart = element.getStartOffset(document2);
                        }
                        layoutState.hiddenEnd = element.getEndOffset(document2);
                        paraView.setHidden(true);
                        paraView = viewCursor.nextTail();
                        // Running out of views ends the hidden run and stops this note.
                        if (paraView == null) {
                            layoutState.inHiddenRun = false;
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
                        viewCursor.setTailPending(paraView);
                        layoutState.inHiddenRun = false;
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
                    fillParaStyle((TextRangeElement) element, layoutState);
                    layoutState.dirty = false; // choice: the flag cleared after filling the paragraph style, as in the same passage at lines 7368, 7612 and 7953 (first commit: dirty)
                    ParaView para = (ParaView) paraView;
                    ManagedBorderBox border = ParaLayouter.createBorder(prevView, para, paraAttrs, layoutState, (short) 2);
                    float topInset;
                    int merged;
                    // Paragraphs sharing a border drop the space between them.
                    if (prevBorder != null && border != null && prevBorder.flagTwo) {
                        float inset = prevBorder.bottomPadding + prevBorder.getBottomExtent();
                        lineY -= inset;
                        available += inset;
                        noteHeight -= inset;
                        if (border.fixedSide == 0) {
                            lineY += border.topPadding;
                            available -= border.topPadding;
                            noteHeight += border.topPadding;
                            topInset = border.topPadding;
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
                                prevBorder.setBottomCollapsed(true);
                                prevBorder.bottomPadding = topInset;
                            }
                            // If the overflow is the note's first paragraph, the note view is
                            // unlinked, and it is dropped from the section if it heads the end
                            // note list.
                            if (overflowView == noteView.getChildView()) {
                                if (noteView.getPreView() != null) {
                                    noteView.getPreView().setNextView(null);
                                    noteView.setPreView(null);
                                }
                                if (noteView == section.getFooterViews()) {
                                    section.setFooterViews(null);
                                }
                            }
                            // The overflow view goes back to the cursor so the next page starts
                            // with it.
                            viewCursor.setTailPending(overflowView);
                        } else if (paraView.getEndOffset(document2) >= endOffset) {
                            columnCount++;
                        }
                        stopped = 1;
                    }
                    if (emptyPage) {
                        layoutFlags = BitUtil.setBit(layoutFlags, 4, false);
                        emptyPage = false;
                    }
                    if (merged != 0) {
                        prevBorder.setBottomCollapsed(true);
                        prevBorder.bottomPadding = topInset;
                    }
                    offset = paraView.getEndOffset(document2);
                    // When the paragraph ran past its element end, the cursor moves to that
                    // offset, and the next view starts there as a fragment with hidden-paragraph
                    // status 3. Otherwise, a finished paragraph leaves the next view to start at
                    // offset 0.
                    if (offset > paraView.getElemEnd(document2)) {
                        viewCursor.hideTailBefore(offset);
                        LayoutView nextView = viewCursor.peekTail();
                        if (nextView != null) {
                            ParaView nextPara = (ParaView) nextView;
                            nextPara.setFragOffset(offset, document2);
                            nextPara.setHiddenParaStatus(3);
                        }
                    } else if (overflowView == null) {
                        LayoutView nextView = viewCursor.peekTail();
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
                    long pos = viewCursor.getTailOffset();
                    if (pos < document2.getAreaEndOffset(pos)) {
                        Paragraph endNote = document2.getEndNote(pos);
                        if (endNote != null && ((ComposeElement) endNote).getLocation(document2) < sectionStart) { // choice: as the twin end note layouters (line 5473)
                            continuedToNextPage = true;
                            return totalHeight;
                        }
                    }
                    return totalHeight;
                }
            }
            // This is reached when a note is finished, skipped, or the cursor ran out of views.
            columnCount++;
        }
        return totalHeight;
    }
   protected long layoutOffset;
   protected AttributeStyleManager styleManager;
   protected ParagraphAttributes baseParaAttr;
   protected Document2 doc;
   protected FragmentSource fragmentSource;
   protected LayoutContext context = new LayoutContext();
   protected ParagraphAttributes paraAttr = new ParagraphAttributes();
   protected CharAttributes charAttr = new CharAttributes();
   protected Vector layoutViews = new Vector<LayoutView>();
   protected Vector extraViews = new Vector<LayoutView>();

   /**
    * Resumes the paragraphs in elements from pendingIndex and returns the height used. elements
    * must be non-null on entry. It is cleared there and set again only if this call stops early,
    * so the next call picks up where this one ended.
    */
   private float layoutPendingElements(SectionView section, float width, float height, boolean atTop) {
      Paragraph[] pending = this.elements;
      int index = this.pendingIndex;
      this.elements = null;
      this.pendingIndex = 0;
      int length = pending.length;
      // Content at the top loses twelveUnits of height.
      float remaining = height - (atTop ? ViewUtil.twelveUnits : 0.0F);
      long offset = 0L;
      // Bit 4 carries atTop, bit 19 compactMode and bit 25 keepTogether2. Bit 4 is cleared once the
      // first view is placed.
      int flags = BitUtil.setBit(0, 4, atTop);
      if (this.compactMode) {
         flags = BitUtil.setBit(flags, 19, true);
      }

      if (this.keepTogether2) {
         flags = BitUtil.setBit(flags, 25, true);
      }

      LayoutView previous = null;
      ManagedBorderBox previousBorder = null;
      boolean stopped = false;
      float total = 0.0F;
      for (; index < length; index++) {
         long endOffset = pending[index].getEndOffset(this.document2);
         // Elements ending before the current offset were already covered by an earlier view and
         // get no header.
         if (offset <= endOffset) {
            LayoutView header = NodeFactory.createView(pending[index], (short)9, null);
            header.setDirection((short)2);
            section.appendHeaderView(header);
            offset = pending[index].getStartOffset(this.document2);
            float position = 0.0F;
            float used = 0.0F;

            while (offset < endOffset) {
               LayoutView view = this.viewCursor.nextHead();
               Paragraph element;
               // skip views whose elements are hidden
               for (element = view.getElement();
                  ViewUtil.isHiddenRange(this.document2, this.document, this.attrSet, this.paraAttrs, element);
                  element = view.getElement()
               ) {
                  view.setHidden(true);
                  view = this.viewCursor.nextHead();
                  if (view == null) {
                     break;
                  }

                  ((ParaView)view).setOffset(0);
                  // A next view starting at or after endOffset belongs to the next element, so it
                  // is handed back to the cursor and this element ends.
                  if (endOffset <= view.getStartOffset(this.document2)) {
                     this.viewCursor.setHeadPending(view);
                     view = null;
                     break;
                  }
               }

               if (view == null) {
                  break;
               }

               view.setHidden(false);
               header.appendChild(view);
               this.fillParaStyle((TextRangeElement)element, this.layoutState);
               this.layoutState.dirty = false; // choice: the flag cleared after filling the paragraph style, as in the same passage at lines 7368, 7612 and 7953 (first commit: dirty)
               ParaView paraView = (ParaView)view;
               ManagedBorderBox border = DirectionUtil.getCellBorder(previous, paraView, this.paraAttrs, this.layoutState, (short)2);
               boolean collapsed;
               float collapsedPadding;
               // collapse the spacing between the previous and the current border box
               if (previousBorder != null && border != null && previousBorder.flagTwo) {
                  float gap = previousBorder.bottomPadding + previousBorder.getBottomExtent();
                  position -= gap;
                  remaining += gap;
                  used -= gap;
                  if (border.fixedSide == 0) {
                     position += border.topPadding;
                     remaining -= border.topPadding;
                     used += border.topPadding;
                     collapsedPadding = border.topPadding;
                  } else {
                     collapsedPadding = 0.0F;
                  }

                  collapsed = true;
               } else {
                  collapsedPadding = 0.0F;
                  collapsed = false;
               }

               LayoutView overflow = DirectionUtil.layoutParagraph(
                  this.document2, this.attrSet, this.paraAttrs, this.layoutState, paraView, this.leftFloats, this.rightFloats, 0.0F, position, width, remaining, endOffset, true, flags
               );
               float span = view.getLayoutSpan((byte)1);
               remaining -= span;
               used += span;
               position += span;
               // Stops when nothing was placed, when the height ran out (exactly zero counts as
               // out), or when part of the view overflowed.
               if (span <= 0.0F || remaining <= 0.0F || overflow != null) {
                  if (overflow != null) {
                     // The whole view overflowed, so it is unlinked from its predecessor to head
                     // the next chain.
                     if (overflow == view) {
                        if (view.getPreView() != null) {
                           view.getPreView().setNextView(null);
                        }

                        view.setPreView(null);
                     } else if (collapsed) {
                        previousBorder.setBottomCollapsed(true);
                        previousBorder.bottomPadding = collapsedPadding;
                     }

                     // The header's first child overflowed, leaving the header empty here, so it
                     // is unlinked from the previous header.
                     if (overflow == header.getChildView()
                        && header.getPreView() != null) {
                        header.getPreView().setNextView(null);
                        header.setPreView(null);
                     }

                     this.viewCursor.setHeadPending(overflow);
                  } else if (view.getEndOffset(this.document2) >= endOffset) {
                     index++;
                  }

                  stopped = true;
               }

               if (atTop) {
                  flags = BitUtil.setBit(flags, 4, false);
                  atTop = false;
               }

               if (collapsed) {
                  previousBorder.setBottomCollapsed(true);
                  previousBorder.bottomPadding = collapsedPadding;
               }

               offset = view.getEndOffset(this.document2);
               // The view ran past its element's end, so views before offset are hidden and the
               // next view starts mid-fragment at offset.
               if (offset > view.getElemEnd(this.document2)) {
                  this.viewCursor.hideHeadBefore(offset);
                  LayoutView next = this.viewCursor.peekHead();
                  if (next != null) {
                     ParaView nextPara = (ParaView)next;
                     nextPara.setFragOffset(offset, this.document2);
                     nextPara.setHiddenParaStatus(3);
                  }
               } else if (overflow == null) {
                  LayoutView next = this.viewCursor.peekHead();
                  if (next != null) {
                     ((ParaView)next).setOffset(0);
                  }
               }

               previous = view;
               if (stopped) {
                  previousBorder = border;
                  break;
               }

               previousBorder = border;
            }

            // A header that received no height is unlinked from the header chain.
            if (used > 0.0F) {
               header.setSize(width, used);
               total += used;
            } else {
               if (header.getPreView() != null) {
                  header.getPreView().setNextView(null);
               }

               header.setPreView(null);
            }

            if (stopped) {
               this.elements = pending;
               this.pendingIndex = index;
               return total;
            }
         }
      }

      return total;
   }

   /**
    * Types 4 and 66 go to their own layouters. Any other view is laid out in passes over its
    * children and cut into a fragment where the height runs out. Returns the content height used.
    */
   private float layoutView(SectionView section, LayoutView view, float width, float height, boolean atTop, boolean spanNext, long start, boolean firstPart) {
      if (view.getType() == 4) {
         return this.layoutWrapped(section, (ParaView)view, width, height, atTop); // choice: the three dispatch copies pair by inset side: top inset here (layoutWrapped), right inset in layoutChildSpan (layoutRow)
      } else if (view.getType() == 66) {
         return this.layoutChildViews(section, view, width, height, atTop, spanNext, start, firstPart);
      } else {
         this.elements = null;
         this.pendingIndex = 0;
         float available = height - (atTop ? ViewUtil.twelveUnits : 0.0F);
         float remaining = available - view.getTopInset();
         LayoutView child = view.getChildView();
         if (child == null) {
            return 0.0F;
         } else {
            float span = child.getLayoutSpan((byte)1);
            int flags = BitUtil.setBit(0, 4, firstPart);
            if (this.compactMode) {
               flags = BitUtil.setBit(flags, 19, true);
            }

            if (this.keepTogether2) {
               flags = BitUtil.setBit(flags, 25, true);
            }

            LayoutView last;
            // Except for type 3, children ending before start are skipped with their spans
            // counted, and spanNext is turned off.
            if (view.getType() != 3) {
               last = child;
               long childEnd = child.getEndOffset(this.document2);

               while (start > childEnd) {
                  last = last.getNextView();
                  if (last == null) {
                     return 0.0F;
                  }

                  span += last.getLayoutSpan((byte)1);
                  childEnd = last.getEndOffset(this.document2);
               }

               spanNext = false;
            } else {
               last = child;
            }

            if (spanNext && !firstPart) {
               last = last.getNextView();
               if (last == null) {
                  last = child;
               } else {
                  LayoutView nextView = last.getNextView();
                  // Pairing rule: the next child is taken along, and if exactly one more child
                  // follows it, that one is absorbed too, so no single child is left for a later
                  // pass. With children A, B, C the span becomes A+B+C and last is C; with A, B,
                  // C, D it becomes A+B and last is B.
                  if (nextView != null && nextView.getNextView() == null) {
                     span += last.getLayoutSpan((byte)1);
                     last = nextView;
                  }

                  span += last.getLayoutSpan((byte)1);
               }
            }

            long endOffset = last.getEndOffset(this.document2);
            LayoutView previous = null;
            ManagedBorderBox previousBorder = null;
            long offset = 0L;
            float consumed = 0.0F;
            float total = 0.0F;
            boolean stopped = false;
            boolean exhausted = false;

            while (true) {
               // Each pass first reserves its children's span, then lays out the paragraphs
               // between start and endOffset.
               consumed += span;
               remaining -= span;
               Paragraph[] paragraphs = WpTextUtils.getFootNotesInRange(this.document2, start, endOffset - start);
               int length = paragraphs.length;
               int index = 0;
               boolean firstEmptied = false;

               while (index < length) {
                  long paraEnd = paragraphs[index].getEndOffset(this.document2);
                  // offset is not reset between passes, so paragraphs ending before the last
                  // laid-out view are skipped.
                  if (offset > paraEnd) {
                     index++;
                     continue;
                  }

                  LayoutView header = NodeFactory.createView(paragraphs[index], (short)9, null);
                  header.setDirection((short)2);
                  section.appendHeaderView(header);
                  offset = paragraphs[index].getStartOffset(this.document2);
                  // hiddenStart is kept only while a hidden run is open, so a run crossing a
                  // paragraph boundary keeps its first offset.
                  if (!this.layoutState.inHiddenRun) {
                     this.layoutState.hiddenStart = -1L;
                  }

                  // These paragraphs come from offsets rather than from the cursor's position, so
                  // the cursor is moved to the paragraph start.
                  this.viewCursor.seekHeadOffset(offset);
                  float position = 0.0F;
                  float used = 0.0F;

                  while (offset < paraEnd) {
                     LayoutView current = this.viewCursor.nextHead();
                     Paragraph element = current.getElement();

                     // skip views whose elements are hidden, remembering the hidden range
                     while (ViewUtil.isHiddenRange(this.document2, this.document, this.attrSet, this.paraAttrs, element)) {
                        // The run stays open after a visible view ends it. It is closed only when
                        // the cursor runs out or the next view lies at or past paraEnd.
                        this.layoutState.inHiddenRun = true;
                        if (this.layoutState.hiddenStart == -1L) {
                           this.layoutState.hiddenStart = element.getStartOffset(this.document2);
                        }

                        this.layoutState.hiddenEnd = element.getEndOffset(this.document2);
                        current.setHidden(true);
                        current = this.viewCursor.nextHead();
                        if (current == null) {
                           this.layoutState.inHiddenRun = false;
                           this.layoutState.hiddenStart = -1L;
                           this.layoutState.hiddenEnd = -1L;
                           break;
                        }

                        ((ParaView)current).setOffset(0);
                        if (paraEnd > current.getStartOffset(this.document2)) {
                           element = current.getElement();
                           continue;
                        }

                        this.layoutState.inHiddenRun = false;
                        this.layoutState.hiddenStart = -1L;
                        this.layoutState.hiddenEnd = -1L;
                        current = null;
                        break;
                     }

                     if (current == null) {
                        break;
                     }

                     current.setHidden(false);
                     header.appendChild(current);
                     this.fillParaStyle((TextRangeElement)element, this.layoutState);
                     this.layoutState.dirty = false; // choice: the flag cleared after filling the paragraph style, as in the same passage at lines 7368, 7612 and 7953 (first commit: dirty)
                     ParaView paraView = (ParaView)current;
                     ManagedBorderBox border = DirectionUtil.getCellBorder(previous, paraView, this.paraAttrs, this.layoutState, (short)2);
                     boolean collapsed;
                     float collapsedPadding;
                     // collapse the spacing between the previous and the current border box
                     if (previousBorder != null && border != null && previousBorder.flagTwo) {
                        float gap = previousBorder.bottomPadding + previousBorder.getBottomExtent();
                        position -= gap;
                        remaining += gap;
                        used -= gap;
                        if (border.fixedSide == 0) {
                           position += border.topPadding;
                           remaining -= border.topPadding;
                           used += border.topPadding;
                           collapsedPadding = border.topPadding;
                        } else {
                           collapsedPadding = 0.0F;
                        }

                        collapsed = true;
                     } else {
                        collapsedPadding = 0.0F;
                        collapsed = false;
                     }

                     LayoutView overflow = DirectionUtil.layoutParagraph(
                        this.document2, this.attrSet, this.paraAttrs, this.layoutState, paraView, this.leftFloats, this.rightFloats, 0.0F, position, width, remaining, paraEnd, true, flags
                     );
                     float viewSpan = current.getLayoutSpan((byte)1);
                     remaining -= viewSpan;
                     used += viewSpan;
                     position += viewSpan;
                     // Unlike the pending path, remaining reaching exactly zero does not stop
                     // here; only a negative value does.
                     if (viewSpan <= 0.0F || remaining < 0.0F || overflow != null) {
                        if (overflow != null) {
                           if (overflow == current) {
                              if (current.getPreView() != null) {
                                 current.getPreView().setNextView(null);
                              }

                              current.setPreView(null);
                           } else if (collapsed) {
                              previousBorder.setBottomCollapsed(true);
                              previousBorder.bottomPadding = collapsedPadding;
                           }

                           if (overflow == header.getChildView()) {
                              // Set only for the first paragraph of the pass; it makes the cut
                              // fall before child.
                              firstEmptied = index == 0;
                              if (header.getPreView() != null) {
                                 header.getPreView().setNextView(null);
                                 header.setPreView(null);
                              }

                              // If the emptied header is the section's first header, the header
                              // list is cleared so the section does not start with an empty
                              // header.
                              if (header == section.getHeaderViews()) {
                                 section.setHeaderViews(null);
                              }
                           }

                           this.viewCursor.setHeadPending(overflow);
                        } else if (current.getEndOffset(this.document2) >= paraEnd) {
                           index++;
                           if (index >= length) {
                              exhausted = true;
                           }
                        }

                        stopped = true;
                     }

                     if (collapsed) {
                        previousBorder.setBottomCollapsed(true);
                        previousBorder.bottomPadding = collapsedPadding;
                     }

                     offset = current.getEndOffset(this.document2);
                     if (offset > current.getElemEnd(this.document2)) {
                        this.viewCursor.hideHeadBefore(offset);
                        LayoutView next = this.viewCursor.peekHead();
                        if (next != null) {
                           ParaView nextPara = (ParaView)next;
                           nextPara.setFragOffset(offset, this.document2);
                           nextPara.setHiddenParaStatus(3);
                        }
                     } else if (overflow == null) {
                        LayoutView next = this.viewCursor.peekHead();
                        if (next != null) {
                           ((ParaView)next).setOffset(0);
                        }
                     }

                     previous = current;
                     previousBorder = border;
                     if (stopped) {
                        break;
                     }

                     // Bit 4 stays set only for the first view laid out.
                     if (firstPart) {
                        flags = BitUtil.setBit(flags, 4, false);
                        firstPart = false;
                     }
                  }

                  if (used > 0.0F) {
                     header.setSize(width, used);
                     total += used;
                  } else {
                     if (header.getPreView() != null) {
                        header.getPreView().setNextView(null);
                     }

                     header.setPreView(null);
                  }

                  if (!stopped) {
                     index++;
                     continue;
                  }

                  // exhausted means the last paragraph ended exactly at the stop. Otherwise the
                  // paragraphs and index are saved for layoutPendingElements to resume.
                  if (!exhausted) {
                     this.elements = paragraphs;
                     this.pendingIndex = index;
                  }

                  break;
               }

               // Inside a group view (type 66) a stop is not turned into a cut here; the pass
               // falls through to the next child instead.
               if (stopped && view.getParent() != null && view.getParent().getType() == 66) {
                  stopped = false;
               }

               if (stopped) {
                  // Nothing was placed before this pass and nothing in it, so the view shrinks to
                  // zero size and lastEndOffset is set to its start.
                  if (total == 0.0F && consumed - span == 0.0F) {
                     this.lastEndOffset = view.getStartOffset(this.document2);
                     view.setSize(0.0F, 0.0F);
                     view.setBottomInset(0.0F);
                  }

                  long cut;
                  // The first child of the first paragraph overflowed, so this pass's span is
                  // given back and the cut moves to before child. The pending paragraphs are
                  // dropped since layout resumes at child itself.
                  if (firstEmptied) {
                     consumed -= span;
                     this.lastEndOffset = child.getStartOffset(this.document2);
                     this.elements = null;
                     this.pendingIndex = 0;
                     last = child.getPreView();
                     cut = this.lastEndOffset;
                  } else {
                     // With no later child there is nothing to move into a fragment, so the view
                     // is returned unsplit.
                     if (last.getNextView() == null) {
                        return total;
                     }

                     cut = last.getEndOffset(this.document2);
                     this.lastEndOffset = cut;
                  }

                  this.mergeFragments(this.document2, view, last, cut, available - total, consumed, 2);
                  view.setInvalidate(false);
               } else {
                  child = last.getNextView();
                  if (child != null) {
                     start = child.getStartOffset(this.document2);
                     span = child.getLayoutSpan((byte)1);
                     if (spanNext) {
                        last = child.getNextView();
                        if (last != null) {
                           LayoutView nextView = last.getNextView();
                           if (nextView != null && nextView.getNextView() == null) {
                              span += last.getLayoutSpan((byte)1);
                              last = nextView;
                           }

                           span += last.getLayoutSpan((byte)1);
                           endOffset = last.getEndOffset(this.document2);
                        } else {
                           endOffset = child.getEndOffset(this.document2);
                           last = child;
                        }
                     } else {
                        endOffset = child.getEndOffset(this.document2);
                        last = child;
                     }

                     // Space left once the next pass is reserved. If it is negative, the view is
                     // cut before child; if it is positive, another pass runs. Exactly zero, like
                     // a missing next child, ends layout here with no cut.
                     float rest = remaining - span;
                     if (rest < 0.0F) {
                        this.lastEndOffset = child.getStartOffset(this.document2);
                        this.mergeFragments(this.document2, view, child.getPreView(), this.lastEndOffset, available - total, consumed, 2);
                        view.setInvalidate(false);
                     } else if (rest > 0.0F) {
                        continue;
                     }
                  }
               }

               return total;
            }
         }
      }
   }
    private boolean keepTogether2;
    protected ParagraphAttributes textBuffer;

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
                cellRows = WpTextUtils.getFootNotesInRange(document2, cellStart, cellEnd - cellStart);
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
                if (!layoutState.inHiddenRun) {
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
                            layoutState.inHiddenRun = true;
                            if (layoutState.hiddenStart == -1L) {
                                layoutState.hiddenStart = paragraph.getStartOffset(document2);
                            }
                            layoutState.hiddenEnd = paragraph.getEndOffset(document2);
                            curPara.setHidden(true);
                            curPara = viewCursor.nextHead();
                            if (curPara == null) {
                                layoutState.inHiddenRun = false;
                                layoutState.hiddenStart = -1L;
                                layoutState.hiddenEnd = -1L;
                                break;
                            }
                            ((ParaView) curPara).setOffset(0);
                            if (cellEnd2 > curPara.getStartOffset(document2)) {
                                paragraph = curPara.getElement();
                                continue;
                            }
                            layoutState.inHiddenRun = false;
                            layoutState.hiddenStart = -1L;
                            layoutState.hiddenEnd = -1L;
                            curPara = null;
                            break;
                        }
                        if (curPara != null) {
                            curPara.setHidden(false);
                            preFrag.appendChild(curPara);
                            fillParaStyle((TextRangeElement) paragraph, layoutState);
                            layoutState.continuedFlag = false;
                            ParaView paraView = (ParaView) curPara;
                            curCB = DirectionUtil.getCellBorder(prePara, paraView, paraAttrs, layoutState, (short) 2);
                            boolean merged;
                            float oldTop;
                            // When borders merge, the previous paragraph's bottom space and bottom
                            // width are given back, and the current top space is charged only when
                            // topMode is 0. With bottom space 4, width 1 and top space 3, paraY
                            // moves by a net -2, h gains 2 and diffH loses 2. oldTop keeps 3,
                            // which becomes the previous border's bottomSpace.
                            if (preCB != null && curCB != null && preCB.flagTwo) {
                                // 边框合并时去掉上一段的下间距和下边框
                                float bottomSpace = preCB.bottomPadding + preCB.getBottomExtent();
                                paraY -= bottomSpace;
                                h += bottomSpace;
                                diffH -= bottomSpace;
                                if (curCB.fixedSide == 0) {
                                    paraY += curCB.topPadding;
                                    h -= curCB.topPadding;
                                    diffH += curCB.topPadding;
                                    oldTop = curCB.topPadding;
                                } else {
                                    oldTop = 0.0F;
                                }
                                merged = true;
                            } else {
                                oldTop = 0.0F;
                                merged = false;
                            }
                            LayoutView breakView = DirectionUtil.layoutParagraph(document2, attrSet, paraAttrs, layoutState,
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
                                        preCB.setBottomCollapsed(true);
                                        preCB.bottomPadding = oldTop;
                                    }
                                    // If nothing of the header fragment survived, the fragment is
                                    // unlinked, and it is also dropped as the section's head
                                    // header.
                                    if (breakView == preFrag.getChildView()) {
                                        if (preFrag.getPreView() != null) {
                                            preFrag.getPreView().setNextView(null);
                                            preFrag.setPreView(null);
                                        }
                                        if (preFrag == section.getHeaderViews()) {
                                            section.setHeaderViews(null);
                                        }
                                    }
                                    // The break view is pushed back so the next layout pass
                                    // resumes from it.
                                    viewCursor.setHeadPending(breakView);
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
                                preCB.setBottomCollapsed(true);
                                preCB.bottomPadding = oldTop;
                            }
                            maxEndOffset = curPara.getEndOffset(document2);
                            // A view that runs past its element continues in the next view. That
                            // view gets the fragment offset and hidden status 3. Otherwise the
                            // next view starts again at offset 0.
                            if (maxEndOffset > curPara.getElemEnd(document2)) {
                                viewCursor.hideHeadBefore(maxEndOffset);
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
                mergeFragments(document2, para, rowFrag, rowEnd,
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
                    cellRows = WpTextUtils.getFootNotesInRange(document2, cellStart, cellEnd - cellStart);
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
            v = sectionView.getTotalSpan(); // choice: the section's content span is its header, footer and non-wrap body spans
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
        float limit = section.sumChildSpan((byte) axis) + section.getHeaderSpan() + section.getFooterSpan(); // choice: the body span beside header and footer is sumChildSpan, the body part of SectionView.getTotalSpan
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
            allBodyH = behindSection.getTotalLayoutSpan((byte) axis); // choice: the body span of every child, wrapped ones included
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
                    lastP = behindSection.getHeaderViews();
                } else {
                    lastP = behindSection.getFooterViews();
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
                    first = behindSection.getHeaderViews();
                    if (first == null) {
                        first = behindSection.getFooterViews();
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
                    if (ViewUtil.compareLength(startRow - limit + extra, spaceLimit - limit, 2)) {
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
                                    borderSpace = border.getTopExtent() + border.topPadding;
                                }
                                view.setY(y + borderSpace);
                            } else if (colOrder == 1) {
                                float x = preFrag.getLayoutLocation((byte) 0) - view.getLayoutSpan((byte) 0)
                                        + view.getLeftInset();
                                if (border != null) {
                                    borderSpace = border.getLeftExtent() + border.thickness;
                                }
                                view.setX(x + borderSpace);
                            } else if (colOrder == 0) {
                                float x = preFrag.getLayoutLocation((byte) 0) + preFrag.getLayoutSpan((byte) 0)
                                        + view.getLeftInset();
                                if (border != null) {
                                    borderSpace = border.getLeftExtent() + border.thickness;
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
        Vector<Balloon> revisions = new Vector<>();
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
            } else if (FloatLayout.applyRelativeDiffs(document2, view, leftFloats)) { // choice: applyRelativeDiffs (uncalled in the first commit, same doc/view/float-list form) tells whether the wrap objects under the view moved, so the text is laid out again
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

	/**
	 * Spreads {@code diff} over the inline views and the header/footer view rows of the section view,
	 * shifting the layout items that fall into each view. Returns the index of the next unprocessed item.
	 */
	private int justifyViews(LayoutItem[] items, int start, float diff, SectionView sv, int align, boolean justify) {
		// c counts inline children plus every child of each footer and header view; each one takes
		// one step.
		int c = 0;
		LayoutView view = sv.getChildView();
		while (view != null) {
			if (view.isInline()) {
				c++;
			}
			view = view.getNextView();
		}

		// When both exist, footer rows take the lower multipliers before header rows, unless the
		// header lies first along the alignment. That means above for 0, to the right for 1, or to
		// the left for 2.
		boolean rev = false;
		view = sv.getFooterViews();
		if (view != null) {
			rev = true;
		}
		while (view != null) {
			c += view.getChildCount();
			view = view.getNextView();
		}
		view = sv.getHeaderViews();
		if (view != null && rev) {
			if (align == 0 && view.getY() < sv.getFooterViews().getY()) {
				rev = false;
			}
			if (align == 1 && view.getX() > sv.getFooterViews().getX()) {
				rev = false;
			}
			if (align == 2 && view.getX() < sv.getFooterViews().getX()) {
				rev = false;
			}
		}
		while (view != null) {
			c += view.getChildCount();
			view = view.getNextView();
		}

		if (diff <= 0 || c <= 0) return start;

		// With justify, diff is split over c - 1 gaps so the first row stays put and the last
		// moves by the full diff. For example, diff 30 and c 4 gives step 10, against 7.5 without
		// justify. A single row under justify gets step 0.
		float step = justify ? (c > 1 ? diff / (c - 1) : 0) : (diff / c);
		// A step below one unit is dropped entirely and nothing moves.
		if (step < 1) {
			return start;
		}

		long pos = -1;
		if (items != null && start < items.length) {
			pos = items[start].getStartOffset(document2);
		}

		// skip to the view after the first inline one
		LayoutView next = sv.getChildView();
		while (next != null && !next.isInline()) {
			next = next.getNextView();
		}
		if (next != null) {
			next = next.getNextView();
		}

		if (align == 0) {

			// i is the shift multiplier. It grows for every following child, inline or not, but
			// only inline children are moved. Items take the multiplier of the view whose range
			// holds them.
			int i = 1; for (; next != null; next = next.getNextView()) {
				if (items != null) {
					long startPos = next.getStartOffset(document2);
					long endPos = next.getEndOffset(document2);

					// Items are walked in start-offset order. Those before this view's range are
					// passed over unmoved. The first item at or past endPos stops the walk and
					// stays for a later view.
					while (start < items.length) {
						if (pos < startPos) {
							start++;
							if (start < items.length) {
								pos = items[start].getStartOffset(document2);
							} else {
								pos = -1;
							}
							continue;
						} else if (pos < startPos || pos >= endPos) {
							break;
						}

						LayoutItem item = items[start];
						com.android.a.a.d.n p = item.getTransform();
						if (p == null) {
							p = new com.android.a.a.d.n.a();
						}
						com.android.a.a.d.n dp = new com.android.a.a.d.n.a();
						dp.setLocation(p.getX(), p.getY() + i * step);

						item.setInvalidate(true);
						item.setTransform(dp);
						item.setInvalidate(false);

						start++;
						if (start < items.length) {
							pos = items[start].getStartOffset(document2);
						} else {
							pos = -1;
						}

					}
				}
				if (next.isInline()) {
					next.setY(next.getY() + i * step);
					i++;
				} else {
					i++;
				}
			}


			if (rev) {
				view = sv.getFooterViews();
			} else {
				view = sv.getHeaderViews();
			}


			while (view != null) {

				// The view moves by its multiplier and grows by one step per child. Children from
				// the second onward move m steps inside it, so its rows spread apart. i then
				// advances by the child count, so the next view continues the sequence.
				view.setY(view.getY() + i * step);
				view.setHeight(view.getHeight() + view.getChildCount() * step);


				i += view.getChildCount();
				LayoutView temp = view.getChildView() != null ? view.getChildView().getNextView() : null;
				int m = 1;
				while (temp != null) {
					temp.setY(temp.getY() + m * step);
					temp = temp.getNextView();
					m++;
				}

				view = view.getNextView();
			}

			if (rev) {
				view = sv.getHeaderViews();
			} else {
				view = sv.getFooterViews();
			}
			while (view != null) {
				view.setY(view.getY() + i * step);
				view.setHeight(view.getHeight() + view.getChildCount() * step);

				i += view.getChildCount();
				LayoutView temp = view.getChildView() != null ? view.getChildView().getNextView() : null;
				int m = 1;
				while (temp != null) {
					temp.setY(temp.getY() + m * step);
					temp = temp.getNextView();
					m++;
				}
				view = view.getNextView();
			}
		} else if (align == 1) {
			int i = 1; for (; next != null; next = next.getNextView()) {
				if (items != null) {
					long startPos = next.getStartOffset(document2);
					long endPos = next.getEndOffset(document2);

					while (start < items.length) {
						if (pos < startPos) {
							start++;
							if (start < items.length) {
								pos = items[start].getStartOffset(document2);
							} else {
								pos = -1;
							}
							continue;
						} else if (pos < startPos || pos >= endPos) {
							break;
						}

						LayoutItem item = items[start];
						// Items with row 49 and layout type 6 keep their position in this
						// alignment.
						if (item.getRow() == 49
								&& item.getInfo().getLayoutType() == 6) {
							start++;
							if (start < items.length) {
								pos = items[start].getStartOffset(document2);
							} else {
								pos = -1;
							}
							continue;
						}
						com.android.a.a.d.n p = item.getTransform();
						if (p == null) {
							p = new com.android.a.a.d.n.a();
						}
						com.android.a.a.d.n dp = new com.android.a.a.d.n.a();
						// Alignment 1 shifts toward smaller X.
						dp.setLocation(p.getX() - i * step, p.getY());

						item.setTransform(dp);

						start++;
						if (start < items.length) {
							pos = items[start].getStartOffset(document2);
						} else {
							pos = -1;
						}
					}
				}

				if (next.isInline()) {
					next.setX(next.getX() - i * step);
					i++;
				} else {
					i++;
				}
			}
			if (rev) {
				view = sv.getFooterViews();
			} else {
				view = sv.getHeaderViews();
			}
			while (view != null) {
				// Rows here run right to left: the view widens by (childCount - 1) * step and
				// moves left by that extra plus i * step, and child m moves ex - m * step relative
				// to it. With 3 children and step 10, ex is 20 and the children shift +20, +10 and
				// 0, so the first child ends up rightmost.
				int st = view.getChildCount() - 1;
				float ex = st > 0 ? st * step : 0;
				view.setX(view.getX() - i * step - ex);
				view.setWidth(view.getWidth() + ex);

				i += view.getChildCount();
				int m = 0;
				LayoutView temp = view.getChildView();
				while (temp != null) {
					temp.setX(temp.getX() + ex - m * step);
					temp = temp.getNextView();
					m++;
				}
				view = view.getNextView();
			}
			if (rev) {
				view = sv.getHeaderViews();
			} else {
				view = sv.getFooterViews();
			}
			while (view != null) {
				int st = view.getChildCount() - 1;
				float ex = st > 0 ? st * step : 0;
				view.setX(view.getX() - i * step - ex);
				view.setWidth(view.getWidth() + ex);
				i += view.getChildCount();
				int m = 0;
				LayoutView temp = view.getChildView();
				while (temp != null) {
					temp.setX(temp.getX() + ex - m * step);
					temp = temp.getNextView();
					m++;
				}
				view = view.getNextView();
			}
		} else {

			int i = 1; for (; next != null; next = next.getNextView()) {
				if (items != null) {
					long startPos = next.getStartOffset(document2);
					long endPos = next.getEndOffset(document2);

					while (start < items.length) {
						if (pos < startPos) {
							start++;
							if (start < items.length) {
								pos = document2.getPosition(items[start].getInfo().getPositionID());
							} else {
								pos = -1;
							}
							continue;
						} else if (pos < startPos || pos >= endPos) {
							break;
						}

						LayoutItem item = items[start];
						if (item.getRow() == 49
								&& item.getInfo().getLayoutType() == 6) {
							start++;
							if (start < items.length) {
								pos = items[start].getStartOffset(document2);
							} else {
								pos = -1;
							}
							continue;
						}

						com.android.a.a.d.n p = item.getTransform();
						if (p == null) {
							p = new com.android.a.a.d.n.a();
						}
						com.android.a.a.d.n dp = new com.android.a.a.d.n.a();

						item.setInvalidate(true);
						dp.setLocation(p.getX() + i * step, p.getY());
						item.setTransform(dp);
						item.setInvalidate(false);

						i++;

						start++;
						if (start < items.length) {
							pos = items[start].getStartOffset(document2);
						} else {
							pos = -1;
						}
					}
				}
				if (next.isInline()) {
					next.setX(next.getX() + i * step);
					i++;
				} else {
					i++;
				}
			}

			if (rev) {
				view = sv.getFooterViews();
			} else {
				view = sv.getHeaderViews();
			}
			while (view != null) {
				view.setX(view.getX() + i * step);
				view.setWidth(view.getWidth() + view.getChildCount() * step);

				i += view.getChildCount();

				LayoutView temp = view.getChildView() != null ? view.getChildView().getNextView() : null;
				int m = 1;
				while (temp != null) {
					temp.setX(temp.getX() + m * step);
					temp = temp.getNextView();
					m++;
				}

				view = view.getNextView();
			}

			if (rev) {
				view = sv.getHeaderViews();
			} else {
				view = sv.getFooterViews();
			}
			while (view != null) {
				view.setX(view.getX() + i * step);
				view.setWidth(view.getWidth() + view.getChildCount() * step);
				i += view.getChildCount();
				LayoutView temp = view.getChildView() != null ? view.getChildView().getNextView() : null;
				int m = 1;
				while (temp != null) {
					temp.setX(temp.getX() + m * step);
					temp = temp.getNextView();
					m++;
				}

				view = view.getNextView();
			}

		}

		// Index of the first item not placed, so the caller can carry on from there.
		return start;
	}

	/**
	 * Reuses the given section while pos lies before its end and only otherwise asks the document.
	 * A null section yields null without any lookup.
	 */
	private Paragraph findSection(Paragraph section, long pos) {
		if (section == null) {
			return null;
		}

		if (pos < section.getEndOffset(document2)) {
			return section;
		}

		return document2.getSection(pos);
	}
    protected long sectionStart;
    protected int footnoteIndex;

    private LayoutView layoutLine(float x, float availY, float availWidth, float availHeight,
                                  SectionView parent, float leftMargin, float rightMargin, byte align,
                                  boolean isFirstPage, int extra) {
        if (availHeight <= 0.0F) {
            availHeight = 1.0F;
        }
        parent.reset();
        parent.setLeftInset(leftMargin);
        parent.setRightInset(rightMargin);
        parent.setBounds(x, availY, availWidth, availHeight);
        parent.setDirection((short) 2);
        parent.setLineType(align);

        boolean isSkipColumn;
        if (this.elements != null) {
            float r = layoutPendingElements(parent, availWidth, availHeight, true);
            if (this.elements != null) {
                return null;
            }
            if (r != 0.0F) {
                availHeight = availHeight - r - ViewUtil.separatorGap;
                isFirstPage = false;
                isSkipColumn = false;
            } else {
                isSkipColumn = true;
            }
        } else {
            isSkipColumn = true;
        }
        LayoutView node = this.viewCursor.nextBody();
        extra = BitUtil.setBit(extra, 0, true);
        extra = BitUtil.setBit(extra, 1, true);
        extra = BitUtil.setBit(extra, 6, true);
        extra = BitUtil.setBit(extra, 3, true);
        if (node == null || (this.attrSet.layoutMode == 0 && this.continuedToNextPage)) {
            float r;
            this.endNoteCount = this.document2.getEndNoteCount();
            if (this.endNoteCount > 0 && this.endNoteView.getChildTotal() > 0) {
                r = layoutEndNotes(parent, 0.0F, ViewUtil.separatorGap, availWidth, availHeight - ViewUtil.separatorGap);
                parent.computeFooterSpan();
            } else {
                r = 0.0F;
            }
            if (node == null)
                return null;
            if (r != 0.0F) {
                this.viewCursor.setBodyPending(node);
                if (!this.continuedToNextPage && node != null) {
                    long startOffset = node.getStartOffset(this.document2);
                    if (startOffset >= this.sectionStart)
                        this.currentElement = this.document2.getSection(this.sectionStart);
                }
                return null;
            }
        }
        long curStart = node.getStartOffset(this.document2);
        long endOffset = node.getEndOffset(this.document2);
        long frameStart = this.paraAttrs.flowOffset; // choice: the continuation offset, as the twin passage of the third body layouter reads it (resumeOffset -> flowOffset, which TableRowLayout.layoutLines stores)
        long frameEnd = this.paraAttrs.endLimitOffset;
        if (frameEnd != 0L && curStart >= frameEnd && !node.isInvalidate()) {
            this.viewCursor.setBodyPending(node);
        } else {
            // split the paragraph where the frame range starts
            if (frameStart > curStart && endOffset > frameStart) {
                Paragraph para = node.getElement();
                ParaView cursor = (ParaView) NodeFactory.createDefaultParaNode(this.document, para, this.document2);
                cursor.setFragOffset(frameStart, this.document2);
                ParaView head = (ParaView) node;
                head.setEndOffset(frameStart);
                head.setNextFrag(cursor);
                cursor.setInvalidate(true);
                node = cursor;
                curStart = frameStart;
            }
            node.setParent(parent);
            if (isFirstPage || this.lastOffset <= 0L || curStart < this.pageLimit) {
                if (curStart >= this.sectionStart) {
                    this.currentElement = this.document2.getSection(this.sectionStart);
                    this.viewCursor.setBodyPending(node);
                    return null;
                }
                node.setPreView(null);
                int flags = BitUtil.setBit(extra, 4, isFirstPage);
                long endBound = this.document2.getAreaEndOffset(0L);
                if (!this.layoutState.inHiddenRun)
                    this.layoutState.hiddenStart = -1L;
                LayoutView tail = null;
                float accWidth = 0.0F;
                int overflow = 0;
                LayoutView nextNode = null;
                ManagedBorderBox noteUnderLine = null;
                int keepState;
                while (true) {
                    if (availHeight > 0.0F && node != null) {
                        Paragraph keyElement = node.getElement();
                        long paraBegin = node.getStartOffset(this.document2);
                        // hidden paragraphs are skipped and their range remembered
                        while (ViewUtil.isHiddenRange(this.document2, this.document, this.attrSet, this.paraAttrs, keyElement)) {
                            this.layoutState.inHiddenRun = true;
                            if (this.layoutState.hiddenStart == -1L)
                                this.layoutState.hiddenStart = keyElement.getStartOffset(this.document2);
                            this.layoutState.hiddenEnd = keyElement.getEndOffset(this.document2);
                            node.setHidden(true);
                            node = this.viewCursor.nextBody();
                            if (node == null) {
                                this.layoutState.inHiddenRun = false;
                                this.layoutState.hiddenStart = -1L;
                                this.layoutState.hiddenEnd = -1L;
                                break;
                            }
                            ((ParaView) node).setOffset(0);
                            curStart = node.getStartOffset(this.document2);
                            if (this.lastOffset <= 0L || curStart < this.pageLimit) {
                                keyElement = node.getElement();
                                continue;
                            }
                            this.viewCursor.setBodyPending(node);
                            this.layoutState.inHiddenRun = false;
                            this.layoutState.hiddenStart = -1L;
                            this.layoutState.hiddenEnd = -1L;
                            break;
                        }

                        pass: {
                            if (node == null) {
                                curStart = this.sectionStart;
                                if (this.keepTogether && this.borderB.getChildTotal() > 0
                                        && WpTextUtils.queryEndNoteRange(this.document2, paraBegin, (int) (this.sectionStart - paraBegin))) {
                                    this.pendingIndex = 0; // choice: footnoteIndex holds the pendingIndex slot of this part's field list; the twin passage (line 3167) resets pendingIndex before filling elements, which layoutPendingElements reads
                                    Paragraph[] found = WpTextUtils.getFootNotesInRange(this.document2, paraBegin, this.sectionStart - paraBegin);
                                    this.elements = found;
                                    if (found != null && found.length > 0) {
                                        this.viewCursor.seekHeadOffset(found[0].getStartOffset(this.document2));
                                        layoutPendingElements(parent, availWidth, availHeight, isFirstPage);
                                    }
                                }
                            } else {
                                if (node.getType() != 3 && !node.isFrag()) {
                                    long nextStart = node.getStartOffset(this.document2);
                                    if (this.keepTogether && this.borderB.getChildTotal() > 0
                                            && WpTextUtils.queryEndNoteRange(this.document2, paraBegin, (int) (nextStart - paraBegin))) {
                                        this.pendingIndex = 0; // choice: footnoteIndex holds the pendingIndex slot of this part's field list; the twin passage (line 3167) resets pendingIndex before filling elements, which layoutPendingElements reads
                                        Paragraph[] found = WpTextUtils.getFootNotesInRange(this.document2, paraBegin, nextStart - paraBegin);
                                        this.elements = found;
                                        float r;
                                        if (found != null && found.length > 0) {
                                            this.viewCursor.seekHeadOffset(found[0].getStartOffset(this.document2));
                                            r = layoutPendingElements(parent, availWidth, availHeight, isSkipColumn);
                                        } else {
                                            r = 0.0F;
                                        }
                                        availHeight -= r;
                                        if (r != 0.0F && isSkipColumn) {
                                            availHeight -= ViewUtil.separatorGap;
                                            if (isFirstPage) {
                                                flags = BitUtil.setBit(flags, 4, false);
                                                isSkipColumn = false;
                                                isFirstPage = false;
                                            } else {
                                                isSkipColumn = false;
                                            }
                                        }
                                        paraBegin = nextStart;
                                    }
                                }

                                if (tail != null && this.document.isNewPageBeforePara(node.getElement().getAttributes())
                                        && ViewUtil.getFirstBreakKind(this.document2, this.document, this.attrSet, this.paraAttrs, node) != 3) {
                                    this.finished = true;
                                    break pass;
                                }
                                node.setHidden(false);
                                node.setNextView(null);
                                if (tail == null) {
                                    parent.appendChild(node);
                                } else {
                                    node.setParent(parent);
                                    node.setPreView(tail);
                                    tail.setNextView(node);
                                }

                                fillParaStyle((TextRangeElement) keyElement, this.layoutState);
                                long nodeEnd = node.getEndOffset(this.document2);
                                flags = BitUtil.setBit(flags, 2, nodeEnd <= this.lastOffset);
                                if (this.layoutState.isBlock) { // choice: the CellMetrics twin (fill, then if(attr.isBlock): a block paragraph is laid out whole)
                                    nextNode = node.getNextFrag();
                                    if (this.lastOffset != 0L && nodeEnd <= this.lastOffset) {
                                        if (this.leftFloats.contains(node))
                                            FloatLayout.adjustChildLayout(parent.getParent(), (LayoutItem) node);
                                    } else {
                                        nextNode = DirectionUtil.layoutParagraph(this.document2, this.attrSet, this.paraAttrs, this.layoutState,
                                                (ParaView) node, this.leftFloats, this.rightFloats, 0.0F, accWidth, availWidth, availHeight,
                                                endBound, true, flags);
                                    }

                                    this.lastEndOffset = node.getEndOffset(this.document2);
                                    LayoutView current = node;
                                    if (nextNode != node && this.keepTogether) {
                                        long nodeStart = node.getStartOffset(this.document2);
                                        long nodeStop = node.getEndOffset(this.document2);
                                        if (hasContentInRange(node, paraBegin, nodeStop)) {
                                            float r = layoutView(parent, node, availWidth, availHeight, isSkipColumn,
                                                    this.layoutState.isolatedParaControl, paraBegin, isFirstPage);
                                            if (nodeStart == this.lastEndOffset) {
                                                current.setInvalidate(true);
                                                nextNode = current;
                                            } else if (nodeStop != this.lastEndOffset) {
                                                ParaView nextFrag = (ParaView) current.getNextFrag();
                                                if (nextFrag != null) {
                                                    nextFrag.setInvalidate(true);
                                                    nextNode = nextFrag;
                                                }
                                                current.setNextView(null);
                                            }
                                            availHeight -= r;
                                            if (r != 0.0F && isSkipColumn) {
                                                availHeight -= ViewUtil.separatorGap;
                                                isSkipColumn = false;
                                            }
                                        }
                                    }

                                    if (this.rightFloats.size() <= 0) {
                                        if (nextNode != null) {
                                            if (nextNode == current) {
                                                if (current.getPreView() != null)
                                                    current.getPreView().setNextView(null);
                                                current.setPreView(null);
                                                if (current == parent.getChildView())
                                                    parent.setChildView(null);
                                            }
                                            nextNode.setInvalidate(true);
                                            node = nextNode;
                                            break pass;
                                        }
                                        if (this.elements != null) {
                                            node = nextNode;
                                            break pass;
                                        }
                                        this.finished = (this.paraAttrs.endLimitOffset != 0L
                                                && this.lastEndOffset >= this.paraAttrs.endLimitOffset);
                                        if (this.finished) {
                                            curStart = this.lastEndOffset;
                                            node = nextNode;
                                            break pass;
                                        }
                                        node = this.viewCursor.nextBody();
                                        if (node == current || node == null) {
                                            current.setNextView(null);
                                            node = null;
                                            tail = current;
                                            break pass;
                                        }
                                        ((ParaView) node).setOffset(0);
                                        node.setPreView(null);
                                        if (this.rightFloats.size() <= 0) {
                                            if (isFirstPage) {
                                                flags = BitUtil.setBit(flags, 4, false);
                                                isFirstPage = false;
                                            }
                                            tail = current;
                                            continue;
                                        }
                                    }
                                    this.lastOffset = this.lastEndOffset;
                                    return null;
                                }

                                LayoutView previousTail = tail;
                                int breakKind = ViewUtil.getFirstBreakKind(this.document2, this.document, this.attrSet, this.paraAttrs, node);
                                if (breakKind != 0 && !isFirstPage) {
                                    if (breakKind == 3 && this.paraAttrs.columnCount > 1) {
                                        long lastPos = node.getEndOffset(this.document2);
                                        if (this.document2.getAreaEndOffset(lastPos) == lastPos)
                                            lastPos -= 1L;
                                        Paragraph next = WpTextUtils.getElementAtOffset(this.document2, lastPos);
                                        isFirstPage = (this.document.getSectionType((ComposeElement) next) != 1);
                                    } else {
                                        isFirstPage = true;
                                    }
                                    flags = BitUtil.setBit(flags, 4, isFirstPage);
                                }

                                ParaView paraView = (ParaView) node;
                                ManagedBorderBox curUnderLine = DirectionUtil.getCellBorderWithFlag(previousTail, paraView,
                                        this.paraAttrs, this.layoutState, (short) 2, true);
                                float noteToAdd;
                                int adjustBottom;
                                if (noteUnderLine != null && curUnderLine != null && noteUnderLine.flagTwo) {
                                    float extent = noteUnderLine.bottomPadding + noteUnderLine.getBottomExtent();
                                    accWidth -= extent;
                                    availHeight += extent;
                                    if (curUnderLine.fixedSide == 0) {
                                        accWidth += curUnderLine.topPadding;
                                        availHeight -= curUnderLine.topPadding;
                                        noteToAdd = curUnderLine.topPadding;
                                    } else {
                                        noteToAdd = 0.0F;
                                    }
                                    adjustBottom = 1;
                                } else {
                                    noteToAdd = 0.0F;
                                    adjustBottom = 0;
                                }
                                LayoutView lastFrag = DirectionUtil.layoutParagraph(this.document2, this.attrSet, this.paraAttrs,
                                        this.layoutState, paraView, this.leftFloats, this.rightFloats, 0.0F, accWidth, availWidth,
                                        availHeight, endBound, true, flags);
                                this.lastEndOffset = node.getEndOffset(this.document2);
                                float nodeHeight = node.getLayoutSpan((byte) 1);
                                boolean keepParaFragNext = this.layoutState.keepLinesTogether; // choice: a split paragraph moves whole under keep-lines-together (-319 bit 1), as the twin passages at 3355-3358 and 6373-6375; keep-with-next is applyKeepTogether's
                                boolean splitFrag;
                                if (breakKind == 0 && keepParaFragNext && node.getNextFrag() != null && node.getPreView() != null) {
                                    splitFrag = true;
                                } else {
                                    splitFrag = false;
                                }
                                if (splitFrag) {
                                    char lastChar = paraView.getLastChar();
                                    if (lastChar != '\u000e' && lastChar != '\u000f') {
                                        splitFrag = true;
                                    } else {
                                        splitFrag = false;
                                    }
                                }
                                if (lastFrag != node && !splitFrag && nodeHeight > 0.0F && this.keepTogether) {
                                    long nodeStart = node.getStartOffset(this.document2);
                                    long nodeStop = node.getEndOffset(this.document2);
                                    if (hasContentInRange(node, paraBegin, nodeStop)) {
                                        boolean splitAllowed = this.layoutState.isolatedParaControl; // choice: the widow/orphan rule (isolatedParaControl, -319 bit 0): layoutView's spanNext keeps no single line apart
                                        tail = node;
                                        float r = layoutView(parent, node, availWidth, availHeight, isSkipColumn, splitAllowed,
                                                paraBegin, isFirstPage);
                                        if (nodeStart == this.lastEndOffset) {
                                            tail.setInvalidate(true);
                                            nextNode = tail;
                                        } else if (nodeStop != this.lastEndOffset) {
                                            if (keepParaFragNext && tail.getPreView() != null) {
                                                nextNode = lastFrag;
                                                keepParaFragNext = true;
                                            } else {
                                                ParaView nextFrag = (ParaView) tail.getNextFrag();
                                                nextNode = nextFrag;
                                                if (nextNode != null) {
                                                    nextFrag.setInvalidate(true);
                                                } else {
                                                    nextNode = lastFrag;
                                                }
                                                tail.setNextView(null);
                                                if (curUnderLine != null) {
                                                    curUnderLine.setBottomCollapsed(true);
                                                    curUnderLine.bottomPadding = 0.0F;
                                                }
                                                keepParaFragNext = false;
                                            }
                                        } else {
                                            keepParaFragNext = splitFrag;
                                            nextNode = lastFrag;
                                        }
                                        availHeight -= r;
                                        if (r != 0.0F && isSkipColumn) {
                                            availHeight -= ViewUtil.separatorGap;
                                            isSkipColumn = false;
                                        }
                                        nodeHeight = tail.getLayoutSpan((byte) 1);
                                    } else {
                                        tail = node;
                                        keepParaFragNext = splitFrag;
                                        nextNode = lastFrag;
                                    }
                                } else {
                                    tail = node;
                                    keepParaFragNext = splitFrag;
                                    nextNode = lastFrag;
                                }

                                curStart = tail.getEndOffset(this.document2);
                                if (this.rightFloats.size() > 0) {
                                    this.lastOffset = curStart;
                                    return null;
                                }
                                if (keepParaFragNext) {
                                    this.elements = null;
                                    this.pendingIndex = 0; // choice: footnoteIndex holds the pendingIndex slot of this part's field list; the twin passage (line 3167) resets pendingIndex before filling elements, which layoutPendingElements reads
                                    parent.removeHeaderViews(this.document2, tail.getStartOffset(this.document2),
                                            tail.getEndOffset(this.document2));
                                    nextNode = tail;
                                    nodeHeight = 0.0F;
                                }
                                availHeight -= nodeHeight;
                                this.finished = (this.paraAttrs.endLimitOffset != 0L && curStart >= this.paraAttrs.endLimitOffset)
                                        || paraView.getLastChar() == '\u000f' || paraView.getLast2Char() == '\u000f';
                                if ((previousTail != null && nodeHeight <= 0.0F) || availHeight < 0.0F || nextNode != null) {
                                    if (nextNode == tail) {
                                        if (tail.getPreView() != null)
                                            tail.getPreView().setNextView(null);
                                        tail.setPreView(null);
                                        if (tail == parent.getChildView())
                                            parent.setChildView(null);
                                    }
                                    if (nodeHeight <= 0.0F || nextNode == tail) {
                                        node = nextNode;
                                        tail = previousTail;
                                        break pass;
                                    }
                                    overflow = 1;
                                }

                                if (isFirstPage) {
                                    flags = BitUtil.setBit(flags, 4, false);
                                    isFirstPage = false;
                                }
                                if (adjustBottom != 0) {
                                    noteUnderLine.setBottomCollapsed(true);
                                    noteUnderLine.bottomPadding = noteToAdd;
                                }
                                accWidth += nodeHeight;
                                advance: {
                                    if (curStart <= tail.getElemEnd(this.document2)) {
                                        if (this.lastOffset > 0L && curStart >= this.pageLimit) {
                                            if (this.pageLimit < this.sectionStart) {
                                                keepState = 1;
                                                node = nextNode;
                                                break;
                                            }
                                            noteUnderLine = curUnderLine;
                                            node = tail;
                                            break advance;
                                        }
                                        if (nextNode == null) {
                                            node = this.viewCursor.peekBody();
                                            if (node != null)
                                                ((ParaView) node).setOffset(0);
                                            noteUnderLine = curUnderLine;
                                        } else {
                                            noteUnderLine = curUnderLine;
                                            node = tail;
                                        }
                                    } else {
                                        this.viewCursor.hideBodyBefore(curStart);
                                        node = this.viewCursor.peekBody();
                                        if (node != null) {
                                            ParaView frag = (ParaView) node;
                                            frag.setFragOffset(curStart, this.document2);
                                            frag.setHiddenParaStatus(3);
                                        }
                                        noteUnderLine = curUnderLine;
                                    }
                                }
                            }
                        }

                        if (this.elements == null) {
                            if (curStart >= this.sectionStart && nextNode == null) {
                                if ((this.borderB == null || !this.viewCursor.hasHeadPending())
                                        && (curStart < this.endLimit || this.endNoteView == null || this.viewCursor.isTailDone())) {
                                    if (this.attrSet.layoutMode == 0 && (this.endNoteCount = this.document2.getEndNoteCount()) > 0
                                            && this.endNoteView.getChildTotal() > 0) {
                                        layoutEndNotes(parent, 0.0F, accWidth + ViewUtil.separatorGap, availWidth,
                                                availHeight - ViewUtil.separatorGap);
                                        parent.computeFooterSpan();
                                    }
                                    if (!this.continuedToNextPage) {
                                        if (this.sectionStart >= this.endLimit) {
                                            this.currentElement = null;
                                        } else {
                                            this.currentElement = this.document2.getSection(this.sectionStart);
                                            this.currentElement = skipHiddenSections(this.currentElement, null);
                                            this.currentElement = findSection(this.currentElement, curStart);
                                        }
                                    }
                                }
                                keepState = 0;
                            } else {
                                if (!this.finished && overflow == 0) {
                                    if (availHeight > 0.0F) {
                                        node = this.viewCursor.nextBody();
                                        if (node == tail || node == null) {
                                            tail.setNextView(null);
                                            keepState = 1;
                                            node = null;
                                            break;
                                        }
                                    }
                                    continue;
                                }
                                keepState = 1;
                            }
                        } else {
                            keepState = 1;
                        }
                        node = nextNode;
                        break;
                    } else {
                        node = nextNode;
                    }
                    keepState = 1;
                    break;
                }
                if (node != null) {
                    if (!this.finished || this.paraAttrs.endLimitOffset == 0L || curStart < this.paraAttrs.endLimitOffset) {
                        node.setInvalidate(true);
                    }
                    this.viewCursor.setBodyPending(node);
                }
                if (keepState != 0)
                    applyKeepTogether(parent, tail);
                boolean bodyDone = this.viewCursor.isBodyDone();
                if (bodyDone && this.borderB != null)
                    bodyDone = this.viewCursor.isHeadDone();
                if (bodyDone && !this.continuedToNextPage) {
                    this.endNoteCount = this.document2.getEndNoteCount();
                    if (this.endNoteCount > 0 && this.endNoteView.getChildTotal() > 0) {
                        layoutEndNotes(parent, 0.0F, accWidth + ViewUtil.separatorGap, availWidth,
                                availHeight - ViewUtil.separatorGap);
                        parent.computeFooterSpan();
                    }
                }
                this.layoutState.inHiddenRun = false;
                this.layoutState.hiddenStart = -1L;
                this.layoutState.hiddenEnd = -1L;
                return node;
            }
            this.viewCursor.setBodyPending(node);
        }
        return null;
    }

	/**
	 * 页级别的显示。
	 */
	private LayoutView layoutParagraph(float leftOffset, float x, float pageWidth, float y,
			SectionView object, float topInset, float bottomInset, byte direction, boolean pageStart,
			int layoutMode, float rightX) {
		// A non-positive width is clamped to 1 so layout never starts with zero or negative space.
		if (pageWidth <= 0) {
			pageWidth = 1;
		}
		object.reset();
		object.setTopInset(topInset);
		object.setBottomInset(bottomInset);
		object.setBounds(leftOffset, x, pageWidth, y);
		object.setDirection((short) 1);
		object.setLineType(direction); // choice: the column-line type (-1 none or the column flag), as the twin passages set it after setDirection (lines 2489 and 6051)
		boolean firstNoteBlock = true;
		float available = pageWidth;
		if (elements != null) {
			// Footnotes saved from the previous page go first. If some are still pending
			// afterwards, this page holds nothing else.
			float noteSpan = layoutSavedEndNotes(object, pageWidth, y, true);
			if (elements != null) {
				return null;
			}
			if (noteSpan != 0) {
				firstNoteBlock = false;
				// The notes' span and the separator gap come out of the space; the page is no
				// longer at its start.
				available = pageWidth - noteSpan - ViewUtil.twelveUnits;
				pageStart = false;
			}
		}
		LayoutView view = viewCursor.nextBody();
		// These mode bits are always forced on; bit 4 follows pageStart separately.
		layoutMode = BitUtil.setBit(layoutMode, 0, true);
		layoutMode = BitUtil.setBit(layoutMode, 1, true);
		layoutMode = BitUtil.setBit(layoutMode, 6, true);
		layoutMode = BitUtil.setBit(layoutMode, 3, true);
		// The body is exhausted, or the first pass is continuing a page. If endnotes took space,
		// the view is pushed back for the next page.
		if ((view == null || (attrSet.layoutMode == 0 && continuedToNextPage))) { // choice: the same test as lines 2512/2933 (first-commit parts name this context field layoutMode, passIndex, columnIndex and mode)
			float endNoteSpan = 0;
			if ((endNoteCount = document2.getEndNoteCount()) > 0
					&& endNoteView.getChildTotal() > 0) {
				endNoteSpan = layoutEndNotes2(object, pageWidth - ViewUtil.twelveUnits, 0,
						available - ViewUtil.twelveUnits, y);
				object.computeFooterSpan();
			}
			if (view == null) {
				return null;
			}
			if (endNoteSpan != 0) {
				viewCursor.setBodyPending(view);
				if (!continuedToNextPage && view != null) {
					long pendingStart = view.getStartOffset(document2);
					if (pendingStart >= sectionStart) {
						currentElement = document2.getSection(sectionStart);
					}
				}
				return null;
			}
		}
		long startOffset = view.getStartOffset(document2);
		long endOffset = view.getEndOffset(document2);
		long splitOffset = this.paraAttrs.flowOffset; // choice: the continuation offset, as the twin passage of the third body layouter reads it (resumeOffset -> flowOffset, which TableRowLayout.layoutLines stores)
		long stopOffset = this.paraAttrs.endLimitOffset;
		// A nonzero stopOffset limits this pass; views starting at or past it are deferred unless
		// invalidated.
		if (stopOffset != 0 && startOffset >= stopOffset && !view.isInvalidate()) {
			viewCursor.setBodyPending(view);
			return null;
		}
		// Splits the view at splitOffset. The original keeps [start, split) and a new fragment
		// from splitOffset becomes current. For example, a view 100–200 with split 150 becomes
		// 100–150 plus a fragment 150–200.
		if (splitOffset > startOffset && endOffset > splitOffset) {
			Paragraph element = view.getElement();
			ParaView splitView = (ParaView) NodeFactory.createDefaultParaNode(this.document, element, document2);
			splitView.setFragOffset(splitOffset, document2);
			((ParaView) view).setEndOffset(splitOffset);
			((ParaView) view).setNextFrag(splitView);
			splitView.setInvalidate(true);
			view = splitView;
			startOffset = splitOffset;
		}
		// Once something has been laid out, a view past pageLimit waits for the next page.
		if (!pageStart && lastOffset > 0 && startOffset >= this.pageLimit) {
			viewCursor.setBodyPending(view);
			return null;
		}
		view.setParent(object);

		// The next section starts here, so the view is deferred and currentElement advances.
		if (startOffset >= sectionStart) {
			currentElement = document2.getSection(sectionStart);
			viewCursor.setBodyPending(view);
			return null;
		}
		view.setPreView(null);
		float width = object.getWidth();
		// The page is anchored at rightX. Each view's X is width minus the accumulated
		// layoutOffset, so views advance from the right edge leftwards.
		object.setX(rightX - width);
		int layoutFlags = BitUtil.setBit(layoutMode, 4, pageStart);
		long areaEndOffset = document2.getAreaEndOffset(0);

		// The hidden range is kept only while a hidden run continues from an earlier call.
		if (!this.layoutState.inHiddenRun) {
			this.layoutState.hiddenStart = -1;
		}
		float remainingWidth = width;
		LayoutView nextView = null;
		LayoutView lastView = null;
		HashMap<LayoutView, com.android.a.a.d.n.b> hashMap = null;
		float layoutOffset = 0;
		boolean overflow = false;
		ManagedBorderBox border = null;
		boolean adjustLast;

		while (true) {
			// break placement ends with adjustLastView; the break inside skips it; continue places
			// the next view.
			placement: {
				if (!(available > 0 && view != null)) {
					view = nextView;
					break placement;
				}
				Paragraph element = view.getElement();
				long rangeStart = view.getStartOffset(document2);
				// 跳过隐藏的段落
				while (ViewUtil.isHiddenRange(document2, document, attrSet, paraAttrs, element)) {
					layoutState.inHiddenRun = true;
					if (layoutState.hiddenStart == -1) {
						layoutState.hiddenStart = element.getStartOffset(document2);
					}
					layoutState.hiddenEnd = element.getEndOffset(document2);
					view.setHidden(true);
					view = viewCursor.nextBody();
					if (view == null) {
						layoutState.inHiddenRun = false;
						layoutState.hiddenStart = -1;
						layoutState.hiddenEnd = -1;
						break;
					}
					((ParaView) view).setOffset(0);
					startOffset = view.getStartOffset(document2);
					if (lastOffset > 0 && startOffset >= this.pageLimit) {
						viewCursor.setBodyPending(view);
						layoutState.inHiddenRun = false;
						layoutState.hiddenStart = -1;
						layoutState.hiddenEnd = -1;
						break;
					}
					element = view.getElement();
				}
				if (view != null) {
					if (view.getType() != 3 && !view.isFrag()) {
						long noteEnd = view.getStartOffset(document2);
						// 段中处理脚注（正文分布在不同的页面）
						if (keepTogether && borderB.getChildTotal() > 0
								&& WpTextUtils.queryEndNoteRange(document2, rangeStart, (int) (noteEnd - rangeStart))) { // choice: isNoteRangeFlagged is the footnote (104) hasNotesInRange query; the body range is never in a note area, where isNoteBoundary answers true
							this.pendingIndex = 0;
							elements = WpTextUtils.getFootNotesInRange(document2, rangeStart, noteEnd - rangeStart); // choice: getFootNoteRange is the footnotes anchored in the range (offset, length), whose views nextHead reads
							float reservedNoteSpan = 0;
							if (elements != null && elements.length > 0) {
								viewCursor.seekHeadOffset(elements[0].getStartOffset(document2));
								reservedNoteSpan = layoutSavedEndNotes(object, available, y, firstNoteBlock);
							}
							available -= reservedNoteSpan;
							if (reservedNoteSpan != 0 && firstNoteBlock) {
								available -= ViewUtil.twelveUnits;
								if (pageStart) {
									layoutFlags = BitUtil.setBit(layoutFlags, 4, false);
									pageStart = false;
								}
								firstNoteBlock = false;
							}
							rangeStart = noteEnd;
						}
					}
					// A page break before a paragraph ends the page unless that paragraph would be
					// first on it.
					if (lastView != null
							&& document.isNewPageBeforePara(view.getElement().getAttributes())
							&& ViewUtil.getFirstBreakKind(document2, document, attrSet, paraAttrs, view) != 3) {
						finished = true;
						break placement;
					}
					view.setHidden(false);
					view.setNextView(null);
					view.setNextView(null);
					if (lastView == null) {
						object.appendChild(view);
					} else {
						view.setParent(object);
						view.setPreView(lastView);
						lastView.setNextView(view);
					}
					fillParaStyle((TextRangeElement) element, this.layoutState);
					long viewEnd = view.getEndOffset(document2);
					layoutFlags = BitUtil.setBit(layoutFlags, 2, viewEnd <= lastOffset);
					if (layoutState.isBlock) { // choice: the CellMetrics twin (fill, then if(attr.isBlock): a block paragraph is laid out whole)
						nextView = view.getNextFrag();
						// A view already laid out before lastOffset is reused; only its left
						// floats are realigned.
						if (lastOffset != 0 && viewEnd <= lastOffset) {
							if (leftFloats.contains(view)) {
								FloatLayout.adjustChildLayout(object.getParent(), (LayoutItem) view);
							}
						} else {
							nextView = DirectionUtil.layoutParagraph(this.document2
									, this.attrSet, this.paraAttrs, this.layoutState
									, (ParaView) view, leftFloats, rightFloats, remainingWidth, 0
									, available, y, areaEndOffset, true, layoutFlags);
						}
						this.lastEndOffset = view.getEndOffset(this.document2);
						if (nextView != view && keepTogether) {
							long spanStart = view.getStartOffset(document2);
							long spanEnd = view.getEndOffset(document2);
							if (hasContentInRange(view, rangeStart, spanEnd)) {
								boolean spanFlag = layoutState.isolatedParaControl; // choice: the widow/orphan rule (isolatedParaControl, -319 bit 0): layoutView's spanNext keeps no single line apart
								float childSpan = layoutChildSpan(object, view, available,
										y, firstNoteBlock, spanFlag, rangeStart, pageStart);
								// Equal start means nothing fit, so the whole view is retried.
								// Otherwise, if the end was not reached, layout continues with the
								// next fragment.
								if (spanStart == lastEndOffset) {
									//整个view都放不下,不显示,调整高度
									view.setInvalidate(true);
									nextView = view;
								} else if (spanEnd != lastEndOffset) {
									//有一部分显示了,不应该调整
									ParaView nextFrag = (ParaView) view.getNextFrag();
									if (nextFrag != null) {
										nextFrag.setInvalidate(true);
										nextView = nextFrag;
									}
									view.setNextView(null);
								}
								available -= childSpan;
								if (childSpan != 0 && firstNoteBlock) {
									available -= ViewUtil.twelveUnits;
									firstNoteBlock = false;
								}
							}
						}

						// Right floats end this call; lastOffset lets the next call resume.
						if (rightFloats.size() > 0) {
							this.lastOffset = lastEndOffset;
							return null;
						}
						if (nextView != null) {
							// nextView == view means nothing of the view fit. It is unlinked so
							// this page does not draw it.
							if (nextView == view) {
								if (view.getPreView() != null) {
									view.getPreView().setNextView(null);
								}
								view.setPreView(null);
								if (view == object.getChildView()) {
									object.setChildView(null);
								}
							}
							nextView.setInvalidate(true);
							view = nextView;
						} else if (elements == null) {
							finished = paraAttrs.endLimitOffset != 0
									&& lastEndOffset >= paraAttrs.endLimitOffset;
							if (finished) {
								startOffset = lastEndOffset;
								view = nextView;
							} else {
								lastView = view;
								view = viewCursor.nextBody();
								if (view != lastView && view != null) {
									((ParaView) view).setOffset(0);
									view.setPreView(null);
									if (rightFloats.size() > 0) {
										this.lastOffset = lastEndOffset;
										return null;
									}
									if (pageStart) {
										layoutFlags = BitUtil.setBit(layoutFlags, 4, false);
										pageStart = false;
									}
									continue;
								}
								//如果退出循环，将下一个node置成null
								lastView.setNextView(null);
								view = null;
							}
						} else {
							view = nextView;
						}
						break placement;
					}
					LayoutView previousView = lastView;
					int breakKind = ViewUtil.getFirstBreakKind(document2, document, attrSet, paraAttrs, view);
					// A break forces a new page start. The exception is break kind 3 across
					// several areas, where the element at the area end decides.
					if (breakKind != 0 && !pageStart) {
						if (breakKind == 3 && paraAttrs.columnCount > 1) { // choice: the same column break test as lines 2749 and 6328
							long areaEnd = view.getEndOffset(document2);
							if (document2.getAreaEndOffset(areaEnd) == areaEnd) {
								// areaEnd sits exactly on an area boundary, so step back one to
								// look up the element inside the area.
								areaEnd--;
							}
							Paragraph areaElement = WpTextUtils.getElementAtOffset(document2, areaEnd); // choice: the body element whose section type decides, as the twin passages at lines 2753 and 6335 look it up
							if (document.getSectionType(areaElement) == 1) {
								pageStart = false;
							} else {
								pageStart = true;
							}
						} else {
							pageStart = true;
						}
						layoutFlags = BitUtil.setBit(layoutFlags, 4, pageStart);
					}
					ParaView paraView = (ParaView) view;
					ManagedBorderBox paraBorder = DirectionUtil.getCellBorderWithFlag(previousView, paraView,
							paraAttrs, layoutState, (short) 1, true);
					float padding = 0;
					boolean borderShifted = false;
					// The previous border collapses into this one. Its thickness plus top extent
					// is handed back to available and taken from remainingWidth and layoutOffset.
					// For example, thickness 2 and top extent 3 give available +5 and
					// remainingWidth −5. With fixedSide 3 the new border's rightPadding is
					// reserved again.
					if (border != null && paraBorder != null && border.flagThree) {
						float borderExtent = border.thickness + border.getTopExtent();
						remainingWidth -= borderExtent;
						available += borderExtent;
						layoutOffset -= borderExtent;
						if (paraBorder.fixedSide == 3) {
							remainingWidth += paraBorder.rightPadding;
							available -= paraBorder.rightPadding;
							layoutOffset += paraBorder.rightPadding;
							padding = paraBorder.rightPadding;
						}
						borderShifted = true;
					}
					LayoutView laidOut = DirectionUtil.layoutParagraph(document2, attrSet, paraAttrs, layoutState,
							paraView, leftFloats, rightFloats, remainingWidth, 0, available, y, areaEndOffset,
							true, layoutFlags);
					layoutOffset += view.getLayoutSpan((byte) 0);
					this.lastEndOffset = view.getEndOffset(document2);
					float layoutSpan = view.getLayoutSpan((byte) 0);
					boolean keepLines = layoutState.keepLinesTogether;
					// A keep-lines paragraph that split and is not first on the page is moved
					// whole. A paragraph ending in char 14 or 15 is exempt.
					boolean moveWhole = breakKind == 0 && layoutState.keepLinesTogether
							&& view.getNextFrag() != null && view.getPreView() != null;
					if (moveWhole) {
						char lastChar = paraView.getLastChar();
						moveWhole = lastChar != 14 && lastChar != 15;
					}
					if (laidOut != view && !moveWhole && layoutSpan > 0 && keepTogether) {
						long spanStart = view.getStartOffset(document2);
						long spanEnd = view.getEndOffset(document2);
						if (hasContentInRange(view, rangeStart, spanEnd)) {
							boolean spanFlag = layoutState.isolatedParaControl; // choice: the widow/orphan rule (isolatedParaControl, -319 bit 0): layoutView's spanNext keeps no single line apart
							float childSpan = layoutChildSpan(object, view, available,
									y, firstNoteBlock, spanFlag, rangeStart, pageStart);
							if (spanStart == lastEndOffset) {
								view.setInvalidate(true);
								nextView = view;
							} else if (spanEnd != lastEndOffset) {
								if (keepLines && view.getPreView() != null) {
									nextView = laidOut;
									keepLines = true;
								} else {
									ParaView nextFrag = (ParaView) view.getNextFrag();
									nextView = nextFrag;
									if (nextView != null) {
										nextFrag.setInvalidate(true);
									} else {
										nextView = laidOut;
									}
									view.setNextView(null);
									if (paraBorder != null) {
										paraBorder.setTopCollapsed(true);
										paraBorder.thickness = 0;
									}
									keepLines = false;
								}
							} else {
								nextView = laidOut;
								keepLines = moveWhole;
							}
							available -= childSpan;
							if (childSpan != 0 && firstNoteBlock) {
								available -= ViewUtil.twelveUnits;
								firstNoteBlock = false;
							}
							// layoutChildSpan may change the view's span, so layoutOffset is
							// rebuilt from the new span. For example, offset 120 with old span 40
							// and new span 30 gives 110.
							float offsetBefore = layoutOffset - layoutSpan;
							layoutSpan = view.getLayoutSpan((byte) 0);
							layoutOffset = offsetBefore + layoutSpan;
						} else {
							nextView = laidOut;
							keepLines = moveWhole;
						}
					} else {
						nextView = laidOut;
						keepLines = moveWhole;
					}
					lastView = view;
					// 段落不能拆分时整段移到后面
					if (keepLines) {
						elements = null;
						this.pendingIndex = 0;
						object.removeHeaderViews(document2, lastView.getStartOffset(document2),
								lastView.getEndOffset(document2));
						nextView = lastView;
						layoutSpan = 0;
					}
					available -= layoutSpan;
					pageWidth -= layoutSpan;
					finished = (paraAttrs.endLimitOffset != 0 && startOffset >= paraAttrs.endLimitOffset)
							|| paraView.getLastChar() == 15 || paraView.getLast2Char() == 15;

					// Stop placing. If nothing was laid out, or the whole view moves on, lastView
					// is rolled back to previousView. Otherwise the partial view is still
					// positioned and overflow ends the loop afterwards.
					if (layoutSpan <= 0 || available < 0 || nextView != null || pageWidth < 0) {
						if (nextView == lastView) {
							// The view that did not fit is unlinked from its neighbour and from
							// the page's first child, so it is not drawn here.
							if (lastView.getPreView() != null) {
								lastView.getPreView().setNextView(null);
							}
							lastView.setPreView(null);
							if (lastView == object.getChildView()) {
								object.setChildView(null);
							}
						}
						if (layoutSpan <= 0 || nextView == lastView) {
							view = nextView;
							lastView = previousView;
							break placement;
						}
						overflow = true;
					}
					float oldX = lastView.getX();
					lastView.setX(width - layoutOffset + lastView.getLeftInset()
							+ (paraBorder != null ? paraBorder.getTopExtent() + paraBorder.thickness : 0));
					// Floats before floatOffset are not processed again. Bit 2 skips float
					// work for views already laid out.
					long floatStart = Math.max(startOffset, paraAttrs.floatOffset); // choice: the offset up to which floats were placed, which TableRowLayout.layoutLines stores as floatOffset (anchorOffset) and nothing else reads
					startOffset = lastView.getEndOffset(document2);
					long elemEnd = lastView.getElemEnd(document2);
					if (!BitUtil.isBitSet(layoutFlags, 8) && !BitUtil.isBitSet(layoutFlags, 2)) {
						if (rightFloats != null && rightFloats.size() > 0 && floatStart < startOffset) {
							FloatLayout.layoutObjects(
									document2, null, lastView
									, floatStart, startOffset
									, rightFloats, leftFloats, false);
						}
						if (leftFloats.size() > 0) {
							if (hashMap != null) {
								hashMap.clear();
							}
							Iterator iterator = leftFloats.iterator();
							long viewStart = lastView.getStartOffset(document2);
							long viewStop = lastView.getEndOffset(document2);
							while (iterator.hasNext()) {
								LayoutItem floatItem = (LayoutItem) iterator.next();
								long itemStart = floatItem.getStartOffset(document2);
								if (viewStart <= itemStart && itemStart < viewStop) {
									if (hashMap == null) {
										hashMap = new HashMap<>();
									}
									if (!hashMap.containsKey(lastView)) {
										// Records once per view how far its X moved, for the
										// inline float transform.
										hashMap.put(lastView, new com.android.a.a.d.n.b(lastView.getX()
												+ lastView.getLayoutSpan((byte) 0) - oldX, 0.0F));
									}
									FloatLayout.accumulateInlineTransform(document2, viewCursor.getStartState(), 6,
											lastView, viewStart, viewStop, floatItem, hashMap);
								}
							}
							if (hashMap != null) {
								hashMap.clear();
							}
						}
						if (floatStart < startOffset) {
							if (rightFloats != null && leftFloats != null
									&& (rightFloats.size() > 0 || leftFloats.size() > 0)) {
								FloatLayout.partitionByOffset(document2, lastView, floatStart, startOffset,
										leftFloats, rightFloats);
							}
						}
					}

					if (rightFloats.size() > 0) {
						lastOffset = startOffset;
						return null;
					}
					if (pageStart) {
						layoutFlags = BitUtil.setBit(layoutFlags, 4, false);
						pageStart = false;
					}
					remainingWidth -= layoutSpan;
					if (borderShifted) {
						border.setTopCollapsed(true);
						border.thickness = padding;
					}
					// Layout consumed text past the element end. Body views before startOffset are
					// hidden and the next one becomes a fragment starting there.
					if (startOffset > elemEnd) {
						viewCursor.hideBodyBefore(startOffset);
						view = viewCursor.peekBody();
						if (view != null) {
							ParaView fragView = (ParaView) view;
							fragView.setFragOffset(startOffset, document2);
							fragView.setHiddenParaStatus(3);
						}
						border = paraBorder;
					} else if (lastOffset > 0 && startOffset >= this.pageLimit) {
						if (this.pageLimit < sectionStart) {
							view = nextView;
							break placement;
						}
						border = paraBorder;
						view = lastView;
					} else if (nextView == null) {
						view = viewCursor.peekBody();
						if (view != null) {
							((ParaView) view).setOffset(0);
						}
						border = paraBorder;
					} else {
						border = paraBorder;
						view = lastView;
					}
				} else {
					// No view is left, so the rest of the section is consumed and its footnotes
					// are reserved.
					startOffset = sectionStart;
					if (keepTogether && borderB.getChildTotal() > 0
							&& WpTextUtils.queryEndNoteRange(document2, rangeStart, (int) (sectionStart - rangeStart))) {
						this.pendingIndex = 0;
						elements = WpTextUtils.getFootNotesInRange(document2, rangeStart, sectionStart - rangeStart);
						if (elements != null && elements.length > 0) {
							viewCursor.seekHeadOffset(elements[0].getStartOffset(document2));
							layoutSavedEndNotes(object, available, y, pageStart);
						}
					}
				}

				if (elements == null) {
					// The section end is reached with nothing pending. Endnotes go first, then
					// currentElement moves to the next visible section, or null past endLimit.
					if (startOffset >= sectionStart && nextView == null) {
						if ((borderB == null || !viewCursor.hasHeadPending())
								&& (startOffset < endLimit || endNoteView == null || viewCursor.isTailDone())) {
							if (attrSet.layoutMode == 0 // choice: the same test as lines 2512/2933 (first-commit parts name this context field layoutMode, passIndex, columnIndex and mode)
									&& (endNoteCount = document2.getEndNoteCount()) > 0
									&& endNoteView.getChildTotal() > 0) {
								layoutEndNotes2(object, pageWidth - ViewUtil.twelveUnits, 0,
										available - ViewUtil.twelveUnits, y);
								object.computeFooterSpan();
							}
							if (!continuedToNextPage) {
								if (sectionStart >= endLimit) {
									currentElement = null;
								} else {
									currentElement = document2.getSection(sectionStart);
									currentElement = skipHiddenSections(currentElement, null);
									currentElement = findSection(currentElement, startOffset);
								}
							}
						}
						view = nextView;
						adjustLast = false;
						break;
					}
					if (!finished && !overflow) {
						// With no space left the loop re-enters and its first check ends it.
						if (!(available > 0)) {
							continue;
						}
						view = viewCursor.nextBody();
						if (view != lastView && view != null) {
							continue;
						}
						//如果退出循环，将下一个node置成null
						lastView.setNextView(null);
						view = null;
					} else {
						view = nextView;
					}
				} else {
					view = nextView;
				}
			}
			adjustLast = true;
			break;
		}

		if (view != null) {
			// The view goes back to the cursor. It is invalidated unless layout finished at
			// stopOffset.
			if (!finished || this.paraAttrs.endLimitOffset == 0 || startOffset < this.paraAttrs.endLimitOffset) {
				view.setInvalidate(true);
			}
			viewCursor.setBodyPending(view);
		}
		if (adjustLast) {
			applyKeepTogether(object, lastView);
		}
		// When a second source exists, the body counts as done only once that source is done too.
		boolean bodyDone = viewCursor.isBodyDone();
		if (bodyDone) {
			if (borderB != null) {
				bodyDone = viewCursor.isHeadDone();
			}
		}
		if (bodyDone) {
			if (!continuedToNextPage
					&& (endNoteCount = document2.getEndNoteCount()) > 0
					&& endNoteView.getChildTotal() > 0) {
				layoutEndNotes2(object, pageWidth - ViewUtil.twelveUnits, 0, available - ViewUtil.twelveUnits, y);
				object.computeFooterSpan();
			}
		}

		// Only this exit resets the hidden run; the early returns keep it for the next call.
		layoutState.inHiddenRun = false;
		layoutState.hiddenStart = -1;
		layoutState.hiddenEnd = -1;
		return view;
	}
    protected int columnCount;

    /**
     * Splits a view at endOff. A null fragView leaves paraView unchanged. Type 4 views are split
     * through TableUtils2 and return null. Otherwise the chained next fragment is reused, or
     * created and linked under the same parent, and starts at endOff.
     */
    private LayoutView mergeFragments(Document2 doc, LayoutView paraView, LayoutView fragView, long endOff,
                                      float startX, float startY, int startBit) {
    if (fragView == null)
        return paraView;

    if (paraView.getType() == 4) {
        TableUtils2.splitTableAt((RowView) fragView.getNextView(), (TableView) paraView, doc,
                attrSet, paraAttrs, startX, 0);
        return null;
    } else {
        ParaView newFrag = (ParaView) paraView.getNextFrag();
        if (newFrag == null) {
            newFrag = (ParaView) NodeFactory.createView(paraView.getElement(), (short) 4, null);
            ((ParaView) paraView).setNextFrag(newFrag);
            newFrag.setParent(paraView.getParent());
        }
        newFrag.setInvalidate(true);
        newFrag.setFragOffset(endOff, doc);

        paraView.deleteChild(fragView.getNextView(), true);
        // startBit picks which edge shrinks. Bit 1 sets width and drops the left inset, bit 0 sets
        // width and drops the right inset, and any other value sets height and drops the bottom
        // inset.
        switch (startBit) {
        case 1:
            paraView.setWidth(startY);
            paraView.setLeftInset(0f);
            break;
        case 0:
            paraView.setWidth(startY);
            paraView.setRightInset(0f);
            break;
        default:
            paraView.setHeight(startY);
            paraView.setBottomInset(0f);
            break;
        }
        return newFrag;
    }
    }

    /**
     * Reuses the view following newView as the section view and points it at sec. It creates and
     * appends a new one only when none follows.
     */
    private SectionView obtainView(ParagraphView paraView, SectionView newView, Paragraph sec) {
        SectionView sView = (SectionView) newView.getNextView();
        if (sView == null) {
            sView = (SectionView) NodeFactory.createView(sec, (short) 6, null);
            paraView.appendChild(sView);
        } else {
            sView.setElement(sec);
        }
        return sView;
    }

    /**
     * Places paraView below kid (target 2), left of kid (target 1) or right of kid. For example,
     * kid at x 100 with span 50 and left inset 4, without a border, gives 154 on the right. With
     * an own span of 30 it gives 100 - 30 + 4 = 74 on the left.
     */
    private void positionChild(LayoutView paraView, LayoutView kid, ManagedBorderBox borderStyle, short target) {
        switch (target) {
        case 2:
            paraView.setY(kid.getLayoutLocation((byte) 1) + kid.getLayoutSpan((byte) 1)
                    + paraView.getTopInset() + (borderStyle != null ? borderStyle.getLeftExtent() + borderStyle.topPadding : 0f));
            break ;
        case 1: {
            paraView.setX(kid.getLayoutLocation((byte) 0) - paraView.getLayoutSpan((byte) 0)
                    + paraView.getLeftInset() + (borderStyle != null ? borderStyle.getTopExtent() + borderStyle.thickness : 0f));
            break ;
        }
        default:
            paraView.setX(kid.getLayoutLocation((byte) 0) + kid.getLayoutSpan((byte) 0)
                    + paraView.getLeftInset() + (borderStyle != null ? borderStyle.getTopExtent() + borderStyle.thickness : 0f));
            break ;
        }
    }

    private void layoutElement(DocumentView view, long offsetA, long offsetB, float startX, float startY) {
        if (view == null)
            return;

        document2 = view.getDocument();

        // Snapshot of the cursor and field state taken before anything below changes it. It is
        // copied into the view's saved fields when layout has moved past bodyIdx or a page restart
        // is pending.
        boolean done = viewCursor.finished;
        ParagraphView pView = viewCursor.getStartState();

        int bodyIdx = viewCursor.getBodyIndex();
        LayoutView bodyView = viewCursor.getBodyPending();
        int authIterStart = 0;
        LayoutView noteRef = null;
        if (endNoteView != null) {
            authIterStart = viewCursor.getTailIndex();
            noteRef = viewCursor.getTailPending();
        }

        int columns = columnCount;
        boolean loadFlag = deleting;
        int pgNum = pageNumber;
        boolean contFlag = continuedToNextPage;
        Paragraph[] elemRef = elements;
        int cacheIdx = pendingIndex;
        int skipIdx = viewCursor.getHeadIndex();
        LayoutView skipRef = viewCursor.getHeadPending();
        boolean madeFlag = keepTogether;
        long noteMark = noteOffset;
        long finPos = pageLimit;

        endLimit = document2.getAreaEndOffset(0L);
        lastOffset = 0L;
        document = (AttributeStyleManager) document2.getAttributeStyleManager();
        fillDocStyle(document2, attrSet);

        // Bit 6 is always set. Bits 3, 4 and 16 are set only when offsetA carries no area flag
        // bits.
        int flag = BitUtil.setBit(0, 6, true);

        boolean val;
        if (WpTextUtils.getAreaMask(offsetA) == 0L)
            val = true;
        else
            val = false;
        flag = BitUtil.setBit(flag, 3, val);
        flag = BitUtil.setBit(flag, 4, val);
        flag = BitUtil.setBit(flag, 16, val);

        leftFloats.clear();
        rightFloats.clear();
        long areaEnd = document2.getAreaEndOffset(offsetA);
        final long flagBit = WpTextUtils.getAreaMask(offsetA);
        // offset lies in a header (bit 60) or footer (bit 61) area
        boolean headerFooter = (flagBit == 0x1000000000000000L || flagBit == 0x2000000000000000L);

        // A backward range is mirrored around offsetA. For example, offsetA 100 with offsetB 40
        // gives 160, and offsetB equal to offsetA gives offsetA.
        long rangeEnd = offsetB > offsetA ? offsetB : offsetA - offsetB + offsetA;
        pageLimit = rangeEnd;

        // offsetA may move here. areaEnd and flagBit were computed from the unresolved offset, and
        // every lookup after this uses the resolved one.
        offsetA = resolveOffset(view, viewCursor, offsetA, rangeEnd);

        boolean rung = viewCursor.needsRelayout();
        if (!rung && view.getType() == 47)
            rung = ((PageView2) view).layoutValid2;

        ParagraphView iRef = viewCursor.getEndState();
        int index = viewCursor.getState();
        LayoutView kid = viewCursor.getLastView();
        // Cursor state is reset for this pass after its previous head view, index and last view
        // were captured above.
        viewCursor.setState(Integer.MAX_VALUE);
        viewCursor.setLastView(null);
        viewCursor.setEndState((ParagraphView) null);

        // oldFlag selects the incremental path at the layoutFragments call. Every branch that
        // forces a full relayout with repaging also clears it.
        boolean oldFlag = !rung;
        boolean repage = rung && view.refreshPending; // choice: the pending flag is the view's refresh-pending flag (set by a full-refresh change)
        // The pending flag is consumed once, whether or not it causes repaging.
        view.refreshPending = false;

        ParagraphView hostView;
        ParaView sView;

        if (headerFooter && view.getType() == 10) {
            hostView = ViewUtil.findViewAt(view, startX, startY);

            if (hostView != null) {
                if (hostView.getChildView(offsetA) == null)
                    hostView = ViewUtil.findContainerParent(view.findChildAtOffset(offsetA, false));

                if (rung && hostView != null)
                    hostView.containsRange(document2, offsetA, pageLimit);
            }

            if (!rung) {
                LayoutView kid1 = null;
                if (hostView != null)
                    kid1 = hostView.getChildView(offsetA);
                sView = null;
                if (kid1 != null)
                    sView = (ParaView) kid1.getChildView(offsetA);

                LayoutView parent;
                if (sView != null && (parent = sView.getParent()) != null) {
                    // A missing or hidden block in borderD forces a relayout.
                    LayoutView temp = borderD.getChildByElement(parent.getElement(), document2);

                    if (temp != null && !((BlockView) temp).hidden)
                        rung = false;
                    else
                        rung = true;
                    if (temp != null) {
                        Paragraph pa = temp.getElement();
                        if (pa != null) {
                            boolean isHeader = WpTextUtils.isHeaderAreaElement(document2, pa);
                            if (!rung) {
                                // setWrapped(!isHeader) below leaves isWrapped() unequal to
                                // isHeader, so equality here means the block changed between
                                // header and footer role since the last pass, which forces a
                                // relayout.
                                rung = ((BlockView) temp).isWrapped() == isHeader;
                                if (rung) {
                                    repage = true;
                                    oldFlag = false;
                                }
                            }
                            ((BlockView) temp).setWrapped(!isHeader);

                            if (!rung) {
                                // A page number field in the block always forces relayout with
                                // repaging.
                                rung = ViewUtil.containsPageNumField(document2, pa);
                                if (rung) {
                                    repage = true;
                                    oldFlag = false;
                                }
                            }
                        }
                    }
                } else {
                    rung = true;
                    repage = true;
                    oldFlag = false;
                }

                flag = BitUtil.setBit(flag, 3, false);
            } else {
                sView = null;
            }

            Paragraph header;
            if (flagBit == 0x1000000000000000L) {
                header = document2.getHeader(offsetA);
            } else {
                header = document2.getFooter(offsetA);
            }

            if (header != null) {
                areaEnd = header.getEndOffset(document2);
                // A view no longer holding the paragraph at offsetA is stale and forces a
                // relayout.
                if (!rung && sView != null && sView.getElement() != document2.getParagraph0(offsetA)) {
                    rung = true;
                    oldFlag = false;
                }
            }
        } else {
            // An offset at or past the area end looks up the preceding position, so the last view
            // is still found.
            sView = (ParaView) view.getViewByOffset(offsetA < areaEnd ? offsetA : offsetA - 1L);

            // A view whose element range does not contain offsetA is discarded, which forces full
            // relayout below.
            if (sView != null && (offsetA < sView.getElemStart(document2)
                    || offsetA > sView.getElemEnd(document2)))
                sView = null;

            if (sView == null) {
                keepTogether2 = true;
                rung = true;
                repage = true;
                oldFlag = false;
            }

            // A footnote or endnote hidden by revision inside a forward body range changes page
            // content, so full repaging is forced.
            boolean fn = WpTextUtils.getAreaMask(offsetA) == 0L;
            if (!rung && fn && offsetB > offsetA) {
                Paragraph[] fNotes = WpTextUtils.getEndNotesInRange(document2, offsetA, offsetB - offsetA);
                if (fNotes != null) {
                    for (int i = 0; i < fNotes.length; i++) {
                        long start = ((ComposeElement) fNotes[i]).getLocation(document2);
                        if (document.isReversionHidden(document2.getLeaf(start), document2.getParagraph(start), attrSet)) {
                            keepTogether2 = true;
                            rung = true;
                            repage = true;
                            oldFlag = false;
                            break;
                        }
                    }
                }
            }

            if (!rung && fn && offsetB > offsetA) {
                Paragraph[] fNotes = WpTextUtils.getFootNotesInRange(document2, offsetA, offsetB - offsetA);
                if (fNotes != null) {
                    for (int i = 0; i < fNotes.length; i++) {
                        long start = ((ComposeElement) fNotes[i]).getLocation(document2);
                        if (document.isReversionHidden(document2.getLeaf(start), document2.getParagraph(start), attrSet)) {
                            keepTogether2 = true;
                            oldFlag = false;
                            rung = true;
                            repage = true;
                            break;
                        }
                    }
                }
            }
            hostView = null;
        }

        ParagraphView tView = ViewUtil.findContainerParent(sView);
        // Nothing to relayout and no container to update.
        if (!rung && tView == null)
            return;
        if (rung && tView != null) {
            keepTogether2 = tView.containsRange(document2, offsetA, pageLimit);
        }

        if (sView == null || sView.getParent() == null) {
            keepTogether2 = true;
            rung = true;
        }

        int lastBeat;
        int pageN;
        if (oldFlag && sView != null) {
            float preH = sView.getHeight();
            // Entries left from an earlier pass are cleared before laying out the fragments again.
            if (paraAttrs.revisions != null) // choice: the list layoutFragments below merges into the paragraph views and clears
                paraAttrs.revisions.clear();

            lastBeat = layoutFragments(view, hostView, sView, offsetA, offsetB, areaEnd, flag, pageLimit, areaEnd, headerFooter);

            // A height change refits a type 7 parent to its children.
            if (preH != sView.getHeight()) {
                LayoutView par = sView.getParent();
                if (par != null && par.getType() == 7)
                    ((BlockView) par).fitHeightToChildren();
            }

            pageN = lastBeat == 0 && !rung && view.getType() == 47 ? 1 : 0;

            // For non-page views with no further result bits, only selection and viewport are
            // updated and repaging is skipped.
            if (lastBeat == 0 && !rung && view.getType() != 47) {
                ParagraphView container = hostView == null ? ViewUtil.findContainerParent(sView) : hostView;
                preH = container.getAscent();
                container.setSelected(container.getNextView() == null);
                if (preH != container.getAscent()) {
                    view.updateViewportSize(0f, 0f);
                }
                return;
            }
        } else {
            lastBeat = 0;
            pageN = 0;
        }

        view.clearLastChange();

        if (!keepTogether2)
            keepTogether2 = BitUtil.isBitSet(lastBeat, 2) || view.layoutNeeded;

        // compactMode and the attrSet range are set only around applyLayoutResult and reset right
        // after it.
        compactMode = true;

        // Repaging is needed when forced, when lastBeat bit 0 or 1 is set, or when the view sits
        // in a frame with a fixed height.
        int fFlag = (repage || BitUtil.isBitSet(lastBeat, 0) || BitUtil.isBitSet(lastBeat, 1)) ? 1 : 0;
        if (fFlag == 0 && (ViewUtil.isWrappedInFrame(view) && view.getFixedHeight() > 0))
            fFlag = 1;

        if (fFlag != 0) {
            attrSet.rangeStart = offsetA;
            attrSet.rangeEnd = pageLimit;
            repage = findCaretView(view, iRef, index, offsetA, pageLimit, lastBeat);
        }

        attrSet.rangeStart = -1L;
        attrSet.rangeEnd = -1L;

        compactMode = false;
        keepTogether2 = false;
        viewCursor.setDone(false);

        if (view.getType() == 47) {
            PageView2 pView2 = (PageView2) view;
            pView2.setSavedFlag(fFlag == 0 && pView2.needsRefresh());
            if (pageN == 0) {
                iRef = (ParagraphView) pView2.getChildView();
                DocumentView holder = (DocumentView) pView2.getRootView();
                if (holder != null && holder.getChildView() != null && iRef != null) {
                    long startOffset = ViewUtil.getLastChildStart(holder.getChildView(), document2);
                    ParagraphView container = (ParagraphView) view.getChildView();

                    // No existing child and a different last start: a fresh section view is
                    // inserted at index 0.
                    if (container == null && ViewUtil.getLastChildStart(iRef, document2) != startOffset) {
                        iRef = (ParagraphView) NodeFactory.createView(document2.getSection(0L), (short) 7, null);
                        iRef.setParent(view);
                        view.insertChild(null, iRef);
                        iRef.setAlign(0);
                        index = 0;
                    } else if (iRef.getStartOffset(document2) != startOffset) {
                        iRef = container;
                    } else {
                        iRef.setElement(document2.getSection(0L));
                        index = 0;
                    }
                } else {
                    iRef = (ParagraphView) NodeFactory.createView(document2.getSection(0L), (short) 7, null);
                    iRef.setParent(view);
                    view.insertChild(null, iRef);
                    iRef.setAlign(0);
                }
            } else {
                // A pending page restart needs an attached start state. A missing element is taken
                // from the section at borderA's child bodyIdx.
                if (pView == null || pView.getParent() == null)
                    return;

                if (pView.getElement() == null) {
                    LayoutView frag = borderA.getChildAt(bodyIdx);
                    pView.setElement(document2.getSection(frag.getElemStart(document2)));
                }
            }
        } else if (iRef == null || index == 0 && iRef != view.getChildView()) {
            iRef = (ParagraphView) view.getChildView();
            if (iRef == null) {
                iRef = (ParagraphView) NodeFactory.createView(document2.getSection(0L), view.getViewKind(), null);
                iRef.setParent(view);
                view.setChildView(iRef);
            } else {
                iRef.setElement(document2.getSection(0L));
            }
            index = 0;
        }

        viewCursor.finished = true;

        // Parsed as (!done && index > bodyIdx) || pageN != 0. Either case keeps the pre-layout
        // snapshot, so the pass resumes from where it stood.
        if (!done && index > bodyIdx || pageN != 0) {
            view.savedIndex = bodyIdx;
            view.savedView = bodyView;
            view.savedTailIndex = authIterStart;
            view.savedTailView = noteRef;
            view.savedColumns = columns;
            view.savedDeleting = loadFlag;
            view.savedPageNumber = pgNum;
            view.savedContinued = contFlag;
            view.savedElements = elemRef;
            view.savedPendingIndex = cacheIdx;
            view.savedHeadIndex = skipIdx;
            view.savedHeadView = skipRef;
            view.savedKeepTogether = madeFlag;
            view.savedNoteOffset = noteMark;
            view.savedPageLimit = finPos;
            view.savedStartState = pView;
        } else if (!done || index <= view.savedIndex) {
            view.savedIndex = index;
            view.savedView = kid;
            view.savedDeleting = false;
            // The page number continues from the previous view's start index, or is 1 when there
            // is none.
            view.savedPageNumber = iRef.getPreView() != null ? ((ParagraphView) iRef.getPreView()).getStartIndex() + 1 : 1;
            LayoutView frag = borderA.getChildAt(index);
            final Paragraph sec = document2.getSection(frag.getElemStart(document2));

            if (endNoteView != null) {
                // Column adjust and note length are computed only in mode 0 and are zero
                // otherwise.
                if (attrSet.layoutMode == 0) { // choice: the same test as lines 2512/2933 (first-commit parts name this context field layoutMode, passIndex, columnIndex and mode)
                    view.savedColumns = countNotesBefore(sec); // choice: the first-commit twin (BasePageLayouter.21:177) counts the notes before the section with countNotesBefore and hands that count to queryNoteLength
                    view.savedTailIndex = WpTextUtils.queryNoteLength(document2, view.savedColumns);
                } else {
                    view.savedColumns = 0;
                    view.savedTailIndex = 0;
                }
                view.savedTailView = null;
            }

            SectionView firstSection;
            if (index > 0) {
                firstSection = (SectionView) iRef.getChildView();
            } else {
                firstSection = null;
            }

            boolean resetNotes = true;
            if (firstSection != null) {
                LayoutView note = firstSection.getHeaderViews();
                if (note != null) {
                    long location = ((ComposeElement) note.getElement()).getLocation(document2);
                    long limit = kid == null ? frag.getStartOffset(document2) : kid.getStartOffset(document2);
                    if (location >= 0L && location < limit) {
                        view.savedPendingIndex = 0;
                        view.savedElements = WpTextUtils.getFootNotesInRange(document2, location, limit - location);
                        LayoutView noteChild = note.getChildView();
                        long startOffset = noteChild.getStartOffset(document2);
                        int headIndex = viewCursor.getHeadIndex();
                        // The cursor is moved only to read the head index for the note's start. It
                        // is restored to the previous head index two steps later.
                        viewCursor.seekBodyOffset(startOffset);
                        view.savedHeadIndex = viewCursor.getHeadIndex();
                        // When the note child starts inside its element, resume after that child
                        // and remember it as the pending head view.
                        if (startOffset != noteChild.getElemStart(document2)) {
                            view.savedHeadIndex++;
                            view.savedHeadView = noteChild;
                        }
                        viewCursor.seekBodyOffset(headIndex);
                        resetNotes = false;
                    }
                }
            }

            if (resetNotes) {
                view.savedElements = null;
                view.savedPendingIndex = 0;
                // Without a usable note, head resumption starts after all of borderB's children.
                view.savedHeadIndex = borderB != null ? borderB.size() : 0;
                view.savedHeadView = null;
            }

            view.savedKeepTogether = document2.getFootNoteCount() > 0;
            view.savedContinued = false;
            view.savedNoteOffset = offsetA;
            view.savedPageLimit = offsetB;
            view.savedStartState = iRef;
            iRef.setElement(sec);
            // With a saved view, resumption starts one index after it.
            view.savedIndex += view.savedView != null ? 1 : 0;
        }

        if (view.savedStartState == null)
            return;

        ParagraphView startState = view.savedStartState;
        Paragraph element = startState.getElement();
        // A null element falls back to section 0 before hidden sections are skipped.
        startState.setElement(skipHiddenSections(element == null ? document2.getSection(0L) : element, view));

        if (repage) {
            // choice: the saved state is resumed by layoutNextView(true), which restores it when restorePending is set (nothing else sets it); twin PageLayouter.layoutPageAt sets viewCursor.restored after saving and calls layoutNextView(true)
            viewCursor.restorePending = true;
            layoutNextView(true);
        } else {
            // A non-positive offsetB falls back to offsetA for finding the container.
            ParagraphView container = ViewUtil.findContainerParent(view.findChildAtOffset(offsetB > 0L ? offsetB : offsetA, false));
            if (container != null && fFlag == 0 && view.getType() != 47) {
                container.setSelected(container.getNextView() == null);
                if (view.needsRepaint())
                    view.repaint();
            }
        }
    }

    /**
     * 将页面内容排入各栏中。
     *
     * @param page
     *            页面。
     * @param flags
     *            标志。
     */
    private void layoutColumn(PageView page, int flags) {
        alignSectionView((ParagraphView) page, (short) 2); // choice: layoutColumn's twins layoutParagraphLines and layoutRow open with the same page setup call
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
        float w = paraAttrs.paperWidth - page.leftMargin - page.rightMargin;
        // Example: pageHeight 800 with margins 72 and 72 gives 656. A rebalance replaces it with
        // the balanced height.
        float availH = paraAttrs.paperHeight - page.topMargin - page.bottomMargin;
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
            if (paraAttrs.columnCount > 1) {
                short direction = (short) paraAttrs.direction; // the section direction (-8) that hasContentInRange turns into the page direction (0 columns rightwards, 1 leftwards, as balanceColumnHeight steps them); textDirection is the text flow, only 0 or 4 here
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
                        if (paraAttrs.columnSeparator) { // choice: the line between columns is the written columnSeparator (fillPageAttrForView)
                            align = 3;
                        } else {
                            align = -1;
                        }
                        column = firstColumn;
                        float colLeft = leftInset;
                        float x = colLeft;
                        int ii = 0;
                        while (true) {
                            if (ii < paraAttrs.columnCount) {
                                float colW = paraAttrs.columnWidths[ii];
                                int next = ii + 1;
                                boolean lastCol = next == paraAttrs.columnCount;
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
                                            column = obtainView(page, column, currentElement);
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
                                                    && isPageBreakAllowed(paraAttrs, currentElement, firstColumn,
                                                            column, page)) {
                                        balance:
                                        {
                                            float balancedH;
                                            // The first attempt stops without rebalancing when
                                            // needsBalancing says no.
                                            if (++balanceCount == 1) {
                                                if (!canBreakBetween(firstColumn, column)) {
                                                    break balance;
                                                }
                                                balancedH = balanceColumnHeight(page, firstColumn, column, ii, false,
                                                        availH, paraAttrs.columnWidths, paraAttrs.columnSpacings);
                                            } else {
                                                balancedH = findBreakLocation(firstColumn, column, false, availH,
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
                                                if (lastOffset <= 0L && paraAttrs.layoutInfos != null) {
                                                    FloatLayout.resetCoordinateStates(paraAttrs.layoutInfos); // choice: twin of the retry at 6731 (coordinate states of the tracked layout infos)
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
                                                    viewCursor.setTailPending(oldTailPending);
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
                            if (paraAttrs.columnSeparator) {
                                align = 1;
                            } else {
                                align = -1;
                            }
                            // Columns run leftward from the right inset. Example: pageWidth 600,
                            // rightInset 72 and colW 200 give x 328.
                            float colEnd = paraAttrs.paperWidth - rightInset;
                            float colRight = page.rightMargin;
                            column = firstColumn;
                            int ii = 0;
                            while (ii < paraAttrs.columnCount) {
                                float colW = paraAttrs.columnWidths[ii];
                                float x = colEnd - colW;
                                int next = ii + 1;
                                boolean lastCol = next == paraAttrs.columnCount;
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
                                        column = obtainView(page, column, currentElement);
                                        layoutBegin = false;
                                    }
                                    ii = next;
                                    continue;
                                }
                                if (balanceCount == 1 && lastCol
                                        || !rebalanced && currentElement != initElement && !viewCursor.isAllDone()
                                                && isPageBreakAllowed(paraAttrs, currentElement, firstColumn, column,
                                                        page)) {
                                    if (++balanceCount == 1) {
                                        if (!canBreakBetween(firstColumn, column)) {
                                            break;
                                        }
                                        availH = balanceColumnHeight(page, firstColumn, column, ii, false, savedH,
                                                paraAttrs.columnWidths, paraAttrs.columnSpacings);
                                    } else {
                                        availH = findBreakLocation(firstColumn, column, false, savedH,
                                                paraAttrs.columnWidths);
                                    }
                                    if ((int) availH != (int) savedH) {
                                        // 栏高改变，恢复状态后重新排版
                                        currentElement = initElement;
                                        if (lastOffset <= 0L && paraAttrs.layoutInfos != null) {
                                            FloatLayout.resetCoordinateStates(paraAttrs.layoutInfos); // choice: twin of the retry at 6731 (coordinate states of the tracked layout infos)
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
                                            viewCursor.setTailPending(oldTailPending);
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
                        && isPageBreakAllowed(paraAttrs, currentElement, firstColumn, column, page)) {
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
                    fillPageStyle(initElement, page, 0L, paraAttrs);
                    DirectionUtil.applyPageAttributes(page, paraAttrs, attrSet);
                    leftInset = paraAttrs.leftMargin;
                    rightInset = paraAttrs.rightMargin;
                    // On even start indexes, mirrored margins swap the insets.
                    boolean cur0 = page.getStartIndex() % 2 == 0;
                    if (paraAttrs.multiPageType == 1 && cur0) { // choice: mirrored margins are multi-page type 1 (the swaps by page parity at the page margins)
                        float temp = rightInset;
                        rightInset = leftInset;
                        leftInset = temp;
                    }
                    if (paraAttrs.bindingLine != 0.0F) {
                        int side = DirectionUtil.gutterSide(paraAttrs, cur0);
                        if (side == 0) {
                            leftInset += paraAttrs.bindingLine;
                        } else if (side == 1) {
                            rightInset += paraAttrs.bindingLine;
                        }
                    }
                    // The extra width goes to one inset and is also added to pageWidth, so w stays
                    // the same. Example: pageWidth 600, insets 72 and 72, extra 10 on the left
                    // gives pageWidth 610 and w = 610 - 82 - 72 = 456.
                    int option = ((WPDocument) document2).getRevisionEditor().getBalloonSide(); // choice: the extra is the balloon area width (wordWidth), put on the balloon side
                    float extra = ViewUtil.wordWidth(document2, attrSet, paraAttrs.paperWidth, paraAttrs.leftMargin,
                            paraAttrs.rightMargin, (STWord) page.getContainer());
                    if (option == 0) {
                        leftInset += extra;
                    } else {
                        rightInset += extra;
                    }
                    paraAttrs.paperWidth += extra;
                    w = paraAttrs.paperWidth - leftInset - rightInset;
                    firstColumn = obtainView(page, column, currentElement);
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
        fillSectionStyle(paraAttrs, 1152921504606846976L, page, page.getElement());
        int index = 0;
        while (index < borderD.size()) {
            if (borderD.getView(index).getElement().getEndOffset(document2) < 1152921504606846976L) {
                borderD.removeRange(0, 1);
                continue;
            }
            index++;
        }
        BlockView cached = (BlockView) borderD.getViewForElement(frameElement, document2);
        boolean relayout;
        if (cached != null) {
            ParagraphView parentNode = (ParagraphView) cached.getParent();
            if (parentNode != null && parentNode.getStyle() == cached
                    && !containsView((LayoutView) page, (LayoutView) parentNode)) {
                // The cached view is reused unchanged only when its stamp, x, y and width all
                // match. It must also sit on another page, and the frame must hold no page number
                // field.
                if (cached.status == paraAttrs.textDirection // choice: the block stamp is the section text flow (-362), as the twin reuse passage (first-commit BasePageLayouter.17:61, whose paraAttrs.align that piece compares with the flow values 0/4 and 1/3/5)
                        && !ViewUtil.containsPageNumField(document2, frameElement) //当前段落没有包含域
                        && parentNode != page && leftInset == cached.getX() //起始和之前相同
                        && paraAttrs.headerSpace == cached.getY() // choice: the header block's y below, the header distance
                        && paraAttrs.paperWidth - leftInset - rightInset == cached.getWidth()) {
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
                cached.status = paraAttrs.textDirection;
                relayout = true;
            }
        } else {
            cached = (BlockView) NodeFactory.createView(frameElement, (short) 8, null);
            page.addBlock(cached);
            cached.setParent(page);
            borderD.putView(frameElement, cached, document2);
            cached.status = paraAttrs.textDirection;
            relayout = true;
        }
        float y = paraAttrs.headerSpace; // choice: the header's top is the header distance from the page top (ECMA-376 17.6.11 pgMar header), as the footer twin layoutParagraphTail puts its block footerSpace above the page bottom and alignSectionView starts the body at headerSpace + header height
        // The height budget is half the body height, but never less than 580. Example: page 842
        // with margins 72 and 72 gives 349, so 580 is used.
        float tmpHeight = Math.max((paraAttrs.paperHeight - paraAttrs.aboveMargin - paraAttrs.belowMargin) / 2.0F,
                580.0F);
        float bodyWidth = paraAttrs.paperWidth - leftInset - rightInset;
        BlockView block = page.getStyle();
        if (block != null && (compactMode && !relayout || block.getParent() == page)) {
            block.clearFlags();
            Paragraph para = block.getElement();
            // The old note element is unregistered only while it still maps to this block, so a
            // registration that belongs to another view is kept.
            if (para != null && para != frameElement && WpTextUtils.isNoteElement(document2, para)
                    && borderD.getViewForElement(para, document2) == block) {
                borderD.removeElement(para, document2);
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
        if (!layoutState.inHiddenRun) {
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
                layoutState.inHiddenRun = true;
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
                layoutState.inHiddenRun = false;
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
            fillParaStyle((TextRangeElement) lim1, layoutState);
            // Unbounded paragraphs are laid out with no height limit and add nothing to num or
            // tmpHeight.
            if (layoutState.unbounded) {
                DirectionUtil.layoutParagraph(document2, attrSet, paraAttrs, layoutState, (ParaView) style0,
                        leftFloats, rightFloats, 0.0F, offsetY, bodyWidth, Float.MAX_VALUE, doc_end, true,
                        layoutFlags);
            } else {
                ParaView paraView = (ParaView) style0;
                ManagedBorderBox aBorder = DirectionUtil.getCellBorder(v0, paraView, paraAttrs, layoutState,
                        (short) 2);
                float bufferHeight;
                boolean isWrapped;
                // 与上一段落的边框相连时，去掉两者之间的间距
                if (wView != null && aBorder != null && wView.flagTwo) {
                    // Undo the bottom space and border width of the previous border. Example:
                    // bottomSpace 4 and width 1 give a gap of 5.
                    float gap = wView.bottomPadding + wView.getBottomExtent();
                    offsetY -= gap;
                    tmpHeight += gap;
                    num -= gap;
                    // Only joinState 0 adds the new border's top space back.
                    if (aBorder.fixedSide == 0) {
                        offsetY += aBorder.topPadding;
                        tmpHeight -= aBorder.topPadding;
                        num += aBorder.topPadding;
                        bufferHeight = aBorder.topPadding;
                    } else {
                        bufferHeight = 0.0F;
                    }
                    isWrapped = true;
                } else {
                    bufferHeight = 0.0F;
                    isWrapped = false;
                }
                LayoutView v = DirectionUtil.layoutParagraph(document2, attrSet, paraAttrs, layoutState, paraView,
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
                        && num + span * 2.0F > paraAttrs.paperHeight) {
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
                            wView.setBottomCollapsed(true);
                            wView.bottomPadding = bufferHeight;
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
                    wView.setBottomCollapsed(true);
                    wView.bottomPadding = bufferHeight;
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
        block.setWrapped(!WpTextUtils.isHeaderAreaElement(document2, frameElement));
        attrSet.textModel.copyFrom(fieldModel); // 用备份值恢复LayoutContext
    }

    /**
     * Moves the chain of keep-with-next views that ends at splitPoint out of the section, so
     * layout restarts at the chain start together with the next body view.
     */
    private void applyKeepTogether(SectionView section, LayoutView splitPoint) {
        LayoutView view = splitPoint;
        LayoutView firstSubView = viewCursor.peekBody();
        long keepLimit = paraAttrs.pageLimit; // choice: the page limit fillPageStyle stores (this.pageLimit when lastOffset > 0, else 0), tested the same way as the layouters' "lastOffset > 0 && start >= pageLimit"
        long nextStart = 0L;
        // When a keep limit is set and splitPoint reaches it, nothing is moved.
        boolean hasFrameBefore = keepLimit != 0L && splitPoint != null
                && splitPoint.getEndOffset(document2) >= paraAttrs.pageLimit;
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
            section.removeHeaderViews(document2, offset, nextStart); // choice: the footnote views anchored in the moved keep-with-next chain are dropped (as in the keep-lines case)
            // An emptied section that follows another section drops its child link.
            if (section.getChildView() == keepStart && section.getPreView() != null) {
                section.setChildView(null);
            }
            // Pending elements are cleared and the body cursor rewinds to the chain start, so
            // layout resumes there.
            elements = null;
            pendingIndex = 0;
            viewCursor.seekBodyOffset(offset);
        }
    }
    protected ParagraphAttributes extraParaAttrs;// 挂起view的索引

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
            put = WpTextUtils.queryEndNoteRange(document2, startOffset, endOffset - startOffset);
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
            if (attr.blankColumnPos != document.getDraftRowColumnType(pgh) // choice: -385 is the key getDraftRowColumnType reads and fillPageAttrForView stores as blankColumnPos
                    || attr.columnSize != document.getDraftLineType(pgh)) { // choice: -382 is the key getDraftLineType reads and fillPageAttrForView stores as columnSize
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
            } else if (paraAttrs.marginDirection != 0) { // choice: the page orientation is the written marginDirection (-39 of the margin setting; MsoStyleImporter stores mso-page-orientation landscape as 0, portrait as 1)
                height /= 2;
            } else {
                width /= 2;
            }
            width += ViewUtil.wordWidth(document2, attrSet, width, paperLeft, paperRight, (STWord) paraView.getContainer());
            // 以 1/20 为单位比较纸张宽度和高度
            if ((int) (attr.paperWidth / MeasureUtil.pixelsPerPoint * 20.0F + 0.3) // choice: the paper width fillPageAttrForView stores (getPaperWidth of the section's paper, in pixels)
                    != (int) (width / MeasureUtil.pixelsPerPoint * 20.0F + 0.3)
                    || (int) (attr.paperHeight / MeasureUtil.pixelsPerPoint * 20.0F + 0.3) // choice: the paper height stored the same way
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
        boolean checkLimit = attrSet.endNotePositionType == 0; // choice: the end note position test, as the same opening of the third end note layouter (line 7240) reads it
        if (checkLimit) {
            // In limit mode 0, no end notes are laid out when the first pending one lies after
            // sectionStart.
            if (paraAttrs.noEndNote && sectionStart < document2.getAreaEndOffset(sectionStart)) { // choice: the hold-back flag is the section's noEndNote (-334, fillPageAttrForView; set and read nowhere else): a section that suppresses its end notes keeps them until the area end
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
                if (!layoutState.inHiddenRun) {
                    layoutState.hiddenStart = -1;
                }

                float curX = 0;
                float height3 = 0;
                ParaView paraView;
                while (startOffs < endOffs) {
                    LayoutView p = viewCursor.nextTail();// 正在布局的view
                    Paragraph pghOfPara = p.getElement();
                    // 判断是否为隐藏文字
                    while (ViewUtil.isHiddenRange(document2, document, attrSet, paraAttrs, pghOfPara)) {
                        layoutState.inHiddenRun = true;// 是否有隐藏文字段落
                        if (layoutState.hiddenStart == -1) {
                            layoutState.hiddenStart = pghOfPara.getStartOffset(document2); // 隐藏文字段落的开始
                        }
                        layoutState.hiddenEnd = pghOfPara.getEndOffset(document2); // 隐藏文字段落的结束
                        p.setHidden(true);
                        p = viewCursor.nextTail();
                        if (p == null) {
                            layoutState.inHiddenRun = false;
                            layoutState.hiddenEnd = layoutState.hiddenStart = -1;
                            break;
                        }

                        ((ParaView) p).setOffset(0);
                        if (endOffs <= p.getStartOffset(document2)) {
                            viewCursor.setTailPending(p); // 下一段落已超出当前尾注范围
                            layoutState.inHiddenRun = false;
                            layoutState.hiddenEnd = layoutState.hiddenStart = -1;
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
                    layoutState.dirty = false; // choice: the flag cleared after filling the paragraph style, as in the same passage at lines 7368, 7612 and 7953 (first commit: dirty)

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
                    LayoutView pv = DirectionUtil.layoutParagraph(document2, attrSet, paraAttrs, layoutState, paraView,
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
                            viewCursor.setTailPending(pv);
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
                section.setFooterViews((ShapeHelper) arv);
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
                    layoutState.dirty = false; // choice: the flag cleared after filling the paragraph style, as in the same passage at lines 7368, 7612 and 7953 (first commit: dirty)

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

                    LayoutView pv = DirectionUtil.layoutParagraph(document2, attrSet, paraAttrs, layoutState, paraView,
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
            float height3 = layoutView(section, firstChild, X, Y, width, height, firstChild.getStartOffset(document2), end);
            total += height3;
            firstChild = firstChild.getNextView();

        }
        return total;
    }

	/**
	 * Lays out the paragraphs held by the rows of the given view into the section,
	 * queueing the paragraphs that do not fit, and returns the width used.
	 */
	private float layoutRow(SectionView paramSectionView, ParaView paramParaView, float paramFloat1, float paramFloat2, boolean paramBoolean) {
		this.elements = null;
		this.pendingIndex = 0;
		boolean wrap = paramParaView.isWrap();
		// Row spans and paragraph spans are taken from this budget. With paramFloat1 100, no
		// twelveUnits and right inset 5, available starts at 95.
		float available = paramFloat1 - (paramBoolean ? ViewUtil.twelveUnits : 0.0F) - (wrap ? 0.0F : paramParaView.getRightInset());
		int flags = BitUtil.setBit(0, 4, false);
		if (this.compactMode) {
			flags = BitUtil.setBit(flags, 19, true);
		}
		if (this.keepTogether2) {
			flags = BitUtil.setBit(flags, 25, true);
		}
		RowView rowView = (RowView) paramParaView.getChildView();
		float rowSpanTotal = 0.0F;
		if (!wrap) {
			// leading rows of type 31 are skipped and only take up height
			while (rowView != null && rowView.getType1() == 31) {
				float span = rowView.getLayoutSpan((byte) 0);
				rowSpanTotal += span;
				paramFloat2 -= span;
				rowView = (RowView) rowView.getNextView();
				// If every row has type 31, nothing is laid out or queued.
				if (rowView == null) {
					return 0.0F;
				}
			}
		}
		LayoutView prevView = null;
		ManagedBorderBox prevBorder = null;
		long offset = 0L;
		boolean stopped = false;
		float usedWidth = 0.0F;
		boolean allDone = false;
		while (true) {
			long start = -1L;
			long end = -1L;
			for (CellView cell = (CellView) rowView.getChildView(); cell != null; cell = (CellView) cell.getNextView()) {
				int type = cell.getType1();
				if (type == 37 || type == 35) {
					// -1 means no cell of type 37 or 35 has been seen. The range spans the
					// smallest element start to the largest element end.
					if (start != -1L) {
						start = Math.min(start, cell.getElemStart(this.document2));
					} else {
						start = cell.getElemStart(this.document2);
					}
					end = Math.max(end, cell.getElemEnd(this.document2));
				}
			}
			Paragraph[] paragraphs;
			if (start != -1L && end != -1L) {
				paragraphs = WpTextUtils.getFootNotesInRange(this.document2, start, end - start);
			} else {
				paragraphs = null;
			}
			int count = paragraphs != null ? paragraphs.length : 0;
			float rowSpan = rowView.getLayoutSpan((byte) 0);
			rowSpanTotal += rowSpan;
			available -= (wrap ? 0.0F : rowSpan);
			int index = 0;
			while (index < count) {
				long endOffset = paragraphs[index].getEndOffset(this.document2);
				// Paragraphs ending before offset were already laid out through an earlier row, so
				// they are skipped.
				if (offset > endOffset) {
					index++;
					continue;
				}
				LayoutView container = NodeFactory.createView(paragraphs[index], (short) 9, null);
				container.setDirection((short) 1);
				paramSectionView.appendHeaderView(container);
				offset = paragraphs[index].getStartOffset(this.document2);
				this.viewCursor.seekHeadOffset(offset);
				// A hidden run carried over from earlier keeps its start. Only a fresh run resets
				// it.
				if (!this.layoutState.inHiddenRun) {
					this.layoutState.hiddenStart = -1L;
				}
				float position = 0.0F;
				float containerWidth = 0.0F;
				ManagedBorderBox border;
				while (true) {
					if (offset < endOffset) {
						LayoutView view = this.viewCursor.nextHead();
						Paragraph element = view.getElement();
						// hidden paragraphs are marked and skipped
						while (ViewUtil.isHiddenRange(this.document2, this.document, this.attrSet, this.paraAttrs, element)) {
							this.layoutState.inHiddenRun = true;
							if (this.layoutState.hiddenStart == -1L) {
								this.layoutState.hiddenStart = element.getStartOffset(this.document2);
							}
							this.layoutState.hiddenEnd = element.getEndOffset(this.document2);
							view.setHidden(true);
							view = this.viewCursor.nextHead();
							// When the cursor runs out inside hidden paragraphs, the hidden-run
							// state is cleared.
							if (view == null) {
								this.layoutState.inHiddenRun = false;
								this.layoutState.hiddenStart = -1L;
								this.layoutState.hiddenEnd = -1L;
								break;
							}
							((ParaView) view).setOffset(0);
							// While the next view still starts inside this paragraph, it is
							// checked for hiding too. Otherwise no view is appended.
							if (endOffset > view.getStartOffset(this.document2)) {
								element = view.getElement();
								continue;
							}
							this.layoutState.inHiddenRun = false;
							this.layoutState.hiddenStart = -1L;
							this.layoutState.hiddenEnd = -1L;
							view = null;
							break;
						}
						if (view != null) {
							view.setHidden(false);
							container.appendChild(view);
							this.document.fillParaAttrForView(this.attrSet.textModel, element, this.layoutState);
							this.layoutState.dirty = false; // choice: the flag cleared after filling the paragraph style, as in the same passage at lines 7368, 7612 and 7953 (first commit: dirty)
							ParaView paraView = (ParaView) view;
							border = DirectionUtil.getCellBorder(prevView, paraView, this.paraAttrs, this.layoutState, (short) 1);
							boolean collapsed;
							float padding;
							// When both neighbours have borders and the earlier one has flagThree
							// set, the shared border is counted once. The earlier border's
							// thickness plus top extent is given back, so thickness 2 and top
							// extent 1 move position back by 3 and add 3 to available.
							if (prevBorder != null && border != null && prevBorder.flagThree) {
								float collapse = prevBorder.thickness + prevBorder.getTopExtent();
								position -= collapse;
								available += collapse;
								containerWidth -= collapse;
								if (border.fixedSide == 3) {
									position += border.rightPadding;
									available -= border.rightPadding;
									containerWidth += border.rightPadding;
									padding = border.rightPadding;
								} else {
									padding = 0.0F;
								}
								collapsed = true;
							} else {
								padding = 0.0F;
								collapsed = false;
							}
							LayoutView breakView = DirectionUtil.layoutParagraph(this.document2, this.attrSet, this.paraAttrs, this.layoutState, paraView, this.leftFloats, this.rightFloats, position, 0.0F, available, paramFloat2, endOffset, true, flags);
							float span = view.getLayoutSpan((byte) 0);
							available -= span;
							containerWidth += span;
							position += span;
							// Layout stops on an empty span, an overrun of the available space, or
							// a returned break view.
							if (span <= 0.0F || available < 0.0F || breakView != null) {
								if (breakView != null) {
									// A break at the view itself detaches it from its predecessor,
									// so it can head the next pass.
									if (breakView == view) {
										if (view.getPreView() != null) {
											view.getPreView().setNextView(null);
										}
										view.setPreView(null);
									} else if (collapsed) {
										prevBorder.setTopCollapsed(true);
										prevBorder.thickness = padding;
									}
									// A break at the container's first child leaves the container
									// empty. It is unlinked, and cleared if it was the section's
									// first paragraph view.
									if (breakView == container.getChildView()) {
										if (container.getPreView() != null) {
											container.getPreView().setNextView(null);
											container.setPreView(null);
										}
										if (container == paramSectionView.getHeaderViews()) {
											paramSectionView.setHeaderViews(null);
										}
									}
									this.viewCursor.setHeadPending(breakView);
									stopped = true;
								} else if (view.getEndOffset(this.document2) >= endOffset) {
									index++;
									stopped = true;
									if (index >= count) {
										allDone = true;
									}
								} else {
									stopped = true;
								}
							}
							if (collapsed) {
								prevBorder.setTopCollapsed(true);
								prevBorder.thickness = padding;
							}
							offset = view.getEndOffset(this.document2);
							// A view that ends past its element's end hides the cursor heads
							// before that offset. The following view then resumes at the fragment
							// offset with hidden status 3.
							if (offset > view.getElemEnd(this.document2)) {
								this.viewCursor.hideHeadBefore(offset);
								LayoutView following = this.viewCursor.peekHead();
								if (following != null) {
									ParaView followingPara = (ParaView) following;
									followingPara.setFragOffset(offset, this.document2);
									followingPara.setHiddenParaStatus(3);
								}
							} else if (breakView == null) {
								LayoutView following = this.viewCursor.peekHead();
								if (following != null) {
									((ParaView) following).setOffset(0);
								}
							}
							prevView = view;
							if (stopped) {
								break;
							}
							prevBorder = border;
							continue;
						}
					}
					border = prevBorder;
					break;
				}
				if (containerWidth > 0.0F) {
					container.setSize(containerWidth, paramFloat2);
					usedWidth += containerWidth;
					// Children are placed from the container's far end backwards. With width 30
					// and spans 10 then 20, the first child gets base x 20 and the second gets 0,
					// each plus its border extent.
					for (LayoutView child = container.getChildView(); child != null; child = child.getNextView()) {
						containerWidth -= child.getLayoutSpan((byte) 0);
						ManagedBorderBox childBorder = (ManagedBorderBox) child.getBorder();
						child.setX(child.getLeftInset() + containerWidth + (childBorder != null ? childBorder.getTopExtent() + childBorder.thickness : 0.0F));
					}
				} else {
					// Zero-width containers are unlinked from the section's chain.
					if (container.getPreView() != null) {
						container.getPreView().setNextView(null);
					}
					container.setPreView(null);
				}
				if (!stopped) {
					prevBorder = border;
					index++;
					continue;
				}
				// Paragraphs are queued only when some remain after the stop.
				if (!allDone) {
					this.elements = paragraphs;
					this.pendingIndex = index;
				}
				prevBorder = border;
				break;
			}
			if (stopped) {
				if (rowView.getNextView() == null) {
					rowView = null;
				}
			} else {
				rowView = (RowView) rowView.getNextView();
				if (rowView != null) {
					float nextSpan = rowView.getLayoutSpan((byte) 0);
					// If the next row does not fit, the current row is kept as the relayout point.
					// If room is left, layout continues with the next row. If room is exactly
					// zero, nothing is relayouted or queued.
					if (wrap && available < 0.0F || !wrap && available - nextSpan < 0.0F) {
						rowView = (RowView) rowView.getPreView();
					} else if (wrap && available > 0.0F || !wrap && available - nextSpan > 0.0F) {
						continue;
					} else {
						rowView = null;
					}
				}
			}
			break;
		}
		// The remaining rows get the width left after this pass, less twelveUnits when
		// paramBoolean is set and something was used.
		if (rowView != null) {
			if (!wrap) {
				this.lastEndOffset = rowView.getEndOffset(this.document2);
				mergeFragments(this.document2, paramParaView, rowView, this.lastEndOffset, paramFloat1 - (usedWidth > 0.0F ? usedWidth + (paramBoolean ? ViewUtil.twelveUnits : 0.0F) : 0.0F), rowSpanTotal, 2);
			}
			paramParaView.setInvalidate(false);
			// paragraphs of the remaining rows are queued for the next layout pass
			for (RowView nextRow = (RowView) rowView.getNextView(); nextRow != null; nextRow = (RowView) nextRow.getNextView()) {
				long start = -1L;
				long end = -1L;
				for (CellView cell = (CellView) nextRow.getChildView(); cell != null; cell = (CellView) cell.getNextView()) {
					int type = cell.getType1();
					if (type == 37 || type == 35) {
						if (start != -1L) {
							start = Math.min(start, cell.getElemStart(this.document2));
						} else {
							start = cell.getElemStart(this.document2);
						}
						end = Math.max(end, cell.getElemEnd(this.document2));
					}
				}
				Paragraph[] paragraphs;
				if (start != -1L && end != -1L) {
					paragraphs = WpTextUtils.getFootNotesInRange(this.document2, start, end - start);
				} else {
					paragraphs = null;
				}
				int count = paragraphs != null ? paragraphs.length : 0;
				if (count > 0) {
					Paragraph[] pending = this.elements;
					if (pending == null) {
						this.elements = paragraphs;
						this.pendingIndex = 0;
						long startOffset = paragraphs[0].getStartOffset(this.document2);
						this.viewCursor.seekHeadOffset(startOffset);
					} else {
						// Appending keeps pendingIndex, so queued paragraphs from an unfinished
						// row are still resumed first.
						this.elements = new Paragraph[pending.length + count];
						System.arraycopy(pending, 0, this.elements, 0, pending.length);
						System.arraycopy(paragraphs, 0, this.elements, pending.length, count);
					}
				}
			}
		}
		return usedWidth;
	}
    protected long sectionEnd;
    protected int noteIndex;

    /**
     * 在节视图中布局段落, 返回未能放入本区域的视图.
     */
    private LayoutView layoutFlow(float x, float y, float width, float height,
                                  SectionView view, float insetTop,
                                  float insetBottom, byte lineType,
                                  boolean respectBreak, int attrInit) {
        if (width <= 0.0F) {
            width = 1.0F;
        }
        view.reset();
        view.setTopInset(insetTop);
        view.setBottomInset(insetBottom);
        view.setBounds(x, y, width, height);
        view.setDirection((short) 0);
        view.setLineType(lineType);

        boolean checkNotes;
        if (elements != null) {
            float span = layoutSavedElements(view, width, height, true);
            if (elements != null) {
                return null;
            }
            if (span != 0.0F) {
                width = width - span - ViewUtil.twelveUnits;
                respectBreak = false;
                checkNotes = false;
            } else {
                checkNotes = true;
            }
        } else {
            checkNotes = true;
        }

        LayoutView currentView = viewCursor.nextBody();
        int attrs = BitUtil.setBit(BitUtil.setBit(BitUtil.setBit(BitUtil.setBit(attrInit, 0, true), 1, true), 6,
                true), 3, true);

        if (currentView == null || attrSet.layoutMode == 0 && continuedToNextPage) { // choice: the same test as lines 2512/2933 (first-commit parts name this context field layoutMode, passIndex, columnIndex and mode)
            float span;
            if ((endNoteCount = document2.getEndNoteCount()) > 0 && endNoteView.size() > 0) {
                span = layoutEndNotes3(view, ViewUtil.twelveUnits, 0.0F, width - ViewUtil.twelveUnits, height);
                view.computeFooterSpan();
            } else {
                span = 0.0F;
            }
            if (currentView == null) {
                return null;
            }
            if (span != 0.0F) {
                viewCursor.setBodyPending(currentView);
                if (!continuedToNextPage && currentView != null) {
                    long viewStart = currentView.getStartOffset(document2);
                    long start = sectionStart;
                    if (viewStart >= start) {
                        currentElement = document2.getSection(start);
                    }
                }
                return null;
            }
        }

        long currentViewStart = currentView.getStartOffset(document2);
        long viewEnd = currentView.getEndOffset(document2);
        long resumeOffset = paraAttrs.flowOffset; // choice: the resume offset TableRowLayout.layoutLines stores as flowOffset (rows.getOffset) and nothing else reads
        long stopOffset = paraAttrs.endLimitOffset;
        if (stopOffset == 0L || currentViewStart < stopOffset || currentView.isInvalidate()) {
            // 段落跨越续排位置时, 从续排位置拆分出新的片段
            if (resumeOffset > currentViewStart && viewEnd > resumeOffset) {
                Paragraph paragraph = currentView.getElement();
                ParaView paraView1 = (ParaView) NodeFactory.createDefaultParaNode(document, paragraph, document2);
                paraView1.setFragOffset(resumeOffset, document2);
                ParaView paraView0 = (ParaView) currentView;
                paraView0.setEndOffset(resumeOffset);
                paraView0.setNextFrag(paraView1);
                paraView1.setInvalidate(true);
                currentView = paraView1;
                currentViewStart = resumeOffset;
            }
            currentView.setParent(view);
            long start = sectionStart;
            if (currentViewStart >= start) {
                currentElement = document2.getSection(start);
                viewCursor.setBodyPending(currentView);
                return null;
            }
            currentView.setPreView(null);
            attrs = BitUtil.setBit(attrs, 4, respectBreak);
            long parEnd = document2.getAreaEndOffset(0L);
            if (!layoutState.inHiddenRun) {
                layoutState.hiddenStart = -1L;
            }
            ManagedBorderBox preBorder = null;
            LayoutView preView = null;
            float usedWidth = 0.0F;
            int overflow = 0;
            LayoutView fragView = null;
            int incomplete;
            while (true) {
                if (width > 0.0F && currentView != null) {
                    Paragraph paraElement = currentView.getElement();
                    long curViewStart = currentView.getStartOffset(document2);
                    // 跳过隐藏段落
                    while (ViewUtil.isHiddenRange(document2, document, attrSet, paraAttrs, paraElement)) {
                        layoutState.inHiddenRun = true; // 设置段落有隐藏内容.
                        // 范围存入
                        if (layoutState.hiddenStart == -1L) {
                            layoutState.hiddenStart = paraElement.getStartOffset(document2);
                        }
                        layoutState.hiddenEnd = paraElement.getEndOffset(document2);
                        currentView.setHidden(true);
                        currentView = viewCursor.nextBody();
                        if (currentView == null) {
                            layoutState.inHiddenRun = false;
                            layoutState.hiddenStart = -1L;
                            layoutState.hiddenEnd = -1L;
                            break;
                        }
                        ((ParaView) currentView).setOffset(0);
                        currentViewStart = currentView.getStartOffset(document2);
                        if (lastOffset <= 0L || currentViewStart < pageLimit) { // choice: pageEndOffset holds the pageLimit slot of this part's field list (set nowhere); the twin deferral tests read pageLimit
                            paraElement = currentView.getElement();
                            continue;
                        }
                        viewCursor.setBodyPending(currentView);
                        layoutState.inHiddenRun = false;
                        layoutState.hiddenStart = -1L;
                        layoutState.hiddenEnd = -1L;
                        break;
                    }
                    layoutBlock: {
                        if (currentView != null) {
                            long contentStart;
                            if (currentView.getType() != 3 && !currentView.isFrag()) {
                                contentStart = currentView.getStartOffset(document2);
                                if (keepTogether && borderB.size() > 0
                                        && WpTextUtils.queryEndNoteRange(document2, curViewStart,
                                                (int) (contentStart - curViewStart))) {
                                    this.pendingIndex = 0; // choice: noteIndex holds the pendingIndex slot of this part's field list; the twin passages reset pendingIndex before filling elements, which layoutSavedElements reads
                                    Paragraph[] notes = WpTextUtils.getFootNotesInRange(document2, curViewStart,
                                            contentStart - curViewStart);
                                    elements = notes;
                                    float span;
                                    if (notes != null && notes.length > 0) {
                                        viewCursor.seekHeadOffset(notes[0].getStartOffset(document2));
                                        span = layoutSavedElements(view, width, height, checkNotes);
                                    } else {
                                        span = 0.0F;
                                    }
                                    width -= span;
                                    if (span != 0.0F && checkNotes) {
                                        width -= ViewUtil.twelveUnits;
                                        if (respectBreak) {
                                            attrs = BitUtil.setBit(attrs, 4, false);
                                            respectBreak = false;
                                        }
                                        checkNotes = false;
                                    }
                                } else {
                                    contentStart = curViewStart;
                                }
                            } else {
                                contentStart = curViewStart;
                            }
                            if (preView != null
                                    && document.isNewPageBeforePara(currentView.getElement().getAttributes())
                                    && ViewUtil.getFirstBreakKind(document2, document, attrSet, paraAttrs,
                                            currentView) != 3) {
                                this.finished = true;
                                incomplete = 1;
                                break;
                            }
                            currentView.setHidden(false);
                            currentView.setNextView(null); // 清除fragment的状态.
                            currentView.setNextView(null); // 清除fragment的状态.
                            if (preView == null) {
                                view.appendChild(currentView);
                            } else {
                                currentView.setParent(view);
                                currentView.setPreView(preView);
                                preView.setNextView(currentView);
                            }
                            fillParaStyle((TextRangeElement) paraElement, layoutState);
                            long paraEnd = currentView.getEndOffset(document2);
                            attrs = BitUtil.setBit(attrs, 2, paraEnd <= lastOffset);
                            if (layoutState.isBlock) { // choice: the same steps at lines 2658 and 3203 (fill, end bit 2, then if(isBlock) reuse or layoutParagraph)
                                fragView = currentView.getNextFrag();
                                long last = lastOffset;
                                if (last != 0L && paraEnd <= last) {
                                    if (leftFloats.contains(currentView)) {
                                        FloatLayout.adjustChildLayout(view.getParent(), (LayoutItem) currentView);
                                    }
                                } else {
                                    fragView = DirectionUtil.layoutParagraph(document2, attrSet, paraAttrs,
                                            layoutState, (ParaView) currentView, leftFloats, rightFloats,
                                            usedWidth, 0.0F, width, height, parEnd, true, attrs);
                                }
                                lastEndOffset = currentView.getEndOffset(document2);
                                LayoutView laidView;
                                if (fragView != currentView && keepTogether) {
                                    long viewStart = currentView.getStartOffset(document2);
                                    long viewStop = currentView.getEndOffset(document2);
                                    if (hasContentInRange(currentView, contentStart, viewStop)) {
                                        float span = layoutViews(view, currentView, width, height, checkNotes,
                                                layoutState.isolatedParaControl, contentStart, respectBreak);
                                        long endOffset = lastEndOffset;
                                        laidView = currentView;
                                        if (viewStart == endOffset) {
                                            laidView.setInvalidate(true);
                                            fragView = laidView;
                                        } else if (viewStop != endOffset) {
                                            ParaView nextFrag = (ParaView) laidView.getNextFrag();
                                            if (nextFrag != null) {
                                                nextFrag.setInvalidate(true);
                                                fragView = nextFrag;
                                            }
                                            laidView.setNextView(null);
                                        }
                                        width -= span;
                                        if (span != 0.0F && checkNotes) {
                                            width -= ViewUtil.twelveUnits;
                                            checkNotes = false;
                                        }
                                    } else {
                                        laidView = currentView;
                                    }
                                } else {
                                    laidView = currentView;
                                }
                                if (rightFloats.size() <= 0) {
                                    if (fragView != null) {
                                        if (fragView == laidView) {
                                            if (laidView.getPreView() != null) {
                                                laidView.getPreView().setNextView(null);
                                            }
                                            laidView.setPreView(null);
                                            if (laidView == view.getChildView()) {
                                                view.setChildView(null);
                                            }
                                        }
                                        fragView.setInvalidate(true);
                                        currentView = fragView;
                                        incomplete = 1;
                                        break;
                                    }
                                    if (elements != null) {
                                        currentView = fragView;
                                        incomplete = 1;
                                        break;
                                    }
                                    boolean atStop;
                                    if (paraAttrs.endLimitOffset != 0L && lastEndOffset >= paraAttrs.endLimitOffset) {
                                        atStop = true;
                                    } else {
                                        atStop = false;
                                    }
                                    this.finished = atStop;
                                    if (atStop) {
                                        currentViewStart = lastEndOffset;
                                        currentView = fragView;
                                        incomplete = 1;
                                        break;
                                    }
                                    currentView = viewCursor.nextBody();
                                    if (currentView == laidView || currentView == null) {
                                        laidView.setNextView(null);
                                        currentView = null;
                                        preView = laidView;
                                        incomplete = 1;
                                        break;
                                    }
                                    ((ParaView) currentView).setOffset(0);
                                    currentView.setPreView(null);
                                    if (rightFloats.size() <= 0) {
                                        if (respectBreak) {
                                            attrs = BitUtil.setBit(attrs, 4, false);
                                            preView = laidView;
                                            respectBreak = false;
                                            continue;
                                        }
                                        preView = laidView;
                                        continue;
                                    }
                                }
                                lastOffset = lastEndOffset;
                                return null;
                            }
                            LayoutView prevView = preView;
                            // 获取段落首个分页信息.
                            int breakType = ViewUtil.getFirstBreakKind(document2, document, attrSet, paraAttrs,
                                    currentView);
                            if (breakType != 0 && !respectBreak) {
                                if (breakType == 3 && paraAttrs.columnCount > 1) {
                                    long elemEnd = currentView.getEndOffset(document2);
                                    if (document2.getAreaEndOffset(elemEnd) == elemEnd) {
                                        elemEnd -= 1L;
                                    }
                                    Paragraph section = WpTextUtils.getElementAtOffset(document2, elemEnd);
                                    if (document.getSectionType(section) == 1) {
                                        respectBreak = false;
                                    } else {
                                        respectBreak = true;
                                    }
                                } else {
                                    respectBreak = true;
                                }
                                attrs = BitUtil.setBit(attrs, 4, respectBreak);
                            }
                            ParaView paraView = (ParaView) currentView;
                            ManagedBorderBox border = DirectionUtil.getParaBorder(prevView, paraView, paraAttrs,
                                    layoutState, (short) 0, true);
                            boolean borderJoined;
                            float borderSpan;
                            if (preBorder != null && border != null && preBorder.flagTwo) {
                                // 相连的边框, 收回上一段落的底部间距
                                float preBorderWidth = preBorder.bottomPadding + preBorder.getBottomExtent();
                                usedWidth -= preBorderWidth;
                                width += preBorderWidth;
                                if (border.fixedSide == 2) {
                                    usedWidth += border.topPadding;
                                    width -= border.topPadding;
                                    borderSpan = border.topPadding;
                                } else {
                                    borderSpan = 0.0F;
                                }
                                borderJoined = true;
                            } else {
                                borderSpan = 0.0F;
                                borderJoined = false;
                            }
                            fragView = DirectionUtil.layoutParagraph(document2, attrSet, paraAttrs, layoutState,
                                    paraView, leftFloats, rightFloats, usedWidth, 0.0F, width, height, parEnd,
                                    true, attrs);
                            lastEndOffset = currentView.getEndOffset(document2);
                            float headSpace = currentView.getLayoutSpan((byte) 0);
                            boolean deferFloat = layoutState.keepLinesTogether; // choice: the split paragraph moved whole is the keep-lines-together rule, as the same passage at lines 3355-3357 (first commit)
                            boolean processLastViewFloat;
                            if (breakType == 0 && layoutState.keepLinesTogether && currentView.getNextFrag() != null
                                    && currentView.getPreView() != null) {
                                processLastViewFloat = true;
                            } else {
                                processLastViewFloat = false;
                            }
                            if (processLastViewFloat) {
                                char endChar = paraView.getLastChar();
                                if (endChar != '\u000e' && endChar != '\u000f') {
                                    processLastViewFloat = true;
                                } else {
                                    processLastViewFloat = false;
                                }
                            }
                            if (fragView != currentView && !processLastViewFloat && headSpace > 0.0F
                                    && keepTogether) {
                                long viewStart = currentView.getStartOffset(document2);
                                long viewStop = currentView.getEndOffset(document2);
                                if (hasContentInRange(currentView, contentStart, viewStop)) {
                                    boolean clear = layoutState.isolatedParaControl; // choice: the widow/orphan rule (isolatedParaControl, -319 bit 0): layoutView's spanNext keeps no single line apart
                                    preView = currentView;
                                    float span = layoutViews(view, currentView, width, height, checkNotes, clear,
                                            contentStart, respectBreak);
                                    long endOffset = lastEndOffset;
                                    if (viewStart == endOffset) {
                                        preView.setInvalidate(true);
                                        fragView = preView;
                                    } else if (viewStop != endOffset) {
                                        if (deferFloat && preView.getPreView() != null) {
                                            deferFloat = true;
                                        } else {
                                            ParaView nextFrag = (ParaView) preView.getNextFrag();
                                            if (nextFrag != null) {
                                                nextFrag.setInvalidate(true);
                                                fragView = nextFrag;
                                            }
                                            preView.setNextView(null);
                                            if (border != null) {
                                                border.setBottomCollapsed(true);
                                                border.bottomPadding = 0.0F;
                                            }
                                            deferFloat = false;
                                        }
                                    } else {
                                        deferFloat = processLastViewFloat;
                                    }
                                    width -= span;
                                    if (span != 0.0F && checkNotes) {
                                        width -= ViewUtil.twelveUnits;
                                        checkNotes = false;
                                    }
                                    headSpace = preView.getLayoutSpan((byte) 0);
                                    processLastViewFloat = deferFloat;
                                } else {
                                    preView = currentView;
                                }
                            } else {
                                preView = currentView;
                            }
                            currentViewStart = preView.getEndOffset(document2);
                            if (rightFloats.size() > 0) {
                                lastOffset = currentViewStart;
                                return null;
                            }
                            if (processLastViewFloat) {
                                elements = null;
                                this.pendingIndex = 0; // choice: noteIndex holds the pendingIndex slot of this part's field list; the twin passages reset pendingIndex before filling elements, which layoutSavedElements reads
                                Document2 doc = document2;
                                view.removeHeaderViews(doc, preView.getStartOffset(doc), preView.getEndOffset(document2)); // choice: the footnote views (header chain) of the paragraph moved whole are dropped, as at the other two twins
                                fragView = preView;
                                headSpace = 0.0F;
                            }
                            width -= headSpace;
                            this.finished = paraAttrs.endLimitOffset != 0L && currentViewStart >= paraAttrs.endLimitOffset
                                    || paraView.getLastChar() == '\u000f' || paraView.getLast2Char() == '\u000f';
                            if (headSpace <= 0.0F || width < 0.0F || fragView != null) {
                                if (fragView == preView) {
                                    if (preView.getPreView() != null) {
                                        preView.getPreView().setNextView(null);
                                    }
                                    preView.setPreView(null);
                                    if (preView == view.getChildView()) {
                                        view.setChildView(null);
                                    }
                                }
                                if (headSpace <= 0.0F || fragView == preView) {
                                    preView = prevView;
                                    incomplete = 1;
                                    currentView = fragView;
                                    break;
                                }
                                overflow = 1;
                            }
                            if (respectBreak) {
                                attrs = BitUtil.setBit(attrs, 4, false);
                                respectBreak = false;
                            }
                            usedWidth += headSpace;
                            if (borderJoined) {
                                preBorder.setBottomCollapsed(true);
                                preBorder.bottomPadding = borderSpan;
                            }
                            if (currentViewStart <= preView.getElemEnd(document2)) {
                                if (lastOffset > 0L) {
                                    long pageEnd = this.pageLimit; // choice: the pageLimit slot of this part's field list; twins at the same step read pageLimit (pageLimit < sectionStart)
                                    if (currentViewStart >= pageEnd) {
                                        if (pageEnd < sectionStart) {
                                            incomplete = 1;
                                            currentView = fragView;
                                            break;
                                        }
                                        currentView = preView;
                                        preBorder = border;
                                        break layoutBlock;
                                    }
                                }
                                if (fragView == null) {
                                    currentView = viewCursor.peekBody();
                                    if (currentView != null) {
                                        ((ParaView) currentView).setOffset(0);
                                    }
                                    preBorder = border;
                                } else {
                                    currentView = preView;
                                    preBorder = border;
                                }
                            } else {
                                viewCursor.hideBodyBefore(currentViewStart);
                                currentView = viewCursor.peekBody();
                                if (currentView != null) {
                                    ParaView paraView2 = (ParaView) currentView;
                                    paraView2.setFragOffset(currentViewStart, document2);
                                    paraView2.setHiddenParaStatus(3);
                                }
                                preBorder = border;
                            }
                        } else {
                            currentViewStart = sectionStart;
                            if (keepTogether && borderB.size() > 0
                                    && WpTextUtils.queryEndNoteRange(document2, curViewStart,
                                            (int) (sectionStart - curViewStart))) {
                                this.pendingIndex = 0; // choice: noteIndex holds the pendingIndex slot of this part's field list; the twin passages reset pendingIndex before filling elements, which layoutSavedElements reads
                                Paragraph[] notes = WpTextUtils.getFootNotesInRange(document2, curViewStart,
                                        sectionStart - curViewStart);
                                elements = notes;
                                if (notes != null && notes.length > 0) {
                                    viewCursor.seekHeadOffset(notes[0].getStartOffset(document2));
                                    layoutSavedElements(view, width, height, respectBreak);
                                }
                            }
                        }
                    }
                    if (elements == null) {
                        if (currentViewStart >= sectionStart && fragView == null) {
                            if ((borderB == null || !viewCursor.hasHeadPending())
                                    && (currentViewStart < endLimit || endNoteView == null // choice: sectionEnd holds the endLimit slot of this part's field list (set nowhere); twin tests at lines 2932/3566 read endLimit
                                            || viewCursor.isTailDone())) {
                                if (attrSet.layoutMode == 0 && (endNoteCount = document2.getEndNoteCount()) > 0 // choice: the same test as lines 2512/2933 (first-commit parts name this context field layoutMode, passIndex, columnIndex and mode)
                                        && endNoteView.size() > 0) {
                                    layoutEndNotes3(view, usedWidth + ViewUtil.twelveUnits, 0.0F,
                                            width - ViewUtil.twelveUnits, height);
                                    view.computeFooterSpan();
                                }
                                if (!continuedToNextPage) {
                                    long sectionOffset = sectionStart;
                                    if (sectionOffset >= endLimit) { // choice: as the twins at lines 2940/3575 (sectionStart >= endLimit)
                                        currentElement = null;
                                    } else {
                                        currentElement = document2.getSection(sectionOffset);
                                        currentElement = skipHiddenSections(currentElement, null);
                                        currentElement = findSection(currentElement, currentViewStart);
                                    }
                                }
                            }
                            currentView = fragView;
                            incomplete = 0;
                            break;
                        }
                        if (!this.finished && overflow == 0) {
                            if (width > 0.0F) {
                                currentView = viewCursor.nextBody();
                                if (currentView == preView || currentView == null) {
                                    preView.setNextView(null);
                                    incomplete = 1;
                                    currentView = null;
                                    break;
                                }
                            }
                            continue;
                        }
                    }
                    currentView = fragView;
                } else {
                    currentView = fragView;
                }
                incomplete = 1;
                break;
            }
            if (currentView != null) {
                if (!this.finished || paraAttrs.endLimitOffset == 0L || currentViewStart < paraAttrs.endLimitOffset) {
                    currentView.setInvalidate(true);
                }
                viewCursor.setBodyPending(currentView);
            }
            if (incomplete != 0) {
                applyKeepTogether(view, preView);
            }
            boolean bodyDone = viewCursor.isBodyDone();
            if ((bodyDone && borderB != null ? viewCursor.isHeadDone() : bodyDone) && !continuedToNextPage
                    && (endNoteCount = document2.getEndNoteCount()) > 0 && endNoteView.size() > 0) {
                layoutEndNotes3(view, usedWidth + ViewUtil.twelveUnits, 0.0F, width - ViewUtil.twelveUnits,
                        height);
                view.computeFooterSpan();
            }
            layoutState.inHiddenRun = false;
            layoutState.hiddenStart = -1L;
            layoutState.hiddenEnd = -1L;
            return currentView;
        }
        viewCursor.setBodyPending(currentView);
        return null;
    }

	private void layoutParagraphLines(PageView parent0, int layoutMode) {
		alignSectionView((ParagraphView) parent0, (short) 1);
		SectionView curView = (SectionView) parent0.getChildView();
		if (curView == null) {
			curView = (SectionView) NodeFactory.createView(this.currentElement, (short) 6, null);
			curView.setParent(parent0);
			parent0.setChildView(curView);
		} else {
			curView.setElement(this.currentElement);
		}
		float leftMargin = parent0.leftMargin;
		float topMargin = parent0.topMargin;
		float availableWidth = this.paraAttrs.paperWidth - parent0.leftMargin - parent0.rightMargin;
		float availableHeight = this.paraAttrs.paperHeight - parent0.topMargin - parent0.bottomMargin;
		Paragraph currentElement0 = this.currentElement;
		float fullWidth = availableWidth;
		LayoutView resetLocation = null;
		LayoutView cacheNoteView = null;
		Paragraph[] cacheElements = null;
		LayoutView cacheTailView = null;
		long cacheOffset = 0L;
		int again = 1;
		float topSpace = 0.0F;
		float bottomSpace = 0.0F;
		int balanceCount = 0;
		boolean firstLayout = true;
		int relayoutCount = 0;
		boolean rebalancing = false;
		int cacheIndex = 0;
		int cacheNoteIndex = 0;
		int cacheColumnCount = 0;
		boolean cacheContinued = false;
		int cachePendingIndex = 0;
		int cacheTailIndex = 0;
		boolean cacheKeepTogether = false;

		while (again != 0) {
			if (relayoutCount == 0) {
				topSpace = parent0.topMargin;
				bottomSpace = parent0.bottomMargin;
			}
			float sectionX;
			SectionView section;
			if (this.paraAttrs.columnCount > 1) {
				layoutMode = BitUtil.setBit(layoutMode, 16, !rebalancing);
				short layoutType = (short) this.paraAttrs.direction; // the section direction (-8): 0 gives page direction 2, columns downwards (hasContentInRange, balanceColumnHeight); textDirection is the text flow, only 1, 3 or 5 here
				if (!rebalancing) {
					// Remember the cursor state so that a balancing pass can restart from it.
					cacheOffset = this.viewCursor.getBodyOffset();
					cacheIndex = this.viewCursor.getBodyIndex();
					resetLocation = this.viewCursor.getBodyPending();
					if (this.endNoteView != null) {
						cacheNoteIndex = this.viewCursor.getTailIndex();
						cacheNoteView = this.viewCursor.getTailPending();
					} else {
						cacheNoteView = null;
						cacheNoteIndex = 0;
					}
					cacheColumnCount = this.columnCount;
					cacheContinued = this.continuedToNextPage;
					cachePendingIndex = this.pendingIndex;
					cacheElements = this.elements;
					cacheTailView = this.viewCursor.getHeadPending();
					cacheTailIndex = this.viewCursor.getHeadIndex();
					cacheKeepTogether = this.keepTogether;
				}
				if (layoutType == 0) {
					int columnFlag;
					if (this.paraAttrs.columnSeparator) {
						columnFlag = 0;
					} else {
						columnFlag = -1;
					}
					section = curView;
					float spaceBefore = topSpace;
					float yOffset = spaceBefore;
					int nCurCount = 0;
					while (true) {
						if (nCurCount < this.paraAttrs.columnCount) {
							float columnSize = this.paraAttrs.columnWidths[nCurCount]; // choice: columnSizes/columnGaps are the written columnWidths/columnSpacings (twin layoutNoteColumns calls)
							int nextCount = nCurCount + 1;
							boolean lastColumn = nextCount == this.paraAttrs.columnCount;
							float spacing;
							if (lastColumn) {
								spacing = bottomSpace;
							} else {
								spacing = this.paraAttrs.columnSpacings[nCurCount];
							}
							if (lastColumn) {
								sectionX = leftMargin;
								layoutParagraph(leftMargin, yOffset, fullWidth, columnSize, section, spaceBefore, spacing,
										(byte) columnFlag, firstLayout || rebalancing, layoutMode, leftMargin + fullWidth);
								section.setX(sectionX);
							} else {
								sectionX = leftMargin;
								layoutParagraph(sectionX, yOffset, availableWidth, columnSize, section, spaceBefore,
										spacing / 2.0F, nCurCount == 0 ? (byte) -1 : (byte) columnFlag,
										firstLayout || rebalancing, layoutMode, sectionX + fullWidth);
								section.setX(sectionX);
							}
							DirectionUtil.applyAt(section, this.paraAttrs.flowDirection);
							if (rightFloats.size() > 0) {
								return;
							}
							if (!finished) {
								if (currentElement0 == this.currentElement && !this.viewCursor.isSuspended() && !lastColumn) {
									spaceBefore = spacing / 2.0F;
									if (section.hasContent()) {
										section = obtainView(parent0, section, this.currentElement);
										firstLayout = false;
									}
									yOffset += spacing + columnSize;
									leftMargin = sectionX;
									nCurCount = nextCount;
									continue;
								}
								if (balanceCount == 1 && lastColumn || !rebalancing && this.currentElement != currentElement0
										&& !this.viewCursor.isSuspended()
										&& isPageBreakAllowed(this.paraAttrs, this.currentElement, curView, section, parent0)) {
									balanceCount++;
									tryBalance: {
										float width;
										if (balanceCount == 1) {
											if (!canBreakBetween(curView, section)) {
												break tryBalance;
											}
											width = balanceColumnHeight(parent0, curView, section, nCurCount, true, availableWidth,
													this.paraAttrs.columnWidths, this.paraAttrs.columnSpacings);
										} else {
											width = findBreakLocation(curView, section, true, availableWidth,
													this.paraAttrs.columnWidths);
										}
										if ((int) width != (int) availableWidth) {
											this.currentElement = currentElement0;
											if (this.lastOffset <= 0L && this.paraAttrs.layoutInfos != null) {
												FloatLayout.resetCoordinateStates(this.paraAttrs.layoutInfos); // choice: the tracked list set at 12106
											}
											if (leftFloats.size() > 0) {
												FloatLayout.removeInOffsetRange(this.document2, Math.max(cacheOffset, this.lastOffset),
														this.viewCursor.getBodyOffset(), leftFloats);
											}
											this.viewCursor.setBodyIndex(cacheIndex);
											this.viewCursor.setBodyPending(resetLocation);
											if (this.endNoteView != null) {
												this.viewCursor.setTailIndex(cacheNoteIndex);
												this.viewCursor.setTailPending(cacheNoteView);
											}
											this.columnCount = cacheColumnCount;
											this.continuedToNextPage = cacheContinued;
											this.elements = cacheElements;
											this.pendingIndex = cachePendingIndex;
											this.keepTogether = cacheKeepTogether;
											this.viewCursor.setHeadIndex(cacheTailIndex);
											this.viewCursor.setHeadPending(cacheTailView);
											section = curView;
											again = 1;
											rebalancing = true;
											if (relayoutCount == 0) {
												firstLayout = true;
											}
											availableWidth = width;
											break;
										}
									}
									again = 0;
									break;
								}
							}
						} else {
							sectionX = leftMargin;
						}
						again = 0;
						break;
					}
				} else {
					sectionX = leftMargin;
					int columnFlag;
					if (this.paraAttrs.columnSeparator) {
						columnFlag = 2;
					} else {
						columnFlag = -1;
					}
					// Columns are stacked upwards from the bottom edge.
					float bottom = this.paraAttrs.paperHeight - bottomSpace;
					float spaceAfter = parent0.bottomMargin;
					section = curView;
					int nCurCount = 0;
					while (true) {
						tryBalance: {
							if (nCurCount < this.paraAttrs.columnCount) {
								float columnSize = this.paraAttrs.columnWidths[nCurCount];
								float columnY = bottom - columnSize;
								int nextCount = nCurCount + 1;
								boolean lastColumn = nextCount == this.paraAttrs.columnCount;
								float spacing;
								if (lastColumn) {
									spacing = topSpace;
								} else {
									spacing = this.paraAttrs.columnSpacings[nCurCount];
								}
								if (lastColumn) {
									layoutParagraph(sectionX, columnY, fullWidth, columnSize, section, spacing, spaceAfter,
											(byte) columnFlag, firstLayout || rebalancing, layoutMode, sectionX + fullWidth);
									section.setX(sectionX);
								} else {
									layoutParagraph(sectionX, columnY, availableWidth, columnSize, section, spacing / 2.0F,
											spaceAfter, nCurCount == 0 ? (byte) -1 : (byte) columnFlag,
											firstLayout || rebalancing, layoutMode, sectionX + fullWidth);
									section.setX(sectionX);
								}
								DirectionUtil.applyAt(section, this.paraAttrs.flowDirection);
								if (!finished) {
									bottom = columnY - spacing;
									if (currentElement0 == this.currentElement && !this.viewCursor.isSuspended() && !lastColumn) {
										spaceAfter = spacing / 2.0F;
										if (section.hasContent()) {
											section = obtainView(parent0, section, this.currentElement);
											firstLayout = false;
										}
										nCurCount = nextCount;
										continue;
									}
									if (balanceCount == 1 && lastColumn || !rebalancing && this.currentElement != currentElement0
											&& !this.viewCursor.isSuspended()
											&& isPageBreakAllowed(this.paraAttrs, this.currentElement, curView, section, parent0)) {
										balanceCount++;
										float width;
										if (balanceCount == 1) {
											if (!canBreakBetween(curView, section)) {
												break tryBalance;
											}
											width = balanceColumnHeight(parent0, curView, section, nCurCount, true, availableWidth,
													this.paraAttrs.columnWidths, this.paraAttrs.columnSpacings);
										} else {
											width = findBreakLocation(curView, section, true, availableWidth,
													this.paraAttrs.columnWidths);
										}
										if ((int) width != (int) availableWidth) {
											this.currentElement = currentElement0;
											if (this.lastOffset <= 0L && this.paraAttrs.layoutInfos != null) {
												FloatLayout.resetCoordinateStates(this.paraAttrs.layoutInfos); // choice: the tracked list set at 12106
											}
											if (leftFloats.size() > 0) {
												FloatLayout.removeInOffsetRange(this.document2, Math.max(cacheOffset, this.lastOffset),
														this.viewCursor.getBodyOffset(), leftFloats);
											}
											this.viewCursor.setBodyIndex(cacheIndex);
											this.viewCursor.setBodyPending(resetLocation);
											if (this.endNoteView != null) {
												this.viewCursor.setTailIndex(cacheNoteIndex);
												this.viewCursor.setTailPending(cacheNoteView);
											}
											this.columnCount = cacheColumnCount;
											this.continuedToNextPage = cacheContinued;
											this.elements = cacheElements;
											this.pendingIndex = cachePendingIndex;
											this.keepTogether = cacheKeepTogether;
											this.viewCursor.setHeadIndex(cacheTailIndex);
											this.viewCursor.setHeadPending(cacheTailView);
											section = curView;
											again = 1;
											rebalancing = true;
											if (relayoutCount == 0) {
												firstLayout = true;
											}
										} else {
											width = availableWidth;
											again = 0;
										}
										availableWidth = width;
										break;
									}
								}
							}
						}
						again = 0;
						break;
					}
				}
			} else {
				sectionX = leftMargin;
				section = curView;
				layoutParagraph(sectionX, topSpace, availableWidth, availableHeight, curView, topSpace, bottomSpace,
						(byte) -1, firstLayout, layoutMode, sectionX + availableWidth);
				section.setX(sectionX);
				DirectionUtil.applyAt(section, this.paraAttrs.flowDirection);
				curView = null;
				again = 0;
				firstLayout = false;
			}
			if (again == 0) {
				if (this.currentElement != currentElement0 && !this.finished && this.elements == null
						&& !this.continuedToNextPage && !this.viewCursor.isSuspended()
						&& this.sectionStart <= this.viewCursor.getBodyOffset()
						&& isPageBreakAllowed(this.paraAttrs, this.currentElement, curView, section, parent0)) {
					relayoutCount++;
					float usedWidth = section.getTotalSpan(); // choice: the same section-break passage in the first-commit BasePageLayouter.14:403 and .8:445 reads the span with getTotalSpan
					if (usedWidth <= 0.0F && (curView == null || curView == section)) {
						parent0.deleteChild(section, true);
						return;
					}
					LayoutView lastChild = section.getLastChild();
					if (lastChild != null && ((ParaView) lastChild).getParaType() != 0
							&& lastChild != section.getChildView()) {
						float layoutSpan = lastChild.getLayoutSpan((byte) 0);
						if (layoutSpan != usedWidth) {
							usedWidth -= layoutSpan;
						}
					}
					if (curView == null) {
						curView = section;
					} else {
						usedWidth = measureSpan(curView, section);
					}
					availableWidth = fullWidth - usedWidth;
					HashMap<LayoutView, com.android.a.a.d.n.b> node;
					if (this.leftFloats.size() <= 0 && this.rightFloats.size() <= 0) {
						node = null;
					} else {
						node = new HashMap<>();
					}
					for (; curView != null; curView = (SectionView) curView.getNextView()) {
						if (node != null) {
							node.clear();
						}
						curView.setWidth(usedWidth);
						DirectionUtil.applyAt(curView, this.paraAttrs.flowDirection);
						curView.setX(curView.getX() + availableWidth);
						if (node != null) {
							node.put(curView, new com.android.a.a.d.n.b(availableWidth, 0.0F));
						}
						LayoutView levelView = curView.getChildView();
						float xoff = 0.0F;
						// Right-align the inline children within the narrowed width.
						for (; levelView != null; levelView = levelView.getNextView()) {
							if (levelView.isInline()) {
								xoff += levelView.getLayoutSpan((byte) 0);
								ManagedBorderBox border = (ManagedBorderBox) levelView.getBorder();
								float inset;
								if (border != null) {
									float extent = border.getTopExtent();
									inset = border.thickness + extent;
								} else {
									inset = 0.0F;
								}
								float ax = levelView.getX();
								levelView.setX(usedWidth - xoff + levelView.getLeftInset() + inset);
								float aw = levelView.getX() - ax;
								if (aw != 0.0F && node != null && leftFloats.size() > 0) {
									Iterator iterator = leftFloats.iterator();
									long startOffset = levelView.getStartOffset(this.document2);
									long endOffset = levelView.getEndOffset(this.document2);
									while (iterator.hasNext()) {
										LayoutItem item = (LayoutItem) iterator.next();
										long itemStart = item.getStartOffset(this.document2);
										if (startOffset <= itemStart && itemStart < endOffset) {
											if (!node.containsKey(levelView)) {
												node.put(levelView, new com.android.a.a.d.n.b(aw, 0.0F));
											}
											FloatLayout.accumulateInlineTransform(this.document2, this.viewCursor.getContext(),
													6, levelView, startOffset, endOffset, item, node);
										}
									}
									node.remove(levelView);
								}
							} else if (levelView instanceof LayoutItem) {
								FloatLayout.adjustChildLayout(this.viewCursor.getContext(), (LayoutItem) levelView);
							}
						}
						if (curView == section) {
							break;
						}
					}
					leftMargin = parent0.leftMargin;
					if (availableWidth <= 0.0F) {
						parent0.deleteChild(section.getNextView(), true);
						return;
					}
					currentElement0 = this.currentElement;
					fillPageStyle(currentElement0, parent0, 0L, this.paraAttrs);
					DirectionUtil.applyPageAttributes(parent0, this.paraAttrs, attrSet);
					topSpace = this.paraAttrs.aboveMargin;
					bottomSpace = this.paraAttrs.belowMargin;
					if (this.paraAttrs.bindingLine != 0.0F) {
						boolean evenPage = parent0.getStartIndex() % 2 == 0;
						int wrapmode = DirectionUtil.gutterSide(this.paraAttrs, evenPage);
						if (wrapmode == 2) {
							topSpace += this.paraAttrs.bindingLine;
						} else if (wrapmode == 3) {
							bottomSpace += this.paraAttrs.bindingLine;
						}
					}
					float offX = ViewUtil.wordWidth(this.document2, this.attrSet, this.paraAttrs.paperWidth,
							this.paraAttrs.leftMargin, this.paraAttrs.rightMargin, (STWord) parent0.getContainer()); // choice: as the twin wordWidth calls (page width, left and right margins)
					this.paraAttrs.paperWidth += offX;
					availableHeight = this.paraAttrs.paperHeight - topSpace - bottomSpace;
					curView = obtainView(parent0, section, this.currentElement);
					fullWidth = availableWidth;
					balanceCount = 0;
					rebalancing = false;
					again = 1;
					continue;
				}
				if (!section.hasContent()) {
					parent0.deleteChild(section, true);
				} else {
					parent0.deleteChild(section.getNextView(), true);
				}
			}
			curView = section;
			leftMargin = sectionX;
		}
	}

	private void layoutParagraphTail(PageView parent0, int layoutMode, Paragraph paragraph, float preAvailableWidth,
			float bottomMargin) {
		fieldModel.copyFrom(this.attrSet.textModel);
		fillSectionStyle(paraAttrs, 2305843009213693952L, parent0, parent0.getElement());
		BlockView bgBlockView = (BlockView) borderD.getViewForElement(paragraph, document2);
		boolean add;
		if (bgBlockView != null) {
			float y = this.paraAttrs.paperHeight - (bgBlockView.getHeight() + this.paraAttrs.footerSpace);
			ParagraphView parent = (ParagraphView) bgBlockView.getParent();
			if (parent != null && parent.getBackground() == bgBlockView
					&& !containsView((LayoutView) parent0, (LayoutView) parent)) {
				if (bgBlockView.status == this.paraAttrs.textDirection // choice: the block stamp is the section text flow (-362), as the twin reuse passage (first-commit BasePageLayouter.17:61, whose paraAttrs.align that piece compares with the flow values 0/4 and 1/3/5)
						&& !ViewUtil.containsPageNumField(this.document2, paragraph)
						&& parent != parent0
						&& preAvailableWidth == bgBlockView.getX()
						&& y == bgBlockView.getY()
						&& this.paraAttrs.paperWidth - preAvailableWidth - bottomMargin == bgBlockView.getWidth()) {
					if (!compactMode) {
						parent0.releaseBackground(false, borderD, document2);
						parent0.setBackground(bgBlockView);
						attrSet.textModel.copyFrom(fieldModel);
						return;
					}
					parent0.setBackground(bgBlockView);
					add = false;
				} else {
					if (parent != parent0) {
						bgBlockView.hidden = true;
					}
					add = true;
				}
			} else {
				parent0.setBackground(bgBlockView);
				bgBlockView.setParent(parent0);
				bgBlockView.hidden = false;
				bgBlockView.status = this.paraAttrs.textDirection;
				add = true;
			}
		} else {
			bgBlockView = (BlockView) NodeFactory.createView(paragraph, (short) 8, null);
			parent0.setBackground(bgBlockView);
			bgBlockView.setParent(parent0);
			borderD.putView(paragraph, bgBlockView, document2);
			bgBlockView.status = this.paraAttrs.textDirection;
			add = true;
		}

		float bottomOffset = (this.paraAttrs.paperHeight - this.paraAttrs.headerSpace - this.paraAttrs.footerSpace) / 2.0F;
		float width = this.paraAttrs.paperWidth - preAvailableWidth - bottomMargin;

		BlockView child = parent0.getBackground();
		if (child != null && (this.compactMode && !add || child.getParent() == parent0)) {
			child.clearFlags();
			Paragraph cele = child.getElement();
			if (cele != null && cele != paragraph && WpTextUtils.isNoteElement(this.document2, cele)
					&& borderD.getViewForElement(cele, document2) == child) {
				borderD.removeElement(cele, document2);
			}
			child.setElement(paragraph);
			if (child.getParent() == null) {
				child.setParent(parent0);
			}
		} else {
			child = (BlockView) NodeFactory.createView(paragraph, (short) 8, null);
			parent0.setBackground(child);
			child.setParent(parent0);
		}
		LayoutView headView = child.getChildView();
		long startOffset = paragraph.getStartOffset(this.document2);
		long endOffset = paragraph.getEndOffset(this.document2);
		child.setDirection((short) 2);
		int number0 = BitUtil.setBit(0, 4, true);
		if (this.compactMode) {
			number0 = BitUtil.setBit(number0, 19, true);
		}
		if (this.keepTogether2) {
			number0 = BitUtil.setBit(number0, 25, true);
		}
		long elementEndOffset = paragraph.getEndOffset(this.document2);
		if (!layoutState.inHiddenRun) {
			layoutState.hiddenStart = -1L;
		}
		LayoutView levelView = null;
		ManagedBorderBox lastBorder = null;
		float yoff = 0.0F;
		float xoff = 0.0F;
		boolean shapeShifted = false;
		boolean firstParagraph = true;
		while (true) {
			if (bottomOffset > 0.0F && startOffset < endOffset) {
				child.setLocation(preAvailableWidth, this.paraAttrs.paperHeight - this.paraAttrs.footerSpace - yoff);
				Paragraph start = this.document2.getParagraph0(startOffset);
				// Skip the paragraphs that are not laid out here and remember their range.
				while (start != null
						&& ViewUtil.isHiddenRange(this.document2, this.document, this.attrSet, this.paraAttrs, start)) { // choice: the hidden-paragraph skip, as the twin loop at line 630 (inHiddenRun, hidden range)
					layoutState.inHiddenRun = true;
					if (layoutState.hiddenStart == -1L) {
						layoutState.hiddenStart = start.getStartOffset(this.document2);
					}
					layoutState.hiddenEnd = start.getEndOffset(this.document2);
					startOffset = start.getEndOffset(this.document2);
					if (startOffset < endOffset) {
						start = this.document2.getParagraph0(startOffset);
						continue;
					}
					layoutState.inHiddenRun = false;
					layoutState.hiddenStart = -1L;
					layoutState.hiddenEnd = -1L;
					start = null;
					break;
				}
				if (start != null) {
					LayoutView lastView = levelView;
					ManagedBorderBox prevBorder = lastBorder;
					levelView = getOrCreateFragment(this.document2, child, lastView, headView, startOffset, start);
					levelView.setHidden(false);
					fillParaStyle((TextRangeElement) start, layoutState);
					if (layoutState.unbounded) {
						DirectionUtil.layoutParagraph(this.document2, attrSet, paraAttrs, layoutState, (ParaView) levelView,
								leftFloats, rightFloats, 0.0F, xoff, width, Float.MAX_VALUE, elementEndOffset, true, number0);
						lastBorder = prevBorder;
						startOffset = levelView.getEndOffset(this.document2);
						headView = levelView.getNextView();
						continue;
					}
					ParaView para = (ParaView) levelView;
					lastBorder = DirectionUtil.getCellBorder(lastView, para, this.paraAttrs, layoutState, (short) 2);
					float toff;
					boolean joined;
					if (prevBorder != null && lastBorder != null && prevBorder.flagTwo) {
						float bh = prevBorder.bottomPadding + prevBorder.getBottomExtent();
						xoff -= bh;
						bottomOffset += bh;
						yoff -= bh;
						if (lastBorder.fixedSide == 0) {
							xoff += lastBorder.topPadding;
							bottomOffset -= lastBorder.topPadding;
							yoff += lastBorder.topPadding;
							toff = lastBorder.topPadding;
						} else {
							toff = 0.0F;
						}
						joined = true;
					} else {
						toff = 0.0F;
						joined = false;
					}
					LayoutView breakView = DirectionUtil.layoutParagraph(this.document2, attrSet, paraAttrs, layoutState,
							para, leftFloats, rightFloats, 0.0F, xoff, width, bottomOffset, elementEndOffset, true, number0);
					float height = levelView.getLayoutSpan((byte) 1);
					LayoutView resetView = levelView.getChildView();
					boolean shifted;
					if (!shapeShifted && resetView != null && resetView.getChildCount() == 1
							&& resetView.getChildView() instanceof AutoShapeView
							&& FloatLayout.computeWrapSegments(document2, levelView, 0, 0.0F, xoff, levelView.getWidth(),
									levelView.getHeight(), leftFloats) != null
							&& yoff + height * 2.0F > paraAttrs.paperHeight) {
						levelView.setLocation(levelView.getX(), levelView.getY() + height);
						shifted = true;
						shapeShifted = true;
					} else {
						shifted = false;
					}
					yoff += shapeShifted ? 0.0F : height;
					xoff += shifted ? height * 2.0F : height;
					bottomOffset -= height;
					if (breakView == null) {
						if (joined) {
							prevBorder.setBottomCollapsed(true);
							prevBorder.bottomPadding = toff;
						}
						if (firstParagraph) {
							number0 = BitUtil.setBit(number0, 4, false);
							firstParagraph = false;
						}
						startOffset = levelView.getEndOffset(this.document2);
						headView = levelView.getNextView();
						continue;
					}
					if (breakView == levelView) {
						yoff -= height;
						break;
					}
					headView = levelView.getNextView();
					if (joined) {
						prevBorder.setBottomCollapsed(true);
						prevBorder.bottomPadding = toff;
					}
				}
			}
			levelView = headView;
			break;
		}
		if (levelView != null) {
			child.deleteChild(levelView, true);
		}

		float totalHeight = this.paraAttrs.footerSpace + yoff;
		child.setLocation(preAvailableWidth, this.paraAttrs.paperHeight - totalHeight);
		child.setSize(width, yoff);
		child.setWrapped(!WpTextUtils.isHeaderAreaElement(this.document2, paragraph));
		attrSet.textModel.copyFrom(fieldModel);
	}

	private boolean canBreakBetween(SectionView begin, SectionView end) {
		for (; begin != null; begin = (SectionView) begin.getNextView()) {
			LayoutView child0 = begin.getLastChild();
			if (child0 != null && ((ParaView) child0).getLastChar() == '\u000e') {
				return false;
			}
			if (begin == end) {
				break;
			}
		}
		return true;
	}

    /**
     * Returns the total width used by endnote columns, or 0 when none are placed.
     */
    private float layoutEndNotes3(SectionView cord, float startX, float startY, float widthLimit, float heightLimit) {

        // All endnotes are already placed, so nothing is placed and continuedToNextPage keeps its
        // last value.
        if(columnCount >= endNoteCount) {
            return 0;
        }

        continuedToNextPage = false;

        boolean onlyDocEndNote = attrSet.endNotePositionType == 0;

        // With position 0, endnotes are held back until the flow reaches their anchors. A note
        // anchored past sectionStart must wait for a later call.
        if(onlyDocEndNote) {

            if(paraAttrs.noEndNote && (sectionStart < document2.getAreaEndOffset(sectionStart))){ // choice: the hold-back flag is the section's noEndNote (-334, fillPageAttrForView; set and read nowhere else): a section that suppresses its end notes keeps them until the area end
                return 0;
            }

            // the next endnote lies beyond the current position
            if(((ComposeElement)document2.getEndNoteElement(columnCount)).getLocation(document2)>sectionStart){
                return 0;
            }

        }

        boolean first = false;

        // Only the very first content of an empty section counts as first. Bit 4 of mutable
        // carries this and is cleared once the first view is laid out.
        if(cord.getChildView() == null && cord.getHeaderViews() == null){
            first = true;
        }

        int mutable = BitUtil.setBit(0, 4, first);

        // Bits 19 and 25 just mirror compactMode and keepTogether2 into the flags passed to
        // layoutElement2.
        if(compactMode){
            mutable = BitUtil.setBit(mutable, 19, true);
        }

        if(keepTogether2){
            mutable = BitUtil.setBit(mutable, 25, true);
        }

        LayoutView lastView = null;

        ManagedBorderBox lastBox = null;

        float sumWidth = 0;

        boolean needBreak = false;

        long endnote = 0;

        for (; columnCount < endNoteCount; columnCount++) {

            Paragraph endNote = document2.getEndNoteElement(columnCount);

            long noteEndOffset = endNote.getEndOffset(document2);

            // skip notes already laid out
            if(endnote > noteEndOffset) {
                continue;
            }

            if(onlyDocEndNote && ((ComposeElement)endNote).getLocation(document2)>sectionStart){
                break;
            }

            LayoutView paraView = NodeFactory.createView(endNote, (short) 9, null);
            paraView.setDirection((short)0);
            // choice: this passage repeats the end note layout of layoutEndNotes above; a section's header chain holds the foot notes and its footer chain the end notes (as DocumentView stores them in slots 86 and 87).
            cord.appendFooterView(paraView);

            float consume = 0;

            float columnWidth = 0;

            endnote = endNote.getStartOffset(document2);

            // hiddenStart is reset only when no run is open. A hidden run that reaches across
            // consecutive notes therefore keeps the start offset of its first paragraph.
            if(!layoutState.inHiddenRun){
                layoutState.hiddenStart=(-1);
            }

            for (; endnote < noteEndOffset;) {

                LayoutView v = viewCursor.nextTail();

                Paragraph elem = v.getElement();

                // skip hidden paragraphs, recording the hidden range
                while (ViewUtil.isHiddenRange(document2, document, attrSet, paraAttrs, elem)) {
                    // hiddenStart takes -1 as "unset", so only the first hidden paragraph of a run
                    // sets it, while hiddenEnd follows each one.
                    layoutState.inHiddenRun = (true);
                    if(layoutState.hiddenStart==-1){
                        layoutState.hiddenStart=(elem.getStartOffset(document2));
                    }
                    layoutState.hiddenEnd = (elem.getEndOffset(document2)); // update end offset
                    v.setHidden(true);
                    v = viewCursor.nextTail();
                    if(v==null){
                        layoutState.inHiddenRun = (false);
                        layoutState.hiddenStart=(-1);
                        layoutState.hiddenEnd=(-1);
                        break;
                    }
                    ((ParaView)v).setOffset(0);

                    // A view starting at or past noteEndOffset belongs to the next note. It is
                    // pushed back for that note and the hidden run is closed here.
                    if(noteEndOffset > v.getStartOffset(document2)) {
                        elem = v.getElement();
                    } else {
                        viewCursor.setTailPending(v);
                        layoutState.inHiddenRun = (false);
                        layoutState.hiddenStart=(-1);
                        layoutState.hiddenEnd=(-1);
                        v = null;
                        break;
                    }
                }

                if(v==null){
                    // pageview有空间，但已经找不到合适的paraview填充
                    break;
                }

                v.setHidden(false);

                paraView.appendChild(v);

                fillParaStyle((TextRangeElement) elem, layoutState);
                layoutState.dirty =(false);

                ManagedBorderBox vBox = DirectionUtil.getCellBorder(lastView, (ParaView) v, paraAttrs, layoutState, (short) 0);

                float lastGap = 0;
                boolean needUpdate = false;
                //border
                if(lastBox != null && vBox != null && lastBox.flagTwo){
                    float gap = (lastBox.bottomPadding + lastBox.getBottomExtent());
                    consume -= gap;
                    widthLimit += gap;
                    columnWidth -= gap;

                    if(vBox.fixedSide == 2){
                        consume += vBox.topPadding;
                        widthLimit -= vBox.topPadding;
                        columnWidth += vBox.topPadding;
                        lastGap = vBox.topPadding;
                    }

                    needUpdate = true;
                }

                LayoutView remainView = DirectionUtil.layoutParagraph(document2, attrSet, paraAttrs, layoutState, (ParaView) v,
                        leftFloats, rightFloats,
                        consume, startY, widthLimit, heightLimit, noteEndOffset, true, mutable);

                float layoutSpan = v.getLayoutSpan((byte) 0);

                widthLimit -= layoutSpan;

                columnWidth += layoutSpan;

                consume += layoutSpan;

                // Stop after this view when it took no space, when the width is used up, or when
                // part of it did not fit.
                if (layoutSpan <= 0 || widthLimit <= 0 || remainView != null) {

                    if(remainView!=null){

                        // Nothing of v was placed, so it is unlinked from its predecessor and
                        // pushed back whole.
                        if(remainView == v){
                            if(v.getPreView()!=null){
                                v.getPreView().setNextView(null);
                            }
                            v.setPreView(null);
                        }
                        else if(needUpdate){
                            lastBox.setBottomCollapsed(true);
                            lastBox.bottomPadding = (lastGap);
                        }

                        // Nothing of this note fits. Its container is unlinked so no empty note
                        // view stays in the chain.
                        if(remainView == paraView.getChildView()){
                            if(paraView.getPreView()!=null){
                                paraView.getPreView().setNextView(null);
                                paraView.setPreView(null);
                            }
                            if(paraView == cord.getFooterViews()){
                                cord.setFooterViews(null);
                            }
                        }

                        // The unplaced remainder goes back to the cursor so the next call resumes
                        // from it.
                        viewCursor.setTailPending(remainView);

                    }
                    else{
                        if(v.getEndOffset(document2) >= noteEndOffset){
                            // The breaks below skip the for-loop increment. A note finished
                            // exactly here must be counted by hand, or the next call would lay it
                            // out again.
                            columnCount++;
                        }
                    }

                    needBreak = true;
                }

                if(first){
                    mutable = BitUtil.setBit(mutable, 4, false);
                    first = false;
                }

                if(needUpdate){
                    lastBox.setBottomCollapsed(true);
                    lastBox.bottomPadding = (lastGap);
                }

                lastView = v;

                lastBox = vBox;

                endnote = v.getEndOffset(document2);

                // The view ran past its element's end. The cursor is split at that offset and the
                // next view is marked to start there.
                if (endnote > v.getElemEnd(document2)) {
                    viewCursor.hideTailBefore(endnote);
                    LayoutView next = viewCursor.peekTail();
                    if(next!=null){
                        ((ParaView)next).setFragOffset(endnote, document2);
                        ((ParaView)next).setHiddenParaStatus(3);
                    }
                } else if (remainView == null) {
                    LayoutView next = viewCursor.peekTail();
                    if(next!=null){
                        ((ParaView)next).setOffset(0);
                    }
                }

                if(needBreak){
                    break;
                }
            }

            // Only notes that took width are placed, and startX advances past them. An empty note
            // view is unlinked instead.
            if (columnWidth > 0) {
                paraView.setLocation(startX, startY);
                paraView.setSize(columnWidth, heightLimit);
                startX += columnWidth;
                sumWidth += columnWidth;
            }
            else{
                if(paraView.getPreView()!=null){
                    paraView.getPreView().setNextView(null);
                }
                paraView.setPreView(null);
            }

            if(needBreak){
                long startOffset = viewCursor.getTailOffset();
                // The position is checked against the area end before looking up the endnote
                // there.
                if(startOffset < document2.getAreaEndOffset(startOffset)){
                    Paragraph elem_tmp = document2.getEndNote(startOffset);
                    if(elem_tmp!=null && ((ComposeElement)elem_tmp).getLocation(document2)<sectionStart){
                        continuedToNextPage = true;
                    }
                }
                break;
            }

        }

        return sumWidth;
    }

    /**
     * Continues the footnotes saved in elements from pendingIndex onward. elements must be
     * non-null on entry. Returns the width used.
     */
    private float layoutSavedElements(SectionView cord, float width, float height, boolean first) {
        Paragraph[] elems = elements;
        int start = pendingIndex;
        // The pending state is cleared first and restored only when this run breaks off again. A
        // run that places everything leaves nothing pending.
        elements = null;
        pendingIndex = 0;
        // The first content is narrowed by twelveUnits.
        float widthLimit = width - (first ? ViewUtil.twelveUnits : 0);

        int length = elems.length;

        long endnote = 0;

        int mutable = 0;

        mutable = BitUtil.setBit(mutable, 4, first);

        if(compactMode){
            mutable = BitUtil.setBit(mutable, 19, true);
        }

        if(keepTogether2){
            mutable = BitUtil.setBit(mutable, 25, true);
        }

        LayoutView lastView = null;

        ManagedBorderBox lastBox = null;

        boolean needBreak = false;

        float sumWidth = 0;

        for (int i=start; i<length; i++) {

            // skip notes already laid out
            long elemEndOffset = elems[i].getEndOffset(document2);
            if(endnote> elemEndOffset){
                continue;
            }

            LayoutView paraView = NodeFactory.createView(elems[i], (short) 9, null);
            paraView.setDirection((short)0);
            cord.appendHeaderView(paraView);

            float consume = 0;

            float columnWidth = 0;

            endnote = elems[i].getStartOffset(document2);


            for (; endnote < elemEndOffset;) {

                LayoutView v = viewCursor.nextHead();

                Paragraph elem = v.getElement();

                // skip hidden paragraphs
                while (ViewUtil.isHiddenRange(document2, document, attrSet, paraAttrs, elem)) {
                    v.setHidden(true);
                    v = viewCursor.nextHead();
                    if(v==null){
                        break;
                    }
                    ((ParaView)v).setOffset(0);

                    if(elemEndOffset > v.getStartOffset(document2)) {
                        elem = v.getElement();
                    } else {
                        viewCursor.setHeadPending(v);
                        v = null;
                        break;
                    }
                }

                if(v==null){
                    // pageview有空间，但已经找不到合适的paraview填充
                    break;
                }

                v.setHidden(false);

                paraView.appendChild(v);

                fillParaStyle((TextRangeElement) elem, layoutState);
                layoutState.dirty = (false);

                ManagedBorderBox vBox = DirectionUtil.getCellBorder(lastView, (ParaView) v, paraAttrs, layoutState, (short) 0);

                float lastGap = 0;
                boolean needUpdate = false;
                //border
                if(lastBox != null && vBox != null && lastBox.flagTwo){
                    float gap = (lastBox.bottomPadding + lastBox.getBottomExtent());
                    consume -= gap;
                    widthLimit += gap;
                    columnWidth -= gap;

                    if(vBox.fixedSide == 2){
                        consume += vBox.topPadding;
                        widthLimit -= vBox.topPadding;
                        columnWidth += vBox.topPadding;
                        lastGap = vBox.topPadding;
                    }

                    needUpdate = true;
                }

                LayoutView remainView = DirectionUtil.layoutParagraph(document2, attrSet, paraAttrs, layoutState, (ParaView)v,
                        leftFloats, rightFloats,
                        consume, 0, widthLimit, height, elemEndOffset, true, mutable);

                float layoutSpan = v.getLayoutSpan((byte) 0);

                widthLimit -= layoutSpan;

                columnWidth += layoutSpan;

                consume += layoutSpan;

                if (layoutSpan <= 0 || widthLimit <= 0 || remainView != null) {

                    if(remainView!=null){

                        if(remainView == v){
                            if(v.getPreView()!=null){
                                v.getPreView().setNextView(null);
                            }
                            v.setPreView(null);
                        }
                        else if(needUpdate){
                            lastBox.setBottomCollapsed(true);
                            lastBox.bottomPadding = (lastGap);
                        }

                        if(remainView == paraView.getChildView()){
                            if(paraView.getPreView()!=null){
                                paraView.getPreView().setNextView(null);
                                paraView.setPreView(null);
                            }
                        }

                        viewCursor.setHeadPending(remainView);

                    }
                    else{
                        if(v.getEndOffset(document2) >= elemEndOffset){
                            // The break below skips the for-loop increment. Stepping i here makes
                            // pendingIndex point past a note that was finished exactly.
                            i++;
                        }
                    }

                    needBreak = true;
                }

                if(first){
                    mutable = BitUtil.setBit(mutable, 4, false);
                    first = false;
                }

                if(needUpdate){
                    lastBox.setBottomCollapsed(true);
                    lastBox.bottomPadding = (lastGap);
                }

                lastView = v;
                lastBox = vBox;

                endnote = v.getEndOffset(document2);

                if (endnote > v.getElemEnd(document2)) {
                    viewCursor.hideHeadBefore(endnote);
                    LayoutView next = viewCursor.peekHead();
                    if(next!=null){
                        ((ParaView)next).setFragOffset(endnote, document2);
                        ((ParaView)next).setHiddenParaStatus(3);
                    }
                } else if (remainView == null) {
                    LayoutView next = viewCursor.peekHead();
                    if(next!=null){
                        ((ParaView)next).setOffset(0);
                    }
                }

                if(needBreak){
                    break;
                }

            }

            if (columnWidth > 0) {
                paraView.setSize(columnWidth, height);
                sumWidth += columnWidth;
            }
            else{
                // An empty note view must not stay recorded as the section's first note view.
                if(cord.getHeaderViews() == paraView){
                    cord.setHeaderViews(null);
                }
                if(paraView.getPreView()!=null){
                    paraView.getPreView().setNextView(null);
                }
                paraView.setPreView(null);
            }

            if(needBreak){
                // keep the remaining notes for the next call
                elements = elems;
                pendingIndex = i;
                break;
            }

        }

        return sumWidth;
    }

    /**
     * Sums the spans of the children of row that have content in their own range. Empty children
     * add nothing.
     */
    private float layoutChildViews2(SectionView cord, LayoutView row, float width, float startY, boolean first, boolean keepTab, long endOffset, boolean flag) {

        LayoutView child = row.getChildView();

        float sumWidth = 0;

        for (; child != null;) {

            if(hasContentInRange(child, child.getStartOffset(document2), child.getEndOffset(document2))){
                float layoutSpan = layoutChildSpan(cord, child, width, startY, first, keepTab, child.getStartOffset(document2), flag);
                sumWidth += layoutSpan;
            }

            child = child.getNextView();

        }

        return sumWidth;
    }

    /**
     * Places the footnotes referenced by the rows of paraView while the width lasts. The leftover
     * rows go to layoutRemainingRows, and their notes are queued in elements for
     * layoutSavedElements. Returns the width used by the notes.
     */
    private float layoutParagraph(SectionView cord, ParaView paraView, float width, float height, boolean first) {

        elements = null;
        pendingIndex = 0;

        // Wrapped paragraphs keep the right inset, and their rows take no width from widthLimit.
        boolean left = paraView.isWrap();

        float widthLimit = width - (first?ViewUtil.twelveUnits:0) - (left?0:paraView.getRightInset());

        int mutable = 0;

        // Bit 4 is always clear here; first only affects the twelveUnits narrowing.
        mutable = BitUtil.setBit(mutable, 4, false);

        if(compactMode){
            mutable = BitUtil.setBit(mutable, 19, true);
        }

        if(keepTogether2){
            mutable = BitUtil.setBit(mutable, 25, true);
        }

        LayoutView lastView = null;

        ManagedBorderBox lastBox = null;

        RowView rowView = (RowView)paraView.getChildView();

        float sumWidth = 0;

        float sumHeight = 0;

        long endnote = 0;

        boolean b1 = false;

        if(!left) {
            // leading rows of type 31 only count toward the height
            for (; rowView != null; ) {
                int type = rowView.getType1();
                if (type == 31) {
                    float layoutSpan = rowView.getLayoutSpan((byte) 0);

                    sumHeight += layoutSpan;

                    height -= layoutSpan;

                    rowView = (RowView) rowView.getNextView();

                    // When every row is of type 31, there is nothing to place.
                    if (rowView == null) {
                        return 0;
                    }
                } else {
                    break;
                }
            }
        }

        while (true) {

            CellView cellView = (CellView)rowView.getChildView();

            long elemStart;
            long elemEnd;

            elemStart = -1;
            elemEnd = -1;

            // Collects the smallest start and the largest end over cells of type 37 or 35. -1
            // means no such cell, and then the row has no notes.
            for (; cellView != null; ) {

                int n = cellView.getType1();

                if(n==37 || n==35){
                    if(elemStart!=-1){
                        elemStart = Math.min(elemStart, cellView.getElemStart(document2));
                    }
                    else{
                        elemStart = cellView.getElemStart(document2);
                    }
                    elemEnd = Math.max(elemEnd, cellView.getElemEnd(document2));

                }

                cellView = (CellView)cellView.getNextView();
            }

            Paragraph[] elems = (elemStart==-1 || elemEnd==-1) ? null : WpTextUtils.getFootNotesInRange(document2, elemStart, elemEnd - elemStart);

            int length = elems==null?0:elems.length;

            float rowHeight = rowView.getLayoutSpan((byte) 0);

            sumHeight += rowHeight;

            // Row heights and note spans share the same widthLimit budget.
            if(left){
                rowHeight = 0;
            }

            widthLimit -= rowHeight;

            int start = 0;

            for (int i=start; i<length; i++) {

                // skip notes already laid out
                long elemEndOffset = elems[i].getEndOffset(document2);
                if(endnote > elemEndOffset){
                    continue;
                }

                LayoutView paraView_tmp = NodeFactory.createView(elems[i], (short) 9, null);
                paraView_tmp.setDirection((short)0);
                cord.appendHeaderView(paraView_tmp);

                float consume = 0;

                float columnWidth = 0;

                endnote = elems[i].getStartOffset(document2);

                // Each note repositions the footnote cursor to its own start before its views are
                // read.
                viewCursor.seekHeadOffset(endnote);

                if(!layoutState.inHiddenRun){
                    layoutState.hiddenStart=(-1);
                }

                for (; endnote < elemEndOffset;) {

                    LayoutView v = viewCursor.nextHead();

                    Paragraph elem = v.getElement();

                    // skip hidden paragraphs, recording the hidden range
                    while (ViewUtil.isHiddenRange(document2, document, attrSet, paraAttrs, elem)) {
                        layoutState.inHiddenRun = (true);
                        if(layoutState.hiddenStart==-1){
                            layoutState.hiddenStart=(elem.getStartOffset(document2));
                        }
                        layoutState.hiddenEnd = (elem.getEndOffset(document2)); // update end offset
                        v.setHidden(true);
                        v = viewCursor.nextHead();
                        if(v==null){
                            layoutState.inHiddenRun = (false);
                            layoutState.hiddenStart=(-1);
                            layoutState.hiddenEnd=(-1);
                            break;
                        }
                        ((ParaView)v).setOffset(0);

                        if(elemEndOffset > v.getStartOffset(document2)) {
                            elem = v.getElement();
                        } else {
                            layoutState.inHiddenRun = (false);
                            layoutState.hiddenStart=(-1);
                            layoutState.hiddenEnd=(-1);
                            v = null;
                            break;
                        }
                    }

                    if(v==null){
                        // pageview有空间，但已经找不到合适的paraview填充
                        break;
                    }

                    v.setHidden(false);

                    paraView_tmp.appendChild(v);

                    // Unlike the other two loops, attributes come from the style manager rather
                    // than resetState.
                    document.fillParaAttrForView(attrSet.textModel, elem, layoutState);
                    layoutState.dirty =(false);

                    ManagedBorderBox vBox = DirectionUtil.getCellBorder(lastView, (ParaView) v, paraAttrs, layoutState, (short) 0);

                    float lastGap = 0;
                    boolean needUpdate = false;
                    //border
                    if(lastBox != null && vBox != null && lastBox.flagTwo){
                        float gap = (lastBox.bottomPadding + lastBox.getBottomExtent());
                        consume -= gap;
                        widthLimit += gap;
                        columnWidth -= gap;

                        if(vBox.fixedSide == 2){
                            consume += vBox.topPadding;
                            widthLimit -= vBox.topPadding;
                            columnWidth += vBox.topPadding;
                            lastGap = vBox.topPadding;
                        }

                        needUpdate = true;

                    }

                    LayoutView remainView = DirectionUtil.layoutParagraph(document2, attrSet, paraAttrs, layoutState, (ParaView) v,
                            leftFloats, rightFloats,
                            consume, 0, widthLimit, height, elemEndOffset, true, mutable);

                    float layoutSpan = v.getLayoutSpan((byte) 0);

                    widthLimit -= layoutSpan;

                    columnWidth += layoutSpan;

                    consume += layoutSpan;

                    // Here a width of exactly zero does not stop the loop; only a negative one
                    // does.
                    if (layoutSpan <= 0 || widthLimit < 0 || remainView != null) {

                        if(remainView!=null){

                            if(remainView == v){
                                if(v.getPreView()!=null){
                                    v.getPreView().setNextView(null);
                                }
                                v.setPreView(null);
                            }
                            else if(needUpdate){
                                lastBox.setBottomCollapsed(true);
                                lastBox.bottomPadding = (lastGap);
                            }

                            if(remainView == paraView_tmp.getChildView()){
                                if(paraView_tmp.getPreView()!=null){
                                    paraView_tmp.getPreView().setNextView(null);
                                    paraView_tmp.setPreView(null);
                                }
                                if(paraView_tmp == cord.getHeaderViews()){
                                    cord.setHeaderViews(null);
                                }
                            }

                            viewCursor.setHeadPending(remainView);
                        }
                        else{
                            if(v.getEndOffset(document2) >= elemEndOffset){
                                // Stepping i may reach length when the last note was finished, so
                                // it is checked again before saving.
                                i++;
                            }
                        }

                        b1 = true;
                    }

                    if(needUpdate){
                        lastBox.setBottomCollapsed(true);
                        lastBox.bottomPadding = (lastGap);
                    }

                    lastView = v;
                    lastBox = vBox;

                    endnote = v.getEndOffset(document2);

                    if (endnote > v.getElemEnd(document2)) {
                        viewCursor.hideHeadBefore(endnote);
                        LayoutView next = viewCursor.peekHead();
                        if(next!=null){
                            ((ParaView)next).setFragOffset(endnote, document2);
                            ((ParaView)next).setHiddenParaStatus(3);
                        }
                    } else if (remainView == null) {
                        LayoutView next = viewCursor.peekHead();
                        if(next!=null){
                            ((ParaView)next).setOffset(0);
                        }
                    }

                    if(b1){
                        break;
                    }

                }

                if (columnWidth > 0) {
                    paraView_tmp.setSize(columnWidth, height);
                    sumWidth += columnWidth;
                }
                else{
                    if(paraView_tmp.getPreView()!=null){
                        paraView_tmp.getPreView().setNextView(null);
                    }
                    paraView_tmp.setPreView(null);
                }

                if(b1){
                    // keep the remaining notes for the next call
                    if(i < length){
                        elements = elems;
                        pendingIndex = i;
                    }
                    break;
                }

            }

            if(b1){
                // If the row that broke off is the last one, no rows remain for the code below.
                if(rowView.getNextView() == null){
                    rowView = null;
                }
                break;
            }

            rowView = (RowView)rowView.getNextView();
            if(rowView==null){
                break;
            }

            float layoutSpan = rowView.getLayoutSpan((byte) 0);

            // the next row does not fit: stop at the current one
            if((left && widthLimit < 0) ||
               (!left && widthLimit-layoutSpan < 0 )){
                rowView = (RowView)rowView.getPreView();
                break;
            }

            // continue with the next row only while space is left
            if(!((left && widthLimit > 0) ||
               (!left && widthLimit-layoutSpan > 0))) {
                rowView = null;
                break;
            }

        }

        // rowView is the last row handled. The rows after it, if any, are left for later layout.
        if(rowView!=null){

            if(!left){
                lastEndOffset = rowView.getEndOffset(document2);
                // The remaining width leaves out the note columns and the first-content narrowing.
                // Example: width 500, sumWidth 120 and first give 500 - (120 + twelveUnits). With
                // no notes placed, the full width is passed.
                mergeFragments(document2, paraView, rowView, lastEndOffset, width - (sumWidth>0?(sumWidth + (first?ViewUtil.twelveUnits:0)):0) , sumHeight, 2);
            }

            paraView.setInvalidate(false);

            LayoutView nextRowView = rowView.getNextView();

            // collect the notes of the rows that follow
            while (nextRowView!=null) {

                RowView row = (RowView) nextRowView;

                CellView cellView = (CellView)row.getChildView();

                long elemStart;
                long elemEnd;

                elemStart = -1;
                elemEnd = -1;

                for (; cellView != null; ) {

                    int n = cellView.getType1();

                    if(n==37 || n==35){
                        if(elemStart!=-1){
                            elemStart = Math.min(elemStart, cellView.getElemStart(document2));
                        }
                        else{
                            elemStart = cellView.getElemStart(document2);
                        }
                        elemEnd = Math.max(elemEnd, cellView.getElemEnd(document2));

                    }

                    cellView = (CellView)cellView.getNextView();
                }

                Paragraph[] rowElems = (elemStart==-1 || elemEnd==-1) ? null : WpTextUtils.getFootNotesInRange(document2, elemStart, elemEnd - elemStart);

                int rowLength = rowElems==null?0:rowElems.length;

                // New notes are appended after any pending ones. The cursor moves only when the
                // queue was empty, since otherwise it already sits on the earlier pending notes.
                if (rowLength > 0) {
                    if(elements == null){
                        elements = rowElems;
                        pendingIndex = 0;
                        viewCursor.seekHeadOffset(rowElems[0].getStartOffset(document2));
                    }
                    else{
                        Paragraph[] result = new Paragraph[elements.length+rowLength];
                        System.arraycopy(elements, 0, result, 0, elements.length);
                        System.arraycopy(rowElems, 0, result, elements.length, rowLength);
                        elements = result;
                    }
                }

                nextRowView = row.getNextView();
            }

        }

        return sumWidth;
    }

    /**
     * Lays out the body of the page into section views. With several columns, it saves the cursor
     * and layout fields before the first column so that the columns can be laid out again with a
     * new width. When a new section starts on the page, the finished one is sized and the next is
     * laid out in the width left beside it.
     */
    private void layoutRow(PageView page, int flags) {
        alignSectionView((ParagraphView) page, (short) 0); // choice: the same page setup call as its twins layoutParagraphLines and layoutColumn
        // Obtain the first section view of the page or create a new one.
        SectionView firstSection = (SectionView) page.getChildView();
        if (firstSection == null) {
            firstSection = (SectionView) NodeFactory.createView(currentElement, (short) 6, null);
            firstSection.setParent(page);
            page.setChildView(firstSection);
        } else {
            firstSection.setElement(currentElement);
        }
        float startX = page.leftMargin;
        float startY = page.topMargin;
        // With width 600 and margins of 72 on each side, contentWidth is 456.
        float contentWidth = paraAttrs.paperWidth - page.leftMargin - page.rightMargin;
        float bodyHeight = paraAttrs.paperHeight - page.topMargin - page.bottomMargin;
        Paragraph prevParagraph = currentElement;
        float remainingWidth = contentWidth;
        long savedBodyOffset = 0L;
        LayoutView savedBodyPending = null;
        LayoutView savedTailPending = null;
        Paragraph[] savedElements = null;
        LayoutView savedHeadPending = null;
        boolean relayout = true;
        float topSpace = 0.0F;
        float bottomSpace = 0.0F;
        int totalRetries = 0;
        boolean newSection = true;
        int sectionBreaks = 0;
        boolean retrying = false;
        int savedBodyIndex = 0;
        int savedTailIndex = 0;
        int savedColumnCount = 0;
        boolean savedContinued = false;
        int savedPendingIndex = 0;
        int savedHeadIndex = 0;
        boolean savedKeepTogether = false;
        while (relayout) {
            // After a section break, topSpace and bottomSpace come from the new paragraph's style
            // and keep those values; only the first section on the page uses the page margins.
            if (sectionBreaks == 0) {
                topSpace = page.topMargin;
                bottomSpace = page.bottomMargin;
            }
            SectionView section;
            if (paraAttrs.columnCount > 1) {
                // Bit 16 of flags is set on the first pass and cleared on every retry.
                flags = BitUtil.setBit(flags, 16, !retrying);
                short lineMode = (short) paraAttrs.direction; // the section direction (-8): for flow 2 a non-zero one gives page direction 2, columns downwards (hasContentInRange, balanceColumnHeight); textDirection is the text flow, only 2 here
                // Remember the cursor state so that the columns can be laid out again.
                if (!retrying) {
                    savedBodyOffset = viewCursor.getBodyOffset();
                    savedBodyIndex = viewCursor.getBodyIndex();
                    savedBodyPending = viewCursor.getBodyPending();
                    // Tail cursor state exists only with endNoteView; the restore below is guarded
                    // by the same test.
                    if (endNoteView != null) {
                        savedTailIndex = viewCursor.getTailIndex();
                        savedTailPending = viewCursor.getTailPending();
                    } else {
                        savedTailPending = null;
                        savedTailIndex = 0;
                    }
                    savedColumnCount = columnCount;
                    savedContinued = continuedToNextPage;
                    savedPendingIndex = pendingIndex;
                    savedElements = elements;
                    savedHeadPending = viewCursor.getHeadPending();
                    savedHeadIndex = viewCursor.getHeadIndex();
                    savedKeepTogether = keepTogether;
                }
                // With lineMode 1, columns follow each other along y from topSpace, each next one
                // gapSize + columnWidth further on. With topSpace 72, column widths of 200 and a
                // gap of 20, the second column starts at y 292.
                if (lineMode == 1) {
                    int alignType;
                    if (paraAttrs.columnSeparator) { // choice: the line between columns picks the column align type, as in the same passage at lines 4298 and 4446 (first commit: lineBetween)
                        alignType = 0;
                    } else {
                        alignType = -1;
                    }
                    section = firstSection;
                    float gapBefore = topSpace;
                    float colY = gapBefore;
                    int col = 0;
                    while (true) {
                        // Breaking out of stop lands on the two lines after this block, which
                        // clear relayout. It is taken when canBreakBetween refuses a break between
                        // the first and the current section, so no retry happens.
                        stop: {
                            if (col < paraAttrs.columnCount) {
                                float columnWidth = paraAttrs.columnWidths[col];
                                int nextCol = col + 1;
                                boolean lastCol = nextCol == paraAttrs.columnCount;
                                float gapSize;
                                // Only the last column ends on bottomSpace. Between columns, the
                                // gap from columnGaps is split: half after this column and half
                                // before the next.
                                if (lastCol) {
                                    gapSize = bottomSpace;
                                } else {
                                    gapSize = paraAttrs.columnSpacings[col];
                                }
                                float clipWidth;
                                float gapAfter;
                                int useAlign;
                                boolean useGap;
                                if (lastCol) {
                                    useGap = newSection || retrying;
                                    // The last column is clipped to remainingWidth, the width left
                                    // beside sections laid out earlier on this page; other columns
                                    // use contentWidth.
                                    clipWidth = remainingWidth;
                                    gapAfter = gapSize;
                                    useAlign = alignType;
                                } else {
                                    gapAfter = gapSize / 2.0F;
                                    // The first column always uses alignment -1; later ones use
                                    // alignType, which is 0 only with evenSpacing.
                                    useAlign = col == 0 ? -1 : alignType;
                                    useGap = newSection || retrying;
                                    clipWidth = contentWidth;
                                }
                                layoutFlow(startX, colY, clipWidth, columnWidth, section, gapBefore, gapAfter, (byte) useAlign, useGap, flags);
                                DirectionUtil.applyAt(section, paraAttrs.flowDirection);
                                // Any entry in rightFloats ends layout of this page at once; the
                                // cursor is not rolled back and no sections are deleted.
                                if (rightFloats.size() > 0) {
                                    return;
                                }
                                if (!finished) {
                                    // The same paragraph continues and content remains, so layout
                                    // goes on in the next column. A new section is made only when
                                    // the current one has content; an empty one is reused.
                                    if (prevParagraph == currentElement && !viewCursor.isAllDone() && !lastCol) {
                                        gapBefore = gapSize / 2.0F;
                                        if (section.hasContent()) {
                                            section = obtainView(page, section, currentElement);
                                            newSection = false;
                                        }
                                        colY += gapSize + columnWidth;
                                        col = nextCol;
                                        continue;
                                    }
                                    // The test reads as (totalRetries == 1 && lastCol) || (first
                                    // pass && a new paragraph starts && content remains &&
                                    // shouldBreakBefore). With the increment below, this allows at
                                    // most two re-layouts. The first pass can trigger one through
                                    // the second clause, and the second pass one more at its last
                                    // column. A third pass has retrying set and totalRetries at 2,
                                    // so neither clause holds.
                                    if (totalRetries == 1 && lastCol || !retrying && currentElement != prevParagraph && !viewCursor.isAllDone()
                                            && isPageBreakAllowed(paraAttrs, currentElement, firstSection, section, page)) {
                                        float newWidth;
                                        // The first retry takes its width from layoutNoteColumns
                                        // and needs canBreakBetween; the second uses
                                        // measureColumns.
                                        if (++totalRetries == 1) {
                                            if (!canBreakBetween(firstSection, section)) {
                                                break stop;
                                            }
                                            newWidth = balanceColumnHeight(page, firstSection, section, col, true, contentWidth, paraAttrs.columnWidths, paraAttrs.columnSpacings);
                                        } else {
                                            newWidth = findBreakLocation(firstSection, section, true, contentWidth, paraAttrs.columnWidths);
                                        }
                                        // Widths are compared after truncation to int, so a change
                                        // below one unit does not cause another pass. For example,
                                        // 455.6 against 455.2 both give 455, and the layout is
                                        // kept.
                                        if ((int) newWidth != (int) contentWidth) {
                                            // Roll back to the saved state and lay the columns out again.
                                            currentElement = prevParagraph;
                                            // Floats recorded between the later of savedBodyOffset
                                            // and lastOffset and the current body offset belong to
                                            // content that is laid out again, so they are removed
                                            // first.
                                            if (leftFloats.size() > 0) {
                                                FloatLayout.removeInOffsetRange(document2, Math.max(savedBodyOffset, lastOffset), viewCursor.getBodyOffset(), leftFloats);
                                            }
                                            // Only the index and pending view of the body are
                                            // restored; savedBodyOffset serves as the lower bound
                                            // of the float removal above.
                                            viewCursor.setBodyIndex(savedBodyIndex);
                                            viewCursor.setBodyPending(savedBodyPending);
                                            if (endNoteView != null) {
                                                viewCursor.setTailIndex(savedTailIndex);
                                                viewCursor.setTailPending(savedTailPending);
                                            }
                                            columnCount = savedColumnCount;
                                            continuedToNextPage = savedContinued;
                                            elements = savedElements;
                                            pendingIndex = savedPendingIndex;
                                            keepTogether = savedKeepTogether;
                                            viewCursor.setHeadIndex(savedHeadIndex);
                                            viewCursor.setHeadPending(savedHeadPending);
                                            relayout = true;
                                            retrying = true;
                                            // newSection is set again only while no section break
                                            // has occurred on this page, so a retry of a later
                                            // section does not mark it new.
                                            if (sectionBreaks == 0) {
                                                newSection = true;
                                            }
                                            contentWidth = newWidth;
                                            section = firstSection;
                                        } else {
                                            relayout = false;
                                        }
                                        // This unlabeled break leaves the while (true) and skips
                                        // the relayout = false below, so the value set just above
                                        // decides whether the outer loop runs again.
                                        break;
                                    }
                                }
                            }
                        }
                        // Reached when every column is used, layout is finished, or no break or
                        // retry applies; no further pass follows.
                        relayout = false;
                        break;
                    }
                } else {
                    int alignType;
                    if (paraAttrs.columnSeparator) { // choice: the line between columns picks the column align type, as in the same passage at lines 4298 and 4446 (first commit: lineBetween)
                        alignType = 2;
                    } else {
                        alignType = -1;
                    }
                    // In this line mode, columns run from the bottom up: each column ends at
                    // colEnd, and the next ends gapSize below its start. With height 792,
                    // bottomSpace 72, widths of 200 and a gap of 20, the first column starts at
                    // 520 and the second at 300.
                    float colEnd = paraAttrs.paperHeight - bottomSpace;
                    float gapAfter = page.bottomMargin;
                    section = firstSection;
                    int col = 0;
                    while (true) {
                        stop: {
                            if (col < paraAttrs.columnCount) {
                                float columnWidth = paraAttrs.columnWidths[col];
                                float colY = colEnd - columnWidth;
                                int nextCol = col + 1;
                                boolean lastCol = nextCol == paraAttrs.columnCount;
                                float gapSize;
                                if (lastCol) {
                                    gapSize = topSpace;
                                } else {
                                    gapSize = paraAttrs.columnSpacings[col];
                                }
                                float clipWidth;
                                float gapBefore;
                                int useAlign;
                                boolean useGap;
                                if (lastCol) {
                                    useGap = newSection || retrying;
                                    clipWidth = remainingWidth;
                                    gapBefore = gapSize;
                                    useAlign = alignType;
                                } else {
                                    gapBefore = gapSize / 2.0F;
                                    useAlign = col == 0 ? -1 : alignType;
                                    useGap = newSection || retrying;
                                    clipWidth = contentWidth;
                                }
                                layoutFlow(startX, colY, clipWidth, columnWidth, section, gapBefore, gapAfter, (byte) useAlign, useGap, flags);
                                DirectionUtil.applyAt(section, paraAttrs.flowDirection);
                                if (rightFloats.size() > 0) {
                                    return;
                                }
                                if (!finished) {
                                    if (prevParagraph == currentElement && !viewCursor.isAllDone() && !lastCol) {
                                        colEnd = colY - gapSize;
                                        gapAfter = gapSize / 2.0F;
                                        if (section.hasContent()) {
                                            section = obtainView(page, section, currentElement);
                                            newSection = false;
                                        }
                                        col = nextCol;
                                        continue;
                                    }
                                    if (totalRetries == 1 && lastCol || !retrying && currentElement != prevParagraph && !viewCursor.isAllDone()
                                            && isPageBreakAllowed(paraAttrs, currentElement, firstSection, section, page)) {
                                        float newWidth;
                                        if (++totalRetries == 1) {
                                            if (!canBreakBetween(firstSection, section)) {
                                                break stop;
                                            }
                                            newWidth = balanceColumnHeight(page, firstSection, section, col, true, contentWidth, paraAttrs.columnWidths, paraAttrs.columnSpacings);
                                        } else {
                                            newWidth = findBreakLocation(firstSection, section, true, contentWidth, paraAttrs.columnWidths);
                                        }
                                        if ((int) newWidth != (int) contentWidth) {
                                            // Roll back to the saved state and lay the columns out again.
                                            currentElement = prevParagraph;
                                            if (leftFloats.size() > 0) {
                                                FloatLayout.removeInOffsetRange(document2, Math.max(savedBodyOffset, lastOffset), viewCursor.getBodyOffset(), leftFloats);
                                            }
                                            viewCursor.setBodyIndex(savedBodyIndex);
                                            viewCursor.setBodyPending(savedBodyPending);
                                            if (endNoteView != null) {
                                                viewCursor.setTailIndex(savedTailIndex);
                                                viewCursor.setTailPending(savedTailPending);
                                            }
                                            columnCount = savedColumnCount;
                                            continuedToNextPage = savedContinued;
                                            elements = savedElements;
                                            pendingIndex = savedPendingIndex;
                                            keepTogether = savedKeepTogether;
                                            viewCursor.setHeadIndex(savedHeadIndex);
                                            viewCursor.setHeadPending(savedHeadPending);
                                            contentWidth = newWidth;
                                            retrying = true;
                                            if (sectionBreaks == 0) {
                                                newSection = true;
                                            }
                                            relayout = true;
                                            section = firstSection;
                                        } else {
                                            relayout = false;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        relayout = false;
                        break;
                    }
                }
            } else {
                // With a single column, the whole body goes into firstSection. Setting
                // firstSection to null lets the section-break code below take this section's own
                // span as its width.
                layoutFlow(startX, topSpace, contentWidth, bodyHeight, firstSection, topSpace, bottomSpace, (byte) -1, newSection, flags);
                DirectionUtil.applyAt(firstSection, paraAttrs.flowDirection);
                section = firstSection;
                firstSection = null;
                relayout = false;
                newSection = false;
            }
            if (!relayout) {
                // A new section starts on this page: size the finished one and continue beside it.
                if (currentElement != prevParagraph && !finished && elements == null && !continuedToNextPage && !viewCursor.isAllDone()
                        && sectionStart <= viewCursor.getBodyOffset() && isPageBreakAllowed(paraAttrs, currentElement, firstSection, section, page)) { // choice: piece 14 lists currentElement, endLimit, sectionStart; its endLimit is the sectionStart slot, as the twins in layoutColumn and layoutParagraphLines read
                    sectionBreaks++;
                    float sectionWidth = section.getTotalSpan();
                    // A section with no span that is its own first section is removed, and the
                    // page ends here.
                    if (sectionWidth <= 0.0F && (firstSection == null || firstSection == section)) {
                        page.deleteChild(section, true);
                        return;
                    }
                    LayoutView lastChild = section.getLastChild();
                    // A trailing paragraph of nonzero type, other than the first child, is left
                    // out of the width unless it spans all of it. A section 300 wide ending in one
                    // 40 wide gets 260.
                    if (lastChild != null && ((ParaView) lastChild).getParaType() != 0 && lastChild != section.getChildView()) {
                        float layoutSpan = lastChild.getLayoutSpan((byte) 0);
                        if (layoutSpan != sectionWidth) {
                            sectionWidth -= layoutSpan;
                        }
                    }
                    if (firstSection == null) {
                        firstSection = section;
                    } else {
                        // With several columns, the width is measured over the whole chain from
                        // firstSection to section.
                        sectionWidth = measureSpan(firstSection, section);
                    }
                    section.setSize(sectionWidth, section.getHeight());
                    DirectionUtil.applyAt(section, paraAttrs.flowDirection);
                    // Every section of the chain up to and including section gets the same width;
                    // the loop also stops at the end of the chain.
                    for (; firstSection != null; firstSection = (SectionView) firstSection.getNextView()) {
                        firstSection.setWidth(sectionWidth);
                        DirectionUtil.applyAt(firstSection, paraAttrs.flowDirection);
                        if (firstSection == section) {
                            break;
                        }
                    }
                    // The next section is placed beside this one. With startX 72, remainingWidth
                    // 456 and sectionWidth 200, it starts at 272 with 256 left.
                    startX += sectionWidth;
                    remainingWidth -= sectionWidth;
                    // With no width left, the views after this section are removed and the page
                    // ends.
                    if (remainingWidth <= 0.0F) {
                        page.deleteChild(section.getNextView(), true);
                        return;
                    }
                    prevParagraph = currentElement;
                    // paraAttrs is reloaded from the new paragraph and sets the spacing of the
                    // next section. Extra space goes to the top for side 2 and to the bottom for
                    // side 3, chosen by the parity of the page's start index.
                    fillPageStyle(prevParagraph, page, 0L, paraAttrs);
                    DirectionUtil.applyPageAttributes(page, paraAttrs, attrSet);
                    topSpace = paraAttrs.aboveMargin;
                    bottomSpace = paraAttrs.belowMargin;
                    if (paraAttrs.bindingLine != 0.0F) {
                        boolean evenPage = page.getStartIndex() % 2 == 0;
                        int side = DirectionUtil.gutterSide(paraAttrs, evenPage);
                        if (side == 2) {
                            topSpace += paraAttrs.bindingLine;
                        } else if (side == 3) {
                            bottomSpace += paraAttrs.bindingLine;
                        }
                    }
                    float extraWidth = ViewUtil.wordWidth(document2, attrSet, paraAttrs.paperWidth, paraAttrs.leftMargin, paraAttrs.rightMargin, (STWord) page.getContainer()); // choice: the wordWidth margins as in the twin calls (leftMargin, rightMargin)
                    paraAttrs.paperWidth += extraWidth;
                    bodyHeight = paraAttrs.paperHeight - topSpace - bottomSpace;
                    firstSection = obtainView(page, section, currentElement);
                    contentWidth = remainingWidth;
                    relayout = true;
                    // Retry counters start again for the new section. sectionBreaks stays above
                    // zero, so the margins are not reset at the top of the loop.
                    totalRetries = 0;
                    retrying = false;
                    continue;
                }
                // Views left after the last used section are removed; an empty last section is
                // removed itself.
                if (!section.hasContent()) {
                    page.deleteChild(section, true);
                } else {
                    page.deleteChild(section.getNextView(), true);
                }
            }
            // After a retry, section was reset to firstSection, so the next pass starts again from
            // the first section.
            firstSection = section;
        }
    }

    /**
     * Lays out the paragraphs of the given element in a frame of the page; the fragments
     * are placed from right to left.
     */
    private void layoutColumn(PageView page, int flags, Paragraph element, float top, float bottom) {
        // Every exit from this method makes the reverse call,
        // attrSet.layoutState.clearAreaRange(fieldModel).
        fieldModel.copyFrom(attrSet.textModel); // choice: the save and restore of the context's TextModel, as the same opening of layoutTextFrame (line 4691) and layoutLine (line 9524)
        fillSectionStyle(paraAttrs, 1152921504606846976L, page, page.getElement());
        ParagraphView frame = (ParagraphView) borderD.getChildByElement(element, document2);
        boolean rebuild;
        if (frame != null) {
            // The frame is aligned to the right inset. With width 600, rightInset 72 and a frame
            // 100 wide, x is 428.
            float x = paraAttrs.paperWidth - paraAttrs.rightMargin - frame.getWidth(); // choice: the page insets here are the written page margins (paperWidth - margins, as FrameLayoutEngine)
            CompositeView oldParent = (CompositeView) frame.getParent();
            if (oldParent != null && oldParent.getFrame() == frame && !containsView((LayoutView) page, (LayoutView) oldParent)) {
                // Reuse needs the same status code, no relayout of the element, a parent other
                // than page, and unchanged x, y and height.
                if (((BlockView) frame).status == paraAttrs.textDirection && !ViewUtil.containsPageNumField(document2, element) && (LayoutView) oldParent != page // choice: the frame stamp is the section text flow (-362), as the twin reuse passage (first-commit BasePageLayouter.17:61); type-8 views are BlockViews (the twin passages at 4701/7021 cast NodeFactory.createView(e, 8) so), which hold status and hidden
                        && x == frame.getX() && top == frame.getY() && paraAttrs.paperHeight - top - bottom == frame.getHeight()) {
                    // In compact mode, the frame is added but the column is still laid out, with
                    // rebuild false.
                    if (!compactMode) {
                        // The frame is unchanged: attach it and keep its layout.
                        page.attachSection(true, borderD, document2);
                        page.addChild(frame);
                        attrSet.textModel.copyFrom(fieldModel); // choice: the save and restore of the context's TextModel, as the same opening of layoutTextFrame (line 4691) and layoutLine (line 9524)
                        return;
                    }
                    page.addChild(frame);
                    rebuild = false;
                } else {
                    // A frame that belongs to another parent is hidden there and rebuilt.
                    if ((LayoutView) oldParent != page) {
                        ((BlockView) frame).hidden = true;
                    }
                    rebuild = true;
                }
            } else {
                page.addChild(frame);
                frame.setParent(page);
                ((BlockView) frame).hidden = false;
                ((BlockView) frame).status = paraAttrs.textDirection;
                rebuild = true;
            }
        } else {
            frame = (ParagraphView) NodeFactory.createView(element, (short) 8, null);
            page.addChild(frame);
            frame.setParent(page);
            // Registering the frame in borderD lets the next call find it through
            // getChildByElement.
            borderD.addChildElement(element, frame, document2);
            ((BlockView) frame).status = paraAttrs.textDirection;
            rebuild = true;
        }
        // Fragments are laid out until half the width between the insets is used: (600 - 72 - 72)
        // / 2 gives 228.
        float remaining = (paraAttrs.paperWidth - paraAttrs.rightMargin - paraAttrs.leftMargin) / 2.0F;
        float colHeight = paraAttrs.paperHeight - top - bottom;
        ParagraphView column = page.getFrame();
        // The page's column view is reused when it already belongs to page, or in compact mode
        // when no rebuild is needed.
        if (column != null && (compactMode && !rebuild || column.getParent() == page)) {
            column.clearFlags();
            Paragraph oldElement = column.getElement();
            // When the column moves to another element, the old note element's entry in borderD is
            // dropped if it points at this column, so lookups for that element no longer return
            // it.
            if (oldElement != null && oldElement != element && WpTextUtils.isNoteElement(document2, oldElement)
                    && borderD.getChildByElement(oldElement, document2) == column) {
                borderD.removeChildElement(oldElement, document2);
            }
            column.setElement(element);
            if (column.getParent() == null) {
                column.setParent(page);
            }
        } else {
            column = (ParagraphView) NodeFactory.createView(element, (short) 8, null);
            page.addChild(column);
            column.setParent(page);
        }
        LayoutView nextFragment = column.getChildView();
        long startOffset = element.getStartOffset(document2);
        long endOffset = element.getEndOffset(document2);
        column.setDirection((short) 1);
        // Bit 4 marks the first fragment. It is cleared after the first fragment that is not
        // single-line has been laid out.
        int layoutFlags = BitUtil.setBit(0, 4, true);
        if (compactMode) {
            layoutFlags = BitUtil.setBit(layoutFlags, 19, true);
        }
        if (keepTogether2) {
            layoutFlags = BitUtil.setBit(layoutFlags, 25, true);
        }
        long elemEnd = element.getEndOffset(document2);
        // A hidden range is carried over only while inRange is set; otherwise its start is reset.
        if (!layoutState.inHiddenRun) {
            layoutState.hiddenStart = -1L;
        }
        LayoutView fragment = null;
        ManagedBorderBox prevBorder = null;
        float xOffset = 0.0F;
        float usedWidth = 0.0F;
        boolean first = true;
        while (remaining > 0.0F && startOffset < endOffset) {
            Paragraph current = document2.getParagraph0(startOffset);
            // Hidden paragraphs are skipped; their range is recorded in the layout state.
            while (current != null && ViewUtil.isHiddenRange(document2, document, attrSet, paraAttrs, current)) {
                layoutState.inHiddenRun = true;
                if (layoutState.hiddenStart == -1L) {
                    layoutState.hiddenStart = current.getStartOffset(document2);
                }
                layoutState.hiddenEnd = current.getEndOffset(document2);
                startOffset = current.getEndOffset(document2);
                if (startOffset < endOffset) {
                    current = document2.getParagraph0(startOffset);
                    continue;
                }
                layoutState.inHiddenRun = false;
                layoutState.hiddenStart = -1L;
                layoutState.hiddenEnd = -1L;
                current = null;
                break;
            }
            if (current == null) {
                break;
            }
            LayoutView prevFragment = fragment;
            fragment = getOrCreateFragment(document2, column, fragment, nextFragment, startOffset, current);
            fragment.setHidden(false);
            fillParaStyle((TextRangeElement) current, layoutState);
            // A single-line fragment is laid out with unlimited width and does not use up
            // remaining or usedWidth.
            if (layoutState.unbounded) { // choice: the paragraph laid out with no limit (Float.MAX_VALUE), as in the same passage at lines 4826, 7127 and 9022
                DirectionUtil.layoutParagraph(document2, attrSet, paraAttrs, layoutState, (ParaView) fragment, leftFloats, rightFloats,
                        xOffset, 0.0F, Float.MAX_VALUE, colHeight, elemEnd, true, layoutFlags);
            } else {
                ParaView para = (ParaView) fragment;
                ManagedBorderBox border = DirectionUtil.getCellBorder(prevFragment, para, paraAttrs, layoutState, (short) 1);
                float restoredThickness;
                boolean collapsed;
                // The previous border's thickness and top extent are given back. With 1.5 and 0.5,
                // the fragment starts 2 units earlier and 2 more units remain. When the new
                // border's fixedSide is 3, its rightPadding is spent instead and later becomes the
                // previous border's thickness.
                if (prevBorder != null && border != null && prevBorder.flagThree) {
                    // Adjacent borders overlap: take back the space of the previous one.
                    float overlap = prevBorder.thickness + prevBorder.getTopExtent();
                    xOffset -= overlap;
                    remaining += overlap;
                    usedWidth -= overlap;
                    if (border.fixedSide == 3) {
                        xOffset += border.rightPadding;
                        remaining -= border.rightPadding;
                        usedWidth += border.rightPadding;
                        restoredThickness = border.rightPadding;
                    } else {
                        restoredThickness = 0.0F;
                    }
                    collapsed = true;
                } else {
                    restoredThickness = 0.0F;
                    collapsed = false;
                }
                LayoutView overflow = DirectionUtil.layoutParagraph(document2, attrSet, paraAttrs, layoutState, para, leftFloats, rightFloats,
                        xOffset, 0.0F, remaining, colHeight, elemEnd, true, layoutFlags);
                float layoutSpan = fragment.getLayoutSpan((byte) 0);
                usedWidth += layoutSpan;
                remaining -= layoutSpan;
                // If another view overflows, this fragment stays and layout stops. If the fragment
                // itself comes back, its span is taken out of usedWidth and it becomes the first
                // view to delete.
                if (overflow != null) {
                    if (overflow != fragment) {
                        nextFragment = fragment.getNextView();
                        if (collapsed) {
                            prevBorder.setTopCollapsed(true);
                            prevBorder.thickness = restoredThickness;
                        }
                        break;
                    }
                    usedWidth -= layoutSpan;
                    nextFragment = fragment;
                    break;
                }
                if (collapsed) {
                    prevBorder.setTopCollapsed(true);
                    prevBorder.thickness = restoredThickness;
                }
                if (first) {
                    layoutFlags = BitUtil.setBit(layoutFlags, 4, false);
                    prevBorder = border;
                    first = false;
                } else {
                    prevBorder = border;
                }
            }
            startOffset = fragment.getEndOffset(document2);
            nextFragment = fragment.getNextView();
        }
        // Fragments from nextFragment on were not reused in this pass.
        if (nextFragment != null) {
            column.deleteChild(nextFragment, true);
        }
        LayoutView child = column.getChildView();
        float spanSum = 0.0F;
        // Children are placed from right to left. With usedWidth 300 and spans of 100 and 120, the
        // first starts at 200 and the second at 80, each shifted by its left inset and border.
        for (; child != null; child = child.getNextView()) {
            spanSum += child.getLayoutSpan((byte) 0);
            ManagedBorderBox childBorder = (ManagedBorderBox) child.getBorder();
            child.setX(usedWidth - spanSum + child.getLeftInset() + (childBorder != null ? childBorder.thickness + childBorder.getTopExtent() : 0.0F));
        }
        // The column ends at the right inset and is exactly as wide as the used fragments.
        column.setLocation(paraAttrs.paperWidth - paraAttrs.rightMargin - usedWidth, top);
        column.setSize(usedWidth, colHeight);
        column.setWrapped(!WpTextUtils.isHeaderAreaElement(document2, element));
        attrSet.textModel.copyFrom(fieldModel); // choice: the save and restore of the context's TextModel, as the same opening of layoutTextFrame (line 4691) and layoutLine (line 9524)
    }

    /**
     * Sums the spans laid out for those children of the given view that have content in their range.
     */
    private float sumChildSpans(SectionView secView, LayoutView section, float x, float y, boolean fitChildren, boolean followSpan, long _endOffset, boolean markHead) {
        LayoutView child = section.getChildView();
        float total = 0.0F;
        for (; child != null; child = child.getNextView()) {
            // Children with no content in their own range add nothing; each is laid out from its
            // own start offset.
            if (hasContentInRange(child, child.getStartOffset(document2), child.getEndOffset(document2))) {
                total += layoutViews(secView, child, x, y, fitChildren, followSpan, child.getStartOffset(document2), markHead);
            }
        }
        return total;
    }

	protected long startLimit;

	protected ParagraphAttributes auxParaAttrs;

	protected long layoutPosition;

	protected FragmentSource firstViewCache;

	protected FragmentSource secondViewCache;

	// cells still to be laid out after an overflow, and the index to resume from (kept in elements and pendingIndex)
	protected Paragraph[] preProviders;

	protected int preFragmentIndex;

	private void layoutFloatingParagraph(PageView pageView, int offset,
			Paragraph para, float pageSavingTop, float pageSavingBottom)
	{
		// The attribute container is saved here and must be copied back before every return; both
		// exits restore it from fieldModel.
		fieldModel.copyFrom(attrSet.textModel); // choice: the context's attribute container/model state read as its TextModel textModel (the filter fillParaAttrForView takes)
		fillSectionStyle(paraAttrs, 1152921504606846976L, pageView, pageView
				.getElement());
		BlockView blockView = (BlockView) borderD.getViewForElement(para, document2);
		boolean overlap = true;
		if (blockView != null) {
			LayoutView parent = (LayoutView) blockView.getParent();
			if (parent != null && parent instanceof PageView && ((PageView) parent).getBlockView() == blockView // choice: the block's page, as pageView.setBlockView below makes it; getBlockView is PageView's
					&& !containsView((LayoutView) pageView, (LayoutView) parent)) {
				// The cached block view is reused as is only if it sits on another page and its
				// status, left margin, top and height all still match, and the paragraph holds no
				// page number field.
				if (blockView.status == paraAttrs.textDirection // choice: the block stamp is the section text flow (-362), as the twin reuse passage (first-commit BasePageLayouter.17:61, whose paraAttrs.align that piece compares with the flow values 0/4 and 1/3/5)
						&& !ViewUtil.containsPageNumField(document2, para)
						&& parent != pageView
						&& paraAttrs.leftMargin == blockView.getX()
						&& pageSavingTop == blockView.getY()
						&& paraAttrs.paperHeight - pageSavingTop - pageSavingBottom == blockView.getHeight()) {
					overlap = false;

					// Without compactMode, this page drops its own views and adopts the cached
					// block unchanged, skipping layout.
					if (!compactMode) {
						pageView.releaseViews(true, borderD, document);
						pageView.setBlockView(blockView);
						attrSet.textModel.copyFrom(fieldModel);
						return;
					}

					pageView.setBlockView(blockView);
				} else {
					// The cached view stays with its other page but is hidden there, since it no
					// longer matches.
					if (parent != pageView) {
						blockView.hidden = true;
					}
				}
			} else {
				// The cached view has no parent, is not its parent's block view, or is nested
				// under this page, so it is moved here.
				pageView.setBlockView(blockView);
				blockView.setParent(pageView);
				blockView.hidden = false;
				blockView.status = paraAttrs.textDirection;
			}
		} else {
			blockView = (BlockView) NodeFactory.createView(para, (short) 8, null);
			pageView.setBlockView(blockView);
			blockView.setParent(pageView);
			borderD.putView(para, blockView, document2);
			blockView.status = paraAttrs.textDirection;
		}
		// The horizontal budget is half the printable width. For example, width 600 with margins
		// 50 and 50 gives 250.
		float layoutSpan = (paraAttrs.paperWidth - paraAttrs.leftMargin - paraAttrs.rightMargin)
				/ 2f;
		// The height is the page minus the saved top and bottom. For example, 800 - 40 - 60 gives
		// 700.
		float leftSpan = paraAttrs.paperHeight - pageSavingTop - pageSavingBottom;

		BlockView preViewBlock = pageView.getBlockView();
		if (preViewBlock != null
				&& (compactMode && !overlap || preViewBlock.getParent() == pageView)) {
			preViewBlock.clearFlags();
			Paragraph preParagraph = preViewBlock.getElement();
			if (preParagraph != null && preParagraph != para
					&& WpTextUtils.isNoteElement(document2, preParagraph)) {
				// The previous paragraph is unmapped only while the map still points at this view,
				// so a mapping owned by another view is kept.
				if (borderD.getViewForElement(preParagraph, document2) == preViewBlock) {
					borderD.removeElement(preParagraph, document2);
				}
			}
			preViewBlock.setElement(para);
			if (preViewBlock.getParent() == null) {
				preViewBlock.setParent(pageView);
			}
		} else {
			preViewBlock = (BlockView) NodeFactory.createView(para, (short) 8, null);
			pageView.setBlockView(preViewBlock);
			preViewBlock.setParent(pageView);
		}

		preViewBlock.setLocation(paraAttrs.leftMargin, pageSavingTop);

		LayoutView childView = preViewBlock.getChildView();
		long paraOffset = para.getStartOffset(document2);
		long paraEnd = para.getEndOffset(document2);
		preViewBlock.setDirection((short) 0);
		// Bit 4 is set only until the first fragment fits. Bits 19 and 25 carry compactMode and
		// keepTogether2 into layout.
		int bits = BitUtil.setBit(0, 4, true);
		if (compactMode) {
			bits = BitUtil.setBit(bits, 19, true);
		}
		if (keepTogether2) {
			bits = BitUtil.setBit(bits, 25, true);
		}
		long paraLimit = para.getEndOffset(document2);
		// The hidden start is kept only when a hidden run carries over from earlier layout.
		if (!layoutState.inHiddenRun) {
			layoutState.hiddenStart = -1L;
		}
		LayoutView appendFirst = null;
		ManagedBorderBox lastBorder = null;
		float width = 0, nodeSpan = 0;
		boolean requestFF = true;
		while (true) {
			if (layoutSpan > 0 && paraOffset < paraEnd) {
				Paragraph tp = document2.getParagraph0(paraOffset);
				// skip hidden paragraphs, remembering the hidden run
				while (tp != null
						&& ViewUtil.isHiddenRange(document2, document, attrSet, paraAttrs, tp)) {
					layoutState.inHiddenRun = true;
					if (layoutState.hiddenStart == -1L) {
						layoutState.hiddenStart = tp.getStartOffset(document2);
					}
					layoutState.hiddenEnd = tp.getEndOffset(document2);
					paraOffset = tp.getEndOffset(document2);
					if (paraOffset < paraEnd) {
						tp = document2.getParagraph0(paraOffset);
						continue;
					}
					// The hidden run reached the paragraph end, so the run state is cleared and
					// nothing is laid out.
					layoutState.inHiddenRun = false;
					layoutState.hiddenStart = -1L;
					layoutState.hiddenEnd = -1L;
					tp = null;
					break;
				}

				if (tp != null) {
					LayoutView preFragment = appendFirst;
					appendFirst = obtainParaView(document2, preViewBlock,
							preFragment, childView, paraOffset, tp);
					appendFirst.setHidden(false);
					fillParaStyle((TextRangeElement) tp, layoutState);
					// Full-width paragraphs get an unlimited span and add nothing to width or
					// nodeSpan.
					if (layoutState.unbounded) {
						DirectionUtil.layoutParagraph(document2, attrSet, paraAttrs,
								layoutState, (ParagraphView) appendFirst, leftFloats, rightFloats, width,
								0, Float.MAX_VALUE, leftSpan, paraLimit, true, bits);
						paraOffset = appendFirst.getEndOffset(document2);
						childView = appendFirst.getNextView();
						continue;
					}
					ManagedBorderBox preBorder = lastBorder;
					ParagraphView ic = (ParagraphView) appendFirst;
					lastBorder = DirectionUtil.getCellBorder(
							preFragment, ic,
							paraAttrs, layoutState, (short) 0);
					float w;
					boolean needCheck;
					// Joined borders: the previous border's gap and width are given back, and a
					// join type 2 border takes its vertical gap. The join is recorded on preBorder
					// only once layout did not reject this fragment.
					if (preBorder != null && lastBorder != null && preBorder.flagTwo) {
						float pw = preBorder.bottomPadding + preBorder.getBottomExtent();
						width -= pw;
						layoutSpan += pw;
						nodeSpan -= pw;

						if (lastBorder.fixedSide == 2) {
							width += lastBorder.topPadding;
							layoutSpan -= lastBorder.topPadding;
							nodeSpan += lastBorder.topPadding;
							w = lastBorder.topPadding;
						} else {
							w = 0;
						}

						needCheck = true;
					} else {
						w = 0;
						needCheck = false;
					}

					LayoutView overflow = DirectionUtil.layoutParagraph(document2, attrSet, paraAttrs,
							layoutState, ic, leftFloats, rightFloats, width,
							0, layoutSpan, leftSpan, paraLimit, true, bits);

					float fragmentSpan = appendFirst.getLayoutSpan((byte) 0);
					nodeSpan += fragmentSpan;
					width += fragmentSpan;
					layoutSpan -= fragmentSpan;

					if (overflow == null) {
						if (needCheck) {
							preBorder.setBottomCollapsed(true);
							preBorder.bottomPadding = w;
						}
						if (requestFF) {
							bits = BitUtil.setBit(bits, 4, false);
							requestFF = false;
						}
						paraOffset = appendFirst.getEndOffset(document2);
						childView = appendFirst.getNextView();
						continue;
					}
					// The fragment did not fit at all, so its span is taken back. The loop exits
					// with appendFirst still set, so this fragment and the views after it are
					// deleted below.
					if (overflow == appendFirst) {
						nodeSpan -= fragmentSpan;
						break;
					}
					childView = appendFirst.getNextView();
					if (needCheck) {
						preBorder.setBottomCollapsed(true);
						preBorder.bottomPadding = w;
					}
				}
			}
			// This is reached when the span is spent, the paragraph ended, or a fragment was
			// split. Views from childView on are then removed.
			appendFirst = childView;
			break;
		}
		// views left over past the laid out range are dropped
		if (appendFirst != null) {
			preViewBlock.deleteChild(appendFirst, true);
		}
		// The block is as wide as the fragments kept and as tall as the available page height.
		preViewBlock.setSize(nodeSpan, leftSpan);
		preViewBlock.setWrapped(!WPModelUtil.isNoWrap(document,
				para));
		attrSet.textModel.copyFrom(fieldModel);
	}

	/**
	 * The paragraph view for para at offset inside block, after previous. The view next, left at
	 * this place by an earlier layout, is reused when it shows para from offset; otherwise a new
	 * paragraph view is made and inserted after previous (at the head when previous is null).
	 */
	private LayoutView obtainParaView(Document2 doc, BlockView block, LayoutView previous, LayoutView next,
			long offset, Paragraph para) {
		// choice: reuse only a view of the same paragraph starting at the same offset
		if (next != null && next.getElement() == para && next.getStartOffset(doc) == offset) {
			return next;
		}
		LayoutView view = NodeFactory.createView(para, (short) 4, null);
		block.insertChild(previous, view);
		return view;
	}

	private float layoutChildSpan(SectionView fragment, LayoutView start,
			float layoutedSpan, float ih, boolean hasBorder,
			boolean needWholeRow, long overFlowPos, boolean resizeParent)
	{
		// Type 4 and 66 views are handed off before the resume state in elements is reset.
		if (start.getType() == 4) {
			return layoutRow(fragment, (ParaView) start,
					layoutedSpan, ih, hasBorder);
		}
		if (start.getType() == 66) {
			return layoutChildViews2(fragment, start, layoutedSpan, ih,
					hasBorder, needWholeRow, overFlowPos, resizeParent);
		}
		elements = null;
		pendingIndex = 0;

		// A bordered view loses twelveUnits of room, and the first-row room also loses the right
		// inset.
		float totalAllowed = layoutedSpan - (hasBorder ? ViewUtil.twelveUnits : 0.0F);
		float leftAllowed = totalAllowed - start.getRightInset();

		LayoutView firstRow = start.getChildView();

		if (firstRow == null)
			return 0f;

		float layoutSpan = firstRow.getLayoutSpan((byte) 0);
		int bits = BitUtil.setBit(0, 4, resizeParent);
		if (compactMode) {
			bits = BitUtil.setBit(bits, 19, true);
		}
		if (keepTogether2) {
			bits = BitUtil.setBit(bits, 25, true);
		}
		LayoutView lastRow = firstRow;
		// Except for type 3, rows are gathered up to overFlowPos and needWholeRow is turned off.
		// If overFlowPos lies past the last row, the result is 0.
		if (start.getType() != 3) {
			long rowEnd = firstRow.getEndOffset(document2);
			while (overFlowPos > rowEnd) {
				lastRow = lastRow.getNextView();

				if (lastRow == null)
					return 0;
				layoutSpan += lastRow.getLayoutSpan((byte) 0);
				rowEnd = lastRow.getEndOffset(document2);
			}
			needWholeRow = false;
		}
		// The next row is taken too, and also the one after it when that is the final row, so a
		// single row is never left trailing.
		if (needWholeRow && !resizeParent) {
			LayoutView nextRow = lastRow.getNextView();
			if (nextRow != null) {
				lastRow = nextRow;
				LayoutView tempView = lastRow.getNextView();

				if (tempView != null && tempView.getNextView() == null) {
					layoutSpan += lastRow.getLayoutSpan((byte) 0);
					lastRow = tempView;
				}
				layoutSpan += lastRow.getLayoutSpan((byte) 0);
			}
		}

		long rowEnd = lastRow.getEndOffset(document2);
		LayoutView preFragment = null;
		ManagedBorderBox lastBorder = null;
		long position = 0;
		float usedSpan = 0;
		float visibleWidth = 0;
		boolean overflowed = false;
		boolean allDone = false;
		rows:
		while (true) {
			usedSpan += layoutSpan;
			leftAllowed -= layoutSpan;

			Paragraph[] preProvider = WpTextUtils.getFootNotesInRange(document2, overFlowPos, rowEnd - overFlowPos);
			int fragLen = preProvider.length;
			int index = 0;
			boolean rowEmpty = false;
			while (index < fragLen) {
				long providerEndOffset = preProvider[index].getEndOffset(document2);
				// Footnotes ending before the current position were already laid out.
				if (position > providerEndOffset) {
					index++;
					continue;
				}
				LayoutView TBFirstFragment = NodeFactory.createView(preProvider[index], (short) 9, null);
				TBFirstFragment.setDirection((short) 1);
				fragment.appendHeaderView(TBFirstFragment);
				position = preProvider[index].getStartOffset(document2);
				viewCursor.seekHeadOffset(position);
				if (!layoutState.inHiddenRun) {
					layoutState.hiddenStart = -1L;
				}
				float precheckPW = 0;
				float checkPW = 0;
				ManagedBorderBox curBorder;
				LayoutView curPara;
				while (true) {
					if (position < providerEndOffset) {
						curPara = viewCursor.nextHead();
						Paragraph tp = curPara.getElement();
						// skip hidden paragraphs, remembering the hidden run
						while (ViewUtil.isHiddenRange(document2, document, attrSet, paraAttrs, tp)) {
							layoutState.inHiddenRun = true;
							if (layoutState.hiddenStart == -1L) {
								layoutState.hiddenStart = tp.getStartOffset(document2);
							}
							layoutState.hiddenEnd = tp.getEndOffset(document2);

							curPara.setHidden(true);

							curPara = viewCursor.nextHead();
							if (curPara == null) {
								layoutState.inHiddenRun = false;
								layoutState.hiddenStart = -1L;
								layoutState.hiddenEnd = -1L;
								break;
							}
							((ParagraphView) curPara).setOffset(0);
							if (providerEndOffset > curPara.getStartOffset(document2)) {
								tp = curPara.getElement();
								continue;
							}
							layoutState.inHiddenRun = false;
							layoutState.hiddenStart = -1L;
							layoutState.hiddenEnd = -1L;
							curPara = null;
							break;
						}

						if (curPara != null) {
							curPara.setHidden(false);
							TBFirstFragment.appendChild(curPara);
							document.fillParaAttrForView(attrSet.textModel, tp, layoutState);
							layoutState.unbounded = false;

							ParagraphView ic = (ParagraphView) curPara;
							curBorder = DirectionUtil.getCellBorder(
									preFragment, ic,
									paraAttrs, layoutState, (short) 1);
							boolean needCheck;
							float pw;
							if (lastBorder != null && curBorder != null && lastBorder.flagThree) {
								float gap = lastBorder.thickness + lastBorder.getTopExtent();
								precheckPW -= gap;
								leftAllowed += gap;
								checkPW -= gap;
								if (curBorder.fixedSide == 3) {
									precheckPW += curBorder.rightPadding;
									leftAllowed -= curBorder.rightPadding;
									checkPW += curBorder.rightPadding;
									pw = curBorder.rightPadding;
								} else {
									pw = 0;
								}
								needCheck = true;
							} else {
								pw = 0;
								needCheck = false;
							}

							LayoutView nodeSpan = DirectionUtil.layoutParagraphVertical(document2, attrSet,
									paraAttrs, layoutState, ic, leftFloats, rightFloats, precheckPW,
									0, leftAllowed, ih, providerEndOffset, true, bits);

							float paraSpan = curPara.getLayoutSpan((byte) 0);
							leftAllowed -= paraSpan;
							checkPW += paraSpan;
							precheckPW += paraSpan;
							// Layout stops on an empty paragraph, on exhausted room, or when
							// layout returns an overflow view.
							if (paraSpan <= 0 || leftAllowed < 0 || nodeSpan != null) {
								if (nodeSpan != null) {
									if (nodeSpan == curPara) {
										if (curPara.getPreView() != null) {
											curPara.getPreView().setNextView(null);
										}
										curPara.setPreView(null);
									} else if (needCheck) {
										lastBorder.setTopCollapsed(true);
										lastBorder.thickness = pw;
									}

									// The overflow fell on the cell's first paragraph, so the
									// whole cell fragment is unlinked. The row counts as empty
									// only for the first cell.
									if (nodeSpan == TBFirstFragment.getChildView()) {
										rowEmpty = index == 0;

										if (TBFirstFragment.getPreView() != null) {
											TBFirstFragment.getPreView().setNextView(null);
											TBFirstFragment.setPreView(null);
										}

										if (TBFirstFragment == fragment.getHeaderViews()) {
											fragment.setHeaderViews(null);
										}
									}

									// The overflow view goes back on the cursor so it is laid out
									// again later.
									viewCursor.setHeadPending(nodeSpan);
									overflowed = true;
								} else {
									// The whole layout is finished only when this paragraph ended
									// the last cell.
									if (curPara.getEndOffset(document2) >= providerEndOffset
											&& ++index >= fragLen) {
										allDone = true;
									}
									overflowed = true;
								}
							}
							if (needCheck) {
								lastBorder.setTopCollapsed(true);
								lastBorder.thickness = pw;
							}
							position = curPara.getEndOffset(document2);
							// The paragraph ran past its element end, so the next view resumes
							// from this offset with hidden status 3.
							if (position > curPara.getElemEnd(document2)) {
								viewCursor.hideHeadBefore(position);
								LayoutView q = viewCursor.peekHead();
								if (q != null) {
									ParaView ahq = (ParaView) q; // choice: the next footnote view is a ParaView, as in the same passage at lines 746, 1246 and 1600
									ahq.setFragOffset(position, document2); // choice: this part's document was the Document model (first commit part 15), the merged file's document2
									ahq.setHiddenParaStatus(3);
								}
							} else if (nodeSpan == null) {
								LayoutView q = viewCursor.peekHead();
								if (q != null) {
									((ParagraphView) q).setOffset(0);
								}
							}
							if (overflowed) {
								break;
							}
							if (resizeParent) {
								bits = BitUtil.setBit(bits, 4, false);
								resizeParent = false;
							}
							lastBorder = curBorder;
							preFragment = curPara;
							continue;
						}
					}
					curBorder = lastBorder;
					curPara = preFragment;
					break;
				}

				// Children are placed right to left. For spans 30 then 20 with checkPW 50, their x
				// values are inset+20 and inset+0, plus the border width and gap.
				if (checkPW > 0) {
					TBFirstFragment.setSize(checkPW, ih);
					visibleWidth += checkPW;
					for (LayoutView cellChild = TBFirstFragment.getChildView(); cellChild != null; cellChild = cellChild.getNextView()) {
						checkPW -= cellChild.getLayoutSpan((byte) 0);
						ManagedBorderBox border = (ManagedBorderBox) cellChild.getBorder();
						cellChild.setX(cellChild.getLeftInset() + checkPW
								+ (border != null ? border.getTopExtent() + border.thickness : 0.0F));
					}
				} else {
					if (TBFirstFragment.getPreView() != null) {
						TBFirstFragment.getPreView().setNextView(null);
					}
					TBFirstFragment.setPreView(null);
				}
				if (!overflowed) {
					preFragment = curPara;
					lastBorder = curBorder;
					index++;
					continue;
				}
				// The cells and the index are kept so the next pass can resume unless every cell
				// finished.
				if (!allDone) {
					elements = preProvider;
					pendingIndex = index;
				}
				preFragment = curPara;
				lastBorder = curBorder;
				break;
			}

			// Overflow inside a type 66 parent is ignored here.
			if (overflowed && start.getParent() != null
					&& start.getParent().getType() == 66) {
				overflowed = false;
			}
			boolean arrange;
			if (overflowed) {
				// Nothing fit in the first row, so start collapses and the page ends at its start.
				if (visibleWidth == 0 && usedSpan - layoutSpan == 0) {
					lastEndOffset = start.getStartOffset(document2);
					start.setSize(0, 0);
					start.setLeftInset(0);
				}
				if (!rowEmpty) {
					arrange = true;
					if (lastRow.getNextView() != null) {
						long splitOffset = lastEndOffset = lastRow.getEndOffset(document2);
						mergeFragments(document2, start, lastRow, splitOffset,
								totalAllowed - visibleWidth, usedSpan, 1);
						start.setInvalidate(false);
					} else {
						arrange = false;
					}
				} else {
					usedSpan -= layoutSpan;
					lastEndOffset = firstRow.getStartOffset(document2);
					elements = null;
					pendingIndex = 0;
					arrange = true;
					mergeFragments(document2, start, firstRow.getPreView(), lastEndOffset,
							totalAllowed - visibleWidth, usedSpan, 1);
					start.setInvalidate(false);
				}
			} else {
				arrange = true;
				firstRow = lastRow.getNextView();
				if (firstRow == null) {
					arrange = false;
				} else {
					overFlowPos = firstRow.getStartOffset(document2);
					layoutSpan = firstRow.getLayoutSpan((byte) 0);
					if (needWholeRow && (lastRow = firstRow.getNextView()) != null) {
						LayoutView tempView = lastRow.getNextView();
						if (tempView != null && tempView.getNextView() == null) {
							layoutSpan += lastRow.getLayoutSpan((byte) 0);
							lastRow = tempView;
						}
						layoutSpan += lastRow.getLayoutSpan((byte) 0);
						rowEnd = lastRow.getEndOffset(document2);
					} else {
						rowEnd = firstRow.getEndOffset(document2);
						lastRow = firstRow;
					}
					// The next row is taken if room remains. With exactly 0 left, layout stops
					// without arranging. If the room goes negative, the row moves to overflow.
					float remaining = leftAllowed - layoutSpan;
					if (!(remaining < 0)) {
						// the next row still fits: lay it out too
						if (remaining > 0) {
							continue rows;
						}
						arrange = false;
					} else {
						lastEndOffset = firstRow.getStartOffset(document2);
						mergeFragments(document2, start, firstRow.getPreView(), lastEndOffset,
								totalAllowed - visibleWidth, usedSpan, 1);
						start.setInvalidate(false);
					}
				}
			}
			if (arrange) {
				// Fragments are placed from the right. For usedSpan 100 and spans 40 then 60, x
				// becomes 60 and 0, plus the inset and border.
				LayoutView pendingFragment = start.getChildView();
				float rowWidth = 0;
				for (; pendingFragment != null; pendingFragment = pendingFragment.getNextView()) {
					rowWidth += pendingFragment.getLayoutSpan((byte) 0);
					ManagedBorderBox border = (ManagedBorderBox) pendingFragment.getBorder();
					float x = usedSpan - rowWidth + pendingFragment.getLeftInset();
					float pd;
					if (border != null) {
						float r = border.getTopExtent();
						pd = border.thickness + r;
					} else {
						pd = 0;
					}
					pendingFragment.setX(x + pd);
				}
			}
			return visibleWidth;
		}
	}

	protected long breakOffset;

	protected ParagraphAttributes baseParaAttrs;

	protected Paragraph[] remainingParas;

	protected int remainingParaIndex;

	protected CharAttributes charAttrSet = new CharAttributes();

	private void layoutLine(PageView view, int offset, Paragraph header, float top, float bottomInset) {
		// attrSet.state is saved here and restored before every return; any new exit must restore
		// it too.
		fieldModel.copyFrom(attrSet.textModel); // choice: the same save as layoutTextFrame:4691; the context's state is its TextModel textModel (the filter fillParaAttrForView takes, as in FrameLayoutEngine)
		fillSectionStyle(paraAttrs, 2305843009213693952L, view, view.getElement());
		BlockView blockView = (BlockView) borderD.getChildByElement(header, document2);
		int relayout;
		if (blockView != null) {
			ParagraphView paraView = (ParagraphView) blockView.getParent();
			if (paraView != null && paraView.getBackground() == blockView
					&& !containsView((LayoutView) view, (LayoutView) paraView)) {
				// A block is reused unchanged only when its status, position and height all match
				// and it has no page-number field.
				if (blockView.status == paraAttrs.textDirection // choice: the block stamp is the section text flow (-362), as the twin reuse passage (first-commit BasePageLayouter.17:61, whose paraAttrs.align that piece compares with the flow values 0/4 and 1/3/5)
						&& !ViewUtil.containsPageNumField(document2, header)
						&& paraView != view
						&& paraAttrs.leftMargin == blockView.getX() // choice: the block x is the left margin, as in the same reuse test at line 8897 and setLocation(paraAttrs.leftMargin, ...) there
						&& top == blockView.getY()
						&& paraAttrs.paperHeight - top - bottomInset == blockView.getHeight()) { // choice: the page height, as in the same reuse test at line 8899
					// the block laid out elsewhere fits here unchanged
					if (!compactMode) {
						view.detachFragments(false, borderD, document2);
						view.setBackground(blockView);
						attrSet.textModel.copyFrom(fieldModel); // choice: the same restore as 4720
						return;
					}
					view.setBackground(blockView);
					relayout = 0;
				} else {
					if (paraView != view) {
						// A block that doesn't fit here stays with its other paragraph but is
						// hidden there.
						blockView.hidden = true;
					}
					relayout = 1;
				}
			} else {
				view.setBackground(blockView);
				blockView.setParent(view);
				blockView.hidden = false;
				blockView.status = paraAttrs.textDirection;
				relayout = 1;
			}
		} else {
			blockView = (BlockView) NodeFactory.createView(header, (short) 8, null);
			view.setBackground(blockView);
			blockView.setParent(view);
			borderD.addChildElement(header, blockView, document2);
			blockView.status = paraAttrs.textDirection;
			relayout = 1;
		}

		// Half of the width left after xPos. Example: edges 100 and 500 with xPos 40 give
		// (500-100-40)/2 = 180.
		float available = (paraAttrs.paperWidth - paraAttrs.rightMargin - paraAttrs.leftMargin) / 2.0F; // choice: half the width between the margins, as layoutColumn (line 8683) with xPos read as leftMargin
		float height = paraAttrs.paperHeight - top - bottomInset;

		BlockView block = view.getBackground();
		if (block != null && (compactMode && relayout == 0 || block.getParent() == view)) {
			block.clearFlags();
			Paragraph element = block.getElement();
			// Unregister the old element only while the registration still points at this block,
			// so another block's entry survives.
			if (element != null && element != header && WpTextUtils.isNoteElement(document2, element)
					&& borderD.getChildByElement(element, document2) == block) {
				borderD.removeChildElement(element, document2);
			}
			block.setElement(header);
			if (block.getParent() == null) {
				block.setParent(view);
			}
		} else {
			block = (BlockView) NodeFactory.createView(header, (short) 8, null);
			view.setBackground(block);
			block.setParent(view);
		}

		LayoutView childView = block.getChildView();
		long startOffset = header.getStartOffset(document2);
		long endOffset = header.getEndOffset(document2);
		block.setDirection((short) 1);
		// Bit 4 is set only until the first paragraph fits completely (cleared below).
		int flags = BitUtil.setBit(0, 4, true);
		if (compactMode) {
			flags = BitUtil.setBit(flags, 19, true);
		}
		if (keepTogether2) {
			flags = BitUtil.setBit(flags, 25, true);
		}
		long layoutEnd = header.getEndOffset(document2);

		// Keep the hidden-run start only when a run is carried over from earlier layout.
		if (!layoutState.inHiddenRun) {
			layoutState.hiddenStart = -1L;
		}

		LayoutView fragment = null;
		ManagedBorderBox prevBorder = null;
		float x = 0.0F;
		float totalSpan = 0.0F;
		int first = 1;
		while (true) {
			if (available > 0.0F && startOffset < endOffset) {
				Paragraph para = document2.getParagraph0(startOffset);
				// skip hidden paragraphs, remembering the hidden run
				while (para != null && ViewUtil.isHiddenRange(document2, document, attrSet, paraAttrs, para)) {
					layoutState.inHiddenRun = true;
					if (layoutState.hiddenStart == -1L) {
						layoutState.hiddenStart = para.getStartOffset(document2);
					}
					layoutState.hiddenEnd = para.getEndOffset(document2);
					startOffset = para.getEndOffset(document2);
					if (startOffset < endOffset) {
						para = document2.getParagraph0(startOffset);
						continue;
					}
					layoutState.inHiddenRun = false;
					layoutState.hiddenStart = -1L;
					layoutState.hiddenEnd = -1L;
					para = null;
					break;
				}

				if (para != null) {
					LayoutView previous = fragment;
					fragment = getOrCreateFragment(document2, block, fragment, childView, startOffset, para);
					fragment.setHidden(false);
					fillParaStyle((TextRangeElement) para, layoutState);
					// A pending break is laid out with unbounded width and uses none of available,
					// x or totalSpan.
					if (layoutState.breakPending) {
						DirectionUtil.layoutParagraph(document2, attrSet, paraAttrs, layoutState, (ParaView) fragment,
								leftFloats, rightFloats, x, 0.0F, Float.MAX_VALUE, height, layoutEnd, true, flags);
						startOffset = fragment.getEndOffset(document2);
						childView = fragment.getNextView();
						continue;
					}

					ParaView paraView = (ParaView) fragment;
					ManagedBorderBox border = DirectionUtil.getCellBorder(previous, paraView, paraAttrs, layoutState, (short) 1);
					float space;
					int joined;
					// a border shared with the previous paragraph is drawn only once
					if (prevBorder != null && border != null && prevBorder.flagThree) {
						float gap = prevBorder.thickness + prevBorder.getTopExtent();
						x -= gap;
						available += gap;
						totalSpan -= gap;
						if (border.fixedSide == 3) {
							x += border.rightPadding;
							available -= border.rightPadding;
							totalSpan += border.rightPadding;
							space = border.rightPadding;
						} else {
							space = 0.0F;
						}
						joined = 1;
					} else {
						joined = 0;
						space = 0.0F;
					}

					LayoutView breakView = DirectionUtil.layoutParagraph(document2, attrSet, paraAttrs, layoutState,
							paraView, leftFloats, rightFloats, x, 0.0F, available, height, layoutEnd, true, flags);
					float layoutSpan = fragment.getLayoutSpan((byte) 0);
					totalSpan += layoutSpan;
					x += layoutSpan;
					// x here is overwritten by the positioning loop below.
					fragment.setLocation(x, 0.0F);
					available -= layoutSpan;
					if (breakView == null) {
						if (joined != 0) {
							prevBorder.setTopCollapsed(true);
							prevBorder.thickness = space;
						}
						if (first != 0) {
							flags = BitUtil.setBit(flags, 4, false);
							prevBorder = border;
							first = 0;
						} else {
							prevBorder = border;
						}
						startOffset = fragment.getEndOffset(document2);
						childView = fragment.getNextView();
						continue;
					}
					if (breakView == fragment) {
						totalSpan -= layoutSpan;
						// Nothing of this fragment fit, so its span is removed, and leaving
						// fragment pointing at it makes the delete below drop it too.
						break;
					}
					childView = fragment.getNextView();
					if (joined != 0) {
						prevBorder.setTopCollapsed(true);
						prevBorder.thickness = space;
					}
				}
			}
			// After a full or partial pass, fragment becomes the first child not laid out this
			// time.
			fragment = childView;
			break;
		}

		// drop fragments left over from an earlier layout
		if (fragment != null) {
			block.deleteChild(fragment, true);
		}

		LayoutView child = block.getChildView();
		float consumed = 0.0F;
		for (; child != null; child = child.getNextView()) {
			consumed += child.getLayoutSpan((byte) 0);
			ManagedBorderBox border = (ManagedBorderBox) child.getBorder(); // choice: the block children carry DirectionUtil.getCellBorder boxes; start space is thickness, as the gap at line 9666
			// Children are placed from the far end: with totalSpan 300 and spans 100 then 200, the
			// first child gets x 200 and the second x 0, each then shifted by its border's start
			// width and space.
			float childX = totalSpan - consumed + child.getLeftInset();
			float borderOffset;
			if (border != null) {
				float startSpace = border.thickness;
				borderOffset = border.getTopExtent() + startSpace;
			} else {
				borderOffset = 0.0F;
			}
			child.setX(childX + borderOffset);
		}

		block.setLocation(paraAttrs.leftMargin, top);
		block.setSize(totalSpan, height);
		block.setWrapped(!ModelUtil.isHeaderElement(document2, header));

		attrSet.textModel.copyFrom(fieldModel); // choice: the same restore as 4928
	}

	/**
	 * Returns the total column span laid out, setting lastEndOffset and breaking the view when not
	 * everything fits.
	 */
	private float layoutViews(SectionView section, LayoutView view, float avrH, float avrW, boolean header, boolean isFinal, long start, boolean hasSubjoin) {
		if (view.getType() == 4) {
			return layoutParagraph(section, (ParaView) view, avrH, avrW, header);
		}
		if (view.getType() == 66) {
			return sumChildSpans(section, view, avrH, avrW, header, isFinal, start, hasSubjoin);
		}
		// Cleared here and set again only when layout stops inside a paragraph group.
		elements = null;
		pendingIndex = 0;
		float available = avrH - (header ? ViewUtil.twelveUnits : 0.0F); // choice: the same dispatch passage in layoutView (line 1016) and layoutParagraph take twelveUnits
		float remaining = available - view.getLeftInset();
		LayoutView childView = view.getChildView();
		if (childView == null) {
			return 0.0F;
		}
		float span = childView.getLayoutSpan((byte) 0);
		int flags = BitUtil.setBit(0, 4, hasSubjoin);
		if (compactMode) {
			flags = BitUtil.setBit(flags, 19, true);
		}
		if (keepTogether2) {
			flags = BitUtil.setBit(flags, 25, true);
		}

		LayoutView last;
		// Other types skip children ending before start, adding their spans; running out returns 0
		// and isFinal is ignored.
		if (view.getType() != 3) {
			long endOffset = childView.getEndOffset(document2);
			last = childView;
			for (; start > endOffset; endOffset = last.getEndOffset(document2)) {
				last = last.getNextView();
				if (last == null) {
					return 0.0F;
				}
				span += last.getLayoutSpan((byte) 0);
			}
			isFinal = false;
		} else {
			last = childView;
		}

		long endOffset;
		// A group takes in the following view as well, plus the one after it when that is the very
		// last, so a single trailing view is never left alone. Example: with children A, B, C,
		// span covers A+B+C and endOffset is C's end.
		if (isFinal && !hasSubjoin) {
			last = last.getNextView();
			if (last == null) {
				endOffset = childView.getEndOffset(document2);
				last = childView;
			} else {
				LayoutView nextView = last.getNextView();
				if (nextView != null && nextView.getNextView() == null) {
					span += last.getLayoutSpan((byte) 0);
					last = nextView;
				}
				span += last.getLayoutSpan((byte) 0);
				endOffset = last.getEndOffset(document2);
			}
		} else {
			endOffset = last.getEndOffset(document2);
		}

		long paraStart = 0L;
		float consumed = 0.0F;
		float total = 0.0F;
		int stopped = 0;
		int complete = 0;
		LayoutView prevLine = null;
		ManagedBorderBox prevBorder = null;
		while (true) {
			// The whole group's span is charged before its paragraphs are laid out.
			consumed += span;
			remaining -= span;
			Paragraph[] paras = WpTextUtils.getFootNotesInRange(document2, start, endOffset - start);
			int length = paras.length;
			int index = 0;
			int emptyColumn = 0;
			while (true) {
				if (index < length) {
					long paraEnd = paras[index].getEndOffset(document2);
					// Footnotes ending before the resume point were already laid out.
					if (paraStart > paraEnd) {
						index++;
						continue;
					}
					LayoutView column = NodeFactory.createView(paras[index], (short) 9, null);
					column.setDirection((short) 0);
					section.appendHeaderView(column);
					paraStart = paras[index].getStartOffset(document2);
					viewCursor.seekHeadOffset(paraStart);
					if (!layoutState.inHiddenRun) {
						layoutState.hiddenStart = -1L;
					}
					float lineOffset = 0.0F;
					float columnSpan = 0.0F;
					ManagedBorderBox border;
					LayoutView line;
					while (true) {
						if (paraStart < paraEnd) {
							line = viewCursor.nextHead();
							Paragraph element = line.getElement();
							// skip hidden paragraphs, remembering the hidden run
							while (ViewUtil.isHiddenRange(document2, document, attrSet, paraAttrs, element)) {
								layoutState.inHiddenRun = true;
								if (layoutState.hiddenStart == -1L) {
									layoutState.hiddenStart = element.getStartOffset(document2);
								}
								layoutState.hiddenEnd = element.getEndOffset(document2);
								line.setHidden(true);
								line = viewCursor.nextHead();
								if (line == null) {
									layoutState.inHiddenRun = false;
									layoutState.hiddenStart = -1L;
									layoutState.hiddenEnd = -1L;
									break;
								}
								((ParaView) line).setOffset(0);
								if (paraEnd > line.getStartOffset(document2)) {
									element = line.getElement();
									continue;
								}
								layoutState.inHiddenRun = false;
								layoutState.hiddenStart = -1L;
								layoutState.hiddenEnd = -1L;
								line = null;
								break;
							}
							if (line != null) {
								line.setHidden(false);
								column.appendChild(line);
								document.fillParaAttrForView(attrSet.textModel, element, layoutState);
								layoutState.breakPending = false;
								ParaView paraView = (ParaView) line;
								border = DirectionUtil.getCellBorder(prevLine, paraView, paraAttrs, layoutState, (short) 0);
								int joined;
								float space;
								// a border shared with the previous paragraph is drawn only once
								if (prevBorder != null && border != null && prevBorder.flagFour) {
									float gap = prevBorder.rightPadding + prevBorder.getRightExtent();
									lineOffset -= gap;
									remaining += gap;
									columnSpan -= gap;
									if (border.fixedSide == 2) {
										lineOffset += border.thickness;
										remaining -= border.thickness;
										columnSpan += border.thickness;
										space = border.thickness;
									} else {
										space = 0.0F;
									}
									joined = 1;
								} else {
									space = 0.0F;
									joined = 0;
								}
								LayoutView breakView = DirectionUtil.layoutParagraph(document2, attrSet, paraAttrs,
										layoutState, paraView, leftFloats, rightFloats, lineOffset, 0.0F, remaining, avrW,
										paraEnd, true, flags);
								float lineSpan = line.getLayoutSpan((byte) 0);
								remaining -= lineSpan;
								columnSpan += lineSpan;
								lineOffset += lineSpan;
								// Stops when a line takes no space, overruns the height or breaks.
								if (lineSpan <= 0.0F || remaining < 0.0F || breakView != null) {
									if (breakView != null) {
										// Nothing of the line fit, so it is unlinked from its
										// predecessor.
										if (breakView == line) {
											if (line.getPreView() != null) {
												line.getPreView().setNextView(null);
											}
											line.setPreView(null);
										} else if (joined != 0) {
											prevBorder.setRightCollapsed(true);
											prevBorder.rightPadding = space;
										}
										// A break at a column's first line unlinks the column;
										// only the first paragraph of the group counts as an empty
										// column.
										if (breakView == column.getChildView()) {
											emptyColumn = index == 0 ? 1 : 0;
											if (column.getPreView() != null) {
												column.getPreView().setNextView(null);
												column.setPreView(null);
											}
											if (column == section.getHeaderViews()) {
												section.setHeaderViews(null);
											}
										}
										// Pushed back so the next layout resumes at this view.
										viewCursor.setHeadPending(breakView);
										stopped = 1;
									} else if (line.getEndOffset(document2) >= paraEnd && ++index >= length) {
										stopped = 1;
										complete = 1;
									} else {
										stopped = 1;
									}
								}
								if (joined != 0) {
									prevBorder.setRightCollapsed(true);
									prevBorder.rightPadding = space;
								}
								paraStart = line.getEndOffset(document2);
								// The line ends past its element, so the paragraph is split and
								// the next view continues from paraStart.
								if (paraStart > line.getElemEnd(document2)) {
									// the paragraph continues in the next fragment
									viewCursor.hideHeadBefore(paraStart);
									LayoutView next = viewCursor.peekHead();
									if (next != null) {
										ParaView nextPara = (ParaView) next;
										nextPara.setFragOffset(paraStart, document2);
										nextPara.setHiddenParaStatus(3);
									}
								} else if (breakView == null) {
									LayoutView next = viewCursor.peekHead();
									if (next != null) {
										((ParaView) next).setOffset(0);
									}
								}
								if (stopped != 0) {
									break;
								}
								if (hasSubjoin) {
									flags = BitUtil.setBit(flags, 4, false);
									prevBorder = border;
									prevLine = line;
									hasSubjoin = false;
									continue;
								}
								prevBorder = border;
								prevLine = line;
								continue;
							}
						}
						border = prevBorder;
						line = prevLine;
						break;
					}
					// Columns that took no space are unlinked from the section.
					if (columnSpan > 0.0F) {
						column.setSize(columnSpan, avrW);
						total += columnSpan;
					} else {
						if (column.getPreView() != null) {
							column.getPreView().setNextView(null);
						}
						column.setPreView(null);
					}
					if (stopped == 0) {
						prevLine = line;
						prevBorder = border;
						index++;
						continue;
					}
					// Remember where layout stopped so it can resume in these paragraphs.
					if (complete == 0) {
						elements = paras;
						pendingIndex = index;
					}
					prevLine = line;
					prevBorder = border;
				}
				// Inside a type-66 parent, a stop does not end layout; the next group is tried.
				if (stopped != 0 && view.getParent() != null && view.getParent().getType() == 66) {
					stopped = 0;
				}
				LayoutView preView;
				long breakAt;
				float rest;
				if (stopped != 0) {
					// Nothing was laid out, so the view collapses to zero size and breaks at its
					// start.
					if (total == 0.0F && consumed - span == 0.0F) {
						lastEndOffset = view.getStartOffset(document2);
						view.setSize(0.0F, 0.0F);
						view.setRightInset(0.0F);
					}
					if (emptyColumn == 0) {
						if (last.getNextView() != null) {
							long lastEnd = lastEndOffset = last.getEndOffset(document2);
							mergeFragments(document2, view, last, lastEnd, available - total, consumed, 0);
							view.setInvalidate(false);
						}
						return total;
					}
					// The group ended in an empty first column: its span is backed out and the
					// view breaks before it.
					consumed -= span;
					lastEndOffset = childView.getStartOffset(document2);
					elements = null;
					pendingIndex = 0;
					preView = childView.getPreView();
					breakAt = lastEndOffset;
					rest = available - total;
				} else {
					childView = last.getNextView();
					if (childView == null) {
						return total;
					}
					start = childView.getStartOffset(document2);
					span = childView.getLayoutSpan((byte) 0);
					if (isFinal) {
						last = childView.getNextView();
						if (last != null) {
							LayoutView nextView = last.getNextView();
							if (nextView != null && nextView.getNextView() == null) {
								span += last.getLayoutSpan((byte) 0);
								last = nextView;
							}
							span += last.getLayoutSpan((byte) 0);
							endOffset = last.getEndOffset(document2);
						} else {
							endOffset = childView.getEndOffset(document2);
							last = childView;
						}
					} else {
						endOffset = childView.getEndOffset(document2);
						last = childView;
					}
					// left is what remains after the next group; exactly zero (or NaN) ends
					// layout, a positive value lays out that group, and a negative value breaks
					// the view before it. Example: remaining 50, span 60 gives left -10, so the
					// view breaks before that group.
					float left = remaining - span;
					if (!(left < 0.0F)) {
						if (!(left > 0.0F)) {
							return total;
						}
						break;
					}
					lastEndOffset = childView.getStartOffset(document2);
					preView = childView.getPreView();
					breakAt = lastEndOffset;
					rest = available - total;
				}
				mergeFragments(document2, view, preView, breakAt, rest, consumed, 0);
				view.setInvalidate(false);
				return total;
			}
		}
	}


	/**
	 * 对页面上的元素进行布局，将其段落逐个排入页面的块视图中。
	 *
	 * @param parentView 页面视图
	 * @param index      索引
	 * @param elem       被布局的元素
	 * @param top        上边距
	 * @param bottom     下边距
	 */
	private void layoutElement(PageView parentView, int index, Paragraph elem, float top, float bottom) {
		// This snapshot of the model state is restored before every exit, both at the early return
		// and at the end. Any new return path must also copy fieldModel back into
		// attrSet.modelState.
		this.fieldModel.copyFrom(this.attrSet.textModel); // choice: modelState read as the context's TextModel textModel, as at 8882
		fillSectionStyle(this.paraAttrs, 2305843009213693952L, parentView, parentView.getElement());
		BlockView view = (BlockView) this.borderD.getChildByElement(elem, this.document2);
		int valid = 0;
		if (view != null) {
			// This is the x at which a block of this width sits flush against the right inset. For
			// example, with width 600, a view width of 200 and a right inset of 50, the result is
			// 350.
			float floater_x = this.paraAttrs.paperWidth - view.getWidth() - this.paraAttrs.rightMargin;
			ParagraphView par = (ParagraphView) view.getParent();
			if (par != null && par.getBackground() == view && !this.containsView(parentView, par)) {
				// An existing block is kept only if its text flow stamp, right-flush x, top and
				// remaining height all still match. An element containing a page number field
				// always goes through full layout.
				if (view.status == this.paraAttrs.textDirection && !ViewUtil.containsPageNumField(this.document2, elem) && par != parentView && (floater_x == view.getX()) && (top == view.getY()) && (this.paraAttrs.paperHeight - top - bottom == view.getHeight())) {
					// Outside compact mode a matching block needs no new layout, so the method
					// returns here after restoring the model state.
					if (!this.compactMode) {
						parentView.resetChildren(false, this.borderD, this.document2);
						parentView.setBackground(view);
						this.attrSet.textModel.copyFrom(this.fieldModel);
						return;
					}
					// In compact mode the matched block becomes the page background and valid stays 0, which lets
					// line 86 reuse the page background even when its parent differs.
					parentView.setBackground(view);
					valid = 0;
				} else {
					if (par != parentView) {
						// The block is hidden only when it is owned by another paragraph view.
						view.hidden = true;
					}
					valid = 1;
				}
			} else {
				parentView.setBackground(view);
				view.setParent(parentView);
				view.hidden = false;
				view.status = this.paraAttrs.textDirection;
				valid = 1;
			}
		} else {
			view = (BlockView) NodeFactory.createView(elem, (short) 8, null);
			parentView.setBackground(view);
			view.setParent(parentView);
			this.borderD.addChildElement(elem, view, this.document2);
			view.status = this.paraAttrs.textDirection;
			valid = 1;
		}
		// The available width is half of the inner page width. For example, with width 600 and
		// insets of 50 and 50, it is 250.
		float width = (this.paraAttrs.paperWidth - this.paraAttrs.leftMargin - this.paraAttrs.rightMargin) / 2;
		float height = this.paraAttrs.paperHeight - top - bottom;
		BlockView newview = parentView.getBackground();
		// A fresh block is created when there is no background, or when the background has another
		// parent, except in compact mode after a match.
		if (newview == null || (!(this.compactMode && valid == 0) && newview.getParent() != parentView)) {
			newview = (BlockView) NodeFactory.createView(elem, (short) 8, null);
			parentView.setBackground(newview);
			newview.setParent(parentView);
		} else {
			newview.clearFlags();
			Paragraph e = newview.getElement();
			if (e != null && e != elem) {
				if (WpTextUtils.isNoteElement(this.document2, e)) {
					// A note's mapping is removed only while it still points at this view, so a
					// note mapped to another view keeps its entry.
					if (this.borderD.getChildByElement(e, this.document2) == newview) {
						this.borderD.removeChildElement(e, this.document2);
					}
				}
			}
			newview.setElement(elem);
			if (newview.getParent() == null) {
				newview.setParent(parentView);
			}
		}
		// This holds the first child not reused by the loop; whatever is left in it is deleted
		// after the loop.
		LayoutView missing = newview.getChildView();
		long elementStartOffset = elem.getStartOffset(this.document2);
		long elementEndOffset = elem.getEndOffset(this.document2);
		newview.setDirection((short) 0);
		int flags = 0;
		// Bit 4 marks the first fragment and is cleared after the first fragment is laid out. Bits
		// 19 and 25 follow compactMode and keepTogether2.
		flags = BitUtil.setBit(flags, 4, true);
		if (this.compactMode) {
			flags = BitUtil.setBit(flags, 19, true);
		}
		if (this.keepTogether2) {
			flags = BitUtil.setBit(flags, 25, true);
		}
		long ctxt = elem.getEndOffset(this.document2);
		// The hidden range start is kept only while a hidden range carries over from an earlier
		// call.
		if (!this.layoutState.inHiddenRun) { // choice: the hidden-run state of the twin passage in FlowRootView (inHiddenRun, hiddenStart, hiddenEnd)
			this.layoutState.hiddenStart = -1;
		}
		LayoutView pv = null;
		ManagedBorderBox prevBorder = null;
		boolean firstFrag = true;
		float rightEdge = 0.0f;
		float leftEdge = 0.0f;
		// Each pass lays out one paragraph fragment, and the block grows leftward. For example,
		// with width 600, a right inset of 50 and rightEdge 120, x is 430.
		while (width > 0 && elementStartOffset < elementEndOffset) {
			newview.setLocation(this.paraAttrs.paperWidth - rightEdge - this.paraAttrs.rightMargin, top);
			Paragraph p = this.document2.getParagraph0(elementStartOffset);
			// 跳过隐藏的段落，并记录其范围
			while (p != null && ViewUtil.isHiddenRange(this.document2, this.document, this.attrSet, this.paraAttrs, p)) {
				this.layoutState.inHiddenRun = true;
				if (this.layoutState.hiddenStart == -1) {
					this.layoutState.hiddenStart = p.getStartOffset(this.document2);
				}
				this.layoutState.hiddenEnd = p.getEndOffset(this.document2);
				elementStartOffset = p.getEndOffset(this.document2);
				if (elementStartOffset < elementEndOffset) {
					p = this.document2.getParagraph0(elementStartOffset);
				} else {
					// Once hidden paragraphs reach the element end, the range state is cleared and
					// the outer loop stops.
					this.layoutState.inHiddenRun = false;
					this.layoutState.hiddenStart = -1;
					this.layoutState.hiddenEnd = -1;
					p = null;
					break;
				}
			}
			if (p == null) {
				break;
			}
			LayoutView prevView = pv;
			pv = this.getOrCreateFragment(this.document2, newview, pv, missing, elementStartOffset, p);
			pv.setHidden(false);
			this.fillParaStyle((TextRangeElement) p, this.layoutState);
			// Paragraphs with a pending border get unbounded width and do not consume width or
			// move the edges.
			if (this.layoutState.unbounded) { // choice: the paragraph laid out with no limit (Float.MAX_VALUE), as in the same passage at lines 4826, 7127 and 9022
				DirectionUtil.layoutParagraph(this.document2, this.attrSet, this.paraAttrs, this.layoutState, (ParaView) pv, leftFloats, rightFloats, leftEdge, 0.0f, Float.MAX_VALUE, height, ctxt, true, flags);
			} else {
				boolean hasBorder = false;
				float borderWidth = 0f;
				ManagedBorderBox border = DirectionUtil.getCellBorder(prevView, (ParaView) pv, this.paraAttrs, this.layoutState, (short) 0);
				if (prevBorder != null && border != null && prevBorder.flagFour) {
					hasBorder = true;
					// 与前一个边框合并时，先收回前一个边框占用的宽度
					float collapsed = prevBorder.rightPadding + prevBorder.getRightExtent();
					leftEdge -= collapsed;
					width += collapsed;
					rightEdge -= collapsed;
					// When fixedSide is 2, the new border's thickness is charged instead. For
					// example, rightPadding 2 plus extent 1 gives 3 reclaimed, so width 100
					// becomes 103, and a thickness of 1.5 then leaves 101.5.
					if (border.fixedSide == 2) {
						leftEdge += border.thickness;
						width -= border.thickness;
						rightEdge += border.thickness;
						borderWidth = border.thickness;
					}
				}
				LayoutView v = DirectionUtil.layoutParagraph(this.document2, this.attrSet, this.paraAttrs, this.layoutState, (ParaView) pv, leftFloats, rightFloats, leftEdge, 0.0f, width, height, ctxt, true, flags);
				float xx = pv.getLayoutSpan((byte) 0);
				rightEdge += xx;
				leftEdge += xx;
				width -= xx;
				// A non-null result means layout stopped. If it is another view, the rest
				// continues there. If it is pv itself, its span is backed out of rightEdge only,
				// and pv is deleted after the loop as missing.
				if (v != null) {
					if (v != pv) {
						missing = pv.getNextView();
						if (hasBorder) {
							prevBorder.setRightCollapsed(true);
							prevBorder.rightPadding = borderWidth;
						}
						break;
					} else {
						rightEdge -= xx;
						missing = pv;
						break;
					}
				} else if (hasBorder) {
					prevBorder.setRightCollapsed(true);
					prevBorder.rightPadding = borderWidth;
				}
				if (firstFrag) {
					flags = BitUtil.setBit(flags, 4, false);
					prevBorder = border;
					firstFrag = false;
				} else {
					prevBorder = border;
				}
			}
			elementStartOffset = pv.getEndOffset(this.document2);
			missing = pv.getNextView();
		}
		if (missing != null) {
			newview.deleteChild(missing, true);
		}
		// 宽度是由排入的段落面累加而成的。
		newview.setLocation(this.paraAttrs.paperWidth - rightEdge - this.paraAttrs.rightMargin, top);
		// The block's width is the total span of the fragments laid out, not the available width.
		newview.setSize(rightEdge, height);
		// Header elements are never marked as wrapped.
		newview.setWrapped(!WpTextUtils.isHeaderAreaElement(this.document2, elem));
		this.attrSet.textModel.copyFrom(this.fieldModel);
	}

	/**
	 * 从viewBlock开始逐个重新布局段落面，并更新文档视图的脏区域。
	 *
	 * @return 布局状态标志
	 */
	protected int layoutFragments(DocumentView docView, ParagraphView paraView,
	                              ParaView viewBlock, long startOffset, long endOffset, long minEndOffset,
	                              int layoutStatus, long sOffset, long eOffset, boolean layoutView) {
		// Both bounds are reset before every return.
		ViewBounds dirtyBounds = NodeFactory.getInstance();
		ViewBounds viewBounds = NodeFactory.getInstance();
		LayoutView parent = viewBlock.getParent();
		// The line count is taken before relayout. If it differs afterwards, dirty bounds are
		// replaced by null.
		List<Balloon> preLines = ViewUtil.findContainerParent(viewBlock).getLines();
		final int preLinesSize = preLines == null ? 0 : preLines.size();

		ParaView curr = viewBlock;
		long nextStartLimit = -1;
		ParagraphView prevParaView = null;
		ParagraphView newParaView = null;
		int result = 0;
		boolean insertBalloon = false;
		boolean firstView = true;
		int alignmentMode = 2;
		LayoutView nextInset = null;
		// The loop stays inside one paragraph view. Reaching a different one after the first ends
		// the method at line 278.
		while (true)//循环布局面，更新段落视图
		{
			if (curr == null) {
				nextInset = null;
				break;
			}
			float currOldWidth = curr.getLayoutSpan((byte) 0);
			float currOldHeight = curr.getLayoutSpan((byte) 1);
			// A view with zero or negative span on entry returns 1 at once, with no layout.
			if (currOldWidth <= 0 || currOldHeight <= 0) {
				dirtyBounds.reset();
				viewBounds.reset();
				return 1;
			}
			if (layoutView) {
				newParaView = paraView;
			} else {
				newParaView = ViewUtil.findContainerParent(curr);
			}
			if (newParaView != prevParaView) {
				if (prevParaView != null) {
					newParaView.setChildren(this.rightFloats);
					newParaView.setChildren(this.leftFloats);
					if (prevParaView != null && prevParaView.getType() == 8) {
						prevParaView.setAnnotations(RevisionLayoutHelper.getInstance().mergeAnnotations(prevParaView, document2, paraAttrs.revisions, prevParaView.getLines()), document2);
					}
					int lineSize = prevParaView.getLines() != null ? prevParaView.getLines().size() : 0;
					// The non-short-circuit | makes alignSection run even when insertBalloon is
					// already true.
					boolean needLayout = alignSection(prevParaView, 0) | insertBalloon;
					if (!needLayout) {
						needLayout = hasAlignedFrameBetween(document2, startOffset, sOffset);
					}
					// Precise dirty bounds are passed only when nothing forces more. That means no
					// alignment change or balloon, no aligned frame in the range, no revisions and
					// an unchanged line count; otherwise null is passed.
					if (!needLayout && (paraAttrs.revisions == null || paraAttrs.revisions.size() <= 0) && (preLinesSize == lineSize)) {
						docView.setDirtyBounds(dirtyBounds);
					} else {
						docView.setDirtyBounds((ViewBounds) null);
					}
					dirtyBounds.reset();
					viewBounds.reset();
					alignSection(newParaView, 0);
					return result;
				}
				if (newParaView.containsRange(document2, startOffset, sOffset)) {
					dirtyBounds.reset();
					viewBounds.reset();
					return result | 1 | 4;
				}
				newParaView.containChildren(this.leftFloats);
				prevParaView = newParaView;
			}
			long startOffsetL = curr.getStartOffset(document2);
			// Section page style is refetched for the first view and whenever the offset reaches
			// the previous section's end. In layoutView mode it is fetched only once.
			if (((!layoutView && nextStartLimit <= startOffsetL) || (layoutView && nextStartLimit == -1))) {
				Paragraph sect = null;
				if (!layoutView) {
					sect = this.document2.getSection(startOffsetL);
					sect = nextVisibleSection(sect);
				} else {
					Paragraph secView = paraView != null ? paraView.getElement() : null;
					if (secView == null) {
						return result | 1 | 4;
					}
					sect = secView;
				}
				nextStartLimit = sect.getEndOffset(this.document2);
				fillPageStyle(sect, newParaView, WpTextUtils.getAreaMask(startOffsetL), this.paraAttrs);
				DirectionUtil.applyPageAttributes(newParaView, this.paraAttrs, this.attrSet);

				// In layoutView mode, when revisionFlag is 0, any text flow (-362) other than 0 or 4
				// falls back to 0 (the first-commit piece's 'align' is compared with flow values, as
				// the twin text-flow tests of RootTextView and the page direction setup are; -8, the
				// right-to-left flag, is only 0 or 1).
				if (layoutView && this.paraAttrs.layoutMode == 0 && this.paraAttrs.textDirection != 0 && this.paraAttrs.textDirection != 4) { // choice: the flag is layoutMode, as the twin guard at 11045 (layoutMode == 0 && text flow not 0 or 4 -> 0) reads it
					this.paraAttrs.textDirection = 0;
				}

				// Flows 0 and 4 (horizontal lines) compare heights with mode 2. Others compare
				// widths, using mode 1 for 1, 3 and 5 and mode 0 otherwise.
				if (this.paraAttrs.textDirection == 0 || this.paraAttrs.textDirection == 4) {
					firstView = true;
					alignmentMode = 2;
				} else {
					firstView = false;
					alignmentMode = 0;
					if (this.paraAttrs.textDirection == 1 || this.paraAttrs.textDirection == 3 || this.paraAttrs.textDirection == 5) {
						alignmentMode = 1;
					}
				}
			}
			Paragraph pAttrs = curr.getElement();
			boolean isFrag = curr.getNextFrag() != null ? true : false;
			int oldParaType = curr.getParaType();

			this.fillParaStyle((TextRangeElement) pAttrs, this.layoutState);

			if (!isFrag && !curr.isFrag() && curr.getHiddenParaStatus() == 0) {
				result = this.layoutView((OffsetAware) newParaView, curr, parent, viewBounds, dirtyBounds, startOffset, endOffset, minEndOffset, layoutStatus, (short) alignmentMode, result, layoutView);
				if (BitUtil.isBitSet(result, 0)) {
					dirtyBounds.reset();
					viewBounds.reset();
					return result;
				}
				// Spans are compared after truncation to int, so 12.3 becoming 12.8 is not a
				// change.
				boolean heightChanged = (!firstView || ((int) currOldHeight) != ((int) curr.getLayoutSpan((byte) 1)))
						&& (firstView || ((int) currOldWidth != (int) curr.getLayoutSpan((byte) 0)));
				if (!insertBalloon && heightChanged) {
					insertBalloon = true;
				}
				if ((oldParaType == curr.getParaType()) && curr.getHiddenParaStatus() == 0
						&& curr.getNextFrag() == null && !heightChanged) {
					long endOffset1 = curr.getEndOffset(this.document2);
					// An unchanged paragraph ending before sOffset lets the pass step to the next
					// view. A gap in offsets between views returns 1.
					if (endOffset1 < sOffset && endOffset1 != eOffset) {
						LayoutView next = curr.getNextView();
						if (next != null) {
							if (next.getStartOffset(this.document2) != endOffset1) {
								return result | 1;
							}
							if (insertBalloon) {
								this.positionChild(next, curr, (ManagedBorderBox) next.getBorder(), (short) alignmentMode);
							}
						}
						curr = (ParaView) next;
						if (curr == null) {
							return result | 1;
						}
						continue;
					}
					newParaView.setChildren(this.rightFloats);
					newParaView.setChildren(this.leftFloats);
					if (newParaView != null && newParaView.getType() == 8) {
						newParaView.setAnnotations(RevisionLayoutHelper.getInstance().mergeAnnotations(newParaView, document2, paraAttrs.revisions, newParaView.getLines()), document2);
					}
					int lineSize = newParaView.getLines() != null ? newParaView.getLines().size() : 0;
					boolean needLayout = alignSection(newParaView, 0) | insertBalloon;
					if (!needLayout && !hasAlignedFrameBetween(document2, startOffset, endOffset1)
							&& (paraAttrs.revisions == null || paraAttrs.revisions.size() <= 0) && preLinesSize == lineSize) {
						docView.setDirtyBounds(dirtyBounds);
					} else {
						docView.setDirtyBounds((ViewBounds) null);
					}

					docView.refreshPage(this.document2, (PageView) newParaView, 2); // choice: DocumentView.refreshPage (first-commit, uncalled): type 2 repaints and reports the page without arranging; newParaView is the page (fillPageStyle above)
					// A result of 0 returns here, skipping inline alignment of following views.
					if (result == 0) {
						dirtyBounds.reset();
						viewBounds.reset();
						return 0;
					}
					if (insertBalloon) {
						nextInset = (ParaView) curr.getNextView();
					} else {
						nextInset = null;
					}
				} else {
					if (curr.getNextFrag() != null) {
						dirtyBounds.reset();
						viewBounds.reset();
						return result | 1;
					}
					if (curr.getHiddenParaStatus() != 0) {
						dirtyBounds.reset();
						viewBounds.reset();
						return result | 1;
					}
					result |= 4;
					long endOffset1 = curr.getEndOffset(this.document2);
					ParaView next = (ParaView) curr.getNextView();
					if (endOffset1 == eOffset) {
						newParaView.setChildren(this.rightFloats);
						newParaView.setChildren(this.leftFloats);
						if (newParaView != null && newParaView.getType() == 8) {
							newParaView.setAnnotations(RevisionLayoutHelper.getInstance().mergeAnnotations(newParaView, document2, paraAttrs.revisions, newParaView.getLines()), document2);
						}
						int lineSize = newParaView.getLines() != null ? newParaView.getLines().size() : 0;
						boolean needLayout = alignSection(newParaView, 0) | insertBalloon;
						if (!needLayout && !hasAlignedFrameBetween(document2, startOffset, endOffset1)
								&& (paraAttrs.revisions == null || paraAttrs.revisions.size() <= 0) && preLinesSize == lineSize) {
							docView.setDirtyBounds(dirtyBounds);
						} else {
							docView.setDirtyBounds((ViewBounds) null);
						}
						nextInset = null;
					} else {
						if (endOffset1 <= sOffset) {
							if (next != null) {
								if (next.getStartOffset(this.document2) != endOffset1) {
									return result | 1;
								}
								if (insertBalloon) {
									this.positionChild(next, curr, (ManagedBorderBox) next.getBorder(), (short) alignmentMode);
								}
								curr = next;
								continue;
							}
							return result | 1;
						}
						if (!insertBalloon) {
							next = null;
						}
						if (next == null) {
							return result | 1;
						}
						newParaView.setChildren(this.rightFloats);
						newParaView.setChildren(this.leftFloats);
						if (newParaView != null && newParaView.getType() == 8) {
							newParaView.setAnnotations(RevisionLayoutHelper.getInstance().mergeAnnotations(newParaView, document2, paraAttrs.revisions, newParaView.getLines()), document2);
						}
						int lineSize = newParaView.getLines() != null ? newParaView.getLines().size() : 0;
						boolean needLayout = alignSection(newParaView, 0) | insertBalloon;
						if (!needLayout && !hasAlignedFrameBetween(document2, startOffset, endOffset1)
								&& (paraAttrs.revisions == null || paraAttrs.revisions.size() <= 0) && preLinesSize == lineSize) {
							docView.setDirtyBounds(dirtyBounds);
						} else {
							docView.setDirtyBounds((ViewBounds) null);
						}
						nextInset = next;
					}
				}
			} else {
				int oldStatus = curr.getHiddenParaStatus();
				int status = this.layoutView((OffsetAware) newParaView, curr, parent, viewBounds, dirtyBounds, startOffset, endOffset, minEndOffset, layoutStatus, (short) alignmentMode, result, layoutView);
				if (curr.getHiddenParaStatus() != oldStatus) {
					dirtyBounds.reset();
					viewBounds.reset();
					return status | 1;
				}
				boolean heightChanged = (!firstView || ((int) currOldHeight) != ((int) curr.getLayoutSpan((byte) 1)))
						&& (firstView || ((int) currOldWidth != (int) curr.getLayoutSpan((byte) 0)));
				if (!insertBalloon && heightChanged) {
					insertBalloon = true;
				}
				long halfEndOffset = curr.getEndOffset(this.document2);
				nextInset = curr.getNextView();
				// The half counts as finished when a type 3 view ends at or before sOffset, or
				// when sOffset lies outside it.
				boolean endHalf = curr.getType() == 3 && halfEndOffset <= sOffset || !curr.containPosition(sOffset, true);
				if (curr.getNextFrag() != null) {
					curr = (ParaView) curr.getNextFrag();
					// A continuation that did not exist before this layout returns 1. Outside
					// layoutView mode, so does one still in the same paragraph view.
					if (!isFrag || (!layoutView && ViewUtil.findContainerParent(curr) == newParaView)) {
						dirtyBounds.reset();
						viewBounds.reset();
						return status | 1;
					}
					if (docView.canLayoutFrag(curr)) {
						// Type 4 fragments are not laid out again; only their bounds are taken.
						if (curr.getType() != 4) {
							viewBounds.reset();
							newParaView.setChildren(this.leftFloats);
							newParaView.setChildren(this.rightFloats);
							newParaView.containsRange(this.document2, curr.getStartOffset(this.document2), sOffset);
							this.leftFloats.clear();
							this.rightFloats.clear();
							if (newParaView != null && newParaView.getType() == 8) {
								newParaView.setAnnotations(RevisionLayoutHelper.getInstance().mergeAnnotations(newParaView, document2, paraAttrs.revisions, newParaView.getLines()), document2);
							}
							alignSection(newParaView, 0);
							this.leftFloats.clear();
							this.rightFloats.clear();
							if (this.paraAttrs.revisions != null) {
								this.paraAttrs.revisions.clear();
							}
							if (layoutView) {
								newParaView = paraView;
							} else {
								newParaView = ViewUtil.findContainerParent(curr);
							}
							float fragOldWidth = curr.getLayoutSpan((byte) 0);
							float fragOldHeight = curr.getLayoutSpan((byte) 1);
							newParaView.containsRange(document2, startOffset, sOffset);
							this.document.fillParaAttrForView(this.attrSet.textModel, curr.getElement(), this.layoutState);
							viewBounds = curr.layout(this.document2, this.attrSet, this.paraAttrs, this.layoutState, this.leftFloats, this.rightFloats, viewBounds, startOffset, endOffset, minEndOffset, (short) alignmentMode, layoutStatus, this.paraAttrs.paperHeight);
							halfEndOffset = curr.getEndOffset(this.document2);
							endHalf = halfEndOffset <= sOffset;
							// This is the same truncated comparison as heightChanged, written as a
							// negation.
							boolean fragChanged = !(firstView && (int) fragOldHeight == (int) curr.getLayoutSpan((byte) 1)
									|| !firstView && (int) fragOldWidth == (int) curr.getLayoutSpan((byte) 0));
							if (!insertBalloon && fragChanged) {
								insertBalloon = true;
							}
						} else {
							viewBounds = curr.getViewBounds(viewBounds);
						}
						curr.setInvalidate(false);
						if (layoutView) {
							// 片段所在的段落视图与当前视图不同时，换算到当前视图的坐标
							LayoutView container = ViewUtil.findContainerParent(curr);
							if (container != newParaView && container != null && newParaView != null) {
								viewBounds.x += newParaView.getX() - container.getX();
								viewBounds.y += newParaView.getY() - container.getY();
							}
						}
						// Bounds are merged only when the dirty area is non-empty; otherwise the
						// view's bounds are copied in.
						if (!(dirtyBounds.width <= 0) && !(dirtyBounds.height <= 0)) {
							dirtyBounds.union(viewBounds);
						} else {
							dirtyBounds.x = viewBounds.x;
							dirtyBounds.y = viewBounds.y;
							dirtyBounds.width = viewBounds.width;
							dirtyBounds.height = viewBounds.height;
						}
						nextInset = curr.getNextView();
					} else {
						nextInset = null;
					}
				} else if (isFrag) {
					dirtyBounds.reset();
					viewBounds.reset();
					return status | 1;
				}
				result = status | 4;

				if (halfEndOffset == eOffset) {
					newParaView.setChildren(this.rightFloats);
					newParaView.setChildren(this.leftFloats);
					if (newParaView != null && newParaView.getType() == 8) {
						newParaView.setAnnotations(RevisionLayoutHelper.getInstance().mergeAnnotations(newParaView, document2, paraAttrs.revisions, newParaView.getLines()), document2);
					}
					int lineSize = newParaView.getLines() != null ? newParaView.getLines().size() : 0;
					boolean needLayout = alignSection(newParaView, 0) | insertBalloon;
					if (!needLayout && !hasAlignedFrameBetween(document2, startOffset, halfEndOffset)
							&& (paraAttrs.revisions == null || paraAttrs.revisions.size() <= 0) && preLinesSize == lineSize) {
						docView.setDirtyBounds(dirtyBounds);
					} else {
						docView.setDirtyBounds((ViewBounds) null);
					}
					nextInset = null;
				} else {
					if (endHalf) {
						if (nextInset != null) {
							if (nextInset.getStartOffset(this.document2) != halfEndOffset) {
								return result | 1;
							}
							if (insertBalloon) {
								this.positionChild(nextInset, curr, (ManagedBorderBox) nextInset.getBorder(), (short) alignmentMode);
							}
							curr = (ParaView) nextInset;
							if (curr == null) {
								return result | 1;
							}
							continue;
						}
						return result | 1;
					}
					if (!insertBalloon) {
						nextInset = null;
					}
					newParaView.setChildren(this.rightFloats);
					newParaView.setChildren(this.leftFloats);
					if (newParaView != null && newParaView.getType() == 8) {
						newParaView.setAnnotations(RevisionLayoutHelper.getInstance().mergeAnnotations(newParaView, document2, paraAttrs.revisions, newParaView.getLines()), document2);
					}
					int lineSize = newParaView.getLines() != null ? newParaView.getLines().size() : 0;
					boolean needLayout = alignSection(newParaView, 0) | insertBalloon;
					if (!needLayout && !hasAlignedFrameBetween(document2, startOffset, halfEndOffset)
							&& (paraAttrs.revisions == null || paraAttrs.revisions.size() <= 0) && preLinesSize == lineSize) {
						docView.setDirtyBounds(dirtyBounds);
					} else {
						docView.setDirtyBounds((ViewBounds) null);
					}
				}
			}
			break;
		}
		// Following views are realigned only when bits 0 and 1 are clear and a next view exists.
		// This always replaces the dirty bounds with null.
		if (((result & 0x03) == 0) && (nextInset != null)) {
			result = this.alignInlineViews(nextInset, (OffsetAware) newParaView, result, alignmentMode);
			if (BitUtil.isBitSet(result, 0)) {
				dirtyBounds.reset();
				viewBounds.reset();
				return result;
			}
			ParagraphView nextParaView = ViewUtil.findContainerParent(nextInset);
			if (nextParaView != null && nextParaView.getType() == 8) {
				nextParaView.setAnnotations(RevisionLayoutHelper.getInstance().mergeAnnotations(nextParaView, document2, paraAttrs.revisions, nextParaView.getLines()), document2);
			}
			alignSection(ViewUtil.findContainerParent(nextInset), 0);
			docView.setDirtyBounds((ViewBounds) null);
		}
		dirtyBounds.reset();
		viewBounds.reset();
		return result;
	}

	/**
	 * The base implementation returns start and ignores the view, iterator and end.
	 */
	protected long resolveOffset(DocumentView view, ViewIterator it, long start, long end) {
		return start;
	}

	/**
	 * 跳过隐藏的节，得到需要布局的节
	 *
	 * @param sect 当前节
	 * @return 跳过隐藏的节后，需要布局的节
	 */
	protected Paragraph nextVisibleSection(Paragraph sect) {
		// The walk never passes the end of area 0.
		long or_E = document2.getAreaEndOffset(0);
		long eof = sect.getEndOffset(document2);
		// The style manager is fetched lazily on first use.
		if (document == null) {
			document = (AttributeStyleManager) document2.getAttributeStyleManager();
		}
		while (eof < or_E) {
			// The section's last character decides visibility; j + 1 is the first offset of the
			// next section.
			long j = eof - 1;
			Paragraph l = document2.getLeaf(j);
			Paragraph p = document2.getParagraph0(j);
			if (!document.isReversionHidden(l, p, attrSet)) {
				break;
			}
			sect = document2.getSection(j + 1);
			eof = sect.getEndOffset(document2);
		}
		return sect;
	}
	protected CharAttributes groupParaStyle;

	/**
	 * Skips hidden sections, starting at the given section, and sections
	 * whose last paragraph is hidden by revisions.
	 * 
	 * @param p
	 *            the section to start from
	 * @param view
	 *            view whose body position is updated when sections are skipped
	 * @return the first visible section, null if the rest of the area is hidden
	 */
	Paragraph skipHiddenSections(Paragraph p, DocumentView view) {
		p.getEndOffset(document2);
		long offset = p.getStartOffset(document2);
		long areaEndOffset = document2.getAreaEndOffset(0L);
		boolean isSectionHidden = document.isSectionHidden(p);
		long nextStart = offset;
		for (; isSectionHidden; isSectionHidden = document.isSectionHidden(p)) {
			nextStart = p.getEndOffset(document2);
			// A hidden run reaching the area end means nothing visible remains, so the cursor is
			// reset, the body view is cleared and null is returned.
			if (nextStart >= areaEndOffset) {
				viewCursor.reset();
				if (view != null) {
					view.savedIndex = viewCursor.getBodyIndex();
					view.savedView = null;
				}
				return null;
			}

			p = document2.getSection(nextStart);
		}

		// The cursor and view are moved only when at least one hidden section was skipped.
		if (nextStart > offset) {
			viewCursor.seekBodyOffset(nextStart);
			if (view != null) {
				view.savedIndex = viewCursor.getBodyIndex();
				view.savedView = null;
			}
		}

		// Sections whose last paragraph is hidden by revisions are skipped too. The section
		// reaching the area end is returned even if hidden.
		while (true) {
			long endPos = p.getEndOffset(document2);
			if (endPos >= areaEndOffset) {
				return p;
			}
			// End offsets are exclusive. For a section spanning 100 to 250, the last character is
			// at 249, and the next section is looked up at 250.
			long lastPos = endPos - 1L;
			Paragraph leaf = document2.getLeaf(lastPos);
			Paragraph p1 = document2.getParagraph0(lastPos);

			if (!document.isReversionHidden(leaf, p1, this.attrSet)) {
				break;
			}

			p = document2.getSection(lastPos + 1L);
		}

		return p;
	}


	/**
	 * Lays out the given view into the given area.
	 * 
	 * @param x
	 *            begin position
	 * @param y
	 * @param width
	 *            available width
	 * @param height
	 *            available height
	 * @param startPos
	 *            start model's offset
	 * @param endPos
	 *            end model's offset
	 * @param obj
	 *            object to be layout
	 * @return always null
	 */
	@Override
	public LayoutView createLayout(float x, float y, float width,
			float height, long startPos, long endPos, LayoutView obj) {
		// The engine keeps per-call state in fields (current section, float vectors, attrSet,
		// paraAttrs), so every layout call runs under one lock; overlapping calls would overwrite
		// each other's state.
		synchronized (this.lock) {
			int objType = obj.getType();
			// Types 3, 4 and 66 take fragment layout, types 10 and 47 take document layout, and
			// any other type is ignored.
			if (objType != 3 && objType != 4) {
				if (objType == 10 || objType == 47) {
					this.layoutElement((DocumentView) obj, startPos, endPos, x, y);
					return null;
				}
				if (objType != 66) {
					return null;
				}
			}

			this.layoutFragment(x, y, width, height, (ParaView) obj);
			this.resetState();
			return null;
		}
	}

	/**
	 * get pre paragraph view's next paragraph, creating it if needed
	 * 
	 * @param reView
	 *            parent view
	 * @param preview
	 *            pre paragraph view
	 * @param p1
	 *            existing paragraph view, or null
	 * @param p
	 *            model's paragraph element
	 * @return paragraph LayoutView
	 */
	protected LayoutView getOrCreateFragment(Document2 doc,
			LayoutView reView, LayoutView preview, LayoutView p1, long start,
			Paragraph p) {
		// With no view, a new node is linked after preview, or as first child. On a type mismatch,
		// a new node is inserted before p1, keeping p1 as its next view. Otherwise p1 is reused
		// and re-pointed at p.
		if (p1 == null) {
			p1 = NodeFactory.createDefaultParaNode(this.document, p, doc);
			if (preview == null) {
				reView.setChildView(p1);
			} else {
				preview.setNextView(p1);
				p1.setPreView(preview);
			}

			p1.setParent(reView);
		} else if (isParaTypeMismatch(p, p1)) {
			LayoutView v = NodeFactory.createDefaultParaNode(this.document, p,
					doc);
			if (preview == null) {
				reView.setChildView(v);
			} else {
				preview.setNextView(v);
				v.setPreView(preview);
			}

			v.setParent(reView);
			v.setNextView(p1);
			p1.setPreView(v);
			p1 = v;
		} else {
			p1.setElement(p);
		}

		((ParaView) p1).setFragOffset(start, doc);
		return p1;
	}

	/**************************************************************************
	 * create para's view, and lay them out into page
	 *************************************************************************/
	protected void layoutFragment(float x0, float y0, float w, float h,
			ParaView o) {
		ParaView paraView = o;
		this.document2 = o.getDocument();
		this.layoutState.inLayout = true; // choice: as FlowRootView.layoutFragment (inLayout set on entry, cleared on exit)
		// The annotation vector is reused across calls and emptied so earlier fragments'
		// annotations are not merged into this cell.
		if (this.paraAttrs.annotations == null) {
			this.paraAttrs.annotations = new Vector<>();
		} else {
			this.paraAttrs.annotations.clear();
		}

		// With lastOffset zero, fillPageStyle passes a page limit of 0.
		this.lastOffset = 0L;
		this.endLimit = this.document2.getAreaEndOffset(0L);
		long fragLeftPos = o.getStartOffset(this.document2);
		ParagraphView cell = ViewUtil.findContainerParent(o);
		if (WpTextUtils.getAreaMask(fragLeftPos) == 0L) {
			this.currentElement = this.document2.getSection(fragLeftPos);
			this.currentElement = this.nextVisibleSection(this.currentElement);
		} else {
			this.currentElement = cell.getElement();
		}

		long type = WpTextUtils.getAreaMask(o.getStartOffset(this.document2));
		this.fillDocStyle(this.document2, this.attrSet);
		this.fillPageStyle(this.currentElement, cell, type, this.paraAttrs);
		DirectionUtil.applyPageAttributes(cell, this.paraAttrs, this.attrSet);
		Paragraph p = o.getElement();
		long paraRightStart = p.getStartOffset(this.document2);

		if (ViewUtil.isHiddenRange(this.document2, this.document, // choice: the boolean Paragraph form of this call, joined to isHiddenRange as at line 7104, CellMetrics and MainApp
				this.attrSet, this.paraAttrs,
				this.document2.getParagraph(paraRightStart - 1L))) {
			Paragraph p2 = this.document2.getParagraph(paraRightStart - 1L);
			this.layoutState.hasPending = true; // choice: the pending revisions of RevisionLayoutHelper (hasPending, pendingStart, pendingEnd; only the start is reset)
			this.layoutState.pendingStart = ((TrackHandler) this.document2
					.getHandler(22)).getTrackerFind().getMinRevisionStart(
					this.document2, p2.getStartOffset(this.document2));
			this.layoutState.pendingEnd = p2.getEndOffset(this.document2);
			List<Balloon> annos = cell.getLines();
			if (annos != null && annos.size() > 0) {
				// If a balloon of shape type 2 already starts at this revision start, the marking
				// is cancelled.
				for (int i = annos.size() - 1; i >= 0; --i) {
					Balloon anno = annos.get(i);
					if (anno.getShapeType() == 2
							&& anno.getStartOffset(this.document2) == this.layoutState.pendingStart) {
						this.layoutState.hasPending = false;
						this.layoutState.pendingStart = -1L;
						break;
					}
				}
			}
		}

		// Layout runs to the larger of the view end and the element end.
		long fragEnd = Math.max(o.getEndOffset(this.document2),
				o.getElemEnd(this.document2));
		this.leftFloats.clear();
		this.rightFloats.clear();
		if (cell != null) {
			cell.filterLines(this.leftFloats);
		}

		boolean inSubArea;
		if (type == 1152921504606846976L || type == 2305843009213693952L) {
			inSubArea = true;
		} else {
			inSubArea = false;
		}

		// Bits 3 and 6 are set only for position type 0, and bit 4 when this is the first
		// fragment. Bit 29 is set in revision areas, and bit 20 only during the multi-fragment
		// loop.
		int flags = 0;
		if (type == 0L) {
			flags = BitUtil.setBit(flags, 3, true);
		}

		this.fillParaStyle((TextRangeElement) p, this.layoutState);
		flags = BitUtil.setBit(flags, 2, true);
		flags = BitUtil.setBit(flags, 8, true);
		flags = BitUtil.setBit(flags, 4, o.getPreView() == null);
		flags = BitUtil.setBit(flags, 6, type == 0L);
		flags = TextLayoutUtil.setBit(flags, 29, RevisionLayoutHelper
				.getInstance().isInRevisionArea(o));
		short direction = o.getDirection();
		if (this.paraAttrs.layoutMode == 0
				&& this.paraAttrs.textDirection != 0
				&& this.paraAttrs.textDirection != 4
				&& inSubArea) {
			this.paraAttrs.textDirection = 0;
		}

		if (type == 4611686018427387904L || type == 3458764513820540928L) {
			this.layoutState.snapToGrid = false;
		}

		LayoutView parent = o.getParent();
		boolean inGb = false;

		// inGb is set when any ancestor is a Balloon, and parent is left pointing at it.
		while (parent != null) {
			if (parent instanceof Balloon) {
				inGb = true;
				break;
			}

			parent = parent.getParent();
		}

		// Inside a balloon, attrSet.textModel is swapped for a fresh TextModel. The saved model is put
		// back before both returns.
		TextModel savedModel = this.attrSet.textModel;
		if (inGb) {
			this.attrSet.textModel = new TextModel();
			int balloonType = ((Balloon) parent).getType();
			RevisionLayoutHelper.resetAttributes((byte) balloonType, this.attrSet.textModel);
			if (this.textBuffer == null) {
				this.textBuffer = new ParagraphAttributes();
			} else {
				this.textBuffer.reset();
			}

			this.textBuffer.textDirection = 0;
			if (this.groupParaStyle == null) {
				this.groupParaStyle = new CharAttributes();
			} else {
				this.groupParaStyle.reset();
			}

			this.document2.getAttributeStyleManager().fillParaAttrForView(
					this.attrSet.textModel, p, this.groupParaStyle);
			if (balloonType == 1 || balloonType == 2) {
				this.groupParaStyle.lineSpacingType = 5;
				this.groupParaStyle.lineSpacing = 1.2F;
			}

			this.groupParaStyle.snapToGrid = false;

			emo.commonkit.border.Border border = o.border; // choice: ParaView.border is a Border (as ParaView.paintBorder reads it); the first commit's leftSpace..bottomSpace are its side spaces
			// The border gap plus the border width becomes each indent. A left space of 4 and a
			// left width of 1 give a left indent of 5.
			if (border != null) {
				this.groupParaStyle.leftIndent = border.leftSpace + border.getLeftLineWidth(); // choice: Border's line widths (getLeftSize, the side's line length)
				this.groupParaStyle.rightIndent = border.rightSpace + border.getRightLineWidth();
				this.groupParaStyle.spaceBefore = border.topSpace + border.getTopLineWidth();
				this.groupParaStyle.spaceAfter = border.bottomSpace + border.getBottomLineWidth();
			}

			if (o.getType() == 4) {
				this.groupParaStyle.pendingStart = this.layoutState.pendingStart;
				this.groupParaStyle.pendingEnd = this.layoutState.pendingEnd;
			}
		}

		// Inside a balloon, separate attribute objects are used, so the shared paraAttrs and
		// layoutState keep their page values.
		ParagraphAttributes paraStyle = inGb ? this.textBuffer : this.paraAttrs;
		CharAttributes paraState = inGb ? this.groupParaStyle : this.layoutState;
		if (o.getParent() instanceof TableCellView2) {
			TableCellView2 tableCell = (TableCellView2) o.getParent();
			boolean merged = tableCell.isMerged();
			TextModel model = this.attrSet.textModel;
			// allowTableSplit is forced true only while cell attributes are filled, then restored.
			boolean oldAllowSplit = model.allowTableSplit;
			model.allowTableSplit = true;
			if (merged) {
				this.document.fillParaAttrForView(
						TableUtils2.documentModel, p, paraState);
				paraState.cellStyle = tableCell.getTableContext().getCellStyle();
			} else {
				this.document.fillParaAttrForView(model, p, paraState);
			}

			model.allowTableSplit = oldAllowSplit;
			RootView root = tableCell.getRoot();
			int rootType = -1;
			if (root != null) {
				rootType = root.getType();
			}

			if (rootType == 18 || rootType == 14 || rootType == 16) {
				paraState.snapToGrid = false;
			}

			// In compatibility mode, space before is dropped only for a cell's first part, and
			// space after only when the paragraph ends at the fragment end.
			if (this.attrSet.trimCellSpacing) { // choice: the cell spacing trim flag of the CellMetrics twin; the dropped spacing is the automatic one fillParaAttrForView sets (spaceBeforeAuto/spaceAfterAuto; TableCellView2.fillParaAttr: autoSpaceBefore)
				if (paraState.spaceBeforeAuto
						&& tableCell.getPreFollow() == null) {
					paraState.spaceBefore = 0.0F;
				}

				if (paraState.spaceAfterAuto
						&& p.getEndOffset(this.document2) == fragEnd) {
					paraState.spaceAfter = 0.0F;
				}
			}

			if (!this.attrSet.allowTrim) { // choice: the CellMetrics twin's flag at the same slot (after the cell spacing block)
				paraState.lineNumbers = false; // choice: the shown line numbers are CharAttributes.lineNumbers
			}

			// Page-flow controls do not apply inside table cells.
			paraState.pageBreakBefore = false;
			paraState.keepLinesTogether = false; // choice: the keep-lines and widow (-319 bits 1, 0) fields fillParaAttrForView fills and the layouter reads
			paraState.keepWithNext = false;
			paraState.isolatedParaControl = false;
			paraState.ratio = 0.35F; // choice: the 0.35 of the CellMetrics twin (attr.ratio = 0.35f, first-commit field)
			if (tableCell.getTableContext().isContinued(tableCell) // choice: the CellMetrics twin (merge = getTableContext().isContinued(cellview); kind 4 -> 1 for a later paragraph)
					&& o.getPreView() != null
					&& paraState.alignment == 4) {
				paraState.alignment = 1;
			}

			// For content types 0 to 5, a row that the revision view hides marks the whole paragraph as pending.
			if (this.document2.getContentType() >= 0
					&& this.document2.getContentType() <= 5
					&& ((AttributeStyleManager) this.document2
							.getAttributeStyleManager()).isHiddenCell((TableRow) tableCell
							.getCellInfo().getParent(), // choice: the test of the twin CellMetrics passage (types 0-5, paragraph range), on the cell's parent row
							this.attrSet)) {
				paraState.hasPending = true;
				paraState.pendingStart = p
						.getStartOffset(this.document2);
				paraState.pendingEnd = p
						.getEndOffset(this.document2);
			}
		}

		// For this view type, rewind to the first fragment through getPreFollow, then lay out
		// every following fragment in order.
		if (o.getType() == 4) {
			flags = BitUtil.setBit(flags, 20, true);
			// start from the first fragment of the paragraph
			while (true) {
				FollowView preFollow = ((TableView) paraView).getPreFollow();
				if (preFollow == null) {
					break;
				}
				paraView = (ParaView) preFollow;
			}

			this.leftFloats.clear();
			ParagraphView prevContainer = null;

			for (; paraView != null; paraView = (ParaView) paraView
					.getNextFrag()) {
				flags = BitUtil.setBit(flags, 4, paraView.getPreView() == null);
				ParagraphView container = ViewUtil.findContainerParent(paraView);
				if (container != null) {
					container.appendChild(paraView);
				}

				// When the container changes, the previous container gets the floats collected for
				// it and is re-laid out as wrapped, and the vector is emptied. The last container
				// is handled after the loop with wrapped false.
				if (container != prevContainer) {
					if (prevContainer != null) {
						prevContainer.setChildren(this.leftFloats);
						prevContainer.layoutRange(this.document2, 0L, Long.MAX_VALUE,
								paraStyle.rangeOption);
						prevContainer.setWrapped(true);
						this.leftFloats.clear();
					}

					if (container != null) {
						container.filterLines(this.leftFloats);
					}

					prevContainer = container;
				}

				float xx = paraView.getX();
				float yy = paraView.getY();
				float ww = paraView.getLayoutSpan((byte) 0);
				float hh = paraView.getHeight();
				if (direction == 2) {
					DirectionUtil.layoutParagraph(this.document2, this.attrSet,
							paraStyle, paraState, paraView,
							this.leftFloats, this.rightFloats, xx, yy, ww, hh,
							fragEnd, false, flags);
				} else if (direction == 1) {
					DirectionUtil.layoutParagraph(this.document2, this.attrSet,
							paraStyle, paraState, paraView,
							this.leftFloats, this.rightFloats, xx, yy, ww, hh,
							fragEnd, false, flags);
				} else if (direction == 0) {
					DirectionUtil.layoutParagraph(this.document2, this.attrSet,
							paraStyle, paraState, paraView,
							this.leftFloats, this.rightFloats, xx, yy, ww, hh,
							fragEnd, false, flags);
				} else {
					DirectionUtil.layoutParagraph(this.document2, this.attrSet,
							paraStyle, paraState, paraView,
							this.leftFloats, this.rightFloats, xx, yy, ww, hh,
							fragEnd, false, flags);
				}

				// In sub areas only the first fragment is laid out.
				if (inSubArea) {
					break;
				}
			}

			if (prevContainer != null) {
				prevContainer.setChildren(this.leftFloats);
				prevContainer.layoutRange(this.document2, 0L, Long.MAX_VALUE,
						paraStyle.rangeOption);
				prevContainer.setWrapped(false);
				this.leftFloats.clear();
			}

			flags = BitUtil.setBit(flags, 20, false);
			// Annotations are merged into the cell lines only outside revision areas, and only
			// when there are some.
			if (cell != null
					&& !TextLayoutUtil.isBitSet(flags, 29)
					&& paraStyle.annotations != null
					&& paraStyle.annotations.size() > 0) {
				RevisionLayoutHelper revision = RevisionLayoutHelper
						.getInstance();
				cell.layoutLines(revision.mergeAnnotations(cell,
						this.document2, paraStyle.annotations, cell.getLines()),
						this.document2);
				this.layoutAnnotations(cell, 2);
			}

			this.attrSet.textModel = savedModel;
			return;
		}

		// For a floating frame, the frame and its collected objects are the only left floats.
		if (o.getType() == 66) {
			flags = BitUtil.setBit(flags, 8, false);
			this.leftFloats.clear();
			this.leftFloats.add(o);
			((FloatFrameView) o)
					.getFloatObjects(this.leftFloats); // choice: the frame adds its float objects to the list (collectObjects)
		}

		if (o.getParent() instanceof CellView) {
			if (!((CellView) o.getParent()).isMerged()) {
				DirectionUtil.applyBorder(o.getPreView(), o,
						paraStyle, paraState,
						direction, false, true);
			}
		} else {
			DirectionUtil.applyBorder(o.getPreView(), o, paraStyle,
					paraState, direction, true, true);
		}

		ManagedBorderBox border = (ManagedBorderBox) o.getBorder();
		if (border != null) {
			// When another fragment follows, the border side facing it is opened and its gap
			// zeroed: bottom for direction 2, left for 1, right for 0.
			if (o.getNextFrag() != null) {
				if (direction == 2) {
					border.setBottomCollapsed(true);
					border.bottomPadding = 0.0F;
				} else if (direction == 1) {
					border.setTopCollapsed(true);
					border.thickness = 0.0F;
					w = o.getLayoutLocation((byte) 0);
				} else if (direction == 0) {
					border.setRightCollapsed(true);
					border.rightPadding = 0.0F;
				}
			}

			if (direction == 2) {
				h = o.getLayoutSpan((byte) 1);
			} else {
				w = o.getLayoutLocation((byte) 0);
			}
		}

		if (o.getParent() instanceof CellView) {
			DirectionUtil.layoutInCell(this.document2, this.attrSet, paraStyle,
					paraState, this.leftFloats, this.rightFloats,
					o, x0, y0, w, h, flags);
		} else if (direction == 2) {
			DirectionUtil
					.layoutParagraph(this.document2, this.attrSet, paraStyle,
							paraState, o, this.leftFloats,
							this.rightFloats, x0, y0, w, h, fragEnd, false,
							flags);
		} else if (direction == 1) {
			// Direction 1 starts from the right edge, so x0 10 with w 200 starts at 210.
			DirectionUtil.layoutParagraph(this.document2, this.attrSet, paraStyle,
					paraState, o, this.leftFloats,
					this.rightFloats, x0 + w, y0, w, h, fragEnd, false, flags);
		} else if (direction == 0) {
			DirectionUtil.layoutParagraph(this.document2, this.attrSet, paraStyle,
					paraState, o, this.leftFloats,
					this.rightFloats, x0, y0, w, h, fragEnd, false, flags);
		} else {
			DirectionUtil.layoutParagraph(this.document2, this.attrSet, paraStyle,
					paraState, o, this.leftFloats,
					this.rightFloats, x0, y0, w, h, fragEnd, false, flags);
		}

		if (cell != null
				&& !TextLayoutUtil.isBitSet(flags, 29)
				&& paraStyle.annotations != null
				&& paraStyle.annotations.size() > 0) {
			RevisionLayoutHelper revision = RevisionLayoutHelper.getInstance();
			cell.layoutLines(revision.mergeAnnotations(cell, this.document2,
					paraStyle.annotations, cell.getLines()), this.document2);
			this.layoutAnnotations(cell, 2);
		}

		if (paraStyle.annotations != null) {
			paraStyle.annotations.clear();
		}

		this.attrSet.textModel = savedModel;
		paraState.inLayout = false; // choice: as FlowRootView.layoutFragment
	}

	/**
	 * Fill document's style from root node
	 */
	protected void fillDocStyle(Document2 doc, LayoutContext style) {
		(this.document = (AttributeStyleManager) doc.getAttributeStyleManager())
				.fillDocAttrForView((AttributeSet2) doc, style);
		// renderMode is forced after the fill. This method also sets this.document, which later
		// fills depend on.
		style.model.renderMode = 10;
	}

	/**
	 * Updates the page number at a section start and sets the deleting flag
	 * from the section type and the page parity.
	 */
	protected void updatePageParity(Paragraph nextElem, int offset) {
		boolean result = false;
		boolean leftPage = offset == 0;

		CharFormat format = this.document
				.getPageNumberFormat((AttributeSet2) nextElem);
		boolean continuous;
		if (format != null) {
			continuous = format.isContinuous();
			// Numbering restarts at the format's start number, plus one when the body cursor is
			// already more than one position past the section start.
			if (!continuous) {
				this.pageNumber = format.getStartNumber();
				if (viewCursor.getBodyOffset() > nextElem.getStartOffset(this.document2) + 1L) {
					this.pageNumber++;
				}
			}
		} else {
			continuous = true;
		}

		int type = this.document.getSectionType(nextElem);
		// Type 2 forces an even page number and type 3 an odd one, bumping by one (3 becomes 4, 4
		// becomes 5). deleting becomes true only if a bump happened, offset is non-zero and
		// numbering is continuous. The early returns leave deleting unchanged.
		if (type == 2) {
			int number = this.pageNumber;
			if (number % 2 == 0) {
				return;
			}

			this.pageNumber = number + 1;
			if (!leftPage && continuous) {
				result = true;
			}
		} else {
			if (type != 3) {
				// Other types change deleting only here, and only ever set it. For example,
				// pageNumber 4 with offset 2 compares even against odd, so deleting is set.
				if (type == 0 && this.paraAttrs.oddEvenPage && !leftPage) {
					boolean left = this.pageNumber % 2 == 0;
					boolean right = (offset + 1) % 2 == 0;
					if (left != right) {
						this.deleting = true;
					}
				}

				return;
			}

			int number = this.pageNumber;
			if (number % 2 != 0) {
				return;
			}

			this.pageNumber = number + 1;
			if (!leftPage && continuous) {
				result = true;
			}
		}

		this.deleting = result;
	}

	/**
	 * Fills page style from the section and adjusts widths for the page
	 * layout mode.
	 */
	protected void fillPageStyle(Paragraph nextElem, ParagraphView paraView,
			long nPosType, ParagraphAttributes attrs) {
		// sectionStart holds the section's end offset, which is also copied to attrs.sectionEnd.
		this.sectionStart = nextElem.getEndOffset(this.document2);

		this.document.fillPageAttrForView(nextElem, attrs);
		attrs.endLimitOffset = this.sectionStart; // choice: the section end is the limit the page layout reads as endLimitOffset (never set elsewhere)
		attrs.pageLimit = this.lastOffset > 0L ? this.pageLimit : 0L;
		attrs.lastOffset = this.lastOffset;
		int l;
		float len = 0f;
		float dx = 0f;
		// Page modes 3 and 4 halve the width. Mode 2 halves the width for orientation 0, otherwise
		// the height.
		if(attrs.multiPageType != 2){ // choice: pageMode read as the written multiPageType (twin at fillPageAttr in layoutPage: 2 vs 3/4)
			if (attrs.multiPageType == 3
					|| attrs.multiPageType == 4){
				attrs.paperWidth /=(2.0f);
				// Column widths are rescaled to the space left after margins, the gutter on this
				// axis and all column spaces, keeping their ratio and never going below 1. Widths
				// 100 and 300 with 200 available become 50 and 150. If the widths sum to zero,
				// every result is NaN, the comparison fails and each width becomes 1.
				if((attrs.textDirection == 0 || attrs.textDirection == 4) && attrs.columnCount > 1){ // the text flow (-362) fillPageAttrForView has just written
					dx = attrs.paperWidth - attrs.rightMargin  - attrs.leftMargin - ((attrs.bindingLinePosition == 0 || attrs.bindingLinePosition == 8) ? attrs.bindingLine : 0);
					l = attrs.columnSpacings.length; // choice: columnSpaces is the written columnSpacings
					for(int j = 0;j < l;j++){
						dx -= attrs.columnSpacings[j];
					}
					l = attrs.columnWidths.length;
					for(int j = 0;j < l;j++){
						len += attrs.columnWidths[j];
					}
					l = attrs.columnWidths.length;
					for(int j = 0;j < l;j++){
						attrs.columnWidths[j] = (attrs.columnWidths[j] * dx / len) > 1f? (attrs.columnWidths[j] * dx / len):1;
					}
				}
			}
		}else if(attrs.marginDirection == 0){ // choice: the page orientation is the written marginDirection (-39 of the margin setting; MsoStyleImporter stores mso-page-orientation landscape as 0, portrait as 1)
			attrs.paperWidth /=(2.0f);
			if((attrs.textDirection == 0 || attrs.textDirection == 4) && attrs.columnCount > 1){
				dx = attrs.paperWidth - attrs.rightMargin  - attrs.leftMargin - ((attrs.bindingLinePosition == 0 || attrs.bindingLinePosition == 8) ? attrs.bindingLine : 0);
				l = attrs.columnSpacings.length;
				for(int j = 0;j < l;j++){
					dx -= attrs.columnSpacings[j];
				}
				l = attrs.columnWidths.length;
				for(int j = 0;j < l;j++){
					len += attrs.columnWidths[j];
				}
				l = attrs.columnWidths.length;
				for(int j = 0;j < l;j++){
					attrs.columnWidths[j] = (attrs.columnWidths[j] * dx / len) > 1f? (attrs.columnWidths[j] * dx / len):1;
				}
			}
		}else{
			attrs.paperHeight /=(2.0f);
			// When the height is halved, columns are rescaled along the height, and only for text
			// flows other than 0 and 4.
			if((attrs.textDirection != 0 && attrs.textDirection != 4) && attrs.columnCount > 1){
				dx = attrs.paperHeight - attrs.aboveMargin  - attrs.belowMargin - ((attrs.bindingLinePosition == 2 || attrs.bindingLinePosition == 2) ? attrs.bindingLine : 0);
				l = attrs.columnSpacings.length;
				for(int j = 0;j < l;j++){
					dx -= attrs.columnSpacings[j];
				}
				l = attrs.columnWidths.length;
				for(int j = 0;j < l;j++){
					len += attrs.columnWidths[j];
				}
				l = attrs.columnWidths.length;
				for(int j = 0;j < l;j++){
					attrs.columnWidths[j] = (attrs.columnWidths[j] * dx / len) > 1f? (attrs.columnWidths[j] * dx / len):1;
				}
			}
		}
		this.fillSectionStyle(attrs, nPosType, paraView, nextElem);
	}

	void setViewStyle(LayoutContext attrSet) {
		this.attrSet = attrSet;
	}

	protected void fillSectionStyle(ParagraphAttributes attrs, long nPosType,
			ParagraphView paraView, Paragraph nextElem) {
		// Outside grid modes 1 and 2, column handling is off and alignment is on. Table split ends
		// false only for grid type 3 outside the two sub-area position types.
		if (attrs.blankColumnNum != 1 && attrs.blankColumnNum != 2) { // choice: the grid mode is the section draft-paper type, key -386 (getDraftType), which fillPageAttrForView stores as blankColumnNum (one column when set); its temp data is the draft grid
			attrSet.textModel.handleColumns = false;
			attrSet.textModel.columnLines = false;
			attrSet.textModel.columnSpacing = false;
			attrSet.textModel.alignBaseline = true;
			attrSet.textModel.alignPictures = true;
			attrSet.textModel.alignShapes = true;
			attrSet.textModel.alignFrames = true;
			attrSet.textModel.alignTables = true;

			if (attrs.gridType != 3 || nPosType == 1152921504606846976L
					|| nPosType == 2305843009213693952L) {
				attrSet.textModel.allowTableSplit = true;
				return;
			}
		} else {
			// Grid modes outside sub areas turn column handling on. Mode 1 ends with
			// allowTableSplit false, mode 2 leaves it true.
			if (nPosType != 1152921504606846976L
					&& nPosType != 2305843009213693952L) {
				attrSet.textModel.handleColumns = true;
				attrSet.textModel.columnLines = true;
				attrSet.textModel.columnSpacing = true;
				attrSet.textModel.allowTableSplit = attrs.blankColumnNum == 2;
				attrSet.textModel.alignBaseline = false;
				attrSet.textModel.alignPictures = false;
				attrSet.textModel.alignShapes = false;
				attrSet.textModel.alignFrames = false;
				attrSet.textModel.alignTables = false;

				// The temp data is read by index: chars per line, char pitch, lines per page, line
				// pitch, column offset.
				float[] columns = (float[]) ((ComposeElement) nextElem)
						.getTempData(2);
				if (columns != null) {
					attrs.gridType = (attrs.blankColumnNum == 1) ? (byte) 3 : (byte) 1;
					attrs.lineCharCount = (short) columns[0]; // choice: the grid values are the written lineCharCount/lineCharSpan/pageLineCount/pageLineSpan (fillPageAttrForView)
					attrs.lineCharSpan = columns[1];
					attrs.pageLineCount = (short) columns[2];
					attrs.pageLineSpan = columns[3];
					attrSet.textModel.columnOffset = columns[4];
				}

				if (attrs.blankColumnNum != 1) {
					return;
				}
			} else {
				attrSet.textModel.handleColumns = false;
				attrSet.textModel.columnLines = false;
				attrSet.textModel.columnSpacing = false;
				attrSet.textModel.allowTableSplit = true;
				attrSet.textModel.alignBaseline = true;
				attrSet.textModel.alignPictures = true;
				attrSet.textModel.alignShapes = true;
				attrSet.textModel.alignFrames = true;
				attrSet.textModel.alignTables = true;
				return;
			}
		}

		attrSet.textModel.allowTableSplit = false;
	}

	protected void fillParaStyle(TextRangeElement p, CharAttributes s) {
		// The two sub-area position types are filled without the layout model.
		long type = WpTextUtils.getAreaMask(p.getStartOffset(this.document2));
		if (type != 1152921504606846976L && type != 2305843009213693952L) {
			this.document.fillParaAttrForView(this.attrSet.textModel, p, s);
		} else {
			this.document.fillParaAttrForView(p, s);
		}

		// snapToGrid is only ever set here, never cleared.
		if ((!TableUtils.hasTableAt(this.document2, p.getStartPos()) || p
				.getType(this.document2) == 0)
				&& this.document.getGridSetting(p) != null
				&& !TextFrameUtil.isSpecialPara(this.document2, p)) {
			s.snapToGrid = true;
		}
	}



	protected void paintRow(DocumentView view, PageView row, float rowInsets,
			float rowY, float rowX, int from, int fitSortSize, float fitAlign) {
		DirectionUtil.layoutFitted(view, row, rowInsets, rowY, rowX, from,
				fitSortSize, fitAlign);
	}
	protected ParagraphAttributes currentParaAttrs;


	/**
	 * viewCursor must be non-null, and its document's style manager must be an
	 * AttributeStyleManager or the cast fails.
	 */
	public void attach(ContainerView2 model, FragmentSource flowView, FragmentSource headerView, FragmentSource footnoteView, FragmentSource footerView, ViewIterator viewCursor) {
		this.model = model;
		borderA = flowView;
		borderB = headerView;
		endNoteView = footnoteView;
		borderD = footerView;
		this.viewCursor = viewCursor;
		document2 = viewCursor.getTextRange();
		document = (AttributeStyleManager)document2.getAttributeStyleManager();
	}



	/**
	 * Re-aligns the page that holds view (a paragraph, or the container of a changed inset) after
	 * its content changed, with align as in alignSection(PageView, byte). True when the page's
	 * first section is aligned other than to the top, since its views then moved and the caller
	 * must lay them out again; false when nothing moved.
	 */
	protected boolean alignSection(ParagraphView view, int align) {
		PageView page = ViewUtil.getPageView(view);
		if (page == null || page.getChildView() == null) {
			return false;
		}
		Document2 doc = page.getDocument();
		Paragraph section = doc.getSectionElement(doc.getSectionIndex(page.getChildView().getElemStart(doc)));
		if (section == null || document.getSectionAlignType(section.getAttributes()) == 0) {
			return false;
		}
		alignSection(page, (byte) align);
		return true;
	}

	/**
	 * Maps align to a move direction. 0 and 4 move vertically, 1, 3 and 5 move horizontally toward
	 * smaller x, and 2 moves toward larger x. Any other value falls back to vertical.
	 */
	protected void alignSection(PageView view, byte align) {
		/*
		 * 按照小节的对齐方式（居中、靠后、两端对齐）移动或拉伸该view下的小节视图，
		 * 同时调整对应的浮动对象
		 */

		// 移动方向：0-纵向移动，1-横向减少，2-横向增加
		int alignType = 0;
		if (align == 0 || align == 4)
			alignType = 0;
		else if (align == 1 || align == 3 || align == 5)
			alignType = 1;
		else if (align == 2)
			alignType = 2;
		Document2 doc = view.getDocument();
		LayoutView son = view.getChildView();
		LayoutView lastSon = view.getLastChild();
		// An empty page has nothing to align.
		if (lastSon == null || son == null) {
			return;
		}
		int sectionIndex = doc.getSectionIndex(son.getElemStart(doc));
		int lastSectionIndex = doc.getSectionIndex(lastSon.getElemStart(doc));
		if (sectionIndex != lastSectionIndex) {// 跨小节
			int newAlignType = 0;
			Paragraph section;
			// Ends as the alignment shared by every section on the page, or 0 as soon as any
			// section differs from the first one.
			for (int i = sectionIndex; i <= lastSectionIndex; i++) {// 判断所有相关小节对齐方式是否相同
				section = doc.getSectionElement(i);
				int sectionAlign = document.getSectionAlignType(
						section.getAttributes());
				if (newAlignType != sectionAlign) {
					newAlignType = i == sectionIndex ? sectionAlign : 0;
				}
			}
			if (newAlignType != 1 && newAlignType != 2) {
				if (newAlignType == 3) { // 所有小节的对齐方式都是两端对齐的话，需要不同小节进行特殊处理
					LayoutView lastView = view.getChildView();
					Paragraph lastSection = doc.getSectionElement(lastSectionIndex);
					// Assumes the last section has a child view on this page. Otherwise
					// getNextView runs off the list and the loop fails.
					while (lastView.getElement() != lastSection) {
						lastView = lastView.getNextView();
					}
					// 每个小节中最多的子视图个数
					IntList lineCounts = new IntList(6);
					// Free space is the last section view's extent minus its used spread. It is
					// spread over the gaps between rows. For example, 90 free across 4 rows gives
					// 3 gaps of 30.
					float freeSize = (alignType == 0 ? lastView.getHeight() : lastView.getWidth())
							- measureSpread(lastView, alignType, false);
					LayoutView sv = view.getChildView();
					while (sv != null) {
						Paragraph element = sv.getElement();
						int maxCount = 0;
						for (; sv != null && sv.getElement() == element; sv = sv.getNextView()) {
							int count = 0;
							for (LayoutView child = sv.getChildView(); child != null; child = child.getNextView()) {
								count++;
							}
							SectionView sectionView = (SectionView) sv;
							for (LayoutView tvp = sectionView.getFooterViews(); tvp != null; tvp = tvp.getNextView()) {
								count += tvp.getChildCount();
							}
							for (LayoutView tvp = sectionView.getHeaderViews(); tvp != null; tvp = tvp.getNextView()) {
								count += tvp.getChildCount();
							}
							if (count > maxCount) {
								maxCount = count;
							}
						}
						// Inserting at size() appends. There is one entry per section element, in
						// child order, and the second walk below reads it back by groupIndex in
						// that same order.
						lineCounts.insert(maxCount, lineCounts.getSize());
					}
					int groupCount = lineCounts.getSize();
					int totalCount = 0;
					for (int i = 0; i < groupCount; i++) {
						totalCount += lineCounts.get(i);
					}
					// With 0 or 1 rows there is no gap to fill. This check also keeps the division
					// below from dividing by zero.
					if (totalCount <= 1) {
						return;
					}
					float step = freeSize / (totalCount - 1);
					if (step < 1.0) {
						return;
					}
					List<LayoutItem> floatViews = view.getItems();
					LayoutItem[] floatArray = null;
					if (floatViews != null && floatViews.size() > 0) {
						// 以第一个浮动对象的起始位置为基准进行一次划分
						int size = floatViews.size();
						floatArray = new LayoutItem[size];
						floatViews.toArray(floatArray);
						// This is one quicksort partition pass, not a sort. Afterwards the first
						// item sits at index i. Items before it start no later than it, and items
						// after it start no earlier. Neither side is ordered.
						int i = 0,j = size - 1;
						LayoutItem tmp = floatArray[i];
						long tmpKey = tmp.getStartOffset(doc);
						while(i < j){
							while(i < j && floatArray[j].getStartOffset(doc) >= tmpKey){
								j --;
							}
							floatArray[i] = floatArray[j];
							while(i < j && floatArray[i].getStartOffset(doc) <= tmpKey){
								i ++;
							}
							floatArray[j] = floatArray[i];
						}
						floatArray[i] = tmp;
					}
					LayoutView layoutView = view.getChildView();
					int groupIndex = -1;
					int floatViewIndex = 0;
					float offset = 0.0F;
					while (layoutView != null) {
						Paragraph element = layoutView.getElement();
						groupIndex++;
						int count = lineCounts.get(groupIndex);
						for (; layoutView != null && layoutView.getElement() == element; layoutView = layoutView.getNextView()) {
							float sectionSize;
							if (alignType == 0) {
								sectionSize = layoutView.getHeight();
							} else {
								sectionSize = layoutView.getWidth();
							}
							if (alignType == 0) {
								layoutView.setY(layoutView.getY() + offset);
								float height = layoutView.getHeight();
								// Earlier sections grow by their share. The last section has
								// already been shifted by the full offset, so it shrinks by that
								// amount to keep its far edge in place.
								layoutView.setHeight(element != lastSection ? height + count * step : height - offset);
							} else {
								float x = layoutView.getX();
								float width;
								if (alignType == 1) {
									layoutView.setX(x - offset);
									if (element == lastSection) {
										width = layoutView.getWidth() - offset;
									} else {
										width = layoutView.getWidth() + count * step;
									}
								} else {
									layoutView.setX(x + offset);
									if (element == lastSection) {
										width = layoutView.getWidth() - offset;
									} else {
										width = layoutView.getWidth() + count * step;
									}
								}
								layoutView.setWidth(width);
							}
							// measureAndJustify returns the next unused float index, which is
							// carried from one section view to the next.
							floatViewIndex = justifyViews(floatArray, floatViewIndex,
									(element == lastSection ? sectionSize - offset : sectionSize + count * step)
									- measureSpread(layoutView, alignType, true), (SectionView) layoutView, alignType, element == lastSection);
						}
						// Offset grows after each section element, so every later group is shifted
						// by the space given to all groups before it.
						offset += count * step;
					}
				}else {
					Paragraph lastSection = doc.getSectionElement(lastSectionIndex);
					int lastSectionAlignType = document.getSectionAlignType(
							lastSection.getAttributes());
					if (lastSectionAlignType == 3) {
						LayoutView lastView;
						for (lastView = view.getChildView(); lastView.getElement() != lastSection; lastView = lastView.getNextView()) {}
						List<LayoutItem> floatViews = view.getItems();
						LayoutItem[] floatArray = null;
						if (floatViews != null && floatViews.size() > 0) {
							// 以第一个浮动对象的起始位置为基准进行一次划分
							int size = floatViews.size();
							floatArray = new LayoutItem[size];
							floatViews.toArray(floatArray);
							int i = 0,j = size - 1;
							LayoutItem tmp = floatArray[i];
							long tmpKey = tmp.getStartOffset(doc);
							while(i < j){
								while(i < j && floatArray[j].getStartOffset(doc) >= tmpKey){
									j --;
								}
								floatArray[i] = floatArray[j];
								while(i < j && floatArray[i].getStartOffset(doc) <= tmpKey){
									i ++;
								}
								floatArray[j] = floatArray[i];
							}
							floatArray[i] = tmp;
						}
						// 找到最后一个小节中的第一个浮动对象
						int floatViewIndex = 0;
						if (floatArray != null && floatArray.length > 0) {
							long lastSectionStart = lastSection.getStartOffset(doc);
							// Scans from the end for the last float starting before the last
							// section. Index 0 is never tested. If nothing earlier is found, the
							// index stays 0.
							for (int i = floatArray.length - 1; i > 0; i--) {
								if (floatArray[i].getStartOffset(doc) < lastSectionStart) {
									floatViewIndex = i + 1;
									break;
								}
							}
						}
						for (; lastView != null && lastView.getElement() == lastSection; lastView = lastView.getNextView()) {
							floatViewIndex = justifyViews(floatArray, floatViewIndex,
									(alignType == 0 ? lastView.getHeight() : lastView.getWidth())
									- measureSpread(lastView, alignType, true), (SectionView) lastView, alignType, true);
						}
					}
				}
			}else {
				LayoutView lastView = view.getChildView();
				Paragraph lastSection = doc.getSectionElement(lastSectionIndex);
				while (lastView.getElement() != lastSection) {
					lastView = lastView.getNextView();
				}
				// Centre alignment (1) moves by half the free space, end alignment (2) by all of
				// it. For example, 120 free gives 60 or 120.
				float step = (alignType == 0 ? lastView.getHeight() : lastView.getWidth())
						- measureSpread(lastView, alignType, false);
				if (newAlignType == 1) {
					step /= 2.0F;
				}
				if (step < 1.0) {
					return;
				}
				for (LayoutView tvp = view.getChildView(); tvp != null; tvp = tvp.getNextView()) {
					if (alignType == 0) {
						tvp.setY(tvp.getY() + step);
					} else {
						float x = tvp.getX();
						tvp.setX(alignType == 1 ? x - step : x + step);
					}
				}
			}
		} else {// 不跨小节，居中或者靠后对齐时整体移动
			// Uses the paraAttrs field, not the align argument. For example, a view of 500 with a
			// section spread of 300 moves by 100 when centred and 200 when aligned to the end.
			if (paraAttrs.sectionAlignType == 1 || paraAttrs.sectionAlignType == 2) { // choice: the section's vertical alignment (-333, 1 centre, 2 end, 3 justified), as the cross-section branch above reads getSectionAlignType; direction is the -8 bidi flag
				SectionView sectionView = (SectionView) view.getChildView();
				float viewSize;
				if (alignType == 0) {
					viewSize = sectionView.getHeight();
				} else {
					viewSize = sectionView.getWidth();
				}
				float sectionSize = measureSpread(sectionView, alignType, false);// 获取小节的长度
				float step = paraAttrs.sectionAlignType == 1
						? (viewSize - sectionSize) / 2.0F : (viewSize - sectionSize);
				if (step < 1.0f) {
					return;
				}
				SectionView tw;
				LayoutView tvp = view.getChildView();
				// Every child must be a SectionView. Casting null yields null, which ends the loop
				// after the last child.
				while ((tw = ((SectionView) tvp)) != null) {
					tvp = tw.getChildView();
					if (alignType == 0) {
						while ((tvp) != null) {
							tvp.setY(tvp.getY() + step);
							tvp = tvp.getNextView();
						}
						tvp = tw.getHeaderViews();
						while (tvp != null) {
							tvp.setY(tvp.getY() + step);
							tvp = tvp.getNextView();
						}
						tvp = tw.getFooterViews();
						while (tvp != null) {
							tvp.setY(tvp.getY() + step);
							tvp = tvp.getNextView();
						}
					} else if(alignType == 1){
						while ((tvp) != null) {
							tvp.setX(tvp.getX() - step);
							tvp = tvp.getNextView();
						}
						tvp = tw.getHeaderViews();
						while (tvp != null) {
							tvp.setX(tvp.getX() - step);
							tvp = tvp.getNextView();
						}
						tvp = tw.getFooterViews();
						while (tvp != null) {
							tvp.setX(tvp.getX() - step);
							tvp = tvp.getNextView();
						}
					}else {
						while ((tvp) != null) {
							tvp.setX(tvp.getX() + step);
							tvp = tvp.getNextView();
						}
						tvp = tw.getHeaderViews();
						while (tvp != null) {
							tvp.setX(tvp.getX() + step);
							tvp = tvp.getNextView();
						}
						tvp = tw.getFooterViews();
						while (tvp != null) {
							tvp.setX(tvp.getX() + step);
							tvp = tvp.getNextView();
						}
					}
					tvp = tw.getNextView();
				}
				// 把所有浮动对象移动到对应位置上
				List<LayoutItem> floatViews = view.getItems();
				int ownCount = floatViews != null ? floatViews.size() : 0;
				if (ownCount > 0) {
					for (int i = 0; i < ownCount; i++) {
						LayoutItem item = floatViews.get(i);
						item.setInvalidate(true);
						// Only items whose row is 49 are moved. The others are only invalidated
						// and then revalidated.
						if (item.getRow() == 49) {
							com.android.a.a.d.n org = item.getTransform();
							// A missing transform is replaced by a new n.a before its coordinates
							// are read.
							if (org == null) {
								org = new com.android.a.a.d.n.a();
							}
							com.android.a.a.d.n newPos = new com.android.a.a.d.n.a();
							double x = org.a();
							double y;
							if (alignType == 0) {
								y = org.b() + step;
							} else {
								if (alignType == 1) {
									x -= step;
								} else {
									x += step;
								}
								y = org.b();
							}
							newPos.a(x, y);
							item.setTransform(newPos);
						}
						item.setInvalidate(false);
					}
				}
				return;

			}else if (paraAttrs.sectionAlignType == 3) {
				List<LayoutItem> floatViews = view.getItems();
				LayoutItem[] floatArray = null;
				if (floatViews != null && floatViews.size() > 0) {
					// 以第一个浮动对象的起始位置为基准进行一次划分
					int size = floatViews.size();
					floatArray = new LayoutItem[size];
					floatViews.toArray(floatArray);
					int i = 0,j = size - 1;
					LayoutItem tmp = floatArray[i];
					long tmpKey = tmp.getStartOffset(doc);
					while(i < j){
						while(i < j && floatArray[j].getStartOffset(doc) >= tmpKey){
							j --;
						}
						floatArray[i] = floatArray[j];
						while(i < j && floatArray[i].getStartOffset(doc) <= tmpKey){
							i ++;
						}
						floatArray[j] = floatArray[i];
					}
					floatArray[i] = tmp;
				}
				LayoutView layoutView = view.getChildView();
				SectionView lv;
				float sectionSize;
				int floatViewIndex = 0;
				while ((lv = ((SectionView)layoutView)) != null) {
					sectionSize = alignType == 0 ? lv.getHeight() : lv.getWidth();
					// In justify mode each section view is stretched into its own free space,
					// independent of the others.
					float step = sectionSize - measureSpread(lv, alignType, true);// 获取小节的可利用长度
					floatViewIndex = justifyViews(floatArray, floatViewIndex, step, lv, alignType, true);
					layoutView = lv.getNextView();
				}
			}
		}
	}
    private boolean isFirstNote;

    void hasContentInRange(ParagraphView page, long startOffset, long endOffset) {
        PageView pageView = (PageView) page;
        // keepTogether2 changes only for this call and is restored at the end. In compact mode it
        // follows whether the page had sections. Sections are kept only in compact mode when it
        // stays off.
        boolean savedKeepTogether2 = this.keepTogether2;
        if (this.compactMode && !savedKeepTogether2) {
            this.keepTogether2 = pageView.hasSections();
        }
        if (!this.compactMode || this.keepTogether2) {
            pageView.clearSections();
        }
        this.currentElement = pageView.getElement();
        // The document and its style manager are taken from the view cursor on first use and kept
        // for later pages.
        if (this.document2 == null) {
            this.document2 = this.viewCursor.getTextRange();
        }
        if (this.document == null) {
            this.document = (AttributeStyleManager) this.document2.getAttributeStyleManager();
        }
        this.endLimit = this.document2.getAreaEndOffset(0L);
        this.lastOffset = 0L;
        this.fillPageStyle(this.currentElement, pageView, 0L, this.paraAttrs);
        int secFlags = BitUtil.setBit(0, 6, true);
        secFlags = BitUtil.setBit(secFlags, 4, true);
        secFlags = BitUtil.setBit(secFlags, 3, true);
        if (this.compactMode) {
            secFlags = BitUtil.setBit(secFlags, 19, true);
        }
        if (this.keepTogether2) {
            secFlags = BitUtil.setBit(secFlags, 25, true);
        }
        this.leftFloats.clear();
        this.rightFloats.clear();
        if (this.model.getType() == 47) {
            pageView.clearSections();
        }
        this.paraAttrs.layoutInfos = new ArrayList(); // choice: the tracked list is the page attrs' List<LayoutInfo> layoutInfos (the type FloatLayout.resetCoordinateStates takes)
        this.finished = false;
        boolean printView;
        if (this.model.getType() == 47) {
            LayoutView preView = pageView.getPreView();
            // The running page number carries over only when the previous view ends at the same
            // index as this page; otherwise it restarts at 1.
            this.pageNumber = preView != null && ((ParagraphView) preView).getEndIndex() == pageView.getEndIndex()
                    ? this.pageNumber : 1;
            printView = false;
        } else if (this.viewCursor.getBodyOffset() <= this.currentElement.getStartOffset(this.document2)
                || pageView.getPreView() != null && pageView.getPreView().getElement() != this.currentElement
                && this.viewCursor.getBodyOffset() > this.currentElement.getStartOffset(this.document2)) {
            int startIdx;
            if (!this.attrSet.pageMode) { // choice: the written pageMode flag, 0 read as off
                // Count the preceding views; empty lines count twice.
                ParagraphView lastView = (ParagraphView) pageView.getPreView();
                startIdx = 0;
                for (; lastView != null; lastView = (ParagraphView) lastView.getPreView()) {
                    ++startIdx;
                    if (lastView.isEmptyLine() && !this.attrSet.pageMode) {
                        ++startIdx;
                    }
                }
            } else {
                startIdx = pageView.getNodeIndex();
            }
            this.updatePageParity(this.currentElement, startIdx);
            printView = true;
        } else {
            printView = false;
        }
        if (this.paraAttrs.keepLinesMode == 1 || this.paraAttrs.keepLinesMode == 2) { // choice: keepMode is the frame keep-lines mode (0 unset, 1 keep, 2 may break) that FlowRootView sets
            this.paraAttrs.pendingContent = null;
        }
        pageView.setParagraphAttributes(this.paraAttrs, printView);
        pageView.setPageNumber(this.pageNumber);
        pageView.setShowHeaderFooter(this.deleting);
        ParagraphView section;
        // This runs only when deleting outside page mode 0. The new section takes the page's node
        // index and is inserted after the page's previous view, and the page moves up one. For
        // example, index 4 gives section 4 and page 5, and the section shows the previous page
        // number.
        if (this.deleting && this.attrSet.pageMode) {
            section = (ParagraphView) NodeFactory.createView(pageView.getElement(), this.model.getType3(), null);
            int startIdx = pageView.getNodeIndex();
            section.setNodeIndex(pageView.getNodeIndex());
            pageView.setNodeIndex(startIdx + 1);
            ((DocumentView) this.model).insertChild(pageView.getPreView(), section);
            section.setSize(pageView.getWidth(), pageView.getHeight());
            section.setPageNumber(this.pageNumber - 1);
        } else {
            section = null;
        }
        ++this.pageNumber;
        this.deleting = false;
        this.lastOffset = 0L;
        // pageLimit starts at endOffset. Float placement and the lastOffset step may replace it
        // during the passes.
        this.pageLimit = endOffset;
        // State restored before each repeated layout pass.
        int startIdx2 = this.viewCursor.getBodyIndex();
        LayoutView pending = this.viewCursor.getBodyPending();
        LayoutView end;
        int endIdx;
        if (this.endNoteView != null) {
            endIdx = this.viewCursor.getTailIndex();
            end = this.viewCursor.getTailPending();
        } else {
            end = null;
            endIdx = 0;
        }
        int columnCount = this.columnCount;
        // This is read after deleting was reset above, so every retry restores false, not the
        // value the caller left.
        boolean d = this.deleting;
        // This is captured after the increment, so a retry keeps this page's number and does not
        // increment it again.
        int page2 = this.pageNumber;
        boolean next = this.continuedToNextPage;
        int prevIdx = this.pendingIndex;
        Paragraph[] paras = this.elements;
        LayoutView head = this.viewCursor.getHeadPending();
        int headIdx = this.viewCursor.getHeadIndex();
        boolean keep = this.keepTogether;
        // Text flow (-362, the MSOTXFL values RootTextView also tests) 0 and 4 map the direction
        // flag to 0 or 1, and flows 1, 3 and 5 map it to 2 or 3. Flow 2 uses 2 or 3 with the flag
        // reversed. Any other flow gets a single pass with no retry.
        if (this.paraAttrs.textDirection == 0 || this.paraAttrs.textDirection == 4) {
            pageView.setDirection(this.paraAttrs.direction == 0 ? (short) 0 : (short) 1); // choice: the direction flag is the section direction that fillPageAttrForView writes
            long floatStart = 0L;
            boolean clearAnnotations = true;
            boolean splitFlag = false;
            boolean retried = false;
            // Lays the page out again while floating objects or page-number fields change the result.
            while (true) {
                // The list is created when absent and emptied only before the first pass.
                if (this.paraAttrs.revisionInfo == null) {
                    this.paraAttrs.revisionInfo = new Vector();
                } else if (clearAnnotations) {
                    this.paraAttrs.revisionInfo.clear();
                    clearAnnotations = false;
                }
                // Objects left in rightFloats move to leftFloats. rightFloats is then emptied, so
                // its size after layout reflects only this pass.
                this.leftFloats.addAll(this.rightFloats);
                this.rightFloats.clear();
                boolean hadFrame = pageView.hasFrameContent();
                this.layoutColumn(pageView, secFlags);
                FloatLayout.resetCoordinateStates(this.document2, pageView, 0L, this.viewCursor.getBodyOffset(), this.paraAttrs.layoutInfos);
                boolean done;
                // New objects force another pass. floatStart becomes their smallest start offset
                // and is passed to findOffsetInRange later.
                if (this.rightFloats.size() > 0) {
                    floatStart = FloatLayout.minStartOffset(this.document2, this.rightFloats);
                    done = true;
                } else if (!splitFlag && (this.leftFloats.size() > 0 || hadFrame != pageView.hasFrameContent())) {
                    pageView.setObjects(this.leftFloats);
                    this.leftFloats.clear();
                    // A positive result becomes pageLimit and forces another pass. splitFlag then
                    // keeps this branch from running on later passes. A result of zero or less
                    // also lands in pageLimit, and the loop may end.
                    if ((this.pageLimit = pageView.findOffsetInRange(this.document2, floatStart, this.viewCursor.getBodyOffset(), this.paraAttrs.layoutInfos)) > 0L) {
                        this.leftFloats.clear();
                        pageView.setFloatingObjects(this.leftFloats);
                        done = true;
                        splitFlag = true;
                    } else {
                        done = false;
                    }
                } else {
                    done = false;
                }
                if (done) {
                    // The last laid-out body child sits at the body index minus one, clamped to 0.
                    // After a split its element end is used; otherwise its view end is used.
                    if (this.lastOffset == 0L || splitFlag) {
                        int idx = this.viewCursor.getBodyIndex();
                        if (idx > 0) {
                            idx--;
                        }
                        LayoutView lastChild = this.borderA.getChildAt(idx);
                        if (lastChild != null) {
                            this.lastOffset = splitFlag ? lastChild.getElemEnd(this.document2) : lastChild.getEndOffset(this.document2);
                        }
                    }
                    // Once an end offset is known without a split, the page may run to the end of
                    // area 0 again.
                    if (this.lastOffset > 0L && !splitFlag) {
                        this.pageLimit = this.endLimit;
                    }
                }
                // splitMode 2 and keepFlag each force exactly one extra pass, because retried is
                // set when the first repeat begins. The PNUtility flag stays set through that pass
                // and is cleared after the loop.
                if (this.paraAttrs.splitMode == 2 && !retried) {
                    PNUtility.setFlag(true);
                    done = true;
                }
                if (this.paraAttrs.keepFlag && !retried) {
                    done = true;
                }
                if (!done) {
                    break;
                }
                // Each repeat rewinds the body, tail and head cursors and reapplies the paragraph
                // attributes, so the next pass starts where the first one did.
                this.viewCursor.setBodyIndex(startIdx2);
                this.viewCursor.setBodyPending(pending);
                this.currentElement = pageView.getElement();
                this.fillPageStyle(this.currentElement, pageView, 0L, this.paraAttrs);
                if (this.endNoteView != null) {
                    this.viewCursor.setTailIndex(endIdx);
                    this.viewCursor.setTailPending(end); // choice: the tail cursor is rewound as the body one (index + pending); setEndState took the saved tail pending view
                }
                this.columnCount = columnCount;
                this.deleting = d;
                this.pageNumber = page2;
                this.continuedToNextPage = next;
                this.elements = paras;
                this.pendingIndex = prevIdx;
                this.keepTogether = keep;
                this.viewCursor.setHeadIndex(headIdx);
                this.viewCursor.setHeadPending(head);
                retried = true;
            }
            PNUtility.setFlag(false);
        } else if (this.paraAttrs.textDirection == 1 || this.paraAttrs.textDirection == 3 || this.paraAttrs.textDirection == 5) {
            pageView.setDirection(this.paraAttrs.direction == 0 ? (short) 2 : (short) 3);
            long floatStart = 0L;
            boolean clearAnnotations = true;
            boolean splitFlag = false;
            boolean retried = false;
            while (true) {
                if (this.paraAttrs.revisionInfo == null) {
                    this.paraAttrs.revisionInfo = new Vector();
                } else if (clearAnnotations) {
                    this.paraAttrs.revisionInfo.clear();
                    clearAnnotations = false;
                }
                this.leftFloats.addAll(this.rightFloats);
                this.rightFloats.clear();
                this.layoutParagraphLines(pageView, secFlags);
                FloatLayout.resetCoordinateStates(this.document2, pageView, 0L, this.viewCursor.getBodyOffset(), this.paraAttrs.layoutInfos);
                boolean done;
                if (this.rightFloats.size() > 0) {
                    floatStart = FloatLayout.minStartOffset(this.document2, this.rightFloats);
                    done = true;
                } else if (!splitFlag && (this.leftFloats.size() > 0 || !pageView.hasFrameContent())) {
                    pageView.setObjects(this.leftFloats);
                    this.leftFloats.clear();
                    if ((this.pageLimit = pageView.findOffsetInRange(this.document2, floatStart, this.viewCursor.getBodyOffset(), this.paraAttrs.layoutInfos)) > 0L) {
                        this.leftFloats.clear();
                        pageView.setFloatingObjects(this.leftFloats);
                        done = true;
                        splitFlag = true;
                    } else {
                        done = false;
                    }
                } else {
                    done = false;
                }
                if (done) {
                    if (this.lastOffset == 0L || splitFlag) {
                        int idx = this.viewCursor.getBodyIndex();
                        if (idx > 0) {
                            idx--;
                        }
                        LayoutView lastChild = this.borderA.getChildAt(idx);
                        if (lastChild != null) {
                            this.lastOffset = splitFlag ? lastChild.getElemEnd(this.document2) : lastChild.getEndOffset(this.document2);
                        }
                    }
                    if (this.lastOffset > 0L && !splitFlag) {
                        this.pageLimit = this.endLimit;
                    }
                }
                if (this.paraAttrs.splitMode == 2 && !retried) {
                    PNUtility.setFlag(true);
                    done = true;
                }
                if (this.paraAttrs.keepFlag && !retried) {
                    done = true;
                }
                if (!done) {
                    break;
                }
                this.viewCursor.setBodyIndex(startIdx2);
                this.viewCursor.setBodyPending(pending);
                this.currentElement = pageView.getElement();
                this.fillPageStyle(this.currentElement, pageView, 0L, this.paraAttrs);
                if (this.endNoteView != null) {
                    this.viewCursor.setTailIndex(endIdx);
                    this.viewCursor.setTailPending(end);
                }
                this.columnCount = columnCount;
                this.deleting = d;
                this.pageNumber = page2;
                this.continuedToNextPage = next;
                this.elements = paras;
                this.pendingIndex = prevIdx;
                this.keepTogether = keep;
                this.viewCursor.setHeadIndex(headIdx);
                this.viewCursor.setHeadPending(head);
                retried = true;
            }
            PNUtility.setFlag(false);
        } else if (this.paraAttrs.textDirection == 2) {
            pageView.setDirection(this.paraAttrs.direction != 0 ? (short) 2 : (short) 3);
            long floatStart = 0L;
            boolean clearAnnotations = true;
            boolean splitFlag = false;
            boolean retried = false;
            while (true) {
                if (this.paraAttrs.revisionInfo == null) {
                    this.paraAttrs.revisionInfo = new Vector();
                } else if (clearAnnotations) {
                    this.paraAttrs.revisionInfo.clear();
                    clearAnnotations = false;
                }
                this.leftFloats.addAll(this.rightFloats);
                this.rightFloats.clear();
                this.layoutRow(pageView, secFlags);
                FloatLayout.resetCoordinateStates(this.document2, pageView, 0L, this.viewCursor.getBodyOffset(), this.paraAttrs.layoutInfos);
                boolean done;
                if (this.rightFloats.size() > 0) {
                    floatStart = FloatLayout.minStartOffset(this.document2, this.rightFloats);
                    done = true;
                } else if (!splitFlag && (this.leftFloats.size() > 0 || !pageView.hasFrameContent())) {
                    pageView.setObjects(this.leftFloats);
                    this.leftFloats.clear();
                    if ((this.pageLimit = pageView.findOffsetInRange(this.document2, floatStart, this.viewCursor.getBodyOffset(), this.paraAttrs.layoutInfos)) > 0L) {
                        this.leftFloats.clear();
                        pageView.setFloatingObjects(this.leftFloats);
                        done = true;
                        splitFlag = true;
                    } else {
                        done = false;
                    }
                } else {
                    done = false;
                }
                if (done) {
                    if (this.lastOffset == 0L || splitFlag) {
                        int idx = this.viewCursor.getBodyIndex();
                        if (idx > 0) {
                            idx--;
                        }
                        LayoutView lastChild = this.borderA.getChildAt(idx);
                        if (lastChild != null) {
                            this.lastOffset = splitFlag ? lastChild.getElemEnd(this.document2) : lastChild.getEndOffset(this.document2);
                        }
                    }
                    if (this.lastOffset > 0L && !splitFlag) {
                        this.pageLimit = this.endLimit;
                    }
                }
                if (this.paraAttrs.splitMode == 2 && !retried) {
                    PNUtility.setFlag(true);
                    done = true;
                }
                if (this.paraAttrs.keepFlag && !retried) {
                    done = true;
                }
                if (!done) {
                    // This flow clears the flag before leaving the loop; the other two clear it
                    // after the loop.
                    PNUtility.setFlag(false);
                    break;
                }
                this.viewCursor.setBodyIndex(startIdx2);
                this.viewCursor.setBodyPending(pending);
                this.currentElement = pageView.getElement();
                this.fillPageStyle(this.currentElement, pageView, 0L, this.paraAttrs);
                if (this.endNoteView != null) {
                    this.viewCursor.setTailIndex(endIdx);
                    this.viewCursor.setTailPending(end);
                }
                this.columnCount = columnCount;
                this.deleting = d;
                this.pageNumber = page2;
                this.continuedToNextPage = next;
                this.elements = paras;
                this.pendingIndex = prevIdx;
                this.keepTogether = keep;
                this.viewCursor.setHeadIndex(headIdx);
                this.viewCursor.setHeadPending(head);
                retried = true;
            }
        } else {
            pageView.setDirection(this.paraAttrs.direction == 0 ? (short) 0 : (short) 1);
            this.layoutColumn(pageView, secFlags);
        }
        // Annotations are attached once, after the passes have settled.
        pageView.setAnnotations(RevisionLayoutHelper.getInstance().mergeAnnotations(pageView, this.document2, this.paraAttrs.revisionInfo, pageView.getComments()), this.document2); // choice: as FlowRootView:1354 (setAnnotations over mergeAnnotations)
        // Objects still pending in either list end up on the page.
        if (this.rightFloats.size() > 0) {
            this.leftFloats.addAll(this.rightFloats);
        }
        if (this.leftFloats.size() > 0) {
            pageView.setObjects(this.leftFloats);
        }
        pageView.setInvalidate(false);
        // alignSectionView is called with 1, then with the text flow only when autoHeight holds,
        // then with 2. shapeMode 0 always sets layout type 2, and shapeMode 1 takes the argument,
        // so either way the page ends with type 2.
        this.alignSectionView((ParagraphView) pageView, (short) 1);
        // autoHeight is false for bodyMode 0. It is also false for keepMode 1 or 2, unless
        // bodyMode is 2.
        boolean autoHeight = !(this.paraAttrs.bodyMode == 0
                || this.paraAttrs.bodyMode != 2 && (this.paraAttrs.keepLinesMode == 1 || this.paraAttrs.keepLinesMode == 2));
        if (autoHeight) {
            this.alignSectionView((ParagraphView) pageView, this.paraAttrs.textDirection);
        }
        this.alignSectionView((ParagraphView) pageView, (short) 2);
        this.keepTogether2 = savedKeepTogether2;
        if (section != null) {
            // The section is resized here because the page size is final only after
            // alignSectionView.
            section.setSize(pageView.getWidth(), pageView.getHeight());
        }
    }

    /**
     * Sets the page's size, margins, header and footer. Margins are swapped by parity and
     * alignKind, widened by the gutter and the word width, then grown to fit the header and
     * footer.
     */
    protected void alignSectionView(ParagraphView view, short type) {
        PageView page = (PageView) view;
        float leftMargin = this.paraAttrs.leftMargin;
        float rightMargin = this.paraAttrs.rightMargin;
        float topMargin = this.paraAttrs.aboveMargin;
        float bottomMargin = this.paraAttrs.belowMargin;
        float gutterMargin = this.paraAttrs.bindingLine; // choice: the gutter is the written bindingLine (twin passage at the page insets); header/footer gaps are headerSpace/footerSpace
        float headerMargin = this.paraAttrs.headerSpace;
        float footerMargin = this.paraAttrs.footerSpace;
        boolean even = page.getStartIndex() % 2 == 0;
        byte mirrorGutter = this.paraAttrs.multiPageType; // choice: the mirror/book-fold kind is the written multiPageType (2-4 are the page modes of fillPageStyle)
        float temp;
        // On an even start index, alignKind 1 or 4 swaps both pairs and anything else swaps only
        // top and bottom. On an odd one, alignKind 3, or 2 with wrapFlag 0, swaps both pairs.
        // alignKind 2 with another wrapFlag swaps nothing, and the rest swap top and bottom.
        if (even) {
            if (mirrorGutter != 1 && this.paraAttrs.multiPageType != 4) {
                temp = bottomMargin;
                bottomMargin = topMargin;
                topMargin = temp;
            } else {
                temp = rightMargin;
                rightMargin = leftMargin;
                leftMargin = temp;
                temp = bottomMargin;
                bottomMargin = topMargin;
                topMargin = temp;
            }
        } else if (mirrorGutter == 3 || this.paraAttrs.multiPageType == 2 && this.paraAttrs.marginDirection == 0) { // choice: the page orientation is the written marginDirection (-39 of the margin setting; MsoStyleImporter stores mso-page-orientation landscape as 0, portrait as 1)
            temp = rightMargin;
            rightMargin = leftMargin;
            leftMargin = temp;
            temp = bottomMargin;
            bottomMargin = topMargin;
            topMargin = temp;
        } else if (this.paraAttrs.multiPageType != 2) {
            temp = bottomMargin;
            bottomMargin = topMargin;
            topMargin = temp;
        }
        // The gutter goes to one side: result 0 is left, 1 is right, 2 is bottom, and anything
        // else is top. For example, gutter 18 with result 1 turns a right margin of 72 into 90.
        if (gutterMargin != 0.0f) {
            int idx = DirectionUtil.gutterSide(this.paraAttrs, even);
            if (idx == 0) {
                leftMargin += gutterMargin;
            } else if (idx == 1) {
                rightMargin += gutterMargin;
            } else if (idx == 2) {
                bottomMargin += gutterMargin;
            } else {
                topMargin += gutterMargin;
            }
        }
        int wdir = ((WPDocument) this.document2).getRevisionEditor().getBalloonSide(); // choice: the width added is the balloon area (wordWidth), put on the balloon side as in layoutColumn
        // For text direction 0 the width goes to the left margin, otherwise to the right, and it
        // also widens the page. For example, usedWidth 595 plus 10 gives a page 605 wide.
        float cjkMargin = ViewUtil.wordWidth(this.document2, this.attrSet, this.paraAttrs.paperWidth, this.paraAttrs.leftMargin, this.paraAttrs.rightMargin, (STWord) page.getContainer()); // choice: usedWidth/usedHeight and left/rightSpace read as the page attrs (paperWidth, margins) of the twin wordWidth calls
        if (wdir == 0) {
            leftMargin += cjkMargin;
        } else {
            rightMargin += cjkMargin;
        }
        this.paraAttrs.paperWidth += cjkMargin;
        page.setSize(this.paraAttrs.paperWidth, this.paraAttrs.paperHeight);
        boolean firstPage = this.currentElement.getStartOffset(this.document2) == this.viewCursor.getBodyOffset();
        int parity = even ? 0 : 1;
        Paragraph prev;
        Paragraph next;
        // First-page variants are used on the first page when firstBreak is set, and end variants
        // on even pages when lastBreak is set. Every other page gets the default pair.
        if (firstPage && this.paraAttrs.firstPageDifferent) { // choice: the first-page header/footer variant is the section's firstPageDifferent (bit 0 of -365, fillPageAttrForView)
            prev = WpTextUtils.getHeaderElementAt(this.document2, this.currentElement);
            next = WpTextUtils.getFooterElementAtStart(this.document2, this.currentElement);
        } else if (parity == 0 && this.paraAttrs.oddEvenPage) { // choice: the even-page variant is the section's oddEvenPage (bit 1 of -365, fillPageAttrForView)
            prev = WpTextUtils.getHeaderElementAtEnd(this.document2, this.currentElement);
            next = WpTextUtils.getFooterElementAtEnd(this.document2, this.currentElement);
        } else {
            prev = WpTextUtils.getHeaderElementAtStart(this.document2, this.currentElement);
            next = WpTextUtils.getFooterElementAtMid(this.document2, this.currentElement);
        }
        // The local bottomMargin is the top one (the header grows it) and topMargin the bottom one,
        // which setMargins takes in that order. The first call lets the header and footer layout see
        // the swapped, gutter-adjusted margins. The second call below applies any growth they
        // cause.
        page.setMargins(leftMargin, rightMargin, bottomMargin, topMargin);
        if (this.paraAttrs.shapeMode == 0) {
            page.setLayoutType((short) 2);
            // Text flows (-362) other than 0 and 4 are forced to 0 while the header and footer are
            // laid out, then restored.
            byte flow = this.paraAttrs.textDirection;
            if (flow != 0 && flow != 4) {
                this.paraAttrs.textDirection = 0;
            }
            this.layoutTextFrame(page, parity, prev, leftMargin, rightMargin); // choice: the horizontal header is layoutTextFrame (header area bit 60, the page's style block between the left and right insets, the twin of the footer's layoutParagraphTail); layoutColumn is the vertical right-edge header of type 1 and takes top/bottom
            this.layoutParagraphTail(page, parity, next, leftMargin, rightMargin);
            // Each margin grows to at least the part's height plus its gap. For example, bottom 72
            // with a 40 header and a 36 gap becomes 76.
            if (page.isHeaderActive()) {
                bottomMargin = Math.max(bottomMargin, page.getHeaderHeight() + headerMargin);
            }
            if (page.hasFooterSection()) {
                topMargin = Math.max(topMargin, page.getFooterHeight() + footerMargin);
            }
            this.paraAttrs.textDirection = flow;
        } else if (this.paraAttrs.shapeMode == 1) {
            page.setLayoutType(type);
            if (type == 2) {
                this.layoutTextFrame(page, parity, prev, leftMargin, rightMargin); // choice: the horizontal header, as in the shapeMode 0 branch above
                this.layoutParagraphTail(page, parity, next, leftMargin, rightMargin);
                if (page.isHeaderActive()) {
                    bottomMargin = Math.max(bottomMargin, page.getHeaderHeight() + headerMargin);
                }
                if (page.hasFooterSection()) {
                    topMargin = Math.max(topMargin, page.getFooterHeight() + footerMargin);
                }
            } else if (type == 1) {
                // Type 1 lays the header and footer out with the bottom and top margins. Their
                // spans widen the right and left margins; type 0 does the reverse. Other shapeMode
                // values lay out neither.
                this.layoutColumn(page, parity, prev, bottomMargin, topMargin); // choice: the vertical header at the right edge (layoutColumn: x = paperWidth - rightMargin - width, height between the two margins), opposite the left-edge footer that layoutLine lays out for type 1
                this.layoutLine(page, parity, next, bottomMargin, topMargin);
                if (page.isHeaderActive()) {
                    rightMargin = Math.max(rightMargin, page.getHeaderSpan() + headerMargin);
                }
                if (page.hasFooterSection()) {
                    leftMargin = Math.max(leftMargin, page.getFooterSpan() + footerMargin);
                }
            } else if (type == 0) {
                this.layoutFloatingParagraph(page, parity, prev, bottomMargin, topMargin); // choice: the header at the left edge: layoutFloatingParagraph (uncalled in the first commit) lays out the header area at x = leftMargin between the two margins, the mirror of layoutLine (the type 1 footer) and of layoutColumn above
                this.layoutElement(page, parity, next, bottomMargin, topMargin);
                if (page.isHeaderActive()) {
                    leftMargin = Math.max(leftMargin, page.getHeaderSpan() + headerMargin);
                }
                if (page.hasFooterSection()) {
                    rightMargin = Math.max(rightMargin, page.getFooterSpan() + footerMargin);
                }
            }
        }
        page.setMargins(leftMargin, rightMargin, bottomMargin, topMargin);
        DirectionUtil.applyPageAttributes(page, this.paraAttrs, this.attrSet);
        // This runs only when no lastOffset was recorded. The loop visits prev, then next, then
        // stops. It visits a shared element once and does nothing when prev is null.
        if (this.lastOffset <= 0L) {
            // Places the floating objects anchored in the header and footer elements.
            Paragraph element = prev;
            while (element != null) {
                long start = element.getStartOffset(this.document2);
                long end = element.getEndOffset(this.document2);
                BlockView part = (BlockView) this.borderD.getChildByElement(element, this.document2);
                if (part != null) {
                    List trackedList;
                    // A part owned by another view brings its own tracked lines; a part on this
                    // page uses the page's pending floats.
                    if (part.getParent() != page) {
                        trackedList = part.getTrackLines();
                    } else {
                        trackedList = this.leftFloats;
                    }
                    if (trackedList != null && trackedList.size() > 0) {
                        List<LayoutItem> ps = FloatLayout.filterByParent(trackedList, page);
                        if (ps != null && ps.size() > 0) {
                            if (part.getParent() != page) {
                                // From another view only the page's style and background parts are
                                // placed. Each item is added to leftFloats at most once.
                                if (part == page.getStyle() || part == page.getBackground()) {
                                    for (LayoutItem item : ps) {
                                        FloatLayout.layoutObjects(page, item, null, 1.0f, true);
                                        if (!this.leftFloats.contains(item)) {
                                            this.leftFloats.add(item);
                                        }
                                    }
                                }
                            } else {
                                FloatLayout.layoutObjectsAll(this.document2, page, part, start, end, ps, false);
                            }
                        }
                    }
                }
                if (element == next) {
                    element = null;
                } else {
                    element = next;
                }
            }
        }
    }

    @Override
    public void setAutoLayout(boolean autoLayout) {
        this.isFirstNote = autoLayout;
    }

    /**
     * Returns true when no search applies. Otherwise it turns the fixed layout back on and
     * delegates with the view, offset and note index found here.
     */
    protected boolean findCaretView(DocumentView docView, ParagraphView node, int dir, long startOffset, long endOffset, int flags) {
        com.android.a.a.ae bounds = docView.getScaledParentBounds();
        if (bounds == null) {
            return true;
        }
        int fixedIndex;
        // After a relayout the walk starts from the root child at the index returned by
        // getFixedWidth. A fixed height of 0 or less ends the search.
        if (docView.isFixedLayout()) { // choice: the flag cleared on the next line, with the fixed size read after it
            docView.setFixedLayout(false);
            if (docView.getFixedHeight() <= 0) {
                return true;
            }
            fixedIndex = docView.getFixedWidth();
        } else {
            fixedIndex = -1;
        }
        // Bit 1 starts the walk one view later, but only when the start view came from bounds
        // rather than a fixed index.
        boolean followingCall = BitUtil.isBitSet(flags, 1);
        ParagraphView curview;
        if (fixedIndex >= 0) {
            curview = (ParagraphView) docView.getChildAt(fixedIndex);
        } else {
            curview = ViewUtil.findViewAt(docView, (float) bounds.a, (float) bounds.b);
        }
        if (followingCall && curview != null && fixedIndex < 0) {
            curview = (ParagraphView) curview.getNextView();
        }
        long startHigh = WpTextUtils.getHighBits(startOffset);
        // For these two high-bit values the target is the start view itself rather than the cached
        // or enclosing node.
        boolean specialOffset = startHigh == 1152921504606846976L || startHigh == 2305843009213693952L;
        // The walk stops once a view's y is at or past bounds.b plus bounds.d.
        int searchLevel = bounds.b + bounds.d;
        ParagraphView searchView;
        if (specialOffset) {
            searchView = curview;
        } else if (docView.headView != null) { // choice: the cached node is the earliest page the edits touched (DocumentView.headView, written on change and read nowhere else)
            searchView = docView.headView;
        } else {
            searchView = ViewUtil.findContainerParent(docView.getViewByOffset(startOffset));
        }
        long foundOffset = -1L;
        LayoutView tmpView;
        search: {
            if (searchView != null) {
                boolean findUpParent = true;
                while (curview != null) {
                    // Views with a lower node index than the target are skipped. The exceptions
                    // are the target itself, node, and index 0 when node is null.
                    if (findUpParent && searchView != curview && node != curview
                            && (node != null || curview.getNodeIndex() != 0)
                            && searchView.getNodeIndex() > curview.getNodeIndex()) {
                        curview = (ParagraphView) curview.getNextView();
                        continue;
                    }
                    // When the target sits directly before the current view, the walk moves onto
                    // it and stops skipping.
                    if (searchView.getNodeIndex() == curview.getNodeIndex() - 1) {
                        curview = searchView;
                        findUpParent = false;
                    }
                    LayoutView subView = curview.getChildView();
                    if (subView != null) {
                        tmpView = subView.getChildView();
                        if (tmpView != null && tmpView.getElement() != null) {
                            // An empty table node fragment of type 4 is passed over; any other
                            // grandchild with an element gives the offset.
                            if (!tmpView.isFrag() || tmpView.getType() != 4 || !TableUtils2.isEmptyNode(tmpView)) {
                                foundOffset = tmpView.getElemStart(this.document2);
                                break search;
                            }
                            curview = (ParagraphView) curview.getNextView();
                        } else {
                            // A grandchild without an element falls back to the start of the
                            // paragraph at startOffset.
                            if (tmpView != null) {
                                Paragraph curElem = this.document2.getParagraph0(startOffset);
                                if (curElem != null) {
                                    foundOffset = curElem.getStartOffset(this.document2);
                                }
                                break;
                            }
                            // Without a grandchild, only two other high-bit values walk backwards,
                            // and reaching the first view gives offset 0.
                            if (startHigh != 3458764513820540928L && startHigh != 4611686018427387904L) {
                                return true;
                            }
                            LayoutView preView = curview.getPreView();
                            if (preView == null) {
                                foundOffset = 0L;
                                break;
                            }
                            curview = (ParagraphView) preView;
                            findUpParent = false;
                        }
                    } else {
                        curview = (ParagraphView) curview.getPreView();
                        findUpParent = false;
                    }
                    if (curview != null && searchLevel <= curview.getY()) {
                        curview = null;
                    }
                }
            }
            // Normal loop exit and every plain break inside the loop land here. Only the labeled
            // break skips this, so tmpView survives only when a grandchild's element start was
            // found.
            tmpView = null;
        }
        int noteIndex;
        if (curview != null && WpTextUtils.isNoteElement(this.document2, curview.getElement())) {
            // Inside a note the index is the body child holding the found offset. A fragment
            // already at or past its element end ends the search; otherwise the next child is
            // used.
            noteIndex = this.borderA.getChildIndex(foundOffset, this.document2);
            if (tmpView != null && tmpView.isFrag()) {
                if (tmpView.getStartOffset(this.document2) >= tmpView.getElemEnd(this.document2)) {
                    return true;
                }
                noteIndex++;
            } else {
                tmpView = null;
            }
        } else {
            // Outside notes the original offset is kept and noteIndex is -1, so only a dir of -1
            // or less reaches the delegate.
            foundOffset = startOffset;
            noteIndex = -1;
        }
        if (dir <= noteIndex) {
            docView.setFixedLayout(true);
            return this.layoutSection(docView, curview, tmpView, dir, noteIndex, foundOffset, startOffset, startHigh);
        }
        return true;
    }
	
	protected boolean layoutSection(DocumentView docView, ParagraphView paragraphView, emo.i.i.layout.LayoutView nextpart, int nextstate, int startNext, long offset1, long offset2, long flags) {
		emo.i.i.layout.LayoutView child;
		long aux1 = 0;
		long loc = 0;
		boolean needskip=false;
		if (nextstate == 0 &&(paragraphView.getPreView() == null && docView.getType() != 47 )) {
			// first paragraph of documentview
			emo.doc.model.Paragraph section = document2.getSection(0);
			section.getEndOffset(document2);
			long aux = section.getStartOffset(document2);
			
			aux1 = document2.getAreaEndOffset(0);
			
			boolean hidden = document.isSectionHidden(section);
			offset1 = aux;
			// A run of hidden sections may be any length. If it reaches the area end, nothing is
			// visible and the method returns true without touching the page.
			while (hidden) {//需要跳过任意数量隐藏的分区
				offset1 = section.getEndOffset(document2);
				if (offset1 >= aux1) {
					return true;
				}
				section = document2.getSection(offset1);
				hidden = document.isSectionHidden(section);
			}
			// The cursor seeks only when hidden sections were skipped; otherwise layout starts
			// from body index 0 and offset 0.
			if(offset1 > aux) {
				viewCursor.seekBodyOffset( offset1);
				viewCursor.setBodyPending((emo.i.i.layout.LayoutView)null);
			}
			else{
				viewCursor.setBodyIndex(0);
				viewCursor.setBodyPending((emo.i.i.layout.LayoutView)null);
				offset1 = 0;
			}
			// Marks a fresh start so the head column is not synced against a previous pass.
			needskip = true;
		}
		else{
			viewCursor.setBodyIndex( startNext);
			viewCursor.setBodyPending(nextpart);
		}

		child = paragraphView.getChildView();
		boolean valid = true;
		if (child != null && !needskip) {  // prepare the second column
			child = ((SectionView) child).getHeaderViews(); // choice: the head column is the footnote chain: the iterator's head container is shapeFragments, from which SectionView builds headerViews (104)
			if (child != null) {
				loc = ((ComposeElement) child.getElement()).getLocation(document2);
				if(nextpart == null){
					nextpart = viewCursor.peekBody();
				}
				aux1 = (nextpart != null) ? nextpart.getStartOffset(document2) : loc;
				// The head column needs syncing only when its location lies in [0, aux1), before
				// the next body part starts; a negative location leaves it valid.
				valid = !(loc >= 0 && loc < aux1);
			}
		}

		if (valid) {
			elements = null;
			pendingIndex = 0;
			viewCursor.setHeadIndex((borderB != null) ? borderB.getChildTotal() : 0);
			viewCursor.setHeadPending((emo.i.i.layout.LayoutView)null);
		} else {
			this.pendingIndex = 0;
			long content = 0;

			elements = WpTextUtils.getFootNotesInRange(document2, loc, aux1 - loc);
			// sync head column container
			emo.i.i.layout.LayoutView header = child.getChildView();
			if (header != null && header.getElement() != null) {
				long headerStart = header.getStartOffset(document2);
				// Only with this exact flags value can offset2 move the head column start; if
				// offset2 lies before the header, layout resumes at offset2 and the header is
				// dropped.
				if ((flags == 3458764513820540928L) && (offset2 < headerStart)) {
					content = offset2;
					header = null;
				} else {
					content = headerStart;
				}
			} else {
				content = (flags == 3458764513820540928L) &&(offset2
				>= child.getElemStart(document2)) ? offset2
				: child.getElemStart(document2);
				header = null;
			}

			viewCursor.seekHeadOffset( content);
			if (header != null) {
				int count = viewCursor.getHeadIndex();
				// When the seek lands inside the header rather than at its start, the cursor moves
				// one index past it and keeps the header pending so its remainder is laid out.
				if (content != header.getElemStart(document2)) {
					viewCursor.setHeadIndex( count + 1);
					viewCursor.setHeadPending(header);
				}
			}
		}

		viewCursor.setStartState(paragraphView);

		if (paragraphView.isEmptyLine()) {
			this.deleting = true;
		} else {
			this.deleting = false;
		}
		this.pageNumber = paragraphView.getStartIndex();
		
		// 设置当前段落
		emo.doc.model.Paragraph element = nextVisibleSection(document2.getSection(offset1));
		paragraphView.setElement(element);

		if (endNoteView != null) {
			// Zero numbering continues counting across sections, so earlier notes are counted; any
			// other value restarts the note count at zero.
			if(attrSet.layoutMode == 0) { // choice: the same guard as line 4121 (first-commit BasePageLayouter.7:523 'mode'), around the same countNotesBefore/queryNoteLength step
				columnCount =  countNotesBefore(element);
				viewCursor.setTailIndex( WpTextUtils.queryNoteLength(document2, columnCount));
			}
			else{
				viewCursor.setTailIndex(0);
				columnCount = 0;
			}
		}

		if (document2.getFootNoteCount() > 0) {
			this.keepTogether = true;
		} else {
			this.keepTogether = false;
		}

		docView.setPageLimit(pageLimit);
		return false;
	}

	protected ParagraphView layoutNextView(boolean relayout) {
		// Saved state is restored once per request; clearing restorePending stops a later relayout
		// from rewinding the cursor again.
		if (relayout && model != null && viewCursor.restorePending) {
			DocumentView shape = (DocumentView) model;
			viewCursor.setBodyIndex(shape.savedIndex);
			viewCursor.setBodyPending(shape.savedView);
			viewCursor.setTailIndex(shape.savedTailIndex);
			viewCursor.setTailPending(shape.savedTailView); // choice: restores the tail view saved beside savedTailIndex
			columnCount = shape.savedColumns;
			deleting = shape.savedDeleting;
			pageNumber = shape.savedPageNumber;
			continuedToNextPage = shape.savedContinued;
			elements = shape.savedElements;
			pendingIndex = shape.savedPendingIndex;
			viewCursor.setHeadIndex(shape.savedHeadIndex);
			viewCursor.setHeadPending(shape.savedHeadView);
			keepTogether = shape.savedKeepTogether;
			noteOffset = shape.savedNoteOffset;
			pageLimit = shape.savedPageLimit;
			viewCursor.setStartState(shape.savedStartState);
			viewCursor.restorePending = false;
		}

		int type = 49;
		int size = document2.getAuxSheet().rowLength(type);
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				ShapeObject obj = (ShapeObject) document2.getAuxSheet().getObject(type, i);
				if (obj != null) {
					int shape_type = obj.getTypeCodeF();
					int eChartIDFloat = obj.getCheckedState();
					if (ChartAttributes.isVisible(document2.getSharedAttrLib(), shape_type, eChartIDFloat)) {
						// Cached data on visible floating shapes is cleared and the shape is
						// marked clean, so this pass starts from no cache; the shape is unlocked
						// only for the reset.
						if (obj.isFloating()) {
							obj.setLocked(false);
							obj.setCache((emo.api.shape.ShapeCache)null);
							obj.setLocked(true);
							obj.setDirty(false);
						}
					}
				}
			}
		}

		ParagraphView view = viewCursor.getStartState();
		if (view != null) {
			hasContentInRange(view, noteOffset, pageLimit);
			DocumentView docView = (DocumentView) this.model;

			if (isSpecialLayout(document2, viewCursor)) {
				docView.refreshPageView(document2, (PageView) view, 0, relayout); // choice: layoutFrom is DocumentView.refreshPageView (arranges and reports the laid-out page; type 1 all pages after deletions), uncalled otherwise
				return view;
			}
			
			// If the cursor has not finished, the next view is reused or a new one is placed 20
			// below. Otherwise trailing views are removed.
			if ((relayout && !viewCursor.isFinished()) || (!relayout && !viewCursor.isBodyDone())) { // choice: with notes = every stream finished, without = the body stream
				ParagraphView emptyview = (ParagraphView) view.getNextView();
				if (emptyview != null && !containsView(view, emptyview)) {
					emptyview.setElement(currentElement);
				} else {
					emptyview = (ParagraphView) NodeFactory.createView(currentElement, model.getType3(), null);
					emptyview.setPageIndex(view.getPageIndex() + 1);
					model.insertChild(view, emptyview);
					emptyview.setLocation(view.getX(), view.getY() + view.getHeight() + 20);
					emptyview.setSize(view.getWidth(), view.getHeight());
				}
				viewCursor.setStartState(emptyview);
				emptyview.setInvalidate(true);
				docView.refreshPageView(document2, (PageView) view, 0, relayout);
			} else {
				viewCursor.setStartState((ParagraphView) null);
				// An empty view that is not the first child is removed and layout restarts from
				// its previous view.
				if (view.getChildView() == null && view != model.getChildView()) {
					ParagraphView preVw = (ParagraphView)view.getPreView();
					docView.deleteChild(view, true);
				    docView.refreshPageView(document2, (PageView) preVw, 1, relayout);
				} else {
					docView.deleteChild(view.getNextView(), true); // choice: removeFrom = cut the view and all after it (deleteChild with after)
					docView.refreshPageView(document2, (PageView) view, 1, relayout);
				}
			}

		}
		return view;
	}
	
	@Override
	public boolean isAutoLayout() {
		return isFirstNote;
	}
	
	protected boolean layoutAnnotations(ParagraphView node, int check) {
		if (document2 == null) {
			document2 = viewCursor.getTextRange();
		}
		EWord control = (EWord) node.getContainer();
		boolean isFront = ViewUtil.isExcluded(node);
		// Excluded nodes are processed only when viewMode is 2.
		if (!isFront || attrSet.viewMode == 2) {
			boolean changed = false;
			if (node != null && !node.isInvalidate()) {

				// check 0 runs comments, revisions and floats; 2 runs comments and revisions; 1
				// runs floats.
				if((check == 0 || check == 2)) {
					int count = document2.getRevisionViewMode();
					if(count == 0 || count == 2){
						int n1 = (node.getItems() != null) ? node.getItems().size() : 0;
						((CommentHandler) document2.getHandler(3)).layoutAll(node);
						((TrackHandler) document2.getHandler(22)).addHighlight((PageView)node, control);
						RevisionLayoutHelper.getInstance().refreshAnnotations(control, node); // choice: (word, page) lays out each balloon of the page, under the same view-mode gate (not 1 or 3); layoutRevisions is the per-leaf run layouter
						int n3 = (node.getItems() != null) ? node.getItems().size() : 0;
						// Reports a change if the node had items before or after the annotation
						// pass.
						if (n1 != 0 || n3 != 0) {
							changed = true;
						}
					}
				}
				// layout the floats
				if (check == 0 || check == 1) {
					leftFloats.clear();
					node.filterLines( leftFloats);
					if(leftFloats.size()>0){
						FloatLayout.layoutObjectsAll(document2,node,null,0L,0L,leftFloats,false);
					}
					if(!node.isSplit())
						node.setWrapped(false);
				}
			}
			return changed;
		}
		return false;
	}
	
	/**
	 * Hook that returns false here, so the following view is always renamed to the current
	 * element; subclasses may override.
	 */
	protected boolean containsView(ParagraphView view, ParagraphView next) {
		return false;
	}
	
	/**
	 * Hook that returns false here, so the normal path is taken.
	 */
	protected boolean isSpecialLayout(emo.doc.model.Document2 doc, ViewIterator cursor) {
		return false;
	}
	
	
	protected int countNotesBefore(emo.doc.model.Paragraph node) {
		long startOffset = node.getStartOffset(document2);

		// 段落查询尾注应该以分区为单位，同一个分区内尾注查询面向node前面的所有段落
		long areaStartOffset = document2.getAreaStartOffset(startOffset);
		
		// Walks backwards into preceding sections marked with no end notes, within the same area,
		// only while notes are found.
		while (true) {
			int count = WpTextUtils.queryNoteRangeCount(document2, startOffset, 4611686018427387904L);
			if (count > 0 && startOffset > areaStartOffset) {
				node = document2.getSection(startOffset - 1);
				if (document.isNoEndNote(node.getAttributes())) {
					startOffset = node.getStartOffset(document2);
					continue;
				}
			}
			return count;
		}
	}
	

	/**
	 * After dispose most fields are null, so any further layout call will fail.
	 */
	@Override
	public void dispose() {
		
		attrSet.clear();
		attrSet = null;
		fieldModel = null;
		if (paraAttrs != null) {
			paraAttrs.releaseRefs();
			paraAttrs = null;
		}

		if (textBuffer != null) {
			textBuffer.releaseRefs();
			textBuffer = null;
		}

		if (layoutState != null) {
			layoutState.release();
			layoutState = null;
		}

		if(groupParaStyle!=null){
			groupParaStyle.release();
			groupParaStyle = null;
		}
		document2 = null;
		currentElement = null;

		leftFloats.clear();
		leftFloats = null;

		rightFloats.clear();
		rightFloats = null;

		document = null;
		model = null;
		borderA = null;
		borderB = null;
		endNoteView = null;
		elements = null;
		viewCursor = null;
	}

	public void relayoutWithNotes() {
		synchronized (lock) {
			layoutNextView( true);
		}
	}
	
	protected void relayoutWithoutNotes() {
		synchronized (lock) {
			layoutNextView( false);
		}
	}

	/**
	 * Unlike dispose, this keeps the cursor and float lists, so the engine can be used again.
	 */
	public void resetState() {
		synchronized (lock) {
			document2 = null;
			currentElement = null;
			leftFloats.clear();
			rightFloats.clear();
			document = null;
			columnCount = 0;
			endNoteCount = 0;
			viewCursor.setStartState((ParagraphView) null);
			keepTogether = false;
		}
	}
	
	@Override
	public emo.i.i.layout.PaintContext getPaintContext() {
		return this.viewFactory;
	}

    /**
     * Places the pages of the document view, from first, for a view of width x height: rows of
     * columns pages (the zoom's page rows and columns and mode), as PageArranger does.
     */
    public void layoutPages(DocumentView view, PageView first, int space, float width, float height, byte rows,
            byte columns, byte zoomMode) {
        PageArranger.arrange(view, first, space, 0.0F, 0.0F, height, width, rows, columns, zoomMode, true);
    }
}
