package emo.fc.field;

import emo.commonkit.ConstantPool;
import emo.commonkit.link.FileLink;
import emo.data.attr.core.DefaultAttrs;
import emo.data.attr.core.ExportConstants;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.drawing.shape.ShapeObject;
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeUtil;
import emo.fc.format.charfmt.CharStyleTable;
import emo.fc.loader.ShapeSnapshot;
import emo.fc.html.ParaState;
import emo.fc.oox.notes.FormatInfo;
import emo.fc.oox.notes.PropertyGroups;
import emo.fc.para.CellUtil;
import emo.fc.para.Layout2;
import emo.iface.control.PageSettings;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.segment.TextSegment;
import emo.sheet.WorkBook;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.pastelink.LinkRangeHandler;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

public class DocxTableReader {
    private WorkBook workBook;
    private int nestedLevel;                  // > 0 while writing into nestedRecord
    private DoorsRecord nestedRecord;
    private Vector<CellRange> currentCells;
    private IntArrayList intList;
    private TextStyle styleSet;
    private boolean suppressed;               // suppress-text flag, checked by appendText
    private CharStyleTable colorMap;
    private ParaState curState;               // current field state (instruction texts and attributes)
    private TextSegment curElement;
    private FormatInfo anchorInfo;            // when its kind is not -1, text goes through appendAnchorText
    private int baseOffset;
    private int footnoteCount;
    private boolean commentPending;           // comment prefix still to be inserted
    private String commentPrefix;             // comment prefix text
    private int commentCount;
    private FileContext fileHandler;
    private int endnoteCount;                 // number of frames collected by addFrame
    private FileLink autoShapeRef;
    protected DoorsDocument docModel;
    protected DoorsRecord sink;
    public DoorsRecord docAttributes;
    public WPDocument document;
    protected AttributeStyleManager attrManager;
    protected AttributeTable docContext;
    protected StyleParser2 builder;
    protected long baseOffset2;               // current write address
    protected long altBaseOffset;
    protected int blockType;                  // current block type (see setBlockType)
    private boolean fromEnd;                  // true: addresses come from altBaseOffset, false: from cursorBase
    private PropertyGroups propertyGroups;
    protected int pendingEnd = 111;
    protected int pendingStart = 111;
    protected long cursorBase = 0x5000000000000000L;
    protected int bucketCount = 251;
    protected ShapeSnapshot formatState = new ShapeSnapshot();
    private Vector<SimpleAttributeSet> elements = new Vector<>();
    protected SimpleAttributeSet cursor = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
    private IntArrayList intArray = new IntArrayList();
    private int nestedIndex = 251;
    private Vector<Vector<CellRange>> cellGroups = new Vector<>();
    private Vector<IntArrayList> attrList = new Vector<>();
    private Vector<Boolean> flagList = new Vector<>();
    private Vector<Element> peerRefs = new Vector<>();
    private Vector<Element> footerElements = new Vector<>();
    private Vector<Long> endnoteIds = new Vector<>();
    private Vector<Long> footerTimes = new Vector<>();
    private Hashtable<String, Element> commentById = new Hashtable<>();
    private Hashtable<String, Long> commentCreated = new Hashtable<>();
    private Hashtable<String, Long> commentEnds = new Hashtable<>();
    private Vector<String> commentIds = new Vector<>();
    public Vector<ShapeObject> frames = new Vector<>();               // collected floating frames
    private Vector<Element> frameElements = new Vector<>();           // elements of the collected frames
    private Vector<int[]> elementRanges = new Vector<>();
    private Vector<String> bookmarkIds = new Vector<>();              // bookmark id list
    private Vector<String> bookmarkNames = new Vector<>();            // bookmark name list
    private Hashtable<String, Long> bookmarkStart = new Hashtable<>(); // bookmark start
    private Hashtable<String, Long> bookmarkEnd = new Hashtable<>();   // bookmark end
    protected Layout2 textBuffer = new Layout2();
    private Vector<FileLink> brushes = new Vector<>();
    private IntArrayList attrD = new IntArrayList();
    private Vector<String> oleLinks = new Vector<>();
    private Vector<ParaState> fieldResults = new Vector<>();
    private Vector<TextSegment> elementList = new Vector<>();
    private Vector<TextSegment> pendingElems = new Vector<>();
    private Hashtable<TextSegment, ParaState> elemRunMap = new Hashtable<>();
    private Vector<String> bookmarkLabels = new Vector<>();
    private Vector<Long> keyOffsets = new Vector<>();
    private Vector<Long> endOffsets = new Vector<>();
    private Hashtable<String, Integer> indexByName = new Hashtable<>();
    private IntArrayList attrE = new IntArrayList();
    private IntArrayList attrF = new IntArrayList();
    private boolean[] flagArray = new boolean[7];
    protected DocumentLoader colorResolver;
    private String basePath;

