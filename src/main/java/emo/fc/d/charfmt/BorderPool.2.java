package emo.fc.d.charfmt;

import emo.book.model.TableCursor;
import emo.i.build.Builder;
import emo.i.build.DataStream;
import emo.doc.model.Paragraph;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.IdAllocator;
import emo.fc.para.ParaAttributes;
import emo.simpletext.format.style.ListDefinition;
import emo.simpletext.format.style.TextStyle;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builder state shared by the table edge alignment, the list table reading and the record 102 to
 * 105 paragraph passes.
 */
public class BorderPool implements Builder {
    protected int leftPageIndex;
    protected int colCount2;
    protected int colCursor;
    protected int rowIndex;
    protected int colIndex;
    protected int anchorCount;
    protected int extraIndex;
    private int[] colBoundaries;
    private IntArrayList leftEdges;
    private IntArrayList rightEdges;
    private int sectionCount;
    protected LineBuilder lineBuilder;
    private int currentLevel;
    protected WordDocumentReader contextReader;
    private EntryLists[] blockStyleArray = null;
    private int defaultFont = 111;
    private int lineLimitA = 251;
    private int lineLimitB = 251;
    private Vector<FieldConverter> horizontalItems = new Vector<>();
    private Vector<FieldConverter> pendingB = new Vector<>();
    private Vector elementsBuffer;
    private Vector<FieldConverter> lineList;
    protected ChunkData[] blockStyles;
    public int[] bookmarkIndices;
    private byte[] flagBytes;
    private Hashtable<Integer, Vector> indexVectors;
    private Hashtable<Integer, Vector<FieldConverter>> lineTable;
    private Hashtable<Integer, Vector<CellRange>> breakCache;
    private Vector<CellRange> bookmarkStack;
    private Vector<int[]> pendingRanges;
    public WPDocument document;
    public DoorsRecord position;
    protected DoorsRecord anchor;
    protected DoorsDocument dataReader;
    protected AttributeTable context;
    protected TableCursor layoutInfo;
    private DataStream formatB;
    private FieldConverter currentLine;
    private long bitStateA;
    private long bitStateB;
    protected AttributeStyleManager alignModel;
    protected ParaAttributes host;
    protected ParaAttributes cursorState;
    protected IdAllocator cpConverter;
    protected String[] cellTexts;
    protected boolean columnsEnabled;
    protected boolean hasEndOffsets;
    private long bitStateC;
    private long bitStateD;
    protected FileHeader settings;

