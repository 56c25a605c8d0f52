/*
 * Reads a WordprocessingML XML tree (dom4j elements) into the word-processing model. readDocument
 * opens the target records and has StyleParser2 read fonts, lists, styles and settings, then walks
 * the body through parseElement, which dispatches on each element's local name. Text reaches
 * appendText, which buffers runs in formatState and advances the running address baseOffset2. At
 * each paragraph end commitState calls allocateBlock, which writes the buffer as one row into the
 * record chosen by table depth and blockType. Tables push the enclosing table's state onto
 * parallel stacks and fill a new sheet; fields keep a stack of ParaState in fieldResults and
 * record their spans as TextSegment elements. After the body, the header, footer, note, comment
 * and frame stories, styles, bookmarks and links are written, and release() then drops the
 * reader's state, so one instance reads one document.
 */
package emo.fc.field;

import emo.table.model.TableModelOps;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.link.FileLink;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.fc.html.ParaState;
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeRecordReader;
import emo.fc.convert.ShapeUtil;
import emo.fc.d.charfmt.DocFormatConstants;
import emo.fc.oox.drawing.DrawingReader;
import emo.fc.oox.notes.FormatInfo;
import emo.fc.oox.notes.PropertySet;
import emo.fc.para.CellUtil;
import emo.fc.para.ParaBuffer;
import emo.drawing.shape.ShapeObject;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.edit.TextRun;
import emo.simpletext.segment.TextSegment;
import emo.ss1.SheetView;
import emo.sheet.StyleAttrCache;
import emo.sheet.WorkBook;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import java.util.Hashtable;
import java.util.Vector;

import org.dom4j.Element;
import emo.commonkit.ChartAttributes;
import emo.doc.attr.common.ExportConstants;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.Paragraph;
import emo.fc.loader.ShapeSnapshot;
import emo.fc.html.StyleParser;
import emo.fc.oox.notes.PropertyGroups;
import emo.simpletext.model.ComposeElement;
import app.wp.control.TextObject;
import emo.wp.model.WpTextUtils;
import app.doors.Host;
import emo.fc.export.ColorUtil;
import emo.sheet.Cell;
import java.util.List;
import emo.resource.label.MiscLabels;
import emo.table.model.FTModel;
import com.android.a.a.g;
import emo.fc.util.ExceptionLogger;
import emo.fc.ooxml.OoxConstants;
import emo.fc.ooxml.StyleUtil;
import emo.interfacekit.table.TableUtils;
import emo.commonkit.ConstantPool;
import app.doors.IntHashtable2;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.funcs.wpshape.WPShapeMediator;
import java.util.ArrayList;
import emo.book.model.CellAttribute;
import emo.resource.object.file.PropertiesConstantsObj;
import emo.wp.funcs.field.FieldHandler;
import java.text.SimpleDateFormat;
import java.util.Date;
import emo.fc.para.FileUtil2;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.formField.FormFieldHandler;
import app.doors.DocumentRegistry;
import emo.iface.control.PageSettings;
import emo.simpletext.control.ContentTypeUtil;
import emo.wp.pastelink.LinkRangeHandler;

public class DocxTableReader {

    /**
     * Taken from docModel when the first table is read, and created there when the document has
     * none; each table read becomes one more sheet added to it by parseTable.
     */
    private WorkBook workBook;
    /**
     * Sheet of the table being read. parseTable saves the enclosing table's sheet in savedSheets
     * and restores it when a nested table ends, so this always refers to the innermost open table.
     */
    private SheetView currentSheet;
    private int sheetIndex;
    /**
     * Style cache of the workbook; indexOf(styleSet) turns the cell or table style just built into
     * the index stored on cells (readCell) and as the sheet's print attribute
     * (parseTableProperties).
     */
    private StyleAttrCache cellRef;
    private DoorsRecord currentRecord;
    private Vector<CellRange> cellRanges;
    private IntArrayList rowValues;
    private TextStyle textStyle;
    private boolean tableFlag;
    private emo.style.TextStyle charStyle;
    private boolean formatPending;
    private ParaState curState;
    private TextSegment curElement;
    private int elementIndex;
    private FormatInfo formatInfo;
    private int objectIndex;
    private DrawingReader ooxEntry;
    private int baseOffset;
    /**
     * Next free index in pool 64 of docAttributes, where openElement stores each field's
     * TextSegment; it only grows.
     */
    private int charCount;
    /**
     * True while the current cell continues a vertical or horizontal merge found by readCell.
     * appendText and applyParagraphStyle then drop the cell's content, so no rows are written for
     * it, and importCell clears the flag when the cell ends. parseTable saves and restores it
     * around nested tables.
     */
    private boolean suppressed;
    /**
     * Story being written, as set by setBlockType: 0 body (readDocument), 1 emitHeaders, 2
     * emitHeaderTable, 3 emitComments, 4 emitFooters, 5 emitNotes, 7 emitFooterTable.
     * allocateBlock picks the target record from it when no table is open, and parseDrawing
     * filters shapes by it.
     */
    private int blockType;
    private String baseUri;
    /**
     * Ruby being collected; non-null only while a <ruby> element is parsed. Its kind decides where
     * appendText sends text: 1 (after <rt>) into key, 2 (after <rubyBase>) into extra, and -1 back
     * to the normal run buffer.
     */
    private FormatInfo anchorInfo;
    private FileContext fileHandler;
    /**
     * Table nesting level; while it is above zero allocateBlock writes paragraphs into the current
     * table's record at colCount instead of the story record.
     */
    private int depth;
    /**
     * Innermost open hyperlink and its index in pool 30 of docAttributes. applyAutoshape stamps
     * that index on runs appended while it is set; brushes and attrD hold the whole stack so
     * popElement can make the outer link current again.
     */
    private FileLink autoShapeRef;
    private int autoShapeValue;
    /**
     * Set by emitComments while a comment's content is parsed; allocateBlock clears it on the
     * comment's first paragraph, so only that paragraph gets the prefix and comment mark runs.
     */
    private boolean commentPending;
    /**
     * Number of comment shapes inserted so far; it gives the number in the prefix, the insertion
     * index in pool 65 and the value passed to setRotationAngle.
     */
    private int commentIndex;
    protected DoorsDocument docModel;
    protected DoorsRecord sink;
    public DoorsRecord docAttributes;
    public WPDocument document;
    protected AttributeStyleManager attrManager;
    protected AttributeTable docContext;
    protected StyleParser2 toolSelector;
    protected long PgLSRef;
    protected long PsLSRef;
    protected int counter;
    /**
     * Selects the running address: true uses altBaseOffset (body, header and footer stories),
     * false uses cursorBase (comments and frames). setBlockType sets it with each story.
     */
    private boolean fromEnd;
    private PropertySet propertySet;
    /**
     * Row range of the sink: pendingEnd is the next row to write and pendingStart the first row
     * not yet grouped into a section, header or footer paragraph. Both start at 111, and
     * readDocument treats an unchanged pendingEnd as an empty body.
     */
    protected int pendingEnd = 111;
    protected int pendingStart = 111;
    /**
     * Running address for comment and frame text. It starts at 5 * 2^60, the band sameRange keeps
     * apart from the other stories; emitComments and emitNotes clear its low 32 bits before each
     * item and add 2^32 after an item that produced rows, so each item starts in its own slot.
     */
    protected long cursorBase = 5764607523034234880L;
    /**
     * Next row of docAttributes for comment and frame paragraphs, and for top-level tables while
     * fromEnd is false. commentStart marks the first row of the item being written, so rows
     * commentStart..bucketCount are its text.
     */
    protected int bucketCount = 251;
    protected int commentStart = 251;
    /**
     * Stack of saved cursors for pushFormat and popFormat.
     */
    private Vector<SimpleAttributeSet> elements = new Vector<SimpleAttributeSet>();
    /**
     * Run attributes in force at the current point. rPr parsing changes this object in place,
     * which is why parseChildren works on a copy and puts the saved object back afterwards.
     */
    protected SimpleAttributeSet cursor = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
    private IntArrayList styleDefs = new IntArrayList();
    private Vector<PropertySet> propertySets = new Vector<PropertySet>();
    /**
     * Look bits of the current table from tblLook (0x20 and 0x40); importRow uses them to decide
     * which rows skip column conditional formats. parseTable saves them per table in boolStack and
     * boolList.
     */
    private boolean firstRowFlag = false;
    private Vector<Boolean> boolStack = new Vector<Boolean>();
    private boolean firstColLook = false;
    private Vector<Boolean> boolList = new Vector<Boolean>();
    /**
     * Column stack for tables: parseTable pushes 0 per table, gridBefore and readCell push column
     * values, and importCell and importRow read the start column for the next cell from it with
     * pop().
     */
    private IntArrayList attrA = new IntArrayList();
    /**
     * Per-table widest row end: importRow folds each row's end into it with Math.max, and
     * parseTable reads the result as the table's last column.
     */
    private IntArrayList attrB = new IntArrayList();
    private Vector<StyleAttrCache> cellRefs = new Vector<StyleAttrCache>();
    /**
     * Next row of attrStore, the current table's record, for cell paragraphs; reset to 251 for
     * each new table. importCell compares it before and after a cell to tell whether the cell
     * produced any paragraph.
     */
    private int colCount = 251;
    private IntArrayList attrC = new IntArrayList();
    private Vector<Vector<CellRange>> cellGroups = new Vector<Vector<CellRange>>();
    private Vector<IntArrayList> attrList = new Vector<IntArrayList>();
    private Vector<Boolean> flagList = new Vector<Boolean>();
    /**
     * Note references queued by handleNote with footnote == true, with the address of each
     * reference in endnoteIds; emitHeaders reads them back by index, with baseOffset as their
     * count.
     */
    private Vector<Element> endnoteRefs = new Vector<Element>();
    /**
     * Note references queued by handleNote with footnote == false, with their addresses in
     * footerTimes; emitFooters reads them with footnoteCount as the count.
     */
    private Vector<Element> footerElements = new Vector<Element>();
    private Vector<Long> endnoteIds = new Vector<Long>();
    private Vector<Long> footerTimes = new Vector<Long>();
    /**
     * Comment state keyed by annotation id: the Word.Comment element here, and in commentCreated
     * and commentEnds the addresses of its start and end markers. commentIds keeps the order of
     * appearance that emitComments follows.
     */
    private Hashtable<String, Element> commentById = new Hashtable<String, Element>();
    private Hashtable<String, Long> commentCreated = new Hashtable<String, Long>();
    private Hashtable<String, Long> commentEnds = new Hashtable<String, Long>();
    private Vector<String> commentIds = new Vector<String>();
    public Vector<ShapeObject> frames = new Vector<ShapeObject>();
    private Vector<Element> frameElements = new Vector<Element>();
    /**
     * Revision ranges (four ints each) of the insertions and deletions enclosing the current
     * point; writeRevisions copies all of them onto every appended run, and parseAnnotation pops
     * one after the element's children.
     */
    private Vector<int[]> elementRanges = new Vector<int[]>();
    private Vector<String> bookmarkIds = new Vector<String>();
    private Vector<String> bookmarkNames = new Vector<String>();
    private Hashtable<String, Long> bookmarkStart = new Hashtable<String, Long>();
    private Hashtable<String, Long> bookmarkEnd = new Hashtable<String, Long>();
    /**
     * Turns the reader's addresses into document offsets and positions (toOffset, toIndex,
     * toPosition, positionOf); readDocument applies it to docAttributes once the whole document is
     * read.
     */
    protected ParaBuffer textBuffer = new ParaBuffer();
    private Vector<FileLink> brushes = new Vector<FileLink>();
    private IntArrayList attrD = new IntArrayList();
    private Vector<String> oleLinks = new Vector<String>();
    /**
     * Open fields, outermost first; fieldDepth is the number of live entries and curState normally
     * the innermost. pushState adds an entry and endField removes the top one.
     */
    private Vector<ParaState> fieldResults = new Vector<ParaState>();
    /**
     * Segments of outermost fields only; nested segments hang under their parent through
     * linkPendingParagraph. readDocument sorts and links these at the end.
     */
    private Vector<TextSegment> pendingElems = new Vector<TextSegment>();
    private Vector<TextSegment> docElements = new Vector<TextSegment>();
    /**
     * Maps each field segment to its ParaState, so linkPendingParagraph can check whether an
     * earlier field is still open.
     */
    private Hashtable<TextSegment, ParaState> elemRunMap = new Hashtable<TextSegment, ParaState>();
    /**
     * OLE link records from recordOleLink, kept in step by index with keyOffsets, endOffsets,
     * attrE and attrF; applyBookmarks pairs them with bookmarks of the same name.
     */
    private Vector<String> bookmarkLabels = new Vector<String>();
    private Vector<Long> keyOffsets = new Vector<Long>();
    private Vector<Long> endOffsets = new Vector<Long>();
    private Hashtable<String, Integer> indexByName = new Hashtable<String, Integer>();
    private IntArrayList attrE = new IntArrayList();
    private IntArrayList attrF = new IntArrayList();
    /**
     * One flag per story (blockType, with 7 folded onto 2; story 5 also sets 6), set once a
     * paragraph with a BN index of 0 or more is written there; passed to
     * CellUtil.removeUnusedCellsAndAdjust at the end.
     */
    private boolean[] flagArray = new boolean[7];
    /**
     * Resolves border color strings in importBorder.
     */
    protected DocumentLoader colorResolver;
    private String basePath;

    /**
     * basePath names the source for DocumentRegistry in readDocument and for DrawingReader in
     * parseDrawing.
     */
    public DocxTableReader(DocumentLoader colorResolver, String basePath) {
        this.colorResolver = colorResolver;
        this.basePath = basePath;
    }


    /**
     * Handles a field with code 62 when endField closes it. shouldEmitField keeps such fields from
     * becoming field segments, so their instruction runs are still held in curState and are turned
     * into plain text or special runs here.
     */
    private void dispatchField() {
        if (curState.instruction.trim().toUpperCase().startsWith("EQ \\*")) {
            applyEquationField();
        } else {
            applyFieldCode();
        }
    }

