package emo.wp.layout;

import emo.doc.model.Document2;
import emo.api.text.view.FragmentSource;
import emo.i.i.layout.LayoutView;
import emo.simpletext.layout.LayoutContext;

/**
 * Walks the body, endnote and footnote view containers for one layout session; each stream keeps a
 * next index plus an optional pending view that is always returned before the index is consulted.
 */
public class ViewIterator {

    private ParagraphView startState;

    private ParagraphView endState;

    private LayoutContext cursor;

    private boolean done;

    private int state;

    private LayoutView lastView;

    private FlowRootView context;

    /**
     * 主段落小页的起始
     */
    private FragmentSource bodyContainer;

    /**
     * 尾注小页的起始
     */
    private FragmentSource tailContainer;

    /**
     * 脚注小页的起始
     */
    private FragmentSource headContainer;

    /**
     * 流排版的数据域，一般是文档
     */
    private Document2 textRange;

    /**
     * 最后一个有效索引
     */
    private int lastIndex;

    /**
     * 下一个主段落
     */
    private int bodyIndex;

    /**
     * 下一个挂起主段落
     */
    private LayoutView bodyPending;

    /**
     * 下一个尾注
     */
    private int tailIndex;

    /**
     * 下一个挂起尾注
     */
    private LayoutView tailPending;

    /**
     * 下一个脚注
     */
    private int headIndex;

    /**
     * 下一个挂起脚注
     */
    private LayoutView headPending;

    /**
     * 表示主段落结束
     */
    protected boolean finished;

    /** 排版是否暂停 */
    protected boolean paused;

    public ViewIterator(FragmentSource bodyContainer, FragmentSource tailContainer, FragmentSource headContainer, Document2 textRange) {
        this.bodyContainer = bodyContainer;
        this.tailContainer = tailContainer;
        this.headContainer = headContainer;
        this.textRange = textRange;
    }

    public boolean isDone() {
        return done;
    }

    public ParagraphView getEndState() {
        return endState;
    }

    public int getState() {
        return state;
    }

    public LayoutView getLastView() {
        return lastView;
    }

    /**
     * Leaves every index at -1 and every container null, so any later stream call throws until new
     * containers are set; lastIndex and the finished and paused flags are not reset.
     */
    public void clearAll() {
        bodyPending = null;
        bodyIndex = -1;
        bodyContainer = null;
        endState = null;
        tailPending = null;
        tailIndex = -1;
        tailContainer = null;
        headPending = null;
        headIndex = -1;
        headContainer = null;
        startState = null;
        textRange = null;
        cursor = null;
        done = false;
        state = -1;
        lastView = null;
    }

    public FlowRootView getContext() {
        return context;
    }


    /**
     * 前一个主段落。此方法要与 {@link #setLastIndex(int)} 联合使用。
     * @return 主段落小页中的一个。
     */
    public LayoutView prevBody() {
        // Backward counterpart of nextBody: consumes the pending view first, otherwise returns the
        // view at lastIndex and then decrements it.
        FragmentSource container = bodyContainer;
        if (container == null) {
            throw new Error("段落视图容器为空");
        }
        if (bodyPending != null) {
            LayoutView view = bodyPending;
            bodyPending = null;
            return view;
        }
        return container.getView(lastIndex--);
    }

    /**
     * 获取要排版的文本区域。
     *
     * @return 一个排版区域所对应的{@link Document2}。
     */
    public Document2 getTextRange() {
        return textRange;
    }

    /**
     * 设置正文段落小页下一个要排版段落视图的索引。
     *
     * @index 不小于 0，并不大于正文段落小页尺寸的索引
     */
    public void setBodyIndex(int index) {
        FragmentSource container = bodyContainer;
        if (container == null) {
            throw new Error("段落视图容器为空");
        }
        // An index outside 0..viewCount is ignored, but the pending view is still cleared;
        // viewCount itself is allowed and means the stream is exhausted.
        if (index >= 0 && index <= container.getViewCount()) {
            bodyIndex = index;
        }
        bodyPending = null;
    }

