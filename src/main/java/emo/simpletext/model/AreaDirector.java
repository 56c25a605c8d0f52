/*
 * Manages the section level of a Document2. It counts and fetches sections through the inherited
 * handle, resolves an offset to an element by the offset's type bits, splits one section at an
 * offset, and merges the sections that a removed range spans. A split or a merge changes a
 * ComposeElement's paragraph-row span, rewrites the record cells through CodeClassifier and fires
 * one structure event. When the undo flag is set, it also posts an edit. InsertSectionEdit and
 * JoinSectionEdit keep the offset, the section index and the saved row triples, and gather
 * displaced content into a ProxyRecord through the document's ProxyDocument.
 */
package emo.simpletext.model;

import app.doors.Disposable;
import app.doors.DoorsRecord;
import emo.book.model.SheetObject;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.edit.AbstractEdit;

/**
 * 节元素管理：查询、插入与合并节。
 */
public class AreaDirector extends AbstractElement2 {

    public AreaDirector(Document2 model) {
        super(model);
    }

    /**
     * 获取子元素个数；
     */
    @Override
    public int getChildCount() {
        return handle.getSectionCount();
    }

    /**
     * 获取索引子元素；
     */
    @Override
    public Paragraph getChildAt(int index) {
        return handle.getSectionElement(index);
    }

    /**
     * 获取对应的部件对象；
     */
    @Override
    public Paragraph getElementByOffset(long offs) {
        // The mask from ElementFactory.getOffsetType chooses the lookup. Zero means a plain
        // offset, resolved directly. The first pair of masks reads a type-101 element, the second
        // pair redirects through a position ID, and any other mask falls back to the text range.
        long tyMask = ElementFactory.getOffsetType(offs);
        if (tyMask == 0L) {
            return ElementFactory.getElementAtOffset(handle, offs);
        }
        if (tyMask == 0x1000000000000000L || tyMask == 0x2000000000000000L) {
            int index = ElementFactory.getRangeIndex2(handle, offs);
            // Integer division maps three consecutive range indexes to one element, e.g. range
            // indexes 6, 7 and 8 all read element 2.
            return handle.getElement(offs, 101, index / 3);
        }
        if (tyMask == 0x3000000000000000L || tyMask == 0x4000000000000000L) {
            // The compose element at offs supplies a position ID, which getOffset turns into
            // another offset that is then resolved like a plain offset.
            int index = ((ComposeElement) ElementFactory.getElementAtOffset(handle, offs)).getPositionID();
            long position = handle.getPM().getOffset(index);
            return ElementFactory.getElementAtOffset(handle, position);
        }
        return handle.getTextRange(offs);
    }

    /**
     * Splits the section holding offset in two. The existing element now ends at split+1, and a
     * new element built from its attributes covers split+1 to the old end, inserted at index+1.
     * For example, a section spanning rows 0..10 split at row 4 becomes rows 0..5 and 5..10.
     */
    public void insertSection(Document2 document, long offset) {
        int index = document.getSectionIndex(offset);
        ComposeElement sect = (ComposeElement) document.getSectionElement(index);
        // Flag 9 is set before any row changes and cleared only after the structure event has
        // fired.
        document.setFlag(9, true);
        // The triple is taken before setEndParaRow runs, so the undo edit can restore the original
        // span.
        int[] oldIndexs = new int[]{index, sect.getStartParaRow(document), sect.getEndParaRow(document)};
        int end = sect.getEndParaRow(document);
        int split = ElementFactory.findRowIndexByOffset(document, offset);
        Paragraph[] oData = new Paragraph[]{sect};
        int newIndex = index + 1;
        sect.setEndParaRow(split + 1);
        Paragraph[] nData = new Paragraph[]{ElementFactory.createElementFromSource(document, sect.getAttributes(), split + 1, end)};
        Paragraph[] docElement = new Paragraph[]{};
        ChangeEvent specialEvent = document.createSpecialEvent(document, offset, 1, 1, 0);
        int row = document.getIterator(offset).getRangeRow(0);
        specialEvent.addNodeInfo(new NodeInfo(document, row, index, (short) 101, docElement, nData, oData));
        DoorsRecord record = document.getIterator(offset).getRangeSheet(offset);
        // With numRows 0, setRangeValues inserts one cell at index+1 and then writes the new
        // element into it.
        CodeClassifier.setRangeValues(document, record, row, index + 1, 0, nData);
        document.fireStructureUpdate(specialEvent);
        document.setFlag(9, false);
        // The edit stores index+1, which is the new section's position, together with the
        // pre-split and post-split row triples.
        if (document.getUndoFlag()) {
            int[] newIndexs = new int[]{index, sect.getStartParaRow(document), sect.getEndParaRow(document)};
            InsertSectionEdit edit = new InsertSectionEdit(document, offset, newIndex, oldIndexs, newIndexs); //记录下要删除的位置;
            document.fireUndoableEditUpdate(edit);
        }
    }

