/*
 * Turns a word-processing document's character, paragraph, section and table-row formatting into
 * binary property records and packs them into 512-byte pages. Character runs pass through
 * writeParagraphRecord, writeSectionRecord and writeCharFormat into encodeBuffer, and
 * addAttrRecord stores them in tempBuffer pages that writeHeader sends to the writer's charStream.
 * Paragraphs pass through writeListItem, writeRevision and encodeParaAttrs into outputBuffer, and
 * addRecord stores them in buffer2 pages that writeRecords sends to paraStream. Table rows are
 * built by appendRecords into bytePages and laid out by buildFontTable, and section settings go to
 * the BinaryWriter through writeSectionProperties. The first position of each page is kept, so
 * getCharRuns and getParaRuns return the page tables once popStackY and popStackAi have added the
 * final end; clear closes both writers and must come last.
 */
package emo.fc.d.charfmt;

import emo.fc.util.ExceptionLogger;
import app.doors.DoorsDocument;
import app.doors.IntHashtable2;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import java.util.Stack;
import java.util.Vector;
import emo.commonkit.font.FontFileParseKit;
import emo.fc.para.CellUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.PageSetup;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
import emo.simpletext.model.AttributeUtils;
import java.util.Arrays;
import emo.style.TextStyle;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.interfacekit.table.TableUtils;
import java.util.Calendar;
import emo.doc.model.AttributeSet2; // the paragraph attribute sets encodeParaAttrs is given (was LayoutBlockAttribute)
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import app.table.model.TableModel;
import emo.commonkit.font.FontDescriptor;
import emo.style.TextStyle; // the cell style that TableCursor.cellAt gives (was CellStyle)
import java.io.IOException;
import emo.book.model.BaseTableView;
import emo.commonkit.FillAttrKit;
import emo.interfacekit.lookup.PackedTable;
import emo.ole.convert.PageSettings;
import com.android.a.a.g;

public class CharFormatEncoder
{
    /**
     * Paragraph that getRangeFontSize passes along with footerRun to the two-argument attribute
     * reads; the caller sets it before encodeParaAttrs needs a size for an indent given in
     * characters.
     */
    protected Paragraph headerRun;

    /**
     * Attribute set that writeSectionRecord diffs a style revision against, and that writeListItem
     * copies as the starting point of a kind 14 paragraph.
     */
    protected AttributeSet2 baseAttributes;

    /**
     * Run whose size, zoom and attribute -293 getRangeFontSize reads inside headerRun; those
     * values convert hanging and first-line indents given in characters.
     */
    protected Paragraph footerRun;

    /**
     * Exclusive upper bound for based-on style indices: a run whose based-on index is not below it
     * gets no style reference in writeCharFormat, and the chain walk stops at such an index.
     */
    protected int lineCount;

    /**
     * Set to true by writeCharFormat each time it writes a language value; nothing in this class
     * sets it back to false.
     */
    protected boolean inLayout;

    /**
     * Counter behind the ids of fixed-width text adjustment; adjacent runs with the same width
     * share one id, and a run without adjustment moves it on.
     */
    protected int adjustIndex;

    /**
     * Width of the previous adjusted run, or 0 after a run without adjustment, so that the next
     * adjusted run always takes a fresh id.
     */
    protected int lastAdjustWidth;

    /**
     * Id counter for double-line runs that carry no explicit id; every run without double-line
     * advances it so the next group gets a different id.
     */
    protected int doublelineIndex;

    /**
     * writeSectionProperties stores the writer's character position after section index at index +
     * 1, so the array needs at least index + 2 slots when that method runs.
     */
    protected int[] lineOffsets;

    /**
     * writeSectionProperties stores layoutCursor here at index before patchLength advances it.
     */
    protected int[] offsetsB;

    /**
     * Short diagonal-border records of the row being built; entry i pairs with entry i of
     * pairBufferList and the two are joined in that order.
     */
    Vector<byte[]> bufferList;

    /**
     * Nine-byte cell margin records collected by buildFontTable, one for each margin that differs
     * from the row defaults.
     */
    Vector<byte[]> fkpBlocks;

    /**
     * Ten bytes of shading per cell of the row; bufferB holds the same bytes except that a cell
     * without a usable fill is written as -1, -1, 65535 there.
     */
    private byte[] bufferA;

    private byte[] bufferB;

    /**
     * Used length of bufferA and bufferB: 10 bytes per cell, so 3 cells use 30.
     */
    private int bufferLength;

    /**
     * Top border colours of the row: a 3-byte header and 4 bytes per cell. charBuffer,
     * lineColorBuffer and fontBuffer hold the other three sides with the same layout.
     */
    private byte[] chpBuffer;

    private byte[] charBuffer;

    private byte[] lineColorBuffer;

    private byte[] fontBuffer;

    /**
     * Byte length of each of the four border colour records: 3 + 4 per cell, so 15 for 3 cells.
     */
    private int fontCount;

    /**
     * Set when any cell of the row has an effect-2 fill, which makes buildFontTable write the
     * shading records for the whole row.
     */
    private boolean hasExtendedData;

    /**
     * Running total of the variable-size parts of the row record, used only to size outputBuffer.
     */
    private int limit;

    /**
     * Section grid attributes stored by writeSectionProperties; getGridLineSpan reads them to
     * convert spacing given in lines.
     */
    private short[] charStyles;

    /**
     * Position handed to the writer's patchLength at the end of each section and replaced by its
     * result; the previous value goes to offsetsB.
     */
    private long layoutCursor;

    /**
     * Row header and per-cell layout: 7 bytes plus 22 per cell. The array is kept between rows and
     * replaced only when a row needs more.
     */
    private byte[] headerBuffer;

    /**
     * Used length of headerBuffer for the current row, 7 + 22 per cell.
     */
    private int headerSize;

    /**
     * Length of the properties the last paragraph or row encode left in outputBuffer; addRecord
     * copies exactly this many bytes into the page, so it must be set before addRecord or
     * appendRun.
     */
    protected int baseOffset;

    /**
     * Length of the character properties the last encode left in encodeBuffer; 0 when the run has
     * none or encoding threw.
     */
    protected int lastResult;

    /**
     * Font name a type 9 run is written with instead of its own, and the font of a kind 6 section
     * record.
     */
    protected String fontName;

    /**
     * Four-byte value that writeSectionRecord writes after code 27139 for kinds 2, 3, 5, 7 and 13.
     */
    protected int baseCode;

    /**
     * Colour written for runs of type 4 instead of their own; null writes colour index 0 and 0xff.
     */
    protected com.android.a.a.g fontColor;

    /**
     * Font size used for runs of type 8, 9 and 12 when positive; doubled and rounded, so 12 writes
     * 24.
     */
    protected float indentScale;

    /**
     * For type 9 runs it makes fontName the Asian font too; for types 8 and 9 it writes the 0x286f
     * flag as 1.
     */
    protected boolean asianFontFlag;

    /**
     * When set, every type 8 run gets the fixed position value -4.
     */
    protected boolean dirty;

    protected String label;

    /**
     * Zoom used for type 9 runs when positive, written times 100, so 0.5 writes 50.
     */
    protected float charZoomRatio;

    /**
     * Position for type 13 runs when not 0; it is doubled and negated, so 3 writes -6.
     */
    protected float positionOffset;

    /**
     * Two-byte value written after the font id in a kind 6 section record.
     */
    protected int codeOffset;

    /**
     * The fourteen record groups of the current row, filled by appendRecords; buildFontTable skips
     * null groups, but groups 3, 4 and 6 are read without a check and are filled on every call.
     */
    protected byte[][] bytePages;

    /**
     * Saved bytePages of the enclosing row, pushed when appendRecords runs at table depth above
     * one.
     */
    protected Stack<byte[][]> bufferStack;

    /**
     * Sum of the lengths of the groups in bytePages that buildFontTable counts toward the row
     * size; group 10 is not included.
     */
    protected int depth;

    /**
     * Saved depth values, pushed together with bufferStack.
     */
    protected Stack<Integer> indexStack;

    /**
     * Frame settings used for every paragraph while pageBreak is false, instead of the paragraph's
     * own.
     */
    protected emo.wp.model.PageSetup docModel;

    protected boolean pageBreak;

    /**
     * When set, Chinese alignment type 1 is written as 2.
     */
    protected boolean chineseAlignEnabled;

    /**
     * When set, every run gets code 0x085a with 0x81; cached runs are reused only when this flag
     * matches the one they were stored with.
     */
    protected boolean finished;

    /**
     * Reference attributes set by the caller: writeParagraphRecord compares a run's character
     * attributes with it and writeListItem passes it to writeRevision as the previous paragraph.
     */
    protected AttributeSet2 currentSegment;

    protected int auxIndex;

    protected AttributeSet2 auxAttributes;

    // 默认属性集（从默认属性初始化）
    protected emo.simpletext.model.SimpleAttributeSet defaultStyle = new emo.simpletext
            .model.SimpleAttributeSet(emo.doc.attr.common.DefaultAttrs.defaultAttributes);

    /**
     * Next free style id given to based-on styles above 10 and to numbered chain styles; it starts
     * at 15 and only grows.
     */
    protected int flags = 0x0f;

    /**
     * Style index to the id written for it: indices up to 10 keep their number, higher ones get
     * the next flags value when first seen.
     */
    protected IntHashtable2 pageLines = new IntHashtable2(24);

    /**
     * Based-on style indices 1 to 9 seen by writeCharFormat, plus every index writeRevision
     * caches; these take their ids from levelIdMap.
     */
    protected emo.style.IntArrayList intStackG = new emo.style.IntArrayList();

    /**
     * Ids given to the indices in intStackG and to the not yet numbered styles on their based-on
     * chains.
     */
    protected IntHashtable2 levelIdMap = new IntHashtable2(24);

    /**
     * Cache of based-on style attribute sets by style index, filled on first use by
     * writeCharFormat and writeRevision.
     */
    protected IntHashtable2 basedStyleMap = new IntHashtable2(24);

    private emo.style.IntArrayList attrList = new emo.style.IntArrayList(); // 属性列表

    /**
     * Bracket type of the last double-line run without explicit id; it starts at -1 so the first
     * such run always takes a new id.
     */
    protected int currentPage = -1;

    private WPDocument document;

    /**
     * Receives the section settings directly and the character and paragraph pages through its
     * charStream and paraStream.
     */
    private BinaryWriter writer;

    /**
     * Gets the note settings of the first section from writeFootnotes and the binding line
     * position from writeSectionProperties; clear closes it.
     */
    private BinaryRecordWriter bindingSetup;

    private TableWriter context; // 上下文对象

    private AttributeStyleManager attrReader; // 属性读取器

    // Doors文档辅助对象
    private DoorsDocument doorsHelper;

    private byte[] tempBuffer; // 临时字节数组，大小512

    /**
     * Runs whose properties are already stored in the open character page, searched by
     * writeParagraphRecord for reuse; a null entry is a run written with no properties.
     */
    private Vector<Paragraph> elementStack; // 段落对象列表

    /**
     * Offset byte (block offset halved) of each elementStack entry, so a reused run points at the
     * stored block.
     */
    private emo.style.IntArrayList runPositions;

    /**
     * First position of each character page and, after popStackY, the end of the last run;
     * getCharRuns returns it.
     */
    private emo.style.IntArrayList runSizes;

    /**
     * End position of each run in the open character page, in order; writeHeader writes them after
     * the page start.
     */
    private emo.style.IntArrayList runFlags;

    /**
     * Offset byte of each run in the open character page; writeHeader writes one byte each after
     * the positions.
     */
    private emo.style.IntArrayList sizePositions;

    /**
     * currentKind at the time each cached run was stored; a cached run is reused only when it
     * equals the current value.
     */
    private emo.style.IntArrayList flagPositions;

    /**
     * finished at the time each cached run was stored, the second condition for reuse.
     */
    private Vector<Boolean> flagList;

    /**
     * Character properties of the current run, written by writeSectionRecord or buildCharProps;
     * lastResult gives their length.
     */
    protected byte[] encodeBuffer;

    /**
     * Bytes used in the open paragraph page; reset2 starts it at 6 and addRecord writes the page
     * out as soon as it would pass 512.
     */
    private int byteCount;

    /**
     * Start of the lowest property block in the open paragraph page; blocks are placed downwards
     * starting at 510.
     */
    private int bufferLimit;

    /**
     * The open 512-byte paragraph page.
     */
    private byte[] buffer2;

    /**
     * Paragraphs whose properties are stored in the open paragraph page; writeListItem reuses a
     * block when a paragraph's attributes match one of them.
     */
    private Vector<Paragraph> pendingElements;

    /**
     * Offset byte of each pendingElements entry.
     */
    private emo.style.IntArrayList auxTable;

    /**
     * First position of each paragraph page and, after popStackAi, the last end; getParaRuns
     * returns it.
     */
    private emo.style.IntArrayList cacheB;

    /**
     * End position of each paragraph in the open paragraph page, written by writeRecords.
     */
    private emo.style.IntArrayList cacheC;

    /**
     * Offset byte of each paragraph in the open page, written one per 13-byte entry by
     * writeRecords.
     */
    private emo.style.IntArrayList cacheD;

    /**
     * Paragraph or row properties being encoded; buildFontTable replaces it with a larger array
     * when a row needs more than it holds.
     */
    protected byte[] outputBuffer;

    // 字体名称列表
    private Vector<String> fontNames;

    // 字体对象列表，与字体名称列表一一对应
    private Vector<emo.commonkit.font.FontDescriptor> fontList;

    /**
     * 构造函数，初始化字符格式编码器的所有数据结构。
     *
     * @param document WPDocument文档对象
     * @param writer BinaryWriter写入器
     * @param bindingSetup BinaryRecordWriter对象
     * @param context TableWriter写入上下文
     */
    public CharFormatEncoder(WPDocument document, BinaryWriter writer,
                             BinaryRecordWriter bindingSetup, TableWriter context)
    {
        // ==================== 基础组件注入 ====================
        // 保存文档对象引用
        this.document = document;

        // 保存二进制写入器引用
        this.writer = writer;

        this.bindingSetup = bindingSetup;

        // 保存写入上下文引用
        this.context = context;

        // 获取属性样式管理器
        this.attrReader = (AttributeStyleManager) document
                .getAttributeStyleManager();

        // 获取Doors文档辅助对象
        this.doorsHelper = context.context; // choice: the Doors document the table writer keeps (TableWriter.context, set from the book before writeDocument)

        // ==================== 缓冲区初始化 ====================
        this.bitCount = 0; // piece 1's tempStart/tempEnd slots

        // bitCount stays 0 so the first writeParagraphRecord call opens a page through reset; the
        // free-space pointer starts at byte 511 because property blocks are stacked from the end
        // of the page towards its start.
        this.bitIndex = 511;

        // 临时字节缓冲区（512字节）
        this.tempBuffer = new byte[512];

        // Bookkeeping lists of the open character page; reset empties all of them except runSizes,
        // which keeps one start position per page.
        this.elementStack = new Vector<Paragraph>();

        this.runPositions = new emo.style.IntArrayList();

        this.runSizes = new emo.style.IntArrayList();

        this.runFlags = new emo.style.IntArrayList();

        this.sizePositions = new emo.style.IntArrayList();

        this.flagPositions = new emo.style.IntArrayList();

        this.flagList = new Vector<Boolean>();

        // 编码字节缓冲区（512字节）
        this.encodeBuffer = new byte[512];

        // 当前编码缓冲区长度
        this.byteCount = 0;

        // The paragraph page's free-space pointer starts at 510; byteCount stays 0 so the first
        // writeListItem call opens the page through reset2.
        this.bufferLimit = 510;

        // 第二个缓冲区（512字节）
        this.buffer2 = new byte[512];

        // Bookkeeping lists of the open paragraph page; reset2 empties all of them except cacheB,
        // which keeps one start position per page.
        this.pendingElements = new Vector<Paragraph>();

        this.auxTable = new emo.style.IntArrayList();

        this.cacheB = new emo.style.IntArrayList();

        this.cacheC = new emo.style.IntArrayList();

        this.cacheD = new emo.style.IntArrayList();

        // 输出缓冲区（512字节）
        this.outputBuffer = new byte[512];

        // ==================== 字体信息初始化 ====================
        // 字体名称向量
        this.fontNames = new Vector<String>();

        // 字体列表向量（FontDescriptor对象）
        this.fontList = new Vector<emo.commonkit.font.FontDescriptor>();

        // 预先登记 fontNames[2] 这一字体
        this.fontNames.addElement(emo.ebeans.ThemeColors.fontNames[2]);

        // 添加对应的字体描述符
        this.fontList.addElement(emo.fc.para.CellUtil.getFontOrDefault(
                this.doorsHelper, emo.ebeans.ThemeColors.fontNames[2]));
    }
    /**
     * Double-line ids given explicitly in the document; generated ids skip these values so the two
     * kinds never collide.
     */
    private IntArrayList doublelineIdSet = new IntArrayList();