    /**
     * 根据指定的文档位置（偏移），设置下一个要排版正文段落视图的索引。
     *
     * @param offset
     *            若出现在其对应的段落中，则排版从此文档位置继续；否则，排版从指定位置对应领先段落的下一个继续。
     */
    public void seekBodyOffset(long offset) {
        FragmentSource container = bodyContainer;
        if (container == null) {
            throw new Error("段落视图容器为空");
        }
        // The index comes from the container's own lookup, and any pending view is dropped so the
        // next call starts exactly at that index.
        bodyIndex = container.findIndexByOffset(offset, textRange);
        bodyPending = null;
    }

    /**
     * 设置正文段落小页下一个“挂起”的段落视图。
     */
    public void setBodyPending(LayoutView pending) {
        bodyPending = pending;
    }

    /**
     * 设置脚注小页。
     *
     * @param container
     *            新脚注小页。
     */
    public void setHeadContainer(FragmentSource container) {
        this.headContainer = container;
    }

    /**
     * 设置此排版会话的环境对象。
     *
     * @param context
     *            此环境对象。
     */
    public void setContext(FlowRootView context) {
        this.context = context;
    }

    /**
     * 设置对象的起始状态。
     */
    public void setStartState(ParagraphView start) {
        startState = start;
    }

    /**
     * 设置排版的结束标志。
     *
     * @param done
     *            若此标志为 true，则整个对象结束运行。
     */
    public void setDone(boolean done) {
        this.done = done;
    }

    /**
     * {@code bodyPending} 的代理方法。
     *
     * @see #bodyPending
     */
    public LayoutView getBodyPending() {
        return bodyPending;
    }

    /**
     * 设置将要排版的文档区域
     */
    public void setTextRange(Document2 range) {
        textRange = range;
    }

    /**
     * 设置正文段落小页下一个要排版段落前的最后一个段落视图的索引。 应仅在执行段落排版的逆序排版前调用此方法。
     *
     * @index 不小于 0，并不大于正文段落小页尺寸的索引
     */
    public void setLastIndex(int index) {
        FragmentSource container = bodyContainer;
        if (container == null) {
            throw new Error("段落视图容器为空");
        }
        if (index >= 0 && index <= container.getViewCount()) {
            // Stores index - 1 so that prevBody first returns the view before the given index;
            // index 0 leaves lastIndex at -1, and isExhausted turns true once it falls below -1.
            lastIndex = index >= 0 ? index - 1 : 0;
        }
        bodyPending = null;
    }

    /**
     * 隐藏正文段落小页中从当前索引起、指定偏移所在段落之前的段落视图。
     *
     * @see #seekBodyOffset(long)
     */
    public void hideBodyBefore(long offset) {
        FragmentSource container = bodyContainer;
        if (container == null) {
            throw new Error("段落视图容器为空");
        }
        // Assumes at least one view; with an empty container getView(-1) is reached before any
        // check.
        int size = container.getViewCount();
        int i = size - 1;
        // If the offset lies inside the container, hiding stops just before the view holding it;
        // otherwise every remaining view from bodyIndex on is hidden.
        if (offset < bodyContainer.getView(i).getElemEnd(textRange)) {
            i = bodyContainer.findIndexByOffset(offset, textRange) - 1;
        }
        // Advances bodyIndex as it hides, so afterwards the iterator points at the first view left
        // visible.
        for (; bodyIndex <= i; bodyIndex++) {
            bodyContainer.getView(bodyIndex).setHidden(true);
        }
    }

    /**
     * 设置尾注小页下一个“挂起”的段落视图。
     */
    public void setTailPending(LayoutView pending) {
        tailPending = pending;
    }

    /**
     * 设置尾注小页。
     *
     * @param container
     *            新尾注小页。
     */
    public void setTailContainer(FragmentSource container) {
        this.tailContainer = container;
    }

    /**
     * 设置排版处理结束时的对象状态。
     */
    public void setEndState(ParagraphView end) {
        endState = end;
    }