    /**
     * Undo record of a split. undo first collects the content of the added section into records
     * and then rebuilds the original span. redo hands records and the post-split triple back to
     * replaceSectionContent.
     */
    private static class InsertSectionEdit extends AbstractEdit {

        private Document2 doc;

        private long offset;

        private ProxyDocument.ProxyRecord records;

        private int sectionIndex;

        private int[] rowsBefore;

        private int[] rowsAfter;

        private InsertSectionEdit(Document2 doc, long offset, int sectionIndex, int[] rowsBefore, int[] rowsAfter) {
            this.doc = doc;
            this.offset = offset;
            records = new ProxyDocument.ProxyRecord();
            // The length is 1, for the single section this edit stands for.
            records.setLength(1);
            this.sectionIndex = sectionIndex;
            this.rowsBefore = rowsBefore;
            this.rowsAfter = rowsAfter;
        }

        /**
         * Deletes the cell at sectionIndex, which holds the section made by the split. It then
         * restores the surviving element's start and end rows from rowsBefore and writes it back
         * at rowsBefore[0]. One event reports the removed element as the old data.
         */
        private void reinsertSection() {
            ChangeEvent specialEvent = doc.createSpecialEvent(doc, offset, 1, 2, 262144);
            DoorsRecord record = doc.getIterator(offset).getRangeSheet(offset);
            Paragraph[] oData = new Paragraph[]{doc.getSectionElement(sectionIndex)};
            int row = doc.getIterator(offset).getRangeRow(0);
            // numRows 1 with empty data removes exactly one cell and writes nothing.
            CodeClassifier.setRangeValues(doc, record, row, sectionIndex, 1, new Paragraph[]{});
            // The survivor sits at rowsBefore[0], one below sectionIndex, so deleting the cell
            // above it does not shift it.
            ComposeElement element = (ComposeElement) doc.getSectionElement(offset, rowsBefore[0]);
            element.setStartParaRow(rowsBefore[1]);
            element.setEndParaRow(rowsBefore[2]);
            Paragraph[] nData = new Paragraph[]{element};
            CodeClassifier.setRangeValue(doc, element.getSheet(), row, rowsBefore[0], element);
            specialEvent.addNodeInfo(new NodeInfo(doc, row, sectionIndex, (short) 101, oData, new Paragraph[]{}, nData));
            doc.fireStructureUpdate(specialEvent);
        }

        @Override
        public void die() {
            // Each aux sheet object found at (91, i) for the record's line indexes is detached
            // from the sheet before it is disposed. A second call skips the loop because records
            // is then null.
            if (records != null) {
                for (int i : records.getLineIndexes(doc)) {
                    Disposable object = (SheetObject) doc.getAuxSheet().getObject(91, i);
                    doc.getAuxSheet().setValue(91, i, null);
                    object.dispose();
                }
                records.clear();
                records = null;
            }
            doc = null;
        }

        @Override
        public boolean redo() {
            // Redo reapplies the split from the saved post-split rows and the content gathered by
            // undo.
            doc.getProxyDocument().replaceSectionContent(doc, offset, sectionIndex, rowsAfter, records);
            return true;
        }