    // Writes the character property modifiers of cur that differ from ref (or from its based style) into encodeBuffer at pos; returns the new position.
    private int writeCharFormat(AttributeSet2 cur, final AttributeSet2 ref, final int runType, int pos, final boolean forceWrite, boolean keepAdjustCount) {
        // Both sets are read as flat attribute arrays. Each block below writes only when cbv holds
        // its key, so an attribute missing from cur leaves whatever ref gives unchanged.
        final short[] cbv = cur.getAttributes(document);
        final short[] rbv = ref.getAttributes(document);
        // A highlight colour with no colour-table index is written as the fixed value 7.
        if (AttributeTextBuilder.containsAttrSafe(cbv, -287)) {
            int code = CellUtil.indexOfBorderStyle(attrReader.getHighlightColor(cur));
            if (code > -1) {
                pos = putShort(encodeBuffer, pos, 10764);
                pos = putByte(encodeBuffer, pos, code);
            } else {
                pos = putShort(encodeBuffer, pos, 10764);
                pos = putByte(encodeBuffer, pos, 7);
            }
        }
        // emphVaild becomes true only for emphasis types 2 and 3, and later forces the fixed
        // language value; the based-on style fields stay unset unless the block below finds a
        // usable index.
        boolean emphVaild = false;
        boolean basedStyleFlag = false;
        short[] baseValue = null;
        AttributeSet2 basedStyle = null;
        int basedIndex;
        // A based-on style is looked up only for runs other than type 10 with key -307 and an
        // index from 0 to lineCount - 1. When found, the toggles below compare against it instead
        // of ref.
        if (runType != 10
                && AttributeTextBuilder.containsAttrSafe(cbv, -307) && (basedIndex = attrReader.getBasedStyle(cur)) > -1 && basedIndex < lineCount) {
            // First use caches the set and records the id it will be written with.
            basedStyle = (AttributeSet2) basedStyleMap.get(basedIndex);
            if (basedStyle == null) {
                basedStyle = new SimpleAttributeSet(attrReader.getStyle(basedIndex));
                basedStyleMap.put(basedIndex, basedStyle);
                // Indices up to 10 keep their own number; higher ones take the next free id. With
                // flags at 15, style 12 and then style 20 are written as 15 and 16.
                pageLines.put(basedIndex, basedIndex > 0xa ? flags++ : basedIndex);
                if (basedIndex > 0 && basedIndex < 0xa) {
                    intStackG.append(basedIndex);
                }
            }
            baseValue = basedStyle.getAttributes(document);
            // Indices 1 to 9 take their id from levelIdMap rather than from pageLines.
            if (intStackG.contains(basedIndex)) {
                Integer obj = (Integer) levelIdMap.get(basedIndex);
                // First use hands out ids up the based-on chain before the index itself. With
                // flags at 15, style 3 based on style 2 gives style 2 id 15 and style 3 id 16,
                // leaving flags at 17.
                if (obj == null) {
                    // give the not yet numbered styles of the based-on chain their own ids first
                    AttributeSet2 tekLvl = basedStyle;
                    while (tekLvl != null && AttributeTextBuilder.hasAttribute(tekLvl, -307, document)) {
                        final int level = attrReader.getBasedStyle(tekLvl);
                        // The walk stops at an index outside 1 to lineCount - 1, at the starting
                        // index, at one already numbered, or when the next style is not cached
                        // yet.
                        if (level > 0 && level < lineCount && level != basedIndex && levelIdMap.get(level) == null) {
                            levelIdMap.put(level, flags++);
                            tekLvl = (AttributeSet2) basedStyleMap.get(level);
                        } else
                            break;
                    }
                    levelIdMap.put(basedIndex, flags);
                    basedIndex = flags;
                    flags++;
                } else
                    basedIndex = obj.intValue();
            } else {
                // Any other index uses the id pageLines recorded when it was cached.
                Integer obj = (Integer) pageLines.get(basedIndex);
                if (obj != null)
                    basedIndex = obj.intValue();
            }
            basedStyleFlag = true;
            pos = putShort(encodeBuffer, pos, 0x4a30);
            pos = putShort(encodeBuffer, pos, basedIndex);
        }


        if (AttributeTextBuilder.containsAttrSafe(cbv, -279)) {
            // Types 2 and 3 are written one lower, so 3 writes 2; all other values are written as
            // read.
            int sm = attrReader.hasEmphasisMark(cur);
            if (sm == 2 || sm == 3) {
                sm--;
                emphVaild = true;
            } else {
                emphVaild = false;
            }
            pos = putShort(encodeBuffer, pos, 0x2a34);
            pos = putByte(encodeBuffer, pos, sm);
        }

        if (AttributeTextBuilder.containsAttrSafe(cbv, -306)) {
            // The base is the based-on style when it holds the key, otherwise ref. A difference
            // writes 0x81; an equal value is written explicitly as 1 or 0 only with forceWrite,
            // which writeSectionRecord turns on after a style revision.
            boolean baseP = basedStyleFlag
                    && AttributeTextBuilder.containsAttrSafe(baseValue, -306) ?
                    attrReader.isBold(basedStyle) :
                    attrReader.isBold(ref);
            boolean currentP = attrReader.isBold(cur);
            if (baseP != currentP) {
                pos = putShort(encodeBuffer, pos, 2101);
                pos = putByte(encodeBuffer, pos, 0x81);
            } else if (forceWrite) {
                pos = putShort(encodeBuffer, pos, 2101);
                pos = putByte(encodeBuffer, pos, currentP ? 1 : 0);
            }
        }


        // Italic follows the same rule as bold.
        if (AttributeTextBuilder.containsAttrSafe(cbv, -305)) {
            boolean baseP = basedStyleFlag
                    && AttributeTextBuilder.containsAttrSafe(baseValue, -305) ?
                    attrReader.isItalic(basedStyle) :
                    attrReader.isItalic(ref);
            boolean currentP = attrReader.isItalic(cur);
            if (baseP != currentP) {
                pos = putShort(encodeBuffer, pos, 2102);
                pos = putByte(encodeBuffer, pos, 0x81);
            } else if (forceWrite) {
                pos = putShort(encodeBuffer, pos, 2102);
                pos = putByte(encodeBuffer, pos, currentP ? 1 : 0);
            }
        }

        // Strike type 1 stands for code 2103, written with 0x81, and type 2 for code 10835,
        // written explicitly as 1. The base's code is undone in the same way: 2103 with 0x81,
        // 10835 with 0. Cur 1 over base 2 writes 2103 = 0x81 and 10835 = 0.
        if (AttributeTextBuilder.containsAttrSafe(cbv, -298)) {
            int sm = attrReader.getStrikeType(cur);
            if (sm == 1) {
                if (basedStyleFlag && AttributeTextBuilder.containsAttrSafe(baseValue, -298)) {
                    int sm_b = attrReader.getStrikeType(basedStyle);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2103);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 10835);
                        pos = putByte(encodeBuffer, pos, 0);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2103);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else if (AttributeTextBuilder.containsAttrSafe(rbv, -298)) {
                    int sm_b = attrReader.getStrikeType(ref);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2103);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 10835);
                        pos = putByte(encodeBuffer, pos, 0);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2103);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else {
                    pos = putShort(encodeBuffer, pos, 2103);
                    pos = putByte(encodeBuffer, pos, 0x81);
                }
            } else if (sm == 2) {
                if (basedStyleFlag && AttributeTextBuilder.containsAttrSafe(baseValue, -298)) {
                    int base_sm = attrReader.getStrikeType(basedStyle);
                    if (base_sm == 1) {
                        pos = putShort(encodeBuffer, pos, 2103);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 10835);
                        pos = putByte(encodeBuffer, pos, 1);
                    } else if (base_sm == 0) {
                        pos = putShort(encodeBuffer, pos, 10835);
                        pos = putByte(encodeBuffer, pos, 1);
                    }
                } else if (AttributeTextBuilder.containsAttrSafe(rbv, -298)) {
                    int base_sm = attrReader.getStrikeType(ref);
                    if (base_sm == 1) {
                        pos = putShort(encodeBuffer, pos, 2103);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 10835);
                        pos = putByte(encodeBuffer, pos, 1);
                    } else if (base_sm == 0) {
                        pos = putShort(encodeBuffer, pos, 10835);
                        pos = putByte(encodeBuffer, pos, 1);
                    }
                } else {
                    pos = putShort(encodeBuffer, pos, 10835);
                    pos = putByte(encodeBuffer, pos, 1);
                }
            } else {
                // Any other type only undoes what the base had; when neither the based-on style
                // nor ref holds the key, nothing is written.
                if (basedStyleFlag && AttributeTextBuilder.containsAttrSafe(baseValue, -298)) {
                    int sm_b = attrReader.getStrikeType(basedStyle);
                    if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2103);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 10835);
                        pos = putByte(encodeBuffer, pos, 0);
                    }
                } else if (AttributeTextBuilder.containsAttrSafe(rbv, -298)) {
                    int sm_b = attrReader.getStrikeType(ref);
                    if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2103);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 10835);
                        pos = putByte(encodeBuffer, pos, 0);
                    }
                }
            }
        }

        // Each decorate type stands for a set of codes: 2 {2104}, 1 {2105}, 3 {2104, 2105}, 8
        // {2132}, 4 {2136}, any other none. Every code in exactly one of the two sets, cur's and
        // the base's, is written with 0x81, so cur 3 over base 8 writes 2104, 2105 and 2132.
        if (AttributeTextBuilder.containsAttrSafe(cbv, -296)) {
            int sm = attrReader.getDecorateType(cur);
            // For type 2 a base type outside 0, 1, 2, 3, 4 and 8 writes nothing; with no base
            // holding the key the base counts as type 0.
            if (sm == 2) {
                if (basedStyleFlag && AttributeTextBuilder.containsAttrSafe(baseValue, -296)) {
                    int sm_b = attrReader.getDecorateType(basedStyle);
                    if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 3) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);

                    } else if (sm_b == 8) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 4) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else if (AttributeTextBuilder.containsAttrSafe(rbv, -296)) {
                    int sm_b = attrReader.getDecorateType(ref);
                    if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 3) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 8) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 4) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else {
                    pos = putShort(encodeBuffer, pos, 2104);
                    pos = putByte(encodeBuffer, pos, 0x81);
                }
            } else if (sm == 1) {
                if (basedStyleFlag && AttributeTextBuilder.containsAttrSafe(baseValue, -296)) {
                    int sm_b = attrReader.getDecorateType(basedStyle);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 3) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);

                    } else if (sm_b == 8) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 4) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else if (AttributeTextBuilder.containsAttrSafe(rbv, -296)) {
                    int sm_b = attrReader.getDecorateType(ref);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 3) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 8) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 4) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else {
                    pos = putShort(encodeBuffer, pos, 2105);
                    pos = putByte(encodeBuffer, pos, 0x81);
                }
            } else if (sm == 3) {
                if (basedStyleFlag && AttributeTextBuilder.containsAttrSafe(baseValue, -296)) {
                    int sm_b = attrReader.getDecorateType(basedStyle);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);


                    } else if (sm_b == 8) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);

                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 4) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);

                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);

                    }
                } else if (AttributeTextBuilder.containsAttrSafe(rbv, -296)) {
                    int sm_b = attrReader.getDecorateType(ref);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 8) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);

                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 4) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);

                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);

                    }
                } else {
                    pos = putShort(encodeBuffer, pos, 2104);
                    pos = putByte(encodeBuffer, pos, 0x81);
                    pos = putShort(encodeBuffer, pos, 2105);
                    pos = putByte(encodeBuffer, pos, 0x81);
                }
            } else if (sm == 8) {

                if (basedStyleFlag && AttributeTextBuilder.containsAttrSafe(baseValue, -296)) {
                    int sm_b = attrReader.getDecorateType(basedStyle);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 3) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 4) {
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);

                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);

                    }
                } else if (AttributeTextBuilder.containsAttrSafe(rbv, -296)) {
                    int sm_b = attrReader.getDecorateType(ref);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 3) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);

                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 4) {
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);

                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);

                    }
                } else {

                    pos = putShort(encodeBuffer, pos, 2132);
                    pos = putByte(encodeBuffer, pos, 0x81);
                }
            } else if (sm == 4) {

                if (basedStyleFlag && AttributeTextBuilder.containsAttrSafe(baseValue, -296)) {
                    int sm_b = attrReader.getDecorateType(basedStyle);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 3) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);

                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 8) {
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);

                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else if (AttributeTextBuilder.containsAttrSafe(rbv, -296)) {
                    int sm_b = attrReader.getDecorateType(ref);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 3) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);

                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 8) {
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);

                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else {
                    pos = putShort(encodeBuffer, pos, 2136);
                    pos = putByte(encodeBuffer, pos, 0x81);
                }
            } else {
                // Any other type has an empty set, so only the base's codes are written; without a
                // base nothing is.
                if (basedStyleFlag && AttributeTextBuilder.containsAttrSafe(baseValue, -296)) {
                    int sm_b = attrReader.getDecorateType(basedStyle);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 3) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 8) {
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 4) {
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else if (AttributeTextBuilder.containsAttrSafe(rbv, -296)) {
                    int sm_b = attrReader.getDecorateType(ref);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 3) {
                        pos = putShort(encodeBuffer, pos, 2104);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2105);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 8) {
                        pos = putShort(encodeBuffer, pos, 2132);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 4) {
                        pos = putShort(encodeBuffer, pos, 2136);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                }
            }
        }

        // Caps types follow the decorate rule with 1 {2106} and 2 {2107}: cur 2 over base 1 writes
        // both codes with 0x81, cur 2 over base 0 only 2107.
        if (AttributeTextBuilder.containsAttrSafe(cbv, -295)) {
            int sm = attrReader.getCapsType(cur);
            if (sm == 1) {
                if (basedStyleFlag && AttributeTextBuilder.containsAttrSafe(baseValue, -295)) {
                    int sm_b = attrReader.getCapsType(basedStyle);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2106);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2107);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2106);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else if (AttributeTextBuilder.containsAttrSafe(rbv, -295)) {
                    int sm_b = attrReader.getCapsType(ref);
                    if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2106);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2107);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2106);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else {
                    pos = putShort(encodeBuffer, pos, 2106);
                    pos = putByte(encodeBuffer, pos, 0x81);
                }
            } else if (sm == 2) {
                if (basedStyleFlag && AttributeTextBuilder.containsAttrSafe(baseValue, -295)) {
                    int sm_b = attrReader.getCapsType(basedStyle);
                    if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2106);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2107);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2107);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else if (AttributeTextBuilder.containsAttrSafe(rbv, -295)) {
                    int sm_b = attrReader.getCapsType(ref);
                    if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2106);
                        pos = putByte(encodeBuffer, pos, 0x81);
                        pos = putShort(encodeBuffer, pos, 2107);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 0) {
                        pos = putShort(encodeBuffer, pos, 2107);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else {
                    pos = putShort(encodeBuffer, pos, 2107);
                    pos = putByte(encodeBuffer, pos, 0x81);
                }
            } else {
                // Any other caps type only undoes what the base had.
                if (basedStyleFlag && AttributeTextBuilder.containsAttrSafe(baseValue, -295)) {
                    int sm_b = attrReader.getCapsType(basedStyle);
                    if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2106);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2107);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                } else if (AttributeTextBuilder.containsAttrSafe(rbv, -295)) {
                    int sm_b = attrReader.getCapsType(ref);
                    if (sm_b == 1) {
                        pos = putShort(encodeBuffer, pos, 2106);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    } else if (sm_b == 2) {
                        pos = putShort(encodeBuffer, pos, 2107);
                        pos = putByte(encodeBuffer, pos, 0x81);
                    }
                }
            }
        }

        // Hidden text writes only a difference; unlike bold, forceWrite adds nothing here.
        if (AttributeTextBuilder.containsAttrSafe(cbv, -294)) {
            boolean baseP = basedStyleFlag
                    && AttributeTextBuilder.containsAttrSafe(baseValue, -294) ?
                    attrReader.isHidden(basedStyle) :
                    attrReader.isHidden(ref);
            boolean currentP = attrReader.isHidden(cur);
            if (baseP != currentP) {
                pos = putShort(encodeBuffer, pos, 2108);
                pos = putByte(encodeBuffer, pos, 0x81);
            }
        }
        if (AttributeTextBuilder.containsAttrSafe(cbv, -301)) {
            int style = attrReader.getUnderlineType(cur);
            // The written value is the idMap entry for the type, not the type itself; a type
            // outside the table writes nothing.
            if (style >= 0 && style < DocFormatConstants.idMap.length) {
                pos = putShort(encodeBuffer, pos, 0x2a3e);
                pos = putByte(encodeBuffer, pos, DocFormatConstants.idMap[style]);
            }
        }

        if (AttributeTextBuilder.containsAttrSafe(cbv, -293)) {
            // Spacing is points times 20, negated for type 2: 1.5 pt writes 30, or -30 for type 2.
            int space = (int) (attrReader.getCharSpace(cur) * 20f);
            space = (attrReader.getCharSpaceType(cur) == 2) ? -space : space;
            pos = putShort(encodeBuffer, pos, 0x8840);
            pos = putShort(encodeBuffer, pos, space);
        }

        // Types 8, 9 and 12 take the size from indentScale when positive, otherwise the run's key
        // -304 is used. The size is doubled and rounded: 10.5 writes 21.
        if ((runType == 9 || runType == 8 || runType == 12)
                && indentScale > 0)
        {
            pos = putShort(encodeBuffer, pos, 0x4a43);
            pos = putShort(encodeBuffer, pos, Math.round(2 * indentScale));
        } else if (AttributeTextBuilder.containsAttrSafe(cbv, -304)) {
            pos = putShort(encodeBuffer, pos, 0x4a43);
            pos = putShort(encodeBuffer, pos, Math.round(2 * attrReader.getFontSize(cur)));
        }

        // Position priority: type 8 with dirty writes -4, then type 13 with a non-zero
        // positionOffset, then the run's key -292 doubled and negated for type 2, so 3 pt of type
        // 2 writes -6.
        if (runType == 8 && dirty) {
            pos = putShort(encodeBuffer, pos, 0x4845);
            pos = putShort(encodeBuffer, pos, -4);
        } else if (runType == 13 && positionOffset != 0) {
            pos = putShort(encodeBuffer, pos, 0x4845);
            pos = putShort(encodeBuffer, pos, -(int) (2 * positionOffset));
        } else if (AttributeTextBuilder.containsAttrSafe(cbv, -292))
        {
            int cp = (int) (2 * attrReader.getCharPosition(cur));
            cp = (attrReader.getCharPositionType(cur) == 2) ? -cp : cp;
            pos = putShort(encodeBuffer, pos, 0x4845);
            pos = putShort(encodeBuffer, pos, cp);
        }

        if (AttributeTextBuilder.containsAttrSafe(cbv, -297)) {
            pos = putShort(encodeBuffer, pos, 0x2a48);
            pos = putByte(encodeBuffer, pos, attrReader.getScriptType(cur));
        }

        if (AttributeTextBuilder.containsAttrSafe(cbv, -288)) {
            pos = putShort(encodeBuffer, pos, 0x484b);
            pos = putShort(encodeBuffer, pos, (int) (2 * attrReader.getAutoSpaceFontSize(cur)));
        }

        boolean cjkFont = false;
        // Type 9 runs use fontName. Both ids are written with the same font number unless
        // FontFileParseKit.isCJKFont accepts the name, in which case only 0x4a4f is.
        if (runType == 9) {
            int fid = registerFont(fontName);
            pos = putShort(encodeBuffer, pos, 0x4a4f);
            pos = putShort(encodeBuffer, pos, fid);
            cjkFont = FontFileParseKit.isCJKFont(fontName);
            if (!cjkFont) {
                pos = putShort(encodeBuffer, pos, 0x4a51);
                pos = putShort(encodeBuffer, pos, fid);
            }
        } else if (AttributeTextBuilder.containsAttrSafe(cbv, 106))
        {
            String name = attrReader.getLatinNameForFC(cur);
            int fid = registerFont(name);
            pos = putShort(encodeBuffer, pos, 0x4a4f);
            pos = putShort(encodeBuffer, pos, fid);
            // cjkFont holds only when the Latin name equals the Asian name (cur's key 107, or
            // ref's when cur lacks it) and isCJKFont accepts it; the same flag later decides the
            // 0x286f value.
            String other = AttributeTextBuilder.containsAttrSafe(cbv, 107) ? attrReader.getAsiaNameForFC(cur) : attrReader.getAsiaNameForFC(ref);

            cjkFont = name.equals(other) && FontFileParseKit.isCJKFont(name);
            if (!cjkFont) {
                pos = putShort(encodeBuffer, pos, 0x4a51);
                pos = putShort(encodeBuffer, pos, fid);
            }
        }

        // The Asian font id: fontName for type 9 runs with asianFontFlag, otherwise cur's key 107;
        // registerFont turns either name into its table index.
        if (runType == 9 && asianFontFlag) {
            pos = putShort(encodeBuffer, pos, 0x4a50);
            pos = putShort(encodeBuffer, pos, registerFont(fontName));
        } else if (AttributeTextBuilder.containsAttrSafe(cbv, 107)) {
            pos = putShort(encodeBuffer, pos, 0x4a50);
            pos = putShort(encodeBuffer, pos, registerFont(attrReader.getAsiaNameForFC(cur)));
        }

        // Zoom is written times 100; a positive charZoomRatio on type 9 runs wins over the run's
        // key -290, so 0.9 writes 90.
        if (runType == 9 && charZoomRatio > 0) {
            pos = putShort(encodeBuffer, pos, 0x4852);
            pos = putShort(encodeBuffer, pos, (int) (100 * charZoomRatio));
        } else if (AttributeTextBuilder.containsAttrSafe(cbv, -290)) {
            pos = putShort(encodeBuffer, pos, 0x4852);
            pos = putShort(encodeBuffer, pos, (int) (100 * attrReader.getCharZoom(cur)));
        }

        // Written for every run while finished is set, and for type 0 runs whose bidi-joint value
        // is 1.
        if (finished
                || runType == 0 && AttributeTextBuilder.containsAttrSafe(cbv, -145) && attrReader.getTextBidiJoint(cur) == 1) {
            pos = putShort(encodeBuffer, pos, 0x085a);
            pos = putByte(encodeBuffer, pos, 0x81);
        }

        if (AttributeTextBuilder.containsAttrSafe(cbv, -284)) {
            // Bold and italic for complex text follow the bold rule without the forceWrite case.
            boolean baseP = basedStyleFlag
                    && AttributeTextBuilder.containsAttrSafe(baseValue, -284) ?
                    attrReader.isBoldComplexText(basedStyle) :
                    attrReader.isBoldComplexText(ref);
            boolean currentP = attrReader.isBoldComplexText(cur);
            if (baseP != currentP) {
                pos = putShort(encodeBuffer, pos, 0x085c);
                pos = putByte(encodeBuffer, pos, 0x81);
            }
        }
        if (AttributeTextBuilder.containsAttrSafe(cbv, -283)) {
            boolean baseP = basedStyleFlag
                    && AttributeTextBuilder.containsAttrSafe(baseValue, -283) ?
                    attrReader.isItalicComplexText(basedStyle) :
                    attrReader.isItalicComplexText(ref);
            boolean currentP = attrReader.isItalicComplexText(cur);
            if (baseP != currentP) {
                pos = putShort(encodeBuffer, pos, 0x085d);
                pos = putByte(encodeBuffer, pos, 0x81);
            }
        }

        // 1025 is used unless key -507 supplies the value; it is written only when the complex
        // font (key 108) or key -507 is present.
        int complexFID = 1025;
        boolean hasFID = false;
        if (AttributeTextBuilder.containsAttrSafe(cbv, -507)) {
            complexFID = attrReader.getBidiLanguageMark(cur);
            hasFID = true;
        }
        if (AttributeTextBuilder.containsAttrSafe(cbv, 108)) {
            String name = attrReader.getComplexTextName(cur);
            pos = putShort(encodeBuffer, pos, 0x4a5e);
            pos = putShort(encodeBuffer, pos, registerFont(name));
            pos = putShort(encodeBuffer, pos, 0x485f);
            pos = putShort(encodeBuffer, pos, complexFID);
        } else if (hasFID) {
            pos = putShort(encodeBuffer, pos, 0x485f);
            pos = putShort(encodeBuffer, pos, complexFID);
        }

        if (AttributeTextBuilder.containsAttrSafe(cbv, -302)) {
            pos = putShort(encodeBuffer, pos, 0x4a61);
            pos = putShort(encodeBuffer, pos, Math.round(2 * attrReader.getFontSizeComplexText(cur)));
        }

        if (AttributeTextBuilder.containsAttrSafe(cbv, -289)) {
            pos = putShort(encodeBuffer, pos, 0x868);
            pos = putByte(encodeBuffer, pos, attrReader.isCharSnapToGrid(cur) ? 1 : 0);
        }

        // The 0x286f flag: for types 0 and 1 it is 1 when cjkFont holds, else key -58's value; for
        // types 8 and 9 only asianFontFlag writes it, as 1; no other type writes it.
        if (runType != 8 && runType != 9) {
            if (runType == 0 || runType == 1) {
                if (cjkFont) {
                    pos = putShort(encodeBuffer, pos, 0x286f);
                    pos = putByte(encodeBuffer, pos, 1);
                } else if (AttributeTextBuilder.containsAttrSafe(cbv, -58)) {
                    pos = putShort(encodeBuffer, pos, 0x286f);
                    pos = putByte(encodeBuffer, pos, attrReader.isFarEastScript(cur) ? 1 : 0);
                }
            }
        } else if (asianFontFlag) {
            pos = putShort(encodeBuffer, pos, 0x286f);
            pos = putByte(encodeBuffer, pos, 1);
        }

        // Written only when the language script value is 2.
        if (AttributeTextBuilder.containsAttrSafe(cbv, -616)
                && attrReader.getLangScript(cur) == 2) {
            pos = putShort(encodeBuffer, pos, 0x0882);
            pos = putByte(encodeBuffer, pos, 0x81);
        }

        boolean hasNFLID = false;
        int NFLID = 0x0409;
        // Key -371 writes its value under two codes and marks inLayout; the initial 0x0409 is
        // never written because hasNFLID stays false without the key.
        if (AttributeTextBuilder.containsAttrSafe(cbv, -371)) {
            inLayout = true;
            NFLID = attrReader.getNoFareastLanguageMark(cur);
            pos = putShort(encodeBuffer, pos, 0x486d);
            pos = putShort(encodeBuffer, pos, NFLID);
            pos = putShort(encodeBuffer, pos, 0x4873);
            pos = putShort(encodeBuffer, pos, NFLID);
            hasNFLID = true;
        }
        boolean hasLID = false;
        // A valid emphasis mark forces the fixed value 0x411 under both codes, ahead of key -268.
        if (emphVaild) {
            inLayout = true;
            final int LID = 0x411;
            pos = putShort(encodeBuffer, pos, 0x486e);
            pos = putShort(encodeBuffer, pos, LID);
            pos = putShort(encodeBuffer, pos, 0x4874);
            pos = putShort(encodeBuffer, pos, LID);
            hasLID = true;
        } else if (AttributeTextBuilder.containsAttrSafe(cbv, -268)) {
            inLayout = true;
            int LID = attrReader.getLanguageMark(cur);
            pos = putShort(encodeBuffer, pos, 0x486e);
            pos = putShort(encodeBuffer, pos, LID);
            pos = putShort(encodeBuffer, pos, 0x4874);
            pos = putShort(encodeBuffer, pos, LID);
            hasLID = true;
        }
        // When only the -371 value was written, it also fills 0x4874, which the other pair would
        // have set.
        if (hasNFLID && !hasLID) {
            pos = putShort(encodeBuffer, pos, 0x4874);
            pos = putShort(encodeBuffer, pos, NFLID);
        }

        // Type 4 runs use fontColor instead of key -303. The colour-table index is written only
        // when one exists; the full value follows as d() shifted left by 8 through putInt, most
        // significant byte first. Null writes index 0 and 0xff.
        if (runType == 4) {
            if (fontColor != null) {
                int code = CellUtil.indexOfBorderStyle(fontColor);
                if (code > -1) {
                    pos = putShort(encodeBuffer, pos, 0x2a42);
                    pos = putByte(encodeBuffer, pos, code);
                }
                pos = putShort(encodeBuffer, pos, 0x6870);
                pos = putInt(encodeBuffer, pos, fontColor.d() << 8);
            } else {
                pos = putShort(encodeBuffer, pos, 0x2a42);
                pos = putByte(encodeBuffer, pos, 0);
                pos = putShort(encodeBuffer, pos, 0x6870);
                pos = putInt(encodeBuffer, pos, 0xff);
            }
        } else if (AttributeTextBuilder.containsAttrSafe(cbv, -303)) {
            com.android.a.a.g fc = attrReader.getFontColor(cur);
            if (fc != null) {
                int code = CellUtil.indexOfBorderStyle(fc);
                if (code > -1) {
                    pos = putShort(encodeBuffer, pos, 0x2a42);
                    pos = putByte(encodeBuffer, pos, code);
                }
                pos = putShort(encodeBuffer, pos, 0x6870);
                pos = putInt(encodeBuffer, pos, fc.d() << 8);
            } else {

                pos = putShort(encodeBuffer, pos, 0x2a42);
                pos = putByte(encodeBuffer, pos, 0);
                pos = putShort(encodeBuffer, pos, 0x6870);
                pos = putInt(encodeBuffer, pos, 0xff);
            }
        }

        if (AttributeTextBuilder.containsAttrSafe(cbv, -299)) {
            // Values at or below -0x7fffffff are written as 0xff; any other value is shifted left
            // by 8.
            int rgb = attrReader.getUnderlineColorRGB(cur);
            pos = putShort(encodeBuffer, pos, 0x6877);
            if (rgb > -0x7fffffff) {
                pos = putInt(encodeBuffer, pos, rgb << 8);
            } else {
                pos = putInt(encodeBuffer, pos, 0xff);
            }
        }
        boolean cb2 = AttributeTextBuilder.containsAttrSafe(cbv, 0x33),
                cb3 = AttributeTextBuilder.containsAttrSafe(cbv, 0x97);
        // Keys 0x33 or 0x97 trigger the border. A missing border or a negative width writes the
        // empty border under both codes.
        if (cb2 || cb3) {
            short[] charBorder = attrReader.getCharBorder(cur);
            if (charBorder == null) {
                pos = putShort(encodeBuffer, pos, 0x6865);
                pos = putInt(encodeBuffer, pos, 0);
                pos = putShort(encodeBuffer, pos, 0xca72);
                pos = putByte(encodeBuffer, pos, 0x8);
                pos = putInt(encodeBuffer, pos, 0xff);
                pos = putInt(encodeBuffer, pos, 0);
            } else {
                float borderSize = attrReader.getBorderWidth(charBorder);
                if (borderSize < 0) {
                    pos = putShort(encodeBuffer, pos, 0x6865);
                    pos = putInt(encodeBuffer, pos, 0);
                    pos = putShort(encodeBuffer, pos, 0xca72);
                    pos = putByte(encodeBuffer, pos, 0x8);
                    pos = putInt(encodeBuffer, pos, 0xff);
                    pos = putInt(encodeBuffer, pos, 0);
                } else {
                    short[] bdw = attrReader.getBorderSetting(cur);
                    boolean shadow = attrReader.getBorderHasShadow(bdw);
                    int type = mapBorderStyle(attrReader.getBorderLineType(charBorder));
                    com.android.a.a.g bcolor = attrReader.getBorderColor(charBorder);

                    // The last byte is 32 with a shadow, 64 when a second border is present and
                    // the mapped line type is one of the eight listed, otherwise 0.
                    byte str3d = 0;
                    if (shadow) {
                        str3d = 32;
                    } else {
                        short[] b2 = attrReader.getCharBorderTwo(cur);
                        if (b2 != null && b2.length > 0) {
                            if (type == 8
                                    || type == 9
                                    || type == 11
                                    || type == 12
                                    || type == 14
                                    || type == 15
                                    || type == 24
                                    || type == 25
                            ) {
                                str3d = 64;
                            }
                        }
                    }

                    // The 4-byte record needs a colour-table index and is left out without one;
                    // the 8-byte record follows either way, with colour bytes 0 for a null colour.
                    // Width is times 8, truncated, so 0.75 pt writes 6.
                    int fclr = CellUtil.indexOfBorderStyle(bcolor);
                    if (fclr != -1) {
                        pos = putShort(encodeBuffer, pos, 0x6865);
                        pos = putByte(encodeBuffer, pos, (int) (8 * borderSize));
                        pos = putByte(encodeBuffer, pos, type);
                        pos = putByte(encodeBuffer, pos, fclr);
                        pos = putByte(encodeBuffer, pos, str3d);
                    }

                    pos = putShort(encodeBuffer, pos, 0xca72);
                    pos = putByte(encodeBuffer, pos, 0x8);
                    if (bcolor != null) {
                        pos = putByte(encodeBuffer, pos, bcolor.c());
                        pos = putByte(encodeBuffer, pos, bcolor.e());
                        pos = putByte(encodeBuffer, pos, bcolor.f());
                    } else {
                        pos = putByte(encodeBuffer, pos, 0);
                        pos = putByte(encodeBuffer, pos, 0);
                        pos = putByte(encodeBuffer, pos, 0);
                    }
                    pos = putByte(encodeBuffer, pos, 0);
                    pos = putByte(encodeBuffer, pos, (int) (8 * borderSize));
                    pos = putByte(encodeBuffer, pos, type);
                    pos = putByte(encodeBuffer, pos, str3d);
                    pos = putByte(encodeBuffer, pos, 0);
                }
            }
        }

        // 10-byte record: foreground and background, each three colour bytes and 0, or 0, 0, 0,
        // 0xff when null, then the shading index passed through mapFontCode.
        if (AttributeTextBuilder.containsAttrSafe(cbv, 0x3e)) {
            short[] shading = attrReader.getCharShading(cur);
            if (shading != null && shading.length > 0) {
                com.android.a.a.g fcolor = attrReader.getShadingForeground(shading);
                com.android.a.a.g bcolor = attrReader.getShadingBackground(shading);
                int code = attrReader.getShadingIndex(shading);

                pos = putShort(encodeBuffer, pos, 0xca71);
                pos = putByte(encodeBuffer, pos, 0xa);
                if (fcolor == null) {
                    pos = putByte(encodeBuffer, pos, 0);
                    pos = putByte(encodeBuffer, pos, 0);
                    pos = putByte(encodeBuffer, pos, 0);
                    pos = putByte(encodeBuffer, pos, 0xff);
                } else {
                    pos = putByte(encodeBuffer, pos, fcolor.c());
                    pos = putByte(encodeBuffer, pos, fcolor.e());
                    pos = putByte(encodeBuffer, pos, fcolor.f());
                    pos = putByte(encodeBuffer, pos, 0);
                }
                if (bcolor == null) {
                    pos = putByte(encodeBuffer, pos, 0);
                    pos = putByte(encodeBuffer, pos, 0);
                    pos = putByte(encodeBuffer, pos, 0);
                    pos = putByte(encodeBuffer, pos, 0xff);
                } else {
                    pos = putByte(encodeBuffer, pos, bcolor.c());
                    pos = putByte(encodeBuffer, pos, bcolor.e());
                    pos = putByte(encodeBuffer, pos, bcolor.f());
                    pos = putByte(encodeBuffer, pos, 0);
                }
                code = mapFontCode(code);
                pos = putShort(encodeBuffer, pos, code);
            }
        }
        // Text adjustment and double-line bookkeeping are skipped for type 10 runs, so such runs
        // leave both counters unchanged.
        if (runType != 10) {
            if (AttributeTextBuilder.containsAttrSafe(cur.getOtherAttr(), 16428)) {
                // With adjustIndex 0, two adjacent runs of width 40 both get id 1; a run without
                // adjustment then moves the counter to 2, so the next width-40 run gets 3.
                // keepAdjustCount stops that move for a run without adjustment.
                final short width = attrReader.getTextAdjustWidth(cur);
                if (width > 0) {
                    pos = putShort(encodeBuffer, pos, 0xca76);
                    pos = putByte(encodeBuffer, pos, 0x8);
                    pos = putShort(encodeBuffer, pos, width);
                    pos = putShort(encodeBuffer, pos, 0);
                    // consecutive runs of the same adjusted width share one id
                    if (width == lastAdjustWidth) {
                        pos = writeInt(encodeBuffer, pos, adjustIndex);
                    } else {
                        pos = writeInt(encodeBuffer, pos, ++adjustIndex);
                        lastAdjustWidth = width;
                    }
                }
            } else if (!keepAdjustCount) {
                adjustIndex += 1;
                lastAdjustWidth = 0;
            }

            // Double-line record: the fixed byte 2, the bracket type clamped to 0..4, then a
            // 4-byte id. An explicit id from key -489 is written and remembered; otherwise the
            // counter advances only when the bracket type differs from the last one.
            if (attrReader.getDoubleline(cur) > 0) {
                pos = putShort(encodeBuffer, pos, 0xca78);
                pos = putByte(encodeBuffer, pos, 0x6);
                pos = putByte(encodeBuffer, pos, 0x2);
                int repeat = attrReader.getKuoHaoType(cur);
                if (repeat < 0 || repeat > 4) {
                    repeat = 0;
                }
                pos = putByte(encodeBuffer, pos, repeat);
                if (AttributeTextBuilder.containsAttrSafe(cbv, -489)) {
                    int doublelineID = attrReader.getDoublelineID(cur);
                    pos = writeInt(encodeBuffer, pos, doublelineID);
                    doublelineIdSet.append(doublelineID);
                } else {
                    if (repeat != currentPage) {
                        doublelineIndex += 1;
                        currentPage = repeat;
                    }
                    // skip ids already taken by explicit double-line ids
                    while (doublelineIdSet.contains(doublelineIndex)) {
                        doublelineIndex++;
                    }
                    pos = writeInt(encodeBuffer, pos, doublelineIndex);
                }
            } else {
                // A run without double-line advances the counter, so the next double-line group
                // starts with a new id even with the same bracket type.
                doublelineIndex += 1;
            }
        }
        // Line-break operand from key -630, only for type 0 runs.
        if (runType == 0 && AttributeTextBuilder.containsAttrSafe(cbv, -630)) {
            pos = putShort(encodeBuffer, pos, 0x2879);
            pos = putByte(encodeBuffer, pos, attrReader.getLBCOperand(cur));
        }
        // The end position; writeSectionRecord stores the final one as lastResult.
        return pos;
    }
	/**
	 * Start of the lowest property block in the open character page; addAttrRecord moves it down
	 * for each new block.
	 */
	private int bitIndex;
	/**
	 * Bytes used in the open character page; 0 means no page is open yet.
	 */
	private int bitCount;
	/**
	 * Stored with each cached run; a run is reused only while this value matches.
	 */
	protected int currentKind;

	/**
	 * Writes one paragraph border side into buffer at offset and returns the new offset. side 0 to
	 * 3 are left, top, right and bottom as encodeParaAttrs passes them, 4 is the border between
	 * paragraphs; flag3 sets bit 0x20 of the distance byte.
	 */
	private int encodeBorder(short[] sectAttrs, short[] borderAttrs, int side, int offset, byte[] buffer, boolean flag3) {
		int off = offset;

		// A null or empty border array, or a negative width, writes the empty form:
		// mapDeleteCode's code with four zero bytes, then mapInsertCode's code with length 8, 0xff
		// and zero.
		if (borderAttrs != null && borderAttrs.length > 0) {
			float width = attrReader.getBorderWidth(borderAttrs);
			if (width < 0) {
				// no usable width: write an empty border
				off = putShort(buffer, off, mapDeleteCode(side));
				off = putInt(buffer, off, 0);
				off = putShort(buffer, off, mapInsertCode(side));
				off = putByte(buffer, off, 8);
				off = putInt(buffer, off, 255);
				off = putInt(buffer, off, 0);
				return off;
			}
			int lineType = mapBorderStyle(attrReader.getBorderLineType(borderAttrs));

			com.android.a.a.g colorValue = attrReader.getBorderColor(borderAttrs);
			// The distance comes from sectAttrs for sides 0 to 3; side 4 keeps 0. A negative
			// distance becomes 1 for top and bottom and 4 for left and right.
			float distance = 0;
			if(side == 0)
				distance = attrReader.getBorderDistanceLeft(sectAttrs, true);
			else if(side == 1)
				distance = attrReader.getBorderDistanceTop(sectAttrs, true);
			else if(side == 2)
				distance = attrReader.getBorderDistanceRight(sectAttrs, true);
			else if(side == 3)
				distance = attrReader.getBorderDistanceBottom(sectAttrs, true);
			if(distance < 0){
				if(side == 1 || side == 3){
					distance = 1;
				}else{
					distance = 4;//pt
				}
			}

			int colorIndex = 0;
			// With a colour the 8-byte record comes first (colour bytes, width times 8, line type,
			// distance byte, 0); the 4-byte record follows only when the colour has a table index,
			// otherwise the method returns right after the first record.
			if (colorValue != null) {
				off = putShort(buffer, off, mapInsertCode(side));
				off = putByte(buffer, off, 8);
				off = putByte(buffer, off, colorValue.c());
				off = putByte(buffer, off, colorValue.e());
				off = putByte(buffer, off, colorValue.f());
				off = putByte(buffer, off, 0);

				off = putByte(buffer, off, (int) (width * 8));
				off = putByte(buffer, off, lineType);
				byte distanceByte = (byte) Math.round(distance);
				if(flag3){
					distanceByte |= 0x20;
				}
				off = putByte(buffer, off, distanceByte);
				off = putByte(buffer, off, 0);
				if ((colorIndex = CellUtil.indexOfBorderStyle(colorValue)) == -1) {
					return off;
				}

				off = putShort(buffer, off, mapDeleteCode(side));
				off = putByte(buffer, off, (int) (width * 8));
				off = putByte(buffer, off, lineType);
				off = putByte(buffer, off, colorIndex);
				
			} else {
				// Without a colour the 8-byte record carries 0xff in place of the colour and the
				// 4-byte record uses colour index 0.
				off = putShort(buffer, off, mapInsertCode(side));
				off = putByte(buffer, off, 8);
				off = putInt(buffer, off, 255);
				off = putByte(buffer, off, (int) (width * 8));
				off = putByte(buffer, off, lineType);
				byte distanceByte = (byte) Math.round(distance);
				if(flag3){
					distanceByte |= 0x20;
				}
				off = putByte(buffer, off, distanceByte);
				off = putByte(buffer, off, 0);
				off = putShort(buffer, off, mapDeleteCode(side));
				off = putByte(buffer, off, (int) (width * 8));
				off = putByte(buffer, off, lineType);
				off = putByte(buffer, off, 0);
				
				
			}
			// Both paths that reach here end the 4-byte record with the distance byte: distance 4
			// with flag3 writes 0x24.
			byte distanceByte = (byte) Math.round(distance);
			if(flag3){
				distanceByte |= 0x20;
			}
			off = putByte(buffer, off, distanceByte);
		} else {
			off = putShort(buffer, off, mapDeleteCode(side));
			off = putInt(buffer, off, 0);
			off = putShort(buffer, off, mapInsertCode(side));
			off = putByte(buffer, off, 8);
			off = putInt(buffer, off, 255);
			off = putInt(buffer, off, 0);
		}
		return off;
	}

	/**
	 * Opens a new character page that starts at attrId: the start goes into runSizes for the page
	 * table, the page and its lists are emptied, the start fills the first 4 bytes, and 5 bytes
	 * count as used (the start plus the count byte at 511).
	 */
	private void reset(int attrId)
	{
		runSizes.append(attrId); // choice: the page buffer and lists the constructor allocates (tempBuffer, elementStack, runPositions, runSizes, runFlags) are the page buffer and lists piece 9 named buffer/items/itemPositions/sentenceMap/endPositions (unallocated, dropped): same types and order in piece 9's field list, and reset2/writeRecords are the twin over buffer2/pendingElements/auxTable/cacheB/cacheC allocated in the same constructor order

		bitIndex = 512 - 1;
		Arrays.fill(tempBuffer, (byte)0);

		elementStack.clear();
		runPositions.clear();
		flagList.clear();
		flagPositions.clear();
		runFlags.clear();
		sizePositions.clear();

		writeInt(tempBuffer, 0, attrId);
		bitCount = 5;
	}
	
	/**
	 * Writes the section page border. Key 151 indexes the border setting object; without one
	 * nothing at all is written. The flags go first, then one writeSectBorder call per side.
	 */
	private void writeBorders(AttributeSet2 attr) {
		int k = attrReader.getAttribute(attr, 151);
		short[] borderAttr = null;
		if(k >= 0)
			borderAttr = (short[])attrReader.getObject(536870969, k);
		if(borderAttr == null)
			return;

		boolean hasShadow = attrReader.getBorderHasShadow(borderAttr);
		writer.writeParaFlags(attrReader.getBorderIsInFront(borderAttr),
				attrReader.getBorderDistanceFrom(borderAttr),
				attrReader.getBorderApplyToFirstPage(borderAttr),
				attrReader.getBorderApplyToOtherPage(borderAttr));

		// sides: 0 left, 1 top, 2 right, 3 bottom
		writeSectBorder(hasShadow, 0, attr, borderAttr);
		writeSectBorder(hasShadow, 1, attr, borderAttr);
		writeSectBorder(hasShadow, 2, attr, borderAttr);
		writeSectBorder(hasShadow, 3, attr, borderAttr);
	}
	
	/**
	 * Bit 1 of id writes the footnote settings and bit 2 the endnote settings to the writer; for
	 * id2 0, the first section, the same values also go to bindingSetup.
	 */
	private void writeFootnotes(AttributeSet2 attr, int id, int id2) {
		if ((id & 1) == 1) {
			int locType = attrReader.getFootNotePositionType(attr);
			int numType = attrReader.getFootNoteNumberType(attr);
			// Footnote number types outside 0 to 2 are written as 0.
			if(numType < 0 || numType > 2)
				numType = 0;
			int numFormat = attrReader.getFootNoteNumberFormat(attr);
			int numStart = attrReader.getFootNoteBeginNumber(attr);
			if(id2 == 0)
				bindingSetup.setDimensions(locType, numType, numFormat, numStart);
			writer.writeBorderColor(locType, numType, numFormat, numStart);
		} 

		if ((id & 2) == 2) {
			int numType = attrReader.getEndNoteNumberType(attr);
			int numFormat = attrReader.getEndNoteNumberFormat(attr);
			int numStart = attrReader.getEndNoteBeginNumber(attr);
			if(id2 == 0)
				bindingSetup.setRange(numType, numFormat, numStart);
			writer.writeRowSpan(numType, numFormat, numStart);
		}
	}
	
	/**
	 * Adds one paragraph to the open paragraph page. kind is the style index written in front of
	 * the properties. toApp stores baseOffset bytes of outputBuffer as a new block; otherwise the
	 * paragraph points at the block of pendingElements entry excIdx. addedBytes is baseOffset + 20
	 * for a new block or 17 for a reuse.
	 */
	private void addRecord(int kind, Paragraph e, boolean toApp,
			int addedBytes, int pos, int prevRelCP, int level, int excIdx)
	{
		byteCount += addedBytes;
		boolean fixLimit = false;
		
		// A block takes baseOffset + 3 bytes below bufferLimit and must start on an even byte; an
		// odd start moves down one and the lost byte is counted. From 510, baseOffset 9 starts at
		// 498 and baseOffset 10 at 497, moved to 496.
		if(toApp){
			bufferLimit -= (baseOffset + 3);
			if ((bufferLimit % 2) != 0) {
				bufferLimit--;
				byteCount++;
				fixLimit = true;
			}
		}

		// The page is full: it is written, a new page opens at pos and the paragraph is added
		// again; a reuse is replayed through writeListItem because its old block is gone with the
		// page.
		if (byteCount > 512) {
			// Serialize accumulated data
			writeRecords();
			reset2(pos);
			if(toApp) {
				addRecord(kind, e, toApp, addedBytes, pos, prevRelCP, level, excIdx);
			} else {
				writeListItem(e, kind, pos, prevRelCP, level);
			}
			
			return;
		}

		if(toApp){
			// The first byte is the block length in 2-byte units, (9 + 3) / 2 = 6 for baseOffset
			// 9. In the moved case the byte sits one higher and (baseOffset + 2) / 2 is used, so
			// baseOffset 10 also writes 6, at byte 497.
			int p = bufferLimit;
			if(fixLimit)
				p = putByte(buffer2, p + 1, (baseOffset + 2) / 2);
			else
				p = putByte(buffer2, p, (baseOffset + 3) / 2);
			p = putShort(buffer2, p, kind);
			writeBytes(buffer2, p, outputBuffer, baseOffset);
			// The entry stores the block offset halved, so 498 is stored as 249.
			int rel = bufferLimit / 2; // relative cp
			// Paragraphs added with level 11 or 14 are not offered for reuse.
			if(level != 11 && level != 14){
				pendingElements.addElement(e);
				auxTable.append(rel);
			}
			cacheD.append(rel);
		}else{
			// A reuse records the offset of the matched block.
			cacheD.append(auxTable.at(excIdx));
		}
		// Each paragraph's end position is kept for the position list writeRecords writes.
		cacheC.append(prevRelCP);
	}
	
	/**
	 * Builds a paragraph's tab record, or null when nothing changes. As encodeParaAttrs calls it,
	 * docDefaultTabs are the paragraph's tabs (added), defaultTabStops are positions deleted
	 * explicitly, and tabs are the previous paragraph's tabs, of which those not in the paragraph
	 * are deleted too.
	 */
	private byte[] encodeTabStops(short[] docDefaultTabs, float[] defaultTabStops, short[] tabs) {
		int numInt = defaultTabStops != null && defaultTabStops.length > 0 ? defaultTabStops.length : 0;
		int numTabs = docDefaultTabs != null ? AttributeUtils.countAttrs(docDefaultTabs) : 0;
		float[] tabStops1 = null;
		int numTabs2 = 0;
		// Previous tabs are compared only when both arrays exist; a previous position equal to any
		// current position is dropped.
		if(docDefaultTabs != null && tabs != null){
			numTabs2 = AttributeUtils.countAttrs(tabs);
			float[] noDupTabs = new float[numTabs2];
			int count = 0;
			boolean b = false;
			for(int i = 0; i < numTabs2; i++){
				float tabPos = AttributeUtils.getFloatAttr(tabs, i);
				for(int ii = 0; ii < numTabs; ii++){
					if(tabPos == AttributeUtils.getFloatAttr(docDefaultTabs, ii))
						b = true;
				}
				if(b)
					b = false;
				else
					noDupTabs[count++] = tabPos;
			}
			if(count > 0){
				tabStops1 = new float[count];
				System.arraycopy(noDupTabs, 0, tabStops1, 0, count);
			}
			// An empty current tab array deletes every previous position; numTabs2 then keeps the
			// full previous count.
			if(docDefaultTabs.length == 0){
				tabStops1 = new float[numTabs2];
				for(int i = 0; i < numTabs2; i++){
					float value = AttributeUtils.getFloatAttr(tabs, i);
					tabStops1[i] = value;
				}
			}else{
				numTabs2 = count;
			}
		}
		// Nothing to delete or add: no record is written.
		if(numInt == 0 && numTabs == 0 && numTabs2 == 0)
			return null;
		// Upper bound: 3 header bytes, 2 count bytes, 2 per deleted position and 3 per added one;
		// the array is cropped to the bytes used at the end.
		int size = 3 + 2 + (numInt + numTabs2) * 2 + numTabs * 3;
		byte[] buffer = new byte[size];
		int k = 0;
		buffer[k++] = 0x0D;
		buffer[k++] = (byte)0xC6;
		buffer[k++] = (byte)0;
		float defaultWidth = 0, width = 0; // twips
		int index = 0;
		// Byte 3 is held back for the deleted count, which is known only after the loops have
		// skipped repeats.
		k++;
		if(numInt > 0 || numTabs2 > 0){
			for(int i = 0; i < numInt; i++) {
				// A position equal to the one before it is skipped. Positions are points times 20
				// in two bytes, low byte first, so 36 pt writes 720 as D0 02.
				if(i > 0 && defaultTabStops[i] == defaultTabStops[i-1])
					continue;
				defaultWidth = 20 * defaultTabStops[i];
				buffer[k++]  = (byte) ((int)defaultWidth);
				buffer[k++]  = (byte) ((int)defaultWidth >> 8);
				index++;
			}
			for(int i = 0; i < numTabs2; i++) {
				if(i > 0 && tabStops1[i] == tabStops1[i-1])
					continue;
				width = 20 * tabStops1[i];
				buffer[k++]  = (byte) ((int)width);
				buffer[k++]  = (byte) ((int)width >> 8);
				index++;
			}
			buffer[3] = (byte)index;
			// Added positions skip a repeat of the previous one, and the kept indices select the
			// descriptor bytes, each mode | type << 3, with type 4 written as 5.
			if(numTabs > 0) {
				IntArrayList no_dup_index = null;
				no_dup_index = new IntArrayList();
				int p = k++;
				int index2 = 0;
				float defaultWidth2 = 0;
				for(int i = 0; i < numTabs; i++) {
					if(i > 0)
						defaultWidth2 = width;
					width = AttributeUtils.getFloatAttr(docDefaultTabs, i) * 20;
					if(width != defaultWidth2 || i <= 0){
						buffer[k++]  = (byte) ((int)width);
						buffer[k++]  = (byte) ((int)width >> 8);
						no_dup_index.add(i);
					}
				}
				int no_dup_count = no_dup_index.size();
				buffer[p] = (byte)no_dup_count;
				for(int j = 0; j < no_dup_count; j++) {
					index2 = no_dup_index.at(j);
					int type = AttributeTextBuilder.getHighByteAttr(docDefaultTabs, index2);
					int mode = AttributeTextBuilder.getByteAttr(docDefaultTabs, index2);
					if(type == 4)
						type++;
					buffer[k++] =(byte)(mode | (type << 3));
				}
			} else {
				buffer[k++] = (byte)0;
			}
		} else {
			// Nothing to delete: the count is 0 and only the added part follows.
			buffer[3] = (byte)0;
			if(numTabs > 0) {
				IntArrayList no_dup_index = null;
				no_dup_index = new IntArrayList();
				int p = k++;
				int index2 = 0;
				float defaultWidth2 = 0; // twips
				for(int i = 0; i < numTabs; i++) {
					if(i > 0){
						defaultWidth2 = width;
					}
					width = AttributeUtils.getFloatAttr(docDefaultTabs, i) * 20;
					if(width != defaultWidth2 || i <= 0){
						buffer[k++]  = (byte) ((int)width);
						buffer[k++]  = (byte) ((int)width >> 8);
						no_dup_index.add(i);
					}
				}
				int no_dup_count = no_dup_index.size();
				buffer[p] = (byte)no_dup_count;
				for(int j = 0; j < no_dup_count; j++) {
					index2 = no_dup_index.at(j);
					int type = AttributeTextBuilder.getHighByteAttr(docDefaultTabs, index2);
					int mode = AttributeTextBuilder.getByteAttr(docDefaultTabs, index2);
					if(type == 4)
						type++;
					buffer[k++] =(byte)(mode | (type << 3));
				}
			} else {
				buffer[k++] = (byte)0;
			}
		}
		// Crop unused data
		buffer[2] = (byte)(k - 3);
		// Byte 2 holds the length after the 3 header bytes. One deleted 36 pt stop plus one added
		// 72 pt stop gives k = 10 and length 7.
		byte[] buffer2 = new byte[k];
		System.arraycopy(buffer, 0, buffer2, 0, k);
		return buffer2;
	}
	
	/**
	 * Adds one run to the open character page. fromApp stores lastResult bytes of encodeBuffer as
	 * a new block; otherwise the run points at cached entry excIdx. addedBytes is lastResult + 6
	 * for a new block (4 position, 1 offset, 1 length byte) or 5 for a reuse.
	 */
	private void addAttrRecord(Paragraph e, boolean fromApp,
			int addedBytes, int pos, int prevRelCP, int level, int excIdx)
	{
		bitCount += addedBytes;

		// The block, a length byte and lastResult bytes, goes below bitIndex at an even offset.
		// From 511 with lastResult 10: 500, already even, so it fills bytes 500 to 510 and the
		// offset byte is 250.
		if(fromApp){
			bitIndex -= (lastResult + 1);
			if ((bitIndex % 2) != 0) {
				bitIndex--;
				bitCount++;
			}
		}

		// The page is full: it is written, a new page opens at pos and the run is added again; a
		// reuse is replayed through writeParagraphRecord because its old block is gone.
		if (bitCount > 512) {
			// Serialize accumulated data
			writeHeader();
			reset(pos);
			if(fromApp) {
				addAttrRecord(e, fromApp, addedBytes, pos, prevRelCP, level, excIdx);
			} else {
				writeParagraphRecord(e, pos, prevRelCP, level);
			}

			return;
		}

		int rel;

		if(fromApp){
			int p = bitIndex;
			p =putByte(tempBuffer, p, lastResult);
			writeBytes(tempBuffer, p, encodeBuffer, lastResult);
			rel = bitIndex / 2; // relative cp

			// Only level 0 runs are cached for reuse, together with currentKind and finished,
			// which reuse also has to match.
			if(level == 0){
				elementStack.addElement(e);
				runPositions.append(rel);
				flagPositions.append( currentKind );
				flagList.addElement( finished );

				rel = bitIndex / 2;
			}

			sizePositions.append(rel);
		} else{
			if(level == 0){
				rel = runPositions.at(excIdx);
			} else {
				rel = bitIndex / 2;
			}
			sizePositions.append(rel);
		}
		// The run's end position joins the position list writeHeader writes.
		runFlags.append(prevRelCP);
	}
	
	/**
	 * Writes one side of the section border, ord 0 left, 1 top, 2 right, 3 bottom; vertical
	 * carries the shadow flag writeBorders passes. A missing side or a negative width writes
	 * nothing.
	 */
	private void writeSectBorder(boolean vertical, int ord, AttributeSet2 attr, short[] attr2){
		short[] borderAttr = null;
		float dist = 0;

		switch(ord) {
		case 0:
			borderAttr = attrReader.getSectLeftBorder(attr);
			dist = attrReader.getBorderDistanceLeft(attr2, false);
			break;
		case 2:
			borderAttr = attrReader.getSectRightBorder(attr);
			dist = attrReader.getBorderDistanceRight(attr2, false);
			break;
		case 1:
			borderAttr = attrReader.getSectAboveBorder(attr);
			dist = attrReader.getBorderDistanceTop(attr2, false);
			break;
		case 3:
			borderAttr = attrReader.getSectBelowBorder(attr);
			dist = attrReader.getBorderDistanceBottom(attr2, false);
			break;
		}

		if(borderAttr == null)
			return;
		int lineType = attrReader.getBorderLineType(borderAttr);
		com.android.a.a.g colorValue = attrReader.getBorderColor(borderAttr);
		float width = attrReader.getBorderWidth(borderAttr);
		if(width < 0)
			return;
		int borderType;
		if(lineType >= 64 && lineType <= 227){
			// line types 64..227 are looked up in a table; their width is passed unscaled
			borderType = DocFormatConstants.sortOrderB[lineType - 64]; // choice: sortOrderB maps the art border index (apples, mapleMuffins, cakeSlice ...) to the Word art brcType 64-227 (Apples 64, CakeSlice 84, ChampagneBottle 89)
		}else{
			// Other line types are mapped and their width written times 8, so 1.5 pt gives 12.
			borderType = mapBorderStyle(lineType);
			width *= 8;
		}
		
		writer.writeCellFormat(ord, vertical, borderType, (int) width, dist, colorValue);
	}

	/**
	 * Two nulls match and a single null does not; otherwise both the attribute ids and the extra
	 * attribute arrays must be equal.
	 */
	private boolean isSameAttrs(Paragraph e1, Paragraph e2) {
		if(e1 == null && e2 == null) {
			return true;
		}

		if((e1 == null && e2 != null) || (e1 != null && e2 == null)){
			return false;
		}

		int v1 = e1.getAttrsID();
		int v2 = e2.getAttrsID();

		return (v1 == v2) && AttributeTextBuilder.equalArrays(e1.getOtherAttr(), e2.getOtherAttr()); // choice: ElementTreeUtil:662 compares getOtherAttr with equalArrays after the same getAttrsID test
	}

    protected AttributeSet2 currentElement;

    /**
     * Builds two records of six border entries from a cell style and the record rec: b[0] of 27
     * bytes (3 header bytes, 4 per entry) and b[1] of 51 bytes (3 header bytes, 8 per entry).
     * Returns null when all six entries are absent.
     */
    private byte[][] buildRevisionBytes(TextStyle ts, DoorsRecord rec) {
        byte[][] b = new byte[2][];
        byte[] sepb = new byte[27];
        int sep = putShort(sepb, 0, 0xd605);
        sep = putByte(sepb, sep, 24);

        byte[] tdb = new byte[51];
        int top = putShort(tdb, 0, 0xd613);
        top = putByte(tdb, top, 48);

        // A null style is replaced by the default cell format for rec, so the four style entries
        // can still be read.
        TextStyle name = ts;
        if (ts == null) {
            name = CellUtil.createDefaultCellFormat(rec); // choice: the default table border style with the record keys 203/18-23 for the last two entries, as AbstractUofWriter:645 uses when no cell style is given
        }

        com.android.a.a.g[] color = new com.android.a.a.g[6];
        float[] line = new float[6];
        int[] space = new int[6];
        int count = 0;

        // Index -2 marks an absent entry; it is counted and stored as -1. The style's entries come
        // in the order one, two, four, three.
        if (name.flagOneIndex != -2) {
            color[0] = name.flagOneColor;
            line[0] = name.flagOneRatio;
            space[0] = name.flagOneIndex;
        } else {
            count++;
            space[0] = -1;
        }

        if (name.flagTwoIndex != -2) {
            color[1] = name.flagTwoColor;
            line[1] = name.flagTwoRatio;
            space[1] = name.flagTwoIndex;
        } else {
            count++;
            space[1] = -1;
        }

        if (name.flagFourIndex != -2) {
            color[2] = name.flagFourColor;
            line[2] = name.flagFourRatio;
            space[2] = name.flagFourIndex;
        } else {
            count++;
            space[2] = -1;
        }

        if (name.flagThreeIndex != -2) {
            color[3] = name.flagThreeColor;
            line[3] = name.flagThreeRatio;
            space[3] = name.flagThreeIndex;
        } else {
            count++;
            space[3] = -1;
        }

        // Entries five and six read index, colour and width from the record; a missing colour
        // stays null.
        Integer index5 = (Integer) rec.getValue(203, 18);
        if (index5 != null && index5 != -2) {
            Integer color5 = (Integer) rec.getValue(203, 19);
            if (color5 != null) {
                color[4] = TableUtils.toColor(color5);
            }
            line[4] = (Float) rec.getValue(203, 20);
            space[4] = index5;
        } else {
            count++;
            space[4] = -1;
        }

        Integer index6 = (Integer) rec.getValue(203, 21);
        if (index6 != null && index6 != -2) {
            Integer color6 = (Integer) rec.getValue(203, 22);
            if (color6 != null) {
                color[5] = TableUtils.toColor(color6);
            }
            line[5] = (Float) rec.getValue(203, 23);
            space[5] = index6;
        } else {
            count++;
            space[5] = -1;
        }

        if (count == 6) {
            return null;
        }

        // Each of the six entries takes 4 bytes in the short form and 8 bytes in the long form.
        for (int i = 0; i < 6; i++) {
            // A present entry writes 4 colour bytes (0, 0, 0, 255 for no colour), the width times
            // 8 rounded (0.5 gives 4) and the mapped line type; the 27-byte record takes only
            // width and type. Both then end the entry with two zero bytes.
            if (space[i] >= 0) {
                if (color[i] != null) {
                    top = putByte(tdb, top, color[i].c());
                    top = putByte(tdb, top, color[i].e());
                    top = putByte(tdb, top, color[i].f());
                    top = putByte(tdb, top, 0);
                } else {
                    top = putByte(tdb, top, 0);
                    top = putByte(tdb, top, 0);
                    top = putByte(tdb, top, 0);
                    top = putByte(tdb, top, 255);
                }

                int cpt = mapBorderStyle(space[i]);

                top = putByte(tdb, top, Math
                        .round(line[i] * 8.0F));
                top = putByte(tdb, top, cpt);

                sep = putByte(sepb, sep, Math
                        .round(line[i] * 8.0F));
                sep = putByte(sepb, sep, cpt);
            } else {
                top = putByte(tdb, top, 0);
                top = putByte(tdb, top, 0);
                top = putByte(tdb, top, 0);
                top = putByte(tdb, top, 255);
                top = putByte(tdb, top, 0);
                top = putByte(tdb, top, 0);

                sep = putByte(sepb, sep, 0);
                sep = putByte(sepb, sep, 0);
            }

            top = putByte(tdb, top, 0);
            top = putByte(tdb, top, 0);
            sep = putByte(sepb, sep, 0);
            sep = putByte(sepb, sep, 0);
        }

        b[0] = sepb;
        b[1] = tdb;
        return b;
    }

    /**
     * Opens a new paragraph page that starts at fcId: the start goes into cacheB, the page and its
     * lists are emptied, the start fills the first 4 bytes and 6 bytes count as used.
     */
    private void reset2(int fcId) {
        cacheB.append(fcId);
        bufferLimit = 510;
        Arrays.fill(buffer2, (byte) 0);

        pendingElements.clear();
        auxTable.clear();
        cacheC.clear();
        cacheD.clear();

        putInt(buffer2, 0, fcId);
        byteCount = 6;
    }

    /**
     * Writes column settings only for two or more columns: equal widths send the count, the first
     * spacing and the line flag; unequal widths send the width and spacing arrays. Equal widths
     * without a spacing array write nothing.
     */
    private void applyColumns(AttributeSet2 attr) {
        if (attr == null) {
            return;
        }
        int count = attrReader.getColumnCount(attr);
        if (count <= 1) {
            return;
        }
        float[] spaceTmp = attrReader.getColumnSpace(attr);
        boolean hasLine = attrReader.getColumnHasLines(attr);
        if (attrReader.getColumnIsSameWidth(attr)) {
            if (spaceTmp != null) {
                writer.writeBorderWidth(count, spaceTmp[0], hasLine); // choice: writeBorderWidth writes sprmSLBetween, sprmSCcolumns and sprmSDxaColumns: the equal-width columns
            }
        } else {
            writer.writeCharSpacingTable(count, attrReader.getColumnWidth(attr), // choice: writeCharSpacingTable writes the per-column width and spacing table
                    spaceTmp, hasLine);
        }
    }

    /**
     * Code of encodeBorder's 8-byte record for a side; side 0 and any value outside 1 to 4 get the
     * default.
     */
    private int mapInsertCode(int id) {
        switch (id) {
            case 1:
                return 50766;
            case 2:
                return 50769;
            case 3:
                return 50768;
            case 4:
                return 50770;
            default:
                return 50767;
        }
    }

    /**
     * Code of encodeBorder's 4-byte record for a side, with the same default rule as
     * mapInsertCode.
     */
    private int mapDeleteCode(int id) {
        switch (id) {
            case 1:
                return 25636;
            case 2:
                return 25639;
            case 3:
                return 25638;
            case 4:
                return 25640;
            default:
                return 25637;
        }
    }

    /**
     * Maps a line style to the written border type: 1 gives 6, 4 gives 8, 9 gives 12, 20 gives 24,
     * -1 gives 0 and -2 gives 255; any value not listed, such as 0 or 24, gives 1.
     */
    private int mapBorderStyle(int emoLineStyle) {
        int write = 1;
        switch (emoLineStyle) {
            case -1:
                write = 0;
                break;
            case 1:
                write = 6;
                break;
            case 2:
                write = 22;
                break;
            case 3:
            case 4:
            case 5:
                write = emoLineStyle + 4;
                break;
            case 6:
                write = 3;
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                write = emoLineStyle + 3;
                break;
            case 17:
                write = 20;
                break;
            case 18:
                write = 21;
                break;
            case 19:
            case 20:
            case 21:
                write = emoLineStyle + 4;
                break;
            case 22:
                write = 26;
                break;
            case 23:
                write = 27;
                break;
            case -2:
                write = 255;
                break;
        }
        return write;
    }

    /**
     * Maps a shading or fill pattern index to the written pattern value for character, paragraph
     * and cell shading. Negative gives 0; listed values are remapped, e.g. 6 gives 4 and both 25
     * and 37 give 22; unlisted ones, such as 0 to 3 or anything above 60, pass through.
     */
    private int mapFontCode(int fontTypeId) {
        if (fontTypeId < 0)
            return 0;
        switch (fontTypeId) {
            case 4:
                return 37;
            case 5:
                return 38;
            case 6:
            case 7:
            case 8:
                return fontTypeId - 2;
            case 9:
                return 43;
            case 10:
                return 44;
            case 11:
                return 7;
            case 12:
                return 46;
            case 13:
                return 8;
            case 14:
                return 49;
            case 15:
                return 9;
            case 16:
                return 51;
            case 17:
                return 52;
            case 18:
                return 10;
            case 19:
                return 11;
            case 20:
                return 12;
            case 21:
                return 57;
            case 22:
                return 58;
            case 23:
                return 13;
            case 24:
                return 60;
            case 25:
            case 37:
                return 22;
            case 26:
            case 38:
                return 23;
            case 27:
            case 29:
                return 16;
            case 28:
            case 30:
                return 17;
            case 31:
            case 39:
                return 21;
            case 32:
            case 40:
                return 20;
            case 33:
            case 35:
                return 15;
            case 34:
            case 36:
                return 14;
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 54:
            case 57:
            case 58:
            case 59:
            case 60:
                return 18;
            case 53:
                return 19;
            case 55:
            case 56:
                return 24;
        }
        return fontTypeId;
    }

    /**
     * Size for values given in characters: size times zoom plus attribute -293 times 2 / 100,
     * never below 0. At 12 pt, zoom 1 and 0 this is 12, so 2 characters become 2 * 12 * 20 = 480.
     */
    private float getCurrentFontSize() {
        float f = attrReader.getFontSize(currentElement)
                * attrReader.getCharZoom(currentElement);
        f += attrReader.getAttribute(currentElement, -293) * 2 / 100.0F;
        return f > 0.0F ? f : 0.0F;
    }

    /**
     * Same formula as getCurrentFontSize, applied to the run footerRun within the paragraph
     * headerRun.
     */
    private float getRangeFontSize() {
        float f = attrReader.getFontSize(footerRun, headerRun)
                * attrReader.getCharZoom(footerRun, headerRun);
        f += attrReader.getAttribute(footerRun, headerRun, -293) * 2 / 100.0F;
        return f > 0.0F ? f : 0.0F;
    }

    /**
     * Line pitch for spacing given in lines: 12 when the grid type is 0 or the page line span is
     * not positive, otherwise that span.
     */
    private float getGridLineSpan() {
        if (attrReader.getGridType(charStyles) == 0) {
            return 12.0F;
        }
        float f = attrReader.getPageLineSpan(charStyles);
        return f > 0.0F ? f : 12.0F;
    }

    // Writes a paragraph-property revision mark when the attributes carry one;
    // returns the style id to use for the paragraph.
    protected int writeRevision(AttributeSet2 attr, AttributeSet2 oldAttr,
                                int type, int attrOffset) {
        // oldAttr0 is the set encoded as the paragraph's current properties; it becomes a copy of
        // the full attributes when a revision mark is written.
        AttributeSet2 oldAttr0 = attr;
        try {
            boolean success = false;
            // Without a reference set only type 11 continues, with defaultStyle; any other type
            // encodes nothing, sets baseOffset to 0 and keeps attrOffset.
            if (oldAttr == null) {
                if (type == 11) {
                    oldAttr = defaultStyle;
                } else {
                    baseOffset = 0;
                    return attrOffset;
                }
            }

            int result = attrOffset;
            int intOldPid = 0;

            if (type != 10) {
                // A revision whose second value is 17 and whose key 16362 points at stored old
                // attributes is written as the old properties, then a revision mark, then the
                // current properties.
                int[] revs = attrReader.getRevision(attr);
                if (revs != null && revs[1] == 17) {
                    long time = attrReader.getRevisionTime(revs, 0);
                    int userId = 1 + revs[0];
                    int index = AttributeTextBuilder.getAttrValue(attr.getOtherAttr(),
                            16362);
                    if (index >= 0) {
                        short[] simple = context.context2.getAttrs(268435469, index); // choice: the old attributes (type 268435469) are stored in the document attribute table TableWriter keeps
                        short[] shortArray2 = attr.getAttributes(document);
                        short[] origin = attr instanceof Paragraph ? ((Paragraph) attr)
                                .getAttributesForFC(document) : shortArray2;

                        if (simple != null && origin != null) {
                            SimpleAttributeSet encodeOld = new SimpleAttributeSet(simple);
                            AttributeSet2 basedAttr;
                            // Old attributes with a based-on style take it from basedStyleMap,
                            // caching it and its id on first use, and the method returns that id;
                            // without one the reference set serves as base.
                            if (AttributeTextBuilder.containsAttrSafe(simple, -307)) {
                                int basedStyle = attrReader
                                        .getBasedStyle(encodeOld);
                                basedStyle = basedStyle < 0 ? 0 : basedStyle;

                                basedAttr = (AttributeSet2) basedStyleMap.get(basedStyle);
                                if (basedAttr == null) {
                                    basedAttr = new SimpleAttributeSet(
                                            attrReader.getStyle(basedStyle));
                                    basedStyleMap.put(basedStyle, basedAttr);
                                    pageLines.put(basedStyle,
                                            basedStyle <= 10 ? basedStyle
                                                    : (flags++));
                                    intStackG.append(basedStyle);
                                }
                                Integer mapId = (Integer) pageLines.get(basedStyle);
                                result = mapId != null ? mapId : basedStyle;
                            } else {
                                basedAttr = oldAttr;
                            }
                            // The old properties are encoded from 0 without a style index;
                            // intOldPid is where they end and where the mark begins.
                            intOldPid = encodeParaAttrs(encodeOld, basedAttr,
                                    type, 0, false, result);
                            oldAttr0 = new SimpleAttributeSet(origin);
                        }

                        int size = intOldPid;
                        // Revision mark: the fixed byte 1, the user id revs[0] + 1 and the packed
                        // time, then code 0x2664 with 1.
                        size = putShort(outputBuffer, size, 50799);
                        size = putByte(outputBuffer, size, 7);
                        size = putByte(outputBuffer, size, 1);
                        size = putShort(outputBuffer, size, userId);

                        // The calendar is created once and kept in context for all later marks.
                        if (context.calendar == null) {
                            context.calendar = Calendar.getInstance();
                        }
                        size = putInt(
                                outputBuffer,
                                size,
                                CellUtil.packDateTimeIn(
                                        time,
                                        context.calendar));

                        size = putShort(outputBuffer, size, 0x2664);
                        intOldPid = putByte(outputBuffer, size, 1);
                        success = true;
                    }
                }
            }
            // The current properties follow the mark, or start at 0 without one; the style index
            // attrOffset is written only when the mark was written. baseOffset becomes the total
            // length.
            baseOffset = encodeParaAttrs(
                    oldAttr0, oldAttr, type,
                    intOldPid, success, attrOffset);
            return result;
        } catch (Exception ex) {
            // On failure the paragraph gets no properties and keeps attrOffset as its style.
            ExceptionLogger.log(ex);
            baseOffset = 0;
            return attrOffset;
        }
    }

    protected int defaultInsertCode;

    protected float baseline;

    /**
     * Encodes the paragraph format attributes of a paragraph into the output buffer.
     *
     * @param pAttr paragraph attribute set
     * @param prevPAttr attribute set of the previous paragraph, used to reset values it had set
     * @param pageStyle layout kind; 10 writes char-based values directly, 11 marks table content
     * @param parentByteBuf write position in the output buffer
     * @param para whether the style index is written
     * @param wordBreakIndex style index written when para is set
     * @return the write position after the encoded properties
     */
    protected int encodeParaAttrs(
            AttributeSet2 pAttr,
            AttributeSet2 prevPAttr,
            int pageStyle,
            int parentByteBuf,
            boolean para,
            int wordBreakIndex) {

        // Each block writes only when pAttrSet holds its key, or its bit under key -319, -318 or
        // -320. Several blocks also write a zero character value when prevPAttr used characters
        // and this paragraph does not.
        short[] pAttrSet = pAttr.getAttributes(document);

        // Style index
        if (para && AttributeTextBuilder.containsAttrSafe(pAttrSet, -307)) {
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 17920);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, wordBreakIndex);
        }

        // Alignment, written once as is and once mirrored for right-to-left paragraphs
        if (AttributeTextBuilder.containsAttrSafe(pAttrSet, -329)) {
            int val = attrReader.getParaAlignType(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9219);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, val);
            // The second value is mirrored for right-to-left paragraphs: 0 and 2 swap, so 0 is
            // written first as 0 and then as 2.
            if (attrReader.getDirection(pAttr) == 1) {
                val = (val == 0) ? 2 : (val == 2) ? 0 : val;
            }
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9313);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, val);
        }

        // Bits 128, 256, 512 and 1024 of key -319 each give a one-byte flag, 1 or 0.
        if (AttributeTextBuilder.hasAttrMask(pAttrSet, -319, 128)) {
            boolean val = (attrReader.isNoNewPageInPara(pAttr));
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9221);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, val ? 1 : 0);
        }

        if (AttributeTextBuilder.hasAttrMask(pAttrSet, -319, 256)) {
            boolean val = (attrReader.isInSamePageWithNextPara(pAttr));
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9222);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, val ? 1 : 0);
        }

        if (AttributeTextBuilder.hasAttrMask(pAttrSet, -319, 512)) {
            boolean val = attrReader.isNewPageBeforePara(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9223);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, val ? 1 : 0);
        }

        // Bullets and numbering
        boolean bBlit = false;
        // Hidden numbering writes a level and list 0 only when the previous paragraph showed
        // numbering; levels outside 0 to 8 become 0.
        if (attrReader.isHideBulletNumber(pAttr)) {
            int prevBN = attrReader.getBNIndex(prevPAttr);
            if (prevBN > -1 && !attrReader.isHideBulletNumber(prevPAttr)) {
                byte bullets = attrReader.getBNLevel(pAttr);
                bullets = (byte) (bullets > 8 || bullets < 0 ? 0 : bullets);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 9738);
                parentByteBuf = putByte(outputBuffer, parentByteBuf, bullets);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 17931);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                bBlit = true;
            }
        } else if (AttributeTextBuilder.containsAttrSafe(pAttrSet, -10)
                || AttributeTextBuilder.containsAttrSafe(pAttrSet, -54)) {
            int bnIndex = attrReader.getBNIndex(pAttr);
            // The list value written is heightTable[bnIndex], or 0 when the table is missing or
            // too short; a missing list entry falls to the reset below.
            if (bnIndex >= 0 && context.documentModel.getEntry(52, bnIndex) != null) { // choice: the type-52 list entries TableWriter reads through documentModel.getEntry
                byte bullets = attrReader.getBNLevel(pAttr);
                bullets = (byte) (bullets > 8 || bullets < 0 ? 0 : bullets);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 9738);
                parentByteBuf = putByte(outputBuffer, parentByteBuf, bullets);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 17931);
                if (context.heightTable != null && context.heightTable.length > bnIndex) {
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, context.heightTable[bnIndex]); // choice: the ilfo is the 1-based list position TableWriter.buildRowIndex keeps in heightTable
                } else {
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                }
                bBlit = true;
            } else {
                // Previous paragraph had numbering: reset it explicitly
                int prevBN = attrReader.getBNIndex(prevPAttr);
                // bBlit records that a numbering record was written; the indent blocks below then
                // write the left indent even when the paragraph sets none.
                if (prevBN < 0) {
                    bBlit = false;
                } else {
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 9738);
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, 0x0);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 17931);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                    bBlit = true;
                }
            }
        }

        if (AttributeTextBuilder.hasAttrMask(pAttrSet, -319, 1024)) {
            boolean val = attrReader.isNoLinenumber(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9228);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, val ? 1 : 0);
        }

        // Tab stops
        byte buffer[] = encodeTabStops(attrReader.getTabset(pAttr),
                        attrReader.getDeletedTabset(pAttr),
                        attrReader.getTabset(prevPAttr));
        if (buffer != null) {
            parentByteBuf = writeBytes(outputBuffer, parentByteBuf, buffer);
        }

        // Right Indent
        if (AttributeTextBuilder.containsAttrSafe(pAttrSet, -326)) {
            // Right indent in characters is written three ways: twips from the run size
            // (hundredths for pageStyle 10), hundredths of characters, and twips again. Two
            // characters at 10.5 pt give 420 and 200.
            boolean byChar = attrReader.isParaRightIndentByChar(prevPAttr);
            boolean newByChar = attrReader.isParaRightIndentByChar(pAttr);
            float rIndent = attrReader.getParaRightIndent(pAttr);
            if (newByChar) {
                int rIndentTwips;
                if (pageStyle == 10) {
                    rIndentTwips = (int) (rIndent * 100f);
                } else {
                    rIndentTwips = (int) (rIndent * getCurrentFontSize() * 20f);
                }
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33806);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, rIndentTwips);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 17493);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (rIndent * 100f));
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33885);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, rIndentTwips);
            } else {
                // In points it is 20 per point, so 18 pt writes 360; the character value is zeroed
                // only when the previous paragraph used characters.
                int rIndentTwips = (int) (rIndent * 20f);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33806);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, rIndentTwips);
                if (byChar) {
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 17493);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                }
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33885);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, rIndentTwips);
            }
        }

        // Left indent of this paragraph, if set
        boolean lIndentByChar = false;
        float lIndent = 0f;
        boolean lhasIndent = false;
        if (AttributeTextBuilder.containsAttrSafe(pAttrSet, -327)) {
            lIndentByChar = attrReader.isParaLeftIndentByChar(pAttr);
            lIndent = attrReader.getParaLeftIndent(pAttr);
            lhasIndent = true;
        }

        // Special indent; a hanging indent is folded into the left indent
        if (AttributeTextBuilder.containsAttrSafe(pAttrSet, -325)) {
            // Type 2 is a hanging indent: the first-line value is negative and the left indent
            // grows by the same amount. Hanging 18 pt, no own left indent and a previous left
            // indent of 0 give left 360 and first line -360.
            boolean sIndentByChar = attrReader.isParaSpecialIndentByChar(pAttr);
            int sIndentType = attrReader.getParaSpecialIndentType(pAttr);
            float sIndent = attrReader.getParaSpecialIndentValue(pAttr);
            if (sIndentType == 2) {
                float indentVal = -sIndent;
                int indentLevel = 0;
                // In characters the first-line value uses getRangeFontSize (hundredths for
                // pageStyle 10), and the hundredths value is written as well.
                if (sIndentByChar) {
                    if (pageStyle == 10) {
                        indentLevel = (int) (indentVal * 100f);
                    } else {
                        indentLevel = (int) (indentVal * getRangeFontSize() * 20f);
                    }
                    if (lhasIndent) {
                        if (lIndentByChar) {
                            int leftIndent = 0;
                            if (pageStyle == 10) {
                                leftIndent = (int) (lIndent * 100f);
                            } else {
                                leftIndent = (int) (lIndent * getCurrentFontSize() * 20f);
                            }
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, leftIndent - indentLevel);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (lIndent * 100f));
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, leftIndent - indentLevel);
                        } else {
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (lIndent * 20f) - indentLevel);
                            if (attrReader.isParaLeftIndentByChar(prevPAttr)) { // previous paragraph indented by char: reset explicitly
                                parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                                parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                            }
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (lIndent * 20f) - indentLevel);
                        }
                    } else {
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, -indentLevel);
                        if (attrReader.isParaLeftIndentByChar(prevPAttr)) { // previous paragraph indented by char: reset explicitly
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                        }
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, -indentLevel);
                    }
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 33809);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, indentLevel);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 17495);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (indentVal * 100f));
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 33888);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, indentLevel);
                } else {
                    indentLevel = (int) (indentVal * 20f);
                    if (lhasIndent) {
                        if (lIndentByChar) {
                            int leftIndent = 0;
                            if (pageStyle == 10) {
                                leftIndent = (int) (lIndent * 100f);
                            } else {
                                leftIndent = (int) (lIndent * getCurrentFontSize() * 20f);
                            }
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, leftIndent - indentLevel);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (lIndent * 100f));
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, leftIndent - indentLevel);
                        } else {
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (lIndent * 20f) - indentLevel);
                            if (attrReader.isParaLeftIndentByChar(prevPAttr)) { // previous paragraph indented by char: reset explicitly
                                parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                                parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                            }
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (lIndent * 20f) - indentLevel);
                        }
                    } else if (bBlit) {
                        int leftIndent = (int) (attrReader.getParaLeftIndent(pAttr) * 20f);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, leftIndent - indentLevel);
                        if (attrReader.isParaLeftIndentByChar(prevPAttr)) { // previous paragraph indented by char: reset explicitly
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                        }
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, leftIndent - indentLevel);
                    } else {
                        float leftIndent = attrReader.getParaLeftIndent(prevPAttr);
                        if (attrReader.isParaLeftIndentByChar(prevPAttr)) {
                            int levelWidth = 0;
                            if (pageStyle == 10) {
                                levelWidth = (int) (leftIndent * 100f);
                            } else {
                                levelWidth = (int) (leftIndent * getCurrentFontSize() * 20f);
                            }
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, levelWidth - indentLevel);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, levelWidth - indentLevel);
                        } else {
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (leftIndent * 20f) - indentLevel);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (leftIndent * 20f) - indentLevel);
                        }
                    }

                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 33809);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, indentLevel);
                    if (attrReader.isParaSpecialIndentByChar(prevPAttr)) { // previous paragraph indented by char: reset explicitly
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 17495);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                    }
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 33888);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, indentLevel);
                }
            } else {
                // Any other type: the left indent as described above, then the first-line value as
                // given.
                int sWith = 0;
                if (lhasIndent) {
                    if (lIndentByChar) {
                        if (pageStyle == 10) {
                            sWith = (int) (lIndent * 100f);
                        } else {
                            sWith = (int) (lIndent * getCurrentFontSize() * 20f);
                        }
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, sWith);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (lIndent * 100f));
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, sWith);
                    } else {
                        sWith = (int) (lIndent * 20f);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, sWith);
                        if (attrReader.isParaLeftIndentByChar(prevPAttr)) { // previous paragraph indented by char: reset explicitly
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                            parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                        }
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, sWith);
                    }
                } else if (bBlit) {
                    sWith = (int) (attrReader.getParaLeftIndent(pAttr) * 20f);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, sWith);
                    if (attrReader.isParaLeftIndentByChar(prevPAttr)) { // previous paragraph indented by char: reset explicitly
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                    }
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, sWith);
                } else if (attrReader.getParaSpecialIndentType(prevPAttr) == 2) {  // previous paragraph had a hanging indent: restore its plain left indent
                    float leftIndent = attrReader.getParaLeftIndent(prevPAttr);
                    if (attrReader.isParaLeftIndentByChar(prevPAttr)) {
                        int levelWidth = 0;
                        if (pageStyle == 10) {
                            levelWidth = (int) (leftIndent * 100f);
                        } else {
                            levelWidth = (int) (leftIndent * getCurrentFontSize() * 20f);
                        }
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, levelWidth);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, levelWidth);
                    } else {
                        sWith = (int) (leftIndent * 20f);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, sWith);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, sWith);
                    }
                }
                // First line in characters: 1.5 characters at 12 pt write round(12 * 1.5 * 20) =
                // 360 and 150 hundredths.
                if (sIndentByChar) {
                    int sIndent3 = (pageStyle != 10) ? Math.round(getRangeFontSize() * sIndent * 20f) : (int) (sIndent * 100f);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 33809);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, sIndent3);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 17495);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (sIndent * 100f));
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 33888);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, sIndent3);
                } else {
                    int sIndent2 = (int) (sIndent * 20f);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 33809);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, sIndent2);
                    if (attrReader.isParaSpecialIndentByChar(prevPAttr)) { // previous paragraph indented by char: reset explicitly
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 17495);
                        parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                    }
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 33888);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, sIndent2);
                }
            }
        } else if (lhasIndent) {
            if (lIndentByChar) {
                int sIndent3 = 0;
                if (pageStyle == 10) {
                    sIndent3 = (int) (lIndent * 100f);
                } else {
                    sIndent3 = (int) (lIndent * getCurrentFontSize() * 20f);
                }
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, sIndent3);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (lIndent * 100f));
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, sIndent3);
            } else {
                // The addition happens when numbering was written or the previous special indent
                // was not in characters.
                float indentVal = lIndent;
                // A hanging indent of this paragraph is added to the left indent
                if ((bBlit || !attrReader.isParaSpecialIndentByChar(prevPAttr))
                        && attrReader.getParaSpecialIndentType(pAttr) == 2) {
                    indentVal += attrReader.getParaSpecialIndentValue(pAttr);
                }
                int sIndent3 = (int) (indentVal * 20f);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33807);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, sIndent3);
                if (attrReader.isParaLeftIndentByChar(prevPAttr)) { // previous paragraph indented by char: reset explicitly
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                }
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33886);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, sIndent3);
            }
        } else if (bBlit) {
            if (attrReader.isParaLeftIndentByChar(prevPAttr)) { // previous paragraph indented by char: reset explicitly
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 17494);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
            }
            if (attrReader.isParaSpecialIndentByChar(prevPAttr)) { // previous paragraph indented by char: reset explicitly
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 17495);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
            }
        }

        // Space Between Lines
        if (AttributeTextBuilder.containsAttrSafe(pAttrSet, -322)
                || AttributeTextBuilder.containsAttrSafe(pAttrSet, -321)) {
            // Line spacing: types 0, 1 and 2 write 240, 360 and 480 with 1; type 3 writes twips
            // with 0 and type 4 the same negated; any other type writes the value times 240 with
            // 1, so 1.5 writes 360.
            int sType = attrReader.getParaLineSpaceType(pAttr);
            float sValue = attrReader.getParaLineSpaceValue(pAttr) * 20f;
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 25618);
            if (sType == 0) {
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 240);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 1);
            } else if (sType == 1) {
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 360);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 1);
            } else if (sType == 2) {
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 480);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 1);
            } else if (sType == 3) {
                parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) sValue);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
            } else if (sType == 4) {
                parentByteBuf = putShort(outputBuffer, parentByteBuf, -((int) (sValue)));
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
            } else {
                parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (sValue * 12f));
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 1);
            }
        }

        // Space Before/After Paragraph
        if (AttributeTextBuilder.containsAttrSafe(pAttrSet, -324)) {
            // Negative spacing becomes 0. In lines it goes through getGridLineSpan: 0.5 lines at a
            // 15.6 pt pitch write 156 and 50 hundredths.
            float sValue = attrReader.getParaBeforeSpace(pAttr);
            if (sValue < 0) {
                sValue = 0;
            }
            if (attrReader.isParaBeforeSpaceByChar(pAttr)) {
                int beforeVal = (pageStyle != 10) ? (int) (getGridLineSpan() * sValue * 20f) : (int) (sValue * 100f);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 42003);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, beforeVal);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 17496);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (sValue * 100f));
            } else {
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 42003);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (sValue * 20f));
                if (attrReader.isParaBeforeSpaceByChar(prevPAttr)) { // previous paragraph spaced by char: reset explicitly
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 17496);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                }
            }
        }
        // Space after follows the same rules as space before.
        if (AttributeTextBuilder.containsAttrSafe(pAttrSet, -323)) {
            float sValue = attrReader.getParaAfterSpace(pAttr);
            if (sValue < 0) {
                sValue = 0;
            }
            if (attrReader.isParaAfterSpaceByChar(pAttr)) {
                int afterVal = (pageStyle != 10) ? (int) (getGridLineSpan() * sValue * 20f) : (int) (sValue * 100f);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 42004);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, afterVal);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 17497);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (sValue * 100f));
            } else {
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 42004);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (sValue * 20f));
                if (attrReader.isParaAfterSpaceByChar(prevPAttr)) { // previous paragraph spaced by char: reset explicitly
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 17497);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                }
            }
        }
        // Table content gets a fixed flag and, at depth 1, the positioning copy that appendRecords
        // left in bytePages[10].
        if (pageStyle == 11) {
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9238);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, 1);
            if (context.tableDepth == 1 && bytePages[10] != null) { // choice: the 0x6649 (itap) value is the table depth, as TableWriter.writeDocFlags writes it
                parentByteBuf = writeBytes(outputBuffer, parentByteBuf, bytePages[10]);
            }
        }
        // Space Before/After Auto
        if (AttributeTextBuilder.containsAttrSafe(pAttrSet, -309)) {
            boolean spaceBefore = attrReader.getParaIsBeforeSpaceAuto(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9307);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, spaceBefore ? 1 : 0);
        }
        if (AttributeTextBuilder.containsAttrSafe(pAttrSet, -308)) {
            boolean spaceAfter = attrReader.getParaIsAfterSpaceAuto(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9308);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, spaceAfter ? 1 : 0);
        }

        // The remaining one-byte flags come from bits of keys -319, -318 and -320.
        if (AttributeTextBuilder.hasAttrMask(pAttrSet, -319, 2048)) {
            boolean hide = attrReader.isNoDispartWord(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9258);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, hide ? 1 : 0);
        }

        if (AttributeTextBuilder.hasAttrMask(pAttrSet, -319, 64)) {
            boolean bcompact = attrReader.isIsolatedParaControl(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9265);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, bcompact ? 1 : 0);
        }

        if (AttributeTextBuilder.hasAttrMask(pAttrSet, -318, 64)) {
            boolean hide = attrReader.isControlStartEndChar(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9267);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, hide ? 1 : 0);
        }

        // Written inverted
        if (AttributeTextBuilder.hasAttrMask(pAttrSet, -318, 128)) {
            boolean hide = attrReader.isAllowEnglishNewLineInWord(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9268);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, hide ? 0 : 1);
        }

        if (AttributeTextBuilder.hasAttrMask(pAttrSet, -318, 256)) {
            boolean hide = attrReader.isAllowPunctuationOverflow(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9269);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, hide ? 1 : 0);
        }

        if (AttributeTextBuilder.hasAttrMask(pAttrSet, -318, 512)) {
            boolean hide = attrReader.isAllowLineStartPuncuationCompress(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9270);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, hide ? 1 : 0);
        }

        if (AttributeTextBuilder.hasAttrMask(pAttrSet, -318, 1024)) {
            boolean hide = attrReader.isAutoFitChineseEnglishSpace(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9271);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, hide ? 1 : 0);
        }

        if (AttributeTextBuilder.hasAttrMask(pAttrSet, -318, 2048)) {
            boolean hide = attrReader.isAutoFitChineseNumberSpace(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9272);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, hide ? 1 : 0);
        }

        // Chinese alignment; type 1 is written as 2 when enabled
        if (chineseAlignEnabled && attrReader.getChineseAlignType(pAttr) == 1) {
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 17465);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 2);
        } else if (AttributeTextBuilder.containsAttrSafe(pAttrSet, -317)) {
            int alignment = attrReader.getChineseAlignType(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 17465);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, alignment);
        }

        // Outline level, 9 when none
        if (AttributeTextBuilder.containsAttrSafe(pAttrSet, -328)) {
            // Level 1 is written as 0, and level 0 or below as 9.
            int paraLevel = attrReader.getParaLevel(pAttr);
            paraLevel--;
            if (paraLevel < 0) {
                paraLevel = 9;
            }
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9792);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, paraLevel);
        }

        // Right-to-left paragraph
        if (AttributeTextBuilder.containsAttrSafe(pAttrSet, -8)) {
            boolean val = (attrReader.getDirection(pAttr) == 1);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9281);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, val ? 1 : 0);
        }

        if (AttributeTextBuilder.hasAttrMask(pAttrSet, -320, 32)) {
            boolean hide = attrReader.isParaSnapToGrid(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9287);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, hide ? 1 : 0);
        }

        if (AttributeTextBuilder.hasAttrMask(pAttrSet, -320, 16)) {
            boolean hide = attrReader.isAutoFitRightIndentToGrid(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9288);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, hide ? 1 : 0);
        }

        // Table content also gets its nesting depth as a 4-byte value.
        if (pageStyle == 11) {
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 26185);
            parentByteBuf = writeInt(outputBuffer, parentByteBuf, context.tableDepth);
        }

        // Written only once, the first time the level exceeds 1
        if (pageStyle == 11 && context.encrypted && context.tableDepth > 1) { // choice: columnsPending is TableWriter.encrypted, the flag writeCell sets only for cells nested deeper than level 1 and that nothing in TableWriter reads; this consumes it once
            // Cleared here so only the first nested table paragraph writes this flag.
            context.encrypted = false;
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9291);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, 1);
        }

        // Paragraph Shading
        if (AttributeTextBuilder.containsAttrSafe(pAttrSet, 154)) {
            // Shading record like the character one: two colours, 0, 0, 0, 0xff for automatic,
            // then the mapped pattern.
            short[] shadingData = attrReader.getParaShading(pAttr);
            if (shadingData != null && shadingData.length > 0) {
                com.android.a.a.g colourFore = attrReader.getShadingForeground(shadingData);
                com.android.a.a.g colourBack = attrReader.getShadingBackground(shadingData);
                int iShapeIndex = attrReader.getShadingIndex(shadingData);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 50765);
                parentByteBuf = putByte(outputBuffer, parentByteBuf, 10);
                if (colourFore == null) {  //auto
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, (0x00));
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, (0x00));
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, (0x00));
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, (0xff));
                } else {
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, colourFore.c());
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, colourFore.e());
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, colourFore.f());
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, 0);
                }
                if (colourBack == null) {  //auto
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, (0x00));
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, (0x00));
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, (0x00));
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, (0xff));
                } else {
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, colourBack.c());
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, colourBack.e());
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, colourBack.f());
                    parentByteBuf = putByte(outputBuffer, parentByteBuf, (0x00));
                }
                parentByteBuf = putShort(outputBuffer, parentByteBuf, mapFontCode(iShapeIndex)); // choice: the shading index to Word ipat, as the twin char shading (sprmCShd) passage maps getShadingIndex with mapFontCode
            }
        }

        // Paragraph Border
        int parentShd = attrReader.getAttribute(pAttr, 151);
        // Key 151 indexes the border setting object, whose shadow flag is passed to every side.
        short[] shd = (parentShd >= 0) ? (short[]) attrReader.getObject(536870969, parentShd) : null;
        boolean bshadow;
        if (shd != null) {
            bshadow = attrReader.getBorderHasShadow(shd);
        } else {
            bshadow = false;
        }

        // All four borders are written when the border set differs from the previous paragraph's and none is set singly
        int prevBorder = attrReader.getAttribute(prevPAttr, 151);
        boolean bcommon = (prevBorder != parentShd && parentShd >= 0);

        // Left border
        if (AttributeTextBuilder.containsAttrSafe(pAttrSet, 49)) {
            parentByteBuf = encodeBorder(shd, attrReader.getParaLeftBorder(pAttr), 0, parentByteBuf, this.outputBuffer, bshadow);
            bcommon = false;
        }

        // Above border
        if (AttributeTextBuilder.containsAttrSafe(pAttrSet, 47)) {
            parentByteBuf = encodeBorder(shd, attrReader.getParaAboveBorder(pAttr), 1, parentByteBuf, this.outputBuffer, bshadow);
            bcommon = false;
        }

        // Right border
        if (AttributeTextBuilder.containsAttrSafe(pAttrSet, 50)) {
            parentByteBuf = encodeBorder(shd, attrReader.getParaRightBorder(pAttr), 2, parentByteBuf, this.outputBuffer, bshadow);
            bcommon = false;
        }

        // Below border
        if (AttributeTextBuilder.containsAttrSafe(pAttrSet, 48)) {
            parentByteBuf = encodeBorder(shd, attrReader.getParaBelowBorder(pAttr), 3, parentByteBuf, this.outputBuffer, bshadow);
            bcommon = false;
        }

        // Border between paragraphs
        if (AttributeTextBuilder.containsAttrSafe(pAttrSet, 153)) {
            parentByteBuf = encodeBorder(shd, attrReader.getParaCentreBorder(pAttr), 4, parentByteBuf, this.outputBuffer, bshadow);
        }

        // All four sides are written when only the setting object changed and no side was set on
        // its own.
        if (bcommon) {
            parentByteBuf = encodeBorder(shd, attrReader.getParaLeftBorder(pAttr), 0, parentByteBuf, this.outputBuffer, bshadow);
            parentByteBuf = encodeBorder(shd, attrReader.getParaAboveBorder(pAttr), 1, parentByteBuf, this.outputBuffer, bshadow);
            parentByteBuf = encodeBorder(shd, attrReader.getParaRightBorder(pAttr), 2, parentByteBuf, this.outputBuffer, bshadow);
            parentByteBuf = encodeBorder(shd, attrReader.getParaBelowBorder(pAttr), 3, parentByteBuf, this.outputBuffer, bshadow);
        }

        if (AttributeTextBuilder.hasAttrMask(pAttrSet, -320, 8)) {
            boolean disAlign = attrReader.isNoSpaceBetweenSamePara(pAttr);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9325);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, disAlign ? 1 : 0);
        }

        // Frame position, size and wrapping
        if (pageStyle != 11 && AttributeTextBuilder.containsAttrSafe(pAttr.getOtherAttr(), 32654) || !pageBreak && docModel != null) {
            // This block runs for non-table paragraphs with key 32654, and for every paragraph
            // while docModel is set and pageBreak is false, because && binds before ||.
            PageSetup pageSetup = docModel;
            if (pageSetup == null) {
                pageSetup = attrReader.getPageSetup(pAttr);
            }
            if (pageSetup != null) {
                int leftChar = pageSetup.getInt5();
                // Sentinel values map to fixed negatives; any other value becomes value / 5 + 1,
                // so 100 writes 21.
                switch (leftChar) {
                    case (int) (0x7FFFFFFE):
                        leftChar = 0;
                        break;
                    case (int) (0x7FFFFFFD):
                        leftChar = -8;
                        break;
                    case (int) (0x7FFFFFFC):
                        leftChar = -4;
                        break;
                    case (int) (0x7FFFFFFB):
                        leftChar = -12;
                        break;
                    case (int) (0x7FFFFFFA):
                        leftChar = -16;
                        break;
                    default:
                        leftChar = leftChar / 5 + 1;
                        break;
                }
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33816);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, leftChar);
                int rightChar = pageSetup.getInt8();
                switch (rightChar) {
                    case (int) (0x7FFFFFFE):
                        rightChar = -4;
                        break;
                    case (int) (0x7FFFFFFD):
                        rightChar = -12;
                        break;
                    case (int) (0x7FFFFFFC):
                        rightChar = -8;
                        break;
                    case (int) (0x7FFFFFFB):
                        rightChar = -16;
                        break;
                    case (int) (0x7FFFFFFA):
                        rightChar = -20;
                        break;
                    default:
                        rightChar = rightChar / 5 + 1;
                        break;
                }
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33817);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, rightChar);
                int width;
                // Width is 0 when getInt1() is 0, otherwise getFloat2() in twips.
                if (pageSetup.getInt1() == 0) {
                    width = 0;
                } else {
                    width = (int) (pageSetup.getFloat2() * 20f);
                }
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33818);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, width);
                int offset = pageSetup.getInt6();
                int flag = pageSetup.getInt9();
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 9755);
                // Anchor byte: ((offset + 1) % 3) << 6 | flag << 4, so offset 0 and flag 1 write
                // 0x50.
                parentByteBuf = putByte(outputBuffer, parentByteBuf, ((offset + 1) % 3) << 6 | flag << 4);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 9251);
                parentByteBuf = putByte(outputBuffer, parentByteBuf, pageSetup.getInt0() + 1);
                int para2 = pageSetup.getInt3();
                // Height mode 0 writes 0; mode 1 adds 32768 to the twips, so 100 pt writes 34768;
                // other modes write the twips.
                if (para2 == 0) {
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 17451);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
                } else if (para2 == 1) {
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 17451);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (pageSetup.getFloat4() * 20f) + 32768);
                } else {
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, 17451);
                    parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (pageSetup.getFloat4() * 20f));
                }
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33838);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (pageSetup.getFloat10() * 20f));
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 33839);
                parentByteBuf = putShort(outputBuffer, parentByteBuf, (int) (pageSetup.getFloat7() * 20f));
                parentByteBuf = putShort(outputBuffer, parentByteBuf, 9264);
                parentByteBuf = putByte(outputBuffer, parentByteBuf, pageSetup.isFlag11() ? 1 : 0);
            }
        } else if (AttributeTextBuilder.containsAttrSafe(prevPAttr.getOtherAttr(), 32654) && attrReader.getPageSetup(prevPAttr) != null) {
            // 之前段落有线条属性 而当前段落没有线条属性 清空
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33816);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33817);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 33818);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9755);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, 0);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 9251);
            parentByteBuf = putByte(outputBuffer, parentByteBuf, 0);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 17451);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 0);
        }
        // Text direction
        if (AttributeTextBuilder.containsAttrSafe(pAttrSet, -362)) {
            // Direction 1 is written as 5, 2 as 3, 3 as 1, and any other value as it is.
            int dir = attrReader.getTextDirection(pAttr);
            int textFlow = 3;
            if (dir == 1) {
                textFlow = 5;
            } else if (dir != 2) {
                textFlow = dir == 3 ? 1 : dir;
            }
            parentByteBuf = putShort(outputBuffer, parentByteBuf, 17466);
            parentByteBuf = putShort(outputBuffer, parentByteBuf, textFlow);
        }
        return parentByteBuf;
    }

    /**
     * Returns the font's index, adding the name and a descriptor from CellUtil.getFontOrDefault on
     * first sight so fontList stays parallel. Null or empty gives 0, the font the constructor put
     * first; the first new name gets 1.
     */
    public int registerFont(String name) {
        if (name == null || name.length() == 0) {
            return 0;
        }
        int index = -1;
        if (!fontNames.contains(name)) {
            fontNames.addElement(name);
            FontDescriptor desc = emo.fc.para.CellUtil.getFontOrDefault(doorsHelper, name);
            fontList.addElement(desc);
            index = fontNames.size() - 1;
        } else {
            index = fontNames.indexOf(name);
        }
        return index;
    }

    /** Writes a 32-bit little-endian integer at pos and returns the next position. */
    protected int writeInt(byte[] buf, int pos, int value) {
        buf[pos++] = (byte) ((value >>> 0) & 0xFF);
        buf[pos++] = (byte) ((value >>> 8) & 0xFF);
        buf[pos++] = (byte) ((value >>> 16) & 0xFF);
        buf[pos++] = (byte) ((value >>> 24) & 0xFF);
        return pos;
    }

    /** Writes a UTF-16LE string (2 bytes per char) at pos and returns the next position. */
    protected int writeString(byte[] buf, int pos, String str) {
        int len = str.length();
        for (int i = 0; i < len; i++) {
            char c = str.charAt(i);
            buf[pos++] = (byte) c;
            buf[pos++] = (byte) (c >>> 8);
        }
        return pos;
    }



    /**
     * Copies the entire source array into dst at pos and returns the next position.
     */
    protected int writeBytes(byte[] dst, int pos, byte[] src) {
        return writeBytes(dst, pos, src, src.length);
    }

    /**
     * Copies length bytes from src into dst starting at srcOffset 0, writing at dst pos.
     */
    protected int writeBytes(byte[] dst, int pos, byte[] src, int length) {
        return writeBytes(dst, pos, src, 0, length);
    }

    /**
     * Copies length bytes from src starting at srcOffset into dst at pos and returns the next position.
     */
    protected int writeBytes(byte[] dst, int pos, byte[] src, int srcOffset, int length) {
        System.arraycopy(src, srcOffset, dst, pos, length);
        return pos + length;
    }


    /**
     * Writes the end positions and the size entries into the buffer, stores the entry count
     * in its last byte and writes the buffer out.
     */
    protected void writeHeader() {
        int i, loc;
        int cnt = runFlags.size();

        // offset table
        loc = 4;
        // Layout: the start reset wrote at byte 0, 4-byte end positions from byte 4, then one
        // offset byte per run, the blocks at the top and the count at 511. Two runs use 4 + 8 + 2
        // bytes at the bottom.
        for (i = 0; i < cnt; ++i) {
            loc = writeInt(tempBuffer, loc, runFlags.at(i));
        }
        for (i = 0; i < cnt; ++i) {
            loc = putByte(tempBuffer, loc, sizePositions.at(i));
        }

        loc = 511;
        loc = putByte(tempBuffer, loc, cnt);

        try {
            writer.charStream.write(tempBuffer);
        } catch (IOException e) {
            // write failures are ignored
        }
    }


    /**
     * Builds the record groups of one run into bytePages and updates depth.
     *
     * <p>When the writer's level is above one, the previous groups and depth are saved
     * on {@link #bufferStack} and {@link #indexStack} first.</p>
     *
     * @param boundary    four values; equal values share one record
     * @param row         cursor used to look up the style
     * @param sheet       view that gives the column for the style lookup
     * @param dex         record holding the attributes read here
     * @param model       shape model with position and alignment info
     */
    protected void appendRecords(int dir, int revision, int[] boundary, TableCursor row,
            SheetView sheet, DoorsRecord dex, TableModel model, boolean topOffset, Integer index,
            boolean bzFlag, int slotCount) {
        // A nested row saves the enclosing row's groups and depth before building its own.
        if (context.tableDepth > 1) {
            if (bufferStack == null) {
                bufferStack = new Stack();
            }
            bufferStack.push(bytePages);
            if (indexStack == null) {
                indexStack = new Stack();
            }
            indexStack.push(depth);
        }

        // 14 record groups
        bytePages = new byte[14][];
        depth = 0;

        // store frame flags
        {
            byte[] tlp = null;
            // Group 0 needs five values with the first above 0. The first picks a base from
            // DocFormatConstants.indexMapB when in range; each of the other four equal to 2 adds
            // one bit, and four fixed bits are set as well.
            int[] fp = (int[]) dex.getAttribute(203, 7);
            if (fp != null && fp.length == 5 && fp[0] > 0) {
                tlp = new byte[1 + 4 + 1];
                int state = 0;
                if (fp[0] < DocFormatConstants.indexMapB.length) {
                    state = DocFormatConstants.indexMapB[fp[0]];
                }
                if (fp[1] == 2) {
                    state |= 2097152;
                }
                if (fp[2] == 2) {
                    state |= 4194304;
                }
                if (fp[3] == 2) {
                    state |= 8388608;
                }
                if (fp[4] == 2) {
                    state |= 16777216;
                }
                state |= 65536;
                state |= 131072;
                state |= 262144;
                state |= 524288;
                writeInt(tlp, putShort(tlp, 0, 0x740A), state);
                bytePages[0] = tlp;
                depth += tlp.length;
            }
        }
        // Group 1 only for a positive index or -1, which writes 0.
        if (index != null && (index.intValue() > 0 || index.intValue() == -1)) {
            byte[] indentBytes = new byte[3 + 3 + 3];
            int loc = 0;
            loc = putShort(indentBytes, loc, 0xD633);
            loc = putByte(indentBytes, loc, 6);
            loc = putByte(indentBytes, loc, 0);
            loc = putByte(indentBytes, loc, 1);
            loc = putByte(indentBytes, loc, 15);
            loc = putByte(indentBytes, loc, 3);
            // -1 writes a zero indent; a positive value is converted, then divided by 100 and
            // truncated.
            // choice: the length conversion is roundToTwipStep (model milli-points to a 50 step, as TableWriter does)
            float indInch = index.intValue() == -1 ? 0.0f : emo.fc.para.CellUtil.roundToTwipStep(index.intValue()) / 50.0f / 2.0f;
            loc = putShort(indentBytes, loc, (int) indInch);
            bytePages[1] = indentBytes;
            depth += indentBytes.length;
        }

        // Group 2 when record key 203/6 is missing or equal to 1.
        Integer ng = (Integer) dex.getAttribute(203, 6);
        if (ng == null || ng.intValue() == 1) {
            byte[] lang = new byte[3];
            int L = 0;
            L = putShort(lang, L, 0x3615);
            L = putByte(lang, L, 1);
            bytePages[2] = lang;
            depth += lang.length;
        }

        // store text parameter
        byte[] col0 = new byte[3 + 1];
        // Group 3 is written for every row and holds slotCount.
        int loc0 = 0;
        loc0 = putShort(col0, loc0, 0x9602);
        loc0 = putShort(col0, loc0, slotCount);
        bytePages[3] = col0;
        depth += col0.length;

        // Group 4: sides with equal boundary values share one 9-byte record whose mask has one bit
        // per side. {100, 100, 200, 100} gives mask 11 with value 2, then mask 4 with 4, as values
        // are divided by 50 and rounded.
        byte[] grid = new byte[4];
        // equal boundary values share one record, flagged by a bit mask
        byte[] other = new byte[36];
        int extend = 0;
        for (int i = 0; i < 4; i++) {
            if (grid[i] == 0) {
                int flag = 0;
                int size = 0;
                flag += (int) Math.pow(2.0f, i);
                for (int j = i + 1; j < 4; j++) {
                    if (boundary[j] == boundary[i]) {
                        flag += (int) Math.pow(2.0f, j);
                        grid[j] = 1;
                    }
                }
                byte[] table = new byte[3 + 6];
                int width = 0;
                width = putShort(table, width, 0xD634);
                width = putByte(table, width, 6);
                width = putByte(table, width, 0);
                width = putByte(table, width, 1);
                width = putByte(table, width, flag);
                width = putByte(table, width, 3);
                size = Math.round((float) boundary[i] / 50.0f);
                width = putShort(table, width, size);

                extend = writeBytes(other, extend, table);
            }
        }
        byte[] packed = new byte[extend];
        System.arraycopy(other, 0, packed, 0, extend);
        bytePages[4] = packed;
        depth += packed.length;

        byte[] border = new byte[3 + 2];
        int border2 = 0;
        border2 = putShort(border, border2, 0xF614);
        // Group 5: a positive value with key 203/8 equal to 1 is scaled by 50 / 1000 (5000 gives
        // 250, capped at 30000) with unit 2; otherwise roundToTwipStep / 50, capped at 31680, with
        // unit 3. No value writes unit 1 and 0.
        Integer bt = (Integer) dex.getAttribute(203, 5);
        if (bt != null && bt.intValue() > 0) {
            int imod = bt.intValue();
            Object o7 = dex.getAttribute(203, 8);
            int value = 0;
            if (o7 != null) {
                int flag = ((Integer) o7).intValue();
                if (flag == 1) {
                    value = Math.round(imod * 50 / 1000.0f);
                    if (value > 30000) {
                        value = 30000;
                    }
                    border2 = putByte(border, border2, 2);
                } else {
                    value = Math.round(emo.fc.para.CellUtil.roundToTwipStep(imod) / 50.0f);
                    if (value > 31680) {
                        value = 31680;
                    }
                    border2 = putByte(border, border2, 3);
                }
            } else {
                value = Math.round(emo.fc.para.CellUtil.roundToTwipStep(imod) / 50.0f);
                if (value > 31680) {
                    value = 31680;
                }
                border2 = putByte(border, border2, 3);
            }
            border2 = putShort(border, border2, value);
        } else {
            border2 = putByte(border, border2, 1);
            border2 = putShort(border, border2, 0);
        }
        bytePages[5] = border;
        depth += border.length;
        byte[] align = new byte[3 + 2];
        int align2 = 0;
        align2 = putShort(align, align2, 0xF661);
        align2 = putByte(align, align2, 3);
        // Group 6: dir is written only for revision 0 without topOffset or revision 2 with it;
        // otherwise the two value bytes stay 0.
        if (revision == 0 && !topOffset || revision == 2 && topOffset) {
            align2 = putShort(align, align2, dir);
        }
        bytePages[6] = align;
        depth += align.length;

        // Groups 7 to 10 only when bzFlag is set and key 203/11 is 1. At depth 1 the same values
        // go under other codes into bytePages[10], which encodeParaAttrs appends to table
        // paragraphs and which depth does not count.
        if (bzFlag && Integer.valueOf(1).equals(dex.getAttribute(203, 11))) {
            float width;
            float height;

            width = model.getLevelLeft();
            height = model.getLevelUp();

            int n = 11 + (width > 0 ? 4 : 0) + (height > 0 ? 4 : 0);
            byte[] values = new byte[n];

            if (context.tableDepth == 1) {
                other = new byte[n];
                extend = 0;
            }

            int rotate = model.getHorAlignTo();
            // The horizontal anchor is shifted by one modulo 3, so 0 becomes 1 and 2 becomes 0.
            rotate = (rotate + 1) % 3;

            byte b3 = (byte) ((rotate) & 0x000000FF);
            byte b4 = (byte) (model.getVerAlignTo() & 0x000000FF);
            int loc = 0;
            {
                loc = putShort(values, loc, 0x360D);
                // horizontal and vertical anchor bits
                int state = (b3 << 6) | (b4 << 4);
                loc = putByte(values, loc, state);

                if (context.tableDepth == 1) {
                    extend = putShort(other, extend, 0x261B);
                    extend = putByte(other, extend, state);
                }
            }

            byte b6 = model.getHorAlignType();

            // Horizontal types 1 to 4 write 65532, 65528, 65524 and 65520; type -1 writes x
            // divided by pointScale plus 1, rounded; any other type writes 0.
            int value = 0;
            if (b6 == 1) {
                value = 65532;
            } else if (b6 == 2) {
                value = 65528;
            } else if (b6 == 3) {
                value = 65524;
            } else if (b6 == 4) {
                value = 65520;
            } else if (b6 == -1) {
                value = Math.round(model.getX() / DocFormatConstants.pointScale + 1);
            }
            {
                loc = putShort(values, loc, 0x940E);
                loc = putShort(values, loc, value);
                if (context.tableDepth == 1) {
                    extend = putShort(other, extend, 0x8418);
                    extend = putShort(other, extend, value);
                }
            }

            b6 = model.getVerAlignType();

            value = 0;
            // Vertically, type -1 or anchor 2 uses the y position; types 0 to 4 step down from
            // 65532 by 4; anything else writes 65532.
            if (b6 == -1 || b4 == 2) {
                value = Math.round(model.getY() / DocFormatConstants.pointScale + 1);
            } else if (b6 == 0) {
                value = 65532;
            } else if (b6 == 1) {
                value = 65528;
            } else if (b6 == 2) {
                value = 65524;
            } else if (b6 == 3) {
                value = 65520;
            } else if (b6 == 4) {
                value = 65516;
            } else {
                value = 65532;
            }

            {
                loc = putShort(values, loc, 0x940F);
                loc = putShort(values, loc, value);

                if (context.tableDepth == 1) {
                    extend = putShort(other, extend, 0x8419);
                    extend = putShort(other, extend, value);
                }
            }

            if (width > 0) {
                loc = putShort(values, loc, 0x9410);
                loc = putShort(values, loc, Math.round(width / DocFormatConstants.pointScale));
                if (context.tableDepth == 1) {
                    extend = putShort(other, extend, 0x842F);
                    extend = putShort(other, extend, Math.round(width / DocFormatConstants.pointScale));
                }
            }
            if (height > 0) {
                loc = putShort(values, loc, 0x9411);
                loc = putShort(values, loc, Math.round(height / DocFormatConstants.pointScale));
                if (context.tableDepth == 1) {
                    extend = putShort(other, extend, 0x842E);
                    extend = putShort(other, extend, Math.round(height / DocFormatConstants.pointScale));
                }
            }
            bytePages[7] = values;
            depth += values.length;
            if (context.tableDepth == 1) {
                bytePages[10] = other;
            }

            // Group 8 holds the right and bottom distances, each only when positive.
            width = model.getLevelRight();
            height = model.getLevelDown();

            extend = (width > 0 ? 4 : 0) + (height > 0 ? 4 : 0);
            if (extend > 0) {
                other = new byte[extend];
                loc = 0;
                if (width > 0) {
                    loc = putShort(other, loc, 0x941E);
                    loc = putShort(other, loc, Math.round(width / DocFormatConstants.pointScale));
                }
                if (height > 0) {
                    loc = putShort(other, loc, 0x941F);
                    loc = putShort(other, loc, Math.round(height / DocFormatConstants.pointScale));
                }
                bytePages[8] = other;
                depth += other.length;
            }
            // Group 9 is a fixed 3-byte record written when overlap is not allowed.
            if (!model.isAllowOverlap()) {
                bytePages[9] = new byte[]{0x65, 0x34, 0x01};
                depth += 3;
            }
        }

        // two record groups built from the cell style
        TextStyle style = row.cellAt(sheet.getActiveColumn());
        // Groups 11 and 12 come from buildRevisionBytes for the active column's cell style and
        // stay null when it has no border entries.
        byte[][] style2 = buildRevisionBytes(style, dex);
        if (style2 != null) {
            bytePages[11] = (byte[]) style2[0];
            depth += bytePages[11].length;
            bytePages[12] = (byte[]) style2[1];
            depth += bytePages[12].length;
        }

        // Group 13: a cell fill of effect 2 with a known pattern, as a 13-byte shading record.
        if (style != null && style.hasTabs && style.tabs != 0) {
            // choice: the attribute table (attrTable / attributes) is TableWriter.context2, its only AttributeTable
            if (emo.commonkit.FillAttrKit.hasAttribute(context.context2, 0x10000017, style.tabs)) {
                if (emo.commonkit.FillAttrKit.getFillEffectIndex(context.context2, 0x10000017, style.tabs) == 2) {
                    byte[] bytes = new byte[3 + 10];
                    int loc = 0;
                    loc = putShort(bytes, loc, 0xD660);
                    loc = putByte(bytes, loc, 10);

                    com.android.a.a.g textClr = emo.commonkit.FillAttrKit.getFillColor(context.context2, 0x10000017, style.tabs);
                    com.android.a.a.g bgClr = emo.commonkit.FillAttrKit.getFillColor2(context.context2, 0x10000017, style.tabs);
                    int face = emo.commonkit.FillAttrKit.getFillTypeIndex(context.context2, 0x10000017, style.tabs);
                    if (face != -1) {

                        if (textClr == null) {
                            loc = putByte(bytes, loc, 0);
                            loc = putByte(bytes, loc, 0);
                            loc = putByte(bytes, loc, 0);
                            loc = putByte(bytes, loc, 255);
                        } else {
                            loc = putByte(bytes, loc, textClr.c());
                            loc = putByte(bytes, loc, textClr.e());
                            loc = putByte(bytes, loc, textClr.f());
                            loc = putByte(bytes, loc, 0);
                        }

                        if (bgClr == null) {
                            loc = putByte(bytes, loc, 0);
                            loc = putByte(bytes, loc, 0);
                            loc = putByte(bytes, loc, 0);
                            loc = putByte(bytes, loc, 255);
                        } else {
                            loc = putByte(bytes, loc, bgClr.c());
                            loc = putByte(bytes, loc, bgClr.e());
                            loc = putByte(bytes, loc, bgClr.f());
                            loc = putByte(bytes, loc, 0);
                        }
                        loc = putShort(bytes, loc, mapFontCode(face));

                        bytePages[13] = bytes;
                        depth += bytes.length;
                    }
                }
            }
        }
    }
	/**
	 * 边框部分
	 */
	Vector<byte[]> pairBufferList;

	/**
	 * Builds the full property record of one table row into outputBuffer and sets baseOffset to
	 * its length. posArray holds n + 1 cell edges for n cells; the other arrays are per cell and
	 * fallback is the default style. appendRecords must have run for the row, since groups 3, 4
	 * and 6 are written unchecked.
	 */
	protected void buildFontTable(int flag, short[] posArray,
			TextStyle[] styleArray, int[] sizeArray, int[] ascendArr,
			int descentFlag, int[] defaultVals, int[] orderArr,
			boolean hasRuby, boolean hasColor, TextStyle fallback,
			int interval, BaseTableView source, boolean isText,
			boolean isConvertible, int maxIndent, boolean isType50C) {
		limit = 0;
		int charCount = posArray.length - 1;
		// Row header: code, length 4 + 22 per cell, cell count and the n + 1 edges, then 20 bytes
		// per cell. Three cells take 7 + 66 = 73 bytes.
		int capacity = 7 + charCount * 22;
		this.headerSize = capacity;
		if (this.headerBuffer == null || this.headerBuffer.length < capacity) {
			this.headerBuffer = new byte[capacity];
		}
		int offset = 0;
		offset = putShort(this.headerBuffer, offset, 54792);
		offset = putShort(this.headerBuffer, offset, 4 + charCount * 22);
		offset = putByte(this.headerBuffer, offset, charCount);
		for (int posIdx = 0; posIdx < posArray.length; posIdx++) {
			offset = putShort(this.headerBuffer, offset, posArray[posIdx]);
		}
		this.hasExtendedData = false;
		this.bufferLength = 10 * charCount;
		if (this.bufferA == null || this.bufferA.length < this.bufferLength) {
			this.bufferA = new byte[this.bufferLength];
			this.bufferB = new byte[this.bufferLength];
		}
		// Each border colour record is a 3-byte header and 4 bytes per cell.
		this.fontCount = 4 * charCount + 3;
		if (this.chpBuffer == null || this.chpBuffer.length < this.fontCount) {
			this.chpBuffer = new byte[this.fontCount];
			this.charBuffer = new byte[this.fontCount];
			this.lineColorBuffer = new byte[this.fontCount];
			this.fontBuffer = new byte[this.fontCount];
		}
		int index = 0;
		int num2 = 0;
		int num3 = 0;
		num3 = putShort(this.chpBuffer, num3, 54810);
		num3 = putByte(this.chpBuffer, num3, 4 * charCount);
		int num5 = 0;
		num5 = putShort(this.charBuffer, num5, 54811);
		num5 = putByte(this.charBuffer, num5, 4 * charCount);
		int num6 = 0;
		num6 = putShort(this.lineColorBuffer, num6, 54812);
		num6 = putByte(this.lineColorBuffer, num6, 4 * charCount);

		int num1 = 0;
		num1 = putShort(this.fontBuffer, num1, 54813);
		num1 = putByte(this.fontBuffer, num1, 4 * charCount);
		// The three record lists are kept between rows and emptied here.
		if(this.bufferList != null) this.bufferList.clear();
		else this.bufferList = new Vector();
		if(this.pairBufferList != null) this.pairBufferList.clear();
		else this.pairBufferList = new Vector();
		if(this.fkpBlocks != null) this.fkpBlocks.clear();
		else this.fkpBlocks = new Vector();
		// 边框颜色索引在各单元格间沿用
		int upc_1 = 0, downc_1 = 0, leftc_1 = 0, rightc_1 = 0;
		for (int fontIndex = 0; fontIndex < charCount; ++fontIndex) {
			TextStyle fs = styleArray[fontIndex];
			note: // 单元格属性
			{
				// Cell flags: order 2 adds 32 and order 1 adds 96; direction 2 adds 256, 1 adds
				// 128 and other values are added as they are, taken from the cell or else from
				// fallback; 0x600 is ORed in.
				short charAttr = 0;
				if (orderArr[fontIndex] == 2)
					charAttr |= 32;
				else if (orderArr[fontIndex] == 1)
					charAttr |= 96;
				// ---------
				int direction = 0;
				if (fs.hasTextDirection) {
					int dirFlag = fs.textDirection;
					if (dirFlag == 2) {
						direction = 256;
					} else if (dirFlag == 1) {
						direction = 128;
					} else {
						direction = dirFlag;
					}
				} else if (fallback != null && fallback.hasTextDirection) {
					int kindFlag = fallback.textDirection;
					if (kindFlag == 2) {
						direction = 256;
					} else if (kindFlag == 1) {
						direction = 128;
					} else {
						direction = kindFlag;
					}
				}
				charAttr |= (short) (0x600 | direction);
				// charset 1 to 4 adds 20, 12, 4 or 16, from the cell or else from fallback.
				if (fs.hasCharset) {
					int alignFlag = fs.charset;
					if (alignFlag == 1) {
						charAttr |= 20;
					} else if (alignFlag == 2) {
						charAttr |= 12;
					} else if (alignFlag == 3) {
						charAttr |= 4;
					} else if (alignFlag == 4) {
						charAttr |= 16;
					}
				} else if ((fallback != null) && (fallback.hasCharset)) {
					int alignFlag = fallback.charset;
					if (alignFlag == 1) {
						charAttr |= 20;
					} else if (alignFlag == 2) {
						charAttr |= 12;
					} else if (alignFlag == 3) {
						charAttr |= 4;
					} else if (alignFlag == 4) {
						charAttr |= 16;
					}
				}

				// A missing or false keepTogether adds 8192, and a hidden cell adds 4096.
				if ((fs.hasKeepTogether == false) || (fs.keepTogether == false)) {
					charAttr |= 8192;
				}
				if ((fs.hasHideFlag) && (fs.hidden)) {
					charAttr = (short) (charAttr | 4096);
				}
				int sizeAttr = 0;
				// With an ascend value other than 0 or Integer.MAX_VALUE the width value is the
				// cell width minus maxIndent, not below 0: edges 0 and 1500 with maxIndent 100
				// give 1400. Otherwise bit 0x400 is cleared and 0 written.
				float size = ascendArr[fontIndex];
				if ((size != 2147483647) && (size != 0)) {
					int delta = posArray[(fontIndex + 1)]
							- posArray[fontIndex];
					if (delta > maxIndent) {
						delta -= maxIndent;
					} else {
						delta = 0;
					}
					sizeAttr = delta;
				} else
					charAttr = (short) (charAttr & 0xFBFF);
				offset = putShort(this.headerBuffer, offset, charAttr);
				offset = putShort(this.headerBuffer, offset, sizeAttr);
			}
			note: // 单元格边框
			{
				// Four 4-byte border entries, each colour index << 16 | type << 8 | width times 8.
				// A side without a border writes type and width 0; 0.5 pt of mapped type 6 with
				// colour 3 gives 0x030604.
				float ups_1 = 0.0F, downs_1 = 0.0F, left_1 = 0.0F, right_1 = 0.0F;
				int upt_1 = 0, downt_1 = 0, leftt_1 = 0, rightt_1 = 0;
				if ((fs.hasFlagOne) && (fs.flagOneIndex != -1)) {
					ups_1 = fs.flagOneRatio;
					upt_1 = mapBorderStyle(fs.flagOneIndex);
					upc_1 = CellUtil.indexOfBorderStyle(fs.flagOneColor);
					if (upc_1 == -1) {
						upc_1 = 0;
					}
				}
				if ((fs.hasFlagTwo) && (fs.flagTwoIndex != -1)) {
					downs_1 = fs.flagTwoRatio;
					downt_1 = mapBorderStyle(fs.flagTwoIndex);
					downc_1 = CellUtil.indexOfBorderStyle(fs.flagTwoColor);
					if (downc_1 == -1) {
						downc_1 = 0;
					}
				}
				if ((fs.hasFlagFour) && (fs.flagFourIndex != -1)) {
					left_1 = fs.flagFourRatio;
					leftt_1 = mapBorderStyle(fs.flagFourIndex);
					leftc_1 = CellUtil.indexOfBorderStyle(fs.flagFourColor);
					if (leftc_1 == -1) {
						leftc_1 = 0;
					}
				}
				if ((fs.hasFlagThree) && (fs.flagThreeIndex != -1)) {
					right_1 = fs.flagThreeRatio;
					rightt_1 = mapBorderStyle(fs.flagThreeIndex);
					rightc_1 = CellUtil.indexOfBorderStyle(fs.flagThreeColor);
					if (rightc_1 == -1) {
						rightc_1 = 0;
					}
				}
				int ups = (int) (8.0F * ups_1);
				int downs = (int) (8.0F * downs_1);
				int left = (int) (8.0F * left_1);
				int right = (int) (8.0F * right_1);
				offset = writeInt(this.headerBuffer, offset, upc_1 << 16 | 0
						| upt_1 << 8 | ups);

				offset = writeInt(this.headerBuffer, offset, downc_1 << 16 | 0
						| downt_1 << 8 | downs);
				offset = writeInt(this.headerBuffer, offset, leftc_1 << 16 | 0
						| leftt_1 << 8 | left);
				offset = writeInt(this.headerBuffer, offset, rightc_1 << 16 | 0
						| rightt_1 << 8 | right);
			}
			note: // 单元格底纹
			{
				// The cell's own fill is used when it is 0 or a valid effect-2 fill, otherwise
				// fallback's. Only an effect-2 fill with a pattern writes colours; everything else
				// writes the empty entry, which bufferB holds as -1, -1, 65535.
				int originNum = 0;
				if (fallback != null) { // 继承默认样式
					originNum = fallback.tabs;
				}
				int refNum = originNum;
				if ((fs.hasTabs)
						&& ((fs.tabs == 0)
								|| ((FillAttrKit.hasAttribute(context.context2, 268435479,
										fs.tabs)) && (FillAttrKit
									.getFillEffectIndex(context.context2,
											268435479,
											fs.tabs) == 2)))) {
					refNum = fs.tabs;
				}
				if ((refNum != 0)
						&& (FillAttrKit.hasAttribute(context.context2,
								268435479, refNum))
						&& (FillAttrKit.getFillEffectIndex(context.context2,
								268435479, refNum) == 2)) {
					com.android.a.a.g startColor = FillAttrKit.getFillColor(
							context.context2, 268435479,
							refNum);
					com.android.a.a.g endColor = FillAttrKit.getFillColor2(context.context2,
							268435479, refNum);
					int fontNum = FillAttrKit.getFillTypeIndex(
							context.context2, 268435479,
							refNum);
					// One cell with an effect-2 fill turns on the shading records for the whole
					// row.
					this.hasExtendedData = true;
					if (fontNum != -1) {
						if (startColor == null) {
							index = putByte(this.bufferA, index, 0);
							index = putByte(this.bufferA, index, 0);
							index = putByte(this.bufferA, index, 0);
							index = putByte(this.bufferA, index, 255);
							num2 = putByte(bufferB, num2, 0);
							num2 = putByte(bufferB, num2, 0);
							num2 = putByte(bufferB, num2, 0);
							num2 = putByte(bufferB, num2, 255);
						} else {
							index = putByte(this.bufferA, index,
									startColor.c());
							index = putByte(this.bufferA, index,
									startColor.e());
							index = putByte(this.bufferA, index,
									startColor.f());
							index = putByte(this.bufferA, index, 0);
							num2 = putByte(bufferB, num2,
									startColor.c());
							num2 = putByte(bufferB, num2,
									startColor.e());
							num2 = putByte(bufferB, num2,
									startColor.f());
							num2 = putByte(bufferB, num2, 0);
						}
						if (endColor == null) {
							index = putByte(this.bufferA, index, 0);
							index = putByte(this.bufferA, index, 0);
							index = putByte(this.bufferA, index, 0);
							index = putByte(this.bufferA, index, 255);
							num2 = putByte(bufferB, num2, 0);
							num2 = putByte(bufferB, num2, 0);
							num2 = putByte(bufferB, num2, 0);
							num2 = putByte(bufferB, num2, 255);
						} else {
							index = putByte(this.bufferA, index,
									endColor.c());
							index = putByte(this.bufferA, index,
									endColor.e());
							index = putByte(this.bufferA, index,
									endColor.f());
							index = putByte(this.bufferA, index, 0);
							num2 = putByte(bufferB, num2,
									endColor.c());
							num2 = putByte(bufferB, num2,
									endColor.e());
							num2 = putByte(bufferB, num2,
									endColor.f());
							num2 = putByte(bufferB, num2, 0);
						}
						fontNum = mapFontCode(fontNum); // choice: the fill pattern index to Word ipat, as the twin table shading passage (sprm 0xD660, getFillTypeIndex of a type-2 fill) maps it with mapFontCode
						index = putShort(this.bufferA, index, fontNum);
						num2 = putShort(bufferB, num2, fontNum);
					} else {
						index = putByte(this.bufferA, index, 0);
						index = putByte(this.bufferA, index, 0);
						index = putByte(this.bufferA, index, 0);
						index = putByte(this.bufferA, index, 255);

						index = putByte(this.bufferA, index, 0);
						index = putByte(this.bufferA, index, 0);
						index = putByte(this.bufferA, index, 0);
						index = putByte(this.bufferA, index, 255);
						index = putShort(this.bufferA, index, 0);
						num2 = writeInt(bufferB, num2, -1);
						num2 = writeInt(bufferB, num2, -1);
						num2 = putShort(bufferB, num2, 65535);
					}
				} else {
					index = putByte(this.bufferA, index, 0);
					index = putByte(this.bufferA, index, 0);
					index = putByte(this.bufferA, index, 0);
					index = putByte(this.bufferA, index, 255);
					index = putByte(this.bufferA, index, 0);
					index = putByte(this.bufferA, index, 0);
					index = putByte(this.bufferA, index, 0);
					index = putByte(this.bufferA, index, 255);
					index = putShort(this.bufferA, index, 0);
					num2 = writeInt(bufferB, num2, -1);
					num2 = writeInt(bufferB, num2, -1);
					num2 = putShort(bufferB, num2, 65535);
				}
			}
			// Per side, index -2 writes four 255 bytes, index -1 or no colour writes 0, 0, 0, 255,
			// and otherwise the colour bytes and 0.
			note: // 边框颜色
			{
				// 上颜色
				if ((fs.hasFlagOne) && (fs.flagOneIndex == -2)) {
					num3 = putByte(this.chpBuffer, num3, 255);
					num3 = putByte(this.chpBuffer, num3, 255);
					num3 = putByte(this.chpBuffer, num3, 255);
					num3 = putByte(this.chpBuffer, num3, 255);
				} else {
					com.android.a.a.g upColor = fs.flagOneColor;
					if ((fs.flagOneIndex == -1) || (upColor == null)) {
						num3 = putByte(this.chpBuffer, num3, 0);
						num3 = putByte(this.chpBuffer, num3, 0);
						num3 = putByte(this.chpBuffer, num3, 0);
						num3 = putByte(this.chpBuffer, num3, 255);
					} else {
						if (upColor != null) {
							num3 = putByte(this.chpBuffer, num3,
									upColor.c());
							num3 = putByte(this.chpBuffer, num3,
									upColor.e());
							num3 = putByte(this.chpBuffer, num3,
									upColor.f());
							num3 = putByte(this.chpBuffer, num3, 0);
						}
					}
				}
				// 左颜色
				if ((fs.hasFlagTwo) && (fs.flagTwoIndex == -2)) {
					num5 = putByte(this.charBuffer, num5, 255);
					num5 = putByte(this.charBuffer, num5, 255);
					num5 = putByte(this.charBuffer, num5, 255);
					num5 = putByte(this.charBuffer, num5, 255);
				} else {
					com.android.a.a.g downColor = fs.flagTwoColor;
					if ((fs.flagTwoIndex == -1) || (downColor == null)) {
						num5 = putByte(this.charBuffer, num5, 0);
						num5 = putByte(this.charBuffer, num5, 0);
						num5 = putByte(this.charBuffer, num5, 0);
						num5 = putByte(this.charBuffer, num5, 255);
					} else {
						if (downColor != null) {
							num5 = putByte(this.charBuffer, num5,
									downColor.c());
							num5 = putByte(this.charBuffer, num5,
									downColor.e());
							num5 = putByte(this.charBuffer, num5,
									downColor.f());
							num5 = putByte(this.charBuffer, num5, 0);
						}
					}
				}
				// 下颜色
				if ((fs.hasFlagFour) && (fs.flagFourIndex == -2)) {
					num6 = putByte(this.lineColorBuffer, num6, 255);
					num6 = putByte(this.lineColorBuffer, num6, 255);
					num6 = putByte(this.lineColorBuffer, num6, 255);
					num6 = putByte(this.lineColorBuffer, num6, 255);
				} else {
					com.android.a.a.g colorSet = fs.flagFourColor;
					if ((fs.flagFourIndex == -1) || (colorSet == null)) {
						num6 = putByte(this.lineColorBuffer, num6, 0);
						num6 = putByte(this.lineColorBuffer, num6, 0);
						num6 = putByte(this.lineColorBuffer, num6, 0);
						num6 = putByte(this.lineColorBuffer, num6, 255);
					} else {
						if (colorSet != null) {
							num6 = putByte(this.lineColorBuffer, num6,
									colorSet.c());
							num6 = putByte(this.lineColorBuffer, num6,
									colorSet.e());
							num6 = putByte(this.lineColorBuffer, num6,
									colorSet.f());
							num6 = putByte(this.lineColorBuffer, num6, 0);
						}
					}
				}
				// 右颜色
				if ((fs.hasFlagThree) && (fs.flagThreeIndex == -2)) {
					num1 = putByte(this.fontBuffer, num1, 255);
					num1 = putByte(this.fontBuffer, num1, 255);
					num1 = putByte(this.fontBuffer, num1, 255);
					num1 = putByte(this.fontBuffer, num1, 255);
				} else {
					com.android.a.a.g rColor =  fs.flagThreeColor;
					if ((fs.flagThreeIndex == -1) || (rColor == null)) {
						num1 = putByte(this.fontBuffer, num1, 0);
						num1 = putByte(this.fontBuffer, num1, 0);
						num1 = putByte(this.fontBuffer, num1, 0);
						num1 = putByte(this.fontBuffer, num1, 255);
					} else {
						if (rColor != null) {
							num1 = putByte(this.fontBuffer, num1,
									rColor.c());
							num1 = putByte(this.fontBuffer, num1,
									rColor.e());
							num1 = putByte(this.fontBuffer, num1,
									rColor.f());
							num1 = putByte(this.fontBuffer, num1, 0);
						}
					}
				}
			}
			note: // 斜线边框
			{
				// Each diagonal uses the cell's setting when set, or when there is no fallback,
				// otherwise fallback's. It is written only with an index of 0 or more, as a pair
				// of 10- and 14-byte records for just this cell, marked 16 for one diagonal and 32
				// for the other.
				TextStyle diag;
				if ((fs.hasFlagFive) && (fs.flagFiveIndex != -1) || (fallback == null)) {
					diag = fs;
				} else { // 继承默认样式
					diag = fallback;
				}
				if ((diag.hasFlagFive) && (diag.flagFiveIndex >= 0)) {
					byte[] aBuffer = new byte[10];
					byte[] bBuffer = new byte[14];
					int aOffset = 0;
					int bOffset = 0;
					aOffset = putShort(aBuffer, aOffset, 54816);
					aOffset = putByte(aBuffer, aOffset, 7);
					bOffset = putShort(bBuffer, bOffset, 54831);
					bOffset = putByte(bBuffer, bOffset, 11);
					aOffset = putByte(aBuffer, aOffset, fontIndex);
					aOffset = putByte(aBuffer, aOffset, fontIndex + 1);
					aOffset = putByte(aBuffer, aOffset, 16);
					bOffset = putByte(bBuffer, bOffset, fontIndex);
					bOffset = putByte(bBuffer, bOffset, fontIndex + 1);
					com.android.a.a.g l_t_1 = diag.flagFiveColor;
					bOffset = putByte(bBuffer, bOffset, 16);
					if (l_t_1 != null) {
						bOffset = putByte(bBuffer, bOffset, l_t_1.c());
						bOffset = putByte(bBuffer, bOffset, l_t_1.e());
						bOffset = putByte(bBuffer, bOffset, l_t_1.f());
						bOffset = putByte(bBuffer, bOffset, 0);
					} else {
						bOffset = putByte(bBuffer, bOffset, 0);
						bOffset = putByte(bBuffer, bOffset, 0);
						bOffset = putByte(bBuffer, bOffset, 0);
						bOffset = putByte(bBuffer, bOffset, 255);
					}
					int i = Math.round(diag.flagFiveRatio * 8.0F);
					aOffset = putByte(aBuffer, aOffset, i);
					bOffset = putByte(bBuffer, bOffset, i);
					aOffset = putByte(aBuffer, aOffset, mapBorderStyle(diag.flagFiveIndex));
					putByte(bBuffer, bOffset, mapBorderStyle(diag.flagFiveIndex));
					// A colour missing from the colour table is written as index 0.
					byte colorIdx = (byte) CellUtil.indexOfBorderStyle(l_t_1);
					if (colorIdx == -1) {
						colorIdx = 0;
					}
					putByte(aBuffer, aOffset, colorIdx);
					this.bufferList.addElement(aBuffer);
					this.pairBufferList.addElement(bBuffer);
				}
				if ((fs.hasFlagSix) && (fs.flagSixIndex != -1) || (fallback == null)) {
					diag = fs;
				} else { // 继承默认样式
					diag = fallback;
				}
				if ((diag.hasFlagSix) && (diag.flagSixIndex >= 0)) {
					byte[] aBuffer = new byte[10];
					byte[] bBuffer = new byte[14];
					int aOffset = 0;
					int bOffset = 0;
					aOffset = putShort(aBuffer, aOffset, 54816);
					aOffset = putByte(aBuffer, aOffset, 7);
					bOffset = putShort(bBuffer, bOffset, 54831);
					bOffset = putByte(bBuffer, bOffset, 11);
					aOffset = putByte(aBuffer, aOffset, fontIndex);
					aOffset = putByte(aBuffer, aOffset, fontIndex + 1);
					aOffset = putByte(aBuffer, aOffset, 32);
					bOffset = putByte(bBuffer, bOffset, fontIndex);
					bOffset = putByte(bBuffer, bOffset, fontIndex + 1);
					bOffset = putByte(bBuffer, bOffset, 32);
					com.android.a.a.g l_t_1 = diag.flagSixColor;
					if (l_t_1 != null) {
						bOffset = putByte(bBuffer, bOffset, l_t_1.c());
						bOffset = putByte(bBuffer, bOffset, l_t_1.e());
						bOffset = putByte(bBuffer, bOffset, l_t_1.f());
						bOffset = putByte(bBuffer, bOffset, 0);
					} else {
						bOffset = putByte(bBuffer, bOffset, 0);
						bOffset = putByte(bBuffer, bOffset, 0);
						bOffset = putByte(bBuffer, bOffset, 0);
						bOffset = putByte(bBuffer, bOffset, 255);
					}
					int i = Math.round(diag.flagSixRatio * 8.0F);
					aOffset = putByte(aBuffer, aOffset, i);
					bOffset = putByte(bBuffer, bOffset, i);
					aOffset = putByte(aBuffer, aOffset, mapBorderStyle(diag.flagSixIndex));
					putByte(bBuffer, bOffset, mapBorderStyle(diag.flagSixIndex));
					byte colorIdx = (byte) CellUtil.indexOfBorderStyle(l_t_1);
					if (colorIdx == -1) {
						colorIdx = 0;
					}
					putByte(aBuffer, aOffset, colorIdx);
					this.bufferList.addElement(aBuffer);
					this.pairBufferList.addElement(bBuffer);
				}
			}
			note: // 单元格边距
			{
				// Margins are written only when the cell's extension attribute 16267 is 0. Each of
				// the four that differs from defaultVals, same order, gets a 9-byte record with
				// side mask 1, 2, 4 or 8 and the value divided by 50, rounded.
				if (source.getExtAttrValue(interval, sizeArray[fontIndex], 16267) == 0) {
					if (fs.hasKerning) {
						int margin = CellUtil.roundToTwipStep(fs.kerning);
						if (margin != defaultVals[0]) {
							byte[] buffer_115 = new byte[9];
							int offset_ = 0;
							offset_ = putShort(buffer_115, offset_, 54834);
							offset_ = putByte(buffer_115, offset_, 6);
							offset_ = putByte(buffer_115, offset_, fontIndex);
							offset_ = putByte(buffer_115, offset_, fontIndex + 1);
							offset_ = putByte(buffer_115, offset_, 1);
							offset_ = putByte(buffer_115, offset_, 3);
							offset_ = putShort(buffer_115, offset_, Math
									.round(margin / 50.0F));
							this.fkpBlocks.addElement(buffer_115);
						}
					}
					if (fs.hasRotation) {
						int margin = CellUtil.roundToTwipStep(fs.rotation);
						if (margin != defaultVals[1]) {
							byte[] buffer_115 = new byte[9];
							int offset_ = 0;
							offset_ = putShort(buffer_115, offset_, 54834);
							offset_ = putByte(buffer_115, offset_, 6);
							offset_ = putByte(buffer_115, offset_, fontIndex);
							offset_ = putByte(buffer_115, offset_, fontIndex + 1);
							offset_ = putByte(buffer_115, offset_, 2);
							offset_ = putByte(buffer_115, offset_, 3);
							offset_ = putShort(buffer_115, offset_, Math
									.round(margin / 50.0F));
							this.fkpBlocks.addElement(buffer_115);
						}
					}
					if (fs.hasOffset) {
						int margin = CellUtil.roundToTwipStep(fs.offset);
						if (margin != defaultVals[2]) {
							byte[] buffer_115 = new byte[9];
							int offset_ = 0;
							offset_ = putShort(buffer_115, offset_, 54834);
							offset_ = putByte(buffer_115, offset_, 6);
							offset_ = putByte(buffer_115, offset_, fontIndex);
							offset_ = putByte(buffer_115, offset_, fontIndex + 1);
							offset_ = putByte(buffer_115, offset_, 4);
							offset_ = putByte(buffer_115, offset_, 3);
							offset_ = putShort(buffer_115, offset_, Math
									.round(margin / 50.0F));
							this.fkpBlocks.addElement(buffer_115);
						}
					}
					if (fs.hasScale) {
						int margin = CellUtil.roundToTwipStep(fs.scale);
						if (margin != defaultVals[3]) {
							byte[] buffer_115 = new byte[9];
							int offset_ = 0;
							offset_ = putShort(buffer_115, offset_, 54834);
							offset_ = putByte(buffer_115, offset_, 6);
							offset_ = putByte(buffer_115, offset_, fontIndex);
							offset_ = putByte(buffer_115, offset_, fontIndex + 1);
							offset_ = putByte(buffer_115, offset_, 8);
							offset_ = putByte(buffer_115, offset_, 3);
							offset_ = putShort(buffer_115, offset_, Math
									.round(margin / 50.0F));
							this.fkpBlocks.addElement(buffer_115);
						}
					}
				}
			}
		}
		// Diagonal pairs are joined in order, 24 bytes per pair.
		byte[] buffer_ = null;
		if (this.bufferList.size() > 0) {
			int size = this.bufferList.size();
			buffer_ = new byte[24 * size];
			offset = 0;
			for (int fontIndex = 0; fontIndex < size; ++fontIndex) {
				byte[] buffer__ = (byte[]) this.bufferList
						.elementAt(fontIndex);
				System.arraycopy(buffer__, 0, buffer_, offset,
						buffer__.length);
				offset += buffer__.length;
				buffer__ = (byte[]) this.pairBufferList.elementAt(fontIndex);
				System.arraycopy(buffer__, 0, buffer_, offset,
						buffer__.length);
				offset += buffer__.length;
			}
			this.limit += 24 * size;
		}
		byte[] buffer_0 = null;
		if (this.fkpBlocks.size() > 0) {
			int size = this.fkpBlocks.size();
			buffer_0 = new byte[9 * size];
			offset = 0;
			for (index = 0; index < size; ++index) {
				byte[] buffer__ = (byte[]) this.fkpBlocks.elementAt(index);
				System.arraycopy(buffer__, 0, buffer_0, offset,
						buffer__.length);
				offset += buffer__.length;
			}
			this.limit += 9 * size;
		}
		this.limit += this.headerSize;
		// Shading is split into chunks of 22 cells, 220 bytes each; k counts them, so 30 cells
		// give 2.
		int k = 1;
		if (this.hasExtendedData) {
			// 底纹数据按每 22 个单元格分段写出
			int rem = charCount % 22;
			k = charCount / 22;
			if (rem != 0)
				++k;
			this.limit += 2 * (this.bufferLength + 3 * k);
		}
		this.limit += 4 * this.fontCount;
		// m is the size the record can reach: 12 fixed bytes plus every optional record and
		// collected part. outputBuffer is replaced only when smaller than that.
		int m = 12;
		if (!hasColor) {
			m += 6;
		}
		if (hasRuby) {
			m += 3;
		}
		if (flag != 0) {
			m += 4;
		}
		if (isConvertible) {
			m += 4;
		}
		if ((descentFlag != 0) && (!isType50C)) {
			m += (isConvertible ? 1 : 2) * 4;
		}
		m += this.depth;
		m += this.limit;
		if (this.context.tableDepth > 1) {
			m += 3;
		}
		if (this.outputBuffer.length < m)
			this.outputBuffer = new byte[m];
		int offset_ = 0;
		offset_ = putShort(this.outputBuffer, offset_, 9238);
		offset_ = putByte(this.outputBuffer, offset_, 1);
		// Depth 1 rows get one flag; nested rows get two, which the extra 3 bytes of m account
		// for.
		if (this.context.tableDepth == 1) {
			offset_ = putShort(this.outputBuffer, offset_, 9239);
			offset_ = putByte(this.outputBuffer, offset_, 1);
		} else {
			offset_ = putShort(this.outputBuffer, offset_, 9291);
			offset_ = putByte(this.outputBuffer, offset_, 1);
			offset_ = putShort(this.outputBuffer, offset_, 9292);
			offset_ = putByte(this.outputBuffer, offset_, 1);
		}
		offset_ = putShort(this.outputBuffer, offset_, 26185);
		offset_ = writeInt(this.outputBuffer, offset_, this.context.tableDepth);
		if ((!isType50C)
				&& (descentFlag != 0)) {
			offset_ = putShort(this.outputBuffer, offset_, 21504);
			offset_ = putShort(this.outputBuffer, offset_, descentFlag);
		}
		offset_ = writeBytes(this.outputBuffer, offset_, bytePages[3]);
		if (!hasColor) {
			offset_ = putShort(this.outputBuffer, offset_, 13315);
			offset_ = putByte(this.outputBuffer, offset_, 1);
			offset_ = putShort(this.outputBuffer, offset_, 13414);
			offset_ = putByte(this.outputBuffer, offset_, 1);
		}
		if (hasRuby) {
			offset_ = putShort(this.outputBuffer, offset_, 13316);
			offset_ = putByte(this.outputBuffer, offset_, 1);
		}
		if (bytePages[11] != null) {
			offset_ = writeBytes(this.outputBuffer, offset_, this.bytePages[11]);
		}
		if (flag != 0) {
			offset_ = putShort(this.outputBuffer, offset_, 37895);
			offset_ = putShort(this.outputBuffer, offset_, flag);
		}
		offset_ = writeBytes(this.outputBuffer, offset_, this.headerBuffer, this.headerSize);
		if (bytePages[0] != null) {
			offset_ = writeBytes(this.outputBuffer, offset_, this.bytePages[0]);
		}
		if (isConvertible) {
			offset_ = putShort(this.outputBuffer, offset_, 22027);
			offset_ = putShort(this.outputBuffer, offset_, 1);
		}
		if (this.bytePages[7] != null) {
			offset_ = writeBytes(this.outputBuffer, offset_, this.bytePages[7]);
		}
		// One chunk writes each buffer whole. Two chunks write bytes 0 to 219 and the rest under
		// separate codes. From three chunks on, the part from byte 440 comes first under its own
		// code, then the first two chunks.
		if (this.hasExtendedData) {
			if (k == 1) {
				offset_ = putShort(this.outputBuffer, offset_, 54802);
				offset_ = putByte(this.outputBuffer, offset_, this.bufferLength);
				offset_ = writeBytes(this.outputBuffer, offset_, this.bufferA, this.bufferLength);
				offset_ = putShort(this.outputBuffer, offset_, 54896);
				offset_ = putByte(this.outputBuffer, offset_, this.bufferLength);
				offset_ = writeBytes(this.outputBuffer, offset_, this.bufferB, this.bufferLength);
			} else if (k == 2) {
				offset_ = putShort(this.outputBuffer, offset_, 54802);
				offset_ = putByte(this.outputBuffer, offset_, 220);
				offset_ = writeBytes(this.outputBuffer, offset_, this.bufferA, 220);

				offset_ = putShort(this.outputBuffer, offset_, 54806);
				offset_ = putByte(this.outputBuffer, offset_, this.bufferLength - 220);
				offset_ = writeBytes(this.outputBuffer, offset_, this.bufferA,
						220, this.bufferLength - 220);

				offset_ = putShort(this.outputBuffer, offset_, 54896);
				offset_ = putByte(this.outputBuffer, offset_, 220);
				offset_ = writeBytes(this.outputBuffer, offset_, this.bufferB, 220);

				offset_ = putShort(this.outputBuffer, offset_, 54897);
				offset_ = putByte(this.outputBuffer, offset_, this.bufferLength - 220);
				offset_ = writeBytes(this.outputBuffer, offset_, this.bufferB, 220,
						this.bufferLength - 220);
			} else {
				offset_ = putShort(this.outputBuffer, offset_, 54796);
				offset_ = putByte(this.outputBuffer, offset_, this.bufferLength - 440);
				offset_ = writeBytes(this.outputBuffer, offset_, this.bufferA,
						440, this.bufferLength - 440);

				offset_ = putShort(this.outputBuffer, offset_, 54802);
				offset_ = putByte(this.outputBuffer, offset_, 220);
				offset_ = writeBytes(this.outputBuffer, offset_, this.bufferA, 220);

				offset_ = putShort(this.outputBuffer, offset_, 54806);
				offset_ = putByte(this.outputBuffer, offset_, 220);
				offset_ = writeBytes(this.outputBuffer, offset_, this.bufferA,
						220, 220);

				offset_ = putShort(this.outputBuffer, offset_, 54896);
				offset_ = putByte(this.outputBuffer, offset_, 220);
				offset_ = writeBytes(this.outputBuffer, offset_, this.bufferB, 220);

				offset_ = putShort(this.outputBuffer, offset_, 54897);
				offset_ = putByte(this.outputBuffer, offset_, 220);
				offset_ = writeBytes(this.outputBuffer, offset_, this.bufferB, 220,
						220);

				offset_ = putShort(this.outputBuffer, offset_, 54898);
				offset_ = putByte(this.outputBuffer, offset_, this.bufferLength - 440);
				offset_ = writeBytes(this.outputBuffer, offset_, this.bufferB, 440,
						this.bufferLength - 440);
			}
		}
		if ( bytePages[12] != null )
		{
			offset_ = writeBytes(this.outputBuffer, offset_, this.bytePages[12]);
		}
		if ( this.bytePages[5] != null )
		{
			offset_ = writeBytes(this.outputBuffer, offset_, this.bytePages[5]);
		}
		if (this.bytePages[2] != null) {
			offset_ = writeBytes(this.outputBuffer, offset_, this.bytePages[2]);
		}

		offset_ = writeBytes(this.outputBuffer, offset_, this.chpBuffer,
				this.fontCount);

		offset_ = writeBytes(this.outputBuffer, offset_, this.charBuffer,
				this.fontCount);

		offset_ = writeBytes(this.outputBuffer, offset_, this.lineColorBuffer,
				this.fontCount);

		offset_ = writeBytes(this.outputBuffer, offset_, this.fontBuffer,
				this.fontCount);

		if (this.bytePages[8] != null) {
			offset_ = writeBytes(this.outputBuffer, offset_, this.bytePages[8]);
		}

		if (buffer_ != null) {
			offset_ = writeBytes(this.outputBuffer, offset_, buffer_);
		}
		if (buffer_0 != null) {
			offset_ = writeBytes(this.outputBuffer, offset_, buffer_0);
		}
		if (bytePages[1] != null) {
			offset_ = writeBytes(this.outputBuffer, offset_, this.bytePages[1]);
		}
		offset_ = writeBytes(this.outputBuffer, offset_, this.bytePages[4]);

		if (bytePages[13] != null) {
			offset_ = writeBytes(this.outputBuffer, offset_, this.bytePages[13]);
		}
		offset_ = writeBytes(this.outputBuffer, offset_, this.bytePages[6]);
		if (this.bytePages[9] != null) {
			offset_ = writeBytes(this.outputBuffer, offset_, this.bytePages[9]);
		}
		if ((!isType50C) && (!isConvertible)
				&& (descentFlag != 0)) {
			offset_ = putShort(this.outputBuffer, offset_, 21642);
			offset_ = putShort(this.outputBuffer, offset_, descentFlag);
		}
		// baseOffset is the record length that addRecord or appendRun will copy.
		this.baseOffset = offset_;
	}

    // 根据文档的AttributeSet2 写入字符属性，包括REVISION 属性
    protected void writeSectionRecord(AttributeSet2 attributes, AttributeSet2 charAttributes, int kind) {
        // current starts as the run's attributes and is narrowed to the difference from the old
        // style after a style revision.
        AttributeSet2 current = attributes;
        try {
            // Without reference character attributes the run gets no properties.
            if (charAttributes == null) {
                lastResult = 0;
                return;
            }
            int offset = 0;
            // kind picks a fixed prefix before the run's own properties: kinds 1, 2, 3, 5, 7 and
            // 13 write codes with 1 or 129; kind 6 writes the font id of fontName and codeOffset;
            // any other kind writes none.
            if (kind == 1) {
                offset = this.putShort(this.encodeBuffer, offset, 27139);
                offset = this.writeInt(this.encodeBuffer, offset, 0);
                offset = this.putShort(this.encodeBuffer, offset, 2133);
                offset = this.putByte(this.encodeBuffer, offset, 1);
            } else if (kind == 2) {
                offset = this.putShort(this.encodeBuffer, offset, 27139);
                offset = this.writeInt(this.encodeBuffer, offset, this.baseCode);
                offset = this.putShort(this.encodeBuffer, offset, 2058);
                offset = this.putByte(this.encodeBuffer, offset, 1);
                offset = this.putShort(this.encodeBuffer, offset, 2133);
                offset = this.putByte(this.encodeBuffer, offset, 1);
                offset = this.putShort(this.encodeBuffer, offset, 2134);
                offset = this.putByte(this.encodeBuffer, offset, 1);
            } else if (kind != 5 && kind != 13) {
                if (kind == 3) {
                    offset = this.putShort(this.encodeBuffer, offset, 2050);
                    offset = this.putByte(this.encodeBuffer, offset, 129);
                    offset = this.putShort(this.encodeBuffer, offset, 27139);
                    offset = this.writeInt(this.encodeBuffer, offset, this.baseCode);
                    offset = this.putShort(this.encodeBuffer, offset, 2054);
                    offset = this.putByte(this.encodeBuffer, offset, 1);
                    offset = this.putShort(this.encodeBuffer, offset, 2133);
                    offset = this.putByte(this.encodeBuffer, offset, 1);
                } else if (kind == 6) {
                    offset = this.putShort(this.encodeBuffer, offset, 27145);
                    offset = this.putShort(this.encodeBuffer, offset, this.registerFont(this.fontName));
                    offset = this.putShort(this.encodeBuffer, offset, this.codeOffset);
                } else if (kind == 7) {
                    offset = this.putShort(this.encodeBuffer, offset, 27139);
                    offset = this.writeInt(this.encodeBuffer, offset, this.baseCode);
                    offset = this.putShort(this.encodeBuffer, offset, 2108);
                    offset = this.putByte(this.encodeBuffer, offset, 129);
                    offset = this.putShort(this.encodeBuffer, offset, 2133);
                    offset = this.putByte(this.encodeBuffer, offset, 1);
                }
            } else {
                offset = this.putShort(this.encodeBuffer, offset, 27139);
                offset = this.writeInt(this.encodeBuffer, offset, this.baseCode);
                offset = this.putShort(this.encodeBuffer, offset, 2133);
                offset = this.putByte(this.encodeBuffer, offset, 1);
                offset = this.putShort(this.encodeBuffer, offset, 2165);
                offset = this.putByte(this.encodeBuffer, offset, 1);
            }
            // With no attributes only the prefix remains.
            if (attributes == null) {
                lastResult = offset;
                return;
            }
            int[] revision;
            boolean styled = false;
            // 获取REVISION 属性
            if (kind != 10 && (revision = this.attrReader.getRevision(attributes)) != null) {
                // Kind 10 runs skip revisions. Deletions and insertions each write their flag
                // once, then per entry the author index (the first of every 4 values, plus 1) and
                // the packed time.
                int revisionCount = this.attrReader.getRevisionCount(revision);
                if (this.context.calendar == null) {
                    this.context.calendar = Calendar.getInstance();
                }
                boolean firstStyle = true;
                boolean firstDeletion = true;
                boolean firstInsertion = true;

                for (int i = 0; i < revisionCount; ++i) {
                    int revisionType = this.attrReader.getRevisionType(revision, i);
                    long revisionTime = this.attrReader.getRevisionTime(revision, i);
                    int markIndex = revision[i * 4] + 1;
                    if (revisionType == 2) {
                        if (firstDeletion) {
                            offset = this.putShort(this.encodeBuffer, offset, 2048);
                            offset = this.putByte(this.encodeBuffer, offset, 129);
                            firstDeletion = false;
                        }

                        offset = this.putShort(this.encodeBuffer, offset, 18531);
                        offset = this.putShort(this.encodeBuffer, offset, markIndex);
                        offset = this.putShort(this.encodeBuffer, offset, 26724);
                        offset = this.writeInt(this.encodeBuffer, offset, CellUtil.packDateTimeIn(revisionTime, this.context.calendar));
                    } else if (revisionType == 1) {
                        if (firstInsertion) {
                            offset = this.putShort(this.encodeBuffer, offset, 2049);
                            offset = this.putByte(this.encodeBuffer, offset, 129);
                            firstInsertion = false;
                        }

                        offset = this.putShort(this.encodeBuffer, offset, 18436);
                        offset = this.putShort(this.encodeBuffer, offset, markIndex);
                        offset = this.putShort(this.encodeBuffer, offset, 26629);
                        offset = this.writeInt(this.encodeBuffer, offset, CellUtil.packDateTimeIn(revisionTime, this.context.calendar));
                    } else if (firstStyle && revisionType == 12) {
                        // Only the first style revision is written: the old style attributes are
                        // encoded against charAttributes, a mark follows, and current becomes the
                        // difference between the run's own attributes and the old style.
                        int styleIndex = PackedTable.lookup(current.getOtherAttr(), 16362);
                        short[] styleAttributes = this.context.context2.getShorts(268435470, styleIndex);
                        // 获取段落属性 short[] 格式
                        short[] ownAttributes = current.getAttributes(this.document);
                        if (current instanceof Paragraph) {
                            ownAttributes = ((Paragraph) current).getAttributesForFC(this.document);
                        }

                        short[] diffAttributes = AttributeUtils.diffAttributes(ownAttributes, styleAttributes, this.baseAttributes.getAttributes(this.document), this.document);
                        if (styleAttributes != null && diffAttributes != null) {
                            offset = this.writeCharFormat(new SimpleAttributeSet(styleAttributes), charAttributes, kind, offset, false, true);
                        }

                        offset = this.putShort(this.encodeBuffer, offset, 10883);
                        offset = this.putByte(this.encodeBuffer, offset, 1);
                        offset = this.putShort(this.encodeBuffer, offset, 51849);
                        offset = this.putByte(this.encodeBuffer, offset, 7);
                        offset = this.putByte(this.encodeBuffer, offset, 1);
                        offset = this.putShort(this.encodeBuffer, offset, markIndex);
                        offset = this.writeInt(this.encodeBuffer, offset, CellUtil.packDateTimeIn(revisionTime, this.context.calendar));
                        if (styleAttributes != null && diffAttributes != null) {
                            current = new SimpleAttributeSet(diffAttributes);
                        }

                        styled = true;
                        firstStyle = false;
                    }
                }
            }

            // After a style revision styled turns on forceWrite, so equal bold and italic values
            // are written explicitly.
            lastResult = writeCharFormat(current, charAttributes, kind, offset, styled, false);
        } catch (Exception e) {
            // Any failure leaves the run without properties.
            ShapeUtil.logException(e);
            this.lastResult = 0;
        }

    }

    /**
     * Sends one section's settings to writer, then the section break's character record through
     * writeSectionRecord, then grid, notes and page borders. It records the section end in
     * lineOffsets[index + 1] and the layout cursor in offsetsB[index].
     */
    protected void writeSectionProperties(Paragraph section, int index) {
        AttributeSet2 attributes = section.getAttributes();
        short[] attributeArray = attributes.getAttributes(this.document);
        int t = this.attrReader.getSectionPaperFirst(attributes);
        // Paper settings for the first and other pages are written only when positive.
        if (t > 0) {
            this.writer.writeColorIndex(t);
        }
        t = this.attrReader.getSectionPaperOther(attributes);
        if (t > 0) {
            this.writer.writeLanguage(t);
        }
        int textDirection = this.attrReader.getTextDirection(attributes);
        this.writer.writeFontId(textDirection);
        if (this.attrReader.getAttribute(attributes, 144) >= 0) {
            this.writer.writeCharProps(this.attrReader.getPageNumberFormat(attributes)); // choice: key 144 is the page-number format (getPageNumberFormat reads 144 as a CharFormat); writeCharProps writes its section sprms (0x300E format, 0x3000/0x3001 chapter, 0x3011/0x501C restart and start)
        }
        // Only an unprotected section calls writeEndSection.
        if (!this.attrReader.isSectionProtected(attributes)) {
            this.writer.writeEndSection();
        }
        short[] sectionMargins = this.attrReader.getSectionMargin(attributes);
        short[] sectionPaper = this.attrReader.getSectionPaper(attributes);
        t = this.attrReader.getMarginDirection(sectionMargins);
        this.writer.writeWidowControl(t);
        boolean hasLineNumber = this.attrReader.hasLineNumber(attributes);
        // Missing line-number keys fall back to type 0, step 1, start 1 and distance 0.
        if (hasLineNumber) {
            int numberType = AttributeTextBuilder.containsAttrSafe(attributeArray, -347) ? this.attrReader.getLineNumberType(attributes) : 0;
            int numberSpace = AttributeTextBuilder.containsAttrSafe(attributeArray, -348) ? this.attrReader.getLineNumberSpace(attributes) : 1;
            int startNumber = AttributeTextBuilder.containsAttrSafe(attributeArray, -350) ? this.attrReader.getStartLineNumber(attributes) : 1;
            float betweenText = AttributeTextBuilder.containsAttrSafe(attributeArray, -349) ? this.attrReader.getLineNumberBetweenText(attributes) : 0.0F;
            this.writer.writeCellBorder(numberType, numberSpace, startNumber, betweenText);
        }
        if (AttributeTextBuilder.containsAttrSafe(attributeArray, -363)) {
            t = this.attrReader.getSectionType(attributes);
            this.writer.writeAlignment(t);
        }

        writeSectionRecord(attributes, CellUtil.getCharAttributes(section, this.document), index);
        float paperWidth = this.attrReader.getPaperWidth(sectionPaper);
        float paperHeight = this.attrReader.getPaperHeight(sectionPaper);
        t = this.attrReader.getMultiPageType(this.document);
        // Multi-page types 3 and 4 halve the paper width; type 2 halves the height for margin
        // direction 1 and the width otherwise.
        if (t == 4 || t == 3) {
            paperWidth /= 2.0F;
        } else if (t == 2) {
            if (this.attrReader.getMarginDirection(sectionMargins) == 1) {
                paperHeight /= 2.0F;
            } else {
                paperWidth /= 2.0F;
            }
        }
        this.writer.writeMargins(paperHeight, paperWidth);
        t = PageSettings.findPaperSizeIndex(paperWidth, paperHeight);
        // Paper size index 13 triggers writeDefaultFont.
        if (t == 13) {
            this.writer.writeDefaultFont();
        }
        float leftMargin = this.attrReader.getLeftMargin(sectionMargins);
        float rightMargin = this.attrReader.getRightMargin(sectionMargins);
        float aboveMargin = this.attrReader.getAboveMargin(sectionMargins);
        float belowMargin = this.attrReader.getBelowMargin(sectionMargins);
        this.writer.writePadding(leftMargin, rightMargin, aboveMargin, belowMargin);
        float bindingLine = this.attrReader.getBindingLine(sectionMargins);
        int bindingLinePosition = this.attrReader.getBindingLinePosition(this.document);
        this.writer.writeIndent(bindingLine);
        this.bindingSetup.setOrientation(bindingLinePosition);
        int sectionAlignType = this.attrReader.getSectionAlignType(attributes);
        // Alignment 2 and 3 are swapped when written.
        if (sectionAlignType == 2) {
            sectionAlignType = 3;
        } else if (sectionAlignType == 3) {
            sectionAlignType = 2;
        }

        this.writer.writeVerticalAlign(sectionAlignType);
        float headerSpace = this.attrReader.getHeaderSpace(sectionMargins);
        float footerSpace = this.attrReader.getFooterSpace(sectionMargins);
        this.applyColumns(attributes);
        boolean sectFirstPage = this.attrReader.getSectionFirstPage(attributes);
        this.writer.writeSpacing(headerSpace, footerSpace, sectFirstPage);
        this.charStyles = this.attrReader.getSectionGrid(attributes);
        // 10.5 pt stands in for the font size when currentElement is not set; a missing
        // line-character span uses the font size and a missing grid type is 1.
        float fontSize = 10.5F;
        if (this.currentElement != null) {
            fontSize = this.attrReader.getFontSize(this.currentElement);
        }
        float charSpan = AttributeTextBuilder.containsAttrSafe(this.charStyles, -34) ? this.attrReader.getLineCharSpan(this.charStyles) : fontSize;
        float pageLineSpan = this.attrReader.getPageLineSpan(this.charStyles);
        int gridType = AttributeTextBuilder.containsAttrSafe(this.charStyles, -36) ? this.attrReader.getGridType(this.charStyles) : 1;
        int draftType = this.attrReader.getDraftType(attributes);
        // Draft type 1 derives both spans from the text area minus the binding line on its side:
        // row-column type 0 gives 10 lines by 20 characters, 1 gives 15 by 20, 3 gives 20 by 25,
        // others 20 by 20. A 600 pt line area with type 0 gives a line span of 60.
        if (draftType == 1) {
            // 稿纸：按行列数计算行距和字距
            t = this.attrReader.getDraftRowColumnType(attributes);
            float crossLength;
            float textLength;
            if (textDirection != 0 && textDirection != 4) {
                crossLength = paperWidth - leftMargin - rightMargin;
                if (bindingLinePosition != 1) {
                    crossLength -= bindingLine;
                    textLength = paperHeight - aboveMargin - belowMargin;
                } else {
                    textLength = paperHeight - aboveMargin - belowMargin - bindingLine;
                }
            } else {
                if (bindingLinePosition == 1) {
                    crossLength = paperHeight - aboveMargin - belowMargin - bindingLine;
                    textLength = paperWidth - leftMargin - rightMargin;
                } else {
                    crossLength = paperHeight - aboveMargin - belowMargin;
                    textLength = paperWidth - leftMargin - rightMargin - bindingLine;
                }
            }
            if (t == 0) {
                pageLineSpan = crossLength / 10.0F;
                charSpan = textLength / 20.0F;
            } else if (t == 1) {
                pageLineSpan = crossLength / 15.0F;
                charSpan = textLength / 20.0F;
            } else {
                pageLineSpan = crossLength / 20.0F;
                if (t == 3) {
                    charSpan = textLength / 25.0F;
                } else {
                    charSpan = textLength / 20.0F;
                }
            }
            gridType = 3;
        } else if (draftType == 2) {
            // Draft type 2 sets only the line span (10, 15, 24 or 20 lines for types 0, 1, 3 and
            // others); the character span is the font size and the grid type 1.
            t = this.attrReader.getDraftRowColumnType(attributes);
            float crossLength;
            if (this.attrReader.getMarginDirection(sectionMargins) == 1) {
                crossLength = paperHeight - aboveMargin - belowMargin;
                if (bindingLinePosition == 1) {
                    crossLength -= bindingLine;
                }
            } else {
                if (bindingLinePosition == 1) {
                    crossLength = paperWidth - leftMargin - rightMargin;
                } else {
                    crossLength = paperWidth - leftMargin - rightMargin - bindingLine;
                }
            }
            if (t == 0) {
                pageLineSpan = crossLength / 10.0F;
            } else if (t == 1) {
                pageLineSpan = crossLength / 15.0F;
            } else if (t == 3) {
                pageLineSpan = crossLength / 24.0F;
            } else {
                pageLineSpan = crossLength / 20.0F;
            }
            charSpan = fontSize;
            gridType = 1;
        }
        // The line span is capped at 1584, and a non-positive one becomes 1.36 times the font
        // size; the character span is capped at 1584 and held at least at 0.9 times the font size.
        if (pageLineSpan > 1584.0F) {
            pageLineSpan = 1584.0F;
        } else if (pageLineSpan <= 0.0F) {
            pageLineSpan = fontSize * 1.36F;
        }

        if (charSpan > 1584.0F) {
            charSpan = 1584.0F;
        } else if (charSpan < fontSize * 0.9) {
            charSpan = fontSize * 0.9F;
        }

        // One exact combination of text width, font size and span has its span replaced by a fixed
        // value.
        if (paperWidth - leftMargin - rightMargin - bindingLine == 442.24994F
                && fontSize == 16.0F && charSpan == 15.7946F) {
            charSpan = 15.792725F;
        }

        // The line span goes out in twips, so 15.6 pt writes 312.
        this.writer.writeTabStop(gridType, charSpan, (int) (pageLineSpan * 20.0F), fontSize);
        if (this.attrReader.isNoEndNote(attributes)) {
            this.writer.writeLineFlag();
        }

        // Footnote/endnote settings of the section: sprmSFpc/SRncFtn/SNFtn/SNfcFtnRef and
        // sprmSRncEdn/SNEdn/SNfcEdnRef (MS-DOC 2.6.4), and for the first section also the Dop's
        // fpc/rncFtn/nFtn (bytes 0, 2-3), rncEdn/nEdn (52-53) and nfcFtnRef/nfcEdnRef (492-495),
        // which WordDocumentReader reads back.
        this.writeFootnotes(attributes, CellUtil.getRangeFlags(section, this.document), index); // choice: the note flags mask (bit 1 footnotes, bit 2 endnotes) of the section, as RtfWriter/UofWordWriter:907 pass getRangeFlags to their note-settings writers
        this.writeBorders(attributes);
        // lineOffsets needs room for index + 1; layoutCursor is stored before patchLength replaces
        // it.
        this.lineOffsets[index + 1] = this.writer.getCharPosition();
        this.offsetsB[index] = (int) this.layoutCursor;
        this.layoutCursor = this.writer.patchLength(this.layoutCursor);
    }

    /**
     * Adds one character run to the open character page, opening one at position when none is
     * open. Kind 0 runs reuse the block of an earlier run with the same attributes, currentKind
     * and finished, unless they carry key 16428; a null run reuses an earlier null run. Other
     * kinds always get a new block.
     */
    protected void writeParagraphRecord(Paragraph paragraph, int position, int length, int kind) {
        Paragraph previous;
        if (bitCount == 0) {
            reset(position);
        }

        if (kind == 0) {
            if (paragraph == null) {
                // 查找之前记录的空段落
                for (int i = this.elementStack.size() - 1; i >= 0; --i) {
                    previous = this.elementStack.get(i);
                    if (previous == null) {
                        this.addAttrRecord(previous, false, 5, position, length, kind, i);
                        return;
                    }
                }
                // The first null run is stored with an empty block, lastResult 0, so later null
                // runs can point at it.
                lastResult = 0;
            } else {
                if (!AttributeTextBuilder.containsAttrSafe(paragraph.getOtherAttr(), 16428)) {
                    for (int i = this.elementStack.size() - 1; i >= 0; --i) {
                        if (currentKind == this.flagPositions.at(i)
                                && finished == this.flagList.get(i).booleanValue()) {
                            previous = this.elementStack.get(i);
                            if (isSameAttrs(paragraph, previous)) {
                                this.addAttrRecord(previous, false, 5, position, length, kind, i);
                                return;
                            }
                        }
                    }
                }

                // New block: the properties go to encodeBuffer and lastResult; 6 more bytes cover
                // the position, offset and length bytes.
                this.writeSectionRecord(paragraph.getAttributes(), this.currentSegment, kind);
            }
            this.addAttrRecord(paragraph, true, this.lastResult + 6, position, length, kind, -1);
        } else {
            this.writeSectionRecord(paragraph != null ? paragraph.getAttributes() : null, this.currentSegment, kind);
            this.addAttrRecord(paragraph, true, this.lastResult + 6, position, length, kind, -1);
        }

    }

    /**
     * Adds one paragraph to the open paragraph page, opening one at position when none is open.
     * offset is the style index, which writeRevision may replace. Kinds 11 and 14 always get a new
     * block; others reuse the block of a paragraph with the same attributes.
     */
    protected void writeListItem(Paragraph paragraph, int offset, int position, int length, int kind) {
        AttributeSet2 attributes;
        if (this.byteCount == 0) {
            this.reset2(position);
        }
        // 修订属性的处理
        if (kind == 11) {
            if (paragraph == null) {
                this.baseOffset = 0;
            } else {
                attributes = paragraph.getAttributes();
                offset = this.writeRevision(attributes, this.currentSegment, kind, offset);
            }
        } else if (kind == 14) {
            if (paragraph == null) {
                this.baseOffset = 0;
            } else {
                // Kind 14 encodes a copy of baseAttributes with numbering, indents, special
                // indent, line and paragraph spacing and grid snapping cleared.
                SimpleAttributeSet plain = new SimpleAttributeSet(this.baseAttributes, this.document);
                attributes = plain;
                this.attrReader.setBNIndex(plain, -1);
                this.attrReader.setParaLeftIndent(plain, 0.0F);
                this.attrReader.setParaRightIndent(plain, 0.0F);
                AttributeTextBuilder.setAttribute(plain, -325, 0);
                this.attrReader.setParaLineSpaceType(plain, 0);
                this.attrReader.setParaBeforeSpace(plain, 0.0F);
                this.attrReader.setParaIsBeforeSpaceAuto(plain, false);
                this.attrReader.setParaAfterSpace(plain, 0.0F);
                this.attrReader.setParaIsAfterSpaceAuto(plain, false);
                this.attrReader.setParaSnapToGrid(plain, false);
                offset = this.writeRevision(attributes, this.currentSegment, kind, offset);
            }
        } else {
            int count = this.pendingElements.size();

            for (int i = 0; i < count; ++i) {
                Paragraph pending = this.pendingElements.get(i);
                if (isSameAttrs(paragraph, pending)) {
                    // A reuse adds 17 bytes: 4 for the position and 13 for the entry.
                    this.addRecord(offset, pending, false, 17, position, length, kind, i);
                    return;
                }
            }

            if (paragraph == null) {
                this.baseOffset = 0;
            } else {
                attributes = paragraph.getAttributes();
                offset = this.writeRevision(attributes, this.currentSegment, kind, offset);
            }
        }

        // A new block adds baseOffset + 20 bytes.
        this.addRecord(offset, paragraph, true, this.baseOffset + 20, position, length, kind, -1);
    }

    /**
     * Writes a fixed indent record into outputBuffer and sets baseOffset to its length. The first
     * value is the style's right indent and the second its left indent minus that, so 720 and 360
     * write 720 and -360. An unflagged style adds an 8-byte record with its first-line indent.
     */
    protected void writeRangeRecord(emo.simpletext.style.TextStyle textStyle) {
        int start = textStyle.getRightIndent();
        int length = textStyle.getLeftIndent() - start;
        int offset = 0;
        offset = this.putShort(this.outputBuffer, offset, 33807);
        offset = this.putShort(this.outputBuffer, offset, start);
        offset = this.putShort(this.outputBuffer, offset, 33809);
        offset = this.putShort(this.outputBuffer, offset, length);
        if (!textStyle.isFlagged()) {
            offset = this.putShort(this.outputBuffer, offset, 50709);
            offset = this.putByte(this.outputBuffer, offset, 5);
            offset = this.putByte(this.outputBuffer, offset, 0);
            offset = this.putByte(this.outputBuffer, offset, 1);
            offset = this.putShort(this.outputBuffer, offset, textStyle.getFirstLineIndent());
            offset = this.putByte(this.outputBuffer, offset, 6);
        }

        offset = this.putShort(this.outputBuffer, offset, 33886);
        offset = this.putShort(this.outputBuffer, offset, start);
        offset = this.putShort(this.outputBuffer, offset, 33888);
        this.baseOffset = this.putShort(this.outputBuffer, offset, length);
    }

    /**
     * Encodes a raw attribute array into encodeBuffer with every present value written explicitly
     * as its value or 1 or 0, with no reference set or based-on style; lastResult gets the length,
     * or 0 on failure.
     */
    protected void buildCharProps(short[] var1) {
        try {
            SimpleAttributeSet var2 = new SimpleAttributeSet(var1);
            int var3 = 0;
            int var4;
            if (AttributeTextBuilder.containsAttrSafe(var1, -279)) {
                var4 = this.attrReader.hasEmphasisMark(var2);
                // Emphasis types 2 and 3 are written one lower, as in writeCharFormat.
                if (var4 == 2 || var4 == 3) {
                    --var4;
                }

                var3 = this.putShort(this.encodeBuffer, var3, 10804);
                var3 = this.putByte(this.encodeBuffer, var3, var4);
            }

            if (AttributeTextBuilder.containsAttrSafe(var1, -306)) {
                var3 = this.putShort(this.encodeBuffer, var3, 2101);
                var3 = this.putByte(this.encodeBuffer, var3, this.attrReader.isBold(var2) ? 1 : 0);
            }

            if (AttributeTextBuilder.containsAttrSafe(var1, -305)) {
                var3 = this.putShort(this.encodeBuffer, var3, 2102);
                var3 = this.putByte(this.encodeBuffer, var3, this.attrReader.isItalic(var2) ? 1 : 0);
            }

            int var5;
            if (AttributeTextBuilder.containsAttrSafe(var1, -298)) {
                var4 = this.attrReader.getStrikeType(var2);
                // Strike writes both codes: type 1 as 1 and 0, type 2 as 0 and 1, any other type
                // as 0 and 0.
                if (var4 == 1) {
                    var3 = this.putShort(this.encodeBuffer, var3, 2103);
                    var3 = this.putByte(this.encodeBuffer, var3, 1);
                    var5 = this.putShort(this.encodeBuffer, var3, 10835);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                } else if (var4 == 2) {
                    var3 = this.putShort(this.encodeBuffer, var3, 2103);
                    var3 = this.putByte(this.encodeBuffer, var3, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 10835);
                    var3 = this.putByte(this.encodeBuffer, var5, 1);
                } else {
                    var3 = this.putShort(this.encodeBuffer, var3, 2103);
                    var3 = this.putByte(this.encodeBuffer, var3, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 10835);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                }
            }

            if (AttributeTextBuilder.containsAttrSafe(var1, -296)) {
                // All four decorate codes are written: 1 for the codes of the type (type 3 sets
                // the first two), 0 for the rest.
                var4 = this.attrReader.getDecorateType(var2);
                if (var4 == 1) {
                    var3 = this.putShort(this.encodeBuffer, var3, 2104);
                    var3 = this.putByte(this.encodeBuffer, var3, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2105);
                    var3 = this.putByte(this.encodeBuffer, var5, 1);
                    var5 = this.putShort(this.encodeBuffer, var3, 2132);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2136);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                } else if (var4 == 2) {
                    var3 = this.putShort(this.encodeBuffer, var3, 2104);
                    var3 = this.putByte(this.encodeBuffer, var3, 1);
                    var5 = this.putShort(this.encodeBuffer, var3, 2105);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2132);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2136);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                } else if (var4 == 3) {
                    var3 = this.putShort(this.encodeBuffer, var3, 2104);
                    var3 = this.putByte(this.encodeBuffer, var3, 1);
                    var5 = this.putShort(this.encodeBuffer, var3, 2105);
                    var3 = this.putByte(this.encodeBuffer, var5, 1);
                    var5 = this.putShort(this.encodeBuffer, var3, 2132);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2136);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                } else if (var4 == 4) {
                    var3 = this.putShort(this.encodeBuffer, var3, 2104);
                    var3 = this.putByte(this.encodeBuffer, var3, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2105);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2132);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2136);
                    var3 = this.putByte(this.encodeBuffer, var5, 1);
                } else if (var4 == 8) {
                    var3 = this.putShort(this.encodeBuffer, var3, 2104);
                    var3 = this.putByte(this.encodeBuffer, var3, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2105);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2132);
                    var3 = this.putByte(this.encodeBuffer, var5, 1);
                    var5 = this.putShort(this.encodeBuffer, var3, 2136);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                } else {
                    var3 = this.putShort(this.encodeBuffer, var3, 2104);
                    var3 = this.putByte(this.encodeBuffer, var3, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2105);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2132);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2136);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                }
            }

            if (AttributeTextBuilder.containsAttrSafe(var1, -295)) {
                var4 = this.attrReader.getCapsType(var2);
                // Caps writes both codes, 1 for the type's code and 0 for the other.
                if (var4 == 1) {
                    var3 = this.putShort(this.encodeBuffer, var3, 2106);
                    var3 = this.putByte(this.encodeBuffer, var3, 1);
                    var5 = this.putShort(this.encodeBuffer, var3, 2107);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                } else if (var4 == 2) {
                    var3 = this.putShort(this.encodeBuffer, var3, 2106);
                    var3 = this.putByte(this.encodeBuffer, var3, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2107);
                    var3 = this.putByte(this.encodeBuffer, var5, 1);
                } else {
                    var3 = this.putShort(this.encodeBuffer, var3, 2106);
                    var3 = this.putByte(this.encodeBuffer, var3, 0);
                    var5 = this.putShort(this.encodeBuffer, var3, 2107);
                    var3 = this.putByte(this.encodeBuffer, var5, 0);
                }
            }

            if (AttributeTextBuilder.containsAttrSafe(var1, -294)) {
                var3 = this.putShort(this.encodeBuffer, var3, 2108);
                var3 = this.putByte(this.encodeBuffer, var3, this.attrReader.isHidden(var2) ? 1 : 0);
            }

            if (AttributeTextBuilder.containsAttrSafe(var1, -301)) {
                var4 = this.attrReader.getUnderlineType(var2);
                if (var4 >= 0 && var4 < DocFormatConstants.idMap.length) {
                    var3 = this.putShort(this.encodeBuffer, var3, 10814);
                    var3 = this.putByte(this.encodeBuffer, var3, DocFormatConstants.idMap[var4]);
                }
            }

            if (AttributeTextBuilder.containsAttrSafe(var1, -297)) {
                var3 = this.putShort(this.encodeBuffer, var3, 10824);
                var3 = this.putByte(this.encodeBuffer, var3, this.attrReader.getScriptType(var2));
            }

            if (AttributeTextBuilder.containsAttrSafe(var1, -293)) {
                var5 = (int) (this.attrReader.getCharSpace(var2) * 20.0F);
                short var6 = (short) (this.attrReader.getCharSpaceType(var2) == 2 ? -var5 : var5);
                var3 = this.putShort(this.encodeBuffer, var3, '\u8840');
                var3 = this.putShort(this.encodeBuffer, var3, var6);
            }

            if (AttributeTextBuilder.containsAttrSafe(var1, -304)) {
                var3 = this.putShort(this.encodeBuffer, var3, 19011);
                var5 = Math.round(this.attrReader.getFontSize(var2) * 2.0F);
                var3 = this.putShort(this.encodeBuffer, var3, var5);
            }

            if (AttributeTextBuilder.containsAttrSafe(var1, -292)) {
                var5 = (int) (this.attrReader.getCharPosition(var2) * 2.0F);
                var5 = this.attrReader.getCharPositionType(var2) == 2 ? -var5 : var5;
                var5 = (short) var5;
                var3 = this.putShort(this.encodeBuffer, var3, 18501);
                var3 = this.putShort(this.encodeBuffer, var3, var5);
            }

            if (AttributeTextBuilder.containsAttrSafe(var1, -288)) {
                var3 = this.putShort(this.encodeBuffer, var3, 18507);
                var5 = (int) (this.attrReader.getAutoSpaceFontSize(var2) * 2.0F);
                var3 = this.putShort(this.encodeBuffer, var3, var5);
            }

            if (AttributeTextBuilder.containsAttrSafe(var1, 106)) {
                // The Latin font id goes under both codes, whereas writeCharFormat leaves out the
                // second for CJK fonts.
                var5 = this.registerFont(this.attrReader.getLatinNameForFC(var2));
                var3 = this.putShort(this.encodeBuffer, var3, 19023);
                var3 = this.putShort(this.encodeBuffer, var3, var5);
                var3 = this.putShort(this.encodeBuffer, var3, 19025);
                var3 = this.putShort(this.encodeBuffer, var3, var5);
            }

            if (AttributeTextBuilder.containsAttrSafe(var1, 107)) {
                var3 = this.putShort(this.encodeBuffer, var3, 19024);
                var3 = this.putShort(this.encodeBuffer, var3, this.registerFont(this.attrReader.getAsiaNameForFC(var2)));
            }

            if (AttributeTextBuilder.containsAttrSafe(var1, -290)) {
                var3 = this.putShort(this.encodeBuffer, var3, 18514);
                var5 = (int) (this.attrReader.getCharZoom(var2) * 100.0F);
                var3 = this.putShort(this.encodeBuffer, var3, var5);
            }

            if (AttributeTextBuilder.containsAttrSafe(var1, -284)) {
                var3 = this.putShort(this.encodeBuffer, var3, 2140);
                var3 = this.putByte(this.encodeBuffer, var3, this.attrReader.isBoldComplexText(var2) ? 1 : 0);
            }

            if (AttributeTextBuilder.containsAttrSafe(var1, -283)) {
                var3 = this.putShort(this.encodeBuffer, var3, 2141);
                var3 = this.putByte(this.encodeBuffer, var3, this.attrReader.isItalicComplexText(var2) ? 1 : 0);
            }

            if (AttributeTextBuilder.containsAttrSafe(var1, 108)) {
                var3 = this.putShort(this.encodeBuffer, var3, 19038);
                var3 = this.putShort(this.encodeBuffer, var3, this.registerFont(this.attrReader.getComplexTextName(var2)));
            }

            if (AttributeTextBuilder.containsAttrSafe(var1, -302)) {
                var3 = this.putShort(this.encodeBuffer, var3, 19041);
                var5 = Math.round(this.attrReader.getFontSizeComplexText(var2) * 2.0F);
                var3 = this.putShort(this.encodeBuffer, var3, var5);
            }

            if (AttributeTextBuilder.containsAttrSafe(var1, -289)) {
                var3 = this.putShort(this.encodeBuffer, var3, 2152);
                var3 = this.putByte(this.encodeBuffer, var3, this.attrReader.isCharSnapToGrid(var2) ? 1 : 0);
            }

            if (AttributeTextBuilder.containsAttrSafe(var1, -58)) {
                var3 = this.putShort(this.encodeBuffer, var3, 10351);
                var3 = this.putByte(this.encodeBuffer, var3, this.attrReader.isFarEastScript(var2) ? 1 : 0);
            }

            if (AttributeTextBuilder.containsAttrSafe(var1, -303)) {
                // Colour: the table index when one exists, then the full value shifted left by 8;
                // null writes index 0 and 0xff.
                g var7 = this.attrReader.getFontColor(var2);
                int var8;
                if (var7 != null) {
                    var8 = CellUtil.indexOfBorderStyle(var7); // choice: indexOfBorderStyle is the colour-table index lookup (its comment says so)
                    if (var8 > -1) {
                        var3 = this.putShort(this.encodeBuffer, var3, 10818);
                        var3 = this.putByte(this.encodeBuffer, var3, var8);
                    }

                    var3 = this.putShort(this.encodeBuffer, var3, 26736);
                    var3 = this.putInt(this.encodeBuffer, var3, var7.d() << 8);
                } else {
                    var3 = this.putShort(this.encodeBuffer, var3, 10818);
                    var3 = this.putByte(this.encodeBuffer, var3, 0);
                    var3 = this.putShort(this.encodeBuffer, var3, 26736);
                    var3 = this.putInt(this.encodeBuffer, var3, 255);
                }
            }

            if (AttributeTextBuilder.containsAttrSafe(var1, -299)) {
                var4 = this.attrReader.getUnderlineColorRGB(var2);
                var3 = this.putShort(this.encodeBuffer, var3, 26743);
                if (var4 > -2147483647) {
                    var3 = this.putInt(this.encodeBuffer, var3, var4 << 8);
                } else {
                    var3 = this.putInt(this.encodeBuffer, var3, 255);
                }
            }

            this.lastResult = var3;
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
            this.lastResult = 0;
        }

    }

    /**
     * Writes value most significant byte first, unlike writeInt and putShort, so 0xff becomes 00
     * 00 00 FF.
     */
    protected int putInt(byte[] var1, int var2, int var3) {
        var1[var2] = (byte) (var3 >>> 24 & 255);
        ++var2;
        var1[var2] = (byte) (var3 >>> 16 & 255);
        ++var2;
        var1[var2] = (byte) (var3 >>> 8 & 255);
        ++var2;
        var1[var2] = (byte) (var3 >>> 0 & 255);
        ++var2;
        return var2;
    }

    /**
     * Appends the last end position onto runSizes each time it is called, so calling it twice
     * adds that value twice; with no end positions the map is returned unchanged.
     */
    protected IntArrayList popStackY() {
        if (this.runFlags.size() > 0) {
            this.runSizes.append(this.runFlags.at(this.runFlags.size() - 1));
        }

        return this.runSizes;
    }

    /**
     * Adds a paragraph as a new block with style index var2, at level 11 so it is never reused.
     * baseOffset must already hold the length of properties in outputBuffer, as buildFontTable or
     * writeRangeRecord leave it; 20 covers position, entry and block header.
     */
    protected void appendRun(Paragraph element, int var2, int var3, int var4) {
        int var5 = this.baseOffset + 17 + 3;
        this.addRecord(var2, element, true, var5, var3, var4, 11, -1);
    }

    /**
     * Writes the low 16 bits, low byte first; higher bits are dropped.
     */
    protected int putShort(byte[] var1, int var2, int var3) {
        var1[var2] = (byte) (var3 >>> 0 & 255);
        ++var2;
        var1[var2] = (byte) (var3 >>> 8 & 255);
        ++var2;
        return var2;
    }

    /**
     * Writes the open paragraph page: end positions from byte 4, after the start at 0, then a
     * 13-byte entry per paragraph of which only the first byte, the halved offset, is written
     * here, and the count at byte 511. A write error is dropped.
     */
    protected void writeRecords() {
        int var1 = this.cacheC.size();
        int var2 = 4;

        for (int var3 = 0; var3 < var1; ++var3) {
            var2 = this.writeInt(this.buffer2, var2, this.cacheC.at(var3));
        }

        for (int var4 = 0; var4 < var1; ++var4) {
            var2 = this.putByte(this.buffer2, var2, this.cacheD.at(var4));
            var2 += 12;
        }

        // the record count goes into the last byte of the 512-byte page
        this.putByte(this.buffer2, 511, var1);

        try {
            this.writer.paraStream.write(this.buffer2);
        } catch (IOException ex) {
        }
    }

    protected int putByte(byte[] var1, int var2, int var3) {
        var1[var2] = (byte) (var3 >>> 0 & 255);
        ++var2;
        return var2;
    }

    /**
     * Paragraph counterpart of popStackY: appends the last end position of the open page to cacheB
     * on every call.
     */
    protected IntArrayList popStackAi() {
        if (this.cacheC.size() > 0) {
            this.cacheB.append(this.cacheC.at(this.cacheC.size() - 1));
        }

        return this.cacheB;
    }

    /**
     * The character run table of the bin table (PlcfBteChpx): the first position of each CHPX page
     * and, once popStackY has run, the end of the last run.
     */
    public int[] getCharRuns() {
        return this.runSizes.toArray();
    }

    /**
     * The paragraph run table of the bin table (PlcfBtePapx): the first position of each PAPX page
     * and, once popStackAi has run, the end of the last run.
     */
    public int[] getParaRuns() {
        return this.cacheB.toArray();
    }

    /**
     * Descriptors in font-id order, parallel to the names registerFont numbers.
     */
    public Vector<FontDescriptor> getFontList() {
        return this.fontList;
    }

    /**
     * Drops every buffer, table and reference and closes writer and bindingSetup; nothing can be
     * called afterwards, so getCharRuns, getParaRuns and getFontList must be read first.
     */
    protected void clear() {
        this.headerBuffer = null;
        this.headerSize = 0;
        this.bufferA = null;
        this.bufferB = null;
        this.bufferLength = 0;
        this.chpBuffer = null;
        this.charBuffer = null;
        this.lineColorBuffer = null;
        this.fontBuffer = null;
        this.fontCount = 0;
        if (this.bufferList != null) {
            this.bufferList.clear();
            this.bufferList = null;
        }
        if (this.pairBufferList != null) {
            this.pairBufferList.clear();
            this.pairBufferList = null;
        }
        if (this.fkpBlocks != null) {
            this.fkpBlocks.clear();
            this.fkpBlocks = null;
        }

        this.tempBuffer = null;
        if (this.elementStack != null) {
            this.elementStack.clear();
            this.elementStack = null;
        }

        if (this.runPositions != null) {
            this.runPositions.clear();
            this.runPositions = null;
        }

        if (this.flagPositions != null) {
            this.flagPositions.clear();
            this.flagPositions = null;
        }

        if (this.flagList != null) {
            this.flagList.clear();
            this.flagList = null;
        }

        if (this.doublelineIdSet != null) {
            this.doublelineIdSet.clear();
            this.doublelineIdSet = null;
        }

        if (this.runSizes != null) {
            this.runSizes.clear();
            this.runSizes = null;
        }

        if (this.runFlags != null) {
            this.runFlags.clear();
            this.runFlags = null;
        }

        if (this.sizePositions != null) {
            this.sizePositions.clear();
            this.sizePositions = null;
        }

        this.buffer2 = null;
        if (this.pendingElements != null) {
            this.pendingElements.clear();
            this.pendingElements = null;
        }

        if (this.auxTable != null) {
            this.auxTable.clear();
            this.auxTable = null;
        }

        if (this.cacheB != null) {
            this.cacheB.clear();
            this.cacheB = null;
        }

        if (this.cacheC != null) {
            this.cacheC.clear();
            this.cacheC = null;
        }

        if (this.cacheD != null) {
            this.cacheD.clear();
            this.cacheD = null;
        }

        this.fontColor = null;
        this.label = null;
        this.fontName = null;
        if (this.fontNames != null) {
            this.fontNames.clear();
            this.fontNames = null;
        }

        if (this.fontList != null) {
            this.fontList.clear();
            this.fontList = null;
        }

        if (this.basedStyleMap != null) {
            this.basedStyleMap.clear();
            this.basedStyleMap = null;
        }

        if (this.pageLines != null) {
            this.pageLines.clear();
            this.pageLines = null;
        }

        if (this.intStackG != null) {
            this.intStackG.clear();
            this.intStackG = null;
        }

        if (this.levelIdMap != null) {
            this.levelIdMap.clear();
            this.levelIdMap = null;
        }

        this.bytePages = null;
        if (this.bufferStack != null) {
            this.bufferStack.clear();
            this.bufferStack = null;
        }

        if (this.indexStack != null) {
            this.indexStack.clear();
            this.indexStack = null;
        }

        this.document = null;
        this.doorsHelper = null;
        this.attrReader = null;
        this.currentSegment = null;
        this.defaultStyle = null;
        this.currentElement = null;
        this.headerRun = null;
        this.baseAttributes = null;
        this.footerRun = null;
        this.charStyles = null;
        this.writer.close();
        this.writer = null;
        this.bindingSetup.close();
        this.bindingSetup = null;
        this.lineOffsets = null;
        this.offsetsB = null;
        this.outputBuffer = null;
        this.encodeBuffer = null;
        this.context = null;
        this.docModel = null;
    }

    /** Whether the text being written is that of a page-number text box (shape type 28); TableWriter.writeShapeText sets it for the shape's text. */
    protected boolean textShape;

    /** Whether the current top-level table's first paragraph asks for punctuation kept at the edge (STAttrStyleManager.isNeedRaoPai); TableWriter sets it per table and clears it after the outermost one. */
    protected boolean wrapText;

    /** The number of the paragraph being written; TableWriter.layoutParagraph counts it up per paragraph. */
    protected int paraIndex;

    /** The index of the run inside the paragraph being written; TableWriter.layoutParagraph starts it at 0 per paragraph. */
    protected int runIndex;

    /** How many paragraphs have been written; TableWriter.layoutParagraph counts it up per paragraph. */
    protected int paraCount;
}
