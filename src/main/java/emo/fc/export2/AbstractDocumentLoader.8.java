package emo.fc.export2;

import com.android.a.a.g;
import emo.commonkit.format.NumberParser2;
import app.doors.IntHashtable2;
import emo.fc.convert.StringUtil;
import emo.fc.export.ExceptionLogger;
import emo.fc.html.StyleParser;
import emo.fc.export.UofConstants;
import emo.fc.loader.RunState;
import emo.fc.para.LanguageIds;
import emo.fc.para.ParaAttributes;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.style.TextStyle;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import java.util.HashMap;
import java.util.List;

import orge.dom4j.Element;

public abstract class AbstractDocumentLoader {
    private static final String ELE_Font_字体 = "字体_4128";
    private static final String ELE_WesternFontName_西文字体引用 = "西文字体引用_4129";
    private static final String ELE_AsianFontName_中文字体引用 = "中文字体引用_412A";
    private static final String ELE_SpecialFontName_特殊字体引用 = "特殊字体引用_412B";
    private static final String ELE_DrawWithWesternFirst_是否西文绘制 = "是否西文绘制_412C";
    private static final String ELE_FontSize_字号 = "字号_412D";
    private static final String ELE_SizeOffset_相对字号 = "相对字号_412E";
    private static final String ELE_FontColor_颜色 = "颜色_412F";
    /**
     * Underline color uses the same tag name as font color; the two are told apart only by the
     * parent element they are read from.
     */
    private static final String ELE_UnderlineColor_颜色 = "颜色_412F";
    private static final String ELE_Bold = "是否粗体_4130";
    private static final String ELE_Italic_是否斜体 = "是否斜体_4131";
    private static final String ELE_Highlight_突出显示颜色 = "突出显示颜色_4132";
    private static final String ELE_Border_边框线 = "边框线_4226";
    private static final String ELE_ShadowType_阴影类型 = "阴影类型_C645";
    private static final String ELE_Shading_填充 = "填充_4134";
    private static final String ELE_StrikeType_删除线 = "删除线_4135";
    private static final String ELE_Underline_下划线 = "下划线_4136";
    private static final String ELE_LineType_线型 = "线型_4137";
    private static final String ELE_DashType_虚实 = "虚实_4138";
    private static final String ELE_WordUnderline_是否字下划线 = "是否字下划线_4139";
    private static final String ELE_EmphasisType_着重号 = "着重号_413A";
    private static final String ELE_Type_类型 = "类型_413B";
    private static final String ELE_Hidden_是否隐藏文字 = "是否隐藏文字_413D";
    private static final String ELE_Hollow_是否空心 = "是否空心_413E";
    private static final String ELE_Relief_浮雕 = "浮雕_413F";
    private static final String ELE_Shadow_是否阴影 = "是否阴影_4140";
    private static final String ELE_CapsType_醒目字体类型 = "醒目字体类型_4141";
    private static final String ELE_Offset_位置 = "位置_4142";
    private static final String ELE_OffsetValue_偏移量 = "偏移量_4126";
    private static final String ELE_ScriptType_上下标类型 = "上下标类型_4143";
    private static final String ELE_Zoom_缩放 = "缩放_4144";
    private static final String ELE_CharSpace_字符间距 = "字符间距_4145";
    private static final String ELE_AutoSpaceFontSize_调整字间距 = "调整字间距_4146";
    private static final String ELE_CharSnapToGrid_是否字符对齐网格 = "是否字符对齐网格_4147";
    private static final String ELE_Doubleline_双行合一 = "双行合一_4148";
    private static final String ELE_DoublelineID_标识符 = "标识符_4149";
    private static final String ELE_DoublelinePrefix_前置字符 = "前置字符_414A";
    private static final String ELE_LanguageMark_语言标识 = "语言标识_414C";
    private static final String ELE_ChineseLanguageMark_中文语种标识 = "中文语种标识_414D";
    private static final String ELE_WesternLanguageMark_西文语种标识 = "西文语种标识_414E";
    private static final String ELE_ArabicLanguageMark_阿拉伯语种标识 = "阿拉伯语种标识_414F";
    private static final String ELE_StyleReference_式样引用 = "式样引用_417B";

    public double scale = 1.0;
    public int docType;
    protected IntArrayList basedStyleSet = new IntArrayList();
    protected IntHashtable2 buffer2 = new IntHashtable2(12);
    protected HashMap<Integer, SimpleAttributeSet> styleMap;
    protected AttributeStyleManager docModel;
    protected ParaAttributes borderSetting = new ParaAttributes(24);

