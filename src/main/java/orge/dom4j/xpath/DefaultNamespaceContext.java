/*
 * Resolves namespace prefixes for Jaxen XPath evaluation against one dom4j element. create picks
 * that element from the given object: an Element itself, a Document's root or a Node's parent.
 * translateNamespacePrefixToUri then looks each prefix up through that element's in-scope
 * namespaces.
 */
package orge.dom4j.xpath;

import java.io.Serializable;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.jaxen.NamespaceContext;

/**
 * <p>
 * <code>DefaultNamespaceContext </code> 这个类用来维护命名空间 </p>
 */
public class DefaultNamespaceContext implements Serializable, NamespaceContext {
	   
		/** 当前元素Contains the current Element */
	    private final Element element;

	    /**
	     * The constructor.
	     * 
	     * @param element 当前元素
	     */
	    public DefaultNamespaceContext( Element element ) {

	         this.element = element;
	    }

	    /**
	     * 提供一个新的命名空间
	     * 
	     * @param fromObject 当前的实例（Element、Document 或者  Node）
	     * @return    上下文容器
	     */
	    public static DefaultNamespaceContext create( Object fromObject ) {
	         // Any other object, a Node with no parent or a Document with no root leaves this
	         // null, and create then returns null instead of a context.
	         Element currentElement;
	         if (fromObject instanceof Element) {
	             currentElement = (Element) fromObject;
	         } else if (fromObject instanceof Document) {
	             currentElement = ((Document) fromObject).getRootElement();
	         } else if (fromObject instanceof Node) {
	             currentElement = ((Node) fromObject).getParent();
	         } else {
	             currentElement = null;
	         } 
	         return currentElement != null ? new DefaultNamespaceContext( currentElement ) : null;
	    }

	    @Override
	    public String translateNamespacePrefixToUri( String prefix ) {
	         // A null or empty prefix is never looked up, so the default namespace always resolves
	         // to null here.
	         if (prefix != null && prefix.length() > 0) {
	             Namespace namespace = element.getNamespaceForPrefix( prefix );
	             if (namespace != null) {
	                 return namespace.getURI();
	             } 
	        }
	         return null;
	    }
	
}
