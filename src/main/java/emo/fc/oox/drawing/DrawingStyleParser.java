/*
 * Translates DrawingML property elements into attribute keys on a SimpleAttributeSet, sometimes
 * storing array and image values through an STAttrStyleManager. Run-property elements go through
 * applyRunProperties to applyShapeProperty, which sends fill, line and effect-list children on to
 * their helpers, while applyRunPropertiesSafe sends the same kinds of elements to applyTextEffect
 * for glow, shadow, reflection, outline and text fill. applyBodyProperties and applyScene3d only
 * handle contour width and colour. Colours are read through the document's shared
 * ThemeColorParser: each use calls parseColor first and then reads getColor, getAlpha or
 * getSchemeIndex, so those getters return whatever the last parseColor left behind.
 */
package emo.fc.oox.drawing;

import com.android.a.a.g;
import emo.commonkit.FillAttrKit;
import emo.commonkit.format.NumberParser2;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ooxml.RelationResolver;
import emo.fc.ooxml.ThemeColorParser;
import emo.g.style.CharAttrs;
import emo.g.style.ParagraphAttrs;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.style.IntArrayList;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * 将 DrawingML 属性元素按规则写入 SimpleAttributeSet 的样式解析器。
 */
public class DrawingStyleParser {
    /**
     * Selects which key family applyGradientFill writes: MODE_TEXT writes the 518/521/522/523 and
     * 174 to 177 keys, and MODE_SHAPE writes the 526/561/562/563 and 179 to 182 keys.
     */
    public static int MODE_TEXT = 0;
    public static int MODE_SHAPE = 1;

    private OoxmlDocument context;
    /**
     * Helper for the preset, anchor, dash, compound-line and gradient-stop lookups; it is created
     * with the parser and nulled by clear.
     */
    private ShapeParser runStyle;

    /**
     * The context supplies the colour helper, the file type and relationship path resolution, so
     * it must stay set until clear is called.
     */
    public DrawingStyleParser(OoxmlDocument context) {
        this.context = context;
        this.runStyle = new ShapeParser();
    }

    /**
     * Maps the DrawingML cap token to the code stored under key 574: "rnd" gives 1, "sq" gives 0
     * and "flat" gives 2; any other value, including null, gives -1, which applyLine skips.
     */
    private int parseCap(String str) {
        int cap = -1;
        if ("rnd".equals(str)) {
            cap = 1;
        } else if ("sq".equals(str)) {
            cap = 0;
        } else if ("flat".equals(str)) {
            cap = 2;
        }
        return cap;
    }

    /**
     * applyShadow passes the four values already scaled: with no sx or sy attributes both arrive
     * as 1.0, and kx and ky arrive as 0.
     */
    private void applyRectValues(SimpleAttributeSet style, float sx, float sy, float kx, float ky) {
        CharAttrs.setCharEmphasis(style, sx); // choice: sx, sy, kx, ky on the keys ShapeStyleConverter.applyMargins writes (-603, -517, -604, -516)
        CharAttrs.setCharFontScale(style, sy);
        CharAttrs.setCharEmphasisRatio(style, kx);
        CharAttrs.setCharFontRatio(style, ky);
    }

    /**
     * A value of -1 means the tile attribute was absent or unparsable, so that key is left
     * untouched. Offsets are divided by 12700 (the DrawingML EMU-per-point factor) and scales by
     * 1000; for example tx 25400 becomes 2.0 and sx 50000 becomes 50.0.
     */
    private void applyOutlineParams(SimpleAttributeSet style, float tx, float ty, float sx, float sy, String flip) {
        if (tx != -1) {
            FillAttrKit.setStyleFloat546(style, tx / 12700.0f);
        }
        if (ty != -1) {
            FillAttrKit.setStyleFloat547(style, ty / 12700.0f);
        }

        if (sx != -1) {
            FillAttrKit.setStyleFloat548(style, sx / 1000.0f);
        }
        if (sy != -1) {
            FillAttrKit.setStyleFloat549(style, sy / 1000.0f);
        }

        // The flip token maps to none=0, x=1, y=2, xy=3; an unrecognised token writes nothing.
        if (flip != null) {
            int f = -1;
            if ("none".equals(flip)) {
                f = 0;
            } else if ("x".equals(flip)) {
                f = 1;
            } else if ("y".equals(flip)) {
                f = 2;
            } else if ("xy".equals(flip)) {
                f = 3;
            }

            if (f != -1) {
                FillAttrKit.setStyleInt551(style, f);
            }
        }
    }

