package emo.fc.d.charfmt;

import emo.api.book.Workbook;
import emo.i.build.BuildStore;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.base.IntArrayStream;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.compound.DirEntry;
import emo.fc.compound.EntryRecord;
import emo.fc.convert.ObjectEmbedder;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Collects per-document tables in parallel arrays and lists and writes them through textWriter and
 * binaryWriter. dispose() releases that state for the whole instance.
 */
public class TableWriter implements BuildStore {
    private Vector<IntArrayStream> blocks;
    private IntArrayStream currentRow;
    private emo.doc.model.AttributeSet2 currentLine;
    private int flags;
    private Hashtable<Long, emo.simpletext.segment.TextSegment> elementCache;
    private Vector<Long> elementOffsets;
    private IntArrayStream fieldTypes;
    private IntArrayStream endMarker;
    private Hashtable<Long, Boolean> flagMap;
    private SheetOptions currentField;
    private Vector<SheetOptions> fieldStack;
    private Vector<Long> offsetList;
    private IntArrayStream headerBlock;
    private IntArrayStream footerBlock;
    private IntArrayStream lengthStream;
    private IntArrayStream markerStream;
    emo.fc.convert.DrawingWriter dataWriter;
    private Vector<Long> pendingIds;
    private Vector<Long> bookmarkIds;
    private Vector<String> bookmarkNames;
    private IntArrayStream lastMarker;
    private Hashtable<Long, Long> idMap;
    private Vector<Long> freeIds;
    private char[] charBuffer;
    private EditableObject[] shapes;
    private Vector<String> names;
    private long[] startOffsets;
    private int[] intArray1;
    private boolean[] boolArray1;
    private long[] endOffsets;
    private boolean[] boolArray2;
    private IntArrayStream markerAT;
    private int[] counts;
    private int[] heightArray;
    private boolean[] boolArray3;
    private Vector<Long> changedIds;
    private IntArrayStream indexStream;
    private IntArrayStream flagStream;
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
    private emo.commonkit.link.FileLink commonkitAttr;
    private String documentPath;
    private DataStream auxHandlerA;
    private DataStream auxHandlerB;
    private DataStream auxHandlerC;
    private Vector<Long> idsF;
    private Vector<Long> columnIds;
    protected DoorsRecord documentModel;
    private Vector<emo.doc.model.Paragraph> footNotes;
    private Vector<emo.doc.model.Paragraph> endNotes;
    private short[] charIdxA;
    private short[] charIdxB;
    private int[] footNoteRefs;
    private int[] endNoteRefs;
    private int[] headerOff;
    private int[] framePositions;
    private IntHashtable2 attrWriter;
    private String[] fontNames;
    private emo.doc.model.Paragraph mainAttrs;
    private emo.doc.model.Paragraph baseAttrs;
    private emo.doc.model.Paragraph anchorNode;
    private Vector<Long> bookmarkStarts2;
    private Vector<Long> bookmarkEnds2;
    private boolean[] boolArray6;
    private boolean[] boolArray7;
    private Vector<char[]> charArrays;
    private Vector<EditableObject> bookmarks;
    private Vector<EditableObject> altFields;
    private ArrayList<Long> arrayListA;
    private IntArrayStream bookmarkMap;
    private ArrayList<Long> altPositions;
    private IntArrayStream altBlocks;
    private int[] fieldPosA;
    private IntArrayStream blockBuilder;
    private int[] fieldPosB;
    private int[] autoshapeIds;
    private int counterB;
    private int counterC;
    private DataStream txtStream;
    private DataStream hfcStream;
    protected app.doors.DoorsDocument context;
    private long[][] cellBounds;
    private emo.fc.compound.CompoundFileWriter compoundFile;
    private int[] countArray;
    private boolean busyFlag;
    private byte[] bytesC;
    private emo.fc.compound.VbaExtractor helperCk;
    private ObjectEmbedder fcs;
    private String codePageName;
    protected int nestingLevel;
    protected boolean encrypted;
    protected AttributeTable context2;
    protected Calendar calendar;
    protected int[] heightTable;
    private String docTitle;
    private WPDocument document;
    private DoorsRecord cells;
    private Workbook docProps;
    private AttributeStyleManager fieldModel;
    private emo.book.model.TableCursor libSet;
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
    private Hashtable<Integer, Vector<IntArrayStream>> elementMap = new Hashtable<>();
    private Vector<Integer> levels = new Vector<>(3);
    private Vector<String> pictureNames = new Vector<>();
    private int[] cellCounts = new int[6];

    /**
     * Copies names, start offsets (idsD) and end offsets (endKeys) into parallel arrays, orders
     * them two ways, then writes three tables. The second sort leaves bookmarkEnds in end order;
     * indexes links each start-ordered entry to its slot there.
     */
    protected void sortEntries(Vector<IntArrayStream>[] stringsList) {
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
                this.bookmarkStarts[i] = idsD.elementAt(i);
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
                textWriter.writeIntPair(0x142, result);
            }

