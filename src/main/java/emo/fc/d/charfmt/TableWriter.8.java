package emo.fc.d.charfmt;

import emo.i.build.BuildStore;
import emo.i.build.DataStream;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
import app.doors.DoorsRecord;
import emo.fc.convert.DrawingWriter;
import emo.fc.convert.ShapeUtil;
import emo.fc.compound.DirEntry;
import emo.fc.html.StyleParser;
import emo.fc.para.CellUtil;
import emo.fc.para.FileUtil2;
import emo.main.MainControl;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.style.IntArrayList;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

// Writes the field, bookmark and text-run records of a document in binary form.
public class TableWriter implements BuildStore {

    private int baseOffset;

    private boolean hasRange;

    private Hashtable<Long, TextSegment> elementCache;

    private int fieldDepth;

    private SheetOptions currentField;

    private Vector<SheetOptions> fieldStack;

    private IntArrayList lengthStream;

    private IntArrayList markerStream;

    DrawingWriter dataWriter;

    private long[] startOffsets;
    /**
     * Set once the matching start has been moved, so shiftOffsets moves each start at most once.
     */
    private boolean[] boolArray1;
    private long[] endOffsets;
    /**
     * Set once the matching end has been moved, so shiftOffsets moves each end at most once.
     */
    private boolean[] boolArray2;

    private int count;

    private int indexB;

    private boolean fieldsActive;

    private long[] bookmarkStarts;
    private long[] bookmarkEnds;

    private String[] bookmarkNames2;

    private boolean[] boolArray4;
    private boolean[] boolArray5;

    private Vector<Long> bookmarkStartList;
    private Vector<Long> bookmarkEndList;
    private Vector<String> bookmarkNameList;
    private String documentPath;

    private DataStream auxHandlerA;

    private int[] fieldPosA;

    private IntArrayList blockBuilder;
    private int[] fieldPosB;

    private boolean busy;

    private int autoshapeCount;

    private DataStream txtStream;
    private DataStream hfcStream;

    private WPDocument document;

    private DoorsRecord doorsRecord;
    private AttributeStyleManager fieldModel;

    private Host textWriter;

    private RecordWriter buffer;

    private CharFormatEncoder layoutState;

    private DirEntry cursorListA;

    // Moves the stored start and end offsets that fall in [from, to) to positions in the written text.
    private void shiftOffsets(long from, long to, boolean flag) {
        // Offsets are rewritten in place from document positions to character positions in the
        // written text. With flag set, every offset in the range collapses to the current
        // position. Otherwise each keeps its distance from from; e.g. from 100, current position
        // 40 and start 110 give 50.
        int finalShift = textWriter.charPosition();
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
                        int index = textWriter.bytePosition();
                        textWriter.writeChar(1);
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
            int index = textWriter.bytePosition();
            // Each marker adds one entry to lengthStream, measured from baseOffset, and one to
            // markerStream.
            lengthStream.append(textWriter.charPosition() - baseOffset);
            textWriter.writeChar(20);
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
                    int index = textWriter.bytePosition();
                    textWriter.writeChar(1);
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
        auxHandlerA.writeBytes(DocFormatConstants.headerB);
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
                        layoutState.baseAttributes = resolveAttributes(drawing);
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
                        int startId = textWriter.bytePosition();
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
                        int end = textWriter.bytePosition();
                        // A run not already ending in '\r' gets a closing char 13, and its list
                        // item is extended by the 2 bytes of that char.
                        if (!hasBreak) {
                            textWriter.writeChar(13);
                            layoutState.writeParagraphRecord(null, end, end + 2, 0);
                            layoutState.writeListItem(drawing, styleId, startId, end + 2, 14);
                        } else {
                            layoutState.writeListItem(drawing, styleId, startId, end, 14);
                        }
                        finishRun();
                        // Byte positions are halved into character counts, each written char
                        // taking 2 bytes; e.g. 120 bytes past start gives 60.
                        blockBuilder.append((textWriter.bytePosition() - start) / 2);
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
     * entry through boolArray5. Nothing happens unless collectBookmarks kept some bookmarks.
     */
    private void updateBookmarkStart(long offset) {
        if (fieldsActive) {
            int length = this.bookmarkEnds.length;
            int finalShift = textWriter.charPosition();
            for (int i = 0; i < length; i++) {
                if (!boolArray5[i] && bookmarkEnds[i] == offset) {
                    bookmarkEnds[i] = finalShift;
                    boolArray5[i] = true;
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
            boolArray4 = null;
            boolArray5 = null;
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

                boolArray4 = new boolean[count];
                boolArray5 = new boolean[count];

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
        int index = textWriter.bytePosition();
        textWriter.writeChar(5);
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
                String format = CellUtil.formatFormFieldValue(type, fh.getTextFormFormat(el), false);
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
                int index = textWriter.bytePosition();
                textWriter.writeChar(1);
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
                writeLinkField(paragraph, 1, this.currentField.locked);
            } else {
                applyRange(offset, offset2, true);
            }
            index = --this.fieldDepth;
            fieldStack.removeElementAt(index);
            currentField = null;
        }
    }

}
