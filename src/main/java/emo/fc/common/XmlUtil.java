package emo.fc.common;

import java.util.Iterator;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Small helpers for reading parsed XML parts.
 */
public final class XmlUtil {

    private XmlUtil() {
    }

    /**
     * Returns true when the string is not null and not empty.
     */
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /**
     * Returns the first child element of the node whose local name is the given name, or null
     * when the node is null, is not an element, or has no such child.
     */
    public static Node getChild(Node parent, String name) {
        if (!(parent instanceof Element) || name == null) {
            return null;
        }
        for (Iterator<Element> it = ((Element) parent).elementIterator(); it.hasNext();) {
            Element child = it.next();
            if (name.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }
}
