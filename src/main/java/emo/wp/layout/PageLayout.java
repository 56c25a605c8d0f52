/*
 * Lays out the paragraph views of a type-68 root view as one vertical column whose text width is
 * pageWidth minus 50. createLayout passes the root to attachView, which points the view iterator
 * at the root's wordId and calls the root's doLayout. relayout then takes one of two paths: it
 * rebuilds the views and fills the visible height with layoutFirstPage, or it steps back and
 * continues with layoutLines. It then places one further view through layoutTrailingView. These
 * methods share currentFrag, layoutY and the page, paragraph and document attribute holders, and
 * each one skips hidden paragraphs before calling DirectionUtil.layoutParagraph. matchWord should
 * run before relayout, because relayout reads visibleWidth and layoutFirstPage reads
 * visibleHeight.
 */
package emo.wp.layout;

import android.util.Log;

import com.android.a.a.ae;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.commonkit.border.ManagedBorderBox;
import emo.doors.settings.AppSettings;
import emo.main.MainApp;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.TextLayoutUtil;
import emo.doc.model.Paragraph; // ParaElement: the paragraph element (see line 108)
import emo.simpletext.model.TextModel;
import emo.table.view.FTView;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.model.AttributeStyleManager;

public class PageLayout extends FrameLayoutEngine implements LayoutCallback {

    /**
     * Replaced in relayout by visibleWidth / zoom, and by the WordRootView constructor. Every
     * layout path uses pageWidth - 50 as the text width, so the default of 500 gives 450.
     */
    protected float pageWidth = 500;

    /**
     * Set by matchWord; relayout divides it by the root's zoom to get pageWidth, and toLayoutValue
     * uses it in fit-screen mode.
     */
    protected float visibleWidth;

    /**
     * Set by matchWord; layoutFirstPage stops once layoutY passes it, so a value of 0 stops after
     * the first visible view.
     */
    protected float visibleHeight;

    /**
     * The view taken from the iterator after the main pass; layoutTrailingView lays it out on its
     * own.
     */
    protected LayoutView currentView;

    /**
     * Y that layoutTrailingView computes for currentView; WordRootView.updateSize hands it to the
     * word as the normal view Y.
     */
    protected float layoutY2;

    /**
     * Reset to 0 in layoutTrailingView and passed in the argument slot where the other paths pass
     * xPos.
     */
    protected float contentY;

    /**
     * Flag bits 5 and 8 are set in lineLimit here; getCount adds bits 2 and 7 later, and every
     * layoutParagraph call receives lineLimit.
     */
    public PageLayout() {
        this.hasPending = true;
        this.lineLimit = TextLayoutUtil.setBit(0, 5, true);
        this.lineLimit = TextLayoutUtil.setBit(this.lineLimit, 8, true);
    }

    /**
     * Must run before any other layout method, since it supplies pageCursor, document,
     * styleManager and the iterator position that they all read. A null view leaves the engine
     * unbound.
     */
    private void attachView(WordRootView view, long start, long end, int offset) {
        if (view == null) {
            return;
        }
        frameView = view;
        this.pageCursor = this.frameView.fragments; // choice: host -> fragments, the list FrameLayoutEngine takes as pageCursor

        this.document = this.frameView.getDocument();
        this.areaEndOffset = this.document.getAreaEndOffset(0);
        this.styleManager = (AttributeStyleManager) this.document.getAttributeStyleManager();
        this.styleManager.fillDocAttrForView(this.docAttrs.textModel, (AttributeSet2) this.document, this.docAttrs); // choice: the context's state is its TextModel textModel (the filter fillParaAttrForView takes, as in FrameLayoutEngine)

        // findIndex yields Integer.MAX_VALUE when no view matches wordId; the fallback then starts
        // at the paragraph holding the character before start.
        int index = this.pageCursor.findIndex(view.wordId, this.document);
        long areaStart = this.document.getAreaStartOffset(start);
        if (index == Integer.MAX_VALUE) {
            // Example: with start 120 and areaStart 100, the body index becomes the paragraph at
            // offset 119; with start equal to areaStart it becomes the paragraph at areaStart.
            frameView.iterator.setBodyIndex(document.getParagraphIndex0(start > areaStart ? start - 1 : areaStart));
        } else {
            frameView.iterator.setBodyIndex(index);
            frameView.iterator.setLastIndex(index);
        }
        layoutY = 0;
        // The order matters: the first nextBody is the view laid out first and is stored as the
        // root's firstView, and the second becomes currentView.
        currentFrag = frameView.iterator.nextBody();
        ((WordRootView) frameView).firstView = currentFrag;
        currentView = frameView.iterator.nextBody(); // choice: pageController is the view iterator; the twin hidden-paragraph loop in layoutFirstPage takes the next view with nextBody
        paraLevel = 0;
        // doLayout marks the iterator dirty and resets the engine, so the next relayout takes the
        // full rebuild path.
        view.doLayout();
    }

