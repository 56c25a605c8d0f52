package emo.fc.html;

import emo.commonkit.ImageFileHelper;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.image.ImageToFile;
import emo.doc.attr.constants.ClassIdConstants;
import app.doors.IntHashtable2;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import emo.fc.convert.PatternTables;
import emo.fc.para.FileUtil2;
import emo.main.MainControl;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import app.shape.edit.ObjectRotator;
import emo.elbow.ElbowConnector;
import emo.shape.elbow.path.AnimationObject;
import emo.style.PictureObject;
import app.wp.control.TextObject;
import java.io.File;
import java.util.Vector;
import orge.dom4j.DocumentFactory;
import orge.dom4j.Element;
import orge.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/**
 * Writes office shape objects to VML (Vector Markup Language).
 */
public class VmlShapeWriter {
    protected boolean convertToGif;
    /** Shared export state: output folders, file links and namespaces. */
    protected ExportResources context;
    private int baseZIndex;

    private EditableObject shape;
    private int docType;
    private ShapeGroup2 pageModel;
    private SheetView context2;
    private IntHashtable2 docsView;

    private String currentFileName;

    private ShapeHelper exporter;

    private int imageCounter;

    private IntHashtable2 auxView;

    private boolean useRelativePaths;

    /**
     * Returns the connector's start and end points as {startX, startY, endX, endY}, converted by
     * document type and export mode.
     */
    private float[] computeScaledBounds(boolean isPixelExport) {
        float offsetY;
        float offsetX;
        ElbowConnector connector = (ElbowConnector) this.shape.getObject();
        com.android.a.a.d.n.b boundsPixels = connector.getStartBounds();
        com.android.a.a.d.n.b boundsPoints = connector.getEndBounds();
        float[] result = new float[]{boundsPixels.a, boundsPixels.b, boundsPoints.a, boundsPoints.b};
        // For docType 2, pixel export scales by unitScale and truncates to whole units. Otherwise
        // the shape's origin is subtracted, with a null origin treated as 0,0, and the result is
        // divided by pixelsPerPoint. For example, with the origin at 10 and 2 pixels per point, x
        // = 30 becomes 10.
        if (this.docType == 2) {
            if (isPixelExport) {
                result[0] = (int) (boundsPixels.a * ClassIdConstants.unitScale);
                result[1] = (int) (boundsPixels.b * ClassIdConstants.unitScale);
                result[2] = (int) (boundsPoints.a * ClassIdConstants.unitScale);
                result[3] = (int) (boundsPoints.b * ClassIdConstants.unitScale);
            } else {
                com.android.a.a.d.n origin = this.shape.getOrigin();
                if (origin == null) {
                    offsetX = 0;
                } else {
                    offsetX = (float) origin.a();
                }
                if (origin == null) {
                    offsetY = 0;
                } else {
                    offsetY = (float) origin.b();
                }
                result[0] = (boundsPixels.a - offsetX) / MeasureUtil.pixelsPerPoint;
                result[1] = (boundsPixels.b - offsetY) / MeasureUtil.pixelsPerPoint;
                result[2] = (boundsPoints.a - offsetX) / MeasureUtil.pixelsPerPoint;
                result[3] = (boundsPoints.b - offsetY) / MeasureUtil.pixelsPerPoint;
            }
        } else if (this.docType != 1 && isPixelExport) {
            result[0] = result[0] * ClassIdConstants.unitScaleAlt;
            result[1] = result[1] * ClassIdConstants.unitScaleAlt;
            result[2] = result[2] * ClassIdConstants.unitScaleAlt;
            result[3] = result[3] * ClassIdConstants.unitScaleAlt;
        }
        return result;
    }

