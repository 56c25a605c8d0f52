/*
 * Captures parts of a Document2's element structure into ProxyRecord holders and writes such
 * holders back. The collect, get and note methods gather paragraphs, per-row cell arrays, a
 * length, and any tables in the range together with their anchor paragraphs. The four insert
 * methods call attachTables before taking the write lock so the recorded tables are registered in
 * the auxiliary sheet. They then apply the change and update layout or bidi ranges. In finally
 * they detach the tables, clear the record and release the lock. replaceSectionContent also clears
 * the record and unlocks in finally. So after one write a record's arrays are null and it cannot
 * be written again.
 */
package emo.simpletext.model;

import emo.doc.model.Document2;
import emo.doc.model.LeafElement;
import emo.doc.model.Paragraph;
import app.table.model.TableModel;
import app.doors.CellRangeUtils;
import app.doors.DoorsRecord;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.ContentTypeUtil;

import java.util.ArrayList;
import java.util.List;

public class ProxyDocument {

    /**
     * Scratch list that getRangeElements fills with the elements of one range. It is shared across
     * calls, so that method is synchronized and empties the list in finally.
     */
    private ArrayList<Paragraph> rangeElements = new ArrayList<>();

    /**
     * The document argument is not kept; every method takes the document it works on as a
     * parameter.
     */
    public ProxyDocument(Document2 doc) {
    }

    /**
     * Runs after a write to undo attachTables: for each index whose table element is non-null, it
     * detaches the matching table from doc. It loops over tables.length and reads elements at the
     * same index, so the two arrays are expected to be parallel, as the collect methods build
     * them. A record without tables does nothing.
     */
    private void detachTables(ProxyRecord record, Document2 doc) {
        TableModel[] tables = record.getTables();
        Paragraph[] elements = record.getTableElements();
        if (tables != null) {
            int length = tables.length;
            for (int i = 0; i < length; i++) {
                if (elements[i] != null) {
                    TableUtils.detachTable(doc, tables[i]);
                }
            }
        }
    }

    /**
     * Registers each recorded table with doc before a write. For each non-null table element it
     * looks up the table reference in the element's packed attributes. If the auxiliary sheet
     * already holds a value at that index, the table is added as a new value and the new id is
     * written into the element's attributes. Otherwise the table is stored at the looked-up index.
     */
    private void attachTables(ProxyRecord record, Document2 doc) {
        TableModel[] tables = record.getTables();
        Paragraph[] elements = record.getTableElements();
        if (tables != null && tables.length != 0) {
            int length = elements.length;
            for (int i = 0; i < length; i++) {
                if (elements[i] != null) {
                    int idx = PackedTable.lookup(elements[i].getOtherAttr(), 16048);
                    if (CodeClassifier.getValue(doc.getAuxSheet(), 89, idx) != null) {
                        int id = doc.getAuxSheet().addValue(89, tables[i]);
                        short[] vals = elements[i].getOtherAttr();
                        // attributes are stored as triples; the table id follows its key
                        for (int j = 0; j < vals.length; j += 3) {
                            // Only keys are tested. On the first matching key, ++j moves to its
                            // value slot, the id is written there and the scan stops, so later
                            // triples are left as they are.
                            if (CellRangeUtils.getRefType(vals[j]) == 89) {
                                CellRangeUtils.setInt(vals, ++j, id);
                                break;
                            }
                        }
                    } else {
                        CodeClassifier.setRangeValue(doc, doc.getAuxSheet(), 89, idx, tables[i]);
                    }
                }
            }
        }
    }

