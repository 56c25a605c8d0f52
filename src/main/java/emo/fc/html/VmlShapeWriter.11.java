package emo.fc.html;

import emo.commonkit.ChartAttributes;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ImageFileHelper;
import emo.commonkit.ZlibFileCodec;
import app.doors.AttributeTable;
import app.doors.IntHashtable2;
import emo.ebeans.ThemeColors;
import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import emo.fc.d.writer.DocConvertUtil;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import emo.pg.model.group.ShapeGroup2;
import emo.resource.object.format.TextureConstantsObj;
import emo.style.FillPainter;
import app.wp.control.TextObject;
import java.io.File;
import java.util.HashMap;
import orge.dom4j.Element;
import orge.dom4j.QName;

/**
 * VML 图形写出器，将文档中的图形对象导出为 VML（Vector Markup Language）格式。
 */
public class VmlShapeWriter {

    // ======================== 核心字段 ========================

    /**
     * 当前导出的形状对象。
     */
    private EditableObject shape;

    /**
     * 当前写出的形状容器模型。
     */
    private ShapeGroup2 pageModel;

    /**
     * 写出策略类型，由容器模型的类型决定（4、5 或 7）。
     */
    private int docType;

    /**
     * 导出上下文，提供命名空间、图片导出和文件名登记等功能。
     */
    protected ExportResources context;

    private HtmlExporter4 primaryHolder;

    private HtmlExporter5 defaultTextAlign;

    private SheetView context2;

    private IntHashtable2 docsView;

    protected HashMap<Integer, String> idMap;

    private AnchorHolder anchorHolder;

    private HtmlExporter groupHolder;

    private IntHashtable2 auxView;

    /**
     * 度量单位字符串，默认为 "pt"（磅）。
     */
    private String unitSuffix = "pt";

    private HashMap<String, String> attrCache;

    /**
     * 形状标识符计数器，初始值为 1026。
     */
    protected int shapeIdCounter = 1026;

    /**
     * 导出图片等资源时是否使用相对路径。
     */
    private boolean useRelativePaths;

    protected boolean convertToGif;

    private String currentFileName;

    /**
     * 形状辅助写出器，负责写出分组、嵌入对象和文本。
     */
    private ShapeHelper exporter;

    /**
     * 写出容器模型的背景和其中的全部图形。
     *
     * @param c   父 VML 节点
     * @param pms 需要写出的形状容器模型
     * @param hp  形状辅助写出器
     */
    protected void writeShape(Element c, ShapeGroup2 pms, ShapeHelper hp) throws CloneNotSupportedException {
        this.pageModel = pms;
        this.exporter = hp;
        setupModel(pms);
        // Maps the container kind to a write strategy: kinds 0–2 give 4, kinds 3 and 5 give 7, and
        // kind 4 gives 5. Any other kind leaves docType as the previous call set it.
        int type = pageModel.getKind();
        switch (type) {
            case 0:
            case 1:
            case 2:
                docType = 4;
                break;
            case 3:
            case 5:
                docType = 7;
                break;
            case 4:
                docType = 5;
                break;
            default:
                break;

        }
        // Rounds the counter down to a multiple of 1024 and adds 1025, so each container starts a
        // fresh block of ids. For example, 1026 becomes 1024 + 1025 = 2049, and 3000 becomes 2048
        // + 1025 = 3073.
        shapeIdCounter = 1024 * (shapeIdCounter / 1024) + 1025;
        // A strategy-5 container with a background picture gets a fallback image instead of a fill
        // element.
        if (docType == 5 && pageModel.hasBackgroundPicture()) {
            writeFallbackImage(c);
        } else {
            writeShapeFill(c, pageModel.getAttributes(), 268435479, pageModel.getAttrIndex());
        }
        // Kind 4 containers that are not flattened also have their group written, with the ranges
        // added to the node.
        if (type == 4 && !pageModel.isFlattened()) {
            hp.writeGroup(c, addShapeRanges(c), pageModel);
        }
        EditableObject[] ds = pageModel.getShapes();
        if (ds != null) {
            for (EditableObject d : ds) {
                // Only top-level shapes are written here. Shapes inside a container are reached
                // through their group.
                if (d.getContainer() == null) {
                    writeObjectShape(c, d, false);
                    if (docType == 5) {
                        int dc = d.getShapeType();
                        boolean deal;
                        boolean removed;
                        boolean stroked;
                        // These shape type codes and special shapes always get a shape element
                        // with stroked true and removed false. Other non-group shapes get one only
                        // when they hold renderable text that is a TextObject.
                        if (dc != 0 && dc != 17 && dc != 6 && dc != 5 && dc != 12 && !d.isSpecialShape()) {
                            if (d.isGroup()) {
                                deal = true;
                                stroked = false;
                                removed = false;
                            } else {
                                deal = hasRenderableText(d);
                                if (deal) {
                                    stroked = d != null && d.getContent() instanceof TextObject;
                                    removed = true;
                                } else {
                                    stroked = false;
                                    removed = false;
                                }
                            }
                        } else {
                            deal = true;
                            stroked = true;
                            removed = false;
                        }
                        // A detached shape is attached to the helper document root before its
                        // object or text is written.
                        if (d.isDetached()) {
                            d.attach(hp.document.getRoot());
                        }
                        if (stroked) {
                            writeShapeElement(c, removed, deal);
                        }
                        if (d != null && d.isObjectShape()) {
                            hp.writeObject(d, c);
                        } else if (d.getContent() instanceof TextObject) {
                            hp.writeText(c, d, null, deal);
                        }
                    }
                }

            }

        }
    }

