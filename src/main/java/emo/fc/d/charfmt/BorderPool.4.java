package emo.fc.d.charfmt;

import emo.i.build.Builder;
import emo.i.build.DataStream;
import emo.doc.model.Paragraph;
import app.table.model.TableModel;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import emo.fc.para.IdAllocator;
import emo.fc.para.ParaAttributes;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.list.model.ListLevel;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRangeElement;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class BorderPool implements Builder {

    protected int columnIndex;
    protected int lastColIndex;
    protected ChunkData[] blockStyles;
    protected int cellCount;

    public WPDocument document;
    private int defaultFont = 111;
    private int currentRow = 251;
    public DoorsRecord position;
    private EntryLists[] blockStyleArray = null;
    private boolean[] borderFlags = new boolean[6];
    protected DoorsRecord anchor;
    protected DoorsDocument dataReader;
    protected AttributeStyleManager alignModel;
    protected ParaAttributes host;
    private int bufferPos = 0;
    protected IdAllocator cpConverter;
    protected boolean converted;
    private int countDh = 0;


    protected String[] cellTexts;


    /**
     * 是否有书签
     */
    public boolean hasBookmarks;
    public String[] bookmarkNames;
    public long[] bookmarkStarts;
    public long[] annotationEnds;
    public boolean[] bookmarkHasName;
    public boolean[] bookmarkHasEnd;
    public int[] annotationKinds;
    public int bookmarkCount;
    public Vector<String> bookmarkLabels;
    public Vector<Long> bookmarkStartOffsets;
    public Vector<Long> bookmarkEndOffsets;

    public Hashtable<String, Integer> bookmarkIndex;
    public IntArrayList bookmarkBits;


    private FieldConverter currentLine;

    protected FileHeader settings;

    private DataStream bitStream, formatB, dataStream;
    private short blockSize;
    private int bitsN;

    protected float[] charWidths;
    protected WordDocumentReader contextReader;
    private boolean[] flagArray;


    private int currentLevel;
    private Hashtable<Integer, Vector> indexVectors;
    private Vector elementsBuffer;
    private Vector<FieldConverter> lineList;
    private long blockOffset;
    private boolean cursorSet;
    private IntArrayList breakMap;
    private TextStyle handlerB;
    private boolean flagC;
    private byte[] boundaryBuffer;
    protected LineBuilder lineBuilder;

    protected int rowIndex;
    protected int colIndex;
    protected int lineIndex2;
    protected int charIndex;

    /**
     * Returns the index of the line the next run should go to. The run's start is clamped to the
     * line start. A run ending exactly at the line end moves on to the next line. A run past the
     * last line is dropped and the index is returned unchanged.
     */
    private int addItem(ArrayList<FieldConverter> list, int line, RunBuilder run) {
        if (line >= list.size()) {
            return line;
        }
        currentLine = list.get(line);
        if (run.end <= currentLine.endOffset) {
            if (run.start < currentLine.startOffset) {
                run.start = currentLine.startOffset;
            }
            currentLine.runs.addElement(run);
            if (run.end == currentLine.endOffset) {
                line++;
            }
        } else {
            // the run crosses the line end: split it and continue with the rest on the next line
            RunBuilder rest = run.copy();
            rest.start = currentLine.endOffset;
            run.end = currentLine.endOffset;
            if (run.start < currentLine.startOffset) {
                run.start = currentLine.startOffset;
            }
            currentLine.runs.addElement(run);
            line++;
            line = addItem(list, line, rest);
        }
        return line;
    }


    private long computeOffset(long blockRef, int blockIndex, boolean flag) {
        int level = currentLine.fieldState.level;
        int prevLevel = currentLevel;

        if (level > prevLevel) {
            if (prevLevel > 0) {
                storeBufferedLists();
                resetBuffers();
            }
            currentLevel = level;
        } else if (level < prevLevel) {
            // On the way out of a nesting level, the state buffered for the target level is
            // restored if it exists. When nothing was built, the cursor is cleared and blockRef is
            // returned without advancing.
            Object[] saved = buildFtSheet();
            if (indexVectors.containsKey(level)) {
                restoreState(level);
            } else {
                resetBuffers();
            }
            currentLevel = level;
            if (saved == null) {
                cursorSet = false;
                return blockRef;
            }
            elementsBuffer.add(saved);
        } else if (level == 1 && !currentLine.lastBreak && lineList.size() > 0 && !lineList.get(0).fieldState.nested && ((FieldConverter) elementsBuffer.lastElement()).lastBreak) {

            // The pending run and handlerB are compared in both directions. Only when they match,
            // or both are null, does the segment just advance without building a table element.
            if (currentLine.pendingRun == null || currentLine.pendingRun.sameAs(handlerB)) {
                if (handlerB == null || handlerB.sameAs(currentLine.pendingRun)) {
                    return advanceSegment(blockRef, blockIndex, flag);
                }
            }
            Object[] saved = buildFtSheet();

            if (saved != null) {
                Paragraph[] js = new Paragraph[2];
                js[0] = WpTextUtils.createParagraph(document, (SimpleAttributeSet) saved[0], blockOffset, blockOffset + 1, ((SimpleAttributeSet) saved[3]).getOtherAttr());
                js[1] = (Paragraph) saved[1];
                // Each inserted segment or row takes the next value of its counter, so ids grow by
                // one per call.
                if (flag) {

                    insertSegment(document, js, defaultFont, position, blockOffset, blockOffset + 1, (Paragraph) position.getObject(101, bitsN));
                    defaultFont++;

                } else {
                    anchor.setRow(currentRow, js);
                    currentRow++;
                }
                blockRef = buildRangeAttr(js, blockOffset);

                flushPending(blockIndex);
                cursorSet = false;
                // Processing continues with the line saved by buildFtSheet instead of the current
                // one.
                currentLine = (FieldConverter) saved[2];
            }

            resetBuffers();
        }

        return advanceSegment(blockRef, blockIndex, flag);
    }


    private long computeOffsetInBlock(long blockRef, int blockIndex, boolean flag, SimpleAttributeSet attrs) {
        if (cursorSet && currentLevel == 1 && elementsBuffer != null && elementsBuffer.size() > 0 && lineList != null && lineList.size() > 0) {
            FieldConverter last = lineList.get(lineList.size() - 1);
            int idx = -1;
            int n = elementsBuffer.size();
            for (int i = 0; i < n; i++) {
                if (last.equals(elementsBuffer.get(i))) {
                    idx = i;
                    break;
                }
            }
            // drop everything buffered after the last line
            if (idx != -1) {
                // The index is not advanced because each removal shifts the remaining elements
                // down.
                for (int i = idx + 1; i < elementsBuffer.size(); ) {
                    elementsBuffer.remove(i);
                }
            }
            currentLine = createPlaceholderMark();
            if (attrs != null) {
                currentLine.attributes = attrs;
            }
            blockRef = commitCursor(blockRef, blockIndex, flag);
        }
        return blockRef;
    }


    private long placeElement(DoorsRecord rec, int recordId, long startOffset) {

        // This comes before the run count is read so that anything it adds is counted.
        applyCurrentMark();
        int runCount = currentLine.runs.size();
        equalizeWidths(runCount);
        Object[] elements = new Object[runCount + 1];
        long currentOffset = startOffset;
        for (int i = 0; i < runCount; i++) {
            RunBuilder run = currentLine.runs.elementAt(i);
            currentOffset += run.textLength;
            elements[i + 1] = WpTextUtils.createElement(document, run.model, run.text);
        }


        // Slot 0 is the paragraph spanning every run, and slots 1..n hold the runs in order. Runs
        // of length 3 and 5 from offset 10 give a paragraph 10..18, and 18 is returned.
        elements[0] = WpTextUtils.createElement(document, currentLine.attributes, startOffset, currentOffset);
        rec.setRow(recordId, elements);
        return currentOffset;
    }

    private long buildRangeAttr(Object[] items, long offset) {
        long startOffset;
        int tableNo;
        DoorsRecord rec;
        int recordNo;
        Object[] row;

        ((TextRangeElement) items[0]).resetStartPos(offset);

        tableNo = PackedTable.lookup(((Paragraph) items[0]).getOtherAttr(), 16048);
        TableModel tbm = (TableModel) anchor.getObject(89, tableNo);
        int sheetID = tbm.getSheetID();
        rec = dataReader.getWorkbook().getSheet(sheetID).getRecord();

        recordNo = 251;
        // Rows are read from 251 until getRow returns null. Nested table rows recurse and pass the
        // running offset along, so rows are laid end to end.
        while ((row = rec.getRow(recordNo)) != null) {
            if (TableUtils.isTableElement((Paragraph) row[0], document)) {
                offset = buildRangeAttr(row, offset);
            } else {
                startOffset = ((TextRangeElement) row[0]).getStartOffset(document);
                ((TextRangeElement) row[0]).resetStartPos(offset);
                ((TextRangeElement) row[0]).setEndPos(offset += startOffset);
            }

            recordNo++;
        }

        if (alignModel.isNeedRaoPai((TextRangeElement) items[0])) {
            tbm.setPositionID(cpConverter.allocateId(blockOffset, true));
        }
        tbm.setElement((Paragraph) items[0]);

        tbm.setStartOffset(blockOffset);

        TableUtils.updateTable(document, tbm);


        ((TextRangeElement) items[0]).setEndPos(offset);
        return offset;
    }

    private ListLevel readParagraph(int len, boolean disableFlag, byte lockFlag) {
        ListLevel props = new ListLevel();
        try {

            // When available() plus the 28-byte fixed part exceeds the end of the list table, a
            // placeholder level with one zero char and nine zero data bytes is returned without
            // reading.
            if (disableFlag && formatB.available() + 28 > settings.listTableOffset + settings.listTableLength) {
                props = new ListLevel();
                props.setChars(new char[]{0});
                props.setDataBytes(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0});
                return props;
            }

            props.setLevel(formatB.readInt());
            // 0xFF comes back as -1 after the byte cast and is stored as 127.
            byte type = (byte) (formatB.readByte() & 0xff);
            props.setType(type == -1 ? (byte) 127 : type);
            int flag = formatB.readByte();
            props.setSpacingMode((byte) (flag & 3));
            props.setWrapped((flag & 0x4) != 0);

            boolean flagU = (flag & 0x8) == 0;

            boolean hasIndents = (flag & 0x40) != 0;
            if (hasIndents) {
                props.setFlagged(true);
            }

            byte[] dataBytes = new byte[9];
            IntArrayList bytes = new IntArrayList(9);


            // a repeated positive entry is cleared
            for (int i = 0; i < 9; i++) {
                dataBytes[i] = formatB.readByte();
                if (dataBytes[i] > 0) {
                    if (bytes.contains(dataBytes[i])) {
                        dataBytes[i] = 0;
                    }
                }
                bytes.add(dataBytes[i]);
            }

            props.setDataBytes(dataBytes);
            props.setKind(formatB.readByte());


            if (hasIndents) {
                int v = formatB.readInt();
                if (v != 0) {
                    props.setRightIndent(v);
                    props.setFlagged(false);
                    props.setFirstLineIndent(18.0F);

                }


                v = formatB.readInt();
                if (v != 0) {
                    props.setRightIndent(v);
                }
            } else {
                // Without indents, truncate(8) is called where the two 4-byte values would
                // otherwise be read.
                formatB.truncate(8);
            }
            int runPropsLen = formatB.readByte() & 0xFF;
            int stylePropsLen = formatB.readByte() & 0xFF;
            byte rid = (byte) formatB.readShort();


            // A nonzero lockFlag overrides the record's marker only while bit 0x8 is clear. A
            // record marker of 0 leaves the level unlocked.
            if (flagU && lockFlag != 0) {
                props.setMarker(lockFlag);
                props.setLocked(true);

            } else {
                if (rid == 0) {
                    props.setLocked(false);

                } else {
                    props.setMarker(rid);
                    props.setLocked(true);
                }
            }


            int position = formatB.available();

            // A section is consumed only when it ends before readVersion(). setFlags moves past it
            // even when it is too short to parse (1 or 2 bytes). If it does not fit, nothing is
            // read and the next field is read from the same place.
            if (stylePropsLen > 0 && position + stylePropsLen < formatB.readVersion()) {

                if (stylePropsLen > 2) {
                    byte[] bytes2 = new byte[stylePropsLen];
                    formatB.readBytes(bytes2, 0, bytes2.length);
                    parseCharStyle(props, bytes2);
                }

                formatB.setFlags(position + stylePropsLen);
            }


            position = formatB.available();

            if (runPropsLen > 0 && position + runPropsLen < formatB.readVersion()) {

                if (runPropsLen > 2) {

                    // the length is kept as the first byte
                    byte[] bytes3 = new byte[runPropsLen + 1];
                    bytes3[0] = (byte) runPropsLen;
                    formatB.readBytes(bytes3, 1, runPropsLen);
                    RunBuilder item = newTextRun();
                    lineBuilder.parse(bytes3, 0, false, item, popElement(), false);
                    props.setCharAttributes(item.model.getAttributes(document));
                    if (item.marked && converted) {
                        props.setType((byte) 23);
                        props.setDynamic(true);
                        props.setGrouped(true);
                        props.setPath(Integer.valueOf(item.depth).toString());
                    }
                }

                formatB.setFlags(position + runPropsLen);
            }


            int charCount = formatB.readShort() & 0xFFFF;


            position = formatB.available();

            if (charCount > 0 && position + charCount * 2 < formatB.readVersion()) {

                char[] chars = new char[charCount];
                for (int i = 0; i < charCount; i++) {
                    chars[i] = formatB.readChar();
                    // A position list only takes effect from its front. The first entry must equal
                    // the current 1-based char position before later entries are checked, and a
                    // zero entry ends the clamping. With entries 1, 3, 0, chars 0 and 2 are
                    // limited to len - 1.
                    if (bytes.size() > 0 && bytes.get(0) == i + 1) {
                        bytes.removeAt(0);
                        if (chars[i] >= len) {
                            chars[i] = (char) (len - 1);
                        }
                    }
                }

                props.setChars(chars);
                formatB.setFlags(position + charCount * 2);
            }

        } catch (Exception e) {

            ShapeUtil.logException(e);
        }
        return props;
    }

    private ArrayList<FieldConverter> readLines(int blockIdx, int limit, int maxIndex) {

        ArrayList<FieldConverter> list = new ArrayList<FieldConverter>();
        if (settings.complex) {
            return list;
        }
        int[] blocks = contextReader.getLineOffsets();

        bitStream.setFlags(blocks[blockIdx] * blockSize);

        bitStream.readBytes(boundaryBuffer, 0, blockSize);
        loadState(boundaryBuffer);
        bufferPos = 4;

        int ii = 0;

        for (; ii < countDh; ii++) {
            if (!hasBytes(bufferPos, 4)) {
                break;
            }
            if (FileUtil2.toInt(boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++]) > limit) {
                break;
            }
        }
        if (ii >= countDh) {
            ii = 0;
        }
        // The scan leaves bufferPos just past the first entry greater than limit, so backing up 8
        // bytes lands on the entry before it, and that entry becomes the first line's start. With
        // entries 0, 100, 200, 300 and limit 150, the scan stops on 200, the start is 100 and the
        // first line ends at 200.
        bufferPos -= 8;
        if (!hasBytes(bufferPos, 4)) {
            return list;
        }
        currentLine.startOffset = FileUtil2.toInt(boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++]);

        int[] iColCount = contextReader.getColumnOffsets();

        int iNumLine = blocks.length;
        for (; blockIdx < iNumLine; blockIdx++) {

            for (int row = ii; row < countDh; row++) {

                if (!hasBytes(bufferPos, 4)) {
                    return list;
                }
                currentLine.endOffset = FileUtil2.toInt(
                        boundaryBuffer[bufferPos++],
                        boundaryBuffer[bufferPos++],
                        boundaryBuffer[bufferPos++],
                        boundaryBuffer[bufferPos++]);
                if (currentLine.endOffset > maxIndex) {
                    return list;
                }
                // An end before the start is replaced by the last column offset.
                if (currentLine.endOffset < currentLine.startOffset) {


                    currentLine.endOffset = iColCount[iColCount.length - 1];
                } else if (currentLine.endOffset == currentLine.startOffset) {
                    if (!hasBytes(bufferPos, 4)) {
                        return list;
                    }
                    currentLine.startOffset = currentLine.endOffset;
                    currentLine.endOffset = FileUtil2.toInt(
                            boundaryBuffer[bufferPos++],
                            boundaryBuffer[bufferPos++],
                            boundaryBuffer[bufferPos++],
                            boundaryBuffer[bufferPos++]);
                    continue;
                }

                // The block holds countDh + 1 four-byte offsets followed by one 13-byte record per
                // row. The first byte of a row's record is read unsigned and doubled into a buffer
                // position, so 0x40 gives 128.
                int offIndex = (countDh + 1) * 4 + 13 * row;
                if (!hasBytes(offIndex, 1)) {
                    return list;
                }
                int off = (boundaryBuffer[offIndex] + 256) % 256;
                off *= 2;


                // Row data is parsed only for a nonzero position below 510. Otherwise the line is
                // kept with no parsed formatting.
                if (off > 0 && off < 510) {
                    lineBuilder.parse(boundaryBuffer, off, dataStream, currentLine);

                    if (!hasPendingComment() && host.getIntWithDefault(host, -10) != -1) {
                        setCacheFlag(true);
                    }
                }

                list.add(currentLine);

                // Each line's end becomes the start of the next line's new node.
                int startPos = currentLine.endOffset;
                currentLine = null;
                currentLine = obtainNode();
                currentLine.startOffset = startPos;
            }


            if (blockIdx < iNumLine - 1) {

                bitStream.setFlags(blocks[blockIdx + 1] * blockSize);
                bitStream.readBytes(boundaryBuffer, 0, blockSize);
                loadState(boundaryBuffer);
                // A following block has no skipped header, so its first entry is the start offset.
                bufferPos = 0;
                currentLine.startOffset = FileUtil2.toInt(boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++], boundaryBuffer[bufferPos++]);
                ii = 0;
            }
        }


        return list;
    }


    /**
     * Written as a subtraction so that pos + len cannot overflow.
     */
    private boolean hasBytes(int pos, int len) {
        return pos >= 0 && pos <= boundaryBuffer.length - len;
    }


    /**
     * Invalid slots are ignored. Pools 0..5 each get their own list, created on first use, and the
     * currentLine reference is appended.
     */
    private void addToSlot(int slot, int poolIndex) {
        if (blockStyleArray == null || slot < 0 || slot >= blockStyleArray.length) {
            return;
        }

        if (blockStyleArray[slot] == null) {
            blockStyleArray[slot] = new EntryLists();
        }

        Vector<FieldConverter> lines;
        if (poolIndex == 0) {
            if (blockStyleArray[slot].styleEntries == null) {
                blockStyleArray[slot].styleEntries = new Vector<FieldConverter>();
            }
            lines = blockStyleArray[slot].styleEntries;
            lines.addElement(currentLine);
        } else if (poolIndex == 1) {
            if (blockStyleArray[slot].kernEntries == null) {
                blockStyleArray[slot].kernEntries = new Vector<FieldConverter>();
            }
            lines = blockStyleArray[slot].kernEntries;
            lines.addElement(currentLine);
        } else if (poolIndex == 2) {
            if (blockStyleArray[slot].glyphEntries == null) {
                blockStyleArray[slot].glyphEntries = new Vector<FieldConverter>();
            }
            lines = blockStyleArray[slot].glyphEntries;
            lines.addElement(currentLine);
        } else if (poolIndex == 3) {
            if (blockStyleArray[slot].extraEntries == null) {
                blockStyleArray[slot].extraEntries = new Vector<FieldConverter>();
            }
            lines = blockStyleArray[slot].extraEntries;
            lines.addElement(currentLine);
        } else if (poolIndex == 4) {
            if (blockStyleArray[slot].hintEntries == null) {
                blockStyleArray[slot].hintEntries = new Vector<FieldConverter>();
            }
            lines = blockStyleArray[slot].hintEntries;
            lines.addElement(currentLine);
        } else if (poolIndex == 5) {
            if (blockStyleArray[slot].fontEntries == null) {
                blockStyleArray[slot].fontEntries = new Vector<FieldConverter>();
            }
            lines = blockStyleArray[slot].fontEntries;
            lines.addElement(currentLine);
        }

        // Slot 0 also records which pools were used. Pool 0 maps to flag 5 and pool n maps to flag
        // n - 1.
        if (slot == 0) {
            borderFlags[poolIndex == 0 ? 5 : poolIndex - 1] = true;
        }
    }

    private void markBookmarks(int kind, int index, long startOffset, long endOffset) {
        try {
            int bookmarkCount = -1;
            if (bookmarkLabels != null) {
                bookmarkCount = bookmarkLabels.size();
            }
            if (bookmarkCount > 0 && hasBookmarks) {
                if (bookmarkIndex == null || (bookmarkBits == null)) {
                    bookmarkIndex = new Hashtable<String, Integer>();
                }
                for (int i = 0; i < bookmarkCount; i++) {
                    String bookmarkLabel = bookmarkLabels.elementAt(i);
                    long bookmarkStartOffset = bookmarkStartOffsets.elementAt(i);
                    long bookmarkEndOffset = bookmarkEndOffsets.elementAt(i);
                    // A bookmark is linked only if it is non-empty and lies in [startOffset,
                    // endOffset).
                    if (bookmarkEndOffset > bookmarkStartOffset
                            && (bookmarkStartOffset >= startOffset)
                            && (bookmarkEndOffset < endOffset)) {

                        bookmarkBits.set(i, index);
                    }
                    if (bookmarkIndex.get(bookmarkLabel) == null) {
                        for (int j = 0; j < this.bookmarkCount; j++) {
                            // Only the first entry whose kind and name match (ignoring case) is
                            // considered. The search stops there whether or not that entry's range
                            // qualifies.
                            if (annotationKinds[j] == kind && bookmarkNames[j].equalsIgnoreCase(bookmarkLabel)) {

                                if (bookmarkHasName[j] && bookmarkHasEnd[j]
                                        && (annotationEnds[j] >= bookmarkStarts[j])
                                        && (bookmarkStarts[j] >= startOffset)
                                        && (annotationEnds[j] < endOffset)) {
                                    bookmarkIndex.put(bookmarkLabel, index);
                                }
                                break;
                            }
                        }


                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }


    }


}
