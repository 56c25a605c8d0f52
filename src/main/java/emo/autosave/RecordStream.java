/*
 * Reads and writes tagged records over a DataStream backend: a MemoryStream for the no-argument
 * and byte-array constructors, a FileStorage for the file ones. A record is a type byte, a body
 * from the Record or writeRecordBody, and the end marker 44254; readRecord and readRecordInto read
 * the type byte, pass the body to a record reader, then call findChunkMarker(1) to skip to that
 * marker. Readers are created on first use and kept, and cell reads fill and return the same
 * cellRecord, so each read overwrites the last result.
 */
package emo.autosave;

import app.doors.DoorsDocument;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.commonkit.ConstantPool;
import emo.system.ErrorLog;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import emo.file.store.autosave.Checker;

public class RecordStream {

    /**
     * Shared CellRange used as reader and result by readRecordInto, readCell and attachContext;
     * fields not set by a read keep their values from the previous one.
     */
    private CellRange cellRecord;

    private ElementHeader arrayRecord;

    private Checker pictureRecord;
    private CellRecord shapeRecord;
    private VersionedRecord textRecord;
    private StringArrayRecord otherRecord;
    /**
     * Set by readRecord, readRecordInto and attachContext, used by readCell to reach another
     * sheet's view, cleared by close.
     */
    private DoorsDocument context;
    DataStream backend;
    protected boolean dirty;
    boolean valid;
    long head;
    long lowWord;
    long tailWord;
    long headWord;
    boolean closed;
    /**
     * Whole 8192-byte pages in the source, left 0 for writable files and the no-argument stream.
     */
    private int pageCount;

    public RecordStream() {
        this.valid = true;
        this.backend = new MemoryStream();
    }

    public RecordStream(File paramFile, String paramString)
            throws FileNotFoundException {
        this.valid = true;
        if (paramString.equalsIgnoreCase("r")) {
            // Only "r" mode takes pageCount from the file length; a 20000-byte file gives 20000 /
            // 8192 = 2.
            this.pageCount = (int) (paramFile.length() / 8192L);
        }
        this.backend = new FileStorage(paramFile, paramString);
    }

    public RecordStream(byte[] paramArrayOfByte) {
        this.valid = true;
        this.backend = new MemoryStream(paramArrayOfByte);
        // A null array gives pageCount 0.
        this.pageCount = ((paramArrayOfByte == null ? 0
                : paramArrayOfByte.length) / 8192);
    }

    public RecordStream(String paramString1, String paramString2)
            throws FileNotFoundException {
        this(new File(paramString1), paramString2);
    }

    /**
     * Returns a clone for attributes whose getType() is 2 and the same object otherwise, null
     * included, so each cell filled from a type-2 attribute gets its own instance; clone failures
     * are rethrown unchecked.
     */
    private CellAttribute copyIfShared(CellAttribute paramCellAttribute) {
        try {
            return ((paramCellAttribute != null) && (paramCellAttribute
                    .getType() == 2))
                    ? (CellAttribute) paramCellAttribute.clone()
                    : paramCellAttribute;
        } catch (Throwable localThrowable) {
            throw sneakyThrow(localThrowable);
        }
    }

    public int read(byte[] paramArrayOfByte, int paramInt1,
            int paramInt2) {
        // A null array returns 0, a negative offset or length throws IndexOutOfBoundsException,
        // and a zero length returns 0 without reaching the backend.
        if (paramArrayOfByte == null) {
            return 0;
        }
        if ((paramInt1 < 0) || (paramInt2 < 0)) {
            throw new IndexOutOfBoundsException("at the parameter");
        }
        if (paramInt2 == 0) {
            return 0;
        }
        return this.backend.read(paramArrayOfByte, paramInt1, paramInt2);
    }

    public DoorsDocument getContext() {
        return this.context;
    }

