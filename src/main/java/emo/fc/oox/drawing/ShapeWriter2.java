package emo.fc.oox.drawing;

import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import app.wp.control.TextObject;
import emo.api.chart.ChartElement;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.chart.attr.ChartObject;
import emo.chart.control.VChart;
import emo.commonkit.AttrHelper;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.image.ImageToFile;
import emo.doors.settings.PropertyWriter;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.OoxConstants;
import emo.fc.ooxml.RelationResolver;
import emo.fc.oox.xlsx.SSToXLSX;
import emo.fc.para.FileUtil2;
import emo.fc.util.NumberUtil;
import emo.ss.autoshape.AutoShapeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * The drawings writer of the XLSX export (SSToXLSX): for each worksheet the DrawingML drawing
 * part (xl/drawings/drawingN.xml, one xdr anchor per object with sp, grpSp, pic or cxnSp; the
 * spPr of each object comes from ShapeWriter) together with the objects held in cells, the
 * notes of the sheet as the comments part and its legacy VML drawing, the drawing of a chart
 * sheet, and the gradient and pattern cell fills of styles.xml. The export twin of
 * ElementAttributes.readAnchors (anchors, editAs, clientData) and readDrawingPart (notes).
 */
public class ShapeWriter2 extends ShapeWriter {
    private static final String REL_DRAWING = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/drawing";
    private static final String REL_VML = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/vmlDrawing";
    private static final String REL_COMMENTS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments";
    private static final String REL_IMAGE = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image";

    /**
     * The pattern fill codes of a cell fill by their ST_PatternType index (OoxConstants.patternTypes):
     * the inverse of the table BiffSheetReader2.buildFormat stores a cell pattern with, so that
     * index i holds the code of patternTypes[i] (-1 for none and solid, which are no pattern).
     */
    private static final int[] PATTERN_CODES = { -1, -1, 0x01, 0x11, 0x18, 0x2b, 0x23, 0x12, 0x1a, 0x17, 0x26,
            0x0b, 0x03, 0x02, 0x0a, 0x07, 0x20, 0x10, 0x08 };

    private SSToXLSX owner;

    /** The objects held in cells of the current sheet (processCellObject), written with its drawing. */
    private ArrayList<EditableObject> cellObjects;

    /** The relation id of the legacy VML drawing of the current sheet, written after its drawing. */
    private String legacyId;

    /** The next cNvPr id of the drawing being written (1 is the drawing itself). */
    private int nextShapeId;

    public ShapeWriter2(SSToXLSX context) {
        super(context, 27);
        this.owner = context;
    }

    /**
     * Writes the drawing of a chart sheet: the chart painted at its sheet size in an absolute
     * anchor, followed by the shapes drawn on the chart, and the drawing element of the
     * chartsheet that points at it.
     */
    public void writeChartSheet(Element e, DoorsRecord auxSheet, ChartElement ce, RelationResolver relations, String fullName) {
        try {
            Element root = createDrawingRoot();
            Document document = root.getDocument();
            RelationResolver drawingRels = new RelationResolver();
            setChartRels(drawingRels);
            this.nextShapeId = 2;
            if (ce instanceof ChartObject) {
                ChartObject chart = (ChartObject) ce;
                int chartIndex = chart.getChartIndex();
                // The chart size is kept in points at 16197/16198 of the sheet, as the HTML chart
                // sheet writer reads it.
                float width = AttrHelper.getIntAttrNoDefault(auxSheet, chartIndex, 196608, 16197);
                float height = AttrHelper.getIntAttrNoDefault(auxSheet, chartIndex, 196608, 16198);
                if (width <= 0 || height <= 0) {
                    width = chart.getWidth() / MeasureUtil.pixelsPerPoint;
                    height = chart.getHeight() / MeasureUtil.pixelsPerPoint;
                }
                String imagePath = renderChart(chart, (int) (width * MeasureUtil.pixelsPerPoint),
                        (int) (height * MeasureUtil.pixelsPerPoint));
                String rId = imagePath == null ? null : addImage(null, imagePath, drawingRels);
                if (rId != null) {
                    Element anchor = addX(root, "absoluteAnchor");
                    Element pos = addX(anchor, "pos");
                    pos.addAttribute("x", "0");
                    pos.addAttribute("y", "0");
                    Element ext = addX(anchor, "ext");
                    ext.addAttribute("cx", Integer.toString((int) (width * 12700.0f)));
                    ext.addAttribute("cy", Integer.toString((int) (height * 12700.0f)));
                    writePicture(anchor, null, rId, Integer.toString(this.nextShapeId++), "Chart",
                            (long) (width * 12700.0f), (long) (height * 12700.0f));
                    addX(anchor, "clientData");
                }
                EditableObject[] shapes = chart.getShapeModel() == null ? null : chart.getShapeModel().getCurrentObjects();
                if (shapes != null) {
                    // A chart sheet has no cells, so its shapes keep their place on the chart.
                    for (EditableObject shape : shapes) {
                        if (shape == null) {
                            continue;
                        }
                        Element anchor = addX(root, "absoluteAnchor");
                        Element pos = addX(anchor, "pos");
                        pos.addAttribute("x", Long.toString(toEmu(shape.getX())));
                        pos.addAttribute("y", Long.toString(toEmu(shape.getY())));
                        Element ext = addX(anchor, "ext");
                        ext.addAttribute("cx", Long.toString(toEmu(shape.getWidth())));
                        ext.addAttribute("cy", Long.toString(toEmu(shape.getHeight())));
                        writeObject(anchor, shape, drawingRels, true);
                        addX(anchor, "clientData");
                    }
                }
            }
            String rId = writeDrawingPart(document, drawingRels, partNumber(fullName), relations);
            this.owner.addRAttribute(e.addElement("drawing"), "id", rId);
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        } finally {
            setChartRels(null);
        }
    }

