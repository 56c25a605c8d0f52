package emo.fc.d.charfmt;

import emo.fc.util.ExceptionLogger;

import emo.book.model.TableCursor;
import emo.fc.d.writer.DocumentWriter;
import emo.book.model.Workbook;
import emo.i.build.DataStream;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
import emo.editor.control.EditableObject;
import emo.commonkit.link.FileLink;
import app.doors.AttributeTable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.doors.settings.AppSettings;
import emo.fc.compound.CompoundFileWriter;
import emo.fc.compound.DirEntry;
import emo.fc.compound.VbaExtractor;
import emo.fc.convert.DrawingWriter;
import emo.fc.convert.ObjectEmbedder;
import emo.fc.convert.ShapeUtil;
import emo.crypt.CipherBase;
import emo.crypt.OfficeCrypto;
import emo.crypt.RandomBytes;
import emo.crypt.Rc4Engine;
import emo.crypt.Sha1Cipher;
import emo.crypt.StandardCipher;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.table.zoom.ZoomData2;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.Vector;
import emo.i.build.DataStream; // was emo.api.data.DataBlock: the anchor and picture data writeRecordGroup writes are the DrawingWriter's DataStreams (getFirstStream/getSecondStream/getPicStream)
import emo.book.model.SheetView;
import emo.drawing.shape.ShapeObject;
import emo.style.IntArrayList;
import emo.style.PictureObject; // was emo.base.PropertyMap: the content of a fill-style-75 shape is a PictureObject (RecordParser:4055 and ShapeUtil.createShapeObject make the picture shape as new ShapeObject(record, picture, 75, null, null))
import emo.fc.convert.DrawingWriter; // was emo.fc.convert.RecordGroup: the one group writeRecordGroup is handed is the DrawingWriter (write() passes this.dataWriter)
import emo.fc.para.CellUtil;
import emo.drawing.shape.ShapeObject; // was emo.graphics.model.DrawShape: the drawing shape made in createDrawingObject is a ShapeObject (same constructor form)
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import app.wp.control.TextObject;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.WPModelUtil;
import emo.wp.model.WpTextUtils;
import java.io.IOException;
import emo.chart.control.ApplicationUtil;
import emo.doors.config.DoorsConfig;
import emo.fc.compound.DirectoryEntry;
import emo.fc.compound.DirectoryEntry; // the entry type is set on the DirectoryEntry itself, as ObjectEmbedder does
import emo.fc.biff.StringEncoder;
import emo.fc.convert.SoundExContext;
import emo.fc.para.FileUtil2;
import emo.i.build.BuildStore;
import emo.api.chart.ChartElement;
import emo.book.model.SheetObject;
import emo.book.model.SheetViewport;
import emo.i.view.ShapeView;
import emo.style.PictureObject;
import emo.commonkit.ImageFileHelper;
import emo.commonkit.ZlibFileCodec;
import emo.commonkit.media.PlayableMedia;
import emo.doc.attr.constants.ClassIdConstants;
import emo.form.control.FormControl;
import emo.main.MainControl;
import app.wp.control.ProtectionUtil;
import emo.ss.embed.EmbedTable;
import emo.system.link.paste.PasteLinkUtil;
import emo.wp.model.AttributeTextBuilder;
import emo.commonkit.font.FontNameUtil;
import java.io.File;
import java.text.Bidi;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.image.PictureUtil;
import emo.editor.control.SolidObjectEditor;
import emo.simpletext.edit.TextRun;
import emo.system.StoragePaths;
import emo.book.model.CellAttribute;
import app.table.model.TableModel;
import app.doors.CellRange;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ParagraphElement;
import emo.i.i.layout.ViewBounds;
import emo.fc.convert.ChartGroupShape;
import emo.interfacekit.table.TableUtils2;
import java.util.HashMap;
import emo.fc.html.StyleParser;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.doors.config.DocumentOptions;
import java.util.Enumeration;
import emo.fc.table.TableCheck;
import emo.commonkit.FileFormatUtil;
import app.table.action.EditorControl;
import app.doors.AttributeTable2;
import emo.doors.settings.PropertyWriter;
import emo.format.crypto.ooxml.EncryptionVerifier;
import app.doors.DocumentRegistry;
import emo.fc.compound.SummaryInfoWriter;
import emo.system.ErrorLog;
import emo.ole.storage.clsid.ClassIds;
import emo.simpletext.control.ContentTypeUtil;
import emo.wp.pastelink.LinkRangeHandler;
import emo.style.IntArrayList; // the int list that alignRowSpans reads (was emo.base.IntArrayStream)

public class TableWriter implements BuildStore {

    private Vector<IntArrayList> blocks;

    private IntArrayList currentRow;
    private int elementCount;
    private boolean started;
    private int depth;
    private AttributeSet2 currentLine;

    private int flags;
    private int baseOffset;

    private boolean hasRange;

    private Hashtable<Long, TextSegment> elementCache;
    private Vector<Long> elementOffsets;
    private IntArrayList fieldTypes;
    private IntArrayList endMarker;
    private int pendingCount;

    private int rowIndex;
    private Hashtable<Long, Boolean> flagMap;
    private SheetOptions currentField;
    private Vector<SheetOptions> fieldStack;

    private Vector<Long> offsetList;

    private IntArrayList headerBlock;
    private IntArrayList footerBlock;
    private IntArrayList lengthStream;
    private IntArrayList markerStream;

    DrawingWriter dataWriter;

    private Vector<Long> pendingIds;
    private Vector<Long> bookmarkIds;
    private Vector<String> bookmarkNames;
    private IntArrayList lastMarker;
    private Hashtable<Long, Long> idMap;
    private Vector<Long> freeIds;
    private boolean firstRowInRange;

    private char[] charBuffer;

    private boolean flagB;
    private EditableObject[] shapes;
    private Vector<String> names;
    private boolean flagC;
    private long[] startOffsets;
    private int[] intArray1;
    private boolean[] boolArray1;
    private long[] endOffsets;
    private boolean[] boolArray2;
    private int countA;
    private int countB;
    private IntArrayList markerBlock;
    private int[] counts;

    private int[] heightArray;

    private boolean flagD;
    private int count;
    private int indexB;
    private boolean[] boolArray3;
    private Vector<Long> changedIds;
    private IntArrayList indexStream;
    private IntArrayList flagStream;
    private boolean fieldsActive;
    private long[] bookmarkStarts;
    private long[] bookmarkEnds;
    private String[] bookmarkNames2;
    private boolean[] boolArray4;
    private boolean[] boolArray5;
    private Vector<Long> bookmarkStartList;
    private Vector<Long> bookmarkEndList;
    private Vector<String> bookmarkNameList;
    private Vector<Long> idsD;
    private Vector<Long> endKeys;
    private Vector<String> pictureBulletNames;
    private byte[] bytesA;
    private byte[] bytesB;
    private boolean flagF;

    private boolean flagG;
    private String documentPath;
    private DataStream auxHandlerA;
    private DataStream auxHandlerB;
    private DataStream auxHandlerC;

    private Vector<Long> idsF;
    private Vector<Long> columnIds;
    private int indexC;
    private Vector<Paragraph> footNotes;
    private Vector<Paragraph> endNotes;

    private int countC;
    private int countD;
    private short[] charIdxA;
    private short[] charIdxB;
    private int[] footNoteRefs;
    private int[] endNoteRefs;
    private int[] headerOff;
    private int[] framePositions;
    private IntHashtable2 attrWriter;
    private String[] fontNames;
    private Paragraph mainAttrs;
    private Paragraph baseAttrs;
    private boolean atLast;
    private boolean collectingNotes;

    private boolean atBlockEnd;
    private Paragraph anchorNode;
    private boolean flagK;
    private int indexE;
    private Vector<char[]> charArrays;
    private int blockCount;
    private int shapeIndex;
    private Vector<EditableObject> bookmarks;

    private Vector<EditableObject> altFields;
    private ArrayList<Long> arrayListA;

    private IntArrayList bookmarkMap;

    private ArrayList<Long> altPositions;

    private IntArrayList altBlocks;

    private int[] fieldPosA;

    private IntArrayList blockBuilder;

    private int[] fieldPosB;

    private boolean backFlag;

    private int maxSize = 0x100000;

    private boolean flagN;

    private boolean busy;

    private int[] autoshapeIds;
    private int autoshapeCount;
    private int counterB;
    private int counterC;

    private DataStream txtStream;
    private DataStream hfcStream;

    private int footNoteIndex;

    private int headerCapacity;

    private int endNoteIndex;

    protected DoorsDocument context;

    private int countG;

    private long[][] cellBounds;

    /**
     * Six running cell totals for the row being written. Slot 5 carries over into the next row.
     */
    private int[] cellCounts = new int[6];

    private int cellRowCount = 1;

    private CompoundFileWriter compoundFile;
    private boolean writingRange;

    private int[] countArray;
    private int rowCount;
    private boolean busyFlag;
    private byte[] bytesC;
    private VbaExtractor vbaExtractor;

    private ObjectEmbedder fcs;

    private long lastFlag = -1;

    /**
     * The default of 1 selects the RC4 branch of writeEncryptionHeader.
     */
    private int codePage = 1;
    private String codePageName;

    protected DoorsRecord documentModel;

    protected int nestingLevel;

    protected boolean encrypted;

    protected AttributeTable context2;

    protected Calendar calendar;

    protected int[] heightTable;

    private String docTitle;
    private String label;

    private WPDocument document;
    private DoorsRecord cells;
    private Workbook docProps;
    private AttributeStyleManager fieldModel;
    private STWord eWord;
    private TableCursor libSet;
    private DataStream auxHandlerF;
    private DataStream auxHandlerG;

    private BinaryWriter textWriter;
    private BinaryRecordWriter binaryWriter;
    private RecordWriter buffer;
    private CharFormatEncoder layoutState;

    private DirEntry cursorListA;
    private DirEntry chunkWriter;

    private Hashtable<Integer, Vector<IntArrayList>> elementMap = new Hashtable<>();

    private Vector<Integer> levels = new Vector<>(3);
    private Vector<String> pictureNames = new Vector<>();

    /**
     * Writes one record of six running totals per row. Each total is the previous one plus the
     * length of one cell. Row r uses odd-list entries 3r, 3r+1, 3r+2 and even-list entries 3r,
     * 3r+1, 3r+2, in the slot order odd 3r, odd 3r+1, even 3r, even 3r+1, odd 3r+2, even 3r+2. For
     * example, with no earlier rows, if slot 0 measures 4, slot 2 measures 2 and the rest measure
     * 0, the record is 5,5,8,8,8,8.
     */
    private void writeTableCells() {
        int startOff = binaryWriter.position();
        int textOff = textWriter.getPosition();
        cellBounds = new long[2][6];
        Object[] oddCells = cells.getRow(102);
        Object[] evenCells = cells.getRow(103);
        for (int r = 0; r < cellRowCount; ++r) {
            int rows = r * 3;
            int cellLength = 0;
            Object cell0;
            int nextLength;
            if (rows < oddCells.length) {
                if ((cell0 = oddCells[rows]) != null) {
                    // cellBounds is overwritten on each row, so after the loop it holds only the
                    // last row's bounds for each slot. resetRange must run before measureElement.
                    cellBounds[0][0] = ((ComposeElement) cell0).getStartOffset(document);
                    cellBounds[1][0] = ((ComposeElement) cell0).getEndOffset(document);
                    resetRange(cellBounds[0][0], cellBounds[1][0]); // filters the copy collectFieldsInRange keeps of band 1<<60..3<<60 (changedIds/indexStream/flagStream)
                    cellLength = measureElement((ComposeElement) cell0, 102, rows);
                    // A non-empty cell counts one more than its measured length, matching the
                    // extra flushRun call. An empty cell adds nothing and triggers no flush.
                    if (cellLength != 0) {
                        cellLength++;
                        writeFieldTerminator();
                    }
                } else {
                    cellLength = 0;
                }
                // When countG is 2 after the first cell, one extra run is flushed and countG
                // becomes 3. The correction further down checks for both 2 and 3.
                if (countG == 2) {
                    writeFieldTerminator();
                    countG++;
                }
            } else {
                cellLength = 0;
            }
            // Slot 0 builds on the previous row's slot 5 total, so the totals keep growing across
            // rows rather than restarting.
            cellCounts[0] = cellLength + cellCounts[5];
            cellLength = 0;
            Object cell1;
            if (rows + 1 < oddCells.length && (cell1 = oddCells[rows + 1]) != null) {
                cellBounds[0][1] = ((ComposeElement) cell1).getStartOffset(document);
                cellBounds[1][1] = ((ComposeElement) cell1).getEndOffset(document);
                resetRange(cellBounds[0][1], cellBounds[1][1]);
                nextLength = measureElement((ComposeElement) cell1, 102, rows + 1);
                if (nextLength != 0) {
                    nextLength++;
                    writeFieldTerminator();
                }
                // Slot 1 is the only slot that still takes a run and one unit when empty, and only
                // if countG is not 0.
                if (nextLength == 0 && countG != 0) {
                    nextLength++;
                    writeFieldTerminator();
                }
                cellLength = nextLength;
            }
            cellCounts[1] = cellLength + cellCounts[0];
            nextLength = 0;
            Object cell2;
            if (rows < evenCells.length && (cell2 = evenCells[rows]) != null) {
                cellBounds[0][2] = ((ComposeElement) cell2).getStartOffset(document);
                cellBounds[1][2] = ((ComposeElement) cell2).getEndOffset(document);
                resetRange(cellBounds[0][2], cellBounds[1][2]);
                nextLength = measureElement((ComposeElement) cell2, 103, rows);
                if (nextLength != 0) {
                    nextLength++;
                    writeFieldTerminator();
                }
            }
            cellCounts[2] = nextLength + cellCounts[1];
            nextLength = 0;
            Object cell3;
            if (rows + 1 < evenCells.length && (cell3 = evenCells[rows + 1]) != null) {
                cellBounds[0][3] = ((ComposeElement) cell3).getStartOffset(document);
                cellBounds[1][3] = ((ComposeElement) cell3).getEndOffset(document);
                resetRange(cellBounds[0][3], cellBounds[1][3]);
                nextLength = measureElement((ComposeElement) cell3, 103, rows + 1);
                if (nextLength != 0) {
                    nextLength++;
                    writeFieldTerminator();
                }
            }
            cellCounts[3] = nextLength + cellCounts[2];
            nextLength = 0;
            Object cell4;
            if (rows + 2 < oddCells.length && (cell4 = oddCells[rows + 2]) != null) {
                cellBounds[0][4] = ((ComposeElement) cell4).getStartOffset(document);
                cellBounds[1][4] = ((ComposeElement) cell4).getEndOffset(document);
                resetRange(cellBounds[0][4], cellBounds[1][4]);
                nextLength = measureElement((ComposeElement) cell4, 102, rows + 2);
                if (nextLength != 0) {
                    nextLength++;
                    writeFieldTerminator();
                }
            }
            cellCounts[4] = nextLength + cellCounts[3];
            nextLength = 0;
            Object cell5;
            if (rows + 2 < evenCells.length && (cell5 = evenCells[rows + 2]) != null) {
                cellBounds[0][5] = ((ComposeElement) cell5).getStartOffset(document);
                cellBounds[1][5] = ((ComposeElement) cell5).getEndOffset(document);
                resetRange(cellBounds[0][5], cellBounds[1][5]);
                nextLength = measureElement((ComposeElement) cell5, 103, rows + 2);
                if (nextLength != 0) {
                    nextLength++;
                    writeFieldTerminator();
                }
            }
            cellCounts[5] = nextLength + cellCounts[4];
            // textOff is taken once before the loop, so each row adds the text written since the
            // start of the table, not just this row's text.
            int textTotal = indexE += textWriter.getPosition() - textOff;
            // Only the first row writes the seven leading zero ints. If exactly two characters
            // were written so far, it also flushes another run and shifts slots 1..5, but not slot
            // 0, up by one.
            if (r == 0) {
                if (textTotal == 2) {
                    writeFieldTerminator();
                    indexE += 2;
                    for (int x = 1; x < 6; ++x) {
                        cellCounts[x]++;
                    }
                }
                binaryWriter.writeInts(new int[7]);
            }
            // Takes back the one-unit adjustment from slots 1..5 when countG was set and indexE
            // has not reached 4.
            if (indexE != 4 && (countG == 2 || countG == 3)) {
                for (int x = 1; x < 6; ++x) {
                    cellCounts[x]--;
                }
            }
            for (int i = 0; i < 6; ++i) {
                binaryWriter.writeLongAt(cellCounts[i]);
            }
            // countG is per row and must be cleared before the next row's cells are measured.
            countG = 0;
        }
        // The closing total of the last slot 5 plus 3 is written only if any text was produced.
        // Only then are the table's start offset and byte length stored at 242 and 246.
        if (indexE > 0) {
            writeFieldTerminator();
            indexE += 2;
            binaryWriter.writeLongAt(cellCounts[5] + 3);
            textWriter.writeIntAt(242, startOff);
            textWriter.writeIntAt(246, binaryWriter.position() - startOff);
        }
    }

    private void writePageViewZoom() {
        ZoomData2 pageZoom = fieldModel.getPageViewZoom(document);
        if (pageZoom != null) {
            byte pageMode = pageZoom.getZoomMode();
            int outlineMode = 0;
            // Maps fit mode 1→2, 2→3 and 3→1. Any other mode gives outline mode 0.
            switch (pageMode) {
                case 1:
                    outlineMode = 2;
                    break;
                case 2:
                    outlineMode = 3;
                    break;
                case 3:
                    outlineMode = 1;
            }
            binaryWriter.setLayoutMode(fieldModel.getDocViewType(document), (float) pageZoom.getPercent(), outlineMode);
        } else {
            // With no page zoom, view type 0, 100% zoom and outline mode 2 are used.
            binaryWriter.setLayoutMode(0, 100.0F, 2);
        }

    }

