/*
 * Keeps a stored document's header properties and reads them from and writes them to a
 * RecordStream. Two read paths fill the same fields: readRecords calls readHeader for the fixed
 * fields near the start, then walks a run of kind 7 element records whose length field picks the
 * property, while readLegacyHeader reads fixed-size and length-prefixed fields in one pass that
 * continues in readExtendedFields. readRecords sets extended, which makes getVersionParts return
 * the stored array instead of one built from the legacy fields, and it ends by comparing stored
 * checksum values to set changed. pageIndexes is static, so either read path replaces the value
 * every instance returns.
 */
package emo.autosave;

import java.io.IOException;
import emo.fileinfo.FileInfo;
import emo.system.MessageDialog;

public class DocumentHeader {
    private String creator;
    private String subject;
    private String company;
    private String comments;
    private String application;
    private String extraText;
    private int headerType;
    private int encodingId;
    private int[] extraFields;
    /**
     * Defaults to "0" and is replaced by property 17 or by the sixth fixed string of the legacy
     * header.
     */
    private String locale = "0";
    /**
     * Read as the first long by both readHeader and readLegacyHeader.
     */
    protected long documentId;
    /**
     * Set from detectChange at the end of readRecords; true unless every stored checksum value
     * matches.
     */
    protected boolean changed;
    /**
     * Set by readRecords once records are expected after the header; it makes getVersionParts
     * return the stored versionParts array.
     */
    protected boolean extended;
    private int[] versionParts;
    protected int stateFlags;
    private long[] fontOffsets;
    private int[] fontIndexes;
    private byte[] extraData;
    /**
     * Static, so assignments in readRecords (property 14) and readExtendedFields change the array
     * seen by every instance.
     */
    private static int[] pageIndexes = new int[]{0, 1, 2, 3};
    private long checksumA;
    private long checksumB;
    private long checksumC;
    private long indexOffset;
    private long footerOffset;
    private byte[] pageData;
    private String category;
    private byte[] preview;
    private byte[] previewData;
    private long[] pageOffsets;
    private byte[] thumbnail;
    private int[] colorTable;
    private int[] layoutOffsets;
    private long[] auxOffsets;
    private long lastSaveTime;
    private String templateName;
    private String lastModifiedBy;
    private String title;
    private String author;
    private byte[] signature;
    private String description = "";
    private String organization = "";
    private String department = "";
    private String project = "";
    private String owner = "";
    private String address = "";
    private String phone = "";
    private String email = "";
    private String website = "";
    private String supportContact = "";
    private String licenseKey = "";
    private String copyright = "";
    private String notes = "";
    private String externalLink = "";
    private int orientation;
    private int paperWidth;
    private int[] pageSizes;
    private int revision;
    private int pageIndex;
    private int reserved1;
    private int reserved2;
    private int recordCount;
    private int headerCount;
    private int[] printerSettings;
    private String[] sheetNames;
    private long fileFlags;
    /**
     * -1 marks an offset that was not stored; getDataOffset tests startOffset >= 0 before using
     * it.
     */
    private long startOffset = -1L;
    private long endOffset = -1L;
    private boolean hidden;
    private int pageWidth;
    private int margin;
    /**
     * printScale stays 1 and printCopies 0 unless readHeader finds at least two extra fields;
     * writeHeader writes both back as those two fields.
     */
    private int printScale = 1;
    private int printCopies = 0;
    private boolean landscape;
    private int columnCount;
    private int colorDepth;
    private int patchLevel;
    private int dpiY;
    private int dpiX;
    private int buildNumber;
    private int minorVersion;
    private int majorVersion;
    /**
     * Filled from property 5 or from the long that follows the seven version ints in the legacy
     * layout.
     */
    protected long baseOffset;
    private int trailerCount;
    private int sheetCount;
    private int rowCount;

    /**
     * Length 69 of the fixed header, used as the fallback data offset and by DocumentReader.open
     * as the place where the marker string is read.
     */
    protected static long getHeaderSize() {
        return 69L;
    }

    protected static long getFooterSize() {
        return 134L;
    }

    /**
     * 134 + 4 = 138.
     */
    protected static long getExtendedHeaderSize() {
        return getFooterSize() + 4L;
    }

    /**
     * 138 + 4 = 142.
     */
    protected static long getTrailerSize() {
        return getExtendedHeaderSize() + 4L;
    }

