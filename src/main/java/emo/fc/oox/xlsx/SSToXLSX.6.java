package emo.fc.oox.xlsx;
import emo.style.TextStyle;
import emo.commonkit.FillAttrKit;
import app.doors.CellRange;
import emo.doors.settings.AppSettings;
import emo.fc.biff.StyleConverter;
import emo.fc.para.FileUtil2;
import emo.fc.ooxml.ExportContext;
import emo.fc.ooxml.ColorUtil;
import emo.fc.ooxml.OoxConstants;
import emo.fc.ooxml.RelationResolver;
import emo.fc.oox.drawing.ShapeWriter2;
import emo.commonkit.link.FileLink;
import emo.book.model.SheetView;
import emo.book.model.ViewState;
import emo.book.model.Workbook;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

/**
 * Writes the workbook model as SpreadsheetML parts. Style vectors collected before writing fix the
 * output order, and each entry's position becomes its id in the written XML.
 */
public class SSToXLSX extends ExportContext {
    /**
     * Style references used by conditional formats. A reference's position in this vector is the
     * dxfId written for it.
     */
    private Vector<Integer> cfStyleRefVec;
    /**
     * Number formats met while writing conditional-format styles. Their ids continue after those
     * of numAttrVec.
     */
    private Vector<TextStyle> cftNumAttrVec;
    private Hashtable<String, Object[]> extConditionFormatting;
    private Vector<TextStyle> fillAttrVec;
    private Vector<TextStyle> fontAttrVec;
    private StyleConverter hfer;
    private Vector<int[]> hlinkVec;
    protected Vector<TextStyle> numAttrVec;
    private SheetView sheet;
    private Namespace x14Namespace;
    public Namespace x14acNameSpace;
    public ShapeWriter2 xlsShape;
    private Workbook workBook;

