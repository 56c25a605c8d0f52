package emo.fc.biff;

import com.syrotro.office.base.R;

import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.i.build.DataStream;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.font.FontDescriptor;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.format.FormatTypeResolver;
import emo.commonkit.format.NumberParser2;
import app.doors.AttributeTable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.convert.DrawingReader;
import emo.fc.convert.ShapeUtil;
import emo.fc.compound.CompoundDocument;
import emo.fc.para.FileUtil2;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.resource.label.ResourceStrings;
import emo.ss.model.data.DefinedName;
import emo.ss.style.StyleRecord;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * 读取 BIFF 工作簿全局记录流，并把解析结果存入 Doors 数据结构。
 **/

public class BiffSheetReader2 {
    /**
     * Set to -1 by each parseSheet call and then, at the first NAME record only, to the position
     * two bytes before that record's length field, which is where its code starts; being static,
     * it is one value for all instances.
     */
    private static int lastRecordOffset;
    /**
     * Created on the first record coded 213, on the same stream and workbookData, and left to
     * parse the workbook from there; later records with that code are skipped. Stays null when no
     * such record appears.
     */
    private BiffSheetReader solverReader;
    /**
     * Sheet names in BOUNDSHEET order, empty names included; readDefinedName also stores its size
     * as the sheet count of a self-reference SUPBOOK.
     */
    private Vector<String> sharedStrings;
    /**
     * Maps an extern-table book index to the number of sheet names that book carries (key 0 for
     * the self-reference). Created at the first SUPBOOK, read by readCellIndexes to bound sheet
     * indexes, then cleared and set to null there.
     */
    private Hashtable<Integer, Integer> rowIndexMap;
    /**
     * Row of the latest SUPBOOK in the extern table: 2 for a self-reference, 4 or more for an
     * external book. parseSheet passes it to readConditionRanges so XCT records attach to that
     * book.
     */
    private int objectIndex;
    /**
     * Per sheet name, a table from solver slot (see solverNameIndex) to the parsed expression;
     * null until readSolverRecord stores the first one.
     */
    private Hashtable<String, Hashtable<Integer, ValueWrapper>> solverModels;
    /**
     * Formula encoder given to parseSheet; it parses NAME formulas, collects EXTERNNAME names and
     * holds tokens and chunks that readSolverRecord sets.
     */
    protected FormulaEncoder recordSource;
    /**
     * One entry per XF: the style library index of its TextStyle, -1 for XFs 1 to 14, and -2 for
     * XF 15 and for XFs whose library index equals the value held for XF 15. Filled by buildStyles
     * and changed by mergeStyle.
     */
    protected int[] styleIndexes;
    /**
     * Loader-wide store of fonts, palette, format codes and properties; must be set through
     * setWorkbookData before parseSheet.
     */
    private WorkbookLoader workbookData;
    private Workbook sheetBook;
    /**
     * Sheet 0 of the workbook, where workbook-level rows go: 1 (window and base-style values), 11,
     * 17 and 21 (names), 18 (named styles) and 22 (type-11 formats).
     */
    private DoorsRecord firstSheet;
    // choice: every seek of this reader is setFlags (the first-commit seek of PagedStream/FileBackedBuffer, as
    // BiffWorkbookReader and BinaryRecordParser seek); setPosition's first-commit body is empty (PagedStream) or
    // writes a big-endian short (FileBuffer), so the record skips and the SST rich-run peek went wrong
    private DataStream stream;
    /**
     * Index into the workbook's sheet vector of the sheet the next BOUNDSHEET names; reset to 0 by
     * parseSheet and moved on by readSheetNameRecord.
     */
    private int sheetCursor;
    /**
     * Four values from the record coded 222; null until one is read.
     */
    private int[] rangeBounds;
    /**
     * The shared string table: each entry a String, or Object[]{String, int[][]} when its runs
     * were read whole, and null where reading stopped.
     */
    private Object[] cellValues;
    /**
     * Scratch position for peek-and-restore and seek-back steps in several methods; its value only
     * means something between the line that sets it and the seek that uses it.
     */
    private int savedPosition;
    /**
     * Font index of each XF, filled by buildStyles.
     */
    private int[] styleIds;
    /**
     * Column of the next entry in rows 17 and 21 of sheet 0, moved on by each NAME record read
     * without an exception.
     */
    private int recordCount;
    /**
     * The workbook's style library, fetched in parseSheet before buildStyles, which adds every
     * built style to it.
     */
    private TableCursor styleLibrary;
    /**
     * Lengths of the SST record and of each CONTINUE record after it, in stream order; only set
     * when the table is split.
     */
    private IntArrayList recordLengths;
    /**
     * Start of each block in the same position space as streamPos: block 0 starts at its own
     * length, each later block at the previous start plus the previous length plus 4.
     */
    private IntArrayList offsetTable;
    /**
     * Body length of the block streamPos is in.
     */
    private int blockRemaining;
    /**
     * Position kept by hand while reading a split SST; every read adds its byte count so block
     * ends can be detected.
     */
    private int streamPos;
    /**
     * Start of the current block in streamPos terms, so streamPos - blockStart is the offset
     * within the block.
     */
    private long blockStart;
    /**
     * streamPos as it was when advanceString or advanceBlock started, used for the bytes-left
     * calculation.
     */
    private long lastPos;
    /**
     * Text of the shared string being read, set by advanceString.
     */
    private String stringValue;
    /**
     * Text gathered by readContinuedText for a string that spans blocks; readSharedStrings empties
     * it before each string.
     */
    private String accumulatedText;
    /**
     * Flag byte of the current shared string; readContinuedText uses it to pick one or two bytes
     * per character in the first part.
     */
    private int stringType;
    /**
     * Index into offsetTable and recordLengths of the current block.
     */
    private int blockIndex;
    /**
     * Set when a block step finds no further block; readSharedStrings then stops filling entries.
     */
    private boolean endOfBlocks;
    /**
     * Byte length of the string table, the sum of all blocks when split, used by
     * boundedStringCount to cap the declared count.
     */
    private int stringDataLength;
    /**
     * Reused by readDefinedName, readStringChunk and readFormatRecord, each clearing it first, so
     * text built there must be taken with toString before another of them runs.
     */
    private StringBuffer textBuffer = new StringBuffer();

    private char decodeCp1252(byte b) {
        char s = (char) b;
        switch (b) {
            case -104:
                s = '\u02dc';
                break;
            case -120:
                s = '\u02c6';
                break;
            case -118:
                s = '\u0160';
                break;
            case -117:
                s = '\u2039';
                break;
            case -102:
                s = '\u0161';
                break;
            case -101:
                s = '\u203a';
                break;
            case -100:
                s = '\u0153';
                break;
            case -116:
                s = '\u0152';
                break;
            case -126:
                s = '\u201a';
                break;
            case -125:
                s = '\u0192';
                break;
            case -124:
                s = '\u201e';
                break;
            case -123:
                s = '\u2026';
                break;
            case -122:
                s = '\u2020';
                break;
            case -121:
                s = '\u2021';
                break;
            case -119:
                s = '\u2030';
                break;
            case -97:
                s = '\u0178';
                break;
            case -111:
                s = '\u2018';
                break;
            case -110:
                s = '\u2019';
                break;
            case -109:
                s = '\u201c';
                break;
            case -108:
                s = '\u201d';
                break;
            case -107:
                s = '\u2022';
                break;
            case -106:
                s = '\u2013';
                break;
            case -105:
                s = '\u2014';
                break;
            case -103:
                s = '\u2122';
                break;
            default:
                break;
        }
        return s;
    }

    /**
     * Snaps a font size to a half point by its fraction: below 0.225 the value is kept, below
     * 0.725 it becomes n.5, below 0.999 it becomes n + 1, and from 0.999 up it is kept. E.g. 10.3
     * gives 10.5, 10.8 gives 11 and 10.1 stays 10.1. The whole part comes from an int cast, which
     * truncates toward zero, so a negative value has a fraction at or below zero and comes back as
     * is.
     */
    public static float roundToHalf(float value) {
        float wholenumber = (int) value;
        float fraction = value - wholenumber;
        if (fraction < 0.225f) {
            return value;
        } else if (fraction < 0.725f) {
            return wholenumber + 0.5f;
        } else if (fraction < 0.999f) {
            return wholenumber + 1;
        } else {
            return value;
        }
    }

    /**
     * Turns a cell fill pattern code into an attribute id through FillAttrKit: pattern 1 gives a
     * fill in the foreground colour alone, any higher code a two-colour fill whose pattern byte
     * comes from toBorderStyle, and 0 or a negative code only sets the fill flag to false. Every
     * branch uses the same fixed attribute key.
     */
    protected static int buildFormat(int style, com.android.a.a.g foreground, com.android.a.a.g background,
                                     AttributeTable docAttributes) {
        if (style == 1) {
            return FillAttrKit.buildFillWithMode(docAttributes, 268435479, 0, false, -1, foreground, 0);
        } else if (style > 1) {
            return FillAttrKit.buildColorFill(docAttributes, 268435479, -1, toBorderStyle(style), -1, foreground, -1, background, 0);
        } else {
            return FillAttrKit.setFillFlag(docAttributes, 268435479, 0, false);
        }
    }

    /**
     * Reads one WINDOW1 record for window number rowCount (parseSheet passes its window counter).
     * It writes an int[8] of sizes and flags into sheetRecord at row 5, column rowCount + 2,
     * builds an Object[8] of view settings that sheetBook.setDoorsRowObject stores in row 0, and
     * returns that call's result. Any exception is swallowed and 0 returned, yet the stream still
     * ends at the record end.
     */
    private int readSheetProperties(DoorsRecord sheetRecord, int rowCount) {
        int[] record = new int[8];
        int result = 0;
        // Slots 0 and 1 default to 1; slot 1 is changed below from the option bits, and slot 6
        // keeps the window number.
        record[0] = 1;
        record[1] = 1;
        record[6] = rowCount;

        // Record length and the start of its body; the final seek uses both, so a partial read
        // still lands on the next record.
        int skipLen = stream.readInt();
        int skipStart = stream.available();

        try {
            Object[] obj = new Object[8];

            // Window width is scaled down and dropped to 0 when too large: a stored 3000 gives
            // (int)(3000 / 15.02) = 199, while 15246 or more reaches 1015 and becomes 0.
            int hsize = (int) (stream.readInt() / 15.02);
            if (hsize >= 1015) {
                hsize = 0;
            }
            // Height likewise: 8282 or more reaches 536 after division by 15.45 and becomes 0.
            int vsize = (int) (stream.readInt() / 15.45);
            if (vsize >= 536) {
                vsize = 0;
            }
            record[2] = hsize;
            record[3] = vsize;
            // The two values that follow are scaled by their own divisors and have no upper limit.
            record[4] = (int) (stream.readInt() / 15.04);
            record[5] = (int) (stream.readInt() / 16.05);

            // Only the low byte of the option word is read here; the truncate(1) below skips its
            // high byte. Bit 0 sets slot 1 to 5, otherwise bit 1 sets it to 2, else it stays 1.
            int gridLine = stream.readStatus();
            if ((gridLine & 0x01) == 1) {
                record[1] = 5;
            } else if ((gridLine & 0x02) == 2) {
                record[1] = 2;
            }
            // Written before the rest is parsed, so sizes and the slot-1 value survive a later
            // throw.
            sheetRecord.setValue(5, rowCount + 2, record);

            // obj[1] and obj[2] become FALSE when bits 3 and 4 are clear and stay null otherwise;
            // obj[3] is always set, from bit 5.
            if ((gridLine & 0x08) != 0x08) {
                obj[1] = Boolean.FALSE;
            }

            if ((gridLine & 0x10) != 0x10) {
                obj[2] = Boolean.FALSE;
            }

            obj[3] = Boolean.valueOf((gridLine & 0x20) == 32);

            stream.truncate(1);

            // obj[0] keeps the active tab plus one, while numbers[0] below keeps it as read.
            int activeTab = stream.readInt();
            obj[0] = Integer.valueOf(activeTab + 1);

            obj[4] = Integer.valueOf(stream.readInt());

            // The count of selected tabs only sizes the array, with a floor of one, and entries
            // after index 0 stay 0. The value after it is divided by 1000, so 1000 gives 1.0.
            int selectedCount = stream.readInt();
            obj[5] = Double.valueOf(stream.readInt() / 1000.0);

            int[] numbers = new int[selectedCount < 1 ? 1 : selectedCount];

            numbers[0] = activeTab;

            obj[6] = numbers;

            obj[7] = Integer.valueOf(rowCount);

            // Each WINDOW1 overwrites column 8 of row 1 on sheet 0, so it ends up holding the
            // number of the last window read.
            firstSheet.setValue(1, 8, Integer.valueOf(rowCount));

            result = sheetBook.setDoorsRowObject(0, obj);
        } catch (Exception ex) {
        }
        stream.setFlags(skipStart + skipLen);

        return result;
    }