    /**
     * Parameters are filled positionally by applyShadow, which passes blur radius as def, angle as
     * width and distance as opacity, so the parameter names do not describe the values they carry.
     */
    private void applyShadowValues(SimpleAttributeSet style, int type,
                                   com.android.a.a.g color,
                                   float alpha, float brightness, float def,
                                   float width, float opacity) {
        CharAttrs.setCharSize(style, type); // choice: shadow type under -511, as ShapeStyleConverter writes it
        if (color != null) {
            CharAttrs.setCharColor(style, color);
        }
        if (alpha != -1) {
            CharAttrs.setCharSpacing(style, (float) alpha); // choice: as ShapeStyleConverter (-513)
        }

        // brightness is the shadow scale ratio, so the default 1.0 is stored as 100; a zero or
        // negative ratio writes nothing.
        if (brightness > 0) {
            CharAttrs.setCharScale(style, brightness * 100); // choice: as ShapeStyleConverter (-514)
        }

        if (def != -1) {
            CharAttrs.setCharOffset(style, def); // choice: blur radius under -601, as ShapeStyleConverter
        }
        if (width != -1) {
            CharAttrs.setCharWidth(style, width); // choice: shadow direction under -602, as ShapeStyleConverter.applyShadowStyle writes it
        }
        if (opacity != -1) {
            CharAttrs.setCharKerning(style, opacity); // choice: shadow distance under -515, as ShapeStyleConverter.applyShadowStyle writes it
        }
    }