    /**
     * Reports whether a shape shows text that needs separate output. A group counts if any
     * descendant does, and a group with null children does not. A text body that is only a line
     * break never counts. Otherwise it counts when the layout is not 0 or -1, or when the
     * attribute is enabled with non-zero spacing.
     */
    protected boolean hasRenderableText(EditableObject d) {
        if (d == null) {
            return false;
        }
        if (d.isGroup()) {
            EditableObject[] children = d.getChildren();
            if (children == null) {
                return false;
            }
            for (EditableObject child : children) {
                if (hasRenderableText(child)) {
                    return true;
                }
            }
            return false;
        }
        if (!(d.getContent() instanceof TextObject)) {
            return false;
        }
        int cr = d.getAttrType();
        int cc = d.getAttrIndex();
        final AttributeTable attr = d.getAttributes();
        int align = ChartAttributes.getLayout(attr, cr, cc);
        if (DocConvertUtil.isLineBreak((TextObject) d.getContent())) {
            return false;
        }
        return (align != 0 && align != -1) || (ChartAttributes.isEnabled(attr, cr, cc) && d.getSpacing() != 0);
    }

    /**
     * 清空文档视图属性表。
     */
    public void releaseView() {
        // Clears the entries but keeps the table, so it can be reused on the next export.
        if (docsView != null) {
            docsView.clear();
        }
    }

