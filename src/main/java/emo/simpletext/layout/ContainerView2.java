/*
 * Wraps one child layout view for an editor host, shifting coordinates by its own origin and
 * passing painting, hit-testing, caret movement and sizing on to that child. A child must first be
 * set through setChildView, since most getters read the child directly. Document changes come in
 * through changedUpdate or updateViews: these ask the document's iterator for the affected views,
 * update them, resize and repaint the host, and then notify registered TextDocumentListeners. The
 * listener list is created on first use.
 */
package emo.simpletext.layout;

import android.graphics.Canvas;
import android.view.View;

import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.q;
import com.android.a.a.ac;
import com.javax.swing.event.EventListenerList;

import emo.editor.control.EditableObject;
import app.table.action.EditorHost;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.i.i.layout.BoundsProvider;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.font.ColorFontPainter;
import emo.commonkit.font.FontGraphics;
import emo.simpletext.control.TextDocumentListener;

import java.util.EventListener;

public class ContainerView2 extends BaseView{
	
	/**
	 * Host that supplies the document, context, zoom and enabled state, and that receives the
	 * resize and repaint requests made here.
	 */
	private EditorHost container;

	/**
	 * Origin stored after subtracting the left or top inset; both insets return 0 here, so it
	 * equals the value passed in.
	 */
	private float originX;
	private float originY;

	private LayoutView childView;

	private Document2 document;

	private byte kind;

	private short direction;
	
	/**
	 * 事件监听列表
	 */
	private EventListenerList listenerList;

	/**
	 * 构造
	 * 
	 * @param container
	 */
	public ContainerView2(EditorHost container) {
		this.container = container;
		// The document is cached once here; setDocument replaces it and also hands it to the child
		// when that child is a RootView.
		document = container.getDocument();
	}

	public long getModelPosition(long pos, float x, float y, boolean[] isBack,
			boolean isRowFirst) {
		// The position argument is not consulted; only the point is converted, through
		// viewToModel.
		return viewToModel(x, y, isBack, isRowFirst);
	}

	public long getNextPosition(long start, boolean isBack, boolean[] isFirst,
			byte navigation, float xc, float offset, boolean isRowFirst,
			com.android.a.a.d.n.b p, boolean isAutoNext) {
		long next = childView.getNextVisualPosition(start, isBack, isFirst,
				navigation, xc, offset, isRowFirst, isAutoNext);
		// A negative result from the child means there is no move, so the caret stays put: for
		// example, start 40 with a child result of -1 returns 40.
		return next < 0 ? start : next;
	}

	public ViewBounds mapModelToView(long offset, boolean isFirst, com.android.a.a.d.n.b p,
			ViewBounds bounds) {
		// The child reports bounds in its own coordinates, so the origin is added: a child x of 5
		// with originX 10 gives 15. Null bounds pass through unchanged.
		bounds = childView.modelToView(offset, isFirst, bounds);
		if (bounds != null) {
			bounds.x = bounds.x + getX();
			bounds.y = bounds.y + getY();
		}
		return bounds;
	}

	/**
	 * 返回当前的子视图
	 */
	public LayoutView getCurrentView() {
		return childView;
	}

	/**
	 * 返回指定类型的子视图，没有时返回当前子视图
	 * 
	 * @param type
	 */
	public LayoutView getViewByType(int type) {
		// Walks the sibling chain from the child and returns the first view whose type matches; if
		// none matches, the current child is returned.
		for (LayoutView view = getChildView(); view != null; view = view.getNextView()) {
			if (view.getType() == type) {
				return view;
			}
		}
		return childView;
	}

	/**
	 * 设置子视图并同步容器大小
	 * 
	 * @param kind
	 * @param view
	 */
	public void setChildView(byte kind, LayoutView view) {
		this.kind = kind;
		this.childView = view;
		// The host is resized to the child's current size; the three-argument overload skips this
		// when resize is false.
		container.resetSize(view.getWidth(), view.getHeight());
	}