    /**
     * Reads one SUPBOOK record into the extern table and returns nameIndex + 1 in every case, so
     * the caller's counter counts SUPBOOK records. A record of four bytes or less is taken as this
     * workbook: nameMap gets 0, rowIndexMap maps 0 to the number of sheet names seen so far and
     * objectIndex becomes 2. Otherwise the path is decoded, split into folder and file name and
     * written with the sheet names at a new row, and nameMap gets the 1-based index that
     * rowIndexMap also keys the sheet count under.
     */
    private int readDefinedName(String basePath, DoorsRecord definedNames, int nameIndex, IntArrayList nameMap) {
        String pathName = basePath;
        int skipLen = stream.readInt();
        int h = 0;
        Integer intObj = 0;
        if (skipLen <= 4) {
            nameMap.append(0);
            rowIndexMap.put(intObj, sharedStrings.size());
            stream.truncate(skipLen);
            objectIndex = 2;
        } else {
            // Peeks past the whole record to see whether a CONTINUE record (code 60) follows, then
            // seeks back to the body; bContinue decides whether the sheet-name loop below may
            // cross into another record.
            int skipStart = stream.available();
            stream.truncate(skipLen);
            boolean bContinue = (stream.readInt() == 60);
            stream.setFlags(skipStart);

            // cellLen is the number of sheet names after the path, cchName the path length in
            // characters and stringType 0 for one byte per character, nonzero for two.
            int cellLen = stream.readInt();
            int cchName = stream.readInt();
            int stringType = stream.readStatus();

            // offset counts body bytes consumed in the current record: 2 for the count, 2 for the
            // length, 1 for the flag and 1 or 2 for the first path character, hence 6 or 7.
            savedPosition = stream.available();
            int encoding;
            int offset;
            if (stringType == 0) {
                encoding = stream.readStatus();
                offset = 6;
            } else {
                encoding = stream.readInt();
                offset = 7;
            }

            // The first character picks how the rest of the path is stored and counts toward
            // cchName, hence cchName - 1 characters here.
            if (encoding == 0) {
                pathName = stream.readStringAt(cchName - 1, stringType);
                h = 0;
            } else if (encoding == 1) {
                // 编码后的路径，第二个字符给出路径类型
                savedPosition = stream.available();
                // savedPosition, set just above, marks the spot before the type character h; the
                // default case seeks back to it so that character is read as part of the name.
                if (stringType == 0) {
                    h = stream.readStatus();
                    offset++;
                } else {
                    h = stream.readInt();
                    offset += 2;
                }
                textBuffer.setLength(0);
                int len;
                switch (h) {
                    // Type 1 carries a drive character: a letter code from 65 to 122 gives that
                    // letter, ':' and one separator, anything else two separators; the rest is
                    // cchName - 3 characters, after the encoding, type and drive characters.
                    case 1: {
                        int b;
                        if (stringType == 0) {
                            b = stream.readStatus();
                            offset++;
                        } else {
                            b = stream.readChar();
                            offset += 2;
                        }
                        if (b >= 65 && b <= 122) {
                            textBuffer.append((char) b);
                            textBuffer.append(':');
                        } else {
                            textBuffer.append(File.separatorChar);
                        }
                        textBuffer.append(File.separatorChar);
                        len = cchName - 3;
                        textBuffer.append(stream.readStringAt(len, stringType));
                        offset += (stringType == 1) ? len * 2 : len;
                        pathName = textBuffer.toString();
                        break;
                    }
                    // Type 2 starts from the root of basePath given by getPathPrefix(2), then the
                    // remaining cchName - 2 characters; every 0x03 character in the buffer is then
                    // replaced by the separator, walking from the end.
                    case 2: {
                        textBuffer.append(getPathPrefix(2, basePath));
                        textBuffer.append(File.separatorChar);
                        len = cchName - 2;
                        textBuffer.append(stream.readStringAt(len, stringType));
                        offset += (stringType == 1) ? len * 2 : len;
                        int i22 = textBuffer.length();
                        while (--i22 >= 0) {
                            if (textBuffer.charAt(i22) == 0x03)
                                textBuffer.replace(i22, i22 + 1, File.separator);
                        }
                        pathName = textBuffer.toString();
                        break;
                    }
                    // Types 3 and 4 put the folder of basePath, or its parent folder, from
                    // getPathPrefix directly before the rest of the name.
                    case 3:
                        textBuffer.append(getPathPrefix(3, basePath));
                        len = cchName - 2;
                        textBuffer.append(stream.readStringAt(len, stringType));
                        offset += (stringType == 1) ? len * 2 : len;
                        pathName = textBuffer.toString();
                        break;
                    case 4:
                        textBuffer.append(getPathPrefix(4, basePath));
                        len = cchName - 2;
                        textBuffer.append(stream.readStringAt(len, stringType));
                        offset += (stringType == 1) ? len * 2 : len;
                        pathName = textBuffer.toString();
                        break;
                    // Types 5 to 8 take the remaining characters as the whole path with no prefix.
                    case 5:
                        len = cchName - 2;
                        pathName = stream.readStringAt(len, stringType);
                        offset += (stringType == 1) ? len * 2 : len;
                        break;
                    case 6:
                    case 7:
                        len = cchName - 2;
                        pathName = stream.readStringAt(len, stringType);
                        offset += (stringType == 1) ? len * 2 : len;
                        break;
                    case 8:
                        len = cchName - 2;
                        pathName = stream.readStringAt(len, stringType);
                        offset += (stringType == 1) ? len * 2 : len;
                        break;
                    // Any other type seeks back before the type character and reads cchName - 1
                    // characters from there, so that character becomes the first of the name,
                    // prefixed by the folder of basePath.
                    default:
                        stream.setFlags(savedPosition);
                        textBuffer.append(basePath.substring(0, basePath.lastIndexOf(File.separatorChar) + 1));
                        len = cchName - 1;
                        textBuffer.append(stream.readStringAt(len, stringType));
                        offset += (stringType == 1) ? len * 2 : len;
                        pathName = textBuffer.toString();
                        break;
                }
            } else if (encoding == 2) {
                int len = cchName - 1;
                stream.truncate(len);
                offset += (stringType == 1) ? len * 2 : len;
            } else if (encoding == 3) {
                int len = cchName - 1;
                pathName = stream.readStringAt(len, stringType);
                offset += (stringType == 1) ? len * 2 : len;
            } else {
                stream.setFlags(savedPosition);
                int len = cchName;
                pathName = stream.readStringAt(len, stringType);
                offset += (stringType == 1) ? len * 2 : len;
            }

            // A path longer than one character becomes an external-book row; 0x03 characters still
            // in it become separators. For type 5 the split uses '/' and the folder drops its
            // first character, e.g. /dir/book.xls gives folder dir/ and file book.xls; with no
            // separator after index 0 the folder is that of basePath.
            if ((pathName != null) && pathName.length() > 1) {
                char[] pathArray = pathName.toCharArray();
                int length = pathArray.length;
                while (--length >= 0) {
                    if (pathArray[length] == 0x03) {
                        pathArray[length] = File.separatorChar;
                    }
                }
                String fileName = String.valueOf(pathArray);
                int lastIndex = fileName.lastIndexOf(h != 5 ? (int) File.separatorChar : (int) '/');
                String folder;
                if (lastIndex > 0) {
                    folder = h != 5 ? fileName.substring(0, lastIndex + 1)
                            : fileName.substring(1, lastIndex + 1);
                    fileName = fileName.substring(lastIndex + 1);
                } else {
                    folder = basePath.substring(0, basePath.lastIndexOf(File.separatorChar) + 1);
                }
                // objectIndex keeps this row, never below 4, so XCT records that follow attach
                // their rows to this book.
                definedNames.setValue(objectIndex = Math.max(CellTextUtil.getLastUsedRow(definedNames), 4), 0, folder);
                definedNames.setValue(objectIndex, 1, fileName);
                // Reads cellLen sheet names. When bContinue holds and offset has reached the
                // record length, the reader seeks to the record end, skips the next code, reads
                // the CONTINUE length, peeks once more for a further CONTINUE and restarts offset
                // at 0. Each name adds its characters times 1 or 2, plus 3 header bytes, to
                // offset, and a length running past the record is cut to skipLen - offset.
                String[] records = new String[cellLen];
                for (short s = 0; s < cellLen; s++) {
                    if (bContinue && offset >= skipLen) {
                        stream.setFlags(skipStart + skipLen);
                        stream.truncate(2);
                        skipLen = stream.readInt();
                        skipStart = stream.available();
                        stream.truncate(skipLen);
                        bContinue = stream.readInt() == 60;
                        stream.setFlags(skipStart);
                        offset = 0;
                    }
                    int cch = stream.readInt();
                    if ((cch + offset) > skipLen) {
                        cch = skipLen - offset;
                    }
                    int itemLen = stream.readStatus();
                    offset += ((itemLen != 0) ? 2 : 1) * cch + 3;
                    records[s] = stream.readStringAt(cch, itemLen);
                }
                // nameMap maps this SUPBOOK's position in the stream to the 1-based extern index,
                // and rowIndexMap keeps how many sheet names the book has, so readCellIndexes can
                // reject sheet indexes above it.
                int newIndex = nameIndex + 1;
                nameMap.append(newIndex);
                rowIndexMap.put(newIndex, cellLen);
                definedNames.setValue(objectIndex, 2, Integer.valueOf(newIndex));
                definedNames.setValue(objectIndex, 3, records);
                // Columns 4 and 5 start as 1 and FALSE; parseSheet overwrites column 4 after each
                // XCT record with the number of rows used after the book's row.
                definedNames.setValue(objectIndex, 4, ConstantPool.integerOne);
                definedNames.setValue(objectIndex, 5, Boolean.FALSE);
            } else if (h != 8) {
                objectIndex = 2;
                nameMap.append(0);
                rowIndexMap.put(intObj, sharedStrings.size());
            }
            // Seeks to the end of the last record read, which is a CONTINUE record when the sheet
            // names crossed into one.
            stream.setFlags(skipStart + skipLen);
        }
        return nameIndex + 1;
    }

    /**
     * Reads count run entries that follow a string and returns Object[]{text, int[count][3]}, each
     * entry holding a run's start offset, its second 16-bit value and its length; when any offset
     * is negative or any length not positive, the plain text is returned. A run's length is the
     * next run's offset, peeked and seeked back, minus its own, and the last run reaches sLength:
     * count 2, sLength 10 and offsets 0 and 4 give {0, a, 4} and {4, b, 6}. With workbook false,
     * each read first calls advanceBlock, so entries behind a CONTINUE header are found.
     */
    private Object readFormulaValue(String aStr, int count, int sLength, boolean workbook) {
        Object arrayValue = aStr;
        if (workbook) {
            int[][] items = new int[count][3];
            boolean incompleteArray = false;

            for (int j = 0, p1 = count - 1; j < count; j++) {
                int vOffset = stream.readInt();
                items[j][1] = stream.readInt();
                int n;
                if (j < p1) {
                    savedPosition = stream.available();
                    n = stream.readInt() - vOffset;
                    if (n <= 0) {
                        incompleteArray = true;
                    }
                    stream.setFlags(savedPosition);
                } else {
                    n = sLength - vOffset;
                }
                if (vOffset < 0) {
                    incompleteArray = true;
                }
                items[j][0] = vOffset;
                items[j][2] = n;
            }

            if (incompleteArray == false)
                arrayValue = new Object[]{aStr, items};
        } else {
            int[][] items = new int[count][3];
            boolean incompleteArray = false;
            for (int j = 0, p1 = count - 1; j < count; j++) {
                // advanceBlock steps over a block header when streamPos has reached the end of the
                // current block; it runs before each entry and before each peek.
                advanceBlock();
                int vOffset = stream.readInt();
                items[j][1] = stream.readInt();
                // Only the entry's own two 16-bit values move streamPos; the peeked offset is read
                // again as the next entry after the seek back.
                streamPos += 4;
                int n;
                if (j < p1) {
                    advanceBlock();
                    savedPosition = stream.available();
                    n = stream.readInt() - vOffset;
                    if (n <= 0) {
                        incompleteArray = true;
                    }
                    stream.setFlags(savedPosition);
                } else {
                    n = sLength - vOffset;
                }
                if (vOffset < 0) {
                    incompleteArray = true;
                }
                items[j][0] = vOffset;
                items[j][2] = n;
            }
            if (incompleteArray == false)
                arrayValue = new Object[]{aStr, items};
        }
        return arrayValue;

    }

    /**
     * Maps the one-character index of a built-in NAME to its name; 4 and 13 both give DataBase,
     * and any index outside 0 to 13 gives null. readSolverRecord uses it when the name length is 1
     * and the built-in bit is set.
     */
    protected static String builtinNameFor(int kind) {
        switch (kind) {
            case 0:
                return "Consolidate_Area";
            case 1:
                return "Auto_Open";
            case 2:
                return "Auto_Close";
            case 3:
                return "Extract";
            case 4:
                return "DataBase";
            case 5:
                return "Criteria";
            case 6:
                return "Print_Area";
            case 7:
                return "Print_Titles";
            case 8:
                return "Recorder";
            case 9:
                return "Data_Form";
            case 10:
                return "Auto_Activate";
            case 11:
                return "Auto_Deactivate";
            case 12:
                return "Sheet_Title";
            case 13:
                return "DataBase";
        }
        return null;
    }

    /**
     * Derives a path prefix from the reading file's path for readDefinedName. Mode 2 gives the
     * first two characters of base, or, when base starts with two separators, everything through
     * the second separator after them, e.g. //host/share/ from //host/share/dir/b.xls. Mode 3
     * gives the folder with its trailing separator (/a/b/ from /a/b/c.xls), mode 4 the parent
     * folder (/a/), and any other mode null. Mode 4 needs a separator in base, as substring(0, -1)
     * throws otherwise.
     */
    private String getPathPrefix(int mode, String base) {
        String ret = null;
        int index = 0;
        StringBuffer sb = null;
        switch (mode) {
            case 2:
                ret = base.substring(0, 2);
                if (base.startsWith(File.separator + File.separator)) {
                    int size = base.length();
                    index = 2;
                    int i = 0;
                    sb = new StringBuffer(ret);
                    // Copies characters after the leading pair until two more separators have been
                    // copied or base ends.
                    while (i < 2 && index < size) {
                        char cc = base.charAt(index);
                        index++;
                        sb.append(cc);
                        if (cc == File.separatorChar)
                            i++;
                    }
                    ret = sb.toString();
                }
                break;
            case 3:
                index = base.lastIndexOf(File.separator);
                ret = base.substring(0, index + 1);
                break;
            case 4:
                index = base.lastIndexOf(File.separatorChar);
                ret = base.substring(0, index);
                index = ret.lastIndexOf(File.separator);
                ret = ret.substring(0, index + 1);
                break;
        }
        return ret;
    }

    /**
     * Rewrites a number format code for the UI language named by the resource string
     * a0000_version. For ZH a fixed list of slash date codes gets dashes (yyyy/m/d becomes
     * yyyy-m-d), for JA the matching dash codes get slashes, and in both a fixed long-date code
     * becomes a year-month-day code built from quoted CJK characters. Then, for any language, two
     * more fixed codes are replaced, every lowercase general becomes General and [DBNum20] becomes
     * [DBNum2]. A null code comes back null, since each literal comparison and the later steps are
     * null-safe.
     */
    public static String normalizeNumFormat(String numFmt) {
        if (MainApp.getInstance().getResources().getString(R.string.a0000_version).equals("ZH")) {
            if ("yyyy/m/d".equals(numFmt) ||
                    "yyyy/m/d h:mm".equals(numFmt) ||
                    "yy/m/d".equals(numFmt) ||
                    "m/d".equals(numFmt) ||
                    "m/d/yy".equals(numFmt) ||
                    "mm/dd/yy".equals(numFmt) ||
                    "d/mmm".equals(numFmt) ||
                    "d/mmm/yy".equals(numFmt) ||
                    "dd/mmm/yy".equals(numFmt) ||
                    "mmm/yy".equals(numFmt) ||
                    "mmmm/yy".equals(numFmt) ||
                    "mmmmm/yy".equals(numFmt) ||
                    "m/yy".equals(numFmt) ||
                    "mm/yy".equals(numFmt) ||
                    "dd/ mmmm".equals(numFmt) ||
                    "m/d/yy\\ h:mm:ss".equals(numFmt) ||
                    "m/d/yyyy\\ h:mm:ss".equals(numFmt) ||
                    "mm/dd/yy_)".equals(numFmt) ||
                    "yyyy/m/d;@".equals(numFmt) ||
                    "yyyy/m/d h:mm;@".equals(numFmt) ||
                    "yy/m/d;@".equals(numFmt) ||
                    "m/d;@".equals(numFmt) ||
                    "m/d/yy;@".equals(numFmt) ||
                    "mm/dd/yy;@".equals(numFmt) ||
                    "d/mmm;@".equals(numFmt) ||
                    "d/mmm/yy;@".equals(numFmt) ||
                    "dd/mmm/yy;@".equals(numFmt) ||
                    "mmm/yy;@".equals(numFmt) ||
                    "mmmm/yy;@".equals(numFmt) ||
                    "mmmmm/yy;@".equals(numFmt)) {
                numFmt = numFmt.replaceAll("/", "-");
            } else if ("yyyy/m/d\\ h:mm\\ AM/PM".equals(numFmt)) {
                numFmt = "yyyy-m-d h:mm AM/PM";
            } else if ("yyyy/m/d h:mm AM/PM;@".equals(numFmt)) {
                numFmt = "yyyy-m-d h:mm AM/PM;@";
            } else if ("[$-F800]dddd\\,\\ mmmm\\ dd\\,\\ yyyy".equals(numFmt)) {
                numFmt = "yyyy\"\u5e74\"m\"\u6708\"d\"\u65e5\";@";
            }
        } else if (MainApp.getInstance().getResources().getString(R.string.a0000_version).equals("JA")) {
            if ("yyyy-m-d".equals(numFmt) ||
                    "yyyy-m-d h:mm".equals(numFmt) ||
                    "yy-m-d".equals(numFmt) ||
                    "m-d".equals(numFmt) ||
                    "m-d-yy".equals(numFmt) ||
                    "mm-dd-yy".equals(numFmt) ||
                    "d-mmm".equals(numFmt) ||
                    "d-mmm-yy".equals(numFmt) ||
                    "dd-mmm-yy".equals(numFmt) ||
                    "mmm-yy".equals(numFmt) ||
                    "mmmm-yy".equals(numFmt) ||
                    "mmmmm-yy".equals(numFmt) ||
                    "m-yy".equals(numFmt) ||
                    "mm-yy".equals(numFmt) ||
                    "dd- mmmm".equals(numFmt) ||
                    "m-d-yy\\ h:mm:ss".equals(numFmt) ||
                    "m-d-yyyy\\ h:mm:ss".equals(numFmt) ||
                    "mm-dd-yy_)".equals(numFmt) ||
                    "yyyy-m-d;@".equals(numFmt) ||
                    "yyyy-m-d h:mm;@".equals(numFmt) ||
                    "yy-m-d;@".equals(numFmt) ||
                    "m-d;@".equals(numFmt) ||
                    "m-d-yy;@".equals(numFmt) ||
                    "mm-dd-yy;@".equals(numFmt) ||
                    "d-mmm;@".equals(numFmt) ||
                    "d-mmm-yy;@".equals(numFmt) ||
                    "dd-mmm-yy;@".equals(numFmt) ||
                    "mmm-yy;@".equals(numFmt) ||
                    "mmmm-yy;@".equals(numFmt) ||
                    "mmmmm-yy;@".equals(numFmt)) {
                numFmt = numFmt.replaceAll("-", "/");
            } else if ("yyyy-m-d\\ h:mm\\ AM/PM".equals(numFmt)) {
                numFmt = "yyyy/m/d h:mm AM/PM";
            } else if ("yyyy-m-d h:mm AM/PM;@".equals(numFmt)) {
                numFmt = "yyyy/m/d h:mm AM/PM;@";
            } else if ("[$-F800]dddd\\,\\ mmmm\\ dd\\,\\ yyyy".equals(numFmt)) {
                numFmt = "yyyy\"\u5e74\"m\"\u6708\"d\"\u65e5\";@";
            }
        }

        if ("[$-F400]h:mm:ss\\ AM/PM".equals(numFmt)) {
            numFmt = "h:mm:ss;@";
        } else if ("0000000".equals(numFmt)) {
            numFmt = "[DBNum5][$-804]General";
        }
        // Only the exact lowercase general is matched, so GENERAL or GeNeral pass unchanged.
        String lastStr = "General".toLowerCase();
        if (numFmt != null && numFmt.indexOf(lastStr) >= 0) {
            numFmt = numFmt.replaceAll(lastStr, "General");
        }
        if (numFmt != null) {
            if (numFmt.contains("[DBNum20]")) {
                numFmt = numFmt.replace("[DBNum20]", "[DBNum2]");
            }
        }
        return numFmt;
    }