    // Reads until the record end marker 0xACDE (or 0x6666 as well unless paramInt is 1).
    public Object findChunkMarker(int paramInt) {
        // Returns the last pair checked: the marker when found, the final pair when the stream
        // ends first, and -100 when the stream ends after one byte or an exception comes before
        // any pair.
        int i = -100;
        try {
            byte b2 = readByte();
            // reachedEnd is checked after each byte because readByte hands back a sentinel byte at
            // the end instead of throwing.
            if (this.backend.reachedEnd()) {
                return ConstantPool.internInteger(-100);
            }
            while (true) {
                byte b1 = readByte();
                if (this.backend.reachedEnd()) {
                    break;
                }
                // The earlier byte is the signed high part and the later the unsigned low part, so
                // 44254, with high byte 0xAC read as -84, arrives as -84 * 256 + 222 = -21282.
                i = (b2 << 8) + (b1 & 0xFF);
                if ((paramInt == 1) ? (i == -21282) : ((i == -21282) || (i == 26214))) {
                    break;
                }
                b2 = b1;
            }
        } catch (Exception localException) {
            ErrorLog.logException(localException);
        }
        return ConstantPool.internInteger(i);
    }

    /**
     * Type bytes 1 to 6 select a record reader; -111, written for types outside 1 to 6, and -99,
     * FileStorage's end-of-data byte, give null; any other byte returns the Integer from scanning
     * to the marker instead of a record.
     */
    public synchronized Object readRecord(DoorsDocument paramDoorsDocument,
            int streamVersion) {
        if (paramDoorsDocument != null) {
            // A null document keeps the earlier context.
            this.context = paramDoorsDocument;
        }
        byte b = readByte();
        switch (b) {
            case 2:
                if (this.textRecord == null) {
                    this.textRecord = new VersionedRecord();
                }
                Record record = this.textRecord.read(this);
                findChunkMarker(1);
                return record;
            case 1:
                if (this.cellRecord == null) {
                    this.cellRecord = new CellRange();
                }
                Record r = cellRecord.readFrom(this);
                findChunkMarker(1);
                return r;
            case 4:
                if (this.shapeRecord == null) {
                    this.shapeRecord = new CellRecord();
                }
                Record shape = shapeRecord.readRecord(this);
                findChunkMarker(1);
                return shape;
            case 5:
                if (this.pictureRecord == null) {
                    this.pictureRecord = new Checker();
                }
                Record picture = pictureRecord.readFrom(this);
                findChunkMarker(1);
                return picture;
            case 6:
                if (this.otherRecord == null) {
                    this.otherRecord = new StringArrayRecord();
                }
                Record other = otherRecord.readItems(this);
                findChunkMarker(1);
                return other;
            case 3:
                if (this.arrayRecord == null) {
                    this.arrayRecord = new ElementHeader();
                }
                Record ar = arrayRecord.readFrom(this);
                findChunkMarker(1);
                return ar;
            default:
                if ((b == -111) || (b == -99)) {
                    return null;
                }
                break;
        }
        return findChunkMarker(1);
    }

