package emo.fc.export;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.api.text.model.AttributeSet2;
import emo.api.text.model.Document2;
import emo.api.text.model.Paragraph;
import emo.style.IntArrayList;
import emo.base.scheme.ColorScheme;
import app.doors.DocumentRegistry;
import app.doors.DoorsRecord;
import emo.doors.settings.PropertyWriter;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.fc.para.FileUtil2;
import emo.main.MainControl;
import emo.resource.object.file.PropertiesConstantsObj;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import app.wp.control.TextObject;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.pastelink.LinkRangeHandler;

import java.io.FileOutputStream;
import java.util.Stack;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.io.EXMLWriter;

// 摘要：
//      uof 写出基类
public abstract class AbstractUofWriter {
    protected int mode;
    //生成的xml 文档(dom4j)
    protected Document document;
    private Vector<String> annotationTexts;
    private IntArrayList annotationStore;
    private boolean defaultStyle;
    private String currentAuthor;
    private int[] pendingAttrs;
    private boolean flag86Set;
    private boolean flag91Set;
    protected boolean isDirty;
    protected Vector<Long> fieldPositions;
    protected IntArrayList fieldTypes;
    protected IntArrayList fieldArgs;
    protected Vector<Boolean> fieldFlags;
    protected int fieldIndex;
    protected int columnCount;
    protected NodeInfo currentEntry;
    protected Vector<NodeInfo> fieldStack;
    //状态栈，由 pushState 压入
    protected Stack<PageState> elementStack = new Stack<>();
    protected Vector<Long> offsetList;
    protected IntArrayList flagA;
    protected IntArrayList endBuffer;
    protected Vector<Boolean> flagList;
    private int level;
    private int lastId;

    private int lastAdjustWidth;
    protected String currentName;

    private int elementCount2;
    private Vector<int[]> intArrayList;
    private IntArrayList composeBuffer;
    private int pendingRevisionCount;

    private boolean hasShapes;
    protected STAttrStyleManager styleManager;
    protected DoorsRecord attrSet;
    protected DoorsRecord document2;
    private AttributeSet2 paraAttributes;
    protected Document2 context;
    private boolean bookmarksEnabled;
    private boolean commentsEnabled;
    //批注的起止位置及引用名
    private Vector<Long> annotationIds;
    private Vector<Long> bookmarkEndIds;
    private Vector<String> annotationNames;
    private Vector<String> bookmarkEndNames;

    private boolean closeRequested;
    /**
     * 为 true 时句中不写出样式引用
     */
    private boolean inComment;

    private boolean inCommentArea;

    protected app.doors.Document docContext;
    protected Element bookmarkParent;

    public void writeRun(Element element, Paragraph paragraph, long offset, String text) {
        AttributeSet2 attrs = paragraph.getAttributes();
        // Pinyin, circled and united characters are written as field or equation markup in place
        // of a sentence element, so each of these branches returns before a 句 element is made.
        if (styleManager.getPinYin(attrs) != null) {
            writeAt(element, offset);
            writeEqField(element, attrs, text);
            return;
        } else if (styleManager.getCircledCharStyle(attrs) > 0) {
            writeAt(element, offset);
            writeEquation(element, attrs, text, 0);
            return;
        } else if (styleManager.isUnitedChar(attrs)) {
            writeAt(element, offset);
            writeEquation(element, attrs, text, 1);
            return;
        }

        Element eSentence = XmlElementUtil.addChildElement(element, "句", "t0085");
        elementCount2++;
        int[] revision = styleManager.getRevision(attrs);
        // 修订记录
        if (revision == null || !writeRevisions(eSentence, revision, attrs)) {
            if (!(inComment || inCommentArea)) {
                // 若非批注
                writeStyleRef(eSentence, attrs);
            }
        }

        writeObjectRun(eSentence, paragraph, offset, text);
    }

    public void writeComposeElement(Element element, ComposeElement text) {
        writeComposeRange(element, text, null);
    }