    /**
     * Strips display escapes and quotes from a format code, working in the caller's buffer res,
     * which is cleared first and holds the result afterwards too. Backslashes go unless flanked by
     * quotes or followed by ':', so 0.0 then backslash and space becomes 0.0 and space; quoted yen
     * or US$ signs and quoted triangles lose their quotes, and a [$-...] locale tag is removed
     * through its ']' unless the code also has [$-40C] or [$-F800]. Look-ahead uses charAt without
     * bounds checks, so a code ending in a backslash throws; readFormatRecord catches that and
     * stores General.
     */
    public static String cleanFormatCode(String code,
                                         StringBuffer res) {
        res.setLength(0);
        res.append(code);

        boolean isJYEN = code.indexOf("\"\uffe5\"") != -1;
        boolean isUSD = code.indexOf("\"US$\"") != -1;
        boolean isBlank = code.indexOf("[$-") != -1;
        boolean isTri = ((code
                .indexOf('\u25b2') != -1) | (code
                .indexOf('\u25b3') != -1));
        boolean isF800 = code.indexOf("[$-F800]") != -1;
        boolean isCNCode = ((code
                .indexOf("[$-40C]") != -1) | isF800);
        for (int i = 0; i < res.length(); i++) {
            char c = res.charAt(i);
            if (c == '\\') {
                // The i-- makes the loop look again at the character that slid into position i, so
                // the escaped character itself is kept.
                if (i <= 0 || (res.charAt(i - 1) != '"' || res.charAt(i + 1) != '"')) {
                    if (res.charAt(i + 1) == ':') {
                        continue;
                    }
                    res.deleteCharAt(i);
                    i--;
                    continue;
                }
            }

            // Deleting the opening quote shifts the symbol to i, so the closing quote sits at i +
            // 1; the loop's i++ then steps past the kept symbol.
            if (isJYEN && c == '"' && res.charAt(i + 1) == '\uffe5'
                    && res.charAt(i + 2) == '"') {
                res.deleteCharAt(i);
                res.deleteCharAt(i + 1);
                continue;
            }

            // After the first delete, the closing quote of the quoted US$ sits at i + 3.
            if (isUSD && c == '"' && res.charAt(i + 1) == 'U'
                    && res.charAt(i + 2) == 'S' && res.charAt(i + 3) == '$'
                    && res.charAt(i + 4) == '"') {
                res.deleteCharAt(i);
                res.deleteCharAt(i + 3);
                continue;
            }

            // Deletes characters from the '[' through the first ']', or to the end of the code
            // when there is none.
            if (!isCNCode && isBlank && c == '['
                    && res.charAt(i + 1) == '$' && res.charAt(i + 2) == '-') {
                while (i < res.length()) {
                    c = res.charAt(i);
                    res.deleteCharAt(i);
                    if (c == ']') {
                        break;
                    }
                }
                continue;
            }

            if ((isTri) && c == '"' && ((res.charAt(i + 1) == '\u25b2') || (res.charAt(i + 1) == '\u25b3'))
                    && res.charAt(i + 2) == '"') {
                res.deleteCharAt(i);
                res.deleteCharAt(i + 1);
                continue;
            }

            // A quoted triangle followed by a space loses both quotes and the space, leaving the
            // bare triangle.
            if ((isTri) && c == '"' && ((res.charAt(i + 1) == '\u25b2') || (res.charAt(i + 1) == '\u25b3'))
                    && res.charAt(i + 2) == ' ' && res.charAt(i + 3) == '"') {
                res.deleteCharAt(i);
                res.deleteCharAt(i + 1);
                res.deleteCharAt(i + 1);
                continue;
            }
        }

        return res.toString();
    }

    /**
     * Reads a run of XCT records (code 89) for the extern-table row given by row, each followed by
     * records coded 90 that carry cached cell values. When column 2 of that row is 0, as
     * parseSheet sets it for the self-reference row, the records are skipped. Otherwise each XCT
     * writes two columns of that row: at cf the 16-bit value after the count and at cf + 1 the
     * number of rows it added, with cf starting at 6 and moving by 3. Rows added under the book
     * stay sorted by their key, and cells with the same key merge into one row.
     */
    private void readConditionRanges(int row, DoorsRecord record) {
        if ((Integer) record.getRaw(row, 2) > 0) {
            int cf = 6;
            // The loop's update reads the next record code, so each pass starts right after it;
            // the seek back by 2 at the end of the method returns that code to parseSheet.
            for (int rcfChunkContinue = 89; rcfChunkContinue == 89; rcfChunkContinue = stream.readInt()) {
                int skipLen = stream.readInt();
                int start = stream.available();

                int rgbit = stream.readInt();
                int rcf = stream.readInt();
                // A positive count reserves rows up to lastRow + rgbit by writing a null there,
                // then leaves the XCT body and reads the code that follows.
                if (rgbit > 0) {
                    record.setValue(row, cf, Integer.valueOf(rcf));

                    int lastRow = record.rowCount();
                    record.setValue(lastRow + rgbit, 0, null);
                    stream.setFlags(start + skipLen);
                    int rcfChunk = stream.readInt();
                    int rlast = 0;
                    int col = 3;
                    while (rcfChunk == 90) {
                        int skip = stream.readInt();
                        int chunkStart = stream.available();
                        // The last column comes before the first in the stream; colIndex is the
                        // row's sort key, kept in column 0, with first and last columns in 1 and 2
                        // and values from column 3 on.
                        int colLast = stream.readStatus();
                        int colFirst = stream.readStatus();
                        int colLength = colLast - colFirst + 1;
                        int colIndex = stream.readInt();
                        int rowLength = record.rowCount();
                        int row2 = rowLength;
                        boolean isExisting = false;
                        // The rows added for this book are searched only when the key is not above
                        // the last row's key; otherwise the new row goes at the end.
                        if (rowLength > lastRow && colIndex <= (Integer) record.getRaw(rowLength - 1, 0)) {
                            for (int i = lastRow; i < rowLength; i++) {
                                int existingCol = (Integer) record.getRaw(i, 0);
                                if (colIndex == existingCol) {
                                    isExisting = true;
                                    row2 = i;
                                    int lastIndex = (Integer) record.getRaw(i, 2);
                                    int firstIndex = (Integer) record.getRaw(i, 1);
                                    // A chunk wholly right of the row's range writes from column
                                    // colFirst - firstIndex + 3 and reserves the columns it needs:
                                    // range 2 to 4 and chunk 6 to 7 give col 7, a null at column 9
                                    // and values at 7 and 8. A chunk starting at or left of the
                                    // range calls setInt on column 3 with firstIndex - colFirst +
                                    // 1, moves the first column and writes from 3; any other chunk
                                    // writes inside the range.
                                    if (colFirst > lastIndex) {
                                        col = colFirst - firstIndex + 3;
                                        record.setValue(row2, col + colLength, null);
                                    } else if (colFirst <= firstIndex) {
                                        record.setInt(row2, 3, firstIndex - colFirst + 1);
                                        record.setValue(row2, 1, Integer.valueOf(colFirst));
                                        col = 3;
                                    } else {
                                        col = colFirst - firstIndex + 3;
                                    }
                                    // The last column only grows.
                                    if (colLast > lastIndex) {
                                        record.setValue(row2, 2, Integer.valueOf(colLast));
                                    }
                                    break;
                                }
                                // Keys stay ascending: the first larger key found marks where the
                                // new row goes, and that row's slot is passed to removeObject
                                // before being filled below.
                                if (colIndex < existingCol) {
                                    // 在有序位置插入新行
                                    record.removeObject(i, 1);
                                    row2 = i;
                                    break;
                                }
                            }
                        }
                        // rlast counts the new rows for this XCT; merges into existing rows are
                        // not counted.
                        if (!isExisting) {
                            rlast++;
                            record.setValue(row2, 0, Integer.valueOf(colIndex));
                            record.setValue(row2, 1, Integer.valueOf(colFirst));
                            record.setValue(row2, 2, Integer.valueOf(colLast));
                            record.setValue(row2, colLength + 3, null);
                            col = 3;
                        }
                        // One cached value per column, read by readConstantValue.
                        while (--colLength >= 0) {
                            record.setValue(row2, col, readConstantValue());
                            col++;
                        }

                        // Seeks to the end of this record whatever the values consumed, then reads
                        // the next code.
                        stream.setFlags(chunkStart + skip);
                        rcfChunk = stream.readInt();
                    }
                    // The code just read is not 90, so stepping back two bytes returns it to the
                    // outer loop's update.
                    stream.setFlags(stream.available() - 2);
                    record.setValue(row, cf + 1, Integer.valueOf(rlast));
                    cf += 3;

                    // Both helpers work on the rgbit rows starting at lastRow.
                    trimEmptyCells(record, lastRow, rgbit);

                    NumberFormatHelper.unpackRowArrayToCol(record, lastRow, rgbit); // choice: turns the rgbit new rows [id, first, last, values from 3] into index/value pairs
                } else {
                    // With no cached rows the XCT still gets its two columns, with 0 rows.
                    record.setValue(row, cf, Integer.valueOf(rcf));
                    record.setValue(row, cf + 1, Integer.valueOf(0));
                    cf += 3;
                    stream.setFlags(start + skipLen);
                }
            }
        } else {
            // Only the XCT bodies are skipped here; records coded 90 after them end the loop and
            // fall to parseSheet's default case, which skips them by length.
            for (int rcfChunkContinue = 89; rcfChunkContinue == 89; rcfChunkContinue = stream.readInt()) {
                stream.truncate(stream.readInt());
            }
        }
        // Steps back over the code that ended the loop, so parseSheet's next readInt sees it.
        stream.setFlags(stream.available() - 2);
    }

    /**
     * Reads charCount characters of the current shared string into stringValue, one byte each when
     * narrow, two otherwise. When they fit in what is left of the block, blockRemaining -
     * (streamPos - blockStart), they are read directly and streamPos moves by their byte count;
     * otherwise readContinuedText reads to the block end and carries on in the following CONTINUE
     * records. E.g. 10 bytes left and a 6-character wide string of 12 bytes take the continued
     * path. advanceBlock at the end steps over a header when the string ended exactly at a block
     * end.
     */
    private void advanceString(int charCount, boolean narrow)
            throws UnsupportedEncodingException {
        lastPos = streamPos;
        if (narrow) {
            if (blockRemaining - (lastPos - blockStart) - charCount >= 0L) {
                stringValue = readStringChunk(charCount);
                streamPos += charCount;
            } else {
                stringValue = readContinuedText(charCount);
            }
        } else {
            int byteCount = charCount << 1;
            int low = (int) (blockRemaining - (lastPos - blockStart) - byteCount);
            if (low >= 0) {
                stringValue = stream.readStringAt(charCount, 1);
                streamPos += byteCount;
            } else {
                stringValue = readContinuedText(charCount);
            }
        }

        advanceBlock();
    }

    /**
     * Maps a border line style code to a pair: ret[0] the line index that buildStyles stores as
     * flag*Index and ret[1] the width stored as flag*Ratio. Codes 1 to 13 are listed, 3 and 4 and
     * also 10 and 13 giving equal pairs; 0 and any other code give index -1 and width 0, which
     * means no border, because buildStyles sets one only for a non-negative index.
     */
    protected static void getBorderWidths(int styleIndex, float[] ret) {
        switch (styleIndex) {
            case 1:
                ret[0] = 0f;
                ret[1] = 0.75f;
                break;
            case 2:
                ret[0] = 0f;
                ret[1] = 1.5f;
                break;
            case 3:
                ret[0] = 2f;
                ret[1] = 0.5f;
                break;
            case 4:
                ret[0] = 2f;
                ret[1] = 0.5f;
                break;
            case 5:
                ret[0] = 0f;
                ret[1] = 2.25f;
                break;
            case 6:
                ret[0] = 6f;
                ret[1] = 0.75f;
                break;
            case 7:
                ret[0] = 1f;
                ret[1] = 0.25f;
                break;
            case 8:
                ret[0] = 2f;
                ret[1] = 1.5f;
                break;
            case 9:
                ret[0] = 4f;
                ret[1] = 0.5f;
                break;
            case 10:
                ret[0] = 4f;
                ret[1] = 1.5f;
                break;
            case 11:
                ret[0] = 5f;
                ret[1] = 0.5f;
                break;
            case 12:
                ret[0] = 5f;
                ret[1] = 1.5f;
                break;
            case 13:
                ret[0] = 4f;
                ret[1] = 1.5f;
                break;
            default:
                ret[0] = -1f;
                ret[1] = 0f;
                break;
        }
    }

    /**
     * Copies the attributes of FONT record fontIndex, from workbookData.fontInfos and the parallel
     * fontNames, into ts, setting each has* flag it writes. Indexes 4 and above are read one
     * position lower, e.g. 5 reads list entry 4, and an index past the list leaves ts untouched.
     * Colour codes 8 to 63 index workbookData.colorPalette directly, 1 to 7 are moved up by 8, and
     * any other code leaves the colour unset with colorIndex 0.
     */
    private void applyFormatToStyle(TextStyle ts,
                                    int fontIndex, String[] fontNames) {
        if (fontIndex >= 4) {
            fontIndex--;
        }

        if (fontIndex >= workbookData.fontInfos.size()) {
            return;
        }
        int fontInfo[] = workbookData.fontInfos.elementAt(fontIndex);
        int colorIndex = 0;

        // Heights are in twentieths of a point, e.g. 220 gives 11.0. The test below holds for
        // every size, 12 included, so the size is always set, snapped by roundToHalf.
        float size = fontInfo[0] / 20F;
        double diff = size - 12.0F;
        if (diff > 0.001 || diff < 0.001) {
            ts.hasFontSize = true;
            ts.fontSize = roundToHalf(size);
        }

        // fontInfo[1] is the italic bit from readFontInfo; it sets bit 1 of fontStyle.
        if (fontInfo[1] == 1) {
            ts.hasFontStyle = true;
            ts.fontStyle |= 1 << 1;
            ts.isItalic = true;
        }

        // The cell style keeps strike in underline, the underline type in align, its colour in
        // bgColor and the script in decoration (StyleAttrCache keys -298, -301, -299, -297; -298,
        // -301 and -297 as XLSXToSS.readFont and SSToXLSX.writeFontFormat; -299 as WorkbookXmlLoader, ElementOps).
        if (fontInfo[2] == 1) {
            // fontInfo[2] is the bit readFontInfo takes from 0x08; a clear bit writes 0 but leaves
            // hasUnderline as it was.
            ts.hasUnderline = true;
            ts.underline = 0x01;
        } else {
            ts.underline = 0x00;
        }

        int key = fontInfo[3];
        if ((key > 0x07) && (key < 0x40)) {
            ts.hasColor = true;
            ts.color = workbookData.colorPalette[key];
            colorIndex = key;
        } else if ((key > 0x00) && (key < 0x08)) {
            colorIndex = key + 0x08;
            ts.hasColor = true;
            ts.color = workbookData.colorPalette[colorIndex];
        }

        key = fontInfo[4];
        // Only the weight 0x02BC sets bold, as bit 0 of fontStyle; any other weight leaves it
        // unset.
        if (key == 0x02BC) {
            ts.isBold = true;
            ts.hasFontStyle = true;
            ts.fontStyle |= 1;
        }

        key = fontInfo[5];
        if (key == 0x01 || key == 0x02) {
            ts.hasDecoration = true;
            ts.decoration = key;
        }

        int n = fontInfo[6];
        // Underline byte values 1 and 0x21 give align 2, values 2 and 0x22 give align 3, each with
        // bgColor set to the font colour found above, or palette slot 0 when the font has none.
        if (n == 0x01 || n == 0x21) {
            ts.hasAlign = true;
            ts.align = 2;
            ts.hasBgColor = true;
            ts.bgColor = workbookData.colorPalette[colorIndex];
        } else if (n == 0x02 || n == 0x22) {
            ts.hasAlign = true;
            ts.align = 3;
            ts.hasBgColor = true;
            ts.bgColor = workbookData.colorPalette[colorIndex];
        }

        ts.hasFontName = true;
        // readFontInfo fills fontNames and fontInfos together, so the same index picks the
        // matching name.
        ts.fontName = fontNames[fontIndex];
    }

