/*
 * Imports a sheet's DrawingML drawing part, and the VML, comments and header-image parts beside
 * it, into the sheet's shape objects. readAnchors walks each anchor of a drawing root and hands
 * its children to readShape, readGroup, readPicture, readConnector, findVmlShape, a chart import
 * or a DiagramLoader. It then positions whatever currentShape holds with applyTransform, and reads
 * the drawing of any chart met in that anchor by calling itself with inChart set. applyShapeProps
 * is the common step that builds or completes a shape from spPr, registers it with the sheet's
 * shape manager or the chart's shape model, and applies style, geometry, fill, line and effects.
 * Shapes gather in shapesById and connectorLinks during the walk, and connector ends are resolved
 * only after the anchor loop; init (or the four-argument constructor) must run first so the
 * resolver, sheet path and theme style copies are in place.
 */
package emo.fc.oox.drawing;

import com.javax.swing.text.AttributeSet;

import emo.chart.attr.ChartObject;
import emo.commonkit.FillAttrKit;
import emo.commonkit.GroupCounter;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ReferenceParser;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.image.ImageKit;
import emo.commonkit.link.FileLink;
import app.doors.DoorsRecord;
import app.shape.edit.ObjectEditor;
import app.shape.edit.ObjectRotator;
import emo.elbow.Connector2;
import emo.elbow.ElbowConnector;
import emo.graphics.shape.animation.AnimationObject;
import emo.drawing.shape.GroupShape;
import emo.drawing.shape.GroupShape2;
import emo.drawing.shape.ObjectContainer;
import emo.drawing.shape.ShapeObject;
import emo.shape.TextArtShape;
import emo.book.model.SheetViewport;
import emo.book.model.Workbook;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.fc.biff.CellAttrWriter;
import emo.fc.convert.Bounds;
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeRecordReader;
import emo.fc.convert.ShapeUtil;
import emo.fc.html.ShapeReader;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ooxml.RelationResolver;
import emo.fc.ooxml.TablePartHelper;
import emo.fc.oox.chart.ChartImporter;
import emo.fc.oox.xlsx.XLSXToSS;
import emo.fc.util.ValueUtil;
import emo.simpletext.model.ComposeElement;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.link.CellRangeLink;
import emo.ss.model.data.RangeObject;
import emo.ss1.SheetView;
import emo.sheet.WorkBook;
import emo.style.FormulaToken;
import emo.style.IntArrayList;
import emo.style.PictureObject;
import emo.attr.ShapeStyleAttr;
import emo.system.link.paste.LinkHandler;
import app.wp.control.TextObject;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;
import org.dom4j.Node;
import orge.html.css.WStyleSheet;

/**
 * One instance serves one sheet at a time: init or setWorkbook points it at another sheet, and the
 * maps it keeps are shared by every reader method until clearCaches or release empties them.
 */
public class ElementAttributes {
    /**
     * Relationship lookup for the part being read; readAnchors swaps in the chart part's
     * relationships while it reads a chart's drawing, and puts this one back afterwards.
     */
    RelationResolver resolver;
    /**
     * True only while readAnchors reads a chart's own drawing. New shapes then go to the chart's
     * shape model instead of the sheet's shape manager, anchor-level graphic frames are skipped,
     * and relSizeAnchor offsets are applied.
     */
    public boolean inChart;
    public com.android.a.a.g colorValue;
    /**
     * Most recently created chart; its shape model receives the shapes read while inChart is true.
     */
    public ChartObject chart;
    /**
     * Shape made by the latest reader step. readAnchors positions, flags and anchors whatever this
     * holds once an anchor's children are read, and its final value decides readAnchors' result.
     */
    private ShapeObject currentShape;
    private WPDocument wpDocument;
    /**
     * Chart part path left by the chart importer; readAnchors reads it and clears it at the end of
     * the same anchor.
     */
    private String chartPath;
    /**
     * Copies of the theme's fill, line and effect style lists, made in init and passed to
     * DrawingMlConverter.applyStyle for every shape read from spPr.
     */
    private Vector<Element> savedElements1;
    private Vector<Element> savedElements2;
    private Vector<Element> savedElements3;
    /**
     * VML shapes of type 10 keyed "c" + start column + "r" + start row, so a comment in the
     * comments part can find the shape at its cell.
     */
    private HashMap<String, ShapeObject> shapesByCell;
    private String sheetPath;
    /**
     * Built on first VML use and then reused. Later uses call begin with the new part path and
     * refresh the sheet and relationships instead of building a new reader.
     */
    private ShapeImporter vmlReader;
    private List<EditableObject> diagramShapes;
    /**
     * Shapes created when a diagram fails to load, kept at the same positions as their loaders in
     * diagramBuilders.
     */
    private List<ObjectContainer> slicerShapes;
    private List<DiagramLoader> diagramBuilders;
    public int anchorIndex = -1;
    /**
     * Shapes keyed by their cNvPr id for DrawingML shapes and by object id for VML shapes;
     * connector ends are looked up here after all anchors are read.
     */
    private HashMap<Integer, ShapeObject> shapesById = new HashMap<>();
    /**
     * Per connector shape: start shape id, start site index, end shape id, end site index, as read
     * from stCxn and endCxn.
     */
    public HashMap<ShapeObject, int[]> connectorLinks = new HashMap<>();
    private SheetView workbook;
    /**
     * The sheet's record, taken from the view; shapes, charts, pictures and text objects are
     * created against it.
     */
    private DoorsRecord host;
    private OoxmlDocument importContext;

    /**
     * Leaves resolver, sheetPath and the theme style copies unset, so init has to run before
     * anything that reads relationships or applies shape styles.
     */
    public ElementAttributes(SheetView workbook, OoxmlDocument importContext) {
        this.workbook = workbook;
        this.host = workbook.getRecord();
        this.importContext = importContext;
    }

    public ElementAttributes(SheetView workbook, RelationResolver resolver, OoxmlDocument importContext, String sheetPath) {
        this.init(workbook, resolver, importContext, sheetPath);
    }

    /**
     * Reads a grpSp in two passes. First every child is read in document order into a list: child
     * shapes at level 3 and nested groups at level 4. Then a GroupShape2 is built to hold them.
     * The group's fill, effect list and 3D scene travel down in groupProps (slot 0 fill, 1
     * effects, 2 scene), so children using grpFill or lacking an effect list inherit them. The
     * group is registered with the sheet or chart, its children are unregistered and owned by it,
     * and its bounds go into the import context's stateMap.
     */
    private GroupShape readGroup(Element groupElement, int level, Object[] parentProps, float[] scale, int chartMode, boolean chartFlag, XLSXToSS converter) throws CloneNotSupportedException {
        Bounds bounds = new Bounds();
        ArrayList children = new ArrayList<>();
        List content = groupElement.content();
        Object[] groupProps = new Object[3];
        int groupId = -1;
        String groupName = null;
        String description = null;
        boolean flipH = false;
        boolean flipV = false;
        FileLink link = null;
        String title = null;
        Element xfrm = null;
        if(content != null) {
            int size = content.size();
            for(int i = 0; i < size; ++i) {
                Node childNode = (Node)content.get(i);
                if(childNode.getNodeType() == 1) {
                    Element child = (Element)childNode;
                    String name = child.getName();
                    // Without a VML node, an AlternateContent child is replaced by the sp in its
                    // Choice, and a Choice with no sp skips the child. Without a Choice, or with a
                    // VML node present, the name stays AlternateContent and the child matches none
                    // of the branches below, so it is dropped.
                    if("AlternateContent".equals(name) && converter.getVmlNode() == null) {
                        Element choice = child.element("Choice");
                        if(choice != null) {
                            child = choice.element("sp");
                            if(child == null) {
                                continue;
                            }

                            name = child.getName();
                        }
                    }

                    // Only the cNvPr under nvGrpSpPr is read here; the id, name, description,
                    // title and hyperlink it gives are applied to the group only after the group
                    // object exists.
                    if("nvGrpSpPr".equalsIgnoreCase(name)) {
                        Element cNvPr = (Element)StyleParser.getChildByName(child, "cNvPr");
                        if(cNvPr != null) {
                            groupId = NumberParser2.a(cNvPr.attributeValue("id"), -1);
                            groupName = cNvPr.attributeValue("name");
                            description = cNvPr.attributeValue("descr");
                            title = cNvPr.attributeValue("title");
                            Element hlinkClick = (Element)StyleParser.getChildByName(cNvPr, "hlinkClick");
                            if(hlinkClick != null) {
                                link = DrawingMlConverter.createLink(27, hlinkClick, this.resolver, this.host);
                            }
                        }
                    } else if("grpSpPr".equalsIgnoreCase(name)) {
                        xfrm = (Element)StyleParser.getChildByName(child, "xfrm");
                        if(xfrm != null) {
                            // The flips are held until the group is built and then set on it.
                            // applyTransform reads them again from the same xfrm to fill the
                            // bounds record.
                            flipH = NumberParser2.a(xfrm.attributeValue("flipH"), 0) == 1;
                            flipV = NumberParser2.a(xfrm.attributeValue("flipV"), 0) == 1;
                            Element off = (Element)StyleParser.getChildByName(xfrm, "off");
                            Element ext = (Element)StyleParser.getChildByName(xfrm, "ext");
                            float width;
                            float height;
                            if(ext != null) {
                                // ext is in EMUs and 12700 EMUs make one point, so cx = 127000
                                // gives 10 before the MeasureUtil.pixelsPerPoint and scale factors.
                                width = NumberParser2.a(ext.attributeValue("cx"), 0) / 12700.0F * MeasureUtil.pixelsPerPoint * scale[2];
                                height = NumberParser2.a(ext.attributeValue("cy"), 0) / 12700.0F * MeasureUtil.pixelsPerPoint * scale[3];
                            } else {
                                height = 0.0F;
                                width = 0.0F;
                            }

                            Element chOff = (Element)StyleParser.getChildByName(xfrm, "chOff");
                            Element chExt = (Element)StyleParser.getChildByName(xfrm, "chExt");
                            float childWidth;
                            float childHeight;
                            if(chExt != null) {
                                childWidth = NumberParser2.a(chExt.attributeValue("cx"), 0) / 12700.0F * MeasureUtil.pixelsPerPoint;
                                childHeight = NumberParser2.a(chExt.attributeValue("cy"), 0) / 12700.0F * MeasureUtil.pixelsPerPoint;
                            } else {
                                childHeight = 0.0F;
                                childWidth = 0.0F;
                            }

                            // A zero width over a non-zero child width gives 0 and resets
                            // childWidth to 1. A zero child width gives infinity or NaN, neither
                            // of which equals 0, so childWidth then stays 0; the height test below
                            // works the same way.
                            if(width / childWidth == 0.0F) {
                                childWidth = 1.0F;
                            }

                            // scale is the array readAnchors made for the whole drawing, and it is
                            // changed in place. After this group, slots 2 and 3 hold its child
                            // extents in pixels and slots 0 and 1 copy them, so the next group
                            // read with the same array multiplies its ext by these values.
                            scale[2] = childWidth;
                            if(height / childHeight == 0.0F) {
                                childHeight = 1.0F;
                            }

                            scale[3] = childHeight;
                            scale[0] = scale[2];
                            scale[1] = scale[3];
                        }

                        // The 3D scene is taken from the parent when the parent has one, so the
                        // outermost group's scene3d wins over any scene3d on nested groups.
                        if(parentProps != null && parentProps[2] != null) {
                            groupProps[2] = parentProps[2];
                        } else {
                            groupProps[2] = StyleParser.getChildByName(child, "scene3d");
                        }

                        // An effect list on this group replaces the parent's; without one the
                        // parent's is kept. At top level, where parentProps is null, slot 1 stays
                        // null.
                        Element effectLst = child.element("effectLst");
                        if(effectLst != null) {
                            groupProps[1] = effectLst;
                        } else if(parentProps != null) {
                            groupProps[1] = parentProps[1];
                        }

                        // Every grpSpPr child whose name ends in Fill (noFill, solidFill, gradFill
                        // and the like) overwrites slot 0, so the last one wins. grpFill copies
                        // the parent's fill instead, and at top level it leaves the slot
                        // unchanged.
                        List properties = child.content();
                        if(properties != null) {
                            int count = properties.size();
                            for(int k = 0; k < count; ++k) {
                                Node property = (Node)properties.get(k);
                                if(property.getNodeType() == 1) {
                                    String propertyName = property.getName();
                                    if(propertyName != null) {
                                        if("grpFill".equalsIgnoreCase(propertyName)) {
                                            if(parentProps != null) {
                                                groupProps[0] = parentProps[0];
                                            }
                                        } else if(propertyName.endsWith("Fill")) {
                                            groupProps[0] = (Element)property;
                                        }
                                    }
                                }
                            }
                        }
                    } else if("sp".equalsIgnoreCase(name)) {
                        // Child shapes are read at level 3, where applyTransform takes their off
                        // and ext as bounds in the group's child space; nested groups at level 4
                        // also record their frame.
                        ShapeObject shape = this.readShape(child, 3, groupProps, scale);
                        if(shape != null) {
                            children.add(shape);
                        }
                    } else if("grpSp".equalsIgnoreCase(name)) {
                        GroupShape group = this.readGroup(child, 4, groupProps, scale, chartMode, chartFlag, converter);
                        if(group != null) {
                            children.add(group);
                        }
                    } else if("graphicFrame".equalsIgnoreCase(name)) {
                        Element nvGraphicFramePr = (Element)StyleParser.getChildByName(child, "nvGraphicFramePr");
                        Element cNvPr;
                        int frameId;
                        String frameName;
                        if(nvGraphicFramePr != null && (cNvPr = (Element)StyleParser.getChildByName(nvGraphicFramePr, "cNvPr")) != null) {
                            frameId = NumberParser2.a(cNvPr.attributeValue("id"), -1);
                            frameName = cNvPr.attributeValue("name");
                        } else {
                            frameId = -1;
                            frameName = null;
                        }

                        Element graphic = (Element)StyleParser.getChildByName(child, "graphic");
                        if(graphic != null) {
                            Element graphicData = (Element)StyleParser.getChildByName(graphic, "graphicData");
                            if(graphicData != null) {
                                Element legacyDrawing = (Element)StyleParser.getChildByName(graphicData, "legacyDrawing");
                                if(legacyDrawing != null) {
                                    // The grouped flag passed on is true only for a frame inside a
                                    // group that was read straight from an anchor (level 2).
                                    ShapeObject vmlShape = this.findVmlShape(legacyDrawing, level == 2, converter);
                                    if(vmlShape != null) {
                                        children.add(vmlShape);
                                    }
                                }

                                Element chartElement = (Element)StyleParser.getChildByName(graphicData, "chart");
                                if(chartElement != null) {
                                    // A relationship target such as "../charts/chart1.xml" loses
                                    // its first two characters and becomes the package path
                                    // "xl/charts/chart1.xml".
                                    String chartPartPath = "xl" + this.resolver.getTargetById(chartElement.attributeValue("id")).substring(2);
                                    // Any non-zero chartMode marks the view as holding a chart.
                                    // Mode 1 also installs the chart as the workbook's chart for
                                    // this sheet and makes no shape for it, while every other mode
                                    // wraps the chart in a shape of object kind 3.
                                    if(chartMode != 0) {
                                        this.workbook.setChart(true); // choice: k(true) read as setChart(true), as the first-commit BiffWorkbookReader marks a chart sheet before its chart is made
                                    }

                                    int chartIndex = this.host.a(new ShapeStyleAttr[]{new ShapeStyleAttr()});
                                    this.chart = new ChartObject(this.host, chartIndex);
                                    if(chartMode == 1) {
                                        ((WorkBook)this.workbook.getWorkbook()).setApplicationChart(this.workbook.getSheetIndex(), this.chart);
                                    }

                                    ChartImporter chartImporter = new ChartImporter(this.importContext, converter);
                                    chartImporter.a(chartPartPath, this.host, chartIndex, chartMode, chartFlag);
                                    // The path stored here is picked up by readAnchors at the end
                                    // of the current anchor, which then reads the chart's own
                                    // drawing.
                                    this.chartPath = chartImporter.a();
                                    if(chartMode != 1) {
                                        this.currentShape = new ShapeObject(this.host, this.chart, 1, null, null);
                                        this.currentShape.setObjectKind(3);
                                        if(this.currentShape != null) {
                                            ShapeRecordReader.applyDefaults(this.currentShape, this.importContext.getContext()); // choice: ShapeReader.a(shape, ctx) / copyTextInsets(shape, holder) read as ShapeRecordReader.applyDefaults: the twin new-shape passages there run applyDefaults(shape, ctx) then ShapeUtil.applyDefaultOthers(shape), as here
                                            ShapeUtil.applyDefaultOthers(this.currentShape); // choice: ShapeUtil.e(shape) read as applyDefaultOthers, the default flags DiagramLoader.applyDefaults sets beside setLocked2/setFramed
                                            this.currentShape.setFramed(true);
                                            this.currentShape.setLocked2(true);
                                            if(frameId != -1) {
                                                this.currentShape.setShapeId(frameId); // choice: k(id) read as the file's shape id (cNvPr id)
                                            }

                                            // A named frame is made non-editable before its name
                                            // is set, the same pairing every reader in this class
                                            // uses for cNvPr names.
                                            if(frameName != null) {
                                                this.currentShape.setEditable(false); // choice: m(false) read as setEditable(false), which the first-commit RecordParser pairs with each setName of a shape name read from the file
                                                this.currentShape.setName(frameName);
                                            }

                                            if(this.inChart) {
                                                if(this.chart != null) {
                                                    this.chart.getShapeModel().appendObject(this.currentShape, false); // choice: x().a(shape, false) is getShapeModel().appendObject, the chart branch of the first-commit ShapeRecordReader group code
                                                }
                                            } else {
                                                ((AutoShapeManager)this.workbook.getShapeManager()).deleteObject(this.currentShape, false); // choice: deleteObject(shape,false) appends a loaded shape (first-commit ShapeRecordReader, RecordParser); af() read as SheetView.getShapeManager() (the sheet's AutoShapeManager, made on first use)
                                                children.add(this.currentShape);
                                            }
                                        }
                                    }
                                }

                                // The frame's xfrm is applied at level 3 to whatever currentShape
                                // holds at this point.
                                this.applyTransform((Element)StyleParser.getChildByName(child, "xfrm"), this.currentShape, null, 3, scale);
                            }
                        }
                    } else {
                        ShapeObject shape;
                        if("cxnSp".equalsIgnoreCase(name)) {
                            shape = this.readConnector(child, 3, groupProps, scale);
                            if(shape == null) {
                                continue;
                            }
                        } else {
                            if(!"pic".equalsIgnoreCase(name)) {
                                continue;
                            }

                            shape = this.readPicture(child, 3, groupProps, scale, converter);
                            if(shape == null) {
                                continue;
                            }
                        }

                        children.add(shape);
                    }
                }
            }
        }

        // The group is built only after all children exist, because GroupShape2 sizes its child id
        // table from the count.
        int count = children.size();
        GroupShape group = new GroupShape2(this.host, count, null);
        group.R(true);
        int[] childIds = group.getChildIds(); // choice: ba() read as getChildIds(), the table the GroupShape2 constructor sizes by the child count
        // GroupCounter.value is a class-level counter. Every child of this group is tagged with
        // its current value, and the increment after the loop gives the next group a new one.
        int groupIndex = GroupCounter.value;

        for(int i = 0; i < count; ++i) {
            ShapeObject child = (ShapeObject)children.get(i);
            ObjectEditor.setLevelInfo(child, groupIndex, false); // choice: a(child, level, false) is setLevelInfo, as the same group loop in RecordParser, ShapeLoader and ElementLoader
            childIds[i] = child.getId(); // choice: G() read as the pool id getId()
        }

        GroupCounter.value++;
        ShapeRecordReader.applyDefaults(group, this.importContext.getContext());
        ShapeUtil.applyDefaultOthers(group);
        // A group with no cNvPr id keeps its default shape id, gets no name, description or title,
        // and is not put in shapesById, so no connector can be resolved to it.
        if(groupId != -1) {
            group.setShapeId(groupId); // choice: k(id) read as the file's shape id (cNvPr id)
            if(groupName != null) {
                group.setEditable(false);
                group.setName(groupName);
            }

            if(description != null && description.length() > 0) {
                group.setDescription(description);
            }

            if(title != null && title.length() > 0) {
                group.setNameText(title); // choice: the cNvPr title goes to the shape's name text (setNameText takes a title)
            }

            this.shapesById.put(groupId, group);
        }

        // currentShape is set to the group before the transform, so that readAnchors later
        // positions the group rather than the last shape a child step left there.
        this.currentShape = group;
        if(flipH) {
            group.setFlipHorizontal(true);
        }

        if(flipV) {
            group.setFlipVertical(true);
        }

        if(link != null) {
            group.setHyperlink(link);
        }

        // The group is registered first. Then each child is given the group as owner and removed
        // by getId from the sheet's shape manager or the chart's shape model, leaving only the
        // group at the top level.
        if(this.inChart) {
            if(this.chart != null) {
                this.chart.getShapeModel().appendObject(group, false); // choice: x().a(shape, false) is getShapeModel().appendObject, the chart branch of the first-commit ShapeRecordReader group code
            }
        } else {
            ((AutoShapeManager)this.workbook.getShapeManager()).deleteObject(group, false); // choice: deleteObject(shape,false) appends a loaded shape without new ids, as the first-commit ShapeRecordReader and RecordParser call it
        }

        for(int i = 0; i < count; ++i) {
            ShapeObject child = (ShapeObject)children.get(i);
            child.setOwner((Object)group);
            if(this.inChart) {
                if(this.chart != null) {
                    this.chart.getShapeModel().removeObjectId(child.getId()); // choice: x().b(id) is getShapeModel().removeObjectId, as ShapeRecordReader drops a grouped child
                }
            } else {
                ((AutoShapeManager)this.workbook.getShapeManager()).removeId(child.getId());
            }
        }

        // Even levels make applyTransform take chOff/chExt as the group's own bounds and, at level
        // 4, off/ext as its frame; the bounds record gets both sets plus the flips and rotation.
        this.applyTransform(xfrm, this.currentShape, bounds, level, scale);
        // stateMap is created on first use and is keyed here by the group's cNvPr id, -1 when it
        // has none. readAnchors later looks entries up by the current shape's object id.
        if(this.importContext.shapeUtil.stateMap == null) {
            this.importContext.shapeUtil.stateMap = new HashMap<>();
        }

        this.importContext.shapeUtil.stateMap.put(groupId, bounds);
        return group;
    }