    /**
     * Moves every stream to its end: the body index to its view count, footnotes and endnotes to
     * theirs, or to -1 when that container is absent. Throws if no body container is set.
     */
    public void reset() {
        bodyIndex = bodyContainer.getViewCount();
        if (headContainer != null) {
            headIndex = headContainer.getViewCount();
        } else {
            headIndex = -1;
        }
        if (tailContainer != null) {
            tailIndex = tailContainer.getViewCount();
        } else {
            tailIndex = -1;
        }
    }

    /**
     * 设置尾注小页下一个要排版段落视图的索引。
     *
     * @index 不小于 0，并不大于尾注小页尺寸的索引
     */
    public void setTailIndex(int index) {
        FragmentSource container = tailContainer;
        if (container == null) {
            throw new Error("尾注视图容器为空");
        }
        if (index >= 0 && index <= container.getViewCount()) {
            tailIndex = index;
        }
        tailPending = null;
    }

    /**
     * 隐藏尾注小页中从当前索引起、指定偏移所在段落之前的段落视图。
     *
     * @see #seekBodyOffset(long)
     */
    public void hideTailBefore(long offset) {
        FragmentSource container = tailContainer;
        if (container == null) {
            throw new Error("尾注视图容器为空");
        }
        int size = container.getViewCount();
        int i = size - 1;
        if (offset < tailContainer.getView(i).getElemEnd(textRange)) {
            i = tailContainer.findIndexByOffset(offset, textRange) - 1;
        }
        for (; tailIndex <= i; tailIndex++) {
            tailContainer.getView(tailIndex).setHidden(true);
        }
    }

    /**
     * 设置脚注小页下一个“挂起”的段落视图。
     */
    public void setHeadPending(LayoutView pending) {
        headPending = pending;
    }

    /**
     * 后一个主段落。
     * @return 主段落小页中的一个。
     */
    public LayoutView nextBody() {
        FragmentSource container = bodyContainer;
        if (container == null) {
            throw new Error("段落视图容器为空");
        }
        if (bodyPending != null) {
            LayoutView view = bodyPending;
            bodyPending = null;
            return view;
        }
        // Post-increment: returns the current view and advances; there is no bounds check, so
        // callers should test isBodyDone or peekBody first.
        return container.getView(bodyIndex++);
    }

    /**
     * 设置脚注小页下一个要排版段落视图的索引。
     *
     * @index 不小于 0，并不大于脚注小页尺寸的索引
     */
    public void setHeadIndex(int index) {
        FragmentSource container = headContainer;
        if (container == null) {
            throw new Error("脚注视图容器为空");
        }
        if (index >= 0 && index <= container.getViewCount()) {
            headIndex = index;
        }
        headPending = null;
    }

    /**
     * 根据指定的文档位置（偏移），设置下一个要排版脚注段落视图的索引。
     *
     * @param offset
     *            若出现在其对应的段落中，则排版从此文档位置继续；否则，排版从指定位置对应领先段落的下一个继续。
     */
    public void seekHeadOffset(long offset) {
        FragmentSource container = headContainer;
        if (container == null) {
            throw new Error("脚注视图容器为空");
        }
        headIndex = container.findIndexByOffset(offset, textRange);
        headPending = null;
    }

    /**
     * 设置最后排版的有效视图。
     *
     * @param view
     *            最后排版的视图。
     */
    public void setLastView(LayoutView view) {
        lastView = view;
    }


    /**
     * 正文段落下一个待排的段落视图。
     */
    public LayoutView peekBody() {
        FragmentSource container = bodyContainer;
        if (container == null) {
            throw new Error("段落视图容器为空");
        }
        if (bodyPending != null) {
            return bodyPending;
        }
        // Unlike nextBody, peek checks bounds and returns null past the end or for a negative
        // index, without moving the iterator.
        if (bodyIndex >= 0 && bodyIndex < container.getViewCount()) {
            return bodyContainer.getView(bodyIndex);
        }
        return null;
    }