    /*
     * 写扩展项
     */
    private void writeExtList(Element e) {

        if (extConditionFormatting != null && extConditionFormatting.size() > 0) {

            // Maps each sqref string to its conditionalFormatting element, so rules on the same
            // range land in the same element.
            Hashtable<String, Element> markSqref = new Hashtable<String, Element>();

            Element eExtLst = e.addElement("extLst");

            Element eExt = eExtLst.addElement("ext");
            if (x14Namespace == null) {
                x14Namespace = new Namespace("x14", "http://schemas.microsoft.com/office/spreadsheetml/2009/9/main");
            }
            eExt.add(x14Namespace);
            eExt.addAttribute("uri", "{78C0D931-6437-407d-A8EE-F0AAD7539E65}");
            Element eCfS = eExt.addElement(new QName("conditionalFormattings", x14Namespace));

            // Hashtable enumeration order is not insertion order, so the rule order in the output
            // may differ from the order the rules were added.
            Enumeration<String> enum1 = extConditionFormatting.keys();
            Namespace xmns = new Namespace("xm", "http://schemas.microsoft.com/office/excel/2006/main");
            while (enum1.hasMoreElements()) {

                String key = enum1.nextElement();
                Object[] value = extConditionFormatting.get(key);
                // value[0] is the sqref string and value[1] is the rule array. Each key is written
                // as the rule id.
                Object[] rule = (Object[]) value[1];
                Element eCf = markSqref.get(value[0]);

                if (eCf == null) {
                    eCf = eCfS.addElement(new QName("conditionalFormatting", x14Namespace));
                    eCf.add(xmns);
                    markSqref.put((String) value[0], eCf);
                }

                Element eCfRule = eCf.addElement(new QName("cfRule", x14Namespace));

                String typeName = getConditionType(rule);

                eCfRule.addAttribute("type", typeName);
                eCfRule.addAttribute("id", key);

                if ("dataBar".equals(typeName)) {

                    // dataBar data element.
                    Element dataBar = eCfRule.addElement(new QName("dataBar", x14Namespace));
                    // Missing bar lengths fall back to 0 and 100.
                    String temp = rule[3] == null ? "0" : String.valueOf(rule[3]);
                    dataBar.addAttribute("minLength", temp);
                    temp = rule[4] == null ? "100" : String.valueOf(rule[4]);
                    dataBar.addAttribute("maxLength", temp);

                    // rule[13] and rule[15] are unboxed without a null check, so a dataBar rule
                    // must carry both.
                    int gradient = (Integer) rule[13];
                    if (gradient == 0) {
                        dataBar.addAttribute("gradient", "0");
                    }
                    int border = (Integer) rule[15];
                    if (border == 1) {
                        dataBar.addAttribute("border", "1");
                    }
                    boolean negativeSame = false;
                    // Any Integer in rule[19] is a negative border color. Its presence alone turns
                    // off border-color sharing, and the color itself is written further down.
                    if (rule[19] != null && rule[19] instanceof Integer) {
                        dataBar.addAttribute("negativeBarBorderColorSameAsPositive", "0");
                    }
                    if (rule[23] != null && (Boolean) rule[23]) {
                        negativeSame = true;
                        dataBar.addAttribute("negativeBarColorSameAsPositive", "1");
                    }

                    if (rule[17] != null && rule[17] instanceof Integer) {
                        int dir = (Integer) rule[17];
                        if (dir == 1) {
                            dataBar.addAttribute("direction", "leftToRight");
                        } else if (dir == 2) {
                            dataBar.addAttribute("direction", "rightToLeft");
                        }
                    }

                    // The bar always gets fixed autoMin/autoMax bounds, whatever thresholds the
                    // rule holds.
                    Element cfvo = dataBar.addElement(new QName("cfvo", x14Namespace));
                    cfvo.addAttribute("type", "autoMin");

                    cfvo = dataBar.addElement(new QName("cfvo", x14Namespace));
                    cfvo.addAttribute("type", "autoMax");

                    Element eColor = null;
                    if (border == 1 && rule[16] != null) {
                        eColor = dataBar.addElement(new QName("borderColor", x14Namespace));
                        eColor.addAttribute("rgb", ColorUtil.toRgb((Integer) rule[16]));
                    }
                    // Skipped when negative bars reuse the positive color, since a separate fill
                    // would contradict that flag.
                    if (!negativeSame && rule[18] != null) {
                        eColor = dataBar.addElement(new QName("negativeFillColor", x14Namespace));
                        eColor.addAttribute("rgb", ColorUtil.toRgb((Integer) rule[18]));
                    }
                    if (rule[19] != null && rule[19] instanceof Integer) {
                        eColor = dataBar.addElement(new QName("negativeBorderColor", x14Namespace));
                        eColor.addAttribute("rgb", ColorUtil.toRgb((Integer) rule[19]));
                    }
                    if (rule[21] != null) {
                        eColor = dataBar.addElement(new QName("axisColor", x14Namespace));
                        eColor.addAttribute("rgb", ColorUtil.toRgb((Integer) rule[21]));
                    }
                    // dataBar 规则不写 dxfId
                    continue;

                } else if ("iconSet".equalsIgnoreCase(typeName)) {

                    // Priority defaults to 1 when the rule array is short or slot 6 is not an
                    // Integer.
                    int priority = rule.length > 6 && rule[6] instanceof Integer ? (Integer) rule[6] : 1;

                    eCfRule.addAttribute("priority", String.valueOf(priority));

                    Element eIcon = eCfRule.addElement(new QName("iconSet", x14Namespace));

                    String iconSet = null;
                    if (rule[10] != null) {
                        iconSet = getIconNameByType((Integer) rule[10]);
                    }

                    if (iconSet != null) {

                        eIcon.addAttribute("iconSet", iconSet);
                    }
                    if (rule[11] != null && ((Integer) rule[11]) == 1) {

                        eIcon.addAttribute("custom", "1");
                    }
                    if (rule[12] != null && ((Integer) rule[12]) == 0) {

                        eIcon.addAttribute("showValue", "0");
                    }
                    if (rule[13] != null && ((Integer) rule[13]) == 1) {

                        eIcon.addAttribute("reverse", "1");
                    }

                    // Thresholds are written from lowest to highest. A fixed first cfvo comes
                    // first, then the two optional middle ones only when their Long value is
                    // positive, then the two from slots 15–17/4 and 1–3/14. Slots 20 and 24 must
                    // hold Long values, not Integer.
                    addCFVO(eIcon, xmns, 8, -1, 0, -1, true);
                    if (rule[24] != null && ((Long) rule[24]) > 0) {

                        addCFVO(eIcon, xmns, (Integer) rule[22], (Integer) rule[23], rule[24], (Integer) rule[25], true);
                    }
                    if (rule[20] != null && ((Long) rule[20]) > 0) {

                        addCFVO(eIcon, xmns, (Integer) rule[18], (Integer) rule[19], rule[20], (Integer) rule[21], true);
                    }

                    addCFVO(eIcon, xmns, (Integer) rule[15], (Integer) rule[16], rule[4], (Integer) rule[17], true);
                    addCFVO(eIcon, xmns, (Integer) rule[1], (Integer) rule[2], rule[3], (Integer) rule[14], true);

                }
                // The model's style reference is turned into its position in cfStyleRefVec. A
                // reference absent from that vector gets no dxfId attribute.
                int dxfId = rule[5] != null ? (Integer) rule[5] : -1;
                if (dxfId > -1) {

                    dxfId = cfStyleRefVec.indexOf(Integer.valueOf(dxfId));
                    if (dxfId >= 0) {
                        eCfRule.addAttribute("dxfId", String.valueOf(dxfId));
                    }
                }
            }

            // sqref is appended only after all cfRule children of each element have been added,
            // which places it last.
            enum1 = markSqref.keys();
            while (enum1.hasMoreElements()) {

                String key = enum1.nextElement();
                Element eCf = markSqref.get(key);
                Element eSqrf = eCf.addElement(new QName("sqref", xmns));
                eSqrf.setText(key);
            }

            extConditionFormatting.clear();
            extConditionFormatting = null;
        }
    }