    /**
     * Builds a record for count header paragraphs from index i when type is 102, otherwise footer
     * paragraphs. It holds the paragraphs, the rows they span, their length and their tables, and
     * returns null when every slot is null. Example: slots null, A, null, B give start 1 and end
     * 3. The rows then run from A's start row to B's end row, and the length is B's end offset
     * minus A's start offset.
     */
    public ProxyRecord collectHeaderRange(int i, int count, short type, Document2 doc, long sheetpos) {
        ProxyRecord headerBox = new ProxyRecord();
        ArrayList<TableModel> tableModels = new ArrayList();
        ArrayList<Paragraph> temp = new ArrayList();
        boolean header = (type == 102);
        Paragraph[] paras = new Paragraph[count];
        int start = -1;
        int end = -1;
        // Null slots stay in paras so each position matches index i+j; start and end track the
        // first and last non-null slot.
        for (int j = 0; j < count; j++) {
            Paragraph para = null;
            if (header) {
                para = doc.getHeaderElement(i + j);
            } else {
                para = doc.getFooterElement(i + j);
            }
            paras[j] = para;
            if (para != null) {
                if (start == -1) {
                    start = j;
                    end = start;
                } else {
                    end = j;
                }
            }
        }
        headerBox.setElements(paras);
        if (start != -1) {
            int start2 = ((ComposeElement) paras[start]).getStartParaRow(doc);
            int end2 = ((ComposeElement) paras[end]).getEndParaRow(doc) - start2 + start2;
            Paragraph[][] elements = new Paragraph[end2 - start2][];
            // Each row is copied cell by cell from the sheet at sheetpos, with the row size taken
            // from the system sheet.
            for (int j = start2; j < end2; j++) {
                int length2 = CodeClassifier.getSheetSize(doc.getSysSheet(), j);
                Paragraph[] elements2 = new Paragraph[length2];
                for (int k = 0; k < length2; k++) {
                    Paragraph e = doc.getElement(sheetpos, j, k);
                    elements2[k] = e;
                    // Only the first cell of a top-level row (level 0) is scanned for tables, over
                    // that paragraph's offsets. Models without an element are skipped so the table
                    // and element lists stay parallel.
                    if (k == 0 && e.getLevel(doc) == 0) {
                        Paragraph para2 = e;
                        TableModel[] models = TableUtils.getTablesInRange(doc, para2.getStartOffset(doc), para2.getEndOffset(doc));
                        if (models != null) {
                            for (int ii = 0; ii < models.length; ii++) {
                                if (models[ii] != null && models[ii].getElement() != null) {
                                    tableModels.add(models[ii]);
                                    temp.add(models[ii].getElement());
                                }
                            }
                        }
                    }
                }
                elements[j - start2] = elements2;
            }
            headerBox.setRows(elements);
            headerBox.setLength(paras[end].getEndOffset(doc) - paras[start].getStartOffset(doc));
            // The table arrays are set only when a table was found; otherwise they stay null,
            // which attachTables and detachTables treat as no tables.
            if (tableModels.size() != 0) {
                headerBox.setTableElements(temp.toArray(new Paragraph[temp.size()]));
                headerBox.setTables(tableModels.toArray(new TableModel[tableModels.size()]));
            }
            return headerBox;
        }
        return null;
    }

    /**
     * Reads length consecutive elements of section sectionId starting at element index endOff.
     * Rows and tables are not set, and the record length keeps its unset value. A length of 0
     * gives an empty array.
     */
    public ProxyRecord collectSectionRange(Document2 doc, long sectionId, int endOff, int length) {
        Paragraph[] elements = new Paragraph[length];
        for (int i = 0; i < length; i++) {
            Paragraph e = (ComposeElement) doc.getSectionElement(sectionId, endOff + i);
            elements[i] = e;
        }
        ProxyRecord record = new ProxyRecord();
        record.setElements(elements);
        return record;
    }

