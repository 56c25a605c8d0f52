/*
 * Records positions in a document's text under integer ids and keeps them in step as text is
 * inserted, deleted or moved, storing everything in column 68 of the host's aux sheet through
 * FloatView. Rows from 2 on hold offsets twenty to a row in ascending order, so the flat index
 * (row - 2) * 20 + slot pairs each offset with ids[index] in row 0; idIndex caches id-to-index
 * lookups and each method that moves an id updates it. The sign of an id sets its side: at an
 * insertion point negative ids stay put and positive ones move past the new text, and among equal
 * offsets negatives are kept first. The public mutators setOffsetId, clearId, shiftRange,
 * insertOffsetById and removeId record an undo edit with the host unless undoSuppressed is set,
 * and those edits replay through the host's getPM() with setEnabled(true) around them so replays
 * record nothing. adjustLayout separately updates the run arrays of aux types 1 and 2 around word
 * bounds.
 */
package emo.wp.model;

import emo.doc.model.Document2;
import emo.doc.model.PageModelInterface;
import emo.doc.model.Paragraph;
import emo.doc.model.UniteableEdit;
import emo.commonkit.i18n.BreakIterator;
import emo.format.tables.AttrTables;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.TextRangeElement;
import emo.simpletext.model.edit.AbstractEdit;
import emo.simpletext.section.SectionAttrHelper;
import emo.system.ErrorLog;
import emo.wp.funcs.spgm.EngSpGmChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Keeps ids bound to text offsets in column 68 of the aux sheet: row 0 holds the ids,
 * row 1 the highest id issued, and the rows from 2 on the offsets, 20 to a row.
 */
public class OffsetTable implements PageModelInterface {
    /**
     * Shared registry keyed by the identity hash of a document's system sheet, so getInstance
     * returns one table per sheet; clear removes one entry and clearAll empties it.
     */
    private static Hashtable<Integer, OffsetTable> instances = new Hashtable<>();
    /**
     * Template for a fresh offset row: each of the 20 slots is -1, which marks a slot as empty;
     * callers clone it before writing so the template stays unchanged.
     */
    private static final long[] emptyRow = new long[]{-1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L,
            -1L, -1L, -1L, -1L, -1L, -1L, -1L, -1L};
    /**
     * When false, setOffsetId, clearId, shiftRange and removeId return without touching the table;
     * set through setEnabledFlag, setVisible and setActive.
     */
    public boolean enabled = true;
    /**
     * Cache from id to flat index in the ids row; filled lazily by getOffsetOfId, kept current by
     * the methods that move ids, and wiped by resetIndex when the host changes.
     */
    private IntHashtable2 idIndex = new IntHashtable2();
    /**
     * When true, mutators skip firing undo edits; setEnabled(true) sets it, which is how the edit
     * classes replay without recording new edits.
     */
    public boolean undoSuppressed = false;
    private Document2 host;

    /**
     * Constructing registers the table under the document's system sheet, replacing any earlier
     * table for that sheet, then rebuilds the id state from the sheet.
     */
    public OffsetTable(Document2 document) {
        this.host = document;
        instances.put(System.identityHashCode(document.getSysSheet()), this);
        this.resetIndex();
    }

    /**
     * Starts a table from nothing: row rowIndex gets the offset in slot 0, the ids row gets 1 or
     * -1 at index 0 with zeros after it, and row 1 of column 68 records 1 as the highest id. The
     * only caller passes column 68 and row 2.
     */
    private int writeValue(int column, int rowIndex, long offset, boolean positive) {
        DoorsRecord auxSheet = this.host.getAuxSheet();
        long[] row = (long[]) emptyRow.clone();
        row[0] = offset;
        FloatView.setValueAt(this.host, offset, auxSheet, column, rowIndex, row);
        int[] ids = new int[20];
        ids[0] = positive ? 1 : -1;
        FloatView.setValueAt(this.host, offset, auxSheet, column, 0, ids);
        // Row 1 keeps the highest id as a positive number, whatever the sign of the id issued.
        FloatView.setValue(this.host, auxSheet, 68, 1, new Integer(Math.abs(ids[0])));
        return ids[0];
    }

    /**
     * Returns the lowest slot in the row whose offset is at or after offset, or -1 when the row's
     * last filled offset is below it. Scanning backward, the first filled slot decides whether the
     * row can hold a match at all; found then follows the matches down until an offset below the
     * target ends them. Example: row 3, 7, 9 then empties with offset 8 gives slot 2; with offset
     * 10 it gives -1.
     */
    private int findSlotBefore(long[] row, long offset) {
        int found = -1;

        for (int slot = row.length - 1; slot >= 0; --slot) {
            if (row[slot] >= 0L) {
                if (found == -1 && row[slot] < offset) {
                    return -1;
                }

                if (row[slot] >= offset) {
                    found = slot;
                }

                if (found != -1 && row[slot] < offset) {
                    return found;
                }
            }
        }

        return found;
    }

    /**
     * Picks the slot where a new offset goes so the row stays sorted, or -1 when it belongs in a
     * later row. With afterEqual the slot is the first offset greater than the target, so the new
     * entry follows equal ones; without it an equal offset is taken first, so it goes ahead of
     * them. Example: row 3, 5, 5, 8 with offset 5 gives slot 3 when afterEqual and slot 1
     * otherwise.
     */
    private int findSlotAt(long[] row, long offset, boolean afterEqual) {
        long lastOffset = -1L;

        int slot;
        for (slot = row.length - 1; slot >= 0; --slot) {
            if (row[slot] >= 0L) {
                lastOffset = row[slot];
                break;
            }
        }

        // An empty row has last offset -1, so any non-negative offset leaves it. An offset equal
        // to the row's last one passes, but with afterEqual no slot exceeds it, so the scan below
        // falls through to -1 and the caller tries the next row.
        if (offset > lastOffset) {
            return -1;
        } else {
            for (slot = 0; slot < row.length; ++slot) {
                if (row[slot] > offset) {
                    return slot;
                }

                if (!afterEqual && row[slot] == offset) {
                    return slot;
                }
            }

            return -1;
        }
    }

    /**
     * Static lookup that reads the sheet without the idIndex cache: walks the ids row until the id
     * or the first 0, which ends the used part, and reads the offset at the same flat index. Id 0,
     * a missing ids row and an id not found give -1.
     */
    public static long getOffsetById(int id, DoorsRecord auxSheet) {
        if (id == 0) {
            return -1L;
        } else {
            int index = 0;
            int[] ids = (int[]) FloatView.getValue(auxSheet, 68, 0);
            if (ids == null) {
                return -1L;
            } else {
                while (index < ids.length) {
                    if (ids[index] == id) {
                        // Index 25, for example, maps to row 3, slot 5.
                        long[] row = (long[]) FloatView.getValue(auxSheet, 68, index / 20 + 2);
                        return row[index % 20];
                    }

                    if (ids[index] == 0) {
                        break;
                    }

                    ++index;
                }

                return -1L;
            }
        }
    }

    /**
     * A found table is rebound to the given document, which rebuilds its cache only if the
     * document object changed.
     */
    public static OffsetTable getInstance(Document2 document) {
        int key = System.identityHashCode(document.getSysSheet());
        OffsetTable table = instances.get(key);
        if (table == null) {
            table = new OffsetTable(document);
        } else {
            table.setHost(document);
        }

        return table;
    }