    /**
     * Maps a transition type and position to {effect name, direction}. A type or position that has
     * no case leaves the slot null, so callers must allow a null direction or name.
     */
    private String[] getTypeAndDirection(int type, int position) {
        String[] result = new String[2];
        switch (type) {
            case 0: {
                result[0] = PresetTables.advanceTransitions[2];
                if (position == 0) {
                    result[1] = "vertical";
                    break;
                }
                result[1] = "horizontal";
                break;
            }
            case 1: {
                result[0] = PresetTables.advanceTransitions[16];
                switch (position) {
                    case 0: {
                        result[1] = "down";
                        break;
                    }
                    case 1: {
                        result[1] = "left";
                        break;
                    }
                    case 2: {
                        result[1] = "right";
                        break;
                    }
                    case 3: {
                        result[1] = "up";
                    }
                }
                break;
            }
            case 2: {
                result[0] = PresetTables.advanceTransitions[0];
                break;
            }
            case 3: {
                result[0] = PresetTables.advanceTransitions[1];
                switch (position) {
                    case 0: {
                        result[1] = "down";
                        break;
                    }
                    case 1: {
                        result[1] = "left";
                        break;
                    }
                    case 2: {
                        result[1] = "right";
                        break;
                    }
                    case 3: {
                        result[1] = "up";
                        break;
                    }
                    case 4: {
                        result[1] = "leftDown";
                        break;
                    }
                    case 5: {
                        result[1] = "rightDown";
                        break;
                    }
                    case 6: {
                        result[1] = "leftUp";
                        break;
                    }
                    case 7: {
                        result[1] = "rightUp";
                    }
                }
                break;
            }
            case 4: {
                result[0] = PresetTables.advanceTransitions[3];
                if (position == 0) {
                    result[1] = "out";
                    break;
                }
                result[1] = "in";
                break;
            }
            case 5: {
                result[0] = PresetTables.advanceTransitions[5];
                switch (position) {
                    case 0: {
                        result[1] = "down";
                        break;
                    }
                    case 1: {
                        result[1] = "left";
                        break;
                    }
                    case 2: {
                        result[1] = "right";
                        break;
                    }
                    case 3: {
                        result[1] = "up";
                    }
                }
                break;
            }
            case 6: {
                result[0] = PresetTables.advanceTransitions[14];
                switch (position) {
                    case 0: {
                        result[1] = "leftDown";
                        break;
                    }
                    case 1: {
                        result[1] = "leftUp";
                        break;
                    }
                    case 2: {
                        result[1] = "rightDown";
                        break;
                    }
                    case 3: {
                        result[1] = "rightUp";
                    }
                }
                break;
            }
            case 10: {
                result[0] = PresetTables.advanceTransitions[4];
                if (position == 0) {
                    result[1] = "horizontal";
                    break;
                }
                result[1] = "vertical";
                break;
            }
            case 11: {
                result[0] = PresetTables.advanceTransitions[8];
                switch (position) {
                    case 0: {
                        result[1] = "up";
                        break;
                    }
                    case 1: {
                        result[1] = "right";
                        break;
                    }
                    case 2: {
                        result[1] = "left";
                        break;
                    }
                    case 3: {
                        result[1] = "down";
                    }
                }
                break;
            }
            case 12: {
                result[0] = PresetTables.advanceTransitions[7];
                break;
            }
            case 15: {
                result[0] = PresetTables.advanceTransitions[9];
                if (position == 0) {
                    result[1] = "horizontal";
                    break;
                }
                result[1] = "vertical";
                break;
            }
            case 16: {
                result[0] = PresetTables.advanceTransitions[18];
                break;
            }
            case 17: {
                result[0] = PresetTables.advanceTransitions[6];
                break;
            }
            case 24: {
                result[0] = PresetTables.advanceTransitions[15];
                break;
            }
            case 27: {
                result[0] = PresetTables.advanceTransitions[13];
                switch (position) {
                    case 0: {
                        result[1] = "across";
                        break;
                    }
                    case 1: {
                        result[1] = "down";
                        break;
                    }
                    case 2: {
                        result[1] = "left";
                        break;
                    }
                    case 3: {
                        result[1] = "right";
                        break;
                    }
                    case 4: {
                        result[1] = "up";
                    }
                }
                break;
            }
            case 29: {
                result[0] = PresetTables.advanceTransitions[17];
                switch (position) {
                    case 0: {
                        result[1] = "in";
                        break;
                    }
                    case 1: {
                        result[1] = "center";
                        break;
                    }
                    case 2: {
                        result[1] = "inSlightly";
                        break;
                    }
                    case 3: {
                        result[1] = "out";
                        break;
                    }
                    case 4: {
                        result[1] = "bottom";
                        break;
                    }
                    case 5: {
                        result[1] = "outSlightly";
                    }
                }
                break;
            }
            case 31: {
                result[0] = PresetTables.advanceTransitions[11];
                if (position == 0) {
                    result[1] = "horizontal";
                    break;
                }
                result[1] = "vertical";
                break;
            }
            case 33: {
                result[0] = PresetTables.advanceTransitions[12];
                if (position == 0) {
                    result[1] = "horizontal";
                    break;
                }
                result[1] = "vertical";
                break;
            }
            case 44: {
                result[0] = PresetTables.advanceTransitions[10];
            }
        }
        return result;
    }

