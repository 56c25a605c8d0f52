package emo.i.i.layout;

import java.util.List;

import emo.doc.model.Document2;

public interface InsetLayoutNode extends LayoutView{

    /**
     * 设置浮动元素
     * @param items 浮动元素列表
     */
	public void setItems(List<LayoutItem> items);
	
	/**
	 * 获取间距
	 * @param spacing
	 * @return
	 */
	public float getSpacingRatio(byte spacing);
	
	boolean isFixed();
	
	public float getTopBorder();
	
	public float getBottomBorder();
	
	public float getLeftBorder();
	
	public float getRightBorder();
	
	/**
	 * The key is an untyped Object, so the compiler cannot check its type. Which item matches is
	 * decided by the implementation.
	 */
	public LayoutItem findItem(Object par);
	
	/**
	 * Takes both the view and the item list explicitly instead of using the list stored through
	 * setItems.
	 */
	void layoutItems(Document2 doc, LayoutView v, List<LayoutItem> list);
	
	/**
	 * attach 绘图对象
	 * @param node
	 * @param insetPart
	 * @param items
	 */
	void attachItems(LayoutView node, LayoutView insetPart, List<LayoutItem> items);

	/**
	 * Whether this node is a page (view type 8, PageView). FloatLayout stops its climb for the
	 * page index of inside/outside alignment at such a node; other inset nodes (table cells)
	 * align by their own offsets.
	 */
	default boolean isPageLevel() {
		return getType() == 8;
	}
}