    /**
     * Reads a pic element. It resolves the blip's embedded or linked image to a path, creates and
     * registers a picture shape, and applies the cNvPr name, hyperlink, hidden state, aspect lock
     * and a camera-tool range link. spPr is then passed to applyShapeProps with this shape as the
     * existing one, followed by the blipFill settings, description and title. A pic without
     * blipFill or an element blip gets no shape and no picture object.
     */
    private ShapeObject readPicture(Element pictureElement, int level, Object[] groupProps, float[] scale, XLSXToSS converter) {
        Element blipFill = (Element)StyleParser.getChildByName(pictureElement, "blipFill");
        String description = null;
        Node blip;
        ShapeObject shape;
        PictureObject picture;
        if(blipFill != null && (blip = StyleParser.getChildByName(blipFill, "blip")) != null && blip.getNodeType() == 1) {
            Element blipElement = (Element)blip;
            String embedId = blipElement.attributeValue("embed");
            String linkId = blipElement.attributeValue("link");
            String imagePath;
            // With neither an embed nor a link id the image path stays null, and the picture is
            // given a null path below.
            if(embedId == null && linkId == null) {
                imagePath = null;
            } else {
                // When only link is present, embedId takes that very String object, so the
                // reference comparison below holds.
                if(embedId == null) {
                    embedId = linkId;
                }

                // Same reference only when the picture is linked rather than embedded
                if(embedId == linkId) {
                    imagePath = ImageKit.getFormatPath(this.resolver.getTargetById(embedId));
                    // The literal is eight characters long, so "file:\\\C:\pics\a.png" becomes
                    // "C:\pics\a.png".
                    if(imagePath.startsWith("file:\\\\\\")) {
                        imagePath = imagePath.substring(8);
                    }
                } else {
                    String target;
                    // A package target such as "/xl/media/image1.png" loses only its leading
                    // slash, giving "xl/media/image1.png". Other targets, or a missing resolver,
                    // fall back to importContext.resolveTargetPath.
                    if(this.resolver != null && this.resolver.getTargetById(embedId) != null && (target = this.resolver.getTargetById(embedId)) != null && target.startsWith("/xl/")) {
                        imagePath = target.substring(target.indexOf("/") + 1);
                    } else {
                        imagePath = null;
                    }

                    if(imagePath == null) {
                        imagePath = this.importContext.resolveTargetPath(this.resolver, embedId, null, 0);
                    }
                }
            }

            shape = new ShapeObject(this.host, 0, 75, null, null);
            FileContext fileContext = this.importContext.getContext();
            // The file-context defaults are applied only when getPictureId is positive;
            // ShapeUtil.applyDefaultOthers and the framed and locked flags follow in every case.
            if(fileContext.getPictureId() > 0) { // choice: FileContext's obfuscated getters f to m in declaration order (getStream, getPictureId, getWidthId, getHeightId, getColorId, getStyleId, getTextId, getMarkId), the defaults ShapeRecordReader.applyDefaults applies in this order
                shape.setFillAttr(FillAttrKit.setFillFlag(shape.getAttributeTable(), shape.getTypeCodeB(), 0, false));
                shape.setLineAttrIndex(fileContext.getWidthId()); // choice: y(line row) as the first-commit twin ShapeRecordReader.applyDefaults (line style attr, the same FileContext default)
                shape.setLineFillIndex(FillAttrKit.setFillFlag(this.importContext.getContext().getStream(), shape.getTypeCodeB(), shape.getLineFillIndex(), false)); // choice: z/aS read as the line fill row pair, the third default of the twin ShapeRecordReader.applyDefaults (setLineFillIndex), in the set(setFillFlag(table, kind, get(), false)) form PresentationController uses
                shape.setShadowAttr(fileContext.getColorId()); // choice: B and A are setShadowAttr and setEffectAttr of the first-commit twin ShapeRecordReader.applyDefaults (colorId 268435481, styleId 268435480)
                shape.setEffectAttr(fileContext.getStyleId());
                shape.setCheckedState(fileContext.getTextId()); // choice: the auto shape row (textId, 268435474), as ShapeRecordReader.applyDefaults sets it
                shape.setSharedAttrIndex2(fileContext.getMarkId()); // choice: the markId row (268435471) as the first-commit twin NoteReader:107 sets it (setSharedAttrIndex2(ctx.getMarkId()))
            }

            ShapeUtil.applyDefaultOthers(shape);
            shape.setFramed(true);
            shape.setLocked2(true);
            // Inside a chart the shape joins the chart's shape model, and only when a chart
            // exists; otherwise it joins the sheet's shape manager.
            if(this.inChart) {
                if(this.chart != null) {
                    this.chart.getShapeModel().appendObject(shape, false); // choice: x().a(shape, false) is getShapeModel().appendObject, the chart branch of the first-commit ShapeRecordReader group code
                }
            } else {
                ((AutoShapeManager)this.workbook.getShapeManager()).deleteObject(shape, false); // choice: deleteObject(shape,false) appends a loaded shape without new ids, as the first-commit ShapeRecordReader and RecordParser call it
            }

            SolidObjectEditor content = shape.K();
            if(content instanceof PictureObject) {
                picture = (PictureObject)content;
            } else {
                picture = null;
            }

            picture.setDoorsRecord(this.host); // choice: a(record) is the picture's record setter, as ShapeParser sets it on a new PictureObject
            // A path ending in "pict" only turns smoothing off and is never stored as the
            // picture's path.
            if(imagePath != null && imagePath.endsWith("pict")) {
                picture.setSmoothing(false); // choice: as the first-commit ShapeStyle.writeImage turns smoothing off for a url ending in "pict"
            } else {
                picture.setPath(imagePath); // choice: c(path) read as the picture's source path setter
            }

            List blipChildren = blipElement.content();
            if(blipChildren != null) {
                int size = blipChildren.size();
                for(int i = 0; i < size; ++i) {
                    Node blipChild = (Node)blipChildren.get(i);
                    if(blipChild.getNodeType() == 1) {
                        blipChild.getName();
                    }
                }
            }
        } else {
            shape = null;
            picture = null;
        }

        Element nvPicPr = (Element)StyleParser.getChildByName(pictureElement, "nvPicPr");
        int shapeId = -1;
        String title;
        if(nvPicPr != null) {
            Element cNvPr = (Element)StyleParser.getChildByName(nvPicPr, "cNvPr");
            if(cNvPr != null) {
                shapeId = NumberParser2.a(cNvPr.attributeValue("id"), -1);
                String name = cNvPr.attributeValue("name");
                description = cNvPr.attributeValue("descr");
                title = cNvPr.attributeValue("title");
                // The id is set, and the shape put in shapesById, only when cNvPr gives an id
                // other than -1, so connectors can end on pictures that carry one.
                if(shapeId != -1) {
                    shape.setShapeId(shapeId); // choice: k(id) read as the file's shape id (cNvPr id)
                    this.shapesById.put(shapeId, shape);
                }

                if(name != null) {
                    shape.setEditable(false);
                    shape.setName(name);
                }

                if(shape != null) {
                    Element hlinkClick = (Element)StyleParser.getChildByName(cNvPr, "hlinkClick");
                    if(hlinkClick != null) {
                        FileLink link = DrawingMlConverter.createLink(27, hlinkClick, this.resolver, this.host);
                        if(link != null) {
                            shape.setHyperlink(link);
                        }
                    }

                    // "1" or "true" hides the shape (xsd:boolean).
                    if(ValueUtil.isFalseValue(cNvPr.attributeValue("hidden"))) {
                        shape.setHideState(1); // choice: p(1) on a hidden cNvPr read as the hide state HitTester skips (non-zero = hidden)
                    }
                }
            } else {
                title = null;
            }

            Element cNvPicPr = (Element)StyleParser.getChildByName(nvPicPr, "cNvPicPr");
            if(cNvPicPr != null) {
                Element picLocks = (Element)StyleParser.getChildByName(cNvPicPr, "picLocks");
                // Any non-zero noChangeAspect locks the aspect ratio; zero or no picLocks leaves
                // the shape's setting as it is.
                if(picLocks != null && NumberParser2.a(picLocks.attributeValue("noChangeAspect"), 0) != 0) {
                    shape.setLockAspectRatio(1); // choice: q(int) is setLockAspectRatio, the flag the writers read (VmlShapeWriter o:lock)
                }

                Element extLst = cNvPicPr.element("extLst");
                if(extLst != null) {
                    Element ext = extLst.element("ext");
                    // Only the first ext in the list is checked, and only if it has this exact
                    // uri; other extensions are not searched for a cameraTool.
                    if(ext != null && "{84589F7E-364E-4C9E-8A38-B11213B215E9}".equals(ext.attributeValue("uri"))) {
                        Element cameraTool = ext.element("cameraTool");
                        if(cameraTool != null) {
                            // A cameraTool whose cellRange the converter cannot turn into an
                            // address leaves the picture as a plain image.
                            FormulaToken cameraAddress = converter.getCameraAddress(cameraTool.attributeValue("cellRange"), this.workbook);
                            if(cameraAddress != null) {
                                int startRow = cameraAddress.indexA;
                                int startColumn = cameraAddress.indexB;
                                int endRow = cameraAddress.indexC;
                                int endColumn = cameraAddress.indexD;
                                // Negative end indices are replaced by the start. For example, a
                                // start of row 3, column 2 with ends -1, -1 becomes the range rows
                                // 3 to 3, columns 2 to 2.
                                if(endRow < 0) {
                                    endRow = startRow;
                                }

                                if(endColumn < 0) {
                                    endColumn = startColumn;
                                }

                                Workbook book = this.workbook.getWorkbook(); // choice: m().e() read as the sheet's workbook
                                int currentSheet = this.workbook.getSheetIndex();
                                // An empty sheet name points the link at the current sheet;
                                // otherwise the sheet id is looked up in the workbook by name.
                                int sheetId = cameraAddress.sheetName.length() > 0 ? book.getSheetID(cameraAddress.sheetName) : currentSheet;
                                int contentIndex = shape.getContentIndex();
                                // Any content entry the picture already has is removed from the
                                // record before the range object replaces it; only indices from 0
                                // up to, but not including, Integer.MAX_VALUE count as real.
                                if(contentIndex >= 0 && contentIndex != Integer.MAX_VALUE) {
                                    this.host.removeObject(48, contentIndex); // choice: e(48, index) read as emptying the content entry, the release ShapeObject/GroupShape clear do with (48, content index, null)
                                }

                                String bookName = book.getBookName();
                                // The link handler and the range object cover the same book, sheet
                                // and cells. The shape then shows the range object as linked
                                // content, with object kind 9.
                                LinkHandler rangeLink = new CellRangeLink(bookName, sheetId, startRow, startColumn, endRow, endColumn);
                                rangeLink.setLinkType(9); // choice: twin RecordParser camera-picture passage (new CellRangeLink, setLinkType(9), RangeObject, setLinkHandler, setLinkFlag(true))
                                SheetViewport rangeObject = new RangeObject(bookName, sheetId, startRow, startColumn, endRow, endColumn);
                                rangeObject.setLinkHandler(rangeLink);
                                rangeObject.setLinkFlag(true);
                                shape.setLinkedContent((SolidObjectEditor)rangeObject);
                                shape.setObjectKind(9);
                            }
                        }
                    }
                }
            }
        } else {
            description = null;
            title = null;
            shapeId = -1;
        }

        Element spPr = (Element)StyleParser.getChildByName(pictureElement, "spPr");
        if(spPr != null) {
            // The returned shape is not used. With a prstGeom, applyShapeProps works on this
            // picture shape because it keeps the existing shape for pic parents.
            this.applyShapeProps(spPr, shape, description, level, shapeId, groupProps, (Element)StyleParser.getChildByName(pictureElement, "style"), scale);
        }

        Element style = (Element)StyleParser.getChildByName(pictureElement, "style");
        // The blipFill settings are passed only when a picture object was found, and the whole
        // blipFill goes with it, not just the blip.
        if(picture != null) {
            this.importContext.getStyleParser().writeRowRange(blipFill, this.resolver, picture);
        }

        // Description and title are set only when non-empty, and after spPr, so they are not
        // replaced by anything applyShapeProps does.
        if(description != null && description.length() > 0) {
            shape.setDescription(description);
        }

        if(title != null && title.length() > 0) {
            shape.setNameText(title); // choice: the cNvPr title goes to the shape's name text (setNameText takes a title)
        }

        return shape;
    }