    /**
     * Adds cell forms to readRecord's types, resolving attributes from paramSheetView: 7 and 8
     * read only the marker and use the row and column arguments, 9 to 12 pass reading to
     * CellRange, 13, 14 and 16 read coordinates from the stream, and 125 reads a flagged cell
     * through readCell.
     */
    public synchronized Object readRecordInto(
            DoorsDocument paramDoorsDocument, SheetView paramSheetView,
            int sheetIndex, int row, int column) {
        if (paramDoorsDocument != null) {
            this.context = paramDoorsDocument;
        }
        byte b = readByte();
        switch (b) {
            case 2:
                if (this.textRecord == null) {
                    this.textRecord = new VersionedRecord();
                }
                Record record = this.textRecord.read(this);
                findChunkMarker(1);
                return record;
            case 1:
                if (this.cellRecord == null) {
                    this.cellRecord = new CellRange();
                }
                Record r = cellRecord.readFrom(this);
                findChunkMarker(1);
                return r;
            case 4:
                if (this.shapeRecord == null) {
                    this.shapeRecord = new CellRecord();
                }
                Record shape = shapeRecord.readRecord(this);
                findChunkMarker(1);
                return shape;
            case 5:
                if (this.pictureRecord == null) {
                    this.pictureRecord = new Checker();
                }
                Record picture = pictureRecord.readFrom(this);
                findChunkMarker(1);
                return picture;
            case 6:
                if (this.otherRecord == null) {
                    this.otherRecord = new StringArrayRecord();
                }
                Object other = otherRecord.readItems(this);
                findChunkMarker(1);
                return other;
            case 3:
                if (this.arrayRecord == null) {
                    this.arrayRecord = new ElementHeader();
                }
                Record ar = arrayRecord.readFrom(this);
                findChunkMarker(1);
                return ar;
            case 125:
                Object cell = readCell(paramSheetView);
                findChunkMarker(1);
                return cell;
            case 13:
                if (this.cellRecord == null) {
                    this.cellRecord = new CellRange();
                }
                this.cellRecord.sheetIndex = sheetIndex;
                // The third int is a column used only for the lookup, paired with startRow; stream
                // coordinates are 1-based, hence the -1.
                this.cellRecord.startRow = readInt();
                this.cellRecord.endColumn = readInt();
                this.cellRecord.range = copyIfShared(
                        paramSheetView.getCellAttribute(this.cellRecord.startRow - 1,
                                readInt() - 1));
                findChunkMarker(1);
                return this.cellRecord;
            case 14:
                // Cases 14 and 16 do not create cellRecord, so an earlier call must have; here the
                // third int is the row, paired with endColumn.
                this.cellRecord.sheetIndex = sheetIndex;
                this.cellRecord.startRow = readInt();
                this.cellRecord.endColumn = readInt();
                this.cellRecord.range = copyIfShared(
                        paramSheetView.getCellAttribute(readInt() - 1,
                                this.cellRecord.endColumn - 1));
                findChunkMarker(1);
                return this.cellRecord;
            case 7:
                if (this.cellRecord == null) {
                    this.cellRecord = new CellRange();
                }
                this.cellRecord.sheetIndex = sheetIndex;
                // endColumn is stored one below column and the lookup is (row - 1, column - 1):
                // row 5 and column 3 give endColumn 2 and cell (4, 2).
                this.cellRecord.startRow = row;
                this.cellRecord.endColumn = (column - 1);
                this.cellRecord.range = paramSheetView
                        .getCellAttribute(row - 1, column - 1);
                findChunkMarker(1);
                return this.cellRecord;
            case 8:
                if (this.cellRecord == null) {
                    this.cellRecord = new CellRange();
                }
                this.cellRecord.sheetIndex
                        = sheetIndex;
                this.cellRecord.startRow = row;
                this.cellRecord.endColumn = (column - 1);
                // Unlike case 7, the lookup is (row, column - 2): row 5 and column 3 read cell (5,
                // 1).
                this.cellRecord.range = paramSheetView
                        .getCellAttribute(row, column - 2);
                findChunkMarker(1);
                return this.cellRecord;
            case 9:
                if (this.cellRecord == null) {
                    this.cellRecord = new CellRange();
                }
                // Cases 9 and 10 differ only in passing row or row + 1 to setupRangeSized.
                this.cellRecord.setupRangeSized(this, paramSheetView, sheetIndex,
                        row);
                findChunkMarker(1);
                return this.cellRecord;
            case 10:
                if (this.cellRecord == null) {
                    this.cellRecord = new CellRange();
                }
                this.cellRecord.setupRangeSized(this, paramSheetView, sheetIndex,
                        row + 1);
                findChunkMarker(1);
                return this.cellRecord;
            case 11:
                if (this.cellRecord == null) {
                    this.cellRecord = new CellRange();
                }
                this.cellRecord.initRows(this, paramSheetView, sheetIndex, row);
                findChunkMarker(1);
                return this.cellRecord;
            case 12:
                if (this.cellRecord == null) {
                    this.cellRecord = new CellRange();
                }
                Record r2 = cellRecord.setupRange(
                        this, paramSheetView, sheetIndex);
                findChunkMarker(1);
                return r2;
            case 16:
                this.cellRecord.sheetIndex = sheetIndex;
                this.cellRecord.startRow = readInt();
                this.cellRecord.endColumn = readInt();
                // Arguments are evaluated left to right, so the first int read is the row and the
                // second the column.
                this.cellRecord.range = copyIfShared(
                        paramSheetView.getCellAttribute(readInt() - 1, readInt() - 1));
                findChunkMarker(1);
                return this.cellRecord;
            default:
                if ((b == -111) || (b == -99)) {
                    return null;
                }
                return findChunkMarker(1);
        }
    }

