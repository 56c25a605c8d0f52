/*
 * Turns a cell formula's internal token stream into BIFF formula bytes and writes the cell,
 * shared-array and data-table records through a RecordWriter. compile and compileRaw copy the
 * stream into a direct ByteBuffer, skip its first three bytes, and hand each token code to
 * encodeToken. The encoders append to the shared out buffer at outLen, while array-constant values
 * collect separately in extraBytes. compileRaw records every token's output offset and kind in
 * tokenKinds; before encoding a function or operator, it shifts the token bytes of that call's
 * arguments by 32 according to the tokenTypes patterns. Function encoders may use insertBytes to
 * put a name token in front of arguments already written. encodeFormula picks the per-cell path;
 * encodeCellRef and encodeTableRange read cellFlags, which only loadArrays creates, and the area
 * tables come from loadRanges, loadArrays and loadRangeAreas.
 */
package emo.fc.biff;

import com.java.IntHashtable;

import emo.book.model.ExternDataManager;
import emo.book.model.ObjectProperties;
import emo.book.model.SheetView;
import emo.book.model.SheetViewport;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ReferenceParser;
import emo.commonkit.link.ChainValue;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.doors.object.FormulaCommonError;
import emo.fc.para.FileUtil2;
import emo.ss.formula.FormulaUtil;
import emo.ss.model.data.FormulaRegion;
import emo.style.FormulaToken;
import emo.style.IntArrayList;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds mutable per-formula state (pos, out, outLen, tokenKinds, extraBytes), so one instance
 * encodes one formula at a time and its calls must not interleave.
 */
public class FormulaCompiler {

