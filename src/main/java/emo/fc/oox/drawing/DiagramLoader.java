/*
 * Builds an editable shape tree from a SmartArt frame. load resolves the layout, data, drawing,
 * style and colour parts named in relIds, wraps them in a SmartArtDiagram, and loadModel matches
 * the layout file name to a layout enum. For a known layout, collectShapes flattens the data-point
 * tree depth first into a list with null group separators. registerShapes then adds each shape to
 * a new ObjectContainer and maps list positions to shape IDs, and applyConnections links parents,
 * children and the container per layout. shapeInfo and elementMap are filled while collecting,
 * idToShape while registering, and later steps read all three.
 */
package emo.fc.oox.drawing;

import com.android.a.a.g;
import com.android.a.a.d.p;
import emo.commonkit.ChartAttributes;
import emo.commonkit.MeasureUtil;
import emo.commonkit.FillAttrKit;
import emo.commonkit.format.NumberParser2;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.fc.html.ShapeReader;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.OoxConstants;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ooxml.RelationResolver;
import emo.fc.convert.ShapeRecordReader;
import emo.fc.convert.ShapeUtil;
import emo.fc.util.ValueUtil;
import emo.graphics.ShapeFactory;
import emo.shape.Geometry;
import emo.pg.animatic.Animation;
import emo.drawing.model.ShapeModel;
import emo.drawing.shape.ObjectContainer;
import emo.drawing.shape.ShapeObject;
import app.layout.ChartStyler;
import emo.graphics.style.StyleIdApplier;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.model.SimpleAttributeSet;
import app.wp.control.ControlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * SmartArt 对象组加载器：加载 SmartArt XML 并创建可编辑的图形对形状树。
 */
public class DiagramLoader {

    /**
     * Record passed as owner to every ShapeObject, ObjectContainer and Animation this loader
     * creates.
     */
    private DoorsRecord document;

    /**
     * Root container made by buildShapes. Its getAttrValue is the parent ID given to top-level
     * shapes in applyConnections. It stays null until a known layout is built and is reset to null
     * when load catches an exception, so getRoot can return null.
     */
    private ObjectContainer drawing;

    /**
     * Set first thing in load and dereferenced by applyDefaults, the style readers and text
     * parsing, so createNamedShape and buildDrawing need load to have stored it before they run.
     */
    private OoxmlDocument context;

    /**
     * Parsed SmartArt parts, created in load from the data, layout, colour, style and drawing
     * roots. Every building step reads it until release drops it.
     */
    private SmartArtDiagram dataModel;

    /**
     * Relationships of the data part, loaded from its path in load; the fill and text readers get
     * it to resolve references inside spPr, background and text elements.
     */
    private RelationResolver relations;

    /** 形状 ID -> 形状 */
    private HashMap<Integer, EditableObject> idToShape;

    /**
     * Target for shape text when diagramType is 29: registerShapeElement stores each shape's text
     * element under its ID, and load hands the sink to DiagramShapeBuilder in the fallback path.
     * It has to be set before load.
     */
    private DrawingBinder layoutSink;

    /**
     * Target for shape text when diagramType is 28; text bodies are queued on its styles object
     * instead of being parsed here. It has to be set before load.
     */
    private DrawingReader textSink;

    /** 表格绘图接收器（diagramType 27，ElementAttributes 把自身交给加载器）。 */
    private ElementAttributes sheetSink;

    /** 形状 -> 文本 XML 元素映射 */
    private HashMap<EditableObject, Element> elementMap;

    /** 形状 -> 对应的数据点 */
    private HashMap<EditableObject, DiagramPoint> shapeInfo;

    /** modelId -> 形状 */
    private HashMap<String, EditableObject> nameToShape;

    /**
     * Two offsets handed to DiagramShapeBuilder.offsetShapes in load's fallback path; ignored
     * unless exactly two values were given.
     */
    private float[] scale;

    /**
     * Host kind chosen by the caller. 27 parses text at once and shifts shapes by the parent's
     * position in applyTransform; 28 queues text on textSink and passes true to
     * buildPointParagraphs; 29 stores text on layoutSink and is the only kind that gets the
     * extension-list fallback in load.
     */
    private int diagramType;

    private ShapeImporter2 callback;

    /** 布局类型无法识别且数据模型给出标志时置位 */
    private boolean failed;

    /**
     * Layout enum resolved by loadModel, -1 before that. isTextNode reads this field rather than a
     * parameter, so text-node checks during collection depend on loadModel having stored it first.
     */
    private int layoutType = -1;

    /**
     * Only stores the record and host kind; the context, parts and relationships arrive later
     * through load.
     */
    public DiagramLoader(DoorsRecord document, int diagramType) {
        this.document = document;
        this.diagramType = diagramType;
    }

    /**
     * 布局名称到布局枚举的映射。
     */
    private int lookupLayoutType(String layoutXmlPath) {
        // Linear search of the name table; a match returns the enum at the same index of
        // LAYOUT_TYPES. The guard below ends the search with -1 once the index passes 54, so only
        // the first 55 names can ever match. -2 comes back only when a table of at most 55 names
        // is scanned to its end without a match. loadModel treats both results as an unknown
        // layout.
        int len = OoxConstants.LAYOUT_NAMES.length;
        for (int i = 0; i < len; ++i) {
            if (i > 54)
                return -1;
            if (OoxConstants.LAYOUT_NAMES[i].equals(layoutXmlPath))
                return OoxConstants.LAYOUT_TYPES[i];
        }
        return -2;
    }

    /**
     * 当布局 XML 中无匹配预设时，从数据模型点构建形状。
     */
    private ShapeObject createShapeFromNode(DiagramPoint node) {
        // Used when the point's shape properties carry no prstGeom, and as the fallback for
        // unknown preset names. The point element from the data model decides everything. A
        // missing element, a hideGeom value that ValueUtil.isFalseValue accepts on a point that
        // isTextNode does not mark, or a missing or "none" type each give null. The caller then
        // only walks the point's children.
        Element pt = dataModel.getPointElement(node);
        if (pt == null)
            return null;
        if (!isTextNode(node) && ValueUtil.isFalseValue(pt.attributeValue("hideGeom")))
            return null;
        String type = pt.attributeValue("type");
        if (type == null || "none".equals(type))
            return null;
        String rotStr = pt.attributeValue("rot");
        // The type attribute is read as a preset name; an unknown name gives -1, and the shape
        // then falls back to preset 1 instead of being dropped.
        int preset = parsePreset(type);
        if (preset == -1)
            preset = 1;
        ShapeObject shape = new ShapeObject(document, 1, preset, null, null);
        applyDefaults(shape);
        if (rotStr != null) {
            // The rot text is parsed as a float, with 0 passed as the fallback value, and handed
            // to setAngle without any scaling.
            float angle = NumberParser2.parseFloat(rotStr, 0f);
            shape.setAngle(angle);
        }
        return shape;
    }

    /**
     * 根据预设名称创建形状，缺失预设时回退到从数据创建。
     */
    private ShapeObject createPresetShape(String preset, DiagramPoint node) {
        // A known preset on a drawable point gives a sizable shape, and a known preset on a point
        // without geometry gives null. An unknown preset name defers to createShapeFromNode, which
        // takes the preset from the point's type attribute instead of the prst value.
        int presetId = parsePreset(preset);
        if (presetId == -1)
            return createShapeFromNode(node);
        if (hasGeometry(node)) {
            ShapeObject shape = new ShapeObject(document, 1, presetId, null, null);
            applyDefaults(shape);
            shape.setSizable(true);
            return shape;
        }
        return null;
    }

    /**
     * 按 Integer.MIN_VALUE 分隔符拆分扁平化点 ID 数组为各组。
     */
    private ArrayList<int[]> splitGroups(int[] opcodes) {
        // Cuts the ID array produced by registerShapes at each Integer.MIN_VALUE. A group runs
        // from just after a separator to the next separator or the end, and IDs before the first
        // separator belong to no group. Example: [MIN, 5, 6, MIN, 7] gives [5, 6] then [7]; [4,
        // MIN, 5] gives only [5]. Two adjacent separators yield an empty group. The result is null
        // for an empty array or when no separator occurs.
        int cnt = opcodes.length;
        if (cnt <= 0)
            return null;
        ArrayList<int[]> groups = new ArrayList<int[]>();
        int start = -1;
        int len = opcodes.length;
        int i = 0;
        while (i < len) {
            if (opcodes[i] == Integer.MIN_VALUE) {
                int j = i + 1;
                // The inner scan goes one past the last index, so the array end closes the final
                // group just as a separator would.
                for (; j <= len; j++)
                    if (j == len || opcodes[j] == Integer.MIN_VALUE) {
                        start = j;
                        break;
                    }
                // Group size leaves out the separator at i: for [MIN, 5, 6, MIN] with i at 0 and
                // start at 3 it is 3 - 0 - 1 = 2. The outer loop then resumes on that next
                // separator.
                int size = start - i - 1;
                int[] group = new int[size];
                System.arraycopy(opcodes, i + 1, group, 0, size);
                groups.add(group);
                // 停在下一个分隔符上，由下一轮继续处理
                i = start;
                continue;
            }
            i++;
        }
        if (groups.size() > 0)
            return groups;
        else
            return null;
    }

    /**
     * 根据收集的形状列表创建 ObjectContainer。
     */
    private void buildShapes(int layoutEnum, ArrayList<EditableObject> shapes) throws CloneNotSupportedException {
        // Order matters here: the container has to exist before registerShapes adds shapes to it,
        // and registerShapes fills idToShape and returns the ID array that applyConnections needs.
        drawing = new ObjectContainer(document);
        drawing.setOffsetOther(layoutEnum);
        applyDefaults(drawing);
        DiagramShapeBuilder.applyTextBounds(drawing);
        int[] opcodes = registerShapes(layoutEnum, shapes);
        drawing.setPrintable(!dataModel.reversed);
        applyConnections(opcodes, layoutEnum);
        // The colour definition URI and the quick style category URI are cut to their last path
        // segment and looked up in OoxConstants tables. An unknown name yields -1, which is still
        // passed on to the stylers.
        int connType = lookupConnType(dataModel.rootModelType);
        ChartStyler.applyChartStyle(drawing, connType); // choice: the diagram colour style (csTypeId) applied by the first-commit ChartStyler.applyChartStyle(EditableObject, int), the SmartArt part colourer SmartArtStyler.updateLayout also calls
        int styleValue = lookupStyleId(dataModel.rootCategory);
        StyleIdApplier.applyStyle(drawing, styleValue);
        // Shape properties are read last, one shape at a time. Null separator entries have no
        // shapeInfo entry and are skipped, as are shapes without a data point.
        if (shapes != null) {
            HashMap<String, Element> shapeElements = dataModel.getShapesById();
            int size = shapes.size();
            for (int i = 0; i < size; ++i) {
                EditableObject editObj = shapes.get(i);
                DiagramPoint dataPoint = shapeInfo.get(editObj);
                if (dataPoint == null)
                    continue;
                String modelId = dataPoint.modelId;
                Element spPr = null;
                // Properties from the drawing part, matched through the point's modelId, are used
                // alone when present. Without them, the first presentation child's spPr is applied
                // and then the point's own spPr, so the point's own properties are applied last.
                if (shapeElements != null && shapeElements.containsKey(modelId)) {
                    Element dataShapeElement = shapeElements.get(modelId);
                    spPr = dataShapeElement.element("spPr");
                }
                if (spPr != null) {
                    applyShapeProps(spPr, (ShapeObject) editObj);
                } else {
                    List<DiagramPoint> shapeChildren = dataPoint.getPresChildren();
                    if (shapeChildren != null && shapeChildren.size() > 0) {
                        Element shapeProperties = shapeChildren.get(0).shapeProperties;
                        applyShapeProps(shapeProperties, (ShapeObject) editObj);
                    }
                    applyShapeProps(dataPoint.shapeProperties, (ShapeObject) editObj);
                }
            }
        }
    }

    /**
     * 将子 ID 数组设置到指定父对象。
     */
    private void setChildren(int type, int[] opcodes) {
        // Attaches the child ID list to the shape registered under the given ID. An unknown ID or
        // a map that was never created is ignored silently.
        if (idToShape == null)
            return;
        EditableObject obj = idToShape.get(type);
        if (obj != null)
            obj.setChildIndexes(opcodes);
    }

    /**
     * 递归为 SmartArt 数据点树中的每个点创建并收集形状。
     */
    private void collectShapes(DiagramPoint node, ArrayList<EditableObject> shapes, int layoutEnum) {
        // Pre-order walk: a node's shape, if any, is appended before its subtree, so list
        // positions follow the order of the data-point tree. A node that yields no shape still has
        // its children walked, which is why the position-based linking in applyConnections depends
        // on which points produce shapes.
        ShapeObject shape = null;
        // A node whose prstGeom has no prst attribute gets no shape; without prstGeom the point
        // element alone decides.
        Element prstGeom = (node.shapeProperties != null) ? node.shapeProperties.element("prstGeom") : null;
        if (prstGeom == null) {
            shape = createShapeFromNode(node);
        } else {
            String preset = prstGeom.attributeValue("prst");
            if (preset != null)
                shape = createPresetShape(preset, node);
        }
        if (shape != null) {
            shapes.add(shape);
            // shapeInfo lets later steps go from a shape back to its point for presentation names
            // and property lookup. nameToShape is filled only if the caller supplied a map through
            // setNameMap.
            if (shapeInfo == null)
                shapeInfo = new HashMap<EditableObject, DiagramPoint>();
            shapeInfo.put(shape, node);
            if (nameToShape != null)
                nameToShape.put(node.modelId, shape);
            // buildPointParagraphs fills indices with paragraph positions; they are kept on the
            // shape and later turned into SmartArt paragraph flags by applyAllSmartArtFlags. The
            // returned text element, if any, waits in elementMap until registerShapes routes it to
            // a text sink.
            List<Integer> indices = new ArrayList<Integer>();
            Element txBody = dataModel.buildPointParagraphs(node, shape, indices, diagramType == 28);
            if (indices.size() > 0)
                shape.setIndexList(indices);
            if (txBody != null) {
                if (elementMap == null)
                    elementMap = new HashMap<EditableObject, Element>();
                elementMap.put(shape, txBody);
            }
        }
        List<DiagramPoint> children = node.getChildren();
        if (children != null && children.size() != 0) {
            // For layouts 11, 15, 23 and 30 with a matching presentation name, a null is pushed
            // before the children. registerShapes turns it into Integer.MIN_VALUE, and splitGroups
            // later cuts groups there. Example: a layout-23 node named linNode with children A and
            // B adds its own shape, then null, then A and B.
            if (isAllowedChild(layoutEnum, node.getPresName()))
                shapes.add(null);
            for (int i = 0, size = children.size(); i < size; i++) {
                collectShapes(children.get(i), shapes, layoutEnum);
            }
        }
    }

    /**
     * 对创建的形状应用通用默认设置。
     */
    private void applyDefaults(ShapeObject shape) {
        // Shared setup for every created shape and container: default records from the document
        // context, then the remaining defaults, then the locked and framed flags. It reads
        // context, so it only works after load has stored one.
        ShapeRecordReader.applyDefaults(shape, context.getContext());
        ShapeUtil.applyDefaultOthers(shape);
        shape.setLocked2(true);
        shape.setFramed(true);
    }

