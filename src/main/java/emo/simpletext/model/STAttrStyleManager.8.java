package emo.simpletext.model;

import emo.commonkit.ColorUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import app.doors.Variable;
import emo.ebeans.ThemeColors;
import emo.g.style.CharAttrs;
import emo.g.style.ParagraphAttrs;
import emo.doc.model.AttributeSet2;
import emo.simpletext.model.DocumentModel;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.layout.CharStyle2;
import emo.simpletext.layout.DualColorAttr;
import emo.simpletext.layout.ElementDecoration;
import emo.simpletext.layout.FrameAttr;
import emo.simpletext.layout.ParaStyle;
import emo.simpletext.layout.SpacingAttr;
import emo.simpletext.layout.TextColorAttr;
import emo.simpletext.layout.TextStyle;
import emo.simpletext.layout.TextStyleSet;
import java.util.ArrayList;

/**
 * This class reads character, paragraph and text-effect attributes by numeric key. Overloads that
 * take a second set or array pass both to getAttribute. Keys that hold an index into an object
 * pool use a negative value to mean unset.
 */
public class STAttrStyleManager {

    /**
     * This filter is static and shared by every instance. The three-argument
     * getTextEffectAttrsForView always passes it.
     */
    public static TextModel attrFilter = new TextModel();
    /**
     * This holds the cached default effect set, which is written only by
     * getTextEffectAttrsForView.
     */
    protected ElementDecoration defaultTextEffectAttrs;
    protected DocumentModel doors;
    protected int editorType;

    public short getTextAdjustWidth(AttributeSet2 ele) {
        return (short) getOtherAttribute(ele, 16428);
    }

    /**
     * Lookup order is the element's own value, then the style indexed by key -307 of customAttr,
     * then the editor default. Integer.MIN_VALUE means unset at each step. A negative index skips
     * the style step. The final cast to short truncates values outside the short range.
     */
    public short getTextAdjustWidth(AttributeSet2 ele, AttributeSet2 customAttr) {
        int v = getAttr(ele.getOtherAttr(), 16428);
        if (v != Integer.MIN_VALUE)
            return (short) v;
        int index = getAttribute(customAttr, -307);
        if (index >= 0) {
            v = getAttr(getStyle(index), 16428);
        }
        return (short) (v == Integer.MIN_VALUE ? getDefault(16428, editorType, doors) : v);
    }

    public int getTextBidiJoint(AttributeSet2 ele) {
        return getAttribute(ele, -145);
    }

    public int getTextBidiJoint(AttributeSet2 ele, AttributeSet2 atr) {
        return getAttribute(ele, atr, -145);
    }

    public int getTextDirection(AttributeSet2 ele) {
        return getTextDirection(ele.getAttributes(doors));
    }

    public int getTextDirection(short[] attrs) {
        return getAttribute(attrs, -362);
    }

    public ElementDecoration getTextEffectAttrsForView(AttributeSet2 elem, AttributeSet2 elem2, short[] src) {
        return getTextEffectAttrsForView(attrFilter, elem, elem2, src);
    }

