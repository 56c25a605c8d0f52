package emo.fc.doc.charfmt;

import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import app.doors.DoorsRecord;
import app.doors.DoorsDocument;
import app.wp.control.ProtectionUtil;
import emo.doc.model.Paragraph;
import emo.fc.para.CellUtil;
import emo.fc.para.IdAllocator;
import emo.fc.convert.ShapeUtil;
import emo.i.build.Builder;
import emo.i.build.DataStream;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class BookmarkState implements Builder {

    protected WordDocumentReader contextReader;
    private DataStream bitStream;

    private ChunkData[] blockStyles;

    private FieldConverter currentLine;

    protected DoorsDocument dataReader;

    private long bitStateA;
    private long bitStateB;

    private boolean cursorSet;
    private boolean dataReady;

    protected int anchorCount;
    protected int lastColIndex;
    protected int colCount2;

    protected boolean columnsEnabled;
    protected boolean fitToPage;
    protected boolean hasEndOffsets;
    protected boolean flagEnabled;

    private boolean finished;

    protected IdAllocator cpConverter;
    protected float[] charWidths;

    protected long[] blockStarts;
    protected boolean[] blockStartValid;
    protected long[] blockEnds;
    protected boolean[] blockEndValid;
    protected Vector<Long> blockOrder;
    protected IntArrayList blockFlags;

    public boolean hasBookmarks;
    public String[] bookmarkNames;
    public long[] bookmarkStarts;
    public long[] annotationEnds;
    public int[] bulletX;
    public int[] bulletY;
    public boolean[] bookmarkHasName;
    public boolean[] bookmarkHasEnd;
    public boolean[] bookmarkDone;
    public int[] annotationKinds;
    public int bookmarkCount;
    public Vector<Long> bookmarkStartOffsets;
    public Vector<Long> bookmarkEndOffsets;

    private Hashtable<Integer, Vector> indexVectors;

    public Hashtable<Integer, Long> longMapA;
    public Hashtable<Integer, Long> endRemap;

    public Vector<String> oleLinkNames;

    private Vector<FieldConverter> lineList;

    private int currentRow = 251;
    public DoorsRecord position;
    public WPDocument document;
    protected DoorsRecord anchor;
    private int currentLevel;
    private Vector elementsBuffer;
    private long blockOffset;
    private int bitsN;
    protected int rowIndex;
    private int countDh = 0;
    private DocReadUtility.PendingEdit cache2 = new DocReadUtility.PendingEdit();
    protected FileHeader settings;
    private short blockSize;
    private int defaultFont = 111;

    private void shiftPositions(Vector<Long> positions, int kind) {
        // Each kind of text uses its own position range; only positions inside [lo, hi) are shifted.
        long lo = 5764607523034234880L;
        long hi = 4611686018427387904L;
        try {
            if (kind == 0) {
                lo = 0L;
                hi = 1152921504606846976L;
            } else if (kind == 1) {
                lo = 3458764513820540928L;
            } else if (kind == 2) {
                // Kind 2 uses one of two equally wide ranges, chosen only by the first position.
                // The positions are assumed to lie in one range.
                if (positions.size() > 0 && positions.elementAt(0).longValue() >= 2305843009213693952L) {
                    lo = 2305843009213693952L;
                    hi = lo + 1152921504606846976L;
                } else {
                    lo = 1152921504606846976L;
                    hi = 2305843009213693952L;
                }
            } else if (kind == 4) {
                lo = 4611686018427387904L;
                hi = 5764607523034234880L;
            } else if (kind != 3 && kind != 5 && kind != 6) {
                return;
            } else {
                hi = 6917529027641081856L;
            }

            // Every tracked offset greater than a removed position drops by one, once for each
            // such position. Offsets are compared after earlier decrements in the same call. With
            // stamps[i] = 10 and positions [3, 5], it goes 10 to 9 to 8.
            int count = positions.size();

            // Kind 0 also adjusts the column stamps, blocks and page map, and these skip the range
            // check.
            if (kind == 0) {
                if (columnsEnabled) {
                    for (int p = 0; p < count; p++) {
                        long pos = positions.elementAt(p).longValue();
                        for (int i = 0; i < anchorCount; i++) {
                            if (contextReader.stamps[i] > pos) {
                                contextReader.stamps[i]--;
                            }
                        }
                    }
                }
                if (hasEndOffsets) {
                    for (int p = 0; p < count; p++) {
                        long pos = positions.elementAt(p).longValue();
                        for (int i = 0; i < colCount2; i++) {
                            if (contextReader.stampsF[i] > pos) {
                                contextReader.stampsF[i]--;
                            }
                        }
                    }
                }
                if (flagEnabled) {
                    for (int p = 0; p < count; p++) {
                        long pos = positions.elementAt(p).longValue();
                        int len = blockStarts.length;
                        for (int i = 0; i < len; i++) {
                            long s = blockStarts[i];
                            if (blockStartValid[i] && s > pos) {
                                blockStarts[i] = s - 1;
                            }
                            long e = blockEnds[i];
                            if (blockEndValid[i] && e > pos) {
                                blockEnds[i] = e - 1;
                            }
                        }
                        Vector<Long> order = blockOrder;
                        if (order != null) {
                            int orderLen = order.size();
                            for (int i = 0; i < orderLen; i++) {
                                long x = blockOrder.elementAt(i).longValue();
                                // Flag 0 marks an entry not yet shifted. Replacing it in place and
                                // setting the flag to 1 shifts each entry at most once per call,
                                // however many earlier positions there are, while the indexes of
                                // the other entries stay put.
                                if (blockFlags.at(i) == 0 && x > pos) {
                                    blockOrder.insertElementAt(Long.valueOf(x - 1), i);
                                    blockOrder.remove(i + 1);
                                    blockFlags.insert(1, i);
                                    blockFlags.take(i + 1);
                                }
                            }
                        }
                    }
                }
                if (contextReader.pageMapLoaded) {
                    for (int p = 0; p < count; p++) {
                        long pos = positions.elementAt(p).longValue();
                        int len = contextReader.pageKeys.length;
                        for (int i = 0; i < len; i++) {
                            long k = contextReader.pageKeys[i];
                            if (contextReader.pageFlags[i] && k > pos) {
                                if (longMapA != null) {
                                    Long v = longMapA.get(contextReader.pageValues[i]);
                                    if (v != null) {
                                        Long newVal = v - 1;
                                        longMapA.put(contextReader.pageValues[i], newVal);
                                        // Clearing the flag limits each page key to one decrement
                                        // of its mapped value per call, even when several removed
                                        // positions lie before it.
                                        contextReader.pageFlags[i] = false;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (kind == 2 && contextReader.fontMapLoaded) {
                for (int p = 0; p < count; p++) {
                    long pos = positions.elementAt(p).longValue();
                    int len = contextReader.fontKeys.length;
                    for (int i = 0; i < len; i++) {
                        long k = contextReader.fontKeys[i];
                        if (contextReader.fontFlags[i] && k > pos) {
                            if (endRemap != null) {
                                Long v = endRemap.get(contextReader.fontValues[i]);
                                if (v != null) {
                                    Long newVal = v - 1;
                                    endRemap.put(contextReader.fontValues[i], newVal);
                                    // Same rule as the page map: each font key lowers its mapped
                                    // value at most once per call.
                                    contextReader.fontFlags[i] = false;
                                }
                            }
                        }
                    }
                }
            }

            if (bookmarkStartOffsets != null) {
                for (int p = 0; p < count; p++) {
                    long pos = positions.elementAt(p).longValue();
                    // bookmarkEndOffsets must be at least as long as bookmarkStartOffsets, since
                    // both are read by the same index.
                    int bkCount = bookmarkStartOffsets.size();
                    for (int i = 0; i < bkCount; i++) {
                        long s = bookmarkStartOffsets.elementAt(i).longValue();
                        long e = bookmarkEndOffsets.elementAt(i).longValue();
                        if (s > pos && s >= lo && s < hi) {
                            bookmarkStartOffsets.set(i, Long.valueOf(s - 1));
                        }
                        if (e > pos && e >= lo && e < hi) {
                            bookmarkEndOffsets.set(i, Long.valueOf(e - 1));
                        }
                    }
                }
            }

            if (hasBookmarks) {
                for (int p = 0; p < count; p++) {
                    long pos = positions.elementAt(p).longValue();
                    for (int i = 0; i < bookmarkCount; i++) {
                        // Only bookmarks of the same kind as the removed positions are shifted.
                        if (annotationKinds[i] == kind) {
                            if (bookmarkHasName[i]) {
                                long s = bookmarkStarts[i];
                                if (s > pos && s >= lo && s < hi) {
                                    bookmarkStarts[i] = s - 1;
                                }
                            }
                            if (bookmarkHasEnd[i]) {
                                long e = annotationEnds[i];
                                if (e > pos && e >= lo && e < hi) {
                                    annotationEnds[i] = e - 1;
                                }
                            }
                        }
                    }
                }
            }

            if (fitToPage) {
                for (int p = 0; p < count; p++) {
                    long pos = positions.elementAt(p).longValue();
                    for (int i = 0; i < contextReader.dataCount; i++) {
                        if (contextReader.hasHidden[i]
                                && contextReader.timeStamps[i] > pos
                                && contextReader.timeStamps[i] >= lo
                                && contextReader.timeStamps[i] < hi) {
                            contextReader.timeStamps[i]--;
                        }
                        if (contextReader.hasLocked[i]
                                && contextReader.altTimeStamps[i] > pos
                                && contextReader.altTimeStamps[i] >= lo
                                && contextReader.altTimeStamps[i] < hi) {
                            contextReader.altTimeStamps[i]--;
                        }
                    }
                }
            }

            if (cpConverter.count > 0) {
                for (int p = 0; p < count; p++) {
                    long pos = positions.elementAt(p).longValue();
                    for (int i = 0; i < cpConverter.count; i++) {
                        long c = cpConverter.positions.elementAt(i).longValue();
                        if (c > pos && c >= lo && c < hi) {
                            cpConverter.positions.set(i, Long.valueOf(c - 1));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    private void setTracking(boolean b) {
        finished = b;
        cache2.setFieldUpdate(b);
    }

    private void loadState(byte[] buf) {
        // The last byte of a block holds its count. 0 is read as 1.
        this.countDh = buf[this.blockSize - 1];
        if (this.countDh == 0) {
            this.countDh = 1;
        }
        if (currentLine != null) {
            currentLine.reset();
        } else {
            currentLine = obtainNode();
        }
    }

    private boolean isSortedOrder(short[] arr, CellFormat[] cfs, int rowsToCheck) {
        if (rowsToCheck <= 1) {
            return false;
        }
        short nv = arr[0];
        boolean hasVariance = false;
        for (int j = 1; j < rowsToCheck; j++) {
            if (!hasVariance && arr[j] != nv) {
                hasVariance = true;
            }
            // A row must be strictly greater than the one before, unless the format of the one
            // before wraps text or shrinks to fit.
            if (!cfs[j - 1].wrapText && !cfs[j - 1].shrinkToFit && arr[j] <= arr[j - 1]) {
                return false;
            }
        }
        // True only for at least two rows, not all equal and ascending as above. [1, 2, 3] gives
        // true, [2, 2] gives false.
        return hasVariance;
    }

    private int findFirstBreak(int rowsToCheck, int threshold) {
        if (!this.settings.complex) {
            int[] vars = contextReader.getBlockIndices();
            int varsLen = vars.length;
            for (int j = rowsToCheck; j < varsLen; j++) {
                // With blockSize 512, block index 3 and count byte 2, the count is read at 2047
                // and the compared byte at 1544.
                bitStream.setFlags(vars[j] * this.blockSize + this.blockSize - 1);
                this.countDh = bitStream.readByte();
                if (this.countDh == 0) {
                    this.countDh = 1;
                }
                bitStream.setFlags(vars[j] * this.blockSize + this.countDh * 4);
                if (bitStream.readUnsignedByte() > threshold) {
                    return j;
                }
            }
        }
        // 0 means no block beyond rowsToCheck exceeded the threshold, or the settings are complex.
        return 0;
    }

    private long advanceOffset(long offset, int newRow, boolean samePara) {
        if (lineList.size() == 0) {
            return offset;
        }
        TextStyle prevStyle = lineList.lastElement().pendingRun;
        // equalsStyle is called in both directions so that a null style on either side still
        // counts as a change. A change of list between two real lists, with no restart on the
        // first level, also forces a rebuild.
        if ((prevStyle != null && !prevStyle.equalsStyle(currentLine.pendingRun))
                || (currentLine.pendingRun != null && !currentLine.pendingRun.equalsStyle(prevStyle))
                || (currentLine.fieldState.listId != -1
                && currentLine.fieldState.listId != lineList.lastElement().fieldState.listId
                && lineList.lastElement().fieldState.listId != -1
                && !currentLine.fieldState.levels[0].restart)) {
            Vector deferred = new Vector();
            // Items after the last line marked lastBreak are pulled off the buffer newest first
            // and their lengths subtracted, so the offset points at their start while the sheet is
            // built.
            for (int j = elementsBuffer.size() - 1; j >= 0; j--) {
                Object item = elementsBuffer.get(j);
                boolean isLine = item instanceof FieldConverter;
                if (isLine && ((FieldConverter) item).lastBreak) {
                    break;
                }
                deferred.add(elementsBuffer.remove(j));
                offset -= isLine
                        ? lineWidthOf((FieldConverter) item)
                        : (long) CellUtil.lengthOf(item, anchor, dataReader.getIndex(), true, document, 0);
            }
            Object[] rec = buildFtSheet();
            resetBuffers();
            if (rec == null) {
                cursorSet = false;
                return offset;
            }
            int level = currentLine.fieldState.level;
            // At level 1 the record goes into the document: into the current paragraph
            // (defaultFont is the next free index) or as the next anchor row.
            if (level == 1) {
                Paragraph[] segs = new Paragraph[2];
                segs[0] = WpTextUtils.insertElement(
                        document,
                        (SimpleAttributeSet) rec[0],
                        blockOffset,
                        1 + blockOffset,
                        ((SimpleAttributeSet) rec[3]).getOtherAttr());
                segs[1] = (Paragraph) rec[1];
                if (samePara) {
                    insertSegment(
                            document,
                            segs,
                            defaultFont,
                            position,
                            blockOffset,
                            1 + blockOffset,
                            (Paragraph) position.getObject(101, bitsN));
                    defaultFont++;
                } else {
                    anchor.setObjects(currentRow, segs);
                    currentRow++;
                }
                offset = buildRangeAttr(segs, blockOffset);
                flushPending(newRow);
                cursorSet = false;
                blockOffset = offset;
                cursorSet = true;
            } else if (level > 1) {
                // At a deeper level the record is appended to the parent level's buffer, which is
                // stored under the parent level. currentLevel is then restored.
                int higher = level - 1;
                if (indexVectors.containsKey(Integer.valueOf(higher))) {
                    restoreState(higher);
                } else {
                    resetBuffers();
                }
                elementsBuffer.add(rec);
                currentLevel = higher;
                storeBufferedLists();
                currentLevel = level;
                resetBuffers();
            }
            currentLine = (FieldConverter) rec[2];
            // deferred was filled newest first, so walking it backwards puts the items back in
            // their original order and adds their lengths again.
            for (int j = deferred.size() - 1; j >= 0; j--) {
                Object item = deferred.get(j);
                elementsBuffer.add(item);
                offset += item instanceof FieldConverter
                        ? lineWidthOf((FieldConverter) item)
                        : (long) CellUtil.lengthOf(item, anchor, dataReader.getIndex(), true, document, 0);
            }
        }
        return offset;
    }

    private long flushBlock(DoorsRecord target, int newBlockIdx, long startOffset) {
        int runCount = currentLine.runs.size();
        equalizeWidths(runCount);
        Paragraph[] elements = new Paragraph[runCount + 1];
        long cursor = startOffset;
        for (int i = 0; i < runCount; i++) {
            RunBuilder rb = currentLine.runs.elementAt(i);
            cursor += rb.textLength;
            elements[1 + i] = WpTextUtils.createTextElement(document, rb.model, rb.text);
        }
        // The paragraph element is built after the runs because its end is known only once all run
        // lengths are summed. Start 100 with runs of 3 and 5 gives [100, 108).
        elements[0] = WpTextUtils.insertElementWithAttrs(
                document,
                currentLine.attributes,
                startOffset,
                cursor);
        insertSegment(document, elements, newBlockIdx, target, startOffset, cursor, (Paragraph) position.getObject(101, bitsN));
        return cursor;
    }

    private void accumulateLengths(int kind) {
        int runCount = currentLine.runs.size();
        for (int i = 0; i < runCount; i++) {
            // Kinds 1, 2 and 5 add to bitStateA, kinds 0, 3 and 4 to bitStateB, and any other kind
            // adds nothing.
            if (kind != 5 && kind != 2 && kind != 1) {
                if (kind == 0 || kind == 3 || kind == 4) {
                    bitStateB += currentLine.runs.elementAt(i).textLength;
                }
            } else {
                bitStateA += currentLine.runs.elementAt(i).textLength;
            }
        }
    }

    private void emitElement(Paragraph p, int idx, DoorsRecord data) {
        // Once data is ready, elements are queued in cache2 rather than written straight into the
        // record.
        if (dataReady) {
            cache2.addPlain104(p, idx);
        } else {
            data.setObject(104, idx, p);
        }
    }

    private void collectBookmarks(Vector<Bookmark> result) {
        try {
            Vector outNames = new Vector();
            IntArrayList outKinds = new IntArrayList();
            Vector outStarts = new Vector();
            Vector outEnds = new Vector();

            for (int i = 0; i < bookmarkCount; i++) {
                if (bookmarkHasName[i] && bookmarkHasEnd[i] && !bookmarkDone[i]) {
                    // Marked done before the filters, so a bookmark skipped here is never looked
                    // at again.
                    bookmarkDone[i] = true;
                    String uc = bookmarkNames[i].toUpperCase();
                    if ("_PictureBullets".equals(bookmarkNames[i])) {
                        continue;
                    }
                    if (uc.startsWith("_HLK")) {
                        // Only the prefix case is changed. The rest of the name is kept.
                        bookmarkNames[i] = "_Hlk" + bookmarkNames[i].substring(4);
                    } else if (uc.startsWith("OLE_LINK")) {
                        if (oleLinkNames == null) {
                            continue;
                        }
                        boolean matched = false;
                        // Every matching name is removed, so each OLE_LINK name in the list is
                        // claimed once.
                        for (int k = 0; k < oleLinkNames.size(); ) {
                            if (bookmarkNames[i].equals(oleLinkNames.elementAt(k))) {
                                oleLinkNames.removeElementAt(k);
                                matched = true;
                            } else {
                                k++;
                            }
                        }
                        if (!matched) {
                            continue;
                        }
                    }
                    // The start is clamped to the end so no range is inverted.
                    if (bookmarkStarts[i] > annotationEnds[i]) {
                        bookmarkStarts[i] = annotationEnds[i];
                    }
                    outNames.addElement(bookmarkNames[i]);
                    outKinds.add(CellUtil.bookmarkTypeOf(bookmarkNames[i]));
                    outStarts.addElement(Long.valueOf(bookmarkStarts[i]));
                    outEnds.addElement(Long.valueOf(annotationEnds[i]));
                }
            }

            int insertIdx = 0;
            for (int i = 0; i < contextReader.dataCount; i++) {
                if (contextReader.hasHidden[i] && contextReader.hasLocked[i]) {
                    // Walks back from the end, so insertIdx ends just after the last entry whose
                    // start is at or before this range's start, or at 0 when none is. If earlier
                    // starts are ascending they stay ascending. With an empty list the loop does
                    // not run and insertIdx keeps its previous value.
                    for (int k = outNames.size() - 1;
                         k > -1;
                         insertIdx = k--) {
                        if (contextReader.timeStamps[i] >= (Long) outStarts.elementAt(k)) {
                            insertIdx = k + 1;
                            break;
                        }
                    }
                    int attr = -1;
                    outNames.insertElementAt("每个人^" + ProtectionUtil.getHighlightColor(attr) + ";" + i, insertIdx);
                    outKinds.insert(7, insertIdx);
                    outStarts.insertElementAt(Long.valueOf(contextReader.timeStamps[i]), insertIdx);
                    outEnds.insertElementAt(Long.valueOf(contextReader.altTimeStamps[i]), insertIdx);
                }
            }

            int outCount = outNames.size();
            for (int i = 0; i < outCount; i++) {
                Bookmark bm = new Bookmark();
                bm.setName((String) outNames.elementAt(i));
                bm.setType(outKinds.get(i));
                // Offsets are converted only here, after all insertions have been ordered.
                bm.setStart(cpConverter.convert(((Long) outStarts.elementAt(i)).longValue(), false));
                bm.setEnd(cpConverter.convert(((Long) outEnds.elementAt(i)).longValue(), false));
                result.add(bm);
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    private void buildOffsetTable(Vector<Vector<Vector<Long>>> table, int kind) {
        try {
            if (hasBookmarks || fitToPage) {
                int listCount = table.size();
                for (int listIdx = 0; listIdx < listCount; listIdx++) {
                    Vector<Vector<Long>> group = table.elementAt(listIdx);
                    int groupSize = group.size();
                    for (int itemIdx = 0; itemIdx < groupSize; itemIdx++) {
                        Vector<Long> item = group.elementAt(itemIdx);
                        int itemSize = item.size();
                        if (itemSize > 0) {
                            if (hasBookmarks) {
                                for (int i = 0; i < bookmarkCount; i++) {
                                    if (annotationKinds[i] == kind) {
                                        // bulletY holds an index plus 128, so 131 gives index 3.
                                        // Zeroing it after use makes xVal negative, so the end is
                                        // remapped at most once.
                                        int xVal = bulletY[i] - 128;
                                        // The start index must leave at least one element after it
                                        // (below itemSize - 1), while the end index below only has
                                        // to lie inside the item.
                                        if (bookmarkHasName[i]
                                                && bulletX[i] > 0
                                                && bulletX[i] < itemSize - 1
                                                && bookmarkStarts[i] == item.elementAt(0).longValue()) {
                                            // The start moves only if some item from this one
                                            // onward ends exactly at the bookmark's end. Zeroing
                                            // bulletX then stops a second remap.
                                            for (int j = itemIdx; j < groupSize; j++) {
                                                Vector<Long> nextItem = group.elementAt(j);
                                                int nextSize = nextItem.size();
                                                if (nextSize > 0 && annotationEnds[i] == nextItem.elementAt(nextSize - 1).longValue()) {
                                                    bookmarkStarts[i] = item.elementAt(bulletX[i]).longValue();
                                                    bulletX[i] = 0;
                                                    break;
                                                }
                                            }
                                        }
                                        if (bookmarkHasEnd[i]
                                                && xVal > 0
                                                && xVal < itemSize
                                                && annotationEnds[i] == item.elementAt(itemSize - 1).longValue()) {
                                            annotationEnds[i] = item.elementAt(xVal).longValue();
                                            bulletY[i] = 0;
                                        }
                                    }
                                }
                            }
                            if (fitToPage) {
                                for (int i = 0; i < contextReader.dataCount; i++) {
                                    // Same encoding and once-only rule as bulletX and bulletY,
                                    // applied to the reader's ranges through valuesA and valuesB.
                                    int xVal2 = contextReader.valuesB[i] - 128;
                                    if (contextReader.hasHidden[i]
                                            && contextReader.valuesA[i] > 0
                                            && contextReader.valuesA[i] < itemSize - 1
                                            && contextReader.timeStamps[i] == item.elementAt(0).longValue()) {
                                        for (int j = itemIdx; j < groupSize; j++) {
                                            Vector<Long> nextItem = group.elementAt(j);
                                            int nextSize = nextItem.size();
                                            if (nextSize > 0 && contextReader.altTimeStamps[i] == nextItem.elementAt(nextSize - 1).longValue()) {
                                                contextReader.timeStamps[i] = item.elementAt(contextReader.valuesA[i]).longValue();
                                                contextReader.valuesA[i] = 0;
                                                break;
                                            }
                                        }
                                    }
                                    if (contextReader.hasLocked[i]
                                            && xVal2 > 0
                                            && xVal2 < itemSize
                                            && contextReader.altTimeStamps[i] == item.elementAt(itemSize - 1).longValue()) {
                                        contextReader.altTimeStamps[i] = item.elementAt(xVal2).longValue();
                                        contextReader.valuesB[i] = 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }
}