    /*
     * 写文件共享
     */
    private void writeFileSharing(Element e) {

        // fileSharing is written only when there is a reservation password or the read-only
        // recommendation is set. An empty password counts as none.
        String PWD = iBinder.getReservationPassword();
        boolean readOnly = iBinder.getDocumentInfo().isReadOnlyRecommended();
        if (readOnly || (PWD != null && PWD.length() > 0)) {
            e = e.addElement("fileSharing");
            if (readOnly) {
                e.addAttribute("readOnlyRecommended", "1");
            }

            if (PWD != null && PWD.length() > 0) {
                e.addAttribute("userName", AppSettings.getUserName());
                // Only a hash of the password is stored, as upper-case hex. The current user name
                // goes with it.
                e.addAttribute("reservationPassword", Integer.toHexString(FileUtil2.gbkHash(PWD)).toUpperCase());
            }
        }
    }

    /*
     * 写文件版本
     */
    private void writeFileVersion(Element e) {

        e = e.addElement("fileVersion");
        e.addAttribute("appName", "xl");
        e.addAttribute("lastEdited", "5");
        e.addAttribute("lowestEdited", "5");
        e.addAttribute("rupBuild", "9302");
    }

    /*
     * 导出填充对象
     */
    private void writeFillAttrs(Element e) {

        // With no fill styles, no fills element is written at all.
        int count = fillAttrVec.size();
        if (count == 0)
            return;
        Element eFills = e.addElement("fills");
        // One extra fill is inserted after the first style, so the count is one larger. For
        // example, 3 styles give count 4, written in the order style0, fixed pattern fill, style1,
        // style2.
        eFills.addAttribute("count", String.valueOf(count + 1));
        for (int i = 0; i < count; i++) {

            Element eFill = eFills.addElement("fill");
            TextStyle textStyle = fillAttrVec.get(i);
            writeFillFormat(eFill, textStyle, true);
            if (i == 0) {

                eFill = eFills.addElement("fill");
                Element ePatternFill = eFill.addElement("patternFill");
                ePatternFill.addAttribute("patternType", OoxConstants.patternTypes[4]);
            }
        }
    }

