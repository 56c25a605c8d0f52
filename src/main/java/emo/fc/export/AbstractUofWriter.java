/*
 * Builds a UOF XML document with dom4j from the editor's text model. The constructor creates the
 * root and its link, style, object, font and numbering containers. writeParagraph walks each
 * paragraph's leaves through writeNode, which opens and closes hyperlink ranges, revision marks
 * and OLE-link fields before writeRun or emitText writes sentence (t0085) elements with style
 * references and text. Field marks and bookmark, comment and OLE-link offsets are gathered into
 * index-aligned lists before the body is written, and each entry is removed once its position is
 * reached. pushState and restoreState save and reset per-block state around headers, footers,
 * notes and compose blocks, and selectRange loads the field marks of each block. Fonts and
 * numbering lists are registered while text is written and emitted afterwards by writeFontTable
 * and writeNumbering; initLinkLists must run before loadOleLinks, which reads and extends the
 * bookmark lists.
 */
package emo.fc.export;

import app.table.model.TableModel;
import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.commonkit.MeasureUtil;
import emo.commonkit.font.FontDescriptor;
import emo.doc.attr.common.DefaultAttrs;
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

import org.dom4j.Document;
import org.dom4j.Element;
import orge.dom4j.io.EXMLWriter;
import orge.dom4j.io.OutputFormat;
import emo.book.model.SheetObject;
import emo.commonkit.FillAttrKit;
import emo.drawing.shape.ShapeObject;
import emo.fc.html.StyleParser;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.segment.TextSegment;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.WPDocument;
import emo.doc.model.Paragraph;
import emo.commonkit.font.FontNameUtil;
import app.doors.CellRange;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.wp.model.WpTextUtils;
import emo.book.model.CellAttribute;
import emo.book.model.LibSet;
import app.doors.ThemeInfo;
import emo.interfacekit.lookup.PackedTable;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.edit.TextRun;
import emo.simpletext.model.AttributeUtils;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.ThemeHelper;
import org.dom4j.DocumentHelper;
import org.dom4j.Namespace;
import static emo.fc.export.UofConstants.hyperlinkActions;
import static emo.fc.export.UofConstants.documentPropertyNames;
import static emo.fc.export.UofConstants.documentXPaths;
import static emo.fc.export.UofConstants.idAttributeNames;
import emo.commonkit.link.FileLink;
import emo.layout.ColorHelper;
import emo.style2.ColorScheme;
import emo.style2.ShapeStyle;
import emo.api.common.ComposeItem;
import emo.api.graphics.AttributeFactory;
import emo.main.MainControl;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ParagraphElement;
import emo.editor.control.SolidObjectEditor;
import app.doors.DocumentRegistry;
import emo.doors.settings.PropertyWriter;
import emo.resource.object.file.PropertiesConstantsObj;
import app.wp.control.TextObject;
import emo.wp.pastelink.LinkRangeHandler;
import java.io.FileOutputStream;
import emo.commonkit.ImageFileHelper;
import emo.fc.convert.ShapeUtil;
import emo.simpletext.style.RangeStyle;
import emo.system.StoragePaths;

public abstract class AbstractUofWriter {

    /**
     * In mode 1, release deletes every row of entry 26 in document2 at this index or above,
     * keeping only the rows below this count.
     */
    protected int elementCount;
    /**
     * Product type 0, 1 or 2, checked by setProductType. It selects the root mimetype and how
     * style references are written: id plus index in mode 1, makeId in mode 2, none in mode 0.
     * Many other branches also depend on it.
     */
    protected int mode;
    protected Document document;
    protected Element bodyElement;
    protected Element headElement;
    /**
     * Attribute table read for pattern fills in writeFillPattern and for the old paragraph
     * attributes of a property revision in writeParagraph; fill output is skipped while it is
     * null.
     */
    protected AttributeTable docHandle;
    protected boolean compatMode;
    /**
     * Cache of style attribute sets keyed by based-style index, filled in mode 1 by
     * writeParagraphStyle and writeStyleRef so each style's short array is wrapped only once.
     */
    protected IntHashtable2 styleCache;
    /**
     * Style indexes that writeNumbering compares with each level's sequence value; a match in mode
     * 1 writes a t0161 link style reference of id plus that index.
     */
    protected int[] sectionIndexes;
    /**
     * OLE link bookmark names filled by loadOleLinks, index-aligned with annotationStore and
     * bookmarkStarts3; writeLinkField removes the entry at the same index it reads.
     */
    private Vector<String> annotationTexts;

    /**
     * One flag per OLE link, taken from the fifth span value; 1 ends the LINK field code with \a
     * \r, any other value with \a \t.
     */
    private IntArrayList annotationStore;
    /**
     * Set by readFlags when document flag 86 is positive; only then does writeObjectRun write
     * linked objects found through the run's target.
     */
    private boolean flag86Set;
    /**
     * Set by readFlags when document flag 91 is positive; only then does writeObjectRun write the
     * embedded sheet of a paragraph whose special type is -48.
     */
    private boolean flag91Set;
    /* 标记起始位置 */
    private Vector<Long> annotationIds;
    /* 标记结束位置 */
    private Vector<Long> bookmarkEndIds;
    /**
     * cmt_ range identifiers for comment starts, one per entry of annotationIds.
     */
    private Vector<String> annotationNames;
    /**
     * The same cmt_ identifiers for comment ends, one per entry of bookmarkEndIds.
     */
    private Vector<String> bookmarkEndNames;
    /**
     * True once applyBookmarks finds collected bookmarks; writeTextRange checks bookmark offsets
     * only while it is true.
     */
    private boolean bookmarksEnabled;
    /**
     * Set together with inCommentArea by writeComments while a comment body is written.
     * writeTextRange clears inComment on its first call and inCommentArea on its second. While
     * either is set, writeRun and writeRevisions leave out style references.
     */
    private boolean inComment;
    private boolean inCommentArea;
    /* 当前标识编号 */
    private int indentLevel;
    /**
     * True while a hyperlink range (kind 2) opened by writeNode is still open; the range can span
     * runs and paragraphs, and pushState saves the flag.
     */
    private boolean defaultStyle;
    /**
     * Identifier (hlk_n) of the open hyperlink range, written in both its start and end marks.
     */
    private String currentAuthor;
    /**
     * Counter behind nextHyperlinkName; each call uses the current value and then increments it.
     */
    private int authorId;
    /**
     * Three-value action key of the open hyperlink range, copied from lastStyleIds. writeNode
     * compares it with the next run's key to decide whether the range continues, and writeRangeEnd
     * reads it to write the link entry.
     */
    private int[] pendingAttrs;
    /**
     * Scratch array reused by writeText; it is replaced only when a longer string arrives.
     */
    private char[] charBuffer;
    /**
     * State of writeTextRuns: 0 inside text, 1 inside a space run, 2 after a line character, 3
     * after a tab, 4 after a column break, 5 after a page break.
     */
    private int charCount;
    /**
     * Extension content element for per-sentence attributes, created by addExtension on first need
     * and shared by all later runs.
     */
    protected Element ownerElement;
    /**
     * Extension content element for colour scheme indexes of text inside graphic blocks in mode 2,
     * created on first use.
     */
    protected Element colorSchemeRoot;
    /**
     * Identifier of the paragraph being written, set by writeParagraph; extension entries use it
     * as their reference.
     */
    protected String currentName;
    protected boolean hasRevisionMark;
    /**
     * Attributes of the paragraph being written. writeRevisions, writePhoneticGuide and
     * writeObjectRun read them, so writeParagraph must set them before any run of the paragraph is
     * written.
     */
    private AttributeSet2 paraAttributes;

    /**
     * True only while the last leaf of a paragraph is written; writeText then drops a trailing
     * line break instead of writing it.
     */
    private boolean hasShapes;
    /**
     * Set when collectBookmarks finds a type 8 bookmark; writeTextRange checks user-data offsets
     * only while it is true.
     */
    private boolean fieldsEnabled;
    /**
     * Start offsets of user-data ranges from type 8 bookmarks, index-aligned with
     * bookmarkStartNames.
     */
    protected Vector<Long> bookmarkStarts;
    /**
     * End offsets of those ranges, index-aligned with bookmarkEndNames2.
     */
    protected Vector<Long> bookmarkEnds;
    private Vector<String> bookmarkStartNames;
    private Vector<String> bookmarkEndNames2;
    /**
     * Counter for user-data range ids; it is incremented before use, so the first id is df_1.
     */
    private int dynamicCounter;
    /**
     * Set by writeComments when at least one comment range was recorded; gates the comment checks
     * in writeTextRange.
     */
    private boolean commentsEnabled;
    /**
     * Start offsets of ordinary and OLE-link bookmarks, index-aligned with bookmarkNames and
     * bookmarkNames2.
     */
    private Vector<Long> bookmarkStarts2;
    /**
     * End offsets of the same bookmarks, index-aligned with bookmarkRefList. Starts and ends are
     * removed independently, so each group keeps its own index alignment.
     */
    private Vector<Long> bookmarkEnds2;
    /**
     * Display names of the bookmarks, removed together with their start offsets.
     */
    protected Vector<String> bookmarkNames;
    /**
     * bk_ identifiers used when a bookmark range starts.
     */
    private Vector<String> bookmarkNames2;
    /**
     * The same bk_ identifiers, kept separately for range ends.
     */
    private Vector<String> bookmarkRefList;
    /**
     * Set by loadOleLinks when OLE link fields are pending, and cleared when the last end offset
     * is written; writeNode checks link edges only while it is true.
     */
    private boolean closeRequested;
    /**
     * Offsets where OLE LINK fields start and end; writeBookmarkEdge removes each offset as it
     * writes it.
     */
    private Vector<Long> bookmarkStarts3;
    private Vector<Long> bookmarkEnds3;

    /**
     * Cell style library of the work book, fetched lazily by writeTable for the first table.
     */
    private TableCursor attrFactory;
    /**
     * Counter for paragraph identifiers (p0, p1, ...); writeComposeWithStyle resets it to 0 in
     * mode 2.
     */
    private int lastRowIndex;
    /**
     * Id and width of the last adjust-width run. Consecutive runs with the same width share an id;
     * a new paragraph or a run without the attribute increments the id and clears the width.
     */
    private int adjustWidthId;
    private int lastAdjustWidth;
    /**
     * Generated double-line id. writeCharFormat advances it when the bracket type changes or a run
     * has no double-line, and skips ids listed in doublelineIdPool.
     */
    private int kuoHaoId;
    /**
     * Number of sentence elements written in the current paragraph; extension entries record it as
     * the sentence's sequence number.
     */
    private int elementCount2;
    /**
     * Lists whose restart number has already been written, so only the first paragraph of a
     * compact list gets one.
     */
    private IntArrayList bulletSet;
    /**
     * Number of open insert/delete revision marks. composeBuffer holds their xd ids and
     * intArrayList their four-value records; all three stay the same length.
     */
    private int pendingRevisionCount;
    /**
     * Number of lists registered in bulletIndexMap; writeNumbering writes that many entries.
     */
    private int autoNumberCount;
    private IntArrayList composeBuffer;
    /**
     * Extension content for document-field lists, created by the first bookmark that carries one.
     */
    private Element headerElement;

    protected Document2 context;
    protected STAttrStyleManager styleManager;
    protected DoorsRecord attrSet;
    protected DoorsRecord document2;
    /**
     * True while text inside a graphic block is written; it changes where colour indexes and
     * paragraph options are written.
     */
    protected boolean inGraphicBlock;
    protected AttributeSet2 defaultAttr;
    /**
     * True when the current block holds at least two field marks; writeNode then routes field runs
     * through emitText.
     */
    protected boolean isDirty;
    /**
     * Field mark offsets of the current block. fieldTypes holds 19 start, 20 separator or 21 end,
     * fieldArgs the field type and fieldFlags the span flag, all at the same indexes.
     */
    protected Vector<Long> fieldPositions;
    protected IntArrayList fieldTypes;
    protected IntArrayList fieldArgs;
    protected Vector<Boolean> fieldFlags;
    /**
     * Index of the next field mark to handle in fieldPositions.
     */
    protected int fieldIndex;
    /**
     * Depth of open fields, equal to the number of entries in fieldStack.
     */
    protected int columnCount;
    /**
     * Entry of the innermost open field, refreshed from fieldStack before each use.
     */
    protected NodeInfo currentEntry;
    protected Vector<NodeInfo> fieldStack;
    /**
     * Field marks of the whole document, collected by insertSortedRanges together with
     * fieldTypeBuffer, endBuffer and flagList at the same indexes; selectRange copies the slice
     * for each block.
     */
    protected Vector<Long> offsetList;
    protected IntArrayList startBuffer;
    protected IntArrayList endBuffer;
    protected Vector<Boolean> flagList;
    /**
     * True inside a field of type 86; a type 66 field met while it is set is handled as an inline
     * hyperlink.
     */
    protected boolean isInline;
    /**
     * Text read by writeLinkField as the LINK source path and by resolveFieldResult as the base
     * for resolving link paths.
     */
    protected String currentText;
    /**
     * In mode 1, release removes every row of entry 48 at this index or above.
     */
    protected int footerLimit;

    /**
     * Saved states pushed by pushState and popped by restoreState; each push must be matched by
     * exactly one pop.
     */
    protected Stack<PageState> elementStack = new Stack<>();
    /**
     * Scratch action key filled by hasActionInfo or, for an inline autoshape, by writeNode;
     * copyArray takes a copy before it is stored.
     */
    private int[] lastStyleIds = new int[3];
    /**
     * Registered font names. A name's index gives its font_n id, and fontList holds its descriptor
     * at the same index.
     */
    private Vector<String> styleNames = new Vector<>();
    private Vector<FontDescriptor> fontList = new Vector<>();

    protected SimpleAttributeSet layoutStyle = new SimpleAttributeSet(DefaultAttrs
            .defaults);
    /**
     * Attributes of the current paragraph style, set by writeParagraphStyle; character formats use
     * them as the parent they are compared against.
     */
    protected AttributeSet2 currentStyle = new SimpleAttributeSet(DefaultAttrs
            .defaults);
    /**
     * Range kinds shared by getRangeTypeName, selectIdList and removeEntry.
     */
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
    /**
     * Offset just past the text of the last row of a merged cell's paragraph range, set while
     * writeTableCell writes that row and reset to -1 after each row.
     */
    private long lastOffset = -1L;
    protected EXMLWriter xmlWriter;
    /**
     * Double-line ids taken explicitly from run attributes; generated ids skip them so the two
     * never collide.
     */
    private IntArrayList doublelineIdPool;
    /**
     * Bracket type of the last double-line run; a change of type advances the generated id.
     */
    private int lastId;
    public ArrayList<EditableObject> composeList;
    /**
     * Four-value records of the open revision marks, index-aligned with composeBuffer.
     */
    private Vector<int[]> intArrayList;

    /**
     * Next number for hyperId identifiers; each written hyperlink entry uses one and increments
     * it.
     */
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
        // The writer is set to add no newlines, use UTF-8 and keep text untrimmed so spaces in
        // text nodes survive; an exception here leaves the writer's defaults.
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
        composeBuffer = new IntArrayList(); // choice: pieces 3, 6, 10, 11 name this slot composeBuffer
        defaultStyleId = 1;
        this.docContext = docContext;
        // setProductType must run before initDocument, which reads mode to choose the mimetype; it
        // throws for values outside 0 to 2.
        setProductType(productType);
        // Also read by initDocument, so it must be set before that call.
        this.langCode = "cn";

        initDocument();

        // The shared directory lookup runs here because writeComposeRange later creates its
        // temporary files in that directory.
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

        // Only product type 1 gets the user-data container; rootElement, where writeBookmark
        // writes its relations, stays null otherwise.
        if (productType == 1) {
            userDataParent = XmlElementUtil.addChildElement(bodyElement,
                    "\u7528\u6237\u6570\u636e\u96c6", "u0068");
            rootElement = XmlElementUtil.addChildElementWithAttr(userDataParent,
                    "\u7528\u6237\u6570\u636e", "u0069", "schema \u6587\u4ef6\u540d");
        }

        // The exporter receives rootElement, which is null unless the product type is 1.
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

