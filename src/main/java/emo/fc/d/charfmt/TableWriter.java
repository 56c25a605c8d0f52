package emo.fc.d.charfmt;

import emo.book.model.TableCursor;
import emo.api.book.Workbook;
import emo.i.build.DataStream;
import emo.api.build.DocumentWriter;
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
import emo.security.crypt.StandardCipher;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.spacing.ZoomData2;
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

public class TableWriter implements DocumentWriter {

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

    private FileLink commonkitAttr;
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
    private Vector<Long> bookmarkStarts2;
    private Vector<Long> bookmarkEnds2;
    private boolean[] boolArray6;
    private boolean[] boolArray7;
    private int bookmarkCount;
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
    private boolean flagL2;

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
    private DataStream auxHandlerH;

    private BinaryWriter textWriter;
    private BinaryRecordWriter binaryWriter;
    private RecordWriter buffer;
    private CharFormatEncoder layoutState;

    private DirEntry cursorListA;
    private DirEntry chunkWriter;
    private Hashtable<Integer, Integer> idMap2 = new Hashtable<>();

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
        Object[] oddCells = cells.getElements(102);
        Object[] evenCells = cells.getElements(103);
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
                    resetRange(cellBounds[0][0], cellBounds[1][0]);
                    cellLength = measureElement((ComposeElement) cell0, 102, rows);
                    // A non-empty cell counts one more than its measured length, matching the
                    // extra flushRun call. An empty cell adds nothing and triggers no flush.
                    if (cellLength != 0) {
                        cellLength++;
                        flushRun();
                    }
                } else {
                    cellLength = 0;
                }
                // When countG is 2 after the first cell, one extra run is flushed and countG
                // becomes 3. The correction further down checks for both 2 and 3.
                if (countG == 2) {
                    flushRun();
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
                    flushRun();
                }
                // Slot 1 is the only slot that still takes a run and one unit when empty, and only
                // if countG is not 0.
                if (nextLength == 0 && countG != 0) {
                    nextLength++;
                    flushRun();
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
                    flushRun();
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
                    flushRun();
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
                    flushRun();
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
                    flushRun();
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
                    flushRun();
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
            flushRun();
            indexE += 2;
            binaryWriter.writeLongAt(cellCounts[5] + 3);
            textWriter.writeIntAt(242, startOff);
            textWriter.writeIntAt(246, binaryWriter.position() - startOff);
        }
    }

    private void writePageViewZoom() {
        ZoomData2 pageZoom = fieldModel.getPageViewZoom(document);
        if (pageZoom != null) {
            byte pageMode = pageZoom.getFitMode();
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
            binaryWriter.setLayoutMode(fieldModel.getDocViewType(document), (float) pageZoom.getZoom(), outlineMode);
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
            int eleCount = documentModel.countOf(52);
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
                int firstRow = rowFormat.getParentIndex();
                if (firstRow == -1
                        || documentModel.getEntry(52, firstRow) == null) {
                    map.put(new Long(rowFormat.getId()), new Integer(i));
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
        int tablesOff = binaryWriter.writeZeroCells(countArray.length);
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
        binaryWriter.writeIntAtPos(rowCount);
        for (int i = 0; i < heightTable.length; ++i) {
            byte flg = 9;
            RangeStyle rw = (RangeStyle) documentModel.getEntry(52, i);
            if (rw != null) {
                int h = rw.getId();
                if (rw.getParentIndex() != -1) {
                    RangeStyle rwMaster = (RangeStyle) documentModel
                            .getEntry(52, rw.getParentIndex());
                    if (rwMaster != null) {
                        h = rwMaster.getId();
                        if (rwMaster.isSimple()) {
                            flg = 1;
                        }
                    } else {
                        flg = 0;
                    }
                } else {
                    flg = 0;
                }
                binaryWriter.writeIntAtPos(h);
                binaryWriter.writeIntAtPos(0);
                binaryWriter.writeIntAtPos(0);
                binaryWriter.writeIntAtPos(flg);
            }
        }
        // Second pass: every non-null entry writes -1. Only entries with an existing parent then
        // write level records, 1 or 9 depending on whether the parent is simple.
        for (int i = 0; i < heightTable.length; ++i) {
            RangeStyle rw = (RangeStyle) documentModel.getEntry(52, i);
            if (rw == null) {

                continue;
            }
            binaryWriter.writeIntAtPos(-1);
            int id = rw.getParentIndex();
            if (id == -1) {
                continue;
            }
            RangeStyle off = (RangeStyle) documentModel.getEntry(52, id);
            if (off == null) {
                continue;
            }
            byte scnt = (byte) (off.isSimple() ? 1 : 9);
            for (byte j = 0; j < scnt; ++j) {
                binaryWriter.writeIntAtPos(0);
                // Each level code is 48+level for entries with a start override and 32+level
                // otherwise.
                if (rw.isStartOverride()) {
                    binaryWriter.writeIntAtPos(48 + j);
                } else {
                    binaryWriter.writeIntAtPos(32 + j);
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
        textWriter.writeIntPair(746, new int[]{startOffset, textOffset - startOffset});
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
            binaryWriter.writeIntAtPos(rowFormat.getId());
            binaryWriter.writeIntAtPos(rowFormat.getTemplateCode());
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

            int flags = (rowFormat.isSimple() ? 1 : 0);

            flags |= rowFormat.isRestartHeading() ? 2 : 0;

            // The cast to byte keeps the low 8 bits. Bit 0 is simple, bit 1 is restart heading,
            // and extra flags occupy bits 2..7; higher extra bits are dropped.
            flags |= rowFormat.getExtraFlags() << 2;
            binaryWriter.writeShortAt((byte) flags);

            binaryWriter.writeShortAt(0);
        }
        int textOffset = binaryWriter.position();
        // The offset and length at 738 are recorded before the level records, so the length covers
        // only the descriptors.
        textWriter.writeIntPair(738, new int[]{startOffset, textOffset - startOffset});
        for (int i = 0; i < actualCnt; ++i) {
            RangeStyle rowFormat = (RangeStyle) documentModel.getEntry(52, countArray[i]);
            byte maxCells = (byte) (rowFormat.isSimple() ? 1 : 9);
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
            int startOffset = textWriter.textPosition();
            // The text stream is flushed only once per writer, the first time any later write
            // needs it.
            if (!started) {
                textWriter.flushStream();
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
            idsD.addElement((long) startOffset);
            endKeys.addElement((long) textWriter.textPosition());
        }
    }

    /**
     * Encrypts the streams held in auxHandlerH, auxHandlerF and, if present, auxHandlerG, using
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
            cipher.transformStream(auxHandlerH, auxHandlerH);
            auxHandlerH.setFlags(0);
            // After the transform, the fixed four bytes, salt, verifier and hash are written at
            // the start of auxHandlerH, in that order.
            auxHandlerH.writeBytes(new byte[]{1, 0, 1, 0});
            auxHandlerH.writeBytes(sB);
            auxHandlerH.writeBytes(vB);
            auxHandlerH.writeBytes(hB);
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
            sha.transformStream(auxHandlerH, auxHandlerH);
            writeHeader(auxHandlerH, sha);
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
            auxHandlerH.setFlags(0);
            standard.encryptStream(auxHandlerH, auxHandlerH);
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
            standard.encryptStream(auxHandlerF, auxHandlerF);
            auxHandlerF.setFlags(0);
            auxHandlerF.writeBytes(fb);
            if (auxHandlerG != null && auxHandlerG.readVersion() > 0) {
                auxHandlerG.setFlags(0);
                standard.encryptStream(auxHandlerG, auxHandlerG);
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

}
