package emo.i.i.layout;

/**
 * 布局引擎，是布局管理的主程序。
 */
public interface LayoutEngine {

    /**
     * 创建布局。
     *
     * @param x 待布局界面的 x 坐标。
     * @param y 待布局界面的 y 坐标。
     * @param width 布局的宽度。
     * @param height 布局的高度。
     * @param syx 数据指针。它指向待布局数据的开始位置。
     * @param eyx 数据指针。它指向待布局数据的结尾位置。
     * @param parent 父布局视图。
     *
     * @return 新创建的布局实例。
     */
	LayoutView createLayout(float x, float y, float width, float height, long syx, long eyx, LayoutView parent);

    /**
     * 是否支持自动布局。
     * @param enable true 激活自动布局，否则取消自动布局。
     */
	void setAutoLayout(boolean enable);

    /**
     * 返回是否允许自动布局。
     *
     * @return
     */
	boolean isAutoLayout();

    /**
     * 返回根布局。
     *
     * @return 根布局。
     */
	PaintContext getPaintContext();

    /**
     * 销毁布局，清除内存。
     */
	void dispose();

	/** The engines that are re-laying out a view in place (see setRebuilding). */
	java.util.Set<LayoutEngine> REBUILDING = java.util.Collections.synchronizedSet(
			java.util.Collections.newSetFromMap(new java.util.WeakHashMap<LayoutEngine, Boolean>()));

	/**
	 * Marks the engine as busy re-laying out one view in place (ParaView.buildLine and FTView wrap
	 * their layout call in true/false), so that painting takes another engine meanwhile (isBusy).
	 */
	default void setRebuilding(boolean rebuilding) {
		if (rebuilding) {
			REBUILDING.add(this);
		} else {
			REBUILDING.remove(this);
		}
	}

	/** True while the engine is re-laying out a view (between setRebuilding(true) and (false)). */
	default boolean isBusy() {
		return REBUILDING.contains(this);
	}

	/** Lays out the range [syx, eyx) in the area (x, y, width, height) under parent (see createLayout). */
	default LayoutView layout(float x, float y, float width, float height, long syx, long eyx, LayoutView parent) {
		return createLayout(x, y, width, height, syx, eyx, parent);
	}
}