    /**
     * Moves stored offsets for an edit at offset, starting at the given row and slot and going on
     * row by row until no row follows. Within each row only filled slots up to areaEnd, which
     * ElementFactory.fillLowBits derives from offset, are touched. Returns a map from id to old
     * offset for entries a deletion collapsed, or null when none collapsed or delta is not
     * negative.
     */
    private Hashtable<Integer, Long> shiftOffsets(int column, int rowIndex, int slot, long offset, long delta) {
        DoorsRecord auxSheet = this.host.getAuxSheet();
        long areaEnd = ElementFactory.fillLowBits(offset);
        long[] row = (long[]) FloatView.getValue(auxSheet, column, rowIndex);
        int[] ids = (int[]) FloatView.getValue(auxSheet, column, 0);
        int startIndex = this.computeIndex(rowIndex, slot);
        // Negatives must come first among entries at the insertion offset: the loop below leaves
        // those in place and moves the others to offset + delta, so a positive ahead of a negative
        // would leave the row out of order.
        if (row[slot] == offset) {
            this.hasOffsetAt(offset, startIndex);
        }

        Hashtable<Integer, Long> collapsed = null;

        if (delta > 0L) {
            while (row != null) {
                for (; slot < row.length && row[slot] >= 0L && row[slot] <= areaEnd; ++slot) {
                    // At exactly offset, entries with a negative id stay before the new text and
                    // the rest move past it. Example: offset 10, delta 3: entries at 10 with ids
                    // -4 and 6 end at 10 and 13, and one at 12 ends at 15.
                    if (row[slot] >= offset && (row[slot] != offset || ids[this.computeIndex(rowIndex, slot)] >= 0)) {
                        row[slot] += delta;
                    }
                }

                FloatView.setValue(this.host, auxSheet, column, rowIndex, row);
                ++rowIndex;
                row = (long[]) FloatView.getValue(auxSheet, column, rowIndex);
                slot = 0;
            }
        } else if (delta < 0L) {
            // Deleting -delta characters from offset. Example: offset 10, delta -5 gives
            // removedEnd 15, so an entry at 12 becomes 10 with 12 kept in the map, and one at 20
            // becomes 15.
            long removedEnd = offset - delta;
            boolean anyCollapsed = false;

            while (row != null) {
                for (; slot < row.length && row[slot] >= 0L && row[slot] <= areaEnd; ++slot) {
                    if (row[slot] >= offset) {
                        if (row[slot] > removedEnd) {
                            row[slot] += delta;
                        } else {
                            // offsets inside the removed text collapse onto its start; keep the old ones for undo
                            if (!anyCollapsed) {
                                anyCollapsed = true;
                            }

                            int id = ids[this.computeIndex(rowIndex, slot)];
                            if (collapsed == null) {
                                collapsed = new Hashtable<>();
                            }

                            // Keyed by id, so RangeEdit.undo can move each entry back to its old
                            // offset with removeId.
                            collapsed.put(id, row[slot]);
                            row[slot] = offset;
                        }
                    }
                }

                FloatView.setValue(this.host, auxSheet, column, rowIndex, row);
                ++rowIndex;
                row = (long[]) FloatView.getValue(auxSheet, column, rowIndex);
                slot = 0;
            }

            // Collapsed entries now share offset with any already there, so their signs are
            // regrouped with negatives first.
            if (anyCollapsed) {
                this.hasOffsetAt(offset, startIndex);
            }
        }

        return collapsed;
    }

    /**
     * Appends an empty offset row at rowIndex and grows the ids row by 20 zeros so each slot of
     * the new row has an id place; the old ids are copied to the front. With no ids row yet it
     * starts one of 20 and clears the stored highest id in row 1.
     */
    private void allocateRow(int column, int rowIndex) {
        DoorsRecord auxSheet = this.host.getAuxSheet();
        long[] row = (long[]) emptyRow.clone();
        FloatView.setValue(this.host, auxSheet, column, rowIndex, row);
        int[] ids = (int[]) FloatView.getValue(auxSheet, column, 0);
        int[] grown;
        if (ids == null) {
            grown = new int[20];
            FloatView.setValue(this.host, auxSheet, 68, 1, null);
        } else {
            grown = new int[ids.length + 20];
            System.arraycopy(ids, 0, grown, 0, ids.length);
        }

        FloatView.setValue(this.host, auxSheet, column, 0, grown);
    }

    /**
     * Removes the offset at slot by shifting each later offset one slot back, pulling the first
     * offset of the next row into the freed last slot. It stops at the first empty slot; when the
     * next row held a single offset that row is removed, and when no next row exists the last slot
     * is set to -1. The ids are shifted by the caller.
     */
    private void compactRow(int column, int rowIndex, int slot) {
        DoorsRecord auxSheet = this.host.getAuxSheet();
        long[] row = (long[]) FloatView.getValue(auxSheet, column, rowIndex);

        while (row != null) {
            while (slot < row.length - 1) {
                row[slot] = row[slot + 1];
                if (row[slot + 1] < 0L) {
                    return;
                }

                ++slot;
            }

            ++rowIndex;
            long[] nextRow = (long[]) FloatView.getValue(auxSheet, column, rowIndex);
            if (nextRow == null) {
                row[row.length - 1] = -1L;
                return;
            }

            row[row.length - 1] = nextRow[0];
            if (nextRow[1] < 0L) {
                FloatView.setValue(this.host, auxSheet, column, rowIndex, null);
                return;
            }

            row = (long[]) FloatView.getValue(auxSheet, column, rowIndex);
            slot = 0;
        }

    }

    /**
     * Inserts offset at slot of rowIndex, carrying each displaced offset one slot on until an
     * empty slot takes it, crossing into following rows. When a needed row is missing a new row is
     * made with the carried offset in slot 0 and the ids row grows by 20; the caller rereads row 0
     * afterwards and shifts the ids itself.
     */
    private void insertOffset(int column, int rowIndex, int slot, long offset) {
        DoorsRecord auxSheet = this.host.getAuxSheet();
        long[] row = (long[]) FloatView.getValue(auxSheet, column, rowIndex);
        int[] ids = (int[]) FloatView.getValue(auxSheet, column, 0);
        if (row == null) {
            long[] newRow = (long[]) emptyRow.clone();
            newRow[0] = offset;
            FloatView.setValueAt(this.host, offset, auxSheet, column, rowIndex, newRow);
            int[] grown = new int[ids.length + 20];
            System.arraycopy(ids, 0, grown, 0, ids.length);
            FloatView.setValueAt(this.host, offset, auxSheet, column, 0, grown);
        } else {
            // The carry goes no further than the last index FloatView reports for the column.
            int lastIndex = FloatView.getLastIndex(auxSheet, column);

            while (rowIndex <= lastIndex) {
                long[] current = (long[]) FloatView.getValue(auxSheet, column, rowIndex);
                if (current == null) {
                    long[] newRow = (long[]) emptyRow.clone();
                    newRow[0] = offset;
                    FloatView.setValueAt(this.host, offset, auxSheet, column, rowIndex, newRow);
                    int[] grown = new int[ids.length + 20];
                    System.arraycopy(ids, 0, grown, 0, ids.length);
                    FloatView.setValueAt(this.host, offset, auxSheet, column, 0, grown);
                    return;
                }

                // shift the rest of the row on by one, carrying the last value into the next row
                while (slot < current.length) {
                    if (current[slot] < 0L) {
                        current[slot] = offset;
                        FloatView.setValue(this.host, auxSheet, column, rowIndex, current);
                        return;
                    }

                    // Example: row 4, 9, 12, -1 with offset 7 at slot 1 becomes 4, 7, 9, 12.
                    long displaced = current[slot];
                    current[slot++] = offset;
                    offset = displaced;
                }

                FloatView.setValue(this.host, auxSheet, column, rowIndex, current);
                ++rowIndex;
                slot = 0;
            }

        }
    }