    /**
     * Reads the fixed fields at known offsets; an IOException anywhere keeps the fields read so
     * far and leaves the rest at their earlier values.
     */
    protected void readHeader(RecordStream recordStream) {
        try {
            recordStream.seek(0L);
            this.documentId = recordStream.readLong();
            // The two fixed strings are read and their values dropped; the seek to 130 below
            // happens whether or not this step runs.
            if (!recordStream.dirty) {
                recordStream.seek(8L);
                readFixedString(30, recordStream);
                readFixedString(30, recordStream);
            }

            recordStream.seek(130L);
            this.headerCount = recordStream.readInt();
            this.recordCount = recordStream.readInt();
            this.headerType = recordStream.readInt();
            this.encodingId = recordStream.readInt();
            // The count is capped by the bytes left in the stream; a negative count fails the > 0
            // test, so extraFields keeps its previous value.
            int extraCount = boundedCount(recordStream.readInt(), recordStream);
            if (extraCount > 0) {
                this.extraFields = new int[extraCount];
                for (int i = 0; i < extraCount; i++) {
                    this.extraFields[i] = recordStream.readInt();
                }
                // Only the first two extra values are used, the same pair writeHeader writes.
                if (extraCount >= 2) {
                    this.printScale = this.extraFields[0];
                    this.printCopies = this.extraFields[1];
                }
            }
        } catch (IOException ignored) {
        }
    }

