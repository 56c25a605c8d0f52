/*
 * Splits a document selection, given as begin/end offset pairs, into an ordered list of table
 * pieces and content pieces. The constructor takes one of three paths. In cellwise mode each pair
 * goes through addRange. When every pair lines up with whole cells of one table, all pairs become
 * a single TableSelection. Otherwise only the first pair goes through addRange. addRange uses
 * classifyRange to find whether a range starts or ends inside a table, cuts it at table borders,
 * and appends ContentSelection and TableSelection pieces in document order for size and
 * getSelection to read.
 */
package app.wp.control;

import app.table.model.ElementContainer;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.doors.CellRange;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementTreeUtil;

import java.util.ArrayList;

public final class SelectionSet {
    /**
     * Holds begin/end pairs: each even index is a range start and the next odd index is that
     * range's end, so the constructor reads offsets[i + 1] for every even i.
     */
    private long[] offsets;
    /**
     * When true, cell-covering ranges become one ContentSelection per non-empty cell instead of
     * one TableSelection.
     */
    private boolean cellwise;
    /**
     * Pieces in the order they were added; addSelection drops nulls, so no entry is null.
     */
    private ArrayList<Selection2> selections;

    @Deprecated
    private short mode;

    /**
     * Needs at least one pair in offsets; the last branch reads only offsets[0] and offsets[1], so
     * further pairs are ignored there.
     */
    public SelectionSet(long[] offsets, short mode, boolean cellwise, Document2 document) {
        this.offsets = offsets;
        this.mode = mode;
        this.cellwise = cellwise;
        selections = new ArrayList<>();
        if (cellwise) {
            for (int i = 0; i < offsets.length; i += 2) {
                long offset = offsets[i];
                addRange(offset, offsets[i + 1] - offset, document);
            }
        } else if (!cellwise && alignsWithCells(offsets, document)) {
            ArrayList<CellRange> holdings = new ArrayList<CellRange>();
            TableModel table = TableUtils.findTableForRange(document, offsets);
            for (int i = 0; i < offsets.length; i += 2) {
                long begin = offsets[i];
                long end = offsets[i + 1];
                ElementContainer startCell = table.getCell(begin, document);
                ElementContainer endCell = table.getCell(end, document);

                ElementContainer cell = startCell;
                // Visits cells from startCell through getNextCell and stops on reaching endCell,
                // without visiting endCell in the loop body.
                do {
                    if (!cell.isEmpty() && !cell.isEmpty()) {
                        holdings.add(cell.getRange());
                    }
                    cell = cell.getNextCell();
                } while (cell != endCell);
            }
            // One TableSelection spans from the first start to the last end, and its constructor
            // merges every collected cell range into one union.
            addSelection(new TableSelection(document, table, holdings, offsets[0], offsets[offsets.length - 1]));
        } else {
            long offset = offsets[0];
            addRange(offset, offsets[1] - offset, document);
        }
    }

    /**
     * Returns a pattern code: 0 when neither end is in a table or the range has no common
     * paragraph, 1 for start and end in the same table, 2 for two different tables, 3 for starting
     * in a table and ending outside, 4 for starting outside and ending in a table.
     */
    private int classifyRange(Document2 document, long offset, long length) {
        long end = offset + length;
        int pattern = 0;

        Paragraph paragraph = ElementTreeUtil.commonElementOfRange(document, offset, length);
        if (paragraph == null) {
            return 0;
        }
        TableModel start = tableAt(document, paragraph, offset);
        // Probes end - 1, the last selected character: for offset 10 and length 5 it looks at 14,
        // because 15 may already lie past a table that ends there.
        TableModel finish = tableAt(document, paragraph, end - 1);
        // A range that begins exactly at a table start and ends in another table counts as that
        // one table when it also ends at its end; otherwise the start table is dropped.
        if (start != null && finish != start && start.getStartOffset() == offset) {
            if (start.getEndOffset() != end) {
                // onnan alkan de nem oda ven
                start = null;
            } else {
                finish = start;
            }
        }
        // A different finish table ending exactly at end, or one starting exactly at end, is
        // dropped so that end is not counted as inside a table.
        if (finish != null && finish != start && finish.getEndOffset() == end) {
            finish = null;
        }
        if (finish != null && finish.getStartOffset() == end) {
            finish = null;
        }

        if (start != null) {
            if (finish == start) {
                pattern = 1;   // tabcell -- tabcell
            } else if (finish != null) {
                pattern = 2;   // tabcell  content tabcell
            } else {
                pattern = 3;   // tabcell  content
            }
        } else if (finish != null) {
            pattern = 4;   // content  tabcell
        } // else 0 // all content

        return pattern;
    }

    /**
     * Takes the paragraph's child at offset and asks TableUtils for the table owning it.
     */
    private TableModel tableAt(Document2 document, Paragraph paragraph, long offset) {
        return TableUtils.getTableOfParagraph(paragraph.getChild(document, offset), document);
    }