    /**
     * Builds a copy of sourceStyle in which every attribute that defaultStyle sets and sourceStyle
     * does not is marked as set, mostly with a neutral value (0 or false), and stores the copy's
     * style library index in styleIndexes[index]. Colour, rotation, tabs and the six flag
     * attributes only get their has* flag and keep whatever value the clone holds. sourceStyle
     * itself is not changed.
     */
    private void mergeStyle(TextStyle sourceStyle, TextStyle defaultStyle, int index) {
        TextStyle tts = (TextStyle) sourceStyle.clone();

        if (defaultStyle.hasFrame && !sourceStyle.hasFrame) {
            tts.hasFrame = true;
            tts.frameType = 0;
        }

        if (defaultStyle.hasFontStyle && !sourceStyle.hasFontStyle) {
            tts.hasFontStyle = true;
            tts.fontStyle = 0;
        }

        if (defaultStyle.hasUnderline && !sourceStyle.hasUnderline) {
            tts.hasUnderline = true;
            tts.underline = 0;
        }

        if (defaultStyle.hasColor && !sourceStyle.hasColor) {
            tts.hasColor = true;
        }

        if (defaultStyle.hasDecoration && !sourceStyle.hasDecoration) {
            tts.hasDecoration = true;
            tts.decoration = 0;
        }

        if (defaultStyle.hasAlign && !sourceStyle.hasAlign) {
            tts.hasAlign = true;
            tts.align = 0;
        }

        if (defaultStyle.hasTabs && !sourceStyle.hasTabs)
            tts.hasTabs = true;
        if (defaultStyle.hasFlagOne && !sourceStyle.hasFlagOne)
            tts.hasFlagOne = true;
        if (defaultStyle.hasFlagFour && !sourceStyle.hasFlagFour)
            tts.hasFlagFour = true;
        if (defaultStyle.hasFlagTwo && !sourceStyle.hasFlagTwo)
            tts.hasFlagTwo = true;
        if (defaultStyle.hasFlagThree && !sourceStyle.hasFlagThree)
            tts.hasFlagThree = true;
        if (defaultStyle.hasFlagSix && !sourceStyle.hasFlagSix)
            tts.hasFlagSix = true;
        if (defaultStyle.hasFlagFive && !sourceStyle.hasFlagFive)
            tts.hasFlagFive = true;

        if (defaultStyle.hasKeepTogether && !sourceStyle.hasKeepTogether) {
            tts.hasKeepTogether = true;
            tts.keepTogether = false;
        }

        if (defaultStyle.hasRotation && !sourceStyle.hasRotation) {
            tts.hasRotation = true;
        }

        styleIndexes[index] = styleLibrary.indexOf(tts);
    }

    /**
     * Walks back from row start + count toward start while column 0 is null, counting the empty
     * rows, then calls insertRows at the row after the last filled one with that count. E.g. start
     * 10, count 3 and rows 12 and 13 empty: lastRow goes 13, 12, 11, count becomes 2 and
     * insertRows(12, 2) runs; with no empty row nothing is called. Row start itself is never
     * tested.
     */
    private void trimEmptyCells(DoorsRecord sheet, int start, int count) {
        int lastRow = start + count;
        count = 0;
        while (lastRow > start && sheet.getRaw(lastRow, 0) == null) {
            lastRow--;
            count++;
        }
        if (count > 0) {
            sheet.insertRows(lastRow + 1, count);
        }
    }

    /**
     * Reads the EXTERNSHEET record into row 1 of record, one int[]{book, first, last} at column i
     * per entry. The book index is mapped through nameMap (SUPBOOK position to extern index) or
     * set to -1 when out of range, and for a valid book, first and last become -1 when above the
     * sheet count rowIndexMap holds: nameMap [0, 1], rowIndexMap {1: 3} and entry (1, 0, 2) give
     * {1, 0, 2}. rowIndexMap is then cleared and nulled, so a later EXTERNSHEET finds no counts
     * and any positive sheet index of a valid book becomes -1.
     */
    private void readCellIndexes(DoorsRecord record, IntArrayList nameMap) {
        int skipLen = stream.readInt();
        int recPos = stream.available();
        try {
            int rgb = stream.readInt();
            // Writing null at column rgb reserves the columns before the entries are set.
            record.setValue(1, rgb, null);

            int size = nameMap.size();
            int offset = 2;

            for (int i = 0; i < rgb; i++) {
                // When the entries reach the record length, the next code is read; only code 60
                // switches to the CONTINUE body, with offset restarting at 0 and the final seek
                // aimed at that body's end.
                if (offset >= skipLen && stream.readInt() == 60) {
                    skipLen = stream.readInt();
                    recPos = stream.available();
                    offset = 0;
                }
                int min = stream.readInt();
                if ((min >= 0) && (min < size)) {
                    min = nameMap.get(min);
                } else {
                    min = -1;
                }
                int c = stream.readInt();
                int d = stream.readInt();
                // Each entry is three 16-bit values, six bytes.
                offset += 6;
                int len = 0;
                if (rowIndexMap != null) {
                    len = rowIndexMap.get(min) == null ? 0 : rowIndexMap.get(min).intValue();
                }
                if (min >= 0) {
                    if (c > len) {
                        c = -1;
                    }
                    if (d > len) {
                        d = -1;
                    }
                }

                record.setValue(1, i, new int[]{min, c, d});
            }

            if (rowIndexMap != null) {
                rowIndexMap.clear();
                rowIndexMap = null;
            }
        } catch (Exception ex) {
        }
        stream.setFlags(recPos + skipLen);
    }

    /**
     * Reads a STYLE record: the field extractBits(0, 12) takes from the first 16-bit value is the
     * XF index the style belongs to, and bit 15 marks a built-in style, whose name comes from
     * describeFormatType on the next byte; otherwise the name is read as a 16-bit length, a flag
     * byte and the characters. names maps the XF index to a non-null name, and fontNames gets
     * {name, XF index}, which parseSheet later turns into StyleRecords.
     */
    private void readFontRecord(IntHashtable2 names,
                                Vector<Object[]> fontNames) {
        int skipLen = stream.readInt();
        int skipStart = stream.available();
        int a = stream.readInt();
        short id = FileUtil2.extractBits(0, 12, (long) a);
        Object[] fontNameRecord = new Object[2];
        fontNameRecord[1] = Integer.valueOf(id);

        String name = (a & 0x8000) == 0x8000 ? describeFormatType(stream.readStatus()) :
                stream.readStringAt(stream.readInt(), stream.readStatus());

        fontNameRecord[0] = name;

        if (name != null) {
            names.put(id, name);
        }

        fontNames.addElement(fontNameRecord);

        stream.setFlags(skipStart + skipLen);
    }

    /**
     * Unpacks one XF record into an int[36] appended to xfHT, so a record's position in xfHT is
     * the XF index buildStyles and parseSheet use. Slots 0 and 1 take the first two 16-bit values
     * (font and format index); slots 2 to 27 take fields in reading order, and 28 to 35 take
     * further fields of the same values: 28 bit 7 of the fourth value, 29 a field of the third
     * that buildStyles uses as the parent XF index, and 30 to 35 the fifth value's fields that
     * parseSheet inverts into a pattern index. The stream parameter is the one parseSheet also
     * holds in the field.
     */
    private void readXfRecord(DataStream stream,
                              Vector<int[]> xfHT) {
        int skipLen = stream.readInt();
        int skipStart = stream.available();
        int[] bandLineRecord = new int[36];
        bandLineRecord[0] = stream.readInt();
        bandLineRecord[1] = stream.readInt();

        int val = stream.readInt();
        bandLineRecord[2] = val & 0x01;
        bandLineRecord[3] = ((val & 0x02) == 0x02) ? 1 : 0;
        bandLineRecord[4] = ((val & 0x04) == 0x04) ? 1 : 0;
        bandLineRecord[5] = ((val & 0x08) == 0x08) ? 1 : 0;
        bandLineRecord[29] = FileUtil2.extractBits(4, 12, (long) val);

        val = stream.readInt();
        bandLineRecord[6] = FileUtil2.extractBits(0, 3, val);
        bandLineRecord[7] = ((val & 0x08) == 0x08) ? 1 : 0;
        bandLineRecord[8] = FileUtil2.extractBits(4, 3, val);
        bandLineRecord[28] = ((val & 0x80) == 0x80) ? 1 : 0;
        bandLineRecord[9] = FileUtil2.extractBits(8, 8, val);

        val = stream.readInt();
        bandLineRecord[10] = FileUtil2.extractBits(0, 4, val);
        bandLineRecord[11] = ((val & 0x10) == 0x10) ? 1 : 0;
        bandLineRecord[12] = ((val & 0x20) == 0x20) ? 1 : 0;
        bandLineRecord[13] = FileUtil2.extractBits(6, 2, val);
        bandLineRecord[30] = FileUtil2.extractBits(10, 1, val);
        bandLineRecord[31] = FileUtil2.extractBits(11, 1, val);
        bandLineRecord[32] = FileUtil2.extractBits(12, 1, val);
        bandLineRecord[33] = FileUtil2.extractBits(13, 1, val);
        bandLineRecord[34] = FileUtil2.extractBits(14, 1, val);
        bandLineRecord[35] = FileUtil2.extractBits(15, 1, val);

        val = stream.readInt();
        bandLineRecord[14] = FileUtil2.extractBits(0, 4, val);
        bandLineRecord[15] = FileUtil2.extractBits(4, 4, val);
        bandLineRecord[16] = FileUtil2.extractBits(8, 4, val);
        bandLineRecord[17] = FileUtil2.extractBits(12, 4, val);

        val = stream.readInt();
        bandLineRecord[18] = FileUtil2.extractBits(0, 7, val);
        bandLineRecord[19] = FileUtil2.extractBits(7, 7, val);
        bandLineRecord[20] = FileUtil2.extractBits(14, 2, val);

        // Slots 21 to 25 come from one 32-bit value; buildStyles reads 21 to 23 as palette colour
        // codes, 24 as the diagonal line style and 25 as the fill pattern.
        long lval = stream.readLong();
        bandLineRecord[21] = FileUtil2.extractBits(0, 7, lval);
        bandLineRecord[22] = FileUtil2.extractBits(7, 7, lval);
        bandLineRecord[23] = FileUtil2.extractBits(14, 7, lval);
        bandLineRecord[24] = FileUtil2.extractBits(21, 4, lval);
        bandLineRecord[25] = FileUtil2.extractBits(26, 6, lval);

        val = stream.readInt();
        bandLineRecord[26] = FileUtil2.extractBits(0, 7, val);
        bandLineRecord[27] = FileUtil2.extractBits(7, 7, val);

        xfHT.addElement(bandLineRecord);
        // The seek to the record end also covers any bytes past the fields read.
        stream.setFlags(skipStart + skipLen);
    }

    /**
     * Reads the body of a BOUNDSHEET record for the sheet at sheetCursor, naming it and setting
     * row 201 of its page record; parseSheet does the seek to the record end. After four skipped
     * bytes, year (extractBits(0, 2) of the next byte) of 1 or 2 sets the filter flag and column 4
     * to 4 or 12, and annotationSort maps 2 to column 3 value 1, 1 to 2 and 6 to 3, the last two
     * also setting column 4 to 12, others to 0. A null SheetView returns early, leaving the cursor
     * and sharedStrings as they were.
     */
    private void readSheetNameRecord(Vector<String> sharedStrings) {

        stream.truncate(4);
        short year = FileUtil2.extractBits(0, 2, (long) stream.readStatus());
        int annotationSort = stream.readStatus();
        SheetView sdw = (SheetView) sheetBook.getSheetVector().elementAt(sheetCursor);
        if (sdw == null) {
            return;
        }
        int byteLength = stream.readStatus();
        int grbit = stream.readStatus();

        String sheetName = stream.readStringAt(byteLength, grbit);
        DoorsRecord pageRecord = sdw.self();

        // An empty name is still added to sharedStrings, keeping it in step with the sheets, but
        // the sheet keeps its current name.
        if (byteLength > 0) {
            sdw.setName(sheetName);
            pageRecord.setValue(201, 2, sheetName);
        }
        sharedStrings.addElement(sheetName);
        if (year == 1) {
            pageRecord.setValue(201, 4, Integer.valueOf(4));
            sdw.setFilterFlag(true);
        } else if (year == 2) {
            pageRecord.setValue(201, 4, Integer.valueOf(12));
            sdw.setFilterFlag(true);
        }
        if (annotationSort == 2) {
            pageRecord.setValue(201, 3, Byte.valueOf((byte) 1));
        } else if (annotationSort == 1) {
            pageRecord.setValue(201, 3, Byte.valueOf((byte) 2));
            pageRecord.setValue(201, 4, Integer.valueOf(12));
        } else if (annotationSort == 6) {
            pageRecord.setValue(201, 3, Byte.valueOf((byte) 3));
            pageRecord.setValue(201, 4, Integer.valueOf(12));
        } else {
            pageRecord.setValue(201, 3, Byte.valueOf((byte) 0));
        }
        sheetCursor++;
    }

