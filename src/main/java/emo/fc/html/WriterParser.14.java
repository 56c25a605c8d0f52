package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import emo.commonkit.color.ColorIndexCache;
import emo.doc.attr.constant.DefaultAttrs;
import emo.doc.attr.constant.ExportConstants;
import app.doors.DoorsRecord;
import emo.fc.debug.ErrorLogger;
import emo.fc.export.ColorUtil;
import emo.fc.ooxml.OoxConstants;
import emo.fc.para.CellUtil;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.HTMLParser;
import orge.html.css.WStyleSheet;

/**
 * HTML作者文档转换器
 */
public class WriterParser {

    ArrayList<Element> elementList;

    private IntArrayList indentStack = new IntArrayList();

    // ol ul list
    private IntArrayList listStack;
    private Hashtable<String, Integer> listCounters;
    private IntArrayList fontCache;
    private IntArrayList colorCache;

    private AttributeSet currentStyle;

    private int mode;

    private com.android.a.a.g bgColor;

    private DocumentLoader context;

    private String currentFilePath;

    private boolean dlItem;

    private MsoStyleImporter styler;

    private WPDocument document;

    private int columnCount;

    private Vector<Long> footnoteOffsets = new Vector<>();

    private Vector<Long> endOffsets = new Vector<>();

    private long currentOffset;

    private int commentDepth;

    private int colSpan;

    private Vector<FieldInfo> fieldStack = new Vector<>();

    private Vector<TextSegment> fieldList = new Vector<>();

    private Hashtable<TextSegment, FieldInfo> blockParagraphs = new Hashtable<>();

    private FieldInfo current;

    private ColorIndexCache colorMap;

    private Hashtable<String, String> commentsData = new Hashtable<>();

    private Hashtable<String, Long> anchorIds = new Hashtable<>();

    private Hashtable<String, Long> anchorEnds = new Hashtable<>();

    private Hashtable<String, Long> commentDates = new Hashtable<>();

    private TextSegment currentBlock;

    private String commentAuthor;

    /**
     * Starts at 111 until it is set.
     */
    private int defaultLevel = 111;

    private boolean hasTocField;

    /**
     * -1 means no background has been set; applyColor moves it to 0.
     */
    private int backgroundIndex = -1;

    private AttributeStyleManager attrModel;

    private String tagName;

    private SimpleAttributeSet currentRun = new SimpleAttributeSet(DefaultAttrs.ATTRIBUTES);

    /**
     * Holds at most two deferred line-break runs; pendingBreaks counts the used slots.
     */
    private SimpleAttributeSet[] formatStack = new SimpleAttributeSet[2];

    private int baseStyleId = -1;

    private String pendingText = "";

    private DocumentState stateStack = new DocumentState();

    private Vector<String> orderedListKeys;

    private Calendar calendar;

    private WStyleSheet cssSheet = new WStyleSheet();

    private WStyleSheet importedSheet;

    private SimpleAttributeSet alignTarget = new SimpleAttributeSet(DefaultAttrs.ATTRIBUTES);

    private int pendingBreaks;

    private DoorsRecord charTable;

    private String basePath;

    private Vector<String> nameStack = new Vector<>();

    private int currentOrdinal = -1;