    // Aligns the cell positions of consecutive table rows and collects the shared column edges.
    private void buildColumnBoundaries() {
        // lineList must be set, and it is null after releaseCaches. An empty list gives an empty
        // array here, whereas resetCaches and releaseCaches set colBoundaries to null.
        if (this.lineList.size() == 0) {
            this.colBoundaries = new int[0];
            return;
        }
        if (this.leftEdges != null) {
            this.leftEdges.clear();
        } else {
            this.leftEdges = new IntArrayList();
        }
        if (this.rightEdges != null) {
            this.rightEdges.clear();
        } else {
            this.rightEdges = new IntArrayList();
        }
        int size = this.lineList.size();
        IntArrayList previousEdges = null;
        for (int i = 0; i < size; i++) {
            FieldConverter line = this.lineList.elementAt(i);
            if (line.rowInfo != null) {
                short[] positions = line.rowInfo.cellPositions;
                CellMerge[] flags = line.rowInfo.cellFlags;
                // In the first row every merged cell is marked continued, which lets the seeding
                // step below record a pair for each of them.
                if (i == 0) {
                    for (int c = 0; c < flags.length; c++) {
                        if (!flags[c].continued && flags[c].merged) {
                            flags[c].continued = true;
                        }
                    }
                }
                // In the last row a merged continued cell loses both flags, so it records no pair
                // and takes no part in alignment. With a single row both steps apply, and no
                // merged cell survives.
                if (i == size - 1) {
                    for (int c = 0; c < flags.length; c++) {
                        if (flags[c].continued && flags[c].merged) {
                            flags[c].continued = false;
                            flags[c].merged = false;
                        }
                    }
                }
                if (positions != null) {
                    int length = positions.length;
                    // Positions that fail the check are rebuilt from the first one. For the first
                    // row with positions, cells are spaced 2000 apart (e.g. 100, 2100, 4100) and
                    // the row gets layoutMode 1. Later rows reuse the known edge at the same index
                    // when it lies past the previous cell; otherwise they step 2000 on and record
                    // that as a new edge.
                    if (!arePositionsValid(positions, flags, length)) {
                        if (this.leftEdges.size() == 0) {
                            line.rowInfo.layoutMode = 1;
                            for (int c = 1; c < length; c++) {
                                positions[c] = (short) (positions[c - 1] + 2000);
                            }
                        } else {
                            for (int c = 1; c < length; c++) {
                                if (c < this.leftEdges.size() && this.leftEdges.get(c) > positions[c - 1]) {
                                    positions[c] = (short) this.leftEdges.get(c);
                                } else {
                                    positions[c] = (short) (positions[c - 1] + 2000);
                                    this.leftEdges.add(positions[c]);
                                }
                            }
                        }
                    }
                    // In the first row that has positions, its distinct positions seed the edges,
                    // and each merged continued cell records its start and its neighbour's
                    // position as a pair.
                    if (this.leftEdges.size() == 0) {
                        for (int c = 0; c < length; c++) {
                            if (!this.leftEdges.contains(positions[c])) {
                                this.leftEdges.addSorted(positions[c]);
                            }
                            if (c < flags.length && flags[c].continued && flags[c].merged) {
                                int next = c + 1;
                                if (next < length && (!this.rightEdges.contains(positions[c]) || !this.rightEdges.contains(positions[next]))) {
                                    this.rightEdges.add(positions[c]);
                                    this.rightEdges.add(positions[next]);
                                }
                            }
                        }
                    } else {
                        for (int c = 0; c < length; c++) {
                            if (c < flags.length && !flags[c].continued && flags[c].merged) {
                                int next = c + 1;
                                if (next < length) {
                                    if (previousEdges != null && previousEdges.size() != 0) {
                                        if (previousEdges.size() > 0) {
                                            int count = previousEdges.size();
                                            // edges are stored as start/end pairs
                                            for (int e = 0; e < count - 1; e += 2) {
                                                int start = previousEdges.get(e);
                                                // Previous pairs match on their start within 8
                                                // units, and the cell's right neighbour then takes
                                                // the pair's end. Example: pair (1000, 3000), cell
                                                // at 1004 and neighbour at 2900. The neighbour
                                                // becomes 3000 and the shift is 100, so every cell
                                                // from c + 2 on also moves right by 100. A shift of
                                                // 8 or less, or a leftward one, moves only the
                                                // neighbour.
                                                if (positions[c] >= start - 8 && positions[c] <= start + 8) {
                                                    e++;
                                                    int end = previousEdges.get(e);
                                                    int shift = end - positions[next];
                                                    positions[next] = (short) end;
                                                    if (shift > 8) {
                                                        for (int r = c + 2; r < length; r++) {
                                                            positions[r] += shift;
                                                        }
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        // With no previous pairs this cell stops counting as
                                        // merged, which also skips the alignment below.
                                        flags[c].merged = false;
                                    }
                                    // Still a merged start cell, so align it to the previous row.
                                    // The first previous position within 8 units counts as a match
                                    // and nothing moves. Otherwise the first previous position
                                    // beyond the cell becomes the target, or the one before it
                                    // when that cell is merged and closer. Example: previous
                                    // positions [0, 900, 1200], cell 1 merged, this cell at 1000.
                                    // The search stops at 1200, but 900 is only 100 away against
                                    // 200, so every cell from here on shifts by -100. A target of
                                    // 0 means nothing was found and nothing shifts.
                                    if (!flags[c].continued && flags[c].merged) {
                                        // If the previous row has no row info or no positions,
                                        // this throws; the exception is logged and this cell keeps
                                        // its position.
                                        try {
                                            short[] prevPositions = this.lineList.elementAt(i - 1).rowInfo.cellPositions;
                                            CellMerge[] prevFlags = this.lineList.elementAt(i - 1).rowInfo.cellFlags;
                                            int prevLength = prevPositions.length;
                                            int p = 0;
                                            short target = 0;
                                            boolean matched = false;
                                            while (p < prevLength) {
                                                if (prevPositions[p] >= positions[c] - 8 && prevPositions[p] <= positions[c] + 8) {
                                                    matched = true;
                                                    break;
                                                }
                                                if (prevPositions[p] > positions[c] + 8) {
                                                    target = prevPositions[p];
                                                    if (p >= 1 && prevFlags[p - 1].merged
                                                            && prevPositions[p] - positions[c] > positions[c] - prevPositions[p - 1]) {
                                                        target = prevPositions[p - 1];
                                                    }
                                                    break;
                                                }
                                                p++;
                                            }
                                            if (!matched && target != 0) {
                                                short shift = (short) (target - positions[c]);
                                                for (int r = c; r < length; r++) {
                                                    positions[r] += shift;
                                                }
                                            }
                                        } catch (Exception e) {
                                            ShapeUtil.logException(e);
                                        }
                                    }
                                }
                            }
                            // snap the position to a known edge within 8 units, or record it as a new edge
                            int edgeCount = this.leftEdges.size();
                            // leftEdges is kept in ascending order. A position within 8 units of
                            // an edge snaps to it, with the lower edge checked first; otherwise
                            // the position is inserted in order. Example with edges [0, 1000]:
                            // 1005 and 995 both become 1000, and 1010 is added after it. Each
                            // position changes the list at most once before breaking, so the count
                            // taken above stays valid.
                            for (int e = 0; e < edgeCount; e++) {
                                int edge = this.leftEdges.get(e);
                                if (positions[c] == edge) {
                                    break;
                                }
                                if (positions[c] > edge) {
                                    if (e == edgeCount - 1) {
                                        if (positions[c] < edge + 8) {
                                            positions[c] = (short) edge;
                                            break;
                                        }
                                        this.leftEdges.addSorted(positions[c]);
                                        break;
                                    }
                                } else {
                                    if (e == 0) {
                                        if (positions[c] > edge - 8) {
                                            positions[c] = (short) edge;
                                            break;
                                        }
                                        this.leftEdges.insert(positions[c], 0);
                                        break;
                                    }
                                    int prevEdge = this.leftEdges.get(e - 1);
                                    if (positions[c] > prevEdge) {
                                        if (positions[c] < prevEdge + 8) {
                                            positions[c] = (short) prevEdge;
                                            break;
                                        }
                                        if (positions[c] > edge - 8) {
                                            positions[c] = (short) edge;
                                            break;
                                        }
                                        this.leftEdges.insert(positions[c], e);
                                        break;
                                    }
                                }
                            }
                        }
                        // Every merged cell of this row, continued or not, records its start and
                        // its neighbour's position for the next row, unless both values are
                        // already present.
                        for (int c = 0; c < length; c++) {
                            if (c < flags.length) {
                                int next = c + 1;
                                if (next < length && flags[c].merged && (!this.rightEdges.contains(positions[c]) || !this.rightEdges.contains(positions[next]))) {
                                    this.rightEdges.add(positions[c]);
                                    this.rightEdges.add(positions[next]);
                                }
                            }
                        }
                    }
                    // Swap the lists: this row's pairs become previousEdges for the next row, and
                    // the old previous list is cleared and reused. Each row is therefore compared
                    // only with the last row that had positions. Rows without row info or
                    // positions leave previousEdges as it was.
                    IntArrayList finished = this.rightEdges;
                    if (previousEdges == null) {
                        this.rightEdges = new IntArrayList();
                    } else {
                        this.rightEdges = previousEdges;
                        previousEdges.clear();
                    }
                    previousEdges = finished;
                }
            }
        }
        this.colBoundaries = this.leftEdges.toArray();
    }

    /**
     * Fresh empty tables and the 251 line limits the fields start with. colBoundaries goes back to
     * null until buildColumnBoundaries runs.
     */
    private void resetCaches() {
        this.currentLevel = 0;
        this.resetBuffers();
        this.indexVectors = new Hashtable<>();
        this.lineTable = new Hashtable<>();
        this.breakCache = new Hashtable<>();
        this.lineLimitA = 251;
        this.lineLimitB = 251;
        this.colBoundaries = null;
    }

    /**
     * Empties and drops every cache. lineList is null afterwards, so buildColumnBoundaries cannot
     * run until a new list is set.
     */
    private void releaseCaches() {
        this.sectionCount = 0;
        if (this.leftEdges != null) {
            this.leftEdges.clear();
            this.leftEdges = null;
        }
        if (this.rightEdges != null) {
            this.rightEdges.clear();
            this.rightEdges = null;
        }
        this.currentLevel = 0;
        if (this.indexVectors != null) {
            this.indexVectors.clear();
            this.indexVectors = null;
        }
        if (this.elementsBuffer != null) {
            this.elementsBuffer.clear();
            this.elementsBuffer = null;
        }
        if (this.lineTable != null) {
            this.lineTable.clear();
            this.lineTable = null;
        }
        if (this.lineList != null) {
            this.lineList.clear();
            this.lineList = null;
        }
        if (this.breakCache != null) {
            this.breakCache.clear();
            this.breakCache = null;
        }
        if (this.bookmarkStack != null) {
            this.bookmarkStack.clear();
            this.bookmarkStack = null;
        }
        this.colBoundaries = null;
        this.flagBytes = null;
        if (this.pendingRanges != null) {
            this.pendingRanges.clear();
            this.pendingRanges = null;
        }
    }

    /**
     * Two independent passes with the same shape. When columnsEnabled, horizontalItems are walked
     * against contextReader.offsets; when hasEndOffsets, pendingB is walked against
     * contextReader.indexes2. leftPageIndex and colCursor are not reset, so each pass resumes from
     * its current value, and both passes may rewrite boundary entries in those arrays.
     */
    private void distributeItems() {
        int limit;
        int k1;
        int k;
        if (this.columnsEnabled && this.horizontalItems.size() > 0) {
            this.rowIndex = 0;
            this.bitStateC = 3458764513820540928L;
            int hj = this.defaultFont;
            // Using length - 2 keeps the look-ahead read offsets[leftPageIndex + 2] inside the
            // array, since that read happens only while anchorCount < k.
            k = this.contextReader.offsets.length - 2;
            k1 = this.horizontalItems.size();
            for (int j1 = 0; j1 < k1; j1++) {
                this.currentLine = this.horizontalItems.get(j1);
                // The running position counts lines without runs too, but only lines with runs are
                // committed and can cross a boundary.
                this.rowIndex += this.currentLine.runLength;
                if (this.currentLine.runs.size() != 0) {
                    this.bitStateC = this.commitCursor(this.bitStateC, 1, true);
                    // On crossing the boundary at the last anchor: when anchorCount < k, this
                    // boundary is replaced by the next one and k drops by one. Otherwise, if the
                    // position is still short of footnoteTextLength - 1, the boundary is stretched
                    // to that value. In both cases the index does not advance on this line.
                    if (this.rowIndex >= this.contextReader.offsets[this.leftPageIndex + 1]) {
                        if (this.leftPageIndex == this.anchorCount - 1) {
                            if (this.anchorCount < k) {
                                this.contextReader.offsets[this.leftPageIndex + 1] = this.contextReader.offsets[this.leftPageIndex + 2];
                                --k;
                                continue;
                            }

                            if (this.rowIndex < this.settings.footnoteTextLength - 1) {
                                this.contextReader.offsets[this.leftPageIndex + 1] = this.settings.footnoteTextLength - 1;
                                continue;
                            }
                        }

                        if (hj < this.defaultFont) {
                            limit = this.cpConverter.allocate(this.contextReader.stamps[this.leftPageIndex], true);
                            Paragraph j = WpTextUtils.createHeaderParagraphWithAttrs(this.document, hj, this.defaultFont, limit);
                            this.position.putValue(104, this.leftPageIndex, j);
                            hj = this.defaultFont;
                        }

                        ++this.leftPageIndex;
                    }

                    // Stop once every anchor or every usable boundary has been passed.
                    if (this.leftPageIndex == this.anchorCount || this.leftPageIndex == k) {
                        break;
                    }
                }
            }
        }

        if (this.hasEndOffsets && this.pendingB.size() > 0) {
            this.colIndex = 0;
            this.bitStateD = 4611686018427387904L;
            int hj = this.defaultFont;
            k = this.contextReader.indexes2.length - 2;
            k1 = this.pendingB.size();
            for (int j1 = 0; j1 < k1; j1++) {
                this.currentLine = this.pendingB.get(j1);
                this.colIndex += this.currentLine.runLength;
                if (this.currentLine.runs.size() != 0) {
                    this.bitStateD = this.commitCursor(this.bitStateD, 4, true);
                    // Same boundary handling as the first pass, using colCount2, indexes2 and
                    // endnoteTextLength.
                    if (this.colIndex >= this.contextReader.indexes2[this.colCursor + 1]) {
                        if (this.colCursor == this.colCount2 - 1) {
                            if (this.colCount2 < k) {
                                this.contextReader.indexes2[this.colCursor + 1] = this.contextReader.indexes2[this.colCursor + 2];
                                --k;
                                continue;
                            }

                            if (this.colIndex < this.settings.endnoteTextLength - 1) {
                                this.contextReader.indexes2[this.colCursor + 1] = this.settings.endnoteTextLength - 1;
                                continue;
                            }
                        }

                        if (hj < this.defaultFont) {
                            limit = this.cpConverter.allocate(this.contextReader.stampsF[this.colCursor], true);
                            Paragraph j = WpTextUtils.createFooterParagraphWithAttrs(this.document, hj, this.defaultFont, limit);
                            this.position.putValue(105, this.colCursor, j);
                            hj = this.defaultFont;
                        }

                        ++this.colCursor;
                    }

                    if (this.colCursor == this.colCount2 || this.colCursor == k) {
                        break;
                    }
                }
            }
        }
    }

    // Each block holds three entry lists per kind; every list fills one record slot.
    private void emitBorderRecords() {
        // bookmarkIndices is only checked for null; both arrays must be present for anything to be
        // written.
        if (this.bookmarkIndices != null && this.blockStyleArray != null) {
            int hj = this.defaultFont;
            this.bitStateA = 1152921504606846976L;
            this.bitStateB = 2305843009213693952L;
            // Record 102 paragraphs are based on style id 31 and record 103 paragraphs on style id
            // 32.
            SimpleAttributeSet attr = new SimpleAttributeSet();
            this.alignModel.setBasedStyle(attr, this.alignModel.getStyleIndexByID(31));
            SimpleAttributeSet attr1 = new SimpleAttributeSet();
            this.alignModel.setBasedStyle(attr1, this.alignModel.getStyleIndexByID(32));
            // t numbers slots as 3 * block + list; for example, block 2's third list goes to slot
            // 8. A null block still advances t by 3, so later blocks keep their slots.
            int t = 0;

            int i;
            // Only block 0 gets a style slot for a missing list; a missing list in a later block
            // leaves its slot unset.
            for(i = 0; i < this.blockStyleArray.length; ++i) {
                if (this.blockStyleArray[i] != null) {
                    if (this.blockStyleArray[i].kernEntries != null) {
                        for(int e = 0; e < this.blockStyleArray[i].kernEntries.size(); ++e) {
                            this.currentLine = this.blockStyleArray[i].kernEntries.elementAt(e);
                            // All entries of a list are committed before computeOffsetInBlock,
                            // which takes the state they produced. bitStateA carries on across
                            // lists and blocks.
                            this.bitStateA = this.commitCursor(this.bitStateA, 2, true);
                        }

                        this.bitStateA = this.computeOffsetInBlock(this.bitStateA, 2, true, attr);
                        Paragraph j = WpTextUtils.createHeaderParagraph(this.document, hj, this.defaultFont);
                        this.position.putValue(102, t, j);
                        hj = this.defaultFont;
                    } else if (i == 0) {
                        hj = this.addStyleSlot(hj, t, attr, 102);
                    }

                    ++t;
                    if (this.blockStyleArray[i].glyphEntries != null) {
                        for(int e = 0; e < this.blockStyleArray[i].glyphEntries.size(); ++e) {
                            this.currentLine = this.blockStyleArray[i].glyphEntries.elementAt(e);
                            this.bitStateA = this.commitCursor(this.bitStateA, 2, true);
                        }

                        this.bitStateA = this.computeOffsetInBlock(this.bitStateA, 2, true, attr);
                        Paragraph j = WpTextUtils.createHeaderParagraph(this.document, hj, this.defaultFont);
                        this.position.putValue(102, t, j);
                        hj = this.defaultFont;
                    } else if (i == 0) {
                        hj = this.addStyleSlot(hj, t, attr, 102);
                    }

                    ++t;
                    if (this.blockStyleArray[i].fontEntries != null) {
                        for(int e = 0; e < this.blockStyleArray[i].fontEntries.size(); ++e) {
                            this.currentLine = this.blockStyleArray[i].fontEntries.elementAt(e);
                            this.bitStateA = this.commitCursor(this.bitStateA, 2, true);
                        }

                        this.bitStateA = this.computeOffsetInBlock(this.bitStateA, 2, true, attr);
                        Paragraph j = WpTextUtils.createHeaderParagraph(this.document, hj, this.defaultFont);
                        this.position.putValue(102, t, j);
                        hj = this.defaultFont;
                    } else if (i == 0) {
                        hj = this.addStyleSlot(hj, t, attr, 102);
                    }

                    ++t;
                } else if (i == 0) {
                    hj = this.addStyleSlot(hj, t, attr, 102);
                    ++t;
                    hj = this.addStyleSlot(hj, t, attr, 102);
                    ++t;
                    hj = this.addStyleSlot(hj, t, attr, 102);
                    ++t;
                } else {
                    t += 3;
                }
            }

            // Record 103 restarts at slot 0, so block i uses slots 3 * i to 3 * i + 2 in both
            // records.
            t = 0;

            for(i = 0; i < this.blockStyleArray.length; ++i) {
                if (this.blockStyleArray[i] != null) {
                    if (this.blockStyleArray[i].extraEntries != null) {
                        for(int e = 0; e < this.blockStyleArray[i].extraEntries.size(); ++e) {
                            this.currentLine = this.blockStyleArray[i].extraEntries.elementAt(e);
                            this.bitStateB = this.commitCursor(this.bitStateB, 2, true);
                        }

                        this.bitStateB = this.computeOffsetInBlock(this.bitStateB, 2, true, attr1);
                        Paragraph j = WpTextUtils.createFooterParagraph(this.document, hj, this.defaultFont);
                        this.position.putValue(103, t, j);
                        hj = this.defaultFont;
                    } else if (i == 0) {
                        hj = this.addStyleSlot(hj, t, attr1, 103);
                    }

                    ++t;
                    if (this.blockStyleArray[i].hintEntries != null) {
                        for(int e = 0; e < this.blockStyleArray[i].hintEntries.size(); ++e) {
                            this.currentLine = this.blockStyleArray[i].hintEntries.elementAt(e);
                            this.bitStateB = this.commitCursor(this.bitStateB, 2, true);
                        }

                        this.bitStateB = this.computeOffsetInBlock(this.bitStateB, 2, true, attr1);
                        Paragraph j = WpTextUtils.createFooterParagraph(this.document, hj, this.defaultFont);
                        this.position.putValue(103, t, j);
                        hj = this.defaultFont;
                    } else if (i == 0) {
                        hj = this.addStyleSlot(hj, t, attr1, 103);
                    }

                    ++t;
                    if (this.blockStyleArray[i].styleEntries != null) {
                        for(int e = 0; e < this.blockStyleArray[i].styleEntries.size(); ++e) {
                            this.currentLine = this.blockStyleArray[i].styleEntries.elementAt(e);
                            this.bitStateB = this.commitCursor(this.bitStateB, 2, true);
                        }

                        this.bitStateB = this.computeOffsetInBlock(this.bitStateB, 2, true, attr1);
                        Paragraph j = WpTextUtils.createFooterParagraph(this.document, hj, this.defaultFont);
                        this.position.putValue(103, t, j);
                        hj = this.defaultFont;
                    } else if (i == 0) {
                        hj = this.addStyleSlot(hj, t, attr1, 103);
                    }

                    ++t;
                } else if (i == 0) {
                    hj = this.addStyleSlot(hj, t, attr1, 103);
                    ++t;
                    hj = this.addStyleSlot(hj, t, attr1, 103);
                    ++t;
                    hj = this.addStyleSlot(hj, t, attr1, 103);
                    ++t;
                } else {
                    t += 3;
                }
            }
        }
    }

    /**
     * lineBuilder stays inactive while the list table is read and applied; if either step throws,
     * it is not switched back on.
     */
    private void loadStyles() {
        this.lineBuilder.active = false;
        IntArrayList intList = this.readStyleTable();
        this.applyStyleTable(intList);
        this.lineBuilder.active = true;
    }

    // Reads the list definitions and their levels; returns the ids of the definitions read.
    private IntArrayList readStyleTable() {
        // Layout at listTableOffset: a short count, then 28 bytes per definition. These are an int
        // id, an int template code, nine short level style indices, a flag byte and one skipped
        // byte. Level paragraphs are read only after every definition header.
        if (this.settings.listTableSize > 0) {
            this.formatB.seek(this.settings.listTableOffset);
            short count = this.formatB.readShort();
            // count is a signed short; a negative value throws when the arrays are allocated.
            short[][] levelStyles = new short[count][9];
            IntArrayList ids = new IntArrayList(count);
            int[] levelCounts = new int[count];
            for (int i = 0; i < count; i++) {
                ListDefinition definition = new ListDefinition();
                int id = this.formatB.readInt();
                ids.add(id);
                definition.setId(id);
                definition.setTemplateCode(this.formatB.readInt());
                for (int level = 0; level < 9; level++) {
                    levelStyles[i][level] = this.formatB.readShort();
                }
                byte flags = this.formatB.readByte();
                // Flag bits: bit 0 marks a single level, bit 1 marks restart, and the higher bits
                // form the kind, which is forced to 4 for single-level lists. A single-level list
                // owns one level paragraph, any other list nine.
                boolean singleLevel = (flags & 1) == 1;
                definition.setSingleLevel(singleLevel);
                levelCounts[i] = singleLevel ? 1 : 9;
                definition.setRestart((flags & 2) != 0);
                byte kind = (byte) (flags >> 2);
                if (singleLevel) {
                    kind = 4;
                }
                definition.setKind(kind);
                this.formatB.skip(1);
                // Definition i is stored in record 52 and its level n in record 53 + n, both at
                // index i.
                this.anchor.putValue(52, i, definition);
            }
            for (int i = 0; i < count; i++) {
                int levels = levelCounts[i];
                for (int level = 0; level < levels; level++) {
                    try {
                        TextStyle style = this.readParagraph(levels, false, (byte) level);
                        // 4095 marks a level without its own style
                        if (levelStyles[i][level] != 4095) {
                            style.setStyleIndex(levelStyles[i][level]);
                        }
                        this.anchor.putValue(level + 53, i, style);
                    } catch (Exception e) {
                        ShapeUtil.logException(e);
                        for (int n = 0; n < levels; n++) {
                            this.anchor.putValue(n + 53, i, new TextStyle());
                        }
                        break;
                    }
                }
            }
            // ids are in stream order; without a list table the result is an empty list.
            return ids;
        }
        return new IntArrayList(0);
    }

    /**
     * For each stored list definition, dynamic level styles take their path from cellTexts at the
     * index parsed from getPathIndex. An index outside cellTexts, or no cellTexts at all, makes
     * the style static and ungrouped. A null entry gives an empty path.
     */
    private void resolveStringValues() {
        int recordCount = this.anchor.countRecords(52);
        for (int i = 0; i < recordCount; i++) {
            for (int j = 0; j < 9; j++) {
                TextStyle style = (TextStyle) this.anchor.getValue(j + 53, i);
                if (style != null && style.isDynamic()) {
                    try {
                        int index = Integer.parseInt(style.getPathIndex());
                        if (this.cellTexts == null || index < 0 || index >= this.cellTexts.length) {
                            style.setDynamic(false);
                            style.setGrouped(false);
                        } else {
                            if (this.cellTexts[index] == null) {
                                style.setPath("");
                            } else {
                                style.setPath(this.cellTexts[index]);
                            }
                        }
                    } catch (Exception e) {
                        ShapeUtil.logException(e);
                    }
                }
            }
        }
    }

    private void clearPending() {
    }
}