    /**
     * 重建书签链接关联。
     * 将链接标签与同名书签配对，在书签范围内创建链接。
     */
    private void applyBookmarks() {
        try {
            int numBookmarks = bookmarkLabels.size();
            // The four per-link lists are read in parallel by index; if their lengths disagree no
            // link is created at all.
            if (numBookmarks != keyOffsets.size() || numBookmarks != endOffsets.size()
                    || numBookmarks != attrF.size()) {
                return;
            }

            // bookmarkId is declared outside the loop and never reset, so a label with no matching
            // bookmark name reuses the id found for an earlier label.
            String bookmarkId = null;
            LinkRangeHandler linkHandler = (LinkRangeHandler) document.getHandler(1);

            for (int i = 0; i < numBookmarks; i++) {
                String targetName = bookmarkLabels.elementAt(i);
                int nameCount = bookmarkNames.size();
                // The whole name list is scanned without breaking, so when several names match
                // case-insensitively the last match wins.
                for (int j = 0; j < nameCount; j++) {
                    String candidate = bookmarkNames.elementAt(j);
                    if (candidate.equalsIgnoreCase(targetName)) {
                        bookmarkId = bookmarkIds.elementAt(j);
                    }
                }

                if (bookmarkId != null) {
                    final long rangeStart;
                    if (bookmarkStart.get(bookmarkId) != null) {
                        rangeStart = bookmarkStart.get(bookmarkId).longValue();
                    } else {
                        rangeStart = -1L;
                    }
                    final long rangeEnd;
                    if (bookmarkEnd.get(bookmarkId) != null) {
                        rangeEnd = bookmarkEnd.get(bookmarkId).longValue();
                    } else {
                        rangeEnd = -1L;
                    }

                    // A bookmark without a recorded start, or whose start is not strictly before
                    // its end, is skipped; a missing end reads as -1 and fails the same test.
                    if (rangeStart <= -1L || rangeStart >= rangeEnd) {
                        continue;
                    }

                    long linkStart = keyOffsets.elementAt(i);
                    long linkEnd = endOffsets.elementAt(i);
                    int displayLen = attrE.get(i);
                    int hintLen = attrF.get(i);

                    // A link whose own range is empty, reversed or starts before 0 is skipped.
                    if (linkStart >= linkEnd || linkStart < 0L) {
                        continue;
                    }

                    // fileId stays -1 when the label has no entry in indexByName.
                    int fileId = -1;
                    if (indexByName != null && indexByName.get(targetName) != null) {
                        fileId = indexByName.get(targetName).intValue();
                    }

                    linkHandler.createLinkPair(
                            fileId, rangeStart, rangeEnd,
                            displayLen, hintLen,
                            linkStart, linkEnd);
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * 将 MACROBUTTON 域指令改写为 CUSTOM 域，显示文本取自按钮文字。
     */
    private void rebuildMacroField() {
        try {
            // The instruction may be split over several runs, so all segments are joined before
            // searching for the keyword.
            int segCount = curState.instrTexts.size();
            if (segCount > 0) {
                String allSegs = "";
                for (int i = 0; i < segCount; i++) {
                    String seg = curState.instrTexts.elementAt(i);
                    allSegs = allSegs + seg;
                }

                String upper = allSegs.toUpperCase();
                int macroIdx = upper.indexOf("MACROBUTTON");
                if (macroIdx >= 0) {
                    // 11 is the length of "MACROBUTTON", so afterMacro points just past the
                    // keyword.
                    int afterMacro = macroIdx + 11;
                    String afterStr = allSegs.substring(afterMacro);
                    int leadingSpaces = 0;
                    if (afterStr.length() > 0) {
                        // The length test runs after the increment, so an all-space tail stops at
                        // its length instead of reading past the end.
                        while (afterStr.charAt(leadingSpaces) == ' '
                                && ++leadingSpaces < afterStr.length()) {
                            // skip leading spaces
                        }
                    }

                    // labelStart and labelEnd are positions in the joined string; the label is the
                    // first word after the keyword. For example "MACROBUTTON  Go Click" gives
                    // labelStart 13 and labelEnd 15.
                    int labelStart = afterMacro + leadingSpaces;
                    String afterStrTrimmed = afterStr.trim();
                    int firstSpace = afterStrTrimmed.indexOf(" ");
                    int labelEnd;
                    if (firstSpace < 0) {
                        labelEnd = labelStart + afterStrTrimmed.length();
                    } else {
                        labelEnd = labelStart + firstSpace;
                    }

                    int pos = 0;
                    boolean firstVisible = true;
                    SimpleAttributeSet instrAttrs = null;
                    StringBuffer buf = new StringBuffer();
                    for (int i = 0; i < segCount; i++) {
                        String seg = curState.instrTexts.elementAt(i);
                        // pos is the end of segment i in the joined string; segments that end on
                        // or before labelEnd belong to the keyword or the label and are dropped.
                        pos += seg.length();
                        if (pos <= labelEnd) {
                            continue;
                        }

                        if (firstVisible) {
                            int segLen = seg.length();
                            // Only the part of the first remaining segment that lies past labelEnd
                            // is kept. With a segment length of 10, pos 20 and labelEnd 15, the
                            // last 5 characters are kept.
                            String candidate = seg.substring(
                                    segLen - (pos - labelEnd));
                            int offset = 0;
                            // Leading spaces are skipped, but never past the kept tail.
                            while (candidate.charAt(offset) == ' ') {
                                offset++;
                                if (offset >= pos - labelEnd) {
                                    break;
                                }
                            }

                            candidate = candidate.substring(offset).trim();
                            if (candidate.toUpperCase().startsWith("\\* MERGEFORMAT")) {
                                // 14 is the length of "\* MERGEFORMAT", so the switch is stripped
                                // from the display text.
                                candidate = candidate.substring(14).trim();
                            }
                            if (candidate.length() > 0) {
                                // The display text takes the attributes of the last non-empty
                                // segment that is kept.
                                instrAttrs = curState.instrAttrs.elementAt(i);
                                buf.append(candidate);
                            }
                            firstVisible = false;
                        } else {
                            String candidate = seg;
                            if (candidate.toUpperCase().startsWith("\\* MERGEFORMAT")) {
                                candidate = candidate.substring(14).trim();
                            }
                            if (candidate.length() > 0) {
                                instrAttrs = curState.instrAttrs.elementAt(i);
                                buf.append(candidate);
                            }
                        }
                    }

                    // Nothing is written unless some display text remains and attributes were
                    // found for it.
                    if (buf.length() > 0 && instrAttrs != null) {
                        // The cursor is saved here and restored before each field part, so
                        // instruction-level changes do not leak into later text.
                        SimpleAttributeSet savedAttrs = cursor.copy();

                        // The field is written as start (19), instruction, separator (20), result
                        // and end. Each offset is taken from baseOffset2 before the matching
                        // openElement call, and appendText moves it forward.
                        curState.fieldType = 19;
                        curState.startOffset = baseOffset2;
                        curState.charCode = 126;
                        openElement(0);

                        cursor = savedAttrs.copy();
                        markAsField(cursor, 0);

                        String instr = "CUSTOM \"" + buf.toString() + "\" \\* MERGEFORMAT";
                        appendText(cursor, instr);

                        curState.fieldType = 20;
                        curState.separatorOffset = baseOffset2;
                        cursor = savedAttrs.copy();
                        openElement(1);

                        markAsField(instrAttrs, 1);

                        appendText(instrAttrs, buf.toString());

                        curState.endOffset = baseOffset2;
                        cursor = savedAttrs.copy();
                        openElement(2);

                        // The paragraph is popped only after the end part is opened.
                        popParagraph();

                        cursor = savedAttrs;
                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * 解析 XML 文档根元素并将所有内容填充到 WPDocument 中。
     *
     * @param docType     为 1 时按表格方式打开，否则按文字文档打开
     * @param rootElement 文档根元素
     * @return 文档模型
     */
    public DoorsDocument readDocument(int docType, Element rootElement) {
        try {
            sink = (docType == 1)
                    ? DocumentRegistry.openSpreadsheet(basePath)
                    : DocumentRegistry.openTextDocument(basePath);
            docAttributes = sink.getDataRecord();
            // Automatic refresh is turned off for the whole load.
            sink.setAutoRefresh(false);
            docAttributes.setAutoRefresh(false);
            docContext = (docModel = sink.getDocumentModel()).getAttributeTable();
            document = (WPDocument) ContentTypeUtil.getInstance().getDocument(sink, -1);
            ContentTypeUtil.getInstance().registerdocSheetForWP(document, sink);
            attrManager = (AttributeStyleManager) document.getAttributeStyleManager();
            builder = new StyleParser2(this);
            builder.init();
            fileHandler = new FileContext();
            fileHandler.init(docContext);
            // Body text starts as block type 0, which sets the write address to 0.
            setBlockType(0);

            // 字体表、列表、样式
            Element fontTable = rootElement.element("fonts");
            if (fontTable != null) {
                builder.parseFonts(fontTable);
            }
            Element bulletMap = rootElement.element("lists");
            if (bulletMap != null) {
                builder.parseLists(bulletMap);
            }
            Element styleTable = rootElement.element("styles");
            if (styleTable != null) {
                builder.parseStyles(styleTable);
            }
            // Fonts, lists and styles are parsed before the document is initialised and before any
            // body content, which depends on them.
            AttributeTextBuilder.initDocument(document);

            List<Element> topChildren = rootElement.elements();
            if (topChildren != null) {
                int childCount = topChildren.size();
                for (int ci = 0; ci < childCount; ci++) {
                    Element child = (Element) topChildren.get(ci);
                    if (child == null) continue;
                    String name = child.getName();
                    if ("DocumentProperties".equals(name)) {
                        parseDocProperties(child);
                    } else if ("CustomDocumentProperties".equals(name)) {
                        parseCustomProperties(child);
                    } else if ("docPr".equals(name)) {
                        builder.parseDocPr(child);
                    } else if ("body".equals(name)) {
                        parseBody(child);
                    }
                }
            }
            // Form protection is set only when both builder flags are true.
            if (builder.formsProtected && builder.formProtected) {
                builder.settings.setFlag(4);
            }

            // 将文档属性注册到属性池
            int attrID = attrManager.addAttrToPool(builder.settings.getAttributes(),
                    268435467);
            sink.setValue(1, 0, ConstantPool.internInteger(attrID));
            document.setAttrsID(attrID);
            if (builder.propertyGroupsDone) {
                SimpleAttributeSet docAs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                attrManager.setDocFC(docAs, true);
                document.setDocAttributes(docAs);
            }

            // 若尚未分配任何块则写入默认首段
            if (pendingEnd == 111) {
                beginDocument();
            }
            flushPendingText();
            builder.sectionsParsed = false;
            flushShapeLayers();
            emitHeaderTable();
            emitRevisions();
            // Each part below is written only if its counter shows something was collected;
            // endnoteCount counts frames from addFrame.
            if (baseOffset > 0) emitHeaders();
            if (footnoteCount > 0) emitFooters();
            if (commentCount > 0) emitComments();
            if (endnoteCount > 0) emitNotes();
            builder.finishStyles();
            builder.finishLists();
            CellUtil.applyListLevels(docAttributes, document, builder.listLevelUsed, flagArray);
            // The bookmark list is built before textBuffer and the pending segments are applied,
            // but it is inserted after them. applyBookmarks runs last, once the bookmarks exist.
            Vector<Bookmark> bookmarks = buildBookmarks();
            textBuffer.apply(docAttributes);
            CellUtil.applySegments(pendingElems, document);
            if (bookmarks != null && bookmarks.size() > 0) {
                CellUtil.insertBookmarks(bookmarks, document, docAttributes);
            }
            applyBookmarks();
            ShapeUtil.resetDisplayFlags(docAttributes);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        } finally {
            release();
        }
        return docModel;
    }

    /**
     * 创建只含一个换行符的段落内容。
     */
    protected ShapeSnapshot createEmptyParagraph(SimpleAttributeSet attrs) {
        ShapeSnapshot snapshot = new ShapeSnapshot();
        attrManager.setBasedStyle(snapshot.paraAttrs, 0);
        snapshot.texts.add(String.valueOf('\n'));
        snapshot.attrs.add(attrs);
        snapshot.count = 1;
        return snapshot;
    }

    /**
     * 按当前块类型为下一个块分配地址，并重置段落内容。
     */
    protected void allocateBlock() {
        if (nestedLevel > 0) {
            long address;
            if (fromEnd) {
                address = allocateAddress(nestedRecord, nestedIndex, altBaseOffset);
                altBaseOffset = address;
            } else {
                address = allocateAddress(nestedRecord, nestedIndex, cursorBase);
                cursorBase = address;
            }
            baseOffset2 = address;
            nestedIndex++;
        } else {
            // Body-like types 0, 1, 2, 4 and 7 take their rows in the sink from pendingEnd; types
            // 3 and 5 take theirs in docAttributes from bucketCount. Any other type allocates
            // nothing, but formatState is still reset.
            switch (blockType) {
                case 0:
                case 1:
                case 2:
                case 4:
                case 7:
                    baseOffset2 = altBaseOffset = allocateAddress(sink, pendingEnd, altBaseOffset);
                    pendingEnd++;
                    break;
                case 3:
                    // 批注块开头插入批注前缀和隐藏标记
                    if (commentPending) {
                        commentPending = false;
                        formatState.texts.insertElementAt(ExportConstants.COMMENT_MARK, 0);
                        formatState.count++;
                        SimpleAttributeSet hiddenAttrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                        attrManager.setCommentHidden(hiddenAttrs, true);
                        formatState.attrs.insertElementAt(hiddenAttrs, 0);
                        formatState.texts.insertElementAt(commentPrefix, 0);
                        formatState.count++;
                        SimpleAttributeSet prefixAttrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                        attrManager.setBasedStyle(prefixAttrs, attrManager.getStyleIndexByID(106));
                        formatState.attrs.insertElementAt(prefixAttrs, 0);
                    }
                    baseOffset2 = cursorBase = allocateAddress(docAttributes, bucketCount, cursorBase);
                    bucketCount++;
                    break;
                case 5:
                    baseOffset2 = cursorBase = allocateAddress(docAttributes, bucketCount, cursorBase);
                    bucketCount++;
                    break;
                default:
                    break;
            }
        }
        // The reset happens after allocation, so the content written for this block is dropped.
        formatState.reset();
    }

    /**
     * Types 1 and 4 return early: they set both write addresses and record pendingStart as the
     * start of their rows. Types 3 and 5 keep their addresses at cursorBase and set fromEnd to
     * false. An unknown type changes nothing, not even blockType.
     */
    protected void setBlockType(int blockType) {
        long address;
        switch (blockType) {
            case 0:
                fromEnd = true;
                this.blockType = blockType;
                address = 0L;
                break;
            case 1:
                fromEnd = true;
                this.blockType = blockType;
                baseOffset2 = 0x3000000000000000L;
                altBaseOffset = 0x3000000000000000L;
                pendingStart = pendingEnd;
                return;
            case 2:
                fromEnd = true;
                this.blockType = blockType;
                address = 0x1000000000000000L;
                break;
            case 3:
            case 5:
                fromEnd = false;
                this.blockType = blockType;
                address = cursorBase;
                break;
            case 4:
                fromEnd = true;
                this.blockType = blockType;
                baseOffset2 = 0x4000000000000000L;
                altBaseOffset = 0x4000000000000000L;
                pendingStart = pendingEnd;
                return;
            case 7:
                fromEnd = true;
                this.blockType = blockType;
                address = 0x2000000000000000L;
                break;
            default:
                return;
        }
        baseOffset2 = address;
        altBaseOffset = address;
    }

    public void addFrame(ShapeObject frame, Element element) {
        frames.addElement(frame);
        frameElements.addElement(element);
        endnoteCount++;
    }

    public void applyPageSetup(PageSettings settings) {
        int pageWidth = fileHandler.getPageWidth();
        // A page width of 0 or less means no page setup was read, and settings are left untouched.
        if (pageWidth > 0) {
            settings.setPageWidth(pageWidth);
            settings.setPageHeight(fileHandler.getPageHeight());
            settings.setTopMargin(fileHandler.getTopMargin());
            settings.setBottomMargin(fileHandler.getBottomMargin());
            settings.setLeftMargin(fileHandler.getLeftMargin());
            settings.setRightMargin(fileHandler.getRightMargin());
            settings.setGutter(fileHandler.getGutter());
        }
    }

    /**
     * While suppressed, text is dropped completely. While an anchor is active (kind is not -1),
     * text is sent to appendAnchorText and does not advance baseOffset2.
     */
    protected void appendText(SimpleAttributeSet attrs, String text) {
        if (suppressed) {
            return;
        }
        prepareAttributes(attrs);
        completeAttributes(attrs);
        FormatInfo anchorInfo = this.anchorInfo;
        if (anchorInfo != null && anchorInfo.kind != -1) {
            appendAnchorText(attrs, text);
            return;
        }
        formatState.attrs.addElement(attrs);
        formatState.texts.addElement(text);
        formatState.count++;
        // The write address advances by the number of characters, keeping later offsets in step
        // with the text.
        baseOffset2 += (long) text.length();
        formatState.styleRefs.add(builder.currentStyle);
    }

    /**
     * This writes a single paragraph mark with a copy of the cursor, then allocates the block that
     * holds it.
     */
    protected void beginDocument() {
        attrManager.setBasedStyle(formatState.paraAttrs, 0);
        appendText(cursor.copy(), ExportConstants.PARAGRAPH_MARK);
        allocateBlock();
    }

    /**
     * 释放本 reader 持有的对象。
     * 在 readDocument() 的 finally 中调用。
     */
    public void release() {
        releaseResources();
        colorResolver = null;
        basePath = null;
        sink = null;
        docAttributes = null;
        document = null;
        attrManager = null;
        docContext = null;
        cursor = null;
        commentPrefix = null;
        colorMap = null;
        if (formatState != null) {
            formatState.dispose();
            formatState = null;
        }
        if (elements != null) {
            elements.clear();
            elements = null;
        }
        if (builder != null) {
            builder.dispose();
            builder = null;
        }
        if (intArray != null) {
            intArray.clear();
            intArray = null;
        }
        if (endnoteIds != null) {
            endnoteIds.clear();
            endnoteIds = null;
        }
        if (footerTimes != null) {
            footerTimes.clear();
            footerTimes = null;
        }
        if (peerRefs != null) {
            peerRefs.clear();
            peerRefs = null;
        }
        if (footerElements != null) {
            footerElements.clear();
            footerElements = null;
        }
        if (bookmarkIds != null) {
            bookmarkIds.clear();
            bookmarkIds = null;
        }
        if (bookmarkNames != null) {
            bookmarkNames.clear();
            bookmarkNames = null;
        }
        if (bookmarkStart != null) {
            bookmarkStart.clear();
            bookmarkStart = null;
        }
        if (bookmarkEnd != null) {
            bookmarkEnd.clear();
            bookmarkEnd = null;
        }
        if (textBuffer != null) {
            textBuffer.clear();
            textBuffer = null;
        }
        autoShapeRef = null;
        if (brushes != null) {
            brushes.clear();
            brushes = null;
        }
        if (attrD != null) {
            attrD.clear();
            attrD = null;
        }
        if (oleLinks != null) {
            oleLinks.clear();
            oleLinks = null;
        }
        curState = null;
        curElement = null;
        if (fieldResults != null) {
            fieldResults.clear();
            fieldResults = null;
        }
        if (elementList != null) {
            elementList.clear();
            elementList = null;
        }
        if (pendingElems != null) {
            pendingElems.clear();
            pendingElems = null;
        }
        if (elemRunMap != null) {
            elemRunMap.clear();
            elemRunMap = null;
        }
        anchorInfo = null;
        if (bookmarkLabels != null) {
            bookmarkLabels.clear();
            bookmarkLabels = null;
        }
        if (keyOffsets != null) {
            keyOffsets.clear();
            keyOffsets = null;
        }
        if (endOffsets != null) {
            endOffsets.clear();
            endOffsets = null;
        }
        if (indexByName != null) {
            indexByName.clear();
            indexByName = null;
        }
        if (attrE != null) {
            attrE.clear();
            attrE = null;
        }
        if (attrF != null) {
            attrF.clear();
            attrF = null;
        }
        if (commentById != null) {
            commentById.clear();
            commentById = null;
        }
        if (commentCreated != null) {
            commentCreated.clear();
            commentCreated = null;
        }
        if (commentEnds != null) {
            commentEnds.clear();
            commentEnds = null;
        }
        if (commentIds != null) {
            commentIds.clear();
            commentIds = null;
        }
        if (fileHandler != null) {
            fileHandler.release();
            fileHandler = null;
        }
        if (frames != null) {
            frames.clear();
            frames = null;
        }
        if (frameElements != null) {
            frameElements.clear();
            frameElements = null;
        }
        if (elementRanges != null) {
            elementRanges.clear();
            elementRanges = null;
        }
    }

}
