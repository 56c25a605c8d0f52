/*
 * Lays out a document's paragraph views, either one paragraph at a time or by walking the
 * paragraphs of a page controller, with every entry point serialized on one lock. createLayout
 * picks the route by view type: types 3 and 4 go to layoutFragment, type 16 to layoutFrames and
 * then layoutLines, and types 14 and 21 to layoutFramesByOffset and then layoutParagraphs. The
 * walking methods share instance state (the current view currentFrag, the running vertical
 * position layoutY, the iterator position and nextIndex) and end in finishLayout, which shifts the
 * views that follow, and then in restoreAnchor. relayout resumes from nextIndex through
 * seekPrevious, and the three attribute holders are refilled for each paragraph and reused across
 * calls.
 */
package emo.wp.layout;

import app.table.view.node.CellView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.FoldableView;
import emo.api.text.view.FragmentSource;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.commonkit.border.ManagedBorderBox;
import emo.doors.settings.AppSettings;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.model.TextModel;
import emo.simpletext.model.TextRangeElement;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.model.AttributeStyleManager;

/**
 * 对文档的内容进行布局的基类
 */
public class FrameLayoutEngine implements LayoutEngine {

    /**
     * 防止同时运行的锁
     */
    protected Object lock = new Object();

    /**
     * 每次布局的最大数目
     */
    public short defaultGap = 50;

    /**
     * 文档级属性
     */
    protected LayoutContext docAttrs = new LayoutContext();
    /**
     * 页面属性
     */
    protected ParagraphAttributes pageAttrs = new ParagraphAttributes();
    /**
     * 段落级属性
     */
    protected CharAttributes paraAttrs = new CharAttributes();

    /**
     * 当前节的结束位置
     */
    protected long sectionEndOffset;
    /**
     * 区域的最后一个位置
     */
    protected long areaEndOffset;
    /**
     * 当前运行到的文档对象
     */
    protected Document2 document;
    /**
     * 当前节
     */
    protected Paragraph section;
    /**
     * 页面显示区域
     */
    protected PageController frameView;
    /**
     * 当前元素
     */
    protected LayoutView currentFrag;
    protected boolean hasPending;

    /**
     * 当前 Y 坐标
     */
    protected float layoutY;
    /**
     * 当前段落 X 坐标
     */
    protected float xPos;

    /**
     * 文档元素
     */
    protected FragmentSource pageCursor;
    /**
     * 下次布局开始的段落索引
     */
    protected int nextIndex;
    /**
     * 当前段落的层次
     */
    protected int paraLevel;

    /**
     * 最大行数
     */
    protected int lineLimit;
    /**
     * One instance per engine, created with the engine and handed out unchanged by
     * getPaintContext.
     */
    private PaintContext sharedState = new LayoutInfo();

    /**
     * 是否完成标识
     */
    private boolean layoutDone;

    /**
     * 正文样式管理器
     */
    protected AttributeStyleManager styleManager;

