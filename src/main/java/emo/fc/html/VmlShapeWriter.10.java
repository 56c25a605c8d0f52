package emo.fc.html;

import com.android.compat.graphics.ColorValue;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.media.MediaObject;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.doors.codec.Delimiters;
import emo.ebeans.ThemeColors;
import emo.editor.control.EditableObject;
import emo.editor.control.ShapeContent;
import emo.book.model.SheetView;
import emo.fc.convert.ShapeUtil;
import emo.elbow.ShapeObject;
import emo.g.style.BulletAttrs;
import emo.shape.TextArtShape;
import emo.main.MainControl;
import emo.ole.embed.EmbeddedPicture;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.SlidePlaceholder;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/**
 * Writes shapes of an EditableObject as VML elements into an HTML export tree. Behaviour branches
 * on docType (set in init); shape is the object being written and is replaced on each writeShape
 * call, so methods that read it are only valid during that call.
 */
public class VmlShapeWriter {
    private SheetView context2;
    private ShapeHelper exporter;
    private IntHashtable2 docsView;
    private ViewFactory anchorHolder;
    private ShapeGroup2 pageModel;
    private HtmlExporter groupHolder;
    private LongMap defaultTextAlign;
    private ElementAttributes primaryHolder;
    private EditableObject shape;
    private int docType;
    private boolean hasTextFrame;
    private boolean layoutFlag;
    private boolean excelMode;
    private boolean converted;
    private boolean useRelativePaths;
    protected boolean convertToGif;
    private int boundsX;
    private int boundsY;
    private int imageCounter;
    protected ExportResources context;
    private HashMap<String, String> attrCache;
    private String unitSuffix = "pt";
    protected int shapeIdCounter = 1026;
    private String currentFileName;
    protected HashMap<Integer, String> idMap;

