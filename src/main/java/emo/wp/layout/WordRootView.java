/*
 * Acts as the root view that displays a word container's content through the PageLayout engine,
 * scaled by zoom. The constructor takes the word's offset and visible width, builds the child
 * views and places the root at (25, 25). doLayout marks the iterator dirty and resets the engine.
 * reset then relayouts under the document read lock and calls updateSize, which passes the content
 * height, zoom and view Y back to the main word. paint, viewToModel and hitTestOffset convert
 * between screen and layout coordinates through zoom.
 */
package emo.wp.layout;

import android.graphics.Canvas;

import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.d_2;
import emo.wp.layout.LayoutHelper; // choice: the LayoutHelper a view keeps an instance of is the wp singleton (app.shape.edit.LayoutHelper is static only)
import com.android.a.a.ae;
import com.android.a.a.d.a;

import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.i.i.layout.FoldableView;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.commonkit.font.FontGraphics;
import emo.display.common.LayoutConstants2;
import emo.simpletext.control.STWord;
import app.wp.control.ControlUtil;
import app.wp.control.AttrApplier;
import app.wp.control.EWord;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

public class WordRootView extends PageController implements FoldableView {

    protected static char[] ellipsisChars = {'\u2026'};

    /**
     * The first view of the current layout, set by PageLayout. paint starts both of its loops from
     * this view.
     */
    public LayoutView firstView;
    LayoutHelper layoutHelper = LayoutHelper.getInstance();

    /**
     * Scale between layout units and screen units. Example: a visible width of 1080 becomes a page
     * width of 1080 / 2.7 = 400.
     */
    public float zoom = 2.7f;

    /**
     * Offset of the word's info; PageLayout seeks the iterator to this offset when it lays out the
     * first screen.
     */
    public long wordId;

    /**
     * The layout engine created by the superclass must be a PageLayout, since it is cast to one
     * here. The word is read only when the container exists.
     */
    public WordRootView(Document2 doc, LayoutView parent, int level) {
        super(doc, parent, level);
        EWord word = (EWord) this.getContainer();
        if (word != null) {
            this.wordId = word.getWordInfo().getOffset();
            com.android.a.a.ae rect = word.getVisibleRect();
            float w = rect.c;
            ((PageLayout) this.layoutEngine).pageWidth = w / zoom;
        }
        initViews(); // choice: initLayout -> PageController.initViews, which builds the paragraph views and the iterator
        this.getLayoutContext().layoutMode = 2; // choice: the root's layout context mode, as ParaFoldView and FlowRootView set it
        this.setLocation(25, 25);
    }

    /**
     * Maps x at y 0 to a model offset through the word's UI. A result whose area mask is 0 is
     * returned unchanged; other masks resolve to an offset of the view under the point.
     */
    public long hitTestOffset(float x) {
        EWord word = (EWord) getContainer();
        if (word != null) {
            boolean[] isLeading = new boolean[]{word.getCaret().getBias()};
            long pos = 0;
            try {
                // If viewToModel throws, pos stays 0.
                pos = word.getUI().viewToModel(0, x, isLeading, false);
            } catch (Exception e) {
            }

            long flag = WpTextUtils.getAreaMask(pos);
            if (flag == 0) {
                return pos;
            }
            // 返回的是对象的起始、终止偏移
            LayoutView pick = ViewUtil.findViewAt(word, 0 / word.getZoom(), x / word.getZoom()); // choice: the paragraph view at the point, as findCompositeView resolves these area flags
            if (pick == null) {
                return 0;
            }
            // One mask value returns the view's start offset. Three others return its end offset,
            // or its start when the end lies past the area end.
            if (flag == 1152921504606846976L) {
                return pick.getStartOffset(word.getDocument());
            }
            if (flag == 2305843009213693952L || flag == 4611686018427387904L
                    || flag == 3458764513820540928L) {
                long end = pick.getEndOffset(word.getDocument());
                return end > AttrApplier.getAreaEnd(word.getDocument(), 0) ? pick.getStartOffset(word.getDocument())
                        : end;
            }
        }
        // Returns 0 when there is no container or the mask matches none of the listed values.
        return 0;
    }

    @Override
    public void refresh() { // choice: PageController.refresh, which ParaFoldView overrides with the same updateSize body
        updateSize();
    }

    @Override
    public void onChildrenChanged(int index, LayoutView[] importViews, LayoutView[] removeViews) {

    }

    @Override
    public void paintBackground(com.android.a.a.p graphics, float scaleRatio) {

    }

    @Override
    public void paintView(com.android.a.a.p graphics, LayoutView child, float scaleRatio, float baseline, float angle) {

    }

