package emo.wp.layout;

import emo.i.i.layout.FragmentSource;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.commonkit.BitUtil;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.wp.funcs.pagenumber.PNUtility;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Lays out one page view. The body is laid out again while floating objects or page-number fields
 * change the result. Then the page's size, margins, header and footer are set.
 */
public class BasePageLayouter implements LayoutEngine {
    protected int columnCount;
    protected boolean keepTogether;
    protected boolean continuedToNextPage;
    private boolean deleting;
    private boolean compactMode;
    private boolean keepTogether2;
    private boolean isFirstNote;
    protected long lastOffset;
    protected AttributeStyleManager document;
    protected Document2 document2;
    protected Paragraph currentElement;
    protected long endLimit;
    protected long pageLimit;
    protected ContainerView2 model;
    protected FragmentSource borderA;
    protected FragmentSource endNoteView;
    protected FragmentSource borderD;
    ViewIterator viewCursor;
    protected boolean finished;
    protected Paragraph[] elements;
    protected int pendingIndex;
    protected Object lock = new Object();
    protected int pageNumber = 1;
    protected LayoutContext attrSet = new LayoutContext();
    protected ParagraphAttributes paraAttrs = new ParagraphAttributes();
    protected CharAttributes layoutState = new CharAttributes();
    protected Vector leftFloats = new Vector();
    protected Vector rightFloats = new Vector();

