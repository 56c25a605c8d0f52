package emo.fc.export2;

import emo.style.IntArrayList;
import emo.base.IntHashtable;
import emo.editor.control.EditableObject;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.book.text.content.TextElement;
import emo.commonkit.link.FileLink;
import emo.core.attr.consts.DefaultAttrs;
import app.doors.AttributeTable;
import app.doors.DoorsCell;
import app.doors.DoorsDocument;
import app.doors.GrowableArray;
import emo.book.model.TableCursor;
import emo.ebeans.ThemeColors;
import emo.fc.html.DocumentState;
import emo.fc.common.StringUtil;
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeUtil;
import emo.fc.loader.GrowableCharBuffer;
import emo.fc.drawing.DrawingState;
import emo.fc.i.export.ElementLoader;
import emo.fc.loader.RunState;
import emo.simpletext.attr.mark.TextMark;
import emo.simpletext.attr.style.TextStyle;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.Paragraph;
import emo.simpletext.model.SimpleAttributeSet;
import emo.ss.model.data.DefinedName;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.AttributeManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.io.ESAXReader;

/**
 * Base for loaders that read XML parts into a word-processing document. It queues text runs in
 * builder, then writes them out as one paragraph row. Concrete loaders supply the context and
 * progress callbacks.
 */
public abstract class AbstractDocumentLoader {
    protected HashMap<String, String> authorNames;

    protected HashMap<String, Element> elementsById;

    protected HashMap<String, Element> comments;

    protected String basePath;

    protected HashMap<Integer, SimpleAttributeSet> nodesByIndex;

    protected HashMap<Integer, SimpleAttributeSet> styleMap;

    protected TableCursor container;

    private Vector<String> linkNames;

    private Vector<Long> linkStarts2;

    private Vector<Long> endOffsets2;

    private IntArrayList linkSheetIds;

    private Hashtable<String, Integer> indexByName;

    private IntArrayList auxTable;

    private ArrayList<String> openBookmarkIds;

    private ArrayList<int[]> revisionRanges;

    private SimpleAttributeSet headerStyle;

    private SimpleAttributeSet currentParaStyle;

    private HashMap<String, Long> startPositions;

    private HashMap<String, Long> endPositions;

    private HashMap<String, Integer> autoNumberIds;

    private Vector<String> commentIds;

    private SimpleAttributeSet currentFrame;

    private IntArrayList autoNumberContext;

    protected Element rootElement;

    protected Hashtable<String, Integer> fontIndexByName;

    protected Vector<String> bulletRefList;

    protected IntArrayList bulletLevels;

    protected IntArrayList bulletIndexes;

    protected Hashtable<String, Integer> attrTable;

    protected CellAttribute cellAttribute;

    protected HashMap<String, Element> elementsByAlias;

    public FileContext layoutContext;

    public ElementLoader fieldResolver;

    private String currentPath;

    private RunState currentNode;

    private TextMark current;

    public TableCursor bodyContainer;

    private Hashtable<Integer, String> idNames;

    private HashMap<TextStyle, String> attrNames;

    private SheetView attributeSink;

    private TableCursor attrSource;

    private Workbook fieldResult;

    private IntHashtable borderAttrs;

    private IntArrayList bookmarkPositions;

    private IntArrayList colCounts;

    private Vector<SheetView> paraList;

    private IntArrayList blockIndexes;

    private Vector<Vector<DoorsCell>> cellGrid;

    private Vector<DoorsCell> cellList;

    private Vector<Boolean> flagList;

    private Vector<IntArrayList> flagLists;

    private IntArrayList blockLengths;

    private IntArrayList columnCountSetter;

    public TableCursor outputDoc;

    public WPDocument document;

    protected AttributeManager docModel;

    protected AttributeTable attrBuilder;

    protected Element currentElement;

    protected long currentPosition;

    public Hashtable<String, FileLink> attributeMap;

    public Hashtable<String, FileLink> attributes;

    public Hashtable<String, String> fieldSources;

    protected Hashtable<String, String> attrValues;

    protected Vector<FileLink> attrList;

    protected Vector<String> nameList;

    public String langCode = "pt";

    protected Vector<String> hyperlinkTargets = new Vector<>();

    protected Hashtable<String, Long> bookmarkStarts2 = new Hashtable<>();

    protected Hashtable<String, Long> bookmarkEnds2 = new Hashtable<>();

    protected Vector<String> keyList = new Vector<>();

    protected Vector<String> keys = new Vector<>();

    protected Hashtable<String, String> replacements = new Hashtable<>();

    private Vector<RunState> fieldList = new Vector<>();

    private Vector<TextMark> nodeStack = new Vector<>();