        @Override
        public boolean undo() {
            // Content must be collected before reinsertSection deletes the section at
            // sectionIndex, otherwise it would be lost with the cell.
            ProxyDocument.ProxyRecord record = doc.getProxyDocument().collectSectionRange(doc, offset, sectionIndex, 1);
            records.mergeFrom(record);
            reinsertSection();
            return true;
        }
    }

    @Override
    public Paragraph[] getElementsInRange(long offset, long length) {
        int startIndex = handle.getSectionIndex(offset);
        int endIndex = handle.getSectionIndex(offset + length) + 1;
        Paragraph[] ans = new Paragraph[endIndex - startIndex];
        for (int i = startIndex; i < endIndex; i++) {
            ans[i - startIndex] = handle.getSectionElement(i);
        }
        return ans;
    }

    @Override
    public int getIndexOfOffset(long offset) {
        return handle.getSectionIndex(offset);
    }


    /**
     * Whether position is the first offset of the section that holds it.
     */
    public boolean isSectionStart(Document2 document, long position) {
        Paragraph section = document.getSection(position);
        return section != null && section.getStartOffset(document) == position;
    }

    /**
     * A section is removable only when the position is a plain offset (type 0), the element
     * exists, the section spans at most one paragraph row, and the paragraph at the position is no
     * longer than 1.
     */
    public boolean isRemovableSection(Document2 document, long position) {
        if (ElementFactory.getOffsetType(position) != 0L) {
            return false;
        }
        int index = document.getSectionIndex(position);
        ComposeElement element = (ComposeElement) document.getSectionElement(position, index);
        if (element ==null){
            return  false;
        }
        // b is the number of paragraph rows. For example, start row 3 and end row 5 give 2, which
        // rejects the section.
        int b = element.getEndParaRow(document) - element.getStartParaRow(document);
        if (b > 1 || (document.getParagraph(position) != null && document.getParagraph(position).getLength(document) > 1)) {
            return false;
        }
        if (ContentTypeUtil.isWPType(document.getContentType()) && ContentTypeUtil.getManager().hasHF(document, position)) {
            if (index == 0) {
                for (int i = 0; i < 3; i++) {
                    ComposeElement element1 = (ComposeElement) document.getElement(position, 102, i);
                    if (!ContentTypeUtil.isWPType(document.getContentType())) {
                        if (ContentTypeUtil.getManager().isDefaultHF(document, element1)) {
                            return false;
                        }
                    }
                    ComposeElement element2 = (ComposeElement) document.getElement(position, 103, i);
                    if (!ContentTypeUtil.isWPType(document.getContentType())) {
                        if (ContentTypeUtil.getManager().isDefaultHF(document, element2)) {
                            return false;
                        }
                    }
                }

            }
        }
        return true;
    }

