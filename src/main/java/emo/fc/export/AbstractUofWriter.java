package emo.fc.export;

import app.table.model.TableModel;
import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.api.text.model.AttributeSet2;
import emo.api.text.model.Document2;
import emo.commonkit.MeasureUtil;
import emo.commonkit.font.FontDescriptor;
import emo.data.attr.common.DefaultAttrs;
import app.doors.AttributeTable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.fc.para.FileUtil2;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import java.util.ArrayList;
import java.util.Stack;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.io.EXMLWriter;
import orge.dom4j.io.OutputFormat;

public abstract class AbstractUofWriter {

    protected int elementCount;
    protected int mode;
    protected Document document;
    protected Element bodyElement;
    protected Element headElement;
    protected AttributeTable docHandle;
    protected boolean compatMode;
    protected IntHashtable2 styleCache;
    protected int[] sectionIndexes;
    private Vector<String> annotationTexts;

    private IntArrayList annotationStore;
    private boolean flag86Set;
    private boolean flag91Set;
    /* 标记起始位置 */
    private Vector<Long> annotationIds;
    /* 标记结束位置 */
    private Vector<Long> bookmarkEndIds;
    private Vector<String> annotationNames;
    private Vector<String> bookmarkEndNames;
    private boolean bookmarksEnabled;
    private boolean inComment;
    private boolean inCommentArea;
    /* 当前标识编号 */
    private int indentLevel;
    private boolean defaultStyle;
    private String currentAuthor;
    private int authorId;
    private int[] pendingAttrs;
    private char[] charBuffer;
    private int charCount;
    protected Element ownerElement;
    protected Element colorSchemeRoot;
    protected String currentName;
    protected boolean hasRevisionMark;
    private AttributeSet2 paraAttributes;

    private boolean hasShapes;
    private boolean fieldsEnabled;
    private Vector<Long> bookmarkStarts;
    private Vector<Long> bookmarkEnds;
    private Vector<String> bookmarkStartNames;
    private Vector<String> bookmarkEndNames2;
    private int dynamicCounter;
    private boolean commentsEnabled;
    private Vector<Long> bookmarkStarts2;
    private Vector<Long> bookmarkEnds2;
    private Vector<String> bookmarkNames;
    private Vector<String> bookmarkNames2;
    private Vector<String> bookmarkRefList;
    private boolean closeRequested;
    private Vector<Long> bookmarkStarts3;
    private Vector<Long> bookmarkEnds3;

    private TableCursor attrFactory;
    private int lastRowIndex;
    private int adjustWidthId;
    private int lastAdjustWidth;
    private int kuoHaoId;
    private int elementCount2;
    private IntArrayList bulletSet;
    private int pendingRevisionCount;
    private int autoNumberCount;
    private IntArrayList composeBuffer;
    private Element headerElement;

    protected Document2 context;
    protected STAttrStyleManager styleManager;
    protected DoorsRecord attrSet;
    protected DoorsRecord document2;
    protected boolean inGraphicBlock;
    protected AttributeSet2 defaultAttr;
    protected boolean isDirty;
    protected Vector<Long> fieldPositions;
    protected IntArrayList fieldTypes;
    protected IntArrayList fieldArgs;
    protected Vector<Boolean> fieldFlags;
    protected int fieldIndex;
    protected int columnCount;
    protected NodeInfo currentEntry;
    protected Vector<NodeInfo> fieldStack;
    protected Vector<Long> offsetList;
    protected IntArrayList startBuffer;
    protected IntArrayList endBuffer;
    protected Vector<Boolean> flagList;
    protected boolean isInline;
    protected String currentText;
    protected int footerLimit;

    protected Stack<FloatView> elementStack = new Stack<>();
    private int[] lastStyleIds = new int[3];
    private Vector<String> styleNames = new Vector<>();
    private Vector<FontDescriptor> fontList = new Vector<>();

    protected SimpleAttributeSet layoutStyle = new SimpleAttributeSet(DefaultAttrs
            .defaults);
    protected AttributeSet2 currentStyle = new SimpleAttributeSet(DefaultAttrs
            .defaults);
    private final int kindBookmark = 0;
    private final int kindAnnotation = 1;
    private final int kindHyperlink = 2;
    protected final int kindUserData = 3;