    /**
     * 导入外部链接样式表
     * @param sStyleSheetHref 样式表地址
     */
    private void importLinkedStyleSheet(String sStyleSheetHref) {
        boolean isMht = context.isMhtFile();
        URL importStyleHref = null;
        try {
            if (isMht) {
                String fileName = context.getMailParser().getPartFileName(sStyleSheetHref);
                if (fileName != null) {
                    String baseHref = basePath + File.separator;
                    // 路径
                    String dir = "";
                    // The platform separator is tried first, then "/" and "\"; k > 0 keeps a
                    // separator at position 0 from being taken as a directory.
                    int k = fileName.lastIndexOf(File.separator);
                    if (k == -1) {
                        k = fileName.lastIndexOf("/");
                    }
                    if (k == -1) {
                        k = fileName.lastIndexOf("\\");
                    }
                    if (k > 0) {
                        dir = fileName.substring(0, k + 1);
                    }
                    // A directory in the part name replaces basePath as the base, and only the
                    // bare file name is resolved against it.
                    if (!dir.equals("")) {
                        baseHref = dir;
                        fileName = fileName.substring(k + 1);
                    }
                    importStyleHref = StyleParser.resolveUrl(baseHref, fileName, context.isWeb);
                }
            }
            else {
                String baseUrl = null;
                if (context.useSourcePath) {
                    baseUrl = context.sourcePath;
                    int k = baseUrl.lastIndexOf(File.separator);
                    if (k == -1) {
                        k = baseUrl.lastIndexOf("/");
                    }
                    if (k == -1) {
                        k = baseUrl.lastIndexOf("\\");
                    }
                    if (context.isWeb) {
                        // On the web a root-relative href resolves against the host of sourcePath,
                        // with its leading "/" dropped.
                        if (sStyleSheetHref.startsWith("/")) {
                            baseUrl = "http://" + new URL(context.sourcePath).getHost();
                            sStyleSheetHref = sStyleSheetHref.substring(1);
                        }
                        else if (k > 0) {
                            // The web base drops the trailing separator, while the local base at
                            // 195 keeps it.
                            baseUrl = baseUrl.substring(0, k);
                        }
                    }
                    else {
                        if (k > 0) {
                            baseUrl = baseUrl.substring(0, k + 1);
                        }
                    }
                }
                else {
                    baseUrl = basePath + File.separator;
                }
                importStyleHref = StyleParser.resolveUrl(baseUrl, sStyleSheetHref, context.isWeb);
            }
        }
        catch (Exception e) {
            // 地址无法解析时不导入该样式表
        }
        // Any failure above leaves importStyleHref null, so that sheet is skipped.
        if (importStyleHref == null) {
            return;
        }
        // The path of every imported sheet is kept in nameStack.
        nameStack.addElement(importStyleHref.getPath());
        importedSheet = new WStyleSheet();
        importedSheet.setIsMHTFile(context.isMhtFile());
        importedSheet.setMailParser(context.getMailParser());
        importedSheet.setEncode(context.encoding);
        importedSheet.importStyleSheet(importStyleHref);
        styler.collectStyles(importedSheet);
    }