	/**
	 * 设置子视图
	 * 
	 * @param kind
	 * @param view
	 * @param resize
	 *            是否同步容器大小
	 */
	public void setChildView(byte kind, LayoutView view, boolean resize) {
		this.kind = kind;
		this.childView = view;
		if (resize) {
			container.resetSize(view.getWidth(), view.getHeight());
		}
	}

	public void onResize(float width, float height) {

	}

	@Override
	public void paint(Canvas canvas, FontGraphics g, PaintContext info, float x,
			float y, float zoom) {
		paintView(canvas, g, info, x, y, zoom);
	}

	/**
	 * 绘制视图
	 * 
	 * @param canvas
	 * @param to
	 *            呈现图形
	 * @param x
	 *            偏移X
	 * @param y
	 *            偏移Y
	 * @param zoom
	 *            缩放
	 */
	public void paintView(Canvas canvas, com.android.a.a.p to, PaintContext info, float x,
			float y, float zoom) {
		// Reuses the given graphics when it is already a FontGraphics and otherwise creates one on
		// the canvas; either way it is disposed at the end.
		FontGraphics g = to instanceof FontGraphics ? (FontGraphics) to : FontGraphics
				.createGraphics(container.getContext(), canvas);
		g.setShowFormatMark(false, false, false);

		// The parent link is set before every paint, so the child can reach this container while
		// drawing.
		childView.setParent(this);
		// When the host is disabled, the child paints through a color painter in the disabled text
		// color, and that painter is disposed right after.
		if (!container.isEnabled()) {
			com.android.a.a.g disableColor = container.getDisabledTextColor();
			ColorFontPainter painter = ColorFontPainter.create((com.android.a.a.q) to, disableColor);
			childView.paint(canvas, painter, info, x + getX(), y + getY(), zoom);
			painter.dispose();
		} else {
			childView.paint(canvas, g, info, x + getX(), y + getY(), zoom);
		}
		g.dispose();
	}

	@Override
	public View getContainer() {
		return (View) container;
	}

	@Override
	public short getDirection() {
		return direction;
	}

	@Override
	public Document2 getDocument() {
		return document;
	}

	@Override
	public ViewBounds getViewBounds(ViewBounds bounds) {
		return childView.getViewBounds(bounds);
	}

	@Override
	public boolean layoutContains(float x, float y) {
		// Tests local coordinates against the child's width and height, with the edges counted as
		// inside.
		return 0 <= x && x <= getWidth() && 0 <= y && y <= getHeight();
	}

	@Override
	public ViewBounds modelToView(long position, boolean isBack,
			ViewBounds bounds) {
		bounds = childView.modelToView(position, isBack, bounds);
		if (bounds != null) {
			bounds.x = bounds.x + getX();
			bounds.y = bounds.y + getY();
		}
		return bounds;
	}

	@Override
	public void setDirection(short direction) {
		this.direction = 0;
	}

	@Override
	public void setLocation(float x, float y) {
		originX = x - getLeftInset();
		originY = y - getTopInset();
	}

	@Override
	public void setX(float x) {
		originX = x - getLeftInset();
	}

	@Override
	public void setY(float y) {
		originY = y - getTopInset();
	}

	@Override
	public long viewToModel(float x, float y, boolean[] isBack, boolean isFirst) {
		// Converts the point into the child's coordinates; with no child the result is -2.
		x = x - getX();
		y = y - getY();

		LayoutView child = childView;
		return child == null ? -2 : child.viewToModel(x, y, isBack, isFirst);
	}

	/**
	 * 处理事件
	 * 
	 * @param event
	 */
	public void handleEvent(EditableObject event) {
	}

	public void handleInput(EditableObject input) {
	}

	public void updateViews(DocumentEvent e) {
		RootView root = getRoot();
		// An event equal to the root's ignored event is dropped before any view work.
		if (root != null && e.equals(root.getIgnoredEvent())) {
			return;
		}

		LayoutView child = getChildView();

		try {
			// 返回已修改的视图
			final LayoutView[] modified = document.getIterator(e.getOffset()).getView(e, child);
			if(modified==null||modified.length==0)
				return;
			// Each modified view and its following siblings are cast to RootView and updated;
			// onLayoutChanged runs once per array entry.
			for (int i = 0; i < modified.length; i++) {
				// 通知视图结点
				for (LayoutView view = modified[i]; view != null; view = view.getNextView()) {
					((RootView) view).update(e);
				}
				// 调用监听方法
				onLayoutChanged(e);
			}
		} catch (Exception ex) {
			// Failures are printed and swallowed, so callers never see an exception.
			ex.printStackTrace();
		}
	}