    /**
     * Moves the entry for id from row[slot], flat index index, to a new offset while keeping
     * offsets sorted, sliding the entries it passes one slot toward its old place and moving their
     * ids with them in the given ids array and in idIndex. Rows are crossed by handing single
     * values between the last slot of one row and the first slot of the next. Nothing happens when
     * the entry already sits at offset.
     */
    private void moveEntry(int id, long offset, int column, int rowIndex, int slot, int[] ids, int index) {
        DoorsRecord auxSheet = this.host.getAuxSheet();
        long[] row = (long[]) FloatView.getValue(auxSheet, column, rowIndex);
        if (row[slot] == offset) {
            return;
        }

        long current = row[slot];
        if (current < offset) {
            // moving forward: pull the following entries back until the new offset fits
            while (row != null) {
                // next - 1 is the vacant slot; each filled offset smaller than the target slides
                // into it. Example: row 2, 5, 8, 11 moving slot 0 to offset 9 gives 5, 8, 9, 11.
                int next = slot + 1;
                while (true) {
                    if (next < row.length) {
                        if (row[next] < offset && row[next] >= 0L) {
                            row[next - 1] = row[next];
                            ids[index] = ids[index + 1];
                            this.idIndex.put(ids[index], Integer.valueOf(index));
                            next++;
                            index++;
                            continue;
                        }

                        row[next - 1] = offset;
                        ids[index] = id;
                        this.idIndex.put(id, Integer.valueOf(index));
                        FloatView.setValue(this.host, auxSheet, column, rowIndex, row);
                        return;
                    }

                    rowIndex++;
                    long[] nextRow = (long[]) FloatView.getValue(auxSheet, column, rowIndex);
                    // The next row's first offset is pulled into this row's last slot only while
                    // it is filled and still before the target; its slot 0 then becomes the
                    // vacancy, which is why slot restarts at 0.
                    if (nextRow != null && nextRow[0] >= 0L && nextRow[0] < offset && row[0] >= 0L) {
                        row[row.length - 1] = nextRow[0];
                        ids[index] = ids[index + 1];
                        this.idIndex.put(ids[index], Integer.valueOf(index));
                        FloatView.setValue(this.host, auxSheet, column, rowIndex - 1, row);
                        row = nextRow;
                        index++;
                        slot = 0;
                        break;
                    }

                    row[row.length - 1] = offset;
                    ids[index] = id;
                    this.idIndex.put(id, Integer.valueOf(index));
                    FloatView.setValue(this.host, auxSheet, column, rowIndex - 1, row);
                    return;
                }
            }

            return;
        }

        // moving backward: push the preceding entries on until the new offset fits
        while (row != null) {
            // previous + 1 is the vacant slot; each offset greater than the target moves forward
            // into it.
            int previous = slot - 1;
            while (true) {
                if (previous >= 0) {
                    if (row[previous] > offset) {
                        row[previous + 1] = row[previous];
                        ids[index] = ids[index - 1];
                        this.idIndex.put(ids[index], Integer.valueOf(index));
                        index--;
                        previous--;
                        continue;
                    }

                    row[previous + 1] = offset;
                    ids[index] = id;
                    this.idIndex.put(id, Integer.valueOf(index));
                    FloatView.setValue(this.host, auxSheet, column, rowIndex, row);
                    return;
                }

                slot = row.length - 1;
                // Rows below 2 hold the ids and the highest id, so reaching them means the entry
                // becomes the first of the table at index 0.
                if (--rowIndex <= 1) {
                    row[0] = offset;
                    ids[0] = id;
                    this.idIndex.put(id, Integer.valueOf(0));
                } else {
                    long[] previousRow = (long[]) FloatView.getValue(auxSheet, column, rowIndex);
                    // The move crosses back only while the previous row's last offset is above the
                    // target; that last slot becomes the vacancy and the scan resumes below it.
                    if (previousRow[previousRow.length - 1] > offset) {
                        row[0] = previousRow[previousRow.length - 1];
                        ids[index] = ids[index - 1];
                        this.idIndex.put(ids[index], Integer.valueOf(index));
                        index--;
                        FloatView.setValue(this.host, auxSheet, column, rowIndex + 1, row);
                        row = previousRow;
                        break;
                    }

                    row[0] = offset;
                    ids[index] = id;
                    this.idIndex.put(id, Integer.valueOf(index));
                }

                FloatView.setValue(this.host, auxSheet, column, rowIndex + 1, row);
                return;
            }
        }
    }

    /**
     * Regroups ids at offset with a scan from row 2.
     */
    private boolean hasOffset(long offset) {
        return this.hasOffsetAt(offset, Integer.MIN_VALUE);
    }

    /**
     * Finds the entries at the given offset and moves negative ids ahead of positive ones.
     */
    private boolean hasOffsetAt(long offset, int startIndex) {
        // With a start index the scan begins at that entry and the range starts there; callers
        // pass the index of an entry that sits at offset.
        int rowIndex = 2;
        if (startIndex != Integer.MIN_VALUE) {
            rowIndex = 2 + startIndex / 20;
        }

        DoorsRecord auxSheet = this.host.getAuxSheet();
        long[] row = (long[]) FloatView.getValue(auxSheet, 68, rowIndex);
        int[] ids = (int[]) FloatView.getValue(auxSheet, 68, 0);
        int first = startIndex;
        int slot = startIndex == Integer.MIN_VALUE ? 0 : startIndex % 20;
        int last = first;

        scan:
        while (row != null) {
            while (true) {
                if (slot >= row.length) {
                    rowIndex++;
                    row = (long[]) FloatView.getValue(auxSheet, 68, rowIndex);
                    slot = 0;
                    continue scan;
                }

                if (row[slot] == offset) {
                    if (first == Integer.MIN_VALUE) {
                        first = this.computeIndex(rowIndex, slot);
                    }

                    last = this.computeIndex(rowIndex, slot);
                }

                // Offsets are sorted, so the first one above the target ends the scan; empty -1
                // slots never match and are passed over.
                if (row[slot] > offset) {
                    break scan;
                }

                slot++;
            }
        }

        if (first == Integer.MIN_VALUE) {
            return false;
        }

        // Each positive id in the range swaps with the next negative one after it, leaving
        // negatives first. Example: ids +3, -5, +7, -9 at one offset become -5, -9, +7, +3; the
        // order among positives is not kept.
        for (; first <= last; first++) {
            if (ids[first] > 0) {
                int other = first + 1;
                while (other < ids.length && other <= last && ids[other] >= 0) {
                    other++;
                }

                // No negative remains after this positive one, so the range is grouped.
                if (other >= ids.length || other > last) {
                    return true;
                }

                int swapped = ids[other];
                ids[other] = ids[first];
                this.idIndex.put(ids[first], Integer.valueOf(other));
                ids[first] = swapped;
                this.idIndex.put(swapped, Integer.valueOf(first));
            }
        }

        return true;
    }

    /**
     * Returns absolute start and end of the word span around offset .. offset + length, found with
     * the given BreakIterator over paragraph text: the start is the last boundary before offset in
     * its paragraph, and the end is the boundary that follows the last boundary before the end
     * position. Any exception yields offset and length as given instead of bounds.
     */
    protected static int[] getWordBounds(Document2 document, long offset, long length, BreakIterator iterator) {
        long end = offset + length;
        long startOffset;
        long endOffset;
        int textLength;
        int preceding;
        int[] bounds;

        try {
            Paragraph paragraph = document.getParagraph(offset);
            Paragraph lastParagraph;
            // A span that runs past this paragraph is measured in the paragraph holding its last
            // character, end - 1; with length 0 the end itself is used.
            if (end > paragraph.getEndOffset(document)) {
                lastParagraph = document.getParagraph(length > 0L ? end - 1L : end);
            } else {
                lastParagraph = paragraph;
            }

            startOffset = paragraph.getStartOffset(document);
            endOffset = paragraph.getEndOffset(document);
            long paragraphLength = endOffset - startOffset;
            iterator.setText(document.getText(startOffset, paragraphLength).toString());
            int relative = (int) (offset - startOffset);
            textLength = (int) paragraphLength;
            // At the paragraph start there is no boundary before, so the first one is used.
            // Example: if the iterator reports boundaries 0, 2, 3 and 5 for the text ab cd,
            // relative offset 4 gives 3 here and next() later gives 5.
            if (relative > 0) {
                preceding = iterator.preceding(relative);
            } else {
                preceding = iterator.first();
            }

            bounds = new int[]{(int) (preceding + startOffset), (int) endOffset};
            if (paragraph != lastParagraph) {
                startOffset = lastParagraph.getStartOffset(document);
                endOffset = lastParagraph.getEndOffset(document);
                iterator.setText(document.getText(startOffset, endOffset - startOffset).toString());
            }
        } catch (Exception e) {
            return new int[]{(int) offset, (int) length};
        }

        // When the span ends exactly at the end offset of the paragraph last read, bounds is
        // returned as built, its end being the first paragraph's end offset.
        if (end == endOffset) {
            return bounds;
        }

        try {
            if (length > 0L && end < endOffset) {
                int relative = (int) (end - startOffset);
                textLength = (int) (endOffset - startOffset);
                preceding = relative > 0 ? iterator.preceding(relative) : iterator.first();
            }

            // next() moves on from the position that preceding() or first() left, so it yields the
            // boundary following that one.
            int next = iterator.next();
            if (next != -1 && preceding < textLength) {
                bounds[1] = (int) (next + startOffset);
            }

            return bounds;
        } catch (Exception e) {
            return new int[]{(int) offset, (int) length};
        }
    }

