/*
 * Buffers parser events (text, comments, start, end and empty elements) in arrival order while
 * scanning ahead from an owner element, then replays them to the original document handler.
 * resetVaribles sets the replay target and whether the owner is a start tag. setOwner records the
 * owner's name and attributes, and setFindEndTag sets the element code to look for and the depth
 * limit. startElement and endElement track nesting depth and call replay once the code matches or
 * a limit is crossed, then mark the job finished. replay notifies listeners with STATE_END.
 */
package orge.html;

import com.ext.xml.parser.engine.core.util.AttributeBuffer;
import com.ext.xml.parser.engine.core.api.ConvertResult;
import com.ext.xml.parser.engine.core.api.DrawingState;
import com.ext.xml.parser.engine.core.api.LayoutConfig;
import com.ext.xml.parser.engine.core.api.LayoutSettings;
import com.ext.xml.parser.engine.core.api.NamespaceContext;
import com.ext.xml.parser.engine.core.api.RunStyle;
import com.ext.xml.parser.engine.core.api.ShapeGeometry;
import com.ext.xml.parser.engine.core.api.BookmarkState;
import com.ext.xml.parser.engine.core.api.pipeline.FloatView;
import com.javax.swing.event.ChangeEvent;
import com.javax.swing.event.ChangeListener;

import java.util.ArrayList;
import java.util.Vector;

/**
 * <p>
 * <code>PrerHandle</code></p>
 */
public class PrerHandle implements Replayable {

	/**
	 * The CHARACTER.
	 */
	final int					CHARACTER			= 0;
	/**
	 * The START_ELEMENT.
	 */
	final int					START_ELEMENT		= 1;
	/**
	 * The END_ELEMENT.
	 */
	final int					END_ELEMENT			= 2;
	/**
	 * The EMPTY_ELEMENT.
	 */
	final int					EMPTY_ELEMENT		= 3;
	/**
	 * The COMMENT_ELEMENT.
	 */
	final int					COMMENT_ELEMENT		= 4;

	/**
	 * The isStartElement.
	 */
	private boolean				isStartElement;
	/**
	 * The currentState.
	 */
	private int					currentState		= -1;
	/**
	 * The listeners.
	 */
	private Vector<ChangeListener>	listeners			= new Vector<ChangeListener>(2);
	/**
	 * Set true after startElement or endElement triggers a replay, reset to false by
	 * resetVaribles, and read through isJobFinished.
	 */
	private boolean				finished;
	/**
	 * The handler.缓存
	 */
	private ShapeGeometry			originalDocumentHandler;
	/**
	 * Owner name stored by setOwner. startElement reads its rawName, so setOwner has to run before
	 * the first startElement.
	 */
	private DrawingState			currentQName;
	/**
	 * Owner attributes flattened into pairs, so index i holds a name and i + 1 holds its value.
	 */
	private ArrayList<String>	currentAttrsList	= new ArrayList<String>(20);
	/**
	 * Reusable attribute buffer that is emptied and refilled before each replayed event.
	 */
	private LayoutConfig			fAttributes			= new AttributeBuffer(20);
	/**
	 * Buffered events in arrival order. replay removes them from the front, so they reach the
	 * handler in the same order.
	 */
	private ArrayList<Item>		itemList			= new ArrayList<Item>(10);

	/**
	 * One buffered event: type is one of the constants above, eleName is set for element events
	 * and text for character and comment events.
	 */
	public class Item {

		/**
		 * The eleName.
		 */
		String	eleName;
		/**
		 * The type.
		 */
		int		type;
		/**
		 * The text.
		 */
		String	text;
		/**
		 * The attrList.属性
		 */
		ArrayList<String>	attrList;

		/**
		 * The constructor.
		 * @param type
		 * @param eleName
		 * @param text
		 * @param attributes
		 */
		Item(int type, String eleName, String text, LayoutConfig attributes) {
			this.eleName = eleName;
			this.type = type;
			this.text = text;
			// With no attributes, attrList stays null, and replay checks for null before reading
			// it. For three attributes, the list is sized for six entries.
			if (attributes != null && attributes.getLength() > 0) {
				attrList = new ArrayList<String>(attributes.getLength() * 2);
				addAttrbute(attributes);
			}
		}

		void addAttrbute(LayoutConfig attrs) {
			int len = attrs.getLength();
			for (int i = 0; i < len; ++i) {
				attrList.add(attrs.getName(i));
				attrList.add(attrs.getValue(i));
			}
		}

		public void reset() {
			eleName = null;
			text = null;
			type = 0;
			if (attrList != null) {
				attrList.clear();
			}
		}
	}

	/**
	 * The owerDepth.
	 */
	private int		owerDepth	= -1;
	/**
	 * 找到标志.
	 */
	private boolean	sucess;
	/**
	 * 当前遍历的深度
	 */
	private int		currentDepth;
	/**
	 * The id.当前节点唯一标志
	 */
	private int		elementCode;
	/**
	 * The stopDepth.
	 */
	private int		stopDepth;