    /**
     * Builds or completes a shape from spPr and returns it. With prstGeom under a non-pic parent,
     * a new shape of the kind ShapeUtil.getOperandCount gives is made (text art, text box or
     * other), existingShape takes its place when passed, and it is defaulted and registered; under
     * pic the existing shape is kept. A custGeom replaces the shape with a freeform one built from
     * its path list. Style, transform, preset geometry, fill, line, effects and 3D scene follow,
     * and callout or connector types get their line data last.
     */
    private ShapeObject applyShapeProps(Element spPr, ShapeObject existingShape, String description, int level, int shapeId, Object[] groupProps, Element style, float[] scale) {
        Element prstGeom = (Element)StyleParser.getChildByName(spPr, "prstGeom");
        Element scene = null;
        boolean isCallout;
        int shapeType;
        int[] adjusts;
        boolean isConnector;
        ShapeObject shape;
        if(prstGeom != null) {
            boolean plainAdjusts;
            // The parent's name decides the path: under pic no new shape is made, the passed
            // picture is kept, and the preset type is taken as 1.
            if(!spPr.getParent().getName().equalsIgnoreCase("pic")) {
                shapeType = DrawingMlConverter.getPresetType(prstGeom.attributeValue("prst"));
                // Preset types 32 to 40 are finished by applyPathAnchors and 41 to 52 by
                // applyConnectorLine. Types 61 to 63 and 106 read their adjust values without the
                // shape's size.
                if(shapeType >= 32 && shapeType <= 40) {
                    isConnector = true;
                    plainAdjusts = false;
                    isCallout = false;
                } else if(shapeType >= 61 && shapeType <= 63 || shapeType == 106) {
                    isConnector = false;
                    plainAdjusts = true;
                    isCallout = false;
                } else if(shapeType >= 41 && shapeType <= 52) {
                    isConnector = false;
                    plainAdjusts = false;
                    isCallout = true;
                } else {
                    isConnector = false;
                    plainAdjusts = false;
                    isCallout = false;
                }

                int kind = ShapeUtil.getOperandCount(shapeType, 29); // choice: a(type, app) read as getOperandCount, the written shape-type-to-object-kind map (136-175 text art 2, 202 text box 7), as the first-commit EmbeddedObjectLoader.createShape tests category == 2
                if(kind == 2) {
                    // The text art index is the preset type minus 135, so type 140 gives index 5;
                    // the four types handled below are mapped explicitly instead.
                    int textArtIndex = shapeType - 135;
                    if(shapeType == 154) {
                        textArtIndex = 39;
                    } else if(shapeType == 155) {
                        textArtIndex = 40;
                    } else if(shapeType == 174) {
                        textArtIndex = 19;
                    } else if(shapeType == 175) {
                        textArtIndex = 20;
                    }

                    shape = new ShapeObject(this.host, kind, new TextArtShape(null, this.host, textArtIndex), null, null);
                } else if(kind == 7) {
                    shape = new ShapeObject(this.host, new TextObject(this.host, 12), shapeType, null, null);
                    shape.setObjectKind(kind);
                } else {
                    shape = new ShapeObject(this.host, kind, shapeType, null, null);
                }

                // A passed-in shape (a word-art frame from readShape, or a picture) takes the
                // place of the one just made, so the cNvPr id, defaults and registration below
                // apply to it.
                if(existingShape != null) {
                    shape = existingShape;
                }

                if(shape != null) {
                    shape.setShapeId(shapeId); // choice: k(id) read as the file's shape id (cNvPr id)
                    FileContext fileContext = this.importContext.getContext();
                    if(fileContext.getPictureId() > 0) { // choice: FileContext's obfuscated getters f to m in declaration order (getStream, getPictureId, getWidthId, getHeightId, getColorId, getStyleId, getTextId, getMarkId), the defaults ShapeRecordReader.applyDefaults applies in this order
                        shape.setFillAttr(FillAttrKit.setFillFlag(shape.getAttributeTable(), shape.getTypeCodeB(), 0, false));
                        shape.setLineAttrIndex(fileContext.getWidthId()); // choice: as above, the twin ShapeRecordReader.applyDefaults
                        shape.setLineFillIndex(FillAttrKit.setFillFlag(this.importContext.getContext().getStream(), shape.getTypeCodeB(), shape.getLineFillIndex(), false)); // choice: z/aS read as the line fill row pair, the third default of the twin ShapeRecordReader.applyDefaults (setLineFillIndex), in the set(setFillFlag(table, kind, get(), false)) form PresentationController uses
                        shape.setShadowAttr(fileContext.getColorId()); // choice: as above
                        shape.setEffectAttr(fileContext.getStyleId());
                        shape.setCheckedState(fileContext.getTextId()); // choice: as above
                        shape.setSharedAttrIndex2(fileContext.getMarkId()); // choice: as above
                    }

                    ShapeUtil.applyDefaultOthers(shape);
                    shape.setFramed(true);
                    shape.setLocked2(true);
                    if(this.inChart) {
                        if(this.chart != null) {
                            this.chart.getShapeModel().appendObject(shape, false); // choice: x().a(shape, false) is getShapeModel().appendObject, the chart branch of the first-commit ShapeRecordReader group code
                        }
                    } else {
                        ((AutoShapeManager)this.workbook.getShapeManager()).deleteObject(shape, false); // choice: deleteObject(shape,false) appends a loaded shape without new ids, as the first-commit ShapeRecordReader and RecordParser call it
                    }
                }
            } else {
                shape = existingShape;
                shapeType = 1;
                isConnector = false;
                plainAdjusts = false;
                isCallout = false;
            }

            // For types that are neither plain nor callout, the ext cx and cy in EMUs go along
            // with the adjust list, -1 each when xfrm or ext is missing. Without an avLst, adjusts
            // stays null and is passed to the callout and connector steps as null.
            Element avLst = (Element)StyleParser.getChildByName(prstGeom, "avLst");
            if(avLst != null) {
                if(!plainAdjusts && !isCallout) {
                    Element xfrm = (Element)StyleParser.getChildByName(spPr, "xfrm");
                    Element ext;
                    int width;
                    int height;
                    if(xfrm != null && (ext = (Element)StyleParser.getChildByName(xfrm, "ext")) != null) {
                        width = NumberParser2.a(ext.attributeValue("cx"), 0);
                        height = NumberParser2.a(ext.attributeValue("cy"), 0);
                    } else {
                        height = -1;
                        width = -1;
                    }

                    adjusts = DrawingMlConverter.applyAdjustValues(shape, avLst, width, height);
                } else {
                    adjusts = DrawingMlConverter.applyAdjustValues(shape, avLst);
                }
            } else {
                adjusts = null;
            }
        } else {
            // Without prstGeom the shape starts as null even when existingShape was passed; only a
            // custGeom below can give it one.
            shape = null;
            adjusts = null;
            isConnector = false;
            shapeType = 1;
            isCallout = false;
        }

        // A custGeom always builds a new freeform shape and registers it, replacing whatever shape
        // was chosen above. Its defaults come from ShapeRecordReader.applyDefaults rather than
        // from the inline getPictureId test.
        Element custGeom = (Element)StyleParser.getChildByName(spPr, "custGeom");
        if(custGeom != null) {
            shape = new ShapeObject(this.host, 1, 0, null, null);
            AnimationObject geometry = (AnimationObject)shape.getShape();
            geometry.attachDocument(this.host); // choice: twin DiagramLoader custGeom passage (new ShapeObject(doc, 1, 0), attachDocument, readPathList, setPathType(0))
            Element pathLst = (Element)StyleParser.getChildByName(custGeom, "pathLst");
            if(pathLst != null) {
                DrawingMlConverter.readPathList(pathLst, geometry);
            }

            geometry.setPathType(0);
            shape.setShapeId(shapeId); // choice: k(id) read as the file's shape id (cNvPr id)
            ShapeRecordReader.applyDefaults(shape, this.importContext.getContext());
            ShapeUtil.applyDefaultOthers(shape);
            shape.setFramed(true);
            shape.setLocked2(true);
            if(this.inChart) {
                if(this.chart != null) {
                    this.chart.getShapeModel().appendObject(shape, false); // choice: x().a(shape, false) is getShapeModel().appendObject, the chart branch of the first-commit ShapeRecordReader group code
                }
            } else {
                ((AutoShapeManager)this.workbook.getShapeManager()).deleteObject(shape, false); // choice: deleteObject(shape,false) appends a loaded shape without new ids, as the first-commit ShapeRecordReader and RecordParser call it
            }
        }

        // The theme copies made in init are passed on every call, and the style element may be
        // null when the shape has none.
        DrawingMlConverter.applyStyle(this.importContext, shape, style, this.savedElements1, this.savedElements2, this.savedElements3);
        Element xfrm = (Element)StyleParser.getChildByName(spPr, "xfrm");
        // The transform comes before the callout and connector steps, because applyConnectorLine
        // reads the width and height and applyPathAnchors reads the corner points that setBounds
        // writes here.
        if(xfrm != null) {
            this.applyTransform(xfrm, shape, null, level, scale);
        }

        if(shapeType == 19) {
            DrawingMlConverter.applyPresetGeometry(prstGeom, shape);
        }

        // Only the first child whose name ends in Fill is used. grpFill takes the group's fill
        // from slot 0 and sets nothing when the group has none. Any other fill goes first to
        // readWithRel, and only when that returns false is it converted by readFill and set as the
        // fill attribute.
        if(shape != null) {
            List content = spPr.content();
            if(content != null) {
                int size = content.size();
                for(int i = 0; i < size; ++i) {
                    Node node = (Node)content.get(i);
                    if(node.getNodeType() == 1) {
                        String name = node.getName();
                        if(name != null && name.endsWith("Fill")) {
                            Element fill;
                            if("grpFill".equalsIgnoreCase(name)) {
                                if(groupProps[0] == null) {
                                    break;
                                }

                                fill = (Element)groupProps[0];
                            } else {
                                TablePartHelper helper = this.importContext.getStyleParser();
                                fill = (Element)node;
                                if(helper.readWithRel(fill, shape, this.resolver, 0)) {
                                    break;
                                }
                            }

                            shape.setFillAttr(DrawingMlConverter.readFill(shape.getAttributeTable(), shape.getTypeCodeB(), -1, this.importContext, fill, this.resolver, description, null, -1));
                            break;
                        }
                    }
                }
            }
        }

        Element ln = (Element)StyleParser.getChildByName(spPr, "ln");
        if(ln != null) {
            this.importContext.getStyleParser().getReaderHelper().applyLineStyle(ln, shape); // choice: applyLine read as FillEffectConverter.applyLineStyle (cap and join)
        }

        Element effectLst = (Element)StyleParser.getChildByName(spPr, "effectLst");
        TablePartHelper helper;
        // A shape's own effect list wins; without one, the enclosing group's list from slot 1 is
        // applied.
        if(effectLst != null) {
            helper = this.importContext.getStyleParser();
            helper.readTable(shape, effectLst);
        } else if(groupProps != null && groupProps[1] != null) {
            helper = this.importContext.getStyleParser();
            effectLst = (Element)groupProps[1];
            helper.readTable(shape, effectLst);
        }

        Element effectDag = (Element)StyleParser.getChildByName(spPr, "effectDag");
        // The 3D scene comes from the enclosing group's slot 2 when groupProps is given. At top
        // level the local scene is passed, which is never assigned and stays null.
        DrawingMlConverter.apply3dScene(spPr, shape, this.importContext, groupProps != null ? (Element)groupProps[2] : scene);
        Element extLst = (Element)StyleParser.getChildByName(spPr, "extLst");
        // Both steps run after the transform and fill, and receive the adjust values read from
        // avLst above.
        if(isCallout) {
            this.applyConnectorLine(shapeType, shape, adjusts);
        }

        if(isConnector) {
            this.applyPathAnchors(shapeType, shape, adjusts, level);
        }

        return shape;
    }