    /**
     * Reads the linear angle, the gradient stops and the path shape from a gradFill element,
     * writing them to the text or shape key family chosen by mode. It finishes by writing fill
     * kind 2 together with the path code.
     */
    private void applyGradientFill(Element e, SimpleAttributeSet attr, STAttrStyleManager styleManager, int mode) {
        Element lin = e.element("lin");
        Element path = e.element("path");
        Element tileRect = e.element("tileRect");
        Element gsLst = e.element("gsLst");
        int gradientType = -1;
        int dir = 0;

        if (lin != null) {
            String angStr = lin.attributeValue("ang");
            // A missing angle parses to -1, which gives a tiny negative angle, so the ang >= 0
            // check skips writing it. For example, ang 5400000 in 60000ths of a degree gives 90.0.
            int value = NumberParser2.parseInt(angStr, -1);
            float ang = value / 60000.0f;
            if (ang >= 0) {
                if (mode == MODE_TEXT) {
                    FillAttrKit.setStyleFloat523(attr, ang);
                } else if (mode == MODE_SHAPE) {
                    FillAttrKit.setStyleFloat563(attr, ang);
                }
            }
            // The preset lookup runs whenever lin exists, even when the angle was skipped above;
            // the cast truncates, so 45.9 degrees looks up 45.
            gradientType = runStyle.angleToPresetIndex((int) ang);
            if (gradientType != -1) {
                if (mode == MODE_TEXT) {
                    FillAttrKit.setStyleInt522(attr, gradientType);
                } else if (mode == MODE_SHAPE) {
                    FillAttrKit.setStyleInt562(attr, gradientType);
                }
            }
        }

        IntArrayList presetsList = new IntArrayList();
        ArrayList colors = new ArrayList();
        IntArrayList posList = new IntArrayList();
        IntArrayList altList = new IntArrayList();

        if (gsLst != null) {
            // parseGradientStops fills the four lists in step with each other; when there is no
            // gsLst they stay empty and every derived array below is null.
            runStyle.parseGradientStops(gsLst, context, presetsList, colors, posList, altList);
        }
        int[] presets = presetsList.size() > 0 ? new int[presetsList.size()] : null;
        presets = presetsList.size() > 0 ? presetsList.toArray() : null;
        com.android.a.a.g[] c = colors.size() > 0 ? (com.android.a.a.g[]) colors.toArray(new com.android.a.a.g[colors.size()]) : null;
        float[] p = posList.size() > 0 ? new float[posList.size()] : null;
        if (p != null) {
            for (int i = 0; i < posList.size(); i++) {
                p[i] = posList.at(i);
                // When the context reports file type 28, each positive position is mirrored
                // against 100, so 30 becomes 70; a position of 0 stays 0.
                if (p[i] > 0 && context.getFileType() == 28) {
                    p[i] = 100 - p[i];
                }
            }
        }
        float[] a = altList.size() > 0 ? new float[altList.size()] : null;

        if (a != null) {
            for (int i = 0; i < altList.size(); i++) {
                a[i] = altList.at(i);
            }
        }

        // Stops are stored only when both the preset values and the colours exist. The position
        // and the fourth array may still be null and are passed on as they are.
        if (presets != null && c != null) {
            float fractions[] = new float[presets.length];
            for (int i = 0; i < presets.length; i++) {
                // Preset values are divided by 1000 and rounded to whole numbers, so 50000 becomes
                // 50 and 33333 becomes 33.
                fractions[i] = (float) (Math.round(presets[i] / 1000.0f));
            }

            int intcolors[] = new int[c.length];
            for (int i = 0; i < c.length; i++) {
                intcolors[i] = c[i].getRGB();
            }

            if (mode == MODE_TEXT) {
                FillAttrKit.setStyleInts177(styleManager, attr, intcolors);
                FillAttrKit.setStyleFloats174(styleManager, attr, p);
                FillAttrKit.setStyleFloats176(styleManager, attr, fractions);
                FillAttrKit.setStyleFloats175(styleManager, attr, a);
            } else if (mode == MODE_SHAPE) {
                FillAttrKit.setStyleInts182(styleManager, attr, intcolors);
                FillAttrKit.setStyleFloats179(styleManager, attr, p);
                FillAttrKit.setStyleFloats181(styleManager, attr, fractions);
                FillAttrKit.setStyleFloats180(styleManager, attr, a);
            }
        }

        // Only a path element can override the gradient type set from lin. The code is recomputed
        // for circle and rect paths, while a shape path keeps the type from the linear angle.
        if (path != null) {
            String att = path.attributeValue("path");
            int l = 0, t = 0, r = 0, b = 0;
            Element fillToRect = path.element("fillToRect");
            if (fillToRect != null) {
                String lStr = fillToRect.attributeValue("l");
                l = NumberParser2.parseInt(lStr, 0);
                String tStr = fillToRect.attributeValue("t");
                t = NumberParser2.parseInt(tStr, 0);
                String rStr = fillToRect.attributeValue("r");
                r = NumberParser2.parseInt(rStr, 0);
                String bStr = fillToRect.attributeValue("b");
                b = NumberParser2.parseInt(bStr, 0);
            }

            dir = 0;
            if ("circle".equals(att)) {
                dir = 1;
            } else if ("rect".equals(att)) {
                dir = 2;
            } else if ("shape".equals(att)) {
                dir = 3;
            }

            // tileRect values override the fillToRect values side by side: each parse falls back
            // to the value already held, so a tileRect that only has "l" changes only l.
            if (tileRect != null) {
                String lStr = tileRect.attributeValue("l");
                l = NumberParser2.parseInt(lStr, l);
                String tStr = tileRect.attributeValue("t");
                t = NumberParser2.parseInt(tStr, t);
                String rStr = tileRect.attributeValue("r");
                r = NumberParser2.parseInt(rStr, r);
                String bStr = tileRect.attributeValue("b");
                b = NumberParser2.parseInt(bStr, b);
            }

            // For circle (1) and rect (2) paths the rectangle picks the type, and 4 is used when
            // getTileRectType finds no match.
            if (dir == 2 || dir == 1) {
                gradientType = runStyle.getTileRectType(l, t, r, b);
                if (gradientType == -1) {
                    gradientType = 4;
                }
            }
            if (gradientType != -1) {
                if (mode == MODE_TEXT) {
                    FillAttrKit.setStyleInt522(attr, gradientType);
                } else if (mode == MODE_SHAPE) {
                    FillAttrKit.setStyleInt562(attr, gradientType);
                }
            }
        }
        // These keys are written on every call, so a gradient with no path still writes direction
        // 0.
        if (mode == MODE_TEXT) {
            FillAttrKit.setStyleInt518(attr, 2);
            FillAttrKit.setStyleInt521(attr, dir);
        } else if (mode == MODE_SHAPE) {
            FillAttrKit.setStyleInt526(attr, 2);
            FillAttrKit.setStyleInt561(attr, dir);
        }
    }