    /**
     * Appends the pieces of one range in document order; pattern 2 appends all three of its pieces
     * itself and returns before the final addSelection.
     */
    private void addRange(long offset, long length, Document2 document) {
        // A caret of length 0 is always one ContentSelection, with no table checks.
        if (length == 0) {   // empty range
            addSelection(new ContentSelection(document, offset, length));
            return;
        }

        Selection2 selection = null;

        // In a document without tables no classification is needed.
        if (!TableUtils.hasTables(document)) {
            selection = new ContentSelection(document, offset, length);
        } else {


            int pattern = classifyRange(document, offset, length);
            long end = offset + length;

            ArrayList<CellRange> holdings = new ArrayList<CellRange>();
            Paragraph paragraph = ElementTreeUtil.commonElementOfRange(document, offset, length);

            if (pattern == 0) {  // all content
                selection = new ContentSelection(document, offset, length);

            } else if (pattern == 1) {   // tabcell ---- tabcell

                TableModel table = tableAt(document, paragraph, offset);
                holdings.clear();
                ElementContainer startCell = table.getCell(offset, document);
                ElementContainer endCell;
                // When end reaches the table end, end itself lies outside the table, so the cell
                // is looked up at end - 1; for a table 100 to 200 and end 200 the lookup is at
                // 199.
                if (end >= table.getEndOffset()) {
                    endCell = table.getCell(end - 1, document);
                } else {
                    endCell = table.getCell(end, document);
                }
                ElementContainer cell = startCell;
                do {
                    if (!cell.isEmpty() && !cell.isEmpty()) {
                        // In cellwise mode each visited cell becomes its own ContentSelection
                        // running from the cell's start to its end.
                        if (cellwise) {
                            long cellStart = cell.getStartOffset();
                            addSelection(new ContentSelection(document, cellStart, cell.getEndOffset() - cellStart));
                        } else {
                            holdings.add(cell.getRange());
                        }
                    }
                    cell = cell.getNextCell();
                } while (cell != endCell);
                if (cellwise) {
                    // The null is skipped by addSelection.
                    selection = null;   // items already added in the loop
                } else {
                    selection = new TableSelection(document, table, holdings, offset, end);
                }

            } else if (pattern == 4) {   // content ---- tabcell

                // The table is looked up at end and the content before it is added first: for
                // offset 50, table start 80 and end 120 this gives ContentSelection 50 length 30,
                // then TableSelection 80 to 120.
                TableModel table = tableAt(document, paragraph, end);
                long finish = table.getStartOffset();
                addSelection(new ContentSelection(document, offset, finish - offset));
                holdings.clear();
                ElementContainer startCell = table.getCell(finish, document);
                ElementContainer endCell;
                if (end >= table.getEndOffset()) {
                    endCell = table.getCell(end - 1, document);
                } else {
                    endCell = table.getCell(end, document);
                }
                ElementContainer cell = startCell;
                do {
                    if (!cell.isEmpty() && !cell.isEmpty()) {
                        holdings.add(cell.getRange());
                    }
                    cell = cell.getNextCell();
                } while (cell != endCell);
                selection = new TableSelection(document, table, holdings, finish, end);

            } else if (pattern == 3) {   // tabcell ---- content

                // The table part ends at the table end and the rest becomes content: offset 100,
                // table end 150 and end 170 give TableSelection 100 to 150, then ContentSelection
                // 150 length 20.
                TableModel table = tableAt(document, paragraph, offset);
                long finish = table.getEndOffset();
                holdings.clear();
                ElementContainer startCell = table.getCell(offset, document);
                ElementContainer endCell = table.getCell(finish - 1, document);
                ElementContainer cell = startCell;
                do {
                    if (!cell.isEmpty() && !cell.isEmpty()) {
                        holdings.add(cell.getRange());
                    }
                    cell = cell.getNextCell();
                } while (cell != endCell);
                addSelection(new TableSelection(document, table, holdings, offset, finish));
                selection = new ContentSelection(document, finish, end - finish);

            } else if (pattern == 2) {

                // Produces three pieces: the first table from offset to its end, the content
                // between the tables, and the second table from its start to end.
                TableModel first = tableAt(document, paragraph, offset);
                TableModel second = tableAt(document, paragraph, end);
                long firstOffset = first.getEndOffset();
                long secondOffset = second.getStartOffset();
                holdings.clear();
                ElementContainer startCell = first.getCell(offset, document);
                ElementContainer endCell = first.getCell(firstOffset - 1, document);
                ElementContainer cell = startCell;
                do {
                    if (!cell.isEmpty() && !cell.isEmpty()) {
                        holdings.add(cell.getRange());
                    }
                    cell = cell.getNextCell();
                } while (cell != endCell);
                addSelection(new TableSelection(document, first, holdings, offset, firstOffset));
                addSelection(new ContentSelection(document, firstOffset, secondOffset - firstOffset));
                holdings.clear();
                startCell = second.getCell(secondOffset, document);
                if (end >= second.getEndOffset()) {
                    endCell = second.getCell(end - 1, document);
                } else {
                    endCell = second.getCell(end, document);
                }
                cell = startCell;
                do {
                    if (!cell.isEmpty() && !cell.isEmpty()) {
                        holdings.add(cell.getRange());
                    }
                    cell = cell.getNextCell();
                } while (cell != endCell);
                addSelection(new TableSelection(document, second, holdings, secondOffset, end));

                return;
            } else {
                // Any other pattern code falls back to one ContentSelection.
                selection = new ContentSelection(document, offset, length);
            }
        }
        addSelection(selection);
    }

