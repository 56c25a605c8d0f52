/*
 * Converts DrawingML fill, effect and line elements into entries of an AttributeTable record, so
 * that a shape (an EditableObject) can carry gradient, picture, shadow, reflection, glow,
 * soft-edge and line-end settings. The public entry points first point the shared canvas field at
 * the target table. They then hand the element to a private helper, which threads an int value
 * through a chain of setter-kit calls: each call takes the current value and returns the one to
 * pass next. The final value is written back to the target, except when a fill converter returns
 * -1, which callers read as "leave unchanged".
 */
package emo.fc.oox.drawing;

import com.android.a.a.g;
import emo.style.IntArrayList;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.format.NumberParser2;
import app.doors.AttributeTable;
import emo.editor.control.EditableObject;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ooxml.RelationResolver;
import emo.fc.ooxml.TablePartHelper;
import emo.fc.ooxml.ThemeColorParser;
import emo.fc.html.StyleParser;
import emo.g.style.BulletAttrs;
import emo.g.style.CharAttrs;
import emo.g.style.ParagraphAttrs;
import emo.shape.format.ShadeConverter;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class FillEffectConverter {
    /**
     * Helper for parsing enumerations, gradient stops and tile rectangles, and for building
     * default and array fill attributes; it is null after release().
     */
    private ShapeParser converter;
    /**
     * Source of style parsing, colour parsing and relationship-to-part-path resolution for
     * embedded pictures; it is null after release().
     */
    private OoxmlDocument context;
    /**
     * Table that every private helper writes into. Each public entry point reassigns it before
     * calling a helper, so helpers must only run after such an entry point has set it.
     */
    public AttributeTable canvas;

    public FillEffectConverter(OoxmlDocument context) {
        this.context = context;
        this.converter = new ShapeParser();
    }

    /**
     * Each argument is a fillRect edge in thousandths of a percent, or -1 when the attribute was
     * absent, so only present edges are written. Dividing by 1000 gives percent, e.g. 25000
     * becomes 25.0.
     */
    private int applyFillRectOffsets(int recordId, int value, float left, float top, float right, float bottom) {
        if (left != -1.0f) {
            value = FillAttrKit.setGradientMarginLeft(this.canvas, recordId, value, left / 1000.0f);
        }
        // The painters (FillAttrKit's createCroppedTexture calls, FillPainter) scale -537
        // (GradientMarginTop) by the width as the right inset and -538 (GradientMarginRight) by
        // the height as the top inset, so t goes to -538 and r to -537.
        if (top != -1.0f) {
            value = FillAttrKit.setGradientMarginRight(this.canvas, recordId, value, top / 1000.0f);
        }
        if (right != -1.0f) {
            value = FillAttrKit.setGradientMarginTop(this.canvas, recordId, value, right / 1000.0f);
        }
        if (bottom != -1.0f) {
            value = FillAttrKit.setGradientMarginBottom(this.canvas, recordId, value, bottom / 1000.0f);
        }
        return value;
    }

    /**
     * Stores the parsed shadow numbers in character-attribute slots. From applyShadowEffect, size
     * receives the blur radius, widthRatio the distance, emphasis the direction, strike the scheme
     * index and shade the alpha percent. The alpha goes through ShadeConverter before it is
     * stored.
     */
    private int applyColorModifiers(int recordId, int value, float size, float widthRatio, float emphasis, g color, int strike, int shade) {
        value = CharAttrs.setCharSizeRatio(this.canvas, recordId, value, size);
        value = CharAttrs.setCharEmphasisRatio(this.canvas, recordId, value, emphasis);
        value = CharAttrs.setCharWidthRatio(this.canvas, recordId, value, widthRatio);
        value = CharAttrs.setCharStrike(this.canvas, recordId, value, strike);
        value = CharAttrs.setCharColor(this.canvas, recordId, value, color);
        return CharAttrs.setCharShade(this.canvas, recordId, value, ShadeConverter.fromPercent(shade));
    }

    /**
     * Turns a polar offset into x/y. With distance 10 and angle 90 degrees, offsetX is
     * round(10·cos(π/2)) = 0 and offsetY is 10. A zero distance skips the trigonometry and gives
     * 0,0.
     */
    private int applyShadowDirection(int recordId, int value, float angle, float distance, g color, int fmt, int opacity, int align) {
        int offsetX = distance != 0.0f ? (int) Math.round(distance * Math.cos((angle / 180.0d) * 3.141592653589793d)) : 0;
        int offsetY = distance != 0.0f ? (int) Math.round(distance * Math.sin((angle / 180.0d) * 3.141592653589793d)) : 0;
        // Opacity is a percent that gets inverted onto a 0–255 scale: opacity 40 gives 255 -
        // (int)102.0 = 153.
        int alpha = 255 - (int) ((opacity * 255) / 100.0f);
        int[] offset = {offsetX, offsetY};
        // The preset index picks how the raw offset is adjusted before it is stored together with
        // the colour, format and alpha.
        int[] adjusted = this.converter.adjustTextRectInset(align, offset);
        return CharAttrs.setCharFormat(this.canvas, recordId, true, align, adjusted[0], adjusted[1], fmt, color, alpha);
    }

    /**
     * Reads the tile child of a picture fill. A missing attribute parses to -1 and is skipped, so
     * only present values change the record.
     */
    private int applyTileParams(Element element, int recordId, int value) {
        float tx = StyleParser.parseFloatValue(element.attributeValue("tx"), -1.0f);
        float ty = StyleParser.parseFloatValue(element.attributeValue("ty"), -1.0f);
        float sx = StyleParser.parseFloatValue(element.attributeValue("sx"), -1.0f);
        float sy = StyleParser.parseFloatValue(element.attributeValue("sy"), -1.0f);
        String flip = element.attributeValue("flip");
        String algn = element.attributeValue("algn");
        // offsets are in EMU, 12700 per point
        if (tx != -1.0f) {
            value = FillAttrKit.setCropLeft(this.canvas, recordId, value, tx / 12700.0f);
        }
        if (ty != -1.0f) {
            value = FillAttrKit.setCropTop(this.canvas, recordId, value, ty / 12700.0f);
        }
        // sx and sy are scales in thousandths of a percent, e.g. 100000 becomes 100.0, unlike the
        // EMU offsets above.
        if (sx != -1.0f) {
            value = FillAttrKit.setCropRight(this.canvas, recordId, value, sx / 1000.0f);
        }
        if (sy != -1.0f) {
            value = FillAttrKit.setCropBottom(this.canvas, recordId, value, sy / 1000.0f);
        }
        if (flip != null) {
            // The four flip keywords map to 0–3. Any other text maps to -1 and is not stored.
            int flipMode;
            if ("none".equals(flip)) {
                flipMode = 0;
            } else if ("x".equals(flip)) {
                flipMode = 1;
            } else if ("y".equals(flip)) {
                flipMode = 2;
            } else if ("xy".equals(flip)) {
                flipMode = 3;
            } else {
                flipMode = -1;
            }
            if (flipMode != -1) {
                value = FillAttrKit.setFillSharpness(this.canvas, recordId, value, flipMode);
            }
        }
        if (algn != null) {
            // An alignment keyword the parser does not recognise yields -1, which leaves the
            // record untouched.
            int alignValue = this.converter.parseAnchorPosition(algn);
            if (alignValue != -1) {
                value = FillAttrKit.setFillGrayscale(this.canvas, recordId, value, alignValue);
            }
        }
        return value;
    }

    /**
     * Builds a gradient fill, starting from default attributes on the record. Then come, in order:
     * the linear angle, the colour stops, the path or tile type, an inverted fallback when the
     * element has no content, and finally the rotate-with-shape and transform keys. The returned
     * value replaces the target's fill index.
     */
    private int applyGradientFill(Element element, int recordId, int value, g color, int schemeIndex, boolean invert) {
        Element lin = element.element("lin");
        Element path = element.element("path");
        Element tileRect = element.element("tileRect");
        Element gsLst = element.element("gsLst");
        int fill = converter.createDefaultAttributes(this.canvas, recordId, value);
        if (lin != null) {
            // The angle is in 60000ths of a degree, so 5400000 becomes 90. A missing ang parses to
            // -1, which becomes negative after division and is not stored.
            float angle = NumberParser2.parseInt(lin.attributeValue("ang"), -1) / 60000.0f;
            if (angle >= 0.0f) {
                fill = FillAttrKit.setFillAux2Value(this.canvas, recordId, fill, (int) angle);
            }
        }
        // Four parallel lists filled per gradient stop: position, colour, alpha and shade.
        IntArrayList positions = new IntArrayList();
        ArrayList colors = new ArrayList();
        IntArrayList alphas = new IntArrayList();
        IntArrayList shades = new IntArrayList();
        if (gsLst != null) {
            converter.parseGradientStopsInContext(gsLst, context, positions, colors, alphas, shades, color, schemeIndex);
        }
        int[] positionArray = null;
        g[] gradientColors = null;
        int[] alphaArray = null;
        int[] shadeArray = null;
        if (positions.size() > 0) {
            positionArray = new int[positions.size()];
            positionArray = positions.toArray();
        }
        if (colors.size() > 0) {
            gradientColors = (g[]) colors.toArray(new g[colors.size()]);
        }
        if (alphas.size() > 0) {
            alphaArray = new int[alphas.size()];
            alphaArray = alphas.toArray();
        }
        if (shades.size() > 0) {
            shadeArray = new int[shades.size()];
            shadeArray = shades.toArray();
        }
        // Stops are written only when positions, colours and alphas are all non-empty. Shades may
        // still be null at this point.
        if (!(positionArray == null || gradientColors == null || alphaArray == null)) {
            float[] fractions = new float[positionArray.length];
            for (int k = 0; k < positionArray.length; k++) {
                // Positions are thousandths of a percent, rounded to whole percent and then made
                // fractions. 50000 gives 50 and then 0.5; 33333 gives 33.333, then 33, then 0.33.
                fractions[k] = ((float) Math.round(positionArray[k] / 1000.0f)) / 100.0f;
            }
            int[] colorArray = converter.applyAlphaToColors(gradientColors, alphaArray);
            if (colorArray == null) {
                // This early return skips the path, rotWithShape, raw keys and transform steps
                // that follow.
                return fill;
            }
            fill = FillAttrKit.setFillColorsArray(this.canvas, recordId, fill, shadeArray);
            fill = converter.createArrayAttributes(this.canvas, recordId, fill, colorArray, fractions);
        }
        int pathType = 0;
        if (path != null) {
            String pathValue = path.attributeValue("path");
            Element fillToRect = path.element("fillToRect");
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            // fillToRect edges default to 0 when the element or an attribute is missing.
            if (fillToRect != null) {
                left = NumberParser2.parseInt(fillToRect.attributeValue("l"), 0);
                top = NumberParser2.parseInt(fillToRect.attributeValue("t"), 0);
                right = NumberParser2.parseInt(fillToRect.attributeValue("r"), 0);
                bottom = NumberParser2.parseInt(fillToRect.attributeValue("b"), 0);
            }
            pathType = converter.parsePathShape(pathValue);
            // tileRect is only read inside a path gradient, and each of its edges overrides the
            // matching fillToRect edge.
            if (tileRect != null) {
                left = NumberParser2.parseInt(tileRect.attributeValue("l"), left);
                top = NumberParser2.parseInt(tileRect.attributeValue("t"), top);
                right = NumberParser2.parseInt(tileRect.attributeValue("r"), right);
                bottom = NumberParser2.parseInt(tileRect.attributeValue("b"), bottom);
            }
            int tileType = -1;
            // Only path types 1 and 2 get a tile type, and 4 is used when the rectangle is not
            // recognised. Other path types write nothing here.
            if (pathType == 1 || pathType == 2) {
                tileType = converter.getTileRectType(left, top, right, bottom);
                if (tileType == -1) {
                    tileType = 4;
                }
            }
            if (tileType != -1) {
                fill = FillAttrKit.setFillAux1Value(this.canvas, recordId, fill, tileType);
            }
        }
        // An element with no lin, gsLst or path, under invert, gets a fixed two-stop gradient at
        // angle 0, with stops at 0.0 and 1.0.
        if (invert && lin == null && gsLst == null && path == null) {
            fill = FillAttrKit.setFillAux2Value(this.canvas, recordId, fill, 0);
            int[] inverted = converter.applyAlphaToColors(new g[]{g.k, g.c}, new int[]{0, 0});
            fill = FillAttrKit.setFillColorsArray(this.canvas, recordId, fill, new int[]{0, 0});
            fill = converter.createArrayAttributes(this.canvas, recordId, fill, inverted, new float[]{0.0f, 1.0f});
        }
        // rotWithShape defaults to 1 and is stored as-is under a raw key, together with a fixed
        // second key.
        int rot = NumberParser2.parseInt(element.attributeValue("rotWithShape"), 1);
        fill = this.canvas.setInt(recordId, fill, (short) -213, rot);
        fill = this.canvas.setInt(recordId, fill, (short) -228, 2);
        // pathType stays 0 when no path child was present.
        return FillAttrKit.setFillTransform(this.canvas, recordId, fill, pathType);
    }

    /**
     * Builds a picture fill. It returns -1 when no embedded picture path can be resolved, and in
     * that case callers keep the target's previous fill index.
     */
    private int applyBlipFill(Element element, int recordId, int value, RelationResolver resolver) {
        Element tile = element.element("tile");
        Element stretch = element.element("stretch");
        Element blip = element.element("blip");
        // rotWithShape counts as on unless the attribute parses to a value other than 1.
        boolean rotWithShape = NumberParser2.parseInt(element.attributeValue("rotWithShape"), 1) == 1;
        boolean isTile = false;
        if (tile != null) {
            value = applyTileParams(tile, recordId, value);
            isTile = true;
        }
        // When both tile and stretch are present, stretch clears isTile, so the picture is built
        // as a texture fill. The tile offsets already written stay in the record.
        if (stretch != null) {
            Element fillRect = stretch.element("fillRect");
            if (fillRect != null) {
                // Edges are truncated to int. An absent edge stays -1 and is therefore skipped by
                // applyFillRectOffsets.
                int left = (int) StyleParser.parseFloatValue(fillRect.attributeValue("l"), -1.0f);
                int top = (int) StyleParser.parseFloatValue(fillRect.attributeValue("t"), -1.0f);
                int right = (int) StyleParser.parseFloatValue(fillRect.attributeValue("r"), -1.0f);
                value = applyFillRectOffsets(recordId, value, left, top, right, (int) StyleParser.parseFloatValue(fillRect.attributeValue("b"), -1.0f));
            }
            isTile = false;
        }
        value = FillAttrKit.setTransparencyMode(this.canvas, recordId, value, 1);
        // The style parser may add more attributes from the element. A -1 result means nothing was
        // written, so the previous value is kept.
        int typedValue = context.getStyleParser().writeTable(element, this.canvas, recordId, value, null, -1);
        if (typedValue == -1) {
            typedValue = value;
        }
        String embedPath = null;
        int alpha = 0;
        if (blip != null) {
            alpha = converter.parseAlphaModFix(blip);
            String embedRef = blip.attributeValue("embed");
            // Without a resolver, or without an embed attribute, embedPath stays null and the
            // method returns -1.
            if (embedRef != null && resolver != null) {
                embedPath = context.resolveTargetPath(resolver, embedRef, null, 0);
                embedPath = context.getPartPath(embedPath);
            }
        }
        if (embedPath != null) {
            g white = ConstantPool.paletteWhite;
            int result;
            // Tiled pictures get fill type 1 and an image fill; all other pictures get a texture
            // fill. Both carry the alpha and rotation flag.
            if (isTile) {
                typedValue = FillAttrKit.setFillTypeValue(this.canvas, recordId, typedValue, 1);
                result = FillAttrKit.buildImageFillFlag(this.canvas, recordId, typedValue, 32, "", embedPath, rotWithShape, alpha);
            } else {
                result = FillAttrKit.buildTextureFillFlag(this.canvas, recordId, typedValue, embedPath, 3, rotWithShape, alpha);
            }
            // The result also records the palette's white colour under a raw key.
            return this.canvas.setInt(recordId, result, (short) -229, white.d());
        }
        return -1;
    }

    /**
     * Converts one shadow element into the target's shadow record. blurRad and dist are EMU turned
     * into points (12700 EMU per point), and dir is 60000ths of a degree turned into degrees.
     */
    private int applyShadowEffect(Element element, int recordId, int value, boolean invert) {
        float blurRad = NumberParser2.parseInt(element.attributeValue("blurRad"), 0) / 12700.0f;
        float dist = NumberParser2.parseInt(element.attributeValue("dist"), 0) / 12700.0f;
        float dir = NumberParser2.parseInt(element.attributeValue("dir"), 0) / 60000.0f;
        String name = element.getName();
        ThemeColorParser colorParser = context.getRelationshipHelper();
        int shadowType = -1;
        // The colour is parsed from the shadow element alone, with no inherited colour, so the
        // style colour passed to applyEffectList does not apply to shadows.
        colorParser.parseColor(element, null, -1);
        g color = colorParser.getColor();
        int schemeIndex = colorParser.getSchemeIndex();
        int alpha = colorParser.getAlpha();
        // innerShdw gives type 2, while outerShdw and shadow give type 1 with scale and skew.
        // prstShdw uses preset offsets instead. Any other name leaves the type at -1, so the value
        // comes back unchanged.
        if ("innerShdw".equals(name)) {
            shadowType = 2;
        } else if (!"outerShdw".equals(name) && !"shadow".equals(name)) {
            if ("prstShdw".equals(name)) {
                String prst = element.attributeValue("prst");
                // preset "shdwN" maps to index N - 1
                int px = prst.startsWith("shdw") ? NumberParser2.parseInt(prst.substring(4), -1) : -1;
                int align = px - 1;
                // Preset 17 (shdw17) is stored as a near-zero 0.01 scale with type 1. Every other
                // preset only writes a direction offset and keeps type -1, so it skips the blur,
                // colour and type step below.
                if (align == 16) {
                    value = applyColorChain(recordId, value, 0.01f, 0.01f, 0.0f, 0.0f);
                    shadowType = 1;
                } else {
                    value = applyShadowDirection(recordId, value, dir, dist, color, schemeIndex, alpha, align);
                }
            }
        } else {
            // Scale factors default to 100000, i.e. 1.0, and skew defaults to 0.
            float sx = NumberParser2.parseInt(element.attributeValue("sx"), 100000) / 100000.0f;
            float sy = NumberParser2.parseInt(element.attributeValue("sy"), 100000) / 100000.0f;
            float kx = NumberParser2.parseInt(element.attributeValue("kx"), 0) / 10000000.0f;
            float ky = NumberParser2.parseInt(element.attributeValue("ky"), 0) / 10000000.0f;
            String algn = element.attributeValue("algn");
            NumberParser2.parseInt(element.attributeValue("rotWithShape"), 0);
            int align = converter.parseAnchorPositionDefault(algn);
            int shape = applyColorChain(recordId, value, sx, sy, kx, ky);
            value = CharAttrs.setCharFont(this.canvas, recordId, shape, align);
            // Only the legacy shadow element inverts its alpha, e.g. 30 becomes 70.
            if ("shadow".equals(name) && invert) {
                alpha = 100 - alpha;
            }
            shadowType = 1;
        }
        // The blur, distance, direction, colour and alpha are stored, then the type is stored
        // last, for inner and outer shadows and for preset 17.
        if (shadowType != -1) {
            int modified = applyColorModifiers(recordId, value, blurRad, dist, dir, color, schemeIndex, alpha);
            return CharAttrs.setCharLanguage(this.canvas, recordId, modified, shadowType);
        }
        return value;
    }

    /**
     * Stores horizontal and vertical scale, then horizontal and vertical skew, in four
     * character-attribute slots of the same record.
     */
    private int applyColorChain(int recordId, int value, float scaleX, float scaleY, float skewX, float skewY) {
        int chain = CharAttrs.setCharScale(this.canvas, recordId, value, scaleX);
        chain = CharAttrs.setCharKerning(this.canvas, recordId, chain, scaleY);
        chain = CharAttrs.setCharEmphasisWidth(this.canvas, recordId, chain, skewX);
        return CharAttrs.setCharFontScale(this.canvas, recordId, chain, skewY);
    }

    /**
     * Converts a reflection element into the target's reflection record and sets its enabled flag
     * to 1 first.
     */
    private int applyReflection(Element element, int recordId, int value) {
        // stA is a start opacity in thousandths of a percent, stored as a percent. The default
        // 100000 gives 0, and 40000 gives 100 - 40 = 60.
        int alpha = 100 - (NumberParser2.parseInt(element.attributeValue("stA"), 100000) / 1000);
        float blurRad = NumberParser2.parseInt(element.attributeValue("blurRad"), 0) / 12700.0f;
        float dist = NumberParser2.parseInt(element.attributeValue("dist"), 0) / 12700.0f;
        // endPos defaults to 100000, i.e. 100 percent.
        float endPos = NumberParser2.parseInt(element.attributeValue("endPos"), 100000) / 1000.0f;
        int chain = ParagraphAttrs.setLeftIndent(this.canvas, recordId, value, 1);
        // An stA above 100000 would make this negative, and such a value is not stored.
        if (alpha >= 0 && alpha <= 100) {
            chain = ParagraphAttrs.setRightIndent(this.canvas, recordId, chain, alpha);
        }
        chain = ParagraphAttrs.setFirstLineIndent(this.canvas, recordId, chain, endPos);
        chain = ParagraphAttrs.setLineSpacing(this.canvas, recordId, chain, blurRad);
        return ParagraphAttrs.setLastLineIndent(this.canvas, recordId, chain, dist);
    }

    /**
     * Writes glow and soft-edge settings into the edge record. rad is EMU turned into points, e.g.
     * 63500 becomes 5.0.
     */
    private int applyGlowOrSoftEdge(Element element, int recordId, int value, g color, int schemeIndex, boolean invert) {
        float rad = NumberParser2.parseInt(element.attributeValue("rad"), 0) / 12700.0f;
        if ("glow".equals(element.getName())) {
            ThemeColorParser colorParser = context.getRelationshipHelper();
            // The glow colour falls back to the style colour and scheme index given by the caller.
            colorParser.parseColor(element, color, schemeIndex);
            g glowColor = colorParser.getColor();
            int alpha = colorParser.getAlpha();
            if (invert) {
                alpha = 100 - alpha;
            }
            int chain = ParagraphAttrs.setAlignment(this.canvas, recordId, value, 1);
            chain = ParagraphAttrs.setBackColor(this.canvas, recordId, chain, glowColor);
            chain = ParagraphAttrs.setOpacity(this.canvas, recordId, chain, alpha);
            return ParagraphAttrs.setSpaceAfter(this.canvas, recordId, chain, rad);
        }
        // Every name other than glow is treated as a soft edge: it writes only an enabled flag and
        // the radius.
        int chain = ParagraphAttrs.setAlignment2(this.canvas, recordId, value, 1);
        return ParagraphAttrs.setLineSpacing2(this.canvas, recordId, chain, rad);
    }

    /**
     * Routes one effectLst child by element name. Names ending in Shdw, and shadow, go to the
     * shadow record; reflection, glow and softEdge go to their own records. All other names are
     * ignored.
     */
    private void applyEffectChild(Element element, EditableObject target, g color, int schemeIndex, boolean invert) {
        String name = element.getName();
        // The canvas must point at this target's table before any helper writes.
        this.canvas = target.getAttributeTable();
        if (name == null || !(name.endsWith("Shdw") || name.equals("shadow"))) {
            if ("reflection".equals(name)) {
                target.setReflectionAttr(applyReflection(element, target.getReflectionIndex(), target.getReflectionAttr()));
            } else if ("glow".equals(name) || "softEdge".equals(name)) {
                target.setEdgeAttr(applyGlowOrSoftEdge(element, target.getEdgeIndex(), target.getEdgeAttr(), color, schemeIndex, invert)); // choice: glow and soft edge in the edge record, where ShadowEffects.buildGlowEdit/buildSoftenEdgeEdit write the same keys
            }
        } else {
            target.setShadowAttrId(applyShadowEffect(element, target.getShadowAttrType(), target.getShadowAttrIndex(), invert));
        }
    }

    /**
     * Converts a fill without a style colour (scheme index -1) and without inversion.
     */
    public int convertFill(Element element, AttributeTable canvas, int recordId, int value, RelationResolver resolver) {
        return convertFillWithStyle(element, canvas, recordId, value, resolver, null, -1, false);
    }

    /**
     * Only gradFill and blipFill are converted. Any other element name, e.g. solidFill, returns
     * -1, which callers take as "no change".
     */
    public int convertFillWithStyle(Element element, AttributeTable canvas, int recordId, int value, RelationResolver resolver, g color, int schemeIndex, boolean invert) {
        this.canvas = canvas;
        String name = element.getName();
        if ("gradFill".equals(name)) {
            return applyGradientFill(element, recordId, value, color, schemeIndex, invert);
        }
        if ("blipFill".equals(name)) {
            return applyBlipFill(element, recordId, value, resolver);
        }
        return -1;
    }

    /**
     * Drops the helper, document and table. Call it last, because the converters dereference the
     * helper and the document.
     */
    public void release() {
        this.converter = null;
        this.context = null;
        this.canvas = null;
    }

    /**
     * Reads a line element's cap and join into the target's line record and writes the index back
     * once at the end.
     */
    public void applyLineStyle(Element element, EditableObject target) {
        this.canvas = target.getAttributeTable();
        int recordId = target.getLineAttrType();
        int lineValue = target.getLineAttrIndex();
        String cap = element.attributeValue("cap");
        // A missing cap stores 0. An unrecognised cap stores nothing, so the previous value is
        // kept.
        if (cap != null) {
            int capType = this.converter.parseLineCap(cap);
            if (capType != -1) {
                lineValue = BulletAttrs.setNumberStyle(this.canvas, recordId, lineValue, capType);
            }
        } else {
            lineValue = BulletAttrs.setNumberStyle(this.canvas, recordId, lineValue, 0);
        }
        List<?> children = element.content();
        // The join defaults to 1 (round) when no join child is present. bevel gives 2 and miter
        // gives 0.
        int join = 1;
        if (children != null && children.size() > 0) {
            // the last join child wins
            for (Object child : children) {
                if (!(child == null || !(child instanceof Element))) {
                    String fname = ((Element) child).getName();
                    if ("round".equals(fname)) {
                        join = 1;
                    } else if ("bevel".equals(fname)) {
                        join = 2;
                    } else if ("miter".equals(fname)) {
                        join = 0;
                    }
                }
            }
        }
        target.setLineAttrIndex(BulletAttrs.setBulletStart(this.canvas, recordId, lineValue, join));
    }

    /**
     * Applies an effectLst to the target. Any other element, a null element or a null target is
     * ignored.
     */
    public void applyEffectList(Element element, EditableObject target, g color, int schemeIndex, boolean invert) {
        if (element != null && "effectLst".equals(element.getName()) && target != null) {
            List<?> children = element.content();
            // An empty effect list stores a disabled shadow format, so the target loses any
            // inherited shadow.
            if (children == null || children.size() <= 0) {
                target.setShadowAttrId(CharAttrs.setCharFormat(target.getAttributeTable(), target.getShadowAttrType(), false, 20, 0, 0, 0, null, 0));
                return;
            }
            // Children are applied in document order. Each shadow child starts from the target's
            // current shadow index, so a later shadow is written over an earlier one.
            for (Object child : children) {
                if (!(child == null || !(child instanceof Element))) {
                    applyEffectChild((Element) child, target, color, schemeIndex, invert);
                }
            }
        }
    }

    /**
     * Applies a fill either to the shape fill (DEFAULT_MODE, with the style colour) or to the line
     * fill (DEFAULT_STEP, without it). Both use the fill record type. The result tells whether the
     * element is gradFill or blipFill, even when conversion returned -1 or the kind matched
     * neither mode.
     */
    public boolean applyFillToTarget(Element element, EditableObject target, RelationResolver resolver, int kind, g color, int schemeIndex, boolean invert) {
        try {
            String name = element.getName();
            boolean isFill = "gradFill".equals(name) || "blipFill".equals(name);
            int recordId = target.getFillAttrType();
            this.canvas = target.getAttributeTable();
            int result;
            if (kind == TablePartHelper.DEFAULT_MODE) {
                result = target.getFillAttrIndex();
                int filled = convertFillWithStyle(element, this.canvas, recordId, result, resolver, color, schemeIndex, invert);
                // A -1 from the converter means nothing usable was built, so the stored index is
                // not replaced.
                if (filled != -1) {
                    target.setFillAttrIndex(filled);
                }
            } else if (kind == TablePartHelper.DEFAULT_STEP) {
                result = target.getLineFillIndex();
                int filled = convertFill(element, this.canvas, recordId, result, resolver);
                if (filled != -1) {
                    target.setLineFillIndex(filled);
                }
            }
            return isFill;
        } catch (Exception e) {
            return false;
        }
    }
}
