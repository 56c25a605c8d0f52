/*
 * Converts WordprocessingML drawing content into ShapeObject instances, along two paths chosen in
 * parseDrawing by the element name. A drawing element is read as DrawingML: its anchor or inline
 * child gives position, size, wrapping and spacing, and its graphicData yields a picture, chart,
 * diagram, ink or text-box shape that is added to the host. Any other container, such as a pict,
 * goes to a ShapeImporter that is built lazily and reused across calls, after which VML properties
 * are applied. Upright, arc and word-art state read from a wsp carries into the next non-drawing
 * call, so a drawing must be parsed before its paired pict.
 */
package emo.fc.oox.drawing;

import android.util.Base64;

import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.image.ImageKit;
import emo.commonkit.ink.InkObject;
import emo.commonkit.ink.ShapeGroup;
import emo.commonkit.link.FileLink;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import app.shape.edit.LayoutHelper;
import emo.drawing.geom.ShapeGeometry;
import emo.drawing.shape.ShapeObject;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.EditableObject;
import emo.fc.convert.ShapeRecordReader;
import emo.fc.convert.ShapeUtil;
import emo.fc.field.DocxTableReader;
import emo.fc.field.FieldCodeConverter;
import emo.fc.html.ShapeReader;
import emo.fc.html.StyleParser;
import emo.fc.export.ColorUtil;
import emo.fc.ooxml.OoxConstants;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ooxml.Relation;
import emo.fc.ooxml.RelationResolver;
import emo.fc.oox.chart.ChartImporter;
import emo.fc.oox.notes.NoteReader;
import emo.fc.para.FileUtil2;
import emo.style.PictureObject;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;
import orge.dom4j.io.ESAXReader;

public class DrawingReader {

    /**
     * Record passed to every ShapeObject constructor, to the diagram loader and to AuxSheetUtil
     * when a new shape is given its id.
     */
    private DoorsRecord host;
    private WPDocument document;
    /**
     * Resolves embed and id attributes to part targets for pictures, charts, ink, OLE objects and
     * controls; setRelations swaps it when another part is read with the same reader.
     */
    private RelationResolver relations;
    /**
     * Path of the part being read; relative image and ink targets are resolved against it, and the
     * ShapeImporter is restarted with it on every call.
     */
    private String basePath;
    private AttributeTable env;
    /**
     * Set only by the third constructor; when importer is absent, parseDrawing uses it to build
     * the ShapeImporter.
     */
    private DocxTableReader partStore;
    /**
     * Created on the first call that needs it and kept for later calls, so the id, name and index
     * tables returned by the getters grow across all parsed drawings.
     */
    private ShapeImporter context;

    /**
     * Set only by the second constructor; besides choosing the ShapeImporter variant, its presence
     * makes createPicture write each image out through saveBinaryData.
     */
    private FieldCodeConverter binaryStore;

    protected NoteReader styles;

    /**
     * Given by the first constructor; the other two leave it null until the first non-drawing call
     * creates an empty OoxmlDocument.
     */
    public OoxmlDocument importer;

    /**
     * Built from the last wsp read in the drawing path; isFallbackWordArt checks its fromWordArt
     * flag and the pict path passes it to the importer, and it is cleared when the next drawing
     * reaches its graphicData.
     */
    private ShapeHelper wordArt;

    /**
     * Set to 1 when a wsp bodyPr, not marked fromWordArt, has an upright value other than 1, else
     * 0; handed to the importer's autoFitMode on the next non-drawing call and then reset to 0.
     */
    private int textUpright;

    /**
     * Taken from the docPr id of the last drawing that had one, with -1 as the parse fallback; it
     * keeps its value across calls, so a drawing without docPr reuses the previous id.
     */
    private int docId;

    /**
     * Like title, read from docPr and kept across calls; only a non-empty value is copied onto the
     * shape.
     */
    private String description;

    private String title;

    /**
     * True once a wsp with the preset geometry arc is read; handed to the importer's dirty flag on
     * the next non-drawing call and then reset.
     */
    private boolean arcShape;

    /**
     * Root shapes of loaded diagrams in the order they were read; stays null until the first
     * diagram loads.
     */
    private List<EditableObject> diagramShapes;

    /**
     * @param basePath
     * @param host
     * @param doc
     * @param relations
     * @param styles
     * @param defaultImporter
     */
    public DrawingReader(
            String basePath,
            DoorsRecord host,
            WPDocument doc,
            RelationResolver relations,
            NoteReader styles,
            OoxmlDocument defaultImporter) {
        // Leaves env, partStore and binaryStore null, so parseDrawing builds its ShapeImporter
        // from this importer and createPicture resolves images as package parts.
        this.host = host;
        this.document = doc;
        this.basePath = basePath;
        this.relations = relations;
        this.styles = styles;
        this.importer = defaultImporter;
    }

    /**
     * @param basePath
     * @param host
     * @param doc
     * @param relations
     * @param nativeShapes
     * @param binaryStore
     */
    public DrawingReader(
            String basePath,
            DoorsRecord host,
            WPDocument doc,
            RelationResolver relations,
            AttributeTable nativeShapes,
            FieldCodeConverter binaryStore) {
        // Leaves importer and styles null; the first non-drawing call creates an OoxmlDocument and
        // builds the ShapeImporter on binaryStore, and pictures are written out from their base64
        // data.
        this.host = host;
        this.document = doc;
        this.basePath = basePath;
        this.env = nativeShapes;
        this.relations = relations;
        this.binaryStore = binaryStore;
    }

    /**
     * Leaves importer, styles and binaryStore null; the first non-drawing call creates an
     * OoxmlDocument and builds the ShapeImporter on partStore.
     */
    public DrawingReader(String basePath, DoorsRecord host, WPDocument doc, AttributeTable env, DocxTableReader partStore) {
        this.host = host;
        this.document = doc;
        this.basePath = basePath;
        this.env = env;
        this.partStore = partStore;
    }

    // cache of resolved image paths, keyed by relation target
    public HashMap<String, String> imageCache = null;

    {
        // Instance initializers run before each constructor body, so every variant starts with an
        // empty cache; clear() does not empty it, so entries last as long as the reader.
        imageCache = new HashMap<String, String>();
    }