    /**
     * Copies the elements covering pos to pos+endOff, using endOff as a length. It finds the
     * common parent of the range, or the section's sheet when there is none. It then walks the
     * rows from the one holding pos to the one holding the last offset. Each row's paragraph and
     * its leaves go into rangeElements, with partial paragraphs and leaves trimmed to the range.
     */
    public synchronized ProxyRecord getRangeElements(Document2 doc, long pos, long endOff) {
        ProxyRecord record;
        try {
            Paragraph parent = ElementTreeUtil.commonElementOfRange(doc, pos, endOff);
            // count is the last offset inside the range and start the offset just after it. For
            // example, pos 100 and endOff 20 give count 119 and start 120; with endOff 0 both are
            // pos.
            long count = pos + (endOff > 0 ? endOff - 1 : 0);
            long start = pos + endOff;
            DoorsRecord recor;
            int start2;
            int end2;
            if (parent != null) {
                recor = parent.getSheet(doc);
                start2 = (int) parent.getChildIndex(doc, pos);
                end2 = (int) parent.getChildIndex(doc, count);
            } else {
                recor = doc.getSection(pos).getSheet(doc);
                start2 = ElementFactory.findRowIndexByOffset(doc, pos);
                end2 = ElementFactory.findRowIndexByOffset(doc, count);
            }
            long position = doc.getLeafStartOffset(pos);
            List<Paragraph> tableElements = null;
            List<TableModel> tebles = null;
            for (int i = start2; i <= end2; i++) {
                Paragraph child = (Paragraph) CodeClassifier.getValue(recor, i, 0);
                // A row's paragraph is added when the range spans several rows, or when the
                // paragraph ends within the range. A single row whose paragraph runs past the
                // range contributes only its leaves.
                if (end2 > start2 || child.getEndOffset(doc) <= start) {
                    // When the range begins inside the first paragraph, a TextRangeElement
                    // covering pos to the paragraph's end, with the same attributes, stands in for
                    // it.
                    if (i == start2 && pos > child.getStartOffset(doc)) {
                        TextRangeElement trange = new TextRangeElement(child.getAttrsID(), pos, child.getEndOffset(doc), doc);
                        trange.setOtherAttr(child.getOtherAttr());
                        rangeElements.add(trange);
                    } else {
                        rangeElements.add(child);
                    }
                }
                // cell1 stays 0 when the row starts at or after pos; otherwise it is the cell
                // holding pos. cell2 is the cell holding the last range offset, clamped to the
                // row's last offset.
                int cell1 = 0;
                if (child.getStartOffset(doc) < pos) {
                    cell1 = ElementTreeUtil.indexOfOffsetInRow(doc, recor, i, Math.max(pos, child.getStartOffset(doc)));
                }
                int cell2 = ElementTreeUtil.indexOfOffsetInRow(doc, recor, i, Math.min(count, child.getEndOffset(doc) - 1L));
                if (!ElementTreeUtil.hasExtraAttr(doc, child)) {
                    while (cell1 <= cell2) {
                        Paragraph leaf = (Paragraph) CodeClassifier.getValue(recor, i, ++cell1);
                        LeafElement chi = (LeafElement) leaf;
                        // position is the current leaf's start offset, and the kept text is the
                        // overlap of the leaf with [pos, start). Example: a leaf at 90 of length
                        // 20 with pos 100 and start 120 gives textOff 10 and textLen 10. A new
                        // TextLeafElement holding chars 10..19 then replaces the leaf.
                        int textLen = (int) Math.min(chi.length() + position, start) - (int) Math.max(pos, position);
                        int textOff = (int) (Math.max(pos, position) - position);
                        // Leaves fully inside the range are added as they are; only leaves cut by
                        // a range boundary are copied.
                        if (textOff != 0 || textLen != chi.length()) {
                            char[] text = chi.subChars(textOff, textLen);
                            leaf = new TextLeafElement(leaf.getAttrsID(), text, leaf.getOtherAttr(), doc);
                        }
                        rangeElements.add(leaf);
                        position = position + (long) chi.length();
                    }
                } else {
                    // Rows with extra attributes are taken whole: only cell 1 is added and
                    // position moves by the paragraph's full length. Tables within the paragraph's
                    // offsets are collected, with the lists created on the first table found.
                    Paragraph para = (Paragraph) CodeClassifier.getValue(recor, i, 1);
                    rangeElements.add(para);
                    position += child.getLength(doc);
                    TableModel[] models = TableUtils.getTablesInRange(doc, child.getStartOffset(doc), child.getEndOffset(doc));
                    if (models != null) {
                        for (int ii = 0; ii < models.length; ii++) {
                            if (models[ii] != null && models[ii].getElement() != null) {
                                if (tebles == null) {
                                    tebles = new ArrayList();
                                    tableElements = new ArrayList();
                                }
                                tableElements.add(models[ii].getElement());
                                tebles.add(models[ii]);
                            }
                        }
                    }
                }
                // When the last row's paragraph ends exactly at start, an empty TextRangeElement
                // placed at start marks the end of the range.
                if (i == end2 && child.getEndOffset(doc) == start) {
                    TextRangeElement range = new TextRangeElement();
                    range.resetStartPos(start);
                    rangeElements.add(range);
                }
            }
            record = new ProxyRecord();
            record.setElements(rangeElements.toArray(new Paragraph[0]));
            // The length recorded is the requested endOff, not the sum of the collected element
            // lengths.
            record.setLength(endOff);
            if (!((tebles == null) ? true : (tebles.size() == 0))) {
                record.setTableElements(tableElements.toArray(new Paragraph[tableElements.size()]));
                record.setTables(tebles.toArray(new TableModel[tebles.size()]));
            }
            rangeElements.clear();
        } finally {
            // Clearing in finally leaves the shared list empty for the next call even when reading
            // throws.
            rangeElements.clear();
        }
        return record;
    }

