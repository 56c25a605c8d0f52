/*
 * Captures a run of section area slots into a SheetNode tree and later writes them back into a
 * document. createProxy stores the document and target area sheet, loadSectionRange fills the
 * section, row and sheet fields, and appendElementRows reads them to copy each slot's cells and
 * paragraph rows into one child node per slot. restoreProxy walks those children through
 * refreshSectionLayout, which hands each filled slot to insertElement to re-base its rows and
 * ranges, fire change events and register an InsertUndo. The flags and row limits set through
 * invoke govern the copy, filter and paste helper calls made along the way.
 */
package emo.wp.model;

import emo.doc.model.CopyContext;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.Disposable;
import emo.book.model.SheetObject;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.NodeInfo;
import emo.simpletext.model.TextRangeElement;
import emo.simpletext.model.edit.AbstractEdit;
import emo.wp.funcs.FUtilities;
import emo.wp.model.proxy.ProxyDocument;

import java.util.ArrayList;

/**
 * One instance keeps the state of a capture or restore pass in its fields, so later calls depend
 * on what earlier calls stored.
 */
public class ElementInsertBase implements ProxyDocument {
    /**
     * True when the captured span ends exactly at its area's end offset; the span then takes in
     * its end section as well, and the area node is marked hidden.
     */
    protected boolean atAreaEnd;
    /**
     * Start and end of the change event from the most recent insertElement; deleteRange reads them
     * afterwards.
     */
    protected long startOffset = -1;
    protected long endOffset = 0;
    /**
     * Section indexes of the span's start and end offsets, filled by loadSectionRange.
     */
    protected int startSection;
    protected int endSection;
    /**
     * Record whose rows and cells appendElementRows copies into the area sheet.
     */
    protected DoorsRecord paragraphSheet;
    /**
     * Row of the document's element table that holds the three slots of every section.
     */
    protected int rangeRow;
    protected DoorsDocument docArea;
    protected Document2 document;
    /**
     * Elements resolved from the child node being inserted, then replaced by the filtered result
     * of resolveElements.
     */
    protected Paragraph[] elements;
    @Deprecated
    private boolean copyDisabled;
    @Deprecated
    private boolean removeDisabled;
    /**
     * Element kind; 102 selects the first of the two long area values wherever one is chosen, any
     * other value selects the second.
     */
    private short kind;
    /**
     * Row limits received through invoke and passed unchanged to the filter, paste and selection
     * helpers.
     */
    private int[] rowLimits;

    protected ElementInsertBase(short kind) {
        this.kind = kind;
    }

    /**
     * Re-bases the range elements of an inserted run onto offset and returns the run's length.
     * Type 1 lengths before the first type 111 element add to the shift, so with offset 500,
     * preceding lengths 10 and 5 and a first range starting at 200 the shift is 500 + 15 - 200 =
     * 315, applied to every type 111 element. The length is the gap between the first and last
     * range's original starts plus the lengths that follow the last one.
     */
    private long computeSpanLength(Paragraph[] paragraphs, long offset, Document2 doc) {
        int idx = 0;
        int pos = 0;
        long startO = 0, firstStart = 0, count = 0;
        long delta = 0;
        for (; pos < paragraphs.length; pos++) {
            if (paragraphs[pos] == null) {
                continue;
            }
            short type = paragraphs[pos].getElementType();
            if (type == 111) {
                startO = paragraphs[pos].getStartOffset(doc);
                delta = offset + delta - paragraphs[pos].getStartOffset(doc);
                idx = pos;
                firstStart = startO;
                break;
            }
            if (type == 1) {
                delta += paragraphs[pos].getLength(null);
            }
        }
        // shift every range element by the same offset difference
        for (; pos < paragraphs.length; ++pos) {
            if (paragraphs[pos] == null || paragraphs[pos].getElementType() != 111) {
                continue;
            }
            startO = paragraphs[pos].getStartOffset(doc);
            ((TextRangeElement) paragraphs[pos]).moveStart(doc, paragraphs[pos].getStartOffset(doc) + delta);
            idx = pos;
        }

        // With no type 111 element, idx, firstStart and startO all stay 0, so the result is made
        // only of lengths counted from the first element.
        count = startO - firstStart;
        for (int i = idx; i < paragraphs.length; i++) {
            short type = paragraphs[i].getElementType();
            // An element whose type in the document is 0 closes the run: its length is added and
            // counting stops.
            if (paragraphs[i].getType(doc) == 0) {
                count += paragraphs[i].getLength(doc);
                break;
            } else if (type == 1) {
                count += paragraphs[i].getLength(null);
            }
        }
        // chain the range elements backwards from the computed end
        long end = offset + count;
        // Walking from the last element, each range's end is set to the start of the range after
        // it, and the last range ends at offset + count.
        for (int i = paragraphs.length - 1; i >= 0; i--) {
            Paragraph p1 = paragraphs[i];
            if (p1 instanceof TextRangeElement) {
                TextRangeElement ea = (TextRangeElement) p1;
                ea.setEndPos(end);
                end = ea.getStartPos();
            }
        }
        return count;
    }

