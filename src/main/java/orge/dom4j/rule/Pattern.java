/*
 * Node filter that tests nodes with matches and also reports a match type, name, priority and
 * union parts.
 */
package orge.dom4j.rule;

import org.dom4j.Node;
import org.dom4j.NodeFilter;

public interface Pattern extends NodeFilter {

    public short getMatchType();

    public String getMatchesNodeName();

    public Pattern[] getUnionPatterns();

    public double getPriority();

    public boolean matches(Node node);

}