    public ElementDecoration getTextEffectAttrsForView(TextModel afilter, AttributeSet2 elem,
                                                       AttributeSet2 elem2, short[] src) {
        short[] attrs = elem.getAttributes(doors);
        if (attrs == null) {
            return null;
        }
        short[] par = elem2.getAttributes(doors);
        // 无自身属性时，结果作为默认文字效果缓存
        boolean needTemp = attrs.length == 0 && src == null && getAttr(par, 0) == 0;

        // A cached null is not reused, because the check is for non-null. Such calls rebuild the
        // decoration every time.
        if (needTemp && defaultTextEffectAttrs != null) {
            return defaultTextEffectAttrs;
        }

        ElementDecoration result = null;

        if (elem != null && elem2 != null) {
            // A positive fill type builds a fill. Zero builds an empty style set that only records
            // fillType 0. A negative value adds no styleSet, and result stays null unless a later
            // effect creates it.
            int fillType = FillAttrKit.getLineSpacingOverride(this, elem, elem2);

            if (fillType > 0) {
                result = new ElementDecoration();

                TextStyleSet ts = new TextStyleSet();
                ts.fillType = (byte) fillType;

                if (fillType == 1) {
                    TextColorAttr a = new TextColorAttr();

                    a.color = FillAttrKit.getLineColorAttr(this, elem);
                    int op = FillAttrKit.getBorderAlpha(this, elem);
                    // The scheme color is resolved before transparency is applied, so the alpha
                    // also lands on a scheme color.
                    a.color = getColorFromScheme(a.color, op, elem2);
                    a.transparency = FillAttrKit.getShadowScale(this, elem);
                    a.color = ColorUtil.withTransparency(a.color, (int) a.transparency);
                    // For editor types that use the hyperlink color, the solid fill of hyperlinked
                    // text keeps no color of its own. This override runs last, so it also discards
                    // the scheme and transparency applied above.
                    if (ContentTypeUtil.usesHyperlinkColor(getEditorType())
                            && getHyperLink(elem) != null) {
                        a.color = null;
                    }
                    ts.solidFill = a;
                } else if (fillType == 2) {
                    ParaStyle aThis = new ParaStyle();

                    aThis.pattern = (byte) FillAttrKit.getLinePattern(this, elem);
                    aThis.style = (byte) FillAttrKit.getLineWidthValue(this, elem);
                    aThis.alpha = FillAttrKit.getLineAlpha(this, elem);
                    ts.gradientFill = aThis;

                    int[] colors = FillAttrKit.getGradientColorsAttr(this, elem);
                    if (colors != null && colors.length > 0) {
                        // A null or empty color array leaves colors unset. Each ARGB int is
                        // converted separately, in order.
                        com.android.a.a.g[] gc = new com.android.a.a.g[colors.length];
                        int po = colors.length;
                        for (int i = 0; i < po; i++) {
                            gc[i] = ConstantPool.colorFromArgbInt(colors[i]);
                        }
                        aThis.colors = gc;
                    }
                    aThis.fractions = FillAttrKit.getGradientFractionsAttr(this, elem);
                    aThis.margins = FillAttrKit.getGradientMarginsAttr(this, elem);
                    aThis.stops = FillAttrKit.getGradientStopsAttr(this, elem);
                    ts.gradientFill = aThis;

                } else if (fillType == 3) {
                    CharStyle2 b = new CharStyle2();

                    b.mode = FillAttrKit.getPictureMode(this, elem);
                    b.alignment = FillAttrKit.getPictureAlignment(this, elem);
                    b.flip = (byte) FillAttrKit.getPictureFlip(this, elem);

                    b.spacing = FillAttrKit.getTextSpacingAttr(this, elem);
                    b.secondSpacing = FillAttrKit.getSecondSpacingAttr(this, elem);
                    b.scale = FillAttrKit.getTextScaleAttr(this, elem);
                    b.secondScale = FillAttrKit.getSecondTextScaleAttr(this, elem);
                    b.tileFlag = (byte) FillAttrKit.getPictureTileFlag(this, elem);
                    b.transparency = FillAttrKit.getPictureTransparency(this, elem);
                    // The image name is read only when mode is at least 32 or is negative. Other
                    // modes leave imageName null.
                    b.imageName = (b.mode >= 32 || b.mode < 0) ? FillAttrKit.getFillImageAttr(this, elem) : null;
                    ts.pictureFill = b;
                } else if (fillType == 4) {
                    DualColorAttr pa = new DualColorAttr();
                    pa.pattern = FillAttrKit.getPatternType(this, elem);
                    pa.foreground = FillAttrKit.getFillColorStyle(this, elem);
                    pa.background = FillAttrKit.getSecondFillColorStyle(this, elem);

                    ts.patternFill = pa;
                }
                result.styleSet = ts;

            } else if (fillType == 0) {
                result = new ElementDecoration();
                TextStyleSet ts = new TextStyleSet();
                ts.fillType = (byte) fillType;
                result.styleSet = ts;
            }

            // An outline is added only for a positive outline type, creating result if no fill was
            // built.
            int mark = CharAttrs.getOutlineType(this, elem);
            if (mark > 0) {
                if (result == null) {
                    result = new ElementDecoration();
                }
                FrameAttr fr = new FrameAttr();
                fr.type = mark;
                com.android.a.a.g borderColor = CharAttrs.getOutlineColor(this, elem);
                fr.transparency = CharAttrs.getOutlineTransparency(this, elem);
                fr.color = borderColor;
                int op = CharAttrs.getOutlineColorScheme(this, elem);
                fr.color = getColorFromScheme(fr.color, op, elem2);
                // Transparency is baked into the outline color only for outline type 2. Other
                // positive types keep the transparency in its own field.
                if (mark == 2) {
                    fr.color = ColorUtil.withTransparency(fr.color, (int) fr.transparency);
                }
                fr.innerStyle = CharAttrs.getInnerStyle(this, elem);
                // Widths are stored in points and converted to pixels. A 2 pt inner width becomes
                // 2 * pixelsPerPoint.
                fr.innerWidth = CharAttrs.getInnerWidth(this, elem) * MeasureUtil.pixelsPerPoint;
                fr.outerStyle = CharAttrs.getOuterStyle(this, elem);
                fr.outerWidth = CharAttrs.getOuterWidth(this, elem) * MeasureUtil.pixelsPerPoint;
                fr.joinType = CharAttrs.getJoinType(this, elem);

                fr.headType = CharAttrs.getHeadType(this, elem);
                fr.headSize = CharAttrs.getHeadSize(this, elem);
                fr.tailType = CharAttrs.getTailType(this, elem);
                fr.tailSize = CharAttrs.getTailSize(this, elem);
                result.frame = fr;
            }

            // Any nonzero shadow type, negatives included, adds a spacing attribute.
            int space = ParagraphAttrs.getShadowType(this, elem);
            if (space != 0) {
                if (result == null) {
                    result = new ElementDecoration();
                }
                SpacingAttr sp = new SpacingAttr();
                sp.type = space;
                sp.style = ParagraphAttrs.getShadowStyle(this, elem);
                sp.direction = ParagraphAttrs.getShadowDirection(this, elem);
                sp.distance = ParagraphAttrs.getShadowDistance(this, elem) * MeasureUtil.pixelsPerPoint;
                sp.blur = ParagraphAttrs.getShadowBlur(this, elem) * MeasureUtil.pixelsPerPoint;

                result.spacing = sp;
            }

            int type = ParagraphAttrs.getGlowType(this, elem);
            if (type != 0) {
                if (result == null) {
                    result = new ElementDecoration();
                }
                result.glowType = type;
                result.glowSize = ParagraphAttrs.getGlowSize(this, elem);
                result.glowColor = ParagraphAttrs.getGlowColor(this, elem);
                result.glowColor = getColorFromScheme(result.glowColor, ParagraphAttrs.getGlowColorScheme(this, elem), elem2);
                result.glowTransparency = ParagraphAttrs.getGlowTransparency(this, elem);
            }

            // The outer scale and line color are set only for a positive scale.
            float outer = FillAttrKit.getOuterScale(this, elem, elem2);
            if (outer > 0) {
                if (result == null) {
                    result = new ElementDecoration();
                }
                result.outerScale = outer;
                result.lineColor = FillAttrKit.getLineColorFromAttrs(this, elem, elem2);
            }

            // The reflection size is read even when no reflection is built. A type of 1 takes the
            // solid color path, and any other positive type builds a gradient.
            int releaseType = FillAttrKit.getReflectionFillType(this, elem);
            float reflectSize = FillAttrKit.getReflectionSize(this, elem);

            if (releaseType > 0) {
                if (result == null) {
                    result = new ElementDecoration();
                }
                TextStyle ta = new TextStyle();
                ta.type = (byte) releaseType;

                if (releaseType == 1) {
                    ta.color = FillAttrKit.getReflectionColor(this, elem);
                    int op = FillAttrKit.getAlphaOverride(this, elem);
                    ta.color = getColorFromScheme(ta.color, op, elem2);
                    // The ratio is truncated to int before it is used as transparency.
                    ta.transparency = (int) FillAttrKit.getSpacingRatio(this, elem);
                    ta.color = ColorUtil.withTransparency(ta.color, ta.transparency);
                } else {
                    ParaStyle aThis = new ParaStyle();
                    aThis.pattern = (byte) FillAttrKit.getBlurRadius(this, elem);
                    aThis.style = (byte) FillAttrKit.getGlowRadius(this, elem);
                    aThis.alpha = FillAttrKit.getSoftEdge(this, elem);
                    ta.gradient = aThis;

                    int[] colors = FillAttrKit.getGradientColorArray(this, elem);
                    if (colors != null && colors.length > 0) {
                        com.android.a.a.g[] gc = new com.android.a.a.g[colors.length];
                        int po = colors.length;
                        for (int i = 0; i < po; i++) {
                            gc[i] = ConstantPool.colorFromArgbInt(colors[i]);
                        }
                        aThis.colors = gc;
                    }
                    aThis.fractions = FillAttrKit.getGradientOffsets(this, elem);
                    aThis.margins = FillAttrKit.getGradientFractionArray(this, elem);
                    aThis.stops = FillAttrKit.getGradientAlphaArray(this, elem);
                }
                ta.size = reflectSize * MeasureUtil.pixelsPerPoint;
                ta.offset = FillAttrKit.getReflectionOffset(this, elem);
                ta.blur = FillAttrKit.getReflectionBlur(this, elem);
                ta.opacity = FillAttrKit.getReflectionOpacity(this, elem);
                ta.outlineWidth = FillAttrKit.getTextOutlineWidth(this, elem);
                result.textStyle = ta;
            }

            // This stores the result even when it is null, for example when no effect applies.
            // Because of the check above, a null cache is never returned early.
            if (needTemp) {
                defaultTextEffectAttrs = result;
            }
        } else {
            return defaultTextEffectAttrs;
        }
        return result;
    }

