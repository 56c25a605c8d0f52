package emo.fc.d.charfmt;

import emo.fc.compound.VbaExtractor;
import emo.fc.compound.DirEntry;
import emo.fc.convert.DrawingWriter;
import emo.fc.convert.ShapeUtil;
import emo.fc.table.TableCheck;
import emo.commonkit.FileFormatUtil;
import emo.i.build.BuildStore;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.iface.doc.model.ElementAttributes;
import emo.doc.model.Paragraph;
import app.table.action.EditorControl;
import emo.style.IntArrayList;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.control.STWord;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.VariableTable;
import emo.doors.settings.PropertyWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes the document's stories in a fixed order and records their positions and sizes on the text
 * writer with setFibInt and setFibPair.
 */
public class TableWriter implements BuildStore {
    private Vector<IntArrayList> blocks;
    private int flags;
    private int storyStart;
    private boolean hasRange;
    private Hashtable<Long, TextSegment> elementCache;
    private Vector<Long> elementOffsets;
    private IntArrayList fieldTypes;
    private IntArrayList endMarker;
    private int pendingCount;
    private int fieldIndex;
    private Hashtable<Long, Boolean> flagMap;
    private SheetOptions currentField;
    private Vector<SheetOptions> fieldStack;
    private Vector<Long> offsetList;
    private IntArrayList headerBlock;
    private IntArrayList footerBlock;
    private IntArrayList lengthStream;
    private IntArrayList markerStream;
    DrawingWriter dataWriter;
    private boolean writingAnnotations;
    private Vector<String> names;
    private boolean hasAnnotations;
    private long[] startOffsets;
    private long[] endOffsets;
    private IntArrayList annotationMarks;
    private int[] counts;
    private int[] heightArray;
    private int count;
    private boolean[] emptyRanges;
    private boolean fieldsActive;
    private long[] bookmarkStarts;
    private long[] bookmarkEnds;
    private String[] bookmarkNames;
    private boolean[] startsMapped;
    private boolean[] endsMapped;
    private Vector<Long> bookmarkStartList;
    private Vector<Long> bookmarkEndList;
    private Vector<String> bookmarkNameList;
    private Vector<Long> startKeys;
    private Vector<Long> endKeys;
    private Vector<String> pictureBulletNames;
    private DataStream auxStream;
    private int endNoteCapacity;
    private short[] footNoteFlags;
    private short[] endNoteFlags;
    private int[] footNoteRefs;
    private int[] endNoteRefs;
    private int[] headerOff;
    private int[] framePositions;
    private Paragraph mainAttrs;
    private Paragraph baseAttrs;
    private boolean atLast;
    private Paragraph anchorNode;
    private boolean trackBookmarks;
    private Vector<Long> pendingStarts;
    private Vector<Long> pendingEnds;
    private boolean[] pendingStartsDone;
    private boolean[] pendingEndsDone;
    private int bookmarkCount;
    private Vector<char[]> charArrays;
    private Vector<EditableObject> bookmarks;
    private Vector<EditableObject> altFields;
    private int[] textBoxPositions;
    private IntArrayList blockBuilder;
    private int[] headerTextBoxPositions;
    private boolean inMainText;
    private boolean backFlag;
    private int autoshapeCount;
    private DataStream txtStream;
    private DataStream hfcStream;
    private int footNoteIndex;
    private int headerCapacity;
    private int endNoteIndex;
    protected DoorsDocument context;
    private boolean busyFlag;
    private VbaExtractor vbaExtractor;
    protected Calendar calendar;
    private String label;
    private WPDocument document;
    private DoorsRecord cells;
    private AttributeStyleManager fieldModel;
    private STWord eWord;
    private DataStream wordStream;
    private DataStream tableStream;
    private Host textWriter;
    private BinaryRecordWriter binaryWriter;
    private RecordWriter buffer;
    private CharFormatEncoder layoutState;
    private DirEntry chunkWriter;
    private Hashtable<Integer, Vector<IntArrayList>> elementMap = new Hashtable<>();
    private Vector<Integer> levels = new Vector<>(3);
    private int cellRowCount = 1;