    /**
     * Reads a flag byte whose bits say which cellRecord fields follow; fields with clear bits keep
     * their previous values. Bit 0x4 carries a full block and fills a rectangle of the sheet;
     * otherwise a flag value up to 4 reads the attribute from the stream and a larger one copies
     * the attribute stored at (flags, endRow).
     */
    public Object readCell(SheetView paramSheetView) {
        byte b = readByte();
        if (this.cellRecord == null) {
            this.cellRecord = new CellRange();
        }
        if ((b & 0x1) != 0) {
            this.cellRecord.startRow = readInt();
        }
        if ((b & 0x2) != 0) {
            this.cellRecord.endColumn = readInt();
        }
        if ((b & 4) != 0) {
            this.cellRecord.sheetIndex = readInt();
            this.cellRecord.startRow = readInt();
            this.cellRecord.endColumn = readInt();
            this.cellRecord.flags = readInt();
            this.cellRecord.endRow = readInt();
            // A block for another sheet, or with no view given, goes to that sheet's view from the
            // context document; without a context the block is read but nothing is filled and null
            // is returned.
            if ((paramSheetView == null) || (paramSheetView.getSheetIndex() != this.cellRecord.sheetIndex)) {
                DoorsDocument localKReport;
                if ((localKReport = this.context) == null) {
                    return null;
                }
                paramSheetView = localKReport.getSheetView(this.cellRecord.sheetIndex);
            }
            this.cellRecord.range =
                    (CellAttribute) ObjectSerializer.instance.read(this,
                            this.cellRecord);
            CellAttribute localStyle;
            int i;
            int j;
            // The block spans rows startRow to flags and columns endColumn to endRow, 1-based and
            // inclusive: startRow 2, flags 3, endColumn 1, endRow 2 fill zero-based cells (1,0),
            // (1,1), (2,0) and (2,1). A type-2 attribute is cloned per cell; any other is shared
            // by all.
            if (this.cellRecord.range.getType() == 2) {
                localStyle = (CellAttribute) this.cellRecord.range;
                for (i = this.cellRecord.startRow; i <= this.cellRecord.flags; i++) {
                    for (j = this.cellRecord.endColumn; j <= this.cellRecord.endRow; j++) {
                        paramSheetView.setCellAttribute(i - 1, j - 1, copyIfShared(localStyle));
                    }
                }
            } else {
                localStyle = (CellAttribute) this.cellRecord.range;
                for (i = this.cellRecord.startRow; i <= this.cellRecord.flags; i++) {
                    for (j = this.cellRecord.endColumn; j <= this.cellRecord.endRow; j++) {
                        paramSheetView.setCellAttribute(i - 1, j - 1, localStyle);
                    }
                }
            }
            return this.cellRecord;
        }
        if ((b & 0x8) != 0) {
            this.cellRecord.flags = readInt();
        }
        if ((b & 0x10) != 0) {
            this.cellRecord.endRow = readInt();
        }
        // Flags 0x0B set bits 0x1, 0x2 and 0x8 and exceed 4, so the attribute is copied from the
        // sheet at (flags, endRow), with no -1 applied.
        if (b <= 4) {
            this.cellRecord.range =
                    (CellAttribute) ObjectSerializer.instance.read(this, this.cellRecord);
        } else {
            this.cellRecord.range = copyIfShared(
                    paramSheetView.getCellAttribute(this.cellRecord.flags, this.cellRecord.endRow));
        }
        // Returns null when no attribute was found or read.
        return null != this.cellRecord.range ? this.cellRecord : null;
    }

    public Object readCellAt(SheetView paramSheetView, int paramInt1,
            int paramInt2, int paramInt3) {
        // A null document keeps the context already set.
        return readRecordInto(null, paramSheetView, paramInt1, paramInt2, paramInt3);
    }

    public void seek(long paramLong) {
        this.backend.seekTo(paramLong);
    }

    /**
     * head keeps the second argument whole, the word fields only the low 32 bits of each argument;
     * valid holds only when head's low word is 8201, so 0x100002009 passes.
     */
    void setHeader(long paramLong1, long paramLong2, long paramLong3) {
        this.head = paramLong2;
        this.lowWord = (this.head & 0xFFFFFFFFL);
        this.headWord = (paramLong1 & 0xFFFFFFFFL);
        this.tailWord = (paramLong3 & 0xFFFFFFFFL);
        this.valid = (this.lowWord == 8201L);
    }