	/**
	 * The constructor.
	 */
	public PrerHandle() {
	}

	@Override
	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	@Override
	public void characters(LayoutSettings text, ConvertResult augs) {
		// Empty text adds no item, so nothing is replayed for it.
		if (text.length > 0) {
			itemList.add(new Item(CHARACTER, null, text.toString(), null));
		}
	}

	@Override
	public void comment(LayoutSettings text, ConvertResult augs) {
		if (text.length > 0) {
			itemList.add(new Item(COMMENT_ELEMENT, null, text.toString(), null));
		}
	}

	@Override
	public int currentState() {
		return currentState;
	}

	@Override
	public void dispose() {
		// The lists and buffers are nulled here, so this instance cannot be reset or fed more
		// events after dispose.
		listeners.clear();
		listeners = null;
		currentAttrsList.clear();
		currentAttrsList = null;
		fAttributes = null;
		itemList.clear();
		itemList = null;
		originalDocumentHandler = null;
	}

	@Override
	public void doctypeDecl(String name, String publicId, String systemId, ConvertResult augs) {

	}

	@Override
	public void emptyElement(DrawingState name, LayoutConfig attributes, ConvertResult augs) {
		// The attributes are copied into the Item as name and value strings at this point.
		itemList.add(new Item(EMPTY_ELEMENT, name.rawName, null, attributes));
	}

	@Override
	public void endCDATA(ConvertResult augs) {

	}

	@Override
	public void endDocument(ConvertResult augs) {
		// Forwards the end of the document and then disposes. Any exception from either step is
		// discarded, and dispose is skipped if the forward throws.
		try {
			originalDocumentHandler.endDocument(augs);
			dispose();
		} catch (Exception e) {
		}
	}

	@Override
	public void endElement(DrawingState name, ConvertResult augs) throws CloneNotSupportedException {
		// The end tag is buffered before the checks below, so a triggered replay includes it.
		itemList.add(new Item(END_ELEMENT, name.rawName, null, null));
		currentDepth--;
		// 元素编码匹配或遍历深度超出时重放
		int code = HTMLElements.getElement(name.localName).code;
		if (code == elementCode) {
			sucess = true;
		}
		// Depth drops below zero when end tags close elements opened before buffering began. For
		// example, with stopDepth 2, three unmatched end tags give currentDepth -3, and abs 3 > 2
		// triggers the replay. Once sucess is true, it stays true until resetVaribles.
		if (sucess || Math.abs(currentDepth) > stopDepth) {
			replay(getOriginalDocumentHandler());
			finished = true;
		}
	}

	@Override
	public void endGeneralEntity(String name, ConvertResult augs) {

	}

	/**
	 * <p>
	 * 设置新状态并通知监听器</p>
	 * 
	 * @param newValue
	 */
	protected void fireChangeEvent(int newValue) {
		// The state is stored before listeners are notified, so a listener calling currentState()
		// sees the new value.
		currentState = newValue;
		ChangeEvent e = new ChangeEvent(this);
		for (int i = 0; i < listeners.size(); ++i) {
			listeners.get(i).stateChanged(e);
		}
	}

	/**
	 * 始终返回 null.
	 */
	public FloatView getDocumentSource() {
		return null;
	}

	/**
	 * <p>
	 * </p>
	 * 
	 * @return
	 */
	@Override
	public ShapeGeometry getOriginalDocumentHandler() {
		return originalDocumentHandler;
	}

	public void ignorableWhitespace(LayoutSettings text, ConvertResult augs) {
	}

	@Override
	public boolean isJobFinished() {
		return finished;
	}

	@Override
	public void processingInstruction(String target, LayoutSettings data, ConvertResult augs) {

	}

