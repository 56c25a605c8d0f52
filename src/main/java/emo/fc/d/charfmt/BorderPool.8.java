package emo.fc.d.charfmt;

import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.i.build.Builder;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.IdAllocator;
import emo.fc.para.ParaAttributes;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.ArrayList;
import java.util.Vector;

public class BorderPool implements Builder {
    protected int firstRowIndex;
    protected int colCount;
    protected int columnIndex;
    protected int lastColIndex;
    protected OffsetAware[] blockStyles;
    protected int cellCount;
    public WPDocument document;
    public DoorsRecord position;
    protected DoorsRecord anchor;
    protected AttributeTable context;
    protected AttributeStyleManager alignModel;
    protected ParaAttributes host;
    protected ParaAttributes cursorState;
    protected IdAllocator cpConverter;
    protected boolean converted;
    protected int pictureBulletStart;// 图片书签开始pos
    protected int colWidthTwips;//图片书签结束的pos
    protected String[] cellTexts;
    protected boolean columnsEnabled;
    protected boolean hasEndOffsets;
    protected String[] columnTitles;
    protected boolean flagEnabled;
    protected Vector<Long> blockOrder;
    protected IntArrayList blockFlags;
    protected IntArrayList bottomStyle;
    protected Vector<Long> colWidths;
    protected boolean bulletStarted;
    protected int frozenRows;
    protected int endRow;
    public boolean hasBookmarks;
    public String[] bookmarkNames;
    public long[] bookmarkStarts;
    public long[] annotationEnds;
    public int[] bulletX;
    public int[] bulletY;
    public boolean[] bookmarkHasName;
    public boolean[] bookmarkHasEnd;
    public boolean[] bookmarkDone;
    public int[] annotationKinds;
    public int bookmarkCount;
    protected FileHeader settings;
    private DataStream bitStream;
    private DataStream dataStream;
    private FieldConverter currentLine;
    private int bitsN;
    private int bitsP;
    private long offsetA;
    private long bitStateA;
    private long bitStateB;
    private long bitStateC;
    private long bitStateD;
    protected IntArrayList cacheE;
    protected boolean dirtyFlag;
    protected boolean dirtyFlag2;
    protected IntArrayList cacheF;
    protected IntArrayList cacheG;
    protected IntArrayList cacheH;
    public int[] bookmarkIndices;
    int breakIndex;
    protected long activeOffset;
    protected WordDocumentReader contextReader;
    private boolean[] flagArray;
    private int bodyOffset;
    private int nextElement;
    private Vector<FieldConverter> markList;
    private FileContext elementLookup;
    private int leftRunOffset;
    private int endIndex;
    private ArrayList<EditableObject> floatingObjects;
    private int currentLevel;
    protected LineBuilder lineBuilder;
    protected int[] arrayIndex;
    protected int currentHeight;
    protected int rowIndex;
    protected int colIndex;
    protected int pageCount;
    protected int lineIndex2;
    protected int headerIndex;
    protected int bodyIndex;
    protected int boundary;
    protected int endOfSecond;
    protected int charIndex;
    protected int endOfFifth;
    protected int endOfSixth;
    protected int endOfSeventh;
    protected int breakIndex2;
    protected int anchorCount;
    protected int leftPageIndex;
    protected int colCount2;
    protected int colCursor;
    protected int baseLevel;
    private int defaultFont = 111;
    private int defaultHeight = 111;
    private boolean defaultVisible = true;
    private Vector<FieldConverter> horizontalItems = new Vector<>();
    private Vector<FieldConverter> pendingB = new Vector<>();
    protected int commentCol = -1;
    /**
     * Story tag 5 sits in the top nibble. The upper 32 bits count finished boxes, and the low 32
     * bits hold the offset within the current comment or box.
     */
    private long baseOffset = 0x5000000000000000L;
    protected int currentAttr = 251;
    private int currentRow = 251;
    private EntryLists[] blockStyleArray = null;
    private boolean[] borderFlags = new boolean[6];

