package emo.fc.html;

import emo.commonkit.ImageFileHelper;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShadowHelper;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.image.ImageToFile;
import app.doors.AttributeTable;
import emo.drawing.api.common.ClassIdConstants;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.book.model.SheetView;
import emo.book.model.SheetViewport;
import emo.fc.convert.PictureWriter;
import emo.fc.convert.ShapeUtil;
import emo.elbow.Connector2;
import emo.elbow.ElbowConnector;
import emo.graphics.shape.ShapeModel;
import emo.g.style.CharAttrs;
import emo.shape.TextArtShape;
import emo.style.PictureObject;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import java.io.File;
import orge.dom4j.Element;
import orge.dom4j.QName;

public class VmlShapeWriter {

    private boolean hasTextFrame;

    protected boolean gifOutput;

    protected HtmlExporter3 context;

    private int baseZIndex;

    private int docType;

    private EditableObject shape;

    private SheetView context2;

    private String currentFileName;

    private ImageFilter exporter;

    private int imageCounter;

    private int boundsX;

    private int boundsY;

    private boolean useRelativePaths;

    private String unitSuffix = "pt";

    /**
     * Type 1 shapes are always rectangles. Type 7 objects with shape type 202 and a style index in
     * 1..29 also count, except in docTypes 1 and 2.
     */
    private boolean isRectangleShape(EditableObject shape) {
        int t = shape.getObjectType();
        if (t == 1 && shape.getShapeType() == 1) return true;
        if (docType == 1 || docType == 2) return false;
        if (t == 7 && shape.getShapeType() == 202) {
            int s = shape.getStyleIndex();
            if (s > 0 && s < 30) return true;
        }
        return false;
    }

    private java.lang.String getFileBaseName(java.lang.String fullName) {
        if (fullName != null) {
            int i = fullName.lastIndexOf('.');
            int k = fullName.lastIndexOf(java.io.File.separator);
            // Incrementing k first moves it past the separator, so the substring starts at the
            // base name. A result of -1 (no separator) becomes 0 and fails the test.
            if (++k > 0 && k < i) return fullName.substring(k, i);
        }
        return null;
    }

    private Element addShapeType(Element parent) {
        int typeId = 75;
        if (shape.getObjectType() == 21) {
            AttributeTable res = shape.getOwner().getModel().getAttributeTable();
            int state = shape.getTextEffectAttr();
            if (CharAttrs.isCharBold(res, shape.getTextEffectRow(), state)) {
                typeId = 1;
            } else {
                typeId = 75;
            }
        }
        // Setting hasTextFrame records that a shapetype has been written. typeId is 1 only for
        // type-21 objects whose text effect is bold, and 75 otherwise.
        Element e_shapetype = parent.addElement(new QName("SHAPETYPE", context.vmlNs));
        e_shapetype.addAttribute("id", "_x0000_t" + typeId);
        e_shapetype.addAttribute("coordsize", "21600,21600");
        if (typeId == 75) {
            e_shapetype.addAttribute(new QName("spt", context.officeNs), "75");
        }
        this.hasTextFrame = true;
        return e_shapetype;
    }

