package emo.fc.oox.drawing;

import android.util.Base64;

import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import app.shape.edit.ObjectEditor;
import app.wp.control.TextObject;
import emo.commonkit.ChartAttributes;
import emo.commonkit.FillAttrKit;
import emo.commonkit.GroupCounter;
import emo.commonkit.MeasureUtil;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.image.ImageKit;
import emo.drawing.shape.GroupShape;
import emo.drawing.shape.GroupShape2;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.fc.convert.ShapeRecordReader;
import emo.fc.convert.ShapeUtil;
import emo.fc.field.DocxTableReader;
import emo.fc.field.FieldCodeConverter;
import emo.fc.html.ShapeReader;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.OoxConstants;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ooxml.RelationResolver;
import emo.fc.oox.notes.NoteReader;
import emo.fc.oox.xlsx.XLSXToSS;
import emo.fc.para.FileUtil2;
import emo.g.style.BulletAttrs;
import emo.graphics.ShapeFactory;
import emo.graphics.shape.animation.AnimationObject;
import emo.ole.embed.EmbeddedPicture;
import emo.shape.TextArtShape;
import emo.simpletext.model.ComposeElement;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss1.SheetView;
import emo.style.PictureObject;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Reads the VML shapes of legacy drawings into ShapeObject instances: the v:shape, v:rect,
 * v:roundrect, v:oval, v:line, v:polyline, v:curve, v:arc, v:image and v:group elements of DOCX
 * pict/object containers (application type 28) and of XLSX legacy drawing parts (type 27), with
 * the v:shapetype templates they refer to. It reads the CSS style (position, size, rotation, flip,
 * wrapping and z-index), the fill and stroke, the adjust values, the picture of v:imagedata, the
 * text box and, in sheets, the x:ClientData anchor and note cell. The shapes are created and
 * registered with the same model calls as DrawingReader and ElementAttributes use for DrawingML.
 * One importer is reused for many containers; begin/setRelations (or the a(...) forms of the sheet
 * reader) point it at the next part.
 */
public class ShapeImporter {

    /** 1 when the text of the next text box is vertical (bodyPr upright of the DrawingML choice). */
    public int autoFitMode;

    /** Set when the DrawingML choice of the next shape used the "arc" preset. */
    public boolean dirty;

    /**
     * Embedded OLE objects of the current DOCX container, keyed by the number of their shape id:
     * {target path, 1 when shown as an icon else 0, Type, ProgID, ObjectID}.
     */
    public HashMap<String, Object[]> embeddedObjects;

    /** True when pictures and objects come from binData parts (Word 2003 XML) instead of package parts. */
    public boolean embedded;

    /** The binData elements of the current container, by name. */
    public HashMap<String, Element> binDataElements;

    /** The sheet's OLE objects by shapeId: {object path, 1 when shown as an icon else 0}. */
    public HashMap<String, Object[]> oleObjects;

    private String basePath;
    private OoxmlDocument importer;
    /** The document's attribute table the fill and line rows go into; null to use the shape's own. */
    private AttributeTable attributes;
    private DocxTableReader partStore;
    private FieldCodeConverter binaryStore;
    private DoorsRecord host;
    private WPDocument document;
    private NoteReader styles;
    private RelationResolver relations;
    private ShapeHelper wordArt;
    private SheetView sheet;
    private XLSXToSS converter;
    /** The workbook's indexed colours that "[n]" colour references point into. */
    private com.android.a.a.g[] colors;

    /**
     * While the members of a v:group are read: {frame left, frame top, origin x, origin y, scale
     * x, scale y} mapping the group's coordinate units into model coordinates; null outside groups.
     */
    private float[] groupMapping;

    /** The v:shapetype templates read so far, by id. */
    private HashMap<String, Element> shapeTypes;
    /** Z-order to the object id of the shape queued with it (see registerShape). */
    private IntHashtable2 rowIndex;
    /** The queued z-orders, ascending. */
    private ArrayList<Integer> indexList;
    /** Shapes by their VML id, and by their o:spid. */
    private Hashtable<String, EditableObject> idStyles;
    private Hashtable<String, EditableObject> nameStyles;
    /** The VML id of each shape, by the shape's object id. */
    private Hashtable<Integer, String> indexedStrings;

    public ShapeImporter(String basePath, OoxmlDocument importer) {
        this.basePath = basePath;
        this.importer = importer;
    }

    public ShapeImporter(String basePath, AttributeTable attributes, OoxmlDocument importer, DocxTableReader partStore) {
        this(basePath, importer);
        this.attributes = attributes;
        this.partStore = partStore;
    }

    public ShapeImporter(String basePath, AttributeTable attributes, OoxmlDocument importer, FieldCodeConverter binaryStore) {
        this(basePath, importer);
        this.attributes = attributes;
        this.binaryStore = binaryStore;
        this.embedded = true;
    }

    /** Starts reading the shapes of another part; the path relative sources are read against. */
    public void begin(String basePath) {
        this.basePath = basePath;
    }

    /** The record the shapes belong to and the document their text goes into. */
    public void setContext(DoorsRecord host, WPDocument document) {
        this.host = host;
        this.document = document;
    }

    /** The note reader that builds the text of the text boxes after the main text. */
    public void setStyles(NoteReader styles) {
        this.styles = styles;
    }

    public void setRelations(RelationResolver relations) {
        this.relations = relations;
    }

    /** The WordArt parser of the DrawingML choice beside the next VML shape, or null. */
    public void setWordArt(ShapeHelper wordArt) {
        this.wordArt = wordArt;
    }

    /** The sheet the shapes go into; its record becomes the shapes' record. */
    public void a(SheetView sheet) {
        this.sheet = sheet;
        this.host = sheet.getRecord();
    }

    /** The workbook importer that builds the rich text of sheet text boxes. */
    public void a(XLSXToSS converter) {
        this.converter = converter;
    }

    /** The workbook's indexed colours, kept for the importer's whole life. */
    public void a(com.android.a.a.g[] colors) {
        this.colors = colors;
    }