    public void attachContext(DoorsDocument paramDoorsDocument) {
        // Creates cellRecord if needed so the document reaches it before any cell read.
        if (this.cellRecord == null) {
            this.cellRecord = new CellRange();
        }
        this.cellRecord.attach(paramDoorsDocument);
        this.context = paramDoorsDocument;
    }

    protected void writeRecord(Record paramRecord, byte paramByte)
            throws IOException {
        writeRecordFlags(paramRecord, paramByte, (byte) 0);
    }

    /**
     * A null record writes nothing, not even the marker. Otherwise paramByte1 is the type byte and
     * selects the body: writeExtra for 9 and 10, readExtra for 11, type, size and range fields for
     * 13, 14 and 16, nothing more for 7 and 8, and writeRecordBody with paramByte2 as flags for
     * 125.
     */
    protected void writeRecordFlags(Record r,
            byte paramByte1, byte paramByte2) throws IOException {
        if (r == null) {
            return;
        }
        switch (paramByte1) {
            case 9:
            case 10:
                writeByte(paramByte1);
                r.writeExtra(this);
                break;
            case 11:
                writeByte(paramByte1);
                r.readExtra(this);
                break;
            case 13:
                writeByte(paramByte1);
                writeChar(r.getType());
                writeChar(r.getSize());
                writeChar(((CellRange) r).endRow);
                break;
            case 14:
                writeByte(paramByte1);
                writeChar(r.getType());
                writeChar(r.getSize());
                writeChar(((CellRange) r).flags);
                break;
            case 7:
            case 8:
                writeByte(paramByte1);
                break;
            case 125:
                writeByte(paramByte1);
                writeRecordBody(r, paramByte2);
                break;
            case 16:
                writeByte(paramByte1);
                writeChar(r.getType());
                writeChar(r.getSize());
                writeChar(((CellRange) r).flags);
                writeChar(((CellRange) r).endRow);
                break;
            default:
                // Type bytes outside 1 to 6 are written as -111, which the readers turn into null.
                writeByte(paramByte1 > 0 && paramByte1 <= 6 ? paramByte1 : -111);
                r.write(this);
                break;
        }
        // Every non-null record ends with the marker findChunkMarker(1) scans for.
        writeShort(44254);
    }

    public void writeString(String paramString) throws IOException {
        this.backend.writeString(paramString);
    }

    public final void writeBoolean(boolean paramBoolean) throws IOException {
        this.backend.writeBoolean(paramBoolean);
    }

    /**
     * Clamps the target to the file length: position 100, length 150 and 80 bytes seek to 150 and
     * return 50; a count of zero or less moves nothing.
     */
    public int skipBytes(int paramInt) throws IOException {
        if (paramInt <= 0) {
            return 0;
        }
        long l1 = getPosition();
        long l2 = getFileLength();
        if (paramInt + l1 <= l2) {
            l2 = paramInt + l1;
        }
        seek(l2);
        return (int) (l2 - l1);
    }

    public long getHead() {
        return this.head;
    }

    public void skipTo(long paramLong) throws EOFException {
        this.backend.skipForward(paramLong);
    }

    /**
     * Writes a flag byte, then the fields its bits select, in the order readCell reads them: 0x1
     * type, 0x2 size, 0x4 a full block of extra size, type, size, flags and endRow plus the
     * serialized range, ending there; 0x8 flags and 0x10 endRow. A flag value up to 4 also
     * serializes the range; larger values leave the reader to take it from the sheet.
     */
    public void writeRecordBody(Record paramRecord, byte paramByte)
            throws IOException {
        writeByte(paramByte);
        if ((paramByte & 0x1) != 0) {
            writeChar(paramRecord.getType());
        }
        if ((paramByte & 0x2) != 0) {
            writeChar(paramRecord.getSize());
        }
        if ((paramByte & 0x4) != 0) {
            writeChar(paramRecord.getExtraSize());

            writeChar(paramRecord.getType());
            writeChar(paramRecord.getSize());
            writeChar(((CellRange) paramRecord).flags);
            writeChar(((CellRange) paramRecord).endRow);
            ObjectSerializer.instance.write(((CellRange) paramRecord).range, this, paramRecord);
            return;
        }
        if ((paramByte & 0x8) != 0) {
            writeChar(((CellRange) paramRecord).flags);
        }
        if ((paramByte & 0x10) != 0) {
            writeChar(((CellRange) paramRecord).endRow);
        }
        if (paramByte <= 4) {
            ObjectSerializer.instance.write(((CellRange) paramRecord).range, this, paramRecord);
        }
    }

