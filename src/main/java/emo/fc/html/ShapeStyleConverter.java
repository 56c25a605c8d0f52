/*
 * Converts DrawingML run property elements into fill, line, shadow, glow and reflection keys on a
 * SimpleAttributeSet. convertRunProperties accepts only rPr, endParaRPr or defRPr and hands each
 * child to convertRunFill. From there, names ending in Fill go to convertFill, ln goes to
 * convertLine and effectLst goes to convertEffects, each of which branches by element name.
 * Colours are parsed by the shared ShapeReader, and every alpha or scheme index is read from its
 * colour state right after the matching parseColor call, so that order must be kept. The preset
 * mapper built in the constructor serves all conversions until clear() drops it.
 */
package emo.fc.html;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.android.a.a.g;
import emo.commonkit.FillAttrKit;
import emo.commonkit.format.NumberParser2;
import emo.fc.ooxml.RelationResolver;
import emo.fc.oox.drawing.DrawingMlConverter;
import emo.fc.oox.drawing.ShapeParser;
import emo.g.style.CharAttrs;
import emo.g.style.ParagraphAttrs;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import org.dom4j.Element;

/**
 * ShapeStyle 转换器，将DrawingML样式映射为内部属性。
 */
public class ShapeStyleConverter {
    /** 上下文 */
    private ShapeReader styleContext;

    /** DrawingML预设映射表 */
    private ShapeParser presetMapper;

    /** 填充模式 */
    private static int MODE_FILL = 0;

    /** 线条模式 */
    private static int MODE_LINE = 1;

    /** 创建样式转换器 */
    public ShapeStyleConverter(ShapeReader context) {
        // The reader's colour state is overwritten by each parseColor, so the alpha read right
        // after a colour belongs only to that colour.
        this.styleContext = context;
        // Once clear() sets this to null, any conversion that reaches the mapper throws, and
        // convertRunProperties silently swallows the exception.
        this.presetMapper = new ShapeParser();
    }

    /**
     * 解析线帽。
     *
     * @param cap 线帽类型字符串
     * @return 线帽类型
     */
    private int parseCap(String cap) {
        // A null or unknown cap maps to -1, which convertLine reads as "leave the cap key unset".
        if ("rnd".equals(cap)) {
            return 1;
        }
        if ("sq".equals(cap)) {
            return 0;
        }
        return "flat".equals(cap) ? 2 : -1;
    }

    /** 应用阴影的缩放与倾斜 */
    private void applyMargins(SimpleAttributeSet attrs, float left, float top, float right, float bottom) {
        // The values are stored in the order given. convertShadow passes the x scale, y scale, x
        // skew and y skew, so the four parameters carry those values and not edge margins.
        CharAttrs.setCharEmphasis(attrs, left);
        CharAttrs.setCharFontScale(attrs, top);
        CharAttrs.setCharEmphasisRatio(attrs, right); // choice: kx under -604, the one shadow key (AttributeTextBuilder's -511..-517, -598, -601..-604) this converter leaves free; -515 holds the distance; RunStyleWriter reads kx from getCharEmphasisRatio
        CharAttrs.setCharFontRatio(attrs, bottom);
    }

    /** 应用平铺偏移、缩放和翻转 */
    private void applyTileRect(SimpleAttributeSet attrs, float tx, float ty, float sx, float sy, String flip) {
        // A value of -1 means the attribute was absent (convertBlipFill's default). Offsets are
        // divided by 12700, the EMUs in a point, so 25400 gives 2. Scales are divided by 1000, so
        // 50000 gives 50.
        if (tx != -1.0f) {
            FillAttrKit.setStyleFloat546(attrs, tx / 12700.0f);
        }
        if (ty != -1.0f) {
            FillAttrKit.setStyleFloat547(attrs, ty / 12700.0f);
        }
        if (sx != -1.0f) {
            FillAttrKit.setStyleFloat548(attrs, sx / 1000.0f);
        }
        if (sy != -1.0f) {
            FillAttrKit.setStyleFloat549(attrs, sy / 1000.0f);
        }
        // Only none, x, y and xy map to 0 to 3; any other text leaves key 551 unset.
        if (flip != null) {
            int flipType = -1;
            if ("none".equals(flip)) {
                flipType = 0;
            } else if ("x".equals(flip)) {
                flipType = 1;
            } else if ("y".equals(flip)) {
                flipType = 2;
            } else if ("xy".equals(flip)) {
                flipType = 3;
            }
            if (flipType != -1) {
                FillAttrKit.setStyleInt551(attrs, flipType);
            }
        }
    }