    /**
     * Ignores null, so callers may pass a selection they have not built.
     */
    private void addSelection(Selection2 selection) {
        if (selection != null) {
            selections.add(selection);
        }
    }

    /**
     * True when the table found at the last end holds every pair and each pair starts at a cell
     * start and ends at a cell end; a range covering exactly the whole table returns true at once.
     */
    private boolean alignsWithCells(long[] offsets, Document2 document) {
        int rangeCount = offsets.length;
        long start = offsets[0];
        long finish = offsets[offsets.length - 1];
        // For a non-empty span, finish - 1 is probed because finish may sit just past the table;
        // when start equals finish, start itself is probed.
        TableModel table = TableUtils.getTableContaining(start < finish ? finish - 1 : start, document);
        if (table == null) {
            return false;
        }
        if (table.getStartOffset() == start
                && table.getEndOffset() == finish) {
            return true;
        }

        for (int i = 0; i < rangeCount; i += 2) {
            long startOffset = offsets[i];
            long endOffset = offsets[i + 1];
            if (table.getStartOffset() > startOffset
                    || endOffset > table.getEndOffset()) {
                return false;
            }
            ElementContainer startCell = table.getCell(startOffset, document);
            // The end cell is looked up at the last covered offset, the same rule as above.
            ElementContainer endCell = table.getCell(endOffset > startOffset
                    ? endOffset - 1 : startOffset, document);
            if (startCell.getStartOffset() != startOffset
                    || endCell.getEndOffset() != endOffset) {
                return false;
            }
        }
        return true;
    }

    public int size() {
        return selections.size();
    }

    /**
     * Returns null when i is at or past the size; a negative i reaches ArrayList.get, which throws
     * IndexOutOfBoundsException.
     */
    public Selection2 getSelection(int i) {
        if (i < selections.size()) {
            return selections.get(i);
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return selections.toString();
    }

    /**
     * Member-less type shared by both kinds of piece so they can sit in one list.
     */
    public interface Selection2 {
    }

    public static class TableSelection implements Selection2 {
        private Document2 document;
        private TableModel table;
        private CellRange[] cells;
        private long start;
        private long end;

        /**
         * Copies holdings into an array and folds it with CellRange.union into one range, so cells
         * always ends up with exactly one element; holdings must hold at least one range, since
         * cells[0] is read.
         */
        private TableSelection(Document2 document, TableModel table, ArrayList<CellRange> holdings, long start, long end) {
            this.document = document;
            this.table = table;
            cells = new CellRange[holdings.size()];
            cells = holdings.toArray(cells);
            CellRange union = cells[0];
            for (int i = 1; i < cells.length; i++) {
                union = union.union(cells[i]);
            }
            cells = new CellRange[]{union};
            this.start = start;
            this.end = end;
        }

        public TableModel getTable() {
            return table;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }

        public CellRange[] getCells() {
            return cells;
        }

        @Override
        public String toString() {
            // Joins the cell ranges with two spaces.
            String s = cells[0].toString();
            for (int i = 1; i < cells.length; i++) {
                s += "  " + cells[i];
            }
            return "FTSelection " + s + " start " + start + " end " + end + "\n";
        }
    }

    public static class ContentSelection implements Selection2 {
        private long offset;
        private long length;
        private Document2 document;
        private TableModel table;

        /**
         * Records the table containing the end offset of the range's common element; table stays
         * null when that element is null or TableUtils finds no table there.
         */
        private ContentSelection(Document2 document, long offset, long length) {
            this.offset = offset;
            this.length = length;
            this.document = document;
            ComposeElement paragraph = (ComposeElement) ElementTreeUtil.commonElementOfRange(document, offset, length);
            if (paragraph != null) {
                table = TableUtils.getTableContaining(paragraph.getEndOffset(document), document);
            }
        }

        public long getLength() {
            return length;
        }

        public long getOffset() {
            return offset;
        }

        public boolean hasTable() {
            return table != null;
        }

        public TableModel getTable() {
            return table;
        }

        @Override
        public String toString() {
            return "ContentSelection inFT :" + (table != null) + " offset :" + offset + " length :" + length + '\n';
        }
    }
}