    private final int scopeBookmark = 0;
    private final int scopeAnnotation = 1;
    private final int scopeHyperlink = 2;
    private final int scopeField = 3;
    private final int scopeRange = 4;
    private final int scopeUserData = 5;
    private final int defaultScope = scopeBookmark;

    private int lastEntryLevel = 0;
    protected final int alignLeft = 1;
    protected final int alignCenter = 2;
    private final int alignJustify = 3;
    private final int alignRight = 4;
    private final int alignBottom = 5;
    private long lastOffset = -1L;
    protected EXMLWriter xmlWriter;
    private IntArrayList doublelineIdPool;
    private int lastId;
    public ArrayList<EditableObject> composeList;
    private Vector<int[]> intArrayList;
    private IntArrayList composeBuffer2;

    protected int defaultStyleId;
    protected DoorsDocument docContext;

    protected String langCode;

    protected Element docRoot;
    protected Element bookmarkParent;
    protected Element linkSetElement;
    protected Element styleSetElement;
    protected Element objectSetElement;
    protected Element userDataParent;
    protected Element rootElement;
    protected ShapeExporter shapeExporter;
    public boolean isEncrypted;
    protected Element fontSetElement;
    protected Element autoNumRoot;
    protected Element extensionParent;

    public AbstractUofWriter(int productType, DoorsDocument docContext) {
        try {
            xmlWriter = new EXMLWriter();
            OutputFormat outformat = xmlWriter.getOutputFormat();
            outformat.setNewlines(false);
            outformat.setEncoding("UTF-8");
            outformat.setTrimText(false);
        } catch (Exception e) {
        }
        doublelineIdPool = new IntArrayList();
        lastId = -1;
        composeList = new ArrayList<>();
        intArrayList = new Vector<>();
        composeBuffer2 = new IntArrayList();
        defaultStyleId = 1;
        this.docContext = docContext;
        setProductType(productType);
        this.langCode = "cn";

        initDocument();

        // The directory is looked up once and cached in FileUtil2, so later writers reuse it.
        if (FileUtil2.fcDir == null) {
            FileUtil2.getFcDir();
        }
        docRoot = writeMetadata(bodyElement);
        // 书签
        bookmarkParent = XmlElementUtil.addChildElement(bodyElement, "\u4e66\u7b7e\u96c6",
                "u0027");
        linkSetElement = XmlElementUtil.addChildElement(bodyElement, "\u94fe\u63a5\u96c6",
                "u0031");
        styleSetElement = XmlElementUtil.addChildElement(bodyElement, "\u5f0f\u6837\u96c6",
                "u0039");
        objectSetElement = XmlElementUtil.addChildElement(bodyElement, "\u5bf9\u8c61\u96c6",
                "u0033");

        // Only product type 1 gets a user-data set; for every other type rootElement stays null
        // when ShapeExporter is created.
        if (productType == 1) {
            userDataParent = XmlElementUtil.addChildElement(bodyElement,
                    "\u7528\u6237\u6570\u636e\u96c6", "u0068");
            rootElement = XmlElementUtil.addChildElementWithAttr(userDataParent,
                    "\u7528\u6237\u6570\u636e", "u0069", "schema \u6587\u4ef6\u540d");
        }

        shapeExporter = new ShapeExporter(this, objectSetElement, rootElement);
        isEncrypted = false;
        // 字体
        fontSetElement = XmlElementUtil.addChildElement(styleSetElement, "\u5b57\u4f53\u96c6",
                "u0040");
        // 自动编号
        autoNumRoot = XmlElementUtil.addChildElement(styleSetElement, "\u81ea\u52a8\u7f16\u53f7\u96c6",
                "u0042");
        // 扩展区
        extensionParent = XmlElementUtil.addChildElement(null, "\u6269\u5c55\u533a",
                "u0050");
    }