    /**
     * Updates a run array for length characters inserted at position, where runs holds triples of
     * start, length and attribute relative to areaStart. Otherwise than at the end, the span
     * shared by the word at the insertion point and the run holding it (or, at a run start, from
     * the previous run's start) is marked -1 through SectionAttrHelper, the run holding position
     * grows by length, later runs move on by length, and normalizeRun merges it with matching
     * neighbours.
     */
    private int[] insertWordRange(int[] runs, int position, int length, int type, long areaStart,
            BreakIterator iterator) {
        int[] result = runs;
        Document2 document = this.host;
        long absolute = position + areaStart;
        // Insertion at or past the end of the last run only extends that run over the new text and
        // marks it -1. Example: last run 4, 6 with 3 inserted at 12 becomes 4, 11, -1, reaching
        // 15.
        if (position >= runs[runs.length - 3] + runs[runs.length - 2]) {
            runs[runs.length - 2] = length + position - runs[runs.length - 3];
            runs[runs.length - 1] = -1;
            return runs;
        }

        int runIndex = WpTextUtils.findRunIndex(runs, position);
        int runStart = runIndex * 3;
        boolean atRunStart = runs[runStart] == position;
        int[] wordBounds = getWordBounds(document, absolute, 0L, iterator);
        int[] runBounds = {atRunStart && runIndex > 0 ? runs[(runIndex - 1) * 3] : runs[runStart],
                runs[runStart] + runs[runStart + 1]};
        long[] range = {Math.max(wordBounds[0], runBounds[0]) + areaStart,
                Math.min(wordBounds[1], runBounds[1]) + areaStart};
        long[] auxRanges = SectionAttrHelper.getAuxRanges(this.host, range[0], 1L, type);
        // The mark is written unless the first range found starts at or before range[0], has a
        // length of at least the span (at least 1), and already holds -1; after writing, the run
        // array is read again.
        if (auxRanges == null || auxRanges.length <= 2 || auxRanges[0] > range[0]
                || Math.max(range[1] - range[0], 1L) > auxRanges[1] || auxRanges[2] != -1L) {
            SectionAttrHelper.insertAuxRange(this.host, range[0], Math.max(range[1] - range[0], 1L), -1, type, true);
            result = SectionAttrHelper.getAuxArray(document, absolute, type);
        }

        int runCount = result.length / 3;
        int index = WpTextUtils.findRunIndex(result, position);
        int start = index * 3;
        // The run holding position absorbs the new text, and each later run starts length further
        // on.
        result[start + 1] += length;
        int following = index + 1;

        for (int next = following; next < runCount; ++next) {
            result[next * 3] += length;
        }

        return normalizeRun(result, index, following, true, true);
    }

    /**
     * Merges run from (through to - 1) with neighbours that share its attribute, but only when
     * that attribute is 0 or -1. Example: runs 0,5,-1 5,3,-1 8,4,2 with from 1 and to 2 join the
     * first two, so spliceRuns gets index 0, six ints and the triple 0, 8, -1.
     */
    protected static int[] normalizeRun(int[] runs, int from, int to, boolean mergeBefore, boolean mergeAfter) {
        if (from >= to) {
            return runs;
        }

        int start = from * 3;
        int attrIndex = start + 2;
        int attr = runs[attrIndex];
        if (attr != 0 && attr != -1) {
            return runs;
        }

        int runStart = runs[start];
        int runEnd = runs[start + 1] + runStart;
        boolean joinedBefore = false;
        if (mergeBefore && from > 0) {
            // start - 1 is the attribute field of the previous triple.
            joinedBefore = runs[attrIndex] == runs[start - 1];
            if (joinedBefore) {
                --from;
            }

            runStart = runs[from * 3];
        }

        boolean joinedAfter = false;
        if (mergeAfter && to <= runs.length / 3 - 1) {
            int next = to * 3;
            // next - 1 is the attribute of run to - 1, compared with that of run to.
            joinedAfter = runs[next + 2] == runs[next - 1];
            if (joinedAfter) {
                runEnd = runs[next + 1] + runs[next];
                ++to;
            }
        }

        if (joinedBefore || joinedAfter) {
            return WpTextUtils.spliceRuns(from * 3, (to - from) * 3, new int[]{runStart, runEnd - runStart, attr},
                    runs);
        }

        return runs;
    }

    /**
     * Flat index into the ids row for an offset slot: row 2 slot 0 is index 0, row 3 slot 4 is
     * index 24.
     */
    private int computeIndex(int rowIndex, int slot) {
        return (rowIndex - 2) * 20 + slot;
    }

    /**
     * Forgets every registered table; tables already held by callers keep their host and cache.
     */
    public static void clearAll() {
        Hashtable<Integer, OffsetTable> tables = instances;
        if (tables != null) {
            tables.clear();
        }

    }

    /**
     * Updates a run array for length characters deleted at position: runs overlapping the deletion
     * are trimmed, runs it covers completely are removed, later runs move back by length, and the
     * run at position is then marked -1 over its span, from the previous run's start when position
     * begins a run. Returns null when the deletion starts at or before 0 and reaches the end of
     * the last run.
     */
    private int[] deleteWordRange(int[] runs, int position, int length, int type, long areaStart,
            BreakIterator iterator) {
        int[] result = runs;
        long absolute = position + areaStart;
        int runCount = runs.length / 3;
        if (runs.length >= 3 && position <= 0 && length >= runs[runs.length - 3] + runs[runs.length - 2]) {
            return null;
        }

        int firstRun = WpTextUtils.findRunIndex(runs, position);
        int firstStart = firstRun * 3;
        boolean atRunStart = runs[firstStart] == position;
        int end = position + length;
        int lastRun = WpTextUtils.findRunIndex(runs, end > 0 ? end - 1 : end);
        int lastStart = lastRun * 3;
        boolean atRunEnd = runs[lastStart] + runs[lastStart + 1] == end;
        // Example: runs 0,4,0 4,6,1 10,5,0 with 5 deleted at 2 (end 7): the first run is cut to
        // length 2, the second becomes 2,3,1 keeping its 3 characters past 7, and the third moves
        // to 5; nothing is spliced since neither edge run is wholly gone.
        if (end > runs[firstStart] + runs[firstStart + 1]) {
            runs[firstStart + 1] = position - runs[firstStart];
        } else {
            runs[firstStart + 1] -= length;
        }

        int following = firstRun + 1;

        // A later run starting at or before end keeps only its part past end, moved to position;
        // its new length is its old end minus end, zero or less when it lay inside the deletion.
        for (int run = following; run < runCount; ++run) {
            int start = run * 3;
            int runPosition = runs[start];
            if (runPosition > end) {
                runs[start] -= length;
            } else {
                runs[start] = position;
                start++;
                runs[start] = runPosition + runs[start] - end;
            }
        }

        // The first run survives unless the deletion began at its start, and the last run is
        // dropped only when the deletion ended exactly at its end; runs from firstRun up to
        // lastRun are then spliced out.
        if (!atRunStart) {
            firstRun = following;
        }

        if (atRunEnd) {
            ++lastRun;
        }

        if (lastRun > firstRun) {
            result = WpTextUtils.spliceRuns(firstRun * 3, (lastRun - firstRun) * 3, AttrTables.emptyInts, runs);
            SectionAttrHelper.setAuxArray(this.host, absolute, result, type);
        }

        // When position is at or past the end of the remaining runs, only the last run is marked
        // -1.
        if (position >= result[result.length - 3] + result[result.length - 2]) {
            result[result.length - 1] = -1;
            return result;
        }

        int runIndex = WpTextUtils.findRunIndex(result, position);
        int runStart = runIndex * 3;
        // Unlike insertion, the span marked here is the run bounds alone, without word bounds.
        int[] runBounds = {result[runStart] == position && runIndex > 0 ? result[(runIndex - 1) * 3] : result[runStart],
                result[runStart] + result[runStart + 1]};
        long[] range = {runBounds[0] + areaStart, runBounds[1] + areaStart};
        long[] auxRanges = SectionAttrHelper.getAuxRanges(this.host, range[0], 1L, type);
        if (auxRanges == null || auxRanges.length <= 2 || auxRanges[0] > range[0]
                || Math.max(range[1] - range[0], 1L) > auxRanges[1] || auxRanges[2] != -1L) {
            SectionAttrHelper.insertAuxRange(this.host, range[0], Math.max(range[1] - range[0], 1L), -1, type, true);
            result = SectionAttrHelper.getAuxArray(this.host, absolute, type);
        }

        int index = WpTextUtils.findRunIndex(result, position);
        return normalizeRun(result, index, index + 1, true, true);
    }