    /**
     * 导入外部HTML文件
     */
    private void importLinkedHtml(Element element) {
        try {
            if (context.useSourcePath) {
                return;
            }
            String fileName = element.attributeValue("src", false);
            if (StyleParser.hasText(fileName)) {
                boolean isLocal = !fileName.startsWith("http://");
                if (isLocal) {
                    fileName = basePath + File.separator + fileName;
                }
                String filePath = DocumentLoader.localizeUrl(fileName);
                // Skipping the file now being parsed stops a page from importing itself without
                // end.
                if (filePath == null || !new File(filePath).exists() || filePath.equals(currentFilePath)) {
                    return;
                }
                if (isLocal && !isInsideBasePath(filePath)) {
                    return;
                }
                HTMLParser parser = new HTMLParser();
                Document document = parser.parse(filePath, context.parserCharset);
                if (document != null) {
                    Element body = document.getBody();
                    if (body != null) {
                        // parseChildren can reach this method again for nested imports, so the
                        // path is swapped in for the inner body and put back afterwards.
                        String oldPath = currentFilePath;
                        currentFilePath = filePath;
                        parseChildren(body);
                        currentFilePath = oldPath;
                    }
                }
            }
        }
        catch (Exception e) {
            String msg = e.getMessage();
            // This one message is dropped without logging; every other failure is logged and the
            // import is abandoned.
            if (!"cancel-html-user009-HTMLScanner".equals(msg)) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * 判断文件是否位于文档所在目录之内
     * @param filePath 文件路径
     * @return 是：true, 否false
     */
    private boolean isInsideBasePath(String filePath) throws IOException {
        // Canonical paths resolve ".." segments and links before comparing, so a relative src
        // cannot step out of the document folder by text alone.
        String base = new File(basePath + File.separator).getCanonicalPath();
        String target = new File(filePath).getCanonicalPath();
        // The trailing separator keeps a sibling such as "/docs2/a.htm" from matching base
        // "/docs"; only the base itself or paths below it pass.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * 关闭最上层的元素
     */
    private void closeTopElement() {
        if (colSpan > 0) {
            // colSpan counts the open fields in fieldStack, so it is decremented before it is used
            // as the index of the top entry; the entry is removed only after its handlers have
            // run.
            FieldInfo tmp = fieldStack.elementAt(--colSpan);
            current = tmp;
            if (current.hidden && isInlineContent()) {
                if (current.index == 19
                        && !CellUtil.isNumberedFieldType(current.level)) {
                    if (current.level == 132) {
                        readCheckBoxField();
                    }
                    else if (current.level == 133) {
                        readFormField();
                    }
                    else {
                        beginParagraph();
                    }
                }
                current.endOffset = currentOffset;
                if (current.level == 86) {
                    hasTocField = false;
                }
                else if (current.level == 131) {
                    readTextFormField();
                }
                else if (current.level == 134) {
                    readAddinData();
                }
                markBlock(2);
                popParent();
            }
            else if (current.level == 69) {
                readOleLink();
            }
            else if (current.level == 62) {
                parseFieldCode();
            }
            else if (current.level == 107) {
                processMacroButton();
            }
            fieldStack.removeElementAt(colSpan);
        }
        // Afterwards current is the new top of fieldStack, or null once no field is open.
        restoreCurrent();
    }

    /**
     * 应用颜色
     */
    private void applyColor(String value) {
        // These keywords reset the index to 0 and clear the color; any other value is parsed.
        if ("transparent".equalsIgnoreCase(value)
                || "windowtext".equalsIgnoreCase(value) || "auto".equalsIgnoreCase(value)) {
            backgroundIndex = 0;
            bgColor = null;
        }
        else {
            bgColor = StyleParser.parseColor(value);
            // The index moves from -1 to 0 only the first time a color parses; a value that does
            // not parse leaves it as it was.
            if (backgroundIndex == -1 && bgColor != null) {
                backgroundIndex = 0;
            }
        }
    }

    /**
     * 处理元素的子节点
     * @param element 标签
     */
    private void parseChildren(Element element) {
        importNodes(element, false);
    }

    /**
     * 把尚未处理的节点附加到相应位置
     */
    private void attachPendingNode() {
        try {
            if (fieldList.size() > 1) {
                // The entry below the top of fieldList is the parent; currentBlock is attached
                // only when that parent's field is still open (endOffset -1) and was created
                // before the current field.
                TextSegment anchor = fieldList.elementAt(fieldList.size() - 2);
                FieldInfo field = blockParagraphs.get(anchor);
                if (anchor != null && field != null
                        && current.createdAt > field.createdAt
                        && field.endOffset == -1L) {
                    // The new block goes after the parent's last child, or becomes its first child
                    // when it has none.
                    if (anchor.getFirstChild(document) != null) {
                        TextSegment lastChild = anchor.getFirstChild(document);
                        while (lastChild.getNext(document) != null) {
                            lastChild = lastChild.getNext(document);
                        }
                        lastChild.setNext(currentBlock);
                        currentBlock.setPrev(lastChild);
                    }
                    else {
                        anchor.setFirstChild(currentBlock);
                        currentBlock.setParent(anchor);
                    }
                }
            }
        }
        catch (Exception ignore) {
            ErrorLogger.log(ignore);
        }
    }

    /**
     * 应用内联样式属性
     * @param element 当前标签元素
     */
    private void applyStyleAttribute(Element element) {
        String style = element.attributeValue("style", false);
        if (StyleParser.hasText(style)) {
            currentStyle = cssSheet.getDeclaration(style);
            styler.applySectionAttributes(currentStyle, currentRun);
        }
    }

    /**
     * 获取栈顶的域节点
     */
    private TextSegment peekParent() {
        int size = fieldList.size();
        return size > 0 ? fieldList.elementAt(size - 1)
                : null;
    }

    /**
     * 处理带书签或批注作者样式的标签及其子节点
     * @param element 标签
     */
    private void processStyledChildren(Element element) {
        try {
            String comment;
            String styleFontPropertySet = element.attributeValue("style", false);
            if (StyleParser.hasText(styleFontPropertySet)) {
                currentStyle = cssSheet.getDeclaration(styleFontPropertySet);
                // A bookmark style brackets the children with start and end marks and returns, so
                // the comment author check below is skipped.
                if (styleFontPropertySet.startsWith("mso-bookmark")) {
                    comment = (String) currentStyle.getAttribute("mso-bookmark");
                    addBookmark(comment, 0);
                    parseChildren(element);
                    addBookmark(comment, 1);
                    return;
                }
                comment = (String) currentStyle.getAttribute("mso-comment-author");
                // The author is taken only at comment depth 3, and defaults to "Unknown" when the
                // style has none.
                if (commentDepth == 3) {
                    commentAuthor = !StyleParser.hasText(comment) ? "Unknown" : comment;
                }
            }
            List childList = element.content(false);
            if (StyleParser.isNotEmpty(childList)) {
                int childCount = childList.size();
                for (int i = 0; i < childCount; i++) {
                    convertNode(childList, (Node) childList.get(i), i, childCount);
                }
            }
        }
        catch (Exception ignore) {
            ErrorLogger.log(ignore);
        }
    }

    /**
     * 弹出父节点
     */
    private void popParent() {
        int size = fieldList.size();
        if (size > 0) {
            // Does nothing when fieldList is empty.
            fieldList.removeElementAt(size - 1);
        }
    }

    /**
     * 处理列表项
     * @param element 当前节点
     */
    private void processListItem(Element element) {
        try {
            if (stateStack.counter > 0) {
                flushParagraph();
            }
            if (listStack != null && listStack.size() > 0) {
                // Items inside a list get 5pt automatic spacing before and after.
                attrModel.setParaIsBeforeSpaceAuto(alignTarget, true);
                attrModel.setParaBeforeSpace(alignTarget, 5.0F);
                attrModel.setParaIsAfterSpaceAuto(alignTarget, true);
                attrModel.setParaAfterSpace(alignTarget, 5.0F);
            }
            applyElementStyle(element, -1, true);
            // When the item's own style already carries a bullet index, its children are converted
            // and the paragraph is flushed here, so no list definition is built.
            if (attrModel.getBNIndex(alignTarget) >= 0) {
                if (listStack != null
                        && attrModel.getBNLevel(alignTarget) >= 0) {
                    TextStyle textStyle = (TextStyle) charTable
                            .getElement(attrModel.getBNLevel(alignTarget) + 53,
                                    attrModel.getBNIndex(alignTarget));
                    if (textStyle != null) {
                        // Each open list adds 36 to the left indent; two open lists add 72 to the
                        // level's own indent.
                        attrModel.setParaLeftIndent(alignTarget,
                                listStack.size() * 36 + textStyle.getLeftIndentValue());
                    }
                }
                if (stateStack.counter > 0) {
                    flushParagraph();
                }
                List list = element.content(false);
                // In mode 15 an empty item returns before flushParagraph, so it adds no paragraph.
                if (mode == 15 && !StyleParser.isNotEmpty(list)) {
                    return;
                }
                if (StyleParser.isNotEmpty(list)) {
                    int childCount = list.size();
                    for (int i = 0; i < childCount; i++) {
                        convertNode(list, (Node) list.get(i), i, childCount);
                    }
                }
                flushParagraph();
                return;
            }
            else if (listStack == null || listStack.size() == 0) {
                // With no open list a plain "·" prefix is written, and the copied run is put back
                // afterwards so the run attributes in effect before the prefix are restored.
                SimpleAttributeSet backup = currentRun.copy();
                appendText("\u00b7  ");
                currentRun = backup;
            }
            else {
                // A popped value of 0 marks an ordered list; after the pop, the remaining size of
                // listStack is used for the list keys, indents and levels below.
                boolean isOl = listStack.pop() == 0;
                int listType = listStack.size();
                int bnIndex = -1;
                String listLevel;
                int listIndex;
                if (listCounters != null) {
                    if (isOl) {
                        listLevel = "OL" + listStack.size() + fontCache.pop()
                                + colorCache.pop();
                        if (!listCounters.containsKey(listLevel)) {
                            bnIndex = -1;
                        }
                        else {
                            bnIndex = listCounters.get(listLevel);
                        }
                    }
                    else {
                        listLevel = "ul" + listStack.size();
                        if (!listCounters.containsKey(listLevel)) {
                            bnIndex = -1;
                        }
                        else {
                            bnIndex = listCounters.get(listLevel);
                        }
                    }
                }
                else {
                    listCounters = new Hashtable<>();
                }
                listIndex = charTable.getCount(52);
                // A stored definition index is discarded when either the table-52 or the table-53
                // entry at it is null, so a complete definition is built again.
                if (bnIndex >= 0
                        && bnIndex < listIndex
                        && (charTable.getElement(52, bnIndex) == null || charTable
                        .getElement(53, bnIndex) == null)) {
                    bnIndex = -1;
                }
                if (bnIndex == -1) {
                    if (isOl) {
                        listLevel = "OL" + listStack.size() + fontCache.pop()
                                + colorCache.pop();
                    }
                    else {
                        listLevel = "ul" + listStack.size();
                    }
                    if (isOl) {
                        if (orderedListKeys == null) {
                            orderedListKeys = new Vector<>();
                        }
                        orderedListKeys.add(listLevel);
                    }
                    // The key maps to the index the new definition gets, so later items with the
                    // same key reuse it instead of adding another.
                    listCounters.put(listLevel, listIndex);
                    RangeStyle bnStyle = new RangeStyle();
                    if (isOl) {
                        bnStyle.setTabbed(true);
                    }
                    bnStyle.setStart(listIndex);
                    charTable.setElement(52, listIndex, bnStyle);
                    if (isOl) {
                        TextStyle textStyle = new TextStyle();
                        textStyle.setChars(new char[] { (char) 0, '.' });
                        textStyle.setDataBytes(new byte[] { (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0 });
                        textStyle.setLevel(colorCache.pop());
                        textStyle.setType((byte) fontCache.pop());
                        // With listType 2: left indent (2-1)*720+360 = 1080, right and first-line
                        // indent 2*720 = 1440.
                        textStyle.setLeftIndent((listType - 1) * 720 + 360);
                        textStyle.setRightIndent(listType * 720);
                        textStyle.setFirstLineIndent(listType * 720);
                        charTable.setElement(53, listIndex, textStyle);
                    }
                    else {
                        SimpleAttributeSet attrSet = new SimpleAttributeSet(
                                DefaultAttrs.ATTRIBUTES);
                        if (listType == 1) {
                            attrModel.setLatinName(attrSet, "Symbol");
                        }
                        else if (listType == 2) {
                            attrModel.setLatinName(attrSet, "Courier New");
                        }
                        else {
                            attrModel.setLatinName(attrSet, "Wingdings");
                        }
                        attrModel.setFontSize(attrSet, 10.0F);
                        short[] rangeAttrs = attrSet.getAttributes(document);
                        // Nine entries are written, one per level, to tables 53 through 61 at the
                        // same index.
                        for (int k = 0; k < 9; k++) {
                            TextStyle textStyle = new TextStyle();
                            textStyle.setType((byte) 23);
                            // The bullet char and font both depend on depth: listType 1 uses
                            // Symbol, 2 uses Courier New, deeper ones use Wingdings.
                            textStyle.setChars(new char[] { (char) (listType == 1 ? 183
                                    : listType == 2 ? 111 : 167) });
                            textStyle.setDataBytes(new byte[9]);
                            textStyle.setLeftIndent((listType - 1) * 720 + 360);
                            textStyle.setRightIndent(listType * 720);
                            textStyle.setFirstLineIndent(listType * 720);
                            charTable.setElement(k + 53, listIndex, textStyle);
                            textStyle.setRanges(rangeAttrs);
                        }
                    }
                    bnIndex = listIndex;
                }
                alignTarget = new SimpleAttributeSet(
                        AttributeTextBuilder.removeAttribute(alignTarget.getAttributes(document),
                                -327));
                attrModel.setBNIndex(alignTarget, bnIndex);
                attrModel.setBNLevel(
                        alignTarget,
                        (byte) (isOl ? 0 : listType > 9 ? 8 : listType - 1));
                styler.bulletApplied = true;
                styler.markStyleApplied(bnIndex, false);
            }
            processBody(element, true);
        }
        catch (Exception ignore) {
            ErrorLogger.log(ignore);
        }
    }

    /**
     * 是否段内容
     * @return 是：true, 否false
     */
    private boolean isInlineContent() {
        int level = current.level;
        switch (level) {
            case 66:
                // Level 66 counts as inline only while a TOC field is open; 62, 69 and 107 never
                // do; all other levels do.
                if (hasTocField) {
                    return true;
                }
                return false;
            case 62:
                return false;
            case 69:
            case 107:
                return false;
            default:
                return true;
        }
    }

    /**
     * 处理脚注、尾注、批注、超链接及书签等内联标签。
     * @param element 当前标签
     * @return boolean 是否继续处理该标签
     */
    private boolean processSpecialSpan(Element element) {
        try {
            String classValue = element.attributeValue("class", false);
            if (StyleParser.hasText(classValue)
                    && "msocomoff".equals(classValue)) {
                return false;
            }
            AttributeSet inlineAttrSet = null;
            String spanContent = element.attributeValue("style", false);
            if (StyleParser.hasText(spanContent)) {
                inlineAttrSet = cssSheet.getDeclaration(spanContent);
                String footId = (String) inlineAttrSet.getAttribute("mso-footnote-id");
                if (StyleParser.hasText(footId)) {
                    // Notes and comment anchors are recorded only outside comment text
                    // (commentDepth 0); the span is still handled either way.
                    if (commentDepth == 0) {
                        attrModel.setNoteType(currentRun, 2);
                        attrModel.setNoteTextType(currentRun, 2);
                        footnoteOffsets.addElement(Long.valueOf(currentOffset));
                    }
                    return true;
                }
                String endId = (String) inlineAttrSet.getAttribute("mso-endnote-id");
                if (StyleParser.hasText(endId)) {
                    if (commentDepth == 0) {
                        attrModel.setNoteType(currentRun, 1);
                        attrModel.setNoteTextType(currentRun, 2);
                        endOffsets.addElement(Long.valueOf(currentOffset));
                    }
                    return true;
                }
                String commentRef = (String) inlineAttrSet.getAttribute("mso-comment-reference");
                if (StyleParser.hasText(commentRef)) {
                    if (commentDepth == 0) {
                        // The reference is split at its last underscore: "ab_c_12" gives user
                        // "ab_c" and comment id "12". It is skipped when there is no underscore or
                        // the underscore is the last char.
                        int k = commentRef.lastIndexOf("_");
                        if (k >= 0 && k < commentRef.length() - 1) {
                            String userId = commentRef.substring(0, k);
                            String commentId = commentRef.substring(k + 1);
                            anchorIds.put(commentId, Long.valueOf(currentOffset));
                            commentsData.put(commentId, userId);
                            if (currentStyle != null) {
                                // The date is read from currentStyle, the last parsed style, not
                                // from this span's style.
                                commentRef = (String) currentStyle.getAttribute("mso-comment-date");
                                if (StyleParser.hasText(commentRef)) {
                                    if (calendar == null) {
                                        calendar = Calendar.getInstance();
                                    }
                                    long commentDate = CellUtil.parseIsoDateMillis(commentRef, calendar);
                                    commentDates.put(commentId, Long.valueOf(commentDate));
                                }
                            }
                        }
                    }
                    return true;
                }
            }
            String sHoverAction = element.attributeValue("onmouseover", false);
            String commentId = element.attributeValue("id", false);
            if (commentDepth == 0 && StyleParser.hasText(commentId)
                    && StyleParser.hasText(sHoverAction)
                    && sHoverAction.startsWith("msoCommentShow")) {
                int k = commentId.lastIndexOf("_");
                if (k >= 0 && k < commentId.length() - 1) {
                    commentId = commentId.substring(k + 1);
                    // The comment end is stored as currentOffset + 1.
                    anchorEnds.put(commentId, Long
                            .valueOf(currentOffset + 1L));
                    SimpleAttributeSet backup = currentRun.copy();
                    attrModel.setCommentHidden(backup, true);
                    appendText(backup, ExportConstants.COMMENT_MARK);
                    return false;
                }
            }
            String linkUrl = element.attributeValue("href", false);
            if (StyleParser.hasText(linkUrl)) {
                if (mode == 15) {
                    currentStyle = getElementStyle(element, false, true);
                    if (currentStyle != null) {
                        styler.applySectionAttributes(currentStyle, currentRun);
                    }
                    else {
                        initStyleIndexes();
                        short[] baseAttrs = attrModel.getStyle(baseStyleId);
                        SimpleAttributeSet defaultAttrSet = new SimpleAttributeSet(baseAttrs);
                        defaultAttrSet.removeAttr(-307);
                        AttributeTextBuilder.mergeAttributes(currentRun, defaultAttrSet);
                    }
                }
                else {
                    initStyleIndexes();
                    short[] baseAttrs = attrModel.getStyle(baseStyleId);
                    SimpleAttributeSet defaultAttrSet = new SimpleAttributeSet(baseAttrs);
                    defaultAttrSet.removeAttr(-307);
                    AttributeTextBuilder.mergeAttributes(currentRun, defaultAttrSet);
                }
                if (inlineAttrSet != null) {
                    styler.applySectionAttributes(inlineAttrSet, currentRun);
                }
                String tip = element.attributeValue("title", false);
                boolean isInternalLink = convertHyperlink(linkUrl, tip);
                if (isInternalLink == true) {
                    commentId = element.attributeValue("name", false);
                    boolean hasName = StyleParser.hasText(commentId);
                    if (hasName) {
                        // Bookmark starts are added before the children and ends after them, so
                        // the bookmark spans exactly the element's content.
                        addBookmark(commentId, 0);
                    }
                    // The run is copied before the link text and restored after it, so link
                    // formatting does not carry into later text.
                    SimpleAttributeSet backup = currentRun.copy();
                    parseChildren(element);
                    currentRun = backup;
                    if (hasTocField) {
                        closeTopElement();
                    }
                    colorMap = null;
                    if (hasName) {
                        addBookmark(commentId, 1);
                    }
                    return false;
                }
            }
            else {
                if (mode == 15) {
                    currentStyle = getElementStyle(element, false, false);
                    if (currentStyle != null) {
                        styler.applySectionAttributes(currentStyle,
                                currentRun);
                    }
                }
            }
            String bookmarkName = element.attributeValue("name", false);
            if (StyleParser.hasText(bookmarkName)) {
                if (inlineAttrSet != null) {
                    styler.applySectionAttributes(inlineAttrSet,
                            currentRun);
                }
                addBookmark(bookmarkName, 0);
                parseChildren(element);
                addBookmark(bookmarkName, 1);
                return false;
            }
            return true;
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
        return true;
    }

    /**
     * 将当前域恢复为栈顶元素
     */
    private void restoreCurrent() {
        FieldInfo tmp = colSpan > 0 ? fieldStack
                .elementAt(colSpan - 1) : null;
        current = tmp;
    }

    /**
     * 处理分页符
     * @param element 当前节点
     */
    private void processPageBreak(Element element) {
        SimpleAttributeSet backup = null;
        String sStyle = element.attributeValue("style", false);
        if (StyleParser.hasText(sStyle)) {
            // Any styled break resets the count of held-back plain breaks.
            pendingBreaks = 0;
            currentStyle = cssSheet.getDeclaration(sStyle);
            boolean b_GV = true;
            String value = (String) currentStyle.getAttribute("mso-ignore");
            // A break whose mso-ignore contains "vglayout" produces nothing.
            if (StyleParser.hasText(value) && value.indexOf("vglayout") >= 0) {
                b_GV = false;
            }
            if (!b_GV) {
                return;
            }
            value = (String) currentStyle.getAttribute("mso-break-type");
            if (StyleParser.hasText(value)) {
                // A section is started only outside comment text; inside comments the break is
                // dropped.
                if (commentDepth == 0) {
                    String value1 = (String) currentStyle
                            .getAttribute("page-break-before");
                    if (StyleParser.hasText(value1)) {
                        // Values map as always 0, auto 1, left 2, right 3, any other value 0, and
                        // 4 when the attribute is absent.
                        if ("always".equals(value1)) {
                            currentOrdinal = 0;
                        }
                        else if ("auto".equals(value1)) {
                            currentOrdinal = 1;
                        }
                        else if ("left".equals(value1)) {
                            currentOrdinal = 2;
                        }
                        else if ("right".equals(value1)) {
                            currentOrdinal = 3;
                        }
                        else {
                            currentOrdinal = 0;
                        }
                    }
                    else {
                        currentOrdinal = 4;
                    }
                    flushSection();
                }
                return;

            }
            value = (String) currentStyle.getAttribute("mso-column-break-before");
            if (StyleParser.hasText(value)) {
                appendText(ExportConstants.COLUMN_BREAK);
                return;
            }
            value = (String) currentStyle.getAttribute("page-break-before");
            if (StyleParser.hasText(value)) {
                appendText(ExportConstants.PAGE_BREAK);
                return;
            }
            backup = currentRun.copy();
            value = element.attributeValue("clear");
            int opc = ColorUtil.indexOf(OoxConstants.BREAK_CLEAR_VALUES, value);
            // Only clear values at positions 0 through 3 of BREAK_CLEAR_VALUES set the operand; an
            // unknown value gives a negative index and is ignored.
            if (opc >= 0 && opc <= 3) {
                attrModel.setLBCOperand(currentRun, opc);
            }
            appendText(ExportConstants.LINE_BREAK);
        }
        else {
            backup = currentRun.copy();
            String value = element.attributeValue("clear");
            int opc = ColorUtil.indexOf(OoxConstants.BREAK_CLEAR_VALUES, value);
            if (opc >= 0 && opc <= 3) {
                attrModel.setLBCOperand(currentRun, opc);
            }
            // The first two unstyled breaks are only stored in formatStack, whose length is 2;
            // from the third on each one writes a line break.
            if (pendingBreaks < 2) {
                formatStack[pendingBreaks] = currentRun;
                pendingBreaks++;
            }
            else {
                appendText(ExportConstants.LINE_BREAK);
            }
        }
        // Restores the run saved before the clear operand was set. Every path that changes
        // currentRun reaches this line with a saved copy; the early returns happen before any
        // change.
        currentRun = backup;
    }
}