    /**
     * Leaves area unchanged when offset lies in a masked area; otherwise fills it with slot rows
     * and tags it 102 for the first long kind value and 103 for any other, the mapping
     * restoreProxy reverses.
     */
    protected SheetNode buildLayout(Document2 doc, long offset, long length, long kind, SheetNode area) {
        if (WpTextUtils.getAreaMask(offset) != 0) {
            return area;
        }
        // Must run first, because appendElementRows reads the section and row fields it sets.
        loadSectionRange(doc, offset, length, kind);
        appendElementRows(doc, area);
        area.setKind(kind == 1152921504606846976L ? (short) 102 : (short) 103);
        return area;
    }

    /**
     * Returns null without touching any field when no area sheet is given; otherwise the document
     * and sheet are stored for the copy and element helpers used later.
     */
    @Override
    public SheetNode createProxy(Document2 doc, long offset, long length, DoorsDocument areaSheet) {
        SheetNode areaNode = null;
        if (areaSheet == null) {
            return areaNode;
        }
        document = doc;
        docArea = areaSheet;
        long kind = this.kind == 102 ? 1152921504606846976L : 2305843009213693952L;
        areaNode = new SheetNode(this.kind, areaSheet, doc);
        areaNode = buildLayout(doc, offset, length, kind, areaNode);
        return areaNode;
    }

    /**
     * Adds one child node per slot, three per section, from startSection up to endSection, or
     * through it when the span reaches the area end. With startSection 1, endSection 2 and
     * atAreaEnd false only section 1 is walked, giving slots 3, 4 and 5. Each child carries a list
     * of triplets (a marker value, the source row and the id returned by the copy) that
     * buildRangeArray turns into its cell ranges.
     */
    protected SheetNode appendElementRows(Document2 doc, SheetNode area) {
        int x, y;
        ArrayList<Integer> datarow = new ArrayList<Integer>();
        int totalColumns = paragraphSheet.getSheetId(); // choice: the sheet id, as ComposeBase passes it to copyRange and buildRangeArray
        area.setHidden(atAreaEnd);
        int max = atAreaEnd ? endSection + 1 : endSection;
        for (int rb = startSection; rb < max; ++rb) {
            // three slots per section
            for (x = y = rb * 3; x < y + 3; ++x) {
                datarow.clear();
                int c1 = 0;
                SheetNode row = new SheetNode(kind, docArea, doc);
                Paragraph p1 = doc.getElement(rangeRow, x);
                // An empty slot, or a flagged slot of section 0, is recorded as the placeholder
                // triplet 0, -1, -1 so every slot still yields a child and the restore's slot
                // numbering stays aligned.
                if (p1 == null || (rb == 0 && WpTextUtils.isAreaFlagSet(doc, rangeRow, x))) {
                    datarow.add(0);
                    datarow.add(-1);
                    datarow.add(-1);
                } else {
                    // The slot cell itself is copied first, then cell 0 and every further cell of
                    // each paragraph row the element spans, each with its own marker.
                    c1 = DocumentEditHelper.copyRange(paragraphSheet, rangeRow, x, docArea, totalColumns);
                    datarow.add(995328);
                    datarow.add(rangeRow);
                    datarow.add(c1);
                    ComposeElement dk = (ComposeElement) p1;
                    int start1 = dk.getStartParaRow(doc), end1 = dk.getEndParaRow(doc);
                    // The end row is exclusive: an element on rows 4 to 6 copies rows 4 and 5.
                    for (int i = start1; i < end1; ++i) {
                        c1 = DocumentEditHelper.copyRange(paragraphSheet, i, 0, docArea, totalColumns);
                        DocumentEditHelper.applyParagraphStyle(AuxSheetUtil.getParagraph(paragraphSheet, i, 0), doc, row);
                        datarow.add(4259840);
                        datarow.add(i);
                        datarow.add(c1);
                        int cols = AuxSheetUtil.getCellCount(paragraphSheet, i);
                        for (int j = 1; j < cols; ++j) {
                            c1 = DocumentEditHelper.copyRange(paragraphSheet, i, j, docArea, totalColumns);
                            DocumentEditHelper.applyParagraphStyle(AuxSheetUtil.getParagraph(paragraphSheet, i, j), doc, row);
                            datarow.add(4325376);
                            datarow.add(i);
                            datarow.add(c1);
                        }
                    }
                    // Stores the element's start offset and length on the row before
                    // copyElementIfNeeded reads the row.
                    row.setTotalSize(p1.getStartOffset(doc));
                    row.setBaseValue(p1.getLength(doc));
                    copyElementIfNeeded(row);
                }
                row.setCellRangesRaw(SheetNode.buildRangeArray(datarow, totalColumns, 0));
                area.addChild((CopyContext) row);
            }
        }
        return area;
    }

