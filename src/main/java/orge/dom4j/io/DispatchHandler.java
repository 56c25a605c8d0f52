/*
 * Routes SAX element start and end events to handlers registered under exact slash-separated
 * paths, keeping a stack of the names of the open elements. Each onStart pushes the element's
 * name, or in UOF mode its locID attribute, and looks the whole stack up in matchList, a flat list
 * of pairs of split path and path string. A match runs that handler and pushes it on the active
 * stack. The matching onEnd looks the same path up before popping it, so calls must come in nested
 * start/end pairs. When no paths are registered, a default handler, if set, receives the events
 * instead.
 */
package orge.dom4j.io;

import java.util.ArrayList;
import java.util.HashMap;

import org.dom4j.Element;
import orge.dom4j.ElementHandler;
import org.dom4j.ElementPath;

/** 
 * <p>
 * <code>DispatchHandler</code> 是一个 <code>ElementHandler</code> 
 * 分发处理， 根据一个xpath地址判断那个子conten handler来处理数据
 * example:
 *   /xsd:schema/xsd:complexType/xsd:sequence/xsd:element
 * 
 * </p>
 */

public class DispatchHandler implements ElementHandler {
    /**
     * 默认 handler
     */
	private ElementHandler defaultHandler;

	/**
	 * When true, elements are identified by their locID attribute instead of their element name,
	 * so registered paths must be built from locID values.
	 */
	private boolean isUOF;
	/**
	 * The handlers that are addressed by XPath expressions
	 */
	private HashMap handlers = new HashMap();

	/**
	 * Handlers whose onStart ran for currently open elements, innermost last.
	 */
	private ArrayList handlerStack = new ArrayList();

	/**
	 * Names of the open elements from root to current; elements without a handler are pushed too,
	 * so the depth always follows the nesting.
	 */
	private ArrayList pathStack2 = new ArrayList();
	// 缓存handlers
	private ArrayList matchList = new ArrayList();

	/**
	 * 增加一个Path地址的handler
	 * 
	 * @param path
	 * @param handler
	 */
	public void addHandler(String path, ElementHandler handler) {
		// Registering a path twice replaces the map entry but adds a second pair; lookup stops at
		// the first pair, whose string still resolves to the newer handler.
		handlers.put(path, handler);
		// The even index holds the split list and the next index its path string;
		// getElementHandler and removeHandler step through the list in twos.
		matchList.add(createListByString(path));
		matchList.add(path);
	}

	public boolean containsHandler(String path) {
		return handlers.containsKey(path);
	}

	/**
	 * 根据path 字符串 转换成 List
	 * 
	 * @param path
	 * @return
	 */
	public ArrayList createListByString(String path) {
		if (path == null) {
			throw new IllegalArgumentException("path 不能为空");
		}
		// An empty string fails here with StringIndexOutOfBoundsException before the slash check.
		if (path.charAt(0) != '/') {
			throw new IllegalArgumentException(
					"path必须已/开头");
		}
		// Starts at -1 so the leading slash isn't counted; the count only sizes the list.
		int nargs = -1;
		// 统计 '/' 的个数
		for (int i = 0, end = path.length(); i < end; i++) {
			if (path.charAt(i) == '/') {
				nargs++;
			}
		}

		if (nargs <= 0) {
			nargs = 0;
		}

		ArrayList pathlist = new ArrayList(nargs);
		int lastSlash = 0;
		// 按 '/' 拆分
		for (int i = 0, end = path.length(); i < end; i++) {

			if (path.charAt(i) == '/') {
				// Empty segments from doubled or trailing slashes are skipped, e.g. "/a//b/"
				// yields [a, b].
				if (lastSlash != i) {
					pathlist.add(path.subSequence(lastSlash, i).toString());
				}
				lastSlash = i + 1;
			}
		}
		// Avoid adding garbage at the end
		if (lastSlash < path.length()) {
			pathlist.add(path.substring(lastSlash, path.length()));
		}
		return pathlist;
	}

	/** 
	 * <p>触发事件结束</p> 
	 * 
	 * @see orge.dom4j.ElementHandler#onEnd(orge.dom4j.ElementPath)
	 */
	@Override
	public boolean onEnd(ElementPath elementPath) throws CloneNotSupportedException {
		boolean parseSuccess = false;
		// The lookup runs before the last name is popped below, so it finds the same handler
		// onStart found for this element.
		if (this.handlers.size() > 0) {
			// 取得当前的handler
			ElementHandler handler = getElementHandler(pathStack2);

			if (handler != null) {
				handler.onEnd(elementPath);
				// 将当前handler弹出堆栈
				this.handlerStack.remove(handlerStack.size() - 1);
				// A handler implementing ISpecailFlag supplies the result itself; any other
				// matched handler counts as success.
				if (handler instanceof ISpecailFlag) {
					parseSuccess = ((ISpecailFlag) handler).returnbooleanFlag();
				} else {
					parseSuccess = true;
				}
			}
		} else if (this.defaultHandler != null) {
			defaultHandler.onEnd(elementPath);
			parseSuccess = true;
		}
		// Popped whether or not a handler ran; an onEnd without a preceding onStart fails here on
		// the empty list.
		this.pathStack2.remove(pathStack2.size() - 1);
		return parseSuccess;

	}