    /**
     * Joins the sections that a removal of len at off crosses. left and right are the sections
     * holding the first and last removed offsets. The survivor is chosen by isRemoveJoinPre for
     * type 101 and widens to rows s..e, and the sections between are dropped. It returns early for
     * content type 8, for a removal covering the whole area, or when right is not past left or
     * lies beyond the last section.
     */
    @Override
    public void adjustRange(long off, long len) {
        if (handle.getContentType() == 8) {
            return;
        }
        boolean preSection = handle.getIterator(off).isRemoveJoinPre(off, len, null, (short) 101);
        long start = handle.getAreaStartOffset(off);
        long end = handle.getAreaEndOffset(off);
        // A removal that covers the whole area leaves no boundary to join.
        if (len >= end - start) {
            return;
        }
        long last = off + len;
        int left = ElementFactory.getRangeIndex2(handle, off);
        int right = ElementFactory.getRangeIndex2(handle,
                last >= end ? last - 1 : last);
        int max = handle.getSectionCount(off);
        ComposeElement current = (ComposeElement) handle.getSectionElement(off, left);
        if (right <= left || right >= max) {
            return;
        }
        ChangeEvent specialEvent = handle.createSpecialEvent(handle,
                off, len,
                2, 262144);
        ComposeElement l = (ComposeElement) handle.getSectionElement(off, left);
        ComposeElement r = (ComposeElement) handle.getSectionElement(off, right);
        int s = l.getStartParaRow(handle);
        int e = r.getEndParaRow(handle);
        // For example, with left 1 and right 3: preSection keeps 1, drops 2 and 3, and extends 1's
        // end row to 3's end row. Otherwise it keeps 3, drops 1 and 2, and pulls 3's start row
        // back to 1's start row.
        ComposeElement source = preSection ? l : r;
        int sz = right - left;
        Paragraph[] oData = new Paragraph[sz];
        for (int i = 0; i < sz; i++) {
            // The shift by one skips the survivor when it is the left section, so oData holds only
            // the removed sections.
            oData[i] = (ComposeElement) handle.getSectionElement(off, i + left + (preSection ? 1 : 0));
        }
        // The survivor's index and rows are captured before they are changed, for undo.
        int[] oIndexs = new int[]{preSection ? left : right, source.getStartParaRow(handle), source.getEndParaRow(handle)};
        if (preSection) {
            source.setEndParaRow(e);
        } else {
            source.setStartParaRow(s);
        }
        Paragraph[] nData = new Paragraph[]{source};
        int row = handle.getIterator(off).getRangeRow(0);
        // The survivor is rewritten at its old index before the cells are removed. If it is the
        // right section, removing left..right-1 then shifts it down to left.
        CodeClassifier.setRangeValue(handle, source.getSheet(),
                row, oIndexs[0], source);
        specialEvent.addNodeInfo(new NodeInfo(handle, row, left + (preSection ? 1 : 0), (short) 101,
                oData, new Paragraph[]{}, nData));
        DoorsRecord record = handle.getIterator(off).getRangeSheet(off);
        CodeClassifier.setRangeValues(handle, record, row, left + (preSection ? 1 : 0), sz, new Paragraph[]{});
        handle.fireStructureUpdate(specialEvent);
        if (handle.getUndoFlag()) {
            JoinSectionEdit edit = new JoinSectionEdit(handle, off, len
                    , left + (preSection ? 1 : 0), oIndexs);
            // recordElements must run before redo, because it supplies the element count that redo
            // collects.
            edit.recordElements(oData);
            handle.fireUndoableEditUpdate(edit);
        }
    }

    /**
     * Undo record of a join. undo restores the saved rows and content through
     * replaceSectionContent. redo collects elementCount sections into records and then removes the
     * saved length of area range at the offset.
     */
    static class JoinSectionEdit extends AbstractEdit {

        private int elementCount;

        private Document2 doc;

        private long offset;

        private ProxyDocument.ProxyRecord records;

        private int sectionIndex;

        private int[] rows;

        public JoinSectionEdit(Document2 doc, long offset, long length,
                               int sectionIndex, int[] sectionRows) {
            this.doc = doc;
            this.offset = offset;
            records = new ProxyDocument.ProxyRecord();
            // The removed length is stored here and read back by redo.
            records.setLength(length);
            this.sectionIndex = sectionIndex;
            this.rows = sectionRows;
        }

        public void recordElements(Paragraph[] elements) {
            records.setElements(elements);
            elementCount = elements.length;
        }

        @Override
        public void die() {
            if (records != null) {
                for (int i : records.getLineIndexes(doc)) {
                    Disposable object = (SheetObject) doc.getAuxSheet().getObject(91, i);
                    doc.getAuxSheet().setValue(91, i, null);
                    object.dispose();
                }
                records.clear();
                records = null;
            }
            doc = null;
        }

        @Override
        public boolean redo() {
            long len = records.getLength();
            ProxyDocument.ProxyRecord record = doc.getProxyDocument().collectSectionRange(doc, offset, sectionIndex, elementCount);
            records.mergeFrom(record);
            ElementFactory.removeAreaRange(doc, offset, len);
            return true;
        }

        @Override
        public boolean undo() {
            doc.getProxyDocument().replaceSectionContent(doc, offset, sectionIndex, rows, records);
            return true;
        }
    }

}