    protected void readRecords(RecordStream recordStream) {
        // Filled only from property 12 and handed to detectChange; left null when that property is
        // absent, which makes changed true.
        long[] checksumValues = null;

        try {
            if (this.recordCount >= 0) {
                recordStream.getFileLength();
            }

            this.readHeader(recordStream);
            // Returning inside the try skips detectChange, so changed keeps the value it had
            // before this call.
            if (this.recordCount == 0) {
                return;
            }

            // Set before any property is read, so getVersionParts returns versionParts even if the
            // loop below finds nothing and the array stays null.
            this.extended = true;
            this.indexOffset = recordStream.getFileLength();
            // recordCount is used as the byte offset where the property records begin.
            recordStream.seek((long) this.recordCount);

            long position = 0L;
            // Loop bound; property 6 can replace it with a stored end offset.
            long fileLength = recordStream.getFileLength();

            // each property is stored as a record of kind 7 keyed by its id
            while (position < fileLength) {
                Object currentRecord = recordStream.readObject();
                // The position is taken after each read so the bound test sees where the next
                // record would start.
                position = recordStream.getPosition();
                // The walk stops at the first object that is not an ElementHeader of kind 7, so
                // any properties after it are not read.
                if (!(currentRecord instanceof ElementHeader)) {
                    break;
                }

                ElementHeader header = (ElementHeader) currentRecord;
                if (header.flags != 7) {
                    break;
                }

                // header.length holds the property id; a value of the wrong Java type leaves the
                // field unchanged and an unknown id is ignored.
                switch (header.length) {
                    case 1:
                        if (header.value instanceof Integer) {
                            this.pageWidth = (Integer) header.value;
                        }
                        break;
                    case 2:
                        if (header.value instanceof Integer) {
                            this.columnCount = (Integer) header.value;
                        }
                        break;
                    case 3:
                        if (header.value instanceof Integer) {
                            this.margin = (Integer) header.value;
                        }
                        break;
                    case 4:
                        if (header.value instanceof Integer) {
                            this.orientation = (Integer) header.value;
                            // landscape is true only for orientation 1.
                            this.landscape = this.orientation == 1;
                        }
                        break;
                    case 5:
                        if (header.value instanceof Long) {
                            this.baseOffset = (Long) header.value;
                        }
                        break;
                    case 6:
                        if (header.value instanceof Long) {
                            this.lastSaveTime = (Long) header.value;
                        }
                        // A save time beyond recordCount becomes the loop's end: with recordCount
                        // 500 and a stored 900 the walk stops once position reaches 900. The test
                        // runs even when the value was not a Long, using the earlier lastSaveTime.
                        if (this.lastSaveTime > this.recordCount) {
                            fileLength = this.lastSaveTime;
                        }
                        break;
                    case 7:
                        if (header.value instanceof Long) {
                            this.checksumA = (Long) header.value;
                        }
                        break;
                    case 8:
                        if (header.value instanceof Long) {
                            this.checksumB = (Long) header.value;
                        }
                        break;
                    case 9:
                        if (header.value instanceof Long) {
                            this.checksumC = (Long) header.value;
                        }
                        break;
                    case 10:
                        if (header.value instanceof Long) {
                            this.footerOffset = (Long) header.value;
                        }
                        break;
                    case 11:
                        if (header.value instanceof long[]) {
                            this.fontOffsets = (long[]) header.value;
                        }
                        break;
                    case 12:
                        if (header.value instanceof long[]) {
                            // Kept in a local, not a field, and only compared in detectChange.
                            checksumValues = (long[]) header.value;
                        }
                        break;
                    case 13:
                        if (header.value instanceof int[]) {
                            this.versionParts = (int[]) header.value;
                        }
                        break;
                    case 14:
                        if (header.value instanceof int[]) {
                            // Assigning through this still writes the static array, so every
                            // instance sees the new page indexes.
                            this.pageIndexes = (int[]) header.value;
                        }
                        break;
                    case 15:
                        if (header.value instanceof int[]) {
                            this.fontIndexes = (int[]) header.value;
                        }
                        break;
                    case 16:
                        if (header.value instanceof int[]) {
                            this.colorTable = (int[]) header.value;
                        }
                        break;
                    case 17:
                        if (header.value instanceof byte[]) {
                            // Text properties arrive as byte arrays and are turned into strings by
                            // DocumentSaver.bytesToString.
                            this.locale = DocumentSaver.bytesToString((byte[]) header.value);
                        }
                        break;
                    case 18:
                        if (header.value instanceof byte[]) {
                            this.company = DocumentSaver.bytesToString((byte[]) header.value);
                        }
                        break;
                    case 19:
                        if (header.value instanceof byte[]) {
                            this.application = DocumentSaver.bytesToString((byte[]) header.value);
                        }
                        break;
                    case 20:
                        if (header.value instanceof byte[]) {
                            this.comments = DocumentSaver.bytesToString((byte[]) header.value);
                        }
                        break;
                    case 21:
                        if (header.value instanceof byte[]) {
                            this.creator = DocumentSaver.bytesToString((byte[]) header.value);
                        }
                        break;
                    case 22:
                        if (header.value instanceof byte[]) {
                            this.title = DocumentSaver.bytesToString((byte[]) header.value);
                        }
                        break;
                    case 23:
                        if (header.value instanceof byte[]) {
                            this.category = DocumentSaver.bytesToString((byte[]) header.value);
                        }
                        break;
                    case 24:
                        if (header.value instanceof byte[]) {
                            this.lastModifiedBy = DocumentSaver.bytesToString((byte[]) header.value);
                        }
                        break;
                    case 25:
                        if (header.value instanceof byte[]) {
                            this.extraText = DocumentSaver.bytesToString((byte[]) header.value);
                        }
                        break;
                    case 26:
                        if (header.value instanceof byte[]) {
                            this.templateName = DocumentSaver.bytesToString((byte[]) header.value);
                        }
                        break;
                    case 27:
                        if (header.value instanceof byte[]) {
                            this.thumbnail = (byte[]) header.value;
                        }
                        break;
                    case 28:
                        if (header.value instanceof byte[]) {
                            this.preview = (byte[]) header.value;
                        }
                        break;
                    case 29:
                        if (header.value instanceof Long) {
                            this.fileFlags = (Long) header.value;
                        }
                        break;
                    case 30:
                        if (header.value instanceof Long) {
                            this.startOffset = (Long) header.value;
                        }
                        break;
                    case 31:
                        if (header.value instanceof Long) {
                            this.endOffset = (Long) header.value;
                        }
                        break;
                    case 32:
                        if (header.value instanceof Boolean) {
                            this.hidden = (Boolean) header.value;
                        }
                        break;
                    case 33:
                        if (header.value instanceof byte[]) {
                            this.signature = (byte[]) header.value;
                        }
                        break;
                    case 34:
                        if (header.value instanceof Integer) {
                            this.rowCount = (Integer) header.value;
                        }
                        break;
                    case 35:
                        if (header.value instanceof Integer) {
                            this.sheetCount = (Integer) header.value;
                        }
                        break;
                    case 36:
                        if (header.value instanceof long[]) {
                            this.pageOffsets = (long[]) header.value;
                        }
                        break;
                    case 37:
                        if (header.value instanceof byte[]) {
                            this.pageData = (byte[]) header.value;
                        }
                        break;
                    case 38:
                        if (header.value instanceof Integer) {
                            this.pageIndex = (Integer) header.value;
                        }
                        break;
                    case 39:
                        if (header.value instanceof int[]) {
                            this.pageSizes = (int[]) header.value;
                        }
                        break;
                    case 40:
                        if (header.value instanceof byte[]) {
                            this.author = DocumentSaver.bytesToString((byte[]) header.value);
                        }
                        break;
                    case 41:
                        if (header.value instanceof Integer) {
                            this.revision = (Integer) header.value;
                        }
                        break;
                    case 42:
                        if (header.value instanceof int[]) {
                            this.printerSettings = (int[]) header.value;
                        }
                        break;
                    case 43:
                        if (header.value instanceof String[]) {
                            this.sheetNames = (String[]) header.value;
                        }
                        break;
                    case 44:
                        if (header.value instanceof Integer) {
                            this.stateFlags = (Integer) header.value;
                        }
                        break;
                    case 45:
                        if (header.value instanceof byte[]) {
                            this.previewData = (byte[]) header.value;
                        }
                        break;
                    case 46:
                        if (header.value instanceof long[]) {
                            this.auxOffsets = (long[]) header.value;
                        }
                        break;
                    case 47:
                        if (header.value instanceof byte[]) {
                            this.extraData = (byte[]) header.value;
                        }
                }
            }
        } catch (Exception exception) {
            // Properties read before the failure are kept, a message dialog is shown on the UI
            // thread, and detectChange below still runs.
            MessageDialog.showOnUiThread("w10272");
        }

        this.changed = detectChange(checksumValues);
    }

