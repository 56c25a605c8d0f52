package orge.html;

import java.util.EventObject;

/**
 * <code>ParseEvent</code> 解析过程中通知给 {@link IParserLister} 的事件, 其来源是发出事件的解析组件
 */
public class ParseEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public ParseEvent(Object source) {
		super(source);
	}
}