    /**
     * Handles outerShdw, innerShdw and shadow elements; inverse is true for text effects, where
     * the alpha is turned into a transparency. type starts at 1 and innerShdw sets it to 2.
     */
    private void applyShadow(Element shadowElement, SimpleAttributeSet attr, boolean inverse) {
        String name = shadowElement.getName();
        int type = 1;
        float brightness = 0.0F;
        if ("outerShdw".equals(name)) {
            Element e = shadowElement;
            // sx and sy default to 100000, which gives a ratio of 1.0. kx and ky default to 0 and
            // are divided by 10000000.
            float sx = NumberParser2.parseInt(e.attributeValue("sx"),
                    100000) / 100000.0f;
            float sy = NumberParser2.parseInt(e.attributeValue("sy"),
                    100000) / 100000.0f;
            // The first positive ratio wins: sx if it is above 0, otherwise sy, otherwise
            // brightness stays 0.
            brightness = sx > 0 ? sx : sy > 0 ? sy : brightness;
            float kx = NumberParser2.parseInt(e.attributeValue("kx"),
                    0) / 10000000.0f;
            float ky = NumberParser2.parseInt(e.attributeValue("ky"),
                    0) / 10000000.0f;
            applyRectValues(attr, sx, sy, kx, ky);
            String imgAlign = e.attributeValue("algn");
            int align = runStyle.parseAnchorPositionDefault(imgAlign);
            CharAttrs.setCharFormat(attr, align);
        } else if ("innerShdw".equals(name)) {
            type = 2;
        } else if ("shadow".equals(name)) {
            type = 2;
            Element e = shadowElement;
            float sx = NumberParser2.parseInt(e.attributeValue("sx"),
                    100000) / 100000.0f;
            float sy = NumberParser2.parseInt(e.attributeValue("sy"),
                    100000) / 100000.0f;
            float kx = NumberParser2.parseInt(e.attributeValue("kx"),
                    0) / 10000000.0f;
            float ky = NumberParser2.parseInt(e.attributeValue("ky"),
                    0) / 10000000.0f;
            applyRectValues(attr, sx, sy, kx, ky);
            // Because sx and sy default to 1.0, a shadow element with none of these attributes
            // still becomes type 1. Type 2 remains only when all four values are explicitly zero.
            if (sx != 0 || sy != 0 || kx != 0 || ky != 0) {
                type = 1;
            }
            brightness = sx > 0 ? sx : sy > 0 ? sy : brightness;

            if (type == 1) {
                String imgAlign = e.attributeValue("algn");
                int align = runStyle.parseAnchorPositionDefault(imgAlign);
                CharAttrs.setCharFormat(attr, align);
            }
        }
        // Passing the shadow element itself makes parseColor read its colour child; the color and
        // alpha read below come from this call's result.
        context.getRelationshipHelper().parseColor(shadowElement, null, -1);
        com.android.a.a.g c = context.getRelationshipHelper().getColor();
        float trans =
                (float) context.getRelationshipHelper().getAlpha();
        Element e = shadowElement;
        // Angle and distance are rounded to one decimal: dir 2700000 gives 45.0 degrees and dist
        // 38100 gives 3.0.
        float angle = Math.round(NumberParser2.parseInt(
                e.attributeValue("dir"), 0) / 60000.0f * 10) / 10.0f;
        float dist = Math.round(NumberParser2.parseInt(
                e.attributeValue("dist"), 0) / 12700.0f * 10) / 10.0f;
        // The blur radius is rounded to three decimals and then to two; for example blurRad 50800
        // gives 4.0.
        float opacity = Math.round(Math.round(NumberParser2.parseInt(e.attributeValue(
                "blurRad"), 0) / 12700.0f * 1000) / 1000.0f * 100) / 100.0F;

        if (inverse) {
            Element srgbClr = e.element("srgbClr");
            // For text shadows the alpha becomes a transparency: alpha 40 gives 60.
            trans = 100 - trans;
            if (srgbClr != null && srgbClr.element("alpha") == null) {
                // 没有 alpha 子元素的 srgbClr 按不透明处理
                trans = 0;
            }
        }

        // The argument order here decides which key receives each value: blur goes in as def,
        // angle as width and distance as opacity.
        applyShadowValues(attr, type, c, trans, brightness, opacity, angle, dist);
    }