    /**
     * Reads the children of a character-properties element into rattr. Each recognised child
     * writes only when its text or attribute has content, so absent properties leave rattr
     * untouched.
     */
    protected void readCharProperties(Element charProperties, SimpleAttributeSet rattr, TextStyle ts) {
        try {
            // Child elements are processed in document order, so a later element of the same kind
            // overrides an earlier one.
            List<Element> result = charProperties.elements();
            if (result == null) {
                return;
            }

            int len = result.size();
            for (int i = 0; i < len; i++) {
                Element p = result.get(i);
                // Null entries are skipped so a single bad child does not stop the rest.
                if (p == null) {
                    continue;
                }
                String name = p.getName();
                if (ELE_Font_字体.equals(name)) {
                    String value = p.attributeValue(ELE_WesternFontName_西文字体引用);
                    if (StringUtil.hasText(value)) {
                        docModel.setLatinName(rattr, lookupFontName(value, 0));
                    }
                    value = p.attributeValue(ELE_AsianFontName_中文字体引用);
                    if (StringUtil.hasText(value)) {
                        docModel.setAsiaName(rattr, lookupFontName(value, 1));
                    }
                    value = p.attributeValue(ELE_SpecialFontName_特殊字体引用);
                    if (StringUtil.hasText(value)) {
                        docModel.setReplaceFontName(rattr, lookupFontName(value, 0));
                    }
                    value = p.attributeValue(ELE_DrawWithWesternFirst_是否西文绘制);
                    if (StringUtil.hasText(value)) {
                        // The attribute says whether to draw western glyphs first, so the far-east
                        // script flag is set to its negation.
                        docModel.setFarEastScript(rattr, !StyleParser.parseBoolean(value));
                    }
                    value = p.attributeValue(ELE_FontSize_字号);
                    if (StringUtil.hasText(value)) {
                        // A size that fails to parse falls back to 12. Sizes outside 1 to 1638 are
                        // skipped entirely rather than clamped.
                        float size = StyleParser.parseFloat(value, 12.0F);
                        if (size >= 1.0F && size <= 1638.0F) {
                            docModel.setFontSize(rattr, size);
                            // For docType 34 the same size is also written as the complex-text
                            // size.
                            if (docType == 34) {
                                docModel.setFontSizeComplexText(rattr, size);
                            }
                        }
                    }
                    // Relative size needs a TextStyle, so it is skipped when ts is null, as from
                    // readStyleReference. The float is truncated, so "99.9" becomes 99, and zero
                    // or negative results are ignored.
                    if (docType == 34 && ts != null) {
                        value = p.attributeValue(ELE_SizeOffset_相对字号);
                        if (StringUtil.hasText(value)) {
                            int percent = (int) StyleParser.parseFloat(value, 100.0F);
                            if (percent > 0) {
                                ts.setRelativeSize(percent);
                            }
                        }
                    }
                    value = p.attributeValue(ELE_FontColor_颜色);
                    if (StringUtil.hasText(value)) {
                        docModel.setFontColor(rattr, StyleParser.parseColor(value));
                    }
                } else if (ELE_Bold.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        docModel.setBold(rattr, StyleParser.parseBoolean(value));
                    }
                } else if (ELE_Italic_是否斜体.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        docModel.setItalic(rattr, StyleParser.parseBoolean(value));
                    }
                } else if (ELE_Highlight_突出显示颜色.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        g color = StyleParser.parseColor(value);
                        if (color != null) {
                            docModel.setHighlightColor(rattr, color);
                        }
                    }
                } else if (ELE_Border_边框线.equals(name)) {
                    String val = p.attributeValue(ELE_ShadowType_阴影类型);
                    if (StringUtil.hasText(val)) {
                        // The shared borderSetting is cleared before each use, so values from a
                        // previous border element do not leak into this one. Only the visible flag
                        // is set: any value other than "none" makes it visible.
                        borderSetting.clear();
                        borderSetting.setVisibleFlag(!"none".equals(val));
                        docModel.setBorderSetting(rattr, borderSetting.toArray());
                    }
                    // The line border is read even when no shadow type is present.
                    docModel.setCharBorder(rattr, readLineBorder((Element) p, null, 0, false));
                } else if (ELE_Shading_填充.equals(name)) {
                    Element shading = (Element) p;
                    docModel.setCharShading(rattr, parseShading(shading));
                } else if (ELE_StrikeType_删除线.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        int type = StyleParser.indexOf(UofConstants.STRIKE_TYPES, value);
                        // Only the first three entries of STRIKE_TYPES are accepted; an unknown
                        // value gives a negative index and is ignored.
                        if (type >= 0 && type < 3) {
                            docModel.setStrikeType(rattr, type);
                        }
                    }
                } else if (ELE_Underline_下划线.equals(name)) {
                    int type = StyleParser.parseUnderline(p.attributeValue(ELE_LineType_线型),
                            p.attributeValue(ELE_DashType_虚实));
                    docModel.setUnderlineType(rattr, type);
                    String color = p.attributeValue(ELE_UnderlineColor_颜色);
                    if (StringUtil.hasText(color)) {
                        docModel.setUnderlineColor(rattr, StyleParser.parseColor(color));
                    }
                    // Word underline applies only when the parsed underline type is 2 and the word
                    // flag is true; the type is then overwritten with 1, so the earlier
                    // setUnderlineType call with 2 is replaced rather than combined.
                    if (type == 2
                            && StyleParser.parseBoolean(p.attributeValue(ELE_WordUnderline_是否字下划线))) {
                        docModel.setUnderlineType(rattr, 1);
                    }
                } else if (ELE_EmphasisType_着重号.equals(name)) {
                    String value = p.attributeValue(ELE_Type_类型);
                    if (StringUtil.hasText(value)) {
                        int type = StyleParser.indexOf(UofConstants.EMPHASIS_TYPES, value);
                        // Only indexes 0 and 1 of EMPHASIS_TYPES are accepted; other values leave
                        // the emphasis mark unchanged.
                        if (type >= 0 && type < 2) {
                            docModel.sethasEmphasisMark(rattr, type);
                        }
                    }
                } else if (ELE_Hidden_是否隐藏文字.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        docModel.setHidden(rattr, StyleParser.parseBoolean(value));
                    }
                } else if (ELE_Hollow_是否空心.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        docModel.setHollow(rattr, StyleParser.parseBoolean(value));
                    }
                } else if (ELE_Relief_浮雕.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        // The third relief value clears both emboss and engrave. Unrecognised text
                        // changes neither.
                        if (UofConstants.RELIEF_TYPES[0].equals(value)) {
                            docModel.setEmboss(rattr, true);
                        } else if (UofConstants.RELIEF_TYPES[1].equals(value)) {
                            docModel.setEngrave(rattr, true);
                        } else if (UofConstants.RELIEF_TYPES[2].equals(value)) {
                            docModel.setEmboss(rattr, false);
                            docModel.setEngrave(rattr, false);
                        }
                    }
                } else if (ELE_Shadow_是否阴影.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        docModel.setShadow(rattr, StyleParser.parseBoolean(value));
                    }
                } else if (ELE_CapsType_醒目字体类型.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        int type = StyleParser.indexOf(UofConstants.CAPS_TYPES, value);
                        if (type >= 0 && type < 3) {
                            docModel.setCapsType(rattr, type);
                        }
                    }
                } else if (ELE_Offset_位置.equals(name)) {
                    Element offset = p.element(ELE_OffsetValue_偏移量);
                    if (offset != null) {
                        String value = offset.getText();
                        if (StringUtil.hasText(value)) {
                            // offset is stored as an int attribute, scaled by 100
                            AttributeTextBuilder.setIntAttribute(rattr, -292,
                                    (int) (StyleParser.limit(StyleParser.parseFloat(value, 0.0F), 1584.0F) * 100.0F));
                        }
                    }
                } else if (ELE_ScriptType_上下标类型.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        int type = StyleParser.indexOf(UofConstants.SCRIPT_TYPES, value);
                        if (type >= 0 && type < 3) {
                            docModel.setScriptType(rattr, type);
                        }
                    }
                } else if (ELE_Zoom_缩放.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        // Zoom is read as a percentage and stored as a fraction, so "150" becomes
                        // 1.5. Values outside 1 to 600, including the default of 100 being
                        // replaced, are never written.
                        float zoom = StyleParser.parseFloat(value, 100.0F);
                        if (zoom >= 1.0F && zoom <= 600.0F) {
                            docModel.setCharZoom(rattr, zoom / 100.0F);
                        }
                    }
                } else if (ELE_CharSpace_字符间距.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        // character spacing is stored as an int attribute, scaled by 100
                        AttributeTextBuilder.setIntAttribute(rattr, -293,
                                (int) (StyleParser.limit((float) (StyleParser.parseFloat(value, 0.0F) * scale), 1584.0F) * 100.0F));
                    }
                } else if (ELE_AutoSpaceFontSize_调整字间距.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        // The auto-space threshold is also scaled. Values outside 0 to 1638 after
                        // scaling are ignored, leaving any earlier value on rattr.
                        float size = (float) (StyleParser.parseFloat(value, 0.0F) * scale);
                        if (size >= 0.0F && size <= 1638.0F) {
                            docModel.setAutoSpaceFontSize(rattr, size);
                        }
                    }
                } else if (ELE_CharSnapToGrid_是否字符对齐网格.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        docModel.setCharSnapToGrid(rattr, StyleParser.parseBoolean(value));
                    }
                } else if (ELE_Doubleline_双行合一.equals(name)) {
                    String value = p.attributeValue(ELE_DoublelineID_标识符);
                    if (StringUtil.hasText(value)) {
                        // An identifier that parses to 0 still turns doubleline on, but no ID is
                        // stored.
                        int id = NumberParser2.parseInt(value, 0);
                        docModel.setDoubleline(rattr, 2);
                        if (id != 0) {
                            docModel.setDoublelineID(rattr, id);
                        }
                        String prefix = p.attributeValue(ELE_DoublelinePrefix_前置字符);
                        // A missing or unknown prefix falls back to bracket type 0.
                        int bracket = StyleParser.indexOf(UofConstants.DOUBLELINE_PREFIXES, prefix);
                        if (bracket == -1) {
                            bracket = 0;
                        }
                        docModel.setKuoHaoType(rattr, bracket);
                    }
                } else if (ELE_LanguageMark_语言标识.equals(name)) {
                    String value = p.attributeValue(ELE_ChineseLanguageMark_中文语种标识);
                    if (StringUtil.hasText(value)) {
                        int lang = LanguageIds.toLanguageId(value);
                        // LanguageIds returns a negative id for unknown codes, and those are
                        // skipped. Each of the three language marks is handled on its own.
                        if (lang > -1) {
                            docModel.setLanguageMark(rattr, lang);
                        }
                    }
                    value = p.attributeValue(ELE_WesternLanguageMark_西文语种标识);
                    if (StringUtil.hasText(value)) {
                        int lang = LanguageIds.toLanguageId(value);
                        if (lang > -1) {
                            docModel.setNoFareastLanguageMark(rattr, lang);
                        }
                    }
                    value = p.attributeValue(ELE_ArabicLanguageMark_阿拉伯语种标识);
                    if (StringUtil.hasText(value)) {
                        int lang = LanguageIds.toLanguageId(value);
                        if (lang > -1) {
                            docModel.setArabicLanguageMark(rattr, lang);
                        }
                    }
                }

            }

        } catch (Exception ex) {
            ExceptionLogger.log(ex);
        }
    }

    /**
     * Resolves the style reference attribute, if any, onto rattr, then reads the element's own
     * character properties.
     */
    protected void readStyleReference(Element property, SimpleAttributeSet rattr, boolean isParaStyle) {
        String value = property.attributeValue(ELE_StyleReference_式样引用);
        if (StringUtil.hasText(value)) {
            SimpleAttributeSet rs;
            int sindex = findStyleIndex(value);
            if (sindex > -1) {
                // For docType 32 paragraph styles, the referenced style's attributes are copied
                // into rattr from the RunState buffered under that index, and no based-style link
                // is recorded. If nothing is buffered for the index, the reference is silently
                // dropped.
                if (docType == 32 && isParaStyle) {
                    RunState st = (RunState) buffer2.get(sindex);
                    if (st != null) {
                        rs = st.model;
                        AttributeTextBuilder.applyStyleFrom(rattr, rs);
                    }
                } else {
                    // In every other case a resolved reference becomes a based-style link.
                    // basedStyleSet collects each index once, so repeated references do not add
                    // duplicates.
                    docModel.setBasedStyle(rattr, sindex);
                    if (!basedStyleSet.contains(sindex)) {
                        basedStyleSet.append(sindex);
                    }
                }
            } else if (docType == 34) {
                // unresolved references fall back to styles kept by name hash
                if (styleMap != null) {
                    // The key is String.hashCode() of the reference text, so two different
                    // reference strings with the same hash would resolve to the same stored style.
                    rs = styleMap.get(value.hashCode());
                    if (rs != null) {
                        AttributeTextBuilder.applyStyleFrom(rattr, rs);
                    }
                }
            }
        }
        // Direct character properties are read after the style has been applied, so they override
        // anything the style set on rattr. A null TextStyle means relative sizes are never applied
        // here.
        readCharProperties(property, rattr, null);
    }
}