    /*
     * 把字符位置换算成流中的偏移：压缩的文本块每个字符占一个字节，其余占两个字节
     */
    private int alignedHeight(int target) {
        int index = 0;
        int result = 0;
        int sum = 0;
        int start;
        int offset;
        while (true) {
            if (index >= blockStyles.length) {
                return result;
            }
            int span;
            if (blockStyles[index].compressed) {
                span = blockStyles[index].end - blockStyles[index].start;
                if (sum + span > target) {
                    start = blockStyles[index].start;
                    offset = target - sum;
                    break;
                }
                result = blockStyles[index].end;
            } else {
                span = (blockStyles[index].end - blockStyles[index].start) / 2;
                if (sum + span > target) {
                    start = blockStyles[index].start;
                    offset = (target - sum) * 2;
                    break;
                }
                result = blockStyles[index].end;
            }
            sum += span;
            bitsP = index;
            index++;
        }
        int total = start + offset;
        bitsP = index;
        return total;
    }

    /*
     *从文件文件头读取各个值初始化变量
     */
    private void initFields() {
        this.flagArray = new boolean[7];
        this.colCursor = 0;
        this.colCount2 = 0;
        this.leftPageIndex = 0;
        this.anchorCount = 0;
        this.cellCount = 0;
        this.baseLevel = 1;
        this.colCount = 0;
        this.lastColIndex = 1;
        this.columnIndex = 0;
        this.breakIndex2 = 1;
        this.firstRowIndex = 0;
        this.currentHeight = 0;
        this.pageCount = 0;
        this.rowIndex = 0;
        this.colIndex = 0;
        this.offsetA = 0;
        // The top nibble tags each offset with its story (1 to 4 here, 5 for baseOffset). Lower
        // bits carry the position and are masked off with 0xFFFFFFFF00000000L.
        this.bitStateA = 0x1000000000000000L;
        this.bitStateB = 0x2000000000000000L;
        this.bitStateC = 0x3000000000000000L;
        this.bitStateD = 0x4000000000000000L;
        this.lineIndex2 = 0;
        this.headerIndex = 0;
        // These are cumulative story ends in a fixed order: text, footnotes, headers, comments,
        // endnotes, text boxes, header text boxes. Example: lengths 100, 20, 30, 10, 5, 8, 4 give
        // 100, 120, 150, 160, 165, 173, 177.
        this.bodyIndex = this.settings.textLength;
        this.endOfSecond = this.settings.textLength + this.settings.footnoteLength;
        this.boundary = this.endOfSecond + this.settings.headerLength;
        this.charIndex = this.boundary + this.settings.commentLength;
        this.endOfFifth = this.charIndex + this.settings.endnoteLength;
        this.endOfSixth = this.endOfFifth + this.settings.textBoxLength;
        this.endOfSeventh = this.endOfSixth + this.settings.headerTextBoxLength;
        this.hasEndOffsets = false;
        this.columnsEnabled = false;
        this.composeRoot();
        this.resetCaches();
        this.initLeftLayer();
        this.initRightLayer();
        this.lineBuilder.reset();
        this.host = new ParaAttributes();
        this.host.init(this.document, this.context, this.position.getId(), 0);
        this.cursorState = new ParaAttributes();
        this.cpConverter = new IdAllocator();
        // Must run after the story ends are set, because loadBullets checks the picture bullet
        // range against endOfSeventh.
        this.loadBullets();
    }

    private void initLeftLayer() {
        this.flagEnabled = false;
        // The comment lists are allocated only when a comment story exists.
        if (this.settings.commentLength > 0) {
            this.getSizeCache().bindStream(this.context);
            this.blockOrder = new Vector<>();
            this.blockFlags = new IntArrayList();
            this.bottomStyle = new IntArrayList();
            this.colWidths = new Vector<>();
            this.markList = new Vector<>();
            this.flagEnabled = true;
            this.contextReader.readExtras();
        }
    }

