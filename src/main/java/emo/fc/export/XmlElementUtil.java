/*
 * Helpers for building UOF XML with dom4j. Elements and attributes get a namespace chosen from the
 * first characters of a locID or prefix. Added elements carry their locID, and optionally an
 * attrList, as uof attributes. Empty or null values are skipped, so no empty attribute or text
 * node is written.
 */
package emo.fc.export;

import java.util.Iterator;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * UOF xml读写工具类
 */
public class XmlElementUtil {
    
	/**
	 * Scans only direct children and returns the first whose locID attribute equals locId, or
	 * null; locId must not be null.
	 */
	protected static Element findChildByLocId(Element parent, String locId) {
        for (Iterator it=parent.elementIterator(); it.hasNext(); ) {
            Element child = (Element)it.next();
            String locID = child.attributeValue("locID");
            if (locId.equals(locID)) {
                return child;
            }
        }
        return null;
    }
    
	protected static Element addChildElement(Element parent, String elementName,
            String locID) {
        // The element name goes in as the attribute-name argument, so an element named locID or
        // attrList also gets the uof namespace. A null parent yields a detached element.
        Namespace ns = namespaceFor(locID, elementName);
        Element child;
        if (parent != null) {
            child = parent.addElement(new QName(elementName, ns));
        } else {
            child = DocumentHelper.createElement(new QName(elementName, ns));
        }
        // The prefix "uof:" starts with 'u', so the locID attribute is always in the uof
        // namespace; a null or empty locID adds no attribute.
        addAttribute(child, "uof:", "locID", locID);
        return child;
    }
    
	protected static Element addChildElementWithAttr(Element parent, String elementName,
            String locID, String locAttr) {
        Element elt = addChildElement(parent, elementName, locID);
        addAttribute(elt, "uof:", "attrList", locAttr);
        return elt;
    }
    
    /**
     * Examples: "t01" gives wordproc, "p01" slideshow, "ss01" uof, "s01" spreadsheet, "g01" graph,
     * and null, empty or any other start gives uof. The "ss" test has to come before the single
     * 's' case.
     */
    private static Namespace namespaceFor(String locID, String locAttr) {
            if (locID == null || locID.length() == 0) {
                return UofConstants.uofNamespace;
            }
            char first = locID.charAt(0);
            // locID、attrList属性及以u开头的标识均使用uof命名空间
            if (first == 'u' || "locID".equals(locAttr) || "attrList".equals(locAttr)) {
                return UofConstants.uofNamespace;
            }
            switch (first) {
            case 't': { 
                return UofConstants.wordprocNamespace;    
            }
            case 'p':
                return UofConstants.slideshowNamespace;          
            default:
            	if(locID.startsWith("ss")){
            		return UofConstants.uofNamespace;
            	}
            	 switch (first) {
            	 case 's':
                     return UofConstants.spreadsheetNamespace;                
                 case 'g':
                     return UofConstants.graphNamespace;                
                 default:
                    return UofConstants.uofNamespace;
            	
            	 }
            }
        }
    
    
    protected static void addBooleanAttr(Element elt, String attrname,
        String locID, String locAttr, boolean value) {
        Element child = addChildElementWithAttr(elt, attrname, locID, locAttr);
        // The value attribute's namespace is chosen from locID, and its text is "true" or "false".
        addAttribute(child, locID, locAttr, Boolean.toString(value));
    }
    
	/**
	 * doc is expected to be the child's parent, so an empty text removes the child instead of
	 * leaving it empty.
	 */
	protected static void setOrRemoveText(Element doc, Element child,String text) {
        if (text != null && text.length() > 0) {
            child.addText(text);
        } else {
            doc.remove(child);
        }
    }
    
    protected static void addText(Element elt, String text) {
            if (text != null && text.length() > 0) {
                elt.addText(text);
            }
        }
    
	/**
	 * The prefix is only used to pick the namespace by its first character, for example "uof:"
	 * gives uof.
	 */
	protected static void addAttribute(Element ele, String prefix, String name, String value){
        if(value != null &&value.length()>0){
            Namespace namespace = namespaceFor(prefix, name);
            ele.addAttribute(new QName(name,namespace), value);
        }
    }
    
}