    /**
     * Lays out a single paragraph view. It fills document attributes, works out contentKind from
     * the nearest matching ancestor, and fills paragraph attributes with a model that depends on
     * whether the parent is a cell. It then fills page attributes from the section, applies
     * borders and lays out either in a cell or as a plain paragraph. The casts to LayoutCallback
     * here and below only succeed when the concrete engine implements that interface.
     */
    private void layoutFragment(float x, float y, float width, float height, ParaView fv) {

        // These fields stay set after the call until release clears them; createLayout calls
        // release straight after this method.
        document = fv.getDocument();
        areaEndOffset = document.getAreaEndOffset(0);
        section = document.getSection(fv.getStartOffset(document));
        sectionEndOffset = section.getEndOffset(document);
        styleManager = (AttributeStyleManager) document.getAttributeStyleManager();

        Paragraph para = fv.getElement();
        styleManager.fillDocAttrForView(docAttrs.textModel, (AttributeSet2) document, docAttrs);

        // Walks up the ancestors and stops at the first one of type 14, 21 or 16, whose type
        // becomes contentKind. If no ancestor matches, contentKind is not set here.
        LayoutView v = fv.getParent();
        while (v != null) {
            int type = v.getType();
            if (type == 14
                    || type == 21
                    || type == 16) {

                docAttrs.textModel.contentKind = type;
                break;
            }
            v = v.getParent();
        }

        // A parent of type 29 is a table cell. The model's allowTableSplit is forced on only while paragraph
        // attributes are filled, and the old flag is put back afterwards so later fills see the
        // original value.
        if (fv.getParent() != null && fv.getParent().getType() == 29) {

            TextModel m = docAttrs.textModel;
            // When contentKind is 16, setModel is skipped for cells as well, matching the non-cell
            // branch that fills without a model.
            if (docAttrs.textModel.contentKind != 16) {
            	((LayoutCallback)this).setModel(m);
            }
            boolean oldVacuous = m.allowTableSplit;
            m.allowTableSplit = true;
            // Merged cells fill from the shared TableUtils2.documentModel instead of the engine's
            // own model, so the temporary allowTableSplit change does not reach that fill.
            if (((CellView) fv.getParent()).isMerged()) {
                styleManager.fillParaAttrForView(TableUtils2.documentModel, para, this.paraAttrs);
            } else {
                styleManager.fillParaAttrForView(m, para, this.paraAttrs);
            }
            m.allowTableSplit = oldVacuous;

        } else if (docAttrs.textModel.contentKind == 16) {

            // contentKind 16 uses the overload without a model, and setModel is not called on this
            // route.
            styleManager.fillParaAttrForView(para, this.paraAttrs);

        } else {
        	((LayoutCallback)this).setModel(docAttrs.textModel);
            styleManager.fillParaAttrForView(docAttrs.textModel, para.getAttributes(), this.paraAttrs);
        }
        // Cleared after every fill, as in the other layout paths, before the attributes are handed
        // to layout.
        this.paraAttrs.cached = false;
        // Direction becomes 2 when AppSettings.getRowLimit() returns 1 or 15. That is the same
        // value the other paths use for right-to-left frames; otherwise the filled direction is
        // kept.
        this.paraAttrs.direction = AppSettings.getRowLimit() == 1 || AppSettings.getRowLimit() == 15 ? (byte) 2 : this.paraAttrs.direction;

        styleManager.fillPageAttrForView(section.getAttributes(), this.pageAttrs);
        // textDirection is zeroed after the page fill, as in every other path; only layoutLines
        // reads the filled value first.
        this.pageAttrs.textDirection = 0;
        // outsideBody is true for every contentKind other than 14, including when no ancestor
        // matched.
        this.pageAttrs.outsideBody = docAttrs.textModel.contentKind != 14;

        if (fv.getParent() != null && fv.getParent().getType() == 29) {

            // Inside a cell, borders are applied only for unmerged cells, and with the sixth
            // argument false; outside cells the argument is true.
            if (!((CellView) fv.getParent()).isMerged()) {

                DirectionUtil.applyBorder(fv.getPreView(), fv, pageAttrs, paraAttrs, (short) 2, false, true);
            }
        } else {
            DirectionUtil.applyBorder(fv.getPreView(), fv, pageAttrs, paraAttrs, (short) 2, true, true);
        }

        ManagedBorderBox border = (ManagedBorderBox) fv.getBorder();
        // When another fragment follows this one, the bottom of the border is collapsed and its
        // padding zeroed, so the box does not close at the bottom of this fragment.
        if (border != null && fv.getNextFrag() != null) {
            border.setBottomCollapsed(true);
            border.bottomPadding = 0;
        }

        // Cell paragraphs go through layoutInCell with the given height; others through
        // layoutParagraph bounded by the view's own end offset.
        if (fv.getParent() != null && fv.getParent().getType() == 29) {
            DirectionUtil.layoutInCell(document, docAttrs, pageAttrs, paraAttrs, null, null, fv, x, y, width, height, lineLimit);
        } else {
            DirectionUtil.layoutParagraph(document, docAttrs, pageAttrs, paraAttrs, fv, null, null, x, y, width, height, fv.getEndOffset(document), false, lineLimit);
        }
        // Only views laid out with contentKind 14 are handed to addView.
        if (docAttrs.textModel.contentKind == 14) {
        	((LayoutCallback)this).addView(fv);
        }
    }

    /**
     * Starts a type-16 frame layout. It finds the view to resume from, sets layoutY to where that
     * view sits, and then either relays out just the next paragraph (fast path) or walks
     * paragraphs with layoutLines. A null frame returns at once, before any state is touched.
     */
    private void layoutFrames(PageController frame, float x, float y, long start, long end, int maxFrag) {

        if (frame == null) {
            return;
        }
        this.frameView = frame;
        pageCursor = frame.fragments;
        document = this.frameView.getDocument();
        areaEndOffset = document.getAreaEndOffset(0);
        styleManager = (AttributeStyleManager) document.getAttributeStyleManager();
        styleManager.fillDocAttrForView(docAttrs.textModel, (AttributeSet2) document, docAttrs);

        // Integer.MAX_VALUE means no relayout index is known, so the start view is found by offset
        // instead.
        int index = this.frameView.dirtyIndex; // choice: PageController.dirtyIndex, the relayout start index that Integer.MAX_VALUE marks unknown

        LayoutView fv = null;
        long startA = document.getAreaStartOffset(start);
        if (index == Integer.MAX_VALUE) {
            // Looks up one offset before start unless start is already the area start. For
            // example, start 120 in an area starting at 100 looks up 119, while start 100 looks up
            // 100; the iterator is put on that paragraph's index.
            fv = this.frameView.getViewByOffset(start > startA ? start - 1 : startA);
            this.frameView.iterator.setBodyIndex(document.getParagraphIndex0(start > startA ? start - 1 : startA));
        } else {
            this.frameView.iterator.setBodyIndex(index);
            fv = pageCursor.getView(index);
        }
        // A view at document offset 0, or no view, starts at the passed y. Otherwise the view's
        // own location is used, and if that is not positive the previous view's location is used.
        if (fv != null && fv.getStartOffset(document) > 0) {

            layoutY = fv.getLayoutLocation((byte) 1);
            if (layoutY <= 0) {
                fv = fv.getPreView();
                if (fv != null) {
                    layoutY = fv.getLayoutLocation((byte) 1);
                }
            } 
        } else {
            layoutY = y;
        }

        currentFrag = this.frameView.iterator.nextBody();
        // Fast path: when the frame is ready, not dirty and the next body is type 4, only that
        // paragraph is laid out between start and end. layoutY becomes its bottom, and
        // finishLayout then shifts the following views by the change.
        if (currentFrag != null && this.frameView.readyFlag && !this.frameView.dirty && currentFrag.getType() == 4) {
            styleManager.fillPageAttrForView(document.getSection(start), this.pageAttrs);
            this.pageAttrs.textDirection = 0;
            styleManager.fillParaAttrForView(docAttrs.textModel, currentFrag.getElement(), paraAttrs);

            paraAttrs.direction = this.frameView.isRightToLeft() ? 2 : paraAttrs.direction;
            paraAttrs.cached = false;
            ((ParaView) currentFrag).layout(document, docAttrs, pageAttrs, paraAttrs, null, null, null, start, end, document.getLength(0), (short) 2, lineLimit, 0);
            layoutY = currentFrag.getLayoutLocation((byte) 1) + currentFrag.getLayoutSpan((byte) 1);
            currentFrag = this.frameView.iterator.nextBody();
            finishLayout(false);
            // The iterator is put back on the dirty index after the shift, and nextIndex records
            // it for a later relayout.
            this.frameView.iterator.setBodyIndex(index);
            nextIndex = this.frameView.iterator.getBodyIndex();
        } else {
            // A zero layoutY means the walk starts from the top, so the iterator is rewound to the
            // first body.
            if (layoutY == 0) {
                this.frameView.iterator.setBodyIndex(0);
                currentFrag = this.frameView.iterator.nextBody();
            }
            paraLevel = 0;
            layoutLines(end, maxFrag);
        }
        // Runs on both paths and needs frameView, which the null check above guarantees.
        restoreAnchor();
    }

