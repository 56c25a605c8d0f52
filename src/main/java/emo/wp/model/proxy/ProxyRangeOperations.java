package emo.wp.model.proxy;

import emo.doc.model.Document2;
import emo.wp.model.SheetNode;

/**
 * 游标代理的范围操作：按文档中的一段范围（起始位置和长度）进行处理
 */
public interface ProxyRangeOperations {
    /**
     * 插入范围时的处理
     *
     * @param data  proxy transfer data object
     */
    public void applyInsert(Document2 doc, long start, long length, SheetNode data);

    /**
     * 删除范围时的处理
     *
     * @param data  proxy transfer data object
     */
    public void applyRemove(Document2 doc, long start, long length, SheetNode data);
}