    /**
     * Issues ids from the counter in row 1, which counts from 0 when missing, so the first id is
     * 1; the result takes the sign chosen by positive.
     */
    private int nextSequenceId(boolean positive) {
        DoorsRecord auxSheet = this.host.getAuxSheet();
        Integer current = (Integer) FloatView.getValue(auxSheet, 68, 1);
        int next = (current != null ? current.intValue() : 0) + 1;
        FloatView.setValue(this.host, auxSheet, 68, 1, Integer.valueOf(next));
        if (positive) {
            return next;
        }

        return -next;
    }

    /**
     * Finds the first row holding an offset at or after offset and shifts from there; returns null
     * when every offset lies before offset, since nothing then moves.
     */
    private Hashtable<Integer, Long> collectShiftedOffsets(long offset, long delta) {
        DoorsRecord auxSheet = this.host.getAuxSheet();
        int rowIndex = 2;
        long[] row = (long[]) FloatView.getValue(auxSheet, 68, 2);

        int slot = -1;
        for (; row != null; row = (long[]) FloatView.getValue(auxSheet, 68, rowIndex)) {
            slot = this.findSlotBefore(row, offset);
            if (slot != -1) {
                break;
            }

            ++rowIndex;
        }

        if (slot != -1) {
            return this.shiftOffsets(68, rowIndex, slot, offset, delta);
        } else {
            return null;
        }
    }

    /**
     * Raises the stored highest id to the largest absolute id in the used part of the ids row, so
     * nextSequenceId does not reissue an id already present; a larger stored value is kept.
     */
    private void updateMaxId() {
        DoorsRecord auxSheet = this.host.getAuxSheet();
        int[] ids = (int[]) FloatView.getValue(auxSheet, 68, 0);
        if (ids != null) {
            Integer stored = (Integer) FloatView.getValue(auxSheet, 68, 1);
            int storedMax = stored == null ? 0 : stored;
            int max = 0;

            for (int index = 0; index < ids.length && ids[index] != 0; ++index) {
                if (Math.abs(ids[index]) > max) {
                    max = Math.abs(ids[index]);
                }
            }

            if (storedMax < max) {
                FloatView.setValue(this.host, auxSheet, 68, 1, new Integer(max));
            }

        }
    }

    /**
     * True once an ids row exists in column 68.
     */
    private boolean hasSheet() {
        int[] ids = (int[]) FloatView.getValue(this.host.getAuxSheet(), 68, 0);
        return ids != null;
    }

    /**
     * Flips the sign of id's entry to match positive, which decides whether the entry stays before
     * or moves past text inserted at its offset, then regroups the entries at that offset and
     * records a ShiftEdit. Returns the id now stored, so callers keep the returned value; id 0 is
     * logged, and a disabled table, a missing ids row or a sign already matching return id
     * unchanged, the last without recording an edit.
     */
    @Override
    public int setOffsetId(int id, boolean positive, long offset) {
        if (id == 0) {
            ErrorLog.logError("WP235018", new Exception(" id " + id));
            return id;
        }

        if (!this.enabled) {
            return id;
        }

        DoorsRecord auxSheet = this.host.getAuxSheet();
        int[] ids = (int[]) FloatView.getValue(auxSheet, 68, 0);
        if (ids == null) {
            return id;
        }

        int newId = id;
        for (int index = 0; index < ids.length; ++index) {
            if (ids[index] == id) {
                // Example: stored 5 with positive false becomes -5.
                newId = Math.abs(ids[index]) * (positive ? 1 : -1);
                if (ids[index] == newId) {
                    return id;
                }

                this.idIndex.remove(ids[index]);
                ids[index] = newId;
                long[] row = (long[]) FloatView.getValue(auxSheet, 68, index / 20 + 2);
                long idOffset = row[index % 20];
                this.idIndex.put(newId, Integer.valueOf(index));
                this.hasOffset(idOffset);
                break;
            }

            if (ids[index] == 0) {
                break;
            }
        }

        if (!this.undoSuppressed) {
            // The edit keeps the id passed in; ShiftEdit.undo looks up -id to flip it back.
            ShiftEdit edit = new ShiftEdit(this.host, id, positive);
            this.host.fireUndoableEditUpdate(edit);
        }

        return newId;
    }

    @Override
    public int removeOffsetById(long offset, boolean positive) {
        // Adds a new entry at offset through insertOffsetById and returns the id it issues.
        return this.insertOffsetById(offset, positive);
    }

    /**
     * A cached index reads the offset straight from the raw sheet; otherwise the ids row is
     * searched up to the first 0 and the index found is cached. Returns -1 for id 0, a missing ids
     * row or an unknown id.
     */
    @Override
    public long getOffsetOfId(int id) {
        if (id == 0) {
            return -1L;
        } else {
            DoorsRecord auxSheet = this.host.getAuxSheet();
            Object cached = this.idIndex.get(id);
            if (cached != null) {
                int index = (Integer) cached;
                long[] row = (long[]) auxSheet.getRaw(68, index / 20 + 2);
                return row[index % 20];
            }

            int index = 0;
            int[] ids = (int[]) auxSheet.getRaw(68, 0);
            if (ids == null) {
                return -1L;
            }

            while (index < ids.length) {
                if (ids[index] == id) {
                    long idOffset = ((long[]) auxSheet.getRaw(68, index / 20 + 2))[index % 20];
                    this.idIndex.put(id, Integer.valueOf(index));
                    return idOffset;
                }

                if (ids[index] == 0) {
                    break;
                }

                ++index;
            }

            return -1L;
        }
    }

    /**
     * Deletes id's entry: its offset leaves the rows through compactRow, the ids after it move one
     * place back with their idIndex entries, and an ids row longer than 20 per remaining offset
     * row is trimmed. An InsertEdit keeps the removed offset so undo can put the id back with
     * setIdAt; nothing is recorded when the id is absent.
     */
    @Override
    public void clearId(int id, long offset) {
        if (!this.enabled) {
            return;
        }

        if (id == 0) {
            ErrorLog.logError("WP235018", new Exception(" id " + id));
            return;
        }

        DoorsRecord auxSheet = this.host.getAuxSheet();
        int[] ids = (int[]) FloatView.getValue(auxSheet, 68, 0);
        if (ids != null && ids.length != 0) {
            long removedOffset = -1L;

            for (int index = 0; index < ids.length; ++index) {
                if (ids[index] == id) {
                    int rowIndex = index / 20 + 2;
                    long[] row = (long[]) FloatView.getValue(auxSheet, 68, rowIndex);
                    int slot = index % 20;
                    removedOffset = row[slot];
                    this.idIndex.remove(id);
                    this.compactRow(68, rowIndex, slot);

                    // Stops at the first 0, the end of the used part; the freed last place is
                    // zeroed below.
                    for (int shift = index; shift < ids.length - 1 && ids[shift] != 0; ++shift) {
                        ids[shift] = ids[shift + 1];
                        this.idIndex.put(ids[shift + 1], Integer.valueOf(shift));
                    }

                    ids[ids.length - 1] = 0;
                }

                if (ids[index] == 0) {
                    break;
                }
            }

            if (removedOffset == -1L) {
                return;
            }

            // count the remaining offset rows and drop the id slots beyond them
            int rowIndex = 2;
            int rowCount = 0;
            for (long[] row = (long[]) FloatView.getValue(auxSheet, 68, 2); row != null;
                    row = (long[]) FloatView.getValue(auxSheet, 68, rowIndex)) {
                ++rowIndex;
                ++rowCount;
            }

            // Example: two offset rows left give a capacity of 40, so an ids row of 60 is cut to
            // 40.
            int capacity = rowCount * 20;
            if (ids.length > capacity) {
                int[] trimmed = new int[capacity];
                System.arraycopy(ids, 0, trimmed, 0, capacity);
                FloatView.setValue(this.host, auxSheet, 68, 0, trimmed);
            }

            if (!this.undoSuppressed) {
                InsertEdit edit = new InsertEdit(this.host, id, removedOffset);
                this.host.fireUndoableEditUpdate(edit);
            }
        }
    }

