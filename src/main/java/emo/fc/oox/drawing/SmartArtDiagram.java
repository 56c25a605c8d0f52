/*
 * Builds an in-memory model of one SmartArt diagram from its XML parts and turns the text of its
 * points into WordprocessingML paragraphs. The constructor parses the data model first, linking
 * points through their connections. It then parses the layout definition tree and the drawing's
 * shape tree, and finally builds the bullet templates and reads the reversed flag, both of which
 * need the parsed points. Layout conditions (choose, if, else) are evaluated against a point to
 * pick the layout branch, and so the layout shape, for a presentation point. buildPointParagraphs
 * works on copies of point text bodies, and getTextBody builds new elements. The layout node,
 * layout shape and converted text lookups are cached lazily until release empties them.
 */
package emo.fc.oox.drawing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import emo.commonkit.format.NumberParser2;
import emo.drawing.shape.ShapeObject;
import emo.fc.convert.ShapeUtil;
import emo.fc.ooxml.OoxConstants;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.tree.DefaultElement;

/**
 * SmartArt diagram: data model points, layout definition and drawing shapes,
 * with conversion of point text into WordprocessingML paragraphs.
 */
public class SmartArtDiagram {
    // Points from the data model ptLst.
    public List<DiagramPoint> points;
    // Data model bg node.
    public Element background;
    // Data model whole node.
    public Element wholeStyle;
    // Data model extLst node.
    public Element extension;
    // Root layout node parsed from the layout definition.
    public LayoutNode layoutRoot;
    // Layout type identifier of the document point.
    public String layoutPath;
    // Layout description.
    public String description;
    // Category priorities by category type.
    public HashMap<String, Integer> categoryPriorities;
    // Default style identifier.
    public String defaultStyle;
    // Layout unique identifier.
    public String uniqueId;
    // Color style type identifier of the document point.
    public String rootModelType;
    /**
     * Nested element maps; release clears the content of every element held at the inner level
     * before emptying both levels.
     */
    public HashMap<String, HashMap<String, Element>> nodeElements;
    // Quick style type identifier of the document point.
    public String rootCategory;
    /**
     * Same two-level layout as nodeElements and cleared by release in the same way.
     */
    public HashMap<String, HashMap<String, Element>> presentationElements;
    /**
     * release empties this element's content and drops the reference.
     */
    public Element txBodyTemplate;
    /**
     * release empties this element's content and drops the reference.
     */
    public Element nodeProperties;
    /**
     * release empties this element's content and drops the reference.
     */
    public Element quickStyle;
    // Drawing sp elements keyed by modelId.
    private HashMap<String, Element> shapesById;
    // Drawing sp elements that have a modelId.
    private List<Element> shapes;
    // Layout shape cache keyed by presentation name.
    private HashMap<String, Element> shapeCache;
    // Converted text bodies keyed by modelId.
    private HashMap<String, Element> textBodyCache;
    // Whether the drawing spTree has been loaded.
    private boolean spTreeLoaded;
    // Whether the first shape child of the document point has dir="rev".
    public boolean reversed;
    // Layout node lookup cache by name.
    private HashMap<String, LayoutNode> layoutNodeCache;

    // Template element for bullet font, buFont (typeface="Wingdings", charset="2").
    private Element buFont;
    // Template element for bullet character, buChar (char="l").
    private Element buChar;
    // Template element for paragraph properties.
    private Element pPr;
    // Template element for text run.
    private Element run;
    // Template element for number properties.
    private Element numPr;
    // Template element for indent level.
    private Element ilvl;
    // Template element for number ID.
    private Element numId;

    /**
     * The call order matters: parseDataModel fills points and layoutPath, which
     * initBulletTemplates, detectReversed and the bullet rules read. Each of the three parse
     * methods logs and swallows its own exceptions, so a failing part leaves its fields unset
     * rather than aborting construction.
     */
    public SmartArtDiagram(Element dataModel, Element layoutDef, Element colorsDef, Element styleDef, Element drawing) {
        parseDataModel(dataModel);
        parseLayoutDefinition(layoutDef);
        parseShapeTree(drawing);
        initBulletTemplates();
        detectReversed();
    }

    /**
     * Recursively searches for targetPoint below node, returning depth + 1 for a
     * direct child and larger values for deeper descendants, or 0 if not found.
     * A node without children searches its siblings at the same depth.
     */
    private int findNodeDepth(DiagramPoint node, DiagramPoint targetPoint, int depth) {
        List<DiagramPoint> children = node.getChildren();
        // Leaf case: a node with no children cannot contain the target, so the search moves
        // sideways to its siblings and keeps the current depth.
        if (children == null || children.size() == 0) {
            DiagramPoint parent = node.getParent();
            if (parent != null) {
                List<DiagramPoint> siblings = parent.getChildren();
                if (siblings != null && siblings.size() > 1) {
                    int sibLen = siblings.size();
                    for (int k = 0; k < sibLen; k++) {
                        DiagramPoint sib = siblings.get(k);
                        // A sibling counts at the same depth as the node itself, so depth is
                        // returned unchanged rather than depth + 1.
                        if (sib != node && sib == targetPoint) {
                            return depth;
                        }
                    }
                    // Recurse into siblings.
                    for (int k = 0; k < sibLen; k++) {
                        DiagramPoint sib = siblings.get(k);
                        if (sib != node) {
                            // Each other sibling is searched with the same depth, and the first
                            // positive result is taken.
                            int r = findNodeDepth(sib, targetPoint, depth);
                            if (r > 0) {
                                return r;
                            }
                        }
                    }
                }
            }
            // Callers read 0 as level 0, so a sibling found at depth 0 and a miss lead to the same
            // level.
            return 0;
        }
        // Direct child?
        int cLen = children.size();
        // Target among the direct children sits one level below this node. Example: starting from
        // the first child with depth 0, a child of it gives 1.
        for (int i = 0; i < cLen; i++) {
            if (children.get(i) == targetPoint) {
                return depth + 1;
            }
        }
        // Recurse from this node.
        cLen = children.size();
        // Depth-first descent, one level deeper per step: a grandchild of the start node searched
        // with depth 0 returns 2.
        for (int i = 0; i < cLen; i++) {
            int r = findNodeDepth(children.get(i), targetPoint, depth + 1);
            if (r > 0) {
                return r;
            }
        }
        return 0;
    }

    /**
     * Depth-first, pre-order search that returns the first node whose name equals name. name must
     * be non-null, since equals is called on it; findLayoutNode checks this before calling.
     */
    private LayoutNode findLayoutNodeIn(LayoutNode node, String name) {
        if (name.equals(node.name)) {
            return node;
        }
        List<LayoutNode> children = node.children;
        // A node without children ends this branch of the search.
        if (children == null || children.size() == 0) {
            return null;
        }
        int len = children.size();
        for (int i = 0; i < len; i++) {
            LayoutNode child = children.get(i);
            if (!child.hasLayoutChild && !child.isLayoutNode) { // choice: inTree/inLayout read as LayoutNode.hasLayoutChild (ancestor of a layoutNode) / isLayoutNode
                continue;
            }
            // The first match in document order wins, so a name used twice resolves to its
            // earliest occurrence.
            LayoutNode result = findLayoutNodeIn(child, name);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Picks the if or else branch of the choose node layoutNode that holds for point. That
     * branch's own shape wins; otherwise nested choose children with shapes are searched in order.
     * layoutNode must have a matching branch, because the result of findMatchingChild is read
     * without a check.
     */
    private Element findShapeElement(LayoutNode layoutNode, DiagramPoint point) {
        LayoutNode matched = findMatchingChild(layoutNode, point);
        Element shape = matched.shape;
        if (shape != null) {
            return shape;
        }
        List<LayoutNode> children = matched.children;
        if (children == null || children.size() == 0) {
            return null;
        }
        int len = children.size();
        for (int i = 0; i < len; i++) {
            LayoutNode child = children.get(i);
            if (child.nodeType != 2 || !child.hasShape) { // choice: kind is LayoutNode.nodeType (2 choose, 3 if, 4 else); mapped is hasShape
                continue;
            }
            // The recursion applies the same branch selection one level deeper with the same
            // point.
            shape = findShapeElement(child, point);
            if (shape != null) {
                return shape;
            }
        }
        // Reached after every nested choose was tried without a result, so shape is null here.
        return shape;
    }

    /**
     * Creates a text run from the run template, copying the attributes and
     * children of the given properties element into its rPr.
     */
    private Element createTextRun(String text, Element point) {
        // Copying the template keeps the shared run template empty for later calls.
        Element pRun = run.createCopy();
        Element rPr = pRun.element("rPr");
        // The properties element lends its attributes, such as sz, to the new rPr. Every call in
        // this class passes the paragraph's endParaRPr.
        rPr.appendAttributes(point);
        List<Element> list = point.elements();
        if (list != null) {
            int len = list.size();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    // Children such as fills and fonts are copied, so the source element keeps
                    // them and can still be appended to the paragraph afterwards.
                    rPr.add(list.get(i).createCopy());
                }
            }
        }
        // The same variable now holds the template's t element, which receives the text.
        rPr = pRun.element("t");
        rPr.addText(text);
        return pRun;
    }

