/*
 * Keeps a linked chain of paragraph layout views for one document, lays them out a step at a time
 * through its layout engine, and paints them. The constructor picks an engine by view type and
 * creates two timers. initViews builds one view per paragraph and runs layoutRange, which creates
 * the layout and starts the 200 ms timer; each timer tick reaches actionPerformed, which
 * reactivates the controller and resumes the layout thread. handleEdit replaces paragraph views
 * and lowers dirtyIndex, while changedUpdate lays out the changed range again. updateRange,
 * setDocumentSize and invalidateLayout drive relayout steps and repaint the container once the
 * body is done, and close or dispose stop the timers and release the thread, engines and views.
 */
package emo.wp.layout;

import android.graphics.Canvas;

import com.android.a.a.d_2;

import emo.editor.control.EditableObject;
import app.table.action.EditorControl;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.file.store.autosave.Checker;
import emo.i.i.layout.ErrorPainter;
import emo.i.i.layout.FoldableView;
import emo.api.text.view.FragmentSource;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.border.Recyclable;
import emo.commonkit.font.FontGraphics;
import emo.display.common.LayoutConstants2;
import emo.doors.settings.AppSettings;
import emo.ebeans.ETimer;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.BaseElement;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.RangeEvent;
import emo.simpletext.model.NodeInfo;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.wpshape.WPShapeModel;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.List;

/**
 * 页面级视图控制器。
 * <p>
 * 管理文档段落视图的创建、排版与绘制，并响应文档的变更事件。
 */
public class PageController extends BaseElement implements com.android.a.a.b.b, RootView {
    /** 变更前最后一个已排版的段落视图 */
    protected LayoutView pendingView;
    /** 标记是否支持特定功能 */
    protected boolean supported;
    /** 标记布局是否准备就绪 */
    protected boolean layoutReady;
    /** 最后一次事件 */
    private DocumentEvent lastEvent;
    /** 最后一次视图边界 */
    private ViewBounds lastBounds;
    /** 最近处理的结构变更事件 */
    private Object sourceTag;
    /** 最近处理的属性变更事件 */
    private Object targetTag;
    /** 按需创建的辅助布局引擎 */
    private LayoutEngine outlineEngine;
    /** 需要重新排版的起始段落索引 */
    protected int dirtyIndex = Integer.MAX_VALUE;
    /** 最后一次Y坐标 */
    protected float lastEndY;
    protected float extraOffset;
    /** The offset setOffset last set: paint translates by it and modelToView/viewToModel move by it over the zoom. */
    protected float originX;
    protected float originY;
    /** 浮动对象布局使用的临时矩形 */
    private com.android.a.a.d.p.b tmpRect = new com.android.a.a.d.p.b();
    /** 是否需要收集文字中的浮动对象 */
    private boolean collectEnabled = true;
    /**
     * Cleared by initViews while its first layout runs and by handleEdit when the change has no
     * table selection type; invalidateLayout sets it again once the body is done.
     */
    protected boolean readyFlag = true;
    /** 文档对象 */
    protected Document2 document;
    /** 样式管理器 */
    protected AttributeStyleManager styleManager;
    /** 视图类型 */
    protected int viewType;
    /** 视图片段集合 */
    public FragmentSource fragments;
    /** 页面内容迭代器 */
    public ViewIterator iterator;
    /** 是否活动 */
    protected boolean active;
    /** 短延时定时器 */
    protected ETimer repaintTimer;
    /** 页面布局引擎 */
    protected LayoutEngine layoutEngine;
    /** 页面布局任务 */
    protected LayoutThread layoutThread;
    /** 特殊模式开关 */
    protected boolean specialMode;
    /** 是否需要更新 */
    protected boolean dirty;
    /** 大纲更新标记 */
    protected boolean outlineRebuild;
    /** 长延时定时器 */
    private ETimer idleTimer;
    /**
     * Document attributes used for layout. They are filled from the style manager in the
     * constructor and again when an edit carries flag 0x100000. notOutline is false only for view
     * type 14.
     */
    private LayoutContext layoutContext;

    /**
     * Takes the document and the type fixed for this controller's life, and links the parent last.
     * The paragraph views are not created here; initViews does that, and the rest of the class
     * needs iterator and fragments to exist before it runs.
     */
    public PageController(Document2 document, LayoutView parent, int viewType) {
        this.document = document;
        this.styleManager = (AttributeStyleManager) document.getAttributeStyleManager();
        this.viewType = viewType;
        this.active = true;
        // Both timers have this controller as their listener, so a tick of either one ends in
        // actionPerformed. layoutRange restarts the 200 ms timer after each layout.
        this.repaintTimer = new ETimer(200, this);
        this.idleTimer = new ETimer(2000, this);
        layoutContext = new LayoutContext();
        document.getAttributeStyleManager().fillDocAttrForView((AttributeSet2) document, layoutContext);
        // The outline flag is off only for type 14, and handleEdit recomputes it the same way when
        // it refills the context.
        layoutContext.notOutline = true;
        if (viewType == 14) {
            layoutContext.notOutline = false;
        }
        // Type 68 uses PageLayout, type 21 uses the outline layouter created by reflection with
        // this controller as its one argument, and every other type uses PageLayout2. Several
        // methods later cast this engine to FrameLayoutEngine or LayoutCallback.
        if (viewType == 68) {
            this.layoutEngine = new PageLayout();
        } else {
            if (viewType == 21) {
                this.layoutEngine = (LayoutEngine) ReflectionHelper.createInstanceWithArgs("emo.pg.view.PGOutlineLayouter", new Object[] { this });
            } else {
                this.layoutEngine = new PageLayout2();
            }
        }
        this.layoutThread = new LayoutThread(this);
        // True when the row limit setting is 1 or 15. changedUpdate recomputes it for every change
        // it handles.
        this.specialMode = AppSettings.getRowLimit() == 1 || AppSettings.getRowLimit() == 15;
        this.setParent(parent);
    }

    /**
     * Relinks every body view from the iterator, starting again at body index 0. The first view
     * becomes this controller's child, and each later one gets both links to its predecessor plus
     * this controller as parent. The first nextBody call has to return a view, because its parent
     * is set without a null check.
     */
    private void buildViewChain() {
        this.iterator.setBodyIndex(0);
        LayoutView view = this.iterator.nextBody();
        view.setParent(this);
        this.setChildView(view);
        LayoutView previous = view;

        for(view = this.iterator.nextBody(); view != null; view = this.iterator.nextBody()) {
            view.setPreView(previous);
            previous.setNextView(view);
            previous = view;
            view.setParent(this);
        }

    }