    public void writeComposeRange(Element element, ComposeElement text, String path) {
        try {
            String file = FileUtil2.createTempPathInFcDir(".tmp");
            EXMLWriter out = new EXMLWriter(new FileOutputStream(file), "UTF-8");

            // The reference marker is only added when at least one paragraph row was written; for
            // an empty range the temporary file is still created and closed but never referenced.
            boolean ref = false;
            int r = text.getStartParaRow(context);
            int er = text.getEndParaRow(context);
            DoorsRecord odm = text.getSheet();
            for (;r < er;r++) {
                // The last flag is true only for the final row, er - 1.
                writeParagraph(element, odm.getObjects(r), odm.getRowData(r), out, path, r == er-1);
                ref = true;
            }
            if (ref) {
                element.addText("#RefFile@noEncode" + file);
            }

            out.flush();
            out.close();
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    protected void writeTextString(Element parent, String text) {
        XmlElementUtil.addText(XmlElementUtil.addChildElementWithAttr(parent, "文本串", "t0109", "标识符"), text);
    }
    /**
     * 将格式值映射成UOF中的格式名称
     *
     * @param v 格式值
     * @return 格式名称，无对应时为空串
     */
    protected String getPatternName(int v) {
        String name = "";
        // Negative values and unmapped values of 9 or above return the empty string. Values 0 to 8
        // index the table directly.
        if (v < 0) {
            // nothing
        } else if (v < 9) {
            name = UofConstants.pageNumberFormats[v];
        } else {
            switch (v) {
                case 9:
                    name = UofConstants.pageNumberFormats[0];
                    break;
                case 11:
                    name = UofConstants.pageNumberFormats[18];
                    break;
                case 14:
                    name = UofConstants.pageNumberFormats[9];
                    break;
                case 17:
                    name = UofConstants.pageNumberFormats[18];
                    break;
                case 18:
                    name = UofConstants.pageNumberFormats[11];
                    break;
                case 26:
                    name = UofConstants.pageNumberFormats[12];
                    break;
                case 27:
                    name = UofConstants.pageNumberFormats[13];
                    break;
                case 28:
                    name = UofConstants.pageNumberFormats[14];
                    break;
                case 29:
                    name = UofConstants.pageNumberFormats[15];
                    break;
                case 30:
                    name = UofConstants.pageNumberFormats[16];
                    break;
                case 31:
                    name = UofConstants.pageNumberFormats[17];
                    break;
                case 34:
                    name = UofConstants.pageNumberFormats[19];
                    break;
                case 35:
                    name = UofConstants.pageNumberFormats[18];
                    break;
                case 37:
                case 39:
                    name = UofConstants.pageNumberFormats[18];
                    break;
                case 38:
                    name = UofConstants.pageNumberFormats[19];
                    break;
            }
        }

        return name;
    }

    protected void setTextSheet(DoorsRecord odm2) {
        this.document2 = odm2;
    }

    protected void writeUnderline(Element style, int underlineType) {
        // i picks the line-type entry and j the dash entry. i defaults to 4 for types 8, 11 and
        // 14; types below zero give index 0; unknown types give 1. j stays -1, so no dash
        // attribute is written, except for types 1 to 5.
        int i = 4;
        int j = -1;
        if (underlineType < 0) {
            i = 0;
        } else {
            switch (underlineType) {
                case 1:
                case 2:
                    i = 1;
                    j = 2;
                    break;
                case 3:
                    i = 1;
                    j = 3;
                    break;
                case 4:
                    i = 1;
                    j = 4;
                    break;
                case 5:
                    i = 1;
                    j = 7;
                    break;
                case 9:
                case 12:
                case 15:
                    i = 3;
                    break;
                case 10:
                case 13:
                case 16:
                    i = 5;
                    break;
                case 6:
                case 7:
                case 18:
                    i = 2;
                    break;
                case 8:
                case 11:
                case 14:
                    break;
                default:
                    i = 1;
                    break;
            }
        }
        // Range checks keep i and j inside the 6-entry line table and the 8-entry dash table.
        if (i >= 0 && i < 6) {
            XmlElementUtil.addAttribute(style, "u", "线型", UofConstants.borderStyles[i]);
        }
        if (j >= 0 && j < 8) {
            XmlElementUtil.addAttribute(style, "u", "虚实", UofConstants.dashStyles[j]);
        }
    }
    /**
     * 写出UOF段落或文本串背景底纹
     *
     * @param parent    样式元素
     * @param attr      段落或字符属性集
     * @param type      1-段落 其它-文本串
     */
    protected void writeShading(Element parent, AttributeSet2 attr, int type) {
        boolean wr = true;
        Element eFilling = null;
        short[] shading;
        if (type == 1) { // 段落
            shading = styleManager.getParaShading(attr);
            if (shading == null || shading.length <= 0) {
                wr = false;
            } else {
                eFilling = XmlElementUtil.addChildElement(parent, "填充", "t0066");
            }
        } else { // 文本串
            shading = styleManager.getCharShading(attr);
            if (shading == null || shading.length <= 0) {
                wr = false;
            } else {
                eFilling = XmlElementUtil.addChildElement(parent, "填充", "t0093");
            }
        }
        // eFilling is only non-null when wr is true, so the pattern element always has a parent.
        if (wr) {
            Element eg0036 = XmlElementUtil.addChildElementWithAttr(eFilling, "图案", "g0036",
                "类型 图形引用 前景色 背景色");

            int sv = styleManager.getShadingIndex(shading);
            String pv = ColorUtil.getPatternType(sv);
            if (pv != null) {
                XmlElementUtil.addAttribute(eg0036, "g0036", "类型", pv);
            }

            // The foreground colour is written only for a shading index above zero; the background
            // colour is always written.
            if (sv > 0) {
                XmlElementUtil.addAttribute(eg0036, "g0036", "前景色", ColorUtil
                    .toColorString(styleManager.getShadingForeground(shading)));
            }
            XmlElementUtil.addAttribute(eg0036, "g0036", "背景色",
                ColorUtil.toColorString(styleManager.getShadingBackground(shading)));
        }
    }
    /**
     * 写出句中的对象或文本
     *
     * @param element 句节点
     * @param paragraph  段落
     * @param offset 起始位置
     * @param text 字符串
     */
    public boolean writeObjectRun(Element element, Paragraph paragraph, long offset, String text) {
        boolean write = true;
        AttributeSet2 attrs = paragraph.getAttributes();
        // Autoshapes are only looked up in modes 0 and 1; -2 stands for "no shape" and sends the
        // run on to note or text handling.
        int shape = (mode == 1 || mode == 0) ? styleManager.getAutoshape(attrs) : -2;
        if (shape != -2) {
            writeAt(element, offset);
            writeDrawingObject(element, shape, 0, offset);
        } else {
            boolean select = false;
            // Attribute 16040 value 2 or 1 marks a note run; the value decides the select flag
            // passed to writeNotes.
            if (AttributeTextBuilder.hasAttributeValue(attrs, 16040, 2, context)) {
                select = true;
            } else if (AttributeTextBuilder.hasAttributeValue(attrs, 16040, 1, context)) {
                select = false;
            } else {
                write = false;
                if (flag86Set) {
                    int t = styleManager.getTarget(attrs);
                    if (t > 0) {
                        writeAt(element, offset);
                        writeDrawingObject(element, t, 1, offset);
                        // After an anchored object is written, the revision entry at offset + 1 is
                        // removed; it is the one that follows the object character.
                        removeRevisionEntry(element, offset + 1L);
                        write = true;
                    }
                }
                if (flag91Set && paraAttributes != null
                    && styleManager.getParaSpecialType(paraAttributes) == -48) {
                    int tid = styleManager.getParaWorkTable(paraAttributes);
                    if (tid >= 0) {
                        writeAt(element, offset);
                        writeDrawingObject(element, tid, 2, offset);
                        removeRevisionEntry(element, offset + 1L);
                        write = true;
                    }
                }
                // Non-breaking OR makes sure writeTextRange always runs, even when an object was
                // already written.
                return write | writeTextRange(element, offset, text);
            }
            writeNotes(element, text, offset, attrs, select);
        }
        return write;
    }

    protected ColorScheme createContext() {
        return null;
    }
    /** 压入当前状态并重置*/
    protected void pushState(int level) {
        // Everything saved here is restored from elementStack elsewhere; the field lists are
        // copied entry by entry because the live lists are cleared and reused right after the
        // push.
        PageState info = new PageState();
        info.visible = defaultStyle;

        info.margins = pendingAttrs;
        info.size = this.level;
        info.name = currentAuthor;
        info.top = lastAdjustWidth;
        info.bottom = lastId;
        info.depth = elementCount2;
        info.caption = currentName;
        info.hidden = hasShapes;
        info.mode = pendingRevisionCount;
        info.defaultStyle = composeBuffer;
        info.ranges = intArrayList;
        info.landscape = isDirty;
        // The field lists are created lazily on the first push, so pushState is safe before
        // initDataStructures has run.
        if (fieldPositions == null) {
            initDataStructures();
        }
        int offsetCount = fieldPositions.size();
        info.offsets = new Vector<>(offsetCount);
        info.leftStyle = new IntArrayList(offsetCount);
        info.rightStyle = new IntArrayList(offsetCount);
        info.flags = new Vector<>(offsetCount);
        for (int i = 0; i < offsetCount; i++) {
            info.offsets.addElement(fieldPositions.elementAt(i));
            info.leftStyle.append(fieldTypes.get(i));
            info.rightStyle.append(fieldArgs.get(i));
            info.flags.addElement(fieldFlags.elementAt(i));
        }
        info.columns = fieldIndex;
        info.rows = columnCount;
        info.header = currentEntry;
        // fieldStack is copied before clearing for the same reason as the field lists.
        int hl2 = fieldStack.size();
        info.children = new Vector<>(hl2);
        for (int i = 0; i < hl2; i++) {
            info.children.addElement(fieldStack.elementAt(i));
        }
        info.content = paraAttributes;
        elementStack.push(info);
        this.level = level;
        defaultStyle = false;
        pendingAttrs = null;
        currentAuthor = null;
        lastAdjustWidth = 0;
        // lastId is reset to -1, not 0, marking that no id has been assigned at the new level.
        lastId = -1;
        elementCount2 = 0;
        currentName = null;
        hasShapes = false;
        pendingRevisionCount = 0;
        // New collections are made here instead of clearing the old ones, since the saved state
        // still holds the previous instances.
        composeBuffer = new IntArrayList();
        intArrayList = new Vector<>();
        isDirty = false;
        fieldPositions.clear();
        fieldTypes.clear();
        fieldArgs.clear();
        fieldFlags.clear();
        fieldIndex = 0;
        columnCount = 0;
        currentEntry = null;
        fieldStack.clear();
        paraAttributes = null;

    }

    public Document getDocument4() {
        return document;
    }

    public void initDataStructures() {
        int listSize = 64;
        fieldPositions = new Vector<>();
        fieldTypes = new IntArrayList();
        fieldArgs = new IntArrayList();
        fieldFlags = new Vector<>();

        offsetList = new Vector<>();
        flagA = new IntArrayList();
        endBuffer = new IntArrayList();
        flagList = new Vector<>();
        fieldStack = new Vector<>();
        insertSortedRanges(offsetList, flagA, endBuffer, flagList, listSize);
    }

    public Element writeMetadata(Element parent) {
        // 更新元数据信息
        DocumentRegistry.updateProperties(docContext);
        Element eMetadata = XmlElementUtil.addChildElement(parent, "元数据", "u0001");

        String s = PropertyWriter.getTitle(docContext); // 标题
        XmlElementUtil.setOrRemoveText(eMetadata, XmlElementUtil.addChildElement(eMetadata, "标题", "u0002"), s);

        s = PropertyWriter.getSubject(docContext); // 主题
        XmlElementUtil.setOrRemoveText(eMetadata, XmlElementUtil.addChildElement(eMetadata, "主题", "u0003"), s);

        String creator = PropertyWriter.getAuthor(docContext); // 作者
        XmlElementUtil.setOrRemoveText(eMetadata, XmlElementUtil.addChildElement(eMetadata, "创建者", "u0004"), creator);
        XmlElementUtil.setOrRemoveText(eMetadata, XmlElementUtil.addChildElement(eMetadata, "作者", "u0005"), creator);

        s = PropertyWriter.getLastAuthor(); // 最后作者
        XmlElementUtil.setOrRemoveText(eMetadata, XmlElementUtil.addChildElement(eMetadata, "最后作者", "u0006"), s);

        s = PropertyWriter.getSummary(docContext); // 摘要
        XmlElementUtil.setOrRemoveText(eMetadata, XmlElementUtil.addChildElement(eMetadata, "摘要", "u0007"), s);

        String sCD = CellUtil.formatDate(PropertyWriter.getCreateDate(docContext)); // 创建日期
        XmlElementUtil.setOrRemoveText(eMetadata, XmlElementUtil.addChildElement(eMetadata, "创建日期", "u0008"), sCD);

        int t = PropertyWriter.getEditCount(docContext); // 编辑次数
        XmlElementUtil.addText(XmlElementUtil.addChildElement(eMetadata, "编辑次数", "u0009"), Integer.toString(t));

        long gt = PropertyWriter.getEditTime(docContext); // 编辑时间
        // Edit time is written only when a creation date exists, though it reads a separate value.
        if (sCD != null) {
            XmlElementUtil.setOrRemoveText(eMetadata, XmlElementUtil.addChildElement(eMetadata, "编辑时间", "u0010"), ColorUtil.formatEditTime(gt));
        }
        s = "Example Writer" + " 2013";
        XmlElementUtil.addText(XmlElementUtil.addChildElement(eMetadata, "创建应用程序", "u0011"), s);

        s = PropertyWriter.getCategory(docContext); // 分类
        XmlElementUtil.setOrRemoveText(eMetadata, XmlElementUtil.addChildElement(eMetadata, "分类", "u0012"), s);

        s = "Normal.eit"; // 文档模板
        XmlElementUtil.addText(XmlElementUtil.addChildElement(eMetadata, "文档模板", "u0013"), s);

        // 关键字
        s = PropertyWriter.getKeywords(docContext); // 关键字
        if (s != null) {
            Element eKeyWords = XmlElementUtil.addChildElement(eMetadata, "关键字集", "u0014");
            XmlElementUtil.addChildElement(eKeyWords, "关键字", "u0015").addText(s);
        }

        // 自定义元数据
        String sCustomNames[] = docContext.getCustomPropertyNames();
        int nCustoms = sCustomNames == null ? 0 : sCustomNames.length;
        if (nCustoms > 0) {
            Element eCustoms2 = XmlElementUtil.addChildElement(eMetadata, "用户自定义元数据集", "u0016");
            for (int j = 0; j < nCustoms; j++) {
                Element eCustom = XmlElementUtil.addChildElementWithAttr(eCustoms2, "用户自定义元数据", "u0017", "名称 类型");
                XmlElementUtil.addAttribute(eCustom, "用户自定义元数据", "名称", sCustomNames[j]);
                t = ColorUtil.indexOf(PropertiesConstantsObj.TYPE_ARRAY,
                    (String)docContext.getProperty(sCustomNames[j] + ".type"));
                // Unknown or missing custom property types fall back to index 2 of the data type
                // table.
                if (t < 0 || t > 3) {
                    t = 2;
                }
                XmlElementUtil.addAttribute(eCustom, "用户自定义元数据", "类型", UofConstants.dataTypes[t]);
                XmlElementUtil.addText(eCustom, (String)docContext.getProperty(sCustomNames[j] + ".value"));
            }
        }

        s = PropertyWriter.getCompany(docContext); // 公司名称
        XmlElementUtil.setOrRemoveText(eMetadata, XmlElementUtil.addChildElement(eMetadata, "公司名称", "u0018"), s);

        s = PropertyWriter.getManager(docContext); // 经理名称
        XmlElementUtil.setOrRemoveText(eMetadata, XmlElementUtil.addChildElement(eMetadata, "经理名称", "u0019"), s);
        if (MainControl.isWeb) {
            s = CellUtil.formatDate(PropertyWriter.getModifyDate(docContext)); // 修改时间
            XmlElementUtil.setOrRemoveText(eMetadata, XmlElementUtil.addChildElement(eMetadata, "修改时间", "uu2010"), s);
        }

        return eMetadata;
    }

    public void initLinkLists() {
        bookmarkStarts2 = new Vector<>();
        bookmarkEnds2 = new Vector<>();
        bookmarkNames = new Vector<>();
        bookmarkNames2 = new Vector<>();
        bookmarkRefList = new Vector<>();

        bookmarkStarts = new Vector<>();
        bookmarkEnds = new Vector<>();
        bookmarkStartNames = new Vector<>();
        bookmarkEndNames2 = new Vector<>();

        collectBookmarks(63);
    }
    //OLE 链接的位置
    private Vector<Long> bookmarkStarts3;
    private Vector<Long> bookmarkEnds3;
    private Vector<Long> bookmarkStarts2;
    private Vector<Long> bookmarkEnds2;
    private Vector<String> bookmarkNames;
    private Vector<String> bookmarkNames2;
    private Vector<String> bookmarkStartNames;
    private Vector<String> bookmarkEndNames2;
    private Vector<String> bookmarkRefList;
    private Vector<Long> bookmarkStarts;
    private Vector<Long> bookmarkEnds;
    /**
     * 写出收集到的书签，没有书签时移除书签父节点
     */
    public void applyBookmarks() {
        // The names in bookmarkNames2 are matched by index with bookmarkNames; with none, the
        // prepared bookmark parent is detached so no empty element stays in the output.
        bookmarksEnabled = bookmarkNames2.size() > 0;
        if (bookmarksEnabled) {
            for (int i = 0, cn2 = bookmarkNames2.size(); i < cn2; i++) {
                writeBookmark(bookmarkNames.get(i), bookmarkNames2.get(i));
            }
        } else if (bookmarkParent != null) {
            bookmarkParent.detach();
        }
    }
    /**
     * 批注
     *
     * @param parent 父节点
     */
    protected void writeComments(Element parent) {
        Object comments[] = document2.getObjects(65);
        if (comments == null) {
            return;
        }

        Element eComments = XmlElementUtil.addChildElement(parent, "批注集", "t0014");
        Element eComment;
        long max = context.getAreaEndOffset(0);
        annotationIds = new Vector<>();
        bookmarkEndIds = new Vector<>();
        annotationNames = new Vector<>();
        bookmarkEndNames = new Vector<>();
        int count = comments.length, n = 0;
        for (int i = 0; i < count; i++) {
            EditableObject comment = (EditableObject)comments[i];
            if (comment == null) {
                continue;
            }
            String s = CellUtil.formatDate(comment.getDate());
            SolidObjectEditor editor = comment.getEditor();
            if (editor == null || !(editor instanceof TextObject)) {
                continue;
            }
            ComposeElement text = ((TextObject)editor).getRange();
            if (text == null) {
                continue;
            }
            // The reference name uses the array index i, not the running count n, so skipped null
            // or non-text comments leave gaps in the cmt_ numbering.
            String sRef = "cmt_" + Integer.toString(i);
            annotationNames.add(sRef);
            bookmarkEndNames.add(sRef);
            eComment = XmlElementUtil
                .addChildElementWithAttr(eComments, "批注", "t0015", "区域引用 作者 日期 作者缩写");
            XmlElementUtil.addAttribute(eComment, "t0015", "区域引用", sRef);
            // The author index is shifted by one because writeAuthors puts "Unknown" at aut_0 and
            // the stored authors from aut_1 on.
            XmlElementUtil.addAttribute(eComment, "t0015", "作者", "aut_" + Integer.toString(comment.getAuthorIndex() + 1));
            XmlElementUtil.addAttribute(eComment, "t0015", "日期", s);

            ++n;

            Object overlyingText = document2.getObject(text.getStartParaRow(context), 1);
            if (overlyingText != null) {
                s = ((Paragraph)overlyingText).getText();
                if (s != null) {
                    // The author abbreviation is taken from the comment's first paragraph text,
                    // starting after the first "[" and ending two characters plus the digits of n
                    // before the end. Example: "[AB1]" with n = 1 gives m = 1 and e2 = 5 - 2 - 1 =
                    // 2, so "A".
                    int m = s.indexOf("[") + 1;
                    if (m > 0) {
                        int e2 = s.length() - 2 - Integer.toString(n).length();
                        // The bounds check skips the attribute when the text is too short, which
                        // also covers a missing "[" (m is 0 and the attribute is skipped earlier).
                        if (m < e2 && e2 <= s.length()) {
                            XmlElementUtil.addAttribute(eComment, "t0015", "作者缩写", s.substring(m, e2));
                        }
                    }
                }
            }

            // 记录批注的起始、末尾
            long start = context.getPosition(comment.getStartPosition());
            long end = context.getPosition(comment.getEndPosition());
            // Start and end are swapped if reversed, then clamped into 0..max; a negative end
            // collapses the range to 0..0.
            if (end < start) {
                long v = start;
                start = end;
                end = v;
            }
            if (start < 0 || end > max) {
                if (start < 0) {
                    start = 0;
                } else if (start > max) {
                    start = max;
                }
                if (end < 0) {
                    end = start = 0;
                } else if (end > max) {
                    end = max;
                }
                // Both branches add the same pair, so annotationIds and bookmarkEndIds stay
                // aligned with annotationNames one entry per written comment.
                annotationIds.add(new Long(start));
                bookmarkEndIds.add(new Long(end));
            } else {
                annotationIds.add(new Long(start));
                bookmarkEndIds.add(new Long(end));
            }

            // Both flags stay set only while the comment body is written, so writeRun leaves out
            // style references inside comments; they must be cleared again before the next
            // comment.
            inComment = true;
            inCommentArea = true;
            writeCommentText(eComment, text);
            inComment = false;
            inCommentArea = false;
        }

        if (annotationIds.size() > 0) {
            commentsEnabled = true;
        }
    }

    // 收集 OLE 链接区域，并为其补上书签
    public void loadOleLinks() {
        try {
            Vector<long[]> vector = ((LinkRangeHandler)context.getHandler(1)).collectLinkSpans();

            int k = 1;
            int cn = vector.size();
            if (cn <= 0) {
                return;
            }

            bookmarkStarts3 = new Vector<>(cn);
            bookmarkEnds3 = new Vector<>(cn);
            annotationTexts = new Vector<>(cn);
            annotationStore = new IntArrayList(cn);

            int hl = bookmarkNames.size(); // 已收集到的书签的个数
            for (int i = 0; i < cn; i++) {
                long[] loc = vector.elementAt(i);
                if (loc == null) {
                    return;
                }
                // Spans must have exactly five entries, two non-empty ranges ([0],[1]) and
                // ([2],[3]) with non-negative starts; any other shape is skipped silently, while a
                // null entry ends the whole collection early.
                if (loc.length != 5 || loc[1] <= loc[0] || loc[3] <= loc[2] || loc[0] <= -1 || loc[2] <= -1) {
                    continue;
                }
                String s = "OLE_LINK".concat(String.valueOf(k++));
                // With no bookmarks collected yet the inner scan would never run, so the first OLE
                // span is added directly; this keeps the five bookmark vectors index-aligned.
                if (hl == 0) {
                    bookmarkStarts2.addElement(loc[0]);
                    bookmarkEnds2.addElement(loc[1]);
                    bookmarkNames.addElement(s);
                    String sRef = "bk_" + s;
                    bookmarkNames2.addElement(sRef);
                    bookmarkRefList.addElement(sRef);
                } else {
                    // Rename loop: when the candidate name matches an existing bookmark ignoring
                    // case, the counter advances and j resets to -1 so the scan restarts from the
                    // first name; the span is appended only once a full pass reaches the last name
                    // with no match.
                    for (int j = 0, hl2 = bookmarkNames.size(); j < hl2; j++) {
                        if (s.equalsIgnoreCase(bookmarkNames.elementAt(j))) {
                            s = "OLE_LINK".concat(String.valueOf(k++));
                            j = -1;
                            continue;
                        }
                        if (j == hl2 - 1) {
                            bookmarkStarts2.addElement(loc[0]);
                            bookmarkEnds2.addElement(loc[1]);
                            bookmarkNames.addElement(s);
                            String sRef = "bk_" + s;
                            bookmarkNames2.addElement(sRef);
                            bookmarkRefList.addElement(sRef);
                        }
                    }
                }
                // These two lists and the name/argument lists below grow once per accepted span,
                // so index i refers to the same link across all four.
                bookmarkStarts3.addElement(loc[2]);
                bookmarkEnds3.addElement(loc[3]);

                annotationTexts.addElement(s);
                annotationStore.append((int)loc[4]);
            }

            // Only an accepted span marks the link bookmarks for closing; an exception anywhere
            // clears the mark so no partial set is acted on.
            if (bookmarkStarts3.size() > 0) {
                closeRequested = true;
            }
        } catch (Exception e) {
            closeRequested = false;
            ShapeUtil.logException(e);
        }
    }
    protected void writeAuthors(Element e) {
        // The author list is cloned before the copy so the array from attrSet is left unchanged;
        // null entries are skipped, but their aut_ indexes are still used up, which keeps the
        // numbering aligned with comment author indexes.
        String[] authors = (String[])attrSet.getObject(19, 0);
        String[] authors2;
        if (authors == null) {
            authors2 = new String[] {"Unknown"};
        } else {
            authors = authors.clone();
            int ol = authors.length;
            authors2 = new String[ol + 1];
            authors2[0] = "Unknown";
            System.arraycopy(authors, 0, authors2, 1, ol);
        }

        Element eAuthors2 = XmlElementUtil.addChildElement(e, "用户集", "t0010");
        for (int i = 0, cn = authors2.length; i < cn; i++) {
            if (authors2[i] != null) {
                String sRef = "aut_" + Integer.toString(i);
                Element eAuthor = XmlElementUtil.addChildElementWithAttr(eAuthors2, "用户", "t0011", "标识符 姓名");
                XmlElementUtil.addAttribute(eAuthor, "t0011", "标识符", sRef);
                XmlElementUtil.addAttribute(eAuthor, "t0011", "姓名", authors2[i]);
            }
        }
    }

}
