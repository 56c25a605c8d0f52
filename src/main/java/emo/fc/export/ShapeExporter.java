/*
 * Writes drawing objects into uof XML: each object becomes a g0000 drawing element under the
 * drawing root plus one anchor element under the anchor root, and each element is streamed out and
 * detached by flushElement as soon as it is complete. The entry points exportPage, exportItem,
 * exportDocumentObjects and exportOleObjects call setup first; exportObject then sends groups to
 * buildGroupElement and other objects to createShapeElement, and writes the anchor in the form the
 * mode selects (1 gives a t0110 floating anchor, 0 and 2 give a u0064 anchor). createShapeElement
 * assigns ids through nextObjectId and records them in objectIds and linkIdCache.
 * writeTextProperties, writePresetShape and writeShapeProperties read those maps later, so an
 * object's element must exist before they look it up. External files are written once per path
 * through writeExternalRef, and release resets counters and caches between runs.
 */
package emo.fc.export;

import com.android.a.a.ag;

import emo.commonkit.ChartAttributes;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ImageFileHelper;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.ConstantPool;
import emo.commonkit.ZlibFileCodec;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.media.MediaObject;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.g.style.BulletAttrs;
import emo.g.style.CharAttrs;
import app.shape.edit.ObjectRotator;
import emo.drawing.shape.GroupShape;
import emo.elbow.ElbowConnector;
import emo.elbow.ShapeObject; // the geometry model EditableObject.getShape() gives, as the twin BaseShapeWriter.buildPath takes
import emo.graphics.shape.animation.AnimationObject;
import emo.ebeans.methods.DataSource;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.Document2;
import emo.book.model.SheetView;
import emo.fc.convert.PictureWriter;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import emo.main.MainControl;
import emo.ole.embed.EmbeddedPicture;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ComposeElement;
import emo.style.PictureObject;
import emo.style2.ColorScheme;
import emo.style2.LayoutInfo;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;

import java.util.HashMap;

import org.dom4j.Element;

/**
 * 图形对象导出器
 * <p>
 * 负责将图形对象导出为 uof 节点
 */
public class ShapeExporter {
    /** 当前正在转换的页面容器 */
    protected ShapeGroup2 container;

    /** 暂存图形引用的映射表 */
    protected HashMap<Integer, String> imageRefs;

    /** 对象 id 到标识符的映射表 */
    protected HashMap<Integer, String> objectIds;

    /** 输出模式 */
    private int mode;

    /** 所属的 uof 导出器 */
    private AbstractUofWriter exporter;

    /** uof 的图形节点 */
    private Element drawingRoot;

    private Element pageElement;

    /** 锚点节点 */
    private Element anchorRoot;

    /** 文本扩展属性节点 */
    private Element textExtAttrs = null;

    /** 对象超链接节点 */
    private Element hyperlinkObjs = null;

    /** 电子签章扩展属性节点 */
    private Element digitalSignAttrs = null;

    /** 手写批注扩展属性节点 */
    private Element handwritingAttrs = null;

    /** 外部文件路径的哈希值到引用标识符的映射表 */
    private HashMap<Integer, String> fileRefs;

    /** 超链接计数器 */
    private int hyperlinkCounter;

    /** 对象编号计数器 */
    private int idCounter;

    /** 层次计数器 */
    private int layerCounter;

    /** 当前表格的层次 */
    private int cachedLayerIndex = -1;

    /** 解析工作簿文档 */
    private SheetView context;

    /** 是否在组合图形中转换 */
    private boolean inGroup;

    /** 临时缓冲区 */
    private StringBuffer idBuffer, counterBuffer;

    /**
     * 前／后链接 id 映射表
     * 键是对象 id,是某对象的前后对象 id 都有可能
     */
    private IntHashtable2 linkIdCache;

    /**
     * Keeps the owning writer, whose xmlWriter, composeList, compatMode, context and extension
     * helpers the other methods use. It also keeps the drawing root, under which every g0000 and
     * u0036 element is added. On a new instance both null checks pass, because the fields start as
     * null, so the given root is always taken and a fresh link id table is always created.
     */
    protected ShapeExporter(AbstractUofWriter writer, Element root, Element layoutNode) {
        exporter = writer;
        if (drawingRoot == null) {
            drawingRoot = root;
        }
        pageElement = layoutNode;
        if (linkIdCache == null) {
            linkIdCache = new IntHashtable2();
        }
    }

    /**
     * 将图案索引转换为 uof 图案类型表的下标
     */
    private int toPatternIndex(int pattern) {
        // Maps a pattern index 0..47 to a slot of the uof pattern name table, which interleaves
        // six groups. The range a pattern falls in picks the column (0 to 5) and its offset inside
        // the range picks the row, so slot = row * 6 + column. For example, 3 gives 18, 10 gives
        // (10 - 8) * 6 + 1 = 13, and 26 gives (26 - 24) * 6 + 3 = 15.
        if (pattern >= 0 && pattern < 8) {
            return pattern * 6;
        } else {
            if (pattern >= 8 && pattern <= 15) {
                return (pattern - 8) * 6 + 1;
            } else {
                // Ranges are tested in order and the first match wins, so a value that two ranges
                // share goes to the earlier branch: 15 gives (15 - 8) * 6 + 1 = 43, and 23 gives
                // (23 - 16) * 6 + 2 = 44.
                if (pattern >= 15 && pattern <= 23) {
                    return (pattern - 16) * 6 + 2;
                } else {
                    if (pattern >= 23 && pattern <= 31) {
                        return (pattern - 24) * 6 + 3;
                    } else {
                        if (pattern >= 31 && pattern <= 39) {
                            return (pattern - 32) * 6 + 4;
                        } else {
                            if (pattern >= 39 && pattern <= 47) {
                                return (pattern - 40) * 6 + 5;
                            }
                        }
                    }
                }
            }
        }
        // Values below 0 or above 47 fall through to -1. writeColorFill calls this only for 0..47
        // and passes the result to FileUtil2.getStringAt as the table index.
        return -1;
    }

    /**
     * 颜色索引的处理方式
     * @param fillColor 已有颜色值
     * @param fillIndex 颜色索引
     * @param defaultColor 默认颜色值，得到的颜色为空时使用
     */
    private String resolveColorName(com.android.a.a.g fillColor, int fillIndex, com.android.a.a.g defaultColor) {
        // Indexed colors are resolved against the page only in mode 2. There, indexes 0..7 come
        // from ShapeUtil.getColorAt on the current container and 8..11 come from the container's
        // color scheme. In other modes, and for other indexes, the given color is used unchanged.
        if (mode == 2) {
            // 处理预设颜色索引
            if (fillIndex >= 0 && fillIndex <= 7) {
                // This needs the container stored by exportPage; for the same index the palette
                // color replaces any color already passed in.
                fillColor = ShapeUtil.getColorAt(container, fillIndex);
            } else if (fillIndex >= 8 && fillIndex <= 11) {
                // Scheme colors are used only when the container exists and its scheme returns
                // exactly twelve entries. Index 8..11 then reads the matching entry directly, e.g.
                // index 9 reads colors[9], and a null entry is replaced by com.android.a.a.g.c.
                if (container != null) {
                    ColorScheme colorScheme = container.getHeight2();
                    if (colorScheme != null) {
                        com.android.a.a.g[] colors = colorScheme.getColors();
                        if (colors != null && colors.length == 12) {
                            fillColor = colors[fillIndex];
                            if (fillColor == null) {
                                fillColor = com.android.a.a.g.c;
                            }
                        }
                    }
                }
            }
        }
        // The default is used only when the resolved color is null. A caller that passes null as
        // both color and default, as writeColorFill does for solid fills, hands null to
        // ColorUtil.toColorString.
        return ColorUtil.toColorString(fillColor != null ? fillColor : defaultColor);
    }

    /**
     * Exports one object, including a whole group subtree, and returns its g0000 element for the
     * caller to flush. The anchor is written into anchorRoot as a side effect.
     */
    private Element exportObject(EditableObject object) {
        // 导出前设置对象状态
        ShapeUtil.applyFlags(object, true);
        Element root = null;
        // Any exception is logged and swallowed, and whatever root was built is returned. That
        // root is null when building the element failed, and it is an element without an anchor
        // when only the anchor step failed. The finally block always runs applyFlags with false,
        // so the object's state is restored in both cases.
        try {
            int objectType = object.getObjectType();
            // Object types 21 and 22 are groups. buildGroupElement writes and flushes each child
            // first, then returns the group's own element.
            if (objectType == 22 || objectType == 21) {
                root = buildGroupElement(object);
            } else {
                // All other types are built by createShapeElement. The anchor is written only
                // afterwards, because it needs an attribute value read back from root as its
                // drawing reference.
                root = createShapeElement(object);
            }
            // 写锚点
            writeAnchorPoint(object, root.attributeValue("\u6807\u8bc6\u7b26"));
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        } finally {
            // 恢复对象状态
            ShapeUtil.applyFlags(object, false);
        }
        return root;
    }

    /**
     * Writes the anchor for an object whose element already exists, in the layout chosen by the
     * mode that setup stored. Mode 1 delegates to writeFloatingAnchor, mode 2 writes a u0064 with
     * thumbnail and placeholder data, mode 0 writes a u0064 with a follow mode, and any other mode
     * writes nothing.
     */
    private void writeAnchorPoint(EditableObject object, String drawingRef) {
        if (mode == 1) {
            writeFloatingAnchor(object, drawingRef);
        } else if (mode == 2) {
            // Mode 2 also remembers the drawing reference for each object id in imageRefs, which
            // is created on first use; a repeated object id overwrites its earlier entry.
            if (imageRefs == null) {
                imageRefs = new HashMap<>();
            }
            imageRefs.put(Integer.valueOf(object.getObjectId()), drawingRef);
            Element u0064 = XmlElementUtil.addChildElementWithAttr(anchorRoot,
                    "锚点", "u0064",
                    "x坐标 y坐标 宽度 高度 图形引用 随动方式 缩略图 占位符");
            // Position and size start from the object's plain box. For connectors they are
            // replaced by the connector's extreme points, and for objects classified as 2 with no
            // linked object by the rotated bounds.
            float x = object.getX(), y = object.getY(), width = object.getWidth(), height = object.getHeight();
            if (ShapeUtils2.isSpecialType(object.getShapeType(), false)) {
                ElbowConnector connector = (ElbowConnector) object.getShape();
                com.android.a.a.d.n.b bounds1 = connector.getMinPoint();
                com.android.a.a.d.n.b bounds2 = connector.getMaxPoint();
                x = bounds1.a;
                y = bounds1.b;
                // Connector width and height are the span between the min and max points, e.g. min
                // (10, 20) and max (70, 50) give width 60 and height 30 at position (10, 20).
                width = bounds2.a - bounds1.a;
                height = bounds2.b - bounds1.b;
            } else if (emo.fc.i.export.BaseShapeWriter.classify(object) == 2 && object.getLinkedObject() == null) { // choice: twin passage emo/fc/i/export/ShapeWriter:69 (classify(shape) == 2 && shape.getLinkedObject() == null)
                // The rotated bounds give the origin in a and b and the size in c and d, so they
                // replace all four values at once.
                com.android.a.a.d.p.b bounds = object.getRotatedBounds();
                x = bounds.a;
                y = bounds.b;
                width = bounds.c;
                height = bounds.d;
            }
            // Every value is divided by MeasureUtil.pixelsPerPoint before it is written; e.g. x =
            // 120 with a factor of 1.5 would be written as 80.0.
            XmlElementUtil.addAttribute(u0064, "u", "x坐标", String.valueOf(x / MeasureUtil.pixelsPerPoint));
            XmlElementUtil.addAttribute(u0064, "u", "y坐标", String.valueOf(y / MeasureUtil.pixelsPerPoint));
            XmlElementUtil.addAttribute(u0064, "u", "宽度", String.valueOf(width / MeasureUtil.pixelsPerPoint));
            XmlElementUtil.addAttribute(u0064, "u", "高度", String.valueOf(height / MeasureUtil.pixelsPerPoint));
            // 图形引用
            XmlElementUtil.addAttribute(u0064, "u", "图形引用", drawingRef);
            // 缩略图属性
            int holderType = object.getPlaceholderType();
            // Shape types 189..200 are treated as having no placeholder, so they get neither the
            // thumbnail flag nor a placeholder name.
            if (object.getShapeType() > 188 && object.getShapeType() < 201) {
                holderType = -1;
            }
            // Placeholder types 4 and 11 are the only ones marked with the thumbnail attribute.
            if (holderType == 4 || holderType == 11) {
                XmlElementUtil.addAttribute(u0064, "u", "缩略图", "true");
            }
            // Types 43..48 are shifted down by 30 onto 13..18 before the name lookup, e.g. 45
            // becomes 15. The placeholder attribute is first set to true, and a name later found
            // for the shifted type is written to the same attribute.
            if (holderType == 43 || holderType == 47 || holderType == 45 || holderType == 44 || holderType == 46 || holderType == 48) {
                holderType -= 30;
                u0064.addComment("this boolean of u0064_06 appear when slide layout is changed and the placeholder is not exist in the new slide layout");
                XmlElementUtil.addAttribute(u0064, "u", "占位符", "true");
            }
            // getPlaceholderName yields null for types that have no name, and then no placeholder
            // name is written.
            String pt = ColorUtil.getPlaceholderName(holderType);
            if (pt != null) {
                SolidObjectEditor fill = object.getContent();
                if ((holderType == 20 || holderType == 22 || holderType == 24) && fill != null) {
                    fill.hasContent();
                }
                XmlElementUtil.addAttribute(u0064, "u", "占位符", pt);
            }
        } else if (mode == 0) {
            // In mode 0, an anchor root that carries locID s0050 gets x and y written as 0.0,
            // while width and height keep their values.
            boolean isSlideLayout = "s0050".equalsIgnoreCase(anchorRoot.attributeValue("locID"));
            Element u0064 = XmlElementUtil.addChildElementWithAttr(anchorRoot,
                    "锚点", "u0064",
                    "x坐标 y坐标 宽度 高度 图形引用 随动方式 缩略图 占位符");
            float x = object.getX(), y = object.getY(), width = object.getWidth(), height = object.getHeight();
            if (ShapeUtils2.isSpecialType(object.getShapeType(), false)) {
                ElbowConnector connector = (ElbowConnector) object.getShape();
                com.android.a.a.d.n.b bounds1 = connector.getMinPoint();
                com.android.a.a.d.n.b bounds2 = connector.getMaxPoint();
                x = bounds1.a;
                y = bounds1.b;
                width = bounds2.a - bounds1.a;
                height = bounds2.b - bounds1.b;
            } else if (emo.fc.i.export.BaseShapeWriter.classify(object) == 2) {
                com.android.a.a.d.p.b bounds = object.getRotatedBounds();
                x = bounds.a;
                y = bounds.b;
                width = bounds.c;
                height = bounds.d;
            }
            XmlElementUtil.addAttribute(u0064, "u", "x坐标", String.valueOf(isSlideLayout ? 0.0F : x / MeasureUtil.pixelsPerPoint));
            XmlElementUtil.addAttribute(u0064, "u", "y坐标", String.valueOf(!isSlideLayout ? y / MeasureUtil.pixelsPerPoint : 0.0F));
            XmlElementUtil.addAttribute(u0064, "u", "宽度", String.valueOf(width / MeasureUtil.pixelsPerPoint));
            XmlElementUtil.addAttribute(u0064, "u", "高度", String.valueOf(height / MeasureUtil.pixelsPerPoint));
            XmlElementUtil.addAttribute(u0064, "u", "图形引用", drawingRef);
            // 写入随动方式
            String mode = FileUtil2.getStringAt(UofConstants.objectLockModes, object.getFollowMode());
            XmlElementUtil.addAttribute(u0064, "u", "随动方式", mode == null ? UofConstants.objectLockModes[0] : mode);
        }
    }