    /**
     * Moves an offset off views that cannot be shown. It starts at the view holding the offset and
     * steps backward or forward while the view is hidden, or while canPaint returns true for it
     * (the canPaint test is skipped for type 16). If it moved and found a view, the result is that
     * view's last offset (end - 1) when going backward, or its start when going forward.
     */
    public long adjustToVisible(long offset, boolean bias, boolean backward) {
        LayoutView view = this.findViewAt(offset, bias);
        boolean moved = false;

        while(view != null && (this.viewType != 16 && ((FoldableView)this).canPaint(view) || view.isHidden())) {
            if (backward) {
                view = view.getPreView();
            } else {
                view = view.getNextView();
            }

            moved = true;
        }

        // For example, going backward from a hidden view to a visible one spanning 0..10 returns
        // 9. If the walk runs off the chain, the view is null and the caller's offset comes back
        // unchanged.
        if (view != null && moved) {
            Document2 doc = this.document;
            if (backward) {
                offset = view.getEndOffset(doc) - 1L;
            } else {
                offset = view.getStartOffset(doc);
            }
        }

        return offset;
    }

    @Override
    public LayoutView getViewAt(int index, long offset) {
        // The offset is ignored; the view is looked up only by its index in the fragment list.
        return this.fragments.getAt(index);
    }

    @Override
    public LayoutView getViewByOffset(long offset) {
        return this.findViewAt(offset, false);
    }

    /**
     * Negative offsets are clamped to 0. The view is looked up one position earlier when the bias
     * is set and the offset is positive, or when the offset equals the end of its area.
     */
    @Override
    public LayoutView getViewByPosition(long offset, boolean bias) {
        if (offset < 0L) {
            offset = 0L;
        }
        long lookup;
        // For example, offset 15 with bias looks up 14, offset 0 with bias looks up 0, and an
        // offset that equals an area end of 100 looks up 99 whatever the bias.
        if (bias && offset > 0L || offset == this.document.getAreaEndOffset(offset)) {
            lookup = offset - 1L;
        } else {
            lookup = offset;
        }
        return this.fragments.getViewForOffset(lookup, this.document);
    }

    /**
     * Relays out the floating shapes anchored in visible text and refills the given list with
     * their non-negative indices. This runs only when handler 2 exists for the document and
     * collection is enabled; otherwise, or when there is no container, the list is returned
     * untouched. For each shape it finds the paragraph view at the shape's anchor position, and
     * skips views that are folded, hidden or invalid.
     */
    public List<Integer> collectFloatIndices(List<Integer> indices) {
        if (FUtilities.existHandler(2, document) && this.collectEnabled) {
            STWord word = (STWord)this.getContainer();
            if (word == null) {
                return indices;
            } else {
                indices.clear();
                WPShapeModel model = (WPShapeModel)word.getMediator().getModel();
                EditableObject[] objects = model.getAllObjectsInText(true);
                if (objects != null) {
                    int count = objects.length;

                    for(int i = 0; i < count; ++i) {
                        // Null slots and shapes that ViewUtil says this view type skips are left
                        // out before any position lookup.
                        if (objects[i] != null && !ViewUtil.shouldSkipShape(objects[i], this.viewType)) {
                            int index = objects[i].getIndex();
                            long position = this.document.getPosition(objects[i].getPositionID());
                            LayoutView view = this.findViewAt(position);
                            if (view != null && !((FoldableView)this).canPaint(view) && !view.isHidden() && !view.isInvalidate()) {
                                LayoutView floating = FloatLayout.findAutoshapeView(this.document, this, view, position, index); // choice: createFloatingView -> findAutoshapeView, the leaf view that carries the shape's index (FloatLayout's wrap-6 step)
                                if (floating != null) {
                                    FloatLayout.relayoutShape(floating, objects[i], this.tmpRect, true);
                                    if (index >= 0) {
                                        indices.add(index);
                                    }
                                }
                            }
                        }
                    }
                }

                // Collection turns itself off once the body layout is done and stays off until
                // changedUpdate enables it again, so each change leads to at most one full pass
                // after layout completes.
                this.collectEnabled = !this.isLayoutBusy();
                return indices;
            }
        } else {
            return indices;
        }
    }

    /**
     * Runs relayout steps until the engine's current fragment exists and starts at or below y, or
     * until the body is done. For example, with y = 500 a fragment at 480 keeps the loop going and
     * one at 520 stops it. x is not read.
     */
    @Override
    public synchronized void setDocumentSize(float x, float y) {
        if (this.iterator.isBodyDone()) {
            return;
        }

        LayoutView current;
        do {
            ((FrameLayoutEngine)this.layoutEngine).relayout();
            current = ((FrameLayoutEngine)this.layoutEngine).currentFrag;
        } while((current == null || !(y <= current.getY())) && !this.iterator.isBodyDone());

        // When the steps finish the body, the engine is released and a non-forced invalidateLayout
        // runs before the container repaints.
        if (this.iterator.isBodyDone()) {
            ((FrameLayoutEngine)this.layoutEngine).release();
            STWord word = (STWord)this.getContainer();
            if (word == null) {
                return;
            }

            this.refreshAll();
            word.repaint2();
        }

    }

    /**
     * Lays out start..end with the given box through the engine. For types 14, 16 and 68, when the
     * supported setting is on, the engine is first matched to the container.
     */
    public void layoutRange(float x, float y, float width, float height, long start, long end) {
        STWord word = (STWord)this.getContainer();
        if (word == null) {
            return;
        }
        supported = AppSettings.isSupported();
        if ((viewType == 14 ||
                viewType == 16 ||
                viewType == 68) &&
                supported) {
            FrameLayoutEngine engine = (FrameLayoutEngine)this.layoutEngine;
            engine.matchWord(word);
        }

        // After layout, the fold state is reset and dirtyIndex goes back to its no-pending value,
        // Integer.MAX_VALUE.
        this.layoutEngine.createLayout(x, y, width, height, start, end, this);
        ((FoldableView)this).reset();
        this.dirtyIndex = Integer.MAX_VALUE;
        // Restarting a timer that is already running pushes its tick back by another 200 ms, so
        // edits that arrive in a burst lead to a single actionPerformed.
        if (this.repaintTimer.isRunning()) {
            this.repaintTimer.restart();
        } else {
            this.repaintTimer.start();
        }

    }

    public void insertViews(int index, LayoutView[] views, LayoutView[] reserved) {
        // The views of the replaced paragraphs are removed before the new views are inserted at
        // the same index, so the new views take their place (as FlowRootView and DocumentView do).
        if (reserved != null && reserved.length > 0) {
            this.fragments.removeRange(index, reserved.length);
        }

        // Null or empty arrays skip their step, so a call with no reserved views only inserts and
        // a call with no new views only removes.
        if (views != null && views.length > 0) {
            this.fragments.insertAll(index, views);
        }

    }

