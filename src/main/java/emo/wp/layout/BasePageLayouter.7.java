package emo.wp.layout;

import emo.i.i.layout.FragmentSource;
import emo.i.i.layout.LayoutView;
import emo.interfaces.text.view.Layouter;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.table.view.node.RowView;
import app.table.view.node.TableView;
import emo.commonkit.BitUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.model.ComposeElement;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;
import java.util.Vector;

public class BasePageLayouter implements Layouter {
    protected int columnCount;
    protected boolean keepTogether;
    protected boolean continuedToNextPage;
    private boolean deleting;
    private boolean compactMode;
    private boolean keepTogether2;
    protected long lastOffset;
    protected AttributeStyleManager document;
    protected ParagraphAttributes textBuffer;
    protected Document2 document2;
    protected long endLimit;
    protected long noteOffset;
    protected long pageLimit;
    protected FragmentSource borderA;
    protected FragmentSource borderB;
    protected FragmentSource endNoteView;
    protected FragmentSource borderD;
    ViewIterator viewCursor;
    protected Paragraph[] elements;
    protected int pendingIndex;
    protected Object lock = new Object();
    protected int pageNumber = 1;
    protected LayoutContext attrSet = new LayoutContext();
    protected ParagraphAttributes paraAttrs = new ParagraphAttributes();
    protected Vector leftFloats = new Vector<>();
    protected Vector rightFloats = new Vector<>();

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
        if (WpTextUtils.getFlagBits(offsetA) == 0L)
            val = true;
        else
            val = false;
        flag = BitUtil.setBit(flag, 3, val);
        flag = BitUtil.setBit(flag, 4, val);
        flag = BitUtil.setBit(flag, 16, val);

        leftFloats.clear();
        rightFloats.clear();
        long areaEnd = document2.getAreaEndOffset(offsetA);
        final long flagBit = WpTextUtils.getFlagBits(offsetA);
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

        ParagraphView iRef = viewCursor.getHeadView();
        int index = viewCursor.getLayoutIndex();
        LayoutView kid = viewCursor.getLastView();
        // Cursor state is reset for this pass after its previous head view, index and last view
        // were captured above.
        viewCursor.setState(Integer.MAX_VALUE);
        viewCursor.setLastView(null);
        viewCursor.setEndState((ParagraphView) null);

        // oldFlag selects the incremental path at the layoutFragments call. Every branch that
        // forces a full relayout with repaging also clears it.
        boolean oldFlag = !rung;
        boolean repage = rung && view.pendingFlag;
        // The pending flag is consumed once, whether or not it causes repaging.
        view.pendingFlag = false;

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
                            boolean isHeader = WpTextUtils.isHeaderElement(document2, pa);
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
            sView = (ParaView) view.findChildAt(offsetA < areaEnd ? offsetA : offsetA - 1L);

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
            boolean fn = WpTextUtils.getFlagBits(offsetA) == 0L;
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
            if (paraAttrs.pendingList != null)
                paraAttrs.pendingList.clear();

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
            keepTogether2 = BitUtil.isBitSet(lastBeat, 2) || view.needsLayout;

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
            repage = applyLayoutResult(view, iRef, index, offsetA, pageLimit, lastBeat);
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
                DocumentView holder = pView2.getRootView();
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
                if (attrSet.mode == 0) {
                    view.savedColumns = getSectionAdjust(sec);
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
                LayoutView note = firstSection.getFirstNote();
                if (note != null) {
                    long location = ((ComposeElement) note.getElement()).getLocation(document2);
                    long limit = kid == null ? frag.getStartOffset(document2) : kid.getStartOffset(document2);
                    if (location >= 0L && location < limit) {
                        view.savedPendingIndex = 0;
                        view.savedElements = ElementRange.collect(document2, location, limit);
                        LayoutView noteChild = note.getChildView();
                        long startOffset = noteChild.getStartOffset(document2);
                        int headIndex = viewCursor.getHeadIndex();
                        // The cursor is moved only to read the head index for the note's start. It
                        // is restored to the previous head index two steps later.
                        viewCursor.moveTo(startOffset);
                        view.savedHeadIndex = viewCursor.getHeadIndex();
                        // When the note child starts inside its element, resume after that child
                        // and remember it as the pending head view.
                        if (startOffset != noteChild.getElemStart(document2)) {
                            view.savedHeadIndex++;
                            view.savedHeadView = noteChild;
                        }
                        viewCursor.moveTo(headIndex);
                        resetNotes = false;
                    }
                }
            }

            if (resetNotes) {
                view.savedElements = null;
                view.savedPendingIndex = 0;
                // Without a usable note, head resumption starts after all of borderB's children.
                view.savedHeadIndex = borderB != null ? borderB.getChildCount() : 0;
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
            finishWrap(true);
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
}