    /**
     * Lays out currentView at y 0 with the same width and hidden-paragraph rules as the main pass.
     * It then moves the view up so that its bottom meets the top of the view after it.
     */
    private void layoutTrailingView() {
        if (currentView == null) {
            return;
        }
        contentY = 0;
        document = currentView.getDocument();
        areaEndOffset = document.getAreaEndOffset(0);
        styleManager = (AttributeStyleManager) document.getAttributeStyleManager();
        Paragraph para = document.getSection(currentView.getElemStart(document));
        styleManager.fillPageAttrForView(para.getAttributes(), pageAttrs);
        byte savedPageFlags = pageAttrs.textDirection; // choice: the text flow saved and cleared, as FrameLayoutEngine does with pageAttrs.textDirection; fitFlag is its paraAttrs.cached
        // Text direction is forced to 0 for layout; right-to-left roots instead get paragraph
        // alignment 2 further down.
        pageAttrs.textDirection = 0;
        float contentWidth = pageWidth - 50;
        paraAttrs.maxWidth = contentWidth;
        paraAttrs.wrapEnabled = true;
        // Each hidden paragraph is marked with status 2. The next view's offset is reset to 0 so
        // that it is laid out from its start.
        while (currentView != null && ViewUtil.isHiddenRange(document, styleManager, docAttrs,
                pageAttrs, currentView.getElement())) {
            ((ParaView) currentView).setHiddenParaStatus(2);
            currentView = frameView.iterator.nextBody(); // choice: pageController is the view iterator; the twin hidden-paragraph loop in layoutFirstPage takes the next view with nextBody
            if (currentView != null) {
                ((ParaView) currentView).setOffset(0);
            }
        }

        if (currentView != null) {
            currentView.getElemEnd(document);
            long start = currentView.getStartOffset(document);
            Paragraph curPara = document.getSection(start);
            // Page attributes are refilled only when the view lies in a different section from the
            // one read above.
            if (curPara != para) {
                para = curPara;
                styleManager.fillPageAttrForView(para.getAttributes(), pageAttrs);
                savedPageFlags = pageAttrs.textDirection;
                pageAttrs.textDirection = 0;
                contentWidth = pageWidth - 50;
                paraAttrs.maxWidth = contentWidth;
                paraAttrs.wrapEnabled = true;
            }

            Paragraph paraNode = currentView.getElement();
            currentView.setHidden(false);
            styleManager.fillParaAttrForView(paraNode, paraAttrs);
            // Right-to-left roots force alignment 2, and lineMode 2 is rewritten to 0 before
            // layout.
            paraAttrs.alignment = frameView.isRightToLeft() ? (byte) 2 : paraAttrs.alignment;
            paraAttrs.cached = false;
            if (paraAttrs.lineMode == 2)
                paraAttrs.lineMode = 0;

            // An exception from layoutParagraph is caught and ignored, so the positioning below
            // still runs using whatever size the view holds.
            try {
                DirectionUtil
                        .layoutParagraph(document, docAttrs, pageAttrs, paraAttrs, (ParaView) currentView, null, null, contentY,
                                0, contentWidth, 9.223372E18F, areaEndOffset, true, lineLimit);
            } catch (Exception e) {
            }
        }
        // All remaining views were hidden, so there is nothing to place.
        if (currentView == null) {
            return;
        }
        LayoutView nextView = currentView.getNextView();
        if (nextView != null) {
            // Example: if the next view's y is 800 and currentView spans 120, layoutY2 becomes
            // 680.
            layoutY2 = nextView.getY();
            layoutY2 -= currentView.getLayoutSpan((byte) 1);
            // Type 4 views are scaled to fit the width. Example: contentWidth 450 with view width
            // 600 gives scale 0.75; a height of 200 then moves layoutY2 down by 50.
            if (currentView.getType() == 4) {
                float scale = contentWidth / currentView.getWidth();
                float b = currentView.getHeight();
                layoutY2 += b * (1 - scale);
                ((FTView) currentView).setScale(scale);
            }
            currentView.setY(layoutY2);
        }
    }

