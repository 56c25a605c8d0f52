package emo.wp.layout;

import emo.i.i.layout.FragmentSource;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.commonkit.BitUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.TextRangeElement;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;
import java.util.Vector;

public class BasePageLayouter implements LayoutEngine {
    protected long lastEndOffset;
    protected int endNoteCount;
    protected boolean keepTogether;
    protected boolean continuedToNextPage;
    protected long lastOffset;
    protected AttributeStyleManager document;
    protected ParagraphAttributes textBuffer;
    protected Document2 document2;
    protected Paragraph currentElement;
    protected long sectionStart;
    protected long endLimit;
    protected long pageLimit;
    protected FragmentSource borderA;
    protected FragmentSource borderB;
    protected FragmentSource endNoteView;
    ViewIterator viewCursor;
    protected boolean finished;
    protected Paragraph[] elements;
    protected int footnoteIndex;
    protected Object lock = new Object();
    protected CharAttributes attrSet = new CharAttributes();
    protected ParagraphAttributes paraAttrs = new ParagraphAttributes();
    protected LayoutContext layoutState = new LayoutContext();
    protected Vector leftFloats = new Vector<>();
    protected Vector rightFloats = new Vector<>();

    private LayoutView layoutLine(float x, float availY, float availWidth, float availHeight,
                                  SectionView parent, float leftMargin, float rightMargin, byte align,
                                  boolean isFirstPage, int extra) {
        if (availHeight <= 0.0F) {
            availHeight = 1.0F;
        }
        parent.clearViews();
        parent.setLeftInset(leftMargin);
        parent.setRightInset(rightMargin);
        parent.setBounds(x, availY, availWidth, availHeight);
        parent.setDirection((short) 2);
        parent.setLineType(align);

        boolean isSkipColumn;
        if (this.elements != null) {
            float r = layoutParagraphs(parent, availWidth, availHeight, true);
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
        long frameStart = this.paraAttrs.splitOffset;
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
                if (!this.layoutState.hiddenActive)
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
                            this.layoutState.hiddenActive = true;
                            if (this.layoutState.hiddenStart == -1L)
                                this.layoutState.hiddenStart = keyElement.getStartOffset(this.document2);
                            this.layoutState.hiddenEnd = keyElement.getEndOffset(this.document2);
                            node.setHidden(true);
                            node = this.viewCursor.nextBody();
                            if (node == null) {
                                this.layoutState.hiddenActive = false;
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
                            this.layoutState.hiddenActive = false;
                            this.layoutState.hiddenStart = -1L;
                            this.layoutState.hiddenEnd = -1L;
                            break;
                        }

                        pass: {
                            if (node == null) {
                                curStart = this.sectionStart;
                                if (this.keepTogether && this.borderB.getChildTotal() > 0
                                        && WpTextUtils.isRangeFlagged(this.document2, paraBegin, (int) (this.sectionStart - paraBegin))) {
                                    this.footnoteIndex = 0;
                                    Paragraph[] found = DirectionUtil.getFootNoteRange(this.document2, paraBegin, this.sectionStart);
                                    this.elements = found;
                                    if (found != null && found.length > 0) {
                                        this.viewCursor.seekHeadOffset(found[0].getStartOffset(this.document2));
                                        layoutParagraphs(parent, availWidth, availHeight, isFirstPage);
                                    }
                                }
                            } else {
                                if (node.getType() != 3 && !node.isFrag()) {
                                    long nextStart = node.getStartOffset(this.document2);
                                    if (this.keepTogether && this.borderB.getChildTotal() > 0
                                            && WpTextUtils.isRangeFlagged(this.document2, paraBegin, (int) (nextStart - paraBegin))) {
                                        this.footnoteIndex = 0;
                                        Paragraph[] found = DirectionUtil.getFootNoteRange(this.document2, paraBegin, nextStart);
                                        this.elements = found;
                                        float r;
                                        if (found != null && found.length > 0) {
                                            this.viewCursor.seekHeadOffset(found[0].getStartOffset(this.document2));
                                            r = layoutParagraphs(parent, availWidth, availHeight, isSkipColumn);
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
                                if (this.layoutState.wholeParagraph) {
                                    nextNode = node.getNextFrag();
                                    if (this.lastOffset != 0L && nodeEnd <= this.lastOffset) {
                                        if (this.leftFloats.contains(node))
                                            FloatLayout.alignObjectToParent(parent.getParent(), (LayoutItem) node);
                                    } else {
                                        nextNode = DirectionUtil.layoutNode(this.document2, this.attrSet, this.paraAttrs, this.layoutState,
                                                (ParaView) node, this.leftFloats, this.rightFloats, 0.0F, accWidth, availWidth, availHeight,
                                                endBound, true, flags);
                                    }

                                    this.lastEndOffset = node.getEndOffset(this.document2);
                                    LayoutView current = node;
                                    if (nextNode != node && this.keepTogether) {
                                        long nodeStart = node.getStartOffset(this.document2);
                                        long nodeStop = node.getEndOffset(this.document2);
                                        if (hasContentInRange(node, paraBegin, nodeStop)) {
                                            float r = layoutNode(parent, node, availWidth, availHeight, isSkipColumn,
                                                    this.layoutState.splitAllowed, paraBegin, isFirstPage);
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
                                if (noteUnderLine != null && curUnderLine != null && noteUnderLine.bottomMergeable) {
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
                                LayoutView lastFrag = DirectionUtil.layoutNode(this.document2, this.attrSet, this.paraAttrs,
                                        this.layoutState, paraView, this.leftFloats, this.rightFloats, 0.0F, accWidth, availWidth,
                                        availHeight, endBound, true, flags);
                                this.lastEndOffset = node.getEndOffset(this.document2);
                                float nodeHeight = node.getLayoutSpan((byte) 1);
                                boolean keepParaFragNext = this.layoutState.keepFragWithNext;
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
                                        boolean splitAllowed = this.layoutState.splitAllowed;
                                        tail = node;
                                        float r = layoutNode(parent, node, availWidth, availHeight, isSkipColumn, splitAllowed,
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
                                    this.footnoteIndex = 0;
                                    parent.deleteElementsInRange(this.document2, tail.getStartOffset(this.document2),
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
                this.layoutState.hiddenActive = false;
                this.layoutState.hiddenStart = -1L;
                this.layoutState.hiddenEnd = -1L;
                return node;
            }
            this.viewCursor.setBodyPending(node);
        }
        return null;
    }

}