    /*
     * 写填充对象
     */
    private void writeFillFormat(Element e, TextStyle textStyle, boolean isNormalFill) {

        Element eFill = e.addElement("patternFill");
        if (textStyle.hasTabs && textStyle.tabs >= 0) {

            if (!isNormalFill) {
                com.android.a.a.g color = FillAttrKit.getFillColorByRef(sharedAttrLib, 268435479, textStyle.tabs);
                if (color != null) {
                    Element eColor = eFill.addElement("bgColor");
                    eColor.addAttribute("rgb", ColorUtil.toRgb(color.d()));
                }
                return;
            } else {

                // The complex-fill writer adds its own fill content under e. When it succeeds, the
                // patternFill added above is removed so the fill does not hold both.
                if (xlsShape.writeComplexFill(sharedAttrLib, 268435479, textStyle.tabs, e)) {

                    eFill.detach();
                    return;
                }
            }

        } else if (!isNormalFill) {

            return;
        }
        // Reached for normal fills with no fill reference or a failed complex fill.
        eFill.addAttribute("patternType", "none");
    }

    /*
     * 处理fit，fit属性为true时，写alignment，shrinkToFit为1；处理完成后，返回alignment对象
     */
    private Element writeFit(Element e, Element a, TextStyle textStyle) {

        if (textStyle.hidden) {
            a = createChildElement(e, a, "alignment");
            a.addAttribute("shrinkToFit", "1");
        }
        return a;
    }

    /*
     * 导出字体对象
     */
    private void writeFontAttrs(Element e) {

        // With no fonts, no fonts element is written. knownFonts is set to the same count.
        int count = fontAttrVec.size();
        if (count == 0)
            return;
        Element fonts = e.addElement("fonts");
        fonts.addAttribute("count", String.valueOf(count));
        fonts.addAttribute(new QName("knownFonts", x14acNameSpace), String.valueOf(count));
        for (int i = 0; i < count; i++) {
            writeFontFormat(fonts, fontAttrVec.get(i), true);
        }
    }

    /*
     * 写字体对象：字号、颜色、字体名、粗斜体、删除线、下划线、上下标
     */
    private void writeFontFormat(Element e, TextStyle textStyle, boolean isNormal) {

        Element eFont = null;

        if (isNormal) {

            eFont = createChildElement(e, eFont, "font");
            Element eFontSize = eFont.addElement("sz");
            eFontSize.addAttribute("val", Float.toString(textStyle.fontSize));
        }

        if (textStyle.hasColor && textStyle.color != null) {

            eFont = createChildElement(e, eFont, "font");
            Element eColor = eFont.addElement("color");
            eColor.addAttribute("rgb", ColorUtil.toRgb(textStyle.color.d()));
        }

        if (isNormal) {

            eFont = createChildElement(e, eFont, "font");
            Element eName = eFont.addElement("name");
            String fontName = ColorUtil.fontName(textStyle);
            eName.addAttribute("val", fontName);
            // Family and charset are written only when the lookup yields a positive value.
            int[] fontIfo = ColorUtil.fontNameInfo(fontName);
            if (fontIfo[0] > 0) {
                // 字族
                Element eFamily = eFont.addElement("family");
                eFamily.addAttribute("val", String.valueOf(fontIfo[0]));
            }
            // 字符集
            if (fontIfo[1] > 0) {
                Element characl = eFont.addElement("charset");
                characl.addAttribute("val", String.valueOf(fontIfo[1]));
            }
        }

        if (textStyle.isBold) {

            eFont = createChildElement(e, eFont, "font");
            eFont.addElement("b");
        }
        if (textStyle.isItalic) {

            eFont = createChildElement(e, eFont, "font");
            eFont.addElement("i");
        }
        // hasUnderline/underline produce the strike element, and hasAlign/align produce u below.
        if (textStyle.hasUnderline && textStyle.underline > 0) {

            eFont = createChildElement(e, eFont, "font");
            eFont.addElement("strike");
        }
        if (textStyle.hasAlign && textStyle.align > 0) {

            eFont = createChildElement(e, eFont, "font");
            Element eUl = eFont.addElement("u");
            // align 3 gives a double underline. Any other positive value gives a single one.
            eUl.addAttribute("val", textStyle.align == 3 ? "double" : "single");
        }
        if (textStyle.hasDecoration) {

            if (textStyle.decoration == 1 || textStyle.decoration == 2) {
                eFont = createChildElement(e, eFont, "font");
                Element eAlign = eFont.addElement("vertAlign");
                String val = null;
                if (textStyle.decoration == 1) {
                    val = "superscript";
                } else if (textStyle.decoration == 2) {
                    val = "subscript";
                } else {
                    return;
                }
                eAlign.addAttribute("val", val);
            }
        }
    }