    @Override
    public float toLayoutValue(float spaceWidth) {
        // Fit-screen example: visibleWidth 934, xPos 0 and zoom 2.7 give 934 / 2.7 ≈ 345.9. Space
        // left under 25 is raised to 25 before the division.
        if (MainApp.getInstance().isWpFitScreenView()) { // choice: the fit-screen test of the twin PageLayout2.toLayoutValue (same visible width - xPos, floor 25, / zoom)
            float space = visibleWidth - xPos;
            return (space > 25 ? space : 25) / ((WordRootView) frameView).zoom;
        }
        // Otherwise the result is spaceWidth - xPos + 20 whenever that exceeds 136, else 570 -
        // xPos + 20. Example with xPos 0: spaceWidth 200 gives 220, and spaceWidth 100 gives 590.
        return (spaceWidth - xPos + 20 > 136 ? spaceWidth : 570) - xPos + 20;
    }

    @Override
    public float findView(LayoutView noField, int elementCount) {
        // Returns an x indent. Type 4 views always get 39.
        if (noField.getType() == 4) {
            return 39;
        }
        // For elementCount 0 the indent depends on paraLevel, which persists between calls. The
        // backward search runs only while paraLevel is 0 and the element does not start at offset
        // 0.
        if (elementCount == 0) {
            if (noField.getElement().getStartOffset(document) > 0 && paraLevel == 0) {
                // 向前查找第一个未隐藏的视图
                do {
                    // Steps back over hidden views to the nearest shown one. If none exists,
                    // paraLevel stays 0 and the result is 39.
                    noField = noField.getPreView();
                } while (noField != null && noField.isHidden());
                if (noField != null) {
                    paraLevel = styleManager.getParaLevel(noField.getElement());
                    if (paraLevel == 0) {
                        return noField.getX();
                    }
                }
                // Example: a previous paragraph at level 2 leaves paraLevel at 1, giving 1 * 28 +
                // 39 = 67. A previous level of 0 returns that view's x instead.
                paraLevel = paraLevel > 0 ? paraLevel - 1 : 0;
            }
            return paraLevel * 28 + 25 + 14;
        }
        // Example: elementCount 3 gives 2 * 28 + 25 = 81.
        return (elementCount - 1) * 28 + 25;
    }

    @Override
    public int getCount() {
        // Bit 7 is set only when portrait is not forced, while bits 2 and 8 are always set. The
        // result is stored in lineLimit, so later layoutParagraph calls see it.
        boolean fitWidth = !AppSettings.isForcePortrait();
        lineLimit = TextLayoutUtil.setBit(lineLimit, 7, fitWidth);
        lineLimit = TextLayoutUtil.setBit(lineLimit, 2, true);
        lineLimit = TextLayoutUtil.setBit(lineLimit, 8, true);
        return lineLimit;
    }

    @Override
    public LayoutView createLayout(float leftInset, float topInset, float rightInset, float bottomInset, long start,
                                    long end, LayoutView container) {
        // Only type 68 containers are handled, under lock. The result is always null; the work is
        // the side effect of attachView.
        synchronized (lock) {
            if (container.getType() == 68) {
                leftInset = container.getLeftInset();
                topInset = container.getTopInset();
                // The type 68 is stored in docAttrs.textModel.contentKind before attachView fills
                // the document attributes.
                docAttrs.textModel.contentKind = 68; // choice: the twin FrameLayoutEngine:137 stores the enclosing container's view type (14/21/16) in docAttrs.textModel.contentKind; here the container is the type-68 root
                attachView((WordRootView) container, start, end, defaultGap);
            }
            return null;
        }
    }

    /**
     * The outline frames (types 14 and 21) report each laid-out paragraph here; this engine lays
     * out only type 68 root views (see createLayout), whose paragraphs are not collected.
     */
    @Override
    public void addView(LayoutView view) { // choice: nothing is collected for type 68 layout
    }

