package orge.dom4j.tree;

import java.io.IOException;
import java.io.Writer;

import org.dom4j.Text;
import org.dom4j.Visitor;

/**
 * <p>
 * <code>AbstractText</code> is an abstract base class for implementing the
 * <code>Text</code> interface.
 * </p>
 */
public abstract class AbstractText extends AbstractCharacterData implements
        Text {

    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    /**
     * <p>
     * The default is that a Text node is represented by its raw content.
     * </p>
     */
    public String asXML() {
        // Returns the raw text with no escaping, so markup characters in the text pass through
        // unchanged.
        return getText();
    }

    /**
     * <p>
     * This will return the node type per <code>DOM</code> as this is a
     * <code>Text</code> node this will be <code>Node.TEXT_NODE</code>.
     * </p>
     * 
     * @return the DOM node type which is NodeType.TEXT_NODE
     * @see orge.dom4j.Node#getNodeType()
     */
    public short getNodeType() {
        return TEXT_NODE;
    }

    /**
     * Returns a debugging string
     */
    public String toString() {
        // Appends the text in quotes to the base description, e.g. ... [Text: "abc"].
        return super.toString() + " [Text: \"" + getText() + "\"]";
    }

    /**
     * Writes the raw text unescaped, matching asXML.
     */
    public void write(Writer writer) throws IOException {
        writer.write(getText());
    }

}