    private void initRightLayer() {
        // cacheE and cacheG serve the text box story (case 5), and cacheF and cacheH serve the
        // header text box story (case 6). Each pair exists only when its story length is positive.
        if (this.settings.textBoxLength > 0) {
            this.dirtyFlag = true;
            this.cacheE = new IntArrayList();
            this.cacheG = new IntArrayList();
            this.markList = new Vector<>();
            this.contextReader.ensureBlockTableAIfEmpty();
            this.contextReader.ensureBlockTableA();
            this.elementLookup = this.getSizeCache();
            this.clearPendingBandsPair();
        }
        if (this.settings.headerTextBoxLength > 0) {
            this.dirtyFlag2 = true;
            this.cacheF = new IntArrayList();
            this.cacheH = new IntArrayList();
            this.markList = new Vector<>();
            this.contextReader.ensureBlockTableBIfEmpty();
            this.contextReader.ensureBlockTableB();
            this.elementLookup = this.getSizeCache();
            this.clearPendingBands();
        }
    }

    /*
     * 把当前行排到当前位置所在的文本部分中
     */
    private void composeStep() {
        boolean bl;
        // columnFor maps the position to a story number from 0 to 6. Any other value returns with
        // currentLine still set.
        int n = this.columnFor(this.currentHeight);
        switch (n) {
            case 0: {
                bl = this.currentLine.layoutRuns(this.bitStream, this.dataStream, 0, this.offsetA, this.currentHeight);
                this.currentHeight += this.currentLine.runLength;
                if (!bl) return;
                this.offsetA = this.commitCursor(this.offsetA, 0, true);
                // Reaching the next section start closes the current section: markup is inserted,
                // and the width of the next section is computed when one exists. bitsN stops
                // advancing once bitsN + 2 equals arrayIndex.length.
                if (this.currentHeight == this.arrayIndex[this.bitsN + 1]) {
                    this.offsetA = this.computeOffsetInBlock(this.offsetA, 0, true, null);
                    if (this.settings.trackPieces) {
                        this.addTextBlock(this.blockStyles[this.bitsP], this.contextReader.sections[this.bitsN]);
                    }
                    this.insertMarkupAt(WpTextUtils.createMarkup(this.document, this.contextReader.sections[this.bitsN], this.defaultHeight, this.defaultFont), this.bitsN, this.position);
                    if (this.contextReader.sections.length > this.bitsN + 1) {
                        this.contextReader.computeColumnWidth(this.contextReader.sections[this.bitsN + 1]);
                    }
                    // Equal values make flushPending skip the markup, so it is not inserted again
                    // for a section just closed here.
                    this.defaultHeight = this.defaultFont;
                    if (this.bitsN + 1 + 1 != this.arrayIndex.length) {
                        ++this.bitsN;
                    }
                }
                // An incomplete main text line is kept in currentLine for the next call. Only a
                // complete one falls through to the reset at the end.
                if (this.currentLine != null && this.currentLine.complete) break;
                return;
            }
            case 1: {
                // defaultVisible is true only until the first line outside the main text. The
                // first such line inserts any pending section markup once.
                if (this.defaultVisible) {
                    this.flushPending();
                }
                // bitStateC advances by the run lengths only when layout succeeds. rowIndex and
                // currentHeight always advance.
                bl = this.currentLine.layoutRuns(this.bitStream, this.dataStream, 1, this.bitStateC, this.rowIndex);
                this.currentHeight = this.currentHeight + this.currentLine.runLength;
                this.rowIndex += this.currentLine.runLength;
                this.horizontalItems.addElement(this.currentLine);
                if (bl) {
                    int pos = 0;
                    int length = this.currentLine.runs.size();
                    while (pos < length) {
                        this.bitStateC += (long) this.currentLine.runs.elementAt(pos).runLength;
                        ++pos;
                    }
                }
                break;
            }
            case 2: {
                if (this.defaultVisible) {
                    this.flushPending();
                }
                int fuseLen = this.currentLine.totalLength();
                // Without break indices this story is skipped by its length.
                if (this.bookmarkIndices == null) {
                    this.currentHeight += fuseLen;
                    return;
                }
                // The last character before the boundary is skipped by jumping straight to the
                // boundary.
                if (this.currentHeight == this.boundary - 1) {
                    this.currentHeight = this.boundary;
                    return;
                }
                if (this.blockStyleArray == null) {
                    this.blockStyleArray = new EntryLists[this.contextReader.getBreaks().length - 1];
                }
                int position = this.breakIndex;
                // Moves breakIndex2 past every break already reached. Slots 1 to 6 not marked in
                // borderFlags bump a counter: slots 1, 2 and 5 bump bitStateA, the others bump
                // bitStateB. This matches the choice made from mod on the next lines.
                while (this.breakIndex2 < this.bookmarkIndices.length && this.breakIndex >= this.bookmarkIndices[this.breakIndex2]) {
                    if (this.breakIndex2 > 0 && this.breakIndex2 < 7 && !this.borderFlags[this.breakIndex2 - 1]) {
                        if (this.breakIndex2 != 1 && this.breakIndex2 != 2 && this.breakIndex2 != 5) {
                            ++this.bitStateB;
                        } else {
                            ++this.bitStateA;
                        }
                    }
                    ++this.breakIndex2;
                }
                // After the last break, the remaining text is skipped without layout.
                if (this.breakIndex2 == this.bookmarkIndices.length) {
                    this.currentHeight += fuseLen;
                    return;
                }
                this.breakIndex = this.breakIndex + fuseLen;
                this.currentLevel = this.currentLine.fieldState != null ? this.currentLine.fieldState.level : 0;
                // Breaks come in groups of six. mod picks the counter (1, 2 and 5 use bitStateA),
                // and index picks the group, held to the last slot of blockStyleArray.
                int mod = this.breakIndex2 % 6;
                this.activeOffset = mod != 5 && mod != 2 && mod != 1 ? this.bitStateB : this.bitStateA;
                int index = (this.breakIndex2 - 1) / 6;
                if (index > this.blockStyleArray.length - 1) {
                    --index;
                }
                // A piece exactly one character long that ends on a break is counted without
                // layout.
                if (this.breakIndex == this.bookmarkIndices[this.breakIndex2] && fuseLen == 1) {
                    ++this.currentHeight;
                    break;
                }
                bl = this.currentLine.layoutRuns(this.bitStream, this.dataStream, 2, this.activeOffset, position);
                this.currentHeight = this.currentHeight + this.currentLine.runLength;
                // Lines before the first break, or lines whose layout failed, are not stored in a
                // slot.
                if (this.bookmarkIndices != null && (this.breakIndex <= this.bookmarkIndices[0] || !bl)) return;
                this.addToSlot(index, mod);
                if (this.currentLine != null) {
                    this.accumulateLengths(mod);
                }
                break;
            }
            case 3: {
                if (this.defaultVisible) {
                    this.flushPending();
                }
                // startComments runs only once, on the first comment line.
                if (!this.bulletStarted) {
                    this.bulletStarted = true;
                    this.startComments();
                }
                // Low 32 bits all zero means no text of the current comment has been placed yet,
                // so the prefix column is computed once per comment. commentCol is 1 plus the
                // title length plus the label length; for comment 0 with title "AB" it is 1 + 2 +
                // the length of the label ending in "[1]:".
                if (this.baseOffset == (this.baseOffset & 0xFFFFFFFF00000000L)) {
                    int n2 = this.columnTitles != null && this.columnTitles.length > this.nextElement ? this.columnTitles[this.nextElement].length() : 0;
                    this.commentCol = 1 + n2 + ("\u6279\u6ce8[" + Integer.toString(this.nextElement + 1) + "]:").length();
                    this.baseOffset += (long) this.commentCol;
                }
                if (this.currentLine.layoutRuns(this.bitStream, this.dataStream, 3, this.baseOffset, this.bodyOffset)) {
                    // Lines are collected only while a later comment start exists. This same guard
                    // keeps get(nextElement + 1) in range; the last comment compares against -1.
                    if (this.nextElement < this.bottomStyle.size() - 1) {
                        this.markList.addElement(this.currentLine);
                    }
                    int length = this.currentLine.runs.size();
                    int pos = 0;
                    while (pos < length) {
                        this.baseOffset += (long) this.currentLine.runs.elementAt(pos).runLength;
                        ++pos;
                    }
                }
                this.currentHeight += this.currentLine.runLength;
                bodyOffset += this.currentLine.runLength;
                // The finally block nulls currentLine on every exit, including the early returns.
                // Those returns skip the reset at the end of the method.
                try {
                    int value = this.nextElement < this.bottomStyle.size() - 1 ? this.bottomStyle.get(this.nextElement + 1) : -1;
                    // Reaching the next comment start with collected lines commits them as one
                    // comment.
                    if (bodyOffset == value && this.markList.size() > 0) {
                        this.commitCommentLines();
                        return;
                    }

                    // Overshooting the next start, or passing the comment story length, drops the
                    // collected lines and moves to the next comment.
                    if (bodyOffset > value || bodyOffset >= this.settings.commentLength) {
                        ++this.nextElement;
                        this.markList.clear();
                        // Clearing the low 32 bits resets the in-comment offset for the next
                        // comment while keeping the story tag in the upper bits.
                        this.baseOffset &= 0xFFFFFFFF00000000L;
                        return;
                    }
                } catch (Exception e) {
                    ++this.nextElement;
                    this.markList.clear();
                    this.baseOffset &= 0xFFFFFFFF00000000L;
                    ShapeUtil.logException(e);
                    return;
                } finally {
                    this.currentLine = null;
                }

                return;
            }
            case 4: {
                if (this.defaultVisible) {
                    this.flushPending();
                }
                bl = this.currentLine.layoutRuns(this.bitStream, this.dataStream, 4, this.bitStateD, this.colIndex);
                this.currentHeight += this.currentLine.runLength;
                this.colIndex += this.currentLine.runLength;
                this.pendingB.addElement(this.currentLine);
                if (bl) {
                    int pos = 0;
                    int length = this.currentLine.runs.size();
                    while (pos < length) {
                        this.bitStateD += (long) this.currentLine.runs.elementAt(pos).runLength;
                        ++pos;
                    }
                }
                break;
            }
            case 5: {
                if (this.defaultVisible) {
                    this.flushPending();
                }
                if (this.currentLine.layoutRuns(this.bitStream, this.dataStream, 5, this.baseOffset, this.leftRunOffset)) {
                    if (this.frozenRows < this.cacheG.size() - 1) {
                        this.markList.addElement(this.currentLine);
                    }
                    int length = this.currentLine.runs.size();
                    int n3 = 0;
                    while (n3 < length) {
                        this.baseOffset += (long) this.currentLine.runs.elementAt(n3).runLength;
                        ++n3;
                    }
                }
                this.currentHeight += this.currentLine.runLength;
                this.leftRunOffset += this.currentLine.runLength;
                int n5 = this.frozenRows < this.cacheG.size() - 1 ? this.cacheG.get(this.frozenRows + 1) : -1;
                if (n5 == this.leftRunOffset) {
                    int length = this.markList.size();
                    // When more than one line was collected, a final line shorter than 2
                    // characters is dropped before the box is built.
                    if (length > 1 && this.markList.get(length - 1).totalLength() < 2) {
                        this.markList.remove(length - 1);
                    }
                    this.baseOffset &= 0xFFFFFFFF00000000L;
                    int n7 = 0;
                    EditableObject object = null;
                    if (this.frozenRows < this.cacheE.size()) {
                        n7 = this.cacheE.get(this.frozenRows);
                        object = this.elementLookup.getItemById(Integer.valueOf(n7));
                    }
                    // No object id, or no object for the id, drops the lines of this box and moves
                    // to the next one.
                    if (object == null || n7 == 0) {
                        this.markList.clear();
                        ++this.frozenRows;
                        return;
                    }
                    int a2 = object.getType();
                    // Only types 7, 1, 22 and 28 get a text body. Other types drop their lines.
                    if (a2 != 7 && a2 != 1 && a2 != 22 && a2 != 28) {
                        this.markList.clear();
                        ++this.frozenRows;
                        // For annotations of kind 5, start and end markers at or after the current
                        // masked offset are marked absent. This is because the text they pointed
                        // into was just dropped.
                        if (this.hasBookmarks) {
                            int length2 = this.bookmarkNames.length;
                            int n10 = 0;
                            while (n10 < length2) {
                                if (this.annotationKinds[n10] == 5) {
                                    if (this.bookmarkHasName[n10] && this.bookmarkStarts[n10] >= this.baseOffset) {
                                        this.bookmarkHasName[n10] = false;
                                    }
                                    if (this.bookmarkHasEnd[n10] && this.annotationEnds[n10] >= this.baseOffset) {
                                        this.bookmarkHasEnd[n10] = false;
                                    }
                                }
                                ++n10;
                            }
                        }
                        break;
                    } else {
                        // Type 28 is turned into type 7. Lines with align type 2 are changed to 1
                        // for it.
                        boolean bl2 = a2 == 28;
                        if (bl2) {
                            object.setType(7);
                        }
                        TextObject textObject = (TextObject) object.getTextObject();
                        if (textObject == null) {
                            textObject = new TextObject(this.anchor, 13);
                            object.setTextObject(textObject);
                        }
                        int size = this.markList.size();
                        this.prepareTextBoxLines();
                        int n12 = 0;
                        while (n12 < size) {
                            this.currentLine = this.markList.elementAt(n12);
                            if (bl2 && this.alignModel.getChineseAlignType(this.currentLine.attributes) == 2) {
                                this.alignModel.setChineseAlignType(this.currentLine.attributes, 1);
                            }
                            this.baseOffset = this.commitCursor(this.baseOffset, 5, false);
                            ++n12;
                        }
                        this.baseOffset = this.computeOffsetInBlock(this.baseOffset, 5, false, null);
                        // The element spans currentAttr to currentRow and is stored under key 23.
                        // The next box starts one past its end row.
                        ComposeElement composeElement = new ComposeElement(this.anchor, this.currentAttr, this.currentRow, 0, (short) 350);
                        this.anchor.putElement(23, composeElement);
                        // Adds one to the upper 32 bits, so each finished text box gets its own
                        // upper counter, and the low offset restarts at the mask that follows.
                        this.baseOffset += 0x100000000L;
                        textObject.setEditingRange(composeElement, null);
                        SimpleAttributeSet simpleAttributeSet = this.createAttributeSet();
                        ContentTypeUtil.applyTextAttributes(this.alignModel, simpleAttributeSet, object.getTextAlignment(), object.getTextDirection());
                        int n13 = this.alignModel.addAttrToElement(composeElement, null, simpleAttributeSet);
                        composeElement.setAttrsID(n13, this.document);
                        this.alignModel.resetAttrMemory();
                        this.currentAttr = this.currentRow = composeElement.getEndRow() + 1;
                        this.markList.clear();
                        this.baseOffset &= 0xFFFFFFFF00000000L;
                        ++this.frozenRows;
                        this.registerTextBoxRange(5, object.getObjectId(), composeElement.getStartOffset(this.document), composeElement.getEndOffset(this.document));
                        byte by = object.getLayoutType();
                        // Layout types 4 and 5 are kept as floating objects. All others are made
                        // inline.
                        if (by == 4 || by == 5) {
                            if (this.floatingObjects == null) {
                                this.floatingObjects = new ArrayList<>();
                            }
                            this.floatingObjects.add(object);
                            break;
                        } else {
                            object.setInline(true);
                            break;
                        }
                    }
                } else {
                    // Inside a box, or before the story end, composing continues. Otherwise the
                    // box is dropped and the next one starts.
                    if (this.leftRunOffset <= n5 && this.leftRunOffset < this.settings.textBoxLength) {
                        break;
                    }
                    this.markList.clear();
                    ++this.frozenRows;
                    this.baseOffset &= 0xFFFFFFFF00000000L;
                    break;
                }
            }
            case 6: {
                if (this.defaultVisible) {
                    this.flushPending();
                }
                if (this.currentLine.layoutRuns(this.bitStream, this.dataStream, 6, this.baseOffset, this.endIndex)) {
                    if (this.endRow < this.cacheH.size() - 1) {
                        this.markList.addElement(this.currentLine);
                    }
                    int length = this.currentLine.runs.size();
                    int n15 = 0;
                    while (n15 < length) {
                        this.baseOffset += (long) this.currentLine.runs.elementAt(n15).runLength;
                        ++n15;
                    }
                }
                this.currentHeight += this.currentLine.runLength;
                this.endIndex += this.currentLine.runLength;
                int n17 = this.endRow < this.cacheH.size() - 1 ? this.cacheH.get(this.endRow + 1) : -1;
                if (n17 == this.endIndex) {
                    int length = this.markList.size();
                    // Unlike case 5, any final line is dropped here once more than one line was
                    // collected, whatever its length.
                    if (length > 1) {
                        this.markList.remove(length - 1);
                    }
                    this.baseOffset &= 0xFFFFFFFF00000000L;
                    int n19 = 0;
                    EditableObject object = null;
                    if (this.endRow < this.cacheF.size()) {
                        n19 = this.cacheF.get(this.endRow);
                        object = this.elementLookup.getItemById(Integer.valueOf(n19));
                    }
                    if (object == null || n19 == 0) {
                        this.markList.clear();
                        ++this.endRow;
                        return;
                    }
                    int a2 = object.getType();
                    if (a2 != 7 && a2 != 1 && a2 != 22 && a2 != 28) {
                        this.markList.clear();
                        this.baseOffset &= 0xFFFFFFFF00000000L;
                        ++this.endRow;
                        break;
                    } else {
                        boolean bl3 = a2 == 28;
                        if (bl3) {
                            object.setType(7);
                        }
                        TextObject textObject = (TextObject) object.getTextObject();
                        if (textObject == null) {
                            textObject = new TextObject(this.anchor, 13);
                            object.setTextObject(textObject);
                        }
                        this.prepareTextBoxLines();
                        int size = this.markList.size();
                        int n21 = 0;
                        while (n21 < size) {
                            this.currentLine = this.markList.elementAt(n21);
                            if (bl3 && this.alignModel.getChineseAlignType(this.currentLine.attributes) == 2) {
                                this.alignModel.setChineseAlignType(this.currentLine.attributes, 1);
                            }
                            this.baseOffset = this.commitCursor(this.baseOffset, 6, false);
                            ++n21;
                        }
                        this.baseOffset = this.computeOffsetInBlock(this.baseOffset, 6, false, null);
                        ComposeElement composeElement = new ComposeElement(this.anchor, this.currentAttr, this.currentRow, 0, (short) 350);
                        this.anchor.putElement(23, composeElement);
                        this.baseOffset += 0x100000000L;
                        textObject.setEditingRange(composeElement, null);
                        SimpleAttributeSet simpleAttributeSet = this.createAttributeSet();
                        ContentTypeUtil.applyTextAttributes(this.alignModel, simpleAttributeSet, object.getTextAlignment(), object.getTextDirection());
                        int n22 = this.alignModel.addAttrToElement(composeElement, null, simpleAttributeSet);
                        composeElement.setAttrsID(n22, this.document);
                        this.alignModel.resetAttrMemory();
                        this.currentAttr = this.currentRow = composeElement.getEndRow() + 1;
                        this.markList.clear();
                        this.baseOffset &= 0xFFFFFFFF00000000L;
                        ++this.endRow;
                        this.registerTextBoxRange(6, object.getObjectId(), composeElement.getStartOffset(this.document), composeElement.getEndOffset(this.document));
                        byte by = object.getLayoutType();
                        if (by == 4 || by == 5) {
                            if (this.floatingObjects == null) {
                                this.floatingObjects = new ArrayList<>();
                            }
                            this.floatingObjects.add(object);
                            break;
                        } else {
                            object.setInline(true);
                            break;
                        }
                    }
                }
                // Reached only when the box boundary was not hit. The rule is the same as for text
                // boxes: keep going while inside the box and the story.
                if (this.endIndex <= n17 && this.endIndex < this.settings.headerTextBoxLength) break;
                this.markList.clear();
                ++this.endRow;
                this.baseOffset &= 0xFFFFFFFF00000000L;
                break;
            }
            default:
                return;
        }
        this.currentLine = null;
    }