    /**
     * 设置排版过程的状态。
     */
    public void setState(int state) {
        this.state = state;
    }


    /**
     * 隐藏脚注小页中从当前索引起、指定偏移所在段落之前的段落视图。
     *
     * @see #seekBodyOffset(long)
     */
    public void hideHeadBefore(long offset) {
        FragmentSource container = headContainer;
        if (container == null) {
            throw new Error("脚注视图容器为空");
        }
        int size = container.getViewCount();
        int i = size - 1;
        if (offset < headContainer.getView(i).getElemEnd(textRange)) {
            i = headContainer.findIndexByOffset(offset, textRange) - 1;
        }
        for (; headIndex <= i; headIndex++) {
            headContainer.getView(headIndex).setHidden(true);
        }
    }

    /**
     * {@code bodyIndex}的代理方法。
     *
     * @see #bodyIndex
     */
    public int getBodyIndex() {
        return bodyIndex;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    /**
     * 获取正文排版的开始位置（文档偏移）。 将根据 {@code bodyPending} 和 {@code bodyIndex} 的状态来取得该值：
     * <ul>
     * <li>若 {@code bodyPending}
     * 的值为非参照的段落视图，则该位置应为此段落视图的起始偏移；</li>
     * <li>否则，若 {@code bodyIndex} 为 {@code bodyContainer}
     * 内容尺寸，则该位置应为最后一个段落的结束偏移；</li>
     * <li>否则，若 {@code bodyIndex} 指向某一大于零的视图，则该位置应为此视图的起始偏移；</li>
     * <li>否则，该位置应为第一个段落的起始偏移。</li>
     * </ul>
     */
    public long getBodyOffset() {
        FragmentSource container = bodyContainer;
        if (container == null) {
            throw new Error("段落视图容器为空");
        }
        // An empty container yields -1 rather than an offset.
        if (container.getViewCount() < 1) {
            return -1;
        }
        if (bodyPending != null) {
            return bodyPending.getStartOffset(textRange);
        }
        // A negative index is treated like 0, returning the first view's start.
        if (bodyIndex <= 0) {
            return bodyContainer.getView(0).getStartOffset(textRange);
        }
        if (bodyIndex < bodyContainer.getViewCount()) {
            return bodyContainer.getView(bodyIndex).getStartOffset(textRange);
        }
        // Index at or past the end yields the end offset of the last view, so resuming layout
        // continues after all body text.
        return bodyContainer.getView(bodyContainer.getViewCount() - 1).getElemEnd(textRange);
    }

    public int getTailIndex() {
        return tailIndex;
    }


    /**
     * 取出尾注段落下一个待排的段落视图。
     */
    public LayoutView nextTail() {
        FragmentSource container = tailContainer;
        if (container == null) {
            throw new Error("尾注视图容器为空");
        }
        if (tailPending != null) {
            LayoutView view = tailPending;
            tailPending = null;
            return view;
        }
        return container.getView(tailIndex++);
    }

    /**
     * 尾注段落下一个待排的段落视图。
     */
    public LayoutView peekTail() {
        FragmentSource container = tailContainer;
        if (container == null) {
            throw new Error("尾注视图容器为空");
        }
        if (tailPending != null) {
            return tailPending;
        }
        if (tailIndex >= 0 && tailIndex < container.getViewCount()) {
            return tailContainer.getView(tailIndex);
        }
        return null;
    }

    /**
     * {@code tailPending} 的代理方法。
     *
     * @see #tailPending
     */
    public LayoutView getTailPending() {
        return tailPending;
    }


    /**
     * 获取尾注排版的开始位置（文档偏移）。 将根据 {@code tailPending} 和 {@code tailIndex}
     * 的状态来取得该值：
     * <ul>
     * <li>若 {@code tailPending}
     * 的值为非参照的段落视图，则该位置应为此段落视图的起始偏移；</li>
     * <li>否则，若 {@code tailIndex} 为 {@code tailContainer}
     * 内容尺寸，则该位置应为最后一个段落的结束偏移；</li>
     * <li>否则，若 {@code tailIndex} 指向某一大于零的视图，则该位置应为此视图的起始偏移；</li>
     * <li>否则，该位置应为第一个段落的起始偏移。</li>
     * </ul>
     */
    public long getTailOffset() {
        FragmentSource container = tailContainer;
        if (container == null) {
            throw new Error("尾注视图容器为空");
        }
        if (container.getViewCount() < 1) {
            return -1;
        }
        if (tailPending != null) {
            return tailPending.getStartOffset(textRange);
        }
        if (tailIndex <= 0) {
            return tailContainer.getView(0).getStartOffset(textRange);
        }
        if (tailIndex < tailContainer.getViewCount()) {
            return tailContainer.getView(tailIndex).getStartOffset(textRange);
        }
        return tailContainer.getView(tailContainer.getViewCount() - 1).getElemEnd(textRange);
    }


    /**
     * {@code headIndex} 的代理方法。
     *
     * @see #headIndex
     */
    public int getHeadIndex() {
        return headIndex;
    }

    /**
     * {@code headPending} 的代理方法。
     *
     * @see #headPending
     */
    public LayoutView getHeadPending() {
        return headPending;
    }

    /**
     * 取出脚注段落下一个待排的段落视图。
     */
    public LayoutView nextHead() {
        FragmentSource container = headContainer;
        if (container == null) {
            throw new Error("脚注视图容器为空");
        }
        if (headPending != null) {
            LayoutView view = headPending;
            headPending = null;
            return view;
        }
        return container.getView(headIndex++);
    }

    /**
     * 获取脚注下一个待排的段落视图
     */
    public LayoutView peekHead() {
        FragmentSource container = headContainer;
        if (container == null) {
            throw new Error("脚注视图容器为空");
        }
        if (headPending != null) {
            return headPending;
        }
        if (headIndex >= 0 && headIndex < container.getViewCount()) {
            return headContainer.getView(headIndex);
        }
        return null;
    }


    /**
     * 是否具有挂起的脚注段落视图。
     *
     * @return 若具有挂起的脚注段落视图，则为 true；否则，为 false。
     */
    public boolean hasHeadPending() {
        return headPending != null;
    }

    /**
     * 获取脚注排版的开始位置（文档偏移）。{@code headPending} 和 {@code headIndex} 的状态来取得该值：
     * <ul>
     * <li>若 {@code headPending} 的值为非参照的段落视图，则该位置应为此段落视图的起始偏移；</li>
     * <li>否则，若 {@code headIndex} 为 {@code headContainer} 内容尺寸，则该位置应为最后一个段落的结束偏移；</li>
     * <li>否则，若 {@code headIndex} 指向某一大于零的视图，则该位置应为此视图的起始偏移；</li>
     * <li>否则，该位置应为第一个段落的起始偏移。</li>
     * </ul>
     */
    public long getHeadOffset() {
        FragmentSource container = headContainer;
        if (container == null) {
            throw new Error("脚注视图容器为空");
        }
        if (container.getViewCount() < 1) {
            return -1;
        }
        if (headPending != null) {
            return headPending.getStartOffset(textRange);
        }
        if (headIndex <= 0) {
            return headContainer.getView(0).getStartOffset(textRange);
        }
        if (headIndex < headContainer.getViewCount()) {
            return headContainer.getView(headIndex).getStartOffset(textRange);
        }
        return headContainer.getView(headContainer.getViewCount() - 1).getElemEnd(textRange);
    }

    /**
     * <code>ViewIterator</code>
     * 维护着一个“当前”状态，此方法获取这个状态所对应的段落视图。
     *
     * @return 排版会话所对应的段落视图。
     */
    public ParagraphView getStartState() {
        return startState;
    }

    public boolean isTailDone() {
        FragmentSource container = tailContainer;
        // A missing or empty endnote container counts as done; otherwise done needs the index at
        // the end and no pending view.
        return container == null || container.getViewCount() < 1 || (tailIndex >= tailContainer.getViewCount() && tailPending == null);
    }

    public boolean isHeadDone() {
        FragmentSource container = headContainer;
        return container == null || container.getViewCount() < 1 || (headIndex >= headContainer.getViewCount() && headPending == null);
    }

    /**
     * 判断正文段落是否排版结束。实际的依据为，{@link #bodyIndex} 已指向正文段落末尾，且 {@link #bodyPending}
     * 为空。
     *
     * @return 正文段落是否已排版结束。
     */
    public boolean isBodyDone() {
        // Unlike the endnote and footnote checks, this has no null guard, so bodyContainer must be
        // set.
        return bodyIndex >= bodyContainer.getViewCount() && bodyPending == null;
    }

    /**
     * 判断正文段落是否已到第一个
     *
     * @return 此排版是否已穷尽。
     */
    public boolean isExhausted() {
        return lastIndex < -1;
    }

    /**
     * Whether the iterator has no view to give: its containers hold no view and none is pending.
     */
    // choice: "empty" read as no view in any container and none pending (a root whose text has no views yet).
    public boolean isEmpty() {
        return (bodyContainer == null || bodyContainer.getViewCount() == 0) && bodyPending == null
                && (tailContainer == null || tailContainer.getViewCount() == 0) && tailPending == null
                && (headContainer == null || headContainer.getViewCount() == 0) && headPending == null;
    }

    /**
     * True only while finished is false; isFinished performs the same end test without that flag.
     */
    public boolean isAllDone() {
        // A null footnote or endnote container counts as finished for that stream.
        return !finished && bodyIndex >= bodyContainer.getViewCount() && bodyPending == null && (headContainer == null || headIndex >= headContainer.getViewCount() && headPending == null)
                && (tailContainer == null || tailIndex >= tailContainer.getViewCount() && tailPending == null);

    }

    protected boolean isFinished() {
        return bodyIndex >= bodyContainer.getViewCount() && bodyPending == null && (headContainer == null || headIndex >= headContainer.getViewCount() && headPending == null) && (tailContainer == null
                || tailIndex >= tailContainer.getViewCount() && tailPending == null);
    }

    // ---- The document view drives the iterator by pages (body), text fragments (tail) and
    // shape fragments (head) under these names.

    /** The document view's layout loop is running. */
    public boolean layoutRunning;

    /** Set when the layouter's state was saved in the document view and waits to be reinstalled. */
    public boolean restored;

    /** Set while the state saved in the document view is to be restored on the next relayout. */
    public boolean restorePending;

    /** Set when a change asks for the layout to run again. */
    private boolean dirty;

    /**
     * Marks that the laid-out views no longer match the document. A dirty iterator is not
     * finished, so the next layout pass runs.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        if (dirty) {
            finished = false;
        }
    }

    public boolean needsRelayout() {
        return dirty;
    }

    /** The layout was restored from the cache: every stream is at its end and nothing is dirty. */
    public void markRestored() {
        reset();
        bodyPending = null;
        headPending = null;
        tailPending = null;
        dirty = false;
        finished = true;
    }

    /** The page being laid out, or null when the last view is not a page. */
    public PageView getCurrentPage() {
        LayoutView view = getLastView();
        return view instanceof PageView ? (PageView) view : null;
    }

    /** Whether the layout pass is paused. */
    public boolean isSuspended() {
        return paused;
    }

    // The page layouter saves and restores the iterator under these names (as the base layouter
    // does with the body, tail and head state): the paragraph being laid out, the next main
    // fragment, the split (end-note) fragment and the fragment held over a table (foot note).

    public ParagraphView getCurrentParagraph() {
        return startState;
    }

    public LayoutView getSplitFragment() {
        return tailPending;
    }

    public int getOverTableIndex() {
        return headIndex;
    }

    public LayoutView getOverTableView() {
        return headPending;
    }

    /** Set when the iterator is to walk the views backwards (FloatFrameView starts its lines forwards). */
    private boolean backward;

    public void setBackward(boolean backward) {
        this.backward = backward;
    }
}