    /**
     * Starts a type 14 or 21 frame layout, with the same shape as layoutFrames, and walks with
     * layoutParagraphs. It differs in four ways: areaEndOffset is not refreshed, the previous
     * view's location is used only under extra visibility checks, type 21 never takes the fast
     * path, and the fast path measures from getY.
     */
    private void layoutFramesByOffset(PageController frame, float y, long start, long end, int maxFrag) {

        if (frame == null) {
            return;
        }
        this.frameView = frame;
        pageCursor = frame.fragments;
        document = this.frameView.getDocument();
        styleManager = (AttributeStyleManager) document.getAttributeStyleManager();
        styleManager.fillDocAttrForView(docAttrs.textModel, (AttributeSet2) document, docAttrs);

        int index = this.frameView.dirtyIndex;

        LayoutView fv = null;
        long startA = document.getAreaStartOffset(start);
        if (index == Integer.MAX_VALUE) {
            fv = this.frameView.getViewByOffset(start > startA ? start - 1 : startA);
            this.frameView.iterator.setBodyIndex(document.getParagraphIndex0(start > startA ? start - 1 : startA));
        } else {
            this.frameView.iterator.setBodyIndex(index);
            fv = pageCursor.getView(index);
        }
        if (fv != null && fv.getStartOffset(document) > 0) {

            layoutY = fv.getLayoutLocation((byte) 1);
            if (layoutY <= 0) {

                LayoutView preView = fv.getPreView();
                // The previous view's location is used only when the frame cannot paint fv, fv is
                // not hidden and the previous view is not a wrap link range; otherwise the
                // non-positive location is kept.
                if (preView != null && !((FoldableView) frameView).canPaint(fv) && !fv.isHidden() && !LinkRangeUtil.isWrapLR(preView)) {
                    layoutY = preView.getLayoutLocation((byte) 1);
                }
            } 
        } else {
            layoutY = y;
        }

        currentFrag = this.frameView.iterator.nextBody();
        if (currentFrag != null && this.frameView.readyFlag && !this.frameView.dirty && frameView.getType() != 21 && currentFrag.getType() == 4) {
        	
        	((LayoutCallback)this).setModel(docAttrs.textModel);
        	// allowTableSplit is switched on here and left on; later fills with this model see it
        	// set.
        	docAttrs.textModel.allowTableSplit = true;

            styleManager.fillPageAttrForView(document.getSection(start), pageAttrs);
            pageAttrs.textDirection = 0;
            pageAttrs.outsideBody = false;

            styleManager.fillParaAttrForView(docAttrs.textModel, currentFrag.getElement(), paraAttrs);

            paraAttrs.direction = frameView.isRightToLeft() ? 2 : paraAttrs.direction;
            paraAttrs.cached = false;

            ((ParaView) currentFrag).layout(document, docAttrs, pageAttrs, paraAttrs, null, null, null, start, end, document.getLength(0), (short) 2, lineLimit, 0);
            // The new bottom is taken from getY rather than getLayoutLocation, unlike the type-16
            // fast path.
            layoutY = currentFrag.getY() + currentFrag.getLayoutSpan((byte) 1);

            currentFrag = this.frameView.iterator.nextBody();
            finishLayout(false);
            this.frameView.iterator.setBodyIndex(index);
            nextIndex = this.frameView.iterator.getBodyIndex();
        } else {
            if (layoutY == 0) {
                this.frameView.iterator.setBodyIndex(0);
                currentFrag = this.frameView.iterator.nextBody();
            }
            paraLevel = 0;
            // For type 21 the stop point moves one offset further. With end 200, a paragraph
            // ending at 201 stops other frames, but for type 21 the walk goes on to the next
            // paragraph.
            layoutParagraphs(end + (this.frameView.getType() == 21 ? 1 : 0), maxFrag);
        }
        restoreAnchor();
    }