    /**
     * Collects the note paragraphs of a section between pos and pos+endOff. The sort indexes of
     * both ends pick the paragraphs in the section's range row. Their start and end rows give the
     * rows to copy cell by cell, and tables in top-level rows are gathered as in
     * collectHeaderRange.
     */
    public ProxyRecord getNoteRange(Document2 doc, long sectionId, long pos, long endOff) {
        int startSort = ContentTypeUtil.getManager().findNoteSortIndex(doc, pos, sectionId);
        int endSort = ContentTypeUtil.getManager().findNoteSortIndex(doc, endOff + pos, sectionId);
        int range = ElementFactory.getRangeRow2(doc, sectionId);
        Paragraph[] paras = new Paragraph[endSort - startSort];
        ArrayList<TableModel> tables = new ArrayList();
        ArrayList<Paragraph> tableElements = new ArrayList();
        int i = startSort;
        for (int end = endSort; i < end; i++) {
            Paragraph para = (ComposeElement) doc.getElement(sectionId, range, i);
            paras[i - startSort] = para;
        }
        int start2 = ((ComposeElement) doc.getElement(range, startSort)).getStartParaRow(doc);
        int end2 = ((ComposeElement) doc.getElement(range, endSort - 1)).getEndParaRow(doc);
        long start = doc.getElement(sectionId, start2, 0).getStartOffset(doc);
        // end2 is exclusive, so the last copied row is end2 - 1. end holds the length from start
        // to that row's end offset, not an offset.
        long end = doc.getElement(sectionId, end2 - 1, 0).getEndOffset(doc) - start;
        Paragraph[][] rowParas = new Paragraph[end2 - start2][];
        for (i = start2; i < end2; i++) {
            int length = CodeClassifier.getSheetSize(doc.getSysSheet(), i);
            Paragraph[] elements2 = new Paragraph[length];
            for (int j = 0; j < length; j++) {
                Paragraph e = doc.getElement(sectionId, i, j);
                elements2[j] = e;
                if (j == 0 && e.getLevel(doc) == 0) {
                    Paragraph para2 = e;
                    TableModel[] models = TableUtils.getTablesInRange(doc, para2.getStartOffset(doc), para2.getEndOffset(doc));
                    if (models != null) {
                        for (int ii = 0; ii < models.length; ii++) {
                            if (models[ii] != null && models[ii].getElement() != null) {
                                tables.add(models[ii]);
                                tableElements.add(models[ii].getElement());
                            }
                        }
                    }
                }
            }
            rowParas[i - start2] = elements2;
        }
        ProxyRecord headerBox = new ProxyRecord();
        headerBox.setElements(paras);
        headerBox.setRows(rowParas);
        headerBox.setLength(end);
        if (tables.size() != 0) {
            headerBox.setTableElements(tableElements.toArray(new Paragraph[tableElements.size()]));
            headerBox.setTables(tables.toArray(new TableModel[tables.size()]));
        }
        return headerBox;
    }