    /**
     * Returns the width of an inline autoshape (layout type 6) named by the run attributes. It
     * returns Integer.MAX_VALUE when there is no autoshape, when the shape is linked or not
     * inline, when its kind is excluded, or on any exception; writeNode treats MAX_VALUE as no
     * action.
     */
    private int measureAutoshapeWidth(AttributeSet2 attributes, long limit) {
        int maxValue = Integer.MAX_VALUE;
        try {
            int shapeId = styleManager.getAutoshape(attributes);
            // -2 means the attributes name no autoshape.
            if (shapeId != -2) {
                EditableObject object = (EditableObject) document2.getObject(49, shapeId);
                if (object != null) {
                    if (object.getLinkedObject() != null) { // choice: a linked autoshape is skipped, as the twin TableWriter.getShapeTextAttr tests getLinkedObject() != null
                        return maxValue;
                    }
                    int kind = object.getKind();
                    if (object.getLayoutType() == 6) {
                        switch (kind) {
                            case 0:
                            case 8:
                            case 24:
                                // Kinds 0, 8 and 24 with a non-zero offset count only when limit,
                                // the run's text offset, is at least 0x3000000000000000. An offset
                                // such as 120 is below that, so such a shape is skipped.
                                if (object.getOffset() != 0.0F && limit < 0x3000000000000000L) {
                                    return maxValue;
                                }
                                return object.getShapeWidth();
                            case 1:
                                // Kind 1 counts only with a zero offset and shape category 3.
                                if (object.getOffset() == 0.0F && ShapeUtil.getShapeCategory(object) == 3) {
                                    return object.getShapeWidth();
                                }
                                return maxValue;
                            case 2:
                                return object.getShapeWidth();
                            case 15:
                            case 27:
                                if (object.getOffset() != 0.0F) {
                                    return maxValue;
                                }
                                return object.getShapeWidth();
                            // These kinds never count, whatever their offset.
                            case 7:
                            case 18:
                            case 21:
                            case 22:
                            case 28:
                                return maxValue;
                            default:
                                return object.getShapeWidth();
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
                throw new IllegalArgumentException("写区域开始时，传递的参数不正确");
        }
        return type;
    }

    /**
     * Returns the pending start list (flag true) or end list of bookmarks (kind 0) or comments
     * (kind 1). Kind 2 has no list and gives null; any other kind, including 3, throws.
     */
    private Vector<Long> selectIdList(boolean flag, int type) {
        Vector<Long> vector;
        switch (type) {
            case kindBookmark:
                vector = flag ? bookmarkStarts2 : bookmarkEnds2;
                break;
            case kindAnnotation:
                vector = flag ? annotationIds : bookmarkEndIds;
                break;
            case kindHyperlink:
                vector = null;
                break;
            default:
                throw new IllegalArgumentException("传入参数错误");
        }
        return vector;
    }

    /**
     * Returns the sentence that a range mark goes into. A paragraph (locID t0051) gets a new
     * sentence with an empty attribute element, counted in elementCount2; a sentence (t0085) is
     * used as it is; any other element throws. The element must carry a locID attribute.
     */
    private Element wrapSentence(Element paraElem) {
        String xmlId = paraElem.attribute("locID").getValue();
        Element resultParaElem = paraElem;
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

    /**
     * Adds a t0143 row with its t0144 properties: height, break across pages and header row, read
     * from row properties of the sheet.
     */
    private Element appendTableRow(Element tableElem, int info, SheetView document) {
        Element rowElem = XmlElementUtil.addChildElement(tableElem, "\u884c", "t0143");
        Element rowPropertiesElem = XmlElementUtil.addChildElement(rowElem,
                "\u8868\u884c\u5c5e\u6027", "t0144");

        try {
            // Set value of Height.
            int height = document.getRowProperty(info, 16260);
            // Row property 16260 holds the height in thousandths of a point; MAX_VALUE means unset
            // and writes nothing, and 15000 is written as 15.0.
            if (height == 0x7FFFFFFF) {
                height = 0;
            }
            if (height > 0) {
                String val = Float.toString(height / 1000F);
                Element tempElem = XmlElementUtil.addChildElementWithAttr(rowPropertiesElem,
                        "\u9ad8\u5ea6", "t0145", "\u56fa\u5b9a\u503c \u6700\u5c0f\u503c");
                // Property 16269 equal to 1 selects the first of the two attribute names listed on
                // t0145; any other value selects the second.
                XmlElementUtil.addAttribute(tempElem, "t0145",
                        Integer.valueOf(1).equals(Integer.valueOf(document.getRowProperty(info, 16269)))
                                ? "\u56fa\u5b9a\u503c" : "\u6700\u5c0f\u503c", val);
            }

            // Properties 16261 and 16262 equal to 1 write t0146 and t0147 with the value true;
            // other values write nothing.
            if (document.getRowProperty(info, 16261) == 1) {
                Element tempElem = XmlElementUtil.addChildElementWithAttr(
                        rowPropertiesElem, "\u8de8\u9875", "t0146", "\u503c");
                XmlElementUtil.addAttribute(tempElem, "t0146", "\u503c", "true");
            }

            if (document.getRowProperty(info, 16262) == 1) {
                Element tempElem = XmlElementUtil.addChildElementWithAttr(
                        rowPropertiesElem, "\u8868\u5934\u884c", "t0147", "\u503c");
                XmlElementUtil.addAttribute(tempElem, "t0147", "\u503c", "true");
            }

        } catch (Exception e) {
            // A failing property read is logged, and the row element is still returned so its
            // cells can be added.
            ShapeUtil.logException(e);
        }
        return rowElem;
    }

    /**
     * Writes the t0129 table properties: width, column widths, wrapping with position or
     * alignment, borders, fill, auto-size, default cell padding and spacing. Values from entry 203
     * of the record are in thousandths of a point and are divided by 1000.
     */
    private Element appendCellProperties(Element element, DoorsRecord style, SheetView row,
                                         int alignment, int[] paddings, AttributeSet2 attrs,
                                         TableModel table, float[] columnWidths) {
        // Sub-key 10 is the left indent, rounded by roundToTwipStep; it is only written for left
        // alignment without wrapping.
        Integer integer = (Integer) style.getObject(203, 10);
        float indent = integer == null ? 0 : (CellUtil.roundToTwipStep(
                (integer.intValue())) / 1000F);
        Element cellElementProperty = XmlElementUtil.addChildElementWithAttr(element,
                "\u6587\u5b57\u8868\u5c5e\u6027", "t0129", "\u5f0f\u6837\u5f15\u7528");
        try {
            // 表格属性中的:<宽度>元素{<绝对宽度><相对宽度>}
            integer = (Integer) style.getObject(203, 5);
            if (integer != null && integer.intValue() > 0) {
                Element temWidth = XmlElementUtil.addChildElementWithAttr(
                        cellElementProperty, "\u5bbd\u5ea6", "t0130",
                        "\u7edd\u5bf9\u5bbd\u5ea6 \u76f8\u5bf9\u5bbd\u5ea6");
                int intWidth = integer;
                // Sub-key 8 equal to 1 makes sub-key 5 a relative width capped at 600, so 700000
                // gives 600.0; otherwise the width is absolute, rounded to the twip step and
                // capped at 1584.
                integer = (Integer) style.getObject(203, 8);
                if (integer != null && integer.intValue() == 1) {
                    float floatWidth = intWidth / 1000F;
                    floatWidth = floatWidth > 600F ? 600F : floatWidth;
                    XmlElementUtil.addAttribute(temWidth, "t0130", "\u76f8\u5bf9\u5bbd\u5ea6",
                            Float.toString(floatWidth));
                } else {
                    float temWidthValue = CellUtil.roundToTwipStep(intWidth) / 1000F;
                    temWidthValue = temWidthValue > 1584F ? 1584F : temWidthValue;
                    XmlElementUtil.addAttribute(temWidth, "t0130", "\u7edd\u5bf9\u5bbd\u5ea6",
                            Float.toString(temWidthValue));
                }
            }
            // 列宽集合
            Element columnWidthElem = XmlElementUtil.addChildElement(cellElementProperty,
                    "\u5217\u5bbd\u96c6", "t0131");

            // One t0132 per entry of columnWidths, which writeTable sizes to the model's column
            // count minus one.
            int columnCount = columnWidths.length;
            for (int i = 0; i < columnCount; i++) {
                Element columnWidthSubElem = XmlElementUtil.addChildElement(
                        columnWidthElem, "\u5217\u5bbd", "t0132");
                XmlElementUtil.addText(columnWidthSubElem, Float.toString(columnWidths[i]));
            }

            // Wrapping needs both the paragraph wrap check and sub-key 11 equal to 1; a wrapped
            // table gets a position instead of an alignment.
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
                    // Distances arrive in pixels and are written in points by dividing by
                    // pixelsPerPoint; zero or negative sides are left out.
                    float temValue = table.getLevelUp();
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
                // Horizontal reference: 0 is margin, 1 is page, any other value is column.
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
                // Alignment type -1 writes the absolute x in points. Otherwise 1 is center, 2 and
                // 4 are right, and any other value is left.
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
                // Vertical reference: 0 is margin, 1 is page, any other value is paragraph.
                switch (temp) {
                    case 0:
                        r = "margin"; break;
                    case 1:
                        r = "page"; break;
                    default:
                        r = "paragraph"; break;
                }
                XmlElementUtil.addAttribute(verElem, "t0179", "\u76f8\u5bf9\u4e8e", r);

                // Type -1 writes the absolute y. Otherwise 0 is top, 1 center, 2 bottom, 4 right,
                // and any other value top.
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
                // Alignment outside 0 to 2 falls back to 0 before it indexes horizontalAlignments,
                // so an unexpected value cannot run past the table.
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
            TextStyle cellStyle = attrFactory.cellAt(row.getTableAttrIndex()); // choice: row is the sheet writeTable passes (:2258) after reading cellAt(sheet.getTableAttrIndex()) at :2256, the table style index
            // The table style comes from the sheet's table attribute index. When the library has
            // none, the default cell format built from the record is used for borders and the fill
            // is skipped.
            writeBorderLines(cellElementProperty,
                    cellStyle == null ? CellUtil.createDefaultCellFormat(style) : cellStyle, style);

            writeFillPattern(cellElementProperty, attrFactory
                    .cellAt(row.getTableAttrIndex()), true);

            // Sub-key 6 missing or equal to 1 writes auto-size true; any other value writes
            // nothing.
            Object valObj = style.getObject(203, 6);
            if (valObj == null || Integer.valueOf(1).equals(valObj)) {
                XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(
                        cellElementProperty, "\u81ea\u52a8\u8c03\u6574\u5927\u5c0f",
                        "t0140", "\u503c"), "t0140", "\u503c", "true");
            }
            // 写默认单元格边距
            if (paddings != null && paddings.length == 4) {
                // The padding array is ordered top, left, bottom, right, so index 3 goes to the
                // right side and index 2 to the bottom; non-positive values are written as "0".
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
            // Sub-key 0 writes cell spacing when it is positive (rounded to the twip step) or when
            // it is -1, which is written as 0.0.
            if (valObj != null && (Integer) valObj > 0
                    || Integer.valueOf(-1).equals(valObj)) {
                float val = Integer.valueOf(-1).equals(valObj) ? 0
                        : CellUtil.roundToTwipStep(((Integer) valObj).intValue());
                Element elem = XmlElementUtil.addChildElement(cellElementProperty,
                        "\u9ed8\u8ba4\u5355\u5143\u683c\u95f4\u8ddd", "t0142");
                XmlElementUtil.addText(elem, Float.toString(val / 1000F));
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        return cellElementProperty;

    }

    /**
     * Removes index from the parallel lists of one kind. For starts (flag true), kind 0 drops
     * name, offset and start id, kind 1 drops name and offset, and kind 3 drops offset and id. For
     * ends, each kind drops its offset and end name or id. Kind 2 and unknown kinds throw, and the
     * index must be valid in every list touched.
     */
    private void removeEntry(int info, int index, boolean flag) {
        Vector planVec = null;
        switch (info) {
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
            case kindHyperlink:
            default:
                throw new IllegalArgumentException("参数错误！");
        }
        planVec.remove(index);
    }

    /**
     * Adds a t0013 record to headElement with id rev_ plus the current indentLevel, author aut_
     * plus count, and pos as the date. writeRevisionStart calls it right after incrementing
     * indentLevel and passes its formatted time text as pos.
     */
    private void appendRevisionInfo(int count, String pos) {
        // 往文档收集器中收集当前修订区域的标识符、作者、日期
        Element reElemTemp = XmlElementUtil.addChildElementWithAttr(headElement,
                "\u4fee\u8ba2\u4fe1\u606f", "t0013",
                "\u6807\u8bc6\u7b26 \u4f5c\u8005 \u65e5\u671f");
        XmlElementUtil.addAttribute(reElemTemp, "t0013",
                "\u6807\u8bc6\u7b26", "rev_" + Integer.toString(indentLevel));
        XmlElementUtil.addAttribute(reElemTemp, "t0013",
                "\u4f5c\u8005", "aut_" + Integer.toString(count));
        XmlElementUtil.addAttribute(reElemTemp, "t0013",
                "\u65e5\u671f", pos);
    }

    /**
     * Writes one border side. Zero or negative thickness, or style index -2, writes line type
     * none; otherwise writeUnderline maps the style index. Colour and width are written in both
     * cases.
     */
    private void writeBorderLine(com.android.a.a.g color, int styleIndex, float thickness, Element parent) {
        if (thickness <= 0 || styleIndex == -2) {
            XmlElementUtil.addAttribute(parent, "u", "\u7ebf\u578b", "none");
        }
        else {
            writeUnderline(parent, styleIndex);
        }
        XmlElementUtil.addAttribute(parent, "u", "\u989c\u8272", ColorUtil.toColorString(color));
        XmlElementUtil.addAttribute(parent, "u", "\u5bbd\u5ea6", Float.toString(thickness));
    }

	/**
	 * Records a type 8 bookmark as a user-data relation under rootElement: name, reference to
	 * exportId, show, edit and print permissions, an XPath when the name maps to one, and any
	 * document-field values in an extension. rootElement exists only for product type 1.
	 */
	private void writeBookmark(Bookmark bookmark, String bookmarkName,
							   String exportId) {
		// 书签关系
		Element relation = XmlElementUtil.addChildElementWithAttr(rootElement,
				"关系", "u0073",
				"\u540D\u79F0");
		XmlElementUtil.addAttribute(relation, "u0073", "\u540D\u79F0",
				bookmarkName);

		// 用户数据引用
		Element userRef = XmlElementUtil.addChildElementWithAttr(
				relation, "UOF", "u0072",
				"用户数据引用 引用类型");
		XmlElementUtil.addAttribute(userRef, "u0072", "用户数据引用",
				exportId);
		XmlElementUtil.addAttribute(userRef, "u0072", "引用类型", "range");

		// 限制
		Element param = XmlElementUtil.addChildElementWithAttr(relation,
				"限制", "u0070",
				"可否显示 可否编辑 可否打印");
		// Show and edit are the inverse of the hidden and read-only flags; print is taken as it
		// is.
		XmlElementUtil.addAttribute(param, "u0070", "可否显示",
				Boolean.toString(!bookmark.getHide()));
		XmlElementUtil.addAttribute(param, "u0070", "可否编辑",
				Boolean.toString(!bookmark.getReadonly()));
		XmlElementUtil.addAttribute(param, "u0070", "可否打印",
				Boolean.toString(bookmark.getPrint()));

		// 用户XML 节点路径
		String instrText = mapInstruction(bookmarkName);

		// mapInstruction returns null for names it does not know, and the path element is written
		// only when StyleParser.hasText accepts the result.
		if (StyleParser.hasText(instrText)) {
			Element guiElement = XmlElementUtil.addChildElementWithAttr(
					relation, "用户XML", "u0071", "节点路径");
			XmlElementUtil.addAttribute(guiElement, "u0071", "节点路径",
					instrText);
		}

		// 公文域
		String[] docVars = bookmark.getDocFieldList(context);

		if (docVars != null) {
			// The extension is created by the first bookmark with field values and reused by every
			// later one.
			if (headerElement == null) {
				headerElement = addExtension(
						"UOF/用户数据集/用户数据/关系/UOF");
			}

			Element docVarList = XmlElementUtil.addChildElementWithAttr(
					headerElement, "公文域内容列表", "w2012",
					"\u516C\u6587\u57DF\u5F15\u7528\u6807\u8BC6");
			XmlElementUtil.addAttribute(docVarList, "w2012",
					"\u516C\u6587\u57DF\u5F15\u7528\u6807\u8BC6", exportId);

			int length = docVars.length;

			for (int f = 0; f < length; f++) {
				Element elem = XmlElementUtil.addChildElement(docVarList,
						"公文域内容", "w2013");
				XmlElementUtil.addText(elem, docVars[f]);
			}
		}
	}

	/**
	 * Reads the field segments of row id and adds their marks to four parallel lists: offset, mark
	 * kind (19 start, 20 separator, 21 end), the field type from the segment's low flags, and its
	 * span flag. A missing document2 or an empty row leaves the lists unchanged, and exceptions
	 * are logged.
	 */
	private void insertSortedRanges(Vector<Long> vector,
									IntArrayList typeList, IntArrayList styleList,
									Vector<Boolean> anchorList, int id) {

		try {
			if (document2 == null) {
				return;
			}
			int segCount = document2.rowLength(id);

			if (segCount < 1) {
				return;
			}
			Object[] segment = document2.getObjects(id);

			for (int i = 0; i < segCount; ++i) {
				TextSegment field = (TextSegment) segment[i];

				if (field == null) {
					continue;
				}
				int type = field.getLowFlags(); // choice: the field type is the value kept in the segment's low flags
				boolean v = field.isSpanFlag(); // choice: twin export2 AbstractUofWriter.collectRanges puts r.isSpanFlag() into the parallel flag list beside getLowFlags
				field.getNumberType();
				// The start offset is used as it is; the separator and end offsets are one less
				// than their stored positions.
				long startVector = context.getPosition(field.getStartPosition());
				long separateVector = context.getPosition(field.getBodyPosition()) - 1;
				long endVector = context.getPosition(field.getEndPosition()) - 1;

				// 带分隔符的域
				if (endVector > separateVector && separateVector > startVector && startVector >= 0) {
					// A field with a separator needs 0 <= start < separator < end and yields three
					// marks.
					int size = vector.size();
					int insertIndex = -1;

					// The marks go before the first entry when the field ends before it, or
					// between the first pair the field fits strictly inside. With fewer than two
					// entries, or no such pair, they are appended. E.g. with [10, 15, 20], a field
					// 16..18 is inserted at index 2 and a field 3..8 at index 0.
					for (int index = 0; index < size - 1; index++) {
						long firstVector = ((Long) vector.elementAt(index))
								.longValue();
						long secondVector = ((Long) vector.elementAt(index + 1))
								.longValue();

						if (index == 0 && endVector < firstVector) {
							insertIndex = index;
							break;
						}

						if (startVector > firstVector
								&& endVector < secondVector) {
							insertIndex = index + 1;
							break;
						}
					}

					// Consecutive indexes keep the field's marks together in start, separator, end
					// order in all four lists.
					if (insertIndex >= 0) {
						vector.insertElementAt(startVector, insertIndex);
						typeList.insert(19, insertIndex);
						styleList.insert(type, insertIndex);
						anchorList.insertElementAt(v, insertIndex);
						vector.insertElementAt(separateVector, insertIndex + 1);
						typeList.insert(20, insertIndex + 1);
						styleList.insert(type, insertIndex + 1);
						anchorList.insertElementAt(v, insertIndex + 1);
						vector.insertElementAt(endVector, insertIndex + 2);
						typeList.insert(21, insertIndex + 2);
						styleList.insert(type, insertIndex + 2);
						anchorList.insertElementAt(v, insertIndex + 2);
					} else {
						vector.addElement(startVector);
						vector.addElement(separateVector);
						vector.addElement(endVector);
						typeList.append(19);
						typeList.append(20);
						typeList.append(21);
						styleList.append(type);
						styleList.append(type);
						styleList.append(type);
						anchorList.addElement(v);
						anchorList.addElement(v);
						anchorList.addElement(v);
					}

				} else if (CellUtil.isNumberedFieldType(type)
						&& separateVector < 0 && endVector > startVector
						&& startVector >= 0) {
					// 只有开始结束的域
					int size = vector.size();
					// Numbered field types without a separator (separator offset below 0) give
					// only start and end marks, placed by the same rule.
					int insertIndex = -1;

					for (int index = 0; index < size - 1; index++) {
						long firstVector = ((Long) vector.elementAt(index))
								.longValue();
						long secondVector = ((Long) vector.elementAt(index + 1))
								.longValue();

						if (index == 0 && endVector < firstVector) {
							insertIndex = index;
							break;
						}

						if (startVector > firstVector
								&& endVector < secondVector) {
							insertIndex = index + 1;
							break;
						}
					}

					if (insertIndex >= 0) {
						vector.insertElementAt(startVector, insertIndex);
						typeList.insert(19, insertIndex);
						styleList.insert(type, insertIndex);
						anchorList.insertElementAt(v, insertIndex);
						vector.insertElementAt(endVector, insertIndex + 1);
						typeList.insert(21, insertIndex + 1);
						styleList.insert(type, insertIndex + 1);
						anchorList.insertElementAt(v, insertIndex + 1);
					} else {
						vector.addElement(startVector);
						vector.addElement(endVector);
						typeList.append(19);
						typeList.append(21);
						styleList.append(type);
						styleList.append(type);
						anchorList.addElement(v);
						anchorList.addElement(v);
					}
				}
			}
		} catch (Exception ex) {
			ShapeUtil.logException(ex);
		}
	}

	/** 按类型取得图形对象并导出到 element 下 */
	private void writeDrawingObject(Element element,
			int id, int type, long startVector) {

		// Type 0 exports the autoshape with id from entry 49 and skips it when it sits in a
		// container. Type 1 builds a linked shape for the target id. Type 2 wraps the embedded
		// sheet of entry 91 in a type 17 shape sized to the sheet. Failures are logged.
		try {
			EditableObject shape = null;
			if (type == 0) {
				shape = (EditableObject) document2.getObject(49, id);

				if (shape != null && shape.getContainer() != null) {
					return;
				}
			} else if (type == 1) {
				shape = CellUtil.createLinkedShape(document2, (WPDocument) context, id, startVector); // choice: type 1 is the run's link target (writeObjectRun passes getTarget), built as the twins export2.AbstractUofWriter and HtmlExporter build it
			} else if (type == 2) {
				SheetObject embedded = (SheetObject) document2.getObject(91, id);

	            // 嵌入对象包装为 ShapeObject 导出
	            if (embedded != null) {
	                shape = new ShapeObject(document2, 17, 1, null, null);
	                shape.setContent(embedded); // choice: the slot-91 object goes into the 17-type shape with setContent, as the twins export2/AbstractUofWriter:2807 and HtmlExporter:4549 (first-commit setSheet) do
	                shape.setSize(embedded.getWidth(), embedded.getHeight());

	                // 需要绕排时布局类型为 0，否则为 6
	                if (styleManager.isNeedRaoPai(paraAttributes)) {
	                    shape.setLayoutType((byte) 0);
	                } else {
	                    shape.setLayoutType((byte) 6);
	                }
	            }
			}

			if (shape != null) {
				// Outside mode 2 the anchor root is saved because exportItem replaces it, and
				// setup puts it back afterwards.
				Element parent = mode != 2 ? shapeExporter.getAnchorRoot() : null;
				shapeExporter.exportItem(shape, 1, element);

				if (parent != null) {
					shapeExporter.setup(mode, parent); // choice: restores the mode and anchor root that exportItem replaced
				}
			}

		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	/**
	 * Closes a range. For kind 2 the hyperlink entry is written first from pendingAttrs, with id
	 * as its source, so pendingAttrs must still hold the range's key. The end mark goes into a
	 * sentence from wrapSentence.
	 */
	private void writeRangeEnd(Element parent, int parameter, String id) {

		if (parameter == 2) {
			resolveFieldResult(pendingAttrs, id);
		}
		Element range = wrapSentence(parent);
		Element endRange = XmlElementUtil.addChildElementWithAttr(range,
				"区域结束", "t0122",
				"标识符引用");
		XmlElementUtil.addAttribute(endRange, "t0122", "标识符引用", id);
	}

	/**
	 * Writes a t0206 revision start and its t0013 record. The third argument is the text written
	 * as the record's date.
	 */
	private void writeRevisionStart(Element parent,
			int revIndex, String author, byte type) {
		Element revisionStart = XmlElementUtil.addChildElementWithAttr(parent,
				"修订开始", "t0206",
				"标识符 类型 修订信息引用");

		// indentLevel is incremented first, so the start id xd n and the record rev_n share the
		// new number. Type 2 is delete, 1 is insert, any other value is format.
		++indentLevel;
		XmlElementUtil.addAttribute(revisionStart, "t0206", "标识符", "xd"
				+ Integer.toString(indentLevel));
		String result = "format";

		if (type == 2) {
			result = "delete";
		} else if (type == 1) {
			result = "insert";
		}
		XmlElementUtil.addAttribute(revisionStart, "t0206", "类型", result);
		XmlElementUtil.addAttribute(revisionStart, "t0206", "修订信息引用",
				"rev_" + Integer.toString(indentLevel));

		appendRevisionInfo(revIndex, author);
	}

	/**
	 * The type argument is written as the range's name attribute only when it has text, and name
	 * is written as its identifier. rangeId selects the type string and throws for unknown kinds.
	 */
	private void writeRangeStart(Element parent, int rangeId,
			String type, String name) {
		Element range = wrapSentence(parent);
		String typeStr = getRangeTypeName(rangeId);
		Element startRange = XmlElementUtil.addChildElementWithAttr(range,
				"区域开始", "t0121",
				"标识符 名称 类型");
		XmlElementUtil.addAttribute(startRange, "t0121", "标识符", name);

		if (StyleParser.hasText(type)) {
			XmlElementUtil.addAttribute(startRange, "t0121", "名称", type);
		}
		XmlElementUtil.addAttribute(startRange, "t0121", "类型", typeStr);
	}

	/** 写单元格边框（含两条对角线）。 */
	private void writeCellBorders(Element element, TextStyle outerBorder, TextStyle cell, int rowIndex, int colIndex,
							  int rowCount, int colCount, DoorsRecord attributeSet2, boolean colInfo,
							  int symbolStart, int symbolEnd) {

		// Each side uses the cell's own style when its index is not -1. rowIndex receives the
		// column index from writeTableCell and colIndex the row index. A side inside the table, or
		// any side when colInfo is true, gets the table's inside line; an edge side gets the
		// default cell format's side. E.g. column 0's left side uses the default side and column
		// 2's uses the inside vertical line.
		boolean isDefaultBorder = cell == null;
		TextStyle defaultCell = isDefaultBorder ? CellUtil
				.createDefaultCellFormat(attributeSet2) : cell; // choice: the default cell borders (0.5 pt, style 0), as writeBorderLines takes them at :645 when no cell style is given
		com.android.a.a.g outerColor = null;
		float outerLineWidth = 0;
		int outerLineType = -2;

		//row circle boder
		Object attribute = attributeSet2.getObject(203, 18);

		// Sub-keys 18 to 20 of entry 203 give the inside horizontal line (type, colour, width) and
		// 21 to 23 the inside vertical line. A missing or -2 type keeps type -2 and width 0, which
		// writeBorderLine writes as none.
		if (attribute != null && !attribute.equals(-2)) {
			outerLineType = ((Integer) attribute).intValue();

			attribute = attributeSet2.getObject(203, 19);

			if (attribute != null) {
				outerColor = TableUtils.toColor(((Integer) attribute).intValue());
			}
			attribute = attributeSet2.getObject(203, 20);

			if (attribute != null) {
				outerLineWidth = ((Float) attribute).floatValue();
			}
		}

		//col circle boder
		int innerLineType = -2;
		com.android.a.a.g innerColor = null;
		float inerLineWidth = 0;
		attribute = attributeSet2.getObject(203, 21);

		if (attribute != null && !attribute.equals(-2)) {
			innerLineType = ((Integer) attribute).intValue();

			attribute = attributeSet2.getObject(203, 22);

			if (attribute != null) {
				innerColor = TableUtils.toColor(((Integer) attribute).intValue());
			}
			attribute = attributeSet2.getObject(203, 23);

			if (attribute != null) {
				inerLineWidth = ((Float) attribute).floatValue();
			}
		}

		Element border = XmlElementUtil.addChildElement(element,
				"边框", "t0152");

		// 写入左边框
		if (outerBorder.hasFlagTwo && outerBorder.flagTwoIndex != -1) {
			Element left = XmlElementUtil.addChildElementWithAttr(border,
					"左", "u0057",
					"线型 虚实 宽度 边距 颜色 阴影");
			writeBorderLine(outerBorder.flagTwoColor, outerBorder.flagTwoIndex,
					outerBorder.flagTwoRatio, left);

		} else if (defaultCell != null) {

			// Left side: a cell not in column 0 gets the inside vertical line.
			if (rowIndex != 0 || colInfo) {
				Element left = XmlElementUtil.addChildElementWithAttr(border,
						"左", "u0057",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(innerColor, innerLineType, inerLineWidth,
						left);
			} else if (defaultCell.hasFlagTwo && defaultCell.flagTwoIndex != -2) {
				Element left = XmlElementUtil.addChildElementWithAttr(border,
						"左", "u0057",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(defaultCell.flagTwoColor,
						defaultCell.flagTwoIndex,
						defaultCell.flagTwoRatio, left);
			}
		}

		if (outerBorder.hasFlagOne && outerBorder.flagOneIndex != -1) {
			Element top = XmlElementUtil.addChildElementWithAttr(border,
					"上", "u0058",
					"线型 虚实 宽度 边距 颜色 阴影");
			writeBorderLine(outerBorder.flagOneColor,
					outerBorder.flagOneIndex,
					outerBorder.flagOneRatio, top);
		} else if (defaultCell != null) {

			// Top side: a cell not in row 0 gets the inside horizontal line.
			if (colIndex != 0 || colInfo) {
				Element top = XmlElementUtil.addChildElementWithAttr(border,
						"上", "u0058",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(outerColor, outerLineType, outerLineWidth,
						top);
			} else if (defaultCell.hasFlagOne && defaultCell.flagOneIndex != -2) {
				Element top = XmlElementUtil.addChildElementWithAttr(border,
						"上", "u0058",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(defaultCell.flagOneColor,
						defaultCell.flagOneIndex,
						defaultCell.flagOneRatio, top);
			}
		}

		if (outerBorder.hasFlagThree
				&& outerBorder.flagThreeIndex != -1) {
			Element right = XmlElementUtil.addChildElementWithAttr(border,
					"右", "u0059",
					"线型 虚实 宽度 边距 颜色 阴影");
			writeBorderLine(outerBorder.flagThreeColor,
					outerBorder.flagThreeIndex,
					outerBorder.flagThreeRatio, right);
		} else if (defaultCell != null) {

			// Right side: the cell's exclusive end column differs from the column limit writeTable
			// computed, so this side lies inside the table.
			if (symbolStart != rowCount || colInfo) {
				Element right = XmlElementUtil.addChildElementWithAttr(border,
						"右", "u0059",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(innerColor, innerLineType, inerLineWidth, right);
			} else if (defaultCell.hasFlagThree && defaultCell.flagThreeIndex != -2) {
				Element right = XmlElementUtil.addChildElementWithAttr(border,
						"右", "u0059",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(defaultCell.flagThreeColor,
						defaultCell.flagThreeIndex,
						defaultCell.flagThreeRatio, right);
			}

		}

		if (outerBorder.hasFlagFour
				&& outerBorder.flagFourIndex != -1) {
			Element bottom = XmlElementUtil.addChildElementWithAttr(border,
					"下", "u0060",
					"线型 虚实 宽度 边距 颜色 阴影");
			writeBorderLine(outerBorder.flagFourColor,
					outerBorder.flagFourIndex,
					outerBorder.flagFourRatio, bottom);
		} else if (defaultCell != null) {

			// Bottom side: the side lies inside when the exclusive end row differs from the
			// table's row count.
			if (symbolEnd != colCount || colInfo) {
				Element bottom = XmlElementUtil.addChildElementWithAttr(border,
						"下", "u0060",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(outerColor, outerLineType, outerLineWidth,
						bottom);
			} else if (defaultCell.hasFlagFour && defaultCell.flagFourIndex != -2) {
				Element bottom = XmlElementUtil.addChildElementWithAttr(border,
						"下", "u0060",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(defaultCell.flagFourColor,
						defaultCell.flagFourIndex,
						defaultCell.flagFourRatio, bottom);
			}

		}

		// Diagonals have no inside-line case: the cell's own style is used first, then the default
		// format.
		if (outerBorder.hasFlagFive && outerBorder.flagFiveIndex != -1) {
			Element diagonalA = XmlElementUtil.addChildElementWithAttr(border,
					"对角线1", "u0061", "线型 虚实 宽度 边距 颜色 阴影");
			writeBorderLine(outerBorder.flagFiveColor,
					outerBorder.flagFiveIndex, outerBorder.flagFiveRatio, diagonalA);
		} else if (defaultCell != null && defaultCell.hasFlagFive && defaultCell.flagFiveIndex != -2) {
			Element diagonalA = XmlElementUtil.addChildElementWithAttr(border,
					"对角线1", "u0061", "线型 虚实 宽度 边距 颜色 阴影");
			writeBorderLine(defaultCell.flagFiveColor,
					defaultCell.flagFiveIndex, defaultCell.flagFiveRatio, diagonalA);
		}

		if (outerBorder.hasFlagSix && outerBorder.flagSixIndex != -1) {
			Element diagonalB = XmlElementUtil.addChildElementWithAttr(border,
					"对角线2", "u0062", "线型 虚实 宽度 边距 颜色 阴影");
			writeBorderLine(outerBorder.flagSixColor,
					outerBorder.flagSixIndex, outerBorder.flagSixRatio, diagonalB);
		} else if (defaultCell != null && defaultCell.hasFlagSix && defaultCell.flagSixIndex != -2) {
			Element diagonalB = XmlElementUtil.addChildElementWithAttr(border,
					"对角线2", "u0062", "线型 虚实 宽度 边距 颜色 阴影");
			writeBorderLine(defaultCell.flagSixColor,
					defaultCell.flagSixIndex, defaultCell.flagSixRatio, diagonalB);
		}

	}

	/**
	 * 写表格边框，含内部横线和内部竖线
	 *
	 * @param parent 父元素
	 */
	private void writeBorderLines(Element parent, TextStyle tableLine, DoorsRecord attributeSet2) {

		// Writes the table border: the four outer sides from tableLine where their index is not
		// -1, then the inside horizontal and vertical lines from sub-keys 18-20 and 21-23 of entry
		// 203 when their type is present and not -2. A null tableLine writes nothing.
		if (tableLine != null) {
			Element cell = XmlElementUtil.addChildElement(parent,
					"边框", "t0137");

			if (tableLine.hasFlagTwo && tableLine.flagTwoIndex != -1) {
				Element borderLeft = XmlElementUtil.addChildElementWithAttr(cell,
						"左", "u0057",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(tableLine.flagTwoColor,
						tableLine.flagTwoIndex, tableLine.flagTwoRatio,
						borderLeft);
			}

			if (tableLine.hasFlagOne && tableLine.flagOneIndex != -1) {
				Element borderTop = XmlElementUtil.addChildElementWithAttr(cell,
						"上", "u0058",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(tableLine.flagOneColor,
						tableLine.flagOneIndex, tableLine.flagOneRatio,
						borderTop);
			}

			if (tableLine.hasFlagThree && tableLine.flagThreeIndex != -1) {
				Element borderRight = XmlElementUtil.addChildElementWithAttr(cell,
						"右", "u0059",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(tableLine.flagThreeColor,
						tableLine.flagThreeIndex, tableLine.flagThreeRatio,
						borderRight);
			}

			if (tableLine.hasFlagFour && tableLine.flagFourIndex != -1) {
				Element borderBottom = XmlElementUtil.addChildElementWithAttr(cell,
						"下", "u0060",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(tableLine.flagFourColor,
						tableLine.flagFourIndex, tableLine.flagFourRatio,
						borderBottom);
			}

			Integer top = (Integer) attributeSet2.getObject(203, 18);

			if (top != null && !top.equals(-2)) {
				int leftIndex = top.intValue();
				com.android.a.a.g colorValue = null;
				top = (Integer) attributeSet2.getObject(203, 19);

				if (top != null) {
					colorValue = TableUtils.toColor(top.intValue());
				}

				Float widthTemp = (Float) attributeSet2.getObject(203, 20);
				float leftWidth = 0;

				if (widthTemp != null) {
					leftWidth = widthTemp.floatValue();
				}
				Element border = XmlElementUtil.addChildElementWithAttr(cell,
						"内部横线", "u0074",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(colorValue, leftIndex, leftWidth,
						border);
			}

			top = (Integer) attributeSet2.getObject(203, 21);

			if (top != null && !top.equals(-2)) {
				int rightIndex = top.intValue();
				com.android.a.a.g colorValue = null;
				top = (Integer) attributeSet2.getObject(203, 22);

				if (top != null) {
					colorValue = TableUtils.toColor(top.intValue());
				}

				Float widthTemp = (Float) attributeSet2.getObject(203, 23);
				float rightWidth = 0;

				if (widthTemp != null) {
					rightWidth = widthTemp.floatValue();
				}
				Element border = XmlElementUtil.addChildElementWithAttr(
						cell, "内部竖线", "u0075",
						"线型 虚实 宽度 边距 颜色 阴影");
				writeBorderLine(colorValue, rightIndex, rightWidth, border);
			}
		}
	}


	/**
	 * 写图案填充的 <填充> 元素。
	 *
	 * @param cell 含图案填充的文本格式/样式
	 */
	private void writeFillPattern(Element element, TextStyle cell, boolean patternColorInfo) {

		// Writes pattern fills only. The style must have a fill index that
		// FillAttrKit.isFillTransparent accepts, an effect index of 2 and a pattern index from 0
		// to 60. Index 0 writes only the background, 1 adds the foreground, and higher indexes
		// also add the pattern name. patternColorInfo selects t0138 for a table and t0153 for a
		// cell.
		if (cell != null) {
			if (docHandle != null && cell.hasTabs && cell.tabs != 0 && FillAttrKit.isFillTransparent(docHandle,
					268435479, cell.tabs)) {
				// 应写入图案填充的仅为图案类型
				int fillType = FillAttrKit.getFillEffectIndex(docHandle,
						268435479, cell.tabs);

				if (fillType == 2) {
					// 取背景色：<填充 背景色>
					com.android.a.a.g color2 = FillAttrKit.getFillColor2(docHandle,
							268435479, cell.tabs);
					int index = FillAttrKit.getFillTypeIndex(docHandle,
							268435479, cell.tabs);

					if (index >= 0 && index <= 60) {
						// 有效图案填充
						String name = patternColorInfo ? "t0138" : "t0153";
						Element fillElement = XmlElementUtil.addChildElement(element,
								"填充", name);
						Element pattern = XmlElementUtil.addChildElementWithAttr(
								fillElement, "图案", "g0036",
								"类型 图形引用 前景色 背景色");
						String type = null;

						if (index != 0) {
							// 取前景色：<填充 前景色>
							com.android.a.a.g color1 = FillAttrKit.getFillColor(docHandle,
									268435479, cell.tabs);

							if (index != 1) {
								type = ColorUtil.getPatternType(index); // choice: the pattern name of the cell fill index, as the first-commit UOF 2 twin AbstractUofWriter.2:243 writes it (same getFillTypeIndex, same 0-60 range)
								XmlElementUtil.addAttribute(pattern, "g0036", "类型",
										type);
							}
							type = ColorUtil.toColorString(color1);
							XmlElementUtil.addAttribute(pattern, "g0036",
									"前景色", type);
						}
						type = ColorUtil.toColorString(color2);
						XmlElementUtil.addAttribute(pattern, "g0036", "背景色", type);
					}
				}
			}
		}
	}

	private Vector<String> bookmarkTexts;

	private IntArrayList bookmarkStores;

	private Vector<Long> linkOffsets;

	protected Vector<Long> fieldOffsets;
	
	/**
	 * Writes one t0148 cell with its properties and content. writeTable passes the table's row
	 * count as offset, its column limit as paraCount, the relative-width switch as override and
	 * the protection flag as indefineCell.
	 */
	private void writeTableCell(Element paretEle, DoorsRecord record, SheetView sv, int row,
			int col, int offset, int paraCount, TextStyle style,
			CellRange range, boolean override, boolean indefineCell, int[] leftspace, TextStyle dftStyle) {

		Element cellEle = XmlElementUtil.addChildElement(paretEle, "单元格", "t0148");
		Element cellProEle = XmlElementUtil.addChildElement(cellEle, "单元格属性", "t0149");
		
		try {

			// 单元格属性的设置
			int wid = sv.getExtAttrValue(row, col, 16265);
			// Width 16265 is skipped when unset (MAX_VALUE) or not positive. Absolute widths are
			// rounded and capped at 1584000, written as 1584.0; relative widths are capped at
			// 100000, written as 100.0.
			if(wid != Integer.MAX_VALUE && wid >0){
				String wType;
				String wContent;
				Element wEle = XmlElementUtil.addChildElementWithAttr(
						cellProEle, "宽度", "t0150", "绝对值 相对值");
				if(!override){
					int temp = CellUtil.roundToTwipStep(wid);
					wType = "绝对值";
					wContent = Float.toString((temp > 1584000 ? 1584000 : temp) / 1000f);
				}else{
					wType = "相对值";
					wid = (wid > 100000 ? 100000 : wid);
					wContent = Float.toString( wid/ 1000f);
				}
				XmlElementUtil.addAttribute(wEle, "t0150",
						wType, wContent);
			}

			Element allEle = XmlElementUtil.addChildElementWithAttr(
					cellProEle, "单元格边距", "t0151", "上 左 右 下");
			
			// Property 16267 equal to 0 takes the paddings from the cell style's kerning,
			// rotation, scale and offset fields, as top, left, right and bottom. Otherwise the
			// table margins array is used in the order top, left, bottom, right.
			int shion = sv.getExtAttrValue(row, col, 16267);
			if(shion == 0){
				String subContent = "0";
				if(style.hasKerning){
					subContent = Float.toString( CellUtil.roundToTwipStep(style.kerning) / 1000f);
				}
				XmlElementUtil.addAttribute(allEle, "t0151", "上", subContent);
				XmlElementUtil.addAttribute(allEle, "t0151", "左",
						style.hasRotation ? Float.toString(CellUtil.roundToTwipStep(style.rotation) / 1000f) : "0");
				XmlElementUtil.addAttribute(allEle, "t0151", "右",
						style.hasScale ? Float.toString(CellUtil.roundToTwipStep(style.scale) / 1000f) : "0");
				XmlElementUtil.addAttribute(allEle, "t0151", "下",
						style.hasOffset ? Float.toString(CellUtil.roundToTwipStep(style.offset) / 1000f) : "0");
			}else if(leftspace != null && leftspace.length > 0){
				XmlElementUtil.addAttribute(allEle, "t0151", "上", Float.toString(leftspace[0] / 1000f));
				XmlElementUtil.addAttribute(allEle, "t0151", "左", Float.toString(leftspace[1] / 1000f));
				XmlElementUtil.addAttribute(allEle, "t0151", "右", Float.toString(leftspace[3] / 1000f));
				XmlElementUtil.addAttribute(allEle, "t0151", "下", Float.toString(leftspace[2] / 1000f));
			}

			// 结束行列(不含)
			int fRow = row + 1, fCol = col + 1;
			// fRow and fCol are exclusive end indexes. E.g. a 2 x 3 merged range starting at row
			// 1, column 4 gives fRow 3 and fCol 7; without a range they are row + 1 and col + 1.
			int rowSpan, colSpan;
			if (range != null) {
				rowSpan = range.getRowCount();
				fRow = (rowSpan > 1 ? row + rowSpan : fRow);
				colSpan = range.getColumnCount();
				fCol = (colSpan > 1 ? col + colSpan : fCol);
			} else {
				rowSpan = 1;
				colSpan = 1;
			}
			// The sheet's default cell style supplies the sides the cell style does not set.
			TextStyle sheetStyle = attrFactory.cellAt(sv.getDefaultAttrIndex()); // choice: the sheet default cell style by its index, as the twin HtmlExporter:2949 docStyle.cellAt(sheet.getDefaultAttrIndex()) for the border pass
			writeCellBorders(cellProEle, style, sheetStyle, col, row, paraCount, offset, record, indefineCell, fCol, fRow);

			writeFillPattern(cellProEle, style, false);

			// Vertical alignment comes from the cell style's text direction, otherwise from the
			// table style. Out-of-range and unset values both use index 0.
			int vri = -1;
			if (style.hasTextDirection) {
				vri = style.textDirection;
				vri = (vri < UofConstants.verticalAlignments.length && vri >= 0 ? vri
						: 0);
			} else if(dftStyle != null && dftStyle.hasTextDirection){
				vri = dftStyle.textDirection;
				vri = (vri < UofConstants.verticalAlignments.length && vri >= 0 ? vri
						: 0);
			}
			vri = (vri == -1 ? 0 : vri);

            Element vriAlignEle = XmlElementUtil.addChildElement(cellProEle, "垂直对齐方式", "t0154");
            XmlElementUtil.addText(vriAlignEle
                    , UofConstants.verticalAlignments[vri]);

			if (rowSpan > 1) {
				XmlElementUtil.addAttribute(
						XmlElementUtil.addChildElementWithAttr(cellProEle, "跨行", "t0155", "值"),
						"t0155", "值", Integer.toString(rowSpan));
			}
			if (colSpan > 1) {
				XmlElementUtil.addAttribute(
						XmlElementUtil.addChildElementWithAttr(cellProEle, "跨列", "t0156", "值"),
						"t0156", "值", Integer.toString(colSpan));
			}
	
			// keepTogether drives t0157 and the hidden flag drives t0158; both are written as
			// false when the style does not set them.
			boolean keepBol = (style.hasKeepTogether && style.keepTogether ? true
					: false);
			XmlElementUtil.addBooleanAttr(cellProEle, "自动换行", "t0157", "值",
					keepBol);

			boolean hideBol = (style.hasHideFlag && style.hidden ? true
					: false);
			XmlElementUtil.addBooleanAttr(cellProEle, "适应文字", "t0158", "值",
					hideBol);

			// Property 16270 values 1 to 7 select a diagonal header type from numberingStyleNames
			// at value - 1; other values write nothing.
			int rotOrient = sv.getCellAttrValue(row, col, 16270);
			if (rotOrient > 0 && rotOrient <= 7) {
				Element rotateEle = XmlElementUtil.addChildElementWithAttr(cellProEle, "斜线表头", "t0215",
						"类型");
				XmlElementUtil.addAttribute(
						rotateEle, "t0215", "类型",
						UofConstants.numberingStyleNames[rotOrient - 1]);
			}
		} catch (Exception e1) {
			ShapeUtil.logException(e1);
		}

		Object obj = TableUtils.getCellValue(sv, row,
				col);

		// When the cell value is a range of paragraph rows, each row of the record is written as a
		// paragraph. While the last row is written, lastOffset holds the end of its text: the
		// paragraph's start plus the length of each following leaf.
		if (obj instanceof CellRange && record != null) {
			CellRange childRange = (CellRange) obj;
			int start = childRange.getStartRow();
			int rowsApaned = childRange.getRowCount();
			Object[] rowDatas;
			int cellNum;
			for (int i = start, end = start + rowsApaned; i < end; i++) {
				rowDatas = record.getRow(i);
				cellNum = record.getRowFlag(i);
				if (i == end - 1) {
					TextRangeElement lastCell = (TextRangeElement) (rowDatas[0]);
					lastOffset = lastCell.getStartOffset(context);
					for (int k = 1, l = rowDatas.length; k < l
							&& rowDatas[k] != null; k++) {
						TextLeafElement iRun = (TextLeafElement) (rowDatas[k]);
						lastOffset += (long) iRun.length();
					}

				}
				writeParagraphs(cellEle, rowDatas, cellNum, null, null);
				lastOffset = -1l;
			}
		}
	}

	/**
	 * Type 0 opens a Link field and writes its code as a single sentence; type 1 closes the field.
	 */
	private void writeLinkField(Element ctxEle, AttributeSet2 as, int index, int type){
		if(type == 0){
			// 开始域
			writeSectionStart(ctxEle, "Link", false);
			Element ele = addFieldCodeParagraph(ctxEle);
			// The text and store entries are removed at the same index as the start offset just
			// removed by writeBookmarkEdge. The three lists must stay index-aligned.
			// choice: annotationTexts/annotationStore are the lists the OLE-link collection fills with the
			// OLE_LINK name and loc[4] at the same index as bookmarkStarts3/bookmarkEnds3 and nothing
			// else reads; bookmarkTexts/bookmarkStores are filled nowhere
			String linkSrc = annotationTexts.elementAt(index);
			int isRemove = annotationStore.get(index);
			annotationTexts.removeElementAt(index);
			annotationStore.removeAt(index);
			StringBuffer temp = new StringBuffer("LINK Word.Document.8 \"");
			
			// Backslashes in currentText are doubled before the path is quoted, so a\b becomes
			// a\\b inside the code.
			StringBuffer sb = new StringBuffer();
			for (int j = 0,k=currentText.length(); j < k; j++) {
				char ch = currentText.charAt(j);
				if (ch == '\\') {
					sb.append('\\');
				}
				sb.append(ch);
			}
			
			// The \a \r ending is used when the stored flag is 1, \a \t otherwise.
			temp.append(sb).append("\" ")
					.append(linkSrc)
					.append((isRemove == 1 ? " \\a \\r" : " \\a \\t"));
			
			Element temps = XmlElementUtil.addChildElement(ele, "句", "t0085");
			elementCount2 ++;
			writeStyleRef(temps, as);
			writeTextString(temps, temp.toString());
		}else if(type == 1){
			// 结束域
			endDomain(ctxEle);
			// closeRequested is cleared once no end offset remains, so writeNode stops checking
			// link edges.
			if(bookmarkEnds3.size() == 0){
				closeRequested = false;
			}
		}
	
	}
	
	/**
	 * type 0:start 1:end
	 * */
	private void writeBookmarkEdge(Element paretEle, AttributeSet2 as, long offerset, int type){
		// Handles at most one OLE link edge per call: the first start (type 0) or end (type 1)
		// offset equal to offerset is removed and its field is written. For a start, the removed
		// index is also the index writeLinkField reads the link name and flag from.
		if (type == 0) {
			int m = bookmarkStarts3.size();
			for (int i = 0; i < m; ++i) {
				if (offerset == bookmarkStarts3.elementAt(i)) {
					bookmarkStarts3.removeElementAt(i);
					writeLinkField(paretEle, as, i, 0);
					break;
				}
			}
		} else if (type == 1) {
			int n = bookmarkEnds3.size();
			for (int i = 0; i < n; ++i) {
				if (offerset == bookmarkEnds3.elementAt(i)) {
					bookmarkEnds3.removeElementAt(i);
					writeLinkField(paretEle, as, i, 1);
					break;
				}
			}
		}
	}
	
	/**
	 * @param type
	 *            0 带圈字符, 1 合并字符
	 */
	private void writeEquation(Element paretEle, AttributeSet2 s, String kind, int type) {

		// Writes circled characters (type 0) or combined characters (type 1) as an Eq field. Each
		// part is a sentence carrying the run's revision attributes or, when it has none, its
		// style.
		try {
			writeSectionStart(paretEle, "Eq", false);
			Element ele = addFieldCodeParagraph(paretEle);
			// Circled characters use three sentences: "eq \o\ac(", the enclosing character, and
			// ",text)". Style 2 lowers the enclosing character and enlarges it by the circle size;
			// style 1 shrinks the text by that size instead.
			if (type == 0) {
				String circle = styleManager.getCircle(s);
				float fontSize = styleManager.getFontSize(s, paraAttributes);

				// 第一部分
				Element temps = XmlElementUtil.addChildElement(
						ele, "句", "t0085");
				elementCount2++;
				int[] info = styleManager.getRevision(s);
				if(info == null || !writeRevisions(temps, info, s)){
					writeStyleRef(temps, s);
				}
				writeTextString(temps, "eq \\o\\ac(");
				// 第二部分
				temps = XmlElementUtil.addChildElement(ele, "句",
						"t0085");
				elementCount2++;
				
				if (styleManager.getCircledCharStyle(s) == 2) {
					SimpleAttributeSet as = new SimpleAttributeSet(s, context);
					styleManager.setCharPositionType(as, 2);
					styleManager.setCharPosition(as, -2f);
					styleManager.setFontSize(as,fontSize*styleManager.getCircleSize(s));
					if(info == null || !writeRevisions(temps, info, as)){
						writeStyleRef(temps, as);
					}
				}else{
					if(info == null || !writeRevisions(temps, info, s)){
						writeStyleRef(temps, s);
					}
				}
				writeTextString(temps, circle);
				// 第三部分
				String temp = ","+kind+")";
				temps = XmlElementUtil.addChildElement(ele, "句",
						"t0085");
				elementCount2++;
				if (styleManager.getCircledCharStyle(s) == 1) {
					SimpleAttributeSet as = new SimpleAttributeSet(s, context);
					fontSize = fontSize/styleManager.getCircleSize(s);
					styleManager.setFontSize(as,fontSize);
					
					if(info == null || !writeRevisions(temps, info, as)){
						writeStyleRef(temps, as);
					}
				}else{
					if(info == null || !writeRevisions(temps, info, s)){
						writeStyleRef(temps, s);
					}
				}
				writeTextString(temps, temp);
			} else if (type == 1) {
				Element temps;
				String left = kind, right;
				// 上方文字长度
				int ind = (int) styleManager.getUnitedCharAboveLength(s);

				// The text splits at the upper-part length. When that length is 0 or covers the
				// whole text, all of it goes up and an ideographic space (U+3000) goes down.
				if (ind < kind.length() && ind > 0) {
					left = kind.substring(0, ind);
					right = kind.substring(ind);
				} else {
					right = "\u3000";
				}
				String temp;
				// 提升位置
				float unitedFontSize = styleManager.getUnitedCharFontSize(s);
				int fontSize = (int) unitedFontSize;
				temp = "eq \\o(\\s\\up "+fontSize+"("+left+"),"+"\\s\\do "+(fontSize%3==0 ? fontSize/3 : fontSize/3+1)+"("+right+")"+")" ;

				temps = XmlElementUtil.addChildElement(ele, "句",
						"t0085");
				elementCount2++;
				SimpleAttributeSet as = new SimpleAttributeSet(s, context);
				// The combined sentence uses the Asian or the Latin combined-character font,
				// depending on the first upper character.
				if (FontNameUtil.isAsianChar(left.charAt(0))) {
					styleManager.setAsiaName(as, styleManager.getUnitedAsiaFontName(s));
					styleManager.setFarEastScript(as, true);
				} else {
					styleManager.setLatinName(as, styleManager.getUnitedLatinFontName(s));
					styleManager.setFarEastScript(as, false);
				}
				styleManager.setFontSize(as, unitedFontSize);
				styleManager.setCharZoom(as, styleManager.getUnitedCharZoom(s));
				int[] info = styleManager.getRevision(as);
				if(info == null || !writeRevisions(temps, info, as)){
					writeStyleRef(temps, as);
				}
				writeTextString(temps, temp);
			}
			// 域尾巴
			endDomain(paretEle);

		} catch (Exception e) {
			ShapeUtil.logException(e);
		}

	}
	
	/**
	 * 写入段落属性及式样引用
	 * @param prtEle
	 * @param doc
	 * @param isSaveAs
	 */
	private void writeParagraphStyle(Element prtEle, AttributeSet2 doc, boolean isSaveAs) {
		// Writes t0052 with the style reference and sets currentStyle to the paragraph's style.
		// The based-style index becomes 1 when non-positive in mode 2, and 0 when negative unless
		// isSaveAs is true. With isSaveAs and a negative index in modes 0 and 1, currentStyle
		// keeps its previous value.
		Element ele = XmlElementUtil.addChildElementWithAttr(prtEle, "段落属性", "t0052", "式样引用");

		int i = styleManager.getBasedStyle(doc);
		if(i <= 0 && mode == 2){
			i = 1;
		}
		if(!isSaveAs && i < 0){
			i = 0;
		}
		
		if (i >= 0) {
			String id = null;
			
			// Mode 1 references id plus the index and caches the style set; mode 2 uses makeId
			// with the sixth id prefix; mode 0 writes no reference.
			if(mode == 1){
			    currentStyle = (AttributeSet2) styleCache.get(i);
                if (currentStyle == null) {
                        SimpleAttributeSet as = new SimpleAttributeSet(styleManager.getStyle(i));
                        currentStyle = as;
                        styleCache.put(i, as);
                    }

                id = "id" + i;
                XmlElementUtil.addAttribute(
                        ele, "t0052", "式样引用",
                        id);
                    }
			else{
				short [] style = styleManager.getStyle(i);
				if (style == null) {
					style = DefaultAttrs.defaults;
				}
				currentStyle = new SimpleAttributeSet(style);
				if(mode == 2){
				id = ColorUtil.makeId(
					UofConstants.idAttributeNames[5], i);
				XmlElementUtil.addAttribute(
						ele, "t0052", "式样引用",
						id);
				}
			}
		}
		writeParaProperties(ele, doc, (String)null);

	}

	/**
	 * Called at a field separator. A form field's collected code is converted and written as one
	 * run whose offset is moved back by the text length. An inline hyperlink (type 66 inside type
	 * 86) becomes a link entry with a range start.
	 */
	private void writeStackedEntry(Element paretEle, Paragraph userdata,
			long start) {
		if (columnCount > 0) {
			currentEntry = fieldStack.elementAt(columnCount - 1);
			if (CellUtil.isFormFieldType(currentEntry.ordinal)) {
				String temp = convertDateFieldCode(currentEntry.text);
				if (temp.length() > 0) {
					this.writeRun(paretEle, userdata, start - temp.length(),
							temp);
				}
			} else if (isInline
					&& currentEntry.ordinal == 66){
				convertHyperlink();
			}
		}
	}

	/**
	 * Footnotes push state 3 and endnotes state 4. selectRange loads only the field marks inside
	 * the note so they do not mix with the main text, and restoreState brings back the caller's
	 * marks.
	 */
	private void writeNoteBody(Element prtEle, ComposeElement note, boolean useFoot) {
		this.pushState(useFoot ? 3 : 4);
		this.selectRange(note.getStartOffset(
				(context)), note.getEndOffset(context));
		this.writeComposeElement(prtEle, (ComposeElement)note);
		this.restoreState();
	}

	/**
	 * @param	atvEle 父节点
	 * @param  isNote 脚注 true 尾注false
	 */
	private void writeNotes(Element atvEle, String string, long start, AttributeSet2 s, boolean isNote) {
        // Splits the text at note reference boundaries found by findBoundaryOffset. Each piece
        // becomes a note with its body, plain text, or an empty t0204 citation symbol. Pieces are
        // tied to note bodies only when start lies in the main text area (mask 0), and autoType 1
        // leaves out the citation text.
        int i = string.length();
		boolean isSplit = WpTextUtils.getAreaMask(start) == 0L;
		
		int autoType = styleManager.getNoteTextType(s);
		int active = CellUtil.findBoundaryOffset(context, autoType, start, i, isNote);
		while (i > 0 && active > 0 && active <= i) {
            String string0 = context.getTextString(start, (long) active);
            
            // Range marks at the piece's offset are written before the note itself.
            writeAt(atvEle, start);
            
			if (isSplit) {
				Element n_ele;
				// 获取脚注
				Paragraph note = isNote ? (Paragraph) context
						.getFootNote(start) : context
						.getEndNote(start);
				if (note != null) {
					if (isNote) {
						n_ele = XmlElementUtil.addChildElementWithAttr(atvEle, "脚注",
								"t0107", "引文体");
						if (autoType != 1) {
							XmlElementUtil.addAttribute(
									n_ele, "t0107", "引文体",
									string0);
						}
						writeNoteBody(n_ele, (ComposeElement)note, isNote);
					} else {
						n_ele = XmlElementUtil.addChildElementWithAttr(atvEle, "尾注",
								"t0108", "引文体");
						if (autoType != 1) {
							XmlElementUtil.addAttribute(
									n_ele, "t0108", "引文体",
									string0);
						}
						writeNoteBody(n_ele, (ComposeElement)note, isNote);
					}
				} else {
					if (autoType != 1) {
						writeTextRange(atvEle, start, string0);
					} else {
						n_ele = XmlElementUtil.addChildElement(atvEle,
								"引文符号", "t0204");
					}
				}
			} else {
				if (autoType != 1) {
					writeTextRange(atvEle, start, string0);
				} else {
					XmlElementUtil.addChildElement(atvEle, "引文符号",
							"t0204");
				}
			}
			// start and i move together: 3 remaining characters with a boundary of 1 leave start +
			// 1 and 2 characters. The loop ends when no boundary lies within the remaining length.
			start += active;
			i -= active;
			active = CellUtil.findBoundaryOffset(context, autoType, start, i, isNote);
		}
	}

	/**
	 * Writes a t0079 field start with the given type name and the lock flag from booleanTexts,
	 * index 1 when locked.
	 */
	private void writeSectionStart(Element paretEle, String field, boolean hasLocked) {
		Element ele = XmlElementUtil.addChildElementWithAttr(paretEle, "域开始", "t0079", "类型 锁定");
		XmlElementUtil.addAttribute(ele, "t0079", "类型", field);
		XmlElementUtil.addAttribute(
				ele,
				"t0079",
				"锁定",
				(hasLocked ? UofConstants.booleanTexts[1]
						: UofConstants.booleanTexts[0])
		);
	}

	/** 指定范围文本 */
	private void writeTextRuns(Element paretEle, char[] coms, int fromIndex,
			int toIndex) {
		// Writes toIndex characters starting at fromIndex; toIndex is a count, not an end index.
		// Space runs become t0126 counts and control characters become line, column, tab and page
		// break elements, while charCount tracks what the pending segment holds. E.g. " ab  "
		// writes one space, the text ab, then two spaces.
		if (toIndex <= 0)
			return;
		int start = fromIndex, end = toIndex + fromIndex;
		// A leading space run is written as a count before the main scan starts.
		if ((coms[fromIndex]) == ' ') {
			// 标签离头一部分空格
			int i = fromIndex+1;
			while (i < end && coms[i] == 0x20) {
				++i;
			}
			writeSpaceCount(paretEle, i - fromIndex);
			start = i;
		}
		// 标签离尾一部分空格
		int i = end;
		// Trailing spaces are left out of the scan and written at the end as one count.
		while (i > start && coms[i - 1] == 0x20) {
			--i;
		}
		end = i;

		int j = start;
		int temptype;
		charCount = 0;
		while (j < end) {
			switch (coms[j]) {
			// Codes 13 and 11 flush the pending text or spaces and write a t0124 line break.
			case 13:// AL_CR:
			case 11:// AL_VTAB:
				int ACount = charCount;
				charCount = 2;
				if (ACount == 0) { // 以前的文字
					if (j > start) {
						writeTextString(paretEle, String.valueOf(coms, start, j - start));
					}
				} else if (ACount == 1) {
					int spaceCount = j - start;
					if (spaceCount > 0) {
						writeSpaceCount(paretEle, spaceCount);
					}
				}
				XmlElementUtil.addChildElement(paretEle, "换行符", "t0124");
				break;
			// A newline or form feed is kept as a one-character text string after the pending
			// segment.
			case '\n':
			case '\f':// AL_FF:
				temptype = charCount;
				charCount = 2;
				if (temptype == 0) {
					if (j > start) {
						writeTextString(paretEle, String.valueOf(coms, start, j - start));
					}
				} else if (temptype == 1) {
					int spaceCount = j - start;
					if (spaceCount > 0) {
						writeSpaceCount(paretEle, spaceCount);
					}
				}
				writeTextString(paretEle, String.valueOf(coms[j]));
				break;
			case 14:
				temptype = charCount;
				charCount = 4;
				if (temptype == 0) {
					if (j > start) {
						writeTextString(paretEle, String.valueOf(coms, start, j - start));
					}
				} else if (temptype == 1) {
					int spaceCount = j - start;
					if (spaceCount > 0) {
						writeSpaceCount(paretEle, spaceCount);
					}
				}
				XmlElementUtil.addChildElement(paretEle, "分栏符", "t0125");
				break;
			case 9:// AL_TAB:
				temptype = charCount;
				charCount = 3;

				if (temptype == 0) {
					if (j > start) {
						writeTextString(paretEle, String.valueOf(coms, start, j - start));
					}
				} else if (temptype == 1) {
					int spaceCount = j - start;
					if (spaceCount > 0) {
						writeSpaceCount(paretEle, spaceCount);
					}
				}
				XmlElementUtil.addChildElement(paretEle, "制表符", "t0123");
				break;
			case 15:
				temptype = charCount;
				charCount = 5;

				if (temptype == 0) {
					if (j > start) {
						writeTextString(paretEle, String.valueOf(coms, start, j - start));
					}
				} else if (temptype == 1) {
					int spaceCount = j - start;
					if (spaceCount > 0) {
						writeSpaceCount(paretEle, spaceCount);
					}
				}
				XmlElementUtil.addChildElement(paretEle, "分页符", "t0127");
				break;
			// Inside text or a space run a space is simply absorbed; after a break or tab it
			// starts a new space run.
			case ' ':
				temptype = charCount;
				if (temptype == 0||temptype==1) {
					++j;
					continue;
				}
				if (j > start) {
					writeTextString(paretEle, String.valueOf(coms, start, j - start));
				}
				charCount = 1;
				start = j;
				++j;
				continue;
			default:
				// A non-space after a space run writes the spaces as a count and starts new text.
				// E.g. in "\t  x", the two spaces after the tab are written as a count before x.
				if (charCount == 0) {
					// 下一个
					++j;
					continue;
				}
				// 上一个之前的空格
				int spaceCount = j - start;
				if (spaceCount > 0) {

					writeSpaceCount(paretEle, spaceCount);
				}
				charCount = 0;
				start = j;
				++j;
				continue;

			}
			// After a control character the next segment starts just past it.
			start = ++j;
		}

		// 末尾的空格
		if (start < end) {
			temptype = charCount;
			if (temptype == 0) {
				writeTextString(paretEle, String.valueOf(coms, start, end - start));
			} else if (temptype == 1) {
				writeSpaceCount(paretEle, end - start);
			} else {
				// Any other pending state raises an Error.
				throw new Error("还有未预料的情况");
			}
		}

		// 后续空格
		if (end < toIndex + fromIndex) {
			int spaceCount = toIndex + fromIndex - end;
			writeSpaceCount(paretEle, spaceCount);
		}

	}
	
	/**
	 * Keeps insert and delete revision marks in step with the run. Each open mark whose four-value
	 * record is no longer among the run's revisions is closed, newest first. Then each insert (1)
	 * or delete (2) revision of the run that is not already open gets a start mark and is
	 * recorded; other types are not opened here.
	 */
	private void writeRevisionMarks(Element prtEle, int[] info) {
		int count = styleManager.getRevisionCount(info);
		IntArrayList indexs = new IntArrayList();
		boolean has = false;
		int n = this.pendingRevisionCount;
		if (n != 0) {
			for (int j = n - 1; j >= 0; --j) {
				has = false;
				int[] in = (int[]) intArrayList.get(j);
				// A match records the run's revision index so the second loop does not open that
				// revision again.
				for (int i = count - 1; i >= 0; --i) {
					if (sameRevisionAt(in, info, i)) {
						indexs.add(i);
						has = true;
						break;
					}

				}
				if (!has) {
					// The stored xd id closes the mark, and its record is removed at the same
					// index so the lists stay aligned.
					int k = composeBuffer.take(j);
					this.writeBookmarkStart(prtEle, k);
					intArrayList.removeElementAt(j);
					--this.pendingRevisionCount;
				}

			}
		}

		for (int i = count - 1; i >= 0; --i) {
			if (indexs.contains(i)) {
				continue;
			}
			byte type = (byte) styleManager.getRevisionType(info, i);
			// Each revision takes four ints. The first is the author index, written as index + 1
			// to match the aut_ ids from writeAuthors; sameRevisionAt compares all four.
			int k = i * 4;
			int intattr = info[k] + 1;
			String timeText = CellUtil.formatIsoDateTime(styleManager.getRevisionTime(info, i));
			if (type == 2 || type == 1) {
				this.writeRevisionStart(prtEle, intattr, timeText, type);
				composeBuffer.add(indentLevel);
				int[] value = new int[4];
				value[0] = info[k];
				value[1] = info[k + 1];
				value[2] = info[k + 2];
				value[3] = info[k + 3];

				intArrayList.add(value);
				++this.pendingRevisionCount;
			}

		}
	}
	
	// 开始写表格
	private void writeTable(Element writeElement, Object[] paragraphIns, EXMLWriter xmlWriter) 
    {		
		// Writes a table from the sheet behind the paragraph's table index: properties, then rows
		// and cells. When xmlWriter is given, each part is written to it and detached at once, so
		// only one row is held in the tree. With null, as for paragraphs inside cells, the whole
		// table stays under writeElement. Any failure is logged and ends the table.
		try {
			// 从段落属性中获取表格索引
			int tableIndex = PackedTable.lookup(((Paragraph) paragraphIns[0]).getOtherAttr(), 16048);
			// Index 16048 must name a TableModel in entry 89 whose sheet and record exist;
			// otherwise nothing is written.
			if (tableIndex < 0 || tableIndex > this.document2.rowLength(89)) {
    			return;
    		}			
    		Object tblObj = document2.getObject(89, tableIndex);  	
    		if (!(tblObj instanceof TableModel)) {
    			return;
    		}	
    		TableModel table = (TableModel)tblObj;
    		if ((docContext == null) || (docContext.getWorkBook() == null)) {
	    		return;
	    	}
    		int sheetId = table.getSheetID();      	
	    	SheetView sheet = docContext.getWorkBook().getSheet(sheetId);
	    	if (sheet == null) {
	    		return;
	    	}
	    	DoorsRecord tableRecord = sheet.getRecord(); // choice: the table sheet's record, as the first-commit twin export2.AbstractUofWriter reads it in the same passage (DoorsRecord data = sview.getRecord())
    		if (tableRecord == null) {
    			return;
    		}    		
    		// 单元格属性库
    		if (this.attrFactory == null) {
    			this.attrFactory = docContext.getWorkBook().getLibSet();
    		}
    		// 获取合并单元格信息 Vector		
    		Vector tableSpanList =
    			sheet.getMergedRanges() != null ? (Vector)sheet.getMergedRanges().clone() : null;
			
    		// 行数/列数
    		int rowCount = table.getRowCount();
			// The merged ranges are cloned above, so the removals below do not touch the sheet's
			// own list. The model's last column is excluded, and an unset column width (MAX_VALUE)
			// counts as 25000, written as 25.0.
			int columnCount = table.getColCount();
			columnCount--;
			// 列宽
			float[] columnWidths = new float[columnCount];
			for (int i = 0; i < columnCount; i++) {
				int colWidth = sheet.getColumnAttr(i, 16263);
				if (Integer.MAX_VALUE == colWidth) {
					colWidth = 25000; // 默认缺省值
				}
				columnWidths[i] = colWidth / 1000f;
			}			
    		
    		// uof:t 文字表
    		Element tableElement = XmlElementUtil.addChildElementWithAttr(writeElement, "文字表",
        			"t0128", "类型");    		
    		// 写开始标签
    		if (xmlWriter != null) {    	
    			// The begin tag is streamed before any child, so the properties and rows can
    			// follow it one by one.
    			xmlWriter.writeBeginElement(tableElement);
    		}			
    		AttributeSet2 attrSet = ((Paragraph) paragraphIns[0]).getAttributes();
    		int tableOption = CellUtil.resolveParaAlign(attrSet, tableRecord,
    				styleManager.getDirection(attrSet) == 1, context, (AttributeStyleManager) this.styleManager);
    		int[] tableMargins = CellUtil.getCellMargins(tableRecord);
    		TextStyle tableStyle = this.attrFactory.cellAt(sheet.getTableAttrIndex());
    		
    		Element pro = this.appendCellProperties(tableElement, tableRecord, sheet,
    				tableOption, tableMargins, attrSet, table, columnWidths);
    		// 写属性
    		if (xmlWriter != null) {
    			xmlWriter.write(pro);
    			pro.detach();
    		}
    		// A non-zero sub-key 0 marks the table as protected, and sub-key 12 equal to 1
    		// switches cell widths to relative values; writeTableCell receives both.
    		Integer tblProtectVal = (Integer)tableRecord.getObject(203, 0);
    		boolean isProtected = false;
    		if (tblProtectVal != null && tblProtectVal.intValue() != 0) {
    			isProtected = true;
    		}
    		boolean canFormat = false;
    		if (Integer.valueOf(1).equals(tableRecord.getObject(203, 12))) {
    			canFormat = true;
    		}    		

    		// 开始复制表格内容
    		for (int i = 0; i < rowCount; i++) {
    			Element rowElement = appendTableRow(tableElement, i, sheet);
    			// spanColCount is this row's column limit: cells at or after it are treated as
    			// missing.
    			int spanColCount = CellUtil.findLastRowWithCell(i, columnCount, sheet); //单元格合并
    			int spanPoint = -1; // 第一个写出的单元格位置, -1 表示尚未写出
    			int spanColumnCount = 0; // 第一个单元格之前被合并的列数
    			for (int j = 0; j < columnCount;) {
    				CellAttribute cell = sheet.getCell(i, j);
    				// 单元格存在
    				if (cell != null && TableUtils.getCellValue(sheet, i, j) instanceof ComposeElement && j < spanColCount) {
    					// A cell is written only when it exists, holds text and lies before the
    					// column limit.
    					TextStyle cellAttr = this.attrFactory.cellAt(cell.getAttrIndex());
    					if (spanPoint == -1) {
	    					// Columns skipped before the first written cell, minus those whose
	    					// style has the indent flag, become one placeholder cell spanning
	    					// them.
	    					if ((j - spanColumnCount) > 0) {
	    						writeColSpan(rowElement, j - spanColumnCount );
	    					} 
	    					spanPoint = j;
    					}
    					if (cellAttr == null) {
    						cellAttr = new TextStyle();
    					}
    					// A cell whose style has the indent flag is looked up among the merged
    					// ranges that start in its column.
    					if (tableSpanList != null && cellAttr.hasIndent && cellAttr.indent) {
        					boolean isContinued = false;
    						for (int k = 0, count = tableSpanList.size(); k < count; k++) {
    							CellRange cr = (CellRange)tableSpanList.get(k);
    							if (cr == null) {
    								continue;
    							}
    							int spanStartCol = cr.getStartColumn();
    							int spanStartRow = cr.getStartRow();
    							if (j == spanStartCol) {
        							// On a range's first row, the cell takes the bottom border of
        							// the cell on the range's last row in this column, is styled
        							// over the range's width and written with the range. j then
        							// skips the range's columns, and a one-row range is removed.
        							if (i == spanStartRow) {
        								int endRow = cr.getEndRow();
    									cell = sheet.getCell(endRow, j);
        								if (cell != null) {
        									TextStyle attr = this
        									.attrFactory.cellAt(cell.getAttrIndex());
										 	if (attr != null) {
								                cellAttr = (TextStyle)cellAttr.clone();  
								                cellAttr.hasFlagFour = attr.hasFlagFour;	
							                    cellAttr.flagFourColor = attr.flagFourColor;
							                    cellAttr.flagFourIndex = attr.flagFourIndex;
							                    cellAttr.flagFourRatio = attr.flagFourRatio;
	        								}
        								}
    	 								cellAttr = CellUtil.applyCellStyle(cellAttr, this.attrFactory, sheet, i, cr.getEndColumn());
        								writeTableCell(rowElement, tableRecord, 
    		        							sheet, i, j, rowCount, spanColCount, cellAttr, cr, 
    		        							canFormat, 
    		        							isProtected, 
    		        							tableMargins,
    		        							tableStyle);
        		    					j += cr.getColumnCount();
        		    					if (i == cr.getEndRow()) {
        		    						tableSpanList.remove(k);
        		    					}
        		    					isContinued = true;
        		    					
        		    					break;
        							} else if (i > spanStartRow && i < cr.getEndRow()) {
        								j += cr.getColumnCount();
        								isContinued = true;
        								break;
        							} else if (i == cr.getEndRow()) {
        								j += cr.getColumnCount();   
        								tableSpanList.remove(k);
        								isContinued = true;
        								break;
        							}		    							
    							}
    						}
    						// When no range is found, the flag is cleared on a copy and the cell
    						// is written as a plain cell.
    						if (!isContinued) {
    							TextStyle newAttr = (TextStyle)cellAttr.clone();
    							newAttr.indent = false;
    							newAttr.hasIndent = false;
    							writeTableCell(rowElement, tableRecord, 
    	        							sheet, i, j, rowCount, spanColCount, newAttr, null, 
    	        							canFormat, 
    	        							isProtected, 
    	        							tableMargins,
    	        							tableStyle);
    							j++;
    						} 
    					} else {
			     			writeTableCell(rowElement, tableRecord, 
			        					sheet, i, j, rowCount, spanColCount, cellAttr, null, 
			        					canFormat,
			        					isProtected, 
			        					tableMargins,
			        					tableStyle);
	     					j++;
    					}		    					
    				} else {
    					// Before the first written cell, missing cells are skipped and those with
    					// the indent flag are counted.
    					if (spanPoint == -1) {
    						j++;
    	 	    				if (cell != null && this.attrFactory.cellAt(cell.getAttrIndex()) != null && 
    	 	    						this.attrFactory.cellAt(cell.getAttrIndex()).indent) {
    	 	    					spanColumnCount++;
    	 	    				} 
    					} else {
    						// After the first written cell, a missing cell or one past the limit
    						// ends the row with a placeholder spanning all remaining columns.
    						if (cell == null || j >= spanColCount) {
    							writeColSpan(rowElement, columnCount - j);
    							j = columnCount;
    						} else {
    							j++;
    						}
    						
    					}
	    				
    				}    				    				    				
    			}    			
    			// A row holding only its properties gets one placeholder cell.
    			if (rowElement.nodeCount() < 2) {
    				writeColSpan(rowElement, 1);    				
        		}
    			// 写属性
        		if (xmlWriter != null) {
        			// Each finished row is streamed and detached, so the tree never holds more
        			// than one row.
        			xmlWriter.write(rowElement);
        			rowElement.detach();
        		}
    		}
    		// 写单元格
    		if (xmlWriter != null) {
    			xmlWriter.writeEndElement(tableElement);
    			xmlWriter.flush();
    			tableElement.detach();
    		}  
    		
		} catch (Exception e) {	
			ShapeUtil.logException(e);
		}
    }	
	
	/**
	 * Writes a border side from its short array. No array writes none. Width and distance are
	 * written only when not negative; character borders pass -1, so they get no distance. The
	 * colour is auto when unset, and shadow is written only when true.
	 */
	private void writeBorder(Element writeElement, short[] borders, boolean isShadow, float din) {
		if (borders == null || borders.length == 0) {
			XmlElementUtil.addAttribute(writeElement, "u", "线型", "none");
			return;
		}
		
    	int border = this.styleManager.getBorderLineType(borders);
    	com.android.a.a.g borderColor = this.styleManager.getBorderColor(borders);
    	float width = this.styleManager.getBorderWidth(borders);	    	
    	writeUnderline(writeElement, border);    	
    	if (width >= 0) {
    		XmlElementUtil.addAttribute(writeElement, "u", "宽度", Float.toString(width));
    	}
    	if (din >= 0) { // din
    		XmlElementUtil.addAttribute(writeElement, "u", "边距", Float.toString(din));
    	}  

    	XmlElementUtil.addAttribute(writeElement, "u", "颜色", borderColor != null ? 
    								ColorUtil.toColorString(borderColor) : "auto");
    	if (isShadow) {
    		XmlElementUtil.addAttribute(writeElement, "u", "阴影", "true");
    	}
	}
	
// 获取超链接信息
	private boolean hasActionInfo(AttributeSet2 attrSet, int[] attrArray) {
		// Reports whether the run has a click action, mouse-over action or hyperlink. If so,
		// attrArray is filled with attribute values 32727, 32726 and 32728, the key writeNode
		// compares to decide whether adjacent runs share one link range. On false the array is
		// left unchanged.
		boolean hasAction = false;
		if (this.styleManager.getClickActionInfo(attrSet) != null) {
			hasAction = true;
		} else if (this.styleManager.getMoveActionInfo(attrSet) != null) {
			hasAction = true;
		} else if (this.styleManager.getHyperLink(attrSet) != null) {
			hasAction = true;
		}		
		if (hasAction) {
			attrArray[0] = this.styleManager.getAttribute(attrSet.getOtherAttr(),
					32727);
			attrArray[1] = this.styleManager.getAttribute(attrSet.getOtherAttr(),
					32726);
			attrArray[2] = this.styleManager.getAttribute(attrSet.getOtherAttr(),
					32728);						
		}
		return hasAction;
	}
	
	// 写修订片断
	private boolean writeRevisions(Element writeElement, int[] revisions, AttributeSet2 sourceAttrs) {		
		// 从后往前
		boolean revisionFound = false;
		for (int rc = this.styleManager.getRevisionCount(revisions) - 1; rc >= 0; rc--) {
			byte type = (byte)this.styleManager.getRevisionType(revisions, rc);
			int author = revisions[rc * 4] + 1;
			String time = CellUtil.formatIsoDateTime(this.styleManager
					.getRevisionTime(revisions, rc));
			switch (type) {
			case 12:
				// The base attributes are found through index 16362 in the run's other attributes.
				int atrrIndex = PackedTable.lookup(sourceAttrs.getOtherAttr(), 16362);
				short[] baseRevAttr = this.docContext.getRecordCache().getAttrs(
						268435470, atrrIndex);
				if (baseRevAttr != null) {
					// 批注内不输出基础修订属性
					if (!(this.inComment || this.inCommentArea)) {
						writeStyleRef(writeElement, new SimpleAttributeSet(baseRevAttr));
					}
				} else {
					writeStyleRef(writeElement, new SimpleAttributeSet());
				}
				writeRevisionStart(writeElement, author, time, type); // Revision
				// 将当前属性和基础修订属性做对比, 如果属性不一致则写属性
				short[] docAttrs = sourceAttrs.getAttributes(this.context);
				// A paragraph source uses its export attribute array instead of getAttributes.
				if (sourceAttrs instanceof Paragraph) {
					docAttrs = ((Paragraph)sourceAttrs).getAttributesForFC(this.context);
				}
				short[] diffAttrs = AttributeUtils.diffAttributes(docAttrs, 
						baseRevAttr,
						paraAttributes.getAttributes(this.context),
						this.context);
				
				if (diffAttrs != null) {
					SimpleAttributeSet attrSet = new SimpleAttributeSet(diffAttrs); 
					writeStyleRef(writeElement, attrSet);
				}
				
				writeBookmarkStart(writeElement, indentLevel);
				revisionFound = true;
				break;
			}
		}
		return revisionFound;
	}
	
	
	// 是否同一个修订记录
  	private boolean sameArray(int[] attrArray1, int[] attrArray2) {
  		// Compares two three-value action keys element by element. A null or any other length
  		// throws, so pendingAttrs must be set whenever defaultStyle is true.
  		if (attrArray1 == null || attrArray2 == null || 
  				attrArray1.length != 3 || attrArray2.length != 3) {
  			throw new IllegalArgumentException("参数错误");
  		}
  		boolean isSame = true;
  		for (int i = 0, count = attrArray1.length; i < count; i++) {
  			if (attrArray1[i] != attrArray2[i]) {
  				isSame = false;
  				break;
  			}
  		}
  		return isSame;
  	}
  	
  	// 同一个修订记录
  	private boolean sameRevisionAt(final int[] expectedRev, int[] realRev, int rc) {
  		// Compares a stored four-value record with the rc-th record of realRev, which starts at
  		// index rc * 4.
  		if (expectedRev[0] == realRev[rc * 4] && 
  			expectedRev[1] == realRev[rc * 4 + 1] && 
  			expectedRev[2] == realRev[rc * 4 + 2] && 
  			expectedRev[3] == realRev[rc * 4 + 3]) {
  			return true;
  		}		
  		return false;
  	}
  	 	
  	// 复制数组
  	private int[] copyArray(int[] oldArray) {
  		// Returns an independent copy, so later changes to lastStyleIds do not alter a stored key;
  		// null gives an empty array.
  		if (oldArray == null) {
  			return new int[0];
  		}
  		int count = oldArray.length;
  		int[] newArray = new int[count];
  		System.arraycopy(oldArray, 0, newArray, 0, count);
  		return newArray;
  	}

  	/**
  	 * Adds a t0080 field code and returns the paragraph inside it, where the caller writes the
  	 * code sentences.
  	 */
  	private Element addFieldCodeParagraph(Element parent) {
	  	Element dom = XmlElementUtil.addChildElement(
	  			parent, "域代码", "t0080");
	  	// 标识符
	  	return XmlElementUtil.addChildElementWithAttr(dom, "段落", 
	  			"t0051", "标识符");
  	}
  	
  	/**
  	 * Closes every bookmark whose end offset equals cellRevisNum and removes its offset and id.
  	 * After a removal the index steps back, so the entry that moved into that place is checked
  	 * too.
  	 */
  	private void removeRevisionEntry(Element writeElement, long cellRevisNum) {
		// 输出该 id 对应的书签结束标记
		Vector<Long> bookmarkEnds2 = this.bookmarkEnds2;
		if (bookmarkEnds2 != null && bookmarkEnds2.size() > 0) {
			for (int i = 0; i < this.bookmarkEnds2.size(); ++i) {
				if (cellRevisNum == this.bookmarkEnds2.elementAt(i).longValue()) {
					writeRangeEnd(writeElement, 0, bookmarkRefList.elementAt(i));
					this.bookmarkEnds2.remove(i);
					bookmarkRefList.remove(i);
					i--;
				}
			}
		}
	  	
  	}

  	// 以 EQ 域输出带拼音指南的文字
  	private void writePhoneticGuide(Element writeElement, AttributeSet2 attrs, String baseText) {
  		try {
  			ThemeInfo theme = ThemeHelper.getTheme(this.context);
  			TextRun pinYin = styleManager.getPinYin(attrs);
  			String guideText = pinYin.getTextString();
  			int alignment = pinYin.getStyleIndex();
  			float offset = pinYin.getRawSize();
  			com.android.a.a.g guideColor = pinYin.getColor(this.docContext.getRecordCache()); // choice: twin passage export2/AbstractUofWriter:1482-1493 reads the ruby run from the document attribute table (getColor, getFontName, getSpacing = ruby size -304)
  			// Without its own colour, the guide takes the run's font colour, resolved against the
  			// paragraph when one is set.
  			if (guideColor == null) {
  				AttributeSet2 paraAttrs = paraAttributes;
  				if (paraAttrs != null) {
  					guideColor = styleManager.getFontColor(attrs, paraAttrs);
  				} else {
  					guideColor = styleManager.getFontColor(attrs);
  				}
  			}
  			String fontName = pinYin.getFontName(this.docContext.getRecordCache());
  			float fontSize = pinYin.getSpacing(this.docContext.getRecordCache());
  			StringBuffer fieldCode = new StringBuffer("EQ \\* jc").append(alignment == 0 ? 0 : alignment + 2).append(" \\* \"Font:")
  					.append(fontName).append("\" \\* hps").append((int) (fontSize * 2.0F)).append(" \\o\\ad(\\s\\up ")
  					.append((int) (styleManager.getFontSize(attrs, paraAttributes) + offset - 1.0F)).append("(");
  			writeSectionStart(writeElement, "Eq", false);
  			Element paraElement = addFieldCodeParagraph(writeElement);
  			// 域代码开头
  			Element codeRun = XmlElementUtil.addChildElement(paraElement, "句", "t0085");
  			elementCount2++;
  			int[] revision = styleManager.getRevision(attrs);
  			if (revision == null || !writeRevisions(codeRun, revision, attrs)) {
  				writeStyleRef(codeRun, attrs); // choice: writeAttrSet read as writeStyleRef, which writes a run's attribute element (same "句" run pattern as writeLinkField)
  			}
  			writeText(codeRun, fieldCode.toString());
  			// 拼音文字
  			Element guideRun = XmlElementUtil.addChildElement(paraElement, "句", "t0085");
  			elementCount2++;
  			SimpleAttributeSet guideAttrs = new SimpleAttributeSet(attrs, this.context);
  			styleManager.setFontColor(guideAttrs, guideColor);
  			// In mode 2 the scheme index is set to -1, outside the 0 to 7 range resolveColor
  			// accepts, so the explicit guide colour is used.
  			if (mode == 2) {
  				styleManager.setFontColorScheme(guideAttrs, -1);
  			}
  			if (revision == null || !writeRevisions(guideRun, revision, guideAttrs)) {
  				writeStyleRef(guideRun, guideAttrs);
  			}
  			writeText(guideRun, guideText);
  			// 基准文字及域代码结尾
  			String tailCode = ")," + baseText + ")";
  			Element tailRun = XmlElementUtil.addChildElement(paraElement, "句", "t0085");
  			elementCount2++;
  			if (revision == null || !writeRevisions(tailRun, revision, attrs)) {
  				writeStyleRef(tailRun, attrs);
  			}
  			writeText(tailRun, tailCode);
  			endDomain(writeElement);
  		} catch (Exception e) {
  			ShapeUtil.logException(e);
  		}
  	}

  	// 转换域代码中 \@ 后的日期格式, 去掉结尾的 MERGEFORMAT 开关
  	private String convertDateFieldCode(String fieldCode) {
  		// Converts the picture after \@ with convertNumberFormat, after stripping a trailing \*
  		// MERGEFORMAT (14 characters, any case) and the picture's quotes. E.g. DATE \@
  		// "yyyy-MM-dd" \* MERGEFORMAT passes the prefix "DATE \@ " and the picture yyyy-MM-dd.
  		// Without \@, or on an exception, the original code is returned unchanged.
  		try {
  			String code = fieldCode.trim();
  			if (code.toUpperCase().endsWith("\\* MERGEFORMAT")) {
  				code = code.substring(0, code.length() - 14).trim();
  			}
  			StringBuffer buffer = new StringBuffer();
  			int indexOf = code.indexOf("\\@");
  			if (indexOf >= 0) {
  				// A code that starts with \@ gets a leading space in the prefix.
  				if (indexOf == 0) {
  					buffer.append(" ");
  				}
  				indexOf += 2;
  				StringBuffer prefix = buffer.append(code.substring(0, indexOf) + " ");
  				String format = code.substring(indexOf).trim();
  				if (format.startsWith("\"")) {
  					format = format.substring(1);
  				}
  				String unquoted = format.endsWith("\"") ? format.substring(0, format.length() - 1) : format;
  				fieldCode = CellUtil.convertNumberFormat(prefix.toString(), unquoted.trim()); // choice: the same \@ picture passage as TableWriter.stripFormatSwitches, which calls convertNumberFormat
  			}
  			return fieldCode;
  		} catch (Exception e) {
  			ShapeUtil.logException(e);
  			return fieldCode;
  		}
  	}
  	
  	/**
  	 * Creates the root element with the five UOF namespaces and the schema instance namespace,
  	 * then its language, version, mimetype, locID and attrList attributes. Mode selects
  	 * mimeSubtypes index 1 for mode 0, 2 for mode 2 and 0 otherwise, so mode and langCode must be
  	 * set before this runs.
  	 */
  	private void initDocument() {
  		this.document = DocumentHelper.createDocument();
  		this.bodyElement = this.document.addElement("uof:UOF");
  		this.bodyElement.add(UofConstants.uofNamespace);
  		this.bodyElement.add(UofConstants.graphNamespace);
  		this.bodyElement.add(UofConstants.wordprocNamespace);
  		this.bodyElement.add(UofConstants.spreadsheetNamespace);
  		this.bodyElement.add(UofConstants.slideshowNamespace);
  		// 再加一个标准的命名空间
  		Namespace xsi = new Namespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
  		bodyElement.add(xsi);
  		bodyElement.addAttribute("xsi:schemaLocation", "http://schemas.uof.org/cn/2003/uof D:\\UOF\\uof_schema\\uof.xsd");
  		XmlElementUtil.addAttribute(this.bodyElement, "uof:", 
  				"language", langCode);
		XmlElementUtil.addAttribute(this.bodyElement, "uof:", 
				"version", "1.1");
		String mimeType = UofConstants.mimeSubtypes[0];
		if (this.mode == 0) {
			mimeType = UofConstants.mimeSubtypes[1];
		} else if (this.mode == 2) {
			mimeType = UofConstants.mimeSubtypes[2];
		}
		XmlElementUtil.addAttribute(this.bodyElement, "uof:", 
				"mimetype", mimeType);
		XmlElementUtil.addAttribute(this.bodyElement, "uof:", 
				"locID", "u0000");
		XmlElementUtil.addAttribute(this.bodyElement, "uof:", 
				"attrList", "language version mimetype");
  	}
  	
  	// 结束域
  	private void endDomain(Element parentEle) {
  		// Writes the t0081 field end that closes a field opened by writeSectionStart.
  		XmlElementUtil.addChildElement(parentEle, "域结束", "t0081");
  	}
  	
  	
    /**
     * 写输出制表位结构
     * @param paraElement
     * @param attrs
     */
	private void writeTabStops(Element paraElement, AttributeSet2 attrs) {
		// Writes the paragraph's tab stops in order and merges in the list level's tab position:
		// inserted before the first stop beyond it, dropped when a stop equals it, appended after
		// the last stop otherwise. E.g. stops 36 and 72 with a list tab at 54 give 36, 54, 72.
		short[] tabstops = styleManager.getTabset(attrs);
		// 段落行尾制表符位置
		int bookmarkType = styleManager.getBNIndex(attrs);
		int autoIndex = styleManager.getBNLevel(attrs);
		float bnTabPos = -1;
		// The list tab exists only for a numbered paragraph whose level record (entry 53 + level)
		// is not flagged, and it is dropped when the paragraph deletes that tab.
		if (bookmarkType > -1 && autoIndex > -1) {
			emo.simpletext.style.TextStyle bnStyle = (emo.simpletext.style.TextStyle)document2.getObject(autoIndex + 53, bookmarkType);
			// 添加行尾制表符
			if (bnStyle != null && !bnStyle.isFlagged()) { // the flag the importer's applyTabStops reads for the level's tab stop
				bnTabPos = bnStyle.getFirstLineIndentValue(); // in points, like the tab stops and deleted tabs compared below
				// 如果制表符被删除，该制表符就不会保存
				float[] deleteTabset = styleManager.getDeletedTabset(attrs);
				if (deleteTabset != null) {
					for (float tab : deleteTabset) {
						if (bnTabPos == tab) {
							bnTabPos = -1;
							break;
						}
					}
				}
			}
		}				
		if (tabstops != null && tabstops.length > 0) {
			int tabStopCount = AttributeUtils.countAttrs(tabstops);
			Element tabSet = XmlElementUtil.addChildElement(paraElement, "制表位设置", "t0067");
			for (int i = 0; i < tabStopCount; i++) {
				int alignStyle = AttributeTextBuilder.getByteAttr(tabstops, i);
				String leader = ColorUtil.getLeaderName(AttributeTextBuilder
						.getHighByteAttr(tabstops, i));
				float pos = AttributeUtils.getFloatAttr(tabstops, i);
				// 行尾制表符
				if (bnTabPos != -1) {
					if (pos == bnTabPos) {
						// 相等的话，就不添加了
						bnTabPos = -1;
					} else if (bnTabPos < pos) {
						Element newTab = XmlElementUtil.addChildElement(tabSet, "制表位", "t0068");
						XmlElementUtil.addAttribute(newTab, "t0068", "位置", String.valueOf(bnTabPos));
						XmlElementUtil.addAttribute(newTab, "t0068", "类型", UofConstants.tabAlignments[0]);
						XmlElementUtil.addAttribute(newTab, "t0068", "attrList", "位置 类型 前导符 制表位字符");
						bnTabPos = -1;
					}
				}
				Element newTab = XmlElementUtil.addChildElement(tabSet, "制表位", "t0068");
				XmlElementUtil.addAttribute(newTab, "t0068", "位置", String.valueOf(pos));
				// Alignment values outside tabAlignments fall back to its first entry.
				XmlElementUtil.addAttribute(newTab, "t0068", "类型", alignStyle >= 0 && alignStyle < UofConstants.tabAlignments.length ? UofConstants.tabAlignments[alignStyle] : UofConstants.tabAlignments[0]);
				// 前导符可以没有
				if (leader != null) {
					XmlElementUtil.addAttribute(newTab, "t0068", "前导符", leader);
				}
				XmlElementUtil.addAttribute(newTab, "t0068", "attrList", "位置 类型 前导符 制表位字符");				
			}
			// 添加行尾制表符
			if (bnTabPos == -1) {
				return;
			}
			Element newTab = XmlElementUtil.addChildElement(tabSet, "制表位", "t0068");
			XmlElementUtil.addAttribute(newTab, "t0068", "位置", String.valueOf(bnTabPos));
			XmlElementUtil.addAttribute(newTab, "t0068", "类型", UofConstants.tabAlignments[0]);
			XmlElementUtil.addAttribute(newTab, "t0068", "attrList", "位置 类型 前导符 制表位字符");
		} else {
			// 添加行尾制表符
			if (bnTabPos == -1) {
				return;
			}
			Element tabSet = XmlElementUtil.addChildElement(paraElement, "制表位设置", "t0067");
			Element newTab = XmlElementUtil.addChildElement(tabSet, "制表位", "t0068");
			XmlElementUtil.addAttribute(newTab, "t0068", "位置", String.valueOf(bnTabPos));
			XmlElementUtil.addAttribute(newTab, "t0068", "类型", UofConstants.tabAlignments[0]);
			XmlElementUtil.addAttribute(newTab, "t0068", "attrList", "位置 类型 前导符 制表位字符");
		}
	}
    protected Element hyperlinkRoot;

    /**
     * Maps a bookmark name to a document-property XPath from documentXPaths. Some names must match
     * exactly and others only by prefix; entries 10, 31 and 38 append the name from its eighth
     * character on. Unknown names give null.
     */
    private String mapInstruction(String instruction) {
        String xPath = null;

        if (instruction.equals(documentPropertyNames[0])) {
            xPath = documentXPaths[0];
        } else if (instruction.equals(documentPropertyNames[1])) {
            xPath = documentXPaths[1];
        } else if (instruction.equals(documentPropertyNames[2])) {
            xPath = documentXPaths[2];
        } else if (instruction.equals(documentPropertyNames[3])) {
            xPath = documentXPaths[3];
        } else if (instruction.startsWith(documentPropertyNames[4])) {
            xPath = documentXPaths[4];
        } else if (instruction.equals(documentPropertyNames[5])) {
            xPath = documentXPaths[5];
        } else if (instruction.equals(documentPropertyNames[6])) {
            xPath = documentXPaths[6];
        } else if (instruction.equals(documentPropertyNames[7])) {
            xPath = documentXPaths[7];
        } else if (instruction.equals(documentPropertyNames[8])) {
            xPath = documentXPaths[8];
        } else if (instruction.startsWith(documentPropertyNames[9])) {
            xPath = documentXPaths[9];
        } else if (instruction.startsWith(documentPropertyNames[10])) {
            xPath = documentXPaths[10] + instruction.substring(7);
        } else if (instruction.equals(documentPropertyNames[11])) {
            xPath = documentXPaths[11];
        } else if (instruction.startsWith(documentPropertyNames[12])) {
            xPath = documentXPaths[12];
        } else if (instruction.startsWith(documentPropertyNames[13])) {
            xPath = documentXPaths[13];
        } else if (instruction.startsWith(documentPropertyNames[14])) {
            xPath = documentXPaths[14];
        } else if (instruction.startsWith(documentPropertyNames[15])) {
            xPath = documentXPaths[15];
        } else if (instruction.startsWith(documentPropertyNames[16])) {
            xPath = documentXPaths[16];
        } else if (instruction.startsWith(documentPropertyNames[17])) {
            xPath = documentXPaths[17];
        } else if (instruction.startsWith(documentPropertyNames[18])) {
            xPath = documentXPaths[18];
        } else if (instruction.startsWith(documentPropertyNames[19])) {
            xPath = documentXPaths[19];
        } else if (instruction.startsWith(documentPropertyNames[20])) {
            xPath = documentXPaths[20];
        } else if (instruction.startsWith(documentPropertyNames[21])) {
            xPath = documentXPaths[21];
        } else if (instruction.startsWith(documentPropertyNames[22])) {
            xPath = documentXPaths[22];
        } else if (instruction.startsWith(documentPropertyNames[23])) {
            xPath = documentXPaths[23];
        } else if (instruction.startsWith(documentPropertyNames[24])) {
            xPath = documentXPaths[24];
        } else if (instruction.startsWith(documentPropertyNames[25])) {
            xPath = documentXPaths[25];
        } else if (instruction.startsWith(documentPropertyNames[26])) {
            xPath = documentXPaths[26];
        } else if (instruction.startsWith(documentPropertyNames[27])) {
            xPath = documentXPaths[27];
        } else if (instruction.equals(documentPropertyNames[28])) {
            xPath = documentXPaths[28];
        } else if (instruction.equals(documentPropertyNames[29])) {
            xPath = documentXPaths[29];
        } else if (instruction.equals(documentPropertyNames[30])) {
            xPath = documentXPaths[30];
        } else if (instruction.startsWith(documentPropertyNames[31])) {
            xPath = documentXPaths[31] + instruction.substring(7);
        } else if (instruction.startsWith(documentPropertyNames[32])) {
            xPath = documentXPaths[32];
        } else if (instruction.startsWith(documentPropertyNames[33])) {
            xPath = documentXPaths[33];
        } else if (instruction.startsWith(documentPropertyNames[34])) {
            xPath = documentXPaths[34];
        } else if (instruction.startsWith(documentPropertyNames[35])) {
            xPath = documentXPaths[35];
        } else if (instruction.startsWith(documentPropertyNames[36])) {
            xPath = documentXPaths[36];
        } else if (instruction.equals(documentPropertyNames[37])) {
            xPath = documentXPaths[37];
        } else if (instruction.startsWith(documentPropertyNames[38])) {
            xPath = documentXPaths[38] + instruction.substring(7);
        }

        return xPath;
    }

    // Writes text, splitting it at the positions of field marks
    // (19 opens a field, 20 separates its result, 21 closes it).
    private Element emitText(Element element, Paragraph paragraph, long offset,
            String value) {
        // With no marks left, the run is written whole and isDirty is cleared so later runs skip
        // this method.
        if (fieldIndex >= fieldPositions.size()) {
            isDirty = false;
            writeRun(element, paragraph, offset, value);
            return element;
        }

        long fieldPos = fieldPositions.elementAt(fieldIndex).longValue();

        // At a mark, range marks at this offset are written first. The mark character itself is
        // consumed (offset + 1, first character dropped) and never written.
        if (offset == fieldPos) {
            writeAt(element, offset);
            int ordinal = fieldTypes.get(fieldIndex);
            int marker = fieldArgs.get(fieldIndex);
            boolean nested = fieldFlags.elementAt(fieldIndex).booleanValue();

            // A start pushes a NodeInfo. Supported types, 87 and 124 remember the current element,
            // write a field start and switch output to the field code paragraph; a type 66 inside
            // a type 86 field is instead handled as an inline hyperlink.
            if (ordinal == 19) {
                columnCount++;
                currentEntry = new NodeInfo();
                currentEntry.ordinal = marker;
                currentEntry.type = 19;
                currentEntry.startPos = offset;
                fieldStack.addElement(currentEntry);

                if (CellUtil.isSupportedFieldType(currentEntry.ordinal)
                        || currentEntry.ordinal == 87
                        || currentEntry.ordinal == 124) {
                    currentEntry.element = element;

                    if (!isInline || currentEntry.ordinal != 66) {
                        if (currentEntry.ordinal == 86) {
                            isInline = true;
                        }

                        writeSectionStart(element,
                                emo.wp.funcs.field.FieldUtility.getFieldName(currentEntry.ordinal).toLowerCase(), nested);
                        element = addFieldCodeParagraph(element);
                    }
                }
            } else if (ordinal == 20) {
                // At a separator, the collected code is flushed and output returns to the element
                // saved at the start, so the field result is written beside the field code rather
                // than inside it.
                writeStackedEntry(element, paragraph, offset);

                if (columnCount > 0) {
                    currentEntry = fieldStack.elementAt(columnCount - 1);
                    currentEntry.type = 20;

                    if ((currentEntry.element != null)
                            && (CellUtil.isSupportedFieldType(currentEntry.ordinal)
                                    || currentEntry.ordinal == 87
                                    || currentEntry.ordinal == 124)) {
                        element = currentEntry.element;
                    }
                }
            } else if (ordinal == 21) {
                if (columnCount > 0) {
                    currentEntry = fieldStack.elementAt(columnCount - 1);

                    // The end of an inline hyperlink closes its range. Other fields of the handled
                    // types write a field end, supported types first restoring the saved element.
                    // The entry is popped in every case.
                    if (isInline && currentEntry.ordinal == 66) {
                        Element rangeEnd = XmlElementUtil.addChildElementWithAttr(wrapSentence(element),
                                "区域结束", "t0122", "标识符引用");
                        XmlElementUtil.addAttribute(rangeEnd, "t0122", "标识符引用",
                                currentAuthor);
                    } else {
                        if (CellUtil.isSupportedFieldType(currentEntry.ordinal)
                                || currentEntry.ordinal == 87
                                || currentEntry.ordinal == 124) {
                            if (currentEntry.ordinal == 86) {
                                isInline = false;
                            }

                            if ((currentEntry.element != null)
                                    && CellUtil.isSupportedFieldType(currentEntry.ordinal)) { // choice: the end-of-field twin in export2.AbstractUofWriter (first-commit isResultField, now isSupportedFieldType) restores the saved element for the same types
                                element = currentEntry.element;
                            }

                            endDomain(element);
                        }
                    }

                    currentEntry = null;
                    fieldStack.removeElementAt(--columnCount);
                }
            }

            fieldIndex++;
            offset++;
            value = value.substring(1);

            if (fieldIndex == fieldPositions.size()) {
                isDirty = false;
            }
        } else if (offset < fieldPos) {
            // Text before the next mark is written up to it. E.g. offset 10, text "abcd" and a
            // mark at 12 write "ab"; the mark then consumes "c", and the recursion handles "d" at
            // offset 13.
            if (value.length() + offset <= fieldPos) {
                appendText(element, paragraph, offset, value);
                return element;
            }

            int chunkSize = (int) (fieldPos - offset);
            appendText(element, paragraph, offset, value.substring(0, chunkSize));
            value = value.substring(chunkSize);
            offset += chunkSize;
        } else if (offset > fieldPos) {
            // Once past the mark, the rest is written as a plain run and the mark index advances
            // by one.
            boolean lastField = fieldIndex >= fieldPositions.size() - 1;
            writeRun(element, paragraph, offset, value);

            if (lastField) {
                isDirty = false;
                return element;
            }

            fieldIndex++;
            return element;
        }

        // The recursion continues with the remaining text. The returned element may be a field
        // code paragraph, which writeParagraph then uses for the following leaves.
        return (value.length() > 0) ? emitText(element, paragraph, offset, value) : element;
    }

    /**
     * Writes a t0126 element holding the number of consecutive spaces.
     */
    private void writeSpaceCount(Element element, int count) {
        Element spaceNode = XmlElementUtil.addChildElementWithAttr(element, "空格符",
                "t0126", "个数");
        XmlElementUtil.addAttribute(spaceNode, "t0126", "个数", String.valueOf(count));
    }

    /**
     * Collects the bookmarks of row pageIndex. Type 7 is skipped. Type 8 becomes a user-data range
     * with a df_n id, its relation written at once under the name without its first character. Any
     * other type becomes an ordinary bookmark with id bk_ plus its name. Exceptions are logged and
     * stop collection.
     */
    private void collectBookmarks(int pageIndex) {
        try {
            if (document2 == null) {
                return;
            }

            int count = document2.rowLength(pageIndex);

            if (count < 1) {
                return;
            }

            Object[] bookmarks = document2.getRow(pageIndex);

            for (int i = 0; i < count; i++) {
                Bookmark bookmark = (Bookmark) bookmarks[i];

                if (bookmark == null) {
                    continue;
                }

                int type = bookmark.getType();
                if (type == 7) {
                    continue;
                }

                long start = context.getPosition(bookmark.getStart());
                long end = context.getPosition(bookmark.getEnd());
                String name = bookmark.getName();

                if (type == 8) {
                    String prefixed = name.substring(1);
                    String id = "df_" + (++dynamicCounter);
                    fieldsEnabled = true;
                    bookmarkStarts.addElement(start);
                    bookmarkEnds.addElement(end);
                    bookmarkStartNames.addElement(id);
                    bookmarkEndNames2.addElement(id);
                    writeBookmark(bookmark, prefixed, id);
                } else {
                    bookmarkStarts2.addElement(start);
                    bookmarkEnds2.addElement(end);
                    bookmarkNames.addElement(name);
                    String id = "bk_" + name;
                    bookmarkNames2.addElement(id);
                    bookmarkRefList.addElement(id);
                }
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    /**
     * Writes the t0207 revision end mark that refers to start id xd plus index.
     */
    private void writeBookmarkStart(Element element, int index) {
        Element node = XmlElementUtil.addChildElementWithAttr(element, "修订结束",
                "t0207", "开始标识引用");
        XmlElementUtil.addAttribute(node, "t0207", "开始标识引用",
                "xd" + Integer.toString(index));
    }

    /**
     * Filters text inside fields before writeRun. In a field's code part, form fields collect
     * their code after their first word is written, type 92 rewrites FILENAMEPATH, type 86 drops
     * its \l switch, inline hyperlinks collect their code, and other supported codes are written.
     * Unsupported code and hidden field text outside fields are dropped; result parts are written.
     */
    private void appendText(Element element, Paragraph paragraph, long offset,
            String value) {
        String text = value;
        AttributeSet2 attrs = paragraph.getAttributes();

        if (columnCount > 0) {
            currentEntry = fieldStack.elementAt(columnCount - 1);
            long startPos = currentEntry.startPos;

            if (CellUtil.isSupportedFieldType(currentEntry.ordinal)
                    || currentEntry.ordinal == 87
                    || currentEntry.ordinal == 124) {
                if (currentEntry.type == 19) {
                    if (CellUtil.isFormFieldType(currentEntry.ordinal)) {
                        // On the first chunk after the start mark, leading spaces are removed and
                        // the first word (up to the first space, or one character) is written as a
                        // run.
                        if (offset == (startPos + 1) && text.length() > 0) {
                            text = FileUtil2.trimLeadingSpaces(text);

                            if (text.length() <= 0) {
                                return;
                            }

                            int spaceIndex = text.indexOf(" ");

                            if (spaceIndex > 0) {
                                writeRun(element, paragraph, offset,
                                        text.substring(0, spaceIndex));
                                text = text.substring(spaceIndex);
                            } else {
                                writeRun(element, paragraph, offset, text.substring(0, 1));
                                text = text.substring(1);
                            }
                        }

                        currentEntry.text = currentEntry.text.concat(text);
                        currentEntry.content = attrs;
                        return;
                    }

                    if (currentEntry.ordinal == 92) {
                        // E.g. FILENAMEPATH \* MERGEFORMAT becomes FileName \p \* MERGEFORMAT; 12
                        // is the length of FILENAMEPATH.
                        int match = text.toUpperCase().indexOf("FILENAMEPATH");

                        if (match >= 0) {
                            text = "FileName \\p" + text.substring(match + 12);
                        }

                        writeRun(element, paragraph, offset, text);
                        return;
                    }

                    if (currentEntry.ordinal == 86) {
                        // The text before \l is kept. When the remainder starts with a quote, it
                        // is appended from its fourth character on.
                        int match = text.toLowerCase().indexOf("\\l");

                        if (match >= 0) {
                            String suffix = text.substring(match + 2).trim();
                            text = text.substring(0, match);

                            if (suffix.startsWith("\"")) {
                                text = text.concat(suffix.substring(3).trim());
                            }
                        }

                        if (text.length() <= 0) {
                            return;
                        }

                        writeRun(element, paragraph, offset, text);
                        return;
                    }

                    if (isInline && currentEntry.ordinal == 66) {
                        currentEntry.text = currentEntry.text.concat(text);
                        currentEntry.content = attrs;
                        return;
                    }
                } else if (currentEntry.type != 20) {
                    return;
                }
            } else if (currentEntry.type != 20) {
                return;
            }
        } else {
            if (styleManager.isFieldHidden(attrs)) {
                return;
            }
        }

        writeRun(element, paragraph, offset, text);
    }

    /**
     * Maps a font family code from 1 to 5 to its UOF family name; any other code gives auto.
     */
    private String numberFormatName(int code) {
        switch (code) {
            case 1:
                return "roman";
            case 2:
                return "swiss";
            case 3:
                return "modern";
            case 4:
                return "script";
            case 5:
                return "decorative";
            default:
                return "auto";
        }
    }

    /**
     * Writes a placeholder cell; the t0156 span is added only for spans above 1.
     */
    private void writeColSpan(Element element, int span) {
        Element cellNode = XmlElementUtil.addChildElement(element, "单元格", "t0148");
        Element cellProps = XmlElementUtil.addChildElement(cellNode, "单元格属性",
                "t0149");

        if (span > 1) {
            try {
                Element colSpanElement = XmlElementUtil.addChildElementWithAttr(cellProps,
                        "跨列", "t0156", "值");
                XmlElementUtil.addAttribute(colSpanElement, "t0156", "值",
                        Integer.toString(span));
            } catch (Exception ex) {
                ShapeUtil.logException(ex);
            }
        }
    }

    /**
     * Turns the code collected for an inline hyperlink into a link entry and a range start. The
     * code must contain \l after its first character, and the target after it loses its
     * surrounding quotes. The target goes in the entry's bookmark slot, and the new hlk_ name is
     * both the entry's source and the range id that the field end closes.
     */
    private void convertHyperlink() {
        try {
            String info = currentEntry.text.trim();

            if (info.length() < 1) {
                return;
            }

            int offset = info.indexOf("\\l");

            if (offset <= 0) {
                return;
            }

            String target = info.substring(offset + 2).trim();

            if (target.startsWith("\"")) {
                target = target.substring(1);
            }

            if (target.endsWith("\"")) {
                target = target.substring(0, target.length() - 1);
            }

            currentAuthor = nextHyperlinkName();
            String linkId = ColorUtil.makeId("hyperId", defaultStyleId++); // choice: the hyperlink id as the twin writer in export2 makes it

            // choice: hyperlinkRoot is never set here; the links go under the 链接集 (u0031) that initRoots
            // makes and the writers detach when empty, as export2's writer fills its 链接集 and
            // AbstractDocumentImporter reads u0032 children of u0031 (readSpanStyles)
            writeHyperlink(linkSetElement, linkId, null, target, null, null, null,
                    currentAuthor);
            writeRangeStart(currentEntry.element, 2, getRangeTypeName(2),
                    currentAuthor);
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    /**
     * Returns hlk_0, hlk_1, ... one new name per call.
     */
    private String nextHyperlinkName() {
        return "hlk" + "_" + (authorId++);
    }

    /**
     * Returns 0 for empty text, 2 for a lone line break on a paragraph's last leaf (not written),
     * 3 for a lone form feed (not written) and 1 otherwise; writeTextRange treats 2 as nothing
     * written. On the last leaf a trailing line or page break is also dropped from longer text.
     */
    protected int writeText(Element element, String text) {
        if ((text == null) || (text.length() < 1)) {
            return 0;
        }

        int length = text.length();

        if (length == 1) {
            char ch = text.charAt(0);

            if ((ch == '\n') || (ch == '\r')) {
                int result;

                if (!hasShapes) {
                    writeTextString(element, String.valueOf(ch));
                    result = 1;
                } else {
                    result = 2;
                }

                return result;
            }

            if (ch == '\f') {
                return 3;
            }
        }

        if ((charBuffer == null) || (charBuffer.length < length)) {
            charBuffer = new char[length];
        }

        char trailing = text.charAt(length - 1);

        if (hasShapes && ((trailing == '\n') || (trailing == '\r')
                || (trailing == '\f'))) {
            length--;
        }

        text.getChars(0, length, charBuffer, 0);
        writeTextRuns(element, charBuffer, 0, length);
        return 1;
    }

    /**
     * Resolves a font colour, or an underline colour when useUnderlineColor is set. The run's own
     * colour or scheme attribute wins: a scheme 0 to 7 goes through createContext, otherwise the
     * explicit colour is used. Next comes a scheme set on the fallback; an explicit colour on the
     * fallback gives null. Last is a scheme on the fallback's based style from entry 50.
     */
    protected com.android.a.a.g resolveColor(AttributeSet2 attrs, AttributeSet2 fallback,
            boolean useUnderlineColor) {
        if (attrs == null) {
            return null;
        }

        com.android.a.a.g result = null;
        boolean matchesCurrent = useUnderlineColor ? (AttributeTextBuilder.hasAttribute(attrs,
                -299, context) || AttributeTextBuilder.hasAttribute(attrs, -266, context))
                : (AttributeTextBuilder.hasAttribute(attrs, -303, context) || AttributeTextBuilder.hasAttribute(attrs,
                        -7, context));

        if (matchesCurrent) {
            int scheme = useUnderlineColor ? styleManager.getUnderlineColorScheme(attrs)
                    : styleManager.getFontColorScheme(attrs);

            ColorScheme colorScheme = createContext();

            if ((colorScheme != null) && (scheme >= 0) && (scheme <= 7)) {
                result = colorScheme.getColor(scheme);
            } else {
                result = useUnderlineColor ? styleManager.getUnderlineColor(attrs)
                        : styleManager.getFontColor(attrs);
            }

            return result;
        }

        boolean matchesFallback = useUnderlineColor ? AttributeTextBuilder.hasAttribute(fallback,
                -266, context) : AttributeTextBuilder.hasAttribute(fallback, -7, context);

        if (matchesFallback) {
            int scheme = useUnderlineColor ? styleManager.getUnderlineColorScheme(fallback)
                    : styleManager.getFontColorScheme(fallback);

            ColorScheme colorScheme = createContext();

            if ((colorScheme != null) && (scheme >= 0) && (scheme <= 7)) {
                result = colorScheme.getColor(scheme);
            }

            return result;
        }

        boolean fallbackExplicit = useUnderlineColor ? AttributeTextBuilder.hasAttribute(fallback,
                -299, context) : AttributeTextBuilder.hasAttribute(fallback, -303, context);

        if (fallbackExplicit) {
            return result;
        }

        int basedStyle = styleManager.getBasedStyle(fallback);

        if (basedStyle > 0) {
            short[] styleAttrs = (short[]) document2.getRaw(50, basedStyle);

            if (styleAttrs != null) {
                SimpleAttributeSet styleAttrSet = new SimpleAttributeSet(styleAttrs);
                boolean styleMatches = useUnderlineColor ? AttributeTextBuilder.hasAttribute(styleAttrSet,
                        -266, context) : AttributeTextBuilder.hasAttribute(styleAttrSet, -7, context);

                if (styleMatches) {
                    int scheme = useUnderlineColor ? styleManager.getUnderlineColorScheme(
                            styleAttrSet) : styleManager.getFontColorScheme(styleAttrSet);

                    ColorScheme colorScheme = createContext();

                    if ((colorScheme != null) && (scheme >= 0) && (scheme <= 7)) {
                        result = colorScheme.getColor(scheme);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Writes the hyperlink entry for a closed range from its three-value key, and returns the
     * entry id in mode 0 and null otherwise. Mode 2 reads actions (entry 29) or a link (entry 30);
     * other modes read the link only. Missing entries return null without writing.
     */
    protected String resolveFieldResult(int[] fieldData, String tooltip) {
        String href = " ";

        if (mode == 2) {
            ShapeStyle shapeStyle;
            FileLink hyperlink;
            String displayText;

            // The first key value names an action; otherwise the third names a link, which is
            // turned into an action. A negative or MAX_VALUE value means unset.
            if ((fieldData[0] >= 0) && (fieldData[0] != Integer.MAX_VALUE)) {
                shapeStyle = (ShapeStyle) document2.getRaw(29, fieldData[0]);

                if (shapeStyle == null) {
                    return null;
                }

                hyperlink = null;
                displayText = null;
            } else {
                if ((fieldData[2] < 0) || (fieldData[2] == Integer.MAX_VALUE)) {
                    return null;
                }

                hyperlink = (FileLink) document2.getRaw(30, fieldData[2]);

                if (hyperlink == null) {
                    return null;
                }

                shapeStyle = ColorHelper.createHyperlinkAction(document2, hyperlink);
                displayText = hyperlink.getDisplayName();
            }

            int linkType = shapeStyle.getState();
            int type = shapeStyle.getMode();

            if (hyperlink == null) {
                hyperlink = shapeStyle.getPaint();
            }

            String name = shapeStyle.getName();
            int fieldKind = (hyperlink != null) ? hyperlink.getLinkType() : -1;

            // An action with no link and state 0 is replaced by the action named by the second key
            // value, when that is set.
            if ((hyperlink == null) && (linkType == 0) && (fieldData[1] >= 0)
                    && (fieldData[1] != Integer.MAX_VALUE)) {
                shapeStyle = (ShapeStyle) document2.getRaw(29, fieldData[1]);

                if (shapeStyle != null) {
                    linkType = shapeStyle.getState();
                    type = shapeStyle.getMode();
                    hyperlink = shapeStyle.getPaint();

                    if (hyperlink != null) {
                        fieldKind = hyperlink.getLinkType();
                    }

                    name = shapeStyle.getName();
                }
            }

            // A state-1, type-11 action on a kind 1 link of mode 2 takes its type from the link's
            // subtype: 2 uses the border style, 0 gives 7 and 1 gives 6.
            if ((linkType == 1) && (type == 11) && (hyperlink != null)) {
                int lineStyle = hyperlink.getMode();

                if ((fieldKind == 1) && (lineStyle == 2)) {
                    int shadow = hyperlink.getSubType();

                    if (shadow == 2) {
                        type = hyperlink.getBorderStyle();
                    } else if (shadow == 0) {
                        type = 7;
                    } else if (shadow == 1) {
                        type = 6;
                    }
                }
            }

            // State 1 maps the action type to a hyperlinkActions entry, some with the name or an
            // id appended; type 4 and types above 11 give no link.
            if (linkType == 1) {
                switch (type) {
                    case 0:
                        href = hyperlinkActions[0];
                        break;
                    case 1:
                        href = hyperlinkActions[1];
                        break;
                    case 2:
                        href = hyperlinkActions[2];
                        break;
                    case 3:
                        href = hyperlinkActions[3];
                        break;
                    case 5:
                        href = hyperlinkActions[4];
                        break;
                    case 6:
                        href = hyperlinkActions[6] + name;
                        break;
                    case 7: {
                        // Type 7 takes its id number from the layer, otherwise from the link
                        // count, otherwise 0.
                        int arrowIndex = shapeStyle.getLayer();

                        if ((arrowIndex == -1) && (hyperlink != null)) {
                            arrowIndex = hyperlink.getCount();
                        }

                        if (arrowIndex == -1) {
                            arrowIndex = 0;
                        }

                        href = hyperlinkActions[7] + ColorUtil.makeId(
                                idAttributeNames[0], arrowIndex);
                        break;
                    }
                    case 8:
                        if ((hyperlink != null) && (fieldKind == 3)) {
                            href = hyperlinkActions[8] + name;
                            break;
                        }

                        href = name;
                        break;
                    case 9:
                    case 10:
                    case 11: {
                        if ((hyperlink != null) && (fieldKind == 3)) {
                            href = hyperlinkActions[8] + name;
                            break;
                        }

                        int suffixIndex;

                        // For type 10, the name is cut just after its last .eio, so a.eio#2
                        // becomes a.eio.
                        if ((type == 10) && ((suffixIndex = name.lastIndexOf(".eio")) != -1)) {
                            href = name.substring(0, suffixIndex + 4);
                        } else {
                            href = name;
                        }

                        name = href;
                        break;
                    }
                    default:
                        href = null;
                        break;
                }
            } else if (linkType != 2) {
                // State 2 uses the name, state 4 keeps the blank href, and any other state writes
                // no entry.
                if (linkType != 4) {
                    href = null;
                }
            } else {
                href = name;
            }

            // A kind 3 link always ends up as hyperlinkActions[8] plus the name.
            if ((hyperlink != null) && (fieldKind == 3)) {
                href = hyperlinkActions[8] + name;
            }

            if (href != null) {
                String linkId = ColorUtil.makeId("hyperId",
                        defaultStyleId++);
                // choice: the 链接集 (u0031), as above
                writeHyperlink(linkSetElement, linkId, href, null, null, null, displayText,
                        tooltip);
            }
        } else if ((fieldData[2] >= 0) && (fieldData[2] != Integer.MAX_VALUE)) {
            // In modes 0 and 1 the third key value names the link; it is resolved against
            // currentText, with a blank when it resolves to null.
            FileLink hyperlink = (FileLink) document2.getRaw(30, fieldData[2]);

            if (hyperlink == null) {
                return null;
            }

            String resolved = hyperlink.resolveAgainst(currentText);

            if (resolved == null) {
                resolved = " ";
            }

            int fieldKind = hyperlink.getLinkType();
            // In mode 1 a path starting with # and containing no dot is treated as an in-document
            // link (kind 1).
            if (mode == 1 && ((fieldKind == 0) || (fieldKind == 2))) {
                String path = hyperlink.getPath();

                if (path.startsWith("#") && (path.indexOf(".") < 0)) {
                    fieldKind = 1;
                }
            }

            String target;

            // In-document links in mode 1 put their target in the bookmark slot: the tooltip for
            // style 1, or _Top when there is no tooltip and the width is 0, and a blank for styles
            // other than 0 and 2.
            if ((fieldKind == 1) && (mode == 1)) {
                int linkStyle = hyperlink.getMode();

                if (linkStyle == 1) {
                    resolved = hyperlink.getTooltip();

                    if ((resolved == null) && (hyperlink.getWidth() == 0)) {
                        resolved = "_Top";
                    }
                } else if ((linkStyle != 0) && (linkStyle != 2)) {
                    resolved = " ";
                }

                target = ((resolved != null) && (resolved.length() != 0)) ? resolved : href;
                resolved = null;
            } else if (fieldKind == 3) {
                resolved = hyperlinkActions[8] + resolved;
                target = null;
            } else if ((mode == 0) && (fieldKind == 1) && (resolved.indexOf('!') < 0)) {
                // In mode 0 an in-document link without ! writes the path in both the target and
                // the bookmark slot.
                target = resolved;
            } else {
                target = null;
            }

            String name = hyperlink.getDisplayName();

            if (((resolved != null) && (resolved.length() > 0)) || (target != null)) {
                String linkId = ColorUtil.makeId("hyperId", defaultStyleId++);
                // choice: the 链接集 (u0031), as above
                writeHyperlink(linkSetElement, linkId, resolved, target, null, null, name, tooltip);

                // Only mode 0 returns the id; modes 1 and 2 return null even after writing.
                if (mode == 0) {
                    return linkId;
                }
            }
        }

        return null;
    }
    private IntArrayList bulletIndexMap;
    protected IntArrayList fieldTypeBuffer;
    protected Element userDataElement;

    /**
     * Adds one extension under extensionParent with a fixed software name and version, and a path
     * that is applicationName or, when that is empty, a default chosen by mode. Returns the
     * content element, where the caller writes its data.
     */
    public Element addExtension(String applicationName) {
        Element ext = XmlElementUtil.addChildElement(extensionParent, "\u6269\u5c55", "u0051");
        Element elementApplicationName = XmlElementUtil.addChildElement(ext, "\u8f6f\u4ef6\u540d\u79f0", "u0052");
        elementApplicationName.addText("Acme Suite");
        Element elementVersion = XmlElementUtil.addChildElement(ext, "\u8f6f\u4ef6\u7248\u672c", "u0053");
        elementVersion.addText("2013");
        Element extension = XmlElementUtil.addChildElement(ext, "\u6269\u5c55\u5185\u5bb9", "u0054");
        Element path = null;
        if (applicationName != null && applicationName.length() > 0) {
            path = XmlElementUtil.addChildElement(extension, "\u8def\u5f84", "u0065");
            path.addText(applicationName);
        } else {
            // without an explicit path, the document kind decides it
            if (this.mode == 0) {
                path = XmlElementUtil.addChildElement(extension, "\u8def\u5f84", "u0065");
                path.addText("\u7535\u5b50\u8868\u683c");
            } else if (this.mode == 2) {
                path = XmlElementUtil.addChildElement(extension, "\u8def\u5f84", "u0065");
                path.addText("\u6f14\u793a\u6587\u7a3f");
            } else {
                path = XmlElementUtil.addChildElement(extension, "\u8def\u5f84", "u0065");
                path.addText("\u6587\u5b57\u5904\u7406");
            }
        }

        return XmlElementUtil.addChildElement(extension, "\u5185\u5bb9", "u0056");
    }


    /**
     * Writes one leaf: first it keeps the hyperlink range in step, then handles OLE link edges,
     * then revision marks, then the text. Returns the element the next leaf must be written into,
     * which emitText may change.
     */
    public Element writeNode(Element parent, Paragraph paraElem, long offset, String type) {
        try {
            AttributeSet2 textAttr = paraElem.getAttributes();
            boolean hasAction = hasActionInfo(textAttr, lastStyleIds);
            // In mode 1 an inline autoshape also counts as a link action; its key is two attribute
            // values plus the shape width.
            if (!hasAction && this.mode == 1) {
                int au = measureAutoshapeWidth(textAttr, offset);
                if (au > -1 && au != Integer.MAX_VALUE) {
                    lastStyleIds[0] = this.styleManager.getAttribute(textAttr.getOtherAttr(), 32727);
                    lastStyleIds[1] = this.styleManager.getAttribute(textAttr.getOtherAttr(), 32726);
                    lastStyleIds[2] = au;
                    hasAction = true;
                }
            }
            // An open range followed by no action is closed. An open range followed by a different
            // key is closed and a new one opened. No open range followed by an action opens one.
            // The same key keeps the range open across leaves.
            if (this.defaultStyle) {
                if (!hasAction) {
                    writeRangeEnd(parent, 2, this.currentAuthor);
                    this.defaultStyle = hasAction;
                    this.currentAuthor = null;
                    this.pendingAttrs = null;
                } else if (!sameArray(this.pendingAttrs, lastStyleIds)) {
                    writeRangeEnd(parent, 2, this.currentAuthor);
                    this.currentAuthor = nextHyperlinkName();
                    this.pendingAttrs = copyArray(lastStyleIds);
                    this.defaultStyle = hasAction;
                    writeRangeStart(parent, 2, getRangeTypeName(2), this.currentAuthor);
                }
            } else {
                if (hasAction) {
                    this.currentAuthor = nextHyperlinkName();
                    this.pendingAttrs = copyArray(lastStyleIds);
                    this.defaultStyle = hasAction;
                    writeRangeStart(parent, 2, getRangeTypeName(2), this.currentAuthor);
                }
            }

            if (this.closeRequested) {
                // The end edge is handled before the start edge, so a link ending at this offset
                // closes before one starting here opens.
                writeBookmarkEdge(parent, textAttr, offset, 1);
                writeBookmarkEdge(parent, textAttr, offset, 0);
            }
            int[] attrs = this.styleManager.getRevision(textAttr);
            if (attrs != null) {
                writeRevisionMarks(parent, attrs); // choice: the first-commit call was writeRevisions(parent, attrs); writeRevisionMarks is the pass that fills pendingRevisionCount/composeBuffer/intArrayList, which the else branch below then closes, as the twin export2 AbstractUofWriter writeRun calls writeRevisions(element, revision) with the same body
            } else if (this.pendingRevisionCount != 0) {
                // A run without revisions closes every open insert/delete mark, newest first, and
                // clears their records.
                int m = this.pendingRevisionCount - 1;
                while (m >= 0) {
                    writeBookmarkStart(parent, this.composeBuffer.at(m));
                    m--;
                }
                this.pendingRevisionCount = 0;
                this.composeBuffer.clear();
                this.intArrayList.clear();
            }
            // Field runs go through emitText only while the block holds field marks.
            if (this.isDirty && this.styleManager.isField(paraElem.getAttributes())) {
                parent = emitText(parent, paraElem, offset, type);
            } else {
                writeRun(parent, paraElem, offset, type);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        return parent;
    }

    /**
     * In mode 1, rows added to entries 48 and 26 during export are deleted, keeping footerLimit
     * and elementCount rows. Then every reference is dropped, so the writer cannot be used
     * afterwards.
     */
    public void release() {
        // drop the entries appended to the document beyond the recorded limits
        if (this.mode == 1 && this.document2 != null) {
            int j = this.document2.rowLength(48);
            int i;
            if (j > this.footerLimit) {
                i = j - 1;
                while (i >= this.footerLimit) {
                    this.document2.removeObject(48, i);
                    i--;
                }
            }
            j = this.document2.rowLength(26);
            if (j > this.elementCount) {
                i = j - 1;
                while (i >= this.elementCount) {
                    this.document2.removeObject(26, i);
                    i--;
                }
            }
        }
        this.docContext = null;
        this.bodyElement = null;
        this.langCode = null;
        this.bookmarkParent = null;
        this.objectSetElement = null;
        this.autoNumRoot = null;
        this.styleSetElement = null;
        this.fontSetElement = null;
        this.userDataElement = null;
        this.headElement = null;
        this.docRoot = null;
        this.extensionParent = null;
        this.ownerElement = null;
        this.colorSchemeRoot = null;
        this.currentName = null;

        this.context = null;
        this.attrSet = null;
        this.document2 = null;
        this.styleManager = null;
        if(this.shapeExporter != null) {
			this.shapeExporter.release();
			this.shapeExporter = null;
		}
        if (this.styleNames != null) {
            this.styleNames.clear();
            this.styleNames = null;
        }
        if (this.fontList != null) {
            this.fontList.clear();
            this.fontList = null;
        }
        if (this.doublelineIdPool != null) {
            this.doublelineIdPool.clear();
            this.doublelineIdPool = null;
        }
        this.currentStyle = null;
        this.layoutStyle = null;
        this.paraAttributes = null;
        this.defaultAttr = null;

        if (this.fieldPositions != null) {
            this.fieldPositions.clear();
            this.fieldPositions = null;
        }
        if (this.fieldTypes != null) {
            this.fieldTypes.clear();
            this.fieldTypes = null;
        }
        if (this.fieldArgs != null) {
            this.fieldArgs.clear();
            this.fieldArgs = null;
        }
        if (this.fieldFlags != null) {
            this.fieldFlags.clear();
            this.fieldFlags = null;
        }
        this.currentEntry = null;
        if (this.fieldStack != null) {
            this.fieldStack.clear();
            this.fieldStack = null;
        }

        if (this.offsetList != null) {
            this.offsetList.clear();
            this.offsetList = null;
        }
        if (this.fieldTypeBuffer != null) {
            this.fieldTypeBuffer.clear();
            this.fieldTypeBuffer = null;
        }
        if (this.endBuffer != null) {
            this.endBuffer.clear();
            this.endBuffer = null;
        }

        if (this.flagList != null) {
            this.flagList.clear();
            this.flagList = null;
        }

        if (this.bookmarkStarts != null) {
            this.bookmarkStarts.clear();
            this.bookmarkStarts = null;
        }
        if (this.bookmarkEnds != null) {
            this.bookmarkEnds.clear();
            this.bookmarkEnds = null;
        }
        if (this.bookmarkStartNames != null) {
            this.bookmarkStartNames.clear();
            this.bookmarkStartNames = null;
        }

        if (this.bookmarkEndNames2 != null) {
            this.bookmarkEndNames2.clear();
            this.bookmarkEndNames2 = null;
        }
        if (this.bookmarkStarts2 != null) {
            this.bookmarkStarts2.clear();
            this.bookmarkStarts2 = null;
        }
        if (this.bookmarkEnds2 != null) {
            this.bookmarkEnds2.clear();
            this.bookmarkEnds2 = null;
        }
        if (this.bookmarkNames != null) {
            this.bookmarkNames.clear();
            this.bookmarkNames = null;
        }
        if (this.bookmarkNames2 != null) {
            this.bookmarkNames2.clear();
            this.bookmarkNames2 = null;
        }
        if (bookmarkRefList != null) {
            bookmarkRefList.clear();
            bookmarkRefList = null;
        }
        if (bookmarkStarts3 != null) {
            bookmarkStarts3.clear();
            bookmarkStarts3 = null;
        }
        if (bookmarkEnds3 != null) {
            bookmarkEnds3.clear();
            bookmarkEnds3 = null;
        }

        if (annotationTexts != null) {
            annotationTexts.clear();
            annotationTexts = null;
        }
        if (annotationStore != null) {
            annotationStore.clear();
            annotationStore = null;
        }
        if (annotationIds != null) {
            annotationIds.clear();
            annotationIds = null;
        }
        if (bookmarkEndIds != null) {
            bookmarkEndIds.clear();
            bookmarkEndIds = null;
        }
        if (annotationNames != null) {
            annotationNames.clear();
            annotationNames = null;
        }
        if (bookmarkEndNames != null) {
            bookmarkEndNames.clear();
            bookmarkEndNames = null;
        }
        if (this.bulletSet != null) {
            this.bulletSet.clear();
            this.bulletSet = null;
        }

        this.attrFactory = null;
        this.docHandle = null;
        this.xmlWriter = null;
        this.sectionIndexes = null;

        if (this.composeList != null) {
            this.composeList.clear();
            this.composeList = null;
        }

        if(this.intArrayList != null) {
        	this.intArrayList.clear();
        	this.intArrayList = null;
        }

        if(this.composeBuffer != null) {
        	this.composeBuffer.clear();
        	this.composeBuffer = null;
        }
        if(this.bulletIndexMap != null) {
			this.bulletIndexMap.clear();
        	this.bulletIndexMap = null;
		}

        if(this.headerElement != null) {
        	this.headerElement.clearContent();
        	this.headerElement = null;
        }
    }

    /**
     * Each section owns three consecutive entries, so section 2 part 1 is index 7. The last entry
     * of ids is never used here.
     */
    protected void writeHeaderFooterPart(int type, Element parent, Object[] ids, int sectionId, int part) {
        int index = sectionId * 3 + part;
        if (index < ids.length - 1) {
            ComposeElement nel = (ComposeElement) ids[index];
            this.pushState(type);
            this.selectRange(nel.getStartOffset(this.context), nel.getEndOffset(this.context));
            this.writeComposeElement(parent, nel);
            this.restoreState();
        }
    }

    /**
     * Uses the same indexing, with the last entry allowed. A null entry, or a section 0 entry
     * whose area flag (102 for headers, 103 for footers) is set, is skipped. The content goes
     * under a new child named by name and tagName.
     */
    protected void writeNamedComposeElement(int type, Element parent, Object[] ids, int sectionId, int part, String name, String tagName) {
        int index = sectionId * 3 + part;
        if (index < ids.length) {
        	ComposeElement element = (ComposeElement)ids[index];
        	if(element == null || (sectionId == 0 && WpTextUtils.isAreaFlagSet(this.context, (type == 1 ? 102 : 103), index))) {
        		return;
        	}
            this.pushState(type);
            this.selectRange(element.getStartOffset(this.context), element.getEndOffset(this.context));
            this.writeComposeElement(XmlElementUtil.addChildElement(parent, name, tagName), (ComposeElement) ids[index]);
            this.restoreState();
        }
    }


    /**
     * Copies the document's field marks inside [startOffset, endOffset) into the current lists and
     * resets the field cursor and stack; isDirty is set only for two or more marks. E.g. marks at
     * 5, 9 and 40 with range [0, 20) keep 5 and 9. With fewer than two document marks the current
     * lists stay as they are.
     */
    public void selectRange(long startOffset, long endOffset) {
        try {
            this.isDirty = false;
            int size = offsetList.size();
            if (size < 2) {
                return;
            }
            fieldPositions.clear();
            fieldTypes.clear();
            fieldArgs.clear();
            fieldFlags.clear();
            this.fieldIndex = 0;
            this.columnCount = 0;
            this.fieldStack.clear();
            for (int i = 0; i < size; i++) {
                long index = offsetList.elementAt(i);
                if (index >= startOffset && index < endOffset) {
                    fieldPositions.addElement(index);
                    fieldTypes.append(this.fieldTypeBuffer.get(i));
                    fieldArgs.append(this.endBuffer.get(i));
                    fieldFlags.addElement(this.flagList.elementAt(i));
                }
            }
            if (fieldPositions.size() >= 2) {
                this.isDirty = true;
            }
        } catch (Exception e) {
            this.isDirty = false;
            ShapeUtil.logException(e);
        }
    }
    

    /**
     * Writes a u0028 bookmark with its name and area reference. Null arguments write nothing, and
     * a name starting with a digit gets the bk_ prefix.
     */
    protected void writeBookmark(String name, String area) {
		if(name == null || area == null) {
			return;
		}
        char ch = name.charAt(0);
        // a name starting with a digit gets a prefix
        if (ch < ':' && ch > '/') {
            name = "bk_" + name;
        }
        Element bookElem = XmlElementUtil.addChildElementWithAttr(this.bookmarkParent, "\u4e66\u7b7e", "u0028", "\u540d\u79f0");
        XmlElementUtil.addAttribute(bookElem, "u0028", "\u540d\u79f0", name);
        Element pp = XmlElementUtil.addChildElementWithAttr(bookElem, "\u6587\u672c\u4f4d\u7f6e", "u0029", "\u533a\u57df\u5f15\u7528");

        XmlElementUtil.addAttribute(pp, "t", "\u533a\u57df\u5f15\u7528", area);

    }

    /**
     * Writes the headers and footers of section idx from entries 102 and 103, parts 1, 0 and 2 in
     * that order, and detaches a container left without children.
     */
    protected void writeHeaderFooter(Element parent, int idx) {
        Object[] headers = this.attrSet.getObjects(102);
        Object[] footers = this.attrSet.getObjects(103);
        Element eHeader = XmlElementUtil.addChildElement(parent, "\u9875\u7709", "t0027");
        Element eFooter = XmlElementUtil.addChildElement(parent, "\u9875\u811a", "t0031");
        writeNamedComposeElement(1, eHeader, headers, idx, 1, "\u5947\u6570\u9875\u9875\u7709", "t0028");
        writeNamedComposeElement(2, eFooter, footers, idx, 1, "\u5947\u6570\u9875\u9875\u811a", "t0032");
        writeNamedComposeElement(1, eHeader, headers, idx, 0, "\u5076\u6570\u9875\u9875\u7709", "t0029");
        writeNamedComposeElement(2, eFooter, footers, idx, 0, "\u5076\u6570\u9875\u9875\u811a", "t0033");
        writeNamedComposeElement(1, eHeader, headers, idx, 2, "\u9996\u9875\u9875\u7709", "t0030");
        writeNamedComposeElement(2, eFooter, footers, idx, 2, "\u9996\u9875\u9875\u811a", "t0034");

        if (eHeader.elements().size() == 0) {
            eHeader.detach();
        }
        if (eFooter.elements().size() == 0) {
            eFooter.detach();
        }
    }

    /**
     * Writes the range marks for the single position pos.
     */
    protected void writeAt(Element parent, long pos) {
        this.writeRange(parent, pos, pos + 1);
    }

    /**
     * Writes the range marks whose positions fall in [start, end) and removes them from the pending lists.
     */
    protected void writeRange(Element parent, long start, long end) {
        // Marks are written in this order: bookmark ends, comment ends, bookmark starts, comment
        // starts. A range that ends here therefore closes before one that starts here opens. In
        // each list the index advances only past kept entries, and comment starts use the cmt_ id
        // as both name and identifier.
        Vector<Long> startLongs = this.selectIdList(false, 0);
        if (startLongs != null && startLongs.size() > 0) {
            long index;
            int i = 0;
            while (i < startLongs.size()) {
                index = startLongs.get(i).longValue();
                boolean closed = false;
                long m = start;
                while (m < end) {
                    if (index == m) {
                        this.writeRangeEnd(parent, 0, this.bookmarkRefList.get(i));
                        this.removeEntry(0, i, false);
                        closed = true;
                        break;
                    }
                    ++m;
                }
                if (!closed) {
                    ++i;
                }
            }
        }
        startLongs = this.selectIdList(false, 1);
        if (startLongs != null && startLongs.size() > 0) {
            int i = 0;
            while (i < startLongs.size()) {
                long index = startLongs.get(i).longValue();
                boolean closed = false;
                long m = start;
                while (m < end) {
                    if (index == m) {
                        this.writeRangeEnd(parent, 1, this.bookmarkEndNames.get(i));
                        this.removeEntry(1, i, false);
                        closed = true;
                        break;
                    }
                    ++m;
                }
                if (!closed) {
                    ++i;
                }
            }
        }
        startLongs = this.selectIdList(true, 0);
        if (startLongs != null && startLongs.size() > 0) {
            int i = 0;
            while (i < startLongs.size()) {
                long index = startLongs.get(i).longValue();
                boolean closed = false;
                long m = start;
                while (m < end) {
                    if (index == m) {
                        this.writeRangeStart(parent, 0, this.bookmarkNames.get(i), this.bookmarkNames2.get(i));
                        this.removeEntry(0, i, true);
                        closed = true;
                        break;
                    }
                    ++m;
                }
                if (!closed) {
                    ++i;
                }
            }
        }
        startLongs = this.selectIdList(true, 1);
        if (startLongs != null && startLongs.size() > 0) {
            int i = 0;
            while (i < startLongs.size()) {
                long index = startLongs.get(i).longValue();
                boolean closed = false;
                long m = start;
                while (m < end) {
                    if (index == m) {
                        this.writeRangeStart(parent, 1, this.annotationNames.get(i), this.annotationNames.get(i));
                        this.removeEntry(1, i, true);
                        closed = true;
                        break;
                    }
                    ++m;
                }
                if (!closed) {
                    ++i;
                }
            }
        }
    }


    /**
     * Writes a t0086 sentence attribute element and its character format, compared against the
     * paragraph style. In mode 1 outside graphic blocks, a run with a based style (-307) instead
     * references id plus that index and is compared against the cached style.
     */
    protected void writeStyleRef(Element parent, AttributeSet2 attr) {

        Element newParent = XmlElementUtil.addChildElementWithAttr(parent, "\u53e5\u5c5e\u6027", "t0086", "\u5f0f\u6837\u5f15\u7528");
        AttributeSet2 session = this.currentStyle;
        // based-style attributes are cached per style index
        if (this.mode == 1 && !this.inGraphicBlock
                && AttributeTextBuilder.isAttributeSet(attr, -307, this.context)) {
            int index = this.styleManager.getBasedStyle(attr);
            if (index > -1) {
                session = (AttributeSet2) this.styleCache.get(index);
                if (session == null) {
                    session = new SimpleAttributeSet(this.styleManager.getStyle(index));
                    this.styleCache.put(index, session);
                }
                XmlElementUtil.addAttribute(newParent, "t0086", "\u5f0f\u6837\u5f15\u7528", "id" + Integer.toString(index));

            }
        }
        this.writeCharFormat(newParent, attr, session);
    }


    /**
     * Computes the t0044 grid: columns are width / character pitch / mm and lines are height /
     * line pitch, at least 1. E.g. width 415.3, pitch 10.5 and mm 1 give 39 columns.
     */
    protected void writeGridSettings(Element parent, AttributeSet2 attr, float width, float height, int mm) {
        short[] gridAttr = this.styleManager.getSectionGrid(attr);
        float size = 10.5f;
        if (this.defaultAttr != null) {
            size = this.styleManager.getFontSize(this.defaultAttr);
        }
        int gridType = 1;

        if (AttributeTextBuilder.containsAttribute(gridAttr, -36)) {
            gridType = this.styleManager.getGridType(gridAttr);
        }

        float colStep = size;
        if (AttributeTextBuilder.containsAttribute(gridAttr, -34)) {
            colStep = this.styleManager.getLineCharSpan(gridAttr);
        }
        int cols = (int) (width / colStep / mm);

        float lineStep = this.styleManager.getPageLineSpan(gridAttr);
        // line pitch is kept between 1.36 times the font size and 1584
        if (lineStep > 1584.0f) {
            lineStep = 1584.0f;
        } else {
            float fontSize = size * 1.36f;
            if (lineStep < fontSize) {
                lineStep = fontSize;
            }
        }

        int lines = Math.max(1, (int) (height / lineStep));
        int viewType1 = this.styleManager.getShowGridType(attr);
        boolean show = true;
        // View types 0 and 1 hide the grid; printing is always written false.
        if (viewType1 == 0 || viewType1 == 1) {
            show = false;
        }

        Element ele = XmlElementUtil.addChildElementWithAttr(parent, "\u7f51\u683c\u8bbe\u7f6e", "t0044",
                "\u7f51\u683c\u7c7b\u578b \u5bbd\u5ea6 \u9ad8\u5ea6 \u663e\u793a\u7f51\u683c \u6253\u5370\u7f51\u683c");
        if (gridType > 3 || gridType < 0) {
            gridType = 0;
        }
        XmlElementUtil.addAttribute(ele, "t0044", "\u7f51\u683c\u7c7b\u578b", UofConstants.textGridTypes[gridType]);
        XmlElementUtil.addAttribute(ele, "t0044", "\u5bbd\u5ea6", Integer.toString(cols));
        XmlElementUtil.addAttribute(ele, "t0044", "\u9ad8\u5ea6", Integer.toString(lines));
        XmlElementUtil.addAttribute(ele, "t0044", "\u663e\u793a\u7f51\u683c", Boolean.toString(show));
        XmlElementUtil.addAttribute(ele, "t0044", "\u6253\u5370\u7f51\u683c", Boolean.toString(false));
        if (MainControl.isWeb) {
            Element e = XmlElementUtil.addChildElement(ele, "\u884c\u8de8\u5ea6", "w2010");
            XmlElementUtil.addText(e, Float.toString(lineStep));

            e = XmlElementUtil.addChildElement(ele, "\u5b57\u7b26\u8de8\u5ea6", "w2011");
            XmlElementUtil.addText(e, Float.toString(colStep));
        }

    }

    /**
     * Writes t0211 only for draft types 1 and 2. Format 4 maps to 2 and other formats outside 0 to
     * 3 to 0; a line type outside 0 and 1 becomes 0, and a direction outside 0 to 3 becomes 0.
     */
    protected void writeDraftSettings(Element parent, AttributeSet2 attr, int textDirection) {
        int type1 = this.styleManager.getDraftType(attr);
        int type2 = 0;
        if (type1 == 1 || type1 == 2) {
            Element ele = XmlElementUtil.addChildElementWithAttr(parent, "\u7a3f\u7eb8\u8bbe\u7f6e", "t0211",
                    "\u7c7b\u578b \u683c\u5f0f \u7ebf\u578b \u989c\u8272 \u65b9\u5411");
            XmlElementUtil.addAttribute(ele, "t0211", "\u7c7b\u578b", UofConstants.paperSizes[type1 - 1]);
            type2 = this.styleManager.getDraftRowColumnType(attr);
            if (type2 == 4) {
                type2 = 2;
            } else {
                if (type2 < 0 || type2 > 3) {
                    type2 = 0;
                }
            }
            XmlElementUtil.addAttribute(ele, "t0211", "\u683c\u5f0f", UofConstants.gearNames[type2]);
            type2 = this.styleManager.getDraftLineType(attr);
            if (type2 < 0 || type2 > 1) {
                type2 = 0;
            }
            XmlElementUtil.addAttribute(ele, "t0211", "\u7ebf\u578b", UofConstants.lineStyleNames[type2]);
            XmlElementUtil.addAttribute(ele, "t0211", "\u989c\u8272", ColorUtil.toColorString(this.styleManager.getDraftColor(attr)));
            if (textDirection < 0 || textDirection > 3) {
                textDirection = 0;
            }
            XmlElementUtil.addAttribute(ele, "t0211", "\u65b9\u5411", UofConstants.writingDirections[textDirection]);
        }

    }

    /**
     * 字符格式：字体引用、颜色、删除线、下划线、着重号、边框、阴影、位置、缩放、间距等。
     */
    protected void writeCharFormat(Element parent, AttributeSet2 attr, AttributeSet2 parentAttr) {
        // Writes only the attributes that attr itself holds, so inherited values are not repeated;
        // parentAttr is the style they are compared against. The font element is detached when
        // none of its attributes was written.
        try {
            boolean has = false;
            short[] array = attr.getAttributes(context);
            Element font = XmlElementUtil.addChildElementWithAttr(parent, "字体", "t0088", "西文字体引用 中文字体引用 特殊字体引用 西文绘制 字号 相对字号 颜色");

            if (AttributeTextBuilder.containsAttrSafe(array, 106)) {
                String s = styleManager.getLatinNameForFC(attr);
                s = registerFont(s);
                XmlElementUtil.addAttribute(font, "t0088", "西文字体引用", s);
                has = true;
            }
            if (AttributeTextBuilder.containsAttrSafe(array, 107)) {
                String s = styleManager.getAsiaNameForFC(attr);
                s = registerFont(s);
                XmlElementUtil.addAttribute(font, "t0088", "中文字体引用", s);
                has = true;
            }
            if (AttributeTextBuilder.containsAttrSafe(array, 109)) {
                String s = styleManager.getReplaceFontName(attr);
                if (FontNameUtil.isValidFontName(s)) {
                    s = registerFont(s);
                    XmlElementUtil.addAttribute(font, "t0088", "特殊字体引用", s);
                    has = true;
                }
            }

            if (AttributeTextBuilder.containsAttrSafe(array, -58)) {
                XmlElementUtil.addAttribute(font, "t0088", "西文绘制", Boolean.toString(!styleManager.isFarEastScript(attr)));
                has = true;
            }

            if (AttributeTextBuilder.containsAttrSafe(array, -304)) {
                XmlElementUtil.addAttribute(font, "t0088", "字号", String.valueOf(styleManager.getFontSize(attr)));
                has = true;
            }
            String s;
            // Mode 2 resolves colours and schemes, other modes write an explicit colour, and in
            // mode 0 a run inside an open hyperlink with no colour gets a fixed colour constant.
            if (mode == 2 && (AttributeTextBuilder.hasAttribute(attr, -303, context)
                    || AttributeTextBuilder.hasAttribute(attr, -7, context))) {
                com.android.a.a.g colorValue = this.resolveColor(attr, parentAttr, false);
                if (colorValue != null) {
                    s = ColorUtil.toColorString(colorValue);
                    XmlElementUtil.addAttribute(font, "t0088", "颜色", s);
                    has = true;
                }
            } else if (AttributeTextBuilder.containsAttrSafe(array, -303)) {
                s = ColorUtil.toColorString(styleManager.getFontColor(attr));
                XmlElementUtil.addAttribute(font, "t0088", "颜色", s);
                has = true;
            } else if (mode == 0 && defaultStyle) {
                s = ColorUtil.toColorString(com.android.a.a.g.A);
                XmlElementUtil.addAttribute(font, "t0088", "颜色", s);
                has = true;
            }
            if (!has)
                font.detach();

            if (AttributeTextBuilder.containsAttrSafe(array, -306)) {
                XmlElementUtil.addBooleanAttr(parent, "粗体", "t0089", "值", styleManager.isBold(attr));
            }

            if (AttributeTextBuilder.containsAttrSafe(array, -305)) {
                XmlElementUtil.addBooleanAttr(parent, "斜体", "t0090", "值", styleManager.isItalic(attr));
            }

            if (AttributeTextBuilder.containsAttrSafe(array, -287)) {
                Element highlight = XmlElementUtil.addChildElementWithAttr(parent, "突出显示", "t0091", "颜色");
                s = ColorUtil.toColorString(styleManager.getHighlightColor(attr));
                XmlElementUtil.addAttribute(highlight, "t0091", "颜色", s);
            }

            this.writeBorders(parent, attr, 2);

            this.writeShading(parent, attr, 2);

            if (AttributeTextBuilder.containsAttrSafe(array, -298)) {
                Element strike = XmlElementUtil.addChildElementWithAttr(parent, "删除线", "t0094", "类型");
                int strikeType = styleManager.getStrikeType(attr);
                if (strikeType < 0 || strikeType > 2)
                    strikeType = 0;
                s = UofConstants.underlineTypes[strikeType];
                XmlElementUtil.addAttribute(strike, "t0094", "类型", s);
            }
            Element e;
            // Underline type and colour come from the run. When the run sets only an underline
            // colour, the type comes from the parent. In mode 0, a run inside an open hyperlink
            // with nothing set gets a default underline with auto colour.
            if (AttributeTextBuilder.containsAttrSafe(array, -301)) {
                e = XmlElementUtil.addChildElementWithAttr(parent, "下划线", "t0095", "线型 虚实 颜色 字下划线");
                int underlineType = styleManager.getUnderlineType(attr);
                if (underlineType >= 0 && underlineType < 18) {
                    writeLineType(e, underlineType);
                }
                if (mode == 2 && (AttributeTextBuilder.hasAttribute(attr, -299, context)
                        || AttributeTextBuilder.hasAttribute(attr, -266, context))) {
                    com.android.a.a.g colorValue = this.resolveColor(attr, parentAttr, true);
                    if (colorValue != null) {
                        s = ColorUtil.toColorString(colorValue);
                        XmlElementUtil.addAttribute(e, "t0095", "颜色", s);
                    }
                } else if (AttributeTextBuilder.containsAttrSafe(array, -299)) {
                    s = ColorUtil.toColorString(styleManager.getUnderlineColor(attr));
                    XmlElementUtil.addAttribute(e, "t0095", "颜色", s);
                }
                if (underlineType == 1) {
                    XmlElementUtil.addAttribute(e, "t0095", "字下划线", "true");
                }
            } else if (AttributeTextBuilder.containsAttrSafe(array, -299) || AttributeTextBuilder.containsAttrSafe(array, -266)) {
                e = XmlElementUtil.addChildElementWithAttr(parent, "下划线", "t0095", "线型 虚实 颜色 字下划线");
                int underlineType = styleManager.getUnderlineType(parentAttr);
                if (underlineType >= 0 && underlineType < 18) {
                    writeLineType(e, underlineType);
                }
                if (mode == 2) {
                    com.android.a.a.g colorValue = this.resolveColor(attr, parentAttr, true);
                    if (colorValue != null) {
                        s = ColorUtil.toColorString(colorValue);
                        XmlElementUtil.addAttribute(e, "t0095", "颜色", s);
                    }
                } else {
                    if (AttributeTextBuilder.containsAttrSafe(array, -299)) {
                        s = ColorUtil.toColorString(styleManager.getUnderlineColor(attr));
                        XmlElementUtil.addAttribute(e, "t0095", "颜色", s);
                    }
                }
                if (underlineType == 1) {
                    XmlElementUtil.addAttribute(e, "t0095", "字下划线", "true");
                }
            } else if (mode == 0) {
                if (defaultStyle) {
                    e = XmlElementUtil.addChildElementWithAttr(parent, "下划线", "t0095", "线型 虚实 颜色 字下划线");
                    XmlElementUtil.addAttribute(e, "t0095", "线型", UofConstants.borderStyles[1]);
                    XmlElementUtil.addAttribute(e, "t0095", "颜色", "auto");
                }
            }

            if (AttributeTextBuilder.containsAttrSafe(array, -279)) {
                Element emphasis = XmlElementUtil.addChildElementWithAttr(parent, "着重号", "t0096", "类型 字着重号");
                int emphasisType = styleManager.hasEmphasisMark(attr);
                if (emphasisType < 0 || emphasisType > 1)
                    emphasisType = 0;
                s = UofConstants.emphasisMarks[emphasisType];
                XmlElementUtil.addAttribute(emphasis, "t0096", "类型", s);
            }

            if (AttributeTextBuilder.containsAttrSafe(array, -294)) {
                XmlElementUtil.addBooleanAttr(parent, "隐藏文字", "t0097", "值", styleManager.isHidden(attr));
            }

            // The hollow, relief and shadow elements depend on the run's decoration type combined
            // with the parent's. E.g. run type 2 with parent type 1 writes hollow true and shadow
            // false.
            if (AttributeTextBuilder.containsAttrSafe(array, -296)) {
                short[] parentAttrs = parentAttr.getAttributes(context);
                int decorateType = styleManager.getDecorateType(attr);
                Element e1;
                // 按自身与父级的修饰类型组合写出空心、浮雕、阴影
                switch (decorateType) {
                    case 2:
                        if (AttributeTextBuilder.containsAttrSafe(parentAttrs, -296)) {
                            decorateType = styleManager.getDecorateType(parentAttr);
                            switch (decorateType) {
                                case 1:
                                    XmlElementUtil.addBooleanAttr(parent, "空心", "t0098", "值", true);
                                    XmlElementUtil.addBooleanAttr(parent, "阴影", "t0100", "值", false);
                                    break;
                                case 3:
                                    XmlElementUtil.addBooleanAttr(parent, "阴影", "t0100", "值", false);
                                    break;
                                case 8:
                                case 4:
                                    XmlElementUtil.addBooleanAttr(parent, "空心", "t0098", "值", true);
                                    e1 = XmlElementUtil.addChildElementWithAttr(parent, "浮雕", "t0099", "类型");
                                    s = UofConstants.reliefEffects[2];
                                    XmlElementUtil.addAttribute(e1, "t0099", "类型", s);
                                    break;
                                default:
                                    XmlElementUtil.addBooleanAttr(parent, "空心", "t0098", "值", true);
                            }
                        } else {
                            XmlElementUtil.addBooleanAttr(parent, "空心", "t0098", "值", true);
                        }
                        break;
                    case 1:
                        if (AttributeTextBuilder.containsAttrSafe(parentAttrs, -296)) {
                            decorateType = styleManager.getDecorateType(parentAttr);
                            switch (decorateType) {
                                case 2:
                                    XmlElementUtil.addBooleanAttr(parent, "空心", "t0098", "值", false);
                                    XmlElementUtil.addBooleanAttr(parent, "阴影", "t0100", "值", true);
                                    break;
                                case 3:
                                    XmlElementUtil.addBooleanAttr(parent, "空心", "t0098", "值", false);
                                    break;
                                case 8:
                                case 4:
                                    XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(parent, "浮雕", "t0099", "类型"), "t0099", "类型",
                                            UofConstants.reliefEffects[2]);
                                    XmlElementUtil.addBooleanAttr(parent, "阴影", "t0100", "值", true);
                                    break;
                                default:
                                    XmlElementUtil.addBooleanAttr(parent, "阴影", "t0100", "值", true);
                            }
                        } else {
                            XmlElementUtil.addBooleanAttr(parent, "阴影", "t0100", "值", true);
                        }
                        break;
                    case 3:
                        if (!AttributeTextBuilder.hasAttribute(parentAttr, -296, context)) {
                            XmlElementUtil.addBooleanAttr(parent, "空心", "t0098", "值", true);
                            XmlElementUtil.addBooleanAttr(parent, "阴影", "t0100", "值", true);
                        } else {
                            decorateType = styleManager.getDecorateType(parentAttr);
                            switch (decorateType) {
                                case 2:
                                    XmlElementUtil.addBooleanAttr(parent, "阴影", "t0100", "值", true);
                                    break;
                                case 1:
                                    XmlElementUtil.addBooleanAttr(parent, "空心", "t0098", "值", true);
                                    break;
                                case 8:
                                case 4:
                                    XmlElementUtil.addBooleanAttr(parent, "空心", "t0098", "值", true);
                                    XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(parent, "浮雕", "t0099", "类型"), "t0099", "类型",
                                            UofConstants.reliefEffects[2]);
                                    XmlElementUtil.addBooleanAttr(parent, "阴影", "t0100", "值", true);
                                    break;
                                default:
                                    XmlElementUtil.addBooleanAttr(parent, "空心", "t0098", "值", true);
                                    XmlElementUtil.addBooleanAttr(parent, "阴影", "t0100", "值", true);
                            }
                        }
                        break;
                    case 8:
                        if (AttributeTextBuilder.containsAttrSafe(parentAttrs, -296)) {
                            decorateType = styleManager.getDecorateType(parentAttr);
                            switch (decorateType) {
                                case 2:
                                    XmlElementUtil.addBooleanAttr(parent, "空心", "t0098", "值", false);
                                    e1 = XmlElementUtil.addChildElementWithAttr(parent, "浮雕", "t0099", "类型");
                                    s = UofConstants.reliefEffects[1];
                                    XmlElementUtil.addAttribute(e1, "t0099", "类型", s);
                                    break;
                                case 1:
                                    XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(parent, "浮雕", "t0099", "类型"), "t0099", "类型",
                                            UofConstants.reliefEffects[1]);
                                    XmlElementUtil.addBooleanAttr(parent, "阴影", "t0100", "值", false);
                                    break;
                                case 3:
                                    XmlElementUtil.addBooleanAttr(parent, "空心", "t0098", "值", false);
                                    XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(parent, "浮雕", "t0099", "类型"), "t0099", "类型",
                                            UofConstants.reliefEffects[1]);
                                    XmlElementUtil.addBooleanAttr(parent, "阴影", "t0100", "值", false);
                                    break;
                                default:
                                    e1 = XmlElementUtil.addChildElementWithAttr(parent, "浮雕", "t0099", "类型");
                                    s = UofConstants.reliefEffects[1];
                                    XmlElementUtil.addAttribute(e1, "t0099", "类型", s);
                            }
                        } else {
                            e1 = XmlElementUtil.addChildElementWithAttr(parent, "浮雕", "t0099", "类型");
                            s = UofConstants.reliefEffects[1];
                            XmlElementUtil.addAttribute(e1, "t0099", "类型", s);
                        }
                        break;
                    case 4:
                        if (AttributeTextBuilder.containsAttrSafe(parentAttrs, -296)) {
                            decorateType = styleManager.getDecorateType(parentAttr);
                            switch (decorateType) {
                                case 2:
                                    XmlElementUtil.addBooleanAttr(parent, "空心", "t0098", "值", false);
                                    XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(parent, "浮雕", "t0099", "类型"), "t0099", "类型",
                                            UofConstants.reliefEffects[0]);
                                    break;
                                case 1:
                                    XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(parent, "浮雕", "t0099", "类型"), "t0099", "类型",
                                            UofConstants.reliefEffects[0]);
                                    XmlElementUtil.addBooleanAttr(parent, "阴影", "t0100", "值", false);
                                    break;
                                case 3:
                                    XmlElementUtil.addBooleanAttr(parent, "空心", "t0098", "值", false);
                                    XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(parent, "浮雕", "t0099", "类型"), "t0099", "类型",
                                            UofConstants.reliefEffects[0]);
                                    XmlElementUtil.addBooleanAttr(parent, "阴影", "t0100", "值", false);
                                    break;
                                default:
                                    e1 = XmlElementUtil.addChildElementWithAttr(parent, "浮雕", "t0099", "类型");
                                    s = UofConstants.reliefEffects[0];
                                    XmlElementUtil.addAttribute(e1, "t0099", "类型", s);
                            }
                        } else {
                            e1 = XmlElementUtil.addChildElementWithAttr(parent, "浮雕", "t0099", "类型");
                            s = UofConstants.reliefEffects[0];
                            XmlElementUtil.addAttribute(e1, "t0099", "类型", s);
                        }
                        break;
                    default:
                        if (AttributeTextBuilder.containsAttrSafe(parentAttrs, -296)) {
                            decorateType = styleManager.getDecorateType(parentAttr);
                            switch (decorateType) {
                                case 2:
                                    XmlElementUtil.addBooleanAttr(parent, "空心", "t0098", "值", false);
                                    break;
                                case 1:
                                    XmlElementUtil.addBooleanAttr(parent, "阴影", "t0100", "值", false);
                                    break;
                                case 3:
                                    XmlElementUtil.addBooleanAttr(parent, "空心", "t0098", "值", false);
                                    XmlElementUtil.addBooleanAttr(parent, "阴影", "t0100", "值", false);
                                    break;
                                case 8:
                                case 4:
                                    e1 = XmlElementUtil.addChildElementWithAttr(parent, "浮雕", "t0099", "类型");
                                    s = UofConstants.reliefEffects[2];
                                    XmlElementUtil.addAttribute(e1, "t0099", "类型", s);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                }

            }

            if (AttributeTextBuilder.containsAttrSafe(array, -295)) {

                int caseType = styleManager.getCapsType(attr);
                if (caseType < 0 || caseType > 2)
                    caseType = 0;

                s = UofConstants.fontCaseModes[caseType];
                XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(parent, "醒目字体", "t0101", "类型"), "t0101", "类型", s);
            }

            // A position type of 2 negates the value; the element text is the value followed by "
            // 100".
            if (AttributeTextBuilder.containsAttrSafe(array, -292)) {
                int type = styleManager.getCharPositionType(attr);
                float f = styleManager.getCharPosition(attr);
                if (type == 2) {
                    f = -f;
                }
                XmlElementUtil.addText(XmlElementUtil.addChildElement(parent, "位置", "t0102"), Float.toString(f) + " 100");
            }

            // Zoom is written as a whole percentage, so 1.5 gives 150.
            if (AttributeTextBuilder.containsAttrSafe(array, -290)) {
                float f = styleManager.getCharZoom(attr);
                XmlElementUtil.addText(XmlElementUtil.addChildElement(parent, "缩放", "t0103"), Integer.toString((int) (f * 100)));
            }

            if (AttributeTextBuilder.containsAttrSafe(array, -293)) {
                int type = styleManager.getCharSpaceType(attr);
                float f = styleManager.getCharSpace(attr);
                if (type == 2) {
                    f = -f;
                }
                XmlElementUtil.addText(XmlElementUtil.addChildElement(parent, "字符间距", "t0104"), Float.toString(f));
            }

            if (AttributeTextBuilder.containsAttrSafe(array, -288)) {
                float f = styleManager.getAutoSpaceFontSize(attr);
                XmlElementUtil.addText(XmlElementUtil.addChildElement(parent, "调整字间距", "t0105"), Float.toString(f));
            }

            if (AttributeTextBuilder.containsAttrSafe(array, -289)) {
                boolean b = styleManager.isCharSnapToGrid(attr);
                XmlElementUtil.addBooleanAttr(parent, "字符对齐网格", "t0106", "值", b);
            }

            if (AttributeTextBuilder.containsAttrSafe(array, -297)) {
                e = XmlElementUtil.addChildElementWithAttr(parent, "上下标", "t0205", "值");
                int orientation = styleManager.getScriptType(attr);
                if (orientation < 0 || orientation > 2) {
                    orientation = 0;
                }
                s = UofConstants.scriptPositions[orientation];
                XmlElementUtil.addAttribute(e, "t0205", "值", s);
            }

            if (inGraphicBlock) {
                if (mode == 2) {
                    if (AttributeTextBuilder.containsAttrSafe(array, -7)) {
                        int schemeIdx = styleManager.getFontColorScheme(attr);
                        if (schemeIdx >= 0 && schemeIdx <= 7) {
                            if (colorSchemeRoot == null) {
                                colorSchemeRoot = addExtension("简报制作样式中的颜色索引");
                            }
                            Element colorRef = XmlElementUtil.addChildElementWithAttr(colorSchemeRoot, "句属性", "w0027", "引用 序号");
                            XmlElementUtil.addAttribute(colorRef, "w0027", "引用", currentName);
                            e = XmlElementUtil.addChildElementWithAttr(colorRef, "颜色索引", "w0030", "值");
                            XmlElementUtil.addAttribute(e, "w0030", "值", Integer.toString(schemeIdx));
                        }
                    }
                }
            } else {
                if (mode == 1 || mode == 2) {
                    // A double-line run with an explicit id records it in doublelineIdPool. Other
                    // double-line runs take the generated id, which advances when the bracket type
                    // changes and skips recorded ids. A run without double-line advances it too,
                    // so only adjacent runs share an id.
                    if (styleManager.getDoubleline(attr) > 0) {
                        Element e1 = XmlElementUtil.addChildElementWithAttr(parent, "双行合一", "t0214", "标识符 前置字符 后置字符");
                        int kuoHaoType = styleManager.getKuoHaoType(attr);
                        if (AttributeTextBuilder.containsAttrSafe(array, -489)) {
                            int id = styleManager.getDoublelineID(attr);
                            XmlElementUtil.addAttribute(e1, "t0214", "标识符", Integer.toString(id));
                            doublelineIdPool.append(id);
                        } else {
                            if ((kuoHaoType != lastId)) {
                                kuoHaoId++;
                                lastId = kuoHaoType;
                            }
                            while (doublelineIdPool.contains(kuoHaoId)) {
                                kuoHaoId++;
                            }
                            XmlElementUtil.addAttribute(e1, "t0214", "标识符", Integer.toString(kuoHaoId));
                        }

                        // Brackets are written only for types 1 to 4.
                        if (kuoHaoType > 0 && kuoHaoType <= 4) {
                            XmlElementUtil.addAttribute(e1, "t0214", "前置字符", UofConstants.openingBrackets[kuoHaoType]);
                            XmlElementUtil.addAttribute(e1, "t0214", "后置字符", UofConstants.closingBrackets[kuoHaoType]);
                        }
                    } else {
                        kuoHaoId++;
                    }

                    if (mode == 1) {
                        Element adjustRef = null;
                        boolean has2 = false;

                        // A run with the same adjust width as the last one shares its id. A run
                        // without the attribute advances the id, so separated runs get new ids.
                        if (AttributeTextBuilder.containsAttrSafe(attr.getOtherAttr(), 16428)) {
                            short adjustWidth = styleManager.getTextAdjustWidth(attr);
                            if (adjustWidth > 0) {
                                has2 = true;
                                adjustRef = XmlElementUtil.addChildElementWithAttr(null, "调整宽度", "w0029", "标识符 宽度");
                                if (adjustWidth == lastAdjustWidth) {
                                    XmlElementUtil.addAttribute(adjustRef, "w0029", "标识符", Integer.toString(adjustWidthId));
                                } else {
                                    adjustWidthId++;
                                    XmlElementUtil.addAttribute(adjustRef, "w0029", "标识符", Integer.toString(adjustWidthId));
                                    lastAdjustWidth = adjustWidth;
                                }
                                XmlElementUtil.addAttribute(adjustRef, "w0029", "宽度", Integer.toString(adjustWidth));
                            }
                        } else {
                            adjustWidthId++;
                            lastAdjustWidth = 0;
                        }
                        // The extension entry refers to the paragraph id and the sentence's
                        // sequence number.
                        if (has2) {
                            if (ownerElement == null) {
                                ownerElement = addExtension(null);
                            }
                            Element e1 = XmlElementUtil.addChildElementWithAttr(ownerElement, "句属性", "w0027", "引用 序号");
                            XmlElementUtil.addAttribute(e1, "w0027", "引用", currentName);
                            XmlElementUtil.addAttribute(e1, "w0027", "序号", Integer.toString(elementCount2));
                            if (adjustRef != null) {
                                e1.add(adjustRef);
                            }
                        }

                    } else {
                        int schemeIdx;
                        Element colorRef = null;
                        boolean has3 = false;

                        if (AttributeTextBuilder.containsAttrSafe(array, -7) && (schemeIdx = styleManager.getFontColorScheme(attr)) >= 0 && schemeIdx <= 7) {
                            has3 = true;
                            colorRef = XmlElementUtil.addChildElementWithAttr(null, "颜色索引", "w0030", "值");
                            XmlElementUtil.addAttribute(colorRef, "w0030", "值", Integer.toString(schemeIdx));
                        }
                        if (has3) {
                            if (ownerElement == null) {
                                ownerElement = addExtension(null);
                            }
                            Element e1 = XmlElementUtil.addChildElementWithAttr(ownerElement, "句属性", "w0027", "引用 序号");
                            XmlElementUtil.addAttribute(e1, "w0027", "引用", currentName);
                            XmlElementUtil.addAttribute(e1, "w0027", "序号", Integer.toString(elementCount2));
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

    /**
     * Writes the paragraph property children: outline level, alignment, indents, line spacing,
     * spacing, numbering, flag values, borders, shading, tab stops and layout flags. Most children
     * appear only when the attribute is set on the paragraph itself, while mode 0 always writes
     * alignment. Failures are logged.
     */
    protected void writeParaProperties(final Element element, final AttributeSet2 set, final String styleId) {
        try {
            final short[] attributes = set.getAttributes(this.context);
            // Mode 2 always writes the outline level, using 0 outside 0 to 8. Other modes write
            // the stored level minus one, or 9 outside that range; e.g. a stored 1 gives 0.
            if (this.mode == 2) {
                final Element outlineElement = XmlElementUtil.addChildElement(element, "\u5927\u7eb2\u7ea7\u522b", "t0054");
                final int paraLevel = this.styleManager.getParaLevel(set);
                if (paraLevel < 0 || paraLevel > 8) {
                    XmlElementUtil.addText(outlineElement, "0");
                }
                else {
                    XmlElementUtil.addText(outlineElement, Integer.toString(paraLevel));
                }
            }
            else if (AttributeTextBuilder.containsAttrSafe(attributes, -328)) {
                final Element outlineElement = XmlElementUtil.addChildElement(element, "\u5927\u7eb2\u7ea7\u522b", "t0054");
                final int paraLevel = this.styleManager.getParaLevel(set) - 1;
                String levelText;
                if (paraLevel >= 0 && paraLevel <= 8) {
                    levelText = Integer.toString(paraLevel);
                }
                else {
                    levelText = "9";
                }
                XmlElementUtil.addText(outlineElement, levelText);
            }
            int paraAlignType = -1;
            if (this.mode == 0) {
                paraAlignType = this.styleManager.getParaAlignType(set);
            }
            else if (AttributeTextBuilder.containsAttrSafe(attributes, -329)) {
                paraAlignType = this.styleManager.getParaAlignType(set);
            }
            int chineseAlignType = -1;
            if (AttributeTextBuilder.containsAttrSafe(attributes, -317)) {
                chineseAlignType = this.styleManager.getChineseAlignType(set);
            }
            // The alignment element appears when either value is set; a value outside 0 to 4
            // leaves out its attribute.
            if (paraAlignType != -1 || chineseAlignType != -1) {
                final Element alignElement = XmlElementUtil.addChildElementWithAttr(element, "\u5bf9\u9f50", "t0055", "\u6c34\u5e73\u5bf9\u9f50 \u6587\u5b57\u5bf9\u9f50");
                if (paraAlignType >= 0 && paraAlignType <= 4) {
                    XmlElementUtil.addAttribute(alignElement, "t0055", "\u6c34\u5e73\u5bf9\u9f50", UofConstants.distributedAlignments[paraAlignType]);
                }
                if (chineseAlignType >= 0 && chineseAlignType <= 4) {
                    XmlElementUtil.addAttribute(alignElement, "t0055", "\u6587\u5b57\u5bf9\u9f50", UofConstants.textAnchors[chineseAlignType]);
                }
            }
            // the paragraph hides a bullet that its style shows: indents and numbering are written anyway
            final boolean forceBulletOutput = AttributeTextBuilder.containsAttrSafe(attributes, -312) && this.styleManager.isHideBulletNumber(attributes) && !this.styleManager.isHideBulletNumber(this.currentStyle);
            final Element indentElement = XmlElementUtil.addChildElement(element, "\u7f29\u8fdb", "t0056");
            // Character-based left indents go to t0186 and absolute ones to t0185.
            if (AttributeTextBuilder.containsAttrSafe(attributes, -327) || forceBulletOutput) {
                final Element leftElement = XmlElementUtil.addChildElement(indentElement, "\u5de6", "t0182");
                final float paraLeftIndent = this.styleManager.getParaLeftIndent(set);
                if (this.styleManager.isParaLeftIndentByChar(set)) {
                    XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(leftElement, "\u76f8\u5bf9", "t0186", "\u503c"), "t0186", "\u503c", Float.toString(paraLeftIndent));
                }
                else {
                    XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(leftElement, "\u7edd\u5bf9", "t0185", "\u503c"), "t0185", "\u503c", Float.toString(paraLeftIndent));
                }
            }
            if (AttributeTextBuilder.containsAttrSafe(attributes, -326)) {
                final Element rightElement = XmlElementUtil.addChildElement(indentElement, "\u53f3", "t0183");
                final float paraRightIndent = this.styleManager.getParaRightIndent(set);
                if (this.styleManager.isParaRightIndentByChar(set)) {
                    XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(rightElement, "\u76f8\u5bf9", "t0188", "\u503c"), "t0188", "\u503c", Float.toString(paraRightIndent));
                }
                else {
                    XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(rightElement, "\u7edd\u5bf9", "t0187", "\u503c"), "t0187", "\u503c", Float.toString(paraRightIndent));
                }
            }
            if (AttributeTextBuilder.containsAttrSafe(attributes, -325) || forceBulletOutput) {
                final Element firstLineElement = XmlElementUtil.addChildElement(indentElement, "\u9996\u884c", "t0184");
                final int specialIndentType = this.styleManager.getParaSpecialIndentType(set);
                float paraSpecialIndentValue = this.styleManager.getParaSpecialIndentValue(set);
                // Hanging indents (type 2) are written as negative values.
                if (specialIndentType == 2) {
                    paraSpecialIndentValue = -paraSpecialIndentValue;
                }
                if (this.styleManager.isParaSpecialIndentByChar(set)) {
                    XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(firstLineElement, "\u76f8\u5bf9", "t0190", "\u503c"), "t0190", "\u503c", Float.toString(paraSpecialIndentValue));
                }
                else {
                    XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(firstLineElement, "\u7edd\u5bf9", "t0189", "\u503c"), "t0189", "\u503c", Float.toString(paraSpecialIndentValue));
                }
            }
            // The indent container is detached when no side was written.
            if (indentElement.elements().size() == 0) {
                indentElement.detach();
            }
            if (AttributeTextBuilder.containsAttrSafe(attributes, -322) || AttributeTextBuilder.containsAttrSafe(attributes, -321)) {
                final int lineSpaceType = this.styleManager.getParaLineSpaceType(set);
                final float paraLineSpaceValue = this.styleManager.getParaLineSpaceValue(set);
                final Element lineSpaceElement = XmlElementUtil.addChildElementWithAttr(element, "\u884c\u8ddd", "t0057", "\u7c7b\u578b \u503c");
                String value;
                // Type 1 is 1.5 lines, 2 is double, 3 is at least the value, 4 is fixed, 5 is a
                // multiple given by the value, and any other type is single spacing.
                if (lineSpaceType == 1) {
                    XmlElementUtil.addAttribute(lineSpaceElement, "t0057", "\u7c7b\u578b", "multi-lines");
                    value = "1.5";
                }
                else if (lineSpaceType == 2) {
                    XmlElementUtil.addAttribute(lineSpaceElement, "t0057", "\u7c7b\u578b", "multi-lines");
                    value = "2";
                }
                else if (lineSpaceType == 3) {
                    XmlElementUtil.addAttribute(lineSpaceElement, "t0057", "\u7c7b\u578b", "at-least");
                    value = Float.toString(paraLineSpaceValue);
                }
                else if (lineSpaceType == 4) {
                    XmlElementUtil.addAttribute(lineSpaceElement, "t0057", "\u7c7b\u578b", "fixed");
                    value = Float.toString(paraLineSpaceValue);
                }
                else if (lineSpaceType == 5) {
                    XmlElementUtil.addAttribute(lineSpaceElement, "t0057", "\u7c7b\u578b", "multi-lines");
                    value = Float.toString(paraLineSpaceValue);
                }
                else {
                    XmlElementUtil.addAttribute(lineSpaceElement, "t0057", "\u7c7b\u578b", "multi-lines");
                    value = "1";
                }
                XmlElementUtil.addAttribute(lineSpaceElement, "t0057", "\u503c", value);
            }
            final Element spacingElement = XmlElementUtil.addChildElement(element, "\u6bb5\u95f4\u8ddd", "t0058");
            boolean hasSpacing = false;
            if (AttributeTextBuilder.containsAttrSafe(attributes, -324)) {
                hasSpacing = true;
                final Element beforeElement = XmlElementUtil.addChildElement(spacingElement, "\u6bb5\u524d\u8ddd", "t0196");
                // Auto spacing writes an empty auto child; otherwise negative spacing is written
                // as 0.
                if (AttributeTextBuilder.containsAttrSafe(attributes, -309) && this.styleManager.getParaIsBeforeSpaceAuto(set)) {
                    XmlElementUtil.addChildElement(beforeElement, "\u81ea\u52a8", "t0198");
                }
                else {
                    float paraBeforeSpace = this.styleManager.getParaBeforeSpace(set);
                    if (paraBeforeSpace < 0.0f) {
                        paraBeforeSpace = 0.0f;
                    }
                    if (this.styleManager.isParaBeforeSpaceByChar(set)) {
                        XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(beforeElement, "\u76f8\u5bf9\u503c", "t0200", "\u503c"), "t0200", "\u503c", Float.toString(paraBeforeSpace));
                    }
                    else {
                        XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(beforeElement, "\u7edd\u5bf9\u503c", "t0199", "\u503c"), "t0199", "\u503c", Float.toString(paraBeforeSpace));
                    }
                }
            }
            if (AttributeTextBuilder.containsAttrSafe(attributes, -323)) {
                hasSpacing = true;
                final Element afterElement = XmlElementUtil.addChildElement(spacingElement, "\u6bb5\u540e\u8ddd", "t0197");
                if (AttributeTextBuilder.containsAttrSafe(attributes, -308) && this.styleManager.getParaIsAfterSpaceAuto(set)) {
                    XmlElementUtil.addChildElement(afterElement, "\u81ea\u52a8", "t0201");
                }
                else {
                    float paraAfterSpace = this.styleManager.getParaAfterSpace(set);
                    if (paraAfterSpace < 0.0f) {
                        paraAfterSpace = 0.0f;
                    }
                    if (this.styleManager.isParaAfterSpaceByChar(set)) {
                        XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(afterElement, "\u76f8\u5bf9\u503c", "t0203", "\u503c"), "t0203", "\u503c", Float.toString(paraAfterSpace));
                    }
                    else {
                        XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(afterElement, "\u7edd\u5bf9\u503c", "t0202", "\u503c"), "t0202", "\u503c", Float.toString(paraAfterSpace));
                    }
                }
            }
            if (!hasSpacing) {
                spacingElement.detach();
            }
            // Numbering is written when the paragraph sets a list or a level, or when
            // forceBulletOutput holds.
            if (AttributeTextBuilder.containsAttrSafe(attributes, -10) || AttributeTextBuilder.containsAttrSafe(attributes, -54) || forceBulletOutput) {
                int bnIndex = this.styleManager.getBNIndex(set);
                final RangeStyle numberingList = (RangeStyle)this.document2.getObject(52, bnIndex);
                int bnLevelValue;
                // start value of a restarted list, -1 when the list is not restarted here
                int startNumber;
                // The paragraph's own list is used when it exists. A hidden number writes level 0,
                // and a level outside 0 to 8 also writes level 0, without a restart.
                if (bnIndex > -1 && numberingList != null) {
                    if (!this.styleManager.isHideBulletNumber(attributes)) {
                        byte bnLevel = this.styleManager.getBNLevel(attributes);
                        if (bnLevel >= 0 && bnLevel <= 8) {
                            // Only compact lists restart, and only on the first paragraph seen for
                            // that list. The start number comes from the level record, with
                            // negatives becoming 0.
                            if (numberingList.isCompact()) {
                                if (this.bulletSet == null) {
                                    this.bulletSet = new IntArrayList();
                                }
                                // only the first paragraph of a list carries the restart
                                if (!this.bulletSet.contains(bnIndex)) {
                                    this.bulletSet.add(bnIndex);
                                    final emo.simpletext.style.TextStyle numberingLevel = (emo.simpletext.style.TextStyle)this.document2.getObject(bnLevel + 53, bnIndex);
                                    if (numberingLevel != null) {
                                        final int startValue = numberingLevel.getLevel(); // the list level's start number, as BNUtility.getListText reads the same level record (level + 53, list index) with getLevel
                                        startNumber = startValue < 0 ? 0 : startValue;
                                    }
                                    else {
                                        startNumber = -1;
                                    }
                                }
                                else {
                                    startNumber = -1;
                                }
                            }
                            else {
                                startNumber = -1;
                            }
                        }
                        else {
                            bnLevel = -1;
                            startNumber = -1;
                        }
                        bnLevelValue = bnLevel + 1;
                    }
                    else {
                        startNumber = -1;
                        bnLevelValue = 0;
                    }
                }
                else {
                    // Otherwise the style's list is used, unless the style hides it or the list no
                    // longer exists.
                    if (!this.styleManager.isHideBulletNumber(this.currentStyle)) {
                        bnIndex = this.styleManager.getBNIndex(this.currentStyle);
                        if (bnIndex > -1 && this.document2.getObject(52, bnIndex) == null) {
                            bnIndex = -1;
                        }
                    }
                    startNumber = -1;
                    bnLevelValue = 0;
                }
                // Lists get bn ids in first-seen order: lists 7, 3, 7 give bn0, bn1, bn0. The map
                // is recreated as long as no list has been registered.
                if (bnIndex > -1) {
                    if (this.autoNumberCount == 0) {
                        this.bulletIndexMap = new IntArrayList();
                    }
                    int index;
                    if (-1 == (index = this.bulletIndexMap.indexOf(bnIndex))) {
                        this.bulletIndexMap.append(bnIndex);
                        index = this.autoNumberCount++;
                    }
                    final Element numberingElement = XmlElementUtil.addChildElementWithAttr(element, "\u81ea\u52a8\u7f16\u53f7\u4fe1\u606f", "t0059", "\u7f16\u53f7\u5f15\u7528 \u7f16\u53f7\u7ea7\u522b \u91cd\u65b0\u7f16\u53f7 \u8d77\u59cb\u7f16\u53f7");
                    XmlElementUtil.addAttribute(numberingElement, "t0059", "\u7f16\u53f7\u5f15\u7528", "bn" + index);
                    XmlElementUtil.addAttribute(numberingElement, "t0059", "\u7f16\u53f7\u7ea7\u522b", Integer.toString(bnLevelValue));
                    if (startNumber > -1) {
                        XmlElementUtil.addAttribute(numberingElement, "t0059", "\u91cd\u65b0\u7f16\u53f7", Boolean.toString(true));
                        XmlElementUtil.addAttribute(numberingElement, "t0059", "\u8d77\u59cb\u7f16\u53f7", Integer.toString(startNumber));
                    }
                }
            }
            // The following flags come from bit masks in attributes -318, -319 and -320 and are
            // written only when their bit is set.
            if (AttributeTextBuilder.hasAttrMask(attributes, -319, 64)) {
                XmlElementUtil.addText(XmlElementUtil.addChildElement(element, "\u5b64\u884c\u63a7\u5236", "t0060"), this.styleManager.isIsolatedParaControl(set) ? "1" : "0");
            }
            if (AttributeTextBuilder.hasAttrMask(attributes, -319, 128)) {
                XmlElementUtil.addBooleanAttr(element, "\u6bb5\u4e2d\u4e0d\u5206\u9875", "t0062", "\u503c", this.styleManager.isNoNewPageInPara(set));
            }
            if (AttributeTextBuilder.hasAttrMask(attributes, -319, 256)) {
                XmlElementUtil.addBooleanAttr(element, "\u4e0e\u4e0b\u6bb5\u540c\u9875", "t0063", "\u503c", this.styleManager.isInSamePageWithNextPara(set));
            }
            if (AttributeTextBuilder.hasAttrMask(attributes, -319, 512)) {
                XmlElementUtil.addBooleanAttr(element, "\u6bb5\u524d\u5206\u9875", "t0064", "\u503c", this.styleManager.isNewPageBeforePara(set));
            }
            this.writeBorders(element, set, 1);
            this.writeShading(element, set, 1);
            this.writeTabStops(element, set);
            if (AttributeTextBuilder.hasAttrMask(attributes, -320, 32)) {
                XmlElementUtil.addBooleanAttr(element, "\u5bf9\u9f50\u7f51\u683c", "t0069", "\u503c", this.styleManager.isParaSnapToGrid(set));
            }
            if (AttributeTextBuilder.hasAttrMask(attributes, -319, 2048)) {
                XmlElementUtil.addBooleanAttr(element, "\u53d6\u6d88\u65ad\u5b57", "t0071", "\u503c", this.styleManager.isNoDispartWord(set));
            }
            if (AttributeTextBuilder.hasAttrMask(attributes, -319, 1024)) {
                XmlElementUtil.addBooleanAttr(element, "\u53d6\u6d88\u884c\u53f7", "t0072", "\u503c", this.styleManager.isNoLinenumber(set));
            }
            if (AttributeTextBuilder.hasAttrMask(attributes, -318, 128)) {
                XmlElementUtil.addBooleanAttr(element, "\u5141\u8bb8\u5355\u8bcd\u65ad\u5b57", "t0073", "\u503c", this.styleManager.isAllowEnglishNewLineInWord(set));
            }
            if (AttributeTextBuilder.hasAttrMask(attributes, -318, 256)) {
                XmlElementUtil.addBooleanAttr(element, "\u884c\u9996\u5c3e\u6807\u70b9\u63a7\u5236", "t0074", "\u503c", this.styleManager.isAllowPunctuationOverflow(set));
            }
            if (AttributeTextBuilder.hasAttrMask(attributes, -318, 512)) {
                XmlElementUtil.addBooleanAttr(element, "\u662f\u5426\u884c\u9996\u6807\u70b9\u538b\u7f29", "t0075", "\u503c", this.styleManager.isAllowLineStartPuncuationCompress(set));
            }
            if (AttributeTextBuilder.hasAttrMask(attributes, -318, 64)) {
                XmlElementUtil.addBooleanAttr(element, "\u4e2d\u6587\u4e60\u60ef\u9996\u5c3e\u5b57\u7b26", "t0076", "\u503c", this.styleManager.isControlStartEndChar(set));
            }
            if (AttributeTextBuilder.hasAttrMask(attributes, -318, 1024)) {
                XmlElementUtil.addBooleanAttr(element, "\u81ea\u52a8\u8c03\u6574\u4e2d\u82f1\u6587\u5b57\u7b26\u95f4\u8ddd", "t0077", "\u503c", this.styleManager.isAutoFitChineseEnglishSpace(set));
            }
            if (AttributeTextBuilder.hasAttrMask(attributes, -318, 2048)) {
                XmlElementUtil.addBooleanAttr(element, "\u81ea\u52a8\u8c03\u6574\u4e2d\u6587\u4e0e\u6570\u5b57\u95f4\u8ddd", "t0078", "\u503c", this.styleManager.isAutoFitChineseNumberSpace(set));
            }
            if (AttributeTextBuilder.hasAttrMask(attributes, -320, 16)) {
                XmlElementUtil.addBooleanAttr(element, "\u6709\u7f51\u683c\u81ea\u52a8\u8c03\u6574\u53f3\u7f29\u8fdb", "t0195", "\u503c", this.styleManager.isAutoFitRightIndentToGrid(set));
            }
            // Inside a graphic block in mode 1, this option goes to the shared extension element
            // and is referenced by styleId.
            if (this.inGraphicBlock && this.mode == 1 && AttributeTextBuilder.hasAttrMask(attributes, -320, 8)) {
                final Element noSpaceElement = XmlElementUtil.addChildElementWithAttr(this.ownerElement, "\u5728\u76f8\u540c\u6837\u5f0f\u7684\u6bb5\u843d\u95f4\u4e0d\u6dfb\u52a0\u7a7a\u683c", "w0002", "\u6bb5\u843d\u5f0f\u6837\u5f15\u7528 \u503c");
                XmlElementUtil.addAttribute(noSpaceElement, "w0002", "\u6bb5\u843d\u5f0f\u6837\u5f15\u7528", styleId);
                XmlElementUtil.addAttribute(noSpaceElement, "w0002", "\u503c", Boolean.toString(this.styleManager.isNoSpaceBetweenSamePara(set)));
            }
        }
        catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }
    
    /**
     * Writes a compose element without a paragraph id prefix.
     */
    public void writeCompose(final Element element, final ComposeElement composeElement) {
        this.writeComposeWithStyle(element, composeElement, (String)null);
    }
    
    /**
     * Saves the current state, loads the block's field marks and writes its paragraphs, then
     * restores the state. In mode 2, paragraph ids restart at 0 and s becomes their prefix.
     */
    public void writeComposeWithStyle(final Element element, final ComposeElement composeElement, final String s) {
        if (composeElement != null) {
            this.pushState(5);
            this.selectRange(composeElement.getStartOffset(this.context), composeElement.getEndOffset(this.context));
            if (this.mode == 2) {
                this.lastRowIndex = 0;
            }
            this.writeComposeRange(element, composeElement, s);
            this.restoreState();
        }
    }
    
    /**
     * Writes one u0032 link entry with all seven attributes; callers pass null for the slots they
     * do not use.
     */
    protected void writeHyperlink(final Element element, final String id, final String target, final String bookmark, final String styleRef, final String visitedStyleRef, final String tip, final String source) {
        final Element linkElement = XmlElementUtil.addChildElementWithAttr(element, "\u8d85\u7ea7\u94fe\u63a5", "u0032", "\u6807\u8bc6\u7b26 \u76ee\u6807 \u4e66\u7b7e \u5f0f\u6837\u5f15\u7528 \u5df2\u8bbf\u95ee\u5f0f\u6837\u5f15\u7528 \u63d0\u793a \u94fe\u6e90");
        XmlElementUtil.addAttribute(linkElement, "u0032", "\u6807\u8bc6\u7b26", id);
        XmlElementUtil.addAttribute(linkElement, "u0032", "\u76ee\u6807", target);
        XmlElementUtil.addAttribute(linkElement, "u0032", "\u4e66\u7b7e", bookmark);
        XmlElementUtil.addAttribute(linkElement, "u0032", "\u5f0f\u6837\u5f15\u7528", styleRef);
        XmlElementUtil.addAttribute(linkElement, "u0032", "\u5df2\u8bbf\u95ee\u5f0f\u6837\u5f15\u7528", visitedStyleRef);
        XmlElementUtil.addAttribute(linkElement, "u0032", "\u63d0\u793a", tip);
        XmlElementUtil.addAttribute(linkElement, "u0032", "\u94fe\u6e90", source);
    }
    
    /**
     * Writes a paragraph row without forcing an open hyperlink range to close in it.
     */
    protected void writeParagraphs(final Element element, final Object[] items, final int count, final EXMLWriter exmlWriter, final String s) {
        this.writeParagraph(element, items, count, exmlWriter, s, false);
    }
    
    /**
     * Writes one paragraph row: items[0] is the paragraph and items 1 to count - 1 are its leaves,
     * stopping at the first null. A paragraph marked as a table goes to writeTable instead.
     */
    protected void writeParagraph(final Element parent, final Object[] items, final int count, final EXMLWriter exmlWriter, final String currentName, final boolean closePendingRange) {
        if (items == null) {
            return;
        }
        try {
            if (items[0] == null) {
                return;
            }
            if (TableUtils.hasTableMarker((Paragraph)items[0], this.context)) {
                this.writeTable(parent, items, exmlWriter);
                return;
            }
            final Element paraElement = XmlElementUtil.addChildElementWithAttr(parent, "\u6bb5\u843d", "t0051", "\u6807\u8bc6\u7b26");
            // Mode 1 names paragraphs p0, p1, ...; mode 2 uses currentName plus graphc and the
            // counter when a prefix is given; mode 0 writes no id.
            if (this.mode == 1) {
                XmlElementUtil.addAttribute(paraElement, "t0051", "\u6807\u8bc6\u7b26", this.currentName = "p" + this.lastRowIndex++);
            }
            else if (this.mode == 2) {
                if (currentName != null) {
                    this.currentName = new StringBuffer(currentName).append("graphc").append(this.lastRowIndex++).toString();
                }
                else {
                    this.currentName = "p" + this.lastRowIndex++;
                }
                XmlElementUtil.addAttribute(paraElement, "t0051", "\u6807\u8bc6\u7b26", this.currentName);
            }
            final Paragraph paragraph = (ParagraphElement)items[0];
            this.paraAttributes = paragraph.getAttributes();
            boolean writeOwnStyle = true;
            final int[] revision = this.styleManager.getRevision(paragraph);
            if (revision != null) {
                final short[] attributesForFC = paragraph.getAttributesForFC(this.context);
                // revision type 17: the old paragraph style is written, followed by the revision and the new attributes
                if (revision[1] == 17) {
                    writeOwnStyle = false;
                    final short[] shorts = this.docHandle.getShorts(268435469, AttributeTextBuilder.getAttrValue(this.paraAttributes.getOtherAttr(), 16362));
                    this.writeParagraphStyle(paraElement, (shorts != null && shorts.length > 0) ? new SimpleAttributeSet(shorts) : new SimpleAttributeSet(DefaultAttrs.ATTRIBUTES), false);
                    this.writeRevisionStart(paraElement, revision[0] + 1, CellUtil.formatIsoDateTime(this.styleManager.getRevisionTime(revision, 0)), (byte)12);
                    final short[] mergedAttributes = AttributeTextBuilder.merge(attributesForFC, AttributeUtils.diffAttributes(attributesForFC, shorts, this.currentStyle.getAttributes(this.context), this.context));
                    this.writeParagraphStyle(paraElement, new SimpleAttributeSet(mergedAttributes), true);
                    this.writeBookmarkStart(paraElement, this.indentLevel);
                }
            }
            if (writeOwnStyle) {
                this.writeParagraphStyle(paraElement, this.paraAttributes, false);
            }
            // Per-paragraph counters restart, and the adjust-width and double-line ids advance so
            // runs of different paragraphs never share them.
            this.elementCount2 = 0;
            ++this.adjustWidthId;
            this.lastAdjustWidth = 0;
            ++this.kuoHaoId;
            long currOffset = paragraph.getStartOffset(this.context);
            Element element = paraElement;
            for (int i = 1; i < count; ++i) {
                if (items[i] == null) {
                    break;
                }
                final TextLeafElement textLeafElement = (TextLeafElement)items[i];
                // In mode 0 with revision marks, hidden field leaves are skipped and their length
                // is not added to the offset.
                if (this.mode != 0 || !this.hasRevisionMark || !ContentTypeUtil.getManager().getTextEditor(this.context.getAuxSheet(), 12).getDocument().getAttributeStyleManager().isFieldHidden(textLeafElement.getAttributes())) {
                    // marks the last leaf of the paragraph
                    if (i == count - 1 || items[i + 1] == null) {
                        this.hasShapes = true;
                    }
                    // writeNode may return a field code paragraph; later leaves go there until the
                    // field's separator or end switches output back.
                    element = this.writeNode(element, textLeafElement, currOffset, textLeafElement.getText());
                    currOffset += textLeafElement.length();
                }
            }
            this.hasShapes = false;
            if (exmlWriter != null) {
                // On the last paragraph of a block, an open hyperlink range is closed inside this
                // paragraph before it is streamed.
                if (this.defaultStyle && closePendingRange) {
                    this.writeRangeEnd(this.wrapSentence(paraElement), 2, this.currentAuthor);
                    this.defaultStyle = false;
                    this.currentAuthor = null;
                    this.pendingAttrs = null;
                }
                // The paragraph is streamed and detached. Elements saved by open fields no longer
                // belong to the tree, so they are cleared.
                exmlWriter.write(paraElement);
                exmlWriter.flush();
                paraElement.detach();
                if (this.fieldStack != null) {
                    for (int j = 0, size = this.fieldStack.size(); j < size; ++j) {
                        this.fieldStack.elementAt(j).element = null;
                    }
                }
            }
        }
        catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

   /**
    * The first call after writeComments sets both flags only clears inComment. The next call only
    * clears inCommentArea and closes bookmarks ending at offset. Both return false without writing
    * any text.
    */
   protected boolean writeTextRange(Element element, long offset, String text) {
      if (this.inComment) {
         this.inComment = false;
         return false;
      } else if (this.inCommentArea) {
         this.inCommentArea = false;
         this.removeRevisionEntry(element, offset);
         return false;
      } else {
         // Otherwise the text is scanned one offset at a time. Before any range mark at an offset,
         // the pending text is written; the rest is written after the scan. Returns whether any
         // text was written.
         int length = text.length();
         int pos = 0;
         int segmentStart = 0;
         boolean written = false;
         boolean savedHasShapes = this.hasShapes;
         // The last-leaf flag is held back so that only the final segment drops its trailing
         // break.
         this.hasShapes = false;

         for(; pos < length; ++pos) {
            int index;
            // in each list the index only advances when the entry at it does not match
            if (this.commentsEnabled) { // choice: the comment ranges (annotationIds/bookmarkEndIds) are gated by the flag writeComments sets when it fills them
               index = 0;
               while(index < this.annotationIds.size()) {
                  if (offset == this.annotationIds.get(index)) {
                     if (segmentStart != pos) {
                        // skip leading characters with code 7
                        while(segmentStart < pos && text.charAt(segmentStart) == 7) {
                           ++segmentStart;
                        }

                        if (segmentStart != pos) {
                           this.writeText(element, text.substring(segmentStart, pos));
                        }

                        segmentStart = pos;
                        written = true;
                     }

                     this.writeRangeStart(element, 1, this.getRangeTypeName(1), this.annotationNames.get(index));
                     this.removeEntry(1, index, true);
                  } else {
                     ++index;
                  }
               }

               index = 0;
               while(index < this.bookmarkEndIds.size()) {
                  if (offset == this.bookmarkEndIds.get(index)) {
                     if (segmentStart != pos) {
                        while(segmentStart < pos && text.charAt(segmentStart) == 7) {
                           ++segmentStart;
                        }

                        if (segmentStart != pos) {
                           this.writeText(element, text.substring(segmentStart, pos));
                        }

                        segmentStart = pos;
                        written = true;
                     }

                     this.writeRangeEnd(element, 1, this.bookmarkEndNames.get(index));
                     this.removeEntry(1, index, false);
                  } else {
                     ++index;
                  }
               }
            }

            // The order of the groups fixes the output order when markers share an offset.
            // commentsEnabled ranges come first (type 1), then bookmarksEnabled (type 0), then
            // fieldsEnabled (type 3), and within each group starts come before ends.
            if (this.bookmarksEnabled) { // choice: the bookmark ranges (bookmarkStarts2/bookmarkEnds2) are gated by the flag applyBookmarks sets from bookmarkNames2
               index = 0;
               while(index < this.bookmarkStarts2.size()) {
                  if (offset == this.bookmarkStarts2.get(index)) {
                     if (segmentStart != pos) {
                        this.writeText(element, text.substring(segmentStart, pos));
                        segmentStart = pos;
                        written = true;
                     }

                     this.writeRangeStart(element, 0, this.bookmarkNames.get(index), this.bookmarkNames2.get(index));
                     this.removeEntry(0, index, true);
                  } else {
                     ++index;
                  }
               }

               index = 0;
               while(index < this.bookmarkEnds2.size()) {
                  if (offset == this.bookmarkEnds2.get(index)) {
                     if (segmentStart != pos) {
                        this.writeText(element, text.substring(segmentStart, pos));
                        segmentStart = pos;
                        written = true;
                     }

                     this.writeRangeEnd(element, 0, this.bookmarkRefList.get(index));
                     this.removeEntry(0, index, false);
                  } else {
                     ++index;
                  }
               }
            }

            if (this.fieldsEnabled) {
               index = 0;
               while(index < this.bookmarkStarts.size()) {
                  if (offset == this.bookmarkStarts.get(index)) {
                     if (segmentStart != pos) {
                        this.writeText(element, text.substring(segmentStart, pos));
                        segmentStart = pos;
                        written = true;
                     }

                     this.writeRangeStart(element, 3, null, this.bookmarkStartNames.get(index));
                     this.removeEntry(3, index, true);
                  } else {
                     ++index;
                  }
               }

               index = 0;
               while(index < this.bookmarkEnds.size()) {
                  if (offset == this.bookmarkEnds.get(index)) {
                     if (segmentStart != pos) {
                        this.writeText(element, text.substring(segmentStart, pos));
                        segmentStart = pos;
                        written = true;
                     }

                     this.writeRangeEnd(element, 3, this.bookmarkEndNames2.get(index));
                     this.removeEntry(3, index, false);
                  } else {
                     ++index;
                  }
               }
            }

            ++offset;
         }

         if (segmentStart != length) {
            this.hasShapes = savedHasShapes;
            // In mode 2 with compatMode, the remaining text is not written.
            if (this.mode == 2 && this.compatMode) {
               return written;
            }

            while(segmentStart < length && text.charAt(segmentStart) == 7) {
               ++segmentStart;
            }

            if (segmentStart < length) {
               // A result of 2 means the break was dropped, so nothing counts as written.
               if (this.writeText(element, text.substring(segmentStart)) != 2) {
                  written = true;
               }
            }
         }

         return written;
      }
   }

   /**
    * Writes the character format of a numbering symbol from a raw attribute array; decorations
    * follow a fixed mapping with no parent. Returns true only when a mode 2 scheme colour index
    * from 0 to 7 was added to sentenceElement, which tells writeNumbering to keep that element.
    */
   protected boolean writeCharFormat(Element element, short[] attrs, Element sentenceElement) {
      try {
         SimpleAttributeSet attrSet = new SimpleAttributeSet(attrs);
         Element fontElement = XmlElementUtil.addChildElementWithAttr(element, "字体", "t0088", "西文字体引用 中文字体引用 特殊字体引用 西文绘制 字号 相对字号 颜色");
         boolean hasFontAttr = false;
         if (AttributeTextBuilder.containsAttrSafe(attrs, 106)) {
            XmlElementUtil.addAttribute(fontElement, "t0088", "西文字体引用", this.registerFont(this.styleManager.getLatinNameForFC(attrSet)));
            hasFontAttr = true;
         }

         if (AttributeTextBuilder.containsAttrSafe(attrs, 107)) {
            XmlElementUtil.addAttribute(fontElement, "t0088", "中文字体引用", this.registerFont(this.styleManager.getAsiaNameForFC(attrSet)));
            hasFontAttr = true;
         }

         if (AttributeTextBuilder.containsAttrSafe(attrs, -58)) {
            XmlElementUtil.addAttribute(fontElement, "t0088", "西文绘制", Boolean.toString(!this.styleManager.isFarEastScript(attrSet)));
            hasFontAttr = true;
         }

         int value;
         if (AttributeTextBuilder.containsAttrSafe(attrs, -304)) {
            XmlElementUtil.addAttribute(fontElement, "t0088", "字号", String.valueOf(this.styleManager.getFontSize(attrSet)));
            hasFontAttr = true;
         }

         boolean flag;
         if (this.mode == 2 && (AttributeUtils.hasAttribute(attrSet, -303, this.context) || AttributeUtils.hasAttribute(attrSet, -7, this.context))) {
            com.android.a.a.g color = this.resolveColor(attrSet, this.currentStyle, false);
            if (color != null) {
               XmlElementUtil.addAttribute(fontElement, "t0095", "颜色", ColorUtil.toColorString(color));
            }

            hasFontAttr = true;
         } else if (AttributeTextBuilder.containsAttrSafe(attrs, -303)) {
            XmlElementUtil.addAttribute(fontElement, "t0088", "颜色", ColorUtil.toColorString(this.styleManager.getFontColor(attrSet)));
            hasFontAttr = true;
         }

         if (!hasFontAttr) {
            fontElement.detach();
         }

         if (AttributeTextBuilder.containsAttrSafe(attrs, -306)) {
            flag = this.styleManager.isBold(attrSet);
            XmlElementUtil.addBooleanAttr(element, "粗体", "t0089", "值", flag);
         }

         if (AttributeTextBuilder.containsAttrSafe(attrs, -305)) {
            flag = this.styleManager.isItalic(attrSet);
            XmlElementUtil.addBooleanAttr(element, "斜体", "t0090", "值", flag);
         }

         if (AttributeTextBuilder.containsAttrSafe(attrs, -298)) {
            Element strikeElement = XmlElementUtil.addChildElementWithAttr(element, "删除线", "t0094", "类型");
            value = this.styleManager.getStrikeType(attrSet);
            if (value < 0 || value > 2) {
               value = 0;
            }

            XmlElementUtil.addAttribute(strikeElement, "t0094", "类型", UofConstants.underlineTypes[value]);
         }

         if (AttributeTextBuilder.containsAttrSafe(attrs, -301)) {
            value = this.styleManager.getUnderlineType(attrSet);
            if (value >= 0 && value < 18) {
               Element underlineElement = XmlElementUtil.addChildElementWithAttr(element, "下划线", "t0095", "线型 虚实 颜色 字下划线");
               this.writeLineType(underlineElement, value);
               String colorText;
               com.android.a.a.g underlineColor;
               if (this.mode == 2) {
                  underlineColor = this.resolveColor(attrSet, this.currentStyle, true);
                  if (underlineColor != null) {
                     colorText = ColorUtil.toColorString(underlineColor);
                     XmlElementUtil.addAttribute(underlineElement, "t0095", "颜色", colorText);
                  }
               } else if (AttributeTextBuilder.containsAttrSafe(attrs, -299)) {
                  colorText = ColorUtil.toColorString(this.styleManager.getUnderlineColor(attrSet));
                  XmlElementUtil.addAttribute(underlineElement, "t0095", "颜色", colorText);
               }

               if (value == 1) {
                  XmlElementUtil.addAttribute(underlineElement, "t0095", "字下划线", "true");
               }
            }
         }

         if (AttributeTextBuilder.containsAttrSafe(attrs, -279)) {
            Element emphasisElement = XmlElementUtil.addChildElementWithAttr(element, "着重号", "t0096", "类型 字着重号");
            value = this.styleManager.hasEmphasisMark(attrSet);
            if (value < 0 || value > 1) {
               value = 0;
            }

            XmlElementUtil.addAttribute(emphasisElement, "t0096", "类型", UofConstants.emphasisMarks[value]);
         }

         if (AttributeTextBuilder.containsAttrSafe(attrs, -294)) {
            flag = this.styleManager.isHidden(attrSet);
            XmlElementUtil.addBooleanAttr(element, "隐藏文字", "t0097", "值", flag);
         }

         if (AttributeTextBuilder.containsAttrSafe(attrs, -296)) {
            value = this.styleManager.getDecorateType(attrSet);
            Element reliefElement;
            boolean shadow;
            // Decoration 2 writes hollow, 1 writes shadow and 3 writes both; 8 and 4 use relief
            // entries 1 and 0, and all other values relief entry 2. An explicit shadow value is
            // always written.
            if (value == 2) {
               XmlElementUtil.addBooleanAttr(element, "空心", "t0098", "值", true);
               reliefElement = XmlElementUtil.addChildElementWithAttr(element, "浮雕", "t0099", "类型");
               XmlElementUtil.addAttribute(reliefElement, "t0099", "类型", UofConstants.reliefEffects[2]);
               shadow = false;
            } else if (value == 1) {
               XmlElementUtil.addBooleanAttr(element, "空心", "t0098", "值", false);
               reliefElement = XmlElementUtil.addChildElementWithAttr(element, "浮雕", "t0099", "类型");
               XmlElementUtil.addAttribute(reliefElement, "t0099", "类型", UofConstants.reliefEffects[2]);
               shadow = true;
            } else if (value == 3) {
               XmlElementUtil.addBooleanAttr(element, "空心", "t0098", "值", true);
               reliefElement = XmlElementUtil.addChildElementWithAttr(element, "浮雕", "t0099", "类型");
               XmlElementUtil.addAttribute(reliefElement, "t0099", "类型", UofConstants.reliefEffects[2]);
               shadow = true;
            } else if (value == 8) {
               XmlElementUtil.addBooleanAttr(element, "空心", "t0098", "值", false);
               reliefElement = XmlElementUtil.addChildElementWithAttr(element, "浮雕", "t0099", "类型");
               XmlElementUtil.addAttribute(reliefElement, "t0099", "类型", UofConstants.reliefEffects[1]);
               shadow = false;
            } else if (value == 4) {
               shadow = false;
               XmlElementUtil.addBooleanAttr(element, "空心", "t0098", "值", false);
               reliefElement = XmlElementUtil.addChildElementWithAttr(element, "浮雕", "t0099", "类型");
               XmlElementUtil.addAttribute(reliefElement, "t0099", "类型", UofConstants.reliefEffects[0]);
            } else {
               XmlElementUtil.addBooleanAttr(element, "空心", "t0098", "值", false);
               reliefElement = XmlElementUtil.addChildElementWithAttr(element, "浮雕", "t0099", "类型");
               XmlElementUtil.addAttribute(reliefElement, "t0099", "类型", UofConstants.reliefEffects[2]);
               shadow = false;
            }

            XmlElementUtil.addBooleanAttr(element, "阴影", "t0100", "值", shadow);
         }

         if (AttributeTextBuilder.containsAttrSafe(attrs, -295)) {
            value = this.styleManager.getCapsType(attrSet);
            if (value < 0 || value > 2) {
               value = 0;
            }

            Element capsElement = XmlElementUtil.addChildElementWithAttr(element, "醒目字体", "t0101", "类型");
            XmlElementUtil.addAttribute(capsElement, "t0101", "类型", UofConstants.fontCaseModes[value]);
         }

         float amount;
         Element child;
         if (AttributeTextBuilder.containsAttrSafe(attrs, -292)) {
            value = this.styleManager.getCharPositionType(attrSet);
            amount = this.styleManager.getCharPosition(attrSet);
            if (value == 2) {
               amount = -amount;
            }

            child = XmlElementUtil.addChildElement(element, "位置", "t0102");
            XmlElementUtil.addText(child, Float.toString(amount) + " 100");
         }

         if (AttributeTextBuilder.containsAttrSafe(attrs, -290)) {
            child = XmlElementUtil.addChildElement(element, "缩放", "t0103");
            XmlElementUtil.addText(child, Integer.toString((int)(this.styleManager.getCharZoom(attrSet) * 100.0F)));
         }

         if (AttributeTextBuilder.containsAttrSafe(attrs, -293)) {
            value = this.styleManager.getCharSpaceType(attrSet);
            amount = this.styleManager.getCharSpace(attrSet);
            if (value == 2) {
               amount = -amount;
            }

            child = XmlElementUtil.addChildElement(element, "字符间距", "t0104");
            XmlElementUtil.addText(child, Float.toString(amount));
         }

         if (AttributeTextBuilder.containsAttrSafe(attrs, -288)) {
            float autoSpaceSize = this.styleManager.getAutoSpaceFontSize(attrSet);
            child = XmlElementUtil.addChildElement(element, "调整字间距", "t0105");
            XmlElementUtil.addText(child, Float.toString(autoSpaceSize));
         }

         if (AttributeTextBuilder.containsAttrSafe(attrs, -289)) {
            flag = this.styleManager.isCharSnapToGrid(attrSet);
            XmlElementUtil.addBooleanAttr(element, "字符对齐网格", "t0106", "值", flag);
         }

         if (AttributeTextBuilder.containsAttrSafe(attrs, -297)) {
            child = XmlElementUtil.addChildElementWithAttr(element, "上下标", "t0205", "值");
            value = this.styleManager.getScriptType(attrSet);
            if (value < 0 || value > 2) {
               value = 0;
            }

            XmlElementUtil.addAttribute(child, "t0205", "值", UofConstants.scriptPositions[value]);
         }

         if (this.mode == 2 && AttributeTextBuilder.containsAttrSafe(attrs, -7)) {
            value = this.styleManager.getFontColorScheme(attrSet);
            if (value >= 0 && value <= 7) {
               child = XmlElementUtil.addChildElementWithAttr(sentenceElement, "句属性", "w0027", "引用 序号");
               Element colorIndexElement = XmlElementUtil.addChildElementWithAttr(child, "颜色索引", "w0030", "值");
               XmlElementUtil.addAttribute(colorIndexElement, "w0030", "值", Integer.toString(value));
               return true;
            }
         }
      } catch (Exception e) {
         ShapeUtil.logException(e);
      }

      return false;
   }

   /**
    * Returns font_ plus the name's registration index, registering new names with their
    * descriptor. The first name gets font_0, repeating it gives font_0 again, and a new second
    * name gets font_1. Null or empty names give null.
    */
   protected String registerFont(String fontName) {
      if (fontName != null && fontName.length() != 0) {
         int index = this.styleNames.indexOf(fontName);
         if (index == -1) {
            this.styleNames.addElement(fontName);
            this.fontList.addElement(CellUtil.getFontOrDefault(this.docContext, fontName));
            index = this.styleNames.size() - 1;
         }

         return "font_" + Integer.toString(index);
      } else {
         return null;
      }
   }

   public abstract void finish();

   /**
    * Accepts 0 to 2 and throws IllegalArgumentException for any other value.
    */
   protected void setProductType(int productType) {
      if (productType >= 0 && productType <= 2) {
         this.mode = productType;
      } else {
         throw new IllegalArgumentException("非法产品类型参数" + productType);
      }
   }

   /**
    * Maps an underline type to a line style and dash index. 0 gives style 0, and 3 and 17 give
    * style 2. The pairs 5-6, 7-8, 9-10, 11-12 and 13-14 give style 1 with dashes 2, 3, 5, 4 and 7.
    * Every other value gives style 1 without a dash.
    */
   protected void writeLineType(Element element, int underlineType) {
      int lineStyle = 2;
      int dashStyle = -1;
      switch(underlineType) {
       case 0:
          lineStyle = 0;
          break;
       case 1:
       case 2:
       case 4:
       case 15:
       case 16:
       default:
          lineStyle = 1;
          break;
       case 3:
       case 17:
          lineStyle = 2;
          break;
       case 5:
       case 6:
          lineStyle = 1;
          dashStyle = 2;
          break;
       case 7:
       case 8:
          lineStyle = 1;
          dashStyle = 3;
          break;
       case 9:
       case 10:
          lineStyle = 1;
          dashStyle = 5;
          break;
       case 11:
       case 12:
          lineStyle = 1;
          dashStyle = 4;
          break;
       case 13:
       case 14:
          lineStyle = 1;
          dashStyle = 7;
      }

      if (lineStyle >= 0 && lineStyle < 6) {
         XmlElementUtil.addAttribute(element, "t0095", "线型", UofConstants.borderStyles[lineStyle]);
      }

      if (dashStyle >= 0 && dashStyle < 8) {
         XmlElementUtil.addAttribute(element, "t0095", "虚实", UofConstants.dashStyles[dashStyle]);
      }

   }

   /**
    * Always writes t0043. Without line numbers it writes false with the defaults: type 0, start 1,
    * distance 0 and interval 1. A numbering type outside 0 to 2 becomes 0.
    */
   protected void writeLineNumbering(Element element, AttributeSet2 attrSet) {
      boolean useLineNumber = true;
      int numberingType = 0;
      int startNumber = 1;
      int interval = 1;
      float distance = 0.0F;
      short[] attrs = null;
      boolean hasLineNumber = this.styleManager.hasLineNumber(attrSet);
      if (hasLineNumber) {
         attrs = attrSet.getAttributes(this.context);
         if (AttributeTextBuilder.containsAttrSafe(attrs, -347)) {
            numberingType = this.styleManager.getLineNumberType(attrSet);
         }

         if (numberingType > 2 || numberingType < 0) {
            numberingType = 0;
         }

         if (AttributeTextBuilder.containsAttrSafe(attrs, -350)) {
            startNumber = this.styleManager.getStartLineNumber(attrSet);
         }

         if (AttributeTextBuilder.containsAttrSafe(attrs, -349)) {
            distance = this.styleManager.getLineNumberBetweenText(attrSet);
         }

         if (AttributeTextBuilder.containsAttrSafe(attrs, -348)) {
            interval = this.styleManager.getLineNumberSpace(attrSet);
         }
      } else {
         useLineNumber = false;
      }

      Element settingElement = XmlElementUtil.addChildElementWithAttr(element, "行号设置", "t0043", "使用行号 编号方式 起始编号 距边界 行号间隔");
      XmlElementUtil.addAttribute(settingElement, "t0043", "使用行号", Boolean.toString(useLineNumber));
      XmlElementUtil.addAttribute(settingElement, "t0043", "编号方式", UofConstants.pageBreakTypes[numberingType]);
      XmlElementUtil.addAttribute(settingElement, "t0043", "起始编号", Integer.toString(startNumber));
      XmlElementUtil.addAttribute(settingElement, "t0043", "距边界", Float.toString(distance));
      XmlElementUtil.addAttribute(settingElement, "t0043", "行号间隔", Integer.toString(interval));
   }

   // borderKind 0 writes section borders, 1 paragraph borders, any other value character borders
   protected void writeBorders(Element element, AttributeSet2 attrSet, int borderKind) {
      short[] borderSetting = this.styleManager.getBorderSetting(attrSet);
      boolean hasShadow = this.styleManager.getBorderHasShadow(borderSetting);
      Element borderElement;
      // Section sides are written when present, with distances read as non-paragraph values.
      if (borderKind == 0) {
         borderElement = XmlElementUtil.addChildElement(element, "边框", "t0047");
         short[] leftBorder = this.styleManager.getSectLeftBorder(attrSet);
         if (leftBorder != null && leftBorder.length > 0) {
            this.writeBorder(XmlElementUtil.addChildElementWithAttr(borderElement, "左", "u0057", "线型 虚实 宽度 边距 颜色 阴影"), leftBorder, hasShadow, this.styleManager.getBorderDistanceLeft(borderSetting, false));
         }

         short[] aboveBorder = this.styleManager.getSectAboveBorder(attrSet);
         if (aboveBorder != null && aboveBorder.length > 0) {
            this.writeBorder(XmlElementUtil.addChildElementWithAttr(borderElement, "上", "u0058", "线型 虚实 宽度 边距 颜色 阴影"), aboveBorder, hasShadow, this.styleManager.getBorderDistanceTop(borderSetting, false));
         }

         short[] rightBorder = this.styleManager.getSectRightBorder(attrSet);
         if (rightBorder != null && rightBorder.length > 0) {
            this.writeBorder(XmlElementUtil.addChildElementWithAttr(borderElement, "右", "u0059", "线型 虚实 宽度 边距 颜色 阴影"), rightBorder, hasShadow, this.styleManager.getBorderDistanceRight(borderSetting, false));
         }

         short[] belowBorder = this.styleManager.getSectBelowBorder(attrSet);
         if (belowBorder != null && belowBorder.length > 0) {
            this.writeBorder(XmlElementUtil.addChildElementWithAttr(borderElement, "下", "u0060", "线型 虚实 宽度 边距 颜色 阴影"), belowBorder, hasShadow, this.styleManager.getBorderDistanceBottom(borderSetting, false));
         }
      } else if (borderKind == 1) {
         // Paragraph sides are written when their attributes are set: 49 left, 47 top, 50 right,
         // 48 bottom. Mode 0 always writes the bottom side.
         if (attrSet == null) {
            return;
         }

         short[] attrs = attrSet.getAttributes(this.context);
         borderElement = XmlElementUtil.addChildElement(element, "边框", "t0065");
         if (AttributeTextBuilder.containsAttrSafe(attrs, 49)) {
            short[] leftBorder = this.styleManager.getParaLeftBorder(attrSet);
            this.writeBorder(XmlElementUtil.addChildElementWithAttr(borderElement, "左", "u0057", "线型 虚实 宽度 边距 颜色 阴影"), leftBorder, hasShadow, this.styleManager.getBorderDistanceLeft(borderSetting, true));
         }

         if (AttributeTextBuilder.containsAttrSafe(attrs, 47)) {
            short[] aboveBorder = this.styleManager.getParaAboveBorder(attrSet);
            this.writeBorder(XmlElementUtil.addChildElementWithAttr(borderElement, "上", "u0058", "线型 虚实 宽度 边距 颜色 阴影"), aboveBorder, hasShadow, this.styleManager.getBorderDistanceTop(borderSetting, true));
         }

         if (AttributeTextBuilder.containsAttrSafe(attrs, 50)) {
            short[] rightBorder = this.styleManager.getParaRightBorder(attrSet);
            this.writeBorder(XmlElementUtil.addChildElementWithAttr(borderElement, "右", "u0059", "线型 虚实 宽度 边距 颜色 阴影"), rightBorder, hasShadow, this.styleManager.getBorderDistanceRight(borderSetting, true));
         }

         short[] belowBorder;
         if (this.mode == 0) {
            belowBorder = this.styleManager.getParaBelowBorder(attrSet);
            this.writeBorder(XmlElementUtil.addChildElementWithAttr(borderElement, "下", "u0060", "线型 虚实 宽度 边距 颜色 阴影"), belowBorder, hasShadow, this.styleManager.getBorderDistanceBottom(borderSetting, true));
         } else if (AttributeTextBuilder.containsAttrSafe(attrs, 48)) {
            belowBorder = this.styleManager.getParaBelowBorder(attrSet);
            this.writeBorder(XmlElementUtil.addChildElementWithAttr(borderElement, "下", "u0060", "线型 虚实 宽度 边距 颜色 阴影"), belowBorder, hasShadow, this.styleManager.getBorderDistanceBottom(borderSetting, true));
         }
      } else {
         // A character border is a single element with no distance, since -1 makes writeBorder
         // skip it.
         if (AttributeTextBuilder.containsAttrSafe(attrSet.getAttributes(this.context), 51)) {
            this.writeBorder(XmlElementUtil.addChildElementWithAttr(element, "边框", "t0092", "线型 虚实 宽度 边距 颜色 阴影"), this.styleManager.getCharBorder(attrSet), hasShadow, -1.0F);
         }

         borderElement = null;
      }

      // An empty border container is removed.
      if (borderElement != null && borderElement.elements().size() == 0) {
         borderElement.detach();
      }
   }
    protected IntArrayList flagA;
    private int level;

    /**
     * Ruby text, circled characters and combined characters become Eq fields after the range marks
     * at offset are written. Other runs get a t0085 sentence with revision or style attributes,
     * followed by their objects or text.
     */
    public void writeRun(Element element, Paragraph paragraph, long offset, String text) {
        AttributeSet2 attrs = paragraph.getAttributes();
        if (styleManager.getPinYin(attrs) != null) {
            writeAt(element, offset);
            writePhoneticGuide(element, attrs, text);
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

    /**
     * Writes a compose element's paragraphs with no paragraph id prefix.
     */
    public void writeComposeElement(Element element, ComposeElement text) {
        writeComposeRange(element, text, null);
    }

    /**
     * Streams each paragraph row of the block into a temporary UTF-8 file in the shared directory.
     * It then adds to element the text #RefFile@noEncode followed by the file path, which stands
     * for the streamed content. The last row is flagged so an open hyperlink range closes inside
     * it.
     */
    public void writeComposeRange(Element element, ComposeElement text, String path) {
        try {
            String file = FileUtil2.createTempPathInFcDir(".tmp");
            EXMLWriter out = new EXMLWriter(new FileOutputStream(file), "UTF-8");

            boolean ref = false;
            int r = text.getStartParaRow(context);
            int er = text.getEndParaRow(context);
            DoorsRecord odm = text.getSheet();
            for (;r < er;r++) {
                writeParagraph(element, odm.getObjects(r), odm.rowLength(r), out, path, r == er-1); // choice: the count is the row length, twin DocumentXmlWriter:1119 (writeParagraphs(parent, objs, attrSet.rowLength(rs), ...))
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
    public static String getPatternName(int v) {
        // Values 0 to 8 index pageNumberFormats directly. Listed higher values map to fixed
        // entries, and everything else, including negatives, gives an empty string, which
        // writeNumbering replaces with entry 0.
        String name = "";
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

    /**
     * Maps a border style index to a line style and dash. A negative index gives style 0, and 1 to
     * 5 give a single line with dashes 2, 2, 3, 4 and 7. The groups 9/12/15, 10/13/16 and 6/7/18
     * give styles 3, 5 and 2, 8/11/14 give style 4, and any other value gives style 1.
     */
    protected void writeUnderline(Element style, int underlineType) {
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
        // Writes a pattern fill from paragraph shading (type 1, t0066) or character shading
        // (t0093). The foreground is written only for pattern indexes above 0; the background is
        // always written.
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
        if (wr) {
            Element eg0036 = XmlElementUtil.addChildElementWithAttr(eFilling, "图案", "g0036",
                "类型 图形引用 前景色 背景色");

            int sv = styleManager.getShadingIndex(shading);
            String pv = ColorUtil.getPatternType(sv);
            if (pv != null) {
                XmlElementUtil.addAttribute(eg0036, "g0036", "类型", pv);
            }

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
        // Writes the content of a sentence: an autoshape (modes 0 and 1), a footnote or endnote
        // reference, a linked object or an embedded table, then the text. The non-short-circuit |
        // makes writeTextRange run even when an object was written.
        boolean write = true;
        AttributeSet2 attrs = paragraph.getAttributes();
        int shape = (mode == 1 || mode == 0) ? styleManager.getAutoshape(attrs) : -2;
        if (shape != -2) {
            writeAt(element, offset);
            writeDrawingObject(element, shape, 0, offset);
        } else {
            boolean select = false;
            // Attribute 16040 with flag 2 marks a footnote reference, with flag 1 an endnote
            // reference.
            if (AttributeUtils.hasAttrFlags(attrs, 16040, 2, context)) {
                select = true;
            } else if (AttributeUtils.hasAttrFlags(attrs, 16040, 1, context)) {
                select = false;
            } else {
                write = false;
                if (flag86Set) {
                    int t = styleManager.getTarget(attrs);
                    if (t > 0) {
                        writeAt(element, offset);
                        writeDrawingObject(element, t, 1, offset);
                        // After an object, bookmarks that end just after its character are closed.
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
                return write | writeTextRange(element, offset, text);
            }
            writeNotes(element, text, offset, attrs, select);
        }
        return write;
    }

    /**
     * Returns the colour scheme used for scheme indexes. It is null here, so resolveColor falls
     * back to explicit colours unless a subclass overrides this.
     */
    protected ColorScheme createContext() {
        return null;
    }
    /** 压入当前状态并重置*/
    protected void pushState(int level) {
        // Saves the per-block state on elementStack and resets it so a nested block starts clean;
        // the first call builds the field lists. Field marks and the open-field stack are copied
        // element by element because the live lists are cleared below. composeBuffer and
        // intArrayList are saved as they are and replaced with new lists. Every call must be
        // paired with restoreState.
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
        lastId = -1;
        elementCount2 = 0;
        currentName = null;
        hasShapes = false;
        pendingRevisionCount = 0;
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

    /**
     * Creates the field mark lists and fills the document-wide ones through insertSortedRanges,
     * with 64 as its row id.
     */
    public void initDataStructures() {
        int listSize = 64;
        fieldPositions = new Vector<>();
        fieldTypes = new IntArrayList();
        fieldArgs = new IntArrayList();
        fieldFlags = new Vector<>();

        offsetList = new Vector<>();
        fieldTypeBuffer = new IntArrayList();
        endBuffer = new IntArrayList();
        flagList = new Vector<>();
        fieldStack = new Vector<>();
        insertSortedRanges(offsetList, fieldTypeBuffer, endBuffer, flagList, listSize);
    }

    public Element writeMetadata(Element parent) {
        // 更新元数据信息
        DocumentRegistry.updateProperties(docContext);
        // Optional values go through XmlElementUtil.setOrRemoveText with the metadata element; the
        // edit time is written only when a creation date was formatted.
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

        s = PropertyWriter.getDescription(docContext); // 摘要
        XmlElementUtil.setOrRemoveText(eMetadata, XmlElementUtil.addChildElement(eMetadata, "摘要", "u0007"), s);

        String sCD = CellUtil.formatIsoDateTime(PropertyWriter.getCreateTime(docContext)); // 创建日期
        XmlElementUtil.setOrRemoveText(eMetadata, XmlElementUtil.addChildElement(eMetadata, "创建日期", "u0008"), sCD);

        int t = PropertyWriter.getEditCount(docContext); // 编辑次数
        XmlElementUtil.addText(XmlElementUtil.addChildElement(eMetadata, "编辑次数", "u0009"), Integer.toString(t));

        long gt = PropertyWriter.getEditTime(docContext); // 编辑时间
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
        String sCustomNames[] = docContext.getCustomPropNames();
        int nCustoms = sCustomNames == null ? 0 : sCustomNames.length;
        if (nCustoms > 0) {
            Element eCustoms2 = XmlElementUtil.addChildElement(eMetadata, "用户自定义元数据集", "u0016");
            for (int j = 0; j < nCustoms; j++) {
                Element eCustom = XmlElementUtil.addChildElementWithAttr(eCustoms2, "用户自定义元数据", "u0017", "名称 类型");
                XmlElementUtil.addAttribute(eCustom, "用户自定义元数据", "名称", sCustomNames[j]);
                // A custom property type not found in TYPE_ARRAY, or found outside 0 to 3, is
                // written as type 2.
                t = ColorUtil.indexOf(PropertiesConstantsObj.TYPE_ARRAY,
                    (String)docContext.getProperty(sCustomNames[j] + ".type"));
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
            s = CellUtil.formatIsoDateTime(PropertyWriter.getModifyDate(docContext)); // 修改时间
            XmlElementUtil.setOrRemoveText(eMetadata, XmlElementUtil.addChildElement(eMetadata, "修改时间", "uu2010"), s);
        }

        return eMetadata;
    }

    /**
     * Creates the bookmark and user-data lists and fills them from row 63. It must run before
     * loadOleLinks and applyBookmarks, which read these lists.
     */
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
    /**
     * 写出收集到的书签，没有书签时移除书签父节点
     */
    public void applyBookmarks() {
        // Writes a u0028 entry for every collected bookmark, including OLE links added by
        // loadOleLinks, and enables the bookmark checks in writeTextRange; with no bookmarks the
        // container is detached.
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
        // Writes each comment of entry 65 that has a text editor: a t0015 entry with range id cmt_
        // plus its array index, author aut_ plus author index + 1, its date, and its body. The
        // comment's text range is recorded for writeTextRange.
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
            String s = CellUtil.formatIsoDateTime(comment.getDate());
            SolidObjectEditor editor = comment.getEditor();
            if (editor == null || !(editor instanceof TextObject)) {
                continue;
            }
            ComposeElement text = ((TextObject)editor).getRange();
            if (text == null) {
                continue;
            }
            String sRef = "cmt_" + Integer.toString(i);
            annotationNames.add(sRef);
            bookmarkEndNames.add(sRef);
            eComment = XmlElementUtil
                .addChildElementWithAttr(eComments, "批注", "t0015", "区域引用 作者 日期 作者缩写");
            XmlElementUtil.addAttribute(eComment, "t0015", "区域引用", sRef);
            XmlElementUtil.addAttribute(eComment, "t0015", "作者", "aut_" + Integer.toString(comment.getAuthorIndex() + 1));
            XmlElementUtil.addAttribute(eComment, "t0015", "日期", s);

            ++n;

            // Initials are cut from the comment's first paragraph, between the first [ and length
            // - 2 - digits of n, where n counts written comments. E.g. [AB1] followed by one more
            // character, with n equal to 1, gives AB.
            Object overlyingText = document2.getObject(text.getStartParaRow(context), 1);
            if (overlyingText != null) {
                s = ((Paragraph)overlyingText).getText();
                if (s != null) {
                    int m = s.indexOf("[") + 1;
                    if (m > 0) {
                        int e2 = s.length() - 2 - Integer.toString(n).length();
                        if (m < e2 && e2 <= s.length()) {
                            XmlElementUtil.addAttribute(eComment, "t0015", "作者缩写", s.substring(m, e2));
                        }
                    }
                }
            }

            // 记录批注的起始、末尾
            long start = context.getPosition(comment.getStartPosition());
            long end = context.getPosition(comment.getEndPosition());
            // Reversed ends are swapped and the offsets are clamped to the end of the main area;
            // e.g. start 10 and end 5 become 5 and 10.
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
                annotationIds.add(new Long(start));
                bookmarkEndIds.add(new Long(end));
            } else {
                annotationIds.add(new Long(start));
                bookmarkEndIds.add(new Long(end));
            }

            // While the body is written both flags are set, so its runs carry no style references
            // and its first text calls are absorbed.
            inComment = true;
            inCommentArea = true;
            writeComposeElement(eComment, text);
            inComment = false;
            inCommentArea = false;
        }

        if (annotationIds.size() > 0) {
            commentsEnabled = true;
        }
    }

    // 收集 OLE 链接区域，并为其补上书签
    public void loadOleLinks() {
        // Reads the OLE link spans. Each valid five-value span gives a bookmark over values 0 and
        // 1, a LINK field over values 2 and 3, and a flag in value 4. Invalid spans are skipped, a
        // null span stops reading, and closeRequested is set when any field was recorded.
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
                if (loc.length != 5 || loc[1] <= loc[0] || loc[3] <= loc[2] || loc[0] <= -1 || loc[2] <= -1) {
                    continue;
                }
                // Names OLE_LINK1, OLE_LINK2, ... avoid every name collected before the loop,
                // compared without case. On a clash the next number is tried and the scan starts
                // again.
                String s = "OLE_LINK".concat(String.valueOf(k++));
                if (hl == 0) {
                    bookmarkStarts2.addElement(loc[0]);
                    bookmarkEnds2.addElement(loc[1]);
                    bookmarkNames.addElement(s);
                    String sRef = "bk_" + s;
                    bookmarkNames2.addElement(sRef);
                    bookmarkRefList.addElement(sRef);
                } else {
                    // The bookmark is added only once the scan reaches the last existing name with
                    // no clash.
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
                bookmarkStarts3.addElement(loc[2]);
                bookmarkEnds3.addElement(loc[3]);

                annotationTexts.addElement(s);
                annotationStore.append((int)loc[4]);
            }

            if (bookmarkStarts3.size() > 0) {
                closeRequested = true;
            }
        } catch (Exception e) {
            closeRequested = false;
            ShapeUtil.logException(e);
        }
    }
    /**
     * Writes the user list with aut_0 as the placeholder Unknown and the document's authors from
     * aut_1 on, matching the author index + 1 used by comments and revisions. Null names are
     * skipped but keep their number.
     */
    protected void writeAuthors(Element e) {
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
    protected AttributeUtils attrUtils;
    protected Element fontDeclRoot;

    /**
     * 写字体表
     */
    protected void writeFontTable() {
        // For each registered font, in registration order so ids match registerFont, writes a
        // declaration under the font set and an extension entry with its charset, panose and
        // signature.
        int size = fontList.size();
        FontDescriptor font;


        Element formatsEle = addExtension("UOF/式样集/字体集");

        String name, id;
        Element e;
        for (int i = 0; i < size; i++) {
            font = fontList.get(i);
            name = font.getFamilyName();
            id = "font_" + Integer.toString(i);

            // choice: fontDeclRoot is never set; the declarations (u0041) go under the 字体集 (u0040)
            // that initRoots makes, as the twin export2.AbstractUofWriter.writeFonts puts them under
            // its fontSetElement and AbstractDocumentImporter.processChildAndDetach reads them there
            e = XmlElementUtil.addChildElementWithAttr(fontSetElement, "字体声明", "u0041", "标识符 名称 字体族 替换字体");
            XmlElementUtil.addAttribute(e, "u0041", "标识符", id);
            XmlElementUtil.addAttribute(e, "u0041", "名称", name);
            XmlElementUtil.addAttribute(e, "u0041", "字体族", numberFormatName(font.getFamily()));

            // 看一下是否存在替换字体
            String temp = font.getSimilarFamily();
            if (temp != null) {
                XmlElementUtil.addAttribute(e, "u0041", "替换字体", temp);
            }

            byte[] panose = font.getPanose();
            byte[] sig = font.getExtraData();

            e = XmlElementUtil.addChildElementWithAttr(formatsEle, "字体信息", "w0032", "标识符引用 编码集");
            XmlElementUtil.addAttribute(e, "w0032", "标识符引用", id);

            // The first byte of the extra data is the charset, read as an unsigned value.
            if (sig != null && sig.length > 0)
                XmlElementUtil.addAttribute(e, "w0032", "编码集", Integer.toString(sig[0] & 0xff));

            if (panose != null && panose.length >= 10) {
                Element panoseEle = XmlElementUtil.addChildElementWithAttr(e, "panose信息", "w0033", "族类 线型 粗细度 比例 对比度 笔画变化 笔画类型 字形 中线 水平高度");
                XmlElementUtil.addAttribute(panoseEle, "w0033", "族类", Byte.toString(panose[0]));
                XmlElementUtil.addAttribute(panoseEle, "w0033", "线型", Byte.toString(panose[1]));
                XmlElementUtil.addAttribute(panoseEle, "w0033", "粗细度", Byte.toString(panose[2]));
                XmlElementUtil.addAttribute(panoseEle, "w0033", "比例", Byte.toString(panose[3]));
                XmlElementUtil.addAttribute(panoseEle, "w0033", "对比度", Byte.toString(panose[4]));
                XmlElementUtil.addAttribute(panoseEle, "w0033", "笔画变化", Byte.toString(panose[5]));
                XmlElementUtil.addAttribute(panoseEle, "w0033", "笔画类型", Byte.toString(panose[6]));
                XmlElementUtil.addAttribute(panoseEle, "w0033", "字形", Byte.toString(panose[7]));
                XmlElementUtil.addAttribute(panoseEle, "w0033", "中线", Byte.toString(panose[8]));
                XmlElementUtil.addAttribute(panoseEle, "w0033", "水平高度", Byte.toString(panose[9]));
            }

            // Bytes 1 to 24 are packed four at a time into the six signature values.
            if (sig != null && sig.length > 24) {
                Element sigEle = XmlElementUtil.addChildElementWithAttr(e, "signature信息", "w0034", "编码范围1 编码范围2 编码范围3 编码范围4 代码页1 代码页2");
                XmlElementUtil.addAttribute(sigEle, "w0034", "编码范围1", Integer.toString(StyleParser.packArgb(sig[1], sig[2], sig[3], sig[4])));
                XmlElementUtil.addAttribute(sigEle, "w0034", "编码范围2", Integer.toString(StyleParser.packArgb(sig[5], sig[6], sig[7], sig[8])));
                XmlElementUtil.addAttribute(sigEle, "w0034", "编码范围3", Integer.toString(StyleParser.packArgb(sig[9], sig[10], sig[11], sig[12])));
                XmlElementUtil.addAttribute(sigEle, "w0034", "编码范围4", Integer.toString(StyleParser.packArgb(sig[13], sig[14], sig[15], sig[16])));
                XmlElementUtil.addAttribute(sigEle, "w0034", "代码页1", Integer.toString(StyleParser.packArgb(sig[17], sig[18], sig[19], sig[20])));
                XmlElementUtil.addAttribute(sigEle, "w0034", "代码页2", Integer.toString(StyleParser.packArgb(sig[21], sig[22], sig[23], sig[24])));
            }
        }
    }

    /**
     * 读取标志位
     */
    protected void readFlags() {
        // Flags 86 and 91 are only ever switched on here, never off.
        if (document2.getFlag(86) > 0) {
            flag86Set = true;
        }

        if (document2.getFlag(91) > 0) {
            flag91Set = true;
        }

    }

    /**
     * 恢复现场状态
     */
    protected void restoreState() {
        // Pops the state saved by the matching pushState and restores every field, including the
        // list objects themselves.
        PageState st = elementStack.pop();

        this.level = st.size;
        this.defaultStyle = st.visible;
        this.pendingAttrs = st.margins;
        this.currentAuthor = st.name;
        this.lastAdjustWidth = st.top;
        this.lastId = st.bottom;
        this.elementCount2 = st.depth;
        this.currentName = st.caption;
        this.hasShapes = st.hidden;
        this.pendingRevisionCount = st.mode;
        this.composeBuffer = st.defaultStyle;
        this.intArrayList = st.ranges;
        this.isDirty = st.landscape;
        this.fieldPositions = st.offsets;
        this.fieldTypes = st.leftStyle;
        this.fieldArgs = st.rightStyle;
        this.fieldFlags = st.flags;
        this.fieldIndex = st.columns;
        this.columnCount = st.rows;
        this.currentEntry = st.header;
        this.fieldStack = st.children;
        this.paraAttributes = st.content;
    }


    protected void writeNumbering() {
        // 如果自动编号的数量为0则直接返回
        if (autoNumberCount == 0) {
            return;
        }

        // Writes a t0169 list for each registered list in bn order. A parent list not yet
        // registered is appended and gets the next bn id; the loop bound grows with it, so the
        // parent is written too.
        Element e, autoNumberExpansions = null, autoNumberExpansion;
        StringBuilder sb;

        for (int i = 0; i < autoNumberCount; i++) {
            int paraID = bulletIndexMap.at(i);
            RangeStyle bullet = (RangeStyle) document2.getRaw(52,
                    paraID);
            if (bullet != null) {
                String id = "bn" + i;
                Element autoNumber = XmlElementUtil.addChildElementWithAttr(autoNumRoot, "自动编号", "t0169", "标识符 名称 父编号引用 多级编号");
                XmlElementUtil.addAttribute(autoNumber, "t0169", "标识符", id);
                XmlElementUtil.addAttribute(autoNumber, "t0169", "名称", id);

                // 父编号引用，尚未登记的父编号追加到末尾
                int parentIndex = bullet.getIndex();
                // A parent reference is written only when the parent index names an existing list.
                if (parentIndex >= 0 && document2.getRaw(52, parentIndex) != null) {
                    int parentPos = bulletIndexMap.indexOf(parentIndex);
                    if (parentPos == -1) {
                        bulletIndexMap.append(parentIndex);
                        parentPos = autoNumberCount++;
                    }
                    XmlElementUtil.addAttribute(autoNumber, "t0169", "父编号引用", "bn" + parentPos);
                }

                XmlElementUtil.addAttribute(autoNumber, "t0169", "多级编号", bullet.getPriority() == 0 ? "true" : "false");

                int levelNum = 0;
                // Tabbed lists write one level and others nine; a missing level record falls back
                // to the first level's record.
                if (bullet.isTabbed()) {
                    levelNum = 1;
                } else {
                    levelNum = 9;
                }

                Element numberingExtension = null;
                for (int j = 0; j < levelNum; j++) {
                    emo.simpletext.style.TextStyle sty = (emo.simpletext.style.TextStyle) document2.getRaw(53 + j, paraID);
                    if (sty == null) {
                        sty = (emo.simpletext.style.TextStyle) document2.getRaw(53, paraID);
                    }

                    if (sty != null) {
                        boolean hasAutoextend = false;
                        try {
                            e = XmlElementUtil.addChildElementWithAttr(autoNumber, "级别", "t0159", "级别值 编号对齐方式 尾随字符");
                            int level = j + 1;
                            XmlElementUtil.addAttribute(e, "t0159", "级别值", Integer.toString(level));
                            autoNumberExpansion = XmlElementUtil.addChildElementWithAttr(null, "级别扩充", "w0004", "级别值 编号大小百分比 重新编号的级别");
                            XmlElementUtil.addAttribute(autoNumberExpansion, "w0004", "级别值", Integer.toString(level));

                            // Alignment and follow-character values outside their tables fall back
                            // to index 0.
                            byte kind = sty.getSpacingMode();
                            if (kind < 0 || kind >= UofConstants.cellHorizontalAlignments.length) { // choice: the tables the loaders read 编号对齐方式 and 尾随字符 with
                                kind = 0;
                            }
                            XmlElementUtil.addAttribute(e, "t0159", "编号对齐方式", UofConstants.cellHorizontalAlignments[kind]);

                            kind = sty.getKind();
                            if (kind < 0 || kind >= UofConstants.followCharacters.length) {
                                kind = 0;
                            }
                            XmlElementUtil.addAttribute(e, "t0159", "尾随字符", UofConstants.followCharacters[kind]);

                            boolean isPictureBullet = sty.getType() == 23;

                            // A picture bullet that is not dynamic writes its characters as the
                            // bullet symbol.
                            if (isPictureBullet && !sty.isDynamic()) {
                                Element symbolEle = XmlElementUtil.addChildElement(e, "项目符号", "t0171");
                                XmlElementUtil.addText(symbolEle, String.valueOf(sty.getChars()));
                            }

                            short[] kindIndex = sty.getRanges();
                            if (kindIndex != null && kindIndex.length > 0 &&
                                    writeCharFormat(XmlElementUtil.addChildElementWithAttr(e, "符号字体", "t0160", "式样引用"),
                                            kindIndex, autoNumberExpansion)) {
                                hasAutoextend = true;
                            }

                            // 写链接式样引用
                            int tableID = sty.getSequence();
                            // In mode 1, a level whose sequence equals a listed style index writes
                            // a link style reference.
                            if (mode == 1 && tableID != -1 && sectionIndexes != null) {
                                for (int k : sectionIndexes) {
                                    if (tableID == k) {
                                        Element abstractNumEle = XmlElementUtil.addChildElement(e,
                                                "链接式样引用", "t0161");
                                        sb = new StringBuilder();
                                        XmlElementUtil.addText(abstractNumEle, sb.append("id").append(Integer.toString(tableID)).toString());
                                    }
                                }
                            }


                            if (isPictureBullet) {
                                if (sty.isDynamic()) {
                                    // A non-grouped picture path is prefixed with the default
                                    // storage path, and a missing file is replaced by the path
                                    // from getImagePath.
                                    String fileName = sty.getPicturePath();
                                    if (fileName != null && fileName.length() > 0) {
                                        if (!sty.isGrouped())
                                            fileName = StoragePaths.getDefaultPath().concat(fileName); // choice: the picture bullet twins (HtmlExporter, TableWriter, export2.AbstractUofWriter) resolve a non-grouped bullet picture against getDefaultPath

                                        String imgId = null;

                                        if (!ImageFileHelper.fileExists(fileName)) {
                                            fileName = ImageFileHelper.getImagePath(sty, 2);
                                        }

                                        imgId = shapeExporter.writeExternalRef(null, fileName, false); // choice: the picture file becomes an other-object entry whose id the bullet references, as ShapeExporter writes a texture picture (writeExternalRef(null, path, false)); attrUtils is never set
                                        XmlElementUtil.addText(XmlElementUtil.addChildElementWithAttr(e, "图片符号引用", "t0164", "宽度 高度"), imgId);
                                    }
                                }
                            } else {
                                byte nst = (byte) sty.getType();
                                // A negative type or 127 writes no format, and a type
                                // getPatternName does not know writes pageNumberFormats entry 0.
                                if (nst > -1 && nst != 127) {
                                    String str = getPatternName(nst);
                                    if (str.length() == 0) {
                                        str = UofConstants.pageNumberFormats[0];
                                    }

                                    Element formatEle = XmlElementUtil.addChildElement(e, "编号格式", "t0162");
                                    XmlElementUtil.addText(formatEle, str);
                                }

                                char[] bulSymbol = sty.getChars();
                                if (bulSymbol != null && bulSymbol.length > 0)
                                {
                                    StringBuffer buf = new StringBuffer();
                                    int c;
                                    int len = bulSymbol.length;
                                    // Characters 0 to 8 are level placeholders written as %1 to
                                    // %9; e.g. the characters {0, '.'} give %1.
                                    for (int k = 0; k < len; k++) {
                                        c = bulSymbol[k];
                                        if ((c >= 0) && (c <= 8)) {
                                            buf.append("%" + (c + 1));
                                        } else {
                                            buf.append(bulSymbol[k]);
                                        }
                                    }

                                    Element formatTextEle = XmlElementUtil.addChildElement(e, "编号格式表示", "t0163");

                                    XmlElementUtil.addText(formatTextEle, buf.toString());
                                }
                            }

                            Element indentEle = XmlElementUtil.addChildElement(e, "缩进", "t0165");
                            Element leftEle, spaceEle;

                            leftEle = XmlElementUtil.addChildElement(indentEle, "左", "t0182");
                            spaceEle = XmlElementUtil.addChildElementWithAttr(leftEle, "绝对", "t0185", "值");

                            XmlElementUtil.addAttribute(spaceEle, "t0185", "值", Float.toString(sty.getLeftIndentValue()));

                            Element firstLineIndentElement = XmlElementUtil.addChildElement(indentEle, "首行", "t0184");
                            spaceEle = XmlElementUtil.addChildElementWithAttr(firstLineIndentElement, "绝对", "t0189", "值");
                            // The first-line value is written relative to the left indent, e.g.
                            // left 36.0 and text indent (right indent) 18.0 give "18.0"; the
                            // importer's t0189 sets the right indent to left minus this value.
                            String valVal = Float.toString(sty.getLeftIndentValue() - sty.getRightIndentValue());
                            XmlElementUtil.addAttribute(spaceEle, "t0189", "值", valVal);

                            Element e1 = XmlElementUtil.addChildElement(e, "制表符位置", "t0166");

                            valVal = Float.toString(sty.getFirstLineIndentValue()); // the level keeps its tab position in the first line indent (the UOF reader's 制表符位置 t0166 sets it), here in points like the indents above
                            XmlElementUtil.addText(e1, valVal);
                            e1 = XmlElementUtil.addChildElement(e, "起始编号", "t0167");
                            // A negative start number is written as 1.
                            int start = sty.getLevel();
                            start = start < 0 ? 1 : start;
                            XmlElementUtil.addText(e1, Integer.toString(start));


                            if (sty.isWrapped()) {
                                final String T0168 = "正规格式";
                                XmlElementUtil.addBooleanAttr(e, T0168, "t0168", "值", true);
                            }

                            int startA = sty.getCount();
                            if (startA > 0) {
                                XmlElementUtil.addAttribute(autoNumberExpansion, "w0004",
                                        "编号大小百分比", Integer.toString(startA));
                                hasAutoextend = true;
                            }

                            // A locked level writes its restart level only when it is above 0 and
                            // below this level; unlocked levels other than the first write 0.
                            if (sty.isLocked()) {
                                startA = sty.getMarker();
                                if (startA > 0 && startA < j) {
                                    XmlElementUtil.addAttribute(autoNumberExpansion, "w0004",
                                            "重新编号的级别", Integer.toString(startA));
                                    hasAutoextend = true;
                                }
                            } else if (j > 0) {
                                XmlElementUtil.addAttribute(autoNumberExpansion, "w0004",
                                        "重新编号的级别", Integer.toString(0));
                                hasAutoextend = true;
                            }

                            // The extension container is created on first need for the whole
                            // document, and one numbering extension per list.
                            if (hasAutoextend) {
                                if (null == numberingExtension) {
                                    if (null == autoNumberExpansions) {
                                        autoNumberExpansions = addExtension("UOF/式样集/自动编号集");
                                    }
                                    numberingExtension = XmlElementUtil.addChildElementWithAttr(
                                            autoNumberExpansions, "自动编号扩充", "w0003", "编号引用");

                                    XmlElementUtil.addAttribute(numberingExtension, "w0003", "编号引用", id);
                                }

                                numberingExtension.add(autoNumberExpansion);
                            }
                        } catch (Exception ex) {
                            ShapeUtil.logException(ex);
                        }
                    }
                }

            }
        }
    }

}