    /**
     * Dispatches on the fill element name. The fill kind codes written under key 518 are 0 for
     * noFill, 1 for solid, 2 for gradient, 3 for image and 4 for pattern. includeSolid is false on
     * the shape-property path, so solid fills there write nothing.
     */
    private void applyFill(Element explicitFill, String name, STAttrStyleManager styleManager, SimpleAttributeSet attr, RelationResolver relation, boolean includeSolid) {
        if ("gradFill".equals(name)) {
            applyGradientFill(explicitFill, attr, styleManager, MODE_TEXT);
        } else if ("solidFill".equals(name)) {
            if (includeSolid) {
                ThemeColorParser helper = context.getRelationshipHelper();
                helper.parseColor(explicitFill, null, -1);
                // Only colours without a scheme index are written; a theme-scheme colour leaves
                // the run's fill keys untouched.
                if (helper.getSchemeIndex() == -1) {
                    com.android.a.a.g c = helper.getColor();
                    int trans = helper.getAlpha();
                    // An alpha of 0 is stored as 0, and any other alpha becomes 100 minus the
                    // alpha, so 30 becomes 70.
                    trans = (trans != 0) ? 100 - trans : trans;
                    int type = 1;
                    FillAttrKit.setStyleInt518(attr, type);
                    FillAttrKit.setStyleColor519(attr, c);
                    FillAttrKit.setStyleFloat520(attr, (float) trans);
                }
            }
        } else if ("blipFill".equals(name)) {
            applyBlipFill(explicitFill, styleManager, attr, relation);
        } else if ("pattFill".equals(name)) {
            applyPatternFill(explicitFill, attr);
        } else if ("noFill".equals(name)) {
            int type = 0;
            FillAttrKit.setStyleInt518(attr, type);
        }
    }

    /**
     * Any child name ending in "Shdw" goes to applyShadow, so outerShdw and innerShdw both take
     * that path; children with other names are ignored.
     */
    private void applyEffect(Element child, SimpleAttributeSet attr) {
        String name = child.getName();
        if (name != null && name.endsWith("Shdw")) {
            applyShadow(child, attr, false);
        } else if ("reflection".equals(name)) {
            applyReflection(child, attr);
        } else if ("glow".equals(name)) {
            applyGlow(child, attr, false);
        }
    }

    /**
     * The glow radius is divided by 12700, so rad 63500 becomes 5.0. With inverse set, an alpha of
     * 25 is stored as opacity 75.
     */
    private void applyGlow(Element style, SimpleAttributeSet attr, boolean inverse) {
        Element e = style;
        float rad = NumberParser2.parseInt(
                e.attributeValue("rad"), 0) / 12700.0f;
        ThemeColorParser helper = context.getRelationshipHelper();
        helper.parseColor(style, null, -1);
        com.android.a.a.g c = helper.getColor();
        int trans = helper.getAlpha();
        int type = 1;
        ParagraphAttrs.setAlignment(attr, type);
        ParagraphAttrs.setSpaceAfter(attr, rad);
        ParagraphAttrs.setBackColor(attr, c);
        ParagraphAttrs.setOpacity(attr, inverse ? 100 - trans : trans);
    }

    /**
     * stA defaults to 100000, which gives 100 - 100 = 0; a value of 50000 gives 50. Results
     * outside 0 to 100 are not written.
     */
    private void applyReflection(Element style, SimpleAttributeSet attr) {
        Element e = style;
        int stTrans = 100 - NumberParser2.parseInt(e.attributeValue("stA"),
                100000) / 1000;
        float endTrans = NumberParser2.parseInt(
                e.attributeValue("blurRad"), 0) / 12700.0f;
        float stPos = NumberParser2.parseInt(
                e.attributeValue("dist"), 0) / 12700.0f;

        // endPos defaults to 100000 and is divided by 1000, so a missing attribute gives 100.0.
        float opacity = NumberParser2.parseInt(e.attributeValue("endPos"),
                100000) / 1000.0f;
        int type = 1;
        ParagraphAttrs.setLeftIndent(attr, type);
        if (stTrans >= 0 && stTrans <= 100) {
            ParagraphAttrs.setRightIndent(attr, stTrans);
        }
        ParagraphAttrs.setFirstLineIndent(attr, opacity);
        ParagraphAttrs.setLineSpacing(attr, endTrans);
        ParagraphAttrs.setReflectionDistance(attr, stPos);
    }

    /**
     * Handles both ln and textOutline. Width, compound type and cap are each written only when
     * their attribute is present.
     */
    private void applyLine(Element a, SimpleAttributeSet attr, STAttrStyleManager styleManager) {
        Element e = a;
        String widthStr = e.attributeValue("w");
        if (widthStr != null) {
            // The 9525 default is used only when "w" is present but unparsable, and it gives 0.75.
            float w = NumberParser2.parseInt(widthStr, 9525) / 12700.0f;
            FillAttrKit.setStyleFloat577(attr, w);
        }

        // 复合线
        String ct = e.attributeValue("cmpd");
        if (ct != null) {
            FillAttrKit.setStyleInt576(attr, runStyle.parseCompoundType(ct));
        }

        // 线端点。
        String cap = e.attributeValue("cap");
        if (cap != null) {
            int c = parseCap(cap);
            if (c != -1) {
                FillAttrKit.setStyleInt574(attr, c);
            }
        }

        // 线条类型。
        List lstChild = e.content();
        // content() includes text nodes, so the else branch that writes 0 to key 526 runs only
        // when the element has no content at all; whitespace-only content skips both branches.
        if (lstChild != null && lstChild.size() > 0) {
            for (Object obj : lstChild) {
                if (obj == null || !(obj instanceof Element)) {
                    continue;
                }
                Element lineTile = (Element) obj;
                applyLineProperty(lineTile, attr, styleManager);
            }
        } else {
            FillAttrKit.setStyleInt526(attr, 0);
        }
    }

