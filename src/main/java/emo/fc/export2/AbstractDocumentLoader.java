package emo.fc.export2;

import emo.commonkit.format.NumberParser2;
import emo.commonkit.link.FileLink;
import emo.doc.attr.base.DefaultAttrs;
import app.doors.AttributeBuilder;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.html.DocumentState;
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeUtil;
import emo.fc.d.charfmt.DocFormatConstants;
import emo.fc.loader.GrowableCharBuffer;
import emo.fc.export.NodeInfo;
import emo.fc.i.export.ElementLoader;
import emo.fc.util.DrawingState;
import emo.fc.util.FieldTypes;
import emo.model.table.CellInfo;
import emo.model.table.RowInfo;
import emo.model.table.TableInfo;
import emo.simpletext.core.attr.TextAttributes;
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

import orge.dom4j.Element;

public abstract class AbstractDocumentLoader {
    protected HashMap<String, String> propertyMap;
    protected HashMap<String, Element> elementsById;
    protected HashMap<String, Element> commentElements;
    protected int sectionCount;
    protected String currentStyleName;
    protected boolean inTable;
    protected int fieldState;
    protected int tableDepth;
    protected int rowIndex;
    protected HashMap<Integer, SimpleAttributeSet> styleMap;
    protected HashMap<Integer, SimpleAttributeSet> paraStyleMap;
    protected DoorsRecord mainContainer;
    private boolean inFieldCode;
    private int bookmarkCounter;
    private Vector<String> linkNames;
    private Vector<Long> linkStarts;
    private Vector<Long> endOffsets;
    private IntArrayList linkSheetIds;
    private Hashtable<String, Integer> indexByName2;
    private IntArrayList auxTable;
    private ArrayList<String> openBookmarkIds;
    private ArrayList<int[]> revisionRanges;
    private SimpleAttributeSet headerStyle;
    private SimpleAttributeSet currentParaStyle;
    private HashMap<String, Long> startPositions;
    private HashMap<String, Long> endPositions;
    private HashMap<String, Integer> autoNumberIds;
    private Vector<String> commentIds;
    private boolean fixedWidth;
    private int commentCounter;
    private SimpleAttributeSet currentFrame;
    private IntArrayList autoNumberContext;
    protected Element extendElement;
    protected boolean processed;
    protected int levelIndex;
    protected boolean closed;
    protected Hashtable<String, Integer> fontIndexByName;
    protected Vector<String> styleNames;
    protected IntArrayList levelList;
    protected IntArrayList indexList;
    protected Hashtable<String, Integer> indexByName;
    protected TableInfo tableInfo;
    protected HashMap<String, Element> elementsByName;
    public FileContext layoutContext;
    protected int endNoteCount;
    public ElementLoader fieldResolver;
    protected boolean fieldTypesEnabled;
    private String pendingText;
    private int depth;
    private NodeInfo current;
    private TextSegment currentNode;
    private int segmentLevel;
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
    protected AttributeTable attrTable;
    protected AttributeBuilder attrBuilder;
    protected Element rulesElement;
    protected long currentPosition;
    protected long lastPos;
    public Hashtable<String, FileLink> attrMap;
    public Hashtable<String, FileLink> attributeMap;
    public Hashtable<String, String> fieldSources;
    protected Hashtable<String, String> fieldNameMap;
    protected Vector<FileLink> attrList;
    protected Vector<String> nameList;
    public String langCode = "pt";
    public double scale = 1.0;
    protected Vector<String> hyperlinkTargets = new Vector<>();
    public int currentIndex = -1;
    protected Hashtable<String, Long> bookmarkStarts2 = new Hashtable<>();
    protected Hashtable<String, Long> bookmarkEnds2 = new Hashtable<>();
    protected Vector<String> keyList = new Vector<>();
    protected Vector<String> keys = new Vector<>();
    protected Hashtable<String, String> replacements = new Hashtable<>();
    private Vector<NodeInfo> fieldList = new Vector<>();
    private Vector<TextSegment> nodeStack = new Vector<>();
    protected Vector<TextSegment> nodes = new Vector<>();
    private Hashtable<TextSegment, NodeInfo> blockOwners = new Hashtable<>();
    protected long defaultMask = 5764607523034234880L;
    protected int bodyStartIndex = 251;
    protected int bodyEndIndex = 251;
    protected int defaultHeightA = 111;
    protected int activeLevel = 111;
    protected boolean enabled = true;
    protected DocumentState builder = new DocumentState();
    protected SimpleAttributeSet baseStyle = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
    private Stack<SimpleAttributeSet> contextStack = new Stack<>();
    private Vector<Element> pendingElements = new Vector<>();
    private Vector<Element> deferredElements = new Vector<>();
    private Vector<Long> rangeStarts = new Vector<>();
    private Vector<Long> rangeEnds = new Vector<>();
    protected HashMap<String, String> aliases = new HashMap<>();
    protected IntArrayList basedStyleSet = new IntArrayList();
    protected IntHashtable2 buffer = new IntHashtable2(12);
    protected IntHashtable2 buffer2 = new IntHashtable2(12);
    private DrawingState drawingBuffer = new DrawingState(9);
    protected DrawingState borderSetting = new DrawingState(24);
    private GrowableCharBuffer textBuffer2 = new GrowableCharBuffer();
    private int cellCursor = 251;
    private Hashtable<String, Bookmark> bookmarkTable = new Hashtable<>();
    private Hashtable<String, Long> bookmarkStartTable = new Hashtable<>();
    private Hashtable<String, Long> bookmarkEndTable = new Hashtable<>();
    public ShapeUtil pageSettings = new ShapeUtil();
    protected boolean[] flags = new boolean[7];
    public String headerText;
    public String basePath2;
    public int docType;