    /**
     * Everything is read from the iterator at offset; the end section comes from offset + length,
     * and atAreaEnd compares that end with the area's end offset.
     */
    protected void loadSectionRange(Document2 doc, long offset, long length, long kind) {
        paragraphSheet = doc.getIterator(offset).getParagraphSheet(offset);
        long offset2 = offset + length;
        startSection = doc.getSectionIndex(offset);
        endSection = doc.getSectionIndex(offset2);
        rangeRow = doc.getIterator(offset).getRangeRow(kind);
        atAreaEnd = doc.getAreaEndOffset(offset) == offset2;
    }

    /**
     * Writes the captured children of node back into the section containing offset; length here
     * carries the long kind value, mapped to 102 or 103. Child positions count from section * 3,
     * so each child lands in the slot it was captured from.
     */
    protected void refreshSectionLayout(Document2 doc, long offset, long length, boolean isFirst,
            boolean titlePage, SheetNode node) {
        int count = node.childCount();
        // When hidden, the last three children are skipped unless both isFirst and titlePage are
        // set: with six children the loop stops once three remain, leaving out the extra section
        // appendElementRows adds when the span reaches the area end.
        boolean hide = node.isHidden() && (!isFirst || !titlePage);
        int section = doc.getSectionIndex(offset);
        int type = length == 1152921504606846976L ? 102 : 103;
        int base = section * 3;
        int index = base;
        for (int i = 0; i < count; ++i) {
            if (hide && (count - (index - base) == 3)) {
                break;
            }
            SheetNode child = (SheetNode) node.getChild(i);
            int[][] ranges = child.getCellRangesRaw();
            // A child without cell ranges ends the whole restore, leaving later children
            // unwritten.
            if (ranges == null || ranges.length == 0) {
                return;
            }
            Paragraph p = (Paragraph) child.getRangeContent(ranges[0][2], ranges[0][0], ranges[0][3], ranges[0][4]);
            // Empty slot: the first three indexes get an area-change notice, later ones an update
            // with empty arrays; either way index advances to keep slot numbering.
            if (p == null) {
                if (index < 3) {
                    WpTextUtils.notifyAreaChange(doc, index, (short) type);
                    ++index;
                } else {
                    WpTextUtils.notifyAreaUpdate(doc, type, index, 0, new Paragraph[0], new Paragraph[1]);
                    ++index;
                }
            } else {
                applyElementState(child, offset);
                insertElement(doc, offset, child, ranges, index);
                ++index;
            }
            // Only section 0 runs the follow-up below, once its three slots are done: each flagged
            // slot among 3 to 5 is dispatched and notified.
            if (section != 0) {
                continue;
            }
            if (index == 3) {
                for (int j = 0; j < 3; ++j) {
                    int k2 = j + 3;
                    if (!WpTextUtils.isAreaFlagSet(doc, type, k2)) {
                        continue;
                    }
                    WpTextUtils.dispatchAreaUpdate(k2, 1, (short) type, doc);
                    WpTextUtils.notifyAreaUpdate(doc, type, k2, 0, new Paragraph[0], new Paragraph[1]);
                }
            }
        }
    }