    /**
     * Writes a patterned GIF from the shared template followed by the colour codes for colorIndex,
     * then returns the link used in the page.
     */
    private String writeFillPattern(int colorIndex) {
        String imagePath = this.context.nextFileName(this.context.filesDir, ".gif");
        this.context.ensureFilesDir();
        // Write errors are ignored, so the file link is still returned and recorded even if the
        // file was not fully written.
        try {
            DataStream out;
            out = FileUtil2.openStorage(imagePath, "rw", MainControl.isWeb);
            out.writeBytes(PatternTables.gifTemplate);
            for (int color : PatternTables.codeTable[colorIndex]) {
                out.writeInt(color);
            }
            out.setPosition(59);
            out.mark();
        } catch (Exception e) {
        }
        String result;
        // With relative paths the name is prefixed with the relative folder, which is created
        // lazily. Otherwise only the file name is used.
        if (useRelativePaths) {
            if (context.relativeDir == null) {
                context.initRelativeDir();
            }
            result = context.relativeDir.concat(imagePath.substring(imagePath.lastIndexOf(File.separator) + 1));
        } else {
            result = imagePath.substring(imagePath.lastIndexOf(File.separator) + 1);
        }
        // The link list always records just the file name, whatever prefix the returned path
        // carries.
        this.context.addFileLink(result.substring(result.lastIndexOf(File.separator) + 1));
        // In clip mode the path is made into a file URL so that it resolves outside the export
        // folder.
        if (this.context.clipMode) {
            result = "file:///" + result;
        }
        return result;
    }

    /**
     * Returns "Sheet" plus the 1-based index of the sheet with this name, or null when no sheet
     * matches or the book has none. The search runs from the end, so if names repeat, the last
     * match wins.
     */
    private String getSheetName(String targetName) {
        Vector<SheetView> sheets = this.context2.getBook().getSheetVector();
        if (sheets != null && sheets.size() > 0) {
            for (int i = sheets.size() - 1; i >= 0; i--) {
                if (targetName.equals(sheets.elementAt(i).getName())) {
                    return "Sheet" + (i + 1);
                }
            }
        }
        return null;
    }

    /**
     * Builds a colour-stop list "0 c0;o1 c1;...". The first colour is always at 0 and its offset
     * is ignored. Later offsets are scaled by 65536 into fixed point, so 0.5 becomes 32768. Empty
     * colour arrays return null, and offsets must be at least as long as colors.
     */
    private String buildColorStops(com.android.a.a.g[] colors, float[] offsets) {
        String result = null;
        int i = 0;
        for (int len = colors.length; i < len; i++) {
            if (i == 0) {
                result = "0 " + formatColor(colors[i], -1, "");
            } else {
                result = result + ";" + formatFixed(offsets[i] * 65536) + " "
                        + formatColor(colors[i], -1, "");
            }
        }
        return result;
    }

