/*
 * Wraps one root child view inside an editor control and forwards painting, hit testing, caret
 * movement and document-change handling to it, adding its own x/y offset. The child and a layout
 * kind are set together through setChildView, and most methods read the child field directly.
 * Several methods only act when the child is a DocumentView; the content and span sizes cast a
 * type-18 child to FlowRootView. Change events go from changedUpdate or updateViews down to the
 * resolved views, then out to the TextDocumentListeners in a lazily built EventListenerList. close
 * releases the child and shrinks the shared static pools, and dispose drops the control, document,
 * listeners and child.
 */
package emo.wp.layout;

import android.graphics.Canvas;
import android.view.View;

import com.javax.swing.event.EventListenerList;

import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.cache.ValuePool;
import emo.commonkit.font.ColorFontPainter;
import emo.commonkit.font.FontGraphics;
import emo.core.AppState;
import emo.doors.settings.AppSettings;
import emo.editor.control.EditableObject;
import app.table.action.EditorHost;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.ElementIterator;
import emo.i.i.layout.BoundsProvider;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.simpletext.table.TableHelper;
import emo.simpletext.control.STWord;
import emo.simpletext.control.TextDocumentListener;
import emo.simpletext.layout.ContainerView2;
import emo.simpletext.layout.PictureBullet;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.model.WpTextUtils;

import java.util.EventListener;

public class WordComponentView extends ContainerView2 {

    /**
     * Returned by getDirection and written only by setDirection in this class.
     */
    protected short direction2;
    /**
     * Created on the first getEventListeners call. dispose clears its slots and drops it, so a
     * later call builds a new empty list.
     */
    private EventListenerList listenerList2;

    /**
     * 是否显示空格标记。
     */
    private boolean showSpaceMark;

    /**
     * 是否显示制表位标记。
     */
    private boolean showTabMark;

    /**
     * 是否显示格式标记。
     */
    private boolean showFormatMark;

    /**
     * x方向坐标上的偏移值（左边线）
     */
    private float offsetX;

    /**
     * y方向坐标上的偏移值（上边线）
     */
    private float offsetY;

    /**
     * Same object as the constructor's host, cast to STWord. It supplies the context, visible
     * rect, size reset, repaint and enabled state used throughout.
     */
    private STWord wordControl;

    /**
     * 当前文档
     */
    private Document2 document5;

    /**
     * 该文档视图的子视图
     */
    private LayoutView childView2;

    /**
     * Kind passed to setChildView and returned by getKind. paintView2 uses kinds 0, 1 and 2 for
     * the small-scale flag and fills the visible background only for 1 and 2.
     */
    private byte layoutMode;

    /**
     * 构造函数
     *
     * @param control 控件
     */
    public WordComponentView(EditorHost control) {
        super(control);
        // The host must be an STWord, or this cast throws ClassCastException.
        this.wordControl = (STWord) control;
        // Captured at construction; setDocument can replace it later.
        this.document5 = control.getDocument();
    }

