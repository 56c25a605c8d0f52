package orge.dom4j.tree;

import orge.dom4j.ISpeical;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.tree.DefaultElement;

/**
 * <p>
 * <code>SpecialElement</code> </p>
 */
public class SpecialElement extends DefaultElement implements ISpeical {

	/**
	 * Set once in the constructor and returned by getNodeType, so this element reports its own
	 * node type rather than the inherited one.
	 */
	private short	elementType;

	/**
	 * The constructor.
	 * 
	 * @param qname
	 * @param nodeType
	 */
	public SpecialElement(String qname, short nodeType) {
		super(new TextQName(qname));
		// Only node type 20 is accepted; any other value aborts construction with
		// IllegalArgumentException.
		if (!isLeagalType(nodeType)) {
			throw new IllegalArgumentException("元素类型不正确");
		}
		this.elementType = nodeType;
	}

	/**
	 * The constructor.
	 * 
	 * @param qname
	 * @param nodeType
	 */
	public SpecialElement(QName qname, short nodeType) {
		super(qname);
		if (!isLeagalType(nodeType)) {
			throw new IllegalArgumentException("元素类型不正确");
		}
		this.elementType = nodeType;
	}

	/**
	 * True for exactly 20, so every SpecialElement reports node type 20.
	 */
	private boolean isLeagalType(short nodeType) {
		return (nodeType == 20);
	}

	/**
	 * Adds a special element of the given name and node type to the parent and returns it.
	 */
	public static Element addSpeicalElement(Element parent, String name, short nodeType) {
		SpecialElement element = new SpecialElement(name, nodeType);
		parent.add(element);
		return element;
	}

	@Override
	public short getNodeType() {
		return elementType;
	}

}