    /**
     * No-op for a null area; otherwise the style flags and kind stored on the area decide hiding
     * and which long kind value is passed on.
     */
    @Override
    public void restoreProxy(Document2 doc, long offset, SheetNode area) {
        if (area == null) {
            return;
        }
        document = doc;
        boolean first = area.isStyleB();
        boolean titlePage = area.isStyleD();
        long type = area.getKind() == 102 ? 1152921504606846976L : 2305843009213693952L;
        refreshSectionLayout(doc, offset, type, first, titlePage, area);
    }

    /**
     * Inserts the elements captured in one child into slot index. It looks backward for the
     * nearest filled slot and, when one exists, places the run after it, using that element's end
     * offset and end paragraph row. Rows, ranges and styles are re-based there; a change event, a
     * structure update and an optional undo edit are fired; and the recorded range is then handed
     * to deleteRange and refreshElement.
     */
    protected void insertElement(Document2 doc, long offset, SheetNode area, int[][] ranges, int index) {
        elements = area.resolveCells(doc, ranges);
        this.resolveElements(area, offset);
        if (elements == null || elements.length == 0 || elements[0] == null) {
            return;
        }
        // State from getPM().save() is taken before any change, only when undo is on, and handed
        // to the undo edit; flag 9 stays set while the change is made.
        Object[] states = doc.getUndoFlag() ? doc.getPM().save() : null;
        doc.setFlag(9, true);
        short type = elements[0].getElementType();
        long kind = type == 102 ? 1152921504606846976L : 2305843009213693952L;
        int sheet = WpTextUtils.getRangeRow2(doc, kind); // choice: the area row index passed to getElement, as NoteModel.findRow computes it
        int start = WpTextUtils.getStartParagraphRow2(doc, kind); // choice: the area's start row, as the first-commit twin HeaderFooterBase (CaretFactory.getStartRow, now getStartParagraphRow2)
        ComposeElement prev = null;
        int k = 1;
        // Slots are searched from index - 1 down to 0; the first non-null one wins, and when none
        // is found kind and start keep the area's values.
        while ((index - k) >= 0) {
            prev = (ComposeElement) doc.getElement(kind, sheet, index - k);
            if (prev != null) {
                break;
            }
            ++k;
        }
        if (prev != null) {
            kind = prev.getEndOffset(doc);
            start = prev.getEndParaRow(doc);
        }
        int footer = WpTextUtils.getStartParagraphRow2(doc, kind); // choice: as above
        k = WpTextUtils.getEndParagraphRow2(doc, kind); // choice: the area's end row; HeaderFooterBase keeps the end row unless start == end
        // When the area's start and end rows coincide, end falls back to start.
        int end = footer == k ? start : k;
        long count = this.computeSpanLength(elements, kind, doc);
        int dd = 0;
        Paragraph paragraph = null;
        ArrayList<Paragraph> others = new ArrayList<Paragraph>();
        ArrayList<ArrayList<Paragraph>> listElements = new ArrayList<ArrayList<Paragraph>>();
        ArrayList<Paragraph> tables = new ArrayList<Paragraph>();
        // Elements of type 102 or 103 keep their row span but move to start, so rows 7 to 10
        // become 2 to 5 when start is 2. Each 111 element goes to others and opens a fresh group;
        // type 1 elements join the current group, which is listed once.
        for (; dd < elements.length; ++dd) {
            // A null entry stops the insert at once, before any event is created.
            if (elements[dd] == null) {
                return;
            }
            short tp = elements[dd].getElementType();
            if (tp == 102 || tp == 103) {
                paragraph = (ComposeElement) elements[dd];
                int span = ((ComposeElement) paragraph).getEndParaRow(doc) - ((ComposeElement) paragraph).getStartParaRow(doc);
                ((ComposeElement) paragraph).setStartParaRow(start);
                ((ComposeElement) paragraph).setEndParaRow(start + span);
                continue;
            }
            if (tp == 111) {
                others.add(elements[dd]);
                tables = new ArrayList<Paragraph>();
                continue;
            }
            if (tp != 1) continue;
            tables.add(elements[dd]);
            if (listElements.contains(tables)) continue;
            listElements.add(tables);
        }
        WPDocument wp = (WPDocument) doc;
        ChangeEvent ce = wp.createSpecialEvent(doc, kind, count, 1, 0);
        doc.getPM().invalidate(kind, count);
        doc.getPM().adjustRows(doc, kind, count, start, end);
        Paragraph[] ebdk0 = new Paragraph[0];
        Paragraph[] ebdk1 = new Paragraph[others.size()];
        others.toArray(ebdk1);
        WpTextUtils.updateParagraphStyles(0, doc, start, 0, 1, ebdk0, ebdk1); // choice: HeaderFooterBase's notifyElements(0L, doc, row, 0, 1, ...) passage, now updateParagraphStyles
        // Group i is styled at row start + i.
        int rowIndex = start;
        for (int i = 0; i < listElements.size(); ++i) {
            tables = listElements.get(i);
            Paragraph[] ebdk2 = new Paragraph[tables.size()];
            tables.toArray(ebdk2);
            WpTextUtils.updateParagraphStyles(0, doc, rowIndex + i, 1, 0, ebdk0, ebdk2); // choice: as above (row, 1, 0)
        }
        ebdk0 = new Paragraph[0];
        Paragraph[] ebdk2 = new Paragraph[]{paragraph};
        WpTextUtils.shiftElementRows(doc, sheet, index, others.size(), true); // choice: HeaderFooterBase's updateRowState(doc, areaIndex, sectionIndex, 1, true), now shiftElementRows
        ce.addNodeInfo(new NodeInfo(doc, (short) type, index, (short) type, new Paragraph[0], ebdk2));
        WpTextUtils.updateParagraphStyles(0, doc, (short) type, index, 0, ebdk0, ebdk2); // choice: HeaderFooterBase's notifyElements(0L, doc, areaIndex, sectionIndex, 0, ...) slot insert; the row argument stands as written, as in the NodeInfo above
        doc.getBidiStrategy().applyBidiLevels(doc, kind, count, true);
        TableUtils.rebuildTableList(doc);
        wp.fireStructureUpdate(ce);
        doc.setFlag(9, false);
        // The undo edit receives a fresh getPM().save() taken after the change and the state saved
        // before it.
        if (doc.getUndoFlag()) {
            InsertUndo iu = new InsertUndo(doc, index, (short) type, kind);
            iu.prepareUndo(doc.getPM().save());
            iu.cleanupUndo(states);
            doc.fireUndoableEditUpdate(iu);
        }
        // The event's bounds become the range deleteRange acts on.
        startOffset = ce.getStart();
        endOffset = ce.getEnd();
        this.deleteRange(area);
        this.refreshElement(area);
    }