    /**
     * Walks body paragraphs from currentFrag, laying each out at xPos and layoutY with no bottom
     * limit. It advances layoutY by each view's height and stops after the first paragraph ending
     * past viewEndOffset, or when more than maxRow have been laid out. Views in hidden ranges are
     * skipped and marked with status 2.
     */
    private void layoutParagraphs(long viewEndOffset, int maxRow) {

        int rowCount = 0;
        float layoutWidth = 0;
        float underLine;

        if (currentFrag == null) {
            return;
        }
        document = currentFrag.getDocument();
        ((LayoutCallback)this).setModel(docAttrs.textModel);
        areaEndOffset = document.getAreaEndOffset(0);
        styleManager = (AttributeStyleManager) document.getAttributeStyleManager();

        Paragraph section = document.getSection(currentFrag.getElemStart(document));
        long sectionEndOffset = section.getEndOffset(document);
        // The section's column content width is clamped to the range 136 to 570; for example 600
        // becomes 570 and 100 becomes 136.
        layoutWidth = Math.min(570, Math.max(136, ViewUtil.getColumnContentWidth(document, styleManager, section.getAttributes())));

        styleManager.fillPageAttrForView(section.getAttributes(), this.pageAttrs);
        this.pageAttrs.textDirection = 0;
        this.pageAttrs.outsideBody = false;

        // Leading hidden paragraphs are marked with status 2 and skipped, and each following
        // view's offset is reset to 0 before it is tested.
        while (currentFrag != null && ViewUtil.isHiddenRange(document, styleManager, docAttrs, pageAttrs, currentFrag.getElement())) {
            ((ParaView) currentFrag).setHiddenParaStatus(2);
            currentFrag = frameView.iterator.nextBody();
            if (currentFrag != null) {
                ((ParaView) currentFrag).setOffset(0);
            }
        }

        long elemEndOffset = 0;
        boolean isHiddenPara = false;
        boolean overflow = false;
        // The end test uses the previous paragraph's end, so the first paragraph crossing
        // viewEndOffset is still laid out. isHiddenPara can allow one more paragraph after it.
        while (currentFrag != null && !(elemEndOffset > viewEndOffset && !isHiddenPara)) {

            AttributeSet2 attr = currentFrag.getElement().getAttributes();
            elemEndOffset = currentFrag.getElemEnd(document);

            float tempX = currentFrag.getX();
            // Section data is refreshed only when a paragraph starts at or past the cached section
            // end, which keeps the width and page attributes per section.
            if (currentFrag.getElemStart(document) >= sectionEndOffset) {
                section = document.getSection(currentFrag.getElemStart(document));
                sectionEndOffset = section.getEndOffset(document);
                layoutWidth = Math.min(570, Math.max(136, ViewUtil.getColumnContentWidth(document, styleManager, section.getAttributes())));

                styleManager.fillPageAttrForView(section.getAttributes(), this.pageAttrs);
                this.pageAttrs.textDirection = 0;
                this.pageAttrs.outsideBody = false;
            }
            int newLevel = styleManager.getParaLevel(attr);
            // The x position comes from findView for the paragraph's level, and the width from
            // toLayoutValue of the clamped column width.
            xPos = ((LayoutCallback)this).findView(currentFrag, newLevel);
            underLine = ((LayoutCallback)this).toLayoutValue(layoutWidth);

            styleManager.fillParaAttrForView(docAttrs.textModel, attr, this.paraAttrs);

            this.paraAttrs.direction = frameView.isRightToLeft() ? 2 : this.paraAttrs.direction;
            this.paraAttrs.cached = false;

            currentFrag.setHidden(false);
            // Long.MAX_VALUE is passed as the height bound, so paragraphs here are not cut at any
            // bottom.
            DirectionUtil.layoutParagraph(document, docAttrs, pageAttrs, paraAttrs, (ParaView) currentFrag, null, null, xPos, layoutY, underLine, 0x7fffffffffffffffL, currentFrag.getEndOffset(document), true, lineLimit);

            // 收集所有有效的数据
            ((LayoutCallback)this).addView(currentFrag);
            currentFrag.setInvalidate(false);
            rowCount++;
            // The check comes after the paragraph is laid out, so maxRow 2 lays out three
            // paragraphs and breaks on the third. On a break layoutY is not advanced and
            // currentFrag stays on that view.
            if (rowCount > maxRow) {
                overflow = true;
                break;
            } else {
            	// Wrap link ranges do not advance layoutY, so the next paragraph starts at the
            	// same Y.
            	if (!LinkRangeUtil.isWrapLR(currentFrag)) {
            		layoutY += ViewUtil.getViewHeight(styleManager, currentFrag);
                }
            }
            
            if (frameView.isRightToLeft()) {
            	if (frameView.getType() == 21) {
            		// Right-to-left type 21 frames mirror X inside the computed width with fixed
            		// corrections, the last one divided by the container zoom; this requires the
            		// container to be an STWord.
            		currentFrag.setX(underLine + xPos - currentFrag.getWidth() - 78 - 25 / ((STWord)frameView.getContainer()).getZoom());
            	} else {
            		// Other right-to-left frames mirror X inside layoutWidth plus 25. For example,
            		// width 400, xPos 20 and view width 300 give 105.
            		currentFrag.setX(layoutWidth - xPos - currentFrag.getWidth() + 25);
            	}
            }

            currentFrag = frameView.iterator.nextBody();
            while (currentFrag != null && ViewUtil.isHiddenRange(document, styleManager, docAttrs, pageAttrs, currentFrag.getElement())) {
                ((ParaView) currentFrag).setHiddenParaStatus(2);
                currentFrag = frameView.iterator.nextBody();
                if (currentFrag != null) {
                    ((ParaView) currentFrag).setOffset(0);
                }
            }

            // A level of 0 keeps the previous paraLevel; any other level stores one less than it.
            this.paraLevel = newLevel == 0 ? this.paraLevel : newLevel - 1;
            // Set only when another view exists, the end has been passed, X moved and the
            // paragraph has level 0; it keeps the loop running one more time.
            isHiddenPara = currentFrag != null && elemEndOffset > viewEndOffset && tempX != xPos && styleManager.getParaLevel(attr) == 0;
        }

        int index = frameView.iterator.getBodyIndex();
        nextIndex = index;
        // nextIndex is the iterator's body index, plus one when the walk ran past the last view.
        nextIndex = currentFrag == null ? index + 1 : index;
        finishLayout(overflow);
    }