	public void setDocument(Document2 document) {
		this.document = document;

		LayoutView child = childView;
		if (child instanceof RootView) {
			((RootView) child).setDocument(document);
		}
	}

	public void addChangeListener(TextDocumentListener li) {
		// Duplicates are rejected by equals, so a listener is registered at most once.
		EventListener[] listeners = getEventListeners().getListeners(TextDocumentListener.class);
		for (int i = 0; i < listeners.length; i++) {
			if (listeners[i].equals(li)) {
				return;
			}
		}
		getEventListeners().add(TextDocumentListener.class, li);
	}

	public void setActive(boolean isActive) {
	}

	public void setState(boolean show0, boolean show1, boolean update) {
	}

	public byte getKind() {
		return kind;
	}

	public void adjustLocation(float location, float length) {
	}

	/**
	 * 通知所有已注册的监听者文档已变化
	 * 
	 * @param e
	 *            the event
	 */
	public void fireChanged(DocumentEvent e) {
		Object[] listeners = getEventListeners().getListenerList();
		// The list holds class and listener pairs, so stepping back by two from the end visits
		// listeners newest first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TextDocumentListener.class) {
				((TextDocumentListener) listeners[i + 1]).changedUpdate(e);
			}
		}
	}

	public void removeChangeListener(TextDocumentListener li) {
		getEventListeners().remove(TextDocumentListener.class, li);
	}

	public void reset() {
	}

	@Override
	public float getBottomInset() {
		return 0;
	}

	@Override
	public BoundsProvider getBounds() {
		return this;
	}

	@Override
	public LayoutView getChildView() {
		return childView;
	}

	@Override
	public float getHeight() {
		return childView.getHeight();
	}

	@Override
	public float getLayoutLocation(byte axis) {
		return 0;
	}

	@Override
	public float getLayoutSpan(byte axis) {
		return Float.MAX_VALUE;
	}

	@Override
	public float getLeftInset() {
		return 0;
	}

	@Override
	public long getNextVisualPosition(long pos, boolean isBack,
			boolean[] isFirst, byte navigation, float originX, float originY,
			boolean isNextRow, boolean isAutoNext) {
		long next = childView.getNextVisualPosition(pos, isBack, isFirst,
				navigation, originX, originY, isNextRow, isAutoNext);
		return next < 0 ? pos : next;
	}

	@Override
	public float getRightInset() {
		return 0;
	}

	/**
	 * 返回根视图
	 */
	@Override
	public RootView getRoot() {
		LayoutView view = getChildView();
		return view instanceof RootView ? (RootView) view : null;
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
	public float getWidth() {
		return childView.getWidth();
	}

	@Override
	public float getX() {
		return originX;
	}

	@Override
	public float getY() {
		return originY;
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		// root starts as the current root and is replaced whenever a modified entry is itself a
		// RootView.
		RootView root = getRoot();
		LayoutView child = childView;

		try {
			// 返回已修改的视图
			final LayoutView[] modified = document.getIterator(e.getOffset()).getView(e, childView);

			// 没有已修改的视图
			if (modified == null || modified.length == 0) {
				return;
			} else {
				for (int i = 0; i < modified.length; i++) {
					child = modified[i];
					if (child == null) {
						// A null entry ends the whole method, which skips the resize, the repaint
						// and the listener notification.
						return;
					}

					if (childView == null) {
						// With no child yet, the first modified view is adopted as the child.
						childView = child;
					}

					if (child instanceof RootView) {
						root = (RootView) child;
					}

					// A listener-only event just notifies the listeners and returns, without
					// updating any views.
					if (e.equals(root.getListenerOnlyEvent())) {
						fireChanged(e);
						return;
					}

					child.setParent(this);
					child.changedUpdate(e);
				}
			}
		} catch (Exception ex) {
			// After a caught failure, control falls through to the sizing and repaint steps, using
			// the last entry that was reached.
			ex.printStackTrace();
		}

		// Sizing and repainting are skipped for child type 10; host component type 7 skips only
		// the sizing.
		if (child != null && child.getType() != 10) {
			if (container.getComponentType() != 7) {
				// 同步大小
				setSize(getSpanWidth(), getSpanHeight());
				container.resetSize(getSpanWidth(), getSpanHeight());
			}

			// The dirty bounds are scaled by zoom and grown by one pixel on each side: x 10, y 20,
			// width 30, height 5 at zoom 2 repaints (19, 39, 62, 12).
			if (root.getDirtyBounds() != null) {
				ViewBounds damage = root.getDirtyBounds();
				float zoom = container.getZoom();
				// 重绘区域
				container.repaint2((int) (damage.x * zoom) - 1, (int) (damage.y * zoom) - 1, (int) (damage.width * zoom) + 2, (int) (damage.height * zoom) + 2);
			} else {
				container.repaint2();
			}

		}

		// Listeners are notified on every path that reaches the end, including after a caught
		// failure.
		fireChanged(e);
	}

	@Override
	public void close() {
		// 关闭子视图
		if (childView != null) {
			// dispose clears the host, document and child references, and it runs only when a
			// child existed.
			childView.close();
			dispose();
		}
	}

	@Override
	public boolean containPosition(long position, boolean isLast) {
		// The range is half-open, with the end offset counted only for isLast: for start 0 and end
		// 10, position 10 matches only when isLast is true.
		long startOffset = getStartOffset(document);
		long endOffset = getEndOffset(document);

		// 模型位置在范围内
		return startOffset <= position && position < endOffset || position == endOffset && isLast;
	}

	@Override
	public boolean contains(float x, float y) {
		return 0 <= x && x <= getWidth() && 0 <= y && y <= getHeight();
	}

	public float getContentWidth() {
		// A type 49 child is cast to RootTextView and reports its root size; other children report
		// their own width.
		if (childView.getType() == 49) {
			return ((RootTextView) childView).getRootWidth();
		}

		return childView.getWidth();
	}

	@Override
	public void dispose() {
		container = null;
		document = null;
		childView = null;
	}

	public float getContentHeight() {
		if (childView.getType() == 49) {
			return ((RootTextView) childView).getRootHeight();
		}

		return childView.getHeight();
	}

	public float getSpanWidth() {
		if (childView.getType() == 49) {
			RootTextView textView = (RootTextView) childView;

			// A horizontal alignment of 0 uses the layout span on axis 0; otherwise the root width
			// plus both insets is used, so a width of 100 with insets of 4 and 6 gives 110.
			if (textView.getHorizontalAlign() == 0) {
				return textView.getLayoutSpan((byte) 0);
			}

			return textView.getRootWidth() + textView.getLeftInset() + textView.getRightInset();
		}

		return childView.getWidth();
	}

	public float getSpanHeight() {
		if (childView.getType() == 49) {
			RootTextView textView = (RootTextView) childView;

			// Mirrors getSpanWidth on the vertical axis, using axis 1 and the top and bottom
			// insets.
			if (textView.getVerticalAlign() == 0) {
				return textView.getLayoutSpan((byte) 1);
			}

			return textView.getRootHeight() + textView.getTopInset() + textView.getBottomInset();
		}

		return childView.getHeight();
	}

	public void onDetach() {

	}

	/**
	 * 是否是显示的视图
	 */
	public boolean isVisibleView() {
		return true;
	}

	/**
	 * 返回事件监听列表
	 */
	public EventListenerList getEventListeners() {
		// Created lazily, so a container that never registers or fires listeners never allocates
		// one.
		if (listenerList == null) {
			listenerList = new EventListenerList();
		}
		return listenerList;
	}

	public void onLayoutChanged(DocumentEvent event) {

	}
}