    /**
     * Skipped when copyDisabled is set through invoke, and copies only when the row's offset lies
     * in an area of this instance's kind.
     */
    protected void copyElementIfNeeded(SheetNode row) {
        if (this.copyDisabled) {
            return;
        }
        long off = row.getTotalSize();
        long length = row.getValue();
        long kind = this.kind == 102 ? 1152921504606846976L : 2305843009213693952L;
        if (WpTextUtils.getAreaMask(off) == kind) {
            FUtilities.copy(document, off, length, row);
        }
    }

    /**
     * Applies the styles held on row to the stored document before insertion.
     */
    protected void applyElementState(SheetNode row, long offset) {
        DocumentEditHelper.applyStyles(document, row);
    }

    /**
     * Arguments are positional: a Boolean at index 0 sets copyDisabled and one at index 1 sets
     * removeDisabled, other Booleans are ignored, and any int[] at any position becomes rowLimits,
     * the last one winning. For example invoke(true, false, limits) disables copying only.
     */
    @Override
    public void invoke(Object ... args) {
        boolean b;
        for (int i = 0; i < args.length; ++i) {
            Object n = args[i];
            if (n instanceof Boolean) {
                b = (Boolean)n;
                if (i == 0) {
                    this.copyDisabled = b;
                } else if (i == 1) {
                    this.removeDisabled = b;
                }
            }
            if (!(n instanceof int[])) continue;
            this.rowLimits = (int[])n;
        }
    }