    /** 应用阴影样式 */
    private void applyShadowStyle(SimpleAttributeSet attrs, int mode, g color, float opacity, float scale, float zOffset, float blur, float offset) {
        // The mode is always written. convertShadow passes the blur radius as zOffset, the
        // direction angle as blur and the distance as offset, so the char offset holds the blur
        // radius, the char width the direction and the char kerning the distance. Its defaults are
        // 0, not -1, so these are written even when the attributes are missing. A positive scale
        // is stored times 100, so 0.5 gives 50.
        CharAttrs.setCharSize(attrs, mode);
        if (color != null) {
            CharAttrs.setCharColor(attrs, color);
        }
        if (opacity != -1.0f) {
            CharAttrs.setCharSpacing(attrs, opacity);
        }
        if (scale > 0.0f) {
            CharAttrs.setCharScale(attrs, scale * 100.0f);
        }
        if (zOffset != -1.0f) {
            CharAttrs.setCharOffset(attrs, zOffset);
        }
        if (blur != -1.0f) {
            CharAttrs.setCharWidth(attrs, blur);
        }
        if (offset != -1.0f) {
            CharAttrs.setCharKerning(attrs, offset);
        }
    }

    /** 转换渐变 */
    private void convertGradient(Element grad, STAttrStyleManager storage, SimpleAttributeSet attrs, int mode) {
        int gradType;
        Element lin = grad.element("lin");
        Element path = grad.element("path");
        Element tileRect = grad.element("tileRect");
        Element gsLst = grad.element("gsLst");
        if (lin != null) {
            // The ang attribute is in 60000ths of a degree, so 5400000 gives 90. A missing ang
            // parses to -1, which gives a negative angle that is not stored.
            float angle = NumberParser2.parseInt(lin.attributeValue("ang"), -1) / 60000.0f;
            if (angle >= 0.0f) {
                if (mode == MODE_FILL) {
                    FillAttrKit.setStyleFloat523(attrs, angle);
                } else if (mode == MODE_LINE) {
                    FillAttrKit.setStyleFloat563(attrs, angle);
                }
            }
            // The angle is truncated for the preset lookup, so a missing ang, about -0.0000167,
            // still looks up preset 0.
            gradType = presetMapper.angleToPresetIndex((int) angle);
            if (gradType != -1) {
                if (mode == MODE_FILL) {
                    FillAttrKit.setStyleInt522(attrs, gradType);
                } else if (mode == MODE_LINE) {
                    FillAttrKit.setStyleInt562(attrs, gradType);
                }
            }
        } else {
            // Without lin no preset is chosen yet, but the path branch below may still set one.
            gradType = -1;
        }
        IntArrayList positions = new IntArrayList();
        ArrayList colors = new ArrayList();
        IntArrayList tints = new IntArrayList();
        IntArrayList shades = new IntArrayList();
        if (gsLst != null) {
            // readGroups fills the four parallel lists from the gsLst stops, one entry per stop
            // for positions and colours.
            this.styleContext.readGroups(gsLst, positions, colors, tints, shades);
        }
        // Empty lists become null arrays, and stops are stored only when both positions and
        // colours exist.
        int[] posArr = positions.size() > 0 ? new int[positions.size()] : null;
        if (posArr != null) {
            posArr = positions.toArray();
        }
        g[] colorArr = colors.size() > 0 ? (g[]) colors.toArray((g[]) new g[colors.size()]) : null;
        float[] tintArr = null;
        if (tints.size() > 0) {
            tintArr = new float[tints.size()];
            for (int i = 0; i < tints.size(); ++i) {
                tintArr[i] = tints.at(i);
            }
        }
        float[] shadeArr = null;
        if (shades.size() > 0) {
            shadeArr = new float[shades.size()];
            for (int i = 0; i < shades.size(); ++i) {
                shadeArr[i] = shades.at(i);
            }
        }
        if (posArr != null && colorArr != null) {
            float[] stops = new float[posArr.length];
            for (int i = 0; i < posArr.length; ++i) {
                // Stop positions are divided by 1000, so a stop at 50000 is stored as 50.
                stops[i] = posArr[i] / 1000.0f;
            }
            int[] colorInts = new int[colorArr.length];
            for (int i = 0; i < colorArr.length; ++i) {
                colorInts[i] = colorArr[i].d();
            }
            // Fill keys 174 to 177 and line keys 179 to 182 take the same four arrays. The tint
            // and shade arrays may be null at this point.
            if (mode == MODE_FILL) {
                FillAttrKit.setStyleInts177(storage, attrs, colorInts);
                FillAttrKit.setStyleFloats174(storage, attrs, tintArr);
                FillAttrKit.setStyleFloats176(storage, attrs, stops);
                FillAttrKit.setStyleFloats175(storage, attrs, shadeArr);
            } else if (mode == MODE_LINE) {
                FillAttrKit.setStyleInts182(storage, attrs, colorInts);
                FillAttrKit.setStyleFloats179(storage, attrs, tintArr);
                FillAttrKit.setStyleFloats181(storage, attrs, stops);
                FillAttrKit.setStyleFloats180(storage, attrs, shadeArr);
            }
        }
        int pathKind;
        if (path != null) {
            String pathType = path.attributeValue("path");
            Element fillRect = path.element("fillToRect");
            int left;
            int top;
            int right;
            int bottom;
            // A missing fillToRect gives a zero rectangle, and so does any side that fails to
            // parse.
            if (fillRect != null) {
                left = NumberParser2.parseInt(fillRect.attributeValue("l"), 0);
                top = NumberParser2.parseInt(fillRect.attributeValue("t"), 0);
                right = NumberParser2.parseInt(fillRect.attributeValue("r"), 0);
                bottom = NumberParser2.parseInt(fillRect.attributeValue("b"), 0);
            } else {
                bottom = 0;
                left = 0;
                top = 0;
                right = 0;
            }
            // Circle maps to 1, rect to 2, shape to 3, and anything else, including no path
            // attribute, to 0.
            if ("circle".equals(pathType)) {
                pathKind = 1;
            } else if ("rect".equals(pathType)) {
                pathKind = 2;
            } else if ("shape".equals(pathType)) {
                pathKind = 3;
            } else {
                pathKind = 0;
            }
            // tileRect values replace fillToRect values only where given. tileRect is used only
            // when a path element exists.
            if (tileRect != null) {
                left = NumberParser2.parseInt(tileRect.attributeValue("l"), left);
                top = NumberParser2.parseInt(tileRect.attributeValue("t"), top);
                right = NumberParser2.parseInt(tileRect.attributeValue("r"), right);
                bottom = NumberParser2.parseInt(tileRect.attributeValue("b"), bottom);
            }
            // For circle and rect paths the preset comes from the rectangle, falling back to 4.
            // This replaces any preset chosen from lin, so a path wins over lin when both appear.
            if (pathKind == 1 || pathKind == 2) {
                gradType = this.presetMapper.getTileRectType(left, top, right, bottom);
                if (gradType == -1) {
                    gradType = 4;
                }
            }
            if (gradType != -1) {
                if (mode == MODE_FILL) {
                    FillAttrKit.setStyleInt522(attrs, gradType);
                } else if (mode == MODE_LINE) {
                    FillAttrKit.setStyleInt562(attrs, gradType);
                }
            }
        } else {
            pathKind = 0;
        }
        // The kind is set to 2, the value this converter writes for gradients, and the path kind
        // is written even when no stops were stored.
        if (mode == MODE_FILL) {
            FillAttrKit.setStyleInt518(attrs, 2);
            FillAttrKit.setStyleInt521(attrs, pathKind);
        } else if (mode == MODE_LINE) {
            FillAttrKit.setStyleInt526(attrs, 2);
            FillAttrKit.setStyleInt561(attrs, pathKind);
        }
    }