    public void writeBytes(byte[] paramArrayOfByte, int paramInt1, int paramInt2) {
        // Invalid arrays or ranges are ignored without error, and a zero length writes nothing.
        if ((paramArrayOfByte == null) || (paramInt1 < 0) || (paramInt2 <= 0)
                || (paramInt1 + paramInt2 > paramArrayOfByte.length)
                || (paramInt1 > paramArrayOfByte.length)) {
            return;
        }
        this.backend.writeBuffered(paramArrayOfByte, paramInt1, paramInt2);
    }

    public int readBytes(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
            throws IOException {
        return this.backend.readRaw(paramArrayOfByte, paramInt1, paramInt2);
    }

    public Object readObject() {
        return readRecord(null, 0);
    }

    public final void writeByte(int paramInt) throws IOException {
        this.backend.write(paramInt);
    }

    public final void writeLong(long paramLong) throws IOException {
        this.backend.writeLong(paramLong);
    }

    public long getPosition() {
        return this.backend.getPosition();
    }

    public final void writeShort(int paramInt) throws IOException {
        this.backend.writeShort(paramInt);
    }

    public void setLength(long paramLong) throws IOException {
        this.backend.setFileLength(paramLong);
    }

    public void writeRaw(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
            throws IOException {
        this.backend.writeRaw(paramArrayOfByte, paramInt1, paramInt2);
    }

    /**
     * Counts written bytes, staged ones included.
     */
    public long getLength() {
        return this.backend.getBytesWritten();
    }

    public final void writeInt(int paramInt) throws IOException {
        this.backend.writeInt(paramInt);
    }

    public void truncate(long paramLong) throws IOException {
        // Only moves the backend's file pointer; the length changes through setLength.
        this.backend.seekFile(paramLong);
    }

    public void writeChar(int paramInt) throws IOException {
        this.backend.writeChar(paramInt);
    }

    public void writeLongValue(long paramLong) throws IOException {
        this.backend.writeLongValue(paramLong);
    }

    public boolean isEof() {
        return this.backend.isEof();
    }

    public int readInt() {
        return this.backend.readInt();
    }

    protected void setPageCount(int paramInt) {
        this.pageCount = paramInt;
    }

    public byte readByte() {
        return this.backend.readByte();
    }

    public short readShort() {
        return this.backend.readShort();
    }

    public char readChar() {
        return this.backend.readChar();
    }

    public long readLong() {
        // The first int forms the high 32 bits; masking stops a negative low int from borrowing,
        // so ints 1 and -1 give 0x1FFFFFFFF.
        return ((readInt() & 0xFFFFFFFFL) << 32) + (readInt() & 0xFFFFFFFFL);
    }

    public String readString() {
        return this.backend.readString();
    }

    public void reset() {
        // On FileStorage this writes the staged bytes to the file.
        this.backend.flushBuffer();
    }

    public long getFileLength() throws IOException {
        return this.backend.getFileLength();
    }

    public long readLongValue() throws IOException {
        return this.backend.readLongValue();
    }

    public int readIntValue() throws IOException {
        return this.backend.readIntValue();
    }

    public byte[] readAll() {
        return this.backend.getBytes();
    }

    protected void flushBuffer() {
        this.backend.flushPending();
    }

    protected RandomAccessFile getFile() {
        return this.backend.getFile();
    }

    public void close() throws IOException {
        // The backend is closed first, then the document is dropped and ObjectSerializer.instance,
        // used by readCell and writeRecordBody, is cleared.
        this.backend.close();
        this.context = null;
        ObjectSerializer.instance.clear();
    }

    public void flush() {
        this.backend.flush();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** The length of the stream's data. */
    public long length() {
        return this.backend.getLength();
    }
}