            // Start offsets go out with the indexes into end order and the two byte arrays, all in
            // start order.
            result = this.binaryWriter.writeCellFormats(flags, totalCount, this.bookmarkStarts, indexes, this.bytesA, this.bytesB);
            if (result != null) {
                textWriter.writeIntPair(0x14a, result);
            }

            // Ends are written in ascending end order, independent of the start order used above.
            result = this.binaryWriter.writeLongsTail(flags, totalCount, this.bookmarkEnds);
            if (result != null) {
                textWriter.writeIntPair(0x152, result);
            }
        } catch (Exception e) {
            // An exception in a later write leaves the earlier tables already written.
            emo.fc.convert.ErrorReporter.logException(e);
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
     * One try covers every step. An exception stops the cleanup at that point, and the fields
     * after it keep their references.
     */
    @Override
    public void dispose() {
        try {
            busyFlag = false;
            currentLine = null;
            int index;
            // Must run before documentModel is cleared below. Entries at index counterB (list 48)
            // and counterC (list 26) and above are removed. Entries below those counts stay.
            if (this.documentModel != null) {
                final int count = this.documentModel.getCount(48);
                index = this.counterB;
                if (count > index) {
                    // Removal goes from the last index down, so removing one entry never shifts
                    // the index of one still to be removed.
                    for (int i = count - 1; i >= index; --i) {
                        this.documentModel.removeAt(48, i);
                    }
                }
                final int count2 = this.documentModel.getCount(26);
                index = this.counterC;
                if (count2 > index) {
                    for (int i2 = count2 - 1; i2 >= index; --i2) {
                        this.documentModel.removeAt(26, i2);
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
            // F, G and H handlers are reset and then dropped. A, B, C, hfcStream, txtStream and
            // dataWriter further down are reset but keep their references.
            if (this.auxHandlerF != null) {
                this.auxHandlerF.reset();
                this.auxHandlerF = null;
            }
            if (this.auxHandlerG != null) {
                this.auxHandlerG.reset();
                this.auxHandlerG = null;
            }
            if (this.auxHandlerH != null) {
                this.auxHandlerH.reset();
                this.auxHandlerH = null;
            }
            // Writers are closed before their fields are cleared. Once the field is null, close
            // cannot be reached from here again.
            if (textWriter != null) {
                textWriter.close();
                textWriter = null;
            }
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
            // idMap2, elementMap, levels, pictureNames and cellCounts are created only at
            // declaration in the shown code. After this they stay null for the rest of the
            // instance's life.
            if (idMap2 != null) {
                idMap2.clear();
                idMap2 = null;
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

            if (idsD != null) {
                idsD.clear();
                idsD = null;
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
            if (bookmarkStarts2 != null) {
                bookmarkStarts2.clear();
                bookmarkStarts2 = null;
            }
            if (bookmarkEnds2 != null) {
                bookmarkEnds2.clear();
                bookmarkEnds2 = null;
            }
            boolArray6 = null;
            boolArray7 = null;
            bytesA = null;
            bytesB = null;
            bookmarkStarts = null;
            bookmarkEnds = null;
            bookmarkNames2 = null;
            boolArray4 = null;
            boolArray5 = null;
            this.commonkitAttr = null;

            if (this.auxHandlerA != null) {
                this.auxHandlerA.reset();
            }
            if (this.auxHandlerB != null) {
                this.auxHandlerB.reset();
            }
            if (this.auxHandlerC != null) {
                this.auxHandlerC.reset();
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

            charIdxA = null;
            footNoteRefs = null;
            headerOff = null;

            if (footNotes != null) {
                footNotes.clear();
                footNotes = null;
            }

            charIdxB = null;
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

            if (markerAT != null) {
                markerAT.clear();
                markerAT = null;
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

            if (arrayListA != null) {
                arrayListA.clear();
                arrayListA = null;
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
            autoshapeIds = null;
            calendar = null;
            helperCk = null;
            fcs = null;

            // Only the streams held by the entries are reset. cursorListA and its entries keep
            // their references.
            if (this.cursorListA != null) {
                for (DirEntry node = this.cursorListA.entryAt(0); node != null; node = node.next()) {
                    // Every entry's value must be an EntryRecord. Any other type throws here,
                    // which ends the cleanup before chunkWriter and codePageName are cleared.
                    EntryRecord record = (EntryRecord) node.getValue();
                    DataStream stream = record.getStream();
                    if (stream != null) {
                        stream.reset();
                    }
                }
            }
            this.chunkWriter = null;
            this.codePageName = null;
        } catch (Exception e) {
            emo.fc.convert.ErrorReporter.logException(e);
        }
    }


    /**
     * Returns the bytesC array itself, not a copy. dispose() does not clear it, so it is still
     * returned afterwards.
     */
    @Override
    public byte[] toBytes() {
        return bytesC;
    }
}
