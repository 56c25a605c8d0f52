package emo.fc.html;

import emo.commonkit.ChartAttributes;
import emo.commonkit.MeasureUtil;
import emo.commonkit.link.FileLink;
import emo.commonkit.link.LinkHandler;
import app.doors.AttributeTable;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.editor.view.ViewContext;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import emo.pg.model.group.PageModel;
import emo.pg.model.shape.TextAnimation;
import emo.style.PictureObject;
import app.wp.control.TextObject;
import java.text.NumberFormat;
import java.util.HashMap;
import orge.dom4j.Element;
import orge.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class VmlShapeWriter {
    protected HtmlExporter3 context;
    protected boolean convertToGif;

    private HtmlExporter groupHolder;
    private AnchorHolder anchorHolder;
    private HtmlExporter4 primaryHolder;
    private HtmlExporter5 defaultTextAlign;

    private int docType;

    private int imageCounter;
    private int currentIndex;
    private EditableObject shape;
    private PageModel pageModel;
    private ViewContext context2;
    private HashMap<String, String> attrCache;

    private void addShapeType(Element shapeEl, int type, EditableObject tbo) {
        String typeName = null;
        try {
            // When there is no page model, the zoom defaults to 4. That value matches no branch,
            // so the type passes through unchanged.
            int zoom = pageModel != null ? pageModel.getZoom() : 4;

            // 处理文本框式样
            if (zoom == 1) {
                if (type == 10) {
                    type = 16;
                } else if (type == 3) {
                    type = 15;
                }
            } else if (zoom == 0) {
                if (type == 1) {
                    type = 13;
                } else if (type == 2) {
                    type = 14;
                }
            } else if (zoom == 3) {
                if (type == 4) {
                    type = 11;
                } else if (type == 5) {
                    type = 14;
                }
            } else if (zoom == 5) {
                if (type == 12) {
                    type = 14;
                }
            }

            // An out-of-range type throws here. The exception is logged, typeName stays null, and
            // no "type" attribute is written, but the preset position is still added.
            typeName = PresetTables.placeholderTypes[type];
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        if (typeName != null) {
            // 文本预设
            SolidObjectEditor solidObject = tbo.getSolidObject();
            // A type-22 preset whose solid object is a picture with an image is removed from its
            // parent element, and nothing more is written for it.
            if (PresetTables.placeholderTypes[22].equals( typeName) && solidObject != null
                    && solidObject instanceof PictureObject
                    && (((PictureObject) solidObject).getImage() != null)) {
                // 跳过图片类预设文本
                shapeEl.getParent().remove(shapeEl);
                return;
            } else
                shapeEl.addAttribute("type", typeName);
        }
        // 处理预设的层位置
        int predefinedPos = shape.getPresetPosition();
        // A negative preset position means none is set.
        if (predefinedPos >= 0)
            shapeEl.addAttribute("position", String.valueOf(predefinedPos));
    }

    /*
     *  添加文本环绕
     */
    private void addWrap(Element shapeEl, EditableObject tbo) {
        try {
            String k2 = "type";
            String v2 = null;
            String k3 = "side";
            String v3 = null;
            // layout type
            byte mode = tbo.getLayoutType();
            // Layout modes 0 and 2 both map to "square". Any mode not listed here writes no wrap
            // element at all.
            switch (mode) {
                case 0:
                    v2 = "square";
                    break;
                case 1:
                    v2 = "tight";
                    break;
                case 2:
                    v2 = "square";
                    break;
                case 3:
                    v2 = "topAndBottom";
                    break;
                case 6:
                    v2 = "none";
                    break;
            }
            // 再判断文本可以环绕的边
            byte splitMode = tbo.getWrapTextType();
            switch (splitMode) {
                case 1:
                    v3 = "left";
                    break;
                case 2:
                    v3 = "right";
                    break;
                case 3:
                    v3 = "largest";
                    break;
            }
            Element subEl = null;
            if (v2 != null) {
                subEl = shapeEl.addElement( new QName( "wrap", context.wordNs));
                subEl.addAttribute(k2, v2);
            }
            // A wrap side is only written when a wrap element exists. Without a layout type the
            // side is dropped.
            if (v3 != null && subEl != null)
                subEl.addAttribute(k3, v3);
        } catch (Exception e) {

            ShapeUtil.logException(e);
        }
    }

    private void addAnimation(Element shapeEl, TextAnimation animation) {
        Element effEl = shapeEl.addElement(new QName( "ANIMATION", context.pptNs));
        // getAnimationEffect is expected to return at least two entries: the effect name and then
        // its direction.
        String[] propnames = getAnimationEffect(animation.getEffect(),
                animation.getEffectOption());
        String valEffect = propnames[0];
        String valDirect = propnames[1];

        effEl.addAttribute("number", "2");
        effEl.addAttribute("delay", String.valueOf(0.0F));
        effEl.addAttribute("type", "object");
        effEl.addAttribute("effect", valEffect);
        effEl.addAttribute("direction", valDirect);
        effEl.addAttribute("flag", "17408");
    }

    /**
     * 添加文本框式样。
     * 将 rotation 转换为 "mso-rotate" 属性。
     * 添加自动调整文本大小的属性值。
     */
    private void addTextBoxStyle(Element shapeEl, Element wtextEl) {

        Element ifEl = wtextEl;
        SolidObjectEditor solidObject = shape.getSolidObject();
        // Only content of type 7 keeps the textbox element. Any other content falls through to the
        // end, where the textbox element is removed.
        if (solidObject != null && solidObject.getContentType() == 7) {
            AttributeTable table = shape.getDocument().getModel().getAttributeTable();
            int nid = shape.getNodeId();
            int index = shape.getAttributeIndex();
            // The textbox id is the shape id offset by 848.
            wtextEl.addAttribute("id", String.valueOf(shape.getShapeId() + 848));
            // 浮点数转化为毫米
            float leftMargin = ChartAttributes.getOffset(table, nid, index);
            float topMargin = ChartAttributes.getGap(table, nid, index);
            float rightMargin = ChartAttributes.getSpacing(table, nid, index);
            float botMargin = ChartAttributes.getSize(table, nid, index);
            String insetToken = "";
            boolean is_0_token = true;
            NumberFormat format = NumberFormat.getInstance();
            if (leftMargin >= 0) {
                // Each margin is in points and is written in millimetres as points times 25.4 /
                // 72. For example, 7.2pt gives 2.54mm. A negative margin leaves its slot empty but
                // keeps the comma, so the four positions stay aligned.
                insetToken += format.format(leftMargin * 25.4d / 72f) + "mm,";
                is_0_token = false;
            } else {
                insetToken += ",";
            }
            if (topMargin >= 0) {
                insetToken += format.format(topMargin * 25.4d / 72f) + "mm,";
                is_0_token = false;
            } else {
                insetToken += ",";
            }
            if (rightMargin >= 0) {
                insetToken += format.format(rightMargin * 25.4d / 72f) + "mm,";
                is_0_token = false;
            } else {
                insetToken += ",";
            }
            if (botMargin >= 0) {
                insetToken += format.format(botMargin * 25.4d / 72f) + "mm";
                is_0_token = false;
            } else {
                // The bottom slot adds a comma only when it is negative, so the token then ends in
                // a comma that the other path does not produce.
                insetToken += ",";
            }
            // When all four margins are negative, an explicit zero inset is written instead of a
            // token made only of commas.
            if (is_0_token) {
                wtextEl.addAttribute("inset", "0,0,0,0");
                wtextEl.addAttribute(new QName( "insetmode", context.officeNs), "custom");
            } else {
                wtextEl.addAttribute("inset", insetToken);
                wtextEl.addAttribute(new QName( "insetmode", context.officeNs), "custom");
            }
            // 使用显式地锚定方向
            int valign = ChartAttributes.getKind(table, nid, index);
            String anchor = null;
            if (valign != -1) {
                switch (valign) {
                    case 0:
                        anchor = "top";
                        break;
                    case 1:
                        anchor = "middle";
                        break;
                    case 2:
                        anchor = "bottom";
                        break;
                    case 3:
                        anchor = "top-center";
                        break;
                    case 4:
                        anchor = "middle-center";
                        break;
                    case 5:
                        anchor = "bottom-center";
                        break;
                }
            }

            // 在此进行主轴方向的处理
            int halign = ChartAttributes.getLayout(table, nid, index);
            // "vertical" is the default flow. Cases 2 and 5 keep it and add only an alternate
            // flow, case 3 keeps it unchanged, and unknown codes or -1 drop the layout flow.
            String pfv = "vertical";
            String pfa = null;
            if (halign != -1) {
                switch (halign) {
                    case 0:
                        pfv = "horizontal";
                        break;
                    case 1:
                        pfv = "vertical-ideographic";
                        break;
                    case 4:
                        pfv = "horizontal-ideographic";
                        break;
                    case 3:
                        break;
                    case 5:
                        pfa = "top-to-bottom";
                        break;
                    case 2:
                        pfa = "bottom-to-top";
                        break;
                    default:
                        pfv = null;
                        break;
                }
            } else {
                pfv = null;
            }
            DefaultIValue iva = new DefaultIValue();
            iva.setQuoteStrategy(1);

            if (pfv != null)
                iva.addAttribute("layout-flow", pfv);
            if (pfa != null)
                iva.addAttribute("mso-layout-flow-alt", pfa);
            if (anchor != null)
                iva.addAttribute("v-text-anchor", anchor);

            // 设置自适应大小
            if (ChartAttributes.isVisible(table, nid, index))
                iva.addAttribute("mso-fit-shape-to-text", "t");
            // 预览和布局模式下旋转角取自属性表,否则取形状的旋转角度
            {
                int nui = ChartAttributes.getStyle(table, nid, index);
                String rotstr = null;
                if (docType == 1 ||
                        (docType == 2) ||
                        ChartAttributes.isEnabled(table, nid, index)
                ) {
                    // In preview or layout mode the rotation is a code from the attribute table:
                    // 1, 2 and 3 map to 90, 180 and 270. A code of 0 or below writes no
                    // "mso-rotate" at all.
                    if (nui > 0) {
                        int rotd = 0;
                        if (nui == 1)
                            rotd = 90;
                        else if (nui == 2)
                            rotd = 180;
                        else if (nui == 3)
                            rotd = 270;
                        rotstr = rotd + "";
                        iva.addAttribute("mso-rotate", rotstr);
                    }
                } else {
                    float angle = shape.getRotationAngle();
                    int rotd = 0;
                    if (angle >= 45f && angle < 135f)
                        rotd = 270;
                    else if (angle >= 135f && angle < 225f)
                        rotd = 180;
                    else if (angle >= 225f && angle < 315f)
                        rotd = 90;
                    // 如果水平翻转 那么原始角度加180度
                    boolean b = shape.isFlippedHorizontally();
                    // A horizontal flip adds a half turn, and the result is wrapped back below
                    // 360. For example, 270 plus 180 gives 450, which becomes 90.
                    if (b) {
                        rotd += 180;
                        rotd %= 360;
                    }
                    rotstr = rotd + "";
                    iva.addAttribute("mso-rotate", rotstr);
                }
            }

            if (iva.size() > 0)
                wtextEl.add(new CompoundAttribute("style", iva));
            if (((docType == 1) ||
                    (docType == 2))
                    && hasRenderableText(shape)) {
                // The DIV is wrapped in an "[if RotText]" block only when the shape has text to
                // render. Otherwise it is added straight to the textbox element.
                ifEl = wtextEl.addIFElement("[if RotText]",
                        (short) 15);
            }

            Element eqnDivEl;
            if (docType == 1) {
                eqnDivEl = ifEl.addElement("DIV");
                DefaultIValue div = new DefaultIValue();
                String talign;
                TextObject tbo = null;
                SolidObjectEditor so = shape.getSolidObject();
                if (!context.clipMode && so instanceof TextObject) {
                    tbo = (TextObject) so;
                    int alignIndex = ChartAttributes.getTint(shape.getAttributes(), shape.getNodeId(), shape.getAttributeIndex());
                    talign = FileUtil2.getStringAt(PresetTables.horizontalAlignments, alignIndex);
                } else {
                    talign = "center";
                }
                div.addAttribute("text-align", talign);

                // 支持顶部对齐
                if (tbo != null) {
                    // Unless the text is top aligned, a view must exist before the first line's
                    // offset can be read. The offset is converted from pixels to points for
                    // "padding-top".
                    if (!"top".equals(talign)) {
                        // 确保视图已创建,以便取得首行位置
                        if (tbo.getSimpleRoot() == null) {
                            tbo.getView();
                        }
                    }
                    float topInsetValue = tbo.getYLineLocationInCom();
                    if (topInsetValue > 0) {
                        div.addAttribute("padding-top", String.valueOf(topInsetValue / MeasureUtil
                                .pixelsPerPoint) + "pt");
                    }
                }

                if (div.size() > 0)
                    eqnDivEl.add(new CompoundAttribute("STYLE", div));
                // 使用段落设置的对齐方式覆盖默认对齐
                if (shape.getType() != 10) {
                    HtmlExporter4 holder1 = primaryHolder;
                    // 此处判断注意顺序
                    if (holder1 != null && !holder1.writeTextAlign(eqnDivEl, shape, context2)) {
                        ifEl.remove(eqnDivEl);
                    } else if (defaultTextAlign != null && !defaultTextAlign.writeTextAlign(eqnDivEl, shape, context2)) {
                        ifEl.remove(eqnDivEl);
                    }
                    if (holder1 != null && holder1.getTextAlign() != 0)
                        talign = FileUtil2.getStringAt(PresetTables.horizontalAlignments, holder1.getTextAlign());
                    else if (defaultTextAlign != null && defaultTextAlign.getTextAlign() != 0)
                        talign = FileUtil2.getStringAt(PresetTables.horizontalAlignments, defaultTextAlign.getTextAlign());
                    else // 默认属性 直接返回不进行合并
                        return;
                    div.replaceAttribute("text-align", talign);
                }
            } else if (docType == 2) {
                eqnDivEl = ifEl.addElement("DIV");

                DefaultIValue ivl = new DefaultIValue();
                if (pfv != null)
                    ivl.addAttribute("layout-flow", pfv);
                if (pfa != null)
                    ivl.addAttribute("mso-layout-flow-alt", pfa);
                if (ivl.size() > 0)
                    eqnDivEl.add(new CompoundAttribute("style", ivl));
                if (this.anchorHolder != null) {
                    anchorHolder.setTextBoxMode(true);
                    anchorHolder.writeAnchor(shape, eqnDivEl, 5);
                    anchorHolder.setTextBoxMode(false);
                } else if (groupHolder != null) // 组
                    groupHolder.writeGroup(shape, eqnDivEl,
                            shape.getType() == 10);
            }
            return;
        }
        // 其他内容不输出文本框元素
        shapeEl.remove(wtextEl);
    }

    private void addHyperlink(Element shapeEl, FileLink link) {
        String baseHref = link.getAddress();
        // Blank addresses write no link.
        if (baseHref == null || baseHref.trim().length() == 0)
            return;

        int type = link.getLinkType();
        int aim = link.getTargetType();
        if (type == 1) {
            if (docType == 1 || docType == 2) {
                if (aim == 0 && docType == 1) {
                    // In a workbook an internal link of the form sheet!range is rewritten to the
                    // exported sheet file. The sheet is named by its index plus one, and the range
                    // part keeps its leading "!".
                    int dexpt = baseHref.indexOf("!");
                    if (dexpt != -1) {
                        String sheetName = baseHref.substring(0, dexpt);
                        sheetName = LinkHandler.unquote(sheetName) ; // 处理引号包围的工作表
                        int nui = context2.getWorkbook().getSheetIndex(sheetName);
                        sheetName = "Sheet" + (nui + 1);
                        if (primaryHolder != null) {
                            baseHref = sheetName
                                    + primaryHolder.fileSuffix
                                    + "#" + "RANGE" + baseHref.substring(dexpt);
                        } else {
                            // When there is no primary holder, this branch reads defaultTextAlign
                            // without a null check, unlike the path branch below.
                            baseHref = sheetName
                                    + defaultTextAlign.fileSuffix
                                    + "#" + "RANGE" + baseHref.substring(dexpt);
                        }
                    } else {
                        // 内部文件导航
                        String path = getLinkPath(baseHref);
                        // An address without "!" becomes an anchor. When a link path is found,
                        // that path and the holder's file suffix are put in front of it.
                        baseHref = "#" + baseHref;
                        if (path != null) {
                            if (primaryHolder != null && primaryHolder.fileSuffix != null) {
                                baseHref = path + primaryHolder.fileSuffix + baseHref;
                            } else if (defaultTextAlign != null && defaultTextAlign.fileSuffix != null) {
                                baseHref = path + defaultTextAlign.fileSuffix + baseHref;
                            } else {
                                baseHref = path + baseHref;
                            }
                        }
                    }
                } else if (aim == 1) {
                    baseHref = link.getTargetName();
                    // A named target keeps its name as the anchor. Target index 0 with no name
                    // falls back to "_Top", and an empty result writes no link.
                    if (baseHref == null && link.getTargetIndex() == 0)
                        baseHref = "_Top";
                    if (baseHref == null || baseHref.length() == 0)
                        baseHref = null;
                    else
                        baseHref = "#" + baseHref;
                } else
                    baseHref = "#" + baseHref;
            } else {
                // Internal links are only written for document types 1 and 2.
                baseHref = null;
            }
        } else if (type == 2) {
            // 盘符路径或上级目录的相对路径
            if (baseHref.indexOf(':') == 1 ||
                    baseHref.startsWith(".."))
                baseHref = "file:" + baseHref;
        } else if (type == 3) {
            if (!baseHref.startsWith("mailto:"))
                baseHref = "mailto:" + baseHref;
        } else {
            // Link types other than 1, 2 and 3 use the link's URL instead of its address.
            baseHref = link.getUrl();
        }
        if (baseHref == null || baseHref.length() == 0)
            return;
        shapeEl.addAttribute("href", baseHref);
        String tool = link.getScreenTip();
        if (tool != null && tool.length() != 0)
            shapeEl.addAttribute("title", tool);
    }
}
