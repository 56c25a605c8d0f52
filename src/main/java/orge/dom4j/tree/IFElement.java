package orge.dom4j.tree;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * <p>
 * <code>IFElement</code> is a conditional block of Office HTML: its content is written between
 * <code>&lt;!--[if ...]&gt;</code> and <code>&lt;![endif]--&gt;</code>, so that only the programs
 * that meet the condition read it. Of node type 18 the block is revealed to the other browsers:
 * it is written between <code>&lt;![if ...]&gt;</code> and <code>&lt;![endif]&gt;</code>.
 * </p>
 */
public class IFElement extends DefaultElement {

    /** A block that other browsers skip. */
    public static final short HIDDEN_BLOCK = 15;

    /** A block that other browsers show. */
    public static final short REVEALED_BLOCK = 18;

    private final String condition;

    private final short blockType;

    public IFElement(String condition, short blockType) {
        super("if");
        this.condition = condition;
        this.blockType = blockType;
    }

    public String getCondition() {
        return condition;
    }

    public short getBlockType() {
        return blockType;
    }

    /** The text written before the content. */
    public String getStartText() {
        return blockType == REVEALED_BLOCK ? "<!" + condition + ">" : "<!--" + condition + ">";
    }

    /** The text written after the content. */
    public String getEndText() {
        return blockType == REVEALED_BLOCK ? "<![endif]>" : "<![endif]-->";
    }

    /**
     * Adds a conditional block of the given type to the parent and returns it for its content.
     */
    public static Element addIFElement(Element parent, String condition, short blockType) {
        IFElement block = new IFElement(condition, blockType);
        parent.add(block);
        return block;
    }

    /**
     * Adds a conditional block that other browsers skip, as a comment.
     */
    public static Element addIFComment(Element parent, String condition) {
        return addIFElement(parent, condition, HIDDEN_BLOCK);
    }
}