    /**
     * Builds the shape of a VML element. appType is 28 for documents and 27 for sheets. grouped
     * is true for a shape that becomes a member of a group: it gets no layer and no wrapping of
     * its own. A v:shapetype is kept as a template and gives null, as does an element that makes
     * no shape.
     */
    public EditableObject createObject(Element element, int appType, boolean grouped) {
        if (element == null) {
            return null;
        }
        String name = element.getName().toLowerCase(Locale.ROOT);
        if ("shapetype".equals(name)) {
            String id = element.attributeValue("id");
            if (id != null) {
                if (shapeTypes == null) {
                    shapeTypes = new HashMap<String, Element>();
                }
                shapeTypes.put(id, element);
            }
            return null;
        }
        ShapeObject shape;
        try {
            if ("group".equals(name)) {
                shape = createGroup(element, appType);
            } else {
                shape = createShape(element, name, appType);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
            return null;
        }
        if (shape == null) {
            return null;
        }
        HashMap<String, String> style = parseStyle(element.attributeValue("style"));
        if (!"group".equals(name)) {
            applyBounds(element, name, shape, style);
            // Members of a v:group get their path once createGroup has placed them.
            if (element.getParent() == null || !"group".equalsIgnoreCase(element.getParent().getName())) {
                applyPath(shape, element);
            }
        }
        applyTransform(shape, style);
        String alt = element.attributeValue("alt");
        if (alt != null && alt.length() > 0) {
            shape.setDescription(alt);
        }
        if ("hidden".equalsIgnoreCase(style.get("visibility"))) {
            shape.setHidden(true);
        }
        if (appType == 27) {
            applyClientData(element, shape);
            if (sheet != null) {
                ((AutoShapeManager) sheet.getShapeManager()).deleteObject(shape, false); // choice: as ElementAttributes adds a loaded sheet shape (deleteObject(shape, false) appends it without new ids)
            }
        } else {
            registerInDocument(element, shape, style, grouped);
        }
        String id = element.attributeValue("id");
        if (id != null) {
            if (idStyles == null) {
                idStyles = new Hashtable<String, EditableObject>();
                indexedStrings = new Hashtable<Integer, String>();
            }
            idStyles.put(id, shape);
            indexedStrings.put(Integer.valueOf(shape.getObjectId()), id);
        }
        String spid = element.attributeValue("spid");
        if (spid != null) {
            if (nameStyles == null) {
                nameStyles = new Hashtable<String, EditableObject>();
            }
            nameStyles.put(spid, shape);
        }
        // The state handed over from the DrawingML choice applies to one shape only.
        autoFitMode = 0;
        dirty = false;
        return shape;
    }

    /** The same as createObject. */
    public EditableObject a(Element element, int appType, boolean grouped) {
        return createObject(element, appType, grouped);
    }

    /** Builds one non-group shape with its fill, stroke, picture, object and text. */
    private ShapeObject createShape(Element element, String name, int appType) {
        int shapeType = resolveShapeType(element, name);
        Element template = findTemplate(element);
        Element imageData = childOf(element, template, "imagedata");
        Element textbox = element.element("textbox");
        Element textPath = element.element("textpath");
        Element clientData = element.element("ClientData");
        String objectType = clientData != null ? clientData.attributeValue("ObjectType") : null;
        String oleKey = Integer.toString(ShapeReader.parseSuffixIndex(element.attributeValue("id"), element.attributeValue("spid")));
        Object[] ole = null;
        if (oleObjects != null) {
            ole = oleObjects.get(oleKey);
        }
        if (ole == null && embeddedObjects != null) {
            ole = embeddedObjects.get(oleKey);
        }
        String imagePath = imageData != null ? resolveImage(imageData) : null;
        if ("image".equals(name) && imagePath == null) {
            imagePath = resolveSource(element.attributeValue("src"));
        }

        ShapeObject shape;
        if (ole != null) {
            // As the UOF reader builds an object frame: the preview picture and the object data.
            shape = new ShapeObject(host, 17, 75, null, null);
            EmbeddedPicture picture = new EmbeddedPicture();
            picture.setDataPath((String) ole[0]);
            picture.setImagePath(imagePath);
            picture.setDoorsRecord(host);
            shape.setContent(picture);
        } else if (imagePath != null && (shapeType == 75 || shapeType == 1 || "image".equals(name))) {
            shape = new ShapeObject(host, 0, 75, null, null);
            SolidObjectEditor content = shape.getContentObject();
            if (content instanceof PictureObject) {
                PictureObject picture = (PictureObject) content;
                picture.setDoorsRecord(host);
                picture.setImagePath(imagePath);
            }
        } else if (textPath != null && textPath.attributeValue("string") != null && shapeType >= 136 && shapeType <= 175) {
            // VML WordArt: the text-art preset numbering ElementAttributes uses for DrawingML
            // text-art shapes (from 135, with fixed indexes for 154, 155, 174 and 175).
            int artIndex = shapeType == 154 ? 39 : shapeType == 155 ? 40 : shapeType == 174 ? 19 : shapeType == 175 ? 20 : shapeType - 135;
            shape = new ShapeObject(host, 2, new TextArtShape(null, host, artIndex), null, null);
            // As ShapeHelper.apply fills a text-art frame.
            ((TextArtShape) shape.getPaintBounds()).setText(textPath.attributeValue("string"));
        } else if ("Note".equalsIgnoreCase(objectType)) {
            shape = new ShapeObject(host, 10, shapeType == 0 ? 202 : shapeType, null, null);
        } else if (appType == 27 && textbox != null) {
            // A sheet text box holds its text in a text object, as ElementAttributes builds one.
            shape = new ShapeObject(host, new TextObject(host, 12), shapeType == 0 ? 202 : shapeType, null, null);
            shape.setObjectKind(7);
        } else {
            if (dirty && shapeType == 0) {
                // The DrawingML choice was an arc; its VML fallback is a plain path.
                shapeType = 19;
            }
            if (ShapeFactory.createShape(shapeType) == null) {
                // A type the shape library does not know is read as what spt 0 is: a path.
                shapeType = 0;
            }
            shape = new ShapeObject(host, 1, shapeType, null, null);
        }
        if (importer != null) {
            ShapeRecordReader.applyDefaults(shape, importer.getContext());
        }
        ShapeUtil.applyDefaultOthers(shape);
        shape.setLocked2(true);
        int shapeId = ShapeReader.parseSuffixIndex(element.attributeValue("id"), element.attributeValue("spid"));
        if (shapeId != -1) {
            shape.setShapeId(shapeId);
        }

        applyAdjustValues(shape, element, template);
        applyFill(shape, element, template);
        applyStroke(shape, element, template);
        if (textbox != null) {
            applyTextBox(shape, element, textbox, appType);
        }
        return shape;
    }

    /**
     * Builds a v:group from its member shapes, as ElementAttributes builds a DrawingML group: the
     * members are read first, the group takes their ids and then its own bounds. Member positions
     * are given in the group's coordsize/coordorigin space and are mapped into its bounds.
     */
    private GroupShape createGroup(Element element, int appType) {
        HashMap<String, String> style = parseStyle(element.attributeValue("style"));
        float[] box = readFrame(element, style);
        // A nested group's box is in its parent's units: it is mapped like any member.
        float[] frame = groupMapping != null ? mapBox(groupMapping, box) : box;
        float[] space = readCoordSpace(element);
        float[] outer = groupMapping;
        groupMapping = new float[] { frame[0], frame[1], space[0], space[1],
                space[2] != 0 ? frame[2] / space[2] : 1, space[3] != 0 ? frame[3] / space[3] : 1 };
        ArrayList<ShapeObject> children = new ArrayList<ShapeObject>();
        try {
            List content = element.content();
            for (int i = 0, size = content.size(); i < size; i++) {
                Node node = (Node) content.get(i);
                if (node.getNodeType() == Node.ELEMENT_NODE && ShapeReader.isShapeTag(node.getName(), true)) {
                    Element childElement = (Element) node;
                    EditableObject child = createObject(childElement, appType, true);
                    if (child instanceof ShapeObject) {
                        ShapeObject member = (ShapeObject) child;
                        // Place the member in the group's frame.
                        float[] bounds = mapBox(groupMapping, memberBox(childElement));
                        member.setBounds(bounds[0], bounds[1], bounds[0] + bounds[2], bounds[1] + bounds[3], true);
                        applyPath(member, childElement);
                        children.add(member);
                    }
                }
            }
        } finally {
            groupMapping = outer;
        }
        int count = children.size();
        if (count == 0) {
            return null;
        }
        GroupShape group = new GroupShape2(host, count, null);
        int[] childIds = group.getChildIds();
        int groupIndex = GroupCounter.value;
        for (int i = 0; i < count; i++) {
            ShapeObject child = children.get(i);
            ObjectEditor.setLevelInfo(child, groupIndex, false);
            childIds[i] = child.getId();
            child.setOwner((Object) group);
            if (appType == 27 && sheet != null) {
                // The members were added to the sheet when read; only the group stays there.
                ((AutoShapeManager) sheet.getShapeManager()).removeId(child.getId());
            }
        }
        GroupCounter.value++;
        if (importer != null) {
            ShapeRecordReader.applyDefaults(group, importer.getContext());
        }
        ShapeUtil.applyDefaultOthers(group);
        int shapeId = ShapeReader.parseSuffixIndex(element.attributeValue("id"), element.attributeValue("spid"));
        if (shapeId != -1) {
            group.setShapeId(shapeId);
        }
        group.setBounds(frame[0], frame[1], frame[0] + frame[2], frame[1] + frame[3], true);
        return group;
    }

    /**
     * The shape type: o:spt of the element or of its v:shapetype, the number of a "#_x0000_tN"
     * type reference, else the element's own kind (rect 1, roundrect 2, oval 3, arc 19, line 20,
     * image 75, paths 0).
     */
    private int resolveShapeType(Element element, String name) {
        String spt = element.attributeValue("spt");
        if (spt == null) {
            Element template = findTemplate(element);
            if (template != null) {
                spt = template.attributeValue("spt");
            }
        }
        if (spt != null) {
            int type = (int) NumberParser2.parseFloat(spt, -1);
            if (type >= 0) {
                return type;
            }
        }
        String ref = element.attributeValue("type");
        if (ref != null) {
            ref = ref.startsWith("#") ? ref.substring(1) : ref;
            int index = ref.lastIndexOf("_t");
            if (index >= 0) {
                int type = ShapeReader.parseSuffixIndex(ref.substring(index + 2), null);
                if (type >= 0) {
                    return type;
                }
            }
        }
        if ("rect".equals(name)) {
            return 1;
        } else if ("roundrect".equals(name)) {
            return 2;
        } else if ("oval".equals(name)) {
            return 3;
        } else if ("arc".equals(name)) {
            return 19;
        } else if ("line".equals(name)) {
            return 20;
        } else if ("image".equals(name)) {
            return 75;
        }
        return 0;
    }

    /** The v:shapetype the element's type attribute names, or null. */
    private Element findTemplate(Element element) {
        String ref = element.attributeValue("type");
        if (ref == null || shapeTypes == null) {
            return null;
        }
        return shapeTypes.get(ref.startsWith("#") ? ref.substring(1) : ref);
    }

    /** The child of the element, else the same child of its template. */
    private static Element childOf(Element element, Element template, String name) {
        Element child = element.element(name);
        if (child == null && template != null) {
            child = template.element(name);
        }
        return child;
    }

    /** The attribute of the element, else of its template. */
    private static String attributeOf(Element element, Element template, String name) {
        String value = element.attributeValue(name);
        if (value == null && template != null) {
            value = template.attributeValue(name);
        }
        return value;
    }

    /** The style declarations "name:value;..." by lower-case name. */
    private static HashMap<String, String> parseStyle(String style) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (style == null) {
            return map;
        }
        StringTokenizer tokens = new StringTokenizer(style, ";");
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            int colon = token.indexOf(':');
            if (colon > 0) {
                map.put(token.substring(0, colon).trim().toLowerCase(Locale.ROOT), token.substring(colon + 1).trim());
            }
        }
        return map;
    }

    /**
     * A CSS length in points: pt, in, cm, mm, pc, px and emu units; a number without a unit is
     * taken as unitScale points. Returns defaultValue when the text is not a length.
     */
    private static float toPoints(String text, float unitScale, float defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        String value = text.trim().toLowerCase(Locale.ROOT);
        int end = value.length();
        while (end > 0 && Character.isLetter(value.charAt(end - 1))) {
            end--;
        }
        String unit = value.substring(end);
        float number;
        try {
            number = Float.parseFloat(value.substring(0, end).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
        if ("pt".equals(unit)) {
            return number;
        } else if ("in".equals(unit)) {
            return number * 72F;
        } else if ("cm".equals(unit)) {
            return number * 72F / 2.54F;
        } else if ("mm".equals(unit)) {
            return number * 72F / 25.4F;
        } else if ("pc".equals(unit)) {
            return number * 12F;
        } else if ("px".equals(unit)) {
            return number * 0.75F;
        } else if ("emu".equals(unit)) {
            return number / 12700F;
        } else if (unit.length() == 0) {
            return number * unitScale;
        }
        return defaultValue;
    }

    /**
     * The element's box {left, top, width, height} from its style: in points for a top-level
     * shape, in the parent group's coordinate units for a group member (lengths without a unit).
     */
    private static float[] readFrame(Element element, HashMap<String, String> style) {
        boolean member = element.getParent() != null && "group".equalsIgnoreCase(element.getParent().getName());
        // Top-level lengths without a unit are CSS pixels; group members use the group's units.
        float scale = member ? 1F : 0.75F;
        String left = style.get("left");
        String top = style.get("top");
        float x = toPoints(left != null ? left : style.get("margin-left"), scale, 0);
        float y = toPoints(top != null ? top : style.get("margin-top"), scale, 0);
        if (left != null && style.get("margin-left") != null) {
            x += toPoints(style.get("margin-left"), scale, 0);
        }
        if (top != null && style.get("margin-top") != null) {
            y += toPoints(style.get("margin-top"), scale, 0);
        }
        float width = toPoints(style.get("width"), scale, 0);
        float height = toPoints(style.get("height"), scale, 0);
        if (!member) {
            float p = MeasureUtil.pixelsPerPoint;
            return new float[] { x * p, y * p, width * p, height * p };
        }
        return new float[] { x, y, width, height };
    }

    /**
     * A box {left, top, width, height} in a group's units mapped by the group's mapping {frame
     * left, frame top, origin x, origin y, scale x, scale y} into the group's frame.
     */
    private static float[] mapBox(float[] mapping, float[] box) {
        return new float[] { mapping[0] + (box[0] - mapping[2]) * mapping[4], mapping[1] + (box[1] - mapping[3]) * mapping[5],
                box[2] * mapping[4], box[3] * mapping[5] };
    }

    /** The box of a group member in the group's units: from/to of a v:line, else its style box. */
    private static float[] memberBox(Element element) {
        if ("line".equalsIgnoreCase(element.getName())) {
            float x1 = toPoints(pairPart(element.attributeValue("from"), 0), 1F, 0);
            float y1 = toPoints(pairPart(element.attributeValue("from"), 1), 1F, 0);
            float x2 = toPoints(pairPart(element.attributeValue("to"), 0), 1F, 0);
            float y2 = toPoints(pairPart(element.attributeValue("to"), 1), 1F, 0);
            return new float[] { Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1) };
        }
        return readFrame(element, parseStyle(element.attributeValue("style")));
    }

    /** The group's coordinate space {originX, originY, width, height}; VML's 0,0 and 1000,1000 when not given. */
    private static float[] readCoordSpace(Element group) {
        float[] origin = parsePair(group.attributeValue("coordorigin"), 0, 0);
        float[] size = parsePair(group.attributeValue("coordsize"), 1000, 1000);
        return new float[] { origin[0], origin[1], size[0], size[1] };
    }

    /** "x,y" as two numbers; missing parts keep the defaults. */
    private static float[] parsePair(String text, float defaultX, float defaultY) {
        float[] pair = { defaultX, defaultY };
        if (text != null) {
            String[] parts = text.split(",");
            if (parts.length > 0 && parts[0].trim().length() > 0) {
                pair[0] = NumberParser2.parseFloat(parts[0].trim(), defaultX);
            }
            if (parts.length > 1 && parts[1].trim().length() > 0) {
                pair[1] = NumberParser2.parseFloat(parts[1].trim(), defaultY);
            }
        }
        return pair;
    }

    /**
     * Sets the bounds of a top-level shape: from/to of a v:line, the points of a v:polyline,
     * otherwise the style box. Group members are placed by createGroup.
     */
    private void applyBounds(Element element, String name, ShapeObject shape, HashMap<String, String> style) {
        float p = MeasureUtil.pixelsPerPoint;
        if ("line".equals(name)) {
            float x1 = toPoints(pairPart(element.attributeValue("from"), 0), 0.75F, 0) * p;
            float y1 = toPoints(pairPart(element.attributeValue("from"), 1), 0.75F, 0) * p;
            float x2 = toPoints(pairPart(element.attributeValue("to"), 0), 0.75F, 0) * p;
            float y2 = toPoints(pairPart(element.attributeValue("to"), 1), 0.75F, 0) * p;
            float[] box = readFrame(element, style);
            x1 += box[0];
            x2 += box[0];
            y1 += box[1];
            y2 += box[1];
            shape.setBounds(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), true);
            // A line drawn right to left or bottom to top is the flipped box.
            if (x2 < x1) {
                shape.setFlipH(true);
            }
            if (y2 < y1) {
                shape.setFlipV(true);
            }
            return;
        }
        if ("polyline".equals(name) && element.attributeValue("points") != null && style.get("width") == null) {
            String[] parts = element.attributeValue("points").split("[ ,]+");
            float minX = Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;
            for (int i = 0; i + 1 < parts.length; i += 2) {
                float x = toPoints(parts[i], 0.75F, 0) * p;
                float y = toPoints(parts[i + 1], 0.75F, 0) * p;
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
            }
            if (minX <= maxX) {
                shape.setBounds(minX, minY, maxX, maxY, true);
                return;
            }
        }
        float[] box = readFrame(element, style);
        shape.setBounds(box[0], box[1], box[0] + box[2], box[1] + box[3], true);
    }

    /** Part index (0 x, 1 y) of an "x,y" pair, or null. */
    private static String pairPart(String text, int index) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        return index < parts.length ? parts[index].trim() : null;
    }

    /**
     * Flip ("flip:x y") and rotation ("rotation:45", or in 1/65536 degree with "fd"), with the
     * rotation mirrored when exactly one flip is set, as DrawingReader reads a DrawingML xfrm.
     */
    private static void applyTransform(ShapeObject shape, HashMap<String, String> style) {
        String flip = style.get("flip");
        boolean flipH = false;
        boolean flipV = false;
        if (flip != null) {
            String lower = flip.toLowerCase(Locale.ROOT);
            flipH = lower.indexOf('x') >= 0;
            flipV = lower.indexOf('y') >= 0;
            if (flipH) {
                shape.setFlipH(true);
            }
            if (flipV) {
                shape.setFlipV(true);
            }
        }
        String rotation = style.get("rotation");
        if (rotation != null) {
            float angle;
            if (rotation.endsWith("fd")) {
                angle = NumberParser2.parseFloat(rotation.substring(0, rotation.length() - 2).trim(), 0) / 65536F;
            } else {
                angle = NumberParser2.parseFloat(rotation.trim(), 0);
            }
            angle = angle % 360F;
            if (angle < 0) {
                angle += 360F;
            }
            if (angle != 0) {
                shape.setAngle((flipH ^ flipV) ? 360F - angle : angle);
            }
        }
    }

    /**
     * The path of a freeform (type 0): the m, l, c, x, e commands of v:shape path (t, r, v taken
     * relative), or the points of v:polyline, in the element's coordsize space mapped onto the
     * shape's bounds. The nodes are written as the UOF and UOS readers write a path: one node per
     * point, line nodes advancing two coordinates, curve nodes six (the point and two handles),
     * an end node last, closed with closeAt. Paths with formulas (@n) or other commands, and any
     * subpath after the first, are not read.
     */
    private void applyPath(ShapeObject shape, Element element) {
        if (shape.getType() != 1 || shape.getShapeType() != 0 || !(shape.getShape() instanceof AnimationObject)) {
            return;
        }
        ArrayList<Float> values = new ArrayList<Float>();
        ArrayList<Integer> segments = new ArrayList<Integer>();
        boolean closed = false;
        String points = element.attributeValue("points");
        String path = element.attributeValue("path");
        if ("polyline".equalsIgnoreCase(element.getName()) && points != null) {
            String[] parts = points.trim().split("[ ,]+");
            for (int i = 0; i + 1 < parts.length; i += 2) {
                if (i > 0) {
                    segments.add(Integer.valueOf(AnimationObject.makeSegment(i - 2, 0, 1)));
                }
                values.add(Float.valueOf(toPoints(parts[i], 0.75F, 0)));
                values.add(Float.valueOf(toPoints(parts[i + 1], 0.75F, 0)));
            }
        } else if (path != null && path.indexOf('@') < 0) {
            closed = readPath(path, values, segments);
        } else {
            return;
        }
        if (values.size() < 4) {
            return;
        }
        segments.add(Integer.valueOf(AnimationObject.makeSegment(values.size() - 2, 0, 2)));
        // The coordinate space: coordorigin/coordsize, else the points' own extent.
        float[] origin = parsePair(element.attributeValue("coordorigin"), 0, 0);
        float[] size = parsePair(element.attributeValue("coordsize"), 1000, 1000);
        if (points != null && path == null) {
            float minX = Float.MAX_VALUE;
            float minY = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE;
            float maxY = -Float.MAX_VALUE;
            for (int i = 0; i + 1 < values.size(); i += 2) {
                minX = Math.min(minX, values.get(i).floatValue());
                maxX = Math.max(maxX, values.get(i).floatValue());
                minY = Math.min(minY, values.get(i + 1).floatValue());
                maxY = Math.max(maxY, values.get(i + 1).floatValue());
            }
            origin = new float[] { minX, minY };
            size = new float[] { maxX - minX, maxY - minY };
        }
        float scaleX = size[0] != 0 ? shape.getWidth() / size[0] : 0;
        float scaleY = size[1] != 0 ? shape.getHeight() / size[1] : 0;
        float[] coords = new float[values.size()];
        for (int i = 0; i < coords.length; i += 2) {
            coords[i] = shape.getLeft() + (values.get(i).floatValue() - origin[0]) * scaleX;
            coords[i + 1] = shape.getTop() + (values.get(i + 1).floatValue() - origin[1]) * scaleY;
        }
        int[] nodes = new int[segments.size()];
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = segments.get(i).intValue();
        }
        AnimationObject geometry = (AnimationObject) shape.getShape();
        geometry.attachDocument(host);
        geometry.setNodeData(nodes, coords);
        if (closed) {
            geometry.closeAt(nodes.length - 1);
        }
        geometry.setShapeMode(0);
    }

    /** The two-letter VML path commands. */
    private static final String TWO_LETTER_COMMANDS = " nf ns ae al at ar wa wr qx qy qb ";

    /**
     * Reads the first subpath of a VML path into coordinates and node codes (the end node is
     * added by the caller); true when it is closed with x.
     */
    private static boolean readPath(String path, ArrayList<Float> values, ArrayList<Integer> segments) {
        ArrayList<String> tokens = new ArrayList<String>();
        int length = path.length();
        int i = 0;
        // What came last: 'c' a command, ',' a comma, 'n' a number. An empty parameter (",,",
        // a comma right after a command or right before one) is 0.
        char last = 'c';
        while (i < length) {
            char ch = path.charAt(i);
            if (Character.isLetter(ch)) {
                if (last == ',') {
                    tokens.add("0");
                }
                // Commands run together ("xe"): the two-letter ones first, else one letter.
                String pair = i + 1 < length ? path.substring(i, i + 2).toLowerCase(Locale.ROOT) : "";
                if (TWO_LETTER_COMMANDS.indexOf(" " + pair + " ") >= 0) {
                    tokens.add(pair);
                    i += 2;
                } else {
                    tokens.add(String.valueOf(Character.toLowerCase(ch)));
                    i++;
                }
                last = 'c';
            } else if (ch == '-' || ch == '.' || Character.isDigit(ch)) {
                int start = i;
                i++;
                while (i < length && (Character.isDigit(path.charAt(i)) || path.charAt(i) == '.')) {
                    i++;
                }
                tokens.add(path.substring(start, i));
                last = 'n';
            } else {
                if (ch == ',') {
                    if (last != 'n') {
                        tokens.add("0");
                    }
                    last = ',';
                }
                i++;
            }
        }
        String command = null;
        ArrayList<Float> pending = new ArrayList<Float>();
        boolean closed = false;
        boolean started = false;
        float x = 0;
        float y = 0;
        for (int k = 0; k <= tokens.size(); k++) {
            String token = k < tokens.size() ? tokens.get(k) : "e";
            if (!Character.isLetter(token.charAt(0))) {
                pending.add(Float.valueOf(NumberParser2.parseFloat(token, 0)));
                int need = "c".equals(command) || "v".equals(command) ? 6 : 2;
                if (command == null || pending.size() < need) {
                    continue;
                }
                boolean relative = "t".equals(command) || "r".equals(command) || "v".equals(command);
                float baseX = relative ? x : 0;
                float baseY = relative ? y : 0;
                if ("m".equals(command) || "t".equals(command)) {
                    if (started) {
                        // A second subpath is not read.
                        return closed;
                    }
                    x = baseX + pending.get(0).floatValue();
                    y = baseY + pending.get(1).floatValue();
                    values.clear();
                    segments.clear();
                    values.add(Float.valueOf(x));
                    values.add(Float.valueOf(y));
                } else if ("l".equals(command) || "r".equals(command)) {
                    started = true;
                    segments.add(Integer.valueOf(AnimationObject.makeSegment(values.size() - 2, 0, 1)));
                    x = baseX + pending.get(0).floatValue();
                    y = baseY + pending.get(1).floatValue();
                    values.add(Float.valueOf(x));
                    values.add(Float.valueOf(y));
                } else {
                    started = true;
                    segments.add(Integer.valueOf(AnimationObject.makeSegment(values.size() - 2, 0, 0)));
                    for (int n = 0; n < 6; n += 2) {
                        values.add(Float.valueOf(baseX + pending.get(n).floatValue()));
                        values.add(Float.valueOf(baseY + pending.get(n + 1).floatValue()));
                    }
                    x = baseX + pending.get(4).floatValue();
                    y = baseY + pending.get(5).floatValue();
                }
                pending.clear();
                continue;
            }
            if ("x".equals(token)) {
                closed = true;
                command = null;
            } else if ("e".equals(token)) {
                if (started) {
                    return closed;
                }
                command = null;
            } else if ("m".equals(token) || "l".equals(token) || "c".equals(token)
                    || "t".equals(token) || "r".equals(token) || "v".equals(token)) {
                command = token;
            } else if ("nf".equals(token) || "ns".equals(token)) {
                // The no-fill and no-stroke switches do not change the outline.
                command = null;
            } else {
                // Arcs and quadrants are not read: the path is dropped.
                values.clear();
                segments.clear();
                return false;
            }
            pending.clear();
        }
        return closed;
    }

    /** The adj attribute "a,b,..." onto the shape's adjust values; empty entries keep theirs. */
    private static void applyAdjustValues(ShapeObject shape, Element element, Element template) {
        String adj = attributeOf(element, template, "adj");
        emo.elbow.ShapeObject geometry = shape.getShape();
        if (adj == null || geometry == null) {
            return;
        }
        String[] parts = adj.split(",", -1);
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.length() > 0) {
                int value = NumberParser2.parseInt(part, Integer.MIN_VALUE);
                if (value != Integer.MIN_VALUE) {
                    geometry.setAdjustValue(i, value);
                }
            }
        }
    }

    /** The attribute table the shape's fill and line rows are written into. */
    private AttributeTable tableOf(ShapeObject shape) {
        return attributes != null ? attributes : shape.getAttributeTable();
    }

    /**
     * The fill: filled="f" or v:fill on="f" turn it off; fillcolor or v:fill color with opacity
     * give a solid fill, and a v:fill of type frame with a picture gives a picture fill, with the
     * FillAttrKit rows DrawingMlConverter.readFill writes for DrawingML.
     */
    private void applyFill(ShapeObject shape, Element element, Element template) {
        AttributeTable table = tableOf(shape);
        int type = shape.getFillAttrType();
        int index = shape.getFillAttrIndex();
        Element fill = childOf(element, template, "fill");
        String filled = attributeOf(element, template, "filled");
        if (isFalse(filled) || (fill != null && isFalse(fill.attributeValue("on")))) {
            shape.setFillAttrIndex(FillAttrKit.setFillFlag(table, type, index, false));
            return;
        }
        String colorText = attributeOf(element, template, "fillcolor");
        int transparency = 0;
        if (fill != null) {
            if (fill.attributeValue("color") != null) {
                colorText = fill.attributeValue("color");
            }
            transparency = toTransparency(fill.attributeValue("opacity"));
            String fillType = fill.attributeValue("type");
            if ("frame".equalsIgnoreCase(fillType) || "tile".equalsIgnoreCase(fillType)) {
                String path = resolveImage(fill);
                if (path != null) {
                    // A frame is the stretched picture (position 3) of the UOF reader's default tile mode.
                    // A tile is the texture fill (effect 1) that the binary reader builds for msofillTexture and VmlShapeWriter writes as "tile".
                    shape.setFillAttrIndex("tile".equalsIgnoreCase(fillType) ? FillAttrKit.buildImageFillFlag(table, type, index, 32, "", path, false, transparency)
                            : FillAttrKit.buildTextureFillFlag(table, type, index, path, 3, false, transparency));
                    return;
                }
            }
        }
        if (colorText == null && fill == null && !isTrue(filled)) {
            return;
        }
        com.android.a.a.g color = parseColor(colorText);
        if (color == null) {
            // VML's default fill colour.
            color = new com.android.a.a.g(255, 255, 255);
        }
        if (fill != null && fill.attributeValue("type") != null
                && fill.attributeValue("type").toLowerCase(Locale.ROOT).startsWith("gradient")) {
            shape.setFillAttrIndex(buildGradient(table, type, index, fill, color, transparency));
            return;
        }
        shape.setFillAttrIndex(FillAttrKit.buildFillWithMode(table, type, index, false, -1, color, transparency));
    }

    /**
     * A gradient v:fill as the rows VmlShapeWriter.writeFill reads back: a one-colour gradient
     * for color2 "fill darken(n)" / "fill lighten(n)" (shade n, or 510 - n), else a two-colour
     * one; the style from the angle (0, -90 1, -135 2, -45 3) or the radial kind (4 with a focus
     * corner, 5 centred) and the variant from focus or focusposition; opacity and opacity2 as the
     * start and end transparency; rotate "t" as the turn-with-shape flag.
     */
    private int buildGradient(AttributeTable table, int type, int index, Element fill, com.android.a.a.g color, int transparency) {
        String kind = fill.attributeValue("type");
        String focus = fill.attributeValue("focus");
        int style;
        int variant;
        if ("gradientRadial".equalsIgnoreCase(kind) || "gradientCenter".equalsIgnoreCase(kind)) {
            float[] position = parsePair(fill.attributeValue("focusposition"), 0, 0);
            if (position[0] == 0.5F && position[1] == 0.5F) {
                style = 5;
                variant = focus == null || focus.startsWith("0") ? 1 : 0;
            } else {
                style = 4;
                if (position[0] == 1F && position[1] == 1F) {
                    variant = 3;
                } else if (position[1] == 1F) {
                    variant = 2;
                } else if (position[0] == 1F) {
                    variant = 1;
                } else {
                    variant = 0;
                }
            }
        } else {
            int angle = Math.round(NumberParser2.parseFloat(fill.attributeValue("angle"), 0)) % 360;
            if (angle < 0) {
                angle += 360;
            }
            style = angle == 270 ? 1 : angle == 225 ? 2 : angle == 315 ? 3 : 0;
            String value = focus != null ? focus.trim() : "";
            if ("50%".equals(value)) {
                variant = style == 0 ? 2 : 3;
            } else if ("-50%".equals(value)) {
                variant = style == 0 ? 3 : 2;
            } else if ("100%".equals(value)) {
                variant = style == 3 ? 1 : 0;
            } else {
                variant = style == 3 ? 0 : 1;
            }
        }
        int endTransparency = fill.attributeValue("opacity2") != null ? toTransparency(fill.attributeValue("opacity2")) : transparency;
        boolean rotate = isTrue(fill.attributeValue("rotate"));
        String color2 = fill.attributeValue("color2");
        String lower = color2 != null ? color2.trim().toLowerCase(Locale.ROOT) : "";
        if (lower.startsWith("fill")) {
            int open = lower.indexOf('(');
            int close = lower.indexOf(')');
            int amount = open > 0 && close > open ? NumberParser2.parseInt(lower.substring(open + 1, close).trim(), 118) : 118;
            int shade = lower.indexOf("lighten") >= 0 ? 510 - amount : amount;
            return FillAttrKit.buildGradientFill(table, type, index, 0, -1, color, shade, -1, null, 0, null, null,
                    transparency, endTransparency, style, variant, rotate);
        }
        com.android.a.a.g second = parseColor(color2);
        if (second == null) {
            second = new com.android.a.a.g(255, 255, 255);
        }
        return FillAttrKit.buildGradientFill(table, type, index, 1, -1, color, -1, -1, second, 0, null, null,
                transparency, endTransparency, style, variant, rotate);
    }

    /**
     * The stroke: stroked="f" or v:stroke on="f" turn the line off; strokecolor, strokeweight,
     * dashstyle and linestyle are written as FillEffectConverter and VmlShapeWriter read them
     * (line colour in the line fill row, weight, dash and compound style in the line row).
     */
    private void applyStroke(ShapeObject shape, Element element, Element template) {
        AttributeTable table = tableOf(shape);
        Element stroke = childOf(element, template, "stroke");
        String stroked = attributeOf(element, template, "stroked");
        if (isFalse(stroked) || (stroke != null && isFalse(stroke.attributeValue("on")))) {
            shape.setLineFillIndex(FillAttrKit.setFillFlag(table, shape.getFillAttrType(), shape.getLineFillIndex(), false));
            return;
        }
        String colorText = attributeOf(element, template, "strokecolor");
        if (stroke != null && stroke.attributeValue("color") != null) {
            colorText = stroke.attributeValue("color");
        }
        if (colorText != null) {
            com.android.a.a.g color = parseColor(colorText);
            if (color != null) {
                int transparency = stroke != null ? toTransparency(stroke.attributeValue("opacity")) : 0;
                shape.setLineFillIndex(FillAttrKit.buildFillWithMode(table, shape.getFillAttrType(), shape.getLineFillIndex(), false, -1, color, transparency));
            }
        }
        int lineType = shape.getLineAttrType();
        int lineIndex = shape.getLineAttrIndex();
        String weight = attributeOf(element, template, "strokeweight");
        if (stroke != null && stroke.attributeValue("weight") != null) {
            weight = stroke.attributeValue("weight");
        }
        if (weight != null) {
            // A weight without a unit is in EMU.
            float points = toPoints(weight, 1F / 12700F, -1);
            if (points >= 0) {
                lineIndex = BulletAttrs.setBulletSize(table, lineType, lineIndex, points);
            }
        }
        if (stroke != null) {
            int dash = dashType(stroke.attributeValue("dashstyle"), stroke.attributeValue("endcap"));
            if (dash != -1) {
                lineIndex = BulletAttrs.setBulletType(table, lineType, lineIndex, dash);
            }
            String lineStyle = stroke.attributeValue("linestyle");
            int compound = -1;
            if ("single".equalsIgnoreCase(lineStyle)) {
                compound = 0;
            } else if ("thinThin".equalsIgnoreCase(lineStyle)) {
                compound = 1;
            } else if ("thickThin".equalsIgnoreCase(lineStyle)) {
                compound = 2;
            } else if ("thinThick".equalsIgnoreCase(lineStyle)) {
                compound = 3;
            } else if ("thickBetweenThin".equalsIgnoreCase(lineStyle)) {
                compound = 4;
            }
            if (compound != -1) {
                lineIndex = BulletAttrs.setBulletLevel(table, lineType, lineIndex, compound);
            }
        }
        if (lineIndex != shape.getLineAttrIndex()) {
            shape.setLineAttrIndex(lineIndex);
        }
        if (stroke != null) {
            int start = arrowType(stroke.attributeValue("startarrow"));
            if (start > 0) {
                shape.setArrowStart(start);
                shape.setHeadArrowSize(arrowSize(stroke.attributeValue("startarrowwidth"), stroke.attributeValue("startarrowlength")));
            }
            int end = arrowType(stroke.attributeValue("endarrow"));
            if (end > 0) {
                shape.setArrowEnd(end);
                shape.setTailArrowSize(arrowSize(stroke.attributeValue("endarrowwidth"), stroke.attributeValue("endarrowlength")));
            }
        }
    }

    /** The arrow type VmlShapeWriter.setArrowType writes back: block 1, open 2, classic 3, diamond 4, oval 5; 0 none. */
    private static int arrowType(String name) {
        if ("block".equalsIgnoreCase(name)) {
            return 1;
        } else if ("open".equalsIgnoreCase(name)) {
            return 2;
        } else if ("classic".equalsIgnoreCase(name)) {
            return 3;
        } else if ("diamond".equalsIgnoreCase(name)) {
            return 4;
        } else if ("oval".equalsIgnoreCase(name)) {
            return 5;
        }
        return 0;
    }

    /**
     * The arrow size VmlShapeWriter.setArrowSize writes back: width (narrow, medium, wide) times
     * three plus length (short, medium, long); medium when not given.
     */
    private static int arrowSize(String width, String length) {
        int w = "narrow".equalsIgnoreCase(width) ? 0 : "wide".equalsIgnoreCase(width) ? 2 : 1;
        int l = "short".equalsIgnoreCase(length) ? 0 : "long".equalsIgnoreCase(length) ? 2 : 1;
        return w * 3 + l;
    }

    /** The dash style number VmlShapeWriter.setDashStyle writes back, or -1 for none given. */
    private static int dashType(String dashStyle, String endCap) {
        if (dashStyle == null) {
            return -1;
        }
        String value = dashStyle.trim();
        if ("solid".equalsIgnoreCase(value)) {
            return 0;
        } else if ("1 1".equals(value) || "dot".equalsIgnoreCase(value) || "shortdot".equalsIgnoreCase(value)) {
            return "round".equalsIgnoreCase(endCap) ? 1 : 2;
        } else if ("dash".equalsIgnoreCase(value) || "shortdash".equalsIgnoreCase(value)) {
            return 3;
        } else if ("dashDot".equalsIgnoreCase(value) || "shortdashdot".equalsIgnoreCase(value)) {
            return 4;
        } else if ("longDash".equalsIgnoreCase(value)) {
            return 5;
        } else if ("longDashDot".equalsIgnoreCase(value)) {
            return 6;
        } else if ("longDashDotDot".equalsIgnoreCase(value) || "shortdashdotdot".equalsIgnoreCase(value)) {
            return 7;
        }
        return -1;
    }

    private static boolean isFalse(String value) {
        return value != null && ("f".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value));
    }

    private static boolean isTrue(String value) {
        return value != null && ("t".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value));
    }

    /**
     * VML opacity ("0.5", "50%" or "32768f" in 1/65536) as the 0-100 transparency FillAttrKit
     * stores; 0 when not given.
     */
    private static int toTransparency(String opacity) {
        if (opacity == null) {
            return 0;
        }
        String value = opacity.trim();
        float alpha;
        if (value.endsWith("f")) {
            alpha = NumberParser2.parseFloat(value.substring(0, value.length() - 1), 65536F) / 65536F;
        } else if (value.endsWith("%")) {
            alpha = NumberParser2.parseFloat(value.substring(0, value.length() - 1), 100F) / 100F;
        } else {
            alpha = NumberParser2.parseFloat(value, 1F);
        }
        alpha = Math.max(0F, Math.min(1F, alpha));
        return Math.round((1F - alpha) * 100F);
    }

    /**
     * A VML colour: "#rrggbb" or a colour name (StyleParser.parseColor); "[n]" without a "#"
     * value is taken from the workbook's indexed colours. null for "none" or unknown text.
     */
    private com.android.a.a.g parseColor(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        if (value.length() == 0 || "none".equalsIgnoreCase(value)) {
            return null;
        }
        int open = value.indexOf('[');
        if (value.indexOf('#') < 0 && open >= 0 && colors != null) {
            int close = value.indexOf(']', open);
            int index = NumberParser2.parseInt(close > open ? value.substring(open + 1, close) : "", -1);
            if (index >= 0 && index < colors.length && colors[index] != null) {
                return colors[index];
            }
        }
        if (open > 0) {
            value = value.substring(0, open).trim();
        }
        return StyleParser.parseColor(value);
    }

    /** The picture path of a v:imagedata or v:fill: its relationship id (r:id, o:relid) or src. */
    private String resolveImage(Element element) {
        String relId = null;
        for (Object item : element.attributes()) {
            org.dom4j.Attribute attribute = (org.dom4j.Attribute) item;
            String attrName = attribute.getName();
            String prefix = attribute.getNamespacePrefix();
            if ("relid".equals(attrName) || ("id".equals(attrName) && prefix != null && prefix.length() > 0)) {
                relId = attribute.getValue();
                break;
            }
        }
        if (embedded) {
            String path = saveBinaryData(relId != null ? relId : element.attributeValue("src"));
            if (path != null) {
                return path;
            }
        }
        if (relId != null && importer != null && relations != null) {
            String target = importer.resolveTargetPath(relations, relId, null, 0);
            if (target != null) {
                return ImageKit.getFormatPath(importer.partExists(target) ? importer.getPartPath(target) : target);
            }
        }
        return relId == null ? resolveSource(element.attributeValue("src")) : null;
    }

    /** A src path: a binData part when embedded, else the path resolved against the base path. */
    private String resolveSource(String src) {
        if (src == null || src.length() == 0) {
            return null;
        }
        if (embedded) {
            return saveBinaryData(src);
        }
        if (basePath == null) {
            return src;
        }
        try {
            String path = StyleParser.resolveUrl(basePath, src, false).getPath();
            if (importer != null && importer.partExists(path)) {
                path = importer.getPartPath(path);
            }
            return ImageKit.getFormatPath(path);
        } catch (Exception e) {
            return src;
        }
    }

    /**
     * Writes the base64 data of a binData element to a temporary file and returns its path. The
     * name is looked up among the binData elements of the current container, then as a
     * relationship id of the binary store, as DrawingReader does for its pictures. null when there
     * is no such data.
     */
    public String saveBinaryData(String binName) {
        if (binName == null) {
            return null;
        }
        Element binData = binDataElements != null ? binDataElements.get(binName) : null;
        String fileName = binData != null ? binData.attributeValue("name") : null;
        if (binData == null && binaryStore != null) {
            Element part = binaryStore.findPartByRelationId(binName);
            if (part != null) {
                fileName = part.attributeValue("name");
                binData = part.element("binaryData");
            }
        }
        if (binData == null || !StyleParser.hasText(fileName)) {
            return null;
        }
        String content = binData.getText();
        if (!StyleParser.hasText(content)) {
            return null;
        }
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1);
        String tempPath = FileUtil2.createTempPathInFcDir("binData" + "." + extension);
        if (tempPath == null) {
            return null;
        }
        try {
            byte[] buffer = Base64.decode(content, Base64.DEFAULT);
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tempPath));
            out.write(buffer, 0, buffer.length);
            out.close();
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        return tempPath;
    }

    /**
     * The text of a v:textbox. In documents the txbxContent is queued with the text reader that
     * builds text box bodies after the main text (the note reader, the DOCX or the Word XML
     * reader); in sheets the text of its div becomes the text object's rich text. The text flow
     * is the vert of the DrawingML choice when its text box is this one (ShapeHelper), else
     * vertical for an upright-less DrawingML choice, else the code of the VML layout-flow.
     */
    private void applyTextBox(ShapeObject shape, Element element, Element textbox, int appType) {
        HashMap<String, String> style = parseStyle(textbox.attributeValue("style"));
        String flow = style.get("layout-flow");
        int layout = -1;
        if (wordArt != null && wordArt.vert != null && matchesWordArtText(element)) {
            // The layout index of the vert name, as ShapeWriter.writeBodyPr writes VERT_TYPES[layout].
            for (int i = 1; i < OoxConstants.VERT_TYPES.length && i <= 4; i++) {
                if (OoxConstants.VERT_TYPES[i].equals(wordArt.vert)) {
                    layout = i;
                    break;
                }
            }
        }
        if (layout == -1 && autoFitMode == 1) {
            // Layout 1 is the top-to-bottom East Asian flow, which ShapeWriter.writeBodyPr writes back as eaVert.
            layout = 1;
        } else if (layout == -1 && flow != null) {
            // The codes VmlShapeWriter writes layout-flow from: 1 vertical-ideographic, 4 horizontal-ideographic,
            // 3 vertical, 2 and 5 vertical with mso-layout-flow-alt bottom-to-top and top-to-bottom.
            flow = flow.toLowerCase(Locale.ROOT);
            String alt = style.get("mso-layout-flow-alt");
            layout = flow.equals("vertical-ideographic") ? 1 : flow.equals("horizontal-ideographic") ? 4 : !flow.equals("vertical") ? -1
                    : "bottom-to-top".equals(alt) ? 2 : "top-to-bottom".equals(alt) ? 5 : 3;
        }
        if (layout != -1) {
            shape.setTextAttrIndex(ChartAttributes.setLayout(tableOf(shape), shape.getTextAttrType(), shape.getTextAttrIndex(), layout));
        }
        if (appType == 27) {
            if (converter == null) {
                return;
            }
            String text = textOf(textbox);
            if (text.length() == 0) {
                return;
            }
            ComposeElement composeElement = converter.getComPoseElement(new Object[] { new Object[] { null, text } });
            SolidObjectEditor content = shape.getContentObject();
            TextObject textObject;
            if (content instanceof TextObject) {
                textObject = (TextObject) content;
            } else {
                textObject = new TextObject(host, 12);
                shape.setTextObject(textObject);
            }
            textObject.setEditingRange(composeElement, null);
            return;
        }
        Element body = textbox.element("txbxContent");
        if (body == null) {
            return;
        }
        if (styles != null) {
            styles.registerPendingField(shape, body);
        } else if (partStore != null) {
            partStore.addFrame(shape, body);
        } else if (binaryStore != null) {
            binaryStore.addShape(shape, body);
        }
    }

    /**
     * Whether the element's text box is the one of the DrawingML choice (ShapeHelper compares
     * their first paragraphs, and fails when one of them has none).
     */
    private boolean matchesWordArtText(Element element) {
        try {
            return wordArt.matchesTextBox(element);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The text of a sheet text box: its div/p/br structure as paragraphs ending in '\r'. */
    private static String textOf(Element element) {
        StringBuilder text = new StringBuilder();
        appendText(element, text);
        return text.toString();
    }

    private static void appendText(Element element, StringBuilder text) {
        List content = element.content();
        for (int i = 0, size = content.size(); i < size; i++) {
            Node node = (Node) content.get(i);
            if (node.getNodeType() == Node.TEXT_NODE) {
                String value = node.getText().replace('\n', ' ');
                if (value.trim().length() > 0 || text.length() > 0) {
                    text.append(value);
                }
            } else if (node.getNodeType() == Node.ELEMENT_NODE) {
                String childName = node.getName();
                if ("br".equalsIgnoreCase(childName)) {
                    text.append('\r');
                } else {
                    appendText((Element) node, text);
                    if (("div".equalsIgnoreCase(childName) || "p".equalsIgnoreCase(childName))
                            && text.length() > 0 && text.charAt(text.length() - 1) != '\r') {
                        text.append('\r');
                    }
                }
            }
        }
    }

    /**
     * The x:ClientData of a sheet shape: the Anchor "leftColumn, leftOffset, topRow, topOffset,
     * rightColumn, rightOffset, bottomRow, bottomOffset" (offsets in pixels) is set as the cell
     * anchor, as ElementAttributes sets a twoCellAnchor. A note keeps the cell of x:Row/x:Column
     * it belongs to as its start cell, which the comments pass matches.
     */
    private void applyClientData(Element element, ShapeObject shape) {
        Element clientData = element.element("ClientData");
        if (clientData == null) {
            return;
        }
        float p = MeasureUtil.pixelsPerPoint * 0.75F;
        boolean note = "Note".equalsIgnoreCase(clientData.attributeValue("ObjectType"));
        Element anchor = clientData.element("Anchor");
        if (anchor != null && !note) {
            String[] parts = anchor.getText().split(",");
            if (parts.length >= 8) {
                int[] values = new int[8];
                for (int i = 0; i < 8; i++) {
                    values[i] = NumberParser2.parseInt(parts[i].trim(), 0);
                }
                shape.setStartRow(values[2]);
                shape.setStartColumn(values[0]);
                shape.setStartXOffset(values[1] * p);
                shape.setStartYOffset(values[3] * p);
                shape.setEndRow(values[6]);
                shape.setEndColumn(values[4]);
                shape.setEndXOffset(values[5] * p);
                shape.setEndYOffset(values[7] * p);
            }
        }
        if (note) {
            Element row = clientData.element("Row");
            Element column = clientData.element("Column");
            if (row != null && column != null) {
                int cellRow = NumberParser2.parseInt(row.getText().trim(), 0), cellColumn = NumberParser2.parseInt(column.getText().trim(), 0);
                shape.setStartRow(cellRow);
                shape.setStartColumn(cellColumn);
                shape.setAdjust(cellRow); // the note's own cell (16029/16030), as BiffWorkbookReader.readNote
                shape.setOldPoint(cellColumn);
            }
            // A note is shown only with x:Visible (16031 = 1, what ShapeObject.isDrawable draws a comment by).
            shape.setLeftMargin(clientData.element("Visible") != null ? 1 : 0);
        }
    }

    /**
     * Gives a document shape its place: the layout (wrapping) and alignment from the style and
     * w10:wrap, as DrawingReader reads an anchor, an id in object pool 49, and its layer, either
     * at once or queued by z-index (registerShape). Group members only get their id.
     */
    private void registerInDocument(Element element, ShapeObject shape, HashMap<String, String> style, boolean grouped) {
        if (host == null || document == null) {
            return;
        }
        int id = AuxSheetUtil.getCount(host, 49);
        AuxSheetUtil.addObject(document, host, 49, id, shape);
        shape.setId(id);
        shape.setIndexValue(1);
        if (grouped) {
            return;
        }
        boolean absolute = "absolute".equalsIgnoreCase(style.get("position"));
        int zIndex = NumberParser2.parseInt(style.get("z-index"), 0);
        byte layoutType = 6;
        Element wrap = element.element("wrap");
        if (wrap != null) {
            String type = wrap.attributeValue("type");
            if ("square".equalsIgnoreCase(type)) {
                layoutType = 0;
            } else if ("tight".equalsIgnoreCase(type)) {
                layoutType = 1;
            } else if ("through".equalsIgnoreCase(type)) {
                layoutType = 2;
            } else if ("topAndBottom".equalsIgnoreCase(type)) {
                layoutType = 3;
            } else if (absolute) {
                // A shape in the text (not absolute) stays inline: VmlShapeWriter.addWrap writes
                // layout 6 as type "none" without position:absolute.
                layoutType = (byte) (zIndex < 0 ? 4 : 5);
            }
            String side = wrap.attributeValue("side");
            if ("left".equalsIgnoreCase(side)) {
                shape.setWrapTextType((byte) 1);
            } else if ("right".equalsIgnoreCase(side)) {
                shape.setWrapTextType((byte) 2);
            } else if ("largest".equalsIgnoreCase(side)) {
                shape.setWrapTextType((byte) 3);
            } else if (side != null) {
                shape.setWrapTextType((byte) 0);
            }
        } else if (absolute) {
            layoutType = (byte) (zIndex < 0 ? 4 : 5);
        }
        shape.setLayoutType(layoutType);
        if (absolute) {
            shape.setHorAlignType(alignOf(style.get("mso-position-horizontal"), "left", "right"));
            shape.setHorAlignTo(relativeOf(style.get("mso-position-horizontal-relative"), "char"));
            shape.setVerAlignType(alignOf(style.get("mso-position-vertical"), "top", "bottom"));
            shape.setVerAlignTo(relativeOf(style.get("mso-position-vertical-relative"), "line"));
        }
        float p = MeasureUtil.pixelsPerPoint;
        shape.setLevelUp(toPoints(style.get("mso-wrap-distance-top"), 0.75F, 0) * p);
        shape.setLevelDown(toPoints(style.get("mso-wrap-distance-bottom"), 0.75F, 0) * p);
        // As DrawingReader: the side distances are 12 when not given.
        String left = style.get("mso-wrap-distance-left");
        shape.setLevelLeft(left != null ? toPoints(left, 0.75F, 0) * p : 12);
        String right = style.get("mso-wrap-distance-right");
        shape.setLevelRight(right != null ? toPoints(right, 0.75F, 0) * p : 12);
        // Paragraph- and line-relative shapes move with the text; margin (every margin area) and
        // page references stay put, as DrawingReader decides from its mapped vertical reference.
        String vertical = style.get("mso-position-vertical-relative");
        byte verticalFrom = relativeOf(vertical, "line");
        shape.setMovedByText(verticalFrom != 0 && verticalFrom != 1);
        if (style.get("z-index") != null && importer != null) {
            importer.getContext().putItemById(shape.getObjectId(), shape); // choice: as DrawingReader queues a shape with a z-order (putItemById, then registerShape)
            registerShape(zIndex, shape);
        } else {
            WPShapeMediator mediator = (WPShapeMediator) document.getHandler(2);
            mediator.addLayer(id);
        }
    }

    /** Alignment 0 start, 1 center, 2 end, 3 inside, 4 outside; -1 absolute (an offset). */
    private static byte alignOf(String value, String start, String end) {
        if (value == null) {
            return -1;
        } else if (start.equalsIgnoreCase(value)) {
            return 0;
        } else if ("center".equalsIgnoreCase(value)) {
            return 1;
        } else if (end.equalsIgnoreCase(value)) {
            return 2;
        } else if ("inside".equalsIgnoreCase(value)) {
            return 3;
        } else if ("outside".equalsIgnoreCase(value)) {
            return 4;
        }
        return -1;
    }

    /**
     * The reference of a position, as DrawingReader maps relativeFrom: 0 margin, 1 page, 2 the
     * text (column or paragraph, VML's default), 3 the character or line (inner).
     */
    private static byte relativeOf(String value, String inner) {
        if (value == null || "text".equalsIgnoreCase(value)) {
            return 2;
        } else if ("page".equalsIgnoreCase(value)) {
            return 1;
        } else if (inner.equalsIgnoreCase(value)) {
            return 3;
        } else if (value.toLowerCase(Locale.ROOT).indexOf("margin") >= 0) {
            return 0;
        }
        return 2;
    }

    /**
     * Queues a shape's layer by z-order: the order (moved up past orders already taken) is kept
     * in ascending order in getIndexList, and getRowIndex maps it to the shape's object id, from
     * which the document readers add the layers once all shapes are read.
     */
    public void registerShape(int order, ShapeObject shape) {
        if (rowIndex == null) {
            rowIndex = new IntHashtable2();
            indexList = new ArrayList<Integer>();
        }
        while (rowIndex.containsKey(order)) {
            order++;
        }
        rowIndex.put(order, Integer.valueOf(shape.getObjectId()));
        int position = indexList.size();
        while (position > 0 && indexList.get(position - 1).intValue() > order) {
            position--;
        }
        indexList.add(position, Integer.valueOf(order));
    }

    /** The queued z-orders to object ids, or null before any shape was queued. */
    public IntHashtable2 getRowIndex() {
        return rowIndex;
    }

    /** The queued z-orders, ascending, or null before any shape was queued. */
    public ArrayList<Integer> getIndexList() {
        return indexList;
    }

    /** The shapes read so far by their VML id, or null. */
    public Hashtable<String, EditableObject> getIdStyles() {
        return idStyles;
    }

    /** The shapes read so far by their o:spid, or null. */
    public Hashtable<String, EditableObject> getNameStyles() {
        return nameStyles;
    }

    /** The VML id of each shape read so far, by object id, or null. */
    public Hashtable<Integer, String> getIndexedStrings() {
        return indexedStrings;
    }

    /** Drops the tables and the references to the caller's objects. */
    public void release() {
        if (shapeTypes != null) {
            shapeTypes.clear();
            shapeTypes = null;
        }
        if (rowIndex != null) {
            rowIndex.clear();
            rowIndex = null;
        }
        if (indexList != null) {
            indexList.clear();
            indexList = null;
        }
        if (idStyles != null) {
            idStyles.clear();
            idStyles = null;
        }
        if (nameStyles != null) {
            nameStyles.clear();
            nameStyles = null;
        }
        if (indexedStrings != null) {
            indexedStrings.clear();
            indexedStrings = null;
        }
        if (embeddedObjects != null) {
            embeddedObjects.clear();
            embeddedObjects = null;
        }
        if (binDataElements != null) {
            binDataElements.clear();
            binDataElements = null;
        }
        if (oleObjects != null) {
            oleObjects.clear();
            oleObjects = null;
        }
        importer = null;
        attributes = null;
        partStore = null;
        binaryStore = null;
        host = null;
        document = null;
        styles = null;
        relations = null;
        wordArt = null;
        sheet = null;
        converter = null;
        colors = null;
    }
}
