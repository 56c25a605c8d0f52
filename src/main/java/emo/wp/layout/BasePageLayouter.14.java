package emo.wp.layout;

import emo.i.i.layout.FragmentSource;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.commonkit.BitUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.model.AreaRange;
import emo.simpletext.model.TextRangeElement;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;
import java.util.Vector;

/**
 * Lays out pages: fills each page view with section views split into columns, and lays out frames
 * whose fragments are placed from right to left.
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
    protected Document2 document2;
    protected Paragraph currentElement;
    protected long endLimit;
    protected long sectionStart;
    protected FragmentSource borderB;
    protected FragmentSource endNoteView;
    protected FragmentSource borderD;
    ViewIterator viewCursor;
    protected boolean finished;
    protected Paragraph[] elements;
    protected int pendingIndex;
    protected Object lock = new Object();
    protected LayoutContext attrSet = new LayoutContext();
    private AreaRange fieldModel = new AreaRange();
    protected ParagraphAttributes paraAttrs = new ParagraphAttributes();
    protected CharAttributes layoutState = new CharAttributes();
    protected Vector leftFloats = new Vector<>();
    protected Vector rightFloats = new Vector<>();

    /**
     * Lays out the body of the page into section views. With several columns, it saves the cursor
     * and layout fields before the first column so that the columns can be laid out again with a
     * new width. When a new section starts on the page, the finished one is sized and the next is
     * laid out in the width left beside it.
     */
    private void layoutRow(PageView page, int flags) {
        clearViewFlags((CompositeView) page, (short) 0);
        // Obtain the first section view of the page or create a new one.
        SectionView firstSection = (SectionView) page.getChildView();
        if (firstSection == null) {
            firstSection = (SectionView) ViewFactory.createView(currentElement, (short) 6, null);
            firstSection.setParent(page);
            page.setChildView(firstSection);
        } else {
            firstSection.setElement(currentElement);
        }
        float startX = page.leftMargin;
        float startY = page.topMargin;
        // With width 600 and margins of 72 on each side, contentWidth is 456.
        float contentWidth = paraAttrs.width - page.leftMargin - page.rightMargin;
        float bodyHeight = paraAttrs.height - page.topMargin - page.bottomMargin;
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
                short lineMode = (short) paraAttrs.lineType;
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
                    if (paraAttrs.evenSpacing) {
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
                                    gapSize = paraAttrs.columnGaps[col];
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
                                DirectionUtil.applyAt(section, paraAttrs.alignIndex);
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
                                            section = createNextSection(page, section, currentElement);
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
                                            && shouldBreakBefore(paraAttrs, currentElement, firstSection, section, page)) {
                                        float newWidth;
                                        // The first retry takes its width from layoutNoteColumns
                                        // and needs canBreakBetween; the second uses
                                        // measureColumns.
                                        if (++totalRetries == 1) {
                                            if (!canBreakBetween(firstSection, section)) {
                                                break stop;
                                            }
                                            newWidth = layoutNoteColumns(page, firstSection, section, col, true, contentWidth, paraAttrs.columnWidths, paraAttrs.columnGaps);
                                        } else {
                                            newWidth = measureColumns(firstSection, section, true, contentWidth, paraAttrs.columnWidths);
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
                                                RangeUtil.removeInOffsetRange(document2, Math.max(savedBodyOffset, lastOffset), viewCursor.getBodyOffset(), leftFloats);
                                            }
                                            // Only the index and pending view of the body are
                                            // restored; savedBodyOffset serves as the lower bound
                                            // of the float removal above.
                                            viewCursor.setBodyIndex(savedBodyIndex);
                                            viewCursor.setBodyPending(savedBodyPending);
                                            if (endNoteView != null) {
                                                viewCursor.setTailIndex(savedTailIndex);
                                                viewCursor.setEndState(savedTailPending);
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
                    if (paraAttrs.evenSpacing) {
                        alignType = 2;
                    } else {
                        alignType = -1;
                    }
                    // In this line mode, columns run from the bottom up: each column ends at
                    // colEnd, and the next ends gapSize below its start. With height 792,
                    // bottomSpace 72, widths of 200 and a gap of 20, the first column starts at
                    // 520 and the second at 300.
                    float colEnd = paraAttrs.height - bottomSpace;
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
                                    gapSize = paraAttrs.columnGaps[col];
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
                                DirectionUtil.applyAt(section, paraAttrs.alignIndex);
                                if (rightFloats.size() > 0) {
                                    return;
                                }
                                if (!finished) {
                                    if (prevParagraph == currentElement && !viewCursor.isAllDone() && !lastCol) {
                                        colEnd = colY - gapSize;
                                        gapAfter = gapSize / 2.0F;
                                        if (section.hasContent()) {
                                            section = createNextSection(page, section, currentElement);
                                            newSection = false;
                                        }
                                        col = nextCol;
                                        continue;
                                    }
                                    if (totalRetries == 1 && lastCol || !retrying && currentElement != prevParagraph && !viewCursor.isAllDone()
                                            && shouldBreakBefore(paraAttrs, currentElement, firstSection, section, page)) {
                                        float newWidth;
                                        if (++totalRetries == 1) {
                                            if (!canBreakBetween(firstSection, section)) {
                                                break stop;
                                            }
                                            newWidth = layoutNoteColumns(page, firstSection, section, col, true, contentWidth, paraAttrs.columnWidths, paraAttrs.columnGaps);
                                        } else {
                                            newWidth = measureColumns(firstSection, section, true, contentWidth, paraAttrs.columnWidths);
                                        }
                                        if ((int) newWidth != (int) contentWidth) {
                                            // Roll back to the saved state and lay the columns out again.
                                            currentElement = prevParagraph;
                                            if (leftFloats.size() > 0) {
                                                RangeUtil.removeInOffsetRange(document2, Math.max(savedBodyOffset, lastOffset), viewCursor.getBodyOffset(), leftFloats);
                                            }
                                            viewCursor.setBodyIndex(savedBodyIndex);
                                            viewCursor.setBodyPending(savedBodyPending);
                                            if (endNoteView != null) {
                                                viewCursor.setTailIndex(savedTailIndex);
                                                viewCursor.setEndState(savedTailPending);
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
                DirectionUtil.applyAt(firstSection, paraAttrs.alignIndex);
                section = firstSection;
                firstSection = null;
                relayout = false;
                newSection = false;
            }
            if (!relayout) {
                // A new section starts on this page: size the finished one and continue beside it.
                if (currentElement != prevParagraph && !finished && elements == null && !continuedToNextPage && !viewCursor.isAllDone()
                        && endLimit <= viewCursor.getBodyOffset() && shouldBreakBefore(paraAttrs, currentElement, firstSection, section, page)) {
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
                    DirectionUtil.applyAt(section, paraAttrs.alignIndex);
                    // Every section of the chain up to and including section gets the same width;
                    // the loop also stops at the end of the chain.
                    for (; firstSection != null; firstSection = (SectionView) firstSection.getNextView()) {
                        firstSection.setWidth(sectionWidth);
                        DirectionUtil.applyAt(firstSection, paraAttrs.alignIndex);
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
                    applyParagraphStyle(prevParagraph, page, 0L, paraAttrs);
                    DirectionUtil.resolveDirection(page, paraAttrs, attrSet);
                    topSpace = paraAttrs.topSpace;
                    bottomSpace = paraAttrs.bottomSpace;
                    if (paraAttrs.extraSpace != 0.0F) {
                        boolean evenPage = page.getStartIndex() % 2 == 0;
                        int side = DirectionUtil.getSpacingAdjust(paraAttrs, evenPage);
                        if (side == 2) {
                            topSpace += paraAttrs.extraSpace;
                        } else if (side == 3) {
                            bottomSpace += paraAttrs.extraSpace;
                        }
                    }
                    float extraWidth = ViewUtil.wordWidth(document2, attrSet, paraAttrs.width, paraAttrs.spacingStart, paraAttrs.spacingEnd, (STWord) page.getContainer());
                    paraAttrs.width += extraWidth;
                    bodyHeight = paraAttrs.height - topSpace - bottomSpace;
                    firstSection = createNextSection(page, section, currentElement);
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
        fieldModel.clearAreaRange(attrSet.layoutState);
        applyStyleFlags(paraAttrs, 1152921504606846976L, page, page.getElement());
        ParagraphView frame = (ParagraphView) borderD.getChildByElement(element, document2);
        boolean rebuild;
        if (frame != null) {
            // The frame is aligned to the right inset. With width 600, rightInset 72 and a frame
            // 100 wide, x is 428.
            float x = paraAttrs.width - paraAttrs.rightInset - frame.getWidth();
            CompositeView oldParent = (CompositeView) frame.getParent();
            if (oldParent != null && oldParent.getFrame() == frame && !containsView((LayoutView) page, (LayoutView) oldParent)) {
                // Reuse needs the same status code, no relayout of the element, a parent other
                // than page, and unchanged x, y and height.
                if (frame.status == paraAttrs.statusCode && !ViewUtil.needsRelayout(document2, element) && oldParent != page
                        && x == frame.getX() && top == frame.getY() && paraAttrs.height - top - bottom == frame.getHeight()) {
                    // In compact mode, the frame is added but the column is still laid out, with
                    // rebuild false.
                    if (!compactMode) {
                        // The frame is unchanged: attach it and keep its layout.
                        page.attachSection(true, borderD, document2);
                        page.addChild(frame);
                        attrSet.layoutState.clearAreaRange(fieldModel);
                        return;
                    }
                    page.addChild(frame);
                    rebuild = false;
                } else {
                    // A frame that belongs to another parent is hidden there and rebuilt.
                    if (oldParent != page) {
                        frame.hidden = true;
                    }
                    rebuild = true;
                }
            } else {
                page.addChild(frame);
                frame.setParent(page);
                frame.hidden = false;
                frame.status = paraAttrs.statusCode;
                rebuild = true;
            }
        } else {
            frame = (ParagraphView) ViewFactory.createView(element, (short) 8, null);
            page.addChild(frame);
            frame.setParent(page);
            // Registering the frame in borderD lets the next call find it through
            // getChildByElement.
            borderD.addChildElement(element, frame, document2);
            frame.status = paraAttrs.statusCode;
            rebuild = true;
        }
        // Fragments are laid out until half the width between the insets is used: (600 - 72 - 72)
        // / 2 gives 228.
        float remaining = (paraAttrs.width - paraAttrs.rightInset - paraAttrs.leftInset) / 2.0F;
        float colHeight = paraAttrs.height - top - bottom;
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
            column = (ParagraphView) ViewFactory.createView(element, (short) 8, null);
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
        if (!layoutState.inRange) {
            layoutState.rangeStart = -1L;
        }
        LayoutView fragment = null;
        ManagedBorderBox prevBorder = null;
        float xOffset = 0.0F;
        float usedWidth = 0.0F;
        boolean first = true;
        while (remaining > 0.0F && startOffset < endOffset) {
            Paragraph current = document2.getParagraph0(startOffset);
            // Hidden paragraphs are skipped; their range is recorded in the layout state.
            while (current != null && ViewUtil.isParagraphHidden(document2, document, attrSet, paraAttrs, current)) {
                layoutState.inRange = true;
                if (layoutState.rangeStart == -1L) {
                    layoutState.rangeStart = current.getStartOffset(document2);
                }
                layoutState.rangeEnd = current.getEndOffset(document2);
                startOffset = current.getEndOffset(document2);
                if (startOffset < endOffset) {
                    current = document2.getParagraph0(startOffset);
                    continue;
                }
                layoutState.inRange = false;
                layoutState.rangeStart = -1L;
                layoutState.rangeEnd = -1L;
                current = null;
                break;
            }
            if (current == null) {
                break;
            }
            LayoutView prevFragment = fragment;
            fragment = getOrCreateFragment(document2, column, fragment, nextFragment, startOffset, current);
            fragment.setHidden(false);
            applyCharAttrs((TextRangeElement) current, layoutState);
            // A single-line fragment is laid out with unlimited width and does not use up
            // remaining or usedWidth.
            if (layoutState.singleLine) {
                DirectionUtil.layoutBlockFragment(document2, attrSet, paraAttrs, layoutState, (ParaView) fragment, leftFloats, rightFloats,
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
                LayoutView overflow = DirectionUtil.layoutBlockFragment(document2, attrSet, paraAttrs, layoutState, para, leftFloats, rightFloats,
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
        column.setLocation(paraAttrs.width - paraAttrs.rightInset - usedWidth, top);
        column.setSize(usedWidth, colHeight);
        column.setWrapped(!WpTextUtils.isHeaderElement(document2, element));
        attrSet.layoutState.clearAreaRange(fieldModel);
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
}