	/** 
	 * <p>触发事件开始</p> 
	 * 
	 * @see orge.dom4j.ElementHandler#onStart(orge.dom4j.ElementPath)
	 */
	@Override
	public boolean onStart(ElementPath elementPath) {
		Element element = elementPath.getCurrent();
		String name;
		if (isUOF) {
			name = element.attributeValue("locID");
			// A missing locID becomes an empty string, so no segment is null when isEqualList
			// calls equals on it.
			if (name == null) {
				name = "";
			}
		} else {
			name = element.getName();
		}
		this.pathStack2.add(name);
		// The default handler is used only when no paths are registered at all, not when
		// registered paths fail to match.
		if (this.handlers.size() > 0) {
			// 取得当前的handler
			ElementHandler handler = getElementHandler(pathStack2);

			if (handler != null) {
				handler.onStart(elementPath);
				this.handlerStack.add(handler);
				return true;
			}
		} else if (this.defaultHandler != null) {
			defaultHandler.onStart(elementPath);
			return true;
		}
		return false;
	}

	/** 
	 * <p>删除handler</p> 
	 * 
	 * @param path
	 * @return
	 */
	public ElementHandler removeHandler(String path) {
		ElementHandler handler = (ElementHandler) this.handlers.remove(path);
		if (handler != null && path != null) {
			// Removing index i+1 before i keeps both indices valid, and the break means only the
			// first pair with that string is removed.
			for (int size = matchList.size(), i = 0; i < size; i = i + 2) {
				if (path.equals(matchList.get(i + 1))) {
					matchList.remove(i + 1);
					matchList.remove(i);
					break;
				}
			}
		}
		return handler;
	}

	/** 
	 * <p>取得当前堆栈上handler数</p> 
	 * 
	 * @return
	 */
	public int getActiveHandlerCount() {
		return handlerStack.size();
	}

	/** 
	 *<p>根据路径的list 比较路径的list 是否相等</p>
	 *<p>比方 
	 *  需要处理： /abc/def/defg/ddd
	 *  注册路径： /abc/def/defg/ddd
	 *   返回相同的</p> 
	 * 
	 * @param pathlist
	 * @return
	 */
	public ElementHandler getElementHandler(ArrayList pathlist) {
		// Matching is exact over the whole path: registered /a/b matches stack [a, b] but neither
		// [a, b, c] nor [b].
		for (int size = matchList.size(), i = 0; i < size; i = i + 2) {
			if (isEqualList(pathlist, (ArrayList) matchList.get(i))) {
				return (ElementHandler) handlers.get(matchList.get(i + 1));
			}
		}
		return null;
	}

	/** 
	 * <p>根据 path表达式， 取handler</p> 
	 * 
	 * @param path
	 * @return
	 */
	public ElementHandler getHandler(String path) {
		return (ElementHandler) this.handlers.get(path);
	}

	public String getPath() {
		StringBuffer sb = new StringBuffer();
		final int size = pathStack2.size();
		for (int i = 0; i < size; i++) {
			sb.append('/');
			sb.append(pathStack2.get(i));
		}
		return sb.toString();
	}

	/** 
	 * <p>比较两个ArrayList是否相等 </p> 
	 * 
	 * @param currlist 当前值
	 * @param preList 注册的路径list
	 * @return
	 */
	public boolean isEqualList(ArrayList currlist, ArrayList preList) {
		if (currlist.size() != preList.size()) {
			return false;
		}
		for (int i = currlist.size(); --i >= 0;) {
			Object currObj = currlist.get(i);
			Object preObj = preList.get(i);
			if (!(currObj.equals(preObj))) {
				return false;
			}
		}
		return true;
	}

	/** 
	 * <p>清空</p> 
	 * 
	 * 
	 */
	public void dispose() {
		// The default handler and the UOF flag are kept.
		this.handlers.clear();
		this.pathStack2.clear();
		this.matchList.clear();
		this.handlerStack.clear();
	}

	public void reset() {
		// Only the element path is cleared; registrations and the handler stack stay.
		this.pathStack2.clear();
	}

	/** 
	 * <p>重置handlers</p> 
	 * 
	 */
	public void resetHandlers() {
		// The element path stack is left as it is.
		this.handlerStack.clear();
		this.handlers.clear();
		this.defaultHandler = null;
	}

	public void setDefaultHandler(ElementHandler defaultHandler) {
		this.defaultHandler = defaultHandler;
	}

    public void setUOF(boolean UOF) {
        isUOF = UOF;
    }


	

}
