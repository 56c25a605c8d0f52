/*
 * A parser event handler that records callbacks and later replays them to another handler,
 * reporting its progress to change listeners through the state codes below.
 */
package orge.html;

import com.ext.xml.parser.engine.core.api.ConvertResult;
import com.ext.xml.parser.engine.core.api.DrawingState;
import com.ext.xml.parser.engine.core.api.LayoutConfig;
import com.ext.xml.parser.engine.core.api.ShapeGeometry;
import com.javax.swing.event.ChangeListener;

/**
 * The <code>Replayable</code> 可以重放的接口
 */
public interface Replayable extends ShapeGeometry {

	/**
	 * Matches the -1 that PrerHandle holds in currentState before its first reset.
	 */
	public static final int	STATE_UNKNOWN	= -1;	// 不被承认的状态
	public static final int	STATE_BEGIN		= 0;	// 还没开始
	public static final int	STATE_END		= 1;	// 结束

	public int currentState();
	
	public void dispose();
	
	/**
	 * <p>
	 * </p>
	 * @param l
	 */
	public void addChangeListener(ChangeListener l);
	
	/**
	 * <p>
	 * </p>
	 * @param l
	 */
	public void removeChangeListener(ChangeListener l);
	
	/**
	 * <p>
	 * </p>
	 * @param document
	 */
	public void replay(ShapeGeometry document) throws CloneNotSupportedException;

	/**
	 * <p>
	 * </p>
	 * @return
	 */
	public boolean isJobFinished();
	
	/**
	 * Clears recorded events, sets the handler to replay into, and records whether the owner is a
	 * start tag.
	 */
	public void resetVaribles(ShapeGeometry handler ,boolean isStartElement);
	
	public void setOwerDepth(int ownerDepth);
    
	/**
	 * id is the element code to match, and stopDepth is the nesting depth at which buffering
	 * stops.
	 */
	public void setFindEndTag(int id,int stopDepth);
	
	/**
	 * Records the owner element's name and attributes, which replay emits around the buffered
	 * events.
	 */
	public void setOwner(DrawingState element, LayoutConfig attributes, ConvertResult augs);
	
	public ShapeGeometry getOriginalDocumentHandler();
}