    /**
     * Turns each XF in xfHT into a TextStyle, adds it to styleLibrary and records the library
     * index in styleIndexes; XF 0 and XFs from 15 on are built and XFs 1 to 14 get -1. XF 15 is
     * the base: its slot gets -2, and its library index goes to column 2 of row 1 on sheet 0 and
     * becomes the book attribute, or XF 0's index does when there are 15 XFs or fewer. Formats of
     * type 11 are collected without duplicates into row 22, and colorTable supplies border and
     * fill colours.
     */
    private void buildStyles(com.android.a.a.g[] colorTable,
                             Vector<int[]> xfHT, IntHashtable2 names) {
        String[] fontNames = new String[workbookData.fontNames.size()];
        workbookData.fontNames.toArray(fontNames);
        int size = xfHT.size();

        styleIds = new int[size];
        styleIndexes = new int[size];
        int i = 0;
        float[] ret = new float[2];
        AttributeTable docAttributes = firstSheet.getDocument().getRecordCache();
        // Caches the format type per format code string as stored, so repeated codes skip
        // FormatTypeResolver.
        Hashtable nptable = new Hashtable();
        Vector constForm = null;
        // XF 15 对应的默认样式在样式库中的索引
        int baseLibIndex = -1;
        for (int incr = 0; incr < size; incr++) {
            if (incr < 15 && incr > 0) {
                styleIndexes[incr] = -1;
                continue;
            }
            TextStyle ts = new TextStyle();
            int[] bandLineRecord = xfHT.elementAt(incr);
            int fontIndex = bandLineRecord[0];
            styleIds[incr] = fontIndex;
            if (workbookData.fontInfos.size() > 0)
                applyFormatToStyle(ts, fontIndex, fontNames);
            String numFmt = null;
            // A format id below 0x3B with no FORMAT record is looked up as INNER_ plus its hex
            // form, e.g. 14 becomes INNER_e; other ids use the bare hex key, e.g. 164 becomes a4,
            // the key readFormatRecord stores under. resolveFontName takes that key and its result
            // is normalized as a format code.
            i = bandLineRecord[1];
            numFmt = (i < 0x3B && workbookData.resourceStrings.get(Integer.toHexString(i)) == null)
                    ? "INNER_".concat(Integer.toHexString(i))
                    : Integer.toHexString(i);
            numFmt = workbookData.resolveFontName(numFmt);
            numFmt = normalizeNumFormat(numFmt);
            int numType = 0;
            // General and one fixed accounting code both count as General with type 0; one fixed
            // code with quoted text is type 11 without detection.
            if ("General".equalsIgnoreCase(numFmt)
                    || "_-$* ,##0.00_ ;_-$* -,##0.00 ;_-$* -\"??_ ;_-@_ ".equals(numFmt))
                numFmt = "General";
            else if ("0.00;\"\u4ec5\u663e\u793a\u6b63\u6570!\"".equals(numFmt))
                numType = 11;
            else {
                Integer numFmtType = (Integer) nptable.get(numFmt);
                if (numFmtType == null) {
                    numType = FormatTypeResolver.detectFormatType(numFmt);
                    // Types 1 and 2 with no section separator become type 11; types 4 and 5 are
                    // lowercased unless they contain DBNum, AM or PM, and the cache keeps the
                    // lowered code.
                    if ((numType == 1 || numType == 2) && numFmt.indexOf(";") == -1) {
                        numType = 11;
                    }
                    if ((numType == 4 || numType == 5) && numFmt.indexOf("DBNum") == -1 && numFmt.indexOf("AM") == -1 && numFmt.indexOf("PM") == -1)
                        numFmt = numFmt.toLowerCase();
                    nptable.put(numFmt, numType);
                } else
                    numType = numFmtType;
            }
            // A negative type from detectFormatType leaves the style without a format.
            if (numType >= 0) {

                ts.hasFrame = true;
                ts.frameType = numType;
                ts.frameText = numFmt;

                if (numType == 11) {
                    if (constForm == null) {
                        constForm = new Vector();
                        constForm.addElement(numFmt);
                    } else if (!constForm.contains(numFmt)) constForm.addElement(numFmt);
                }
            }
            // fLocked and fHidden (formula hidden) go to the style fields the model keeps them in,
            // spacingBefore and spacingAfter (StyleAttrCache.packFlags, SSToXLSX.writeProtection,
            // XLSXToSS.buildXfStyle); hidden with hasHideFlag is shrink to fit (below).
            i = bandLineRecord[2];
            // hasSpacingBefore is set for every built XF, so the locked state is always explicit,
            // while spacingAfter is set only when the hidden bit is 1.
            ts.hasSpacingBefore = true;
            if (i == 1)
                ts.spacingBefore = true;
            else
                ts.spacingBefore = false;
            if (bandLineRecord[3] == 1) {
                ts.hasSpacingAfter = true;
                ts.spacingAfter = true;
            }
            // The parent style's position (its STYLE record's XF index, the row-18 slot and
            // resolvedIndex set below) is the cell's named-style link: hasOutline/outlineLevel,
            // which StyleAttrCache.indexOf stores under key 163 as StylesManager.setAttribute does.
            if (bandLineRecord[4] == 0) {
                ts.hasOutline = true;
                Object obj = names.get(bandLineRecord[29]);

                if (obj != null) {
                    ts.styleName = (String) obj;
                    ts.outlineLevel = bandLineRecord[29];
                } else {
                    // A parent XF with no STYLE record falls back to the name 常规 and level 0.
                    ts.styleName = "\u5e38\u89c4";
                    ts.outlineLevel = 0;
                }
            } else if (bandLineRecord[4] == 1) {
                ts.hasOutline = true;
                Object obj = names.get(incr);
                if (obj != null) {
                    ts.styleName = (String) obj;
                    ts.outlineLevel = incr;
                } else {
                    ts.styleName = "\u5e38\u89c4";
                    ts.outlineLevel = 0;
                }
            }

            if (bandLineRecord[5] == 1) {
                ts.hasBreakFlag = true;
                ts.breakFlag = true;
            }

            i = bandLineRecord[6];
            // Codes above 7 are clamped to 5.
            i = i > 0x07 ? 0x05 : i;
            if (i >= 0) {
                ts.hasType = true;
                ts.type = i;
            }
            i = bandLineRecord[7];
            if (i == 0x01) {
                ts.keepTogether = true;
                ts.hasKeepTogether = true;
            } else if (baseLibIndex > 0) {
                TextStyle ts1 = styleLibrary.cellAt(baseLibIndex);
                if ((ts1.hasKeepTogether != ts.hasKeepTogether)
                        || (ts1.keepTogether != ts.keepTogether))
                    ts.hasKeepTogether = true;
            }
            i = bandLineRecord[8];
            // Codes above 3 are clamped to 3.
            i = i > 0x03 ? 0x03 : i;
            if (i >= 0) {
                ts.hasTextDirection = true;
                ts.textDirection = i;
            }
            if (bandLineRecord[28] == 1) {
                ts.hasWrap = true;
                ts.wrap = true;
            }
            i = bandLineRecord[9];
            // Values 1 to 90 are kept, 255 turns on wrap through setWrap, and any other value
            // becomes 90 - i, e.g. 135 gives -45.
            if (i != 0x00) {
                if ((i > 0x00) && (i <= 90)) {
                    ts.hasLeading = true;
                    ts.leading = i;
                } else if (i == 255) {
                    ts.setWrap(true);
                } else {
                    ts.hasLeading = true;
                    ts.leading = 90 - i;
                }
            }
            if (bandLineRecord[10] != 0x00) {
                ts.hasRotation = true;
                ts.rotation = bandLineRecord[10];
            }

            if (bandLineRecord[11] == 1) {
                // shrink to fit is hidden with hasHideFlag (SSToXLSX.writeFit, WorkbookXmlLoader)
                ts.hasHideFlag = true;
                ts.hidden = true;
            }
            if (bandLineRecord[12] == 1) {
                ts.mergeCellsSet = true;
                ts.mergeCells = true;
            }

            // The four borders take their line style from slots 14 to 17 and their colour from
            // slots 18, 19, 21 and 22, stored in flagTwo, flagThree, flagOne and flagFour in that
            // order; style 0, or one getBorderWidths does not know, sets no border.
            i = bandLineRecord[14];
            if (i != 0x00) {
                getBorderWidths(i, ret);
                i = (int) ret[0];
                if (i >= 0) {
                    ts.hasFlagTwo = true;
                    ts.flagTwoIndex = i;
                    ts.flagTwoRatio = ret[1];
                }
            }
            i = bandLineRecord[18];
            // Colour code 64 leaves the colour unset; codes up to 7 move up by 8 and codes above
            // 64 move down by 56, twice if needed, e.g. 3 gives 11, 65 gives 9 and 127 gives 71,
            // then 15.
            if (i != 64) {
                i = i <= 0x07 ? i + 0x08 : (i > 64 ? i - 56 : i);
                i = (i > 64 ? i - 56 : i);
                ts.flagTwoColor = colorTable[i];
            }

            i = bandLineRecord[15];
            if (i != 0x00) {
                getBorderWidths(i, ret);
                i = (int) ret[0];
                if (i >= 0) {
                    ts.hasFlagThree = true;
                    ts.flagThreeIndex = i;
                    ts.flagThreeRatio = ret[1];
                }
            }
            i = bandLineRecord[19];
            if (i != 64) {
                i = i <= 0x07 ? i + 0x08 : (i > 64 ? i - 56 : i);
                i = (i > 64 ? i - 56 : i);
                ts.flagThreeColor = colorTable[i];
            }

            i = bandLineRecord[16];
            if (i != 0x00) {
                getBorderWidths(i, ret);
                i = (int) ret[0];
                if (i >= 0) {
                    ts.hasFlagOne = true;
                    ts.flagOneIndex = i;
                    ts.flagOneRatio = ret[1];
                }
            }
            i = bandLineRecord[21];
            if (i != 64) {
                i = i <= 0x07 ? i + 0x08 : (i > 64 ? i - 56 : i);
                i = (i > 64 ? i - 56 : i);
                ts.flagOneColor = colorTable[i];
            }
            i = bandLineRecord[17];
            if (i != 0x00) {
                getBorderWidths(i, ret);
                i = (int) ret[0];
                if (i >= 0) {
                    ts.hasFlagFour = true;
                    ts.flagFourIndex = i;
                    ts.flagFourRatio = ret[1];
                }
            }
            i = bandLineRecord[22];
            if (i != 64) {
                i = i <= 0x07 ? i + 0x08 : (i > 64 ? i - 56 : i);
                i = (i > 64 ? i - 56 : i);
                ts.flagFourColor = colorTable[i];
            }

            int a = bandLineRecord[20];
            // choice: MS-XLS CellXF grbitDiag: 1 = diagonal-down, 2 = diagonal-up (MS-XLSB BrtBorder fBdrDiagDown bit 0);
            // flagFive is the down and flagSix the up diagonal (XLSXToSS diagonalDown/diagonalUp, HtmlExporter4 mso-diagonal-*)
            boolean bDiagUp = (a & 0x02) == 0x02;
            boolean bDiagDown = (a & 0x01) == 0x01;
            com.android.a.a.g c = null;
            // The diagonal colour uses the same mapping and serves both diagonals.
            i = bandLineRecord[23];
            if (i != 64) {
                i = i <= 0x07 ? i + 0x08 : (i > 64 ? i - 56 : i);
                i = (i > 64 ? i - 56 : i);
                c = colorTable[i];
            }
            i = bandLineRecord[24];
            if (i != 0x00) {
                getBorderWidths(i, ret);
                i = (int) ret[0];
                if (i >= 0) {
                    // A diagonal style with neither direction bit set writes no diagonal.
                    if (bDiagUp) {
                        ts.hasFlagSix = true;
                        ts.flagSixIndex = i;
                        ts.flagSixRatio = ret[1];
                        ts.flagSixColor = c;
                    }
                    if (bDiagDown) {
                        ts.hasFlagFive = true;
                        ts.flagFiveIndex = i;
                        ts.flagFiveRatio = ret[1];
                        ts.flagFiveColor = c;
                    }
                }
            }
            // Slot 25 is the fill pattern. The foreground is the palette colour for codes 8 to 63,
            // else white for pattern 1 and black for others; the background is the palette colour
            // for codes 8 to 63, else white. buildFormat turns the three into the tabs attribute.
            i = bandLineRecord[25];
            if (i != 0x00) {
                int b = bandLineRecord[26];
                com.android.a.a.g c0 = null;
                com.android.a.a.g c1 = null;
                if ((b > 0x07) && (b < 64)) {
                    c0 = colorTable[b];
                } else if (i == 1) {
                    c0 = ConstantPool.paletteWhite;
                } else {
                    c0 = ConstantPool.paletteBlack;
                }
                b = bandLineRecord[27];
                if ((b > 0x07) && (b < 64))
                    c1 = colorTable[b];
                else {
                    c1 = ConstantPool.paletteWhite;
                }
                ts.hasTabs = true;
                ts.tabs = buildFormat(i, c0, c1, docAttributes);
            }

            int libIndex = styleLibrary.indexOf(ts);
            // XF 15 is the base style: its slot becomes -2 and its library index is kept in
            // baseLibIndex for the XFs after it.
            if (incr == 15) {
                styleIndexes[incr] = -2;
                baseLibIndex = libIndex;
                continue;
            }

            if ((styleIndexes.length > 15) && styleIndexes[15] == libIndex) {
                styleIndexes[incr] = -2;
            } else {
                styleIndexes[incr] = libIndex;
            }
        }

        if (constForm != null && constForm.size() > 0)
            firstSheet.setRow(22, constForm.toArray());
        // With 15 XFs or fewer, XF 15 was never read and baseLibIndex is still -1, so XF 0's
        // library index is used instead.
        if (styleIndexes != null && styleIndexes.length > 0) {
            if (styleIndexes.length <= 15) {
                baseLibIndex = styleIndexes[0];
            }
            firstSheet.setValue(1, 2, Integer.valueOf(baseLibIndex));
            TextStyle bts = styleLibrary.cellAt(baseLibIndex);
            sheetBook.setBookAttr(bts);
        }
    }

    /**
     * Reads charCount single bytes as text: bytes 0x80 to 0x9F (-128 to -97) go through
     * decodeCp1252, others become the char of their unsigned value. If any byte fell in that range
     * the buffer text is returned; if not, the bytes are decoded as ISO-8859-1, which gives the
     * same characters, and charCount 0 gives an empty string. textBuffer is cleared first.
     */
    private String readStringChunk(int charCount)
            throws UnsupportedEncodingException {

        textBuffer.setLength(0);
        byte[] bb = null;
        boolean bAnsi = false;
        for (int i = 0; i < charCount; i++) {
            byte b = stream.readByte();
            if ((b >= -128) && (b <= -97)) {
                textBuffer.append(decodeCp1252(b));
                bAnsi = true;
            } else {
                if (bb == null) {
                    bb = new byte[charCount];
                }
                textBuffer.append((char) (b & 0xFF));
                bb[i] = b;
            }
        }
        if (bAnsi) {
            return textBuffer.toString();
        } else if (bb != null) {
            return new String(bb, "8859_1");
        } else {
            return "";
        }
    }

    /**
     * Reads a FORMAT record: a 16-bit format id and the code, normalized by normalizeNumFormat and
     * stripped by cleanFormatCode, with General stored instead when stripping throws. The result
     * goes into workbookData.resourceStrings under the id's lowercase hex form, e.g. 164 under a4,
     * the key buildStyles builds from XF format ids.
     */
    private void readFormatRecord(DataStream stream) {
        int skipLen = stream.readInt();
        int recPos = stream.available();
        int fmtId = stream.readInt();
        String key1 = stream.readStringAt(stream.readInt(), stream.readStatus());
        key1 = normalizeNumFormat(key1);
        String format = null;
        try {
            format = cleanFormatCode(key1, textBuffer);
        } catch (Exception ex) {
            format = "General";
        }

        stream.setFlags(recPos + skipLen);
        workbookData.resourceStrings.put(Integer.toHexString(fmtId), format);
    }

    /**
     * Completes a shared string that runs past the current block. It first reads what is left of
     * the block, as characters for narrow types (0, 4, 8, 12) or half as many for wide ones (1, 5,
     * 9, 13), into accumulatedText. Then, for each following CONTINUE record, it skips the code,
     * reads the length and the flag byte that restates the width, and takes the whole body after
     * that byte or only the characters still needed. E.g. a narrow 20-character string with 8
     * bytes left reads 8, then 12 from a next block of 13 or more bytes. Without a next block in
     * offsetTable it stops with endOfBlocks set.
     */
    private String readContinuedText(int cch) {
        int size;
        switch (stringType) {
            case 0:
            case 4:
            case 8:
            case 12:
                size = (int) (blockRemaining - (lastPos - blockStart));
                cch -= size;
                accumulatedText += stream.readStringAt(size, 0);
                streamPos += size;
                break;
            case 1:
            case 5:
            case 9:
            case 13:
                size = (int) (blockRemaining - (lastPos - blockStart)) / 2;
                cch -= size;
                accumulatedText += stream.readStringAt(size, 1);
                streamPos += size << 1;
        }

        while (cch > 0) {
            blockIndex += 1;
            stream.truncate(2);
            blockRemaining = stream.readInt();
            if (blockIndex >= offsetTable.size()) {
                endOfBlocks = true;
                return accumulatedText;
            }
            streamPos += 4;
            blockStart = offsetTable.get(blockIndex);
            // The length counts this flag byte, so blockRemaining - 1 bytes hold characters,
            // halved when wide.
            int b = stream.readStatus();
            streamPos += 1;
            if ((b == 0) && cch > (blockRemaining - 1)) {
                accumulatedText += stream.readStringAt(blockRemaining - 1, 0);
                streamPos += blockRemaining - 1;
                cch -= blockRemaining - 1;

            } else if ((b == 1) && cch > ((blockRemaining - 1) / 2)) {
                accumulatedText += stream.readStringAt((blockRemaining - 1) / 2, 1);
                streamPos += blockRemaining - 1;
                cch -= (blockRemaining - 1) / 2;
            } else if (b == 0) {
                accumulatedText += stream.readStringAt(cch, 0);
                streamPos += cch;
                cch = 0;
            } else if (b == 1) {
                accumulatedText += stream.readStringAt(cch, 1);
                streamPos += cch << 1;
                cch = 0;
            }
        }
        return accumulatedText;
    }

