package emo.fc.html;

import emo.style.PictureObject;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ImageFileHelper;
import emo.commonkit.MeasureUtil;
import emo.commonkit.image.ImageKit;
import emo.commonkit.image.ImageToFile;
import emo.doc.attr.constants.ClassIdConstants;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import app.doors.ShapeIdTable;
import emo.fc.convert.PictureWriter;
import emo.fc.convert.ShapeUtil;
import emo.drawing.shape.GroupShape;
import emo.graph.shape.ConnectorInfo;
import emo.graph.shape.HandleFormula;
import emo.graph.shape.ShapeHandle;
import emo.graph.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.book.model.SheetView;
import emo.main.MainControl;
import emo.pg.model.shape.AnimationEffect;
import emo.pg.model.group.GroupEditor;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.slide.Slide;
import emo.wp.model.AuxSheetUtil;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class VmlShapeWriter {

    protected boolean convertToGif;
    protected ExportResources context;
    protected boolean exportFlag;
    private int docType;
    private EditableObject shape;
    private Slide pageModel;
    private SheetView view;
    private ShapeIdTable docsView;
    private String currentFileName;
    private ShapeHelper exporter;
    private boolean excelMode;
    private int imageCounter;
    private HashMap<String, String> attrCache;
    private boolean useRelativePaths;
    private String unitSuffix = "pt";

    /**
     * Returns the image path that the VML is to reference, writing image files into the export
     * folder as needed. The path is relative to relativeDir when useRelativePaths is set, and is a
     * bare file name otherwise. Every file written here is also registered through addFileLink.
     */
    private String exportImage(boolean useSnapshot, boolean applyShapeEffects) {
        String fileName = this.currentFileName;
        // The version passed to ImageToFile is 0 for EIO conversion and 2 otherwise. Only the GIF
        // write below uses it.
        int version = MainControl.forEIOConvert ? 0 : 2;
        // This branch covers pictures that are not .wmz/.emz files and are not drawn shapes,
        // except type 8. A picture without flip, recolor, crop or effects keeps its own file name,
        // except that in excel mode a .png picture is re-rendered to .gif.
        if (fileName != null && !fileName.endsWith(".emz") && !this.currentFileName.endsWith(".wmz") && (!this.shape.isDrawnShape() || this.shape.getType() == 8)) {
            EditableObject editableObject = this.shape;
            if (editableObject != null) {
                SolidObjectEditor solidObjectEditor = editableObject.getContent();
                if (solidObjectEditor instanceof PictureObject) {
                    String flipedImageUrl;
                    String fileName2;
                    String targetFileName;
                    PictureObject _gPictureInfo = (PictureObject) solidObjectEditor;
                    boolean _bSaveFill = this.shape.isFlipV();
                    boolean bSaveOutline = this.shape.isFlipH();
                    // flipped pictures are exported from a flipped copy of the source image
                    if (_bSaveFill || bSaveOutline) {
                        if ((flipedImageUrl = ImageKit.getFlipSrcImage(ImageFileHelper.getImagePath(_gPictureInfo, 0), _gPictureInfo.getRotateAngle(), bSaveOutline, _bSaveFill)) != null) {
                            String imageFileName = this.context.copyResource(flipedImageUrl, this.useRelativePaths);
                            if (this.useRelativePaths) {
                                if (this.context.relativeDir == null) {
                                    this.context.ensureRelativeDir();
                                }
                                fileName2 = this.context.relativeDir.concat(imageFileName.substring(imageFileName.lastIndexOf(File.separator) + 1));
                            } else {
                                fileName2 = imageFileName.substring(imageFileName.lastIndexOf(File.separator) + 1);
                            }
                            targetFileName = fileName2.substring(fileName2.lastIndexOf(File.separator) + 1);
                            this.context.addFileLink(targetFileName);
                            return fileName2;
                        }
                    }
                    // Any non-default picture adjustment sends the picture to the else branch.
                    // There it is re-rendered to a new .png, so the exported file shows the
                    // adjustment.
                    if (_gPictureInfo.getRecolor() == null && _gPictureInfo.getBrightness() == 0.0F && _gPictureInfo.getContrast() == 1.0F && _gPictureInfo.getColorMode() != 1 && _gPictureInfo.getColorMode() != 2 && _gPictureInfo.getCropLeft() == 0.0F && _gPictureInfo.getCropTop() == 0.0F && _gPictureInfo.getCropRight() == 0.0F && _gPictureInfo.getCropBottom() == 0.0F && this.shape.getEffectSize() <= 0.0F) {
                        if (this.excelMode && this.currentFileName.endsWith(".png")) {
                            com.android.a.a.x renderedImage = this.buildImage(this.shape, _gPictureInfo);
                            fileName2 = this.context.nextFileName(this.context.filesDir, ".gif");
                            // If the GIF cannot be written, the original picture path is kept.
                            if (!ImageToFile.imageToFile(renderedImage, fileName2)) {
                                fileName2 = this.currentFileName;
                            }
                            if (this.useRelativePaths) {
                                if (this.context.relativeDir == null) {
                                    this.context.ensureRelativeDir();
                                }
                                targetFileName = this.context.relativeDir.concat(fileName2.substring(fileName2.lastIndexOf(File.separator) + 1));
                            } else {
                                targetFileName = fileName2.substring(fileName2.lastIndexOf(File.separator) + 1);
                            }
                            String imageName = targetFileName.substring(targetFileName.lastIndexOf(File.separator) + 1);
                            this.context.addFileLink(imageName);
                            return targetFileName;
                        }
                    } else {
                        com.android.a.a.x renderedImage = this.shape.getEffectSize() > 0.0F ? PictureWriter.renderImage(this.shape) : this.buildImage(this.shape, _gPictureInfo);
                        fileName2 = this.context.nextFileName(this.context.filesDir, ".png");
                        ImageToFile.imageToFile(renderedImage, fileName2, 3);
                        if (this.useRelativePaths) {
                            if (this.context.relativeDir == null) {
                                this.context.ensureRelativeDir();
                            }
                            targetFileName = this.context.relativeDir.concat(fileName2.substring(fileName2.lastIndexOf(File.separator) + 1));
                        } else {
                            targetFileName = fileName2.substring(fileName2.lastIndexOf(File.separator) + 1);
                        }
                        String imageName = targetFileName.substring(targetFileName.lastIndexOf(File.separator) + 1);
                        this.context.addFileLink(imageName);
                        return targetFileName;
                    }
                }
            }
            return this.currentFileName;
        }
        // A null shape yields a single space rather than null. Callers therefore always get a
        // string.
        if (this.shape == null) {
            return " ";
        }
        // images rendered for .wmz/.emz files are cached by the file's base name
        if (this.attrCache != null && this.currentFileName != null && !this.shape.isDrawnShape() && (this.currentFileName.endsWith(".wmz") || this.currentFileName.endsWith(".emz"))) {
            // The character 46 is '.', so the cache key is the metafile path without its
            // extension. The same metafile is rendered only once per writer.
            String imgUrl = this.attrCache.get(this.currentFileName.substring(0, this.currentFileName.lastIndexOf(46)));
            if (imgUrl != null) {
                if (this.useRelativePaths) {
                    if (this.context.relativeDir == null) {
                        this.context.ensureRelativeDir();
                    }
                    imgUrl = this.context.relativeDir.concat(imgUrl);
                }
                return imgUrl;
            }
        }
        this.context.ensureFilesDir();
        String fileDir = this.context.filesDir;
        com.android.a.a.x renderedImage = null;
        boolean usePlaceholder = false;
        String fullImageName = null;
        if (this.currentFileName != null && (this.currentFileName.endsWith(".wmz") || this.currentFileName.endsWith(".emz")) && this.shape.getContent() instanceof PictureObject) {
            renderedImage = this.buildImage(this.shape, (PictureObject) this.shape.getContent());
            // Metafile pictures get a .gif named after the metafile. Any other shape gets the next
            // free .gif name in filesDir.
            fullImageName = this.useRelativePaths ? fileDir + File.separator + this.currentFileName.substring(this.currentFileName.lastIndexOf(File.separator) + 1, this.currentFileName.lastIndexOf(46)) + ".gif" : fileDir + File.separator + this.currentFileName.substring(0, this.currentFileName.lastIndexOf(46)) + ".gif";
        } else {
            fullImageName = this.context.nextFileName(fileDir, ".gif");
            // apply rotation and flipping of the shape while it is rendered
            if (this.shape.needsTransform()) {
                // The transform and the flags set here are reset right after rendering. Later
                // shapes therefore draw in their normal state, and the order of these calls must
                // stay paired.
                this.shape.setApplyTransform(true);
            }
            ShapeUtil.applyFlagsTo(this.shape, false);
            // In docType 5 a snapshot may be used. It is marked as a placeholder, so the GIF
            // attempt is skipped and the image goes straight to PNG.
            if (useSnapshot && this.docType == 5) {
                renderedImage = this.shape.getSnapshot();
                usePlaceholder = true;
            } else {
                renderedImage = PictureWriter.renderImage(this.shape);
            }
            this.shape.setApplyTransform(false);
            ShapeUtil.applyFlagsTo(this.shape, true);
        }
        boolean imageSaved = false;
        // The GIF is only attempted when no shape effects are applied and no snapshot is used.
        // Otherwise imageSaved stays false and the PNG path below writes the image.
        if (!(applyShapeEffects || usePlaceholder)) {
            imageSaved = ImageToFile.imageToFile(renderedImage, fullImageName, version);
            this.context.addFileLink(fullImageName.substring(fullImageName.lastIndexOf(File.separator) + 1));
        }
        // If the GIF write fails, the partial .gif is deleted and the same image is written as
        // .png under the same base name. Both names get registered with addFileLink.
        if (!imageSaved) {
            new File(fullImageName).delete();
            fullImageName = fullImageName.substring(0, fullImageName.lastIndexOf(46)) + ".png";
            ImageToFile.imageToFile(renderedImage, fullImageName);
            this.context.addFileLink(fullImageName.substring(fullImageName.lastIndexOf(File.separator) + 1));
        }
        String imagePath;
        if (this.useRelativePaths) {
            if (this.context.relativeDir == null) {
                this.context.ensureRelativeDir();
            }
            imagePath = this.context.relativeDir.concat(fullImageName.substring(fullImageName.lastIndexOf(File.separator) + 1));
        } else {
            imagePath = fullImageName.substring(fullImageName.lastIndexOf(File.separator) + 1);
        }
        // The path is recorded under the metafile's base name, so the cache lookup above can reuse
        // it.
        if (this.currentFileName != null && (this.currentFileName.endsWith(".wmz") || this.currentFileName.endsWith(".emz"))) {
            if (this.attrCache == null) {
                this.attrCache = new HashMap<>();
            }
            this.attrCache.put(this.currentFileName.substring(0, this.currentFileName.lastIndexOf(46)), imagePath);
        }
        return imagePath;
    }

    /**
     * Builds the gradient stop list as "position color" pairs joined by ";". The first color
     * always sits at 0, and each later color sits at the running sum of the preceding entries in
     * positions, scaled by 65536. For example, three colors with positions {0.25, 0.5} give "0
     * c0;16384 c1;49152 c2". positions needs at least colors.length - 1 entries. An empty colors
     * array returns null.
     */
    private String buildGradientStops(com.android.a.a.g[] colors, float[] positions) {
        int count = colors.length;
        String result = null;
        float threshold = 0.0F;
        for (int index = 0; index < count; ++index) {
            if (index == 0) {
                result = "0 " + this.formatColorStop(colors[index], -1, "");
                continue;
            }
            result = result + ";" + this.formatFloat(65536.0F * (positions[index - 1] + threshold)) + " " + this.formatColorStop(colors[index], -1, "");
            // The threshold is added after the stop is written, so each stop uses the sum of all
            // earlier positions, including its own preceding entry.
            threshold += positions[index - 1];
        }
        return result;
    }

    /**
     * Writes a GROUP element and then its children in order. Child groups of type 21 or 22 are
     * written recursively. The shape field is overwritten along the way, so after return it holds
     * the last child written, not the group.
     */
    private Element writeGroup(Element parent, EditableObject child, boolean nested, boolean skipTextShapes) {
        Element element = parent.addElement(new QName("GROUP", this.context.vmlNamespace));
        this.shape = child;
        this.writeShapeBody(parent, element, true, nested, -1);
        // Type 21 groups also carry their own shape geometry and content inside the GROUP element.
        if (child.getType() == 21) {
            this.writeShape(element, false);
            this.writeShapeContent(element, true);
        }
        if (this.exporter != null && this.exporter.animations != null && this.exporter.animations.get(child.getShapeId()) != null) {
            this.addAnimation(element, this.exporter.animations.get(child.getShapeId()));
        }
        EditableObject[] children = ((GroupShape) child).getChildren();
        if (children != null) {
            int count = children.length;
            for (int index = 0; index < count; ++index) {
                int childType = children[index].getType();
                if (childType == 22 || childType == 21) {
                    this.writeGroup(element, children[index], true, skipTextShapes);
                    continue;
                }
                this.shape = children[index];
                boolean bullet = false;
                this.writeShape(element, bullet);
                this.writeShapeContent(element, true);
                // Text of a child is written to the parent element, not inside the GROUP. Type 3
                // children in docType 1 are always written this way.
                if (!skipTextShapes && (this.docType == 5 || this.docType == 2 || this.docType == 1) && this.hasRenderableText(this.shape) || this.docType == 1 && childType == 3) {
                    this.writeShapeElement(parent, true, true);
                }
            }
        }
        return element;
    }

    private void setDashStyle(int dashType, Element element) {
        String value = null;
        switch (dashType) {
            case 0: {
                value = null;
                break;
            }
            // Style 1 uses the same pattern as style 2 but adds round end caps.
            case 1: {
                value = "1 1";
                element.addAttribute("endcap", "round");
                break;
            }
            case 2: {
                value = "1 1";
                break;
            }
            case 3: {
                value = "dash";
                break;
            }
            case 4: {
                value = "dashDot";
                break;
            }
            case 5: {
                value = "longDash";
                break;
            }
            case 6: {
                value = "longDashDot";
                break;
            }
            case 7: {
                value = "longDashDotDot";
            }
        }
        if (value != null) {
            element.addAttribute("dashstyle", value);
        }
    }

    /**
     * Sizes 0 to 8 form a 3x3 grid: width narrow, medium, wide by groups of three, and length
     * short, medium, long within each group. Medium values are omitted, so size 4 writes nothing.
     */
    private void setArrowSize(int arrowSize, Element element, boolean isStart) {
        String width = null;
        String len = null;
        switch (arrowSize) {
            case 0: {
                width = "narrow";
                len = "short";
                break;
            }
            case 1: {
                width = "narrow";
                break;
            }
            case 2: {
                width = "narrow";
                len = "long";
                break;
            }
            case 3: {
                len = "short";
                break;
            }
            case 4: {
                break;
            }
            case 5: {
                len = "long";
                break;
            }
            case 6: {
                width = "wide";
                len = "short";
                break;
            }
            case 7: {
                width = "wide";
                break;
            }
            case 8: {
                width = "wide";
                len = "long";
                break;
            }
        }
        if (width != null) {
            element.addAttribute(isStart ? "startarrowwidth" : "endarrowwidth", width);
        }
        if (len != null) {
            element.addAttribute(isStart ? "startarrowlength" : "endarrowlength", len);
        }
    }

    private void setArrowType(int arrowType, boolean isStart, Element element) {
        String t = null;
        switch (arrowType) {
            case 0: {
                t = null;
                break;
            }
            case 1: {
                t = "block";
                break;
            }
            case 2: {
                t = "open";
                break;
            }
            case 3: {
                t = "classic";
                break;
            }
            case 4: {
                t = "diamond";
                break;
            }
            case 5: {
                t = "oval";
            }
        }
        if (t != null) {
            element.addAttribute(isStart ? "startarrow" : "endarrow", t);
        }
    }

    /**
     * Writes one h element per handle. Formula slots 0 to 4 map in order to position, xrange,
     * yrange, polar and radiusrange. Null slots are skipped, and the h element is added even when
     * every slot is null.
     */
    private void writeHandles(ShapeObject shapeObject, Element element) {
        ShapeHandle[] handles = shapeObject.getHandles();
        if (handles != null) {
            Element handle;
            int i;
            int len = handles.length;
            Element handlesElement = element.addElement(new QName("handles", this.context.vmlNamespace));
            for (i = 0; i < len; ++i) {
                ShapeHandle shapeHandle = handles[i];
                HandleFormula _handles = shapeHandle.getPoint(0);
                handle = handlesElement.addElement(new QName("h", this.context.vmlNamespace));
                if (_handles != null) {
                    handle.addAttribute("position", _handles.getPrimary() + "," + _handles.getSecondary());
                }
                _handles = shapeHandle.getPoint(1);
                if (_handles != null) {
                    handle.addAttribute("xrange", _handles.getPrimary() + "," + _handles.getSecondary());
                }
                _handles = shapeHandle.getPoint(2);
                if (_handles != null) {
                    handle.addAttribute("yrange", _handles.getPrimary() + "," + _handles.getSecondary());
                }
                _handles = shapeHandle.getPoint(3);
                if (_handles != null) {
                    handle.addAttribute("polar", _handles.getPrimary() + "," + _handles.getSecondary());
                }
                _handles = shapeHandle.getPoint(4);
                if (_handles == null) continue;
                handle.addAttribute("radiusrange", _handles.getPrimary() + "," + _handles.getSecondary());
            }
        }
    }

    /**
     * Emits an o:R connector rule numbered by ruleIndex. Shape ids are resolved through docsView.
     * A proxy is written only for each connected end, so an unattached connector yields a rule
     * with no PROXY children.
     */
    private void writeConnector(EditableObject object, Element parent, int ruleIndex) {
        Element connRule = parent.addElement(new QName("R", this.context.officeNamespace));
        connRule.addAttribute("type", "connector");
        connRule.addAttribute("id", "V:Rule" + ruleIndex);
        connRule.addAttribute("idref", (String) this.docsView.get(object.getObjectId()));
        ConnectorInfo connector = (ConnectorInfo) object.getConnector();
        EditableObject startShape = connector.getStartShape();
        if (startShape != null) {
            Element elbowPt = connRule.addElement(new QName("PROXY", this.context.officeNamespace));
            elbowPt.addAttribute("start", "");
            elbowPt.addAttribute("connectloc", String.valueOf(connector.getStartSite()));
            elbowPt.addAttribute("idref", (String) this.docsView.get(startShape.getObjectId()));
        }
        EditableObject endShape = connector.getEndShape();
        if (endShape != null) {
            Element endProxy = connRule.addElement(new QName("PROXY", this.context.officeNamespace));
            endProxy.addAttribute("end", "");
            endProxy.addAttribute("connectloc", String.valueOf(connector.getEndSite()));
            endProxy.addAttribute("idref", (String) this.docsView.get(endShape.getObjectId()));
        }
    }

    /**
     * Layout type 6 writes no positioning at all. Type 5 defaults to z-index 1 and type 4 defaults
     * to -1, until a stored drawing order overrides them.
     */
    private void writePosition(EditableObject object, DefaultIValue style, Element element) {
        String val3 = null;
        byte type = object.getLayoutType();
        if (type == 6) {
            return;
        }
        if (type == 5) {
            val3 = "1";
        } else if (type == 4) {
            val3 = "-1";
        }
        DoorsRecord record = object.getDoorsRecord();
        if (record != null) {
            int[] order = (int[]) AuxSheetUtil.getAttribute(record, 77, 1);
            Integer countValue = (Integer) AuxSheetUtil.getAttribute(record, 78, 1);
            int count = countValue != null ? countValue.intValue() : 0;
            if (order != null) {
                int objectId = object.getObjectId();
                // A match in the stored order sets z-index to its 1-based rank. For type 4 the
                // value is moved below zero: count 5 at index 1 gives -5 - 2 + 1 = -6.
                for (int i = 0; i < count; ++i) {
                    if (order[i] != objectId) continue;
                    int zIndex = i + 1;
                    if (type == 4) {
                        zIndex = -count - 2 + i;
                    }
                    val3 = String.valueOf(zIndex);
                    break;
                }
            }
        }
        if (val3 != null) {
            style.addAttribute("z-index", val3);
        }
        byte horAlignType = object.getHorAlignType();
        String val4 = null;
        switch (horAlignType) {
            case 0: {
                val4 = "left";
                break;
            }
            case 1: {
                val4 = "center";
                break;
            }
            case 2: {
                val4 = "right";
                break;
            }
            case 3: {
                val4 = "inside";
                break;
            }
            case 4: {
                val4 = "outside";
            }
        }
        if (val4 != null) {
            style.addAttribute("mso-position-horizontal", val4);
        }
        byte horAlignTo = object.getHorAlignTo();
        val4 = null;
        if (horAlignTo == 0) {
            val4 = "margin";
            // A negative offset with no recognised alignment type sets exportFlag.
            if (object.getHorPosition() < 0.0f && (horAlignType < 0 || horAlignType > 4)) {
                this.exportFlag = true;
            }
        } else if (horAlignTo == 1) {
            val4 = "page";
        } else if (horAlignTo == 3) {
            val4 = "char";
        } else if (horAlignTo == 2 && object.getHorPosition() < 0.0f && (horAlignType < 0 || horAlignType > 4)) {
            this.exportFlag = true;
        }
        if (val4 != null) {
            style.addAttribute("mso-position-horizontal-relative", val4);
        }
        byte verAlignType = object.getVerAlignType();
        String val5 = null;
        switch (verAlignType) {
            case 0: {
                val5 = "top";
                break;
            }
            case 1: {
                val5 = "center";
                break;
            }
            case 2: {
                val5 = "bottom";
                break;
            }
            case 3: {
                val5 = "inside";
                break;
            }
            case 4: {
                val5 = "outside";
            }
        }
        if (val5 != null) {
            style.addAttribute("mso-position-vertical", val5);
        }
        byte verAlignTo = object.getVerAlignTo();
        val5 = null;
        if (verAlignTo == 0) {
            val5 = "margin";
        } else if (verAlignTo == 1) {
            val5 = "page";
        } else if (verAlignTo == 3) {
            val5 = "line";
        }
        if (val5 != null) {
            style.addAttribute("mso-position-vertical-relative", val5);
        }
        // Wrap distances are converted from pixels to points. Top and bottom are omitted at 0, and
        // left and right are omitted at 9. Those values are treated as the defaults.
        float distance = object.getWrapTop(false) / MeasureUtil.pixelsPerPoint;
        if (distance != 0.0f) {
            style.addAttribute("mso-wrap-distance-top", distance + this.unitSuffix);
        }
        if ((distance = object.getWrapLeft(false) / MeasureUtil.pixelsPerPoint) != 9.0f) {
            style.addAttribute("mso-wrap-distance-left", distance + this.unitSuffix);
        }
        if ((distance = object.getWrapBottom(false) / MeasureUtil.pixelsPerPoint) != 0.0f) {
            style.addAttribute("mso-wrap-distance-bottom", distance + this.unitSuffix);
        }
        if ((distance = object.getWrapRight(false) / MeasureUtil.pixelsPerPoint) != 9.0f) {
            style.addAttribute("mso-wrap-distance-right", distance + this.unitSuffix);
        }
        if (!object.isAllowOverlap()) {
            element.addAttribute(new QName("allowoverlap", this.context.officeNamespace), "f");
        }
        if (!object.isTableLayout()) {
            element.addAttribute(new QName("allowincell", this.context.officeNamespace), "f");
        }
        Object polygon = object.getWrapPolygon();
        if (polygon != null && polygon instanceof float[]) {
            float[] coords = (float[]) polygon;
            // Wrap polygon coordinates are scaled by 216 and truncated to int, separated by single
            // spaces with no trailing one. An array of fewer than two values writes no wrapcoords.
            int last = coords.length - 1;
            if (last > 0) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < last; ++i) {
                    buffer.append((int) (coords[i] * 216.0f));
                    buffer.append(" ");
                }
                buffer.append((int) (coords[last] * 216.0f));
                element.addAttribute("wrapcoords", buffer.toString());
            }
        }
    }

    /**
     * Maps each shape id to the first effect of type 0 in each animation segment, and stores the
     * segment index as its start offset. A slide without an object cache leaves animations
     * unchanged.
     */
    private void buildShapeMap(Slide group) {
        GroupEditor cache = group.getObjectCache();
        if (cache != null) {
            this.exporter.animations = new HashMap<>();
            ShapeGroup holder = cache.getOrCreateGroup();
            if (holder != null) {
                Vector<Integer> indexes = holder.getSegmentStarts();
                // segmentStarts holds one more entry than there are segments. The last entry is
                // the end bound of the final segment.
                int size = indexes.size() - 1;
                for (int i = 0; i < size; ++i) {
                    int j = indexes.get(i);
                    // only the first matching effect of each segment is recorded
                    while (j < indexes.get(i + 1)) {
                        AnimationEffect animShape = holder.getShape(j);
                        int shapeId = holder.positionAt(j);
                        if (animShape != null && animShape.getType() == 0) {
                            animShape.setStartOffset(i);
                            this.exporter.animations.put(shapeId, animShape);
                            break;
                        }
                        ++j;
                    }
                }
            }
        }
    }

    private void appendArrowCode(StringBuffer buffer, byte type) {
        String code = null;
        switch (type) {
            case 1: {
                code = "hh";
                break;
            }
            case 2: {
                code = "hf";
                break;
            }
            case 3: {
                code = "hd";
            }
        }
        if (code != null) {
            buffer.append(code);
        }
    }

    /**
     * A zero value appends nothing, not "0". The caller's string therefore leaves that field
     * empty.
     */
    private void appendScaledValue(StringBuffer buffer, double value) {
        if (value != 0.0) {
            buffer.append((int) (value * ClassIdConstants.scale));
        }
    }

    /**
     * A scroll index of -1 means there is no fill to export. Otherwise a transparent picture fill
     * of effect index 3 is written as an img element covering the whole area. Only non-VML
     * browsers read it, and .wmz/.emz fills are not written.
     */
    private void writeFallbackImage(Element element) {
        Element image;
        int index = this.pageModel.getScrollY();
        if (index == -1) {
            return;
        }
        AttributeTable table = this.pageModel.getAttributeTable();
        if (FillAttrKit.isFillTransparent(table, 268435479, index) && FillAttrKit.getFillEffectIndex(table, 268435479, index) == 3) {
            String imageData = ImageFileHelper.getImagePath(FillAttrKit.getFillImageRef(table, 268435479, index), 3);
            if (imageData != null && imageData.length() != 0 && !imageData.endsWith(".wmz") && !imageData.endsWith(".emz")) {
                imageData = this.context.copyResource(imageData, this.useRelativePaths);
                String baseName = imageData.substring(imageData.lastIndexOf(File.separator) + 1);
                this.context.addFileLink(baseName);
                image = element.addIFElement("[if !vml]", (short) 15).addElement("img");
                image.addAttribute("src", imageData);
                image.addAttribute(new QName("shapes", this.context.vmlNamespace), "null");
                DefaultIValue position = new DefaultIValue();
                position.addAttribute("position", "absolute");
                position.addAttribute("top", "0%");
                position.addAttribute("left", "0%");
                position.addAttribute("width", "100.0%");
                position.addAttribute("height", "100.0%");
                image.add(new CompoundAttribute("STYLE", position));
            }
        }
    }
}
