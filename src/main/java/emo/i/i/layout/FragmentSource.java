package emo.i.i.layout;

import emo.doc.model.Document2;
import emo.doc.model.Paragraph;

public interface FragmentSource{
	
	public int getChildIndex(long startoffset, Document2 doc);
	
	public int getChildTotal();
	
	/**
	 * 为罗列在此分块的子元素设置范围属性。
	 * @param range 范围属性
	 * @param endPos 分割点
	 */
	public void setRange(int range, int endPos);
	
	/**
	 * Takes a whole array starting at index. How it interacts with existing children is decided by
	 * the implementation.
	 */
	public void setChildren(int index, LayoutView[] frs);
	
	/**
	 * 把一个特定元素的布局添加到此特定布局之中
	 * @param elem 特定元素
	 * @param child 元素的布局
	 * @param doc 文档。
	 */
	public void addChildElement(Paragraph elem, LayoutView child, Document2 doc);
		
	public LayoutView getChildAt(int index);
	
	public void addChild(LayoutView child);
	
	
	/**
	 * 从此特定布局中删除一个特定元素的布局
	 * @param elem 特定元素
	 * @param doc 文档
	 */
	public void removeChildElement(Paragraph elem, Document2 doc);
	
	/**
	 * Distinct from releaseChildren, which per its comment releases the children this source
	 * references.
	 */
	public void clearChildren();
	
	/**
	 * 获取特定元素的布局
	 * @param elem 特定元素
	 * @param doc 文档
	 * @return 布局
	 */
	public LayoutView getChildByElement(Paragraph elem, Document2 doc);
	
	public LayoutView getChildByOffset(long offset, Document2 doc);
	
	/** 析构引用的子元素。*/
	public void releaseChildren();
}