    /**
     * Writes the picture's color mode, brightness and contrast into the picture property node.
     * Nothing is written when the object has no content.
     */
    private void writePictureColor(EditableObject object, Element attrsNode) {
        PictureObject attr = (PictureObject) object.getContent();
        if (attr == null) {
            return;
        }
        // The value attribute is declared on g0044 when the node is created, and it is filled in
        // on the next line.
        Element u0044 = XmlElementUtil.addChildElementWithAttr(attrsNode, "颜色模式", "g0044", "值");
        int currentColor = attr.getColorMode();
        // Color modes 1, 2 and 3 map to greyscale, monochrome and erosion; any other value, 0
        // included, writes auto.
        XmlElementUtil.addAttribute(u0044, "g0044", "值", currentColor == 1 ? "greyscale" : currentColor == 2 ? "monochrome" : (currentColor == 3 ? "erosion" : "auto"));
        Element g0045 = XmlElementUtil.addChildElement(attrsNode, "亮度", "g0045");
        // If the getter returns a fractional value, the int cast truncates it toward zero, e.g.
        // 12.7 is written as 12 and -3.9 as -3.
        XmlElementUtil.addText(g0045, Integer.toString((int) attr.getBrightness()));
        Element g0046 = XmlElementUtil.addChildElement(attrsNode, "对比度", "g0046");
        XmlElementUtil.addText(g0046, Integer.toString((int) attr.getContrast()));
    }

    /**
     * Builds the g0005 predefined shape node. It holds the category and name from
     * getPresetShapeInfo, a fixed generator text, a key point path for free curves, the shared
     * property block, picture properties for pictures, and a connector rule the first time a
     * connector is exported.
     */
    private void writePresetShape(EditableObject object, Element characteristicNode, byte drawingType) {
        Element g0005 = XmlElementUtil.addChildElement(characteristicNode, "预定义图形", "g0005");
        String[] idAndName = getPresetShapeInfo(object);
        Element g0006 = XmlElementUtil.addChildElement(g0005, "类别", "g0006");
        XmlElementUtil.addText(g0006, idAndName[0]);
        Element g0007 = XmlElementUtil.addChildElement(g0005, "名称", "g0007");
        XmlElementUtil.addText(g0007, idAndName[1]);
        Element g0008 = XmlElementUtil.addChildElement(g0005, "生成软件", "g0008");
        XmlElementUtil.addText(g0008, "Yozo Office");
        // A key point path is written only for type 1 objects with shape type 0 whose shape mode
        // is not 3. buildPathData is called with noOffset false, so the path is relative to the
        // shape's left and top.
        if (object.getObjectType() == 1 && object.getShapeType() == 0 && ((AnimationObject) object.getShape()).getShapeMode() != 3) {
            Element g0009 = XmlElementUtil.addChildElementWithAttr(g0005, "关键点坐标", "g0009", "路径");
            XmlElementUtil.addAttribute(g0009, "g0009", "路径", buildPathData(object.getShape(), false));
        }
        Element g0011 = XmlElementUtil.addChildElement(g0005, "属性", "g0011");
        // The g0011 property block is filled by writeShapeProperties, which also adds extension
        // entries (hyperlink, signature, ink) as a side effect.
        writeShapeProperties(object, g0011, drawingType);
        // drawingType 1 is the picture classification returned by BaseShapeWriter.classify, so
        // only those objects get the g0049 color block.
        if (drawingType == 1) {
            Element g0049 = XmlElementUtil.addChildElement(g0005, "图片属性", "g0049");
            writePictureColor(object, g0049);
        }
        // 连接线规则
        if (ShapeUtils2.isSpecialType(object.getShapeType(), false) && exporter.composeList != null && !exporter.composeList.contains(object)) {
            Element g0047 = XmlElementUtil.addChildElementWithAttr(g0005,
                    "连接线规则", "g0047",
                    "连接线对象标识符引用 始端对象标识符引用 终端对象标识符引用 始端对象连接点索引 终端对象连接点索引");
            int objectId = object.getObjectId();
            // Identifiers come from objectIds, which createShapeElement fills as each element is
            // built. A start or end shape whose element has not been built yet has no entry, and
            // HashMap.get returns null for it.
            XmlElementUtil.addAttribute(g0047, "g0047", "连接线对象标识符引用", objectIds.get(objectId));
            ElbowConnector connector = (ElbowConnector) object.getShape();
            EditableObject startObject = connector.getRenderer();
            // The start and end references are written only for ends attached to a shape, but both
            // connection site indexes are always written.
            if (startObject != null) {
                objectId = startObject.getObjectId();
                XmlElementUtil.addAttribute(g0047, "g0047", "始端对象标识符引用", objectIds.get(objectId));
            }
            EditableObject endObject = connector.getEditorRenderer();
            if (endObject != null) {
                objectId = endObject.getObjectId();
                XmlElementUtil.addAttribute(g0047, "g0047", "终端对象标识符引用", objectIds.get(objectId));
            }
            XmlElementUtil.addAttribute(g0047,
                    "g0047", "始端对象连接点索引", Integer.toString(connector.getStartSite())); // choice: ElbowConnector.getStartSite is the connection site on the start shape (VmlShapeWriter, StreamWriter write it the same way)
            XmlElementUtil.addAttribute(g0047,
                    "g0047", "终端对象连接点索引", Integer.toString(connector.getEndSite())); // choice: ElbowConnector.getEndSite is the connection site on the end shape
        }
    }

    /**
     * Writes the body of a g0000 element in this order: preset shape, text, control points, flip,
     * and position inside a group. drawingType is the classify result and drawingRef is the id
     * already assigned to this element.
     */
    private void writeShapeContent(EditableObject object, Element root, byte drawingType, String drawingRef) {
        boolean isSpecialType = ShapeUtils2.isSpecialType(object.getShapeType(), false);
        emo.elbow.ShapeObject drawingShape = object.getShape();
        // The connector is prepared before anything reads it, because writePresetShape and the
        // steps below read points, flips and rotation from this connector.
        if (isSpecialType) {
            ((ElbowConnector) drawingShape).prepareRender(object); // choice: ElbowConnector.prepareRender binds the connector to its start/end shapes; twin ShapeUtils2:550-552
        }
        writePresetShape(object, root, drawingType);
        SolidObjectEditor solidObject = object.getContent();
        // Text is written only for content type 7 on objects that classify as -1, and in mode 2
        // never for watermarks.
        if (solidObject != null && solidObject.getContentType() == 7) {
            if (drawingType == -1) {
                if (mode != 2 || !object.isWatermark()) {
                    // In mode 2, the first text object whose placeholder type is not 12 turns the
                    // writer's compatMode off, and nothing here turns it back on.
                    if (mode == 2 && exporter.compatMode
                            && object.getPlaceholderType() != 12) {
                        exporter.compatMode = false;
                    }
                    // The g0002 node is created with all its attribute names declared;
                    // writeTextProperties then fills in the values that apply.
                    Element g0002 = XmlElementUtil.addChildElementWithAttr(root,
                            "文本内容", "g0002",
                            "文本框 左边距 右边距 上边距 下边距 水平对齐 垂直对齐 文字排列方向 自动换行 大小适应文字 前一链接 后一链接");
                    // 写文本属性
                    writeTextProperties(g0002, object);
                    // 写入文本内容
                    if (mode == 0) {
                        // In mode 0 the writer is pointed at the text editor's document and its
                        // style manager before the compose element is written. These settings stay
                        // in place afterwards, while hasRevisionMark is set only around the call.
                        Document2 textDoc = ContentTypeUtil.getManager().getTextEditor(context.self(), 12).getDocument();
                        exporter.context = (WPDocument) textDoc;
                        exporter.styleManager = (AttributeStyleManager) textDoc.getAttributeStyleManager();
                        exporter.hasRevisionMark = true;
                        exporter.writeComposeElement(g0002, ((TextObject) solidObject).getRange());
                        exporter.hasRevisionMark = false;
                    } else {
                        // Mode 2 passes drawingRef on to writeComposeWithStyle together with the
                        // range; mode 1 uses the plain writeCompose.
                        ComposeElement range = ((TextObject) solidObject).getRange();
                        if (mode == 2) {
                            exporter.writeComposeWithStyle(g0002, range, drawingRef);
                        } else {
                            exporter.writeCompose(g0002, range);
                        }
                    }
                }
            }
        }

        //save adjust-points.
        if (isSpecialType) {
            // Connector control points are written one g0003 each. In mode 1 the object origin is
            // subtracted, e.g. point (150, 90) with origin (100, 50) becomes 50.0 and 40.0; other
            // modes write them unchanged, and a null origin counts as (0, 0).
            com.android.a.a.d.n.b[] adjustPoints = ((ElbowConnector) drawingShape).getControlPoints();
            if (adjustPoints != null) {
                float adjustPositionX = 0.0F, adjustPositionY = 0.0F;
                if (mode == 1) {
                    // 减去图形原点坐标
                    com.android.a.a.d.n origin = object.getOrigin();
                    adjustPositionX = origin == null ? 0.0F : (float) origin.a();
                    adjustPositionY = origin == null ? 0.0F : (float) origin.b();
                }
                Element g0002;
                // The variable named g0002 here holds g0003 control point nodes, one per point.
                for (int index = 0, size = adjustPoints.length; index < size; index++) {
                    g0002 = XmlElementUtil.addChildElementWithAttr(root,
                            "控制点", "g0003",
                            "x坐标 y坐标");
                    XmlElementUtil.addAttribute(g0002, "g0003", "x坐标", String.valueOf(adjustPoints[index].a - adjustPositionX));
                    XmlElementUtil.addAttribute(g0002, "g0003", "y坐标", String.valueOf(adjustPoints[index].b - adjustPositionY));
                }
            }

            // 记录已处理的连接线
            if (exporter.composeList != null && !exporter.composeList.contains(object)) {
                exporter.composeList.add(object);
            }
        } else {
            // Other shapes write their integer adjust values in pairs: an even index starts a new
            // g0003 node with x, and the odd index after it adds y to the same node.
            int[] adjust = drawingShape.getAdjustments();
            if (adjust != null) {
                Element g0002 = null;
                for (int k = 0, size = adjust.length; k < size; k++) {
                    if (k % 2 == 0) {
                        g0002 = XmlElementUtil.addChildElementWithAttr(root,
                                "控制点", "g0003",
                                "x坐标 y坐标");
                        XmlElementUtil.addAttribute(g0002, "g0003", "x坐标", String.valueOf(adjust[k]));
                    } else {
                        XmlElementUtil.addAttribute(g0002, "g0003", "y坐标", String.valueOf(adjust[k]));
                    }
                }
                // With an odd count the last node gets Integer.MAX_VALUE as y, e.g. {10, 20, 30}
                // yields (10, 20) and (30, 2147483647).
                if (adjust.length % 2 != 0) {
                    XmlElementUtil.addAttribute(g0002, "g0003", "y坐标", String.valueOf(Integer.MAX_VALUE));
                }
            }
        }
        // 写翻转属性
        String flip = null;
        // Connectors take the flip from the connector's own flags, other objects from theirs; both
        // flags give xy, a single one gives x or y.
        if (isSpecialType) {
            ElbowConnector connector = (ElbowConnector) drawingShape;
            if (connector.isFlipX() && connector.isFlipY()) {
                flip = "xy";
            } else if (connector.isFlipX()) {
                flip = "x";
            } else if (connector.isFlipY()) {
                flip = "y";
            }
        } else if (drawingType != 2) {
            // drawingType 2 objects skip this branch and never write a flip.
            if (object.isFlipHorizontal() && object.isFlipVertical()) {
                flip = "xy";
            } else if (object.isFlipHorizontal()) {
                flip = "x";
            } else if (object.isFlipVertical()) {
                flip = "y";
            }
        }
        // Object type 15 has any flip cleared, so it never writes a g0040 node.
        if (object.getObjectType() == 15) {
            flip = null;
        }
        if (flip != null) {
            Element g0040 = XmlElementUtil.addChildElementWithAttr(root, "翻转", "g0040", "方向");
            XmlElementUtil.addAttribute(g0040, "g0040", "方向", flip);
        }
        // Members of a group, and anything exported while buildGroupElement has inGroup set, get
        // their position in points. Connectors use their min point, drawingType 2 objects use the
        // origin of their rotated bounds, and all others use x and y.
        if (object.getGroup() != null || inGroup) { // 组合内的图形写组合位置
            Element g0041 = XmlElementUtil.addChildElementWithAttr(root, "组合位置", "g0041", "x坐标 y坐标");
            float x = object.getX(), y = object.getY();
            if (isSpecialType) {
                ElbowConnector connector = (ElbowConnector) drawingShape;
                com.android.a.a.d.n.b position = connector.getMinPoint();
                x = position.a;
                y = position.b;
            } else if (drawingType == 2) {
                com.android.a.a.d.p.b bounds = object.getRotatedBounds();
                x = bounds.a;
                y = bounds.b;
            }
            XmlElementUtil.addAttribute(g0041, "g0041", "x坐标", String.valueOf(x / MeasureUtil.pixelsPerPoint));
            XmlElementUtil.addAttribute(g0041, "g0041", "y坐标", String.valueOf(y / MeasureUtil.pixelsPerPoint));
        }
    }

