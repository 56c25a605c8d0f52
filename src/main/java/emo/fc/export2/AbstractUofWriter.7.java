package emo.fc.export2;

import com.android.graphics.awt.ColorValue;
import emo.api.text.model.AttributeSet2;
import emo.api.text.model.Document2;
import emo.commonkit.font.FontNameUtil;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import emo.fc.export.UofConstants;
import emo.simpletext.model.STAttrStyleManager;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

/**
 * 排版数据导出到UOF格式的底层抽象导出器
 */
public abstract class AbstractUofWriter {

    /**
     * 版式文档上下文<br>
     */
    public Document2 layoutContext;

    /**
     * 属性样式管理<br>
     */
    public STAttrStyleManager styleManager;

    /**
     * UOF命名空间<br>
     */
    public Namespace docNamespace;

    /**
     * 当前导出模式<br>
     */
    public int exportMode;

    private boolean autoColorUnderline;

	protected boolean autoSize;
	private IntArrayList cellWriter = null;
	private int doublelineCounter = 0;
	 private int lastIndex = -1;

    /**
     * 为字符节点添加标签
     */
    public void writeCharProperties(Element node, AttributeSet2 attrSet, AttributeSet2 lineAttrSet, boolean ignoreBdrLine) {
        try {
            short[] attrs = attrSet.getAttributes(layoutContext);
            String attr;
            boolean needAdd = false;
            QName elemName;
            String latinFontName = null;
            String asiaFontName = null;
            String compFontName = null;
            String writeForLatin = null;
            String fontsize = null;
            String fontColor = null;
            if (AttributeTextBuilder.contains(attrs, 106)) {
                latinFontName = styleManager.getLatinNameForFC(attrSet);
                needAdd = true;
            }
            if (AttributeTextBuilder.contains(attrs, 107)) {
                asiaFontName = styleManager.getAsiaNameForFC(attrSet);
                needAdd = true;
            }
            if (AttributeTextBuilder.contains(attrs, 109)) {
                compFontName = styleManager.getReplaceFontName(attrSet);
                // The complex-script font name is still written even when it fails the validity
                // check, as long as another font attribute triggered the element.
                if (FontNameUtil.isValid(compFontName))
                    needAdd = true;
            }
            if (AttributeTextBuilder.contains(attrs, -58)) {
                writeForLatin = Boolean.toString(!styleManager.isFarEastScript(attrSet));
                needAdd = true;
            }
            if (AttributeTextBuilder.contains(attrs, -304)) {
                fontsize = Float.toString(styleManager.getFontSize(attrSet));
                needAdd = true;
            }
            // In mode 2 the font colour comes only from resolveBorderColor, and the explicit
            // colour attribute (-303) is ignored. Automatic colour is written only in mode 0, and
            // only when the run has no explicit colour.
            if (exportMode == 2) {
                ColorValue uofColor = resolveBorderColor(attrSet, lineAttrSet, false);
                if (uofColor != null) {
                    fontColor = ColorUtil.toColorString(uofColor);
                    needAdd = true;
                }
            } else if (AttributeTextBuilder.contains(attrs, -303)) {
                ColorValue color = styleManager.getFontColor(attrSet);
                fontColor = ColorUtil.toColorString(color);
                needAdd = true;
            } else if (exportMode == 0 && autoColorUnderline) {
                fontColor = ColorUtil.toColorString(ColorValue.AUTO);
                needAdd = true;
            }
            // The font element is written once, holding every font attribute found above. If
            // nothing set needAdd, no empty font element is written.
            if (needAdd) {
                attr = "\u5B57\u4F53_4128";
                elemName = new QName(attr, docNamespace);
                Element fontElem = node.addElement(elemName);
                if (latinFontName != null) {
                    attr = "\u897F\u6587\u5B57\u4F53\u5F15\u7528_4129";
                    fontElem.addAttribute(attr, getFontResourceId(latinFontName));
                }
                if (asiaFontName != null) {
                    attr = "\u4E2D\u6587\u5B57\u4F53\u5F15\u7528_412A";
                    fontElem.addAttribute(attr, getFontResourceId(asiaFontName));
                }
                if (compFontName != null) {
                    attr = "\u7279\u6B8A\u5B57\u4F53\u5F15\u7528_412B";
                    fontElem.addAttribute(attr, getFontResourceId(compFontName));
                }
                if (writeForLatin != null) {
                    attr = "\u662F\u5426\u897F\u6587\u7ED8\u5236_412C";
                    fontElem.addAttribute(attr, writeForLatin);
                }
                if (fontsize != null) {
                    attr = "\u5B57\u53F7_412D";
                    fontElem.addAttribute(attr, fontsize);
                }
                if (fontColor != null) {
                    attr = "\u989C\u8272_412F";
                    fontElem.addAttribute(attr, fontColor);
                }
            }
            if (AttributeTextBuilder.contains(attrs, -306)) {
                attr = "\u662F\u5426\u7C97\u4F53_4130";
                elemName = new QName(attr, docNamespace);
                node.addElement(elemName).addText(Boolean.toString(styleManager.isBold(attrSet)));
            }
            if (AttributeTextBuilder.contains(attrs, -305)) {
                attr = "\u662F\u5426\u659C\u4F53_4131";
                elemName = new QName(attr, docNamespace);
                node.addElement(elemName).addText(Boolean.toString(styleManager.isItalic(attrSet)));
            }
            if (AttributeTextBuilder.contains(attrs, -287)) {
                attr = "\u7A81\u51FA\u663E\u793A\u989C\u8272_4132";
                elemName = new QName(attr, docNamespace);
                node.addElement(elemName).addText(ColorUtil.toColorString(styleManager.getHighlightColor(attrSet)));
            }
            // A border is written if the run has a character border (51), or if it has 151 and
            // ignoreBdrLine is false. The shadow type is always written with the border, either
            // "right-bottom" or "none".
            if (AttributeTextBuilder.contains(attrs, 51) ||
                    !ignoreBdrLine && AttributeTextBuilder.contains(attrs, 151)) {
                attr = "\u8FB9\u6846\u7EBF_4226";
                elemName = new QName(attr, docNamespace);
                Element border = node.addElement(elemName);
                writeBorder(border, styleManager.getCharBorder(attrSet), -1.0F);
                boolean shad = styleManager.getBorderHasShadow(styleManager.getBorderSetting(attrSet));
                attr = "\u9634\u5F71\u7C7B\u578B_C645";
                border.addAttribute(attr, shad ? "right-bottom" : "none");
            }
            // Shading is written unconditionally, with whatever getCharShading returns; no
            // attribute check is done here.
            writeShading(node, styleManager.getCharShading(attrSet));
            if (AttributeTextBuilder.contains(attrs, -298)) {
                attr = "\u5220\u9664\u7EBF_4135";
                elemName = new QName(attr, docNamespace);
                int type = styleManager.getStrikeType(attrSet);
                // Out-of-range strike types fall back to index 0 so the lookup cannot run past
                // underlineTypes. This method treats 0 to 2 as the valid range.
                if (type < 0 || type > 2)
                    type = 0;
                node.addElement(elemName).addText(UofConstants.underlineTypes[type]);
            }
            if (AttributeTextBuilder.contains(attrs, -301)) {
                attr = "\u4E0B\u5212\u7EBF_4136";
                elemName = new QName(attr, docNamespace);
                Element underline = node.addElement(elemName);
                int type = styleManager.getUnderlineType(attrSet);
                // Only types 0 to 17 get a line style; any other value leaves the underline
                // element without a line style or dash.
                if (type >= 0 && type < 18)
                    applyLineStyle(underline, type);
                // In mode 2 the underline colour is resolved from both the run and the line (third
                // argument true). Otherwise only the run's explicit underline colour is written.
                if (exportMode == 2 && (AttributeTextBuilder.contains(attrs, -299)
                        || AttributeTextBuilder.contains(attrs, -266))) {
                    ColorValue uofColor = resolveBorderColor(attrSet, lineAttrSet, true);
                    if (uofColor != null) {
                        attr = "\u989C\u8272_412F";
                        underline.addAttribute(attr, ColorUtil.toColorString(uofColor));
                    }
                } else if (AttributeTextBuilder.contains(attrs, -299)) {
                    ColorValue color = styleManager.getUnderlineColor(attrSet);
                    attr = "\u989C\u8272_412F";
                    underline.addAttribute(attr, ColorUtil.toColorString(color));
                }
                // Type 1 also marks the underline as applying to characters. The same flag is
                // written in the branch below for line-level underlines.
                if (type == 1) {
                    attr = "\u662F\u5426\u5B57\u4E0B\u5212\u7EBF_4139";
                    underline.addAttribute(attr, "true");
                }
            } else if (AttributeTextBuilder.contains(attrs, -299)
                    || AttributeTextBuilder.contains(attrs, -266)) {
                Element underline = node.addElement(new QName("\u4E0B\u5212\u7EBF_4136", docNamespace));
                int type = styleManager.getUnderlineType(lineAttrSet);
                if (type >= 0 && type < 18)
                    applyLineStyle(underline, type);
                if (exportMode == 2) {
                    ColorValue uofColor = resolveBorderColor(attrSet, lineAttrSet, true);
                    if (uofColor != null) {
                        attr = "\u989C\u8272_412F";
                        underline.addAttribute(attr, ColorUtil.toColorString(uofColor));
                    }
                } else if (AttributeTextBuilder.contains(attrs, -299)) {
                    ColorValue color = styleManager.getUnderlineColor(attrSet);
                    attr = "\u989C\u8272_412F";
                    underline.addAttribute(attr, ColorUtil.toColorString(color));
                }
                if (type == 1) {
                    attr = "\u662F\u5426\u5B57\u4E0B\u5212\u7EBF_4139";
                    underline.addAttribute(attr, "true");
                }
            } else if (exportMode == 0 && autoColorUnderline) {
                Element underline = node.addElement(new QName("\u4E0B\u5212\u7EBF_4136", docNamespace));
                underline.addAttribute("\u7EBF\u578B_4137", UofConstants.borderStyles[1]);
                underline.addAttribute("\u865A\u5B9E_4138", UofConstants.dashStyles[0]);
                underline.addAttribute("\u989C\u8272_412F", "auto");
            }
            if (AttributeTextBuilder.contains(attrs, -279)) {
                int type = styleManager.hasEmphasisMark(attrSet);
                // Emphasis types outside 0 to 1 fall back to 0 to stay inside the emphasisMarks
                // table.
                if (type < 0 || type > 1)
                    type = 0;
                attr = "\u7740\u91CD\u53F7_413A";
                elemName = new QName(attr, docNamespace);
                Element emphasis = node.addElement(elemName);
                attr = "\u7C7B\u578B_413B";
                emphasis.addAttribute(attr, UofConstants.emphasisMarks[type]);
                attr = "\u662F\u5426\u5B57\u7740\u91CD\u53F7_413C";
                emphasis.addAttribute(attr, "true");
            }
            if (AttributeTextBuilder.contains(attrs, -294)) {
                attr = "\u662F\u5426\u9690\u85CF\u6587\u5B57_413D";
                elemName = new QName(attr, docNamespace);
                node.addElement(elemName).addText(Boolean.toString(styleManager.isHidden(attrSet)));
            }
            // 文字修饰：结合行属性中的修饰类型输出空心、浮雕、阴影
            if (AttributeTextBuilder.contains(attrs, -296)) {
                // Reading the line attributes here needs a non-null lineAttrSet whenever the run
                // has decoration -296; a null set throws, and the exception is caught below,
                // cutting short the rest of this method.
                short[] lineAttrs = lineAttrSet.getAttributes(layoutContext);
                int type1 = styleManager.getDecorateType(attrSet);
                if (type1 == 2) {
                    if (AttributeTextBuilder.contains(lineAttrs, -296)) {
                        int type2 = styleManager.getDecorateType(lineAttrSet);
                        if (type2 == 1) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("true");
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("false");
                        } else if (type2 == 3) {
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("false");
                        } else if (type2 == 8 || type2 == 4) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("true");
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[2]);
                        } else {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("true");
                        }
                    } else {
                        node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("true");
                    }
                } else if (type1 == 1) {
                    if (AttributeTextBuilder.contains(lineAttrs, -296)) {
                        int type2 = styleManager.getDecorateType(lineAttrSet);
                        if (type2 == 2) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("false");
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("true");
                        } else if (type2 == 3) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("false");
                        } else if (type2 == 8 || type2 == 4) {
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[2]);
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("true");
                        } else {
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("true");
                        }
                    } else {
                        node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("true");
                    }
                } else if (type1 == 3) {
                    // This branch tests the line set through hasAttribute instead of the lineAttrs
                    // array used by the other branches, so a change to either lookup must keep
                    // them consistent.
                    if (AttributeTextBuilder.hasAttribute(lineAttrSet, -296, layoutContext)) {
                        int type2 = this.styleManager.getDecorateType(lineAttrSet);
                        if (type2 == 2) {
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("true");
                        } else if (type2 == 1) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("true");
                        } else if (type2 == 8 || type2 == 4) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("true");
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[2]);
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("true");
                        } else {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("true");
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("true");
                        }
                    } else {
                        node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("true");
                        node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("true");
                    }
                } else if (type1 == 8) {
                    if (AttributeTextBuilder.contains(lineAttrs, -296)) {
                        int type2 = styleManager.getDecorateType(lineAttrSet);
                        if (type2 == 2) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("false");
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[1]);
                        } else if (type2 == 1) {
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[1]);
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("false");
                        } else if (type2 == 3) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("false");
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[1]);
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("false");
                        } else {
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[1]);
                        }
                    } else {
                        node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[1]);
                    }
                } else if (type1 == 4) {
                    if (AttributeTextBuilder.contains(lineAttrs, -296)) {
                        int type2 = styleManager.getDecorateType(lineAttrSet);
                        if (type2 == 2) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("false");
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[0]);
                        } else if (type2 == 1) {
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[0]);
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("false");
                        } else if (type2 == 3) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("false");
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[0]);
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("false");
                        } else {
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[0]);
                        }
                    } else {
                        node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[0]);
                    }
                } else {
                    if (AttributeTextBuilder.contains(lineAttrs, -296)) {
                        int type2 = styleManager.getDecorateType(lineAttrSet);
                        if (type2 == 2) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("false");
                        } else if (type2 == 1) {
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("false");
                        } else if (type2 == 3) {
                            node.addElement(new QName("\u662F\u5426\u7A7A\u5FC3_413E", docNamespace)).addText("false");
                            node.addElement(new QName("\u662F\u5426\u9634\u5F71_4140", docNamespace)).addText("false");
                        } else if (type2 == 8 || type2 == 4) {
                            node.addElement(new QName("\u6D6E\u96D5_413F", docNamespace)).addText(UofConstants.reliefEffects[2]);
                        }
                    }
                }
            }
            if (AttributeTextBuilder.contains(attrs, -295)) {
                attr = "\u9192\u76EE\u5B57\u4F53\u7C7B\u578B_4141";
                elemName = new QName(attr, docNamespace);
                int type = styleManager.getCapsType(attrSet);
                // Caps types outside 0 to 2 fall back to 0 to stay inside the fontCaseModes table.
                if (type < 0 || type > 2)
                    type = 0;
                node.addElement(elemName).addText(UofConstants.fontCaseModes[type]);
            }
            if (AttributeTextBuilder.contains(attrs, -292)) {
                int type = styleManager.getCharPositionType(attrSet);
                float nPos = styleManager.getCharPosition(attrSet);
                // Position type 2 is written as a negative offset. Example: a position of 3.0 with
                // type 2 becomes "-3.0". The scale is always written as 100.
                if (type == 2)
                    nPos = -nPos;
                attr = "\u4F4D\u7F6E_4142";
                elemName = new QName(attr, docNamespace);
                Element position = node.addElement(elemName);
                attr = "\u504F\u79FB\u91CF_4126";
                position.addElement(new QName(attr, docNamespace)).addText(Float.toString(nPos));
                attr = "\u7F29\u653E\u91CF_4127";
                position.addElement(new QName(attr, docNamespace)).addText(Integer.toString(100));
            }
            if (AttributeTextBuilder.contains(attrs, -297)) {
                attr = "\u4E0A\u4E0B\u6807\u7C7B\u578B_4143";
                elemName = new QName(attr, docNamespace);
                int type = styleManager.getScriptType(attrSet);
                // Script types outside 0 to 2 fall back to 0 to stay inside the scriptPositions
                // table.
                if (type < 0 || type > 2)
                    type = 0;
                node.addElement(elemName).addText(UofConstants.scriptPositions[type]);
            }
            if (AttributeTextBuilder.contains(attrs, -290)) {
                attr = "\u7F29\u653E_4144";
                elemName = new QName(attr, docNamespace);
                // The zoom factor is converted to a percentage and truncated. Example: 0.755
                // becomes 75.
                node.addElement(elemName).addText(Integer.toString((int) (styleManager.getCharZoom(attrSet) * 100)));
            }
            if (AttributeTextBuilder.contains(attrs, -293)) {
                attr = "\u5B57\u7B26\u95F4\u8DDD_4145";
                elemName = new QName(attr, docNamespace);
                int type = styleManager.getCharSpaceType(attrSet);
                float nSpace = styleManager.getCharSpace(attrSet);
                // Spacing type 2 is written as a negative value, which condenses the spacing.
                // Example: 1.5 becomes "-1.5".
                if (type == 2)
                    nSpace = -nSpace;
                node.addElement(elemName).addText(Float.toString(nSpace));
            }
            if (AttributeTextBuilder.contains(attrs, -288)) {
                attr = "\u8C03\u6574\u5B57\u95F4\u8DDD_4146";
                elemName = new QName(attr, docNamespace);
                node.addElement(elemName).addText(Float.toString(styleManager.getAutoSpaceFontSize(attrSet)));
            }
            if (AttributeTextBuilder.contains(attrs, -289)) {
                attr = "\u662F\u5426\u5B57\u7B26\u5BF9\u9F50\u7F51\u683C_4147";
                elemName = new QName(attr, docNamespace);
                node.addElement(elemName).addText(Boolean.toString(styleManager.isCharSnapToGrid(attrSet)));
            }
            String chinaID = null;
            String weastID = null;
            String arabID = null;

            // needAdd is reused here for the language element, so it is reset to avoid inheriting
            // the result of the font section.
            needAdd = false;
            if (AttributeTextBuilder.contains(attrs, -268)) {
                // When the language mark cannot be converted, toLanguageTag is given a default:
                // zh-CN for East Asian, en-US for Western, and ar-SA for Arabic.
                chinaID = ColorUtil.toLanguageTag(styleManager.getLanguageMark(attrSet), "zh-CN");
                needAdd = true;
            }
            if (AttributeTextBuilder.contains(attrs, -371)) {
                weastID = ColorUtil.toLanguageTag(styleManager.getNoFareastLanguageMark(attrSet), "en-US");
                needAdd = true;
            }
            if(AttributeTextBuilder.contains(attrs, -507)) {
                // This cast assumes styleManager is an AttributeStyleManager whenever the Arabic
                // language mark (-507) is present; any other manager throws a ClassCastException,
                // which is caught below.
                arabID = ColorUtil.toLanguageTag(((AttributeStyleManager) styleManager).getArabicLanguageMark(attrSet), "ar-SA");
                needAdd = true;
            }
            if (needAdd) {
                attr = "\u8BED\u8A00\u6807\u8BC6_414C";
                elemName = new QName(attr, docNamespace);
                Element language = node.addElement(elemName);
                if (chinaID != null) {
                    attr = "\u4E2D\u6587\u8BED\u79CD\u6807\u8BC6_414D";
                    language.addAttribute(attr, chinaID);
                }
                if (weastID != null) {
                    attr = "\u897F\u6587\u8BED\u79CD\u6807\u8BC6_414E";
                    language.addAttribute(attr, weastID);
                }
                if (arabID != null) {
                    attr = "\u963F\u62c9\u4f2f\u8bed\u79cd\u6807\u8bc6_414F";
                    language.addAttribute(attr, arabID);
                }
            }

			// The two-lines-in-one element is written only when autoSize is false, and only in
			// export modes 1 and 2; mode 0 never writes it.
			if (!autoSize) {
				if (exportMode == 1 || exportMode == 2) {
					int dbLineWidth = styleManager.getDoubleline(attrSet);
					if (dbLineWidth > 0) {
						Element dbElem = node.addElement(new QName("\u53CC\u884C\u5408\u4E00_4148", docNamespace));
						int kuoHao = styleManager.getKuoHaoType(attrSet);
						// 双行合一：已有标识符则沿用，否则按括号类型分配一个未被占用的标识符
						if (AttributeTextBuilder.contains(attrs, -489)) {
							int id = styleManager.getDoublelineID(attrSet);
							dbElem.addAttribute("标识符_4149", Integer.toString(id));
							// Explicit IDs are recorded here so later generated identifiers avoid
							// them. cellWriter starts out null and is not assigned in this class,
							// so it must be set before this branch runs or the exception is caught
							// and logged.
							cellWriter.append(id);
						} else {
							// A new identifier is started only when the bracket type changes from
							// the previous run, so consecutive runs with the same bracket type
							// share one identifier. Runs from the same group must therefore be
							// written in document order.
							if (kuoHao != lastIndex) {
								doublelineCounter++;
								lastIndex = kuoHao;
							}
							// This skips every identifier already taken by an explicit ID, so a
							// generated identifier never collides with one recorded earlier.
							// Example: if IDs 1 and 2 were appended before and the counter reaches
							// 1, it is advanced to 3.
							while (cellWriter.contains(doublelineCounter)) {
								doublelineCounter++;
							}
							dbElem.addAttribute("标识符_4149", Integer.toString(doublelineCounter));
						}
						// Bracket characters are written only for types 0 through 4; any other
						// type leaves out both the opening and closing attributes.
						if (kuoHao >= 0 && kuoHao <= 4) {
							dbElem.addAttribute("前置字符_414A", UofConstants.openingBrackets[kuoHao]);
							dbElem.addAttribute("后置字符_414B", UofConstants.closingBrackets[kuoHao]);
						}
					} else {
						// A run without two-lines-in-one still advances the counter, so a later
						// group never reuses the identifier of a group that came before this run.
						// lastIndex is left as it is.
						doublelineCounter++;
					}
				}
			}
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }
}