    /**
     * Takes g when it is a FontGraphics, otherwise creates one from the control's context and
     * canvas. It pushes the mark flags, optionally fills the background, then paints the child at
     * x and y shifted by this view's offset. For example, with offsetX 10, painting at x 5 places
     * the child at 15. The graphics is disposed at the end either way.
     */
    private void paintView2(Canvas canvas, com.android.a.a.p g, PaintContext cp, float x, float y, float scale) {
        FontGraphics fontGraphics;
        if (g != null && g instanceof FontGraphics) {
            fontGraphics = (FontGraphics) g;
        } else {
            fontGraphics = FontGraphics.createGraphics(wordControl.getContext(), canvas);
        }
        // The flags come from setState and must be set before the child paints, because child
        // views draw through this graphics.
        fontGraphics.setShowFormatMark(this.showSpaceMark, this.showTabMark, this.showFormatMark);
        // On a print device the shared small-scale flag is left unchanged. On screen, a scale of
        // 0.25 sets it true and 0.3 sets it false.
        if (!fontGraphics.isPrintDevice()) {
            if (layoutMode == 0 || layoutMode == 2 || layoutMode == 1) {
                AppState.setSmallScale(scale <= 0.25);
            }
        }

        // 部分布局模式下先填充可见区域的背景
        if (layoutMode == 2 || layoutMode == 1) {
            com.android.a.a.ae rect = wordControl.getVisibleRect();
            // 获取到颜色值
            if (emo.simpletext.control.ContentTypeUtil.hasCustomBackground(wordControl.getComponentType())
                    && AppSettings.isFullScreen()) {
                fontGraphics.setColor(AppSettings.getHighlightColor());
            } else {
                fontGraphics.setColor(com.android.a.a.g.a);
            }
            fontGraphics.fillRect(rect.a, rect.b, rect.c, rect.d);
        }
        // The child is re-parented on every paint, because both setChildView forms can swap it
        // without setting its parent.
        childView2.setParent(this);
        // Border painting on a DocumentView follows the control's getHFEditing value, which is
        // read again on each paint.
        if (childView2 instanceof DocumentView) {
            ((DocumentView) childView2).setPaintBorders(wordControl.getHFEditing());
        }
        // For a disabled control, a ColorFontPainter built from g and the disabled text colour
        // paints the child instead, and it is disposed straight after.
        if (!wordControl.isEnabled()) {
            // 不可编辑状态显示颜色
            com.android.a.a.g disabledColor = wordControl.getDisabledTextColor();
            ColorFontPainter cfp = ColorFontPainter.create((com.android.a.a.q) g, disabledColor);
            childView2.paint(canvas,cfp, cp, x + getX(), y + getY(), scale);
            cfp.dispose();
        } else {
            // 正常显示
            childView2.paint(canvas,fontGraphics, cp, x + getX(), y + getY(), scale);
        }
        fontGraphics.dispose();
    }

    @Override
    public LayoutView getCurrentView() {
        return childView2;
    }

    @Override
    public LayoutView getViewByType(int type) {
        // Walks the sibling chain from the child through getNextView and returns the first view
        // whose type matches. When none matches it returns the child, not null.
        LayoutView child = this.getChildView();
        while (child != null) {
            if (child.getType() == type) {
                return child;
            }
            child = child.getNextView();
        }
        return childView2;
    }

    @Override
    public void setChildView(byte kind, LayoutView view) {
        // The layout mode and child are replaced together, then the container control is resized
        // to the new view's width and height.
        this.layoutMode = kind;
        childView2 = view;
        wordControl.resetSize(view.getWidth(),view.getHeight());
    }

    @Override
    public void setChildView(byte kind, LayoutView view, boolean resizeContainerSize) {
        // Same as the two-argument form, except the control is resized only when
        // resizeContainerSize is true.
        this.layoutMode = kind;
        childView2 = view;
        if (resizeContainerSize) {
            wordControl.resetSize(view.getWidth(),view.getHeight());
        }
    }

    @Override
    public void onResize(float width, float height) {
        // Only a DocumentView child receives the new size; other children ignore resizes.
        if (childView2 instanceof DocumentView) {
            ((DocumentView) childView2).updateViewportSize(width, height); // choice: a resize hands the new size to updateViewportSize
        }
    }

    @Override
    public void paintView(Canvas canvas, com.android.a.a.p g, PaintContext cp, float x, float y, float scale) {
        // Always passes null graphics, so paintView2 builds a new FontGraphics from the canvas.
        // paint reaches this method too, so its graphics argument is not used for drawing.
        paintView2(canvas, null, cp, x, y, scale);
    }

    @Override
    public void handleEvent(EditableObject eo) {
        if (childView2 instanceof DocumentView) {
            ((DocumentView) childView2).addEditable(eo); // choice: TextObject calls handleEvent when it gives the object its view (after setTextObject) and handleInput when it clears it; DocumentView registers and drops the object under addEditable/removeEditable
        }
    }