    /**
     * Turns a field code of the form "...(a,b...)" into appended text. The pieces are mapped back
     * to the runs of curState by their character offsets in instruction. This assumes the concatenated
     * runTexts line up with instruction. An opening parenthesis at index 0 is not recognised.
     */
    private void applyFieldCode() {
        try {
            String txt = curState.instruction;
            int pos1 = txt.indexOf("("), pos2 = txt.indexOf(","), pos3 = txt.lastIndexOf(")");
            String txt1 = null, txt2 = null;
            // Needs a '(' after index 0, then a ',' and a last ')'. For "XY(ab,cd)" pos1 = 2, pos2
            // = 5, pos3 = 8, txt1 = "ab", txt2 = "cd", tempStart = 6, and with one comma and no
            // switch the default branch appends "abcd".
            if (pos1 > 0 && pos2 > pos1 && pos3 > pos2) {
                txt1 = txt.substring(pos1 + 1, pos2);
                txt2 = txt.substring(pos2 + 1, pos3);
                int tempStart = pos2 + 1;
                // 处理重复 和上标的处理
                int n = countChar(',', txt);
                if (n != 1) {  // 多个参数时逐段处理
                    applyTextAt(txt1, pos1 + 1);
                    // Each piece is applied at its own offset in instruction. For "X(a,b,c)", the calls
                    // are "a" at 2, "b" at 4 and "c" at 6.
                    while (true) {
                        int end = txt2.indexOf(",");
                        if (end < 0) {
                            break;
                        }
                        applyTextAt(txt2.substring(0, end), tempStart);
                        end++;
                        txt2 = txt2.substring(end);
                        tempStart += end;
                    }
                    applyTextAt(txt2, tempStart);

                    return;
                }
                // Two-argument case with an \ac or \ad switch: one argument becomes the text and
                // the other the enclosing character set on its attributes. If CellUtil.isEnclosure
                // says the first argument is the enclosure, the two texts and their offsets are
                // swapped first.
                int index1 = txt.indexOf("\\ac");
                int index2 = txt.indexOf("\\ad");
                if (index1 > 0 || index2 > 0) { // 圈注
                    int txt1Start = pos1 + 1;
                    int txt2Start = pos2 + 1;
                    if (CellUtil.isEnclosure(txt1)) { // 交换两段文字及其位置
                        int tempPos = txt1Start;
                        txt1Start = txt2Start;
                        txt2Start = tempPos;
                        String temp = txt1;
                        txt1 = txt2;
                        txt2 = temp;

                    }

                    // Both attribute sets default to the cursor. Each loop below walks the held
                    // runs, summing their lengths, and takes the run whose span covers the
                    // argument's offset in instruction.
                    SimpleAttributeSet attr = cursor, attr1 = cursor;
                    int n1 = curState.runTexts.size();
                    int type = 1;
                    float size = 10.5f;
                    if (n1 > 0) {
                        int size1 = 0;
                        for (int i = 0; i < n1; i++) {
                            String runTxt = (String) curState.runTexts.elementAt(i);
                            if (txt1Start >= size1 && txt1Start < size1 + runTxt.length()) {
                                attr = (SimpleAttributeSet) curState.runAttrs.elementAt(i);
                                break;
                            } else
                                size1 += runTxt.length();
                        }


                        int size2 = 0;
                        for (int i = 0; i < n1; i++) {
                            String runTxt = (String) curState.runTexts.elementAt(i);
                            if (txt2Start >= size2 && txt2Start < size2 + runTxt.length()) {
                                attr1 = (SimpleAttributeSet) curState.runAttrs.elementAt(i);

                                // Type 2 is chosen when the enclosure run has attribute -292 and a
                                // character position type of 2; otherwise the type stays 1 and the
                                // text run is resized below.
                                if (AttributeTextBuilder.isAttributeSet(attr1, -292, document) && attrManager.getCharPositionType(attr1) == 2) {
                                    type = 2;
                                }

                                size = attrManager.getFontSize(attr1, formatState.primaryModel);
                                break;
                            } else
                                size2 += runTxt.length();
                        }
                    }

                    attrManager.setFarEastScript(attr, true);
                    if (txt1.length() <= 0) return;
                    // appendText keeps a reference to attr, so the font, style and circle settings
                    // made after this call still change the buffered run.
                    appendText(attr, txt1);
                    float f = attrManager.getFontSize(attr, formatState.primaryModel);
                    if (type == 1) {
                        attrManager.setFontSize(attr, size);
                    }
                    attrManager.setCircledCharStyle(attr, type);
                    attrManager.setCircle(attr, txt2);
                    // Circle size is the enclosure run's size over the text run's original size:
                    // text at 21 points with the enclosure at 10.5 gives 0.5.
                    attrManager.setCircleSize(attr, size / f);

                    return;
                } else if (txt.indexOf("\\up") > 0) { // 上标
                    SimpleAttributeSet target = cursor;
                    String txt0 = "";
                    int pos11 = txt1.indexOf('('), pos12 = txt1.indexOf(')'), pos21 = txt2.indexOf('('), pos22 = txt2.indexOf(')');
                    float upSize = 10.5f;
                    int effectLen = 0;
                    if (pos11 > 0 && pos12 > pos11) {
                        int index = txt1.indexOf("\\up") + "\\up".length();
                        if (index < pos11) {
                            String aa = txt1.substring(index, pos11).trim();
                            upSize = NumberParser2.parseIntRadix(aa, 10);
                        }
                        txt0 += txt1.substring(pos11 + 1, pos12);
                        effectLen = pos12 - pos11 - 1;
                        int n1 = curState.runTexts.size();
                        if (n1 > 0) {
                            // This is the offset in instruction of the first character inside txt1's inner
                            // parentheses. It is used to pick that character's run.
                            int size1 = pos11 + 1 + pos1 + 1;
                            int size2 = 0;
                            for (int i = 0; i < n1; i++) {
                                String runTxt = (String) curState.runTexts.elementAt(i);
                                if (size1 >= size2 && size1 < size2 + runTxt.length()) {
                                    target = (SimpleAttributeSet) curState.runAttrs.elementAt(i);
                                    break;
                                } else
                                    size2 += runTxt.length();
                            }
                        }
                    }
                    if (pos21 > 0 && pos22 > pos21) {
                        txt0 += txt2.substring(pos21 + 1, pos22);
                    } else if (txt2.length() > 0) {
                        txt0 += txt2;
                    }
                    // With no inner parentheses in txt1 the whole joined text counts as the raised
                    // part.
                    if (effectLen == 0) effectLen = txt0.length();
                    if (target != null) {
                        upSize = attrManager.getFontSize(target, formatState.primaryModel);
                    } else {
                        target = cursor;
                        attrManager.setFontSize(target, upSize);
                    }
                    if (txt0.length() <= 0) return;
                    appendText(target, txt0);
                    attrManager.setIsUnitedChar(target, true);
                    String str1 = null;
                    // The Asian font name is used when the run is marked far-east (attribute -58
                    // plus far-east script) or the first character is Asian; the same name is
                    // stored as both the Asian and the Latin united font.
                    if (AttributeTextBuilder.isAttributeSet(target, -58, document) && attrManager.isFarEastScript(target)
                            || FontNameUtil.isAsianChar(txt0.charAt(0), false)) {
                        str1 = attrManager.getAsiaNameForFC(target, formatState.primaryModel);
                    } else str1 = attrManager.getLatinNameForFC(target, formatState.primaryModel);
                    attrManager.setUnitedAsiaFontName(target, str1);
                    attrManager.setUnitedLatinFontName(target, str1);
                    attrManager.setUnitedCharFontSize(target, upSize);
                    attrManager.setUnitedCharAboveLength(target, effectLen);
                    attrManager.setUnitedCharZoom(target, attrManager.getCharZoom(target, formatState.primaryModel));
                    return;
                }

                // Plain two-argument case: the first held run's attributes, or defaults when none
                // were held, carry both texts joined.
                SimpleAttributeSet attr = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                if (curState.runAttrs.size() > 0)
                    attr = (SimpleAttributeSet) curState.runAttrs.elementAt(0);

                int sta1 = txt1.indexOf("\\");
                int pod1 = txt1.indexOf("(");
                if (sta1 >= 0 && pod1 > sta1)
                    txt1 = txt1.substring(pod1 + 1);

                // When the second argument holds a parenthesised switch and the first ends with
                // ')', nothing is appended.
                if (txt1.endsWith(")") && txt2.indexOf("(") >= 0 && txt2.indexOf(")") > 0 && txt2.indexOf("\\") >= 0)
                    return;
                txt = txt1 + txt2;
                appendText(attr, txt);
            } else if (pos1 > 0 && pos3 > pos1) {
                txt = txt.substring(pos1 + 1, pos3);
                if (txt.length() <= 0) return;
                SimpleAttributeSet attr = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                if (curState.runAttrs.size() > 0)
                    attr = (SimpleAttributeSet) curState.runAttrs.elementAt(0);
                appendText(attr, txt);
            } else return;
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    /**
     * Builds a TextRun (pool 33) from an "EQ \*" instruction. Switches jc, Font:, hps and up are
     * searched in that order, each search starting after the previous match; then the last
     * parenthesised group gives str1, the TextRun text, and the text after ',' or ';' gives str2,
     * the base text that is appended.
     */
    private void applyEquationField() {
        try {
            String txt = curState.instruction;
            float size = 10;
            int style = 1;
            int pos = txt.indexOf("jc");
            if (pos > 0) {
                pos += 2;
                txt = txt.substring(pos);


                int pos1 = txt.indexOf(" ");
                if (pos1 > 0) {
                    style = NumberParser2.parseInt(txt.substring(0, pos1).trim());
                    txt = txt.substring(pos1 + 1);
                } else {
                    pos1 = txt.indexOf("\\");
                    if (pos1 > 0) {
                        style = NumberParser2.parseInt(txt.substring(0, pos1).trim());
                        txt = txt.substring(pos1 + 1);
                    }
                }

                // jc3 maps to style 1 and jc4 to 2; any other number gives 0. Without a jc switch
                // the style stays 1.
                if (style == 3 || style == 4)
                    style -= 2;
                else
                    style =0;
            }

            pos = txt.indexOf("Font:");
            String fontName = "";
            if (pos > 0) {
                pos += "Font:".length();
                txt = txt.substring(pos);
                int pos1 = txt.indexOf("\"");
                if (pos1 > 0) {
                    fontName = txt.substring(0, pos1);
                    txt = txt.substring(pos1 + 1);
                } else {
                    pos1 = txt.indexOf("\\");
                    if (pos1 <= 0) ;
                    else {
                        fontName = txt.substring(0, pos1).trim();
                        txt = txt.substring(pos1 + 1);
                    }
                }
            }

            // The hps value is halved: "hps21 " gives size 10.5.
            pos = txt.indexOf("hps");
            if (pos > 0) {
                txt = txt.substring(pos + "hps".length());
                int pos1 = txt.indexOf(" ");
                if (pos1 > 0) {
                    float v = NumberParser2.parseFloat(txt.substring(0, pos1).trim());
                    size = v / 2;
                    txt = txt.substring(pos1 + 1);
                } else {
                    pos1 = txt.indexOf("\\");
                    if (pos1 > 0) {
                        float v = NumberParser2.parseFloat(txt.substring(0, pos1).trim());
                        size = v / 2;
                        txt = txt.substring(pos1 + 1);
                    }
                }
            }

            float up = 1;
            // The number between "up" and the next '(' is the raise; it stays 1 when absent.
            pos = txt.indexOf("up");
            if (pos > 0) {
                pos += "up".length();
                txt = txt.substring(pos);
                pos = txt.indexOf("(");
                if (pos > 0) { // 数字在前
                    float v = NumberParser2.parseFloat(txt.substring(0, pos).trim());
                    up = v;
                }
            }


            // After the up step txt is " 9(ni3),X)": the last '(' gives str1 = "ni3", and the ','
            // after it gives str2 = "X".
            int pos1 = txt.lastIndexOf("(");
            String str1 = "";
            if (pos1 > 0) {
                txt = txt.substring(pos1 + 1);
                int pos2 = txt.indexOf(")");
                if (pos2 > 0) {
                    str1 = txt.substring(0, pos2).trim();
                }
            }


            int pos2 = txt.indexOf(",");
            String str2 = "";
            if (pos2 > 0) {
                String rest = txt.substring(pos2 + 1);
                pos2 = rest.indexOf(")");
                if (pos2 > 0) str2 = rest.substring(0, pos2);
            } else {
                pos2 = txt.indexOf(";");
                if (pos2 > 0) {
                    String rest = txt.substring(pos2 + 1);
                    pos2 = rest.indexOf(")");
                    if (pos2 > 0) str2 = rest.substring(0, pos2);
                }
            }

            // Without base text nothing is appended and no run is built.
            if (str2.length() < 1) return;

            // 声调：末尾的数字，或带声调的元音
            int type = 0;
            int style1 = 0;
            int len = str1.length();
            if (len > 0) {
                char val1 = str1.charAt(len - 1);
                boolean flag = false;
                // A trailing digit 0-4 becomes the font id directly, so "ni3" gives 3; digits 5-9
                // leave it at 0.
                if (Character.isDigit(val1)) {
                    flag = true;
                    style1 = val1 - 0x30;
                    if (style1 >= 0 && style1 <= 4) {
                        type = style1;
                    }
                }

                // Otherwise each character is looked up in DocFormatConstants.accentedVowels;
                // entry k gives k % 4 + 1, and the last matching character wins.
                int num = DocFormatConstants.accentedVowels.length;
                if (!flag) {
                    for (int i = 0; i < len; i++) {
                        for (int k = 0; k < num; k++) {
                            if (str1.charAt(i) == DocFormatConstants.accentedVowels[k]) {
                                style1 = k % 4 + 1;
                                type = style1;
                            }
                        }
                    }

                }
            }

            // The base text takes the attributes of the run holding the first occurrence of str2
            // in the instruction; a match at index 0 or no match keeps the cursor.
            SimpleAttributeSet attr = cursor;
            pos1 = curState.instruction.indexOf(str2);
            if (pos1 > 0) {
                int n1 = curState.runTexts.size();
                if (n1 > 0) {
                    int size1 = 0;
                    for (int i = 0; i < n1; i++) {
                        String runTxt = (String) curState.runTexts.elementAt(i);
                        if (pos1 >= size1 && pos1 < size1 + runTxt.length()) {
                            attr = (SimpleAttributeSet) curState.runAttrs.elementAt(i);
                            break;
                        } else
                            size1 += runTxt.length();
                    }
                }
            }

            // sym is the color of the run holding str1, or Integer.MIN_VALUE when that run has no
            // explicit color.
            int sym = 0;
            int pos5 = curState.instruction.indexOf(str1);
            if (pos5 > 0) {
                int n1 = curState.runTexts.size();
                if (n1 > 0) {
                    int size1 = 0;
                    for (int i = 0; i < n1; i++) {
                        String runTxt = (String) curState.runTexts.elementAt(i);
                        if (pos5 >= size1 && pos5 < size1 + runTxt.length()) {
                            int s = attrManager.getFontColorRGB(curState.runAttrs.elementAt(i));
                            sym = attrManager.getFontColor(curState.runAttrs.elementAt(i)) == null ? Integer.MIN_VALUE : s;
                            break;
                        } else
                            size1 += runTxt.length();
                    }

                }
            }

            appendText(attr, str2);

            if (str1.length() < 1) return;

            // Size offset passed to the TextRun: a raise of 9 over base text of 10.5 gives 9 -
            // 10.5 + 1 = -0.5.
            float upSize = up - attrManager.getFontSize(attr, formatState.primaryModel) + 1;
            TextRun element = new TextRun();
            element.setStyleIndex(style);
            element.setSize(upSize);
            element.setText(str1);
            element.setFontId(type);
            element.applyAttributes(document, fontName, size, sym);

            // The run goes into pool 33 and the base text's attribute 32733 holds its index, which
            // ties the two together.
            docAttributes.insertCell(33, objectIndex++, element);
            AttributeTextBuilder.setAttrValue(attr, 32733, objectIndex - 1);
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }
    /**
     * Record of the current table's sheet; cell paragraphs and the table-level values under key
     * 203 are written here.
     */
    private DoorsRecord attrStore;
    /**
     * Merged-cell ranges of the current table, handed to the sheet by parseTable; saved per table
     * in cellGroups.
     */
    private Vector<CellRange> cellList;
    private IntArrayList intList;
    private emo.style.TextStyle styleSet;
    private emo.fc.doc.attr.FrameProperties colorMap; // choice: holds formatState.shapeRef, the paragraph frame
    /**
     * True from the start of a top-level table until its first paragraph ends; while it is set,
     * the frame properties of that paragraph are kept in colorMap.
     */
    private boolean inHeader;
    /**
     * Count of note references queued for emitFooters.
     */
    private int footnoteCount;
    /**
     * Prefix text of the comment being written; allocateBlock places it before the comment's first
     * paragraph.
     */
    private String commentPrefix;
    /**
     * Comments recorded in the body; emitComments runs only when it is above zero.
     */
    private int commentCount;
    /**
     * Frames registered through addFrame; emitNotes processes that many.
     */
    private int endnoteCount;
    protected AttributeStyleManager styleManager;
    protected StyleParser2 builder;
    /**
     * Address of the next appended character in the current story. appendText advances it by each
     * text's length and allocateBlock sets it to the end of each written paragraph; field,
     * bookmark, comment, note and shape positions are taken from it.
     */
    protected long baseOffset2;
    /**
     * Style groups of the current table's tblStyle, or null without one; parseTable saves the
     * enclosing table's value in itemList.
     */
    private PropertyGroups currentFrame;
    /**
     * Buffer of the paragraph being read: runs in modelList and stringList with counter as their
     * number, paragraph attributes primaryModel, mark attributes secondaryModel and frame
     * shapeRef; reset after each allocateBlock.
     */
    protected ShapeSnapshot formatState = new ShapeSnapshot();
    /**
     * Saved fit-text ids, pushed per run by pushIndex.
     */
    private IntArrayList intStack = new IntArrayList();
    private Vector<PropertyGroups> itemList =
            new Vector<PropertyGroups>();
    /**
     * Sheets of enclosing tables, saved by parseTable.
     */
    private Vector<SheetView> savedSheets = new Vector<SheetView>();

    /**
     * Turns a collected ruby into output: the base text (extra) is appended with its run
     * attributes, and the ruby text (key) becomes a TextRun in pool 33 linked to the base run by
     * attribute 32733. Nothing happens unless both texts were found.
     */
    private void addTextBox() {
        try {
            FormatInfo info = this.anchorInfo;
            if (info == null) {
                return;
            }
            if (!(StyleParser.hasText(info.key) && StyleParser.hasText(this.anchorInfo.extra))) {
                return;
            }

            // Setting kind to -1 first makes appendText below write to the buffer instead of
            // collecting into the ruby again.
            this.anchorInfo.kind = (-1);
            // rubyAlign maps left to 1, right to 2 and anything else to 0.
            int alignment = 0;
            if (StyleParser.hasText(this.anchorInfo.name)) {
                if ("left".equalsIgnoreCase(this.anchorInfo.name)) {
                    alignment = 1;
                } else if ("right".equalsIgnoreCase(this.anchorInfo.name)) {
                    alignment = 2;
                }
            }
            float fontSize = attrManager // choice: piece 2's styleManager (never set) is the main slot attrManager, between document and docContext in both field lists
                    .getFontSize(this.anchorInfo.styleRef, formatState.primaryModel);
            // hps and hpsBaseText override the run sizes and are halved: "24" gives 12.
            if (StyleParser.hasText(this.anchorInfo.text)) {
                fontSize = NumberParser2.parseFloat(this.anchorInfo.text) / 2.0f;
            }

            float fontSize2 = attrManager
                    .getFontSize(this.anchorInfo.fontRef, formatState.primaryModel);
            if (StyleParser.hasText(this.anchorInfo.label)) {
                fontSize2 = NumberParser2.parseFloat(this.anchorInfo.label) / 2.0f;
            }
            float offset = 0.0f;
            if (StyleParser.hasText(this.anchorInfo.value)) {
                // Raise offset: hpsRaise 20 over a base size of 10.5 gives 20 / 2 + 1 - 10 = 1.
                offset = NumberParser2.parseFloat(this.anchorInfo.value) / 2.0f + 1.0f - (int) fontSize2;
            }
            // Integer.MIN_VALUE stands for no explicit ruby color.
            int color = attrManager.getFontColorRGB(this.anchorInfo.styleRef);
            if (attrManager.getFontColor(this.anchorInfo.styleRef) == null) {
                color = Integer.MIN_VALUE;
            }

            String latinName = AttributeTextBuilder
                    .hasAttribute(this.anchorInfo.styleRef, -58, document)
                    && attrManager
                    .isFarEastScript(this.anchorInfo.styleRef)
                    ? attrManager.getAsiaNameForFC(this.anchorInfo.styleRef)
                    : attrManager
                    .getLatinNameForFC(this.anchorInfo.styleRef);
            appendText(this.anchorInfo.fontRef, this.anchorInfo.extra);
            char[] ch = this.anchorInfo.key.toCharArray();
            int length = ch.length;
            int idx = length - 1;
            int fontId = 0;
            boolean found = false;
            // a trailing digit 0-4 selects the value directly, otherwise it comes from the character table
            if (Character.isDigit(ch[idx])) {
                fontId = ch[idx] - 0x30;
                if (fontId < 0 || fontId > 4) {
                    fontId = 0;
                }
                found = true;
            }
            int i;
            int j;
            // The inner loop stops at the first table match for a character, but later characters
            // still override, so the last accented character decides.
            if (!found) {
                for (i = 0; i < length; ++i) {
                    j = DocFormatConstants.accentedVowels.length;
                    for (int k = 0; k < j; ++k) {
                        if (ch[i] == DocFormatConstants.accentedVowels[k]) {
                            fontId = (k % 4) + 1;
                            break;
                        }
                    }
                }
            }
            TextRun tr = new TextRun();
            tr.setStyleIndex(alignment);
            tr.setSize(offset);
            tr.setText(this.anchorInfo.key);
            tr.setFontId(fontId);
            tr.applyAttributes(document, latinName, fontSize, color);
            docAttributes.insertCell(33, objectIndex++, tr);
            AttributeTextBuilder.setAttrValue(this.anchorInfo.fontRef,
                    32733, objectIndex - 1);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Emits the pending text range as one paragraph, and only when the range is non-empty. Moving
     * pendingStart up to pendingEnd stops the same text from being emitted twice. The section
     * takes documentStyle, where StyleParser2.parseSection reads the sectPr (as the twin
     * FieldCodeConverter.flushRange takes defaultStyle); resetting it starts the next from defaults.
     */
    private void flushPendingText() {
        if (pendingStart < pendingEnd) {
            Paragraph ch = WpTextUtils.createParagraph(document, builder.documentStyle, pendingStart,
                    pendingEnd);
            sink.putObject(101, builder.sectionIndex++, ch); // choice: paraCount read as the section index that headerTable/footerTable are kept by
            pendingStart = pendingEnd;
            builder.documentStyle.setAttributes(DefaultAttrs.DEFAULT);
        }
    }

    /**
     * Ends a <w:p>: supplies the default paragraph style when none is set, appends the paragraph
     * mark with the mark attributes read from pPr, and writes the paragraph. A suppressed (merged)
     * cell writes nothing.
     */
    private void applyParagraphStyle() {
        if (suppressed) {
            return;
        }
        if (!AttributeTextBuilder.hasAttribute(formatState.primaryModel, -307, document)) {
            attrManager.setBasedStyle(formatState.primaryModel, builder.defaultParaStyleId); // choice: the default paragraph style, as twin FieldCodeConverter.applyBaseStyle reads fieldAccess.defaultParaStyleId
        }
        // useAltStyle is raised by the style parser; it selects the alternate mark and, after the
        // commit, closes the pending section through flushPendingText.
        if (builder.useAltStyle) {
            appendText(formatState.secondaryModel, ExportConstants.ALT_PARAGRAPH_MARK);
        } else {
            appendText(formatState.secondaryModel, ExportConstants.PARAGRAPH_MARK);
        }

        commitState();
        if (builder.useAltStyle) {
            builder.useAltStyle = false;
            flushPendingText();
        }

    }

    /**
     * Copies the table depth and the fit-text flag into the buffer, clears the flag for the next
     * paragraph and writes the buffer with allocateBlock.
     */
    private void commitState() {
        formatState.mode = depth;
        formatState.hasPendingFlag = builder.fitTextUsed; // choice: the fit-text flag StyleParser2 sets, as twin FieldCodeConverter.commitState reads fieldAccess.fitTextUsed
        builder.fitTextUsed = false;
        allocateBlock(); // choice: writes the paragraph into its block, as beginDocument:5607; twin FieldCodeConverter commitState/addInitialParagraph both call advanceOffset
    }

    /**
     * For a paragraph that used fit text, widens runs that share fitting. Runs with the same
     * non-zero fit-text id as the previous run extend a group without a width check; a run with a
     * new id joins when its adjust width equals the group's. A group of more than one run spanning
     * more than one id gets width times the number of ids: ids 5, 5, 6 with width 100 give all
     * three runs 200. An id of 0 closes the group.
     */
    private void adjustTextWidths() {
        if (formatState.hasPendingFlag) {
            int count = 0;
            int runWidth = 0;
            int flag = 0;
            int start = 0;
            short width = 0;

            for (int index = 0; index < formatState.counter; ++index) {
                int length = formatState.bookmarks.get(index);
                if (length != 0) {
                    if (flag == length) {
                        ++count;
                    } else {
                        SimpleAttributeSet attrs = formatState.modelList
                                .elementAt(index);
                        if (count == 0) {
                            width = attrManager.getTextAdjustWidth(attrs);
                            start = index;
                            flag = length;
                            count = 1;
                            runWidth = 1;
                        } else {
                            short width2 = attrManager.getTextAdjustWidth(attrs);
                            if (width == width2) {
                                ++count;
                                ++runWidth;
                            } else {
                                if (count > 1 && runWidth > 1) {
                                    for (int i = start; i < start + count; ++i) {
                                        SimpleAttributeSet item = formatState.modelList.elementAt(i);
                                        attrManager.setTextAdjustWidth(item, (short) (width * runWidth));
                                    }
                                }

                                start = index;
                                width = width2;
                                runWidth = 1;
                                count = 1;
                            }

                            flag = length;
                        }
                    }
                } else {
                    if (count > 1 && runWidth > 1) {
                        for (int i = start; i < start + count; ++i) {
                            SimpleAttributeSet item = formatState.modelList.elementAt(i);
                            attrManager.setTextAdjustWidth(item, (short) (width * runWidth));
                        }
                    }

                    count = 0;
                    runWidth = 0;
                    flag = 0;
                    start = 0;
                    width = 0;
                }
            }

            // Closes a group still open at the end of the paragraph.
            if (count > 1 && runWidth > 1) {
                for (int i = start; i < start + count; ++i) {
                    SimpleAttributeSet attrs = formatState.modelList.elementAt(i);
                    attrManager.setTextAdjustWidth(attrs, (short) (width * runWidth));
                }

            }

        }
    }

    private void popRange() {
        int count = this.elementRanges.size();
        if (count > 0) {
            this.elementRanges.remove(count - 1);
        }
    }

    /**
     * Joins adjacent runs with equal attributes and other attributes into one run, leaving special
     * runs apart (united or circled characters, shapes, notes, fit-text widths, PG fields). Runs
     * "a", "b", "c" with equal attributes followed by a different "d" end as "abc", "d".
     */
    private void mergeRuns() {
        if (formatState.counter > 1) {
            int current = 0;
            builder.runBuffer.clear();

            SimpleAttributeSet last = formatState.modelList.elementAt(current);

            for (int i = current + 1; i < formatState.counter; ++i) {
                SimpleAttributeSet current2 = formatState.modelList.elementAt(i);
                if (attrManager.isUnitedChar(last)
                        || attrManager.getCircledCharStyle(last) > 0
                        || attrManager.isUnitedChar(current2)
                        || attrManager.getCircledCharStyle(current2) > 0
                        || attrManager.getAutoshape(last) >= 0
                        || attrManager.getAutoshape(current2) >= 0
                        || attrManager.getNoteType(last) != 0
                        || attrManager.getNoteType(current2) != 0
                        || attrManager.getTextAdjustWidth(last) > 0
                        || attrManager.getTextAdjustWidth(current2) > 0
                        || attrManager.getPGFieldType(last) > 0
                        || attrManager.getPGFieldType(current2) > 0
                        || !AttributeTextBuilder.equalArrays(last.getAttributes(document),
                        current2.getAttributes(document))
                        || !AttributeTextBuilder.equalArrays(last.getOtherAttr(),
                        current2.getOtherAttr())) {
                    // A merge in progress is closed by appending the collected text to run i - 1,
                    // which is the last run kept.
                    if (current != 0) {
                        formatState.stringList.setElementAt((String) formatState.stringList.elementAt(i - 1)
                                + builder.runBuffer.toString(), i - 1);
                        builder.runBuffer.clear();
                        current = 0;
                    }

                    last = current2;
                } else {
                    // Run i is removed and its text collected; i is stepped back so the next run,
                    // now at the same index, is checked next.
                    builder.runBuffer.append(formatState.stringList.remove(i));
                    formatState.modelList.remove(i);
                    --formatState.counter;
                    --i;
                    current = 1;
                }
            }

            if (current != 0) {
                formatState.stringList
                        .setElementAt((String) formatState.stringList.elementAt(formatState.counter - 1)
                                + builder.runBuffer.toString(), formatState.counter - 1);
            }
        }
    }

    /**
     * The saved object stays untouched while the cursor continues as a copy, so changes made
     * inside an element cannot reach the outer scope.
     */
    private void pushFormat() {
        elements.addElement(cursor);
        cursor = cursor.copy();
    }

    private void popFormat() {
        int count = this.elements.size();
        if (count > 0) {
            cursor = elements.remove(count - 1);
        }

    }

    /**
     * Saves the fit-text id around each <w:r> so a run-level change is undone by popIndex.
     */
    private void pushIndex() {
        intStack.append(builder.fitTextId); // choice: the fit-text id, as twin FieldCodeConverter.pushStyleName/popStyleName
    }

    private void popIndex() {
        if (intStack.size() > 0) {
            builder.fitTextId = intStack.pop();
            intStack.dropLast();
        }
    }

    /**
     * Writes the note texts queued by handleNote(..., true) as story 1: each note's paragraphs are
     * parsed, then rows pendingStart..pendingEnd become one paragraph in pool 104 of the sink at
     * the note's index, tied to the reference position.
     */
    private void emitHeaders() {
        this.setBlockType(1);

        for (int i = 0; i < baseOffset; ++i) {
            this.parseChildren(endnoteRefs.get(i));
            if (pendingStart < pendingEnd) {
                // dlen is the reference's document index, from the address recorded when the
                // reference was read.
                int dlen = textBuffer.toIndex(endnoteIds.get(i).longValue(), true);
                Paragraph ch = WpTextUtils.createHeaderParagraphWithAttrs(document, pendingStart, pendingEnd, dlen);
                sink.insertCell(104, i, ch);
                pendingStart = pendingEnd;
            }
        }

    }

    /**
     * Same as emitHeaders for the other note list, written as story 4 into pool 105.
     */
    private void emitFooters() {
        this.setBlockType(4);

        for (int i = 0; i < footnoteCount; ++i) {
            this.parseChildren(footerElements.get(i));
            if (pendingStart < pendingEnd) {
                int dlen = textBuffer.toIndex(footerTimes.get(i).longValue(), true);
                Paragraph ch = WpTextUtils.createFooterParagraphWithAttrs(document, pendingStart, pendingEnd, dlen);
                sink.insertCell(105, i, ch);
                pendingStart = pendingEnd;
            }
        }

    }

    /**
     * Writes header texts for each section into pool 102 of the sink, three slots per section at
     * section * 3 + part. With no header table, or with no entry for the first section,
     * single-character placeholder paragraphs fill slots 0-2.
     */
    private void emitHeaderTable() {
        this.setBlockType(2);
        SimpleAttributeSet attrs = new SimpleAttributeSet(
                DefaultAttrs.DEFAULT);
        attrManager.setBasedStyle(attrs,
                attrManager.getStyleIndexByID(31));
        if (builder.headerTable == null) {
            appendBookmark(0, attrs);
            appendBookmark(1, attrs);
            appendBookmark(2, attrs);
            return;
        }

        int count = builder.headerTable.size();
        // Only sections actually closed (sectionIndex) are written, even if the table holds more
        // entries.
        if (count > builder.sectionIndex) {
            count = builder.sectionIndex;
        }

        for (int i = 0; i < count; ++i) {
            Element[] elems = builder.headerTable.get(i);
            if (elems != null) {
                this.importRun(elems[0], 0, i, attrs);
                this.importRun(elems[1], 1, i, attrs);
                this.importRun(elems[2], 2, i, attrs);
            } else if (i == 0) {
                appendBookmark(0, attrs);
                appendBookmark(1, attrs);
                appendBookmark(2, attrs);
            }
        }

    }

    /**
     * Footer counterpart of emitHeaderTable: pool 103, placeholders through insertRange, parts
     * through handleRun.
     */
    private void emitFooterTable() {
        this.setBlockType(7);
        SimpleAttributeSet attrs = new SimpleAttributeSet(
                DefaultAttrs.DEFAULT);
        attrManager.setBasedStyle(attrs,
                attrManager.getStyleIndexByID(32));
        if (builder.footerTable == null) {
            insertRange(0, attrs);
            insertRange(1, attrs);
            insertRange(2, attrs);
            return;
        }

        int count = builder.footerTable.size();
        if (count > builder.sectionIndex) {
            count = builder.sectionIndex;
        }

        for (int i = 0; i < count; ++i) {
            Element[] elems = builder.footerTable.get(i);
            if (elems != null) {
                this.handleRun(elems[0], 0, i, attrs);
                this.handleRun(elems[1], 1, i, attrs);
                this.handleRun(elems[2], 2, i, attrs);
            } else if (i == 0) {
                insertRange(0, attrs);
                insertRange(1, attrs);
                insertRange(2, attrs);
            }
        }

    }

    /**
     * Builds one comment shape per Word.Comment in order of appearance: the content is parsed into
     * docAttributes rows as story 3, the rows become a ComposeElement (pool 23) edited by a
     * TextObject, and the shape is anchored at the comment's start and end addresses and inserted
     * into pool 65.
     */
    private void emitComments() {
        for (int i = 0; i < commentCount; ++i) {
            String id = commentIds.get(i);
            Element elem = commentById.get(id);
            if (elem != null) {
                // The creation time defaults to the current time, the author to "Unknown" and the
                // initials to empty.
                long stamp = System.currentTimeMillis();
                String date = elem.attributeValue("createdate");
                if (StyleParser.hasText(date)) {
                    stamp = CellUtil.parseDate(date);
                }

                String author = elem.attributeValue("author");
                if (!StyleParser.hasText(author)) {
                    author = "Unknown";
                }

                String initials = elem.attributeValue("initials");
                if (!StyleParser.hasText(initials)) {
                    initials = "";
                }

                // clear the low 32 bits of the cursor
                cursorBase &= -4294967296L;
                // setBlockType(3) copies cursorBase into baseOffset2, so its low bits must be
                // cleared first for the comment to start at the beginning of its slot.
                this.setBlockType(3);
                // The prefix is a fixed label around the initials and the 1-based comment number;
                // initials "AB" and commentIndex 0 give "AB1" inside it.
                commentPrefix = "批注[" + initials + Integer.toString(commentIndex + 1) + "]：";
                // Addresses inside the comment skip the prefix plus one position for the comment
                // mark run, both of which allocateBlock inserts ahead of the first paragraph.
                baseOffset2 += (long) (commentPrefix.length() + 1);
                commentPending = true;
                Element contentElem = elem.element("content");
                if (contentElem != null) {
                    this.parseChildren(contentElem);
                }

                commentPending = false;
                // commentStart < bucketCount means the content produced rows; a comment without
                // paragraphs gets no shape.
                if (commentStart < bucketCount) {
                    ComposeElement ref = new ComposeElement(docAttributes, commentStart,
                            bucketCount, 0, (short) 350);
                    docAttributes.addValue(23, ref);
                    EditableObject shape = new ShapeObject(docAttributes, 23, 1, null, null);
                    shape.setSelectable(true);
                    shape.setLocked2(true);
                    shape.setTextEditable(true);
                    SolidObjectEditor content = shape.getContentObject();
                    if (content != null && content instanceof TextObject) {
                        TextObject textObj = (TextObject) content;
                        textObj.setEditorType(13);
                        textObj.setEditingRange(ref, null);
                    } else {
                        shape.bindContent(
                                new TextObject(ref, null, docContext,
                                        docAttributes, 13));
                    }

                    // Both addresses exist here because parseAnnotation fills any missing start or
                    // end when it records the comment.
                    long anchorStart = commentCreated.get(id).longValue();
                    long anchorEnd = commentEnds.get(id).longValue();
                    shape.setStartPosition(textBuffer.toIndex(anchorStart, false)); // the comment's anchor handles, where the comment readers read them, as the twin FieldCodeConverter stores them
                    shape.setEndPosition(textBuffer.toIndex(anchorEnd, false));
                    shape.setIndexValue(1);
                    ShapeRecordReader.applyDefaults(shape, fileHandler); // choice: the comment shape takes the file context's default attribute indexes, as the twins NoteReader and WriterParser.applyShapeLayout do at this step and BiffWorkbookReader does for a comment with ShapeRecordReader.applyDefaults
                    shape.setAttribute(stamp);
                    int authorIdx = this.document.getRevisionEditor().getAuthorIndex(author); // choice: the comment author index as the first-commit twin AbstractDocumentImporter (comment import) reads it
                    shape.setOrderIndex(-1);
                    shape.setAuthorIndex(authorIdx);
                    shape.setLabelText(initials);
                    shape.resize(10.0F, 10.0F);
                    int flags = shape.getCheckedState();
                    int type = shape.getTypeCodeF();
                    flags = ChartAttributes.setMode(docContext, type, flags, true);
                    shape.setGroupIndex(ChartAttributes.setVisible(docContext, // choice: the visible-mode row of the getTypeCodeF column, setGroupIndex(setVisible(..)) as in the twin passage BorderPool (comment shapes)
                            type, flags, true));
                    shape.setRotationAngle(commentIndex);
                    shape.setInline(true); // choice: setAp is setInline: the twin passages (BorderPool, WriterParser.insertFloatingObject) call setInline(true) where these call setAp(true)
                    shape.setSelectable(false);
                    shape.setController((EditorController) null);
                    shape.setSelectable(true);
                    // commentStart jumps to the end so the next comment's rows start fresh, and
                    // cursorBase moves on to the next 2^32 slot.
                    docAttributes.insertCell(65, commentIndex++, shape);
                    commentStart = bucketCount;
                    cursorBase += 4294967296L;
                }
            }
        }

    }

    /**
     * Fills each frame registered by addFrame with the text of its element, written as story 5
     * into docAttributes rows and bound through a ComposeElement like comment text. Entries with a
     * null frame or element are skipped.
     */
    private void emitNotes() {
        for (int i = 0; i < endnoteCount; ++i) {
            Element elem = frameElements.get(i);
            EditableObject frame = frames.get(i);
            if (elem != null && frame != null) {
                cursorBase &= -4294967296L;
                this.setBlockType(5);
                this.parseChildren(elem);
                if (commentStart < bucketCount) {
                    ComposeElement ref = new ComposeElement(docAttributes, commentStart,
                            bucketCount, 0, (short) 350);
                    docAttributes.addValue(23, ref);
                    SolidObjectEditor content = frame.getContentObject();
                    if (content != null && content instanceof TextObject) {
                        TextObject textObj = (TextObject) content;
                        textObj.setEditorType(13);
                        textObj.setEditingRange(ref, null);
                    } else {
                        frame.bindContent(
                                new TextObject(ref, null, docContext,
                                        docAttributes, 13));
                    }

                    frame.setInline(true); // choice: setAp is setInline: the twin passages (BorderPool, WriterParser.insertFloatingObject) call setInline(true) where these call setAp(true)
                    commentStart = bucketCount;
                    cursorBase += 4294967296L;
                }
            }
        }

    }

    /**
     * Drops table-reading state; called from release.
     */
    private void releaseResources() {
        workBook = null;
        cellRef = null;
        styleSet = null;
        currentSheet = null;
        attrStore = null;
        if (ooxEntry != null) {
            ooxEntry.clear();
            ooxEntry = null;
        }

        if (attrA != null) {
            attrA.clear();
            attrA = null;
        }

        if (attrB != null) {
            attrB.clear();
            attrB = null;
        }

        if (savedSheets != null) {
            savedSheets.clear();
            savedSheets = null;
        }

        if (attrC != null) {
            attrC.clear();
            attrC = null;
        }

        if (cellGroups != null) {
            cellGroups.clear();
            cellGroups = null;
        }

        if (cellList != null) {
            cellList.clear();
            cellList = null;
        }

        if (currentCols != null) {
            currentCols.clear();
            currentCols = null;
        }

        if (attrList != null) {
            attrList.clear();
            attrList = null;
        }

        if (flagList != null) {
            flagList.clear();
            flagList = null;
        }

        if (itemList != null) {
            itemList.clear();
            itemList = null;
        }

        if (currentFrame != null) {
            currentFrame.clearAll();
            currentFrame = null;
        }

        if (boolStack != null) {
            boolStack.clear();
            boolStack = null;
        }

        if (boolList != null) {
            boolList.clear();
            boolList = null;
        }

        flagArray = null;
    }

    /**
     * Counts occurrences of ch; 0 for a null or empty string.
     */
    private int countChar(char ch, String str) {
        if (str != null && str.length() != 0) {
            int count = 0;
            int len = str.length();

            for (int i = 0; i < len; ++i) {
                if (ch == str.charAt(i)) {
                    ++count;
                }
            }

            return count;
        } else {
            return 0;
        }
    }
	private StyleAttrCache styleCache;
	// 正在创建表格的页面对象
	private SheetView sheetView;
	private Host host;
	// cellRanges中尚可继续合并的区域下标
	private IntArrayList spanRefs;
	private boolean merged;
	protected AttributeTable attributes;
	protected com.android.a.a.d.c formatter;
	private PropertyGroups propertyGroups;
	/** 已读取单元格的结束列位置 */
	private IntArrayList endColumns = new IntArrayList();

	public Vector<ShapeObject> shapes = new Vector<>();

	/**
	 * 解析单元格信息
	 * 
	 * @param element
	 *            单元格<cell>
	 * @param r
	 *            当前行号
	 * @param c
	 *            当前列号
	 */
	private int readCell(Element element, int r, int c, boolean b) {

		// Reads a <w:tcPr>: width, alignment, spans, merges, borders, shading, margins, fitting
		// and text flow go into styleSet and the sheet. When b is true the four column conditions
		// of cnfStyle are skipped. Returns the start column, which a vertical merge may move left;
		// ec is one past the last column covered.
		CellRange cr = null;
		int er = r + 1, ec = c + 1;

		// Set by a restart merge so the new range is registered as one that later cells may
		// extend.
		boolean more = false;

		try {
			List list = element.elements();
			if (list != null) {
				int size = list.size();
				for (int index = 0; index < size; index++) {
					Element elem = (Element) list.get(index);
					if (elem == null) {
						continue;
					}
					String name = elem.getName();
					// cnfStyle's val is a string of 0/1 digits read as a decimal number; each
					// digit position is one condition, tested by dividing by its power of ten.
					// Only the first matching column condition is merged into styleSet.
					if (currentFrame != null && "cnfStyle".equalsIgnoreCase(name)) {
						String val = elem.attributeValue("val");
						if (StyleParser.hasText(val)) {
							// 按cnfStyle各位套用条件格式
							try {
								long cnfValue = Long.parseLong(val);
								if (!b) {
									// "001000000000" reads as 1000000000 and selects firstCol;
									// "000010000000" gives 10000000 and band1Vert. A value with
									// any higher digit set fails these tests.
									if (cnfValue / 1000000000 == 1) {
										if (currentFrame.firstCol != null) {
											styleSet = emo.fc.oox.ColorUtil.mergeStyles(styleSet, currentFrame.firstCol.lineAttrs);
										}
									} else if (cnfValue / 100000000 == 1) {
										if (currentFrame.lastCol != null) {
											styleSet = emo.fc.oox.ColorUtil.mergeStyles(styleSet, currentFrame.lastCol.lineAttrs);
										}
									} else if (cnfValue / 10000000 == 1) {
										if (currentFrame.band1Vert != null) {
											styleSet = emo.fc.oox.ColorUtil.mergeStyles(styleSet, currentFrame.band1Vert.lineAttrs);
										}
									} else if (cnfValue / 1000000 == 1) {
										if (currentFrame.band2Vert != null) {
											styleSet = emo.fc.oox.ColorUtil.mergeStyles(styleSet, currentFrame.band2Vert.lineAttrs);
										}
									}
								}
								// The last four digits are the corner cells and must match
								// exactly: 1000 nw, 100 ne, 10 sw, 1 se.
								cnfValue = cnfValue % 10000;
								if (cnfValue > 0) {
									if (cnfValue == 1000) {
										if (currentFrame.nwCell != null) {
											styleSet = emo.fc.oox.ColorUtil.mergeStyles(styleSet,
													currentFrame.nwCell.lineAttrs);
										} else {
											continue;
										}
									} else if (cnfValue == 100) {
										if (currentFrame.neCell != null) {
											styleSet = emo.fc.oox.ColorUtil.mergeStyles(styleSet,
													currentFrame.neCell.lineAttrs);
										} else {
											continue;
										}
									} else if (cnfValue == 10) {
										if (currentFrame.swCell != null) {
											styleSet = emo.fc.oox.ColorUtil.mergeStyles(styleSet,
													currentFrame.swCell.lineAttrs);
										} else {
											continue;
										}
									} else if (cnfValue == 1) {
										if (currentFrame.seCell != null) {
											styleSet = emo.fc.oox.ColorUtil.mergeStyles(styleSet,
													currentFrame.seCell.lineAttrs);
										} else {
											continue;
										}
									} else {
										continue;
									}
								}
							} catch (Exception e) {
								// 非法数值忽略
							}
						}
					} else if ("tcW".equalsIgnoreCase(name)) {
						String type = elem.attributeValue("type");
						if (StyleParser.hasText(type)) {
							// dxa widths are clamped to 0..31680 and multiplied by 50 into key
							// 16265: w = 2000 stores 100000.
							if ("dxa".equalsIgnoreCase(type)) {
								String w = elem.attributeValue("w");
								if (StyleParser.hasText(w)) {
									int val = NumberParser2.parseInt(w, 0);
									if (val > 31680) {
										val = 31680;
									} else if (val < 0) {
										val = 0;
									}
									currentSheet.setExtAttr(r, c, 16265, val * 50);
								}
							} else if ("pct".equalsIgnoreCase(type)) {
								if (attrStore.getProperty(203, 12) == null)
									attrStore.setValue(203, 12, Integer.valueOf(1));
								currentSheet.setExtAttr(r, c, 16266, 1);
								String w = elem.attributeValue("w");
								if (StyleParser.hasText(w)) {
									int val = NumberParser2.parseInt(w, 0);
									if (val > 30000) {
										val = 30000;
									} else if (val < 0) {
										val = 0;
									}
									currentSheet.setExtAttr(r, c, 16265, val * 20);
								}
							}
						}
					} else if ("vAlign".equalsIgnoreCase(name)) {
						String algn = elem.attributeValue("val");
						if (StyleParser.hasText(algn)) {

							// vAlign goes into styleSet's textDirection field as 0 top, 1 center,
							// 2 bottom.
							if ("top".equalsIgnoreCase(algn)) {
								styleSet.hasTextDirection = true;
								styleSet.textDirection = 0;
							} else if ("center".equalsIgnoreCase(algn)) {
								styleSet.hasTextDirection = true;
								styleSet.textDirection = 1;
							} else if ("bottom".equalsIgnoreCase(algn)) {
								styleSet.hasTextDirection = true;
								styleSet.textDirection = 2;
							}
						}
					} else if ("gridSpan".equalsIgnoreCase(name)) {
						String span = elem.attributeValue("val");
						if (StyleParser.hasText(span)) {
							int i = NumberParser2.parseInt(span, 1);// 不许出小于1
							// A span of n widens the range to n columns: c = 2 and val 3 cover
							// columns 2-4 with ec = 5. A value of 1 or an unparseable one leaves
							// the cell single.
							if (i > 1) {
								if (cr == null) {
									cr = new CellRange();
									cr.setStartRow(r);
									cr.setEndRow(er - 1);
								}
								cr.setStartColumn(c);
								ec = i + c;
								cr.setEndColumn(ec - 1);
								// 合并单元格列位置集合
								attrA.pushLast(ec);
							}
						}
					} else if ("vMerge".equalsIgnoreCase(name)) {
						String merge = elem.attributeValue("val");
						// restart opens a range on this row. A continuation cell searches
						// currentCols, newest first, for a range that ended on the previous row at
						// the same start column and extends it down one row; a match makes this
						// cell suppressed, so its content is dropped.
						if (StyleParser.hasText(merge) && "restart".equalsIgnoreCase(merge)) {
							if (cr == null) {
								cr = new CellRange();
								cr.setStartColumn(c);
								cr.setEndColumn(ec - 1);
							}
							cr.setStartRow(r);
							cr.setEndRow(er - 1);

							more = true;
						} else {
							// 先找上一行中起始列相同的区域
							for (int i = currentCols.size() - 1; i >= 0; i--) {
								cr = cellList.get(currentCols.get(i));
								if (cr.getEndRow() == r - 1 && c == cr.getStartColumn()) {
									ec = cr.getEndColumn() + 1;
									suppressed = true; // choice: piece 3 names suppressed (the flag appendText/applyParagraphStyle read, importCell clears) merged, in the same slot after textStyle, as twin FieldCodeConverter.cellPending
									cr.setEndRow(r);
									break;
								}
							}
							// Fallback when no range starts at the same column: a range on the
							// previous row whose columns overlap this cell; the cell takes that
							// range's columns before the range is extended.
							if (!suppressed) {
								// 再找上一行中列范围有交叠的区域
								int count = currentCols.size();
								for (int i = 0; i < count; i++) {
									cr = cellList.get(currentCols.get(i));
									if (cr.getEndRow() == r - 1
											&& (c > cr.getStartColumn() && c <= cr.getEndColumn()
													|| ec > cr.getStartColumn() && ec <= cr.getEndColumn())) {
										c = cr.getStartColumn();
										ec = cr.getEndColumn() + 1;
										suppressed = true;
										cr.setEndRow(r);
										break;
									}
								}
							}
						}
					} else if ("hMerge".equalsIgnoreCase(name)) {
						String merge = elem.attributeValue("val");
						// Horizontal restart opens a range at this cell; a continuation extends a
						// range on the same row that ends just left of this cell and suppresses
						// the cell.
						if (StyleParser.hasText(merge) && "restart".equalsIgnoreCase(merge)) {
							if (cr == null) {
								cr = new CellRange();
								cr.setStartRow(r);
								cr.setEndRow(er - 1);
							}
							cr.setStartColumn(c);
							cr.setEndColumn(ec - 1);

							more = true;
						} else {
							for (int i = currentCols.size() - 1; i >= 0; i--) {
								cr = cellList.get(currentCols.get(i));
								if (cr.getEndColumn() == c - 1 && r == cr.getStartRow()) {
									suppressed = true;
									cr.setEndColumn(ec - 1);
									break;
								}
							}
						}
					} else if ("tcBorders".equalsIgnoreCase(name)) {
						// true makes a cell border of "none" leave that side as the table style
						// set it.
						importBorders(elem, true);
					} else if ("shd".equalsIgnoreCase(name)) {
						styleSet.tabs = builder.parseCellShading(elem); // choice: the cell fill from w:shd, as twin FieldCodeConverter:1688 fieldAccess.buildCellShading (same body)
						if (styleSet.tabs > -1) {
							styleSet.hasTabs = true; // 背景色填充。
						}
					} else if ("tcMar".equalsIgnoreCase(name)) {
						// 16267 records whether every cell margin given here equals the table's
						// default margin.
						boolean val = parseBorderFlags(elem);
						currentSheet.setExtAttr(r, c, 16267, val ? 1 : 0);
					} else if ("nowrap".equalsIgnoreCase(name)) {
						// 自动换行 无
						styleSet.keepTogether = false;
						// The has-flag is cleared too, so the keepTogether value importCell set no
						// longer counts for this cell.
						styleSet.hasKeepTogether = false;
					} else if ("tcFitText".equalsIgnoreCase(name)) {
						// tcFitText is stored in styleSet's hidden field and its flag.
						styleSet.hidden = true;
						styleSet.hasHideFlag = true; // 根据单元格调整字体
					} else if ("textFlow".equalsIgnoreCase(name)) {
						// 文字方向
						String value = elem.attributeValue("val");
						if (StyleParser.hasText(value)) {
							// textFlow values map to charset codes: bt-lr 2, tb-rl-v 1, tb-rl 3,
							// lr-tb-v 4; other values leave it unset.
							if ("bt-lr".equalsIgnoreCase(value)) {
								styleSet.hasCharset = true;
								styleSet.charset = 2;
							} else if ("tb-rl-v".equalsIgnoreCase(value)) {
								styleSet.hasCharset = true;
								styleSet.charset = 1;
							} else if ("tb-rl".equalsIgnoreCase(value)) {
								styleSet.hasCharset = true;
								styleSet.charset = 3;
							} else if ("lr-tb-v".equalsIgnoreCase(value)) {
								styleSet.hasCharset = true;
								styleSet.charset = 4;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		} finally {
			// Runs even after an exception. A merged cell marks styleSet; a new range is added to
			// cellList, and to currentCols if restarted, unless the cell extended an existing
			// range.
			if (cr != null) {
				styleSet.hasIndent = true;
				styleSet.indent = true;
				if (!suppressed) {
					// 新建的合并区域记下其下标，供后续单元格继续合并
					if (more) {
						currentCols.add(cellList.size());
					}
					cellList.add(cr);
				}
			}
			// The finished style's index is written to every column the cell covers, so a spanned
			// cell styles all its grid columns.
			int n = cellRef.indexOf(styleSet);
			for (int col = c; col < ec; col++) {
				Cell cell = (Cell) currentSheet.getCell(r, col);
				if (cell == null) {
					cell = new Cell();
				}
				currentSheet.setCell(r, col, cell.setAttrIndex(n), 1024);
			}
			attrA.pushLast(ec); // choice: the cell's end column goes to the column stack importCell pops (attrA), as twin FieldCodeConverter.parseCell ends with columnEnds.pushLast(status) for convertCell's bufferO.pop()
		}
		return c;
	}
    /**
     * Running address for body, header and footer stories (fromEnd == true); setBlockType moves it
     * to each story's band.
     */
    protected long altBaseOffset;

    /**
     * 把解析缓冲中的段落及其文本片段写成一行对象（第 0 列为段落，其后为各文本片段），
     * 返回写入后的结束位置。
     */
    private long writeCellText(DoorsRecord target, int rowIndex, long pos) {
        // Frame properties read from pPr are copied onto the paragraph attributes before writing.
        if (formatState.shapeRef != null) {
            attrManager.setTextDirection(formatState.primaryModel, formatState.shapeRef.textDirection);
            attrManager.setTabStops(formatState.primaryModel,
                    CellUtil.encodeFrame(formatState.shapeRef));
        }
        // Story 7 shares flag 2; a hit in story 5 also sets flag 6.
        int flagIndex = blockType;
        if (blockType == 7) flagIndex = 2;
        if (!flagArray[flagIndex] && attrManager.getBNIndex(formatState.primaryModel) >= 0) {
            flagArray[flagIndex] = true;
            if (blockType == 5) flagArray[6] = true;
        }
        // Fit-text widths are settled before merging, because mergeRuns keeps runs that carry an
        // adjust width apart.
        adjustTextWidths();
        mergeRuns();

        Object[] row = new Object[formatState.counter + 1];
        // This local shadows the cursor field and advances by each run's length: runs "ab" and "c"
        // written at 100 give a paragraph 100..103 and a return value of 103.
        long cursor = pos;
        for (int i = 0; i < formatState.counter; i++) {
            String part = formatState.stringList.elementAt(i);
            cursor += part.length();
            row[i + 1] = WpTextUtils.createTextElement(
                    document,
                    formatState.modelList.elementAt(i),
                    part.toCharArray());
        }
        row[0] = WpTextUtils.insertElementWithAttrs(
                document,
                formatState.primaryModel,
                pos,
                cursor);
        target.setRow(rowIndex, row);
        return cursor;
    }

    /**
     * 解析行属性（trPr）并写入行属性表；若 cnfStyle 命中表格样式中的某组属性，返回该组属性。
     */
    private PropertySet parseRowProperties(Element rowElement, int count, SimpleAttributeSet cellAttr) {
        try {
            PropertySet result = null;
            List children = rowElement.elements();
            if (children != null) {
                int size = children.size();

                for (int i = 0; i < size; i++) {
                    Element child = (Element) children.get(i);
                    if (child != null) {
                        String tag = child.getName();
                        if (currentFrame != null && "cnfStyle".equalsIgnoreCase(tag)) {
                            String value = child.attributeValue("val");
                            if (StyleParser.hasText(value)) {
                                try {
                                    long mask = Long.parseLong(value);
                                    // Row conditions must match exactly: 100000000000 firstRow,
                                    // 10000000000 lastRow, 100000 band1Horz, 10000 band2Horz; a
                                    // row carrying any other digit as well matches none. The
                                    // matched group's row flags are applied and the group is
                                    // returned.
                                    if (mask == 100000000000L) {
                                        if ((currentFrame.firstRow != null)) {
                                            applyTableLook(currentFrame.firstRow, count);
                                            result = currentFrame.firstRow;
                                        }
                                    } else if (mask == 10000000000L) {
                                        if ((currentFrame.lastRow != null)) {
                                            applyTableLook(currentFrame.lastRow, count);
                                            result = currentFrame.lastRow;
                                        }
                                    } else if ((mask == 100000L)) {
                                        if ((currentFrame.band1Horz != null)) {
                                            applyTableLook(currentFrame.band1Horz, count);
                                            result = currentFrame.band1Horz;
                                        }
                                    } else if ((mask == 10000L)) {
                                        if ((currentFrame.band2Horz != null)) {
                                            applyTableLook(currentFrame.band2Horz, count);
                                            result = currentFrame.band2Horz;
                                        }
                                    }
                                } catch (Exception ignore) {
                                }
                            }
                        } else if ("trHeight".equalsIgnoreCase(tag)) {
                            String val = child.attributeValue("h-rule");
                            boolean flag = false;
                            if (StyleParser.hasText(val)) {
                                flag = "exact".equalsIgnoreCase(val);
                            }

                            String heightValue = child.attributeValue("val");
                            if (StyleParser.hasText(heightValue)) {
                                int heightTwips = NumberParser2.parseInt(
                                        heightValue, 0);
                                heightTwips = builder.normalizeTwips(heightTwips, 31680);
                                // 负值表示高度规则取反
                                if (heightTwips < 0) {
                                    flag = !flag;
                                    heightTwips = -heightTwips;
                                }
                                // The exact flag (16269) is set only for an exact rule, after any
                                // flip; the height always goes to 16260 times 50.
                                if (flag) {
                                    TableModelOps.setRowAttribute(currentSheet,
                                            count,
                                            16269,
                                            1);
                                }
                                TableModelOps.setRowAttribute(currentSheet,
                                        count,
                                        16260,
                                        heightTwips * 50);
                            }
                        } else if ("tblHeader".equalsIgnoreCase(tag)) {
                            // tblHeader sets row flag 16262 to 1 and cantSplit sets 16261 to 0;
                            // importRow writes the defaults, 16261 = 1 among them, before trPr is
                            // read.
                            TableModelOps.setRowAttribute(currentSheet,
                                    count,
                                    16262,
                                    1);
                        } else if ("cantSplit".equalsIgnoreCase(tag)) {
                            TableModelOps.setRowAttribute(currentSheet,
                                    count,
                                    16261,
                                    0);
                        } else if ("gridBefore".equalsIgnoreCase(tag)) {
                            String val = child.attributeValue("val");
                            if (StyleParser.hasText(val)) {
                                // gridBefore n pushes n onto the column stack, so the row's first
                                // cell starts at column n.
                                int before = NumberParser2.parseInt(val, 0);
                                if (before > 0) {
                                    attrA.pushLast(before);
                                }
                            }
                        } else if ("hidden".equalsIgnoreCase(tag)) {
                            // A hidden row hides the row-end paragraph attributes passed in by
                            // importRow.
                            attrManager.setHidden(cellAttr, true);
                        }
                    }
                }

            }
            return result;
        } catch (Exception e) {
            ShapeUtil.logException(e);
            return null;
        }
    }

    /**
     * 追加一个单字符段落行，并在 102 表中登记从上一个位置到当前位置的范围。
     */
    private void appendBookmark(int shapeId, SimpleAttributeSet attrs) {
        // Writes one row at pendingEnd: a one-character paragraph at altBaseOffset and a separator
        // element. With pendingStart = pendingEnd = k, row k is written and the header paragraph
        // covers k..k+1; baseOffset2 follows the new altBaseOffset.
        Object[] anchorRow = new Object[2];
        anchorRow[0] = WpTextUtils.insertElementWithAttrs(
                document,
                attrs, altBaseOffset, altBaseOffset + 1);
        altBaseOffset += 1;
        baseOffset2 = altBaseOffset;
        anchorRow[1] = WpTextUtils.createTextElement(
                document,
                null, DefaultAttrs.TEXT_SEPARATOR);

        sink.setRow(pendingEnd, anchorRow);
        pendingEnd = pendingEnd + 1;

        Paragraph header = WpTextUtils.createHeaderParagraph(
                document,
                pendingStart, pendingEnd);

        sink.setValue(102, shapeId, header);

        pendingStart = pendingEnd;
    }

    /**
     * 创建并登记一个 FileLink；类型为 1 时按目标名前缀（"_Top"、"_"）设置链接方式。
     */
    private void addHyperlinkField(int fieldId, String url, String anchor) {
        autoShapeRef = new FileLink();
        autoShapeRef.setDocument(sink);
        autoShapeRef.setFlags(sink.nextId());
        // Type 1 targets a bookmark: "_Top" shows a fixed label, other names starting with '_'
        // drop the underscore and take width value 1, plain names value 2; the name as given stays
        // as tooltip.
        if (fieldId == 1) {
            if (url.equalsIgnoreCase("_Top")) {
                autoShapeRef.resetWidth(0);
                autoShapeRef.setWidth(0);
                autoShapeRef.setTooltip(url);
                url = MiscLabels.TOP_DOCUMENT;
            } else if (url.startsWith("_")) {
                autoShapeRef.resetWidth(1);
                autoShapeRef.setWidth(1);
                autoShapeRef.setTooltip(url);
                url = url.substring(1);
            } else {
                autoShapeRef.resetWidth(2);
                autoShapeRef.setWidth(2);
                autoShapeRef.setTooltip(url);
            }
            autoShapeRef.setMode(1);
        }
        autoShapeRef.setTypeAndPath(fieldId, url);
        if (anchor != null && anchor.length() > 0) {
            autoShapeRef.setDisplayName(anchor);
        }
        // Links other than bookmark links (files, URLs, mail) are set locked.
        if (fieldId != 1) {
            autoShapeRef.setLocked(true);
        }
        autoShapeRef.setVisible(true);
        // The link is appended at the end of pool 30 and pushed on the brushes/attrD stack;
        // applyAutoshape tags text with its index until popElement removes it.
        autoShapeValue = docAttributes.usedLength(30);
        docAttributes.setValue(
                30,
                autoShapeValue, autoShapeRef);
        brushes.add(autoShapeRef);
        attrD.add(autoShapeValue);
    }

    /**
     * Writes a style group's repeat-header flag to 16262 and its can-split flag to 16261 for row
     * count.
     */
    private void applyTableLook(PropertySet lookSet, int count) {
        TableModelOps.setRowAttribute(currentSheet,
                count,
                16262,
                lookSet.repeatHeader ? 1 : 0); // choice: the style's trPr flags StyleParser.parseRowFlags stores (tblHeader: repeatHeader; cantSplit: canSplit = false), which tblHeader/cantSplit write here as 16262 = 1 and 16261 = 0
        TableModelOps.setRowAttribute(currentSheet,
                count,
                16261,
                lookSet.canSplit ? 1 : 0);
    }

    /**
     * 解析表格属性（tblPr）；若为浮动表格（tblpPr）则返回其 FTModel，否则返回 null。
     */
    private FTModel parseTableProperties(Element tableElement, SimpleAttributeSet tableAttr) {
        int styleIndex = -1;
        boolean allowOverlap = true;
        boolean enableBanding = false;
        boolean flipRows = false;
        FTModel floatTable = null;

        AttributeTextBuilder.setAttrValue(
                tableAttr,
                -311, 0);
        // styleSet is reused for the table style; the four sides and the inside lines (203/18,
        // 203/21) start at -2, which later border or style values replace.
        if (styleSet == null) {
            styleSet = new TextStyle();
        } else {
            styleSet.resetAll();
        }
        styleSet.hasFlagOne = true;
        styleSet.flagOneIndex = -2;
        styleSet.hasFlagTwo = true;
        styleSet.flagTwoIndex = -2;
        styleSet.hasFlagFour = true;
        styleSet.flagFourIndex = -2;
        styleSet.hasFlagThree = true;
        styleSet.flagThreeIndex = -2;
        attrStore.setValue(
                203,
                18, -2);
        attrStore.setValue(
                203,
                21, -2);
        try {
            List children = tableElement.elements();
            if (children != null) {
                int size = children.size();

                for (int i = 0; i < size; i++) {
                    Element child = (Element) children.get(i);
                    if (child != null) {
                        String tag = child.getName();
                        if ("tblStyle".equalsIgnoreCase(tag)) {
                            String val = child.attributeValue("val");
                            if (StyleParser.hasText(val)) {
                                // Table styles are looked up by the hash of their name, and the
                                // style's whole-table properties are applied at once, so direct
                                // tblPr children that follow override them.
                                int code = val.hashCode();
                                styleIndex = builder.tableStyleIndex(code);
                                currentFrame = (PropertyGroups) builder.tableStyles.get(code);
                                if (currentFrame != null) {
                                    applyParaProps(currentFrame.wholeTable,
                                            tableAttr);
                                }
                            }
                        } else if ("tblLook".equalsIgnoreCase(tag)) {
                            String val = child.attributeValue("val");
                            if (StyleParser.hasText(val)) {
                                // tblLook val is hex: "04A0" gives 0x4A0, which sets firstRowFlag
                                // (0x20) and enableBanding (0x80); the 0x400 bit is not read.
                                int mask = ColorUtil.parseHex(("0x" + val), 0);
                                firstRowFlag = ((mask & 0x20) != 0);
                                firstColLook = ((mask & 0x40) != 0);
                                enableBanding = ((mask & 0x80) != 0);
                                flipRows = ((mask & 0x100) != 0);

                            }
                        } else if ("tblW".equalsIgnoreCase(tag)) {
                            String val = child.attributeValue("type");
                            if (StyleParser.hasText(val)) {
                                if ("dxa".equalsIgnoreCase(val)) {
                                    String w = child.attributeValue("w");
                                    if (StyleParser.hasText(w)) {
                                        // dxa widths are clamped to 0..31680 and stored times 50
                                        // at 203/5.
                                        int width = NumberParser2.parseInt(w, 0);
                                        if (width <= 31680) {
                                            if (width < 0) {
                                                width = 0;
                                            }
                                        } else {
                                            width = 31680;
                                        }
                                        attrStore.setValue(
                                                203,
                                                5, width * 50);
                                    }
                                } else if ("pct".equalsIgnoreCase(val)) {
                                    // Percentage widths set 203/8 and store the value clamped to
                                    // 0..30000 times 20.
                                    attrStore.setValue(
                                            203,
                                            8, 1);
                                    String w = child.attributeValue("w");
                                    if (StyleParser.hasText(w)) {
                                        int width = NumberParser2.parseInt(w, 0);
                                        if (width > 30000) {
                                            width = 30000;
                                        } else if (width < 0) {
                                            width = 0;
                                        }
                                        attrStore.setValue(
                                                203,
                                                5, width * 20);
                                    }
                                }
                            }
                        } else if ("jc".equalsIgnoreCase(tag)) {
                            // jc writes 0, 1 or 2 to both 203/9 and the table paragraph's
                            // alignment.
                            String val = child.attributeValue("val");
                            if (StyleParser.hasText(val)) {
                                if ("left".equalsIgnoreCase(val)) {
                                    attrStore.setValue(
                                            203,
                                            9, 0);
                                    attrManager.setParaAlignType(
                                            tableAttr, 0);
                                } else if ("center".equalsIgnoreCase(val)) {
                                    attrStore.setValue(
                                            203,
                                            9, 1);
                                    attrManager.setParaAlignType(
                                            tableAttr, 1);
                                } else if ("right".equalsIgnoreCase(val)) {
                                    attrStore.setValue(
                                            203,
                                            9, 2);
                                    attrManager.setParaAlignType(
                                            tableAttr, 2);
                                }
                            }
                        } else if ("tblInd".equalsIgnoreCase(tag)) {
                            String val = child.attributeValue("type");
                            if (StyleParser.hasText(val)
                                    && "dxa".equalsIgnoreCase(val)) {
                                String w = child.attributeValue("w");
                                if (StyleParser.hasText(w)) {
                                    // The indent passes through builder.normalizeTwips with bound
                                    // 21600 and is stored times 50 at 203/10.
                                    int indent = NumberParser2.parseInt(w, 0);
                                    indent = builder.normalizeTwips(indent, 21600);
                                    attrStore.setValue(
                                            203,
                                            10, indent * 50);
                                }
                            }
                        } else if ("tblBorders".equalsIgnoreCase(tag)) {
                            importBorders(child, false);
                        } else if ("tblCellSpacing".equalsIgnoreCase(tag)) {
                            String val = child.attributeValue("type");
                            if (StyleParser.hasText(val)
                                    && "dxa".equalsIgnoreCase(val)) {
                                String w = child.attributeValue("w");
                                if (StyleParser.hasText(w)) {
                                    int spacing = NumberParser2.parseInt(w,
                                            0);
                                    // Cell spacing above zero is capped at 31680 and stored times
                                    // 100; zero stores -1; negative values store nothing.
                                    if (spacing > 0) {
                                        if (spacing > 31680) {
                                            spacing = 31680;
                                        }
                                        attrStore.setValue(
                                                203,
                                                0, spacing * 100);
                                    } else if (spacing == 0) {
                                        attrStore.setValue(
                                                203,
                                                0, -1);
                                    }
                                }
                            }
                        } else if ("tblCellMar".equalsIgnoreCase(tag)) {
                            // tblCellMar sides become the table's default cell margins (203 keys
                            // 1-4).
                            parsePageBorders(child);
                        } else if ("tblLayout".equalsIgnoreCase(tag)) {
                            String val = child.attributeValue("type");
                            if (StyleParser.hasText(val)
                                    && "fixed".equalsIgnoreCase(val)) {
                                // A fixed layout stores 0 at 203/6.
                                attrStore.setValue(
                                        203,
                                        6, 0);
                            }
                        } else if ("bidiVisual".equalsIgnoreCase(tag)) {
                            attrManager.setDirection(
                                    tableAttr, 1);
                        } else if ("tblpPr".equalsIgnoreCase(tag)) {
                            // tblpPr makes the table floating: defaults are set first and each
                            // attribute present then overrides them.
                            floatTable = new FTModel();
                            attrStore.setValue(
                                    203,
                                    11, 1);
                            attrManager.setNeedRaoPai(
                                    tableAttr, true);
                            floatTable
                                    .setLayoutType((byte) 0);
                            floatTable
                                    .setHorAlignTo((byte) 2);
                            floatTable.setMovedByText(false);
                            floatTable
                                    .setHorAlignType((byte) 0);
                            floatTable.setVerAlignTo((byte) 0);

                            // Distances from text are clamped to 0..31680 and scaled by
                            // DocFormatConstants.pointScale.
                            String left = child.attributeValue("leftFromText");
                            if (StyleParser.hasText(left)) {
                                int value = NumberParser2.parseInt(left, 0);
                                if (value > 31680) {
                                    value = 31680;
                                } else if (value < 0) {
                                    value = 0;
                                }
                                floatTable.setLevelLeft(value
                                        * DocFormatConstants.pointScale);
                            }
                            String right = child.attributeValue("rightFromText");
                            if (StyleParser.hasText(right)) {
                                int value = NumberParser2.parseInt(right, 0);
                                if (value > 31680) {
                                    value = 31680;
                                } else if (value < 0) {
                                    value = 0;
                                }
                                floatTable.setLevelRight(value
                                        * DocFormatConstants.pointScale);
                            }
                            String top = child.attributeValue("topFromText");
                            if (StyleParser.hasText(top)) {
                                int value = NumberParser2.parseInt(top, 0);
                                if (value > 31680) {
                                    value = 31680;
                                } else if (value < 0) {
                                    value = 0;
                                }
                                floatTable.setLevelUp(value
                                        * DocFormatConstants.pointScale);
                            }
                            String bottom = child.attributeValue("bottomFromText");
                            if (StyleParser.hasText(bottom)) {
                                int value = NumberParser2.parseInt(bottom, 0);
                                if (value > 31680) {
                                    value = 31680;
                                } else if (value < 0) {
                                    value = 0;
                                }
                                floatTable.setLevelDown(value
                                        * DocFormatConstants.pointScale);
                            }
                            String anchor = child.attributeValue("horzAnchor");
                            if (StyleParser.hasText(anchor)) {
                                if ("margin".equalsIgnoreCase(anchor)) {
                                    floatTable
                                            .setHorAlignTo((byte) 0);
                                } else if ("page".equalsIgnoreCase(anchor)) {
                                    floatTable
                                            .setHorAlignTo((byte) 1);
                                }
                            }
                            // An explicit tblpX is normalized, decreased by 1 and scaled, and sets
                            // the horizontal alignment type to -1; a tblpXSpec read next overrides
                            // that type.
                            String xLocation = child.attributeValue("tblpX");
                            if (StyleParser.hasText(xLocation)) {
                                int value = NumberParser2.parseInt(xLocation, 0);
                                value = builder.normalizeTwips(value, 31680) - 1;
                                floatTable.setX(value
                                        * DocFormatConstants.pointScale);
                                floatTable.setHorAlignType((byte) -1);
                            }
                            String xSpec = child.attributeValue("tblpXSpec");
                            boolean explicitHorizontal = StyleParser.hasText(xSpec);
                            if (explicitHorizontal) {
                                if ("left".equalsIgnoreCase(xSpec)) {
                                    floatTable
                                            .setHorAlignType((byte) 0);
                                    attrStore.setValue(
                                            203,
                                            9, 0);
                                    attrManager.setParaAlignType(
                                            tableAttr, 0);
                                } else if ("right".equalsIgnoreCase(xSpec)) {
                                    floatTable
                                            .setHorAlignType((byte) 2);
                                    attrStore.setValue(
                                            203,
                                            9, 2);
                                    attrManager.setParaAlignType(
                                            tableAttr, 2);
                                } else if ("center".equalsIgnoreCase(xSpec)) {
                                    floatTable
                                            .setHorAlignType((byte) 1);
                                    attrStore.setValue(
                                            203,
                                            9, 1);
                                    attrManager.setParaAlignType(
                                            tableAttr, 1);
                                } else if ("inside".equalsIgnoreCase(xSpec)) {
                                    floatTable
                                            .setHorAlignType((byte) 3);
                                } else if ("outside".equalsIgnoreCase(xSpec)) {
                                    floatTable
                                            .setHorAlignType((byte) 4);
                                }
                            }
                            String yLocation = child.attributeValue("vertAnchor");
                            if (StyleParser.hasText(yLocation)) {
                                if ("page".equalsIgnoreCase(yLocation)) {
                                    floatTable
                                            .setVerAlignTo((byte) 1);
                                } else if ("text".equalsIgnoreCase(yLocation)) {
                                    floatTable
                                            .setVerAlignTo((byte) 2);
                                    floatTable.setMovedByText(true);
                                }
                            }
                            // Same handling for tblpY and tblpYSpec on the vertical axis.
                            String yValue = child.attributeValue("tblpY");
                            if (StyleParser.hasText(yValue)) {
                                int value = NumberParser2.parseInt(yValue, 0);
                                value = builder.normalizeTwips(value, 31680) - 1;
                                floatTable.setY(value
                                        * DocFormatConstants.pointScale);
                                floatTable
                                        .setVerAlignType((byte) -1);
                            }
                            String ySpec = child.attributeValue("tblpYSpec");
                            if (StyleParser.hasText(ySpec)) {
                                if ("top".equalsIgnoreCase(ySpec)) {
                                    floatTable
                                            .setVerAlignType((byte) 0);
                                } else if ("bottom".equalsIgnoreCase(ySpec)) {
                                    floatTable
                                            .setVerAlignType((byte) 2);
                                } else if ("center".equalsIgnoreCase(ySpec)) {
                                    floatTable
                                            .setVerAlignType((byte) 1);
                                } else if ("inside".equalsIgnoreCase(ySpec)) {
                                    floatTable
                                            .setVerAlignType((byte) 3);
                                } else if ("outside".equalsIgnoreCase(ySpec)) {
                                    floatTable
                                            .setVerAlignType((byte) 4);
                                }
                            }
                        } else if ("tblOverlap".equalsIgnoreCase(tag)) {
                            String val = child.attributeValue("val");
                            if (StyleParser.hasText(val)
                                    && "never".equalsIgnoreCase(val)) {
                                allowOverlap = false;
                            }
                        }
                    }
                }

                // tblOverlap "never" clears overlap on the floating model.
                if (floatTable != null) {
                    floatTable.setAllowOverlap(allowOverlap);
                }
                if (styleIndex >= 0) {
                    // Table style slot 203/7: the style index, then 2 for each look bit set, in
                    // the order firstRowFlag, firstColLook, enableBanding, flipRows.
                    int[] styleAttr = new int[5];
                    styleAttr[0] = styleIndex;
                    if (firstRowFlag) {
                        styleAttr[1] = 2;
                    }
                    if (firstColLook) {
                        styleAttr[2] = 2;
                    }
                    if (enableBanding) {
                        styleAttr[3] = 2;
                    }
                    if (flipRows) {
                        styleAttr[4] = 2;
                    }
                    attrStore.setValue(
                            203,
                            7, styleAttr);
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        } finally {
            // Runs even after an exception: the table style built in styleSet is registered and
            // becomes the sheet's print attribute.
            int idx = cellRef.indexOf(styleSet);
            currentSheet.setPrintAttr(idx);
        }
        return floatTable;
    }

    private boolean fieldHidden;

    private int fieldDepth;

    protected DoorsDocument doorsDocument;

    private Vector<TextSegment> elementList = new Vector<>();

    /**
     * Applies a table style group's whole-table properties: alignment and indent to 203/9, 203/10
     * and the paragraph, the four border sides into styleSet, the inside lines (flagFive/flagSix)
     * into 203/18-23, then shading, spacing, margins and layout.
     */
    private void applyParaProps(PropertySet group, SimpleAttributeSet attr) {
        attrStore.setValue(203, 9, group.alignment); // choice: the tblPr jc that StyleParser.parseTableProps keeps in alignment (0 left, 1 center, 2 right), which the direct jc branch writes to 203/9 with setParaAlignType

        attrManager.setParaAlignType(attr, group.alignment);
        attrStore.setValue(203, 10, (group.indent * 5 * 10)); // choice: tblInd folded into 21600 as StyleParser stores it, which the direct tblInd branch writes times 50 to 203/10

        styleSet.hasFlagOne = group.fillAttrs.hasFlagOne;
        styleSet.flagOneIndex = group.fillAttrs.flagOneIndex;
        styleSet.flagOneRatio = group.fillAttrs.flagOneRatio;
        styleSet.flagOneColor = group.fillAttrs.flagOneColor;

        styleSet.hasFlagTwo = group.fillAttrs.hasFlagTwo;
        styleSet.flagTwoIndex = group.fillAttrs.flagTwoIndex;
        styleSet.flagTwoRatio = group.fillAttrs.flagTwoRatio;
        styleSet.flagTwoColor = group.fillAttrs.flagTwoColor;

        styleSet.hasFlagFour = group.fillAttrs.hasFlagFour;
        styleSet.flagFourIndex = group.fillAttrs.flagFourIndex;
        styleSet.flagFourRatio = group.fillAttrs.flagFourRatio;
        styleSet.flagFourColor = group.fillAttrs.flagFourColor;

        styleSet.hasFlagThree = group.fillAttrs.hasFlagThree;
        styleSet.flagThreeIndex = group.fillAttrs.flagThreeIndex;
        styleSet.flagThreeRatio = group.fillAttrs.flagThreeRatio;
        styleSet.flagThreeColor = group.fillAttrs.flagThreeColor;

        if (group.fillAttrs.hasFlagFive) {
            attrStore.setValue(203, 18, group.fillAttrs.flagFiveIndex);
            attrStore.setValue(203, 20, group.fillAttrs.flagFiveRatio);

            if (group.fillAttrs.flagFiveColor != null) {
                attrStore.setValue(203, 19, group.fillAttrs.flagFiveColor.d());
            }
        }
        if (group.fillAttrs.hasFlagSix) {
            attrStore.setValue(203, 21, group.fillAttrs.flagSixIndex);
            attrStore.setValue(203, 23, group.fillAttrs.flagSixRatio);

            if (group.fillAttrs.flagSixColor != null) {
                attrStore.setValue(203, 22,
                        group.fillAttrs.flagSixColor.d());
            }
        }

        styleSet.tabs = group.fillAttrs.tabs;
        styleSet.hasTabs = group.fillAttrs.hasTabs;

        // choice: tblCellSpacing, which StyleParser.parseTableProps keeps in cellSpacing (capped at 31680) and the direct branch writes to 203/0 times 100, 0 as -1
        if (group.cellSpacing > 0) {
            attrStore.setValue(203, 0, (group.cellSpacing * 100));
        } else if (group.cellSpacing == 0) {
            attrStore.setValue(203, 0, -1);
        }
        // choice: the tblCellMar sides, clamped and times 50 by StyleParser.parseCellWidth, that the direct tblCellMar branch (parsePageBorders/applyIndent) writes to 203 keys 1 top, 3 left, 2 bottom, 4 right
        attrStore.setValue(203, 1, group.topMargin);
        attrStore.setValue(203, 3, group.leftMargin);
        attrStore.setValue(203, 2, group.bottomMargin);
        attrStore.setValue(203, 4, group.rightMargin);

        attrStore.setValue(203, 6, (group.autoFit ? 1 : 0)); // choice: tblLayout, which StyleParser keeps as autoFit (false for fixed) and the direct branch writes as 203/6 = 0 for fixed
    }

    /**
     * Marks a run as field text. offset 0 (instruction and braces) is hidden; offset 1 (result) is
     * hidden only when an outer field is still in its instruction stage with code 131 or 60.
     */
    private void markAsField(SimpleAttributeSet attr, int offset) {
        attrManager.setIsField(attr, true);

        if ((offset == 0) || hasOpenFieldBefore()) {
            attrManager.setFieldHidden(attr, true);
        }
    }

    /**
     * Appends one argument of a field code with the attributes of the run it came from: text
     * before the first '(' and from the last ')' is dropped, and offset moves past the dropped
     * prefix. "(ab)" at offset 4 appends "ab" looked up at offset 5. BASE attributes are used when
     * no run covers the offset.
     */
    private void applyTextAt(String instr, int offset) {
        try {
            int at = instr.indexOf("(");

            if (at >= 0) {
                instr = instr.substring(at + 1);
                offset += at + 1;
            }

            at = instr.lastIndexOf(")");

            if (at > 0) {
                instr = instr.substring(0, at);
            }

            if (instr.length() < 1) {
                return;
            }

            SimpleAttributeSet attr = new SimpleAttributeSet(DefaultAttrs.BASE);

            int i = 0;

            int count = curState.runTexts.size();

            int len = 0;

            while (i < count) {
                String field = curState.runTexts.elementAt(i);

                if ((offset >= len) && (offset < len + field.length())) {
                    attr = curState.runAttrs.elementAt(i);

                    break;
                }
                len += field.length();
                i++;
            }
            appendText(attr, instr);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * Emits a bookmark hyperlink as a HYPERLINK field while field codes are shown: start brace,
     * the built instruction as hidden code, separator, the element's children as result, then
     * endField. A fresh copy of the saved cursor is used for each part so field marks do not leak
     * into the result.
     */
    private void importParagraph(String pathname, Element paraElem) {
        SimpleAttributeSet storedCursor = cursor.copy();
        pushState(false);

        curState.startPos = baseOffset2;

        // Code 66 is set directly, so applyStyleKey is not consulted for this field.
        curState.code = 66;

        curState.recognized = true;

        openElement(0);

        cursor = storedCursor.copy();

        markAsField(cursor, 0);

        appendText(cursor, pathname);

        // Switching stage from 19 to 20 moves importText out of instruction mode, so the child
        // content is treated as the field result.
        curState.stage = 20;

        curState.separatorPos = baseOffset2;

        cursor = storedCursor.copy();

        openElement(1);

        cursor = storedCursor.copy();

        parseChildren(paraElem);

        cursor = storedCursor;

        endField();
    }

    /**
     * Reads the body: a sect element recurses, and any other element is parsed after popping one
     * saved cursor, if any, then committed, so whatever it left in the buffer is written as a
     * block.
     */
    private void importChildren(Element parent) {
        List list = parent.elements();

        if (list == null) {
            return;
        }
        int n = list.size();

        for (int i = 0; i < n; i++) {
            Element elem = (Element) list.get(i);

            if (elem != null) {
                if ("sect".equals(elem.getName())) {
                    parseChildren(elem);
                } else {
                    popFormat();

                    parseElement(elem);

                    commitState();
                }
            }
        }
    }

    /**
     * Pushes the revision ids of an insertion (order 1) or deletion (order 2); parseAnnotation
     * pops them after the element's children.
     */
    private void addElementRange(Element elem, int order) {
        elementRanges.add(builder.createRevision(elem, order, cursor)); // choice: the revision ids of a Word.Insertion (1) or Word.Deletion (2) element, as StyleParser2:3504 reads them
    }

    /**
     * Writes one header part of a section into pool 102 at section * 3 + part (columnOrder is the
     * section, rowOrder the part). A missing part gets a placeholder only in section 0.
     */
    private void importRun(Element rprElem, int rowOrder, int columnOrder, SimpleAttributeSet href) {
        if (rprElem != null) {
            parseChildren(rprElem);

            if (pendingStart < pendingEnd) {
                Paragraph e = WpTextUtils.createHeaderParagraph(document, pendingStart,
                        pendingEnd);

                sink.setValue(102,
                        columnOrder * 3 + rowOrder, e);

                pendingStart = pendingEnd;
            }
        } else if (columnOrder == 0) {
            appendBookmark(rowOrder, href);
        }
    }

    /**
     * Reads one cell: the start column comes from the column stack, styleSet is rebuilt from the
     * table style and the row group, tcPr is read by readCell (which may move the start column),
     * and other children are parsed as content written to attrStore rows from colCount.
     */
    private void importCell(Element cell, int rowOrder, PropertySet group, boolean flag) {
        try {
            int columnOrder = colCount;
            int o = attrA.pop();

            if (styleSet == null) {
                styleSet = new TextStyle();
            } else {
                styleSet.resetAll();
            }

            // Cells keep together by default; nowrap in tcPr clears it.
            styleSet.keepTogether = true;
            styleSet.hasKeepTogether = true;

            // With a table style, styleSet is replaced by the whole-table line attributes, merged
            // with the row group's when there is one.
            if (currentFrame != null) {
                if (group != null) {
                    styleSet = emo.fc.oox.ColorUtil.mergeStyles(currentFrame.wholeTable.lineAttrs, group.lineAttrs);
                } else {
                    styleSet = (TextStyle) currentFrame.wholeTable.lineAttrs.clone();
                }
            }
            List list = cell.elements();

            if (list != null) {
                int n = list.size();

                for (int i = 0; i < n; i++) {
                    Element elem = (Element) list.get(i);

                    if (elem != null) {
                        if ("tcPr".equalsIgnoreCase(elem.getName())) {
                            o = readCell(elem, rowOrder, o,
                                    flag);
                        } else {
                            parseElement(elem);
                        }
                    }
                }
            }
            // Rows columnOrder..colCount are this cell's paragraphs and become a ComposeElement
            // set as the cell object. A suppressed (merged) cell writes no paragraphs and so gets
            // none.
            if (columnOrder < colCount) {
                int styleId = attrManager.createElementAttrs(-1,
                        268435468);

                ComposeElement inf = new ComposeElement(
                        attrStore, columnOrder, colCount, styleId,
                        (short) 10000);

                TableUtils.setCellObject(currentSheet, rowOrder, o, inf);
            }

            // Clearing suppressed here lets the next cell keep its content.
            suppressed = false;
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * Searches wrapper elements of any depth for cells, recording each cell's start address in
     * elems before reading it.
     */
    private void importCells(Element elem, int rowOrder, PropertySet group, boolean flag, Vector<Long> elems) {
        List list = elem.elements();

        if (list == null) {
            return;
        }
        int n = list.size();

        for (int i = 0; i < n; i++) {
            Element child = (Element) list.get(i);

            if (child != null) {
                if ("TC".equalsIgnoreCase(child.getName())) {
                    elems.addElement((fromEnd) ? new Long(altBaseOffset) : new Long(cursorBase));

                    importCell(child, rowOrder, group, flag);
                } else {
                    importCells(child, rowOrder, group, flag, elems);
                }
            }
        }
    }

    /**
     * Reads a row: the row flags default to height 0, no exact rule and 16261 = 1 before trPr is
     * read. After the cells, an empty paragraph ends the row and is placed as a cell one column
     * past the last.
     */
    private void importRow(Element row, int rowOrder, Vector<Vector<Long>> rows) {
        try {
            List list = row.elements();

            if (list != null) {
                Vector<Long> columns = new Vector<Long>();

                TableModelOps.setRowAttribute(currentSheet, rowOrder, 16260, 0);
                TableModelOps.setRowAttribute(currentSheet, rowOrder, 16269, 0);
                TableModelOps.setRowAttribute(currentSheet, rowOrder, 16261, 1);

                if (currentFrame != null) {
                    applyTableLook(currentFrame.wholeTable, rowOrder); // choice: applyTableLook is this class's row-flag writer (16262/16261), as for firstRow..band2Horz
                }
                // Attributes of the row-end paragraph; a hidden trPr sets them hidden.
                SimpleAttributeSet href = new SimpleAttributeSet(DefaultAttrs.BASE);

                int n = list.size();
                PropertySet cFormat = null;

                boolean cFlag = false;

                for (int i = 0; i < n; i++) {
                    Element elem = (Element) list.get(i);

                    if (elem != null) {
                        String tagName = elem.getName();
                        if ("trPr".equalsIgnoreCase(tagName)) {
                            cFormat = parseRowProperties(elem, rowOrder, href);

                            if (cFormat != null) {
                                // cFlag tells readCell to skip column conditions: true when
                                // firstRowFlag is on and the row matched firstRow, or firstColLook
                                // is on and the row matched lastRow.
                                if (((firstRowFlag) && (cFormat.equals(currentFrame.firstRow)))
                                        || ((firstColLook) && (cFormat.equals(currentFrame.lastRow)))) {
                                    cFlag = true;
                                } else {
                                    cFlag = false;
                                }

                            }
                        } else if ("TC".equalsIgnoreCase(tagName)) {
                            columns.addElement((fromEnd) ? new Long(altBaseOffset) : new Long(cursorBase));

                            importCell(elem, rowOrder, cFormat, cFlag);
                        } else if ("annotation".equals(tagName)) {
                            parseAnnotation(elem);
                        } else {
                            importCells(elem, rowOrder, cFormat, cFlag, columns);
                        }
                    }
                }
                // The row's start addresses end with the current address and the one after it,
                // which the row-end paragraph takes.
                long len = (fromEnd) ? altBaseOffset : cursorBase;

                columns.addElement(len);

                columns.addElement(len + 1L);

                rows.addElement(columns);

                // The row-end paragraph replaces the buffer; baseOffset2 is advanced by hand for
                // its '\n' because that text did not go through appendText.
                formatState = createEmptyParagraph(href); // choice: newRunBuffer is createEmptyParagraph (a fresh buffer holding one paragraph mark)

                formatState.mode = depth;

                baseOffset2 += 1L;

                commitState(); // choice: the row-end paragraph is committed, as twin FieldCodeConverter:2674 after createNewLine and currentPosition += 1
                // The column after the last cell takes a ComposeElement over the single row just
                // written, colCount - 1..colCount.
                int order2 = attrA.pop();
                int storedId = attrManager.createElementAttrs(-1,
                        268435468);

                int i = colCount;

                ComposeElement item = new ComposeElement(
                        attrStore, i - 1, i, storedId, (short) 10000);

                TableUtils.setCellObject(currentSheet, rowOrder, order2, item);

                // The widest row end is kept in attrB, and 0 is pushed as the start column of the
                // next row.
                attrB.pushLast(Math.max(attrB.pop(), attrA.pop()));

                attrA.pushLast(0);
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * Sets one border side of styleSet (types 0-3 sides, 6-7 diagonals) or a table-level inside
     * line (types 4-5, written to 203/18-23).
     */
    private void importBorder(Element borderElem, int type, boolean ruleValue) {
        String val = borderElem.attributeValue("val");

        int lineType = -2;

        if (StyleParser.hasText(val)) {
            // "none" on a cell border (ruleValue true) returns without change and on a table
            // border keeps -2; "nil" also keeps -2; a missing val means 0; other names are looked
            // up in Constants2.borderStyleNames.
            if ("none".equalsIgnoreCase(val)) {
                if (ruleValue) {
                    lineType = -1;
                }
            } else if (!"nil".equalsIgnoreCase(val)) {
                lineType = ColorUtil.indexOf(Constants2.borderStyleNames, val); // choice: the WordML 2003 (hyphenated) border names this reader's style twin StyleParser2.parseBorder reads tcBorders/tblBorders with; OoxConstants.borderStyles holds the OOXML camelCase names
            }

        } else {
            lineType = 0;
        }

        String lineWidth = borderElem.attributeValue("sz");
        int width;

        // sz outside 1..48, or missing, becomes 2; the stored width is sz / 8, so sz 12 gives 1.5.
        if (!(StyleParser.hasText(lineWidth))
                || ((width = NumberParser2.parseInt(lineWidth, 0)) < 1)
                || (width > 48)) {
            width = 2;
        }
        String lineColor = borderElem.attributeValue("color");

        g color;

        if (StyleParser.hasText(lineColor)) {
            color = colorResolver.getColor(lineColor);
        } else {
            color = null;
        }

        if (lineType == -1) {
            return;
        }
        if (type == 0) {
            styleSet.hasFlagOne = true;

            styleSet.flagOneIndex = lineType;

            styleSet.flagOneRatio = (width / 8.0F);

            styleSet.flagOneColor = color;
        } else if (type == 1) {
            styleSet.hasFlagTwo = true;

            styleSet.flagTwoIndex = lineType;

            styleSet.flagTwoRatio = (width / 8.0F);

            styleSet.flagTwoColor = color;
        } else if (type == 2) {
            styleSet.hasFlagFour = true;

            styleSet.flagFourIndex = lineType;

            styleSet.flagFourRatio = (width / 8.0F);

            styleSet.flagFourColor = color;
        } else if (type == 3) {
            styleSet.hasFlagThree = true;

            styleSet.flagThreeIndex = lineType;

            styleSet.flagThreeRatio = (width / 8.0F);

            styleSet.flagThreeColor = color;
        } else if (type == 4) {
            attrStore.setValue(203, 18, lineType);

            attrStore.setValue(203, 20, (width / 8.0F));

            if (color != null) {
                attrStore.setValue(
                        203, 19, color.d());
            }

        } else if (type == 5) {
            attrStore.setValue(203, 21, lineType);

            attrStore.setValue(203, 23, (width / 8.0F));

            if (color != null) {
                attrStore.setValue(
                        203, 22, color.d());
            }
        } else if (type == 6) {
            styleSet.hasFlagFive = true;

            styleSet.flagFiveIndex = lineType;

            styleSet.flagFiveRatio = (width / 8.0F);

            styleSet.flagFiveColor = color;
        } else if (type == 7) {
            styleSet.hasFlagSix = true;

            styleSet.flagSixIndex = lineType;

            styleSet.flagSixRatio = (width / 8.0F);

            styleSet.flagSixColor = color;
        }
    }

    /**
     * Maps top, left, bottom, right, insideH, insideV, tl2br and tr2bl to types 0-7; other
     * elements are ignored.
     */
    private void importBorders(Element borderPr, boolean ruleValue) {
        List list = borderPr.elements();
        if (list == null) {
            return;
        }
        int n = list.size();

        for (int i = 0; i < n; i++) {
            Element borderElem = (Element) list.get(i);

            if (borderElem != null) {
                String side = borderElem.getName();
                int direction;

                if ("top".equalsIgnoreCase(side)) {
                    direction = 0;
                } else if ("left".equalsIgnoreCase(side)) {
                    direction = 1;
                } else if ("bottom".equalsIgnoreCase(side)) {
                    direction = 2;
                } else if ("right".equalsIgnoreCase(side)) {
                    direction = 3;
                } else if ("insideH".equalsIgnoreCase(side)) {
                    direction = 4;
                } else if ("insideV".equalsIgnoreCase(side)) {
                    direction = 5;
                } else if ("tl2br".equalsIgnoreCase(side)) {
                    direction = 6;
                } else if ("tr2bl".equalsIgnoreCase(side)) {
                    direction = 7;
                } else {
                    continue;
                }
                importBorder(borderElem, direction, ruleValue);
            }
        }
    }

    /**
     * Opens a field level; stage 19 is the instruction stage, in which importText collects text
     * into instruction.
     */
    private void pushState(boolean flag) {
        fieldDepth += 1;

        curState = new ParaState(flag);

        curState.stage = 19;

        fieldResults.addElement(curState);
    }

    // Whether both offsets fall into the same 2^60-wide band; everything from 5 * 2^60 up counts as one band.
    private boolean sameRange(long o1, long o2) {
        if ((o1 >= 0L) && (o1 < 1152921504606846976L) && (o2 >= 0L)
                && (o2 < 1152921504606846976L)) {
            return true;
        }
        if ((o1 >= 1152921504606846976L) && (o1 < 2305843009213693952L)
                && (o2 >= 1152921504606846976L) && (o2 < 2305843009213693952L)) {
            return true;
        }
        if ((o1 >= 2305843009213693952L) && (o1 < 3458764513820540928L)
                && (o2 >= 2305843009213693952L) && (o2 < 3458764513820540928L)) {
            return true;
        }
        if ((o1 >= 3458764513820540928L) && (o1 < 4611686018427387904L)
                && (o2 >= 3458764513820540928L) && (o2 < 4611686018427387904L)) {
            return true;
        }
        if ((o1 >= 4611686018427387904L) && (o1 < 5764607523034234880L)
                && (o2 >= 4611686018427387904L) && (o2 < 5764607523034234880L)) {
            return true;
        }
        // Addresses from 5 * 2^60 up, where cursorBase places comments and frames, count as one
        // band.
        return ((o1 >= 5764607523034234880L) && (o2 >= 5764607523034234880L));
    }

    /**
     * Recognizes the field type from the first word of the instruction, lower-cased: " HYPERLINK
     * \l x" gives "hyperlink". A known word records the start address and, if the field is
     * emitted, opens its segment. Returns whether the field is recognized, which may already be
     * true from an earlier call.
     */
    private boolean applyStyleKey(String key) {
        try {
            if ((key == null) || (key.length() < 1)) {
                return false;
            }
            key = key.toLowerCase();

            key = key.trim();

            int sp = key.indexOf(" ");

            if (sp > -1) {
                key = key.substring(0, sp);
            }

            if (key.length() < 1) {
                return false;
            }

            int o = CellUtil.getFieldTypeCode(key);

            if (o != -1) {
                curState.code = o;

                curState.recognized = true;

                curState.startPos = baseOffset2;

                if (shouldEmitField()) {
                    openElement(0);
                }

            }

            return curState.recognized;
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }

        return curState.recognized;
    }

    // kind 0 starts a field element, 1 sets its separator position, 2 its end position
    private void openElement(int kind) {
        try {
            // The opening brace is written before the segment is created, so the start address
            // taken from startPos points at the brace.
            if (kind == 0) {
                addFieldSeparator(0);

                curElement = new TextSegment();

                curElement.setSpanFlag(false);

                curElement.setAuxFlag(false);

                // The field code goes into the segment's low flags; the segment is stored in pool
                // 64 and mapped to its state.
                curElement.setLowFlags(curState.code);

                elementList.add(curElement);

                elemRunMap.put(curElement, curState);

                curElement.setIndex(charCount);

                docAttributes.setValue(64, charCount++, curElement);

                curElement.setStartPosition(textBuffer.toOffset(curState.startPos, true));

                // The first open field becomes a top-level segment; nested ones are linked under
                // the enclosing field.
                if (elementList.size() == 1) {
                    pendingElems.addElement(curElement);
                } else {
                    linkPendingParagraph();
                }
            } else if (kind == 1) {
                addFieldSeparator(1);

                curElement = peekParagraph();

                if (curElement != null) {
                    // separatorPos is the '|' just written, so the body starts one after it: with
                    // '{' at 100 and "PAGE" at 101-104, '|' sits at 105 and the body starts at
                    // 106.
                    curElement.setBodyPosition(textBuffer.toOffset(curState.separatorPos + 1L, false));
                }

            } else if (kind == 2) {
                addFieldSeparator(2);

                curElement = peekParagraph();

                if (curElement != null) {
                    // endPos is the '}' just written; the segment ends one past it.
                    curElement.setEndPosition(textBuffer.toOffset(curState.endPos + 1L, false));
                }

            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * Footer placeholder: altBaseOffset++ passes the old value and then the new one, so the
     * paragraph covers exactly one character, k..k+1. The row is inserted at pendingEnd and the
     * footer paragraph in pool 103 covers that single row.
     */
    private void insertRange(int index, SimpleAttributeSet href) {
        Object str = WpTextUtils.createParagraph(document, href, altBaseOffset++, altBaseOffset);

        baseOffset2 = altBaseOffset;

        Object end = WpTextUtils.createTextElement(document, null, DefaultAttrs.TEXT_SEPARATOR); // choice: the paragraph mark element, as FieldCodeConverter writes its placeholder paragraph

        sink.insertRow(pendingEnd, new Object[]{str, end});

        pendingEnd += 1;

        Paragraph e = WpTextUtils.createFooterParagraph(document, pendingStart,
                pendingEnd);

        sink.setValue(103, index, e);

        pendingStart = pendingEnd;
    }

    /**
     * While a link is open, runs whose autoshape value is -2 and whose special type is not -48
     * take the link index as attribute 32728.
     */
    private void applyAutoshape(SimpleAttributeSet a) {
        if ((autoShapeRef != null)
                && (attrManager.getAutoshape(a) == -2)
                && (attrManager.getParaSpecialType(a) != -48)) {
            AttributeTextBuilder.setAttribute(a, 32728,
                    autoShapeValue);
        }
    }

    /**
     * Collects ruby text instead of writing it: kind 1 into key, kind 2 into extra, keeping the
     * attributes of the first piece of each.
     */
    private void appendText2(SimpleAttributeSet href, String txt) {
        if (anchorInfo.kind == 1) {
            if (anchorInfo.key == null) {
                anchorInfo.key = txt;

                anchorInfo.styleRef = href;
            } else {
                anchorInfo.key = anchorInfo.key.concat(txt);
            }
        } else if (anchorInfo.kind == 2) {
            if (anchorInfo.extra == null) {
                anchorInfo.extra = txt;

                anchorInfo.fontRef = href;
            } else {
                anchorInfo.extra = anchorInfo.extra.concat(txt);
            }
        }
    }

    /**
     * Sends text according to the innermost field. In the instruction stage the text joins
     * instruction; until the field is recognized and emitted it is held in runTexts/runAttrs, then
     * flushed as hidden code. In the result stage it is marked as result, except that some field
     * codes drop their result text.
     */
    private void importText(String str) {
        try {
            if (StyleParser.hasText(str)) {
                SimpleAttributeSet attr;

                if ((curState != null) && (curState.enabled)
                        && (curState.stage == 19)) {
                    curState.instruction = curState.instruction.concat(str);

                    // Recognition is retried on the whole instruction so far, since a keyword can
                    // be split over several runs.
                    if (!curState.recognized) {
                        applyStyleKey(curState.instruction);
                    }
                    // Held runs are used later by endField through dispatchField, writeHiddenField
                    // and rebuildMacroField.
                    if ((!curState.recognized) || (!shouldEmitField())) {
                        curState.runTexts.add(str);

                        curState.runAttrs.add(cursor);

                        return;
                    }

                    // Once the field is recognized, the held runs are written as hidden field code
                    // before the current piece.
                    int num = curState.runTexts.size();

                    if (num > 0) {
                        for (int i = 0; i < num; i++) {
                            attr = curState.runAttrs.elementAt(i);

                            markAsField(attr, 0);

                            appendText(attr, curState.runTexts.elementAt(i));
                        }

                        curState.runTexts.removeAllElements();

                        curState.runAttrs.removeAllElements();
                    }

                    // Code 86 raises fieldHidden until endField closes that field.
                    if (curState.code == 86) {
                        fieldHidden = true;
                    }
                    markAsField(cursor, 0);

                    attr = cursor;
                } else if ((curState != null) && (curState.stage == 20)) {
                    if ((curState.recognized) && (shouldEmitField())) {
                        markAsField(cursor, 1);

                        // While fieldHidden is set, result text of codes 66, 71 and 73 drops a
                        // based style (-307) whose style id is 85.
                        if ((fieldHidden)
                                && ((curState.code == 66) || (curState.code == 71) || (curState.code == 73))
                                && (AttributeTextBuilder.hasAttribute(cursor, -307,
                                document))) {
                            int styleIdx = attrManager.getBasedStyle(cursor);

                            short[] style = attrManager.getStyle(styleIdx);

                            if ((style != null) && (attrManager.getStyleID(style) == 85)) {
                                cursor.removeAttribute(-307);
                            }
                        }
                    }

                    // Result text of codes 107, 62, 132 and 133 is not written; endField builds
                    // their output.
                    if ((curState.code == 107) || (curState.code == 62)
                            || (curState.code == 132) || (curState.code == 133)) {
                        return;
                    }
                    attr = cursor;
                } else {
                    attr = cursor;
                }
                appendText(attr, str);
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

	private StyleAttrCache styleAttrCache;
	private IntArrayList attrCache = new IntArrayList();
	private int threshold = 251;
	protected XmlImporter owner;

	/**
	 * Parses child elements in order inside pushFormat/popFormat, so rPr changes to the cursor end
	 * with the element.
	 */
	private void parseChildren(Element element) {
		List children = element.elements();
		if (children == null) {
			return;
		}
		pushFormat();
		int count = children.size();
		int i = 0;
		while (i < count) {
			Element child = (Element) children.get(i);
			parseElement(child);
			i++;
		}
		popFormat();
	}

	/**
	 * Table default cell margin: the dxa value is clamped to 0..31680 and multiplied by 50, into
	 * 203 key 1 top, 3 left, 2 bottom or 4 right. w = 108 stores 5400.
	 */
	private void applyIndent(Element element, int type) {
		String widthType = element.attributeValue("type");
		if (StyleParser.hasText(widthType)) {
			if ("dxa".equalsIgnoreCase(widthType)) {
				String charsStr = element.attributeValue("w");
				if (StyleParser.hasText(charsStr)) {
					int caret = NumberParser2.parseInt(charsStr, 0);
					if (caret > 31680) {
						caret = 31680;
					} else if (caret < 0) {
						caret = 0;
					}
					caret *= 50;
					if (type == 0) {
						attrStore.setValue(203, 1, Integer.valueOf(caret));
					} else if (type == 1) {
						attrStore.setValue(203, 3, Integer.valueOf(caret));
					} else if (type == 2) {
						attrStore.setValue(203, 2, Integer.valueOf(caret));
					} else if (type == 3) {
						attrStore.setValue(203, 4, Integer.valueOf(caret));
					}
				}
			}
		}
	}

	/**
	 * Writes one footer part into pool 103 at section * 3 + part; a missing part gets a
	 * placeholder only in section 0.
	 */
	private void handleRun(Element text, int index, int baseIndex, SimpleAttributeSet state) {
		if (text != null) {
			parseChildren(text);
			if (pendingStart < pendingEnd) {
				Paragraph paragraph = WpTextUtils.createFooterParagraph(document, pendingStart, pendingEnd);
				sink.setValue(103, baseIndex * 3 + index, paragraph);
				pendingStart = pendingEnd;
			}
		} else if (baseIndex == 0) {
			insertRange(index, state);
		}
	}

	// --- Note references and comment placement ---

	private void handleNote(Element element, boolean footnote) {
		if (footnote) {
			attrManager.setNoteType(cursor, 2);
			endnoteIds.addElement(Long.valueOf(baseOffset2));
			endnoteRefs.addElement(element);
			baseOffset = baseOffset + 1;
		} else {
			attrManager.setNoteType(cursor, 1);
			footerTimes.addElement(Long.valueOf(baseOffset2));
			footerElements.addElement(element);
			footnoteCount = footnoteCount + 1;
		}
		String suppress = element.attributeValue("suppressRef");
		boolean needV26 = "on".equals(suppress);
		if (needV26) {
			attrManager.setNoteTextType(cursor, 2);
		} else {
			attrManager.setNoteTextType(cursor, 1);
			importText(ExportConstants.NOTE_REFERENCE);
		}
	}

	// Marks the reference as a footnote (true) or an endnote (false).
	private void markNoteType(boolean footnote) {
		int i = footnote ? 2 : 1;
		attrManager.setNoteType(cursor, i);
		attrManager.setNoteTextType(cursor, 1);
		importText(ExportConstants.NOTE_REFERENCE);
	}

	// Records the width; returns false when it differs from the stored value.
	private boolean matchIndent(Element element, int index, boolean same) {
		String widthType = element.attributeValue("type");
		if (StyleParser.hasText(widthType)) {
			if ("dxa".equalsIgnoreCase(widthType)) {
				String charsStr = element.attributeValue("w");
				if (StyleParser.hasText(charsStr)) {
					int caret = NumberParser2.parseInt(charsStr, 0);
					if (caret > 31680) {
						caret = 31680;
					} else if (caret < 0) {
						caret = 0;
					}
					caret *= 50;
					if (index == 0) {
						styleSet.hasKerning = true;
						styleSet.kerning = caret;
						// When same is still true it stays true only if the scaled value equals
						// the table default at the same 203 key: w = 108 gives 5400 and matches a
						// table margin stored as 5400.
						if (same) {
							Object xp = attrStore.getValue(203, 1);
							same = ConstantPool.internInteger(caret).equals(xp);
						}
					} else if (index == 1) {
						styleSet.hasRotation = true;
						styleSet.rotation = caret;
						if (same) {
							Object xp = attrStore.getValue(203, 3);
							same = ConstantPool.internInteger(caret).equals(xp);
						}
					} else if (index == 2) {
						styleSet.hasOffset = true;
						styleSet.offset = caret;
						if (same) {
							Object xp = attrStore.getValue(203, 2);
							same = ConstantPool.internInteger(caret).equals(xp);
						}
					} else if (index == 3) {
						styleSet.hasScale = true;
						styleSet.scale = caret;
						if (same) {
							Object xp = attrStore.getValue(203, 4);
							same = ConstantPool.internInteger(caret).equals(xp);
						}
					}
				}
			}
		}
		return same;
	}

	/**
	 * Writes a field brace or separator as hidden field code with the cursor attributes.
	 */
	private void addFieldSeparator(int kind) {
		String ch;
		if (kind == 0) {
			ch = "{";
		} else if (kind == 1) {
			ch = "|";
		} else {
			ch = "}";
		}
		markAsField(cursor, 0);
		appendText(cursor, ch);
	}

	// Sets the collected revision ranges (4 ints each) after any revisions the
	// attributes already hold.
	private void writeRevisions(SimpleAttributeSet state) {
		// Two open ranges and a run already holding one range give 12 ints, the existing four
		// first.
		int rangeCount = elementRanges.size();
		if (rangeCount > 0) {
			int[] curRevisions = new int[rangeCount * 4];
			for (int i = 0; i < rangeCount; i++) {
				System.arraycopy(elementRanges.get(i),
						0, curRevisions, i * 4, 4);
			}
			int[] prevRevisions = attrManager.getRevision(state);
			if (prevRevisions != null) {
				int[] curCopy = (int[]) curRevisions.clone();
				curRevisions = new int[
						curCopy.length + prevRevisions.length];
				System.arraycopy(prevRevisions,
						0, curRevisions, 0, prevRevisions.length);
				System.arraycopy(curCopy, 0, curRevisions, prevRevisions.length,
						curCopy.length);
			}
			attrManager.setRevision(state, curRevisions);
		}
	}

	// --- Generic element dispatcher ---

	private void parseElement(Element parent) {
		if (parent == null) {
			return;
		}
		String localName = parent.getName();
		int tagLen = localName.length();
		String text;
		if (tagLen == 1) {
			if ("p".equals(localName)) {
				parseChildren(parent);
				// The first paragraph of a top-level table ends inHeader, after its pPr frame was
				// saved.
				if (inHeader) {
					if (depth > 0) {
						inHeader = false;
					}
				}
				applyParagraphStyle();
				return;
			} else if ("r".equals(localName)) {
				pushIndex();
				parseChildren(parent);
				popIndex();
				return;
			} else if ("t".equals(localName)) {
				text = parent.getText();
				// Newlines inside <w:t> are dropped.
				text = text.replaceAll("\n", "");
				importText(text);
				return;
			}
		} else if (tagLen == 2) {
			if ("rt".equals(localName)) {
				// rt and rubyBase only switch where ruby text goes; their children are parsed by
				// the fall-through.
				if (anchorInfo != null) {
					anchorInfo.kind = 1;
				}
			} else if ("br".equals(localName)) {
				parseSectionType(parent);
				return;
			}
		} else if (tagLen == 3) {
			if ("tbl".equals(localName)) {
				parseTable(parent);
				return;
			} else if ("pPr".equals(localName)) {
				ShapeSnapshot state = formatState;
				emo.fc.doc.attr.FrameProperties shape = builder.parseParaProperties(parent, state.primaryModel, null,
						false);
				state.shapeRef = shape;
				formatState.secondaryModel = builder.sectionDefaults; // choice: the paragraph mark takes the run attributes read from the pPr (appendText(formatState.secondaryModel, PARAGRAPH_MARK))
				// While inHeader is set inside a table, the frame read from pPr is kept for
				// parseTable.
				if (inHeader) {
					if (depth > 0) {
						colorMap = formatState.shapeRef;
					}
				}
				return;
			} else if ("rPr".equals(localName)) {
				builder.parseRunProperties(parent, cursor, false);
				return;
			} else if ("tab".equals(localName)) {
				text = "\t";
				importText(text);
				return;
			} else if ("sym".equals(localName)) {
				parseSymbolChar(parent);
				return;
			}
		} else if (tagLen == 4) {
			if ("pict".equals(localName)) {
				parseDrawing(parent);
				return;
			} else if ("ruby".equals(localName)) {
				anchorInfo = new FormatInfo();
				parseChildren(parent);
				addTextBox();
				anchorInfo = null;
				return;
			}
		} else if (tagLen == 5) {
			if ("hlink".equals(localName)) {
				// parseHyperlink returns false when it already wrote the link as a field together
				// with the children; otherwise the children are parsed inside the link and the
				// link is popped afterwards.
				if (parseHyperlink(parent)) {
					parseChildren(parent);
					popElement();
				}
				return;
			}
		} else if (tagLen == 6) {
			if ("object".equals(localName)) {
				parseDrawing(parent);
				return;
			} else if ("sectPr".equals(localName)) {
				builder.parseSection(parent);
				return;
			} else if ("rubyPr".equals(localName)) {
				if (anchorInfo != null) {
					parseRubyProps(parent);
				}
				return;
			}
		} else if (tagLen == 7) {
			// fldChar falls through to parse its children.
			if ("fldChar".equals(localName)) {
				parseFieldChar(parent);
			} else if ("endnote".equals(localName)) {
				handleNote(parent, false);
				return;
			} else if ("drawing".equals(localName)) {
				parseDrawing(parent);
				return;
			} else if ("delText".equals(localName)) {
				text = parent.getText();
				importText(text);
				return;
			} else if ("fldData".equals(localName)) {
				// fldData attaches the form data element to the innermost open field; endField
				// decodes it.
				if (fieldDepth > 0) {
					ParaState raw = fieldResults.elementAt(fieldDepth - 1);
					(curState = raw).pendingText = parent;
				}
				return;
			}
		} else if (tagLen == 8) {
			if ("rubyBase".equals(localName)) {
				if (anchorInfo != null) {
					anchorInfo.kind = 2;
				}
			} else if ("footnote".equals(localName)) {
				handleNote(parent, true);
				return;
			}
		} else if (tagLen == 9) {
			if ("fldSimple".equals(localName)) {
				pushFormat();
				parseFieldSimple(parent);
				popFormat();
				return;
			} else if ("instrText".equals(localName)) {
				text = parent.getText();
				importText(text);
				return;
			}
		} else if (tagLen == 10) {
			if ("annotation".equals(localName)) {
				parseAnnotation(parent);
				return;
			} else if ("endnoteRef".equals(localName)) {
				markNoteType(false);
				return;
			} else if ("softHyphen".equals(localName)) {
				text = "\u001f";
				importText(text);
				return;
			}
		} else if (tagLen == 11) {
			if ("footnoteRef".equals(localName)) {
				markNoteType(true);
				return;
			}
		} else {
			if ("delInstrText".equals(localName)) {
				text = parent.getText();
				importText(text);
				return;
			} else if ("noBreakHyphen".equals(localName)) {
				text = "\u001e";
				importText(text);
				return;
			}
		}
		parseChildren(parent);
	}

	// Adds the layers of the shapes collected by the drawing reader, then clears them.
	private void flushShapeLayers() {
		if (ooxEntry != null) {
			ArrayList<Integer> shapeIds = ooxEntry.getShapeIds();
			IntHashtable2 autoshapeMap = ooxEntry.getHost();
			if (shapeIds != null) {
				int count = shapeIds.size();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						int idx = shapeIds.get(i).intValue();
						Object mapObj = autoshapeMap.get(idx);
						ShapeObject shape = null;
						if (mapObj != null) {
							shape = (ShapeObject) docAttributes.getObject(49, (Integer) mapObj); // choice: the drawing reader queues each shape's getObjectId (ShapeImporter.registerShape), its index in object pool 49 of the record the reader was made with (docAttributes), as the twin FieldCodeConverter.finishParts
						}
						if (shape != null) {
							int layer = shape.getObjectId(); // choice: the shape's pool-49 id DrawingReader sets (setId), as the twin FieldCodeConverter.finishParts; getAttrValue reads attrT, set only by setRotationAngle(int)
							WPShapeMediator mediator = (WPShapeMediator) document
									.getHandler(2);
							mediator.addLayer(layer);
						}
					}
					// Both collections are cleared after use, so a later call adds no layer twice.
					shapeIds.clear();
					autoshapeMap.clear();
				}
			}
		}
	}

	// --- Fields (<w:fldChar>) ---

	private void parseFieldChar(Element element) {
		// begin opens a field level, separate moves it to the result stage, end closes it.
		try {
			String type = element.attributeValue("fldCharType");
			if ("begin".equalsIgnoreCase(type)) {
				pushState(true);
			} else if ("separate".equalsIgnoreCase(type)) {
				popIndex(); // choice: twin FieldCodeConverter:3548 calls popStyleName at "separate", whose body is popIndex's
				onFieldSeparate();
			} else if ("end".equalsIgnoreCase(type)) {
				endField();
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	/**
	 * Switches the innermost field to its result stage at the current address. Emitted fields get
	 * the '|' separator; a HYPERLINK (66) shown as result only becomes an open link here, which
	 * endField pops.
	 */
	private void onFieldSeparate() {
		if (fieldDepth > 0) {
			ParaState ctx = fieldResults.elementAt(fieldDepth - 1);
			curState = ctx;
			ParaState af = curState;
			af.stage = 20;
			af = curState;
			af.separatorPos = baseOffset2;
			af = curState;
			if (af.recognized) {
				if (shouldEmitField()) {
					openElement(1);
					return;
				}
			}
			if (!fieldHidden) {
				af = curState;
				if (af.code == 66) {
					parseHyperlink(); // choice: the HYPERLINK field at its separator, as twin FieldCodeConverter.finishNotes calls parseHyperlinkField (same body)
				}
			}
		}
	}

	// Imports a picture, drawing or object as a shape anchored at the current position.
	private void parseDrawing(Element pict) {
		String baseName = basePath;
		if (ooxEntry == null) {
			ooxEntry = new DrawingReader(
					baseName, docAttributes, document, docContext, this);
		}
		SimpleAttributeSet curAttrs = cursor.copy();
		ShapeObject autoShape = ooxEntry.parseDrawing(pict);
		if (autoShape != null && autoShape.getTag() == null) {
			int type = autoShape.getContentType();
			// Outside the body and the header and footer tables (stories 0, 2, 7) only shapes of
			// layout type 6 whose content type is neither 1 nor 7 are placed.
			if (blockType != 0 && blockType != 2 && blockType != 7
					&& (type == 1 || type == 7 || autoShape.getLayoutType() != 6)) {
				return;
			}
			int attrId = autoShape.getObjectId(); // choice: the pool-49 id DrawingReader sets (setId), as the twin FieldCodeConverter.readShape
			if (attrId > -1) {
				attrManager.setAutoshape(cursor, attrId);
				// Character 8 stands in for the shape in the text and carries its pool-49 id as
				// autoshape attribute; the shape's position id is that character's position.
				appendText(cursor, String.valueOf((char) 8));
				int posId = textBuffer.positionOf(baseOffset2 - 1, true);
				autoShape.setPositionID(posId);
				if (type == 22 || type == 21) {
					ShapeUtil.setPositionRecursive(autoShape, posId);
				}
				// A layout-6 shape inside a link takes the link index.
				if (autoShape.getLayoutType() == 6) {
					if (autoShapeRef != null) {
						int saveCursor = autoShapeValue;
						autoShape.setSheetAttr(saveCursor);
					}
				}
			}
		}
		// The cursor copy taken before reading drops the autoshape attribute, so later text is not
		// tagged.
		cursor = curAttrs;
	}

	/**
	 * Closes the innermost field. Emitted fields get any missing separator (checkbox and drop-down
	 * form fields decode their data first), their end address, any form or add-in data and the
	 * closing brace. Fields that are not emitted are converted by code: HYPERLINK pops its link,
	 * 69 records an OLE link, 62 becomes text, 107 a CUSTOM field, and hidden codes hidden text.
	 */
	private void endField() {
		if (fieldDepth > 0) {
			ParaState ctx = fieldResults.elementAt(--fieldDepth);
			curState = ctx;
			if (curState.recognized && shouldEmitField()) {
				// A field still at stage 19 never reached its separator, so one is added here
				// unless its code is special.
				// choice: isSpecialCode read as isNumberedFieldType, as the twin close in html WriterParser (132/133 branches)
				if (curState.stage == 19 && !CellUtil.isNumberedFieldType(curState.code)) {
					if (curState.code == 132) {
						applyCheckBoxField();
					} else if (curState.code == 133) {
						applyDropDownField();
					} else {
						startFieldResult();
					}
				}
				curState.endPos = baseOffset2;
				if (curState.code == 86) {
					fieldHidden = false;
				} else if (curState.code == 131) {
					applyTextFormField();
				} else if (curState.code == 134) {
					applyAddinData();
				}
				openElement(2);
				popParagraph();
			} else if (!fieldHidden && curState.code == 66) {
				popElement();
			} else if (curState.code == 69) {
				recordOleLink();
			} else if (curState.code == 62) {
				dispatchField();
			} else if (curState.code == 107) {
				rebuildMacroField();
			} else if (isFieldHidden()) {
				writeHiddenField();
			}
			// After the decrement fieldDepth indexes the closed level, which is removed; popNode
			// then makes the new top current.
			int idx = fieldDepth;
			fieldResults.removeElementAt(idx);
		}
		popNode();
	}

	/**
	 * Reads <w:fldSimple>: a recognized, emitted instruction is written as hidden code followed by
	 * the separator; otherwise only the instruction is stored for endField. The children then form
	 * the result.
	 */
	private void parseFieldSimple(Element element) {
		try {
			String instr = element.attributeValue("instr");
			if (instr == null || instr.length() == 0) {
				return;
			}
			String ref = instr;
			SimpleAttributeSet startNode = cursor.copy();
			pushState(false);
			// Record where the field starts in the output.
			curState.startPos = baseOffset2;
			if (applyStyleKey(instr) && shouldEmitField()) {
				cursor = startNode.copy();
				// Emit the raw instruction text as a field.
				markAsField(cursor, 0);
				appendText(cursor, instr);
				curState.stage = 20;
				curState.separatorPos = baseOffset2;
				cursor = startNode.copy();
				openElement(1);
			} else {
				curState.instruction = ref;
				curState.stage = 20;
				curState.separatorPos = baseOffset2;
			}
			cursor = startNode.copy();
			parseChildren(element);
			// Close the field.
			cursor = startNode;
			endField();
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	// --- Annotations (bookmarks, comments, insertions/deletions) ---

	private void parseAnnotation(Element element) {
		// Records annotation markers by id. Bookmark and comment starts and ends store the current
		// address, and a bookmark start needs a name. Word.Comment stores the comment and writes a
		// hidden comment mark; insertions and deletions wrap their children in a revision range.
		String id = element.attributeValue("id");
		if (StyleParser.hasText(id)) {
			String type = element.attributeValue("type");
			Hashtable<String, Long> map;
			if ("Word.Bookmark.Start".equals(type)) {
				String name = element.attributeValue("name");
				if (!StyleParser.hasText(name)) {
					return;
				}
				bookmarkIds.add(id);
				bookmarkNames.add(name);
				map = bookmarkStart;
			} else if ("Word.Bookmark.End".equals(type)) {
				map = bookmarkEnd;
			} else if ("Word.Comment.Start".equals(type)) {
				map = commentCreated;
			} else if ("Word.Comment.End".equals(type)) {
				map = commentEnds;
			} else {
				if ("Word.Comment".equals(type)) {
					// A comment with no Start or End marker seen before it is anchored at its own
					// position.
					if (!commentCreated.containsKey(id)) {
						commentCreated.put(id, Long.valueOf(baseOffset2));
					}
					if (!commentEnds.containsKey(id)) {
						commentEnds.put(id, Long.valueOf(baseOffset2));
					}
					commentIds.addElement(id);
					commentById.put(id, element);
					commentCount++;
					// The hidden flag is set on the cursor only for the mark; the saved copy is
					// restored after it.
					SimpleAttributeSet saveCursor = cursor.copy();
					attrManager.setCommentHidden(cursor, true);
					importText(ExportConstants.COMMENT_MARK);
					cursor = saveCursor;
					return;
				} else if ("Word.Insertion".equals(type)) {
					addElementRange(element, 1);
				} else if (!"Word.Deletion".equals(type)) {
					return;
				} else {
					addElementRange(element, 2);
				}
				parseChildren(element);
				popRange();
				return;
			}
			long l = Long.valueOf(baseOffset2);
			Long obj = Long.valueOf(l);
			map.put(id, obj);
		}
	}

	// True for PRIVATE, RD, TA, TC and XE fields, whose codes are kept as hidden text.
	private boolean isFieldHidden() {
		String code = curState.instruction.trim();
		code = code.toUpperCase();
		return code.startsWith("PRIVATE")
				|| code.startsWith("RD")
				|| code.startsWith("TA")
				|| code.startsWith("TC")
				|| code.startsWith("XE");
	}

	// Writes the field code as hidden text between "{" and "}".
	private void writeHiddenField() {
		String firstArg;
		int count = curState.runTexts.size();
		if (count > 0) {
			// The braces use copies of the first run's attributes, while the runs themselves are
			// set hidden in place.
			SimpleAttributeSet startArg = curState.runAttrs
					.elementAt(0).copy();
			attrManager.setHidden(startArg, true);
			firstArg = "{";
			appendText(startArg, firstArg);
			int i = 0;
			while (i < count) {
				SimpleAttributeSet curArgs = curState.runAttrs.elementAt(i);
				attrManager.setHidden(curArgs, true);
				String firstString = curState.runTexts.elementAt(i);
				appendText(curArgs, firstString);
				i++;
			}
			startArg = curState.runAttrs.elementAt(0).copy();
			attrManager.setHidden(startArg, true);
			String endText = "}";
			appendText(startArg, endText);
		}
	}

	// --- Hyperlinks (<w:hlink>) ---

	private boolean parseHyperlink(Element element) {
		// Handles <w:hlink>: dest becomes a file or URL link (0) or a mail link (3) after file:
		// prefixes are cut and %20 turned into spaces; bookmark becomes a bookmark link (1).
		// Exceptions are swallowed.
		try {
			String archiveEntry = element.attributeValue("dest");
			if (StyleParser.hasText(archiveEntry)) {
				String tip = element.attributeValue("screenTip");
				int type;
				if (archiveEntry.indexOf("mailto:") >= 0) {
					type = 3;
				} else {
					if (archiveEntry.startsWith("file:///")) {
						archiveEntry = archiveEntry.substring(8);
					} else if (archiveEntry.startsWith("file://")) {
						archiveEntry = archiveEntry.substring(7);
					} else if (archiveEntry.startsWith("file:/")) {
						archiveEntry = archiveEntry.substring(6);
					}
					archiveEntry = archiveEntry.replaceAll("%20", " ");
					type = 0;
				}
				addHyperlinkField(type, archiveEntry, tip);
			}
			String bookmark = element.attributeValue("bookmark");
			if (StyleParser.hasText(bookmark)) {
				String tip = element.attributeValue("screenTip");
				// While field codes are shown, the bookmark link is written as a HYPERLINK field
				// with the children; false tells parseElement not to parse them again.
				if (fieldHidden) {
					String instr = "Hyperlink \\l \"" + bookmark + "\"";
					if (StyleParser.hasText(tip)) {
						instr = instr + " \\o \"" + tip + "\"";
					}
					importParagraph(instr, element);
					return false;
				}
				String upper = bookmark.toUpperCase();
				// OLE_LINK bookmark names that are linked to are remembered, so buildBookmarks
				// keeps those bookmarks.
				if (upper.startsWith("OLE_LINK")) {
					oleLinks.addElement(bookmark);
				}
				addHyperlinkField(1, bookmark, tip);
			}
		} catch (Exception err) {
		}
		return true;
	}

	// --- Ruby properties (<w:rubyPr>) ---

	private void parseRubyProps(Element element) {
		// Stores the ruby settings as text on anchorInfo; addTextBox parses them.
		try {
			List children = element.elements();
			if (children == null) {
				return;
			}
			int size = children.size();
			Element node;
			String name;
			String value;
			for (int index = 0; index < size; index++) {
				node = (Element) children.get(index);
				if (node == null) {
					continue;
				}
				name = node.getName();
				if ("rubyAlign".equalsIgnoreCase(name)) {
					value = node.attributeValue("val");
					if (StyleParser.hasText(value)) {
						anchorInfo.name = value;
					}
				} else if ("hps".equalsIgnoreCase(name)) {
					value = node.attributeValue("val");
					if (StyleParser.hasText(value)) {
						anchorInfo.text = value;
					}
				} else if ("hpsRaise".equalsIgnoreCase(name)) {
					value = node.attributeValue("val");
					if (StyleParser.hasText(value)) {
						anchorInfo.value = value;
					}
				} else if ("hpsBaseText".equalsIgnoreCase(name)) {
					value = node.attributeValue("val");
					if (StyleParser.hasText(value)) {
						anchorInfo.label = value;
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	/**
	 * Decides whether the innermost field is written as a field segment: codes 62, 69 and 107
	 * never, 66 only while fieldHidden is set, all others yes. The local named stage holds the
	 * code.
	 */
	private boolean shouldEmitField() {
		int stage = curState.code;
		if (stage != 62) {
			if (stage != 66) {
				if (stage == 69) {
					return false;
				}
				if (stage == 107) {
					return false;
				}
			} else {
				if (!fieldHidden) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private void startFieldResult() {
		curState.separatorPos = baseOffset2;
		curState.stage = 20;
		openElement(1);
	}
    private IntArrayList currentCols;

    private void parseSectionType(Element e) {
        String type = e.attributeValue("type");
        // choice: a w:br writes its break character, as the twin FieldCodeConverter.applyBreakType
        String sectionType = emo.doc.attr.common.ExportConstants.LINE_BREAK;
        if("page".equalsIgnoreCase(type)) {
            sectionType = emo.doc.attr.common.ExportConstants.PAGE_BREAK;
        } else if("column".equalsIgnoreCase(type)) {
            sectionType = emo.doc.attr.common.ExportConstants.COLUMN_BREAK;
        }

        importText(sectionType);
    }

    /**
     * Imports a <w:sym>: the char attribute is read as hex and appended as one character; the
     * font, if given, replaces the run font and is added to the collected font names.
     */
    private void parseSymbolChar(Element e) {
        String charStr = e.attributeValue("char");
        if(!emo.fc.html.StyleParser.hasText(charStr)) return;
        String fontName = e.attributeValue("font");
        
        if(emo.fc.html.StyleParser.hasText(fontName)) {
            attrManager.setReplaceFontName(
                cursor, fontName);
            if(builder.fontNamesCollected && !builder.fontNames.contains(fontName)) {
                builder.fontNames.addElement(fontName);
            }
        }

        char ch = (char) emo.fc.export.ColorUtil.parseHex("0x".concat(charStr), 32);
        importText(String.valueOf(ch));
    }

    /**
     * Looks at the outer open fields, all but the innermost, for one still in its instruction
     * stage with code 131 or 60; the result text of an inner field is then hidden too.
     */
    private boolean hasOpenFieldBefore() {
        int bound = fieldDepth;
        if(bound <= 1) return false;

        for(int i = 0, last = bound - 1; i < last; i++) {
            emo.fc.html.ParaState state = fieldResults.elementAt(i);
            if(state.stage == 19 &&
                (state.code == 131 || state.code == 60)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nests the field just opened under the previous open segment, as its last child, when that
     * field started earlier and has no end yet.
     */
    private void linkPendingParagraph() {
        try {
            if(elementList.size() > 1) {
                TextSegment prev = elementList.elementAt(elementList.size() - 2);
                emo.fc.html.ParaState runState = elemRunMap.get(prev);
                if(prev != null && runState != null &&
                   curState.startPos > runState.startPos && runState.endPos == -1L) {
                    if(prev.getFirstChild(document) != null) {
                        TextSegment child;
                        for(child = prev.getFirstChild(document);
                            child.getNext(document) != null;
                            child = child.getNext(document))
                            ;

                        child.setNext(curElement);
                        curElement.setPrev(child);
                    } else {
                        prev.setFirstChild(curElement);
                        curElement.setParent(prev);
                    }
                }
            }
        } catch(Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    /**
     * Reads a <w:tbl> into a new sheet. The enclosing table's sheet, record, row counter, ranges,
     * style and flags are pushed on parallel stacks and restored at the end. After the rows, an
     * FTModel describing the table goes into pool 89, and a two-element paragraph row (the table
     * paragraph and a line separator carrying that pool index as attribute 16048) goes to the
     * sink, docAttributes or the enclosing table's record.
     */
    private void parseTable(Element tblNode) {
        try {
            // The start address is taken before any row is read; the table paragraph spans from
            // here to the address after the last row.
            long tableStart =   (fromEnd ? altBaseOffset : cursorBase);
            depth++;
            if((workBook == null) && (workBook = (WorkBook)docModel.getWorkBook()) == null) {
                docModel.setWorkBook(workBook = new WorkBook(docModel));
            }
            savedSheets.add(currentSheet);
            attrC.add(colCount);
            cellGroups.addElement(cellList);
            attrList.addElement(currentCols);
            flagList.addElement(suppressed);
            suppressed = false;
            itemList.addElement(currentFrame);
            currentFrame = null;
            boolStack.addElement(firstRowFlag);
            firstRowFlag = false;
            boolList.addElement(false);
            firstColLook = false;
            if(depth == 1) {
                inHeader = true;
            }
            cellList = new Vector<>();
            currentCols = new IntArrayList();
            currentSheet = (SheetView)workBook.addFTSheet();
            attrStore = currentSheet.getRecord();
            colCount = 251;
            currentSheet.setBatching(false);
            attrStore.setBatching(false);
            if(cellRef == null) {
                cellRef = (StyleAttrCache)workBook.getLibSet();
            }
            // New column stacks for this table: start column 0 and widest end 1.
            attrA.add(0);
            attrB.add(1);
            SimpleAttributeSet tableAttrs = new SimpleAttributeSet(emo.doc.attr.common.DefaultAttrs.DEFAULT);
            Vector<Vector<Long>> cols = new Vector<>();
            FTModel strippedModel = null;
            int rowIdx = 0;
            List children = tblNode.elements();
            if(children != null) {
                int total = children.size();

                for(int i = 0; i < total; ++i) {
                    Element child = (Element)children.get(i);
                    if(child != null) {
                        String name = child.getName();
                        if("tblPr".equalsIgnoreCase(name)) {
                            strippedModel = parseTableProperties(child, tableAttrs);
                        } else if("tblGrid".equalsIgnoreCase(name)) {
                            parseTableGrid(child);
                        } else if("tr".equalsIgnoreCase(name)) {
                            importRow(child, rowIdx, cols);
                            ++rowIdx;
                        } else {
                            parseElement(child);
                        }
                    }
                }
            }

            // attrB's value becomes the last column; the sheet's cell at (row count, last column)
            // is written with a null attribute.
            int colEnd =   attrB.pop();
            currentSheet.setAttrAtIndex(rowIdx, colEnd, (CellAttribute)null, 1024);
            int sheetId = currentSheet.getSheetIndex();
            if(strippedModel == null) {
                strippedModel = new FTModel();
            }

            boolean needRaoPai = attrManager.isNeedRaoPai(tableAttrs);
            if(needRaoPai) {
                // Floating tables also record the position id of the start address.
                strippedModel.setPositionID(textBuffer.positionId(tableStart, true));
            }

            strippedModel.setStartOffset(tableStart);
            strippedModel.setSheetID(sheetId);
            strippedModel.setStartRow(0);
            strippedModel.setEndRow(rowIdx - 1);
            strippedModel.setStartCol(0);
            strippedModel.setEndCol(colEnd);
            int docId = docAttributes.addValue(89, strippedModel);
            Paragraph paragraphForDocId = emo.wp.model.WpTextUtils.createTextElement(document, null, emo.fc.html.PresetTables.lineSeparator);
            short[] combinedOther = AttributeTextBuilder.setAttr(paragraphForDocId.getOtherAttr(), 16048, docId);
            paragraphForDocId.setOtherAttr(combinedOther);
            currentSheet.setRanges(cellList);
            cellList = cellGroups.remove(cellGroups.size() - 1);
            currentCols = attrList.remove(attrList.size() - 1);
            suppressed = flagList.remove(flagList.size() - 1).booleanValue();
            currentFrame = itemList.remove(itemList.size() - 1);
            firstRowFlag = boolStack.remove(boolStack.size() - 1).booleanValue();
            firstColLook = boolList.remove(boolList.size() - 1).booleanValue();
            SimpleAttributeSet cellPara = new SimpleAttributeSet(combinedOther);
            // For a top-level, non-floating table, the frame of its first paragraph becomes the
            // table paragraph's tab stops.
            if(depth == 1) {
                if(!needRaoPai && colorMap != null) {
                    attrManager.setTabStops(cellPara,
                        emo.fc.para.CellUtil.encodeFrame(colorMap));
                }
                colorMap = null;
                inHeader = false;
            }
            --depth;
            if(!attrA.isEmpty()) {
                attrA.dropLast();
            }
            if(!attrB.isEmpty()) {
                attrB.dropLast();
            }
            currentSheet.setBatching(true);
            attrStore.setBatching(true);
            Paragraph[] paragraphs = new Paragraph[]{
                    emo.wp.model.WpTextUtils.insertElement(document, tableAttrs,
                            tableStart, (fromEnd ? altBaseOffset : cursorBase),
                            cellPara.getOtherAttr()),
                    paragraphForDocId
            };
            strippedModel.setElement(paragraphs[0]);
            // Top-level tables go to the sink when fromEnd is true (body, header and footer
            // stories) and to docAttributes otherwise; nested tables go to the enclosing table's
            // record at its next row, after that sheet is restored.
            if(depth == 0) {
                if(fromEnd) {
                    sink.setRow(pendingEnd, paragraphs);
                    ++pendingEnd;
                } else {
                    docAttributes.setRow(bucketCount, paragraphs);
                    ++bucketCount;
                }

                savedSheets.clear();
                attrC.clear();
            } else if(depth > 0) {
                currentSheet = savedSheets.remove(savedSheets.size() - 1);
                attrStore = currentSheet.getRecord();
                colCount = attrC.take(attrC.size() - 1);
                attrStore.setRow(colCount++, paragraphs);
            }

            emo.interfacekit.table.TableUtils.registerTable(document, strippedModel);
        } catch(Exception e) {
            ShapeUtil.logException(e);
        }

    }

    /**
     * Innermost open field segment, or null.
     */
    private TextSegment peekParagraph() {
        int n = elementList.size();
        return n > 0 ? elementList.elementAt(n - 1) : null;
    }

    /**
     * Reads tblCellMar sides into the table's default margins; other elements are skipped.
     */
    private void parsePageBorders(Element e) {
        List l = e.elements();
        if(l == null) return;
        int total = l.size();
        for(int i = 0; i < total; i++) {
            Element border = (Element)l.get(i);
            if(border == null) continue;
            String name = border.getName();
            int borderType = 0;
            if("top".equalsIgnoreCase(name)) {
                borderType = 0;
            } else if("left".equalsIgnoreCase(name)) {
                borderType = 1;
            } else if("bottom".equalsIgnoreCase(name)) {
                borderType = 2;
            } else if("right".equalsIgnoreCase(name)) {
                borderType = 3;
            } else continue;
            applyIndent(border, borderType);
        }
    }

    private void popParagraph() {
        int n = elementList.size();
        if(n > 0) {
            elementList.removeElementAt(n - 1);
        }
    }

    private void parseTableGrid(Element tblGrid) {
        try {
            List l = tblGrid.elements();
            if(l == null) return;
            int total = l.size();
            // The column index i counts every child, so non-gridCol children shift the columns
            // after them.
            for(int i = 0; i < total; i++) {
                Element gridCol = (Element)l.get(i);
                if(gridCol == null) continue;
                if(!"gridCol".equalsIgnoreCase(gridCol.getName())) continue;
                // Column width is clamped to 0..31680 before scaling.
                String w = gridCol.attributeValue("w");
                if(!emo.fc.html.StyleParser.hasText(w)) continue;
                int width = NumberParser2.parseInt(w, 0);
                if(width > 31680) {
                    width = 31680;
                } else if(width < 0) {
                    width = 0;
                }
                currentSheet.setRowSize(i, 16263, width * 50);
            }
        } catch(Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Makes the innermost remaining field current, or null when none is open.
     */
    private void popNode() {
        curState = fieldDepth > 0 ? fieldResults.elementAt(fieldDepth - 1) : null;
    }

    /**
     * Reads tcMar sides into styleSet and returns true only if every side given equals the table
     * default; a tcMar with no sides gives true.
     */
    private boolean parseBorderFlags(Element e) {
        boolean ok = true;
        List l = e.elements();
        if(l != null) {
            int total = l.size();
            for(int i = 0; i < total; i++) {
                Element border = (Element)l.get(i);
                if(border == null) continue;
                String name = border.getName();
                int ht = 0;
                if("top".equalsIgnoreCase(name)) {
                    ht = 0;
                } else if("left".equalsIgnoreCase(name)) {
                    ht = 1;
                } else if("bottom".equalsIgnoreCase(name)) {
                    ht = 2;
                } else if("right".equalsIgnoreCase(name)) {
                    ht = 3;
                } else continue;
                ok = matchIndent(border, ht, ok);
            }
        }

        return ok;
    }

    /**
     * For a code-86 innermost field, appends a \l switch carrying the leader of the rightmost tab
     * stop of the paragraph as hidden code: leader 1 after an instruction "X \o" appends ' \l
     * "1"'. A leader of 0 adds nothing.
     */
    private void applyTabLeader() {
        try {
            if(fieldDepth > 0) {
                curState = fieldResults.elementAt(fieldDepth - 1);
                if(curState.code != 86) {
                    return;
                }
                String entry = "\\l \"";
                short[] tabset = attrManager.getTabset(formatState.primaryModel);
                int leader = 1;
                if(tabset != null) {
                    int count = AttributeTextBuilder.getTabCount(tabset); // choice: the tab stop count of a tab set (AttributeUtils, as WordViewUtil calls it)
                    float pos = -1.0F;

                    // The leader of the rightmost tab stop is used.
                    for(int i = 0; i < count; i++) {
                        float ts = AttributeTextBuilder.getFloatAttr(tabset, i);
                        if(ts > pos) {
                            leader = AttributeTextBuilder.getHighByteAttr(tabset, i);
                            pos = ts;
                        }
                    }
                }

                if(leader == 0) return;
                if(!curState.instruction.endsWith(" ")) {
                    entry = " " + entry;
                }

                entry += String.valueOf(leader);
                entry += "\"";
                markAsField(cursor, 0);
                appendText(cursor, entry);
                return;
            }
        } catch(Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Copies document properties by element name; elements with an empty name or value are
     * skipped.
     */
    private void parseDocProperties(Element coreNode) {
        List l = coreNode.elements();
        if(l == null) return;
        for(int i = 0, total = l.size(); i < total; i++) {
            Element e = (Element)l.get(i);
            if(e == null) continue;
            String name = e.getName();
            String nodeValue = e.getText();
            if(!emo.fc.html.StyleParser.hasText(name) || !emo.fc.html.StyleParser.hasText(nodeValue)) continue;
            if("title".equalsIgnoreCase(name)) {
                emo.doors.settings.PropertyWriter.setTitle(docModel, nodeValue);
            } else if("subject".equalsIgnoreCase(name)) {
                emo.doors.settings.PropertyWriter.setSubject(docModel, nodeValue);
            } else if("author".equalsIgnoreCase(name)) {
                emo.doors.settings.PropertyWriter.setAuthor(docModel, nodeValue);
            } else if("keywords".equalsIgnoreCase(name)) {
                emo.doors.settings.PropertyWriter.setKeywords(docModel, nodeValue);
            } else if("description".equalsIgnoreCase(name)) {
                emo.doors.settings.PropertyWriter.setDescription(docModel, nodeValue);
            } else if("LastAuthor".equalsIgnoreCase(name)) {
                emo.doors.settings.PropertyWriter.setLastAuthor(docModel, nodeValue);
            } else if("revision".equalsIgnoreCase(name)) {
                int val = NumberParser2.parseInt(nodeValue, 0);
                if(val > 0) {
                    emo.doors.settings.PropertyWriter.setRevision(docModel, val);
                }
            } else if("TotalTime".equalsIgnoreCase(name)) {
                // TotalTime is in minutes and stored times 60; the three dates get 28800000 ms
                // (eight hours) added.
                long val = NumberParser2.parseInt(nodeValue, 0);
                if(val > 0L) {
                    emo.doors.settings.PropertyWriter.setEditTime(docModel, val * 60L);
                }
            } else if("lastPrinted".equalsIgnoreCase(name)) {
                long val = emo.fc.html.StyleParser.parseLongValue(nodeValue);
                if(val > 0L) {
                    docModel.setCellValue(600001, 1, 7, Long.valueOf(val + 28800000L));
                }
            } else if("created".equalsIgnoreCase(name)) {
                long val = emo.fc.html.StyleParser.parseLongValue(nodeValue);
                if(val > 0L) {
                    emo.doors.settings.PropertyWriter.setCreateTime(docModel, val + 28800000L);
                }
            } else if("LastSaved".equalsIgnoreCase(name)) {
                long val = emo.fc.html.StyleParser.parseLongValue(nodeValue);
                if(val > 0L) {
                    emo.doors.settings.PropertyWriter.setModifyTime(docModel, val + 28800000L);
                }
            } else if("category".equalsIgnoreCase(name)) {
                emo.doors.settings.PropertyWriter.setCategory(docModel, nodeValue);
            } else if("Manager".equalsIgnoreCase(name)) {
                emo.doors.settings.PropertyWriter.setManager(docModel, nodeValue);
            } else if("Company".equalsIgnoreCase(name)) {
                emo.doors.settings.PropertyWriter.setCompany(docModel, nodeValue);
            }
        }
    }

    /**
     * Add-in data of a code-134 field: the fldData text is decoded with FileUtil2.base64Decode,
     * read as UTF-16LE and attached to the field segment, then cleared.
     */
    private void applyAddinData() {
        try {
            FieldHandler handler = (FieldHandler)document.getHandler(4);
            curElement = peekParagraph();
            if(curState.pendingText == null || handler == null || curElement == null) return;
            String val = curState.pendingText.getText();
            if(!emo.fc.html.StyleParser.hasText(val)) return;
            byte[] bytes = emo.fc.para.FileUtil2.base64Decode(val);
            if(bytes == null) return;
            handler.setAddinData(curElement, new String(bytes, "utf-16le"));
            curState.pendingText = null;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds custom properties: dt selects the type; dates are formatted yyyy-MM-dd after the
     * eight-hour shift, unparseable dates and numbers fall back to text (type 0), and booleans are
     * stored as the yes/no labels. A link attribute is stored as property "<name>.link".
     */
    private void parseCustomProperties(Element coreNode) {
        List l = coreNode.elements();
        if(l == null) return;
        for(int i = 0, total = l.size(); i < total; i++) {
            Element e = (Element)l.get(i);
            if(e == null) continue;
            String name = e.getName();
            if(!emo.fc.html.StyleParser.hasText(name)) continue;
            String val = e.getText();
            int type = emo.fc.html.StyleParser.classifyFamily(e.attributeValue("dt"));
            if(type == 1) { // date
                long num = emo.fc.html.StyleParser.parseLongValue(val);
                if(num > 0L) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // shifted by eight hours
                    val = sdf.format(new Date(num + 28800000L));
                } else {
                    type = 0;
                }
            } else if(type == 2) { // number  
                try {
                    Float.parseFloat(val);
                } catch(NumberFormatException ex) {
                    type = 0;
                }
            } else if(type == 3) {
                if(emo.fc.export.ColorUtil.isTrue(val)) {
                    val = PropertiesConstantsObj.YES_OR_NO[0];
                } else {
                    val = PropertiesConstantsObj.YES_OR_NO[1];
                }
            }

            emo.doors.settings.PropertyWriter.addCustomProperty(docModel, name, (Object)null, PropertiesConstantsObj.TYPE_ARRAY[type], val);
            String linkLocation = e.attributeValue("link");
            if(emo.fc.html.StyleParser.hasText(linkLocation)) {
                String linkName = name + ".link";
                ((app.doors.Document2)docModel).setProperty(linkName, (Object)linkLocation);
            }
        }
    }
    
    /** 解析文本表单域数据并设置到表单域处理器 */
    private void applyTextFormField() {
    	try{
	    	FormFieldHandler formHandler = (FormFieldHandler)document.getHandler(25);
	    	curElement = peekParagraph();
	    	if (curState.pendingText == null || formHandler == null || curElement == null) {
	            return;
	        }
	    	String value = curState.pendingText.getText();
	    	if (!StyleParser.hasText(value)) { // 字段内容错误直接返回
	            return;
	        }
	    	byte[] data = FileUtil2.base64Decode(value);
	    	if (data == null) { // 字段内容错误直接返回
	            return;
	        }
	    	// The data must hold at least 38 bytes and start with an int of -1; a flags short
	    	// follows.
	    	if (data.length < 38) { // 字段内容错误直接返回
	            return;
	        }
	    	int index = 0;
	    	if((index = FileUtil2.toInt(data[0], data[1], data[2], data[3])) != -1){ // 不为-1则直接返回
	    		return;
	    	}
	    	index = 4;
	    	short  dff = FileUtil2.toShort(data[index++], data[index++]);
	    	
	    	// Bit 9 set disables the field, bit 14 set calculates on exit.
	    	boolean enable = ((dff >>> 9) & 0x01) != 0x01;
	    	formHandler.setEnabled(curElement, enable);
	    	boolean computeOnExit = ((dff >>> 14) & 0x01) == 0x01;
	    	formHandler.setCalculateOnExit(curElement, computeOnExit);
	    	int type = (dff >>> 11) & 0x07; // bits 11-13: the text type
	    	formHandler.setFormType(curElement, type);
	    	
	    	int maxLen = FileUtil2.toShort(data[index++], data[index++]);
	    	// A maximum length of 0 means no limit.
	    	if(maxLen == 0) maxLen = Integer.MAX_VALUE;
	    	formHandler.setMaxLen(curElement, maxLen);
	    	
	    	index += 2; // 跳过 2 字节
	    	// Each following string comes after two skipped bytes as a short character count and
	    	// that many UTF-16LE characters (count 3 reads 6 bytes): bookmark, default text,
	    	// format, one skipped string, help text.
	    	int len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) {
	    		byte[] labelSrc = new byte[(int)len*2];
	    		System.arraycopy(data, index, labelSrc, 0, labelSrc.length);
	    		index += labelSrc.length;
	            String label = new String(labelSrc, "utf-16le");
	            formHandler.setFormBookmark(curElement, label);
	    	}
	    	
	    	index += 2; // 跳过 2 字节
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) {
	    		byte[] labelSrc = new byte[(int)len*2];
	    		System.arraycopy(data, index, labelSrc, 0, labelSrc.length);
	    		index += labelSrc.length;
	            String label = new String(labelSrc, "utf-16le");
	            formHandler.setDefaultText(curElement, label);
	    	}
	    	
	    	index += 2; // 跳过 2 字节
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) {
	    		byte[] labelSrc = new byte[(int)len*2];
	    		System.arraycopy(data, index, labelSrc, 0, labelSrc.length);
	    		index += labelSrc.length;
	            String format = new String(labelSrc, "utf-16le");
	            // The format string is turned into an index for the text type; no format gives -1.
	            formHandler.setTextFormFormat(curElement, CellUtil.indexOfFieldArg(type, format));
	    	}else{
	    		formHandler.setTextFormFormat(curElement, -1);
	    	}
	    	
	    	index += 2; // 跳过 2 字节
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) {
	    		index += len*2;
	    	}
	    	
	    	index += 2; // 跳过 2 字节
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) {
	    		byte[] labelSrc = new byte[(int)len*2];
	    		System.arraycopy(data, index, labelSrc, 0, labelSrc.length);
	    		index += labelSrc.length;
	            String label = new String(labelSrc, "utf-16le");
	            formHandler.setHelpText(curElement, label);
	    	}
	    	curState.pendingText = null;
    	}catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /** 解析复选框表单域数据，设置到表单域处理器并插入域 */
    private void applyCheckBoxField() {
    	try{
	    	FormFieldHandler formHandler = (FormFieldHandler)document.getHandler(25);
	    	curElement = peekParagraph();
	    	if (curState.pendingText == null || formHandler == null || curElement == null) {
	            return;
	        }
	    	String value = curState.pendingText.getText();
	    	if (!StyleParser.hasText(value)) { // 字段内容错误直接返回
	            return;
	        }
	    	byte[] data = FileUtil2.base64Decode(value);
	    	if (data == null) { // 字段内容错误直接返回
	            return;
	        }
	    	if (data.length < 36) { // 字段内容错误直接返回
	            return;
	        }
	    	int index = 0;
	    	if(FileUtil2.toInt(data[0], data[1], data[2], data[3]) != -1){ // 不为-1则直接返回
	    		return;
	    	}
	    	index = 4;
	    	short dff = FileUtil2.toShort(data[index++], data[index++]);
	    	// Bit 10 clear means automatic size.
	    	boolean autosize = ((dff >>> 10) & 0x01) == 0x00;
	    	formHandler.setAuto(curElement, autosize);
	    	
	    	// 默认值
	    	boolean defalut = (dff & 0x7F) == 0x05; // 5点击默认为选中
	    	boolean enable = ((dff >>> 9) & 0x01) != 0x01;
	    	formHandler.setEnabled(curElement, enable);
	    	boolean computeOnExit = ((dff >>> 14) & 0x01) == 0x01;
	    	formHandler.setCalculateOnExit(curElement, computeOnExit);
	    	
	    	index += 2; // 跳过 2 字节
	    	int exactly = FileUtil2.toShort(data[index++], data[index++]);
	    	// The size value is stored halved.
	    	formHandler.setExactlyValue(curElement, exactly/2);
	    	
	    	int len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) {
	    		byte[] labelSrc = new byte[len*2];
	    		System.arraycopy(data, index, labelSrc, 0, labelSrc.length);
	    		index += labelSrc.length;
	            String label = new String(labelSrc, "utf-16le");
	            formHandler.setFormBookmark(curElement, label);
	    	}
	    	
	    	// 选中
	    	index += 2; // 跳过 2 字节
	    	// Checked when the stored value is 1 or the default flag says checked.
	    	boolean selectd = FileUtil2.toShort(data[index++], data[index++]) == 1 || defalut;
	    	formHandler.setChecked(curElement, selectd);
	    	
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) index += len*2;
	    	
	    	index += 2; // 跳过 2 字节
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) index += len*2;
	    	
	    	index += 2; // 跳过 2 字节
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) {
	    		byte[] labelSrc = new byte[len*2];
	    		System.arraycopy(data, index, labelSrc, 0, labelSrc.length);
	    		index += labelSrc.length;
	            String label = new String(labelSrc, "utf-16le");
	            formHandler.setHelpText(curElement, label);
	    	}
	    	
	    	SimpleAttributeSet textBuffer = cursor.copy();
	    	// The separator and a single-space result are written here, since the checkbox has no
	    	// result text of its own.
	    	curState.stage = 20;
	    	curState.separatorPos = baseOffset2;
	    	cursor = textBuffer.copy();
	    	openElement(1);
	    	// 前面插入数据
	    	SimpleAttributeSet startState = textBuffer.copy();
	    	markAsField(startState, 1);
	    	appendText(startState, " ");
	    	cursor = textBuffer.copy();
	    	curState.pendingText = null;
    	}catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /** 解析下拉表单域数据，设置到表单域处理器并插入域 */
    private void applyDropDownField() {
    	try{
	    	FormFieldHandler formHandler = (FormFieldHandler)document.getHandler(25);
	    	curElement = peekParagraph();
	    	if (curState.pendingText == null || formHandler == null || curElement == null) {
	            return;
	        }
	    	String value = curState.pendingText.getText();
	    	if (!StyleParser.hasText(value)) { // 字段内容错误直接返回
	            return;
	        }
	    	byte[] data = FileUtil2.base64Decode(value);
	    	if (data == null) { // 字段内容错误直接返回
	            return;
	        }
	    	if (data.length < 42) { // 字段内容错误直接返回
	            return;
	        }
	    	int index = 0;
	    	// At least 42 bytes, a leading int of -1, then the flags short.
	    	if(FileUtil2.toInt(data[index++], data[index++], data[index++], data[index++]) != -1){ // 不为-1则直接返回
	    		return;
	    	}
	    	short dff = FileUtil2.toShort(data[index++], data[index++]);
	    	boolean enable = ((dff >>> 9) & 0x01) != 0x01;
	    	formHandler.setEnabled(curElement, enable);
	    	boolean computeOnExit = ((dff >>> 14) & 0x01) == 0x01;
	    	formHandler.setCalculateOnExit(curElement, computeOnExit);
	    	
	    	// Strings here follow the same count-prefixed UTF-16LE layout; only the bookmark and
	    	// the help text are kept.
	    	short len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) index += len*2;
	    	
	    	index += 2; // 跳过 2 字节
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) {
	    		byte[] labelSrc = new byte[len*2];
	    		System.arraycopy(data, index, labelSrc, 0, labelSrc.length);
	    		index += labelSrc.length;
	            String label = new String(labelSrc, "utf-16le");
	            formHandler.setFormBookmark(curElement, label);
	    	}
	    	
	    	index += 2;
	    	index += 2;
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) index += len*2;
	    	
	    	index += 2; // 跳过 2 字节
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) index += len*2;
	    	
	    	index += 2; // 跳过 2 字节
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) {
	    		byte[] labelSrc = new byte[len*2];
	    		System.arraycopy(data, index, labelSrc, 0, labelSrc.length);
	    		index += labelSrc.length;
	            String label = new String(labelSrc, "utf-16le");
	            formHandler.setHelpText(curElement, label);
	    	}
	    	
	    	index += 2; // 跳过 2 字节
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) index += len*2;
	    	
	    	index += 2; // 跳过 2 字节
	    	len = FileUtil2.toShort(data[index++], data[index++]);
	    	if(len > 0) index += len*2;
	    	
	    	index += 2;
	    	index += 2;
	    	// item的数量
	    	int itemCount = FileUtil2.toInt(data[index++], data[index++], data[index++], data[index++]);
	    	if(itemCount < 0)  return;
	    	int length = data.length;
	    	if(itemCount > (length - index) / 2) return; // 每项至少需要 2 字节长度
	    	String[] items = new String[itemCount];
	    	for(int i = 0; i < itemCount; i++){
	    		// Each item is a short count and UTF-16LE text, and an empty item becomes a space.
	    		// If the data ends early the items read so far are kept and later entries stay
	    		// null; an item running past the end stops the method without setting any items.
	    		if(index + 2 >= length) break;
	    		len = FileUtil2.toShort(data[index++], data[index++]);
	    		int temp = index +len*2;
	    		if(temp <= length){
	    			if(len > 0) {
	    				byte[] labelSrc = new byte[len*2];
	    				System.arraycopy(data, index, labelSrc, 0, labelSrc.length);
	    				index += labelSrc.length;
	    				items[i] = new String(labelSrc, "utf-16le");
	    			}else{
	    				items[i] = " ";
	    			}
	    		}else return;
	    	}
	    	
	    	int checkItem = dff & 0xFF; 
	    	// The low byte of dff gives the selected item only when it equals 2 plus a multiple of
	    	// 4. Values from 130 up are offset by 130 instead of 2. For example, 10 gives (10-2)/4 =
	    	// 2 and 134 gives (134-130)/4 = 1. Any other value selects the first item.
	    	if((checkItem - 2) % 4!= 0){ // 不能整除 则出错 选中第一项
	    		checkItem = 0;
	    	}else{
	    		if(checkItem >= 130){
	    			checkItem = (checkItem - 130) / 4;
	    		}else{
	    			checkItem = (checkItem - 2) / 4;
	    		}
	    	}
	    	if(checkItem < 0 || checkItem >= itemCount){ // 越界则选中第一项
	    		checkItem = 0;
	    	}
	    	formHandler.setDropDownItems(curElement, items); // 下拉选项
	    	formHandler.setDropDownFormFillingVal(curElement, checkItem); // 选中
	    	
	    	// As for the checkbox, the separator and a space result are written after the items
	    	// are set.
	    	SimpleAttributeSet textBuffer = cursor.copy();
	    	curState.stage = 20;
	    	curState.separatorPos = baseOffset2;
	    	cursor = textBuffer.copy();
	    	openElement(1);
	    	// 前面插入数据
	    	SimpleAttributeSet startState = textBuffer.copy();
	    	markAsField(startState, 1);
	    	appendText(startState, " ");
	    	cursor = textBuffer.copy();
	    	curState.pendingText = null;
    	}catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Turns recorded bookmarks into Bookmark objects. A bookmark needs a name and both markers; an
     * OLE_LINK bookmark is kept only if a link named it, and all such references are consumed.
     * Returns null when none were recorded or on error.
     */
    private Vector<Bookmark> buildBookmarks() {
        try{
            int len = this.bookmarkIds.size();
            if (len > 0) {
                Vector<Bookmark> marks = new Vector<>(len);
                for (int i = 0; i < len; i++) {
                    String id = this.bookmarkIds.elementAt(i);
                    String name = this.bookmarkNames.elementAt(i);
                    boolean y = true;
                    if (name.startsWith("OLE_LINK")) {
                        y = false;
                        // 移除所有同名的 OLE_LINK
                        for (int j = 0; j < this.oleLinks.size(); ) {
                            if (name.equals(this.oleLinks.elementAt(j))) {
                                y = true;
                                this.oleLinks.removeElementAt(j);
                                continue;
                            }
                            j++;
                        }
                    }
                    if (y && StyleParser.hasText(name) && this.bookmarkStart.containsKey(id) && this.bookmarkEnd.containsKey(id)) {
                        long startOff = this.bookmarkStart.get(id).longValue();
                        long endOff = this.bookmarkEnd.get(id).longValue();
                        // A reversed range, or one whose ends lie in different address bands
                        // (different stories), collapses to its start.
                        if (startOff > endOff || !sameRange(startOff, endOff)) {
                            endOff = startOff;
                        }
                        Bookmark mark = new Bookmark();
                        mark.setName(name);
                        mark.setType(CellUtil.getBookmarkType(name));
                        mark.setStart(this.textBuffer.toPosition(startOff, false));
                        mark.setEnd(this.textBuffer.toPosition(endOff, false));
                        marks.add(mark);
                    }
                }
                return marks;
            }
        }catch (Exception e){}
        return null;
    }
    
    // 解析 HYPERLINK 域代码并添加超链接
    private void parseHyperlink() {
        // Parses a HYPERLINK instruction into a link. For 'HYPERLINK \l "bm" \o "tip"': \o splits
        // off the tip '"tip"' with its quotes, \l at the start marks a bookmark link, and the
        // quotes are stripped to give 'bm' with type 1. Otherwise the target becomes a mail link
        // (3) when it contains mailto:, else a file or URL link with any file: prefix cut.
        try {
            String text = curState.instruction.trim();
            if (text.toUpperCase().indexOf("HYPERLINK ") < 0) {
                return;
            }
            // 10 is the length of "HYPERLINK ".
            text = text.substring(10).trim();
            boolean endMergeformat = text.toUpperCase().endsWith("\\* MERGEFORMAT");
            if (endMergeformat) {
                final int l = "\\* MERGEFORMAT".length();
                if(text.length() > l + 2){
                    text = text.substring(0, text.length() - l).trim();
                }else{
                    return;
                }
            }
            if (text.length() < 3) {
                return;
            }
            String Tip = "";
            int n = text.indexOf("\\o");
            if (n > 0 && text.charAt(n - 1) == ' ') {
                Tip = text.substring(n + 2, text.length()).trim();
                text = text.substring(0, n).trim();
            }
            n = text.indexOf("\\t");
            if (n >= 0) {
                text = text.substring(0, n).trim();
            }
            n = text.indexOf("\\s");
            if (n >= 0) {
                text = text.substring(0, n).trim();
            }
            n = text.indexOf("\\l");
            boolean y = false; // 是否存在书签
            if (n == 0) {
                text = text.substring(2).trim();
                y = true;
            }
            if (text.startsWith("\"")) {
                text = text.substring(1).trim();
            }
            if (text.endsWith("\"")) {
                text = text.substring(0, text.length() - 1).trim();
            }
            int Type = 0;
            if (y) {
                Type = 1;
                n = text.indexOf("\"");
                if (n > 0) {
                    text = text.substring(0, n).trim();
                }
                n = text.indexOf(" ");
                if (n > 0) {
                    text = text.substring(0, n).trim();
                }
                if (text.toUpperCase().startsWith("OLE_LINK")) {
                    this.oleLinks.addElement(text);
                }
            } else {
                if (text.indexOf("mailto:") >= 0) {
                    Type = 3;
                } else {
                    if (text.endsWith("\"")) {
                        text = text.substring(0, text.length() - 1).trim();
                    }
                    String fileHeads = text.toLowerCase();
                    if (fileHeads.startsWith("file:/") || fileHeads.startsWith("file:\\")) {
                        text = text.substring(6);
                    }
                }
            }
            addHyperlinkField(Type, text, Tip);
        } catch (Exception e) {
        	ShapeUtil.logException(e);
        }
    }
    
    /**
     * Closes the innermost link and makes the enclosing one current again, or none when the stack
     * is empty.
     */
    private void popElement() {
        this.autoShapeRef = null;
        int len = this.brushes.size() - 1;
        if (len >= 0) {
            this.brushes.removeElementAt(len);
            this.attrD.removeAt(len);
            len--;
            if (len >= 0) {
                this.autoShapeRef = this.brushes.elementAt(len);
                this.autoShapeValue = this.attrD.get(len);
            }
        }
    }
    
    // 记录 Word 文档 OLE_LINK 链接的位置、名称和更新方式
    private void recordOleLink() {
        // For an instruction naming a Word document with an \a switch: \r gives update type 1, \t
        // or \h type 0, and anything else stops. The name from the last OLE_LINK is recorded with
        // the field's start and current addresses; 'Word.Document "OLE_LINK1" \a \r' records
        // OLE_LINK1 with type 1.
        try {
            int oleNameIndex = 0;
            int n = 0;
            String instrText = curState.instruction;
            if (instrText.toLowerCase().indexOf("word.document") < 0) {
                return;
            }
            n = instrText.lastIndexOf("\\a");
            if (n < 0) {
                return;
            }
            String text1 = instrText.substring(0, n).trim();
            String text2 = instrText.substring(n).trim().toLowerCase();
            int updeatType;
            if (text2.indexOf("\\r") >= 0) {
                updeatType = 1;
            } else {
                if (text2.indexOf("\\t") >= 0 || text2.indexOf("\\h") >= 0) {
                    updeatType = 0;
                } else {
                    return;
                }
            }
            oleNameIndex = text1.toUpperCase().lastIndexOf("OLE_LINK");
            if (oleNameIndex <= -1) {
                return;
            }
            text1 = text1.substring(oleNameIndex);
            if (text1.endsWith("\"")) {
                text1 = text1.substring(0, text1.length() - 1);
            }
            this.keyOffsets.add(Long.valueOf(curState.startPos));
            this.endOffsets.add(Long.valueOf(baseOffset2));
            this.bookmarkLabels.add(text1);
            this.attrE.add(-1);
            this.attrF.add(updeatType);
        } catch (Exception ex) {
        	ShapeUtil.logException(ex);
        }
    }
    private int nestedLevel;                  // > 0 while writing into nestedRecord
    private DoorsRecord nestedRecord;
    private Vector<CellRange> currentCells;
    private int nestedIndex = 251;
    private Vector<Element> peerRefs = new Vector<>();

    /**
     * 重建书签链接关联。
     * 将链接标签与同名书签配对，在书签范围内创建链接。
     */
    private void applyBookmarks() {
        // Pairs each recorded OLE link with the bookmark of the same name (case-insensitive, last
        // match wins) and asks the link handler to create a link pair between the bookmark range
        // and the field range. Pairs with a missing or empty bookmark range or an empty field
        // range are skipped; nothing happens when the record lists differ in length.
        try {
            int numBookmarks = bookmarkLabels.size();
            if (numBookmarks != keyOffsets.size() || numBookmarks != endOffsets.size()
                    || numBookmarks != attrF.size()) {
                return;
            }

            String bookmarkId = null;
            LinkRangeHandler linkHandler = (LinkRangeHandler) document.getHandler(1);

            for (int i = 0; i < numBookmarks; i++) {
                String targetName = bookmarkLabels.elementAt(i);
                int nameCount = bookmarkNames.size();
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

                    if (rangeStart <= -1L || rangeStart >= rangeEnd) {
                        continue;
                    }

                    long linkStart = keyOffsets.elementAt(i);
                    long linkEnd = endOffsets.elementAt(i);
                    int displayLen = attrE.get(i);
                    int hintLen = attrF.get(i);

                    if (linkStart >= linkEnd || linkStart < 0L) {
                        continue;
                    }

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
        // For runs "MACROBUTTON ", "Go ", "Click here" the macro name "Go" ends at index 14 and
        // the text after it is collected from the following runs, giving a CUSTOM field '{CUSTOM
        // "Click here" \* MERGEFORMAT|Click here}' whose result takes the last contributing run's
        // attributes. A leading \* MERGEFORMAT is cut from each piece.
        try {
            int segCount = curState.runTexts.size();
            if (segCount > 0) {
                String allSegs = "";
                for (int i = 0; i < segCount; i++) {
                    String seg = curState.runTexts.elementAt(i);
                    allSegs = allSegs + seg;
                }

                String upper = allSegs.toUpperCase();
                int macroIdx = upper.indexOf("MACROBUTTON");
                if (macroIdx >= 0) {
                    // 11 is the length of "MACROBUTTON"; labelEnd ends up one past the macro name.
                    int afterMacro = macroIdx + 11;
                    String afterStr = allSegs.substring(afterMacro);
                    int leadingSpaces = 0;
                    if (afterStr.length() > 0) {
                        while (afterStr.charAt(leadingSpaces) == ' '
                                && ++leadingSpaces < afterStr.length()) {
                            // skip leading spaces
                        }
                    }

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
                        String seg = curState.runTexts.elementAt(i);
                        pos += seg.length();
                        if (pos <= labelEnd) {
                            continue;
                        }

                        if (firstVisible) {
                            int segLen = seg.length();
                            String candidate = seg.substring(
                                    segLen - (pos - labelEnd));
                            int offset = 0;
                            while (candidate.charAt(offset) == ' ') {
                                offset++;
                                if (offset >= pos - labelEnd) {
                                    break;
                                }
                            }

                            candidate = candidate.substring(offset).trim();
                            if (candidate.toUpperCase().startsWith("\\* MERGEFORMAT")) {
                                candidate = candidate.substring(14).trim();
                            }
                            if (candidate.length() > 0) {
                                instrAttrs = curState.runAttrs.elementAt(i);
                                buf.append(candidate);
                            }
                            firstVisible = false;
                        } else {
                            String candidate = seg;
                            if (candidate.toUpperCase().startsWith("\\* MERGEFORMAT")) {
                                candidate = candidate.substring(14).trim();
                            }
                            if (candidate.length() > 0) {
                                instrAttrs = curState.runAttrs.elementAt(i);
                                buf.append(candidate);
                            }
                        }
                    }

                    if (buf.length() > 0 && instrAttrs != null) {
                        SimpleAttributeSet savedAttrs = cursor.copy();

                        // The closing field's state is reused as a new code-126 field: start
                        // brace, instruction, separator, result and end brace.
                        curState.stage = 19;
                        curState.startPos = baseOffset2;
                        curState.code = 126;
                        openElement(0);

                        cursor = savedAttrs.copy();
                        markAsField(cursor, 0);

                        String instr = "CUSTOM \"" + buf.toString() + "\" \\* MERGEFORMAT";
                        appendText(cursor, instr);

                        curState.stage = 20;
                        curState.separatorPos = baseOffset2;
                        cursor = savedAttrs.copy();
                        openElement(1);

                        markAsField(instrAttrs, 1);

                        appendText(instrAttrs, buf.toString());

                        curState.endPos = baseOffset2;
                        cursor = savedAttrs.copy();
                        openElement(2);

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
            // docType 1 opens a table sheet, other values a sheet by name. The sink receives body
            // rows and header, footer and note paragraphs; docAttributes holds the pools for
            // links, fields, shapes, comments and tables.
            sink = (docType == 1)
                    ? DocumentRegistry.openTableSheet(basePath)
                    : DocumentRegistry.openSheetByName(basePath);
            docAttributes = sink.getAuxSheet(); // choice: the aux record: styles 50, lists 52/53, shapes 49/65, tables 89 are read from doc.getAuxSheet() (first-commit WPDocument:201)
            sink.setAutoUpdate(false);
            docAttributes.setAutoUpdate(false);
            docContext = (docModel = sink.getOwner()).getRecordCache();
            document = (WPDocument) ContentTypeUtil.getManager().getDocument(sink, -1);
            ContentTypeUtil.getManager().registerdocSheetForWP(document, sink);
            attrManager = (AttributeStyleManager) document.getAttributeStyleManager();
            builder = new StyleParser2(this);
            builder.resetCompatSettings(); // choice: the parser's one set-up step, uncalled otherwise: the compatibility defaults that parseCompat then turns on (see its comment)
            fileHandler = new FileContext();
            fileHandler.bindStream(docContext); // choice: as FieldCodeConverter, the AttributeTable binding
            // Reading starts in the body story.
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
            AttributeTextBuilder.initDefaultStyles(document); // choice: initialising the document is setting up its default styles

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
                        builder.parseSettings(child); // choice: WordML docPr read as the document settings
                    } else if ("body".equals(name)) {
                        importChildren(child); // choice: parseBody is importChildren (reads the child elements of the body)
                    }
                }
            }
            if (builder.formsProtected && builder.formProtected) {
                builder.settings.setInt388(4); // choice: -388 is the document protection mode (StyleParser2 documentProtection); 4 = section protect (UofConstants.protectionModes), forms protection with an unprotected section (formProt)
            }

            // 将文档属性注册到属性池
            int attrID = attrManager.addAttrToPool(builder.settings.toArray(),
                    268435467);
            // The document settings are pooled and their id stored at (1, 0) of the sink.
            sink.setValue(1, 0, ConstantPool.internInteger(attrID));
            document.setAttrsID(attrID);
            if (builder.hasRevisions) { // choice: the revision flag createRevision sets, as FieldCodeConverter:5242 tests fieldAccess.revisionFound before the same setDocFC
                SimpleAttributeSet docAs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                attrManager.setDocFC(docAs, true);
                document.setDocAttributes(docAs);
            }

            // 若尚未分配任何块则写入默认首段
            if (pendingEnd == 111) {
                // An empty body still gets one paragraph.
                beginDocument();
            }
            // The last section is closed first so sectionIndex counts every section for the header
            // and footer passes; then the note, comment and frame stories are written, then fonts,
            // styles and cleanup, and bookmark positions are taken before textBuffer is applied.
            flushPendingText();
            builder.sectionsParsed = false;
            flushShapeLayers();
            emitHeaderTable();
            emitFooterTable(); // choice: the footer pass that mirrors emitHeaderTable, as the FieldCodeConverter twin runs applyFooterFormats right after applyHeaderFormats
            if (baseOffset > 0) emitHeaders();
            if (footnoteCount > 0) emitFooters();
            if (commentCount > 0) emitComments();
            if (endnoteCount > 0) emitNotes();
            builder.registerFonts(); // choice: the used-font step before the default styles, as in WriterParser; finishStyles already ran in parseStyles
            builder.finishDefaultStyles(); // choice: the end-of-document step that writes the defined and used style lists (50/1 only complete once the body is read), as the twin FieldCodeConverter:5288 ends with StyleParser.applyDefaultStyles; finishDefaultStyles is otherwise uncalled
            CellUtil.removeUnusedCellsAndAdjust(docAttributes, document, builder.listLevelUsed, flagArray);
            Vector<Bookmark> bookmarks = buildBookmarks();
            textBuffer.apply(docAttributes);
            CellUtil.sortAndLinkElements(pendingElems, document);
            if (bookmarks != null && bookmarks.size() > 0) {
                CellUtil.sortBookmarks(bookmarks, document, docAttributes);
            }
            applyBookmarks();
            ShapeUtil.applyTextFlags(docAttributes);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        } finally {
            // release runs even after an error, so the reader cannot serve a second document;
            // docModel is returned either way, possibly partly filled.
            release();
        }
        return docModel;
    }

    /**
     * 创建只含一个换行符的段落内容。
     */
    protected ShapeSnapshot createEmptyParagraph(SimpleAttributeSet attrs) {
        // The paragraph uses style 0 and holds one '\n' run with the given attributes; the caller
        // advances the address itself.
        ShapeSnapshot snapshot = new ShapeSnapshot();
        attrManager.setBasedStyle(snapshot.primaryModel, 0);
        snapshot.stringList.add(String.valueOf('\n'));
        snapshot.modelList.add(attrs);
        snapshot.counter = 1;
        return snapshot;
    }

    /**
     * 按当前块类型为下一个块分配地址，并重置段落内容。
     */
    protected void allocateBlock() { // choice: allocateAddress was writeCellText (the only long (DoorsRecord, int, long) writer here, otherwise unused)
        if (depth > 0) { // choice: piece 9's nestedLevel/nestedRecord/nestedIndex (251) are never set; they sit in the slots of the table piece's depth/attrStore/colCount (251), and importCell places a cell only when this pass has raised colCount (twin FieldCodeConverter.advanceOffset: tableDepth/sheetRecord/defaultSize)
            // Inside a table the paragraph becomes row colCount of the table record, written at
            // the running address of the current story.
            long address;
            if (fromEnd) {
                address = writeCellText(attrStore, colCount, altBaseOffset);
                altBaseOffset = address;
            } else {
                address = writeCellText(attrStore, colCount, cursorBase);
                cursorBase = address;
            }
            baseOffset2 = address;
            colCount++;
        } else {
            // Outside tables the body, header, footer and note stories write to the sink at
            // pendingEnd from altBaseOffset; comments and frames write to docAttributes at
            // bucketCount from cursorBase.
            switch (blockType) {
                case 0:
                case 1:
                case 2:
                case 4:
                case 7:
                    baseOffset2 = altBaseOffset = writeCellText(sink, pendingEnd, altBaseOffset);
                    pendingEnd++;
                    break;
                case 3:
                    // 批注块开头插入批注前缀和隐藏标记
                    if (commentPending) {
                        // Both runs go in at index 0, mark first, so the paragraph reads prefix,
                        // hidden comment mark, then the content.
                        commentPending = false;
                        formatState.stringList.insertElementAt(ExportConstants.COMMENT_MARK, 0);
                        formatState.counter++;
                        SimpleAttributeSet hiddenAttrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                        attrManager.setCommentHidden(hiddenAttrs, true);
                        formatState.modelList.insertElementAt(hiddenAttrs, 0);
                        formatState.stringList.insertElementAt(commentPrefix, 0);
                        formatState.counter++;
                        SimpleAttributeSet prefixAttrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                        attrManager.setBasedStyle(prefixAttrs, attrManager.getStyleIndexByID(106));
                        formatState.modelList.insertElementAt(prefixAttrs, 0);
                    }
                    baseOffset2 = cursorBase = writeCellText(docAttributes, bucketCount, cursorBase);
                    bucketCount++;
                    break;
                case 5:
                    baseOffset2 = cursorBase = writeCellText(docAttributes, bucketCount, cursorBase);
                    bucketCount++;
                    break;
                default:
                    break;
            }
        }
        // The buffer is emptied for the next paragraph.
        formatState.reset();
    }

    /**
     * Moves the running addresses to the start of a story's band: body 0, header table 2^60 (2),
     * footer table 2 * 2^60 (7), 3 * 2^60 (1) and 4 * 2^60 (4). Stories 1 and 4 also start a new
     * row group at pendingEnd and return early; comments and frames (3, 5) continue at cursorBase;
     * unknown values change nothing.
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

    /**
     * Queues a frame and its element for emitNotes.
     */
    public void addFrame(ShapeObject frame, Element element) {
        frames.addElement(frame);
        frameElements.addElement(element);
        endnoteCount++;
    }

    /**
     * Copies the page size and margins from the file context, only when a page width was read.
     */
    public void applyPageSetup(PageSettings settings) {
        int pageWidth = fileHandler.getPageWidth();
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

    protected void appendText(SimpleAttributeSet attrs, String text) {
        // Content of a merged-away cell is dropped.
        if (suppressed) {
            return;
        }
        applyAutoshape(attrs); // choice: the two attribute passes of appendText are applyAutoshape and writeRevisions
        writeRevisions(attrs);
        FormatInfo anchorInfo = this.anchorInfo;
        // While a ruby is being collected, text goes to it instead of the buffer.
        if (anchorInfo != null && anchorInfo.kind != -1) {
            appendText2(attrs, text);
            return;
        }
        // The attribute object is stored, not copied, so later changes to it still affect this
        // run.
        formatState.modelList.addElement(attrs);
        formatState.stringList.addElement(text);
        formatState.counter++;
        // Each run also records the current fit-text id for adjustTextWidths.
        baseOffset2 += (long) text.length();
        formatState.bookmarks.add(builder.fitTextId); // choice: one fit-text id per buffered run, as the FieldCodeConverter twin appendRun stores fieldAccess.fitTextId; the fit-text pass (:808) reads bookmarks run by run
    }

    /**
     * Writes a single paragraph mark with style 0 as the first body paragraph.
     */
    protected void beginDocument() {
        attrManager.setBasedStyle(formatState.primaryModel, 0);
        appendText(cursor.copy(), ExportConstants.PARAGRAPH_MARK);
        allocateBlock();
    }

    /**
     * 释放本 reader 持有的对象。
     * 在 readDocument() 的 finally 中调用。
     */
    public void release() {
        // Clears and drops the reader's state; the fields are null afterwards.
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
            formatState.release();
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
        if (intStack != null) {
            intStack.clear();
            intStack = null;
        }
        if (endnoteIds != null) {
            endnoteIds.clear();
            endnoteIds = null;
        }
        if (footerTimes != null) {
            footerTimes.clear();
            footerTimes = null;
        }
        if (endnoteRefs != null) {
            endnoteRefs.clear();
            endnoteRefs = null;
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
            fileHandler.reset(); // choice: FileContext.reset clears and drops all its tables, the release job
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
