/*
 * Lays the document's paragraphs out as pages. Three fragment lists are filled from three document
 * areas, and a PageLayouter is used as the renderer. Changes arrive through update, changedUpdate
 * and afterChange. Between endUpdate and fireEndLayout the view is disabled, so these only record
 * the lowest offset, the lowest iterator state and whether paging is needed; fireEndLayout then
 * re-enables the view and restarts the iterator from that state. When enabled, refreshLayout asks
 * the layouter whether anything changed and relays a range, then resets the per-area offset limits
 * that hasPendingLayoutAt reads. A root view fetched at init also receives range updates and
 * change events.
 */
package emo.wp.layout;

import android.view.View;

import emo.editor.control.EditableObject;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.table.zoom.ZoomData2;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import app.wp.control.AttrApplier;
import app.wp.control.TextObject;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;

public class PageView2 extends DocumentView {
    /**
     * Sentinel for an offset that is not set; refreshLayout's backward page walk stops at the
     * first page giving anything else.
     */
    private static final long INVALID_OFFSET = -1L;

    /**
     * Result of the last layouter refresh in afterChange; true at construction and again after
     * initLayout.
     */
    protected boolean layoutValid2 = true;
    /**
     * Reused by formatPageLabel so each call does not allocate a new buffer; dropped in dispose.
     */
    private StringBuffer labelBuffer = new StringBuffer();

    /**
     * Fetched from the content manager in initWithPage. It gets every updateRange call, and change
     * events when no objects lie in the changed range; findTargetPage searches it for the caret
     * page.
     */
    private DocumentView iRoot;
    private boolean objectsInArea;
    /**
     * Set when a refresh found changes and always cleared at the end of refreshLayout; afterChange
     * finally restores it to savedFlag.
     */
    private boolean layoutDirty;
    private boolean savedFlag;
    private boolean pendingRefresh;
    /**
     * Holds the negation of the container's isAllowMultipage, so changedUpdate can spot a switch
     * by comparing the two.
     */
    private boolean multiPage;
    /**
     * Last zoom value seen from the container; a change here forces a full refresh in
     * changedUpdate.
     */
    private int zoomFont;

    /**
     * False between endUpdate and fireEndLayout; while false, incoming changes are only recorded.
     */
    private boolean enabled = true;
    private int pageIndex = -1;
    private int screenIndex = 1;
    private float zoomRatio;

    /**
     * Lowest event offset recorded while disabled; Long.MAX_VALUE means none yet.
     */
    private long minOffset = Long.MAX_VALUE;
    /**
     * Lowest iterator state recorded by update while disabled; Integer.MAX_VALUE means none, and
     * fireEndLayout skips the restart in that case.
     */
    private int minPageLimit = Integer.MAX_VALUE;
    /**
     * Becomes true once the iterator reports it needs relayout during a disabled update, and stays
     * true from then on.
     */
    private boolean hasPaging;
    // Layout limits of the main, foot note and end note areas that canAdvance checks; -1 is no limit.
    private long stackDepth = INVALID_OFFSET;
    private long currentState = INVALID_OFFSET;
    private long endnoteLimit = INVALID_OFFSET;
    // Set when the whole area must be laid out again (see initPageCache); PageLayouter reads and clears it.
    private boolean fullLayout;

    // Set while the page size must be worked out again from the visible area; true at first so the
    // first section alignment computes it. PageLayouter.alignSectionView reads and clears it.
    private boolean sizeChanged = true;

    public boolean isSizeChanged() {
        return sizeChanged;
    }

    public void setSizeChanged(boolean sizeChanged) {
        this.sizeChanged = sizeChanged;
    }

    public boolean needsFullLayout() {
        return fullLayout;
    }

    public void setNeedsFullLayout(boolean fullLayout) {
        this.fullLayout = fullLayout;
    }

    /**
     * Sets up the base view, the root view and the layout context without using the parent.
     */
    public PageView2(LayoutView view) {
        initWithPage(view, false);
    }

    /**
     * Scrolls the container to the selection start; does nothing when the container is not an
     * STWord.
     */
    private void scrollToCaret() {
        STWord word = getWordView();
        if (word != null) {
            AttrApplier.scrollTo(word, word.getSelectionStart());
        }
    }