    /**
     * Collects indices of type-52 entries whose parent is -1 or missing, keyed by id in a TreeMap.
     * This makes countArray list them in ascending id order; for a duplicate id, the later index
     * wins. heightTable[i] holds the 1-based position among non-null entries, and null entries
     * stay 0.
     */
    private void buildRowIndex() {
        try {
            int eleCount = documentModel.rowLength(52);
            if (eleCount == 0) {
                return;
            }
            TreeMap map = new TreeMap();
            heightTable = new int[eleCount];
            rowCount = 0;
            for (int i = 0; i < eleCount; ++i) {
                RangeStyle rowFormat = (RangeStyle) documentModel.getEntry(52, i);
                if (rowFormat == null) {
                    continue;
                }
                int firstRow = rowFormat.getIndex();
                if (firstRow == -1
                        || documentModel.getEntry(52, firstRow) == null) {
                    map.put(new Long(rowFormat.getStart()), new Integer(i));
                }
                heightTable[i] = ++rowCount;
            }
            Object[] values = map.values().toArray();
            int length = values.length;
            countArray = new int[length];
            for (int j = 0; j < length; ++j) {
                countArray[j] = (Integer) values[j];
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Both countArray and a nonzero rowCount are required. Descriptors must be written before cell
     * properties, since each records its own offset from the current position.
     */
    private void writeRowsBlock() {
        if (countArray == null || rowCount == 0) {
            return;
        }
        int tablesOff = binaryWriter.writeZeroCells(countArray.length)[0]; // choice: [0] is the start offset, [1] the length written
        textWriter.writeIntAt(882, tablesOff);
        writeRowDescriptors();
        writeCellProperties();
    }

    /**
     * Writes rowCount and then four ints for each non-null entry: its id, or its parent's id if it
     * has a parent, then 0, 0 and a flag. The flag is 0 with no parent or a missing parent, 1 when
     * the parent is simple, and 9 otherwise.
     */
    private void writeCellProperties() {
        int startOffset = binaryWriter.position();
        binaryWriter.seekTo(startOffset);
        binaryWriter.writeIntAt(rowCount); // choice: the list tables go through the BinaryRecordWriter member whose first-commit body writes 4 bytes (writeIntAt = skip; writeIntAtPos = seek writes 2, the size writeRunRecord's xst chars and marker use): MS-DOC PlfLfo lfoMac 4, LFO 16 bytes (lsid 4, unused1 4, unused2 4, clfolvl in the low byte of the last 4), LFOData cp 4, LFOLVL iStartAt 4 and flags 4 (iLvl | fStartAt 16 | fFormatting 32), LSTF lsid 4 and tplc 4 (28 bytes), as BorderPool.loadStyles/readStyleTable read them; the table stream's PlcFld and drawing group use available() for the position (getPosition reads 2 bytes) and skip for the 4-byte CPs (writeInt writes 1 byte); the FTXBXS copies and the read-only flag byte seek with setFlags (seek writes 2 bytes)
        for (int i = 0; i < heightTable.length; ++i) {
            byte flg = 9;
            RangeStyle rw = (RangeStyle) documentModel.getEntry(52, i);
            if (rw != null) {
                int h = rw.getStart();
                if (rw.getIndex() != -1) {
                    RangeStyle rwMaster = (RangeStyle) documentModel
                            .getEntry(52, rw.getIndex());
                    if (rwMaster != null) {
                        h = rwMaster.getStart();
                        if (rwMaster.isTabbed()) { // choice: 1 level vs 9, the LSTF fSimpleList bit
                            flg = 1;
                        }
                    } else {
                        flg = 0;
                    }
                } else {
                    flg = 0;
                }
                binaryWriter.writeIntAt(h);
                binaryWriter.writeIntAt(0);
                binaryWriter.writeIntAt(0);
                binaryWriter.writeIntAt(flg);
            }
        }
        // Second pass: every non-null entry writes -1. Only entries with an existing parent then
        // write level records, 1 or 9 depending on whether the parent is simple.
        for (int i = 0; i < heightTable.length; ++i) {
            RangeStyle rw = (RangeStyle) documentModel.getEntry(52, i);
            if (rw == null) {

                continue;
            }
            binaryWriter.writeIntAt(-1);
            int id = rw.getIndex();
            if (id == -1) {
                continue;
            }
            RangeStyle off = (RangeStyle) documentModel.getEntry(52, id);
            if (off == null) {
                continue;
            }
            byte scnt = (byte) (off.isTabbed() ? 1 : 9); // choice: 1 level vs 9
            for (byte j = 0; j < scnt; ++j) {
                binaryWriter.writeIntAt(0);
                // Each level code is 48+level for entries with a start override and 32+level
                // otherwise.
                if (rw.isCompact()) { // choice: RangeStyle keeps a level start override as its restart flag (StyleParser:2211 startOverride -> setRestart(true); the DOC reader BorderPool:3112 sets it for start-at overrides)
                    binaryWriter.writeIntAt(48 + j);
                } else {
                    binaryWriter.writeIntAt(32 + j);
                }
                TextStyle levelStyle = (TextStyle) documentModel.getEntry(53 + j, i);
                if (levelStyle != null) {
                    writeRunRecord(levelStyle, j);
                } else {
                    // A missing level style falls back to the fixed template bytes, so every level
                    // still writes a record.
                    binaryWriter.writeBytes(DocFormatConstants.docTemplateBytes);
                }
            }
        }
        int textOffset = binaryWriter.position();
        textWriter.setFibPair(746, new int[]{startOffset, textOffset - startOffset});
    }

    /**
     * Writes a 16-bit count, then one descriptor per top-level entry: id, template code, nine
     * 16-bit level ids, a flag byte and a zero. Then comes one level record per level, 1 for
     * simple entries and 9 otherwise.
     */
    private void writeRowDescriptors() {
        int actualCnt = countArray.length;
        if (actualCnt == 0) {
            return;
        }
        int startOffset = binaryWriter.position();
        binaryWriter.seekTo(startOffset);
        binaryWriter.writeInt16(actualCnt);
        for (int i = 0; i < actualCnt; ++i) {
            // countArray holds only indices of non-null entries, so getEntry is expected to return
            // non-null here.
            RangeStyle rowFormat = (RangeStyle) documentModel.getEntry(52, countArray[i]);
            binaryWriter.writeIntAt(rowFormat.getStart());
            binaryWriter.writeIntAt(rowFormat.getEnd()); // choice: the list template id is kept in end, as RtfWriter writeList
            for (int cellIdx = 0; cellIdx < 9; ++cellIdx) {
                TextStyle levelStyle = (TextStyle) documentModel.getEntry(53 + cellIdx, countArray[i]);
                // A level with no style, or a sequence of -1, is written as 4095. Otherwise its
                // sequence is written, replaced by its mapping in pageLines when one exists.
                if (levelStyle != null && levelStyle.getSequence() != -1) {
                    int entryId = levelStyle.getSequence();
                    Integer mappedId = (Integer) layoutState.pageLines.get(entryId);
                    if (mappedId != null) {
                        entryId = mappedId;
                    }
                    binaryWriter.writeInt16(entryId);
                    continue;
                }
                binaryWriter.writeInt16(4095);
            }

            int flags = (rowFormat.isTabbed() ? 1 : 0);

            flags |= rowFormat.isCompact() ? 2 : 0;

            // The cast to byte keeps the low 8 bits. Bit 0 is simple, bit 1 is restart heading,
            // and extra flags occupy bits 2..7; higher extra bits are dropped.
            flags |= rowFormat.getPriority() << 2;
            binaryWriter.writeShortAt((byte) flags);

            binaryWriter.writeShortAt(0);
        }
        int textOffset = binaryWriter.position();
        // The offset and length at 738 are recorded before the level records, so the length covers
        // only the descriptors.
        textWriter.setFibPair(738, new int[]{startOffset, textOffset - startOffset});
        for (int i = 0; i < actualCnt; ++i) {
            RangeStyle rowFormat = (RangeStyle) documentModel.getEntry(52, countArray[i]);
            byte maxCells = (byte) (rowFormat.isTabbed() ? 1 : 9); // choice: 1 level vs 9
            for (byte j = 0; j < maxCells; ++j) {
                TextStyle levelStyle = (TextStyle) documentModel.getEntry(53 + j, countArray[i]);
                if (levelStyle != null) {
                    writeRunRecord(levelStyle, j);
                } else {
                    binaryWriter.writeBytes(DocFormatConstants.docTemplateBytes);
                }
            }
        }
    }

    private void writePictureBullets() {
        int bulletCount = pictureNames.size();
        if (bulletCount > 0) {
            int startOffset = textWriter.getCharPosition(); // choice: bookmark bounds are character positions (the text length written so far), as the other text positions here
            // The text stream is flushed only once per writer, the first time any later write
            // needs it.
            if (!started) {
                textWriter.markStreamFlag(); // choice: the twin inline-picture passage (:2162-2165) marks the FIB fHasPic bit once with markStreamFlag before the first picture char code 1
                started = true;
            }
            for (int i = 0; i < bulletCount; ++i) {
                // The picture id is the buffer position before insertion. Only a successful insert
                // adds a char code 1 and a two-unit paragraph record.
                int pictureId = buffer.position();
                if (dataWriter.insertPicture(documentModel, pictureNames.get(i), pictureId,
                        buffer.getStream())) {
                    int nEntryCount = textWriter.getPosition();
                    textWriter.writeCharCode(1);
                    layoutState.baseCode = pictureId;
                    layoutState.writeParagraphRecord(null, nEntryCount, nEntryCount + 2, 7);
                    // baseCode is reset so that later paragraph records do not carry the picture
                    // id.
                    layoutState.baseCode = 0;
                }
            }
            // The name, start and end are added to three parallel vectors that must stay the same
            // length. The entry is added even when no picture was inserted.
            pictureBulletNames.addElement("_PictureBullets");
            startKeys.addElement((long) startOffset); // choice: idsD is the start list collectNames fills as startKeys (initLists creates startKeys beside endKeys and pictureBulletNames; the main piece's idsD sits in the same place of that triple)
            endKeys.addElement((long) textWriter.getCharPosition()); // choice: as at 733
        }
    }

    /**
     * Encrypts the streams held in tableStream, auxHandlerF and, if present, auxHandlerG, using
     * docTitle as key material. codePage 1 selects RC4, 3 selects the Sha1Cipher path, and any
     * other value selects StandardCipher. In every branch a failed verifier check returns before
     * any stream is touched.
     */
    private void writeEncryptionHeader() throws UnsupportedEncodingException {
        if (codePage == 1) {
            Rc4Engine rc4 = new Rc4Engine(4);
            RandomBytes rb = new RandomBytes();
            byte[] tB = docTitle.getBytes("UTF-16LE");
            byte[] sB = rb.generateSalt();
            byte[] vB = rb.generateVerifierSalt();
            // The first engine derives the hash from the verifier. A second engine keyed the same
            // way must accept that verifier and hash pair before anything is transformed.
            rc4.setKeys(tB, sB);
            byte[] hB = rc4.finish(vB);
            CipherBase cipher = new Rc4Engine(4);
            cipher.setKeys(tB, sB);
            if (!cipher.setVerifierData(vB, hB)) {
                return;
            }
            cipher.transformStream(tableStream, tableStream);
            tableStream.setFlags(0);
            // After the transform, the fixed four bytes, salt, verifier and hash are written at
            // the start of tableStream, in that order.
            tableStream.writeBytes(new byte[]{1, 0, 1, 0});
            tableStream.writeBytes(sB);
            tableStream.writeBytes(vB);
            tableStream.writeBytes(hB);
            auxHandlerF.setFlags(0);
            // The first 68 bytes of auxHandlerF are copied before the stream is transformed and
            // written back afterwards. The header therefore stays as it was apart from bit 0 of
            // byte 11 being set.
            byte[] fb = new byte[68];
            auxHandlerF.readBytes(fb, 0, 68);
            fb[11] = (byte) (fb[11] | 1);
            cipher.transformStream(auxHandlerF, auxHandlerF);
            auxHandlerF.setFlags(0);
            auxHandlerF.writeBytes(fb);
            // The third stream is transformed only if it exists and reports a version above 0.
            if (auxHandlerG != null && auxHandlerG.readVersion() > 0) {
                auxHandlerG.setFlags(0);
                cipher.transformStream(auxHandlerG, auxHandlerG);
            }
        } else if (codePage == 3) {
            Sha1Cipher sha = new Sha1Cipher(4);
            int keySize = AppSettings.getCellPadding(context);
            // The key size must be a multiple of 8 from 40 to 128. Any other setting falls back to
            // 40.
            if (keySize < 40 || keySize > 128 || keySize % 8 != 0) {
                keySize = 40;
            }
            sha.generateSalt();
            sha.generateVerifierSalt();
            sha.createVerifier(keySize, docTitle);
            if (!sha.verifyPassword(keySize)) {
                return;
            }
            sha.transformStream(tableStream, tableStream);
            writeHeader(tableStream, sha);
            auxHandlerF.setFlags(0);
            byte[] fb = new byte[68];
            auxHandlerF.readBytes(fb, 0, 68);
            fb[11] = (byte) (fb[11] | 1);
            // Bytes 14 and 15 receive a little-endian 16-bit value. For example, a ten-character
            // codePageName gives 10*2+106 = 126, so byte 14 is 126 and byte 15 is 0.
            int proMask = codePageName.length() * 2 + 106;
            fb[14] = (byte) (proMask & 0xFF);
            fb[15] = (byte) (proMask >>> 8 & 0xFF);
            sha.transformStream(auxHandlerF, auxHandlerF);
            auxHandlerF.setFlags(0);
            auxHandlerF.writeBytes(fb);
            if (auxHandlerG != null && auxHandlerG.readVersion() > 0) {
                auxHandlerG.setFlags(0);
                sha.transformStream(auxHandlerG, auxHandlerG);
            }
        } else {
            StandardCipher standard = new StandardCipher(4);
            byte[] bytes = OfficeCrypto.toUtf16KeyBytes(docTitle);
            standard.setKeys(bytes, null);
            byte[] key = standard.finish(null);
            byte[] salt = standard.getHeader();
            standard.setKeys(bytes, null);
            if (!standard.setVerifierData(salt, key)) {
                return;
            }
            tableStream.setFlags(0);
            standard.transformStream(tableStream, tableStream);
            auxHandlerF.setFlags(0);
            byte[] fb = new byte[68];
            auxHandlerF.readBytes(fb, 0, 68);
            fb[11] = (byte) (fb[11] | 1);
            // This branch also sets bit 7 of byte 11 and copies the first two key bytes and the
            // first two salt bytes into bytes 14..17.
            fb[11] = (byte) (fb[11] | 0x80);
            fb[14] = key[0];
            fb[15] = key[1];
            fb[16] = salt[0];
            fb[17] = salt[1];
            standard.transformStream(auxHandlerF, auxHandlerF);
            auxHandlerF.setFlags(0);
            auxHandlerF.writeBytes(fb);
            if (auxHandlerG != null && auxHandlerG.readVersion() > 0) {
                auxHandlerG.setFlags(0);
                standard.transformStream(auxHandlerG, auxHandlerG);
            }
        }
    }

    /**
     * Maps display modes 3 and 6 to 13, 4 to 18, 7 to 24 and 8 to 12. Every other mode maps to 1.
     */
    private int getFontCode() {
        int fontType = AppSettings.getDisplayMode(context);
        switch (fontType) {
            case 3:
            case 6:
                return 13;
            case 4:
                return 18;
            case 7:
                return 24;
            case 8:
                return 12;
            default:
                return 1;
        }
    }
    private static final int COMPOSE_THRESHOLD = 3;

    private boolean active;
    private int charBase;
    private boolean hasFieldsInRange;
    private Vector<Long> rangePositions;
    private IntArrayList rangeFlags;
    private IntArrayList rangeData;
    private int rangeCursor;
    private int rangeOffset;
    private Vector<FieldInfo> rangeFields;
    private Vector<Long> fieldPositions;
    private IntArrayList fieldFlags;
    private IntArrayList fieldData;
    private IntArrayList fieldCharPositions;
    private IntArrayList fieldDescriptors;
    protected DoorsRecord docContainer;
    private String[] styleCodes;
    private boolean noPaperData;
    private boolean hasSpecialBookmarks;
    private Vector<Long> specialBookmarkStarts;
    private Vector<Long> specialBookmarkEnds;
    private boolean[] specialStartDone;
    private boolean[] specialEndDone;
    private int specialBookmarkCount;
    private int shapeId;
    private ArrayList<Long> firstPositions;
    private ArrayList<Long> secondPositions;
    private IntArrayList textLengths;
    private int mode;
    private DoorsRecord blockAccess;
    private AttributeStyleManager styleManager;
    private TextBuilder builder;
    private DataStream tableStream;
    private Hashtable<Integer, Integer> indexMap = new Hashtable<>();

    /**
     * Writes the paragraphs of an element and returns the number of characters written.
     */
    private int measureElement(ComposeElement pri, int TableColumn, int i) {
        int total = 0;
        if(i < COMPOSE_THRESHOLD && WpTextUtils.isAreaFlagSet(document, TableColumn, i))return 0; // choice: as RtfWriter2/DocxExportContext/AbstractUofWriter skip a first-section header/footer slot whose area flag is set
        int left = this.builder.getPosition();
        {
            int startRow = pri.getStartParaRow(document), endRow = pri.getEndParaRow(document);
            //write the contents for each paragraph
            Object[] ld = null;
            for(int l=startRow;l<endRow;l++)  {
                ld = this.blockAccess.getRow(l);
                if(ld != null)
                    layoutParagraph( ld, this.blockAccess.getRowLength(l), false);
            }
            total = this.builder.getPosition() - left;
        }
        total /= 2;
        return total;
    }

    private long writeCell(DoorsRecord positionInCell, SheetView view, int row, int column, long endOffset) {
        Object position = TableUtils.getCellValue(view, row, column);

        if (position instanceof ComposeElement && positionInCell != null) {
            ComposeElement cell = (ComposeElement) position;
            TextRangeElement paragraph = (TextRangeElement) positionInCell.getRow(cell.getStartRow())[0];
            long offset = paragraph.getStartOffset(document); // choice: the paragraph's start offset in the document, read with getStartOffset as the run writer reads head.getStartOffset(this.document)
            // only positions before 0x3000000000000000 are written as a nested cell
            if ((WPModelUtil.getStoryBase(offset) < 3458764513820540928L)
                    && !TableUtils.hasTableMarker(paragraph, document)
                    && addBorderShape(offset, cell, positionInCell, view, row, column)) {
                if (tableDepth > 1) {
                    encrypted = true;
                }

                int left = builder.getPosition();
                builder.writeCharCode(8);
                layoutState.baseCode = 0;
                CharFormatEncoder layout = layoutState;
                layout.currentSegment = layout.defaultStyle; // choice: the first commit's styleAttrs is the encoder's currentSegment, as at 1194 (both from the one field of piece 2)
                layoutState.writeParagraphRecord(null, left, left + 2, 1);
                visitCellElement(cell, positionInCell);

                int right = builder.getPosition();
                builder.writeCharCode(13);
                int end = right + 2;
                layoutState.writeParagraphRecord(null, right, end, 0);
                TextRangeElement drawingCe = (TextRangeElement) paragraph.clone();
                layoutState.writeListItem(drawingCe, 0, left, end, 11);
            } else {
                int startRow = cell.getStartRow();
                int endRow = cell.getRowCount() + startRow;

                for (int i = startRow; i < endRow; i++) {
                    if (i == endRow - 1) {
                        if (tableDepth > 1) {
                            encrypted = true;
                        }
                    }
                    Object[] rowData = positionInCell.getRow(i);
                    layoutParagraph(rowData, positionInCell.getRowLength(i), true);

                    // the end offset is the start of the last paragraph plus its leaf lengths
                    if (i == endRow - 1 && rowData != null) {
                        endOffset = ((TextRangeElement) rowData[0]).getStartOffset(document);
                        int length = rowData.length;
                        for(int pw=1;pw<length;pw++){
                            TextLeafElement e = (TextLeafElement) rowData[pw];
                            if (e == null) break;
                            endOffset += (long) e.getLength(document);
                        }
                    }
                }

                Object[] lastRow = positionInCell.getRow(cell.getEndRow());
                if (lastRow != null && TableUtils.hasTableMarker((Paragraph) lastRow[0], document)) {
                    writeDocFlags(); // first-commit empty cell end (piece 11)
                }
            }

            if (tableDepth == 1) {
                textWriter.markEof(); // choice: the text writer's markEof turns the cell's last paragraph mark into the cell mark 7 (MS-DOC: depth-1 cells end with 0x07), the mark isEof reads back
            }
        } else {
            writeDocFlags();
        }
        currentRow.add(builder.getCharPosition());
        return endOffset;
    }

    private ShapeObject createDrawingObject(EditableObject originalShape) {
        ShapeObject shape = new ShapeObject(docContainer, new PictureObject(), 75, null, null); // choice: DrawShape is the ShapeObject (record, content, fill style 75, no attributes, no controller), as ShapeUtil.createShapeObject makes its picture shape
        shape.setId(shapeId);
        shapeId++;

        // set geometry
        if (ShapeUtil.getShapeCategory(originalShape) == -1) {
            float width = originalShape.getWidth(), height = originalShape.getHeight();
            float angle = originalShape.getRotation();
            // rotated by about a quarter turn: use the rotated bounds
            if (((angle >= 45f) & (angle < 135f)) || ((angle < 315f) & (angle >= 225f))) {
                float[] bounds = ShapeUtil.computeBounds(
                        originalShape.getX(), originalShape.getY(),
                        originalShape.getEndX(), originalShape.getEndY());
                width = bounds[2] - bounds[0];
                height = bounds[3] - bounds[1];
            }
            shape.setSize(width, height);
        } else {
            com.android.a.a.ae bounds = originalShape.getOutline().getBounds();
            shape.setSize(((float) bounds.d()), (float) bounds.c());
        }

        shape.setShapeType(-1112);
        shape.setLevel(1);
        return shape;
    }

    private AttributeSet2 getAttributesFor(Paragraph ld) {
        if (styleManager.getRevision(ld) != null)
            return new SimpleAttributeSet(ld.getAttributesForFC(document));

        else {
            return ld.getAttributes();
        }
    }

    private String stripFormatSwitches(String instruction) {
        try {
            if(instruction.toUpperCase().endsWith("\\* MERGEFORMAT")) {
                instruction = instruction.substring(0, instruction.length()-14).trim();
            }
            StringBuffer prefix = new StringBuffer();
            int index = instruction.indexOf("\\@");
            if(index>=0) {
                if(index == 0)prefix.append(" ");
                prefix.append(instruction.substring(0, index+2) + " ");
                String pattern = instruction.substring(index+2).trim();
                if(pattern.startsWith("\""))pattern = pattern.substring(1);
                if(pattern.endsWith("\""))pattern = pattern.substring(0, pattern.length()-1);
                instruction = CellUtil.convertNumberFormat(prefix.toString(), pattern.trim());
            }
        } catch(Exception e) {}
        return instruction;
    }

    /**
     * Writes the collected field positions and descriptors of the given story
     * to the table stream and records their location.
     */
    // choice: piece 2's fieldCharPositions/fieldDescriptors/charBase are the PlcfFld lists the other
    // pieces append to as lengthStream (field CPs) and markerStream (FLDs), which initCollections
    // creates, and the story start write() keeps as storyStart (MS-DOC 2.8.x PlcFld: CPs relative to
    // the story, then one 2-byte FLD per CP)
    private void writeFieldTable(int story) {
        try {
            int count = lengthStream.size();
            if (count > 0) {
                IntArrayList descriptors = markerStream;
                int last = count - 1;
                // the last descriptor has to close a field
                if (descriptors.get(last) != 32917 && markerStream.get(last) != 37013) {
                    return;
                }
                int start = tableStream.available();
                for (int i = 0; i < count; i++) {
                    tableStream.skip(lengthStream.get(i));
                }
                tableStream.skip(builder.getCharPosition() - storyStart);
                for (int i = 0; i < count; i++) {
                    tableStream.writeShort(markerStream.get(i));
                }
                lengthStream.clear();
                markerStream.clear();
                int[] entry = {start, tableStream.available() - start};
                switch (story) {
                    case 0:
                        builder.setFibPair(282, entry);
                        break;
                    case 1:
                        builder.setFibPair(298, entry);
                        break;
                    case 2:
                        builder.setFibPair(290, entry);
                        break;
                    case 3:
                        builder.setFibPair(306, entry);
                        break;
                    case 4:
                        builder.setFibPair(538, entry);
                        break;
                    case 5:
                        builder.setFibPair(610, entry);
                        break;
                    case 6:
                        builder.setFibPair(626, entry);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private void writeLinkRecord(int proc, Paragraph ld, int regionIndex) {
        try {
            int o0 = builder.getPosition();
            lengthStream.append(builder.getCharPosition() - storyStart);
            builder.writeCharCode(19);
            layoutState.writeParagraphRecord(ld, o0, o0+2, regionIndex);
            // field begin descriptor
            markerStream.append((proc << 8)|0x93);
        } catch (Exception e) {
           ShapeUtil.logException(e);
        }
    }

    private void writeField(int proc, Paragraph ld, String code, int fieldSeparator, int logic) {
        writeLinkRecord(proc, ld, 1);
        int o0 = builder.getPosition();
        builder.writeText(code);
        layoutState.writeParagraphRecord(ld, o0, code.length()*2 + o0, 0);
        layoutState.baseCode = fieldSeparator; // choice: specialFlag joined to baseCode (the sprmCPicLocation value of kinds 2 and 5)
        writeFieldMarker(ld, 2);
        layoutState.baseCode = 0;
        o0 = builder.getPosition();
        builder.writeText("\u0001");
        layoutState.baseCode = logic;
        layoutState.writeParagraphRecord(ld, o0, o0+2, 5);
        layoutState.baseCode = 0;
        writeFieldEnd(ld, 1, false);
    }

    private void writeElement(int blockId, ComposeElement pri) {
        int endParaRow = pri.getEndParaRow(document);
        int start = pri.getStartParaRow(document);
        int i = start;
        for (; i < endParaRow; i++) {
            // remember the last paragraph and whether it carries a table marker
            if (atLast && i == endParaRow-1) { // choice: piece 2's finishMainParagraphs/mainParagraph are the main piece's atLast/mainAttrs (slots 88/90), the last section and its last paragraph write() closes the text with
                noPaperData = true;
                mainAttrs = (Paragraph) blockAccess.getRaw(i, 0);
                noPaperData = !TableUtils.hasTableMarker(mainAttrs, document);
            }
            layoutParagraph(blockAccess.getRow(i), blockAccess.getRowLength(i), false);
        }
        if (atLast && !noPaperData) {
            Paragraph np = this.mainAttrs;
            if (np != null && TableUtils.hasTableMarker(np, document)) {
                int begin = builder.getPosition();
                writePictureBullets();
                layoutState.baseAttributes = getAttributesFor(this.mainAttrs);
                int paperId = styleManager.getBasedStyle(layoutState.baseAttributes);
                if (paperId < 0) {
                    paperId = 0;
                }
                layoutState.currentSegment = new SimpleAttributeSet(styleManager.getStyle(paperId));
                Integer fcid = (Integer) layoutState.pageLines.get(paperId);
                if (fcid != null) {
                    fcid.intValue();
                }

                int o0 = builder.getPosition();
                builder.writeCharCode(13);
                int end = o0 + 2;
                layoutState.writeParagraphRecord(null, o0, end, 0);

                layoutState.writeListItem(this.mainAttrs, blockId, begin, end, 0);
            }
        }
        noPaperData = false;
        layoutState.writeSectionProperties(pri, blockId); // choice: the encoder's uncalled section writer (ComposeElement is a Paragraph): it writes the SEPX of section index and records the CP after its text in lineOffsets[index + 1], which write() sizes per section before calling writeElement(i, section i)
    }

    /**
     * Collects the bookmarks of a row; bookmarks of type 7 are kept apart.
     */
    private void collectBookmarks(int startrow, Vector<Long> posS, Vector<Long> posE, Vector<String> bkName) {
        try {
            int n = docContainer.getRowLength(startrow);
            if(n < 1)return;
            Object[] items = docContainer.getRow(startrow);
            for(int r=0;r<n;r++) {
                Bookmark bk = (Bookmark) items[r];
                if(bk == null)continue;
                int type = bk.getType();
                if(type == 8)continue;
                long oldGS, oldGE;
                oldGS = document.getPosition(bk.getStart());
                oldGE = document.getPosition(bk.getEnd());
                String name = bk.getName();
                if(type == 7) {
                    hasSpecialBookmarks = true;
                    specialBookmarkCount++;
                    specialBookmarkStarts.addElement(oldGS);
                    specialBookmarkEnds.addElement(oldGE);
                } else {
                    posS.addElement(oldGS);
                    posE.addElement(oldGE);
                    bkName.addElement(name);
                }
            }
        } catch(Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Registers a style and, recursively, the style it is based on.
     */
    private void registerStyle(int index, byte[] loaded) {
        if (loaded[index] > 0) {
            return;
        }
        loaded[index] = 1;
        short[] data = (short[]) docContainer.getRaw(50, index + 2);
        SimpleAttributeSet style = new SimpleAttributeSet(data);
        layoutState.basedStyleMap.put(index, style); // choice: style table, index map and next id are basedStyleMap, pageLines and flags (as at 4519-4525)
        IntHashtable2 styleMap = layoutState.pageLines;
        int mapped;
        if (index <= 10) {
            mapped = index;
        } else {
            CharFormatEncoder layout = layoutState;
            mapped = layout.flags;
            layout.flags = mapped + 1;
        }
        styleMap.put(index, Integer.valueOf(mapped));
        if (index == 0) {
            layoutState.defaultStyle = style;
        } else if ((fontFlags[index].charAt(0) - 48) % 2 != 0) { // choice: the style code strings writeFontFlags loads (getObject(50, 0)) before it calls registerStyle
            layoutState.intStackG.append(index); // choice: characterStyles is intStackG, the list the twin passage at 4519-4527 appends a newly cached style to beside basedStyleMap, pageLines and flags (the three joined above)
        }
        int basedStyle = styleManager.getBasedStyle(style);
        if (basedStyle == index) {
            basedStyle = 4095;
        }
        if (basedStyle > -1 && basedStyle < layoutState.lineCount && loaded[basedStyle] == 0) {
            registerStyle(basedStyle, loaded);
        }
    }

    /**
     * Replaces the document position of type 7 bookmarks that start or end here
     * with the current character position.
     */
    private void markBookmarkPosition(long position) {
        if (hasSpecialBookmarks) {
            int charPosition = builder.getCharPosition();
            for (int i = 0; i < specialBookmarkCount; i++) {
                if (!specialStartDone[i] && position == specialBookmarkStarts.get(i).longValue()) {
                    specialBookmarkStarts.setElementAt((long) charPosition, i);
                    specialStartDone[i] = true;
                }
                if (!specialEndDone[i] && position == specialBookmarkEnds.get(i).longValue()) {
                    specialBookmarkEnds.setElementAt((long) charPosition, i);
                    specialEndDone[i] = true;
                }
            }
        }
    }

    /**
     * Collects the fields whose positions lie in the given range.
     */
    // choice: piece 2 names the field lists rangePositions/rangeFlags/rangeData (cursor rangeCursor,
    // depth rangeOffset, open fields rangeFields, flag hasFieldsInRange) and fieldPositions/
    // fieldFlags/fieldData; by the pieces' field order they are elementOffsets/fieldTypes/endMarker
    // (pendingCount, fieldDepth, fieldStack, hasRange), which processFieldText and writeTextLeaf
    // read, and offsetList/headerBlock/footerBlock, which initCollections creates and
    // insertFieldRanges fills with the field marks of row 64
    private void collectFieldsInRange(long start, long end) {
        try {
            hasRange = false;
            int size = offsetList.size();
            if (size < 2) {
                return;
            }
            elementOffsets.clear();
            fieldTypes.clear();
            endMarker.clear();
            pendingCount = 0;
            fieldDepth = 0;
            fieldStack.clear();
            for (int i = 0; i < size; i++) {
                long position = offsetList.elementAt(i).longValue();
                if (position >= start && position < end) {
                    elementOffsets.addElement(position);
                    fieldTypes.append(headerBlock.get(i));
                    endMarker.append(footerBlock.get(i));
                }
            }
            int count = elementOffsets.size();
            if (count >= 2) {
                hasRange = true;
                // keep a copy for the range 0x1000000000000000 to 0x3000000000000000
                if (start == 1152921504606846976L && end == 3458764513820540928L) {
                    changedIds = new Vector<>(count); // the band copy that resetRange filters per cell
                    indexStream = new IntArrayList(count);
                    flagStream = new IntArrayList(count);
                    for (int i = 0; i < count; i++) {
                        changedIds.add(elementOffsets.elementAt(i));
                        indexStream.add(fieldTypes.get(i));
                        flagStream.add(endMarker.get(i));
                    }
                }
            }
        } catch (Exception e) {
            hasRange = false;
            ShapeUtil.logException(e);
        }
    }

    private void writeMarks(long start, long end, boolean inCell) {
        if (fieldsActive) { // the bookmark flag (the slot after changedIds/indexStream/flagStream)
            if (inCell) {
                pinOffsets(start, end); // writeRangeItemsInCell
            } else {
                shiftOffsets(start, end); // writeRangeItems
            }
        }
        if (hasSpecialBookmarks) {
            if (inCell) {
                pinBookmarks(start, end);
            } else {
                relocateBookmarks(start, end);
            }
        }
        if (hasAnnotations && !boolArray2[countA - 1]) { // choice: the comment flag and count by slot; the done flag is boolArray2 (ends are mapped after starts, in order)
            shiftOffsets(start, end, inCell); // writeNestedMarks: the uncalled (long, long, boolean) comment pass
        }
    }

    // choice: piece 2's firstPositions/secondPositions are the main-text and header anchor CPs the
    // drawing passes record beside bookmarks/altFields as bookmarkPositions and altPositions; the
    // anchor data is the DrawingWriter's SPA streams (MS-DOC 2.8.x PlcfSpa: CPs, then one 26-byte
    // SPA each), written by writeIntsTo, and the BLIP data goes to the WordDocument stream at the
    // offset DrawingWriter.write stamps into each BLIP (appendStream)
    private void writeRecordGroup(DrawingWriter group, int position, boolean force) throws IOException {
        if (this.bookmarkPositions != null || this.altPositions != null || force) {
            int offset = builder.getPosition();
            int start = tableStream.available();
            group.write(offset, tableStream); // choice: the drawing group is written into the table stream itself (DrawingWriter.write(offset, out) takes the output stream)
            int end = tableStream.available();
            TextBuilder stream = builder;
            int[] entry = new int[2];
            entry[0] = start;
            entry[1] = end - start;
            stream.setFibPair(554, entry);
            ArrayList<Long> firstPositions = this.bookmarkPositions;
            int size;
            if (firstPositions != null) {
                size = firstPositions.size();
            } else {
                size = 0;
            }
            int[] firstTable = new int[size + 1];
            for (int i = 0; i < size; i++) {
                firstTable[i] = this.bookmarkPositions.get(i).intValue();
            }
            firstTable[size] = position;
            DataStream firstData = group.getFirstStream();
            if (firstData != null) {
                builder.setFibPair(474, binaryWriter.writeIntsTo(firstTable, firstData));
            }
            ArrayList<Long> secondPositions = this.altPositions;
            int secondSize;
            if (secondPositions != null) {
                secondSize = secondPositions.size();
            } else {
                secondSize = 0;
            }
            int[] secondTable = new int[secondSize + 1];
            for (int i = 0; i < secondSize; i++) {
                secondTable[i] = this.altPositions.get(i).intValue();
            }
            secondTable[secondSize] = builder.readIntAt(84) + 2;
            DataStream secondData = group.getSecondStream();
            if (secondData != null) {
                builder.setFibPair(482, binaryWriter.writeIntsTo(secondTable, secondData));
            }
        }
        DataStream bodyData = group.getPicStream();
        if (bodyData != null) {
            textWriter.appendStream(bodyData); // choice: builder is this text writer (writeDocument); appendStream is its whole-stream copy
        }
    }

    private void writeShapeText(EditableObject shape, int start, boolean skipText) {
        SolidObjectEditor content = shape.getContent();
        if (shape.getObjectType() == 28) {
            layoutState.textShape = true;
        }
        if (content != null && content instanceof TextObject) {
            if (!skipText) {
                writeTextObject((TextObject) content);
            }
            resetTextState();
            blockBuilder.append((builder.getPosition() - start) / 2); // choice: piece 2's textLengths is piece 5's blockBuilder, the list the text box pass creates, fills (twin: the writeObjectField branch) and reads
        }
        layoutState.textShape = false;
    }

    private Hashtable<Integer, Integer> indexTable = new Hashtable<>();
    
    /**
     * Writes one embedded object as a field in the text stream. When ignore is true, the shape
     * group record is written first and the method stops right after the field, with no paragraph
     * mark and no paragraph or list records. A null obj writes nothing.
     */
    private void writeObjectField(EditableObject obj,boolean ignore,Paragraph para){
        if (obj == null) {
            return;
        }
        try{
            int var = buffer.position();
            int type = obj.getObjectType();
            String field = " EMBED MSGraph.Chart.8 \\s ";
            switch (type) {
                case 3: {
                    if (ignore) {
                        dataWriter.writeShapeGroup(obj, var, buffer.getStream(), false);
                    }
                    ObjectEmbedder session = getSession();
                    // When busyFlag is set, no storage is exported and a SHAPE field is written
                    // using whatever baseCode is left from earlier. Every case that checks
                    // busyFlag follows this rule.
                    if (!busyFlag) {
                        SolidObjectEditor editor = obj.getContent();
                        ChartElement chart;
                        if (editor != null && editor instanceof ChartElement) {
                            chart = (ChartElement) editor;
                        } else {
                            chart = null;
                        }
                        // exportStorage is called even when chart is null. baseCode becomes 0 in
                        // that case, so the field points at no named storage.
                        session.exportStorage(chart, obj, chunkWriter, 2);
                        if (chart == null) {
                            layoutState.baseCode = 0;
                        } else {
                            layoutState.baseCode = session.getNameCounter();
                        }
                    }
                    int start = textWriter.getPosition();
                    writeField(58, para, busyFlag ? " SHAPE \\* MERGEFORMAT " : field, layoutState.baseCode, var);
                    if (ignore) {
                        // Returning here instead of breaking also skips writeDocSettings at
                        // the bottom. With ignore set, only the default case reaches it.
                        return;
                    }
                    int end = textWriter.getPosition();
                    textWriter.writeCharCode(13);
                    // The paragraph mark is one 2-byte character, so the records span from end to
                    // end + 2. For example, end = 2000 gives pos = 2002.
                    int pos = end + 2;
                    layoutState.writeParagraphRecord(null, end, pos, 0);
                    layoutState.writeListItem(null, 0, start, pos, 0);
                    break;
                }
                case 4:
                case 11:
                case 12:
                case 16:
                case 17:
                case 19:
                case 20:
                case 35: {
                    String fieldCode = " EMBED Excel.Sheet.8  ";
                    if (ignore) {
                        dataWriter.writeShapeGroup(obj, var, buffer.getStream(), false);
                    }
                    // A null content returns with nothing written except the shape group, and only
                    // that when ignore is set.
                    SolidObjectEditor editor = obj.getContent();
                    if (editor == null) {
                        return;
                    }
                    if (!busyFlag) {
                        int fieldType = 58;
                        String file;
                        if (editor instanceof FormControl) {
                            if (((FormControl) editor).isCommandButton()) {
                                fieldType = 87;
                                fieldCode = " CONTROL Forms.CommandButton.1 \\s ";
                            }
                            file = ((FormControl) editor).getFilePath();
                            // Paths ending in .ezf are converted with ZlibFileCodec.toEofPath
                            // before they are embedded.
                            if (file != null && file.endsWith(".ezf")) {
                                file = ZlibFileCodec.toEofPath(file);
                            }
                        } else {
                            if (editor instanceof PlayableMedia) {
                                file = ImageFileHelper.getImagePath(editor, 0);
                                fieldCode = " EMBED Excel.Sheet.8  ";
                            } else if (editor instanceof PictureObject && PasteLinkUtil.getLinkedDocument(obj) != null) {
                                // A linked document is saved by a separate writer into a temporary
                                // .eof file in the fc directory. That file's path is then embedded
                                // as the named entry.
                                TableWriter writer = new TableWriter();
                                writer.setWriteFlag(true);
                                DataStream stream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".eof"), "rw",
                                        ClassIdConstants.CLASS_IDS.length, MainControl.isWeb);
                                file = stream.getFile().getPath();
                                writer.save(PasteLinkUtil.getLinkedDocument(obj), stream.getFile(), file);
                                writer.finish();
                                fieldCode = " EMBED Excel.Sheet.8  ";
                            } else if (!(editor instanceof ShapeView) && (!(editor instanceof PictureObject) || obj.getObjectType() != 11)
                                    || PasteLinkUtil.getLinkShapeInfo(obj) == null) {
                                fieldCode = " EMBED Excel.Sheet.8  ";
                                file = null;
                            } else {
                                DocumentWriter writer = new DocumentWriter();
                                SoundExContext context = new SoundExContext();
                                context.setHidden(true);
                                writer.setDrawContext(context);
                                DataStream stream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".ppt"), "rw",
                                        ClassIdConstants.CLASS_IDS.length, MainControl.isWeb);
                                file = stream.getFile().getPath();
                                writer.save(PasteLinkUtil.getLinkShapeInfo(obj), stream.getFile(), file);
                                writer.finish();
                                fieldCode = " EMBED Excel.Sheet.8  ";
                            }
                            fieldType = 58;
                        }
                        // baseCode is read from the name counter after createNamedEntry, so the
                        // field refers to the entry just created. A null entry writes no field at
                        // all.
                        DirectoryEntry entry = getSession().createNamedEntry(2, file).getEntry();
                        if (entry != null) {
                            layoutState.baseCode = getSession().getNameCounter();
                            int start = textWriter.getPosition();
                            writeField(fieldType, para, fieldCode, layoutState.baseCode, var);
                            if (!ignore) {
                                int end = textWriter.getPosition();
                                textWriter.writeCharCode(13);
                                int pos = end + 2;
                                layoutState.writeParagraphRecord(null, end, pos, 0);
                                layoutState.writeListItem(null, 0, start, pos, 0);
                                // This path calls writeDocSettings itself, because the return
                                // below skips the call at the end of the method.
                                writeDocSettings(); // choice: writeDocSettings, the first commit's only document-settings writer (piece 10), which nothing else calls
                            }
                            // The entry is added to chunkWriter only after the field has been
                            // written.
                            chunkWriter.add(entry);
                        }
                        return;
                    }
                    // With busyFlag set, the code above is skipped and a SHAPE field is written
                    // instead, without needing a file.
                    int start = textWriter.getPosition();
                    writeField(58, para, " SHAPE \\* MERGEFORMAT ", layoutState.baseCode, var);
                    if (ignore) {
                        return;
                    }
                    int end = textWriter.getPosition();
                    textWriter.writeCharCode(13);
                    int pos = end + 2;
                    layoutState.writeParagraphRecord(null, end, pos, 0);
                    layoutState.writeListItem(null, 0, start, pos, 0);
                    break;
                }
                case 5:
                case 6: {
                    if (ignore) {
                        dataWriter.writeShapeGroup(obj, var, buffer.getStream(), false);
                    }
                    SolidObjectEditor editor = obj.getContent();
                    if (editor == null) {
                        // With no content, the field is still written so the text keeps its place,
                        // but nothing is embedded.
                        writeField(58, para, " EMBED MPlayer  ", layoutState.baseCode, var);
                        return;
                    }
                    String url;
                    if (editor instanceof PlayableMedia) {
                        url = ((PlayableMedia) editor).getResolvedFileName();
                    } else {
                        url = null;
                    }
                    // A media object with no path writes nothing more than the shape group.
                    if (url == null) {
                        return;
                    }
                    ObjectEmbedder session = getSession();
                    session.embedFile(chunkWriter, url, 2, false);
                    layoutState.baseCode = session.getNameCounter();
                    int start = textWriter.getPosition();
                    writeField(58, para, " EMBED MPlayer  ", layoutState.baseCode, var);
                    if (ignore) {
                        return;
                    }
                    int end = textWriter.getPosition();
                    textWriter.writeCharCode(13);
                    int pos = end + 2;
                    layoutState.writeParagraphRecord(null, end, pos, 0);
                    layoutState.writeListItem(null, 0, start, pos, 0);
                    break;
                }
                case 9: {
                    SolidObjectEditor editor = obj.getContent();
                    // Only SheetViewport or PictureObject content is written. Anything else
                    // returns without output.
                    if (editor != null && (editor instanceof SheetViewport || editor instanceof PictureObject)) {
                        if (ignore) {
                            dataWriter.writeShapeGroup(obj, var, buffer.getStream(), false);
                        }
                        String path;
                        if (!busyFlag) {
                            if (editor instanceof PictureObject) {
                                Workbook workbook = PasteLinkUtil.getLinkSheet(obj);
                                if (workbook != null) {
                                    StringEncoder writer = new StringEncoder();
                                    DataStream stream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".eof"), "rw",
                                            ClassIdConstants.CLASS_IDS.length, MainControl.isWeb);
                                    path = stream.getFile().getPath();
                                    writer.save(workbook, stream.getFile(), path);
                                    writer.finish();
                                } else {
                                    path = null;
                                }
                            } else {
                                ObjectEmbedder session = getSession();
                                session.writeOleStorage(editor, chunkWriter, 2);
                                layoutState.baseCode = session.getNameCounter();
                                path = null;
                            }
                        } else {
                            path = null;
                        }
                        int start = textWriter.getPosition();
                        // For a PictureObject, the named entry is created even when path is null,
                        // and baseCode takes the new counter value whether or not an entry was
                        // returned.
                        if (editor instanceof PictureObject) {
                            DirectoryEntry entry = getSession().createNamedEntry(2, path).getEntry();
                            layoutState.baseCode = getSession().getNameCounter();
                            if (entry != null) {
                                chunkWriter.add(entry);
                            }
                        }
                        writeField(58, para, busyFlag ? " SHAPE \\* MERGEFORMAT " : field, layoutState.baseCode, var);
                        if (!ignore) {
                            int end = textWriter.getPosition();
                            textWriter.writeCharCode(13);
                            int pos = end + 2;
                            layoutState.writeParagraphRecord(null, end, pos, 0);
                            layoutState.writeListItem(null, 0, start, pos, 0);
                            // The break sits inside the if, so with ignore set this case returns
                            // and skips writeDocSettings.
                            break;
                        }
                    }
                    return;
                }
                case 13: {
                    SolidObjectEditor editor = obj.getContent();
                    if (editor != null && editor instanceof SheetObject) {
                        if (ignore) {
                            dataWriter.writeShapeGroup(obj, var, buffer.getStream(), false);
                        }
                        if (!busyFlag) {
                            ObjectEmbedder session = getSession();
                            // A negative page count sends the sheet through writeOleStorage.
                            // Otherwise the source object of the EmbedTable is exported, and
                            // nothing is exported if that source is null.
                            if (((SheetObject) editor).getRowHeightIndex() < 0) { // choice: the linked object id, -1 when none: EmbedTable.paint (:312) and LinkRangeUtil (:2481) test getRowHeightIndex() < 0 for "no linked object" the same way
                                session.writeOleStorage(editor, chunkWriter, 2);
                            } else {
                                EditableObject source = ((EmbedTable) editor).findObject(); // choice: the object whose id getRowHeightIndex reads (objectIds[0]), looked up by findObject
                                if (source != null) {
                                    session.exportStorage((ChartElement) source.getContent(), obj, chunkWriter, 2);
                                }
                            }
                            // baseCode is updated from the counter even when no storage was
                            // written.
                            layoutState.baseCode = session.getNameCounter();
                        }
                        int start = textWriter.getPosition();
                        writeField(58, para, busyFlag ? " SHAPE \\* MERGEFORMAT " : field, layoutState.baseCode, var);
                        if (!ignore) {
                            int end = textWriter.getPosition();
                            textWriter.writeCharCode(13);
                            int pos = end + 2;
                            layoutState.writeParagraphRecord(null, end, pos, 0);
                            layoutState.writeListItem(null, 0, start, pos, 0);
                            break;
                        }
                    }
                    return;
                }
                case 14: {
                    if (ignore) {
                        dataWriter.writeShapeGroup(obj, var, buffer.getStream(), false);
                    }
                    ObjectEmbedder session = getSession();
                    if (!busyFlag) {
                        SolidObjectEditor editor = obj.getContent();
                        ChartElement linkSource;
                        if (editor != null) {
                            if (editor instanceof ChartElement) {
                                // Chart content is exported through its link source and picture
                                // content through its linked image. Any other content exports
                                // null, which leaves baseCode at 0.
                                linkSource = ApplicationUtil.getLinkSource(obj);
                            } else if (editor instanceof PictureObject) {
                                linkSource = PasteLinkUtil.getLinkedImage(obj);
                            } else {
                                linkSource = null;
                            }
                        } else {
                            linkSource = null;
                        }
                        session.exportStorage(linkSource, obj, chunkWriter, 2);
                        if (linkSource == null) {
                            layoutState.baseCode = 0;
                        } else {
                            layoutState.baseCode = session.getNameCounter();
                        }
                    }
                    int start = textWriter.getPosition();
                    writeField(58, para, busyFlag ? " SHAPE \\* MERGEFORMAT " : field, layoutState.baseCode, var);
                    if (ignore) {
                        return;
                    }
                    int end = textWriter.getPosition();
                    textWriter.writeCharCode(13);
                    int pos = end + 2;
                    layoutState.writeParagraphRecord(null, end, pos, 0);
                    layoutState.writeListItem(null, 0, start, pos, 0);
                    break;
                }
                case 15:
                case 22:
                case 27: {
                    // For these types, the shape group is written only when the rotation is
                    // exactly 0.0, and this check does not depend on ignore.
                    if (obj.getRotation() == 0.0F) {
                        dataWriter.writeShapeGroup(obj, var, buffer.getStream(), false);
                    }
                    if (busyFlag) {
                        int start = textWriter.getPosition();
                        writeField(58, para, " SHAPE \\* MERGEFORMAT ", layoutState.baseCode, var);
                        if (!ignore) {
                            int end = textWriter.getPosition();
                            textWriter.writeCharCode(13);
                            int pos = end + 2;
                            layoutState.writeParagraphRecord(null, end, pos, 0);
                            layoutState.writeListItem(null, 0, start, pos, 0);
                            break;
                        }
                        return;
                    }
                    // Without a source path, or if no entry is created, nothing further is
                    // written.
                    String path = ShapeUtil.encodeObject(obj); // choice: the temp clip file the first-commit encodeObject writes of the object; a type 7 entry makes CompoundFileWriter embed the file at that path
                    if (path != null) {
                        ObjectEmbedder session = getSession();
                        DirectoryEntry entry = session.createNamedEntry(2, path).getEntry();
                        if (entry != null) {
                            entry.setType(7);
                            chunkWriter.add(entry);
                            layoutState.baseCode = session.getNameCounter();
                            int start = textWriter.getPosition();
                            writeField(58, para, " EMBED MSGraph.Chart.8 \\s ", layoutState.baseCode, var);
                            if (!ignore) {
                                int end = textWriter.getPosition();
                                textWriter.writeCharCode(13);
                                int pos = end + 2;
                                layoutState.writeParagraphRecord(null, end, pos, 0);
                                layoutState.writeListItem(null, 0, start, pos, 0);
                                break;
                            }
                            return;
                        }
                    }
                    return;
                }
                default:
                    break;
            }
            writeDocSettings(); // choice: as above, the written document-settings writer
        }
        catch (Exception ex) {
            // Errors are logged and swallowed, so anything written before the failure stays in the
            // streams.
            ShapeUtil.logException(ex);
        }
    }

    /**
     * Writes the document-level settings records. The order of the calls fixes the order of the
     * records in the output, ending with writeEnd and then the compatibility flag.
     */
    private void writeDocProperties(AttributeSet2 sectionAttr) {
        // The multi-page record is written only for a positive type.
        if (fieldModel.getMultiPageType(this.document) > 0) {
            binaryWriter.setPaneOption(fieldModel.getMultiPageType(this.document), fieldModel.getVolumePageCount(this.document)); // choice: setPaneOption is the multi-page writer: 1 mirror margins (byte 6 bit 5), 2 two on one (byte 90 bit 5), 3/4 book fold (548) with the sheet count at 556
        }
        if (fieldModel.isDocShowBackground(this.document)) {
            binaryWriter.setHighFlags(); // choice: DOP byte 598 bit 7 (fDispBkSpSaved) is the show-background flag
        }
        binaryWriter.setTitles(fieldModel.getStartPunctuation(this.document), fieldModel.getEndPunctuation(this.document), // choice: setTitles writes the two custom line-break strings at 92/96 and 94/298, as WordDocumentReader reads them
                fieldModel.isFirstCharCustom(this.document));
        if (fieldModel.getSectionOddEvenPage(this.document)) {
            binaryWriter.setVisible(true); // choice: setVisible sets DOP byte 0 bit 0 (fFacingPages), read as even and odd headers
        }
        binaryWriter.setCellFlags(fieldModel.isDocNotAddTabsetForHanging(this.document), fieldModel.isDocSnapToTableRow(this.document), // choice: setCellFlags is the eight-flag compatibility writer (DOP 84/85/508/509/512/513)
                fieldModel.isDocAddUnderlineForEndSpace(this.document), fieldModel.isDocNotUseHtmlParaAutoSpace(this.document),
                fieldModel.isDocNotChangeTableRowHeightToGrid(this.document), fieldModel.isDocFullAngleHalfAngle(this.document),
                fieldModel.isAddNoSpaceForShift(this.document), fieldModel.isDocNotAllowTableCrossPage(this.document));
        if (fieldModel.getBorderIsSurroundHeader(this.document)) {
            binaryWriter.setFlag411(); // choice: DOP byte 411 bit 0x10 is fIncludeHeader (page border surrounds the header)
        }
        if (fieldModel.getBorderIsSurroundFooter(this.document)) {
            binaryWriter.setFlag411Alt(); // choice: DOP byte 411 bit 0x20 is fIncludeFooter
        }
        if (fieldModel.getBorderAlignWithTableSection(this.document)) {
            binaryWriter.setFlag411Bit(); // choice: DOP byte 411 bit 0x08 is fSnapBorder (borders aligned with the page border)
        }
        writePageSettings();
        // MS-DOC Dop (DopBase): dttmCreated, dttmRevised, dttmLastPrint (bytes 20-31), nRevision (32-33)
        // and tmEdited in minutes (34-37), as WordDocumentReader reads the three dates back into
        // the create time, the revised time and the printed time (600001, 1, 7); the revised time
        // is the modify date, as RtfWriter2 writes revtim, and the edit time is kept in seconds.
        Object printedTime = this.context.getCellValue(600001, 1, 7);
        binaryWriter.setDates(PropertyWriter.getCreateTime(this.context), PropertyWriter.getModifyDate(this.context),
                printedTime instanceof Long ? ((Long) printedTime).longValue() : 0L,
                PropertyWriter.getRevision(this.context), PropertyWriter.getEditTime(this.context));
        float docTab = fieldModel.getDocTab(this.document);
        binaryWriter.setScale(docTab); // choice: setScale writes twentieths to DOP 10-11, the default tab the reader takes
        binaryWriter.setPrintOptions(this.document.getRevisionViewMode(), this.document.isTrackRevisions()); // choice: setPrintOptions writes fRMView (byte 7 bit 3) from the view mode and fRevMarking (byte 5 bit 7) from tracking
        int docProtectMode = fieldModel.getDocProtectMode(this.document);
        // Protection is written only for modes 1 to 6. A non-empty password is hashed. Otherwise
        // the key already stored in the document is reused.
        if (docProtectMode > 0 && docProtectMode <= 6) {
            String password = ProtectionUtil.getProtectPassword(this.document);
            int passwordKey;
            if (password != null && password.length() > 0) {
                passwordKey = FileUtil2.hashChars(password);
            } else {
                passwordKey = fieldModel.getDocFCPassword(this.document);
            }
            binaryWriter.setMode(docProtectMode, passwordKey); // choice: setMode writes the protection mode bits and the key to 78-81, as the reader reads them
        }
        WPDocument docRef = this.document;
        short[] attributes = docRef.getAttributes(docRef);
        float gridHorizontalSpace = fieldModel.getGridHorizontalSpace(docRef);
        int horizontalSpace;
        // Float.MIN_VALUE means no horizontal grid space was set. The fallback is half the
        // section's line character span scaled by 20. For example, a span of 21 gives 21 / 2 * 20
        // = 210. The cast truncates.
        if (gridHorizontalSpace == Float.MIN_VALUE) {
            horizontalSpace = (int) (fieldModel.getLineCharSpan(fieldModel.getSectionGrid(sectionAttr)) / 2.0F * 20.0F);
        } else {
            horizontalSpace = (int) (gridHorizontalSpace * 20.0F);
        }
        // Grid values are scaled by 20 and truncated. For example, 15.6 becomes 312.
        int verticalSpace = (int) (fieldModel.getGridVerticalSpace(docRef) * 20.0F);
        boolean gridUseMargin = fieldModel.isGridUseMargin(docRef);
        // The stored grid start and span values are used only when their attribute is present.
        // Otherwise the fixed defaults shown here apply.
        int horizontalStart = AttributeTextBuilder.containsAttrSafe(attributes, -401) ? (int) (fieldModel.getGridHorizontalStart(docRef) * 20.0F) : 1800;
        int verticalStart = AttributeTextBuilder.containsAttrSafe(attributes, -400) ? (int) (fieldModel.getGridVerticalStart(docRef) * 20.0F) : 1440;
        int horizontalSpan = AttributeTextBuilder.containsAttrSafe(attributes, -398) ? fieldModel.getGridHorizontalSpan(docRef) : 1;
        int verticalSpan = AttributeTextBuilder.containsAttrSafe(attributes, -397) ? fieldModel.getGridVerticalSpan(docRef) : 0;
        binaryWriter.setColumnInfo(horizontalSpace, verticalSpace, gridUseMargin, horizontalStart, verticalStart, horizontalSpan, verticalSpan); // choice: DOP 400-409 grid spacing/origin/every, as WordDocumentReader reads them
        binaryWriter.setOption5((DoorsConfig.getCompatibilityOption() & 1) != 0); // choice: setOption5 writes DOP byte 5 bit 0, which WordDocumentReader reads back as AppSettings.setOption(..., 1), the bit DoorsConfig.getCompatibilityOption returns; setPrintOptions says setOption5 comes after it
        binaryWriter.setFlag542(fieldModel.isDocHideSpace(docRef)); // choice: DOP byte 542 bit 0 (fNoMargPgvwSaved) is the hidden white space between pages
        writeLayoutSettings();
        binaryWriter.setTerminator(); // choice: the terminator (DOP 554-555) is the only DOP setter that nothing calls, and the last before the compatibility flag
        // This record follows writeEnd, so moving it changes the order of records in the output.
        binaryWriter.setShowFlag(DoorsConfig.getCompatibilityFlag()); // choice: setShowFlag writes DOP byte 55 bit 4, read back as AppSettings.setCompatFlag
    }

    /**
     * Writes the work-table chart referenced by the paragraph. The chart is either an anchored
     * object recorded in the bookmark or alternate lists, or an inline embedded field. No sheet
     * object means no output.
     */
    private void writeDrawingObjects(AttributeSet2 paraAttr,Paragraph para){
        try{
              int flag = fieldModel.getParaWorkTable(paraAttr);
              SheetObject shape = (SheetObject)documentModel.getObject(91,flag);
              if (shape == null) {
                  return;
              }
              //为图表创建对象并设置尺寸等属性
              EditableObject po = new ShapeObject(documentModel,17,1,null,null);
              // shapeIndex is incremented before the busy check below, so a skipped chart still
              // uses up an index.
              po.setIndex(shapeIndex);
              shapeIndex++;
              po.setContent(shape);
              // maxSize is used as an id counter starting at 1024 * 1024 (1048576). It advances
              // only when the method reaches the end.
              po.setId(maxSize);
              po.setSize(shape.getWidth(),shape.getHeight());
              // Wrap style 6 means the chart is written inline through writeObjectField. Any other
              // value anchors it at a placeholder character.
              int wrapStyle = fieldModel.isNeedRaoPai(paraAttr)? 0:6;
              po.setLayoutType((byte)wrapStyle);
              int total = textWriter.getPosition();
              //非嵌入式
              if(wrapStyle != 6){
                  if(this.busy){
                      // When busy, an anchored chart writes nothing and maxSize is not advanced.
                      return;
                  }
                  // inMainText takes precedence over backFlag. If neither is set, the placeholder is
                  // still written but no anchor is recorded.
                  if(inMainText){ // choice: piece 3's flagL2 is piece 10's inMainText (the same slot, after fieldPosA/blockBuilder/fieldPosB), set by write() while the main text is written
                      bookmarks.addElement(po);
                      // The byte position is turned into a character index by subtracting 1536 and
                      // halving. For example, total = 1600 gives 32.
                      bookmarkPositions.add(Long.valueOf((total - 1536) / 2)); // choice: arrayListA is the main-text anchor CP list the twin passages fill beside bookmarks/bookmarkMap as bookmarkPositions, which writeRecordGroup writes (FIB 474)
                      bookmarkMap.append(this.maxSize);
                    
                  }else if(backFlag){
                      altFields.addElement(po);
                      // The alternate list also subtracts baseOffset from the character index. For
                      // example, total = 1600 with baseOffset = 10 gives 22.
                      altPositions.add(Long.valueOf((total - 1536) / 2 - storyStart)); // choice: baseOffset is the story start write() keeps as storyStart (piece 10 declares storyStart where the main piece declares baseOffset, after flags)
                      altBlocks.append(this.maxSize);
                  }
                  textWriter.writeCharCode(8);
                  // baseCode is cleared so that the code left by an earlier embedded object is not
                  // reused by the record below.
                  this.layoutState.baseCode = 0;
                  
                  // The run record covers only the single 2-byte placeholder character, from total
                  // to total + 2.
                  layoutState.writeParagraphRecord(para,total,total+2,2);
                  
                }else {
                  //嵌入式的图表
                  writeObjectField(po,true,para);
                  
                }
              this.maxSize++;
              
          }catch(Exception ex){
              ShapeUtil.logException(ex);
          }
     
    }
	private boolean inlinePictureMarked;
	private int stackCount;
	private SheetOptions current;
	private Vector<SheetOptions> stack;
	private boolean inHyperlink;
	private FileLink currentLink;
	private DataStream oleStream;
	private DataStream objInfoStream;
	private DataStream linkInfoStream;
	private ArrayList<Long> bookmarkPositions;

	// Writes the anchor character or the SHAPE field of the drawing object stored at the given index.
	private void writeShapeAnchor(Paragraph paragraph, int index) {
		try {
			Object obj = documentModel.getObject(49, index);
			if (obj != null) {
				EditableObject shape = (EditableObject) obj;
				if (shape.getParentGroup() != null) {
					return;
				}
				int shapeType = shape.getShapeType();
				if (revisionIds == null) {
					return;
				}
				int scanIndex = 0;
				boolean found;
				while (true) {
					if (scanIndex >= revisionIdCount) {
						found = false;
						break;
					}
					if (revisionIds[scanIndex] == index) {
						found = true;
						break;
					}
					scanIndex++;
				}
				if (!found && shapeType != 2006 && shapeType != 9 && shapeType != 13) {
					return;
				}
				int pos = textWriter.getPosition();
				int shapeId = shape.getShapeId();
				if (shapeType > 10000) {
					shapeType = 0;
				}
				if (shape.getLayoutType() != 6) {
					if (busy) {
						return;
					}
					if (inMainText) { // choice: piece 4's mainStory is the main-text flag inMainText, as in the twin writeDrawingObjects (main-text anchors go to bookmarks, header ones to altFields)
						bookmarks.addElement(shape);
						bookmarkPositions.add(Long.valueOf((pos - 1536) / 2));
						bookmarkMap.append(shapeId);
					} else if (backFlag) {
						altFields.addElement(shape);
						altPositions.add(Long.valueOf((pos - 1536) / 2 - storyStart)); // choice: baseOffset is the story start write() keeps as storyStart (piece 10 declares storyStart where the main piece declares baseOffset, after flags)
						altBlocks.append(shapeId);
					}
					switch (shapeType) {
						case 0:
						case 1:
						case 2:
						case 7:
						case 8:
						case 18:
						case 24:
						case 28:
						case 31:
						case 32:
							textWriter.writeCharCode(8);
							layoutState.baseCode = 0;
							layoutState.writeParagraphRecord(paragraph, pos, pos + 2, 1);
							break;
						case 3:
						case 4:
						case 5:
						case 6:
						case 9:
						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
						case 16:
						case 17:
						case 19:
						case 20:
						case 21:
						case 22:
						case 27:
						case 35:
						case 1001:
							textWriter.writeCharCode(8);
							layoutState.baseCode = 0;
							layoutState.writeParagraphRecord(paragraph, pos, pos + 2, 2);
							break;
						default:
							break;
					}
					return;
				}
				switch (shapeType) {
					case 2:
						textWriter.writeCharCode(1);
						layoutState.baseCode = buffer.position();
						layoutState.writeParagraphRecord(paragraph, pos, pos + 2, 5);
						dataWriter.writeShapeTree(shape, buffer.getStream()); // choice: the inline shape container (char 1 at the picture location) without an offset argument; writeShapeTree is writeShapeGroup's layout with the picture headers left as they are
						return;
					case 1:
						if (busy) {
							return;
						}
						if (shape.getRotation() == 0.0F && ShapeUtil.getShapeCategory(shape) == 3) {
							textWriter.writeCharCode(1);
							layoutState.baseCode = buffer.position();
							layoutState.writeParagraphRecord(paragraph, pos, pos + 2, 5);
							dataWriter.writeShapeGroup(shape, layoutState.baseCode, buffer.getStream(), false);
							return;
						}
						writeFieldCode(paragraph, " SHAPE \\* MERGEFORMAT ", shape, 95);
						return;
					case 7:
					case 18:
					case 21:
					case 22:
					case 28:
						if (busy) {
							return;
						}
						writeFieldCode(paragraph, " SHAPE \\* MERGEFORMAT ", shape, 95);
						return;
					case 15:
					case 27:
						if (busy) {
							return;
						}
						if (shape.getRotation() != 0.0F) {
							writeFieldCode(paragraph, " SHAPE \\* MERGEFORMAT ", shape, 2);
							return;
						}
						writeObjectField(shape, true, paragraph);
						return;
					case 0:
					case 8:
					case 24:
					case 31:
					case 32:
						break;
					default:
						if (busy) {
							return;
						}
						writeObjectField(shape, true, paragraph);
						return;
				}
				float rotation = shape.getRotation();
				if (rotation == 0.0F || writingRange || busy) {
					if (inMainText && shapeType == 0 && shape.needsPicturePreview()) {
						writeLinkRecord(95, paragraph, 1);
						int codePos = textWriter.getPosition();
						textWriter.writeText(" SHAPE \\* MERGEFORMAT ");
						layoutState.writeParagraphRecord(paragraph, codePos, codePos + 44, 0);
						writeFieldMarker(paragraph, 1);
						int shapePos = textWriter.getPosition();
						bookmarks.addElement(shape);
						bookmarkPositions.add(Long.valueOf((shapePos - 1536) / 2));
						bookmarkMap.append(shape.getShapeId());
						textWriter.writeCharCode(8);
						layoutState.baseCode = 0;
						layoutState.writeParagraphRecord(paragraph, shapePos, shapePos + 2, 1);
						layoutState.baseCode = 0;
						int picturePos = textWriter.getPosition();
						textWriter.writeText("\u0001");
						layoutState.baseCode = buffer.position();
						try {
							EditableObject drawing = createDrawingObject(shape);
							dataWriter.writeBlipFrame(drawing, buffer.getStream()); // choice: twin writeFieldCode passage (the char-1 field result drawn from createDrawingObject) writes it with writeBlipFrame
							documentModel.addObject(26, drawing.getTextData()); // choice: the two-argument put appends to the row, as ShapeObject.setShapeData appends a ShapeModel to row 26 and bindContent appends to row 48 with addObject; dispose trims rows 26 and 48 back to their counts before the write
							documentModel.addObject(47, drawing.getEffectData());
							documentModel.addObject(48, drawing.getContentObject()); // choice: row 48 holds the shape's content object (ShapeObject.bindContent appends it there, getContentObject reads it at getContentId, clear releases that slot)
						} catch (Exception ignored) {
							// ignored
						}
						layoutState.writeParagraphRecord(paragraph, picturePos, picturePos + 2, 5);
						layoutState.baseCode = 0;
						writeFieldEnd(paragraph, 1, false);
						return;
					}
					if (!inlinePictureMarked) {
						textWriter.markStreamFlag(); // choice: markStreamFlag sets bit 0x08 of the FIB flags word at offset 10 (fHasPic) for the first inline picture
						inlinePictureMarked = true;
					}
					textWriter.writeCharCode(1);
					layoutState.baseCode = buffer.position();
					layoutState.writeParagraphRecord(paragraph, pos, pos + 2, 5);
					float ownAngle = shape.getRotationAngle();
					if (writingRange) {
						shape.setAngle(0.0F);
					}
					dataWriter.writeShapeGroup(shape, layoutState.baseCode, buffer.getStream(), false);
					if (writingRange) {
						shape.setAngle(ownAngle);
					}
					return;
				}
				writeFieldCode(paragraph, " SHAPE \\* MERGEFORMAT ", shape, 2);
				return;
			}
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
	}

	private void writeLinkField(Paragraph paragraph, int index, int mode) {
		try {
			if (mode == 0) {
				String name = bookmarkNames.elementAt(index);
				int markerType = lastMarker.get(index);
				bookmarkNames.removeElementAt(index);
				lastMarker.removeAt(index);
				StringBuffer buffer = new StringBuffer("LINK Word.Document.8 \"");
				int length = documentPath.length();
				for (int c = 0; c < length; c++) {
					char charAt = documentPath.charAt(c);
					if (charAt == '\\') {
						buffer.append('\\');
					}
					buffer.append(charAt);
				}
				buffer.append("\" \"");
				buffer.append(name);
				buffer.append(markerType == 1 ? "\" \\a \\r" : "\" \\a \\t");
				String fieldCode = getSession().generateName(2, true);
				DirEntry entry = compoundFile.newEntry(fieldCode, 1, null, -1, 3);
				chunkWriter.addChild(entry);
				auxHandlerA = FileUtil2.openStorage(File.createTempFile("ole", ".txt"), "rw", MainControl.isWeb); // choice: the \1Ole stream is auxHandlerA, which writeFormFieldData fills and the cleanup resets with objInfoStream and linkInfoStream
				objInfoStream = FileUtil2.openStorage(File.createTempFile("objInfo", ".txt"), "rw", MainControl.isWeb);
				linkInfoStream = FileUtil2.openStorage(File.createTempFile("linkInfo", ".txt"), "rw", MainControl.isWeb);
				entry.addChild(compoundFile.newEntry("\u0001Ole", 2, auxHandlerA, -1, 0));
				entry.addChild(compoundFile.newEntry("\u0001ObjInfo", 2, objInfoStream, -1, 0));
				entry.addChild(compoundFile.newEntry("\u0001LinkInfo", 2, linkInfoStream, -1, 0));
				writeFormFieldData(name);
				writeFlagsBlock();
				writeNamePair(name); // choice: the LinkInfo record (the document path, then the item name) that follows ObjInfo is writeNamePair, the one written String writer with no caller
				writeLinkRecord(56, paragraph, 1);
				int pos = textWriter.getPosition();
				textWriter.writeText(buffer.toString());
				int end = buffer.length() * 2 + pos;
				layoutState.writeParagraphRecord(paragraph, pos, end, 0);
				layoutState.baseCode = getSession().getNameCounter(); // choice: the object pool number just named by generateName, as the other OLE fields set baseCode
				writeFieldMarker(paragraph, 2);
				layoutState.baseCode = 0;
			} else if (mode == 1) {
				writeFieldEnd(paragraph, 1, false);
				if (columnIds.size() == 0) {
					flagG = false;
				}
			}
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
	}

	private void writePictureShape(Paragraph paragraph, int index, long position) {
		try {
			EditableObject shape = CellUtil.createLinkedShape(documentModel, document, index, position);
			if (shape != null) {
				if (shape.getDrawingId() == -1) {
					shape.setDrawingId(shapeIndex);
					shapeIndex++;
				}
				shape.setShapeId(maxSize);
				int pos = textWriter.getPosition();
				if (shape.getLayoutType() != 6) {
					if (busy) {
						return;
					} else {
						if (inMainText) {
							bookmarks.addElement(shape);
							bookmarkPositions.add(Long.valueOf((pos - 1536) / 2));
							bookmarkMap.append(maxSize);
						} else if (backFlag) {
							altFields.addElement(shape);
							altPositions.add(Long.valueOf((pos - 1536) / 2 - storyStart)); // choice: baseOffset is the story start write() keeps as storyStart (piece 10 declares storyStart where the main piece declares baseOffset, after flags)
							altBlocks.append(maxSize);
						}
						textWriter.writeCharCode(8);
						layoutState.baseCode = 0;
						layoutState.writeParagraphRecord(paragraph, pos, pos + 2, 2);
					}
				} else {
					writeObjectField(shape, true, paragraph);
				}
				maxSize++;
			}
		} catch (Exception e) {
			maxSize++;
			ExceptionLogger.log(e);
		}
	}

	private void writeFieldEnd(Paragraph paragraph, int mode, boolean flag) {
		try {
			int pos = textWriter.getPosition();
			lengthStream.append(textWriter.getCharPosition() - storyStart); // choice: baseOffset is the story start write() keeps as storyStart (piece 10 declares storyStart where the main piece declares baseOffset, after flags)
			textWriter.writeCharCode(21);
			layoutState.writeParagraphRecord(paragraph, pos, pos + 2, mode);
			if (flag) {
				markerStream.append(37013);
			} else {
				markerStream.append(32917);
			}
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
	}

	private void writePendingField(Paragraph paragraph, long position) {
		if (fieldDepth > 0) { // choice: piece 4's stack/stackCount/current are the open-field stack processFieldText keeps as fieldStack/fieldDepth/currentField (nothing sets stack or stackCount; closePendingFields' loop ends only as closeFieldAt lowers fieldDepth)
			current = fieldStack.elementAt(fieldDepth - 1);
			if (CellUtil.isDateFieldType(current.startRow)) {
				String text = stripFormatSwitches(current.title.trim());
				if (text.length() > 0) {
					handleText(paragraph, position - text.length(), text.toCharArray());
				}
			} else if (current.startRow != 71 && current.startRow != 73 && current.startRow != 70) {
				if (current.startRow == 131) {
					writeFormField(paragraph, position);
				} else if (current.startRow == 132) {
					writeCheckBoxField(paragraph, position);
				} else if (current.startRow == 133) {
					writeDropDownField(paragraph, position);
				} else if (current.startRow == 134) {
					writeAddinField(paragraph, position);
				}
			} else {
				writeRefField(paragraph);
			}
		}
	}

	private void closePendingMark(Paragraph paragraph, long position, int mode) {
		int i;
		if (mode == 0) {
			int size = idsF.size();
			for (i = 0; i < size; i++) {
				long value = idsF.elementAt(i).longValue();
				if (position == value) {
					freeIds.add(value);
					idsF.removeElementAt(i);
					writeLinkField(paragraph, i, 0);
					return;
				}
			}
			return;
		} else if (mode == 1) {
			int size = columnIds.size();
			for (i = 0; i < size; i++) {
				long value = columnIds.elementAt(i).longValue();
				if (position == value) {
					boolean removed = false;
					if (idMap.get(Long.valueOf(value)) != null) {
						long start = idMap.get(Long.valueOf(value)).longValue();
						int size2 = freeIds.size();
						for (int j = 0; j < size2; j++) {
							if (start == freeIds.elementAt(j).longValue()) {
								freeIds.removeElementAt(j);
								idMap.remove(Long.valueOf(value));
								removed = true;
								break;
							}
						}
					}
					columnIds.removeElementAt(i);
					if (removed) {
						writeLinkField(paragraph, i, 1);
					} else {
						if (columnIds.size() == 0) {
							flagG = false;
						}
						return;
					}
					return;
				}
			}
			return;
		}
	}

	private void startFieldRange(Paragraph paragraph, long start, long end) {
		// choice: result/embedded field tests read as isSupportedFieldType/isFormFieldType, the pair closeFieldAt uses
		if (!CellUtil.isSupportedFieldType(currentField.startRow) && !CellUtil.isFormFieldType(currentField.startRow)) { // choice: the field processFieldText has just pushed as currentField (piece 4's current)
			applyRange(start, end, true);
		} else {
			applyRange(start, end, false);
			writeLinkRecord(CellUtil.mapFieldTypeToId(currentField.startRow), paragraph, 1);
		}
	}

	private void closePendingFields(Paragraph paragraph, long position, boolean fromStack) {
		if (fieldDepth > 0) { // choice: as in writePendingField, piece 4's stack/stackCount are fieldStack/fieldDepth
			if (fromStack) {
				current = fieldStack.elementAt(fieldDepth - 1);
				if (current.index == 19) {
					endFieldAt(paragraph, position, position + 1);
				}
				if (current.index == 20) {
					closeFieldAt(paragraph, position, position + 1);
				}
			} else {
				while (fieldDepth > 0) {
					closeFieldAt(paragraph, position, position + 1);
				}
			}
		}
	}

	private void writeText(Paragraph paragraph, long position, char[] cs) {
		AttributeSet2 attributes = paragraph.getAttributes();
		FileLink direct = getShapeTextAttr(attributes);
		FileLink link = direct == null ? fieldModel.getHyperLink(attributes) : direct;
		if (inHyperlink && link == null) {
			inHyperlink = false;
			currentLink = null;
			writeFieldEnd(paragraph, 1, false);
		}
		if (flagG) {
			closePendingMark(paragraph, position, 1);
			closePendingMark(paragraph, position, 0);
		}
		if (link != null) {
			if (!inHyperlink) {
				writeHyperlinkText(paragraph, position, cs, link);
				return;
			} else if (currentLink != null && currentLink.hashCode() != link.hashCode()) {
				writeFieldEnd(paragraph, 1, false);
				inHyperlink = false;
				currentLink = null;
				writeHyperlinkText(paragraph, position, cs, link);
				return;
			}
		}
		writeTextLeaf(paragraph, position, cs);
	}

	private void writeHyperlinkText(Paragraph paragraph, long position, char[] cs, FileLink link) {
		String path;
		int length;
		try {
			path = link.resolveAgainst(documentPath);
			if (path == null) {
				writeTextLeaf(paragraph, position, cs);
				return;
			}
			inHyperlink = true;
			currentLink = link;
			String field = "";
			int linkType = link.getLinkType();
			String displayName = link.getDisplayName();
			if (linkType == 0 || linkType == 2) {
				String target = link.getPath();
				if (target.startsWith("#") && target.indexOf(".") < 0) {
					linkType = 1;
				}
			}
			if (linkType == 0 || linkType == 2) {
				if (!startsWithIgnoreCase(path, "http:") && !startsWithIgnoreCase(path, "www.") && path.indexOf(92) != -1) {
					StringBuffer buffer = new StringBuffer();
					length = path.length();
					for (int i = 0; i < length; i++) {
						char charAt = path.charAt(i);
						if (charAt == '\\') {
							buffer.append('\\');
						}
						buffer.append(charAt);
					}
					path = buffer.toString();
				}
				field = "HYPERLINK \"" + path + "\"";
			} else if (linkType == 1) {
				int mode = link.getMode();
				if (mode == 1) {
					path = link.getTooltip();
					if (path == null && link.getWidth() == 0) {
						path = "_Top";
					}
				} else if (mode != 0 && mode != 2) {
					path = " ";
				}
				if (path == null || path.length() == 0) {
					path = " ";
				}
				field = "HYPERLINK  \\l \"" + path + "\"";
			} else if (linkType == 3) {
				if (path.toLowerCase().indexOf("mailto:") < 0) {
					field = "HYPERLINK \"mailto:" + path + "\"";
				} else {
					field = "HYPERLINK \"" + path + "\"";
				}
			}
			if (displayName != null && displayName.length() > 0) {
				StringBuffer buffer = new StringBuffer();
				length = displayName.length();
				for (int i = 0; i < length; i++) {
					char charAt = displayName.charAt(i);
					if (charAt == '\u201c' || charAt == '\u201d' || charAt == '"' || charAt == '\\') {
						buffer.append('\\');
					}
					buffer.append(charAt);
				}
				field += " \\o \"" + buffer.toString() + "\"";
			}
			writeLinkRecord(88, paragraph, 1);
			int pos = textWriter.getPosition();
			textWriter.writeText(field);
			int end = field.length() * 2 + pos;
			layoutState.writeParagraphRecord(paragraph, pos, end, 0);
			writeFieldMarker(paragraph, 1);
			writeTextLeaf(paragraph, position, cs);
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
	}

	private void writeCharRun(Paragraph paragraph, AttributeSet2 attributes, char[] chars, int count, int mode) {
		try {
			layoutState.finished = Bidi.requiresBidi(chars, 0, count);
			if (AttributeTextBuilder.hasAttribute(attributes, 109, document) && FontNameUtil.isSymbolFont(layoutState.fontName = fieldModel.getReplaceFontName(attributes))) {
				int pos = textWriter.getPosition();
				for (int i = 0; i < count; i++) {
					layoutState.codeOffset = chars[i];
					textWriter.writeCharCode(40);
					layoutState.writeParagraphRecord(paragraph, pos, pos + 2, 6);
					pos += 2;
				}
			} else {
				int pos = textWriter.getPosition();
				if (!atBlockEnd) {
					textWriter.writeCharsConverted(chars, count);
					layoutState.writeParagraphRecord(paragraph, pos, count * 2 + pos, mode);
				} else {
					if (count > 1) {
						count--;
						textWriter.writeCharsConverted(chars, count);
						layoutState.writeParagraphRecord(paragraph, pos, count * 2 + pos, mode);
					}
					writePictureBullets();
					pos = textWriter.getPosition();
					textWriter.writeCharCode(13);
					layoutState.writeParagraphRecord(paragraph, pos, pos + 2, mode);
				}
			}
			layoutState.finished = false;
		} catch (IOException e) {
			layoutState.finished = false;
			ExceptionLogger.log(e);
		}
	}

	private int hiddenCount;

	private boolean markFirstRow;
	 private boolean writeTargets;

	private void writeFieldCode(Paragraph paragraph, String code, EditableObject field, int index) {

		writeLinkRecord(index, paragraph, 1);
		int begin = this.textWriter.getPosition();
		this.textWriter.writeText(code);
		this.layoutState.writeParagraphRecord(paragraph, begin, begin + code.length() * 2, 0);
		if (this.backFlag) {
			this.altFields.addElement(field);
			int position = this.textWriter.getPosition();
			this.altPositions.add(Long.valueOf((position - 1536) / 2 - this.storyStart + 1)); // choice: the story start (storyStart, the main piece's baseOffset), as the other altPositions entries subtract
			this.altBlocks.append(field.getShapeId()); // choice: getBlockNumber is getShapeId: the first-commit twin passages (in writeShapeAnchor) append the shape id beside each object in bookmarkMap and altBlocks
		}

		writeFieldMarker(paragraph, 1);
		int position = this.textWriter.getPosition();
		if (this.inMainText) { // choice: as the twins writeDrawingObjects/writeShapeAnchor: main-text anchors go to bookmarks, header ones (backFlag) to altFields
			this.bookmarks.addElement(field);
			this.bookmarkPositions.add(Long.valueOf((position - 1536) / 2));
			this.bookmarkMap.append(field.getShapeId()); // choice: as in writeShapeAnchor
		}

		this.textWriter.writeCharCode(8);
		this.layoutState.baseCode = 0; // choice: the picture data offset is baseCode (sprmCPicLocation of kinds 3 and 5), as elsewhere in this file
		this.layoutState.writeParagraphRecord(paragraph, position, position + 2, 1);
		this.layoutState.baseCode = 0;
		begin = this.textWriter.getPosition();
		this.textWriter.writeText("\u0001");
		this.layoutState.baseCode = this.buffer.position();
		try {
			EditableObject source = createDrawingObject(field);
			this.dataWriter.writeBlipFrame(source, this.buffer.getStream());
			this.documentModel.addObject(26, source.getTextData()); // choice: the twin passage in writeShapeAnchor stores the same drawing's rows 26/47/48 after the same writeBlipFrame; row 26 holds the ShapeModel (ShapeObject.getPaintBounds reads it), not an int
			this.documentModel.addObject(47, source.getEffectData());
			this.documentModel.addObject(48, source.getContentObject()); // choice: as in writeShapeAnchor, row 48 is the content object's row
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
		this.layoutState.writeParagraphRecord(paragraph, begin, begin + 2, 5);
		this.layoutState.baseCode = 0;
		writeFieldEnd(paragraph, 1, false);
	}

	private void writePinYin(Paragraph paragraph, char[] chars) {
		try {
			AttributeSet2 attributes = paragraph.getAttributes();
			TextRun unit = this.fieldModel.getPinYin(attributes);
			char[] arr = unit.getChars();
			int jc = unit.getStyleIndex();
			String fontName = unit.getFontName(this.context2);
			float hps = unit.getSpacing(this.context2);
			StringBuffer tokenBuffer = new StringBuffer("EQ \\* jc");
			jc = jc == 0 ? 0 : jc + 2;
			tokenBuffer.append(jc);
			tokenBuffer.append(" \\* \"Font:");
			tokenBuffer.append(fontName);
			tokenBuffer.append("\" \\* hps");
			tokenBuffer.append((int) (hps * 2.0f));
			tokenBuffer.append(" \\o\\ad(\\s\\up ");
			tokenBuffer.append((int) (this.fieldModel.getFontSize(attributes, this.layoutState.baseAttributes) + unit.getRawSize() - 1.0f)); // choice: the current paragraph attrs are baseAttributes (as at 2609)
			tokenBuffer.append("(");
			writeLinkRecord(49, paragraph, 1);
			int position = this.textWriter.getPosition();
			this.textWriter.writeText(tokenBuffer.toString());
			position += tokenBuffer.length() * 2;
			this.layoutState.writeParagraphRecord(paragraph, position - tokenBuffer.length() * 2, position, 0);
			this.textWriter.writeChars(arr);
			int offset = position + arr.length * 2;
			this.layoutState.fontColor = unit.getColor(this.context2);
			if (this.layoutState.fontColor == null)
				this.layoutState.fontColor = this.layoutState.baseAttributes == null ? this.fieldModel.getFontColor(attributes) : this.fieldModel.getFontColor(attributes,
						this.layoutState.baseAttributes);
			this.layoutState.writeParagraphRecord(paragraph, position, offset, 4);
			this.layoutState.fontColor = null;
			this.textWriter.writeText(")");
			this.textWriter.writeText(",");
			this.textWriter.writeChars(chars);
			this.textWriter.writeText(")");
			position = offset + (chars.length + 3) * 2;
			this.layoutState.writeParagraphRecord(paragraph, offset, position, 0);
			writeFieldEnd(paragraph, 1, false);
		} catch (Exception e) {
			this.layoutState.fontColor = null;
			ShapeUtil.logException(e);
		}
	}

	private void writeCharStyle(Paragraph paragraph, char[] chars, int type) {

		try {
			AttributeSet2 attributes = paragraph.getAttributes();
			writeLinkRecord(49, paragraph, 1);
			if (type == 0) {
				String ring = this.fieldModel.getCircle(attributes);
				float fontSize = this.fieldModel.getFontSize(attributes, this.layoutState.baseAttributes);
				int position = this.textWriter.getPosition();
				this.textWriter.writeText("eq \\o\\ac(");
				position += "eq \\o\\ac(".length() * 2;
				this.layoutState.writeParagraphRecord(paragraph, position - "eq \\o\\ac(".length() * 2, position, 0);
				this.textWriter.writeText(ring);
				int offset = position + ring.length() * 2;
				if (this.fieldModel.getCircledCharStyle(attributes) == 2) {
					this.layoutState.dirty = true;
					this.layoutState.indentScale = this.fieldModel.getCircleSize(attributes) * fontSize;
				}

				this.layoutState.asianFontFlag = true;
				this.layoutState.writeParagraphRecord(paragraph, position, offset, 8);
				this.layoutState.asianFontFlag = false;
				this.layoutState.dirty = false;
				this.layoutState.indentScale = 0f;
				this.textWriter.writeText(",");
				this.textWriter.writeChars(chars);
				this.textWriter.writeText(")");
				int end = offset + (chars.length + 2) * 2;
				if (this.fieldModel.getCircledCharStyle(attributes) == 1) {
					this.layoutState.indentScale = fontSize / this.fieldModel.getCircleSize(attributes);
				}
				this.layoutState.writeParagraphRecord(paragraph, offset, end, 12);
				this.layoutState.indentScale = 0f;
			} else if (type == 1) {
				int count = (int) this.fieldModel.getUnitedCharAboveLength(attributes);
				char[] subset;
				if (count < chars.length && count > 0) {
					char[] head = CellUtil.subChars(chars, 0, count);
					subset = CellUtil.subCharsFrom(chars, count);
					chars = head;
				} else {
					subset = new char[] { '\u3000' };
				}
				this.layoutState.indentScale = this.fieldModel.getUnitedCharFontSize(attributes);
				int f = (int) this.layoutState.indentScale;
				this.layoutState.label = FontNameUtil.isEastAsianChar(chars[0]) ? this.fieldModel.getUnitedAsiaFontName(attributes) : this.fieldModel.getUnitedLatinFontName(attributes);
				if (FontFileParseKit.isCJKFont(this.layoutState.label)) {
					this.layoutState.asianFontFlag = true;
				}

				this.layoutState.charZoomRatio = this.fieldModel.getUnitedCharZoom(attributes);
				int colorIndex = this.textWriter.getPosition();
				this.textWriter.writeText("eq \\o(\\s\\up ");
				this.textWriter.writeText(Integer.toString(f));
				this.textWriter.writeText("(");
				this.textWriter.writeChars(chars);
				this.textWriter.writeText("),\\s\\do ");
				this.textWriter.writeText(Integer.toString(f % 3 == 0 ? f / 3 : f / 3 + 1));
				this.textWriter.writeText("(");
				this.textWriter.writeChars(subset);
				this.textWriter.writeText(")");
				this.textWriter.writeText(")");
				this.layoutState.writeParagraphRecord(paragraph, colorIndex, this.textWriter.getPosition(), 9);

				this.layoutState.indentScale = 0f;
				this.layoutState.label = null;
				this.layoutState.asianFontFlag = false;
				this.layoutState.charZoomRatio = 0f;
			}

			writeFieldEnd(paragraph, 1, false);

		} catch (Exception exp) {
			ShapeUtil.logException(exp);
			this.layoutState.indentScale = 0f;
			this.layoutState.asianFontFlag = false;
			this.layoutState.dirty = false;
			this.layoutState.label = null;
		}
	}

	private void writeCharRun(Paragraph paragraph, char[] chars, long pos) {

		AttributeSet2 attributes = paragraph.getAttributes();
		long length = pos + chars.length;
		applyRange(pos, length, false);
		if (this.fieldModel.getPinYin(attributes) != null) {
			this.writePinYin(paragraph, chars);
		} else if (this.fieldModel.getCircledCharStyle(attributes) <= 0) {
			if (this.fieldModel.isUnitedChar(attributes)) {
				this.writeCharStyle(paragraph, chars, 1);
			} else if (AttributeTextBuilder.hasAttrFlags(attributes, 16040, 2, document)) { // choice: the 16040 kinds 1 and 2 read as bits, as hasAttrFlags tests them
				this.layoutText(chars, pos, paragraph, true);
			} else if (AttributeTextBuilder.hasAttrFlags(attributes, 16040, 1, document)) {
				this.layoutText(chars, pos, paragraph, false);
			} else {
				int kind = this.fieldModel.getAutoshape(attributes);
				if (kind != -2) {
					this.writeShapeAnchor(paragraph, kind);
				} else {
					if (this.writeTargets) {
						int target = this.fieldModel.getTarget(attributes);
						if (target > 0) {
							this.writePictureShape(paragraph, target, pos);
							updateBookmarkStart(pos + 1L);
						}
					}

					if (this.layoutState.baseAttributes != null && this.fieldModel.getParaSpecialType(this.layoutState.baseAttributes) == -48) {
						this.writeDrawingObjects(this.layoutState.baseAttributes, paragraph);
						updateBookmarkStart(pos + 1L);
					}

					if ((hasRange || !this.fieldModel.isFieldHidden(attributes)) && (!this.hasRange || !this.fieldModel.isFieldHidden(attributes) || this.hiddenCount != 0)) {
						this.writeCharRun(paragraph, attributes, chars, chars.length, 0); // choice: the first commit's piece 10 writes a field title with writeCharRun(para, attrs, chars, length, 0), this call's form
					}

				}
			}
		} else {
			writeCharStyle(paragraph, chars, 0);
		}
	}

	private void writeRunRecord(TextStyle run, byte flag) {
		this.binaryWriter.writeIntAt(run.getLevel());
		byte data = run.getType();
		data = data == Byte.MAX_VALUE ? -1 : data;
		this.binaryWriter.writeShortAt(data);
		byte flags = run.getSpacingMode();
		if (run.isWrapped()) {
			flags = (byte) (flags | 4);
		}

		boolean flag6 = run.getMarker() == flag;
		flag6 = flag6 && (run.isLocked() || flag == 0);
		if (!flag6) {
			flags = (byte) (flags | 8);
		}

		if (run.isFlagged()) {
			flags = (byte) (flags | 0x40);
		}

		this.binaryWriter.writeShortAt(flags);
		byte[] array = run.getDataBytes();
		if (array == null || array.length != 9) {
			array = new byte[9];
		}

		this.binaryWriter.writeBytes(array);
		this.binaryWriter.writeShortAt(run.getKind());
		this.binaryWriter.writeIntAt(0);
		if (run.isFlagged()) {
			this.binaryWriter.writeIntAt(run.getRightIndent() - run.getLeftIndent());
		} else {
			this.binaryWriter.writeIntAt(0);
		}

		int rpr = 0;
		short[] subranges = run.getRanges();
		if (subranges != null && subranges.length > 0) {
			this.layoutState.buildCharProps(subranges);
			rpr = this.layoutState.lastResult;
		}

		if (run.isDynamic()) {
			String path = run.getPicturePath();
			if (path != null && path.length() > 0) {
				if (!run.isGrouped()) {
					path = StoragePaths.getDefaultPath().concat(path);
				} else if (!ImageFileHelper.fileExists(path)) {
					path = ImageFileHelper.getImagePath(run, 2);
				}

				if (PictureUtil.getPictureService().getMetedata(path) != null) {
					if (!this.pictureNames.contains(path)) {
						this.pictureNames.add(path);
					}

					int index = this.pictureNames.indexOf(path);
					rpr = this.layoutState.putShort(this.layoutState.encodeBuffer, rpr, 26759);
					rpr = this.layoutState.writeInt(this.layoutState.encodeBuffer, rpr, index);
					rpr = this.layoutState.putShort(this.layoutState.encodeBuffer, rpr, 18568);
					rpr = this.layoutState.putShort(this.layoutState.encodeBuffer, rpr, 1);
				}
			}
		}

		this.binaryWriter.writeShortAt(rpr);
		this.layoutState.writeRangeRecord(run);
		this.binaryWriter.writeShortAt(this.layoutState.baseOffset); // choice: writeRangeRecord leaves its length in baseOffset
		if (flag6 == false) {
			this.binaryWriter.writeIntAtPos(0);
		} else {
			this.binaryWriter.writeIntAtPos(run.getMarker());
		}

		this.binaryWriter.writeRawBytes(this.layoutState.outputBuffer, this.layoutState.baseOffset);
		if (rpr > 0) {
			this.binaryWriter.writeRawBytes(this.layoutState.encodeBuffer, rpr);
		}

		char[] chars = run.getChars();
		int length = chars.length;
		this.binaryWriter.writeIntAtPos(length);

		for (int i = 0; i < length; ++i) {
			this.binaryWriter.writeIntAtPos(chars[i]);
		}

	}

	private void visitCellElement(ComposeElement element, DoorsRecord record) {
		if(element!=null){
			try {
				int begin = element.getStartRow();
				int end = begin + element.getRowCount();
				for (int row = begin; row < end; ++row) {
					Object[] data = record.getRow(row);
					if (data != null) {
						int columns = record.getRowSize(row);
						for (int column = 1; column < columns; ++column) {
							if (data[column] == null) {
								break;
							}
							Paragraph paragraph = (Paragraph) data[column];
							int kind = this.fieldModel.getAutoshape(paragraph.getAttributes());
							if (kind != -2) {
								this.writeShapeAnchor(paragraph, kind);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
		
	}

	private void writeTextObject(TextObject object) {
		this.writingRange = true;

		ComposeElement element = object.getRange();
		if (element != null) {
			hasRange = false;
			fieldsActive = false;
			int begin = element.getStartParaRow(document);
			long start = element.getStartOffset(document);
			long end = element.getEndOffset(document);
			updateRange(start, end);
			end = element.getEndRow();
			for (int row = begin; row <= end; ++row) {
				this.firstRowInRange = this.markFirstRow && row == begin;
				layoutParagraph(this.documentModel.getRow(row), this.documentModel.getRowSize(row), false);
			}
			this.firstRowInRange = false;
			collectNames();
		}

		this.writingRange = false;
	}

	// Codes 19, 20 and 21 mark a field's begin, separator and end.
	private void insertFieldRanges(Vector<Long> bounds, IntArrayList codes, IntArrayList markers, int index) {

		try {
			int length = this.documentModel.getRowSize(index);
			if (length >= 1) {
				Object[] row = this.documentModel.getRow(index);

				for (int i = 0; i < length; ++i) {
					TextSegment segment = (TextSegment) row[i];
					if (segment != null) {
						int type = segment.getLowFlags();
						boolean boolA2 = segment.isSpanFlag();
						long start = this.document.getPosition(segment.getStartPosition());
						long middle = this.document.getPosition(segment.getBodyPosition()) - 1L;
						long end = this.document.getPosition(segment.getEndPosition());
						--end;
						int size;
						int injectIdx;
						if (end > middle && middle > start && start >= 0L) {
							size = bounds.size();
							injectIdx = -1;
							for (int idx = 0; idx < size - 1; ++idx) {
								long lhs = bounds.elementAt(idx).longValue();
								long rhs = bounds.elementAt(idx + 1).longValue();
								if (idx == 0 && end < lhs) {
									injectIdx = idx;
									break;
								}
								if (start > lhs && end < rhs) {
									injectIdx = idx + 1;
									break;
								}
							}

							if (injectIdx >= 0) {
								bounds.insertElementAt(Long.valueOf(start), injectIdx);
								codes.insert(19, injectIdx);
								markers.insert(type, injectIdx);
								bounds.insertElementAt(Long.valueOf(middle), injectIdx + 1);
								codes.insert(20, injectIdx + 1);
								markers.insert(type, injectIdx + 1);
								bounds.insertElementAt(Long.valueOf(end), injectIdx + 2);
								codes.insert(21, injectIdx + 2);
								markers.insert(type, injectIdx + 2);
							} else {
								bounds.addElement(Long.valueOf(start));
								bounds.addElement(Long.valueOf(middle));
								bounds.addElement(Long.valueOf(end));
								codes.append(19);
								codes.append(20);
								codes.append(21);
								markers.append(type);
								markers.append(type);
								markers.append(type);
							}

							if (boolA2) {
								this.flagMap.put(Long.valueOf(start), boolA2);
							}

							this.elementCache.put(Long.valueOf(middle), segment);
						} else if (CellUtil.isNumberedFieldType(type) && middle < 0L && end > start && start >= 0L) {
							size = bounds.size();
							injectIdx = -1;
							for (int idx = 0; idx < size - 1; ++idx) {
								long lhs = bounds.elementAt(idx).longValue();
								long rhs = bounds.elementAt(idx + 1).longValue();
								if (idx == 0 && end < lhs) {
									injectIdx = idx;
									break;
								}
								if (start > lhs && end < rhs) {
									injectIdx = idx + 1;
									break;
								}
							}

							if (injectIdx >= 0) {
								bounds.insertElementAt(Long.valueOf(start), injectIdx);
								codes.insert(19, injectIdx);
								markers.insert(type, injectIdx);
								bounds.insertElementAt(Long.valueOf(end), injectIdx + 1);
								codes.insert(21, injectIdx + 1);
								markers.insert(type, injectIdx + 1);
							} else {
								bounds.addElement(Long.valueOf(start));
								bounds.addElement(Long.valueOf(end));
								codes.append(19);
								codes.append(21);
								markers.append(type);
								markers.append(type);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}

	}

	private void writeFieldBlocks(boolean hfc, int origin) {
		try {
			Vector<EditableObject> v = null;
			int size = 0;
			if (this.dataWriter != null) {
				v = this.dataWriter.getShapes(hfc);
				if (v != null) {
					size = v.size();
				}
			}

			if (v != null && size > 0) {
				if (hfc == true) {
					this.hfcStream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir("hfcbftxbxsStream.txt"), "rw", false);
				} else {
					this.txtStream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir("txtcbftxbxsStream.txt"), "rw", false);
				}
				int[] fid = buildParentIndex(v, size);
				this.blockBuilder = new IntArrayList();
				for (int i = 0; i < size; ++i) {
					EditableObject shape = v.elementAt(i);
					if (shape != null) {
						SolidObjectEditor pane = shape.getContentEditor();
						boolean boolA2;
						if (pane != null && pane.getContentType() == 7) {
							if (pane.hasContent()) {
								boolA2 = fid[i] == -1 ? true : false;
								writeShapeText(shape, origin, boolA2); // choice: piece 2's (shape, start, skipText) text box writer; piece 5 calls it writeObject
								if (hfc) {
									writeFieldMarks(false, fid[i], this.dataWriter.getRecords().getIntMapping(shape.getShapeId()), this.hfcStream); // choice: the text box lid is the written shape id the drawing's SoundExContext maps (StreamWriter putIntMapping), read by getIntMapping as DocumentWriter's first-commit text box record does
								} else {
									writeFieldMarks(false, fid[i], this.dataWriter.getRecords().getIntMapping(shape.getShapeId()), this.txtStream);
								}
								continue;
							}
						}

						writeObjectField(shape, false, null); // choice: the first commit's pieces name this class's one (EditableObject, boolean, Paragraph) field writer writeObjectField (writes the object as an EMBED/SHAPE field; false: no shape group first)
						this.blockBuilder.append((this.textWriter.getPosition() - origin) / 2);
						if (hfc) {
							writeFieldMarks(true, fid[i], this.dataWriter.getRecords().getIntMapping(shape.getShapeId()), this.hfcStream);
						} else {
							writeFieldMarks(true, fid[i], this.dataWriter.getRecords().getIntMapping(shape.getShapeId()), this.txtStream);
						}
					}
				}

				this.blockBuilder.trimToSize();
				if (hfc == false) {
					this.textBoxPositions = this.blockBuilder.toArray();
				} else {
					this.headerTextBoxPositions = this.blockBuilder.toArray();
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}

	}

	private void writeFieldMarks(boolean flag, int value, int blocknum, DataStream stream) {

		if (flag) {
			stream.writeBytes(new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1 });
			stream.writeBytes(ShapeUtil.getBytes(blocknum));
			stream.writeBytes(new byte[] { 0, 0, 0, 0 });
		} else {
			if (value == -1) {
				stream.writeBytes(new byte[] { -1, -1, -1, -1, 0, 0, 0, 0, 1, 0, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0 });
			} else {
				stream.writeBytes(ShapeUtil.getBytes(value));
				stream.writeBytes(new byte[] { 0, 0, 0, 0, 0, 0, -1, -1, -1, -1 });
				stream.writeBytes(ShapeUtil.getBytes(blocknum));
				stream.writeBytes(new byte[] { 0, 0, 0, 0 });
			}
		}
	}
    private Vector<IntArrayList> tableRows;
    private int tableCount;
    private int lastTableIndex;
    private AttributeSet2 pm;
    private long[] positionArray;
    private boolean[] flagArray;
    private int footNoteCount;
    private int endNoteCount;
    private short[] footNoteNumbers;
    private short[] endNoteNumbers;
    private int[] footNotePositions;
    private int[] endNotePositions;
    private int state;
    protected int tableDepth;
    private TextStream ph;
    private WPBuffer wpBuffer;
    private CharFormatEncoder recordWriter; // choice: the char/para run encoder (its uses mirror layoutState at 4512-4528 and 5543-5559)
    private Hashtable<Integer, Integer> cellCountMap = new Hashtable<>();
    private long writeFrom = -1L;

    private void layoutText(final char[] array, long startOffset, final Paragraph para, final boolean isFootNote) {
        char[] rest = array;
        int length = array.length;
        final AttributeSet2 pm = para.getAttributes();
        final int noteTextType = this.fieldModel.getNoteTextType(pm);
        // Note boundaries are found only in the main text (not in a header story). Otherwise the
        // whole array is written as one run.
        if (this.inMainText && !this.backFlag) { // choice: piece 6's splitNotes/inNote are the inMainText/backFlag slots (piece 10)
            int count = CellUtil.findBoundaryOffset(this.document, noteTextType, startOffset, length, isFootNote);
            // The loop writes one piece per boundary and stops when the boundary is 0 or goes past
            // the remaining length.
            while (length > 0 && count > 0 && count <= length) {
                final char[] part = CellUtil.subChars(rest, 0, count);
                Paragraph note;
                if (isFootNote) {
                    note = this.document.getFootNote(startOffset);
                }
                else {
                    note = this.document.getEndNote(startOffset);
                }
                if (note != null) {
                    if (isFootNote) {
                        this.footNotes.addElement(note);
                        // Records the output position of the note reference. footNoteRefs and
                        // footNoteFlags must have room at footNoteIndex.
                        this.footNoteRefs[this.footNoteIndex] = this.ph.getCharPosition(); // choice: footNotePositions/footNoteNumbers (and the endnote pair) are the reference CPs and FRDs write() writes as footNoteRefs/footNoteFlags (FIB 170) and initPropertyTables sizes
                        if (noteTextType == 1) {
                            // The count is incremented before it is stored, so the first numbered
                            // footnote is 1. It is cast to short.
                            this.footNoteFlags[this.footNoteIndex] = (short)++this.footNoteCount;
                            writeCharRun(para, pm, part, count, 1);
                        }
                        else {
                            writeCharRun(para, pm, part, count, 0);
                        }
                        this.footNoteIndex++;
                    }
                    else {
                        this.endNotes.addElement(note);
                        this.endNoteRefs[this.endNoteIndex] = this.ph.getCharPosition();
                        if (noteTextType == 1) {
                            // The count is incremented before it is stored, so the first numbered
                            // endnote is 1.
                            this.endNoteFlags[this.endNoteIndex] = (short)++this.endNoteCount;
                            writeCharRun(para, pm, part, count, 1);
                        }
                        else {
                            writeCharRun(para, pm, part, count, 0);
                        }
                        this.endNoteIndex++;
                    }
                }
                else if (noteTextType == 1) {
                    writeCharRun(para, pm, part, count, 1);
                }
                else {
                    writeCharRun(para, pm, part, count, 0);
                }
                rest = CellUtil.subCharsFrom(rest, count);
                startOffset += count;
                length -= count;
                count = CellUtil.findBoundaryOffset(this.document, noteTextType, startOffset, length, isFootNote);
            }
        }
        else if (noteTextType == 1) {
            writeCharRun(para, pm, array, length, 1);
        }
        else {
            writeCharRun(para, pm, array, length, 0);
        }
    }

    private void layoutSheetTable(Object[] parts) {
        this.tableCount++;
        this.tableDepth++;
        int tableIndex = PackedTable.lookup(((Paragraph) parts[0]).getOtherAttr(), 16048);
        if (tableIndex < 0 || tableIndex > this.documentModel.getLastIndex(89)) {
            return;
        }
        Object tableObject = this.documentModel.getObject(89, tableIndex);
        if (!(tableObject instanceof TableModel)) {
            return;
        }
        TableModel tableModel = (TableModel) tableObject;
        if (this.tableDepth == 1) {
            // The table is joined to the previous one only when the output already ends with a
            // table, both tables' paragraphs have the same wrap setting, and both tables have the
            // same cell style.
            if (this.ph.isEof() && this.fieldModel.isNeedRaoPai(this.pm) == this.fieldModel.isNeedRaoPai((Paragraph) parts[0]) // choice: endsWithTable is the text writer's isEof (no caller): it reads the last character written and tests it for 7, the cell/row end mark this method writes at depth 1
                    && this.isSameCellStyle(tableIndex, this.lastTableIndex)) {
                this.joinPreviousTable();
            }
            // These are updated only for top-level tables, so nested tables never become the join
            // candidate.
            this.lastTableIndex = tableIndex;
            this.pm = (Paragraph) parts[0];
            this.recordWriter.wrapText = this.fieldModel.isNeedRaoPai((Paragraph) parts[0]);
            this.recordWriter.textWrap = this.fieldModel.getTextWrap((Paragraph) parts[0]);
        }
        int sheetID = tableModel.getSheetID();
        if (this.docProps == null) {
            return;
        }
        SheetView sheet = this.docProps.getSheet(sheetID);
        if (sheet == null) {
            return;
        }
        DoorsRecord sheetRecord = sheet.getRecord();
        if (sheetRecord == null) {
            return;
        }
        if (this.libSet == null) {
            this.libSet = this.docProps.getLibSet();
        }
        Vector mergeList = null;
        // The list is cloned, which copies the Vector, so removing finished merges below leaves
        // the sheet's own list unchanged.
        if (sheet.getMergedRanges() != null) {
            mergeList = (Vector) sheet.getMergedRanges().clone();
        }
        final AttributeSet2 attributes = ((Paragraph) parts[0]).getAttributes();
        final int rowCount = tableModel.getRowCount();
        final int lastColumn = tableModel.getColCount() - 1;
        final int columnCount = lastColumn + 1;
        final short[] columnX = new short[columnCount];
        final int[] margins = CellUtil.getCellMargins(sheetRecord);
        // Both margins are averaged and scaled down by 50. For example, margins 300 and 500 give
        // 800 / 2 / 50 = 8, and column 0 then starts at -8.
        final short halfMargin = (short) (int) ((margins[1] + margins[3]) / 2 / 50.0f);
        columnX[0] = (short) (-halfMargin);
        // once the running width reaches 26000, the remaining columns share a fixed width
        boolean squeezed = false;
        short squeezedWidth = 0;
        for (int col = 1; col < columnCount; ++col) {
            int width = sheet.getColumnAttr(col - 1, 16263);
            // An unset column width counts as 25000, which is 500 after scaling.
            if (Integer.MAX_VALUE == width) {
                width = 25000;
            }
            // Widths are scaled by 1/50 and capped at 31680. For example, 1000 becomes 20.
            int rounded = Math.round(width / 50.0f);
            if (rounded > 31680) {
                rounded = 31680;
            }
            int x;
            if (!squeezed) {
                x = columnX[col - 1] + rounded;
                if (x >= 26000) {
                    // The remaining columns share 5680 evenly. With 10 columns and the limit
                    // reached at col 6, each gets 5680 / 4 = 1420. col is always below
                    // columnCount, so the divisor is at least 1.
                    squeezedWidth = (short) (5680 / (columnCount - col));
                    x = columnX[col - 1] + squeezedWidth;
                    squeezed = true;
                }
            }
            else {
                x = columnX[col - 1] + squeezedWidth;
            }
            columnX[col] = (short) x;
        }
        final boolean rightToLeft = this.fieldModel.getDirection(attributes) == 1;
        final int paraAlign = CellUtil.resolveParaAlign(attributes, sheetRecord, rightToLeft, this.document, this.fieldModel);
        final short tableWidth = CellUtil.getTableWidth(sheetRecord);
        final Integer objPro = (Integer) sheetRecord.getObject(203, 0);
        int indent = 0;
        if (objPro != null && objPro > 0) {
            indent = Math.round(CellUtil.roundToTwipStep(objPro) / 50.0f);
        }
        final boolean needRaoPai = this.fieldModel.isNeedRaoPai(attributes);
        this.recordWriter.appendRecords(tableWidth, paraAlign, margins, this.libSet, sheet, sheetRecord, tableModel, rightToLeft, objPro, needRaoPai, halfMargin);
        // This is false when the object is missing or is not the Integer 1.
        final boolean equals = Integer.valueOf(1).equals(sheetRecord.getObject(203, 12));
        final IntArrayList cellX = new IntArrayList();
        final Vector cellStyles = new Vector<>();
        final IntArrayList cellColumns = new IntArrayList();
        final IntArrayList cellAligns = new IntArrayList();
        final IntArrayList cellMerges = new IntArrayList();
        // For a nested table, the parent's open row is appended to the parent's rows, and those
        // rows are parked in elementMap under the parent's sheetID. They are restored when this
        // table finishes.
        if (!this.levels.isEmpty()) {
            this.tableRows.add(this.currentRow);
            this.elementMap.put(this.levels.lastElement(), this.tableRows);
        }
        this.levels.add(sheetID);
        this.tableRows = new Vector<IntArrayList>();
        long offset = 0L;
        for (int row = 0; row < rowCount; ++row) {
            cellStyles.clear();
            cellColumns.clear();
            cellAligns.clear();
            cellMerges.clear();
            cellX.clear();
            this.currentRow = new IntArrayList();
            this.currentRow.add(this.ph.getCharPosition());
            final int cellLimit = CellUtil.findLastRowWithCell(row, lastColumn, sheet);
            int nextColumn = 0;
            int col = 0;
            while (col < cellLimit) {
                final CellAttribute cellAttribute = sheet.getCell(row, col);
                if (cellAttribute == null) {
                    col++;
                    continue;
                }
                emo.style.TextStyle style = this.libSet.cellAt(cellAttribute.getAttrIndex());
                // Only cells whose style has indent set, or whose value is a ComposeElement, are
                // written. Other cells are skipped.
                if ((style != null && style.indent) || TableUtils.getCellValue(sheet, row, col) instanceof ComposeElement) {
                    if (style == null) {
                        style = new emo.style.TextStyle();
                    }
                    // The merge list is searched only when the style has both hasIndent and indent
                    // set. Otherwise the cell is written as unmerged.
                    if (mergeList != null && style.hasIndent && style.indent) {
                        boolean found = false;
                        for (int size = mergeList.size(), k = 0; k < size; ++k) {
                            final CellRange cellRange = (CellRange) mergeList.get(k);
                            if (cellRange != null && col == cellRange.getStartColumn()) {
                                nextColumn = cellRange.getEndColumn() + 1;
                                final int startRow = cellRange.getStartRow();
                                // On a merge's first row the cell is written with the sheet record
                                // and flagged 1. Later rows of the merge pass null and are flagged
                                // 2.
                                if (row == startRow) {
                                    offset = writeCell(sheetRecord, sheet, row, col, offset);
                                    style = CellUtil.applyCellStyle(style, this.libSet, sheet, row, cellRange.getEndColumn());
                                    cellStyles.add(style);
                                    cellColumns.add(col);
                                    cellAligns.add(sheet.getCellAttrValue(startRow, col, 16265)); // choice: getCellAttrValue, the int cell-attribute read that CellAttrModel uses for keys 16264/16267
                                    cellX.add(columnX[col]);
                                    cellMerges.add(1);
                                    col += cellRange.getColumnCount();
                                    // A merge that starts and ends on this row is dropped from the
                                    // list, so later rows can't match it.
                                    if (startRow == cellRange.getEndRow()) {
                                        mergeList.remove(k);
                                        cellMerges.pushLast(0);
                                    }
                                    found = true;
                                    break;
                                }
                                if (row > startRow && row < cellRange.getEndRow()) {
                                    offset = writeCell(null, sheet, row, col, offset);
                                    style = CellUtil.applyCellStyle(style, this.libSet, sheet, row, cellRange.getEndColumn());
                                    cellStyles.add(style);
                                    cellColumns.add(col);
                                    cellAligns.add(sheet.getCellAttrValue(startRow, col, 16265));
                                    cellX.add(columnX[col]);
                                    cellMerges.add(2);
                                    col = cellRange.getColumnCount() + col;
                                    found = true;
                                    break;
                                }
                                if (row == cellRange.getEndRow()) {
                                    offset = writeCell(null, sheet, row, col, offset);
                                    style = CellUtil.applyCellStyle(style, this.libSet, sheet, row, cellRange.getEndColumn());
                                    cellStyles.add(style);
                                    cellColumns.add(col);
                                    cellAligns.add(sheet.getCellAttrValue(startRow, col, 16265));
                                    cellX.add(columnX[col]);
                                    cellMerges.add(2);
                                    col += cellRange.getColumnCount();
                                    // The merge is finished on its last row, so it is dropped from
                                    // the list.
                                    mergeList.remove(k);
                                    found = true;
                                    break;
                                }
                            }
                        }
                        // No merge starts at this column, so a copy of the style with both indent
                        // flags cleared is used. The shared style is left unchanged.
                        if (!found) {
                            final emo.style.TextStyle itm = (emo.style.TextStyle) style.clone();
                            itm.indent = false;
                            itm.hasIndent = false;
                            offset = writeCell(sheetRecord, sheet, row, col, offset);
                            cellStyles.add(itm);
                            cellColumns.add(col);
                            cellAligns.add(sheet.getCellAttrValue(row, col, 16265));
                            cellX.add(columnX[col]);
                            cellMerges.add(0);
                            nextColumn = col + 1;
                            col = nextColumn;
                        }
                    } else {
                        nextColumn = col + 1;
                        offset = writeCell(sheetRecord, sheet, row, col, offset);
                        cellStyles.add(style);
                        cellColumns.add(col);
                        cellAligns.add(sheet.getCellAttrValue(row, col, 16265));
                        cellX.add(columnX[col]);
                        cellMerges.add(0);
                        col = nextColumn;
                    }
                    continue;
                }
                col++;
            }
            // Adds the right edge after the last written cell, but only when that edge lies inside
            // the table.
            if (nextColumn > 0 && nextColumn < columnCount) {
                cellX.add(columnX[nextColumn]);
            }
            final emo.style.TextStyle[] styles = new emo.style.TextStyle[cellStyles.size()];
            cellStyles.toArray(styles);
            final int[] columns = cellColumns.toArray();
            final int[] merges = cellMerges.toArray();
            final int[] aligns = cellAligns.toArray();
            int xCount = cellX.size();
            if (xCount != 0) {
                final short[] rowX = new short[xCount];
                rowX[0] = tableWidth;
                for (int k = 0; k < xCount; ++k) {
                    rowX[k] = (short) (tableWidth + cellX.at(k));
                }
                Paragraph rowPara = null;
                if (TableUtils.getCellValue(sheet, row, cellLimit) instanceof ComposeElement) {
                    final ComposeElement composeElement = (ComposeElement) TableUtils.getCellValue(sheet, row, cellLimit);
                    final Object[] rowObjects = sheetRecord.getRow(composeElement.getStartRow());
                    if (rowObjects != null && rowObjects.length >= 2) {
                        rowPara = (Paragraph) rowObjects[1];
                    }
                }
                this.recordOffset(offset);
                this.markBookmarkPosition(offset); // choice: updateBookmark is markBookmarkPosition (same position fix-up of the bookmarks starting here)
                this.updateBookmarkStart(offset); // choice: the (long) fix-up beside recordOffset: it maps the bookmark ends at offset as that maps the starts
                final int startMark = this.ph.getPosition();
                if (this.tableDepth == 1) {
                    this.ph.writeCharCode(7);
                } else {
                    this.ph.writeCharCode(13);
                }
                this.recordOffset(offset + 1L);
                this.currentRow.add(this.ph.getCharPosition());
                // The cell count is keyed by the row-end position. There is one fewer cell than
                // there are x positions.
                this.cellCountMap.put(this.ph.getCharPosition(), xCount - 1);
                final int endMark = startMark + 2;
                this.recordWriter.writeParagraphRecord(rowPara, startMark, endMark, 0);
                int rowIndent = sheet.getRowProperty(row, 16260);
                // Integer.MAX_VALUE means no indent was set, so it counts as 0.
                if (rowIndent == Integer.MAX_VALUE) {
                    rowIndent = 0;
                }
                // When row attribute 16269 is 1, the indent is negated.
                if (Integer.valueOf(sheet.getRowProperty(row, 16269)) == 1) {
                    rowIndent = -rowIndent;
                }
                final int rowLeft = (int) (CellUtil.roundToTwipStep(rowIndent) / 50.0f);
                final boolean rowFlag = sheet.getRowProperty(row, 16262) == 1;
                final boolean rowSetting = sheet.getRowProperty(row, 16261) != 0;
                final emo.style.TextStyle defaultStyle = this.libSet.cellAt(sheet.getDefaultAttrIndex());
                this.recordWriter.buildFontTable(rowLeft, rowX, styles, columns, aligns, paraAlign, margins, merges, rowFlag, rowSetting, defaultStyle, row, sheet, equals, rightToLeft, indent, needRaoPai);
                // long row records are moved to the buffer and replaced by a reference to it
                if (this.recordWriter.baseOffset > 485) {
                    final int bufferPosition = this.wpBuffer.position();
                    this.wpBuffer.writeHeader(this.recordWriter.baseOffset);
                    this.wpBuffer.writeSized(this.recordWriter.outputBuffer, this.recordWriter.baseOffset);
                    final int position = this.recordWriter.putShort(this.recordWriter.outputBuffer, 0, 26182);
                    this.recordWriter.baseOffset = this.recordWriter.writeInt(this.recordWriter.outputBuffer, position, bufferPosition);
                }
                this.recordWriter.appendRun(null, 0, startMark, endMark);
                this.tableRows.add(this.currentRow);
            }
        }
        // At the outermost table the wrap state is cleared. A nested table instead restores the
        // enclosing table's document model and index from the stacks.
        if (--this.tableDepth == 0) {
            this.recordWriter.bytePages = null; // choice: myDocModel/docModelStack/currentIndex are the encoder's table record groups bytePages, bufferStack and depth, which appendRecords pushes (bufferStack, indexStack) for a nested table
            this.recordWriter.wrapText = false;
            this.recordWriter.textWrap = null;
        } else {
            if (this.recordWriter.bufferStack != null) {
                this.recordWriter.bytePages = this.recordWriter.bufferStack.pop();
            }
            if (this.recordWriter.indexStack != null) {
                this.recordWriter.depth = this.recordWriter.indexStack.pop().intValue();
            }
        }
        // This table's rows are stored under its own sheetID before its level is popped.
        if (this.levels.size() > 0) {
            this.elementMap.put(this.levels.lastElement(), this.tableRows);
            this.levels.remove(this.levels.size() - 1);
        }
        // Back in a parent table, its rows are taken out of elementMap, and the row that was open
        // when the nested table began becomes currentRow again.
        if (!this.levels.isEmpty()) {
            this.tableRows = this.elementMap.remove(this.levels.lastElement());
            if (this.tableRows != null && this.tableRows.size() > 0) {
                this.currentRow = this.tableRows.remove(this.tableRows.size() - 1);
            }
        }
    }

    // Sheet tables are routed to layoutSheetTable. Otherwise the runs in parts[1..ptr-1] are
    // written up to the first null, and then the paragraph record is written.
    private void layoutParagraph(Object[] parts, int ptr, boolean flag) {
        ParagraphElement head = (ParagraphElement) parts[0];
        if (TableUtils.hasTableMarker((Paragraph) parts[0], this.document)) {
            layoutSheetTable(parts);
            return;
        }
        this.recordWriter.headerRun = head;
        this.recordWriter.baseAttributes = getAttributesFor(head); // choice: resolveAttributes is getAttributesFor, the paragraph's attributes (its FC attributes when revised); the twin passages at 1189 and 5546 set the same field with it
        int basedStyle = this.fieldModel.getBasedStyle(this.recordWriter.baseAttributes);
        // A negative based style falls back to style 0.
        if (basedStyle < 0) {
            basedStyle = 0;
        }
        this.recordWriter.currentSegment = (AttributeSet2) this.recordWriter.basedStyleMap.get(basedStyle);
        if (this.recordWriter.currentSegment == null) {
            this.recordWriter.currentSegment = new SimpleAttributeSet(this.fieldModel.getStyle(basedStyle));
            this.recordWriter.basedStyleMap.put(basedStyle, this.recordWriter.currentSegment);
            IntHashtable2 styleIndexMap = this.recordWriter.pageLines;
            int newIndex;
            // The first time a style is used, it is cached. Styles 0 to 10 keep their own index,
            // and later ones get the next free index.
            if (basedStyle <= 10) {
                newIndex = basedStyle;
            } else {
                newIndex = this.recordWriter.flags++;
            }
            styleIndexMap.put(basedStyle, Integer.valueOf(newIndex));
            this.recordWriter.intStackG.append(basedStyle);
        }
        Integer mappedIndex = (Integer) this.recordWriter.pageLines.get(basedStyle);
        int styleIndex = mappedIndex != null ? mappedIndex.intValue() : basedStyle;
        this.recordWriter.currentKind = styleIndex;
        long startOffset = head.getStartOffset(this.document);
        int startMark = this.ph.getPosition();
        this.recordWriter.paraIndex++;
        this.recordWriter.runIndex = 0;
        this.recordWriter.paraCount++;
        for (int i = 1; i < ptr && parts[i] != null; i++) {
            Paragraph run = (Paragraph) parts[i];
            if (i == 1) {
                this.recordWriter.footerRun = run;
                if (this.noPaperData) { // choice: piece 6's firstTrackedRun/trackRuns/atLastRun/lastTrackedRun are slots 89/91/92/93: baseAttrs, noPaperData (the last paragraph, not a table), atBlockEnd (writeCharRun's last run) and anchorNode
                    this.baseAttrs = run;
                }
            }
            // The last run is the one at ptr - 1 or the one just before a null entry.
            if (this.noPaperData && (i == ptr - 1 || parts[i + 1] == null)) {
                this.atBlockEnd = true;
                this.anchorNode = run;
            }
            char[] chars = ((TextLeafElement) parts[i]).getChars();
            short[] otherAttr = run.getOtherAttr();
            // A run with attribute 16524 equal to 10001 moves writeFrom to the document position
            // of its end. Runs that start before writeFrom are then skipped. writeFrom starts at
            // -1, so at first every run is written.
            if (otherAttr != null && otherAttr.length > 0 && this.fieldModel.getAttribute(otherAttr, 16524) == 10001) {
                this.writeFrom = this.document.getPosition(this.fieldModel.getEndPosition(run.getAttributes()));
            }
            if (startOffset >= this.writeFrom) {
                writeText(run, startOffset, chars); // choice: writeRunChars(run, offset, chars) is writeText, the run text writer the twin text-box passage (4583) calls on each leaf before the same writeListItem step
            }
            // The offset advances even for skipped runs, so later runs keep their true document
            // offsets.
            startOffset += chars.length;
        }
        this.atBlockEnd = false;
        int endMark = this.ph.getPosition();
        this.recordWriter.writeListItem(head, styleIndex, startMark, endMark, flag ? 11 : 0);
    }

	// Widens each row's start and end so they cover the position lists of spanning cells. The
	// split arrays are filled in place. Any exception is logged and swallowed, so earlier updates
	// to the arrays remain.
	private void alignRowSpans(Vector<IntArrayList>[] pAssistList, int rows, long[] startPosArr, long[] endPosArr, byte[] startSplitArr, byte[] endSplitArr) {
		try {
                int count = pAssistList.length;
                for (int cIdx = 0; cIdx < count; cIdx++) {
                    if (pAssistList[cIdx] != null) {
                        Vector<IntArrayList> pAssistCol = pAssistList[cIdx];
                        int cellCount = pAssistCol.size();
                        for (int i = 0; i < rows; i++) {
                            long endPos = endPosArr[i];
							long startPos = startPosArr[i];
                            // Rows whose end is already split, and empty rows where start equals
                            // end, are left unchanged.
                            if (endSplitArr[i] != 0 || endPos == startPos)
								continue;
							int j;
                            for (j = 0; j < cellCount; j++) {
								int k;
                                IntArrayList arrayList = pAssistCol.elementAt(j);
                                int val = arrayList.size();
                                if (val <= 1)
									continue;
								for (k = 1; k < val; k++) {
									if (endPos != arrayList.get(k))
										continue;
									// Marks the row's end as split at entry k, offset by 128, and
									// moves the end to the cell's last entry. For example, k = 1
									// stores (byte) 129, which is -127.
									endSplitArr[i] = (byte)(k + 128);
									endPos = arrayList.get(val - 1);
									endPosArr[i] = endPos;
									break;
								}
								if (endSplitArr[i] != 0)
									break;
                            } 
							if (endSplitArr[i] == 0 || startSplitArr[i] != 0)
								continue;
							int highestPos = -1;
							boolean isSplit = false;
							for (j = 0; j < cellCount; j++) {
								int k;
                                IntArrayList arrayList = pAssistCol.elementAt(j);
                                int val = arrayList.size();
                                if (val <= 1)
									continue; 
								if (j == 0)
									highestPos = arrayList.get(0); 
								for (k = 0; k < val - 1; k++) {
									if (startPos != arrayList.get(k))
										continue;
									// A match at entry 0 stores 0 here, so isSplit, not the array,
									// is what records that a start was found.
									startSplitArr[i] = (byte)k;
									startPos = arrayList.get(0);
									startPosArr[i] = startPos;
									isSplit = true;
									break;
								} 
								if (isSplit)
									break;
                            } 
							// If no start match was found and the row starts before the first
							// entry of the first list that has more than one entry, the end split
							// is undone. highestPos stays -1 when that first list has one entry or
							// fewer.
							if (!isSplit && startSplitArr[i] == 0 && startPos < highestPos)
								endSplitArr[i] = 0;
                        } 
                    } 
                } 
            } catch (Exception e) {
			ShapeUtil.logException(e);
		} 
	}

	// Any exception, such as a failed cast to TableModel, is logged and treated as a different
	// style.
	private boolean isSameCellStyle(int table1Index, int table2Index) {
		try {
                TableModel tableModel1 = (TableModel)this.documentModel.getObject(89, table1Index);
                TableModel tableModel2 = (TableModel)this.documentModel.getObject(89, table2Index);
                if (tableModel1 != null && tableModel2 != null && sameAlignment(tableModel1, tableModel2))
                    return true; 
            } catch (Exception e) {
			ShapeUtil.logException(e);
		} 
		return false;
	}
    private boolean[] bookmarkStartSet;
    private ArrayList<Long> shapePositions;
    protected int nestingDepth;

    // Builds a line shape for the border lines of a table cell (border types 1 to 7).
    private boolean addBorderShape(long offset, ComposeElement element, DoorsRecord table, SheetView view, int row, int column) {
        try {
            int borderType = view.getCellAttrValue(row, column, 16270); // choice: the cell's int attribute 16270 is read with SheetView.getCellAttrValue, as TableAttrEdit:273 and AbstractUofWriter:1566 do
            if (borderType >= 1 && borderType <= 7) {
                ChartGroupShape shape = new ChartGroupShape();
                shape.setId(this.shapeIndex);
                // The id is used up even when the method returns false later.
                ++this.shapeIndex;
                ViewBounds bounds = TableUtils2.getCellBounds(this.eWord, offset);
                if (bounds == null) {
                    return false;
                } else {
                    float x = bounds.x;
                    float y = bounds.y;
                    float width = bounds.width;
                    float height = bounds.height;
                    shape.childLeft = 0.0F;
                    shape.childTop = 0.0F;
                    shape.childRight = width;
                    shape.childBottom = height;
                    shape.left = x;
                    shape.top = y;
                    shape.right = x + width;
                    shape.bottom = y + height;
                    // This caps how many rows with data contribute anchor text: 2 for types 1 and
                    // 2, 3 for types 3 to 6, and 4 for type 7. Rows whose data is null are skipped
                    // without using up the cap.
                    int remainingRows = 3;
                    shape.layout = new IntArrayList();
                    shape.pathPoints = new ArrayList<>();
                    // Each line gets one command 20 and one point array of x1, y1, x2, y2 in
                    // absolute coordinates. Only the bounds fields are relative to the shape.
                    if (borderType != 1) {
                        if (borderType == 2) {
                            remainingRows = 2;
                            shape.layout.add(20);
                            shape.pathPoints.add(new float[]{x, y + height, x + width, y});
                        } else if (borderType == 3) {
                            shape.layout.add(20);
                            shape.layout.add(20);
                            shape.pathPoints.add(new float[]{x, y + height / 2.0F, x + width, y + height});
                            shape.pathPoints.add(new float[]{x + width / 2.0F, y, x + width, y + height});
                        } else if (borderType == 4) {
                            shape.layout.add(20);
                            shape.layout.add(20);
                            shape.pathPoints.add(new float[]{x, y, x + width / 2.0F, y + height});
                            shape.pathPoints.add(new float[]{x, y, x + width, y + height / 2.0F});
                        } else if (borderType == 5) {
                            shape.layout.add(20);
                            shape.layout.add(20);
                            shape.pathPoints.add(new float[]{x, y, x + width, y + height});
                            shape.pathPoints.add(new float[]{x, y, x + width, y + height / 2.0F});
                        } else if (borderType == 6) {
                            shape.layout.add(20);
                            shape.layout.add(20);
                            shape.pathPoints.add(new float[]{x, y, x + width / 2.0F, y + height});
                            shape.pathPoints.add(new float[]{x, y, x + width, y + height});
                        } else if (borderType == 7) {
                            remainingRows = 4;
                            shape.layout.add(20);
                            shape.layout.add(20);
                            shape.layout.add(20);
                            shape.pathPoints.add(new float[]{x, y, x + width / 2.0F, y + height});
                            shape.pathPoints.add(new float[]{x, y, x + width, y + height});
                            shape.pathPoints.add(new float[]{x, y, x + width, y + height / 2.0F});
                        }
                    } else {
                        remainingRows = 2;
                        shape.layout.add(20);
                        shape.pathPoints.add(new float[]{x, y, x + width, y + height});
                    }

                    shape.cellModels = new HashMap<>();
                    shape.offsets = new HashMap<>();
                    int startRow = element.getStartRow();

                    int endRow;
                    for (endRow = startRow + element.getRowCount(); startRow < endRow && remainingRows > 0; ++startRow) {
                        Object[] rowData = table.getRow(startRow);
                        if (rowData != null) {
                            --remainingRows;
                            TextRangeElement cell = (TextRangeElement) rowData[0];
                            long startOffset = cell.getStartOffset(this.document);
                            Vector<Long> anchorOffsets = this.eWord.getTableManager().getTableActionManager().getCellOffsets(this.eWord, startOffset); // choice: the table action pair of the cell's child start offsets and bounds (getCellOffsets/getCellBounds), the only members of this form
                            if (anchorOffsets == null || anchorOffsets.size() == 0) {
                                return false;
                            }

                            int offsetCount = anchorOffsets.size();

                            // Each anchor adds a command 202. cellModels and offsets are keyed by
                            // that command's index in pathCommands, so they must be added right
                            // after the command.
                            for (int index = 0; index < offsetCount; ++index) {
                                shape.layout.add(202);
                                int commandIndex = shape.layout.size() - 1;
                                shape.cellModels.put(commandIndex, cell);
                                shape.offsets.put(commandIndex, anchorOffsets.get(index));
                            }

                            this.removeInRange(startOffset, cell.getEndOffset(this.document));
                            Vector<ViewBounds> anchorBounds = this.eWord.getTableManager().getTableActionManager().getCellBounds(this.eWord, startOffset); // choice: as getCellOffsets above
                            if (anchorBounds == null || anchorBounds.size() == 0) {
                                return false;
                            }

                            int boundsCount = anchorBounds.size();

                            for (int index = 0; index < boundsCount; ++index) {
                                ViewBounds anchor = anchorBounds.get(index);
                                // The anchor box is widened by 8 and made taller by 2 relative to
                                // the reported bounds.
                                shape.pathPoints.add(new float[]{anchor.x, anchor.y, anchor.x + anchor.width + 8.0F, anchor.y + anchor.height + 2.0F});
                            }
                        }
                    }

                    // The three lists in each branch are kept parallel, so the same index refers
                    // to the same shape.
                    if (this.inMainText) { // choice: piece 7's backFlag/altStory are the main-text and header flags inMainText/backFlag (slots 113/114), as the twins writeDrawingObjects/writeShapeAnchor test them
                        if (this.bookmarks == null) {
                            this.bookmarks = new Vector<>();
                        }

                        if (this.bookmarkPositions == null) { // choice: shapePositions is the main-text anchor CP list kept beside bookmarks/bookmarkMap as bookmarkPositions (the twin passages), which writeRecordGroup writes (FIB 474)
                            this.bookmarkPositions = new ArrayList<>();
                        }

                        if (this.bookmarkMap == null) {
                            this.bookmarkMap = new IntArrayList();
                        }

                        this.bookmarks.add(shape);
                        // For example, a writer position of 1636 gives (1636 - 1536) / 2 = 50.
                        this.bookmarkPositions.add(Long.valueOf((this.textWriter.getPosition() - 1536) / 2));
                        this.bookmarkMap.add(shape.getId());
                    } else {
                        // When neither flag is set, the shape is built but not registered
                        // anywhere, and the method still returns true.
                        if (!this.backFlag) {
                            return true;
                        }

                        if (this.altFields == null) {
                            this.altFields = new Vector<>();
                        }

                        if (this.altPositions == null) {
                            this.altPositions = new ArrayList<>();
                        }

                        if (this.altBlocks == null) {
                            this.altBlocks = new IntArrayList();
                        }

                        this.altFields.add(shape);
                        // This is the same position as in the other branch minus bookmarkEnds. For
                        // example, 50 - 20 = 30.
                        this.altPositions.add(Long.valueOf((this.textWriter.getPosition() - 1536) / 2 - this.storyStart)); // choice: the story start (storyStart, the main piece's baseOffset), as the other altPositions entries subtract
                        this.altBlocks.add(shape.getId());
                    }

                    return true;
                }
            } else {
                return false;
            }
        } catch (Exception exception) {
            ShapeUtil.logException(exception);
            return false;
        }
    }

    private boolean sameAlignment(TableModel first, TableModel second) {
        // All position, alignment, wrap distance and overlap values must match for two tables to
        // count as aligned.
        return first.getHorAlignTo() == second.getHorAlignTo() && first.getVerAlignTo() == second.getVerAlignTo() && first.getVerAlignTo() == second.getVerAlignTo() && first.getHorAlignType() == second.getHorAlignType() && first.getX() == second.getX() && first.getVerAlignType() == second.getVerAlignType() && first.getY() == second.getY() && first.getLevelLeft() == second.getLevelLeft() && first.getLevelRight() == second.getLevelRight() && first.getLevelUp() == second.getLevelUp() && first.getLevelDown() == second.getLevelDown() && first.isAllowOverlap() == second.isAllowOverlap();
    }

    private boolean startsWithIgnoreCase(String text, String prefix) {
        // An empty prefix always matches. Characters are lowercased one at a time with
        // Character.toLowerCase, without a locale.
        if (text.length() < prefix.length()) {
            return false;
        } else {
            int remaining = prefix.length();

            for (int index = 0; --remaining >= 0; ++index) {
                if (Character.toLowerCase(text.charAt(index)) != Character.toLowerCase(prefix.charAt(index))) {
                    return false;
                }
            }

            return true;
        }
    }

    // Counts the nesting depth of each shape; a shape that is the parent of another one gets -1.
    private int[] buildParentIndex(Vector<EditableObject> shapes, int count) {
        // A top-level shape with no children ends at 1, its child at 2, and so on. Null entries
        // stay 0, and any shape that is some other shape's parent ends at -1, whatever its
        // position in the list.
        int[] depths = new int[count];
        HashMap<EditableObject, Integer> indexes = new HashMap<>();

        for (int index = 0; index < count; ++index) {
            indexes.put(shapes.elementAt(index), index);
        }

        for (int index = 0; index < count; ++index) {
            EditableObject shape = shapes.elementAt(index);
            if (shape != null) {
                do {
                    shape = (EditableObject) shape.getParentShape();
                    if (shape != null) {
                        depths[indexes.get(shape)] = -1;
                    }

                    // If this shape was already marked as a parent, counting stops so the -1
                    // survives.
                    if (depths[index] < 0) {
                        break;
                    }

                    ++depths[index];
                } while (shape != null);
            }
        }

        return depths;
    }

    private FileLink getShapeTextAttr(AttributeSet2 attributes) {
        try {
            int autoshape = this.fieldModel.getAutoshape(attributes);
            // -2 means the attributes name no autoshape.
            if (autoshape == -2) {
                return null;
            } else {
                Object object = this.documentModel.getObject(49, autoshape);
                if (object != null) {
                    EditableObject shape = (EditableObject) object;
                    if (shape.getLinkedObject() != null) {
                        return null;
                    } else {
                        int shapeType = shape.getShapeType();
                        // With no id list, no shape's content is ever returned.
                        if (this.revisionIds == null) {
                            return null;
                        } else {
                            boolean listed = false;

                            // Only the first revisionIdCount entries of the array are searched.
                            for (int index = 0; index < this.revisionIdCount; ++index) {
                                if (this.revisionIds[index] == autoshape) {
                                    listed = true;
                                    break;
                                }
                            }

                            // Types 2006, 9 and 13 pass even when unlisted. They reach the
                            // switch's default and return their content.
                            if (listed || shapeType == 2006 || shapeType == 9 || shapeType == 13) {
                                if (shape.getLayoutType() == 6) {
                                    if (this.busy) {
                                        return null;
                                    } else {
                                        switch (shapeType) {
                                            case 0:
                                            case 8:
                                                // Rotated shapes of these types are accepted only
                                                // while writingRange is set.
                                                if (shape.getRotation() == 0.0F || this.writingRange) {
                                                    return (FileLink) shape.getContent();
                                                }

                                                return null;
                                            case 1:
                                                return shape.getRotation() == 0.0F && ShapeUtil.getShapeCategory(shape) == 3 ? (FileLink) shape.getContent() : null;
                                            case 2:
                                                return (FileLink) shape.getContent();
                                            default:
                                                break;
                                            case 7:
                                                return null;
                                            case 15:
                                            case 27:
                                                if (shape.getRotation() != 0.0F) {
                                                    return null;
                                                }

                                                return (FileLink) shape.getContent();
                                            case 18:
                                                return null;
                                            case 21:
                                            case 22:
                                                return null;
                                            case 24:
                                            case 31:
                                            case 32:
                                                if (shape.getRotation() == 0.0F || this.writingRange) {
                                                    return (FileLink) shape.getContent();
                                                }

                                                return null;
                                            case 28:
                                                return null;
                                        }

                                        return (FileLink) shape.getContent();
                                    }
                                } else {
                                    return null;
                                }
                            } else {
                                return null;
                            }
                        }
                    }
                } else {
                    return null;
                }
            }
        } catch (Exception exception) {
            return null;
        }
    }

    // Writes one style record; odd style kinds also carry paragraph properties and may get a linked " Char" style.
    private void writeStyleRecord(int styleIndex) {
        AttributeSet2 style = (AttributeSet2) this.layoutState.basedStyleMap.get(styleIndex);
        short[] attributes = style.getAttributes(this.document);
        Integer mappedIndex = (Integer) this.layoutState.pageLines.get(styleIndex);
        int outputIndex = mappedIndex != null ? mappedIndex : styleIndex;
        int basedStyle = this.fieldModel.getBasedStyle(style);
        // A style based on itself is written as having no base. 4095 is the "no based style" value
        // used throughout this method.
        if (basedStyle == styleIndex) {
            basedStyle = 4095;
        }

        int basedOutputIndex;
        AttributeSet2 baseStyle;
        if (basedStyle > -1 && basedStyle < this.layoutState.lineCount) {
            Integer mappedBase = (Integer) this.layoutState.pageLines.get(basedStyle);
            basedOutputIndex = mappedBase != null ? mappedBase : basedStyle;
            baseStyle = (AttributeSet2) this.layoutState.basedStyleMap.get(basedStyle);
            if (baseStyle == null) {
                baseStyle = new SimpleAttributeSet((short[]) this.documentModel.getObject(50, styleIndex + 2));
            }
        } else {
            baseStyle = this.layoutState.defaultStyle;
            basedStyle = 4095;
            basedOutputIndex = 4095;
        }

        int followStyle = this.fieldModel.getFollowStyle(style);
        // A follow style out of range falls back to the style itself. It is then mapped through
        // pageLines like the other indexes.
        if (followStyle < 0 || followStyle >= this.layoutState.lineCount) {
            followStyle = styleIndex;
        }

        Integer mappedFollow = (Integer) this.layoutState.pageLines.get(followStyle);
        if (mappedFollow != null) {
            followStyle = mappedFollow;
        }

        String name = this.fontFlags[styleIndex].substring(1); // choice: the style code strings are fontFlags, the one field writeFontFlags loads (getObject(50, 0)) and registerStyle reads; piece 7 declares them as fontNames, after attrWriter as piece 11 declares fontFlags, and fontNames is set nowhere
        int nameLength = name.length();
        // The first character of the entry is a digit giving the style kind, and the rest is the
        // name. For example, "1Heading" gives kind 1 and name "Heading". Even kinds carry only
        // char properties, and odd kinds also carry paragraph properties.
        int styleKind = this.fontFlags[styleIndex].charAt(0) - 48;
        if (styleKind % 2 == 0) {
            this.layoutState.writeSectionRecord(style, baseStyle, 10); // choice: encodes char props into encodeBuffer, length in lastResult
            int charPropsLength = this.layoutState.lastResult;
            int recordLength = nameLength * 2 + 4 + 18 + (charPropsLength + 2);
            // Odd-length char props get one padding byte. Here it stays zero because the array is
            // fresh and nothing is written there.
            if (charPropsLength % 2 != 0) {
                ++recordLength;
            }

            // The two extra bytes hold the leading length short, which recordLength does not
            // count. For example, a name of 6 characters with 7 bytes of char props gives 12 + 4 +
            // 18 + 9 = 43, plus 1 padding byte = 44, in a 46-byte array.
            byte[] record = new byte[recordLength + 2];
            int position = this.layoutState.putShort(record, 0, recordLength);
            int styleId = this.fieldModel.getStyleID(attributes);
            // IDs below 333 are offset by 16384, and every other ID becomes 28670. For example, 5
            // becomes 16389.
            styleId = styleId < 333 ? styleId + 16384 : 28670;
            position = this.layoutState.putShort(record, position, styleId);
            // The index is shifted left by four, with the low bits holding 2 here and 1 in the
            // other branch. For example, base 3 gives 50.
            position = this.layoutState.putShort(record, position, (basedOutputIndex << 4) + 2);
            position = this.layoutState.putShort(record, position, (followStyle << 4) + 1);
            position = this.layoutState.putShort(record, position, recordLength);
            position = this.layoutState.putShort(record, position, styleKind != 2 && styleKind != 3 ? 12 : 13);
            position = this.layoutState.writeBytes(record, position, DocFormatConstants.blobM); // choice: the 8 bytes that close the 18-byte style base counted in recordLength (StdfPost2000, all zero), the one uncalled 8-byte table
            position = this.layoutState.putShort(record, position, nameLength);
            position = this.layoutState.writeString(record, position, name);
            position = this.layoutState.putShort(record, position, 0);
            position = this.layoutState.putShort(record, position, charPropsLength);
            this.layoutState.writeBytes(record, position, this.layoutState.encodeBuffer, this.layoutState.lastResult);
            this.attrWriter.put(outputIndex, record);
        } else {
            this.layoutState.writeRevision(style, baseStyle, 10, basedOutputIndex); // choice: encodes para props, length in baseOffset
            int paraPropsLength = this.layoutState.baseOffset;
            // This is cleared before encoding the char properties, so the appendDefaults check
            // below reflects its value after that call.
            this.layoutState.inLayout = false;
            this.layoutState.writeSectionRecord(style, baseStyle, 10);
            int charPropsLength = this.layoutState.lastResult;
            int recordLength = nameLength * 2 + 4 + 18 + (paraPropsLength + 4);
            boolean padParaProps = paraPropsLength % 2 != 0;
            if (padParaProps) {
                ++recordLength;
            }

            recordLength += charPropsLength + 2;
            if (charPropsLength % 2 != 0) {
                ++recordLength;
            }

            // The 16 extra bytes come from DocFormatConstants.defaultProps and are counted in both
            // the char props length and the record length. The padding was decided before they
            // were added, and 16 is even, so the parity stays the same.
            boolean appendDefaults = !this.layoutState.inLayout && basedStyle == 4095;
            if (appendDefaults) {
                charPropsLength += 16;
                recordLength += 16;
            }

            byte[] record = new byte[recordLength + 2];
            int position = this.layoutState.putShort(record, 0, recordLength);
            int styleId = this.fieldModel.getStyleID(attributes);
            styleId = styleId < 333 ? styleId + 16384 : 28670;
            position = this.layoutState.putShort(record, position, styleId);
            position = this.layoutState.putShort(record, position, (basedOutputIndex << 4) + 1);
            position = this.layoutState.putShort(record, position, (followStyle << 4) + 2);
            position = this.layoutState.putShort(record, position, recordLength);
            position = this.layoutState.putShort(record, position, styleKind != 2 && styleKind != 3 ? 12 : 13);
            position = this.layoutState.writeBytes(record, position, DocFormatConstants.blobM); // choice: the 8 bytes that close the 18-byte style base counted in recordLength (StdfPost2000, all zero), the one uncalled 8-byte table
            position = this.layoutState.putShort(record, position, nameLength);
            position = this.layoutState.writeString(record, position, name);
            position = this.layoutState.putShort(record, position, 0);
            // This length covers the outputIndex short written next plus the paragraph property
            // bytes.
            position = this.layoutState.putShort(record, position, paraPropsLength + 2);
            position = this.layoutState.putShort(record, position, outputIndex);
            position = this.layoutState.writeBytes(record, position, this.layoutState.outputBuffer, this.layoutState.baseOffset);
            // In this branch the padding byte must be written explicitly, so that position moves
            // past it before the char props length.
            if (padParaProps) {
                position = this.layoutState.putByte(record, position, 0);
            }

            position = this.layoutState.putShort(record, position, charPropsLength);
            position = this.layoutState.writeBytes(record, position, this.layoutState.encodeBuffer, this.layoutState.lastResult);
            if (appendDefaults) {
                this.layoutState.writeBytes(record, position, DocFormatConstants.blobN); // choice: the 16 default char property bytes are blobN: sprmCRgLid0_80/1_80 and sprmCRgLid0/1 with 0x0409 and 0x0804, the en-US/zh-CN language pair the tree takes as default (HtmlStyleExporter skips 1033 and 2052 as the defaults); O and P carry zh-TW and ja-JP
            }

            Integer linkedIndex = (Integer) this.layoutState.levelIdMap.get(styleIndex);
            int linkedStyle = linkedIndex != null ? linkedIndex : -1;

            // Index 0 never gets a linked " Char" record. When the base output index is 0, the
            // base attributes are merged into the style's attributes first.
            if (linkedStyle > 0) {
                short[] linkedAttributes = basedOutputIndex == 0
                        ? AttributeTextBuilder.mergeAttrArray(baseStyle.getAttributes(this.document), style.getAttributes(this.document)) // choice: the short[] overlay of the style's attributes on its base is AttributeUtils.mergeAttrArray (AttributeTextBuilder extends AttributeUtils)
                        : style.getAttributes(this.document);
                // The code reads encodeBuffer and lastResult again after this call for the linked
                // record. The main record's char properties must already be copied out above, or
                // the linked properties would end up in both records.
                this.layoutState.buildCharProps(linkedAttributes);
                int linkedPropsLength = this.layoutState.lastResult;
                if (appendDefaults) {
                    linkedPropsLength += 16;
                }

                boolean padLinked = linkedPropsLength % 2 != 0;
                // This adds the five characters of " Char" appended to the name below.
                nameLength += 5;
                int linkedLength = nameLength * 2 + 4 + 18 + (linkedPropsLength + 2);
                if (padLinked) {
                    ++linkedLength;
                }

                byte[] linkedRecord = new byte[linkedLength + 2];
                int linkedPosition = this.layoutState.putShort(linkedRecord, 0, linkedLength);
                linkedPosition = this.layoutState.putShort(linkedRecord, linkedPosition, 28670);
                Integer linkedBase = (Integer) this.layoutState.levelIdMap.get(basedStyle);
                // If the base style has no linked entry, linked index 10 is used as the base.
                int linkedBaseIndex = linkedBase != null ? linkedBase.intValue() : 10;
                linkedPosition = this.layoutState.putShort(linkedRecord, linkedPosition, (linkedBaseIndex << 4) + 2);
                linkedPosition = this.layoutState.putShort(linkedRecord, linkedPosition, (linkedStyle << 4) + 1);
                linkedPosition = this.layoutState.putShort(linkedRecord, linkedPosition, linkedLength);
                linkedPosition = this.layoutState.putShort(linkedRecord, linkedPosition, 12);
                linkedPosition = this.layoutState.writeBytes(linkedRecord, linkedPosition, DocFormatConstants.blobM); // choice: the 8 bytes that close the 18-byte style base counted in recordLength (StdfPost2000, all zero), the one uncalled 8-byte table
                linkedPosition = this.layoutState.putShort(linkedRecord, linkedPosition, nameLength);
                linkedPosition = this.layoutState.writeString(linkedRecord, linkedPosition, name + " Char");
                linkedPosition = this.layoutState.putShort(linkedRecord, linkedPosition, 0);
                linkedPosition = this.layoutState.putShort(linkedRecord, linkedPosition, linkedPropsLength);
                linkedPosition = this.layoutState.writeBytes(linkedRecord, linkedPosition, this.layoutState.encodeBuffer, this.layoutState.lastResult);
                // The return value of the writeBytes call above was not kept, so position still
                // points at the 16 default bytes in the main record. Those same bytes are copied
                // here, after the linked char properties.
                if (appendDefaults) {
                    System.arraycopy(record, position, linkedRecord, linkedPosition, 16);
                }

                // Each record points to its linked counterpart.
                this.layoutState.putShort(linkedRecord, 12, outputIndex);
                // Offset 12 is the first short after the six header shorts (6 × 2 = 12 bytes).
                // Both writes therefore overwrite the start of the copied styleInfo bytes, and
                // they must come after that copy or it would undo them.
                this.layoutState.putShort(record, 12, linkedStyle);
                this.attrWriter.put(linkedStyle, linkedRecord);
            }

            this.attrWriter.put(outputIndex, record);
        }

    }

    private void recordOffset(long offset) {
        // Each bookmark start is converted from a source offset to the current text length only
        // once. bookmarkStartSet guards this, and every bookmark that starts at this offset is
        // updated.
        if (this.fieldsActive) {
            int count = this.bookmarkStarts.length;
            int textLength = this.textWriter.getCharPosition();

            for (int index = 0; index < count; ++index) {
                if (!this.bookmarkStartSet[index] && this.bookmarkStarts[index] == offset) {
                    this.bookmarkStarts[index] = (long) textLength;
                    this.bookmarkStartSet[index] = true;
                }
            }

        }
    }

    private void resetRange(long start, long end) {
        // Without changedIds nothing is reset, and the pending state from before is kept.
        if (this.changedIds != null) {
            int count = this.changedIds.size();
            this.hasRange = false; // piece 7's fieldStarts/bookmarkNames/pendingPieces/flagStream/pendingBase/lengthStream: hasRange/elementOffsets/fieldTypes/endMarker/fieldDepth/flagStream (same slots)
            this.elementOffsets.clear();
            this.fieldTypes.clear();
            this.endMarker.clear();
            this.pendingCount = 0;
            this.fieldDepth = 0;
            this.fieldStack.clear();

            for (int index = 0; index < count; ++index) {
                long position = this.changedIds.elementAt(index);
                // The range is half-open. With start 10 and end 20, position 10 is kept and 20 is
                // not. indexStream and flagStream are read at the same index as changedIds.
                if (position >= start && position < end) {
                    this.elementOffsets.addElement(position);
                    this.fieldTypes.append(this.indexStream.get(index));
                    this.endMarker.append(this.flagStream.get(index));
                }
            }

            // Field starts are flagged only when at least two entries fall in the range.
            if (this.elementOffsets.size() >= 2) {
                this.hasRange = true;
            }

        }
    }

    private int fieldDepth;

    private DoorsRecord doorsRecord;

    // Moves the stored start and end offsets that fall in [from, to) to positions in the written text.
    private void shiftOffsets(long from, long to, boolean flag) {
        // Offsets are rewritten in place from document positions to character positions in the
        // written text. With flag set, every offset in the range collapses to the current
        // position. Otherwise each keeps its distance from from; e.g. from 100, current position
        // 40 and start 110 give 50.
        int finalShift = textWriter.getCharPosition();
        int loop = 0;
        for (int i = 0; i < count; i++) {
            // boolArray1 guards each start, so a later call with an overlapping range cannot move
            // it a second time.
            if (!boolArray1[i] && startOffsets[i] >= from && startOffsets[i] < to) {
                if (flag) {
                    // Empty entries (start equal to end) are pulled back by indexB; starts of
                    // non-empty entries are not.
                    if (startOffsets[i] == endOffsets[i]) {
                        startOffsets[i] = finalShift - indexB;
                    } else {
                        startOffsets[i] = finalShift;
                    }
                } else {
                    if (startOffsets[i] == endOffsets[i]) {
                        startOffsets[i] = startOffsets[i] - from + finalShift - indexB;
                    } else {
                        startOffsets[i] = startOffsets[i] - from + finalShift;
                    }
                }
                boolArray1[i] = true;
            }
            if (!boolArray2[i] && endOffsets[i] >= from && endOffsets[i] < to) {
                if (flag) {
                    if (startOffsets[i] == endOffsets[i]) {
                        endOffsets[i] = finalShift - indexB;
                    } else {
                        // loop counts the ends already moved in this call, so each later end lands
                        // one further; e.g. the third end moved gets loop 2.
                        endOffsets[i] = finalShift - indexB + loop;
                    }
                } else {
                    if (startOffsets[i] == endOffsets[i]) {
                        endOffsets[i] = endOffsets[i] - from + finalShift - indexB;
                    } else {
                        endOffsets[i] = endOffsets[i] - from + finalShift - indexB + loop;
                    }
                }
                loop++;
                boolArray2[i] = true;
            }
        }
        // indexB applies to this one call only and is cleared for the next range.
        indexB = 0;
    }

    /**
     * Writes the bookmark name a PAGEREF, REF or NOTEREF field code points at, then a placeholder
     * char 1. The name is the text between the keyword and the first backslash, with one quote
     * stripped from each side; e.g. REF "bm1" \h gives bm1. A code without a backslash switch
     * writes nothing.
     */
    private void writeRefField(Paragraph paragraph) {
        try {
            String fieldCode = currentField.title.trim();
            String upper = fieldCode.toUpperCase();
            boolean flag = false;
            if (upper.startsWith("PAGEREF")) {
                flag = true;
                fieldCode = fieldCode.substring(7);
            } else if (upper.startsWith("REF")) {
                flag = true;
                fieldCode = fieldCode.substring(3);
            } else if (upper.startsWith("NOTEREF")) {
                flag = true;
                fieldCode = fieldCode.substring(7);
            }
            if (flag) {
                int last = fieldCode.indexOf("\\");
                if (last > 0) {
                    String target = fieldCode.substring(0, last).trim();
                    if (target.startsWith("\"")) {
                        target = target.substring(1);
                    }
                    if (target.endsWith("\"")) {
                        target = target.substring(0, target.length() - 1);
                    }
                    if (target.length() > 0) {
                        // baseCode marks where this record starts in buffer for
                        // writeParagraphRecord and is reset to 0 afterwards.
                        layoutState.baseCode = buffer.position();
                        buffer.writeString(target);
                        int index = textWriter.getPosition();
                        textWriter.writeCharCode(1);
                        // The record spans the 2 bytes of the single char just written.
                        layoutState.writeParagraphRecord(paragraph, index, index + 2, 3);
                        layoutState.baseCode = 0;
                    }
                }
            }
        } catch (Exception exception) {
            ShapeUtil.logException(exception);
        }
    }

    private void writeFieldMarker(Paragraph paragraph, int tag) {
        try {
            int index = textWriter.getPosition();
            // Each marker adds one entry to lengthStream, measured from baseOffset, and one to
            // markerStream.
            lengthStream.append(textWriter.getCharPosition() - storyStart); // choice: baseOffset is the story start write() keeps as storyStart (piece 10 declares storyStart where the main piece declares baseOffset, after flags)
            textWriter.writeCharCode(20);
            layoutState.writeParagraphRecord(paragraph, index, index + 2, tag);
            markerStream.append(65300);
        } catch (Exception exception) {
            ShapeUtil.logException(exception);
        }
    }

    /**
     * Writes the add-in data of the field element cached at offset: two length values, 60 zero
     * bytes and the data characters, then a placeholder char 1. Nothing is written when no element
     * is cached, the handler is absent or the data is empty.
     */
    private void writeAddinField(Paragraph elem, long offset) {
        String code;
        try {
            TextSegment el = elementCache.get(offset);
            FieldHandler fh = (FieldHandler) document.getHandler(4);
            if (el != null && fh != null) {
                code = fh.getAddinData(el);
                if (StyleParser.hasText(code)) {
                    layoutState.baseCode = buffer.position();
                    buffer.writeLength(0);
                    buffer.writeLength(68);
                    buffer.writeBytes(new byte[60]);
                    int len = code.length();
                    for (int i = 0; i < len; i++) {
                        buffer.writeHeader(code.charAt(i));
                    }
                    // The record's full length is known only now, so it is written back over the
                    // range starting at baseCode.
                    buffer.writeRange(layoutState.baseCode, buffer.position() - layoutState.baseCode);
                    buffer.seek(buffer.position());
                    int index = textWriter.getPosition();
                    textWriter.writeCharCode(1);
                    layoutState.writeParagraphRecord(elem, index, index + 2, 3);
                    layoutState.baseCode = 0;
                }
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Handles the innermost open field without popping it; closeFieldAt pops. Fields of a
     * supported type, or type 60 or 131, call applyRange with false and get a marker char. Others
     * call it with true and write no marker.
     */
    private void endFieldAt(Paragraph paragraph, long offset, long offset2) {
        if (fieldDepth > 0) {
            int index = this.fieldDepth - 1;
            currentField = fieldStack.elementAt(index);
            currentField.index = 20;
            if (CellUtil.isSupportedFieldType(currentField.startRow) || currentField.startRow == 60 || currentField.startRow == 131) {
                applyRange(offset, offset2, false);
                writeFieldMarker(paragraph, 1);
                return;
            }
            applyRange(offset, offset2, true);
        }
    }

    private void writeTextLeaf(Paragraph paragraph, long offset, char[] chars) {
        // The field path is taken only while a range is open and the leaf carries field
        // attributes.
        if (hasRange && fieldModel.isField(paragraph.getAttributes())) {
            processFieldText(paragraph, offset, chars);
        } else {
            handleText(paragraph, offset, chars);
        }
    }

    /**
     * Each position taken with available() marks the end of a block. The later setFlags and skip
     * pairs use differences between them, e.g. cursor3 - cursor1 - 4, so the blocks must be
     * written in this order.
     */
    private void writeFormFieldData(String name) {
        auxHandlerA.writeBytes(DocFormatConstants.binaryHeaderA);
        auxHandlerA.skip(name.length() + 1);
        auxHandlerA.writeUtf(name);
        auxHandlerA.writeInt(0);
        int recordEnd = auxHandlerA.available();
        auxHandlerA.setLimit(0);
        auxHandlerA.writeBytes(DocFormatConstants.binaryHeaderB);
        auxHandlerA.skip(documentPath.length() + 1);
        auxHandlerA.writeUtf(this.documentPath);
        auxHandlerA.writeInt(0);
        auxHandlerA.writeBytes(DocFormatConstants.binaryTrailer);
        int cursor1 = auxHandlerA.available();
        auxHandlerA.setLimit(0);
        auxHandlerA.skip(documentPath.length() * 2);
        auxHandlerA.seek(3);
        auxHandlerA.writeString(this.documentPath);
        int cursor2 = auxHandlerA.available();
        auxHandlerA.setLimit(0);
        auxHandlerA.writeBytes(DocFormatConstants.binaryBlockC);
        auxHandlerA.writeBytes(DocFormatConstants.zeroFillBytes);
        auxHandlerA.skip(DocFormatConstants.headerPatternZ.length + documentPath.length() + DocFormatConstants.zeroBytes6.length);
        auxHandlerA.writeBytes(DocFormatConstants.headerPatternZ);
        auxHandlerA.writeString(this.documentPath);
        auxHandlerA.writeBytes(DocFormatConstants.zeroBytes6);
        int cursor3 = auxHandlerA.available();
        auxHandlerA.setFlags(cursor1);
        auxHandlerA.skip(cursor3 - cursor1 - 4);
        auxHandlerA.setFlags(cursor2);
        auxHandlerA.skip((cursor3 - cursor2) - 6);
        auxHandlerA.setFlags(cursor3);
        auxHandlerA.writeBytes(DocFormatConstants.blobB); // choice: blobB is the item moniker head (CLSID 00000304-0000-0000-C000-000000000046, delimiter "!") that the name follows, as at the end of binaryHeaderA
        auxHandlerA.skip(name.length() + 1);
        auxHandlerA.writeUtf(name);
        auxHandlerA.writeInt(0);
        int cursor4 = auxHandlerA.available();
        auxHandlerA.setFlags(recordEnd);
        auxHandlerA.skip(cursor4 - recordEnd);
        auxHandlerA.setFlags(cursor4);
        auxHandlerA.writeBytes(DocFormatConstants.headerC);
    }

    /**
     * Writes the text of every drawing run dataWriter lists for flag, one after another, and
     * records where each one ends. flag selects hfcStream and fieldPosB, otherwise txtStream and
     * fieldPosA. start is the byte position the recorded character counts are measured from.
     */
    private void saveRunOffsets(boolean flag, int start) {
        int count;
        long upperLimit;
        ArrayList<TextRangeElement> drawings = null;
        ArrayList<Long> positions = null;
        ArrayList<Integer> indexes = null;
        try {
            // busy stays set while the runs are written and is cleared on both the normal and the
            // exception path.
            this.busy = true;
            if (dataWriter != null) {
                drawings = dataWriter.getPictureList(flag);
                positions = dataWriter.getOffsets(flag);
                indexes = dataWriter.getIndexes(flag);
                if (drawings != null) {
                    count = drawings.size();
                } else {
                    count = 0;
                }
            } else {
                count = 0;
            }
            if (drawings != null && count > 0) {
                if (flag) {
                    // The temporary stream is opened on first use and reused by later calls.
                    if (hfcStream == null) {
                        hfcStream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir("hfcbftxbxsStream.txt"), "rw", MainControl.isWeb);
                    }
                } else if (txtStream == null) {
                    txtStream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir("txtcbftxbxsStream.txt"), "rw", MainControl.isWeb);
                }
                this.blockBuilder = new IntArrayList();
                for (int i = 0; i < count; i++) {
                    TextRangeElement drawing = drawings.get(i);
                    if (drawing != null) {
                        layoutState.headerRun = drawing;
                        layoutState.baseAttributes = getAttributesFor(drawing); // choice: resolveAttributes is getAttributesFor, as in the twin passage at 5544-5553
                        int styleId = fieldModel.getBasedStyle(layoutState.baseAttributes);
                        // A negative style id falls back to style 0.
                        if (styleId < 0) {
                            styleId = 0;
                        }
                        layoutState.currentSegment = (AttributeSet2) layoutState.basedStyleMap.get(styleId);
                        if (layoutState.currentSegment == null) {
                            layoutState.currentSegment = new SimpleAttributeSet(fieldModel.getStyle(styleId));
                            layoutState.basedStyleMap.put(styleId, layoutState.currentSegment);
                            // Ids up to 10 keep their own number; higher ids get the next value of
                            // layoutState.flags the first time they are seen.
                            layoutState.pageLines.put(styleId, styleId <= 10 ? Integer.valueOf(styleId) : Integer.valueOf(layoutState.flags++));
                            layoutState.intStackG.append(styleId);
                        }
                        Integer value = (Integer) layoutState.pageLines.get(styleId);
                        if (value != null) {
                            styleId = value;
                        }
                        layoutState.currentKind = styleId;
                        long p = positions.get(i).longValue();
                        // A run ends at its element's end or at the next run's start, whichever is
                        // earlier; the last run uses its element's end.
                        if (i == count - 1) {
                            upperLimit = drawings.get(i).getEndOffset(document);
                        } else {
                            long temp = positions.get(i + 1).longValue();
                            upperLimit = drawings.get(i).getEndOffset(document);
                            upperLimit = temp < upperLimit ? temp : upperLimit;
                        }
                        long p2 = upperLimit;
                        int startId = textWriter.getPosition();
                        // start and end lie too far apart in their high bits: use the element's own end
                        if ((p2 & ~0xffffffffL) - (p & ~0xffffffffL) >= 1152921504606846976L) {
                            p2 = drawings.get(i).getEndOffset(document);
                        }
                        // Field and bookmark state is reset per run so one run's fields cannot
                        // carry into the next.
                        this.hasRange = false;
                        this.fieldsActive = false;
                        collectBookmarks(p, p2);
                        boolean hasBreak = false;
                        while (p < p2) {
                            Paragraph leaf = document.getLeaf(p);
                            // A missing leaf ends the run, as p cannot advance past it.
                            if (leaf == null) {
                                break;
                            }
                            long leafStart = document.getLeafStartOffset(p);
                            long leafEnd = document.getLeafEndOffset(p);
                            char[] raw = ((TextLeafElement) leaf).getCharsRaw();
                            // The leaf is cut to the run: both ends inside, only the start inside,
                            // or only the end inside; a leaf fully covered is used whole.
                            if (p > leafStart && p2 < leafEnd) {
                                raw = CellUtil.subChars(raw, (int) (p - leafStart), (int) (p2 - leafStart));
                            } else if (leafStart < p && leafEnd > p) {
                                raw = CellUtil.subChars(raw, (int) (p - leafStart), (int) (leafEnd - leafStart));
                            } else if (leafEnd > p2 && p2 > leafStart) {
                                raw = CellUtil.subChars(raw, 0, (int) (p2 - leafStart));
                            }
                            int length = raw.length;
                            // An empty slice would leave p unchanged and loop forever, so it ends
                            // the run.
                            if (length == 0) {
                                break;
                            }
                            if (raw[length - 1] == '\r') {
                                hasBreak = true;
                            }
                            writeText(leaf, p, raw);
                            p += length;
                        }
                        collectNames();
                        int end = textWriter.getPosition();
                        // A run not already ending in '\r' gets a closing char 13, and its list
                        // item is extended by the 2 bytes of that char.
                        if (!hasBreak) {
                            textWriter.writeCharCode(13);
                            layoutState.writeParagraphRecord(null, end, end + 2, 0);
                            layoutState.writeListItem(drawing, styleId, startId, end + 2, 14);
                        } else {
                            layoutState.writeListItem(drawing, styleId, startId, end, 14);
                        }
                        finishRun();
                        // Byte positions are halved into character counts, each written char
                        // taking 2 bytes; e.g. 120 bytes past start gives 60.
                        blockBuilder.append((textWriter.getPosition() - start) / 2);
                        if (flag) {
                            writeFieldMarks(false, 1, indexes.get(i).intValue(), hfcStream);
                        } else {
                            writeFieldMarks(false, 1, indexes.get(i).intValue(), txtStream);
                        }
                    }
                }
                int n;
                int n2;
                blockBuilder.trimToSize();
                if (!flag) {
                    // Counts from earlier calls are kept and this call's counts are appended after
                    // them.
                    if (fieldPosA == null) {
                        fieldPosA = blockBuilder.toArray();
                    } else {
                        int[] previous = fieldPosA.clone();
                        n = previous.length;
                        n2 = blockBuilder.size();
                        fieldPosA = new int[(n + n2)];
                        System.arraycopy(previous, 0, fieldPosA, 0, n);
                        System.arraycopy(blockBuilder.toArray(), 0, fieldPosA, n, n2);
                    }
                } else if (fieldPosB == null) {
                    fieldPosB = this.blockBuilder.toArray();
                } else {
                    int[] previous = fieldPosB.clone();
                    n = previous.length;
                    n2 = blockBuilder.size();
                    fieldPosB = new int[(n + n2)];
                    System.arraycopy(previous, 0, fieldPosB, 0, n);
                    System.arraycopy(blockBuilder.toArray(), 0, fieldPosB, n, n2);
                }
            }
            this.busy = false;
        } catch (Exception exception) {
            this.busy = false;
            ShapeUtil.logException(exception);
        }
    }

    /**
     * Moves each kept bookmark end equal to offset to the current character position, once per
     * entry through endsMapped. Nothing happens unless collectBookmarks kept some bookmarks.
     */
    private void updateBookmarkStart(long offset) {
        if (fieldsActive) {
            int length = this.bookmarkEnds.length;
            int finalShift = textWriter.getCharPosition();
            for (int i = 0; i < length; i++) {
                if (!endsMapped[i] && bookmarkEnds[i] == offset) {
                    bookmarkEnds[i] = finalShift;
                    endsMapped[i] = true;
                }
            }
        }
    }

    /**
     * Keeps only bookmarks lying wholly in [offset, offset2) with start not after end.
     * fieldsActive is true only when at least one is kept. With an empty bookmark list it returns
     * before clearing the arrays, leaving fieldsActive false so they are not read.
     */
    private void collectBookmarks(long offset, long offset2) {
        try {
            this.fieldsActive = false;
            int count = this.bookmarkNameList.size();
            if (count < 1) {
                return;
            }
            bookmarkStarts = null;
            bookmarkEnds = null;
            bookmarkNames2 = null;
            startsMapped = null;
            endsMapped = null;
            IntArrayList intList = new IntArrayList();
            for (int i = 0; i < count; i++) {
                long bookmarkStart = bookmarkStartList.elementAt(i).longValue();
                long bookmarkEnd = bookmarkEndList.elementAt(i).longValue();
                if (bookmarkStart <= bookmarkEnd && bookmarkStart >= offset && bookmarkEnd < offset2) {
                    intList.append(i);
                }
            }
            count = intList.size();
            if (count > 0) {
                this.fieldsActive = true;
                bookmarkStarts = new long[count];
                bookmarkEnds = new long[count];
                bookmarkNames2 = new String[count];

                startsMapped = new boolean[count];
                endsMapped = new boolean[count];

                for (int i = 0; i < count; i++) {
                    bookmarkStarts[i] = bookmarkStartList.elementAt(intList.get(i)).longValue();
                    bookmarkEnds[i] = bookmarkEndList.elementAt(intList.get(i)).longValue();
                    bookmarkNames2[i] = bookmarkNameList.elementAt(intList.get(i));
                }
            }
        } catch (Exception exception) {
            fieldsActive = false;
            ShapeUtil.logException(exception);
        }
    }

    private void writeFieldSeparator(Paragraph elem) {
        int index = textWriter.getPosition();
        textWriter.writeCharCode(5);
        layoutState.writeParagraphRecord(elem, index, index + 2, 1);
    }

    /**
     * Writes the form field data of the element cached at offset, then a placeholder char 1. Each
     * string is written as its length, its characters and a trailing 0, with null written as
     * empty.
     */
    private void writeFormField(Paragraph elem, long offset) {
        try {
            TextSegment el = elementCache.get(offset);
            FormFieldHandler fh;
            fh = (FormFieldHandler) document.getHandler(25);
            if (el != null && fh != null) {
                int len;
                layoutState.baseCode = buffer.position();

                buffer.writeLength(0);
                buffer.writeLength(68);

                byte[] buf = new byte[60];
                buffer.writeBytes(buf);
                buffer.writeLength(-1);
                int type = fh.getFormType(el);
                int flag = 0;
                // Types 1 to 5 pick a base flag word; any other type uses 256.
                if (type == 1) {
                    flag = 2048;
                } else if (type == 2) {
                    flag = 4352;
                } else if (type == 3) {
                    flag = 6912;
                } else if (type == 4) {
                    flag = 8960;
                } else if (type == 5) {
                    flag = 11008;
                } else {
                    flag = 256;
                }
                // Bit 0x200 is set for a disabled field and cleared for an enabled one. Bit 0x4000
                // follows calculate-on-exit the same way, and 0x100 is added when help text
                // exists.
                if (fh.isEnabled(el)) {
                    flag = flag & 0xFDFF;
                } else {
                    flag = flag | 0x200;
                }
                if (fh.isCalculateOnExit(el)) {
                    flag = flag | 0x4000;
                } else {
                    flag = flag & 0xBFFF;
                }
                String helpText = fh.getHelpText(el);
                if (StyleParser.hasText(helpText)) {
                    flag = flag | 0x100;
                }
                buffer.writeHeader(flag);
                int maxLen = fh.getMaxLen(el);
                // The length limit is kept in 0 to 32767, with Integer.MAX_VALUE written as 0;
                // e.g. 40000 becomes 32767 and -5 becomes 0.
                if (maxLen == Integer.MAX_VALUE) {
                    maxLen = 0;
                }
                if (maxLen > 32767) {
                    maxLen = 32767;
                }
                if (maxLen < 0) {
                    maxLen = 0;
                }
                buffer.writeHeader(maxLen);
                buffer.writeHeader(0);
                String bookmark = fh.getFormBookmark(el);
                if (bookmark == null) {
                    bookmark = "";
                }
                len = bookmark.length();
                buffer.writeHeader(len);
                for (int i = 0; i < len; i++) {
                    buffer.writeHeader(bookmark.charAt(i));
                }

                buffer.writeHeader(0);
                String defText = fh.getDefaultText(el);
                if (defText == null) {
                    defText = "";
                }
                len = defText.length();
                buffer.writeHeader(len);
                for (int i = 0; i < len; i++) {
                    buffer.writeHeader(defText.charAt(i));
                }

                buffer.writeHeader(0);
                String format = CellUtil.getStyleNameByType(type, fh.getTextFormFormat(el), false);
                len = format.length();
                buffer.writeHeader(len);
                for (int i = 0; i < len; i++) {
                    buffer.writeHeader(format.charAt(i));
                }

                buffer.writeHeader(0);
                buffer.writeHeader(0);
                buffer.writeHeader(0);
                // helpText was tested for text before this null check, so the 0x100 bit and the
                // written text agree.
                if (helpText == null) {
                    helpText = "";
                }
                len = helpText.length();
                buffer.writeHeader(len);
                for (int i = 0; i < len; i++) {
                    buffer.writeHeader(helpText.charAt(i));
                }

                buffer.writeHeader(0);
                buffer.writeHeader(0);
                buffer.writeHeader(0);
                buffer.writeHeader(0);
                buffer.writeHeader(0);

                int length = buffer.position() - layoutState.baseCode;
                buffer.writeRange(layoutState.baseCode, length);
                buffer.seek(buffer.position());
                int index = textWriter.getPosition();
                textWriter.writeCharCode(1);
                layoutState.writeParagraphRecord(elem, index, index + 2, 3);
                layoutState.baseCode = 0;
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Closes the innermost open field: pops it from fieldStack, lowers fieldDepth and clears
     * currentField. Without an open field it does nothing.
     */
    private void closeFieldAt(Paragraph paragraph, long offset, long offset2) {
        if (fieldDepth > 0) {
            int index = this.fieldDepth - 1;
            currentField = fieldStack.elementAt(index);
            if (CellUtil.isSupportedFieldType(this.currentField.startRow)
                    || CellUtil.isFormFieldType(this.currentField.startRow)
                    || currentField.startRow == 126
                    || currentField.startRow == 124) {
                applyRange(offset, offset2, false);
                writeFieldEnd(paragraph, 1, this.currentField.locked); // choice: the field end mark; writeFieldEnd sets the locked bit (0x1000) from its flag
            } else {
                applyRange(offset, offset2, true);
            }
            index = --this.fieldDepth;
            fieldStack.removeElementAt(index);
            currentField = null;
        }
    }

    private IntArrayList offsetsList;

    private boolean fieldMarksPending;

    private Hashtable<Long, TextSegment> formFieldMap;

    private boolean hasBlocks;

    private int blockIndex;

    private boolean blocksDone;

    private int blockTotal;

    private DataStream nameStream;

    private boolean splitBlocks;

    private CharFormatEncoder paragraphEncoder;

    private void handleText(Paragraph paramParagraph, long paramLong, char[] paramArrayOfChar) {
        try {
            if (false) {
                throw (IOException) null;
            }
            long l1 = paramLong + paramArrayOfChar.length;
            if (hasAnnotations && !blocksDone && this.endOffsets[this.blockIndex] <= l1 && inMainText) { // choice: piece 9's hasBlocks/blockTotal/splitBlocks are the comment flag hasAnnotations, the comment count count and the main-text flag inMainText (piece 9 declares them where the main piece has flagC/count/flagL2 and piece 10 hasAnnotations/count/inMainText); comments are anchored in the main text only
                boolean bl = this.atBlockEnd;
                int n2 = (int) paramLong;
                int n4 = 0; // 已经处理的字符数
                while (!blocksDone && this.endOffsets[this.blockIndex] <= l1) {
                    int n5 = (int) this.endOffsets[this.blockIndex] - n2;
                    if (n5 > n4) {
                        char[] arrayOfChar1 = CellUtil.subChars(paramArrayOfChar, n4, n5);
                        if (arrayOfChar1.length != 1 || arrayOfChar1[0] != '\u0007') {
                            if (this.endOffsets[this.blockIndex] == l1) {
                                this.atBlockEnd = bl;
                            } else {
                                this.atBlockEnd = false;
                            }
                            writeCharRun(paramParagraph, arrayOfChar1, (long) (n2 + n4));
                        } else {
                            // 单独的 0x07 字符按分隔符处理
                            int n6 = n2 + n4;
                            this.applyRange(n6, n6 + arrayOfChar1.length, false);
                            this.writeFieldSeparator(paramParagraph);
                        }
                        n4 += arrayOfChar1.length;
                    }
                    this.blockIndex += 1;
                    if (this.blockIndex == this.count) {
                        this.blocksDone = true;
                    }
                }
                int n3 = n2 + n4;
                long l3 = n3;
                if (l3 < l1) {
                    char[] arrayOfChar2 = CellUtil.subChars(paramArrayOfChar, n4, paramArrayOfChar.length);
                    if (arrayOfChar2.length == 1 && arrayOfChar2[0] == '\u0007') {
                        this.applyRange(l3, n3 + arrayOfChar2.length, false);
                        return;
                    }
                    this.atBlockEnd = bl;
                    writeCharRun(paramParagraph, arrayOfChar2, l3);
                }
                return;
            }
            if (firstRowInRange) {
                try {
                    int col = CellUtil.lastIndexOfChars(paramArrayOfChar, AppSettings.END_MARK);
                    if (col >= 0) {
                        firstRowInRange = false;
                        char[] beginCells = this.charBuffer;
                        int i = CellUtil.indexOfChars(beginCells, AppSettings.NAME_SEPARATOR);
                        this.charArrays.addElement(CellUtil.subChars(beginCells, i + 1, this.charBuffer.length - 2 - Integer.toString(++this.blockCount).length()));
                        this.charBuffer = null;
                        this.writeFieldSeparator(paramParagraph);
                    } else {
                        if (this.charBuffer == null) {
                            this.charBuffer = ((char[]) paramArrayOfChar.clone());
                        } else {
                            char[] cells = new char[this.charBuffer.length + paramArrayOfChar.length];

                            System.arraycopy(this.charBuffer, 0, cells, 0, this.charBuffer.length);

                            System.arraycopy(paramArrayOfChar, 0, cells, this.charBuffer.length, paramArrayOfChar.length);
                            this.charBuffer = cells;
                        }
                    }

                    col = CellUtil.lastIndexOfChars(paramArrayOfChar, AppSettings.EMPTY_MARK);
                    if (col >= 0) {
                        this.charArrays.addElement(new char[0]);
                        blockCount += 1;
                        this.charBuffer = null;
                        this.firstRowInRange = false;
                        writeFieldSeparator(paramParagraph);
                        writeCharRun(paramParagraph, paramArrayOfChar, paramLong);
                    }
                } catch (Exception ex) {
                    this.charArrays.addElement(new char[0]);
                    blockCount += 1;
                    this.charBuffer = null;
                    this.firstRowInRange = false;
                    writeFieldSeparator(paramParagraph);
                }
            } else {
                writeCharRun(paramParagraph, paramArrayOfChar, paramLong);
            }
        } catch (IOException ioException) {
            ShapeUtil.logException(ioException);
        }
    }

    private void writeNamePair(String value) {
        this.linkInfoStream.writeInt(this.documentPath.length()); // choice: the \1LinkInfo stream opened at 2210 (document path, then item name)
        this.linkInfoStream.writeString(this.documentPath);
        this.linkInfoStream.writeInt(value.length());
        this.linkInfoStream.writeString(value);
    }

    // 将 [start, end) 内的书签位置换算为输出文本中的位置
    private void relocateBookmarks(long start, long end) {
        int textLength = this.textWriter.getCharPosition();
        // piece 9's bookmarkStarts/bookmarkEnds/startsFixed/endsFixed/bookmarkCount: piece 2's type 7 lists by slot
        for (int idx = 0; idx < this.specialBookmarkCount; idx++) {
            if (!this.specialStartDone[idx]) {
                long offset = this.specialBookmarkStarts.get(idx).longValue();
                if (offset >= start && offset < end) {
                    this.specialBookmarkStarts.setElementAt(textLength + offset - start, idx);
                    this.specialStartDone[idx] = true;
                }
            }
            if (!this.specialEndDone[idx]) {
                long offset = this.specialBookmarkEnds.get(idx).longValue();
                if (offset >= start && offset < end) {
                    this.specialBookmarkEnds.setElementAt(textLength + offset - start, idx);
                    this.specialEndDone[idx] = true;
                }
            }
        }
    }

    private void writeCheckBoxField(Paragraph paragraph, long cellOffset) {
        try {
            TextSegment segment = this.elementCache.get(cellOffset); // choice: piece 9's formFieldMap is elementCache (same slot; writeFormField/writeAddinField read it with the same key)
            FormFieldHandler formFieldHandler = (FormFieldHandler) this.document.getHandler(25);
            // 这里是30*2+8
            if ((segment == null) || (formFieldHandler == null))
                return;
            this.paragraphEncoder.baseCode = this.buffer.position();
            this.buffer.writeLength(0);
            this.buffer.writeLength(68);

            byte[] arrayOfObject = new byte[60];
            this.buffer.writeBytes(arrayOfObject); // 占位
            this.buffer.writeLength(-1);
            int i = 1637;
            if (formFieldHandler.isAuto(segment)) {
                i = 613;
            }
            if (formFieldHandler.isEnabled(segment)) {
                i &= 65023;
            } else {
                i |= 512;
            }
            if (formFieldHandler.isCalculateOnExit(segment)) {
                i |= 16384;
            } else {
                i &= 49151;
            }
            String helpText = formFieldHandler.getHelpText(segment);
            if (StyleParser.hasText(helpText))
                i |= 256;
            this.buffer.writeHeader(i);
            this.buffer.writeHeader(0);

            int i2 = formFieldHandler.getExactlyValue(segment);
            this.buffer.writeHeader(i2 * 2);
            String bookmark = formFieldHandler.getFormBookmark(segment);
            if (bookmark == null) {
                bookmark = "";
            }
            int j = bookmark.length();
            this.buffer.writeHeader(j);
            for (i2 = 0; i2 < j; i2++) {
                this.buffer.writeHeader(bookmark.charAt(i2));
            }
            this.buffer.writeHeader(0);
            boolean bool = formFieldHandler.isChecked(segment);
            this.buffer.writeHeader(bool ? 1 : 0);
            this.buffer.writeHeader(0);
            this.buffer.writeHeader(0);
            this.buffer.writeHeader(0);
            this.buffer.writeHeader(0);
            if (helpText == null) {
                helpText = "";
            }
            j = helpText.length();
            this.buffer.writeHeader(j);
            for (i2 = 0; i2 < j; i2++) {
                this.buffer.writeHeader(helpText.charAt(i2));
            }
            this.buffer.writeHeader(0);
            this.buffer.writeHeader(0);
            this.buffer.writeHeader(0);
            this.buffer.writeHeader(0);
            this.buffer.writeHeader(0);
            this.buffer.writeRange(this.paragraphEncoder.baseCode, this.buffer.position() - this.paragraphEncoder.baseCode); // choice: RecordWriter writes the record length back with writeRange, as the twin passage at line 4385 does
            this.buffer.seek(this.buffer.position());
            i2 = this.textWriter.getCharPosition();
            this.textWriter.writeCharCode(1);
            this.paragraphEncoder.writeParagraphRecord(paragraph, i2, i2 + 2, 3);
            this.paragraphEncoder.baseCode = 0;
        } catch (Exception localException) {
        }
    }

    private void processFieldText(Paragraph paramParagraph, long offset, char[] text) {
        long offsetEnd;
        char[] remainingText;
        if (pendingCount >= this.elementOffsets.size()) { // 所有的Field标记都处理完毕了
            this.hasRange = false; // choice: piece 9's fieldMarksPending is hasRange (declared in its place), the flag writeTextLeaf reads and removeInRange clears
            this.handleText(paramParagraph, offset, text);
            return;
        }
        long offsetInList = this.elementOffsets.elementAt(this.pendingCount);
        if (offset == offsetInList) {
            int aAttribute = this.fieldTypes.get(this.pendingCount);
            int i2 = this.endMarker.get(this.pendingCount);
            if (aAttribute == 19) {
                this.fieldDepth++;
                this.currentField = new SheetOptions();
                this.currentField.startRow = i2;
                if (this.flagMap.get(offsetInList) != null) {
                    this.currentField.locked = true;
                }
                this.currentField.index = 19;
                this.currentField.createdTime = offset;
                this.fieldStack.addElement(this.currentField);
                this.startFieldRange(paramParagraph, offset, offset + 1L);
            } else if (aAttribute == 20) {
                this.writePendingField(paramParagraph, offset);
                this.endFieldAt(paramParagraph, offset, offset + 1L);
            } else if (aAttribute == 21) {
                this.writeFormField();
                this.closeFieldAt(paramParagraph, offset, offset + 1L);
            }
            this.pendingCount++;
            offset += 1L;
            remainingText = CellUtil.subCharsFrom(text, 1);
            if (this.pendingCount == this.elementOffsets.size()) { // 所有的Field标记都处理完毕了
                this.hasRange = false; // choice: piece 9's fieldMarksPending is hasRange (declared in its place), the flag writeTextLeaf reads and removeInRange clears
                this.closePendingFields(paramParagraph, offset, false);
                return;
            }
        } else if (offset < offsetInList) {
            offsetEnd = offset + text.length;
            if (offsetEnd <= offsetInList) {
                this.handleFieldContent(paramParagraph, offset, text);
                return;
            }
            if (offsetEnd > offsetInList) {
                int l3 = (int) (offsetInList - offset);
                this.handleFieldContent(paramParagraph, offset, CellUtil.subChars(text, 0, l3));
                remainingText = CellUtil.subCharsFrom(text, l3);
                offset += l3;
            } else {
                remainingText = text;
            }
        } else {
            int i4 = this.pendingCount;
            int i5 = this.elementOffsets.size() - 1;
            this.handleText(paramParagraph, offset, text);
            if (i4 >= i5) {
                this.hasRange = false; // choice: piece 9's fieldMarksPending is hasRange (declared in its place), the flag writeTextLeaf reads and removeInRange clears
                this.closePendingFields(paramParagraph, offset, false);
                return;
            }
            this.pendingCount++;
            this.closePendingFields(paramParagraph, offset, true);
            return;
        }
        if (remainingText.length > 0)
            this.processFieldText(paramParagraph, offset, remainingText);
    }

    private void writeDocument() throws IOException {
        this.textWriter = new BinaryWriter(this.auxHandlerF, MainControl.isWeb);
        this.binaryWriter = new BinaryRecordWriter(this.tableStream, this.context);
        this.buffer = new RecordWriter(this.auxHandlerG);
        // choice: the pieces name the one text writer builder (cells, fields, drawings) and ph (tables, paragraphs), and the one Data stream writer wpBuffer (long row records); they all write through the writers just made
        this.builder = this.textWriter;
        this.ph = this.textWriter;
        this.wpBuffer = this.buffer;
        this.paragraphEncoder = new CharFormatEncoder(this.document, this.textWriter, this.binaryWriter, this);
        // choice: as builder/ph/wpBuffer above, the pieces' other names for the one encoder, style manager and sheets: layoutState and recordWriter are the run encoder (nothing else sets them; write() sizes layoutState.lineOffsets before the text), styleManager is the style manager (registerStyle/writeElement call getBasedStyle/getStyle on it as write() does on fieldModel), docContainer is the aux sheet (registerStyle reads row 50 from it as writeFontFlags does from documentModel) and blockAccess the sheet of paragraph rows (writeElement reads rows from it as writeParaEntries does from cells)
        this.layoutState = this.paragraphEncoder;
        this.recordWriter = this.paragraphEncoder;
        this.styleManager = this.fieldModel;
        this.docContainer = this.documentModel;
        this.blockAccess = this.cells;
        this.textWriter.writeHeader(); // choice: writeHeader lays down the 0x600-byte FIB block at stream start, before the text that begins at fc 1536
        this.dataWriter = new DrawingWriter(this.document);
        initFormFields();
        initBookmarks();
        initCollections(); // choice: initFields is initCollections (it sets up the field lists and loads the fields)
        initBlocks();
        writeFontFlags(); // choice: piece 9's initStyles is piece 11's writeFontFlags (no caller): it reads the style table (50/0), sets the style count and registers the used styles before the text is written
        initLists();
        collectFieldsInRange(0L, 1152921504606846976L); // choice: collectRange is collectFieldsInRange: write() opens every other story band (1<<60 .. 5<<60) with the pair collectFieldsInRange(band); collectBookmarks(band), as updateRange does; the main text band 0 .. 1<<60 is the one write() leaves to its caller
        collectBookmarks(0L, 1152921504606846976L); // choice: writeRange is collectBookmarks(long, long), the second half of that pair (the main text's bookmarks, mapped by applyRange while the text is written)
        write(); // choice: writeSections is write() (piece 10, no caller): it writes the main text section by section (writeElement(i, section i) for every section), then the other stories and the tables that close them
        if (this.hasAnnotations) { // choice: hasBlocks is hasAnnotations, as in handleText
            writeBlocks();
        }
        writeSubdocuments();
        writeCharPropTable();
        Enumeration<Vector<IntArrayList>> enumeration = this.elementMap.elements();
        Vector[] vectors = new Vector[this.tableCount]; // choice: elementCount is the table count layoutSheetTable keeps as tableCount (piece 6 declares tableCount where the main piece declares elementCount, after currentRow); each table's rows are stored in elementMap
        int count = 0;
        while (enumeration.hasMoreElements()) {
            if (count < this.tableCount) {
                vectors[count] = enumeration.nextElement();
                count++;
            }
        }
        sortEntries(vectors); // choice: piece 9 calls the two Vector<IntArrayList>[] passes over elementMap sortElementVectors/writeElementVectors; the written passes with that one parameter and no caller are sortEntries (piece 12) and writeRevisions (piece 11)
        writeRevisions(vectors);
        this.textWriter.setFibPair(274, this.binaryWriter.writeFonts(this.paragraphEncoder.getFontList())); // choice: FIB 274 is the font table (SttbfFfn), written by writeFonts; the encoder's font table is getFontList (the fonts registerFont collects)
        this.textWriter.setFibPair(402, this.binaryWriter.writeBuffer()); // choice: FIB 402 is the Dop, the buffer the set* members fill
        String password = this.context.getModifyPassword(); // choice: the password that lets the document be changed: it sets FIB byte 11 bit 0x08 (fWriteReservation) below; the open password (getPassword) drives the encryption in save
        this.label = password;
        if (password != null && password.length() > 0) {
            this.textWriter.setFibPair(410, this.binaryWriter.writeTable(this.label, DocumentOptions.getEncryptOption()));
            // 在主流偏移 11 处的标志字节上置位
            this.auxHandlerF.seek(11);
            byte flags = (byte) (this.auxHandlerF.readByte() | 8);
            this.auxHandlerF.writeByteAt(11, flags);
        }
        if (DocumentOptions.isReadOnly(this.context)) {
            this.auxHandlerF.setFlags(11);
            byte flags = (byte) (this.auxHandlerF.readByte() | 4);
            this.auxHandlerF.writeByteAt(11, flags);
        }
        this.buffer.close();
        this.textWriter.close();
        this.binaryWriter.close();
    }

    // 将 [start, end) 内的书签位置固定到当前输出文本位置
    private void pinBookmarks(long start, long end) {
        int textLength = this.textWriter.getCharPosition();
        for (int idx = 0; idx < this.specialBookmarkCount; idx++) {
            if (!this.specialStartDone[idx]) {
                long offset = this.specialBookmarkStarts.get(idx).longValue();
                if (offset >= start && offset < end) {
                    this.specialBookmarkStarts.setElementAt((long) textLength, idx);
                    this.specialStartDone[idx] = true;
                }
            }
            if (!this.specialEndDone[idx]) {
                long offset = this.specialBookmarkEnds.get(idx).longValue();
                if (offset >= start && offset < end) {
                    this.specialBookmarkEnds.setElementAt((long) textLength, idx);
                    this.specialEndDone[idx] = true;
                }
            }
        }
    }

    private void writeDropDownField(Paragraph paragraph, long cellOffset) {
        try {
            TextSegment segment = this.elementCache.get(cellOffset); // choice: as in writeCheckBoxField, formFieldMap is elementCache
            FormFieldHandler formFieldHandler = (FormFieldHandler) this.document.getHandler(25);
            // 30*2+8 -> 68
            if ((segment == null) || (formFieldHandler == null)) {
                return;
            }
            this.paragraphEncoder.baseCode = this.buffer.position();
            this.buffer.writeLength(0);
            this.buffer.writeLength(68);

            // 占位
            byte[] arrayOfObject = new byte[60];
            this.buffer.writeBytes(arrayOfObject);

            this.buffer.writeLength(-1);

            int i = formFieldHandler.isEnabled(segment) ? 49152 : 49664;
            if (formFieldHandler.isCalculateOnExit(segment)) {
                i |= 16384;
            } else {
                i &= 49151;
            }

            i |= formFieldHandler.getDropDownFormFillingVal(segment) * 4 + 130 & 0xFF;

            String helpText = formFieldHandler.getHelpText(segment);
            if (StyleParser.hasText(helpText)) {
                i |= 256;
            }
            this.buffer.writeHeader(i);
            this.buffer.writeHeader(0);
            this.buffer.writeHeader(0);
            String bookmark = formFieldHandler.getFormBookmark(segment);
            if (bookmark == null) {
                bookmark = "";
            }
            int j = bookmark.length();
            this.buffer.writeHeader(j);
            for (int k = 0; k < j; k++) {
                this.buffer.writeHeader(bookmark.charAt(k));
            }

            this.buffer.writeHeader(0);
            this.buffer.writeHeader(0);
            this.buffer.writeHeader(0);
            this.buffer.writeHeader(0);
            this.buffer.writeHeader(0);
            this.buffer.writeHeader(0);
            if (helpText == null) {
                helpText = "";
            }
            j = helpText.length();
            this.buffer.writeHeader(j);
            for (int k = 0; k < j; k++) {
                this.buffer.writeHeader(helpText.charAt(k));
            }
            this.buffer.writeHeader(0);
            this.buffer.writeHeader(0);
            this.buffer.writeHeader(0);
            this.buffer.writeHeader(0);
            this.buffer.writeHeader(0);
            this.buffer.writeHeader(65535);

            String[] arrayOfString = formFieldHandler.getDropDownItems(segment);
            j = arrayOfString != null ? arrayOfString.length : 0;
            this.buffer.writeLength(j);
            for (int k = 0; k < j; k++) {
                String str = arrayOfString[k];
                if (str == null) {
                    str = " ";
                }
                int m = str.length();
                if (m > 0) {
                    this.buffer.writeHeader(m);
                    for (int i1 = 0; i1 < m; i1++) {
                        this.buffer.writeHeader(str.charAt(i1));
                    }
                } else {
                    this.buffer.writeHeader(0);
                }
            }

            this.buffer.writeRange(this.paragraphEncoder.baseCode, this.buffer.position() - this.paragraphEncoder.baseCode); // choice: RecordWriter writes the record length back with writeRange, as the twin passage at line 4385 does
            this.buffer.seek(this.buffer.position());

            int offset = this.textWriter.getCharPosition();
            this.textWriter.writeCharCode(1);
            this.paragraphEncoder.writeParagraphRecord(paragraph, offset, offset + 2, 3);
            this.paragraphEncoder.baseCode = 0;
        } catch (Exception exception) {
        }
    }

    private void handleFieldContent(Paragraph paragraph, long offset, char[] text) {
        int depth = this.fieldDepth;
        if (depth > 0) {
            long l1 = (this.currentField = this.fieldStack.elementAt(depth - 1)).createdTime;
            if (CellUtil.isSupportedFieldType(this.currentField.startRow) || CellUtil.isFormFieldType(this.currentField.startRow)) {
                if (this.currentField.index == 19) {
                    String string = new String(text);
                    if (CellUtil.isDateFieldType(this.currentField.startRow)) {
                        if (offset == l1 + 1L && string.length() > 0) {
                            String string2 = FileUtil2.trimLeadingSpaces(string);
                            if (string2.length() > 0) {
                                int n2 = string2.indexOf(" ");
                                String string3;
                                if (n2 > 0) {
                                    this.handleText(paragraph, offset, string2.substring(0, n2).toCharArray());
                                    string3 = string2.substring(n2);
                                } else {
                                    this.handleText(paragraph, offset, string2.substring(0, 1).toCharArray());
                                    string3 = string2.substring(1);
                                }
                                this.currentField.title = this.currentField.title.concat(string3);
                            }
                            return;
                        }
                    } else {
                        if (this.currentField.startRow == 92) {
                            int n3 = string.toUpperCase().indexOf("FILENAMEPATH");
                            if (n3 >= 0) {
                                n3 = n3 + 12;
                                string = "FileName \\p" + string.substring(n3);
                            }
                            this.handleText(paragraph, offset, string.toCharArray());
                            return;
                        }
                        if (this.currentField.startRow == 86) {
                            int n4 = string.toLowerCase().indexOf("\\l");
                            if (n4 >= 0) {
                                String string4 = string.substring(n4 + 2);
                                string4 = string4.trim();
                                string = string.substring(0, n4);
                                if (string4.startsWith("\"")) {
                                    string = string.concat(string4.substring(3).trim());
                                }
                            }
                            if (string.length() > 0) {
                                this.handleText(paragraph, offset, string.toCharArray());
                            }
                            return;
                        }
                        this.handleText(paragraph, offset, text);
                        if (this.currentField.startRow != 71 && this.currentField.startRow != 73 && this.currentField.startRow != 70) {
                            return;
                        }
                    }
                    this.currentField.title = this.currentField.title.concat(string);
                    return;
                }
                if (this.currentField.index != 20 || this.currentField.startRow == 132
                        || this.currentField.startRow == 133) {
                    return;
                }
            } else {
                if (this.currentField.index != 20) {
                    if (this.currentField.index == 19) {
                        this.applyRange(offset, offset + text.length, true);
                    }
                    return;
                }
                if (this.currentField.startRow == 126 || this.currentField.startRow == 124) {
                    this.currentField.title = this.currentField.title.concat(new String(text));
                    this.currentField.chartData = paragraph; // choice: SheetOptions' one Paragraph slot, the field paragraph that writeFormField reads back for the same start rows 126/124 with the collected title
                    return;
                }
            }
        } else if (this.fieldModel.isFieldHidden(paragraph.getAttributes())) {
            return;
        }
        this.handleText(paragraph, offset, text);
    }
    private int storyStart;
    private boolean writingAnnotations;
    private boolean hasAnnotations;
    private IntArrayList annotationMarks;
    private boolean[] emptyRanges;
    private boolean[] startsMapped;
    private boolean[] endsMapped;
    private Vector<Long> startKeys;
    private DataStream auxStream;
    private int endNoteCapacity;
    private short[] footNoteFlags;
    private short[] endNoteFlags;
    private boolean trackBookmarks;
    private Vector<Long> pendingStarts;
    private Vector<Long> pendingEnds;
    private boolean[] pendingStartsDone;
    private boolean[] pendingEndsDone;
    private int[] textBoxPositions;
    private int[] headerTextBoxPositions;
    private boolean inMainText;
    private DataStream wordStream;

    private void write() throws IOException {
        Object[] objects = this.cells.getObjects(101);
        // There must be at least one section. The attributes of the last one are applied before
        // anything is written.
        int lastSection = this.cellRowCount = this.document.getSectionCount();
        this.inMainText = true;
        AttributeSet2 lastAttrs = ((Paragraph) objects[lastSection - 1]).getAttributes();
        this.writeDocProperties(lastAttrs); // choice: piece 3's writeDocProperties(AttributeSet2) has no caller; it fills the DOP from the document with the section attributes (grid line span), the last section's as applied before the text
        this.writePageViewZoom();
        this.layoutState.lineOffsets = new int[this.cellRowCount + 1];
        this.layoutState.offsetsB = new int[this.cellRowCount]; // choice: offsetsB holds each section's SEPX offset (CharFormatEncoder sets offsetsB[index] per section, nothing else allocates it), the SED column of PlcfSed beside lineOffsets
        this.writeRowsBlock();

        for(int i = 0; i < this.cellRowCount; ++i) {
            // atLast is true only while the last section is written.
            if(i == this.cellRowCount - 1) {
                this.atLast = true;
            }

            this.writeElement(i, (ComposeElement)objects[i]);
        }

        this.atLast = false;
        int mainTextEnd = this.textWriter.getCharPosition();
        this.textWriter.writeIntAt(76, mainTextEnd);
        // Pending entries are flushed with the index of the story just written, 0 through 6.
        // storyStart is reset after each one, so each length written with setFibInt covers that
        // story alone.
        this.writeFieldTable(0);
        this.collectNames();
        this.storyStart = this.textWriter.getCharPosition();
        this.inMainText = false;
        // The bounds are consecutive multiples of 1L << 60. Each filterPositions and
        // collectBookmarks pair therefore covers one band of offsets that does not overlap
        // another.
        this.collectFieldsInRange(3458764513820540928L, 4611686018427387904L); // choice: filterPositions is collectFieldsInRange (collects the field positions of a story band; it special-cases the 1<<60..3<<60 band called here)
        this.collectBookmarks(3458764513820540928L, 4611686018427387904L);
        if(this.footNoteIndex > 0) {
            this.writeParaEntries(); // choice: the footnote story (region 104, headerOff to FIB 178, its length to FIB 80 ccpFtn), written between field tables 0 and 1
        }

        this.writeFieldTable(1);
        this.collectNames();
        this.storyStart = this.textWriter.getCharPosition();
        this.backFlag = true;
        this.collectFieldsInRange(1152921504606846976L, 3458764513820540928L); // choice: filterPositions is collectFieldsInRange (collects the field positions of a story band; it special-cases the 1<<60..3<<60 band called here)
        this.collectBookmarks(1152921504606846976L, 3458764513820540928L);
        if(TableCheck.needsTableCells(this.cells, this.cellRowCount, this.document)) {
            this.writeTableCells();
        }

        this.writeFieldTable(2);
        this.collectNames();
        // This is the length since the storyStart set before the table cells, e.g. 500 minus 420
        // gives 80.
        this.textWriter.writeIntAt(84, this.textWriter.getCharPosition() - this.storyStart);
        this.storyStart = this.textWriter.getCharPosition();
        this.backFlag = false;
        if(this.hasAnnotations) {
            this.writingAnnotations = true;
            this.writeOleObjects(); // choice: writeAnnotations is the uncalled writeOleObjects: it writes the text of each comment of row 65 (author, date, text object) and records each text length, the story whose length goes to FIB 92 (ccpAtn) below
            this.writeFieldTerminator(); // choice: the story's closing paragraph mark before its length is written, as writeParaEntries does before FIB 80
            this.textWriter.writeIntAt(92, this.textWriter.getCharPosition() - this.storyStart);
        }

        this.writeFieldTable(3);
        this.storyStart = this.textWriter.getCharPosition();
        this.writingAnnotations = false;
        this.collectFieldsInRange(4611686018427387904L, 5764607523034234880L); // choice: filterPositions is collectFieldsInRange (collects the field positions of a story band; it special-cases the 1<<60..3<<60 band called here)
        this.collectBookmarks(4611686018427387904L, 5764607523034234880L);
        if(this.endNoteIndex > 0) {
            this.writeCharEntries(); // choice: the endnote story (region 105, framePositions to FIB 530, its length to FIB 96 ccpEdn), written between field tables 3 and 4
        }

        this.writeFieldTable(4);
        this.collectNames();
        this.storyStart = this.textWriter.getCharPosition();
        int docFill = this.fieldModel.getDocFill(this.document);
        boolean bookmarkFillFlag = this.bookmarks != null && this.bookmarks.size() > 0 || this.altFields != null && this.altFields.size() > 0 || docFill > 0;
        if(bookmarkFillFlag) {
            this.dataWriter.setFlag(this.busyFlag);
            // Missing or empty lists are passed as null, not as empty arrays.
            EditableObject[] bookmarks = this.bookmarks != null && this.bookmarks.size() != 0?(EditableObject[])this.bookmarks.toArray(new EditableObject[0]):null;
            EditableObject[] altArray = this.altFields != null && this.altFields.size() != 0?(EditableObject[])this.altFields.toArray(new EditableObject[0]):null;
            this.dataWriter.writeStreams(bookmarks, altArray);
        }

        int startPos = this.textWriter.getPosition();
        this.writeFieldBlocks(false, startPos);
        this.saveRunOffsets(false, startPos);
        int endPos;
        if(this.blockBuilder != null && this.blockBuilder.size() > 0) {
            this.writeFieldTerminator(); // choice: the story's closing paragraph mark before its length is written, as writeParaEntries does before FIB 80
            endPos = this.textWriter.getCharPosition();
            this.textWriter.writeIntAt(100, endPos - this.storyStart);
        }

        this.writeFieldTable(5);
        this.storyStart = this.textWriter.getCharPosition();
        // The builder is dropped before the second pass, so the size check below only sees blocks
        // built by writeFieldBlocks(true).
        if(this.blockBuilder != null) {
            this.blockBuilder.clear();
            this.blockBuilder = null;
        }

        startPos = this.textWriter.getPosition();
        this.writeFieldBlocks(true, startPos);
        this.saveRunOffsets(true, startPos);
        if(this.blockBuilder != null && this.blockBuilder.size() > 0) {
            this.writeFieldTerminator(); // choice: the story's closing paragraph mark before its length is written, as writeParaEntries does before FIB 80
            endPos = this.textWriter.getCharPosition();
            this.textWriter.writeIntAt(104, endPos - this.storyStart);
        }

        this.writeFieldTable(6);
        // A paragraph mark (char 13) is added only when something was written after the main text.
        // Its char and paragraph runs span its two bytes, e.g. file position 1000 gives 1000 to
        // 1002. flags then holds the final char position, which is used as the tail of every table
        // below.
        if((this.flags = this.textWriter.getCharPosition()) > mainTextEnd) {
            this.layoutState.headerRun = this.mainAttrs; // choice: as at 4512-4513
            this.layoutState.footerRun = this.baseAttrs;
            this.layoutState.baseAttributes = this.getAttributesFor(this.mainAttrs);
            int basedStyle = this.fieldModel.getBasedStyle(this.layoutState.baseAttributes);
            // A negative based style is clamped to 0.
            if(basedStyle < 0) {
                basedStyle = 0;
            }

            this.layoutState.currentSegment = new SimpleAttributeSet(this.fieldModel.getStyle(basedStyle));
            Integer styleValue = (Integer)this.layoutState.pageLines.get(basedStyle);
            // Falls back to the based style number when styleMap has no entry for it.
            int styleIndex = styleValue != null?styleValue.intValue():basedStyle;
            startPos = this.textWriter.getPosition();
            this.textWriter.writeCharCode(13);
            this.layoutState.writeParagraphRecord(this.anchorNode, startPos, startPos + 2, 0);
            this.layoutState.writeListItem(this.mainAttrs, styleIndex, startPos, startPos + 2, 0);
            this.flags = this.textWriter.getCharPosition();
        }

        this.writeSectionFlags(); // choice: writeSectionProps is piece 11's uncalled writeSectionFlags: the document's section-wide settings (endnote position, DOP byte 54; punctuation compression, byte 90) written into the DOP buffer that FIB 402 writes after this pass
        short[] oldFlags;
        int[] oldRefs;
        int[] oldOffsets;
        if(this.footNoteIndex > 0) {
            // Arrays are trimmed to the used count only when fewer slots were filled than were
            // allocated.
            if(this.footNoteIndex < this.headerCapacity) {
                oldFlags = (short[])this.footNoteFlags.clone();
                oldRefs = (int[])this.footNoteRefs.clone();
                oldOffsets = (int[])this.headerOff.clone();
                this.footNoteFlags = new short[this.footNoteIndex];
                this.footNoteRefs = new int[this.footNoteIndex + 1];
                this.headerOff = new int[this.footNoteIndex + 2];
                System.arraycopy(oldFlags, 0, this.footNoteFlags, 0, this.footNoteIndex);
                System.arraycopy(oldRefs, 0, this.footNoteRefs, 0, this.footNoteIndex + 1);
                System.arraycopy(oldOffsets, 0, this.headerOff, 0, this.footNoteIndex + 2);
            }

            // After trimming, the refs table has one entry more than the flags, and that closing
            // entry is the end position. headerOff has two more, and its last entry is the one
            // before it plus 3, e.g. 10 gives 13.
            this.footNoteRefs[this.footNoteIndex] = this.flags;
            this.textWriter.setFibPair(170, this.binaryWriter.writeIntsAndShorts(this.footNoteRefs, this.footNoteFlags));
            this.headerOff[this.footNoteIndex + 1] = this.headerOff[this.footNoteIndex] + 3;
            this.textWriter.setFibPair(178, this.binaryWriter.writeInts(this.headerOff));
        }

        if(this.endNoteIndex > 0) {
            if(this.endNoteIndex < this.endNoteCapacity) {
                oldFlags = (short[])this.endNoteFlags.clone();
                oldRefs = (int[])this.endNoteRefs.clone();
                oldOffsets = (int[])this.framePositions.clone();
                this.endNoteFlags = new short[this.endNoteIndex];
                this.endNoteRefs = new int[this.endNoteIndex + 1];
                this.framePositions = new int[this.endNoteIndex + 2];
                System.arraycopy(oldFlags, 0, this.endNoteFlags, 0, this.endNoteIndex);
                System.arraycopy(oldRefs, 0, this.endNoteRefs, 0, this.endNoteIndex + 1);
                System.arraycopy(oldOffsets, 0, this.framePositions, 0, this.endNoteIndex + 2);
            }

            this.endNoteRefs[this.endNoteIndex] = this.flags;
            this.textWriter.setFibPair(522, this.binaryWriter.writeIntsAndShorts(this.endNoteRefs, this.endNoteFlags));
            this.framePositions[this.endNoteIndex + 1] = this.framePositions[this.endNoteIndex] + 3;
            this.textWriter.setFibPair(530, this.binaryWriter.writeInts(this.framePositions));
        }

        // The last CHPX and PAPX pages (MS-DOC ChpxFkp, PapxFkp) are still open in the
        // encoder's page buffers: writeHeader/writeRecords otherwise run only when a page overflows,
        // while every page begun has its first position in the run table.
        if(this.layoutState.getCharRuns().length > 0) {
            this.layoutState.writeHeader();
        }
        IntArrayList charRuns = this.layoutState.popStackY(); // choice: popStackY closes the character run table: it appends the last run end to the page start positions (runSizes), its only job
        long offset = this.textWriter.flushCharStream(); // choice: flushCharStream writes the CHPX pages at a 512-byte boundary and returns where they start, the PlcfBteChpx (FIB 250) page base
        // Char and paragraph runs get their offset as a 512-byte page number, e.g. offset 2048
        // gives 4. The SED offset below is passed in bytes.
        // choice: MS-DOC PlcBteChpx/PlcBtePapx is n+1 file positions then n page numbers, as
        // WordDocumentReader.readColumnTables/readLineTables read them; the run table holds n+1
        // positions for the n pages written one after another from offset, so writeOffsetTable
        // (all positions, then consecutive page numbers) writes it, where writeIntsWithTail put a
        // leading 0 and a single page number (the reader took 0 as the first position and the
        // last position as a page number)
        this.textWriter.setFibPair(250, this.binaryWriter.writeOffsetTable(charRuns, (int)(offset / 512L)));
        if(this.layoutState.getParaRuns().length > 0) {
            this.layoutState.writeRecords();
        }
        IntArrayList paraRuns = this.layoutState.popStackAi(); // choice: popStackAi closes the paragraph run table the same way (cacheB)
        offset = this.textWriter.flushParaStream(); // choice: flushParaStream writes the PAPX pages at a 512-byte boundary and returns where they start (PlcfBtePapx, FIB 258)
        this.textWriter.setFibPair(258, this.binaryWriter.writeOffsetTable(paraRuns, (int)(offset / 512L)));
        offset = this.textWriter.writeStreamHeader(); // choice: writeStreamHeader writes the one-run page over the whole text (fc 1536 to 1536 + 2 per char) at a 512-byte boundary and returns its start
        this.textWriter.setFibPair(842, this.binaryWriter.writeIndex(this.flags, (int)(offset / 512L))); // choice: FIB 842 (PlcfBteLvc) as one-entry bin table: text start 1536, end at 2 bytes a char, page number
        offset = this.textWriter.flushSectAttr(); // choice: flushSectAttr writes the section sprms (sprmSDmBinFirst 0x5007 ...) and returns their byte offset, the fcSepx of the SED
        // lineOffsets has one slot more than there are sections; the extra last slot closes the
        // final section at the end position.
        this.layoutState.lineOffsets[this.layoutState.lineOffsets.length - 1] = this.flags;
        this.textWriter.setFibPair(202, this.binaryWriter.writeMergedInts(this.layoutState.lineOffsets, this.layoutState.offsetsB, (int)offset));
        if(bookmarkFillFlag) {
            this.writeRecordGroup(this.dataWriter, this.flags, docFill > 0); // choice: writeObject(group, position, force) is the uncalled writeRecordGroup: it writes the drawing group (FIB 554) and the main/header anchor tables (474/482) with this tail position, forced when the document has a fill
        }

        AttributeTable2 variables = this.fieldModel.getVaribale(this.document);
        if(variables != null) {
            this.textWriter.setFibPair(634, this.binaryWriter.writeProperties(variables));
        }

        if(this.eWord != null) {
            EditorControl caret = this.eWord.getCaret();
            if(caret != null) {
                long selStart = caret.getSelectionStart();
                long selEnd = caret.getSelectionEnd();
                // The selection is stored only when it is non-negative, well ordered and ends
                // below 1L << 60. Both ends are then narrowed to int.
                if(selStart >= 0L && selEnd < 1152921504606846976L && selStart <= selEnd) {
                    this.textWriter.setFibPair(394, this.binaryWriter.writeRangePattern((int)selStart, (int)selEnd));
                }
            }
        }

        this.textWriter.setFibPair(418, this.binaryWriter.writeHeader((long)this.flags));
        this.textWriter.writeIntAt(64, this.textWriter.getPosition() + 1);
        if(this.hasAnnotations) {
            ArrayList starts = new ArrayList();
            ArrayList ends = new ArrayList();
            ArrayList indexes = new ArrayList();
            int added = 0;
            final int total = this.endOffsets.length;

            // starts are kept sorted; indexes records the order in which each range was taken
            for(int idx = 0; idx < total; ++idx) {
                // A range whose end equals its start, or is one past it, counts as empty. Its end
                // is collapsed onto the start, it is flagged in emptyRanges, and it gets no entry
                // in starts, ends or indexes.
                if(this.startOffsets[idx] == this.endOffsets[idx] - 1L || this.startOffsets[idx] == this.endOffsets[idx]) {
                    this.endOffsets[idx] = this.startOffsets[idx];
                    this.emptyRanges[idx] = true;
                    continue;
                }

                if(added != 0) {
                    if(this.startOffsets[idx] < ((Long)starts.get(added - 1)).longValue()) {
                        // An equal start goes after the ones already taken, because the walk stops
                        // at the first start that is not greater. Example: ranges (10,20), (3,4)
                        // and (3,9) give starts [3, 10], indexes [1, 0] and ends [19, 8]; the
                        // middle range is empty.
                        for(int pos = added - 1; pos >= 0; --pos) {
                            if(this.startOffsets[idx] >= ((Long)starts.get(pos)).longValue()) {
                                starts.add(pos + 1, new Long(this.startOffsets[idx]));
                                indexes.add(pos + 1, new Integer(added));
                                break;
                            }

                            if(pos == 0) {
                                starts.add(0, new Long(this.startOffsets[idx]));
                                indexes.add(0, new Integer(added));
                            }
                        }
                    } else {
                        starts.add(new Long(this.startOffsets[idx]));
                        indexes.add(new Integer(added));
                    }
                } else {
                    starts.add(new Long(this.startOffsets[idx]));
                    indexes.add(new Integer(added));
                }

                ++added;
                long[] rangeEnds = this.endOffsets;
                // Ends become inclusive here. The array is changed in place, so writeLongsWithTail
                // below sees the decremented and collapsed ends, not the original ones.
                rangeEnds[idx] = rangeEnds[idx] - 1L;
                ends.add(new Long(this.endOffsets[idx]));
            }

            this.textWriter.setFibPair(442, this.binaryWriter.writeStringVector(this.names));
            this.textWriter.setFibPair(1050, this.binaryWriter.writeIntsWithFiller(this.heightArray)); // choice: each date padded to an 18-byte entry (FIB 1050, the annotation extra records)
            int[] off = this.binaryWriter.writeUniqueLongs(this.endOffsets, this.flags); // choice: FIB 186 annotation reference CPs, repeats made distinct, then the tail CP
            // The length from writeCells is added to the pair, so one entry spans the end offsets
            // and the cell data written right after them.
            off[1] += this.binaryWriter.writeCells(this.count, this.emptyRanges, this.charArrays, this.counts);
            this.textWriter.setFibPair(186, off);
            this.textWriter.setFibPair(490, this.binaryWriter.writeLongsAndIntegers((Long[])starts.toArray(new Long[starts.size()]), (Integer[])indexes.toArray(new Integer[indexes.size()]), mainTextEnd));
            this.textWriter.setFibPair(498, this.binaryWriter.writeLongArray((Long[])ends.toArray(new Long[ends.size()]), mainTextEnd));
            this.textWriter.setFibPair(194, this.binaryWriter.writeSegments(this.annotationMarks)); // choice: the one IntArrayList CP-table writer (running sums of the lengths)
            this.textWriter.setFibPair(450, this.binaryWriter.writeIntegers((Integer[])indexes.toArray(new Integer[indexes.size()])));
        }

        if(this.textBoxPositions != null && this.dataWriter != null && this.txtStream != null) {
            // A fixed 22-byte record is appended to the gathered stream before it is copied behind
            // the position table.
            this.txtStream.write(new byte[]{(byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0});
            int length = this.textBoxPositions.length;
            DataStream stream = this.binaryWriter.getStream();
            int[] positions = this.binaryWriter.writeIntsWithTail(this.textBoxPositions, this.flags);
            this.txtStream.setFlags(0);
            FileFormatUtil.transferBytes(this.txtStream, stream, this.txtStream.length());
            // The length is recomputed from the start of the table, so it covers both the position
            // table and the copied stream.
            positions[1] = this.binaryWriter.position() - positions[0];
            this.textWriter.setFibPair(602, positions);
            // This needs a non-empty position array. The tail is the last position plus 4.
            int[] marks = this.binaryWriter.writeIntsWithTail(this.textBoxPositions, this.textBoxPositions[this.textBoxPositions.length - 1] + 4);
            marks[1] += this.binaryWriter.writeNumbered(length);
            this.textWriter.setFibPair(754, marks);
        }

        if(this.headerTextBoxPositions != null && this.dataWriter != null && this.hfcStream != null) {
            this.hfcStream.write(new byte[]{(byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0});
            int length = this.headerTextBoxPositions.length;
            DataStream stream = this.binaryWriter.getStream();
            int[] positions = this.binaryWriter.writeIntsWithTail(this.headerTextBoxPositions, this.flags);
            this.hfcStream.setFlags(0);
            FileFormatUtil.transferBytes(this.hfcStream, stream, this.hfcStream.length());
            positions[1] = this.binaryWriter.position() - positions[0];
            this.textWriter.setFibPair(618, positions);
            int[] marks = this.binaryWriter.writeIntsWithTail(this.headerTextBoxPositions, this.headerTextBoxPositions[this.headerTextBoxPositions.length - 1] + 4);
            marks[1] += this.binaryWriter.writeNumbered(length);
            this.textWriter.setFibPair(762, marks);
        }

        if(this.dataWriter != null) {
            this.dataWriter.write();
        }

        String[] storedNames = (String[])this.cells.getValue(19, 0);
        String[] authorNames;
        if(storedNames == null) {
            // "Unknown" always takes index 0, so each stored name sits one index higher than in
            // the stored array.
            authorNames = new String[]{"Unknown"};
        } else {
            authorNames = (String[])storedNames.clone();
            int length = authorNames.length;
            String[] tempStrs = new String[length + 1];
            tempStrs[0] = "Unknown";
            System.arraycopy(authorNames, 0, tempStrs, 1, length);
            authorNames = tempStrs;
        }

        int[] nameTable = this.binaryWriter.writeStringList(authorNames);
        this.textWriter.setFibPair(562, nameTable);
        byte[] vbaBytes = this.vbaExtractor.readVbaBytes(this.context, this.cells.getDocIndex(), "VBA_DOC_FIB");
        // The VBA block is optional. When present, its start and byte length are recorded as a
        // pair.
        if(vbaBytes != null) {
            int start = this.binaryWriter.position();
            this.binaryWriter.writeBytes(vbaBytes);
            this.textWriter.setFibPair(346, new int[]{start, vbaBytes.length});
        }
    }

    // the first-commit callers' name for piece 2's uncalled writeMarks(long, long, boolean)
    private void applyRange(long start, long end, boolean collapse) {
        writeMarks(start, end, collapse);
    }

    /**
     * Moves each bookmark start or end that lies in [start, end) and is not yet mapped to the
     * current char position, keeping its distance from start. Example: start 1000, a bookmark at
     * 1005 and char position 40 give 45. Each end is mapped once, and later calls skip it.
     */
    private void shiftOffsets(long start, long end) {
        int size = this.bookmarkNames2.length;
        int position = this.textWriter.getCharPosition();

        int i;
        for(i = 0; i < size; ++i) {
            if(!this.startsMapped[i] && this.bookmarkStarts[i] >= start && this.bookmarkStarts[i] < end) {
                this.bookmarkStarts[i] = (long)position + this.bookmarkStarts[i] - start;
                this.startsMapped[i] = true;
            }
        }

        for(i = 0; i < size; ++i) {
            if(!this.endsMapped[i] && this.bookmarkEnds[i] >= start && this.bookmarkEnds[i] < end) {
                this.bookmarkEnds[i] = (long)position + this.bookmarkEnds[i] - start;
                this.endsMapped[i] = true;
            }
        }

    }

    /**
     * Like shiftOffsets, but every matching end is placed at the current char position itself.
     */
    private void pinOffsets(long start, long end) {
        int size = this.bookmarkNames2.length;
        int position = this.textWriter.getCharPosition();

        int i;
        for(i = 0; i < size; ++i) {
            if(!this.startsMapped[i] && this.bookmarkStarts[i] >= start && this.bookmarkStarts[i] < end) {
                this.bookmarkStarts[i] = (long)position;
                this.startsMapped[i] = true;
            }
        }

        for(i = 0; i < size; ++i) {
            if(!this.endsMapped[i] && this.bookmarkEnds[i] >= start && this.bookmarkEnds[i] < end) {
                this.bookmarkEnds[i] = (long)position;
                this.endsMapped[i] = true;
            }
        }

    }

    private void writeDocSettings() {
        this.binaryWriter.writeDocOptions(PropertyWriter.getViewOptions(this.context), PropertyWriter.getEditOptions(this.context), PropertyWriter.getPrintOptions(this.context), PropertyWriter.getCompatOptions(this.context), PropertyWriter.getGeneralOptions(this.context));
    }

    /**
     * Any exception is logged and swallowed. If filterPositions fails, collectBookmarks is skipped
     * for that range.
     */
    private void updateRange(long start, long end) {
        try {
            this.collectFieldsInRange(start, end); // choice: filterPositions is collectFieldsInRange (collects the field positions of a story band; it special-cases the 1<<60..3<<60 band called here)
            this.collectBookmarks(start, end);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }

    }

    private void initCollections() {
        this.flagMap = new Hashtable<>();
        this.elementOffsets = new Vector<>();
        this.fieldTypes = new IntArrayList();
        this.endMarker = new IntArrayList();
        this.fieldStack = new Vector<>();
        this.headerBlock = new IntArrayList();
        this.footerBlock = new IntArrayList();
        this.offsetList = new Vector<>();
        this.lengthStream = new IntArrayList();
        this.markerStream = new IntArrayList();
        this.elementCache = new Hashtable<>();
        this.insertFieldRanges(this.offsetList, this.headerBlock, this.footerBlock, 64); // choice: loadFields is insertFieldRanges (reads the field marks of object row 64)
    }

    /**
     * elementOffsets, fieldTypes and endMarker are parallel lists, so entries are removed from all
     * three in step.
     */
    private void removeInRange(long start, long end) {
        if(this.hasRange) {
            for(int i = 0; i < this.elementOffsets.size(); ++i) {
                long offset = ((Long)this.elementOffsets.elementAt(i)).longValue();
                if(offset >= start && offset < end) {
                    this.elementOffsets.removeElementAt(i);
                    this.fieldTypes.removeAt(i);
                    this.endMarker.removeAt(i);
                    // Removal shifts later entries down, so the same index is checked again.
                    --i;
                }
            }

            // Once no more than pendingCount entries remain, hasRange is cleared and later calls
            // do nothing.
            if(this.pendingCount >= this.elementOffsets.size()) {
                this.hasRange = false;
            }
        }

    }

    /**
     * Uses the field at fieldDepth - 1 in fieldStack. Only start rows 126 and 124 with a non-empty
     * title write anything.
     */
    private void writeFormField() {
        try {
            if(this.fieldDepth > 0) { // choice: piece 10's fieldIndex is the open-field depth processFieldText keeps as fieldDepth
                this.currentField = (SheetOptions)this.fieldStack.elementAt(this.fieldDepth - 1);
                if(this.currentField.startRow == 126 && this.currentField.title.length() > 0) {
                    this.writeLinkRecord(51, this.currentField.chartData, 1); // choice: the (type, paragraph, region) field-begin writer; 51 = MACROBUTTON
                    int position = this.textWriter.getPosition();
                    this.textWriter.writeText("MACROBUTTON emptymacro ");
                    // Run lengths are byte counts at two bytes per char: the 23-char macro text
                    // gives 46 and the 14-char checkbox text gives 28.
                    this.layoutState.writeParagraphRecord(this.currentField.chartData, position, position + 46, 0);
                    this.writeCharRun(this.currentField.chartData, this.currentField.chartData.getAttributes(), this.currentField.title.toCharArray(), this.currentField.title.length(), 0);
                } else if(this.currentField.startRow == 124 && this.currentField.title.length() > 0) {
                    this.writeLinkRecord(71, this.currentField.chartData, 1); // choice: field begin as at 5913; 71 = FORMCHECKBOX
                    int position = this.textWriter.getPosition();
                    this.textWriter.writeText(" FORMCHECKBOX ");
                    this.layoutState.writeParagraphRecord(this.currentField.chartData, position, position + 28, 0);
                    this.textWriter.writeCharCode(1);
                    // The data offset is taken before the record is written, so the run for the
                    // char 1 placeholder points at the start of the record written below.
                    this.layoutState.baseCode = this.buffer.position();
                    this.layoutState.writeParagraphRecord(this.currentField.chartData, position + 28, position + 28 + 2, 3);
                    float fontSize = this.fieldModel.getFontSize(this.currentField.chartData.getAttributes(), this.layoutState.baseAttributes);
                    if(fontSize > 0.0F) {
                        // The size is stored in half points, low byte first: 10.5 pt gives 21 at
                        // index 76 and 0 at index 77. When no positive size is found, these two
                        // bytes keep whatever the shared record last held.
                        int halfPoints = (int)(2.0F * fontSize);
                        DocFormatConstants.blobAw[76] = (byte)halfPoints; // choice: blobAw is the 104-byte checkbox form-field record (PICF 68-byte header, FFData version 0xFFFFFFFF at 68, hps at 76, wDef at 82)
                        DocFormatConstants.blobAw[77] = (byte)(halfPoints >>> 8);
                    }

                    // Byte 82 is set on every checkbox write, unlike the size bytes, so it never
                    // carries over from an earlier field.
                    if(this.currentField.title.charAt(0) == '\uf052') {
                        DocFormatConstants.blobAw[82] = 1;
                    } else {
                        DocFormatConstants.blobAw[82] = 0;
                    }

                    this.buffer.writeBytes(DocFormatConstants.blobAw); // choice: RecordWriter writes a whole byte array with writeBytes, as the other record writes here (this.buffer.writeBytes(arrayOfObject))
                }
            }
        } catch (Exception e) {
            // a failing form field is skipped
        }

    }

    /**
     * Sets up the lists of the type 7 bookmarks (the protected ranges) before initLists collects
     * the bookmarks of row 63: collectBookmarks(row, ...) appends their start and end positions
     * here, and markBookmarkPosition/relocateBookmarks mark each one once. The mapped flags are
     * sized by the number of bookmark items in the row, the most type 7 bookmarks it can hold.
     */
    private void initBookmarks() {
        this.hasSpecialBookmarks = false;
        this.specialBookmarkCount = 0;
        this.specialBookmarkStarts = new Vector<>();
        this.specialBookmarkEnds = new Vector<>();
        int size = Math.max(0, this.docContainer.getRowLength(63)); // choice: row 63 is the bookmark row initLists hands collectBookmarks (the DOC reader stores the bookmarks there)
        this.specialStartDone = new boolean[size];
        this.specialEndDone = new boolean[size];
    }

    /**
     * Sets up the tables the text pass fills block by block beside the text, before write(): the
     * comments (annotations) of row 65 with their ranges, authors and dates (countOleObjects,
     * mapOleObjects), whose ends handleText walks with blockIndex to place each reference mark;
     * the footnote and endnote reference tables layoutText fills (initPropertyTables; MS-DOC
     * PlcffndRef/PlcfendRef, FIB 170/522); and the list index (buildRowIndex), whose heightTable
     * the encoder reads for each paragraph's ilfo and whose countArray writeRowsBlock writes as
     * PlfLst/PlfLfo (FIB 738/746) at the start of write().
     */
    private void initBlocks() {
        this.countOleObjects();
        if (this.hasAnnotations) {
            this.mapOleObjects();
        }
        // piece 11 declares initRevisionLists here (the drawing-anchor lists writeShapeAnchor reads)
        this.initRevisionLists();
        this.blockIndex = 0;
        this.blocksDone = false;
        this.initPropertyTables();
        this.buildRowIndex();
    }

    private void initLists() {
        this.bookmarkStartList = new Vector<>();
        this.bookmarkEndList = new Vector<>();
        this.bookmarkNameList = new Vector<>();
        this.startKeys = new Vector<>();
        this.endKeys = new Vector<>();
        this.pictureBulletNames = new Vector<>();
        this.specialBookmarkStarts = new Vector<>(); // choice: piece 10's pendingStarts/pendingEnds/trackBookmarks/bookmarkCount/pendingStartsDone/pendingEndsDone are the type 7 lists that collectBookmarks(row, ...) fills under piece 2's names
        this.specialBookmarkEnds = new Vector<>();
        this.collectBookmarks(63, this.bookmarkStartList, this.bookmarkEndList, this.bookmarkNameList); // choice: piece 2's collectBookmarks(row, starts, ends, names) has no caller and gathers the Bookmark items of a row; row 63 is where the DOC reader (BorderPool:3633) stores the bookmarks
        if(this.hasSpecialBookmarks) {
            int size = this.specialBookmarkCount;
            // These arrays are sized from specialBookmarkCount as collectBookmarks leaves it. They are
            // set only when there are type 7 bookmarks; otherwise they keep initBookmarks' arrays.
            this.specialStartDone = new boolean[size];
            this.specialEndDone = new boolean[size];
        }

    }

    private void collectNames() {
        // Does nothing until fields are active and bookmarkNames exist. Only bookmarks with both
        // ends mapped are collected.
        if(this.fieldsActive && this.bookmarkNames2 != null) {
            int size = this.bookmarkNames2.length;

            for(int i = 0; i < size; ++i) {
                if(this.startsMapped[i] && this.endsMapped[i]) {
                    long start = this.bookmarkStarts[i];
                    long end = this.bookmarkEnds[i];
                    // A reversed range is collapsed onto its start.
                    if(start > end) {
                        end = start;
                    }

                    this.pictureBulletNames.addElement(this.bookmarkNames2[i]);
                    this.startKeys.addElement(start);
                    this.endKeys.addElement(end);
                }
            }
        }

    }
    private int nestingCount;
    private AttributeSet2 currentAttributes;
    private int markBase;
    private long[] shapeStarts;
    private int[] shapeOrder;
    private boolean[] shapeStartWritten;
    private long[] shapeEnds;
    private boolean[] shapeEndWritten;
    private boolean[] shapeSkipped;
    private String fileDirectory;
    private Vector<Paragraph> segmentRecords;
    private Vector<Paragraph> commentRecords;
    private int[] segmentPositions;
    private int[] segmentOrder;
    private String[] fontFlags;
    private boolean hasMarks;
    private Vector<Long> markStarts;
    private Vector<Long> markEnds;
    private boolean[] markStartFound;
    private boolean[] markEndFound;
    private int markCount;
    private Vector<char[]> shapeCharData;
    private boolean hasMoveRevisions;
    private int[] revisionIds;
    private int revisionIdCount;
    private int bookmarkRowCount;
    private int fieldRowCount;
    private int currentRegionIndex;
    private int commentRegionIndex;
    private boolean writingRegions;
    private boolean writeFlag;
    private byte[] outputBytes;
    private DirEntry rootDir;

    // Writes the RC4 CryptoAPI encryption header followed by the password verifier.
    public void writeHeader(DataStream stream, Sha1Cipher cipher) { // choice: the one caller (:823) hands the RC4 CryptoAPI Sha1Cipher; the OOXML AES EncryptionVerifier only shares the simple name
        try {
            stream.seek(0);
            int codeLength = this.codePageName.length() * 2;
            stream.writeShort(2);
            stream.writeShort(2);
            stream.writeInt(12);
            stream.writeInt(34 + codeLength);
            stream.writeInt(12);
            stream.writeInt(0);
            stream.writeInt(26625);
            stream.writeInt(32772);
            stream.writeInt(cipher.getKeyBits()); // choice: getKeyBits is the key size createVerifier/verifyPassword take
            stream.writeInt(getFontCode());
            stream.writeInt(0);
            stream.writeInt(0);
            stream.writeChars(codePageName.toCharArray());
            stream.writeShort(0);
            stream.writeInt(16);
            stream.writeBytes(cipher.getSalt());
            stream.writeBytes(cipher.getVerifierSalt()); // choice: verifierSalt holds the encrypted verifier (the reader OfficeCrypto:306 sets it from EncryptedVerifier; verifyPassword decrypts it)
            stream.writeInt(20);
            stream.writeBytes(cipher.getVerifierHash()); // choice: verifierHash is the encrypted verifier hash (OfficeCrypto:306 setVerifierData pair)
        } catch (Exception unused) {
        }
    }

    @Override
    public void open() {
        FileFormatUtil.ensureDirectories();
    }

    // Gives every pasted link an OLE_LINK bookmark whose name is not taken yet.
    private void loadOleLinks() {
        try {
            Vector linkRanges = ((LinkRangeHandler) document.getHandler(1)).collectLinkSpans();
            int count = linkRanges.size();
            if (count <= 0) {
                return;
            }
            idsF = new Vector<Long>(count); // choice: piece 11's link lists are the main piece's (same slots), as closePendingMark and writeLinkField read them
            columnIds = new Vector<Long>(count);
            pendingIds = new Vector<Long>(count);
            bookmarkIds = new Vector<Long>(count);
            bookmarkNames = new Vector<String>(count);
            lastMarker = new IntArrayList(count);
            idMap = new Hashtable<Long, Long>(count);
            freeIds = new Vector<Long>(count);

            int nameLenth = this.bookmarkNameList.size();
            int linkNameCounter = 1;
            for (int i = 0; i < count; i++) {
                long[] range = (long[]) linkRanges.elementAt(i);
                if (range == null) {
                    return;
                }
                if (range.length == 5 && range[1] > range[0] && range[3] > range[2]
                        && range[0] > -1L && range[2] > -1L) {
                    int nextCounter = linkNameCounter + 1;
                    String bookmarkName = "OLE_LINK" + linkNameCounter;
                    if (nameLenth == 0) {
                        this.bookmarkStartList.addElement(range[0]);
                        this.bookmarkEndList.addElement(range[1]);
                        this.bookmarkNameList.addElement(bookmarkName);
                    } else {
                        int linkNameSize = this.bookmarkNameList.size();
                        for (int k = 0; k < linkNameSize; k++) {
                            String linkName = bookmarkNameList.elementAt(k);
                            if (bookmarkName.equalsIgnoreCase(linkName)) {
                                bookmarkName = "OLE_LINK" + nextCounter;
                                k = -1;
                                nextCounter++;
                            } else if (k == linkNameSize - 1) {
                                this.bookmarkStartList.addElement(range[0]);
                                this.bookmarkEndList.addElement(range[1]);
                                this.bookmarkNameList.addElement(bookmarkName);
                            }
                        }
                    }
                    pendingIds.addElement(range[0]);
                    bookmarkIds.addElement(range[1]);

                    idsF.addElement(range[2]);
                    columnIds.addElement(range[3]);
                    this.lastMarker.add((int) range[4]);

                    this.bookmarkNames.addElement(bookmarkName);

                    this.idMap.put(range[3], range[2]);
                    linkNameCounter = nextCounter;
                }
            }
            if (pendingIds.size() > 0) {
                flagG = true;
            }
        } catch (Exception e) {
            flagG = false;
            ErrorLog.logException(e);
        }
    }

    public void setWriteFlag(boolean set) {
        this.busyFlag = set;
    }

    private void writeFlagsBlock() {
        // piece 11's flagStream: the ObjInfo stream (same slot)
        objInfoStream.writeByte(16);
        objInfoStream.writeByte(2);
        objInfoStream.writeByte(1);
        objInfoStream.writeByte(0);
    }

    // choice: piece 11 names the comment (annotation) fields flagC, shapeStarts, shapeOrder,
    // shapeStartWritten, shapeEnds, shapeEndWritten, countA, altBlocks, counts, heightArray,
    // shapeIndex, shapeSkipped; in the same order the main piece declares flagC, startOffsets,
    // intArray1, boolArray1, endOffsets, boolArray2, countA, countB, markerBlock, counts,
    // heightArray, flagD, count, indexB, boolArray3 and piece 10 hasAnnotations, startOffsets,
    // endOffsets, annotationMarks, counts, heightArray, count, emptyRanges: the names write()
    // (FIB 186/194/490/498/1050), handleText and shiftOffsets read. altBlocks and shapeIndex are
    // taken by the drawing passes (shape ids, drawing ids), so the comment lists go to the read names.
    private void countOleObjects() {
        Vector<EditableObject> shapeList = null;
        int start = 0;
        hasAnnotations = false;
        int size = this.documentModel.rowLength(65);

        if (size > 0) {
            shapeList = new Vector<EditableObject>();
            while (start < size) {
                Object shape = this.documentModel.getObject(65, start);

                if (shape != null) {
                    shapeList.add((EditableObject) shape);
                }
                start++;
            }

            start = shapeList.size();
            this.countA = start;

            if (start > 0) {
                this.shapes = new EditableObject[start];
                shapeList.toArray(this.shapes);
                this.hasAnnotations = true;
                this.names = new Vector<String>();
                this.startOffsets = new long[this.countA];
                this.emptyRanges = new boolean[this.countA];
                this.shapeOrder = new int[this.countA];
                this.endOffsets = new long[this.countA];
                this.boolArray1 = new boolean[this.countA];
                this.boolArray2 = new boolean[this.countA];
                this.annotationMarks = new IntArrayList();
                this.charArrays = new Vector<char[]>();
                this.counts = new int[this.countA];
                this.heightArray = new int[this.countA];
            }
        }
    }

    private void mapOleObjects() {
        int shapeCount = 0;

        if (this.calendar == null) {
            this.calendar = Calendar.getInstance();
        }

        while (shapeCount < this.countA) {
            if (this.shapes[shapeCount] != null) {
                this.shapeOrder[shapeCount] = shapeCount;
                this.startOffsets[shapeCount] = this.document.getPosition(this.shapes[shapeCount].getStartPosition());
                this.endOffsets[shapeCount] = this.document.getPosition(this.shapes[shapeCount].getEndPosition());
                this.heightArray[shapeCount] = CellUtil.packDateTimeIn(this.shapes[shapeCount].getDate(), this.calendar);

                String name = this.document.getRevisionEditor().getAuthorName(this.shapes[shapeCount].getAuthorIndex());
                if (name == null) {
                    name = "Unknown";
                }

                if (!this.names.contains(name)) {
                    this.names.add(name);
                }

                this.counts[shapeCount] = this.names.indexOf(name);
            }
            shapeCount++;
        }
        this.count = this.countA;
    }

    private void writeOleObjects() {
        int shapeCount = 0;
        int start;

        while (shapeCount < this.countA) {
            Object shape = null;

            if (this.shapes[shapeCount] != null && (shape = this.shapes[shapeCount].getTextObject()) != null) {
                start = this.textWriter.getPosition(); // byte lengths: writeSegments halves them
                this.writeTextObject((TextObject) shape);
                this.annotationMarks.add(this.textWriter.getPosition() - start);
            }
            shapeCount++;
        }
    }

    private void initRevisionLists() {
        int size1 = this.documentModel.rowLength(49);
        int size2 = this.documentModel.rowLength(86);
        int size3 = this.documentModel.rowLength(91);

        if (size1 > 0 || size2 > 0 || size3 > 0) {
            this.shapeIndex = WPModelUtil.getUsedCount(this.documentModel, 49);
            this.bookmarks = new Vector<EditableObject>();
            this.bookmarkPositions = new ArrayList<Long>();
            this.altFields = new Vector<EditableObject>();
            this.bookmarkMap = new IntArrayList();
            this.altPositions = new ArrayList<Long>();
            this.altBlocks = new IntArrayList();
        }

        if (size2 > 0) {
            this.hasMoveRevisions = true;
        }

        this.revisionIds = (int[]) this.documentModel.getObject(77, 1);
        Integer idsC = (Integer) this.documentModel.getObject(78, 1);

        if (idsC != null) {
            this.revisionIdCount = idsC.intValue();
        }
    }

    private void writeSectionFlags() {
        boolean compressB = fieldModel.isAdjustEnglishPunctuationSpace(document);
        boolean compressC = fieldModel.isOnlyCompressPunctuationSpace(document);
        int position = fieldModel.getEndNotePositionType(document);
        this.binaryWriter.setBorderOptions(compressB, compressC, position); // choice: setBorderOptions writes the endnote position to DOP byte 54 (1 as 3, the reader maps 3 back to 1)
    }

    // choice: piece 11 names the note tables charIdxA/segmentPositions/segmentRecords/
    // currentRegionIndex (indexC, charIdxB, segmentOrder, commentRecords, commentRegionIndex for
    // endnotes) and piece 6 footNoteNumbers/footNotePositions/footNotes/footNoteIndex; write() writes
    // them as footNoteFlags/footNoteRefs (FIB 170 PlcffndRef: CPs then FRDs), headerOff (178
    // PlcffndTxt), endNoteCapacity/endNoteFlags/endNoteRefs/framePositions (522/530), so each table
    // keeps the name it is written under
    private void initPropertyTables() {
        this.headerCapacity = WPModelUtil.getRegionCount(this.cells, 104);
        int capacity = this.headerCapacity;

        if (capacity > 0) {
            this.footNoteFlags = new short[capacity];
            this.footNoteRefs = new int[capacity + 1];
            this.headerOff = new int[capacity + 1 + 1];
            this.footNotes = new Vector<Paragraph>();
        }

        this.endNoteCapacity = WPModelUtil.getRegionCount(this.cells, 105);
        capacity = this.endNoteCapacity;

        if (capacity > 0) {
            this.endNoteFlags = new short[capacity];
            this.endNoteRefs = new int[capacity + 1];
            this.framePositions = new int[capacity + 1 + 1];
            this.endNotes = new Vector<Paragraph>();
        }

        this.footNoteIndex = 0;
        this.endNoteIndex = 0;
    }

    private void writeParaEntries() {
        this.writingRegions = true;
        int start = this.textWriter.getCharPosition();

        for (int pos = 0; pos < this.footNoteIndex; pos++) {
            ComposeElement part = (ComposeElement) this.footNotes.get(pos);
            int length = this.textWriter.getCharPosition();
            int end = part.getEndParaRow(this.document);
            int i = part.getStartParaRow(this.document);

            for (; i < end; i++) {
                this.layoutParagraph(this.cells.getRow(i), this.cells.rowLength(i), false); // choice: the story's paragraph rows are written with layoutParagraph(row data, row length, false), as the first-commit twin loops over getStartParaRow..getEndParaRow do (measureElement, :1182)
            }
            this.headerOff[pos + 1] = this.headerOff[pos] + this.textWriter.getCharPosition() - length;
        }

        this.writeFieldTerminator();
        this.textWriter.writeIntAt(80, this.textWriter.getCharPosition() - start);
        this.writingRegions = false;
    }

    private void writeCharEntries() {
        this.writingRegions = true;
        int start = this.textWriter.getCharPosition();

        for (int pos = 0; pos < this.endNoteIndex; pos++) {
            ComposeElement part = (ComposeElement) this.endNotes.get(pos);
            int length = this.textWriter.getCharPosition();
            int end = part.getEndParaRow(this.document);
            int i = part.getStartParaRow(this.document);

            for (; i < end; i++) {
                this.layoutParagraph(this.cells.getRow(i), this.cells.rowLength(i), false); // choice: the story's paragraph rows are written with layoutParagraph(row data, row length, false), as the first-commit twin loops over getStartParaRow..getEndParaRow do (measureElement, :1182)
            }
            this.framePositions[pos + 1] = this.framePositions[pos] + this.textWriter.getCharPosition() - length;
        }

        this.writeFieldTerminator();
        this.textWriter.writeIntAt(96, this.textWriter.getCharPosition() - start);
        this.writingRegions = false;
    }

    // choice: the header-story cells' flushRun calls (writeTableCells) were joined here: both end a
    // story piece with a paragraph mark and its char and paragraph runs (2 bytes, indexE += 2).
    private void writeFieldTerminator() {
        int position = this.textWriter.getPosition(); // byte position, as writeDocFlags
        this.textWriter.writeCharCode(13);
        this.layoutState.writeParagraphRecord(null, position, position + 2, 0);
        this.layoutState.writeListItem(null, 0, position, position + 2, 0);
    }

    private void writeFontFlags() {
        this.fontFlags = (String[]) this.documentModel.getObject(50, 0);

        int[] flags = (int[]) this.cells.getObject(19, 4);
        int weight = flags.length;
        int capacity = this.fontFlags.length;
        int position = 0;

        for (; position < weight; position++) {
            if (flags[position] < capacity && this.layoutState.lineCount < flags[position]) {
                this.layoutState.lineCount = flags[position];
            }
        }

        this.layoutState.lineCount++; // choice: styleCount is the encoder's lineCount (style bound, as at 4007)

        byte[] data = new byte[this.layoutState.lineCount];
        position = 0;
        int after;

        for (; position < this.layoutState.lineCount; position++) {
            for (after = 0; after < weight; after++) {
                if (position == flags[after]) {
                    this.registerStyle(position, data);
                }
            }
        }
    }

    private void writeCharPropTable() {
        try {
            this.attrWriter = new IntHashtable2((this.layoutState.flags << 2) / 3 + 1); // choice: record count is the next free style id (flags)
            int[] indices = this.layoutState.intStackG.toArray(); // choice: the registered style ids (as at 4526)
            int length = indices.length;
            for (int i = 0; i < length; i++) {
                this.writeStyleRecord(indices[i]);
            }

            int offset = this.binaryWriter.position();
            DocFormatConstants.blobL[2] = (byte) (this.layoutState.flags & 0xFF);
            DocFormatConstants.blobL[3] = (byte) (this.layoutState.flags >> 8 & 0xFF);
            this.binaryWriter.writeBytes(DocFormatConstants.blobL);

            for (int i = 0; i < this.layoutState.flags; i++) {
                byte[] data = (byte[]) this.attrWriter.get(i);
                if (data == null) {
                    this.binaryWriter.writeInt16(0);
                } else {
                    this.binaryWriter.writeBytes(data);
                }
            }

            int[] range = new int[] { offset, this.binaryWriter.position() - offset };
            this.textWriter.setFibPair(154, range);
            this.textWriter.setFibPair(162, range);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeDocFlags() {
        int position = this.textWriter.getPosition(); // byte position, as the twin row-end mark
        int match = this.layoutState.putShort(this.layoutState.outputBuffer, 0, 9238);
        match = this.layoutState.putByte(this.layoutState.outputBuffer, match, 1);
        match = this.layoutState.putShort(this.layoutState.outputBuffer, match, 26185);
        match = this.layoutState.writeInt(this.layoutState.outputBuffer, match, this.tableDepth);

        if (this.tableDepth == 1) {
            this.textWriter.writeCharCode(7);
        } else {
            this.textWriter.writeCharCode(13);
            match = this.layoutState.putShort(this.layoutState.outputBuffer, match, 9291);
            match = this.layoutState.putByte(this.layoutState.outputBuffer, match, 1);
        }

        this.layoutState.baseOffset = match; // choice: paragraph sprms (0x2416, 0x6649, 0x244B) go in the encoder's paragraph buffer, length in baseOffset
        this.layoutState.writeParagraphRecord(null, position, position + 2, 0);
        this.layoutState.appendRun(null, 0, position, position + 2); // choice: the twin row-end passage (:3437-3460) writes writeParagraphRecord(.., start, end, 0), puts the row sprms in outputBuffer/baseOffset, then appendRun(null, 0, start, end)
    }

    protected void writeRevisions(Vector<IntArrayList>[] events) {
        try {
            if (this.hasSpecialBookmarks) { // choice: the type 7 (protected range) bookmarks piece 2 collects (collectBookmarks(row, ...)) and maps (markBookmarkPosition, relocateBookmarks); piece 11's hasMarks/markStarts/... are nothing's names
                IntArrayList list = new IntArrayList();
                int startCount = 0;

                for (int i = 0; i < this.specialBookmarkCount; i++) {
                    if (this.specialStartDone[i]) {
                        if (this.specialEndDone[i]) {
                            list.add(i);
                            startCount++;
                        }
                    }
                }

                if (startCount > 0) {
                    long[] starts = new long[startCount];
                    long[] ends = new long[startCount];
                    byte[] types = new byte[startCount];
                    byte[] weights = new byte[startCount];

                    for (int i = 0; i < startCount; i++) {
                        int markIndex = list.get(i);

                        starts[i] = specialBookmarkStarts.get(markIndex).longValue();
                        ends[i] = specialBookmarkEnds.get(markIndex).longValue();
                    }

                    this.alignRowSpans(events, startCount, starts, ends, types, weights); // choice: the twin pass sortEntries gives the same six arguments (table row vectors, count, starts, ends, two split byte arrays) to alignRowSpans

                    this.textWriter.setFibPair(1282, this.binaryWriter.writeBlankRecord(startCount)); // choice: the count-only string table (0xFFFF, count, empty entries) of the mark triple 1282/1290/1298
                    this.textWriter.setFibPair(1290, this.binaryWriter.writeCellTable(flags, startCount, starts, types, weights)); // choice: starts table: CPs, tail, then index and two bytes per entry, as writeCellFormats does for bookmarks
                    this.textWriter.setFibPair(1298, this.binaryWriter.writeIndexTable(flags, startCount, ends)); // choice: markBase is the closing CP, piece 11's name for flags (declared after nestingCount/currentAttributes as flags after depth/currentLine), which sortEntries hands its bookmark tables // choice: ends table: CPs then tail, as writeLongsTail does for bookmarks
                }
            }
        } catch (Exception e) {
            ErrorLog.logException(e);
        }
    }

    @Override
    public boolean save(Object data, File file, String password) {
        if (data == null) {
            return false;
        }

        try {
            this.compoundFile = new CompoundFileWriter();
            this.documentPath = file.getAbsolutePath(); // choice: piece 11's fileDirectory is documentPath (same slot after flagG)
            this.document = (WPDocument) data;
            this.cells = this.document.getSysSheet();
            this.documentModel = this.document.getAuxSheet();

            if (this.cells == null || this.documentModel == null) {
                return false;
            }

            this.context = this.cells.getOwner();
            this.context2 = this.context.getRecordCache();
            this.docProps = this.context.getWorkBook();

            this.fieldModel = (AttributeStyleManager) this.document.getAttributeStyleManager();
            this.eWord = ContentTypeUtil.getManager().getEWord(this.document);

            this.bookmarkRowCount = this.documentModel.rowLength(48);
            this.fieldRowCount = this.documentModel.rowLength(26);

            if (FileUtil2.getTempDir() == null) {
                FileUtil2.getTempDir();
            }

            this.auxHandlerG = FileUtil2.openStorage(FileUtil2.createTempFile(FileUtil2.getTempDir(), "data.txt"), "rw", false);
            this.auxHandlerF = FileUtil2.openStorage(FileUtil2.createTempFile(FileUtil2.getTempDir(), "wordDoc.txt"), "rw", MainControl.isWeb);
            this.tableStream = FileUtil2.openStorage(FileUtil2.createTempFile(FileUtil2.getTempDir(), "table.txt"), "rw", false);

            DataStream summaryStream = FileUtil2.openStorage(FileUtil2.createTempFile(FileUtil2.getTempDir(), "sumInfo.txt"), "rw", false);
            DataStream summaryExtendedStream = FileUtil2.openStorage(FileUtil2.createTempFile(FileUtil2.getTempDir(), "docSumInfo.txt"), "rw", false);
            DataStream compObjStream = FileUtil2.openStorage(FileUtil2.createTempFile(FileUtil2.getTempDir(), "compObj.txt"), "rw", false);

            DirectoryEntry rootEntry = new DirectoryEntry();
            rootEntry.setName("Root Entry");
            rootEntry.setType(5);
            rootEntry.setClassId(ClassIds.ROOT_ENTRY);
            this.rootDir = new DirEntry(rootEntry);

            this.chunkWriter = this.compoundFile.newEntry("ObjectPool", 1, null, -1, 0);
            DirEntry tableEntry = this.compoundFile.newEntry("1Table", 2, this.tableStream, -1, 0);
            this.rootDir.addChild(tableEntry);

            this.vbaExtractor = new VbaExtractor();
            DirEntry macroEntry = this.vbaExtractor.readVbaStorage(this.context, this.cells.getSheetId(), "Macros");

            if (macroEntry != null) {
                this.rootDir.addChild(macroEntry);
            }

            this.rootDir.addChild(this.compoundFile.newEntry("\u0001CompObj", 2, compObjStream, -1, 0));
            this.rootDir.addChild(this.compoundFile.newEntry("WordDocument", 2, this.auxHandlerF, 0, 0));
            this.rootDir.addChild(this.compoundFile.newEntry("\u0005SummaryInformation", 2, summaryStream, -1, 0));
            this.rootDir.addChild(this.compoundFile.newEntry("\u0005DocumentSummaryInformation", 2, summaryExtendedStream, -1, 0));

            DocumentRegistry.updateProperties(this.context); // as the twin DocumentWriter.16 save

            SummaryInfoWriter docInfoWriter = new SummaryInfoWriter();
            docInfoWriter.write(summaryStream, this.context, false);
            docInfoWriter.setSection(1);
            docInfoWriter.write(summaryExtendedStream, this.context, false);
            docInfoWriter.setSection(0);

            compObjStream.writeBytes(DocFormatConstants.wordDocHeader);
            this.docTitle = this.context.getPassword();

            if (this.docTitle != null && this.docTitle.length() > 0) {
                int encryptionType = AppSettings.getProviderType(this.context);

                if (encryptionType == 1) {
                    this.codePage = 1;
                    this.tableStream.seek(0);
                    this.tableStream.skip(52);
                } else if (encryptionType >= 2 && encryptionType <= 9) {
                    this.codePage = 3;
                    this.codePageName = DocFormatConstants.cryptoProviderNames[encryptionType];
                    this.tableStream.seek(0);
                    this.tableStream.skip(this.codePageName.length() * 2 + 106);
                } else {
                    this.codePage = 0;
                }
            }

            this.writeDocument(); // choice: writeDocument (piece 9, no caller) writes the text, tables and data through auxHandlerF/tableStream/auxHandlerG that save() has just opened, before the encryption header

            if (this.docTitle != null && this.docTitle.length() > 0) {
                this.writeEncryptionHeader();
            }

            this.compoundFile.buildObjectPool(this.chunkWriter);

            if (this.chunkWriter.getChildCount() > 0) {
                this.rootDir.insertChild(this.chunkWriter, macroEntry == null ? 2 : 3);
            }

            if (this.auxHandlerG.length() > 0) {
                DirEntry fileEntry = this.compoundFile.newEntry("Data", 2, this.auxHandlerG, 1, 0);
                this.rootDir.insertChild(fileEntry, 0);
                ((DirectoryEntry) tableEntry.getEntry()).setStreamStart(2); // choice: the table stream's start id after WordDocument (0) and Data (1); newEntry gave it -1
                this.compoundFile.setLastId(2); // choice: assignIds hands ++lastId to streams without a start, so it begins above the fixed ones
            } else {
                ((DirectoryEntry) tableEntry.getEntry()).setStreamStart(1); // choice: as above, with no Data stream
                this.compoundFile.setLastId(1); // choice: as above
            }

            boolean result = this.compoundFile.save(this.rootDir, file, MainControl.isWeb, MainControl.isbyteArrayMode());
            this.outputBytes = this.compoundFile.getResultBytes();
            return result;
        } catch (Exception e) {
            ErrorLog.logException(e);
            return false;
        }
    }

    /**
     * One try covers every step. An exception stops the cleanup at that point, and the fields
     * after it keep their references.
     */
    @Override
    public void dispose() {
        try {
            busyFlag = false;
            currentLine = null;
            int index;
            // Must run before documentModel is cleared below. Entries at index bookmarkRowCount (list 48)
            // and fieldRowCount (list 26), the counts taken when the save began, and above are removed.
            if (this.documentModel != null) {
                final int count = this.documentModel.rowLength(48);
                index = this.bookmarkRowCount;
                if (count > index) {
                    // Removal goes from the last index down, so removing one entry never shifts
                    // the index of one still to be removed.
                    for (int i = count - 1; i >= index; --i) {
                        this.documentModel.removeObject(48, i);
                    }
                }
                final int count2 = this.documentModel.rowLength(26);
                index = this.fieldRowCount;
                if (count2 > index) {
                    for (int i2 = count2 - 1; i2 >= index; --i2) {
                        this.documentModel.removeObject(26, i2);
                    }
                }
            }
            // These references are only dropped. The objects are not closed or cleared here.
            this.context2 = null;
            this.document = null;
            this.cells = null;
            this.documentModel = null;
            this.context = null;
            this.docProps = null;
            this.fieldModel = null;
            this.libSet = null;
            // F, G and tableStream are reset and then dropped. auxHandlerA, objInfoStream, linkInfoStream,
            // hfcStream, txtStream and dataWriter further down are reset but keep their references.
            if (this.auxHandlerF != null) {
                this.auxHandlerF.reset();
                this.auxHandlerF = null;
            }
            if (this.auxHandlerG != null) {
                this.auxHandlerG.reset();
                this.auxHandlerG = null;
            }
            if (this.tableStream != null) {
                this.tableStream.reset();
                this.tableStream = null;
            }
            // Writers are closed before their fields are cleared. Once the field is null, close
            // cannot be reached from here again.
            if (textWriter != null) {
                textWriter.close();
                textWriter = null;
            }
            // the same writers under the pieces' other fields
            builder = null;
            ph = null;
            wpBuffer = null;
            if (binaryWriter != null) {
                binaryWriter.close();
                binaryWriter = null;
            }
            if (buffer != null) {
                buffer.close();
                buffer = null;
            }
            if (layoutState != null) {
                layoutState.clear();
                layoutState = null;
            }
            // cellCountMap, elementMap, levels, pictureNames and cellCounts are created only at
            // declaration in the shown code. After this they stay null for the rest of the
            // instance's life.
            if (cellCountMap != null) {
                cellCountMap.clear();
                cellCountMap = null;
            }
            if (elementMap != null) {
                elementMap.clear();
                elementMap = null;
            }
            if (blocks != null) {
                blocks.clear();
                blocks = null;
            }
            if (currentRow != null) {
                currentRow.clear();
                currentRow = null;
            }
            if (this.levels != null) {
                this.levels.clear();
                this.levels = null;
            }
            if (this.pictureNames != null) {
                this.pictureNames.clear();
                this.pictureNames = null;
            }
            documentPath = null;
            if (attrWriter != null) {
                attrWriter.clear();
                attrWriter = null;
            }
            fontNames = null;
            this.mainAttrs = null;
            baseAttrs = null;
            this.cellBounds = null;
            this.cellCounts = null;
            this.compoundFile = null;
            // dataWriter is reset but not set to null, so the same writer remains attached.
            if (dataWriter != null) {
                dataWriter.reset();
            }

            if (docTitle != null) {
                docTitle = null;
            }

            nestingLevel = 0;
            encrypted = false;
            currentField = null;
            if (elementCache != null) {
                elementCache.clear();
                elementCache = null;
            }

            if (elementOffsets != null) {
                elementOffsets.clear();
                elementOffsets = null;
            }

            if (fieldTypes != null) {
                fieldTypes.clear();
                fieldTypes = null;
            }

            if (endMarker != null) {
                endMarker.clear();
                endMarker = null;
            }

            if (flagMap != null) {
                flagMap.clear();
                flagMap = null;
            }

            if (offsetList != null) {
                offsetList.clear();
                offsetList = null;
            }

            if (headerBlock != null) {
                headerBlock.clear();
                headerBlock = null;
            }

            if (footerBlock != null) {
                footerBlock.clear();
                footerBlock = null;
            }

            if (fieldStack != null) {
                fieldStack.clear();
                fieldStack = null;
            }

            if (lengthStream != null) {
                lengthStream.clear();
                lengthStream = null;
            }

            if (markerStream != null) {
                markerStream.clear();
                markerStream = null;
            }
            if (changedIds != null) {
                changedIds.clear();
                changedIds = null;
            }
            if (indexStream != null) {
                indexStream.clear();
                indexStream = null;
            }
            if (flagStream != null) {
                flagStream.clear();
                flagStream = null;
            }

            if (bookmarkStartList != null) {
                bookmarkStartList.clear();
                bookmarkStartList = null;
            }
            if (bookmarkEndList != null) {
                bookmarkEndList.clear();
                bookmarkEndList = null;
            }
            if (bookmarkNameList != null) {
                bookmarkNameList.clear();
                bookmarkNameList = null;
            }

            if (startKeys != null) { // choice: the start list the bookmark passes fill (idsD is never created)
                startKeys.clear();
                startKeys = null;
            }
            if (endKeys != null) {
                endKeys.clear();
                endKeys = null;
            }
            // Clearing pictureBulletNames, idsD and endKeys makes a later sortEntries call throw
            // on size() and only log it.
            if (pictureBulletNames != null) {
                pictureBulletNames.clear();
                pictureBulletNames = null;
            }
            if (specialBookmarkStarts != null) {
                specialBookmarkStarts.clear();
                specialBookmarkStarts = null;
            }
            if (specialBookmarkEnds != null) {
                specialBookmarkEnds.clear();
                specialBookmarkEnds = null;
            }
            specialStartDone = null;
            specialEndDone = null;
            bytesA = null;
            bytesB = null;
            bookmarkStarts = null;
            bookmarkEnds = null;
            bookmarkNames2 = null;
            startsMapped = null;
            endsMapped = null;
            this.currentLink = null;

            if (this.auxHandlerA != null) {
                this.auxHandlerA.reset();
            }
            if (this.objInfoStream != null) {
                this.objInfoStream.reset();
            }
            if (this.linkInfoStream != null) {
                this.linkInfoStream.reset();
            }

            if (idsF != null) {
                idsF.clear();
                idsF = null;
            }
            if (columnIds != null) {
                columnIds.clear();
                columnIds = null;
            }
            if (pendingIds != null) {
                pendingIds.clear();
                pendingIds = null;
            }

            if (bookmarkIds != null) {
                bookmarkIds.clear();
                bookmarkIds = null;
            }
            if (bookmarkNames != null) {
                bookmarkNames.clear();
                bookmarkNames = null;
            }

            if (lastMarker != null) {
                lastMarker.clear();
                lastMarker = null;
            }

            if (idMap != null) {
                idMap.clear();
                idMap = null;
            }
            if (freeIds != null) {
                freeIds.clear();
                freeIds = null;
            }

            footNoteFlags = null; // choice: charIdxA is the footnote FRD table initPropertyTables creates as footNoteFlags
            footNoteRefs = null;
            headerOff = null;

            if (footNotes != null) {
                footNotes.clear();
                footNotes = null;
            }

            endNoteFlags = null; // choice: charIdxB is the endnote FRD table initPropertyTables creates as endNoteFlags
            endNoteRefs = null;
            framePositions = null;

            if (endNotes != null) {
                endNotes.clear();
                endNotes = null;
            }

            // The array is dropped without clearing its elements.
            if (shapes != null) {
                shapes = null;
            }

            if (names != null) {
                names.clear();
                names = null;
            }

            counts = null;
            startOffsets = null;
            intArray1 = null;
            endOffsets = null;
            boolArray1 = null;
            boolArray2 = null;
            boolArray3 = null;
            heightArray = null;
            charBuffer = null;
            if (charArrays != null) {
                charArrays.clear();
                charArrays = null;
            }

            if (annotationMarks != null) {
                annotationMarks.clear();
                annotationMarks = null;
            }

            if (altFields != null) {
                altFields.clear();
                altFields = null;
            }

            if (bookmarks != null) {
                bookmarks.clear();
                bookmarks = null;
            }

            if (blockBuilder != null) {
                blockBuilder.clear();
                blockBuilder = null;
            }

            fieldPosB = null;
            fieldPosA = null;

            if (bookmarkPositions != null) { // choice: arrayListA is the main-text anchor CP list the drawing passes fill as bookmarkPositions
                bookmarkPositions.clear();
                bookmarkPositions = null;
            }

            if (bookmarkMap != null) {
                bookmarkMap.clear();
                bookmarkMap = null;
            }

            if (altPositions != null) {
                altPositions.clear();
                altPositions = null;
            }

            if (altBlocks != null) {
                altBlocks.clear();
                altBlocks = null;
            }

            if (hfcStream != null) {
                hfcStream.reset();
            }
            if (txtStream != null) {
                txtStream.reset();
            }

            heightTable = null;
            countArray = null;
            anchorNode = null;
            revisionIds = null;
            calendar = null;
            vbaExtractor = null;
            fcs = null;

            // Only the streams held by the entries are reset. rootDir and its entries keep
            // their references.
            if (this.rootDir != null) {
                for (DirEntry node = this.rootDir.getFirstChild(); node != null; node = node.nextSibling()) {
                    // Every entry's value must be an EntryRecord. Any other type throws here,
                    // which ends the cleanup before chunkWriter and codePageName are cleared.
                    DirectoryEntry record = node.getEntry();
                    DataStream stream = record.getStream();
                    if (stream != null) {
                        stream.reset();
                    }
                }
            }
            this.chunkWriter = null;
            this.codePageName = null;
        } catch (Exception e) {
            emo.fc.util.ExceptionLogger.log(e);
        }
    }

    /**
     * Copies names, start offsets (idsD) and end offsets (endKeys) into parallel arrays, orders
     * them two ways, then writes three tables. The second sort leaves bookmarkEnds in end order;
     * indexes links each start-ordered entry to its slot there.
     */
    protected void sortEntries(Vector<IntArrayList>[] stringsList) {
        try {
            // A null pictureBulletNames throws here and is only logged, so nothing is written.
            int totalCount = pictureBulletNames.size();
            // With no entries nothing is written and the arrays from a previous call stay as they
            // were.
            if (totalCount < 1) {
                return;
            }
            // idsD and endKeys must hold at least totalCount elements. A shorter list makes
            // elementAt throw, and the tables are not written.
            this.bookmarkNames2 = new String[totalCount];
            this.bookmarkStarts = new long[totalCount];
            this.bookmarkEnds = new long[totalCount];
            this.bytesA = new byte[totalCount];
            this.bytesB = new byte[totalCount];
            int[] indexes = new int[totalCount];
            for (int i = 0; i < totalCount; i++) {
                this.bookmarkNames2[i] = this.pictureBulletNames.elementAt(i);
                this.bookmarkStarts[i] = startKeys.elementAt(i); // choice: the start list collectNames and writePictureBullets fill (startKeys; idsD is never created)
                this.bookmarkEnds[i] = endKeys.elementAt(i);
            }
            // Runs before both sorts, so it sees entries in list order and its output in
            // bytesA/bytesB is then reordered with them.
            this.alignRowSpans(stringsList, totalCount, this.bookmarkStarts, this.bookmarkEnds, this.bytesA, this.bytesB);
            // selection sort by end position
            for (int i = 0; i < totalCount - 1; i++) {
                int minIndex = i;

                for (int j = i + 1; j < totalCount; j++) {
                    if (this.bookmarkEnds[j] < this.bookmarkEnds[minIndex]) {
                        minIndex = j;
                    }
                }
                // All five arrays swap together so one index keeps naming one entry. Selection
                // sort is not stable, so entries with equal ends may change their relative order.
                if (minIndex != i) {
                    final long tempStart = this.bookmarkEnds[minIndex];
                    this.bookmarkEnds[minIndex] = this.bookmarkEnds[i];
                    this.bookmarkEnds[i] = tempStart;

                    final String tempName = this.bookmarkNames2[minIndex];
                    this.bookmarkNames2[minIndex] = this.bookmarkNames2[i];
                    this.bookmarkNames2[i] = tempName;

                    final long tempEnd2 = this.bookmarkStarts[minIndex];
                    this.bookmarkStarts[minIndex] = this.bookmarkStarts[i];
                    this.bookmarkStarts[i] = tempEnd2;

                    final byte tempCross = this.bytesA[minIndex];
                    this.bytesA[minIndex] = this.bytesA[i];
                    this.bytesA[i] = tempCross;

                    final byte tempLevel = this.bytesB[minIndex];
                    this.bytesB[minIndex] = this.bytesB[i];
                    this.bytesB[i] = tempLevel;

                }
            }

            // Must be reset to identity only after the end sort. Position i then means "slot i in
            // end order", which the start sort carries along. Example: ends {30,10,20} with starts
            // {5,1,9} become ends {10,20,30}. The start sort then gives starts {1,5,9} with
            // indexes {0,2,1}.
            for (int i = 0; i < totalCount; i++) {
                indexes[i] = i;
            }

            // selection sort by start position, remembering where each entry sits in end order
            for (int i = 0; i < totalCount - 1; i++) {
                int minIndex = i;

                for (int j = i + 1; j < totalCount; j++) {
                    if (this.bookmarkStarts[j] < this.bookmarkStarts[minIndex]) {
                        minIndex = j;
                    }
                }
                // bookmarkEnds is left out of this swap on purpose. It must stay in end order for
                // indexes to point into it.
                if (minIndex != i) {
                    final long tempStart = this.bookmarkStarts[minIndex];
                    this.bookmarkStarts[minIndex] = this.bookmarkStarts[i];
                    this.bookmarkStarts[i] = tempStart;

                    final String tempName = this.bookmarkNames2[minIndex];
                    this.bookmarkNames2[minIndex] = this.bookmarkNames2[i];
                    this.bookmarkNames2[i] = tempName;

                    final int tempIdx = indexes[minIndex];
                    indexes[minIndex] = indexes[i];
                    indexes[i] = tempIdx;

                    final byte tempCross = this.bytesA[minIndex];
                    this.bytesA[minIndex] = this.bytesA[i];
                    this.bytesA[i] = tempCross;

                    final byte tempLevel = this.bytesB[minIndex];
                    this.bytesB[minIndex] = this.bytesB[i];
                    this.bytesB[i] = tempLevel;

                }
            }

            // Names are written in start order here, after the second sort. A null result skips
            // that table's id and value pair but not the later tables.
            int[] result = this.binaryWriter.writeStrings(totalCount, this.bookmarkNames2);
            if (result != null) {
                textWriter.setFibPair(0x142, result);
            }

            // Start offsets go out with the indexes into end order and the two byte arrays, all in
            // start order.
            result = this.binaryWriter.writeCellFormats(flags, totalCount, this.bookmarkStarts, indexes, this.bytesA, this.bytesB);
            if (result != null) {
                textWriter.setFibPair(0x14a, result);
            }

            // Ends are written in ascending end order, independent of the start order used above.
            result = this.binaryWriter.writeLongsTail(flags, totalCount, this.bookmarkEnds);
            if (result != null) {
                textWriter.setFibPair(0x152, result);
            }
        } catch (Exception e) {
            // An exception in a later write leaves the earlier tables already written.
            emo.fc.util.ExceptionLogger.log(e);
        }
    }

    /**
     * Created on first use. dispose() clears fcs, so a call after it builds a fresh instance.
     */
    public ObjectEmbedder getSession() {
        if (fcs == null) {
            fcs = new ObjectEmbedder();
        }
        return fcs;
    }


    /**
     * Returns the outputBytes array itself, not a copy. dispose() does not clear it, so it is still
     * returned afterwards.
     */
    @Override
    public byte[] toBytes() {
        return outputBytes;
    }

    /** save closes the streams it opens, so nothing is left to release before dispose. */
    @Override
    public void release() {
    }

    /** Ends a save: releases the writer and drops the data held for writing. */
    public void finish() {
        release();
        dispose();
    }

    /**
     * Maps the form fields of the document (text, check box and drop-down, types 131-133) by the
     * position of their separator, the key writePendingField hands writeCheckBoxField and
     * writeDropDownField when the field's separator mark (code 20) is reached. The key is the
     * field's body position less one, as insertFieldRanges keys the field marks of row 64.
     */
    private void initFormFields() {
        this.formFieldMap = new Hashtable<>();
        try {
            FormFieldHandler handler = (FormFieldHandler) this.document.getHandler(25);
            if (handler == null) {
                return;
            }
            Vector<TextSegment> fields = handler.getAllFormFields();
            int size = fields != null ? fields.size() : 0;
            for (int i = 0; i < size; i++) {
                TextSegment field = fields.elementAt(i);
                if (field == null) {
                    continue;
                }
                long start = this.document.getPosition(field.getStartPosition());
                long separator = this.document.getPosition(field.getBodyPosition()) - 1L;
                // Only a field whose separator lies after its start has a result to write.
                if (start >= 0L && separator > start) {
                    this.formFieldMap.put(Long.valueOf(separator), field);
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }
}