    /**
     * 将图形的填充属性写为 VML fill 元素的属性。
     * 根据属性表中的填充类型（渐变、纹理、图案、图片）输出相应的填充属性。
     *
     * @param c         VML fill 节点
     * @param attr      属性表
     * @param fs        属性类型
     * @param byteCount 属性索引
     * @return 是否写出了填充
     */
    protected boolean writeFill(Element c, AttributeTable attr, int fs, int byteCount) {

        // A background fill takes its colour from the container's own fill, defaulting to white.
        // The fill is written as solid with an office background marker, and color2 is always
        // "white [0]".
        if (FillAttrKit.isBackgroundFill(attr, fs, byteCount)) {
            c.addAttribute("type", "solid");
            Element fill = c.addElement(new QName("FILL", context.officeNamespace));
            fill.addAttribute("type", "background");

            int stateData = pageModel.getAttrIndex();
            String color = null;
            AttributeTable parentAttr = pageModel.getAttributes();
            if (FillAttrKit.hasFill(parentAttr, 268435479, stateData)) {
                com.android.a.a.g colorValue = null;
                colorValue = ConstantPool.paletteWhite;
                if (FillAttrKit.usesHighlightColor(parentAttr, 268435479, stateData)) {
                    colorValue = ThemeColors.highlightText;
                } else if (FillAttrKit.getFillType(parentAttr, 268435479, stateData) == 0 && FillAttrKit.getGradientKind(parentAttr, 268435479, stateData) != 2) {
                    colorValue = FillAttrKit.getGradientStartColor(parentAttr, 268435479, stateData);
                } else {
                    colorValue = FillAttrKit.getFillColor(parentAttr, 268435479, stateData);
                }
                color = toColorString(colorValue,
                        FillAttrKit.getFillColorIndex(parentAttr, 268435479, stateData), "white");
            }
            if (color != null) {
                c.addAttribute("color", color);
            }
            c.addAttribute("color2", "white [0]");
            return true;
        }

        // A suppressed fill writes nothing and returns false before the fill type is examined.
        if (ShapeUtil.isFillSuppressed(shape)) {
            return false;
        }
        boolean deal;
        if (deal = FillAttrKit.hasFill(attr, fs, byteCount)) {
            Element fill = null;
            com.android.a.a.g colorValue = null;
            String opacity = null;
            String opacity2 = null;
            String color = null;
            String color2 = null;
            String src = null;
            String title = null;
            String size = null;
            String aspect = null;
            String origin = null;
            String position = null;
            String rotate = null;
            String colors = null;
            String method = null;
            String focus = null;
            String angle = null;
            String focusPosition = null;
            // "t" makes the fill turn with the shape. The gradient, tile, pattern and frame
            // branches each write it.
            boolean flag = FillAttrKit.isRotateWithShape(attr, fs, byteCount);
            if (flag) {
                rotate = "t";
            }
            int type = FillAttrKit.getFillType(attr, fs, byteCount);
            int i = FillAttrKit.getTransparency(attr, fs, byteCount);
            if (i != 0) {
                // Transparency is a percentage, and opacity is written as a 16.16 fixed-point
                // value with an "f" suffix. For example, 25 gives 65536 - 25 * 655.36 = 49152,
                // written "49152f", and 100 gives "0f". A value of 0 writes no attribute, which
                // means fully opaque.
                opacity = Integer.toString((int) (65536.0 - i * 655.36)) + "f";
            }
            i = FillAttrKit.getEndTransparency(attr, fs, byteCount);
            if (i != 0) {
                opacity2 = Integer.toString((int) (65536.0 - i * 655.36)) + "f";
            }
            // Pattern fills (type 2) carry a single transparency, so opacity2 copies opacity and
            // ignores the end transparency.
            if (type == 2) {
                opacity2 = opacity;
            }
            if (opacity != null) {
                c.addAttribute("opacity", opacity);
            }
            if (opacity2 != null) {
                c.addAttribute("opacity2", opacity2);
            }
            switch (type) {
                // Type -1 writes no fill body, and it counts as written only when an opacity was
                // emitted.
                case -1: // only the opacity is written
                    deal = opacity != null;
                    break;
                case 0: // gradient fill
                    int shadeState = FillAttrKit.getGradientKind(attr, fs, byteCount);
                    if (shadeState == 2) {
                        com.android.a.a.g[] colorsVal = FillAttrKit.getGradientColors(attr, fs, byteCount);
                        float[] ratios = FillAttrKit.getGradientPositions(attr, fs, byteCount);

                        // Two stop layouts are accepted: one more colour than positions, or one
                        // position per colour. Any other pairing, or a null array, yields no
                        // colours and the gradient is not written.
                        if (colorsVal != null && ratios != null
                                && colorsVal.length == ratios.length + 1) {
                            colors = buildGradientStops(colorsVal, ratios);
                        } else if (colorsVal != null && ratios != null
                                && colorsVal.length == ratios.length) {
                            colors = buildColorStops(colorsVal, ratios);
                        } else {
                            colors = null;
                        }
                        if (colors == null || colors.length() == 0) {
                            deal = false;
                            break;
                        }

                        // With explicit stops, color and color2 are the first and last stop
                        // colours, and method "none" keeps the stop list as given.
                        color = toColorString(colorsVal[0], -1, null);
                        color2 = toColorString(colorsVal[colorsVal.length - 1], -1, null);
                        method = "none";
                    } else {
                        if (shadeState == 0) {
                            method = "linear sigma";
                        }
                        color = toColorString(FillAttrKit.getGradientStartColor(attr, fs, byteCount),
                                FillAttrKit.getGradientStartColorIndex(attr, fs, byteCount), "white");
                        if (shadeState != 0) {
                            color2 = toColorString(FillAttrKit.getGradientEndColor(attr, fs, byteCount),
                                    FillAttrKit.getGradientEndColorIndex(attr, fs, byteCount), "black");
                        } else {
                            int shade = FillAttrKit.getGradientShade(attr, fs, byteCount);
                            // A shade of -1 or above 510 falls back to 118. Values up to 255
                            // darken the fill colour. Values from 256 to 510 lighten it by 510 -
                            // shade, so 300 gives "fill lighten(210)".
                            if (shade == -1 || shade > 510) {
                                shade = 118;
                            }
                            if (shade > 0xFF) {
                                shade = 510 - shade;
                                color2 = "fill lighten(" + shade + ")";
                            } else {
                                color2 = "fill darken(" + shade + ")";
                            }
                        }
                    }

                    type = FillAttrKit.getGradientStyle(attr, fs, byteCount);
                    int variant = FillAttrKit.getGradientVariant(attr, fs, byteCount);
                    String gradientType;

                    // Styles 4 and 5 are radial gradients. Style 4 also adds an office fill
                    // element with the gradientCenter type and picks the focus corner from the
                    // variant. Style 5 always centres at .5,.5.
                    if (type == 4 || type == 5) {
                        if (type == 4) {
                            fill = c.addElement(new QName("FILL", context.officeNamespace));
                            fill.addAttribute(new QName("ext", context.vmlNamespace),
                                    "view");
                            fill.addAttribute("type", "gradientCenter");
                            focusPosition =
                                    variant == 1 ? "1"
                                            : variant == 2 ? ",1"
                                            : variant == 3 ? "1,1"
                                            : null;
                        } else {
                            focusPosition = ".5,.5";
                        }
                        gradientType = "gradientRadial";
                        focus = type == 5 && variant == 1 ? null : "100%";
                    } else {
                        gradientType = "gradient";
                        // Styles 1–3 set an angle (-90, -135, -45), and style 0 keeps the default
                        // direction. The variant then sets focus: 3 and 2 give ±50% with the sign
                        // set by the style, and other variants give 100% or no focus.
                        if (type == 1) {
                            angle = "-90";
                        }
                        if (type == 2) {
                            angle = "-135";
                        }
                        if (type == 3) {
                            angle = "-45";
                        }
                        if (variant == 3) {
                            focus = type == 0 ? "-50%" : "50%";
                        } else if (variant == 2) {
                            focus = type != 0 ? "-50%" : "50%";
                        } else {
                            focus = (variant == 1 ? type == 3 : type != 3) ? "100%" : null;
                        }
                    }

                    if (color != null) {
                        c.addAttribute("color", color);
                    }
                    if (color2 != null) {
                        c.addAttribute("color2", color2);
                    }
                    if (rotate != null) {
                        c.addAttribute("rotate", rotate);
                    }
                    if (focusPosition != null) {
                        c.addAttribute("focusposition", focusPosition);
                    }
                    if (angle != null) {
                        c.addAttribute("angle", angle);
                    }
                    // A stop gradient without a colour list stops here with deal false, so method,
                    // focus and type are not written.
                    if (colors != null) {
                        c.addAttribute("colors", colors);
                    } else if (shadeState == 2) {
                        // no available colors
                        deal = false;
                        break;
                    }
                    if (method != null) {
                        c.addAttribute("method", method);
                    }
                    if (focus != null) {
                        c.addAttribute("focus", focus);
                    }
                    c.addAttribute("type", gradientType);
                    break;
                case 1: // tiled texture fill
                    int textureIndex = FillAttrKit.getTextureIndex(attr, fs, byteCount);
                    title = FillAttrKit.getTextureName(attr, fs, byteCount);
                    // Texture indices below 32 take the built-in texture branch. Higher indices
                    // export the texture image.
                    if (textureIndex < 32) { // defined pattern
                        context.prepareFiles();
                        if (useRelativePaths) {
                            if (context.folderPath == null) {
                                context.initFolderPath();
                            }
                            src = context.folderPath.concat(((String) null).substring(
                                    ((String) null).lastIndexOf(File.separator) + 1));
                        } else {
                            src = ((String) null).substring(
                                    ((String) null).lastIndexOf(File.separator) + 1);
                        }
                    } else {
                        String texturePath = ImageFileHelper.getImagePath(
                                FillAttrKit.getTextureImage(attr, fs, byteCount), 3);
                        // An empty or missing texture path means no fill is written.
                        if (texturePath == null || texturePath.length() == 0) {
                            deal = false;
                            break;
                        }
                        // Compressed metafiles (.wmz, .emz) are extracted to a temporary file
                        // first. If extraction fails or throws, the original path is kept.
                        if (texturePath.endsWith(".wmz") || texturePath.endsWith(".emz")) {
                            try {
                                String tempPath = ImageFileHelper.getTempPath(texturePath);
                                if (ZlibFileCodec.extractEofFile(texturePath, tempPath)) {
                                    texturePath = tempPath;
                                }
                            } catch (Exception e) {
                            }
                        }
                        src = context.exportImage(texturePath, useRelativePaths);
                    }
                    if (src == null || src.length() == 0) {
                        deal = false;
                        break;
                    }
                    // Only the file name after the last separator is registered with the context.
                    context.addFileName(src.substring(
                            src.lastIndexOf(File.separator) + 1));
                    colorValue = ConstantPool.paletteWhite;
                    if (FillAttrKit.usesHighlightColor(attr, fs, byteCount)) {
                        colorValue = ThemeColors.highlightText;
                    } else {
                        colorValue = FillAttrKit.getFillColor(attr, fs, byteCount);
                    }
                    int colorIndex = FillAttrKit.getFillColorIndex(attr, fs, byteCount);
                    // When the colour index is 0 or lower, or 7 or higher, the shape's fill
                    // painter resolves the colour against the container's colour scheme.
                    if (shape != null && shape.getFillPainter() != null
                            && (colorIndex <= 0 || colorIndex >= 7)) {
                        FillPainter painter = shape.getFillPainter();
                        colorValue = painter.resolveColor(attr, fs, byteCount,
                                pageModel == null ? null : pageModel.getColorScheme(), 0, 1);
                    }
                    color = toColorString(colorValue, colorIndex, null);
                    c.addAttribute("color", color);
                    if (context.useFileUrl) {
                        src = "file:///" + src;
                    }
                    c.addAttribute("src", src);
                    // The title is always written, as an empty string when the texture has no
                    // name.
                    c.addAttribute(new QName("title", context.officeNamespace), title == null ? "" : title);
                    if (rotate != null) {
                        c.addAttribute("rotate", rotate);
                    }
                    c.addAttribute("type", "tile");
                    break;
                case 2: // pattern fill
                    int index = FillAttrKit.getPatternIndex(attr, fs, byteCount);
                    color = toColorString(FillAttrKit.getPatternForeColor(attr, fs, byteCount),
                            FillAttrKit.getPatternForeColorIndex(attr, fs, byteCount), "black");
                    color2 = toColorString(FillAttrKit.getPatternBackColor(attr, fs, byteCount),
                            FillAttrKit.getPatternBackColorIndex(attr, fs, byteCount), "white");
                    if (color != null) {
                        c.addAttribute("color", color);
                    }
                    // Pattern fills use an image written for the pattern index, and the title is
                    // looked up by that same index.
                    src = writeFillPattern(index);
                    c.addAttribute("src", src);
                    title = FileUtil2.getText(TextureConstantsObj.key1, index);
                    c.addAttribute(new QName("title", context.officeNamespace), title == null ? "" : title);
                    if (color2 != null) {
                        c.addAttribute("color2", color2);
                    }
                    if (rotate != null) {
                        c.addAttribute("rotate", rotate);
                    }
                    c.addAttribute("type", "pattern");
                    break;
                case 3: // picture fill
                    String path = ImageFileHelper.getImagePath(
                            FillAttrKit.getPictureImage(attr, fs, byteCount), 3);
                    // An empty or missing picture path stops the frame fill with deal false before
                    // anything is exported.
                    if (path == null || path.length() == 0) {
                        deal = false;
                        break;
                    }
                    if (path != null && (path.endsWith(".wmz") || path.endsWith(".emz"))) {
                        try {
                            String tempPath = ImageFileHelper.getTempPath(path);
                            if (ZlibFileCodec.extractEofFile(path, tempPath)) {
                                path = tempPath;
                            }
                        } catch (Exception e) {
                        }
                    }
                    String description = getFileBaseName(path);
                    // Picture mode 2 writes size "0, 0" with aspect atLeast, and origin and
                    // position set to -32767f.
                    if (FillAttrKit.getPictureMode(attr, fs, byteCount) == 2) {
                        size = "0, 0";
                        aspect = "atLeast";
                        origin = "-32767f,-32767f";
                        position = "-32767f,-32767f";
                    }
                    src = context.exportImage(path, useRelativePaths);
                    context.addFileName(src.substring(src.lastIndexOf(File.separator) + 1));
                    colorValue = ConstantPool.paletteWhite;
                    if (FillAttrKit.usesHighlightColor(attr, fs, byteCount)) {
                        colorValue = ThemeColors.highlightText;
                    } else {
                        colorValue = FillAttrKit.getFillColor(attr, fs, byteCount);
                    }
                    int pictureColorIndex = FillAttrKit.getFillColorIndex(attr, fs, byteCount);
                    if (colorValue == null && (pictureColorIndex <= 0 || pictureColorIndex >= 7)
                            && colorValue != null && shape.getFillPainter() != null) {
                        FillPainter painter = shape.getFillPainter();
                        colorValue = painter.resolveColor(attr, fs, byteCount,
                                pageModel == null ? null : pageModel.getColorScheme(), 0, 1);
                    }
                    color = toColorString(colorValue, pictureColorIndex, null);
                    c.addAttribute("color", color);
                    if (context.useFileUrl) {
                        src = "file:///" + src;
                    }
                    c.addAttribute("src", src);
                    c.addAttribute(new QName("title", context.officeNamespace), description == null ? "" : description);
                    if (size != null) {
                        c.addAttribute("size", size);
                        c.addAttribute("aspect", aspect);
                        c.addAttribute("origin", origin);
                        c.addAttribute("position", position);
                    }
                    if (rotate != null) {
                        c.addAttribute("rotate", rotate);
                    }
                    c.addAttribute("type", "frame");
                    break;

                default: // unknown
                    deal = false;
                    break;
            }
        } else if (docType == 7 && shape != null) {
            int objectType = shape.getObjectType();
            if (objectType == 11 || objectType == 4) {
                c.addAttribute(new QName("detectmouseclick", context.officeNamespace), "t");
                deal = true;
            }
        }
        // True only when a fill or click marker was written. The caller can use it to decide
        // whether to keep the fill node.
        return deal;
    }

    /**
     * 释放写出器所持有的资源引用，并清空各缓存表。
     */
    public void release() {
        // Drops every reference and clears the caches before releasing them. The writer cannot be
        // used again until these fields are reassigned.
        unitSuffix = null;
        anchorHolder = null;
        groupHolder = null;
        shape = null;
        pageModel = null;
        context2 = null;
        currentFileName = null;
        context = null;
        exporter = null;
        primaryHolder = null;
        defaultTextAlign = null;
        if (docsView != null) {
            docsView.clear();
            docsView = null;
        }
        if (auxView != null) {
            auxView.clear();
            auxView = null;
        }
        if (attrCache != null) {
            attrCache.clear();
            attrCache = null;
        }
        if (idMap != null) {
            idMap.clear();
            idMap = null;
        }
    }
}