    /**
     * True when a root table starts inside the half-open range [eventStart, eventEnd) with
     * coordinate state 0, or when shapes lie in the range. Example: range 100..120 and a table at
     * 110 give true, a table at 120 does not. When eventEnd is below eventStart, as for a
     * deletion, no table can match.
     */
    private boolean hasObjectsInRange(Document2 doc, DocumentEvent event, long eventStart, long eventEnd) {
        ArrayList<TableModel> tables = TableUtils.getRootTables(doc);
        if (tables != null && tables.size() > 0) {
            for (TableModel table : tables) {
                long tableStart = table.getStartOffset();
                if (tableStart >= eventStart && tableStart < eventEnd) {
                    if (table.getCoordinateState() == 0) {
                        return true;
                    }
                }
            }
        }
        if (WPShapeUtil.hasObjectsInArea(doc, eventStart, eventEnd)) {
            return true;
        }
        return false;
    }

    /**
     * Fills the context from the document's attributes before overriding the display flags, so the
     * document values cannot replace the overrides. The result becomes the layouter's view style.
     */
    private void resetViewAttrs() {
        STWord word = getWordView();
        if (word != null) {
            multiPage = !word.isAllowMultipage();
        }
        if (context == null) {
            context = new LayoutContext();
        }
        Document2 doc = getDocument();
        ((AttributeStyleManager) doc.getAttributeStyleManager()).fillDocAttrForView((Document2) doc, context);
        context.showPageFrame = false;
        context.fitWindow = true;
        context.showHeaderFooter = false;
        context.showPageBreak = false;
        context.showMargins = false;
        context.pageAttr.spacing = 10;

        ((BasePageLayouter) renderer).setViewStyle(context); // choice: the filled document context becomes the layouter's attrSet
    }

    @Override
    protected LayoutEngine getOrCreateRenderer() {
        // Created once and then reused, so every cast to PageLayouter elsewhere sees this
        // instance.
        if (renderer == null) {
            renderer = new PageLayouter();
        }
        return renderer;
    }

    @Override
    public int getViewMode() {
        return 44;
    }

    @Override
    protected void syncMultipage() { // choice: the first commit's @Override relocateCaret is DocumentView.syncMultipage: both changedUpdate passages call it on flag 8388608 (multipage change) and both bodies relayout for the visible size
        // Clears fullLayout first so layoutForSize runs a refresh before laying out the visible
        // region. The bounds' c and d fields are passed as the size.
        STWord word = getWordView();
        if (word != null) {
            com.android.a.a.ae bounds = getScaledParentBounds();
            fullLayout = false;
            layoutForSize(word, bounds.c, bounds.d);
        }
    }

    /**
     * Reverses endUpdate. If paging was recorded, the iterator restarts from the lowest page state
     * seen; for example, recorded states 5 then 3 restart it at 3.
     */
    public void fireEndLayout() {
        STWord word = getWordView();
        if (word != null) {
            multiPage = !word.isAllowMultipage();
        }
        this.active = true;
        this.enabled = true;
        this.layoutEnded = true;
        this.suspended = false;
        if (hasPaging && minPageLimit != Integer.MAX_VALUE) {
            viewIterator.setDirty(true);
            viewIterator.setState(minPageLimit); // choice: the int start page is the iterator state that getState reads back (lines 241, 307)
            this.layoutNeeded = true; // choice: the pending layout is DocumentView.layoutNeeded (set beside viewIterator.setDirty as there)
        }
    }

    /**
     * After this, update and changedUpdate only record changes until fireEndLayout.
     */
    public void endUpdate() {
        this.active = false;
        this.enabled = false;
        this.suspended = true;
    }

