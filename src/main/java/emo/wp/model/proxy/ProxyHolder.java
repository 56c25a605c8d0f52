package emo.wp.model.proxy;

/**
 * 代理模块支持接口，实现此接口，用于返回文档游标代理引用<br/>
 * @see CursorProxy<br/>
 */
public interface ProxyHolder {

	/**
	 * 获取代理处理模块
	 */
	public CursorProxy getProxy();
}
