package emo.fc.oox.drawing;

import app.doors.AttributeTable;
import emo.commonkit.FillAttrKit;
import emo.drawing.attribute.ShadowAttributes;
import emo.editor.control.EditableObject;
import emo.fc.export.ColorUtil;
import emo.fc.ooxml.ExportContext;
import emo.fc.ooxml.ImagePartHelper;
import emo.fc.ooxml.RelationResolver;
import emo.g.style.BulletAttrs;
import emo.g.style.ParagraphAttrs;
import emo.shape.style.BorderAttrs;

import org.dom4j.Element;

/**
 * Writes the DrawingML line ends, effect list and gradient/picture fills of a shape; the export
 * twin of FillEffectConverter (applyLineStyle, applyEffectList, applyFillToTarget), reading the
 * same attribute slots that converter fills.
 */
public class ShapeStyleWriter {
    /** Shadow alignments by the index ShapeParser.parseAnchorPositionDefault reads them to. */
    private static final String[] SHADOW_ALIGNS = { "tl", "t", "tr", "l", "ctr", "r", "bl", "b", "br" };

    private ExportContext context;
    private EffectWriter writer;
    private ShapeWriter fillWriter;

    public ShapeStyleWriter(ExportContext context) {
        this.context = context;
        this.writer = new EffectWriter(context);
    }

    /**
     * The fill writer of the part type: app type 0 writes spreadsheet drawings (27), 1 Writer (28),
     * 2 slides (29).
     */
    private ShapeWriter getFillWriter() {
        if (this.fillWriter == null) {
            int docType = this.context.appType == 0 ? 27 : this.context.appType == 1 ? 28 : 29;
            this.fillWriter = new ShapeWriter(this.context, docType);
        }
        return this.fillWriter;
    }

    /**
     * Writes the cap attribute and the join child of a line (a:ln, or w14:textOutline for Writer
     * word art). The cap is the -560 slot (0 flat, 1 round, 2 square) and the join the -573 slot
     * (0 miter, 1 round, 2 bevel), as FillEffectConverter.applyLineStyle stores them.
     */
    public void writeLineCap(Element line, EditableObject object) {
        AttributeTable table = object.getAttributeTable();
        int type = object.getLineAttrType();
        int index = object.getLineAttrIndex();
        boolean w14 = this.context.w14NameSpace != null
                && this.context.w14NameSpace.getURI().equals(line.getNamespaceURI());
        this.writer.addLineCap(line, BulletAttrs.getNumberStyle(table, type, index), w14);
        int join = BorderAttrs.getJoinType(table, type, index);
        String name = join == 0 ? "miter" : join == 1 ? "round" : join == 2 ? "bevel" : null;
        if (name != null) {
            this.writer.addNamedElement(line, name, w14);
        }
    }