    private void flushPending() {
        this.defaultVisible = false;
        // Markup is inserted only when defaultHeight is still below defaultFont.
        if (this.defaultHeight < this.defaultFont) {
            this.insertMarkupAt(WpTextUtils.createMarkup(this.document, this.contextReader.sections[this.bitsN], this.defaultHeight, this.defaultFont), this.bitsN, this.position);
        }
    }

    private void loadBullets() {
        // Version 10 and above carry the string table. Older files leave hasBookmarks untouched.
        if (this.settings.version < 10) {
            return;
        }
        Vector<String> vector = new Vector<String>();
        IntArrayList iArray1 = new IntArrayList();
        IntArrayList iArray2 = new IntArrayList();
        IntArrayList iArray3 = new IntArrayList();
        IntArrayList iArray4 = new IntArrayList();
        this.hasBookmarks = this.contextReader.readStringTable(vector, iArray1, iArray2, iArray3, iArray4);
        if (this.hasBookmarks) {
            this.bookmarkCount = vector.size();
            this.bookmarkNames = new String[this.bookmarkCount];
            this.bookmarkStarts = new long[this.bookmarkCount];
            this.annotationEnds = new long[this.bookmarkCount];
            this.bulletX = new int[this.bookmarkCount];
            this.bulletY = new int[this.bookmarkCount];
            this.bookmarkHasName = new boolean[this.bookmarkCount];
            this.bookmarkHasEnd = new boolean[this.bookmarkCount];
            this.annotationKinds = new int[this.bookmarkCount];
            this.bookmarkDone = new boolean[this.bookmarkCount];
            int n = 0;
            // The nine arrays are parallel and indexed by the same table entry n.
            while (n < this.bookmarkCount) {
                this.bookmarkNames[n] = vector.elementAt(n);
                this.bookmarkStarts[n] = iArray1.get(n);
                this.annotationEnds[n] = iArray2.get(n);
                this.bulletX[n] = iArray3.get(n);
                this.bulletY[n] = iArray4.get(n);
                if ("_PictureBullets".equals(this.bookmarkNames[n])) {
                    this.converted = true;
                    this.pictureBulletStart = (int) this.bookmarkStarts[n];
                    this.colWidthTwips = (int) this.annotationEnds[n];
                    // cellTexts is sized only for a range with 0 <= start < end <= endOfSeventh.
                    // For example, start 120 and end 125 give 5 entries.
                    if (this.pictureBulletStart >= 0 && this.colWidthTwips > this.pictureBulletStart
                            && this.colWidthTwips <= this.endOfSeventh) {
                        this.cellTexts = new String[this.colWidthTwips - this.pictureBulletStart];
                    }
                }
                ++n;
            }
            vector.clear();
            iArray1.clear();
            iArray2.clear();
            iArray3.clear();
            iArray4.clear();
        }
    }
}