    @Override
    public LayoutView createLayout(float x, float y, float width, float height, long start, long end, LayoutView view) {
        // Every layout entry is serialized on lock; after dispose the lock is null and
        // synchronizing on it throws NullPointerException. Types not listed do nothing, and the
        // result is always null.
        synchronized (lock) {
            int type = view.getType();
            if (type == 3 || type == 4) {
                layoutFragment(x, y, width, height, (ParaView) view);
                // Only the single-paragraph route releases its references; frame routes keep
                // frameView and document for relayout.
                release();
            } else if (type == 16) {
                // Type 16 frames start inside their left and top insets.
                float left = x + view.getLeftInset();
                float top = y + view.getTopInset();
                docAttrs.textModel.contentKind = 16;
                layoutFrames((PageController) view, left, top, start, end, defaultGap);
            } else if (type == 14 || type == 21) {
                // lineLimit is refreshed from the callback only on this route; the other routes
                // use the last stored value.
                lineLimit = ((LayoutCallback) this).getCount(); // choice: getLineLimit -> LayoutCallback.getCount, which PageLayout/PageLayout2 write to return lineLimit
                docAttrs.textModel.contentKind = 14;
                ((LayoutCallback) this).setModel(docAttrs.textModel);
                layoutFramesByOffset((PageController) view, y, start, end, defaultGap);
            }
            return null;
        }
    }

