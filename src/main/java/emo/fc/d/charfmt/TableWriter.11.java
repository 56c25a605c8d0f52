package emo.fc.d.charfmt;

import emo.style.IntArrayList;
import emo.commonkit.FileFormatUtil;
import emo.crypto.cipher.EncryptionVerifier;
import app.doors.AttributeTable;
import app.doors.BookUtil;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.doors.settings.AppSettings;
import emo.editor.book.Workbook;
import emo.editor.control.EditableObject;
import emo.i.build.BuildStore;
import emo.i.build.DataStream;
import emo.editor.text.model.AttributeSet;
import emo.doc.model.Paragraph;
import emo.fc.compound.CompoundFileWriter;
import emo.fc.compound.DirEntry;
import emo.fc.compound.DirectoryEntry;
import emo.fc.compound.DocInfoWriter;
import emo.fc.compound.VbaExtractor;
import emo.fc.diag.ErrorLog;
import emo.fc.para.CellUtil;
import emo.fc.para.FileUtil2;
import emo.main.MainControl;
import emo.ole.storage.clsid.ClassIds;
import emo.simpletext.control.STWord;
import emo.simpletext.control.STWordProvider;
import emo.simpletext.model.ComposeElement;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WPModelUtil;
import emo.wp.pastelink.LinkRangeHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

public class TableWriter implements BuildStore {
    private int nestingCount;
    private AttributeSet currentAttributes;
    private int markBase;
    private Vector<Long> linkSourceStarts;
    private Vector<Long> linkSourceEnds;
    private Vector<String> linkNames;
    private IntArrayList linkTypes;
    private Hashtable<Long, Long> linkTargetMap;
    private Vector<Long> linkMarks;
    private EditableObject[] shapes;
    private Vector<String> names;
    private boolean flagC;
    private long[] shapeStarts;
    private int[] shapeOrder;
    private boolean[] shapeStartWritten;
    private long[] shapeEnds;
    private boolean[] shapeEndWritten;
    private int countA;
    private IntArrayList altBlocks;
    private int[] counts;
    private int[] heightArray;
    private int shapeIndex;
    private boolean[] shapeSkipped;
    private Vector<Long> bookmarkStartList;
    private Vector<Long> bookmarkEndList;
    private Vector<String> bookmarkNameList;
    private boolean flagG;
    private String fileDirectory;
    private DataStream flagStream;
    private Vector<Long> linkTargetStarts;
    private Vector<Long> linkTargetEnds;
    protected DoorsRecord documentModel;
    private int indexC;
    private Vector<Paragraph> segmentRecords;
    private Vector<Paragraph> commentRecords;
    private short[] charIdxA;
    private short[] charIdxB;
    private int[] segmentPositions;
    private int[] segmentOrder;
    private int[] headerOff;
    private int[] framePositions;
    private IntHashtable2 attrWriter;
    private String[] fontFlags;
    private boolean hasMarks;
    private Vector<Long> markStarts;
    private Vector<Long> markEnds;
    private boolean[] markStartFound;
    private boolean[] markEndFound;
    private int markCount;
    private Vector<char[]> shapeCharData;
    private int revisionBase;
    private Vector<EditableObject> revisionList;
    private Vector<EditableObject> otherRevisionList;
    private ArrayList<Long> revisionPositions;
    private IntArrayList positionList;
    private ArrayList<Long> otherRevisionPositions;
    private IntArrayList blockList;
    private boolean hasMoveRevisions;
    private int[] revisionIds;
    private int revisionIdCount;
    private int bookmarkRowCount;
    private int fieldRowCount;
    private int currentRegionIndex;
    private int headerCapacity;
    private int commentRegionIndex;
    protected DoorsDocument context;
    private CompoundFileWriter compoundFile;
    private boolean writingRegions;
    private boolean writeFlag;
    private byte[] outputBytes;
    private VbaExtractor vbaExtractor;
    private String codePageName;
    protected int tableDepth;
    protected AttributeTable attributeTable;
    protected Calendar calendar;
    private String docTitle;
    private WPDocument document;
    private DoorsRecord cells;
    private Workbook docProps;
    private AttributeStyleManager fieldModel;
    private STWord eWord;
    private DataStream wordDocStream;
    private DataStream dataStream;
    private DataStream tableStream;
    private TextWriter textWriter;
    private BinaryRecordWriter binaryWriter;
    private CharFormatEncoder layoutState;
    private DirEntry rootDir;
    private DirEntry objectPoolEntry;
    private Hashtable<Integer, Integer> idMap = new Hashtable<Integer, Integer>();
    private int codePage = 1;

