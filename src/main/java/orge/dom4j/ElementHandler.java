package orge.dom4j;

import org.dom4j.ElementPath;

/**
 * <p>
 * <code>ElementHandler</code> is told when the parser starts and ends an element of the path it
 * was added for. Each call answers whether the handler dealt with the element.
 * </p>
 */
public interface ElementHandler {

    /**
     * Called when the start tag of the element has been read, before its content.
     */
    public boolean onStart(ElementPath elementPath);

    /**
     * Called when the end tag of the element has been read, with its content complete.
     */
    public boolean onEnd(ElementPath elementPath) throws CloneNotSupportedException;
}