    /**
     * Builds a framed, locked picture shape from a pic element: the blip embed id is resolved
     * through relations to an image path, which is cached per relation target, and the docPr
     * hyperlink and blip settings are applied. Returns null when blipFill, blip, the embed id, the
     * relation or its target is missing.
     */
    private ShapeObject createPicture(Node subNode, Node docPr) throws MalformedURLException {
        PictureObject po = null;
        ShapeObject shape = null;
        Node node = StyleParser.getChildByName(subNode, "blipFill");
        if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
            Node subNode2 = StyleParser.getChildByName(node, "blip");
            if (subNode2 != null && subNode2.getNodeType() == Node.ELEMENT_NODE) {
                // Image file.
                String relId = ((Element) subNode2).attributeValue("embed");
                if (relId != null && relations != null) {
                    Relation rel = relations.findById(relId);
                    if (rel != null) {
                        String oldImagePath = rel.getTarget();
                        if (oldImagePath != null) {
                            String newImageName = null;
                            // use the cache to avoid reading the same image twice
                            if (!imageCache.containsKey(oldImagePath)) {
                                // '#' is not supported in paths, so it is escaped while resolving
                                boolean flag = false;
                                // The escaped base goes into URL resolution, where a raw '#' would
                                // be read as a fragment; flag records that the escape must be
                                // undone on the result.
                                String base = basePath;
                                if (base.contains("#")) {
                                    flag = true;
                                    base = base.replace("#", "%23");
                                }
                                String imagePath = oldImagePath;
                                // A target starting with '/' is taken from the package root: the
                                // slash is dropped and the base is cut back to before its last
                                // '/'. For base "a/b" and target "/media/x.png", resolution uses
                                // base "a" and "media/x.png".
                                if (imagePath.startsWith("/")) {
                                    imagePath = imagePath.substring(1);
                                    int index = base.lastIndexOf('/');
                                    if (index > 0) {
                                        base = base.substring(0, index);
                                    }
                                }
                                String path = StyleParser.resolveUrl(base, imagePath, false).getPath();
                                // If the importer holds a part at the resolved path, its part path
                                // is used, otherwise the resolved path itself; ImageKit then turns
                                // it into the stored image name.
                                newImageName = ImageKit.getFormatPath(importer.partExists(path) ? importer.getPartPath(path) : path);
                                if (flag) {
                                    newImageName = newImageName.replace("%23", "#");
                                }
                                // With a binary store the name just built is replaced by the
                                // temporary file holding the decoded image, and that name, null
                                // when nothing could be written, is what goes into the cache.
                                if (binaryStore != null) {
                                    newImageName = saveBinaryData(relId);
                                }
                                // The cache is keyed by the relation target, not the id, so two
                                // relations naming the same image share one resolved path and one
                                // temporary file.
                                imageCache.put(oldImagePath, newImageName);
                            } else {
                                newImageName = imageCache.get(oldImagePath);
                            }
                            // A new shape is built on every call, cache hit or not; only the image
                            // path is shared between pictures.
                            shape = new ShapeObject(host, 0, 75, null, null);
                            shape.setFramed(true);
                            shape.setLocked2(true);

                            // A docId of -1 means the id failed to parse, so no base value is set.
                            if (docId != -1) {
                                shape.setBaseValue(docId);
                            }

                            // A hlinkClick inside docPr becomes the shape's hyperlink; when the
                            // link cannot be built the shape keeps none.
                            if (docPr != null && docPr.getNodeType() == Node.ELEMENT_NODE) {
                                Element linkNode = (Element) StyleParser.getChildByName(docPr, "hlinkClick");
                                if (linkNode != null) {
                                    FileLink link = DrawingMlConverter.createLink(28, linkNode, relations, host);
                                    if (link != null) {
                                        shape.setHyperlink(link);
                                    }
                                }
                            }

                            SolidObjectEditor content = shape.getContentObject();
                            if (content instanceof PictureObject) {
                                po = (PictureObject) content;
                            }
                            po.setDoorsRecord(host);

                            // The importer reads the blipFill element into the picture content
                            // before the image path is assigned.
                            if (importer != null) {
                                importer.getStyleParser().writeRowRange((Element) node, relations, po);
                            }
                            // Setting the path last means the cached name, or the fresh temporary
                            // file, is the one the picture keeps.
                            po.setImagePath(newImageName);
                        }
                    }
                }
            }
        }