    // Writes the RC4 CryptoAPI encryption header followed by the password verifier.
    public void writeHeader(DataStream stream, EncryptionVerifier cipher) {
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
            stream.writeInt(cipher.getKeySize());
            stream.writeInt(getFontCode());
            stream.writeInt(0);
            stream.writeInt(0);
            stream.writeChars(codePageName.toCharArray());
            stream.writeShort(0);
            stream.writeInt(16);
            stream.writeBytes(cipher.getSalt());
            stream.writeBytes(cipher.getEncryptedVerifier());
            stream.writeInt(20);
            stream.writeBytes(cipher.getEncryptedVerifierHash());
        } catch (Exception unused) {
        }
    }

    @Override
    public void init() {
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
            linkTargetStarts = new Vector<Long>(count);
            linkTargetEnds = new Vector<Long>(count);
            linkSourceStarts = new Vector<Long>(count);
            linkSourceEnds = new Vector<Long>(count);
            linkNames = new Vector<String>(count);
            linkTypes = new IntArrayList(count);
            linkTargetMap = new Hashtable<Long, Long>(count);
            linkMarks = new Vector<Long>(count);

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
                    linkSourceStarts.addElement(range[0]);
                    linkSourceEnds.addElement(range[1]);

                    linkTargetStarts.addElement(range[2]);
                    linkTargetEnds.addElement(range[3]);
                    this.linkTypes.add((int) range[4]);

                    this.linkNames.addElement(bookmarkName);

                    this.linkTargetMap.put(range[3], range[2]);
                    linkNameCounter = nextCounter;
                }
            }
            if (linkSourceStarts.size() > 0) {
                flagG = true;
            }
        } catch (Exception e) {
            flagG = false;
            ErrorLog.report(e);
        }
    }

    public void setWriteFlag(boolean set) {
        this.writeFlag = set;
    }

    private void writeFlagsBlock() {
        flagStream.writeByte(16);
        flagStream.writeByte(2);
        flagStream.writeByte(1);
        flagStream.writeByte(0);
    }

    private void countOleObjects() {
        Vector<EditableObject> shapeList = null;
        int start = 0;
        flagC = false;
        int size = this.documentModel.getCount(65);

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
                this.flagC = true;
                this.names = new Vector<String>();
                this.shapeStarts = new long[this.countA];
                this.shapeSkipped = new boolean[this.countA];
                this.shapeOrder = new int[this.countA];
                this.shapeEnds = new long[this.countA];
                this.shapeStartWritten = new boolean[this.countA];
                this.shapeEndWritten = new boolean[this.countA];
                this.altBlocks = new IntArrayList();
                this.shapeCharData = new Vector<char[]>();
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
                this.shapeStarts[shapeCount] = this.document.getPosition(this.shapes[shapeCount].getStartMark());
                this.shapeEnds[shapeCount] = this.document.getPosition(this.shapes[shapeCount].getEndMark());
                this.heightArray[shapeCount] = CellUtil.packDateTimeIn(this.shapes[shapeCount].getDate(), this.calendar);

                String name = this.document.getRevisionTracker().getAuthorName(this.shapes[shapeCount].getAuthorId());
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
        this.shapeIndex = this.countA;
    }

    private void writeOleObjects() {
        int shapeCount = 0;
        int start;

        while (shapeCount < this.countA) {
            Object shape = null;

            if (this.shapes[shapeCount] != null && (shape = this.shapes[shapeCount].getTextObject()) != null) {
                start = this.textWriter.getTextLength();
                this.writeTextObject((TextObject) shape);
                this.altBlocks.add(this.textWriter.getTextLength() - start);
            }
            shapeCount++;
        }
    }

    private void initRevisionLists() {
        int size1 = this.documentModel.getCount(49);
        int size2 = this.documentModel.getCount(86);
        int size3 = this.documentModel.getCount(91);

        if (size1 > 0 || size2 > 0 || size3 > 0) {
            this.revisionBase = WPModelUtil.getUsedCount(this.documentModel, 49);
            this.revisionList = new Vector<EditableObject>();
            this.revisionPositions = new ArrayList<Long>();
            this.otherRevisionList = new Vector<EditableObject>();
            this.positionList = new IntArrayList();
            this.otherRevisionPositions = new ArrayList<Long>();
            this.blockList = new IntArrayList();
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
        this.binaryWriter.writeDopFlags(compressB, compressC, position);
    }

    private void initPropertyTables() {
        this.headerCapacity = WPModelUtil.getRegionCount(this.cells, 104);
        int capacity = this.headerCapacity;

        if (capacity > 0) {
            this.charIdxA = new short[capacity];
            this.segmentPositions = new int[capacity + 1];
            this.headerOff = new int[capacity + 1 + 1];
            this.segmentRecords = new Vector<Paragraph>();
        }

        this.indexC = WPModelUtil.getRegionCount(this.cells, 105);
        capacity = this.indexC;

        if (capacity > 0) {
            this.charIdxB = new short[capacity];
            this.segmentOrder = new int[capacity + 1];
            this.framePositions = new int[capacity + 1 + 1];
            this.commentRecords = new Vector<Paragraph>();
        }

        this.currentRegionIndex = 0;
        this.commentRegionIndex = 0;
    }

    private void writeParaEntries() {
        this.writingRegions = true;
        int start = this.textWriter.getPosition();

        for (int pos = 0; pos < this.currentRegionIndex; pos++) {
            ComposeElement part = (ComposeElement) this.segmentRecords.get(pos);
            int length = this.textWriter.getPosition();
            int end = part.getEndParaRow(this.document);
            int i = part.getStartParaRow(this.document);

            for (; i < end; i++) {
                this.writeFieldEnd(this.cells.getElement(i), this.cells.getCount(i), false);
            }
            this.headerOff[pos + 1] = this.headerOff[pos] + this.textWriter.getPosition() - length;
        }

        this.writeFieldTerminator();
        this.textWriter.setFibInt(80, this.textWriter.getPosition() - start);
        this.writingRegions = false;
    }

    private void writeCharEntries() {
        this.writingRegions = true;
        int start = this.textWriter.getPosition();

        for (int pos = 0; pos < this.commentRegionIndex; pos++) {
            ComposeElement part = (ComposeElement) this.commentRecords.get(pos);
            int length = this.textWriter.getPosition();
            int end = part.getEndParaRow(this.document);
            int i = part.getStartParaRow(this.document);

            for (; i < end; i++) {
                this.writeFieldEnd(this.cells.getElement(i), this.cells.getCount(i), false);
            }
            this.framePositions[pos + 1] = this.framePositions[pos] + this.textWriter.getPosition() - length;
        }

        this.writeFieldTerminator();
        this.textWriter.setFibInt(96, this.textWriter.getPosition() - start);
        this.writingRegions = false;
    }

    private void writeFieldTerminator() {
        int position = this.textWriter.getTextLength();
        this.textWriter.writeChar(13);
        this.layoutState.addCharRun(null, position, position + 2, 0);
        this.layoutState.addParaRun(null, 0, position, position + 2, 0);
    }

    private void writeFontFlags() {
        this.fontFlags = (String[]) this.documentModel.getObject(50, 0);

        int[] flags = (int[]) this.cells.getObject(19, 4);
        int weight = flags.length;
        int capacity = this.fontFlags.length;
        int position = 0;

        for (; position < weight; position++) {
            if (flags[position] < capacity && this.layoutState.styleCount < flags[position]) {
                this.layoutState.styleCount = flags[position];
            }
        }

        this.layoutState.styleCount++;

        byte[] data = new byte[this.layoutState.styleCount];
        position = 0;
        int after;

        for (; position < this.layoutState.styleCount; position++) {
            for (after = 0; after < weight; after++) {
                if (position == flags[after]) {
                    this.writeStyleRecord(position, data);
                }
            }
        }
    }

    private void writeCharPropTable() {
        try {
            this.attrWriter = new IntHashtable2((this.layoutState.recordCount << 2) / 3 + 1);
            int[] indices = this.layoutState.styleIndices.toArray();
            int length = indices.length;
            for (int i = 0; i < length; i++) {
                this.encodeStyle(indices[i]);
            }

            int offset = this.binaryWriter.getOffset();
            DocFormatConstants.blobL[2] = (byte) (this.layoutState.recordCount & 0xFF);
            DocFormatConstants.blobL[3] = (byte) (this.layoutState.recordCount >> 8 & 0xFF);
            this.binaryWriter.writeBytes(DocFormatConstants.blobL);

            for (int i = 0; i < this.layoutState.recordCount; i++) {
                byte[] data = (byte[]) this.attrWriter.get(i);
                if (data == null) {
                    this.binaryWriter.writeShort(0);
                } else {
                    this.binaryWriter.writeBytes(data);
                }
            }

            int[] range = new int[] { offset, this.binaryWriter.getOffset() - offset };
            this.textWriter.setFibPair(154, range);
            this.textWriter.setFibPair(162, range);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeDocFlags() {
        int position = this.textWriter.getTextLength();
        int match = this.layoutState.putOpcode(this.layoutState.sprmBuffer, 0, 9238);
        match = this.layoutState.putByte(this.layoutState.sprmBuffer, match, 1);
        match = this.layoutState.putOpcode(this.layoutState.sprmBuffer, match, 26185);
        match = this.layoutState.putInt(this.layoutState.sprmBuffer, match, this.tableDepth);

        if (this.tableDepth == 1) {
            this.textWriter.writeChar(7);
        } else {
            this.textWriter.writeChar(13);
            match = this.layoutState.putOpcode(this.layoutState.sprmBuffer, match, 9291);
            match = this.layoutState.putByte(this.layoutState.sprmBuffer, match, 1);
        }

        this.layoutState.sprmLength = match;
        this.layoutState.addCharRun(null, position, position + 2, 0);
        this.layoutState.addTableRun(null, 0, position, position + 2);
    }

    protected void writeRevisions(Vector<IntArrayList>[] events) {
        try {
            if (this.hasMarks) {
                IntArrayList list = new IntArrayList();
                int startCount = 0;

                for (int i = 0; i < this.markCount; i++) {
                    if (this.markStartFound[i]) {
                        if (this.markEndFound[i]) {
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

                        starts[i] = markStarts.get(markIndex).longValue();
                        ends[i] = markEnds.get(markIndex).longValue();
                    }

                    this.resolveMarkFlags(events, startCount, starts, ends, types, weights);

                    this.textWriter.setFibPair(1282, this.binaryWriter.writeMarkCount(startCount));
                    this.textWriter.setFibPair(1290, this.binaryWriter.writeMarkStarts(markBase, startCount, starts, types, weights));
                    this.textWriter.setFibPair(1298, this.binaryWriter.writeMarkEnds(markBase, startCount, ends));
                }
            }
        } catch (Exception e) {
            ErrorLog.report(e);
        }
    }

    @Override
    public boolean save(Object data, File file, String password) {
        if (data == null) {
            return false;
        }

        try {
            this.compoundFile = new CompoundFileWriter();
            this.fileDirectory = file.getAbsolutePath();
            this.document = (WPDocument) data;
            this.cells = this.document.getSysSheet();
            this.documentModel = this.document.getAuxSheet();

            if (this.cells == null || this.documentModel == null) {
                return false;
            }

            this.context = this.cells.getBook();
            this.attributeTable = this.context.getAttributeTable();
            this.docProps = this.context.getWorkbook();

            this.fieldModel = (AttributeStyleManager) this.document.getAttributeStyleManager();
            this.eWord = STWordProvider.getInstance().getEWord(this.document);

            this.bookmarkRowCount = this.documentModel.getCount(48);
            this.fieldRowCount = this.documentModel.getCount(26);

            if (FileUtil2.tempDir == null) {
                FileUtil2.initTempDir();
            }

            this.dataStream = FileUtil2.openStream(FileUtil2.createTempFile(FileUtil2.tempDir, "data.txt"), "rw", false);
            this.wordDocStream = FileUtil2.openStream(FileUtil2.createTempFile(FileUtil2.tempDir, "wordDoc.txt"), "rw", MainControl.isWeb);
            this.tableStream = FileUtil2.openStream(FileUtil2.createTempFile(FileUtil2.tempDir, "table.txt"), "rw", false);

            DataStream summaryStream = FileUtil2.openStream(FileUtil2.createTempFile(FileUtil2.tempDir, "sumInfo.txt"), "rw", false);
            DataStream summaryExtendedStream = FileUtil2.openStream(FileUtil2.createTempFile(FileUtil2.tempDir, "docSumInfo.txt"), "rw", false);
            DataStream compObjStream = FileUtil2.openStream(FileUtil2.createTempFile(FileUtil2.tempDir, "compObj.txt"), "rw", false);

            DirectoryEntry rootEntry = new DirectoryEntry();
            rootEntry.setName("Root Entry");
            rootEntry.setType(5);
            rootEntry.setClassId(ClassIds.ROOT_ENTRY);
            this.rootDir = new DirEntry(rootEntry);

            this.objectPoolEntry = this.compoundFile.createEntry("ObjectPool", 1, null, -1, 0);
            DirEntry tableEntry = this.compoundFile.createEntry("1Table", 2, this.tableStream, -1, 0);
            this.rootDir.addChild(tableEntry);

            this.vbaExtractor = new VbaExtractor();
            DirEntry macroEntry = this.vbaExtractor.readVbaStorage(this.context, this.cells.getSheetId(), "Macros");

            if (macroEntry != null) {
                this.rootDir.addChild(macroEntry);
            }

            this.rootDir.addChild(this.compoundFile.createEntry("\u0001CompObj", 2, compObjStream, -1, 0));
            this.rootDir.addChild(this.compoundFile.createEntry("WordDocument", 2, this.wordDocStream, 0, 0));
            this.rootDir.addChild(this.compoundFile.createEntry("\u0005SummaryInformation", 2, summaryStream, -1, 0));
            this.rootDir.addChild(this.compoundFile.createEntry("\u0005DocumentSummaryInformation", 2, summaryExtendedStream, -1, 0));

            BookUtil.prepareSummary(this.context);

            DocInfoWriter docInfoWriter = new DocInfoWriter();
            docInfoWriter.writeInfo(summaryStream, this.context, false);
            docInfoWriter.setInfoType(1);
            docInfoWriter.writeInfo(summaryExtendedStream, this.context, false);
            docInfoWriter.setInfoType(0);

            compObjStream.writeBytes(DocFormatConstants.wordDocHeader);
            this.docTitle = this.context.getPassword();

            if (this.docTitle != null && this.docTitle.length() > 0) {
                int encryptionType = AppSettings.getEncryptionType(this.context);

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

            this.writeAll();

            if (this.docTitle != null && this.docTitle.length() > 0) {
                this.writeEncryptionHeader();
            }

            this.compoundFile.buildObjectPool(this.objectPoolEntry);

            if (this.objectPoolEntry.getChildCount() > 0) {
                this.rootDir.insertChild(this.objectPoolEntry, macroEntry == null ? 2 : 3);
            }

            if (this.dataStream.length() > 0) {
                DirEntry fileEntry = this.compoundFile.createEntry("Data", 2, this.dataStream, 1, 0);
                this.rootDir.insertChild(fileEntry, 0);
                ((DirectoryEntry) tableEntry.getEntry()).setSiblingIndex(2);
                this.compoundFile.setEntryMode(2);
            } else {
                ((DirectoryEntry) tableEntry.getEntry()).setSiblingIndex(1);
                this.compoundFile.setEntryMode(1);
            }

            boolean result = this.compoundFile.write(this.rootDir, file, MainControl.isWeb, MainControl.isbyteArrayMode());
            this.outputBytes = this.compoundFile.getBytes();
            return result;
        } catch (Exception e) {
            ErrorLog.report(e);
            return false;
        }
    }

    @Override
    public void dispose() {}
}