    /**
     * Writes the record's elements into the section's range row from cell from. It then updates
     * the section element at attributes[0] with start row attributes[1] and end row attributes[2],
     * plus an attribute id when a fourth value is given. One structure event lists the new
     * elements and the section. attributes needs at least three entries.
     */
    public void replaceSectionContent(Document2 doc, long sectionId, int from, int[] attributes, ProxyRecord elements) {
        try {
            doc.writeLock();
            int index = attributes[0];
            ChangeEvent specialEvent = doc.createSpecialEvent(doc, sectionId, elements.getLength(), 1, 65536 * 4);
            DoorsRecord recor = doc.getIterator(sectionId).getRangeSheet(sectionId);
            Paragraph[] elements2 = elements.getElements();
            int row = doc.getIterator(sectionId).getRangeRow(0L);
            CodeClassifier.setRangeValues(doc, recor, row, from, 0, elements2);
            ComposeElement section = (ComposeElement) doc.getSectionElement(sectionId, index);
            section.setStartParaRow(attributes[1]);
            section.setEndParaRow(attributes[2]);
            if (attributes.length == 4) {
                section.setAttrsID(attributes[3], doc);
            }
            Paragraph[] nodes = new Paragraph[]{section};
            CodeClassifier.setRangeValue(doc, section.getSheet(), row, index, section);
            specialEvent.addNodeInfo(new NodeInfo(doc, row, from, (short) 101, new Paragraph[0], elements2, nodes));
            doc.fireStructureUpdate(specialEvent);
        } finally {
            // The record is cleared and the lock released even when the write throws.
            elements.clear();
            doc.writeUnlock();
        }
    }

    /**
     * Inserts a record's note paragraphs and their rows into the section at position endOff, at
     * the sort index of pos. The paragraphs go into the section's range row and the following rows
     * shift down by the row count. Layout, invalidation and bidi are then updated over the record
     * length, starting at the end offset of the preceding paragraph.
     */
    public void insertParagraphs(Document2 doc, long pos, long endOff, ProxyRecord elements) {
        long offset;
        attachTables(elements, doc);
        try {
            doc.writeLock();
            Paragraph[] eles = elements.getElements();
            Paragraph[][] rowEles = elements.getRows();
            long start = elements.getLength();
            int range = ElementFactory.getRangeRow2(doc, endOff);
            ChangeEvent specialEvent = doc.createSpecialEvent(doc, endOff, start, 2, 0);
            int sort = ContentTypeUtil.getManager().findNoteSortIndex(doc, pos, endOff);
            int end = ElementFactory.getEndParagraphRow2(doc, endOff);
            // With no preceding paragraph (sort 0), the section position itself is the start
            // offset.
            if (sort > 0) {
                offset = doc.getElement(endOff, range, sort - 1).getEndOffset(doc);
            } else {
                offset = endOff;
            }
            Paragraph[] olds = new Paragraph[0];
            int type;
            if (endOff == 3458764513820540928L) {
                type = 104;
            } else {
                type = 105;
            }
            specialEvent.addNodeInfo(new NodeInfo(doc, range, sort, (short) type, olds, eles));
            int rowCount = rowEles.length;
            ElementFactory.shiftElementRows(doc, range, sort, rowCount, true);
            ElementFactory.updateParagraphStyles(0, doc, range, sort, 0, olds, eles);
            if (rowEles != null) {
                int index = ElementFactory.getNextElementIndex(doc, offset);
                // Each row is written in two calls: cell 0 at column 0, then cells 1..n-1 from
                // column 1. For example, a row of 4 cells becomes one call with 1 element and one
                // with 3.
                for (int i = 0; i < rowCount; i++) {
                    ElementFactory.updateParagraphStyles(0, doc, index + i, 0, 1, olds, new Paragraph[]{rowEles[i][0]});
                    int length = rowEles[i].length - 1;
                    Paragraph[] arr = new Paragraph[length];
                    System.arraycopy(rowEles[i], 1, arr, 0, length);
                    ElementFactory.updateParagraphStyles(0, doc, index + i, 1, 0, olds, arr);
                }
                // Rows after the inserted ones are adjusted by rowCount, both at the insertion
                // point and at the section's end row.
                doc.getPM().adjustRows(doc, offset, start, index + rowCount, end + rowCount);
                doc.getPM().invalidate(offset, start);
                doc.getBidiStrategy().updateRange(doc, offset, start, true);
            }
            doc.fireStructureUpdate(specialEvent);
        } finally {
            detachTables(elements, doc);
            elements.clear();
            doc.writeUnlock();
        }
    }