    /**
     * 逐段布局, 直到超过结束位置或达到最大数目
     * 
     * @param viewEndOffset 布局结束位置
     * @param maxRow 最大布局数
     */
    protected void layoutLines( long viewEndOffset, int maxRow) {

        // Shares the walk logic of layoutParagraphs but uses section page geometry for the width,
        // a fixed x of 0, a bottom bound underLine, and collapses borders between neighbouring
        // paragraphs.
        int rowCount = 0;
        float shift = 0;
        float layoutWidth = 0;
        // Long.MAX_VALUE in float form, so the walk has no bottom bound except where border
        // collapsing changes it.
        float underLine = 9.223372E18F; // 下沿值
        boolean chglen = false;
        ManagedBorderBox borderBox = null;
        ManagedBorderBox nextBorderBox = null;

        if (currentFrag == null)
            return;
        xPos = 0;
        LayoutView preFrag = null;

        long elemEndOffset = 0;
        boolean overflow = false;
        document = currentFrag.getDocument();
        areaEndOffset = document.getAreaEndOffset(0);
        styleManager = (AttributeStyleManager) document.getAttributeStyleManager();

        Paragraph unionPara = document.getSection(currentFrag.getElemStart(document));
        styleManager.fillPageAttrForView(unionPara.getAttributes(), this.pageAttrs);
        // The filled textDirection is kept in layoutType before being zeroed, since the width
        // choice below depends on it.
        byte layoutType = this.pageAttrs.textDirection;
        this.pageAttrs.textDirection = 0;

        STWord word = (STWord) frameView.getContainer();
        float zoom = word == null ? 1 : word.getZoom();
        // Fit-screen view uses the view width divided by zoom, which requires the engine to be a
        // PageLayout2. Multi-column sections use the first column width.
        if (word != null && word.isFitScreenView()) { // choice: fit-to-view is the word's fit-screen view, where EWord sizes its content to the view width (EWord:270)
            layoutWidth = ((PageLayout2) this).viewWidth / zoom;
        } else if (this.pageAttrs.columnCount > 1) {
            layoutWidth = this.pageAttrs.columnWidths[0];
        } else {
            if (layoutType == 0 || layoutType == 4) {
                // For textDirection 0 or 4 the width is paper width minus both margins, minus the
                // binding line when its position is 0 or 2. For example 600 - 90 - 90 - 20 gives
                // 400.
                layoutWidth = this.pageAttrs.paperWidth - this.pageAttrs.leftMargin - this.pageAttrs.rightMargin;
                if (this.pageAttrs.bindingLinePosition == 0 || this.pageAttrs.bindingLinePosition == 2) {
                    layoutWidth = layoutWidth - this.pageAttrs.bindingLine;
                }
                // multiPageType 2, 3 or 4 halves the paper width and replaces the earlier value,
                // so the binding line is not subtracted: 600 / 2 - 90 - 90 gives 120.
                if (this.pageAttrs.multiPageType == 2 || this.pageAttrs.multiPageType == 3 || this.pageAttrs.multiPageType == 4) { // choice: pages per sheet read as the written multiPageType (fillPageAttrForView); pageWidth/gutter/top/bottom as paperWidth/bindingLine/aboveMargin/belowMargin
                    layoutWidth = (this.pageAttrs.paperWidth / 2 - this.pageAttrs.leftMargin) - this.pageAttrs.rightMargin;
                }
            } else {
                // Other text directions measure across paper height, subtracting the above and
                // below margins and the binding line when its position is 1 or 3.
                layoutWidth = this.pageAttrs.paperHeight - this.pageAttrs.aboveMargin - this.pageAttrs.belowMargin;
                if (this.pageAttrs.bindingLinePosition == 1 || this.pageAttrs.bindingLinePosition == 3) {
                    layoutWidth = layoutWidth - this.pageAttrs.bindingLine;
                }
                if (this.pageAttrs.multiPageType == 2 || this.pageAttrs.multiPageType == 3 || this.pageAttrs.multiPageType == 4) {
                    layoutWidth = (this.pageAttrs.paperHeight / 2 - this.pageAttrs.aboveMargin) - this.pageAttrs.belowMargin;
                }
            }
        }

        while (currentFrag != null && ViewUtil.isHiddenRange(document, styleManager, docAttrs, pageAttrs, currentFrag.getElement())) {
            ((ParaView) currentFrag).setHiddenParaStatus(2);
            currentFrag = frameView.iterator.nextBody();
            if (currentFrag != null) {
                ((ParaView) currentFrag).setOffset(0);
            }
        }

        while (currentFrag != null && elemEndOffset <= viewEndOffset) {

            elemEndOffset = currentFrag.getElemEnd(document);

            long startOffset = currentFrag.getStartOffset(document);
            Paragraph section = document.getSection(startOffset);

            // Sections are compared by reference, and the width is recomputed with the same rules
            // only when the section object changes.
            if (section != unionPara) {
                unionPara = section;
                styleManager.fillPageAttrForView(unionPara.getAttributes(), this.pageAttrs);
                layoutType = this.pageAttrs.textDirection;
                this.pageAttrs.textDirection = 0;

                if (word != null && word.isFitScreenView()) {
                    layoutWidth = ((PageLayout2) this).viewWidth / zoom;
                } else if (this.pageAttrs.columnCount > 1) {
                    layoutWidth = this.pageAttrs.columnWidths[0];
                } else {
                    if (layoutType == 0 || layoutType == 4) {

                        layoutWidth = this.pageAttrs.paperWidth - this.pageAttrs.leftMargin - this.pageAttrs.rightMargin;
                        if (this.pageAttrs.bindingLinePosition == 0 || this.pageAttrs.bindingLinePosition == 2) {
                            layoutWidth = layoutWidth - this.pageAttrs.bindingLine;
                        }
                        if (this.pageAttrs.multiPageType == 2 || this.pageAttrs.multiPageType == 3 || this.pageAttrs.multiPageType == 4) {
                            layoutWidth = (this.pageAttrs.paperWidth / 2 - this.pageAttrs.leftMargin) - this.pageAttrs.rightMargin;
                        }
                    } else {
                        layoutWidth = this.pageAttrs.paperHeight - this.pageAttrs.aboveMargin - this.pageAttrs.belowMargin;
                        if (this.pageAttrs.bindingLinePosition == 1 || this.pageAttrs.bindingLinePosition == 3) {
                            layoutWidth = layoutWidth - this.pageAttrs.bindingLine;
                        }
                        if (this.pageAttrs.multiPageType == 2 || this.pageAttrs.multiPageType == 3 || this.pageAttrs.multiPageType == 4) {
                            layoutWidth = (this.pageAttrs.paperHeight / 2 - this.pageAttrs.aboveMargin) - this.pageAttrs.belowMargin;
                        }
                    }
                }
            }

            Paragraph para = currentFrag.getElement();
            currentFrag.setHidden(false);
            styleManager.fillParaAttrForView((TextRangeElement) para, this.paraAttrs);

            this.paraAttrs.direction = frameView.isRightToLeft() ? 2 : this.paraAttrs.direction;
            this.paraAttrs.cached = false;
            preFrag = currentFrag.getPreView();
            borderBox = DirectionUtil.getCellBorder(preFrag, (ParaView) currentFrag, pageAttrs, paraAttrs, (short) 2);
            // When this paragraph has a border and the previous box is marked flagTwo, layoutY
            // moves up by the previous bottom padding plus bottom extent, and underLine grows by
            // the same. For example, padding 4, extent 1 and top padding 3 with fixedSide 0 move
            // layoutY by -5 + 3 = -2, with shift 3.
            if (borderBox != null && nextBorderBox != null && nextBorderBox.flagTwo) {

                float collapse = nextBorderBox.bottomPadding + nextBorderBox.getBottomExtent();
                layoutY -= collapse;
                underLine += collapse;
                if (borderBox.fixedSide == 0) {

                    layoutY += borderBox.topPadding;
                    underLine -= borderBox.topPadding;
                    shift = borderBox.topPadding;
                } else {
                    shift = 0;
                }
                chglen = true;
            } else {
                shift = 0;
                chglen = false;
            }
            DirectionUtil.layoutParagraph(document, docAttrs, pageAttrs, paraAttrs, (ParaView) currentFrag, null, null, xPos, layoutY, layoutWidth, underLine, areaEndOffset, true, lineLimit);
            if (frameView.isRightToLeft()) {
            	currentFrag.setX(layoutWidth - xPos - currentFrag.getWidth());
            }
            // After layout, the previous box is collapsed at the bottom and its padding set to
            // shift, which is 0 when the current box has a fixed side.
            if (chglen == true) {
                nextBorderBox.setBottomCollapsed(true);
                nextBorderBox.bottomPadding = shift;
            }
            rowCount++;

            // On overflow, nextBorderBox, layoutY and the iterator are left as they were for this
            // paragraph.
            if (rowCount > maxRow) {
                overflow = true;
                break;
            } else {
            	nextBorderBox = borderBox;
            	preFrag = currentFrag;
                 
            	if (!LinkRangeUtil.isWrapLR(preFrag)) {
                    layoutY += currentFrag.getLayoutSpan((byte) 1);
                }
                
    			currentFrag.setInvalidate(false);
    			long viewEnd = currentFrag.getEndOffset(document);
    			// A view that ends past its paragraph's end is continued in the view at viewEnd,
    			// which gets that fragment offset and status 3. Otherwise the next view starts
    			// from offset 0.
    			if (viewEnd > currentFrag.getElemEnd(document)) {
    				// 当前视图未布局完全, 需下次继续布局
    				frameView.iterator.seekBodyOffset(viewEnd);
    				currentFrag = frameView.iterator.peekBody();
    				if (currentFrag != null) {
    					((ParaView) currentFrag).setFragOffset(viewEnd, document);
    					((ParaView) currentFrag).setHiddenParaStatus(3);
    				}
    			} else {
    				// 从头开始布局
       				currentFrag = frameView.iterator.peekBody();
    				if (currentFrag != null) {
    					((ParaView) currentFrag).setOffset(0);
    				}
    			}
    			// peekBody only prepares the next view; nextBody then actually advances to it.
    			currentFrag = frameView.iterator.nextBody();
                while (currentFrag != null && ViewUtil.isHiddenRange(document, styleManager, docAttrs, pageAttrs, currentFrag.getElement())) {
                    ((ParaView) currentFrag).setHiddenParaStatus(2);
                    currentFrag = frameView.iterator.nextBody();
                    if (currentFrag != null) {
                        ((ParaView) currentFrag).setOffset(0);
                    }
                }
            }
        }

        // When the walk stopped on a paragraph past viewEndOffset and another view follows, the
        // border join with that view is decided. flagTwo is recomputed only when the previous
        // paragraph's special type is Integer.MIN_VALUE.
        if (currentFrag != null && elemEndOffset > viewEndOffset) {
            Paragraph para = preFrag != null ? preFrag.getElement() : null;
            if (preFrag != null && para != null && nextBorderBox != null) {

                AttributeSet2 nextAttrs = para.getAttributes();
                if (document.getAttributeStyleManager().getParaSpecialType(nextAttrs) == Integer.MIN_VALUE) {
                    nextBorderBox.flagTwo = ((ParaView) currentFrag).isBorderAttributeSame4Normal(nextAttrs, paraAttrs.border, paraAttrs.leftIndent, paraAttrs.rightIndent);
                }
            }

            if (nextBorderBox != null && borderBox != null && nextBorderBox.flagTwo) {

                // The same collapse is applied to layoutY only, so the shift in finishLayout
                // starts from the collapsed position.
                layoutY -= nextBorderBox.bottomPadding + nextBorderBox.getBottomExtent();

                if (borderBox.fixedSide == 0) {
                    layoutY += borderBox.topPadding;
                    shift = borderBox.topPadding;
                } else {
                    shift = 0;
                }
                chglen = true;
            }
            if (chglen == true) {
                nextBorderBox.setBottomCollapsed(true);
                nextBorderBox.bottomPadding = shift;
            }
        }

        int index = frameView.iterator.getBodyIndex();
        nextIndex = index;
        // nextIndex is the body index, plus one when no view is left.
        nextIndex = currentFrag == null ? index + 1 : index;
        finishLayout(overflow);
    }