    /*
     * 写head
     */
    private String writeHead(Element e, RelationResolver relResolver, String basePath, ViewState infoObj, int index) {

        // A fresh random guid is made on every call. It is returned so the caller can stamp the
        // headers root with the last one.
        String guid = "{" + UUID.randomUUID().toString().toUpperCase() + "}";
        e.addAttribute("guid", guid);
        String date = infoObj.getDate();
        // Seconds are appended, so a time of "14:05" becomes "14:05:00".
        String time = infoObj.getTime() + ":00";
        String dateTime = date + "T" + time;
        e.addAttribute("dateTime", dateTime);

        // sheetIdMap
        int count = workBook.getSheetCount();
        // maxSheetId is one more than the sheet count, not one more than the largest id listed.
        int maxSheetId = count + 1;
        Element eSheetIdMap = e.addElement("sheetIdMap");
        eSheetIdMap.addAttribute("count", String.valueOf(count));
        Element eSheetId;
        for (int i = 0; i < count; i++) {

            int sheetId = ((SheetView) workBook.getSheetVector().get(i)).getSheetId();
            eSheetId = eSheetIdMap.addElement("sheetId");
            eSheetId.addAttribute("val", String.valueOf(sheetId));
        }
        e.addAttribute("maxSheetId", String.valueOf(maxSheetId));

        String userName = infoObj.getUserName();
        e.addAttribute("userName", userName);

        // xml 文件
        String name = "revisionLog" + (index) + ".xml";
        String streamPath = basePath + File.separator + name;
        String fileName = "/xl/revisions/" + name;

        writeRevisions(infoObj, streamPath, fileName, index);

        // rel文件
        String reType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/revisionLog";
        String target = name;
        String targetMode = null;
        String rId = relResolver.addRelationship(reType, target, targetMode);
        e.addAttribute("r:id", rId);
        // minRId is written only from the second header on, as index - 1.
        if (index > 1) {
            e.addAttribute("minRId", String.valueOf(index - 1));
        }
        return guid;
    }

    /*
     * 处理页眉、页脚和起始页码
     */
    private void writeHeaderFooter(Element e, Element geom, int type) {

        // a stays null until a header or footer is written, so headerFooter is created only when
        // there is text.
        Element a = null;

        if (hfer != null) {

            // 页眉
            String text = hfer.getHeader(type);
            if (text.length() > 0) {
                String maxString = getMaxStringOfMS(text);
                a = createChildElement(e, a, "headerFooter");
                Element eHeader = a.addElement("oddHeader");
                addText(eHeader, maxString);
            } else {

                // With no header or footer text, that side's graphics are cleared so none are
                // exported without text.
                hfer.clearGraphic(true);
            }

            // 页脚
            text = hfer.getFooter(type);
            if (text.length() > 0) {
                String maxString = getMaxStringOfMS(text);
                a = createChildElement(e, a, "headerFooter");
                Element eFooter = a.addElement("oddFooter");
                addText(eFooter, maxString);
            } else {

                hfer.clearGraphic(false);
            }

            int pageNumber = hfer.getColorIndex(type);
            // Values outside this range mean no start page was set. In that case neither attribute
            // is written.
            if (pageNumber >= -32765 && pageNumber <= 32767) {

                geom.addAttribute("firstPageNumber", String.valueOf(pageNumber));
                geom.addAttribute("useFirstPageNumber", "1");
            }
        }
    }

