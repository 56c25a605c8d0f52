/*
 * Base for character-data nodes: appending rebuilds the text through setText, and both path
 * methods name the node text() under its parent's path.
 */
package orge.dom4j.tree;

import org.dom4j.CharacterData;
import org.dom4j.Element;
import org.dom4j.tree.AbstractNode;

/**
 * <p>
 * <code>AbstractCharacterData</code> is an abstract base class for 
 * implementing the <code>CharacterData</code> interface.
 * </p>
 */
public abstract class AbstractCharacterData extends AbstractNode implements
        CharacterData {

    public void appendText(String text) {
        // Rebuilds the whole string on each append, so subclasses need only getText and setText.
        setText(getText() + text);
    }

    public String getPath(Element context) {
        Element parent = getParent();

        // Stops at the context element, giving a relative path; a parent path a/b yields
        // a/b/text().
        if ((parent != null) && (parent != context)) {
            String path = parent.getPath(context);

            return path + "/text()";
        }

        return "text()";
    }

    public String getUniquePath(Element context) {
        Element parent = getParent();

        if ((parent != null) && (parent != context)) {
            String path = parent.getUniquePath(context);

            return path + "/text()";
        }

        return "text()";
    }

}