    /**
     * Reads tiling, alpha and the embedded image reference. The image path and fill kind 3 are
     * written only when the relationship id resolves to a part path.
     */
    private void applyBlipFill(Element blipFill, STAttrStyleManager styleManager, SimpleAttributeSet attr, RelationResolver relation) {
        Element tile = blipFill.element("tile");
        Element stretch = blipFill.element("stretch");
        Element blip = blipFill.element("blip");
        Element srcRect = (Element) StyleParser.getChildByName(blipFill, "srcRect");
        boolean isTile = false;

        if (tile != null) {
            // Tile attributes are parsed as floats with -1 as the default, which
            // applyOutlineParams treats as absent.
            String a = tile.attributeValue("tx");
            float tx = StyleParser.parseFloatValue(a, -1f);
            a = tile.attributeValue("ty");
            float ty = StyleParser.parseFloatValue(a, -1f);
            a = tile.attributeValue("sx");
            float sx = StyleParser.parseFloatValue(a, -1f);
            a = tile.attributeValue("sy");
            float sy = StyleParser.parseFloatValue(a, -1f);
            String flip = tile.attributeValue("flip");
            String align = tile.attributeValue("algn");
            applyOutlineParams(attr, tx, ty, sx, sy, flip);

            if (align != null) {
                int pos = runStyle.parseAnchorPosition(align);
                if (pos != -1) {
                    FillAttrKit.setStyleInt550(attr, pos);
                }
            }
            isTile = true;
        }

        // A stretch element forces non-tiled mode even when a tile element was also present.
        if (stretch != null) {
            stretch.element("fillRect");
            isTile = false;
        }

        String rel = null;
        if (blip != null) {
            // The alpha value is written for every blip, even one whose image does not resolve.
            FillAttrKit.setStyleInt553(attr, runStyle.parseAlphaModFix(blip));
            String rid = blip.attributeValue("embed");
            if (rid != null && relation != null) {
                String path = context.resolveTargetPath(relation,
                        rid, null, 0);
                rel = context.getPartPath(path);
            }
        }

        // Key 552 gets 3 for stretched or plain images and 1 for tiled images.
        if (rel != null) {
            if (isTile == false) {
                FillAttrKit.setStyleInt552(attr, 3);
            } else {
                FillAttrKit.setStyleInt552(attr, 1);
            }
            FillAttrKit.setStyleImage185(styleManager, attr, rel); //相对路径
            FillAttrKit.setStyleInt518(attr, 3);
        }
    }

    /**
     * Foreground and background colours are read in turn through the shared helper. Because each
     * parseColor replaces the helper's state, each colour is taken right after its own parse.
     */
    private void applyPatternFill(Element pattFill, SimpleAttributeSet attr) {
        Element e = pattFill;
        String name = e.attributeValue("prst");
        Element fClr = e.element("fgClr");
        ThemeColorParser helper = context.getRelationshipHelper();

        com.android.a.a.g clrFore = null;
        if (fClr != null) {
            helper.parseColor(fClr, null, -1);
            clrFore = helper.getColor();
            helper.getSchemeIndex();
        }

        com.android.a.a.g clrBack = null;
        Element bClr = e.element("bgClr");
        if (bClr != null) {
            helper.parseColor(bClr, null, -1);
            clrBack = helper.getColor();
            helper.getSchemeIndex();
        }

        // A preset name that is not found gives a negative index and is not written; the fill kind
        // 4 is still written below.
        int pattIdx = DrawingMlConverter.findPresetIndex(name);
        if (pattIdx > -1) {
            FillAttrKit.setStyleInt559(attr, pattIdx);
        }
        if (clrFore != null) {
            FillAttrKit.setStyleColor557(attr, clrFore);
        }
        if (clrBack != null) {
            // The background is stored as an RGB integer, while the foreground is stored as a
            // colour object.
            FillAttrKit.setStyleInt558(attr, clrBack.getRGB());
        }
        int type = 4;
        FillAttrKit.setStyleInt518(attr, type);
    }