    /**
     * Points both the body index and the last index at the view found for offset; pageCursor and
     * document must already be set by attachView.
     */
    public void seekTo(long offset) {
        int index = this.pageCursor.findIndex(offset, this.document);
        frameView.iterator.setBodyIndex(index);
        frameView.iterator.setLastIndex(index);
    }

    /**
     * Lays out views from currentFrag onward, stopping when a view's element end passes end or
     * when lineCount + 1 views have been laid out. Adjacent paragraphs with matching borders share
     * one border.
     */
    @Override
    protected void layoutLines(long end, int lineCount) {
        if (currentFrag == null) {
            return;
        }
        Paragraph para;
        long elemEnd = 0;
        float width;
        int count = 0;        //记录布局的行数
        // The height limit starts huge and is shifted by the same amounts as layoutY when borders
        // collapse.
        float lim = 9.223372E18F;
        xPos = 0;
        document = currentFrag.getDocument();
        areaEndOffset = document.getAreaEndOffset(0);
        styleManager = (AttributeStyleManager) document.getAttributeStyleManager();
        para = document.getSection(currentFrag.getElemStart(document));
        styleManager.fillPageAttrForView(para.getAttributes(), pageAttrs);
        this.pageAttrs.textDirection = 0;
        width = pageWidth - 50;
        paraAttrs.maxWidth = width;
        paraAttrs.wrapEnabled = true;
        while (currentFrag != null && ViewUtil.isHiddenRange(document, styleManager, docAttrs,
                pageAttrs, currentFrag.getElement())) {
            ((ParaView) currentFrag).setHiddenParaStatus(2);
            currentFrag = frameView.iterator.nextBody();
            if (currentFrag != null) {
                ((ParaView) currentFrag).setOffset(0);
            }
        }

        boolean end2 = false;
        LayoutView view0 = null;
        ManagedBorderBox box0 = null;
        ManagedBorderBox box1 = null;
        float bottomPaddingTemp = 0;
        boolean isBorderSame = false;
        // elemEnd starts at 0, so the first visible view is always laid out. The view whose
        // element end passes end is still laid out, and the loop stops before the view after it.
        while (currentFrag != null && elemEnd <= end) {
            elemEnd = currentFrag.getElemEnd(document);
            long start = currentFrag.getStartOffset(document);
            Paragraph curPara = document.getSection(start);
            if (curPara != para) {
                para = curPara;
                styleManager.fillPageAttrForView(para.getAttributes(), pageAttrs);
                this.pageAttrs.textDirection = 0;
                width = pageWidth - 50;
                paraAttrs.maxWidth = width;
                paraAttrs.wrapEnabled = true;
            }

            Paragraph e = currentFrag.getElement();
            currentFrag.setHidden(false);
            styleManager.fillParaAttrForView((Paragraph) e, paraAttrs);
            paraAttrs.alignment = frameView.isRightToLeft() ? (byte) 2 : paraAttrs.alignment;
            paraAttrs.cached = false;
            if (paraAttrs.lineMode == 2)
                paraAttrs.lineMode = 0;
            view0 = currentFrag.getPreView();
            box1 = DirectionUtil.getCellBorder(view0, (ParaView) currentFrag, this.pageAttrs, paraAttrs, (short) 2);
            // Border collapse. Example: a previous box with bottomPadding 4 and bottom extent 1
            // moves layoutY up by 5; a current box with fixedSide 0 and topPadding 3 moves it back
            // down by 3, a net change of -2.
            if (box0 != null && box1 != null && box0.flagTwo) {
                float diffSpan = box0.bottomPadding + box0.getBottomExtent();
                layoutY -= diffSpan;
                lim += diffSpan;
                if (box1.fixedSide == 0) {
                    layoutY += box1.topPadding;
                    bottomPaddingTemp = box1.topPadding;
                    lim -= box1.topPadding;
                } else {
                    bottomPaddingTemp = 0;
                }
                isBorderSame = true;
            } else {
                bottomPaddingTemp = 0;
                isBorderSame = false;
            }
            try {
                DirectionUtil.layoutParagraph(document, docAttrs, pageAttrs, paraAttrs, (ParaView) currentFrag, null, null, xPos,
                        layoutY, width, lim, areaEndOffset, true, lineLimit);
            } catch (Exception e1) {
            }
            // Right-to-left views are mirrored inside the width. Example: width 450, xPos 0 and
            // view width 300 give x = 150.
            if (frameView.isRightToLeft()) {
                currentFrag.setX(width - xPos - currentFrag.getWidth());
            }

            // After layout the previous box is marked collapsed, and its bottom padding becomes
            // the current box's top padding, or 0 when fixedSide is not 0.
            if (isBorderSame) {
                box0.setBottomCollapsed(true);
                box0.bottomPadding = bottomPaddingTemp;
            }

            count++;
            // With lineCount 2 this breaks after the third view. It breaks before the iterator
            // advances, so currentFrag stays on that view and finishLayout receives true.
            if (count > lineCount) {          //行数达到指定范围
                end2 = true;
                break;
            }
            view0 = currentFrag;
            // Views that LinkRangeUtil.isWrapLR reports do not advance layoutY.
            if (!LinkRangeUtil.isWrapLR(currentFrag))
                layoutY += currentFrag.getLayoutSpan((byte) 1);
            currentFrag.getLayoutSpan((byte) 1);

            // Type 4 views are scaled to the width. Example: width 450 with view width 900 gives
            // scale 0.5; a height of 400 then pulls layoutY back by 200.
            if (currentFrag.getType() == 4) {
                float scale = width / currentFrag.getWidth();
                float b = currentFrag.getHeight();
                layoutY -= b * (1 - scale);
                ((FTView) currentFrag).setScale(scale);
            }

            currentFrag.setInvalidate(false);
            long endOffset = currentFrag.getEndOffset(document);
            long elemEnd1 = currentFrag.getElemEnd(document);
            // An end offset past the element end means the paragraph continues in the next
            // fragment. The iterator seeks there, and that fragment is given the offset and status
            // 3; otherwise the next view starts at offset 0.
            if (endOffset > elemEnd1) {
                frameView.iterator.seekBodyOffset(endOffset); // choice: the same passage in FrameLayoutEngine (line 690) moves the view iterator with seekBodyOffset
                currentFrag = frameView.iterator.peekBody(); // choice: peekBody, as the same passage in FrameLayoutEngine (lines 691, 698)
                if (currentFrag != null) {
                    ((ParaView) currentFrag).setFragOffset(endOffset, document);
                    ((ParaView) currentFrag).setHiddenParaStatus(3);
                }
            } else {
                currentFrag = frameView.iterator.peekBody(); // choice: peekBody, as the same passage in FrameLayoutEngine (lines 691, 698)
                if (currentFrag != null) {
                    ((ParaView) currentFrag).setOffset(0);
                }
            }

            // The peek above only prepared the next view; nextBody advances to it, and hidden
            // paragraphs after it are skipped.
            currentFrag = frameView.iterator.nextBody();
            while (currentFrag != null && ViewUtil.isHiddenRange(document, styleManager, docAttrs,
                    pageAttrs, currentFrag.getElement())) {
                ((ParaView) currentFrag).setHiddenParaStatus(2);
                currentFrag = frameView.iterator.nextBody();
                if (currentFrag != null) {
                    ((ParaView) currentFrag).setOffset(0);
                }
            }
            // The box of the paragraph just laid out becomes the previous box for the next loop
            // pass.
            box0 = box1;

        }

        // The loop stopped at a view past end. That view's border is compared with the attributes
        // of the last laid-out paragraph, for paragraphs whose special type is Integer.MIN_VALUE,
        // and a match collapses the last box's bottom border.
        if (currentFrag != null && elemEnd > end) {
            Paragraph para3 = view0.getElement();
            if (view0 != null && para3 != null && box0 != null) {
                AttributeSet2 as1 = para3.getAttributes();
                if (document.getAttributeStyleManager().getParaSpecialType(as1) == Integer.MIN_VALUE) {
                    box0.flagTwo = ((ParaView) currentFrag).isBorderAttributeSame4Normal(as1, paraAttrs.border, // the paragraph border and indents fillParaAttrForView sets on CharAttributes
                            paraAttrs.leftIndent, paraAttrs.rightIndent);
                }
            }

            if (box0 != null && box1 != null && box0.flagTwo) {
                float diffSpan = box0.bottomPadding + box0.getBottomExtent();
                layoutY -= diffSpan;
                if (box1.fixedSide == 0) {
                    layoutY += box1.topPadding;
                    bottomPaddingTemp = box1.topPadding;
                } else {
                    bottomPaddingTemp = 0;
                }
                isBorderSame = true;
            }

            if (isBorderSame) {
                box0.setBottomCollapsed(true);
                box0.bottomPadding = bottomPaddingTemp;
            }
        }


        // nextIndex takes the iterator's body index, plus one when the iterator ran out of views.
        nextIndex = frameView.iterator.getBodyIndex(); // choice: pageController is the view iterator (setIndex -> setBodyIndex above), getIndex its body index
        if (currentFrag == null)
            nextIndex++;
        finishLayout(end2);
    }