    public int getText_22font_flag(AttributeSet2 ele) {
        return getAttribute(ele, -481);
    }

    public int getText_22font_flag(AttributeSet2 ele, AttributeSet2 atr) {
        return getAttribute(ele, atr, -481);
    }

    public int getTouchedHyperlinkFontColorScheme(AttributeSet2 elem) {
        return getAttribute(elem, -262);
    }

    public int getTouchedHyperlinkFontColorScheme(AttributeSet2 ele, AttributeSet2 atr) {
        return getAttribute(ele, atr, -262);
    }

    public int getTouchedHyperlinkUnderlineColorScheme(AttributeSet2 elem) {
        return getAttribute(elem, -261);
    }

    public int getTouchedHyperlinkUnderlineColorScheme(AttributeSet2 ele, AttributeSet2 atr) {
        return getAttribute(ele, atr, -261);
    }

    /**
     * The value -2147483647 (Integer.MIN_VALUE + 1) means no underline color is set. In that case
     * this returns null instead of converting the value.
     */
    public com.android.a.a.g getUnderlineColor(AttributeSet2 ele) {
        int value = getAttribute(ele, -299);
        return value == -2147483647 ? null : ConstantPool.colorFromArgbInt(value);
    }

    public com.android.a.a.g getUnderlineColor(AttributeSet2 ele, AttributeSet2 atr) {
        int value = getAttribute(ele, atr, -299);
        return value == -2147483647 ? null : ConstantPool.colorFromArgbInt(value);
    }

