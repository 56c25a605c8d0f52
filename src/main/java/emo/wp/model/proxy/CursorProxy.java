package emo.wp.model.proxy;

import app.doors.DoorsDocument;
import emo.doc.model.Document2;
import emo.wp.model.SheetNode;

/**
 * 文档游标代理接口，此代理主要服务于对象转成游标，或者游标转成对象处理<br/>
 * 扩展对象请实现此接口，实现对象和游标的转换
 */
public interface CursorProxy {
    /**
     * 创建代理，间接化处理实现，并保存【文档索引】到代理对象中
     */
    public SheetNode createProxy(Document2 doc, long start, long length, DoorsDocument pipeID);

    /**
     * 游标式引用代理对象
     */
    public void restoreProxy(Document2 doc, long start, SheetNode proxyRecord);

    // 特殊的代理方法，参数含义由实现方确定
    public void invoke(Object... Object);
}