    /**
     * Writes the "from" and "to" corners. With nearPixel the values stay unitless but are scaled
     * by document type (no scaling for docType 1). Otherwise they are pixels divided by
     * pixelsPerPoint and carry unitSuffix. For example, at 1.333 pixels per point, x=100 px gives
     * "75.0pt".
     */
    private void addFromTo(Element e_shape, boolean nearPixel) {
        String fromString, toString;
        float x2, y2;
        if (nearPixel) {
            float x = shape.getX();
            float y = shape.getY();
            float w = shape.getWidth();
            float h = shape.getHeight();
            if (docType == 2) {
                x *= ClassIdConstants.presentationScale;
                y *= ClassIdConstants.presentationScale;
                w *= ClassIdConstants.presentationScale;
                h *= ClassIdConstants.presentationScale;
            } else {
                if (docType != 1) {
                    x *= ClassIdConstants.defaultScale;
                    y *= ClassIdConstants.defaultScale;
                    w *= ClassIdConstants.defaultScale;
                    h *= ClassIdConstants.defaultScale;
                }
            }
            x2 = x + w;
            y2 = y + h;
            fromString = new StringBuffer().append(x).append(",").append(y).toString();
            toString = new StringBuffer().append(x2).append(",").append(y2).toString();
        } else {
            float x, y;
            // Only docType 1 positions relative to the visible rows and columns. docType 2 uses
            // absolute coordinates, and the rest use the plain offsets.
            if (docType == 1) {
                float[] xy = getPointPosition(shape);
                x = xy[0];
                y = xy[1];
            } else if (docType == 2) {
                x = (shape.getAbsoluteX(true)) / MeasureUtil.pixelsPerPoint;
                y = (shape.getAbsoluteY(true)) / MeasureUtil.pixelsPerPoint;
            } else {
                x = (shape.getX()) / MeasureUtil.pixelsPerPoint;
                y = shape.getY() / MeasureUtil.pixelsPerPoint;
            }
            // The width and height are always taken in pixels and converted to points, whichever
            // docType branch set x and y.
            x2 = x + shape.getWidth() / MeasureUtil.pixelsPerPoint;
            y2 = y + shape.getHeight() / MeasureUtil.pixelsPerPoint;
            String unit = unitSuffix;
            fromString = new StringBuffer().append(x).append(unit).append(",").append(y).append(unit).toString();
            toString = new StringBuffer().append(x2).append(unit).append(",").append(y2).append(unit).toString();
        }
        e_shape.addAttribute("from", fromString);
        e_shape.addAttribute("to", toString);
    }

    /**
     * Converts a sheet position into points, measured from the first visible cell. It subtracts
     * the heights of the first boundsX rows from y and the widths of the first boundsY columns
     * from x, so boundsX counts rows and boundsY counts columns despite their names.
     */
    private float[] getPointPosition(EditableObject eo) {
        float x = eo.getX();
        float y = eo.getY();
        SheetView context1 = context2;
        for (int i = 0; i < boundsX; i++) {
            y -= (float) context1.getRowHeight(i, false);
        }
        for (int i = 0; i < boundsY; i++) {
            x -= (float) context1.getColumnWidth(i, false);
        }
        return new float[]{x / MeasureUtil.pixelsPerPoint, y / MeasureUtil.pixelsPerPoint};
    }