    /**
     * Returns false only when all hold: extended is set, the three arrays are present, fontIndexes
     * is absent or no longer than fontOffsets, there are exactly 5 + fontOffsets.length values,
     * values 1 to 3 equal checksumA to checksumC and value 4 equals footerOffset. Value 0 is never
     * compared.
     */
    private boolean detectChange(long[] checksumValues) {
        if (this.extended && checksumValues != null && this.fontOffsets != null && this.versionParts != null) {
            if (this.fontIndexes == null || this.fontOffsets.length >= this.fontIndexes.length) {
                if (checksumValues.length == 5 + this.fontOffsets.length) {
                    if (checksumValues[1] == this.checksumA && checksumValues[2] == this.checksumB &&
                            checksumValues[3] == this.checksumC && checksumValues[4] == this.footerOffset) {
                        // The tail is matched to fontOffsets in order: with 2 font offsets, 7
                        // values are needed and values[5], values[6] are checked against
                        // fontOffsets[0], fontOffsets[1]; the first mismatch returns true.
                        for (int i = 5; i < checksumValues.length; i++) {
                            if (checksumValues[i] != this.fontOffsets[i - 5]) {
                                return true;
                            }
                        }
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Reads a leading long and six 30-char fixed strings, makes two isEof and two readByte calls
     * whose results are dropped, then continues at that position in readExtendedFields.
     */
    protected void readLegacyHeader(RecordStream recordStream) throws IOException {
        this.documentId = recordStream.readLong();
        this.subject = readFixedString(30, recordStream);
        this.creator = readFixedString(30, recordStream);
        this.company = readFixedString(30, recordStream);
        this.application = readFixedString(30, recordStream);
        this.comments = readFixedString(30, recordStream);
        this.locale = readFixedString(30, recordStream);
        recordStream.isEof();
        recordStream.isEof();
        recordStream.readByte();
        recordStream.readByte();
        this.readExtendedFields(recordStream);
    }

    /**
     * Each read advances the stream, so the fields must stay in exactly this order; moving or
     * adding one shifts every later field.
     */
    protected void readExtendedFields(RecordStream recordStream) {
        // Both font tables are always 128 entries here, replacing any arrays set by readRecords.
        this.fontIndexes = new int[128];
        this.fontOffsets = new long[128];

        this.majorVersion = recordStream.readInt();
        this.minorVersion = recordStream.readInt();
        this.buildNumber = recordStream.readInt();
        this.patchLevel = recordStream.readInt();
        this.dpiX = recordStream.readInt();
        this.dpiY = recordStream.readInt();
        this.colorDepth = recordStream.readInt();
        this.baseOffset = recordStream.readLong();
        // Read and dropped so the trailer count comes from the next four bytes.
        recordStream.readInt();

        this.trailerCount = recordStream.readInt();
        // A negative count becomes 4 and is then capped by the bytes left; the cap counts bytes,
        // not ints, so 20 with 10 bytes left gives 10.
        if (this.trailerCount < 0) {
            this.trailerCount = 4;
        }
        this.trailerCount = boundedCount(this.trailerCount, recordStream);

        long position = recordStream.getPosition();
        // Replaces the static array shared by every instance.
        this.pageIndexes = new int[this.trailerCount];
        for (int i = 0; i < this.trailerCount; i++) {
            this.pageIndexes[i] = recordStream.readInt();
        }

        // Puts the stream at the start plus four bytes per entry whatever the reads consumed, e.g.
        // 3 entries from position 200 give 212.
        recordStream.seek(position + this.trailerCount * 4L);
        recordStream.isEof();
        // The first isEof result is dropped and the second becomes landscape.
        this.landscape = recordStream.isEof();
        recordStream.readInt();
        this.paperWidth = recordStream.readInt();
        this.paperHeight = recordStream.readInt();

        for (int index = 0; index < 128; index++) {
            this.fontIndexes[index] = recordStream.readInt();
        }

        for (int index = 0; index < 128; index++) {
            this.fontOffsets[index] = recordStream.readLong();
        }

        this.checksumA = recordStream.readLong();
        this.checksumB = recordStream.readLong();
        this.checksumC = recordStream.readLong();
        // footerOffset is read only above major version 29 and indexOffset only above 9, so
        // version 20 reads indexOffset but keeps the earlier footerOffset; each skipped long moves
        // where the later fields start.
        if (this.majorVersion > 29) {
            this.footerOffset = recordStream.readLong();
        }
        if (this.majorVersion > 9) {
            this.indexOffset = recordStream.readLong();
        }

        this.layoutOffsets = this.readIntArray(recordStream);
        this.colorTable = this.readIntArray(recordStream);
        // The 14 strings are stored in the order toValueArray returns them when no FileInfo is
        // given.
        this.description = this.readLengthPrefixedString(recordStream);
        this.organization = this.readLengthPrefixedString(recordStream);
        this.department = this.readLengthPrefixedString(recordStream);
        this.project = this.readLengthPrefixedString(recordStream);
        this.owner = this.readLengthPrefixedString(recordStream);
        this.address = this.readLengthPrefixedString(recordStream);
        this.phone = this.readLengthPrefixedString(recordStream);
        this.email = this.readLengthPrefixedString(recordStream);
        this.website = this.readLengthPrefixedString(recordStream);
        this.supportContact = this.readLengthPrefixedString(recordStream);
        this.licenseKey = this.readLengthPrefixedString(recordStream);
        this.copyright = this.readLengthPrefixedString(recordStream);
        this.notes = this.readLengthPrefixedString(recordStream);
        this.externalLink = this.readLengthPrefixedString(recordStream);

        // Ends by seeking to offset 10240 and reading one long whose value is dropped.
        recordStream.seek(10240L);
        recordStream.readLong();
    }

    /**
     * Returns null, reading no count, when isEof reports false; a negative count becomes 1 before
     * the byte cap is applied.
     */
    private int[] readIntArray(RecordStream recordStream) {
        if (!recordStream.isEof()) {
            return null;
        }
        int count = recordStream.readInt();
        if (count < 0) {
            count = 1;
        }
        count = boundedCount(count, recordStream);

        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = recordStream.readInt();
        }
        return values;
    }

    /**
     * Caps a count read from the stream at the bytes remaining: count 50 with length 100 and
     * position 80 gives 20. A negative remainder counts as 0, a negative count passes through as
     * is, and if length or position cannot be obtained the count is returned unchanged.
     */
    private static int boundedCount(int count, RecordStream recordStream) {
        long available;
        try {
            available = recordStream.getFileLength() - recordStream.getPosition();
        } catch (Exception e) {
            return count;
        }
        if (available < 0) {
            available = 0;
        }
        return count > available ? (int) available : count;
    }

    /**
     * The prefix fixes where the next field starts however much readString consumed: length 20
     * read at position 100 with a string ending at 112 leads to a seek to 120.
     */
    private String readLengthPrefixedString(RecordStream recordStream) {
        int length = recordStream.readInt();
        long start = recordStream.getPosition();
        String text = recordStream.readString();
        long end = start + length;
        if (end != recordStream.getPosition()) {
            recordStream.seek(end);
        }
        return text;
    }

    /**
     * Writes a leading long, two fixed strings, four header values and then a count of 2 followed
     * by printScale and printCopies; an IOException stops the write and is ignored.
     */
    public void writeHeader(RecordStream recordStream) {
        try {
            recordStream.writeLong(17592186044415L);
            this.writeFixedString("EXAMPLE VENDOR CO.", 30, recordStream);
            this.writeFixedString("1.2-0000-100", 30, recordStream);

            recordStream.writeChar(this.headerCount);
            recordStream.writeChar(this.recordCount);
            recordStream.writeChar(this.headerType);
            recordStream.writeChar(this.encodingId);

            // extraFields is rebuilt on every call, so any extra values read beyond the first two
            // are not written back.
            this.extraFields = new int[2];
            this.extraFields[0] = this.printScale;
            this.extraFields[1] = this.printCopies;
            int extraCount = this.extraFields.length;
            recordStream.writeChar(extraCount);

            for (int i = 0; i < extraCount; i++) {
                recordStream.writeChar(this.extraFields[i]);
            }

            // After reset the current length is saved, written as an int after
            // skipTo(getFooterSize()), and skipTo is then called with the saved length; the cast
            // keeps only the low 32 bits of a larger length.
            recordStream.reset();
            long trailerOffset = recordStream.getLength();
            recordStream.skipTo(getFooterSize());
            recordStream.writeChar((int) trailerOffset);
            recordStream.skipTo(trailerOffset);
        } catch (IOException ignored) {
        }
    }

    /**
     * A non-null value writes a true flag and exactly charCount chars, each position past the
     * value's end writing 0, e.g. "ab" in 30 chars writes a, b and then 0 at index 2.
     */
    public void writeFixedString(String value, int charCount, RecordStream recordStream) throws IOException {
        if (value != null) {
            recordStream.writeBoolean(true);

            for (int i = 0; i < charCount; i++) {
                char ch = (char) 0;
                if (i < value.length()) {
                    ch = value.charAt(i);
                }
                recordStream.writeInt(ch);
                // after the terminator the rest of the field is filled from a random number's digits
                if (ch == 0) {
                    value = String.valueOf(Math.random() * 100.0);
                }
            }
            return;
        }

        // A null value writes a false flag and calls truncate with the current length plus
        // charCount * 2, 60 more for a 30-char field.
        recordStream.writeBoolean(false);
        recordStream.truncate(recordStream.getLength() + charCount * 2L);
    }

    /**
     * When isEof returns true it collects chars up to the first 0 or charCount, then skips
     * (charCount - i) * 2 bytes; i includes the terminator, so "abc" in 30 chars reads 4 chars and
     * skips 52 bytes. Otherwise it seeks past charCount * 2 bytes and returns null.
     */
    public static String readFixedString(int charCount, RecordStream recordStream) throws IOException {
        if (recordStream.isEof()) {
            StringBuffer buffer = new StringBuffer(charCount);
            int i = 0;
            while (i < charCount) {
                char ch = recordStream.readChar();
                i++;
                if (ch == 0) {
                    break;
                }
                buffer.append(ch);
            }
            recordStream.skipBytes((charCount - i) * 2);
            return buffer.toString();
        }

        recordStream.seek(recordStream.getPosition() + charCount * 2L);
        return null;
    }

    /**
     * Returns 16 values: 14 strings, then pages as an Integer and size as a Long. A null fileInfo
     * takes every slot from this header's legacy fields, otherwise every slot comes from fileInfo,
     * so the two sources are never mixed.
     */
    public Object[] toValueArray(FileInfo fileInfo) {
        return new Object[]{
                fileInfo == null ? this.description : fileInfo.getTitle(),
                fileInfo == null ? this.organization : fileInfo.getCategory(),
                fileInfo == null ? this.department : fileInfo.getComments(),
                fileInfo == null ? this.project : fileInfo.getTemplate(),
                fileInfo == null ? this.owner : fileInfo.getRevision(),
                fileInfo == null ? this.address : fileInfo.getHyperlinks(),
                fileInfo == null ? this.phone : fileInfo.getAuthor(),
                fileInfo == null ? this.email : fileInfo.getKeywords(),
                fileInfo == null ? this.website : fileInfo.getManager(),
                fileInfo == null ? this.supportContact : fileInfo.getSubject(),
                fileInfo == null ? this.licenseKey : fileInfo.getModified(),
                fileInfo == null ? this.copyright : fileInfo.getCompany(),
                fileInfo == null ? this.notes : fileInfo.getCreated(),
                fileInfo == null ? this.externalLink : fileInfo.getLastSaved(),
                new Integer(fileInfo == null ? this.paperWidth : fileInfo.getPages()),
                new Long(fileInfo == null ? this.paperHeight : fileInfo.getSize())
        };
    }

    boolean isHidden() {
        return this.hidden;
    }

    /**
     * Read right after paperWidth in readExtendedFields and returned widened to Long in the last
     * slot of toValueArray.
     */
    private int paperHeight;

    int getRowCount() {
        return this.rowCount;
    }

    int getSheetCount() {
        return this.sheetCount;
    }

    long[] getPageOffsets() {
        return this.pageOffsets;
    }

    byte[] getPageData() {
        return this.pageData;
    }

    int getPageIndex() {
        return this.pageIndex;
    }

    int[] getPageSizes() {
        return this.pageSizes;
    }

    String getAuthor() {
        return this.author;
    }

    int getRevision() {
        return this.revision;
    }

    int[] getPrinterSettings() {
        return this.printerSettings;
    }

    String[] getSheetNames() {
        return this.sheetNames;
    }

    byte[] getPreviewData() {
        return this.previewData;
    }

    byte[] getExtraData() {
        return this.extraData;
    }

    void setPrintScale(int scale) {
        // Written as the first extra field by writeHeader and read back by readHeader when at
        // least two extra fields are stored.
        this.printScale = scale;
    }

    protected long getLastSaveTime() {
        return this.lastSaveTime;
    }

    protected String getCreator() {
        return this.creator;
    }

    protected boolean isLandscape() {
        return this.landscape;
    }

    /**
     * Returns the static array shared by every instance, {0, 1, 2, 3} until a read replaces it.
     */
    protected int[] getPageIndexes() {
        return this.pageIndexes;
    }

    protected String getLocale() {
        return this.locale;
    }

    protected byte[] getThumbnail() {
        return this.thumbnail;
    }

    protected byte[] getPreview() {
        return this.preview;
    }

    protected byte[] getSignature() {
        return this.signature;
    }

    protected String getApplication() {
        return this.application;
    }

    protected int[] getFontIndexes() {
        return this.fontIndexes;
    }

    protected long[] getFontOffsets() {
        return this.fontOffsets;
    }

    protected long getChecksumA() {
        return this.checksumA;
    }

    protected long getChecksumB() {
        return this.checksumB;
    }

    protected long getChecksumC() {
        return this.checksumC;
    }

    protected long getFooterOffset() {
        return this.footerOffset;
    }

    protected long getIndexOffset() {
        return this.indexOffset;
    }

    protected int[] getVersionParts() {
        // Once extended is set this returns the stored array, null when property 13 was absent;
        // otherwise it builds 9 entries in read order, with reserved1 and reserved2 at 0 since
        // nothing in this class assigns them.
        return this.extended ? this.versionParts : new int[]{this.majorVersion, this.minorVersion, this.buildNumber,
                this.patchLevel, this.dpiX, this.dpiY, this.colorDepth, this.reserved1, this.reserved2};
    }

    protected int getHeaderType() {
        return this.headerType;
    }

    long getFileFlags() {
        return this.fileFlags;
    }

    long getFileFlagsUnsigned() {
        // Keeps the low 32 bits, e.g. -1 gives 4294967295.
        return this.fileFlags & 4294967295L;
    }

    long getStartOffset() {
        return this.startOffset;
    }

    /** Sets the version written into the header (the major version that readHeader reads back). */
    public void setVersion(int version) {
        this.majorVersion = version;
    }

    /**
     * The offset at which the document's records start: the stored start offset, or the end of
     * the fixed header when none was stored.
     */
    public long getDataOffset() {
        // With the default -1, as when property 30 is absent, this returns 69.
        return this.startOffset >= 0 ? this.startOffset : getHeaderSize();
    }

    long getEndOffset() {
        return this.endOffset;
    }
}
