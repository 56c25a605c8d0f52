package orge.dom4j;

/**
 * Marks an element of a special node type, such as a style sheet rule, that writers put out in
 * its own form instead of as an XML tag.
 */
public interface ISpeical {

    /** The node type of special elements. */
    public static final short SPECIAL_NODE = 20;

    public short getNodeType();
}