    /*
     * 写headers
     */
    private void writeHeaders(String basePath, Object[] users) {

        // Nothing is written, not even the part or its relationships, when there are no users.
        int revisionLogCount = users == null ? 0 : users.length;
        if (users == null || revisionLogCount <= 0) {
            return;
        }

        Document doc = DocumentHelper.createDocument();
        Element eHeaders = doc.addElement("headers", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        eHeaders.add(mcNameSpace);
        eHeaders.addAttribute(new QName("Ignorable", mcNameSpace), "x14ac");
        eHeaders.add(x14acNameSpace);
        eHeaders.add(relNameSpace);
        RelationResolver relResolver = new RelationResolver();

        Element eHeader;
        String headGuid = null;
        ViewState infoObj;

        String streamPath = basePath + File.separator + "revisionHeaders.xml";
        for (int i = 0; i < revisionLogCount; i++) {

            // The first header always reads users[1] and writes log 1. Later slots write log i + 1
            // and are skipped unless they hold a ViewState.
            if (i == 0) {

                eHeader = eHeaders.addElement("header");
                infoObj = (ViewState) users[1];
                headGuid = writeHead(eHeader, relResolver, basePath, infoObj, 1);
            } else {

                if (users[i] == null || !(users[i] instanceof ViewState)) {
                    continue;
                }
                eHeader = eHeaders.addElement("header");
                infoObj = (ViewState) users[i];
                headGuid = writeHead(eHeader, relResolver, basePath, infoObj, i + 1);

            }
        }
        // The root guid is that of the last header written.
        eHeaders.addAttribute("guid", headGuid);
        eHeaders.addAttribute("diskRevisions", "1");
        // For n logs, revisionId is n - 1 and version is n.
        eHeaders.addAttribute("revisionId", String.valueOf(revisionLogCount - 1));
        eHeaders.addAttribute("version", String.valueOf(revisionLogCount));
        createXmlFile(streamPath, doc);

        // Content_Type
        String contentTypeName = "/xl/revisions/revisionHeaders.xml";
        String conTentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.revisionHeaders+xml";

        contentType.addOverride(contentTypeName, conTentType);
        // rel_rels

        String reType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/revisionHeaders";
        String target = "revisions/revisionHeaders.xml";
        String targetMode = null;

        mainRelShip.addRelationship(reType, target, targetMode);

        if (relResolver.hasRelationships()) {
            writeRelsFile(basePath, "revisionHeaders.xml", relResolver);
        }
    }

    /*
     * 处理水平对齐
     */
    private Element writeHorAlign(Element e, Element a, TextStyle tx) {

        // Types 1–7 map to horizontal values. Any other type writes no alignment.
        if (tx.type >= 0) {
            String value = null;
            switch (tx.type) {
            case 1:
                value = "left";
                break;
            case 2:
                value = "center";
                break;
            case 3:
                value = "right";
                break;
            case 4:
                value = "fill";
                break;
            case 5:
                value = "justify";
                break;
            case 6:
                value = "centerContinuous";
                break;
            case 7:
                value = "distributed";
                break;
            default:
                break;
            }

            if (value != null) {
                a = createChildElement(e, a, "alignment");
                a.addAttribute("horizontal", value);
            }
        }

        return a;
    }

    /*
     * 写超级链接位置
     */
    private void writeHypelinkLocation(RelationResolver relResolver, Element e, FileLink fLink, String path) {

        int type = fLink.getLinkType();
        // Type 1 is written as an in-document location with no relationship. All other types
        // become external relationships.
        if (type == 1) {
            e.addAttribute("location", path);
        } else {

            // rel的path，需要添加%20转义字符
            String targetMode = "External";
            String rType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/hyperlink";
            // Type 3 gets a mailto: prefix unless the path already contains one.
            if (type == 3 && path.indexOf("mailto:") == -1) {

                path = "mailto:" + path;
            }

            path = path.replaceAll(" ", "%20");
            String rId = relResolver.addRelationship(rType, path, targetMode);
            addRAttribute(e, "id", rId);
        }
    }

    /*
     * 写超级链接
     */
    private void writeHyperlinks(Element e, RelationResolver relResolver) {

        if (hlinkVec == null) {
            return;
        }
        int hLinkCount = hlinkVec.size();
        if (hLinkCount <= 0) {
            return;
        }

        Element eHlinks = null;

        for (int i = 0; i < hLinkCount; i++) {

            int[] f = hlinkVec.get(i);
            // f[4] is the aux-object key of the link. Entries without a FileLink or with an empty
            // path are skipped.
            Object object = auxSheet.getAuxObject(30, f[4]);
            if (object != null && object instanceof FileLink) {
                FileLink fLink = (FileLink) object;
                String path = fLink.getPath();
                if (path == null || path.length() == 0) {
                    continue;
                }
                String display = fLink.getAnchor();
                // The display text falls back to the path when there is no anchor.
                if (display == null) {

                    display = path;
                }

                // hyperlinks is created on the first valid link only, so a sheet whose links are
                // all skipped writes none.
                eHlinks = createChildElement(e, eHlinks, "hyperlinks");
                Element eHlink = eHlinks.addElement("hyperlink");
                // The argument order is f[0], f[2], f[1], f[3].
                String ref = ColorUtil.cellRef(f[0], f[2], f[1], f[3]);
                eHlink.addAttribute("ref", ref);

                writeHypelinkLocation(relResolver, eHlink, fLink, path);

                eHlink.addAttribute("display", display);

                String tip = fLink.getDisplayName();
                if (tip != null && tip.length() > 0) {
                    eHlink.addAttribute("tooltip", tip);
                }
            }
        }
    }

    /*
     * 处理缩进
     */
    private Element writeIndent(Element e, Element a, TextStyle tx) {

        // The indent is taken from tx.rotation, and only positive values are written.
        if (tx.rotation > 0) {
            a = createChildElement(e, a, "alignment");
            a.addAttribute("indent", String.valueOf(tx.rotation));
        }
        return a;
    }

    /*
     * 处理Last Line Justify对齐
     */
    private Element writeJustifyLastLine(Element e, Element a, TextStyle tx) {

        if (tx.wrap) {
            a = createChildElement(e, a, "alignment");
            a.addAttribute("justifyLastLine", "1");
        }
        return a;
    }

    /*
     * 写线框样式
     */
    private void writeLine(Element e, int lineStyle, float lineWidth, com.android.a.a.g color) {

        // 由线框样式计算
        String style = ColorUtil.lineStyle(lineStyle, lineWidth);
        e.addAttribute("style", style);
        Element eColor = e.addElement("color");

        // With no color, indexed 64 is written instead of rgb.
        if (color != null) {
            int argb = color.d();
            eColor.addAttribute("rgb", ColorUtil.toRgb(argb));
        } else {
            // indexed=64

            eColor.addAttribute("indexed", "64");
        }
    }

    /*
     * 写单元格合并属性
     */
    private void writeMergeCells(Element e) {

        Vector<CellRange> mergeCells = sheet.getMergeCells();
        // Null or empty merge lists write no mergeCells element.
        if (mergeCells == null || mergeCells.size() <= 0) {
            return;
        }

        int count = mergeCells.size();
        e = e.addElement("mergeCells");
        e.addAttribute("count", String.valueOf(count));

        for (int i = 0; i < count; i++) {

            Element merge = e.addElement("mergeCell");
            merge.addAttribute("ref", ColorUtil.cellRange(mergeCells.get(i)));
            // ref地址
        }
    }

    /*
     * 导出数字对象
     */
    private void writeNumAttrs(Element e) {

        int count = numAttrVec.size();
        if (count == 0)
            return;
        Element numFmtsElement = e.addElement("numFmts");
        numFmtsElement.addAttribute("count", String.valueOf(count));
        for (int i = 0; i < count; i++) {
            writeNumFormat(numFmtsElement, numAttrVec.get(i), false, null, false);
        }
    }

    /*
     * 写数字格式化
     */
    private void writeNumFormat(Element e, TextStyle textStyle, boolean minusRed, String formatText, boolean isDfx) {

        Element eNumFormat = null;

        if (ColorUtil.needsNumFormat(textStyle)) {
            // 数字格式化
            eNumFormat = e.addElement("numFmt");
            String numId = "";
            if (!isDfx) {
                // Custom ids start at 176 and follow the style's position in numAttrVec, so the
                // third entry (index 2) gets 178.
                numId = String.valueOf(numAttrVec.indexOf(textStyle) + 176);
            }

            else {

                int size1 = numAttrVec == null ? 0 : numAttrVec.size();
                int size2 = cftNumAttrVec.indexOf(textStyle);
                int index = size1 + size2 + 176 + 1;
                numId = String.valueOf(index);
                // ms保存cf的自定义格式化是接着前面的自定义格式化
                if (!cftNumAttrVec.contains(textStyle)) {
                    cftNumAttrVec.add(textStyle);
                }

            }

            eNumFormat.addAttribute("numFmtId", numId);
            String formatCode = ColorUtil.formatCode(textStyle.frameText, textStyle.frameType, minusRed, formatText);
            eNumFormat.addAttribute("formatCode", formatCode);
        }
    }
}