    public com.android.a.a.g getUnderlineColor(short[] ele, short[]atr, boolean channel) {
        int value = getAttribute(ele, atr, -299, channel);
        return value == -2147483647 ? null : ConstantPool.colorFromArgbInt(value);
    }


    public int getUnderlineColorRGB(AttributeSet2 ele) {
        return getAttribute(ele, -299);
    }

    /**
     * 返回下划线的颜色索引
     */
    public int getUnderlineColorScheme(AttributeSet2 ele) {
        return getAttribute(ele, -266);
    }

    /**
     * 同上
     */
    public int getUnderlineColorScheme(AttributeSet2 ele, AttributeSet2 atr) {
        return getAttribute(ele, atr, -266);
    }

    /**
     * 获取下划线的类型
     */
    public int getUnderlineType(AttributeSet2 ele) {
        return getAttribute(ele, -301);
    }

    public int getUnderlineType(AttributeSet2 ele, AttributeSet2 atr) {
        return getAttribute(ele, atr, -301);
    }

    public int getUnderlineType(short[] ele, short[] atr, boolean channel) {
        return getAttribute(ele, atr, -301, channel);
    }

    /**
     * When no underline color is set, this falls back to the font color. If that is also null, it
     * falls back to ThemeColors.fallbackColor.
     */
    public com.android.a.a.g getUnderlineColorForView(AttributeSet2 ele, AttributeSet2 atr) {
        int value = getAttribute(ele, atr, -299);
        if (value == -2147483647) {
            com.android.a.a.g va = getFontColorForView(ele, atr);
            return va == null ? ThemeColors.fallbackColor : va;
        }
        return ConstantPool.colorFromArgbInt(value);
    }