    /**
     * Writes an effect list (glow, inner or outer shadow, reflection, soft edge) from the edge (glow),
     * shadow and reflection records that FillEffectConverter.applyEffectList fills. Returns false
     * when the shape has none of them, so the caller writes its preset shadow instead.
     */
    public boolean writeLineProperties(EditableObject object, Element shapeProperties) {
        AttributeTable table = object.getAttributeTable();
        int effectType = object.getEdgeIndex();
        int effect = object.getEdgeAttr();
        int shadowType = object.getShadowAttrType();
        int shadow = object.getShadowAttrIndex();
        int reflectionType = object.getReflectionIndex();
        int reflection = object.getReflectionAttr();

        boolean glow = ParagraphAttrs.getAlignment(table, effectType, effect) == 1;
        int shadowKind = ShadowAttributes.getShadowType(table, shadowType, shadow);
        boolean hasReflection = ParagraphAttrs.getLeftIndent(table, reflectionType, reflection) == 1;
        boolean softEdge = ParagraphAttrs.getAlignment2(table, effectType, effect) == 1;
        if (!glow && shadowKind != 1 && shadowKind != 2 && !hasReflection && !softEdge) {
            return false;
        }

        Element list = this.writer.addEffectList(shapeProperties);
        if (glow) {
            Element e = this.context.addAElement(list, "glow");
            e.addAttribute("rad", Integer.toString((int) (ParagraphAttrs.getSpaceAfter(table, effectType, effect) * 12700.0f)));
            Element color = addRgbColor(e, ParagraphAttrs.getBackColor(table, effectType, effect));
            this.context.addAElement(color, "alpha").addAttribute("val",
                    Integer.toString((100 - ParagraphAttrs.getOpacity(table, effectType, effect)) * 1000));
        }
        if (shadowKind == 1 || shadowKind == 2) {
            Element e = this.context.addAElement(list, shadowKind == 2 ? "innerShdw" : "outerShdw");
            e.addAttribute("blurRad", Integer.toString((int) (ShadowAttributes.getShadowBlur(table, shadowType, shadow) * 12700.0f)));
            e.addAttribute("dist", Integer.toString((int) (ShadowAttributes.getShadowDistance(table, shadowType, shadow) * 12700.0f)));
            e.addAttribute("dir", Integer.toString((int) (ShadowAttributes.getShadowAngle(table, shadowType, shadow) * 60000.0f)));
            if (shadowKind == 1) {
                e.addAttribute("sx", Integer.toString((int) (ShadowAttributes.getShadowScaleX(table, shadowType, shadow) * 100000.0f)));
                e.addAttribute("sy", Integer.toString((int) (ShadowAttributes.getShadowScaleY(table, shadowType, shadow) * 100000.0f)));
                e.addAttribute("kx", Integer.toString((int) (ShadowAttributes.getShadowSkewX(table, shadowType, shadow) * 10000000.0f)));
                e.addAttribute("ky", Integer.toString((int) (ShadowAttributes.getShadowSkewY(table, shadowType, shadow) * 10000000.0f)));
                int align = ShadowAttributes.getShadowStyle(table, shadowType, shadow);
                if (align >= 0 && align < SHADOW_ALIGNS.length) {
                    e.addAttribute("algn", SHADOW_ALIGNS[align]);
                }
                e.addAttribute("rotWithShape", "0");
            }
            com.android.a.a.g color = ShadowAttributes.getShadowColor(table, shadowType, shadow);
            Element srgbClr = addRgbColor(e, color);
            this.context.addAElement(srgbClr, "alpha").addAttribute("val",
                    Integer.toString((100 - ShadowAttributes.getShadowTransparency(table, shadowType, shadow)) * 1000));
        }
        if (hasReflection) {
            Element e = this.context.addAElement(list, "reflection");
            e.addAttribute("blurRad", Integer.toString((int) (ParagraphAttrs.getLineSpacing(table, reflectionType, reflection) * 12700.0f)));
            e.addAttribute("stA", Integer.toString((100 - ParagraphAttrs.getRightIndent(table, reflectionType, reflection)) * 1000));
            e.addAttribute("endPos", Integer.toString((int) (ParagraphAttrs.getFirstLineIndent(table, reflectionType, reflection) * 1000.0f)));
            e.addAttribute("dist", Integer.toString((int) (ParagraphAttrs.getLastLineIndent(table, reflectionType, reflection) * 12700.0f)));
        }
        if (softEdge) {
            this.context.addAElement(list, "softEdge").addAttribute("rad",
                    Integer.toString((int) (ParagraphAttrs.getLineSpacing2(table, effectType, effect) * 12700.0f)));
        }
        return true;
    }

    /**
     * An srgbClr child; a missing colour or one that renders as "auto" is written as mid grey, as
     * ShapeWriter.writeOuterShadow does.
     */
    private Element addRgbColor(Element parent, com.android.a.a.g color) {
        String hex = color == null ? "auto" : ColorUtil.colorToHex(color);
        Element srgbClr = this.context.addAElement(parent, "srgbClr");
        srgbClr.addAttribute("val", hex.equalsIgnoreCase("auto") ? "808080" : hex);
        return srgbClr;
    }