        return shape;

    }

    /**
     * Writes the base64 image data of a binData part to a temporary file.
     *
     * @param binName
     * @return the temporary file path, or null
     */
    private String saveBinaryData(String binName) {
        // Looks up a binary part by relation id and writes its base64 binaryData text to a
        // temporary file named "binData" with the part's extension. The name attribute supplies
        // the extension: "image1.png" gives "png" and the file "binData.png". Returns null when
        // the id, store, part, name, data element or text is missing; once a temporary path is
        // made it is returned even if decoding or writing throws.
        String fileName = null;
        String tempPath = null;
        Element binData = null;
        FieldCodeConverter tempStore = binaryStore;
        if (binName != null && tempStore != null) {
            Element binaryPart = tempStore.findPartByRelationId(binName);

            if (binaryPart != null) {
                fileName = binaryPart.attributeValue("name");
                if (StyleParser.hasText(fileName)) {
                    // With no '.' in the name, lastIndexOf gives -1, so the whole name becomes the
                    // extension.
                    fileName = fileName.substring(fileName.lastIndexOf(".")
                            + 1, fileName.length());
                }
                binData = binaryPart.element("binaryData");
            }
            if (binData != null) {
                if (StyleParser.hasText(fileName)) {
                    String content = binData.getText();
                    if (StyleParser.hasText(content)) {

                        String rpath = "binData" + "." + fileName;

                        // Every part with the same extension maps to the same relative name, so
                        // createTempPathInFcDir decides whether two images get separate files.
                        tempPath = FileUtil2.createTempPathInFcDir(rpath);

                        byte[] buffer;
                        BufferedOutputStream bos;

                        try {
                            // Base64.DEFAULT accepts line breaks in the encoded text.
                            buffer = Base64.decode(content, Base64.DEFAULT);
                            if (tempPath != null) {
                                bos = new BufferedOutputStream(new FileOutputStream(tempPath));

                                bos.write(buffer, 0, buffer.length);

                                bos.close();
                            }

                        } catch (Exception ex) {
                            ShapeUtil.logException(ex);
                        }
                    }
                }
            }
        }
        return tempPath;
    }

    /**
     * Try to convert drawing element into a shape.
     *
     * @param drawing the w:drawing element or another shape container element.
     * @return The shape, or null.
     */
    public ShapeObject parseDrawing(Element drawing) {
        // Remains null until a branch builds a shape; on an exception the shape built so far,
        // possibly only partly set up, is returned.
        ShapeObject shape = null;
        try {
            // Shape type.
            if (!"drawing".equals(drawing.getName())) {
                // A pict inside the Fallback of an AlternateContent is skipped when the preceding
                // Choice already produced word art, so that the same object is not imported twice.
                if (isFallbackWordArt(drawing)) {
                    return null;
                }
                List objs = drawing.content();
                if (objs != null) {

                    // Reuse the importer created for earlier objects.
                    if (context != null) {
                        // An existing importer is restarted for this part and given the current
                        // relations instead of being rebuilt, keeping its registration tables.
                        context.begin(basePath);
                        context.setRelations(relations);
                    } 
                    else {
                    	// The importer is chosen in the order importer, then partStore, then
                    	// binaryStore, matching whichever constructor made this reader; the last
                    	// two also create the OoxmlDocument used later.
                    	if (importer != null)
                    	{
                            context = new ShapeImporter(basePath, importer);
                    	}
                		else if (partStore != null)
                    	{
                    		importer = new OoxmlDocument();
                            context = new ShapeImporter(basePath, env, importer, partStore);
                    	}
                		else if (binaryStore != null)
                    	{
                    		importer = new OoxmlDocument();
                            context = new ShapeImporter(basePath, env, importer, binaryStore);
                    	}
                        
                        context.setContext(host, document);
                        context.setStyles(styles);
                        context.setRelations(relations);
                    }
                    // hand over the state collected from the previous drawingML shape
                    if (context != null) {
                    	// Both values come from the wsp read during an earlier drawing call;
                    	// resetting them here confines them to the first pict that follows.
                    	context.autoFitMode = textUpright;
                    	textUpright = 0;
                    	context.dirty = arcShape;
                    	arcShape = false;
                    }

                    // Embedded OLE object.
                    Element obj = drawing.element("OLEObject");
                    // The OLEObject is recorded before the shapes are created so that createObject
                    // can find it by shape id.
                    if (obj != null && obj.getNodeType() == Node.ELEMENT_NODE) {
                        if (context.embeddedObjects == null) {
                            context.embeddedObjects = new HashMap<String, Object[]>();
                        }
                        String objType = obj.attributeValue("Type");
                        String objShapeId = obj.attributeValue("ShapeID");
                        String objTarget = obj.attributeValue("id");
                        String objPath = obj.attributeValue("ProgID");
                        String objLocator = obj.attributeValue("ObjectID");
                        // For embedded content the importer writes the data to a temporary file;
                        // otherwise the relation id is resolved to a part path.
                        if (context.embedded) {
                            objTarget = context.saveBinaryData(objTarget);
                        } else {
                            objTarget = importer.resolveTargetPath(relations,
                                    objTarget, null, 0);
                            objTarget = importer.getPartPath(objTarget);
                        }
                        // Read drawing aspect.
                        boolean iconImg = false;
                        // The DrawingML-style dvAspect attribute is checked first and DrawAspect
                        // is the fallback; either DVASPECT_ICON or Icon, in any case, marks the
                        // object as shown as an icon.
                        String da = ((Element) obj).attributeValue("dvAspect");
                        if (da == null) {

                            da = obj.attributeValue("DrawAspect");
                        }
                        if (da != null) {
                            iconImg = da.equalsIgnoreCase("DVASPECT_ICON") || da.equalsIgnoreCase("Icon");
                        }
                        // Entry order is target, icon flag as 1 or 0, Type, ProgID and ObjectID;
                        // createObject reads the entries by these positions.
                        Object[] objItems = new Object[]{objTarget, Integer.valueOf(iconImg ? 1 : 0), objType, objPath, objLocator};
                        // Only the numeric suffix of ShapeID is used as the key, so it must match
                        // the index the importer derives from the shape's own id; without a
                        // ShapeID the object is not recorded.
                        if (objShapeId != null) {
                            objShapeId = Integer.toString(ShapeReader.parseSuffixIndex(objShapeId, null));
                            context.embeddedObjects.put(objShapeId, objItems);
                        }
                    }
                    // binData children are indexed by their name attribute so the importer can
                    // find inline image data; entries with an empty name are dropped.
                    obj = drawing.element("binData");
                    if (obj != null) {
                        if (context.binDataElements == null) {
                            context.binDataElements = new HashMap<String, Element>();
                        }
                        // binary image data
                        String tmp = obj.attributeValue("name");
                        if (StyleParser.hasText(tmp)) {
                            context.binDataElements.put(tmp, obj);
                        }
                    }

                    // Each shape-tag child is converted, but only the last converted one is kept
                    // and returned.
                    for (int i = 0, count = objs.size(); i < count; i++) {
                        Node cur = (Node) objs.get(i);
                        if (cur.getNodeType() == Node.ELEMENT_NODE && ShapeReader.isShapeTag(cur.getName(), true)) {
                            context.setWordArt(wordArt);
                            shape = (ShapeObject) context.createObject((Element) cur, 28, false);
                        }
                    }
                    // activeX control
                    Element control = drawing.element("control");
                    if (control != null && shape != null
                            && shape.getContentType() == 0) {
                        String cid = control.attributeValue("id");
                        control.attributeValue("name");
                        if (cid != null && cid.length() > 0) {
                            String ctarget = importer.resolveTargetPath(relations, cid, null, 0);
                            if (ctarget != null && importer.partExists(ctarget)) {
                                Element ocx = importer.readRootElement(ctarget);
                                if (ocx != null && "ocx".equals(ocx.getName())) {
                                    String ocxType = ocx.attributeValue("id");
                                    if (ocxType != null) {
                                        ocxType.length();
                                    }
                                }
                            }
                        }
                    }

                    // Applied only when a shape was produced.
                    if (shape != null) {
                        // Mark uncollapsed.
                        shape.setCollapsed(false);
                    }

                    // Clearing the table after the shapes are built keeps one pict's OLE entries
                    // from matching shapes in the next.
                    if (context.embeddedObjects != null) {
                        context.embeddedObjects.clear();
                        context.embeddedObjects = null;
                    }

                    // Apply vml shape properties.
                    this.applyPictProps(drawing, shape);

                    // Returned even when null, after applyPictProps, which ignores a null shape.
                    return shape;
                }
                return null;
            } else {

                // anchor is tried before inline; only inline sets the starting layout type 6,
                // while an anchor starts at -1 until a wrap child sets it.
                Node root = StyleParser.getChildByName(drawing, "anchor");

                int layoutType = -1;
                if (root == null) {
                    root = StyleParser.getChildByName(drawing, "inline");
                    layoutType = 6;
                }
                if (root == null || root.getNodeType() != Node.ELEMENT_NODE) {
                    return null;
                }

                float xof = 0;					// horizontal offset, positionH.posOffset + simplePos.x
                float yof = 0;					// vertical offset, positionV.posOffset + simplePos.y
                byte do_align = -1;            	// horizontal alignment
                byte do_from = 2;       	 	// horizontal reference, 0:margin;1:page;2:column;3:character
                byte vo_align = -1;            	// vertical alignment
                byte vo_from = 2;       	 	// vertical reference, 0:margin;1:page;2:paragraph;3:line
                byte wrap_type = -1;
                float w = 0;					// width
                float h = 0;					// height
                int aspectLock = -1;			// keep the aspect ratio
                Node tmp = null;

                // The three values are kept in fields; the id also gives later shapes their base
                // value.
                Node docNode = StyleParser.getChildByName(root, "docPr");
                if (docNode != null && docNode.getNodeType() == Node.ELEMENT_NODE) {
                    String id_string = ((Element) docNode).attributeValue("id");
                    docId = NumberParser2.parseInt(id_string, -1);
                    description = ((Element) docNode).attributeValue("descr");
                    title = ((Element) docNode).attributeValue("title");
                }
                //HorAbsolutePosition
                Node pos = StyleParser.getChildByName(root, "positionH");
                if (pos != null && pos.getNodeType() == Node.ELEMENT_NODE) {
                    // A missing relativeFrom reads as column and maps to 2, the same value as an
                    // unknown one.
                    String relTo = ((Element) pos).attributeValue("relativeFrom", "column");
                    do_from = horRelativeFrom(relTo);
                    Node subForAlign = StyleParser.getChildByName(pos, "align");
                    if (subForAlign != null && subForAlign.getNodeType() == Node.ELEMENT_NODE) {
                        do_align = horAlign(subForAlign.getText());
                    }
                    tmp = StyleParser.getChildByName(pos, "posOffset");
                    if (tmp != null && tmp.getNodeType() == Node.ELEMENT_NODE) {
                        String tmpStr = tmp.getText();
                        if (null != tmpStr) {
                            // Offsets are EMU, 12700 per point: a posOffset of 127000 is 10
                            // points, multiplied by MeasureUtil.pixelsPerPoint.
                            xof = NumberParser2.parseInt(tmpStr, 0) / 12700f
                                    * MeasureUtil.pixelsPerPoint;
                            // An explicit offset takes precedence, so any align read just before
                            // is dropped back to -1.
                            if (do_align != -1) {
                                do_align = -1;
                            }
                        }
                    }
                }
                //VertAbsolutePosition
                pos = StyleParser.getChildByName(root, "positionV");
                if (pos != null && pos.getNodeType() == Node.ELEMENT_NODE) {
                    // The default "column" is not a vertical value, so a missing relativeFrom
                    // falls to the last branch of vertRelativeFrom and gives 2, the paragraph
                    // value.
                    String relTo = ((Element) pos).attributeValue("relativeFrom", "column");
                    vo_from = vertRelativeFrom(relTo);
                    Node subForAlign = StyleParser.getChildByName(pos, "align");
                    if (subForAlign != null && subForAlign.getNodeType() == Node.ELEMENT_NODE) {
                        vo_align = vertAlign(subForAlign.getText());
                    }
                    tmp = StyleParser.getChildByName(pos, "posOffset");
                    if (tmp != null && tmp.getNodeType() == Node.ELEMENT_NODE) {
                        String tmpStr = tmp.getText();
                        if (null != tmpStr) {
                            yof = NumberParser2.parseInt(tmpStr, 0) / 12700f
                                    * MeasureUtil.pixelsPerPoint;
                            if (vo_align != -1) {
                                vo_align = -1;
                            }
                        }
                    }
                }
                // simplePos is added onto the position offsets; the y attribute goes to the
                // vertical and x to the horizontal offset, both converted from EMU.
                tmp = StyleParser.getChildByName(root, "simplePos");
                if (tmp != null && tmp.getNodeType() == Node.ELEMENT_NODE) {
                    String tmpx = ((Element) tmp).attributeValue("y", "0");
                    yof += NumberParser2.parseFloat(tmpx, 0) / 12700f
                            * MeasureUtil.pixelsPerPoint;
                    String tmpy = ((Element) tmp).attributeValue("x", "0");
                    xof += NumberParser2.parseFloat(tmpy, 0) / 12700f
                            * MeasureUtil.pixelsPerPoint;
                } else {
                    // without simplePos the offsets are not used
                    xof = 0;
                    yof = 0;
                }

                // cx and cy are EMU; with no extent the size stays 0 by 0.
                tmp = StyleParser.getChildByName(root, "extent");
                if (tmp != null && tmp.getNodeType() == Node.ELEMENT_NODE) {
                    String tmp2 = ((Element) tmp).attributeValue("cx", "0");
                    w = (NumberParser2.parseFloat(tmp2, 0) / 12700f
                            * MeasureUtil.pixelsPerPoint);
                    tmp2 = ((Element) tmp).attributeValue("cy", "0");
                    h = (NumberParser2.parseFloat(tmp2, 0) / 12700f
                            * MeasureUtil.pixelsPerPoint);
                }
                tmp = null;
                // The assignment inside the condition moves tmp onto graphicFrameLocks before its
                // attribute is read; only the exact value "1" locks the aspect ratio.
                tmp = StyleParser.getChildByName(root, "cNvGraphicFramePr");
                if (tmp != null
                        && (tmp = StyleParser.getChildByName(tmp, "graphicFrameLocks")) != null
                        && tmp.getNodeType() == Node.ELEMENT_NODE) {
                    String para = ((Element) tmp).attributeValue("noChangeAspect");
                    if ("1".equals(para)) {
                        aspectLock = 1;
                    }
                }
                // wrap type
                Node wrap2 = StyleParser.getChildByName(root, "wrapSquare");
                // The wrap children are checked in a fixed order and each match overwrites
                // layoutType, so if several are present the last matching one wins: square 0,
                // tight 1, through 2, top and bottom 3, none 4 or 5.
                if (wrap2 != null && wrap2.getNodeType() == Node.ELEMENT_NODE) {
                    wrap_type = wrapTextType((Element) wrap2);
                    layoutType = 0;
                }
                wrap2 = StyleParser.getChildByName(root, "wrapTight");
                if (wrap2 != null && wrap2.getNodeType() == Node.ELEMENT_NODE) {
                    wrap_type = wrapTextType((Element) wrap2);
                    layoutType = 1;
                }

                wrap2 = StyleParser.getChildByName(root, "wrapThrough");
                if (wrap2 != null && wrap2.getNodeType() == Node.ELEMENT_NODE) {
                    wrap_type = wrapTextType((Element) wrap2);
                    layoutType = 2;

                }

                wrap2 = StyleParser.getChildByName(root, "wrapTopAndBottom");
                if (wrap2 != null && wrap2.getNodeType() == Node.ELEMENT_NODE) {
                    layoutType = 3;
                }
                wrap2 = StyleParser.getChildByName(root, "wrapNone");
                if (wrap2 != null
                        && wrap2.getNodeType() == Node.ELEMENT_NODE) {
                    // behindDoc may be numeric or boolean text: when the integer parse gives -1
                    // the value is compared with "true", which gives 1 and any other text 0. A
                    // numeric value other than 0 or 1 leaves layoutType as set before.
                    int relation = NumberParser2.parseInt(((Element) root).attributeValue("behindDoc"),
                            -1);
                    if (relation == -1) {
                        String para = ((Element) root).attributeValue("behindDoc");
                        if ("true".equals(para)) {
                            relation = 1;
                        } else {
                            relation = 0;
                        }
                    }
                    if (relation == 1) {
                        layoutType = 4;
                    } else if (relation == 0) {
                        layoutType = 5;
                    }

                }

                // Without graphic or graphicData there is nothing to convert, so null is returned
                // and the wrap and position values are discarded.
                tmp = StyleParser.getChildByName(root, "graphic");
                if (tmp == null || tmp.getNodeType() != Node.ELEMENT_NODE) {
                    return null;
                }

                tmp = StyleParser.getChildByName(tmp, "graphicData");
                if (tmp == null || tmp.getNodeType() != Node.ELEMENT_NODE) {
                    return null;
                }
                // Embedded chart.
                Node chartNode = null;
                String chartFP = null;
                // The chart part path is resolved now but the chart is imported only after the
                // shape is registered and positioned.
                chartNode = StyleParser.getChildByName(tmp, "chart");
                if (chartNode != null && chartNode.getNodeType() == Node.ELEMENT_NODE) {
                    String relId = ((Element) chartNode).attributeValue("id");
                    chartFP = importer.resolveTargetPath(relations, relId, null, 0);
                    // Each later branch that builds a shape replaces this one, so a graphicData
                    // that also holds a pic, diagram, ink or wsp content keeps the later shape.
                    shape = new ShapeObject(host, 3, 1, null, null);

                    shape.setFramed(true);
                    shape.setLocked2(true);

                    if (docId != -1) {
                        shape.setBaseValue(docId);
                    }
                }
                // Display picture.
                Node picNode = StyleParser.getChildByName(tmp, "pic");
                // createPicture returns null on a missing image, which also replaces any chart
                // shape built above.
                if (picNode != null && picNode.getNodeType() == Node.ELEMENT_NODE) {
                    shape = createPicture(picNode, docNode);
                }
                // The graphicData uri selects the diagram and ink branches; pictures, charts and
                // wsp shapes are detected by child element instead.
                String uri_string = ((Element) tmp).attributeValue("uri");
                DiagramLoader trp = null;
                if ("http://schemas.openxmlformats.org/drawingml/2006/diagram".equals(uri_string)) {

                    // load office2007 diagram.

                    trp = new DiagramLoader(host, 28);
                    // The loader reads the diagram text bodies through this reader. A failed load yields
                    // a named placeholder shape, and applyContainer is applied to it later.
                    trp.setTextSink(this);

                    // After load the loader gives either a root shape or a failed state; a failed
                    // load gives a placeholder from createNamedShape using the current docId.
                    trp.load((Element) tmp, relations, importer);
                    ShapeObject diagramRoot = trp.getRoot();

                    // Each successful diagram root is collected so that getDiagramShapes can hand
                    // them to the caller.
                    if (diagramRoot != null) {

                        if (diagramShapes == null) {
                            diagramShapes = new ArrayList<EditableObject>();
                        }
                        diagramShapes.add(diagramRoot);
                        shape = diagramRoot;
                    } else if (trp.isFailed()) {

                        // create a temporary object to replace the failed diagram.
                        shape = trp.createNamedShape(docId, null);
                    }
                } else if ("http://schemas.microsoft.com/office/word/2010/wordprocessingInk".equals(uri_string)) {
                    // Office 2010 handwriting object.
                    Node subNode = StyleParser.getChildByName(tmp, "contentPart");
                    if (subNode != null && subNode.getNodeType() == Node.ELEMENT_NODE) {

                        String cid = ((Element) subNode).attributeValue("id");
                        if (cid != null && relations != null) {

                            Relation rel = relations.findById(cid);
                            if (rel != null) {

                                String ctarget = rel.getTarget();
                                if (ctarget != null) {

                                    // The ink target is resolved against the unescaped basePath,
                                    // unlike picture targets.
                                    ctarget = StyleParser.resolveUrl(basePath, ctarget, false).getPath();

                                    // The part stream is copied to a temporary file, and the shape
                                    // is built only if that file exists.
                                    String path = emo.fc.oox.ColorUtil.saveStreamToTemp(importer.openPart(ctarget), ctarget);
                                    if (path != null && new File(path).exists()) {

                                        // The ink sizing below tests content type 1001, the value
                                        // passed here.
                                        shape = new ShapeObject(host, 1001, 1, null, null);

                                        if (docId != -1) {
                                            shape.setBaseValue(docId);
                                        }

                                        // The saved ink part is parsed again as XML and its root
                                        // element is applied to the shape.
                                        Element ink = new ESAXReader().read(new File(path)).getRootElement();
                                        if (ink != null) {
                                            DrawingMlConverter.applyRootElement(ink, shape);
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
                // The word art of the previous drawing is dropped here, so a pict handled after
                // this point no longer sees it unless this graphicData holds a new wsp.
                if (wordArt != null) {
                    wordArt.clear();
                    wordArt = null;
                }
                Node subNode = StyleParser.getChildByName(tmp, "wsp");

                // A wsp is a DrawingML shape or text box; its geometry, rotation and text
                // direction are read before the frame is built.
                if (subNode != null && subNode.getNodeType() == Node.ELEMENT_NODE) {
                    int rot = 0;

                    Element spPr = (Element) StyleParser.getChildByName(subNode, "spPr");
                    if (spPr != null) {
                        Element prstGeom = (Element) StyleParser.getChildByName(spPr, "prstGeom");
                        if (prstGeom != null) {
                            String sp = prstGeom.attributeValue("prst");
                            if (StyleParser.hasText(sp)) {
                                // Only the exact preset arc sets the flag; a later non-arc wsp
                                // does not clear it, only the next non-drawing call does.
                                if (sp.equals("arc")) {
                                    arcShape = true;
                                }
                            }
                        }

                        Element xfrm = (Element) StyleParser.getChildByName(spPr, "xfrm");
                        if (xfrm != null) {
                            // rot is in 60000ths of a degree and is applied only after the frame
                            // is built.
                            rot = NumberParser2.parseInt(
                                    xfrm.attributeValue("rot"), 0);
                        }
                    }

                    Element bodyPr = (Element) StyleParser.getChildByName(subNode, "bodyPr");
                    if (bodyPr != null) {
                        String tmpStr = bodyPr.attributeValue("fromWordArt");
                        int flag = NumberParser2.parseInt(tmpStr, 0);
                        if (flag != 1) {//if not from word art, may have vertical settings.

                            tmpStr = bodyPr.attributeValue("upright");
                            flag = NumberParser2.parseInt(tmpStr, 0); //textUpright!=1 means text vertical
                            // With upright="1" textUpright becomes 0; without it, or with any
                            // other value, it becomes 1.
                            textUpright = (flag == 1) ? 0 : 1;
                        }
                    }

                    // The helper is kept in the field so that a following fallback pict can be
                    // recognised and skipped.
                    wordArt = new ShapeHelper((Element) subNode, host);

                    ShapeObject so = wordArt.createWordArtFrame(host, null);
                    if (so != null) {
                        ShapeRecordReader.applyDefaults(so, this.importer.getContext()); // choice: getHolder read as getContext, the FileContext ElementAttributes:329 passes in the same passage; copyTextInsets read as ShapeRecordReader.applyDefaults(shape, ctx), which its twins run before ShapeUtil.applyDefaultOthers
                        ShapeUtil.applyDefaultOthers(so);
                        wordArt.apply(so, importer, relations);
                        shape = so;

                        shape.setFramed(true);
                        shape.setLocked2(true);

                        if (rot != 0) {
                            // rot 5400000 gives 5400000 / 60000 = 90 degrees.
                            shape.setAngle(rot / 60000.0F);
                        }

                        if (docId != -1) {
                            shape.setBaseValue(docId);
                        }
                    }
                }

                // All layout properties below need a shape, so nothing is registered when no
                // branch produced one.
                if (shape == null) {
                    return shape;
                }

                // Empty strings count as absent, and title is stored as the shape's text.
                if (description != null && description.length() > 0) {
                    shape.setDescription(description);
                }
                if (title != null && title.length() > 0) {
                    shape.setText(title);
                }

                // Alignment values of -1 mean that the offsets position the shape; references use
                // the mapping of horRelativeFrom and vertRelativeFrom.
                shape.setHorAlignType(do_align);
                shape.setHorAlignTo(do_from);
                shape.setVerAlignType(vo_align);
                shape.setVerAlignTo(vo_from);

                // layoutType fits in a byte: it is -1 or one of 0 to 6.
                shape.setLayoutType((byte) layoutType);
                if (wrap_type != -1) {
                    shape.setWrapTextType(wrap_type);
                }
                // distance from bounds

                String tmpx = null;

                // Each dist value is an EMU distance converted like the offsets; top and bottom
                // are left unset when missing.
                tmpx = ((Element) root).attributeValue("distT");
                if (tmpx != null) {
                    shape.setLevelUp(NumberParser2.parseFloat(tmpx,0) / 12700f * MeasureUtil.pixelsPerPoint);
                }

                tmpx = ((Element) root).attributeValue("distB");
                if (tmpx != null) {
                    shape.setLevelDown(NumberParser2.parseFloat(tmpx,0) / 12700f * MeasureUtil.pixelsPerPoint);
                }

                tmpx = ((Element) root).attributeValue("distR");
                if (tmpx != null) {
                    shape.setLevelRight(NumberParser2.parseFloat(tmpx,0) / 12700f * MeasureUtil.pixelsPerPoint);
                } else {
                    // Missing left and right distances get a default of 12 instead of staying
                    // unset.
                    shape.setLevelRight(12);
                }

                tmpx = ((Element) root).attributeValue("distL");
                if (tmpx != null) {
                    shape.setLevelLeft(NumberParser2.parseFloat(tmpx,0) / 12700f * MeasureUtil.pixelsPerPoint);
                } else {
                    shape.setLevelLeft(12);
                }

                // The defaults give overlap allowed, anchor unlocked and layout in table cell on
                // when the attributes are absent.
                String allow = ((Element) root).attributeValue("allowOverlap", "1");
                shape.setAllowOverlap(allow.equalsIgnoreCase("1"));

                String lock = ((Element) root).attributeValue("locked", "0");
                shape.setAnchorLock(lock.equalsIgnoreCase("1"));

                String tableLayout = ((Element) root).attributeValue("layoutInCell", "1");
                shape.setTableLayout(tableLayout.equalsIgnoreCase("1"));

                // Shapes positioned from the margin or the page stay put when text moves; those
                // tied to the paragraph or line move with it.
                if (vo_from == 0 || vo_from == 1) {
                    shape.setMovedByText(false);
                } else {
                    shape.setMovedByText(true);
                }

                // Content type 2 and valid diagram shapes keep their own attributes; every other
                // shape gets the importer's defaults when an importer exists, then the remaining
                // defaults.
                if (shape.getContentType() != 2 && !DiagramLoader.isValidShape(shape)) { // choice: a diagram shape is one with a valid layout type
                    if (importer != null) {
                        ShapeRecordReader.applyDefaults(shape, importer.getContext());
                    }
                    ShapeUtil.applyDefaultOthers(shape);
                }

                // The count read before adding becomes the shape's id, and the same id is later
                // used for the layer.
                int id = AuxSheetUtil.getCount(host, 49);
                AuxSheetUtil.addObject(document, host, 49, id, shape);

                shape.setId(id);
                shape.setIndexValue(1);
                String order = ((Element) root).attributeValue("relativeHeight");

                // The importer is made ready here too, because a drawing can be the first element
                // read; without an importer the shape goes to the layer directly.
                if (importer != null) {
                    if(context == null)
                    {
                    	context = new ShapeImporter(basePath, importer);
                    	context.setContext(host, document);
                    	context.setStyles(styles);
                    	context.setRelations(relations);
                    }
                    else
                    {
                        context.begin(basePath);
                        context.setRelations(relations);
                    }
                }

                // With a relativeHeight the shape is stored by its object id and registered with
                // its z order, default 1, so the importer can order it with others; otherwise it
                // is added to the layer now.
                if (context != null && order != null) {
                    importer.getContext().putItemById(shape.getObjectId(), shape); // choice: the holder is the FileContext (getContext(), as ElementAttributes passes to applyDefaults); registerShape by id read as putItemById
                    context.registerShape(NumberParser2.parseInt(order, 1), shape);
                } else {
                    // If shapes don't need to be grouped later, add them immediately.
                    WPShapeMediator pm = (WPShapeMediator) document.getHandler(2);
                    pm.addLayer(id);
                }
                // A locked aspect ratio is kept as border style 1 on the shape.
                if (aspectLock == 1) {
                    shape.setBorderStyle(1);
                }

                // Valid diagram shapes take the anchor offsets and extent as their bounds; a
                // failed diagram then wraps its placeholder through applyContainer.
                if (trp != null && DiagramLoader.isValidShape(shape)) { // choice: a diagram shape is one with a valid layout type

                    shape.setBounds(xof, yof, xof + w, yof + h, true); // choice: adjustBounds(..., true) is the written setBounds(l, t, r, b, true) (right/bottom coordinates)
                    if (trp.isFailed()) {
                        trp.applyContainer((ShapeObject) shape);
                    }
                }

                // The loader is released whether or not its diagram was kept.
                if (trp != null) {
                    trp.release();
                }

                // Content type 2 shapes are given the anchor bounds here, after registration.
                if (shape.getContentType() == 2) {
                    shape.setBounds(xof, yof, xof + w, yof + h, true);
                }

                // The chart importer reads the chart part into the shape at the given size, then
                // bounds are set without the extra flag used elsewhere.
                if (chartNode != null) {// Embed Chart
                    ChartImporter chartImporter = new ChartImporter(importer, null);
                    chartImporter.importExternalChart(chartFP, host, shape, w, h, docId);
                    shape.setBounds(xof, yof, xof + w, yof + h);
                }

                // ink object: an empty ink group gets a minimal size
                if (shape.getContentType() == 1001) {
                    // A null content object also gets the minimal 1 by 1 size, without rescaling.
                    SolidObjectEditor spo = shape.getContentObject();
                    if (spo != null) {
                        InkObject so = (InkObject) spo;
                        ShapeGroup group = so.getShape();
                        boolean bzero = group.isEmpty();
                        // An empty ink group, or one holding a single stroke of two points or
                        // fewer, gets the minimal size 1 by 1. The points are rescaled to the
                        // resulting bounds in either case.
                        if (bzero || (group.shapes.size() == 1 && !group.shapes.get(0).isCurved())) { // choice: isCurved's body tests for more than 2 points, the stroke the comment above sizes
                            shape.setBounds(xof, yof, xof + 1.0F, yof + 1.0F, true);
                        } else {
                            shape.setBounds(xof, yof, xof + w, yof + h, true);
                        }
                        so.rescalePoints();
                    } else {
                        shape.setBounds(xof, yof, xof + 1.0F, yof + 1.0F, true);
                    }
                }

                // picture shape properties: fill, flip, rotation, line and effects
                if (picNode != null) {
                    // These spPr settings override what createPicture and the defaults set, so
                    // their order relative to registration does not matter.
                    Node spPr = StyleParser.getChildByName(picNode, "spPr");
                    if (spPr != null) {
                        if (spPr.getNodeType() == Node.ELEMENT_NODE && shape != null) {
                            List children = ((Element) spPr).content();
                            if (children != null) {
                                int count = children.size();
                                for (int i = 0; i < count; i++) {
                                    Node child = (Node) children.get(i);
                                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                                        String name = child.getName();
                                        // Only the first *Fill child is applied. If the last child
                                        // is not a fill, the fill is turned off.
                                        if (name != null && name.endsWith("Fill")) {
                                            shape.setFillAttr(DrawingMlConverter.readFill(shape.getAttrSheet(),
                                                    shape.getTypeCodeB(), -1, importer, (Element) child, relations, null,
                                                    null, -1));
                                            break;
                                        }
                                        if (i == count - 1) {
                                            shape.setFillAttr(emo.commonkit.AttrKit.copyAttr(shape.getAttrSheet(),
                                                    shape.getTypeCodeB(), shape.getFillAttr(), false));
                                        }
                                    }
                                }
                            }
                            // Flips are applied only when set to 1, so an unflipped xfrm never
                            // clears an existing flip.
                            Node xfrm = StyleParser.getChildByName(spPr, "xfrm");
                            if (xfrm != null && xfrm.getNodeType() == Node.ELEMENT_NODE) {
                                boolean flipH = NumberParser2.parseInt(((Element) xfrm).attributeValue("flipH"), 0) == 1;
                                boolean flipV = NumberParser2.parseInt(((Element) xfrm).attributeValue("flipV"), 0) == 1;
                                if (flipH) {
                                    shape.setFlipH(true);
                                }
                                if (flipV) {
                                    shape.setFlipV(true);
                                }
                                int rot = NumberParser2.parseInt(((Element) xfrm).attributeValue("rot"), 0);
                                // With one flip the angle is mirrored: rot 5400000 with flipH
                                // alone gives (21600000 - 5400000) / 60000 = 270 degrees; with
                                // both flips or none it stays 90.
                                shape.setAngle(((flipH ^ flipV) ? 21600000 - rot : rot) / 60000.0F);
                                shape.setBounds(xof, yof, xof + w, yof + h, true);
                            }
                            // Line and effects need the importer's style parser, so without an
                            // importer they are skipped.
                            if (importer != null) {
                                Node ln = StyleParser.getChildByName(spPr, "ln");
                                if (ln != null && ln.getNodeType() == Node.ELEMENT_NODE) {
                                    importer.getStyleParser().getReaderHelper().applyLineStyle((Element) ln, shape); // choice: applyLine read as FillEffectConverter.applyLineStyle (cap and join)
                                } else {
                                    // Without ln, the line is turned off (in the importer holder's
                                    // attribute sheet, as ElementAttributes:529).
                                    shape.setLineFillIndex(emo.commonkit.AttrKit.copyAttr(importer.getContext().getStream(), // choice: the holder attribute sheet is getContext().getStream(), as ElementAttributes:529 passes it with the shape kind
                                            shape.getTypeCodeB(), shape.getAuxType(), false)); // choice: the line-colour row, turned off in the same column as the fill row above (first-commit ElementAttributes:527 setFillFlag)
                                }
                                // An effect list is read into the shape only when present; no
                                // defaults are applied without it.
                                Node effectLst = StyleParser.getChildByName(spPr, "effectLst");
                                if (effectLst != null && effectLst.getNodeType() == Node.ELEMENT_NODE) {
                                    importer.getStyleParser().readTable(shape, (Element) effectLst);
                                }
                            }
                        }
                    }
                }

                return shape;
            }
        } catch (Exception e) {
            // Any failure is logged and the method falls through to return the shape as it stood.
            ShapeUtil.logException(e);
        }
        return shape;
    }

    /**
     * True only for a pict directly inside Fallback inside AlternateContent, and only while the
     * stored word art came from a word art wsp.
     */
    private boolean isFallbackWordArt(Element drawing) {
        if (drawing != null && "pict".equals(drawing.getName())) {
            Element parent = drawing.getParent();
            if (parent != null && "Fallback".equals(parent.getName())) {
                parent = parent.getParent();
                if (parent != null && "AlternateContent".equals(parent.getName())) {
                    if (wordArt != null && wordArt.fromWordArt) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Applies the DrawingML fallback of a pict to a shape built by the importer: preset geometry,
     * adjust values and spPr, then title and description from the enclosing anchor's docPr. Does
     * nothing for a null shape or for any element other than pict.
     */
    private void applyPictProps(Element pict, EditableObject spo) {
        if (spo == null || pict == null) {
            return;
        }
        String tag = pict.getName();
        if (!"pict".equals(tag)) {
            return;
        }

        // With no fallback shape the pict keeps the properties the importer gave it.
        Element shape = DrawingMlConverter.getFallbackShape(pict);
        if (shape != null) {

            boolean handVisible = false;
            // handles display control
            Element rect = pict.element("rect");
            // Handles are shown only when the rect has an extrusion whose ext is not "view";
            // without a rect or an extrusion they stay hidden.
            if (rect != null) {

                Element extrusion = rect.element("extrusion");

                handVisible = extrusion != null;
                if (handVisible) {
                    String ext = extrusion.attributeValue("ext");
                    handVisible = !"view".equals(ext);

                }
            }

            // Geometry is applied before walking up, because the loop reuses the shape variable.
            applyGeometry(shape, spo, handVisible);
            // set title & descr
            while (shape != null && !shape.getName().equals("anchor")) {
                shape = shape.getParent();
            }
            // The walk stops at the nearest anchor ancestor; when none exists shape ends null and
            // no title or description is set.
            if (shape != null && shape.getName().equals("anchor")) {
                Element docRef = shape.element("docPr");
                if (docRef != null) {
                    String title = docRef.attributeValue("title");
                    String descr = docRef.attributeValue("descr");
                    // When either value is present both are written, so a missing one is set to
                    // null.
                    if (title != null || descr != null) {
                        spo.setText(title);
                        spo.setDescription(descr);

                    }
                }
            }

        }

    }

    /**
     * Maps a prstGeom name to a shape type and applies its adjust values, then all spPr
     * properties; without spPr nothing is applied.
     */
    private void applyGeometry(Element shapeElement, EditableObject spo, boolean handVisible) {
        Element spPr = shapeElement.element("spPr");
        if (spPr == null) {
            return;
        }
        // Parse preset geometry.
        Element prstGeom = spPr.element("prstGeom");
        if (prstGeom != null) {
            // Apply geometry shape.
            int shape = -1;
            // The name is matched by exact, case-sensitive comparison and the first match wins.
            String prst = prstGeom.attributeValue("prst");
            if (prst != null) {
                // choice: PRESET_NAMES is the type-700 table (i + 700 below), PRESET_SHAPES_700 as ShapeWriter/DrawingMlConverter name it
                for (int i = 0; i < OoxConstants.PRESET_SHAPES_700.length; i++) {
                    if (OoxConstants.PRESET_SHAPES_700[i].equals(prst)) {
                        // Preset indices map to shape types starting at 700. For example, the
                        // third PRESET_SHAPES_700 entry (index 2, mathMultiply) gives 702.
                        shape = i + 700;
                        break;
                    }
                }
            }
            // An unknown preset leaves the type and adjust values unchanged, but spPr is still
            // applied below.
            if (shape != -1) {
                // The type changes only when it differs and LayoutHelper allows the change for
                // this shape.
                if (shape != spo.getShapeType()) {
                    if (LayoutHelper.canChangeShapeType(spo, shape)) {
                        spo.setShapeType(shape);
                    }
                }

                // Apply adjustment attributes for shape.
                applyExtentScale(prstGeom.element("avLst"), spPr, spo);
            }
        }

        // Apply other props for shape.
        DrawingMlConverter.applySpPr(spPr, spo, importer, relations, handVisible);
    }

    /**
     * Reads the raw EMU width and height from xfrm ext and converts the avLst guides into adjust
     * values for the shape. With no xfrm or ext the -1 markers stay and nothing is applied; a
     * missing cx or cy inside ext reads as 0.
     */
    private void applyExtentScale(Element avLst, Element spPr, EditableObject spo) {
        int w = -1, h = -1;
        Element extent = null;

        Element xfrm = spPr.element("xfrm");
        // Parse external width and height.
        if (xfrm != null && (extent = xfrm.element("ext")) != null) {
            String factor = extent.attributeValue("cx");
            w = NumberParser2.parseInt(factor, 0);
            factor = extent.attributeValue("cy");
            h = NumberParser2.parseInt(factor, 0);
        }
        ShapeObject shape = spo.getShapeObject(); // choice: the adjust values sit on the shape (getAdjustments), not on a geometry object
        // A shape without an adjust array has no slots to fill, so the list is skipped.
        if (shape != null
                && avLst != null && w != -1 && h != -1 && shape.getAdjustments() != null) {
            // Parse adjustment attributes that there are many possible sets.
            ShapeParser parser = new ShapeParser();
            int[] adj = parser.parseGeometryAdjust(spo, avLst, w, h);
            // Apply adjustment attributes for shape.
            if (adj != null) {
                // Entries of -1 mark adjust values the list did not give, so those slots keep
                // their current value.
                for (int i = 0, count = adj.length; i < count; i++) {
                    if (adj[i] != -1) {
                        shape.setAdjustValue(i, adj[i]);
                    }
                }
            }
        }
    }

    /**
     * Maps positionH relativeFrom to a reference: all margin variants give 0, page 1, character 3,
     * and column, null or unknown values 2. For example "insideMargin" gives 0.
     */
    private byte horRelativeFrom(String relForm) {
        if (relForm == null) {
            return 2;
        } else if (relForm.equalsIgnoreCase("column")) {
            return 2;
        } else if (relForm.equalsIgnoreCase("character")) {
            return 3;
        } else if (relForm.equalsIgnoreCase("margin")) {
            return 0;
        } else if (relForm.equalsIgnoreCase("page")) {
            return 1;
        } else if (relForm.equalsIgnoreCase("leftMargin")) {
            return 0;
        } else if (relForm.equalsIgnoreCase("rightMargin")) {
            return 0;
        } else if (relForm.equalsIgnoreCase("insideMargin")) {
            return 0;
        } else if (relForm.equalsIgnoreCase("outsideMargin")) {
            return 0;
        } else {
            return 2;
        }
    }

    /**
     * Maps a horizontal align text to 0 to 4 for left, center, right, inside and outside; null or
     * unknown gives -1, meaning no alignment.
     */
    private byte horAlign(String align) {
        if (align == null) {
            return -1;
        } else if (align.equalsIgnoreCase("left")) {
            return 0;
        } else if (align.equalsIgnoreCase("center")) {
            return 1;
        } else if (align.equalsIgnoreCase("right")) {
            return 2;
        } else if (align.equalsIgnoreCase("inside")) {
            return 3;
        } else if (align.equalsIgnoreCase("outside")) {
            return 4;
        } else {
            return -1;
        }
    }

    /**
     * Maps wrapText to 0 for bothSides, 1 left, 2 right and 3 largest; a missing attribute
     * defaults to bothSides and unknown values also give 0.
     */
    private byte wrapTextType(Element sub) {
        String side = sub.attributeValue("wrapText", "bothSides");
        if (side == null) {
            return 0;
        } else if (side.equalsIgnoreCase("bothSides")) {
            return 0;
        } else if (side.equalsIgnoreCase("left")) {
            return 1;
        } else if (side.equalsIgnoreCase("right")) {
            return 2;
        } else if (side.equalsIgnoreCase("largest")) {
            return 3;
        } else {
            return 0;
        }
    }

    private byte vertRelativeFrom(String relForm) {
        if (relForm == null) {
            return 2;
        } else if (relForm.equalsIgnoreCase("paragraph")) {
            return 2;
        } else if (relForm.equalsIgnoreCase("line")) {
            return 3;
        } else if (relForm.equalsIgnoreCase("margin")) {
            return 0;
        } else if (relForm.equalsIgnoreCase("page")) {
            return 1;
        } else if (relForm.equalsIgnoreCase("topMargin")) {
            return 0;
        } else if (relForm.equalsIgnoreCase("bottomMargin")) {
            return 0;
        } else if (relForm.equalsIgnoreCase("insideMargin")) {
            return 0;
        } else if (relForm.equalsIgnoreCase("outsideMargin")) {
            return 0;
        } else {
            return 2;
        }
    }

    /**
     * Maps a vertical align text to 0 to 4 for top, center, bottom, inside and outside; null or
     * unknown gives -1.
     */
    private byte vertAlign(String align) {
        if (align == null) {
            return -1;
        } else if (align.equalsIgnoreCase("top")) {
            return 0;
        } else if (align.equalsIgnoreCase("center")) {
            return 1;
        } else if (align.equalsIgnoreCase("bottom")) {
            return 2;
        } else if (align.equalsIgnoreCase("inside")) {
            return 3;
        } else if (align.equalsIgnoreCase("outside")) {
            return 4;
        } else {
            return -1;
        }
    }

    /**
     * Returns null until a call has created the shape importer; afterwards its table covers every
     * drawing parsed so far.
     */
    public IntHashtable2 getHost() {
    	return context != null ? context.getRowIndex() : null;
    }

    /**
     * Set relation ship.
     */
    public void setRelations(RelationResolver resolver) {
        // Must be called before parseDrawing when moving to another part, since each call passes
        // this resolver to the shape importer.
        this.relations = resolver;
    }

    /**
     * Like the getters below, it returns null before the shape importer exists and otherwise the
     * importer's table itself.
     */
    public ArrayList<Integer> getShapeIds() {
    	return context != null ? context.getIndexList() : null;
    }

    /**
     * Shapes the importer registered by id.
     */
    public Hashtable<String, EditableObject> getShapesById() {
    	return context != null ? context.getIdStyles() : null;
    }

    /**
     * Shapes the importer registered by name.
     */
    public Hashtable<String, EditableObject> getShapesByName() {
    	return context != null ? context.getNameStyles() : null;
    }

    /**
     * Strings the importer indexed by number.
     */
    public Hashtable<Integer, String> getIndexNames() {
    	return context != null ? context.getIndexedStrings() : null;
    }

    /**
     * Releases the references held by this reader.
     */
    public void clear() {
        // After clear the reader cannot parse again; the image cache and the carried numeric state
        // are left as they are.
        this.host = null;
        this.document = null;

        this.relations = null;
        this.basePath = null;

        this.description = null;
        this.title = null;

        this.importer = null;
        this.styles = null;

        this.env = null;
        this.partStore = null;
        this.binaryStore = null;
        // The shape importer is released before being dropped, so tables obtained through the
        // getters should not be used afterwards.
        if(context != null)
        {
        	context.release();
        	context = null;
        }
        
        if (diagramShapes != null) {

            diagramShapes.clear();
            diagramShapes = null;
        }
        
        if(wordArt != null)
        {
        	wordArt.clear();
        	wordArt = null;
        }
        
    }

    /**
     * Returns the list held by this reader, not a copy; it is null before the first diagram and
     * after clear.
     */
    public List<EditableObject> getDiagramShapes() {
    	return diagramShapes;
    }
}
