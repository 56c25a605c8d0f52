/*
 * Builds a word-processing model from XML parts whose file names are appended to basePath2, such
 * as rules, extend, content, styles, hyperlinks and user data, by branching on element names. Text
 * is queued in builder as runs with attributes through appendTextRun, and beginBlock turns the
 * queue into one paragraph row in the container that fieldState and depth2 select, moving lastPos
 * and currentPosition forward. Fields, link areas, bookmarks, comments and revisions are tracked
 * as position pairs while text flows, and applyBookmarks, applyLinkRanges, appendComments,
 * loadNotes and loadEndNotes turn them into document objects later, each first picking a position
 * range with setReadMode. Tables go into separate sheets through loadSheet, processRows and
 * loadCells, which keep per-table state on stacks so tables can nest, while pushContext and
 * popContext save and restore currentAttributes around each element.
 */
package emo.fc.export2;

import emo.commonkit.format.NumberParser2;
import emo.table.model.TableModelOps;
import emo.commonkit.link.FileLink;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.html.DocumentState;
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeRecordReader;
import emo.fc.convert.ShapeUtil;
import emo.fc.d.charfmt.DocFormatConstants;
import emo.fc.loader.GrowableCharBuffer;
import emo.fc.export.NodeInfo;
import emo.fc.i.export.ElementLoader;
import emo.fc.util.DrawingState;
import emo.fc.para.CellUtil;
import emo.model.table.CellInfo;
import emo.model.table.RowInfo;
import emo.model.table.TableInfo;
import emo.text.attr.TextAttributes;
import emo.simpletext.edit.TextRun;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.style.IntTable;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import org.dom4j.Element;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.simpletext.layout.LayoutSettings;
import emo.fc.export.UofConstants;
import emo.fc.html.StyleParser;
import emo.fc.para.CellUtil;
import emo.resource.label.MiscLabels;
import emo.resource.object.slide.ActionSlideConstanceObj;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import java.util.Random;
import emo.commonkit.ConstantPool;
import emo.commonkit.ReflectionHelper;
import emo.fc.export.ColorUtil;
import java.util.List;
import com.android.a.a.g;
import app.table.model.TableModel;
import emo.doc.model.Paragraph;
import emo.commonkit.font.FontDescriptor;
import emo.fc.para.ParaAttributes;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.commonkit.MeasureUtil;
import emo.fc.loader.RunState;
import emo.commonkit.FillAttrKit;
import emo.doc.attr.common.ExportConstants;
import app.doors.IntHashtable2;
import emo.editor.control.EditableObject;
import emo.book.model.Workbook;
import app.doors.DoorsCell;
import app.doors.DoorsDocument;
import app.doors.GrowableArray;
import emo.ebeans.ThemeColors;
import emo.fc.common.StringUtil;
import emo.simpletext.attr.mark.TextMark;
import emo.ss.model.data.DefinedName;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.AttributeStyleManager; // was emo.wp.model.AttributeManager (unused here): the wp attribute manager
import emo.wp.model.WpTextUtils;
import java.io.FileInputStream;
import org.dom4j.Document;
import orge.dom4j.io.ESAXReader;
import emo.fc.util.ExceptionLogger;
import emo.fc.para.FileUtil2;
import emo.doc.attr.common.ExportConstants;
import app.doors.Host;
import app.doors.ObjectVector;
import emo.fc.doc.style.StyleOffset;
import emo.fc.ooxml.StyleUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.commonkit.ChartAttributes;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.graphics.ShapeFactory;
import emo.fc.i.export.ShapeLoader;
import emo.fc.i.export.SheetShapeWriter;
import app.wp.control.TextObject;
import emo.wp.funcs.comment.CommentHandler;
import java.io.File;
import emo.book.model.BaseTableView;
import emo.commonkit.font.FontNameUtil;
import emo.doors.settings.PropertyWriter;
import emo.interfacekit.table.TableFactory;
import emo.resource.object.file.PropertiesConstantsObj;
import emo.wp.pastelink.LinkRangeHandler;
import java.util.Enumeration;
import emo.ss.formula2.ValueParser;

/**
 * Subclasses supply createContext and onProgress; all other state lives in fields shared between
 * calls, so one instance reads one document, and reset leaves the fields null so the instance
 * cannot read another.
 */
public abstract class AbstractDocumentLoader {
    protected HashMap<String, String> propertyMap;
    /**
     * Revision-information elements by id; loadRevisionMark looks up the entry a revision refers
     * to and reads its author and date attributes from it.
     */
    protected HashMap<String, Element> elementsById;
    protected HashMap<String, Element> commentElements;
    protected int sectionCount;
    protected String currentStyleName;
    protected boolean inTable;
    /**
     * Reading mode last set by setReadMode. It picks where beginBlock writes, which flags slot
     * updateStyleFlag sets, and in readBody the value 4 gives reference marks note type 1 instead
     * of 2.
     */
    protected int fieldState;
    protected int tableDepth;
    protected int rowIndex;
    /**
     * Run attributes by style-name hashCode. For docType 34, readStyleReference,
     * applyStyleReference and readParagraphStyle merge an entry from here when the style name has
     * no index in buffer.
     */
    protected HashMap<Integer, SimpleAttributeSet> styleMap;
    /**
     * Paragraph attributes by style-name hashCode; readParagraphStyle clones an entry into
     * builder.primaryModel for docType 34 styles that have no index in buffer.
     */
    protected HashMap<Integer, SimpleAttributeSet> paraStyleMap;
    protected DoorsRecord mainContainer;
    /**
     * Set by appendText when an ordinal 86 field receives written code text and cleared when that
     * field closes in popState. While it is set, ordinal 66 fields are written with markers
     * (shouldEmitText), and in docType 32 a link area of type 1 becomes a Hyperlink field in
     * applyStyle.
     */
    private boolean inFieldCode;
    /**
     * Next slot in bodyContainer block 33 for the ruby runs that parseEqField stores; the base
     * text's attributes keep the slot number under attribute 32733.
     */
    private int bookmarkCounter;
    /**
     * linkNames, linkStarts, endOffsets, linkSheetIds and auxTable are parallel lists with one
     * entry per linked-document field found by collectOleLink; applyLinkRanges reads them by index
     * and gives up if the first four sizes differ.
     */
    private Vector<String> linkNames;
    private Vector<Long> linkStarts;
    private Vector<Long> endOffsets;
    private IntArrayList linkSheetIds;
    private Hashtable<String, Integer> indexByName2;
    private IntArrayList auxTable;
    /**
     * Ids of revisions still open, parallel to revisionRanges: loadRevisionMark, removeBookmark
     * and removeRevisionDeletes always insert or remove the same index in both lists.
     */
    private ArrayList<String> openBookmarkIds;
    private ArrayList<int[]> revisionRanges;
    /**
     * Copy of currentAttributes taken in readBody before a sentence format change inside a
     * revision; flushRevisions stores it as the old formatting of the next run that takes
     * revisions, then clears it.
     */
    private SimpleAttributeSet headerStyle;
    /**
     * Copy of builder.primaryModel taken in loadParagraphs before a paragraph format change inside
     * a revision; flushTrailingRevisions stores it as the old formatting and clears it.
     */
    private SimpleAttributeSet currentParaStyle;
    /**
     * Comment start positions by area id. Only the first start seen is kept, and appendComments
     * uses it as the start position of the comment shape.
     */
    private HashMap<String, Long> startPositions;
    /**
     * Comment end positions by area id, one past the hidden comment mark that parseBookmarkRef
     * writes at the area end.
     */
    private HashMap<String, Long> endPositions;
    /**
     * Value of this.index recorded per comment when its area ends; appendComments passes it to
     * applyColorScheme for comments that are not editorType 13.
     */
    private HashMap<String, Integer> autoNumberIds;
    /**
     * Area ids of comments in the order their ends were met; appendComments loads the comment
     * bodies and creates the shapes in this order.
     */
    private Vector<String> commentIds;
    /**
     * True while a comment body is being loaded and its first paragraph is not yet written;
     * beginBlock in mode 5 sees it once, clears it and prepends the title and hidden mark runs.
     */
    private boolean fixedWidth;
    /**
     * Count of comment shapes made so far; it is the slot in bodyContainer block 65, the shape's
     * comment index and, for editorType 13, the number shown in the title (counter plus one).
     */
    private int commentCounter;
    /**
     * When set, applyStyle replaces it with the attributes left after a link area closes, so it
     * follows currentAttributes.
     */
    private SimpleAttributeSet currentFrame;
    /**
     * Random ids already handed out by newRandomId. readAutoNumbers creates it, so newRandomId,
     * and with it duplicateRecord, needs readAutoNumbers to have found numbering first.
     */
    private IntArrayList autoNumberContext;
    protected boolean processed;
    protected int levelIndex;
    protected boolean closed;
    /**
     * Numbering definition id to its slot in bodyContainer block 52, filled by readAutoNumbers;
     * loadParaProps and syncBookmarkNames look lists up here by the id text.
     */
    protected Hashtable<String, Integer> fontIndexByName;
    protected Vector<String> styleNames;
    protected IntArrayList levelList;
    protected IntArrayList indexList;
    protected Hashtable<String, Integer> indexByName;
    protected TableInfo tableInfo;
    protected HashMap<String, Element> elementsByName;
    /**
     * Page setup gathered during loading; copyPageSetup passes it on only when its paper size is
     * positive, appendComments hands it to ShapeRecordReader.applyDefaults, and reset releases it.
     */
    public FileContext layoutContext;
    protected int endNoteCount;
    /**
     * Loader for shapes and pictures set up by a subclass; readBody casts it to ShapeLoader for
     * docType 32 and to SheetShapeWriter for docType 33, and applyFieldNames uses it to load
     * picture paths.
     */
    public ElementLoader fieldResolver;
    /**
     * When set, readBody turns four placeholder texts into page-field types 1 to 4 on their own
     * runs.
     */
    protected boolean fieldTypesEnabled;
    private String pendingText;
    /**
     * Number of open fields, kept equal to fieldList's size: beginField and insertHyperlink raise
     * it, popState lowers it.
     */
    private int depth;
    /**
     * Field being worked on. Most field methods reload it from fieldList at depth - 1 before use;
     * applyLeadingMarks leaves it on the last field it looked at, and refreshCurrent sets it back
     * or to null.
     */
    private NodeInfo current;
    /**
     * Text segment last created or looked up by handleRangeEvent, finishPendingNode or
     * relinkNodes.
     */
    private TextSegment currentNode;
    private int segmentLevel;
    /**
     * Record that receives lists (block 52), list levels (53 onward), links (30), ruby runs (33),
     * field segments (64), comment shapes (65), composed text ranges (23) and the paragraphs
     * written in modes 5 and 6.
     */
    public DoorsRecord bodyContainer;
    private Hashtable<Integer, String> namesByIndex;
    private HashMap<TextAttributes, String> textsByAttributes;
    private int lastIndex;
    private CellInfo currentCell;
    private DoorsRecord tempContainer;
    private RowInfo currentRow;
    private IntTable indexTable;
    private IntArrayList columnWidths;
    private IntArrayList rowHeights;
    private Vector<CellInfo> pendingCells;
    private IntArrayList colCounts;
    private Vector<Vector<CellRange>> cellGrid;
    private Vector<CellRange> cellList;
    private float tableWidth;
    private Vector<Boolean> flagList;
    private Vector<IntArrayList> flagLists;
    private IntArrayList boundsFlags;
    private IntArrayList columnCountSetter;
    private boolean inHeader;
    public DoorsRecord auxContainer;
    public WPDocument document;
    protected AttributeStyleManager docModel;
    /**
     * Attribute library of the table workbook; indexOf turns borderAttrs into the style index
     * stored on each cell and as the sheet's default.
     */
    protected TableCursor attrTable;
    protected AttributeTable attrBuilder;
    protected Element rulesElement;
    /**
     * Position the next queued character will take. appendTextRun adds each run's length, and
     * beginBlock sets it to the end of the paragraph just written.
     */
    protected long currentPosition;
    /**
     * Start position of the paragraph now queued in builder; flushQueuedText lays out runs from
     * here and beginBlock replaces it with the returned end.
     */
    protected long lastPos;
    public Hashtable<String, FileLink> attrMap;
    public Hashtable<String, FileLink> attributeMap;
    public Hashtable<String, String> fieldSources;
    protected Hashtable<String, String> fieldNameMap;
    protected Vector<FileLink> attrList;
    protected Vector<String> nameList;
    /**
     * Length unit named in the rules part; updateUnitScale turns it into scale, and reset nulls
     * it.
     */
    public String langCode = "pt";
    /**
     * Factor applied to lengths read from the XML before range checks and clamping; character
     * counts, line counts, percentages and character offsets are used unscaled.
     */
    public double scale = 1.0;
    /**
     * OLE_LINK bookmark names that addEntry found as docType 32 hyperlink targets. applyBookmarks
     * keeps an OLE_LINK bookmark only when its name is here, removing every matching entry as it
     * goes.
     */
    protected Vector<String> hyperlinkTargets = new Vector<>();
    /**
     * Row in block 30 of the link area now open, or -1; applyDefaultLevel tags queued runs with
     * it, and parseBookmarkRef resets it when the area ends.
     */
    public int currentIndex = -1;
    /**
     * Start and end positions of areas of the first annotation type, by area id; recordPosition
     * fills them, and applyBookmarks and applyLinkRanges read them through keyList.
     */
    protected Hashtable<String, Long> bookmarkStarts2 = new Hashtable<>();
    protected Hashtable<String, Long> bookmarkEnds2 = new Hashtable<>();
    /**
     * keyList holds area ids and keys the matching bookmark names at the same index;
     * applyBookmarks and applyLinkRanges always read the two lists together by index.
     */
    protected Vector<String> keyList = new Vector<>();
    protected Vector<String> keys = new Vector<>();
    /**
     * Annotation type of each area by id, stored at the area start so that parseBookmarkRef can
     * treat the end the same way; an end whose id is missing here is ignored.
     */
    protected Hashtable<String, String> replacements = new Hashtable<>();
    /**
     * Open fields, innermost last; index depth - 1 is the field that text and markers belong to.
     */
    private Vector<NodeInfo> fieldList = new Vector<>();
    /**
     * Text segments of written fields still open, innermost last; handleRangeEvent pushes one per
     * field begin and popState pops it after the end marker.
     */
    private Vector<TextSegment> nodeStack = new Vector<>();
    /**
     * Outermost field segments in creation order; inner segments hang under their parent through
     * relinkNodes.
     */
    protected Vector<TextSegment> nodes = new Vector<>();
    /**
     * Field info that created each text segment; relinkNodes uses it to check that a parent field
     * is still open before linking a child under it.
     */
    private Hashtable<TextSegment, NodeInfo> blockOwners = new Hashtable<>();
    /**
     * Start of the position range for the next comment or text-box body. beginBlock in modes 5 and
     * 6 moves it to the end of the last paragraph, and appendComments and applyFloatingObjects
     * step it to a new high-word block per body.
     */
    protected long defaultMask = 5764607523034234880L;
    /**
     * bodyStartIndex up to bodyEndIndex are the bodyContainer rows written since the last comment
     * or text box was wrapped; appendComments and applyFloatingObjects make a ComposeElement of
     * that range and then move the start up to the end.
     */
    protected int bodyStartIndex = 251;
    protected int bodyEndIndex = 251;
    /**
     * defaultHeightA is the next container row in modes 0 to 4; activeLevel is where the current
     * note body began, so loadNotes and loadEndNotes can see whether the body added rows.
     */
    protected int defaultHeightA = 111;
    protected int activeLevel = 111;
    /**
     * True in modes 0 to 4, where paragraphs and top-level tables go to container at
     * defaultHeightA; false in modes 5 and 6, where they go to bodyContainer at bodyEndIndex.
     */
    protected boolean enabled = true;
    /**
     * Queue of runs, stringList and modelList with counter entries, together with primaryModel,
     * the paragraph attributes, until beginBlock writes them as one paragraph and resets it.
     */
    protected DocumentState builder = new DocumentState();
    protected SimpleAttributeSet baseStyle = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
    /**
     * Saved attribute sets for pushContext and popContext; the top is the set that popContext
     * brings back.
     */
    private Stack<SimpleAttributeSet> contextStack = new Stack<>();
    private Vector<Element> pendingElements = new Vector<>();
    private Vector<Element> deferredElements = new Vector<>();
    private Vector<Long> rangeStarts = new Vector<>();
    private Vector<Long> rangeEnds = new Vector<>();
    /**
     * Font id to family name, filled by loadFonts and read by lookupFontName when character
     * properties name a font.
     */
    protected HashMap<String, String> aliases = new HashMap<>();
    /**
     * Style indexes that readStyleReference has set as based styles, each recorded once.
     */
    protected IntArrayList basedStyleSet = new IntArrayList();
    /**
     * Style index by style-name hashCode; findStyleIndex reads it and treats negative entries as
     * missing.
     */
    protected IntHashtable2 buffer = new IntHashtable2(12);
    private DrawingState drawingBuffer = new DrawingState(9);
    /**
     * Margins and shadow of the borders being read; applyBorders clears it per paragraph,
     * readLineBorder fills the margin of each side, and the whole setting is stored after all
     * sides.
     */
    protected DrawingState borderSetting = new DrawingState(24);
    /**
     * Collects the text of runs that mergeSimilarRuns removes until it is appended to the run they
     * join.
     */
    private GrowableCharBuffer textBuffer2 = new GrowableCharBuffer();
    /**
     * Next row in the current table sheet's host record; beginBlock writes cell paragraphs there
     * and advances it while depth2 is positive.
     */
    private int cellCursor = 251;
    private Hashtable<String, Bookmark> bookmarkTable = new Hashtable<>();
    private Hashtable<String, Long> bookmarkStartTable = new Hashtable<>();
    private Hashtable<String, Long> bookmarkEndTable = new Hashtable<>();
    public ShapeUtil pageSettings = new ShapeUtil();
    /**
     * One flag per slot that updateStyleFlag picks; a slot is set once a paragraph with a
     * numbering index is written in a mode that maps to it.
     */
    protected boolean[] flags = new boolean[7];
    public String headerText;
    /**
     * Prefix to which part file names are appended directly, so a prefix dir/ gives
     * dir/content.xml; meta.xml instead lies under the prefix plus _meta and a separator.
     */
    public String basePath2;
    /**
     * Kind of target model; the code branches on 32, 33 and 34 for links, fonts, styles, numbering
     * and shapes.
     */
    public int docType;

    public AbstractDocumentLoader(String headerText, String basePath2, int docType) {
        this.headerText = headerText;
        this.basePath2 = basePath2;
        this.docType = docType;
        // initUnit must run after the assignments above, because it loads rules.xml and extend.xml
        // through basePath2.
        initUnit();
    }

    private void initUnit() {
        // A missing or unreadable rules part leaves langCode at pt and scale at 1.0.
        Element element = getRulesXml();
        this.rulesElement = element;
        if (element != null) {
            Element unitElement = element.element("长度单位_B666");
            if (unitElement != null) {
                // An element with null text falls back to pt; any other text goes through
                // updateUnitScale, which leaves scale at 1.0 for unit names it does not know.
                if ((this.langCode = unitElement.getText()) == null) {
                    this.langCode = "pt";
                } else {
                    updateUnitScale();
                }
                // Detaching the unit element removes it from the rules tree once it has been read.
                unitElement.detach();
            }
        }
        this.rootElement = getExtendXml(); // choice: piece 1's extendElement (slot 32) is the rootElement of pieces 7/10 (after autoNumberContext), which findExtension reads
        this.layoutContext = new FileContext();
    }

    // Maps the current field state to its slot in flags.
    private void updateStyleFlag() {
        // Slots: fieldState 1 uses slot 2, 3 uses slot 1, 5 uses slot 3, and 0, 2, 4 and 6 their
        // own number; for example mode 3, used by loadNotes, sets flags[1].
        int f = fieldState;
        if (f == 1) {
            f = 2;
        } else if (f == 3) {
            f = 1;
        } else if (f == 5) {
            f = 3;
        }
        // A slot is set only once, and only when the paragraph being flushed has a numbering index
        // of 0 or more; mode 6 also sets slot 5 alongside slot 6.
        if (!flags[f] && docModel.getBNIndex(builder.primaryModel) >= 0) {
            flags[f] = true;
            if (fieldState == 6) {
                flags[5] = true;
            }
        }
    }

    // Joins neighbouring runs whose attributes are equal and carry no special character formatting.
    private void mergeSimilarRuns() {
        // Runs with united or circled characters, an autoshape index of 0 or more, a note type,
        // adjusted width or a page field are never merged, so their attributes stay tied to their
        // own text. Example: runs "ab" and "c" with equal attributes followed by "d" with other
        // attributes become "abc" and "d", and counter drops from 3 to 2.
        if (builder.counter > 1) {
            boolean append = false;
            this.textBuffer2.clear();
            SimpleAttributeSet lastAttrs = builder.modelList.elementAt(0);
            for (int k = 1; k < builder.counter; k++) {
                SimpleAttributeSet attrs = builder.modelList.elementAt(k);
                if (!docModel.isUnitedChar(lastAttrs) && docModel.getCircledCharStyle(lastAttrs) <= 0 && !docModel.isUnitedChar(attrs) && docModel.getCircledCharStyle(attrs) <= 0 && docModel.getAutoshape(lastAttrs) < 0 && docModel.getAutoshape(attrs) < 0
                        && docModel.getNoteType(lastAttrs) == 0 && docModel.getNoteType(attrs) == 0 && docModel.getTextAdjustWidth(lastAttrs) <= 0 && docModel.getTextAdjustWidth(attrs) <= 0
                        && docModel.getPGFieldType(lastAttrs) <= 0 && docModel.getPGFieldType(attrs) <= 0
                        && AttributeUtils.equalArrays(lastAttrs.getAttributes(document), attrs.getAttributes(document))
                        && AttributeUtils.equalArrays(lastAttrs.getOtherAttr(), attrs.getOtherAttr())) {
                    // The merged run is removed and k is stepped back, so the next run is again
                    // compared with the same kept run lastAttrs.
                    this.textBuffer2.append(builder.stringList.remove(k));
                    builder.modelList.remove(k);
                    builder.counter--;
                    k--;
                    append = true;
                } else {
                    if (append) {
                        // Index k - 1 is the kept run that lastAttrs names, so the buffered text
                        // lands right after its own text before lastAttrs moves on.
                        builder.stringList.setElementAt(builder.stringList.elementAt(k - 1) + this.textBuffer2.toString(), k - 1);
                        this.textBuffer2.clear();
                        append = false;
                    }
                    lastAttrs = attrs;
                }
            }
            // Text buffered by a trailing sequence of merges belongs to the last kept run, which
            // is now at counter - 1.
            if (append) {
                builder.stringList.setElementAt(builder.stringList.elementAt(builder.counter - 1) + this.textBuffer2.toString(), builder.counter - 1);
            }
        }
    }

    private void endCurrentItem() {
        // Called after a field code element: switches the innermost field to its result part (type
        // 20), records the separator position in endPos and, for fields that are written, emits
        // the separator marker and sets the segment's body position.
        if (depth > 0) {
            current = fieldList.elementAt(depth - 1);
            current.type = 20;
            current.endPos = currentPosition;
            if (current.isEmpty && shouldEmitText()) {
                handleRangeEvent(1);
            }
        }
    }

    private void popState() {
        if (depth > 0) {
            // Closes the innermost field at its end element and removes it from fieldList, whether
            // or not it was written.
            current = fieldList.elementAt(--depth);
            if (current.isEmpty && shouldEmitText()) {
                // A written field that never reached its result part gets a separator and a
                // one-space result, except for field types that CellUtil counts as numbered.
                if (current.type == 19 && !CellUtil.isNumberedFieldType(current.ordinal)) {
                    emitSpace();
                }
                // length holds the position of the end marker, which handleRangeEvent(2) turns
                // into the end of the field's text segment.
                current.length = currentPosition;
                if (current.ordinal == 86) {
                    inFieldCode = false;
                }
                handleRangeEvent(2);
                popNode();
            } else if (current.ordinal == 69) {
                collectOleLink();
            } else if (current.ordinal == 62) {
                handleField();
            }
            fieldList.removeElementAt(depth);
        }
        refreshCurrent();
    }

    private void finishPendingNode() {
        // Used when a field code element has no paragraph: clearing isEmpty stops markers and
        // hidden code for this field, so endCurrentItem and popState write no separator or end
        // marker for it, and its segment is flagged with low flags 2.
        if (depth > 0) {
            current = fieldList.elementAt(depth - 1);
            if (current.isEmpty && shouldEmitText()) {
                current.isEmpty = false;
                currentNode = peekNode();
                if (currentNode != null) {
                    currentNode.setLowFlags(2);
                }
            }
        }
    }