    /**
     * Replaces length offsets at pos with the record's elements through ParagraphEditor, updates
     * bidi over that range and fires an insert event. With no elements it returns early without
     * firing, but finally still detaches tables, clears the record and unlocks.
     */
    public void insertElements(Document2 doc, long pos, ProxyRecord elements, int type) {
        attachTables(elements, doc);
        try {
            doc.writeLock();
            long length = elements.getLength();
            ChangeEvent specialEvent = new ChangeEvent(doc, pos, length, 1, 0);
            Paragraph[] paras = elements.elements;
            if (paras == null) {
                return;
            }
            ParagraphEditor.INSTANCE.replaceElements(pos, length, paras, type, specialEvent);
            doc.getBidiStrategy().updateRange(doc, pos, length, true);
            doc.fireInsertUpdate(specialEvent);
        } finally {
            detachTables(elements, doc);
            elements.clear();
            doc.writeUnlock();
        }
    }

    /**
     * Inserts header rows (type 102) or footer rows. The record's paragraphs go at index idx of
     * the header or footer story's range row, and its rows at rowIndex onward, shifting the rows
     * after them. The structure event is fired only inside the rows branch.
     */
    public void insertRows(Document2 doc, long pos, short headerFooterType, ProxyRecord rowsProxy, int idx, int rowIndex) {
        attachTables(rowsProxy, doc);
        try {
            doc.writeLock();
            long length = rowsProxy.getLength();
            Paragraph[][] rowEles = rowsProxy.getRows();
            Paragraph[] paras = rowsProxy.getElements();
            int end = ElementFactory.getEndParagraphRow2(doc, pos);
            ChangeEvent specialEvent = doc.createSpecialEvent(doc, pos, length, 1, 0);
            boolean header = (headerFooterType == 102);
            // section position of the header or footer story
            long sectId = header ? 1152921504606846976L : 2305843009213693952L;
            int range = ElementFactory.getRangeRow2(doc, sectId);
            Paragraph[] olds = new Paragraph[0];
            int rowCount = rowEles.length;
            ElementFactory.shiftElementRows(doc, range, idx, rowCount, true);
            ElementFactory.updateParagraphStyles(0, doc, range, idx, 0, olds, paras);
            if (rowEles != null) {
                for (int i = 0; i < rowCount; i++) {
                    ElementFactory.updateParagraphStyles(0, doc, rowIndex + i, 0, 1, olds, new Paragraph[]{rowEles[i][0]});
                    int length2 = rowEles[i].length - 1;
                    Paragraph[] arr = new Paragraph[length2];
                    System.arraycopy(rowEles[i], 1, arr, 0, length2);
                    ElementFactory.updateParagraphStyles(0, doc, rowIndex + i, 1, 0, olds, arr);
                }
                doc.getPM().adjustRows(doc, pos, length, rowIndex + rowCount, end + rowCount);
                doc.getPM().invalidate(pos, length);
                doc.getBidiStrategy().updateRange(doc, pos, length, true);
                specialEvent.addNodeInfo(new NodeInfo(doc, range, idx, headerFooterType, olds, paras));
                doc.fireStructureUpdate(specialEvent);
            }
        } finally {
            detachTables(rowsProxy, doc);
            rowsProxy.clear();
            doc.writeUnlock();
        }
    }