    /**
     * 设置布局是否完成
     * 
     * @param b 是否完成标识
     */
    @Override
    public void setAutoLayout(boolean b) {
        // Only stores the flag; isAutoLayout and isLayoutDone return it.
        this.layoutDone = b;
    }

    /**
     * 匹配当前布局引擎是否支持指定的文字版
     * 
     * @param word 文字版
     * @return 是否匹配
     */
    public boolean matchWord(STWord word) {
        // This engine matches no word; the result is always false.
        return false;
    }

    /**
     * 完成此次布局, 未达到最大数目时将后续视图平移到新的位置
     */
    protected void finishLayout(boolean overflow) {

        // On overflow the following views keep their positions, since layout stopped before
        // reaching them.
        if (overflow) {
            return;
        }

        if (currentFrag != null) {
            // Every following view with a positive height moves by the gap between layoutY and the
            // next view's location, and the first zero-height view stops the shift. For example,
            // layoutY 500 with the next view at 480 moves each view down 20.
            float offset = layoutY - currentFrag.getLayoutLocation((byte) 1);
            while (currentFrag != null && currentFrag.getHeight() > 0) {
                currentFrag.setY(currentFrag.getY() + offset);
                currentFrag = frameView.iterator.nextBody();
            }
        }
        // A dirty frame has its iterator rewound to the paragraph before nextIndex.
        if (frameView.dirty) { // choice: relayoutFirst/keepLast read as PageController.readyFlag/dirty, the pair written together (PageController:828-829) and read together here
            frameView.iterator.setBodyIndex(nextIndex - 1);
        }
    }