    /**
     * Like setDocumentSize but driven by an offset. Relayout steps run under the document read
     * lock until the iterator's body offset reaches targetOffset. A negative target runs one step
     * only. Exceptions end the loop silently, and the lock is released in finally. startOffset and
     * endOffset are not read.
     */
    @Override
    public synchronized void updateRange(long targetOffset, long startOffset, long endOffset) {
        if (this.iterator.isBodyDone()) {
            return;
        }

        Document2 doc = this.getDocument();
        doc.readLock();

        try {
            // 持续排版，直到排版进度到达目标位置
            while(true) {
                ((FrameLayoutEngine)this.layoutEngine).relayout();
                boolean pending = false;
                // For example, with a target of 300, a body offset of 120 keeps laying out, and
                // the loop stops once the body offset is 300 or more.
                if (targetOffset >= 0L && this.iterator.getBodyOffset() < targetOffset) {
                    pending = true;
                }

                if (!pending) {
                    break;
                }
            }
        } catch (Exception e) {
        } finally {
            doc.readUnlock();
        }

        // Once the body is done, the same refresh and repaint as in setDocumentSize follow.
        if (this.iterator.isBodyDone()) {
            STWord word = (STWord)this.getContainer();
            if (word == null) {
                return;
            }

            this.refreshAll();
            word.repaint2();
        }

    }

    /**
     * Takes in a structural document change. It records the event, updates table structures,
     * replaces the affected paragraph views, and lowers dirtyIndex to the first paragraph index
     * the engine must lay out again. dirtyIndex only goes down here (Math.min), except where it is
     * set to 0, so several edits before a relayout add up to their earliest paragraph.
     */
    @Override
    public void handleEdit(DocumentEvent event) {
        // The event already recorded as the model object was handled by an earlier call, so
        // getIgnoredEvent's event is skipped.
        if (event.equals(this.getModelObject())) {
            return;
        }
        this.setSourceTag(event);
        // A change that names a start or end element marks the controller dirty and lets ViewUtil
        // update table structures for the first selection type.
        if (event.getStartElement() != null || event.getEndElement() != null) {
            this.dirty = true;
            int selectionType = TableUtils2.getSelectionType(event, this, true);
            if (selectionType != -1) {
                ViewUtil.updateStructures(selectionType, event, this);
            }
        }
        long offset = event.getOffset();
        // Offsets that have any area mask bit return here. The tag and table steps above have
        // already run for them; the view replacement below has not.
        long flagBits = WpTextUtils.getAreaMask(offset);
        if (flagBits != 0L) {
            return;
        }

        // For change types other than 64 and 32, pendingView records the view before the
        // iterator's next body view, which is the last view laid out before this change.
        if (event.getChangeType() != 64 && event.getChangeType() != 32) {
            try {
                this.layoutThread.wait();
            } catch (Exception e) {
            }

            LayoutView next = this.iterator.nextBody();
            this.pendingView = next != null ? next.getPreView() : next;
        }

        // Deactivating under the monitor makes isLayoutValid false, and stops invalidateLayout
        // from stepping until a timer tick reactivates the controller.
        synchronized(this) {
            this.active = false;
        }

        // The second lookup, with false as its last argument, decides the path: a table selection
        // type updates structures, and -1 clears readyFlag and allows the paragraph replacement
        // below.
        int changeType = TableUtils2.getSelectionType(event, this, false);
        if (changeType != -1) {
            ViewUtil.updateStructures(changeType, event, this);
            if (changeType > 0) {
                this.dirty = true;
            }
        } else {
            this.readyFlag = false;
        }

        NodeInfo nodeInfo = event.getNodeInfo();
        AttributeStyleManager manager = (AttributeStyleManager) this.document.getAttributeStyleManager();
        if (nodeInfo != null && changeType == -1) {
            // NodeInfo's count is taken as the insertion index, and dirtyIndex drops to the
            // paragraph before it. For example, a count of 5 gives at most 4, and a count of 0
            // gives 0.
            int index = nodeInfo.getCount();
            this.dirtyIndex = Math.min(this.dirtyIndex, index > 0 ? index - 1 : index);
            Paragraph[] children = nodeInfo.getChildren();
            Paragraph[] spans = nodeInfo.getSpans();
            // The reserved array is sized to the replaced children but left full of nulls; only its
            // length is used, to remove their views.
            LayoutView[] reserved = new LayoutView[children.length];
            LayoutView[] created = new LayoutView[spans.length];

            // One new paragraph view is created per span, with direction 2 as in initViews. The
            // replaced children are removed only by count.
            for(int i = 0; i < spans.length; ++i) {
                created[i] = NodeFactory.createParaNode(manager, spans[i], this.document, false, false);
                created[i].setDirection((short)2);
            }

            this.insertViews(index, created, reserved);
            // After the list changes, the whole chain is relinked from the iterator so that the
            // sibling links match the fragment order.
            this.buildViewChain();
            this.dirty = true;
        }

        int flags = event.getFlags();
        if ((flags & 0x40000) != 0 || (0x20000 & flags) != 0) {
            this.dirty = true;
        }

        // Flag 0x100000 refills the layout context from the document attributes and resets
        // notOutline by view type.
        if ((flags & 0x100000) != 0) {
            this.document.getAttributeStyleManager().fillDocAttrForView((AttributeSet2)this.document, this.layoutContext);
            layoutContext.notOutline = this.viewType != 14;
        }

        // The edit is mapped to the start of the paragraph holding offset - 1, clamped at 0. For
        // example, an edit at 250 inside a paragraph starting at 200 at index 3 lowers dirtyIndex
        // to at most 3, and an edit at 0 or 1 sets it to 0.
        offset = event.getOffset() - 1L;
        if (offset < 0L) {
            offset = 0L;
        }

        Paragraph paragraph = this.document.getParagraph(offset);
        if (paragraph != null) {
            offset = paragraph.getStartOffset(this.document);
        }

        if (offset <= 0L) {
            this.dirtyIndex = 0;
        } else {
            this.dirtyIndex = Math.min(this.dirtyIndex, WpTextUtils.getParagraphIndexAt(this.document, offset)); // choice: getAreaLimit -> getParagraphIndexAt: dirtyIndex is the paragraph index FrameLayoutEngine resumes at
            // With flag 0x40000, layout restarts at the paragraph where the section holding the
            // offset begins.
            if ((event.getFlags() & 0x40000) != 0) {
                this.dirty = true;
                long sectionStart = this.document.getSection(offset).getStartOffset(this.document);
                this.dirtyIndex = Math.min(this.dirtyIndex, WpTextUtils.getParagraphIndexAt(this.document, sectionStart));
            }
        }

        // The last view laid out before the change bounds dirtyIndex as well. If that view has
        // lost its element, layout starts over from index 0.
        if (this.pendingView != null) {
            if (this.pendingView.getElement() == null) {
                this.dirtyIndex = 0;
            } else {
                this.dirtyIndex = Math.min(this.dirtyIndex, WpTextUtils.getParagraphIndexAt(this.document, this.pendingView.getStartOffset(this.document)));
            }
        }

    }