    /**
     * Appends a space before each value and uses float formatting, e.g. (0, 15) appends " 0.0
     * 15.0".
     */
    private void appendPoint(StringBuffer object, float x, float y) {
        object.append(" ").append(x).append(" ").append(y);
    }

    /**
     * Sets the writer's isEncrypted flag, serializes the element through the writer's xmlWriter
     * and then detaches it from its parent. If writing throws, the failure is logged and the
     * element stays attached.
     */
    private void flushElement(Element element) {
        try {
            exporter.isEncrypted = true;
            exporter.xmlWriter.write(element);
            element.detach();
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    /**
     * 导出 G0002
     *
     * @param g0002
     * @param object
     */
    private void writeTextProperties(Element g0002, EditableObject object) {
        // Writes the g0002 text attributes of an object and adds its entry to the text box
        // extension. All values come from the owner's record cache. The object's type code is used
        // as the attribute index and its text attribute index as the page argument.
        if (object.getObjectType() == 7) {
            // 文本框
            XmlElementUtil.addAttribute(g0002, "g0002", "文本框", "true");
        }
        AttributeTable table = object.getDocument().getOwner().getRecordCache();
        int attrIndex = object.getTypeCodeF(), page = object.getTextAttrIndex();// 正文对应的属性组
        // Each margin is written only when the stored value is zero or more, so a negative value
        // leaves that margin out.
        float left = ChartAttributes.getOffset(table, attrIndex, page);
        if (left >= 0) {
            XmlElementUtil.addAttribute(g0002, "g0002", "左边距", String.valueOf(left));
        }
        float right = ChartAttributes.getSpacing(table, attrIndex, page);
        if (right >= 0) {
            XmlElementUtil.addAttribute(g0002, "g0002", "右边距", String.valueOf(right));
        }
        float top = ChartAttributes.getGap(table, attrIndex, page);
        if (top >= 0) {
            XmlElementUtil.addAttribute(g0002, "g0002", "上边距", String.valueOf(top));
        }
        float bottom = ChartAttributes.getSize(table, attrIndex, page);
        if (bottom >= 0) {
            XmlElementUtil.addAttribute(g0002, "g0002", "下边距", String.valueOf(bottom));
        }
        String horizTextAlign = "left", verticalTextAlign = "top";
        // Kinds 0..5 pick a pair of horizontal (left, center) and vertical (top, middle, bottom)
        // values; any other kind keeps the left/top defaults.
        int textAlignment = ChartAttributes.getKind(table, attrIndex, page);
        switch (textAlignment) {
            case 0: // fc left-top
                horizTextAlign = "left";
                verticalTextAlign = "top";
                break;
            case 1: // fc center-left
                horizTextAlign = "left";
                verticalTextAlign = "middle";
                break;
            case 2: // fc left-bottom
                horizTextAlign = "left";
                verticalTextAlign = "bottom";
                break;
            case 3: // fc top-center
                horizTextAlign = "center";
                verticalTextAlign = "top";
                break;
            case 4: // fc center-center
                horizTextAlign = "center";
                verticalTextAlign = "middle";
                break;
            case 5: // fc bottom-center
                horizTextAlign = "center";
                verticalTextAlign = "bottom";
                break;
        }
        int layout = ChartAttributes.getLayout(table, attrIndex, page);
        XmlElementUtil.addAttribute(g0002, "g0002", "水平对齐", horizTextAlign);
        XmlElementUtil.addAttribute(g0002, "g0002", "垂直对齐", verticalTextAlign);
        // The direction index must lie between 1 and length - 1; 0 and out-of-range values both
        // write the first entry.
        XmlElementUtil.addAttribute(g0002, "g0002", "文字排列方向", layout > 0 && layout < UofConstants.textDirectionCodes.length ? UofConstants.textDirectionCodes[layout] : UofConstants.textDirectionCodes[0]);
        // Wrap and fit-to-text are always written, as true or false.
        boolean flag = ChartAttributes.isMode(table, attrIndex, page);
        if (flag) {
            XmlElementUtil.addAttribute(g0002, "g0002", "自动换行", "true");
        } else {
            XmlElementUtil.addAttribute(g0002, "g0002", "自动换行", "false");
        }
        flag = ChartAttributes.isVisible(table, attrIndex, page);
        if (flag) {
            XmlElementUtil.addAttribute(g0002, "g0002", "大小适应文字", "true");
        } else {
            XmlElementUtil.addAttribute(g0002, "g0002", "大小适应文字", "false");
        }
        // Linked text boxes refer to each other by ids kept in linkIdCache, keyed by object id. An
        // id created here for a neighbour not yet exported is the same one createShapeElement
        // reuses in mode 1 when it builds that neighbour's element, so both sides of a link carry
        // the same identifier.
        if (linkIdCache != null) {
            EditableObject pre = object.getPrevious(), next = object.getNext();
            String id;
            // 寻址前后链接
            if (pre != null) {
                int preId = pre.getObjectId();
                id = (String) linkIdCache.get(preId);
                if (id == null) { // 不存在则分配.
                    // Allocating a link id advances the same counter that element identifiers use.
                    id = nextObjectId();
                    linkIdCache.put(preId, id);
                }
                XmlElementUtil.addAttribute(g0002, "g0002", "前一链接", id);
            }
            if (next != null) {
                int nextId = next.getObjectId();
                id = (String) linkIdCache.get(nextId);
                if (id == null) { // 不存在则分配.
                    id = nextObjectId();
                    linkIdCache.put(nextId, id);
                }
                XmlElementUtil.addAttribute(g0002, "g0002", "后一链接", id);
            }
        }
        // The extension node is created once and shared by every text box this exporter writes
        // until release.
        if (textExtAttrs == null) {
            textExtAttrs = exporter.addExtension("文本扩展属性"); // 文本扩展属性
        }
        Element o003 = XmlElementUtil.addChildElement(textExtAttrs, "文本框属性", "o003");
        boolean r = ChartAttributes.isEnabled(table, attrIndex, page);
        XmlElementUtil.addAttribute(o003, "o003", "是否随图形旋转文字", Boolean.toString(r));
        String lockPoint;
        // The lock point reads the same kind value as the alignment above: 1..5 map to their
        // names, and 0 or any other value writes top.
        switch (ChartAttributes.getKind(table, attrIndex, page)) {
            case 1:
                lockPoint = "center";
                break;
            case 2:
                lockPoint = "bottom";
                break;
            case 3:
                lockPoint = "topcenter";
                break;
            case 4:
                lockPoint = "centercenter";
                break;
            case 5:
                lockPoint = "bottomcenter";
                break;
            default:
                lockPoint = "top";
                break;
        }
        XmlElementUtil.addAttribute(o003, "o003", "文本锁定点", lockPoint);
        int objectId = object.getObjectId();
        // createShapeElement put this object's id into objectIds before writeShapeContent ran, so
        // this lookup finds the current identifier.
        XmlElementUtil.addAttribute(o003, "o003", "对象索引", objectIds.get(objectId));
    }

    /**
     * Writes a g0037 gradient into the fill node and returns true. When the gradient mode is -1 or
     * 2 it writes nothing and returns false, and writeColorFill passes that result on so the
     * caller can drop the empty fill node.
     */
    private boolean writeGradientFill(Element g0036, AttributeTable table, int index, int attrTableId) {
        int gradientMode = FillAttrKit.getFillAlignment(table, index, attrTableId);
        if (gradientMode == -1 || gradientMode == 2) {
            return false;
        }

        int colorPosition = -1;
        // In mode 2, a missing first color is taken from the page palette when its index is 0..7.
        com.android.a.a.g fillColor = FillAttrKit.getFillColorEx(table, index, attrTableId);
        int fillIndex = FillAttrKit.getFillPosition(table, index, attrTableId);
        if (fillColor == null && mode == 2 && fillIndex >= 0 && fillIndex <= 7) {
            fillColor = ShapeUtil.getColorAt(container, fillIndex);
        }
        com.android.a.a.g secondColor;
        // Mode 1 reads an explicit second color and keeps its index for resolveColorName. Mode 0
        // derives the second color from the first, and other modes leave it null.
        if (gradientMode == 1) {
            secondColor = FillAttrKit.getFillColorSecondary(table, index, attrTableId);
            colorPosition = FillAttrKit.getFillPositionX(table, index, attrTableId);
        } else if (gradientMode == 0) {
            // An index of -1 or above 510 falls back to 118. Values up to 255 pass (1, value) and
            // larger ones pass (2, 510 - value), e.g. 118 gives (1, 118) and 300 gives (2, 210).
            int fillColorIndex3 = FillAttrKit.getFillColorIndex3(table, index, attrTableId);
            if (fillColorIndex3 == -1 || fillColorIndex3 > 510) {
                fillColorIndex3 = 118;
            }
            secondColor = ShapeUtil.transformColor(fillColorIndex3 / 256 + 1,
                    fillColorIndex3 > 255 ? 510 - fillColorIndex3 : fillColorIndex3, fillColor);
        } else {
            secondColor = null;
        }

        int angle, margin = 100, X = 60, Y = 30;
        String spreadType = null;
        // Type and direction choose angle, margin and seed position. Types 0..3 set the seeds to
        // 100/100, types 4 and 5 use the third gradient shape, and any other type keeps angle 0
        // with seeds 100/100.
        int type = FillAttrKit.getFillMarginY(table, index, attrTableId);
        int direction = FillAttrKit.getFillMarginZ(table, index, attrTableId);
        if (type >= 0 && type <= 3) {
            // Direction 0 or 1 selects the first shape entry, and any other direction the second.
            spreadType = direction != 0 && direction != 1 ?
                    UofConstants.gradientShapes[1] :
                    UofConstants.gradientShapes[0];
            // Type 1 gives 90; type 2 gives 225 for direction 1 and 45 otherwise; type 3 gives 315
            // for direction 0 and 135 otherwise; type 0 gives 0.
            if (type == 1) {
                angle = 90;
            } else if (type == 2) {
                angle = direction == 1 ? 225 : 45;
            } else if (type == 3) {
                angle = direction == 0 ? 315 : 135;
            } else {
                angle = 0;
            }
            // Types 2 and 3 with direction 0 or 1 get margin 80, and the other types in 0..3 get
            // 50; e.g. type 2 with direction 1 gives angle 225, margin 80 and seeds 100/100.
            margin = (type == 2 || type == 3) && (direction == 0 || direction == 1) ? 80 : 50;
            X = 100;
            Y = 100;
        } else if (type != 4 && type != 5) {
            angle = 0;
            X = 100;
            Y = 100;
        } else {
            spreadType = UofConstants.gradientShapes[2];
            // Type 4 places the seed by direction, starting from X 60 and Y 30: 0 gives (30, 30),
            // 1 keeps (60, 30), 2 gives (30, 60), 3 gives (60, 60), and any other direction (100,
            // 100).
            margin = 5;
            if (type != 5) {
                angle = 0;
                if (direction == 0) {
                    X = 30;
                } else if (direction == 2) {
                    X = 30;
                    Y = 60;
                } else if (direction == 3) {
                    Y = 60;
                } else if (direction != 1) {
                    X = 100;
                    Y = 100;
                }
            } else {
                // Type 5 uses angle 270 for direction 1 and 0 otherwise, with seeds at 100/100.
                angle = direction == 1 ? 270 : 0;
                X = 100;
                Y = 100;
            }
        }

        // 方向为 1 或 3 时交换首尾颜色
        boolean reversal = type != 4 && type != 5 && (direction == 1 || direction == 3);
        Element g0037 = XmlElementUtil.addChildElementWithAttr(g0036,
                "渐变", "g0037",
                "起始色 终止色 种子类型 起始浓度 终止浓度 渐变方向 边界 种子X位置 种子Y位置 类型");
        // The first color is formatted directly. The second goes through resolveColorName with its
        // index and com.android.a.a.g.c as default, and when reversal is set the two trade places.
        XmlElementUtil.addAttribute(g0037, "g0037", "起始色", reversal
                ? resolveColorName(secondColor, colorPosition, com.android.a.a.g.c)
                : ColorUtil.toColorString(fillColor));
        XmlElementUtil.addAttribute(g0037, "g0037", "终止色", reversal
                ? ColorUtil.toColorString(fillColor)
                : resolveColorName(secondColor, colorPosition, com.android.a.a.g.c));
        XmlElementUtil.addAttribute(g0037, "g0037", "种子类型", spreadType);
        // Start and end density are always written as 1.0.
        XmlElementUtil.addAttribute(g0037, "g0037", "起始浓度", String.valueOf(1f));
        XmlElementUtil.addAttribute(g0037, "g0037", "终止浓度", String.valueOf(1f));
        XmlElementUtil.addAttribute(g0037, "g0037", "渐变方向", String.valueOf(angle));
        XmlElementUtil.addAttribute(g0037, "g0037", "边界", String.valueOf(margin));
        XmlElementUtil.addAttribute(g0037, "g0037", "种子X位置", String.valueOf(X));
        XmlElementUtil.addAttribute(g0037, "g0037", "种子Y位置", String.valueOf(Y));

        return true;
    }

    /**
     * Writes a group. Every child's element is created, flushed at once and its identifier
     * collected; the group's own element is created last and receives the space-separated list.
     * For example, children with OBJ00004 and OBJ00005 give the group list OBJ00004 OBJ00005.
     */
    private Element buildGroupElement(EditableObject object) {
        EditableObject[] children = ((GroupShape) object).getChildren();
        StringBuffer buff = null;
        // A group with no children still gets its own element, but without the list attribute.
        if (children != null) {
            buff = new StringBuffer();
            // 处理组合内部的嵌套组合体
            String gId;
            // Type 21 first emits an element for the group object itself, with inGroup set, so it
            // gets group position and no layer, and its id heads the list. The same object gets a
            // second element at the end, and that id replaces the first in objectIds.
            if (object.getObjectType() == 21) { // 对于组合自身，先取id
                inGroup = true;
                Element tmp = createShapeElement(object);
                gId = tmp.attributeValue("标识符");
                flushElement(tmp);
                if (gId != null) {
                    if (buff.length() > 0) {
                        buff.append(" ");
                    }
                    buff.append(gId);
                }
                inGroup = false;
            }

            // Nested groups recurse, so their own children are flushed before the nested group's
            // element, which then takes its place in this list.
            for (EditableObject i : children) {
                Element root;
                // 检查组合图形下的子图形是否还是组合图形
                int type = i.getObjectType();
                if (type == 22 || type == 21) {
                    root = buildGroupElement(i);
                } else {
                    // 图表先导出图表节点
                    if (mode == 0 && i.getObjectType() == 3) {
                        new ChartWriter(context.self(), exporter).writeChart(anchorRoot, i, 0);
                    }
                    root = createShapeElement(i);
                }
                // Each child element is flushed right after its id is read, so only identifiers
                // outlive the loop. A child whose element has no identifier is left out of the
                // list.
                gId = root.attributeValue("标识符");
                flushElement(root);
                if (gId != null) {
                    if (buff.length() > 0) {
                        buff.append(" ");
                    }
                    buff.append(gId);
                }
            }
        }
        // The group element is created after its children, so its counter-based id is higher than
        // theirs.
        Element root = createShapeElement(object);
        if (buff != null) {
            XmlElementUtil.addAttribute(root, "g0000", "组合列表", buff.toString());
        }
        return root;
    }

    /**
     * Writes a t0110 anchor for mode 1. Layout type 6 selects the second layout name and all
     * others the first. The anchor properties cover size, horizontal and vertical position,
     * wrapping, distances, lock, protection and overlap, and the anchor ends with a reference to
     * the drawing.
     */
    private void writeFloatingAnchor(EditableObject object, String drawingRef) {
        Element t0110 = XmlElementUtil.addChildElementWithAttr(anchorRoot, "锚点", "t0110", "标识符 类型");
        XmlElementUtil.addAttribute(t0110, "t0110", "类型", object.getLayoutType() == 6 ? UofConstants.objectLayouts[1] : UofConstants.objectLayouts[0]);
        Element t0111 = XmlElementUtil.addChildElement(t0110, "锚点属性", "t0111");

        // Position starts from the object's left and top, and size from its box. Connectors,
        // rotated shapes and groups with a rotated child switch to their bounds measured from the
        // object origin, e.g. a bounds x of 250 with origin x 200 gives 50; a null origin counts
        // as 0.
        float x = object.getLeft(true), y = object.getTop(true);
        float width = object.getWidth(), height = object.getHeight();
        if (ShapeUtils2.isSpecialType(object.getShapeType(), false)) {
            ElbowConnector connector = (ElbowConnector) object.getShape();
            com.android.a.a.d.n.b bounds1 = connector.getMinPoint();
            com.android.a.a.d.n.b bounds2 = connector.getMaxPoint();
            // 减去原点坐标
            com.android.a.a.d.n origin = object.getOrigin();
            float startX = origin == null ? 0 : (float) origin.a();
            float startY = origin == null ? 0 : (float) origin.b();
            x = bounds1.a - startX;
            y = bounds1.b - startY;
            width = bounds2.a - bounds1.a;
            height = bounds2.b - bounds1.b;
        } else if (emo.fc.i.export.BaseShapeWriter.classify(object) == 2 || hasRotatedChild(object)) {
            com.android.a.a.d.p.b bounds = object.getRotatedBounds();
            // 减去原点坐标
            com.android.a.a.d.n origin = object.getOrigin();
            float startX = origin == null ? 0 : (float) origin.a();
            float startY = origin == null ? 0 : (float) origin.b();
            x = bounds.a - startX;
            y = bounds.b - startY;
            width = bounds.c;
            height = bounds.d;
        }

        Element t0112 = XmlElementUtil.addChildElement(t0111, "宽度", "t0112");
        XmlElementUtil.addText(t0112, String.valueOf(width / MeasureUtil.pixelsPerPoint));
        Element t0113 = XmlElementUtil.addChildElement(t0111, "高度", "t0113");
        XmlElementUtil.addText(t0113, String.valueOf(height / MeasureUtil.pixelsPerPoint));
        Element t0114 = XmlElementUtil.addChildElement(t0111, "位置", "t0114");
        Element t0176 = XmlElementUtil.addChildElementWithAttr(t0114, "水平", "t0176", "相对于");
        byte horValue = object.getHorAlignTo();
        // Relative-to values 0..3 are written by name; other values leave the attribute out.
        if (horValue == 0
                || horValue == 1
                || horValue == 2
                || horValue == 3) {
            XmlElementUtil.addAttribute(t0176, "t0176", "相对于", UofConstants.horizontalRelativeTo[horValue]);
        }
        horValue = object.getHorAlignType();
        // Alignment types 0..4 write a relative reference point by name; any other type writes the
        // absolute x in points instead.
        if (horValue == 0
                || horValue == 1
                || horValue == 2
                || horValue == 3
                || horValue == 4) {
            Element t0178 = XmlElementUtil.addChildElementWithAttr(t0176, "相对", "t0178", "参考点 值");
            XmlElementUtil.addAttribute(t0178, "t0178", "参考点", UofConstants.horizontalPositions[horValue]);
        } else {
            Element t0177 = XmlElementUtil.addChildElementWithAttr(t0176, "绝对", "t0177", "值");
            XmlElementUtil.addAttribute(t0177, "t0177", "值", String.valueOf(x / MeasureUtil.pixelsPerPoint));
        }
        Element t0179 = XmlElementUtil.addChildElementWithAttr(t0114, "垂直", "t0179", "相对于");
        byte verValue = object.getVerAlignTo();
        if (verValue == 0
                || verValue == 1
                || verValue == 2
                || verValue == 3) {
            XmlElementUtil.addAttribute(t0179, "t0179", "相对于", UofConstants.verticalRelativeTo[verValue]);
        }
        // The vertical part follows the same rules and writes the absolute y when the alignment
        // type is outside 0..4.
        verValue = object.getVerAlignType();
        if (verValue == 0
                || verValue == 1
                || verValue == 2
                || verValue == 3
                || verValue == 4) {
            Element t0181 = XmlElementUtil.addChildElementWithAttr(t0179, "相对", "t0181", "参考点 值");
            XmlElementUtil.addAttribute(t0181, "t0181", "参考点", UofConstants.verticalPositions[verValue]);
        } else {
            Element t0180 = XmlElementUtil.addChildElementWithAttr(t0179, "绝对", "t0180", "值");
            XmlElementUtil.addAttribute(t0180, "t0180", "值", String.valueOf(y / MeasureUtil.pixelsPerPoint));
        }
        Element t0115 = XmlElementUtil.addChildElementWithAttr(t0111, "绕排", "t0115", "绕排方式 环绕文字 绕排顶点");
        byte value = object.getLayoutType();
        // Wrap modes 0..5 and wrap sides 0..3 are written by name; values out of range leave the
        // attribute out.
        if (value == 0
                || value == 1
                || value == 2
                || value == 3
                || value == 4
                || value == 5) {
            XmlElementUtil.addAttribute(t0115, "t0115", "绕排方式", UofConstants.textWrapTypes[value]);
        }
        value = object.getWrapTextType();
        if (value == 0
                || value == 1
                || value == 2
                || value == 3) {
            XmlElementUtil.addAttribute(t0115, "t0115", "环绕文字", UofConstants.floatingSideModes[value]);
        }
        Element t0116 = XmlElementUtil.addChildElementWithAttr(t0111, "边距", "t0116", "上 左 右 下");
        // Distances from the text are written as the getLevel methods return them with false,
        // without conversion to points.
        XmlElementUtil.addAttribute(t0116, "t0116", "上", String.valueOf(object.getLevelUp(false)));
        XmlElementUtil.addAttribute(t0116, "t0116", "左", String.valueOf(object.getLevelLeft(false)));
        XmlElementUtil.addAttribute(t0116, "t0116", "右", String.valueOf(object.getLevelRight(false)));
        XmlElementUtil.addAttribute(t0116, "t0116", "下", String.valueOf(object.getLevelDown(false)));
        Element t0117 = XmlElementUtil.addChildElementWithAttr(t0111, "锁定", "t0117", "值");
        // Lock and overlap pick the second boolean text when set and the first otherwise.
        XmlElementUtil.addAttribute(t0117, "t0117", "值", object.isAnchorLock() ? UofConstants.booleanTexts[1] : UofConstants.booleanTexts[0]);
        Element t0118 = XmlElementUtil.addChildElementWithAttr(t0111, "保护", "t0118", "值");
        // Protection is always written with the first boolean text entry.
        XmlElementUtil.addAttribute(t0118, "t0118", "值", UofConstants.booleanTexts[0]);
        Element t0119 = XmlElementUtil.addChildElementWithAttr(t0111, "允许重叠", "t0119", "值");
        XmlElementUtil.addAttribute(t0119, "t0119", "值", object.isAllowOverlap() ? UofConstants.booleanTexts[1] : UofConstants.booleanTexts[0]);
        Element t0120 = XmlElementUtil.addChildElementWithAttr(t0110, "图形", "t0120", "图形引用");
        XmlElementUtil.addAttribute(t0120, "t0120", "图形引用", drawingRef);
    }

    /**
     * Writes line color, line type, dash, width and arrow heads. The color comes from the fill
     * record addressed by aux type and fill table: effect -1 writes a solid or auto color, effect
     * 2 writes the pattern color, and other effects write no color. The line record is addressed
     * by the line attribute index and the line sheet.
     */
    private void writeLineFormat(EditableObject object, Element desc) {
        AttributeTable table = object.getDocument().getOwner().getRecordCache();
        int index = object.getAuxType(), attrTableId = object.getFillTableId();
        if (FillAttrKit.isFillTransparent(table, attrTableId, index)) {
            int effectIndex = FillAttrKit.getFillEffectIndex(table, attrTableId, index);
            if (effectIndex == -1) {
                Element g0013 = XmlElementUtil.addChildElement(desc, "线颜色", "g0013");
                String lineColor;
                // In mode 2 the solid flag writes auto. Otherwise the referenced color is used,
                // and in mode 2 a count of 0..7 replaces it with the matching page palette entry.
                if (mode == 2 && FillAttrKit.isFillSolid(table, attrTableId, index)) {
                    lineColor = "auto";
                } else {
                    com.android.a.a.g value = FillAttrKit.getFillColorByRef(table, attrTableId, index);
                    int fillCount = FillAttrKit.getFillCount(table, attrTableId, index);
                    if (mode == 2 && fillCount >= 0 && fillCount <= 7) {
                        value = ShapeUtil.getColorAt(container, fillCount);
                    }
                    lineColor = ColorUtil.toColorString(value);
                }
                XmlElementUtil.addText(g0013, lineColor);
            } else if (effectIndex == 2) {
                Element g0013 = XmlElementUtil.addChildElement(desc, "线颜色", "g0013");
                com.android.a.a.g value = FillAttrKit.getFillColor(table, attrTableId, index);
                int fillIndex = FillAttrKit.getFillIndex(table, attrTableId, index);
                // As with the solid case, a palette index of 0..7 overrides the stored color only
                // in mode 2.
                if (mode == 2 && fillIndex >= 0 && fillIndex <= 7) {
                    value = ShapeUtil.getColorAt(container, fillIndex);
                }
                String tmp = ColorUtil.toColorString(value);
                XmlElementUtil.addText(g0013, tmp);
            }
        }

        index = object.getLineAttrIndex();
        attrTableId = object.getLineSheet();
        Element g0014 = XmlElementUtil.addChildElementWithAttr(desc,
                "线类型", "g0014",
                "线型 虚实"); // 线类型
        // 线型
        int bulletLevel = BulletAttrs.getBulletLevel(table, attrTableId, index);
        String lineType;
        // Levels 1..4 map to borderStyles[level + 1], e.g. 2 gives entry 3; any other level gives
        // entry 1.
        switch (bulletLevel) {
            case 1:
            case 2:
            case 3:
            case 4:
                lineType = UofConstants.borderStyles[bulletLevel + 1];
                break;
            default:
                lineType = UofConstants.borderStyles[1];
                break;
        }
        XmlElementUtil.addAttribute(g0014, "g0014", "线型", lineType);
        // 虚实
        int lineStyle = BulletAttrs.getBulletType(table, attrTableId, index);
        String lineStyleStr;
        // Dash types 1..7 index dashStyles directly; anything else, 0 included, gives entry 0.
        switch (lineStyle) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                lineStyleStr = UofConstants.dashStyles[lineStyle];
                break;
            default:
                lineStyleStr = UofConstants.dashStyles[0];
                break;
        }
        XmlElementUtil.addAttribute(g0014, "g0014", "虚实", lineStyleStr);
        // 线粗细
        Element g0016w = XmlElementUtil.addChildElement(desc, "线粗细", "g0016");
        XmlElementUtil.addText(g0016w, String.valueOf(BulletAttrs.getBulletSize(table, attrTableId, index)));
        //写前端、后端箭头
        emo.elbow.ShapeObject drawingShape = object.getShape();
        // Arrow heads are written only for styled shapes. A style index above 0 selects
        // windowModes[index - 1], and the size written is the matching size index plus one, e.g.
        // style 2 with size 0 writes windowModes[1] and 1.
        if (drawingShape.isStyled()) {
            Element frontArrow = null;
            int drawingAttr = drawingShape.getFillIndex();
            if (drawingAttr > 0) {
                frontArrow = XmlElementUtil.addChildElement(desc, "前端箭头", "g0017");
                Element g0018 = XmlElementUtil.addChildElement(frontArrow, "式样", "g0018");
                XmlElementUtil.addText(g0018, UofConstants.windowModes[drawingAttr - 1]);
                Element g0019 = XmlElementUtil.addChildElement(frontArrow, "大小", "g0019");
                drawingAttr = drawingShape.getEndIndex();
                XmlElementUtil.addText(g0019, String.valueOf(drawingAttr + 1));
            }
            // The rear arrow reads its style from getStartIndex and its size from getLastIndex,
            // while the front one used getFillIndex and getEndIndex.
            drawingAttr = drawingShape.getStartIndex();
            if (drawingAttr > 0) {
                frontArrow = XmlElementUtil.addChildElement(desc, "后端箭头", "g0020");
                Element g0021 = XmlElementUtil.addChildElement(frontArrow, "式样", "g0021");
                XmlElementUtil.addText(g0021, UofConstants.windowModes[drawingAttr - 1]);
                Element g0022 = XmlElementUtil.addChildElement(frontArrow, "大小", "g0022");
                drawingAttr = drawingShape.getLastIndex();
                XmlElementUtil.addText(g0022, String.valueOf(drawingAttr + 1));
            }
        }
    }

    /**
     * Fills the g0011 property block that every shape gets: fill and line when allowed, size,
     * rotation, aspect lock, print flag, alternative text, transparency and shadow. It also adds
     * entries to the hyperlink, signature and ink extension nodes, each created on first use.
     */
    private void writeShapeProperties(EditableObject object, Element characteristicNode, byte drawingType) {
        int objectType = object.getObjectType();
        // 非链接的图形才导出填充和线条属性
        int alphaValue = 0;
        boolean isLinkedOle = ShapeUtil.isLinkedShape(object);
        // Fill and line are skipped for linked shapes, type 22 groups and drawingTypes 2 and 3.
        // For these the transparency stays 0 and is not written.
        if (!isLinkedOle && objectType != 22 && drawingType != 2 && drawingType != 3) {
            int attrTableId = object.getFillTableId();
            int index = object.getFillAttrIndex();
            if (FillAttrKit.isFillTransparent(object.getAttributes(), attrTableId, index)) {
                alphaValue = FillAttrKit.getFillAlphaValue(object.getAttributes(), attrTableId, index);
                // The fill node is added first and removed again when writeColorFill reports that
                // nothing was written.
                Element g0012 = XmlElementUtil.addChildElement(characteristicNode, "填充", "g0012");
                if (!writeColorFill(object.getAttributes(), attrTableId, index, g0012)) {
                    g0012.detach();
                }
            }
            writeLineFormat(object, characteristicNode);
        }
        float width = object.getWidth(), height = object.getHeight();
        // 处理特殊图形的宽高
        if (ShapeUtils2.isSpecialType(object.getShapeType(), false)) {
            ElbowConnector connector = (ElbowConnector) object.getShape();
            com.android.a.a.d.n.b bounds1 = connector.getMinPoint();
            com.android.a.a.d.n.b bounds2 = connector.getMaxPoint();
            width = bounds2.a - bounds1.a;
            height = bounds2.b - bounds1.b;
        } else if (drawingType == 2) {
            com.android.a.a.d.p.b bounds = object.getRotatedBounds();
            width = bounds.c;
            height = bounds.d;
        }
        Element g0023 = XmlElementUtil.addChildElement(characteristicNode, "宽度", "g0023");
        XmlElementUtil.addText(g0023, String.valueOf(width / MeasureUtil.pixelsPerPoint));
        Element g0024 = XmlElementUtil.addChildElement(characteristicNode, "高度", "g0024");
        XmlElementUtil.addText(g0024, String.valueOf(height / MeasureUtil.pixelsPerPoint));

        Element g0025angle = XmlElementUtil.addChildElement(characteristicNode, "旋转角度", "g0025");
        float rotAngle = object.getRotation();
        // drawingType 2 always writes 0, and connectors write the connector's own angle instead of
        // the object's.
        if (drawingType == 2) {
            rotAngle = 0;
        } else if (ShapeUtils2.isSpecialType(object.getShapeType(), false)) {
            rotAngle = ((ElbowConnector) object.getShape()).getRotation();
        }
        XmlElementUtil.addText(g0025angle, String.valueOf(rotAngle));

        Element g0028 = XmlElementUtil.addChildElement(characteristicNode, "锁定纵横比", "g0028");
        // Only the value 1 counts as locked; the print flag below follows the same rule, and any
        // other value writes false.
        if (object.getLockAspectRatio() == 1) {
            XmlElementUtil.addText(g0028, "true");
        } else {
            XmlElementUtil.addText(g0028, "false");
        }

        Element g0032 = XmlElementUtil.addChildElement(characteristicNode, "打印对象", "g0032");
        if (object.getPrintFlag() == 1) {
            XmlElementUtil.addText(g0032, "true");
        } else {
            XmlElementUtil.addText(g0032, "false");
        }

        Element g0033 = XmlElementUtil.addChildElement(characteristicNode, "Web文字", "g0033");
        // The title is written as the text of the Web text node.
        XmlElementUtil.addText(g0033, object.getTitle());

        if (objectType != 22) {
            if (alphaValue > 0) { // 组合图形不导出透明度
                Element g0038 = XmlElementUtil.addChildElement(characteristicNode, "透明度", "g0038");
                XmlElementUtil.addText(g0038, String.valueOf(alphaValue));
            }
        }
        // 导出阴影属性
        if (emo.fc.i.export.BaseShapeWriter.classify(object) != 2) {
            writeShadow(characteristicNode, object);
        }
        // 对象超链接
        Object bookmark = object.getHyperlink();
        // Hyperlinks go through the writer's resolveFieldResult, with the link index in the third
        // slot. Mode 0 writes the index that call returns; other modes pass a generated name such
        // as objHlk_0, then objHlk_1, and write that name.
        if (bookmark != null) {
            if (hyperlinkObjs == null) {
                hyperlinkObjs = exporter.addExtension("对象超链接"); // 对象超链接
            }
            Element o002 = XmlElementUtil.addChildElement(hyperlinkObjs, "对象超链接", "o002");
            int[] fieldAttr = {-1, -1, object.getLinkIndex()};
            if (mode == 0) {
                XmlElementUtil.addAttribute(o002, "o002", "超链接索引", exporter.resolveFieldResult(fieldAttr, null));// 索引
            } else {
                String attrId = "objHlk_" + hyperlinkCounter++;
                exporter.resolveFieldResult(fieldAttr, attrId);
                XmlElementUtil.addAttribute(o002, "o002", "超链接索引", attrId);
            }
            int objectId = object.getObjectId();
            XmlElementUtil.addAttribute(o002, "o002", "对象id",
                    objectIds.get(objectId));
        }
        //电子签章特有属性
        if (objectType == 20000) {
            if (digitalSignAttrs == null) {
                digitalSignAttrs = exporter.addExtension("电子签章特有属性"); // 电子签章特有属性
            }
            Element o005 = XmlElementUtil.addChildElement(digitalSignAttrs, "电子签章特有属性", "o005");
            DataSource byteData = (DataSource) object.getContent();
            byte[] data = byteData.getBytes();
            int len = data.length;
            char[] temp = new char[len];
            for (int i = 0; i < len; i++) {
                byte b = data[i];
                temp[i] = (char) (256 + (int) b);
            }
            XmlElementUtil.addAttribute(o005, "o005", "电子签章特有属性", String.valueOf(temp));
            int objectId = object.getObjectId();
            XmlElementUtil.addAttribute(o005, "o005", "对象id",
                    objectIds.get(objectId));
        }
        // Ink annotations get an o006 entry with the hidden flag and a fixed true marker, linked
        // by the object's identifier.
        if (object.isInkAnnotation()) { // 属于手写批注
            if (handwritingAttrs == null) {
                handwritingAttrs = exporter.addExtension("手写批注");
            }
            Element o006 = XmlElementUtil.addChildElement(handwritingAttrs, "手写批注", "o006");
            XmlElementUtil.addAttribute(o006, "o006", "手写批注是否隐藏", String.valueOf(object.isInkHidden()));
            XmlElementUtil.addAttribute(o006, "o006", "是否手写批注", String.valueOf(true));
            int objectId = object.getObjectId();
            XmlElementUtil.addAttribute(o006, "o006", "对象id", objectIds.get(objectId));
        }
        // The table-cell layout flag is written only when MainControl.isWeb is set.
        if (MainControl.isWeb) {
            XmlElementUtil.addChildElement(characteristicNode,
                    "是否表格单元格中的版式", "g2010").addText(Boolean.toString(object.isTableLayout()));
        }
    }

    /**
     * 导出阴影属性
     *
     * @param g0002 图形属性节点
     */
    private void writeShadow(Element g0002, EditableObject drawingObject) {
        // Reads the shadow record through the CharAttrs accessors on the object's shadow table and
        // index. Style 20 means no shadow node is written at all.
        AttributeTable table = drawingObject.getDocument().getOwner().getRecordCache();
        int index = drawingObject.getShadowAttrIndex();
        int attrTableId = drawingObject.getShadowTableId();
        int shadowIndex = CharAttrs.getCharStyle(table, attrTableId, index);
        if (shadowIndex != 20) { // 值为 20 时不写阴影属性
            Element g0048 = XmlElementUtil.addChildElementWithAttr(g0002, "阴影", "g0048", "是否显示阴影 阴影类型 X偏移量 Y偏移量 阴影颜色 阴影透明度");
            // The remaining values come from the same record: visibility, the two offsets, color
            // and transparency. The shadow type is always written as single.
            boolean booleanVal = CharAttrs.isCharBold(table, attrTableId, index);
            XmlElementUtil.addAttribute(g0048, "uof:", "是否显示阴影", String.valueOf(booleanVal));
            XmlElementUtil.addAttribute(g0048, "uof:", "阴影类型", "single");
            XmlElementUtil.addAttribute(g0048, "uof:", "X偏移量", String.valueOf(CharAttrs.getCharUnderline(table, attrTableId, index)));
            XmlElementUtil.addAttribute(g0048, "uof:", "Y偏移量", String.valueOf(CharAttrs.getCharStrike(table, attrTableId, index)));
            com.android.a.a.g color = CharAttrs.getCharBackground(table, attrTableId, index);
            XmlElementUtil.addAttribute(g0048, "uof:", "阴影颜色", ColorUtil.toColorString(color));
            XmlElementUtil.addAttribute(g0048, "uof:", "阴影透明度", String.valueOf(CharAttrs.getCharFont(table, attrTableId, index)));
        }

    }

    /**
     * Returns the next id as OBJ plus the counter, padded with zeros to at least five digits. The
     * first call after construction or release gives OBJ00001, counter 42 gives OBJ00042, and
     * counter 123456 gives OBJ123456 with no padding.
     */
    private String nextObjectId() {
        idCounter++;
        if (idBuffer == null) {
            idBuffer = new StringBuffer(5);
        } else {
            // Both buffers are emptied and reused between calls; the returned String is built by
            // toString.
            idBuffer.delete(0, idBuffer.length());
        }
        // "OBJ" 加至少五位的编号
        idBuffer.append("OBJ");
        if (counterBuffer == null) {
            counterBuffer = new StringBuffer(1);
        } else {
            counterBuffer.delete(0, counterBuffer.length());
        }
        counterBuffer.append(idCounter);
        int l = counterBuffer.length();
        if (l < 5) {
            int tmp = 5 - l;
            for (int i = 0; i < tmp; i++) {
                idBuffer.append("0");
            }
        }
        idBuffer.append(counterBuffer);
        return idBuffer.toString();
    }

    /**
     * Creates and fills the g0000 element for one object: layer, identifier, body through
     * writeShapeContent, and references to picture or OLE files. The element is added to
     * drawingRoot and returned without being flushed.
     */
    private Element createShapeElement(EditableObject object) {
        boolean flagged = false;
        // A free curve outside any group is mirrored by its own flip flags before export. The same
        // call runs again at the end of this method, so everything written in between sees the
        // mirrored geometry.
        if (object != null && object.getGroup() == null
                && object.getObjectType() == 1 && object.getShapeType() == 0) { // 单独曲线图形先处理翻转
            boolean isFlipHor = object.isFlipHorizontal();
            boolean isFlipVer = object.isFlipVertical();
            ObjectRotator.mirrorAcrossCenter(object, isFlipHor, isFlipVer);
            flagged = true;
        }
        Element root = XmlElementUtil.addChildElementWithAttr(drawingRoot, "图形", "g0000", "层次 标识符 组合列表 其他对象 OLE数据");
        // Layers are written only for top-level objects that are not exported during
        // buildGroupElement's inGroup phase.
        if (object.getGroup() == null && !inGroup) { // 组合内的子图形不写层次
            String layer = null;
            if (mode == 1) { // 高版本,uof 层次
                int layerIndex = -1;
                DoorsRecord document = object.getDocument();
                if (document != null) {
                    int objectType = object.getObjectType();
                    // In mode 1, object types 9 and 13 take consecutive layers after the
                    // document's maximum layer (aux key 78), which is cached in cachedLayerIndex
                    // on first use. For example, a maximum of 5 gives 6, then 7; with no stored
                    // maximum the count starts at 0.
                    if (objectType == 9 || objectType == 13) {
                        if (cachedLayerIndex == -1) { // 从最大的层次开始计数
                            Object maxLayerIndex = AuxSheetUtil.getValue(document,
                                    78, 1);
                            if (maxLayerIndex != null) {
                                cachedLayerIndex = ((Integer) maxLayerIndex);
                            }
                        }
                        layerIndex = ++cachedLayerIndex;
                        layer = String.valueOf(layerIndex);
                    } else {
                        // Other objects look up their position i among the first maximum entries
                        // of the layer sequence (aux key 77). Normal layouts write i + 1, and
                        // layout type 4 writes -max - 2 + i; e.g. max 5 and i 2 give 3 or -5.
                        int[] sheetSequence = (int[]) AuxSheetUtil.getValue(
                                document, 77, 1);
                        Integer maxLayerIndex = (Integer) AuxSheetUtil.getValue(document, 78, 1);
                        int maxLayerValue = maxLayerIndex != null ? maxLayerIndex : 0;
                        if (sheetSequence != null) {
                            int currentId = object.getObjectId();
                            for (int i = 0; i < maxLayerValue; i++) {
                                if (sheetSequence[i] == currentId) {
                                    if (object.getLayoutType() != 4) {//非浮于文字下方为正向层次
                                        layer = String.valueOf(i + 1);
                                        break;
                                    } else {//浮于文字下方为负向层次
                                        layerIndex = (-maxLayerValue) - 2 + i;
                                        layer = String.valueOf(layerIndex);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // An object that is not found in the sequence, or that has no document, gets layer
                // 1.
                if (layer == null) {
                    layer = "1";
                }
            } else {// 低版本层次
                // Outside mode 1, layers are simply 0, 1, 2 and so on in creation order, counted
                // by layerCounter.
                layer = String.valueOf(layerCounter++);
            }
            XmlElementUtil.addAttribute(root, "g0000", "层次", layer);
        }
        // 写入标识符
        String drawingId;
        // In mode 1, except for type 21, an object with a non-negative id takes its identifier
        // from linkIdCache. A text box already named as a previous or next link therefore keeps
        // that name; otherwise a new id is created and cached. After release has cleared
        // linkIdCache, the identifier is null.
        if (object != null && mode == 1 && object.getObjectType() != 21) {
            int attrTableId = object.getObjectId();

            if (attrTableId >= 0) {
                if (linkIdCache != null) {
                    drawingId = (String) linkIdCache.get(attrTableId);
                    if (drawingId == null) {
                        drawingId = nextObjectId();
                        linkIdCache.put(attrTableId, drawingId);
                    }
                } else {
                    drawingId = null;
                }
            } else {
                // Negative object ids, type 21 and all other modes always get a fresh id.
                drawingId = nextObjectId();
            }
        } else {
            drawingId = nextObjectId();
        }
        if (objectIds == null) {
            objectIds = new HashMap<>();
        }
        // objectIds maps each exported object id to its identifier for later references; exporting
        // the same object id again replaces the entry.
        objectIds.put(Integer.valueOf(object.getObjectId()), drawingId);
        XmlElementUtil.addAttribute(root, "g0000", "标识符", drawingId);
        // 获取图形类型
        byte drawingType = emo.fc.i.export.BaseShapeWriter.classify(object); // choice: getDrawingType is BaseShapeWriter.classify (1 picture, 2 group/table kinds, 3 types 15/24), as the twin writer reads it
        writeShapeContent(object, root, drawingType, drawingId);
        // File references are written for every object that classify does not return -1 for, and
        // in mode 2 also for watermarks whatever their classification.
        if (drawingType != -1 || mode == 2 && object.isWatermark()) {
            String filePath = null;
            int objectType = object.getObjectType();
            // Types 0 and 17 use their own image file, unless they are linked shapes, which are
            // rendered into a new temporary png. If rendering fails, the path is dropped.
            if (objectType == 0 || objectType == 17) {
                if (ShapeUtil.isLinkedShape(object)) {
                    filePath = FileUtil2.createTempPathInFcDir(".png");
                    boolean hasSlice = ImageToFile.imageToFile(
                            PictureWriter.renderImage(object), filePath,
                            3);
                    if (!hasSlice) {
                        filePath = null;
                    }
                } else {
                    filePath = ImageFileHelper.getImagePath(object.getContent(), 0);
                }
            } else {
                // Other types with media content under a locID s0050 anchor reference the media
                // file itself; everything else is rendered into a temporary png.
                if (object.getContent() instanceof MediaObject
                        && "s0050".equalsIgnoreCase(anchorRoot.attributeValue("locID"))) {
                    filePath = ((MediaObject) object.getContent()).getResolvedFileName();
                } else {
                    // 转换为图片
                    filePath = FileUtil2.createTempPathInFcDir(".png");
                    boolean hasSlice = ImageToFile.imageToFile(
                            PictureWriter.renderImage(object), filePath,
                            3);
                    if (!hasSlice) {
                        filePath = null;
                    }
                }
            }
            // Type 17 with embedded content also writes its OLE file. An .ezf file is first
            // converted through ZlibFileCodec.toEofPath, and if that throws, the original path is
            // kept.
            if (objectType == 17) {
                // 外对象
                if (object.getContent() instanceof EmbeddedPicture) {
                    String oleFile = ((EmbeddedPicture) object.getContent()).resolveOutputPath();
                    if (oleFile != null && oleFile.endsWith(".ezf")) {
                        try {
                            oleFile = ZlibFileCodec.toEofPath(oleFile);
                        } catch (Exception ex) {
                            // 转换失败时导出原来的文件
                        }
                    }
                    if (oleFile != null) {
                        String tmp = writeExternalRef(object, oleFile, "s0050".equalsIgnoreCase(anchorRoot.attributeValue("locID")));
                        if (tmp != null) {
                            XmlElementUtil.addAttribute(root, "g0000", "OLE数据", tmp);
                        }
                    }
                }
            }
            // 写入图片
            if (filePath != null && object.getPlaceholderType() != 12) {
                String tmp = writeExternalRef(object, filePath, "s0050".equalsIgnoreCase(anchorRoot.attributeValue("locID")));
                if (tmp != null) {
                    XmlElementUtil.addAttribute(root, "g0000", "其他对象", tmp);
                }
            }
        }
        // This pairs with the mirror call at the start and reads the flags from the object again.
        if (flagged) {
            boolean isFlipHor = object.isFlipHorizontal();
            boolean isFlipVer = object.isFlipVertical();
            ObjectRotator.mirrorAcrossCenter(object, isFlipHor, isFlipVer);
        }
        return root;
    }

    /**
     * Maps a shape type to the uof category id and English name used by writePresetShape. Types
     * without a case, such as 14, fall back to 11 and Rectangle. Several connector types share one
     * entry, e.g. 33..36 all give 74 and Elbow Connector, and 37..40 give 77.
     */
    private String[] getPresetShapeInfo(EditableObject object) {
        String id = "11";
        String name = "Rectangle";
        int type = object.getShapeType();
        switch (type) {
            case 15:
                id = "219";
                name = "Pentagon Arrow";
                break;
            case 16:
                id = "114";
                name = "Cube";
                break;
            case 0:
                id = "64";
                name = "Curve";
                break;
            case 1:
                id = "11";
                name = "Rectangle";
                break;
            case 2:
                id = "15";
                name = "Rounded Rectangle";
                break;
            case 3:
                id = "19";
                name = "Oval";
                break;
            case 4:
                id = "14";
                name = "Diamond";
                break;
            case 5:
                id = "17";
                name = "Isosceles Triangle";
                break;
            case 6:
                id = "18";
                name = "Right Triangle";
                break;
            case 7:
                id = "12";
                name = "Parallelogram";
                break;
            case 8:
                id = "13";
                name = "Trapezoid";
                break;
            case 9:
                id = "110";
                name = "Hexagon";
                break;
            case 10:
                id = "16";
                name = "Octagon";
                break;
            case 11:
                id = "111";
                name = "Cross";
                break;
            case 12:
                id = "44";
                name = "5-Point Star";
                break;
            case 13:
                id = "21";
                name = "Right Arrow";
                break;
            case 19:
                id = "125";
                name = "Arc";
                break;
            case 20:
                id = "61";
                name = "Line";
                break;
            case 21:
                id = "128";
                name = "Plaque";
                break;
            case 22:
                id = "113";
                name = "Can";
                break;
            case 23:
                id = "118";
                name = "Donut";
                break;
            case 32:
                id = "71";
                name = "Straight Connector";
                break;
            case 33:
            case 34:
            case 35:
            case 36:
                id = "74";
                name = "Elbow Connector";
                break;
            case 37:
            case 38:
            case 39:
            case 40:
                id = "77";
                name = "Curved Connector";
                break;
            case 41:
                id = "514";
                name = "Line Callout2(No Border)";
                break;
            case 42:
                id = "515";
                name = "Line Callout3(No Border)";
                break;
            case 43:
                id = "516";
                name = "Line Callout4(No Border)";
                break;
            case 44:
                id = "510";
                name = "Line Callout2(Accent Bar)";
                break;
            case 45:
                id = "511";
                name = "Line Callout3(Accent Bar)";
                break;
            case 46:
                id = "512";
                name = "Line Callout4(Accent Bar)";
                break;
            case 47:
                id = "56";
                name = "Line Callout2";
                break;
            case 48:
                id = "57";
                name = "Line Callout3";
                break;
            case 49:
                id = "58";
                name = "Line Callout4";
                break;
            case 50:
                id = "518";
                name = "Line Callout2(Border and Accent Bar)";
                break;
            case 51:
                id = "519";
                name = "Line Callout3(Border and Accent Bar)";
                break;
            case 52:
                id = "520";
                name = "Line Callout4(Border and Accent Bar)";
                break;
            case 53:
                id = "410";
                name = "Down Ribbon";
                break;
            case 54:
                id = "49";
                name = "Up Ribbon";
                break;
            case 55:
                id = "220";
                name = "Chevron Arrow";
                break;
            case 56:
                id = "112";
                name = "Regual Pentagon";
                break;
            case 57:
                id = "119";
                name = "No Symbol";
                break;
            case 58:
                id = "45";
                name = "8-Point Star";
                break;
            case 59:
                id = "46";
                name = "16-Point Star";
                break;
            case 60:
                id = "48";
                name = "32-Point Star";
                break;
            case 61:
                id = "51";
                name = "Rectangular Callout";
                break;
            case 62:
                id = "52";
                name = "Rounded Rectangular Callout";
                break;
            case 63:
                id = "53";
                name = "Oval Callout";
                break;
            case 64:
                id = "415";
                name = "Wave";
                break;
            case 65:
                id = "116";
                name = "Folded Corner";
                break;
            case 66:
                id = "22";
                name = "Left Arrow";
                break;
            case 67:
                id = "24";
                name = "Down Arrow";
                break;
            case 68:
                id = "23";
                name = "Up Arrow";
                break;
            case 69:
                id = "25";
                name = "Left-Right Arrow";
                break;
            case 70:
                id = "26";
                name = "Up-Down Arrow";
                break;
            case 71:
                id = "41";
                name = "Explosion 1";
                break;
            case 72:
                id = "42";
                name = "Explosion 2";
                break;
            case 73:
                id = "122";
                name = "Lightning";
                break;
            case 74:
                id = "121";
                name = "Heart";
                break;
            case 76:
                id = "27";
                name = "Quad Arrow";
                break;
            case 77:
                id = "222";
                name = "Left Arrow Callout";
                break;
            case 78:
                id = "221";
                name = "Right Arrow Callout";
                break;
            case 79:
                id = "223";
                name = "Up Arrow Callout";
                break;
            case 80:
                id = "224";
                name = "Down Arrow Callout";
                break;
            case 81:
                id = "225";
                name = "Left-Right Arrow Callout";
                break;
            case 82:
                id = "226";
                name = "Up-Down Arrow Callout";
                break;
            case 83:
                id = "227";
                name = "Quad Arrow Callout";
                break;
            case 84:
                id = "115";
                name = "Bevel";
                break;
            case 85:
                id = "129";
                name = "Left Bracket";
                break;
            case 86:
                id = "130";
                name = "Right Bracket";
                break;
            case 87:
                id = "131";
                name = "Left Brace";
                break;
            case 88:
                id = "132";
                name = "Right Brace";
                break;
            case 89:
                id = "211";
                name = "Left-Up Arrow";
                break;
            case 90:
                id = "212";
                name = "Bent-Up Arrow";
                break;
            case 91:
                id = "29";
                name = "Bent Arrow";
                break;
            case 92:
                id = "47";
                name = "24-Point Star";
                break;
            case 93:
                id = "217";
                name = "Striped Right Arrow";
                break;
            case 94:
                id = "218";
                name = "Notched Right Arrow";
                break;
            case 95:
                id = "120";
                name = "Block Arc";
                break;
            case 96:
                id = "117";
                name = "Smiley Face";
                break;
            case 97:
                id = "413";
                name = "Vertical Scroll";
                break;
            case 98:
                id = "414";
                name = "Horizontal Scroll";
                break;
            case 99:
                id = "228";
                name = "Circular Arrow";
                break;
            case 101:
                id = "210";
                name = "U-Turn Arrow";
                break;
            case 102:
                id = "213";
                name = "Curved Right Arrow";
                break;
            case 103:
                id = "214";
                name = "Curved Left Arrow";
                break;
            case 104:
                id = "215";
                name = "Curved Up Arrow";
                break;
            case 105:
                id = "216";
                name = "Curved Down Arrow";
                break;
            case 106:
                id = "54";
                name = "Cloud Callout";
                break;
            case 107:
                id = "412";
                name = "Curved Down Ribbon";
                break;
            case 108:
                id = "411";
                name = "Curved Up Ribbon";
                break;
            case 109:
                id = "31";
                name = "Process";
                break;
            case 110:
                id = "33";
                name = "Decision";
                break;
            case 111:
                id = "34";
                name = "Data";
                break;
            case 112:
                id = "35";
                name = "Predefined Process";
                break;
            case 113:
                id = "36";
                name = "Internal Storage";
                break;
            case 114:
                id = "37";
                name = "Document";
                break;
            case 115:
                id = "38";
                name = "Multidocument";
                break;
            case 116:
                id = "39";
                name = "Terminator";
                break;
            case 117:
                id = "310";
                name = "Preparation";
                break;
            case 118:
                id = "311";
                name = "Manual Input";
                break;
            case 119:
                id = "312";
                name = "Manual Operation";
                break;
            case 120:
                id = "313";
                name = "Connector";
                break;
            case 121:
                id = "315";
                name = "Card";
                break;
            case 122:
                id = "316";
                name = "Punched Tape";
                break;
            case 123:
                id = "317";
                name = "Summing Junction";
                break;
            case 124:
                id = "318";
                name = "Or";
                break;
            case 125:
                id = "319";
                name = "Collate";
                break;
            case 126:
                id = "320";
                name = "Sort";
                break;
            case 127:
                id = "321";
                name = "Extract";
                break;
            case 128:
                id = "322";
                name = "Merge";
                break;
            case 130:
                id = "323";
                name = "Stored Data";
                break;
            case 131:
                id = "325";
                name = "Sequential Access Storage";
                break;
            case 132:
                id = "326";
                name = "Magnetic Disk";
                break;
            case 133:
                id = "327";
                name = "Direct Access Storage";
                break;
            case 134:
                id = "328";
                name = "Display";
                break;
            case 135:
                id = "324";
                name = "Delay";
                break;
            case 176:
                id = "32";
                name = "Alternate Process";
                break;
            case 177:
                id = "314";
                name = "Off-page Connector";
                break;
            case 178:
                id = "55";
                name = "Line Callout1";
                break;
            case 179:
                id = "59";
                name = "Line Callout1(Accent Bar)";
                break;
            case 180:
                id = "513";
                name = "Line Callout1(No Border)";
                break;
            case 181:
                id = "517";
                name = "Line Callout1(Border and Accent Bar)";
                break;
            case 182:
                id = "28";
                name = "Left-Right-Up Arrow";
                break;
            case 183:
                id = "123";
                name = "Sun";
                break;
            case 184:
                id = "124";
                name = "Moon";
                break;
            case 185:
                id = "126";
                name = "Double Bracket";
                break;
            case 186:
                id = "127";
                name = "Double Brace";
                break;
            case 187:
                id = "43";
                name = "4-Point Star";
                break;
            case 188:
                id = "416";
                name = "Double Wave";
                break;
            default:
                break;
        }
        return new String[]{id, name};
    }

    /**
     * <p>判断一个组合图形是否含有经过旋转的子图形</p>
     *
     * @param object 组合图形对象
     * @return 如果有子图形的旋转角度不为 0 返回 true, 否则 false;
     */
    private boolean hasRotatedChild(EditableObject object) {
        // Non-group objects return false at once. In a group, only children classified as 2 with a
        // non-zero rotation count, and nested groups are not searched.
        if (!object.isGroup()) {
            return false;
        }
        for (EditableObject i : ((GroupShape) object).getChildren()) {
            if (emo.fc.i.export.BaseShapeWriter.classify(i) == 2
                    && i.getRotation() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 构造路径数据
     *
     * @param shapeObject
     * @param noOffset 为 true 时不减去平移量
     * @return 路径数据
     */
    protected String buildPathData(ShapeObject shapeObject, boolean noOffset) {
        // Walks the shape outline and writes it as path text: M for a move, L for a line, C with
        // two control points and an end point for a cubic, and Z for a close, separated by spaces;
        // quadratic segments write nothing. Unless noOffset is set, left and top are subtracted,
        // e.g. a move to (10, 20) with left 10 and top 5 becomes M 0.0 15.0.
        ag shape = shapeObject.getShape();
        float ox = 0.0F, oy = 0.0F;
        if (!noOffset) {
            // 获取平移量
            ox = shapeObject.getLeft(); // choice: twin emo/fc/i/export/BaseShapeWriter.buildPath (same steps: getShape() outline, getLeft/getTop base)
            oy = shapeObject.getTop();
        }
        com.android.a.a.d.m iter = shape.getPathIterator(null);
        StringBuffer pathData = new StringBuffer("");
        // Six floats hold the most a segment returns, namely the three points of a cubic; moves
        // and lines use only the first two.
        float[] coordinates = new float[6];
        int i = 0;
        while (!iter.isDone()) {
            int type = iter.currentSegment(coordinates);
            switch (type) {
                case 0: // 开始绘制一条新路径，参数为第一个点的坐标
                    // Only the first move has no leading space, so subpaths join as M ... L ... Z
                    // M ....
                    if (i != 0) {
                        pathData.append(" ");
                    }
                    pathData.append("M");
                    appendPoint(pathData, coordinates[0] - ox, coordinates[1] - oy);
                    i++;
                    break;
                case 1: // 绘制一条直线，参数为其终点的坐标
                    pathData.append(" ");
                    pathData.append("L");
                    appendPoint(pathData, coordinates[0] - ox, coordinates[1] - oy);
                    break;
                case 2: // 二次贝塞尔曲线，不导出
                    break;
                case 3: // 三次贝塞尔曲线，参数 1,2 为控制点，参数 3 为终点
                    pathData.append(" ");
                    pathData.append("C");
                    appendPoint(pathData, coordinates[0] - ox, coordinates[1] - oy);
                    appendPoint(pathData, coordinates[2] - ox, coordinates[3] - oy);
                    appendPoint(pathData, coordinates[4] - ox, coordinates[5] - oy);
                    break;
                case 4: // 关闭当前路径，无参数
                    pathData.append(" ");
                    pathData.append("Z");
            }
            iter.next();
        }
        return pathData.toString();
    }

    /**
     * 导出引用文件的信息
     *
     * @param object
     * @param path
     * @param embedded
     * @return 关系id
     */
    protected String writeExternalRef(EditableObject object, String path, boolean embedded) {
        // Writes a u0036 element for an external file once and returns its identifier. Null paths
        // return null. The cache is keyed by the path's hashCode, so a later call with the same
        // path returns the first identifier without writing again.
        if (path == null) {
            return null;
        }
        if (fileRefs == null) {
            fileRefs = new HashMap<>();
        }
        int hash = path.hashCode();
        String drawingRef = fileRefs.get(Integer.valueOf(hash));
        if (drawingRef != null) {
            return drawingRef;
        }
        // The id is taken before the type check, so a path without a dot still uses up a counter
        // value, even though its element is removed and null is returned.
        drawingRef = nextObjectId();
        Element u0036 = XmlElementUtil.addChildElementWithAttr(drawingRoot,
                "其他对象", "u0036",
                "标识符 内嵌 公共类型 私有类型");
        XmlElementUtil.addAttribute(u0036, "u0036", "标识符", drawingRef);
        XmlElementUtil.addAttribute(u0036, "u0036", "内嵌", Boolean.toString(embedded));
        int dot = path.lastIndexOf('.');
        String type = null;
        // The type is the lower-cased text after the last dot, e.g. img/a.PNG gives png.
        if (dot != -1) {
            type = path.substring(dot + 1).toLowerCase();
        }
        if (type == null) {
            u0036.detach();
            return null;
        }
        // Types listed in mediaFormats go into the public type attribute, all others into the
        // private one.
        int idx = ColorUtil.indexOf(UofConstants.mediaFormats, type);
        XmlElementUtil.addAttribute(u0036, "u0036",
                idx != -1 ? "公共类型" : "私有类型", type);
        Element u0037 = XmlElementUtil.addChildElement(u0036, "数据", "u0037");
        XmlElementUtil.addText(u0037, "#RefFile@"
                + path);
        // 记入缓存
        fileRefs.put(Integer.valueOf(hash), drawingRef);
        // The element is flushed at once, so a file reference is written out before the drawing
        // element that points to it, which is flushed later by its caller.
        flushElement(u0036);
        return drawingRef;
    }

    protected Element getAnchorRoot() {
        return anchorRoot;
    }

    /**
     * Every export entry point calls this first. mode picks the anchor format in writeAnchorPoint
     * as well as the color and layer rules used elsewhere, and anchorRoot receives all anchors.
     */
    protected void setup(int mode, Element anchorRoot) {
        this.mode = mode;
        this.anchorRoot = anchorRoot;
    }

    /**
     * Exports a single object, using layoutType as the mode, and flushes the returned element
     * here.
     */
    protected void exportItem(EditableObject object, int layoutType, Element anchorRoot) {
        setup(layoutType, anchorRoot);
        Element from = exportObject(object);
        if (from != null) {
            flushElement(from);
        }
    }

    /**
     * The SheetView is needed in mode 0 for text and for charts inside groups, and by
     * exportDocumentObjects, so it must be set before those paths run.
     */
    protected void setContext(SheetView context) {
        this.context = context;
    }

    /**
     * Exports the top-level objects of a page container; grouped objects are reached through their
     * groups. The container is stored because mode 2 color lookups resolve palette and scheme
     * colors against it.
     */
    protected void exportPage(ShapeGroup2 container, int mode, Element anchorRoot) {
        setup(mode, anchorRoot);
        this.container = container;
        EditableObject[] pageObjs = container.getPage();
        if (pageObjs != null) {
            for (EditableObject pageObj : pageObjs) {
                if (pageObj.getGroup() == null) { // 只导出顶层对象
                    Element from = exportObject(pageObj);
                    if (from != null) {
                        flushElement(from);
                    }
                }
            }
        }
    }

    /**
     * Writes one empty drawing element and one u0064 anchor for each layout slot of the slide. The
     * anchor carries only the drawing reference and the slot's placeholder name, with no
     * coordinates and no content.
     */
    protected void exportOleObjects(
            PresentationModel model, Slide slide, int locationType, Element anchorRoot) {
        LayoutInfo layout = slide.getFillStyle(); // choice: the slide's layout is getFillStyle (emo.style2.LayoutInfo), as PModelUtil2 reads slide.getLayoutInfo(); count and placeholder types are getLayoutKind/getSlot, as the first-commit UOF 2 twin ShapeWriter.writeLayoutSlots reads them
        // getLayoutKind is used as the slot count, e.g. 3 gives slots 0, 1 and 2.
        int num = layout.getLayoutKind();
        for (int i = 0; i < num; i++) {
            // 图形
            Element from = XmlElementUtil.addChildElementWithAttr(drawingRoot,
                    "图形", "g0000",
                    "层次 标识符 组合列表 其他对象 OLE数据");
            // 写入标识符
            String drawingId = nextObjectId();
            XmlElementUtil.addAttribute(from, "g0000", "标识符", drawingId);

            // 锚点
            Element u0064 = XmlElementUtil.addChildElementWithAttr(anchorRoot,
                    "锚点", "u0064",
                    "x坐标 y坐标 宽度 高度 图形引用 随动方式 缩略图 占位符");
            XmlElementUtil.addAttribute(u0064, "u", "图形引用", drawingId);
            int holderType = layout.getSlot(i);
            XmlElementUtil.addAttribute(u0064, "u", "占位符", ColorUtil.getPlaceholderName(holderType));

            if (from != null) {
                flushElement(from);
            }
        }
    }

    /**
     * Writes the fill of one attribute record into g0036 and returns whether it was handled; false
     * tells writeShapeProperties to drop the node. Records for which isFillTransparent is false or
     * isFillDisabled is true return false at once.
     */
    protected boolean writeColorFill(
            AttributeTable table, int index, int attrTableId, Element g0036) {
        if (!FillAttrKit.isFillTransparent(table, index, attrTableId)
                || FillAttrKit.isFillDisabled(table, index, attrTableId)) {
            return false;
        }
        String lineColor = "auto";
        int effectIndex = FillAttrKit.getFillEffectIndex(table, index, attrTableId);
        // Effect -1 writes a single color: auto when the solid flag is set, otherwise the
        // referenced color resolved through resolveColorName with no default. The node is skipped
        // only if that resolution yields null, and true is returned either way.
        if (effectIndex == -1) { // 纯色填充
            com.android.a.a.g value = null;
            if (!FillAttrKit.isFillSolid(table, index, attrTableId)) {
                value = FillAttrKit.getFillColorByRef(table, index, attrTableId);
                int fillIndex = FillAttrKit.getFillCount(table, index, attrTableId);
                lineColor = resolveColorName(value, fillIndex, null);
            }
            if (lineColor != null) {
                XmlElementUtil.addText(XmlElementUtil.addChildElement(
                        g0036, "颜色", "g0034"),
                        lineColor);
            }
            return true;
        } else if (effectIndex == 0) { //渐变填充
            return writeGradientFill(g0036, table, index, attrTableId);
        } else if (effectIndex == 2) { // 图案填充
            // 写图案属性
            int patterns = FillAttrKit.getFillTypeIndex(table, index, attrTableId);
            com.android.a.a.g forecolor = FillAttrKit.getFillColor(table, index, attrTableId);
            int forecolorIndex = FillAttrKit.getFillIndex(table, index, attrTableId);
            com.android.a.a.g backcolor = FillAttrKit.getFillColor2(table, index, attrTableId);
            int backcolorIndex = FillAttrKit.getFillIndex2(table, index, attrTableId);
            // Patterns 0..47 write a pattern node; other values write nothing but still return
            // true.
            if (patterns >= 0 && patterns <= 47) {
                Element g0036PATTERN = XmlElementUtil.addChildElementWithAttr(g0036,
                        "图案", "g0036",
                        "类型 图形引用 前景色 背景色");
                // 类型
                XmlElementUtil.addAttribute(g0036PATTERN, "g0036", "类型",
                        FileUtil2.getStringAt(UofConstants.patternNames, toPatternIndex(patterns)));
                // 前景色
                if (forecolor == null && forecolorIndex == -1 && mode == 0) {
                    XmlElementUtil.addAttribute(g0036PATTERN, "g0036", "前景色", "auto");
                } else {
                    XmlElementUtil.addAttribute(g0036PATTERN, "g0036", "前景色",
                            resolveColorName(forecolor, forecolorIndex, com.android.a.a.g.k));
                }
                // 背景色
                XmlElementUtil.addAttribute(g0036PATTERN, "g0036", "背景色",
                        resolveColorName(backcolor, backcolorIndex, com.android.a.a.g.c));
            }
            return true;
        } else if (effectIndex == 1) { // 纹理填充
            // 写纹理属性
            String textureText = FillAttrKit.getFillTextValue(table, index, attrTableId);
            int textureIndex = FillAttrKit.getFillStyleId(table, index, attrTableId);
            PictureWriter writer = new PictureWriter(null);
            // Texture indexes 32 and above load a custom image from the fill record, and lower
            // ones load a built-in texture by its interned index. The file the PictureWriter ends
            // up with is then referenced through writeExternalRef.
            if (textureIndex >= 32) {
                writer.loadSource(
                        ImageFileHelper.getImagePath(
                                FillAttrKit.getFillImageRef2(table, index, attrTableId), 3),
                        (byte) mode, 1, false);
            } else {
                writer.loadSource(
                        ConstantPool.internInteger(textureIndex),
                        (byte) mode, 2, false);
            }
            String drawingRef = writeExternalRef(null, writer.getFilePath(), false);
            // When no reference is produced the texture node is skipped, but true is still
            // returned.
            if (drawingRef != null) {
                Element g0035TEXTURE = XmlElementUtil.addChildElementWithAttr(g0036,
                        "图片", "g0035",
                        "位置 图形引用 类型 名称");
                // 位置
                XmlElementUtil.addAttribute(g0035TEXTURE, "g0035", "位置",
                        UofConstants.fillTileModes[1]);
                // 图形引用
                XmlElementUtil.addAttribute(g0035TEXTURE, "g0035", "图形引用", drawingRef);
                // 名称
                XmlElementUtil.addAttribute(g0035TEXTURE, "g0035", "名称", textureText);
            }
            return true;
        } else if (effectIndex == 3) { // 图片填充
            // 写位图填充属性
            String drawingRef = writeExternalRef(null,
                    ImageFileHelper.getImagePath(
                            FillAttrKit.getFillImageRef(table, index, attrTableId), 3), false);
            if (drawingRef != null) {
                Element g0035FILL = XmlElementUtil.addChildElementWithAttr(g0036,
                        "图片", "g0035",
                        "位置 图形引用 类型 名称");
                //位置
                XmlElementUtil.addAttribute(g0035FILL, "g0035", "位置",
                        FillAttrKit.getFillType(table, index, attrTableId) == 3 ? UofConstants.fillTileModes[0] : UofConstants.fillTileModes[1]);
                //图形引用
                XmlElementUtil.addAttribute(g0035FILL, "g0035", "图形引用", drawingRef);
            }
            return true;
        }
        // Effect indexes other than -1, 0, 1, 2 and 3 write nothing and return false.
        return false;
    }

    /**
     * Clears the drawing tree, the id and layer counters, the file and image caches, the buffers
     * and the link id table, so ids start again at OBJ00001. objectIds, cachedLayerIndex,
     * hyperlinkCounter and the extension nodes keep their values. drawingRoot and linkIdCache are
     * left null afterwards.
     */
    public void release() {
        if (drawingRoot != null) {
            drawingRoot.clearContent();
            drawingRoot = null;
        }
        idCounter = 0;
        layerCounter = 0;
        if (imageRefs != null) {
            imageRefs.clear();
            imageRefs = null;
        }
        if (fileRefs != null) {
            fileRefs.clear();
            fileRefs = null;
        }
        if (idBuffer != null) {
            idBuffer.delete(0, idBuffer.length());
            idBuffer = null;
        }
        if (counterBuffer != null) {
            counterBuffer.delete(0, counterBuffer.length());
            counterBuffer = null;
        }
        if (linkIdCache != null) {
            linkIdCache.clear();
            linkIdCache = null;
        }
    }

    /**
     * Exports every object listed in the document's object sequence (data 201, 43), looking each
     * index up as object 49. Charts go through ChartWriter, type 10 is skipped, and everything
     * else is exported and flushed. Indexes with no object are ignored, and a missing sequence
     * exports nothing.
     */
    protected void exportDocumentObjects(int mode, Element anchorRoot) {
        setup(mode, anchorRoot);
        DoorsRecord doc = context.self();
        int[] task = (int[]) context.self().getData(201, 43);
        if (task != null) {
            DoorsRecord document = doc;
            for (int index : task) {
                EditableObject object = (EditableObject) document.getObject(49, index);
                if (object != null) {
                    int objectType = object.getObjectType();
                    if (objectType == 3) {
                        // 导出图表节点
                        ChartWriter writer = new ChartWriter(doc, exporter);
                        writer.writeChart(anchorRoot, object, 0);
                    } else if (objectType != 10) {
                        // 导出图形对象
                        Element from = exportObject(object);
                        if (from != null) {
                            flushElement(from);
                        }
                    }
                }
            }
        }
    }
}