    protected Vector<TextMark> blockOwners = new Vector<>();

    private Hashtable<TextMark, RunState> blockOwnersMap = new Hashtable<>();

    protected long baseOffset = 5764607523034234880L;

    protected DocumentState builder = new DocumentState();

    protected SimpleAttributeSet defaultAttrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);

    private Stack<SimpleAttributeSet> contextStack = new Stack<>();

    private Vector<Element> elementList = new Vector<>();

    private Vector<Element> elementList2 = new Vector<>();

    private Vector<Long> linkStarts = new Vector<>();

    private Vector<Long> endOffsets = new Vector<>();

    protected HashMap<String, String> aliases = new HashMap<>();

    protected IntArrayList basedStyleSet = new IntArrayList();

    protected GrowableArray buffer = new GrowableArray(12);

    protected GrowableArray buffer2 = new GrowableArray(12);

    private DrawingState borderBuilder = new DrawingState(9);

    protected DrawingState borderSetting = new DrawingState(24);

    private GrowableCharBuffer textBuffer = new GrowableCharBuffer();

    private Hashtable<String, Bookmark> bookmarks = new Hashtable<>();

    private Hashtable<String, Long> bookmarkStarts = new Hashtable<>();

    private Hashtable<String, Long> bookmarkEnds = new Hashtable<>();

    public ShapeUtil pageSettings = new ShapeUtil();

    protected boolean[] flags = new boolean[7];

    public String headerText;

    public String basePath2;

    public int docType;

    /**
     * Drops every reference the loader holds so a finished load can be collected. Collections are
     * cleared before being nulled, and the root and current elements, builder, layout context and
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
        if (this.currentElement != null) {
            this.currentElement.dispose();
            this.currentElement = null;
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
        this.currentPath = null;
        this.defaultAttrs = null;
        if (this.contextStack != null) {
            this.contextStack.clear();
            this.contextStack = null;
        }
        if (this.builder != null) {
            this.builder.release();
            this.builder = null;
        }
        if (this.linkStarts != null) {
            this.linkStarts.clear();
            this.linkStarts = null;
        }
        if (this.endOffsets != null) {
            this.endOffsets.clear();
            this.endOffsets = null;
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
        if (this.buffer2 != null) {
            this.buffer2.clear();
            this.buffer2 = null;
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
        if (this.linkStarts2 != null) {
            this.linkStarts2.clear();
            this.linkStarts2 = null;
        }
        if (this.endOffsets2 != null) {
            this.endOffsets2.clear();
            this.endOffsets2 = null;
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
        if (this.nodesByIndex != null) {
            this.nodesByIndex.clear();
            this.nodesByIndex = null;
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
            this.rootElement.dispose();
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
        if (this.attrTable != null) {
            this.attrTable.clear();
            this.attrTable = null;
        }
        if (this.layoutContext != null) {
            this.layoutContext.release();
            this.layoutContext = null;
        }
        this.attributeSink = null;
        this.attrSource = null;
        this.fieldResult = null;
        this.cellAttribute = null;
        this.borderAttrs = null;
        if (this.bookmarkPositions != null) {
            this.bookmarkPositions.clear();
            this.bookmarkPositions = null;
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
            this.pageSettings.clear();
            this.pageSettings = null;
        }
        if (this.fieldResolver != null) {
            this.fieldResolver.dispose();
            this.fieldResolver = null;
        }
        this.flags = null;
    }

    /**
     * Writes the runs queued by appendTextRun as one paragraph row and returns the offset just
     * past its text. Runs are merged before output, so the row can hold fewer elements than the
     * calls that queued them.
     */
    protected long flushQueuedText(TableCursor container, int docType, long start) {
        this.updateStyleFlag();
        this.mergeSimilarRuns();
        // slot 0 holds the paragraph element, the text runs follow it
        Object[] textElements = new Object[this.builder.counter + 1];
        // Each run moves the offset by its char count. Starting at 100 with runs "ab" and "cde",
        // the paragraph spans 100 to 105 and 105 is returned.
        long position = start;
        for (int i = 0; i < this.builder.counter; i++) {
            char[] chars = this.builder.stringList.elementAt(i).toCharArray();
            position += chars.length;
            SimpleAttributeSet attrs = this.builder.modelList.elementAt(i);
            TextElement elem = WpTextUtils.createTextElement(this.document, attrs, chars);
            textElements[i + 1] = elem;
        }
        // The paragraph element is built after the loop because it needs the end offset, which is
        // only known once every run has been counted.
        textElements[0] = WpTextUtils.insertElementWithAttrs(this.document, this.builder.primaryModel, start, position);
        container.insertRow(docType, textElements);
        return position;
    }

    /**
     * Only links of type 1 in mode 0 are changed; all others are returned as they are. A matching
     * link is marked level 1 when its name is one of the output document's defined names, and
     * level 0 when it is not. It is locked in both cases.
     */
    public FileLink resolveFontItem(FileLink item) {
        if (item.getLinkType() != 1 || item.getMode() != 0) {
            return item;
        }
        String name = item.getPath();
        // Only the part after "!" is matched, so "Sheet1!Total" is looked up as "Total". A "!" in
        // the first position is kept, because pos must be above 0.
        int pos = name.indexOf("!");
        if (pos > 0) {
            name = name.substring(pos + 1);
        }
        if (name != null) {
            // type 21 holds the workbook's defined names
            int count = this.outputDoc.getObjectCount(21);
            // The scan runs from the last defined name down, and it matches without regard to
            // case.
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

    /**
     * Falls back to a theme family when the font id has no alias or maps to blank text. Slot 0
     * takes the secondary family and any other slot takes the primary one.
     */
    public String lookupFontName(String fontId, int slot) {
        String family = this.aliases.get(fontId);
        if (!StringUtil.hasText(family))
            family = (slot == 0) ? ThemeColors.fontFamilySecondary : ThemeColors.fontFamilyPrimary;
        return family;
    }

    /**
     * Returns null when the file does not exist and when any exception is raised while reading or
     * parsing, so a caller cannot tell a missing file from a bad one. The stream is closed on
     * every path.
     */
    public Element loadXmlRoot(String path) {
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

    /**
     * A colors value of -1 skips the color scheme, but the list check below still runs. The list
     * check only renumbers the element's range when at least one of its paragraphs uses a list
     * style with a level.
     */
    protected void applyColorScheme(int colors, ComposeElement element) {
        if (colors != -1) {
            SimpleAttributeSet schemeAttrs = new SimpleAttributeSet();
            this.docModel.setFontColorScheme(schemeAttrs, colors);
            // Flag 0 is set only around the section attribute update and cleared straight after
            // it.
            this.document.setFlag(0, true);
            long start = element.getStartOffset(this.document);
            // The length is taken from the element's own start and end offsets in this document,
            // so the scheme covers exactly that element.
            long length = element.getEndOffset(this.document) - start;
            this.document.setSectionAttributes(start, length, schemeAttrs);
            this.document.setFlag(0, false);
        }
        int startRow = element.getStartParaRow(null);
        int endRow = element.getEndParaRow(null);
        TableCursor table = element.getSheet();
        boolean located = false;
        // endRow is exclusive. Column 0 of each row is expected to hold the paragraph.
        for (int row = startRow; row < endRow; row++) {
            Paragraph para = (Paragraph) table.getObject(row, 0);
            int styleIdx = this.docModel.getBNIndex(para);
            // Integer.MIN_VALUE marks a paragraph with no list index, so no style lookup is done
            // for it.
            if (styleIdx != Integer.MIN_VALUE) {
                // type 53 holds the list styles
                TextStyle style = (TextStyle) table.getBook().getObject(53, styleIdx);
                // A style at level -1 does not count. The scan stops at the first paragraph that
                // does count, since one is enough to trigger renumbering.
                if (style != null && style.getLevel() != -1) {
                    located = true;
                    break;
                }
            }
        }
        if (located)
            PListHandler.recalPGBNSequence(this.document, element.getStartOffset(this.document), element.getEndOffset(this.document));
    }

    /**
     * Copies the print layout only when the source gives a positive paper size. Otherwise the
     * target keeps all of its own page settings, and none of them are copied one at a time.
     */
    public void copyPageSetup(EditableObject target) {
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

    /**
     * Sets fixed Latin and Asian font names on the given attributes, overwriting any that are
     * already there.
     */
    protected void setDefaultFonts(SimpleAttributeSet attrs) {
        this.docModel.setLatinName(attrs, "Times New Roman");
        this.docModel.setAsiaName(attrs, "宋体");
    }

    /**
     * Queues a run for flushQueuedText. Text with nothing in it is dropped, so neither the queue
     * nor currentPosition changes.
     */
    protected void appendTextRun(SimpleAttributeSet attrs, String text) {
        if (StringUtil.hasText(text)) {
            this.applyDefaultLevel(attrs);
            this.flushRevisions(attrs);
            // modelList, stringList and counter must move together, because flushQueuedText reads
            // both lists by index up to counter.
            this.builder.modelList.addElement(attrs);
            this.builder.stringList.addElement(text);
            this.builder.counter++;
            // currentPosition grows by the run's char count so that later offsets line up with the
            // text flushQueuedText will insert.
            this.currentPosition += (long)text.length();
        }
    }
}