    /**
     * Entry point for a text change of delta characters at offset, positive for insertion and
     * negative for deletion: this table and the host's getPM2() table are both adjusted, and a
     * RangeEdit records the change. For deletions the entries collapsed in either table are saved
     * in the edit as a pair of maps, this table first. Negative offsets are logged; zero delta, a
     * disabled table, or no ids row with nothing in getPM2() return at once.
     */
    @Override
    public void shiftRange(long offset, long delta) {
        if (offset < 0L) {
            ErrorLog.logError("WP235018", new Exception(" " + offset));
            return;
        }

        if (delta == 0L) {
            return;
        }

        if (!this.enabled) {
            return;
        }

        if (!this.hasSheet() && !((WPDocument) this.host).getPM2().hasValues()) {
            return;
        }

        Hashtable<Integer, Long> collapsed = this.collectShiftedOffsets(offset, delta);
        Hashtable<Integer, Long> collapsedPm2 = ((WPDocument) this.host).getPM2().adjustValues(offset, delta);
        if (!this.undoSuppressed) {
            RangeEdit edit = new RangeEdit(this.host, offset, delta);
            if (delta < 0L && (collapsed != null || collapsedPm2 != null)) {
                edit.setSavedMaps(new Hashtable[]{collapsed, collapsedPm2});
            }

            this.host.fireUndoableEditUpdate(edit);
        }
    }

    /**
     * For element indices from up to to, moves each TextRangeElement got at offset forward by
     * delta and stores it back at that index, row 0, of the sheet holding offset.
     */
    @Override
    public void moveElements(Document2 document, long offset, long delta, int from, int to) {
        DoorsRecord sheet = document.getSheet(offset);
        int index = from;

        while (index < to) {
            TextRangeElement element = (TextRangeElement) document.getElement(offset, index, 0);
            element.moveStart(document, element.getStartOffset(document) + delta);
            FloatView.setValue(document, sheet, index, 0, element);
            ++index;
        }

    }

    /**
     * The flag sets undoSuppressed, not enabled: true stops edits being recorded, which the edit
     * classes use while replaying.
     */
    @Override
    public void setEnabled(boolean suppressed) {
        this.undoSuppressed = suppressed;
    }

    @Override
    @Deprecated
    public final void unusedSetter(Object[] values) {
    }

    @Override
    @Deprecated
    public final Object[] unusedGetter() {
        return null;
    }

    /**
     * Adds an offset with a new id from nextSequenceId, negative unless positive is set, and
     * returns that id; a positive entry goes after equal offsets and a negative one before them,
     * as findSlotAt picks. The entry either takes the first empty slot of the last row or is
     * inserted into the sorted rows with insertOffset while the ids shift one place in step. With
     * no ids row writeValue starts the table with 1 or -1. A DeleteEdit records the result; a
     * negative offset is logged and returns 0.
     */
    public int insertOffsetById(long offset, boolean positive) {
        int id = 0;
        if (offset < 0L) {
            ErrorLog.logError("WP235018", new Exception(" " + offset));
            return 0;
        }

        DoorsRecord auxSheet = this.host.getAuxSheet();
        long[] row = (long[]) FloatView.getValue(auxSheet, 68, 2);
        int[] ids = (int[]) FloatView.getValue(auxSheet, 68, 0);
        if (ids != null) {
            int slot = -1;
            int rowIndex = 2;

            for (; row != null; row = (long[]) FloatView.getValue(auxSheet, 68, rowIndex)) {
                slot = this.findSlotAt(row, offset, positive);
                if (slot != -1) {
                    break;
                }

                ++rowIndex;
            }

            if (slot == -1) {
                // append after the last offset, opening a new row when the last one is full
                int lastRow = rowIndex - 1;
                long[] last = (long[]) FloatView.getValue(auxSheet, 68, lastRow);
                // -1 marks an empty slot, so a filled last slot means the row is full.
                if (last[last.length - 1] > -1L) {
                    ++lastRow;
                    // allocateRow replaces the ids row with a longer one, hence the reread of ids.
                    this.allocateRow(68, lastRow);
                    last = (long[]) FloatView.getValue(auxSheet, 68, lastRow);
                    ids = (int[]) FloatView.getValue(auxSheet, 68, 0);
                }

                for (int free = 0; free < last.length; ++free) {
                    if (last[free] == -1L) {
                        last[free] = offset;
                        id = this.nextSequenceId(positive);
                        ids[this.computeIndex(lastRow, free)] = id;
                        this.idIndex.put(id, Integer.valueOf(this.computeIndex(lastRow, free)));
                        break;
                    }
                }
            } else {
                this.insertOffset(68, rowIndex, slot, offset);
                // insertOffset may have replaced the ids row with a longer array, so it is read
                // again.
                int[] shifted = (int[]) FloatView.getValue(auxSheet, 68, 0);
                int newId = this.nextSequenceId(positive);
                int index = this.computeIndex(rowIndex, slot);
                int carried = newId;
                boolean reachedEnd = false;

                // Carries ids one place on from index as insertOffset did with offsets; the first
                // 0 place receives the last carried id and ends the loop. Example: ids 4, 7, 0
                // with new id 9 at index 1 become 4, 9, 7.
                while (index < shifted.length && !reachedEnd) {
                    if (shifted[index] == 0) {
                        reachedEnd = true;
                    }

                    int displaced = shifted[index];
                    shifted[index] = carried;
                    this.idIndex.put(carried, Integer.valueOf(index));
                    ++index;
                    carried = displaced;
                }

                id = newId;
            }
        } else {
            id = this.writeValue(68, 2, offset, positive);
            this.idIndex.put(id, Integer.valueOf(0));
        }

        if (!this.undoSuppressed) {
            DeleteEdit edit = new DeleteEdit(this.host, id, offset);
            this.host.fireUndoableEditUpdate(edit);
        }

        return id;
    }

    /**
     * Moves id's entry to offset with moveEntry, regroups signs at the new offset, and records a
     * ShiftEdit with the old and new offsets so undo can move it back. Returns without change when
     * the table is disabled, the id is absent or it is already at offset; a negative offset or id
     * 0 is logged.
     */
    @Override
    public void removeId(int id, long offset) {
        if (offset >= 0L && id != 0) {
            if (!this.enabled) {
                return;
            }

            DoorsRecord auxSheet = this.host.getAuxSheet();
            int[] ids = (int[]) FloatView.getValue(auxSheet, 68, 0);
            if (ids == null) {
                return;
            }

            long oldOffset = -1L;
            int index = 0;

            while (index < ids.length) {
                if (ids[index] == 0) {
                    return;
                }

                if (ids[index] != id) {
                    ++index;
                    continue;
                }

                int rowIndex = index / 20 + 2;
                long[] row = (long[]) FloatView.getValue(auxSheet, 68, rowIndex);
                int slot = index % 20;
                oldOffset = row[slot];
                if (oldOffset == offset) {
                    return;
                }

                this.moveEntry(id, offset, 68, rowIndex, slot, ids, index);
                break;
            }

            // Entries now sharing offset with the moved one are regrouped with negatives first.
            this.hasOffset(offset);
            if (!this.undoSuppressed) {
                ShiftEdit edit = new ShiftEdit(this.host, id, offset, oldOffset);
                this.host.fireUndoableEditUpdate(edit);
            }

            return;
        }

        ErrorLog.logError("WP235018", new Exception(" " + offset + " id " + id));
    }