    private void write() throws IOException {
        Object[] objects = this.cells.getObjects(101);
        // There must be at least one section. The attributes of the last one are applied before
        // anything is written.
        int lastSection = this.cellRowCount = this.document.getSectionCount();
        this.inMainText = true;
        ElementAttributes lastAttrs = ((Paragraph) objects[lastSection - 1]).getAttributes();
        this.applyAttributes(lastAttrs);
        this.writePageViewZoom();
        this.layoutState.lineOffsets = new int[this.cellRowCount + 1];
        this.layoutState.sectionOffsets = new int[this.cellRowCount];
        this.writeRowsBlock();

        for(int i = 0; i < this.cellRowCount; ++i) {
            // atLast is true only while the last section is written.
            if(i == this.cellRowCount - 1) {
                this.atLast = true;
            }

            this.writeElement(i, (ComposeElement)objects[i]);
        }

        this.atLast = false;
        int mainTextEnd = this.textWriter.getCharPosition();
        this.textWriter.setFibInt(76, mainTextEnd);
        // Pending entries are flushed with the index of the story just written, 0 through 6.
        // storyStart is reset after each one, so each length written with setFibInt covers that
        // story alone.
        this.flushPendingEntries(0);
        this.collectNames();
        this.storyStart = this.textWriter.getCharPosition();
        this.inMainText = false;
        // The bounds are consecutive multiples of 1L << 60. Each filterPositions and
        // collectBookmarks pair therefore covers one band of offsets that does not overlap
        // another.
        this.filterPositions(3458764513820540928L, 4611686018427387904L);
        this.collectBookmarks(3458764513820540928L, 4611686018427387904L);
        if(this.footNoteIndex > 0) {
            this.writeFrames();
        }

        this.flushPendingEntries(1);
        this.collectNames();
        this.storyStart = this.textWriter.getCharPosition();
        this.backFlag = true;
        this.filterPositions(1152921504606846976L, 3458764513820540928L);
        this.collectBookmarks(1152921504606846976L, 3458764513820540928L);
        if(TableCheck.needsTableCells(this.cells, this.cellRowCount, this.document)) {
            this.writeTableCells();
        }

        this.flushPendingEntries(2);
        this.collectNames();
        // This is the length since the storyStart set before the table cells, e.g. 500 minus 420
        // gives 80.
        this.textWriter.setFibInt(84, this.textWriter.getCharPosition() - this.storyStart);
        this.storyStart = this.textWriter.getCharPosition();
        this.backFlag = false;
        if(this.hasAnnotations) {
            this.writingAnnotations = true;
            this.writeAnnotations();
            this.writeHeaderFooter();
            this.textWriter.setFibInt(92, this.textWriter.getCharPosition() - this.storyStart);
        }

        this.flushPendingEntries(3);
        this.storyStart = this.textWriter.getCharPosition();
        this.writingAnnotations = false;
        this.filterPositions(4611686018427387904L, 5764607523034234880L);
        this.collectBookmarks(4611686018427387904L, 5764607523034234880L);
        if(this.endNoteIndex > 0) {
            this.writeFrameBoxes();
        }

        this.flushPendingEntries(4);
        this.collectNames();
        this.storyStart = this.textWriter.getCharPosition();
        int docFill = this.fieldModel.getDocFill(this.document);
        boolean bookmarkFillFlag = this.bookmarks != null && this.bookmarks.size() > 0 || this.altFields != null && this.altFields.size() > 0 || docFill > 0;
        if(bookmarkFillFlag) {
            this.dataWriter.setFlag(this.busyFlag);
            // Missing or empty lists are passed as null, not as empty arrays.
            EditableObject[] bookmarks = this.bookmarks != null && this.bookmarks.size() != 0?(EditableObject[])this.bookmarks.toArray(new EditableObject[0]):null;
            EditableObject[] altArray = this.altFields != null && this.altFields.size() != 0?(EditableObject[])this.altFields.toArray(new EditableObject[0]):null;
            this.dataWriter.writeStreams(bookmarks, altArray);
        }

        int startPos = this.textWriter.getFilePosition();
        this.writeFieldBlocks(false, startPos);
        this.saveRunOffsets(false, startPos);
        int endPos;
        if(this.blockBuilder != null && this.blockBuilder.size() > 0) {
            this.writeHeaderFooter();
            endPos = this.textWriter.getCharPosition();
            this.textWriter.setFibInt(100, endPos - this.storyStart);
        }

        this.flushPendingEntries(5);
        this.storyStart = this.textWriter.getCharPosition();
        // The builder is dropped before the second pass, so the size check below only sees blocks
        // built by writeFieldBlocks(true).
        if(this.blockBuilder != null) {
            this.blockBuilder.clear();
            this.blockBuilder = null;
        }

        startPos = this.textWriter.getFilePosition();
        this.writeFieldBlocks(true, startPos);
        this.saveRunOffsets(true, startPos);
        if(this.blockBuilder != null && this.blockBuilder.size() > 0) {
            this.writeHeaderFooter();
            endPos = this.textWriter.getCharPosition();
            this.textWriter.setFibInt(104, endPos - this.storyStart);
        }

        this.flushPendingEntries(6);
        // A paragraph mark (char 13) is added only when something was written after the main text.
        // Its char and paragraph runs span its two bytes, e.g. file position 1000 gives 1000 to
        // 1002. flags then holds the final char position, which is used as the tail of every table
        // below.
        if((this.flags = this.textWriter.getCharPosition()) > mainTextEnd) {
            this.layoutState.mainElement = this.mainAttrs;
            this.layoutState.baseElement = this.baseAttrs;
            this.layoutState.mainAttributes = this.getAttributesFor(this.mainAttrs);
            int basedStyle = this.fieldModel.getBasedStyle(this.layoutState.mainAttributes);
            // A negative based style is clamped to 0.
            if(basedStyle < 0) {
                basedStyle = 0;
            }

            this.layoutState.baseStyle = new SimpleAttributeSet(this.fieldModel.getStyle(basedStyle));
            Integer styleValue = (Integer)this.layoutState.styleMap.get(basedStyle);
            // Falls back to the based style number when styleMap has no entry for it.
            int styleIndex = styleValue != null?styleValue.intValue():basedStyle;
            startPos = this.textWriter.getFilePosition();
            this.textWriter.writeChar(13);
            this.layoutState.addCharRun(this.anchorNode, startPos, startPos + 2, 0);
            this.layoutState.addParaRun(this.mainAttrs, styleIndex, startPos, startPos + 2, 0);
            this.flags = this.textWriter.getCharPosition();
        }

        this.writeSectionProps();
        short[] oldFlags;
        int[] oldRefs;
        int[] oldOffsets;
        if(this.footNoteIndex > 0) {
            // Arrays are trimmed to the used count only when fewer slots were filled than were
            // allocated.
            if(this.footNoteIndex < this.headerCapacity) {
                oldFlags = (short[])this.footNoteFlags.clone();
                oldRefs = (int[])this.footNoteRefs.clone();
                oldOffsets = (int[])this.headerOff.clone();
                this.footNoteFlags = new short[this.footNoteIndex];
                this.footNoteRefs = new int[this.footNoteIndex + 1];
                this.headerOff = new int[this.footNoteIndex + 2];
                System.arraycopy(oldFlags, 0, this.footNoteFlags, 0, this.footNoteIndex);
                System.arraycopy(oldRefs, 0, this.footNoteRefs, 0, this.footNoteIndex + 1);
                System.arraycopy(oldOffsets, 0, this.headerOff, 0, this.footNoteIndex + 2);
            }

            // After trimming, the refs table has one entry more than the flags, and that closing
            // entry is the end position. headerOff has two more, and its last entry is the one
            // before it plus 3, e.g. 10 gives 13.
            this.footNoteRefs[this.footNoteIndex] = this.flags;
            this.textWriter.setFibPair(170, this.binaryWriter.writeIntsAndShorts(this.footNoteRefs, this.footNoteFlags));
            this.headerOff[this.footNoteIndex + 1] = this.headerOff[this.footNoteIndex] + 3;
            this.textWriter.setFibPair(178, this.binaryWriter.writeInts(this.headerOff));
        }

        if(this.endNoteIndex > 0) {
            if(this.endNoteIndex < this.endNoteCapacity) {
                oldFlags = (short[])this.endNoteFlags.clone();
                oldRefs = (int[])this.endNoteRefs.clone();
                oldOffsets = (int[])this.framePositions.clone();
                this.endNoteFlags = new short[this.endNoteIndex];
                this.endNoteRefs = new int[this.endNoteIndex + 1];
                this.framePositions = new int[this.endNoteIndex + 2];
                System.arraycopy(oldFlags, 0, this.endNoteFlags, 0, this.endNoteIndex);
                System.arraycopy(oldRefs, 0, this.endNoteRefs, 0, this.endNoteIndex + 1);
                System.arraycopy(oldOffsets, 0, this.framePositions, 0, this.endNoteIndex + 2);
            }

            this.endNoteRefs[this.endNoteIndex] = this.flags;
            this.textWriter.setFibPair(522, this.binaryWriter.writeIntsAndShorts(this.endNoteRefs, this.endNoteFlags));
            this.framePositions[this.endNoteIndex + 1] = this.framePositions[this.endNoteIndex] + 3;
            this.textWriter.setFibPair(530, this.binaryWriter.writeInts(this.framePositions));
        }

        this.layoutState.finishCharRuns();
        long offset = this.textWriter.getChpxOffset();
        // Char and paragraph runs get their offset as a 512-byte page number, e.g. offset 2048
        // gives 4. The SED offset below is passed in bytes.
        this.textWriter.setFibPair(250, this.binaryWriter.writeIntsWithTail(this.layoutState.getCharRuns(), (int)(offset / 512L)));
        this.layoutState.finishParaRuns();
        offset = this.textWriter.getPapxOffset();
        this.textWriter.setFibPair(258, this.binaryWriter.writeIntsWithTail(this.layoutState.getParaRuns(), (int)(offset / 512L)));
        offset = this.textWriter.getLvcOffset();
        this.textWriter.setFibPair(842, this.binaryWriter.writeIntWithTail(this.flags, (int)(offset / 512L)));
        offset = this.textWriter.getSedOffset();
        // lineOffsets has one slot more than there are sections; the extra last slot closes the
        // final section at the end position.
        this.layoutState.lineOffsets[this.layoutState.lineOffsets.length - 1] = this.flags;
        this.textWriter.setFibPair(202, this.binaryWriter.writeMergedInts(this.layoutState.lineOffsets, this.layoutState.sectionOffsets, (int)offset));
        if(bookmarkFillFlag) {
            this.writeObject(this.dataWriter, this.flags, docFill > 0);
        }

        VariableTable variables = this.fieldModel.getVaribale(this.document);
        if(variables != null) {
            this.textWriter.setFibPair(634, this.binaryWriter.writeProperties(variables));
        }

        if(this.eWord != null) {
            EditorControl caret = this.eWord.getCaret();
            if(caret != null) {
                long selStart = caret.getSelectionStart();
                long selEnd = caret.getSelectionEnd();
                // The selection is stored only when it is non-negative, well ordered and ends
                // below 1L << 60. Both ends are then narrowed to int.
                if(selStart >= 0L && selEnd < 1152921504606846976L && selStart <= selEnd) {
                    this.textWriter.setFibPair(394, this.binaryWriter.writeRangePattern((int)selStart, (int)selEnd));
                }
            }
        }

        this.textWriter.setFibPair(418, this.binaryWriter.writeHeader((long)this.flags));
        this.textWriter.setFibInt(64, this.textWriter.getFilePosition() + 1);
        if(this.hasAnnotations) {
            ArrayList starts = new ArrayList();
            ArrayList ends = new ArrayList();
            ArrayList indexes = new ArrayList();
            int added = 0;
            final int total = this.endOffsets.length;

            // starts are kept sorted; indexes records the order in which each range was taken
            for(int idx = 0; idx < total; ++idx) {
                // A range whose end equals its start, or is one past it, counts as empty. Its end
                // is collapsed onto the start, it is flagged in emptyRanges, and it gets no entry
                // in starts, ends or indexes.
                if(this.startOffsets[idx] == this.endOffsets[idx] - 1L || this.startOffsets[idx] == this.endOffsets[idx]) {
                    this.endOffsets[idx] = this.startOffsets[idx];
                    this.emptyRanges[idx] = true;
                    continue;
                }

                if(added != 0) {
                    if(this.startOffsets[idx] < ((Long)starts.get(added - 1)).longValue()) {
                        // An equal start goes after the ones already taken, because the walk stops
                        // at the first start that is not greater. Example: ranges (10,20), (3,4)
                        // and (3,9) give starts [3, 10], indexes [1, 0] and ends [19, 8]; the
                        // middle range is empty.
                        for(int pos = added - 1; pos >= 0; --pos) {
                            if(this.startOffsets[idx] >= ((Long)starts.get(pos)).longValue()) {
                                starts.add(pos + 1, new Long(this.startOffsets[idx]));
                                indexes.add(pos + 1, new Integer(added));
                                break;
                            }

                            if(pos == 0) {
                                starts.add(0, new Long(this.startOffsets[idx]));
                                indexes.add(0, new Integer(added));
                            }
                        }
                    } else {
                        starts.add(new Long(this.startOffsets[idx]));
                        indexes.add(new Integer(added));
                    }
                } else {
                    starts.add(new Long(this.startOffsets[idx]));
                    indexes.add(new Integer(added));
                }

                ++added;
                long[] rangeEnds = this.endOffsets;
                // Ends become inclusive here. The array is changed in place, so writeLongsWithTail
                // below sees the decremented and collapsed ends, not the original ones.
                rangeEnds[idx] = rangeEnds[idx] - 1L;
                ends.add(new Long(this.endOffsets[idx]));
            }

            this.textWriter.setFibPair(442, this.binaryWriter.writeStringVector(this.names));
            this.textWriter.setFibPair(1050, this.binaryWriter.writeIntTable(this.heightArray));
            int[] off = this.binaryWriter.writeLongsWithTail(this.endOffsets, this.flags);
            // The length from writeCells is added to the pair, so one entry spans the end offsets
            // and the cell data written right after them.
            off[1] += this.binaryWriter.writeCells(this.count, this.emptyRanges, this.charArrays, this.counts);
            this.textWriter.setFibPair(186, off);
            this.textWriter.setFibPair(490, this.binaryWriter.writeLongsAndIntegers((Long[])starts.toArray(new Long[starts.size()]), (Integer[])indexes.toArray(new Integer[indexes.size()]), mainTextEnd));
            this.textWriter.setFibPair(498, this.binaryWriter.writeLongArray((Long[])ends.toArray(new Long[ends.size()]), mainTextEnd));
            this.textWriter.setFibPair(194, this.binaryWriter.writeIntList(this.annotationMarks));
            this.textWriter.setFibPair(450, this.binaryWriter.writeIntegers((Integer[])indexes.toArray(new Integer[indexes.size()])));
        }

        if(this.textBoxPositions != null && this.dataWriter != null && this.txtStream != null) {
            // A fixed 22-byte record is appended to the gathered stream before it is copied behind
            // the position table.
            this.txtStream.write(new byte[]{(byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0});
            int length = this.textBoxPositions.length;
            DataStream stream = this.binaryWriter.getStream();
            int[] positions = this.binaryWriter.writeIntsWithTail(this.textBoxPositions, this.flags);
            this.txtStream.seek(0);
            FileFormatUtil.transferBytes(this.txtStream, stream, this.txtStream.length());
            // The length is recomputed from the start of the table, so it covers both the position
            // table and the copied stream.
            positions[1] = this.binaryWriter.position() - positions[0];
            this.textWriter.setFibPair(602, positions);
            // This needs a non-empty position array. The tail is the last position plus 4.
            int[] marks = this.binaryWriter.writeIntsWithTail(this.textBoxPositions, this.textBoxPositions[this.textBoxPositions.length - 1] + 4);
            marks[1] += this.binaryWriter.writeNumbered(length);
            this.textWriter.setFibPair(754, marks);
        }

        if(this.headerTextBoxPositions != null && this.dataWriter != null && this.hfcStream != null) {
            this.hfcStream.write(new byte[]{(byte)-1, (byte)-1, (byte)-1, (byte)-1, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0});
            int length = this.headerTextBoxPositions.length;
            DataStream stream = this.binaryWriter.getStream();
            int[] positions = this.binaryWriter.writeIntsWithTail(this.headerTextBoxPositions, this.flags);
            this.hfcStream.seek(0);
            FileFormatUtil.transferBytes(this.hfcStream, stream, this.hfcStream.length());
            positions[1] = this.binaryWriter.position() - positions[0];
            this.textWriter.setFibPair(618, positions);
            int[] marks = this.binaryWriter.writeIntsWithTail(this.headerTextBoxPositions, this.headerTextBoxPositions[this.headerTextBoxPositions.length - 1] + 4);
            marks[1] += this.binaryWriter.writeNumbered(length);
            this.textWriter.setFibPair(762, marks);
        }

        if(this.dataWriter != null) {
            this.dataWriter.write();
        }

        String[] storedNames = (String[])this.cells.getValue(19, 0);
        String[] authorNames;
        if(storedNames == null) {
            // "Unknown" always takes index 0, so each stored name sits one index higher than in
            // the stored array.
            authorNames = new String[]{"Unknown"};
        } else {
            authorNames = (String[])storedNames.clone();
            int length = authorNames.length;
            String[] tempStrs = new String[length + 1];
            tempStrs[0] = "Unknown";
            System.arraycopy(authorNames, 0, tempStrs, 1, length);
            authorNames = tempStrs;
        }

        int[] nameTable = this.binaryWriter.writeStringList(authorNames);
        this.textWriter.setFibPair(562, nameTable);
        byte[] vbaBytes = this.vbaExtractor.readVbaBytes(this.context, this.cells.getDocumentIndex(), "VBA_DOC_FIB");
        // The VBA block is optional. When present, its start and byte length are recorded as a
        // pair.
        if(vbaBytes != null) {
            int start = this.binaryWriter.position();
            this.binaryWriter.writeBytes(vbaBytes);
            this.textWriter.setFibPair(346, new int[]{start, vbaBytes.length});
        }
    }

    /**
     * Moves each bookmark start or end that lies in [start, end) and is not yet mapped to the
     * current char position, keeping its distance from start. Example: start 1000, a bookmark at
     * 1005 and char position 40 give 45. Each end is mapped once, and later calls skip it.
     */
    private void shiftOffsets(long start, long end) {
        int size = this.bookmarkNames.length;
        int position = this.textWriter.getCharPosition();

        int i;
        for(i = 0; i < size; ++i) {
            if(!this.startsMapped[i] && this.bookmarkStarts[i] >= start && this.bookmarkStarts[i] < end) {
                this.bookmarkStarts[i] = (long)position + this.bookmarkStarts[i] - start;
                this.startsMapped[i] = true;
            }
        }

        for(i = 0; i < size; ++i) {
            if(!this.endsMapped[i] && this.bookmarkEnds[i] >= start && this.bookmarkEnds[i] < end) {
                this.bookmarkEnds[i] = (long)position + this.bookmarkEnds[i] - start;
                this.endsMapped[i] = true;
            }
        }

    }

    /**
     * Like shiftOffsets, but every matching end is placed at the current char position itself.
     */
    private void pinOffsets(long start, long end) {
        int size = this.bookmarkNames.length;
        int position = this.textWriter.getCharPosition();

        int i;
        for(i = 0; i < size; ++i) {
            if(!this.startsMapped[i] && this.bookmarkStarts[i] >= start && this.bookmarkStarts[i] < end) {
                this.bookmarkStarts[i] = (long)position;
                this.startsMapped[i] = true;
            }
        }

        for(i = 0; i < size; ++i) {
            if(!this.endsMapped[i] && this.bookmarkEnds[i] >= start && this.bookmarkEnds[i] < end) {
                this.bookmarkEnds[i] = (long)position;
                this.endsMapped[i] = true;
            }
        }

    }

    private void writeDocSettings() {
        this.binaryWriter.writeDocOptions(PropertyWriter.getViewOptions(this.context), PropertyWriter.getEditOptions(this.context), PropertyWriter.getPrintOptions(this.context), PropertyWriter.getCompatOptions(this.context), PropertyWriter.getGeneralOptions(this.context));
    }

    /**
     * Any exception is logged and swallowed. If filterPositions fails, collectBookmarks is skipped
     * for that range.
     */
    private void updateRange(long start, long end) {
        try {
            this.filterPositions(start, end);
            this.collectBookmarks(start, end);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }

    }

    private void initCollections() {
        this.flagMap = new Hashtable<>();
        this.elementOffsets = new Vector<>();
        this.fieldTypes = new IntArrayList();
        this.endMarker = new IntArrayList();
        this.fieldStack = new Vector<>();
        this.headerBlock = new IntArrayList();
        this.footerBlock = new IntArrayList();
        this.offsetList = new Vector<>();
        this.lengthStream = new IntArrayList();
        this.markerStream = new IntArrayList();
        this.elementCache = new Hashtable<>();
        this.loadFields(this.offsetList, this.headerBlock, this.footerBlock, 64);
    }

    /**
     * elementOffsets, fieldTypes and endMarker are parallel lists, so entries are removed from all
     * three in step.
     */
    private void removeInRange(long start, long end) {
        if(this.hasRange) {
            for(int i = 0; i < this.elementOffsets.size(); ++i) {
                long offset = ((Long)this.elementOffsets.elementAt(i)).longValue();
                if(offset >= start && offset < end) {
                    this.elementOffsets.removeElementAt(i);
                    this.fieldTypes.removeAt(i);
                    this.endMarker.removeAt(i);
                    // Removal shifts later entries down, so the same index is checked again.
                    --i;
                }
            }

            // Once no more than pendingCount entries remain, hasRange is cleared and later calls
            // do nothing.
            if(this.pendingCount >= this.elementOffsets.size()) {
                this.hasRange = false;
            }
        }

    }

    /**
     * Uses the field at fieldIndex - 1 in fieldStack. Only start rows 126 and 124 with a non-empty
     * title write anything.
     */
    private void writeFormField() {
        try {
            if(this.fieldIndex > 0) {
                this.currentField = (SheetOptions)this.fieldStack.elementAt(this.fieldIndex - 1);
                if(this.currentField.startRow == 126 && this.currentField.title.length() > 0) {
                    this.writeFieldMarker(51, this.currentField.chartData, 1);
                    int position = this.textWriter.getFilePosition();
                    this.textWriter.writeText("MACROBUTTON emptymacro ");
                    // Run lengths are byte counts at two bytes per char: the 23-char macro text
                    // gives 46 and the 14-char checkbox text gives 28.
                    this.layoutState.addCharRun(this.currentField.chartData, position, position + 46, 0);
                    this.writeCharRun(this.currentField.chartData, this.currentField.chartData.getAttributes(), this.currentField.title.toCharArray(), this.currentField.title.length(), 0);
                } else if(this.currentField.startRow == 124 && this.currentField.title.length() > 0) {
                    this.writeFieldMarker(71, this.currentField.chartData, 1);
                    int position = this.textWriter.getFilePosition();
                    this.textWriter.writeText(" FORMCHECKBOX ");
                    this.layoutState.addCharRun(this.currentField.chartData, position, position + 28, 0);
                    this.textWriter.writeChar(1);
                    // The data offset is taken before the record is written, so the run for the
                    // char 1 placeholder points at the start of the record written below.
                    this.layoutState.dataOffset = this.buffer.getPosition();
                    this.layoutState.addCharRun(this.currentField.chartData, position + 28, position + 28 + 2, 3);
                    float fontSize = this.fieldModel.getFontSize(this.currentField.chartData.getAttributes(), this.layoutState.mainAttributes);
                    if(fontSize > 0.0F) {
                        // The size is stored in half points, low byte first: 10.5 pt gives 21 at
                        // index 76 and 0 at index 77. When no positive size is found, these two
                        // bytes keep whatever the shared record last held.
                        int halfPoints = (int)(2.0F * fontSize);
                        DocFormatConstants.checkBoxRecord[76] = (byte)halfPoints;
                        DocFormatConstants.checkBoxRecord[77] = (byte)(halfPoints >>> 8);
                    }

                    // Byte 82 is set on every checkbox write, unlike the size bytes, so it never
                    // carries over from an earlier field.
                    if(this.currentField.title.charAt(0) == '\uf052') {
                        DocFormatConstants.checkBoxRecord[82] = 1;
                    } else {
                        DocFormatConstants.checkBoxRecord[82] = 0;
                    }

                    this.buffer.write(DocFormatConstants.checkBoxRecord);
                }
            }
        } catch (Exception e) {
            // a failing form field is skipped
        }

    }

    private void initLists() {
        this.bookmarkStartList = new Vector<>();
        this.bookmarkEndList = new Vector<>();
        this.bookmarkNameList = new Vector<>();
        this.startKeys = new Vector<>();
        this.endKeys = new Vector<>();
        this.pictureBulletNames = new Vector<>();
        this.pendingStarts = new Vector<>();
        this.pendingEnds = new Vector<>();
        this.loadBookmarks(63, this.bookmarkStartList, this.bookmarkEndList, this.bookmarkNameList);
        if(this.trackBookmarks) {
            int size = this.bookmarkCount;
            // These arrays are sized from bookmarkCount as it stands after loadBookmarks. They are
            // set only when tracking is on; otherwise they keep their earlier value.
            this.pendingStartsDone = new boolean[size];
            this.pendingEndsDone = new boolean[size];
        }

    }

    private void collectNames() {
        // Does nothing until fields are active and bookmarkNames exist. Only bookmarks with both
        // ends mapped are collected.
        if(this.fieldsActive && this.bookmarkNames != null) {
            int size = this.bookmarkNames.length;

            for(int i = 0; i < size; ++i) {
                if(this.startsMapped[i] && this.endsMapped[i]) {
                    long start = this.bookmarkStarts[i];
                    long end = this.bookmarkEnds[i];
                    // A reversed range is collapsed onto its start.
                    if(start > end) {
                        end = start;
                    }

                    this.pictureBulletNames.addElement(this.bookmarkNames[i]);
                    this.startKeys.addElement(start);
                    this.endKeys.addElement(end);
                }
            }
        }

    }

}