    /**
     * 应用 xfrm 变换（位置、大小、角度、翻转）到形状。
     */
    private void applyTransform(ShapeObject shape, Element xfrm, Element avLst, ObjectContainer parent,
                                ShapeObject parentShape) {
        // Reads a DrawingML xfrm. A flip flag is true only when it parses to 1. Rotation is in
        // 60000ths of a degree, and an odd number of flips mirrors it as 21600000 minus the value
        // before the division. So rot 5400000 with only flipH becomes 16200000, that is 270
        // degrees.
        int flipH = NumberParser2.parseInt(xfrm.attributeValue("flipH"), 0);
        boolean flipHB = (flipH == 1);
        int flipV = NumberParser2.parseInt(xfrm.attributeValue("flipV"), 0);
        boolean flipVB = (flipV == 1);
        float angle = NumberParser2.parseInt(xfrm.attributeValue("rot"), 0);
        // For a text frame placed over a shape, the parent's flip state first toggles the child's
        // flips. The parent's float attribute is then added to the converted degree value.
        if (parentShape != null) {
            if (parentShape.isFlagH())
                flipHB = !flipHB;
            if (parentShape.isFlagI())
                flipVB = !flipVB;
            if (flipHB ^ flipVB)
                angle = 2.16E7F - angle;
            angle = angle / 6E4F + parentShape.getFloatAttr();
        } else {
            if (flipHB ^ flipVB)
                angle = 2.16E7F - angle;
            angle /= 6E4F;
        }
        shape.setAutoFit(flipHB);
        shape.setVisibleFlag(flipVB);
        shape.setAngle(angle);
        Element off = xfrm.element("off");
        float left = 0f, top = 0f, right = 0f, bottom = 0f;
        if (off != null) {
            int offX = NumberParser2.parseInt(off.attributeValue("x"), 0);
            int offY = NumberParser2.parseInt(off.attributeValue("y"), 0);
            // EMU to pixels: 12700 EMU make one point, then MeasureUtil.pixelsPerPoint scales it.
            // An x offset of 127000 EMU becomes 10 points, that is 10 * pixelsPerPoint pixels.
            left = offX * MeasureUtil.pixelsPerPoint / 12700f;
            top = offY * MeasureUtil.pixelsPerPoint / 12700f;
        }
        Element ext = xfrm.element("ext");
        if (ext != null) {
            int dx = NumberParser2.parseInt(ext.attributeValue("cx"), 0);
            right = dx * MeasureUtil.pixelsPerPoint / 12700f;
            int dy = NumberParser2.parseInt(ext.attributeValue("cy"), 0);
            bottom = dy * MeasureUtil.pixelsPerPoint / 12700f;
            // Adjust values get the raw EMU width and height, not the pixel values.
            if (avLst != null) {
                DrawingMlConverter.applyAdjustValues(shape, avLst, dx, dy);
            }
        }
        // setBounds takes left, top, right and bottom, so width and height are turned into edges
        // here. For host kind 27 the parent's left and top are added first, placing shapes
        // relative to that container. A parent at left 100 with off x 0 and a 20-pixel width gives
        // left 100 and right 120.
        if (diagramType == 27) {
            float offsetX = parent.getLeft();
            float offsetY = parent.getTop();
            left += offsetX;
            top += offsetY;
            right += left;
            bottom += top;
        } else {
            bottom += top;
            right += left;
        }
        shape.setBounds(left, top, right, bottom, true);
    }