	@Override
	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	@Override
	public void replay(ShapeGeometry handler) throws CloneNotSupportedException {
		// A single name object is mutated with setValues and passed to every replayed event.
		DrawingState qName = new DrawingState();
		// Without a match, the owner tag is emitted first (start or end, per isStartElement),
		// rebuilt from currentAttrsList with type CDATA and the same string as local and raw name.
		if (!sucess) {
			fAttributes.removeAll();
			int l = currentAttrsList.size();
			for (int i = 0; i < l; i += 2) {
				String attrName = currentAttrsList.get(i);
				qName.setValues(null, attrName, attrName, null);
				fAttributes.addAttribute(qName, "CDATA", currentAttrsList.get(i + 1));
			}
			if (isStartElement) {
				handler.startElement(currentQName, fAttributes, null);
			} else {
				handler.endElement(currentQName, null);
			}
		}

		// ===============重播元素有序队列==============//
		while (itemList.size() > 0) {
			// Cleared on every pass so that one item's attributes never carry into the next event.
			fAttributes.removeAll();
			Item item = itemList.remove(0);
			// Character items get no name. End elements get only their name, with no attributes.
			if (item.type != CHARACTER) {
				if (item.type != END_ELEMENT) {
					if (item.attrList != null) {
						int l = item.attrList.size();
						for (int i = 0; i < l; i += 2) {
							String attrName = item.attrList.get(i);
							qName.setValues(null, attrName, attrName, null);
							fAttributes.addAttribute(qName, "CDATA", item.attrList.get(i + 1));
						}
					}
				}
				qName.setValues(null, item.eleName, item.eleName, null);
			}
			switch (item.type) {
			case START_ELEMENT:
				handler.startElement(qName, fAttributes, null);
				break;
			case END_ELEMENT:
				handler.endElement(qName, null);
				break;
			case EMPTY_ELEMENT:
				handler.emptyElement(qName, fAttributes, null);
				break;
			case COMMENT_ELEMENT:
				if (item.text != null) {
					handler.comment(
							new LayoutSettings(item.text.toCharArray(), 0, item.text.length()),
							null);
				}
				break;
			case CHARACTER:
				if (item.text != null) {
					handler.characters(new LayoutSettings(item.text.toCharArray(), 0,
							item.text.length()), null);
				}

			}
		}
		// When a match was found and the owner was an end tag at owner depth 2, the owner end tag
		// is emitted after the buffered events instead of before. In any other matched case, the
		// owner is not emitted.
		if (sucess && !isStartElement && owerDepth == 2) {
			fAttributes.removeAll();
			int l = currentAttrsList.size();
			for (int i = 0; i < l; i += 2) {
				String attrName = currentAttrsList.get(i);
				qName.setValues(null, attrName, attrName, null);
				fAttributes.addAttribute(qName, "CDATA", currentAttrsList.get(i + 1));
			}
			if (isStartElement) {
				handler.startElement(currentQName, fAttributes, null);
			} else {
				handler.endElement(currentQName, null);
			}
		}
		itemList.clear();
		fireChangeEvent(Replayable.STATE_END);
	}

	@Override
	public void resetVaribles(ShapeGeometry originalDocumentHandler, boolean isStartElement) {
		// currentDepth, elementCode, stopDepth and the owner fields are left unchanged here.
		this.originalDocumentHandler = originalDocumentHandler;
		sucess = false;
		finished = false;
		this.isStartElement = isStartElement;
		fAttributes.removeAll();
		itemList.clear();
		currentState = 0;
		// Listeners registered before this call receive STATE_BEGIN and are then dropped. Only
		// listeners added afterwards receive the later STATE_END.
		fireChangeEvent(STATE_BEGIN);
		listeners.removeAllElements();
		owerDepth = -1;
	}

	/**
	 * <p>
	 * </p>
	 * 
	 * @param source
	 */
	public void setDocumentSource(FloatView source) {

	}

	@Override
	public void setFindEndTag(int id, int stopDepth) {
		// id is compared against the HTMLElements code of each start or end tag's local name, and
		// stopDepth bounds currentDepth.
		this.elementCode = id;
		this.stopDepth = stopDepth;
	}

	@Override
	public void setOwerDepth(int owerDepth) {
		this.owerDepth = owerDepth;
	}

	@Override
	public void setOwner(DrawingState name, LayoutConfig attributes, ConvertResult augs) {
		currentQName = new DrawingState(name);

		int l;
		// Null attributes are treated as zero attributes, leaving the owner with an empty
		// attribute list.
		if (attributes == null) {
			l = 0;
		} else {
			l = attributes.getLength();
		}
		// The previous owner's attributes are discarded before the new pairs are stored.
		currentAttrsList.clear();
		if (l > 0) {
			for (int i = 0; i < l; ++i) {
				currentAttrsList.add(attributes.getName(i));
				currentAttrsList.add(attributes.getValue(i));
			}
		}
	}

	@Override
	public void startCDATA(ConvertResult augs) {

	}

	@Override
	public void startDocument(BookmarkState locator, String encoding, NamespaceContext namespaceContext, ConvertResult augs) {

	}

	@Override
	public void startElement(DrawingState element, LayoutConfig attributes, ConvertResult augs) throws CloneNotSupportedException {
		// Depth is raised before the triggering start tag is buffered, so the replay emits the
		// owner first and this tag after it.
		currentDepth++;
		itemList.add(new Item(START_ELEMENT, element.rawName, null, attributes));
		// 元素编码匹配、解析深度超过最大深度或遇到同名元素时重放
		int code = HTMLElements.getElement(element.localName).code;
		// The replay is triggered by a code match, by nesting past stopDepth (with stopDepth 3,
		// the fourth nested start tag), or by a start tag whose raw name equals the owner's.
		// sucess is forced false so that the owner tag is emitted before the buffer.
		if (code == elementCode || currentDepth > stopDepth || currentQName.rawName.equals(element.rawName)) {
			sucess = false;
			replay(getOriginalDocumentHandler());
			finished = true;
		}
	}

	@Override
	public void startGeneralEntity(String name, RunStyle identifier, String encoding, ConvertResult augs) {

	}

	@Override
	public void textDecl(String version, String encoding, ConvertResult augs) {

	}

	@Override
	public void xmlDecl(String version, String encoding, String standalone, ConvertResult augs) {

	}

}