    /**
     * Reads a FONT record into an int[15] (height, italic and 0x08 bits, colour, weight, script,
     * underline, two further bytes) and the font name, registers the name with FontNameUtil, with
     * a substitute family for a fixed set of names, and appends both to workbookData.fontNames and
     * fontInfos, which applyFormatToStyle pairs by position. An empty name, or one whose bytes
     * plus a 16-byte header exceed the record length, is replaced by the code's default family; a
     * 7-character narrow name needs a record of 23 bytes or more.
     */
    private void readFontInfo(DataStream stream) {
        int skipLen = stream.readInt();
        int skipStart = stream.available();
        int[] ra = new int[15];
        ra[0] = stream.readInt();
        // Only the low byte of the attribute word is read; bit 1 becomes ra[1] and bit 3 ra[2],
        // and the high byte is skipped.
        int s2000 = stream.readStatus();
        ra[1] = (s2000 & 0x02) == 0x02 ? 1 : 0;
        ra[2] = (s2000 & 0x08) == 0x08 ? 1 : 0;

        stream.truncate(1);
        ra[3] = stream.readInt();
        ra[4] = stream.readInt();
        ra[5] = stream.readInt();
        ra[6] = stream.readStatus();
        ra[7] = stream.readStatus();
        ra[8] = stream.readStatus();
        stream.truncate(1);

        int luName = stream.readStatus();
        int fontByte = stream.readStatus();
        String fontName = stream.readStringAt(luName, fontByte);

        if ("".equals(fontName)) {
            fontName = "Arial";
        } else {
            int skip = fontByte != 0 ? (luName << 1) : luName;
            skip += 16;
            if (skipLen < skip) {
                fontName = "Arial";
            }
        }

        // 为不常见的字体指定替代字体
        DoorsDocument document = firstSheet.getDocument();
        FontDescriptor d = null;
        if ("Rockwell Extra Bold".equals(fontName)
                || "Univers".equals(fontName)
                || "CG Times".equals(fontName)
                || "Times New Roman Tur".equals(fontName)) {
            d = new FontDescriptor(null, fontName, (byte) ra[7],
                    "Times New Roman", new byte[]{(byte) ra[8]});
        } else if ("Courier".equals(fontName)) {
            d = new FontDescriptor(null, fontName, (byte) ra[7],
                    "Courier New", new byte[]{(byte) ra[8]});
        } else if ("\u65b0\u7d30\u660e\u9ad4".equals(fontName)) {
            d = new FontDescriptor(null, fontName, (byte) ra[7],
                    "PMingLiu", new byte[]{(byte) ra[8]});
        } else if ("\uff2d\uff33 \uff30\u30b4\u30b7\u30c3\u30af".equals(fontName)) {
            d = new FontDescriptor(null, fontName, (byte) ra[7],
                    "\u5b8b\u4f53", new byte[]{(byte) ra[8]});
        } else if ("Geneva".equals(fontName)) {
            d = new FontDescriptor(null, fontName, (byte) ra[7], "Arial",
                    new byte[]{(byte) ra[8]});
        } else if ("Scottish Executive".equals(fontName)
                || "Math1Mono".equals(fontName)) {
            d = new FontDescriptor(null, fontName, (byte) ra[7], "Symbol",
                    new byte[]{(byte) ra[8]});
        } else if ("PanRoman".equals(fontName)
                || "MS Outlook".equals(fontName)) {
            d = new FontDescriptor(null, fontName, (byte) ra[7],
                    "Wingdings", new byte[]{(byte) ra[8]});
        } else if ("TITUS Cyberbit Basic".equals(fontName)) {
            d = new FontDescriptor(null, fontName, (byte) ra[7],
                    "Tahoma", new byte[]{(byte) ra[8]});
        } else if ("Script".equals(fontName)) {
            d = new FontDescriptor(null, fontName, (byte) ra[7],
                    "Script MT Bold", new byte[]{(byte) ra[8]});
        } else {
            // Any other name is registered with no substitute.
            d = new FontDescriptor(null, fontName, (byte) ra[7],
                    null, new byte[]{(byte) ra[8]});
        }
        FontNameUtil.registerFont(document, d);

        workbookData.fontNames.add(fontName);
        workbookData.fontInfos.add(ra);

        stream.setFlags(skipStart + skipLen);
    }

    /**
     * Gives the name of a built-in style id for readFontRecord: ids 0 and 3 to 7 have fixed names,
     * id 0 giving the 常规 name that buildStyles and parseSheet treat as the default style, 8 and 9
     * come from ResourceStrings, and any other id, 1 and 2 included, gives UNKNOWN.
     */
    private String describeFormatType(int type) {
        switch (type) {
            case 0:
                return "\u5e38\u89c4";
            case 3:
                return "\u5343\u4f4d\u5206\u9694";
            case 4:
                return "\u8d27\u5e01";
            case 5:
                return "\u767e\u5206\u6bd4";
            case 6:
                return "\u5343\u4f4d\u5206\u9694[0]";
            case 7:
                return "\u8d27\u5e01[0]";
            case 8:
                return ResourceStrings.styleNameEng103;
            case 9:
                return ResourceStrings.styleNameEng104;
        }

        return "UNKNOWN";
    }

    /**
     * Maps fill pattern codes 2 to 18 to the pattern byte buildFormat passes to
     * FillAttrKit.buildColorFill; any other code gives 0.
     */
    private static byte toBorderStyle(int oldStyle) {
        switch (oldStyle) {
            case 2:
                return 1;
            case 3:
                return (byte) 0x11;
            case 4:
                return (byte) 0x18;
            case 5:
                return 0x2b;
            case 6:
                return 0x23;
            case 7:
                return 0x12;
            case 8:
                return 0x1a;
            case 9:
                return (byte) 0x17;
            case 10:
                return 0x26;
            case 11:
                return 0x0b;
            case 12:
                return 0x03;
            case 13:
                return 0x02;
            case 14:
                return 0x0a;
            case 15:
                return 0x07;
            case 16:
                return 0x20;
            case 17:
                return 0x10;
            case 18:
                return 0x08;
        }
        return 0;
    }

    /**
     * Reads an EXTERNNAME record: skips six bytes, reads a one-byte length, a flag byte and the
     * name, and adds it to the encoder with sheetNum, the extern index of the latest SUPBOOK. Any
     * exception is ignored and the stream still ends at the record end.
     */
    private void readNameRecord(int sheetNum) {
        int skipLen = stream.readInt();
        int skipStart = stream.available();
        try {
            stream.truncate(6);
            String nameStr = stream.readStringAt(stream.readStatus(), stream.readStatus());
            recordSource.addName(nameStr, Integer.valueOf(sheetNum));
        } catch (Exception ex) {
        }
        stream.setFlags(skipStart + skipLen);
    }

    /**
     * Every version value, 8 or any other, maps to the same number-format resource.
     */
    private int getNumberFormatResId(int version) {
        switch (version) {
            case 8:
            default:
                return R.raw.a0000_numberformat;
        }
    }

    /**
     * Caps a declared string count by the data length, e.g. 38 bytes allow (38 - 8) / 3 = 10
     * strings, so a count of 1000 becomes 10; a zero or negative count is returned as is and reads
     * nothing.
     */
    private int boundedStringCount(int count) {
        // 每个字符串至少占 3 字节（长度 2 字节 + 标志 1 字节），表头占 8 字节
        int max = Math.max(0, (stringDataLength - 8) / 3);
        return count > max ? max : count;
    }

