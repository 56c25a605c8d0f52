package emo.fc.export;

import emo.commonkit.font.FontNameUtil;
import emo.fc.convert.ShapeUtil;
import emo.interfaces.model.text.AttributeSet2;
import emo.interfaces.model.text.Document2;
import emo.simpletext.model.STAttrStyleManager;
import emo.style.IntArrayList;
import emo.wp.model.AttributeTextBuilder;
import orge.dom4j.Element;

/**
 * UOF 写入器抽象基类，包含字符格式的写入逻辑。
 */
public abstract class AbstractUofWriter {

    protected int mode;
    protected Element ownerElement;
    protected Element colorSchemeRoot;
    protected String currentName;
    protected Document2 context;
    protected STAttrStyleManager styleManager;
    protected boolean inGraphicBlock;

    private int adjustWidthId;
    private int lastAdjustWidth;
    private int kuoHaoId;
    private int elementCount2;
    private int lastId;
    private IntArrayList doublelineIdPool;
    private boolean defaultStyle;

    /**
     * 字符格式：字体引用、颜色、删除线、下划线、着重号、边框、阴影、位置、缩放、间距等。
     */
    protected void writeCharFormat(Element parent, AttributeSet2 attr, AttributeSet2 parentAttr) {
        // Any exception thrown while writing is logged and swallowed, so a failure part way
        // through leaves the elements already added under parent in place and the rest of the
        // format unwritten.
        try {
            boolean has = false;
            short[] array = attr.getAttributes(context);
            // The font element is added before its contents are known and is detached again at the
            // end of this block if no attribute was set on it, so parent never keeps an empty font
            // element.
            Element font = XmlElementUtil.addChild(parent, "字体", "t0088", "西文字体引用 中文字体引用 特殊字体引用 西文绘制 字号 相对字号 颜色");

            if (AttributeTextBuilder.hasAttribute(array, 106)) {
                String s = styleManager.getLatinNameForFC(attr);
                s = registerFont(s);
                XmlElementUtil.setAttribute(font, "t0088", "西文字体引用", s);
                has = true;
            }
            if (AttributeTextBuilder.hasAttribute(array, 107)) {
                String s = styleManager.getAsiaNameForFC(attr);
                s = registerFont(s);
                XmlElementUtil.setAttribute(font, "t0088", "中文字体引用", s);
                has = true;
            }
            if (AttributeTextBuilder.hasAttribute(array, 109)) {
                String s = styleManager.getReplaceFontName(attr);
                // The special font reference is registered and written only when the replacement
                // name passes the validity check; otherwise the font element gets no special
                // reference and has stays unchanged.
                if (FontNameUtil.isValidFontName(s)) {
                    s = registerFont(s);
                    XmlElementUtil.setAttribute(font, "t0088", "特殊字体引用", s);
                    has = true;
                }
            }

            if (AttributeTextBuilder.hasAttribute(array, -58)) {
                XmlElementUtil.setAttribute(font, "t0088", "西文绘制", Boolean.toString(!styleManager.isFarEastScript(attr)));
                has = true;
            }

            if (AttributeTextBuilder.hasAttribute(array, -304)) {
                XmlElementUtil.setAttribute(font, "t0088", "字号", String.valueOf(styleManager.getFontSize(attr)));
                has = true;
            }
            String s;
            // In mode 2 the colour is resolved through parentAttr whenever attr holds either the
            // plain colour or the scheme colour, and it is skipped if resolveColor returns null;
            // the other modes read the plain colour only.
            if (mode == 2 && (AttributeTextBuilder.containsAttribute(attr, -303, context)
                    || AttributeTextBuilder.containsAttribute(attr, -7, context))) {
                com.android.a.a.g colorValue = this.resolveColor(attr, parentAttr, false);
                if (colorValue != null) {
                    s = ColorUtil.toColorString(colorValue);
                    XmlElementUtil.setAttribute(font, "t0088", "颜色", s);
                    has = true;
                }
            } else if (AttributeTextBuilder.hasAttribute(array, -303)) {
                s = ColorUtil.toColorString(styleManager.getFontColor(attr));
                XmlElementUtil.setAttribute(font, "t0088", "颜色", s);
                has = true;
            } else if (mode == 0 && defaultStyle) {
                s = ColorUtil.toColorString(com.android.a.a.g.A);
                XmlElementUtil.setAttribute(font, "t0088", "颜色", s);
                has = true;
            }
            if (!has)
                font.detach();

            if (AttributeTextBuilder.hasAttribute(array, -306)) {
                XmlElementUtil.addBooleanChild(parent, "粗体", "t0089", "值", styleManager.isBold(attr));
            }

            if (AttributeTextBuilder.hasAttribute(array, -305)) {
                XmlElementUtil.addBooleanChild(parent, "斜体", "t0090", "值", styleManager.isItalic(attr));
            }

            if (AttributeTextBuilder.hasAttribute(array, -287)) {
                Element highlight = XmlElementUtil.addChild(parent, "突出显示", "t0091", "颜色");
                s = ColorUtil.toColorString(styleManager.getHighlightColor(attr));
                XmlElementUtil.setAttribute(highlight, "t0091", "颜色", s);
            }

            this.writeBorders(parent, attr, 2);

            this.writeShading(parent, attr, 2);

            if (AttributeTextBuilder.hasAttribute(array, -298)) {
                Element strike = XmlElementUtil.addChild(parent, "删除线", "t0094", "类型");
                int strikeType = styleManager.getStrikeType(attr);
                // Strike types outside 0 to 2 are clamped to 0 before indexing underlineTypes,
                // which avoids an out-of-range array index.
                if (strikeType < 0 || strikeType > 2)
                    strikeType = 0;
                s = UofConstants.underlineTypes[strikeType];
                XmlElementUtil.setAttribute(strike, "t0094", "类型", s);
            }
            Element e;
            if (AttributeTextBuilder.hasAttribute(array, -301)) {
                e = XmlElementUtil.addChild(parent, "下划线", "t0095", "线型 虚实 颜色 字下划线");
                int underlineType = styleManager.getUnderlineType(attr);
                // Only underline types 0 to 17 get a line type written; any other value still
                // creates the underline element, without a line type.
                if (underlineType >= 0 && underlineType < 18) {
                    writeLineType(e, underlineType);
                }
                if (mode == 2 && (AttributeTextBuilder.containsAttribute(attr, -299, context)
                        || AttributeTextBuilder.containsAttribute(attr, -266, context))) {
                    com.android.a.a.g colorValue = this.resolveColor(attr, parentAttr, true);
                    if (colorValue != null) {
                        s = ColorUtil.toColorString(colorValue);
                        XmlElementUtil.setAttribute(e, "t0095", "颜色", s);
                    }
                } else if (AttributeTextBuilder.hasAttribute(array, -299)) {
                    s = ColorUtil.toColorString(styleManager.getUnderlineColor(attr));
                    XmlElementUtil.setAttribute(e, "t0095", "颜色", s);
                }
                // Type 1 also marks the underline as words only.
                if (underlineType == 1) {
                    XmlElementUtil.setAttribute(e, "t0095", "字下划线", "true");
                }
            } else if (AttributeTextBuilder.hasAttribute(array, -299) || AttributeTextBuilder.hasAttribute(array, -266)) {
                e = XmlElementUtil.addChild(parent, "下划线", "t0095", "线型 虚实 颜色 字下划线");
                int underlineType = styleManager.getUnderlineType(parentAttr);
                if (underlineType >= 0 && underlineType < 18) {
                    writeLineType(e, underlineType);
                }
                if (mode == 2) {
                    com.android.a.a.g colorValue = this.resolveColor(attr, parentAttr, true);
                    if (colorValue != null) {
                        s = ColorUtil.toColorString(colorValue);
                        XmlElementUtil.setAttribute(e, "t0095", "颜色", s);
                    }
                } else {
                    if (AttributeTextBuilder.hasAttribute(array, -299)) {
                        s = ColorUtil.toColorString(styleManager.getUnderlineColor(attr));
                        XmlElementUtil.setAttribute(e, "t0095", "颜色", s);
                    }
                }
                if (underlineType == 1) {
                    XmlElementUtil.setAttribute(e, "t0095", "字下划线", "true");
                }
            } else if (mode == 0) {
                if (defaultStyle) {
                    e = XmlElementUtil.addChild(parent, "下划线", "t0095", "线型 虚实 颜色 字下划线");
                    XmlElementUtil.setAttribute(e, "t0095", "线型", UofConstants.borderStyles[1]);
                    XmlElementUtil.setAttribute(e, "t0095", "颜色", "auto");
                }
            }

            if (AttributeTextBuilder.hasAttribute(array, -279)) {
                Element emphasis = XmlElementUtil.addChild(parent, "着重号", "t0096", "类型 字着重号");
                int emphasisType = styleManager.hasEmphasisMark(attr);
                // Emphasis values other than 0 and 1 are clamped to 0.
                if (emphasisType < 0 || emphasisType > 1)
                    emphasisType = 0;
                s = UofConstants.emphasisMarks[emphasisType];
                XmlElementUtil.setAttribute(emphasis, "t0096", "类型", s);
            }

            if (AttributeTextBuilder.hasAttribute(array, -294)) {
                XmlElementUtil.addBooleanChild(parent, "隐藏文字", "t0097", "值", styleManager.isHidden(attr));
            }

            if (AttributeTextBuilder.hasAttribute(array, -296)) {
                // Decoration is written relative to the parent: each effect the child adds or
                // removes compared with parentAttr becomes an explicit true or false element.
                // Types 1, 2, 3, 4 and 8 are handled, and 3 counts as 1 and 2 together.
                short[] parentAttrs = parentAttr.getAttributes(context);
                int decorateType = styleManager.getDecorateType(attr);
                Element e1;
                // 按自身与父级的修饰类型组合写出空心、浮雕、阴影
                switch (decorateType) {
                    case 2:
                        if (AttributeTextBuilder.hasAttribute(parentAttrs, -296)) {
                            decorateType = styleManager.getDecorateType(parentAttr);
                            switch (decorateType) {
                                case 1:
                                    XmlElementUtil.addBooleanChild(parent, "空心", "t0098", "值", true);
                                    XmlElementUtil.addBooleanChild(parent, "阴影", "t0100", "值", false);
                                    break;
                                case 3:
                                    XmlElementUtil.addBooleanChild(parent, "阴影", "t0100", "值", false);
                                    break;
                                case 8:
                                case 4:
                                    XmlElementUtil.addBooleanChild(parent, "空心", "t0098", "值", true);
                                    e1 = XmlElementUtil.addChild(parent, "浮雕", "t0099", "类型");
                                    s = UofConstants.reliefEffects[2];
                                    XmlElementUtil.setAttribute(e1, "t0099", "类型", s);
                                    break;
                                default:
                                    XmlElementUtil.addBooleanChild(parent, "空心", "t0098", "值", true);
                            }
                        } else {
                            XmlElementUtil.addBooleanChild(parent, "空心", "t0098", "值", true);
                        }
                        break;
                    case 1:
                        if (AttributeTextBuilder.hasAttribute(parentAttrs, -296)) {
                            decorateType = styleManager.getDecorateType(parentAttr);
                            switch (decorateType) {
                                case 2:
                                    XmlElementUtil.addBooleanChild(parent, "空心", "t0098", "值", false);
                                    XmlElementUtil.addBooleanChild(parent, "阴影", "t0100", "值", true);
                                    break;
                                case 3:
                                    XmlElementUtil.addBooleanChild(parent, "空心", "t0098", "值", false);
                                    break;
                                case 8:
                                case 4:
                                    XmlElementUtil.setAttribute(XmlElementUtil.addChild(parent, "浮雕", "t0099", "类型"), "t0099", "类型",
                                            UofConstants.reliefEffects[2]);
                                    XmlElementUtil.addBooleanChild(parent, "阴影", "t0100", "值", true);
                                    break;
                                default:
                                    XmlElementUtil.addBooleanChild(parent, "阴影", "t0100", "值", true);
                            }
                        } else {
                            XmlElementUtil.addBooleanChild(parent, "阴影", "t0100", "值", true);
                        }
                        break;
                    case 3:
                        // This case checks parentAttr with containsAttribute, while the other
                        // cases check the parent's own array with hasAttribute, so here a
                        // decoration the parent inherits can also count.
                        if (!AttributeTextBuilder.containsAttribute(parentAttr, -296, context)) {
                            XmlElementUtil.addBooleanChild(parent, "空心", "t0098", "值", true);
                            XmlElementUtil.addBooleanChild(parent, "阴影", "t0100", "值", true);
                        } else {
                            decorateType = styleManager.getDecorateType(parentAttr);
                            switch (decorateType) {
                                case 2:
                                    XmlElementUtil.addBooleanChild(parent, "阴影", "t0100", "值", true);
                                    break;
                                case 1:
                                    XmlElementUtil.addBooleanChild(parent, "空心", "t0098", "值", true);
                                    break;
                                case 8:
                                case 4:
                                    XmlElementUtil.addBooleanChild(parent, "空心", "t0098", "值", true);
                                    XmlElementUtil.setAttribute(XmlElementUtil.addChild(parent, "浮雕", "t0099", "类型"), "t0099", "类型",
                                            UofConstants.reliefEffects[2]);
                                    XmlElementUtil.addBooleanChild(parent, "阴影", "t0100", "值", true);
                                    break;
                                default:
                                    XmlElementUtil.addBooleanChild(parent, "空心", "t0098", "值", true);
                                    XmlElementUtil.addBooleanChild(parent, "阴影", "t0100", "值", true);
                            }
                        }
                        break;
                    case 8:
                        if (AttributeTextBuilder.hasAttribute(parentAttrs, -296)) {
                            decorateType = styleManager.getDecorateType(parentAttr);
                            switch (decorateType) {
                                case 2:
                                    XmlElementUtil.addBooleanChild(parent, "空心", "t0098", "值", false);
                                    e1 = XmlElementUtil.addChild(parent, "浮雕", "t0099", "类型");
                                    s = UofConstants.reliefEffects[1];
                                    XmlElementUtil.setAttribute(e1, "t0099", "类型", s);
                                    break;
                                case 1:
                                    XmlElementUtil.setAttribute(XmlElementUtil.addChild(parent, "浮雕", "t0099", "类型"), "t0099", "类型",
                                            UofConstants.reliefEffects[1]);
                                    XmlElementUtil.addBooleanChild(parent, "阴影", "t0100", "值", false);
                                    break;
                                case 3:
                                    XmlElementUtil.addBooleanChild(parent, "空心", "t0098", "值", false);
                                    XmlElementUtil.setAttribute(XmlElementUtil.addChild(parent, "浮雕", "t0099", "类型"), "t0099", "类型",
                                            UofConstants.reliefEffects[1]);
                                    XmlElementUtil.addBooleanChild(parent, "阴影", "t0100", "值", false);
                                    break;
                                default:
                                    e1 = XmlElementUtil.addChild(parent, "浮雕", "t0099", "类型");
                                    s = UofConstants.reliefEffects[1];
                                    XmlElementUtil.setAttribute(e1, "t0099", "类型", s);
                            }
                        } else {
                            e1 = XmlElementUtil.addChild(parent, "浮雕", "t0099", "类型");
                            s = UofConstants.reliefEffects[1];
                            XmlElementUtil.setAttribute(e1, "t0099", "类型", s);
                        }
                        break;
                    case 4:
                        if (AttributeTextBuilder.hasAttribute(parentAttrs, -296)) {
                            decorateType = styleManager.getDecorateType(parentAttr);
                            switch (decorateType) {
                                case 2:
                                    XmlElementUtil.addBooleanChild(parent, "空心", "t0098", "值", false);
                                    XmlElementUtil.setAttribute(XmlElementUtil.addChild(parent, "浮雕", "t0099", "类型"), "t0099", "类型",
                                            UofConstants.reliefEffects[0]);
                                    break;
                                case 1:
                                    XmlElementUtil.setAttribute(XmlElementUtil.addChild(parent, "浮雕", "t0099", "类型"), "t0099", "类型",
                                            UofConstants.reliefEffects[0]);
                                    XmlElementUtil.addBooleanChild(parent, "阴影", "t0100", "值", false);
                                    break;
                                case 3:
                                    XmlElementUtil.addBooleanChild(parent, "空心", "t0098", "值", false);
                                    XmlElementUtil.setAttribute(XmlElementUtil.addChild(parent, "浮雕", "t0099", "类型"), "t0099", "类型",
                                            UofConstants.reliefEffects[0]);
                                    XmlElementUtil.addBooleanChild(parent, "阴影", "t0100", "值", false);
                                    break;
                                default:
                                    e1 = XmlElementUtil.addChild(parent, "浮雕", "t0099", "类型");
                                    s = UofConstants.reliefEffects[0];
                                    XmlElementUtil.setAttribute(e1, "t0099", "类型", s);
                            }
                        } else {
                            e1 = XmlElementUtil.addChild(parent, "浮雕", "t0099", "类型");
                            s = UofConstants.reliefEffects[0];
                            XmlElementUtil.setAttribute(e1, "t0099", "类型", s);
                        }
                        break;
                    // A decoration type the child does not recognise acts as clearing the parent's
                    // effects: each effect the parent has is written as false or reset.
                    default:
                        if (AttributeTextBuilder.hasAttribute(parentAttrs, -296)) {
                            decorateType = styleManager.getDecorateType(parentAttr);
                            switch (decorateType) {
                                case 2:
                                    XmlElementUtil.addBooleanChild(parent, "空心", "t0098", "值", false);
                                    break;
                                case 1:
                                    XmlElementUtil.addBooleanChild(parent, "阴影", "t0100", "值", false);
                                    break;
                                case 3:
                                    XmlElementUtil.addBooleanChild(parent, "空心", "t0098", "值", false);
                                    XmlElementUtil.addBooleanChild(parent, "阴影", "t0100", "值", false);
                                    break;
                                case 8:
                                case 4:
                                    e1 = XmlElementUtil.addChild(parent, "浮雕", "t0099", "类型");
                                    s = UofConstants.reliefEffects[2];
                                    XmlElementUtil.setAttribute(e1, "t0099", "类型", s);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                }

            }

            if (AttributeTextBuilder.hasAttribute(array, -295)) {

                int caseType = styleManager.getCapsType(attr);
                // Caps types outside 0 to 2 are clamped to 0.
                if (caseType < 0 || caseType > 2)
                    caseType = 0;

                s = UofConstants.fontCaseModes[caseType];
                XmlElementUtil.setAttribute(XmlElementUtil.addChild(parent, "醒目字体", "t0101", "类型"), "t0101", "类型", s);
            }

            if (AttributeTextBuilder.hasAttribute(array, -292)) {
                int type = styleManager.getCharPositionType(attr);
                float f = styleManager.getCharPosition(attr);
                // Position type 2 negates the offset, so a value of 3 with type 2 is written as
                // "-3.0 100".
                if (type == 2) {
                    f = -f;
                }
                XmlElementUtil.setText(XmlElementUtil.addChild(parent, "位置", "t0102"), Float.toString(f) + " 100");
            }

            if (AttributeTextBuilder.hasAttribute(array, -290)) {
                float f = styleManager.getCharZoom(attr);
                // The zoom factor is written as a whole percentage, truncated: 0.755 becomes 75.
                XmlElementUtil.setText(XmlElementUtil.addChild(parent, "缩放", "t0103"), Integer.toString((int) (f * 100)));
            }

            if (AttributeTextBuilder.hasAttribute(array, -293)) {
                int type = styleManager.getCharSpaceType(attr);
                float f = styleManager.getCharSpace(attr);
                // As with position, spacing type 2 is written as a negative value.
                if (type == 2) {
                    f = -f;
                }
                XmlElementUtil.setText(XmlElementUtil.addChild(parent, "字符间距", "t0104"), Float.toString(f));
            }

            if (AttributeTextBuilder.hasAttribute(array, -288)) {
                float f = styleManager.getAutoSpaceFontSize(attr);
                XmlElementUtil.setText(XmlElementUtil.addChild(parent, "调整字间距", "t0105"), Float.toString(f));
            }

            if (AttributeTextBuilder.hasAttribute(array, -289)) {
                boolean b = styleManager.isCharSnapToGrid(attr);
                XmlElementUtil.addBooleanChild(parent, "字符对齐网格", "t0106", "值", b);
            }

            if (AttributeTextBuilder.hasAttribute(array, -297)) {
                e = XmlElementUtil.addChild(parent, "上下标", "t0205", "值");
                int orientation = styleManager.getScriptType(attr);
                // Script types outside 0 to 2 are clamped to 0.
                if (orientation < 0 || orientation > 2) {
                    orientation = 0;
                }
                s = UofConstants.scriptPositions[orientation];
                XmlElementUtil.setAttribute(e, "t0205", "值", s);
            }

            // Inside a graphic block only the mode 2 colour scheme index is written, under its own
            // extension root; double-line text and the adjust-width references belong to the other
            // branch only.
            if (inGraphicBlock) {
                if (mode == 2) {
                    if (AttributeTextBuilder.hasAttribute(array, -7)) {
                        int schemeIdx = styleManager.getFontColorScheme(attr);
                        // Only scheme indices 0 to 7 are written; any other value is dropped with
                        // no fallback.
                        if (schemeIdx >= 0 && schemeIdx <= 7) {
                            // The extension root is created lazily on first use and then reused by
                            // later calls on this writer.
                            if (colorSchemeRoot == null) {
                                colorSchemeRoot = addExtension("简报制作样式中的颜色索引");
                            }
                            Element colorRef = XmlElementUtil.addChild(colorSchemeRoot, "句属性", "w0027", "引用 序号");
                            XmlElementUtil.setAttribute(colorRef, "w0027", "引用", currentName);
                            e = XmlElementUtil.addChild(colorRef, "颜色索引", "w0030", "值");
                            XmlElementUtil.setAttribute(e, "w0030", "值", Integer.toString(schemeIdx));
                        }
                    }
                }
            } else {
                if (mode == 1 || mode == 2) {
                    if (styleManager.getDoubleline(attr) > 0) {
                        Element e1 = XmlElementUtil.addChild(parent, "双行合一", "t0214", "标识符 前置字符 后置字符");
                        int kuoHaoType = styleManager.getKuoHaoType(attr);
                        // An explicit double-line id is written as it stands and recorded in
                        // doublelineIdPool, so generated ids later skip it.
                        if (AttributeTextBuilder.hasAttribute(array, -489)) {
                            int id = styleManager.getDoublelineID(attr);
                            XmlElementUtil.setAttribute(e1, "t0214", "标识符", Integer.toString(id));
                            doublelineIdPool.append(id);
                        } else {
                            // Without an explicit id, a new generated id starts whenever the
                            // bracket type differs from the previous run's type; consecutive runs
                            // with the same bracket type share one id.
                            if ((kuoHaoType != lastId)) {
                                kuoHaoId++;
                                lastId = kuoHaoType;
                            }
                            // The generated id is advanced past every id already taken explicitly,
                            // so the two kinds of ids never collide.
                            while (doublelineIdPool.contains(kuoHaoId)) {
                                kuoHaoId++;
                            }
                            XmlElementUtil.setAttribute(e1, "t0214", "标识符", Integer.toString(kuoHaoId));
                        }

                        // Bracket characters are written only for types 1 to 4; type 0 and values
                        // out of range leave the identifier without brackets.
                        if (kuoHaoType > 0 && kuoHaoType <= 4) {
                            XmlElementUtil.setAttribute(e1, "t0214", "前置字符", UofConstants.openingBrackets[kuoHaoType]);
                            XmlElementUtil.setAttribute(e1, "t0214", "后置字符", UofConstants.closingBrackets[kuoHaoType]);
                        }
                    } else {
                        // A run without double-line formatting still advances the counter, so
                        // double-line groups on either side of it get different ids.
                        kuoHaoId++;
                    }

                    if (mode == 1) {
                        Element adjustRef = null;
                        boolean has2 = false;

                        // Adjust width is read from the other-attribute array, not from the main
                        // array.
                        if (AttributeTextBuilder.hasAttribute(attr.getOtherAttr(), 16428)) {
                            short adjustWidth = styleManager.getTextAdjustWidth(attr);
                            if (adjustWidth > 0) {
                                has2 = true;
                                // The element is built detached from any parent and is attached
                                // under the sentence reference below only once that reference
                                // exists.
                                adjustRef = XmlElementUtil.addChild(null, "调整宽度", "w0029", "标识符 宽度");
                                // Consecutive runs with the same positive width share one
                                // identifier; a different width or a run without the attribute
                                // moves to a new one. For widths 200, 200, 300 the ids run n, n,
                                // n+1.
                                if (adjustWidth == lastAdjustWidth) {
                                    XmlElementUtil.setAttribute(adjustRef, "w0029", "标识符", Integer.toString(adjustWidthId));
                                } else {
                                    adjustWidthId++;
                                    XmlElementUtil.setAttribute(adjustRef, "w0029", "标识符", Integer.toString(adjustWidthId));
                                    lastAdjustWidth = adjustWidth;
                                }
                                XmlElementUtil.setAttribute(adjustRef, "w0029", "宽度", Integer.toString(adjustWidth));
                            }
                        } else {
                            // A run without adjust width also resets lastAdjustWidth, so an equal
                            // width that follows starts a new identifier instead of joining the
                            // earlier group.
                            adjustWidthId++;
                            lastAdjustWidth = 0;
                        }
                        if (has2) {
                            // The owner extension is created on first need and shared by every
                            // later sentence reference written by this writer.
                            if (ownerElement == null) {
                                ownerElement = addExtension(null);
                            }
                            Element e1 = XmlElementUtil.addChild(ownerElement, "句属性", "w0027", "引用 序号");
                            XmlElementUtil.setAttribute(e1, "w0027", "引用", currentName);
                            // The index written is elementCount2 as it stands; this method never
                            // changes it.
                            XmlElementUtil.setAttribute(e1, "w0027", "序号", Integer.toString(elementCount2));
                            if (adjustRef != null) {
                                e1.add(adjustRef);
                            }
                        }

                    } else {
                        int schemeIdx;
                        Element colorRef = null;
                        boolean has3 = false;

                        // The scheme index is read only when the scheme attribute is present, and
                        // only values 0 to 7 produce a reference.
                        if (AttributeTextBuilder.hasAttribute(array, -7) && (schemeIdx = styleManager.getFontColorScheme(attr)) >= 0 && schemeIdx <= 7) {
                            has3 = true;
                            colorRef = XmlElementUtil.addChild(null, "颜色索引", "w0030", "值");
                            XmlElementUtil.setAttribute(colorRef, "w0030", "值", Integer.toString(schemeIdx));
                        }
                        if (has3) {
                            if (ownerElement == null) {
                                ownerElement = addExtension(null);
                            }
                            Element e1 = XmlElementUtil.addChild(ownerElement, "句属性", "w0027", "引用 序号");
                            XmlElementUtil.setAttribute(e1, "w0027", "引用", currentName);
                            XmlElementUtil.setAttribute(e1, "w0027", "序号", Integer.toString(elementCount2));
                            if (colorRef != null) {
                                e1.add(colorRef);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

}