    /**
     * Updates the run arrays of aux types 1 and 2 at offset for delta characters inserted or
     * deleted, each with its own iterator from EngSpGmChecker. A result whose last run ends past
     * the text length is dropped with clearAuxArray, and a changed result is stored with
     * setAuxArray. An exception while handling type 1 clears type 1 and leaves type 2 untouched;
     * one while handling type 2 clears type 2.
     */
    @Override
    public void adjustLayout(long offset, long delta) {
        int type = 1;
        try {
            int[] runs = SectionAttrHelper.getAuxArray(this.host, offset, 1);
            if (runs != null) {
                int[] updated;
                if (delta > 0L) {
                    updated = this.insertWordRange(runs, (int) offset, (int) delta, 1,
                            this.host.getAreaStartOffset(offset), EngSpGmChecker.getEngSpGmChecherIterator(1));
                } else {
                    updated = this.deleteWordRange(runs, (int) offset, (int) (-delta), 1,
                            this.host.getAreaStartOffset(offset), EngSpGmChecker.getEngSpGmChecherIterator(1));
                }

                int length = updated.length;
                // Type 1 compares against the length plus delta; type 2 below compares against the
                // length alone.
                if (length >= 3 && updated[length - 3] + updated[length - 2] > this.host.getLength(offset) + delta) {
                    SectionAttrHelper.clearAuxArray(this.host, offset, 1);
                } else if (!Arrays.equals(updated, runs)) {
                    SectionAttrHelper.setAuxArray(this.host, offset, updated, 1);
                }
            }
        } catch (Exception e) {
            SectionAttrHelper.clearAuxArray(this.host, offset, type);
            return;
        }

        try {
            int[] runs = SectionAttrHelper.getAuxArray(this.host, offset, 2);
            if (runs != null) {
                int[] updated;
                if (delta > 0L) {
                    updated = this.insertWordRange(runs, (int) offset, (int) delta, 2,
                            this.host.getAreaStartOffset(offset), EngSpGmChecker.getEngSpGmChecherIterator(2));
                } else {
                    updated = this.deleteWordRange(runs, (int) offset, (int) (-delta), 2,
                            this.host.getAreaStartOffset(offset), EngSpGmChecker.getEngSpGmChecherIterator(2));
                }

                int length = updated.length;
                if (length >= 3 && updated[length - 3] + updated[length - 2] > this.host.getLength(offset)) {
                    SectionAttrHelper.clearAuxArray(this.host, offset, 2);
                    return;
                }

                if (!Arrays.equals(updated, runs)) {
                    SectionAttrHelper.setAuxArray(this.host, offset, updated, 2);
                    return;
                }
            }

            return;
        } catch (Exception e) {
            // type records which array to clear after the failure.
            type = 2;
        }

        SectionAttrHelper.clearAuxArray(this.host, offset, type);
    }

    /** Drops this document's table: its entry in the shared map, its id cache and its host. */
    public void clear() {
        // The entry is found through the current host's sheet, so this runs before host is
        // cleared.
        if (this.host != null) {
            instances.remove(System.identityHashCode(this.host.getSysSheet()));
        }
        this.idIndex.clear();
        this.host = null;
    }

    /**
     * Rebinding to another document rebuilds the id state; the same document keeps its cache.
     */
    public void setHost(Document2 document) {
        if (this.host != document) {
            this.host = document;
            this.resetIndex();
        }
    }

    /**
     * Deletion counterpart of moveElements: for indices from up to to, elements starting at or
     * after offset + delta move back by delta, and those starting inside the removed span move to
     * offset. Example: offset 10, delta 4: a start of 20 becomes 16 and a start of 12 becomes 10.
     */
    @Override
    public void shiftElements(Document2 document, long offset, long delta, int from, int to) {
        DoorsRecord sheet = document.getSheet(offset);
        int index = from;

        while (index < to) {
            TextRangeElement element = (TextRangeElement) document.getElement(offset, index, 0);
            if (element.getStartOffset(document) >= offset + delta) {
                element.moveStart(document, element.getStartOffset(document) - delta);
            } else {
                element.moveStart(document, offset);
            }

            FloatView.setValue(document, sheet, index, 0, element);
            ++index;
        }

    }

    /**
     * Sets enabled, which gates setOffsetId, clearId, shiftRange and removeId.
     */
    @Override
    public void setEnabledFlag(boolean enabled) {
        this.enabled = enabled;
    }

    @Deprecated
    public void unusedMethod() {
    }

    /**
     * Puts back an entry with a known id at offset, as the insert and delete edits do on undo and
     * redo; the id's sign chooses its place among equal offsets as in insertOffsetById. It records
     * no edit and does not check enabled; an invalid offset or id is logged and the call carries
     * on.
     */
    @Override
    public void setIdAt(int id, long offset) {
        if (offset < 0L || id == 0) {
            ErrorLog.logError("WP235018", new Exception(" " + offset + " id " + id));
        }

        boolean positive = id > 0;
        DoorsRecord auxSheet = this.host.getAuxSheet();
        int rowIndex = 2;
        long[] row = (long[]) FloatView.getValue(auxSheet, 68, 2);
        int[] ids = (int[]) FloatView.getValue(auxSheet, 68, 0);
        if (ids != null) {
            int slot = -1;
            for (; row != null; row = (long[]) FloatView.getValue(auxSheet, 68, rowIndex)) {
                slot = this.findSlotAt(row, offset, positive);
                if (slot != -1) {
                    break;
                }

                ++rowIndex;
            }

            if (slot == -1) {
                int lastRow = rowIndex - 1;
                long[] last = (long[]) FloatView.getValue(auxSheet, 68, lastRow);
                if (last[last.length - 1] > 0L) {
                    ++lastRow;
                    this.allocateRow(68, lastRow);
                    last = (long[]) FloatView.getValue(auxSheet, 68, lastRow);
                    ids = (int[]) FloatView.getValue(auxSheet, 68, 0);
                }

                for (int free = 0; free < last.length; ++free) {
                    if (last[free] == -1L) {
                        last[free] = offset;
                        ids[this.computeIndex(lastRow, free)] = id;
                        this.idIndex.put(id, Integer.valueOf(this.computeIndex(lastRow, free)));
                        return;
                    }
                }

                return;
            }

            this.insertOffset(68, rowIndex, slot, offset);
            int[] shifted = (int[]) FloatView.getValue(auxSheet, 68, 0);
            int index = this.computeIndex(rowIndex, slot);
            boolean reachedEnd = false;

            // Same id carry as insertOffsetById, reusing id as the carried value.
            while (index < shifted.length && !reachedEnd) {
                if (shifted[index] == 0) {
                    reachedEnd = true;
                }

                int displaced = shifted[index];
                shifted[index] = id;
                this.idIndex.put(id, Integer.valueOf(index));
                ++index;
                id = displaced;
            }
        } else {
            // First entry of an empty table: row 2 gets the offset, row 1 the id as the highest
            // issued, and a fresh ids row the id at index 0.
            long[] first = (long[]) emptyRow.clone();
            first[0] = offset;
            FloatView.setValueAt(this.host, offset, auxSheet, 68, 2, first);
            FloatView.setValue(this.host, auxSheet, 68, 1, new Integer(id));
            int[] newIds = new int[20];
            newIds[0] = id;
            FloatView.setValueAt(this.host, offset, auxSheet, 68, 0, newIds);
            this.idIndex.put(id, Integer.valueOf(0));
        }
    }

    /**
     * Returns the ids of all entries with offsets from offset to offset + length, both ends
     * included, in stored order. Example: entries at 5, 8 and 12 with offset 5 and length 3 give
     * the ids at 5 and 8.
     */
    public int[] collectIds(long offset, long length) {
        ArrayList<Integer> indices = new ArrayList<>();
        DoorsRecord auxSheet = this.host.getAuxSheet();
        int rowIndex = 2;

        while (true) {
            long[] row = (long[]) FloatView.getValue(auxSheet, 68, rowIndex);
            if (row == null) {
                break;
            }

            for (int slot = 0; slot < row.length; ++slot) {
                if (row[slot] >= offset && row[slot] <= offset + length) {
                    indices.add(Integer.valueOf(this.computeIndex(rowIndex, slot)));
                }
            }

            ++rowIndex;
        }

        int size = indices.size();
        int[] result = new int[size];
        int[] ids = (int[]) FloatView.getValue(auxSheet, 68, 0);

        for (int i = 0; i < size; ++i) {
            result[i] = ids[indices.get(i).intValue()];
        }

        return result;
    }

    /**
     * Empties the id cache so it refills lazily through getOffsetOfId, then brings the highest-id
     * counter up to the ids present.
     */
    public void resetIndex() {
        this.idIndex.clear();
        DoorsRecord auxSheet = this.host.getAuxSheet();
        if (this.host != null && auxSheet != null) {
            int[] ids = (int[]) FloatView.getValue(auxSheet, 68, 0);
            if (ids == null) {
                return;
            }

            this.updateMaxId();
        }
    }

    /**
     * Undo record for one id: built with offsets it moved the id from oldOffset to offset, built
     * with a direction it flipped the id's sign. Each replay goes through the host's getPM() with
     * setEnabled(true) before and false after, so the replay records no new edit.
     */
    private static class ShiftEdit extends AbstractEdit {
        private Document2 host;
        private int id;
        private long offset;
        private long oldOffset;
        private boolean forward;

        ShiftEdit(Document2 document, int id, long offset, long oldOffset) {
            this.host = document;
            this.id = id;
            this.offset = offset;
            this.oldOffset = oldOffset;
        }

        ShiftEdit(Document2 document, int id, boolean forward) {
            // Offsets of -1 select sign mode in undo and redo.
            this.offset = -1L;
            this.oldOffset = -1L;
            this.host = document;
            this.id = id;
            this.forward = forward;
        }