    /**
     * Writes stroke attributes. A transparent fill gives on="t" unless converted; otherwise the
     * stroke is off and, for doc types other than 1 and 2, placeholders may get forcedash and
     * return before any line attributes.
     */
    private void writeLine(Element element) {
        AttributeTable table = this.shape.getModel().getAttributeStore().getTable();
        int lineIndex = this.shape.getLineAttrIndex();
        int lineType = this.shape.getLineAttrType();
        int fillIndex = this.shape.getFillAttrIndex();
        int fillType = this.shape.getFillAttrType();
        if (FillAttrKit.isFillTransparent(table, fillType, fillIndex)) {
            if (this.converted) {
                element.addAttribute("on", "f");
            } else {
                element.addAttribute("on", "t");
            }
        } else {
            element.addAttribute("on", "f");
            boolean otherDocType;
            if (this.docType != 1 && this.docType != 2) {
                otherDocType = true;
            } else {
                otherDocType = false;
            }

            if (otherDocType) {
                int placeholderType = this.shape.getPlaceholderType();
                ShapeContent content = this.shape.getContent();
                QName forceDash;
                // An empty placeholder of type 1 to 29 is always dashed, whatever the content
                // check below would say.
                if ((content == null || !content.hasContent()) && placeholderType > 0 && placeholderType < 30) {
                    forceDash = new QName("forcedash", this.context.officeNs);
                    element.addAttribute(forceDash, "t");
                    return;
                }

                if (placeholderType == 6 || placeholderType == 8 || placeholderType == 9 || placeholderType == 7 || placeholderType == 5 || placeholderType == 1 || placeholderType == 2 || placeholderType == 10 || placeholderType == 3 || placeholderType == 11 || placeholderType == 4) {
                    forceDash = new QName("forcedash", this.context.officeNs);
                    element.addAttribute(forceDash, "t");
                    return;
                }

                // Placeholder 12 is only dashed when a next slide exists and its layout is
                // visible.
                if (placeholderType == 12 && this.pageModel.getNextSlide() && ((SlidePlaceholder)this.pageModel).getLayout().isVisible()) {
                    forceDash = new QName("forcedash", this.context.officeNs);
                    element.addAttribute(forceDash, "t");
                    return;
                }
            }
        }

        int dashStyle = BulletAttrs.getBulletType(table, lineType, lineIndex);
        this.writeDashStyle(dashStyle, element);
        int lineStyle = BulletAttrs.getBulletLevel(table, lineType, lineIndex);
        String lineStyleName = null;
        switch(lineStyle) {
            case 1:
                lineStyleName = "thinThin";
                break;
            case 2:
                lineStyleName = "thickThin";
                break;
            case 3:
                lineStyleName = "thinThick";
                break;
            case 4:
                lineStyleName = "thickBetweenThin";
        }

        if (lineStyleName != null) {
            element.addAttribute("linestyle", lineStyleName);
        }

        float weight = BulletAttrs.getBulletSize(table, lineType, lineIndex);
        // 0.75 is left out, so only other weights are written, e.g. 2.0 gives weight="2.0pt".
        if ((double)weight != 0.75D) {
            element.addAttribute("weight", weight + this.unitSuffix);
        }

        int cap = BulletAttrs.getNumberAlign(table, lineType, lineIndex);
        // Square end caps are written only for shape type 20.
        if (cap == 2 && this.shape.getShapeType() == 20) {
            element.addAttribute("endcap", "square");
        }

        int effect = FillAttrKit.getFillEffectIndex(table, fillType, fillIndex);
        if (effect == -1) {
            ColorValue color = FillAttrKit.getFillColorByRef(table, fillType, fillIndex);
            int count = FillAttrKit.getFillCount(table, fillType, fillIndex);
            // Solid fills use a count of 1 outside types 1 and 2, and the automatic colour inside
            // them.
            if (FillAttrKit.isFillSolid(table, fillType, fillIndex)) {
                if (this.docType != 1 && this.docType != 2) {
                    count = 1;
                } else {
                    color = ColorValue.autoColor;
                }
            }

            String colorText = this.colorToString(color, count, "black");
            if (colorText != null) {
                element.addAttribute("color", colorText);
            }

            int alpha = FillAttrKit.getFillAlphaValue(table, fillType, fillIndex);
            // Only an alpha of exactly 50 writes an opacity; other values write none.
            if (alpha == 50) {
                element.addAttribute("opacity", "32768f");
            }
        } else if (effect == 2) {
            // pattern fill
            int patternIndex = FillAttrKit.getFillTypeIndex(table, fillType, fillIndex);
            element.addAttribute(new QName("title", this.context.officeNs), "");
            ColorValue foreColor = FillAttrKit.getFillColor(table, fillType, fillIndex);
            int foreIndex = FillAttrKit.getFillIndex(table, fillType, fillIndex);
            String colorText = this.colorToString(foreColor, foreIndex, "black");
            if (colorText != null) {
                element.addAttribute("color", colorText);
            }

            ColorValue backColor = FillAttrKit.getFillColor2(table, fillType, fillIndex);
            int backIndex = FillAttrKit.getFillIndex2(table, fillType, fillIndex);
            colorText = this.colorToString(backColor, backIndex, "white");
            if (colorText != null) {
                element.addAttribute("color2", colorText);
            }

            element.addAttribute("filltype", "pattern");
            element.addAttribute("src", this.writeFillPattern(patternIndex));
        }

        // Arrows apply only to object type 1; other objects stop here.
        int objectType = this.shape.getObjectType();
        if (objectType != 1) {
            return;
        }

        ShapeObject shapeObject = this.shape.getShapeObject();
        if ((shapeObject.hasArrows())) {
            int startArrow = shapeObject.getStartArrow();
            int endArrow = shapeObject.getEndArrow();
            int startSize = shapeObject.getStartArrowSize();
            int endSize = shapeObject.getEndArrowSize();
            if (startArrow != 0) {
                this.writeArrowType(startArrow, true, element);
                this.writeArrowSize(startSize, element, true);
            }

            if (endArrow != 0) {
                this.writeArrowType(endArrow, false, element);
                this.writeArrowSize(endSize, element, false);
            }
        }

    }

