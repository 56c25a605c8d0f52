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
    protected long sectionEnd;
    protected long pageEndOffset;
    protected FragmentSource borderA;
    protected FragmentSource borderB;
    protected FragmentSource endNoteView;
    ViewIterator viewCursor;
    protected boolean finished;
    protected Paragraph[] elements;
    protected int noteIndex;
    protected Object lock = new Object();
    protected LayoutContext attrSet = new LayoutContext();
    protected ParagraphAttributes paraAttrs = new ParagraphAttributes();
    protected CharAttributes layoutState = new CharAttributes();

    // 当前左边浮动对象
    protected Vector leftFloats = new Vector<>();

    // 当前右边浮动对象
    protected Vector rightFloats = new Vector<>();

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
        view.clearViews();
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

        if (currentView == null || attrSet.columnIndex == 0 && continuedToNextPage) {
            float span;
            if ((endNoteCount = document2.getEndNoteCount()) > 0 && endNoteView.getCount() > 0) {
                span = layoutEndNotes3(view, ViewUtil.twelveUnits, 0.0F, width - ViewUtil.twelveUnits, height);
                view.validateLayout();
            } else {
                span = 0.0F;
            }
            if (currentView == null) {
                return null;
            }
            if (span != 0.0F) {
                viewCursor.pushBack(currentView);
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
        long resumeOffset = paraAttrs.resumeOffset;
        long stopOffset = paraAttrs.stopOffset;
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
                viewCursor.pushBack(currentView);
                return null;
            }
            currentView.setPreView(null);
            attrs = BitUtil.setBit(attrs, 4, respectBreak);
            long parEnd = document2.getAreaEndOffset(0L);
            if (!layoutState.hasHidden) {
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
                        layoutState.hasHidden = true; // 设置段落有隐藏内容.
                        // 范围存入
                        if (layoutState.hiddenStart == -1L) {
                            layoutState.hiddenStart = paraElement.getStartOffset(document2);
                        }
                        layoutState.hiddenEnd = paraElement.getEndOffset(document2);
                        currentView.setHidden(true);
                        currentView = viewCursor.nextBody();
                        if (currentView == null) {
                            layoutState.hasHidden = false;
                            layoutState.hiddenStart = -1L;
                            layoutState.hiddenEnd = -1L;
                            break;
                        }
                        ((ParaView) currentView).setOffset(0);
                        currentViewStart = currentView.getStartOffset(document2);
                        if (lastOffset <= 0L || currentViewStart < pageEndOffset) {
                            paraElement = currentView.getElement();
                            continue;
                        }
                        viewCursor.pushBack(currentView);
                        layoutState.hasHidden = false;
                        layoutState.hiddenStart = -1L;
                        layoutState.hiddenEnd = -1L;
                        break;
                    }
                    layoutBlock: {
                        if (currentView != null) {
                            long contentStart;
                            if (currentView.getType() != 3 && !currentView.isFrag()) {
                                contentStart = currentView.getStartOffset(document2);
                                if (keepTogether && borderB.getCount() > 0
                                        && WpTextUtils.isNoteRangeFlagged(document2, curViewStart,
                                                (int) (contentStart - curViewStart))) {
                                    this.noteIndex = 0;
                                    Paragraph[] notes = DirectionUtil.getFootNoteRange(document2, curViewStart,
                                            contentStart);
                                    elements = notes;
                                    float span;
                                    if (notes != null && notes.length > 0) {
                                        viewCursor.skipTo(notes[0].getStartOffset(document2));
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
                            applyCharStyle((TextRangeElement) paraElement, layoutState);
                            long paraEnd = currentView.getEndOffset(document2);
                            attrs = BitUtil.setBit(attrs, 2, paraEnd <= lastOffset);
                            if (layoutState.hasFloat) {
                                fragView = currentView.getNextFrag();
                                long last = lastOffset;
                                if (last != 0L && paraEnd <= last) {
                                    if (leftFloats.contains(currentView)) {
                                        FloatLayout.alignObjectToParent(view.getParent(), (LayoutItem) currentView);
                                    }
                                } else {
                                    fragView = DirectionUtil.layoutFloatRun(document2, attrSet, paraAttrs,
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
                                                layoutState.clearFloat, contentStart, respectBreak);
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
                                    if (paraAttrs.stopOffset != 0L && lastEndOffset >= paraAttrs.stopOffset) {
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
                            if (preBorder != null && border != null && preBorder.joinable) {
                                // 相连的边框, 收回上一段落的底部间距
                                float preBorderWidth = preBorder.bottomSpace + preBorder.getBottomBorderWidth();
                                usedWidth -= preBorderWidth;
                                width += preBorderWidth;
                                if (border.type == 2) {
                                    usedWidth += border.topSpace;
                                    width -= border.topSpace;
                                    borderSpan = border.topSpace;
                                } else {
                                    borderSpan = 0.0F;
                                }
                                borderJoined = true;
                            } else {
                                borderSpan = 0.0F;
                                borderJoined = false;
                            }
                            fragView = DirectionUtil.layoutFloatRun(document2, attrSet, paraAttrs, layoutState,
                                    paraView, leftFloats, rightFloats, usedWidth, 0.0F, width, height, parEnd,
                                    true, attrs);
                            lastEndOffset = currentView.getEndOffset(document2);
                            float headSpace = currentView.getLayoutSpan((byte) 0);
                            boolean deferFloat = layoutState.deferToNextPage;
                            boolean processLastViewFloat;
                            if (breakType == 0 && layoutState.deferToNextPage && currentView.getNextFrag() != null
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
                                    boolean clear = layoutState.clearFloat;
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
                                                border.setAdjusted(true);
                                                border.bottomSpace = 0.0F;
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
                                this.noteIndex = 0;
                                Document2 doc = document2;
                                view.clearRange(doc, preView.getStartOffset(doc), preView.getEndOffset(document2));
                                fragView = preView;
                                headSpace = 0.0F;
                            }
                            width -= headSpace;
                            this.finished = paraAttrs.stopOffset != 0L && currentViewStart >= paraAttrs.stopOffset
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
                                preBorder.setAdjusted(true);
                                preBorder.bottomSpace = borderSpan;
                            }
                            if (currentViewStart <= preView.getElemEnd(document2)) {
                                if (lastOffset > 0L) {
                                    long pageEnd = this.pageEndOffset;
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
                                viewCursor.seek(currentViewStart);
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
                            if (keepTogether && borderB.getCount() > 0
                                    && WpTextUtils.isNoteRangeFlagged(document2, curViewStart,
                                            (int) (sectionStart - curViewStart))) {
                                this.noteIndex = 0;
                                Paragraph[] notes = DirectionUtil.getFootNoteRange(document2, curViewStart,
                                        sectionStart);
                                elements = notes;
                                if (notes != null && notes.length > 0) {
                                    viewCursor.skipTo(notes[0].getStartOffset(document2));
                                    layoutSavedElements(view, width, height, respectBreak);
                                }
                            }
                        }
                    }
                    if (elements == null) {
                        if (currentViewStart >= sectionStart && fragView == null) {
                            if ((borderB == null || !viewCursor.hasNotes())
                                    && (currentViewStart < sectionEnd || endNoteView == null
                                            || viewCursor.isDocumentEnd())) {
                                if (attrSet.columnIndex == 0 && (endNoteCount = document2.getEndNoteCount()) > 0
                                        && endNoteView.getCount() > 0) {
                                    layoutEndNotes3(view, usedWidth + ViewUtil.twelveUnits, 0.0F,
                                            width - ViewUtil.twelveUnits, height);
                                    view.validateLayout();
                                }
                                if (!continuedToNextPage) {
                                    long sectionOffset = sectionStart;
                                    if (sectionOffset >= sectionEnd) {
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
                if (!this.finished || paraAttrs.stopOffset == 0L || currentViewStart < paraAttrs.stopOffset) {
                    currentView.setInvalidate(true);
                }
                viewCursor.pushBack(currentView);
            }
            if (incomplete != 0) {
                applyKeepTogether(view, preView);
            }
            boolean bodyDone = viewCursor.isBodyDone();
            if ((bodyDone && borderB != null ? viewCursor.isNoteDone() : bodyDone) && !continuedToNextPage
                    && (endNoteCount = document2.getEndNoteCount()) > 0 && endNoteView.getCount() > 0) {
                layoutEndNotes3(view, usedWidth + ViewUtil.twelveUnits, 0.0F, width - ViewUtil.twelveUnits,
                        height);
                view.validateLayout();
            }
            layoutState.hasHidden = false;
            layoutState.hiddenStart = -1L;
            layoutState.hiddenEnd = -1L;
            return currentView;
        }
        viewCursor.pushBack(currentView);
        return null;
    }
}