    /**
     * Reads a shared string table held in one record into cellValues. Each string has a 16-bit
     * character count and a flag byte: bit 0 means two bytes per character, bit 2 (modes 4, 5, 12,
     * 13) a 32-bit extra length read before the text and skipped after it, and bit 3 (modes 8, 9,
     * 12, 13) a 16-bit run count read first and run entries after the text, which readFormulaValue
     * turns into {text, runs}. CRLF becomes LF only in modes 1 and 5. A flag outside the eight
     * handled values leaves the entry null and reads nothing more for it.
     */
    private void readStringTable() throws UnsupportedEncodingException {
        int skipLen = -1;
        // Skips the first 32-bit count and takes the second as the number of entries.
        stream.truncate(4);
        int rgb = boundedStringCount((int) stream.readLong());
        // With no strings, cellValues keeps whatever an earlier table left there.
        if (rgb > 0) {
            cellValues = new Object[rgb];
        }
        for (int j = 0; j < rgb; j++) {
            int chunkLength = stream.readInt();
            int mode = stream.readStatus();
            switch (mode) {
                case 0:
                    cellValues[j] = stream.readStringAt(chunkLength, 0);
                    break;
                case 1:
                    cellValues[j] = stream.readStringAt(chunkLength, 1).replaceAll("\r\n", "\n");
                    break;
                case 4:
                    skipLen = (int) stream.readLong();
                    cellValues[j] = readStringChunk(chunkLength);
                    stream.truncate(skipLen);
                    break;
                case 5:
                    skipLen = (int) stream.readLong();

                    String temp = stream.readStringAt(chunkLength, 1).replaceAll("\r\n", "\n");
                    cellValues[j] = temp;
                    stream.truncate(skipLen);
                    break;
                case 13:
                    int bjbftype = stream.readInt();
                    int len2 = (int) stream.readLong();

                    String key = stream.readStringAt(chunkLength, 1);
                    savedPosition = stream.available();
                    int bMoreTokens = stream.readInt();
                    stream.setFlags(savedPosition);
                    // One run whose peeked first offset is 0 is dropped: the string stays plain
                    // and the four-byte run entry is skipped.
                    if (bjbftype == 1 && bMoreTokens == 0) {
                        cellValues[j] = key;
                        stream.truncate(4);
                    } else {
                        // A count of 0 keeps the text plain; otherwise readFormulaValue reads the
                        // runs in single-record mode.
                        if (bjbftype == 0)
                            cellValues[j] = key;
                        else {
                            cellValues[j] = readFormulaValue(key, bjbftype, chunkLength, true);
                        }
                    }
                    stream.truncate(len2);
                    break;
                case 12:
                    bjbftype = stream.readInt();
                    len2 = (int) stream.readLong();

                    String key1 = stream.readStringAt(chunkLength, 0);
                    savedPosition = stream.available();
                    bMoreTokens = stream.readInt();
                    stream.setFlags(savedPosition);
                    if (bjbftype == 1 && bMoreTokens == 0) {
                        cellValues[j] = key1;
                        stream.truncate(4);
                    } else {
                        if (bjbftype == 0)
                            cellValues[j] = key1;
                        else {
                            cellValues[j] = readFormulaValue(key1, bjbftype, chunkLength, true);
                        }
                    }
                    stream.truncate(len2);
                    break;
                case 8:
                    bjbftype = stream.readInt();
                    key = stream.readStringAt(chunkLength, 0);
                    savedPosition = stream.available();
                    bMoreTokens = stream.readInt();
                    stream.setFlags(savedPosition);
                    if (bjbftype == 1 && bMoreTokens == 0) {
                        cellValues[j] = key;
                        stream.truncate(4);
                    } else {
                        if (bjbftype == 0)
                            cellValues[j] = key;
                        else {
                            cellValues[j] = readFormulaValue(key, bjbftype, chunkLength, true);
                        }
                    }
                    break;
                case 9:
                    bjbftype = stream.readInt();
                    key = stream.readStringAt(chunkLength, 1);
                    savedPosition = stream.available();
                    bMoreTokens = stream.readInt();
                    stream.setFlags(savedPosition);
                    if (bjbftype == 1 && bMoreTokens == 0) {
                        cellValues[j] = key;
                        stream.truncate(4);
                    } else {
                        if (bjbftype == 0)
                            cellValues[j] = key;
                        else {
                            cellValues[j] = readFormulaValue(key, bjbftype, chunkLength, true);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Reads a shared string table split over CONTINUE records, using the block table
     * readBlockTable built. Before each string, advanceBlock steps over a block header if the
     * previous string ended at a block end, and the loop stops once no block is left, so later
     * entries stay null. streamPos moves by hand for every byte read (2 per 16-bit value, 1 per
     * flag byte, 4 per 32-bit value), and advanceString handles text that crosses into the next
     * block. The modes follow readStringTable, with readFormulaValue in block mode.
     */
    private void readSharedStrings() throws UnsupportedEncodingException {
        stream.truncate(4);
        int rgb = boundedStringCount((int) stream.readLong());
        int skipLen;
        endOfBlocks = false;
        // Eight bytes for the two 32-bit counts just passed.
        streamPos += 8;
        if (rgb > 0) {
            cellValues = new Object[rgb];
            for (int j = 0; j < rgb; j++) {
                advanceBlock();
                if (endOfBlocks) {
                    return;
                }
                // Both start empty for each string, since readContinuedText appends to
                // accumulatedText.
                stringValue = "";
                accumulatedText = "";
                int chunkLength = stream.readInt();
                streamPos += 2;
                int mode = stream.readStatus();
                stringType = mode;
                streamPos += 1;
                switch (mode) {
                    case 0:
                        advanceString(chunkLength, true);
                        cellValues[j] = stringValue;
                        break;
                    case 1:
                        advanceString(chunkLength, false);
                        cellValues[j] = stringValue.replaceAll("\r\n", "\n");
                        break;
                    case 4:
                        skipLen = (int) stream.readLong();
                        streamPos += 4;
                        advanceString(chunkLength, true);
                        cellValues[j] = stringValue;
                        // The extra bytes are skipped and counted in streamPos, then advanceBlock
                        // checks for a block end.
                        stream.truncate(skipLen);
                        streamPos += skipLen;
                        advanceBlock();
                        break;
                    case 5:
                        skipLen = (int) stream.readLong();
                        streamPos += 4;
                        advanceString(chunkLength, false);
                        cellValues[j] = stringValue.replaceAll("\r\n", "\n");
                        stream.truncate(skipLen);
                        streamPos += skipLen;
                        advanceBlock();
                        break;
                    case 13:
                        int bjbftype = stream.readInt();
                        skipLen = (int) stream.readLong();
                        // Six bytes: the 16-bit run count and the 32-bit extra length.
                        streamPos += 6;
                        advanceString(chunkLength, false);
                        // Peeks the first run's offset and seeks back; one run at offset 0 is
                        // dropped as in readStringTable, its four bytes skipped and counted.
                        savedPosition = stream.available();
                        int bMoreTokens = stream.readInt();
                        stream.setFlags(savedPosition);
                        if (bjbftype == 1 && bMoreTokens == 0) {
                            advanceBlock();
                            stream.truncate(4);
                            streamPos += 4;
                            cellValues[j] = stringValue;
                        } else {
                            if (bjbftype == 0) {
                                advanceBlock();
                                cellValues[j] = stringValue;
                            } else {
                                cellValues[j] = readFormulaValue(stringValue, bjbftype, chunkLength, false);
                            }
                        }
                        stream.truncate(skipLen);
                        streamPos += skipLen;
                        advanceBlock();
                        break;
                    case 12:
                        bjbftype = stream.readInt();
                        skipLen = (int) stream.readLong();
                        streamPos += 6;
                        advanceString(chunkLength, true);
                        savedPosition = stream.available();
                        bMoreTokens = stream.readInt();
                        stream.setFlags(savedPosition);
                        if (bjbftype == 1 && bMoreTokens == 0) {
                            advanceBlock();
                            stream.truncate(4);
                            streamPos += 4;
                            cellValues[j] = stringValue;
                        } else {
                            if (bjbftype == 0) {
                                advanceBlock();
                                cellValues[j] = stringValue;
                            } else {
                                cellValues[j] = readFormulaValue(stringValue, bjbftype, chunkLength, false);
                            }
                        }
                        stream.truncate(skipLen);
                        streamPos += skipLen;
                        advanceBlock();
                        break;
                    case 8:
                        bjbftype = stream.readInt();
                        // Modes 8 and 9 have no extra data, only the two bytes of the run count.
                        streamPos += 2;
                        advanceString(chunkLength, true);
                        savedPosition = stream.available();
                        bMoreTokens = stream.readInt();
                        stream.setFlags(savedPosition);
                        if (bjbftype == 1 && bMoreTokens == 0) {
                            advanceBlock();
                            stream.truncate(4);
                            streamPos += 4;
                            cellValues[j] = stringValue;
                        } else {
                            if (bjbftype == 0) {
                                advanceBlock();
                                cellValues[j] = stringValue;
                            } else {
                                cellValues[j] = readFormulaValue(stringValue, bjbftype, chunkLength, false);
                            }
                        }
                        break;
                    case 9:
                        bjbftype = stream.readInt();
                        streamPos += 2;
                        advanceString(chunkLength, false);
                        savedPosition = stream.available();
                        bMoreTokens = stream.readInt();
                        stream.setFlags(savedPosition);
                        if (bjbftype == 1 && bMoreTokens == 0) {
                            advanceBlock();
                            stream.truncate(4);
                            streamPos += 4;
                            cellValues[j] = stringValue;
                        } else {
                            if (bjbftype == 0) {
                                advanceBlock();
                                cellValues[j] = stringValue;
                            } else {
                                cellValues[j] = readFormulaValue(stringValue, bjbftype, chunkLength, false);
                            }
                        }

                        break;
                }
            }
        }
    }

    /**
     * Loads a new Properties object for workbookData.docProperties from the raw number-format
     * resource; version is the country code from parseSheet, which getNumberFormatResId does not
     * use. A failed load is logged and leaves the new, possibly empty, object in place.
     */
    private void loadFormatProperties(int version) {
        try {
            workbookData.docProperties = new Properties();
            workbookData.docProperties.load(MainTool.getContext().getResources().openRawResource(getNumberFormatResId(version)));
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    /**
     * Moves to the next block when streamPos has reached the current block's end: skips the
     * four-byte code and length header of the next CONTINUE record, adds 4 to streamPos and loads
     * that block's start and length. Past the last block it sets endOfBlocks and reads nothing.
     * E.g. a first block starting at 8224 and 8224 bytes long triggers at streamPos 16448, and the
     * next block starts at 16452.
     */
    private void advanceBlock() {
        lastPos = streamPos;
        if ((int) (lastPos - blockStart) >= blockRemaining) {
            blockIndex += 1;
            if (blockIndex < offsetTable.size()) {
                stream.truncate(4);
                streamPos += 4;
                blockStart = offsetTable.get(blockIndex);
                blockRemaining = recordLengths.get(blockIndex);
            } else {
                endOfBlocks = true;
            }
        }
    }

    /**
     * Reads one cached value, type byte first: 1 gives a Double from the 64-bit pattern getLength
     * returns, 2 a string with a 16-bit length and flag byte, 4 a Boolean from a 16-bit value then
     * 6 skipped bytes, and 16 the error FormulaEncoder.errorFromCode gives for the 16-bit code,
     * also followed by 6 skipped bytes. Any other type returns null and reads nothing more.
     */
    private Object readConstantValue() {
        int chType = stream.readStatus();
        switch (chType) {
            case 1: {
                double tmpD = Double.longBitsToDouble(stream.getLength());
                // A whole double goes back through its long value, which gives the same number
                // except that -0.0 becomes 0.0; values beyond the long range fail the test and are
                // kept as read.
                long tmpDInt = (long) tmpD;
                if (tmpDInt == tmpD)
                    return Double.valueOf(tmpDInt);
                return Double.valueOf(tmpD);
            }
            case 2: {
                return stream.readStringAt(stream.readInt(), stream.readStatus());
            }
            case 4: {
                int n = stream.readInt();
                stream.truncate(6);
                return n == 0 ? false : true;
            }
            case 16: {
                int error = stream.readInt();
                stream.truncate(6);
                return FormulaEncoder.errorFromCode(error);
            }
            default:
                return null;
        }
    }

    /**
     * Reads a NAME record. A name starting with solver_ whose option word is exactly 1 and that
     * solverNameIndex knows has its formula parsed into solverModels under the sheet's name. Every
     * other name goes into row 17 of sheet 0 at column recordCount, and its formula, unless option
     * bit 0x04 is set, is parsed into a DefinedName stored at the same column of row 21.
     * recordCount moves on for each record read without an exception; exceptions are swallowed and
     * the stream still ends at the record end.
     */
    private void readSolverRecord() {
        int skipLen = stream.readInt();
        int skipStart = stream.available();
        try {
            int grbit = stream.readInt();
            boolean isBuiltInName = (grbit & 0x20) == 32;
            // Fields in order: option word, a skipped byte, the name length byte, the 16-bit
            // formula length, two skipped bytes, the 16-bit sheet index, four skipped bytes and
            // the flag byte before the name; bit 0x20 marks a built-in name, read as a
            // one-character index when its length is 1.
            stream.truncate(1);
            int byteLengthNameKey = stream.readStatus();
            int byteLengthConstant = stream.readInt();
            stream.truncate(2);
            int sheetIndex = stream.readInt();
            stream.truncate(4);
            int key = -1;
            String keyStr;
            if (stream.readStatus() == 0) {
                if (byteLengthNameKey == 1 && isBuiltInName) {
                    key = stream.readStatus();
                    keyStr = builtinNameFor(key);
                } else {
                    keyStr = stream.readStringAt(byteLengthNameKey, 0);
                }
            } else {
                if (byteLengthNameKey == 1 && isBuiltInName) {
                    key = stream.readInt();
                    keyStr = builtinNameFor(key);
                } else {
                    keyStr = stream.readStringAt(byteLengthNameKey, 1);
                }
                // For a wide name the length becomes a byte count for the size sum below.
                byteLengthNameKey <<= 1;
            }

            // Bytes after the formula: the record length less the 15 bytes of fields and flag, the
            // name bytes and the formula bytes, e.g. 40 - 15 - 5 - 11 = 9.
            int actualConstantSize = skipLen - 15 - byteLengthNameKey - byteLengthConstant;

            String realName = CellTextUtil.sanitizeName(keyStr);
            if (realName.startsWith("solver_") && grbit == 1) {
                int index = solverNameIndex(realName);
                if (index >= 0) {
                    ValueWrapper cExpr = recordSource.parse(byteLengthConstant);
                    if (cExpr != null) {
                        if (solverModels == null) {
                            solverModels = new Hashtable<String, Hashtable<Integer, ValueWrapper>>();
                        }
                        String sheetName = this.sheetBook.getSheetName(sheetIndex);
                        Hashtable<Integer, ValueWrapper> models = solverModels.get(sheetName);
                        // A new per-sheet table is stored only when a value goes into it.
                        if (models == null) {
                            models = new Hashtable<Integer, ValueWrapper>();
                        }
                        if (index >= 17) {
                            // solver_lhsN / solver_relN / solver_rhsN：每个约束占三个位置
                            int i2 = NumberParser2.parseInt(realName.substring(10), 0);
                            if (i2 > 0) {
                                models.put(index + (i2 - 1) * 3, cExpr);
                                solverModels.put(sheetName, models);
                            }
                        } else {
                            models.put(index, cExpr);
                            solverModels.put(sheetName, models);
                        }
                    }
                }
            } else {
                firstSheet.setValue(17, recordCount, realName);

                if (actualConstantSize > 0) {
                    // The bytes after the formula are copied into recordSource.tokens and the
                    // stream set back, so parse reads the formula itself.
                    savedPosition = stream.available();
                    stream.truncate(byteLengthConstant);
                    recordSource.tokens = new byte[actualConstantSize];
                    stream.readBytes(recordSource.tokens, 0, actualConstantSize);
                    stream.setFlags(savedPosition);
                }
                if (byteLengthConstant > 0 && (grbit & 0x04) != 4) {
                    // Built-in index 13 turns on the encoder's array mode for this parse; both
                    // modes are reset right after it.
                    recordSource.arrayMode = key == 13;
                    recordSource.extendedFormat = true;
                    ValueWrapper expr = recordSource.parse(byteLengthConstant);
                    recordSource.extendedFormat = false;
                    recordSource.arrayMode = false;
                    if (expr != null) {
                        byte[] definedNameTokens = recordSource.getResult();
                        if (realName != null && definedNameTokens != null) {
                            DefinedName dn = new DefinedName();
                            // A positive sheet index is stored as the name's count; 0 leaves the
                            // DefinedName default.
                            if (sheetIndex > 0) {
                                dn.setCount(sheetIndex);
                            }
                            dn.setName(realName);
                            dn.setFormula(expr); // choice: the parsed name formula is stored with setFormula, as DefinedName.putItem stores the formula it parses (compile takes the document and writes the bytes at save)
                            firstSheet.setValue(21, recordCount, dn);
                        }
                        // For built-in index 13 on a sheet, encoded tokens longer than 11 bytes
                        // are copied with the first byte replaced by the sheet index and added to
                        // recordSource.chunks.
                        if (sheetIndex > 0 && key == 13 && definedNameTokens.length > 11) {
                            byte[] newChunk = definedNameTokens.clone();
                            newChunk[0] = (byte) sheetIndex;
                            if (recordSource.chunks == null) {
                                recordSource.chunks = new Vector<byte[]>();
                            }
                            recordSource.chunks.addElement(newChunk);
                        }
                    }
                }
            }
            recordCount++;
        } catch (Exception ex) {
        }
        stream.setFlags(skipStart + skipLen);
    }

    /**
     * Must run before parseSheet, which reads and fills workbookData throughout.
     */
    public void setWorkbookData(WorkbookLoader wbData) {
        workbookData = wbData;
    }

    /**
     * parseSheet replaces this stream with the one it is given.
     */
    public void setStream(DataStream stream) {
        this.stream = stream;
    }

    /**
     * Reads workbook-global records from shared until code 10, then builds styles and named
     * styles. filePath is the reading file's path for SUPBOOK paths, encoder parses NAME formulas
     * and collects EXTERNNAME names, cmpndDoc goes to the BiffSheetReader made for code 213, and
     * isTemplate skips NAME and EXTERNNAME records. Records that need earlier ones rely on stream
     * order: EXTERNSHEET, EXTERNNAME and XCT use the table and list a SUPBOOK creates, and STYLE
     * records become StyleRecords only after buildStyles has filled styleIndexes.
     */
    protected void parseSheet(Workbook workbook, DataStream shared, String filePath,
                              FormulaEncoder encoder,
                              CompoundDocument cmpndDoc,
                              boolean isTemplate) throws IOException {
        sheetCursor = 0;
        lastRecordOffset = -1;
        sheetBook = workbook;
        firstSheet = workbook.getDoorsSheet(0);
        stream = shared;
        recordSource = encoder;
        // Sheet 600001 receives WINDOW1 data and the window count.
        DoorsRecord defaultSheet = workbook.getDoorsSheet(600001);

        // Kept during the loop and used after it: XF arrays in XF order, STYLE names by XF index,
        // STYLE {name, XF index} pairs and one result per WINDOW1.
        Vector<int[]> xfRecords = new Vector<>();
        IntHashtable2 styleNames = new IntHashtable2();
        Vector<Object[]> styleRecords = new Vector<>();
        IntArrayList windowRows = new IntArrayList(5);
        sharedStrings = new Vector<>();

        DoorsRecord record = null;
        IntArrayList supbookIndexes = null;
        // lastFlag carries state between the records coded 211, 442 and 445.
        byte[] lastFlag = null;
        int pos1 = 0;
        // ifmt counts SUPBOOK records, as readDefinedName returns it plus one.
        int ifmt = 0;
        int windowProtect = -1;
        int sheetProtect = -1;
        boolean hasPalette = false;
        int countryCode = 0;
        int code;
        do {
            // Each record starts with a 16-bit code; each case reads the 16-bit length after it
            // itself or through the reader it calls.
            code = stream.readInt();
            switch (code) {
                case 14: {
                    // PRECISION
                    int len = stream.readInt();
                    int start = stream.available();
                    // The flag passed is TRUE only for a non-empty record whose value is 0.
                    workbook.getParent().setCellValue(600001, 10, 2, Boolean.valueOf(len > 0 && stream.readInt() == 0));
                    stream.setFlags(start + len);
                    break;
                }
                case 18:
                    // PROTECT
                    if (stream.readInt() != 0) {
                        sheetProtect = stream.readInt();
                    }
                    break;
                case 19:
                    // Skips the length and discards one 16-bit value.
                    stream.truncate(2);
                    stream.readInt();
                    break;
                case 23:
                    // EXTERNSHEET
                    readCellIndexes(record, supbookIndexes);
                    break;
                case 24:
                    // NAME
                    if (isTemplate) {
                        stream.truncate(stream.readInt());
                        break;
                    }
                    // Only the first NAME record sets lastRecordOffset, to the position of its
                    // code.
                    if (lastRecordOffset == -1) {
                        lastRecordOffset = stream.available() - 2;
                    }
                    readSolverRecord();
                    break;
                case 25:
                    // WINDOWPROTECT
                    stream.truncate(2);
                    windowProtect = stream.readInt();
                    break;
                case 34: {
                    // DATEMODE
                    int len = stream.readInt();
                    int start = stream.available();
                    workbook.getParent().setCellValue(600001, 10, 1, Boolean.valueOf(len > 0 && stream.readInt() == 1));
                    stream.setFlags(start + len);
                    break;
                }
                case 35:
                    // EXTERNNAME
                    if (isTemplate) {
                        stream.truncate(stream.readInt());
                        break;
                    }
                    // Passes the extern index of the latest SUPBOOK; this needs an earlier
                    // SUPBOOK, since the first one creates supbookIndexes.
                    readNameRecord(supbookIndexes.get(ifmt - 1));
                    break;
                case 49:
                    readFontInfo(stream);
                    break;
                case 61: {
                    // WINDOW1
                    windowRows.append(readSheetProperties(defaultSheet, pos1));
                    pos1++;
                    break;
                }
                case 89:
                    // XCT
                    try {
                        // For an external book row (4 or more), column 4 gets the last used row
                        // minus the book's row, e.g. 9 - 4 = 5.
                        readConditionRanges(objectIndex, record);
                        if (objectIndex >= 4) {
                            int lastRow = CellTextUtil.getLastUsedRow(record);
                            int index = objectIndex;
                            record.setValue(index, 4, Integer.valueOf(lastRow - index));
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    break;
                case 133: {
                    // BOUNDSHEET
                    int len = stream.readInt();
                    int start = stream.available();
                    // readSheetNameRecord stops short of the record end, so this seek moves on to
                    // the next record.
                    readSheetNameRecord(sharedStrings);
                    stream.setFlags(start + len);
                    break;
                }
                case 140: {
                    // COUNTRY
                    int len = stream.readInt();
                    int start = stream.available();
                    // countryCode keeps the first 16-bit value; an empty record leaves it 0 and
                    // needs no seek.
                    if (len > 0) {
                        countryCode = stream.readInt();
                        stream.setFlags(start + len);
                    }
                    break;
                }
                case 141: {
                    // HIDEOBJ
                    int len = stream.readInt();
                    int start = stream.available();
                    // The flag is TRUE for any value other than 2.
                    workbook.getParent().setCellValue(600001, 10, 5, Boolean.valueOf(stream.readInt() != 2));
                    stream.setFlags(start + len);
                    break;
                }
                case 146: {
                    // PALETTE
                    int len = stream.readInt();
                    int start = stream.available();
                    try {
                        // A count of 0 uses the default table. Otherwise colours go from slot 8 on
                        // as three colour bytes plus one skipped byte each, provided count * 4
                        // fits in len - 2; when it does not, the palette is left as it was, yet
                        // hasPalette is still set, so the default table is not applied after the
                        // loop.
                        int count = stream.readInt();
                        if (count == 0) {
                            workbookData.colorPalette = FileUtil2.codeTable;
                        } else if (count * 4 <= len - 2) {
                            workbookData.colorPalette = new com.android.a.a.g[count + 8];
                            for (int i = 0; i < count; i++) {
                                workbookData.colorPalette[i + 8] = ConstantPool.colorFromRgb(stream.readStatus(),
                                        stream.readStatus(), stream.readStatus());
                                stream.truncate(1);
                            }
                        }
                    } catch (Exception ex) {
                    }
                    stream.setFlags(len + start);
                    hasPalette = true;
                    break;
                }
                case 211:
                    lastFlag = new byte[]{1};
                    stream.truncate(stream.readInt());
                    break;
                case 213: {
                    // The first record coded 213 starts a BiffSheetReader on the same stream, set
                    // back to the length field, and its parseWorkbook reads on from there; this
                    // loop then continues from wherever that leaves the stream. Later records with
                    // this code are skipped by length.
                    int start = stream.available();
                    if (solverReader == null) {
                        solverReader = new BiffSheetReader(cmpndDoc, stream, false, workbookData);
                        stream.setFlags(start - 2);
                        solverReader.parseWorkbook(workbook);
                    } else {
                        stream.setFlags(start);
                        stream.truncate(stream.readInt());
                    }
                    break;
                }
                case 222: {
                    int len = stream.readInt();
                    int start = stream.available();
                    stream.truncate(2);
                    // Two 16-bit values and two bytes after a skipped 16-bit field.
                    rangeBounds = new int[4];
                    rangeBounds[0] = stream.readInt();
                    rangeBounds[1] = stream.readInt();
                    rangeBounds[2] = stream.readStatus();
                    rangeBounds[3] = stream.readStatus();
                    stream.setFlags(len + start);
                    break;
                }
                case 224:
                    // XF
                    readXfRecord(stream, xfRecords);
                    break;
                case 235: {
                    // The layout cache is bound to the record cache of sheet 0's document once, at
                    // the first drawing record (235 or 2150).
                    if (workbookData.getLayoutCache().getStream() == null) {
                        workbookData.getLayoutCache().bindStream(firstSheet.getDocument().getRecordCache());
                    }
                    new DrawingReader().readDrawing(stream, workbookData.getLayoutCache());
                    break;
                }
                case 252:
                    // SST
                    readBlockTable();
                    break;
                case 430:
                    // SUPBOOK
                    if (record == null) {
                        supbookIndexes = new IntArrayList();
                        rowIndexMap = new Hashtable<Integer, Integer>();
                        record = workbook.getExternDataManagerFC().getTable();
                        record.setValue(2, 2, ConstantPool.integerZero);
                        record.setValue(2, 4, ConstantPool.integerOne);
                        record.setValue(2, 5, Boolean.FALSE);
                    }
                    ifmt = readDefinedName(filePath, record, ifmt, supbookIndexes);
                    break;
                case 431:
                    // Skips a fixed four bytes after the code.
                    stream.truncate(4);
                    break;
                case 442: {
                    int len = stream.readInt();
                    int start = stream.available();
                    stream.readStringAt(stream.readInt(), stream.readStatus());
                    // The copy holds two leading bytes from lastFlag, then the length field and
                    // body, len + 2 bytes: no flag gives 0, 0, a one-byte flag gives it and 0, a
                    // two-byte flag gives both, and a longer one, left by an earlier record of
                    // this code, gives 0, 0.
                    byte[] lastSolverContent = new byte[len + 4];
                    if (lastFlag == null) {
                        lastSolverContent[1] = 0;
                        lastSolverContent[0] = 0;
                    } else if (lastFlag != null && lastFlag.length == 1) {
                        lastSolverContent[0] = lastFlag[0];
                        lastSolverContent[1] = 0;
                    } else if (lastFlag != null && lastFlag.length == 2) {
                        lastSolverContent[0] = lastFlag[0];
                        lastSolverContent[1] = lastFlag[1];
                    }
                    // Reads from two bytes back so the copy starts with the length field, then
                    // seeks to the record end.
                    stream.setFlags(start - 2);
                    stream.readBytes(lastSolverContent, 2, len + 2);
                    stream.setFlags(start + len);
                    lastFlag = lastSolverContent;
                    break;
                }
                case 444:
                    stream.truncate(4);
                    break;
                case 445: {
                    byte[] lastFlag_m = new byte[2];
                    // No earlier flag gives {0, 1}, any earlier one {1, 1}.
                    if (lastFlag == null) {
                        lastFlag_m[0] = 0;
                        lastFlag_m[1] = 1;
                    } else {
                        lastFlag_m[0] = 1;
                        lastFlag_m[1] = 1;
                    }
                    stream.truncate(stream.readInt());
                    lastFlag = lastFlag_m;
                    break;
                }
                case 659:
                    // STYLE
                    readFontRecord(styleNames, styleRecords);
                    break;
                case 1054:
                    // FORMAT
                    readFormatRecord(stream);
                    break;
                case 2150: {
                    if (workbookData.getLayoutCache().getStream() == null) {
                        workbookData.getLayoutCache().bindStream(firstSheet.getDocument().getRecordCache());
                    }
                    new DrawingReader().readHfPicture(stream, workbookData.getLayoutCache());
                    break;
                }
                default:
                    // Unknown codes, the closing code 10 included, are skipped by their length.
                    stream.truncate(stream.readInt());
                    break;
            }
        } while (code != 10);

        // Column 1 of row 5 on sheet 600001 gets the number of WINDOW1 records.
        defaultSheet.setValue(5, 1, Integer.valueOf(pos1));
        if (windowRows.size() > 0) {
            firstSheet.setValue(11, 1, windowRows.toArray());
            windowRows.clear();
        }

        // styles[0] is 3 when both protection values are 1, 2 for the window value alone and 1 for
        // the sheet value alone; nothing is written when neither is 1.
        if (windowProtect == 1 || sheetProtect == 1) {
            int styles[] = new int[2];
            if (windowProtect == 1) {
                if (sheetProtect == 1)
                    styles[0] = 3;
                else
                    styles[0] = 2;
            } else if (sheetProtect == 1) {
                styles[0] = 1;
            }
            styles[1] = 0;
            workbook.setDoorsUnit(0, 1, 11, styles);
        }

        // Without a PALETTE record the default colour table is used.
        if (!hasPalette) {
            workbookData.colorPalette = FileUtil2.codeTable;
        }

        loadFormatProperties(countryCode);
        // styleLibrary must be set before buildStyles, which adds every style to it.
        styleLibrary = workbook.getLibSet();
        buildStyles(workbookData.colorPalette, xfRecords, styleNames);

        Hashtable<String, Integer> styleIndexByName = new Hashtable<String, Integer>();
        int size = styleRecords.size();

        for (int i = 0; i < size; i++) {
            Object[] styles = styleRecords.elementAt(i);
            if (styles[0] != null && styles[1] != null) {
                String name = styles[0].toString();
                StyleRecord attr = new StyleRecord(name);
                int indexx = Integer.parseInt(styles[1].toString());
                // indexx is the style's XF index (ixfe) and its slot in row 18, i.e. the record's
                // position (resolvedIndex, as StylesManager.initStyles gives 常规 slot 0); the
                // built-in id (index) stays -1 and initStyles takes it from the name.
                attr.setResolvedIndex(indexx);
                attr.setAttrIndex(styleIndexes[indexx]);
                try {
                    // The pattern index inverts the six values in slots 30 to 35 of the style's
                    // XF: all six 1 give 0, all 0 give 0x3F, which is also used when the XF cannot
                    // be read.
                    int ra[] = xfRecords.elementAt(Integer.parseInt(styles[1].toString()));
                    int flag = (ra[30] ^ 0x01) |
                            ((ra[32] ^ 0x01) << 0x01) |
                            ((ra[31] ^ 0x01) << 0x02) |
                            ((ra[33] ^ 0x01) << 0x03) |
                            ((ra[34] ^ 0x01) << 0x04);
                    attr.setPatternIndex((short) (((ra[35] ^ 0x01) << 0x05) | flag));
                } catch (Exception ex) {
                    attr.setPatternIndex((short) 0x3f);
                }
                firstSheet.setValue(18, indexx, attr);
                styleIndexByName.put(name, indexx);
            }
        }

        // Without a STYLE record named 常规, a default one goes into slot 0 with the book attribute
        // index and all six bits of its pattern index set.
        if (styleIndexByName.get("\u5e38\u89c4") == null) {
            StyleRecord attr = new StyleRecord("\u5e38\u89c4", (short) 0x00);
            attr.setPatternIndex((short) 0x3F);
            attr.setAttrIndex(sheetBook.getBookAttrIndex());
            attr.setResolvedIndex(0);
            firstSheet.setValue(18, 0, attr);
        }

        // The default style for merging comes from that named style's XF, or is an empty TextStyle
        // when the name has no STYLE record.
        TextStyle defaultStyle = styleIndexByName.get("\u5e38\u89c4") != null
                ? styleLibrary.cellAt(styleIndexes[styleIndexByName.get("\u5e38\u89c4").intValue()])
                : new TextStyle();

        // From the last XF down to 15, a style that names a known named style is passed to
        // mergeStyle when i differs from the value styleIndexes holds for that style's XF, and
        // mergeStyle then replaces slot i.
        for (int i = styleIndexes.length - 1; i >= 15; i--) {
            TextStyle s = styleLibrary.cellAt(styleIndexes[i]);
            if (s != null && s.styleName != null) {
                Integer oldIndex = styleIndexByName.get(s.styleName);
                if (oldIndex != null && i != styleIndexes[oldIndex.intValue()]) {
                    mergeStyle(s, defaultStyle, i);
                }
            }
        }

        // The temporary tables are cleared; styleIndexes and styleIds stay.
        styleIndexByName.clear();
        styleRecords.clear();
        styleNames.clear();
        xfRecords.clear();
    }

    /**
     * Reads an SST record and fills cellValues, which it returns. It skips the body and peeks the
     * next code: on a CONTINUE (60) it collects the lengths of the SST and every CONTINUE right
     * after it, computes each block's start in a space where block 0 starts at its own length and
     * each later one at the previous start plus that length plus 4, and lets readSharedStrings
     * read with that table; the stream then ends before the code after the last CONTINUE.
     * Otherwise readStringTable reads the single record and the stream ends at its end.
     */
    protected Object[] readBlockTable() throws UnsupportedEncodingException {
        blockIndex = 0;

        int skipLen = stream.readInt();
        int skipStart = stream.available();
        stream.truncate(skipLen);

        if (stream.readInt() == 60) {
            // 共享字符串表被 CONTINUE 记录拆分，先记下各段长度和偏移
            recordLengths = new IntArrayList(5);
            recordLengths.append(skipLen);
            do {
                int l = stream.readInt();
                recordLengths.append(l);
                stream.truncate(l);
                // savedPosition marks each CONTINUE body's end, so after the loop it is the end of
                // the last one, just before the next record's code.
                savedPosition = stream.available();
            } while (stream.readInt() == 60);
            int temp = savedPosition;
            stream.setFlags(skipStart);
            int size = recordLengths.size();
            offsetTable = new IntArrayList(size * 4 / 3 + 1);
            int linePos = recordLengths.get(0);
            offsetTable.append(linePos);
            // streamPos starts at the first block's start, so streamPos - blockStart is the offset
            // inside the current block.
            blockRemaining = linePos;
            blockStart = linePos;
            streamPos = linePos;
            for (int i = 1; i < size; i++) {
                linePos += recordLengths.get(i - 1) + 4;
                offsetTable.append(linePos);
            }
            int totalLength = 0;
            for (int i = 0; i < size; i++) {
                totalLength += recordLengths.get(i);
            }
            // The total of all block lengths bounds the string count in boundedStringCount.
            stringDataLength = totalLength;
            readSharedStrings();
            stream.setFlags(temp);
        } else {
            stream.setFlags(skipStart);
            stringDataLength = skipLen;
            readStringTable();
            stream.setFlags(skipStart + skipLen);
        }
        return cellValues;
    }

    /**
     * Maps a solver option name to its slot: 17 fixed names give 0 to 16, matched ignoring case,
     * and names starting with solver_lhs, solver_rel or solver_rhs, matched with case, give 17, 18
     * and 19 as the base of each constraint's three slots. null, the empty string and any other
     * name give -1.
     */
    public int solverNameIndex(String name) {
        if ((name != null) && (name.length() > 0)) {
            if (name.equalsIgnoreCase("solver_opt")) {
                return 0;
            } else if (name.equalsIgnoreCase("solver_typ")) {
                return 1;
            } else if (name.equalsIgnoreCase("solver_val")) {
                return 2;
            } else if (name.equalsIgnoreCase("solver_adj")) {
                return 3;
            } else if (name.equalsIgnoreCase("solver_tim")) {
                return 4;
            } else if (name.equalsIgnoreCase("solver_itr")) {
                return 5;
            } else if (name.equalsIgnoreCase("solver_pre")) {
                return 6;
            } else if (name.equalsIgnoreCase("solver_tol")) {
                return 7;
            } else if (name.equalsIgnoreCase("solver_cvg")) {
                return 8;
            } else if (name.equalsIgnoreCase("solver_lin")) {
                return 9;
            } else if (name.equalsIgnoreCase("solver_neg")) {
                return 10;
            } else if (name.equalsIgnoreCase("solver_scl")) {
                return 11;
            } else if (name.equalsIgnoreCase("solver_sho")) {
                return 12;
            } else if (name.equalsIgnoreCase("solver_est")) {
                return 13;
            } else if (name.equalsIgnoreCase("solver_drv")) {
                return 14;
            } else if (name.equalsIgnoreCase("solver_nwt")) {
                return 15;
            } else if (name.equalsIgnoreCase("solver_num")) {
                return 16;
            } else if (name.startsWith("solver_lhs")) {
                return 17;
            } else if (name.startsWith("solver_rel")) {
                return 18;
            } else if (name.startsWith("solver_rhs")) {
                return 19;
            }
        }

        return -1;
    }

    /**
     * Null until a record coded 222 has been read.
     */
    protected int[] getRangeBounds() {
        return rangeBounds;
    }

    /**
     * The latest shared string table; entries are String or Object[]{String, int[][]}, and null
     * where reading stopped.
     */
    protected Object[] getCellValues() {
        return cellValues;
    }

    /**
     * Sheet names in BOUNDSHEET order, a new list for each parseSheet call.
     */
    protected Vector<String> getSharedStrings() {
        return sharedStrings;
    }

    /**
     * Null unless a record coded 213 appeared.
     */
    public BiffSheetReader getSolverReader() {
        return solverReader;
    }

    /**
     * Null unless a solver name was parsed; keyed by sheet name, then by slot from
     * solverNameIndex, constraint n taking 17 + 3 * (n - 1) and the two slots after it.
     */
    public Hashtable<String, Hashtable<Integer, ValueWrapper>> getSolverModels() {
        return solverModels;
    }

    /**
     * The cell pattern fill of buildFormat, for the SpreadsheetML reader (XLSXToSS), whose
     * patternType order gives the same pattern codes.
     */
    public static int buildCellFill(int pattern, com.android.a.a.g foreground, com.android.a.a.g background,
                                    AttributeTable docAttributes) {
        return buildFormat(pattern, foreground, background, docAttributes);
    }

    /**
     * The line index and width of getBorderWidths, for the SpreadsheetML reader (XLSXToSS), whose
     * ST_BorderStyle order gives the same line style codes.
     */
    public static void readBorderWidths(int lineStyle, float[] ret) {
        getBorderWidths(lineStyle, ret);
    }
}