    @Override
    public void setModel(TextModel model) {

    }

    @Override
    public boolean matchWord(STWord word) {
        if (word != null) {
            // visibleWidth is rect.c, or 984 when that is 0, minus 25 twice. Example: 0 gives 934
            // and 1080 gives 1030. A null word gives 1034 and a height of 0. The method always
            // returns true.
            com.android.a.a.ae rect = word.getVisibleRect();
            float w = rect.c == 0 ? 984 : rect.c;
            float h = rect.d;
            this.visibleWidth = w - 25 - 25;
            this.visibleHeight = h;
        } else {
            this.visibleWidth = 984 + 25 + 25;
            this.visibleHeight = 0;
        }
        return true;
    }

    @Override
    public void relayout() {
        synchronized (lock) {
            try {
                // Full path: the iterator was marked dirty, so positions are zeroed, views rebuilt
                // and the first screen laid out from wordId.
                if (frameView.iterator.needsRelayout()) { // choice: pageController is the view iterator; its dirty flag (setDirty/needsRelayout) is the "layout must run again" request doLayout sets
                    layoutY = 0;
                    layoutY2 = 0;
                    nextIndex = 0;
                    frameView.rebuildViews(); // choice: prepare -> PageController.rebuildViews (first commit, uncalled): fresh invalidated paragraph views in the list the iterator walks, before the full relayout below
                    // Example: visibleWidth 934 at zoom 2.7 gives pageWidth ≈ 345.9 and a text
                    // width of about 295.9.
                    pageWidth = visibleWidth / ((WordRootView) frameView).zoom;
                    seekTo(((WordRootView) frameView).wordId);
                    currentFrag = frameView.iterator.nextBody();
                    ((WordRootView) frameView).firstView = currentFrag;
                    // The dirty flag is cleared before layoutFirstPage, so later calls take the
                    // incremental branch until doLayout sets it again.
                    frameView.iterator.setDirty(false);
                    layoutFirstPage();
                } else {
                    seekPrevious(); // choice: layoutCurrentPage -> FrameLayoutEngine.seekPrevious, the step the overridden relayout takes before the same layoutLines(length, 2)
                }
                currentView = frameView.iterator.nextBody(); // choice: pageController is the view iterator; the twin hidden-paragraph loop in layoutFirstPage takes the next view with nextBody
                // Only type 68 roots go on to lay out up to three more views, up to the document
                // length, and then the trailing view.
                if (frameView.getType() == 68) {
                    layoutLines(document.getLength(0), 2);
                    layoutTrailingView();
                }
            } catch (Exception e) {
                // Any exception in the pass is printed and the lock is released.
                e.printStackTrace();
            }
        }
    }