    /**
     * 遍历图形树，根据布局类型对齐段落。
     */
    public static void applyChildLayout(EditableObject source) {
        // Applies per-layout text alignment to a tree built earlier, reading the layout enum from
        // the container's getLinkTarget. Each case calls applyParaAlign with a paragraph alignment
        // code and a vertical code. The codes are chosen from the shape's isFlagE3 flag, its
        // position parity or the container's isVisibleOnly state. Layouts not listed are left
        // untouched, and a container with no child shapes returns early.
        int layoutEnum = source.getLinkTarget();
        EditableObject[] shapes = source.getChildShapesB();
        if (shapes == null || shapes.length == 0)
            return;

        switch (layoutEnum) {
            // Flat layouts: each top-level shape gets one pair of codes. Flagged shapes take
            // vertical code 1 in layouts 123, 124 and 125 and 0 in the others of this group.
            case 1:
            case 50:
            case 60:
            case 61:
            case 72:
            case 73:
            case 115:
            case 123:
            case 124:
            case 125:
            case 126: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    if (shape.isFlagE3()) {
                        if (layoutEnum != 123 && layoutEnum != 124 && layoutEnum != 125)
                            applyParaAlign(shape, 0, 0);
                        else
                            applyParaAlign(shape, 0, 1);
                    } else
                        applyParaAlign(shape, 1, 1);
                }
                break;
            }
            // Two nested shapes per top-level shape. The second always gets (1, 1), and the first
            // alternates by the top-level index parity; source.isVisibleOnly() swaps which parity
            // gets horizontal code 0 and which gets 2. Flagged first children always get (0, 0).
            // Shapes whose nested list is not exactly two long only get their own alignment.
            case 2: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    applyParaAlign(shape, 1, 1);
                    EditableObject[] ct = shape.getChildShapesAlt();
                    if (ct != null && ct.length == 2) {
                        ShapeObject child0 = (ShapeObject) ct[0];
                        if (source.isVisibleOnly()) {
                            if (i % 2 == 0) {
                                if (child0.isFlagE3())
                                    applyParaAlign(child0, 0, 0);
                                else
                                    applyParaAlign(child0, 0, 1);
                            } else {
                                if (child0.isFlagE3())
                                    applyParaAlign(child0, 0, 0);
                                else
                                    applyParaAlign(child0, 2, 1);
                            }
                        } else if (i % 2 == 0) {
                            if (child0.isFlagE3())
                                applyParaAlign(child0, 0, 0);
                            else
                                applyParaAlign(child0, 2, 1);
                        } else if (child0.isFlagE3())
                            applyParaAlign(child0, 0, 0);
                        else
                            applyParaAlign(child0, 0, 1);
                        applyParaAlign((ShapeObject) ct[1], 1, 1);
                    }
                }
                break;
            }
            // Flagged shapes get (0, 0) and the rest (1, 0); nested shapes are not visited.
            case 3:
            case 16: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    if (shape.isFlagE3())
                        applyParaAlign(shape, 0, 0);
                    else
                        applyParaAlign(shape, 1, 0);
                }
                break;
            }
            // Top-level shapes and, when present, their first nested shape get fixed codes; later
            // nested shapes are not touched.
            case 5:
            case 10: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    applyParaAlign(shape, 0, 1);
                    EditableObject[] ct = shape.getChildShapesAlt();
                    if (ct != null && ct.length != 0) {
                        ShapeObject child0 = (ShapeObject) ct[0];
                        applyParaAlign(child0, 0, 0);
                    }
                }
                break;
            }
            // Same as layouts 5 and 10, except that the top-level horizontal code follows
            // source.isVisibleOnly().
            case 6: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    if (source.isVisibleOnly())
                        applyParaAlign(shape, 0, 1);
                    else
                        applyParaAlign(shape, 2, 1);
                    EditableObject[] ct = shape.getChildShapesAlt();
                    if (ct != null && ct.length != 0) {
                        ShapeObject child0 = (ShapeObject) ct[0];
                        applyParaAlign(child0, 0, 0);
                    }
                }
                break;
            }
            // Each top-level shape gets (1, 1), and its first nested shape gets (0, 0).
            case 7:
            case 26:
            case 86: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    applyParaAlign(shape, 1, 1);
                    EditableObject[] ct = shape.getChildShapesAlt();
                    if (ct != null && ct.length != 0) {
                        applyParaAlign((ShapeObject) ct[0], 0, 0);
                    }
                }
                break;
            }
            // The top-level code pair depends on source.isVisibleOnly(). Only the second of
            // exactly two nested shapes is aligned.
            case 9: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    if (source.isVisibleOnly())
                        applyParaAlign(shape, 2, 0);
                    else
                        applyParaAlign(shape, 0, 1);
                    EditableObject[] ct = shape.getChildShapesAlt();
                    if (ct != null && ct.length == 2) {
                        ShapeObject child1 = (ShapeObject) ct[1];
                        applyParaAlign(child1, 0, 0);
                    }
                }
                break;
            }
            // Text insets of each top-level shape are set to zero, and every nested shape is
            // aligned by its own flag.
            case 11: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    applyParaAlign(shape, 1, 1);
                    applyOffsets(shape, 0f, 0f, 0f, 0f);
                    EditableObject[] ct = shape.getChildShapesAlt();
                    if (ct != null && ct.length != 0) {
                        int cnt = ct.length;
                        for (int j = 0; j < cnt; j++) {
                            ShapeObject obj = (ShapeObject) ct[j];
                            if (obj.isFlagE3())
                                applyParaAlign(obj, 0, 0);
                            else
                                applyParaAlign(obj, 0, 1);
                        }
                    }
                }
                break;
            }
            // Here isVisibleOnly() is asked of each shape rather than the source, and it picks
            // both the alignment and the code given to applyLayout. The first nested shape is
            // aligned only when its getAttrA() is 4.
            case 14: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    if (shape.isVisibleOnly()) {
                        applyParaAlign(shape, 2, 0);
                        applyLayout(shape, 2);
                    } else {
                        applyParaAlign(shape, 0, 0);
                        applyLayout(shape, 3);
                    }
                    applyOffsets(shape, 0f, 0f, 0f, 0f);
                    EditableObject[] ct = shape.getChildShapesAlt();
                    if (ct != null && ct.length != 0) {
                        ShapeObject child0 = (ShapeObject) ct[0];
                        if (child0.getAttrA() == 4)
                            applyParaAlign(child0, 0, 0);
                    }
                }
                break;
            }
            // Every nested shape, not only the first, is aligned by its own flag.
            case 15:
            case 30: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    applyParaAlign(shape, 1, 1);
                    EditableObject[] ct = shape.getChildShapesAlt();
                    if (ct != null && ct.length != 0) {
                        int cnt = ct.length;
                        for (int j = 0; j < cnt; j++) {
                            ShapeObject obj = (ShapeObject) ct[j];
                            if (obj.isFlagE3())
                                applyParaAlign(obj, 0, 0);
                            else
                                applyParaAlign(obj, 1, 1);
                        }
                    }
                }
                break;
            }
            // Flagged shapes get vertical code 3 here instead of 0.
            case 17: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    if (shape.isFlagE3())
                        applyParaAlign(shape, 0, 3);
                    else
                        applyParaAlign(shape, 1, 1);
                }
                break;
            }
            // Unflagged shapes get horizontal code 0 here rather than 1.
            case 18:
            case 19: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    if (shape.isFlagE3())
                        applyParaAlign(shape, 0, 0);
                    else
                        applyParaAlign(shape, 0, 1);
                }
                break;
            }
            case 20:
            case 21:
            case 27:
            case 32:
            case 43:
            case 113: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    if (shape.isFlagE3())
                        applyParaAlign(shape, 0, 0);
                    else
                        applyParaAlign(shape, 1, 1);
                }
                break;
            }
            // The first nested shape always gets (0, 1), whatever its flag.
            case 23:
            case 24: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    applyParaAlign(shape, 1, 1);
                    EditableObject[] ct = shape.getChildShapesAlt();
                    if (ct != null && ct.length != 0) {
                        applyParaAlign((ShapeObject) ct[0], 0, 1);
                    }
                }
                break;
            }
            // Every top-level shape also gets code 2 through applyLayout, and its first nested
            // shape gets (0, 0).
            case 28: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    applyParaAlign(shape, 2, 1);
                    applyLayout(shape, 2);
                    EditableObject[] ct = shape.getChildShapesAlt();
                    if (ct != null && ct.length != 0) {
                        applyParaAlign((ShapeObject) ct[0], 0, 0);
                    }
                }
                break;
            }
            // Unlike most cases, this walks getChildShapesB rather than getChildShapesAlt for the
            // nested shapes.
            case 29: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    applyParaAlign(shape, 1, 1);
                    EditableObject[] ct = shape.getChildShapesB();
                    if (ct != null && ct.length != 0) {
                        int cnt = ct.length;
                        for (int j = 0; j < cnt; j++) {
                            ShapeObject child1 = (ShapeObject) ct[j];
                            if (child1.isFlagE3()) {
                                applyParaAlign(child1, 0, 0);
                            } else {
                                applyParaAlign(child1, 1, 1);
                            }
                        }
                    }
                }
                break;
            }
            // The first nested shape gets (1, 1) and zero text insets, whatever its flag.
            case 37:
            case 59:
            case 79: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    if (shape.isFlagE3())
                        applyParaAlign(shape, 0, 0);
                    else
                        applyParaAlign(shape, 1, 1);
                    EditableObject[] ct = shape.getChildShapesAlt();
                    if (ct != null && ct.length != 0) {
                        ShapeObject child0 = (ShapeObject) ct[0];
                        applyParaAlign(child0, 1, 1);
                        applyOffsets(child0, 0f, 0f, 0f, 0f);
                    }
                }
                break;
            }
            // Here the second nested shape, not the first, is aligned and gets zero insets; lists
            // shorter than two are skipped.
            case 41: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    if (shape.isFlagE3())
                        applyParaAlign(shape, 0, 0);
                    else
                        applyParaAlign(shape, 1, 1);
                    EditableObject[] ct = shape.getChildShapesAlt();
                    if (ct != null && ct.length >= 2) {
                        ShapeObject child1 = (ShapeObject) ct[1];
                        applyParaAlign(child1, 1, 1);
                        applyOffsets(child1, 0f, 0f, 0f, 0f);
                    }
                }
                break;
            }
            // Besides alignment, the first nested shape's geometry gets adjust values 12000 and
            // 3000 in slots 0 and 1.
            case 46: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    applyParaAlign(shape, 1, 1);
                    applyOffsets(shape, 0f, 0f, 0f, 0f);
                    EditableObject[] ct = shape.getChildShapesAlt();
                    if (ct != null && ct.length != 0) {
                        ShapeObject child0 = (ShapeObject) ct[0];
                        child0.getPaintBounds().setAdjustValue(0, 12000);
                        child0.getPaintBounds().setAdjustValue(1, 3000);
                        if (child0.isFlagE3())
                            applyParaAlign(child0, 0, 1);
                        else
                            applyParaAlign(child0, 1, 1);
                    }
                }
                break;
            }
            // Three levels: the first nested shape of each top-level shape, then, for each shape
            // in the getChildShapesB list, the first two of that shape's nested shapes.
            // source.isVisibleOnly() swaps horizontal codes 0 and 2 at every level. Top-level
            // shapes themselves get no call.
            case 47: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    EditableObject[] ct = ((ShapeObject) shapes[i]).getChildShapesAlt();
                    if (ct != null && ct.length != 0) {
                        ShapeObject child0 = (ShapeObject) ct[0];
                        if (source.isVisibleOnly())
                            applyParaAlign(child0, 0, 1);
                        else
                            applyParaAlign(child0, 2, 1);
                        EditableObject[] ct2 = ((ShapeObject) shapes[i]).getChildShapesB();
                        if (ct2 == null || ct2.length == 0)
                            continue;
                        int cnt = ct2.length;
                        for (int j = 0; j < cnt; j++) {
                            EditableObject[] ct3 = ((ShapeObject) ct2[j]).getChildShapesAlt();
                            if (ct3 == null || ct3.length == 0)
                                continue;
                            ShapeObject child1 = (ShapeObject) ct3[0];
                            if (source.isVisibleOnly())
                                applyParaAlign(child1, 2, 1);
                            else
                                applyParaAlign(child1, 0, 1);
                            ShapeObject child2 = (ShapeObject) ct3[1];
                            if (source.isVisibleOnly())
                                applyParaAlign(child2, 0, 0);
                            else
                                applyParaAlign(child2, 2, 0);
                        }
                    }
                }
                break;
            }
            // Codes alternate by position parity and flag. Even positions get (0, 5) when flagged
            // or (1, 2) otherwise; odd positions get (0, 3) or (1, 0).
            case 48: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    if (i % 2 == 0)
                        if (shape.isFlagE3())
                            applyParaAlign(shape, 0, 5);
                        else
                            applyParaAlign(shape, 1, 2);
                    else if (shape.isFlagE3())
                        applyParaAlign(shape, 0, 3);
                    else
                        applyParaAlign(shape, 1, 0);
                }
                break;
            }
            // Layout 71 only aligns top-level shapes, by source.isVisibleOnly(). Layout 56 also
            // aligns the first nested shape and zeroes its insets.
            case 56:
            case 71: {
                int len = shapes.length;
                for (int i = 0; i < len; ++i) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    if (layoutEnum == 71) {
                        if (source.isVisibleOnly())
                            applyParaAlign(shape, 0, 1);
                        else
                            applyParaAlign(shape, 2, 1);
                    } else {
                        applyParaAlign(shape, 0, 1);
                        EditableObject[] ct = shape.getChildShapesAlt();
                        if (ct != null && ct.length >= 1) {
                            ShapeObject child0 = (ShapeObject) ct[0];
                            applyParaAlign(child0, 1, 1);
                            applyOffsets(child0, 0f, 0f, 0f, 0f);
                        }
                    }
                }
                break;
            }
            // Flagged top-level shapes keep vertical code 1 here, where most layouts give flagged
            // shapes 0. The first nested shape gets zero insets and (1, 1).
            case 65:
            case 74: {
                int len = shapes.length;
                for (int i = 0; i < len; ++i) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    if (shape.isFlagE3())
                        applyParaAlign(shape, 0, 1);
                    else
                        applyParaAlign(shape, 1, 1);
                    EditableObject[] ct = shape.getChildShapesAlt();
                    if (ct != null && ct.length != 0) {
                        ShapeObject child0 = (ShapeObject) ct[0];
                        applyOffsets(child0, 0f, 0f, 0f, 0f);
                        applyParaAlign(child0, 1, 1);
                    }
                }
                break;
            }
            // Only the first top-level shape is processed, as the single root. Its nested shapes
            // are aligned by their flags, and each of those has its first nested shape aligned
            // with zero insets.
            case 83:
            case 84:
            case 85: {
                ShapeObject shape = (ShapeObject) shapes[0];
                applyParaAlign(shape, 1, 1);
                EditableObject[] ct = shape.getChildShapesAlt();
                if (ct != null && ct.length != 0) {
                    int len = ct.length;
                    for (int i = 0; i < len; i++) {
                        ShapeObject child = (ShapeObject) ct[i];
                        if (child.isFlagE3())
                            applyParaAlign(child, 0, 1);
                        else
                            applyParaAlign(child, 1, 1);
                        EditableObject[] ct2 = child.getChildShapesAlt();
                        if (ct2 != null && ct2.length != 0) {
                            ShapeObject grandChild = (ShapeObject) ct2[0];
                            applyOffsets(grandChild, 0f, 0f, 0f, 0f);
                            applyParaAlign(grandChild, 1, 1);
                        }
                    }
                }
                break;
            }
            // Flagged shapes keep vertical code 1 and only change the horizontal code.
            case 105: {
                int len = shapes.length;
                for (int i = 0; i < len; ++i) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    if (shape.isFlagE3()) {
                        applyParaAlign(shape, 0, 1);
                    } else {
                        applyParaAlign(shape, 1, 1);
                    }
                }
                break;
            }
            // If any nested shape of a top-level shape is flagged, all of its nested shapes get
            // (0, 0); otherwise all get (1, 1).
            case 114: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    applyParaAlign(shape, 1, 1);
                    EditableObject[] ct = shape.getChildShapesAlt();
                    if (ct != null && ct.length != 0) {
                        int cnt = ct.length;
                        boolean anyFlagged = false;
                        for (int j = 0; j < cnt; j++) {
                            if (((ShapeObject) ct[j]).isFlagE3()) {
                                anyFlagged = true;
                                break;
                            }
                        }
                        if (anyFlagged) {
                            for (EditableObject child : ct) {
                                applyParaAlign((ShapeObject) child, 0, 0);
                            }
                        } else {
                            for (EditableObject child : ct) {
                                applyParaAlign((ShapeObject) child, 1, 1);
                            }
                        }
                    }
                }
                break;
            }
            // The two layouts differ only in the first nested shape's vertical code: 1 for 116, 0
            // for 117.
            case 116:
            case 117: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    applyParaAlign(shape, 1, 1);
                    EditableObject[] ct = shape.getChildShapesAlt();
                    if (ct != null && ct.length != 0) {
                        ShapeObject child0 = (ShapeObject) ct[0];
                        if (116 == layoutEnum)
                            applyParaAlign(child0, 0, 1);
                        else if (117 == layoutEnum)
                            applyParaAlign(child0, 0, 0);
                    }
                }
                break;
            }
            // Uses getChildShapesB and aligns only its first entry.
            case 122: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    applyParaAlign(shape, 1, 1);
                    EditableObject[] ct = shape.getChildShapesB();
                    if (ct != null && ct.length != 0) {
                        ShapeObject child0 = (ShapeObject) ct[0];
                        if (child0.isFlagE3())
                            applyParaAlign(child0, 0, 1);
                        else
                            applyParaAlign(child0, 1, 1);
                    }
                }
                break;
            }
            // Zero insets on each top-level shape. Only the second nested shape, when there are at
            // least two, gets (0, 1).
            case 127: {
                int len = shapes.length;
                for (int i = 0; i < len; i++) {
                    ShapeObject shape = (ShapeObject) shapes[i];
                    applyParaAlign(shape, 1, 1);
                    applyOffsets(shape, 0f, 0f, 0f, 0f);
                    EditableObject[] ct = shape.getChildShapesAlt();
                    if (ct != null && ct.length >= 2) {
                        applyParaAlign((ShapeObject) ct[1], 0, 1);
                    }
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * 设置文本四边距。
     */
    private static void applyOffsets(EditableObject obj, float left, float top, float right, float bottom) {
        // Writes the four text insets one at a time: left through setOffset, top through setGap,
        // right through setSpacing and bottom through setSize. Each setter returns an attribute
        // code that is stored with setGroupIndex before the next setter reads the object's table
        // and state again. Every caller in this class passes zeros.
        int code = ChartAttributes.setOffset(obj.getPage(), obj.getTypeCodeF(), obj.getCheckedState(), left);
        obj.setGroupIndex(code);
        code = ChartAttributes.setGap(obj.getPage(), obj.getTypeCodeF(), obj.getCheckedState(), top);
        obj.setGroupIndex(code);
        code = ChartAttributes.setSpacing(obj.getPage(), obj.getTypeCodeF(), obj.getCheckedState(), right);
        obj.setGroupIndex(code);
        code = ChartAttributes.setSize(obj.getPage(), obj.getTypeCodeF(), obj.getCheckedState(), bottom);
        obj.setGroupIndex(code);
    }

    /**
     * 应用布局样式标志。
     */
    private static void applyLayout(EditableObject obj, int layout) {
        // Single-attribute version of the same pattern: the code is written through
        // ChartAttributes.setLayout, and the result is stored on the object.
        int code = ChartAttributes.setLayout(obj.getPage(), obj.getTypeCodeF(), obj.getCheckedState(), layout);
        obj.setGroupIndex(code);
    }

    /**
     * 设置段落水平对齐和文本垂直对齐。
     */
    private static void applyParaAlign(EditableObject obj, int align, int vertical) {
        // The vertical code is stored on the object first, so it is written even when the content
        // is not a TextEditor. The range sizing and paragraph alignment happen only for a
        // TextEditor.
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        int code = ChartAttributes.setKind(obj.getPage(), obj.getTypeCodeF(), obj.getCheckedState(), vertical);
        obj.setGroupIndex(code);
        SolidObjectEditor editor = obj.getContentObject();
        if (editor == null || !(editor instanceof TextEditor))
            return;
        TextEditor textEditor = (TextEditor) editor;
        Document2 doc = textEditor.getEWord().getDocument();
        // The text range is sized from the shape's path bounds, height before width, together with
        // the editor's four margins, before the alignment is applied.
        com.android.a.a.d.p bounds = obj.getPathBounds();
        ControlUtil.setRangeSize(doc, textEditor.getRange(), (float) bounds.getHeight(), (float) bounds.getWidth(),
                textEditor.getMarginTop(), textEditor.getMarginLeft(), textEditor.getMarginBottom(), textEditor.getMarginRight());
        // The alignment is built in a fresh attribute set and applied from the editor's start
        // offset over the length the document reports for that start.
        doc.getAttributeStyleManager().setParaAlignType(attrs, align);
        long start = textEditor.getStartOffset();
        doc.setParagraphAttributes(start, doc.getLength(start), attrs);
    }

    /**
     * 为列表中索引对应的段落设置 SmartArt 标志。
     */
    private static void applySmartArtFlags(EditableObject obj, List<Integer> indexList) {
        // Walks the shape's paragraphs in order from the editor's start offset, stepping to the
        // paragraph at each one's end offset. Paragraph i gets SmartArt flag 1 when i is in
        // indexList, so list [0, 2] over three paragraphs flags the first and third. contains(i)
        // boxes i to an Integer and compares values. Non-text content is ignored.
        SolidObjectEditor editor = obj.getContentObject();
        if (editor instanceof TextEditor) {
            TextEditor textEditor = (TextEditor) editor;
            Document2 doc = textEditor.getEWord().getDocument();
            Paragraph para = doc.getParagraph(textEditor.getStartOffset());
            int count = doc.getParagraphCount0(textEditor.getStartOffset());
            for (int i = 0; i < count; ++i) {
                if (indexList.contains(i)) {
                    doc.getAttributeStyleManager().setSmartArtFlag(para, 1);
                }
                para = doc.getParagraph(para.getEndOffset(doc));
            }
        }
    }

    /**
     * 将填充元素应用到形状容器。
     */
    private void applyChildEffects(Element children, RelationResolver relations, ObjectContainer container) {
        // Only fill children are read. The fill index is threaded through: each readFill call
        // receives the index returned by the previous one, starting from the container's level
        // value. Only the final index is stored with setLayer, and with no fill child the starting
        // value is stored back.
        AttributeTable attrTable = container.getPage();
        int fillType = container.getTypeCodeB();
        int fillIndex = container.getLevelValue();
        for (Element child : (List<Element>) children.elements()) {
            if (child == null)
                continue;
            String name = child.getName();
            if (isFillElement(name))
                fillIndex = DrawingMlConverter.readFill(attrTable, fillType, fillIndex, context, child, relations, null,
                        null, -1);
        }
        container.setLayer(fillIndex);
    }

    /**
     * 将形状属性元素应用到形状对象。
     */
    private void applyShapeProps(Element props, ShapeObject shape) {
        // Reads an spPr element into a shape; null means there is nothing to apply. Children other
        // than fills, ln and effectLst are ignored here.
        if (props == null)
            return;
        List<Element> children = props.elements();
        for (Element e : children) {
            if (e == null)
                continue;
            String name = e.getName();
            if (isFillElement(name)) {
                // The style parser gets the first try at a fill. Only when it returns false is the
                // fill read by DrawingMlConverter and its index stored on the shape.
                if (!context.getStyleParser().readWithRel(e, shape, relations, 0)) {
                    int fillIdx = DrawingMlConverter.readFill(shape.getPage(), shape.getTypeCodeB(), shape.getLevelValue(), context,
                            e, relations, null, null, -1);
                    shape.setLayer(fillIdx);
                }
            } else if ("ln".equals(name)) {
                // For a dashed line, FillAttrKit.setFillColor runs first and its result is stored
                // with setLayerIndex2. The line style is then read for every ln, dashed or not.
                if (e.element("prstDash") != null) {
                    int fill = FillAttrKit.setFillColor(shape.getPage(), shape.getTypeCodeB(), shape.getAuxType(),
                            new com.android.a.a.g(0, 0, 0));
                    shape.setLayerIndex2(fill);
                }
                context.getStyleParser().getReaderHelper().applyLineStyle(e, shape); // choice: applyLine read as FillEffectConverter.applyLineStyle (cap and join)
            } else if ("effectLst".equals(name)) {
                context.getStyleParser().readTable(shape, e);
            }
        }
    }

    /**
     * 将形状加入容器并返回对应的 ID 数组，null 项记为 Integer.MIN_VALUE。
     */
    private int[] registerShapes(int layoutEnum, ArrayList<EditableObject> shapes)
            throws CloneNotSupportedException {
        // Adds shapes to the container and returns an array parallel to the list: position i holds
        // the ID of shapes[i], or Integer.MIN_VALUE for a null separator. The ID is read with
        // getAttrValue after addObject and is then used as the idToShape key and as the shape's
        // base value; registerShapeElement routes the shape's text under it. Some layouts add
        // chosen positions after the rest, which changes the add order but never the array order.
        // Null or empty input gives null.
        if (shapes == null || shapes.size() == 0)
            return null;
        EditableObject[] shapeArr = shapes.toArray(new EditableObject[0]);
        int cnt = shapeArr.length;
        int[] opcodes = new int[cnt];
        if (idToShape == null)
            idToShape = new HashMap<Integer, EditableObject>();
        switch (layoutEnum) {
            // Positions divisible by 3 are added only after all the others. With six shapes the
            // add order is 1, 2, 4, 5, 0, 3, while the returned array stays in list order.
            // Positions count separators too.
            case 9: {
                ArrayList<EditableObject> subShapes = new ArrayList<EditableObject>();
                ArrayList<Integer> subIndexes = new ArrayList<Integer>();
                int len = shapeArr.length;
                for (int i = 0; i < len; i++) {
                    EditableObject shape = shapeArr[i];
                    if (shape == null)
                        opcodes[i] = Integer.MIN_VALUE;
                    else if (i % 3 == 0) {
                        subShapes.add(shape);
                        subIndexes.add(Integer.valueOf(i));
                    } else {
                        drawing.addObject(shape);
                        opcodes[i] = shape.getAttrValue();
                        idToShape.put(opcodes[i], shape);
                        shape.setBaseValue(opcodes[i]);
                        registerShapeElement(shape);
                    }
                }
                len = subShapes.size();
                for (int i = 0; i < len; i++) {
                    EditableObject shape = subShapes.get(i);
                    drawing.addObject(shape);
                    int idx = subIndexes.get(i).intValue();
                    opcodes[idx] = shape.getAttrValue();
                    idToShape.put(opcodes[idx], shape);
                    shape.setBaseValue(opcodes[idx]);
                    registerShapeElement(shape);
                }
                break;
            }
            // Shapes whose point is named simulatedConn are added after all other shapes. Every
            // non-null shape here came from collectShapes, so shapeInfo has its point.
            case 14: {
                ArrayList<EditableObject> bgShapes = new ArrayList<EditableObject>();
                ArrayList<Integer> bgIndexes = new ArrayList<Integer>();
                int length = shapeArr.length;
                for (int i = 0; i < length; ++i) {
                    EditableObject shape = shapeArr[i];
                    if (shape == null) {
                        opcodes[i] = Integer.MIN_VALUE;
                    } else {
                        DiagramPoint src = shapeInfo.get(shape);
                        if ("simulatedConn".equals(src.getPresName())) {
                            bgShapes.add(shape);
                            bgIndexes.add(Integer.valueOf(i));
                        } else {
                            drawing.addObject(shape);
                            opcodes[i] = shape.getAttrValue();
                            idToShape.put(opcodes[i], shape);
                            shape.setBaseValue(opcodes[i]);
                            registerShapeElement(shape);
                        }
                    }
                }
                length = bgShapes.size();
                for (int i = 0; i < length; ++i) {
                    EditableObject shape = bgShapes.get(i);
                    drawing.addObject(shape);
                    int idx = bgIndexes.get(i).intValue();
                    opcodes[idx] = shape.getAttrValue();
                    idToShape.put(opcodes[idx], shape);
                    shape.setBaseValue(opcodes[idx]);
                    registerShapeElement(shape);
                }
                break;
            }
            // The first shape is added last, after positions 1 onward; position 0 is expected to
            // hold a shape.
            case 17:
            case 83: {
                int len = shapeArr.length;
                for (int i = 1; i < len; i++) {
                    EditableObject shape = shapeArr[i];
                    if (shape == null)
                        opcodes[i] = Integer.MIN_VALUE;
                    else {
                        drawing.addObject(shape);
                        opcodes[i] = shape.getAttrValue();
                        idToShape.put(opcodes[i], shape);
                        shape.setBaseValue(opcodes[i]);
                        registerShapeElement(shape);
                    }
                }
                EditableObject shape = shapeArr[0];
                drawing.addObject(shape);
                opcodes[0] = shape.getAttrValue();
                idToShape.put(opcodes[0], shape);
                shape.setBaseValue(opcodes[0]);
                registerShapeElement(shape);
                break;
            }
            // Even positions are added after the odd ones, so four shapes are added in the order
            // 1, 3, 0, 2.
            case 21:
            case 28:
            case 61: {
                ArrayList<EditableObject> decos = new ArrayList<EditableObject>();
                ArrayList<Integer> decoIdx = new ArrayList<Integer>();
                int len = shapeArr.length;
                for (int i = 0; i < len; i++) {
                    EditableObject shape = shapeArr[i];
                    if (shape == null)
                        opcodes[i] = Integer.MIN_VALUE;
                    else if (i % 2 == 0) {
                        decos.add(shape);
                        decoIdx.add(Integer.valueOf(i));
                    } else {
                        drawing.addObject(shape);
                        opcodes[i] = shape.getAttrValue();
                        idToShape.put(opcodes[i], shape);
                        shape.setBaseValue(opcodes[i]);
                        registerShapeElement(shape);
                    }
                }
                len = decos.size();
                for (int i = 0; i < len; i++) {
                    EditableObject shape = decos.get(i);
                    drawing.addObject(shape);
                    int idx = decoIdx.get(i).intValue();
                    opcodes[idx] = shape.getAttrValue();
                    idToShape.put(opcodes[idx], shape);
                    shape.setBaseValue(opcodes[idx]);
                    registerShapeElement(shape);
                }
                break;
            }
            // Shapes are added in list order.
            default:
                for (int i = 0; i < cnt; i++) {
                    EditableObject shape = shapeArr[i];
                    if (shape == null)
                        opcodes[i] = Integer.MIN_VALUE;
                    else {
                        drawing.addObject(shape);
                        opcodes[i] = shape.getAttrValue();
                        idToShape.put(opcodes[i], shape);
                        shape.setBaseValue(opcodes[i]);
                        registerShapeElement(shape);
                    }
                }
                break;
        }
        return opcodes;
    }

    /**
     * 将整数列表转为 int 数组。
     */
    private int[] toIntArray(ArrayList<Integer> list) {
        int len = list.size();
        int[] arr = new int[len];
        for (int i = 0; i < len; ++i) {
            arr[i] = list.get(i).intValue();
        }
        return arr;
    }

    /**
     * 按样式 URI 的末段名称查找对应的样式值。
     */
    private int lookupConnType(String modelType) {
        // Cuts a URI to its last path segment and drops everything from the last '#', so
        // a/b/name#1 gives the key name. The key is matched against CONN_TYPE_NAMES and the value
        // at the same index is returned; no match gives -1.
        int idx = modelType.lastIndexOf("#");
        String type;
        if (idx != -1)
            type = modelType.substring(modelType.lastIndexOf("/") + 1, idx);
        else
            type = modelType.substring(modelType.lastIndexOf("/") + 1);
        int len = OoxConstants.CONN_TYPE_NAMES.length;
        for (int i = 0; i < len; ++i) {
            if (OoxConstants.CONN_TYPE_NAMES[i].equals(type))
                return OoxConstants.CONN_TYPE_VALUES[i];
        }
        return -1;
    }

    /**
     * 设置组的目标 ID 数组。
     */
    private void setTargets(int id, int[] indexes) {
        // Same lookup as setChildren but writes group indexes; an unknown ID or an absent map is
        // ignored.
        if (idToShape == null)
            return;
        EditableObject shape = idToShape.get(id);
        if (shape != null)
            shape.setGroupIndexes(indexes);
    }

    /**
     * 为子形状设置文本标志，部分布局随后再将其清除。
     */
    public static void applyLayoutFlags(EditableObject shape) {
        // Two passes over the direct children. First, every child gets setHidden(true), stored
        // through setGroupIndex. Then, for the layouts listed below, every child is written again
        // with false. Any other enum, including an unknown one, keeps true.
        EditableObject[] children = shape.getChildren();
        if (children == null || children.length == 0)
            return;
        int cnt = children.length;
        for (int i = 0; i < cnt; i++) {
            children[i].setGroupIndex(
                    ChartAttributes.setHidden(children[i].getPage(), children[i].getTypeCodeF(), children[i].getCheckedState(), true)); // choice: the text flag is the auto-scaled text key -477 (ChartAttributes' note, ElementLoader:1808), which the uncalled setHidden writes
        }
        int layoutEnum = shape.getLinkTarget();
        switch (layoutEnum) {
            case 2:
            case 16:
            case 21:
            case 23:
            case 24:
            case 27:
            case 30:
            case 50:
            case 72:
            case 73:
            case 86:
            case 105:
            case 114:
            case 116:
            case 117:
            case 59:
                int len = children.length;
                for (int i = 0; i < len; i++) {
                    children[i].setGroupIndex(ChartAttributes.setHidden(children[i].getPage(), children[i].getTypeCodeF(),
                            children[i].getCheckedState(), false));
                }
        }
    }

    /**
     * 判断是否需要在该节点的子节点前插入分组分隔符。
     */
    private boolean isAllowedChild(int layoutEnum, String nodeName) {
        // Only these four layouts ever place separators, and they are exactly the layouts whose
        // applyConnections cases split groups with splitGroups. Every other layout or name returns
        // false.
        switch (layoutEnum) {
            case 11:
                if ("vertFlow".equals(nodeName))
                    return true;
                return false;
            case 15:
                if ("compNode".equals(nodeName))
                    return true;
                return false;
            case 23:
                if ("linNode".equals(nodeName))
                    return true;
                return false;
            case 30:
                if ("boxAndChildren".equals(nodeName) || "arrowAndChildren".equals(nodeName))
                    return true;
                return false;
        }
        return false;
    }

    /**
     * 判断数据点是否作为文本节点而非内容形状渲染。
     */
    private boolean isTextNode(DiagramPoint node) {
        // The names here mark points treated as text, which createShapeFromNode and hasGeometry
        // keep even when hideGeom would drop them. It reads the layoutType field, so it only means
        // something after loadModel has stored the enum. For layouts other than 14 and 28 it is
        // always false.
        String presName = node.getPresName();
        switch (layoutType) {
            case 14:
                if ("childNode".equals(presName))
                    return true;
                break;
            case 28:
                if ("childText_1".equals(presName))
                    return true;
                if ("childText_2".equals(presName))
                    return true;
                if ("childText_3".equals(presName))
                    return true;
                if ("childText_4".equals(presName))
                    return true;
                if ("childText_5".equals(presName))
                    return true;
                if ("childText_6".equals(presName))
                    return true;
                if ("childText_7".equals(presName))
                    return true;
                break;
        }
        return false;
    }

    /**
     * 按布局类型为给定 ID 数组设置连接属性。
     * 每个布局类型实现其特定的连接逻辑。
     *
     * @param opcodes 由 registerShapes 返回的形状 ID 数组
     * @param type    布局枚举
     */
    private void applyConnections(int[] opcodes, int type) {
        // Links registered shapes per layout, using the position-parallel ID array. setAlignment
        // receives the ID a shape belongs to (the container's own ID for top-level shapes),
        // setOffsetA a code, setChildIndexes the IDs under a shape, and drawing.setGroupIndexes
        // the top-level IDs. Cases that expect a size pattern, such as a multiple of 2 or 3, link
        // nothing when the count does not fit.
        if (opcodes == null || opcodes.length == 0)
            return;
        switch (type) {
            // Flat layouts: every shape is top-level with code 4, and the array itself becomes the
            // container's group list.
            case 1:
            case 27:
            case 50:
            case 72:
            case 73:
            case 105: {
                int len = opcodes.length;
                for (int i = 0; i < len; i++) {
                    EditableObject shape = idToShape.get(opcodes[i]);
                    if (shape == null)
                        continue;
                    shape.setOffsetA(4);
                    shape.setAlignment(this.drawing.getAttrValue());
                }
                drawing.setGroupIndexes(opcodes);
                break;
            }
            // Triples (parent, child, child): the first ID of each triple is top-level and owns
            // the next two, which get codes 4 and 6. Six IDs [10, 11, 12, 20, 21, 22] give group
            // [10, 20], with 10 owning [11, 12] and 20 owning [21, 22].
            case 2: {
                if (opcodes.length % 3 == 0) {
                    int[] parents = new int[opcodes.length / 3];
                    int len = opcodes.length;
                    for (int i = 0, pIdx = 0; i < len; pIdx++) {
                        int first = opcodes[i++];
                        int second = opcodes[i++];
                        int third = opcodes[i++];
                        EditableObject sa = idToShape.get(first);
                        sa.setOffsetA(4);
                        sa.setAlignment(this.drawing.getAttrValue());
                        EditableObject sb = idToShape.get(second);
                        sb.setOffsetA(4);
                        sb.setAlignment(first);
                        EditableObject sc = idToShape.get(third);
                        sc.setOffsetA(6);
                        sc.setAlignment(first);
                        parents[pIdx] = first;
                        setChildren(first, new int[] {second, third});
                    }
                    drawing.setGroupIndexes(parents);
                }
                break;
            }
            // Pairs (child, parent), the reverse of layouts 6 to 26: the second ID of each pair is
            // top-level and owns the first. The child's code is 7 for layout 71, 4 for 28 and 46,
            // and 5 otherwise.
            case 3:
            case 21:
            case 28:
            case 46:
            case 71:
            case 123:
            case 124:
            case 125:
            case 126: {
                if (opcodes.length % 2 == 0) {
                    int[] parentIds = new int[opcodes.length / 2];
                    int len = opcodes.length;
                    for (int i = 0, pIdx = 0; i < len; pIdx++) {
                        int first = opcodes[i++];
                        int second = opcodes[i++];
                        EditableObject sa = idToShape.get(first);
                        // For layout 71, a child without isFlagG3 whose shape type is 67 or 68
                        // gets adjust value 0 set to 11000.
                        if (71 == type) {
                            sa.setOffsetA(7);
                            if (!((ShapeObject) sa).isFlagG3()) {
                                if (sa.getShapeType() == 68)
                                    sa.getPaintBounds().setAdjustValue(0, 11000);
                                else if (sa.getShapeType() == 67)
                                    sa.getPaintBounds().setAdjustValue(0, 11000);
                            }
                        } else if (28 != type && 46 != type)
                            sa.setOffsetA(5);
                        else
                            sa.setOffsetA(4);
                        sa.setAlignment(second);
                        EditableObject sp = idToShape.get(second);
                        sp.setAlignment(this.drawing.getAttrValue());
                        sp.setOffsetA(4);
                        // Layouts 21 and 126 also set adjust values on the parent unless isFlagG3
                        // is set. For 126 the first value depends on the container's
                        // isVisibleOnly().
                        if (21 == type) {
                            if (!((ShapeObject) sp).isFlagG3())
                                sp.getPaintBounds().setAdjustValue(0, 18500);
                        } else if (126 == type && !((ShapeObject) sp).isFlagG3()) {
                            if (drawing.isVisibleOnly())
                                sp.getPaintBounds().setAdjustValue(0, 15300);
                            else
                                sp.getPaintBounds().setAdjustValue(0, 6450);
                            sp.getPaintBounds().setAdjustValue(1, -2500);
                        }
                        parentIds[pIdx] = second;
                        setChildren(second, new int[] {first});
                    }
                    drawing.setGroupIndexes(parentIds);
                }
                break;
            }
            // Linking follows presentation names. Each parentText shape is top-level, and a
            // childText shape directly after it becomes its only child. Shapes with other names,
            // or a childText that does not follow a parentText, stay unlinked.
            case 5: {
                if (opcodes.length > 0) {
                    ArrayList<Integer> parentIds = new ArrayList<Integer>();
                    int len = opcodes.length;
                    for (int i = 0; i < len; i++) {
                        EditableObject shape = idToShape.get(opcodes[i]);
                        DiagramPoint desc = shapeInfo.get(shape);
                        String nodeName = desc.getPresName();
                        if ("parentText".equals(nodeName)) {
                            parentIds.add(Integer.valueOf(opcodes[i]));
                            shape.setOffsetA(4);
                            shape.setAlignment(this.drawing.getAttrValue());
                            int next = i + 1;
                            if (next < len) {
                                EditableObject sb = idToShape.get(opcodes[next]);
                                DiagramPoint descB = shapeInfo.get(sb);
                                nodeName = descB.getPresName();
                                if ("childText".equals(nodeName)) {
                                    shape.setChildIndexes(new int[] {opcodes[next]});
                                    sb.setOffsetA(4);
                                    sb.setAlignment(opcodes[i]);
                                }
                            }
                        }
                    }
                    drawing.setGroupIndexes(toIntArray(parentIds));
                }
                break;
            }
            // Pairs (parent, child): the first ID of each pair is top-level and owns the second,
            // so [1, 2, 3, 4] gives group [1, 3] with 1 owning 2 and 3 owning 4. The child's code
            // is 4 for layouts 6, 7, 24 and 26 and 5 for the rest.
            case 6:
            case 7:
            case 18:
            case 19:
            case 20:
            case 24:
            case 26: {
                if (opcodes.length % 2 == 0) {
                    int[] parents = new int[opcodes.length / 2];
                    int len = opcodes.length;
                    for (int i = 0, pIdx = 0; i < len; pIdx++) {
                        int first = opcodes[i++];
                        int second = opcodes[i++];
                        EditableObject sa = idToShape.get(first);
                        sa.setOffsetA(4);
                        sa.setAlignment(this.drawing.getAttrValue());
                        if (type == 24 && !((ShapeObject) sa).isFlagG3())
                            sa.getPaintBounds().setAdjustValue(0, 14000);
                        EditableObject sb = idToShape.get(second);
                        sb.setAlignment(first);
                        if (type == 26 || type == 6 || type == 7 || type == 24) {
                            sb.setOffsetA(4);
                            if (type == 26 && !((ShapeObject) sb).isFlagG3())
                                sb.getPaintBounds().setAdjustValue(1, 3000);
                        } else
                            sb.setOffsetA(5);
                        parents[pIdx] = first;
                        setChildren(first, new int[] {second});
                    }
                    drawing.setGroupIndexes(parents);
                }
                break;
            }
            // Triples in which the third ID is the parent of the first two; [1, 2, 3] gives group
            // [3] with 3 owning [1, 2]. registerShapes added each triple's first shape last, so
            // list order and add order differ for this layout.
            case 9: {
                if (opcodes.length % 3 == 0) {
                    int[] parents = new int[opcodes.length / 3];
                    int len = opcodes.length;
                    for (int i = 0, pIdx = 0; i < len; pIdx++) {
                        int first = opcodes[i++];
                        int second = opcodes[i++];
                        int third = opcodes[i++];
                        EditableObject sc = idToShape.get(third);
                        sc.setOffsetA(4);
                        sc.setAlignment(this.drawing.getAttrValue());
                        EditableObject sa = idToShape.get(first);
                        sa.setOffsetA(5);
                        sa.setAlignment(third);
                        EditableObject sb = idToShape.get(second);
                        sb.setOffsetA(4);
                        sb.setAlignment(third);
                        parents[pIdx] = third;
                        setChildren(third, new int[] {first, second});
                    }
                    drawing.setGroupIndexes(parents);
                }
                break;
            }
            // Triples with the middle ID as parent; the first child gets code 4 and the last child
            // gets 5.
            case 10: {
                if (opcodes.length % 3 == 0) {
                    int[] parents = new int[opcodes.length / 3];
                    int len = opcodes.length;
                    for (int i = 0, pIdx = 0; i < len; pIdx++) {
                        int first = opcodes[i++];
                        int second = opcodes[i++];
                        int third = opcodes[i++];
                        EditableObject sa = idToShape.get(first);
                        sa.setOffsetA(4);
                        sa.setAlignment(second);
                        EditableObject sb = idToShape.get(second);
                        sb.setOffsetA(4);
                        sb.setAlignment(this.drawing.getAttrValue());
                        EditableObject sc = idToShape.get(third);
                        sc.setOffsetA(5);
                        sc.setAlignment(second);
                        parents[pIdx] = second;
                        setChildren(second, new int[] {first, third});
                    }
                    drawing.setGroupIndexes(parents);
                }
                break;
            }
            // Separated groups: the last ID of each group is the parent, and the IDs before it are
            // its children. [MIN, 3, 4, 5, MIN, 6] gives groups [3, 4, 5] and [6], so group list
            // [5, 6] with 5 owning [3, 4]. IDs before the first separator get code 4 but no parent
            // link.
            case 11: {
                if (opcodes.length > 0) {
                    int len = opcodes.length;
                    for (int i = 0; i < len; i++) {
                        EditableObject shape = idToShape.get(opcodes[i]);
                        if (shape != null)
                            shape.setOffsetA(4);
                    }
                    ArrayList<int[]> groups = splitGroups(opcodes);
                    if (groups == null || groups.size() <= 0)
                        break;
                    int[] parents = new int[groups.size()];
                    for (int i = 0, size = groups.size(); i < size; i++) {
                        int[] group = groups.get(i);
                        parents[i] = group[group.length - 1];
                        int cnt = group.length - 1;
                        if (cnt > 0) {
                            int[] children = new int[cnt];
                            System.arraycopy(group, 0, children, 0, cnt);
                            for (int j = 0; j < cnt; j++) {
                                idToShape.get(children[j]).setAlignment(parents[i]);
                            }
                            setChildren(parents[i], children);
                        }
                        idToShape.get(parents[i]).setAlignment(this.drawing.getAttrValue());
                    }
                    drawing.setGroupIndexes(parents);
                }
                break;
            }
            case 14: {
                if (opcodes.length > 1) {
                    ArrayList<Integer> parentList = new ArrayList<Integer>();
                    int len = opcodes.length;
                    for (int i = 0; i < len; i++) {
                        EditableObject shape = idToShape.get(opcodes[i]);
                        DiagramPoint desc = shapeInfo.get(shape);
                        String presName = desc.getPresName();
                        if ("bgRect".equals(presName)) {
                            shape.setOffsetA(4);
                            shape.setAlignment(this.drawing.getAttrValue());
                            if (!((ShapeObject) shape).isFlagG3())
                                shape.getPaintBounds().setAdjustValue(0, 1000);
                            parentList.add(Integer.valueOf(opcodes[i]));
                            int next = i + 1;
                            if (next < len) {
                                EditableObject sb = idToShape.get(opcodes[next]);
                                DiagramPoint descB = shapeInfo.get(sb);
                                String presNameB = descB.getPresName();
                                if ("childNode".equals(presNameB)) {
                                    sb.setOffsetA(4);
                                    sb.setAlignment(opcodes[i]);
                                    int nextNext = i + 2;
                                    if (nextNext >= len) {
                                        idToShape.get(opcodes[i]).setChildIndexes(new int[] {opcodes[next]});
                                    } else {
                                        EditableObject sc = idToShape.get(opcodes[nextNext]);
                                        DiagramPoint descC = shapeInfo.get(sc);
                                        String presNameC = descC.getPresName();
                                        if ("simulatedConn".equals(presNameC)) {
                                            sc.setOffsetA(7);
                                            sc.setAlignment(opcodes[i]);
                                            idToShape.get(opcodes[i]).setChildIndexes(new int[] {opcodes[next], opcodes[nextNext]});
                                        }
                                    }
                                } else if ("simulatedConn".equals(presNameB)) {
                                    sb.setOffsetA(7);
                                    sb.setAlignment(opcodes[i]);
                                    idToShape.get(opcodes[i]).setChildIndexes(new int[] {opcodes[next]});
                                }
                            }
                        }
                    }
                    drawing.setGroupIndexes(toIntArray(parentList));
                } else if (opcodes.length == 1) {
                    EditableObject shape = idToShape.get(opcodes[0]);
                    shape.setOffsetA(4);
                    shape.setAlignment(this.drawing.getAttrValue());
                    drawing.setGroupIndexes(new int[] {opcodes[0]});
                }
                break;
            }
            // Separated groups with the first ID as parent: [MIN, 3, 4, MIN, 6] gives group list
            // [3, 6] with 3 owning [4]. Layout 30 also sets three adjust values on each parent
            // unless isFlagG3 is set.
            case 15:
            case 23:
            case 30: {
                if (opcodes.length > 0) {
                    int len = opcodes.length;
                    for (int i = 0; i < len; i++) {
                        EditableObject shape = idToShape.get(opcodes[i]);
                        if (shape != null)
                            shape.setOffsetA(4);
                    }
                    ArrayList<int[]> groups = splitGroups(opcodes);
                    if (groups == null || groups.size() <= 0)
                        break;
                    int[] parentIds = new int[groups.size()];
                    for (int i = 0, size = groups.size(); i < size; i++) {
                        int[] group = groups.get(i);
                        parentIds[i] = group[0];
                        if (30 == type) {
                            EditableObject sp = idToShape.get(group[0]);
                            if (!((ShapeObject) sp).isFlagG3()) {
                                sp.getPaintBounds().setAdjustValue(1, 9400);
                                sp.getPaintBounds().setAdjustValue(2, 5500);
                                sp.getPaintBounds().setAdjustValue(3, 10050);
                            }
                        }
                        int cnt = group.length - 1;
                        if (cnt > 0) {
                            int[] children = new int[cnt];
                            System.arraycopy(group, 1, children, 0, cnt);
                            setChildren(parentIds[i], children);
                            for (int j = 0; j < cnt; j++) {
                                idToShape.get(children[j]).setAlignment(parentIds[i]);
                            }
                        }
                        idToShape.get(parentIds[i]).setAlignment(this.drawing.getAttrValue());
                    }
                    drawing.setGroupIndexes(parentIds);
                }
                break;
            }
            // Odd count: the first ID becomes the container's single child with code 7, and the
            // rest are pairs (parent, child). [1, 2, 3, 4, 5] makes 1 the container child and
            // gives group list [2, 4], with 2 owning 3 and 4 owning 5.
            case 16:
            case 17:
            case 48: {
                if (opcodes.length % 2 == 1) {
                    drawing.setChildIndexes(new int[] {opcodes[0]});
                    EditableObject shape = idToShape.get(opcodes[0]);
                    shape.setOffsetA(7);
                    shape.setAlignment(this.drawing.getAttrValue());
                    if (17 == type) {
                        if (!((ShapeObject) shape).isFlagG3()) {
                            ShapeModel paint = shape.getPaintBounds(); // choice: getPaintBounds() gives the shape's ShapeModel geometry (the adjust values live there)
                            paint.setAdjustValue(0, 1200);
                        }
                    } else if (48 == type && !((ShapeObject) shape).isFlagG3()) {
                        ShapeModel paint = shape.getPaintBounds();
                        paint.setAdjustValue(0, 19000);
                    }
                    int[] parents = new int[(opcodes.length - 1) / 2];
                    int len = opcodes.length;
                    for (int i = 1, pIdx = 0; i < len; pIdx++) {
                        int first = opcodes[i++];
                        int second = opcodes[i++];
                        EditableObject sa = idToShape.get(first);
                        sa.setOffsetA(4);
                        sa.setAlignment(this.drawing.getAttrValue());
                        EditableObject sb = idToShape.get(second);
                        if (48 == type)
                            sb.setOffsetA(7);
                        else
                            sb.setOffsetA(5);
                        sb.setAlignment(first);
                        parents[pIdx] = first;
                        setChildren(first, new int[] {second});
                    }
                    drawing.setGroupIndexes(parents);
                }
                break;
            }
            // The first ID is top-level, the last ID is the container's child with code 7, and
            // every ID between them becomes a target of the first. [1, 2, 3, 4] gives group [1],
            // container child 4, and 1 targeting [2, 3].
            case 29: {
                if (opcodes.length > 0) {
                    int len = opcodes.length;
                    for (int i = 0; i < len; i++) {
                        if (i == len - 1) {
                            idToShape.get(opcodes[i]).setOffsetA(7);
                        } else {
                            idToShape.get(opcodes[i]).setOffsetA(4);
                        }
                    }
                    drawing.setGroupIndexes(new int[] {opcodes[0]});
                    idToShape.get(opcodes[0]).setAlignment(this.drawing.getAttrValue());
                    this.drawing.setChildIndexes(new int[] {opcodes[opcodes.length - 1]});
                    idToShape.get(opcodes[opcodes.length - 1]).setAlignment(this.drawing.getAttrValue());
                    int len1 = opcodes.length - 2;
                    int[] children = new int[len1];
                    System.arraycopy(opcodes, 1, children, 0, len1);
                    setTargets(opcodes[0], children);
                    for (int i = 0; i < len1; i++) {
                        idToShape.get(children[i]).setAlignment(opcodes[0]);
                    }
                }
                break;
            }
            // The first ID is the container's child with code 7, and all others form the group
            // list with code 4. For layout 115 the first shape also gets three adjust values
            // unless isFlagG3 is set.
            case 32:
            case 115: {
                if (opcodes.length > 0) {
                    EditableObject shape = idToShape.get(opcodes[0]);
                    shape.setOffsetA(7);
                    shape.setAlignment(this.drawing.getAttrValue());
                    if (115 == type && !((ShapeObject) shape).isFlagG3()) {
                        ShapeModel paint = shape.getPaintBounds();
                        paint.setAdjustValue(0, 10000);
                        paint.setAdjustValue(1, 10600);
                        paint.setAdjustValue(2, 1000);
                    }
                    int len = opcodes.length;
                    for (int i = 1; i < len; i++) {
                        shape = idToShape.get(opcodes[i]);
                        if (shape != null) {
                            shape.setOffsetA(4);
                            shape.setAlignment(this.drawing.getAttrValue());
                        }
                    }
                    this.drawing.setChildIndexes(new int[] {opcodes[0]});
                    int len1 = opcodes.length - 1;
                    int[] targets = new int[len1];
                    System.arraycopy(opcodes, 1, targets, 0, len1);
                    this.drawing.setGroupIndexes(targets);
                }
                break;
            }
            // Odd count: pairs (parent, child) followed by one lone parent, so [1, 2, 3] gives
            // group [1, 3] with 1 owning 2. Each child gets code 6 and, unless isFlagG3 is set, a
            // new shape type. Layout 37 uses type 66 when the container is not isVisibleOnly and
            // 13 otherwise; layout 59 always uses 13. Both set adjust values 10000 and 4000.
            case 37:
            case 59: {
                if (opcodes.length % 2 == 1) {
                    ArrayList<Integer> parentList = new ArrayList<Integer>();
                    int len = opcodes.length;
                    int i = 0;
                    while (i + 1 < len) {
                        EditableObject sa = idToShape.get(opcodes[i]);
                        parentList.add(Integer.valueOf(opcodes[i]));
                        sa.setAlignment(this.drawing.getAttrValue());
                        sa.setChildIndexes(new int[] {opcodes[(i + 1)]});
                        sa.setOffsetA(4);
                        EditableObject sb = idToShape.get(opcodes[(i + 1)]);
                        sb.setAlignment(opcodes[i]);
                        sb.setOffsetA(6);
                        if (!((ShapeObject) sb).isFlagG3()) {
                            ShapeModel paint;
                            if (!this.drawing.isVisibleOnly() && type != 59) {
                                sb.refreshShapeType(ShapeFactory.createShape(66));
                                sb.setTextStyle(66);
                                sb.getPaintBounds().setAdjustValue(0, 10000);
                                paint = sb.getPaintBounds();
                            } else {
                                sb.refreshShapeType(ShapeFactory.createShape(13));
                                sb.setTextStyle(13);
                                sb.getPaintBounds().setAdjustValue(0, 10000);
                                paint = sb.getPaintBounds();
                            }
                            paint.setAdjustValue(1, 4000);
                        }
                        i += 2;
                    }
                    EditableObject sa = idToShape.get(opcodes[(len - 1)]);
                    sa.setOffsetA(4);
                    sa.setAlignment(this.drawing.getAttrValue());
                    parentList.add(Integer.valueOf(opcodes[(len - 1)]));
                    drawing.setGroupIndexes(toIntArray(parentList));
                }
                break;
            }
            // Count of the form 3k + 2: triples (child, parent, child), then a final pair (child,
            // parent). With eight IDs the triples start at 0 and 3, the final pair is 6 and 7, and
            // the group list holds positions 1, 4 and 7. The second child of each triple gets code
            // 6 and, as in layout 37, type 13 when the container is isVisibleOnly and 66
            // otherwise.
            case 41: {
                if (opcodes.length % 3 == 2) {
                    ArrayList<Integer> parentList = new ArrayList<Integer>();
                    int len = opcodes.length;
                    int i = 0;
                    while (i + 2 < len) {
                        EditableObject sa = idToShape.get(opcodes[i]);
                        sa.setAlignment(opcodes[(i + 1)]);
                        sa.setOffsetA(5);
                        EditableObject sb = idToShape.get(opcodes[(i + 1)]);
                        parentList.add(Integer.valueOf(opcodes[(i + 1)]));
                        sb.setAlignment(this.drawing.getAttrValue());
                        sb.setChildIndexes(new int[] {opcodes[i], opcodes[(i + 2)]});
                        sb.setOffsetA(4);
                        EditableObject sc = idToShape.get(opcodes[(i + 2)]);
                        sc.setAlignment(opcodes[(i + 1)]);
                        sc.setOffsetA(6);
                        if (!((ShapeObject) sc).isFlagG3()) {
                            ShapeModel paint;
                            if (this.drawing.isVisibleOnly()) {
                                sc.refreshShapeType(ShapeFactory.createShape(13));
                                sc.setTextStyle(13);
                                sc.getPaintBounds().setAdjustValue(0, 10000);
                                paint = sc.getPaintBounds();
                            } else {
                                sc.refreshShapeType(ShapeFactory.createShape(66));
                                sc.setTextStyle(66);
                                sc.getPaintBounds().setAdjustValue(0, 10000);
                                paint = sc.getPaintBounds();
                            }
                            paint.setAdjustValue(1, 4000);
                        }
                        i += 3;
                    }
                    EditableObject sa = idToShape.get(opcodes[(len - 2)]);
                    sa.setOffsetA(5);
                    sa.setAlignment(opcodes[(len - 1)]);
                    EditableObject sb = idToShape.get(opcodes[(len - 1)]);
                    parentList.add(Integer.valueOf(opcodes[(len - 1)]));
                    sb.setAlignment(this.drawing.getAttrValue());
                    sb.setChildIndexes(new int[] {opcodes[(len - 2)]});
                    drawing.setGroupIndexes(toIntArray(parentList));
                }
                break;
            }
            // The first ID is the container's single child with code 7, and every other ID is
            // top-level with code 4. Layout 43 also sets adjust value 0 to 13000 on the first
            // unless isFlagG3 is set.
            case 43:
            case 113: {
                if (opcodes.length > 0) {
                    EditableObject shape = idToShape.get(opcodes[0]);
                    shape.setAlignment(this.drawing.getAttrValue());
                    this.drawing.setChildIndexes(new int[] {opcodes[0]});
                    shape.setOffsetA(7);
                    if (43 == type && !((ShapeObject) shape).isFlagG3()) {
                        shape.getPaintBounds().setAdjustValue(0, 13000);
                    }
                    ArrayList<Integer> groupList = new ArrayList<Integer>();
                    int len = opcodes.length;
                    for (int i = 1; i < len; i++) {
                        shape = idToShape.get(opcodes[i]);
                        shape.setAlignment(this.drawing.getAttrValue());
                        shape.setOffsetA(4);
                        groupList.add(Integer.valueOf(opcodes[i]));
                    }
                    drawing.setGroupIndexes(toIntArray(groupList));
                }
                break;
            }
            // Segments start at each parBigCircle shape and run to the next one or the end; the
            // circles are the top-level shapes. A two-shape segment links the circle to one child.
            // A segment of 3k + 2 with k of at least 1 gives the circle one child at start + 1,
            // then k triples (sub, left, right), where each sub is in the circle's group list and
            // owns its two neighbours. Other sizes, and shapes before the first circle, stay
            // unlinked.
            case 47: {
                if (opcodes.length > 1) {
                    ArrayList<Integer> groupList = new ArrayList<Integer>();
                    ArrayList<Integer> circleIndexes = new ArrayList<Integer>();
                    int len = opcodes.length;
                    for (int i = 0; i < len; i++) {
                        EditableObject shape = idToShape.get(opcodes[i]);
                        DiagramPoint desc = shapeInfo.get(shape);
                        if ("parBigCircle".equals(desc.getPresName())) {
                            shape.setAlignment(this.drawing.getAttrValue());
                            groupList.add(Integer.valueOf(opcodes[i]));
                            circleIndexes.add(Integer.valueOf(i));
                            if (!((ShapeObject) shape).isFlagG3())
                                shape.getPaintBounds().setAdjustValue(0, 4000);
                        }
                    }
                    // The array length is appended as a sentinel so the last segment has an end.
                    circleIndexes.add(Integer.valueOf(opcodes.length));
                    drawing.setGroupIndexes(toIntArray(groupList));
                    for (int i = 0; i < circleIndexes.size() - 1; i++) {
                        int start = circleIndexes.get(i).intValue();
                        int count = circleIndexes.get(i + 1).intValue() - start;
                        if (count == 2) {
                            EditableObject shape = idToShape.get(opcodes[start]);
                            shape.setOffsetA(7);
                            shape.setChildIndexes(new int[] {opcodes[(start + 1)]});
                            EditableObject child = idToShape.get(opcodes[(start + 1)]);
                            child.setOffsetA(4);
                            child.setAlignment(opcodes[start]);
                            continue;
                        }
                        // Example: a segment of eight from start s has its child at s + 1 and
                        // triples at s + 2 and s + 5; count - 2 = 6 gives two groups.
                        if (count >= 5 && count % 3 == 2) {
                            int pos = start + 2;
                            count -= 2;
                            int groups = count / 3;
                            // 每组依次为：子节点及其两侧形状
                            ArrayList<Integer> subList = new ArrayList<Integer>(groups);
                            for (; groups > 0; groups--) {
                                subList.add(Integer.valueOf(opcodes[pos]));
                                EditableObject sub = idToShape.get(opcodes[pos]);
                                sub.setOffsetA(7);
                                sub.setAlignment(opcodes[start]);
                                sub.setChildIndexes(new int[] {opcodes[(pos + 1)], opcodes[(pos + 2)]});
                                EditableObject subLeft = idToShape.get(opcodes[(pos + 1)]);
                                subLeft.setOffsetA(4);
                                subLeft.setAlignment(opcodes[pos]);
                                EditableObject subRight = idToShape.get(opcodes[(pos + 2)]);
                                subRight.setOffsetA(4);
                                subRight.setAlignment(opcodes[pos]);
                                pos += 3;
                            }
                            EditableObject shape = idToShape.get(opcodes[start]);
                            shape.setOffsetA(7);
                            shape.setChildIndexes(new int[] {opcodes[(start + 1)]});
                            shape.setGroupIndexes(toIntArray(subList));
                            EditableObject child = idToShape.get(opcodes[(start + 1)]);
                            child.setOffsetA(4);
                            child.setAlignment(opcodes[start]);
                        }
                    }
                }
                break;
            }
            // Parents fill the first half of the array and children the second, with half rounded
            // up, and parent i owns the ID at i + half. Five IDs give half 3: parents at 0, 1 and
            // 2, and children at 3 and 4 owned by 0 and 1, so the third parent has no child. A
            // single ID is simply top-level.
            case 56: {
                if (opcodes.length > 0) {
                    if (opcodes.length == 1) {
                        EditableObject shape = idToShape.get(opcodes[0]);
                        shape.setAlignment(this.drawing.getAttrValue());
                        drawing.setGroupIndexes(new int[] {opcodes[0]});
                        shape.setOffsetA(4);
                        break;
                    }
                    int half = (opcodes.length + 1) / 2;
                    ArrayList<Integer> parentList = new ArrayList<Integer>();
                    for (int i = 0; i < half - 1; i++) {
                        EditableObject shape = idToShape.get(opcodes[i]);
                        shape.setChildIndexes(new int[] {opcodes[(i + half)]});
                        shape.setAlignment(this.drawing.getAttrValue());
                        shape.setOffsetA(4);
                        parentList.add(Integer.valueOf(opcodes[i]));
                    }
                    EditableObject lastParent = idToShape.get(opcodes[(half - 1)]);
                    lastParent.setAlignment(this.drawing.getAttrValue());
                    lastParent.setOffsetA(4);
                    parentList.add(Integer.valueOf(opcodes[(half - 1)]));
                    int len = opcodes.length;
                    for (int i = half; i < len; i++) {
                        EditableObject child = idToShape.get(opcodes[i]);
                        child.setAlignment(opcodes[(i - half)]);
                        child.setOffsetA(6);
                        if (!((ShapeObject) child).isFlagG3()) {
                            child.getPaintBounds().setAdjustValue(0, 11000);
                            child.getPaintBounds().setAdjustValue(1, 4800);
                        }
                    }
                    drawing.setGroupIndexes(toIntArray(parentList));
                }
                break;
            }
            // Alternating parent and connector, with a lone parent at the end. Each odd position
            // becomes shape type 34 with head type 2 and tail type 7, gets code 8 and is attached
            // to the parent before it. [1, 2, 3] gives group [1, 3] with 1 owning connector 2.
            case 60: {
                if (opcodes.length > 0) {
                    ArrayList<Integer> parentList = new ArrayList<Integer>();
                    int last = opcodes.length - 1;
                    for (int i = 0; i < last; i++) {
                        EditableObject shape = idToShape.get(opcodes[i]);
                        if (i % 2 == 0) {
                            parentList.add(Integer.valueOf(opcodes[i]));
                            shape.setAlignment(this.drawing.getAttrValue());
                            shape.setChildIndexes(new int[] {opcodes[(i + 1)]});
                            shape.setOffsetA(4);
                        } else {
                            shape.refreshShapeType(ShapeFactory.createShape(34));
                            shape.getPaintBounds().setHeadType(2);
                            shape.getPaintBounds().setTailType(7);
                            shape.setAlignment(opcodes[(i - 1)]);
                            shape.setOffsetA(8);
                        }
                    }
                    EditableObject shape = idToShape.get(opcodes[last]);
                    shape.setAlignment(this.drawing.getAttrValue());
                    parentList.add(Integer.valueOf(opcodes[last]));
                    shape.setOffsetA(4);
                    drawing.setGroupIndexes(toIntArray(parentList));
                }
                break;
            }
            // Same alternation as layout 60 but without the shape replacement; odd positions get
            // code 6.
            case 61:
            case 65: {
                if (opcodes.length > 0) {
                    ArrayList<Integer> parentList = new ArrayList<Integer>();
                    int last = opcodes.length - 1;
                    for (int i = 0; i < last; i++) {
                        EditableObject shape = idToShape.get(opcodes[i]);
                        if (i % 2 == 0) {
                            parentList.add(Integer.valueOf(opcodes[i]));
                            shape.setAlignment(this.drawing.getAttrValue());
                            shape.setChildIndexes(new int[] {opcodes[(i + 1)]});
                            shape.setOffsetA(4);
                        } else {
                            shape.setAlignment(opcodes[(i - 1)]);
                            shape.setOffsetA(6);
                        }
                    }
                    EditableObject shape = idToShape.get(opcodes[last]);
                    shape.setAlignment(this.drawing.getAttrValue());
                    parentList.add(Integer.valueOf(opcodes[last]));
                    shape.setOffsetA(4);
                    drawing.setGroupIndexes(toIntArray(parentList));
                }
                break;
            }
            // Even count: pairs (parent, child), with a shape replacement on each child unless
            // isFlagG3 is set. A single ID becomes top-level. For layout 79, three IDs make the
            // first two top-level, with the third attached to the second. Other odd counts link
            // nothing.
            case 74:
            case 79: {
                if (opcodes.length % 2 == 0) {
                    ArrayList<Integer> parentList = new ArrayList<Integer>();
                    int len = opcodes.length;
                    for (int i = 0; i < len; i++) {
                        EditableObject shape = idToShape.get(opcodes[i]);
                        if (i % 2 == 0) {
                            parentList.add(Integer.valueOf(opcodes[i]));
                            shape.setAlignment(this.drawing.getAttrValue());
                            shape.setChildIndexes(new int[] {opcodes[(i + 1)]});
                            shape.setOffsetA(4);
                        } else {
                            shape.setAlignment(opcodes[(i - 1)]);
                            shape.setOffsetA(6);
                            if (!((ShapeObject) shape).isFlagG3()) {
                                // Layout 74 picks type 13 when the container is isVisibleOnly and
                                // 66 otherwise, with adjust value 0 at 10000; layout 79 always
                                // uses type 69 with 3000. Both then set adjust value 1 to 4000.
                                if (74 == type) {
                                    if (this.drawing.isVisibleOnly()) {
                                        shape.refreshShapeType(ShapeFactory.createShape(13));
                                        shape.setTextStyle(13);
                                    } else {
                                        shape.refreshShapeType(ShapeFactory.createShape(66));
                                        shape.setTextStyle(66);
                                    }
                                    shape.getPaintBounds().setAdjustValue(0, 10000);
                                } else {
                                    if (79 != type)
                                        continue;
                                    shape.refreshShapeType(ShapeFactory.createShape(69));
                                    shape.setTextStyle(69);
                                    shape.getPaintBounds().setAdjustValue(0, 3000);
                                }
                                shape.getPaintBounds().setAdjustValue(1, 4000);
                            }
                        }
                    }
                    drawing.setGroupIndexes(toIntArray(parentList));
                    break;
                }
                if (opcodes.length == 1) {
                    EditableObject shape = idToShape.get(opcodes[0]);
                    shape.setAlignment(this.drawing.getAttrValue());
                    shape.setOffsetA(4);
                    drawing.setGroupIndexes(new int[] {opcodes[0]});
                    break;
                }
                if (opcodes.length == 3 && 79 == type) {
                    EditableObject first = idToShape.get(opcodes[0]);
                    first.setOffsetA(4);
                    first.setAlignment(this.drawing.getAttrValue());
                    EditableObject second = idToShape.get(opcodes[1]);
                    second.setOffsetA(4);
                    second.setAlignment(this.drawing.getAttrValue());
                    drawing.setGroupIndexes(new int[] {opcodes[0], opcodes[1]});
                    EditableObject third = idToShape.get(opcodes[2]);
                    third.setOffsetA(6);
                    third.setAlignment(opcodes[1]);
                    if (!((ShapeObject) third).isFlagG3()) {
                        third.refreshShapeType(ShapeFactory.createShape(69));
                        third.setTextStyle(69);
                        third.getPaintBounds().setAdjustValue(0, 3000);
                        third.getPaintBounds().setAdjustValue(1, 4000);
                    }
                }
                break;
            }
            // Odd count: the first ID is the only top-level shape, and the rest are pairs (link,
            // node). Each node at an even position is a child of the root and owns the link before
            // it. [1, 2, 3, 4, 5] gives root 1 owning [3, 5], with 3 owning 2 and 5 owning 4.
            // Layout 84 also gives each link type 13 unless isFlagG3 is set.
            case 83:
            case 84: {
                if (opcodes.length % 2 == 1) {
                    ArrayList<Integer> groupList = null;
                    if (opcodes.length > 2) {
                        groupList = new ArrayList<Integer>();
                        for (int i = 1, len = opcodes.length; i < len; i++) {
                            EditableObject shape = idToShape.get(opcodes[i]);
                            if (i % 2 == 1) {
                                shape.setOffsetA(6);
                                shape.setAlignment(opcodes[(i + 1)]);
                                if (84 == type && !((ShapeObject) shape).isFlagG3()) {
                                    shape.refreshShapeType(ShapeFactory.createShape(13));
                                    shape.setTextStyle(13);
                                    shape.getPaintBounds().setAdjustValue(0, 10000);
                                    shape.getPaintBounds().setAdjustValue(1, 4000);
                                }
                            } else {
                                shape.setOffsetA(4);
                                shape.setAlignment(opcodes[0]);
                                groupList.add(Integer.valueOf(opcodes[i]));
                                shape.setChildIndexes(new int[] {opcodes[(i - 1)]});
                            }
                        }
                    }
                    EditableObject shape = idToShape.get(opcodes[0]);
                    shape.setOffsetA(4);
                    shape.setAlignment(this.drawing.getAttrValue());
                    drawing.setGroupIndexes(new int[] {opcodes[0]});
                    if (groupList != null) {
                        shape.setChildIndexes(toIntArray(groupList));
                    }
                }
                break;
            }
            // The first ID is the root and the only top-level shape; all later IDs are its
            // children.
            case 85:
                if (opcodes.length > 1) {
                    ArrayList<Integer> groupList = new ArrayList<Integer>();
                    int len = opcodes.length;
                    for (int i = 1; i < len; ++i) {
                        groupList.add(Integer.valueOf(opcodes[i]));
                        EditableObject shape = idToShape.get(opcodes[i]);
                        shape.setOffsetA(4);
                        shape.setAlignment(opcodes[0]);
                    }
                    EditableObject shape = idToShape.get(opcodes[0]);
                    shape.setOffsetA(4);
                    shape.setAlignment(this.drawing.getAttrValue());
                    shape.setChildIndexes(toIntArray(groupList));
                    drawing.setGroupIndexes(new int[] {opcodes[0]});
                } else if (opcodes.length == 1) {
                    EditableObject shape = idToShape.get(opcodes[0]);
                    shape.setOffsetA(4);
                    shape.setAlignment(this.drawing.getAttrValue());
                    drawing.setGroupIndexes(new int[] {opcodes[0]});
                }
                break;
            // Needs at least six IDs. The last six are four hubs followed by two shapes that
            // become the container's children with code 7 and adjust value 2 at 7000. Earlier IDs
            // are attached to a hub by presentation name, child1 to child4 mapping to the four
            // hubs in order. With eight IDs, 0 and 1 are children, 2 to 5 are hubs, and 6 and 7
            // are container children.
            case 86: {
                if (opcodes.length > 5) {
                    for (int i = 0, len = opcodes.length - 6; i < len; i++) {
                        EditableObject shape = idToShape.get(opcodes[i]);
                        shape.setOffsetA(4);
                        DiagramPoint desc = shapeInfo.get(shape);
                        String nodeName = desc.getPresName();
                        if ("child1".equals(nodeName)) {
                            shape.setAlignment(opcodes[(opcodes.length - 6)]);
                            idToShape.get(opcodes[(opcodes.length - 6)]).setChildIndexes(new int[] {opcodes[i]});
                        } else if ("child2".equals(nodeName)) {
                            shape.setAlignment(opcodes[(opcodes.length - 5)]);
                            idToShape.get(opcodes[(opcodes.length - 5)]).setChildIndexes(new int[] {opcodes[i]});
                        } else if ("child3".equals(nodeName)) {
                            shape.setAlignment(opcodes[(opcodes.length - 4)]);
                            idToShape.get(opcodes[(opcodes.length - 4)]).setChildIndexes(new int[] {opcodes[i]});
                        } else if ("child4".equals(nodeName)) {
                            shape.setAlignment(opcodes[(opcodes.length - 3)]);
                            idToShape.get(opcodes[(opcodes.length - 3)]).setChildIndexes(new int[] {opcodes[i]});
                        }
                    }
                    for (int i = opcodes.length - 6; i < opcodes.length - 2; i++) {
                        EditableObject shape = idToShape.get(opcodes[i]);
                        // Each hub without isFlagG3 gets a new Animation with path type 2 and the
                        // fixed command and point arrays below.
                        if (!((ShapeObject) shape).isFlagG3()) {
                            Animation anim = new Animation(this.document);
                            anim.setPathType(2);
                            anim.setCommands(new int[] {0, 1540, 2052, 2568});
                            anim.setPoints(new float[] { 16.000244F, 213.7366F, 16.00024F, 104.52979F, 104.52979F, 16.00024F,
                                    213.7366F, 16.00024F, 213.7366F, 213.7366F, 16.00024F, 213.7366F });
                            shape.setAnimation(anim);
                        }
                        shape.setOffsetA(4);
                        shape.setAlignment(this.drawing.getAttrValue());
                    }
                    EditableObject shapeA = idToShape.get(opcodes[(opcodes.length - 2)]);
                    shapeA.setOffsetA(7);
                    shapeA.setAlignment(this.drawing.getAttrValue());
                    shapeA.getPaintBounds().setAdjustValue(2, 7000);
                    EditableObject shapeB = idToShape.get(opcodes[(opcodes.length - 1)]);
                    shapeB.setOffsetA(7);
                    shapeB.setAlignment(this.drawing.getAttrValue());
                    shapeB.getPaintBounds().setAdjustValue(2, 7000);
                    drawing.setGroupIndexes(new int[] {
                            opcodes[(opcodes.length - 6)], opcodes[(opcodes.length - 5)],
                            opcodes[(opcodes.length - 4)], opcodes[(opcodes.length - 3)]
                    });
                    drawing.setChildIndexes(new int[] {opcodes[(opcodes.length - 2)], opcodes[(opcodes.length - 1)]});
                }
                break;
            }
            // The last ID is the centre and the only top-level shape; all others are its children.
            // When the container is not isVisibleOnly, the first four children are listed in the
            // order 1, 0, 3, 2, so this branch expects at least four of them.
            case 114: {
                if (opcodes.length > 0) {
                    ArrayList<Integer> childList = new ArrayList<Integer>();
                    int len = opcodes.length;
                    for (int i = 0; i < len - 1; i++) {
                        EditableObject shape = idToShape.get(opcodes[i]);
                        shape.setAlignment(opcodes[(opcodes.length - 1)]);
                        shape.setOffsetA(4);
                        childList.add(Integer.valueOf(opcodes[i]));
                    }
                    EditableObject center = idToShape.get(opcodes[(opcodes.length - 1)]);
                    center.setAlignment(this.drawing.getAttrValue());
                    center.setOffsetA(4);
                    if (drawing.isVisibleOnly()) {
                        center.setChildIndexes(toIntArray(childList));
                    } else {
                        center.setChildIndexes(new int[] {childList.get(1).intValue(),
                                childList.get(0).intValue(),
                                childList.get(3).intValue(),
                                childList.get(2).intValue()});
                    }
                    drawing.setGroupIndexes(new int[] {opcodes[(opcodes.length - 1)]});
                }
                break;
            }
            // Each acctBkgd shape becomes the only child of the ID that follows it, with adjust
            // value 0 set to 0; every other shape is top-level. An acctBkgd shape is expected not
            // to be last.
            case 116:
            case 117: {
                if (opcodes.length > 0) {
                    ArrayList<Integer> parentList = new ArrayList<Integer>();
                    int len = opcodes.length;
                    for (int i = 0; i < len; i++) {
                        EditableObject shape = idToShape.get(opcodes[i]);
                        shape.setOffsetA(4);
                        DiagramPoint desc = shapeInfo.get(shape);
                        if ("acctBkgd".equals(desc.getPresName())) {
                            int next = i + 1;
                            shape.setAlignment(opcodes[next]);
                            shape.getPaintBounds().setAdjustValue(0, 0);
                            idToShape.get(opcodes[next]).setChildIndexes(new int[] {opcodes[i]});
                        } else {
                            shape.setAlignment(this.drawing.getAttrValue());
                            parentList.add(Integer.valueOf(opcodes[i]));
                        }
                    }
                    drawing.setGroupIndexes(toIntArray(parentList));
                }
                break;
            }
            // Segments start at each Accent shape, and the last ID of a segment is its top-level
            // parent. A three-shape segment makes the first two its children with codes 7 and 5,
            // and a four-shape segment also puts the third in the parent's group list. Other sizes
            // add the parent to the group list but link nothing. Segment [A, B, C, D] gives parent
            // D owning A and B, with C as D's group.
            case 122: {
                if (opcodes.length > 2) {
                    ArrayList<Integer> groupList = new ArrayList<Integer>();
                    ArrayList<Integer> virtualChildren = new ArrayList<Integer>();
                    int len = opcodes.length;
                    for (int i = 0; i < len; i++) {
                        EditableObject shape = idToShape.get(opcodes[i]);
                        DiagramPoint desc = shapeInfo.get(shape);
                        String nodeName = desc.getPresName();
                        if ("Accent".equals(nodeName)) {
                            virtualChildren.add(Integer.valueOf(i));
                        }
                    }
                    virtualChildren.add(Integer.valueOf(opcodes.length));
                    for (int i = 0; i < virtualChildren.size() - 1; i++) {
                        int start = virtualChildren.get(i).intValue();
                        int end = virtualChildren.get(i + 1).intValue();
                        int count = end - start;
                        groupList.add(Integer.valueOf(opcodes[(end - 1)]));
                        if (count == 3) {
                            EditableObject shape = idToShape.get(opcodes[(end - 1)]);
                            shape.setOffsetA(4);
                            shape.setAlignment(this.drawing.getAttrValue());
                            shape.setChildIndexes(new int[] {opcodes[start], opcodes[(start + 1)]});
                            EditableObject shapeLeft = idToShape.get(opcodes[start]);
                            shapeLeft.setOffsetA(7);
                            shapeLeft.setAlignment(opcodes[(end - 1)]);
                            EditableObject shapeRight = idToShape.get(opcodes[(start + 1)]);
                            shapeRight.setOffsetA(5);
                            shapeRight.setAlignment(opcodes[(end - 1)]);
                        } else {
                            if (count != 4)
                                continue;
                            EditableObject shape = idToShape.get(opcodes[(end - 1)]);
                            shape.setOffsetA(4);
                            shape.setAlignment(this.drawing.getAttrValue());
                            shape.setChildIndexes(new int[] {opcodes[start], opcodes[(start + 1)]});
                            shape.setGroupIndexes(new int[] {opcodes[(end - 2)]});
                            EditableObject shapeLeft = idToShape.get(opcodes[start]);
                            shapeLeft.setOffsetA(7);
                            shapeLeft.setAlignment(opcodes[(end - 1)]);
                            EditableObject shapeRight = idToShape.get(opcodes[(start + 1)]);
                            shapeRight.setOffsetA(5);
                            shapeRight.setAlignment(opcodes[(end - 1)]);
                            EditableObject shapeGroupIndex = idToShape.get(opcodes[(end - 2)]);
                            shapeGroupIndex.setOffsetA(4);
                            shapeGroupIndex.setAlignment(opcodes[(end - 1)]);
                        }
                    }
                    drawing.setGroupIndexes(toIntArray(groupList));
                }
                break;
            }
            // Segments start at each ParentText shape, which is top-level. Size 2 makes the next
            // shape its child with code 5, and size 3 makes the next two its children with codes 5
            // and 4. Other sizes stay unlinked.
            case 127: {
                if (opcodes.length > 1) {
                    ArrayList<Integer> groupList = new ArrayList<Integer>();
                    ArrayList<Integer> virtualChildren = new ArrayList<Integer>();
                    int len = opcodes.length;
                    for (int i = 0; i < len; i++) {
                        EditableObject shape = idToShape.get(opcodes[i]);
                        DiagramPoint desc = shapeInfo.get(shape);
                        String parentName = desc.getPresName();
                        if ("ParentText".equals(parentName)) {
                            virtualChildren.add(Integer.valueOf(i));
                            shape.setAlignment(this.drawing.getAttrValue());
                            groupList.add(Integer.valueOf(opcodes[i]));
                        }
                    }
                    drawing.setGroupIndexes(toIntArray(groupList));
                    virtualChildren.add(Integer.valueOf(opcodes.length));
                    for (int i = 0; i < virtualChildren.size() - 1; i++) {
                        int start = virtualChildren.get(i).intValue();
                        int end = virtualChildren.get(i + 1).intValue();
                        int count = end - start;
                        if (count == 2) {
                            EditableObject shape = idToShape.get(opcodes[start]);
                            shape.setOffsetA(4);
                            shape.setChildIndexes(new int[] {opcodes[(start + 1)]});
                            EditableObject shapeRight = idToShape.get(opcodes[(start + 1)]);
                            shapeRight.setOffsetA(5);
                            shapeRight.setAlignment(opcodes[start]);
                        } else {
                            if (count != 3)
                                continue;
                            EditableObject shapeLeft = idToShape.get(opcodes[start]);
                            shapeLeft.setOffsetA(4);
                            shapeLeft.setChildIndexes(new int[] {opcodes[(start + 1)], opcodes[(start + 2)]});
                            EditableObject shape = idToShape.get(opcodes[(start + 1)]);
                            shape.setOffsetA(5);
                            shape.setAlignment(opcodes[start]);
                            EditableObject shapeRight = idToShape.get(opcodes[(start + 2)]);
                            shapeRight.setOffsetA(4);
                            shapeRight.setAlignment(opcodes[start]);
                        }
                    }
                }
                break;
            }
            // Any other layout: all shapes are top-level under the container, and no code is set.
            default:
                drawing.setGroupIndexes(opcodes);
                for (int i = 0, len = opcodes.length; i < len; i++) {
                    idToShape.get(opcodes[i]).setAlignment(this.drawing.getAttrValue());
                }
                break;
        }
        return;
    }

    /**
     * 按类别 URI 的末段名称查找样式值。
     */
    private int lookupStyleId(String catUri) {
        // Unlike lookupConnType, no '#' suffix is removed; the last path segment must match
        // STYLE_NAMES exactly, otherwise the result is -1.
        String cat = catUri.substring(catUri.lastIndexOf("/") + 1);
        int len = OoxConstants.STYLE_NAMES.length;
        for (int i = 0; i < len; ++i) {
            if (OoxConstants.STYLE_NAMES[i].equals(cat))
                return OoxConstants.STYLE_VALUES[i];
        }
        return -1;
    }

    /**
     * 将容器 ID 设为尚未指定父对象的子形状的父 ID。
     */
    public static void propagateParentId(EditableObject container) {
        // Gives the container's ID only to children whose getTextAnchor() reads -1, in both child
        // lists; children with another value keep it. A container ID of zero or less is skipped.
        int id = container.getAttrValue();
        if (id <= 0)
            return;
        EditableObject[] children = container.getChildShapesB();
        EditableObject[] nested = container.getChildShapesAlt();
        if (children != null) {
            for (EditableObject child : children) {
                if (child.getTextAnchor() == -1)
                    child.setAlignment(id);
            }
        }
        if (nested == null)
            return;
        for (EditableObject child : nested) {
            if (child.getTextAnchor() != -1)
                continue;
            child.setAlignment(id);
        }
    }

    /**
     * 判断数据点是否带有可见的几何形状。
     */
    private boolean hasGeometry(DiagramPoint node) {
        // Same tests as createShapeFromNode without creating anything: the point element must
        // exist, must not be dropped by hideGeom unless it is a text node, and must have a type
        // other than none.
        Element pt = dataModel.getPointElement(node);
        if (pt == null)
            return false;
        if (!isTextNode(node) && ValueUtil.isFalseValue(pt.attributeValue("hideGeom")))
            return false;
        String type = pt.attributeValue("type");
        if (type != null && !"none".equals(type))
            return true;
        return false;
    }

    /**
     * 从预设名称解析预设形状类型。
     */
    private int parsePreset(String name) {
        // Returns -1 for an unknown name; every caller here tests for -1 and then falls back.
        return DrawingMlConverter.getPresetType(name);
    }

    /**
     * 为子形状中已标记的段落设置 SmartArt 标志。
     */
    public static void applyAllSmartArtFlags(EditableObject shape) {
        // Only children whose index list from collectShapes is non-empty are visited.
        EditableObject[] children = shape.getChildren();
        if (children == null || children.length == 0)
            return;
        int len = children.length;
        for (int i = 0; i < len; i++) {
            List<Integer> list = ((ShapeObject) children[i]).getIndexList();
            if (list == null || list.size() == 0)
                continue;
            applySmartArtFlags(children[i], list);
        }
    }

    /**
     * 加载 SmartArt 数据模型、布局和样式；初始化所有形状。
     */
    private boolean loadModel() throws CloneNotSupportedException {
        // The layout path is cut to its last segment without fragment before lookup, so
        // a/b/name.xml#x becomes name.xml.
        String path = dataModel.layoutPath;
        path = path.substring(path.lastIndexOf('/') + 1);
        int hashIdx = path.indexOf('#');
        if (hashIdx != -1)
            path = path.substring(0, hashIdx);
        layoutType = lookupLayoutType(path);
        // Both unknown results stop here without building anything. failed is set only when the
        // data model also reports isSpTreeLoaded.
        switch (layoutType) {
            case -1:
            case -2:
                if (dataModel.isSpTreeLoaded())
                    failed = true;
                return false;
        }
        ArrayList<EditableObject> shapes = (layoutType != -2) ? new ArrayList<EditableObject>() : null;
        if (layoutType != -2)
            collectShapes((DiagramPoint) dataModel.getDocumentPoint().getShapeChildren().get(0), shapes, layoutType);
        buildShapes(layoutType, shapes);
        // After the tree is built, the background fill is applied to the container, its fill flag
        // is set false through FillAttrKit.setFillFlag, and only ln children of the whole style
        // are read onto it.
        if (dataModel.background != null && dataModel.background.elements().size() > 0)
            applyChildEffects(dataModel.background, relations, drawing);
        AttributeTable pageTable = drawing.getPage();
        int t = drawing.getAuxType();
        int fillIdx = FillAttrKit.setFillFlag(pageTable, drawing.getTypeCodeB(), t, false);
        drawing.setLayerIndex2(fillIdx);
        if (dataModel.wholeStyle != null && dataModel.wholeStyle.elements().size() > 0) {
            List<Element> borderElems = dataModel.wholeStyle.elements();
            for (Element e : borderElems) {
                if (e == null)
                    continue;
                String name = e.getName();
                if ("ln".equals(name))
                    context.getStyleParser().getReaderHelper().applyLineStyle(e, drawing); // choice: applyLine read as FillEffectConverter.applyLineStyle (cap and join)
            }
        }
        return true;
    }

    /**
     * 判断对象是否带有有效的布局类型。
     */
    public static boolean isValidShape(EditableObject obj) {
        // True for a link target of zero or more, or exactly -2; -1, other negatives and null are
        // false.
        if (obj == null)
            return false;
        if (obj.getLinkTarget() > -1 || obj.getLinkTarget() == -2)
            return true;
        return false;
    }

    /**
     * 判断元素名称是否为填充类型。
     */
    private boolean isFillElement(String name) {
        // The six DrawingML fill element names; any other name is not treated as a fill.
        return "noFill".equals(name) || "solidFill".equals(name) || "gradFill".equals(name)
                || "blipFill".equals(name) || "pattFill".equals(name) || "grpFill".equals(name);
    }

    /**
     * 如果源数据可用，将形状 XML 元素注册到内容接收器。
     * 根据 diagramType 路由到不同的接收器。
     */
    private void registerShapeElement(EditableObject obj) throws CloneNotSupportedException {
        // Routes a shape's text element, taken from elementMap, by host kind. Type 29 stores it in
        // layoutSink under the shape's ID with textProcessed false, type 28 queues it on textSink,
        // and type 27 parses it now through the context's manager. Shapes without a stored
        // element, a missing sink or another host kind get nothing.
        Element shapeElement = null;
        if (elementMap != null)
            shapeElement = elementMap.get(obj);
        if (shapeElement == null)
            return;
        if (diagramType == 29 && layoutSink != null) {
            layoutSink.shapeElements.put(obj.getAttrValue(), shapeElement);
            layoutSink.textProcessed.put(obj.getAttrValue(), Boolean.valueOf(false));
        } else if (diagramType == 28 && textSink != null) {
            textSink.styles.registerPendingField((ShapeObject) obj, shapeElement); // choice: the shape's text body is queued and read with the pending bodies
        } else if (diagramType == 27 && context != null) {
            context.getManager().parseTextBody(obj, shapeElement, null, relations, false, null, false, -1);
        }
    }

    /**
     * 创建布局类型为 -2 的形状容器。
     * 如果 type=-1 则不设置基值；如果 name 为 null 则不设置名称。
     */
    public ObjectContainer createNamedShape(int type, String name) {
        // Needs context from load, since applyDefaults reads it. The container gets -2 through
        // setOffsetOther and text bounds as in buildShapes, plus an optional base value and name.
        ObjectContainer shape = new ObjectContainer(document);
        applyDefaults(shape);
        DiagramShapeBuilder.applyTextBounds(shape);
        shape.setOffsetOther(-2);
        if (type != -1)
            shape.setBaseValue(type);
        if (name != null)
            shape.setName(name);
        return shape;
    }

    /**
     * 获取构建的根图形容器。
     */
    public ShapeObject getRoot() {
        // Null until buildShapes runs, and null again if load caught an exception. The
        // ObjectContainer is returned through its ShapeObject supertype.
        return drawing;
    }

    /**
     * 设置文本内容接收器。
     */
    public void setTextSink(DrawingReader sink) {
        // Has to be set before load, because registerShapeElement reads it while shapes are
        // registered.
        textSink = sink;
    }

    /**
     * 设置排版内容接收器。
     */
    public void setLayoutSink(DrawingBinder sink) {
        // Has to be set before load: registerShapeElement and the type-29 fallback both read it
        // during loading.
        layoutSink = sink;
    }

    /**
     * 设置表格绘图接收器。
     */
    public void a(ElementAttributes sink) { // choice: the sheet drawing reader hands itself to the loader before load, as DrawingReader (setTextSink, type 28) and DrawingBinder (setLayoutSink, type 29) do; the caller's only name is a
        sheetSink = sink;
    }

    public void setCallback(ShapeImporter2 callback) {
        this.callback = callback;
    }

    /**
     * When the layout could not be read (isFailed), the container made by createNamedShape is
     * filled straight from the diagram's drawing part, as buildDrawing does.
     */
    public void applyContainer(ShapeObject shape) {
        // Shapes that are not containers are ignored.
        if (shape instanceof ObjectContainer) {
            buildDrawing((ObjectContainer) shape);
        }
    }

    /**
     * 直接从 dgm 文档构建形状（不经过布局 XML）。
     */
    public void buildDrawing(ObjectContainer parent) {
        // Builds shapes straight from the drawing part into parent. Each shape element with spPr
        // becomes one shape, taken from prstGeom, or from custGeom when there is no prstGeom;
        // elements with neither are skipped. A txXfrm on a preset shape adds a second, separate
        // text shape. Any exception is logged, and the shapes added so far stay in parent.
        if (parent == null)
            return;
        try {
            List<Element> shapes = dataModel.getShapes();
            if (shapes == null || shapes.size() == 0)
                return;
            Vector colorStyle = null;
            Vector lineStyle = null;
            Vector effectStyle = null;
            if (context.fontMapper != null) {
                // The style vectors are cloned, so applying styles per shape cannot change the
                // fontMapper's shared lists.
                colorStyle = context.fontMapper.getFillStyles() == null ? null
                        : (Vector) context.fontMapper.getFillStyles().clone();
                lineStyle = context.fontMapper.getLineStyles() == null ? null
                        : (Vector) context.fontMapper.getLineStyles().clone();
                effectStyle = context.fontMapper.getEffectStyles() == null ? null
                        : (Vector) context.fontMapper.getEffectStyles().clone();
            }
            for (Element shapeElem : shapes) {
                Element spPr = shapeElem.element("spPr");
                if (spPr == null)
                    continue;
                String modelId = shapeElem.attributeValue("modelId");
                ShapeObject shape = null;
                Element prstGeom = spPr.element("prstGeom");
                Element avLst = null;
                int flag = 1;
                if (prstGeom != null) {
                    String preset = prstGeom.attributeValue("prst");
                    int presetEnum = parsePreset(preset);
                    // Unknown preset names still create a shape, using preset 1.
                    if (presetEnum == -1)
                        presetEnum = 1;
                    shape = new ShapeObject(document, 1, presetEnum, null, null);
                    avLst = prstGeom.element("avLst");
                }
                if (shape == null) {
                    // Custom geometry uses preset 0 and fills the shape's paint bounds, cast to
                    // Animation, from pathLst. flag 0 then stops a separate text shape from being
                    // made.
                    Element custGeom = spPr.element("custGeom");
                    if (custGeom != null) {
                        flag = 0;
                        shape = new ShapeObject(document, 1, 0, null, null);
                        Animation anim = (Animation) shape.getPaintBounds();
                        anim.attachDocument(document);
                        Element pathLst = custGeom.element("pathLst");
                        if (pathLst != null)
                            DrawingMlConverter.readPathList(pathLst, anim);
                        anim.setPathType(0);
                    }
                }
                if (shape == null)
                    continue;
                applyDefaults(shape);
                Element xfrm = spPr.element("xfrm");
                // applyTransform receives parent so that host kind 27 can offset by its position;
                // avLst is non-null only for preset shapes.
                if (xfrm != null)
                    applyTransform(shape, xfrm, avLst, parent, null);
                Element txXfrm = shapeElem.element("txXfrm");
                ShapeObject textShape = null;
                // The text shape is transformed with the main shape as parent, so the main shape's
                // flips and angle feed into it.
                if (flag != 0 && txXfrm != null) {
                    textShape = new ShapeObject(document, 1, 1, null, null);
                    applyDefaults(textShape);
                    applyTransform(textShape, txXfrm, null, parent, shape);
                }
                parent.addObject(shape);
                // The base value mirrors the ID returned by getAttrValue after the shape joins
                // parent, as in registerShapes.
                shape.setBaseValue(shape.getAttrValue());
                if (textShape != null) {
                    parent.addObject(textShape);
                    textShape.setBaseValue(textShape.getAttrValue());
                }
                // The style is applied first and spPr after it, so explicit shape properties are
                // applied over the style-derived ones.
                DrawingMlConverter.applyStyle(context, shape, shapeElem.element("style"),
                        colorStyle, lineStyle, effectStyle);
                if (textShape != null) {
                    DrawingMlConverter.applyStyle(context, textShape, shapeElem.element("style"),
                            colorStyle, lineStyle, effectStyle);
                    DiagramShapeBuilder.applyTextBounds(textShape);
                }
                applyShapeProps(spPr, shape);
                Element txBody = shapeElem.element("txBody");
                if (txBody != null) {
                    // For host kind 28 the text comes from the data model by modelId, not from
                    // this txBody; kind 27 parses the drawing's txBody directly. The text always
                    // goes to the text shape when there is one.
                    if (diagramType == 28 && textSink != null) {
                        Element textElem = dataModel.getTextBody(modelId);
                        if (textShape != null)
                            textSink.styles.registerPendingField(textShape, textElem);
                        else
                            textSink.styles.registerPendingField(shape, textElem);
                    } else if (diagramType == 27 && context != null) {
                        if (textShape != null)
                            context.getManager().parseTextBody(textShape, txBody, null, relations, false, null,
                                    false, -1);
                        else
                            context.getManager().parseTextBody(shape, txBody, null, relations, false, null,
                                    false, -1);
                    }
                    Element bodyPr = txBody.element("bodyPr");
                    if (bodyPr != null) {
                        // Body properties are read into whichever shape carries the text, and the
                        // returned code is stored on it with setGroupIndex.
                        int vAlign = DrawingMlConverter.readBodyProperties(textShape != null ? textShape : shape, bodyPr, false,
                                diagramType);
                        if (textShape != null)
                            textShape.setGroupIndex(vAlign);
                        else
                            shape.setGroupIndex(vAlign);
                    }
                }
            }
            // The background is applied to parent once all shapes are in.
            applyChildEffects(dataModel.background, relations, parent);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * 设置传给形状构建器的两个偏移值。
     */
    public void setScale(float[] values) {
        scale = values;
    }

    /**
     * 设置 modelId 到形状的映射表。
     */
    public void setNameMap(HashMap<String, EditableObject> map) {
        // Filled by collectShapes with modelId keys; when no map is given, names are not recorded.
        nameToShape = map;
    }

    /**
     * 按 relIds 读取布局、数据、绘图、样式和颜色部件，并据此构建形状。
     */
    public void load(Element parent, RelationResolver rels, OoxmlDocument context) {
        // Stores context first, since later steps depend on it. The relIds attributes lo, dm, qs
        // and cs name the layout, data, quick style and colour parts; each is resolved through
        // rels and read as a root element. Data and layout are required, and the others may stay
        // null.
        this.context = context;
        Node node = StyleParser.getChildByName(parent, "relIds");
        // Node type 1 is the DOM element node type; anything else means there is no relIds element
        // to read.
        if (node == null || node.getNodeType() != 1)
            return;
        Element relIdNode = (Element) node;
        Element layoutXml = null;
        String relId = relIdNode.attributeValue("lo");
        if (relId != null) {
            String path = context.resolveTargetPath(rels, relId, null, 0);
            layoutXml = context.readRootElement(path);
        }
        Element diagramXml = null;
        Element drawingXml = null;
        String dataPath = null;
        relId = relIdNode.attributeValue("dm");
        if (relId != null) {
            dataPath = context.resolveTargetPath(rels, relId, null, 0);
            diagramXml = context.readRootElement(dataPath);
            // The drawing part path comes from the data part path with its last "data" replaced by
            // "drawing", so diagrams/data1.xml becomes diagrams/drawing1.xml.
            int idx = dataPath.lastIndexOf("data");
            String drawingPath = dataPath.substring(0, idx) + "drawing" + dataPath.substring(idx + 4);
            drawingXml = context.readRootElement(drawingPath);
        }
        Element styleXml = null;
        relId = relIdNode.attributeValue("qs");
        if (relId != null) {
            String path = context.resolveTargetPath(rels, relId, null, 0);
            styleXml = context.readRootElement(path);
        }
        Element colorXml = null;
        relId = relIdNode.attributeValue("cs");
        if (relId != null) {
            String path = context.resolveTargetPath(rels, relId, null, 0);
            colorXml = context.readRootElement(path);
        }
        if (diagramXml == null || layoutXml == null)
            return;
        try {
            dataModel = new SmartArtDiagram(diagramXml, layoutXml, colorXml, styleXml, drawingXml);
            // Relationships are loaded for the data part's path and kept for the fill and text
            // readers.
            relations = context.loadPartRelationships(dataPath);
            // Only host kind 29 gets a fallback when loadModel fails. A DiagramShapeBuilder builds
            // shapes from the data part's extension list into layoutSink, shifts them by scale
            // when two values were given, and then has clearShapes called on it.
            if (!loadModel() && diagramType == 29) {
                String lt = dataModel.layoutPath;
                lt = lt.substring(lt.lastIndexOf('/') + 1);
                DiagramShapeBuilder builder = new DiagramShapeBuilder();
                builder.createFromExtLst(diagramXml, context, rels, layoutSink, lt,
                        diagramType, drawingXml);
                if (scale != null && scale.length == 2) {
                    builder.offsetShapes(scale[0], scale[1]);
                }
                builder.clearShapes();
            }
        } catch (Exception e) {
            // On any exception the root is dropped, so getRoot returns null rather than a partly
            // built container.
            drawing = null;
            ShapeUtil.logException(e);
        }
    }

    /**
     * 释放所有内部资源引用。
     */
    public void release() {
        // Drops the data model, the relationships and the ID map. After this, the loading methods
        // have no model to read.
        if (dataModel != null) {
            dataModel.release();
            dataModel = null;
        }
        if (relations != null) {
            relations.clear();
            relations = null;
        }
        if (idToShape != null) {
            idToShape.clear();
            idToShape = null;
        }
    }

    /**
     * 如果初始化失败返回 true。
     */
    public boolean isFailed() {
        return failed;
    }
}