    /**
     * Maps a DrawingML pPr to a WordprocessingML pPr: algn -> jc,
     * fontAlgn -> textAlignment, lvl -> numPr/ilvl, buChar -> numPr/numId;
     * other attributes and child elements are copied.
     */
    private Element createParagraphProperties(Element el, Namespace wNS) {
        // Builds a fresh pPr in the given namespace rather than editing el, so the DrawingML
        // source stays intact.
        Element pEl = new DefaultElement("pPr", wNS);
        List<Attribute> list = el.attributes();
        // r holds the numPr once created, so an lvl attribute and a buChar child share a single
        // numPr.
        Element r = null;
        String nuV;
        if (list != null) {
            int len = list.size();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    Attribute attr = list.get(i);
                    nuV = attr.getName();
                    String value = attr.getValue();
                    // Alignment values l, ctr, r, just and dist map to left, center, right, both
                    // and distribute. Any other value, such as justLow, becomes center.
                    if ("algn".equals(nuV)) {
                        Element jc = new DefaultElement("jc", wNS);
                        if ("l".equals(value)) {
                            jc.addAttribute("val", "left");
                        } else if ("ctr".equals(value)) {
                            jc.addAttribute("val", "center");
                        } else if ("r".equals(value)) {
                            jc.addAttribute("val", "right");
                        } else if ("just".equals(value)) {
                            jc.addAttribute("val", "both");
                        } else if ("dist".equals(value)) {
                            jc.addAttribute("val", "distribute");
                        } else {
                            jc.addAttribute("val", "center");
                        }
                        pEl.add(jc);
                    } else if ("fontAlgn".equals(nuV)) {
                        // Font alignment falls back to center for unknown values, as algn does.
                        Element ta = new DefaultElement("textAlignment", wNS);
                        if ("ctr".equals(value)) {
                            ta.addAttribute("val", "center");
                        } else if ("t".equals(value)) {
                            // Top
                            ta.addAttribute("val", "top");
                        } else if ("base".equals(value)) {
                            // Baseline
                            ta.addAttribute("val", "baseline");
                        } else if ("b".equals(value)) {
                            // Bottom
                            ta.addAttribute("val", "bottom");
                        } else if ("auto".equals(value)) {
                            ta.addAttribute("val", "auto");
                        } else {
                            ta.addAttribute("val", "center");
                        }
                        pEl.add(ta);
                    } else if ("lvl".equals(nuV)) {
                        // The level becomes a numPr holding an ilvl.
                        r = new DefaultElement("numPr", wNS);
                        Element ilvl = new DefaultElement("ilvl", wNS);
                        // The level value is copied as written, so lvl="2" becomes ilvl val="2".
                        ilvl.addAttribute("val", value);
                        r.add(ilvl);
                        pEl.add(r);
                    } else {
                        // Attributes without a mapping, such as marL or indent, are copied with
                        // their DrawingML names onto the new pPr.
                        pEl.addAttribute(nuV, value);
                    }
                }
            }
        }
        // Child elements: buChar becomes a numId in the numPr, the rest are copied.
        List<Element> children = el.elements();
        if (children != null && children.size() > 0) {
            int len = children.size();
            Element ch;
            Element it = null;
            String nu;
            for (int i = 0; i < len; i++) {
                ch = children.get(i);
                nu = ch.getName();
                if ("buChar".equals(nu)) {
                    // Attributes are handled before children, so a numPr created for lvl is reused
                    // here. With lvl="1" and a buChar, the result is one numPr holding ilvl 1 and
                    // then numId. Without lvl, the numPr holds only the numId.
                    if (r == null) {
                        r = new DefaultElement("numPr", wNS);
                        pEl.add(r);
                    }
                    // numId is the isSmartArt template from initBulletTemplates, copied so the
                    // template stays unattached; the bullet character itself is not carried over.
                    r.add(numId.createCopy());
                } else {
                    // Other children, such as buFont, spacing or tab stops, are copied unchanged.
                    it = ch.createCopy();
                    pEl.add(it);
                }
            }
        }
        return pEl;
    }

    /**
     * Parses the data model: points, connections, bg, whole and extLst.
     */
    private void parseDataModel(Element layoutXML) {
        // A missing data model leaves points null.
        if (layoutXML == null) {
            return;
        }
        try {
            List<Element> list = layoutXML.elements();
            if (list == null || list.size() == 0) {
                return;
            }
            int len = list.size();
            for (int i = 0; i < len; i++) {
                Element el = list.get(i);
                String name = el.getName();
                // ptLst must precede cxnLst in the document, because parseConnections resolves ids
                // through findPoint over the points parsed so far.
                if ("ptLst".equals(name)) {
                    parsePoints(el);
                } else if ("cxnLst".equals(name)) {
                    parseConnections(el);
                } else if ("extLst".equals(name)) {
                    if (el.elements() != null) {
                        // The element is kept by reference, so release later empties this node of
                        // the passed data model itself.
                        extension = el;
                    }
                } else if ("bg".equals(name)) {
                    if (el.elements() != null) {
                        background = el;
                    }
                } else if ("whole".equals(name)) {
                    if (el.elements() != null) {
                        wholeStyle = el;
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged, not thrown; fields set before the failure keep their values.
            ShapeUtil.logException(e);
        }
    }

    /**
     * Compares two integers with an operator (equ, gt, gte, lt, lte, neq).
     */
    private boolean compareValue(int left, String operator, int right) {
        // An operator other than the six listed matches no branch and falls through to false.
        // Example: gte with 2 and 2 is true, while gt with the same values is false.
        if ("equ".equals(operator)) {
            if (left == right) {
                return true;
            }
        } else if ("gt".equals(operator)) {
            if (left > right) {
                return true;
            }
        } else if ("gte".equals(operator)) {
            if (left >= right) {
                return true;
            }
        } else if ("lt".equals(operator)) {
            if (left < right) {
                return true;
            }
        } else if ("lte".equals(operator)) {
            if (left <= right) {
                return true;
            }
        } else if ("neq".equals(operator)) {
            if (left != right) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines whether the point's first paragraph gets a bullet, based on the
     * layout type, the point's presentation name and its number of text children.
     */
    private boolean matchesLayoutChildRule(DiagramPoint dPoint, int childCount) {
        // The layout id is cut after its last slash, so a path ending in /vList2 gives vList2, and
        // an id without a slash is used whole.
        String layoutName = layoutPath;
        layoutName = layoutName.substring(layoutName.lastIndexOf("/") + 1);
        // The point's presentation name selects which shape of the layout gets a bullet on its
        // first paragraph.
        String constraint = dPoint.getPresName();
        if ("bList2".equals(layoutName) && "childRect".equals(constraint)) {
            return true;
        }
        if ("vList2".equals(layoutName) && "childText".equals(constraint)) {
            return true;
        }
        if ("list1".equals(layoutName) && "childText".equals(constraint)) {
            return true;
        }
        if ("hList1".equals(layoutName) && "desTx".equals(constraint)) {
            return true;
        }
        if ("hList2".equals(layoutName) && "childNode".equals(constraint)) {
            return true;
        }
        if ("vList5".equals(layoutName) && "descendantText".equals(constraint)) {
            return true;
        }
        if ("chevron2".equals(layoutName) && "descendantText".equals(constraint)) {
            return true;
        }
        if ("vList6".equals(layoutName) && "childShp".equals(constraint)) {
            return true;
        }
        if ("target3".equals(layoutName)
            && ("rect1ChTx".equals(constraint) || "rect2ChTx".equals(constraint)
            || "rect3ChTx".equals(constraint) || "rect4ChTx".equals(constraint)
            || "rect5ChTx".equals(constraint) || "rect6ChTx".equals(constraint)
            || "rect7ChTx".equals(constraint))) {
            return true;
        }
        if ("StepDownProcess".equals(layoutName)
            && ("ChildText".equals(constraint) || "FinalChildText".equals(constraint))) {
            return true;
        }
        if ("process3".equals(layoutName) && "desTx".equals(constraint)) {
            return true;
        }
        if ("hProcess4".equals(layoutName) && ("childNode1".equals(constraint) || "childNode2".equals(constraint))) {
            return true;
        }
        // Some layouts bullet the first paragraph only when the point presents two or more
        // children; with one child the rule fails.
        if ("hProcess6".equals(layoutName) && "childTextVisible".equals(constraint) && childCount >= 2) {
            return true;
        }
        if ("CircleAccentTimeline".equals(layoutName) && "desTx".equals(constraint)) {
            return true;
        }
        if ("chevron1".equals(layoutName) && "desTx".equals(constraint)) {
            return true;
        }
        if ("CircleArrowProcess".equals(layoutName)
            && ("Child1".equals(constraint) || "Child2".equals(constraint) || "Child3".equals(constraint)
            || "Child4".equals(constraint) || "Child5".equals(constraint) || "Child6".equals(constraint)
            || "Child7".equals(constraint))) {
            return true;
        }
        if ("gear1".equals(layoutName) && ("gear1ch".equals(constraint) || "gear2ch".equals(constraint) || "gear3ch".equals(constraint))) {
            return true;
        }
        if ("cycle4".equals(layoutName) && ("child1".equals(constraint) || "child2".equals(constraint)
            || "child3".equals(constraint) || "child4".equals(constraint))) {
            return true;
        }
        if ("radial2".equals(layoutName) && "childNode".equals(constraint)) {
            return true;
        }
        if (("pyramid1".equals(layoutName) || "pyramid3".equals(layoutName)) && "acctBkgd".equals(constraint)) {
            return true;
        }
        if ("TitlePictureLineup".equals(layoutName) && "Child".equals(constraint) && childCount >= 2) {
            return true;
        }
        if ("AscendingPictureAccentProcess".equals(layoutName) && childCount >= 2
            && ("desTx1".equals(constraint) || "desTx2".equals(constraint) || "desTx3".equals(constraint)
            || "desTx4".equals(constraint) || "desTx5".equals(constraint) || "desTx6".equals(constraint)
            || "desTx7".equals(constraint))) {
            return true;
        }
        if ("TitledPictureBlocks".equals(layoutName) && childCount >= 2
            && ("desTx1".equals(constraint) || "desTxMid".equals(constraint) || "desTxN".equals(constraint))) {
            return true;
        }
        if ("hProcess3".equals(layoutName) && "desTx".equals(constraint)) {
            return true;
        }
        if ("TitledPictureBlocks".equals(layoutName) && childCount >= 2 && "ChildText".equals(constraint)) {
            return true;
        }
        // Any layout or presentation name not listed leaves the first paragraph without a bullet.
        return false;
    }

    /**
     * Evaluates a variable condition: attrName operator value (dir, animLvl, animOne, bulletEnabled, chMax, ...).
     * Unset variables are compared against their default values.
     */
    private boolean evaluateRule(DiagramPoint point, String attrName, String operator, String value) {
        // Only chMax and chPref use the operator; the other variables match by string equality
        // whatever the operator, and an unknown attrName returns false.
        if ("dir".equals(attrName)) {
            // An unset dir counts as norm, so a dir condition with value norm holds for a point
            // with no dir.
            if (point.getDir() == null) {
                if ("norm".equals(value)) {
                    return true;
                }
            } else {
                if (point.getDir().equals(value)) {
                    return true;
                }
            }
        } else if ("animLvl".equals(attrName)) {
            if (point.getAnimLevel() == null) {
                if ("none".equals(value)) {
                    return true;
                }
            } else {
                if (point.getAnimLevel().equals(value)) {
                    return true;
                }
            }
        } else if ("animOne".equals(attrName)) {
            if (point.getAnimOne() == null) {
                if ("one".equals(value)) {
                    return true;
                }
            } else {
                if (point.getAnimOne().equals(value)) {
                    return true;
                }
            }
        } else if ("bulletEnabled".equals(attrName)) {
            if (point.getBulletEnabled() == null) {
                if ("false".equals(value) || "0".equals(value)) {
                    return true;
                }
            } else {
                if (point.getBulletEnabled().equals(value)) {
                    return true;
                }
            }
        } else if ("chMax".equals(attrName)) {
            if (point.getChMax() == null) {
                // An unset chMax compares as -1: chMax gte 0 is false and chMax lt 1 is true.
                return compareValue(-1, operator, NumberParser2.parseInt(value));
            }
            return compareValue(NumberParser2.parseInt(point.getChMax()), operator, NumberParser2.parseInt(value));
        } else if ("chPref".equals(attrName)) {
            if (point.getChPref() == null) {
                return compareValue(-1, operator, NumberParser2.parseInt(value));
            }
            return compareValue(NumberParser2.parseInt(point.getChPref()), operator, NumberParser2.parseInt(value));
        } else if ("hierBranch".equals(attrName)) {
            if (point.getHierBranch() == null) {
                if ("std".equals(value)) {
                    return true;
                }
            } else {
                if (point.getHierBranch().equals(value)) {
                    return true;
                }
            }
        } else if ("orgChart".equals(attrName)) {
            if (point.getOrgChart() == null) {
                if ("false".equals(value) || "0".equals(value)) {
                    return true;
                }
            } else {
                if (point.getOrgChart().equals(value)) {
                    return true;
                }
            }
        } else if ("exact".equals(attrName)) {
            // The exact variable is read from the point's resize handles, whose unset value counts
            // as rel.
            if (point.getResizeHandles() == null) {
                if ("rel".equals(value)) {
                    return true;
                }
            } else {
                if (point.getResizeHandles().equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds the child layout node matching the current point: the first
     * satisfied if branch, or the else branch when reached first.
     */
    private LayoutNode findMatchingChild(LayoutNode node, DiagramPoint point) {
        // Only a choose node (type 2) has branches; any other node, a null node or a null point
        // returns null.
        if (node == null || node.nodeType != 2) {
            return null;
        }
        if (point == null) {
            return null;
        }
        List<LayoutNode> children = node.children;
        if (children == null || children.size() == 0) {
            return null;
        }

        int len = children.size();
        // Children are tried in document order and the first success ends the search. An else
        // placed before an if wins even when the if would hold, and null means no branch applies.
        for (int i = 0; i < len; i++) {
            LayoutNode lNode = children.get(i);
            if (lNode.nodeType == 3) {
                // If branch: returned when its condition holds.
                if (evaluateCondition(lNode, point)) {
                    return lNode;
                }
            } else if (lNode.nodeType == 4) {
                // Else branch.
                return lNode;
            }
        }
        return null;
    }

    /**
     * Converts a DrawingML text run into a WordprocessingML run, preserving
     * character format.
     */
    private Element convertRun(Element sRun, Namespace wNS) {
        // Builds a new run holding an rPr and a copy of the source t element, which keeps its
        // DrawingML name; the DrawingML run is read but not changed.
        Element wRun = new DefaultElement("r", wNS);
        Element wrPr = new DefaultElement("rPr", wNS);
        wRun.add(wrPr);
        // The source run must have an rPr and a t, since both are read without a null check.
        Element srPr = sRun.element("rPr");
        List<Attribute> list = srPr.attributes();
        if (list != null && list.size() > 0) {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                Attribute attr = list.get(i);
                String value = attr.getValue();
                String name = attr.getName();
                if ("sz".equals(name)) {
                    // Hundredths of a point to half-points.
                    float ft = NumberParser2.parseFloat(value, 2000.0f)
                            / 100.0f * 2.0f;
                    Element warSz = new DefaultElement("sz", wNS);
                    // The int cast truncates: sz=1875 gives 37.5 and is written as 37, while
                    // sz=1800 gives 36.
                    warSz.addAttribute("val", Integer.toString((int) ft));
                    wrPr.add(warSz);
                    // The same value is written to szCs, so complex-script text gets the same
                    // size.
                    warSz = new DefaultElement("szCs", wNS);
                    warSz.addAttribute("val", Integer.toString((int) ft));
                    wrPr.add(warSz);
                } else if ("kern".equals(name)) {
                    // Hundredths of a point to half-points.
                    float ft = NumberParser2.parseFloat(value, 2000.0f)
                            / 100.0f * 2.0f;
                    // kern goes through the same conversion, so kern=1200 becomes 24.
                    Element warSz = new DefaultElement("kern", wNS);
                    warSz.addAttribute("val", Integer.toString((int) ft));
                    wrPr.add(warSz);
                } else if ("b".equals(name)) {
                    // Bold
                    if (!"1".equals(value)) {
                        // b="0", or any value other than 1, adds nothing.
                        continue;
                    }
                    Element prop = new DefaultElement("b", wNS);
                    wrPr.add(prop);
                } else if ("i".equals(name)) {
                    // Italic
                    if (!"1".equals(value)) {
                        continue;
                    }
                    Element prop = new DefaultElement("i", wNS);
                    wrPr.add(prop);
                } else if ("u".equals(name)) {
                    // Underline type
                    Element prop = new DefaultElement("u", wNS);
                    // sng, dotDotDashHeavy, heavy and wavyDbl are renamed; other underline values
                    // are copied unchanged.
                    if ("sng".equals(value)) {
                        prop.addAttribute("val", "single");
                    } else if ("dotDotDashHeavy".equals(value)) {
                        prop.addAttribute("val", "dashDotDotHeavy");
                    } else if ("heavy".equals(value)) {
                        prop.addAttribute("val", "thick");
                    } else if ("wavyDbl".equals(value)) {
                        prop.addAttribute("val", "wavyDouble");
                    } else {
                        prop.addAttribute("val", value);
                    }
                    wrPr.add(prop);
                } else if ("strike".equals(name)) {
                    // Strikethrough
                    Element prop;
                    // noStrike and any other value add nothing.
                    if ("sngStrike".equals(value)) {
                        prop = new DefaultElement("strike", wNS);
                    } else if ("dblStrike".equals(value)) {
                        prop = new DefaultElement("dstrike", wNS);
                    } else {
                        continue;
                    }
                    wrPr.add(prop);
                } else if ("cap".equals(name)) {
                    // Capitals
                    Element prop;
                    if ("small".equals(value)) {
                        prop = new DefaultElement("smallCaps", wNS);
                    } else if ("all".equals(value)) {
                        prop = new DefaultElement("caps", wNS);
                    } else {
                        continue;
                    }
                    wrPr.add(prop);
                } else if ("baseline".equals(name)) {
                    // Superscript and subscript
                    Element prop;
                    // Only the sign of baseline matters: 30000 and 1 both take the superscript
                    // path, and 0 adds nothing.
                    if (NumberParser2.parseInt(value, 0) > 0) {
                        // Superscript
                        prop = new DefaultElement("u", wNS);
                        prop.addAttribute("val", "superscript");
                    } else if (NumberParser2.parseInt(value, 0) < 0) {
                        // Subscript
                        prop = new DefaultElement("u", wNS);
                        prop.addAttribute("val", "subscript");
                    } else {
                        continue;
                    }
                    wrPr.add(prop);
                } else {
                    // Unmapped attributes, such as lang or dirty, are copied onto the new rPr
                    // under their DrawingML names.
                    wrPr.addAttribute(name, attr.getValue());
                }
            }
        }

        // rPr child elements: fonts, fills and the rest.
        List<Element> children = srPr.elements();
        if (children != null && children.size() > 0) {
            int len = children.size();
            // One rFonts is created on first need and shared, so latin and ea end up as ascii and
            // eastAsia on the same element.
            Element wrFonts = null;
            Element textFill = null;
            for (int i = 0; i < len; i++) {
                Element el = children.get(i);
                String name = el.getName();
                if ("latin".equals(name)) {
                    if (wrFonts == null) {
                        wrFonts = new DefaultElement("rFonts", wNS);
                        wrPr.add(wrFonts);
                    }
                    wrFonts.addAttribute("ascii", el.attributeValue("typeface"));
                } else if ("ea".equals(name)) {
                    // East Asian font
                    if (wrFonts == null) {
                        wrFonts = new DefaultElement("rFonts", wNS);
                        wrPr.add(wrFonts);
                    }
                    wrFonts.addAttribute("eastAsia", el.attributeValue("typeface"));
                } else if ("solidFill".equals(name)) {
                    // Font color
                    Element we = el.element("srgbClr");
                    // Only an srgbClr becomes a direct color; a solidFill holding a scheme color
                    // or another color form is copied whole into textFill.
                    if (we != null) {
                        Element color = new DefaultElement("color", wNS);
                        color.addAttribute("val", we.attributeValue("val"));
                        wrPr.add(color);
                    } else {
                        if (textFill == null) {
                            textFill = new DefaultElement("textFill", wNS);
                            wrPr.add(textFill);
                        }
                        textFill.add(el.createCopy());
                    }
                } else if ("noFill".equals(name) || "gradFill".equals(name) || "blipFill".equals(name)
                    || "pattFill".equals(name) || "grpFill".equals(name)) {
                    // Text fill
                    if (textFill == null) {
                        textFill = new DefaultElement("textFill", wNS);
                        wrPr.add(textFill);
                    }
                    textFill.add(el.createCopy());
                } else {
                    // Children without a mapping, such as effects or hyperlinks, are copied as
                    // they are.
                    Element copy = el.createCopy();
                    wrPr.add(copy);
                }
            }
        }
        // Run text
        wRun.add(sRun.element("t").createCopy());

        return wRun;
    }

    /**
     * Parses the pt children of ptLst into points and records the type
     * identifiers of the document point.
     */
    private void parsePoints(Element ptRoot) {
        Element el;
        List<Element> children = ptRoot.elements();
        if (children == null) {
            return;
        }
        int len = children.size();
        if (len == 0) {
            return;
        }
        // points is created on first use, so a second ptLst appends to the same list.
        if (points == null) {
            points = new ArrayList<DiagramPoint>();
        }

        DiagramPoint dp;
        String name;
        for (int i = 0; i < len; i++) {
            el = children.get(i);
            name = el.getName();
            if ("pt".equals(name)) {
                dp = new DiagramPoint(el);
                points.add(dp);
                // The document point (type 1) supplies the layout, color and quick style ids; if
                // several exist, the last one parsed wins.
                if (dp.type == 1) {
                    layoutPath = dp.loTypeId;
                    rootModelType = dp.csTypeId;
                    rootCategory = dp.qsTypeId;
                }
            }
        }
        // Resolve linked points after all points are parsed.
        resolvePresentationLinks();
    }

    /**
     * Determines whether a top-level child paragraph is shown without a bullet,
     * based on the layout type and the point's presentation name.
     */
    private boolean matchesHiddenRule(DiagramPoint dPoint, int level) {
        // Uses the same layout name extraction as matchesLayoutChildRule. Every rule requires
        // level 0, so deeper paragraphs never hide their bullet through this method.
        String layoutName = layoutPath;
        layoutName = layoutName.substring(layoutName.lastIndexOf("/") + 1);
        String constraint = dPoint.getPresName();
        if (level == 0 && "hProcess7".equals(layoutName) && "childNode".equals(constraint)) {
            return true;
        }
        if (level == 0 && "BlockDescendingList".equals(layoutName) && ("childText_1".equals(constraint)
            || "childText_2".equals(constraint) || "childText_3".equals(constraint)
            || "childText_4".equals(constraint) || "childText_5".equals(constraint)
            || "childText_6".equals(constraint) || "childText_7".equals(constraint))) {
            return true;
        }
        return level == 0 && "CaptionedPictures".equals(layoutName) && "Child".equals(constraint);
    }

    /**
     * Returns the point with the given modelId, or null.
     */
    private DiagramPoint findPoint(String modelId) {
        // Linear search returning the first point with that id; a null id or an unparsed point
        // list gives null.
        if (modelId != null) {
            List<DiagramPoint> list = this.points;
            if (list != null) {
                int len = list.size();
                for (int i = 0; i < len; i++) {
                    DiagramPoint p = this.points.get(i);
                    if (modelId.equals(p.modelId)) {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Parses the cxn children of cxnLst and links the source and destination points.
     */
    private void parseConnections(Element cxnRoot) {
        // Connections are applied in document order, and the parsed srcOrd or destOrd is passed
        // along with each link.
        List<Element> list = cxnRoot.elements();
        if (list != null && list.size() != 0) {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                Element el = list.get(i);
                if ("cxn".equals(el.getName())) {
                    String type = el.attributeValue("type");
                    String srcId = el.attributeValue("srcId");
                    String destId = el.attributeValue("destId");
                    String srcOrd = el.attributeValue("srcOrd");
                    String destOrd = el.attributeValue("destOrd");
                    String parTransId = el.attributeValue("parTransId");
                    String sibTransId = el.attributeValue("sibTransId");
                    // Both ends are looked up among the parsed points. An id with no point yields
                    // null, and the link calls below need non-null ends.
                    DiagramPoint src = findPoint(srcId);
                    DiagramPoint dest = findPoint(destId);
                    // A missing type or the first entry of OoxConstants.CXN_TYPES is a
                    // parent-child link with transitions. The second entry links a data point with
                    // its presentation point, and the third is a parent-child link without
                    // transitions.
                    if (type != null && !OoxConstants.CXN_TYPES[0].equals(type)) {
                        if (OoxConstants.CXN_TYPES[1].equals(type)) {
                            src.addShapeChild(dest, NumberParser2.parseInt(srcOrd)); // choice: a presOf link is the data point's presenting child (addShapeChild) and the presentation point's presented child (addPresChild)
                            dest.addPresChild(src, NumberParser2.parseInt(destOrd));
                        } else if (OoxConstants.CXN_TYPES[2].equals(type)) {
                            // The parent is set before the child is added, as in the default
                            // branch.
                            dest.setParent(src);
                            src.addChild(dest, NumberParser2.parseInt(srcOrd));
                        }
                    } else {
                        // No type or the default type: parent-child link with transitions.
                        dest.setParent(src);
                        src.addChild(dest, NumberParser2.parseInt(srcOrd));
                        // Both transition ids, when present, are passed to setTransition on the
                        // destination: the parent transition first, then the sibling transition.
                        if (parTransId != null) {
                            dest.setTransition(findPoint(parTransId)); // choice: DiagramPoint keeps a point's transition with setTransition (type-4 points only)
                        }
                        if (sibTransId != null) {
                            dest.setTransition(findPoint(sibTransId));
                        }
                    }
                }
            }
        }
    }

    /**
     * Evaluates a layout if condition (cnt, var or pos function) for the point.
     */
    private boolean evaluateCondition(LayoutNode node, DiagramPoint point) {
        // The function, argument, operator, value, axis and point type all come from the if node.
        String function = node.getFunc();
        String argument = node.getArg();
        String operator = node.getOp();
        String value = node.getVal();
        String axis = node.getAxis();
        String pointType = node.getPtType();
        // Counts and positions are taken on the data model. A presentation point is replaced by
        // its data point, and a transition point (type 3 or 4) by the point owning the transition.
        if (point.type == 5) {
            point = point.getShapeRef(); // choice: a presentation point's data point is its shapeRef (set from presAssocID)
        } else if (point.type == 3 || point.type == 4) {
            point = point.getTransitionOwner();
        }
        if ("cnt".equals(function)) {
            // A point with no children counts 0, so a cnt ch gte 1 condition fails for a leaf.
            if ("ch".equals(axis) && "node".equals(pointType)) {
                List<DiagramPoint> children = point.getChildren();
                return compareValue(children != null ? children.size() : 0, operator, NumberParser2.parseInt(value));
            }
            // precedSib needs a parent; the point's index is the number of siblings before it.
            if ("precedSib".equals(axis) && "node".equals(pointType)) {
                List<DiagramPoint> siblings = point.getParent().getChildren();
                int len = siblings.size();
                for (int i = 0; i < len; i++) {
                    if (point == siblings.get(i)) {
                        // Example: the third of five children has i = 2, so two siblings precede
                        // it.
                        return compareValue(i, operator, NumberParser2.parseInt(value));
                    }
                }
            } else if ("followSib".equals(axis) && "node".equals(pointType)) {
                List<DiagramPoint> siblings = point.getParent().getChildren();
                int len = siblings.size();
                for (int i = 0; i < len; i++) {
                    if (point == siblings.get(i)) {
                        // Siblings after the point: with len 5 and i = 2, the value is 5 - 1 - 2 =
                        // 2.
                        return compareValue(len - 1 - i, operator, NumberParser2.parseInt(value));
                    }
                }
            }
        } else {
            if ("var".equals(function)) {
                // var conditions are evaluated on the first shape child of the document point, not
                // on the given point. This is the same point detectReversed reads.
                return evaluateRule((DiagramPoint) getDocumentPoint().getShapeChildren().get(0), argument, operator, value);
            }
            // Position is 1-based: the first sibling has position 1, so pos equ 1 selects the
            // first child.
            if ("pos".equals(function) && "self".equals(axis) && "node".equals(pointType)) {
                List<DiagramPoint> siblings = point.getParent().getChildren();
                int len = siblings.size();
                // 1-based position among the siblings, -1 when absent.
                int position = -1;
                for (int i = 0; i < len; i++) {
                    if (siblings.get(i) == point) {
                        position = i + 1;
                        break;
                    }
                }
                if (position == -1) {
                    return false;
                }
                return compareValue(position, operator, NumberParser2.parseInt(value));
            }
        }
        // Reached for unsupported function, axis or point type combinations, and when a counted
        // point is not in its parent's child list.
        return false;
    }

    /**
     * Parses the layout definition: uniqueId, defStyle, desc, catLst and the root layoutNode.
     */
    private void parseLayoutDefinition(Element layoutDef) {
        if (layoutDef == null) {
            return;
        }
        try {
            // The attributes are read before the children, so they are set even when the layout
            // has no child elements.
            uniqueId = layoutDef.attributeValue("uniqueId");
            defaultStyle = layoutDef.attributeValue("defStyle");
            List<Element> list = layoutDef.elements();
            if (list == null || list.size() == 0) {
                return;
            }
            int len = list.size();
            for (int i = 0; i < len; i++) {
                Element el = list.get(i);
                String name = el.getName();
                if ("desc".equals(name)) {
                    description = el.attributeValue("val");
                } else if ("catLst".equals(name)) {
                    parseCategories(el);
                } else if ("layoutNode".equals(name)) {
                    // The tree is built from this element with a null parent; a second layoutNode
                    // child would replace the first.
                    layoutRoot = new LayoutNode(el, null);
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Collects the sp elements of the drawing's spTree that carry a modelId.
     */
    private void parseShapeTree(Element drawing) {
        // Only direct sp children of spTree are collected; grouped shapes and sp elements without
        // a modelId are skipped.
        if (drawing == null) {
            return;
        }
        try {
            Element spTree = drawing.element("spTree");
            if (spTree == null) {
                return;
            }
            List<Element> list = spTree.elements();
            if (list == null || list.size() == 0) {
                return;
            }
            if (shapesById == null) {
                shapesById = new HashMap<String, Element>();
            }
            if (shapes == null) {
                shapes = new ArrayList<Element>();
            }
            int len = list.size();
            for (int i = 0; i < len; i++) {
                Element el = list.get(i);
                if ("sp".equals(el.getName())) {
                    String modelId = el.attributeValue("modelId");
                    if (modelId != null) {
                        // A repeated modelId replaces the earlier entry in shapesById but appears
                        // twice in shapes.
                        shapesById.put(modelId, el);
                        shapes.add(el);
                    }
                }
            }
            // Set only after a non-empty spTree was scanned, so an empty or missing spTree leaves
            // it false and both collections null.
            spTreeLoaded = true;
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Links every type 5 point to the point it refers to.
     */
    private void resolvePresentationLinks() {
        // Runs after the whole ptLst is parsed, so a presentation point can refer to a point
        // listed after it; an unknown id gives a null reference.
        if (points.size() == 0) {
            return;
        }
        int len = points.size();
        for (int i = 0; i < len; i++) {
            DiagramPoint p = points.get(i);
            if (p.type == 5) {
                p.setShapeRef(findPoint(p.getPresAssocId())); // choice: the linked id is the presAssocID the point read; setShapeRef links a presentation point to it
            }
        }
    }

    /**
     * Parses the cat children of catLst into category priorities.
     */
    private void parseCategories(Element catRoot) {
        // A repeated category type keeps the last priority read.
        List<Element> list = catRoot.elements();
        if (list != null && list.size() != 0) {
            if (categoryPriorities == null) {
                categoryPriorities = new HashMap<String, Integer>();
            }
            int len = list.size();
            for (int i = 0; i < len; i++) {
                Element el = list.get(i);
                if ("cat".equals(el.getName())) {
                    categoryPriorities.put(el.attributeValue("type"), NumberParser2.parseInt(el.attributeValue("pri")));
                }
            }
        }
    }

    /**
     * Marks the diagram reversed when the first shape child of the document
     * point has dir="rev".
     */
    private void detectReversed() {
        // Requires a document point with at least one shape child; only the first shape child's
        // dir is checked.
        DiagramPoint p = getDocumentPoint();
        List<DiagramPoint> diagchild = p.getShapeChildren();
        p = diagchild.get(0);
        String dir = p.getDir();
        if ("rev".equals(dir)) {
            reversed = true;
        }
    }

    /**
     * Determines whether an element (endParaRPr, rPr, or the runs of a p) has a font size setting.
     */
    private boolean hasFontSize(Element el) {
        // Only endParaRPr, rPr and p are inspected; any other element name, a run included,
        // returns false.
        String nuName = el.getName();
        if ("endParaRPr".equals(nuName) || "rPr".equals(nuName)) {
            if (el.attributeValue("sz") != null) {
                return true;
            }
        } else if ("p".equals(nuName)) {
            // A paragraph counts when any of its runs has sz; each run must carry an rPr.
            List<Element> runs = el.elements("r");
            if (runs != null && runs.size() > 0) {
                int len = runs.size();
                for (int j = 0; j < len; j++) {
                    Element run = runs.get(j);
                    Element rPr = run.element("rPr");
                    if (rPr.attributeValue("sz") != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes the paragraph's endParaRPr and returns it.
     */
    private Element extractEndParaRPr(Element p) {
        // Removing it lets callers add runs and then put the end properties back, so endParaRPr
        // stays the last child. The paragraph is changed in place.
        Element el = p.element("endParaRPr");
        p.remove(el);
        return el;
    }

    /**
     * Builds the bullet, paragraph and run templates in the namespace of the
     * first type 2 point's text (the last point when there is none).
     */
    private void initBulletTemplates() {
        // The templates are never attached themselves; every caller adds createCopy results.
        Namespace wNS = null;
        int ptLen = points.size();
        DiagramPoint dPoint = null;
        // The loop stops at the first type 2 point; without one, dPoint is left at the last point.
        for (int i = 0; i < ptLen; i++) {
            dPoint = points.get(i);
            if (dPoint.type == 2) {
                break;
            }
        }
        // The namespace of that point's first paragraph is used for every template. A point
        // without a text body leaves wNS null, so the templates get no namespace.
        if (dPoint.textBody != null) {
            Element el = dPoint.textBody.element("p");
            wNS = el.getNamespace();
        }
        buFont = new DefaultElement("buFont", wNS);
        // buFont and buChar are added together by the non-override bullet paths of
        // buildPointParagraphs.
        buFont.addAttribute("typeface", "Wingdings");
        buFont.addAttribute("pitchFamily", "2");
        buFont.addAttribute("charset", "2");
        // <buChar char="l"/>
        buChar = new DefaultElement("buChar", wNS);
        buChar.addAttribute("char", "l");
        // <pPr/>
        pPr = new DefaultElement("pPr", wNS);
        // <r><rPr/><t/></r>
        run = new DefaultElement("r", wNS);
        // The run template's rPr and t are what createTextRun fills in its copies.
        Element rPr = new DefaultElement("rPr", wNS);
        Element t = new DefaultElement("t", wNS);
        run.add(rPr);
        run.add(t);

        // <numPr/>
        numPr = new DefaultElement("numPr", wNS);
        // <ilvl/>
        ilvl = new DefaultElement("ilvl", wNS);
        // <numId isSmartArt="1"/>
        numId = new DefaultElement("numId", wNS);
        // The isSmartArt marker is carried by every numId that createParagraphProperties and
        // buildPointParagraphs write.
        numId.addAttribute("isSmartArt", "1");
    }

    /**
     * Converts a DrawingML txBody into a WordprocessingML txbxContent:
     * paragraph properties and runs are converted, other elements are copied.
     */
    private Element convertTextBody(Element source) {
        // The namespace is built from the w prefix alone, with a null URI, and is shared by every
        // element created below.
        Namespace wNS = new Namespace("w", null);
        Element pBody = new DefaultElement("txbxContent", wNS);
        List<Element> list = source.elements();
        Element cloned, current, pDest;
        if (list != null) {
            int len = list.size();
            if (len != 0) {
                for (int i = 0; i < len; i++) {
                    current = list.get(i);
                    String name = current.getName();
                    // Each paragraph is rebuilt: pPr goes through createParagraphProperties, runs
                    // through convertRun, and anything else, such as endParaRPr, is copied under
                    // its DrawingML name.
                    if ("p".equals(name)) {
                        pDest = new DefaultElement("p", wNS);
                        pBody.add(pDest);
                        List<Element> pChild = current.elements();
                        if (pChild != null) {
                            int pLn = pChild.size();
                            Element el;
                            if (pLn > 0) {
                                for (int j = 0; j < pLn; j++) {
                                    el = pChild.get(j);
                                    name = el.getName();
                                    if ("pPr".equals(name)) {
                                        cloned = createParagraphProperties(el, wNS);
                                        pDest.add(cloned);
                                    } else if ("r".equals(name)) {
                                        cloned = convertRun(el, wNS);
                                        pDest.add(cloned);
                                    } else {
                                        cloned = el.createCopy();
                                        pDest.add(cloned);
                                    }
                                }
                            }
                        }
                    } else {
                        // Non-paragraph children, such as bodyPr and lstStyle, are copied straight
                        // into txbxContent.
                        cloned = current.createCopy();
                        pBody.add(cloned);
                    }
                }
            }
        }
        return pBody;
    }

    /**
     * Returns the first layout node matching the requested name.
     */
    public LayoutNode findLayoutNode(String name) {
        // Results are cached by name only when found; a missing name is searched again on every
        // call.
        if (layoutRoot == null) {
            return null;
        }
        if (name == null) {
            return null;
        }

        if (layoutNodeCache == null) {
            layoutNodeCache = new HashMap<String, LayoutNode>();
        }
        if (layoutNodeCache.containsKey(name)) {
            return layoutNodeCache.get(name);
        }

        // The root is checked separately because the loop below starts at its children, with the
        // same filter findLayoutNodeIn applies.
        if (name.equals(layoutRoot.name)) {
            layoutNodeCache.put(name, layoutRoot);
            return layoutRoot;
        }

        LayoutNode result;
        List<LayoutNode> children = layoutRoot.children;
        int len = children.size();
        for (int i = 0; i < len; i++) {
            LayoutNode child = children.get(i);
            if (child.hasLayoutChild || child.isLayoutNode) {
                result = findLayoutNodeIn(child, name);
                if (result != null) {
                    layoutNodeCache.put(name, result);
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Returns the document point (type 1), or null.
     */
    public DiagramPoint getDocumentPoint() {
        // Returns the first type 1 point in list order; null when points was never parsed or
        // release has run.
        if (this.points == null) {
            return null;
        }
        int len = points.size();
        for (int i = 0; i < len; i++) {
            DiagramPoint p = points.get(i);
            if (p.type == 1) {
                return p;
            }
        }
        return null;
    }

    /**
     * Returns the layout shape of the corresponding point in the layout definition.
     */
    public Element getPointElement(DiagramPoint point) {
        // Only presentation points (type 5) resolve to a layout shape; their presentation name is
        // looked up as a layout node name.
        if (point == null) {
            return null;
        }
        if (point.type != 5) {
            return null;
        }
        if (shapeCache == null) {
            shapeCache = new HashMap<String, Element>();
        }
        // The cache is keyed by presentation name and only receives shapes stored directly on the
        // named node.
        if (shapeCache.containsKey(point.getPresName())) {
            return shapeCache.get(point.getPresName());
        }
        LayoutNode lNode = this.findLayoutNode(point.getPresName());
        if (lNode == null) {
            return null;
        }
        Element shape = lNode.shape;
        if (shape != null) {
            shapeCache.put(point.getPresName(), shape);
            return shape;
        }

        // The node has no shape: look for it among the matching branches of its mapped children.
        List<LayoutNode> includedChilds = lNode.children;
        if (includedChilds == null || includedChilds.size() == 0) {
            return null;
        }

        int len = includedChilds.size();
        for (int i = 0; i < len; i++) {
            LayoutNode child = includedChilds.get(i);
            // Children without a mapped shape are skipped before any condition is evaluated.
            if (!child.hasShape) {
                continue;
            }
            // Shapes found through a branch are returned without caching, since the chosen branch
            // depends on the point, and another point with the same name may select a different
            // one.
            LayoutNode lChild = findMatchingChild(child, point);
            if (lChild != null) {
                // Get the shape from the layout node.
                shape = lChild.shape;
                if (shape != null) {
                    return shape;
                }
                List<LayoutNode> lChildChildren = lChild.children;
                if (lChildChildren == null || lChildChildren.size() == 0) {
                    return null;
                }
                int childLen = lChildChildren.size();
                for (int m = 0; m < childLen; m++) {
                    LayoutNode grandChild = lChildChildren.get(m);
                    // Only nested choose nodes with shapes are searched, through findShapeElement,
                    // which repeats the branch test for the same point.
                    if (grandChild.nodeType != 2 || !grandChild.hasShape) {
                        continue;
                    }
                    Element element = findShapeElement(grandChild, point);
                    if (element != null) {
                        return element;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds the text body for the specified point from the text of its
     * presentation children, adding bullets and levels; indexes of paragraphs
     * filled with placeholder text are added to index.
     */
    public Element buildPointParagraphs(DiagramPoint dPoint, ShapeObject shapeObj, List<Integer> index, boolean override) {
        // Only a presentation point with at least one presentation child produces a body; every
        // other case returns null.
        if (dPoint == null) {
            return null;
        }
        if (dPoint.type != 5) {
            return null;
        }
        List<DiagramPoint> pChildren = dPoint.getPresChildren();
        if (pChildren == null) {
            return null;
        }
        if (pChildren.size() == 0) {
            return null;
        }

        boolean isMatch = false;
        DiagramPoint child;
        Element cDocument;
        Element cParent;
        Element pEl;
        int len = pChildren.size();
        // isMatch is computed once from the layout and child count. It decides whether the first
        // paragraph gets a bullet and whether deeper levels are shifted under override.
        isMatch = matchesLayoutChildRule(dPoint, len);
        // With one child, its text body is the whole result.
        if (len == 1) {
            child = pChildren.get(0);
            Element po = child.textBody;
            if (po == null) {
                return null;
            }
            // Working on a copy leaves the child's own textBody unchanged for later calls.
            cParent = po.createCopy();
            List<Element> pList = cParent.elements("p");
            // A placeholder child with placeholder text gets that text as a run in its first
            // paragraph, and index records paragraph 0.
            if (child.isPlaceholder() && child.getPlaceholderText() != null) {
                Element run = null;
                pEl = pList.get(0);
                // The end properties are taken out first so they can follow the new run; they also
                // give the run its format.
                Element endRunProperties = extractEndParaRPr(pEl);
                if (isMatch) {
                    Element pPr = pEl.element("pPr");
                    Element numPr, ilvl;
                    if (pPr == null) {
                        pPr = this.pPr.createCopy();
                        // override selects WordprocessingML numbering (a numPr with ilvl 0 and an
                        // isSmartArt numId); otherwise a DrawingML bullet made of buFont plus
                        // buChar is used.
                        if (override) {
                            numPr = this.numPr.createCopy();
                            ilvl = this.ilvl.createCopy();
                            ilvl.addAttribute("val", "0");
                            numPr.add(ilvl);
                            numPr.add(numId.createCopy());
                        } else {
                            // buFont goes straight into pPr while numPr holds the buChar copy, so
                            // both end up as children of pPr.
                            pPr.add(buFont.createCopy());
                            numPr = buChar.createCopy();
                        }
                        pPr.add(numPr);
                        pEl.add(pPr);
                    } else {
                        // An existing pPr keeps its children and receives the bullet after them.
                        if (override) {
                            numPr = this.numPr.createCopy();
                            ilvl = this.ilvl.createCopy();
                            ilvl.addAttribute("val", "0");
                            numPr.add(ilvl);
                            numPr.add(numId.createCopy());
                        } else {
                            pPr.add(buFont.createCopy());
                            numPr = buChar.createCopy();
                        }
                        pPr.add(numPr);
                    }
                }
                // A size in the end properties marks the shape dirty, as a sized run does on the
                // other paths.
                if (hasFontSize(endRunProperties)) {
                    shapeObj.markDirty();
                }

                run = createTextRun(child.getPlaceholderText(), endRunProperties);
                pEl.add(run);
                // endParaRPr goes back after the run, keeping it last.
                pEl.add(endRunProperties);
                index.add(0);
            } else {
                // With real text, the shape is marked dirty if any paragraph has a run with a
                // size.
                int len2 = pList.size();
                for (int i = 0; i < len2; i++) {
                    Element p = pList.get(i);
                    if (hasFontSize(p)) {
                        shapeObj.markDirty();
                    }
                }
                if (isMatch) {
                    pEl = pList.get(0);
                    // Only a first paragraph with runs gets a bullet; a paragraph without runs is
                    // left alone.
                    List<Element> runs = pEl.elements("r");
                    if (runs != null && runs.size() > 0) {
                        Element pPr = pEl.element("pPr");
                        Element numPr, ilvl;
                        // Without a pPr, a new one is built. endParaRPr is taken out along with
                        // the runs and put back last, so these children end in the order pPr,
                        // runs, endParaRPr.
                        if (pPr == null) {
                            Element run0;
                            Element endRunProperties = extractEndParaRPr(pEl);
                            // Remove the runs so the pPr can be placed before them.
                            int runNum = runs.size();
                            for (int i = 0; i < runNum; i++) {
                                pEl.remove(runs.get(i));
                            }
                            pPr = this.pPr.createCopy();
                            if (override) {
                                run0 = this.numPr.createCopy();
                                ilvl = this.ilvl.createCopy();
                                ilvl.addAttribute("val", "0");
                                run0.add(ilvl);
                                run0.add(numId.createCopy());
                                pPr.add(run0);
                            } else {
                                pPr.add(buFont.createCopy());
                                pPr.add(buChar.createCopy());
                            }
                            pEl.add(pPr);
                            // Restore the runs.
                            runNum = runs.size();
                            for (int i = 0; i < runNum; i++) {
                                pEl.add(runs.get(i));
                            }
                            if (endRunProperties != null) {
                                pEl.add(endRunProperties);
                            }
                        } else {
                            if (override) {
                                numPr = this.numPr.createCopy();
                                ilvl = this.ilvl.createCopy();
                                ilvl.addAttribute("val", "0");
                                numPr.add(ilvl);
                                numPr.add(numId.createCopy());
                            } else {
                                pPr.add(buFont.createCopy());
                                numPr = buChar.createCopy();
                            }
                            pPr.add(numPr);
                        }
                    }
                }
                return cParent;
            }
            return cParent;
        } else {
            // With several children, the shape is made selectable. The first child's text body
            // becomes the base that the paragraphs of the other children are appended to.
            shapeObj.setSelectable(true);
            Element run;
            // The first child provides the text body; the others append their paragraphs.
            child = pChildren.get(0);
            Element po = child.textBody;
            // Copied so that the first child's textBody stays unchanged.
            cParent = po.createCopy();
            List<Element> pList = cParent.elements("p");
            // The first paragraph is handled as in the single-child case: placeholder text becomes
            // a run, and a bullet is added only when isMatch.
            if (child.isPlaceholder() && child.getPlaceholderText() != null) {
                pEl = pList.get(0);
                Element endRunProperties = extractEndParaRPr(pEl);
                if (isMatch) {
                    Element pPr = pEl.element("pPr");
                    Element numPr, ilvl;
                    if (pPr == null) {
                        pPr = this.pPr.createCopy();
                        if (override) {
                            numPr = this.numPr.createCopy();
                            ilvl = this.ilvl.createCopy();
                            ilvl.addAttribute("val", "0");
                            numPr.add(ilvl);
                            numPr.add(numId.createCopy());
                        } else {
                            pPr.add(buFont.createCopy());
                            numPr = buChar.createCopy();
                        }
                        pPr.add(numPr);
                        pEl.add(pPr);
                    } else {
                        if (override) {
                            numPr = this.numPr.createCopy();
                            ilvl = this.ilvl.createCopy();
                            ilvl.addAttribute("val", "0");
                            numPr.add(ilvl);
                            numPr.add(numId.createCopy());
                        } else {
                            pPr.add(buFont.createCopy());
                            numPr = buChar.createCopy();
                        }
                        pPr.add(numPr);
                    }
                }
                run = createTextRun(child.getPlaceholderText(), endRunProperties);
                pEl.add(run);
                pEl.add(endRunProperties);
                index.add(0);
                if (hasFontSize(endRunProperties)) {
                    shapeObj.markDirty();
                }
            } else {
                // For real text in the first child, the bullet follows the single-child rules;
                // afterwards every paragraph is checked for sizes.
                pEl = pList.get(0);
                if (isMatch) {
                    List<Element> runs = pEl.elements("r");
                    if (runs != null && runs.size() > 0) {
                        Element pPr = pEl.element("pPr");
                        Element numPr, ilvl;
                        if (pPr == null) {
                            Element run0;
                            // Here the pPr is built before the runs are taken out; the final child
                            // order is the same as in the single-child case.
                            Element endRunProperties0 = extractEndParaRPr(pEl);
                            pPr = this.pPr.createCopy();
                            if (override) {
                                run0 = this.numPr.createCopy();
                                ilvl = this.ilvl.createCopy();
                                ilvl.addAttribute("val", "0");
                                run0.add(ilvl);
                                run0.add(numId.createCopy());
                                pPr.add(run0);
                            } else {
                                pPr.add(buFont.createCopy());
                                pPr.add(buChar.createCopy());
                            }
                            // Remove the runs so the pPr can be placed before them.
                            int runNum = runs.size();
                            for (int i = 0; i < runNum; i++) {
                                pEl.remove(runs.get(i));
                            }
                            pEl.add(pPr);
                            // Restore the runs.
                            runNum = runs.size();
                            for (int i = 0; i < runNum; i++) {
                                pEl.add(runs.get(i));
                            }
                            if (endRunProperties0 != null) {
                                pEl.add(endRunProperties0);
                            }
                        } else {
                            if (override) {
                                numPr = this.numPr.createCopy();
                                ilvl = this.ilvl.createCopy();
                                ilvl.addAttribute("val", "0");
                                numPr.add(ilvl);
                                numPr.add(numId.createCopy());
                            } else {
                                pPr.add(buFont.createCopy());
                                numPr = buChar.createCopy();
                            }
                            pPr.add(numPr);
                        }
                    }
                }

                int len2 = pList.size();
                for (int i = 0; i < len2; i++) {
                    Element p = pList.get(i);
                    if (hasFontSize(p)) {
                        shapeObj.markDirty();
                    }
                }
            }
        }

        // Append the first paragraph of each further child, bulleted by its level.
        DiagramPoint pChild = null;
        // Working variables for the loop; _endParaRPr holds the end properties taken from each
        // appended paragraph.
        Element sParent, rGroup, prNode, _endParaRPr = null;
        Element numPr, numId;
        // Value of the hide attribute set on numId for deeper paragraphs that have neither runs
        // nor placeholder text.
        String hide = "1";

        int level;
        List<Element> list;
        boolean isHideRequired;
        len = pChildren.size();
        // Each child after the first adds one paragraph; children without a text body are skipped.
        for (int i = 1; i < len; i++) {
            pChild = pChildren.get(i);
            cDocument = pChild.textBody;
            if (cDocument == null) {
                continue;
            }
            // Only the first p of the child is used; any further paragraphs of that child are not
            // appended.
            sParent = cDocument.element("p");
            // Copied so the child's textBody is untouched.
            pEl = sParent.createCopy();
            // The end properties are taken out here and added back last, after any pPr or run.
            _endParaRPr = extractEndParaRPr(pEl);
            Element pPr;
            Element run;

            // Level 0 when the child is a sibling of the first child,
            // otherwise its depth below the first child.
            DiagramPoint pp = pChildren.get(0);
            DiagramPoint parent = pp.getParent();
            level = -1;
            if (parent != null) {
                List<DiagramPoint> children = parent.getChildren();
                // The sibling test applies only when the first child's parent has more than one
                // child.
                if (children != null && children.size() > 1) {
                    int ctLen = children.size();
                    for (int k = 0; k < ctLen; k++) {
                        DiagramPoint p = children.get(k);
                        if (pChild == p) {
                            level = 0;
                            break;
                        }
                    }
                }
            }
            // Not a sibling, so the depth below the first child is used. Example: a child of the
            // first child gives 1 and its grandchild 2; a point not found below it gives 0 and is
            // handled as level 0.
            if (level == -1) {
                level = findNodeDepth(pp, pChild, 0);
            }
            // Hiding applies only at level 0, and only for the layouts matchesHiddenRule lists.
            isHideRequired = matchesHiddenRule(dPoint, level);

            // Level 0 paragraphs get an ilvl 0 only when isMatch and a numId only when not hidden.
            // Under override, a hidden paragraph with isMatch false gets an empty numPr.
            if (level == 0) {
                // A placeholder child gets the bullet and then the placeholder text as a run, and
                // index records i, the child's position among the presentation children.
                if (pChild.isPlaceholder() && pChild.getPlaceholderText() != null) {
                    pPr = pEl.element("pPr");
                    if (pPr == null) {
                        pPr = this.pPr.createCopy();
                        if (override) {
                            rGroup = this.numPr.createCopy();
                            if (isMatch) {
                                prNode = this.ilvl.createCopy();
                                prNode.addAttribute("val", "0");
                                rGroup.add(prNode);
                            }
                            if (!isHideRequired) {
                                numId = this.numId.createCopy();
                                rGroup.add(numId);
                            }
                            pPr.add(rGroup);
                        } else {
                            if (!isHideRequired) {
                                pPr.add(buFont.createCopy());
                                pPr.add(buChar.createCopy());
                            }
                        }
                        pEl.add(pPr);
                    } else {
                        if (override) {
                            rGroup = this.numPr.createCopy();
                            if (isMatch) {
                                prNode = this.ilvl.createCopy();
                                prNode.addAttribute("val", "0");
                                rGroup.add(prNode);
                            }
                            if (!isHideRequired) {
                                numId = this.numId.createCopy();
                                rGroup.add(numId);
                            }
                            pPr.add(rGroup);
                        } else {
                            if (!isHideRequired) {
                                pPr.add(buFont.createCopy());
                                pPr.add(buChar.createCopy());
                            }
                        }
                    }

                    // Add a run with the placeholder text.
                    run = createTextRun(pChild.getPlaceholderText(), _endParaRPr);
                    pEl.add(run);
                    index.add(i);

                    if (hasFontSize(_endParaRPr)) {
                        shapeObj.markDirty();
                    }
                } else {
                    // With real text, a bullet is added only when the paragraph has runs; the size
                    // check runs either way.
                    list = pEl.elements("r");
                    if (list != null && list.size() > 0) {
                        pPr = pEl.element("pPr");
                        if (pPr == null) {
                            pPr = this.pPr.createCopy();
                            if (override) {
                                rGroup = this.numPr.createCopy();
                                if (isMatch) {
                                    prNode = this.ilvl.createCopy();
                                    prNode.addAttribute("val", "0");
                                    rGroup.add(prNode);
                                }
                                if (!isHideRequired) {
                                    numId = this.numId.createCopy();
                                    rGroup.add(numId);
                                }
                                pPr.add(rGroup);
                            } else {
                                if (!isHideRequired) {
                                    pPr.add(buFont.createCopy());
                                    pPr.add(buChar.createCopy());
                                }
                            }

                            // Remove the runs so the pPr can be placed before them.
                            int runNum = list.size();
                            for (int j = 0; j < runNum; j++) {
                                pEl.remove(list.get(j));
                            }
                            pEl.add(pPr);
                            // Restore the runs.
                            runNum = list.size();
                            for (int j = 0; j < runNum; j++) {
                                pEl.add(list.get(j));
                            }
                        } else {
                            if (override) {
                                rGroup = this.numPr.createCopy();
                                if (isMatch) {
                                    prNode = this.ilvl.createCopy();
                                    prNode.addAttribute("val", "0");
                                    rGroup.add(prNode);
                                }
                                if (!isHideRequired) {
                                    numId = this.numId.createCopy();
                                    rGroup.add(numId);
                                }
                                pPr.add(rGroup);
                            } else {
                                if (!isHideRequired) {
                                    pPr.add(buFont.createCopy());
                                    pPr.add(buChar.createCopy());
                                }
                            }
                        }
                    }

                    if (hasFontSize(pEl)) {
                        shapeObj.markDirty();
                    }
                }

                // endParaRPr returns as the last child before the paragraph is appended to the
                // result.
                if (_endParaRPr != null) {
                    pEl.add(_endParaRPr);
                }
                cParent.add(pEl);
                continue;
            }
            // Deeper levels.
            list = pEl.elements("r");
            pPr = pEl.element("pPr");
            // A deeper paragraph with runs always gets a bullet whose level is the depth computed
            // above.
            if (list != null && list.size() > 0) {
                if (pPr == null) {
                    // Remove the runs so the pPr can be placed before them.
                    int runNum = list.size();
                    for (int j = 0; j < runNum; j++) {
                        run = list.get(j);
                        pEl.remove(run);
                        if (hasFontSize(run)) {
                            shapeObj.markDirty();
                        }
                    }
                    pPr = this.pPr.createCopy();
                    if (override) {
                        numPr = this.numPr.createCopy();
                        rGroup = this.ilvl.createCopy();
                        // Under override the level drops by one when the first paragraph has no
                        // bullet. Example: depth 2 gives ilvl 1 when isMatch is false and ilvl 2
                        // when it is true.
                        if (!isMatch) {
                            level--;
                        }
                        rGroup.addAttribute("val", Integer.toString(level));
                        numPr.add(rGroup);
                        numId = this.numId.createCopy();
                        numPr.add(numId);
                        pPr.add(numPr);
                    } else {
                        // Without override, the depth is written unshifted as lvl and marL: depth
                        // 2 gives lvl 2 and marL 216000.
                        pPr.addAttribute("lvl", Integer.toString(level));
                        // Left margin of 108000 per level.
                        pPr.addAttribute("marL", Integer.toString(level * 108000));
                        pPr.add(this.buFont.createCopy());
                        pPr.add(this.buChar.createCopy());
                    }
                    pEl.add(pPr);
                    // Restore the runs.
                    runNum = list.size();
                    for (int j = 0; j < runNum; j++) {
                        pEl.add(list.get(j));
                    }
                } else {
                    // An existing pPr receives the same numbering, or the same lvl and marL, with
                    // the attributes set on it in place.
                    if (override) {
                        numPr = this.numPr.createCopy();
                        rGroup = this.ilvl.createCopy();
                        if (!isMatch) {
                            level--;
                        }
                        rGroup.addAttribute("val", Integer.toString(level));
                        numPr.add(rGroup);
                        numId = this.numId.createCopy();
                        numPr.add(numId);
                        pPr.add(numPr);
                    } else {
                        pPr.addAttribute("lvl", Integer.toString(level));
                        // Left margin of 108000 per level.
                        pPr.addAttribute("marL", Integer.toString(level * 108000));
                        pPr.add(this.buFont.createCopy());
                        pPr.add(this.buChar.createCopy());
                    }
                    if (hasFontSize(pEl)) {
                        shapeObj.markDirty();
                    }
                }
            } else {
                // Without runs, the paragraph is empty, or it will hold only the placeholder text
                // added below.
                if (pPr == null) {
                    pPr = this.pPr.createCopy();
                    if (override) {
                        numPr = this.numPr.createCopy();
                        rGroup = this.ilvl.createCopy();
                        if (!isMatch) {
                            level--;
                        }
                        rGroup.addAttribute("val", Integer.toString(level));
                        numPr.add(rGroup);
                        numId = this.numId.createCopy();
                        // The numId is marked hidden unless placeholder text will fill the
                        // paragraph below.
                        if (!(pChild.isPlaceholder() && pChild.getPlaceholderText() != null)) {
                            numId.addAttribute("hide", hide);
                        }
                        numPr.add(numId);
                        pPr.add(numPr);
                    } else {
                        pPr.addAttribute("lvl", Integer.toString(level));
                        // Left margin of 108000 per level.
                        pPr.addAttribute("marL", Integer.toString(level * 108000));
                        // Without override, an empty paragraph keeps its lvl and marL but gets a
                        // bullet only when placeholder text will be added.
                        if (pChild.isPlaceholder() && pChild.getPlaceholderText() != null) {
                            pPr.add(this.buFont.createCopy());
                            pPr.add(this.buChar.createCopy());
                        }
                    }
                    pEl.add(pPr);
                } else {
                    if (override) {
                        numPr = this.numPr.createCopy();
                        rGroup = this.ilvl.createCopy();
                        if (!isMatch) {
                            level--;
                        }
                        rGroup.addAttribute("val", Integer.toString(level));
                        numPr.add(rGroup);
                        numId = this.numId.createCopy();
                        if (!(pChild.isPlaceholder() && pChild.getPlaceholderText() != null)) {
                            numId.addAttribute("hide", hide);
                        }
                        numPr.add(numId);
                        pPr.add(numPr);
                    } else {
                        pPr.addAttribute("lvl", Integer.toString(level));
                        // Left margin of 108000 per level.
                        pPr.addAttribute("marL", Integer.toString(level * 108000));
                        if (pChild.isPlaceholder() && pChild.getPlaceholderText() != null) {
                            pPr.add(this.buFont.createCopy());
                            pPr.add(this.buChar.createCopy());
                        }
                    }
                }

                // A paragraph without runs gets the placeholder text, if any.
                if (!(pChild.isPlaceholder() && pChild.getPlaceholderText() != null)) {
                    if (hasFontSize(pEl)) {
                        shapeObj.markDirty();
                    }
                } else {
                    // The placeholder run takes its format from the end properties, and index
                    // records i.
                    run = createTextRun(pChild.getPlaceholderText(), _endParaRPr);
                    pEl.add(run);
                    index.add(i);
                    if (hasFontSize(_endParaRPr)) {
                        shapeObj.markDirty();
                    }
                }
            }
            // As at level 0, endParaRPr is restored last before the paragraph joins the result.
            if (_endParaRPr != null) {
                pEl.add(_endParaRPr);
            }
            cParent.add(pEl);
        }
        // The result is the first child's copied text body, with one paragraph appended for each
        // further child that has a text body.
        return cParent;
    }

    /**
     * Returns the drawing shapes keyed by modelId, or null if none were loaded.
     */
    public HashMap<String, Element> getShapesById() {
        return shapesById;
    }

    /**
     * Returns the text body of the drawing shape with the given modelId,
     * converted to a txbxContent and cached.
     */
    public Element getTextBody(String id) {
        // Null ids are neither looked up nor cached.
        if (id == null) {
            return null;
        }
        if (textBodyCache == null) {
            textBodyCache = new HashMap<String, Element>();
        }
        if (textBodyCache.containsKey(id)) {
            return textBodyCache.get(id);
        }
        // shapesById is set only when the drawing had a non-empty spTree, so the shape tree must
        // have been loaded before this call.
        Element sShape = shapesById.get(id);
        if (sShape == null) {
            return null;
        }
        Element txBody = sShape.element("txBody");
        Element pBody;
        if (txBody == null) {
            return null;
        }
        pBody = convertTextBody(txBody);
        if (pBody == null) {
            return null;
        }
        // Only successful conversions are cached. Later calls return the same txbxContent
        // instance, so changes a caller makes to it are seen by every later caller.
        textBodyCache.put(id, pBody);
        return pBody;
    }

    /**
     * Returns the drawing shapes that have a modelId, or null if none were loaded.
     */
    public List<Element> getShapes() {
        return shapes;
    }

    /**
     * Returns whether the drawing spTree was loaded.
     */
    public boolean isSpTreeLoaded() {
        return spTreeLoaded;
    }

    /**
     * Empties the caches, points, stored elements and templates, then drops the references. Stored
     * data model elements are the source nodes themselves, so their content is removed from the
     * passed document too. Afterwards getDocumentPoint and findLayoutNode return null.
     */
    public void release() {
        if (layoutNodeCache != null) {
            layoutNodeCache.clear();
            layoutNodeCache = null;
        }

        if (shapeCache != null) {
            shapeCache.clear();
            shapeCache = null;
        }

        if (points != null) {
            int len = points.size();
            for (int i = 0; i < len; i++) {
                DiagramPoint p = points.get(i);
                // Each point clears its own state before the list is emptied.
                p.clear();
            }
            points.clear();
            points = null;
        }

        if (background != null) {
            background.clearContent();
            background = null;
        }
        if (wholeStyle != null) {
            wholeStyle.clearContent();
            wholeStyle = null;
        }
        if (extension != null) {
            extension.clearContent();
            extension = null;
        }

        if (layoutRoot != null) {
            // The layout tree releases its own nodes.
            layoutRoot.release();
            layoutRoot = null;
        }
        layoutPath = null;
        description = null;
        if (categoryPriorities != null) {
            categoryPriorities.clear();
            categoryPriorities = null;
        }
        defaultStyle = null;
        uniqueId = null;

        rootModelType = null;
        if (nodeElements != null) {
            // Every element at the inner level has its content cleared before both map levels are
            // emptied.
            Set<String> keys = nodeElements.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                HashMap<String, Element> inner = nodeElements.get(it.next());
                Set<String> innerKeys = inner.keySet();
                for (Object key : innerKeys) {
                    Element el = inner.get(key);
                    if (el != null) {
                        el.clearContent();
                    }
                }
                inner.clear();
                innerKeys.clear();
            }
            keys.clear();
            nodeElements.clear();
            nodeElements = null;
        }
        rootCategory = null;

        if (presentationElements != null) {
            Set<String> keys = presentationElements.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                HashMap<String, Element> inner = presentationElements.get(it.next());
                Set<String> innerKeys = inner.keySet();
                for (Object key : innerKeys) {
                    Element el = inner.get(key);
                    if (el != null) {
                        el.clearContent();
                    }
                }
                inner.clear();
                innerKeys.clear();
            }
            keys.clear();
            presentationElements.clear();
            presentationElements = null;
        }

        if (txBodyTemplate != null) {
            txBodyTemplate.clearContent();
            txBodyTemplate = null;
        }
        if (nodeProperties != null) {
            nodeProperties.clearContent();
            nodeProperties = null;
        }
        if (quickStyle != null) {
            quickStyle.clearContent();
            quickStyle = null;
        }
        if (buFont != null) {
            buFont.clearContent();
            buFont = null;
        }
        if (buChar != null) {
            buChar.clearContent();
            buChar = null;
        }
        if (pPr != null) {
            pPr.clearContent();
            pPr = null;
        }
        if (run != null) {
            run.clearContent();
            run = null;
        }
        if (numPr != null) {
            numPr.clearContent();
            numPr = null;
        }
        if (ilvl != null) {
            ilvl.clearContent();
            ilvl = null;
        }
        if (numId != null) {
            numId.clearContent();
            numId = null;
        }

        // The shape collections are emptied, but the sp elements themselves are left intact.
        if (shapesById != null) {
            shapesById.clear();
            shapesById = null;
        }
        if (shapes != null) {
            shapes.clear();
            shapes = null;
        }
        if (textBodyCache != null) {
            textBodyCache.clear();
            textBodyCache = null;
        }
    }
}