    /**
     * Handles one child of a line element. The dash preset, solid colour and gradient are written
     * to the shape-line keys, and the join code goes to key 573.
     */
    private void applyLineProperty(Element lineCol, SimpleAttributeSet attr, STAttrStyleManager styleManager) {
        String name = lineCol.getName();
        int fillType = 1;

        if ("prstDash".equals(name)) {
            FillAttrKit.setStyleInt575(attr, runStyle.parsePenDash(lineCol));
            fillType = 0;
        } else if ("solidFill".equals(name)) {
            ThemeColorParser helper = context.getRelationshipHelper();
            helper.parseColor(lineCol, null, -1);
            com.android.a.a.g color = helper.getColor();
            int alpha = helper.getAlpha();
            // The line alpha is stored unchanged, unlike the text solid fill, which turns it into
            // 100 minus the alpha.
            FillAttrKit.setStyleInt526(attr, 1);
            FillAttrKit.setStyleColor527(attr, color);
            FillAttrKit.setStyleFloat528(attr, (float) alpha);
            fillType = 0;
        } else if ("gradFill".equals(name)) {
            applyGradientFill(lineCol, attr, styleManager, MODE_SHAPE);
            fillType = 0;
        } else if ("round".equals(name)) {
            fillType = 0;
        } else if ("bevel".equals(name)) {
            fillType = 1;
        } else if ("miter".equals(name)) {
            fillType = 2;
        } else {
            fillType = 0;
        }
        // Every child rewrites key 573, so the last child wins: a bevel (1) or miter (2) followed
        // by a fill child ends up as 0.
        FillAttrKit.setStyleInt573(attr, fillType);
    }

    private void applyEffectList(Element style, SimpleAttributeSet attr) {
        List list = style.content();
        int size;
        if (list != null) {
            size = list.size();
            for (int ii = 0; ii < size; ii++) {
                Node child1 = (Node) list.get(ii);
                // Node type 1 is the DOM element node type, so text and comment nodes are skipped.
                if (child1.getNodeType() == 1) {
                    applyEffect((Element) child1, attr);
                }
            }
        }
    }

    /**
     * Every child whose name ends in "Fill" is applied with includeSolid set. If several fill
     * children appear, later ones overwrite the keys written by earlier ones.
     */
    private void applyTextFill(Element textFill, STAttrStyleManager styleManager, SimpleAttributeSet attr, RelationResolver relation) {
        List lstChild = textFill.content();
        if (lstChild != null && lstChild.size() > 0) {
            for (Object obj : lstChild) {
                if (obj == null || !(obj instanceof Element)) {
                    continue;
                }
                Element fillProp = (Element) obj;
                String fillname = fillProp.getName();
                if (fillname != null && fillname.endsWith("Fill")) {
                    applyFill(fillProp, fillname, styleManager, attr, relation, true);
                }
            }
        }
    }

    /**
     * After this call the parser cannot be reused, because the helpers dereference both fields.
     */
    public void clear() {
        context = null;
        runStyle = null;
    }

