/*
 * Collects connector rules from a RULES element and later binds connector shapes to the shapes at
 * their two ends. parseRules turns each R child into a five-slot string array: connector idref,
 * start idref, start connectloc, end idref and end connectloc. applyRules resolves those ids
 * through the FileContext. In phase 1 it records unowned connectors in the ShapeUtil's linkInfo
 * map, and in other cases it attaches the connector directly. parseRules must run first, because
 * applyRules always discards the list when it finishes, so each parsed set is applied at most
 * once.
 */
package emo.fc.html;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import emo.commonkit.format.NumberParser2;
import emo.editor.control.EditableObject;
import emo.elbow.ElbowConnector;
import emo.elbow.ShapeObject;
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeUtil;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * 解析过程中的临时状态容器，持有连接线规则等中间数据。
 */
public class LoadState {
    /** 连接线规则列表 */
    private ArrayList<String[]> rules;

    /** 创建空对象 */
    public LoadState() {
    }

    /** 清空连接线规则 */
    public void clearRules() {
        // After this, applyRules returns at once until parseRules builds a new list.
        if (this.rules != null) {
            this.rules.clear();
            this.rules = null;
        }
    }

    /** 应用连接线规则到形状，完成后清空规则 */
    public void applyRules(int phase, FileContext context, ShapeUtil util) {
        try {
            // This covers a call before any parseRules, or a second call after a previous apply
            // has already dropped the list.
            if (this.rules == null) {
                return;
            }
            int count = this.rules.size();
            if (count < 1) {
                return;
            }
            for (int i = 0; i < count; ++i) {
                String[] item = this.rules.get(i);
                // A rule without a connector idref, or whose idref gives -1 from parseSuffixIndex,
                // is skipped without touching any shape.
                if (!StyleParser.hasText(item[0])) continue;
                int shapeId = ShapeReader.parseSuffixIndex(item[0], null);
                if (shapeId == -1) continue;
                int startId = -1, startPos = -1;
                // The start connectloc is parsed only when a start idref exists; otherwise both
                // the start id and the position stay -1. The end slots below follow the same rule.
                if (StyleParser.hasText(item[1])) {
                    startId = ShapeReader.parseSuffixIndex(item[1], null);
                    startPos = NumberParser2.parseInt(item[2]);
                }
                int endId = -1, endPos = -1;
                if (StyleParser.hasText(item[3])) {
                    endId = ShapeReader.parseSuffixIndex(item[3], null);
                    endPos = NumberParser2.parseInt(item[4]);
                }
                // If no item has this id, the call on a null obj throws. The catch then ends the
                // loop, so none of the remaining rules are applied.
                EditableObject obj = context.getItemById(shapeId);
                ShapeObject shape = obj.getShape();
                int shapeType = shape.getType();
                // 仅处理连接线类型的形状
                if (shapeType < 32 || shapeType > 40) continue;
                EditableObject startObj = context.getItemById(startId);
                EditableObject endObj = context.getItemById(endId);
                // In phase 1 an unowned connector is not attached. Its start and end object
                // indexes (-1 when absent) and both connectloc values go into linkInfo under the
                // object id, and the map is created on first use.
                if (obj.getOwner() == null && phase == 1) {
                    if (util.linkInfo == null) {
                        util.linkInfo = new HashMap();
                    }
                    util.linkInfo.put(obj.getObjectId(), new int[]{
                            startObj == null ? -1 : startObj.getIndex(),
                            endObj == null ? -1 : endObj.getIndex(),
                            startPos,
                            endPos});
                    continue;
                }
                // The cast depends on the type range check above, which lets only types 32 to 40
                // reach this point.
                ElbowConnector connector = (ElbowConnector) shape;
                connector.attachStart(obj, startObj, false);
                connector.attachEnd(obj, endObj, false);
                connector.setStartLoc(startPos);
                connector.setEndPointIndex(endPos); // choice: endPos is the end connectloc, the site that the phase-1 path stores as links[3] and ShapeUtil applies with setEndPointIndex (setEndX moves the line's end x)
            }
        } catch (Exception exception) {
            // suppressed
        } finally {
            // The finally block runs even after an exception, so a failed pass still discards the
            // rules and a retry needs a fresh parseRules.
            if (this.rules != null) {
                this.rules.clear();
                this.rules = null;
            }
        }
    }

    /**
     * 读取RULES子节点中的连接规则。
     *
     * @param node 包含RULES子节点的节点
     */
    public void parseRules(Node node) {
        Node rulesNode = StyleParser.getChildByName(node, "RULES");
        // Node type 1 is the DOM element type. Without a RULES element child the current list is
        // left as it is.
        if (rulesNode == null || rulesNode.getNodeType() != 1) {
            return;
        }
        List children = ((Element) rulesNode).content();
        if (children == null) {
            return;
        }
        int count = children.size();
        // Any earlier list is replaced. The capacity counts all content nodes, including non-R
        // ones.
        this.rules = new ArrayList(count);
        for (int i = 0; i < count; ++i) {
            Node rule = (Node) children.get(i);
            // Only children named R become rules, and the connector idref is read before the
            // element check below.
            if (rule == null || !"R".equals(rule.getName())) continue;
            String[] item = new String[5];
            item[0] = ((Element) rule).attributeValue("idref");
            if (rule.getNodeType() != 1) continue;
            List subChildren = ((Element) rule).content();
            // An R with no content list is dropped. An R with empty content is still added, with
            // only its connector idref set.
            if (subChildren == null) continue;
            int subCount = subChildren.size();
            for (int j = 0; j < subCount; ++j) {
                Node proxy = (Node) subChildren.get(j);
                if (proxy == null || !"PROXY".equals(proxy.getName())) continue;
                Element proxyElem = (Element) proxy;
                String isStart = proxyElem.attributeValue("start");
                String isEnd = proxyElem.attributeValue("end");
                String idref = proxyElem.attributeValue("idref");
                String pos = proxyElem.attributeValue("connectloc");
                // A PROXY with start="true" fills the start slots even if end is also true.
                // Otherwise end="true" fills the end slots, and a later PROXY for the same end
                // overwrites an earlier one.
                if ("true".equals(isStart)) {
                    item[1] = idref;
                    item[2] = pos;
                    continue;
                }
                if (!"true".equals(isEnd)) continue;
                item[3] = idref;
                item[4] = pos;
            }
            this.rules.add(item);
        }
    }
}