    public AbstractDocumentLoader(String headerText, String basePath2, int docType) {
        this.headerText = headerText;
        this.basePath2 = basePath2;
        this.docType = docType;
        initUnit();
    }

    private void initUnit() {
        Element element = getRulesXml();
        this.rulesElement = element;
        if (element != null) {
            Element unitElement = element.element("长度单位_B666");
            if (unitElement != null) {
                if ((this.langCode = unitElement.getText()) == null) {
                    this.langCode = "pt";
                } else {
                    updateUnitScale();
                }
                unitElement.detach();
            }
        }
        this.extendElement = getExtendXml();
        this.layoutContext = new FileContext();
    }

    // Maps the current field state to its slot in flags.
    private void updateStyleFlag() {
        // Field states 1, 3 and 5 map to slots 2, 1 and 3; other states index flags directly, so
        // fieldState must stay below the length of flags (7).
        int f = fieldState;
        if (f == 1) {
            f = 2;
        } else if (f == 3) {
            f = 1;
        } else if (f == 5) {
            f = 3;
        }
        // Each slot is set only once, and only while the primary model has a non-negative BN
        // index; state 6 also sets slot 5.
        if (!flags[f] && docModel.getBNIndex(builder.primaryModel) >= 0) {
            flags[f] = true;
            if (fieldState == 6) {
                flags[5] = true;
            }
        }
    }

    // Joins neighbouring runs whose attributes are equal and carry no special character formatting.
    private void mergeSimilarRuns() {
        // Nothing to merge with zero or one run; the first run is the first merge target.
        if (builder.counter > 1) {
            boolean append = false;
            this.textBuffer2.clear();
            SimpleAttributeSet lastAttrs = builder.modelList.elementAt(0);
            for (int k = 1; k < builder.counter; k++) {
                SimpleAttributeSet attrs = builder.modelList.elementAt(k);
                if (!docModel.isUnitedChar(lastAttrs) && docModel.getCircledCharStyle(lastAttrs) <= 0 && !docModel.isUnitedChar(attrs) && docModel.getCircledCharStyle(attrs) <= 0 && docModel.getAutoshape(lastAttrs) < 0 && docModel.getAutoshape(attrs) < 0
                        && docModel.getNoteType(lastAttrs) == 0 && docModel.getNoteType(attrs) == 0 && docModel.getTextAdjustWidth(lastAttrs) <= 0 && docModel.getTextAdjustWidth(attrs) <= 0
                        && docModel.getPGFieldType(lastAttrs) <= 0 && docModel.getPGFieldType(attrs) <= 0
                        && AttributeTextBuilder.isSameAttributes(lastAttrs.getAttributes(document), attrs.getAttributes(document))
                        && AttributeTextBuilder.isSameAttributes(lastAttrs.getOtherAttr(), attrs.getOtherAttr())) {
                    // Folds run k into the run before it: its text goes to the buffer and its
                    // entry leaves both lists, so k and counter drop by one to check the new run
                    // at k. Runs with joined characters, circled characters, autoshapes, notes,
                    // fitted width or page fields are never merged.
                    this.textBuffer2.append(builder.stringList.remove(k));
                    builder.modelList.remove(k);
                    builder.counter--;
                    k--;
                    append = true;
                } else {
                    if (append) {
                        // The buffered text is written onto the last run kept before the current
                        // one, so three equal runs "a","b","c" end as one run "abc".
                        builder.stringList.setElementAt(builder.stringList.elementAt(k - 1) + this.textBuffer2.toString(), k - 1);
                        this.textBuffer2.clear();
                        append = false;
                    }
                    lastAttrs = attrs;
                }
            }
            // A merge still open when the loop ends goes onto the last remaining run.
            if (append) {
                builder.stringList.setElementAt(builder.stringList.elementAt(builder.counter - 1) + this.textBuffer2.toString(), builder.counter - 1);
            }
        }
    }