    protected boolean isObjectsInArea() {
        return objectsInArea;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getScreenIndex() {
        return screenIndex;
    }

    public float getZoomRatio() {
        return zoomRatio;
    }

    public ParagraphAttributes getLayoutInfo() {
        return ((PageLayouter) renderer).paraAttrs; // choice: the layouter's paragraph layout info is its paraAttrs (BasePageLayouter reads its endLimitOffset as the page stop)
    }

    protected boolean isMultiPage() {
        return multiPage;
    }

    protected DocumentView getMasterView() {
        return iRoot;
    }

    /**
     * True when either a refresh marked the layout dirty or a refresh is pending from outside.
     */
    protected boolean needsRefresh() {
        return layoutDirty || pendingRefresh;
    }

    public boolean isLayoutValid() {
        return layoutValid2;
    }

    protected STWord getWordView() {
        View view = getContainer();
        if (view instanceof STWord) {
            return (STWord) view;
        } else {
            return null;
        }
    }

    /**
     * Passes the negated flag as adjustY and never restricts the layout to x.
     */
    public void selectAtPoint(float x, float y, boolean selected) {
        View view = getContainer();
        STWord word = null;
        if (view instanceof STWord) {
            word = (STWord) view;
        }
        selectAtWithRedraw(word, x, y, !selected, false);
    }

    public void setPageLayout(int pageIndex, int screenIndex, float zoomRatio) {
        this.pageIndex = pageIndex;
        this.screenIndex = screenIndex;
        this.zoomRatio = zoomRatio;
    }

    @Override
    public synchronized void updateRange(long startOffset, long endOffset, long deltaOffset) {
        iRoot.updateRange(startOffset, endOffset, deltaOffset);
        super.updateRange(startOffset, endOffset, deltaOffset);
    }

    @Override
    public void update(DocumentEvent event) {
        event.getFlags();
        super.update(event);
        if (!enabled) {
            hasPaging = viewIterator.needsRelayout() ? true : hasPaging;
            minPageLimit = Math.min(minPageLimit, viewIterator.getState()); // choice: the iterator state (reset to Integer.MAX_VALUE) is the lowest page to re-lay
        }
    }

    protected void onWordAttached(STWord word) {
    }

    @Override
    protected void layoutForSize(STWord word, float x, float y) {
        PageLayouter layouter = (PageLayouter) renderer;
        if (!fullLayout) {
            refreshLayout(false, true, false);
        }
        ZoomData2 zoomData = ContentTypeUtil.getManager().getCurrentViewZoomData(word);
        layouter.layoutVisible(this, (ParagraphView) getChildView(), word.getViewPageSpace(), x, y,
                zoomData.getLead(), zoomData.getTrail(), 1.0f);
    }

    @Override
    public void layoutUntil(STWord word, float x, float y, boolean isTouch) {
        selectAtWithRedraw(word, x, y, true, isTouch);
    }

    /**
     * Returns at once while a layout loop or async call is running. It holds the document read
     * lock and marks the view inactive; the finally block restores both even when an exception is
     * thrown. The lookup point is shifted by the parent x and by half the parent y.
     */
    public void selectAtWithRedraw(STWord word, float x, float y, boolean adjustY, boolean xOnly) {
        if (viewIterator.layoutRunning || this.inAsyncCall) { // choice: busy = the document view's layout loop is running; locked = inAsyncCall, the protected flag that keeps DocumentView.layoutUntil from nesting
            return;
        }
        Document2 doc = getDocument();
        doc.readLock();
        try {
            active = false;
            synchronized (this) {
                com.android.a.a.ae bounds = getScaledParentBounds();
                float parentX = bounds != null ? bounds.c : 0;
                float parentY = bounds != null ? bounds.d : 0;
                ParagraphView pView = null;
                if (word != null) {
                    pView = ViewUtil.findViewAt(word, x - parentX, y - parentY / 2);
                }
                boolean handled = false;
                // A layout around the page is tried only when a page was found, adjustY is set and
                // the point lies inside it.
                if (pView != null && adjustY && pView.contains(x, y)) {
                    handled = ((PageLayouter) renderer).tryLayoutAround(this, pView.getPageNumber(), adjustY, false);
                }
                // Because && binds tighter than ||, the base layout runs when the around-layout
                // handled it, when adjustY is off, or when the found page does not contain the
                // point. With adjustY on and no page found, nothing runs.
                if (handled || !adjustY || pView != null && !pView.contains(x, y)) {
                    super.layoutUntil(word, x, y, xOnly);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            doc.readUnlock();
            this.active = true;
        }
    }

    /**
     * Computes a pooled page range only when the iterator is at state 0, needs relayout and bounds
     * exist; otherwise it sets -1 and 0. It samples the vertical middle at the left edge and at
     * two thirds of the width. Example: pages 3 and 3 give (2, 1); pages 2 and 4 give (1, 3);
     * pages 4 and 2 give (1, 1).
     */
    protected void updateCaretPosition(DocumentView view, DocumentEvent event, com.android.a.a.ae bounds) {
        boolean hasObjects = view.viewIterator.needsRelayout();
        int pageLevel = view.viewIterator.getState(); // choice: as in documentChanged
        int limitPage = -1;
        int adjustedBounds = 0;
        if (bounds != null && pageLevel == 0 && hasObjects) {
            ParagraphView pView = ViewUtil.findViewAt(this, bounds.a, bounds.b + bounds.d / 2);
            ParagraphView pView2 = ViewUtil.findViewAt(this, bounds.a + bounds.c * 2 / 3, bounds.b + bounds.d / 2);
            int level = 1;
            int level2 = 1;
            if (pView != null) {
                level = pView.getPageNumber();
            }
            if (pView2 != null) {
                level2 = pView2.getPageNumber();
            }
            limitPage = Math.min(level, level2) - 1;
            adjustedBounds = (level2 == level && level2 > 0) ? 1 : Math.abs((level2 - level) + 1);
        }
        view.setPooledRange(limitPage, adjustedBounds); // choice: (first page index, page count) with -1/0 for none is the pooled page range DocumentView keeps (pooledStart -1, pooledCount 0 by default) and PageLayouter.hasPageAt scans; PageLayouter sets it the same way
    }

    /**
     * Hands the page's page and screen numbers to the layouter as the page start; a null view is
     * ignored.
     */
    public void getChildIndex(ParagraphView pView) {
        if (pView == null) {
            return;
        }

        ((PageLayouter) renderer).setPageStart(this, pView, pView.getPageNumber(), pView.getScreenNumber());
    }

    @Override
    protected void initLayout(boolean isTextOnly) {
		Document2 doc = getDocument();
		AttributeStyleManager styleMgr = (AttributeStyleManager) doc.getAttributeStyleManager();
		int topCount = doc.getParagraphCount0(0L);
		int footerCount = doc.getParagraphCount0(3458764513820540928L);
		int footnoteCount = doc.getParagraphCount0(4611686018427387904L);
		this.pageFragments = new ViewList(topCount);
		this.shapeFragments = new ViewList(footerCount);
		this.textFragments = new ViewList(footnoteCount);
		this.frameFragments = (ViewList) null;
		this.viewIterator = new ViewIterator(this.pageFragments, this.textFragments, this.shapeFragments, doc);
		this.viewIterator.setState(Integer.MAX_VALUE);
		Object layoutType = AuxSheetUtil.getValue(doc.getSysSheet(), 84, 1);
		int layoutMode = layoutType instanceof Integer ? ((Integer) layoutType).intValue() : 0;
		// pairs of (threshold, cache size)
		int[] modelRanges = new int[]{50, 50, 100, 100, 500, 200, 1000, 300, 5000, 1000};
		// The cache size comes from the first pair whose threshold exceeds the layout value.
		// Example: 120 is not below 50 or 100 but is below 500, so the cache size is 200; the
		// default of 0 gives 50.
		for (int m = 0; m < modelRanges.length / 2; m++) {
			if (layoutMode < modelRanges[m * 2]) {
				this.initViewCache(modelRanges[m * 2 + 1]);
				break;
			}
		}
		// A value of 5000 or more never breaks out of the loop, so the largest size, 1000, is
		// used.
		if (this.viewCache == null) {
			this.initViewCache(modelRanges[9]);
		}
		int index = WpTextUtils.getFirstParaIndex(doc, 0L);
		int end = WpTextUtils.getEndParaIndex(doc, 0L);

        // One node per paragraph from the first index up to the exclusive end. Each is marked
        // invalid so the first layout pass measures it.
        while (index < end) {
            LayoutView pNode = NodeFactory.createDefaultParaNode(styleMgr, doc.getElement(index, 0), doc);
            this.pageFragments.addChild(pNode);
            pNode.setInvalidate(true);
            ++index;
        }

		index = WpTextUtils.getFirstParaIndex(doc, 3458764513820540928L);
		end = WpTextUtils.getEndParaIndex(doc, 3458764513820540928L);
        while (index < end) {
            LayoutView pNode = NodeFactory.createDefaultParaNode(styleMgr, doc.getElement(index, 0), doc);
            this.shapeFragments.addChild(pNode);
            pNode.setInvalidate(true);
            ++index;
        }

		index = WpTextUtils.getFirstParaIndex(doc, 4611686018427387904L);
		end = WpTextUtils.getEndParaIndex(doc, 4611686018427387904L);
        while (index < end) {
            LayoutView pNode = NodeFactory.createDefaultParaNode(styleMgr, doc.getElement(index, 0), doc);
            this.textFragments.addChild(pNode);
            pNode.setInvalidate(true);
            ++index;
        }
        // Makes the next refreshLayout relay the whole main area from offset 0 rather than only
        // near a page.
        this.fullLayout = true;
        this.viewIterator.setDirty(true);
        this.layoutNeeded = true;
        this.layoutValid2 = true;
        this.updateDocFill(doc); // choice: DocumentView.initLayout ends the same way
    }

    /**
     * refresh picks where findTargetPage starts looking, shouldLayout allows asking the layouter
     * for changes, and forceRefresh relays even without changes. A reported change also restarts
     * the iterator at state 0.
     */
    protected void refreshLayout(boolean refresh, boolean shouldLayout, boolean forceRefresh) {
        PageLayouter layouter = (PageLayouter) renderer;
        boolean isUpdated = false;
        if (shouldLayout && layouter.refreshLayout(this, this.getDocument())) {
            isUpdated = true;
        }
        if (isUpdated) {
            this.viewIterator.setDirty(true);
            this.viewIterator.setState(0);
            this.layoutNeeded = true;
            this.layoutDirty = true;
        }
        if (isUpdated || forceRefresh) {
            LayoutView startPage = this.findTargetPage(refresh);
            Document2 doc = this.getDocument();
            if (startPage != null && doc != null) {
                long startOffset = INVALID_OFFSET;
                long endOffset = INVALID_OFFSET;

                // Otherwise the walk goes back through preceding views until one yields a start
                // offset; if none does, the range stays -1.
                if (this.fullLayout) {
                    startOffset = 0L;
                    endOffset = doc.getAreaEndOffset(0L);
                } else {
                    for (LayoutView targetNode = startPage; startOffset == INVALID_OFFSET
                            && targetNode != null; targetNode = targetNode.getPreView()) {
                        startOffset = ViewUtil.getLastChildStart(targetNode, doc);
                        endOffset = ViewUtil.lastEndOffset(targetNode, doc);
                    }
                }
                FloatLayout.resetOffsetRange();
                layoutArea(0.0F, 0.0F, 0.0F, 0.0F, startOffset, endOffset); // choice: DocumentView.layoutArea, which hands the rectangle and range to the renderer as PageController.layoutRange does to its engine
                // After a relayout the three area limits go back to -1, which hasPendingLayoutAt
                // treats as no limit.
                this.stackDepth = INVALID_OFFSET;
                this.currentState = INVALID_OFFSET;
                this.endnoteLimit = INVALID_OFFSET;
            }
        }
        // Cleared on every path, whether or not anything was relaid.
        this.layoutDirty = false;
    }

    /**
     * Builds a page-and-screen label with a space on each side of each number. For (3, 2) it gives
     * "第 3 页，第 2 屏". toString copies the reused buffer, so earlier results stay intact.
     */
    public String formatPageLabel(int pageNumber, int screenNumber) {
        labelBuffer.setLength(0);
        labelBuffer.append("第").append(' ').append(pageNumber).append(' ').append("页")
                .append('，').append("第").append(' ').append(screenNumber).append(' ').append("屏");
        return labelBuffer.toString();
    }

    @Override
    protected void ensureVisibleAt(long targetOffset) { // choice: DocumentView.ensureVisibleAt, the one protected (long) layout step
        Document2 doc = getDocument();
        long targetSubtype = WpTextUtils.getAreaMask(targetOffset);
        long currentCheckOffset = targetOffset + 1L;
        doc.readLock();
        try {
            while (true) {
                ((BasePageLayouter) renderer).relayoutWithNotes(); // choice: one layout step, as DocumentView drives its layouter
                ParagraphView page = (ParagraphView) this.viewIterator.nextBody();
                if (targetSubtype == 0L) {
                    currentCheckOffset = this.viewIterator.getBodyOffset();
                } else if (targetSubtype == 3458764513820540928L) {
                    currentCheckOffset = this.viewIterator.getHeadOffset();
                } else if (targetSubtype == 4611686018427387904L) {
                    currentCheckOffset = this.viewIterator.getTailOffset();
                }
                if (currentCheckOffset >= targetOffset || page == null
                        || currentCheckOffset >= ((BasePageLayouter) renderer).paraAttrs.endLimitOffset // choice: layoutInfo is paraAttrs as in getLayoutInfo; its endLimitOffset is the limit
                        || this.viewIterator.isDone()) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            doc.readUnlock();
        }
    }

    @Override
    protected void afterChange(DocumentEvent event) {
        PageLayouter layouter = (PageLayouter) renderer;
        Document2 doc = this.getDocument();
        long startOffset = event.getOffset();
        long endOffset = startOffset + event.getLength()
                * (event.getChangeType() != 2 ? 1 : -1);
        FloatLayout.resetOffsetRange();
        this.objectsInArea = hasObjectsInRange(doc, event, startOffset, endOffset);
        // The root view hears about the change here only when no tables or shapes lie in the
        // range.
        if (!objectsInArea && iRoot != null) {
            iRoot.changedUpdate(event);
        }
        this.layoutValid2 = layouter.refreshLayout(this, doc);
        if (this.layoutValid2) {
            this.layoutDirty = true;
        }
        super.afterChange(event);
        scrollToCaret();
        // The dirty flag set above stays true through the base afterChange and scrolling, then
        // reverts to the saved flag.
        this.layoutDirty = savedFlag;
    }

    /**
     * The base view must be initialised before getDocument is used. The root view is fetched with
     * key 10, and the view attributes are reset last.
     */
    protected void initWithPage(LayoutView view, boolean useParent) {
        super.initView(view, useParent, (short) 7);
        Document2 doc = getDocument();
        iRoot = (DocumentView) ContentTypeUtil.getManager().getIRoot(doc, 10);
        resetViewAttrs();
    }

    @Override
    public boolean containsPoint(float x, float y) {
        com.android.a.a.ae bounds = getScaledParentBounds();
        if (bounds != null) {
            return ((PageLayouter) renderer).isInsideArea(this, x, y, bounds.c, bounds.d);
        } else {
            return false;
        }
    }

    @Override
    protected boolean hasPendingLayoutAt(long targetOffset, boolean checkEqual) {
        long subtype = WpTextUtils.getAreaMask(targetOffset);
        if (subtype == 0L) {
            long maxOffset = stackDepth >= 0 ? stackDepth : Long.MAX_VALUE;
            return maxOffset > targetOffset || (maxOffset == targetOffset && checkEqual);
        }
        if (subtype == 3458764513820540928L && shapeFragments != null) {
            long maxOffset = currentState >= 0 ? currentState : Long.MAX_VALUE;
            return maxOffset > targetOffset;
        }
        if (subtype == 4611686018427387904L && textFragments != null) {
            long maxOffset = endnoteLimit >= 0 ? endnoteLimit : Long.MAX_VALUE;
            return maxOffset > targetOffset;
        }
        return false;
    }

    @Override
    public void changedUpdate(DocumentEvent event) {
        Document2 doc = getDocument();
        // unhandled events and failures go to the base view once the lock is released
        boolean forward = false;
        try {
            doc.readLock(2);
            AttributeStyleManager styleMgr = (AttributeStyleManager) doc.getAttributeStyleManager();
            // While disabled, the event is dropped for types 32, 64 and 2048, for a repeat of the
            // last source event and for mask 5764607523034234880L. Otherwise its offset is
            // recorded after shape roots are refreshed.
            if (!enabled) {
                if (event.getChangeType() == 32
                        || event.getChangeType() == 64
                        || event.getChangeType() == 2048) {
                    return;
                }
                if (event.equals(getSourceObject())) {
                    return;
                }
                setSourceObject(event); // choice: the repeat check of DocumentView.changedUpdate (source object)
                long subType = WpTextUtils.getAreaMask(event.getOffset());
                if (subType == 5764607523034234880L) {
                    return;
                }
                // For change bits 0x100 or 0x200, each component's content is cast to TextObject,
                // and the flow root before its root refreshes its paragraphs.
                if ((event.getChangeType() & 0x100) != 0
                        || (event.getChangeType() & 0x200) != 0) {
                    EditableObject[] editableObjects = event.getComponents();
                    if (editableObjects != null) {
                        for (EditableObject obj : editableObjects) {
                            if (obj != null) {
                                Object shapeObj = obj.getContent();
                                FlowRootView root = ((TextObject) shapeObj).getSimpleRoot();
                                if (root != null) {
                                    FlowRootView prevRoot = root.findPrecedingView();
                                    if (prevRoot != null) {
                                        prevRoot.refreshParagraphs();
                                    }
                                }
                            }
                        }
                    }
                }
                minOffset = Math.min(event.getOffset(), minOffset);
                return;
            }
            // For this flag a multipage switch relays for the visible size. A zoom change alone
            // forces a refresh from state 0 and scrolls to the caret; with neither change nothing
            // happens.
            if (event.getFlags() == 8388608) {
                STWord word = getWordView();
                if (word == null) {
                    return;
                }
                boolean allowMultiPage = !word.isAllowMultipage();
                int wordZoom = word.getZoomFont();
                if (allowMultiPage != multiPage) {
                    multiPage = allowMultiPage;
                    syncMultipage(); // choice: relocateCaret is the syncMultipage override above
                } else if (wordZoom != zoomFont) {
                    zoomFont = wordZoom;
                    layoutDirty = true;
                    viewIterator.setDirty(true);
                    viewIterator.setState(0);
                    layoutNeeded = true;
                    refreshLayout(false, true, true);
                    scrollToCaret();
                }
            } else {
                forward = true;
            }
        } catch (Exception e) {
            forward = true;
        } finally {
            doc.readUnlock(2);
        }
        if (forward) {
            super.changedUpdate(event);
        }
    }

    @Override
    public LayoutEngine getPaintEngine() {
        if (paintEngine == null) {
            paintEngine = new PageLayouter();
            ViewIterator iterator = new ViewIterator(pageFragments, textFragments, shapeFragments, getDocument());
            ((BasePageLayouter) paintEngine).attach(this, pageFragments, shapeFragments, textFragments, frameFragments, iterator);
        }
        return paintEngine;
    }

    /**
     * Checks pages from lastVisiblePage down to 1; a value of 0 or below gives true. Example: 3
     * checks bits 3, 2 and 1 and fails on the first unset one.
     */
    public boolean checkPagesReady(int lastVisiblePage) {
        PageLayouter layouter = (PageLayouter) renderer;
        for (int page = lastVisiblePage; page >= 1; page--) {
            if (!layouter.isBitSet(page)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void dispose() {
        this.iRoot = null;
        this.labelBuffer = null;
        super.dispose();
    }

    /**
     * Re-enables the view before the forced refresh so layout is no longer suspended while it
     * runs.
     */
    public void refreshAll(boolean fullRefresh) {
        this.fireEndLayout();
        this.refreshLayout(fullRefresh, true, true);
    }

    /**
     * Needs an STWord container. Without fromStart it finds the page holding the selection start
     * in the root view. With fromStart it locates the page from the parent bounds' position, then
     * takes the page before it with argument 10.
     */
    protected LayoutView findTargetPage(boolean fromStart) {
        STWord word = getWordView();
        ParagraphView pView = null;
        if (!fromStart) {
            long pos = word.getSelectionStart();
            pView = ViewUtil.findPageView(iRoot, pos, false);
        } else {
            com.android.a.a.ae bounds = getScaledParentBounds();
            ParagraphView pV = ViewUtil.getParagraphView(word, ViewUtil.getPageIndex(bounds.a, bounds.b, word) - 1,
                    false);
            pView = ViewUtil.getParagraphView(word, pV.getPageNumber() - 1, false,
                    10);
        }
        return pView;
    }

    /**
     * Also replays the last source event to the root view when that event is a DocumentEvent.
     */
    protected void setObjectsFlag(boolean hasObjects) {
        this.objectsInArea = hasObjects;
        Object evt = getSourceObject();
        if (iRoot != null && evt instanceof DocumentEvent) {
            iRoot.changedUpdate((DocumentEvent) evt);
        }
    }

    @Override
    public int getType() {
        return 47;
    }

    /**
     * Value that afterChange leaves in layoutDirty once it finishes.
     */
    protected void setSavedFlag(boolean flag) {
        this.savedFlag = flag;
    }

    protected void setLayoutValid(boolean flag) {
        this.layoutValid2 = flag;
    }

    protected void setPendingRefresh(boolean flag) {
        this.pendingRefresh = flag;
    }

    /** The document view this page view belongs to: a page view is its own document view. */
    public DocumentView getDocumentView() {
        return this;
    }
}