    private int measureAutoshapeWidth(AttributeSet2 attributes, long limit) {
        // Integer.MAX_VALUE means the attributes name no usable autoshape width, so callers must
        // treat it as "no limit" rather than as a real size.
        int maxValue = Integer.MAX_VALUE;
        try {
            int shapeId = styleManager.getAutoshape(attributes);
            // A shape id of -2 means the attributes carry no autoshape, and the method falls
            // through to the unlimited result.
            if (shapeId != -2) {
                EditableObject object = (EditableObject) document2.getObject(49, shapeId);
                if (object != null) {
                    // A bound object never contributes a width, whatever its kind or layout.
                    if (object.getBinding() != null) {
                        return maxValue;
                    }
                    int kind = object.getKind();
                    // Only layout type 6 can yield a finite width; every other layout returns the
                    // unlimited value.
                    if (object.getLayoutType() == 6) {
                        switch (kind) {
                            case 0:
                            case 8:
                            case 24:
                                // For kinds 0, 8 and 24, a nonzero offset with a limit below
                                // 0x3000000000000000 gives no width; otherwise the object's own
                                // size is used.
                                if (object.getOffset() != 0.0F && limit < 0x3000000000000000L) {
                                    return maxValue;
                                }
                                return object.getSize();
                            case 1:
                                if (object.getOffset() == 0.0F && ShapeUtil.getShapeCategory(object) == 3) {
                                    return object.getSize();
                                }
                                return maxValue;
                            case 2:
                                return object.getSize();
                            case 15:
                            case 27:
                                if (object.getOffset() != 0.0F) {
                                    return maxValue;
                                }
                                return object.getSize();
                            case 7:
                            case 18:
                            case 21:
                            case 22:
                            case 28:
                                return maxValue;
                            default:
                                return object.getSize();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return maxValue;
    }

    /**
     * Gets the name of the kind of range.
     *
     * @param i one of the 4 kinds of ranges.
     * @return string representing the kind of range.
     */
    private String getRangeTypeName(int i) {
        String type = null;
        switch (i) {
            case kindBookmark: // BookMark
                type = "bookmark";
                break;
            case kindAnnotation:
                type = "annotation";
                break;
            case kindHyperlink:
                type = "hyperlink";
                break;
            case kindUserData:
                type = "user-data";
                break;
            default:
                // Only the four kinds are accepted; any other value throws.
                throw new IllegalArgumentException("写区域开始时，传递的参数不正确");
        }
        return type;
    }

    private Vector<Long> selectIdList(boolean flag, int type) {
        Vector<Long> vector;
        switch (type) {
            case kindBookmark:
                vector = flag ? bookmarkStarts2 : bookmarkEnds2;
                break;
            case kindAnnotation:
                vector = flag ? annotationIds : bookmarkEndIds;
                break;
            // Hyperlinks have no id list, so callers must handle a null result for kindHyperlink.
            case kindHyperlink:
                vector = null;
                break;
            default:
                throw new IllegalArgumentException("传入参数错误");
        }
        return vector;
    }

    private Element wrapSentence(Element paraElem) {
        // The element must carry a locID attribute; without one, attribute() yields nothing and
        // getValue() fails.
        String xmlId = paraElem.attribute("locID").getValue();
        Element resultParaElem = paraElem;
        // A paragraph target gets a new sentence child with an empty style-reference property, and
        // that sentence is returned. A sentence target is returned unchanged. Any other node is
        // rejected.
        if (xmlId.equals("t0051")) { // 目标为段落时
            resultParaElem = XmlElementUtil.addChildElement(paraElem, "\u53e5", "t0085");
            elementCount2++;
            XmlElementUtil.addChildElementWithAttr(resultParaElem, "\u53e5\u5c5e\u6027", "t0086",
                    "\u5f0f\u6837\u5f15\u7528");
        } else if (!xmlId.equals("t0085")) {
            throw new IllegalArgumentException("传人的参数错误（只能为段落和句节点）");
        }
        return resultParaElem;
    }

    private Element appendTableRow(Element tableElem, int info, SheetView document) {
        Element rowElem = XmlElementUtil.addChildElement(tableElem, "\u884c", "t0143");
        Element rowPropertiesElem = XmlElementUtil.addChildElement(rowElem,
                "\u8868\u884c\u5c5e\u6027", "t0144");

        try {
            // Set value of Height.
            int height = document.getIntAttr(info, 16260);
            // The source uses 0x7FFFFFFF as "no height set"; treating it as 0 keeps it out of the
            // output, so no height element is written for it.
            if (height == 0x7FFFFFFF) {
                height = 0;
            }
            if (height > 0) {
                // Heights are stored in thousandths of a point, so a stored 14250 is written as
                // "14.25".
                String val = Float.toString(height / 1000F);
                Element tempElem = XmlElementUtil.addChildElementWithAttr(rowPropertiesElem,
                        "\u9ad8\u5ea6", "t0145", "\u56fa\u5b9a\u503c \u6700\u5c0f\u503c");
                // An attribute 16269 value of exactly 1 writes the height as a fixed value; any
                // other value, including a missing one, writes it as a minimum value.
                XmlElementUtil.addAttribute(tempElem, "t0145",
                        Integer.valueOf(1).equals(Integer.valueOf(document.getIntAttr(info, 16269)))
                                ? "\u56fa\u5b9a\u503c" : "\u6700\u5c0f\u503c", val);
            }

            if (document.getIntAttr(info, 16261) == 1) {
                Element tempElem = XmlElementUtil.addChildElementWithAttr(
                        rowPropertiesElem, "\u8de8\u9875", "t0146", "\u503c");
                XmlElementUtil.addAttribute(tempElem, "t0146", "\u503c", "true");
            }

            if (document.getIntAttr(info, 16262) == 1) {
                Element tempElem = XmlElementUtil.addChildElementWithAttr(
                        rowPropertiesElem, "\u8868\u5934\u884c", "t0147", "\u503c");
                XmlElementUtil.addAttribute(tempElem, "t0147", "\u503c", "true");
            }

        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        return rowElem;
    }

    private Element appendCellProperties(Element element, DoorsRecord style, SheetView row,
                                         int alignment, int[] paddings, AttributeSet2 attrs,
                                         TableModel table, float[] columnWidths) {
        // A missing indent attribute gives an indent of 0. Otherwise the stored value is converted
        // from thousandths and divided by 1000.
        Integer integer = (Integer) style.getObject(203, 10);
        float indent = integer == null ? 0 : (CellUtil.fromThousandths(
                (integer.intValue())) / 1000F);
        Element cellElementProperty = XmlElementUtil.addChildElementWithAttr(element,
                "\u6587\u5b57\u8868\u5c5e\u6027", "t0129", "\u5f0f\u6837\u5f15\u7528");
        try {
            // 表格属性中的:<宽度>元素{<绝对宽度><相对宽度>}
            integer = (Integer) style.getObject(203, 5);
            // A width is written only when it is positive. Attribute 8 equal to 1 selects relative
            // width, given in thousandths and capped at 600, so 45000 becomes 45.0. Otherwise the
            // width is absolute, converted from thousandths and capped at 1584.
            if (integer != null && integer.intValue() > 0) {
                Element temWidth = XmlElementUtil.addChildElementWithAttr(
                        cellElementProperty, "\u5bbd\u5ea6", "t0130",
                        "\u7edd\u5bf9\u5bbd\u5ea6 \u76f8\u5bf9\u5bbd\u5ea6");
                int intWidth = integer;
                integer = (Integer) style.getObject(203, 8);
                if (integer != null && integer.intValue() == 1) {
                    float floatWidth = intWidth / 1000F;
                    floatWidth = floatWidth > 600F ? 600F : floatWidth;
                    XmlElementUtil.addAttribute(temWidth, "t0130", "\u76f8\u5bf9\u5bbd\u5ea6",
                            Float.toString(floatWidth));
                } else {
                    float temWidthValue = CellUtil.fromThousandths(intWidth) / 1000F;
                    temWidthValue = temWidthValue > 1584F ? 1584F : temWidthValue;
                    XmlElementUtil.addAttribute(temWidth, "t0130", "\u7edd\u5bf9\u5bbd\u5ea6",
                            Float.toString(temWidthValue));
                }
            }
            // 列宽集合
            Element columnWidthElem = XmlElementUtil.addChildElement(cellElementProperty,
                    "\u5217\u5bbd\u96c6", "t0131");

            int columnCount = columnWidths.length;
            for (int i = 0; i < columnCount; i++) {
                Element columnWidthSubElem = XmlElementUtil.addChildElement(
                        columnWidthElem, "\u5217\u5bbd", "t0132");
                XmlElementUtil.addText(columnWidthSubElem, Float.toString(columnWidths[i]));
            }

            // Wrapping is written only when the style manager reports it is needed and attribute
            // 11 is exactly 1; in that case explicit positioning replaces the alignment and indent
            // output.
            boolean wrap = this.styleManager.isNeedRaoPai(attrs)
                    && Integer.valueOf(1).equals(style.getObject(203, 11));

            if (wrap) { // 环绕表格

                XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(cellElementProperty,
                        "\u7ed5\u6392", "t0135", "\u503c"), "t0135", "\u503c", "around");

                if (wrap) {
                    // 设置表格外与正文之间的距离
                    Element leftElem = XmlElementUtil.addChildElementWithAttr(
                            cellElementProperty, "\u7ed5\u6392\u8fb9\u8ddd", "t0139",
                            "\u4e0a \u5de6 \u53f3 \u4e0b");
                    float temValue = table.getLevelUp();
                    // Each wrap distance is written only when positive, converted from pixels to
                    // points; zero or negative sides are left out.
                    if (temValue > 0) {
                        XmlElementUtil.addAttribute(leftElem, "t0139",
                                "\u4e0a", Float.toString(temValue / MeasureUtil.pixelsPerPoint));
                    }
                    temValue = table.getLevelLeft();
                    if (temValue > 0) {
                        XmlElementUtil.addAttribute(leftElem, "t0139",
                                "\u5de6", Float.toString(temValue / MeasureUtil.pixelsPerPoint));
                    }
                    temValue = table.getLevelRight();
                    if (temValue > 0) {
                        XmlElementUtil.addAttribute(leftElem, "t0139",
                                "\u53f3", Float.toString(temValue / MeasureUtil.pixelsPerPoint));
                    }
                    temValue = table.getLevelDown();
                    if (temValue > 0) {
                        XmlElementUtil.addAttribute(leftElem, "t0139",
                                "\u4e0b", Float.toString(temValue / MeasureUtil.pixelsPerPoint));
                    }
                }

                // 写入表格位置
                Element eleTemp = XmlElementUtil.addChildElement(
                        cellElementProperty, "\u4f4d\u7f6e", "t0136");
                Element horElem = XmlElementUtil.addChildElementWithAttr(eleTemp,
                        "\u6c34\u5e73", "t0176", "\u76f8\u5bf9\u4e8e");
                // 水平参考对象
                int temp = table.getHorAlignTo();
                String r;
                switch (temp) {
                    case 0:
                        r = "margin"; break;
                    case 1:
                        r = "page"; break;
                    default:
                        r = "column"; break;
                }
                XmlElementUtil.addAttribute(horElem, "t0176", "\u76f8\u5bf9\u4e8e", r);

                // 水平方向：左侧列/居中/右侧列
                temp = table.getHorAlignType();
                // A horizontal align type of -1 means an absolute position, taken from the table's
                // X in points; any other value writes a relative reference point.
                if (temp == -1) {
                    Element abElem = XmlElementUtil.addChildElementWithAttr(horElem,
                            "\u7edd\u5bf9", "t0177", "\u503c");
                    XmlElementUtil.addAttribute(abElem, "t0177", "\u503c",
                            Float.toString(table.getX() / MeasureUtil.pixelsPerPoint));
                } else {
                    Element reElem = XmlElementUtil.addChildElementWithAttr(horElem,
                            "\u76f8\u5bf9", "t0178", "\u53c2\u8003\u70b9 \u503c");
                    String val;
                    switch (temp) {
                        case 1:
                            val = "center"; break;
                        case 2:
                        // Types 2 and 4 both map to "right", and every other value maps to "left".
                        case 4:
                            val = "right"; break;
                        default:
                            val = "left"; break;
                    }
                    XmlElementUtil.addAttribute(reElem, "t0178", "\u53c2\u8003\u70b9", val);
                }

                Element verElem = XmlElementUtil.addChildElementWithAttr(eleTemp,
                        "\u5782\u76f4", "t0179", "\u76f8\u5bf9\u4e8e");
                // 竖直参考对象
                temp = table.getVerAlignTo();
                switch (temp) {
                    case 0:
                        r = "margin"; break;
                    case 1:
                        r = "page"; break;
                    default:
                        r = "paragraph"; break;
                }
                XmlElementUtil.addAttribute(verElem, "t0179", "\u76f8\u5bf9\u4e8e", r);

                temp = table.getVerAlignType();
                if (temp == -1) {
                    Element abElem = XmlElementUtil.addChildElementWithAttr(verElem,
                            "\u7edd\u5bf9", "t0180", "\u503c");
                    XmlElementUtil.addAttribute(abElem, "t0180", "\u503c",
                            Float.toString(table.getY() / MeasureUtil.pixelsPerPoint));
                } else {
                    Element reElem = XmlElementUtil.addChildElementWithAttr(verElem,
                            "\u76f8\u5bf9", "t0181", "\u53c2\u8003\u70b9 \u503c");
                    String val;
                    switch (temp) {
                        // The vertical reference point maps 0 to top, 1 to center and 2 to bottom.
                        // Type 4 maps to "right", and any other value falls back to "top".
                        case 0:
                            val = "top"; break;
                        case 1:
                            val = "center"; break;
                        case 2:
                            val = "bottom"; break;
                        case 4:
                            val = "right"; break;
                        default:
                            val = "top"; break;
                    }
                    XmlElementUtil.addAttribute(reElem, "t0181", "\u53c2\u8003\u70b9", val);
                }
            } else {
                // 对齐方式设置
                if (alignment < 0 || alignment > 2)
                    alignment = 0;
                Element subElemTmp = XmlElementUtil.addChildElement(
                        cellElementProperty, "\u5bf9\u9f50", "t0133");
                String aligStr = UofConstants.horizontalAlignments[alignment];
                XmlElementUtil.addText(subElemTmp, aligStr);
                // 左缩进
                if (alignment == 0) {
                    subElemTmp = XmlElementUtil.addChildElement(cellElementProperty,
                            "\u5de6\u7f29\u8fdb", "t0134");
                    XmlElementUtil.addText(subElemTmp, Float.toString(indent));
                }
            }

            // 获得样式
            TextStyle cellStyle = attrFactory.cellAt(row.getStyleId());
            writeBorderLines(cellElementProperty,
                    cellStyle == null ? CellUtil.getCellStyle(style) : cellStyle, style);

            writeFillPattern(cellElementProperty, attrFactory
                    .cellAt(row.getStyleId()), true);

            Object valObj = style.getObject(203, 6);
            // A missing attribute 6 counts the same as 1, so auto-resize is written by default.
            if (valObj == null || Integer.valueOf(1).equals(valObj)) {
                XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(
                        cellElementProperty, "\u81ea\u52a8\u8c03\u6574\u5927\u5c0f",
                        "t0140", "\u503c"), "t0140", "\u503c", "true");
            }
            // 写默认单元格边距
            if (paddings != null && paddings.length == 4) {
                Element padElem = XmlElementUtil.addChildElementWithAttr(cellElementProperty,
                        "\u9ed8\u8ba4\u5355\u5143\u683c\u8fb9\u8ddd", "t0141",
                        "\u4e0a \u5de6 \u53f3 \u4e0b");
                XmlElementUtil.addAttribute(padElem, "t0141", "\u4e0a",
                        paddings[0] > 0 ? Float.toString(paddings[0] / 1000F) : "0");
                XmlElementUtil.addAttribute(padElem, "t0141", "\u5de6",
                        paddings[1] > 0 ? Float.toString(paddings[1] / 1000F) : "0");
                XmlElementUtil.addAttribute(padElem, "t0141", "\u53f3",
                        paddings[3] > 0 ? Float.toString(paddings[3] / 1000F) : "0");
                XmlElementUtil.addAttribute(padElem, "t0141", "\u4e0b",
                        paddings[2] > 0 ? Float.toString(paddings[2] / 1000F) : "0");
            }
            // 设置默认单元格间距，同时判断输出条件
            valObj = style.getObject(203, 0);
            // Spacing is written when it is positive or exactly -1. The value -1 is written as 0.
            if (valObj != null && (Integer) valObj > 0
                    || Integer.valueOf(-1).equals(valObj)) {
                float val = Integer.valueOf(-1).equals(valObj) ? 0
                        : CellUtil.fromThousandths(((Integer) valObj).intValue());
                Element elem = XmlElementUtil.addChildElement(cellElementProperty,
                        "\u9ed8\u8ba4\u5355\u5143\u683c\u95f4\u8ddd", "t0142");
                XmlElementUtil.addText(elem, Float.toString(val / 1000F));
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        return cellElementProperty;

    }

    private void removeEntry(int info, int index, boolean flag) {
        Vector planVec = null;
        switch (info) {
            // For bookmarks the start side removes from three lists, bookmarkNames,
            // bookmarkStarts2 and bookmarkNames2, while the end side removes from two; each group
            // must have been filled in the same order.
            case kindBookmark:
                if (flag) {
                    bookmarkNames.remove(index);
                    bookmarkStarts2.remove(index);
                    planVec = bookmarkNames2;
                }
                else {
                    bookmarkEnds2.remove(index);
                    planVec = bookmarkRefList;
                }
                break;

            case kindAnnotation:
                if (flag) {
                    annotationNames.remove(index);
                    planVec = annotationIds;
                }
                else {
                    bookmarkEndNames.remove(index);
                    planVec = bookmarkEndIds;
                }
                break;
            case kindUserData:// 用户数据
                if (flag) {
                    bookmarkStarts.remove(index);
                    planVec = bookmarkStartNames;
                }
                else {
                    bookmarkEnds.remove(index);
                    planVec = bookmarkEndNames2;
                }
                break;
            // Hyperlinks keep no start or end lists here, so asking to remove one is rejected just
            // like an unknown kind.
            case kindHyperlink:
            default:
                throw new IllegalArgumentException("参数错误！");
        }
        // Every branch that does not throw sets planVec, so this remove is reached with a non-null
        // list. The same index is removed from a name list and an id list; the two must stay
        // aligned, or later lookups will pair the wrong name with the wrong position.
        planVec.remove(index);
    }

    private void appendRevisionInfo(int count, String pos) {
        // 往文档收集器中收集当前修订区域的标识符、作者、日期
        Element reElemTemp = XmlElementUtil.addChildElementWithAttr(headElement,
                "\u4fee\u8ba2\u4fe1\u606f", "t0013",
                "\u6807\u8bc6\u7b26 \u4f5c\u8005 \u65e5\u671f");
        // The revision id is built from indentLevel, not from count; count only sets the author
        // id, for example "aut_3".
        XmlElementUtil.addAttribute(reElemTemp, "t0013",
                "\u6807\u8bc6\u7b26", "rev_" + Integer.toString(indentLevel));
        XmlElementUtil.addAttribute(reElemTemp, "t0013",
                "\u4f5c\u8005", "aut_" + Integer.toString(count));
        XmlElementUtil.addAttribute(reElemTemp, "t0013",
                "\u65e5\u671f", pos);
    }

    private void appendBorderStyle(com.android.a.a.g color, int styleIndex, float thickness, Element parent) {
        // A thickness of zero or below, or a style index of -2, writes the line type as none.
        // Color and width are still written in every case.
        if (thickness <= 0 || styleIndex == -2) {
            XmlElementUtil.addAttribute(parent, "u", "\u7ebf\u578b", "none");
        }
        else {
            writeUnderline(parent, styleIndex);
        }
        XmlElementUtil.addAttribute(parent, "u", "\u989c\u8272", ColorUtil.colorName(color));
        XmlElementUtil.addAttribute(parent, "u", "\u5bbd\u5ea6", Float.toString(thickness));
    }

}