    /**
     * Finds the VML shape a legacyDrawing placeholder stands for. It compares ShapeReader.a of the
     * placeholder's spid with ShapeReader.a of each VML shape's id and spid. The first match is
     * converted by vmlReader, removed from the VML root, and the root is stored back on the
     * converter, so later passes over that root no longer see it. Returns null when there is no
     * VML node, it has no content, or nothing matches.
     */
    private ShapeObject findVmlShape(Element legacyDrawing, boolean grouped, XLSXToSS converter) {
        if(legacyDrawing == null) {
            return null;
        }

        Node vmlNode = converter.getVmlNode();
        if(vmlNode != null && vmlNode.getNodeType() == 1) {
            Element vmlRoot = (Element)vmlNode;
            List vmlNodes = vmlRoot.content();
            if(vmlNodes == null) {
                return null;
            }

            int wantedId = ShapeReader.a((String)null, legacyDrawing.attributeValue("spid"));
            // The reader is built once against the sheet part path. On later calls begin restarts
            // it and the sheet and relationships are refreshed, while the converter and indexed
            // colours given at creation are not set again.
            if(this.vmlReader == null) {
                this.vmlReader = new ShapeImporter(this.sheetPath, this.importContext);
                this.vmlReader.a(this.workbook);
                this.vmlReader.a(converter);
                this.vmlReader.setRelations(this.importContext.loadPartRelationships(this.sheetPath));
                this.vmlReader.a(this.importContext.getRelationshipHelper().getIndexedColors()); // choice: the workbook's indexed colours that XLSXToSS stores with setIndexedColors
            } else {
                this.vmlReader.begin(this.sheetPath);
                this.vmlReader.a(this.workbook);
                this.vmlReader.setRelations(this.importContext.loadPartRelationships(this.sheetPath));
            }

            int size = vmlNodes.size();
            for(int i = 0; i < size; ++i) {
                Node node = (Node)vmlNodes.get(i);
                String name = node.getName();
                // Element names that ShapeReader.a accepts with true are read, except SHAPETYPE.
                if(ShapeReader.a(name, true) && !"SHAPETYPE".equalsIgnoreCase(name)) {
                    Element shapeElement = (Element)node;
                    if(ShapeReader.a(shapeElement.attributeValue("id"), shapeElement.attributeValue("spid")) == wantedId) {
                        EditableObject shape = this.vmlReader.a(shapeElement, 27, grouped);
                        vmlRoot.remove(node);
                        converter.setVmlNode(vmlRoot);
                        return (ShapeObject)shape;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Turns the first two adjust values into callout line data: each is divided by 21600 and
     * scaled by the shape's size. For a 216 by 100 shape, adjusts[1] = -8280 gives a spacing of
     * |216 × -8280 / 21600| = 82.8, and adjusts[0] = 24300 gives a padding of 100 × 24300 / 21600
     * = 112.5. It needs at least two adjusts and the shape's final size.
     */
    private void applyConnectorLine(int shapeType, ShapeObject shape, int[] adjusts) {
        Connector2 geometry = (Connector2)shape.getShape();
        float width = shape.getWidth();
        float height = shape.getHeight();
        geometry.setSpacing(Math.abs(width * adjusts[1] / 21600.0F)); // choice: the x adjust is the Escher callout gap (dxyCalloutGap, Connector2.getBytes spacing, VmlShapeWriter.addShadow "gap")
        geometry.setAngleIndex(0); // choice: spcoa 0 = any angle (VmlShapeWriter.addShadow "auto"); a DrawingML callout line has no snapped angle
        geometry.setMode(3); // choice: spcod 3 = drop specified (addShadow writes top/center/bottom for 0/1/2), so the drop below is used
        geometry.setPadding(height * adjusts[0] / 21600.0F); // choice: the y adjust is the specified drop (dxyCalloutDropSpecified, getBytes padding, addShadow "distance")
    }

    /**
     * Copies the shape's own rotation and flips onto its elbow connector. For a connector inside a
     * group (level 3) it also takes the end points from the shape's corners, widens a zero-width
     * or zero-height path, sets them and the connector type, and commits the connector back to the
     * shape. At every other level it only stores the adjust values in the import context's
     * groupInfo under the shape's object id.
     */
    private void applyPathAnchors(int shapeType, ShapeObject shape, int[] adjusts, int level) {
        ElbowConnector connector = (ElbowConnector)shape.getShape();
        connector.setMirrored2(true); // choice: twin EmbeddedObjectLoader:1178-1181 (first commit setConnector, setRotation, setFlipH, setFlipV) sets the connector flag, angle and flips in this order
        connector.setAngle3(shape.getRotationAngle()); // choice: the shape's own angle, as the twin passes the record's own rotation (getRotation would add the parent groups' angles)
        connector.setFlipX(shape.isFlipH());
        connector.setFlipY(shape.isFlipV());
        if(level == 3) {
            float startX = shape.getX1();
            float startY = shape.getY1();
            float endX = shape.getX2();
            float endY = shape.getY2();
            float height = shape.getHeight();
            float width = shape.getWidth();
            float offset = MeasureUtil.pixelsPerPoint * 0.05F;
            // A zero-width or zero-height connector would give a degenerate path, so the end point
            // is nudged by 5% of MeasureUtil.pixelsPerPoint, or by 5% of the height when the height is smaller
            // than that.
            if(startX == endX) {
                if(height < MeasureUtil.pixelsPerPoint) {
                    offset = height * 0.05F;
                }

                endX += offset;
            }

            // The vertical nudge uses 5% of the height when the width is below MeasureUtil.pixelsPerPoint. This
            // is a different test from the horizontal case above.
            float adjustedEndY = startY == endY ? endY + (width < MeasureUtil.pixelsPerPoint ? height * 0.05F : offset) : endY;
            connector.setTopLeft(startX, startY); // choice: twin EmbeddedObjectLoader:1189-1193 (setStart, setEnd, applyElbowAdjust, attachShape) after the same 5% nudge
            connector.setBottomRight(endX, adjustedEndY);
            // The connector type is set from the preset type and adjust values using the nudged
            // end points, so it sees the same path that was just stored.
            ShapeUtil.applyConnectorType(connector, shapeType, adjusts, startX, startY, endX, adjustedEndY);
            connector.commitTo(shape);
        } else {
            // groupInfo is created on first use and collects the adjust values of every connector
            // not placed here, one entry per object id.
            if(this.importContext.shapeUtil.groupInfo == null) {
                this.importContext.shapeUtil.groupInfo = new HashMap<>();
            }

            this.importContext.shapeUtil.groupInfo.put(shape.getObjectId(), adjusts); // choice: c() read as getObjectId(), the key ShapeUtil reads groupInfo, byteFlags and stateMap under
        }
    }

    private void readOcxControl(String controlId, HashMap<Integer, ShapeObject> shapes, Element control, RelationResolver relations) {
        String controlPath = this.importContext.resolveTargetPath(relations, controlId, null, 0);
        if(controlPath != null && this.importContext.partExists(controlPath)) {
            Element ocx = this.importContext.readRootElement(controlPath);
            if(ocx != null && "ocx".equals(ocx.getName())) {
                String dataId = ocx.attributeValue("id");
                if(dataId != null && dataId.length() > 0) {
                    RelationResolver controlRelations = this.importContext.loadPartRelationships(controlPath);
                    if(controlRelations != null) {
                        this.importContext.resolveTargetPath(controlRelations, dataId, null, 0);
                        ShapeObject shape = shapes.get(Integer.parseInt(control.attributeValue("shapeId")));
                    }
                }
            }
        }
    }

    /**
     * Positions a shape from one of several node kinds. For xfrm, odd levels (top-level shapes at
     * 1, group children at 3) take off and ext as the shape's bounds and apply its flips. Even
     * levels (groups: 2 at top, 4 nested) take chOff and chExt as bounds, a nested group also gets
     * off and ext as its frame, and the bounds record is filled. twoCellAnchor and oneCellAnchor
     * set the cell anchor for levels 1 and 2, and relSizeAnchor is applied only inside a chart.
     */
    private void applyTransform(Node node, ShapeObject shape, Bounds bounds, int level, float[] scale) {
        if(shape != null) {
            shape.R(true);
        }

        if(node == null || node.getNodeType() != 1) {
            return;
        }

        if(shape != null) {
            IntArrayList positions = new IntArrayList();
            if(node.getName().equalsIgnoreCase("xfrm")) {
                Element xfrm = (Element)node;
                boolean flipH;
                if(NumberParser2.a(xfrm.attributeValue("flipH"), 0) == 1) {
                    flipH = true;
                } else {
                    flipH = false;
                }

                boolean flipV;
                if(NumberParser2.a(xfrm.attributeValue("flipV"), 0) == 1) {
                    flipV = true;
                } else {
                    flipV = false;
                }

                // level % 2 is 1 for levels 1 and 3, and only those levels take the flips from
                // this xfrm; group flips are set by readGroup.
                int topLevel = level % 2;
                if(topLevel != 0) {
                    if(flipH) {
                        shape.setFlipHorizontal(true);
                    }

                    if(flipV) {
                        shape.setFlipVertical(true);
                    }
                }

                int rotation = NumberParser2.a(xfrm.attributeValue("rot"), 0);
                // rot is in 60000ths of a degree, so 5400000 gives 90. With exactly one flip the
                // angle is mirrored: 5400000 with flipH alone gives (21600000 - 5400000) / 60000 =
                // 270, while with both flips it stays 90.
                float angle = (flipH ^ flipV ? 21600000 - rotation : rotation) / 60000.0F;
                shape.setAngle(angle); // a(float): the twin DrawingReader writes this xfrm rot through setAngle
                Element off = (Element)StyleParser.getChildByName(node, "off");
                float x;
                float y;
                if(off != null) {
                    // An x of 1270000 EMUs is 100 points, which is then multiplied by
                    // pixelsPerPoint like every other length here.
                    x = NumberParser2.a(off.attributeValue("x"), 0) / 12700.0F * MeasureUtil.pixelsPerPoint;
                    y = NumberParser2.a(off.attributeValue("y"), 0) / 12700.0F * MeasureUtil.pixelsPerPoint;
                } else {
                    y = 0.0F;
                    x = 0.0F;
                }

                Element ext = (Element)StyleParser.getChildByName(node, "ext");
                float width;
                float height;
                if(ext != null) {
                    width = NumberParser2.a(ext.attributeValue("cx"), 0) / 12700.0F * MeasureUtil.pixelsPerPoint;
                    height = NumberParser2.a(ext.attributeValue("cy"), 0) / 12700.0F * MeasureUtil.pixelsPerPoint;
                } else {
                    height = 0.0F;
                    width = 0.0F;
                }

                if(topLevel != 0) {
                    // Outside a chart, odd-level shapes are reset to start row and column 0 before
                    // their bounds are set; shapes of type 21 keep their bounds.
                    if(!this.inChart) {
                        shape.setStartRow(0);
                        shape.setStartColumn(0);
                    }

                    if(shape.getType() != 21) {
                        shape.setBounds(x, y, x + width, y + height, true);
                    }
                } else {
                    // A group's own bounds are its child space, chOff to chOff + chExt, so its
                    // children's off and ext, read at level 3, fall inside it; a missing chOff or
                    // chExt counts as 0.
                    Element chOff = (Element)StyleParser.getChildByName(node, "chOff");
                    float childX;
                    float childY;
                    if(chOff != null) {
                        childX = NumberParser2.a(chOff.attributeValue("x"), 0) / 12700.0F * MeasureUtil.pixelsPerPoint;
                        childY = NumberParser2.a(chOff.attributeValue("y"), 0) / 12700.0F * MeasureUtil.pixelsPerPoint;
                    } else {
                        childY = 0.0F;
                        childX = 0.0F;
                    }

                    Element chExt = (Element)StyleParser.getChildByName(node, "chExt");
                    float childWidth;
                    float childHeight;
                    if(chExt != null) {
                        childWidth = NumberParser2.a(chExt.attributeValue("cx"), 0) / 12700.0F * MeasureUtil.pixelsPerPoint;
                        childHeight = NumberParser2.a(chExt.attributeValue("cy"), 0) / 12700.0F * MeasureUtil.pixelsPerPoint;
                    } else {
                        childHeight = 0.0F;
                        childWidth = 0.0F;
                    }

                    float childRight = childX + childWidth;
                    float childBottom = childY + childHeight;
                    shape.setBounds(childX, childY, childRight, childBottom, true);
                    // Only a nested group records its outer frame and is mirrored about its centre
                    // here; a top-level group gets its frame from the cell anchor instead.
                    if(level == 4) {
                        shape.setGroupBounds(x, y, width, height); // choice: b(x, y, w, h) read as the group frame setter
                    }

                    if((flipH || flipV) && level == 4) {
                        ObjectRotator.mirrorAcrossCenter(shape, flipH, flipV);
                    }

                    // The record keeps both the outer frame and the child space, so a later step
                    // can map child coordinates into the frame; readGroup stores it in stateMap.
                    if(bounds != null) {
                        bounds.flipH = flipH;
                        bounds.flipV = flipV;
                        bounds.rotation = angle;
                        bounds.childLeft = childX;
                        bounds.childRight = childRight;
                        bounds.childTop = childY;
                        bounds.childBottom = childBottom;
                        bounds.left = x;
                        bounds.right = x + width;
                        bounds.top = y;
                        bounds.bottom = y + height;
                    }
                }
            } else if(node.getName().equalsIgnoreCase("twoCellAnchor")) {
                // A missing col, colOff, row or rowOff element counts as 0; a present one is read
                // with -1 as the second argument.
                Element from = (Element)StyleParser.getChildByName(node, "from");
                int fromColumn;
                int fromColumnOffset;
                int fromRow;
                int fromRowOffset;
                if(from != null) {
                    Element column = (Element)StyleParser.getChildByName(from, "col");
                    if(column != null) {
                        fromColumn = NumberParser2.a(column.getText(), -1);
                    } else {
                        fromColumn = 0;
                    }

                    Element columnOffset = (Element)StyleParser.getChildByName(from, "colOff");
                    if(columnOffset != null) {
                        fromColumnOffset = NumberParser2.a(columnOffset.getText(), -1);
                    } else {
                        fromColumnOffset = 0;
                    }

                    Element row = (Element)StyleParser.getChildByName(from, "row");
                    if(row != null) {
                        fromRow = NumberParser2.a(row.getText(), -1);
                    } else {
                        fromRow = 0;
                    }

                    Element rowOffset = (Element)StyleParser.getChildByName(from, "rowOff");
                    if(rowOffset != null) {
                        fromRowOffset = NumberParser2.a(rowOffset.getText(), -1);
                    } else {
                        fromRowOffset = 0;
                    }
                } else {
                    fromRowOffset = 0;
                    fromColumn = 0;
                    fromColumnOffset = 0;
                    fromRow = 0;
                }

                Element to = (Element)StyleParser.getChildByName(node, "to");
                int toColumnOffset;
                int toRow;
                int toRowOffset;
                int toColumn;
                if(to != null) {
                    Element column = (Element)StyleParser.getChildByName(to, "col");
                    if(column != null) {
                        toColumn = NumberParser2.a(column.getText(), -1);
                    } else {
                        toColumn = 0;
                    }

                    Element columnOffset = (Element)StyleParser.getChildByName(to, "colOff");
                    if(columnOffset != null) {
                        toColumnOffset = NumberParser2.a(columnOffset.getText(), -1);
                    } else {
                        toColumnOffset = 0;
                    }

                    Element row = (Element)StyleParser.getChildByName(to, "row");
                    if(row != null) {
                        toRow = NumberParser2.a(row.getText(), -1);
                    } else {
                        toRow = 0;
                    }

                    Element rowOffset = (Element)StyleParser.getChildByName(to, "rowOff");
                    if(rowOffset != null) {
                        toRowOffset = NumberParser2.a(rowOffset.getText(), -1);
                    } else {
                        toRowOffset = 0;
                    }
                } else {
                    toRowOffset = 0;
                    toColumnOffset = 0;
                    toRow = 0;
                    toColumn = 0;
                }

                // Only levels 1 and 2, the ones readAnchors passes, set a cell anchor.
                if(level < 3) {
                    // Within one column, an end offset left of the start is raised to the start.
                    // For example, colOff 50800 to colOff 25400 in the same column ends at 50800,
                    // so the extent inside that cell cannot be negative; rows are treated the same
                    // way.
                    if(fromColumn == toColumn && toColumnOffset < fromColumnOffset) {
                        toColumnOffset = fromColumnOffset;
                    }

                    int endRowOffset = fromRow == toRow && toRowOffset < fromRowOffset ? fromRowOffset : toRowOffset;
                    shape.setStartRow(fromRow);
                    shape.setStartColumn(fromColumn);
                    // Offsets are EMUs: 25400 / 12700 = 2 points, stored as 2 × pixelsPerPoint.
                    float left = fromColumnOffset / 12700.0F;
                    shape.setStartXOffset(MeasureUtil.pixelsPerPoint * left);
                    float top = fromRowOffset / 12700.0F;
                    shape.setStartYOffset(MeasureUtil.pixelsPerPoint * top);
                    shape.setEndRow(toRow);
                    shape.setEndColumn(toColumn);
                    float right = toColumnOffset / 12700.0F;
                    shape.setEndXOffset(MeasureUtil.pixelsPerPoint * right);
                    float bottom = endRowOffset / 12700.0F;
                    shape.setEndYOffset(MeasureUtil.pixelsPerPoint * bottom);
                    // A shape of type 1 and subtype 20 that stays in one column has its end
                    // narrowed to its own width from the start offset when the anchor is more than
                    // one pixel wider. A zero-width shape of type 0 within one column gets an end
                    // offset equal to its start.
                    if(shape.getType() == 1 && shape.getSubType() == 20 && fromColumn == toColumn) {
                        float shapeWidth = shape.getWidth();
                        if((toColumnOffset - fromColumnOffset) / 12700.0F * MeasureUtil.pixelsPerPoint - shapeWidth > 1.0F) {
                            shape.setEndXOffset(MeasureUtil.pixelsPerPoint * left + shapeWidth);
                        }
                    } else if(shape.getWidth() == 0.0F && shape.getType() == 0 && shape.getStartColumn() == shape.getEndColumn()) {
                        shape.setEndXOffset(shape.getStartXOffset()); // choice: bq/bu read as the start/end column, br as the start x offset (a zero-width shape within one column)
                    }

                    // Only a group read from an anchor (level 2) with a bounds record gets the
                    // cell position copied into that record.
                    if(level == 2 && bounds != null) {
                        bounds.topRow = fromRow;
                        bounds.leftColumn = fromColumn;
                        bounds.leftOffset = left * MeasureUtil.pixelsPerPoint;
                        bounds.topOffset = top * MeasureUtil.pixelsPerPoint;
                        bounds.bottomRow = toRow;
                        bounds.rightColumn = toColumn;
                        bounds.rightOffset = right * MeasureUtil.pixelsPerPoint;
                        bounds.bottomOffset = bottom * MeasureUtil.pixelsPerPoint;
                    }
                }
            } else if(node.getName().equalsIgnoreCase("oneCellAnchor")) {
                if(this.importContext.shapeUtil.byteFlags == null) {
                    this.importContext.shapeUtil.byteFlags = new HashMap<>();
                }

                // Every shape placed by a oneCellAnchor gets flag 9 in byteFlags under its object
                // id, the same value readDrawingPart gives VML shapes.
                this.importContext.shapeUtil.byteFlags.put(shape.getObjectId(), (byte)9);
                Element from = (Element)StyleParser.getChildByName(node, "from");
                int fromColumn;
                int fromRow;
                int fromColumnOffset;
                int fromRowOffset;
                if(from != null) {
                    Element column = (Element)StyleParser.getChildByName(from, "col");
                    if(column != null) {
                        fromColumn = NumberParser2.a(column.getText(), -1);
                    } else {
                        fromColumn = 0;
                    }

                    Element columnOffset = (Element)StyleParser.getChildByName(from, "colOff");
                    if(columnOffset != null) {
                        fromColumnOffset = NumberParser2.a(columnOffset.getText(), -1);
                    } else {
                        fromColumnOffset = 0;
                    }

                    Element row = (Element)StyleParser.getChildByName(from, "row");
                    if(row != null) {
                        fromRow = NumberParser2.a(row.getText(), -1);
                    } else {
                        fromRow = 0;
                    }

                    Element rowOffset = (Element)StyleParser.getChildByName(from, "rowOff");
                    if(rowOffset != null) {
                        fromRowOffset = NumberParser2.a(rowOffset.getText(), -1);
                    } else {
                        fromRowOffset = 0;
                    }
                } else {
                    fromRowOffset = 0;
                    fromColumn = 0;
                    fromRow = 0;
                    fromColumnOffset = 0;
                }

                Element ext = (Element)StyleParser.getChildByName(node, "ext");
                float width;
                float height;
                if(ext != null) {
                    // A missing cx or cy inside ext is read with -1 as the second argument, while
                    // a missing ext element gives a size of 0.
                    width = NumberParser2.a(ext.attributeValue("cx"), -1) / 12700.0F * MeasureUtil.pixelsPerPoint;
                    height = NumberParser2.a(ext.attributeValue("cy"), -1) / 12700.0F * MeasureUtil.pixelsPerPoint;
                } else {
                    height = 0.0F;
                    width = 0.0F;
                }

                float left = fromColumnOffset / 12700.0F * MeasureUtil.pixelsPerPoint;
                float top = fromRowOffset / 12700.0F * MeasureUtil.pixelsPerPoint;
                float right = left + width;
                float bottom = top + height;
                if(level < 3) {
                    shape.setStartRow(fromRow);
                    shape.setStartColumn(fromColumn);
                    shape.setStartXOffset(left);
                    shape.setStartYOffset(top);
                    // The end row and column are set to -100 and the size comes from ext instead
                    // of a second cell; the bounds record gets the same -100 markers.
                    shape.setEndRow(-100);
                    shape.setEndColumn(-100);
                    shape.setSize(width, height); // choice: a(width, height) read as the written setSize
                    if(level == 2 && bounds != null) {
                        bounds.topRow = fromRow;
                        bounds.leftColumn = fromColumn;
                        bounds.leftOffset = left;
                        bounds.topOffset = top;
                        bounds.bottomRow = -100;
                        bounds.rightColumn = -100;
                        bounds.rightOffset = right;
                        bounds.bottomOffset = bottom;
                    }
                }
            } else if(node.getName().equalsIgnoreCase("absoluteAnchor")) {
                Element pos = (Element)StyleParser.getChildByName(node, "pos");
                if(pos != null) {
                    positions.add(NumberParser2.a(pos.attributeValue("x"), -1));
                    positions.add(NumberParser2.a(pos.attributeValue("y"), -1));
                }

                Element ext = (Element)StyleParser.getChildByName(node, "ext");
                if(ext != null) {
                    positions.add(NumberParser2.a(ext.attributeValue("cx"), -1));
                    positions.add(NumberParser2.a(ext.attributeValue("cy"), -1));
                }
            } else if(node.getName().equalsIgnoreCase("relSizeAnchor")) {
                // relSizeAnchor coordinates are fractions of the chart's size. They are read as
                // floats and stored unchanged as the offsets, and a missing from, to, x or y gives
                // 0.
                Element from = (Element)StyleParser.getChildByName(node, "from");
                float toY;
                float fromX;
                float fromY;
                if(from != null) {
                    Element xElement = (Element)StyleParser.getChildByName(from, "x");
                    if(xElement != null) {
                        String text = xElement.getText();
                        toY = 0.0F;
                        fromX = NumberParser2.a(text, 0.0F);
                    } else {
                        toY = 0.0F;
                        fromX = 0.0F;
                    }

                    Element yElement = (Element)StyleParser.getChildByName(from, "y");
                    fromY = yElement != null ? NumberParser2.a(yElement.getText(), 0.0F) : 0.0F;
                } else {
                    toY = 0.0F;
                    fromY = 0.0F;
                    fromX = 0.0F;
                }

                Element to = (Element)StyleParser.getChildByName(node, "to");
                float toX;
                if(to != null) {
                    Element xElement = (Element)StyleParser.getChildByName(to, "x");
                    toX = xElement != null ? NumberParser2.a(xElement.getText(), 0.0F) : 0.0F;
                    Element yElement = (Element)StyleParser.getChildByName(to, "y");
                    if(yElement != null) {
                        toY = NumberParser2.a(yElement.getText(), 0.0F);
                    }
                } else {
                    toX = 0.0F;
                }

                // Outside a chart a relSizeAnchor sets nothing.
                if(this.inChart) {
                    shape.setStartXOffset(fromX);
                    shape.setStartYOffset(fromY);
                    shape.setEndXOffset(toX);
                    shape.setEndYOffset(toY);
                }
            }
        }
    }

    /**
     * Follows pic, nvPicPr, cNvPicPr, extLst, ext and cameraTool down from the anchor; a missing
     * step anywhere gives false. readAnchors uses this to keep an AlternateContent anchor only
     * when its picture is a camera picture.
     */
    private boolean hasCameraTool(Node anchor) {
        Node node = StyleParser.getChildByName(anchor, "pic");
        if(node != null) {
            node = StyleParser.getChildByName(node, "nvPicPr");
        }

        if(node != null) {
            node = StyleParser.getChildByName(node, "cNvPicPr");
        }

        if(node != null) {
            node = StyleParser.getChildByName(node, "extLst");
        }

        if(node != null) {
            node = StyleParser.getChildByName(node, "ext");
        }

        return node != null && StyleParser.getChildByName(node, "cameraTool") != null;
    }

    /**
     * Reads a cxnSp through applyShapeProps with no existing shape, then names it, stores it in
     * shapesById under its cNvPr id and records its stCxn/endCxn pair in connectorLinks. Returns
     * null when nvCxnSpPr, cNvPr or spPr is missing, or when applyShapeProps gave no shape.
     */
    private ShapeObject readConnector(Element connectorElement, int level, Object[] groupProps, float[] scale) {
        Element nvCxnSpPr = (Element)StyleParser.getChildByName(connectorElement, "nvCxnSpPr");
        ShapeObject shape = null;
        if(nvCxnSpPr != null) {
            Element cNvPr = (Element)StyleParser.getChildByName(nvCxnSpPr, "cNvPr");
            if(cNvPr != null) {
                int shapeId = NumberParser2.a(cNvPr.attributeValue("id"), -1);
                String name = cNvPr.attributeValue("name");
                String description = cNvPr.attributeValue("descr");
                String title = cNvPr.attributeValue("title");
                Element spPr = (Element)StyleParser.getChildByName(connectorElement, "spPr");
                if(spPr != null) {
                    shape = this.applyShapeProps(spPr, null, description, level, shapeId, groupProps, (Element)StyleParser.getChildByName(connectorElement, "style"), scale);
                }

                if(shape != null) {
                    if(name != null) {
                        shape.setEditable(false);
                        shape.setName(name);
                    }

                    // Title and description are applied only when StyleParser.hasText accepts
                    // them.
                    if(StyleParser.hasText(title)) {
                        shape.setNameText(title); // choice: the cNvPr title goes to the shape's name text (setNameText takes a title)
                    }

                    if(StyleParser.hasText(description)) {
                        shape.setDescription(description);
                    }

                    this.shapesById.put(shapeId, shape);
                    Element hlinkClick = (Element)StyleParser.getChildByName(cNvPr, "hlinkClick");
                    if(hlinkClick != null) {
                        FileLink link = DrawingMlConverter.createLink(27, hlinkClick, this.resolver, this.host);
                        if(link != null) {
                            shape.setHyperlink(link);
                        }
                    }
                }
            }

            // A missing stCxn or endCxn is stored as id -1 with index 0, which resolves to no
            // shape later.
            Element cNvCxnSpPr = (Element)StyleParser.getChildByName(nvCxnSpPr, "cNvCxnSpPr");
            if(cNvCxnSpPr != null) {
                Element stCxn = (Element)StyleParser.getChildByName(cNvCxnSpPr, "stCxn");
                int startId;
                int startIndex;
                if(stCxn != null) {
                    startId = NumberParser2.a(stCxn.attributeValue("id"), -1);
                    startIndex = NumberParser2.a(stCxn.attributeValue("idx"), -1);
                } else {
                    startIndex = 0;
                    startId = -1;
                }

                Element endCxn = (Element)StyleParser.getChildByName(cNvCxnSpPr, "endCxn");
                int endIndex;
                int endId;
                if(endCxn != null) {
                    endId = NumberParser2.a(endCxn.attributeValue("id"), -1);
                    endIndex = NumberParser2.a(endCxn.attributeValue("idx"), -1);
                } else {
                    endIndex = 0;
                    endId = -1;
                }

                // These pairs are resolved only in readAnchors after every anchor is read, which
                // also covers connectors that come before the shapes they join.
                if(shape != null) {
                    this.connectorLinks.put(shape, new int[]{startId, startIndex, endId, endIndex});
                }
            }
        }

        return shape;
    }

    /**
     * Reads an sp. A ShapeHelper over txBody may supply a word-art frame, which applyShapeProps
     * completes as the existing shape and which then receives its text through ShapeHelper.apply.
     * cNvPr supplies the name, description, title, shapesById entry and hyperlink, and spLocks
     * sets the lock flags. Any resulting shape with a txBody whose type is not 2 has its text
     * parsed by the import manager. Returns null when nvSpPr, cNvPr or spPr is missing, or when
     * applyShapeProps gave no shape.
     */
    public ShapeObject readShape(Element shapeElement, int level, Object[] groupProps, float[] scale) throws CloneNotSupportedException {
        Element nvSpPr = (Element)StyleParser.getChildByName(shapeElement, "nvSpPr");
        ShapeObject shape = null;
        if(nvSpPr != null) {
            Element cNvPr = (Element)StyleParser.getChildByName(nvSpPr, "cNvPr");
            if(cNvPr != null) {
                int shapeId = NumberParser2.a(cNvPr.attributeValue("id"), -1);
                String name = cNvPr.attributeValue("name");
                String description = cNvPr.attributeValue("descr");
                String title = cNvPr.attributeValue("title");
                Element spPr = (Element)StyleParser.getChildByName(shapeElement, "spPr");
                if(spPr != null) {
                    Element style = (Element)StyleParser.getChildByName(shapeElement, "style");
                    Element txBody = (Element)StyleParser.getChildByName(shapeElement, "txBody");
                    ShapeHelper textParser = new ShapeHelper(txBody);
                    ShapeObject textShape = textParser.createWordArtFrame(this.host, null);
                    shape = this.applyShapeProps(spPr, textShape, description, level, shapeId, groupProps, style, scale);
                    // The frame's text is applied only after applyShapeProps, so that the frame
                    // has its geometry, style and registration first.
                    if(textShape != null) {
                        textParser.apply(textShape, this.importContext, this.resolver);
                    }
                }

                if(shape != null) {
                    if(name != null) {
                        shape.setEditable(false);
                        shape.setName(name);
                    }

                    if(description != null && description.length() > 0) {
                        shape.setDescription(description);
                    }

                    if(title != null && title.length() > 0) {
                        shape.setNameText(title); // choice: the cNvPr title goes to the shape's name text (setNameText takes a title)
                    }

                    this.shapesById.put(shapeId, shape);
                    Element hlinkClick = (Element)StyleParser.getChildByName(cNvPr, "hlinkClick");
                    if(hlinkClick != null) {
                        FileLink link = DrawingMlConverter.createLink(27, hlinkClick, this.resolver, this.host);
                        if(link != null) {
                            shape.setHyperlink(link);
                        }
                    }
                }
            }

            Element cNvSpPr = (Element)StyleParser.getChildByName(nvSpPr, "cNvSpPr");
            if(cNvSpPr != null && shape != null) {
                // Each lock attribute changes its flag only when present, and an absent one leaves
                // the current setting; ValueUtil.isFalseValue decides which of the two values a
                // present attribute gives.
                Element spLocks = (Element)StyleParser.getChildByName(cNvSpPr, "spLocks");
                if(spLocks != null) {
                    String noChangeAspect = spLocks.attributeValue("noChangeAspect");
                    if(noChangeAspect != null) {
                        if(ValueUtil.isFalseValue(noChangeAspect)) {
                            shape.setLockAspectRatio(1);
                        } else {
                            shape.setLockAspectRatio(0);
                        }
                    }

                    String noGroup = spLocks.attributeValue("noGrp");
                    if(noGroup != null) {
                        if(ValueUtil.isFalseValue(noGroup)) {
                            shape.setGroupable(false); // choice: the group permission noGrp clears, as setSelectable below for noSelect (GroupShape.setGroupable, the same flag)
                        } else {
                            shape.setGroupable(true);
                        }
                    }

                    String noRotation = spLocks.attributeValue("noRot");
                    if(noRotation != null) {
                        if(ValueUtil.isFalseValue(noRotation)) {
                            shape.setNoRotation(true);
                        } else {
                            shape.setNoRotation(false);
                        }
                    }

                    String noSelect = spLocks.attributeValue("noSelect");
                    if(noSelect != null) {
                        if(ValueUtil.isFalseValue(noSelect)) {
                            shape.setSelectable(false);
                        } else {
                            shape.setSelectable(true);
                        }
                    }
                }
            }
        }

        Element style = (Element)StyleParser.getChildByName(shapeElement, "style");
        Element txBody = (Element)StyleParser.getChildByName(shapeElement, "txBody");
        // Shapes of type 2 skip this generic text-body parse.
        if(txBody != null && shape != null && shape.getType() != 2) {
            this.importContext.getManager().parseTextBody(shape, txBody, null, this.resolver, false, null, false, -1);
        }

        return shape;
    }

    public HashMap<Integer, ShapeObject> getShapesById() {
        return this.shapesById;
    }

    /**
     * Imports the sheet's VML part and then its comments part. OLE object entries are collected
     * into vmlReader.oleObjects by shapeId before any VML shape is converted. Then every VML shape
     * element is converted, stored in shapesById under its object id and flagged in byteFlags, and
     * shapes of type 10 are indexed by cell. Each comment whose ref matches such a shape gets its
     * rich text as the shape's text, is made visible and is recorded in the cell attributes. The
     * comments part is read even without vmlRoot, but then no shape matches.
     */
    public void readDrawingPart(XLSXToSS converter, Element oleObjectsElement, RelationResolver relations, Node vmlRoot, String vmlPath, String commentsPath, CellAttrWriter cellWriter) {
        if(vmlRoot != null && vmlRoot.getNodeType() == 1) {
            List vmlNodes = ((Element)vmlRoot).content();
            if(vmlNodes == null) {
                return;
            }

            // Same lazy setup as findVmlShape, but on the VML part's own path rather than the
            // sheet's.
            if(this.vmlReader == null) {
                this.vmlReader = new ShapeImporter(vmlPath, this.importContext);
                this.vmlReader.a(this.workbook);
                this.vmlReader.a(converter);
                this.vmlReader.setRelations(this.importContext.loadPartRelationships(vmlPath));
                this.vmlReader.a(this.importContext.getRelationshipHelper().getIndexedColors()); // choice: the workbook's indexed colours that XLSXToSS stores with setIndexedColors
            } else {
                this.vmlReader.begin(vmlPath);
                this.vmlReader.a(this.workbook);
                this.vmlReader.setRelations(this.importContext.loadPartRelationships(vmlPath));
            }

            if(oleObjectsElement != null) {
                List oleNodes = oleObjectsElement.content();
                if(oleNodes != null) {
                    if(this.vmlReader.oleObjects == null) {
                        this.vmlReader.oleObjects = new HashMap<>();
                    }

                    int size = oleNodes.size();
                    for(int i = 0; i < size; ++i) {
                        Node oleNode = (Node)oleNodes.get(i);
                        if(oleNode.getNodeType() == 1) {
                            Element wrapper = (Element)oleNode;
                            // An AlternateContent wrapper is replaced by its Choice's oleObject.
                            // Without one the wrapper itself is read, and since it has no shapeId
                            // attribute nothing is stored for it.
                            if("AlternateContent".equals(wrapper.getName())) {
                                Element choice = wrapper.element("Choice");
                                if(choice != null) {
                                    Node oleObject = choice.element("oleObject");
                                    if(oleObject != null) {
                                        oleNode = oleObject;
                                    }
                                }
                            }

                            Element oleElement = (Element)oleNode;
                            String shapeId = oleElement.attributeValue("shapeId");
                            String relationId = oleElement.attributeValue("id");
                            String target = this.importContext.resolveTargetPath(relations, relationId, null, 0);
                            String objectPath = this.importContext.getPartPath(target); // choice: e(String) read as getPartPath, the part extracted to its temp file
                            // The aspect is taken from dvAspect, or DrawAspect when that is
                            // absent. DVASPECT_ICON or Icon, in any letter case, gives 1 and
                            // anything else 0, stored next to the extracted part path.
                            String aspect = oleElement.attributeValue("dvAspect");
                            if(aspect == null) {
                                aspect = oleElement.attributeValue("DrawAspect");
                            }

                            Object[] oleInfo = {objectPath,
                                    aspect != null && (aspect.equalsIgnoreCase("DVASPECT_ICON") || aspect.equalsIgnoreCase("Icon"))
                                    ? 1 : 0};
                            if(shapeId != null) {
                                this.vmlReader.oleObjects.put(shapeId, oleInfo);
                            }
                        }
                    }
                }
            }

            int size = vmlNodes.size();
            for(int i = 0; i < size; ++i) {
                Node vmlNode = (Node)vmlNodes.get(i);
                String name = vmlNode.getName();
                if(ShapeReader.a(name, true) && !"SHAPETYPE".equalsIgnoreCase(name)) {
                    EditableObject vmlShape = this.vmlReader.a((Element)vmlNode, 27, false);
                    if(this.importContext.shapeUtil.byteFlags == null) {
                        this.importContext.shapeUtil.byteFlags = new HashMap<>();
                    }

                    this.importContext.shapeUtil.byteFlags.put(vmlShape.getObjectId(), (byte)9);
                    ShapeObject shape = (ShapeObject)vmlShape;
                    // VML shapes are keyed by object id here, not by a cNvPr id as the DrawingML
                    // readers do.
                    this.shapesById.put(vmlShape.getObjectId(), shape);
                    if(vmlShape.getType() == 10) {
                        if(this.shapesByCell == null) {
                            this.shapesByCell = new HashMap<>();
                        }

                        // A shape whose start column is 2 and start row is 5 gets the key "c2r5";
                        // the comment loop below builds its key in the same column-then-row order
                        // from the parsed ref.
                        String cellKey = "c" + vmlShape.getStartColumn() + "r" + vmlShape.getStartRow();
                        this.shapesByCell.put(cellKey, shape);
                    } else {
                        // Every VML shape that is not of type 10 is made visible at once; type 10
                        // shapes are made visible only when a comment attaches text to them.
                        vmlShape.setHideState(0); // choice: p(int) is the hide state, as p(1) on a hidden cNvPr above
                    }
                } else if("shapelayout".equalsIgnoreCase(name)) {
                    // A shapelayout element both parses its rules and applies them to the file
                    // context and shape util right away, for the shapes read after it.
                    this.importContext.getLoadState().parseRules(vmlNode); // choice: LoadState reads the shapelayout RULES, as the HTML twins do
                    this.importContext.getLoadState().applyRules(27, this.importContext.getContext(), this.importContext.shapeUtil);
                }
            }
        }

        Element commentsRoot = this.importContext.readRootElement(commentsPath);
        if(commentsRoot != null && "comments".equalsIgnoreCase(commentsRoot.getName())) {
            List sections = commentsRoot.content();
            ArrayList authors = new ArrayList<>();
            int size = sections.size();
            for(int i = 0; i < size; ++i) {
                Node section = (Node)sections.get(i);
                String name = section.getName();
                if(section.getNodeType() == 1) {
                    if("commentList".equalsIgnoreCase(name)) {
                        List comments = ((Element)section).content();
                        int count = comments.size();
                        for(int k = 0; k < count; ++k) {
                            Node comment = (Node)comments.get(k);
                            String commentName = comment.getName();
                            if(comment.getNodeType() == 1 && "comment".equalsIgnoreCase(commentName)) {
                                // Each comment's ref is parsed against the sheet and turned into
                                // the same column-then-row key the VML loop stored, so a note and
                                // its comment meet only when both name the same start cell.
                                FormulaToken cell = ReferenceParser.parseCellOrRange(((Element)comment).attributeValue("ref"), this.workbook.getWorkbook().getSheet()); // choice: as the first-commit XLSX twin ReadPivot parses a ref attribute (parseCellOrRange(ref, book.getSheet())); m().e() read as the sheet's workbook, as above
                                String cellKey = "c" + cell.indexB + "r" + cell.indexA;
                                ShapeObject note;
                                if(this.shapesByCell != null) {
                                    note = this.shapesByCell.get(cellKey);
                                } else {
                                    note = null;
                                }

                                if(note != null) {
                                    Element text = (Element)StyleParser.getChildByName(comment, "text");
                                    if(text != null) {
                                        Object parsed = converter.processSi(text);
                                        ComposeElement composeElement;
                                        if(parsed instanceof Object[]) {
                                            Object[] runs = (Object[])parsed;
                                            // An empty run array still gives one run holding a
                                            // carriage return, so the note gets an empty
                                            // paragraph; a result that is not an array gives no
                                            // element at all.
                                            if(runs.length == 0) {
                                                composeElement = converter.getComPoseElement((Object[])new Object[]{new Object[]{null, '\r'}});
                                            } else {
                                                composeElement = converter.getComPoseElement(runs);
                                            }
                                        } else {
                                            composeElement = null;
                                        }

                                        SolidObjectEditor content = note.K();
                                        TextObject textObject;
                                        // Unless the note's content already has content type 7,
                                        // its old content entry is cleared from the record and a
                                        // new TextObject is attached to the note.
                                        if(content != null && content.getContentType() == 7) {
                                            textObject = (TextObject)content;
                                        } else {
                                            textObject = null;
                                        }

                                        if(textObject == null) {
                                            int contentIndex = note.getContentIndex();
                                            if(contentIndex >= 0 && contentIndex != Integer.MAX_VALUE) {
                                                this.host.setObject(48, contentIndex, null); // choice: as GroupShape.clear releases its content entry (setObject(48, getContentIndex(), null))
                                            }

                                            textObject = new TextObject(this.host, 12);
                                            note.setTextObject(textObject);
                                        }

                                        textObject.setEditingRange(composeElement, null);
                                        note.setHideState(0); // choice: as above
                                        // The note's getId value is written into the cell
                                        // attributes at its start row and column.
                                        cellWriter.setCellExtAttr(note.getStartRow(), note.getStartColumn(), 32716, note.getId());
                                        // A note without a description gets a fixed prefix
                                        // followed by the comment text.
                                        if(note.getDescription() == null && composeElement != null) {
                                            note.setDescription("\u6587\u672c\u6846:" + composeElement.getText());
                                        }
                                    }
                                }
                            }
                        }
                    } else if("authors".equalsIgnoreCase(name)) {
                        List authorNodes = ((Element)section).content();
                        int count = authorNodes.size();
                        for(int k = 0; k < count; ++k) {
                            Node author = (Node)authorNodes.get(k);
                            String authorName = author.getName();
                            if(author.getNodeType() == 1 && "author".equalsIgnoreCase(authorName)) {
                                authors.add(((Element)author).getText());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Switching to another view also switches the record, and the same view leaves everything as
     * is; unlike init, the WPDocument and theme copies are not rebuilt.
     */
    public void setWorkbook(SheetView workbook) {
        if(!workbook.equals(this.workbook)) {
            this.workbook = workbook;
            this.host = workbook.getRecord();
        }
    }

    /**
     * Points the instance at a sheet part. The WPDocument is rebuilt the first time and whenever
     * the view changes, which is why this.workbook is assigned only at the end: the equality test
     * must compare against the previous view. The theme style lists are cloned so that clearCaches
     * and release can empty the copies without touching the theme's own Vectors; without a
     * fontMapper, copies from an earlier call are kept.
     */
    public void init(SheetView workbook, RelationResolver resolver, OoxmlDocument importContext, String sheetPath) {
        this.host = workbook.getRecord();
        this.resolver = resolver;
        this.currentShape = null;
        this.importContext = importContext;
        this.sheetPath = sheetPath;
        if(this.wpDocument == null || !workbook.equals(this.workbook)) {
            this.wpDocument = new WPDocument(this.host, 12);
            importContext.getManager().attach(workbook.getRecord(), this.wpDocument, null); // choice: e() read as the sheet's record (attach takes a DoorsRecord), which the constructor takes through getRecord()
        }

        if(importContext.fontMapper != null) { // choice: e is the theme (fontMapper) and d/e/f its fill, line and effect style lists, as in the first-commit twin passage DiagramLoader:2645 that clones the same three lists for applyStyle
            this.savedElements1 = importContext.fontMapper.getFillStyles() == null ? null : (Vector)importContext.fontMapper.getFillStyles().clone();
            this.savedElements2 = importContext.fontMapper.getLineStyles() == null ? null : (Vector)importContext.fontMapper.getLineStyles().clone();
            this.savedElements3 = importContext.fontMapper.getEffectStyles() == null ? null : (Vector)importContext.fontMapper.getEffectStyles().clone();
        }

        this.workbook = workbook;
    }

    /**
     * Only controls wrapped in AlternateContent with a Choice holding a control element that has a
     * non-empty id are passed on; bare control elements are not read.
     */
    public void readControls(Element controlsElement, HashMap<Integer, ShapeObject> shapes, RelationResolver relations) {
        List controls = controlsElement.elements();
        if(controls != null) {
            int size = controls.size();
            for(int i = 0; i < size; ++i) {
                Element wrapper = (Element)controls.get(i);
                if(wrapper != null && "AlternateContent".equals(wrapper.getName())) {
                    Element choice = wrapper.element("Choice");
                    if(choice != null) {
                        Element control = choice.element("control");
                        if(control != null) {
                            String controlId = control.attributeValue("id");
                            if(controlId != null && controlId.length() > 0) {
                                this.readOcxControl(controlId, shapes, control, relations);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads every anchor under a drawing root: a sheet's drawing part, or a chart's own drawing
     * when inChart is set. Each anchor's children are read in a fixed order (sp, grpSp, pic, ink
     * content part, graphic frame, cxnSp, slicer fallback), each one found replacing currentShape.
     * That shape then gets its anchor position, print flag and anchor type, and a chart met in
     * this anchor has its drawing read by a recursive call. After the loop, connector ends become
     * getId values in linkInfo. An exception is printed and ends the loop, and the result is
     * whether currentShape is non-null at the end.
     */
    public boolean readAnchors(Element drawingRoot, int chartMode, boolean chartFlag, XLSXToSS converter) {
        if(drawingRoot == null) {
            return false;
        }

        try {
            List anchors = drawingRoot.content();
            // One scale array serves the whole pass, including every group, which rewrites it in
            // place.
            float[] scale = new float[]{1.0F, 1.0F, 1.0F, 1.0F};
            int size = anchors.size();
            for(int i = 0; i < size; ++i) {
                Node anchor = (Node)anchors.get(i);
                if(anchor.getNodeType() == 1 && anchor != null) {
                    // Without a VML node, an AlternateContent anchor is replaced by the
                    // twoCellAnchor in its Choice. With a VML node, the second test below keeps
                    // such an anchor only when its picture carries a cameraTool. In both cases a
                    // Choice without a twoCellAnchor skips the anchor, and without a Choice the
                    // wrapper itself is read on.
                    if("AlternateContent".equals(anchor.getName()) && converter.getVmlNode() == null) {
                        Element choice = (Element)StyleParser.getChildByName(anchor, "Choice");
                        if(choice != null) {
                            anchor = StyleParser.getChildByName(choice, "twoCellAnchor");
                            if(anchor == null) {
                                continue;
                            }
                        }
                    }

                    if("AlternateContent".equals(anchor.getName())) {
                        Element choice = (Element)StyleParser.getChildByName(anchor, "Choice");
                        if(choice != null) {
                            anchor = StyleParser.getChildByName(choice, "twoCellAnchor");
                            if(anchor == null || !this.hasCameraTool(anchor)) {
                                continue;
                            }
                        }
                    }

                    Element sp = (Element)StyleParser.getChildByName(anchor, "sp");
                    if(sp != null) {
                        // Top-level shapes, pictures and connectors are read at level 1 with no
                        // group properties; a group is read at level 2.
                        this.currentShape = this.readShape(sp, 1, null, scale);
                    }

                    Element grpSp = (Element)StyleParser.getChildByName(anchor, "grpSp");
                    if(grpSp != null) {
                        this.currentShape = this.readGroup(grpSp, 2, null, scale, chartMode, chartFlag, converter);
                    }

                    Element pic = (Element)StyleParser.getChildByName(anchor, "pic");
                    if(pic != null) {
                        this.currentShape = this.readPicture(pic, 1, null, scale, converter);
                    }

                    // Ink content parts
                    Element inkAlternate = (Element)StyleParser.getChildByName(anchor, "AlternateContent");
                    // Ink is read only from a Choice requiring xdr14 whose contentPart's
                    // relationship target begins with "../ink/". That target becomes a package
                    // path the same way chart targets do, "../ink/ink1.xml" giving
                    // "xl/ink/ink1.xml", and the new shape of kind 1001 is filled from that part's
                    // root element.
                    if(inkAlternate != null) {
                        Element choice = inkAlternate.element("Choice");
                        if(choice != null && "xdr14".equals(choice.attributeValue("Requires"))) {
                            Element contentPart = choice.element("contentPart");
                            if(contentPart != null) {
                                String relationId = contentPart.attributeValue("id");
                                if(relationId != null) {
                                    if(this.resolver != null) {
                                        String target = this.resolver.getTargetById(relationId);
                                        if(target != null && target.startsWith("../ink/")) {
                                            Element nvContentPartPr = contentPart.element("nvContentPartPr");
                                            Element cNvPr;
                                            String inkName;
                                            int inkId;
                                            if(nvContentPartPr != null && (cNvPr = nvContentPartPr.element("cNvPr")) != null) {
                                                inkId = NumberParser2.a(cNvPr.attributeValue("id"), -1);
                                                inkName = cNvPr.attributeValue("name");
                                            } else {
                                                inkId = -1;
                                                inkName = null;
                                            }

                                            String inkPath = "xl" + target.substring(2);
                                            Element inkRoot = this.importContext.readRootElement(inkPath);
                                            if(inkRoot != null) {
                                                this.currentShape = new ShapeObject(this.host, 1001, 1, null, null);
                                                DrawingMlConverter.applyRootElement(inkRoot, this.currentShape);
                                                if(inkId != -1) {
                                                    this.currentShape.setShapeId(inkId);
                                                }

                                                if(inkName != null) {
                                                    this.currentShape.setEditable(false);
                                                    this.currentShape.setName(inkName);
                                                }

                                                ShapeUtil.applyDefaultOthers(this.currentShape);
                                                this.currentShape.setFramed(true);
                                                this.currentShape.setLocked2(true);
                                                ((AutoShapeManager)this.workbook.getShapeManager()).deleteObject(this.currentShape, false); // choice: deleteObject(shape,false) appends a loaded shape without new ids, as the first-commit ShapeRecordReader and RecordParser call it
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    Element graphicFrame = (Element)StyleParser.getChildByName(anchor, "graphicFrame");
                    // Graphic frames at anchor level are skipped inside a chart's drawing, so a
                    // chart part does not start another chart import from here.
                    if(graphicFrame != null && !this.inChart) {
                        Element nvGraphicFramePr = (Element)StyleParser.getChildByName(graphicFrame, "nvGraphicFramePr");
                        Element cNvPr;
                        int frameId;
                        String frameName;
                        if(nvGraphicFramePr != null && (cNvPr = (Element)StyleParser.getChildByName(nvGraphicFramePr, "cNvPr")) != null) {
                            frameId = NumberParser2.a(cNvPr.attributeValue("id"), -1);
                            frameName = cNvPr.attributeValue("name");
                        } else {
                            frameName = null;
                            frameId = -1;
                        }

                        Element graphic = (Element)StyleParser.getChildByName(graphicFrame, "graphic");
                        if(graphic != null) {
                            Element graphicData = (Element)StyleParser.getChildByName(graphic, "graphicData");
                            if(graphicData != null) {
                                Element legacyDrawing = (Element)StyleParser.getChildByName(graphicData, "legacyDrawing");
                                if(legacyDrawing != null) {
                                    this.currentShape = this.findVmlShape(legacyDrawing, false, converter);
                                }

                                // The same chart import as in readGroup. A shape is created unless
                                // chartMode is 1, and it is stored in currentShape so the anchor
                                // below positions it.
                                Element chartElement = (Element)StyleParser.getChildByName(graphicData, "chart");
                                if(chartElement != null) {
                                    String chartPartPath = "xl" + this.resolver.getTargetById(chartElement.attributeValue("id")).substring(2);
                                    if(chartMode != 0) {
                                        this.workbook.setChart(true);
                                    }

                                    int chartIndex = this.host.a(new ShapeStyleAttr[]{new ShapeStyleAttr()});
                                    this.chart = new ChartObject(this.host, chartIndex);
                                    if(chartMode == 1) {
                                        ((WorkBook)this.workbook.getWorkbook()).setApplicationChart(this.workbook.getSheetIndex(), this.chart);
                                    }

                                    ChartImporter chartImporter = new ChartImporter(this.importContext, converter);
                                    chartImporter.a(chartPartPath, this.host, chartIndex, chartMode, chartFlag);
                                    this.chartPath = chartImporter.a();
                                    if(chartMode != 1) {
                                        this.currentShape = new ShapeObject(this.host, this.chart, 1, null, null);
                                        this.currentShape.setObjectKind(3);
                                        if(this.currentShape != null) {
                                            ShapeRecordReader.applyDefaults(this.currentShape, this.importContext.getContext());
                                            ShapeUtil.applyDefaultOthers(this.currentShape);
                                            this.currentShape.setFramed(true);
                                            this.currentShape.setLocked2(true);
                                            if(frameId != -1) {
                                                this.currentShape.setShapeId(frameId);
                                            }

                                            if(frameName != null) {
                                                this.currentShape.setEditable(false);
                                                this.currentShape.setName(frameName);
                                            }

                                            if(this.inChart) {
                                                if(this.chart != null) {
                                                    this.chart.getShapeModel().appendObject(this.currentShape, false); // choice: x().a(shape, false) is getShapeModel().appendObject, the chart branch of the first-commit ShapeRecordReader group code
                                                }
                                            } else {
                                                ((AutoShapeManager)this.workbook.getShapeManager()).deleteObject(this.currentShape, false); // choice: deleteObject(shape,false) appends a loaded shape without new ids, as the first-commit ShapeRecordReader and RecordParser call it
                                            }
                                        }
                                    }
                                }

                                // A diagram frame is handed to a DiagramLoader. A loaded root
                                // shape is named, registered and kept in diagramShapes. A failed
                                // load leaves a named shape from createNamedShape, registered and
                                // kept in slicerShapes beside its loader in diagramBuilders.
                                // Otherwise the loader is released.
                                if("http://schemas.openxmlformats.org/drawingml/2006/diagram".equals(graphicData.attributeValue("uri"))) {
                                    DiagramLoader diagramLoader = new DiagramLoader(this.host, 27);
                                    diagramLoader.a(this);
                                    diagramLoader.load(graphicData, this.resolver, this.importContext);
                                    ShapeObject diagramShape = diagramLoader.getRoot();
                                    if(diagramShape != null) {
                                        if(this.diagramShapes == null) {
                                            this.diagramShapes = new ArrayList<>();
                                        }

                                        this.diagramShapes.add(diagramShape);
                                        this.currentShape = diagramShape;
                                        if(frameId != -1) {
                                            diagramShape.setShapeId(frameId);
                                        }

                                        if(frameName != null) {
                                            this.currentShape.setEditable(false);
                                            this.currentShape.setName(frameName);
                                        }

                                        if(this.inChart) {
                                            if(this.chart != null) {
                                                this.chart.getShapeModel().appendObject(this.currentShape, false); // choice: x().a(shape, false) is getShapeModel().appendObject, the chart branch of the first-commit ShapeRecordReader group code
                                            }
                                        } else {
                                            ((AutoShapeManager)this.workbook.getShapeManager()).deleteObject(this.currentShape, false); // choice: deleteObject(shape,false) appends a loaded shape without new ids, as the first-commit ShapeRecordReader and RecordParser call it
                                        }
                                    } else if(diagramLoader.isFailed()) {
                                        this.currentShape = diagramLoader.createNamedShape(frameId, frameName);
                                        ((AutoShapeManager)this.workbook.getShapeManager()).deleteObject(this.currentShape, false); // choice: deleteObject(shape,false) appends a loaded shape without new ids, as the first-commit ShapeRecordReader and RecordParser call it
                                        if(this.slicerShapes == null) {
                                            this.slicerShapes = new ArrayList<>();
                                        }

                                        if(this.diagramBuilders == null) {
                                            this.diagramBuilders = new ArrayList<>();
                                        }

                                        this.slicerShapes.add((ObjectContainer)this.currentShape);
                                        this.diagramBuilders.add(diagramLoader);
                                    } else {
                                        diagramLoader.release();
                                    }
                                }
                            }
                        }
                    }

                    Element cxnSp = (Element)StyleParser.getChildByName(anchor, "cxnSp");
                    if(cxnSp != null) {
                        this.currentShape = this.readConnector(cxnSp, 1, null, scale);
                    }

                    // Slicer frames are read from their fallback shape
                    Element slicerAlternate = (Element)StyleParser.getChildByName(anchor, "AlternateContent");
                    // A slicer frame is recognised by the graphicData uri inside the Choice, but
                    // what gets read is the sp in Fallback, as an ordinary shape at level 1.
                    if(slicerAlternate != null) {
                        Element choice = slicerAlternate.element("Choice");
                        Element frame;
                        Element frameGraphic;
                        Element frameData;
                        boolean isSlicer;
                        if(choice != null && (frame = choice.element("graphicFrame")) != null
                                && (frameGraphic = frame.element("graphic")) != null
                                && (frameData = frameGraphic.element("graphicData")) != null
                                && "http://schemas.microsoft.com/office/drawing/2010/slicer"
                                .equals(frameData.attributeValue("uri"))) {
                            isSlicer = true;
                        } else {
                            isSlicer = false;
                        }

                        if(isSlicer) {
                            Element fallback = slicerAlternate.element("Fallback");
                            if(fallback != null) {
                                Element fallbackShape = fallback.element("sp");
                                if(fallbackShape != null) {
                                    this.currentShape = this.readShape(fallbackShape, 1, null, scale);
                                }
                            }
                        }
                    }

                    // When a bounds record exists under the current shape's object id, the anchor
                    // is applied at level 2 so its cell position is written into that record,
                    // which is then stored back. Otherwise the anchor is applied at level 1 with
                    // no record.
                    if(this.importContext.shapeUtil.stateMap != null) {
                        if(this.currentShape != null) {
                            Bounds bounds = this.importContext.shapeUtil.stateMap.get(this.currentShape.getObjectId());
                            if(bounds != null) {
                                this.applyTransform(anchor, this.currentShape, bounds, 2, scale);
                                this.importContext.shapeUtil.stateMap.put(this.currentShape.getObjectId(), bounds);
                            } else {
                                this.applyTransform(anchor, this.currentShape, null, 1, scale);
                            }
                        }
                    } else if(this.currentShape != null) {
                        this.applyTransform(anchor, this.currentShape, null, 1, scale);
                    }

                    // A clientData element sets the print flag to 1 or 0 from fPrintsWithSheet,
                    // read with 1 as the second argument; without clientData the flag is left as
                    // it is.
                    Element clientData = (Element)StyleParser.getChildByName(anchor, "clientData");
                    if(clientData != null) {
                        boolean printsWithSheet = NumberParser2.a(clientData.attributeValue("fPrintsWithSheet"), 1) == 1;
                        if(this.currentShape != null) {
                            if(printsWithSheet) {
                                this.currentShape.setPrintFlag(1);
                            } else {
                                this.currentShape.setPrintFlag(0);
                            }
                        }
                    }

                    // editAs oneCell gives 1, absolute gives 2, and anything else, such as
                    // twoCell, gives 0. Without editAs, oneCellAnchor and absSizeAnchor give 1 and
                    // every other anchor 0.
                    String editAs = ((Element)anchor).attributeValue("editAs");
                    if(this.currentShape != null) {
                        int anchorType;
                        if(editAs != null) {
                            if(!editAs.equalsIgnoreCase("oneCell")) {
                                if(editAs.equalsIgnoreCase("absolute")) {
                                    anchorType = 2;
                                } else {
                                    anchorType = 0;
                                }
                            } else {
                                anchorType = 1;
                            }
                        } else if(!"oneCellAnchor".equalsIgnoreCase(anchor.getName())
                                && !"absSizeAnchor".equalsIgnoreCase(anchor.getName())) {
                            anchorType = 0;
                        } else {
                            anchorType = 1;
                        }

                        this.currentShape.setAnchorType(anchorType);
                    }

                    // Shapes drawn inside the chart part
                    String pendingChart = this.chartPath;
                    if(pendingChart != null) {
                        RelationResolver savedResolver = this.resolver;
                        Element chartRoot = this.importContext.readRootElement(pendingChart);
                        this.resolver = this.importContext.loadPartRelationships(this.chartPath);
                        this.chartPath = null;
                        this.inChart = true;
                        this.readAnchors(chartRoot, 0, true, converter);
                        ShapeUtil.applyTextFlags(this.host); // choice: a(record) read as the readers' end step on their record, as BiffWorkbookReader runs it after a chart's objects
                        this.inChart = false;
                        this.resolver = savedResolver;
                    }
                }
            }

            // An empty key set yields the one-element array with a null slot, which the null test
            // below skips.
            ShapeObject[] linkedShapes = this.connectorLinks.keySet().toArray(new ShapeObject[1]);
            int count = linkedShapes.length;
            for(int i = 0; i < count; ++i) {
                if(linkedShapes[i] != null) {
                    // Only shapes whose geometry type is 32 to 40 get a link entry. Each entry
                    // holds start getId, end getId, start site index and end site index, with -1
                    // for an end not found in shapesById.
                    int shapeType = linkedShapes[i].getShape().getShapeType(); // choice: x() read as the geometry's preset type, the 32-40 connector range EmbeddedObjectLoader tests on its shape kind
                    if(shapeType >= 32 && shapeType <= 40) {
                        int[] ids = this.connectorLinks.get(linkedShapes[i]);
                        ShapeObject start = this.shapesById.get(new Integer(ids[0]));
                        ShapeObject end = this.shapesById.get(new Integer(ids[2]));
                        if(this.importContext.shapeUtil.linkInfo == null) {
                            this.importContext.shapeUtil.linkInfo = new HashMap<>();
                        }

                        HashMap links = this.importContext.shapeUtil.linkInfo;
                        Integer shapeKey = linkedShapes[i].c();
                        int[] connection = new int[4];
                        connection[0] = start == null ? -1 : start.getId();
                        connection[1] = end == null ? -1 : end.getId();
                        connection[2] = ids[1];
                        connection[3] = ids[3];
                        links.put(shapeKey, connection);
                    }
                }
            }
        } catch(Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }

        return this.currentShape != null;
    }

    /**
     * Reads a VML part of header and footer pictures into six slots: LH, CH, RH, LF, CF and RF go
     * to indices 0 to 5, and any other id is built but not returned. Each picture shape takes its
     * name and id from the id attribute, its size from the style attribute, its image path, crop,
     * contrast, brightness and colour mode from IMAGEDATA, and its aspect lock from lock. Returns
     * null when the part cannot be read or has no content; slots with no matching shape stay null.
     */
    public ShapeObject[] readImages(String partPath) {
        Element root = this.importContext.readRootElement(partPath);
        if(root != null) {
            List nodes = root.content();
            if(nodes == null) {
                return null;
            }

            RelationResolver relations = this.importContext.loadPartRelationships(partPath);
            ShapeObject[] images = new ShapeObject[6];
            int size = nodes.size();
            for(int i = 0; i < size; ++i) {
                Node node = (Node)nodes.get(i);
                String name = node.getName();
                // The same element filter findVmlShape and readDrawingPart use: names
                // ShapeReader.a accepts with true, SHAPETYPE excluded.
                if(ShapeReader.a(name, true) && !"SHAPETYPE".equalsIgnoreCase(name)) {
                    PictureObject picture = new PictureObject();
                    ShapeObject shape = new ShapeObject(this.host, picture, 75, null, null);
                    shape.R(true);
                    picture.setDoorsRecord(this.host); // choice: a(record) is the picture's record setter, as ShapeParser sets it on a new PictureObject
                    if(node.getNodeType() == 1) {
                        Element shapeElement = (Element)node;
                        String id = shapeElement.attributeValue("id");
                        shape.setName(id); // choice: the String overload of a() read as setName, as for the other shape names
                        shape.setShapeId(ShapeReader.a(id, shapeElement.attributeValue("spid")));
                        String styleText = shapeElement.attributeValue("style");
                        // Width and height come from the CSS-like style attribute and are then
                        // multiplied by MeasureUtil.pixelsPerPoint. A missing value gives 0.
                        AttributeSet declaration = new WStyleSheet().getDeclaration(styleText);
                        String width = (String)declaration.getAttribute("width");
                        String height = (String)declaration.getAttribute("height");
                        shape.setSize(width != null ? StyleParser.parseCssLength(width, 0.0F) * MeasureUtil.pixelsPerPoint : 0.0F,
                                height != null ? StyleParser.parseCssLength(height, 0.0F) * MeasureUtil.pixelsPerPoint : 0.0F); // choice: a(float, float) read as setSize, as at line 1418 of this file (the first-commit twin HtmlWorkbookImporter.7:413 sizes header images the same way)
                        Element imageData = (Element)StyleParser.getChildByName(node, "IMAGEDATA");
                        if(imageData != null) {
                            String relationId = imageData.attributeValue("relid");
                            String target = this.importContext.resolveTargetPath(relations, relationId, null, 0);
                            picture.setPath(this.importContext.getPartPath(target));
                            String cropTop = imageData.attributeValue("croptop");
                            // Crop, gain and black level values may end in "f"; the suffix is
                            // stripped before the number is read.
                            if(cropTop != null && cropTop.endsWith("f")) {
                                cropTop = cropTop.substring(0, cropTop.length() - 1);
                            }

                            String cropLeft = imageData.attributeValue("cropleft");
                            if(cropLeft != null && cropLeft.endsWith("f")) {
                                cropLeft = cropLeft.substring(0, cropLeft.length() - 1);
                            }

                            String cropRight = imageData.attributeValue("cropright");
                            if(cropRight != null && cropRight.endsWith("f")) {
                                cropRight = cropRight.substring(0, cropRight.length() - 1);
                            }

                            String cropBottom = imageData.attributeValue("cropbottom");
                            if(cropBottom != null && cropBottom.endsWith("f")) {
                                cropBottom = cropBottom.substring(0, cropBottom.length() - 1);
                            }

                            // A value of 6553 divided by 655.2636 is about 10.0, the scale the
                            // checks below compare against 100.
                            float left = NumberParser2.a(cropLeft, 0) / 655.2636F;
                            float right = NumberParser2.a(cropRight, 0) / 655.2636F;
                            float top = NumberParser2.a(cropTop, 0) / 655.2636F;
                            float bottom = NumberParser2.a(cropBottom, 0) / 655.2636F;
                            // A pair is applied only when one side is non-zero, each side is under
                            // 100 and the two together are under 100. For example, top 60 with
                            // bottom 50 sums to 110 and is skipped, leaving both at the picture's
                            // defaults.
                            if((top != 0.0F || bottom != 0.0F) && top < 100.0F && bottom < 100.0F && top + bottom < 100.0F) {
                                picture.setCropTop(top);
                                picture.setCropBottom(bottom);
                            }

                            if((left != 0.0F || right != 0.0F) && left < 100.0F && right < 100.0F && left + right < 100.0F) {
                                picture.setCropLeft(left);
                                picture.setCropRight(right);
                            }

                            String gainText = imageData.attributeValue("gain");
                            if(gainText != null && gainText.endsWith("f")) {
                                gainText = gainText.substring(0, gainText.length() - 1);
                            }

                            int gain = ShapeUtil.toPercentScale(NumberParser2.a(gainText, 65536)); // choice: g is the inverse of scaleRatio, which VmlShapeWriter writes the contrast through as gain (ShapeStyle reads contrast back with toPercentScale; 65536 gives 50)
                            // A value of 50 leaves the picture's contrast untouched, so only a
                            // gain that moves it away from 50 is stored.
                            if(gain != 50) {
                                picture.setContrast(gain); // choice: VML gain is the contrast and blacklevel the brightness (both 50 when neutral); t(mode) is the colour mode
                            }

                            String blackLevelText = imageData.attributeValue("blacklevel");
                            if(blackLevelText != null && blackLevelText.endsWith("f")) {
                                blackLevelText = blackLevelText.substring(0, blackLevelText.length() - 1);
                            }

                            int blackLevel = ShapeUtil.toOffsetPercent(NumberParser2.a(blackLevelText, 0)); // choice: i is the inverse of toScaleValue, which VmlShapeWriter writes the brightness through as blacklevel (ShapeStyle reads brightness back with toOffsetPercent; 0 gives 50)
                            if(blackLevel != 50) {
                                picture.setBrightness(blackLevel);
                            }

                            // grayscale gives mode 1, and bilevel together with grayscale replaces
                            // it with 2. A contrast of 15 with a brightness of 85 replaces either
                            // with 3, since each later test overwrites the mode.
                            String grayscale = imageData.attributeValue("grayscale");
                            if(grayscale != null && grayscale.equalsIgnoreCase("t")) {
                                picture.setColorMode(1);
                            }

                            String bilevel = imageData.attributeValue("bilevel");
                            if(bilevel != null && bilevel.equalsIgnoreCase("t") && grayscale != null && grayscale.equalsIgnoreCase("t")) {
                                picture.setColorMode(2);
                            }

                            if(gain == 15 && blackLevel == 85) {
                                picture.setColorMode(3);
                            }
                        }

                        // Inside a lock element, a missing aspectratio or "t" locks the aspect
                        // ratio and any other value unlocks it; without a lock element the shape
                        // keeps its default.
                        Element lock = (Element)StyleParser.getChildByName(node, "lock");
                        if(lock != null) {
                            String aspectRatio = lock.attributeValue("aspectratio");
                            if(aspectRatio != null && !aspectRatio.equalsIgnoreCase("t")) {
                                shape.setLockAspectRatio(0);
                            } else {
                                shape.setLockAspectRatio(1);
                            }
                        }

                        // The id is matched ignoring case.
                        if(id.equalsIgnoreCase("LH")) {
                            images[0] = shape;
                        } else if(id.equalsIgnoreCase("CH")) {
                            images[1] = shape;
                        } else if(id.equalsIgnoreCase("RH")) {
                            images[2] = shape;
                        } else if(id.equalsIgnoreCase("LF")) {
                            images[3] = shape;
                        } else if(id.equalsIgnoreCase("CF")) {
                            images[4] = shape;
                        } else if(id.equalsIgnoreCase("RF")) {
                            images[5] = shape;
                        }
                    }
                }
            }

            return images;
        }

        return null;
    }

    /**
     * Empties per-sheet state while keeping the instance usable: connectorLinks and shapesById are
     * emptied but kept, while the theme copies and shapesByCell are dropped. init makes new theme
     * copies, and readDrawingPart makes a new shapesByCell when it needs one.
     */
    public void clearCaches() {
        if(this.connectorLinks != null) {
            this.connectorLinks.clear();
        }

        if(this.shapesById != null) {
            this.shapesById.clear();
        }

        if(this.savedElements1 != null) {
            this.savedElements1.clear();
            this.savedElements1 = null;
        }

        if(this.savedElements2 != null) {
            this.savedElements2.clear();
            this.savedElements2 = null;
        }

        if(this.savedElements3 != null) {
            this.savedElements3.clear();
            this.savedElements3 = null;
        }

        if(this.shapesByCell != null) {
            this.shapesByCell.clear();
            this.shapesByCell = null;
        }
    }

    /**
     * Drops every reference and releases the VML reader. shapesById and connectorLinks become
     * null, so the instance cannot read again afterwards.
     */
    public void release() {
        this.workbook = null;
        this.host = null;
        this.currentShape = null;
        this.resolver = null;
        this.colorValue = null;
        this.importContext = null;
        this.wpDocument = null;
        this.chart = null;
        this.chartPath = null;
        this.sheetPath = null;
        if(this.connectorLinks != null) {
            this.connectorLinks.clear();
            this.connectorLinks = null;
        }

        if(this.shapesById != null) {
            this.shapesById.clear();
            this.shapesById = null;
        }

        if(this.savedElements1 != null) {
            this.savedElements1.clear();
            this.savedElements1 = null;
        }

        if(this.savedElements2 != null) {
            this.savedElements2.clear();
            this.savedElements2 = null;
        }

        if(this.savedElements3 != null) {
            this.savedElements3.clear();
            this.savedElements3 = null;
        }

        if(this.shapesByCell != null) {
            this.shapesByCell.clear();
            this.shapesByCell = null;
        }

        if(this.vmlReader != null) {
            this.vmlReader.release();
            this.vmlReader = null;
        }

        if(this.diagramShapes != null) {
            this.diagramShapes.clear();
            this.diagramShapes = null;
        }

        if(this.slicerShapes != null) {
            this.slicerShapes.clear();
            this.slicerShapes = null;
        }

        if(this.diagramBuilders != null) {
            this.diagramBuilders.clear();
            this.diagramBuilders = null;
        }
    }

    /**
     * Null until readAnchors loads a diagram, and null again after release.
     */
    public List<EditableObject> getDiagramShapes() {
        return this.diagramShapes;
    }

    /**
     * Null until a diagram fails to load, and null again after release; entries match
     * diagramBuilders by position.
     */
    public List<ObjectContainer> getSlicerShapes() {
        return this.slicerShapes;
    }

    /**
     * Loaders of failed diagrams, in the same order as getSlicerShapes; null until one fails.
     */
    public List<DiagramLoader> getDiagramBuilders() {
        return this.diagramBuilders;
    }
}