        @Override
        public void die() {
            this.host = null;
        }

        @Override
        public boolean redo() {
            this.host.getPM().setEnabled(true);
            if (this.oldOffset != -1L) {
                this.host.getPM().removeId(this.id, this.offset);
            } else {
                this.host.getPM().setOffsetId(this.id, this.forward, -1L);
            }

            this.host.getPM().setEnabled(false);
            return true;
        }

        @Override
        public boolean undo() {
            this.host.getPM().setEnabled(true);
            if (this.oldOffset != -1L) {
                this.host.getPM().removeId(this.id, this.oldOffset);
            } else {
                // After the flip the stored id is -id, so undo looks it up by -id and sets the
                // opposite sign.
                this.host.getPM().setOffsetId(-this.id, !this.forward, -1L);
            }

            this.host.getPM().setEnabled(false);
            return true;
        }
    }

    /**
     * Undo record for a text change of length characters at start, positive for insertion; redo
     * repeats shiftRange and undo applies the opposite change, then restores entries a deletion
     * collapsed.
     */
    public static class RangeEdit extends AbstractEdit implements UniteableEdit {
        /**
         * Holds a Hashtable[2] from shiftRange: index 0 for this table, index 1 for getPM2();
         * either may be null.
         */
        private Object savedMaps;
        private Document2 host;
        private long start;
        private long length;

        RangeEdit(Document2 document, long start, long length) {
            this.host = document;
            this.start = start;
            this.length = length;
        }

        public void setSavedMaps(Object savedMaps) {
            this.savedMaps = savedMaps;
        }

        @Override
        public void die() {
            this.host = null;
        }

        @Override
        public boolean redo() {
            this.host.getPM().setEnabled(true);
            this.host.getPM().shiftRange(this.start, this.length);
            this.host.getPM().setEnabled(false);
            return true;
        }

        @Override
        public boolean undo() {
            this.host.getPM().setEnabled(true);
            // Reinserting the deleted text leaves collapsed entries at start or just past the new
            // text; each is then moved back to its saved offset. Example: undoing delta -5 at 10
            // inserts 5 at 10 and moves an id saved at 12 back to 12.
            this.host.getPM().shiftRange(this.start, -this.length);
            Object saved = this.savedMaps;
            if (saved != null) {
                Hashtable collapsed = ((Hashtable[]) saved)[0];
                if (collapsed != null) {
                    for (Map.Entry entry : (Set<Map.Entry>) collapsed.entrySet()) {
                        int id = (Integer) entry.getKey();
                        long offset = (Long) entry.getValue();
                        this.host.getPM().removeId(id, offset);
                    }
                }

                Hashtable collapsedPm2 = ((Hashtable[]) this.savedMaps)[1];
                if (collapsedPm2 != null) {
                    for (Map.Entry entry : (Set<Map.Entry>) collapsedPm2.entrySet()) {
                        int id = (Integer) entry.getKey();
                        long offset = (Long) entry.getValue();
                        ((WPDocument) this.host).getPM2().putValue(id, offset);
                    }
                }
            }

            this.host.getPM().setEnabled(false);
            return true;
        }

        /**
         * Joins two insertions when the other starts where this one ends, and the other's die()
         * drops its host. Example: 3 inserted at 10 and then 2 at 13 become one edit of 5 at 10.
         */
        @Override
        public boolean uniteEdit(UniteableEdit edit) {
            if (this != edit && edit instanceof RangeEdit) {
                RangeEdit other = (RangeEdit) edit;
                if (this.length > 0L && other.length > 0L && this.start + this.length == other.start) {
                    this.length += other.length;
                    other.die();
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Recorded by clearId: undo puts id back at the removed offset with setIdAt and redo removes
     * it again.
     */
    private static class InsertEdit extends AbstractEdit {
        private Document2 host;
        private int id;
        private long offset;

        InsertEdit(Document2 document, int id, long offset) {
            this.host = document;
            this.id = id;
            this.offset = offset;
        }

        @Override
        public void die() {
            this.host = null;
        }

        @Override
        public boolean redo() {
            this.host.getPM().setEnabled(true);
            this.host.getPM().clearId(this.id, -1L);
            this.host.getPM().setEnabled(false);
            return true;
        }

        @Override
        public boolean undo() {
            this.host.getPM().setEnabled(true);
            this.host.getPM().setIdAt(this.id, this.offset);
            this.host.getPM().setEnabled(false);
            return true;
        }
    }

    /**
     * Recorded by insertOffsetById: undo removes the new id with clearId and redo restores it at
     * its offset with setIdAt.
     */
    private static class DeleteEdit extends AbstractEdit {
        private Document2 host;
        private int id;
        private long offset;

        DeleteEdit(Document2 document, int id, long offset) {
            this.host = document;
            this.id = id;
            this.offset = offset;
        }

        @Override
        public void die() {
            this.host = null;
        }

        @Override
        public boolean redo() {
            this.host.getPM().setEnabled(true);
            this.host.getPM().setIdAt(this.id, this.offset);
            this.host.getPM().setEnabled(false);
            return true;
        }

        @Override
        public boolean undo() {
            this.host.getPM().setEnabled(true);
            this.host.getPM().clearId(this.id, -1L);
            this.host.getPM().setEnabled(false);
            return true;
        }
    }

    /**
     * Adds an entry at position; before is passed on as the positive flag.
     */
    @Override
    public int locate(long position, boolean before) {
        return this.removeOffsetById(position, before);
    }

    /**
     * Looks up the id's offset through the cache, as getOffset does.
     */
    @Override
    public long getPosition(int fIndex) {
        return this.getOffsetOfId(fIndex);
    }

    @Override
    public long getOffset(int index) {
        return this.getOffsetOfId(index);
    }

    /**
     * Moves the id's entry to newPos through removeId.
     */
    @Override
    public void setPosition(int fIndex, long newPos) {
        this.removeId(fIndex, newPos);
    }

    /**
     * Removes the id's entry through clearId.
     */
    @Override
    public void adjustPosition(int fIndex, long poffset) {
        this.clearId(fIndex, poffset);
    }

    /**
     * Moves the id's entry to poffset through removeId.
     */
    @Override
    public void shift(int fIndex, long poffset) {
        this.removeId(fIndex, poffset);
    }

    /**
     * Flips the id's sign; the returned id replaces fIndex.
     */
    @Override
    public int findPosition(int fIndex, boolean forward, long start) {
        return this.setOffsetId(fIndex, forward, start);
    }

    /**
     * end reaches adjustLayout as delta, so it is a length change, not an end offset.
     */
    @Override
    public void setMark(long start, long end) {
        this.adjustLayout(start, end);
    }

    /**
     * end reaches adjustLayout as delta, as in setMark.
     */
    @Override
    public void invalidate(long start, long end) {
        this.adjustLayout(start, end);
    }

    /**
     * toLeft is passed to shiftRange as delta.
     */
    @Override
    public void moveTo(long offset, long toLeft) {
        this.shiftRange(offset, toLeft);
    }

    /**
     * paraEnd is used as the deletion length, and len and flag as the element index range.
     */
    @Override
    public void applyTo(Document2 doc, long offset, long paraEnd, int len, int flag) {
        this.shiftElements(doc, offset, paraEnd, len, flag);
    }

    /**
     * i is the offset, offset the delta, and type and c the index range given to moveElements.
     */
    @Override
    public void extend(Document2 doc, long i, long offset, int type, int c) {
        this.moveElements(doc, i, offset, type, c);
    }

    /**
     * end is the delta and fromRow, toRow the index range given to moveElements.
     */
    @Override
    public void adjustRows(Document2 doc, long start, long end, int fromRow, int toRow) {
        this.moveElements(doc, start, end, fromRow, toRow);
    }

    /**
     * Forwards to a setter that does nothing.
     */
    @Override
    @Deprecated
    public void restore(Object[] obj) {
        this.unusedSetter(obj);
    }

    /**
     * Returns null through unusedGetter.
     */
    @Override
    @Deprecated
    public Object[] save() {
        return this.unusedGetter();
    }

    /**
     * Sets enabled, as setActive does.
     */
    @Override
    public void setVisible(boolean b) {
        this.setEnabledFlag(b);
    }

    @Override
    public void setActive(boolean b) {
        this.setEnabledFlag(b);
    }
}
