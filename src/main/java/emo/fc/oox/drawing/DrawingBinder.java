package emo.fc.oox.drawing;

import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.image.ImageKit;
import emo.draw.attr.config.DrawConstants;
import emo.drawing.shape.GroupShape2;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.fc.convert.ShapeRecordReader;
import emo.fc.convert.ShapeUtil;
import emo.fc.d.writer.DocConvertUtil;
import emo.fc.d.writer.ShapeRecordParser;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ooxml.RelationResolver;
import emo.fc.ooxml.ThemeColorParser;
import emo.fc.oox.anim.ComposeBuilder;
import emo.fc.oox.anim.PptImporter;
import emo.fc.util.ValueUtil;
import emo.pg.animatic.Animation;
import emo.pg.model.group.GroupEditor;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.NotesPage;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.shape.TextAnimation;
import emo.style.PictureObject;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;

import org.dom4j.Element;

/**
 * Reads the shape trees of PresentationML parts (p:cSld/p:spTree of masters, layouts, slides and
 * notes) into the page model that PptImporter builds, and the part's p:timing into its animation
 * sequences. Shapes get geometry, bounds, fill, line and effects here; their text bodies are only
 * recorded (getShapeElements, getStyleElements, getFlagMap, masterShapes) and read later by
 * PptImporter.bindShape, once the placeholder styles of the master are known. Tables (a:tbl in a
 * graphicFrame) are built at once with their cell text by TableFrameReader. It is also the
 * layout sink of the SmartArt loader (type 29), which records diagram text the same way and hands
 * drawing parts back through readDrawing.
 */
public class DrawingBinder {

    /**
     * Relationships of the part being read; DiagramShapeBuilder swaps them while it reads a diagram
     * drawing part.
     */
    public RelationResolver relations;

    /**
     * Shape object id -> the txBody element PptImporter.bindShape parses for it. The SmartArt
     * loader adds its text shapes here too.
     */
    public HashMap<Integer, Element> shapeElements = new HashMap<>();

    /**
     * Shape object id -> whether its text body is a placeholder's (the bodyPr of placeholder text
     * is read with the master's cached body properties). Every key of shapeElements has an entry;
     * diagram text is not placeholder text.
     */
    public HashMap<Integer, Boolean> textProcessed = new HashMap<>();

    /** Shape object id -> its p:style element (fontRef gives the text font and colour). */
    private HashMap<Integer, Element> styleElements = new HashMap<>();

    /** Placeholder of a slide, notes slide or layout -> the placeholder it inherits from. */
    public HashMap<EditableObject, EditableObject> masterShapes;

    /** Set by scanPlaceholders when the notes slide has that placeholder; cleared by the caller. */
    public boolean slideNumberSeen;
    public boolean headerSeen;
    public boolean footerSeen;
    public boolean dateSeen;

    /** Set while the notes master is read, for each of these placeholders it holds. */
    public boolean slideNumberInMaster;
    public boolean headerInMaster;
    public boolean footerInMaster;
    public boolean dateInMaster;

    /** The record the shapes are made in (the presentation's shared record). */
    private DoorsRecord record;
    private OoxmlDocument context;

    /** The page whose shape tree is read. */
    private ShapeGroup2 part;

    /**
     * Page -> its placeholders, keyed "idx:N" and "type:NAME", so the parts built on it (layouts,
     * slides, notes) find the placeholder they inherit from.
     */
    private HashMap<Object, HashMap<String, EditableObject>> placeholders;

    /** Text of shapes that have no object id yet (group members): {txBody, style, placeholder flag}. */
    private IdentityHashMap<EditableObject, Object[]> pendingText;

    /** Reads slide tables (a:tbl); made on the first table. */
    private TableFrameReader tableReader;
    private WPDocument document;
    private PptImporter importer;
    private ComposeBuilder builder;

    /**
     * The text bodies of shapes are recorded here and read by the importer (bindShape) into its
     * text sink; the text document, the importer (its table styles) and the sink are kept for
     * slide tables, whose cell text is read at once (TableFrameReader).
     */
    public DrawingBinder(DoorsRecord record, WPDocument document, OoxmlDocument context, PptImporter importer,
            ComposeBuilder builder) {
        this.record = record;
        this.context = context;
        this.document = document;
        this.importer = importer;
        this.builder = builder;
    }

    /**
     * Starts a new part: its relationships and the page its shapes are added to. Reading the notes
     * master clears the placeholder flags the notes slides are checked against.
     */
    public void setPart(RelationResolver relations, ShapeGroup2 part) {
        this.relations = relations;
        this.part = part;
        if (part != null && part.getType() == 3) {
            slideNumberInMaster = false;
            headerInMaster = false;
            footerInMaster = false;
            dateInMaster = false;
        }
    }

