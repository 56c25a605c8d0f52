package emo.i.i.layout;

import com.android.a.a.p;

/**
 * Background and per-view painting are separate calls, each with its own scale. canPaint lets
 * callers filter views before paintView.
 */
public interface FoldableView {

    /**
     * 开始绘制背景。
     * @param context 绘制句柄。
     * @param scale 缩放比例。
     */
	public void paintBackground(p context, float scale);

    /**
     * 开始绘制层。
     *
     * @param context 绘制句柄。
     * @param view 布局视图。
     * @param offsetx x 坐标偏移量。
     * @param offsety y 坐标偏移量。
     * @param scale 缩放比例。
     */
	public void paintView(p context, LayoutView view, float offsetx,
			float offsety, float scale);

	/**
     * 判断能否绘制视图。
     *
     * @param view
     * @return
     */
	public boolean canPaint(LayoutView view);

	/**
     * 重置视图的绘制环境。
     */
	public void reset();

	// Notices that WordRootView declares with @Override in the first commit, each with an empty body
	// there: a folding view that keeps nothing of them ignores them.
	/** The root's child views at index changed (views brought in and taken out). */
	default void onChildrenChanged(int index, LayoutView[] importViews, LayoutView[] removeViews) {
	}

	/** The document changed (the event the root received). */
	default void onDocumentEvent(emo.doc.model.DocumentEvent event) {
	}

	/** The view became the active (shown) one, or stopped being it. */
	default void setActive(boolean active) {
	}
}