    private void addFormulas(Element e_shape) {
        e_shape.addAttribute("path", "m@4@5l@4@11@9@11@9@5xe");
        Element e_form = e_shape.addElement(new QName("FORMULAS", context.vmlNs));
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "if lineDrawn pixelLineWidth 0");
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "sum @0 1 0");
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "sum 0 0 @1");
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "prod @2 1 2");
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "prod @3 21600 pixelWidth");
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "prod @3 21600 pixelHeight");
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "sum @0 0 1");
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "prod @6 1 2");
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "prod @7 21600 pixelWidth");
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "sum @8 21600 0");
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "prod @7 21600 pixelHeight");
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "sum @10 21600 0");
    }

    /**
     * Only object types 5, 6 and 12 whose content is a PictureObject with an image path count as
     * having a picture.
     */
    private boolean hasPictureImage(EditableObject shape) {
        int objType = shape.getObjectType();
        if (objType == 5 || objType == 12 || objType == 6) {
            SolidObjectEditor obj = shape.getContent();
            if (obj != null && obj instanceof PictureObject) {
                if (ImageFileHelper.getImagePath(obj, 0) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Picks the VML element for the shape and resolves the shapetype number written as
     * "#_x0000_t<type>". Image-backed shapes also write their picture file here and leave its name
     * in currentFileName. The final type is stored in baseZIndex as well.
     */
    private Element addShape(Element parent) {
        Element e_shape = null;
        int type = shape.getShapeType();
        if (type == 20) e_shape =
            parent.addElement(new QName("LINE", context.vmlNs)); else if (isRectangleShape(shape)) e_shape =
            parent.addElement(new QName("RECT", context.vmlNs)); else if (type == 3) e_shape =
            parent.addElement(new QName("OVAL", context.vmlNs)); else {
            e_shape = parent.addElement(new QName("SHAPE", context.vmlNs));
            if (ShapeUtils2.isSpecialType(type, false)) {
                // Special types must be connectors. The shape is bound before reading its type, so
                // getType reflects this shape.
                ElbowConnector elbow = (ElbowConnector) shape.getShapeObject();
                elbow.bindShape(shape);
                type = elbow.getType();
            }
        }
        int objType = shape.getObjectType();
        // The text-art mapping: 39->154, 40->155, 19->174 and 20->175. Every other value is
        // shifted by 135, so for example 1 becomes 136.
        if (docType == 1 && objType == 10 && type == 1) type = 202; else if (objType == 2) {
            ShapeModel model = shape.getShapeObject();
            if (model instanceof TextArtShape) {
                TextArtShape art = (TextArtShape) model;
                type =
                    art.halfWidth();
                switch (type) {
                    case 39:
                        type = 154;
                        break;
                    case 40:
                        type = 155;
                        break;
                    case 19:
                        type = 174;
                        break;
                    case 20:
                        type = 175;
                        break;
                    default:
                        type = type + 135;
                        break;
                }
            }
        } else {
            String suffix = ".png";
            // objects that are always written out as a picture file
            if (objType == 13 || objType == 16 || objType == 11 || objType == 8
                || (exporter != null && exporter.accepts(shape))
                || objType == 9 || objType == 24 || objType == 14 || objType == 31 || objType == 32
                || ShapeUtil.findSpecialIndex(shape) != -1 || shape.isImageOnly()
                || (docType == 1 && objType == 3 && context.clipMode)) {
                int style;
                if ((objType == 13 || objType == 14 || objType == 11) && !(docType == 1 || docType == 2)
                    && (style = shape.getStyleIndex()) > 0 && style < 30
                    && (shape.getContent() == null || objType == 11)) type = 1; else type = 75;
                if (type == 75) {
                    boolean picresult = false;
                    SolidObjectEditor fill;
                    com.android.a.a.x image = null;
                    context.ensureFilesDir();
                    // For objTypes 9 and 15 the first attempt is a .png and the fallback is .gif.
                    // For the rest the first attempt is .gif and the fallback is .png.
                    if (objType == 9 || objType == 15) picresult =
                        true;
                    currentFileName = context.nextFileName(context.filesDir, picresult ? ".png" : ".gif");
                    boolean ok = true;
                    fill = shape.getContent();
                    // A sheet viewport in a type 9 object is rendered from its linked range, and
                    // ok=false stops the generic renderer from overwriting that image.
                    if (objType == 9 && fill != null && fill instanceof SheetViewport) {
                        ok = false;
                        image =
                            LinkRangeUtil.converLR2Image((SheetViewport)
                                fill);
                    }
                    if (ok) image = PictureWriter.createImage(shape);
                    {
                        boolean diff = false;
                        // For objType 24 in docTypes 5 and 2, the first file is always dropped and
                        // rewritten under the fallback extension.
                        if ((docType == 5 || docType == 2) && objType == 24) diff = true;
                        if (diff || !ImageToFile.imageToFile(image, currentFileName)) {
                            // A failed or rejected first file is deleted before a new name is
                            // drawn, so only one file per shape remains.
                            new File(currentFileName).delete();
                            currentFileName = context.nextFileName(context.filesDir, picresult ? ".gif" : suffix);
                            ImageToFile.imageToFile(image, currentFileName);
                        }
                    }
                    // Only the bare file name is kept, or it is prefixed with relativeDir, which
                    // is created on first use.
                    if (!useRelativePaths) currentFileName =
                        currentFileName.substring(currentFileName.lastIndexOf(File.separator) + 1); else {
                        if (context.relativeDir == null) {
                            context.ensureRelativeDir();
                        }
                        currentFileName = context.relativeDir.concat(currentFileName.substring(currentFileName.lastIndexOf(File.separator) + 1));
                    }
                }
            } else if (objType == 0 || objType == 17 || objType == 5 || objType == 6 || objType == 12) {
                int style;
                if (!(docType == 1 || docType == 2) && (style = shape.getStyleIndex()) > 0 && style < 30) {
                    SolidObjectEditor content = shape.getContent();
                    // With a style index in 1..29, a shape with no content, or with a picture
                    // object holding no picture, is written as a rectangle (type 1). objType 5
                    // with content always gets 75. For other objTypes, non-null content is cast to
                    // PictureObject.
                    if (content == null || objType != 5 && ((PictureObject) content).getPicture() == null)
                        type = 1;
                    else
                        type = 75;
                } else
                    type = 75;
                if (ShapeUtil.exportsAsImage(shape)) {
                    currentFileName = context.nextFileName(context.filesDir, ".gif");
                    // In clip mode only the file name is reserved. No image is rendered or
                    // written.
                    if (!context.clipMode) {
                        com.android.a.a.x image = PictureWriter.createImage(shape);
                        context.ensureFilesDir();
                        if (!ImageToFile.imageToFile(image, currentFileName)) {
                            new File(currentFileName).delete();
                            currentFileName = context.nextFileName(context.filesDir, ".png");
                            ImageToFile.imageToFile(image, currentFileName);
                        }
                    }
                    if (useRelativePaths) {
                        if (context.relativeDir == null) {
                            context.ensureRelativeDir();
                        }
                        currentFileName = context.relativeDir.concat(currentFileName.substring(currentFileName.lastIndexOf(File.separator) + 1));
                    } else currentFileName =
                        currentFileName.substring(currentFileName.lastIndexOf(File.separator) + 1);
                }
            }
        }
        e_shape.addAttribute("type", "#_x0000_t" + type);
        baseZIndex = type;
        return e_shape;
    }

    /**
     * Fills the shadow element from the shape's Connector2 model. snapAngle values 1..4 map to 30,
     * 45, 60 and 90 degrees, and anything else maps to "auto".
     */
    private void addShadow(Element e_shadow) {
        Connector2 c2 = (Connector2) shape.getShapeObject();
        e_shadow.addAttribute("on", "t");
        if (c2.halfWidth()) e_shadow.addAttribute("accentbar", "t");
        int type = c2.snapAngle();
        String sa = null;
        switch (type) {
            case 1:
                sa = "30";
                break;
            case 2:
                sa = "45";
                break;
            case 3:
                sa = "60";
                break;
            case 4:
                sa = "90";
                break;
            default:
                sa = "auto";
                break;
        }
        e_shadow.addAttribute("angle", sa);
        float distance = c2.getPadding();
        // A positive distance takes precedence over "drop", which is written only for mode 0, 1 or
        // 2.
        if (distance > 0.0f) e_shadow.addAttribute("distance", String.valueOf(distance) + unitSuffix); else {
            int border = c2.getMode();
            String str = null;
            if (border == 0) str = "top"; else if (border == 1) str = "center"; else if (border == 2) str = "bottom";
            if (str != null) e_shadow.addAttribute("drop", str);
        }
        if (c2.halfHeight()) e_shadow.addAttribute("dropauto", "t");
        float gap = c2.getSpacing();
        if (gap > 0.0f) e_shadow.addAttribute("gap", String.valueOf(gap) + unitSuffix);
        float length = c2.getArrowSize();
        if (length > 0.0f) {
            e_shadow.addAttribute("length", String.valueOf(length) + unitSuffix);
            e_shadow.addAttribute("lengthspecified", "t");
        } else if (c2.halfHeight()) e_shadow.addAttribute("lengthspecified", "t");
        if (c2.isFlipX2()) e_shadow.addAttribute("minusx", "t"); else e_shadow.addAttribute("minusx", "f");
        if (c2.isFlipY2()) e_shadow.addAttribute("minusy", "t"); else e_shadow.addAttribute("minusy", "f");
        if (c2.isVisible2()) e_shadow.addAttribute("textborder", "t"); else e_shadow.addAttribute("textborder", "f");
    }

    /**
     * Writes 3-D extrusion attributes and returns false, adding nothing, when 3-D is disabled. An
     * angle of -135 skips the viewpoint and skew attributes entirely. Angles not listed in the
     * switch still write a skewangle, but no viewpoint.
     */
    private boolean addThreeD(Element e_shape) {
        AttributeTable res = shape.getOwner().getModel().getAttributeTable();
        int type = shape.getThreeDAttr();
        int mode = shape.getThreeDRow();
        if (!ShadowHelper.isEnabled(res, mode, type)) return false;
        e_shape.addAttribute("on", "t");
        float angle = ShadowHelper.getAngle(res, mode, type);
        if (angle != -135) {
            StringBuffer origin = new StringBuffer();
            StringBuffer viewpoint = new StringBuffer();
            switch ((int) angle) {
                case -90:
                    viewpoint.append(0);
                    origin.append(0);
                    break;
                case 0:
                    viewpoint.append(0);
                    viewpoint.append(',');
                    viewpoint.append(0);
                    origin.append(0);
                    origin.append(',');
                    origin.append(0);
                    break;
                case 90:
                    viewpoint.append(0);
                    viewpoint.append(',');
                    viewpoint.append(1250000);
                    origin.append(0);
                    origin.append(',');
                    origin.append(0.5);
                    break;
                case 180:
                    viewpoint.append(',');
                    viewpoint.append(0);
                    origin.append(',');
                    origin.append(0);
                    break;
                case 45:
                    viewpoint.append(-1250000);
                    viewpoint.append(',');
                    viewpoint.append(1250000);
                    origin.append(-0.5);
                    origin.append(',');
                    origin.append(0.5);
                    break;
                case 135:
                    viewpoint.append(',');
                    viewpoint.append(1250000);
                    origin.append(',');
                    origin.append(0.5);
                    break;
                case -45:
                    viewpoint.append(-1250000);
                    origin.append(-0.5);
                    break;
                case -360:
                    viewpoint.append(-1250000);
                    viewpoint.append(',');
                    viewpoint.append(0);
                    origin.append(-0.5);
                    origin.append(',');
                    origin.append(0);
                    break;
            }
            if (viewpoint.length() > 0) e_shape.addAttribute("viewpoint", viewpoint.toString());
            if (origin.length() > 0) e_shape.addAttribute("viewpointorigin", origin.toString());
            e_shape.addAttribute("skewangle", String.valueOf((float) (angle)));
        }
        float offsetX = ShadowHelper.getOffsetX(res, mode, type);
        float offsetY = ShadowHelper.getOffsetY(res, mode, type);
        // The x offset is negated when written as the rotation angle.
        if (offsetX != 0.0f || offsetY != 0.0f) e_shape.addAttribute("rotationangle", new StringBuffer().append(-offsetX).append(',').append(offsetY).toString());
        float depth = ShadowHelper.getBlur(res, mode, type);
        String depthString = null;
        String unit = unitSuffix;
        String depthName;
        // A non-negative depth is written as backdepth. A negative depth is written as foredepth
        // using its magnitude, so for example -12 gives foredepth "12.0pt".
        if (depth >= 0) {
            depthString = depth + unit;
            depthName = "backdepth";
        } else {
            depthString = (-depth) + unit;
            depthName = "foredepth";
        }
        e_shape.addAttribute(depthName, depthString);
        if (ShadowHelper.isRotatesWithShape(res, mode, type)) e_shape.addAttribute("type", "perspective");
        switch (ShadowHelper.getType(res, mode, type)) {
            case 0:
                e_shape.addAttribute("render", "wireFrame");
                break;
            case 2:
                e_shape.addAttribute("specularity", "80000f");
                break;
            case 3:
                e_shape.addAttribute("specularity", "80000f");
                e_shape.addAttribute("diffusity", "43712f");
                e_shape.addAttribute("metal", "t");
                break;
        }
        float t = ShadowHelper.getTransparency(res, mode, type);
        // Only the exact transparency values 0.7f and 0.4f select a lighting preset. Any other
        // value writes no lighting attributes.
        if (t == 0.7f) {
            e_shape.addAttribute("brightness", "10000f");
            e_shape.addAttribute("lightlevel", "44000f");
            e_shape.addAttribute("lightlevel2", "24000f");
        } else if (t == 0.4f) {
            e_shape.addAttribute("brightness", "4000f");
            e_shape.addAttribute("lightlevel", "52000f");
            e_shape.addAttribute("lightlevel2", "14000f");
        }
        String c = RunStyle.toColorString(ShadowHelper.getStyle(res, mode, type), null);
        if (c != null) e_shape.addAttribute("color", c);
        StringBuffer lightposition = new StringBuffer();
        StringBuffer lightpositionorigin = new StringBuffer();
        float lp[] = ShadowHelper.getColor(res, mode, type);
        int n = (int) lp[0];
        // Components equal to the defaults (50000 and 0 for the position, -50000 and 0 for the
        // origin) are left out. When the first component is omitted but the second is written, the
        // value starts with a comma.
        if (n != 50000) lightposition.append(n);
        n = (int) lp[1];
        if (n != 0) {
            lightposition.append(',');
            lightposition.append(n);
        }
        lp = ShadowHelper.getGradientColor(res, mode, type);
        n = (int) lp[0];
        if (n != -50000) lightpositionorigin.append(n);
        n = (int) lp[1];
        if (n != 0) {
            lightpositionorigin.append(',');
            lightpositionorigin.append(n);
        }
        if (lightposition.length() > 0) e_shape.addAttribute("lightposition", lightposition.toString());
        if (lightpositionorigin.length() > 0) e_shape.addAttribute("lightposition2", lightpositionorigin.toString());
        return true;
    }

}