    private Element addShapeRanges(Element mainElement) throws CloneNotSupportedException {
        // The page model must be a Slide here, or the cast fails.
        Slide slide = (Slide) this.pageModel;
        int sheetIdx = slide.getFirstSlideIndex();
        // The master key is the first slide index plus 3, so every slide that shares a first index
        // shares one cached entry and one "master<N>.xml#" link prefix.
        int shapeIndex = sheetIdx + 3;
        String linkPrefix = "master" + shapeIndex + ".xml#";
        if (this.auxView == null) {
            this.auxView = new IntHashtable2();
        }
        Element ranges = null;
        // A cached entry is reused instead of walking the shapes again. The stored element is
        // cloned, so the caller gets its own copy and the cached one stays free of a parent.
        if (this.auxView.containsKey(shapeIndex)) {
            Object[] prev = (Object[]) this.auxView.get(shapeIndex);
            // An entry holding null means this master was processed before and produced nothing,
            // so no ranges element is added.
            if (prev.length > 0 && prev[0] != null) {
                ranges = (Element) ((Element) prev[0]).clone();
            }
        } else {
            EditableObject[] objs = slide.isAutoFitWidth().getShapes();
            if (objs != null) {
                ranges = DocumentFactory.getInstance().createIFComment("[if !ppt]", (short) 15);
                int objCount = objs.length;
                String[] textExportProps = null;
                for (int i = 0; i < objCount; i++) {
                    EditableObject obj = objs[i];
                    int type = obj.getPlaceholderType();
                    // Only ungrouped shapes whose placeholder type is -1 or 0 are exported here.
                    // After this check, type holds the object's own type.
                    if (obj.getGroup() == null && (type == -1 || type == 0)) {
                        type = obj.getType();
                        // holds the link target first, then the image path when one is written
                        String srcID = linkPrefix + this.docsView.get(obj.getShapeId());
                        Element range = ranges.addElement(new QName("SHAPERANGE", this.context.pptNs));
                        range.addAttribute("href", srcID);
                        DefaultIValue style = new DefaultIValue();
                        // The z-index runs from -objCount up to -1, so every master shape stacks
                        // below slide content while keeping its relative order. For example, with
                        // 3 shapes the values are -3, -2 and -1.
                        int zIndex = i - objCount;
                        style.addAttribute("z-index", Integer.toString(zIndex));
                        range.add(new CompoundAttribute("STYLE", style));
                        boolean useVml = true;
                        boolean useImg = false;
                        boolean isGif = true;
                        boolean writeAsText = false;
                        com.android.a.a.x img = null;
                        // Types 0, 17, 5, 12 and 6 are handled as picture content in the else
                        // branch. Every other type is handled by what its content is: text, a
                        // picture shape, or nothing.
                        if (type != 0 && type != 17 && type != 5 && type != 12 && type != 6) {
                            if (obj.getContent() instanceof TextObject) {
                                // Text that hasn't renderable text is written as text markup
                                // instead of an image, and that turns off the VML image path.
                                writeAsText = !hasRenderableText(obj);
                                if (!writeAsText) {
                                    img = obj.getImage();
                                } else {
                                    useVml = false;
                                }
                            } else if (obj.isPictureShape()) {
                                com.android.a.a.d.p.b bounds = obj.getBounds();
                                int w = (int) bounds.c;
                                int h = (int) bounds.d;
                                // A rendered image is only requested when both sides are at least
                                // 1 after truncation to int. useImg is set even when the size is
                                // zero.
                                if (w > 0 && h > 0) {
                                    img = obj.renderImage(true, true);
                                }
                                useImg = true;
                            } else {
                                useVml = false;
                            }
                        } else {
                            PictureObject po = (PictureObject) obj.getContent();
                            int imgType = 0;
                            srcID = ImageFileHelper.getImagePath(po, imgType);
                            // Metafile formats (.emf, .wmf, .pict) are turned into a raster image.
                            // Other picture paths are copied as they stand. A null path disables
                            // output for this shape.
                            if (srcID != null
                                    && (srcID.endsWith(".emf") || srcID.endsWith(".wmf") || srcID.endsWith(".pict"))) {
                                isGif = false;
                                useImg = true;
                                img = buildPictureImage(obj, po);
                            } else if (srcID != null) {
                                isGif = false;
                                useImg = true;
                                srcID = this.context.copyResource(srcID, this.useRelativePaths);
                                this.context.addFileLink(srcID.substring(srcID.lastIndexOf(File.separator) + 1));
                            } else {
                                isGif = false;
                                useVml = false;
                            }
                        }
                        if (useVml) {
                            if (img != null) {
                                boolean flag = false;
                                // The GIF is tried first. If imageToFile reports failure, or the
                                // image was never meant to be a GIF, it is written as a PNG. The
                                // failed GIF file is deleted, but its file link was already added.
                                if (isGif) {
                                    srcID = this.context.nextFileName(this.context.filesDir, ".gif");
                                    flag = ImageToFile.imageToFile(img, srcID);
                                    this.context.addFileLink(srcID.substring(srcID.lastIndexOf(File.separator) + 1));
                                }
                                if (!flag) {
                                    if (isGif) {
                                        (new File(srcID)).delete();
                                    }
                                    srcID = this.context.nextFileName(this.context.filesDir, ".png");
                                    ImageToFile.imageToFile(img, srcID);
                                    this.context.addFileLink(srcID.substring(srcID.lastIndexOf(File.separator) + 1));
                                }
                                // Only the bare file name is kept for src, so the page refers to
                                // the image relative to its own files folder.
                                srcID = srcID.substring(srcID.lastIndexOf(File.separator) + 1);
                            }
                            Element element;
                            // Picture-like shapes go inside an "[if !vml]" conditional, so they
                            // appear only where VML isn't rendered. Other images are added
                            // directly.
                            if (useImg) {
                                Element child = ranges.addIFElement("[if !vml]", (short) 15);
                                element = child.addElement("img");
                            } else {
                                element = ranges.addElement("img");
                            }
                            if (this.context.clipMode) {
                                srcID = "file:///" + srcID;
                            }
                            element.addAttribute("src", srcID);
                            DefaultIValue val = new DefaultIValue();
                            val.addAttribute("position", "absolute");
                            // The conditional img for a picture gets no z-index. A direct img
                            // keeps the same negative stacking as its SHAPERANGE.
                            if (!useImg) {
                                val.addAttribute("z-index", Integer.toString(zIndex));
                            }
                            // For a GIF the bounds accessors are used with d() passed as width and
                            // c() as height. Non-GIF output uses the object's own left, top, width
                            // and height.
                            if (isGif) {
                                com.android.a.a.d.p.b bounds = obj.getBounds();
                                val.addAttribute("left", this.exporter.toLengthString((float) bounds.a(), true));
                                val.addAttribute("top", this.exporter.toLengthString((float) bounds.b(), false));
                                val.addAttribute("width", this.exporter.toLengthString((float) bounds.d(), true));
                                val.addAttribute("height", this.exporter.toLengthString((float) bounds.c(), false));
                            } else {
                                val.addAttribute("left", this.exporter.toLengthString(obj.getLeft(), true));
                                val.addAttribute("top", this.exporter.toLengthString(obj.getTop(), false));
                                val.addAttribute("width", this.exporter.toLengthString(obj.getWidth(), true));
                                val.addAttribute("height", this.exporter.toLengthString(obj.getHeight(), false));
                            }
                            element.add(new CompoundAttribute("STYLE", val));
                            // An image was written, so the text fallback below is skipped for this
                            // shape.
                            continue;
                        }
                        if (writeAsText) {
                            // The text export properties are built lazily, once per master, and
                            // are then shared by every text shape in the loop.
                            if (textExportProps == null) {
                                textExportProps = new String[] {
                                        this.pageModel.getSelectionEnd(),
                                        this.pageModel.getTool(),
                                        String.valueOf(this.exporter.margins
                                                .getOffset(this.pageModel) + this.exporter.margins.getMargin()),
                                        "" };
                            }
                            this.exporter.writeShapeText(obj, ranges, textExportProps,
                                    i - objCount);
                        }
                    }
                }
                // Only a non-empty ranges element is cached. An empty one is cached as null, so a
                // later call skips this master without rebuilding it.
                if (ranges.nodeCount() > 0) {
                    Object[] aux = new Object[] { ranges.clone() };
                    this.auxView.put(shapeIndex, aux);
                } else {
                    Object[] aux = new Object[] { null };
                    this.auxView.put(shapeIndex, aux);
                    ranges = null;
                }
            } else {
                Object[] aux = new Object[] { null };
                this.auxView.put(shapeIndex, aux);
                ranges = null;
            }
        }
        if (ranges != null) {
            // A freshly built element may still point at a parent. It is detached so that add()
            // accepts it under mainElement.
            if (ranges.getParent() != null) {
                ranges.setParent(null);
            }
            mainElement.add(ranges);
        }
        return ranges;
    }