    /**
     * Lays out views from currentFrag down the column without border collapsing or a line count,
     * until layoutY passes visibleHeight or the iterator reports the page as full.
     */
    public void layoutFirstPage() {
        Log.i("TAG", "Layout first page...");
        if (currentFrag == null) {
            return;
        }
        Paragraph para;
        float width;
        xPos = 0;
        document = currentFrag.getDocument();
        areaEndOffset = document.getAreaEndOffset(0);
        styleManager = (AttributeStyleManager) document.getAttributeStyleManager();
        para = document.getSection(currentFrag.getElemStart(document));
        styleManager.fillPageAttrForView(para.getAttributes(), pageAttrs);
        this.pageAttrs.textDirection = 0;
        width = pageWidth - 50;
        paraAttrs.maxWidth = width;
        paraAttrs.wrapEnabled = true;
        while (currentFrag != null && ViewUtil.isHiddenRange(document, styleManager, docAttrs,
                pageAttrs, currentFrag.getElement())) {
            ((ParaView) currentFrag).setHiddenParaStatus(2);
            currentFrag = frameView.iterator.nextBody();
            if (currentFrag != null) {
                ((ParaView) currentFrag).setOffset(0);
            }
        }

        while (currentFrag != null) {
            currentFrag.getElemEnd(document);
            long start = currentFrag.getStartOffset(document);
            Paragraph curPara = document.getSection(start);
            if (curPara != para) {
                para = curPara;
                styleManager.fillPageAttrForView(para.getAttributes(), pageAttrs);
                this.pageAttrs.textDirection = 0;
                width = pageWidth - 50;
                paraAttrs.maxWidth = width;
                paraAttrs.wrapEnabled = true;
            }

            Paragraph e = currentFrag.getElement();
            currentFrag.setHidden(false);
            styleManager.fillParaAttrForView((Paragraph) e, paraAttrs);
            paraAttrs.alignment = frameView.isRightToLeft() ? (byte) 2 : paraAttrs.alignment;
            paraAttrs.cached = false;
            if (paraAttrs.lineMode == 2)
                paraAttrs.lineMode = 0;
            try {
                DirectionUtil.layoutParagraph(document, docAttrs, pageAttrs, paraAttrs, (ParaView) currentFrag, null, null, xPos,
                        layoutY, width, 9.223372E18F, areaEndOffset, true, lineLimit);
            } catch (Exception e1) {
            }
            if (frameView.isRightToLeft()) {
                currentFrag.setX(width - xPos - currentFrag.getWidth());
            }
            LayoutView p1 = currentFrag;
            layoutY += currentFrag.getLayoutSpan((byte) 1);

            if (currentFrag.getType() == 4) {
                float scale = width / currentFrag.getWidth();
                float b = currentFrag.getHeight();
                layoutY -= b * (1 - scale);
                ((FTView) currentFrag).setScale(scale);
            }

            currentFrag.setInvalidate(false);
            long endOffset = currentFrag.getEndOffset(document);
            if (endOffset > currentFrag.getElemEnd(document)) {
                frameView.iterator.seekBodyOffset(endOffset); // choice: the same passage in FrameLayoutEngine (line 690) moves the view iterator with seekBodyOffset
                currentFrag = frameView.iterator.peekBody(); // choice: peekBody, as the same passage in FrameLayoutEngine (lines 691, 698)
                if (currentFrag != null) {
                    ((ParaView) currentFrag).setFragOffset(endOffset, document);
                    ((ParaView) currentFrag).setHiddenParaStatus(3);
                }
            } else {
                currentFrag = frameView.iterator.peekBody(); // choice: peekBody, as the same passage in FrameLayoutEngine (lines 691, 698)
                if (currentFrag != null) {
                    ((ParaView) currentFrag).setOffset(0);
                }
            }

            // The check runs after the view is laid out and the next one is peeked, so the view
            // that crosses visibleHeight is kept. Example: with visibleHeight 1800, a view ending
            // at 1830 is the last one laid out.
            if (layoutY > visibleHeight || frameView.iterator.isPageFull()) {
                break;
            }

            currentFrag = frameView.iterator.nextBody();
            while (currentFrag != null && ViewUtil.isHiddenRange(document, styleManager, docAttrs,
                    pageAttrs, currentFrag.getElement())) {
                ((ParaView) currentFrag).setHiddenParaStatus(2);
                currentFrag = frameView.iterator.nextBody();
                if (currentFrag != null) {
                    ((ParaView) currentFrag).setOffset(0);
                }
            }
        }
        nextIndex = frameView.iterator.getBodyIndex(); // choice: pageController is the view iterator (setIndex -> setBodyIndex above), getIndex its body index
        if (currentFrag == null)
            nextIndex++;
        finishLayout(false);
        Log.i("TAG", "EndLayout first page...");
    }

    /**
     * Clears the positions and pageBuffer so the next pass starts from the top. Called from
     * WordRootView.doLayout.
     */
    public void reset() {
        layoutY = 0;
        layoutY2 = 0;
        nextIndex = 0;
        this.frameView.pageBuffer.clear();
    }
}