    private void endCurrentItem() {
        if (depth > 0) {
            // Uses the innermost open field without popping it, and sets its type to 20 with the
            // current position as its end.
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
            // Pops the innermost field; it is removed from fieldList only after its handling, so
            // the code above still reads it at index depth.
            current = fieldList.elementAt(--depth);
            if (current.isEmpty && shouldEmitText()) {
                // A type 19 field of a kind that has a result gets a single space run before it is
                // closed.
                if (current.type == 19 && !FieldTypes.hasNoResult(current.ordinal)) {
                    emitSpace();
                }
                current.length = currentPosition;
                // Leaving a field with ordinal 86 ends field-code mode, which changes how ordinal
                // 66 fields are treated in shouldEmitText.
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
        // current always ends as the new innermost field, or null when none is open.
        refreshCurrent();
    }

    private void finishPendingNode() {
        if (depth > 0) {
            current = fieldList.elementAt(depth - 1);
            // Runs once per field: isEmpty is cleared so later text is not treated as the start of
            // the field again.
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
        try {
            if (nodeStack.size() > 1) {
                TextSegment parentNode = nodeStack.elementAt(nodeStack.size() - 2);
                NodeInfo parentInfo = blockOwners.get(parentNode);
                // The current node is attached under its parent only when the parent field is
                // still open (length -1) and began before the current field.
                if (parentNode != null && parentInfo != null && (current.startPos > parentInfo.startPos) && parentInfo.length == -1L) {
                    if (parentNode.getFirstChild(document) != null) {
                        TextSegment child = parentNode.getFirstChild(document);
                        TextSegment last = child;
                        // Walks to the last sibling so the new node is appended at the end of the
                        // child chain.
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
        int type = current.ordinal;
        // Ordinals 62, 69 and 107 never emit text; 66 emits text only while inside an ordinal 86
        // field code.
        if (type == 62 || (type == 66 && !inFieldCode) || type == 69 || type == 107) {
            return false;
        }
        return true;
    }

    private void emitSpace() {
        // Closes the field's code part at the current position before the space run is appended.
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
        NodeInfo next = null;
        if (depth > 0) {
            next = fieldList.elementAt(depth - 1);
        }
        current = next;
    }

    private void appendTabLeader() {
        try {
            if (depth > 0) {
                current = fieldList.elementAt(depth - 1);
                // Only ordinal 86 fields get a tab leader switch.
                if (current.ordinal != 86) {
                    return;
                }
                String field = "\\l \"";
                int width = 1;
                short[] tabStops = docModel.getTabset(builder.primaryModel);
                if (tabStops != null) {
                    int count = AttributeUtils.getTabCount(tabStops);
                    float maxX = -1.0F;
                    // The leader of the rightmost tab stop wins; with no tab stops the width stays
                    // 1.
                    for (int j = 0; j < count; j++) {
                        float x = AttributeUtils.getTabPosition(tabStops, j);
                        if (x > maxX) {
                            width = AttributeTextBuilder.getTabLeader(tabStops, j);
                            maxX = x;
                        }
                    }
                }
                // A leader value of 0 adds no switch.
                if (width == 0) {
                    return;
                }
                if (!current.text.endsWith(" ")) {
                    // Adds a space before the switch unless the collected text already ends in
                    // one. For example, a leader of 3 adds \l "3".
                    field = " " + field;
                }
                field = field + String.valueOf(width) + "\"";
                SimpleAttributeSet attrs = baseStyle.copy();
                markField(attrs, 0);
                appendTextRun(attrs, field);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private void collectOleLink() {
        try {
            // Only field text that contains "Word.Document" and a \a switch together with \r, \t
            // or \h is collected; anything else returns without a change.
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
            // \r marks the link as relative (1); without \r, \t or \h is needed.
            if (rest.indexOf("\\r") >= 0) {
                relative = true;
            } else if (rest.indexOf("\\t") < 0 && rest.indexOf("\\h") < 0) {
                return;
            }
            // The link name is taken from the last "OLE_LINK" before the \a switch to the end of
            // that part, with a trailing quote removed.
            start = leading.lastIndexOf("OLE_LINK");
            if (start <= -1) {
                return;
            }
            String linkName = leading.substring(start);
            if (linkName.endsWith("\"")) {
                linkName = linkName.substring(0, linkName.length() - 1);
            }
            // The five lists are parallel, so one entry is added to each and all are created
            // together if any one is missing.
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
            // On failure all collected links are cleared so the parallel lists stay the same
            // length.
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
        if (current.text.trim().toUpperCase().startsWith("EQ \\*")) {
            parseEqField();
        } else {
            handlePlainField();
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
            // The jc value is searched only after index 0; it ends at a space or backslash, and
            // with neither the alignment is 1. Values 3 and 4 become 1 and 2, and every other
            // parsed value becomes 0.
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
            // hps is in half points, so "hps20" gives 10; without it the size is 10.
            hpsHalf = 10.0F;
            if (pos > 0) {
                field = field.substring(pos + 3);
                int next = field.indexOf(" ");
                if (next > 0) {
                    hpsHalf = NumberParser2.parseFloat(field.substring(0, next).trim()) / 2.0F;
                    field = field.substring(next + 1);
                } else if ((next = field.indexOf("\\")) > 0) {
                    hpsHalf = NumberParser2.parseFloat(field.substring(0, next).trim()) / 2.0F;
                    field = field.substring(next + 1);
                }
            }
            // The up value is read only when a "(" follows it; otherwise it stays 1.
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
            // The base text is the content of the last "(" up to the next ")".
            pos = field.lastIndexOf("(");
            if (pos > 0) {
                field = field.substring(pos + 1);
                int next = field.indexOf(")");
                if (next > 0) {
                    text = field.substring(0, next).trim();
                }
            }
            String tail = "";
            // The tail is the text after the first comma, or else the first semicolon, up to ")";
            // an empty tail stops processing with nothing emitted.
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
            if (tail.length() < 1) {
                return;
            }
            int variant = 0;
            if (tail.length() > 0 && text.length() > 0) {
                int next;
                char[] chars = text.toCharArray();
                int len = chars.length;
                // A final digit 0-4 sets the variant directly; any other final digit gives 0.
                // Without a final digit, the last accented vowel found sets the variant to its
                // table index mod 4 plus 1.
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
            SimpleAttributeSet attrs = baseStyle;
            // Finds which collected part holds the tail by adding up part lengths, and uses that
            // part's attributes; otherwise baseStyle is used.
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
                            // A part with no font color gives Integer.MIN_VALUE instead of its RGB
                            // value.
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
            appendTextRun(attrs, tail);
            // The tail is emitted even with an empty base text; only the run object is skipped.
            if (text.length() < 1) {
                return;
            }
            // Offset is the up value minus the font size plus 1; for example, up 3 with size 10
            // gives -6.
            float size2 = spacing - this.docModel.getFontSize(attrs, builder.primaryModel) + 1.0F;
            TextRun run = new TextRun();
            run.setAlignment(alignment);
            run.setOffset(size2);
            run.setText(text);
            run.setTone(variant);
            run.setFont(document, fontName, hpsHalf, marker);
            // The run is stored under key 33 with the next counter value, and that same index is
            // written to attribute 32733 so the text refers to it.
            bodyContainer.putObject(33, bookmarkCounter++, run);
            AttributeTextBuilder.setAttribute(attrs, 32733, bookmarkCounter - 1);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }
}