    /**
     * Array-constant value data from encodeArrayConstant, valid up to extraLen; compile appends it
     * after the tokens, and encodeCell and encodeCellRef write it as a second block.
     */
    private byte[] extraBytes;
    /**
     * True only while compile runs with array mode on; encoders then pick their alternate token
     * bytes, for example 0x24 instead of 0x44 for a single-cell reference.
     */
    private boolean arrayMode;
    /**
     * Data-table areas from loadArrays, nine ints each: first row, first column, last row, last
     * column, a kind value, then two row and column pairs that encodeTableRange passes to
     * writeGridRecord.
     */
    private int[][] sharedRanges;
    /**
     * Shared-array areas from loadRanges; findRange scans them from the last entry, so a later
     * area wins where two overlap.
     */
    private CellRange[] cellRanges;
    /**
     * Name lists keyed by a book value; nameIndex returns a name's position plus one within its
     * list.
     */
    private Hashtable<Integer, Vector<String>> nameTables;
    /**
     * Data-range regions from loadRangeAreas, indexed by ValueWrapper.getIndex in encodeDataRange;
     * a null slot means nothing is written for that index.
     */
    private ObjectProperties[] dataRanges;
    /**
     * Keyed by row * 1000 + column, so row 3, column 7 gives key 3007. emitValue stores -1 for a
     * cell written as a value-only formula, and encodeCellRef and encodeTableRange test the
     * anchor's key so the other cells of an area follow it.
     */
    private IntHashtable cellFlags;
    /**
     * When set, encodeRef and encodeArea write references that have a relative part as offsets
     * from baseRow and baseCol.
     */
    protected boolean relativeMode;
    /**
     * Offset of the current token in the input array. The same bytes are copied into buffer at
     * offset 0, so buffer.getLong(pos + 2) and value[pos + 2] read the same place.
     */
    private int pos;
    /**
     * Output token bytes; only the first outLen of them are valid.
     */
    private byte[] out;
    private int outLen;
    /**
     * Start offsets of the tokens in out, filled by scanTokens for findPosition.
     */
    private IntArrayList positions;
    /**
     * One entry per token in output order: output offset * 100 plus a kind. The last digit is 1
     * for references, 2 for functions and 3 for the rest, and 10 is added once compileRaw has used
     * the token as an argument; offset 12 with kind 2 gives 1202.
     */
    private int[] tokenKinds;
    /**
     * tokenCount is the number of tokenKinds entries filled so far; tokenTotal is the number of
     * input tokens, raised by insertBytes for each inserted name token.
     */
    private int tokenCount, tokenTotal;
    /**
     * Distinct ids met by encodeToken case 2, in first-seen order; an id's position in this list
     * is the number its token carries.
     */
    private IntArrayList refList;
    /**
     * Set by compileWithMode; chooses the offset from which encodeToken case 2 reads its id.
     */
    private boolean convertMode;
    /**
     * Set by encodeToken case 2 outside convert mode, from the int at pos + 2.
     */
    private int refIndex;
    /**
     * Origin subtracted from relative rows and columns when relativeMode is on.
     */
    protected int baseRow;
    protected int baseCol;
    /**
     * Used length of extraBytes.
     */
    protected int extraLen;
    /**
     * Names that addName added for the first time during this object's life, in order; created
     * with the first such name.
     */
    protected Vector<String> newNames;
    /**
     * Set by reference encoders when a reference does not fit; encodeCell and encodeCellRef then
     * write an error cell with code 23 instead of the formula.
     */
    protected boolean failed;
    /**
     * Set for hard failures (checkRangeOverflow result -2); the encodeFormula paths then return
     * false.
     */
    protected boolean hasError;
    /**
     * Operand-class patterns returned by tokenTypes and tokenTypesLight, one byte per argument.
     * Pattern 1 makes compileRaw subtract 32 from the argument's token byte and 3 add 32; 2 adds
     * 32 only to reference arguments of operators 200 to 214. The arrays are shared, so callers
     * must not change them.
     */
    private byte[] typesZero1 = new byte[]{0};
    private byte[] typesOne1 = new byte[]{1,};
    private byte[] typesOne2 = new byte[]{1, 1,};
    private byte[] typesOne3 = new byte[]{1, 1, 1,};
    private byte[] typesOne4 = new byte[]{1, 1, 1, 1,};
    private byte[] typesOne5 = new byte[]{1, 1, 1, 1, 1};
    private byte[] typesOne6 = new byte[]{1, 1, 1, 1, 1, 1,};
    private byte[] typesOne7 = new byte[]{1, 1, 1, 1, 1, 1, 1};
    private byte[] typesOne29 = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private byte[] typesOne30 = new byte[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private byte[] typesTwo1 = new byte[]{2,};
    private byte[] typesTwo2 = new byte[]{2, 2,};
    private byte[] typesTwo3 = new byte[]{2, 2, 2};
    private byte[] typesTwo4 = new byte[]{2, 2, 2, 2,};
    private byte[] typesTwo5 = new byte[]{2, 2, 2, 2, 2,};
    private byte[] typesTwo6 = new byte[]{2, 2, 2, 2, 2, 2};
    private byte[] typesTwo7 = new byte[]{2, 2, 2, 2, 2, 2, 2};
    private byte[] typesTwo30 = new byte[]{2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,};
    private byte[] typesOneTwo = new byte[]{1, 2,};
    private byte[] typesOneTwoTwo = new byte[]{1, 2, 2,};
    private byte[] typesOneTwoTwoTwo = new byte[]{1, 2, 2, 2,};
    private byte[] typesOneTwoOne = new byte[]{1, 2, 1,};
    private byte[] typesOneTwoFour = new byte[]{1, 2, 2, 2, 2,};
    private byte[] typesTwoOne29 = new byte[]{2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,};
    private byte[] typesTwoOne = new byte[]{2, 1};
    private byte[] typesTwoOneTwo = new byte[]{2, 1, 2};
    private byte[] typesTwoOneOneTwo = new byte[]{2, 1, 1, 2};
    private byte[] typesTwoOneOne = new byte[]{2, 1, 1,};
    private byte[] typesTwoThreeThree = new byte[]{2, 3, 3};
    private byte[] typesThree = new byte[]{3};
    private byte[] typesThreeThree = new byte[]{3, 3};
    private byte[] typesThree30 = new byte[]{3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3};
    private byte[] typesThreeThreeTwoTwo = new byte[]{3, 3, 2, 2};
    /**
     * Eight-byte cached result filled by encodeValue and written as the cell's value.
     */
    private byte[] valueBytes = new byte[8];
    /**
     * Last position handed out to a new case-2 id; -1 so the first id gets 0.
     */
    private int refCounter = -1;
    private Workbook workbook;
    private SheetView sheet;
    /**
     * Direct copy of the token bytes being compiled, read with getLong, getDouble and getInt at
     * pos-relative offsets; regrown when an input is longer than its capacity.
     */
    private ByteBuffer buffer;
    /**
     * Names indexed by addName; a name's position plus one is the index written into name tokens.
     */
    protected Vector<String> names;
    /**
     * Gives book indexes through getStyleIndex; disposed by release.
     */
    private StyleIndexTable refTable;

    /**
     * Starts with a 128-byte buffer and the workbook's current sheet; setSheet can change the
     * sheet later.
     */
    public FormulaCompiler(Workbook book, StyleIndexTable refTable) {
        workbook = book;
        sheet = book.getSheet();
        buffer = ByteBuffer.allocateDirect(128);
        names = new Vector<String>();
        this.refTable = refTable;
    }

    /**
     * Maps an internal error type to its BIFF error value.
     */
    protected static byte errorCode(int code) {
        // Codes 7 to 12 map to their own byte; every other code, including 13 from encodeToken,
        // gives 23, while errorCode(9) gives 42. The 0x1c 0x17 pair that several encoders write by
        // hand is exactly what encodeErrorToken produces for such a default code.
        switch (code) {
            case 7:
                return 15;
            case 8:
                return 7;
            case 9:
                return 42;
            case 10:
                return 0;
            case 11:
                return 29;
            case 12:
                return 36;
            default:
                return 23;
        }
    }

    /**
     * Returns the one-based position of name in the list for this book key, appending it when
     * absent. Key 0 is folded into 14849, the key encodeFunction and encodeNameError use, so both
     * share one list. For example, a new list given ACCRINT then ODDFYIELD returns 1 and 2, and
     * ACCRINT again returns 1.
     */
    private int nameIndex(int sheet, String name) {
        if (sheet == 0) {
            sheet = 14849;
        }
        if (nameTables == null) {
            nameTables = new Hashtable<Integer, Vector<String>>();
        }
        Vector<String> vector = nameTables.get(sheet);
        if (vector == null) {
            vector = new Vector<String>();
            nameTables.put(sheet, vector);
        }
        int idx = vector.indexOf(name, 0);
        if (idx > -1) {
            return ++idx;
        }
        vector.addElement(name);
        return vector.size();
    }

    /**
     * Returns the last area in cellRanges whose inclusive bounds hold the cell, skipping null
     * slots, or null when none does or loadRanges found none.
     */
    private CellRange findRange(int row, int col) {
        if (cellRanges == null) {
            return null;
        }
        for (int i = cellRanges.length - 1; i >= 0; i--) {
            CellRange range = cellRanges[i];
            if (range == null) {
                continue;
            }
            if (row >= range.getStartRow() && row <= range.getEndRow()
                    && col >= range.getStartColumn() && col <= range.getEndColumn()) {
                return range;
            }
        }
        return null;
    }

    /**
     * Parses the reference at the current token offset against the current sheet; encodeRef,
     * encodeArea and encodeExternRef read its rows, columns, flags and book from the result.
     */
    private FormulaToken readRef(final byte[] input) {
        return ReferenceParser.parseBytes(input, pos, sheet, 1);
    }

    /**
     * Opens a gap of the given size in front of the argument list of the
     * function currently being encoded and returns the gap's offset.
     */
    int insertBytes(byte type, int prefix, int nameExtra) {
        // scanTokens and findPosition locate where the operand that is type places from the end
        // starts (type is the argument count). The bytes from there move prefix places right, and
        // the caller fills the gap. positions is cleared first so only tokens now in out are
        // scanned. Example: two 5-byte references at 0 and 5, count 2, prefix 7: the gap is at 0
        // and outLen goes from 10 to 17.
        if (positions == null) {
            positions = new IntArrayList();
        } else {
            positions.clear();
        }
        scanTokens();
        int nameIndex = findPosition(type);

        byte[] localOut = out;
        int len = out.length;
        // nameExtra is the room the caller needs for the inserted token plus the bytes it appends
        // afterwards, such as 7 + 4 for a name token followed by a 4-byte call; when that does not
        // fit, the array grows by exactly nameExtra.
        if (outLen + nameExtra >= len) {
            int newLen = len + nameExtra;
            System.arraycopy(localOut, 0, out = new byte[newLen], 0, len);
            len = newLen;
        }
        localOut = out;
        // The length len - nameIndex - nameExtra keeps the moved block inside the array. After
        // growth, len - nameExtra is the old length; otherwise outLen + nameExtra < len ensures
        // that every used byte is still moved.
        System.arraycopy(localOut, nameIndex, localOut, nameIndex + prefix, len - nameIndex - nameExtra);
        outLen += prefix;
        // compile does not fill tokenKinds, so without an array there is no offset bookkeeping to
        // correct.
        if (this.tokenKinds == null) {
            return nameIndex;
        }
        int tempi = this.tokenKinds.length;
        int x = -1;
        // From the entry whose offset equals the gap start onward, offsets grow by prefix so they
        // still point at the moved tokens; the kind in the last two digits is kept.
        for (int i = 0; i < tempi; i++) {
            int temp = tokenKinds[i] / 100;
            if (temp == nameIndex) {
                x = i;
            }
            if (x >= 0) {
                tokenKinds[i] = (temp + prefix) * 100 + tokenKinds[i] % 100;
            }
        }
        // A slot is opened at x for the inserted token, growing the array by one if it has no
        // spare entry. Its value 20 has a kind part of at least 10, so compileRaw treats it as
        // already used and never picks it as an argument.
        if (x >= 0) {
            if (tempi < this.tokenTotal + 1) {
                int[] temp = tokenKinds;
                tokenKinds = new int[tempi + 1];
                System.arraycopy(temp, 0, tokenKinds, 0, x + 1);
                System.arraycopy(temp, x, tokenKinds, x + 1, tempi - x - 1);
            } else {
                int[] temp = tokenKinds;
                System.arraycopy(temp, x, temp, x + 1, tempi - x - 1);
            }
            tokenCount++;
            tokenTotal++;
            tokenKinds[x] = 20;
        }
        return nameIndex;
    }

    /**
     * Returns an existing name's one-based index before checking the argument, so only a new null
     * or empty name yields -1. The first new name also calls refTable.getStyleIndex(-1, workbook),
     * when newNames is created. With A and B present, addName(B) gives 2 and addName(C) gives 3.
     */
    int addName(String name) {
        int index = names.indexOf(name, 0);
        if (index > -1) {
            return ++index;
        }
        if (name == null || name.length() <= 0) {
            return -1;
        }
        names.addElement(name);
        if (newNames == null) {
            newNames = new Vector<String>();
            refTable.getStyleIndex(-1, workbook);
        }
        newNames.addElement(name);
        return names.size();
    }

    /**
     * Returns the live table, so later nameIndex calls show in it; null until the first nameIndex
     * call.
     */
    public Hashtable<Integer, Vector<String>> getNameTables() {
        return nameTables;
    }

    /**
     * Writes the high byte first: 65280 gives 0xFF then 0x00, which a little-endian reader takes
     * as 255.
     */
    void writeShortBe(int val, int pos, byte[] data) {
        data[pos] = (byte) (val >> 8);
        data[pos + 1] = (byte) val;
    }

    /**
     * Writes the low byte first: 0x1234 gives 0x34 then 0x12.
     */
    void writeShortLe(int val, int pos, byte[] data) {
        data[pos] = (byte) val;
        data[pos + 1] = (byte) (val >>> 8);
    }

    /**
     * Writes val as eight little-endian bytes at pos, lowest byte first.
     */
    void writeLong(long val, int pos, byte[] data) {
        for (int i = 0; i < 8; i++) {
            data[pos + i] = (byte) (val >>> 8 * i & 0xff);
        }
    }

    /**
     * Empties the case-2 id list so the next formula numbers its ids from 0 again.
     */
    public void reset() {
        if (refList != null) {
            refList.clear();
            refList = null;
        }
        refCounter = -1;
    }

    /**
     * Ids in the order encodeToken case 2 first met them; an id's index here is the number its
     * token carries. Null before any such token or after reset.
     */
    public int[] getRefIds() {
        if (refList != null) {
            return refList.toArray();
        }
        return null;
    }

    /**
     * Last value read by case 2 outside convert mode; reset leaves it unchanged.
     */
    public int getRefIndex() {
        return refIndex;
    }

    /**
     * Drops the pattern arrays, name tables and token scratch data, and disposes refTable.
     * encodeValue writes into valueBytes, which this sets to null, so encoding cannot follow a
     * release.
     */
    public void release() {
        extraBytes = null;
        sharedRanges = null;
        valueBytes = null;

        typesZero1 = null;
        typesOne1 = null;
        typesOne2 = null;
        typesOne3 = null;
        typesOne4 = null;
        typesOne5 = null;
        typesOne6 = null;
        typesOne7 = null;
        typesOne29 = null;
        typesOne30 = null;

        typesTwo1 = null;
        typesTwo2 = null;
        typesTwo3 = null;
        typesTwo4 = null;
        typesTwo5 = null;
        typesTwo6 = null;
        typesTwo7 = null;
        typesTwo30 = null;
        typesOneTwo = null;
        typesOneTwoTwo = null;
        typesOneTwoOne = null;
        typesOneTwoTwoTwo = null;
        typesOneTwoFour = null;
        typesTwoOne29 = null;
        typesTwoOne = null;
        typesTwoOneTwo = null;
        typesTwoOneOneTwo = null;
        typesTwoOneOne = null;
        typesTwoThreeThree = null;

        typesThree = null;
        typesThreeThree = null;
        typesThree30 = null;
        typesThreeThreeTwoTwo = null;

        if (names != null) {
            names.clear();
            names = null;
        }
        if (nameTables != null) {
            nameTables.clear();
            nameTables = null;
        }
        if (positions != null) {
            positions.clear();
            positions = null;
        }

        tokenKinds = null;

        if (refTable != null) {
            refTable.dispose();
            refTable = null;
        }
    }

    /**
     * Rebuilds cellRanges from the objects of column 213 of the record; when there are none,
     * cellRanges stays null and findRange finds nothing.
     */
    protected void loadRanges(DoorsRecord rec) {
        cellRanges = null;
        int count = rec.rowLength(213);
        if (count == 0) {
            return;
        }
        cellRanges = new CellRange[count];
        Object[] obj = rec.getObjects(213);
        for (int i = count - 1; i >= 0; i--) {
            cellRanges[i] = (CellRange) obj[i];
        }
    }

    void emitBoolean(RecordWriter writer, int row, int col, int idx, Boolean flag) {
        writer.writeBooleanRecord(row, col, idx, flag.booleanValue());
    }

    /**
     * The error object's type goes through errorCode before it is written.
     */
    void emitError(RecordWriter writer, int row, int col, int idx, Object val) {
        writer.writeErrorRecord(row, col, idx, errorCode(((FormulaCommonError) val).getErrorType()));
    }

    /**
     * Writes the cell as a formula whose only token is its cached value, so a formula that cannot
     * be compiled keeps its result. outLen is zeroed because most branches of encodeConstant
     * append at outLen. The cell is marked -1 in cellFlags even when nothing is written; when it
     * is an area's anchor, the later cells of that area see the mark and take this path too.
     */
    void emitValue(RecordWriter writer, int row, int col, int idx, byte[] head, int flag, Object value) {
        outLen = 0;
        byte[] ta = head;
        encodeConstant(ta, value);
        if (cellFlags != null) {
            cellFlags.put(row * 1000 + col, -1);
        }
        int tempLen = outLen;
        // encodeConstant writes nothing for values other than numbers, text, errors, booleans and
        // SheetViewport, and then no record is written.
        if (tempLen == 0) {
            return;
        }
        byte[] cloud = new byte[tempLen];
        System.arraycopy(out, 0, cloud, 0, tempLen);
        writer.writeBinaryRecord(row, col, idx, ta, flag, cloud);
        // Bytes 0, 6 and 7 of head equal 0, -1, -1 only for text in encodeValue, and a text result
        // needs a following string record.
        if (ta[0] == 0 && ta[6] == -1 && ta[7] == -1) {
            String text = value.toString();
            writer.writeStringRecord(text, FileUtil2.containsNonAscii(text) ? 1 : 0);
        }
    }

    /**
     * Null text writes nothing; the flag is 1 when the text has any non-ASCII character.
     */
    void emitString(RecordWriter writer, String text) {
        if (text == null) {
            return;
        }
        writer.writeStringRecord(text, FileUtil2.containsNonAscii(text) ? 1 : 0);
    }

    protected void setSheet(SheetView sheet) {
        this.sheet = sheet;
    }

    /**
     * Fills valueBytes with the cached result; a number is stored as its IEEE double bits,
     * little-endian. Any other value starts as zeros with bytes 6 and 7 at -1. Byte 0 then gives
     * the kind (0 text, 1 boolean, 2 error) and byte 2 holds the boolean or error code, so true
     * gives 1,0,1,0,0,0,-1,-1.
     */
    void encodeValue(Object value) {
        if (value instanceof Number) {
            double temp = ((Number) value).doubleValue();
            long v = Double.doubleToLongBits(temp);
            for (int i = 0; i < 8; i++) {
                valueBytes[i] = (byte) (v >>> i * 8);
            }
        } else {
            valueBytes[0] = 0;
            valueBytes[1] = 0;
            valueBytes[2] = 0;
            valueBytes[3] = 0;
            valueBytes[4] = 0;
            valueBytes[5] = 0;
            valueBytes[6] = -1;
            valueBytes[7] = -1;
            if (value instanceof String || value instanceof ChainValue) {
                // text keeps the string marker set above
            } else if (value instanceof Boolean) {
                valueBytes[0] = 1;
                if (((Boolean) value).booleanValue()) {
                    valueBytes[2] = 1;
                }
            } else if (value instanceof SheetViewport) {
                valueBytes[0] = 2;
                valueBytes[2] = (byte) 29;
            } else if (value instanceof FormulaCommonError) {
                valueBytes[0] = 2;
                int nb = ((FormulaCommonError) value).getErrorType();
                valueBytes[2] = errorCode(nb);
            } else {
                valueBytes[6] = 0;
                valueBytes[7] = 0;
            }
        }
    }

    /**
     * Encodes a name with a book reference as a 7-byte token: 89, book index, name index and 0.
     * When the external data manager maps the int id at pos + 4, the name is indexed in nameTables
     * under ext[0]; otherwise it goes into names through findRangeName.
     */
    void encodeRangeName(final byte[] input) {
        // buffer holds the same bytes as input, and a ByteBuffer reads big-endian by default, so
        // this is the big-endian int at pos + 4.
        int nameId = buffer.getInt(pos + 4);
        ExternDataManager mgr = workbook.getExternDataManager();
        int[] ext = mgr == null ? null : mgr.getLinkedIndexes(nameId); // choice: the reference entry {book, first sheet, last sheet} (ExternalRefTable.getRefRange); ext[0] is the book, 0 the own book as nameIndex treats it, the FormulaEncoder reader twin reads it so
        int refId;
        int localId;
        if (ext != null) {
            String rangeName = workbook.getRangeName(readShort(pos + 2, input));
            localId = nameIndex(ext[0], rangeName);
            refId = refTable.getStyleIndex(nameId, workbook);
        } else {
            refId = refTable.getStyleIndex(nameId, workbook);
            localId = findRangeName(readShort(pos + 2, input));
        }
        // Only findRangeName can return -1; the name is then written as the two bytes 0x1c 0x17.
        if (localId == -1) {
            out[outLen++] = 0x1c;
            out[outLen++] = 0x17;
            return;
        }
        out[outLen++] = 89;
        writeShort(refId);
        writeShort(localId);
        writeShort(0);
    }

    /**
     * Appends the token for a cached value, choosing by valueType's class and by the marker in the
     * value bytes. A number copies value's eight bytes after token 31 and sets outLen to 9
     * outright, so it expects outLen to be 0; the other branches append at outLen.
     */
    void encodeConstant(byte[] value, Object valueType) {
        int newLen;
        // Ten bytes cover the largest fixed-size token here, the 9-byte number.
        if (out == null || out.length < 10) {
            out = new byte[10];
        }
        if (valueType instanceof Number) {
            out[0] = 31;
            System.arraycopy(value, 0, out, 1, 8);
            newLen = 9;
        } else if (value[0] == 0 && value[6] == -1 && value[7] == -1) {
            String string = valueType.toString();
            boolean non = FileUtil2.containsNonAscii(string);
            int len = string.length();
            // Text needs 3 header bytes plus one byte per character, or two per character when any
            // is non-ASCII; "ab" needs 5 bytes and a two-character non-ASCII text 7.
            int length = 3 + (non ? len * 2 : len);
            outLen = length;
            if (out.length < length) {
                out = new byte[length];
            }
            outLen = 0;
            out[outLen++] = 23;
            // Non-ASCII text is written as UTF-16 little-endian units with flag 1; the length byte
            // holds the character count.
            if (non) {
                out[outLen++] = (byte) len;
                out[outLen++] = 1;
                for (int i = 0; i < len; i++) {
                    writeShort(string.charAt(i));
                }
            } else {
                // ASCII text is written with flag 0, and the length byte takes the length of
                // getBytes' result.
                byte[] buf = string.getBytes();
                len = buf.length;
                out[outLen++] = (byte) len;
                out[outLen++] = 0;
                System.arraycopy(buf, 0, out, outLen, len);
                outLen += len;
            }
            return;
        } else if (valueType instanceof FormulaCommonError) {
            int nb = ((FormulaCommonError) valueType).getErrorType();
            encodeErrorToken(nb);
            return;
        } else if (valueType instanceof Boolean) {
            out[outLen++] = 29;
            out[outLen++] = (byte) (((Boolean) valueType).booleanValue() ? 1 : 0);
            return;
        } else {
            // A SheetViewport value is written as 28, 29, and the value bytes are changed to the
            // form encodeValue gives errors, with code 29.
            if (valueType instanceof SheetViewport) {
                value[0] = 2;
                value[2] = (byte) 29;
                out[outLen++] = 28;
                out[outLen++] = (byte) 29;
            }
            return;
        }

        outLen = newLen;
    }

    /**
     * Writes a cell of a data range by copying the region's formula to this cell and encoding the
     * copy as a plain formula. It returns true with nothing written when there are no regions, the
     * index is out of range or the slot is empty.
     */
    boolean encodeDataRange(int row, int col, ValueWrapper value, RecordWriter writer, int idx) {
        if (dataRanges == null) {
            return true;
        }
        int index = value.getIndex();
        if (index >= dataRanges.length || index < 0) {
            return true;
        }
        ObjectProperties refObj = dataRanges[index];
        if (refObj == null) {
            return true;
        }
        // The shifts passed to copyFormulaTokens are row minus getWidth and col minus getHeight: a
        // cell (6, 5) with values 4 and 2 gives 2 and 3.
        int rowOffset = refObj.getWidth();
        int colOffset = col - refObj.getHeight();
        SheetView sourceSheet = refObj.getStyle();
        ValueWrapper valueWrapper = FormulaUtil.copyFormulaTokens(refObj.getShape(), colOffset, row - rowOffset, sourceSheet, row, col, true);
        // Flag 16384 and the cached value are carried to the copy because encodeCell reads both
        // from it.
        if (value.getFlag(16384)) {
            valueWrapper.setFlag(true, 16384);
        }

        valueWrapper.setValue(value.getValue());
        // The copy gets its name info here because encodeFormula skips that step for type 1.
        FormulaUtil.updateFormulaNameInfo(valueWrapper, workbook); // choice: the written (ValueWrapper, Workbook) form, as first-commit RangeShiftOperation:557
        return encodeCell(valueWrapper, writer, row, col, idx);
    }

    /**
     * Appends the output for the input token at pos and returns false only when a reference
     * encoder fails. Codes without a case go to encodeFunction, which writes nothing for codes it
     * does not know either.
     */
    boolean encodeToken(int code, byte[] value) {
        int temp;
        switch (code) {
            case 0:
            // Code 0 holds a long and code 1 a double at pos + 2; both become token 31 and an
            // 8-byte double, so a stored 5 becomes 5.0.
            case 1: {
                out[outLen++] = 31;
                long v = Double.doubleToLongBits(code == 0 ? buffer.getLong(pos + 2) : buffer.getDouble(pos + 2));
                // outLen++ passes the start and steps one; the += 7 that follows completes the
                // eight bytes.
                writeLong(v, outLen++, out);
                outLen += 7;
                return true;
            }
            case 2: {
                // A 6-byte token: 24, 29, the id's position in refList and 0. Ids 70, 90, 70 in
                // turn get 0, 1, 0.
                out[outLen++] = 24;
                out[outLen++] = 29;
                if (refList == null) {
                    refList = new IntArrayList();
                }
                // In convert mode the id sits at pos + 2; otherwise pos + 2 holds refIndex and the
                // id follows at pos + 6.
                if (convertMode) {
                    temp = buffer.getInt(pos + 2);
                } else {
                    refIndex = buffer.getInt(pos + 2);
                    temp = buffer.getInt(pos + 6);
                }
                // This local pos shadows the field, so the token offset itself is not changed
                // here.
                int pos = refList.indexOf(temp);
                if (pos == -1) {
                    pos = refCounter + 1;
                    refCounter = pos;
                    refList.add(temp);
                }
                writeShort(pos);
                writeShort(0);
                return true;
            }
            case 3:
                return encodeRef(value);
            case 4:
                return encodeArea(value);
            case 5:
            case 6:
                // Code 6 writes 1 and code 5 writes 0 after byte 29.
                out[outLen++] = 29;
                out[outLen++] = (byte) (code == 6 ? 1 : 0);
                return true;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // Code 13 has no entry of its own in errorCode and is written with 23.
                encodeErrorToken(code);
                return true;
            case 15:
                encodeRangeName(value);
                return true;
            case 16:
                encodeArrayConstant(value);
                return true;
            case 17:
                return encodeNameToken(value);
            case 18:
                return encodeExternRef(value);
            case 107:
                // Code 107 writes a 5-byte name token: 0x23 in array mode or 0x43, then the name
                // index and 0; a null or empty name gives the 0x1c 0x17 pair.
                temp = findRangeName(readShort(pos + 2, value));
                if (temp == -1) {
                    out[outLen++] = 0x1c;
                    out[outLen++] = 0x17;
                    return true;
                }
                out[outLen++] = (byte) (arrayMode ? 0x23 : 0x43);
                writeShort(temp);
                writeShort(0);
                return true;
            case 109: {
                // string literal
                int len = sheet.decodeValue(value, pos);
                // The token's length comes from decodeValue, and the text occupies its bytes from
                // pos + 4 for len - 4 bytes.
                String text = workbook.getParent().decodeRange(value, pos + 4, len - 4);
                out[outLen++] = 23;
                if (FileUtil2.containsNonAscii(text)) {
                    int tlen = text.length();
                    // The string token has a two-byte header (length, flag), as in encodeConstant.
                    out[outLen++] = (byte) tlen;
                    out[outLen++] = 1;
                    for (int i = 0; i < tlen; i++) {
                        writeShort(text.charAt(i));
                    }
                    return true;
                }
                // ASCII text is copied byte for byte from getBytes with flag 0.
                byte[] buf = text.getBytes();
                int tlen = buf.length;
                out[outLen++] = (byte) tlen;
                out[outLen++] = 0;
                System.arraycopy(buf, 0, out, outLen, tlen);
                outLen += tlen;
                return true;
            }
            case 110:
                encodeFunctionCall(value);
                return true;
            case 118:
                // Codes 118, 200 to 217 and 255 are single-byte tokens with no bytes of their own
                // beyond the code.
                out[outLen++] = 22;
                return true;
            case 200:
                out[outLen++] = 3;
                return true;
            case 201:
                out[outLen++] = 4;
                return true;
            case 202:
                out[outLen++] = 5;
                return true;
            case 203:
                out[outLen++] = 6;
                return true;
            case 204:
                out[outLen++] = 7;
                return true;
            case 205:
                out[outLen++] = 9;
                return true;
            case 206:
                out[outLen++] = 10;
                return true;
            case 207:
                out[outLen++] = 11;
                return true;
            case 208:
                out[outLen++] = 12;
                return true;
            case 209:
                out[outLen++] = 13;
                return true;
            case 210:
                out[outLen++] = 14;
                return true;
            case 211:
                out[outLen++] = 15;
                return true;
            case 212:
                out[outLen++] = 8;
                return true;
            case 213:
                out[outLen++] = 20;
                return true;
            case 214:
                out[outLen++] = 17;
                return true;
            case 215:
                out[outLen++] = 21;
                return true;
            case 216:
                out[outLen++] = 18;
                return true;
            case 217:
                out[outLen++] = 19;
                return true;
            case 255:
                out[outLen++] = 16;
                return true;
            // functions written as external names
            case 300:
            case 301:
            case 302:
            case 303:
            case 304:
            case 305:
            case 306:
            case 307:
            case 308:
            case 311:
            case 312:
            case 313:
            case 314:
            case 315:
            case 317:
            case 318:
            case 322:
            case 324:
            case 329:
            case 330:
            case 333:
            case 336:
            case 337:
            case 339:
            case 340:
            case 341:
            case 342:
            case 343:
            case 344:
            case 345:
            case 346:
            case 347:
            case 348:
            case 349:
            case 350:
            case 351:
            case 352:
            case 385:
            case 386:
            case 390:
            case 397:
            case 398:
            case 400:
            case 401:
            case 402:
            case 403:
            case 437:
            case 439:
            case 441:
            case 449:
            case 450:
            case 455:
            case 458:
            case 463:
            case 468:
            case 480:
            case 481:
            case 482:
            case 483:
            case 484:
            case 485:
            case 486:
            case 487:
            case 488:
            case 489:
            case 490:
            case 491:
            case 492:
            case 493:
            case 616:
            case 710:
            case 724:
            case 728:
            case 729:
            case 730:
            case 740:
            case 741:
            case 742:
            case 743:
            case 744:
            case 745:
            case 746:
            case 747:
            case 748:
            case 749:
            case 750:
            case 751:
            case 752:
            case 753:
            case 754:
            case 755:
            case 756:
            case 757:
            case 758:
            case 759:
            case 760:
            case 761:
            case 762:
            case 763:
            case 764:
            case 765:
            case 766:
            case 767:
            case 768:
            case 769:
            case 770:
            case 771:
            case 772:
            case 773:
            case 774:
            case 775:
            case 776:
            case 777:
            case 778:
            case 796:
            case 797:
            case 798:
            case 800:
                encodeNameError(code, value);
                return true;
            default:
                // Everything else is treated as a function code.
                encodeFunction(code, value);
                return true;
        }
    }

    /**
     * Dispatches on the formula type of the cell: 0 plain formula, 1 data range member, 2 array
     * formula, 3 table member. It returns false only when a plain or array formula reports a hard
     * error. Types 1 and 3 always report true.
     */
    boolean encodeFormula(ValueWrapper fw, RecordWriter writer, int row, int col, int ixGuy) {
        int style = fw.getFormulaType();
        // Per-formula state is reset before dispatch so extraBytes, extraLen and hasError from the
        // previous cell do not leak into this one.
        extraLen = 0;
        outLen = 0;
        extraBytes = null;
        hasError = false;
        // Type 1 is skipped here because encodeDataRange updates its copied formula instead of fw.
        if (style != 1) {
            FormulaUtil.updateFormulaNameInfo(fw, workbook); // choice: the written (ValueWrapper, Workbook) form, as first-commit RangeShiftOperation:557
        }
        switch (style) {
            case 0:
                return encodeCell(fw, writer, row, col, ixGuy);
            case 1:
                encodeDataRange(row, col, fw, writer, ixGuy);
                break;
            case 2:
                return encodeCellRef(fw, writer, row, col, ixGuy);
            case 3:
                encodeTableRange(fw, writer, row, col, ixGuy);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Encodes a token stream without compileRaw's operand-class pass. It returns the bytes with
     * any array-constant data appended after them, or null for null input or a failing token.
     */
    public byte[] compile(byte[] data, boolean arrayMode) {
        if (data == null) {
            return null;
        }
        this.arrayMode = arrayMode;
        extraBytes = null;
        extraLen = 0;
        int len = data.length;
        // out is at least twice the input length; apart from insertBytes and encodeConstant, the
        // encoders append to it without resizing.
        int temp = out == null ? 0 : out.length;
        if (temp < len * 2) {
            out = new byte[len * 2];
        }
        outLen = 0;
        // The input is copied into the direct buffer at offset 0 so that encoders read numbers at
        // the same pos-based offsets as in data.
        if (buffer.capacity() < len) {
            buffer = ByteBuffer.allocateDirect(len);
        }
        ((Buffer) buffer).position(0);
        buffer.put(data, 0, len);
        // Tokens start at offset 3; each is read as a short code, and its length comes from
        // decodeValue.
        pos = 3;
        hasError = false;
        while (pos < len) {
            temp = sheet.readShort(data, pos);
            boolean ok = encodeToken(temp, data);
            // Any false from encodeToken ends the whole compile with null; hasError or failed then
            // tells which kind of failure it was.
            if (!ok) {
                return null;
            }
            pos += sheet.decodeValue(data, pos);
        }
        this.arrayMode = false;
        // extraBytes is placed straight after the tokens: 20 token bytes and 30 value bytes give a
        // 50-byte result.
        if (extraLen > 0) {
            int localLen = outLen;
            byte[] le = new byte[localLen + extraLen];
            System.arraycopy(out, 0, le, 0, localLen);
            System.arraycopy(extraBytes, 0, le, outLen, extraLen);
            return le;
        }
        int localLen = outLen;
        byte[] localOut = new byte[localLen];
        System.arraycopy(out, 0, localOut, 0, localLen);
        return localOut;
    }

    /**
     * Records the start offset of every token written so far.
     */
    void scanTokens() {
        // Walks out from 0 by each token's size, so every byte up to outLen must belong to a
        // complete token. Bytes 64 to 95 are first reduced by 32 and 96 to 127 by 64, so the
        // variants of a token share one size: 0x44, 0x24 and 0x64 all become 36, a 5-byte token.
        int i = 0;
        while (i < outLen) {
            positions.append(i);
            int token = out[i];
            if (token >= 64) {
                if (token < 96) {
                    token -= (byte) 32;
                } else if (token < 128) {
                    token -= (byte) 64;
                }
            }
            switch (token) {
                case 24:
                    // The six-byte name token of encodeToken case 2: 24, 29 and two shorts.
                    i += 6;
                    break;
                case 25:
                case 34:
                    i += 4;
                    break;
                case 28:
                case 29:
                    i += 2;
                    break;
                // A text token is 3 header bytes plus its characters, doubled when the flag byte
                // is not 0: length 4 with flag 1 takes 11 bytes.
                case 23: {
                    int len2 = out[i + 1] & 0xff;
                    if (out[i + 2] != 0) {
                        len2 *= 2;
                    }
                    len2 += 3;
                    i += len2;
                    break;
                }
                case 31:
                case 37:
                case 43:
                case 45:
                    i += 9;
                    break;
                case 32:
                    i += 8;
                    break;
                case 33:
                case 41:
                case 46:
                case 47:
                    i += 3;
                    break;
                case 35:
                case 36:
                case 42:
                case 44:
                    i += 5;
                    break;
                case 38:
                case 39:
                case 40:
                case 57:
                case 58:
                case 60:
                    i += 7;
                    break;
                case 59:
                case 61:
                    i += 11;
                    break;
                // Operators and anything unlisted take one byte.
                default:
                    i++;
                    break;
            }
        }
    }

    /**
     * encode function token
     * @param code int.
     * @param value byte[].
     */
    void encodeFunction(int code, final byte[] value) {
        // Maps a function code to the id written after the call byte; fixedArgs chooses between
        // the two call forms. Codes without a case return with nothing written, and code 525 keeps
        // the starting id 7. integer is the book key that nameIndex shares with encodeNameError.
        Integer integer = 14849;
        int id = 7;
        // fixed-argument functions get 65, the others 66 (34 in array mode) with an argument count
        boolean fixedArgs = false;
        switch (code) {
            case 309:
                id = 247;
                break;
            case 310:
                id = 144;
                break;
            case 316:
                id = 57;
                break;
            case 319:
                id = 167;
                break;
            case 320:
                id = 62;
                break;
            case 321:
                id = 350;
                fixedArgs = true;
                break;
            case 323:
                id = 61;
                fixedArgs = true;
                break;
            case 325:
                id = 58;
                break;
            case 326:
                id = 11;
                break;
            case 327:
                id = 59;
                break;
            case 328:
                id = 168;
                break;
            case 331:
                id = 56;
                break;
            case 332:
                id = 60;
                break;
            case 334:
                id = 142;
                fixedArgs = true;
                break;
            case 335:
                id = 143;
                fixedArgs = true;
                break;
            case 338:
                id = 222;
                break;
            // Codes 353 to 355 become calls by name. A 7-byte name token (57, book index from
            // getStyleIndex(-265), name index, 0) is inserted before the arguments, and 66, the
            // count plus one and id 255 follow. The count comes from the token's last byte, not
            // from pos + 2. insertBytes gets 7 for the gap and 11 for the gap plus these four
            // trailing bytes.
            case 353: {
                byte argc = (byte) (value[pos + sheet.decodeValue(value, pos) - 1] & 0xff);
                int start = insertBytes(argc, 7, 11);
                out[start] = 57;
                writeShortLe(refTable.getStyleIndex(-265, workbook), start + 1, out);
                writeShortLe(nameIndex(integer.intValue(), "ACCRINT"), start + 3, out);
                writeShortLe(0, start + 5, out);
                out[outLen++] = 66;
                out[outLen++] = (byte) (argc + 1);
                writeShort(255);
                return;
            }
            case 354: {
                byte argc = (byte) (value[pos + sheet.decodeValue(value, pos) - 1] & 0xff);
                int start = insertBytes(argc, 7, 11);
                out[start] = 57;
                writeShortLe(refTable.getStyleIndex(-265, workbook), start + 1, out);
                writeShortLe(nameIndex(integer.intValue(), "ODDFYIELD"), start + 3, out);
                writeShortLe(0, start + 5, out);
                out[outLen++] = 66;
                out[outLen++] = (byte) (argc + 1);
                writeShort(255);
                return;
            }
            case 355: {
                byte argc = (byte) (value[pos + sheet.decodeValue(value, pos) - 1] & 0xff);
                int start = insertBytes(argc, 7, 11);
                out[start] = 57;
                writeShortLe(refTable.getStyleIndex(-265, workbook), start + 1, out);
                writeShortLe(nameIndex(integer.intValue(), "ODDFPRICE"), start + 3, out);
                writeShortLe(0, start + 5, out);
                out[outLen++] = 66;
                out[outLen++] = (byte) (argc + 1);
                writeShort(255);
                return;
            }
            case 380:
                id = 65;
                fixedArgs = true;
                break;
            case 381:
                id = 351;
                break;
            case 382:
                id = 140;
                fixedArgs = true;
                break;
            case 383:
                id = 67;
                fixedArgs = true;
                break;
            case 384:
                id = 220;
                break;
            case 387:
                id = 71;
                fixedArgs = true;
                break;
            case 388:
                id = 72;
                fixedArgs = true;
                break;
            case 389:
                id = 68;
                fixedArgs = true;
                break;
            case 391:
                id = 74;
                fixedArgs = true;
                break;
            case 392:
                id = 73;
                fixedArgs = true;
                break;
            case 393:
                id = 66;
                fixedArgs = true;
                break;
            case 394:
                id = 141;
                fixedArgs = true;
                break;
            case 395:
                id = 221;
                fixedArgs = true;
                break;
            case 396:
                id = 70;
                break;
            case 399:
                id = 69;
                fixedArgs = true;
                break;
            case 420:
                id = 24;
                fixedArgs = true;
                break;
            case 421:
                id = 99;
                fixedArgs = true;
                break;
            case 422:
                id = 233;
                fixedArgs = true;
                break;
            case 423:
                id = 98;
                fixedArgs = true;
                break;
            case 424:
                id = 232;
                fixedArgs = true;
                break;
            case 425:
                id = 18;
                fixedArgs = true;
                break;
            case 426:
                id = 97;
                fixedArgs = true;
                break;
            case 427:
                id = 234;
                fixedArgs = true;
                break;
            case 428:
                id = 288;
                fixedArgs = true;
                break;
            case 429:
                id = 276;
                fixedArgs = true;
                break;
            case 430:
                id = 16;
                fixedArgs = true;
                break;
            case 431:
                id = 230;
                fixedArgs = true;
                break;
            case 432:
                id = 346;
                fixedArgs = true;
                break;
            case 433:
                id = 343;
                fixedArgs = true;
                break;
            case 434:
                id = 279;
                fixedArgs = true;
                break;
            case 435:
                id = 21;
                fixedArgs = true;
                break;
            case 436:
                id = 184;
                fixedArgs = true;
                break;
            case 438:
                id = 285;
                fixedArgs = true;
                break;
            case 440:
                id = 25;
                fixedArgs = true;
                break;
            case 442:
                id = 22;
                fixedArgs = true;
                break;
            case 443:
                id = 109;
                break;
            case 444:
                id = 23;
                fixedArgs = true;
                break;
            case 445:
                id = 163;
                fixedArgs = true;
                break;
            case 446:
                id = 164;
                fixedArgs = true;
                break;
            case 447:
                id = 165;
                fixedArgs = true;
                break;
            case 448:
                id = 39;
                fixedArgs = true;
                break;
            case 451:
                id = 298;
                fixedArgs = true;
                break;
            case 452:
                id = 19;
                fixedArgs = true;
                break;
            case 453:
                id = 337;
                fixedArgs = true;
                break;
            case 454:
                id = 183;
                break;
            case 456:
                id = 342;
                fixedArgs = true;
                break;
            case 457:
                id = 63;
                fixedArgs = true;
                break;
            case 459:
                id = 354;
                break;
            case 460:
                id = 27;
                fixedArgs = true;
                break;
            case 461:
                id = 213;
                fixedArgs = true;
                break;
            case 462:
                id = 212;
                fixedArgs = true;
                break;
            case 464:
                id = 26;
                fixedArgs = true;
                break;
            case 465:
                id = 15;
                fixedArgs = true;
                break;
            case 466:
                id = 229;
                fixedArgs = true;
                break;
            case 467:
                id = 20;
                fixedArgs = true;
                break;
            case 469:
                id = 344;
                break;
            case 470:
                id = 4;
                break;
            case 471:
                id = 345;
                break;
            case 472:
                id = 228;
                break;
            case 473:
                id = 321;
                break;
            case 474:
                id = 304;
                fixedArgs = true;
                break;
            case 475:
                id = 305;
                fixedArgs = true;
                break;
            case 476:
                id = 303;
                fixedArgs = true;
                break;
            case 477:
                id = 17;
                fixedArgs = true;
                break;
            case 478:
                id = 231;
                fixedArgs = true;
                break;
            case 479:
                id = 197;
                break;
            case 500:
                id = 269;
                break;
            case 501:
                id = 5;
                break;
            case 502:
                id = 361;
                break;
            case 503:
                id = 273;
                fixedArgs = true;
                break;
            case 504:
                id = 277;
                fixedArgs = true;
                break;
            case 505:
                id = 307;
                fixedArgs = true;
                break;
            case 506:
                id = 0;
                break;
            case 507:
                id = 169;
                break;
            case 508:
                id = 308;
                fixedArgs = true;
                break;
            case 509:
                id = 278;
                fixedArgs = true;
                break;
            case 510:
                id = 318;
                break;
            case 511:
                id = 280;
                fixedArgs = true;
                break;
            case 512:
                id = 283;
                fixedArgs = true;
                break;
            case 513:
                id = 284;
                fixedArgs = true;
                break;
            case 514:
                id = 309;
                fixedArgs = true;
                break;
            case 515:
                id = 271;
                fixedArgs = true;
                break;
            case 516:
                id = 319;
                break;
            case 517:
                id = 52;
                break;
            case 518:
                id = 320;
                break;
            case 519:
                id = 289;
                fixedArgs = true;
                break;
            case 520:
                id = 311;
                fixedArgs = true;
                break;
            case 521:
                id = 322;
                break;
            case 522:
                id = 325;
                fixedArgs = true;
                break;
            case 523:
                id = 291;
                fixedArgs = true;
                break;
            case 524:
                id = 290;
                fixedArgs = true;
                break;
            case 525:
                break;
            case 526:
                id = 362;
                break;
            case 527:
                id = 227;
                break;
            case 528:
                id = 6;
                break;
            case 529:
                id = 363;
                break;
            case 530:
                id = 330;
                break;
            case 531:
                id = 292;
                fixedArgs = true;
                break;
            case 532:
                id = 293;
                fixedArgs = true;
                break;
            case 533:
                id = 296;
                fixedArgs = true;
                break;
            case 534:
                id = 294;
                fixedArgs = true;
                break;
            case 535:
                id = 312;
                fixedArgs = true;
                break;
            case 536:
                id = 328;
                fixedArgs = true;
                break;
            case 537:
                id = 299;
                fixedArgs = true;
                break;
            case 538:
                id = 300;
                fixedArgs = true;
                break;
            case 539:
                id = 317;
                break;
            case 540:
                id = 327;
                fixedArgs = true;
                break;
            case 541:
                id = 216;
                break;
            case 542:
                id = 313;
                fixedArgs = true;
                break;
            case 543:
                id = 323;
                break;
            case 544:
                id = 315;
                fixedArgs = true;
                break;
            case 545:
                id = 326;
                fixedArgs = true;
                break;
            case 546:
                id = 297;
                fixedArgs = true;
                break;
            case 547:
                id = 12;
                break;
            case 548:
                id = 366;
                break;
            case 549:
                id = 193;
                break;
            case 550:
                id = 364;
                break;
            case 551:
                id = 314;
                fixedArgs = true;
                break;
            case 552:
                id = 50;
                break;
            case 553:
                id = 331;
                fixedArgs = true;
                break;
            case 554:
                id = 46;
                break;
            case 555:
                id = 367;
                break;
            case 556:
                id = 194;
                break;
            case 557:
                id = 365;
                break;
            case 558:
                id = 302;
                fixedArgs = true;
                break;
            case 559:
                id = 272;
                break;
            case 560:
                id = 274;
                fixedArgs = true;
                break;
            case 561:
                id = 306;
                fixedArgs = true;
                break;
            case 562:
                id = 282;
                fixedArgs = true;
                break;
            case 563:
                id = 281;
                fixedArgs = true;
                break;
            case 564:
                id = 310;
                fixedArgs = true;
                break;
            case 565:
                id = 286;
                fixedArgs = true;
                break;
            case 566:
                id = 295;
                fixedArgs = true;
                break;
            case 567:
                id = 51;
                break;
            case 568:
                id = 252;
                fixedArgs = true;
                break;
            case 569:
                id = 316;
                fixedArgs = true;
                break;
            case 570:
                id = 324;
                break;
            case 571:
                id = 332;
                fixedArgs = true;
                break;
            case 572:
                id = 275;
                fixedArgs = true;
                break;
            case 573:
                id = 270;
                break;
            case 574:
                id = 301;
                fixedArgs = true;
                break;
            case 575:
                id = 287;
                fixedArgs = true;
                break;
            case 576:
                id = 329;
                break;
            case 577:
                id = 49;
                break;
            case 600:
                id = 219;
                break;
            case 601:
                id = 75;
                fixedArgs = true;
                break;
            case 602:
                id = 100;
                break;
            case 603:
                id = 9;
                break;
            case 604:
                id = 77;
                fixedArgs = true;
                break;
            case 605:
                id = 101;
                break;
            case 606:
                id = 359;
                break;
            case 607:
                id = 29;
                break;
            case 608:
                id = 28;
                break;
            case 609:
                id = 64;
                break;
            case 610:
                id = 78;
                break;
            case 611:
                id = 8;
                break;
            case 612:
                id = 76;
                fixedArgs = true;
                break;
            case 613:
                id = 102;
                break;
            case 614:
                id = 148;
                break;
            case 615:
                id = 83;
                fixedArgs = true;
                break;
            case 630:
                id = 42;
                fixedArgs = true;
                break;
            case 631:
                id = 40;
                fixedArgs = true;
                break;
            case 632:
                id = 199;
                fixedArgs = true;
                break;
            case 633:
                id = 235;
                fixedArgs = true;
                break;
            case 634:
                id = 44;
                fixedArgs = true;
                break;
            case 635:
                id = 43;
                fixedArgs = true;
                break;
            case 636:
                id = 189;
                fixedArgs = true;
                break;
            case 637:
                id = 45;
                fixedArgs = true;
                break;
            case 638:
                id = 195;
                fixedArgs = true;
                break;
            case 639:
                id = 41;
                fixedArgs = true;
                break;
            case 640:
                id = 47;
                fixedArgs = true;
                break;
            case 641:
                id = 196;
                fixedArgs = true;
                break;
            case 642:
                id = 358;
                break;
            case 660:
                id = 214;
                fixedArgs = true;
                break;
            case 661:
                id = 111;
                fixedArgs = true;
                break;
            case 662:
                id = 162;
                fixedArgs = true;
                break;
            case 663:
                id = 121;
                fixedArgs = true;
                break;
            case 664:
                id = 336;
                break;
            case 665:
                id = 204;
                break;
            case 666:
                id = 117;
                fixedArgs = true;
                break;
            case 667:
                id = 124;
                break;
            case 668:
                id = 205;
                break;
            case 669:
                id = 14;
                break;
            case 670:
                id = 215;
                fixedArgs = true;
                break;
            case 671:
                id = 115;
                break;
            case 672:
                id = 208;
                break;
            case 673:
                id = 32;
                fixedArgs = true;
                break;
            case 674:
                id = 211;
                fixedArgs = true;
                break;
            case 675:
                id = 112;
                fixedArgs = true;
                break;
            case 676:
                id = 31;
                fixedArgs = true;
                break;
            case 677:
                id = 210;
                fixedArgs = true;
                break;
            case 678:
                id = 114;
                fixedArgs = true;
                break;
            case 679:
                id = 119;
                fixedArgs = true;
                break;
            case 680:
                id = 207;
                fixedArgs = true;
                break;
            case 681:
                id = 30;
                fixedArgs = true;
                break;
            case 682:
                id = 116;
                break;
            case 683:
                id = 209;
                break;
            case 684:
                id = 82;
                break;
            case 685:
                id = 206;
                break;
            case 686:
                id = 120;
                break;
            case 687:
                id = 130;
                fixedArgs = true;
                break;
            case 688:
                id = 118;
                fixedArgs = true;
                break;
            case 689:
                id = 113;
                fixedArgs = true;
                break;
            case 690:
                id = 33;
                fixedArgs = true;
                break;
            case 692:
                id = 13;
                break;
            case 693:
                id = 48;
                fixedArgs = true;
                break;
            case 694:
                id = 353;
                break;
            case 711:
                id = 125;
                break;
            case 712:
                id = 347;
                fixedArgs = true;
                break;
            case 713:
                id = 261;
                fixedArgs = true;
                break;
            case 714:
                id = 244;
                fixedArgs = true;
                break;
            case 715:
                id = 129;
                fixedArgs = true;
                break;
            case 716:
                id = 126;
                fixedArgs = true;
                break;
            case 717:
                id = 3;
                fixedArgs = true;
                break;
            case 718:
                id = 198;
                fixedArgs = true;
                break;
            case 719:
                id = 2;
                fixedArgs = true;
                break;
            case 720:
                id = 190;
                fixedArgs = true;
                break;
            case 721:
                id = 128;
                fixedArgs = true;
                break;
            case 722:
                id = 105;
                fixedArgs = true;
                break;
            case 723:
                id = 127;
                fixedArgs = true;
                break;
            case 725:
                id = 131;
                fixedArgs = true;
                break;
            case 726:
                id = 10;
                fixedArgs = true;
                break;
            case 727:
                id = 86;
                fixedArgs = true;
                break;
            case 790:
                id = 35;
                fixedArgs = true;
                break;
            case 791:
                id = 36;
                break;
            case 792:
                id = 1;
                break;
            case 793:
                id = 38;
                fixedArgs = true;
                break;
            case 794:
                id = 37;
                break;
            case 795:
                id = 34;
                fixedArgs = true;
                break;
            case 802:
                id = 257;
                break;
            default:
                return;
        }

        // A fixed-argument call carries no count, so its token is three bytes: 65 and the id.
        if (fixedArgs) {
            out[outLen++] = 65;
            writeShort(id);
            return;
        }
        if (arrayMode) {
            out[outLen++] = 34;
        } else {
            out[outLen++] = 66;
        }
        // The count is byte pos + 2 of the input token, and the call takes four bytes, which
        // scanTokens measures under code 34.
        byte argc = (byte) (value[pos + 2] & 0xff);
        out[outLen++] = argc;
        writeShort(id);
    }

    /**
     * Rebuilds the data-table list from the rows named by attribute (210, 14) and gives cellFlags
     * a fresh table even when that list is empty. Each row's int array is reordered: its items 1
     * to 4 become the area bounds, item 0 the kind, and items 5 to 8 stay in place.
     */
    void loadArrays(DoorsRecord rec) {
        sharedRanges = null;
        cellFlags = new IntHashtable();
        int[] arrayIds = (int[]) rec.getAttribute(210, 14);
        if (arrayIds == null || arrayIds.length == 0) {
            return;
        }
        int len = arrayIds.length;
        sharedRanges = new int[len][9];
        for (int i = 0; i < len; i++) {
            Object[] arr = rec.getRow(arrayIds[i]);
            // A missing row leaves an all-zero entry, which no cell matches in encodeTableRange
            // because that test needs row >= 1 and row <= 0.
            if (arr == null) {
                continue;
            }
            int[] array = (int[]) arr[0];
            sharedRanges[i][0] = array[1];
            sharedRanges[i][1] = array[2];
            sharedRanges[i][2] = array[3];
            sharedRanges[i][3] = array[4];
            sharedRanges[i][4] = array[0];
            sharedRanges[i][5] = array[5];
            sharedRanges[i][6] = array[6];
            sharedRanges[i][7] = array[7];
            sharedRanges[i][8] = array[8];
        }
    }

    /**
     * Writes an 8-byte token (0x60, column byte, row short, four fixed bytes) and puts the values
     * in extraBytes: first the column and row numbers, then each value in row order. The loops run
     * from 0 to the stored numbers inclusive, so stored row 1 and column 2 give 2 x 3 = 6 values.
     */
    void encodeArrayConstant(final byte[] value) {
        out[outLen++] = 0x60;
        int row = readShort(pos + 2, value);
        int col = (value[pos + 4] & 0xff);
        // The column byte comes before the row in the output, although the input holds the row
        // first.
        out[outLen++] = (byte) col;
        writeShort(row);
        out[outLen++] = (byte) 0xa0;
        out[outLen++] = 0x79;
        out[outLen++] = 0x26;
        out[outLen++] = 0x2;
        int len = sheet.decodeValue(value, pos);
        // Room starts at three times the token length; a second array constant in the same formula
        // keeps the earlier data and adds the same amount.
        if (extraBytes == null) {
            extraBytes = new byte[len * 3];
        } else {
            int temp = extraLen;
            byte[] tt = new byte[len * 3 + temp];
            System.arraycopy(extraBytes, 0, tt, 0, temp);
            extraBytes = tt;
        }
        // Values start after the 2-byte code, the 2-byte row and the column byte of the input
        // token.
        int p = 5;//values
        extraBytes[extraLen++] = (byte) col;
        writeShortLe(row, extraLen, extraBytes);
        extraLen += 2;
        for (int i = 0; i <= row; i++) {
            for (int j = 0; j <= col; j++) {
                int type = sheet.readShort(value, pos + p);
                len = sheet.decodeValue(value, pos + p);
                if (type != 109) {
                    // Every non-text value is 9 bytes, so the array grows to exactly fit one when
                    // it is nearly full; text checks its own size below.
                    if (extraLen + 9 >= extraBytes.length) {
                        byte[] temp = extraBytes;
                        System.arraycopy(temp, 0, extraBytes = new byte[extraLen + 9], 0, extraLen);
                    }
                }

                switch (type) {
                    case 0:
                        extraBytes[extraLen++] = 1;
                        writeLong(Double.doubleToLongBits(buffer.getLong(pos + p + 2)), extraLen, extraBytes);
                        extraLen += 8;
                        break;

                    case 1:
                        extraBytes[extraLen++] = 1;
                        writeLong(Double.doubleToLongBits(buffer.getDouble(pos + p + 2)), extraLen, extraBytes);
                        extraLen += 8;
                        break;

                    // Booleans are 4, the value byte and seven fixed bytes, keeping the 9-byte
                    // size of numbers.
                    case 6:
                    case 5:
                        extraBytes[extraLen++] = 4;
                        extraBytes[extraLen++] = (byte) (type == 6 ? 1 : 0);
                        extraBytes[extraLen++] = 0;
                        extraBytes[extraLen++] = 0;
                        extraBytes[extraLen++] = 0;
                        extraBytes[extraLen++] = -52;
                        extraBytes[extraLen++] = -52;
                        extraBytes[extraLen++] = 0x21;
                        extraBytes[extraLen++] = 0x40;
                        break;

                    // Text is 2, a little-endian character count, a flag byte and the characters:
                    // "abc" takes 7 bytes, a two-character non-ASCII text 8.
                    case 109: {
                        String text = workbook.getParent().decodeRange(value, pos + p + 4, len - 4);
                        int textLen = text.length();
                        if (FileUtil2.containsNonAscii(text)) {
                            if (extraLen + 4 + textLen * 2 >= extraBytes.length) {
                                byte[] temp = extraBytes;
                                System.arraycopy(temp, 0, extraBytes = new byte[extraLen + 4 + textLen * 2], 0, extraLen);
                            }
                            extraBytes[extraLen++] = 2;
                            writeShortLe(textLen, extraLen, extraBytes);
                            extraLen += 2;
                            extraBytes[extraLen++] = 1;
                            for (int t = 0; t < textLen; t++) {
                                writeShortLe(text.charAt(t), extraLen, extraBytes);
                                extraLen += 2;
                            }
                        } else {
                            byte[] buf = text.getBytes();
                            textLen = buf.length;
                            if (extraLen + 4 + textLen >= extraBytes.length) {
                                byte[] temp = extraBytes;
                                System.arraycopy(temp, 0, extraBytes = new byte[extraLen + 4 + textLen], 0, extraLen);
                            }
                            extraBytes[extraLen++] = 2;
                            writeShortLe(textLen, extraLen, extraBytes);
                            extraLen += 2;
                            extraBytes[extraLen++] = 0;
                            System.arraycopy(buf, 0, extraBytes, extraLen, textLen);
                            extraLen += textLen;
                        }
                        break;
                    }
                    // Every other code is written as 0x10 and its errorCode byte, padded to 9
                    // bytes like booleans.
                    default:
                        extraBytes[extraLen++] = 0x10;
                        extraBytes[extraLen++] = errorCode(type);
                        extraBytes[extraLen++] = 0;
                        extraBytes[extraLen++] = 0;
                        extraBytes[extraLen++] = 0;
                        extraBytes[extraLen++] = -52;
                        extraBytes[extraLen++] = -52;
                        extraBytes[extraLen++] = 0x21;
                        extraBytes[extraLen++] = 0x40;
                        break;
                }
                // Each value advances by its own encoded length from decodeValue.
                p += len;
            }
        }
    }

    /**
     * Writes a plain formula cell: the cached value goes into valueBytes first, then the tokens
     * are compiled with the operand-class pass. It returns false only for a hard error. A failed
     * reference gives an error cell with 23; an empty result, or a null result with neither flag
     * set, is written as a value-only formula through emitValue.
     */
    boolean encodeCell(ValueWrapper fw, RecordWriter writer, int row, int col, int ixGuy) {
        boolean b = fw.getFlag(16384);
        Object val = fw.getValue();
        encodeValue(val);
        byte[] sc = compileRaw(fw.getStack());
        if (sc == null) {
            if (hasError) {
                return false;
            }
            if (failed) {
                writer.writeErrorRecord(row, col, ixGuy, 23);
                return true;
            }

            emitValue(writer, row, col, ixGuy, valueBytes, b ? 1 : 0, val);
            return true;
        }
        // Array-constant data goes out as a second block beside the tokens.
        if (extraLen > 0) {
            byte[] temp = new byte[extraLen];
            System.arraycopy(extraBytes, 0, temp, 0, extraLen);
            writer.writeBinaryRecordPair(row, col, ixGuy, valueBytes, b ? 1 : 0, sc, temp);
        } else {
            writer.writeBinaryRecord(row, col, ixGuy, valueBytes, b ? 1 : 0, sc);
        }
        // Text results are followed by a string record, as in emitValue.
        if (valueBytes[0] == 0 && valueBytes[6] == -1 && valueBytes[7] == -1) {
            String text = val.toString();
            emitString(writer, text);
        }
        return true;
    }

    /**
     * Writes a cell of a shared formula; the formula itself is written once for the
     * top-left cell of its range.
     */
    boolean encodeCellRef(ValueWrapper fw, RecordWriter writer, int row, int col, int ixGuy) {
        Object value = fw.getValue();
        encodeValue(value);
        // The cell's area comes from findRange; a cell outside every area is its own anchor.
        CellRange range = findRange(row, col);
        int flag = fw.getFlag(16384) ? 1 : 0;
        int startColumn;
        int startRow;
        if (range != null) {
            startRow = range.getStartRow();
            startColumn = range.getStartColumn();
            // Result -2 is a hard error and -1 gives an error cell. Results 1, 2 and 3 clamp both
            // ends, the end row only or the end column only to 65535 and 255 on the range object
            // itself, so later cells of the area see the clamped bounds.
            int st = NumberFormatHelper.checkRangeOverflow(sheet, startRow, range.r1(), startColumn, range.c1(), failed);
            if (st == -2) {
                return false;
            }
            if (st == -1) {
                failed = true;
                writer.writeErrorRecord(row, col, ixGuy, 23);
                return true;
            }
            if (st == 1) {
                range.setEndRow(65535);
                range.setEndColumn(255);
            } else if (st == 2) {
                range.setEndRow(65535);
            } else if (st == 3) {
                range.setEndColumn(255);
            }
        } else {
            startRow = row;
            startColumn = col;
        }
        // If the anchor was written as a value-only formula, every cell of the area is written as
        // its value too; this depends on the anchor being encoded before the other cells.
        if (cellFlags.get(startRow * 1000 + startColumn) == -1) {
            emitValue(writer, row, col, ixGuy, valueBytes, flag, value);
            return true;
        }
        // Each cell carries a 5-byte pointer: 1, then the anchor row and column, little-endian.
        byte[] pointer = new byte[5];
        pointer[0] = 1;
        writeShortLe(startRow, 1, pointer);
        writeShortLe(startColumn, 3, pointer);
        writer.writeBinaryRecord(row, col, ixGuy, valueBytes, flag, pointer);
        // Only the anchor compiles the formula; if that fails, emitValue marks the anchor in
        // cellFlags so the remaining cells take the value path.
        if (row == startRow && col == startColumn) {
            byte[] sc = compileRaw(fw.getStack());
            if (sc == null) {
                if (hasError) {
                    return false;
                }
                if (failed) {
                    writer.writeErrorRecord(row, col, ixGuy, 23);
                } else {
                    emitValue(writer, row, col, ixGuy, valueBytes, flag, value);
                }
                return true;
            }
            if (range != null) {
                // The ARRAY record (545, which readArray reads back as type 2) spans from the anchor
                // to the range end. row and col are reused for that end.
                row = range.getEndRow();
                col = range.getEndColumn();
            }
            if (extraLen > 0) {
                byte[] temp = new byte[extraLen];
                System.arraycopy(extraBytes, 0, temp, 0, extraLen);
                writer.writeImageDataRecord(startRow, row, startColumn, col, flag, sc, temp);
            } else {
                writer.writeImageRecord(startRow, row, startColumn, col, flag, sc);
            }
        }
        if (valueBytes[0] == 0 && valueBytes[6] == -1 && valueBytes[7] == -1) {
            emitString(writer, value.toString());
        }
        return true;
    }

    /**
     * Writes a cell of a data table range; the table record is written for its first cell.
     */
    void encodeTableRange(ValueWrapper fw, RecordWriter writer, int row, int col, int ixGuy) {
        if (sharedRanges == null) {
            return;
        }
        // Only cells strictly inside an area, below its first row and right of its first column,
        // match, and the last matching entry wins. For rows 2 to 10 and columns 3 to 6, cells in
        // rows 3 to 10 and columns 4 to 6 match, and (3, 4) writes the table record.
        for (int i = sharedRanges.length - 1; i >= 0; i--) {
            int[] range = sharedRanges[i];
            if (row >= range[0] + 1 && row <= range[2] && col >= range[1] + 1 && col <= range[3]) {
                Object value = fw.getValue();
                encodeValue(value);
                int firstRow = range[0];
                int firstCol = range[1];
                // As in encodeCellRef, a value-only anchor makes every cell a value-only formula;
                // the key tested is the area's first row and column.
                if (cellFlags.get(firstRow * 1000 + firstCol) == -1) {
                    emitValue(writer, row, col, ixGuy, valueBytes, 0, value);
                    return;
                }
                int tableRow = firstRow + 1;
                int tableCol = firstCol + 1;
                // The pointer has type 2 and names the first inner cell.
                byte[] pointer = new byte[5];
                pointer[0] = 2;
                writeShortLe(tableRow, 1, pointer);
                writeShortLe(tableCol, 3, pointer);
                writer.writeBinaryRecord(row, col, ixGuy, valueBytes, 0, pointer);
                if (tableRow == row && tableCol == col) {
                    int lastRow = range[2];
                    int lastCol = range[3];
                    int firstInputRow;
                    int firstInputCol;
                    int options;
                    int secondInputRow;
                    int secondInputCol;
                    // Kind 0 uses one input pair with options 4, kind 1 one input pair with
                    // options 0, and any other kind both pairs with options 12; an unused second
                    // pair is written as row 16384, column 0.
                    if (range[4] == 0) {
                        firstInputRow = range[5];
                        firstInputCol = range[6];
                        options = 4;
                        secondInputRow = 16384;
                        secondInputCol = 0;
                    } else if (range[4] != 1) {
                        firstInputRow = range[5];
                        firstInputCol = range[6];
                        secondInputRow = range[7];
                        secondInputCol = range[8];
                        options = 12;
                    } else {
                        firstInputRow = range[5];
                        firstInputCol = range[6];
                        options = 0;
                        secondInputRow = 16384;
                        secondInputCol = 0;
                    }
                    writer.writeGridRecord(tableRow, lastRow, tableCol, lastCol, options, firstInputRow, firstInputCol, secondInputRow, secondInputCol); // choice: writeGridRecord writes the TABLE record (566) in this field order
                }
                if (valueBytes[0] == 0 && valueBytes[6] == -1 && valueBytes[7] == -1) {
                    String text = value.toString();
                    writer.writeStringRecord(text, FileUtil2.containsNonAscii(text) ? 1 : 0);
                }
                return;
            }
        }
    }

    /**
     * The mode stays set after the call and affects every later case-2 token.
     */
    public byte[] compileWithMode(byte[] token, boolean mode) {
        convertMode = mode;
        return compileRaw(token);
    }

    void writeShort(int val) {
        out[outLen++] = (byte) val;
        out[outLen++] = (byte) (val >>> 8);
    }

    /**
     * Two bytes: 28 and the errorCode byte, so any code outside 7 to 12 ends as 0x1c 0x17.
     */
    void encodeErrorToken(int code) {
        out[outLen++] = 28;
        out[outLen++] = errorCode(code);
    }

    /**
     * Writes a function as a call by name using CellTextUtil's text for the code. A 7-byte token
     * (57, book index from getStyleIndex(-265), name index, 0) is inserted before the arguments,
     * then 66, the count plus one and id 255 are appended. The count is read from pos + 2, so two
     * arguments end with 66, 3, 0xFF, 0x00.
     */
    void encodeNameError(int _id, byte[] value) {
        String name = CellTextUtil.getFunctionName(_id);
        int refId = refTable.getStyleIndex(-265, workbook);
        byte argc = (byte) (value[pos + 2] & 0xff);
        // 7 is the gap for the name token, and 7 + 4 also covers the 66, count and id bytes
        // appended afterwards.
        int start = insertBytes(argc, 7, 7 + 4);
        out[start++] = 57;
        writeShortLe(refId, start, out);
        start += 2;
        // Integer.valueOf(14849).intValue() is 14849, the key nameIndex also uses for book 0.
        writeShortLe(nameIndex(Integer.valueOf(14849).intValue(), name), start, out);
        start += 2;
        writeShortLe(0, start, out);
        out[outLen++] = 66;
        out[outLen++] = (byte) (argc + 1);
        writeShort(0xFF);
    }

    /**
     * Rebuilds dataRanges from the entries named by attribute (210, 15); each entry supplies two
     * ints, a CellRange and a formula. Entries that are missing or lack a range leave a null slot,
     * which encodeDataRange skips.
     */
    void loadRangeAreas(DoorsRecord rec) {
        dataRanges = null;
        int[] rangeIds = (int[]) rec.getAttribute(210, 15);
        if (rangeIds == null) {
            return;
        }
        int len = rangeIds.length;
        if (len <= 0) {
            return;
        }
        dataRanges = new ObjectProperties[len];
        for (int i = len - 1; i >= 0; i--) {
            Object[] refData = rec.getObjects(rangeIds[i]);
            if (refData == null) {
                continue;
            }
            CellRange range = (CellRange) refData[2];
            if (range == null) {
                continue;
            }
            // choice: the data range is a FormulaRegion filled through its ObjectProperties setters as the twin
            // ss1.SheetView.getChartObjects reads the same {base row, base column, CellRange, formula} entry
            // (setLeft/setWidth base, setShape/setRow/setColumn/setTop range, setRange formula); encodeDataRange
            // reads the base back with getWidth/getHeight
            FormulaRegion ref = new FormulaRegion(sheet);
            ref.setIndex(i);
            ref.setLeft(((Integer) refData[0]).intValue());
            ref.setWidth(((Integer) refData[1]).intValue());
            ref.setShape(range.getStartRow());
            ref.setRow(range.getStartColumn());
            ref.setColumn(range.getEndRow());
            ref.setTop(range.getEndColumn());
            ref.setRange((ValueWrapper) refData[3]);
            dataRanges[i] = ref;
        }
    }

    /**
     * Reads a big-endian short; the high byte keeps its sign, so 0x01 0x02 gives 258 and 0xFF 0x00
     * gives -256.
     */
    int readShort(int pos, final byte[] input) {
        return (input[pos] << 8) | (input[pos + 1] & 0xff);
    }

    /**
     * Looks up the workbook name and indexes it in names; the result is -1 when the name is null
     * or empty and not already present.
     */
    int findRangeName(int index) {
        return addName(workbook.getRangeName(index));
    }

    /**
     * Encodes a function given by name; the text fills the token from pos + 4 up to its last byte,
     * which holds the argument count. Six names map to fixed ids: three as variable calls (66,
     * count, id) and three as fixed calls (65, id).
     */
    void encodeFunctionCall(final byte[] value) {
        int len = sheet.decodeValue(value, pos);
        String name = workbook.getParent().decodeRange(value, pos + 4, len - 5);
        if (name != null && !"".equals(name)) {
            int id;
            if ("INDIRECT".equals(name)) {
                out[outLen++] = 66;
                out[outLen++] = (byte) (value[pos + len - 1] & 0xff);
                id = 148;
            } else if ("BETADIST".equals(name)) {
                out[outLen++] = 66;
                out[outLen++] = (byte) (value[pos + len - 1] & 0xff);
                id = 270;
            } else if ("PERCENTRANK".equals(name)) {
                out[outLen++] = 66;
                out[outLen++] = (byte) (value[pos + len - 1] & 0xff);
                id = 329;
            } else if ("GAMMAINV".equals(name)) {
                out[outLen++] = 65;
                id = 287;
            } else if ("TDIST".equals(name)) {
                out[outLen++] = 65;
                id = 301;
            } else if ("PHONETIC".equals(name)) {
                out[outLen++] = 65;
                id = 360;
            } else {
                // unknown functions are written as a name followed by a call of function 255
                byte argc = (byte) (value[pos + len - 1] & 0xff);
                String ref;
                // RTD and BATHTEXT get the _xlfn. prefix on the stored name; other names are
                // stored unchanged.
                if ("RTD".equals(name)) {
                    ref = "_xlfn.RTD";
                } else if ("BATHTEXT".equals(name)) {
                    ref = "_xlfn.BATHTEXT";
                } else {
                    ref = name;
                }
                // The 5-byte token (35, index in names, 0) goes in front of the arguments; 9
                // leaves room for it and for the 4 call bytes that follow.
                int start = insertBytes(argc, 5, 9);
                out[start] = 35;
                writeShortLe(addName(ref), start + 1, out);
                writeShortLe(0, start + 3, out);
                out[outLen++] = 66;
                out[outLen++] = (byte) (argc + 1);
                // writeShortBe(65280) leaves 0xFF then 0x00, the same bytes writeShort(255) would
                // write.
                writeShortBe(65280, outLen, out);
                outLen += 2;
                return;
            }
            writeShort(id);
            return;
        }
        // With a null or empty name only the call is written: 66, the argument count plus one, and
        // 255.
        out[outLen++] = 66;
        out[outLen++] = (byte) ((value[pos + len - 1] & 0xff) + 1);
        writeShortBe(65280, outLen, out);
        outLen += 2;
    }

    /**
     * Operand classes expected by the arguments of a function; the code is
     * relative to the first function token.
     */
    byte[] tokenTypes(int code) {
        // compileRaw passes the function code minus 300; argument k uses byte k - 1, and more
        // arguments than the pattern has make compileRaw return null. A null result leaves the
        // arguments unchanged. Example: code 312 gives case 12, typesOne2, so both of its two
        // arguments get pattern 1.
        switch (code) {
            case 39:
            case 40:
            case 90:
            case 98:
            case 100:
            case 330:
            case 331:
            case 333:
            case 334:
            case 335:
            case 336:
            case 337:
            case 338:
            case 339:
            case 340:
            case 341:
            case 443:
            case 444:
            case 466:
                return typesOne3;
            case 0:
            case 11:
            case 18:
            case 29:
            case 33:
            case 41:
                return typesOne5;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 163:
            case 217:
            case 252:
            case 267:
            case 471:
                return typesOne4;
            case 7:
            case 8:
            case 30:
            case 42:
                return typesOne6;
            case 9:
            case 10:
            case 16:
            case 25:
            case 27:
            case 31:
            case 259:
            case 300:
                return typesTwo5;
            case 12:
            case 13:
            case 15:
            case 17:
            case 24:
            case 85:
            case 86:
            case 97:
            case 149:
            case 155:
            case 158:
            case 168:
            case 268:
            case 441:
            case 442:
            case 445:
            case 446:
            case 447:
            case 448:
            case 449:
            case 450:
            case 451:
            case 452:
            case 454:
            case 460:
            case 465:
            case 470:
            case 472:
            case 473:
            case 474:
            case 475:
            case 476:
            case 477:
                return typesOne2;
            case 19:
            case 28:
            case 32:
                return typesTwo6;
            case 20:
            case 132:
            case 222:
            case 236:
            case 240:
            case 245:
            case 253:
                return typesOneTwo;
            case 21:
            case 35:
            case 203:
            case 219:
            case 232:
            case 258:
            case 265:
            case 379:
            case 380:
            case 386:
                return typesTwo4;
            case 23:
            case 270:
                return typesOneTwoTwo;
            case 26:
            case 169:
            case 302:
                return typesTwoOne29;
            case 34:
            case 36:
            case 37:
            case 80:
            case 81:
            case 84:
            case 93:
            case 204:
            case 209:
            case 211:
            case 223:
            case 224:
            case 231:
            case 238:
            case 246:
            case 262:
            case 263:
            case 367:
            case 368:
            case 369:
            case 376:
            case 377:
            case 384:
            case 385:
                return typesTwo3;
            case 38:
                return typesTwo7;
            case 43:
                return typesOne7;
            case 82:
            case 83:
            case 87:
            case 88:
            case 89:
            case 92:
            case 94:
            case 99:
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
            case 127:
            case 130:
            case 131:
            case 133:
            case 134:
            case 135:
            case 136:
            case 140:
            case 142:
            case 144:
            case 151:
            case 156:
            case 164:
            case 165:
            case 166:
            case 167:
            case 178:
            case 212:
            case 213:
            case 215:
            case 233:
            case 234:
            case 360:
            case 361:
            case 362:
            case 363:
            case 370:
            case 373:
            case 374:
            case 375:
            case 378:
            case 388:
            case 389:
            case 390:
            case 391:
            case 413:
            case 414:
            case 415:
            case 416:
            case 417:
            case 418:
            case 419:
            case 420:
            case 421:
            case 423:
            case 427:
            case 493:
                return typesTwo1;
            case 91:
            case 95:
            case 152:
            case 157:
            case 426:
            case 490:
            case 495:
                return typesZero1;
            case 96:
            case 126:
            case 128:
            case 129:
            case 138:
            case 143:
            case 148:
            case 153:
            case 159:
            case 160:
            case 161:
            case 162:
            case 179:
            case 237:
            case 260:
            case 306:
            case 314:
            case 365:
            case 366:
            case 371:
            case 372:
            case 381:
            case 382:
            case 383:
            case 392:
                return typesTwo2;
            case 137:
            case 301:
            case 303:
            case 304:
            case 311:
            case 312:
            case 387:
            case 410:
            case 412:
            case 422:
            case 424:
            case 425:
            case 440:
            case 453:
            case 455:
            case 456:
            case 457:
            case 458:
            case 459:
            case 461:
            case 462:
            case 463:
            case 464:
            case 467:
            case 468:
            case 469:
                return typesOne1;
            case 139:
            case 141:
            case 150:
                return typesOne29;
            case 145:
            case 146:
                return typesThree;
            case 147:
            case 174:
            case 175:
            case 176:
            case 205:
            case 208:
            case 220:
            case 235:
            case 242:
            case 244:
            case 251:
            case 261:
            case 264:
                return typesThreeThree;
            case 154:
            case 170:
            case 173:
            case 200:
            case 201:
            case 202:
            case 206:
            case 207:
            case 210:
            case 216:
            case 218:
            case 221:
            case 225:
            case 226:
            case 227:
            case 228:
            case 229:
            case 243:
            case 247:
            case 248:
            case 249:
            case 250:
            case 254:
            case 255:
            case 256:
            case 257:
            case 491:
            case 494:
                return typesOne30;
            case 171:
                return typesOneTwoOne;
            case 172:
            case 230:
                return typesThree30;
            case 177:
            case 411:
                return typesTwoOne;
            case 214:
                return typesTwoThreeThree;
            case 239:
            case 269:
                return typesThreeThreeTwoTwo;
            case 241:
                return typesTwoOneTwo;
            case 364:
                return typesTwo30;
            case 305:
            case 313:
                return typesTwoOneOneTwo;
            case 307:
                return typesOneTwoTwoTwo;
            case 308:
            case 309:
            case 492:
                return typesTwoOneOne;
            case 310:
                return typesOneTwoFour;
            default:
                return null;
        }
    }

    /**
     * Patterns for operator codes, used by compileRaw for codes 200 to 214: 213 has one operand of
     * pattern 2, 211 and 214 two of pattern 1, and the others two of pattern 2.
     */
    byte[] tokenTypesLight(int code) {
        switch (code) {
            case 213: {
                return typesTwo1;
            }
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
            case 207:
            case 208:
            case 209:
            case 210:
            case 212: {
                return typesTwo2;
            }
            case 211:
            case 214:
            case 255: {
                return typesOne2;
            }
            case 217: {
                return typesOne1;
            }
        }
        return null;
    }

    /**
     * Operand count of an operator code: 2 for the listed binary codes, 1 for 213 and 217, and 3
     * otherwise. Within 200 to 214, the range compileRaw asks about, only 213 gives 1.
     */
    byte tokenClass(int code) {
        switch (code) {
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 206:
            case 207:
            case 208:
            case 209:
            case 210:
            case 211:
            case 212:
            case 214:
            case 255:
                return 2;
            case 213:
            case 217:
                return 1;
        }
        return 3;
    }

    /**
     * Compiles a token stream and adjusts the operand classes of function arguments.
     * Each entry of tokenKinds holds the output offset times 100 plus the token kind.
     */
    public byte[] compileRaw(byte[] token) {
        if (token == null) {
            return null;
        } else {
            // A first pass counts the tokens so that tokenKinds has one slot per token; a large
            // enough array from an earlier call is zeroed and reused.
            int len = token.length;
            pos = 3;
            tokenTotal = 0;
            while (pos < len) {
                tokenTotal++;
                pos += sheet.decodeValue(token, pos);
            }
            if (this.tokenKinds != null && tokenTotal <= this.tokenKinds.length) {
                int ll = tokenKinds.length;
                for (int i = ll - 1; i >= 0; i--) {
                    tokenKinds[i] = 0;
                }
            } else {
                tokenKinds = new int[tokenTotal];
            }
            // Same output sizing and buffer copy as in compile.
            int temp = out == null ? 0 : out.length;
            if (temp < len * 2) {
                out = new byte[len * 2];
            }
            outLen = 0;
            if (buffer.capacity() < len) {
                buffer = ByteBuffer.allocateDirect(len);
            }
            ((Buffer) buffer).position(0);
            buffer.put(token, 0, len);
            pos = 3;
            tokenCount = 0;
            extraBytes = null;
            extraLen = 0;
            // f is the output offset where the current token starts, taken from outLen after the
            // previous token.
            int f = 0;
            while (pos < len) {
                int token2 = sheet.readShort(token, pos);
                // Codes 300 to 820 are functions, whose argument count is byte pos + 2; codes 200
                // to 214 are operators, whose count comes from tokenClass.
                boolean need = (token2 >= 300 & token2 <= 820);
                boolean light = (token2 >= 200 & token2 < 215);
                if (need || light) {
                    int argc;
                    byte[] types;
                    if (need) {
                        argc = token[pos + 2] & 0xff;
                        types = tokenTypes(token2 - 300);
                    } else {
                        argc = tokenClass(token2);
                        types = tokenTypesLight(token2);
                    }
                    if (types != null) {
                        // A call with more arguments than its pattern covers aborts with null,
                        // without setting hasError or failed.
                        if ((argc - 1) >= types.length) {
                            return null;
                        }
                    }
                    // Walks back from the last recorded token, skipping entries already used (kind
                    // 10 or more). An argument built from an operator or a function thus counts
                    // once, by its top token, because the operands inside it were consumed
                    // earlier. Running out of entries before every argument is found gives null.
                    int pointer = tokenCount;
                    if (types != null) {
                        while (argc > 0) {
                            if (pointer == 0) {
                                return null;
                            }
                            int kind = tokenKinds[pointer - 1];
                            if (kind % 100 < 10) {
                                int ti = kind % 10;
                                // A function result (kind 2) moves only for patterns 1 and 3, and
                                // code 792 ignores pattern 1.
                                if (ti == 2) {
                                    int at = kind / 100;
                                    byte ptn = types[argc - 1];
                                    if (ptn == 1 && token2 != 792) {
                                        out[at] -= 32;
                                    } else if (ptn == 3) {
                                        out[at] += 32;
                                    }
                                } else if (ti != 3) {
                                    int at = kind / 100;
                                    byte ptn = types[argc - 1];
                                    if (ptn == 1) {
                                        out[at] -= 32;
                                    } else if (ptn == 2 && (token2 >= 200 & token2 < 215)) {
                                        out[at] += 32;
                                    } else if (ptn == 3) {
                                        out[at] += 32;
                                    }
                                }
                                // Adding 10 marks the entry used, so an enclosing call skips it.
                                kind += 10;
                                tokenKinds[pointer - 1] = kind;
                                argc--;
                            }
                            pointer--;
                        }
                    }

                    if (encodeToken(token2, token)) {
                        // The function or operator is recorded at its start offset f with kind 2
                        // or 3, where an enclosing call can find it.
                        tokenKinds[tokenCount] = f * 100 + (need ? 2 : 3);
                    } else {
                        return null;
                    }

                } else {
                    // Reference codes get kind 1 so enclosing calls may change their class. Code
                    // 215 gets 13, which already counts as used, so it is never taken as an
                    // argument; everything else gets 3.
                    if (token2 == 3 || token2 == 4 || token2 == 17 || token2 == 18 || token2 == 107) {
                        tokenKinds[tokenCount] = 1;
                    } else if (token2 == 215) {
                        tokenKinds[tokenCount] = 13;
                    } else {
                        tokenKinds[tokenCount] = 3;
                    }
                    if (encodeToken(token2, token)) {
                        // The kind is combined with the start offset only after encoding succeeds.
                        tokenKinds[tokenCount] = 100 * f + tokenKinds[tokenCount] % 100;
                    } else {
                        return null;
                    }
                }

                tokenCount++;
                f = outLen;
                pos += sheet.decodeValue(token, pos);
            }
            // An empty output gives null, which encodeCell treats like a failed compile.
            if (outLen > 0) {
                byte[] local = new byte[outLen];
                System.arraycopy(out, 0, local, 0, outLen);
                return local;
            } else {
                return null;
            }
        }
    }

    /**
     * Encodes case 17, a single cell with a book index, as a 7-byte token: 122 in array mode or
     * 90, book index, row, and column with flag bits. When the check reports -1 in array mode with
     * a column beyond 255, the column is clamped to 255; otherwise -1 sets failed, and -2 sets
     * hasError.
     */
    boolean encodeNameToken(final byte[] value) {
        FormulaToken result = ReferenceParser.parseBytes(value, pos, sheet, 1);
        int column = result.indexB;
        int row = result.indexA;
        int st = NumberFormatHelper.checkRangeOverflow(null, row, row, column, column, failed);
        if (st == -2) {
            hasError = true;
            return false;
        } else if (st == -1) {
            if (arrayMode && column > 255) {
                column = 0xFF;
            } else {
                failed = true;
                return false;
            }
        }
        // The book index falls back to getStyleIndex(-1); if both give -1, the token becomes the
        // 0x1c 0x17 pair.
        int idx = refTable.getStyleIndex(result.refIndex, workbook);
        if (idx == -1) {
            idx = refTable.getStyleIndex(-1, workbook);
            if (idx == -1) {
                out[outLen++] = 0x1c;
                out[outLen++] = 0x17;
                return true;
            }
        }
        boolean done = true;
        // In array mode both branches write 122, so the token byte depends only on arrayMode.
        if (arrayMode && result.indexD == -1 && result.indexC == -1) {
            out[outLen++] = 122;
            done = false;
        }
        if (done) {
            out[outLen++] = (byte) (arrayMode ? 122 : 90);
        }
        writeShort(idx);
        writeShort(row);
        // Bit 15 marks a relative row and bit 14 a relative column: row 4, column 2, both relative
        // gives 2 + 0x8000 + 0x4000 = 0xC002.
        writeShort(column + (result.flagA ? 0 : (1 << 15)) + (result.flagB ? 0 : (1 << 14)));
        return true;
    }

    /**
     * Encodes case 18, an area with a book index, as an 11-byte token: 0x3b in array mode or 0x5b,
     * book index, first and last row, first and last column with flag bits. When the reference
     * resolves to a workbook and a sheet span, the overflow check runs on every sheet in the span,
     * and differing results make it return false without setting either flag.
     */
    boolean encodeExternRef(final byte[] value) {
        FormulaToken result = readRef(value);
        int row = result.indexA;
        int maxRow = result.indexC;
        int column = result.indexB;
        int maxColumn = result.indexD;
        int st;
        Object[] object = workbook.getReference(result.refIndex);
        if (object != null && object[0] != null) {
            Workbook wb = (Workbook) object[0];
            int[] indexes = (int[]) object[1];
            int start = indexes[0];
            int end = indexes[1];
            // indexes[0] and indexes[1] are the first and last sheet, inclusive, so 2 to 4 checks
            // three sheets.
            int[] tempst = new int[end - start + 1];
            int m = 0;
            while (start <= end) {
                int state = NumberFormatHelper.checkRangeOverflow(wb.getSheetFromIndex(start), row, maxRow, column, maxColumn, failed);
                if (state == -2) {
                    hasError = true;
                    return false;
                }
                if (state == -1) {
                    failed = true;
                    return false;
                }
                tempst[m] = state;
                start++;
                m++;
            }
            // With one sheet its result is used; with several, all must equal the first.
            m = tempst.length;
            if (m == 1) {
                st = tempst[0];
            } else if (m > 1) {
                int te = tempst[0];
                while (--m > 0) {
                    if (tempst[m] != te) {
                        return false;
                    }
                }
                st = te;
            } else {
                st = 0;
            }
        } else {
            // Without a resolved workbook the check runs with no sheet.
            st = NumberFormatHelper.checkRangeOverflow(null, row, maxRow, column, maxColumn, failed);
        }
        if (st == -2) {
            hasError = true;
            return false;
        } else if (st == -1) {
            failed = true;
            // Result 1 clamps both ends, 2 the last row to 0xFFFF and 3 the last column to 0xFF,
            // as in encodeArea.
            return false;
        } else if (st == 1) {
            maxRow = 0xFFFF;
            maxColumn = 0xFF;
        } else if (st == 2) {
            maxRow = 0xFFFF;
        } else if (st == 3) {
            maxColumn = 0xFF;
        }
        int idx = refTable.getStyleIndex(result.refIndex, workbook);
        if (idx == -1) {
            idx = refTable.getStyleIndex(-1, workbook);
            if (idx == -1) {
                out[outLen++] = 0x1c;
                out[outLen++] = 0x17;
                return true;
            }
        }
        out[outLen++] = (byte) (arrayMode ? 0x3b : 0x5b);
        writeShort(idx);//ext bookref
        writeShort(row);//FirstRw
        writeShort(maxRow);//LastRw
        boolean rowAbsolute = result.flagA;
        boolean columnAbsolute = result.flagB;
        boolean lastRowAbsolute = result.flagC;
        boolean lastColumnAbsolute = result.flagD;
        // The first column carries the first row's and column's flags and the last column the last
        // row's and column's, in bits 15 and 14.
        writeShort(column + (rowAbsolute ? 0 : (1 << 15)) + (columnAbsolute ? 0 : (1 << 14)));//FirstCol
        writeShort(maxColumn + (lastRowAbsolute ? 0 : (1 << 15)) + (lastColumnAbsolute ? 0 : (1 << 14)));//LastCol
        return true;
    }

    /**
     * Encodes case 3, a single-cell reference, after the overflow check; -2 sets both hasError and
     * failed, -1 only failed.
     */
    boolean encodeRef(final byte[] value) {
        FormulaToken result = readRef(value);
        boolean rowAbsolute = result.flagA;
        boolean columnAbsolute = result.flagB;
        int row = result.indexA;
        int column = result.indexB;
        int st = NumberFormatHelper.checkRangeOverflow(sheet, row, row, column, column, failed);
        if (st == -2) {
            hasError = true;
            failed = true;
            return false;
        } else if (st == -1) {
            failed = true;
            return false;
        }
        // In relative mode any relative part gives the 5-byte token 0x4c. Relative rows are
        // written as row - baseRow, and relative columns as (column - baseCol) & 0xff with bit 14
        // set; bit 15 still marks a relative row. Base (10, 2) and relative cell (12, 5) give row
        // 2 and column 0xC003; a row one above the base writes 0xFFFF.
        if (relativeMode && (!rowAbsolute || !columnAbsolute)) {
            out[outLen++] = (byte) 0x4c;
            writeShort(!rowAbsolute ? (row - baseRow) : row);
            writeShort(!columnAbsolute ? (column - baseCol) & 0xff | (rowAbsolute ? 0 : 1) << 15 | 0x4000 : column + (rowAbsolute ? 0 : 1 << 15));
        } else {
            // Otherwise the token is 0x24 in array mode or 0x44, then the row and the column with
            // bit 15 for a relative row and bit 14 for a relative column.
            out[outLen++] = (byte) (arrayMode ? 0x24 : 0x44);
            writeShort(row);
            writeShort(column + (rowAbsolute ? 0 : 1 << 15) + (columnAbsolute ? 0 : 1 << 14));
        }
        return true;
    }

    /**
     * Encodes case 4, an area, after the overflow check; results 1, 2 and 3 clamp both ends, the
     * last row to 65535, or the last column to 255.
     */
    boolean encodeArea(final byte[] value) {
        FormulaToken result = readRef(value);
        boolean rowAbsolute = result.flagA;
        boolean columnAbsolute = result.flagB;
        boolean lastRowAbsolute = result.flagC;
        boolean lastColumnAbsolute = result.flagD;
        int row = result.indexA;
        int maxRow = result.indexC;
        int column = result.indexB;
        int maxColumn = result.indexD;
        int st = NumberFormatHelper.checkRangeOverflow(sheet, row, maxRow, column, maxColumn, failed);
        if (st == -2) {
            hasError = true;
            return false;
        }
        if (st == -1) {
            failed = true;
            return false;
        }
        if (st == 1) {
            maxColumn = 255;
            maxRow = 65535;
        } else if (st == 2) {
            maxRow = 65535;
        } else if (st == 3) {
            maxColumn = 255;
        }
        // In relative mode any relative part gives the 9-byte token 77, with relative rows and
        // columns written as offsets from baseRow and baseCol in the same layout as encodeRef's
        // 0x4c.
        if (relativeMode && (!rowAbsolute || !columnAbsolute || !lastRowAbsolute || !lastColumnAbsolute)) {
            out[outLen++] = 77;
            writeShort(!rowAbsolute ? row - baseRow : row);
            writeShort(!lastRowAbsolute ? maxRow - baseRow : maxRow);
            writeShort(!columnAbsolute ? (rowAbsolute ? 0 : 1) << 15 | (column - baseCol) & 0xff | 0x4000 : (rowAbsolute ? 0 : 32768) + column);
            writeShort(!lastColumnAbsolute ? (maxColumn - baseCol) & 0xff | (lastRowAbsolute ? 0 : 1) << 15 | 0x4000 : maxColumn + (lastRowAbsolute ? 0 : 32768));
            return true;
        }
        // Otherwise the token is 37 in array mode or 69: rows, then columns, each column carrying
        // its row's relative bit 15 and its own bit 14.
        out[outLen++] = (byte) (arrayMode ? 37 : 69);
        writeShort(row);
        writeShort(maxRow);
        writeShort(column + (rowAbsolute ? 0 : 32768) + (columnAbsolute ? 0 : 16384));
        writeShort(maxColumn + (lastRowAbsolute ? 0 : 32768) + (lastColumnAbsolute ? 0 : 16384));
        return true;
    }

    /**
     * Returns the output offset of the token that starts the given number of
     * operands counted back from the end, or 0 if none is found.
     */
    int findPosition(int i) {
        // Counting back from the last token, every token adds one operand. Binary operator codes 3
        // to 17 then take away two, unary codes 18 to 21 take away one, and calls take away their
        // argument count. Example: tokens A, B, +, C with i = 2 give totals 1 at C, 0 at +, 1 at B
        // and 2 at A, so A's offset is returned.
        int size = positions.size();
        // A single token is its own start.
        if (size == 1) {
            return 0;
        }
        int offset = 0;
        for (int j = size - 1; j >= 0; j--) {
            int pos = positions.get(j);
            int token = out[pos];
            if (token >= 64) {
                if (token < 96) {
                    token -= (byte) 32;
                } else if (token < 128) {
                    token -= (byte) 64;
                }
            }
            offset++;
            switch (token) {
                case 3:
                case 4:
                case 5:
                case 6:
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
                case 17:
                    offset -= 2;
                    break;
                case 18:
                case 19:
                case 20:
                case 21:
                    offset--;
                    break;
                case 33: {
                    int low = out[pos + 1] & 0xff;
                    // A fixed call's count comes from classifyCode applied to its little-endian
                    // id; a variable call reads the count byte that follows the token byte.
                    byte count = NumberFormatHelper.classifyCode(out[pos + 2] << 8 | low);
                    offset -= count;
                    break;
                }
                case 34: {
                    byte count = out[pos + 1];
                    offset -= count;
                    break;
                }
                default:
                    break;
            }
            if (offset == i) {
                return pos;
            }
        }
        return 0;
    }
}