    /**
     * Writes text-art path and style. Returns false, writing nothing, when the shape is not
     * TextArtShape.
     */
    private boolean writeTextStyle(Element element) {
        ShapeObject shapeObject = this.shape.getShapeObject();
        if (shapeObject instanceof TextArtShape) {
            TextArtShape textArt = (TextArtShape)shapeObject;
            String text = textArt.getText();
            DefaultIValue style = new DefaultIValue();
            String fontName = textArt.getFont().getName();
            if (fontName == null || fontName.length() == 0) {
                fontName = ThemeColors.fontFamilyFallback;
            }

            boolean symbolFont = FontNameUtil.isSymbolFont(fontName);
            if (symbolFont) {
                // symbol fonts map their glyphs into the private use area
                StringBuffer buffer = new StringBuffer();
                int length = text.length();

                for(int index = 0; index < length; ++index) {
                    char ch = text.charAt(index);
                    // Only codes 33 to 254 are shifted; e.g. 'A' (0x41) becomes 0xF041. Space and
                    // control characters stay as they are.
                    if (ch > 32 && ch < 255) {
                        ch = (char)('\uf000' + ch);
                    }

                    buffer.append(ch);
                }

                text = buffer.toString();
            }

            float size = textArt.getFontSize();
            // A size of exactly 110 in an anchored type 2 shape is written as 1.
            if (size - 110.0F == 0.0F && this.docType == 2 && this.shape.getAnchorObject() != null) {
                size = 1.0F;
            }

            String fontSize = null;
            // 36 is left out; other sizes are rounded, e.g. 10.6 gives "11pt".
            if (size != 36.0F) {
                fontSize = String.valueOf(Math.round(size)).concat(this.unitSuffix);
            }

            String fontWeight;
            if (textArt.isWrapText()) {
                fontWeight = "bold";
            } else {
                fontWeight = null;
            }

            String fontStyle;
            if (textArt.isVerticalText()) {
                fontStyle = "italic";
            } else {
                fontStyle = null;
            }

            String family = textArt.getFont().getFamily();
            style.setEscapeText(false);
            style.addAttribute("font-family", DefaultIValue.isOneWord(family) ? "\"" + family + "\"" : family);
            if (fontSize != null) {
                style.addAttribute("font-size", fontSize);
            }

            if (fontWeight != null) {
                style.addAttribute("font-weight", fontWeight);
            }

            if (fontStyle != null) {
                style.addAttribute("font-style", fontStyle);
            }

            int alignment = ShapeUtil.mapAlignment(textArt.halfHeight());
            String textAlign;
            // Only alignments 0 and 2 to 5 index the table; 1 and values out of range write no
            // alignment.
            if (alignment >= 0 && alignment <= 5 && alignment != 1) {
                textAlign = PresetTables.textAlignments[alignment];
            } else {
                textAlign = null;
            }

            if (textAlign != null) {
                style.addAttribute("v-text-align", textAlign);
            }

            float spacing = ShapeUtil.scaleToFixed(textArt.getCharSpacing());
            if (spacing != 0.0F) {
                style.addAttribute("v-text-spacing", Integer.toString((int)spacing).concat("f"));
            }

            String rotateLetters;
            if (textArt.isRotateLetters()) {
                rotateLetters = "t";
            } else {
                rotateLetters = null;
            }

            if (rotateLetters != null) {
                style.addAttribute("v-rotate-letters", rotateLetters);
            }

            String kern;
            if (textArt.isKerning()) {
                kern = "t";
            } else {
                kern = null;
            }

            if (kern != null) {
                style.addAttribute("v-text-kern", kern);
            }

            String sameHeights;
            if (textArt.isSameLetterHeights()) {
                sameHeights = "t";
            } else {
                sameHeights = null;
            }

            if (sameHeights != null) {
                style.addAttribute("v-same-letter-heights", sameHeights);
            }

            // The STYLE attribute is added only when it has entries.
            if (style.size() > 0) {
                element.add(new CompoundAttribute("STYLE", style));
            }

            element.addAttribute("trim", "t");
            element.addAttribute("fitpath", "t");
            element.addAttribute("string", text, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes OLE object data; skipped during EIO conversion and for content that is not an
     * EmbeddedPicture.
     */
    private void writeOleObject(Element element) {
        if (MainControl.forEIOConvert) {
            return;
        }

        ShapeContent content = this.shape.getContent();
        if (content instanceof EmbeddedPicture) {
            EmbeddedPicture picture = (EmbeddedPicture)content;
            String className = picture.getClassName();
            String objectId;
            // ".ezf" class names holding the embed marker lose their last extension.
            if (className != null && className.endsWith(".ezf") && className.indexOf(Delimiters.embedMarker) != -1) {
                className = className.substring(0, className.lastIndexOf("."));
            }

            element.addAttribute("Type", "Embed");
            element.addAttribute("ProgID", ShapeUtil.valueOrDefault(className, ""));
            element.addAttribute("ShapeID", (String)this.docsView.get(this.shape.getId()));
            element.addAttribute("DrawAspect", picture.getDrawAspect() == 1 ? "Icon" : "Content");
            if (this.docType == 1) {
                // Type 1 ids are "MBD" plus eight hex digits; counter 0 gives 0x1000000, so
                // "MBD01000000". Each branch advances the shared counter once.
                String hex = Integer.toHexString(this.context.objectCounter++ + 16777216);

                while(hex.length() < 8) {
                    hex = "0".concat(hex);
                }

                objectId = "MBD".concat(hex);
            } else if (this.docType == 2) {
                objectId = "_" + (this.context.objectCounter++ + 16777216);
            } else {
                objectId = String.valueOf(this.context.objectCounter++ + 256);
            }

            element.addAttribute("ObjectID", objectId);
            // The embedded object list is created on first use; each entry pairs the id with the
            // class name.
            if (this.context.embeddedObjects == null) {
                this.context.embeddedObjects = new Vector();
            }

            String[] entry = new String[]{objectId, className};
            this.context.embeddedObjects.add(entry);
        }

    }

    /**
     * Writes media attributes. Media without content, or a placeholder of type 1 to 29 without a
     * file path, has its element removed from the parent.
     */
    private void writeMedia(Element element) {
        MediaObject media = (MediaObject)this.shape.getContent();
        if (media != null) {
            String path = media.getFilePath();
            String mediaType;
            if (path != null && path.length() > 0) {
                File file = new File(path);
                // File length is written only when positive; a missing file gives 0 and no length.
                long length = file.length();
                if (length > 0L) {
                    element.addAttribute("length", String.valueOf(length));
                }

                String href = this.context.copyResource(path, this.useRelativePaths);
                // Only the file name after the last separator is recorded as a resource.
                this.context.addResourceFile(href.substring(href.lastIndexOf(File.separator) + 1));
                element.addAttribute("href", href);
            } else {
                int placeholderType = this.shape.getPlaceholderType();
                if (placeholderType > 0 && placeholderType < 30) {
                    element.getParent().remove(element);
                    return;
                }
            }

            int contentType = media.getContentType();
            mediaType = "embeddedWAV";
            // Content type 12 is CD audio with fixed start and end tracks; 5 is MIDI, 6 is MCI,
            // and everything else is written as embedded WAV.
            if (contentType == 12) {
                element.addAttribute("starttrack", String.valueOf(ShapeUtil.encodeTrackTime(1, 0, 0)));
                element.addAttribute("endtrack", String.valueOf(ShapeUtil.encodeTrackTime(16, 6, 6)));
                mediaType = "cdAudio";
            } else if (contentType == 5) {
                mediaType = "midi";
            } else if (contentType == 6) {
                mediaType = "mci";
            }

            element.addAttribute("type", mediaType);
            if (media.isNarration()) {
                element.addAttribute("isNarration", "t");
            }

            if (media.isLooping()) {
                element.addAttribute("loops", "t");
            }

            if (media.isRewind()) {
                element.addAttribute("rewinds", "t");
            }

        } else {
            element.getParent().remove(element);
        }
    }

    /**
     * Returns the mapped id string, or null when no map exists or id is not mapped.
     */
    protected String getShapeId(int id) {
        if (this.docsView != null) {
            Object value = this.docsView.get(id);
            if (value != null) {
                return (String)value;
            }
        }

        return null;
    }

    /**
     * Writes a background with a fill. Returns null for type 1, a negative index, or types other
     * than 2 to 7. Returns the fill's src, or null when no fill element stays.
     */
    public String writeShapeFill(Element parent, AttributeTable fb, int type, int index) {
        if (!(this.docType == 1 || index < 0)) {
            Element background;
            String backgroundId;
            if (this.docType == 2) {
                // Type 2 puts the background inside an "[if gte mso 9]" comment with a fixed id;
                // others take the next counter id.
                Element comment = parent.addIFComment("[if gte mso 9]");
                background = comment.addElement(new QName("BACKGROUND", this.context.vmlNs));
                backgroundId = "_x0000_s1025";
            } else {
                if (this.docType != 3 && this.docType != 4 && this.docType != 5 && this.docType != 6 && this.docType != 7) {
                    return null;
                }

                background = parent.addElement(new QName("BACKGROUND", this.context.vmlNs));
                backgroundId = "_x0000_s" + this.shapeIdCounter++;
            }

            background.addAttribute("id", backgroundId);
            if (FillAttrKit.isFillTransparent(fb, type, index)) {
                int effect = FillAttrKit.getFillEffectIndex(fb, type, index);
                if (effect == -1) {
                    ColorValue white = ConstantPool.paletteWhite;
                    ColorValue color;
                    if (FillAttrKit.isFillSolid(fb, type, index)) {
                        color = ThemeColors.highlightText;
                    } else {
                        color = FillAttrKit.getFillColorByRef(fb, type, index);
                    }

                    int count = FillAttrKit.getFillCount(fb, type, index);
                    String colorText = this.colorToString(color, count, "white");
                    background.addAttribute("fillColor", colorText);
                }
            }

            Element fill = background.addElement(new QName("FILL", this.context.vmlNs));

            try {
                // A fill that was not written or throws is removed so no empty FILL element stays;
                // its src is read after removal.
                boolean written = this.writeFill(fill, fb, type, index);
                if (!written) {
                    background.remove(fill);
                }
            } catch (Exception e) {
                background.remove(fill);
                ShapeUtil.logException(e);
            }

            String src = fill.attributeValue("src");
            return src;
        } else {
            return null;
        }
    }

    /**
     * Restarts shape ids at 1026 and forgets written id mappings, so ids from an earlier document
     * are not reused for lookups.
     */
    public void reset() {
        this.shapeIdCounter = 1026;
        if (this.docsView != null) {
            this.docsView.clear();
        }

    }

    /**
     * Resets per-document state. The holder is kept only for the doc types that use it: type 1
     * stores an ElementAttributes or else a LongMap, types 2 and 8 store a HtmlExporter in clip
     * mode or a ViewFactory otherwise, and any other type ignores it.
     */
    public void init(int type, ExportResources context, Object holder) {
        this.docType = type;
        this.context = context;
        this.hasTextFrame = false;
        if (holder == null) {
            this.anchorHolder = null;
            this.primaryHolder = null;
            this.defaultTextAlign = null;
            this.groupHolder = null;
        } else if (type != 2 && type != 8) {
            if (type == 1) {
                if (holder instanceof ElementAttributes) {
                    this.primaryHolder = (ElementAttributes)holder;
                } else {
                    this.defaultTextAlign = (LongMap)holder;
                }
            }
        } else if (context.clipMode) {
            this.groupHolder = (HtmlExporter)holder;
        } else {
            this.anchorHolder = (ViewFactory)holder;
        }

        this.shape = null;
        this.useRelativePaths = false;
        // Type 8 is folded into type 2 after the holder is stored, so only type 2 takes relative
        // paths while type 8 is then written the same way as type 2 with absolute ones.
        if (type == 2) {
            this.useRelativePaths = true;
        } else if (type == 8) {
            this.docType = 2;
        }

    }

    /**
     * Writes connector rules from slot 49 of the record; nothing is written for a null parent or
     * no entries. Deleted entries and non-connectors are skipped, but the index still counts them.
     */
    public void writeShapeLayout(Element parent, DoorsRecord record) {
        if (parent == null) {
            return;
        }

        int count = record.getCount(49);
        if (count < 1) {
            return;
        }

        Element rules = parent.addIFComment("[if gte mso 9]");
        rules = rules.addElement("xml");
        rules = rules.addElement(new QName("SHAPELAYOUT", this.context.officeNs));
        rules = rules.addElement(new QName("RULES", this.context.officeNs));

        for(int index = 0; index < count; ++index) {
            EditableObject connector = (EditableObject)record.getObject(49, index);
            if (connector != null && !connector.isDeleted() && ShapeUtils2.isConnector(connector.getShapeType(), false)) {
                this.writeConnector(connector, rules, index);
            }
        }

    }

    /**
     * Writes one object into element, choosing the wrapper (conditional comment, SHAPERANGE or
     * element itself) by doc type. Null objects and objects without a shape object are skipped.
     * Exceptions are logged, not thrown.
     */
    public void writeShape(Element element, EditableObject obj, boolean inGroup) {
        if (obj == null || obj.getShapeObject() == null) {
            return;
        }

        if (this.context.clipMode) {
            this.useRelativePaths = true;
        }

        this.shape = obj;
        if (this.idMap == null) {
            this.idMap = new HashMap();
        }

        Element target;
        // The flags are set before writing and are always cleared in finally, even when writing
        // fails.
        ShapeUtil.applyFlagsTo(obj, true);

        try {
            int objectType = obj.getObjectType();
            if (this.docType == 4) {
                // Pictures, object types 31 and 32, and shapes the helper exports as an image go
                // inside an "[if !vml]" comment; other shapes go straight into SHAPERANGE.
                if (objectType != 8 && objectType != 31 && (this.exporter == null || !this.exporter.exportsAsImage(obj)) && objectType != 32) {
                    target = element.addElement(new QName("SHAPERANGE", this.context.pptNs));
                } else {
                    target = element.addIFComment("[if !vml]");
                    target = target.addElement(new QName("SHAPERANGE", this.context.pptNs));
                }
            } else if (this.docType != 5 && this.docType != 6) {
                if (this.docType != 3 && this.docType != 7) {
                    if (this.docType == 1 && objectType == 10) {
                        target = element.addIFComment("[if gte mso 9]").addElement("xml");
                    } else if (this.excelMode) {
                        target = element.addIFComment("[if excel]");
                    } else if (this.convertToGif) {
                        target = element;
                    } else {
                        target = element.addIFComment("[if gte vml 1]");
                    }
                } else if (objectType == 8 || objectType == 31 || this.exporter != null && this.exporter.exportsAsImage(obj) || objectType == 32) {
                    target = element.addIFComment("[if !vml]");
                } else {
                    target = element;
                }
            } else {
                target = element;
            }

            // Layout type 3 in type 2 documents is wrapped in an office wrapblock element before
            // the shape itself.
            if (this.docType == 2 && obj.getLayoutType() == 3) {
                target = target.addElement(new QName("wrapblock", this.context.officeNs));
            }

            boolean embedText;
            // Types 21 and 22 are written as groups; all others get a body unless they are drawn
            // as an image, plus their children.
            if (objectType != 22 && objectType != 21) {
                if (objectType != 8 && objectType != 31 && (objectType != 1 || obj.getShapeType() != 100) && (this.exporter == null || !this.exporter.exportsAsImage(obj)) && objectType != 32) {
                    this.writeShapeBody(target, inGroup);
                }

                this.writeShapeChildren(target, false);
                embedText = false;
            } else {
                // In type 5 documents a group with renderable text also gets its shape element
                // written inside the target, not beside it.
                if (this.docType == 5 && this.hasRenderableText(obj)) {
                    embedText = true;
                } else {
                    embedText = false;
                }

                Element group = this.writeGroup(target, obj, false, embedText);
                if (this.docType == 2) {
                    this.addTextWrap(group, obj);
                    if (obj.isAnchorLock()) {
                        group.addElement(new QName("anchorlock", this.context.wordNs));
                    }
                } else if (this.docType == 1 && obj.getAnchorType() == 2) {
                    Element clientData = group.addElement(new QName("ClientData", this.context.excelNs));
                    clientData.addAttribute("ObjectType", "Group");
                    // Anchor text lists start column, column offset, start row, row offset, end
                    // column, end offset, end row, end offset, offsets rounded, e.g. " 1, 5, 2, 0,
                    // 4, 10, 6, 3".
                    String anchor = " " + obj.getStartColumn() + ", ";
                    anchor = anchor + Math.round(obj.getStartColumnOffset()) + ", ";
                    anchor = anchor + obj.getStartRow() + ", ";
                    anchor = anchor + Math.round(obj.getStartRowOffset()) + ", ";
                    anchor = anchor + obj.getEndColumn() + ", ";
                    anchor = anchor + Math.round(obj.getEndColumnOffset()) + ", ";
                    anchor = anchor + obj.getEndRow() + ", ";
                    anchor = anchor + Math.round(obj.getEndRowOffset());
                    Element anchorElement = clientData.addElement(new QName("Anchor", this.context.excelNs));
                    anchorElement.addText(anchor);
                }
            }

            // The shape element is written again after the body for type 1 (except object type
            // 10), type 2 unless converting to GIF, or embedded group text; shape is reassigned
            // because writing children may have changed it.
            if (this.docType == 1 && objectType != 10 || this.docType == 2 && !this.convertToGif || embedText) {
                this.shape = obj;
                this.writeShapeElement(embedText ? target : element, true, true);
            }

            byte layoutType = obj.getLayoutType();
            // Layout types 4 and 5 mark the view as holding a floating shape.
            if (this.anchorHolder != null && (layoutType == 4 || layoutType == 5)) {
                this.anchorHolder.hasFloatingShape = true;
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        } finally {
            ShapeUtil.applyFlagsTo(obj, false);
        }

    }

    /**
     * Sets spreadsheet position and mode, then writes. Needs primaryHolder or defaultTextAlign
     * set, else the view lookup throws.
     */
    protected void writeShapeAt(Element element, EditableObject shape, boolean excelMode, int boundsX, int boundsY) {
        int previousSheet = -1;
        if (this.context2 != null) {
            previousSheet = this.context2.getSheetIndex();
        }

        this.context2 = this.primaryHolder != null ? this.primaryHolder.view : this.defaultTextAlign.view;
        // The layout flag and image counter reset only when the sheet differs from the one last
        // written.
        if (this.primaryHolder != null && this.primaryHolder.view.getSheetIndex() != previousSheet || this.defaultTextAlign != null && this.defaultTextAlign.view.getSheetIndex() != previousSheet) {
            this.layoutFlag = false;
            this.imageCounter = 0;
        }

        this.excelMode = excelMode;
        if (excelMode) {
            this.layoutFlag = true;
        }

        this.boundsX = boundsX;
        this.boundsY = boundsY;
        this.writeShape(element, shape, false);
    }
}