    /** 转换特效列表 */
    private void convertEffects(Element effects, SimpleAttributeSet attrs) {
        // Effects are converted in document order, so a later effect that writes the same key
        // overwrites an earlier one.
        List<?> list = effects.elements();
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                this.convertEffect((Element) list.get(i), attrs);
            }
        }
    }

    /** 转换线条 */
    private void convertLine(Element line, SimpleAttributeSet attrs, STAttrStyleManager storage) {
        String w;
        String cmpd;
        // The w attribute, held in cap, is in EMUs: 12700 gives 1 point, and parseInt's fallback
        // of 9525 gives 0.75.
        String cap = line.attributeValue("w");
        if (cap != null) {
            FillAttrKit.setStyleFloat577(attrs, NumberParser2.parseInt(cap, 9525) / 12700.0f);
        }
        if ((cmpd = line.attributeValue("cmpd")) != null) {
            FillAttrKit.setStyleInt576(attrs, this.presetMapper.parseCompoundType(cmpd));
        }
        // The cap attribute, held in w, goes through parseCap, and an unknown value leaves key 574
        // unset.
        if ((w = line.attributeValue("cap")) != null) {
            int cap_int = this.parseCap(w);
            if (cap_int != -1) {
                FillAttrKit.setStyleInt574(attrs, cap_int);
            }
        }
        // Child elements go to convertLineStyle one at a time, and non-element content such as
        // text is skipped.
        List<?> list = line.content();
        if (list != null && list.size() > 0) {
            for (Object obj : list) {
                if (obj == null || !(obj instanceof Element)) continue;
                this.convertLineStyle((Element) obj, attrs, storage);
            }
        }
    }

    /** 转换阴影 */
    private void convertShadow(Element shadow, SimpleAttributeSet attrs, boolean invertOpacity) {
        // Scale stays 0 unless a positive x or y scale is found, and 0 is then not stored by
        // applyShadowStyle.
        float scale = 0.0f;
        String shdwType = shadow.getName();
        int mode = 2;
        if ("outerShdw".equals(shdwType)) {
            mode = 1;
            // Scales are in 100000ths, so 50000 gives 0.5. The 100000 default gives 1.0, so a
            // shadow with no sx still gets a scale of 1. The x scale wins whenever it is positive.
            float sx = NumberParser2.parseInt(shadow.attributeValue("sx"), 100000) / 100000.0f;
            float sy = NumberParser2.parseInt(shadow.attributeValue("sy"), 100000) / 100000.0f;
            if (sx > 0.0f) {
                scale = sx;
            } else if (sy > 0.0f) {
                scale = sy;
            }
            float kx = NumberParser2.parseInt(shadow.attributeValue("kx"), 0) / 1.0E7f;
            float ky = NumberParser2.parseInt(shadow.attributeValue("ky"), 0) / 1.0E7f;
            this.applyMargins(attrs, sx, sy, kx, ky);
            String algn = shadow.attributeValue("algn");
            // The algn attribute goes through the mapper's default anchor lookup into the char
            // format key.
            int underlineType = this.presetMapper.parseAnchorPositionDefault(algn);
            CharAttrs.setCharFormat(attrs, underlineType);
        } else if ("innerShdw".equals(shdwType)) {
            // An inner shadow writes no scale or skew keys, and its mode is 2.
            mode = 2;
            scale = 0.0f;
        } else if ("shadow".equals(shdwType)) {
            float sx = NumberParser2.parseInt(shadow.attributeValue("sx"), 100000) / 100000.0f;
            float sy = NumberParser2.parseInt(shadow.attributeValue("sy"), 100000) / 100000.0f;
            float ox = NumberParser2.parseInt(shadow.attributeValue("kx"), 0) / 1.0E7f;
            float oy = NumberParser2.parseInt(shadow.attributeValue("ky"), 0) / 1.0E7f;
            this.applyMargins(attrs, sx, sy, ox, oy);
            // The default sx of 100000 gives 1.0, so this branch ends in mode 1 unless every scale
            // and skew is given as 0.
            if (sx != 0.0f || sy != 0.0f || ox != 0.0f || oy != 0.0f) {
                mode = 1;
            }
            if (sx > 0.0f) {
                scale = sx;
            } else if (sy > 0.0f) {
                scale = sy;
            }
        } else {
            // Any other shadow name, such as prstShdw, is stored with mode 1 and no scale.
            mode = 1;
            scale = 0.0f;
        }
        g color = this.styleContext.parseColor(shadow);
        int opacityVal = this.styleContext.getColorState().getAlpha(); // choice: getContext and TextBodyConverter's getColorState are one job (the colour reader's scheme index and alpha after parseColor), written once as getColorState
        // Direction is in 60000ths of a degree (2700000 gives 45), and distance is in EMUs divided
        // by 12700 to give points.
        float originPt = NumberParser2.parseInt(shadow.attributeValue("dir"), 0) / 60000.0f;
        float distance = NumberParser2.parseInt(shadow.attributeValue("dist"), 0) / 12700.0f;
        // With invertOpacity the stored value is 100 minus the alpha, so alpha 30 gives 70.
        // convertEffect always passes false.
        float opacity = invertOpacity ? 100.0f - (float) opacityVal : (float) opacityVal;
        // The blur radius is in EMUs, so 38100 gives 3 points.
        float blurRad = NumberParser2.parseInt(shadow.attributeValue("blurRad"), 0) / 12700.0f;
        this.applyShadowStyle(attrs, mode, color, opacity, scale, blurRad, originPt, distance);
    }

    /** 转换填充 */
    private void convertFill(Element fill, String fillType, STAttrStyleManager storage, SimpleAttributeSet attrs, RelationResolver resolver) {
        // The element name picks the branch, and names that match none of them write nothing.
        if ("gradFill".equals(fillType)) {
            this.convertGradient(fill, storage, attrs, 0);
        } else if ("solidFill".equals(fillType)) {
            // The scheme index is reset so that a value left by an earlier colour read cannot pass
            // for this one. The solid fill is stored only when parseColor leaves the index at -1
            // or the reader's mode is 1.
            this.styleContext.getColorState().setSchemeIndex(-1); // choice: colorIndex here is the scheme index TextBodyConverter resets and tests with setSchemeIndex/getSchemeIndex around the same colour read
            g color = this.styleContext.parseColor(fill);
            if (this.styleContext.getColorState().getSchemeIndex() == -1 || this.styleContext.mode == 1) {
                int opacity = this.styleContext.getColorState().getAlpha();
                FillAttrKit.setStyleInt518(attrs, 1);
                FillAttrKit.setStyleColor519(attrs, color);
                FillAttrKit.setStyleFloat520(attrs, (float) opacity);
            }
        } else if ("blipFill".equals(fillType)) {
            this.convertBlipFill(fill, storage, attrs, resolver);
        } else if ("pattFill".equals(fillType)) {
            this.convertPatternFill(fill, attrs);
        } else if ("noFill".equals(fillType)) {
            // noFill writes only kind 0 and leaves any colour keys already set.
            FillAttrKit.setStyleInt518(attrs, 0);
        }
    }

    /** 转换Run填充 */
    private void convertRunFill(Element offset, STAttrStyleManager storage, SimpleAttributeSet attrs, RelationResolver resolver) {
        // Only fills, ln and effectLst are converted, and every other run property child is
        // ignored here.
        String name = offset.getName();
        if (name != null && name.endsWith("Fill")) {
            this.convertFill(offset, name, storage, attrs, resolver);
        } else if ("ln".equals(name)) {
            this.convertLine(offset, attrs, storage);
        } else if ("effectLst".equals(name)) {
            this.convertEffects(offset, attrs);
        }
    }

    /** 转换特效 */
    private void convertEffect(Element effect, SimpleAttributeSet attrs) {
        // Names ending in Shdw go to convertShadow with opacity not inverted, and glow is likewise
        // not reversed.
        String name = effect.getName();
        if (name != null && name.endsWith("Shdw")) {
            this.convertShadow(effect, attrs, false);
        } else if ("reflection".equals(name)) {
            this.convertReflection(effect, attrs);
        } else if ("glow".equals(name)) {
            this.convertGlow(effect, attrs, false);
        }
    }

    /** 转换线条样式 */
    private void convertLineStyle(Element effect, SimpleAttributeSet attrs, STAttrStyleManager storage) {
        // The join key is written for every child, with 0 for anything that is not bevel or miter.
        // So whichever child comes last decides the join: a prstDash after a bevel sets it back to
        // 0.
        int join = 0;
        String name = effect.getName();
        if ("prstDash".equals(name)) {
            FillAttrKit.setStyleInt575(attrs, this.presetMapper.parsePenDash(effect));
        } else if ("solidFill".equals(name)) {
            g color = this.styleContext.parseColor(effect);
            int opacity = this.styleContext.getColorState().getAlpha();
            // A solid line fill writes line kind 1, the colour and the alpha that parseColor left
            // in the colour state.
            FillAttrKit.setStyleInt526(attrs, 1);
            FillAttrKit.setStyleColor527(attrs, color);
            FillAttrKit.setStyleFloat528(attrs, (float) opacity);
        } else if ("gradFill".equals(name)) {
            this.convertGradient(effect, storage, attrs, 1);
        } else if ("round".equals(name)) {
            join = 0;
        } else if ("bevel".equals(name)) {
            join = 1;
        } else if ("miter".equals(name)) {
            join = 2;
        }
        FillAttrKit.setStyleInt573(attrs, join);
    }

    /** 转换发光 */
    private void convertGlow(Element glow, SimpleAttributeSet attrs, boolean reverse) {
        // The glow radius is in EMUs divided by 12700, so 63500 gives 5 points. Glow is stored
        // under paragraph attribute keys, and its radius shares the space-after key with the
        // reflection distance.
        float snapGridX = NumberParser2.parseInt(glow.attributeValue("rad"), 0) / 12700.0f;
        g color = this.styleContext.parseColor(glow);
        int opacity = this.styleContext.getColorState().getAlpha();
        ParagraphAttrs.setOutlineLevel(attrs, 1);
        ParagraphAttrs.setSpaceAfter(attrs, snapGridX);
        ParagraphAttrs.setBackColor(attrs, color);
        ParagraphAttrs.setOpacity(attrs, reverse ? 100 - opacity : opacity);
    }

    /** 转换图片填充 */
    private void convertBlipFill(Element blipFill, STAttrStyleManager storage, SimpleAttributeSet attrs, RelationResolver resolver) {
        boolean tileOrStretch = false;
        Element tile = blipFill.element("tile");
        Element blip = blipFill.element("blip");
        if (tile != null) {
            // Missing tile attributes parse to -1, which applyTileRect treats as absent.
            float tx = StyleParser.parseFloatValue(tile.attributeValue("tx"), -1.0f);
            float ty = StyleParser.parseFloatValue(tile.attributeValue("ty"), -1.0f);
            float sx = StyleParser.parseFloatValue(tile.attributeValue("sx"), -1.0f);
            float sy = StyleParser.parseFloatValue(tile.attributeValue("sy"), -1.0f);
            // The flip attribute, held in algn, goes to applyTileRect. The algn attribute, held in
            // flip, goes to key 550 only when parseAnchorPosition maps it to a value.
            String algn = tile.attributeValue("flip");
            String flip = tile.attributeValue("algn");
            this.applyTileRect(attrs, tx, ty, sx, sy, algn);
            if (flip != null) {
                int alignVal = this.presetMapper.parseAnchorPosition(flip);
                if (alignVal != -1) {
                    FillAttrKit.setStyleInt550(attrs, alignVal);
                }
            }
            tileOrStretch = true;
        }
        String imgPath = null;
        if (blip != null) {
            // The alpha from the blip is written whenever a blip exists, even if its image cannot
            // be resolved.
            FillAttrKit.setStyleInt553(attrs, this.presetMapper.parseAlphaModFix(blip));
            String resId = blip.attributeValue("embed");
            if (resId != null && resolver != null && (imgPath = resolver.getTargetById(resId)) != null) {
                String part;
                // Separators in the resolver path are turned into '/' so that the ../ handling
                // below can split on '/'.
                if ((part = resolver.getPath()).indexOf(File.separatorChar) != -1) {
                    part = part.replace(File.separatorChar, '/');
                }
                // Each leading ../ is dropped along with the last segment of the base. A base of
                // x/y and a target of ../media/p.png become x and media/p.png, which join as
                // x/media/p.png. A base with no '/' loses nothing.
                while (imgPath.startsWith("../")) {
                    int index;
                    imgPath = imgPath.substring(3);
                    if ((index = part.lastIndexOf(47)) == -1) continue;
                    part = part.substring(0, index);
                }
                imgPath = part + "/" + imgPath;
            }
        }
        // The picture keys are written only when a target path was resolved. Key 552 is 3 without
        // a tile and 1 with a tile, and kind 518 is set to 3.
        if (imgPath != null) {
            if (!tileOrStretch) {
                FillAttrKit.setStyleInt552(attrs, 3);
            } else {
                FillAttrKit.setStyleInt552(attrs, 1);
            }
            FillAttrKit.setStyleImage185(storage, attrs, imgPath);
            FillAttrKit.setStyleInt518(attrs, 3);
        }
    }

    /** 转换反射 */
    private void convertReflection(Element reflection, SimpleAttributeSet attrs) {
        // stA is in 1000ths of a percent and is turned into its complement with integer division.
        // The default 100000 gives 0, and 50000 gives 50.
        int stA = 100 - NumberParser2.parseInt(reflection.attributeValue("stA"), 100000) / 1000;
        float blurRad = NumberParser2.parseInt(reflection.attributeValue("blurRad"), 0) / 12700.0f;
        float dist = NumberParser2.parseInt(reflection.attributeValue("dist"), 0) / 12700.0f;
        // endPos divides by 1000, so the default 100000 gives 100. blurRad and dist are EMUs
        // turned into points.
        float endPos = NumberParser2.parseInt(reflection.attributeValue("endPos"), 100000) / 1000.0f;
        ParagraphAttrs.setLeftIndent(attrs, 1);
        // Values outside 0 to 100, such as those from an stA above 100000, leave the right indent
        // key unset.
        if (stA >= 0 && stA <= 100) {
            ParagraphAttrs.setRightIndent(attrs, stA);
        }
        ParagraphAttrs.setSpaceBefore(attrs, endPos);
        ParagraphAttrs.setLineSpacing(attrs, blurRad);
        ParagraphAttrs.setSpaceAfter(attrs, dist);
    }

    /** 转换图案填充 */
    private void convertPatternFill(Element patternFill, SimpleAttributeSet attrs) {
        String esMap = patternFill.attributeValue("prst");
        Element fgClr = patternFill.element("fgClr");
        g foreground = fgClr != null ? this.styleContext.parseColor(fgClr) : null;
        g background = null;
        Element bgClr = patternFill.element("bgClr");
        if (bgClr != null) {
            background = this.styleContext.parseColor(bgClr);
        }
        // An unknown prst gives an index below 0, which is not stored, but the kind is still set
        // to 4 below.
        int pat = DrawingMlConverter.findPresetIndex(esMap);
        if (pat > -1) {
            FillAttrKit.setStyleInt559(attrs, pat);
        }
        if (foreground != null) {
            FillAttrKit.setStyleColor557(attrs, foreground);
        }
        if (background != null) {
            // The background is stored as an int from getRGB, while the foreground keeps the
            // colour object.
            FillAttrKit.setStyleInt558(attrs, background.getRGB());
        }
        FillAttrKit.setStyleInt518(attrs, 4);
    }

    /** 释放资源 */
    public void clear() {
        // Only the mapper is dropped. After this, every conversion through convertRunProperties
        // fails silently and leaves attrs partly or wholly unwritten.
        this.presetMapper = null;
    }

    /** 转换RunProperties */
    public void convertRunProperties(Element element, STAttrStyleManager storage, SimpleAttributeSet attrs, RelationResolver resolver) {
        // A null element or attribute set returns at once and writes nothing.
        if (attrs == null || element == null) {
            return;
        }
        try {
            String name = element.getName();
            if (!("rPr".equals(name) || "endParaRPr".equals(name) || "defRPr".equals(name))) {
                return;
            }
            // Children are dispatched in document order, so a later fill overwrites the keys of an
            // earlier one. An exception stops the remaining children but keeps the keys already
            // written.
            List<?> fillItems = element.elements();
            if (fillItems != null && fillItems.size() > 0) {
                for (Object obj : fillItems) {
                    if (obj == null) continue;
                    this.convertRunFill((Element) obj, storage, attrs, resolver);
                }
            }
        } catch (Exception exception) {
            // suppressed
        }
    }
}