    @Override
    public void setDocument(Document2 document) {
    }

    /** The root is to show the given document: the same document is a no-op, another one is laid out anew. */
    @Override
    public synchronized void onDocumentChange(Document2 doc) {
        if (doc == this.document) {
            return;
        }
        this.document = doc;
        // A null document is stored and nothing else changes; the style manager keeps its old
        // value.
        if (doc == null) {
            return;
        }
        this.styleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
        // choice: a new document is laid out from the first paragraph, as after a full change (dirtyIndex 0)
        this.dirtyIndex = 0;
        this.dirty = true;
    }

    /** A document change is handled as an edit, as in the other roots (FlowRootView, RootTextView). */
    @Override
    public void update(DocumentEvent event) {
        handleEdit(event);
    }

    /** The bounds last given to setAllocation. */
    @Override
    public ViewBounds getAllocation() {
        return this.lastBounds;
    }

    /** The layout context this root lays out with. */
    @Override
    public LayoutContext getAttributeSet() {
        return this.layoutContext;
    }

    /**
     * Stores the bounds and forces their x to 0. It also clears lastEvent, while changedUpdate
     * does the opposite (sets lastEvent, clears lastBounds), so at most one of the two holds data
     * from the latest call.
     */
    @Override
    public void setAllocation(ViewBounds bounds) {
        this.lastBounds = bounds;
        if (bounds != null) {
            bounds.x = 0.0F;
        }

        this.lastEvent = null;
    }

    /**
     * Tells the container's caret that layout changed, passing no range event. Nothing happens
     * when there is no container or caret.
     */
    protected void resetCaret(STWord word) {
        if (word == null) {
            return;
        }
        EditorControl caret = word.getCaret();
        if (caret != null) {
            caret.layoutUpdated((RangeEvent)null);
        }
    }

    public void setTargetTag(Object tag) {
        this.targetTag = tag;
    }

    /** Whether the supported setting was on at the last layout check (AppSettings.isSupported). */
    public boolean isSupported() {
        return this.supported;
    }

    /**
     * Records the supported setting and whether the engine matches the container. Unless forced,
     * types 14 and 16 without support or a match, and type 21 without a match, only reset the fold
     * state. Every other case lays out the whole area again from offset 0 and paragraph 0.
     */
    public void invalidateLayout(boolean force) {
        supported = AppSettings.isSupported();
        boolean matched = ((LayoutCallback)this.layoutEngine).matchWord((STWord)this.getContainer());
        this.layoutReady = matched;
        // For example, type 16 with support on but no match only resets, and the same call with
        // force true lays out again.
        if ((this.viewType == 14 || this.viewType == 16) && ((!this.supported || !matched) && !force)) {
            ((FoldableView)this).reset();
        } else if (this.viewType == 21 && !matched && !force) {
            ((FoldableView)this).reset();
        } else {
            this.layoutReady = false;
            this.dirtyIndex = 0;
            this.layoutRange(0.0F, 0.0F, 0.0F, 0.0F, 0L, this.document.getAreaEndOffset(0L));
        }
    }

    /**
     * Called by both timers. It reactivates the controller and stops both timers, then resumes the
     * layout thread only while the iterator has not finished the body.
     */
    @Override
    public void actionPerformed(com.android.a.a.b.a event) {
        this.active = true;
        this.repaintTimer.stop();
        this.idleTimer.stop();
        if (!this.isLayoutBusy()) {
            this.layoutThread.resume();
        }

    }

    public void setSourceTag(Object tag) {
        this.sourceTag = tag;
    }

    /**
     * Uses the same test as the loop in setDocumentSize: true while the body is not done and y
     * lies below the top of the engine's current fragment, or no fragment exists yet. x is not
     * read.
     */
    @Override
    public boolean containsPoint(float x, float y) {
        if (this.iterator.isBodyDone()) {
            return false;
        } else {
            LayoutView current = ((FrameLayoutEngine)this.layoutEngine).currentFrag;
            return current == null || !(y <= current.getY());
        }
    }

    /**
     * Uses the same test as the loop in updateRange: true while the body is not done and the body
     * offset is still before a non-negative target.
     */
    @Override
    public boolean isPositionInRange(long targetOffset, long startOffset, long endOffset) {
        if (this.iterator.isBodyDone()) {
            return false;
        } else {
            boolean pending = false;
            if (targetOffset >= 0L && this.iterator.getBodyOffset() < targetOffset) {
                pending = true;
            }

            return pending;
        }
    }

    @Override
    public LayoutEngine getLayoutEngine() {
        return this.layoutEngine;
    }

    /**
     * Lays out again the range a content change covers. This runs under read lock level 2, which
     * finally releases on every return. Events already recorded as the view object, and offsets
     * past the end of the area at 0, are skipped.
     */
    @Override
    public void changedUpdate(DocumentEvent event) {
        try {
            this.document.readLock(2);
            if (event.equals(this.getViewObject()) || event.getOffset() > this.document.getAreaEndOffset(0L)) {
                return;
            }

            this.setTargetTag(event);
            this.specialMode = AppSettings.getRowLimit() == 1 || AppSettings.getRowLimit() == 15;
            this.lastEvent = event;
            this.lastBounds = null;
            long start = event.getOffset();
            // For example, a change at offset 40 with length 10 covers 40..50.
            long end = start + event.getLength();
            this.collectEnabled = true;
            // In outline types 14 and 21, change type 32 relays out only start..end vertically,
            // and type 64 relays out all children and moves the caret off collapsed paragraphs.
            // Both leave dirtyIndex at its no-pending value and return without layoutRange. Other
            // change types fall through to layoutRange.
            if (this.viewType == 14 || this.viewType == 21) {
                int type = event.getChangeType();
                if (type != 32) {
                    if (type == 64) {
                        this.outlineRebuild = ViewUtil.layoutChildrenVertically(this, this.styleManager);
                        ViewUtil.skipCollapsedCaret(this, this.styleManager, (STWord)this.getContainer());
                        this.active = true;
                        this.dirtyIndex = Integer.MAX_VALUE;
                        return;
                    }
                } else {
                    this.outlineRebuild = ViewUtil.layoutRangeVertically(this, this.styleManager, start, end);
                    this.active = true;
                    this.dirtyIndex = Integer.MAX_VALUE;
                    return;
                }
            }

            this.layoutRange(0.0F, 0.0F, 0.0F, 0.0F, start, end);
        } finally {
            this.document.readUnlock(2);
        }

    }