    void hasContentInRange(WPView page, long startOffset, long endOffset) {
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
        this.applyParagraph(this.currentElement, pageView, 0L, this.paraAttrs);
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
        this.paraAttrs.trackedList = new ArrayList();
        this.finished = false;
        boolean printView;
        if (this.model.getType() == 47) {
            LayoutView preView = pageView.getPreView();
            // The running page number carries over only when the previous view ends at the same
            // index as this page; otherwise it restarts at 1.
            this.pageNumber = preView != null && ((WPView) preView).getEndIndex() == pageView.getEndIndex()
                    ? this.pageNumber : 1;
            printView = false;
        } else if (this.viewCursor.getBodyOffset() <= this.currentElement.getStartOffset(this.document2)
                || pageView.getPreView() != null && pageView.getPreView().getElement() != this.currentElement
                && this.viewCursor.getBodyOffset() > this.currentElement.getStartOffset(this.document2)) {
            int startIdx;
            if (this.attrSet.pageMode == 0) {
                // Count the preceding views; empty lines count twice.
                WPView lastView = (WPView) pageView.getPreView();
                startIdx = 0;
                for (; lastView != null; lastView = (WPView) lastView.getPreView()) {
                    ++startIdx;
                    if (lastView.isEmptyLine() && this.attrSet.pageMode == 0) {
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
        if (this.paraAttrs.keepMode == 1 || this.paraAttrs.keepMode == 2) {
            this.paraAttrs.pendingContent = null;
        }
        pageView.setParagraphAttributes(this.paraAttrs, printView);
        pageView.setPageNumber(this.pageNumber);
        pageView.setShowHeaderFooter(this.deleting);
        WPView section;
        // This runs only when deleting outside page mode 0. The new section takes the page's node
        // index and is inserted after the page's previous view, and the page moves up one. For
        // example, index 4 gives section 4 and page 5, and the section shows the previous page
        // number.
        if (this.deleting && this.attrSet.pageMode != 0) {
            section = (WPView) NodeFactory.createView(pageView.getElement(), this.model.getType3(), null);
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
        // flowType 0 and 4 map the direction flag to 0 or 1, and types 1, 3 and 5 map it to 2 or
        // 3. Type 2 uses 2 or 3 with the flag reversed. Any other type gets a single pass with no
        // retry.
        if (this.paraAttrs.flowType == 0 || this.paraAttrs.flowType == 4) {
            pageView.setDirection(this.paraAttrs.directionFlag == 0 ? (short) 0 : (short) 1);
            long floatStart = 0L;
            boolean clearAnnotations = true;
            boolean splitFlag = false;
            boolean retried = false;
            // Lays the page out again while floating objects or page-number fields change the result.
            while (true) {
                // The list is created when absent and emptied only before the first pass.
                if (this.paraAttrs.annotationList == null) {
                    this.paraAttrs.annotationList = new Vector();
                } else if (clearAnnotations) {
                    this.paraAttrs.annotationList.clear();
                    clearAnnotations = false;
                }
                // Objects left in rightFloats move to leftFloats. rightFloats is then emptied, so
                // its size after layout reflects only this pass.
                this.leftFloats.addAll(this.rightFloats);
                this.rightFloats.clear();
                boolean hadFrame = pageView.hasFrameContent();
                this.layoutBody(pageView, secFlags);
                FloatLayout.resetCoordinateStates(this.document2, pageView, 0L, this.viewCursor.getBodyOffset(), this.paraAttrs.trackedList);
                boolean done;
                // New objects force another pass. floatStart becomes their smallest start offset
                // and is passed to placeFloatingObjects later.
                if (this.rightFloats.size() > 0) {
                    floatStart = FloatLayout.minStartOffset(this.document2, this.rightFloats);
                    done = true;
                } else if (!splitFlag && (this.leftFloats.size() > 0 || hadFrame != pageView.hasFrameContent())) {
                    pageView.setObjects(this.leftFloats);
                    this.leftFloats.clear();
                    // A positive result becomes pageLimit and forces another pass. splitFlag then
                    // keeps this branch from running on later passes. A result of zero or less
                    // also lands in pageLimit, and the loop may end.
                    if ((this.pageLimit = pageView.placeFloatingObjects(this.document2, floatStart, this.viewCursor.getBodyOffset(), this.paraAttrs.trackedList)) > 0L) {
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
                this.applyParagraph(this.currentElement, pageView, 0L, this.paraAttrs);
                if (this.endNoteView != null) {
                    this.viewCursor.setTailIndex(endIdx);
                    this.viewCursor.setEndState(end);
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
        } else if (this.paraAttrs.flowType == 1 || this.paraAttrs.flowType == 3 || this.paraAttrs.flowType == 5) {
            pageView.setDirection(this.paraAttrs.directionFlag == 0 ? (short) 2 : (short) 3);
            long floatStart = 0L;
            boolean clearAnnotations = true;
            boolean splitFlag = false;
            boolean retried = false;
            while (true) {
                if (this.paraAttrs.annotationList == null) {
                    this.paraAttrs.annotationList = new Vector();
                } else if (clearAnnotations) {
                    this.paraAttrs.annotationList.clear();
                    clearAnnotations = false;
                }
                this.leftFloats.addAll(this.rightFloats);
                this.rightFloats.clear();
                this.layoutParagraphLines(pageView, secFlags);
                FloatLayout.resetCoordinateStates(this.document2, pageView, 0L, this.viewCursor.getBodyOffset(), this.paraAttrs.trackedList);
                boolean done;
                if (this.rightFloats.size() > 0) {
                    floatStart = FloatLayout.minStartOffset(this.document2, this.rightFloats);
                    done = true;
                } else if (!splitFlag && (this.leftFloats.size() > 0 || !pageView.hasFrameContent())) {
                    pageView.setObjects(this.leftFloats);
                    this.leftFloats.clear();
                    if ((this.pageLimit = pageView.placeFloatingObjects(this.document2, floatStart, this.viewCursor.getBodyOffset(), this.paraAttrs.trackedList)) > 0L) {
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
                this.applyParagraph(this.currentElement, pageView, 0L, this.paraAttrs);
                if (this.endNoteView != null) {
                    this.viewCursor.setTailIndex(endIdx);
                    this.viewCursor.setEndState(end);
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
        } else if (this.paraAttrs.flowType == 2) {
            pageView.setDirection(this.paraAttrs.directionFlag != 0 ? (short) 2 : (short) 3);
            long floatStart = 0L;
            boolean clearAnnotations = true;
            boolean splitFlag = false;
            boolean retried = false;
            while (true) {
                if (this.paraAttrs.annotationList == null) {
                    this.paraAttrs.annotationList = new Vector();
                } else if (clearAnnotations) {
                    this.paraAttrs.annotationList.clear();
                    clearAnnotations = false;
                }
                this.leftFloats.addAll(this.rightFloats);
                this.rightFloats.clear();
                this.layoutRow(pageView, secFlags);
                FloatLayout.resetCoordinateStates(this.document2, pageView, 0L, this.viewCursor.getBodyOffset(), this.paraAttrs.trackedList);
                boolean done;
                if (this.rightFloats.size() > 0) {
                    floatStart = FloatLayout.minStartOffset(this.document2, this.rightFloats);
                    done = true;
                } else if (!splitFlag && (this.leftFloats.size() > 0 || !pageView.hasFrameContent())) {
                    pageView.setObjects(this.leftFloats);
                    this.leftFloats.clear();
                    if ((this.pageLimit = pageView.placeFloatingObjects(this.document2, floatStart, this.viewCursor.getBodyOffset(), this.paraAttrs.trackedList)) > 0L) {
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
                this.applyParagraph(this.currentElement, pageView, 0L, this.paraAttrs);
                if (this.endNoteView != null) {
                    this.viewCursor.setTailIndex(endIdx);
                    this.viewCursor.setEndState(end);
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
            pageView.setDirection(this.paraAttrs.directionFlag == 0 ? (short) 0 : (short) 1);
            this.layoutBody(pageView, secFlags);
        }
        // Annotations are attached once, after the passes have settled.
        pageView.setRevisionLayout(RevisionLayoutHelper.getInstance().attachAnnotations(pageView, this.document2, this.paraAttrs.annotationList, pageView.getComments()), this.document2);
        // Objects still pending in either list end up on the page.
        if (this.rightFloats.size() > 0) {
            this.leftFloats.addAll(this.rightFloats);
        }
        if (this.leftFloats.size() > 0) {
            pageView.setObjects(this.leftFloats);
        }
        pageView.setInvalidate(false);
        // alignSectionView is called with 1, then with the flow type only when autoHeight holds,
        // then with 2. shapeMode 0 always sets layout type 2, and shapeMode 1 takes the argument,
        // so either way the page ends with type 2.
        this.alignSectionView((WPView) pageView, (short) 1);
        // autoHeight is false for bodyMode 0. It is also false for keepMode 1 or 2, unless
        // bodyMode is 2.
        boolean autoHeight = !(this.paraAttrs.bodyMode == 0
                || this.paraAttrs.bodyMode != 2 && (this.paraAttrs.keepMode == 1 || this.paraAttrs.keepMode == 2));
        if (autoHeight) {
            this.alignSectionView((WPView) pageView, this.paraAttrs.flowType);
        }
        this.alignSectionView((WPView) pageView, (short) 2);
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
    protected void alignSectionView(WPView view, short type) {
        PageView page = (PageView) view;
        float leftMargin = this.paraAttrs.leftSpace;
        float rightMargin = this.paraAttrs.rightSpace;
        float topMargin = this.paraAttrs.topSpace;
        float bottomMargin = this.paraAttrs.bottomSpace;
        float gutterMargin = this.paraAttrs.extraSpace;
        float headerMargin = this.paraAttrs.headerGap;
        float footerMargin = this.paraAttrs.footerGap;
        boolean even = page.getStartIndex() % 2 == 0;
        byte mirrorGutter = this.paraAttrs.alignKind;
        float temp;
        // On an even start index, alignKind 1 or 4 swaps both pairs and anything else swaps only
        // top and bottom. On an odd one, alignKind 3, or 2 with wrapFlag 0, swaps both pairs.
        // alignKind 2 with another wrapFlag swaps nothing, and the rest swap top and bottom.
        if (even) {
            if (mirrorGutter != 1 && this.paraAttrs.alignKind != 4) {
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
        } else if (mirrorGutter == 3 || this.paraAttrs.alignKind == 2 && this.paraAttrs.wrapFlag == 0) {
            temp = rightMargin;
            rightMargin = leftMargin;
            leftMargin = temp;
            temp = bottomMargin;
            bottomMargin = topMargin;
            topMargin = temp;
        } else if (this.paraAttrs.alignKind != 2) {
            temp = bottomMargin;
            bottomMargin = topMargin;
            topMargin = temp;
        }
        // The gutter goes to one side: result 0 is left, 1 is right, 2 is bottom, and anything
        // else is top. For example, gutter 18 with result 1 turns a right margin of 72 into 90.
        if (gutterMargin != 0.0f) {
            int idx = DirectionUtil.computeSpacing(this.paraAttrs, even);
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
        int wdir = ((WPDocument) this.document2).getDocumentSettings().getTextDirection();
        // For text direction 0 the width goes to the left margin, otherwise to the right, and it
        // also widens the page. For example, usedWidth 595 plus 10 gives a page 605 wide.
        float cjkMargin = ViewUtil.wordWidth(this.document2, this.attrSet, this.paraAttrs.usedWidth, this.paraAttrs.leftSpace, this.paraAttrs.rightSpace, (STWord) page.getContainer());
        if (wdir == 0) {
            leftMargin += cjkMargin;
        } else {
            rightMargin += cjkMargin;
        }
        this.paraAttrs.usedWidth += cjkMargin;
        page.setSize(this.paraAttrs.usedWidth, this.paraAttrs.usedHeight);
        boolean firstPage = this.currentElement.getStartOffset(this.document2) == this.viewCursor.getBodyOffset();
        int parity = even ? 0 : 1;
        Paragraph prev;
        Paragraph next;
        // First-page variants are used on the first page when firstBreak is set, and end variants
        // on even pages when lastBreak is set. Every other page gets the default pair.
        if (firstPage && this.paraAttrs.firstBreak) {
            prev = WpTextUtils.getHeaderElementAt(this.document2, this.currentElement);
            next = WpTextUtils.getFooterElementAtStart(this.document2, this.currentElement);
        } else if (parity == 0 && this.paraAttrs.lastBreak) {
            prev = WpTextUtils.getHeaderElementAtEnd(this.document2, this.currentElement);
            next = WpTextUtils.getFooterElementAtEnd(this.document2, this.currentElement);
        } else {
            prev = WpTextUtils.getHeaderElementAtStart(this.document2, this.currentElement);
            next = WpTextUtils.getFooterElementAtMid(this.document2, this.currentElement);
        }
        // setMargins takes bottom before top. The first call lets the header and footer layout see
        // the swapped, gutter-adjusted margins. The second call below applies any growth they
        // cause.
        page.setMargins(leftMargin, rightMargin, bottomMargin, topMargin);
        if (this.paraAttrs.shapeMode == 0) {
            page.setLayoutType((short) 2);
            // Flow types other than 0 and 4 are forced to 0 while the header and footer are laid
            // out, then restored.
            byte flow = this.paraAttrs.flowType;
            if (flow != 0 && flow != 4) {
                this.paraAttrs.flowType = 0;
            }
            this.layoutColumn(page, parity, prev, leftMargin, rightMargin);
            this.layoutParagraphTail(page, parity, next, leftMargin, rightMargin);
            // Each margin grows to at least the part's height plus its gap. For example, bottom 72
            // with a 40 header and a 36 gap becomes 76.
            if (page.isHeaderActive()) {
                bottomMargin = Math.max(bottomMargin, page.getHeaderHeight() + headerMargin);
            }
            if (page.hasFooterSection()) {
                topMargin = Math.max(topMargin, page.getFooterHeight() + footerMargin);
            }
            this.paraAttrs.flowType = flow;
        } else if (this.paraAttrs.shapeMode == 1) {
            page.setLayoutType(type);
            if (type == 2) {
                this.layoutColumn(page, parity, prev, leftMargin, rightMargin);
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
                this.layoutColumnRotated(page, parity, prev, bottomMargin, topMargin);
                this.layoutLine(page, parity, next, bottomMargin, topMargin);
                if (page.isHeaderActive()) {
                    rightMargin = Math.max(rightMargin, page.getHeaderSpan() + headerMargin);
                }
                if (page.hasFooterSection()) {
                    leftMargin = Math.max(leftMargin, page.getFooterSpan() + footerMargin);
                }
            } else if (type == 0) {
                this.layoutPageFrame(page, parity, prev, bottomMargin, topMargin);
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
        DirectionUtil.applyLayoutStyle(page, this.paraAttrs, this.attrSet);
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
    protected boolean findCaretView(DocumentView docView, WPView node, int dir, long startOffset, long endOffset, int flags) {
        com.android.a.a.ae bounds = docView.getScaledParentBounds();
        if (bounds == null) {
            return true;
        }
        int fixedIndex;
        // After a relayout the walk starts from the root child at the index returned by
        // getFixedWidth. A fixed height of 0 or less ends the search.
        if (ViewUtil.needsRelayout(docView)) {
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
        WPView curview;
        if (fixedIndex >= 0) {
            curview = docView.getRootChild(fixedIndex);
        } else {
            curview = ViewUtil.findViewAt(docView, (float) bounds.a, (float) bounds.b);
        }
        if (followingCall && curview != null && fixedIndex < 0) {
            curview = (WPView) curview.getNextView();
        }
        long startHigh = WpTextUtils.getHighBits(startOffset);
        // For these two high-bit values the target is the start view itself rather than the cached
        // or enclosing node.
        boolean specialOffset = startHigh == 1152921504606846976L || startHigh == 2305843009213693952L;
        // The walk stops once a view's y is at or past bounds.b plus bounds.d.
        int searchLevel = bounds.b + bounds.d;
        WPView searchView;
        if (specialOffset) {
            searchView = curview;
        } else if (docView.cachedNode != null) {
            searchView = docView.cachedNode;
        } else {
            searchView = ViewUtil.findContainerParent(docView.findNodeAt(startOffset));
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
                        curview = (WPView) curview.getNextView();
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
                            curview = (WPView) curview.getNextView();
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
                            curview = (WPView) preView;
                            findUpParent = false;
                        }
                    } else {
                        curview = (WPView) curview.getPreView();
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
            return this.findCaretViewInRange(docView, curview, tmpView, dir, noteIndex, foundOffset, startOffset, startHigh);
        }
        return true;
    }
}