    /**
     * Only rPr, endParaRPr and defRPr are processed. Exceptions are swallowed, so attributes
     * written before a failure stay in attr and the caller is not told.
     */
    public void applyRunProperties(Element e, STAttrStyleManager styleManager, SimpleAttributeSet attr, RelationResolver relation) {
        if (attr == null || e == null) {
            return;
        }
        try {
            String name = e.getName();
            if (!"rPr".equals(name) && !"endParaRPr".equals(name) && !"defRPr".equals(name)) {
                return;
            }
            List lstChild = e.content();
            if (lstChild != null && lstChild.size() > 0) {
                for (Object obj : lstChild) {
                    if (obj == null || !(obj instanceof Element)) {
                        continue;
                    }
                    Element child = (Element) obj;
                    applyShapeProperty(child, styleManager, attr, relation);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Only a bodyPr element is processed. A positive contourW in points is written, and a missing
     * sp3d with a positive width read back through the style manager writes -1 over that width.
     */
    public void applyBodyProperties(Element e, SimpleAttributeSet attr, STAttrStyleManager styleManager) {
        if (e == null) {
            return;
        }

        String name = e.getName();
        if ("bodyPr".equals(name)) {
            Element sp3d = e.element("sp3d");
            float contourW = 0;
            com.android.a.a.g color = null;
            if (sp3d != null) {
                // contourW of 25400 gives 2.0; a missing or zero width writes nothing on this
                // branch.
                contourW = NumberParser2.parseInt(sp3d.attributeValue("contourW"), 0) / 12700.0f;
                Element contourClr = sp3d.element("contourClr");
                if (contourClr != null) {
                    context.getRelationshipHelper().parseColor(contourClr, null, -1);
                    color = context.getRelationshipHelper().getColor();
                }
            }

            if (contourW > 0) {
                FillAttrKit.setStyleFloat525(attr, contourW); // choice: contour width/color under -525/-524, the keys the text effect reads as outerScale/lineColor
            } else if (sp3d == null) {
                float tempBorder = FillAttrKit.getStyleFloat525(styleManager, null, attr);
                if (tempBorder > 0) {
                    FillAttrKit.setStyleFloat525(attr, -1f);
                }
            }

            if (color != null) {
                FillAttrKit.setStyleColor524(attr, color);
            }
        }
    }

    /**
     * Handles props3d the same way as bodyPr but never clears an existing width. e must not be
     * null, since its name is read before any check.
     */
    public void applyScene3d(Element e, SimpleAttributeSet attr, STAttrStyleManager styleManager) {
        String name = e.getName();
        if ("props3d".equals(name)) {
            float contourW = NumberParser2.parseInt(e.attributeValue("contourW"),
                    0) / 12700.0f;
            Element contourClr = e.element("contourClr");
            com.android.a.a.g color = null;
            if (contourClr != null) {
                context.getRelationshipHelper().parseColor(contourClr, null, -1);
                color = context.getRelationshipHelper().getColor();
            }

            if (contourW > 0) {
                FillAttrKit.setStyleFloat525(attr, contourW); // choice: contour width/color under -525/-524, the keys the text effect reads as outerScale/lineColor
            }

            if (color != null) {
                FillAttrKit.setStyleColor524(attr, color);
            }
        }
    }

    /**
     * Uses the same name filter as applyRunProperties but routes children to applyTextEffect. It
     * returns true only when the loop finishes; a null argument, another element name or an
     * exception gives false.
     */
    public boolean applyRunPropertiesSafe(Element e, STAttrStyleManager styleManager, SimpleAttributeSet attr, RelationResolver relation) {
        if (attr == null || e == null) {
            return false;
        }
        boolean ok = false;
        try {
            String name = e.getName();
            if (!"rPr".equals(name) && !"endParaRPr".equals(name) && !"defRPr".equals(name)) {
                return ok;
            }
            List lstChild = e.content();
            if (lstChild != null && lstChild.size() > 0) {
                for (Object obj : lstChild) {
                    if (obj == null || !(obj instanceof Element)) {
                        continue;
                    }
                    Element child = (Element) obj;
                    applyTextEffect(child, styleManager, attr, relation);
                }
            }
            ok = true;
        } catch (Exception ex) {
        }
        return ok;
    }

    /**
     * Routes a single run-property child: fills go to applyFill without solid colours, "ln" to
     * applyLine and "effectLst" to applyEffectList; any other name is ignored.
     */
    public void applyShapeProperty(Element e, STAttrStyleManager styleManager, SimpleAttributeSet attr, RelationResolver relation) {
        String name = e.getName();
        if (name != null && name.endsWith("Fill")) {
            applyFill(e, name, styleManager, attr, relation, false);
        } else if ("ln".equals(name)) {
            applyLine(e, attr, styleManager);
        } else if ("effectLst".equals(name)) {
            applyEffectList(e, attr);
        }
    }

    /**
     * Glow and shadow are applied with inverse set, so alpha becomes 100 minus alpha. textOutline
     * reuses the line handler, and names ending in "3d" or not matched fall through with no
     * effect.
     */
    public void applyTextEffect(Element child, STAttrStyleManager styleManager, SimpleAttributeSet attr, RelationResolver relation) {
        String name = child.getName();
        if ("glow".equals(name)) {
            applyGlow(child, attr, true);
        } else if ("shadow".equals(name)) {
            applyShadow(child, attr, true);
        } else if ("reflection".equals(name)) {
            applyReflection(child, attr);
        } else if ("textOutline".equals(name)) {//text界面中轮廓即描边。
            applyLine(child, attr, styleManager);
        } else if ("textFill".equals(name)) {
            applyTextFill(child, styleManager, attr, relation);
        } else if (name != null && name.endsWith("3d")) {

        }
    }
}