    /**
     * Reads p:cSld (or an spTree or group element) into the current page. level is 0 for the
     * page's own tree; groupProps is what a group passes to its members ({fill, effectLst, child
     * space offsets}) and null at the top; scales holds the x and y factors of positions and of sizes
     * ({1, 1, 1, 1} for the page's own space).
     */
    public void parseShapeTree(Element element, int level, Object[] groupProps, float[] scales) {
        if (element == null) {
            return;
        }
        Element tree = element;
        if ("cSld".equals(element.getName())) {
            Element bg = element.element("bg");
            if (bg != null && part != null) {
                applyBackground(bg, part);
            }
            tree = element.element("spTree");
            if (tree == null) {
                return;
            }
        }
        try {
            readTree(tree, level, groupProps, scales, null, null);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Reads the shapes of a diagram drawing part (dsp:drawing) into the current page and tracks
     * each one (by its modelId) in builder, which moves or discards them together.
     */
    public void readDrawing(Element drawing, int level, Object[] groupProps, float[] scales, DiagramShapeBuilder builder) {
        if (drawing == null) {
            return;
        }
        Element tree = drawing;
        if ("drawing".equals(drawing.getName())) {
            tree = drawing.element("spTree");
            if (tree == null) {
                return;
            }
        }
        try {
            readTree(tree, level, groupProps, scales, null, builder);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Marks which of the slide number, header, footer and date placeholders the notes slide's tree
     * (p:cSld) holds.
     */
    public void scanPlaceholders(Element cSld) {
        if (cSld == null) {
            return;
        }
        Element tree = "cSld".equals(cSld.getName()) ? cSld.element("spTree") : cSld;
        if (tree == null) {
            return;
        }
        List list = tree.elements();
        for (int i = 0; i < list.size(); i++) {
            Element child = (Element) list.get(i);
            String name = child.getName();
            if ("grpSp".equals(name)) {
                scanPlaceholders(child);
            } else if ("sp".equals(name)) {
                Element ph = getPlaceholder(child, "nvSpPr");
                if (ph != null) {
                    String type = ph.attributeValue("type");
                    if ("sldNum".equals(type)) {
                        slideNumberSeen = true;
                    } else if ("hdr".equals(type)) {
                        headerSeen = true;
                    } else if ("ftr".equals(type)) {
                        footerSeen = true;
                    } else if ("dt".equals(type)) {
                        dateSeen = true;
                    }
                }
            }
        }
    }

    /**
     * Ends the current shape tree: drops the text of members whose group was never built. The
     * recorded text bodies stay until PptImporter.bindShape takes them.
     */
    public void reset() {
        if (pendingText != null) {
            pendingText.clear();
        }
    }

    public HashMap<Integer, Element> getShapeElements() {
        return shapeElements;
    }

    public HashMap<Integer, Element> getStyleElements() {
        return styleElements;
    }

    public HashMap<Integer, Boolean> getFlagMap() {
        return textProcessed;
    }

    /**
     * Reads the part's p:timing into page: the main sequence becomes the page's first animation
     * group (GroupEditor), and each interactive sequence is filed under its trigger shape
     * (ShapeGroup2.addEffect), as the binary and UOF readers store them.
     */
    public void parseTiming(Element timing, ShapeGroup2 page) {
        if (timing == null || page == null) {
            return;
        }
        try {
            Element tnLst = timing.element("tnLst");
            if (tnLst == null) {
                return;
            }
            ArrayList<Element> sequences = new ArrayList<>();
            collectSequences(tnLst, sequences);
            for (int i = 0; i < sequences.size(); i++) {
                Element seqTimeNode = sequences.get(i);
                String nodeType = seqTimeNode.attributeValue("nodeType");
                ArrayList<Element> effects = new ArrayList<>();
                collectEffects(seqTimeNode.element("childTnLst"), effects);
                if ("mainSeq".equals(nodeType)) {
                    ShapeGroup group = null;
                    for (int j = 0; j < effects.size(); j++) {
                        Element effect = effects.get(j);
                        EditableObject target = findShape(page, getTargetId(effect));
                        if (target == null) {
                            continue;
                        }
                        TextAnimation anim = createAnimation(effect, target, page);
                        if (group == null) {
                            group = new GroupEditor(page).getOrCreateGroup();
                        }
                        group.insertShapeAt(target.getId(), anim, group.shapeCount(), false);
                    }
                } else if ("interactiveSeq".equals(nodeType)) {
                    EditableObject trigger = findShape(page, getTargetId(seqTimeNode.element("stCondLst")));
                    if (trigger == null) {
                        continue;
                    }
                    for (int j = 0; j < effects.size(); j++) {
                        Element effect = effects.get(j);
                        EditableObject target = findShape(page, getTargetId(effect));
                        if (target == null) {
                            continue;
                        }
                        TextAnimation anim = createAnimation(effect, target, page);
                        anim.setSourceId(target.getId());
                        page.addEffect(trigger.getId(), anim);
                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Releases everything the binder holds; PptImporter calls it once the import is finished.
     */
    public void dispose() {
        relations = null;
        if (shapeElements != null) {
            shapeElements.clear();
            shapeElements = null;
        }
        if (textProcessed != null) {
            textProcessed.clear();
            textProcessed = null;
        }
        if (styleElements != null) {
            styleElements.clear();
            styleElements = null;
        }
        if (masterShapes != null) {
            masterShapes.clear();
            masterShapes = null;
        }
        if (placeholders != null) {
            placeholders.clear();
            placeholders = null;
        }
        if (pendingText != null) {
            pendingText.clear();
            pendingText = null;
        }
        if (tableReader != null) {
            tableReader.release();
            tableReader = null;
        }
        part = null;
        record = null;
        context = null;
        document = null;
        importer = null;
        builder = null;
    }

    // ---------------------------------------------------------------- shape tree

    /**
     * Reads the children of an spTree or grpSp. Top-level shapes (members null) are added to the
     * page; a group's shapes go to members. Shapes read for a diagram are tracked in diagram.
     */
    private void readTree(Element tree, int level, Object[] groupProps, float[] scales, ArrayList<EditableObject> members,
            DiagramShapeBuilder diagram) throws CloneNotSupportedException {
        List list = tree.elements();
        for (int i = 0; i < list.size(); i++) {
            readChild((Element) list.get(i), level, groupProps, scales, members, diagram);
        }
    }

    private boolean readChild(Element child, int level, Object[] groupProps, float[] scales, ArrayList<EditableObject> members,
            DiagramShapeBuilder diagram) throws CloneNotSupportedException {
        String name = child.getName();
        EditableObject shape = null;
        if ("sp".equals(name) || "cxnSp".equals(name)) {
            shape = readShape(child, groupProps, scales, diagram);
        } else if ("pic".equals(name)) {
            shape = readPicture(child, groupProps, scales);
        } else if ("grpSp".equals(name)) {
            shape = readGroup(child, level, groupProps, scales, diagram);
        } else if ("graphicFrame".equals(name)) {
            shape = readGraphicFrame(child, scales, groupProps);
        } else if ("AlternateContent".equals(name)) {
            // The Choice is read when it holds elements this reader knows; otherwise the Fallback.
            boolean read = false;
            Element choice = child.element("Choice");
            if (choice != null) {
                List list = choice.elements();
                for (int i = 0; i < list.size(); i++) {
                    read |= readChild((Element) list.get(i), level, groupProps, scales, members, diagram);
                }
            }
            Element fallback = child.element("Fallback");
            if (!read && fallback != null) {
                List list = fallback.elements();
                for (int i = 0; i < list.size(); i++) {
                    read |= readChild((Element) list.get(i), level, groupProps, scales, members, diagram);
                }
            }
            return read;
        }
        if (shape == null) {
            return false;
        }
        if (members != null) {
            members.add(shape);
        } else {
            part.addChildToEnd(shape);
            commitText(shape);
        }
        if (diagram != null) {
            diagram.trackShape(child, shape);
        }
        return true;
    }

    /**
     * Builds a shape (p:sp, p:cxnSp or dsp:sp). A diagram shape with txXfrm gets its text in a
     * separate text box that the DiagramShapeBuilder makes.
     */
    private EditableObject readShape(Element element, Object[] groupProps, float[] scales, DiagramShapeBuilder diagram) {
        String nvName = "cxnSp".equals(element.getName()) ? "nvCxnSpPr" : "nvSpPr";
        Element nvSpPr = element.element(nvName);
        Element spPr = element.element("spPr");
        int shapeType = 1;
        Element custGeom = null;
        if (spPr != null) {
            Element prstGeom = spPr.element("prstGeom");
            if (prstGeom != null) {
                int type = DrawingMlConverter.getPresetType(prstGeom.attributeValue("prst"));
                if (type != -1) {
                    shapeType = type;
                }
            } else if ((custGeom = spPr.element("custGeom")) != null) {
                shapeType = 0;
            }
        }
        ShapeObject shape = new ShapeObject(record, 1, shapeType, null, null);
        if (custGeom != null) {
            // The freeform path ShapeWriter.writeCustomGeometry writes, read as DiagramLoader reads
            // a custGeom.
            Animation anim = (Animation) shape.getPaintBounds();
            anim.attachDocument(record);
            Element pathLst = custGeom.element("pathLst");
            if (pathLst != null) {
                DrawingMlConverter.readPathList(pathLst, anim);
            }
            anim.setPathType(0);
        }
        ShapeRecordReader.applyDefaults(shape, context.getContext());
        ShapeUtil.applyDefaultOthers(shape);
        Element ph = null;
        if (nvSpPr != null) {
            applyNonVisual(nvSpPr.element("cNvPr"), shape);
            Element cNvSpPr = nvSpPr.element("cNvSpPr");
            if (cNvSpPr != null && ValueUtil.isFalseValue(cNvSpPr.attributeValue("txBox"))) {
                shape.setTextBox(true);
            }
            ph = getPlaceholder(element, nvName);
        }
        EditableObject master = null;
        if (ph != null) {
            master = applyPlaceholder(ph, shape);
        }
        Element style = element.element("style");
        if (style != null) {
            applyStyleRefs(style, shape);
        }
        boolean placed = applyShapeProps(spPr, shape, groupProps, scales);
        if (!placed && master != null) {
            // A placeholder without its own xfrm keeps the place of the one it inherits from.
            shape.setBounds(master.getLeft(), master.getTop(), master.getRight(), master.getBottom(), true);
        }
        Element txBody = element.element("txBody");
        if (txBody != null) {
            EditableObject textHolder = shape;
            if (diagram != null && element.element("txXfrm") != null) {
                EditableObject textShape = diagram.createTextShape(element, record, context);
                if (textShape != null) {
                    part.addChildToEnd(textShape);
                    textHolder = textShape;
                }
            }
            Object[] text = new Object[]{txBody, style, Boolean.valueOf(ph != null)};
            if (textHolder != shape) {
                recordText(textHolder, text);
            } else {
                if (pendingText == null) {
                    pendingText = new IdentityHashMap<>();
                }
                pendingText.put(shape, text);
            }
        } else if (style != null) {
            if (pendingText == null) {
                pendingText = new IdentityHashMap<>();
            }
            pendingText.put(shape, new Object[]{null, style, Boolean.valueOf(ph != null)});
        }
        return shape;
    }

    /**
     * Builds a picture (p:pic) the way DrawingReader.createPicture does: a locked picture frame
     * whose PictureObject takes the blip's part and the blipFill effects and crop.
     */
    private EditableObject readPicture(Element element, Object[] groupProps, float[] scales) {
        Element blipFill = element.element("blipFill");
        if (blipFill == null) {
            return null;
        }
        Element blip = blipFill.element("blip");
        String relId = blip != null ? blip.attributeValue("embed") : null;
        if (relId == null || relations == null) {
            return null;
        }
        String path = context.resolveTargetPath(relations, relId, null, 0);
        if (path == null) {
            return null;
        }
        ShapeObject shape = new ShapeObject(record, 0, 75, null, null);
        // Pictures take the new-shape defaults too, as DrawingReader gives every shape but a
        // text-art one.
        ShapeRecordReader.applyDefaults(shape, context.getContext());
        ShapeUtil.applyDefaultOthers(shape);
        shape.setLocked2(true);
        Element nvPicPr = element.element("nvPicPr");
        Element ph = null;
        if (nvPicPr != null) {
            applyNonVisual(nvPicPr.element("cNvPr"), shape);
            ph = getPlaceholder(element, "nvPicPr");
        }
        EditableObject master = ph != null ? applyPlaceholder(ph, shape) : null;
        if (shape.getContentObject() instanceof PictureObject) {
            PictureObject picture = (PictureObject) shape.getContentObject();
            picture.setDoorsRecord(record);
            // The blip fill (crop, effects and similar) is applied before the image path is set.
            context.getStyleParser().writeRowRange(blipFill, relations, picture);
            picture.setImagePath(ImageKit.getFormatPath(context.partExists(path) ? context.getPartPath(path) : path));
        }
        Element spPr = element.element("spPr");
        if (spPr != null) {
            // A picture's fill is its blip, so only the transform, line and effects are read.
            if (!applyTransform(spPr.element("xfrm"), shape, groupProps, scales) && master != null) {
                shape.setBounds(master.getLeft(), master.getTop(), master.getRight(), master.getBottom(), true);
            }
            applyLine(spPr.element("ln"), shape);
            applyEffects(spPr, shape, groupProps);
        }
        return shape;
    }

    /**
     * Builds a group (p:grpSp): its members are read in the group's child space, mapped through
     * chOff/chExt onto its off/ext, then joined to a GroupShape2 with addChildShape.
     */
    private EditableObject readGroup(Element element, int level, Object[] groupProps, float[] scales, DiagramShapeBuilder diagram)
            throws CloneNotSupportedException {
        Element grpSpPr = element.element("grpSpPr");
        Object[] props = new Object[3];
        float[] transform = getTransform(groupProps);
        float[] childScales = scales != null ? scales.clone() : new float[]{1.0F, 1.0F, 1.0F, 1.0F};
        float[] childTransform = transform.clone();
        Element xfrm = null;
        if (grpSpPr != null) {
            xfrm = grpSpPr.element("xfrm");
            if (xfrm != null) {
                Element off = xfrm.element("off");
                Element ext = xfrm.element("ext");
                Element chOff = xfrm.element("chOff");
                Element chExt = xfrm.element("chExt");
                if (off != null && ext != null && chOff != null && chExt != null) {
                    float cx = NumberParser2.parseFloat(ext.attributeValue("cx"), 0.0F);
                    float cy = NumberParser2.parseFloat(ext.attributeValue("cy"), 0.0F);
                    float chCx = NumberParser2.parseFloat(chExt.attributeValue("cx"), 0.0F);
                    float chCy = NumberParser2.parseFloat(chExt.attributeValue("cy"), 0.0F);
                    // A child extent of 0 maps one to one, as the group's own extent is then
                    // meaningless.
                    float kx = chCx != 0.0F ? cx / chCx : 1.0F;
                    float ky = chCy != 0.0F ? cy / chCy : 1.0F;
                    float ox = NumberParser2.parseFloat(off.attributeValue("x"), 0.0F);
                    float oy = NumberParser2.parseFloat(off.attributeValue("y"), 0.0F);
                    float chx = NumberParser2.parseFloat(chOff.attributeValue("x"), 0.0F);
                    float chy = NumberParser2.parseFloat(chOff.attributeValue("y"), 0.0F);
                    // Child x maps to ox + (x - chx) * kx in the parent's space.
                    childTransform[0] = transform[0] + (ox - chx * kx) * childScales[0];
                    childTransform[1] = transform[1] + (oy - chy * ky) * childScales[1];
                    childScales[0] *= kx;
                    childScales[1] *= ky;
                    childScales[2] *= kx;
                    childScales[3] *= ky;
                }
            }
            List list = grpSpPr.elements();
            for (int i = 0; i < list.size(); i++) {
                Element child = (Element) list.get(i);
                String name = child.getName();
                if ("grpFill".equals(name)) {
                    if (groupProps != null) {
                        props[0] = groupProps[0];
                    }
                } else if (name.endsWith("Fill")) {
                    props[0] = child;
                }
            }
            Element effectLst = grpSpPr.element("effectLst");
            props[1] = effectLst != null ? effectLst : groupProps != null ? groupProps[1] : null;
        }
        props[2] = childTransform;
        ArrayList<EditableObject> members = new ArrayList<>();
        readTree(element, level + 1, props, childScales, members, diagram);
        if (members.isEmpty()) {
            return null;
        }
        GroupShape2 group = new GroupShape2(record, 0, null);
        ShapeRecordReader.applyDefaults(group, context.getContext());
        ShapeUtil.applyDefaultOthers(group);
        Element nvGrpSpPr = element.element("nvGrpSpPr");
        if (nvGrpSpPr != null) {
            applyNonVisual(nvGrpSpPr.element("cNvPr"), group);
        }
        for (int i = 0; i < members.size(); i++) {
            EditableObject member = members.get(i);
            group.addChildShape(member);
            member.setOwner((Object) group);
            commitText(member);
        }
        applyTransform(xfrm, group, groupProps, scales);
        return group;
    }

    /**
     * Builds the shape of a graphicFrame. Tables (a:tbl) are read by TableFrameReader; diagrams
     * are loaded by DiagramLoader (type 29, with this binder as its layout sink).
     */
    private EditableObject readGraphicFrame(Element element, float[] scales, Object[] groupProps) {
        Element graphic = element.element("graphic");
        Element graphicData = graphic != null ? graphic.element("graphicData") : null;
        if (graphicData == null) {
            return null;
        }
        Element nvGraphicFramePr = element.element("nvGraphicFramePr");
        Element cNvPr = nvGraphicFramePr != null ? nvGraphicFramePr.element("cNvPr") : null;
        String uri = graphicData.attributeValue("uri");
        if ("http://schemas.openxmlformats.org/drawingml/2006/table".equals(uri)) {
            return readTable(element, graphicData.element("tbl"), cNvPr, scales, groupProps);
        }
        if (!"http://schemas.openxmlformats.org/drawingml/2006/diagram".equals(uri)) {
            return null;
        }
        DiagramLoader loader = new DiagramLoader(record, 29);
        loader.setLayoutSink(this);
        loader.load(graphicData, relations, context);
        EditableObject shape = loader.getRoot();
        if (shape == null && loader.isFailed()) {
            int id = cNvPr != null ? NumberParser2.parseInt(cNvPr.attributeValue("id"), -1) : -1;
            shape = loader.createNamedShape(id, cNvPr != null ? cNvPr.attributeValue("name") : null);
        }
        if (shape != null) {
            applyNonVisual(cNvPr, shape);
            applyTransform(element.element("xfrm"), shape, groupProps, scales);
            if (loader.isFailed()) {
                loader.applyContainer((ShapeObject) shape);
            }
        }
        loader.release();
        return shape;
    }

    /**
     * A table frame: the table and its cell text (TableFrameReader), then the frame's name and
     * place from cNvPr and p:xfrm.
     */
    private EditableObject readTable(Element frame, Element tbl, Element cNvPr, float[] scales, Object[] groupProps) {
        if (tbl == null) {
            return null;
        }
        if (tableReader == null) {
            tableReader = new TableFrameReader(record, document, context, importer, builder);
        }
        ShapeObject shape;
        try {
            shape = tableReader.read(tbl, relations, part != null ? part.getType() : 4);
        } catch (CloneNotSupportedException e) {
            ShapeUtil.logException(e);
            return null;
        }
        if (shape != null) {
            applyNonVisual(cNvPr, shape);
            applyTransform(frame.element("xfrm"), shape, groupProps, scales);
        }
        return shape;
    }

    /** cNvPr: the file's shape id, name, alternative text and click link. */
    private void applyNonVisual(Element cNvPr, EditableObject shape) {
        if (cNvPr == null) {
            return;
        }
        int id = NumberParser2.parseInt(cNvPr.attributeValue("id"), -1);
        if (id != -1) {
            shape.setShapeId(id);
        }
        String name = cNvPr.attributeValue("name");
        if (name != null) {
            shape.setName(name);
        }
        String description = cNvPr.attributeValue("descr");
        if (description != null && description.length() > 0) {
            shape.setDescription(description);
        }
        if (ValueUtil.isFalseValue(cNvPr.attributeValue("hidden"))) {
            shape.setHidden(true);
        }
        Element hlinkClick = cNvPr.element("hlinkClick");
        if (hlinkClick != null) {
            Object link = DrawingMlConverter.createLink(29, hlinkClick, relations, record);
            if (link != null) {
                shape.setHyperlink(link);
            }
        }
    }

    /** The p:ph element of a shape (under nvSpPr/nvPicPr/nvCxnSpPr, nvPr), or null. */
    private Element getPlaceholder(Element shapeElement, String nvName) {
        Element nv = shapeElement.element(nvName);
        Element nvPr = nv != null ? nv.element("nvPr") : null;
        return nvPr != null ? nvPr.element("ph") : null;
    }

    /**
     * Gives the shape its placeholder type, registers it for the parts built on this page, and
     * returns the placeholder of the parent page it inherits from (null when there is none).
     */
    private EditableObject applyPlaceholder(Element ph, EditableObject shape) {
        int kind = part.getType();
        String type = ph.attributeValue("type");
        String idx = ph.attributeValue("idx");
        shape.setPlaceholderType(placeholderType(type, ph.attributeValue("orient"), kind));
        if (kind == 3) {
            if ("sldNum".equals(type)) {
                slideNumberInMaster = true;
            } else if ("hdr".equals(type)) {
                headerInMaster = true;
            } else if ("ftr".equals(type)) {
                footerInMaster = true;
            } else if ("dt".equals(type)) {
                dateInMaster = true;
            }
        }
        if (placeholders == null) {
            placeholders = new HashMap<>();
        }
        HashMap<String, EditableObject> own = placeholders.get(part);
        if (own == null) {
            own = new HashMap<>();
            placeholders.put(part, own);
        }
        if (idx != null) {
            own.put("idx:" + idx, shape);
        }
        String typeName = type != null ? type : "body";
        if (!own.containsKey("type:" + typeName)) {
            own.put("type:" + typeName, shape);
        }
        EditableObject master = null;
        HashMap<String, EditableObject> inherited = placeholders.get(getParentPage(part));
        if (inherited != null) {
            if (idx != null) {
                master = inherited.get("idx:" + idx);
            }
            if (master == null) {
                master = inherited.get("type:" + typeName);
            }
            // A centred title takes the title and a subtitle or object the body, as in the
            // master's placeholder list.
            if (master == null && "ctrTitle".equals(typeName)) {
                master = inherited.get("type:title");
            } else if (master == null && !"title".equals(typeName)) {
                master = inherited.get("type:body");
            }
        }
        if (master != null) {
            if (masterShapes == null) {
                masterShapes = new HashMap<>();
            }
            masterShapes.put(shape, master);
        }
        return master;
    }

    /** The page a part takes its placeholders from: a slide's layout, a notes slide's notes master, a layout's master. */
    private Object getParentPage(ShapeGroup2 page) {
        if (page instanceof Slide) {
            return ((Slide) page).getMaster();
        }
        if (page instanceof NotesPage) {
            return ((NotesPage) page).getNotesMaster();
        }
        if (page instanceof MasterPage) {
            return ((MasterPage) page).getMaster();
        }
        return null;
    }

    /**
     * The model's placeholder type of a p:ph type. Date, slide number, footer and header are 6 to
     * 9 on every page (ObjectSetting, MasterPage). Masters and layouts use title 1, body 2, centred
     * title 3 and subtitle 10 (PptImporter.inheritPlaceholder reads 3 as 1 and 10 as 2); notes
     * master slide image 4 and notes body 5 (BackgroundSettings.findChildAt), notes pages 11 and 12
     * (RecordReader placementId 11/12, SlidePlaceholder, SlideshowParser getPlaceholder(12)); slides title 13, body
     * 14, centred title 15, subtitle 16, vertical title and body 17 and 18, object 19, chart 20,
     * table 21, clip art 22, diagram 23 and media 24 (ShapeGroup2.getTitleObject/getBodyObject,
     * Slide, SelectionAttrs).
     */
    private int placeholderType(String type, String orient, int kind) {
        if ("dt".equals(type)) {
            return 6;
        }
        if ("sldNum".equals(type)) {
            return 7;
        }
        if ("ftr".equals(type)) {
            return 8;
        }
        if ("hdr".equals(type)) {
            return 9;
        }
        if ("sldImg".equals(type)) {
            return kind == 5 ? 11 : 4;
        }
        if (kind == 3 || kind == 5) {
            // choice: the notes text of the notes master is the notes body 5, of a notes slide 12
            return kind == 5 ? 12 : 5;
        }
        boolean vertical = "vert".equals(orient);
        if (kind == 4) {
            if ("title".equals(type)) {
                return vertical ? 17 : 13;
            }
            if ("ctrTitle".equals(type)) {
                return 15;
            }
            if ("subTitle".equals(type)) {
                return 16;
            }
            if ("chart".equals(type)) {
                return 20;
            }
            if ("tbl".equals(type)) {
                return 21;
            }
            if ("clipArt".equals(type) || "pic".equals(type)) {
                return 22;
            }
            if ("dgm".equals(type)) {
                return 23;
            }
            if ("media".equals(type)) {
                return 24;
            }
            if ("obj".equals(type)) {
                return 19;
            }
            return vertical ? 18 : 14;
        }
        if ("title".equals(type)) {
            return 1;
        }
        if ("ctrTitle".equals(type)) {
            return 3;
        }
        if ("subTitle".equals(type)) {
            return 10;
        }
        return 2;
    }

    /**
     * spPr: transform, geometry adjustments, fill, line, effects and the 3-D scene (which
     * ShapeContentWriter.writeExtras writes, read as ElementAttributes reads it). Returns whether an
     * xfrm placed the shape.
     */
    private boolean applyShapeProps(Element spPr, ShapeObject shape, Object[] groupProps, float[] scales) {
        if (spPr == null) {
            return false;
        }
        Element xfrm = spPr.element("xfrm");
        boolean placed = applyTransform(xfrm, shape, groupProps, scales);
        Element prstGeom = spPr.element("prstGeom");
        Element ext = xfrm != null ? xfrm.element("ext") : null;
        if (prstGeom != null && ext != null && prstGeom.element("avLst") != null) {
            // ShapeWriter.writePresetAdjusts writes the callouts (41-52, 61-63, 106, 178-181)
            // without the size conversion and the other presets below 700 through
            // writeGeometryAdjusts; DrawingMlConverter reads both back onto the geometry's adjusts
            // (ShapeParser for 700 up), as ElementAttributes does.
            int type = shape.getShapeType();
            if (type >= 41 && type <= 52 || type >= 61 && type <= 63 || type == 106 || type >= 178 && type <= 181) {
                DrawingMlConverter.applyAdjustValues(shape, prstGeom.element("avLst"));
            } else {
                DrawingMlConverter.applyAdjustValues(shape, prstGeom.element("avLst"),
                        NumberParser2.parseInt(ext.attributeValue("cx"), 0), NumberParser2.parseInt(ext.attributeValue("cy"), 0));
            }
        }
        List list = spPr.elements();
        for (int i = 0; i < list.size(); i++) {
            Element child = (Element) list.get(i);
            String name = child.getName();
            if (name.endsWith("Fill")) {
                Element fill = child;
                if ("grpFill".equals(name)) {
                    fill = groupProps != null ? (Element) groupProps[0] : null;
                }
                if (fill != null) {
                    applyFill(fill, shape);
                }
                break;
            }
        }
        applyLine(spPr.element("ln"), shape);
        applyEffects(spPr, shape, groupProps);
        DrawingMlConverter.apply3dScene(spPr, shape, context, null);
        return placed;
    }

    /** Fill of a shape: gradient and picture fills through the style parser, the others through readFill. */
    private void applyFill(Element fill, EditableObject shape) {
        if (context.getStyleParser().readWithRel(fill, shape, relations, 0)) {
            return;
        }
        shape.setFillAttrIndex(DrawingMlConverter.readFill(shape.getAttributeTable(), shape.getFillAttrType(),
                shape.getFillAttrIndex(), context, fill, relations, null, null, -1));
    }

    /** a:ln: width, compound style, dash, line fill, cap and join. */
    private void applyLine(Element ln, EditableObject shape) {
        if (ln == null) {
            return;
        }
        AttributeTable table = shape.getAttributeTable();
        DrawingMlConverter.applyLineStroke(shape, ln);
        List list = ln.elements();
        for (int i = 0; i < list.size(); i++) {
            Element child = (Element) list.get(i);
            if (child.getName().endsWith("Fill")) {
                // The line fill sits in the fill records, at the line fill row (ShapeWriter.writeLine).
                if (!context.getStyleParser().readWithRel(child, shape, relations, 1)) {
                    shape.setLineFillIndex(DrawingMlConverter.readFill(table, shape.getFillAttrType(),
                            shape.getLineFillIndex(), context, child, relations, null, null, -1));
                }
                break;
            }
        }
        context.getStyleParser().getReaderHelper().applyLineStyle(ln, shape);
    }

    /** effectLst of the shape, or the one its group passes down. */
    private void applyEffects(Element spPr, EditableObject shape, Object[] groupProps) {
        Element effectLst = spPr.element("effectLst");
        if (effectLst == null && groupProps != null) {
            effectLst = (Element) groupProps[1];
        }
        if (effectLst != null) {
            context.getStyleParser().readTable(shape, effectLst);
        }
    }

    /**
     * p:style: a fillRef or lnRef with an index above 0 gives the shape a solid fill or line in
     * the reference's colour (the phClr of the theme's solid styles).
     */
    private void applyStyleRefs(Element style, EditableObject shape) {
        ThemeColorParser colors = context.getRelationshipHelper();
        AttributeTable table = shape.getAttributeTable();
        Element fillRef = style.element("fillRef");
        if (fillRef != null && NumberParser2.parseInt(fillRef.attributeValue("idx"), 0) > 0) {
            colors.parseColor(fillRef, null, -1);
            if (colors.getColor() != null || colors.getSchemeIndex() != -1) {
                shape.setFillAttrIndex(FillAttrKit.buildFillWithMode(table, shape.getFillAttrType(), shape.getFillAttrIndex(),
                        false, colors.getSchemeIndex(), colors.getColor(), DrawingMlConverter.toTransparency(colors.getAlpha())));
            }
        }
        Element lnRef = style.element("lnRef");
        if (lnRef != null && NumberParser2.parseInt(lnRef.attributeValue("idx"), 0) > 0) {
            colors.parseColor(lnRef, null, -1);
            if (colors.getColor() != null || colors.getSchemeIndex() != -1) {
                shape.setLineFillIndex(FillAttrKit.buildFillWithMode(table, shape.getFillAttrType(), shape.getLineFillIndex(),
                        false, colors.getSchemeIndex(), colors.getColor(), DrawingMlConverter.toTransparency(colors.getAlpha())));
            }
        }
    }

    /**
     * p:bg: the page's background is its own fill record (kind 268435479, row getScrollY, set with
     * setShapeType, as PptImporter copies a master's background to a layout). bgPr gives the fill;
     * bgRef a theme background in its colour, taken as solid.
     */
    private void applyBackground(Element bg, ShapeGroup2 page) {
        AttributeTable table = page.getDocument7();
        Element bgPr = bg.element("bgPr");
        if (bgPr != null) {
            List list = bgPr.elements();
            for (int i = 0; i < list.size(); i++) {
                Element fill = (Element) list.get(i);
                if (fill.getName().endsWith("Fill")) {
                    page.setShapeType(DrawingMlConverter.readFill(table, 268435479, page.getScrollY(), context, fill, relations,
                            null, null, -1));
                    break;
                }
            }
            return;
        }
        Element bgRef = bg.element("bgRef");
        if (bgRef != null) {
            ThemeColorParser colors = context.getRelationshipHelper();
            colors.parseColor(bgRef, null, -1);
            if (colors.getColor() != null || colors.getSchemeIndex() != -1) {
                page.setShapeType(FillAttrKit.buildFillWithMode(table, 268435479, page.getScrollY(), false,
                        colors.getSchemeIndex(), colors.getColor(), DrawingMlConverter.toTransparency(colors.getAlpha())));
            }
        }
    }

    /**
     * a:xfrm (or p:xfrm): bounds from off/ext through the group transform, then rotation and flips.
     * Returns false when there is no off and ext.
     */
    private boolean applyTransform(Element xfrm, EditableObject shape, Object[] groupProps, float[] scales) {
        if (xfrm == null) {
            return false;
        }
        boolean flipH = ValueUtil.isFalseValue(xfrm.attributeValue("flipH"));
        boolean flipV = ValueUtil.isFalseValue(xfrm.attributeValue("flipV"));
        int rot = NumberParser2.parseInt(xfrm.attributeValue("rot"), 0);
        if (rot != 0) {
            // rot is in 60000ths of a degree; a single flip mirrors its direction, as
            // DrawingReader reads a picture's xfrm.
            shape.setAngle(((flipH ^ flipV) ? 21600000 - rot : rot) / 60000.0F);
        }
        if (flipH) {
            shape.setFlipH(true);
        }
        if (flipV) {
            shape.setFlipV(true);
        }
        Element off = xfrm.element("off");
        Element ext = xfrm.element("ext");
        if (off == null || ext == null) {
            return false;
        }
        float[] s = scales != null ? scales : new float[]{1.0F, 1.0F, 1.0F, 1.0F};
        float[] t = getTransform(groupProps);
        float factor = MeasureUtil.pixelsPerPoint / DrawConstants.emuPerPoint;
        float x = (NumberParser2.parseFloat(off.attributeValue("x"), 0.0F) * s[0] + t[0]) * factor;
        float y = (NumberParser2.parseFloat(off.attributeValue("y"), 0.0F) * s[1] + t[1]) * factor;
        float w = NumberParser2.parseFloat(ext.attributeValue("cx"), 0.0F) * s[2] * factor;
        float h = NumberParser2.parseFloat(ext.attributeValue("cy"), 0.0F) * s[3] * factor;
        shape.setBounds(x, y, x + w, y + h, true);
        return true;
    }

    /** The EMU offsets of the group's child space (groupProps slot 2), 0 at the top. */
    private static float[] getTransform(Object[] groupProps) {
        if (groupProps != null && groupProps.length > 2 && groupProps[2] instanceof float[]) {
            return (float[]) groupProps[2];
        }
        return new float[]{0.0F, 0.0F};
    }

    /** Records the text (and style) read for a shape once it has its object id. */
    private void commitText(EditableObject shape) {
        if (pendingText == null) {
            return;
        }
        Object[] text = pendingText.remove(shape);
        if (text != null) {
            recordText(shape, text);
        }
    }

    private void recordText(EditableObject shape, Object[] text) {
        Integer id = Integer.valueOf(shape.getObjectId());
        if (text[0] != null) {
            shapeElements.put(id, (Element) text[0]);
            textProcessed.put(id, (Boolean) text[2]);
        }
        if (text[1] != null) {
            styleElements.put(id, (Element) text[1]);
        }
    }

    // ---------------------------------------------------------------- timing

    /** The cTn of every p:seq under the root time node. */
    private void collectSequences(Element element, ArrayList<Element> out) {
        List list = element.elements();
        for (int i = 0; i < list.size(); i++) {
            Element child = (Element) list.get(i);
            if ("seq".equals(child.getName())) {
                Element cTn = child.element("cTn");
                if (cTn != null) {
                    out.add(cTn);
                }
            } else {
                collectSequences(child, out);
            }
        }
    }

    /** The effect time nodes (cTn with presetClass) under a sequence's childTnLst, in file order. */
    private void collectEffects(Element element, ArrayList<Element> out) {
        if (element == null) {
            return;
        }
        List list = element.elements();
        for (int i = 0; i < list.size(); i++) {
            Element child = (Element) list.get(i);
            if ("cTn".equals(child.getName()) && child.attributeValue("presetClass") != null) {
                out.add(child);
            } else {
                collectEffects(child, out);
            }
        }
    }

    /** The spid of the first spTgt under element, or -1. */
    private int getTargetId(Element element) {
        if (element == null) {
            return -1;
        }
        if ("spTgt".equals(element.getName())) {
            return NumberParser2.parseInt(element.attributeValue("spid"), -1);
        }
        List list = element.elements();
        for (int i = 0; i < list.size(); i++) {
            int id = getTargetId((Element) list.get(i));
            if (id != -1) {
                return id;
            }
        }
        return -1;
    }

    /** The shape (or group member) of the page whose file shape id is id. */
    private EditableObject findShape(ShapeGroup2 page, int id) {
        if (id == -1) {
            return null;
        }
        for (int i = 0; i < page.getShapeCount(); i++) {
            EditableObject shape = page.getShape(i);
            if (shape == null) {
                continue;
            }
            if (shape.getShapeId() == id) {
                return shape;
            }
            if (shape.isGroup()) {
                EditableObject member = findMember(shape, id);
                if (member != null) {
                    return member;
                }
            }
        }
        return null;
    }

    /** The member of group, at any depth (AnimationContext.writeShape gives nested members spids), whose file shape id is id. */
    private EditableObject findMember(EditableObject group, int id) {
        EditableObject[] children = group.getChildren();
        if (children != null) {
            for (int j = 0; j < children.length; j++) {
                if (children[j] != null && children[j].getShapeId() == id) {
                    return children[j];
                }
                EditableObject member = children[j] != null && children[j].isGroup() ? findMember(children[j], id) : null;
                if (member != null) {
                    return member;
                }
            }
        }
        return null;
    }

    /**
     * One effect time node as a TextAnimation: the reverse of AnimationWriter.addEffectPreset
     * (presetClass, presetID, nodeType, start delay, repeatCount) with the target shape.
     */
    private TextAnimation createAnimation(Element cTn, EditableObject target, ShapeGroup2 page) {
        TextAnimation anim = new TextAnimation(page.getDocument6().getMainRecord());
        String presetClass = cTn.attributeValue("presetClass");
        int effectType;
        if ("emph".equals(presetClass)) {
            effectType = 1;
        } else if ("exit".equals(presetClass)) {
            effectType = 2;
        } else if ("path".equals(presetClass)) {
            effectType = 3;
        } else if ("mediacall".equals(presetClass) || "verb".equals(presetClass)) {
            effectType = 4;
        } else {
            effectType = 0;
        }
        anim.setEffectType(effectType);
        int presetId = NumberParser2.parseInt(cTn.attributeValue("presetID"), 0);
        anim.setAnimType(toAnimType(effectType, presetId));
        if (effectType == 1) anim.setPresetIndex(2); // choice: no amount is read here, so the writers' middle step
        // presetSubtype to the effect option, through the binary reader's table (ShapeRecordParser
        // reads EffectDir the same way); its class codes are 1 entr, 2 exit, 3 emph, 4 path, 6 media.
        int classCode = effectType == 0 ? 1 : effectType == 1 ? 3 : effectType == 2 ? 2 : effectType == 3 ? 4 : 6;
        anim.setEffectOption(ShapeRecordParser.mapPropertyValue(classCode, presetId,
                NumberParser2.parseInt(cTn.attributeValue("presetSubtype"), 0)));
        String nodeType = cTn.attributeValue("nodeType");
        anim.setDirection("withEffect".equals(nodeType) ? 1 : "afterEffect".equals(nodeType) ? 2 : 0);
        Element stCondLst = cTn.element("stCondLst");
        Element cond = stCondLst != null ? stCondLst.element("cond") : null;
        if (cond != null) {
            // The start delay is written in milliseconds and kept in seconds (getStartTime).
            int delay = NumberParser2.parseInt(cond.attributeValue("delay"), 0);
            anim.moveStartTime(delay / 1000.0F);
        }
        String repeatCount = cTn.attributeValue("repeatCount");
        if (repeatCount != null) {
            anim.setRepeatType(toRepeatIndex(repeatCount, cTn.element("endCondLst") != null));
            if (anim.getRepeatType() == -1) anim.setRepeatCount(NumberParser2.parseInt(repeatCount, 0) / 1000); // an unlisted count, as ShapeRecordParser.readShape stores it
        }
        anim.setNodeId(target.getId());
        anim.setTargetId(target.getId());
        Element pRg = DrawingMlConverter.findElement(cTn, "pRg");
        if (pRg != null) {
            anim.setParagraphIndex(NumberParser2.parseInt(pRg.attributeValue("st"), 0));
            anim.setBuildLevel(2);
        } else {
            anim.setParagraphIndex(-1);
            anim.setBuildLevel(0);
        }
        return anim;
    }

    /**
     * The effect id whose PowerPoint preset id (DocConvertUtil.lookupMetric, which the writer uses)
     * is presetId; a media call stores the preset id less one.
     */
    private static int toAnimType(int effectType, int presetId) {
        if (effectType == 4) {
            return presetId - 1;
        }
        for (int i = 0; i < 256; i++) {
            if (DocConvertUtil.lookupMetric(effectType, i) == presetId) {
                return i;
            }
        }
        // choice: a preset the tables do not list is read as the first effect of its class
        return 0;
    }

    /** The repeat index AnimationWriter.addEffectPreset writes as repeatCount. */
    private static int toRepeatIndex(String repeatCount, boolean untilNext) {
        if ("indefinite".equals(repeatCount)) {
            return untilNext ? 6 : 7;
        }
        switch (NumberParser2.parseInt(repeatCount, 0)) {
            case 2000:
                return 1;
            case 3000:
                return 2;
            case 4000:
                return 3;
            case 5000:
                return 4;
            case 10000:
                return 5;
            case 1000:
                return 0;
            default:
                // a count with no index is the custom count -1 (AnimationWriter writes -1 as getRepeatCount() * 1000)
                return -1;
        }
    }
}
