package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import emo.commonkit.ChartAttributes;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.format.NumberParser;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.AttributeTable;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.model.Workbook;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.segment.TextSegment;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeUtil;
import emo.wp.model.PageSetup;
import emo.wp.model.WPDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;

// Converts a parsed HTML document into a WP document.
public class WriterParser {
    private int nestingDepth;
    private com.android.a.a.g pageBackground;
    private WStyleSheet styleSheet;
    private MsoStyleImporter styler;
    private boolean isAppendMode;
    private boolean isClipboardMode;
    private boolean hasNestedTags;
    private boolean isFirstSave;
    private String annotationAuthor;
    private String currentPath;
    private Vector<Element> deferredElements;
    private EditableObject currentShape;
    private ArrayList<EditableObject> floatingFrames;
    private Element currentElement;
    private Element parentElement;
    private ParaState current;
    private Vector<String> fontNames;
    private Vector<Long> hyperlinkStarts;
    private Vector<Long> hyperlinkEnds;
    private IntArrayList oleLinkFlags;
    private Hashtable<String, Integer> markIndexMap;
    private IntArrayList alignStack;
    private Hashtable<String, Integer> listCounters;
    private IntArrayList listStack;
    private IntArrayList fontCache;
    private IntArrayList colorCache;
    private Vector<String> pendingBookmarkNames;
    private AttributeSet currentAttrs;
    private Vector<Element> firstFooters;
    private Vector<Element> evenFooters;
    private Vector<Element> defaultFooters;
    private Vector<Element> firstHeaders;
    private Vector<Element> evenHeaders;
    private Vector<Element> defaultHeaders;
    private ShapeReader excludedShapes;
    private PageSetup pageSetup;
    private String baseUrl;
    private SimpleAttributeSet bodyRange;
    private String baseHref;
    private Calendar calendar;
    protected AttributeTable attributeTable;
    private String basePath;
    private WPDocument document;
    private DoorsRecord cellDoor;
    private DoorsRecord charTable;
    private DoorsDocument docSession;
    private Workbook fontManager;
    private AttributeStyleManager attrModel;
    private int mode;
    private int defaultLevel = 111;
    private String sourcePath = "";
    private DocumentState stateStack = new DocumentState();
    private int currentOrdinal = -1;
    private IntArrayList alignStackPrimary = new IntArrayList();
    private IntArrayList indentStack = new IntArrayList();
    private StringBuffer textBuffer = new StringBuffer();
    private SimpleAttributeSet currentRun = new SimpleAttributeSet(DefaultAttrs.DEFAULT_SET);
    private SimpleAttributeSet inheritedAttrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT_SET);
    private SimpleAttributeSet charStyle = new SimpleAttributeSet(DefaultAttrs.DEFAULT_SET);
    private Vector<Boolean> flagStack = new Vector<>();
    private Vector<String> nameStack = new Vector<>();
    private Vector<AttributeSet> attrStack = new Vector<>();
    private Vector<Long> footnoteOffsets = new Vector<>();
    private Vector<Long> endOffsets = new Vector<>();
    private Vector<SimpleAttributeSet> elementStack = new Vector<>(30);
    private Vector<SimpleAttributeSet> paraStack = new Vector<>(30);
    private IntArrayList levelStack = new IntArrayList();
    private Vector<ActiveAttrs> selectorStack = new Vector<>(30);
    private ActiveAttrs selector = new ActiveAttrs();
    private Vector<ParaState> fieldStack = new Vector<>();
    private Vector<TextSegment> fieldList = new Vector<>();
    private Vector<TextSegment> blocks = new Vector<>();
    private Hashtable<TextSegment, ParaState> blockParagraphs = new Hashtable<>();
    private Vector<String> bookmarkNames = new Vector<>();
    private Hashtable<String, Long> bookmarkStarts = new Hashtable<>();
    private Hashtable<String, Long> bookmarkEnds = new Hashtable<>();
    private Vector<String> oleLinkNames = new Vector<>();
    private int textSetMarker = -1;
    private SimpleAttributeSet[] paraBackups = new SimpleAttributeSet[2];
    private WStyleSheet cssSheet = new WStyleSheet();
    private int importType;
    private String filePath;
    private String originalPath;
    private DocumentLoader context;

    /**
     * Parses the field code in current.label as prefix(first,second). first is the text between
     * the first "(" and the first comma. second runs from that comma to the last ")". Offsets are
     * positions in the code. current.names holds run texts whose lengths map such an offset to the
     * run at the same index in current.children. Any exception is logged and dropped, so text
     * already appended stays in the document.
     */
    private void parseFieldCode() {
        try {
            String code = current.label;
            String text = "";
            int openIndex = code.indexOf("(");
            int commaIndex = code.indexOf(",");
            int closeIndex = code.lastIndexOf(")");
            int runIndex = 0;
            // The "(" must not be the first character, and a comma must sit between it and the
            // last ")". Otherwise only the plain parenthesized branch below can apply.
            if (openIndex > 0 && commaIndex > openIndex && closeIndex > commaIndex) {
                int firstStart = openIndex + 1;
                String first = code.substring(firstStart, commaIndex);
                int secondStart = commaIndex + 1;
                String second = code.substring(secondStart, closeIndex);
                // With other than one comma, every piece is styled on its own at its offset in the
                // code. For "x(a,b,c)": "a" at 2, then "b" at 4, then "c" at 6.
                if (countChar(',', code) != 1) {
                    applyInlineStyle(first, firstStart);
                    while (true) {
                        int nextComma = second.indexOf(",");
                        if (nextComma < 0) {
                            break;
                        }
                        applyInlineStyle(second.substring(0, nextComma), secondStart);
                        // Step past the comma so secondStart keeps pointing at the start of the
                        // remaining text in the code.
                        nextComma++;
                        second = second.substring(nextComma);
                        secondStart += nextComma;
                    }
                    applyInlineStyle(second, secondStart);
                    return;
                }
                int acIndex = code.indexOf("\\ac");
                float fontSize = 10.5F;
                // Enclosed characters need \ac or \ad after index 0. A match at index 0 counts as
                // absent, just like -1.
                if (acIndex <= 0 && code.indexOf("\\ad") <= 0) {
                    if (code.indexOf("\\up") > 0) {
                        // Combined characters with text raised above
                        SimpleAttributeSet attrs = currentRun;
                        int baseOpen = first.indexOf(40);
                        int baseClose = first.indexOf(41);
                        int overOpen = second.indexOf(40);
                        int overClose = second.indexOf(41);
                        int aboveLength;
                        if (baseOpen > 0 && baseClose > baseOpen) {
                            int sizeStart = first.indexOf("\\up") + 3;
                            if (sizeStart < baseOpen) {
                                fontSize = NumberParser.parseNumber(first.substring(sizeStart, baseOpen).trim(), 10);
                            }
                            int textStart = baseOpen + 1;
                            text = "" + first.substring(textStart, baseClose);
                            aboveLength = baseClose - baseOpen - 1;
                            int size = current.names.size();
                            if (size > 0) {
                                // first starts at openIndex + 1 in the code, so this turns an
                                // offset in first into an offset in the code. With runs "ab" and
                                // "cd", position 3 falls in the second run, which covers offsets 2
                                // to 3.
                                int position = textStart + openIndex + 1;
                                int offset = 0;
                                for (int index = 0; index < size; index++) {
                                    String name = current.names.elementAt(index);
                                    if (position >= offset && position < name.length() + offset) {
                                        attrs = current.children.elementAt(index);
                                        break;
                                    }
                                    offset += name.length();
                                }
                            }
                        } else {
                            aboveLength = 0;
                        }
                        if (overOpen > 0 && overClose > overOpen) {
                            text = text + second.substring(overOpen + 1, overClose);
                        }
                        // Without a parenthesized part in first, the whole text counts as raised.
                        if (aboveLength == 0) {
                            aboveLength = text.length();
                        }
                        if (attrs != null) {
                            fontSize = this.attrModel.getFontSize(attrs, inheritedAttrs);
                        } else {
                            attrs = currentRun;
                            this.attrModel.setFontSize(attrs, fontSize);
                        }
                        // For empty text nothing is closed or appended.
                        if (text.length() <= 0) {
                            return;
                        }
                        closeField(attrs);
                        appendText(attrs, text);
                        this.attrModel.setIsUnitedChar(attrs, true);
                        String asiaNameForFC;
                        // The East Asian name is chosen when the run is marked far-east or the
                        // first character is East Asian. The same name then fills both united font
                        // slots.
                        if (AttributeUtil.hasAttribute(attrs, -58, document) && this.attrModel.isFarEastScript(attrs)
                                || FontNameUtil.isEastAsianChar(text.charAt(0), false)) {
                            asiaNameForFC = this.attrModel.getAsiaNameForFC(attrs, inheritedAttrs);
                        } else {
                            asiaNameForFC = this.attrModel.getLatinNameForFC(attrs, inheritedAttrs);
                        }
                        this.attrModel.setUnitedAsiaFontName(attrs, asiaNameForFC);
                        this.attrModel.setUnitedLatinFontName(attrs, asiaNameForFC);
                        this.attrModel.setUnitedCharFontSize(attrs, fontSize);
                        this.attrModel.setUnitedCharAboveLength(attrs, aboveLength);
                        this.attrModel.setUnitedCharZoom(attrs, this.attrModel.getCharZoom(attrs, inheritedAttrs));
                    } else {
                        SimpleAttributeSet fallback = new SimpleAttributeSet(DefaultAttrs.DEFAULT_SET);
                        SimpleAttributeSet attrs = current.children.size() > 0 ? current.children.elementAt(0) : fallback;
                        // A switch prefix up to "(" is cut from first before joining: "\x(ab" and
                        // "c" give "abc".
                        int slashIndex = first.indexOf("\\");
                        int parenIndex = first.indexOf("(");
                        appendText(attrs, (slashIndex >= 0 && parenIndex > slashIndex ? first.substring(parenIndex + 1) : first) + second);
                    }
                } else {
                    // Enclosed (circled) characters
                    if (CellUtil.containsSpecialChar(first)) {
                        int swapIndex = firstStart;
                        firstStart = secondStart;
                        secondStart = swapIndex;
                        String swapText = first;
                        first = second;
                        second = swapText;
                    }
                    SimpleAttributeSet attrs = currentRun;
                    int size = current.names.size();
                    int circleStyle;
                    // Leaving this block by break skips the default below. Falling through means
                    // no run covers secondStart, so style 1 and the 10.5 size apply.
                    findStyle: {
                        if (size > 0) {
                            int offset = 0;
                            for (int index = 0; index < size; index++) {
                                String name = current.names.elementAt(index);
                                // firstStart is already an offset in the code, so it is compared
                                // as is.
                                if (firstStart >= offset && firstStart < name.length() + offset) {
                                    attrs = current.children.elementAt(index);
                                    break;
                                }
                                offset += name.length();
                            }
                            int circleOffset = 0;
                            for (; runIndex < size; runIndex++) {
                                String name = current.names.elementAt(runIndex);
                                if (secondStart >= circleOffset && secondStart < name.length() + circleOffset) {
                                    SimpleAttributeSet circleAttrs = current.children.elementAt(runIndex);
                                    boolean hasPosition = AttributeUtil.hasAttribute(circleAttrs, -292, document);
                                    circleStyle = 2;
                                    // Style 2 needs both the position attribute and position type
                                    // 2. Anything else gives style 1.
                                    if (!hasPosition || this.attrModel.getCharPositionType(circleAttrs) != 2) {
                                        circleStyle = 1;
                                    }
                                    fontSize = this.attrModel.getFontSize(circleAttrs, inheritedAttrs);
                                    break findStyle;
                                }
                                circleOffset += name.length();
                            }
                        }
                        circleStyle = 1;
                    }
                    // This runs before the empty check, so the run is marked far-east even when
                    // nothing is appended.
                    this.attrModel.setFarEastScript(attrs, true);
                    if (first.length() <= 0) {
                        return;
                    }
                    closeField(attrs);
                    appendText(attrs, first);
                    // This is read after appendText and before the size change, so the ratio
                    // compares the enclosure size with the text's own size: 21 over 10.5 gives
                    // 2.0.
                    float baseSize = this.attrModel.getFontSize(attrs, inheritedAttrs);
                    if (circleStyle == 1) {
                        this.attrModel.setFontSize(attrs, fontSize);
                    }
                    this.attrModel.setCircledCharStyle(attrs, circleStyle);
                    this.attrModel.setCircle(attrs, second);
                    this.attrModel.setCircleSize(attrs, fontSize / baseSize);
                }
            } else if (openIndex > 0 && closeIndex > openIndex) {
                String inner = code.substring(openIndex + 1, closeIndex);
                if (inner.length() > 0) {
                    SimpleAttributeSet fallback = new SimpleAttributeSet(DefaultAttrs.DEFAULT_SET);
                    appendText(current.children.size() > 0 ? current.children.elementAt(0) : fallback, inner);
                }
            }
        } catch (Exception exception) {
            ShapeUtil.logException(exception);
        }
    }

    /**
     * class and id are written only when present. When absent, value and extra keep whatever an
     * earlier call stored on this reused selector.
     */
    private void readSelector(Element element) {
        this.selector.key = element.getName().toLowerCase();
        String className = element.attributeValue("class", false);
        if (StyleParser.hasText(className)) {
            this.selector.value = "." + className.toLowerCase();
        }

        String id = element.attributeValue("id", false);
        if (StyleParser.hasText(id)) {
            this.selector.extra = "#" + id.toLowerCase();
        }

    }

    /**
     * The lookup reads the selector, not element, so readSelector must have run for the same
     * element first. element is used only when merge is true.
     */
    protected AttributeSet getElementStyle(Element element, boolean merge, boolean inherit) {
        AttributeSet set = this.applyTabSettings(this.styler.getMatchingRules(this.selector.key, this.selector.value, this.selector.extra, inherit));
        return merge ? this.mergeStyleAttr(set, element) : set;
    }

    /**
     * An instance serves one conversion: dispose runs in finally and nulls the context, the tables
     * and the stacks. The session is returned even after a logged failure, and is null if setup
     * failed before it was assigned.
     */
    public DoorsDocument convert(Document source) {
        try {
            if (this.context.mhtmlMode) {
                this.context.readMhtmlSource(source);
            }

            if (this.cellDoor == null) {
                // basePath is the directory part of filePath, or the whole path when it has no
                // separator. With "/" as separator, "/a/b.htm" gives "/a".
                int separatorIndex = (this.sourcePath = this.filePath).lastIndexOf(File.separator);
                this.basePath = separatorIndex > -1 ? this.filePath.substring(0, separatorIndex) : this.filePath;
                // For MHT or UTF-7 input the sheet is opened under the original path when one is
                // known.
                this.charTable = (this.cellDoor = DocumentRegistry.openSheet(
                        this.context.isMhtOrUtf7() && this.context.getOriginalPath() != null ? this.context.getOriginalPath() : this.filePath,
                        this.context.mhtmlMode)).getCharTable();
                // Auto update stays off for the whole import. dispose turns it back on for both
                // tables.
                this.cellDoor.setAutoUpdate(false);
                this.charTable.setAutoUpdate(false);
                this.attributeTable = (this.docSession = this.cellDoor.getDoorsDocument()).getAttributeTable();
                this.docSession.setFlagValue(600001, 1, 18, Boolean.valueOf(true));
                this.document = (WPDocument) ContentTypeUtil.getInstance().getDocument(this.cellDoor, -1);
                ContentTypeUtil.getInstance().registerdocSheetForWP(this.document, this.cellDoor);
                this.attrModel = (AttributeStyleManager) this.document.getAttributeStyleManager();
                (this.styler = new MsoStyleImporter(this.document, this.charTable, this.basePath, this.sourcePath)).applyDefaultDocSettings();
            }

            // List attributes are synced only after the whole body is imported.
            this.importDocument(source);
            this.styler.syncListAttributes();
            if (this.floatingFrames != null) {
                AttributeTable table = this.docSession.getAttributeTable();
                int size = this.floatingFrames.size();
                for (int index = 0; index < size; index++) {
                    EditableObject frame = this.floatingFrames.get(index);
                    // Hidden frames are marked deleted. Visible ones drop their controller with
                    // event firing switched off around the change.
                    if (ChartAttributes.isVisible(table, frame.getSheetId(), frame.getObjectId())) {
                        frame.setFireEvents(false);
                        frame.setController((EditorController) null);
                        frame.setFireEvents(true);
                    } else {
                        frame.setDeleted(true);
                    }
                }
            }

            this.releaseLinks();
            // Paste links are flushed only outside MHTML mode.
            if (!this.context.mhtmlMode) {
                this.flushPasteLinks();
            }

            // Blocks are sorted and linked before bookmarks are inserted.
            CellUtil.sortAndLinkElements(this.blocks, this.document);
            this.insertBookmarks();
        } catch (Exception exception) {
            ShapeUtil.logException(exception);
        } finally {
            this.dispose();
        }

        return this.docSession;
    }

    /**
     * Restores auto update and releases every table, stack and cache. A single try covers it all,
     * so an exception stops the cleanup and leaves later fields set.
     */
    public void dispose() {
        try {
            ShapeUtil.resetDisplayFlags(this.charTable);
            if (this.cellDoor != null) {
                this.cellDoor.setAutoUpdate(true);
            }

            if (this.charTable != null) {
                this.charTable.setAutoUpdate(true);
            }

            this.mode = 0;
            if (this.pendingBookmarkNames != null) {
                this.pendingBookmarkNames.clear();
                this.pendingBookmarkNames = null;
            }

            if (this.fontCache != null) {
                this.fontCache.removeAll();
                this.fontCache = null;
            }

            if (this.colorCache != null) {
                this.colorCache.removeAll();
                this.colorCache = null;
            }

            this.currentAttrs = null;
            this.attributeTable = null;
            this.basePath = null;
            this.document = null;
            this.cellDoor = null;
            this.charTable = null;
            this.attrModel = null;
            this.filePath = null;
            this.originalPath = null;
            this.baseHref = null;
            this.sourcePath = null;
            if (this.stateStack != null) {
                this.stateStack.release();
                this.stateStack = null;
            }

            this.currentRun = null;
            this.charStyle = null;
            if (this.styleSheet != null) {
                this.styleSheet.dispose();
                this.styleSheet = null;
            }

            if (this.cssSheet != null) {
                this.cssSheet.dispose();
                this.cssSheet = null;
            }

            if (this.elementStack != null) {
                this.elementStack.clear();
                this.elementStack = null;
            }

            if (this.paraStack != null) {
                this.paraStack.clear();
                this.paraStack = null;
            }

            if (this.flagStack != null) {
                this.flagStack.clear();
                this.flagStack = null;
            }

            if (this.nameStack != null) {
                this.nameStack.clear();
                this.nameStack = null;
            }

            if (this.attrStack != null) {
                this.attrStack.clear();
                this.attrStack = null;
            }

            if (this.levelStack != null) {
                this.levelStack.dispose();
                this.levelStack = null;
            }

            if (this.selectorStack != null) {
                this.selectorStack.clear();
                this.selectorStack = null;
            }

            if (this.selector != null) {
                this.selector.reset();
                this.selector = null;
            }

            this.pageBackground = null;
            this.inheritedAttrs = null;
            this.textBuffer = null;
            this.resetState();
            this.fontManager = null;
            if (this.listCounters != null) {
                this.listCounters.clear();
                this.listCounters = null;
            }

            if (this.listStack != null) {
                this.listStack.dispose();
                this.listStack = null;
            }

            if (this.excludedShapes != null) {
                this.excludedShapes.dispose();
                this.excludedShapes = null;
            }

            if (this.bookmarkNames != null) {
                this.bookmarkNames.clear();
                this.bookmarkNames = null;
            }

            if (this.bookmarkStarts != null) {
                this.bookmarkStarts.clear();
                this.bookmarkStarts = null;
            }

            if (this.bookmarkEnds != null) {
                this.bookmarkEnds.clear();
                this.bookmarkEnds = null;
            }

            if (this.fieldStack != null) {
                this.fieldStack.clear();
                this.fieldStack = null;
            }

            if (this.fieldList != null) {
                this.fieldList.clear();
                this.fieldList = null;
            }

            if (this.blocks != null) {
                this.blocks.clear();
                this.blocks = null;
            }

            if (this.blockParagraphs != null) {
                this.blockParagraphs.clear();
                this.blockParagraphs = null;
            }

            if (this.fontNames != null) {
                this.fontNames.clear();
                this.fontNames = null;
            }

            if (this.hyperlinkStarts != null) {
                this.hyperlinkStarts.clear();
                this.hyperlinkStarts = null;
            }

            if (this.hyperlinkEnds != null) {
                this.hyperlinkEnds.clear();
                this.hyperlinkEnds = null;
            }

            if (this.oleLinkFlags != null) {
                this.oleLinkFlags.dispose();
                this.oleLinkFlags = null;
            }

            if (this.markIndexMap != null) {
                this.markIndexMap.clear();
                this.markIndexMap = null;
            }

            if (this.alignStack != null) {
                this.alignStack.dispose();
                this.alignStack = null;
            }

            if (this.oleLinkNames != null) {
                this.oleLinkNames.clear();
                this.oleLinkNames = null;
            }

            if (this.alignStackPrimary != null) {
                this.alignStackPrimary.dispose();
                this.alignStackPrimary = null;
            }

            if (this.footnoteOffsets != null) {
                this.footnoteOffsets.clear();
                this.footnoteOffsets = null;
            }

            if (this.endOffsets != null) {
                this.endOffsets.clear();
                this.endOffsets = null;
            }

            this.currentElement = null;
            this.parentElement = null;
            if (this.styler != null) {
                this.styler.release();
                this.styler = null;
            }

            this.clearCaches();
            this.currentPath = null;
            if (this.deferredElements != null) {
                this.deferredElements.clear();
                this.deferredElements = null;
            }

            if (this.currentShape != null) {
                this.currentShape = null;
            }

            this.paraBackups = null;
            this.calendar = null;
            this.bodyRange = null;
            if (this.firstFooters != null) {
                this.firstFooters.clear();
                this.firstFooters = null;
            }

            if (this.evenFooters != null) {
                this.evenFooters.clear();
                this.evenFooters = null;
            }

            if (this.defaultFooters != null) {
                this.defaultFooters.clear();
                this.defaultFooters = null;
            }

            if (this.firstHeaders != null) {
                this.firstHeaders.clear();
                this.firstHeaders = null;
            }

            if (this.evenHeaders != null) {
                this.evenHeaders.clear();
                this.evenHeaders = null;
            }

            if (this.defaultHeaders != null) {
                this.defaultHeaders.clear();
                this.defaultHeaders = null;
            }

            this.context = null;
            this.pageSetup = null;
            this.baseUrl = null;
        } catch (Exception exception) {
            ShapeUtil.logException(exception);
        }

    }

    /**
     * Looks only at element nodes (type 1). DIV children are queued in deferredElements without
     * descending into them. IMG children are imported, and all others are searched recursively.
     * Names are matched exactly, so only upper-case tags are caught.
     */
    public void convertNodes(Element element) {
        if (element != null) {
            int index = 0;
            List list = element.content(false);
            if (StyleParser.isNotEmpty(list)) {
                int size = list.size();

                for (; index < size; ++index) {
                    Node node = (Node) list.get(index);
                    if (node.getNodeType() == 1) {
                        Element child = (Element) node;
                        String name = child.getName();
                        if ("DIV".equals(name)) {
                            // Created on the first DIV and released in dispose.
                            if (this.deferredElements == null) {
                                this.deferredElements = new Vector<>();
                            }

                            this.deferredElements.addElement(child);
                        } else if ("IMG".equals(name)) {
                            this.importImage(child);
                        } else {
                            this.convertNodes(child);
                        }
                    }
                }
            }

        }
    }

    /**
     * Depth-first walk that processes every DIV it meets. It returns the first DIV after which
     * annotationAuthor is set, and otherwise null. The result of the recursive call is not used,
     * so only a direct child of element can be returned.
     */
    public Element findDivChild(Element element) {
        if (element != null) {
            List list = element.content(false);
            if (StyleParser.isNotEmpty(list)) {
                int size = list.size();

                for (int index = 0; index < size; ++index) {
                    Node node = (Node) list.get(index);
                    if (node.getNodeType() == 1) {
                        Element child = (Element) node;
                        if (child != null) {
                            if ("DIV".equals(child.getName())) {
                                this.processDiv(child);
                                if (this.annotationAuthor != null) {
                                    return child;
                                }

                                // After a DIV that set no author, one indent level is popped if
                                // any, and an align entry of -1 is pushed.
                                if (this.indentStack.size() > 0) {
                                    this.indentStack.dropLast();
                                }

                                this.pushAlign(-1, false);
                            } else {
                                this.findDivChild(child);
                            }
                        }
                    }
                }
            }

        }
        return null;
    }
}