    @Override
    public void updateViews(DocumentEvent evt) {
        // When the root is a DocumentView or PageController, the event goes straight to its
        // handleEdit unless it equals the root's ignored event; listeners get updateStructure in
        // both cases. Any other root silently drops its ignored event. Otherwise, views are
        // resolved from the element iterator at the event offset, and every view in each chain
        // gets handleEdit.
        RootView rv = this.getRoot();
        if (rv != null && (rv instanceof DocumentView || rv instanceof PageController)) {
            RootView root = rv;
            if (evt.equals(root.getIgnoredEvent())) {
                onLayoutChanged(evt);
                return;
            } else {
                root.handleEdit(evt);
                onLayoutChanged(evt);
                return;
            }
        } else if (rv != null
                && evt.equals(rv.getIgnoredEvent())) {
            return;
        }
        LayoutView views = this.getChildView();
        try {
            ElementIterator it = document5.getIterator(evt.getOffset());
            LayoutView[] vs = it.getView(evt, views);
            if (vs == null || vs.length == 0) {
                return;
            }
            for (int i = 0; i < vs.length; i++) {
                LayoutView newChild = vs[i];
                while (newChild != null) {
                    // Assumes every view in the resolved chains is a RootView. Any other view
                    // throws here, and the catch below prints the exception.
                    RootView root = (RootView) newChild;
                    root.handleEdit(evt); // choice: the first-commit twin call root.updateStructure(evt) in updateViews above stands as RootView.handleEdit (the root's structure-change handler)
                    newChild = newChild.getNextView();
                }
                // Records this container on the event before listeners see it. Listeners are
                // notified once per resolved entry.
                evt.setView(this);
                onLayoutChanged(evt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setDocument(Document2 doc) {
        // A RootView child gets the same document so that it and this container agree.
        this.document5 = doc;
        if (childView2 instanceof RootView) {
            ((RootView)childView2).setDocument(doc);
        }
    }

    @Override
    public void addChangeListener(TextDocumentListener listener) {
        // Rejects a listener already registered (compared by equals), so adding the same listener
        // twice leaves one entry and one callback per event.
        EventListener[] cls = this.getEventListeners().getListeners(TextDocumentListener.class);
        for (int i = 0; i < cls.length; i++) {
            if (cls[i].equals(listener)) {
                return;
            }
        }
        this.getEventListeners().add(TextDocumentListener.class, listener);
    }

    @Override
    public void setActive(boolean active) {
        // Forwarded as compact mode to a DocumentView; isVisibleView reads it back.
        if (childView2 instanceof DocumentView) {
            ((DocumentView) childView2).setCompactMode(active);
        }
    }

    @Override
    public void setState(boolean showSpaceMark, boolean showTabMark, boolean showFormatMark) {
        // Only stored here; the flags take effect at the next paint through paintView2.
        this.showSpaceMark = showSpaceMark;
        this.showTabMark = showTabMark;
        this.showFormatMark = showFormatMark;
    }

    @Override
    public byte getKind() {
        return this.layoutMode;
    }

    @Override
    public void adjustLocation(float x, float y) {
        // Moves only a DocumentView child's offset; this view's own offsetX and offsetY stay as
        // they are.
        if (childView2 instanceof DocumentView) {
            ((DocumentView) childView2).setOffset(x, y);
        }
    }

    @Override
    public void handleInput(EditableObject eo) {
        if (childView2 instanceof DocumentView) {
            ((DocumentView) childView2).removeEditable(eo); // choice: see handleEvent above
        }
    }

    /**
     * 通知所有已注册的TextDocumentListener内容已改变。
     * @param e 一个DocumentEvent
     * @see TextDocumentListener#changedUpdate
     */
    @Override
    public void fireChanged(DocumentEvent e) {
        // EventListenerList keeps class and listener pairs in one flat array, so the loop steps
        // back by two from the last pair. Listeners are therefore called newest first. For
        // example, with three listeners the length is 6 and i runs 4, 2, 0.
        Object[] list = getEventListeners().getListenerList();
        for (int i = (list.length - 2); i >= 0; i -= 2) {
            if (list[i] == TextDocumentListener.class) {
                ((TextDocumentListener) list[i + 1]).changedUpdate(e);
            }
        }
    }

    @Override
    public void removeChangeListener(TextDocumentListener listener) {
        this.getEventListeners().remove(TextDocumentListener.class, listener);
    }

    /**
     * 重新排版并绘制控件
     */
    @Override
    public void reset() {
        // Relays out a DocumentView or refreshes a PictureBullet. It then resizes this view and
        // the control to the child's size and repaints. A child must be set.
        if (childView2 instanceof DocumentView) {
            ((DocumentView) childView2).resetLayout();
        } else if (childView2 instanceof PictureBullet) {
            ((PictureBullet) childView2).refresh();
        }
        setSize(childView2.getWidth(),childView2.getHeight());
        wordControl.resetSize(childView2.getWidth(),childView2.getHeight());
        wordControl.repaint2();
    }

    /**
     * 通知所有已注册的监听器结构已更新
     */
    @Override
    public void onLayoutChanged(DocumentEvent event) {
        // Walks the pairs newest first, as fireChanged does, but calls updateStructure instead of
        // changedUpdate.
        Object[] list = getEventListeners().getListenerList();
        for (int i = list.length - 2; i >= 0; i -= 2) {
            if (list[i] == TextDocumentListener.class) {
                ((TextDocumentListener) list[i + 1]).updateStructure(event);
            }
        }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        // For a document of content type 8 whose controller reports state 1, the event is dropped
        // entirely and never reaches the listeners.
        if(document5.getContentType() == 8) {
            if(AppState.getController(document5).getState() == 1) {
                return;
            }
        }
        RootView root = this.getRoot();
        LayoutView simpleView = this.childView2;
        LayoutView[] vs = null;
        try {
            // When the offset's area mask equals this constant and the child has type 10 or 47,
            // the change is first looked up as a flow root inside the DocumentView. The element
            // iterator is used only when no flow root is found.
            if (WpTextUtils.getAreaMask(e.getOffset()) == 5764607523034234880L
                    && simpleView != null
                    && (simpleView.getType() == 10 || simpleView.getType() == 47)) {
                FlowRootView simpleRoot = ((DocumentView) simpleView).getSimpleRootAt(e.getOffset(), false); // choice: no backward bias at a change
                if(simpleRoot != null) {
                    vs = new LayoutView[]{simpleRoot};
                }
                if(vs == null) {
                    ElementIterator it = document5.getIterator(e.getOffset());
                    vs = it.getView(e, simpleView);
                }
            } else {
                ElementIterator it = document5.getIterator(e.getOffset());
                vs = it.getView(e, simpleView);
            }
            if (vs == null || vs.length == 0) {
                return;
            }
            // A null entry ends the method at once, skipping resizing and listeners. The first
            // resolved view becomes the child when none is set. An event equal to the root's
            // listener-only event is just fired to listeners.
            for (int i = 0; i < vs.length; i++) {
                simpleView = vs[i];
                if(simpleView == null) {
                    return;
                }
                if(this.childView2 == null) {
                    this.childView2 = simpleView;
                }
                if (simpleView instanceof RootView) {
                    root = (RootView) simpleView;
                }
                if (e.equals(root.getListenerOnlyEvent())) {
                    fireChanged(e);
                    return;
                }
                simpleView.setParent(this);
                // A type-18 view that reports hasBreakType is reparented but gets no
                // changedUpdate.
                if(simpleView.getType() != 18 || !((FlowRootView)simpleView).hasBreakType()) {
                    simpleView.changedUpdate(e);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Unless the last view has type 10, this view and the control take the span size. A
        // repaint happens only when the root has no zoom handler.
        if(simpleView != null && simpleView.getType() != 10) {
            this.setSize(getSpanWidth(),getSpanHeight());
            wordControl.resetSize(getSpanWidth(),getSpanHeight());
            if(root.getZoomHandler() != null) {
                root.getZoomHandler();
                wordControl.getZoom();
            }else {
                wordControl.repaint2();
            }
        }
        e.setView(this);
        int type = wordControl.getViewType();
        // For offsets at or above the constant in view types 0 or 25, an object of type 23 at the
        // offset fires the listeners first. Its height is compared before and after. On a change,
        // comment handler 3 lays out the containing paragraph, and a type-10 child is relaid when
        // the paragraph needs it.
        if(e.getOffset() >= 5764607523034234880L && (type == 0 || type == 25)){
            // 批注对象高度变化时重新排版所在段落
            EditableObject content = TableHelper.findObjectAt(document5, e.getOffset());
            if(content != null && content.getObjectType() == 23){
                float oldHeight = content.getHeight();
                fireChanged(e);
                float newHeight = content.getHeight();
                if(newHeight != oldHeight) {
                    ParagraphView paragraph = ViewUtil.findViewAtOffset(wordControl, document5.getPosition(content.getStartPosition()));
                    if(paragraph != null && paragraph.getElement() != null) {
                        CommentHandler handler = ((CommentHandler)document5.getHandler(3));
                        handler.layoutAll(paragraph);

                        // The last-view flag is recomputed from whether the paragraph now has a
                        // next view.
                        paragraph.setLastView(paragraph.getNextView() == null);
                        if(childView2.getType() == 10) {
                            if(paragraph.needsRelayout()) {
                                ((DocumentView) childView2).resetLayout();
                            }
                        }
                    }
                }

                // Returning here keeps the listeners from being fired a second time below.
                return;
            }
        }
        fireChanged(e);
    }

    @Override
    public void close() {
        // The child is closed and dispose runs only when a child exists. The static pools are
        // shrunk in every case, each to its own count, and they are shared by all instances.
        if (this.childView2 != null) {
            this.childView2.close();
            dispose();
        }
        FontGraphics.eioGraphicsPool.shrink(10);
        ColorFontPainter.pool.shrink(10);
        NodeFactory.fPool.shrink(20);
        NodeFactory.yPool.shrink(20);
        NodeFactory.alPool.shrink(20);
        NodeFactory.wPool.shrink(20);
        NodeFactory.adPool.shrink(50);
        NodeFactory.atPool.shrink(20);
        NodeFactory.rPool.shrink(500);
        NodeFactory.sPool.shrink(500);
        NodeFactory.bcPool.shrink(200);
        NodeFactory.hPool.shrink(10);
        NodeFactory.jPool.shrink(10);
        NodeFactory.apPool.shrink(10);
        LayoutConfig.pool.shrink(10);
        ViewBounds.DEFAULT_SIZE.shrink(50); // choice: pool -> DEFAULT_SIZE, the one ObjectPool ViewBounds.obtain/recycle use
        OffsetValueTable.pool.shrink(500); // choice: RunStyle.firstLineIndent is OffsetValueTable's static pool (as NodeFactory.clearCaches)
        ManagedBorderBox.pool.shrink(500);
        DrawingState.pool.shrink(10);
        PooledCacheEntry.pool.shrink(300);
        ValuePool.clearAll();
    }

    @Override
    public boolean containPosition(long pos, boolean closed) {
        // Uses a half-open range from start to end, with the end included only when closed. For
        // example, with start 0 and end 10, pos 10 counts only when closed is true.
        long offset1 = this.getStartOffset(document5);
        long offset2 = this.getEndOffset(document5);
        return (offset1 <= pos && pos < offset2) || (pos == offset2 && closed);
    }

    @Override
    public boolean contains(float x, float y) {
        // Both edges are inclusive, in local coordinates without the offset, and width and height
        // come from the child.
        return 0 <= x && x <= this.getWidth() && 0 <= y && y <= this.getHeight();
    }

    @Override
    public float getContentWidth() {
        // A type-18 child is read as a FlowRootView for its content width; any other child reports
        // its width.
        if (this.childView2.getType() == 18) {
            return ((FlowRootView) this.childView2).getContentWidth();
        } else {
            return this.childView2.getWidth();
        }
    }

    @Override
    public void dispose() {
        // The control, document and child references are dropped, and every slot of the array
        // returned by getListenerList is nulled before the list itself is discarded.
        this.wordControl = null;
        this.document5 = null;

        EventListenerList list = listenerList2;
        if (list != null) {
            Object[] listeners = list.getListenerList();
            for (int i = (listeners.length - 2); i >= 0; i -= 2) {
                listeners[i] = null;
                listeners[i + 1] = null;
            }
            listenerList2 = null;
        }
        this.childView2 = null;
    }

    @Override
    public float getContentHeight() {
        if (this.childView2.getType() == 18) {
            return ((FlowRootView) this.childView2).getContentHeight();
        } else {
            return this.childView2.getHeight();
        }
    }

    @Override
    public float getSpanWidth() {
        // For a FlowRootView with horizontal policy 0, the layout span on axis 0 is used.
        // Otherwise it is the content width plus the left and right insets; for example, content
        // 200 with insets 10 and 12 gives 222.
        if (this.childView2.getType() == 18) {
            FlowRootView root = (FlowRootView) this.childView2;
            if (root.getEffectiveHorizontalPolicy() == 0) {
                return root.getLayoutSpan((byte) 0);
            } else {
                return root.getContentWidth() + root.getLeftInset()
                        + root.getRightInset();
            }
        } else {
            return this.childView2.getWidth();
        }
    }

    @Override
    public float getSpanHeight() {
        if (this.childView2.getType() == 18) {
            FlowRootView root = (FlowRootView) this.childView2;
            // Mirrors getSpanWidth on axis 1, using the top and bottom insets.
            if (root.getEffectiveVerticalPolicy() == 0) {
                return root.getLayoutSpan((byte) 1);
            } else {
                return root.getContentHeight() + root.getTopInset()
                        + root.getBottomInset();
            }
        } else {
            return this.childView2.getHeight();
        }
    }

    @Override
    public float getBottomInset() {
        // All four insets are zero, so setLocation, setX and setY store the coordinates unchanged.
        return 0;
    }

    @Override
    public BoundsProvider getBounds() {
        return this;
    }

    @Override
    public LayoutView getChildView() {
        return childView2;
    }

    @Override
    public View getContainer() {
        return wordControl;
    }

    @Override
    public short getDirection() {
        return this.direction2;
    }

    @Override
    public Document2 getDocument() {
        return document5;
    }

    @Override
    public float getHeight() {
        return childView2.getHeight();
    }

    @Override
    public float getLayoutLocation(byte axis) {
        return 0;
    }

    @Override
    public float getLayoutSpan(byte axis) {
        // Both axes return the same value, the c field of the control's visible rect converted to
        // float.
        return (float) (wordControl.getVisibleRect().c / 1.0);
    }

    @Override
    public float getLeftInset() {
        return 0;
    }

    @Override
    public long getNextVisualPosition(long pos, boolean forward,
            boolean[] leadingEdge, byte direction, float x, float y,
            boolean scrollFollow, boolean bottom) {
        // A negative result from the child means no move, so the original pos is returned.
        long n = childView2.getNextVisualPosition(pos, forward, leadingEdge,
                direction, x, y, scrollFollow, bottom);
        return n < 0 ? pos : n;
    }

    @Override
    public float getRightInset() {
        return 0;
    }

    /** Drops the root child view; the next update takes the first resolved view as the child again. */
    public void resetRoot() {
        childView2 = null; // choice: resetting the root detaches the child view rather than relaying it out
    }

    @Override
    public RootView getRoot() {
        // Null when the child is null or is not a RootView.
        LayoutView chView = getChildView();
        if (chView instanceof RootView) {
            return (RootView) chView;
        }
        return null;
    }

    @Override
    public float getTopInset() {
        return 0;
    }

    @Override
    public int getType() {
        return 11;
    }

    @Override
    public ViewBounds getViewBounds(ViewBounds vb) {
        // Delegated without adding this view's offset, unlike modelToView.
        return childView2.getViewBounds(vb);
    }

    @Override
    public float getWidth() {
        return childView2.getWidth();
    }

    @Override
    public float getX() {
        return offsetX;
    }

    @Override
    public float getY() {
        return offsetY;
    }

    @Override
    public void onDetach() {
        if (childView2 instanceof DocumentView) {
            ((DocumentView) childView2).updateViewportSize(0, 0); // choice: updateViewport(false, 0, 0) -> updateViewportSize, as line 183
        }
    }

    @Override
    public boolean isVisibleView() {
        if (childView2 instanceof DocumentView) {
            return ((DocumentView) childView2).isCompactMode();
        }
        return true;
    }

    @Override
    public EventListenerList getEventListeners() {
        if (listenerList2 == null) {
            listenerList2 = new EventListenerList();
        }
        return listenerList2;
    }

    public STWord getWordControl() {
        return this.wordControl;
    }

    public void releaseChildView() {
        // Only a FlowRootView child is dropped; any other child is kept.
        if(this.childView2 instanceof FlowRootView) {
            this.childView2 = null;
        }
    }

    @Override
    public boolean layoutContains(float x, float y) {
        return 0 <= x && x <= this.getWidth() && 0 <= y && y <= this.getHeight();
    }

    @Override
    public ViewBounds modelToView(long pos, boolean b, ViewBounds v) {
        // Child bounds are shifted into this view's coordinates; for example, a child x of 30 with
        // offsetX 10 becomes 40.
        ViewBounds result = childView2.modelToView(pos, b, v);
        if(result != null){
            result.x += this.getX();
            result.y += this.getY();
        }
        return result;
    }

    @Override
    public void paint(Canvas canvas, FontGraphics g, PaintContext pc, float x,
            float y, float scale) {
        this.paintView(canvas, g, pc, x, y, scale);
    }

    @Override
    public void setDirection(short direction) {
        this.direction2 = 0;
    }

    @Override
    public void setLocation(float x, float y) {
        this.offsetX = (x - this.getLeftInset());
        this.offsetY = (y - this.getTopInset());
    }

    @Override
    public void setX(float x) {
        this.offsetX = (x - this.getLeftInset());
    }

    @Override
    public void setY(float y) {
        this.offsetY = (y - this.getTopInset());
    }

    @Override
    public long viewToModel(float x, float y, boolean[] leadingEdge,
            boolean scrollFollow) {
        // The offset is removed before delegating, reversing modelToView. -2 is returned when
        // there is no child.
        x = x - this.getX();
        y = y - this.getY();
        if (this.childView2 == null) {
            return -2;
        }
        long offset = childView2.viewToModel(
                x, y, leadingEdge, scrollFollow);
        return offset;
    }

    @Override
    public long getModelPosition(long pos, float x, float y, boolean[] leadingEdge, boolean scrollFollow) {
        // A DocumentView receives the raw x and y through hitTestPosition; other children go
        // through viewToModel, which subtracts the offset.
        if(childView2 instanceof DocumentView) {
            return ((DocumentView)childView2).hitTestPosition(pos, x, y, leadingEdge, scrollFollow);
        }
        return WordComponentView.this.viewToModel(x, y, leadingEdge, scrollFollow);
    }

    @Override
    public long getNextPosition(long pos, boolean b, boolean[] isLeading,
            byte bias, float x, float y, boolean trailing, com.android.a.a.d.n.b point,
            boolean fight) {
        long result;
        // Only a DocumentView receives point; other children use getNextVisualPosition. A negative
        // result keeps pos.
        if(childView2 instanceof DocumentView) {
            result = ((DocumentView) childView2).nextVisualPosition(pos, b, isLeading, bias, x, y, trailing, point, fight);
        } else {
            LayoutView view = childView2;
            result = view.getNextVisualPosition(pos, b,
                    isLeading, bias, x, y, trailing, fight);
        }

        return result < 0 ? pos : result;
    }

    @Override
    public ViewBounds mapModelToView(long pos, boolean closed, com.android.a.a.d.n.b point, ViewBounds result) {
        // With no child the result is null. Otherwise this view's offset is added, as in
        // modelToView.
        LayoutView view = childView2;
        if(view instanceof DocumentView) {
            result = ((DocumentView) view).modelToViewAt(pos, closed, point, result);
        } else if(view != null) {
            result = view.modelToView(pos, closed, result);
        } else {
            result = null;
        }
        if(result != null) {
            result.x += this.getX();
            result.y += this.getY();
        }
        return result;
    }

}