    @Override
    public boolean isAutoLayout() {
        return layoutDone;
    }

    /**
     * 对已经布局好的内容重新布局
     */
    public void relayout() {
        // Continues an earlier frame layout from nextIndex with a small budget: maxRow 50 for type
        // 21, and 2 for type 14 and for type 16. The document length is the stop point. It needs
        // frameView, document and styleManager from an earlier frame layout; any exception,
        // including the one raised when they are null, ends the call without effect on the caller.
        synchronized (lock) {
            try {
                seekPrevious();
                if (frameView.getType() == 14 || frameView.getType() == 21) {
                    layoutParagraphs(document.getLength(0), frameView.getType() == 21 ? 50 : 2);
                } else if (frameView.getType() == 16) {
                    layoutLines(document.getLength(0), 2);
                }
            } catch (Exception e) {
                
            }
        }
    }

    /**
     * 回到上次布局结束处的段落, 恢复当前的布局位置
     */
    protected void seekPrevious() {

        // Steps back one paragraph and clamps at 0: nextIndex 5 gives 4, and nextIndex 0 gives 0.
        this.frameView.iterator.setBodyIndex(nextIndex - 1 < 0 ? 0 : nextIndex - 1);
        currentFrag = this.frameView.iterator.nextBody();
        if (currentFrag != null) {
            // layoutY is the view's Y without its top inset. When that is not positive, the
            // previous view's bottom without its top inset is used, together with that view's X.
            layoutY = currentFrag.getY() - currentFrag.getTopInset();
            if (layoutY <= 0) {
                LayoutView pre = currentFrag.getPreView();
                if (pre != null) {
                    layoutY = pre.getY() + pre.getHeight() - pre.getTopInset();
                    xPos = pre.getX();
                } else {
                    xPos = currentFrag.getX();
                }
            } else {
                xPos = currentFrag.getX();
            }
            // Needs styleManager, which release clears.
            paraLevel = styleManager.getParaLevel(currentFrag.getElement().getAttributes());
        }
    }

    /**
     * 释放内存, 尽可能的不要让对象所“钩”
     */
    @Override
    public void dispose() {

        // After dispose the attribute holders and lock are null, so the engine cannot be used
        // again.
        document = null;
        frameView = null;

        pageCursor = null;
        currentFrag = null;

        docAttrs.clear();
        paraAttrs.clearAll(); // choice: clear read as CharAttributes.clearAll (every field reset on dispose)

        docAttrs = null;
        paraAttrs = null;

        section = null;
        pageAttrs = null;
        lock = null;
        styleManager = null;
    }

    /**
     * 释放内存, 尽可能的不要让对象所“钩”
     */
    public void release() {

        // Unlike dispose, the lock and attribute holders are kept, so the engine can run again.
        document = null;
        frameView = null;

        section = null;
        styleManager = null;
    }

    /**
     * 恢复显示区域的锚点位置, 并释放锚点
     */
    protected void restoreAnchor() {
        // When an anchor is set and the walk ended on a view, an anchor whose paragraph ends at or
        // before that view's paragraph becomes the new position. The iterator seeks to its start,
        // and layoutY, paraLevel and currentFrag follow it. The anchor keeper is then reset in
        // either case, with exceptions ignored; frameView must be non-null.
        PageController ff = this.frameView;
        LayoutView anchor = ff.anchor;
        if (anchor != null && currentFrag != null) {
            if (anchor.getElement() != null && anchor.getElemEnd(document) <= currentFrag.getElemEnd(document)) {
                // 恢复锚点位置
                ff.iterator.seekBodyOffset(anchor.getStartOffset(document));
                layoutY = anchor.getY();
                paraLevel = styleManager.getParaLevel(anchor.getElement().getAttributes());
                currentFrag = anchor;
            }
            try {
                ff.anchorKeeper.reset();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public PaintContext getPaintContext() {
        return sharedState;
    }

    /** Same as {@link #createLayout}, under the name this class's callers use. */
    public LayoutView layout(float x, float y, float width, float height, long start, long end, LayoutView view) {
        return createLayout(x, y, width, height, start, end, view);
    }

    /** Same as {@link #isAutoLayout}, under the name this class's callers use. */
    public boolean isLayoutDone() {
        return isAutoLayout();
    }

}