    public com.android.a.a.g getUnderlineColorForView(short[] ele, short[]atr, boolean channel) {
        int value = getAttribute(ele, atr, -299, channel);
        if (value == -2147483647) {
            com.android.a.a.g va = getFontColorForView(ele, atr, channel, true, false, 0);
            return va == null ? ThemeColors.fallbackColor : va;
        }
        return ConstantPool.colorFromArgbInt(value);
    }

    /**
     * Unlike getUnderlineColorForView, this returns null when no underline color is set.
     */
    public com.android.a.a.g getUnderlineColorForView2(AttributeSet2 ele, AttributeSet2 atr) {
        int value = getAttribute(ele, atr, -299);
        if (value == -2147483647) {
            return null;
        }
        return ConstantPool.colorFromArgbInt(value);
    }


    /**
     * 获取合并字符的东亚字体名
     */
    public String getUnitedAsiaFontName(AttributeSet2 com) {
        return getUnitedAsiaFontName(com.getAttributes(doors));
    }

    /**
     * A negative index means no united font is set, so the method falls back to the ordinary East
     * Asian name. Latin and East Asian united names share the same object pool.
     */
    public String getUnitedAsiaFontName(AttributeSet2 com, AttributeSet2 comp) {
        int v = getAttribute(com, comp, 111);
        if (v < 0) {
            return getAsiaName(com, comp);
        }
        return (String) getObject(536870972, v);
    }


    public String getUnitedAsiaFontName(short[] elem) {
        int v = getAttribute(elem, 111);
        if (v < 0) {
            return getAsiaName(elem);
        }
        return (String) getObject(536870972, v);
    }

    /**
     * The raw integer is widened to float without any scaling.
     */
    public float getUnitedCharAboveLength(AttributeSet2 elem) {
        return getAttribute(elem, -274);
    }

    public float getUnitedCharFontSize(AttributeSet2 elem) {
        return getUnitedCharFontSize(elem.getAttributes(doors));
    }

    /**
     * The size is stored in thousandths, so 12000 gives 12.0.
     */
    public float getUnitedCharFontSize(short[] elem) {
        int size = getAttribute(elem, -276);
        return size / 1000f;
    }

    /**
     * 获取合并字符的缩放比例
     */
    public float getUnitedCharZoom(AttributeSet2 elem) {
        // The zoom is stored in percent, so 150 gives 1.5.
        int size = getAttribute(elem, -275);
        return size / 100f;
    }

    public String getUnitedLatinFontName(AttributeSet2 ele) {
        return getUnitedLatinFontName(ele.getAttributes(doors));
    }

    public String getUnitedLatinFontName(AttributeSet2 ele, AttributeSet2 atr) {
        int v = getAttribute(ele, atr, 110);
        if (v < 0) {
            return getLatinName(ele, atr);
        }
        return (String) getObject(536870972, v);
    }