    /**
     * Performs the same write as insertElements but does not fire the event. It returns the event
     * for the caller to fire, or null when the record had no elements.
     */
    public ChangeEvent insertElementsWithEvent(Document2 doc, long pos, ProxyRecord elements, int type) {
        ChangeEvent specialEvent;
        attachTables(elements, doc);
        try {
            doc.writeLock();
            long length = elements.getLength();
            specialEvent = new ChangeEvent(doc, pos, length, 1, 0);
            Paragraph[] paras = elements.elements;
            if (paras == null) {
                specialEvent = null;
            } else {
                ParagraphEditor.INSTANCE.replaceElements(pos, length, paras, type, specialEvent);
                doc.getBidiStrategy().updateRange(doc, pos, length, true);
            }
        } finally {
            detachTables(elements, doc);
            elements.clear();
            doc.writeUnlock();
        }
        return specialEvent;
    }

    /**
     * Mutable holder passed between the collect and write methods. It carries top-level elements,
     * the cells of each row, the tables with their anchor paragraphs at matching indexes, and a
     * length.
     */
    public static class ProxyRecord {

        private TableModel[] tables;

        private Paragraph[] tableElements;

        private Paragraph[] elements;

        private Paragraph[][] rows;

        /**
         * Integer.MIN_VALUE marks an unset length; mergeFrom keeps its own length when the other
         * record's length is this value.
         */
        private long length = -2147483648L;

        /**
         * Returns a new empty list; the document is not read.
         */
        public ArrayList<Integer> getLineIndexes(Document2 doc) {
            return new ArrayList(0);
        }

        public void setLength(long length) {
            this.length = length;
        }

        /**
         * Copies each non-null field, and a set length, from another record over this one, so
         * merging partial records builds a whole one. The arrays are shared, not copied.
         */
        public void mergeFrom(ProxyRecord another) {
            long tmp = another.length;
            if (tmp != -2147483648L) {
                this.length = tmp;
            }
            Paragraph[] tmp2 = another.elements;
            if (tmp2 != null) {
                this.elements = tmp2;
            }
            Paragraph[][] tmp3 = another.rows;
            if (tmp3 != null) {
                this.rows = tmp3;
            }
            TableModel[] tmp4 = another.tables;
            if (tmp4 != null) {
                this.tables = tmp4;
            }
            Paragraph[] tmp5 = another.tableElements;
            if (tmp5 != null) {
                this.tableElements = tmp5;
            }
        }

        public void setTables(TableModel[] tables) {
            this.tables = tables;
        }

        public void setElements(Paragraph[] elements) {
            this.elements = elements;
        }

        public void setRows(Paragraph[][] rows) {
            this.rows = rows;
        }

        public Paragraph[] getElements() {
            return this.elements;
        }

        public long getLength() {
            return this.length;
        }

        public void setTableElements(Paragraph[] tableElements) {
            this.tableElements = tableElements;
        }

        public Paragraph[][] getRows() {
            return this.rows;
        }

        public Paragraph[] getTableElements() {
            return this.tableElements;
        }

        public TableModel[] getTables() {
            return this.tables;
        }

        /**
         * Drops all arrays but keeps length; every write method calls it once it has used the
         * record.
         */
        public void clear() {
            this.elements = null;
            this.rows = null;
            this.tableElements = null;
            this.tables = null;
        }
    }
}