    @Override
    public void onDocumentEvent(DocumentEvent de) {

    }

    @Override
    public boolean canPaint(LayoutView child) {
        return false;
    }


    /**
     * Finds the content height and sizes the root, its parent and the main word to match. While
     * layout is busy the height is taken from the last shown child; otherwise it is the engine's
     * layoutY.
     */
    public void updateSize() {
        float ht = 0;
        if (isLayoutBusy()) {
            LayoutView last = getLastChild();
            // Walks back over hidden views. A shown view of height 0 is instead replaced by the
            // view FloatTableView.create returns.
            while (last != null && !(last.getHeight() != 0 && !last.isHidden())) {
                if (!(last.getHeight() != 0 || last.isHidden())) {
                    last = FloatTableView.create(((FrameLayoutEngine) layoutEngine).defaultGap);
                    break;
                }
                last = last.getPreView();
            }
            // If the first walk found nothing, the search repeats and simply skips zero-height or
            // hidden views.
            if (last == null) {
                last = getLastChild();
                while (last != null && !(last.getHeight() != 0 && !last.isHidden())) {
                    last = last.getPreView();
                }
            }
            if (last != null && !last.isHidden()) {
                ht = last.getY()
                        + ((viewType == 68) ? last.getLayoutSpan((byte) 1)
                        : ViewUtil.getViewHeight(styleManager, last));
            }
        } else {
            ht = ((PageLayout) layoutEngine).layoutY;
        }
        this.lastEndY = ht; // choice: contentHeight -> PageController.lastEndY (same job in ParaFoldView.updateSize)

        STWord rootView = emo.simpletext.control.ContentTypeUtil.getMainWord((STWord) getContainer());
        if (rootView != null) {
            com.android.a.a.ae clip = rootView.getVisibleRect();
            float wd = clip.c;
            float ht2 = clip.d;
            // The height is never below the visible height in layout units. Example: a visible
            // height of 1800 at zoom 2.7 is about 666.7, so a content height of 900 wins and the
            // text height becomes 925.
            ht2 = Math.max(ht2 / this.zoom, ht);
            this.getParent().setSize(wd, ht2);
            this.setSize(wd, ht2);
            rootView.resetSize(wd, ht2);
            EWord word = (EWord) rootView;
            word.setNormalZoomX(this.zoom);
            // The text width never drops below minWidth.
            word.setNormalTextWidth((int) Math.max(minWidth, wd / this.zoom));
            word.setNormalTextHeight((int) ht2 + 25);
            word.setNormalViewY((int) ((PageLayout) layoutEngine).layoutY2);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent de) {
        // 暂不处理
    }

    @Override
    public void close() {
        super.close();
        // Disposal follows the superclass close.
        dispose();
    }

    @Override
    public void setActive(boolean flag) {

    }

    @Override
    public void dispose() {
        layoutHelper = null;
        // The superclass dispose runs only when a child view exists.
        if (getChildView() != null)
            super.dispose();
    }

    @Override
    public void reset() { // choice: FoldableView.reset, which PageController.invalidateLayout reaches through refreshFolds
        // choice: the calls' needsLayout/nodeType/metrics/model read as PageController's dirty/viewType/styleManager/document
        STWord word = (STWord) this.getContainer();
        // Without a live container nothing is laid out and the dirty flag is cleared.
        if (word == null || word.isBeginDispose()) {
            dirty = false;
            return;
        }
        // Only component type 28 containers are laid out here.
        if (word == null || word.getComponentType() == 28) {
            Document2 doc = this.getDocument();
            // The read lock is held for the relayout and released in finally, even when an
            // exception is swallowed.
            doc.readLock();
            try {
                synchronized (this) {
                    if (dirty && !isLayoutBusy()) {        //无需支持分页,需要重新布局
                        ((FrameLayoutEngine) layoutEngine).relayout();
                        // relayout may leave dirty set; in that case the size is refreshed and the
                        // caret reset.
                        if (dirty) {
                            refresh();
                            resetCaret(word); // choice: bindWord -> resetCaret, the call PageController.invalidateLayout makes at this step
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                doc.readUnlock();
            }
            // Once layout is busy, the pending flags are cleared. Type 14 roots waiting for an
            // outline rebuild lay out their children vertically instead of refreshing.
            if (isLayoutBusy()) {
                dirty = false; // choice: suspended/repaintPending/pendingRefresh -> dirty/readyFlag/outlineRebuild, the flags PageController.invalidateLayout resets here
                readyFlag = true;

                if (viewType == 14 && outlineRebuild) {
                    ViewUtil.layoutChildrenVertically(this, styleManager);
                    outlineRebuild = false;
                } else
                    refresh();

            }
            if (word != null)
                ((EWord) word).refresh();
        }
    }

    @Override
    public void paint(Canvas canvas, FontGraphics fg, PaintContext ctx, float offsetX0, float offsetY0, float zoom0) {
        com.android.a.a.d.a saved = fg.getTransform();
        // Children are painted in a space translated by the origin times zoom. The saved
        // transform, state and color are restored at the end.
        fg.translate(this.originX * this.zoom, this.originY * this.zoom);

        Object state = com.android.a.a.d_2.save(fg);
        com.android.a.a.g saved1 = fg.getColor();
        com.android.a.a.ae clip = fg.getClipBounds();
        // The clip's a and b fields are shifted by the paint offsets times zoom before the
        // visibility tests.
        clip.a -= offsetX0 * this.zoom;
        clip.b -= offsetY0 * this.zoom;

        getChildView();
        LayoutView n1 = firstView;
        float offset = offsetX0 - LayoutConstants2.offset;
        int highlightMode = ((WPDocument) document).getRevisionEditor().getTrackLineMode(); // choice: twin PageController.paint passage (same paintTrackLine loop, revision "修订" line mode and color on the RevisionEditor)
        com.android.a.a.g highlightColor = ((WPDocument) document).getRevisionEditor().getTrackLineColor();
        // Only type 16 and type 68 roots paint their children. A child is painted when it lies in
        // the paint area, is not hidden, and is either valid or of type 4.
        if (viewType == 16 || viewType == 68) {
            //先绘制首个frag之后的frag，再从首个frag向前绘制
            for (LayoutView next = n1; next != null; next = next.getNextView()) {
                if (next.isInPaintArea(0, clip.b / zoom, 100000, clip.d / zoom) && !next.isHidden()
                        && (!next.isInvalidate() || next.getType() == 4)) {
                    next.paint(canvas, fg, ctx, offsetX0, offsetY0, zoom);
                }
            }

            while (n1 != null) {
                if (n1.isInPaintArea(0, clip.b / zoom, 100000, clip.d / zoom) && !n1.isHidden()
                        && (!n1.isInvalidate() || n1.getType() == 4)) {
                    n1.paint(canvas, fg, ctx, offsetX0, offsetY0, zoom);
                    // A nonzero track-line mode also draws revision lines in the revision color
                    // for each view in the backward pass, and the previous color is restored
                    // afterward.
                    if (highlightMode != 0) {        //展现高亮格式
                        fg.setColor(highlightColor);
                        ((ParaView) n1).paintTrackLine(document, fg, offset, offsetY0, zoom, highlightMode); // 修订(高亮模式)行
                        fg.setColor(saved1);
                    }
                }
                n1 = n1.getPreView();
            }
        }
        com.android.a.a.d_2.restore(fg, state);
        fg.setTransform(saved);
        fg.setColor(saved1);
    }

    @Override
    public boolean isLayoutBusy() { // choice: PageController.isLayoutBusy (body layout done), the check actionPerformed makes
        // True only when the page is full, the body is done and no relayout is pending. reset and
        // updateSize branch on this value.
        return iterator.isPageFull() && iterator.isBodyDone() && !iterator.needsRelayout(); // choice: isDocumentDone -> isBodyDone, the whole test of the overridden PageController.isLayoutBusy
    }

    @Override
    public long viewToModel(float x, float y, boolean[] biasReturn, boolean visibleOnly) {
        // Screen coordinates are divided by zoom first; if no fragment lies under the point, 0 is
        // returned.
        x /= zoom;
        y /= zoom;
        LayoutView hit = ViewUtil.findFragmentAt(this, styleManager, x, y);
        if (hit == null) {
            return 0;
        }

        // 点击位置转换到大块fragment的局部坐标
        y = ViewUtil.clamp(hit.getY(), hit.getY() + hit.getHeight(), y - originY);
        x -= originX; // choice: offsetX/offsetY -> PageController.originX/originY, the offset setOffset stores
        return hit.viewToModel(x, y, biasReturn, visibleOnly);
    }

    public void requestLayout() {
        doLayout();
    }

    public void doLayout() {
        // The dirty flag alone is enough to make the next relayout take the full path. A
        // container, when present, also refreshes the visible size and wordId and resets the
        // engine's positions.
        iterator.setDirty(true); // choice: pageController is the view iterator; setDirty(true) asks for the next layout pass, which relayout reads with needsRelayout
        EWord word = (EWord) this.getContainer();
        if (word != null) {
            ((PageLayout) this.layoutEngine).matchWord((STWord) getContainer());
            this.wordId = word.getWordInfo().getOffset();
            ((PageLayout) this.layoutEngine).reset();
        }
    }
}