    public String getUnitedLatinFontName(short[] ele) {
        int v = getAttribute(ele, 110);
        if (v < 0) {
            return getLatinName(ele);
        }
        return (String) getObject(536870972, v);
    }

    /**
     * 获取合并字符的文本
     */
    public String getUnitedText(AttributeSet2 com) {
        // A negative index means the element has no united text.
        int value = getAttribute(com, -6);
        if (value < 0) return null;
        return (String) getObject(536870966, value);
    }

    /**
     * rongcuo1() runs before any sheet data is read. A missing usage list is initialised to {0}
     * and written back before the name table is checked, so the write happens even when this
     * returns null.
     */
    public String[] getUsingStyleNames() {
        rongcuo1();
        int[] use = (int[]) getData(doors.getAuxSheet(), 50, 1);
        if (use == null) {
            use = new int[]{0};
            ModelDataUtil.setRangeValue(doors, doors.getAuxSheet(), 50, 1, use);
        }
        String[] getStyle = (String[]) getData(doors.getAuxSheet(), 50, 0);
        if (getStyle == null) {
            return null;
        }
        ArrayList summary = new ArrayList();
        // Negative entries in the usage list are skipped.
        for (int i = 0; i < use.length; i++) {
            if (use[i] >= 0) {
                summary.add(getStyleName(use[i]));
            }
        }
        String[] style = new String[summary.size()];
        summary.toArray(style);
        return style;
    }

    /**
     * A missing valid-style list defaults to {0, 10} and is stored in the system sheet.
     */
    public String[] getValidStyleNames() {
        rongcuo();
        int[] validStyle = (int[]) getData(doors.getSysSheet(), 19, 4);
        if (validStyle == null) {
            validStyle = new int[]{0, 10};
            setWPSheetData(doors, doors.getSysSheet(), 19, 4, validStyle);
        }
        String[] getStyle = (String[]) getData(doors.getAuxSheet(), 50, 0);
        if (getStyle == null) {
            return null;
        }
        String[] style = new String[validStyle.length];
        int count = 0;
        for (int i = 0; i < validStyle.length; i++) {
            style[i] = getStyleName(validStyle[i]);
            if (style[i] == null) {
                count++;
            }
        }
        // Style indices without a name are dropped. For example, {0, 10, 7} with no name for 7
        // gives two names. The array is copied only when something was dropped.
        if (count > 0) {
            String[] reStyle = new String[style.length - count];
            int j = 0;
            for (int i = 0; i < style.length; i++) {
                if (style[i] != null) {
                    reStyle[j] = style[i];
                    j++;
                }
            }
            return reStyle;
        }

        return style;
    }

    /**
     * 取变量
     */
    public Variable getVaribale(AttributeSet2 com) {
        // A negative index means no variable is attached.
        int value = getAttribute(com, 192);
        if (value < 0) {
            return null;
        }
        return (Variable) getObject(536870985, value);
    }

    public int getVolumePageCount(AttributeSet2 com) {
        return getAttribute(com, -37);
    }

    /**
     * 获取将要删除的制表位
     */
    public float[] getWillDeletedTabset(AttributeSet2 ele) {
        // A negative index means there are no pending tab deletions.
        int v = getAttribute(ele, 104);
        if (v < 0) return null;

        return (float[]) getObject(536870968, v);
    }

    /**
     * This always returns 1, whatever the document.
     */
    public int getZoomFont() {
        return 1;
    }

    public boolean hasLineNumber(AttributeSet2 ele) {
        // Only the exact value 1 counts. Other nonzero values return false.
        return getAttribute(ele, -351) == 1;
    }

    public int hasEmphasisMark(AttributeSet2 elem, AttributeSet2 elem2) {
        return getAttribute(elem, elem2, -279);
    }

    public int hasEmphasisMark(AttributeSet2 ele) {
        return getAttribute(ele, -279);
    }

    public int hasEmphasisMark(short[] src, short[] p, boolean channel) {
        return getAttribute(src, p, -279, channel);
    }

    public boolean isAddNoSpaceForShift(AttributeSet2 com) {
        return isAddNoSpaceForShift(com.getAttributes(doors));
    }