    private void relinkNodes() {
        // Makes the new segment the last child of the enclosing field's segment, walking the child
        // chain to its end; the link is made only while that parent's length still reads -1 and
        // the new field starts after the parent. Errors are logged and leave the segment unlinked.
        try {
            if (nodeStack.size() > 1) {
                TextSegment parentNode = nodeStack.elementAt(nodeStack.size() - 2);
                NodeInfo parentInfo = blockOwners.get(parentNode);
                if (parentNode != null && parentInfo != null && (current.startPos > parentInfo.startPos) && parentInfo.length == -1L) {
                    if (parentNode.getFirstChild(document) != null) {
                        TextSegment child = parentNode.getFirstChild(document);
                        TextSegment last = child;
                        while (child.getNext(document) != null) {
                            child = child.getNext(document);
                            last = child;
                        }
                        last.setNext(currentNode);
                        currentNode.setPrev(last);
                    } else {
                        parentNode.setFirstChild(currentNode);
                        currentNode.setParent(parentNode);
                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private boolean shouldEmitText() {
        // Ordinals 62, 69 and 107, and 66 while inFieldCode is false, are kept as collected text
        // only; every other field gets markers, hidden code text and a text segment.
        int type = current.ordinal;
        if (type == 62 || (type == 66 && !inFieldCode) || type == 69 || type == 107) {
            return false;
        }
        return true;
    }

    private void emitSpace() {
        // Closes the code part with a separator and writes a single space as the result, marked as
        // visible field text, so the field has a result to show.
        current.endPos = currentPosition;
        current.type = 20;
        handleRangeEvent(1);
        SimpleAttributeSet attrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
        markField(attrs, 1);
        appendTextRun(attrs, " ");
    }

    private TextSegment peekNode() {
        if (nodeStack.size() > 0) {
            return nodeStack.elementAt(nodeStack.size() - 1);
        }
        return null;
    }

    private void popNode() {
        if (nodeStack.size() > 0) {
            nodeStack.removeElementAt(nodeStack.size() - 1);
        }
    }

    private void refreshCurrent() {
        // Leaves current null when no field is open, so callers check depth before using it.
        NodeInfo next = null;
        if (depth > 0) {
            next = fieldList.elementAt(depth - 1);
        }
        current = next;
    }

    private void appendTabLeader() {
        // For ordinal 86 fields, adds a hidden \l switch naming the leader of the tab stop
        // farthest right in the paragraph's tab set. Example: stops at 72 with leader 1 and 432
        // with leader 3 give \l "3"; without a tab set the value is 1, and a leader of 0 adds
        // nothing.
        try {
            if (depth > 0) {
                current = fieldList.elementAt(depth - 1);
                if (current.ordinal != 86) {
                    return;
                }
                String field = "\\l \"";
                int width = 1;
                short[] tabStops = docModel.getTabset(builder.primaryModel);
                if (tabStops != null) {
                    int count = AttributeUtils.getTabCount(tabStops);
                    float maxX = -1.0F;
                    for (int j = 0; j < count; j++) {
                        float x = AttributeUtils.getFloatAttr(tabStops, j);
                        if (x > maxX) {
                            width = AttributeTextBuilder.getHighByteAttr(tabStops, j);
                            maxX = x;
                        }
                    }
                }
                if (width == 0) {
                    return;
                }
                // A space is put in front unless the collected code already ends with one, so the
                // switch stays separate from the previous argument.
                if (!current.text.endsWith(" ")) {
                    field = " " + field;
                }
                field = field + String.valueOf(width) + "\"";
                // A copy of currentAttributes is used so the hidden field flag set by markField
                // stays on this run only.
                SimpleAttributeSet attrs = currentAttributes.copy();
                markField(attrs, 0);
                appendTextRun(attrs, field);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private void collectOleLink() {
        // Records a link to another document from a field's collected code. Example: LINK
        // Word.Document.12 "a.doc" "OLE_LINK1" \a \r gives the name OLE_LINK1 and relative flag 1;
        // without \r the code needs \t or \h and gets 0, and code without Word.Document, \a or
        // OLE_LINK is ignored.
        try {
            if (current.text.length() == 0) {
                return;
            }
            if (current.text.indexOf("Word.Document") < 0) {
                return;
            }
            int start = current.text.lastIndexOf("\\a");
            if (start < 0) {
                return;
            }
            String leading = current.text.substring(0, start).trim();
            String rest = current.text.substring(start).trim().toLowerCase();
            boolean relative = false;
            if (rest.indexOf("\\r") >= 0) {
                relative = true;
            } else if (rest.indexOf("\\t") < 0 && rest.indexOf("\\h") < 0) {
                return;
            }
            start = leading.lastIndexOf("OLE_LINK");
            if (start <= -1) {
                return;
            }
            // The name runs from the last OLE_LINK to the end of the leading part, and a closing
            // quote is cut off.
            String linkName = leading.substring(start);
            if (linkName.endsWith("\"")) {
                linkName = linkName.substring(0, linkName.length() - 1);
            }
            // The five lists are created together, so they stay the same length.
            if (this.linkNames == null || this.linkStarts == null || this.endOffsets == null || this.linkSheetIds == null || this.auxTable == null) {
                this.linkNames = new Vector<String>();
                this.linkStarts = new Vector<Long>();
                this.endOffsets = new Vector<Long>();
                this.linkSheetIds = new IntArrayList();
                this.auxTable = new IntArrayList();
            }
            this.linkNames.addElement(linkName);
            this.linkStarts.addElement(current.startPos);
            this.endOffsets.addElement(currentPosition);
            this.linkSheetIds.append(relative ? 1 : 0);
            this.auxTable.append(-1);
        } catch (Exception e) {
            // On any failure all five lists are emptied, which keeps them parallel at the cost of
            // links recorded earlier.
            if (this.linkNames != null) {
                this.linkNames.clear();
                this.linkStarts.clear();
                this.endOffsets.clear();
                this.linkSheetIds.clear();
                this.auxTable.clear();
            }
            ShapeUtil.logException(e);
        }
    }

    private void handleField() {
        // Code that starts with EQ \* after trimming, in any letter case, is read by parseEqField;
        // any other code goes to parseRubyField.
        if (current.text.trim().toUpperCase().startsWith("EQ \\*")) {
            parseEqField();
        } else {
            parseRubyField();
        }
    }

    // Reads an "EQ \*" field: alignment (jc), font, size (hps), offset (up), the text in the
    // last parentheses and the text after its comma or semicolon.
    private void parseEqField() {
        try {
            int color;
            float hpsHalf;
            String fontName;
            float spacing;
            String field = current.text;
            int pos = field.indexOf("jc");
            int alignment;
            if (pos > 0) {
                field = field.substring(pos + 2);
                int next = field.indexOf(" ");
                if (next > 0) {
                    alignment = NumberParser2.parseInt(field.substring(0, next).trim());
                    field = field.substring(next + 1);
                } else if ((next = field.indexOf("\\")) > 0) {
                    alignment = NumberParser2.parseInt(field.substring(0, next).trim());
                    field = field.substring(next + 1);
                } else {
                    alignment = 1;
                }
                // Only 3 and 4 are kept, as 1 and 2; any other jc value, or one that cannot be cut
                // out, gives 0, while a missing jc gives 1.
                if (alignment == 3 || alignment == 4) {
                    alignment -= 2;
                } else {
                    alignment = 0;
                }
            } else {
                alignment = 1;
            }
            pos = field.indexOf("Font:");
            fontName = "";
            if (pos > 0) {
                field = field.substring(pos + 5);
                int next = field.indexOf("\"");
                if (next > 0) {
                    fontName = field.substring(0, next);
                    field = field.substring(next + 1);
                } else if ((next = field.indexOf("\\")) > 0) {
                    fontName = field.substring(0, next).trim();
                    field = field.substring(next + 1);
                }
            }
            pos = field.indexOf("hps");
            hpsHalf = 10.0F;
            if (pos > 0) {
                field = field.substring(pos + 3);
                int next = field.indexOf(" ");
                if (next > 0) {
                    // The hps value is halved, so hps20 gives 10.0; without hps the size stays
                    // 10.0.
                    hpsHalf = NumberParser2.parseFloat(field.substring(0, next).trim()) / 2.0F;
                    field = field.substring(next + 1);
                } else if ((next = field.indexOf("\\")) > 0) {
                    hpsHalf = NumberParser2.parseFloat(field.substring(0, next).trim()) / 2.0F;
                    field = field.substring(next + 1);
                }
            }
            spacing = 1.0F;
            pos = field.indexOf("up");
            if (pos > 0) {
                field = field.substring(pos + 2);
                int next = field.indexOf("(");
                if (next > 0) {
                    spacing = NumberParser2.parseFloat(field.substring(0, next).trim());
                }
            }
            String text = "";
            // The ruby text sits in the last pair of parentheses, and the base text follows its
            // comma or semicolon up to the next closing parenthesis.
            pos = field.lastIndexOf("(");
            if (pos > 0) {
                field = field.substring(pos + 1);
                int next = field.indexOf(")");
                if (next > 0) {
                    text = field.substring(0, next).trim();
                }
            }
            String tail = "";
            pos = field.indexOf(",");
            if (pos > 0) {
                field = field.substring(pos + 1);
                pos = field.indexOf(")");
                if (pos > 0) {
                    tail = field.substring(0, pos);
                }
            } else if ((pos = field.indexOf(";")) > 0) {
                field = field.substring(pos + 1);
                pos = field.indexOf(")");
                if (pos > 0) {
                    tail = field.substring(0, pos);
                }
            }
            // Without a base text nothing is written at all, not even the ruby.
            if (tail.length() < 1) {
                return;
            }
            int variant = 0;
            if (tail.length() > 0 && text.length() > 0) {
                int next;
                char[] chars = text.toCharArray();
                int len = chars.length;
                // A final digit 0 to 4 in the ruby text is taken as the variant, so '2' gives 2,
                // and any other final digit gives 0; otherwise each character found in
                // DocFormatConstants.accentedVowels sets the variant to its table index modulo 4
                // plus 1, the last match winning.
                if (Character.isDigit(chars[len - 1])) {
                    variant = chars[len - 1] - 48;
                    if (!(variant >= 0 && variant <= 4)) {
                        variant = 0;
                        next = 1;
                    } else {
                        next = 1;
                    }
                } else {
                    next = 0;
                }
                if (next == 0) {
                    for (int i = 0; i < len; i++) {
                        for (int j = 0; j < DocFormatConstants.accentedVowels.length; j++) {
                            if (chars[i] == DocFormatConstants.accentedVowels[j]) {
                                variant = j % 4 + 1;
                            }
                        }
                    }
                }
            }
            SimpleAttributeSet attrs = currentAttributes;
            // Finds which collected part holds the tail by adding up part lengths, and uses that
            // part's attributes; otherwise currentAttributes is used.
            int fieldIndex = current.text.lastIndexOf(tail);
            if (fieldIndex > 0) {
                int size = current.names.size();
                if (size > 0) {
                    int nextStart = 0;
                    for (int m = 0; m < size; m++) {
                        String part = current.names.elementAt(m);
                        if (fieldIndex >= nextStart && fieldIndex < nextStart + part.length()) {
                            attrs = current.styles.elementAt(m);
                            break;
                        }
                        nextStart += part.length();
                    }
                }
            }
            // marker is the font color of the part holding the ruby text, Integer.MIN_VALUE when
            // that part has no color, and 0 when the ruby text is not found after offset 0.
            int marker = 0;
            pos = current.text.indexOf(text);
            if (pos > 0) {
                int size = current.names.size();
                if (size > 0) {
                    int nextStart = 0;
                    for (int m = 0; m < size; m++) {
                        String part = current.names.elementAt(m);
                        int len = part.length();
                        if (pos >= nextStart && pos < nextStart + len) {
                            marker = this.docModel.getFontColorRGB(current.styles.elementAt(m));
                            if (this.docModel.getFontColor(current.styles.elementAt(m)) == null) {
                                marker = Integer.MIN_VALUE;
                            }
                            break;
                        }
                        nextStart += len;
                    }
                }
            }
            applyLeadingMarks(attrs);
            // attrs is the same object now queued with the base text, so the 32733 slot set at the
            // end of this method reaches the queued run.
            appendTextRun(attrs, tail);
            if (text.length() < 1) {
                return;
            }
            // Example: spacing 9 with a 10.5-point base gives -0.5.
            float size2 = spacing - this.docModel.getFontSize(attrs, builder.primaryModel) + 1.0F;
            TextRun run = new TextRun();
            run.setStyleIndex(alignment);
            run.setSize(size2);
            run.setText(text);
            run.setFontId(variant);
            run.applyAttributes(document, fontName, hpsHalf, marker); // the written member: font name, size and color (MIN_VALUE = none) of the run
            // The ruby run is stored under the current counter value, which the base text then
            // carries as attribute 32733.
            bodyContainer.putObject(33, bookmarkCounter++, run);
            AttributeTextBuilder.setAttrValue(attrs, 32733, bookmarkCounter - 1);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    protected int pendingPieces;
    protected int footNoteCount;
    protected DoorsRecord container;
    private String pendingName;
    private Hashtable<Integer, String> idNames;
    private HashMap<TextStyle, String> attrNames;
    private SheetView attributeSink;
    private IntArrayList blockLengths;
    public Hashtable<String, FileLink> attributes;
    protected Hashtable<String, String> attrValues;
    protected SimpleAttributeSet attributeSet = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
    private GrowableCharBuffer textBuffer = new GrowableCharBuffer();

    private void parseRubyField() {
        try {
            String code = this.current.text;
            String text = "";
            int open = code.indexOf("(");
            int comma = code.indexOf(",");
            int close = code.lastIndexOf(")");
            int aboveLength = 0;
            if (open > 0 && comma > open && close > comma) {
                int firstStart = open + 1;
                String first = code.substring(firstStart, comma);
                int secondStart = comma + 1;
                String second = code.substring(secondStart, close);
                int acIndex = code.indexOf("\\ac");
                float fontSize = 10.5F;
                if (acIndex <= 0 && code.indexOf("\\ad") <= 0) {
                    if (code.indexOf("\\up") > 0) {
                        // raised text: "\\up size(text)" in the first argument
                        SimpleAttributeSet attrs = this.currentAttributes;
                        int firstOpen = first.indexOf(40);
                        int firstClose = first.indexOf(41);
                        int secondOpen = second.indexOf(40);
                        int secondClose = second.indexOf(41);
                        if (firstOpen > 0 && firstClose > firstOpen) {
                            int sizeStart = first.indexOf("\\up") + 3;
                            if (sizeStart < firstOpen) {
                                fontSize = NumberParser2.parseFloat(first.substring(sizeStart, firstOpen).trim());
                            }

                            int rubyStart = firstOpen + 1;
                            text = "" + first.substring(rubyStart, firstClose);
                            int rubyLength = firstClose - firstOpen - 1;
                            int runCount = this.current.names.size();
                            if (runCount > 0) {
                                // position is the ruby text's offset in the whole code, which
                                // picks the collected part, and so the attributes, the ruby came
                                // from.
                                int position = rubyStart + open + 1;
                                int runStart = 0;
                                for (int i = 0; i < runCount; i++) {
                                    String run = this.current.names.elementAt(i);
                                    if (position >= runStart && position < run.length() + runStart) {
                                        attrs = this.current.styles.elementAt(i);
                                        break;
                                    }

                                    runStart += run.length();
                                }
                            }

                            aboveLength = rubyLength;
                        }

                        if (secondOpen > 0 && secondClose > secondOpen) {
                            // The text in parentheses of the second argument follows the ruby in
                            // the same run, so \s(base) after ka gives kabase with above length 2.
                            text = text + second.substring(secondOpen + 1, secondClose);
                        }

                        if (aboveLength == 0) {
                            aboveLength = text.length();
                        }

                        if (attrs != null) {
                            fontSize = this.docModel.getFontSize(attrs, this.builder.primaryModel);
                        } else {
                            attrs = this.currentAttributes;
                            this.docModel.setFontSize(attrs, fontSize);
                        }

                        if (text.length() <= 0) {
                            return;
                        }

                        // The united-character settings below change attrs after it has been
                        // queued, so they apply to the run just added, and mergeSimilarRuns keeps
                        // united runs apart from their neighbours.
                        this.applyLeadingMarks(attrs);
                        this.appendTextRun(attrs, text);
                        this.docModel.setIsUnitedChar(attrs, true);
                        String fontName;
                        // The Latin font name is used when attribute -58 is present and the run is
                        // not far-east script; otherwise the Asian name; both united font names
                        // get the same value.
                        if (AttributeTextBuilder.hasAttribute(attrs, -58, this.document) && !this.docModel.isFarEastScript(attrs)) {
                            fontName = this.docModel.getLatinNameForFC(attrs);
                        } else {
                            fontName = this.docModel.getAsiaNameForFC(attrs);
                        }

                        this.docModel.setUnitedAsiaFontName(attrs, fontName);
                        this.docModel.setUnitedLatinFontName(attrs, fontName);
                        this.docModel.setUnitedCharFontSize(attrs, fontSize);
                        this.docModel.setUnitedCharAboveLength(attrs, aboveLength);
                        this.docModel.setUnitedCharZoom(attrs, this.docModel.getCharZoom(attrs));
                    } else {
                        SimpleAttributeSet attrs = this.currentAttributes;
                        this.appendTextRun(this.current.styles.size() > 0 ? this.current.styles.elementAt(0) : attrs, first.concat(second));
                    }
                } else {
                    // enclosed character: the enclosure goes second, the character first
                    if (CellUtil.containsSpecialChar(first)) {
                        int swapStart = firstStart;
                        firstStart = secondStart;
                        secondStart = swapStart;
                        String swap = first;
                        first = second;
                        second = swap;
                    }

                    SimpleAttributeSet attrs = this.currentAttributes;
                    int runCount = this.current.names.size();
                    int circleStyle;
                    // The character's attributes come from the part at firstStart and the
                    // enclosure's size from the part at secondStart; the labeled break skips the
                    // fallback style 1 once the enclosure's part is found.
                    findStyle: {
                        if (runCount > 0) {
                            int runStart = 0;
                            for (int i = 0; i < runCount; i++) {
                                String run = this.current.names.elementAt(i);
                                if (firstStart >= runStart && firstStart < run.length() + runStart) {
                                    attrs = this.current.styles.elementAt(i);
                                    break;
                                }

                                runStart += run.length();
                            }

                            runStart = 0;
                            for (int i = 0; i < runCount; i++) {
                                String run = this.current.names.elementAt(i);
                                if (secondStart >= runStart && secondStart < run.length() + runStart) {
                                    SimpleAttributeSet circleAttrs = this.current.styles.elementAt(i);
                                    boolean positioned = AttributeTextBuilder.hasAttribute(circleAttrs, -292, this.document);
                                    circleStyle = 2;
                                    // Style 2 needs attribute -292 with position type 2 on the
                                    // enclosure's part; otherwise style 1.
                                    if (!positioned || this.docModel.getCharPositionType(circleAttrs) != 2) {
                                        circleStyle = 1;
                                    }

                                    fontSize = this.docModel.getFontSize(circleAttrs, this.builder.primaryModel);
                                    break findStyle;
                                }

                                runStart += run.length();
                            }
                        }

                        circleStyle = 1;
                    }

                    this.docModel.setFarEastScript(attrs, true);
                    if (first.length() <= 0) {
                        return;
                    }

                    this.applyLeadingMarks(attrs);
                    this.appendTextRun(attrs, first);
                    // ownSize is read before the resize, so the circle size compares the enclosure
                    // with the character's own size: an enclosure of 21 over a 10.5 character
                    // gives 2.0.
                    float ownSize = this.docModel.getFontSize(attrs, this.builder.primaryModel);
                    if (circleStyle == 1) {
                        this.docModel.setFontSize(attrs, fontSize);
                    }

                    this.docModel.setCircledCharStyle(attrs, circleStyle);
                    this.docModel.setCircle(attrs, second);
                    this.docModel.setCircleSize(attrs, fontSize / ownSize);
                }
            } else if (open > 0 && close > open) {
                // With parentheses but no comma, the text between them is written as it is.
                String inner = code.substring(open + 1, close);
                if (inner.length() > 0) {
                    SimpleAttributeSet attrs = this.currentAttributes;
                    this.appendTextRun(this.current.styles.size() > 0 ? this.current.styles.elementAt(0) : attrs, inner);
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }

    }

    private void removeRevisionDeletes() {
        // Runs at the end of a sentence read in revision mode: ranges whose getRevisionType is 12,
        // the type loadRevisionMark gives a format revision when notNull is true as in readBody,
        // are dropped together with their ids, so they do not reach text after the sentence. The
        // index and size are stepped back after each removal so no entry is skipped.
        if (this.revisionRanges != null) {
            int size = this.revisionRanges.size();
            if (size > 0) {
                for (int i = 0; i < size; ++i) {
                    int[] range = this.revisionRanges.get(i);
                    if (this.docModel.getRevisionType(range, 0) == 12) {
                        this.revisionRanges.remove(i);
                        this.openBookmarkIds.remove(i);
                        --size;
                        --i;
                    }
                }
            }

        }
    }

    private int newRandomId() {
        // Draws a random int, compares it with the ids already in autoNumberContext and draws
        // again on a match, then records the result and returns it.
        Random random = new Random();
        int id = random.nextInt();
        int size = this.autoNumberContext.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (id == this.autoNumberContext.at(i)) {
                    id = random.nextInt();
                    i = 0;
                }
            }
        }

        this.autoNumberContext.append(id);
        return id;
    }

    private void syncBookmarkNames() {
        // For each list that names a parent numbering, points the list at the parent's slot and
        // fills each of its nine level slots that is still empty with a clone of the parent's
        // level. Example: list 3 with a parent at slot 1 gets setIndex(1) and any missing levels
        // copied from slot 1.
        if (this.fontIndexByName != null && this.fontIndexByName.size() > 0) {
            if (this.idNames != null && this.idNames.size() > 0) {
                int listCount = this.bodyContainer.rowLength(52);

                for (int i = 0; i < listCount; ++i) {
                    String name = this.idNames.get(i);
                    if (name != null) {
                        Integer baseIndex = this.fontIndexByName.get(name);
                        if (baseIndex != null) {
                            RangeStyle list = (RangeStyle) this.bodyContainer.getObject(52, i);
                            if (list != null) {
                                list.setIndex(baseIndex);

                                // list levels are kept in blocks 53..61
                                for (int level = 0; level < 9; ++level) {
                                    if (this.bodyContainer.getObject(level + 53, i) == null) {
                                        TextStyle baseLevel = (TextStyle) this.bodyContainer.getObject(level + 53, baseIndex);
                                        if (baseLevel != null) {
                                            this.bodyContainer.setObject(level + 53, i, baseLevel.clone());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    private int findFreeRow(int column, int row) {
        // Scans from the index given as row up to the count colCounts.pop() returns, with column
        // fixed, and returns the first index whose cell is missing or whose attribute index has no
        // entry in attrTable, also pushing it onto boundsFlags. If none is free it returns the
        // larger of the start and that count without pushing. loadCells and processRows pass the
        // row as column and a column from boundsFlags as row.
        for (int rowCount = this.colCounts.pop(); row < rowCount; ++row) {
            CellAttribute cell = this.attributeSink.getCellAttribute(column, row);
            if (cell == null || this.attrTable.cellAt(cell.getAttrIndex()) == null) {
                this.boundsFlags.pushLast(row);
                return row;
            }
        }

        return Math.max(row, this.colCounts.pop());
    }

    private int duplicateRecord(int sourceIndex, int levelIndex, int startValue) {
        // Copies the list at sourceIndex to a new slot at the end of block 52 for a numbering
        // restart. The copy keeps the source's base index, or sourceIndex when the source has
        // none, and gets a new random start id; its level styles, 1 for a tabbed list and 9
        // otherwise, are cloned, and the restarted level gets startValue. Example: a restart of
        // level 1 at 5 stores a clone of block 54 with setLevel(5). Returns -1 when the source
        // slot is empty.
        RangeStyle source = (RangeStyle) this.bodyContainer.getObject(52, sourceIndex);
        if (source != null) {
            int newIndex = this.bodyContainer.rowLength(52);
            RangeStyle copy = (RangeStyle) source.clone();
            if (source.getIndex() > -1) {
                copy.setIndex(source.getIndex());
            } else {
                copy.setIndex(sourceIndex);
            }

            copy.setStart(this.newRandomId());
            copy.setCopy(true);
            this.bodyContainer.setObject(52, newIndex, copy);
            int level = 0;
            int levelCount = copy.isTabbed() ? 1 : 9;

            while (level < levelCount) {
                int levelBlock = level + 53;
                TextStyle levelStyle = (TextStyle) this.bodyContainer.getObject(levelBlock, sourceIndex);
                if (levelStyle != null) {
                    TextStyle levelCopy = (TextStyle) levelStyle.clone();
                    this.bodyContainer.setObject(levelBlock, newIndex, levelCopy);
                    if (levelIndex == level && startValue > -1) {
                        levelCopy.setLevel(startValue);
                    }
                }

                ++level;
            }

            return newIndex;
        } else {
            return -1;
        }
    }

    private void parseFormatArguments(TextStyle level, String format) {
        // Turns a number format into level characters and offsets. Trace: %1.%2 becomes the
        // characters with codes 0, '.', 1 and offsets 1 and 3, because each '%' is deleted, the
        // digit after it becomes its level, and each offset is the position just after that level
        // character. At most nine offsets are kept, and a trailing '%' is simply deleted.
        this.textBuffer.clear();
        this.textBuffer.append(format);
        byte[] offsets = new byte[9];
        int length = format.length();
        int index = 0;
        int count = 0;

        while (index < length) {
            if ('%' != this.textBuffer.charAt(index)) {
                ++index;
                continue;
            }

            int next = index + 1;
            this.textBuffer.delete(index, next);
            if (index >= this.textBuffer.length()) {
                break;
            }

            // the digit after '%' becomes the level number: '1' -> 0
            this.textBuffer.setCharAt(index, (char) (this.textBuffer.charAt(index) - 49));
            if (count >= 0 && count < 9) {
                offsets[count] = (byte) next;
                ++count;
            }

            --length;
        }

        level.setChars(this.textBuffer.toString().toCharArray());
        level.setDataBytes(offsets);
    }

    private void markField(SimpleAttributeSet attrs, int visible) {
        // visible 0 marks a hidden field run, used for code text and markers; any other value
        // marks a visible field run, used for results. attrs is changed in place.
        this.docModel.setIsField(attrs, true);
        if (visible == 0) {
            this.docModel.setFieldHidden(attrs, true);
        }

    }

    private void addEntry(String id, String name, String address, String styleName, String displayName, String subAddress, String targetFrame, boolean history, boolean newWindow, boolean locked, String bookmark) {
        // Builds the FileLink for one hyperlink element and files it in attributeMap under name,
        // the link-source text that parseFieldLink passes; applyStyle later finds it by the id of
        // the area it covers, so the two must match. For docType 34 the target is compared with
        // UofConstants.hyperlinkActions: entries 0 to 4 are slide actions, prefixes 6, 7 and 8
        // carry a path, a name resolved later or a type-3 target, and anything else is a plain
        // address. Errors are printed and the link is not filed.
        try {
            FileLink link = new FileLink();
            // An empty target becomes a single space, so the comparisons below do not see null.
            if (!StyleParser.hasText(address)) {
                address = " ";
            }

            if (this.docType == 34) {
                if (UofConstants.hyperlinkActions[0].equalsIgnoreCase(address)) {
                    link.setTypeAndPath(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[0]);
                    link.setMode(2);
                    link.setSubType(2);
                    link.setBorderStyle(0);
                } else if (UofConstants.hyperlinkActions[1].equalsIgnoreCase(address)) {
                    link.setTypeAndPath(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[1]);
                    link.setMode(2);
                    link.setSubType(2);
                    link.setBorderStyle(1);
                } else if (UofConstants.hyperlinkActions[2].equalsIgnoreCase(address)) {
                    link.setTypeAndPath(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[2]);
                    link.setMode(2);
                    link.setSubType(2);
                    link.setBorderStyle(2);
                } else if (UofConstants.hyperlinkActions[3].equalsIgnoreCase(address)) {
                    link.setTypeAndPath(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[3]);
                    link.setMode(2);
                    link.setSubType(2);
                    link.setBorderStyle(3);
                } else if (UofConstants.hyperlinkActions[4].equalsIgnoreCase(address)) {
                    link.setTypeAndPath(1, ActionSlideConstanceObj.ACTIONSLIDE_NAMES[4]);
                    link.setMode(2);
                    link.setSubType(2);
                    link.setBorderStyle(5);
                } else if (address.startsWith(UofConstants.hyperlinkActions[6])) {
                    link.setTypeAndPath(1, address.substring(UofConstants.hyperlinkActions[6].length()));
                    link.setMode(2);
                    link.setSubType(1);
                    link.setBorderStyle(6);
                } else if (address.startsWith(UofConstants.hyperlinkActions[7])) {
                    // Prefix 7 links are collected with their names in attrList and nameList, to
                    // be resolved after loading; no type or path is set here.
                    if (this.attrList == null) {
                        this.attrList = new Vector<>();
                        this.nameList = new Vector<>();
                    }

                    this.attrList.add(link);
                    this.nameList.add(address.substring(UofConstants.hyperlinkActions[7].length()));
                    link.setMode(2);
                    link.setSubType(0);
                    link.setBorderStyle(7);
                } else if (address.startsWith(UofConstants.hyperlinkActions[8])) {
                    link.setTypeAndPath(3, address.substring(UofConstants.hyperlinkActions[8].length()));
                } else {
                    link.setTypeAndPath(0, address);
                }

                link.setSize(this.container.getSheetIndex());
                link.setDocument(this.bodyContainer);
            } else {
                link.setDocument(this.bodyContainer);
                if (this.docType == 32) {
                    link.setFlags(this.container.getSheetIndex());
                }

                if (address.startsWith(UofConstants.hyperlinkActions[8])) {
                    link.setTypeAndPath(3, address.substring(UofConstants.hyperlinkActions[8].length()));
                } else if (bookmark != null && this.docType == 32) {
                    // _Top becomes the top-of-document label with width 0; other names starting
                    // with an underscore lose it and get width 1; the rest get width 2, and
                    // OLE_LINK names are remembered in hyperlinkTargets for applyBookmarks.
                    if (bookmark.equalsIgnoreCase("_Top")) {
                        link.setWidth(0);
                        link.setTooltip(bookmark);
                        bookmark = MiscLabels.TOP_DOCUMENT;
                    } else if (bookmark.startsWith("_")) {
                        link.setWidth(1);
                        link.setTooltip(bookmark);
                        bookmark = bookmark.substring(1);
                    } else {
                        link.setWidth(2);
                        link.setTooltip(bookmark);
                        if (bookmark.toUpperCase().startsWith("OLE_LINK")) {
                            this.hyperlinkTargets.addElement(bookmark);
                        }
                    }

                    link.setMode(1);
                    link.setTypeAndPath(1, bookmark);
                } else {
                    // A leading slash before a drive letter is dropped, so /C:/a.doc becomes
                    // C:/a.doc.
                    if (address.startsWith("/") && address.indexOf(":") == 2) {
                        address = address.substring(1);
                    }

                    if (this.docType != 32) {
                        if (this.docType == 33) {
                            // For docType 33 a target containing '!' or no '.' is an internal
                            // reference (type 1, mode 0), which resolveFontItem later checks
                            // against defined names; any other target is a plain address.
                            if (address.indexOf("!") != -1 || address.indexOf(".") == -1) {
                                link.setTypeAndPath(1, address);
                                link.setMode(0);
                            } else {
                                link.setTypeAndPath(0, address);
                            }
                        }
                    } else {
                        link.setTypeAndPath(0, address);
                    }
                }

                // The style named for unvisited links is kept by link name, so applyStyle can
                // remember it as pendingName when the area opens.
                if (StyleParser.hasText(styleName)) {
                    if (this.attrValues == null) {
                        this.attrValues = new Hashtable<>();
                    }

                    this.attrValues.put(name, styleName);
                }
            }

            if (StyleParser.hasText(displayName) && this.bodyContainer != null) {
                link.setDisplayName(displayName);
            }

            // docType 33 also keeps the link by element id and its tip text by id, besides filing
            // it by name.
            if (this.docType == 33) {
                if (this.attributes == null) {
                    this.attributes = new Hashtable<>();
                }

                this.attributes.put(id, link);
                if (StyleParser.hasText(displayName)) {
                    if (this.fieldSources == null) {
                        this.fieldSources = new Hashtable<>();
                    }

                    this.fieldSources.put(id, displayName);
                }

                if (this.attributeMap == null) {
                    this.attributeMap = new Hashtable<>();
                }

                this.attributeMap.put(name, link);
            } else {
                if (this.attributeMap == null) {
                    this.attributeMap = new Hashtable<>();
                }

                this.attributeMap.put(name, link);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyStyle(String name, boolean start) {
        // Opens (start true) or closes a link area identified by name. Opening gives
        // currentAttributes a fresh copy, stores the link in block 30 and makes that row
        // currentIndex, so applyDefaultLevel tags following runs; closing removes the tag from a
        // copy, so runs queued inside the area keep theirs.
        if (start) {
            this.currentAttributes = this.currentAttributes.copy();
            if (this.attributeMap == null) {
                return;
            }

            FileLink link = this.attributeMap.get(name);
            if (link == null) {
                return;
            }

            // In docType 32 field code, a type-1 link becomes a hidden Hyperlink field instead of
            // a block 30 row; the close branch below pops that field again.
            if (this.docType == 32 && this.inFieldCode && link.getLinkType() == 1) {
                this.insertHyperlink(link);
                return;
            }

            if (this.docType == 33) {
                link.setDocument(this.bodyContainer);
                link = this.resolveFontItem(link);
                if (this.fieldState == 6) { // choice: the read mode setReadMode stores; the twin AbstractDocumentImporter tests bulletKind == 6 here, the field its setMode stores; pendingPieces is set nowhere
                    AttributeUtils.updateStyles(this.document);
                    AttributeUtils.updateParagraphs(this.document);
                }
            }

            // The link's row is the current length of block 30, so links are numbered in the order
            // their areas open.
            this.currentIndex = this.bodyContainer.rowLength(30);
            this.bodyContainer.setObject(30, this.currentIndex, link);
            if (this.attrValues != null) {
                this.pendingName = this.attrValues.get(name);
            }
        } else {
            SimpleAttributeSet attrs = this.currentAttributes.copy();
            attrs.removeAttr(32728);
            if (this.docType == 32) {
                // When the based style equals the style remembered for the link, attribute -307 is
                // dropped so the text after the link does not keep it.
                if (StyleParser.hasText(this.pendingName) && this.findStyleIndex(this.pendingName) == this.docModel.getBasedStyle(attrs)) {
                    attrs.removeAttr(-307);
                }

                if (this.attributeMap != null && this.attributeMap.get(name) != null) {
                    FileLink link = this.attributeMap.get(name);
                    if (this.inFieldCode && link.getLinkType() == 1) {
                        this.popState();
                    }
                }
            }

            this.currentAttributes = attrs;
            if (this.currentFrame != null) {
                this.currentFrame = attrs;
            }
        }

    }
    protected SimpleAttributeSet charAttrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
    protected emo.style.IntArrayList bulletLevels;
    private int depth2;
    private emo.style.TextStyle borderAttrs;
    private DoorsRecord attrSource;
    
    private void applyRowAttributes(final Element node, final int rowIndex) {
        // Reads one numbering level element into a TextStyle and stores it for the list at
        // rowIndex in block 53 plus the level, or always 53 for docType 34. The level attribute is
        // one-based: 1 to 9 give 0 to 8, other values skip the element, and a missing one gives
        // level 0.
        final List<Element> list = (List<Element>)node.elements();
        if (list == null) {
            return;
        }
        int level = 0;
        final String lvl = node.attributeValue("级别值_4121");
        if (StyleParser.hasText(lvl)) {
            level = ColorUtil.parseInt(lvl, 0);
            level -= 1;
            if (level < 0 || level > 8) {
                return;
            }
        }
        final emo.simpletext.style.TextStyle ts = new emo.simpletext.style.TextStyle();
        ts.setFlagged(true);
        boolean hasContent = false;
        for (int j = 0, len = list.size(); j < len; ++j) {
            final Element child = list.get(j);
            if (child != null) {
                final String name = child.getName();
                if ("编号对齐方式_4113".equals(name)) {
                    final String align = child.getText();
                    if (StyleParser.hasText(align)) {
                        final int align2 = ColorUtil.indexOf(UofConstants.cellHorizontalAlignments, align);
                        if (align2 >= 0 && align2 < 3) {
                            ts.setSpacingMode((byte)align2);
                        }
                    }
                }
                else if ("尾随字符_4114".equals(name)) {
                    final String trailer = child.getText();
                    if (StyleParser.hasText(trailer)) {
                        final int code = ColorUtil.indexOf(UofConstants.followCharacters, trailer);
                        if (code >= 0 && code < 3) {
                            ts.setKind((byte)code);
                        }
                    }
                }
                else if ("项目符号_4115".equals(name)) {
                    // A bullet symbol makes the level a bullet, type 23, and hasContent makes any
                    // later number-format children of the same level be ignored.
                    final String symbol = child.getText();
                    if (StyleParser.hasText(symbol)) {
                        ts.setType((byte)23);
                        ts.setChars(symbol.toCharArray());
                        hasContent = true;
                    }
                }
                else if ("符号字体_4116".equals(name)) {
                    // The symbol font is read into the shared charAttrs, copied onto the level and
                    // then reset, so the next level starts from defaults.
                    this.applyStyleReference(child, this.charAttrs, ts);
                    ts.setStyleIds(this.charAttrs.getAttributes(this.document)); // the level's character attributes, which TextRun reads through getStyleIds
                    this.charAttrs.setAttributes(DefaultAttrs.DEFAULT);
                }
                else if ("链接式样引用_4118".equals(name)) {
                    final String refId = child.getText();
                    if (StyleParser.hasText(refId)) {
                        final int styleIndex = this.findStyleIndex(refId);
                        if (styleIndex > -1) {
                            ts.setSequence(styleIndex);
                        }
                    }
                }
                else if (!hasContent && "编号格式_4119".equals(name)) {
                    final String fmt = child.getText();
                    if (StyleParser.hasText(fmt)) {
                        final byte numberFormat = ColorUtil.parseNumberFormat(fmt);
                        if (numberFormat >= 0) {
                            ts.setType(numberFormat);
                        }
                    }
                }
                else if (!hasContent && "编号格式表示_411A".equals(name)) {
                    final String formatArgs = child.getText();
                    if (StyleParser.hasText(formatArgs)) {
                        this.parseFormatArguments(ts, formatArgs);
                    }
                }
                else if ("图片符号_411B".equals(name)) {
                    // Picture bullets are remembered with their reference, and applyFieldNames
                    // resolves them once pictures can be loaded.
                    final String picId = child.attributeValue("引用_411C");
                    if (StyleParser.hasText(picId)) {
                        if (this.attrNames == null) {
                            this.attrNames = new HashMap<emo.simpletext.style.TextStyle, String>();
                        }
                        this.attrNames.put(ts, picId);
                    }
                }
                else if ("缩进_411D".equals(name)) {
                    final List<Element> indents = child.elements();
                    if (indents != null) {
                        for (int k = 0, len2 = indents.size(); k < len2; ++k) {
                            final Element indentTypeElem = indents.get(k);
                            if (indentTypeElem != null) {
                                final String typeName = indentTypeElem.getName();
                                if ("左_410E".equals(typeName)) {
                                    final List<Element> lst = indentTypeElem.elements();
                                    if (lst != null && lst.size() == 1) {
                                        final Element absolute = lst.get(0);
                                        if (absolute != null && "绝对_4107".equals(absolute.getName())) {
                                            final String v = absolute.attributeValue("值_410F");
                                            if (StyleParser.hasText(v)) {
                                                // Left indents are scaled and clamped with
                                                // StyleParser.limit to 1584 before being stored.
                                                float indentFloat = (float)(ColorUtil.parseFloat(v, 0.0f) * this.scale);
                                                indentFloat = StyleParser.limit(indentFloat, 1584.0f);
                                                ts.setLeftIndentValue(indentFloat);
                                            }
                                        }
                                    }
                                }
                                else if ("首行_4111".equals(typeName)) {
                                    final List<Element> lst = indentTypeElem.elements();
                                    if (lst != null && lst.size() == 1) {
                                        final Element absolute = lst.get(0);
                                        if (absolute != null && "绝对_4107".equals(absolute.getName())) {
                                            final String v = absolute.attributeValue("值_410F");
                                            if (StyleParser.hasText(v)) {
                                                float indentFloat = (float)(ColorUtil.parseFloat(v, 0.0f) * this.scale);
                                                indentFloat = StyleParser.limit(indentFloat, 1584.0f);
                                                ts.setRightIndentValue(ts.getLeftIndentValue() - indentFloat);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else if ("制表符位置_411E".equals(name)) {
                    final String v2 = child.getText();
                    if (StyleParser.hasText(v2)) {
                        final float posFloat = (float)(ColorUtil.parseFloat(v2, 0.0f) * this.scale);
                        // A tab position clears the flagged state, which otherwise stays on from
                        // creation.
                        ts.setFirstLineIndent(StyleParser.limit(posFloat, 1584.0f));
                        ts.setFlagged(false);
                    }
                }
                else if ("起始编号_411F".equals(name)) {
                    final String num = child.getText();
                    if (StyleParser.hasText(num)) {
                        final int n = ColorUtil.parseInt(num, 1);
                        ts.setLevel(n);
                    }
                }
                else if ("是否使用正规格式_4120".equals(name)) {
                    final String v3 = child.getText();
                    if (StyleParser.hasText(v3)) {
                        final boolean b = ColorUtil.isTrue(v3);
                        if (b) {
                            ts.setWrapped(true);
                        }
                    }
                }
            }
        }
        // Levels after the first are locked and carry their level number as marker.
        if (level > 0) {
            ts.setLocked(true);
            ts.setMarker((byte)level);
        }
        // Levels without a format text get nine zero offsets.
        if (ts.getDataBytes() == null) {
            ts.setDataBytes(new byte[9]);
        }
        if (this.docType == 34) {
            this.bodyContainer.setValue(53, rowIndex, ts);
        }
        else {
            this.bodyContainer.setValue(53 + level, rowIndex, ts);
        }
    }
    
    private void applyCellAttributes(final Element node, final int startRow, final int startCol) {
        // Reads one cell's properties into borderAttrs and the sheet, then in finally applies the
        // resulting style to every cell the cell spans, even after a parse error. Lengths are
        // scaled and stored times 1000, so a 5.4 margin becomes 5400.
        if (this.borderAttrs == null) {
            this.borderAttrs = new emo.style.TextStyle();
        }
        else {
            this.borderAttrs.resetAll();
        }
        CellRange range = null;
        int endRow = startRow + 1;
        int endCol = startCol + 1;
        try {
            final List<Element> list = (List<Element>)node.elements();
            if (list == null) {
                return;
            }
            Element entry;
            String name;
            String v;
            for (int j = 0, len = list.size(); j < len; ++j) {
                entry = list.get(j);
                if (entry != null) {
                    name = entry.getName();
                    if ("宽度_41A1".equals(name)) {
                        v = entry.attributeValue("绝对值_41A2");
                        if (StyleParser.hasText(v)) {
                            float width = (float)(ColorUtil.parseFloat(v, 0.0f) * this.scale);
                            if (width >= 0.0f && width <= 1584.0f) {
                                // An absolute cell width marks the table as having explicit
                                // widths, which stops the column-width sum in finally for every
                                // later cell of this table.
                                this.flagList.setElementAt(true, this.depth2 - 1);
                                this.attributeSink.setExtAttr(startRow, startCol, 16265, Math.round(width * 1000.0f));
                            }
                        }
                        else {
                            v = entry.attributeValue("相对值_41A3");
                            if (!StyleParser.hasText(v)) {
                                continue;
                            }
                            final float f = ColorUtil.parseFloat(v, 0.0f);
                            if (f < 0.0f || f > 100.0f) {
                                continue;
                            }
                            // A relative width sets table property 12 to 1 unless it already has a
                            // value, and stores the percentage times 1000, so 50 becomes 50000.
                            if (this.attrSource.getAttr(203, 12) == null) {
                                this.attrSource.setValue(203, 12, ConstantPool.internInteger(1));
                            }
                            this.attributeSink.setExtAttr(startRow, startCol, 16265, Math.round(f * 1000.0f));
                        }
                    }
                    else if ("单元格边距_41A4".equals(name)) {
                        // stays true while every given margin equals the table's default margin
                        boolean changed = true;
                        v = entry.attributeValue("左_C608");
                        if (StyleParser.hasText(v)) {
                            float indent = (float)(ColorUtil.parseFloat(v, 5.4f) * this.scale);
                            if (indent >= 0.0f && indent <= 1584.0f) {
                                final int newIndent = Math.round(indent * 1000.0f);
                                this.borderAttrs.hasRotation = true;
                                this.borderAttrs.rotation = newIndent;
                                final Object oldIndent = this.attrSource.getAttr(203, 3);
                                if (!ConstantPool.internInteger(newIndent).equals(oldIndent)) {
                                    changed = false;
                                }
                            }
                        }
                        v = entry.attributeValue("上_C609");
                        if (StyleParser.hasText(v)) {
                            float indent = (float)(ColorUtil.parseFloat(v, 0.0f) * this.scale);
                            if (indent >= 0.0f && indent <= 1584.0f) {
                                final int newIndent = Math.round(indent * 1000.0f);
                                this.borderAttrs.hasKerning = true;
                                this.borderAttrs.kerning = newIndent;
                                if (changed) {
                                    final Object oldIndent2 = this.attrSource.getAttr(203, 1);
                                    if (!ConstantPool.internInteger(newIndent).equals(oldIndent2)) {
                                        changed = false;
                                    }
                                }
                            }
                        }
                        v = entry.attributeValue("右_C60A");
                        if (StyleParser.hasText(v)) {
                            float indent = (float)(ColorUtil.parseFloat(v, 5.4f) * this.scale);
                            if (indent >= 0.0f && indent <= 1584.0f) {
                                final int newIndent = Math.round(indent * 1000.0f);
                                this.borderAttrs.hasScale = true;
                                this.borderAttrs.scale = newIndent;
                                if (changed) {
                                    final Object oldIndent2 = this.attrSource.getAttr(203, 4);
                                    if (!ConstantPool.internInteger(newIndent).equals(oldIndent2)) {
                                        changed = false;
                                    }
                                }
                            }
                        }
                        v = entry.attributeValue("下_C60B");
                        if (StyleParser.hasText(v)) {
                            float indent = (float)(ColorUtil.parseFloat(v, 0.0f) * this.scale);
                            if (indent >= 0.0f && indent <= 1584.0f) {
                                final int newIndent = Math.round(indent * 1000.0f);
                                this.borderAttrs.hasOffset = true;
                                this.borderAttrs.offset = newIndent;
                                if (changed) {
                                    final Object oldIndent2 = this.attrSource.getAttr(203, 2);
                                    if (!ConstantPool.internInteger(newIndent).equals(oldIndent2)) {
                                        changed = false;
                                    }
                                }
                            }
                        }
                        // 16267 holds 1 when every margin given equals the table default,
                        // properties 3, 1, 4 and 2 as applyTableStyle stores them, and 0 as soon
                        // as one differs.
                        this.attributeSink.setExtAttr(startRow, startCol, 16267, changed ? 1 : 0);
                    }
                    else if ("边框_4133".equals(name)) {
                        this.parseBorders(entry);
                    }
                    else if ("填充_4134".equals(name)) {
                        this.parseBorderStyle(entry);
                    }
                    else if ("垂直对齐方式_41A5".equals(name)) {
                        v = entry.getText();
                        if (StyleParser.hasText(v)) {
                            final int va = ColorUtil.indexOf(UofConstants.verticalAlignments, v);
                            if (va >= 0 && va < 3) {
                                this.borderAttrs.hasTextDirection = true;
                                this.borderAttrs.textDirection = va;
                            }
                        }
                    }
                    else if ("跨行_41A6".equals(name)) {
                        v = entry.getText();
                        if (StyleParser.hasText(v)) {
                            final int code = ColorUtil.parseInt(v, 0);
                            // A span of 3 at row 2 covers rows 2 to 4; spans of 1 or less are
                            // ignored.
                            if (code > 1) {
                                if (range == null) {
                                    range = new CellRange();
                                    range.setStartColumn(startCol);
                                    range.setEndColumn(endCol - 1);
                                }
                                range.setStartRow(startRow);
                                endRow = startRow + code;
                                range.setEndRow(endRow - 1);
                            }
                        }
                    }
                    else if ("跨列_41A7".equals(name)) {
                        v = entry.getText();
                        if (StyleParser.hasText(v)) {
                            final int code = ColorUtil.parseInt(v, 0);
                            if (code > 1) {
                                if (range == null) {
                                    range = new CellRange();
                                    range.setStartRow(startRow);
                                    range.setEndRow(endRow - 1);
                                }
                                range.setStartColumn(startCol);
                                endCol = startCol + code;
                                range.setEndColumn(endCol - 1);
                                // The column after the span is pushed so the next cell starts
                                // after it.
                                this.boundsFlags.pushLast(endCol);
                            }
                        }
                    }
                    else if ("是否自动换行_41A8".equals(name)) {
                        v = entry.getText();
                        if (StyleParser.hasText(v)) {
                            this.borderAttrs.hasKeepTogether = true;
                            this.borderAttrs.keepTogether = ColorUtil.isTrue(v);
                        }
                    }
                    else if ("是否适应文字_41A9".equals(name)) {
                        v = entry.getText();
                        if (StyleParser.hasText(v)) {
                            this.borderAttrs.hasHideFlag = true;
                            this.borderAttrs.hidden = ColorUtil.isTrue(v);
                        }
                    }
                    else {
                        if (!"文字排列方向_41AA".equals(name)) {
                            continue;
                        }
                        v = entry.getText();
                        if (!StyleParser.hasText(v)) {
                            continue;
                        }
                        final int cs = ColorUtil.indexOf(UofConstants.textDirectionCodes, v);
                        if (cs < 0 || cs >= 5) {
                            continue;
                        }
                        this.borderAttrs.hasCharset = true;
                        this.borderAttrs.charset = cs;
                    }
                }
            }
        }
        catch (Exception e2) {
            ShapeUtil.logException(e2);
        }
        finally {
            // the collected attributes are applied to the covered cells even when parsing failed
            if (range != null) {
                this.borderAttrs.hasIndent = true;
                this.borderAttrs.indent = true;
                this.cellList.add(range);
            }
            int span = 0;
            // Without explicit widths, and when the span stays inside the declared columns, the
            // cell width is the sum of the spanned column widths: columns 100000 and 50000 give
            // 150000 for a two-column span.
            if (!this.flagList.lastElement().booleanValue() && endCol <= this.columnCountSetter.pop()) {
                for (int k = startCol; k < endCol; ++k) {
                    span += this.blockLengths.at(k);
                }
                if (span > 0) {
                    this.attributeSink.setExtAttr(startRow, startCol, 16265, span);
                }
            }
            // One style index from the attribute library is shared by every covered cell; missing
            // cells are created by reflection first.
            final int style = this.attrTable.indexOf(this.borderAttrs);
            for (int m = startCol; m < endCol; ++m) {
                for (int k = startRow; k < endRow; ++k) {
                    CellAttribute cell = (CellAttribute) this.attributeSink.getCell(k, m);
                    if (cell == null) {
                        cell = (CellAttribute)ReflectionHelper.createInstance("emo.sheet.Cell");
                    }
                    this.attributeSink.setCell(k, m, cell.setAttrIndex(style), 1024);
                }
            }
            // endCol is pushed last, so the top of boundsFlags is the column after this cell.
            this.boundsFlags.pushLast(endCol);
        }
    }

	protected HashMap<String, Element> elementsByAlias;
	
	/** 当前段落属性 */
	protected SimpleAttributeSet currentAttributes = new SimpleAttributeSet(DefaultAttrs.defaults);
	
	/**
	 * 单元格内容解析工作。由于是循环递归的过程，每一次进入都应认为是一个新的表格。
	 * @param cellElement 单元格元素
	 * @param row 所在的行
	 * @param skip 无新内容时是否再次记录列
	 */
	private void loadCells(Element cellElement, int row, boolean skip)
	{
		// ending starts as the cell story row before the cell and becomes the number of paragraphs
		// the cell added, since beginBlock advances cellCursor once per paragraph while depth2 is
		// positive; findFreeRow picks the first free column at or after the one boundsFlags holds.
		int ending = cellCursor, col;

		col = findFreeRow(row, boundsFlags.pop());
		boundsFlags.pushLast(col);
		
		List cellElements = cellElement.elements();

		if(cellElements != null)
		{
			for(int i = 0, size = cellElements.size(); i < size; i++)
			{
				Element el = (Element)cellElements.get(i);

				if(el != null)
				{
					String name = el.getName();
					if("单元格属性_41B7".equals(name))		//单元格属性
					{
						applyCellAttributes(el, row, col);
					}
					else if("段落_416B".equals(name))		//单元格段落
					{
						// pushContext and popContext keep the cell paragraph's attribute changes
						// out of the next child.
						pushContext();
						loadParagraphs(el, true, 0);
						popContext();
					}
					else if("文字表_416C".equals(name))	    //单元格内的表格
					{
						loadSheet(el);
					}
				}
			}
		}

		ending = cellCursor - ending;

		// An empty cell gets no cell object: for the last cell of a row its column is pushed
		// again, and a merge range that starts at this very cell is dropped.
		if(ending == 0)
		{
			if(skip)
			{
				boundsFlags.pushLast(col);
			}
			
			int k = cellList.size();
			if(k > 0)
			{
				CellRange r = cellList.lastElement();
				int m = r.getStartRow();
				int n = r.getStartColumn();
				if(n == col && m == row)
				{
					cellList.remove(k - 1);	   // skip
				}
			}
		}
		else if(ending > 0)
		{
			// 单元格内容的起始位置，beginBlock 可能改变 cellCursor
			int start = cellCursor - ending;
			Object obj[] = attrSource.getRecord(cellCursor - 1);
			// A cell whose last paragraph carries a table marker gets one more paragraph from
			// beginBlock, so the cell does not end with a nested table.
			if(obj != null && TableUtils.hasTableMarker((Paragraph)obj[0], document))
			{
				beginBlock();
			}

			// The cell object covers rows start to cellCursor of the table's host record.
			int attr = docModel.createElementAttrs(-1, 268435468);
			ComposeElement cell = new ComposeElement(attrSource, start, cellCursor, attr, (short)10000);
			TableUtils.setCellObject(attributeSink, row, col, cell);
		}
	}

	/**
	 * 读入字体属性
	 * @param fontElement 字体名称（内部字体或外部字体）
	 * @param fontDesp 字体信息存放处
	 * @param charset 语言编号
	 */
	private void readFontInfo(Element fontElement, FontDescriptor fontDesp, byte charset)
	{
		// Fills the font's PANOSE bytes and extra data from the children of its info element;
		// missing attributes parse as 0.
		List fontList = fontElement.elements();

		if(fontList == null)
		{
			return;
		}

		byte[] panose = new byte[10];
		byte[] fontSignature = null;

		for(int i = 0, size = fontList.size(); i < size; i++)
		{
			Element el = (Element)fontList.get(i);

			if(el != null)
			{
				String name = el.getName();
				if("panose信息_F004".equals(name))
				{	
					int familyType = NumberParser2.parseInt(el.attributeValue("族类_F005"), 0);
					int serif = NumberParser2.parseInt(el.attributeValue("线型_F006"), 0);
					int weight = NumberParser2.parseInt(el.attributeValue("粗细度_F007"), 0);
					int proportion = NumberParser2.parseInt(el.attributeValue("比例_F008"), 0);
					int contrast = NumberParser2.parseInt(el.attributeValue("对比度_F009"), 0);
					int strokeVar = NumberParser2.parseInt(el.attributeValue("笔画变化_F00A"), 0);
					int armStyle = NumberParser2.parseInt(el.attributeValue("笔画类型_F00B"), 0);
					int letterform = NumberParser2.parseInt(el.attributeValue("字形_F00C"), 0);
					int midline = NumberParser2.parseInt(el.attributeValue("中线_F00D"), 0);
					int xHeight = NumberParser2.parseInt(el.attributeValue("水平高度_F00E"), 0);
					
					panose[0] = (byte)familyType;
					panose[1] = (byte)serif;
					panose[2] = (byte)weight;
					panose[3] = (byte)proportion;
					panose[4] = (byte)contrast;
					panose[5] = (byte)strokeVar;
					panose[6] = (byte)armStyle;
					panose[7] = (byte)letterform;
					panose[8] = (byte)midline;
					panose[9] = (byte)xHeight;
				}
				else if("signature信息_F00F".equals(name))
				{
					// The signature is the charset byte followed by four range values and two
					// code-page values, each written high byte first: 0x01020304 gives bytes 1, 2,
					// 3, 4.
					fontSignature = new byte[25];
					fontSignature[0] = (byte)charset;
					
					int usb1 = NumberParser2.parseInt(el.attributeValue("编码范围1_F010"), 0);
					fontSignature[1] = (byte)((usb1 >> 24) & 0xff);
					fontSignature[2] = (byte)((usb1 >> 16) & 0xff);
					fontSignature[3] = (byte)((usb1 >> 8) & 0xff);
					fontSignature[4] = (byte)(usb1 & 0xff);
					
					int usb2 = NumberParser2.parseInt(el.attributeValue("编码范围2_F011"), 0);
					fontSignature[5] = (byte)((usb2 >> 24) & 0xff);
					fontSignature[6] = (byte)((usb2 >> 16) & 0xff);
					fontSignature[7] = (byte)((usb2 >> 8) & 0xff);
					fontSignature[8] = (byte)(usb2 & 0xff);
					
					int usb3 = NumberParser2.parseInt(el.attributeValue("编码范围3_F012"), 0);
					fontSignature[9] = (byte)((usb3 >> 24) & 0xff);
					fontSignature[10] = (byte)((usb3 >> 16) & 0xff);
					fontSignature[11] = (byte)((usb3 >> 8) & 0xff);
					fontSignature[12] = (byte)(usb3 & 0xff);

					int usb4 = NumberParser2.parseInt(el.attributeValue("编码范围4_F013"), 0);
					fontSignature[13] = (byte)((usb4 >> 24) & 0xff);
					fontSignature[14] = (byte)((usb4 >> 16) & 0xff);
					fontSignature[15] = (byte)((usb4 >> 8) & 0xff);
					fontSignature[16] = (byte)(usb4 & 0xff);

					int csb1 = NumberParser2.parseInt(el.attributeValue("代码页1_F014"), 0);
					fontSignature[17] = (byte)((csb1 >> 24) & 0xff);
					fontSignature[18] = (byte)((csb1 >> 16) & 0xff);
					fontSignature[19] = (byte)((csb1 >> 8) & 0xff);
					fontSignature[20] = (byte)(csb1 & 0xff);

					int csb2 = NumberParser2.parseInt(el.attributeValue("代码页2_F015"), 0);
					fontSignature[21] = (byte)((csb2 >> 24) & 0xff);
					fontSignature[22] = (byte)((csb2 >> 16) & 0xff);
					fontSignature[23] = (byte)((csb2 >> 8) & 0xff);
					fontSignature[24] = (byte)(csb2 & 0xff);
				}
			}
		}

		// Without a signature element the extra data is just the charset byte.
		fontDesp.setExtraData(fontSignature == null ? new byte[] { charset } : fontSignature);
		fontDesp.setPanose(panose);
	}	

	/**
	 * 应用文字表的用户表。
	 * @param tableElement
	 * @param table
	 * @param attrs
	 */
	private void applyTableProperties(Element tableElement, TableModel table, SimpleAttributeSet attrs)
	{
		// Resets the table-level border defaults before styles are applied: the four outer sides
		// and table properties 18 and 21 start at -2, the value applyLineBorder uses for none, and
		// property 6 at 0.
		AttributeTextBuilder.setAttrValue(attrs, -311, 0);
		
		if(borderAttrs == null)
		{
			borderAttrs = new emo.style.TextStyle();
		}
		else
		{
			borderAttrs.resetAll();
		}
		borderAttrs.hasFlagOne = true;
		borderAttrs.flagOneIndex = -2;
		borderAttrs.hasFlagTwo = true;
		borderAttrs.flagTwoIndex = -2;
		borderAttrs.hasFlagFour = true;
		borderAttrs.flagFourIndex = -2;
		borderAttrs.hasFlagThree = true;
		borderAttrs.flagThreeIndex = -2;
		
		attrSource.setValue(203, 18, Integer.valueOf(-2));
		attrSource.setValue(203, 21, Integer.valueOf(-2));
		attrSource.setValue(203, 6, Integer.valueOf(0));
		
		String alias = tableElement.attributeValue("式样引用_419C");

		//检查是否要应用文档的Style Sheet
		if(StyleParser.hasText(alias) && elementsByAlias != null)
		{
			Element style = (Element)elementsByAlias.get(alias);
			if(style != null)
			{
				applyBasedOnStyle(style, table, attrs, alias, 0);
			}
		}
		
		// The referenced style chain is applied first and the table's own element last, so the
		// table's own values win.
		applyTableStyle(tableElement, table, attrs);
	}

	/**
	 * 从格式表中获得对应的格式。
	 * @param style 相关的格式表。
	 * @param table 应用的单元格
	 * @param attrs 应用的段落
	 * @param alias 应用对应表格的唯一ID，避免循环引用
	 * @param recursion 已递归的层数
	 */
	private void applyBasedOnStyle(Element style, TableModel table, SimpleAttributeSet attrs, String alias, int recursion)
	{
		// Applies base styles first by recursing up to ten levels, then this style. Example: T3
		// based on T2 based on T1 applies T1, T2, then T3. A style naming itself as base stops the
		// climb, and deeper chains stop at the limit.
		if(recursion < 10)
		{
			String baseAlias = style.attributeValue("基式样引用_4104");

			if(StyleParser.hasText(baseAlias) && !baseAlias.equals(alias))
			{
				Element baseStyle = (Element)elementsByAlias.get(baseAlias);

				if(baseStyle != null)
				{
					applyBasedOnStyle(baseStyle, table, attrs, baseAlias, recursion + 1);
				}
			}
		}

		applyTableStyle(style, table, attrs);
	}

	/**
	 * 应用一个文字表属性元素（文字表自身的或式样表中的）。
	 */
	private void applyTableStyle(Element element, TableModel table,
			SimpleAttributeSet attrs) {
		// Lengths are scaled and stored times 1000 in table properties on the host under 203 or on
		// the sheet; wrap distances and positions go to the table model in pixels.
		try {
			List children = element.elements();

             if(null == children){
            	 return;
             }
			int count = children.size();

			for (int k = 0; k < count; k++) {
				Element child = (Element) children.get(k);

				if (child != null) {
					String name = child.getName();

					if ("宽度_41A1".equals(name)) {
						String absoluteWidth = child.attributeValue(
								"绝对宽度_41BF");

						if (emo.fc.html.StyleParser.hasText(absoluteWidth)) {
							float width = (float) (ColorUtil
									.parseFloat(absoluteWidth, 0.0F) * this.scale);

							if ((width >= 0.0F) && (width <= 1584.0F)) {
								// Property 8 tells how property 5 is read: 0 for an absolute
								// width, 1 for a percentage up to 600.
								this.attrSource.putValue(203, 8, Integer
										.valueOf(0));
								this.attrSource.putValue(203,
										5,
										Integer.valueOf((int) (width * 1000.0F)));
							}
						} else {
							String relativeWidth = child
									.attributeValue("相对宽度_41C0");

							if (emo.fc.html.StyleParser.hasText(relativeWidth)) {
								float percent = ColorUtil
										.parseFloat(relativeWidth, 0.0F);

								if ((percent >= 0.0F) && (percent <= 600.0F)) {
									this.attrSource.putValue(203, 8, Integer
											.valueOf(1));
									this.attrSource.putValue(203,
											5,
											Integer.valueOf((int) (percent * 1000.0F)));
								}
							}
						}
					} else if ("列宽集_41C1".equals(name)) {
						List columns = child.elements();

						if (columns != null) {
							int columnCount = columns.size();

							// The column count is pushed for applyCellAttributes, which sums
							// spanned widths only inside it; each readable width goes both to the
							// sheet column and to blockLengths.
							this.columnCountSetter.pushLast(columnCount);

							Element column = null;

							for (int m = 0; m < columnCount; m++) {
								column = (Element) columns.get(m);

								if ((column != null)
										&& ("列宽_41C2".equals(column
												.getName()))) {
									String widthText = column.getText();

									if (emo.fc.html.StyleParser.hasText(widthText)) {
										float width = (float) (ColorUtil
												.parseFloat(
														widthText,
														100.0F) * this.scale);

										int widthValue = (int) (width * 1000.0F);

										this.attributeSink
												.setValue(
														m,
														16263,
														widthValue);

										this.blockLengths.append(widthValue);
									}
								}
							}
						}
					} else if ("对齐_41C3".equals(name)) {
						String alignText = child.getText();

						if (emo.fc.html.StyleParser.hasText(alignText)) {
							int align = ColorUtil.indexOf(
									UofConstants.horizontalAlignments, alignText);

							if ((align >= 0) && (align < 3)) {
								this.attrSource.putValue(203, 9, Integer
										.valueOf(align));
								this.docModel.setParaAlignType(
										attrs, align);
							}
						}
					} else if ("左缩进_41C4".equals(name)) {
						String indentText = child.getText();

						if (emo.fc.html.StyleParser.hasText(indentText)) {
							float indent = (float) (ColorUtil
									.parseFloat(indentText, 0.0F) * this.scale);

							// Left indents may be negative, from -1080 to 1080 after scaling.
							if ((indent >= -1080.0F) && (indent <= 1080.0F)) {
								this.attrSource.putValue(203, 10, Integer
										.valueOf((int) (indent * 1000.0F)));
							}
						}
					} else if ("文字表边框_4227".equals(name)) {
						parseBorders(child);
					} else if ("填充_4134".equals(name)) {
						parseBorderStyle(child);
					} else if ("是否自动调整大小_41C8".equals(name)) {
						String autoFitText = child.getText();

						if (emo.fc.html.StyleParser.hasText(autoFitText)) {
							this.attrSource.putValue(203, 6, Integer
									.valueOf(ColorUtil.isTrue(autoFitText) ? 1 : 0)); // choice: the tab-stop twin in applyTabStops reads its flag with isTrue
						}
					} else if ("默认单元格边距_41CA".equals(name)) {
						String marginText = child
								.attributeValue("左_C608");
						float margin;
						if (emo.fc.html.StyleParser.hasText(marginText)) {
							margin = (float) (ColorUtil
									.parseFloat(marginText, 5.4F) * this.scale);

							if ((margin >= 0.0F) && (margin <= 1584.0F)) {
								this.attrSource.putValue(203, 3, Integer
										.valueOf((int) (margin * 1000.0F)));
							}
						}

						marginText = child.attributeValue("上_C609");

						if (emo.fc.html.StyleParser.hasText(marginText)) {
							margin = (float) (ColorUtil
									.parseFloat(marginText, 0.0F) * this.scale);

							if ((margin >= 0.0F) && (margin <= 1584.0F)) {
								this.attrSource.putValue(203, 1, Integer
										.valueOf((int) (margin * 1000.0F)));
							}
						}

						marginText = child.attributeValue("右_C60A");

						if (emo.fc.html.StyleParser.hasText(marginText)) {
							margin = (float) (ColorUtil
									.parseFloat(marginText, 5.4F) * this.scale);

							if ((margin >= 0.0F) && (margin <= 1584.0F)) {
								this.attrSource.putValue(203, 4, Integer
										.valueOf((int) (margin * 1000.0F)));
							}
						}

						marginText = child.attributeValue("下_C60B");

						if (emo.fc.html.StyleParser.hasText(marginText)) {
							margin = (float) (ColorUtil
									.parseFloat(marginText, 0.0F) * this.scale);

							if ((margin >= 0.0F) && (margin <= 1584.0F)) {
								this.attrSource.putValue(203, 2, Integer
										.valueOf((int) (margin * 1000.0F)));
							}
						}
					} else if ("默认单元格间距_41CB".equals(name)) {
						String spacingText = child.getText();

						if (emo.fc.html.StyleParser.hasText(spacingText)) {
							float spacing = (float) (ColorUtil
									.parseFloat(spacingText, 0.0F) * this.scale);

							// A spacing of 0 is stored as -1; negative or too large values are
							// ignored.
							if ((spacing > 0.0F) && (spacing <= 1584.0F)) {
								this.attrSource.putValue(203, 0, Integer
										.valueOf((int) (spacing * 1000.0F)));
							} else if (spacing == 0.0F) {
								this.attrSource.putValue(203, 0, Integer
										.valueOf(-1));
							}
						}
					} else if ("绕排_41C5".equals(name)) {
						String wrapText = child.getText();

						if ((emo.fc.html.StyleParser.hasText(wrapText))
								&& ("around".equals(wrapText))) {
							if ("around".equals(wrapText)) {
								this.attrSource.putValue(203, 11, Integer
										.valueOf(1));
								this.docModel.setNeedRaoPai(
										attrs, true);
								table.setLayoutType((byte) 0);
							} else {
								this.attrSource.putValue(203, 11, Integer
										.valueOf(0));
								this.docModel.setNeedRaoPai(
										attrs, false);
							}
						}
					} else if ("绕排边距_41C6".equals(name)) {
						String distanceText = child
								.attributeValue("左_C608");
						float distance;
						if (emo.fc.html.StyleParser.hasText(distanceText)) {
							distance = (float) (ColorUtil
									.parseFloat(distanceText, 0.0F) * this.scale);

							if ((distance >= 0.0F) && (distance <= 1584.0F)) {
								table
										.setLevelLeft(distance
												* MeasureUtil.pixelsPerPoint);
							}
						}

						distanceText = child.attributeValue("上_C609");

						if (emo.fc.html.StyleParser.hasText(distanceText)) {
							distance = (float) (ColorUtil
									.parseFloat(distanceText, 0.0F) * this.scale);

							if ((distance >= 0.0F) && (distance <= 1584.0F)) {
								table.setLevelUp(distance * MeasureUtil.pixelsPerPoint);
							}
						}

						distanceText = child.attributeValue("右_C60A");

						if (emo.fc.html.StyleParser.hasText(distanceText)) {
							distance = (float) (ColorUtil
									.parseFloat(distanceText, 0.0F) * this.scale);

							if ((distance >= 0.0F) && (distance <= 1584.0F)) {
								table.setLevelRight(distance
										* MeasureUtil.pixelsPerPoint);
							}
						}

						distanceText = child.attributeValue("下_C60B");

						if (emo.fc.html.StyleParser.hasText(distanceText)) {
							distance = (float) (ColorUtil
									.parseFloat(distanceText, 0.0F) * this.scale);

							if ((distance >= 0.0F) && (distance <= 1584.0F)) {
								table.setLevelDown(distance
										* MeasureUtil.pixelsPerPoint);
							}
						}
					} else if ("位置_41C7".equals(name)) {
						Element horizontal = child
								.element("水平_4106");

						// Relative-to index 0 to 2 sets the anchor. An absolute value sets x with
						// alignment type -1; a relative reference 0 to 2 also sets table property
						// 9 and the paragraph alignment, while 3 and 4 set only the alignment
						// type.
						if (horizontal != null) {
							String relativeTo = horizontal
									.attributeValue("相对于_410C");

							if (emo.fc.html.StyleParser.hasText(relativeTo)) {
								int index = ColorUtil.indexOf(
										UofConstants.horizontalRelativeTo,
										relativeTo);

								if ((index >= 0) && (index < 3)) {
									table.setHorAlignTo((byte) index);
								}
							}

							List positions = horizontal.elements();

							if ((positions != null)
									&& (positions.size() == 1)) {
								Element position = (Element) positions
										.get(0);

								if (position != null) {
									String positionName = position
											.getName();

									if ("绝对_4107".equals(positionName)) {
										String valueText = position
												.attributeValue("值_4108");

										if (emo.fc.html.StyleParser
												.hasText(valueText)) {
											float x = StyleParser.limit( // choice: the tab-stop twin clamps to 1584 with StyleParser.limit
													(float) (ColorUtil
															.parseFloat(valueText,
																	0.0F) * this.scale),
													1584.0F);

											table
													.setX(x
															* MeasureUtil.pixelsPerPoint);
											table.setHorAlignType((byte) -1);
										}
									} else if ("相对_4109".equals(positionName)) {
										String referenceText = position
												.attributeValue("参考点_410A");

										if (emo.fc.html.StyleParser
												.hasText(referenceText)) {
											int index = ColorUtil
													.indexOf(
															UofConstants.horizontalPositions,
															referenceText);

											if ((index >= 0) && (index < 3)) {
												table.setHorAlignType((byte) index);

												this.attrSource
														.putValue(
																203,
																9,
																Integer.valueOf(index));

												this.docModel
														.setParaAlignType(
																attrs,
																index);
											} else if ((index >= 3) && (index < 5)) {
												table.setHorAlignType((byte) index);
											}
										}
									}
								}
							}
						}

						Element vertical = child
								.element("垂直_410D");

						if (vertical != null) {
							String relativeTo = vertical
									.attributeValue("相对于_C647");

							if (emo.fc.html.StyleParser.hasText(relativeTo)) {
								int index = ColorUtil.indexOf(
										UofConstants.verticalRelativeTo, relativeTo);

								if ((index >= 0) && (index < 3)) {
									table.setVerAlignTo((byte) index);

									// Anchoring vertically to anything but index 2 stops the table
									// moving with the text.
									if (index != 2) {
										table.setMovedByText(false);
									}
								}
							}

							List positions = vertical.elements();

							if ((positions != null)
									&& (positions.size() == 1)) {
								Element position = (Element) positions
										.get(0);

								if (position != null) {
									String positionName = position
											.getName();

									if ("绝对_4107".equals(positionName)) {
										String valueText = position
												.attributeValue("值_4108");

										if (emo.fc.html.StyleParser
												.hasText(valueText)) {
											float y = StyleParser.limit( // choice: as for x
													(float) (ColorUtil
															.parseFloat(valueText,
																	0.0F) * this.scale),
													1584.0F);

											table
													.setY(y
															* MeasureUtil.pixelsPerPoint);
											table.setVerAlignType((byte) -1);
										}
									} else if ("相对_4109".equals(positionName)) {
										String referenceText = position
												.attributeValue("参考点_410B");

										if (emo.fc.html.StyleParser
												.hasText(referenceText)) {
											int index = ColorUtil
													.indexOf(
															UofConstants.verticalPositions,
															referenceText);

											if ((index >= 0) && (index < 5)) {
												table.setVerAlignType((byte) index);
											}
										}
									}
								}
							}
						}
					} else if ("是否允许重叠_4231".equals(name)) {
						String overlapText = child.getText();

						if (emo.fc.html.StyleParser.hasText(overlapText)) {
							table.setAllowOverlap(ColorUtil
									.isTrue(overlapText)); // choice: as for the autofit flag
						}
					}
				}
			}
		} catch (Exception exception) {
			ShapeUtil.logException(exception);
		} finally {
			// The style index is stored even when reading failed, from whatever borderAttrs holds
			// by then.
			int index = this.attrTable.indexOf(this.borderAttrs);

			this.attributeSink.setDefaultAttrIndex(index); // choice: the writer reads the table attributes back through getTableAttrIndex, which is the sheet's default attribute index
		}
	}

	/**
	 * 应用边框属性
	 * 
	 * @param parElement 段落元素
	 * @param attrs 段落属性
	 */
	private void applyBorders(Element parElement, SimpleAttributeSet attrs)
	{
		// Each side's border array is set on the paragraph as it is read, while borderSetting
		// gathers the margins of all sides; it is stored after the loop so it holds every side.
		List borderList = parElement.elements();
		
		if(borderList == null)
		{
			return;
		}
	
		borderSetting.clear();
		
		String shadow = parElement.attributeValue("阴影类型_C645");

		if(StyleParser.hasText(shadow))
		{
			// Any shadow value other than none turns the shadow on.
			boolean bool = !"none".equals(shadow);
			borderSetting.setShadow(bool);
		}
		
		for(int i = 0, size = borderList.size(); i < size; i++)
		{
			Element el = (Element)borderList.get(i);

			if(el != null)
			{
				String name = el.getName();
				if("左_C613".equals(name))
				{
					docModel.setParaLeftBorder(attrs, readLineBorder(el, borderSetting, 0, true));
				}
				else if("上_C614".equals(name))
				{
					docModel.setParaAboveBorder(attrs, readLineBorder(el, borderSetting, 1, true));
				}
				else if("右_C615".equals(name))
				{
					docModel.setParaRightBorder(attrs, readLineBorder(el, borderSetting, 2, true));
				}
				else if("下_C616".equals(name))
				{
					docModel.setParaBelowBorder(attrs, readLineBorder(el, borderSetting, 3, true));
				}
			}
		}		
		
		docModel.setBorderSetting(attrs, borderSetting.toArray());
	}

	/**
	 * 应用左右缩进
	 * @param parElement 缩进元素
	 * @param attrs 段落属性
	 * @param type 缩进方向
	 */
	private void applyIndent(Element parElement, SimpleAttributeSet attrs, int type)
	{
		// type 0 and 1 set the left and right indents directly; type 2, the first line, is packed
		// into attribute -325. Examples: absolute 21 becomes 2100, shifted left to 4200; relative
		// 2 characters become 200, giving 401.
		List indentList = parElement.elements();
		
		if(indentList == null || indentList.size() != 1)
		{
			return;
		}
		
		Element el = (Element)indentList.get(0);
		
		if(el == null)
		{
			return;
		}
		
		String name = el.getName();
		
		int indent;
		
		if("绝对_4107".equals(name))
		{
			String value = el.attributeValue("值_410F");
			
			if(!StyleParser.hasText(value))
			{
				return;
			}
			
			float relValue = ColorUtil.parseFloat(value, 0F);
			relValue = (float)(relValue * scale);

			float _newValue = emo.fc.html.StyleParser.limit(relValue, 1584f);

			if(type == 0)
			{
				docModel.setParaLeftIndent(attrs, _newValue);
				return;
			}
			else if(type == 1)
			{
				docModel.setParaRightIndent(attrs, _newValue);
				return;
			}

			_newValue = (int)(_newValue * 100);
			
			// 最低位为 0 表示绝对缩进
			indent = ((int)_newValue << 1);
		}
		else if("相对_4109".equals(name))
		{
			String value = el.attributeValue("值_4108");
			if(!StyleParser.hasText(value))
			{
				return;
			}
			// Character counts are not scaled by the unit factor and are clamped to 316.8.
			float relValue = ColorUtil.parseFloat(value, 0F);

			float _newValue = emo.fc.html.StyleParser.limit(relValue, 316.8f);
						
			if(type == 0)
			{
				docModel.setParaLeftIndentByChar(attrs, _newValue);
				return;
			}
			else if(type == 1)
			{
				docModel.setParaRightIndentByChar(attrs, _newValue);
				return;
			}

			_newValue = (int)(_newValue * 100);

			// 最低位为 1 表示按字符缩进
			indent = ((int)_newValue << 1) | 0x1;
		}
		else
		{
			return;
		}

		AttributeTextBuilder.setAttrValue(attrs, -325, indent);
	}

	/**
	 * Gives a shape its own copy of a link filed by id, so each shape that refers to the same
	 * hyperlink entry holds a separate link object.
	 */
	public FileLink copyLink(FileLink source)
	{
		return (FileLink) source.clone();
	}

	/**
	 * 插入超链接处理
	 * @param link
	 */
	private void insertHyperlink(FileLink link)
	{
		// Starts a Hyperlink field for a link area met inside field code: writes the begin marker,
		// the hidden code Hyperlink \l "tip" and the separator, so the area text becomes the field
		// result; the end marker comes from popState when applyStyle closes the area.
		try
		{			
			SimpleAttributeSet attrs = currentAttributes.copy();	
			
			depth++;
			current = new NodeInfo();
			current.type = 19;
			fieldList.addElement(current);
			current.startPos = currentPosition;
			current.ordinal = 66;
			current.isEmpty = true;
			handleRangeEvent(0);	
			String text = "Hyperlink \\l \"" + link.getTooltip() + "\"";	
		
			// Fresh copies keep the hidden flag on the code and markers only, and
			// currentAttributes ends as the saved copy.
			currentAttributes = attrs.copy();
			markField(currentAttributes, 0);
		   	appendTextRun(currentAttributes, text);
		   	current.type = 20;
		   	current.endPos = currentPosition;  
		   	currentAttributes = attrs.copy();
		   	handleRangeEvent(1);	    	  
			currentAttributes = attrs;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 应用默认级别
	 * @param attributes
	 */
	private void applyDefaultLevel(SimpleAttributeSet attributes)
	{
		// Tags a run with the open link row as attribute 32728 when a link area is open, the run's
		// autoshape value is -2 and the paragraph's special type is not -48.
		if(currentIndex > -1 && docModel.getAutoshape(attributes) == -2)
		{
			if(docModel.getParaSpecialType(builder.primaryModel) != -48)
			{
				AttributeTextBuilder.setAttrValue(attributes, 32728, currentIndex);
			}
		}
	}
	
	/**
	 * 应用边框属性
	 */
	private void applyLineBorder(Element el, int type)
	{	
		// Maps one border element to a line style, width and color and stores them by type: 0 to 3
		// are the sides that applyBorders also matches by suffixes C613 to C616, stored in flags
		// two, one, three and four; 4 and 5 go to table properties 18 to 20 and 21 to 23; 6 and 7
		// to flags five and six. none gives -2 and a missing style 0; a missing or non-positive
		// width becomes 0.25.
		String style = el.attributeValue("线型_C60D");
		
		int brdIndex;
		
		if(StyleParser.hasText(style))
		{
			if("none".equals(style))
			{
				brdIndex = -2;
			}
			else
			{
				String realStyle = el.attributeValue("虚实_C60E");
				brdIndex = ColorUtil.parseLineType(style, realStyle);
			}
		}
		else
		{
			brdIndex = 0;
		}
		
		float brdRatio;

		String ratio = el.attributeValue("宽度_C60F");

		if(StyleParser.hasText(ratio))
		{
			brdRatio = ColorUtil.parseFloat(ratio, 0F);
			
			brdRatio = (float)(brdRatio * scale);

			if(brdRatio <= 0)
			{
				brdRatio = .25f;
			}
		}
		else
		{
			brdRatio = .25f;
		}

		g brdColor;

		String color = el.attributeValue("颜色_C611");

		if(StyleParser.hasText(color))
		{
			brdColor = ColorUtil.parseColor(color);
		}
		else
		{
			brdColor = null;
		}
		
		if(0 == type)
		{
			borderAttrs.hasFlagTwo = true;
			borderAttrs.flagTwoIndex = brdIndex;
			borderAttrs.flagTwoRatio = brdRatio;
			borderAttrs.flagTwoColor = brdColor;
		}
		else if(1 == type)
		{
			borderAttrs.hasFlagOne = true;
			borderAttrs.flagOneIndex = brdIndex;
			borderAttrs.flagOneRatio = brdRatio;
			borderAttrs.flagOneColor = brdColor;
		}
		else if(2 == type)
		{
			borderAttrs.hasFlagThree = true;
			borderAttrs.flagThreeIndex = brdIndex;
			borderAttrs.flagThreeRatio = brdRatio;
			borderAttrs.flagThreeColor = brdColor;
			
		}
		else if(3 == type)
		{
			borderAttrs.hasFlagFour = true;
			borderAttrs.flagFourIndex = brdIndex;
			borderAttrs.flagFourRatio = brdRatio;
			borderAttrs.flagFourColor = brdColor;
		}
		else if(4 == type)
		{
			attrSource.setValue(203, 18, Integer.valueOf(brdIndex));
			attrSource.setValue(203, 20, Float.valueOf(brdRatio));
			// Without a color the line keeps whatever color property the table already has.
			if(brdColor == null)
			{
				return;
			}
			attrSource.setValue(203, 19, Integer.valueOf(brdColor.d()));
		}
		else if(5 == type)
		{
			attrSource.setValue(203, 21, Integer.valueOf(brdIndex));
			attrSource.setValue(203, 23, Float.valueOf(brdRatio));
			if(brdColor == null)
			{
				return;
			}
			attrSource.setValue(203, 22, Integer.valueOf(brdColor.d()));
		}
		else if(6 == type)
		{
			borderAttrs.hasFlagFive = true;
			borderAttrs.flagFiveIndex = brdIndex;
			borderAttrs.flagFiveRatio = brdRatio;
			borderAttrs.flagFiveColor = brdColor;
			
		}
		else if(7 == type)
		{
			borderAttrs.hasFlagSix = true;
			borderAttrs.flagSixIndex = brdIndex;
			borderAttrs.flagSixRatio = brdRatio;
			borderAttrs.flagSixColor = brdColor;
			
		}
	}

	protected IntHashtable2 stackDepth = new IntHashtable2(12);

	private Vector<Element> elementList = new Vector<Element>();
	private Vector<Element> elementList2 = new Vector<Element>();

	private Vector<Long> footNoteOffsets = new Vector<Long>();
	private Vector<Long> endNoteOffsets = new Vector<Long>();

	/**
	 * Builds the tab set from the tab-stop children and collects cancelled positions without
	 * duplicates: cancels at 72, 36, 72 give 36 and 72. An unknown alignment becomes 4. The tab
	 * set is stored even when no stop is kept.
	 */
	private void applyTabStops(Element element, SimpleAttributeSet attrs) {
		List children = element.elements();

		if (children == null)
			return;

		int count = children.size();

		float[] deletedPositions = null;
		short[] tabs = null;

		int deletedCount = 0;

		Element tabElement = null;

		for (int k = 0; k < count; k++) {
			tabElement = (Element) children.get(k);

			if (tabElement == null || !"制表位_4171".equals(tabElement.getName())) {
				continue;
			}

			String positionText = tabElement.attributeValue("位置_4172");

			float position = 0.0F;

			if (emo.fc.html.StyleParser.hasText(positionText)) {
				position = StyleParser.limit((float) (ColorUtil
						.parseFloat(positionText, 0.0F) * this.scale), 1584.0F);
			}

			String cancelText = tabElement.attributeValue("取消制表位_4245");

			if ((!emo.fc.html.StyleParser.hasText(cancelText)) || (!ColorUtil.isTrue(cancelText))) {
				int alignType = ColorUtil
					.indexOf(UofConstants.tabAlignments, tabElement.attributeValue("类型_4173"));

                if(alignType == -1){
                alignType = 4;
                }
				int leader = ColorUtil
					.parseIntValue(tabElement.attributeValue("前导符_4174"));

				tabs = AttributeTextBuilder.appendAttributes(tabs,
						position, alignType, leader);

			} else {
				boolean counted = true;

				// The array has room for every child, and each child adds at most one position.
				if (deletedPositions == null) {
					deletedPositions = new float[count];
					deletedPositions[0] = position;
				} else {
					if (position > deletedPositions[(deletedCount - 1)]) {
						deletedPositions[deletedCount] = position;
					} else {
						counted = false;

						// Walking back, the position is inserted at the first entry from the end
						// that is larger, shifting the rest right; meeting an equal entry first
						// stops the walk without counting.
						for (int m = deletedCount - 1; m >= 0; m--) {
							if (position < deletedPositions[m]) {
								counted = true;
								System.arraycopy(deletedPositions, m, deletedPositions, m + 1, deletedCount - m);

								deletedPositions[m] = position;

								break;
							}

							if (position == deletedPositions[m])
								break;
						}
					}
				}
				if (counted)
					deletedCount++;
			}
		}
		if (deletedCount > 0) {
			float[] deleted = new float[deletedCount];
			System.arraycopy(deletedPositions, 0, deleted, 0, deletedCount);

			this.docModel.setDeletedTabset(attrs, deleted);
		}

		this.docModel.setTabset(attrs, tabs);
	}

	/**
	 * which 0 is the space before the paragraph, anything else after. Auto spacing sets the flag
	 * and 5.0; an absolute value from 0 to 1584 after scaling is set directly; a relative value
	 * from 0 to 316.8 is a line count and is not scaled.
	 */
	private void applySpacing(Element element, SimpleAttributeSet attrs,
			int which) {
		List children = element.elements();

		if (children == null || children.size() != 1) {
			return;
		}

		Element child = (Element) children.get(0);

		if (child != null) {
			String name = child.getName();

			if ("自动_4182".equals(name)) {
				float autoSpace = 5.0F;

				if (which == 0) {
					this.docModel.setParaIsBeforeSpaceAuto(
							attrs, true);
					this.docModel.setParaBeforeSpace(attrs,
							autoSpace);

					return;
				}
				this.docModel.setParaIsAfterSpaceAuto(attrs,
						true);
				this.docModel.setParaAfterSpace(attrs, autoSpace);
			} else if ("绝对值_4183".equals(name)) {
				String spaceText = child.getText();

				if (!StyleParser.hasText(spaceText))
					return;

				float space = (float) (ColorUtil.parseFloat(spaceText, 0.0F) * scale);

				if (!(space >= 0.0F) || !(space <= 1584.0F))
					return;
				if (which == 0) {					docModel.setParaIsBeforeSpaceAuto(attrs, false);
					docModel.setParaBeforeSpace(attrs, space);

					return;
				}
				docModel.setParaIsAfterSpaceAuto(attrs, false);
				docModel.setParaAfterSpace(attrs, space);
			} else if ("相对值_4184".equals(name)) {
				String spaceText = child.getText();

				if (!StyleParser.hasText(spaceText))
					return;

				float lines = ColorUtil.parseFloat(spaceText, 0.0F);

				if (!(lines >= 0.0F) || !(lines <= 316.8F))
					return;
				if (which == 0) {					docModel.setParaIsBeforeSpaceAuto(attrs, false);
					docModel.setParaBeforeSpaceByChar(attrs, lines);

					return;
				}
				docModel.setParaIsAfterSpaceAuto(attrs, false);
				docModel.setParaAfterSpaceByChar(attrs, lines);
			}
		}
	}

	/**
	 * Merges the referenced character style and then the element's own properties, so its own
	 * properties win. docType 32 takes the style's RunState model; docType 34 falls back to
	 * styleMap when the name has no index.
	 */
	private void applyStyleReference(Element element, SimpleAttributeSet simpleAS, emo.simpletext.style.TextStyle textStyle) {
		String str = element.attributeValue("式样引用_4247");

		if (StyleParser.hasText(str)) {
			int i = findStyleIndex(str);

			if (i > -1) {
				if (this.docType == 32) {
					RunState runState = (RunState) this.stackDepth.get(i);

					if (runState != null) {
						AttributeUtils.mergeAttributes(simpleAS,
								runState.model);
					}
				}
			} else if (this.docType == 34) {
				HashMap<Integer, SimpleAttributeSet> map = styleMap;
				if (map != null) {
					SimpleAttributeSet styleSet = map
							.get(str.hashCode());

					if (styleSet != null) {
						AttributeUtils.mergeAttributes(simpleAS, styleSet);
					}
				}
			}
		}

		readCharProperties(element, simpleAS, textStyle);
	}

	private void applyNote(Element element, boolean footNote) {
		// currentAttributes is edited in place for this note and then swapped back to the saved copy, so
		// the note type and text type set here never leak into the next note.
		SimpleAttributeSet savedAttrs = this.currentAttributes.copy();

		// Queues the note body and the reference position for loadNotes or loadEndNotes, then
		// writes the reference text with note type 2 for a footnote or 1 for an endnote.
		if (footNote) {
			this.docModel.setNoteType(this.currentAttributes, 2);

			this.footNoteOffsets.addElement(
					Long.valueOf(this.currentPosition));

			this.elementList.addElement(element);

			this.footNoteCount += 1;
		} else {
			this.docModel.setNoteType(this.currentAttributes, 1);

			this.endNoteOffsets.addElement(
					Long.valueOf(this.currentPosition));
			this.elementList2.addElement(element);

			this.endNoteCount += 1;
		}

		// A custom mark text gets text type 2; without one, text type 1 and the default text from
		// app.doors.DefaultAttrs are written.
		String noteText = element.attributeValue("引文体_4157");

		if (StyleParser.hasText(noteText)) {
			this.docModel.setNoteTextType(this.currentAttributes, 2);
		} else {
			this.docModel.setNoteTextType(this.currentAttributes, 1);

			noteText = app.doors.DefaultAttrs.defaultFontName;
		}
		appendText(noteText);

		this.currentAttributes = savedAttrs;
	}
    protected HashMap<String, Element> comments;
    protected int index;
    /**
     * Title text of the comment being loaded; appendComments builds it and beginBlock puts it in
     * front of the comment's first paragraph.
     */
    protected String basePath;
    protected boolean commentOpen;

    private int processRows(Element element, int row) {
        // Reads one row element and returns the next row index; cells move the column through
        // boundsFlags, and the last cell passes skip true.
        List list = element.elements();
        if (list != null) {
            int startCursor = this.cellCursor;
            int size = list.size();
            for (int i = 0; i < size; ++i) {
                Element child = (Element)list.get(i);
                if (child == null) continue;
                String name = child.getName();
                if ("\u8868\u884c\u5c5e\u6027_41BD".equals(name)) {
                    this.applyRowProperties(child, row);
                    continue;
                }
                if (!"\u5355\u5143\u683c_41BE".equals(name)) continue;
                this.loadCells(child, row, i == size - 1);
            }
            // A row that wrote no paragraph and has no free column above 0 is dropped and the row
            // index stays.
            if (startCursor >= this.cellCursor && this.findFreeRow(row, this.boundsFlags.pop()) <= 0) return row;
            // Otherwise the queue is cleared and one empty paragraph, the row end, is written and
            // placed as a cell at the next free column.
            this.builder.reset();
            this.beginBlock();
            int newRow = this.findFreeRow(row, this.boundsFlags.pop());
            int packed = this.docModel.createElementAttrs(-1, 268435468);
            ComposeElement element2 = new ComposeElement(this.attrSource, this.cellCursor - 1, this.cellCursor, packed, (short)10000);
            TableUtils.setCellObject(this.attributeSink, row, newRow, element2);
            ++row;
            // The table's column count becomes the largest column any row reached, and boundsFlags
            // gets column 0 for the next row.
            int idx = Math.max(this.colCounts.pop(), this.boundsFlags.pop());
            this.colCounts.pushLast(idx);
            this.boundsFlags.pushLast(0);
        }
        return row;
    }

    private void applyLeadingMarks(SimpleAttributeSet attrs) {
        // Marks attrs as hidden field code or as visible field result, by the outermost written
        // field still in progress, for text written outside appendText. Errors are ignored and
        // leave attrs as they are.
        try {
            if (this.depth > 0) {
                int last = this.depth - 1;
                for (int i = 0; i <= last; ++i) {
                    this.current = this.fieldList.elementAt(i);
                    if (this.current.isEmpty && this.shouldEmitText()) {
                        if (this.current.type == 19) {
                            this.markField(attrs, 0);
                            break;
                        }
                        if (this.current.type == 20) {
                            this.markField(attrs, 1);
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
        }
    }

    private void flushRevisions(SimpleAttributeSet attrs) {
        // Gives attrs every open revision unless it already has revisions; appendTextRun calls it
        // for each run. Ranges are copied in reverse: with r0 and r1 open, the array holds r1 then
        // r0, four ints each.
        if (this.openBookmarkIds != null && this.docModel.getRevision(attrs) == null) {
            int size = this.revisionRanges.size();
            if (size > 0) {
                // ranges are stored in reverse order, four ints each
                int[] fAttrs = new int[size * 4];
                for (int i = 0; i < size; ++i) {
                    System.arraycopy(this.revisionRanges.get(i), 0, fAttrs, (size - 1 - i) * 4, 4);
                }
                this.docModel.setRevision(attrs, fAttrs);
                // A saved sentence format goes along as the old formatting, once, and is then
                // cleared.
                if (this.headerStyle != null) {
                    AttributeTextBuilder.setAttribute(attrs, 16362, this.attrBuilder.getObjectAt(this.headerStyle.getAttributes(this.document), 268435470));
                    this.headerStyle = null;
                }
            }
        }
    }

    private void flushTrailingRevisions(SimpleAttributeSet attrs) {
        // Same as flushRevisions but for paragraph attributes, carrying the saved paragraph format
        // under type 268435469.
        if (this.openBookmarkIds != null && this.docModel.getRevision(attrs) == null) {
            int size = this.revisionRanges.size();
            if (size > 0) {
                int[] fAttrs = new int[size * 4];
                for (int i = 0; i < size; ++i) {
                    System.arraycopy(this.revisionRanges.get(i), 0, fAttrs, (size - 1 - i) * 4, 4);
                }
                this.docModel.setRevision(attrs, fAttrs);
                if (this.currentParaStyle != null) {
                    AttributeTextBuilder.setAttribute(attrs, 16362, this.attrBuilder.getObjectAt(this.currentParaStyle.getAttributes(this.document), 268435469));
                    this.currentParaStyle = null;
                }
            }
        }
    }

    private void recordPosition(String id) {
        // The first call keeps the start and every call moves the end, so a start at 10 and an end
        // at 25 give 10 to 25.
        if (this.bookmarkStarts2.get(id) == null) {
            this.bookmarkStarts2.put(id, this.currentPosition);
        }
        this.bookmarkEnds2.put(id, this.currentPosition);
    }

    private void recordBookmarkPosition(String id) {
        // Same rule for the user-data bookmark tables that applyBookmarks reads when
        // bookmarksEnabled is set.
        if (this.bookmarkStarts.get(id) == null) {
            this.bookmarkStarts.put(id, this.currentPosition);
        }
        this.bookmarkEnds.put(id, this.currentPosition);
    }

    private void applyRowProperties(Element element, int row) {
        Element child;
        // Row lengths are scaled and stored times 1000. A fixed height sets flag 16269 before the
        // height; a minimum height stores only 16260; two true flags set 16261 and 16262.
        List list = element.elements();
        if (list == null) {
            return;
        }
        int len = list.size();
        int i = 0;
        while (i < len) {
            child = (Element)list.get(i);
            if (child != null) {
                String name = child.getName();
                if ("\u9ad8\u5ea6_41B8".equals(name)) {
                    String t = child.attributeValue("\u56fa\u5b9a\u503c_41B9");
                    if (StyleParser.hasText(t)) {
                        float v = (float)(ColorUtil.parseFloat(t, 0.0f) * this.scale);
                        if (v >= 0.0f && v <= 1584.0f) {
                            // fixed height: flag it before storing the height
                            TableModelOps.setRowAttribute(this.attributeSink, row, 16269, 1);
                            TableModelOps.setRowAttribute(this.attributeSink, row, 16260, Math.round(v * 1000.0f));
                        }
                    } else {
                        String min = child.attributeValue("\u6700\u5c0f\u503c_41BA");
                        if (StyleParser.hasText(min)) {
                            float v = (float)(ColorUtil.parseFloat(min, 0.0f) * this.scale);
                            if (v >= 0.0f && v <= 1584.0f) {
                                TableModelOps.setRowAttribute(this.attributeSink, row, 16260, Math.round(v * 1000.0f));
                            }
                        }
                    }
                } else if ("\u662f\u5426\u8de8\u9875_41BB".equals(name)) {
                    String s = child.getText();
                    if (StyleParser.hasText(s) && ColorUtil.isTrue(s)) {
                        TableModelOps.setRowAttribute(this.attributeSink, row, 16261, 1);
                    }
                } else if ("\u662f\u5426\u8868\u5934\u884c_41BC".equals(name)) {
                    String s = child.getText();
                    if (StyleParser.hasText(s) && ColorUtil.isTrue(s)) {
                        TableModelOps.setRowAttribute(this.attributeSink, row, 16262, 1);
                    }
                }
            }
            ++i;
        }
    }

    private void handleRangeEvent(int type) {
        // Writes a field marker and keeps the field's text segment in step: 0 begins a segment at
        // the field start and files it in block 64, 1 sets its body position just after the
        // separator, 2 sets its end just after the end marker. Outermost segments go to nodes;
        // inner ones are linked under their parent.
        try {
            if (type == 0) {
                this.appendMarker(0);
                this.currentNode = new TextSegment();
                this.currentNode.setSpanFlag(this.current.hasChildren);
                this.currentNode.setAuxFlag(false);
                this.currentNode.setLowFlags(this.current.ordinal);
                this.nodeStack.add(this.currentNode);
                this.blockOwners.put(this.currentNode, this.current);
                // lineCount numbers the segments in block 64 in creation order.
                this.currentNode.setIndex(this.lineCount);
                this.bodyContainer.insertCell(64, this.lineCount++, this.currentNode);
                this.currentNode.setStartPosition(this.document.createPosition(this.current.startPos, true));
                if (this.nodeStack.size() == 1) {
                    this.nodes.addElement(this.currentNode);
                    return;
                }
                this.relinkNodes();
                return;
            }
            if (type == 1) {
                this.appendMarker(1);
                this.currentNode = this.peekNode();
                if (this.currentNode == null) return;
                // endPos is the separator's own position, so + 1 points past it; likewise length +
                // 1 for the end marker.
                this.currentNode.setBodyPosition(this.document.createPosition(this.current.endPos + 1L, false));
                return;
            }
            if (type != 2) return;
            this.appendMarker(2);
            this.currentNode = this.peekNode();
            if (this.currentNode == null) return;
            this.currentNode.setEndPosition(this.document.createPosition(this.current.length + 1L, false));
            return;
        }
        catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    // field begin, separator and end markers
    private void appendMarker(int type) {
        // currentAttributes itself is marked hidden and queued with the marker, so it stays hidden
        // until the caller's popContext or saved copy brings the old set back.
        String marker = type == 0 ? "{" : (type == 1 ? "|" : "}");
        this.markField(this.currentAttributes, 0);
        this.appendTextRun(this.currentAttributes, marker);
    }

    private void appendText(String str) {
        // Routes text by the innermost field: in a written field's code it is queued hidden, in an
        // unwritten field's code it is only collected in text, names and styles; in a result it is
        // queued as visible field text, except that unwritten results of ordinals 107, 63 and 62
        // are dropped.
        if (this.depth > 0) {
            if ((this.current = this.fieldList.elementAt(this.depth - 1)).type == 19) {
                this.current.text = this.current.text.concat(str);
                if (this.current.isEmpty && this.shouldEmitText()) {
                    if (this.current.ordinal == 86) {
                        this.inFieldCode = true;
                    }
                    this.markField(this.currentAttributes, 0);
                } else {
                    this.current.names.add(str);
                    this.current.styles.add(this.currentAttributes);
                    return;
                }
            } else if (this.current.type == 20) {
                if (this.current.isEmpty && this.shouldEmitText()) {
                    this.markField(this.currentAttributes, 1);
                    // Inside field code, a link result whose based style has style ID 85 loses
                    // that based style.
                    if (this.inFieldCode && (this.current.ordinal == 66 || this.current.ordinal == 71) && AttributeTextBuilder.hasAttribute(this.currentAttributes, -307, this.document)) {
                        short[] fAttrs = this.docModel.getStyle(this.docModel.getBasedStyle(this.currentAttributes));
                        if (fAttrs != null && this.docModel.getStyleID(fAttrs) == 85) {
                            this.currentAttributes.removeAttr(-307);
                        }
                    }
                } else if (this.current.ordinal == 107 || this.current.ordinal == 63 || this.current.ordinal == 62) {
                    return;
                }
            }
        }
        this.appendTextRun(this.currentAttributes, str);
    }

    private void parseFieldLink(Element element) {
        // A link needs an id and a source text; the other children are optional and are passed to
        // addEntry in its parameter order. Errors are printed and skip the link.
        try {
            String id = element.attributeValue("\u6807\u8bc6\u7b26_AA0A");
            if (!StyleParser.hasText(id)) return;
            Element element1 = element.element("\u94fe\u6e90_AA00");
            String source = element1 != null ? element1.getText() : null;
            if (!StyleParser.hasText(source)) return;
            Element element2 = element.element("\u76ee\u6807_AA01");
            String target = element2 != null ? element2.getText() : null;
            Element element3 = element.element("\u5f0f\u6837_AA02");
            String style = element3 != null ? element3.attributeValue("\u672a\u8bbf\u95ee\u5f0f\u6837\u5f15\u7528_AA03") : null;
            Element element4 = element.element("\u63d0\u793a_AA05");
            String tip = element4 != null ? element4.getText() : null;
            Element element5 = element.element("\u58f0\u97f3_AA06");
            String presetSound = null;
            String customSound = null;
            boolean loop = false;
            if (element5 != null) {
                presetSound = element5.attributeValue("\u9884\u5b9a\u4e49\u58f0\u97f3_C631");
                customSound = element5.attributeValue("\u81ea\u5b9a\u4e49\u58f0\u97f3_C632");
                loop = "true".equalsIgnoreCase(element5.attributeValue("\u662f\u5426\u5faa\u73af\u64ad\u653e_C633"));
            }
            Element element6 = element.element("\u89e6\u53d1\u65b9\u5f0f_AA07");
            boolean highlight = false;
            boolean clickTrigger = false;
            if (element6 != null) {
                highlight = "true".equalsIgnoreCase(element6.attributeValue("\u662f\u5426\u9ad8\u4eae\u663e\u793a_AA08"));
                clickTrigger = "true".equalsIgnoreCase(element6.attributeValue("\u662f\u5426\u70b9\u51fb\u89e6\u53d1_AA09"));
            }
            Element element7 = element.element("\u4e66\u7b7e_AA0D");
            String bookmark = element7 != null ? element7.getText() : null;
            this.addEntry(id, source, target, style, tip, presetSound, customSound, loop, highlight, clickTrigger, bookmark);
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void beginField(Element element) {
        // Pushes a field for a field-begin element. Named types map to fixed ordinals and others
        // go through CellUtil.getFieldTypeCode; an unknown type, -1, stays on fieldList without a
        // start position so the matching end element still pops it. A locked field sets
        // hasChildren, which becomes the segment's span flag.
        ++this.depth;
        this.current = new NodeInfo();
        // 19 marks a field begin node
        this.current.type = 19;
        this.fieldList.addElement(this.current);
        String fieldType = element.attributeValue("\u7c7b\u578b_416E");
        String locked = element.attributeValue("\u662f\u5426\u9501\u5b9a_416F");
        if (UofConstants.booleanTexts[1].equalsIgnoreCase(locked)) {
            this.current.hasChildren = true;
        }
        if ("FilePath".equalsIgnoreCase(fieldType)) {
            this.current.ordinal = 46;
        } else if ("XE".equalsIgnoreCase(fieldType)) {
            this.current.ordinal = 87;
        } else if ("Option".equalsIgnoreCase(fieldType)) {
            this.current.ordinal = 124;
        } else if ("Judge".equalsIgnoreCase(fieldType)) {
            this.current.ordinal = 125;
        } else if ("Custom".equalsIgnoreCase(fieldType)) {
            this.current.ordinal = 126;
        } else {
            this.current.ordinal = CellUtil.getFieldTypeCode(fieldType);
        }
        if (this.current.ordinal == -1) {
            return;
        }
        this.current.isEmpty = true;
        this.current.startPos = this.currentPosition;
        if (this.shouldEmitText()) {
            this.handleRangeEvent(0);
        }
    }

    private void parseBookmarkDef(Element element) {
        // Handles an area start by its annotation type: 0 records bookmark positions, 1 a comment
        // start with the first start kept, 2 opens a link area, 3 a user-data bookmark position.
        // The type is kept by id for the matching end.
        try {
            String id = element.attributeValue("\u6807\u8bc6\u7b26_4100");
            String type = element.attributeValue("\u7c7b\u578b_413B");
            if (!StyleParser.hasText(id) || !StyleParser.hasText(type)) {
                return;
            }
            this.replacements.put(id, type);
            if (UofConstants.annotationTypes[0].equalsIgnoreCase(type)) {
                this.recordPosition(id);
            } else if (UofConstants.annotationTypes[1].equalsIgnoreCase(type)) {
                if (this.startPositions == null) {
                    this.startPositions = new HashMap<>();
                }
                if (this.startPositions.get(id) == null) {
                    this.startPositions.put(id, this.currentPosition);
                }
            } else if (UofConstants.annotationTypes[2].equalsIgnoreCase(type)) {
                this.applyStyle(id, true);
            } else if (UofConstants.annotationTypes[3].equalsIgnoreCase(type)) {
                this.recordBookmarkPosition(id);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseBookmarkRef(Element element) {
        // Handles an area end with the type stored at its start; ends without a known start are
        // ignored.
        try {
            String refId = element.attributeValue("\u6807\u8bc6\u7b26\u5f15\u7528_4168");
            String refType = this.replacements.get(refId);
            if (!StyleParser.hasText(refId) || !StyleParser.hasText(refType)) {
                return;
            }
            if (UofConstants.annotationTypes[0].equalsIgnoreCase(refType)) {
                this.recordPosition(refId);
            } else if (UofConstants.annotationTypes[1].equalsIgnoreCase(refType)) {
                if (this.endPositions == null) {
                    this.endPositions = new HashMap<>();
                    this.autoNumberIds = new HashMap<>();
                    this.commentIds = new Vector<>();
                }
                // The end is one past the hidden comment mark written below.
                this.endPositions.put(refId, this.currentPosition + 1L);
                this.autoNumberIds.put(refId, this.index);
                this.commentIds.addElement(refId);
                if (this.startPositions == null) {
                    this.startPositions = new HashMap<>();
                }
                if (this.startPositions.get(refId) == null) {
                    this.startPositions.put(refId, this.currentPosition);
                }
                this.commentOpen = true;
                // the comment anchor is written hidden, then the previous attributes come back
                SimpleAttributeSet saved = this.currentAttributes.copy();
                this.docModel.setCommentHidden(this.currentAttributes, true);
                this.appendText(ExportConstants.COMMENT_MARK);
                this.currentAttributes = saved;
            } else if (UofConstants.annotationTypes[2].equalsIgnoreCase(refType)) {
                this.applyStyle(refId, false);
                // Closing a link clears the open row and the pending style name.
                this.currentIndex = -1;
                this.pendingName = null;
            } else if (UofConstants.annotationTypes[3].equalsIgnoreCase(refType)) {
                this.recordBookmarkPosition(refId);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private short[] parseShading(Element element) {
        // Returns the shading array for a single pattern or color child, or null unless there is
        // exactly one child. A pattern with a foreground color but type 0 is raised to 1.
        List list = element.elements();
        if (list == null || list.size() != 1) {
            return null;
        }
        Element child = (Element)list.get(0);
        if (child == null) {
            return null;
        }
        this.borderBuilder.clear();
        String name = child.getName();
        if ("\u56fe\u6848_800A".equals(name)) {
            int pattern = ColorUtil.parseIntValue(child.attributeValue("\u7c7b\u578b_8008"));
            String fore = child.attributeValue("\u524d\u666f\u8272_800B");
            if (StyleParser.hasText(fore)) {
                this.borderBuilder.setColor229(ColorUtil.parseColor(fore));
                if (pattern == 0) {
                    pattern = 1;
                }
            }
            String bg = child.attributeValue("\u80cc\u666f\u8272_800C");
            if (StyleParser.hasText(bg)) {
                this.borderBuilder.setColor212(ColorUtil.parseColor(bg));
            }
            this.borderBuilder.setInt230(pattern);
        } else if ("\u989c\u8272_8004".equals(name)) {
            String color = child.getText();
            if (StyleParser.hasText(color)) {
                // A plain colour resets the pattern to 0, clears the foreground and keeps the
                // colour as the background (-212, read by getShadingBackground).
                this.borderBuilder.setInt230(0);
                this.borderBuilder.setColor229((g)null);
                this.borderBuilder.setColor212(ColorUtil.parseColor(color));
            }
        }
        return this.borderBuilder.toArray();
    }

    private void parseBorders(Element element) {
        // Maps the border-set children to applyLineBorder types 0 to 7 in the order listed; other
        // children are skipped.
        List list = element.elements();
        if (list == null) {
            return;
        }
        int len = list.size();
        int i = 0;
        while (i < len) {
            Element child = (Element)list.get(i);
            if (child != null) {
                String name = child.getName();
                if ("\u5de6_C613".equals(name)) {
                    this.applyLineBorder(child, 0);
                } else if ("\u4e0a_C614".equals(name)) {
                    this.applyLineBorder(child, 1);
                } else if ("\u53f3_C615".equals(name)) {
                    this.applyLineBorder(child, 2);
                } else if ("\u4e0b_C616".equals(name)) {
                    this.applyLineBorder(child, 3);
                } else if ("\u5185\u90e8\u6a2a\u7ebf_C619".equals(name)) {
                    this.applyLineBorder(child, 4);
                } else if ("\u5185\u90e8\u7ad6\u7ebf_C61A".equals(name)) {
                    this.applyLineBorder(child, 5);
                } else if ("\u5bf9\u89d2\u7ebf1_C617".equals(name)) {
                    this.applyLineBorder(child, 6);
                } else if ("\u5bf9\u89d2\u7ebf2_C618".equals(name)) {
                    this.applyLineBorder(child, 7);
                }
            }
            ++i;
        }
    }

    private void parseBorderStyle(Element element) {
        // Stores a cell or table fill in borderAttrs.tabs; a plain color becomes a type-0 fill
        // with only a background color, and a pattern with a foreground but type 0 is raised to 1.
        List list = element.elements();
        if (list == null || list.size() != 1) {
            return;
        }
        Element child = (Element)list.get(0);
        if (child == null) {
            return;
        }
        String name = child.getName();
        if ("\u56fe\u6848_800A".equals(name)) {
            int pattern = ColorUtil.parseIntValue(child.attributeValue("\u7c7b\u578b_8008"));
            String fore = child.attributeValue("\u524d\u666f\u8272_800B");
            boolean hasFore = StyleParser.hasText(fore);
            g cv = null;
            if (hasFore) {
                cv = ColorUtil.parseColor(fore);
                if (pattern == 0) {
                    pattern = 1;
                }
            }
            String bg = child.attributeValue("\u80cc\u666f\u8272_800C");
            g bgValue = StyleParser.hasText(bg) ? ColorUtil.parseColor(bg) : null;
            this.borderAttrs.hasTabs = true;
            this.borderAttrs.tabs = FillAttrKit.buildColorFill(this.attrBuilder, 268435479, -1, pattern, -1, cv, -1, bgValue, 0);
        } else if ("\u989c\u8272_8004".equals(name)) {
            String color = child.getText();
            if (StyleParser.hasText(color)) {
                this.borderAttrs.hasTabs = true;
                this.borderAttrs.tabs = FillAttrKit.buildColorFill(this.attrBuilder, 268435479, -1, 0, -1, null, -1, ColorUtil.parseColor(color), 0);
            }
        }
    }
    /**
     * Shared builder for border and shading arrays; readLineBorder and parseShading clear it
     * before each use, so a returned array must be taken before the next call.
     */
    private ParaAttributes borderBuilder = new ParaAttributes(9);
    /**
     * Next slot in block 64 for a field segment.
     */
    protected int lineCount;
    /**
     * Start and end positions of user-data bookmark areas, annotation type 3.
     */
    private Hashtable<String, Long> bookmarkStarts = new Hashtable<>();
    private Hashtable<String, Long> bookmarkEnds = new Hashtable<>();
    /**
     * User id to name, filled by readUsers; revisions and comments fall back to Unknown.
     */
    protected HashMap<String, String> authorNames;

    /**
     * Root of extend.xml, searched by findExtension.
     */
    protected Element rootElement;

    /**
     * bulletRefList, bulletLevels and bulletIndexes are parallel: numbering references that
     * loadParaProps defers for docType 32 when n is above -1.
     */
    protected Vector<String> bulletRefList;

    protected IntArrayList bulletIndexes;

    /**
     * Workbook holding the table sheets, taken from workbookHolder or created by reflection on the
     * first table.
     */
    private Workbook fieldResult;

    /**
     * Paragraph id to paragraph number, kept for docType 34.
     */
    protected Hashtable<String, Integer> bookmarkPositions;

    /**
     * paraList and blockIndexes save the outer sheet and its cellCursor while a nested table is
     * read.
     */
    private Vector<SheetView> paraList;

    private IntArrayList blockIndexes;

    public DoorsRecord outputDoc;

    private Hashtable<TextMark, RunState> blockOwnersMap = new Hashtable<>();

    protected long baseOffset = 5764607523034234880L;

    /**
     * User-data bookmarks by data-reference key, filled by loadBookmarks.
     */
    private Hashtable<String, Bookmark> bookmarks = new Hashtable<>();

    /**
     * Drops every reference the loader holds so a finished load can be collected. Collections are
     * cleared before being nulled, and the root and rules elements, builder, layout context and
     * field resolver are disposed or released. Afterwards the fields are null, not empty, so the
     * loader must not be used to load again.
     */
    public void reset() {
        this.container = null;
        this.bodyContainer = null;
        this.outputDoc = null;
        this.document = null;
        this.docModel = null;
        this.attrBuilder = null;
        this.headerText = null;
        this.basePath2 = null;
        this.langCode = null;
        if (this.rulesElement != null) {
            this.rulesElement.clearContent();
            this.rulesElement = null;
        }
        if (this.attributeMap != null) {
            this.attributeMap.clear();
            this.attributeMap = null;
        }
        if (this.attributes != null) {
            this.attributes.clear();
            this.attributes = null;
        }
        if (this.fieldSources != null) {
            this.fieldSources.clear();
            this.fieldSources = null;
        }
        if (this.attrValues != null) {
            this.attrValues.clear();
            this.attrValues = null;
        }
        if (this.attrList != null) {
            this.attrList.clear();
            this.attrList = null;
        }
        if (this.nameList != null) {
            this.nameList.clear();
            this.nameList = null;
        }
        if (this.bookmarkStarts2 != null) {
            this.bookmarkStarts2.clear();
            this.bookmarkStarts2 = null;
        }
        if (this.bookmarkEnds2 != null) {
            this.bookmarkEnds2.clear();
            this.bookmarkEnds2 = null;
        }
        if (this.keyList != null) {
            this.keyList.clear();
            this.keyList = null;
        }
        if (this.keys != null) {
            this.keys.clear();
            this.keys = null;
        }
        if (this.replacements != null) {
            this.replacements.clear();
            this.replacements = null;
        }
        if (this.hyperlinkTargets != null) {
            this.hyperlinkTargets.clear();
            this.hyperlinkTargets = null;
        }
        this.pendingName = null;
        this.currentAttributes = null;
        if (this.contextStack != null) {
            this.contextStack.clear();
            this.contextStack = null;
        }
        if (this.builder != null) {
            this.builder.release();
            this.builder = null;
        }
        if (this.footNoteOffsets != null) {
            this.footNoteOffsets.clear();
            this.footNoteOffsets = null;
        }
        if (this.endNoteOffsets != null) {
            this.endNoteOffsets.clear();
            this.endNoteOffsets = null;
        }
        if (this.elementList != null) {
            this.elementList.clear();
            this.elementList = null;
        }
        if (this.elementList2 != null) {
            this.elementList2.clear();
            this.elementList2 = null;
        }
        if (this.aliases != null) {
            this.aliases.clear();
            this.aliases = null;
        }
        if (this.stackDepth != null) {
            this.stackDepth.clear();
            this.stackDepth = null;
        }
        if (this.basedStyleSet != null) {
            this.basedStyleSet.clear();
            this.basedStyleSet = null;
        }
        if (this.buffer != null) {
            this.buffer.clear();
            this.buffer = null;
        }
        if (this.authorNames != null) {
            this.authorNames.clear();
            this.authorNames = null;
        }
        if (this.elementsById != null) {
            this.elementsById.clear();
            this.elementsById = null;
        }
        if (this.openBookmarkIds != null) {
            this.openBookmarkIds.clear();
            this.openBookmarkIds = null;
        }
        if (this.revisionRanges != null) {
            this.revisionRanges.clear();
            this.revisionRanges = null;
        }
        this.headerStyle = null;
        this.currentParaStyle = null;
        if (this.comments != null) {
            this.comments.clear();
            this.comments = null;
        }
        if (this.startPositions != null) {
            this.startPositions.clear();
            this.startPositions = null;
        }
        if (this.endPositions != null) {
            this.endPositions.clear();
            this.endPositions = null;
        }
        if (this.autoNumberIds != null) {
            this.autoNumberIds.clear();
            this.autoNumberIds = null;
        }
        if (this.commentIds != null) {
            this.commentIds.clear();
            this.commentIds = null;
        }
        this.basePath = null;
        this.currentNode = null;
        this.current = null;
        if (this.fieldList != null) {
            this.fieldList.clear();
            this.fieldList = null;
        }
        if (this.nodeStack != null) {
            this.nodeStack.clear();
            this.nodeStack = null;
        }
        if (this.blockOwners != null) {
            this.blockOwners.clear();
            this.blockOwners = null;
        }
        if (this.blockOwnersMap != null) {
            this.blockOwnersMap.clear();
            this.blockOwnersMap = null;
        }
        this.currentFrame = null;
        if (this.linkNames != null) {
            this.linkNames.clear();
            this.linkNames = null;
        }
        if (this.linkStarts != null) {
            this.linkStarts.clear();
            this.linkStarts = null;
        }
        if (this.endOffsets != null) {
            this.endOffsets.clear();
            this.endOffsets = null;
        }
        if (this.linkSheetIds != null) {
            this.linkSheetIds.clear();
            this.linkSheetIds = null;
        }
        if (this.indexByName != null) {
            this.indexByName.clear();
            this.indexByName = null;
        }
        if (this.auxTable != null) {
            this.auxTable.clear();
            this.auxTable = null;
        }
        if (this.paraStyleMap != null) {
            this.paraStyleMap.clear();
            this.paraStyleMap = null;
        }
        if (this.styleMap != null) {
            this.styleMap.clear();
            this.styleMap = null;
        }
        if (this.borderBuilder != null) {
            this.borderBuilder.clear();
            this.borderBuilder = null;
        }
        if (this.borderSetting != null) {
            this.borderSetting.clear();
            this.borderSetting = null;
        }
        if (this.rootElement != null) {
            this.rootElement.clearContent();
            this.rootElement = null;
        }
        if (this.autoNumberContext != null) {
            this.autoNumberContext.clear();
            this.autoNumberContext = null;
        }
        if (this.fontIndexByName != null) {
            this.fontIndexByName.clear();
            this.fontIndexByName = null;
        }
        if (this.idNames != null) {
            this.idNames.clear();
            this.idNames = null;
        }
        if (this.attrNames != null) {
            this.attrNames.clear();
            this.attrNames = null;
        }
        if (this.bulletRefList != null) {
            this.bulletRefList.clear();
            this.bulletRefList = null;
        }
        if (this.bulletLevels != null) {
            this.bulletLevels.clear();
            this.bulletLevels = null;
        }
        if (this.bulletIndexes != null) {
            this.bulletIndexes.clear();
            this.bulletIndexes = null;
        }
        if (this.textBuffer != null) {
            this.textBuffer.clear();
            this.textBuffer = null;
        }
        if (this.bookmarkPositions != null) {
            this.bookmarkPositions.clear();
            this.bookmarkPositions = null;
        }
        if (this.layoutContext != null) {
            this.layoutContext.reset();
            this.layoutContext = null;
        }
        this.attributeSink = null;
        this.attrSource = null;
        this.fieldResult = null;
        this.attrTable = null;
        this.borderAttrs = null;
        if (this.boundsFlags != null) {
            this.boundsFlags.clear();
            this.boundsFlags = null;
        }
        if (this.colCounts != null) {
            this.colCounts.clear();
            this.colCounts = null;
        }
        if (this.paraList != null) {
            this.paraList.clear();
            this.paraList = null;
        }
        if (this.blockIndexes != null) {
            this.blockIndexes.clear();
            this.blockIndexes = null;
        }
        if (this.cellGrid != null) {
            this.cellGrid.clear();
            this.cellGrid = null;
        }
        if (this.cellList != null) {
            this.cellList.clear();
            this.cellList = null;
        }
        if (this.flagList != null) {
            this.flagList.clear();
            this.flagList = null;
        }
        if (this.flagLists != null) {
            this.flagLists.clear();
            this.flagLists = null;
        }
        if (this.blockLengths != null) {
            this.blockLengths.clear();
            this.blockLengths = null;
        }
        if (this.columnCountSetter != null) {
            this.columnCountSetter.clear();
            this.columnCountSetter = null;
        }
        if (this.elementsByAlias != null) {
            this.elementsByAlias.clear();
            this.elementsByAlias = null;
        }
        if (this.bookmarks != null) {
            this.bookmarks.clear();
            this.bookmarks = null;
        }
        if (this.bookmarkStarts != null) {
            this.bookmarkStarts.clear();
            this.bookmarkStarts = null;
        }
        if (this.bookmarkEnds != null) {
            this.bookmarkEnds.clear();
            this.bookmarkEnds = null;
        }
        if (this.pageSettings != null) {
            this.pageSettings.release();
            this.pageSettings = null;
        }
        if (this.fieldResolver != null) {
            this.fieldResolver.release();
            this.fieldResolver = null;
        }
        this.flags = null;
    }

    protected long flushQueuedText(DoorsRecord container, int docType, long start) {
        // The flag check and merge run first because merging changes counter and the runs that are
        // written.
        this.updateStyleFlag();
        this.mergeSimilarRuns();
        // slot 0 holds the paragraph element, the text runs follow it
        Object[] textElements = new Object[this.builder.counter + 1];
        long position = start;
        for (int i = 0; i < this.builder.counter; i++) {
            char[] chars = this.builder.stringList.elementAt(i).toCharArray();
            position += chars.length;
            SimpleAttributeSet attrs = this.builder.modelList.elementAt(i);
            Paragraph elem = WpTextUtils.createTextElement(this.document, attrs, chars);
            textElements[i + 1] = elem;
        }
        textElements[0] = WpTextUtils.insertElementWithAttrs(this.document, this.builder.primaryModel, start, position);
        container.insertRow(docType, textElements);
        return position;
    }

    public FileLink resolveFontItem(FileLink item) {
        // Only internal links, type 1 and mode 0, change: the text after '!' is compared with the
        // workbook's defined names, case ignored. Example: Sheet1!Total matches a name Total and
        // gets level 1; no match gives 0. Both are locked.
        if (item.getLinkType() != 1 || item.getMode() != 0) {
            return item;
        }
        String name = item.getPath();
        int pos = name.indexOf("!");
        if (pos > 0) {
            name = name.substring(pos + 1);
        }
        if (name != null) {
            // type 21 holds the workbook's defined names
            int count = this.outputDoc.rowLength(21);
            for (int i = count - 1; i >= 0; i--) {
                DefinedName def = (DefinedName) this.outputDoc.getObject(21, i);
                if (def != null && name.equalsIgnoreCase(def.getName())) {
                    item.setLevel(1);
                    item.setLocked(true);
                    return item;
                }
            }
            item.setLevel(0);
            item.setLocked(true);
            return item;
        }
        return item;
    }

    public abstract DoorsDocument createContext();

    public String lookupFontName(String fontId, int slot) {
        // Unknown ids fall back to the theme's secondary family for slot 0 and the primary family
        // otherwise.
        String family = this.aliases.get(fontId);
        if (!StringUtil.hasText(family))
            family = (slot == 0) ? ThemeColors.fontFamilySecondary : ThemeColors.fontFamilyPrimary;
        return family;
    }

    public Element loadXmlRoot(String path) {
        // Returns null for a missing file or any read or parse error, so callers check; the stream
        // is closed by try-with-resources.
        try {
            if (ShapeUtil.isExistingFile(path)) {
                try (FileInputStream in = new FileInputStream(path)) {
                    ESAXReader reader = new ESAXReader();
                    Document doc = reader.read(in);
                    return doc.getRootElement();
                }
            }
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    public abstract void onProgress(int level);

    protected void applyColorScheme(int colors, ComposeElement element) {
        // colors -1 skips the color scheme; otherwise it is set on the element's text range with
        // document flag 0 on during the change. Numbering is recalculated only if some paragraph
        // in the element's rows uses a list level other than -1.
        if (colors != -1) {
            SimpleAttributeSet schemeAttrs = new SimpleAttributeSet();
            this.docModel.setFontColorScheme(schemeAttrs, colors);
            this.document.setFlag(0, true);
            long start = element.getStartOffset(this.document);
            long length = element.getEndOffset(this.document) - start;
            this.document.setSectionAttributes(start, length, schemeAttrs);
            this.document.setFlag(0, false);
        }
        int startRow = element.getStartParaRow(null);
        int endRow = element.getEndParaRow(null);
        DoorsRecord table = element.getSheet();
        boolean located = false;
        for (int row = startRow; row < endRow; row++) {
            Paragraph para = (Paragraph) table.getObject(row, 0);
            int styleIdx = this.docModel.getBNIndex(para);
            if (styleIdx != Integer.MIN_VALUE) {
                // type 53 holds the list styles
                TextStyle style = (TextStyle) table.getAuxRecord().getObject(53, styleIdx);
                if (style != null && style.getLevel() != -1) {
                    located = true;
                    break;
                }
            }
        }
        if (located)
            PListHandler.recalPGBNSequence(this.document, element.getStartOffset(this.document), element.getEndOffset(this.document));
    }

    public void copyPageSetup(EditableObject target) {
        // Nothing is copied unless a positive paper size was read.
        int paperSize = this.layoutContext.getPaperSize();
        if (paperSize > 0) {
            target.setPaperSize(paperSize);
            target.setOrientation(this.layoutContext.getOrientation());
            target.setScale(this.layoutContext.getScale());
            target.setFitToWidth(this.layoutContext.getFitToWidth());
            target.setFitToHeight(this.layoutContext.getFitToHeight());
            target.setFirstPageNumber(this.layoutContext.getFirstPageNumber());
            target.setPageOrder(this.layoutContext.getPageOrder());
        }
    }

    protected void setDefaultFonts(SimpleAttributeSet attrs) {
        this.docModel.setLatinName(attrs, "Times New Roman");
        this.docModel.setAsiaName(attrs, "宋体");
    }

    protected void appendTextRun(SimpleAttributeSet attrs, String text) {
        // The single point where text enters the queue: the link tag and open revisions are
        // applied to attrs before it is queued, and the position grows by the text length. Text
        // that StringUtil.hasText rejects is skipped without moving the position.
        if (StringUtil.hasText(text)) {
            this.applyDefaultLevel(attrs);
            this.flushRevisions(attrs);
            this.builder.modelList.addElement(attrs);
            this.builder.stringList.addElement(text);
            this.builder.counter++;
            this.currentPosition += (long)text.length();
        }
    }
    /**
     * Element and attribute names read by readCharProperties and readStyleReference.
     */
    private static final String ELE_Font_字体 = "字体_4128";
    private static final String ELE_WesternFontName_西文字体引用 = "西文字体引用_4129";
    private static final String ELE_AsianFontName_中文字体引用 = "中文字体引用_412A";
    private static final String ELE_SpecialFontName_特殊字体引用 = "特殊字体引用_412B";
    private static final String ELE_DrawWithWesternFirst_是否西文绘制 = "是否西文绘制_412C";
    private static final String ELE_FontSize_字号 = "字号_412D";
    private static final String ELE_SizeOffset_相对字号 = "相对字号_412E";
    private static final String ELE_FontColor_颜色 = "颜色_412F";
    /**
     * Same name as the font color, read here from the underline element.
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

    protected void readCharProperties(Element charProperties, SimpleAttributeSet rattr, TextStyle ts) {
        // Applies each known child of a character-property element to rattr; ts, when given,
        // receives the docType 34 relative size. Errors are logged and keep what was read so far.
        try {
            List<Element> result = charProperties.elements();
            if (result == null) {
                return;
            }

            int len = result.size();
            for (int i = 0; i < len; i++) {
                Element p = result.get(i);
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
                        docModel.setFarEastScript(rattr, !ColorUtil.isTrue(value));
                    }
                    value = p.attributeValue(ELE_FontSize_字号);
                    if (StringUtil.hasText(value)) {
                        float size = ColorUtil.parseFloat(value, 12.0F);
                        // Sizes outside 1 to 1638 are ignored.
                        if (size >= 1.0F && size <= 1638.0F) {
                            docModel.setFontSize(rattr, size);
                            if (docType == 34) {
                                docModel.setFontSizeComplexText(rattr, size);
                            }
                        }
                    }
                    if (docType == 34 && ts != null) {
                        value = p.attributeValue(ELE_SizeOffset_相对字号);
                        if (StringUtil.hasText(value)) {
                            int percent = (int) ColorUtil.parseFloat(value, 100.0F);
                            if (percent > 0) {
                                ts.setSizePercent(percent);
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
                        docModel.setBold(rattr, ColorUtil.isTrue(value));
                    }
                } else if (ELE_Italic_是否斜体.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        docModel.setItalic(rattr, ColorUtil.isTrue(value));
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
                        borderSetting.clear();
                        borderSetting.setVisibleFlag(!"none".equals(val));
                        docModel.setBorderSetting(rattr, borderSetting.toArray());
                    }
                    // The character border reads no margins, so it needs no border sink.
                    docModel.setCharBorder(rattr, readLineBorder((Element) p, null, 0, false));
                } else if (ELE_Shading_填充.equals(name)) {
                    Element shading = (Element) p;
                    docModel.setCharShading(rattr, parseShading(shading));
                } else if (ELE_StrikeType_删除线.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        int type = ColorUtil.indexOf(UofConstants.underlineTypes, value);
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
                    // Underline type 2 with the word-underline flag becomes type 1.
                    if (type == 2
                            && ColorUtil.isTrue(p.attributeValue(ELE_WordUnderline_是否字下划线))) {
                        docModel.setUnderlineType(rattr, 1);
                    }
                } else if (ELE_EmphasisType_着重号.equals(name)) {
                    String value = p.attributeValue(ELE_Type_类型);
                    if (StringUtil.hasText(value)) {
                        int type = ColorUtil.indexOf(UofConstants.emphasisMarks, value);
                        if (type >= 0 && type < 2) {
                            docModel.sethasEmphasisMark(rattr, type);
                        }
                    }
                } else if (ELE_Hidden_是否隐藏文字.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        docModel.setHidden(rattr, ColorUtil.isTrue(value));
                    }
                } else if (ELE_Hollow_是否空心.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        docModel.setHollow(rattr, ColorUtil.isTrue(value));
                    }
                } else if (ELE_Relief_浮雕.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        if (UofConstants.reliefEffects[0].equals(value)) {
                            docModel.setEmboss(rattr, true);
                        } else if (UofConstants.reliefEffects[1].equals(value)) {
                            docModel.setEngrave(rattr, true);
                        } else if (UofConstants.reliefEffects[2].equals(value)) {
                            docModel.setEmboss(rattr, false);
                            docModel.setEngrave(rattr, false);
                        }
                    }
                } else if (ELE_Shadow_是否阴影.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        docModel.setShadow(rattr, ColorUtil.isTrue(value));
                    }
                } else if (ELE_CapsType_醒目字体类型.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        int type = ColorUtil.indexOf(UofConstants.CAPS_TYPES, value);
                        if (type >= 0 && type < 3) {
                            docModel.setCapsType(rattr, type);
                        }
                    }
                } else if (ELE_Offset_位置.equals(name)) {
                    // Offsets are clamped but not unit-scaled: 3 gives 300.
                    Element offset = p.element(ELE_OffsetValue_偏移量);
                    if (offset != null) {
                        String value = offset.getText();
                        if (StringUtil.hasText(value)) {
                            // offset is stored as an int attribute, scaled by 100
                            AttributeTextBuilder.setAttrValue(rattr, -292,
                                    (int) (StyleParser.limit(ColorUtil.parseFloat(value, 0.0F), 1584.0F) * 100.0F));
                        }
                    }
                } else if (ELE_ScriptType_上下标类型.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        int type = ColorUtil.indexOf(UofConstants.scriptPositions, value);
                        if (type >= 0 && type < 3) {
                            docModel.setScriptType(rattr, type);
                        }
                    }
                } else if (ELE_Zoom_缩放.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        // Zoom is a percentage from 1 to 600 stored as a factor: 150 gives 1.5.
                        float zoom = ColorUtil.parseFloat(value, 100.0F);
                        if (zoom >= 1.0F && zoom <= 600.0F) {
                            docModel.setCharZoom(rattr, zoom / 100.0F);
                        }
                    }
                } else if (ELE_CharSpace_字符间距.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        // character spacing is stored as an int attribute, scaled by 100
                        AttributeTextBuilder.setAttrValue(rattr, -293,
                                (int) (StyleParser.limit((float) (ColorUtil.parseFloat(value, 0.0F) * scale), 1584.0F) * 100.0F));
                    }
                } else if (ELE_AutoSpaceFontSize_调整字间距.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        float size = (float) (ColorUtil.parseFloat(value, 0.0F) * scale);
                        if (size >= 0.0F && size <= 1638.0F) {
                            docModel.setAutoSpaceFontSize(rattr, size);
                        }
                    }
                } else if (ELE_CharSnapToGrid_是否字符对齐网格.equals(name)) {
                    String value = p.getText();
                    if (StringUtil.hasText(value)) {
                        docModel.setCharSnapToGrid(rattr, ColorUtil.isTrue(value));
                    }
                } else if (ELE_Doubleline_双行合一.equals(name)) {
                    String value = p.attributeValue(ELE_DoublelineID_标识符);
                    if (StringUtil.hasText(value)) {
                        int id = NumberParser2.parseInt(value, 0);
                        // A two-lines-in-one id sets mode 2, the id unless it is 0, and the
                        // bracket index from the prefix, 0 when unknown.
                        docModel.setDoubleline(rattr, 2);
                        if (id != 0) {
                            docModel.setDoublelineID(rattr, id);
                        }
                        String prefix = p.attributeValue(ELE_DoublelinePrefix_前置字符);
                        int bracket = ColorUtil.indexOf(UofConstants.openingBrackets, prefix);
                        if (bracket == -1) {
                            bracket = 0;
                        }
                        docModel.setKuoHaoType(rattr, bracket);
                    }
                } else if (ELE_LanguageMark_语言标识.equals(name)) {
                    String value = p.attributeValue(ELE_ChineseLanguageMark_中文语种标识);
                    if (StringUtil.hasText(value)) {
                        int lang = FileUtil2.localeToLcid(value);
                        if (lang > -1) {
                            docModel.setLanguageMark(rattr, lang);
                        }
                    }
                    value = p.attributeValue(ELE_WesternLanguageMark_西文语种标识);
                    if (StringUtil.hasText(value)) {
                        int lang = FileUtil2.localeToLcid(value);
                        if (lang > -1) {
                            docModel.setNoFareastLanguageMark(rattr, lang);
                        }
                    }
                    value = p.attributeValue(ELE_ArabicLanguageMark_阿拉伯语种标识);
                    if (StringUtil.hasText(value)) {
                        int lang = FileUtil2.localeToLcid(value);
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

    protected void readStyleReference(Element property, SimpleAttributeSet rattr, boolean isParaStyle) {
        // Applies the referenced style, then the element's own character properties. For docType
        // 32 paragraph styles the style's RunState attributes are merged in; otherwise the style
        // becomes rattr's based style and is recorded once in basedStyleSet.
        String value = property.attributeValue(ELE_StyleReference_式样引用);
        if (StringUtil.hasText(value)) {
            SimpleAttributeSet rs;
            int sindex = findStyleIndex(value);
            if (sindex > -1) {
                if (docType == 32 && isParaStyle) {
                    RunState st = (RunState) stackDepth.get(sindex);
                    if (st != null) {
                        rs = st.model;
                        AttributeUtils.mergeAttributes(rattr, rs);
                    }
                } else {
                    docModel.setBasedStyle(rattr, sindex);
                    if (!basedStyleSet.contains(sindex)) {
                        basedStyleSet.append(sindex);
                    }
                }
            } else if (docType == 34) {
                // unresolved references fall back to styles kept by name hash
                if (styleMap != null) {
                    rs = styleMap.get(value.hashCode());
                    if (rs != null) {
                        AttributeUtils.mergeAttributes(rattr, rs);
                    }
                }
            }
        }
        readCharProperties(property, rattr, null);
    }

	/**
	 * When set, loadParaProps gives paragraphs without sentence properties the offset of the style
	 * at defaultSize.
	 */
	protected boolean hasUnit;

    protected int defaultSize;// 编号的引用


    /**
     * 读取文档段落属性
     */
    public void loadParaProps(Element paraProps, SimpleAttributeSet paraStyle, boolean notNull, int n, boolean paragraphProps) {
        // Applies each known paragraph-property child to paraStyle. notNull picks the target of
        // sentence properties, paraStyle when true and currentAttributes when false, and how
        // docType 34 outline levels are read; n above -1 makes docType 32 defer numbering.
        try {
            boolean textStyle = false;
            List objs = paraProps.elements();
            if (objs == null)
                return;
            int size = objs.size();
            Element prop1;
            String name, value;
            for (int i = 0; i < size; i++) {
                prop1 = (Element) objs.get(i);
                if (prop1 == null)
                    continue;
                name = prop1.getName();
                if ("\u5927\u7eb2\u7ea7\u522b_417C".equals(name)) {
                    value = prop1.getText();
                    if (StyleUtil.hasText(value)) {
                        int newLevel = ColorUtil.parseInt(value, 0);
                        // docType 32 accepts outline levels 0 to 9; docType 34 only when notNull,
                        // using 1 for values outside 0 to 8.
                        if (docType == 32) {
                            if (newLevel >= 0 && newLevel <= 9) {
                                docModel.setParaLevel(paraStyle, newLevel);
                            } else {
                                continue;
                            }
                        } else if (docType == 34) {
                            if (notNull) {
                                if (newLevel >= 0 && newLevel <= 8) {
                                    docModel.setParaLevel(paraStyle, newLevel);
                                } else {
                                    docModel.setParaLevel(paraStyle, 1);
                                }
                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else if ("\u5bf9\u9f50_417D".equals(name)) {
                    String value1 = prop1.attributeValue("水平对齐_421D");
                    if (StyleUtil.hasText(value1)) {
                        int i1 = ColorUtil.indexOf(UofConstants.distributedAlignments, value1);
                        if (i1 >= 0 && i1 < 5)
                            docModel.setParaAlignType(paraStyle, i1);
                    }
                    value1 = prop1.attributeValue("文字对齐_421E");
                    if (StyleUtil.hasText(value1)) {
                        int i1 = ColorUtil.indexOf(UofConstants.textAnchors, value1);
                        if (i1 >= 0 && i1 < 5)
                            docModel.setChineseAlignType(paraStyle, i1);
                    }

                } else if ("\u7f29\u8fdb_411D".equals(name)) {
                    List objs2 = prop1.elements();
                    if (objs2 == null)
                        continue;
                    int size2 = objs2.size();
                    Element prop2;
                    String name2;
                    for (int j = 0; j < size2; j++) {
                        prop2 = (Element) objs2.get(j);
                        if (prop2 == null)
                            continue;
                        name2 = prop2.getName();
                        if ("\u5de6_410E".equals(name2)) {
                            applyIndent(prop2, paraStyle, 0);
                        } else if ("\u53f3_4110".equals(name2)) {
                            applyIndent(prop2, paraStyle, 1);
                        } else if ("\u9996\u884c_4111".equals(name2)) {
                            applyIndent(prop2, paraStyle, 2);
                        }
                    }

                } else if ("\u884c\u8ddd_417E".equals(name)) {
                    String value1 = prop1.attributeValue("类型_417F");
                    int i1 = ColorUtil.parseInt(value1);
                    value1 = prop1.attributeValue("值_4108");
                    if (StyleUtil.hasText(value1)) {
                        float f = ColorUtil.parseFloat(value1, 0f);
                        // Type 5 is a multiple: 1.0, 1.5 and 2.0 become types 0, 1 and 2, while
                        // any other multiple such as 1.25 keeps type 5 with the value; types 3 and
                        // 4 are lengths and are scaled.
                        switch (i1) {
                            case 5 :
                                int j = (int) (f * 100);
                                switch (j) {
                                    case 100 :
                                        i1 = 0;
                                        break;
                                    case 200 :
                                        i1 = 2;
                                        break;
                                    case 150 :
                                        i1 = 1;
                                        break;
                                    default :
                                        docModel.setParaLineSpaceValue(paraStyle, f);
                                        break;
                                }
                                break;
                            case 4 :
                            case 3 :
                                f *= scale;
                                docModel.setParaLineSpaceValue(paraStyle, f);
                            default :
                                break;
                        }
                    }
                    docModel.setParaLineSpaceType(paraStyle, i1);
                } else if ("\u6bb5\u95f4\u8ddd_4180".equals(name)) {
                    List<?> objs2 = prop1.elements();
                    if (objs2 == null)
                        continue;
                    int size2 = objs2.size();
                    Element prop2;
                    String name2;
                    for (int j = 0; j < size2; j++) {
                        prop2 = (Element) objs2.get(j);
                        if (prop2 == null)
                            continue;
                        name2 = prop2.getName();
                        if ("\u6bb5\u524d\u8ddd_4181".equals(name2)) {
                            applySpacing(prop2, paraStyle, 0);
                        } else if ("\u6bb5\u540e\u8ddd_4185".equals(name2)) {
                            applySpacing(prop2, paraStyle, 1);
                        }
                    }
                } else if ("\u81ea\u52a8\u7f16\u53f7\u4fe1\u606f_4186".equals(name)) {
                    String value1 = prop1
                        .attributeValue("\u7f16\u53f7\u5f15\u7528_4187");
                    String value2 = prop1
                        .attributeValue("\u7f16\u53f7\u7ea7\u522b_4188");
                    if (StyleUtil.hasText(value1) && StyleUtil.hasText(value2)) {
                        int level = ColorUtil.parseInt(value2, 1);
                        // Levels are one-based with 0 meaning no numbering; values outside 0 to 9
                        // skip the element.
                        if (level < 0 || level > 9)
                            continue;
                        if (docType == 32) {
                            if (level == 0)
                                docModel.setBNIndex(paraStyle, -1);
                            else {
                                level--;
                                closed = true;
                                // With n above -1 the reference is only queued with its level and
                                // paragraph number.
                                if (n > -1) {
                                    if (bulletRefList == null) {
                                        bulletRefList = new Vector<String>();
                                        bulletLevels = new IntArrayList();
                                        bulletIndexes = new IntArrayList();
                                    }
                                    bulletRefList.add(value1);
                                    bulletLevels.add(level);
                                    bulletIndexes.add(n);
                                } else {
                                    if (fontIndexByName == null)
                                        continue;
                                    Integer index = fontIndexByName.get(value1);
                                    if (index == null)
                                        continue;
                                    int index2 = index;
                                    String ss = prop1.attributeValue("是否重新编号_4189");
                                    // A restart copies the list through duplicateRecord, so the
                                    // new start value does not change the shared list.
                                    if (ColorUtil.isTrue(ss)) {
                                        ss = prop1.attributeValue("起始编号_4152");
                                        int begin = ColorUtil.parseInt(ss, 1);
                                        index2 = duplicateRecord(index2, level, begin);
                                    }
                                    docModel.setBNIndex(paraStyle, index2);
                                    docModel.setBNLevel(paraStyle, (byte)level);
                                }
                            }
                        } else if (docType == 34) {
                            if (level == 0) {
                                docModel.setHideBulletNumber(paraStyle, true);
                            } else {
                                docModel.setHideBulletNumber(paraStyle, false);
                                level--;
                            }

                            if (fontIndexByName == null)
                                continue;
                            Integer indexs = fontIndexByName.get(value1);
                            if (indexs == null)
                                continue;
                            int index3 = indexs;
                            String ss = prop1.attributeValue("是否重新编号_4189");
                            if (ColorUtil.isTrue(ss)) {
                                ss = prop1.attributeValue("起始编号_4152");
                                int begin = ColorUtil.parseInt(ss, 1);
                                index3 = duplicateRecord(index3, level, begin);
                            }
                            docModel.setBNIndex(paraStyle, index3);
                            docModel.setBNLevel(paraStyle, (byte) level);
                            // 各级编号样式从偏移 53 开始存放
                            TextStyle indexStyle = (TextStyle) bodyContainer
                                .getObject(level + 53, index3);
                            if (indexStyle == null)
                                continue;
                            else {
                                // Every level type except 23 sets closed.
                                int index4 = indexStyle.getType();
                                switch (index4) {
                                    case 18 :
                                    case 20 :
                                    case 21 :
                                    case 22 :
                                        closed = true;
                                        break;
                                    case 23 :
                                        break;
                                    default :
                                        closed = true;
                                        break;
                                }
                            }
                        }
                    }
                } else if ("\u5b64\u884c\u63a7\u5236_418A".equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1)) {
                        docModel.setIsolatedParaControl(paraStyle, !"0".equals(value1));
                    }
                } else if ("\u662f\u5426\u6bb5\u4e2d\u4e0d\u5206\u9875_418C".equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1))
                        docModel.setNoNewPageInPara(paraStyle, ColorUtil.isTrue(value1));
                } else if ("\u662f\u5426\u4e0e\u4e0b\u6bb5\u540c\u9875_418D".equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1))
                        docModel.setInSamePageWithNextPara(paraStyle, ColorUtil.isTrue(value1));
                } else if ("\u662f\u5426\u6bb5\u524d\u5206\u9875_418E".equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1))
                        docModel.setNewPageBeforePara(paraStyle, ColorUtil.isTrue(value1));
                } else if ("\u8fb9\u6846_4133".equals(name))
                    applyBorders(prop1, paraStyle);
                else if ("\u586b\u5145_4134".equals(name))
                    docModel.setParaShading(paraStyle, parseShading(prop1));
                else if ("\u5236\u8868\u4f4d\u8bbe\u7f6e_418F".equals(name))
                    applyTabStops(prop1, paraStyle);
                else if ("\u662f\u5426\u5bf9\u9f50\u7f51\u683c_4190".equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1))
                        docModel.setParaSnapToGrid(paraStyle, ColorUtil.isTrue(value1));
                } else if ("\u662f\u5426\u53d6\u6d88\u65ad\u5b57_4192".equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1)) {
                        docModel.setNoDispartWord(paraStyle, ColorUtil.isTrue(value1));
                    }
                } else if ("\u662f\u5426\u53d6\u6d88\u884c\u53f7_4193".equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1)) {
                        docModel.setNoLinenumber(paraStyle, ColorUtil.isTrue(value1));
                    }
                } else if ("\u662f\u5426\u5141\u8bb8\u5355\u8bcd\u65ad\u5b57_4194".equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1))
                        docModel.setAllowEnglishNewLineInWord(paraStyle, ColorUtil.isTrue(value1));
                } else if ("\u662f\u5426\u884c\u9996\u5c3e\u6807\u70b9\u63a7\u5236_4195".equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1))
                        docModel.setAllowPunctuationOverflow(paraStyle, ColorUtil.parseBoolOr(value1, true));
                } else if ("\u662f\u5426\u884c\u9996\u6807\u70b9\u538b\u7f29_4196".equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1))
                        docModel.setAllowLineStartPuncuationCompress(paraStyle, ColorUtil.isTrue(value1));
                } else if ("\u662f\u5426\u91c7\u7528\u4e2d\u6587\u4e60\u60ef\u9996\u5c3e\u5b57\u7b26_4197".equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1))
                        docModel.setControlStartEndChar(paraStyle, ColorUtil.parseBoolOr(value1, true));
                } else if ("\u662f\u5426\u81ea\u52a8\u8c03\u6574\u4e2d\u82f1\u6587\u5b57\u7b26\u95f4\u8ddd_4198"
                    .equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1))
                        docModel.setAutoFitChineseEnglishSpace(paraStyle, ColorUtil.parseBoolOr(value1, true));
                } else if ("\u662f\u5426\u81ea\u52a8\u8c03\u6574\u4e2d\u6587\u4e0e\u6570\u5b57\u95f4\u8ddd_4199"
                    .equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1))
                        docModel.setAutoFitChineseNumberSpace(paraStyle, ColorUtil.parseBoolOr(value1, true));
                } else if ("\u662f\u5426\u6709\u7f51\u683c\u81ea\u52a8\u8c03\u6574\u53f3\u7f29\u8fdb_419A"
                    .equals(name)) {
                    String value1 = prop1.getText();
                    if (StyleUtil.hasText(value1))
                        docModel.setAutoFitRightIndentToGrid(paraStyle, ColorUtil.parseBoolOr(value1, true));
                } else if ("\u53e5\u5c5e\u6027_4158".equals(name)) {
                	// For type 34, sentence properties are ignored when notNull is false and n is
                	// -2. When notNull is false, they go into currentAttributes instead of paraStyle.
                	if(docType==34&&!notNull&&n==-2){
                		continue;
                	}
                    textStyle = true;
                    readStyleReference(prop1, notNull?paraStyle:currentAttributes , notNull);
                }
            }
            // 没有句属性时应用默认样式的偏移
            if (paragraphProps && !textStyle && hasUnit) {
                // This requires stackDepth to hold a StyleOffset at index defaultSize. A wrong entry
                // throws, and the catch below only logs it.
                int offset = ((StyleOffset) stackDepth.get(defaultSize)).offset;
                AttributeTextBuilder.applyStyleOffset(paraStyle, offset);
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    protected void loadRevisionMark(Element object, boolean notNull) {
        // Starts a revision: insert is 1, delete 2 and format 12 or 17 by notNull. The author and
        // date come from the referenced revision info; without it the author is Unknown and the
        // date is now.
        long dateValue = System.currentTimeMillis();
        String temp = object.attributeValue("标识符_4220");
        int type = -1;
        String value1 = object.attributeValue("类型_4221");
        boolean valid = StyleUtil.hasText(temp) && StyleUtil.hasText(value1);
        if (!valid)
            return;
        if ("insert".equals(value1))
            type = 1;
        else if ("delete".equals(value1))
            type = 2;
        else if ("format".equals(value1))
            type = notNull ? 12 : 17;
        if (type == -1)
            return;

        String modInfoRef = object
            .attributeValue("修订信息引用_4222");
        String authorName = "Unknown";
        if (elementsById != null && StyleUtil.hasText(modInfoRef)) {
            Element info = elementsById.get(modInfoRef);
            if (info != null) {
                String value2 = info.attributeValue("作者_B611");
                value2 = StyleUtil.hasText(value2)?authorNames
                    .get(value2):"Unknown";
                if (StyleUtil.hasText(value2))
                    authorName = value2;
                value2 = info.attributeValue("日期_B612");
                if (StyleUtil.hasText(value2))
                    dateValue = CellUtil.parseDate(value2);
            }
        }
        WPDocument doc = this.document;
        int[] revs = doc.getRevisionEditor().addRevision(
            false,
            null,
            authorName,
            type,
            dateValue);

        // Both lists are created together, so one null check covers both.
        if (openBookmarkIds == null) {
            openBookmarkIds = new ArrayList<String>();
            revisionRanges = new ArrayList<int[]>();
        }
        boolean isAdd = false;
        // 插入修订排在第一个删除修订之前
        if (type == 1) {
            int n = revisionRanges.size();
            for (int i = 0; i < n; i++) {
                int[] vs = revisionRanges.get(i);
                if (vs[1] == 2) {
                    openBookmarkIds.add(i, temp);
                    revisionRanges.add(i, revs);
                    isAdd = true;
                    break;
                }
            }
        }
        if (!isAdd) {
            openBookmarkIds.add(temp);
            revisionRanges.add(revs);
        }
    }

    private SimpleAttributeSet savedParaAttrs;

    private SimpleAttributeSet sentenceAttrs;

    /**
     * 读取段落
     */
    public void loadParagraphs(Element paragraph, boolean topLevel, int n) {
        // topLevel is false for a paragraph inside field code; such a paragraph adds no paragraph
        // mark and no row.
        try {
            List objs = paragraph.elements();
            if (objs == null)
                return;
            if (topLevel) {
                String id = paragraph.attributeValue("\u6807\u8bc6\u7b26_4169");
                if (docType == 34 && StyleUtil.hasText(id)) {
                    if (bookmarkPositions == null)
                        bookmarkPositions = new Hashtable<String, Integer>();
                    bookmarkPositions.put(id, n);
                }
                Element props = paragraph.element("\u6bb5\u843d\u5c5e\u6027_419B");
                if (props != null)
                    readParagraphStyle(props); // the first-commit reader of 段落属性 (style reference, then loadParaProps)
                // docType 32 paragraphs without a based style get style 0.
                if (docType == 32 && !AttributeTextBuilder.hasAttribute(builder.primaryModel, -307))
                    docModel.setBasedStyle(builder.primaryModel, 0);
            }
            int size = objs.size();
            boolean hasSentence = false;
            boolean inRevision = false;
            Element object;
            String name;
            for (int i = 0; i < size; i++) {
                object = (Element) objs.get(i);
                if (object == null)
                    continue;
                // Each child runs on a copy of currentAttributes, so its attribute changes end
                // with it.
                pushContext();
                name = object.getName();
                if ("\u6bb5\u843d\u5c5e\u6027_419B".equals(name)) {
                    // Inside a revision the paragraph attributes before the change are kept as the
                    // old format.
                    if (inRevision)
                        currentParaStyle = builder.primaryModel.copy();
                    readParagraphStyle(object);
                    if (inRevision)
                        flushTrailingRevisions(builder.primaryModel);
                } else if ("\u53e5_419D".equals(name)) {
                    readBody(object);
                    if (topLevel) {
                        // The paragraph closes with the attributes of its last sentence. If there
                        // is no sentence, it uses a copy of currentAttributes so the shared object is not
                        // changed.
                        sentenceAttrs = currentAttributes;
                        hasSentence = true;
                    }
                } else if ("\u57df\u5f00\u59cb_419E".equals(name)) {
                    beginField(object);
                } else if ("\u57df\u4ee3\u7801_419F".equals(name)) {
                    Element para = object.element("\u6bb5\u843d_416B");
                    if (para != null)
                        loadParagraphs(para, false, 0);
                    else
                        finishPendingNode();
                    appendTabLeader();
                    endCurrentItem();
                } else if ("\u57df\u7ed3\u675f_41A0".equals(name)) {
                    popState();
                } else if ("\u4fee\u8ba2\u5f00\u59cb_421F".equals(name)) {
                    loadRevisionMark(object, false);
                    inRevision = true;
                } else if ("\u4fee\u8ba2\u7ed3\u675f_4223".equals(name)) {
                    // When the revision end is the last child, the open revisions are flushed onto
                    // the last sentence's attributes, which the paragraph mark then uses.
                    if (i == size - 1)
                        flushRevisions(sentenceAttrs);
                    removeBookmark(object);
                    inRevision = false;
                }
                popContext();
            }
            if (topLevel) {
                appendTextRun(hasSentence ? sentenceAttrs : currentAttributes.copy(), ExportConstants.PARAGRAPH_MARK);
                // beginBlock writes the queued runs, mark included, as one paragraph row.
                beginBlock();
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    public boolean loadBody(Element bodyObj) {
        // Loads top-level paragraphs, numbered from 0, and tables; returns true if a table was
        // met.
        List objs = bodyObj.elements();
        if (objs == null)
            return false;

        int size = objs.size();
        Element object;
        String name;
        int n = 0;
        boolean u = false;
        for (int i = 0; i < size; i++) {
            object = (Element) objs.get(i);
            if (object == null)
                continue;
            name = object.getName();
            if ("段落_416B".equals(name)) {
                pushContext();
                loadParagraphs(object, true, n);
                popContext();
                n++;
            } else if ("文字表_416C".equals(name)) {
                loadSheet(object);
                u = true;
            }
        }
        // For docType 32, a body whose last row carries a table marker gets one more paragraph so
        // it does not end in a table; the row before defaultHeightA, or before bodyEndIndex when
        // enabled is false, is read from bodyContainer.
        if (docType == 32) {
             boolean in = false;
            if (enabled) {
                if (activeLevel < defaultHeightA) {
                    Object[] objects = this.bodyContainer
                        .getRow(defaultHeightA - 1);
                    if (objects != null && TableUtils.hasTableMarker((Paragraph) objects[0], document))
                        in = true;
                }
            } else {
                if (bodyStartIndex < bodyEndIndex) {
                    Object[] objects = this.bodyContainer
                        .getRow(bodyEndIndex - 1);
                    if (objects != null && TableUtils.hasTableMarker((Paragraph) objects[0], document))
                        in = true;
                }
            }
            if (in)
                beginBlock();
        }
        return u;
    }

	protected int tableCount;

	protected HashMap<Integer, SimpleAttributeSet> styleAttributes;

	protected HashMap<Integer, SimpleAttributeSet> styleRunAttributes;

	private HashMap<String, Integer> commentColorIndices;

	private Vector<Element> elementStack = new Vector<>();

	protected HashMap<String, String> nameMap = new HashMap<>();

	protected IntArrayList usedStyles = new IntArrayList();

	public short[] readLineBorder(Element element, DrawingState borderSink, int borderSide, boolean isBorderSink) {
		// Returns the border array for one border element, or DefaultAttrs.EMPTY when the line
		// type is unknown or the width is not positive. With isBorderSink the margin is clamped to
		// 0 to 31 and stored on borderSink for borderSide: 40 becomes 31.
		this.borderBuilder.clear();
		int lineType = ColorUtil.parseLineType(element.attributeValue("\u7ebf\u578b_C60D"), element.attributeValue("\u865a\u5b9e_C60E"));
		if (lineType == -1)
			return DefaultAttrs.EMPTY;
		this.borderBuilder.setInt205(lineType);
		String str = element.attributeValue("\u5bbd\u5ea6_C60F");
		float width;
		if (StyleParser.hasText(str)) {
			width = (float) (ColorUtil.parseFloat(str, 0.0F) * this.scale);
			if (width <= 0.0F)
				return DefaultAttrs.EMPTY;
			this.borderBuilder.setFloat203(width);
		}
		if (isBorderSink) {
			str = element.attributeValue("\u8fb9\u8ddd_C610");
			if (StyleParser.hasText(str)) {
				width = (float) (ColorUtil.parseFloat(str, 0.0F) * this.scale);
				float margin;
				if (width < 0.0F) {
					margin = 0.0F;
				} else if (width > 31.0F) {
					margin = 31.0F;
				} else {
					margin = width;
				}
				if (borderSide == 0) { // the callers' sides: 0 左 left, 1 上 top, 2 右 right, 3 下 bottom, as the UOF writers write getBorderDistanceLeft/Top/Right/Bottom
					borderSink.setLeftMargin(margin);
				} else if (borderSide == 1) {
					borderSink.setTopMargin(margin);
				} else if (borderSide == 2) {
					borderSink.setRightMargin(margin);
				} else if (borderSide == 3) {
					borderSink.setBottomMargin(margin);
				}
			}
		}
		str = element.attributeValue("\u989c\u8272_C611");

		if (StyleParser.hasText(str))
			this.borderBuilder.setColor204(ColorUtil.parseColor(str)); // -204, the border colour (STAttrStyleManager.getBorderColor), as the DOCX border readers set it
		return this.borderBuilder.toArray();
	}

	public Element getMetaXml() {
		return loadXmlRoot(this.basePath2 + "_meta" + File.separator + "meta.xml");
	}

	public Element findExtension(String path) {
		// Searches the _B201 children of extend.xml's root for one whose _B204 content has a _B205
		// path text equal to path, and returns its _B206 child; null when none matches or
		// extend.xml was not read.
		if (this.rootElement == null)
			return null;

		List<Element> extensions = this.rootElement.elements();
		if (extensions == null)
			return null;
		int j = extensions.size();
		for (int i = 0; i < j; ++i) {
			Element extension = extensions.get(i);
			if ((extension == null) || !"\u6269\u5c55_B201".equals(extension.getName()))
				continue;
			extension = extension.element("\u6269\u5c55\u5185\u5bb9_B204");
			if (extension == null)
				continue;
			Element pathElement = extension.element("\u8def\u5f84_B205");
			if ((pathElement == null) || !path.equals(pathElement.getText()))
				continue;
			return extension.element("\u5185\u5bb9_B206");
		}
		return null;
	}

	protected void appendComments(int editorType) {
		// Loads each comment body in commentIds order into bodyContainer and wraps it in a
		// text-box shape anchored between the comment's start and end. editorType 13 numbers the
		// titles, uses a full-width colon and comment type 1; other types get author colors and
		// comment type 2.
		if (this.comments == null)
			return;
		boolean bl = editorType == 13;
		int i = this.commentIds.size();
		for (int j = 0; j < i; ++j) {
			String commentId = this.commentIds.get(j);
			Element commentElement = this.comments.get(commentId);
			if (commentElement == null)
				continue;
			long time = System.currentTimeMillis();
			String dateStr = commentElement.attributeValue("\u65e5\u671f_41DE");
			if (StyleParser.hasText(dateStr))
				time = CellUtil.parseDate(dateStr);
			String authorKey = commentElement.attributeValue("\u4f5c\u8005_41DD");
			String authorName = null;
			if ((this.authorNames != null) && (StyleParser.hasText(authorKey)))
				authorName = this.authorNames.get(authorKey);
			if (!StyleParser.hasText(authorName))
				authorName = "Unknown";
			String initials = commentElement.attributeValue("\u4f5c\u8005\u7f29\u5199_41DF");
			if (!StyleParser.hasText(initials))
				initials = "";
			// Clears the low 32 bits of defaultMask, so each body starts at the base of a block:
			// with base B, a 50-character body leaves B + 50, the += below gives B + 2^32 + 50,
			// and the next clear gives B + 2^32.
			this.defaultMask &= -4294967296L;

			setReadMode(5);
			this.basePath = ("\u6279\u6ce8[" + initials);
			if (bl) {
				this.basePath = (this.basePath + Integer
						.toString(this.commentCounter + 1));
			}
			this.basePath = (this.basePath + "]" + (bl ? "\uff1a" : ":"));
			// The title and the hidden mark are inserted by beginBlock without appendTextRun, so
			// their length, the title plus one, is counted here first.
			this.currentPosition += this.basePath.length() + 1;

			this.fixedWidth = true;
			loadBody(commentElement);
			this.fixedWidth = false;

			int k = this.bodyStartIndex;
			int m = this.bodyEndIndex;
			if (k < m) {
				ComposeElement composeElement = new ComposeElement(
							bodyContainer, k, m, 0, (short) 350);
				bodyContainer.addElement(23, composeElement);
				EditableObject shape = new ShapeObject(bodyContainer, 23, 1, null, null);
				shape.setSuspended(true);
				shape.setTextBox(true);
				shape.setAutoFit(true);
				SolidObjectEditor editor = shape.getEditor();
				if ((editor != null) && ((editor instanceof TextObject))) {
					TextObject textObject = (TextObject) editor;
					textObject.setEditorType(editorType);
					textObject.setEditingRange(composeElement, null);
				} else {
					shape.setEditor(new TextObject(composeElement, null, this.attrBuilder, bodyContainer, editorType));
				}
				// Start and end exist for every id in commentIds, since parseBookmarkRef fills all
				// three together.
				long start = this.startPositions.get(commentId).longValue();

				long end = this.endPositions.get(commentId).longValue();
				shape.setStartPosition(this.document.createPosition(start, false));
				shape.setEndPosition(this.document.createPosition(end, false));
				shape.setCommentType(bl ? 1 : 2);
				ShapeRecordReader.applyDefaults(shape, this.layoutContext); // choice: the comment shape takes the load context's default attribute rows at this step, as the twins FieldCodeConverter and AbstractDocumentImporter do between the end position and setTime (the subclasses bind layoutContext)
				shape.setAttribute(time);
				int authorIndex = this.document.getRevisionEditor().getAuthorIndex(authorName);
				shape.setInitialAuthor(-1);
				shape.setAuthor(authorIndex);
				shape.setInitials(initials);
				shape.setSize(396.9F, 113.4F);

				int styleAttr = shape.getCheckedState(); // choice: the text box row and column (wrap -429, autofit -430), as the twins WriterParser and BorderPool (comment shapes) read and store them
				int attrType = shape.getTypeCodeF();
				styleAttr = ChartAttributes.setMode(this.attrBuilder, attrType, styleAttr, true);
				shape.setGroupIndex(ChartAttributes.setVisible(this.attrBuilder, attrType, styleAttr, true));
				if (!bl) {
					int colorType = shape.getFillTableId();
					g authorColor = this.document.getRevisionEditor().getAuthorColor(-1, authorIndex);
					shape.setFillAttr(FillAttrKit.setFillColor(this.attrBuilder, colorType, shape.getFillAttr(), authorColor));
					g color = ((CommentHandler) this.document
							.getHandler(3)).getColor(authorColor, true);
					shape.setLineFillIndex(FillAttrKit.setFillColor(this.attrBuilder, colorType, shape.getAuxType(), color));
					applyColorScheme(this.autoNumberIds.get(commentId).intValue(), composeElement); // choice: the per-comment map filled with commentIds, startPositions and endPositions at the comment end (parseBookmarkRef), declared beside them as commentColorIndices
				}
				shape.setCommentIndex(this.commentCounter);
				shape.setHasText(true);
				shape.setSuspended(false);

				// The shape is detached from any controller and suspended before it is stored in
				// block 65.
				shape.setController((EditorController) null);
				shape.setSuspended(true);
				this.bodyContainer.putValue(65, this.commentCounter++, shape);
				this.bodyStartIndex = this.bodyEndIndex;
				this.defaultMask += 4294967296L;
			}
		}
	}

	// 读取段落
	public void readBody(Element textContent) {
		// Reads a sentence's children in order; every text-like child goes through appendText so
		// field and revision state apply.
		try {
			List<Element> elements = (List<Element>) textContent.elements();
			if (elements == null)
				return;
			int i = elements.size();
			boolean revisionMode = false;
			for (int j = 0; j < i; ++j) {
				Element paraChild = elements.get(j);
				if (paraChild == null)
					continue;
				String str2 = paraChild.getName();

				if ("\u53e5\u5c5e\u6027_4158".equals(str2)) {
					// Inside a revision, the attributes before the format change are kept for
					// flushRevisions.
					if (revisionMode)
						this.headerStyle = this.currentAttributes.copy();
					this.readStyleReference(paraChild, currentAttributes, false);
					if (revisionMode)
						this.flushRevisions(this.currentAttributes);
					continue;
				}

				if ("\u6587\u672c\u4e32_415B".equals(str2)) {
					// The copy is restored after the text, so a page-field type stays on this run
					// only.
					SimpleAttributeSet localAttrDelta = currentAttributes.copy();
					String str3 = paraChild.getText();
					if (fieldTypesEnabled) {
						if ("<\u9875\u811a>".equals(str3)) {
							this.docModel.setPGFieldType(this.currentAttributes, 1);
						} else if ("<\u65e5\u671f/\u65f6\u95f4>".equals(str3)) {
							this.docModel.setPGFieldType(this.currentAttributes, 2);
						} else if ("<#>".equals(str3)) {
							this.docModel.setPGFieldType(this.currentAttributes, 3);
						} else if ("<\u9875\u7709>".equals(str3)) {
							this.docModel.setPGFieldType(this.currentAttributes, 4);
						}
					}
					appendText(str3);
					currentAttributes = localAttrDelta;
					continue;
				}
				if ("\u811a\u6ce8_4159".equals(str2)) {
					this.applyNote(paraChild, true);
					continue;
				}

				if ("\u5c3e\u6ce8_415A".equals(str2)) {
					this.applyNote(paraChild, false);
					continue;
				}
				if ("\u5f15\u6587\u7b26\u53f7_4164".equals(str2)) {
					SimpleAttributeSet localAttrDelta = currentAttributes.copy();
					// Mode 4 reads endnote bodies for loadEndNotes, so reference marks there get
					// note type 1; elsewhere 2.
					if (fieldState == 4) {
						docModel.setNoteType(currentAttributes, 1);
					} else {
						docModel.setNoteType(currentAttributes, 2);
					}
					docModel.setNoteTextType(currentAttributes, 1);
					appendText(ExportConstants.NOTE_MARK);
					currentAttributes = localAttrDelta;
					continue;
				}

				if ("\u951a\u70b9_C644".equals(str2)) {
					EditableObject freeObject = null;
					if (this.docType == 32) {
						ShapeLoader s = (ShapeLoader) this.fieldResolver;
						freeObject = s.indexDataElements(paraChild);
					} else if (this.docType == 33) {
						// 锚点是否位于页眉页脚的段落中
						boolean bl = false;
						Element ancestor = textContent.getParent();
						if ((ancestor != null)
								&& (ancestor.getName().equals("\u6bb5\u843d_416B"))) {
							ancestor = ancestor.getParent();
							if ((ancestor != null)
									&& (ancestor.getName()
											.equals("\u9875\u7709\u9875\u811a_E7C6"))) {
								bl = true;
							}
						}
						SheetShapeWriter s = (SheetShapeWriter) this.fieldResolver;
						freeObject = s.buildShape(paraChild, bl);
					}
					// Only ungrouped shapes with an index are anchored; types 21 and 22 pass the
					// anchor to their children too.
					if (freeObject != null
							&& freeObject.getGroup() == null) {
						int shapeIndex = freeObject.getShapeIndex();
						if (shapeIndex > -1) {
							int pos = document.createPosition(
									currentPosition, true);

							freeObject.setPositionID(pos);
							int n = freeObject.getShapeType();
							if (n == 22
									|| n == 21) {
								ShapeUtil.setPositionRecursive(freeObject, pos);
							}
							freeObject.setCoordinateState((byte) 1);
							SimpleAttributeSet savedAttributes = this.currentAttributes
									.copy();
							// The anchor mark carries the shape index as its autoshape value,
							// which keeps it out of run merging.
							this.docModel.setAutoshape(this.currentAttributes,
									shapeIndex);
							appendText(ExportConstants.ANCHOR_MARK);
							currentAttributes = savedAttributes;
						}
					}
					continue;
				}

				if ("\u533a\u57df\u5f00\u59cb_4165".equals(str2)) {
					parseBookmarkDef(paraChild);
					continue;
				} else if ("\u533a\u57df\u7ed3\u675f_4167".equals(str2)) {
					parseBookmarkRef(paraChild);
					continue;
				}

				if ("\u5236\u8868\u7b26_415E".equals(str2)) {
					appendText("\t");
					continue;
				} else if ("\u6362\u884c\u7b26_415F".equals(str2)) {
					appendText(ExportConstants.LINE_BREAK);
					continue;
				}
				if ("\u5206\u680f\u7b26_4160".equals(str2)) {
					appendText(ExportConstants.COLUMN_BREAK);
					continue;
				}

				if ("\u7a7a\u683c\u7b26_4161".equals(str2)) {
					// The count defaults to 1.
					int count = NumberParser2.parseInt(paraChild.attributeValue("\u4e2a\u6570_4162"), 1);
					for (int k = 0; k < count; k++) {
						appendText(" ");
					}
					continue;
				}

				if ("\u5206\u9875\u7b26_4163".equals(str2)) {
					appendText(ExportConstants.PAGE_BREAK);
					continue;

				}

				// 标记修订模式
				if ("\u4fee\u8ba2\u5f00\u59cb_421F".equals(str2)) {
					loadRevisionMark(paraChild, true);
					revisionMode = true;
					continue;
				} else if ("\u4fee\u8ba2\u7ed3\u675f_4223".equals(str2)) {
					removeBookmark(paraChild);
					revisionMode = false;
					continue;
				}

				if ("\u8f6c\u4e49\u5e8f\u5217_4250".equals(str2)) {
					String[] strs = ColorUtil.splitList(paraChild.attributeValue("\u503c_4251"));
					for (String tmpStr : strs) {
						// Each listed code is written as one character; a code that does not parse
						// gives 32, a space.
						int charInt = NumberParser2.parseInt(tmpStr, 32);
						appendText(String.valueOf((char) charInt));
					}

				}
			}
			// A revision still open at the end of the sentence loses its format entries here.
			if (revisionMode) {
				removeRevisionDeletes();
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	public int findStyleIndex(String styleName) {
		// Missing or negative entries give -1.
		Integer index = (Integer) this.buffer.get(styleName.hashCode());
		if (index == null)
			return -1;
		if (index.intValue() < 0)
			return -1;
		return index;

	}

	public Element getContentXml() {
		return loadXmlRoot(this.basePath2.concat("content.xml"));
	}

	protected void applyFloatingObjects(int editorType) {
		// For every named shape with a text element, loads the text in mode 6 into bodyContainer
		// and gives the shape a text editor over the new rows; the same defaultMask steps as in
		// appendComments keep the texts apart. The element map is cleared afterwards.
		ElementLoader resolver = this.fieldResolver;
		if ((resolver == null)
				|| (resolver.shapesByName == null))
			return;
		HashMap elements = this.fieldResolver.getShapeElements();
		if (elements == null)
			return;
		int i = elements.size();
		String[] elementNames = (String[]) elements.keySet().toArray(
				new String[i]);
		for (int j = 0; j < i; ++j) {
			Element shapeElement = (Element) elements.get(elementNames[j]);
			EditableObject shapeObject = this.fieldResolver.shapesByName
					.get(elementNames[j]);
			if ((shapeElement == null) || (shapeObject == null))
				continue;
			this.defaultMask &= -4294967296L;

			setReadMode(6);
			loadBody(shapeElement);
			int k = this.bodyStartIndex;
			int m = this.bodyEndIndex;
			if (k < m) {
				ComposeElement composeElement = new ComposeElement(
							bodyContainer, k, m, 0, (short) 350);
				bodyContainer.addElement(23, composeElement);
				SolidObjectEditor editor = shapeObject.getEditor();
				if ((editor != null) && ((editor instanceof TextObject))) {
					TextObject textObject = (TextObject) editor;
					textObject.setEditorType(editorType);
					textObject.setEditingRange(composeElement, null);
				} else {
					TextObject textObject = new TextObject(composeElement, null,
								this.attrBuilder, bodyContainer, editorType);
					shapeObject.setEditor(textObject);
				}
				shapeObject.setHasText(true);
				this.bodyStartIndex = this.bodyEndIndex;
				this.defaultMask += 4294967296L;
			}
		}
		elements.clear();
	}

	public void readParagraphStyle(Element element) {
		// Sets builder.primaryModel from a paragraph-property element: the referenced style first,
		// then the element's own properties, with sentence properties going to currentAttributes.
		String styleRef = element.attributeValue("\u5f0f\u6837\u5f15\u7528_419C");
		if (StyleParser.hasText(styleRef)) {
			int index = findStyleIndex(styleRef);
			if (this.docType == 34) {
				// For docType 34, index 0 is treated as 1, and an unknown name loads paragraph
				// attributes from paraStyleMap and run attributes from styleMap.
				if (index == 0) {
					index = 1;
				} else if (index < 0) {
					HashMap<Integer, SimpleAttributeSet> map = this.paraStyleMap; // choice: paraStyleMap/styleMap are the paragraph-style maps SlideXmlLoader (docType 34) fills with the style's paragraph and 句属性 attributes keyed by the style id's hashCode; styleAttributes/styleRunAttributes, the same pair in piece 10's field list, are set nowhere
					if (map != null) {
						SimpleAttributeSet attributes = map.get(styleRef.hashCode());
						if (attributes != null) {
							this.builder.primaryModel = (SimpleAttributeSet) attributes.clone();
							HashMap<Integer, SimpleAttributeSet> runMap = this.styleMap;
							if (runMap != null) {
								SimpleAttributeSet runAttributes = runMap.get(styleRef.hashCode());
								if (runAttributes != null) {
									AttributeUtils.mergeAttributes(this.currentAttributes, runAttributes);
								}
							}
						}
					}
				}
			}
			if (index > -1) {
				this.docModel.setBasedStyle(this.builder.primaryModel, index);
				if (!this.usedStyles.contains(index)) {
					this.usedStyles.add(index);
				}
			}
		}
		loadParaProps(element, this.builder.primaryModel, false, -1, false);
	}

	public Element getRulesXml() {
		return loadXmlRoot(this.basePath2.concat("rules.xml"));
	}

	// 每种读取模式使用各自的位置区段
	protected void setReadMode(int fieldState) {
		// Modes 0 to 4 restart at fixed bases and write to container; 3 and 4 also set activeLevel
		// to the next row, so loadNotes and loadEndNotes see whether a note wrote rows. Modes 5
		// and 6 start at defaultMask and write to bodyContainer. Other values change nothing.
		switch (fieldState) {
		case 0:
			this.fieldState = fieldState;
			this.currentPosition = (this.lastPos = 0L);
			this.enabled = true;
			break;
		case 1:
			this.fieldState = fieldState;
			this.currentPosition = (this.lastPos = 1152921504606846976L);
			this.enabled = true;
			break;
		case 2:
			this.fieldState = fieldState;
			this.currentPosition = (this.lastPos = 2305843009213693952L);
			this.enabled = true;
			break;
		case 3:
			this.fieldState = fieldState;
			this.currentPosition = (this.lastPos = 3458764513820540928L);
			this.activeLevel = this.defaultHeightA;
			this.enabled = true;
			break;
		case 4:
			this.fieldState = fieldState;
			this.currentPosition = (this.lastPos = 4611686018427387904L);
			this.activeLevel = this.defaultHeightA;
			this.enabled = true;
			break;
		case 5:
		case 6:
			this.fieldState = fieldState;
			this.currentPosition = (this.lastPos = this.defaultMask);
			this.enabled = false;
			break;
		default:
			break;
		}
	}

	protected void readCommentMap(Element comments) {
		// Keeps each comment element by the area id it refers to, which matches the ids in
		// commentIds; comments without an id are skipped.
		List<Element> commentsList = (List<Element>) comments.elements();
		if (commentsList == null)
			return;
		this.comments = new HashMap<String, Element>();
		int j = commentsList.size();
		for (int i = 0; i < j; ++i) {
			comments = commentsList.get(i);
			if (comments != null
					&& "\u6279\u6ce8_B66A".equals(comments.getName())) {
				String id = comments.attributeValue("\u533a\u57df\u5f15\u7528_41CE");
				if (StyleParser.hasText(id))
					this.comments.put(id, comments);
			}
		}
	}

	public Element getStylesXml() {
		return loadXmlRoot(this.basePath2.concat("styles.xml"));
	}

	protected void readUsers(Element paraElement) {// 从用户信息表获取用户信息
		// Users without an id or name are skipped.
		List userList = paraElement.elements();
		if (userList == null)
			return;
		this.authorNames = new HashMap<String, String>();
		int i = userList.size();
		for (int j = 0; j < i; ++j) {
			Element userElement = (Element) userList.get(j);
			if ((userElement == null) || !"\u7528\u6237_B668".equals(userElement.getName()))
				continue;
			String userId = userElement.attributeValue("\u6807\u8bc6\u7b26_4100");
			String userName = userElement.attributeValue("\u59d3\u540d_41DC");
			if ((!StyleParser.hasText(userId))
					|| !StyleParser.hasText(userName))
				continue;
			this.authorNames.put(userId, userName);
		}
	}

	public Element getBookmarksXml() {
		return loadXmlRoot(this.basePath2.concat("bookmarks.xml"));
	}

	protected void removeBookmark(Element revisionEnd) {
		// Closes a revision by its start id, removing the id and its range at the same index;
		// unknown ids are ignored.
		if (this.openBookmarkIds == null)
			return;
		String id = revisionEnd.attributeValue("\u5f00\u59cb\u6807\u8bc6\u5f15\u7528_4224");
		if (!StyleParser.hasText(id))
			return;
		int index = this.openBookmarkIds.indexOf(id);
		if (index >= 0) {
			this.openBookmarkIds.remove(index);
			this.revisionRanges.remove(index);
		}
	}

	public Element getHyperlinksXml() {
		return loadXmlRoot(this.basePath2.concat("hyperlinks.xml"));
	}

	protected void readAutoNumbers(Element paramElement) {
		// Creates one list per numbering element in block 52 at the element's position j, so
		// skipped elements leave gaps. docType 34 lists are tabbed with priority 4; otherwise
		// multi-level lists get priority 0 and one-level lists are tabbed. Parent links are
		// resolved by syncBookmarkNames after all lists exist.
		List numberingList = paramElement.elements();
		if (numberingList == null)
			return;
		int i = numberingList.size();
		if (i == 0)
			return;
		this.fontIndexByName = new Hashtable<String, Integer>();
		this.autoNumberContext = new IntArrayList();
		for (int j = 0; j < i; ++j) {
			Element numberingElement = (Element) numberingList.get(j);
			if ((numberingElement == null) || !"\u81ea\u52a8\u7f16\u53f7_4124".equals(numberingElement.getName()))
				continue;
			String numberingId = numberingElement.attributeValue("\u6807\u8bc6\u7b26_4100");
			if (!StyleParser.hasText(numberingId))
				continue;
			List levelList = numberingElement.elements();
			if (levelList == null)
				continue;
			int k = levelList.size();
			RangeStyle style = new RangeStyle();
			this.fontIndexByName.put(numberingId, Integer.valueOf(j));
			int m = newRandomId();
			if (this.docType == 34) {
				style.setPriority((byte) 4);
				style.setTabbed(true);
			} else {
				String multiLevel = numberingElement.attributeValue("\u662f\u5426\u591a\u7ea7\u7f16\u53f7_4125");
				if (ColorUtil.isTrue(multiLevel))
					style.setPriority((byte) 0);
				if (k == 1) {
					style.setTabbed(true);
				}
			}
			style.setStart(m);
			this.bodyContainer.putValue(52, j, style);
			String parentRef = numberingElement.attributeValue("\u7236\u7f16\u53f7\u5f15\u7528_4123");
			if (StyleParser.hasText(parentRef)) {
				if (this.idNames == null)
					this.idNames = new Hashtable<Integer, String>();
				this.idNames.put(Integer.valueOf(j), parentRef);
			}
			for (int i2 = 0; i2 < k; ++i2) {
				Element levelElement = (Element) levelList.get(i2);
				if ((levelElement == null) || (!"\u7ea7\u522b_4112".equals(levelElement.getName())))
					continue;
				applyRowAttributes(levelElement, j);
			}
		}

		syncBookmarkNames();
	}

	public Element getThemeXml() {
		return loadXmlRoot(this.basePath2.concat("theme.xml"));
	}

    private float lineSpacing;

    private boolean bookmarksEnabled;

    protected DoorsDocument workbookHolder; // 文档类型

    public void loadSheet(Element element) {
        // Reads a table into a new sheet: the enclosing sheet, cellCursor, merge ranges, column
        // widths and flags go on stacks first and come back at the end, so tables can nest. The
        // table is written as one row whose paragraph spans the table's positions and whose single
        // text element is a separator carrying the table index.
        try {
            // Text queued before the table is written as its own paragraph first.
            if (builder.counter > 0) {
                beginBlock();
            }
            long startPosition = this.currentPosition;

            this.depth2++;

            // 没有工作簿时通过反射创建
            if (this.fieldResult == null && (this.fieldResult = workbookHolder.getWorkBook()) == null) {
                this.fieldResult = (Workbook) ReflectionHelper.createInstanceWithArgs("emo.sheet.WorkBook", new Object[]{workbookHolder});
                this.workbookHolder.setWorkBook(this.fieldResult);
            }

            if (this.attrTable == null) {
                this.attrTable = this.fieldResult.getLibSet();
            }
            if (this.boundsFlags == null) {
                this.boundsFlags = new IntArrayList();
            }
            if (this.colCounts == null) {
                this.colCounts = new IntArrayList();
            }
            if (this.paraList == null) {
                this.paraList = new Vector<>();
            }
            if (this.blockIndexes == null) {
                this.blockIndexes = new IntArrayList();
            }
            if (this.cellGrid == null) {
                this.cellGrid = new Vector<Vector<CellRange>>();
            }
            if (this.flagList == null) {
                this.flagList = new Vector<Boolean>();
            }
            if (this.flagLists == null) {
                this.flagLists = new Vector<IntArrayList>();
            }
            if (columnCountSetter == null) {
                columnCountSetter = new IntArrayList();
            }

            // The outer sheet and its cellCursor are saved before the new sheet replaces them.
            this.paraList.add(this.attributeSink);
            this.blockIndexes.add(this.cellCursor);
            this.cellGrid.addElement(this.cellList);

            this.cellList = new Vector<CellRange>();

            this.attributeSink = this.fieldResult.addFTSheet();
            this.attrSource = this.attributeSink.getHost();
            // Cell stories start at row 251, the same start the field has.
            this.cellCursor = 251;

            this.attributeSink.setEnabled(false);
            this.attrSource.setEnabled(false);

            // Per-table stack entries: next column 0, column count 1, no explicit widths, an empty
            // width list and 0 declared columns.
            this.boundsFlags.add(0);
            this.colCounts.add(1);
            this.flagList.addElement(false);
            this.flagLists.addElement(this.blockLengths);
            this.blockLengths = new IntArrayList();
            this.columnCountSetter.add(0);

            SimpleAttributeSet attrSet = new SimpleAttributeSet(DefaultAttrs.BASE);
            int rowCount = 0;
            TableModel tableModel = TableFactory.createTableModel();

            List list = element.elements();
            if (list != null) {
                int size = list.size();
                for (int childIndex = 0; childIndex < size; childIndex++) {
                    Element child = (Element) list.get(childIndex);
                    if (child != null) {
                        String name = child.getName();
                        if ("文字表属性_41CC".equals(name)) {
                            applyTableProperties(child, tableModel, attrSet);
                        } else if ("行_41CD".equals(name)) {
                            rowCount = processRows(child, rowCount);
                        } else if ("修订开始_421F".equals(name)) {
                            loadRevisionMark(child, false);
                        } else if ("修订结束_4223".equals(name)) {
                            removeBookmark(child);
                        }
                    }
                }
            }
            // A top-level table without explicit widths and without a positive width takes
            // lineSpacing times 1000.
            if (this.depth2 == 1 && !this.flagList.lastElement()) {
                Integer lineStyleValue = (Integer) this.attrSource.getProperty(203, 5);
                if (lineStyleValue == null || lineStyleValue.intValue() <= 0) {
                    float spacing = this.lineSpacing;
                    if (spacing > 0) {
                        this.attrSource.setValue(203, 5, (int) (spacing * 1000));
                    }
                }
            }
            // The sheet gets rowCount rows and as many columns as any row reached.
            this.attributeSink.setRegion(rowCount, this.colCounts.pop(), (CellAttribute) null, 1024);
            int sheetId = this.attributeSink.getSheetIndex();

            if (this.docModel.isNeedRaoPai(attrSet)) {
                tableModel.setPositionID(document.createPosition(startPosition, true));
            }
            tableModel.setStartOffset(startPosition);
            tableModel.setSheetID(sheetId);
            tableModel.setStartRow(0);
            tableModel.setEndRow(rowCount - 1);
            tableModel.setStartCol(0);
            tableModel.setEndCol(this.colCounts.pop());

            int tableIndex = bodyContainer.registerObject(89, tableModel);

            Paragraph paragraph = WpTextUtils.createTextElement(document, null, emo.fc.html.PresetTables.lineSeparator);
            // Attribute 16048 ties the separator to the table model's slot in block 89.
            short[] otherAttr = AttributeTextBuilder.setAttribute(paragraph.getOtherAttr(),
                    16048, tableIndex);
            paragraph.setOtherAttr(otherAttr);

            this.attributeSink.setRanges(this.cellList);
            // The outer table's merge ranges and column widths come back.
            this.cellList = this.cellGrid.remove(this.cellGrid.size() - 1);

            this.blockLengths = this.flagLists.remove(this.flagLists.size() - 1);

            if (!this.columnCountSetter.isEmpty()) {
                this.columnCountSetter.dropLast();
            }

            this.depth2--;
            if (!this.boundsFlags.isEmpty()) {
                this.boundsFlags.dropLast();
            }
            if (!this.colCounts.isEmpty()) {
                this.colCounts.dropLast();
            }
            if (!this.flagList.isEmpty()) {
                this.flagList.removeElementAt(this.flagList.size() - 1);
            }

            this.attributeSink.setEnabled(true);
            this.attrSource.setEnabled(true);

            // Slot 0 spans from the table's start to the position after its cells; slot 1 is the
            // separator.
            Paragraph[] paragraphs = new Paragraph[]{WpTextUtils.insertElement(document, attrSet, startPosition, this.currentPosition,
                    otherAttr), paragraph};

            tableModel.setElement(paragraphs[0]);

            // Top-level tables go to container or bodyContainer by enabled; nested ones go into
            // the outer cell story at its saved cellCursor.
            if (this.depth2 == 0) {
                if (enabled) {
                    this.container.insertElements(defaultHeightA, paragraphs);
                    defaultHeightA++;
                } else {
                    bodyContainer.insertElements(bodyEndIndex, paragraphs);
                    bodyEndIndex++;
                }
                this.paraList.clear();
                this.blockIndexes.clear();
            } else if (this.depth2 > 0) {
                this.attributeSink = this.paraList.remove(this.paraList.size() - 1);
                this.attrSource = this.attributeSink.getHost();
                this.cellCursor = this.blockIndexes.take(this.blockIndexes.size() - 1);
                this.attrSource.insertElements(this.cellCursor, paragraphs);
                this.cellCursor++;
            }

            TableUtils.registerTable(document, tableModel);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }

    }

    public Element getGraphicsXml() {
        return loadXmlRoot(this.basePath2.concat("graphics.xml"));
    }

    /**
     * 解析字体信息
     */
    protected void loadFonts(Element element) {
        // Builds a descriptor per font declaration, keeping id to name in aliases, then completes
        // descriptors from the extension font info and registers them. A declaration without a
        // replacement uses its own name as similar family.
        List children = element.elements();
        if (children == null) {
            return;
        }
        HashMap fontMap = new HashMap();
        int size = children.size();
        for (int childIndex = 0; childIndex < size; childIndex++) {
            Element child = (Element) children.get(childIndex);
            if (child != null && "字体声明_990D".equals(child.getName())) {
                String id = child.attributeValue("标识符_9902");
                String fontName = child.attributeValue("名称_9903");
                if (StyleParser.hasText(id) && StyleParser.hasText(fontName)) {
                    this.aliases.put(id, fontName);

                    FontDescriptor descriptor = new FontDescriptor();
                    descriptor.setFamilyName(fontName);
                    String replacement = child.attributeValue("替换字体_9904");
                    if (StyleParser.hasText(replacement)) {
                        descriptor.setSimilarFamily(replacement);
                    } else {
                        descriptor.setSimilarFamily(fontName);
                    }
                    byte familyCode = 0;
                    Element familyElement = child.element("字体族_9900");
                    if (familyElement != null) {
                        String familyText = familyElement.getText();
                        if (StyleParser.hasText(familyText)) {
                            familyCode = ColorUtil.parseFamilyCode(familyText);
                        }
                    }
                    descriptor.setFamily(familyCode);
                    fontMap.put(id, descriptor);
                }
            }
        }

        element = this.findExtension("式样集/字体集");
        if (element != null) {
            children = element.elements();
            if (children == null) {
                return;
            }

            size = children.size();
            for (int childIndex = 0; childIndex < size; childIndex++) {
                Element child = (Element) children.get(childIndex);
                if (child != null && "字体信息_F001".equals(child.getName())) {
                    String ref = child.attributeValue("标识符引用_F002");
                    if (StyleParser.hasText(ref)) {
                        FontDescriptor descriptor = (FontDescriptor) fontMap.get(ref);
                        if (descriptor != null) {
                            byte encodingCode = (byte) NumberParser2.parseInt(
                                    child.attributeValue("编码集_F003"), 0);
                            readFontInfo(child, descriptor, encodingCode);
                        }
                    }
                }
            }
        }

        FontDescriptor descriptors[] = new FontDescriptor[fontMap.size()];
        if (descriptors.length > 0) {
            descriptors = (FontDescriptor[]) fontMap.values().toArray(descriptors);
            FontNameUtil.registerFonts(this.workbookHolder, descriptors);
        }
    }

    public Element getObjectDataXml() {
        return loadXmlRoot(this.basePath2.concat("objectdata.xml"));
    }

    public Element getExtendXml() {
        return loadXmlRoot(this.basePath2.concat("extend.xml"));
    }

    public Element getUserDataXml() {
        return loadXmlRoot(this.basePath2 + "app" + File.separator
                + "userdata.xml");
    }

    public Element getChartXml() {
        return loadXmlRoot(this.basePath2.concat("chart.xml"));
    }

    protected void updateUnitScale() {
        // Sets the factor for mm, cm and inch; pt and unknown units keep the current scale.
        if (!"pt".equals(this.langCode)) {
            if ("mm".equals(this.langCode)) {
                this.scale = 2.834627813368105;
            } else if ("cm".equals(this.langCode)) {
                this.scale = 28.34627813368105;
            } else if ("inch".equals(this.langCode)) {
                this.scale = 71.99424046076314;
            }
        }
    }

    protected void loadDocProperties() {
        // The creation time is set to now before reading, so a document without a creation date
        // keeps it; each metadata child with a name and text sets one property.
        try {
            PropertyWriter.setCreateTime(this.workbookHolder, System.currentTimeMillis());
            this.workbookHolder.setDoorValue(600001, 1, 6,
                    System.currentTimeMillis());
            Element element = getMetaXml();
            if (element == null) {
                return;
            }
            List children = element.elements();
            if (children == null) {
                return;
            }
            int size = children.size();
            for (int childIndex = 0; childIndex < size; childIndex++) {
                Element child = (Element) children.get(childIndex);
                if (child != null) {
                    String name = child.getName();
                    String text = child.getText();

                    if (!StyleParser.hasText(name) || !StyleParser.hasText(text)) {
                        continue;
                    }

                    if ("标题_5201".equals(name)) {
                        PropertyWriter.setTitle(this.workbookHolder, text);
                    } else if ("主题_5202".equals(name)) {
                        PropertyWriter.setSubject(this.workbookHolder, text);
                    } else if ("创建者_5203".equals(name)
                            || "作者_5204".equals(name)) {
                        PropertyWriter.setAuthor(this.workbookHolder, text);
                    } else if ("最后作者_5205".equals(name)) {
                        PropertyWriter.setLastAuthor(this.workbookHolder, text);
                    } else if ("摘要_5206".equals(name)) {
                        PropertyWriter.setSummary(this.workbookHolder, text);
                    } else if ("创建日期_5207".equals(name)) {
                        long createdMil = CellUtil.parseDate(text);
                        if (createdMil > 0) {
                            PropertyWriter.setCreateTime(this.workbookHolder, createdMil);
                        }
                    } else if ("编辑次数_5208".equals(name)) {
                        int count = ColorUtil.parseInt(text, 0);
                        if (count > 0) {
                            PropertyWriter.setEditCount(this.workbookHolder, count);
                        }
                    } else if ("编辑时间_5209".equals(name)) {
                        // The edit time in minutes is cut down to a whole number and kept in
                        // seconds, as the DOCX/HTML readers keep it. For example, 12.7 becomes 720.
                        float mins = ColorUtil.parseFloatValue(text);
                        if (mins > 0) {
                            PropertyWriter.setEditTime(this.workbookHolder, (long) mins * 60);
                        }
                    } else if ("分类_520B".equals(name)) {
                        PropertyWriter.setCategory(this.workbookHolder, text);
                    } else if ("关键字集_520D".equals(name)) {
                        // Keyword children are joined with single spaces.
                        String keyword = null;
                        List kidChildren = child.elements();
                        if (kidChildren != null) {
                            int kidSize = kidChildren.size();
                            for (int kidIndex = 0; kidIndex < kidSize; kidIndex++) {
                                Element kid = (Element) kidChildren.get(kidIndex);
                                if (kid != null) {
                                    String kidName = kid.getName();
                                    String kidText = kid.getText();
                                    if (!StyleParser.hasText(kidName)
                                            || !StyleParser.hasText(kidText)) {
                                        continue;
                                    }

                                    if ("关键字_520E".equals(kidName)) {
                                        if (keyword != null) {
                                            kidText = keyword + " " + kidText;
                                        }
                                        keyword = kidText;
                                    }
                                }
                            }
                            if (keyword != null) {
                                PropertyWriter.setKeywords(this.workbookHolder, keyword);
                            }
                        }
                    } else if ("公司名称_5213".equals(name)) {
                        PropertyWriter.setCompany(this.workbookHolder, text);
                    } else if ("经理名称_5214".equals(name)) {
                        PropertyWriter.setManager(this.workbookHolder, text);
                    } else if ("用户自定义元数据集_520F".equals(name)) {
                        List kidChildren = child.elements();
                        if (kidChildren != null) {
                            int kidSize = kidChildren.size();
                            for (int kidIndex = 0; kidIndex < kidSize; kidIndex++) {
                                Element kid = (Element) kidChildren.get(kidIndex);
                                if (kid != null) {
                                    String kidName = kid.getName();
                                    String kidText = kid.getText();
                                    if (!StyleParser.hasText(kidName)
                                            || !StyleParser.hasText(kidText)) {
                                        continue;
                                    }
                                    if ("用户自定义元数据_5210".equals(kidName)) {
                                        String name5211 = kid.attributeValue("名称_5211");
                                        if (StyleParser.hasText(name5211)) {
                                            int type = ColorUtil.indexOf(
                                                    UofConstants.dataTypes,
                                                    kid.attributeValue("类型_5212"));
                                            // Unknown custom types become type 0.
                                            if (type < 0 || type > 3) {
                                                type = 0;
                                            }
                                            PropertyWriter.addCustomProperty(this.workbookHolder,
                                                    name5211,
                                                    null,
                                                    PropertiesConstantsObj.TYPE_ARRAY[type],
                                                    kidText);
                                        }
                                    }
                                }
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
     * 解析超级链接
     */
    protected void loadHyperlinks() {
        // Each hyperlink element becomes a link through parseFieldLink; an error stops the rest.
        try {
            Element element = getHyperlinksXml();
            if (element != null) {
                List children = element.elements();
                if (children == null) {
                    return;
                }
                int size = children.size();
                for (int childIndex = 0; childIndex < size; childIndex++) {
                    Element child = (Element) children.get(childIndex);
                    if (child != null && "超级链接_AA0C".equals(child.getName())) {
                        parseFieldLink(child);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 书签
    protected void applyBookmarks() {
        // Creates bookmarks from area positions; areas need a start and an end, and a start after
        // the end is moved to it. OLE_LINK names are kept only if a hyperlink targets them.
        // User-data bookmarks get their positions with a bias set by their read-only flag, and all
        // are sorted into the document at the end.
        try {
            Vector<Bookmark> bookmarkList = new Vector<Bookmark>();
            int bookmarkCount = this.keyList.size();
            if (bookmarkCount > 0) {
                Bookmark bookmark;
                for (int bkIndex = 0; bkIndex < bookmarkCount; bkIndex++) {
                    String id = this.keyList.elementAt(bkIndex);
                    if (this.bookmarkStarts2.get(id) == null
                            || this.bookmarkEnds2.get(id) == null) {
                        continue;
                    }
                    String name = this.keys.elementAt(bkIndex);
                    if (name.toUpperCase().startsWith("OLE_LINK")) // 删除超级链接列表中同名的索引

                    {
                        int index = 0;
                        boolean contained = false;
                        while (index < hyperlinkTargets.size()) {
                            if (name.equals(hyperlinkTargets.elementAt(index))) {
                                hyperlinkTargets.removeElementAt(index);
                                contained = true;
                            } else {
                                index++;
                            }
                        }
                        if (!contained) // 不含有则不是
                        {
                            continue;
                        }
                    }
                    long startPos = this.bookmarkStarts2.get(id).longValue();
                    long endPos = this.bookmarkEnds2.get(id).longValue();
                    if (startPos <= -1l || endPos <= -1l) {
                        continue;
                    }
                    if (startPos > endPos) {
                        startPos = endPos;
                    }
                    bookmark = new Bookmark();
                    bookmark.setName(name);
                    bookmark.setType(CellUtil.getBookmarkType(name));
                    bookmark.setStart(
                            this.document.createPosition(startPos, false));
                    bookmark.setEnd(this.document.createPosition(endPos, false));
                    bookmarkList.add(bookmark);
                }
            }
            if (this.bookmarksEnabled) {
                Bookmark bookmark;
                for (Enumeration<String> iterator = this.bookmarks.keys(); iterator.hasMoreElements(); ){
                    String id = iterator.nextElement();
                    if (this.bookmarkStarts.get(id) == null
                            || this.bookmarkEnds.get(id) == null) {
                        continue;
                    }

                    long startPos = this.bookmarkStarts.get(id).longValue();
                    long endPos = this.bookmarkEnds.get(id).longValue();
                    if (startPos <= -1l || endPos <= -1l) {
                        continue;
                    }
                    if (startPos > endPos) {
                        startPos = endPos;
                    }
                    bookmark = this.bookmarks.get(id);
                    bookmark.setStart(this.document.createPosition(startPos,
                            bookmark.getReadonly()));
                    bookmark.setEnd(this.document.createPosition(endPos,
                            !bookmark.getReadonly()));
                    bookmarkList.add(bookmark);
                }
            }
            if (bookmarkList.size() > 0) {
                CellUtil.sortBookmarks(bookmarkList, this.document,
                        this.bodyContainer);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    // 粘贴链接区域
    public void applyLinkRanges() {
        // Pairs each linked-document field with the area of the same name, case ignored, and
        // creates a link pair from the area's range and the field's range. Links without a
        // matching area, or with empty or negative ranges, are skipped.
        try {
            if (this.linkNames == null || this.linkStarts == null
                    || this.endOffsets == null || this.linkSheetIds == null) {
                return;
            }
            int linkCount = this.linkNames.size();
            int size1 = this.linkStarts.size();
            int size2 = this.endOffsets.size();
            int size3 = this.linkSheetIds.size();
            if (linkCount != size1 || size1 != size2 || size2 != size3) {
                return;
            }

            int bookmarkCount = -1;
            if (this.keyList != null) {
                bookmarkCount = this.keyList.size();
            }
            LinkRangeHandler handler = (LinkRangeHandler) this.document.getHandler(1);
            boolean enabled = false;
            long startPos = -1;
            long endPos = -1;
            String linkName;
            for (int linkIndex = 0; linkIndex < linkCount; linkIndex++) {
                linkName = this.linkNames.elementAt(linkIndex);
                for (int bkIndex = 0; bkIndex < bookmarkCount; bkIndex++) {
                    if (!linkName.equalsIgnoreCase(this.keys.elementAt(bkIndex))) {
                        continue;
                    }
                    String id = this.keyList.elementAt(bkIndex);
                    if (this.bookmarkStarts2.get(id) != null) {
                        startPos = this.bookmarkStarts2.get(id);
                    } else {
                        startPos = -1;
                    }
                    if (this.bookmarkEnds2.get(id) != null) {
                        endPos = this.bookmarkEnds2.get(id);
                        if (endPos < startPos) {
                            endPos = startPos;
                        }
                    } else {
                        endPos = startPos;
                    }
                    enabled = endPos >= startPos && startPos > -1;
                    break;
                }
                if (!enabled) {
                    continue;
                }
                long linkStart = this.linkStarts.elementAt(linkIndex);
                long linkEnd = this.endOffsets.elementAt(linkIndex);
                int linkType = this.linkSheetIds.get(linkIndex);
                int count = this.auxTable.get(linkIndex);

                if (linkEnd <= linkStart || linkStart <= -1 ||
                        endPos < startPos || startPos <= -1) {
                    enabled = false;
                    continue;
                }
                int id = -1;
                if (this.indexByName != null
                        && this.indexByName.get(linkName) != null) {
                    id = this.indexByName.get(linkName);
                }
                handler.createLinkPair(id, startPos, endPos, count, linkType,
                        linkStart, linkEnd);
                enabled = false;
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }
   protected Vector<String> reBiao = new Vector<>();
   public int targetIndex = -1;

   // Writes the queued text into the story selected by the current state, then clears the queue.
   protected void beginBlock() {
      // While a table is open, paragraphs go to the table's host at cellCursor and positions run
      // on from lastPos.
      if (this.depth2 > 0) {
         this.lastPos = this.flushQueuedText(this.attrSource, this.cellCursor, this.lastPos);
         this.currentPosition = this.lastPos;
         ++this.cellCursor;
      } else {
         // Modes 0 to 4 return straight after their own reset.
         switch(this.fieldState) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
            this.lastPos = this.flushQueuedText(this.container, this.defaultHeightA, this.lastPos);
            this.currentPosition = this.lastPos;
            ++this.defaultHeightA;
            this.builder.reset();
            return;
         case 5:
            // The first paragraph of a comment gets the title run in front, then the hidden mark
            // run: both are inserted at index 0, title last.
            if (this.fixedWidth) {
               this.fixedWidth = false;
               this.builder.stringList.insertElementAt(ExportConstants.HIDDEN_MARK, 0);
               ++this.builder.counter;
               SimpleAttributeSet hiddenAttrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
               this.docModel.setCommentHidden(hiddenAttrs, true);
               this.builder.modelList.insertElementAt(hiddenAttrs, 0);
               this.builder.stringList.insertElementAt(this.basePath, 0);
               ++this.builder.counter;
               SimpleAttributeSet titleAttrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
               if (this.docType == 34) {
                  this.docModel.setBold(titleAttrs, true);
               } else {
                  this.docModel.setBasedStyle(titleAttrs, this.docModel.getStyleIndexByID(106));
               }

               this.builder.modelList.insertElementAt(titleAttrs, 0);
            }
         case 6:
            this.lastPos = this.flushQueuedText(this.bodyContainer, this.bodyEndIndex, this.lastPos);
            this.currentPosition = this.lastPos;
            // defaultMask follows the end so the next body in modes 5 and 6 starts after this one.
            this.defaultMask = this.currentPosition;
            ++this.bodyEndIndex;
            break;
         // An unknown mode drops the queue.
         default:
            this.builder.reset();
            return;
         }
      }

      this.builder.reset();
   }

   protected void finishStyles() {
      // Ends the main text with an end-mark paragraph based on style 0.
      this.docModel.setBasedStyle(this.builder.primaryModel, 0);
      this.appendTextRun(this.currentAttributes.copy(), ExportConstants.END_MARK);
      this.beginBlock();
   }

   protected void loadNotes() {
      // Reads each footnote body in mode 3; when it wrote rows, a note paragraph over those rows
      // anchored at the reference position is stored in block 104 at the note's index.
      this.setReadMode(3);

      for(int index = 0; index < this.footNoteCount; ++index) {
         this.loadBody(this.elementList.get(index));
         if (this.activeLevel < this.defaultHeightA) {
            int position = this.document.createPosition(this.footNoteOffsets.get(index), true);
            Paragraph note = WpTextUtils.createHeaderParagraphWithAttrs(this.document, this.activeLevel, this.defaultHeightA, position);
            this.container.setObject(104, index, note);
            this.activeLevel = this.defaultHeightA;
         }
      }

   }

   protected void loadEndNotes() {
      // Same for endnotes in mode 4, stored in block 105.
      this.setReadMode(4);

      for(int index = 0; index < this.endNoteCount; ++index) {
         this.loadBody(this.elementList2.get(index));
         if (this.activeLevel < this.defaultHeightA) {
            int position = this.document.createPosition(this.endNoteOffsets.get(index), true);
            Paragraph note = WpTextUtils.createFooterParagraphWithAttrs(this.document, this.activeLevel, this.defaultHeightA, position);
            this.container.setObject(105, index, note);
            this.activeLevel = this.defaultHeightA;
         }
      }

   }

   protected void applyFieldNames() {
      // Resolves picture bullets collected by applyRowAttributes: a found path makes the level a
      // dynamic grouped bullet with that path. Levels with no characters get 'l'.
      if (this.attrNames != null) {
         int count = this.attrNames.size();
         TextStyle[] styles = this.attrNames.keySet().toArray(new TextStyle[count]);

         for(int index = 0; index < count; ++index) {
            String value = this.attrNames.get(styles[index]);
            if (StyleParser.hasText(value)) {
               value = this.fieldResolver.loadText(value);
               if (StyleParser.hasText(value)) {
                  styles[index].setType((byte)23);
                  styles[index].setDynamic(true);
                  styles[index].setPath(value);
                  styles[index].setGrouped(true);
               }

               char[] chars = styles[index].getChars();
               if (chars == null || chars.length == 0) {
                  styles[index].setChars(new char[]{'l'});
               }
            }
         }
      }

   }

   protected void loadBookmarks() {
      // Builds type-8 bookmarks from user-data relations, keyed by the data reference. The name
      // comes from the name attribute or the last node-path segment, with '@' added: /root/item
      // gives @/item.
      try {
         Element element = this.getUserDataXml();
         if (element == null) {
            return;
         }

         List children = element.elements();
         if (children == null) {
            return;
         }

         int childCount = children.size();
         for(int i = 0; i < childCount; ++i) {
            element = (Element)children.get(i);
            if (element != null && "用户数据_6301".equals(element.getName())) {
               List relations = element.elements();
               if (relations != null) {
                  int relationCount = relations.size();
                  for(int j = 0; j < relationCount; ++j) {
                     element = (Element)relations.get(j);
                     if (element != null && "关系_6302".equals(element.getName())) {
                        Element sub = element.element("UOF_6309");
                        if (sub != null) {
                           String key = sub.attributeValue("用户数据引用_630A");
                           if (StyleParser.hasText(key)) {
                              Bookmark bookmark = new Bookmark();
                              bookmark.setType(8);
                              sub = element.element("限制_6303");
                              if (sub != null) {
                                 bookmark.setHide(!ColorUtil.isTrue(sub.attributeValue("可否显示_6304")));
                                 bookmark.setReadonly(!ColorUtil.isTrue(sub.attributeValue("可否编辑_6305")));
                                 bookmark.setPrint(ColorUtil.isTrue(sub.attributeValue("可否打印_6306")));
                              }

                              String name = element.attributeValue("名称_630D");
                              if (!StyleParser.hasText(name)) {
                                 sub = element.element("用户XML_6307");
                                 if (sub != null) {
                                    String nodePath = sub.attributeValue("节点路径_6308");
                                    if (StyleParser.hasText(nodePath)) {
                                       name = nodePath.substring(nodePath.lastIndexOf("/"));
                                    }
                                 }
                              }

                              if (!name.startsWith("@")) {
                                 name = "@" + name;
                              }

                              this.bookmarksEnabled = true;
                              bookmark.setName(name);
                              this.bookmarks.put(key, bookmark);
                           }
                        }
                     }
                  }
               }
            }
         }

         // Document field lists from the extension are attached to bookmarks already read.
         element = this.findExtension("用户数据集/用户数据/关系/UOF");
         if (element == null) {
            return;
         }

         children = element.elements("公文域内容列表_F032");
         int count = children.size();

         for(int i = 0; i < count; ++i) {
            element = (Element)children.get(i);
            if (element != null) {
               String key = element.attributeValue("公文域引用标识_F033");
               if (StyleParser.hasText(key)) {
                  Bookmark bookmark = this.bookmarks.get(key);
                  if (bookmark != null) {
                     List items = element.elements("公文域内容_F034");
                     int itemCount = items.size();
                     String[] texts = new String[itemCount];

                     for(int k = 0; k < itemCount; ++k) {
                        element = (Element)items.get(k);
                        texts[k] = element.getText();
                     }

                     bookmark.setDocFieldList(this.document, texts);
                  }
               }
            }
         }
      } catch (Exception e) {
         ShapeUtil.logException(e);
      }

   }

   public void pushContext() {
      // Saves the current set and continues on a copy, so popContext undoes every change made in
      // between.
      this.contextStack.push(this.currentAttributes);
      this.currentAttributes = this.currentAttributes.copy();
   }

   public void popContext() {
      // An empty stack keeps the current set.
      if (this.contextStack.size() > 0) {
         this.currentAttributes = this.contextStack.pop();
      }
   }
}