    /**
     * Acts on the bounds from the last insertElement; skipped when removeDisabled is set or when
     * the start lies outside this kind's area.
     */
    protected void deleteRange(SheetNode row) {
        long start = startOffset;
        long end = endOffset;
        if (!this.removeDisabled) {
            long kind = this.kind == 102 ? 1152921504606846976L : 2305843009213693952L;
            if (WpTextUtils.getAreaMask(start) == kind) {
                DocumentEditHelper.pasteSelection(document, start, end, row, rowLimits);
            }
        }
    }

    /**
     * The filtered array replaces elements; insertElement stops if the result is null, empty or
     * starts with null.
     */
    protected void resolveElements(SheetNode row, long offset) {
        elements = DocumentEditHelper.filterParagraphs(document, offset, elements, row, rowLimits);
    }

    /**
     * A negative start offset on the row skips the paste.
     */
    protected void refreshElement(SheetNode row) {
        long source = row.getStartOffset(); // choice: the node's start offset, as ComposeBase.applyStart reads it before pasteContent
        long length = row.getValue();
        if (source >= 0L) {
            DocumentEditHelper.pasteContent(document, source, length, row, rowLimits);
        }
    }

    /**
     * Undo edit for one slot insert. undo collects the slot's contents into proxyRecord under the
     * write lock and remembers the first non-null element's start row and offset; redo reinserts
     * that record there, so it relies on an earlier undo having filled proxyRecord.
     */
    private class InsertUndo
    extends AbstractEdit {
        private emo.simpletext.model.ProxyDocument.ProxyRecord proxyRecord;
        private int paraRow;
        private Document2 document;
        private int rowIndex;
        private short kind;
        private long offset;

        public InsertUndo(Document2 doc, int index, short kind, long offset) {
            document = doc;
            rowIndex = index;
            this.kind = kind;
            this.offset = offset;
        }

        public void prepareUndo(Object[] states) {
        }

        public void cleanupUndo(Object[] states) {
        }

        /**
         * Disposes each aux-sheet object under 91 at the record's line indexes, clearing its entry
         * first, then drops the record and the document.
         */
        @Override
        public void die() {
            if (proxyRecord != null) {
                for (Integer i : proxyRecord.getLineIndexes(document)) {
                    Disposable aux = (SheetObject)document.getAuxSheet().getObject(91, i);
                    document.getAuxSheet().setObject(91, i, null);
                    aux.dispose();
                }
                proxyRecord.clear();
                proxyRecord = null;
            }
            document = null;
        }

        @Override
        public boolean redo() {
            super.undo();
            // getPM() is disabled while rows are reinserted and enabled again afterwards.
            document.getPM().setEnabled(false);
            ((WPDocument) document).getProxyDocument().insertRows(document, offset, kind, proxyRecord, rowIndex, paraRow);
            document.getPM().setEnabled(true);
            return true;
        }

        @Override
        public boolean undo() {
            super.undo();
            document.getPM().setEnabled(false);
            // Any exception makes undo return false; the lock is released and getPM() re-enabled
            // on every path.
            try {
                document.writeLock();
                proxyRecord = ((WPDocument) document).getProxyDocument().collectHeaderRange(rowIndex, 1, kind, document, offset);
                Paragraph[] eles = proxyRecord.getElements();
                if (eles != null) {
                    for (int i = 0; i < eles.length; ++i) {
                        if (eles[i] == null) {
                            continue;
                        }
                        this.paraRow = ((ComposeElement) eles[i]).getStartParaRow(document);
                        this.offset = ((ComposeElement) eles[i]).getStartOffset(document);
                        break;
                    }
                }
                WpTextUtils.dispatchAreaUpdate(rowIndex, 1, kind, document);
                return true;
            }
            catch (Exception e) {
                return false;
            }
            finally {
                document.writeUnlock();
                document.getPM().setEnabled(true);
            }
        }
    }
}