    public boolean isAddNoSpaceForShift(short[] atrr) {
        int a = getAttribute(atrr, -56);
        // Only bit 0 of key -56 is tested.
        return (a & 1) == 1;
    }


    public boolean isAdjustEnglishPunctuationSpace(AttributeSet2 com) {
        return isAdjustEnglishPunctuationSpace(com.getAttributes(doors));
    }

    public boolean isAdjustEnglishPunctuationSpace(short[] atrr) {
        return (getAttribute(atrr, -396, 8) & 1) == 1;
    }

    public boolean isAllowEnglishNewLineInWord(AttributeSet2 ele) {
        return isAllowEnglishNewLineInWord(ele.getAttributes(doors));
    }

    /**
     * Key -318 packs several flags. This method tests the bit with value 2, punctuation overflow
     * tests 4, line-start compression tests 8, and the two auto-fit spacing checks test 0x10 and
     * 0x20.
     */
    public boolean isAllowEnglishNewLineInWord(short[] atts) {
        return (getAttribute(atts, -318, 128) & 2) == 2;
    }

    public boolean isAllowLineStartPuncuationCompress(AttributeSet2 ele) {
        return isAllowLineStartPuncuationCompress(ele.getAttributes(doors));
    }

    public boolean isAllowLineStartPuncuationCompress(short[] atts) {
        return (getAttribute(atts, -318, 512) & 8) == 8;
    }

    /**
     * This always returns false.
     */
    public boolean isAllowMultipage() {
        return false;
    }

    public boolean isAllowPunctuationOverflow(AttributeSet2 ele) {
        return isAllowPunctuationOverflow(ele.getAttributes(doors));
    }

    public boolean isAllowPunctuationOverflow(short[] atts) {
        return (getAttribute(atts, -318, 256) & 4) == 4;
    }

    /**
     * 是否自动调整中英文之间的间距
     */
    public boolean isAutoFitChineseEnglishSpace(AttributeSet2 ele) {
        return isAutoFitChineseEnglishSpace(ele.getAttributes(doors));
    }

    public boolean isAutoFitChineseEnglishSpace(short[] atts) {
        return (getAttribute(atts, -318, 1024) & 0x10) == 16;
    }

    public boolean isAutoFitChineseNumberSpace(AttributeSet2 ele) {
        return isAutoFitChineseNumberSpace(ele.getAttributes(doors));
    }

    public boolean isAutoFitChineseNumberSpace(short[] atts) {
        return (getAttribute(atts, -318, 2048) & 0x20) == 32;
    }

    public boolean isAutoFitRightIndentToGrid(AttributeSet2 ele) {
        return (getAttribute(ele, -320, 16) & 2) == 2;
    }

    /**
     * 是否为自选图形
     */
    public boolean isAutoshape(AttributeSet2 com) {
        // Any non-negative value, zero included, marks an autoshape.
        int value = getOtherAttribute(com, 32732);
        return value >= 0;
    }

    /**
     * Only the lowest bit of key -306 is tested. Other bits do not affect the result.
     */
    public boolean isBold(AttributeSet2 ele) {
        return (getAttribute(ele, -306) & 1) == 1;
    }

    public boolean isBold(AttributeSet2 v, AttributeSet2 v1) {
        return (getAttribute(v, v1, -306) & 1) == 1;
    }

    public boolean isBold(short[] ele, short[] src, boolean channel) {
        return (getAttribute(ele, src, -306, channel) & 1) == 1;
    }

    /**
     * This uses the same lowest-bit rule as isBold, but on key -284.
     */
    public boolean isBoldComplexText(AttributeSet2 ele) {
        return (getAttribute(ele, -284) & 1) == 1;
    }

    public boolean isBoldComplexText(AttributeSet2 v, AttributeSet2 v1) {
        return (getAttribute(v, v1, -284) & 1) == 1;
    }

    public boolean isBoldComplexText(short[] ele, short[] src, boolean channel) {
        return (getAttribute(ele, src, -284, channel) & 1) == 1;
    }

}
