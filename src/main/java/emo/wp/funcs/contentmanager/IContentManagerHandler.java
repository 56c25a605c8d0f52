package emo.wp.funcs.contentmanager;

import emo.i.i.document.DocumentHolder;
import emo.doc.model.Document2;

/**
 * 说明： 摘录功能接口
 */

public interface IContentManagerHandler extends DocumentHolder {

	@Override
	Document2 getDocument();

	/**
	 * 查找文档的指定范围内的关键字
	 * @param start  要查找的开始偏移量
	 * @param length 范围的长度
	 */
	public abstract void searchKeyWords(long start, long length);
}
