package orge.html;

import com.ext.xml.parser.engine.core.api.pipeline.ShapeContentWriter;

/**
 * The <code>HTMLComponent</code> 可以注册解析监听器的组件.
 */
public interface HTMLComponent  extends ShapeContentWriter{

    /**
     * <p>
     * 增加解析监听器</p>
     * @param listener
     */
	public void addIParserListener(IParserLister listener);
	
    /**
     * <p>
     * 移除解析监听器</p>
     * @param listener
     */
	public void removeIParserListener(IParserLister listener);
	

}