    /**
     * Writes a gradient in the form FillEffectConverter.applyGradientFill stores a DrawingML gradFill
     * (kind -529: 0 linear, 1 circle, 2 rect, 3 shape; colours 112 as ARGB; one absolute 0..1 fraction
     * per colour in 99; lightness offsets 173; the lin angle in degrees at -530; the focus rectangle
     * type at -531), the same way RunStyleWriter.writeGradientFill writes a text-run gradient.
     */
    private void writeStoredGradFill(Element element, AttributeTable table, int type, int index, boolean isW14) {
        Element gradFill = this.writer.addGradFill(element, isW14);
        if (!FillAttrKit.isFillTiled(table, type, index)) {
            this.writer.setRotWithShape(gradFill, "0", isW14);
        }
        int[] colors = FillAttrKit.getFillColorsRaw(table, type, index);
        float[] positions = FillAttrKit.getFillFloats(table, type, index);
        int[] luminances = FillAttrKit.getFillColorsArray(table, type, index);
        if (colors != null && positions != null) {
            Element gsLst = this.writer.addGsList(gradFill, isW14);
            for (int i = 0; i < colors.length; i++) {
                float position = i < positions.length ? positions[i] : 0.0f;
                Element gs = this.writer.addGradientStop(gsLst, String.valueOf(Math.round(position * 100000.0f)), isW14);
                Element srgbClr = this.writer.addHexColor(gs, String.format("%06X", colors[i] & 16777215), isW14);
                if (luminances != null && i < luminances.length && luminances[i] != 0) {
                    this.writer.addLuminance(srgbClr, luminances[i], isW14);
                }
                // The alpha byte is the inverse of ShapeParser.applyAlphaToColors: 204 gives 20.
                int transparency = 100 - Math.round((colors[i] >>> 24) * 100 / 255.0f);
                if (transparency > 0) {
                    this.writer.addAlphaFromOpacity(srgbClr, transparency, isW14);
                }
            }
        }
        int kind = FillAttrKit.getFillTransformFlag(table, type, index);
        if (kind == 0) {
            Element lin = this.writer.addLinear(gradFill, isW14);
            int angle = FillAttrKit.getFillAux2(table, type, index);
            if (angle > 0) {
                this.writer.addAngle(lin, String.valueOf(angle * 60000), isW14);
            }
            this.writer.addScaled(lin, "0", isW14);
        } else if (kind > 0 && kind < 4) {
            Element path = this.writer.addPathElement(gradFill, isW14);
            this.writer.addPathAttribute(path, kind == 3 ? "shape" : kind == 2 ? "rect" : "circle", isW14);
            int[] rect = new ShapeParser().getTileRectValues(FillAttrKit.getFillAux1(table, type, index));
            if (rect[0] != 0) {
                this.writer.addFillToRect(path, gradFill, rect[0], rect[1], rect[2], rect[3], isW14);
            }
        }
    }

    /**
     * Writes a gradient or picture fill into element: kind DEFAULT_MODE is the shape fill, kind
     * DEFAULT_STEP the line fill (the slots FillEffectConverter.applyFillToTarget fills). Returns
     * whether a fill was written; other fill types are left to the caller.
     */
    public boolean writeShapeStyle(EditableObject object, Element element, RelationResolver resolver, int kind) {
        AttributeTable table = object.getAttributeTable();
        int type = object.getFillAttrType();
        if (kind == ImagePartHelper.DEFAULT_MODE) {
            int index = object.getFillAttrIndex();
            // A DrawingML-stored gradient (effect 0 with a -529 kind), as FillAttrKit.createFillPaint tells it apart.
            if (FillAttrKit.getFillEffectIndex(table, type, index) == 0 && FillAttrKit.getFillTransformFlag(table, type, index) != -1) {
                writeStoredGradFill(element, table, type, index, object.getObjectType() == 2 && this.context.appType == 1);
                return true;
            }
            int fillType = FillAttrKit.getFillEffectIndex(table, type, index);
            if (fillType == 0) {
                getFillWriter().writeGradFill(element, table, type, index,
                        object.getObjectType() == 2 && this.context.appType == 1);
                return true;
            }
            if (fillType == 1) {
                getFillWriter().writeBlipFill(element, table, type, index);
                return true;
            }
            return false;
        } else if (kind == ImagePartHelper.DEFAULT_STEP) {
            // ShapeWriter.writeLine sends the line fill here when -529 holds a gradient kind.
            if (FillAttrKit.getFillTransformFlag(table, type, object.getLineFillAttrIndex()) >= 0) {
                writeStoredGradFill(element, table, type, object.getLineFillAttrIndex(), false);
                return true;
            }
            getFillWriter().writeGradFill(element, table, type, object.getLineFillAttrIndex(), false);
            return true;
        }
        return false;
    }

    public void dispose() {
        if (this.writer != null) {
            this.writer.release();
            this.writer = null;
        }
        if (this.fillWriter != null) {
            this.fillWriter.release();
            this.fillWriter = null;
        }
        this.context = null;
    }
}