    /**
     * Stops each running timer, detaches this listener and drops the timer, so a null timer marks
     * a closed controller. It then deactivates and disposes the layout thread under the monitor
     * before the base class closes.
     */
    @Override
    public void close() {
        if (this.repaintTimer != null) {
            if (this.repaintTimer.isRunning()) {
                this.repaintTimer.stop();
            }

            this.repaintTimer.removeListener(this);
            this.repaintTimer = null;
        }

        if (this.idleTimer != null) {
            if (this.idleTimer.isRunning()) {
                this.idleTimer.stop();
            }

            this.idleTimer.removeListener(this);
            this.idleTimer = null;
        }

        this.active = false;
        if (this.layoutThread != null) {
            synchronized(this) {
                this.layoutThread.dispose();
                this.layoutThread = null;
            }
        }

        super.close();
    }

    /**
     * Created on first use and then cached. Type 21 gets the outline layouter, and other types get
     * PageLayout2. dispose releases it.
     */
    @Override
    public LayoutEngine getDefaultLayoutEngine() {
        if (this.outlineEngine == null) {
            if (this.viewType == 21) {
                this.outlineEngine = (LayoutEngine) ReflectionHelper.createInstanceWithArgs("emo.pg.view.PGOutlineLayouter", new Object[] { this });
            } else {
                this.outlineEngine = new PageLayout2();
            }
        }

        return this.outlineEngine;
    }

    /**
     * Same timer and thread shutdown as close. It then disposes the child views (only when a child
     * exists), and drops tags, style manager and document. The fragment list, both engines and
     * pendingView are released in turn and nulled.
     */
    @Override
    public void dispose() {
        this.active = false;
        if (this.repaintTimer != null) {
            if (this.repaintTimer.isRunning()) {
                this.repaintTimer.stop();
            }

            this.repaintTimer.removeListener(this);
            this.repaintTimer = null;
        }

        if (this.idleTimer != null) {
            if (this.idleTimer.isRunning()) {
                this.idleTimer.stop();
            }

            this.idleTimer.removeListener(this);
            this.idleTimer = null;
        }

        if (this.layoutThread != null) {
            synchronized(this) {
                this.layoutThread.dispose();
                this.layoutThread = null;
            }
        }

        if (this.getChildView() != null) {
            super.dispose();
        }

        this.sourceTag = null;
        this.targetTag = null;
        this.styleManager = null;
        this.document = null;
        if (this.fragments != null) {
            this.fragments.release();
            this.fragments = null;
        }

        if (this.layoutEngine != null) {
            this.layoutEngine.dispose();
            this.layoutEngine = null;
        }

        if (this.outlineEngine != null) {
            this.outlineEngine.dispose();
            this.outlineEngine = null;
        }

        if (this.pendingView != null) {
            this.pendingView.dispose();
        }

        this.pendingView = null;
    }

    @Override
    public boolean isLayoutValid() {
        return this.active && !this.isLayoutBusy();
    }