    /**
     * Takes the objects held in cells of the sheet (objList, filled by processCellObject) for the
     * sheet's drawing, and writes the notes of the sheet (type 10 objects of its object list, 201/43)
     * as the comments part and its legacy VML drawing. The drawing and legacyDrawing elements are
     * added by writeShapes, which follows, in the order CT_Worksheet demands.
     */
    public void writeControls(DoorsRecord auxSheet, Element e, RelationResolver relations, String fullName, ArrayList<EditableObject> objList) {
        this.legacyId = null;
        if (objList != null && objList.size() > 0) {
            this.cellObjects = new ArrayList<EditableObject>(objList);
            objList.clear();
        } else {
            this.cellObjects = null;
        }
        try {
            int[] ids = auxSheet == null ? null : (int[]) auxSheet.getAttribute(201, 43);
            if (ids == null) {
                return;
            }
            List<EditableObject> notes = new ArrayList<EditableObject>();
            for (int id : ids) {
                Object object = auxSheet.getValue(49, id);
                if (object instanceof EditableObject && ((EditableObject) object).getType() == 10) {
                    notes.add((EditableObject) object);
                }
            }
            if (notes.isEmpty()) {
                return;
            }
            int number = partNumber(fullName);
            writeComments(notes, number, relations);
            this.legacyId = writeNotesVml(notes, number, relations);
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    /**
     * Writes the drawing part of a worksheet with its floating objects (notes excepted) and the
     * objects held in its cells, then the drawing and legacyDrawing elements of the worksheet.
     */
    public void writeShapes(SheetView sheet, Element e, RelationResolver relations) {
        try {
            AutoShapeManager manager = (AutoShapeManager) sheet.getShapeManager();
            // Flag 8 leaves out the notes, which writeControls writes to the comments part.
            EditableObject[] objects = manager == null ? null : manager.getObjects(8);
            int count = (objects == null ? 0 : objects.length) + (this.cellObjects == null ? 0 : this.cellObjects.size());
            if (count > 0) {
                Element root = createDrawingRoot();
                RelationResolver drawingRels = new RelationResolver();
                setChartRels(drawingRels);
                this.nextShapeId = 2;
                if (objects != null) {
                    for (EditableObject object : objects) {
                        writeAnchor(root, object, drawingRels);
                    }
                }
                if (this.cellObjects != null) {
                    for (EditableObject object : this.cellObjects) {
                        writeAnchor(root, object, drawingRels);
                        releaseCellObject(object);
                    }
                }
                setChartRels(null);
                if (!root.elements().isEmpty()) {
                    String rId = writeDrawingPart(root.getDocument(), drawingRels, sheet.getSheetId(), relations);
                    this.owner.addRAttribute(e.addElement("drawing"), "id", rId);
                }
            }
            if (this.legacyId != null) {
                this.owner.addRAttribute(e.addElement("legacyDrawing"), "id", this.legacyId);
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        } finally {
            setChartRels(null);
            this.cellObjects = null;
            this.legacyId = null;
        }
    }

    /**
     * An object held in a cell (chart, picture or OLE object value) becomes a shape placed on its
     * cell, as the HTML and UOF sheet writers make it (ShapeUtil.createShapeObject); it is kept in
     * objList and written with the sheet's drawing.
     */
    public void processCellObject(SheetView sheet, IntHashtable2 cellAttrHash, CellAttribute cellAttr, int row, int col,
            Object value, int type, ArrayList<EditableObject> objList) {
        try {
            EditableObject shape = ShapeUtil.createShapeObject(sheet.getRecord(), sheet, cellAttrHash, cellAttr, row, col,
                    value, type, true);
            if (shape != null) {
                objList.add(shape);
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    /**
     * Writes the solid or pattern cell fill of the fill record (type, index) as a patternFill
     * into fill. Returns false for gradient and picture fills and for no fill, which the caller
     * writes itself.
     */
    public boolean writeFillEffect(AttributeTable attrLib, int type, int index, Element fill) {
        if (attrLib == null || index < 0) {
            return false;
        }
        int effect = FillAttrKit.getFillEffectIndex(attrLib, type, index);
        // As the HTML cell writer reads a cell fill: effect -1 is a solid colour, 2 a two-colour
        // pattern.
        if (effect == -1) {
            com.android.a.a.g color = FillAttrKit.getFillColorByRef(attrLib, type, index);
            if (color == null) {
                return false;
            }
            Element patternFill = fill.addElement("patternFill");
            patternFill.addAttribute("patternType", OoxConstants.patternTypes[1]);
            patternFill.addElement("fgColor").addAttribute("rgb", ColorUtil.toRgbHex(color.d()));
            patternFill.addElement("bgColor").addAttribute("rgb", ColorUtil.toRgbHex(color.d()));
            return true;
        } else if (effect == 2) {
            int code = FillAttrKit.getFillTypeIndex(attrLib, type, index);
            int pattern = -1;
            for (int i = 0; i < PATTERN_CODES.length; i++) {
                if (PATTERN_CODES[i] == code) {
                    pattern = i;
                    break;
                }
            }
            if (pattern < 0) {
                return false;
            }
            Element patternFill = fill.addElement("patternFill");
            patternFill.addAttribute("patternType", OoxConstants.patternTypes[pattern]);
            com.android.a.a.g foreground = FillAttrKit.getFillColor(attrLib, type, index);
            com.android.a.a.g background = FillAttrKit.getFillColor2(attrLib, type, index);
            if (foreground != null) {
                patternFill.addElement("fgColor").addAttribute("rgb", ColorUtil.toRgbHex(foreground.d()));
            } else {
                patternFill.addElement("fgColor").addAttribute("auto", "1");
            }
            if (background != null) {
                patternFill.addElement("bgColor").addAttribute("rgb", ColorUtil.toRgbHex(background.d()));
            } else {
                patternFill.addElement("bgColor").addAttribute("indexed", "64");
            }
            return true;
        }
        return false;
    }

    /**
     * Writes the cell fill of the fill record (type, index) into fill: a gradient as gradientFill
     * (the stops and direction ShapeWriter.writeGradFill gives the same record), a solid or pattern
     * fill as writeFillEffect does. Returns false when nothing was written (picture fills, no fill).
     */
    public boolean writeComplexFill(AttributeTable attrLib, int type, int index, Element fill) {
        if (attrLib == null || index < 0) {
            return false;
        }
        if (FillAttrKit.getFillEffectIndex(attrLib, type, index) != 0) {
            return writeFillEffect(attrLib, type, index, fill);
        }
        Element holder = DocumentHelper.createElement("holder");
        writeGradFill(holder, attrLib, type, index, false);
        Element gradFill = holder.element("gradFill");
        Element stops = gradFill == null ? null : gradFill.element("gsLst");
        if (stops == null || stops.elements().isEmpty()) {
            return false;
        }
        Element gradientFill = fill.addElement("gradientFill");
        Element lin = gradFill.element("lin");
        Element path = gradFill.element("path");
        if (lin != null) {
            gradientFill.addAttribute("degree", formatFraction(NumberUtil.parseInt(lin.attributeValue("ang"), 0) / 60000.0));
        } else if (path != null) {
            // fillToRect holds insets from each edge; SpreadsheetML holds positions from the left
            // and top edges.
            Element rect = path.element("fillToRect");
            double l = rect == null ? 0 : NumberUtil.parseInt(rect.attributeValue("l"), 0) / 100000.0;
            double t = rect == null ? 0 : NumberUtil.parseInt(rect.attributeValue("t"), 0) / 100000.0;
            double r = rect == null ? 0 : NumberUtil.parseInt(rect.attributeValue("r"), 0) / 100000.0;
            double b = rect == null ? 0 : NumberUtil.parseInt(rect.attributeValue("b"), 0) / 100000.0;
            gradientFill.addAttribute("type", "path");
            gradientFill.addAttribute("left", formatFraction(l));
            gradientFill.addAttribute("right", formatFraction(1.0 - r));
            gradientFill.addAttribute("top", formatFraction(t));
            gradientFill.addAttribute("bottom", formatFraction(1.0 - b));
        }
        for (Object child : stops.elements()) {
            Element gs = (Element) child;
            Element srgb = gs.element("srgbClr");
            if (srgb == null) {
                continue;
            }
            Element stop = gradientFill.addElement("stop");
            stop.addAttribute("position", formatFraction(NumberUtil.parseInt(gs.attributeValue("pos"), 0) / 100000.0));
            stop.addElement("color").addAttribute("rgb", "FF" + srgb.attributeValue("val"));
        }
        return true;
    }

    // ------------------------------------------------------------------ drawing part

    private Element createDrawingRoot() {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement(new QName("wsDr", this.context.xdrNameSpace));
        root.add(this.context.appNameSpace);
        root.add(this.context.relNameSpace);
        return root;
    }

    /**
     * Saves the drawing part as xl/drawings/drawingN.xml with its relations, registers its content
     * type and returns the id of the relation from the sheet to it.
     */
    private String writeDrawingPart(Document document, RelationResolver drawingRels, int number, RelationResolver relations) {
        String folder = this.owner.getXLFolder() + File.separator + "drawings";
        FileUtil2.ensureDirectory(folder);
        String name = "drawing" + number + ".xml";
        SSToXLSX.createXmlFile(folder + File.separator + name, document);
        if (drawingRels.hasRelationships()) {
            this.owner.writeRelsFile(folder, name, drawingRels);
        }
        this.context.contentType.addAlt("/xl/drawings/" + name, "application/vnd.openxmlformats-officedocument.drawing+xml");
        return relations.addRelationship(REL_DRAWING, "../drawings/" + name, null);
    }

    /**
     * One top-level object in its anchor, read back by ElementAttributes.readAnchors: a
     * twoCellAnchor on its start and end cells (a oneCellAnchor with the object's extent when it
     * has no end cell); editAs 1 oneCell, 2 absolute; clientData carries the print flag.
     */
    private void writeAnchor(Element root, EditableObject object, RelationResolver drawingRels) {
        if (object == null) {
            return;
        }
        Element anchor;
        if (object.getEndRow() >= 0 && object.getEndColumn() >= 0) {
            anchor = addX(root, "twoCellAnchor");
            int anchorType = object.getAnchorType();
            if (anchorType == 1) {
                anchor.addAttribute("editAs", "oneCell");
            } else if (anchorType == 2) {
                anchor.addAttribute("editAs", "absolute");
            }
            writeMarker(addX(anchor, "from"), object.getStartColumn(), object.getStartXOffset(), object.getStartRow(), object.getStartYOffset());
            writeMarker(addX(anchor, "to"), object.getEndColumn(), object.getEndXOffset(), object.getEndRow(), object.getEndYOffset());
        } else {
            anchor = addX(root, "oneCellAnchor");
            writeMarker(addX(anchor, "from"), Math.max(object.getStartColumn(), 0), object.getStartXOffset(),
                    Math.max(object.getStartRow(), 0), object.getStartYOffset());
            Element ext = addX(anchor, "ext");
            ext.addAttribute("cx", Long.toString(toEmu(object.getWidth())));
            ext.addAttribute("cy", Long.toString(toEmu(object.getHeight())));
        }
        writeObject(anchor, object, drawingRels, true);
        Element clientData = addX(anchor, "clientData");
        if (object.getPrintFlag() == 0) {
            clientData.addAttribute("fPrintsWithSheet", "0");
        }
    }

    private void writeMarker(Element marker, int column, float columnOffset, int row, float rowOffset) {
        addX(marker, "col").setText(Integer.toString(column));
        addX(marker, "colOff").setText(Long.toString(toEmu(columnOffset)));
        addX(marker, "row").setText(Integer.toString(row));
        addX(marker, "rowOff").setText(Long.toString(toEmu(rowOffset)));
    }

    /**
     * One object: groups as grpSp with their children, connectors as cxnSp, pictures and the
     * objects drawn as an image (charts, OLE objects, controls, media) as pic, other shapes as sp
     * with their text.
     */
    private void writeObject(Element parent, EditableObject object, RelationResolver drawingRels, boolean topLevel) {
        int type = object.getObjectType();
        String id = Integer.toString(this.nextShapeId++);
        String name = object.getName();
        if (type == 22 || type == 21) {
            Element group = addX(parent, "grpSp");
            Element nvGrpSpPr = addX(group, "nvGrpSpPr");
            addNonVisual(nvGrpSpPr, object, id, StyleParser.hasText(name) ? name : "Group " + id);
            addX(nvGrpSpPr, "cNvGrpSpPr");
            Element grpSpPr = addX(group, "grpSpPr");
            moveInto(writeProperties(object, false, topLevel), grpSpPr);
            // CT_GroupShapeProperties holds the transform, fill and effects, but no geometry or line.
            for (Object child : new ArrayList<Object>(grpSpPr.elements())) {
                String childName = ((Element) child).getName();
                if ("prstGeom".equals(childName) || "custGeom".equals(childName) || "ln".equals(childName)) {
                    ((Element) child).detach();
                }
            }
            EditableObject[] children = object.getChildren();
            if (children != null) {
                for (EditableObject child : children) {
                    if (child != null) {
                        writeObject(group, child, drawingRels, false);
                    }
                }
            }
        } else if (isConnector(object)) {
            Element connector = addX(parent, "cxnSp");
            Element nvCxnSpPr = addX(connector, "nvCxnSpPr");
            addNonVisual(nvCxnSpPr, object, id, StyleParser.hasText(name) ? name : "Connector " + id);
            addX(nvCxnSpPr, "cNvCxnSpPr");
            moveInto(writeProperties(object, false, topLevel), addX(connector, "spPr"));
        } else if (writeFillType(object) != -1 || type == 3) {
            String rId = addImage(object, null, drawingRels);
            if (rId == null) {
                return;
            }
            writePicture(parent, object, rId, id, StyleParser.hasText(name) ? name : "Picture " + id, 0, 0);
        } else {
            Element shape = addX(parent, "sp");
            Element nvSpPr = addX(shape, "nvSpPr");
            addNonVisual(nvSpPr, object, id, StyleParser.hasText(name) ? name : "Shape " + id);
            addX(nvSpPr, "cNvSpPr");
            moveInto(writeProperties(object, false, topLevel), addX(shape, "spPr"));
            writeTextBody(this, shape, object);
        }
    }

    /**
     * A pic: its non-visual properties, the blipFill of the image relation and, for an object,
     * the spPr ShapeWriter writes (else an xfrm of the given extent over a rectangle).
     */
    private Element writePicture(Element parent, EditableObject object, String rId, String id, String name, long cx, long cy) {
        Element pic = addX(parent, "pic");
        Element nvPicPr = addX(pic, "nvPicPr");
        addNonVisual(nvPicPr, object, id, name);
        Element cNvPicPr = addX(nvPicPr, "cNvPicPr");
        this.context.addAElement(cNvPicPr, "picLocks").addAttribute("noChangeAspect", "1");
        Element blipFill = addX(pic, "blipFill");
        Element blip = this.context.addAElement(blipFill, "blip");
        blip.addAttribute(new QName("embed", this.context.relNameSpace), rId);
        this.context.addAElement(this.context.addAElement(blipFill, "stretch"), "fillRect");
        Element spPr = addX(pic, "spPr");
        if (object != null) {
            moveInto(writeProperties(object, true, object.getParent() == null), spPr);
        } else {
            Element xfrm = this.context.addAElement(spPr, "xfrm");
            Element off = this.context.addAElement(xfrm, "off");
            off.addAttribute("x", "0");
            off.addAttribute("y", "0");
            Element ext = this.context.addAElement(xfrm, "ext");
            ext.addAttribute("cx", Long.toString(cx));
            ext.addAttribute("cy", Long.toString(cy));
            Element prstGeom = this.context.addAElement(spPr, "prstGeom");
            prstGeom.addAttribute("prst", "rect");
            this.context.addAElement(prstGeom, "avLst");
        }
        return pic;
    }

    private void addNonVisual(Element parent, EditableObject object, String id, String name) {
        Element cNvPr = addX(parent, "cNvPr");
        cNvPr.addAttribute("id", id);
        cNvPr.addAttribute("name", name);
        String description = object == null ? null : object.getDescription();
        if (StyleParser.hasText(description)) {
            cNvPr.addAttribute("descr", description);
        }
        if (object != null && object.isHidden()) {
            cNvPr.addAttribute("hidden", "1");
        }
    }

    /**
     * The spPr (or grpSpPr) ShapeWriter writes for the object. A top-level object is placed at
     * its position on the sheet rather than at 0,0.
     */
    private Element writeProperties(EditableObject object, boolean picture, boolean topLevel) {
        Element holder = DocumentHelper.createElement("holder");
        writeShapeProperties(holder, object, picture);
        Element properties = holder.elements().isEmpty() ? null : (Element) holder.elements().get(0);
        if (properties != null && topLevel) {
            Element xfrm = properties.element(new QName("xfrm", this.context.appNameSpace));
            Element off = xfrm == null ? null : xfrm.element(new QName("off", this.context.appNameSpace));
            if (off != null) {
                off.addAttribute("x", Long.toString(toEmu(object.getX())));
                off.addAttribute("y", Long.toString(toEmu(object.getY())));
            }
        }
        return properties;
    }

    /**
     * The text of a shape as a txBody: the bodyPr ShapeWriter writes (insets, anchoring, wrap),
     * then one paragraph per line of the shape's text. The txBody takes the namespace of the shape
     * (xdr:sp here, p:sp of the PPTX slide writer AnimationContext).
     */
    public static void writeTextBody(ShapeWriter writer, Element shape, EditableObject object) {
        SolidObjectEditor content = object.getContent();
        if (!(content instanceof TextObject)) {
            return;
        }
        String text = ((TextObject) content).getTextString();
        if (text == null || text.length() == 0) {
            return;
        }
        Element txBody = shape.addElement(new QName("txBody", shape.getNamespace()));
        Element holder = DocumentHelper.createElement("holder");
        writer.writeBodyPr(holder, object);
        Element bodyPr = writer.context.addAElement(txBody, "bodyPr");
        Element written = holder.elements().isEmpty() ? null : (Element) holder.elements().get(0);
        if (written != null) {
            for (Object attribute : written.attributes()) {
                Attribute a = (Attribute) attribute;
                bodyPr.addAttribute(a.getName(), a.getValue());
            }
            for (Object child : new ArrayList<Object>(written.elements())) {
                Element c = (Element) child;
                c.detach();
                bodyPr.add(c);
            }
        }
        writer.context.addAElement(txBody, "lstStyle");
        String[] lines = text.replace("\r\n", "\n").replace('\r', '\n').replace('\u000b', '\n').split("\n", -1);
        int count = lines.length;
        // A closing paragraph mark gives no empty paragraph of its own.
        if (count > 1 && lines[count - 1].length() == 0) {
            count--;
        }
        for (int i = 0; i < count; i++) {
            Element p = writer.context.addAElement(txBody, "p");
            if (lines[i].length() > 0) {
                Element r = writer.context.addAElement(p, "r");
                writer.context.addAElement(r, "t").setText(lines[i]);
            }
        }
    }

    /** Moves the attributes and children of source (if any) into target. */
    private void moveInto(Element source, Element target) {
        if (source == null) {
            return;
        }
        for (Object attribute : source.attributes()) {
            Attribute a = (Attribute) attribute;
            target.addAttribute(a.getQName(), a.getValue());
        }
        for (Object child : new ArrayList<Object>(source.elements())) {
            Element c = (Element) child;
            c.detach();
            target.add(c);
        }
    }

    /**
     * Releases the table 26 and 48 entries the cell object took (ShapeUtil.createShapeObject), as
     * the binary writer does after writing such placeholders.
     */
    private void releaseCellObject(EditableObject object) {
        DoorsRecord record = object.getSheetRef();
        if (record == null) {
            return;
        }
        int index = object.getSharedAttrIndex2();
        if (index >= 0 && index != Integer.MAX_VALUE) {
            record.setValue(26, index, null);
        }
        index = object.getContentIndex();
        if (index >= 0 && index != Integer.MAX_VALUE) {
            record.setValue(48, index, null);
        }
    }

    // ------------------------------------------------------------------ notes

    /**
     * The comments part (xl/commentsN.xml): one author, one comment per note on the note's cell
     * (its start cell, as readDrawingPart matches it) with the note's text.
     */
    private void writeComments(List<EditableObject> notes, int number, RelationResolver relations) {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("comments", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        String author = PropertyWriter.getAuthor(this.context.iBinder);
        root.addElement("authors").addElement("author").setText(author == null ? "" : author);
        Element list = root.addElement("commentList");
        for (EditableObject note : notes) {
            Element comment = list.addElement("comment");
            comment.addAttribute("ref", ColorUtil.toCellRef(note.getFirstRow(), note.getFirstColumn()));
            comment.addAttribute("authorId", "0");
            Element r = comment.addElement("text").addElement("r");
            Element t = r.addElement("t");
            t.addAttribute(QName.get("space", Namespace.XML_NAMESPACE), "preserve");
            t.setText(noteText(note));
        }
        String name = "comments" + number + ".xml";
        SSToXLSX.createXmlFile(this.owner.getXLFolder() + File.separator + name, document);
        this.context.contentType.addAlt("/xl/" + name, "application/vnd.openxmlformats-officedocument.spreadsheetml.comments+xml");
        relations.addRelationship(REL_COMMENTS, "../" + name, null);
    }

    /**
     * The legacy VML drawing of the notes (xl/drawings/vmlDrawingN.vml): one text box shape per
     * note with the x:ClientData the VML reader reads back (ObjectType Note, Row, Column, Visible
     * for a shown note). Returns the relation id of the part.
     */
    private String writeNotesVml(List<EditableObject> notes, int number, RelationResolver relations) {
        Namespace v = this.context.vmlNameSpace;
        Namespace o = this.context.officeNameSpace;
        Namespace x = new Namespace("x", "urn:schemas-microsoft-com:office:excel");
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("xml");
        root.add(v);
        root.add(o);
        root.add(x);
        Element layout = root.addElement(new QName("shapelayout", o));
        layout.addAttribute(new QName("ext", v), "edit");
        Element idmap = layout.addElement(new QName("idmap", o));
        idmap.addAttribute(new QName("ext", v), "edit");
        idmap.addAttribute("data", Integer.toString(number));
        Element shapeType = root.addElement(new QName("shapetype", v));
        shapeType.addAttribute("id", "_x0000_t202");
        shapeType.addAttribute("coordsize", "21600,21600");
        shapeType.addAttribute(new QName("spt", o), "202");
        shapeType.addAttribute("path", "m,l,21600r21600,l21600,xe");
        shapeType.addElement(new QName("stroke", v)).addAttribute("joinstyle", "miter");
        Element path = shapeType.addElement(new QName("path", v));
        path.addAttribute("gradientshapeok", "t");
        path.addAttribute(new QName("connecttype", o), "rect");
        int shapeId = number * 1024 + 1;
        for (EditableObject note : notes) {
            boolean visible = note.getLeftMargin() == 1;
            float width = note.getWidth() / MeasureUtil.pixelsPerPoint;
            float height = note.getHeight() / MeasureUtil.pixelsPerPoint;
            Element shape = root.addElement(new QName("shape", v));
            shape.addAttribute("id", "_x0000_s" + shapeId++);
            shape.addAttribute("type", "#_x0000_t202");
            shape.addAttribute("style", "position:absolute;margin-left:0;margin-top:0;width:"
                    + formatFraction(width > 0 ? width : 108) + "pt;height:" + formatFraction(height > 0 ? height : 59.25)
                    + "pt;z-index:1" + (visible ? "" : ";visibility:hidden"));
            shape.addAttribute("fillcolor", "#ffffe1");
            shape.addAttribute(new QName("insetmode", o), "auto");
            shape.addElement(new QName("fill", v)).addAttribute("color2", "#ffffe1");
            Element shadow = shape.addElement(new QName("shadow", v));
            shadow.addAttribute("on", "t");
            shadow.addAttribute("color", "black");
            shadow.addAttribute("obscured", "t");
            shape.addElement(new QName("path", v)).addAttribute(new QName("connecttype", o), "none");
            shape.addElement(new QName("textbox", v)).addAttribute("style", "mso-direction-alt:auto");
            Element clientData = shape.addElement(new QName("ClientData", x));
            clientData.addAttribute("ObjectType", "Note");
            clientData.addElement(new QName("MoveWithCells", x));
            clientData.addElement(new QName("SizeWithCells", x));
            int row = note.getFirstRow();
            int column = note.getFirstColumn();
            // The box sits to the right of its cell, as a new note is placed.
            clientData.addElement(new QName("Anchor", x)).setText((column + 1) + ", 15, " + Math.max(row - 1, 0) + ", 10, "
                    + (column + 3) + ", 15, " + (Math.max(row - 1, 0) + 4) + ", 4");
            clientData.addElement(new QName("AutoFill", x)).setText("False");
            clientData.addElement(new QName("Row", x)).setText(Integer.toString(row));
            clientData.addElement(new QName("Column", x)).setText(Integer.toString(column));
            if (visible) {
                clientData.addElement(new QName("Visible", x));
            }
        }
        String folder = this.owner.getXLFolder() + File.separator + "drawings";
        FileUtil2.ensureDirectory(folder);
        String name = "vmlDrawing" + number + ".vml";
        SSToXLSX.createXmlFile(folder + File.separator + name, document);
        if (!this.context.contentType.getTypeKeys().contains("vml")) {
            this.context.contentType.addType("vml", "application/vnd.openxmlformats-officedocument.vmlDrawing");
        }
        return relations.addRelationship(REL_VML, "../drawings/" + name, null);
    }

    private String noteText(EditableObject note) {
        SolidObjectEditor content = note.getContent();
        if (content instanceof TextObject) {
            String text = ((TextObject) content).getTextString();
            if (text != null) {
                return text.replace('\r', '\n');
            }
        }
        return "";
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Paints the chart at the given pixel size into a temporary PNG, as the HTML chart sheet
     * writer paints it (editing state off while painting). Returns the file path, or null.
     */
    private String renderChart(ChartObject chartObject, int width, int height) {
        com.android.a.a.x image = null;
        if (width > 0 && height > 0) {
            VChart chart = chartObject.getChart();
            if (chart != null) {
                com.android.a.a.e.e bitmap = new com.android.a.a.e.e(width, height, 2);
                com.android.a.a.q graphics = (com.android.a.a.q) bitmap.getGraphics();
                com.android.a.a.d_2.a(graphics, 0, 0, width, height);
                chart.setBounds(0, 0, width, height);
                boolean editing = chartObject.isEditing();
                if (editing) {
                    chartObject.setEditing(false);
                }
                chart.paintChart(graphics, false, 0);
                if (editing) {
                    chartObject.setEditing(true);
                }
                image = bitmap;
            }
        }
        if (image == null) {
            image = chartObject.getChartImage();
        }
        if (image == null) {
            return null;
        }
        String path = FileUtil2.createTempPath(".png");
        return ImageToFile.imageToFile(image, path, 3) ? path : null;
    }

    /** The number of the sheet part (sheetN.xml gives N), which its drawing parts share. */
    private int partNumber(String fullName) {
        String name = new File(fullName).getName();
        int end = name.lastIndexOf('.');
        int start = end;
        while (start > 0 && Character.isDigit(name.charAt(start - 1))) {
            start--;
        }
        return start < end ? Integer.parseInt(name.substring(start, end)) : 1;
    }

    private Element addX(Element parent, String name) {
        return parent.addElement(new QName(name, this.context.xdrNameSpace));
    }

    /** Pixels to EMU (1 pt = 12700 EMU). */
    private static long toEmu(float pixels) {
        return (long) (pixels * 12700.0f / MeasureUtil.pixelsPerPoint);
    }

    /** A fraction without a trailing ".0" (0.5, 1, 90). */
    private static String formatFraction(double value) {
        if (value == Math.rint(value)) {
            return Long.toString((long) value);
        }
        return Double.toString(Math.round(value * 100000.0) / 100000.0);
    }
}