    /** Resets the current file name, adds the shape element and writes its content. */
    private void writeShape2(Element parent, boolean shallow) {
        // The file name is cleared first so that this shape does not reuse one left over from the
        // previous shape.
        this.currentFileName = null;
        Element shapeElement = addShape(parent);
        // The tree is written before the shape body, and both use the same base z-index.
        writeShapeTree(parent, shapeElement, false, shallow, this.baseZIndex);
        writeShape(parent, shapeElement, this.baseZIndex, shallow);
    }

    /**
     * Writes coordsize and path attributes for freeform arrows (type 1, subtype 0) and for subtype
     * 19 arc shapes. Other shapes get nothing.
     */
    private void writePath(Element parent, int[] pathcode) {
        if (this.shape.getType() == 1 && this.shape.getSubType() == 0) {
            AnimationObject arrow = (AnimationObject) this.shape.getObject();
            // Path type 3 produces no path attribute.
            if (arrow.getPathType() == 3) {
                return;
            }
            boolean fh = this.shape.isFlippedHorizontal();
            boolean fv = this.shape.isFlippedVertical();
            boolean needRestore = false;
            // An ungrouped flipped shape is mirrored before its path is read and mirrored back at
            // the end, so the stored geometry is left unchanged. Any return added between these
            // two points would leave the shape mirrored.
            if (this.shape.getGroup() == null && (fh || fv)) {
                ObjectRotator.mirrorAcrossCenter(this.shape, fh, fv);
                needRestore = true;
            }
            StringBuffer sb = new StringBuffer();
            arrow.computePath();
            float xmin = arrow.getMinX();
            float xmax = arrow.getMaxX();
            // All points are shifted by the smallest x and y, so the path starts at the local
            // origin of the shape box.
            float minX = xmin <= xmax ? xmin : xmax;
            float minY = arrow.getMinY();
            int[] types = arrow.getPathTypes();
            float[] points = arrow.getPathPoints();
            int pointCount = points.length;
            int typeCount = types.length;
            // segment type of the previous entry
            byte prevType = 0;
            int n = 0;
            // set once a further subpath has been started
            boolean end = false;
            for (int i = 0; i < typeCount; i++) {
                byte t = (byte) ShapeUtils2.extractLowBits(types[i]);
                byte tt = (byte) ShapeUtils2.getShapeFlagBits(types[i]);
                // The loop stops when the points run out, even if types remain, so a short point
                // array gives a truncated path rather than an index error here.
                if (n >= pointCount) {
                    break;
                }
                // The first entry opens with a moveto. A flag of 1 starts a line and 0 starts a
                // curve, which also takes the first control point.
                if (i == 0) {
                    sb.append('m');
                    this.appendScaledValue(sb, points[n++] - minX);
                    sb.append(',');
                    this.appendScaledValue(sb, points[n++] - minY);
                    this.appendArrowCode(sb, t);
                    if (tt == 1) {
                        sb.append('l');
                    } else if (tt == 0) {
                        sb.append('c');
                        this.appendScaledValue(sb, points[n++] - minX);
                        sb.append(',');
                        this.appendScaledValue(sb, points[n++] - minY);
                    }
                } else if (i + 1 == typeCount) {
                    // The last entry first writes the pending control point if the previous
                    // segment was a curve (0) or a subpath break (2).
                    if (prevType == 0 || prevType == 2) {
                        sb.append(',');
                        this.appendScaledValue(sb, points[n++] - minX);
                        sb.append(',');
                        this.appendScaledValue(sb, points[n++] - minY);
                        sb.append(',');
                    }
                    if (n < pointCount) {
                        this.appendScaledValue(sb, points[n++] - minX);
                        sb.append(',');
                        this.appendScaledValue(sb, points[n++] - minY);
                    }
                    // A closed path with more than one entry and no second subpath is joined back
                    // to the first point with a line or a curve, then closed with 'x'. 'e' always
                    // ends the path.
                    if (arrow.isClosedPath() && typeCount > 1 && !end) {
                        if (tt == 0) {
                            sb.append('c');
                            this.appendScaledValue(sb, points[n++] - minX);
                            sb.append(',');
                            this.appendScaledValue(sb, points[n++] - minY);
                            sb.append(',');
                            this.appendScaledValue(sb, points[n++] - minX);
                            sb.append(',');
                            this.appendScaledValue(sb, points[n++] - minY);
                            sb.append(',');
                        } else {
                            sb.append('l');
                        }
                        this.appendScaledValue(sb, points[0] - minX);
                        sb.append(',');
                        this.appendScaledValue(sb, points[1] - minY);
                        sb.append('x');
                    } else {
                        this.appendArrowCode(sb, t);
                    }
                    sb.append('e');
                } else {
                    if (prevType == 0) {
                        sb.append(',');
                        this.appendScaledValue(sb, points[n++] - minX);
                        sb.append(',');
                        this.appendScaledValue(sb, points[n++] - minY);
                        sb.append(',');
                    } else if (prevType == 2) {
                        sb.append('m');
                        end = true;
                    }
                    this.appendScaledValue(sb, points[n++] - minX);
                    sb.append(',');
                    this.appendScaledValue(sb, points[n++] - minY);
                    this.appendArrowCode(sb, t);
                    if (tt == 1) {
                        sb.append('l');
                    } else if (tt == 0) {
                        sb.append('c');
                        this.appendScaledValue(sb, points[n++] - minX);
                        sb.append(',');
                        this.appendScaledValue(sb, points[n++] - minY);
                    }
                }
                prevType = tt;
            }
            if (sb.length() > 0) {
                // coordsize is the shape size in scaled units, which match the scaled values
                // appended to the path.
                parent.addAttribute("coordsize", new StringBuffer()
                        .append((int) (this.shape.getWidth() * ClassIdConstants.unitScale)).append(',')
                        .append((int) (this.shape.getHeight() * ClassIdConstants.unitScale)).toString());
                parent.addAttribute("path", sb.toString());
            }
            if (needRestore) {
                ObjectRotator.mirrorAcrossCenter(this.shape, fh, fv);
            }
            return;
        }
        // For subtype 19, entries 0–7 hold the arc box and its start and end points, 16–17 hold a
        // line target, and 18–19 hold the coordsize. The array must therefore have at least 20
        // entries. The first arc is drawn unfilled and the second unstroked with a line to the
        // point.
        if (this.shape.getType() == 1 && this.shape.getSubType() == 19 && pathcode != null
                && pathcode.length > 0) {
            StringBuffer sb = new StringBuffer();
            int w = pathcode[18];
            int h = pathcode[19];
            parent.addAttribute("coordsize", new StringBuffer().append(w).append(',').append(h).toString());
            sb.append("wr").append(pathcode[0]).append(',').append(pathcode[1]);
            sb.append(',').append(pathcode[2]).append(',').append(pathcode[3]);
            sb.append(',').append(pathcode[4]).append(',').append(pathcode[5]);
            sb.append(',').append(pathcode[6]).append(',').append(pathcode[7]);
            sb.append("nfewr").append(pathcode[0]).append(',').append(pathcode[1]);
            sb.append(',').append(pathcode[2]).append(',').append(pathcode[3]);
            sb.append(',').append(pathcode[4]).append(',').append(pathcode[5]);
            sb.append(',').append(pathcode[6]).append(',').append(pathcode[7]);
            sb.append('l').append(pathcode[16]).append(',').append(pathcode[17]);
            sb.append("nsxe");
            parent.addAttribute("path", sb.toString());
        }
    }

}