    /**
     * Runs one relayout step under the document read lock and this monitor, but only while the
     * controller is active and the body is not done. If it is still active afterwards, the fold
     * state and the caret are reset. A missing or disposing container just deactivates the
     * controller.
     */
    @Override
    public void invalidateLayout() {
        STWord word = (STWord)this.getContainer();
        if (word != null && !word.isBeginDispose()) {
            Document2 doc = this.getDocument();
            doc.readLock();

            try {
                synchronized(this) {
                    if (this.active && !this.isLayoutBusy()) {
                        ((FrameLayoutEngine)this.layoutEngine).relayout();
                        if (this.active) {
                            ((FoldableView)this).reset();
                            this.resetCaret(word);
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                doc.readUnlock();
            }

            // When the step finished the body, dirty is cleared and readyFlag set. Type 14 with a
            // pending outline rebuild lays its children out vertically once and clears the flag,
            // and other cases reset the fold state.
            if (this.isLayoutBusy()) {
                this.dirty = false;
                this.readyFlag = true;
                if (this.viewType == 14 && this.outlineRebuild) {
                    ViewUtil.layoutChildrenVertically(this, this.styleManager);
                    this.outlineRebuild = false;
                } else {
                    ((FoldableView)this).reset();
                }

                if (word != null) {
                    word.repaint();
                }
            }

            if (word != null) {
                word.repaint();
            }

        } else {
            this.active = false;
        }
    }

    /**
     * The container has to be an STWord; its checker serves as the error painter.
     */
    @Override
    public ErrorPainter getErrorPainter() {
        return ((STWord)this.getContainer()).getChecker();
    }

    @Override
    public Recyclable getBorder() {
        return null;
    }

    @Override
    public Document2 getDocument() {
        return this.document;
    }

    /**
     * Finds the next caret position from offset in the given direction, walking over folded and
     * hidden paragraph views. It returns -1 when no view is left at the start. Results[0] and
     * results[1] are outputs, set on some paths only.
     */
    @Override
    public long getNextVisualPosition(long offset, boolean bias, boolean[] results, byte direction, float x, float y, boolean extend, boolean select) {
        Document2 doc = this.getDocument();
        LayoutView view = this.findViewAt(offset, bias);
        long start;
        // When the view found does not hold the offset or is hidden, an offset before its start
        // clears the bias. An offset past its end, or at its end without bias, moves to the next
        // view and past hidden ones, taking the start of each skipped-to view as the new offset.
        if (view != null && (!view.containPosition(offset, bias) || view.isHidden())) {
            start = view.getStartOffset(doc);
            long end = view.getEndOffset(doc);
            if (offset < start) {
                bias = false;
            } else {
                if (offset > end || offset == end && !bias) {
                    view = view.getNextView();
                    while (view != null && view.isHidden()) {
                        view = view.getNextView();
                        if (view == null) {
                            break;
                        }
                        offset = view.getStartOffset(doc);
                        bias = false;
                    }
                }
                start = offset;
            }
        } else {
            start = offset;
        }

        // 跳过折叠或隐藏的段落视图
        while (view != null && (((FoldableView)this).canPaint(view) || view.isHidden())
                && (direction == 2 || direction == 4 || direction == 3 || direction == 0 || direction == 1)) {
            view = view.getPreView();
        }

        long result = -1L;
        if (view == null) {
            return -1L;
        }
        boolean forceLandscape = AppSettings.isForceLandscape();
        long lastEnd = view.getChildView() == null ? view.getEndOffset(doc) : view.getChildView().getEndOffset(doc);
        // Type 14 in forced landscape, on the last child, for direction 2, or for direction 1 at
        // that view's content end: the offset is returned unchanged, and results[0] tells whether
        // it differs from the view start.
        if (viewType == 14 && (direction == 2 || direction == 1 && start == lastEnd) && forceLandscape && view == getLastChild()) {
            results[0] = start != view.getStartOffset(doc);
            return start;
        }

        // Directions 0, 2 and 4 ask each view with x and y clamped to this controller's box. For
        // example, with width 300 and an x 350 past the left edge, the clamped x is 300.
        if (direction == 2 || direction == 0 || direction == 4) {
            results[1] = false;
            float clampedX = ViewUtil.clamp(0.0F, this.getWidth(), x - this.getX());
            float clampedY = ViewUtil.clamp(0.0F, this.getHeight(), y - this.getY());
            long current = start;
            long previous = -1L;
            while (true) {
                if (view == null) {
                    result = previous;
                    break;
                }
                if (viewType == 14 && forceLandscape && styleManager.getParaLevel(view.getElement()) == 0 && view.getType() != 4) {
                    result = ((ParaView)view).getNextVisualPositionForOuline(current, bias, results, direction, clampedX, clampedY, styleManager, select);
                } else {
                    result = view.getNextVisualPosition(current, bias, results, direction, clampedX, view.getY(), extend, select);
                }

                // A non-negative result ends the loop, except for level-0 paragraphs in
                // forced-landscape type 14 when the result lies past the first line's end; those
                // go on to the next view.
                if (result >= 0L) {
                    if (!forceLandscape || view.getType() == 4 || viewType != 14) {
                        break;
                    }
                    ParaView paraView = (ParaView)view;
                    if (paraView.getFirstView() == null || result <= paraView.getFirstView().getEndOffset(doc)
                            || styleManager.getParaLevel(view.getElement()) != 0) {
                        break;
                    }
                }

                if (!forceLandscape || viewType != 14) {
                    previous = result;
                }

                // After a -1 result the walk goes to the previous view, and after any other result
                // to the next one, in both cases skipping folded and hidden views. For direction
                // 4, the end of the chain keeps the current view.
                while (true) {
                    LayoutView next;
                    if (result == -1L) {
                        next = view.getPreView();
                    } else {
                        next = view.getNextView();
                    }
                    if (next == null && direction == 4) {
                        break;
                    }
                    if (next == null || !((FoldableView)this).canPaint(next) && !next.isHidden()) {
                        view = next;
                        break;
                    }
                    view = next;
                }

                // Running off the chain returns the start offset computed above.
                if (view == null) {
                    return start;
                }
                current = previous;
                previous = result;
            }

            if (direction == 4) {
                while (view != null && (((FoldableView)this).canPaint(view) || view.isHidden())) {
                    view = view.getNextView();
                }
                if (view == null) {
                    results[1] = true;
                    return result;
                }
            }
            return result;
        }

        // The other directions keep asking views until one gives a positive result.
        results[1] = true;
        long current = start;
        while (view != null) {
            if (viewType == 14 && forceLandscape && styleManager.getParaLevel(view.getElement()) == 0 && view.getType() != 4) {
                result = ((ParaView)view).getNextVisualPositionForOuline(current, bias, results, direction, x, y, styleManager, select);
            } else {
                result = view.getNextVisualPosition(current, bias, results, direction, x, y, extend, select);
            }

            // In type 14, a result at the element end of a folded view that has a paragraph there
            // is turned into -2, which makes the walk go forward.
            if (viewType == 14 && (view.getElemEnd(doc) == result && doc.getParagraph0(result) != null
                    && ((FoldableView)this).canPaint(view))) {
                result = -2L;
            }

            if (result > 0L) {
                return result;
            }

            LayoutView following = null;
            // On -2 the walk moves to the view at the current end, skipping folded and hidden
            // views, and returns -2 once the end reaches the document length. If the same view
            // comes back, it steps paragraph by paragraph until the area end.
            if (result == -2L) {
                long end = view.getEndOffset(doc);
                LayoutView candidate = this.findViewAt(end, false);
                while (candidate != null && (((FoldableView)this).canPaint(candidate) || candidate.isHidden())) {
                    end = candidate.getEndOffset(doc);
                    candidate = this.findViewAt(end, false);
                    if (end == doc.getLength(end)) {
                        return result;
                    }
                }

                while (candidate == view) {
                    Paragraph paragraph = doc.getParagraph(end);
                    if (paragraph == null) {
                        break;
                    }
                    if (end < doc.getAreaEndOffset(start)) {
                        end = paragraph.getEndOffset(doc);
                        candidate = this.findViewAt(end, false);
                        continue;
                    }
                    candidate = null;
                }

                if (candidate != view) {
                    following = candidate;
                }
                view = following;
                bias = false;
            } else {
                LayoutView candidate = this.findViewAt(view.getStartOffset(doc), true);
                while (candidate != null && (((FoldableView)this).canPaint(candidate) || candidate.isHidden())) {
                    long candidateStart = candidate.getStartOffset(doc);
                    candidate = this.findViewAt(candidateStart, true);
                    if (candidateStart == doc.getAreaStartOffset(candidateStart)) {
                        return result;
                    }
                }

                if (candidate != view) {
                    following = candidate;
                }
                view = following;
                bias = true;
            }
            current = result;
        }

        return result;
    }

    @Override
    public RootView getRoot() {
        return this;
    }

    @Override
    public com.android.a.a.aa getShading() {
        return null;
    }

    @Override
    public int getType() {
        return this.viewType;
    }

    @Override
    public Object getViewObject() {
        return this.targetTag;
    }

    @Override
    public Object getModelObject() {
        return this.sourceTag;
    }

    /**
     * Null when there is no parent. Otherwise the parent has to be a WordComponentView.
     */
    @Override
    public LayoutView getRootView() {
        return this.getParent() != null ? (WordComponentView)this.getParent() : null;
    }

    @Override
    public com.android.a.a.aa getBorderInfo() {
        return null;
    }

    @Override
    public com.android.a.a.x getShadingArea() {
        return null;
    }

    /** This controller paints no background of its own (see {@link #getBorderInfo}). */
    @Override
    public int getFillType() {
        return -2; // choice: -2 = no document fill, the value FlowRootView starts with
    }

    @Override
    public int getPageCount() { // choice: RootView.getPageCount is read as the fill kind (LayoutUtil.drawBackground: 0 tiled, 3 picture); -2 none
        return -2;
    }

    /**
     * Maps an offset to its caret box, shifted by the origin scaled down by the zoom. Offsets at
     * or past the body offset without bias are not laid out yet, so the given bounds come back
     * unchanged.
     */
    @Override
    public ViewBounds modelToView(long offset, boolean bias, ViewBounds bounds) {
        if (!bias && this.iterator.getBodyOffset() <= offset) {
            return bounds;
        }
        LayoutView view = this.findViewAt(offset, bias);
        if (view == null) {
            return bounds;
        }
        // The offset is adjusted as in getNextVisualPosition: before the view it moves to the view
        // start, and past the view it moves to the start of the next non-hidden view.
        if (!view.containPosition(offset, bias) || view.isHidden()) {
            long start = view.getStartOffset(this.document);
            long end = view.getEndOffset(this.document);
            if (offset < start) {
                offset = start;
                bias = false;
            } else if (offset > end || offset == end && !bias) {
                LayoutView nextView = view.getNextView();
                while (nextView != null && nextView.isHidden()) {
                    nextView = nextView.getNextView();
                    if (nextView == null) {
                        break;
                    }
                    offset = nextView.getStartOffset(this.document);
                    bias = false;
                }
            }
        }

        LayoutView target = ViewUtil.findViewAtOffset(this.document, offset, bias, this); // choice: findViewAt -> findViewAtOffset, the (Document2, long, boolean, root) lookup of the view holding offset
        if (target == null) {
            return bounds;
        }
        // At the start of an area the bias is cleared, so the box is taken before the first
        // character and not after a preceding one.
        if (this.document.getAreaStartOffset(offset) == offset) {
            bias = false;
        }

        if (target != null) {
            if (target.isHidden()) {
                return bounds;
            }
            ViewBounds result = target.modelToView(offset, bias, bounds);
            // A view that gives no box gets this controller's whole box at the origin.
            if (result == null) {
                return new ViewBounds(this.originX, this.originY, this.getWidth(), this.getHeight());
            }
            // For example, an origin of (30, 60) at zoom 1.5 adds (20, 40) to the box.
            if (this.viewType == 16) {
                float zoom = ContentTypeUtil.getManager().getCurrentViweZoom(((WordComponentView)this.getParent()).getWordControl());
                result.x += this.originX / zoom;
                result.y += this.originY / zoom;
                return result;
            }
            // Outside type 21, and in type 14 only in forced landscape, for paragraph views that
            // are not type 4: a folded paragraph, or a level-0 one whose box reaches below the top
            // inset, yields a zero-size box at the view's right edge. In the other types, only
            // folded views do.
            if (this.viewType != 21 && (this.viewType != 14 || AppSettings.isForceLandscape()) && target.getType() != 4) {
                float topInset = ((ParaView)target).getTopInset(false);
                if (result.y + result.height > target.getY() + topInset
                        && styleManager.getParaLevel(target.getElement()) == 0 || ((FoldableView)this).canPaint(target)) {
                    bounds.setBounds(target.getX() + target.getWidth(), 0.0F, 0.0F, 0.0F);
                    return bounds;
                }
            } else if (((FoldableView)this).canPaint(target)) {
                bounds.setBounds(target.getX() + target.getWidth(), 0.0F, 0.0F, 0.0F);
                return bounds;
            }
            float zoom = ContentTypeUtil.getManager().getCurrentViweZoom(((WordComponentView)this.getParent()).getWordControl());
            result.x += this.originX / zoom;
            result.y += this.originY / zoom;
            return result;
        }
        return super.modelToView(offset, bias, bounds);
    }

    @Override
    public int getRowCount() { // choice: -1, the member left after getPageCount
        return -1;
    }

    /** The last change handleEdit took in (kept in the model object); a second call skips it. */
    @Override
    public DocumentEvent getIgnoredEvent() {
        return this.sourceTag instanceof DocumentEvent ? (DocumentEvent) this.sourceTag : null;
    }

    /** The last change changedUpdate laid out (kept in the view object); only listeners need it again. */
    @Override
    public DocumentEvent getListenerOnlyEvent() {
        return this.targetTag instanceof DocumentEvent ? (DocumentEvent) this.targetTag : null;
    }

    /** Keeps the offset this controller is painted at (see originX). */
    @Override
    public void setOffset(float x, float y) { // choice: RootView.setOffset stores the origin that paint and the hit tests use
        this.originX = x;
        this.originY = y;
    }

    @Override
    public ViewBounds getDirtyBounds() {
        return this.lastBounds;
    }

    @Override
    public DocumentEvent getDocumentModel() {
        return this.lastEvent;
    }

    /**
     * Paints the child views that lie in the clip, inside a translation by the origin. The
     * graphics transform and color are saved on entry and restored after the fold background has
     * been painted.
     */
    @Override
    public void paint(Canvas canvas, FontGraphics graphics, PaintContext context, float offsetX, float offsetY, float zoom) {
        com.android.a.a.d.a transform = graphics.getTransform();
        graphics.translate(this.originX, this.originY);
        Object state = d_2.a(graphics);
        com.android.a.a.g color = graphics.getColor();
        if (layoutContext.showFormatMarks) {
            graphics.setShowFormatMark(true, true, true);
        }

        // The clip is moved by the scroll offset times the zoom, and divided by the zoom again for
        // the view tests. For example, an offset of 10 at zoom 2 moves it by 20.
        com.android.a.a.ae clip = graphics.getClipBounds();
        clip.a = (int) (clip.a - offsetX * zoom);
        clip.b = (int) (clip.b - offsetY * zoom);
        LayoutView child = this.getChildView();
        // Track lines are drawn left of the text by the track-line offset, and only when the
        // document's revision mode is non-zero. The color is set back after each line.
        float trackX = offsetX - LayoutConstants2.trackLineOffset;
        int trackMode = ((WPDocument)this.document).getRevisionEditor().getTrackLineMode(); // choice: the revision settings live on the document's RevisionEditor
        com.android.a.a.g trackColor = ((WPDocument)this.document).getRevisionEditor().getTrackLineColor();
        // Type 16 skips only hidden views, and invalid views other than type 4.
        if (viewType == 16) {
            while (child != null) {
                if (!child.isInPaintArea(0.0F, (float)clip.b / zoom, 100000.0F, (float)clip.d / zoom) || child.isHidden() || child.isInvalidate() && child.getType() != 4) {
                    child = child.getNextView();
                    continue;
                }

                child.paint(canvas, graphics, context, offsetX, offsetY, zoom);
                if (trackMode != 0) {
                    graphics.setColor(trackColor);
                    ((ParaView)child).paintTrackLine(this.document, graphics, trackX, offsetY, zoom, trackMode);
                    graphics.setColor(color);
                }

                child = child.getNextView();
            }
        } else {
            while (child != null) {
                AttributeSet2 attributes = child.getElement().getAttributes();
                // Other types also skip folded paragraphs and PG-hidden ones, and paint fold
                // markers for each view painted.
                if (child.isInPaintArea(0.0F, (float)clip.b / zoom, 100000.0F, (float)clip.d / zoom) && !child.isHidden() && !((FoldableView) this).canPaint(child) && !this.styleManager.isParaPGHidden(attributes) && (!child.isInvalidate() || child.getType() == 4)) {
                    // In forced-landscape type 14, level-0 paragraphs without a special type are
                    // painted in outline form.
                    if (AppSettings.isForceLandscape() && this.styleManager.getParaLevel(attributes) == 0 && this.styleManager.getParaSpecialType(attributes) < 0 && viewType == 14) {
                        ((ParaView)child).paintForOutline(canvas, graphics, context, offsetX, offsetY, zoom, styleManager);
                    } else {
                        child.paint(canvas, graphics, context, offsetX, offsetY, zoom);
                    }

                    ((FoldableView) this).paintView(graphics, child, offsetX, offsetY, zoom);
                    if (trackMode != 0) {
                        graphics.setColor(trackColor);
                        ((ParaView)child).paintTrackLine(this.document, graphics, trackX, offsetY, zoom, trackMode);
                        graphics.setColor(color);
                    }
                }

                child = child.getNextView();
            }
        }

        ((FoldableView) this).paintBackground(graphics, zoom); // choice: FoldableView.paintBackground, the (graphics, scale) member painted after the views
        d_2.a(graphics, state);
        graphics.setTransform(transform);
        graphics.setColor(color);
    }

    @Override
    public LayoutContext getLayoutContext() {
        return this.layoutContext;
    }

    /**
     * Builds the fragment list and iterator, and one paragraph view per paragraph of the area at
     * 0, all linked and marked invalid so the first layout covers them. This has to run before
     * methods that read iterator or fragments.
     */
    protected void initViews() {
        int count = this.document.getParagraphCount0(0L);
        ViewList list = new ViewList(count);
        this.fragments = list;
        LayoutView previous = null;
        this.iterator = new ViewIterator(list, null, null, this.document);
        AttributeStyleManager manager = (AttributeStyleManager) this.document.getAttributeStyleManager();

        for(int i = 0; i < count; ++i) {
            LayoutView view = NodeFactory.createParaNode(manager, this.document.getParagraph0(0L, i), this.document, false, false);
            view.setDirection((short)2);
            if (previous == null) {
                this.setChildView(view);
            } else {
                previous.setNextView(view);
                view.setPreView(previous);
            }

            view.setParent(this);
            this.fragments.add(view);
            view.setInvalidate(true);
            previous = view;
        }

        // Types other than 21 then lay out the whole area, with readyFlag cleared during the call.
        if (this.getType() != 21) {
            this.readyFlag = false;
            this.layoutRange(0.0F, 0.0F, 0.0F, 0.0F, 0L, this.document.getAreaEndOffset(0L));
            this.readyFlag = true;
        }

    }

    /**
     * Like initViews, but it refills the existing list after clearing it, and neither creates an
     * iterator nor lays anything out.
     */
    protected void rebuildViews() {
        this.fragments.clear();
        int count = this.document.getParagraphCount0(0L);
        AttributeStyleManager manager = (AttributeStyleManager) this.document.getAttributeStyleManager();
        LayoutView previous = null;

        for(int i = 0; i < count; ++i) {
            LayoutView view = NodeFactory.createParaNode(manager, this.document.getParagraph0(0L, i), this.document, false, false);
            view.setDirection((short)2);
            if (previous == null) {
                this.setChildView(view);
            } else {
                previous.setNextView(view);
                view.setPreView(previous);
            }

            view.setParent(this);
            this.fragments.add(view);
            view.setInvalidate(true);
            previous = view;
        }

    }

    public void refreshAll() {
        this.invalidateLayout(false);
    }

    /**
     * True once the iterator reports the body done. Many methods use this as their finished test.
     */
    public boolean isLayoutBusy() {
        return this.iterator.isBodyDone();
    }

    /**
     * Maps a point to an offset in the paragraph view ViewUtil finds there, or returns 0 when
     * there is none.
     */
    @Override
    public long viewToModel(float x, float y, boolean[] results, boolean select) {
        LayoutView view = ViewUtil.findFragmentAt(this, this.styleManager, x, y);
        if (view == null) {
            return 0L;
        } else {
            float localY;
            float localX;
            // For the last child at level 0 in forced-landscape type 14, y is replaced by
            // lastEndY.
            if (this.viewType != 16 && view == this.getLastChild() && AppSettings.isForceLandscape() && this.viewType == 14 && this.styleManager.getParaLevel(view.getElement().getAttributes()) == 0) {
                localY = this.lastEndY;
                localX = x;
            } else {
                localY = y;
                localX = x;
            }

            // The origin over the zoom is subtracted, the reverse of modelToView.
            float zoom = ContentTypeUtil.getManager().getCurrentViweZoom(((WordComponentView)this.getParent()).getWordControl());
            localX -= this.originX / zoom;
            localY -= this.originY / zoom;
            float top = view.getY();
            // y is clamped into the view's vertical span. For example, a view at top 100 with
            // height 40 turns y 150 into 140.
            localY = ViewUtil.clamp(top, view.getHeight() + top, localY);
            return view.viewToModel(localX, localY, results, select);
        }
    }

    /** Same as {@link #getViewAt}, under the name this class's callers use. */
    public LayoutView findViewByIndex(int index, long offset) {
        return getViewAt(index, offset);
    }

    /** Same as {@link #getViewByOffset}, under the name this class's callers use. */
    public LayoutView findViewAt(long offset) {
        return getViewByOffset(offset);
    }

    /** Same as {@link #getViewByPosition}, under the name this class's callers use. */
    public LayoutView findViewAt(long offset, boolean bias) {
        return getViewByPosition(offset, bias);
    }

    /** Same as {@link #setDocumentSize}, under the name this class's callers use. */
    public void updateScroll(float x, float y) {
        setDocumentSize(x, y);
    }

    /** Same as {@link #setDocument}, under the name this class's callers use. */
    public void attachDocument(Document2 document) {
        setDocument(document);
    }

    /** Same as {@link #isLayoutValid}, under the name this class's callers use. */
    public boolean isActive() {
        return isLayoutValid();
    }

    /** Same as {@link #invalidateLayout}, under the name this class's callers use. */
    public void refresh() {
        invalidateLayout();
    }

    /** Same as {@link #getRootView}, under the name this class's callers use. */
    public LayoutView getOwnerView() {
        return getRootView();
    }

    /** Same as {@link #getBorderInfo}, under the name this class's callers use. */
    public com.android.a.a.aa getFillPaint() {
        return getBorderInfo();
    }

    /** Same as {@link #getShadingArea}, under the name this class's callers use. */
    public com.android.a.a.x getBackgroundImage() {
        return getShadingArea();
    }
}
