package emo.fc.d.charfmt;

import emo.style.IntArrayList;
import emo.doors.settings.AppSettings;
import app.doors.DoorsDocument;
import emo.doors.config.DocumentOptions;
import emo.fc.convert.DrawingWriter;
import emo.fc.convert.ShapeUtil;
import emo.fc.doc.WriterSupport;
import emo.fc.html.StyleParser;
import emo.fc.para.CellUtil;
import emo.fc.para.FileUtil2;
import emo.i.build.BinarySegment;
import emo.i.build.DataStream;
import emo.doc.model.Paragraph;
import emo.main.MainControl;
import emo.simpletext.segment.TextSegment;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TableWriter implements BinarySegment
{

    private IntArrayList offsetsList;

    private int elementCount;

    private boolean fieldMarksPending;

    private Hashtable<Long, TextSegment> formFieldMap;

    private Vector<Long> elementOffsets;

    private IntArrayList fieldTypes, endMarker;

    private int pendingCount;

    private int fieldDepth;

    private Hashtable<Long, Boolean> flagMap;

    private SheetOptions currentField;

    private Vector<SheetOptions> fieldStack;

    DrawingWriter dataWriter;

    private boolean firstRowInRange;

    private char[] charBuffer;

    private boolean hasBlocks;

    private long[] endOffsets;

    private int blockIndex;

    private boolean blocksDone;

    private int blockTotal;

    private String documentPath;

    private DataStream nameStream;

    private boolean atBlockEnd;

    private Vector<Long> bookmarkStarts, bookmarkEnds;

    private boolean[] startsFixed, endsFixed;

    private int bookmarkCount;

    private Vector<char[]> charArrays;

    private int blockCount;

    private boolean splitBlocks;

    private int autoshapeCount;

    protected DoorsDocument context;
    protected Calendar calendar;

    private String label;

    private WPDocument document;

    private AttributeStyleManager fieldModel;

    private DataStream mainStream, dataStream, tableStream;

    private BinaryWriter textWriter;

    private BinaryRecordWriter binaryWriter;

    private RecordWriter buffer;

    private CharFormatEncoder paragraphEncoder;

    private WriterSupport layoutState;

    private Hashtable<Integer, Vector<IntArrayList>> elementMap = new Hashtable<>();

    private void handleText(Paragraph paramParagraph, long paramLong, char[] paramArrayOfChar) {
        try {
            if (false) {
                throw (IOException) null;
            }
            long l1 = paramLong + paramArrayOfChar.length;
            if (hasBlocks && !blocksDone && this.endOffsets[this.blockIndex] <= l1 && splitBlocks) {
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
                    if (this.blockIndex == this.blockTotal) {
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
        this.nameStream.writeInt(this.documentPath.length());
        this.nameStream.writeString(this.documentPath);
        this.nameStream.writeInt(value.length());
        this.nameStream.writeString(value);
    }

    // 将 [start, end) 内的书签位置换算为输出文本中的位置
    private void relocateBookmarks(long start, long end) {
        int textLength = this.textWriter.getTextLength();
        for (int idx = 0; idx < this.bookmarkCount; idx++) {
            if (!this.startsFixed[idx]) {
                long offset = this.bookmarkStarts.get(idx).longValue();
                if (offset >= start && offset < end) {
                    this.bookmarkStarts.setElementAt(textLength + offset - start, idx);
                    this.startsFixed[idx] = true;
                }
            }
            if (!this.endsFixed[idx]) {
                long offset = this.bookmarkEnds.get(idx).longValue();
                if (offset >= start && offset < end) {
                    this.bookmarkEnds.setElementAt(textLength + offset - start, idx);
                    this.endsFixed[idx] = true;
                }
            }
        }
    }

    private void writeCheckBoxField(Paragraph paragraph, long cellOffset) {
        try {
            TextSegment segment = this.formFieldMap.get(cellOffset);
            FormFieldHandler formFieldHandler = (FormFieldHandler) this.document.getHandler(25);
            // 这里是30*2+8
            if ((segment == null) || (formFieldHandler == null))
                return;
            this.paragraphEncoder.baseCode = this.buffer.getPosition();
            this.buffer.writeInt(0);
            this.buffer.writeInt(68);

            byte[] arrayOfObject = new byte[60];
            this.buffer.writeBytes(arrayOfObject); // 占位
            this.buffer.writeInt(-1);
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
            this.buffer.writeShort(i);
            this.buffer.writeShort(0);

            int i2 = formFieldHandler.getExactlyValue(segment);
            this.buffer.writeShort(i2 * 2);
            String bookmark = formFieldHandler.getFormBookmark(segment);
            if (bookmark == null) {
                bookmark = "";
            }
            int j = bookmark.length();
            this.buffer.writeShort(j);
            for (i2 = 0; i2 < j; i2++) {
                this.buffer.writeShort(bookmark.charAt(i2));
            }
            this.buffer.writeShort(0);
            boolean bool = formFieldHandler.isChecked(segment);
            this.buffer.writeShort(bool ? 1 : 0);
            this.buffer.writeShort(0);
            this.buffer.writeShort(0);
            this.buffer.writeShort(0);
            this.buffer.writeShort(0);
            if (helpText == null) {
                helpText = "";
            }
            j = helpText.length();
            this.buffer.writeShort(j);
            for (i2 = 0; i2 < j; i2++) {
                this.buffer.writeShort(helpText.charAt(i2));
            }
            this.buffer.writeShort(0);
            this.buffer.writeShort(0);
            this.buffer.writeShort(0);
            this.buffer.writeShort(0);
            this.buffer.writeShort(0);
            this.buffer.writeIntAt(this.paragraphEncoder.baseCode, this.buffer.getPosition() - this.paragraphEncoder.baseCode);
            this.buffer.seek(this.buffer.getPosition());
            i2 = this.textWriter.getCharPosition();
            this.textWriter.writeChar(1);
            this.paragraphEncoder.writeParagraphRecord(paragraph, i2, i2 + 2, 3);
            this.paragraphEncoder.baseCode = 0;
        } catch (Exception localException) {
        }
    }

    private void processFieldText(Paragraph paramParagraph, long offset, char[] text) {
        long offsetEnd;
        char[] remainingText;
        if (pendingCount >= this.elementOffsets.size()) { // 所有的Field标记都处理完毕了
            this.fieldMarksPending = false;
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
                this.writeTagRange(paramParagraph, offset, offset + 1L);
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
                this.fieldMarksPending = false;
                this.removePendingFieldMarks(paramParagraph, offset, false);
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
                this.fieldMarksPending = false;
                this.removePendingFieldMarks(paramParagraph, offset, false);
                return;
            }
            this.pendingCount++;
            this.removePendingFieldMarks(paramParagraph, offset, true);
            return;
        }
        if (remainingText.length > 0)
            this.processFieldText(paramParagraph, offset, remainingText);
    }

    private void writeDocument() throws IOException {
        this.textWriter = new BinaryWriter(this.mainStream, MainControl.isWeb);
        this.binaryWriter = new BinaryRecordWriter(this.tableStream, this.context);
        this.buffer = new RecordWriter(this.dataStream);
        this.paragraphEncoder = new CharFormatEncoder(this.document, this.textWriter, this.binaryWriter, this);
        this.textWriter.init();
        this.dataWriter = new DrawingWriter(this.document);
        initFormFields();
        initBookmarks();
        initFields();
        initBlocks();
        initStyles();
        initLists();
        collectRange(0L, 1152921504606846976L);
        writeRange(0L, 1152921504606846976L);
        writeSections();
        if (this.hasBlocks) {
            writeBlocks();
        }
        writeSubdocuments();
        writeStreams();
        Enumeration<Vector<IntArrayList>> enumeration = this.elementMap.elements();
        Vector[] vectors = new Vector[this.elementCount];
        int count = 0;
        while (enumeration.hasMoreElements()) {
            if (count < this.elementCount) {
                vectors[count] = enumeration.nextElement();
                count++;
            }
        }
        sortElementVectors(vectors);
        writeElementVectors(vectors);
        this.textWriter.setTableEntry(274, this.binaryWriter.writeTable(this.paragraphEncoder.getRecords()));
        this.textWriter.setTableEntry(402, this.binaryWriter.writeTable());
        String password = this.context.getProtectPassword();
        this.label = password;
        if (password != null && password.length() > 0) {
            this.textWriter.setTableEntry(410, this.binaryWriter.writeTable(this.label, DocumentOptions.getEncryptOption()));
            // 在主流偏移 11 处的标志字节上置位
            this.mainStream.seek(11);
            byte flags = (byte) (this.mainStream.readByte() | 8);
            this.mainStream.writeByte(11, flags);
        }
        if (DocumentOptions.isReadOnly(this.context)) {
            this.mainStream.seek(11);
            byte flags = (byte) (this.mainStream.readByte() | 4);
            this.mainStream.writeByte(11, flags);
        }
        this.buffer.close();
        this.textWriter.close();
        this.binaryWriter.close();
    }

    // 将 [start, end) 内的书签位置固定到当前输出文本位置
    private void pinBookmarks(long start, long end) {
        int textLength = this.textWriter.getTextLength();
        for (int idx = 0; idx < this.bookmarkCount; idx++) {
            if (!this.startsFixed[idx]) {
                long offset = this.bookmarkStarts.get(idx).longValue();
                if (offset >= start && offset < end) {
                    this.bookmarkStarts.setElementAt((long) textLength, idx);
                    this.startsFixed[idx] = true;
                }
            }
            if (!this.endsFixed[idx]) {
                long offset = this.bookmarkEnds.get(idx).longValue();
                if (offset >= start && offset < end) {
                    this.bookmarkEnds.setElementAt((long) textLength, idx);
                    this.endsFixed[idx] = true;
                }
            }
        }
    }

    private void writeDropDownField(Paragraph paragraph, long cellOffset) {
        try {
            TextSegment segment = this.formFieldMap.get(cellOffset);
            FormFieldHandler formFieldHandler = (FormFieldHandler) this.document.getHandler(25);
            // 30*2+8 -> 68
            if ((segment == null) || (formFieldHandler == null)) {
                return;
            }
            this.paragraphEncoder.baseCode = this.buffer.getPosition();
            this.buffer.writeInt(0);
            this.buffer.writeInt(68);

            // 占位
            byte[] arrayOfObject = new byte[60];
            this.buffer.writeBytes(arrayOfObject);

            this.buffer.writeInt(-1);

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
            this.buffer.writeShort(i);
            this.buffer.writeShort(0);
            this.buffer.writeShort(0);
            String bookmark = formFieldHandler.getFormBookmark(segment);
            if (bookmark == null) {
                bookmark = "";
            }
            int j = bookmark.length();
            this.buffer.writeShort(j);
            for (int k = 0; k < j; k++) {
                this.buffer.writeShort(bookmark.charAt(k));
            }

            this.buffer.writeShort(0);
            this.buffer.writeShort(0);
            this.buffer.writeShort(0);
            this.buffer.writeShort(0);
            this.buffer.writeShort(0);
            this.buffer.writeShort(0);
            if (helpText == null) {
                helpText = "";
            }
            j = helpText.length();
            this.buffer.writeShort(j);
            for (int k = 0; k < j; k++) {
                this.buffer.writeShort(helpText.charAt(k));
            }
            this.buffer.writeShort(0);
            this.buffer.writeShort(0);
            this.buffer.writeShort(0);
            this.buffer.writeShort(0);
            this.buffer.writeShort(0);
            this.buffer.writeShort(65535);

            String[] arrayOfString = formFieldHandler.getDropDownItems(segment);
            j = arrayOfString != null ? arrayOfString.length : 0;
            this.buffer.writeInt(j);
            for (int k = 0; k < j; k++) {
                String str = arrayOfString[k];
                if (str == null) {
                    str = " ";
                }
                int m = str.length();
                if (m > 0) {
                    this.buffer.writeShort(m);
                    for (int i1 = 0; i1 < m; i1++) {
                        this.buffer.writeShort(str.charAt(i1));
                    }
                } else {
                    this.buffer.writeShort(0);
                }
            }

            this.buffer.writeIntAt(this.paragraphEncoder.baseCode, this.buffer.getPosition() - this.paragraphEncoder.baseCode);
            this.buffer.seek(this.buffer.getPosition());

            int offset = this.textWriter.getCharPosition();
            this.textWriter.writeChar(1);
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
                    this.currentField.paragraph = paragraph;
                    return;
                }
            }
        } else if (this.fieldModel.isFieldHidden(paragraph.getAttributes())) {
            return;
        }
        this.handleText(paragraph, offset, text);
    }
}
