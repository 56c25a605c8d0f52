package orge.html;

/**
 * <code>IParserLister</code> 
 */
public interface IParserLister {

	/**
	 * <p>
	 * 通知并返回事件信息</p>
	 * @param parseEvent
	 */
	public void notifyParseEvent(ParseEvent parseEvent);
	
}
