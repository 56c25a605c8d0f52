/*
 * Captures a run of compose elements (a table or a list) from a document into a SheetNode, and
 * later rebuilds them from that node. On capture, createProxy runs layoutRange, which runs
 * computeRows and then buildParaLines to record copied cell keys, extents and sizes;
 * copyToDocument then copies the covered text. On restore, restoreProxy runs composeBlock
 * (resolveCells, bindElements, insertElements, table list rebuild) and then applyStart and
 * applyEnd, which read the start offset that insertElements stored on the node. The document,
 * context, row range and elements live in fields shared by these steps, so each capture or restore
 * must finish before the next one starts on the same instance.
 */
package emo.wp.model;

import emo.book.model.SheetObject;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.NodeInfo;
import emo.simpletext.model.TextRangeElement;
import emo.simpletext.model.ProxyDocument.ProxyRecord;
import emo.simpletext.model.edit.AbstractEdit;
import emo.wp.funcs.FUtilities;
import emo.wp.model.proxy.ProxyDocument;

import java.util.ArrayList;

/**
 * ComposeBase creates and restores the compose elements of a document.
 */

public class ComposeBase implements ProxyDocument {

    /**
     * Half-open range [startRow, endRow) of element indexes set by computeRows; buildParaLines
     * copies nothing unless endRow is greater than startRow.
     */
    protected int startRow, endRow;
    /**
     * Holds what resolveCells returned, then the filtered array from bindElements; insertElements
     * works on the latter.
     */
    protected Paragraph[] elements;
    protected DoorsDocument context;
    protected Document2 document;
    /**
     * Set by invoke from an int[] argument and handed to filterParagraphs, pasteContent and
     * pasteSelection.
     */
    private int[] paraIds;
    /**
     * Set by the first Boolean argument of invoke; when true, copyToDocument returns without
     * copying.
     */
    @Deprecated
    private boolean suppressUndo;
    /**
     * Set by the second Boolean argument of invoke; when true, applyStart skips pasteContent, but
     * applyEnd still pastes.
     */
    @Deprecated
    private boolean suppressRedo;
    /**
     * The factory passes 105 or 104; createProxy picks its state mask from this value.
     */
    private short elementType;

    protected ComposeBase(short type) {
        elementType = type;
    }

    /**
     * Compose paragraphs into elements, and then refresh the table
     * list of the document.
     */
    protected void composeBlock(Document2 doc, long offset, long extent, SheetNode nodeRef) {
        // this.elements is assigned even for a null or empty result, so later reads of the field
        // see that result.
        Paragraph[] ret = nodeRef.resolveCells(doc, nodeRef.getCellRangesInternal());
        this.elements = ret;
        if (ret == null || ret.length == 0) return;
        // bindElements must run first: it replaces this.elements with the filtered array, and the
        // call below inserts that array, not ret.
        bindElements(nodeRef, offset);
        insertElements(doc, offset, extent, nodeRef, this.elements);
        TableUtils.rebuildTableList(doc);
    }

    /**
     * Insert the elements into the document.
     */
    protected void insertElements(Document2 doc, long offset, long extent, SheetNode nodeRef, Paragraph[] elements) {
        if (elements == null || elements.length == 0) return;
        // State captured before any change, so ElementEdit.undo can restore it.
        Object[] state1 = doc.getPM().save();
        // Flag 9 stays set for the whole structural update and is cleared only after the structure
        // event has fired.
        doc.setFlag(9, true);
        // When the position falls after note ranges in its section, offset2 moves to the end of
        // the last one (index count - 1); with count 0 it stays at extent.
        int count = WpTextUtils.queryNoteRangeCount(doc, offset, extent);
        int section = WpTextUtils.getRowIndexAt(doc, extent);
        long offset2 = extent;
        if (count > 0) {
            offset2 = doc.getElement(extent, section, count - 1).getEndOffset(doc);
        }
        int startPara = ElementFactory.findRowIndexByOffset(doc, offset2);
        int startOffset = ElementFactory.getStartParagraphRow2(doc, offset2);
        int endOffset = ElementFactory.getEndParagraphRow2(doc, offset2);
        // A single-row span (start row equal to end row) falls back to the row found by offset.
        int endColumn = startOffset == endOffset ? startPara : endOffset;
        long oldValue = nodeRef.getValue();
        // Offsets are fixed up before the loop below reads rows and creates positions.
        adjustElementOffsets(elements, offset2, oldValue, doc);
        ArrayList<Paragraph> paraCompose = new ArrayList<Paragraph>(), paraHeads = new ArrayList<Paragraph>();
        ArrayList<ArrayList<Paragraph>> paraParas = new ArrayList<ArrayList<Paragraph>>();
        ArrayList<Paragraph> paras = new ArrayList<Paragraph>();
        long[] extents = nodeRef.getExtents();
        int[] ids = new int[extents.length];
        int compose = 0;
        int beadIdx = 0;
        // Sorts elements into compose elements (105 or 104), heads (111) and paragraph groups
        // (type 1); other types are skipped.
        for (int ii = 0; ii < elements.length; ii++) {
            short type = elements[ii].getElementType();
            if (type == 105 || type == 104) {
                ComposeElement ue = (ComposeElement) elements[ii];
                // Each compose element takes the next recorded extent in order, so there may be no
                // more compose elements than extents.
                int pos = ids[beadIdx] = doc.createPosition(offset + extents[beadIdx], true);
                ue.setPositionID(pos);
                int delta = ue.getEndParaRow(doc) - ue.getStartParaRow(doc);
                // Rows are renumbered one after another from startPara, each keeping its span:
                // with startPara 10 and spans 3 and 2, the first gets 10..13 and the second
                // 13..15.
                int row = startPara + compose;
                ue.setStartParaRow(row);
                ue.setEndParaRow(row + delta);
                compose += delta;
                paraCompose.add(elements[ii]);
                beadIdx++;
            } else if (type == 111) {
                paraHeads.add(elements[ii]);
                // A head starts a new group; type-1 paragraphs that come before any head go into
                // the initial list.
                paras = new ArrayList<Paragraph>();
            } else if (type == 1) {
                paras.add(elements[ii]);
                // The list is registered once, when its first paragraph arrives; later additions
                // mutate the same registered list.
                if (!paraParas.contains(paras))
                    paraParas.add(paras);
            }
        }
        // The document must be a WPDocument; the cast throws otherwise.
        WPDocument doc2 = (WPDocument) doc;
        ChangeEvent event = doc2.createSpecialEvent(doc, offset2, oldValue, 1, 0);
        doc.getPM().invalidate(offset2, oldValue);
        doc.getPM().adjustRows(doc, offset2, oldValue, startPara, endColumn);
        Paragraph[] paren = new Paragraph[0];
        Paragraph[] heads = new Paragraph[paraHeads.size()];
        paraHeads.toArray(heads);
        // Heads are styled at startPara, and paragraph group i at startPara + i.
        ElementFactory.updateParagraphStyles(0, doc, startPara, 0, 1,
                paren, heads);
        int len = paraParas.size();
        for (int i = 0; i < len; i++) {
            ArrayList<Paragraph> paraList = paraParas.get(i);
            Paragraph[] paraArray = new Paragraph[paraList.size()];
            paraList.toArray(paraArray);
            ElementFactory.updateParagraphStyles(0, doc, startPara + i, 1,
                    0, paren, paraArray);
        }
        Paragraph[] unuse = new Paragraph[0];
        Paragraph[] composes = new Paragraph[paraCompose.size()];
        paraCompose.toArray(composes);
        ElementFactory.shiftElementRows(doc, section, count, paraHeads.size(), true);
        // 104 when the position equals the list mask createProxy uses, else 105, mirroring the
        // kind-to-mask mapping in restoreProxy.
        int structureType = extent == 3458764513820540928L ? 104 : 105;
        event.addNodeInfo(new NodeInfo(doc, section, count, (short) structureType, unuse, composes));
        ElementFactory.updateParagraphStyles(0, doc, section, count, 0, unuse, composes);
        doc.getBidiStrategy().updateBidi(doc, offset2, oldValue, true);
        doc2.fireStructureUpdate(event);
        // applyStart and applyEnd paste only when this start offset is not negative.
        nodeRef.setStartOffset(event.getStart());
        doc.setFlag(9, false);
        // state2 is taken after every change above, so redo can restore the finished layout.
        if (doc.getUndoFlag()) {
            Object[] state2 = doc.getPM().save();
            doc.fireUndoableEditUpdate(new ElementEdit(doc, offset, extent, nodeRef.getParent().getValue(), state1, state2));
        }
    }

    /**
     * Adjust elements offset in the document.
     */
    private void adjustElementOffsets(Paragraph[] elements, long offset, long extent, Document2 doc) {
        // The delta is the total length of type-1 elements before the first head, plus the gap
        // from that head's start to offset. With offset 100, one 5-long paragraph and a head
        // starting at 40, delta is 65 and the head moves to 105.
        long delta = 0;
        int ii = 0;
        for (ii = 0; ii < elements.length; ii++) {
            if (elements[ii] == null) continue;
            short type = elements[ii].getElementType();
            if (type == 111) {
                delta += offset - elements[ii].getStartOffset(doc);
                break;
            } else if (type == 1) {
                delta += elements[ii].getLength(null);
            }
        }
        // Continues from the first head; when there is no head, ii already equals the length and
        // nothing moves.
        for (; ii < elements.length; ii++) {
            if (elements[ii] != null && elements[ii].getElementType() == 111) {
                ((TextRangeElement) elements[ii]).moveStart(doc, elements[ii].getStartOffset(doc) + delta);
            }
        }
        // Walking backwards, the last range element ends at offset + extent, and each earlier one
        // ends where the one after it starts.
        long pos = offset + extent;
        for (int i = elements.length - 1; i >= 0; i--) {
            Paragraph p = elements[i];
            if (p instanceof TextRangeElement) {
                TextRangeElement end = (TextRangeElement) p;
                end.setEndPos(pos);
                pos = end.getStartPos();
            }
        }
    }

    /**
     * 计算范围内的起止行
     */
    protected void computeRows(Document2 doc, long start, long length, long mask) {
        // Both bounds are note range counts under the same mask, taken at the two ends of the
        // range.
        startRow = WpTextUtils.queryNoteRangeCount(doc, start, mask);
        endRow = WpTextUtils.queryNoteRangeCount(doc, start + length, mask);
    }

    /**
     * 计算范围内的行并生成节点数据。
     */
    protected SheetNode layoutRange(Document2 doc, long off, long ext, long type, SheetNode nodeRef) {
        // A nonzero area mask leaves the node as it came in and does not touch startRow or endRow.
        if (WpTextUtils.getAreaMask(off) != 0L) {
            return nodeRef;
        }
        computeRows(doc, off, ext, type);
        buildParaLines(doc, off, ext, type, nodeRef);
        return nodeRef;
    }

    @Override
    public SheetNode createProxy(Document2 doc, long start, long end, DoorsDocument context) {
        // Without a context, nothing is captured.
        if (context == null) return null;
        // Stored for copyToDocument and buildParaLines, which read the fields rather than
        // parameters.
        this.document = doc;
        this.context = context;
        long state = 0L;
        short elementType = this.elementType;
        // Type 105 gets one mask; any other type gets the other.
        if (elementType == 105) state = 4611686018427387904L;
        else
            state = 3458764513820540928L;
        final SheetNode ret = layoutRange(doc, start, end, state, new SheetNode(elementType, context, doc));
        // A node with no final cell ranges and no extras means nothing was captured, so null is
        // returned and no copy is made.
        if (ret.getCellRangesFinal() == null && ret.countExtras() == 0) return null;
        copyToDocument(ret);
        return ret;
    }

    protected void copyToDocument(SheetNode nodeRef) {
        if (suppressUndo) return;
        // These are the start position and length that buildParaLines stored on the node.
        long offset = nodeRef.getTotalSize();
        long extent = nodeRef.getValue();
        FUtilities.copy(document, offset, extent, nodeRef);
    }

    @Override
    public void invoke(Object... params) {
        // Boolean arguments count only at index 0 or 1; an int[] at any index sets paraIds, and
        // the last one wins. A call holding only an int[] leaves both flags false.
        for (int i = 0; i < params.length; i++) {
            Object param = params[i];
            if (param instanceof Boolean) {
                boolean value = ((Boolean) param).booleanValue();
                if (i == 0) {
                    suppressUndo = value;
                } else if (i == 1) {
                    suppressRedo = value;
                }
            }
            if (param instanceof int[]) paraIds = (int[]) param;
        }
    }

    protected SheetNode buildParaLines(Document2 doc, long start, long end, long param, SheetNode nodeRef) {
        if (endRow > startRow) {
            DoorsRecord record = doc.getIterator(start).getParagraphSheet(start);
            int bread = record.getSheetId(); // choice: the record's sheet id, which buildRangeArray stores as the ranges' sheet and resolveCells reads back with getSheet
            DoorsRecord aux = doc.getSysSheet();
            ArrayList<Integer> cellRanges = new ArrayList<Integer>();
            int section = WpTextUtils.getRowIndexAt(doc, param);
            long startPos = doc.getElement(section, startRow).getStartOffset(doc);
            long length = doc.getElement(section, endRow - 1).getEndOffset(doc) - startPos;
            long[] extents = new long[endRow - startRow];
            int[] ids = new int[endRow - startRow];

            // For each element, one triple (tag, row, key) is added for the element itself, then
            // for each of its paragraph rows a triple for cell 0 and one for each of cells 1 to nn
            // - 1. A row with 3 cells yields 3 triples.
            for (int index = startRow; index < endRow; index++) {
                ComposeElement element = (ComposeElement) doc.getElement(section, index);
                // The extent is stored relative to start; insertElements adds it back to its
                // offset when creating positions.
                extents[index - startRow] = element.getLocation(doc) - start;
                ids[index - startRow] = element.getPositionID();
                int block = index;
                int key = DocumentEditHelper.copyRange(record, section, block, context, bread);
                cellRanges.add(995328);
                cellRanges.add(section);
                cellRanges.add(key);
                int para = element.getStartParaRow(doc);
                int end2 = element.getEndParaRow(doc);
                for (; para < end2; para++) {
                    block = para;
                    key = DocumentEditHelper.copyRange(record, block, 0, context, bread);
                    DocumentEditHelper.applyParagraphStyle(AuxSheetUtil.getSheetElement(record, block, 0), doc, nodeRef);
                    cellRanges.add(4259840);
                    cellRanges.add(para);
                    cellRanges.add(key);
                    // The cell count comes from the system sheet, while the copies are taken from
                    // the paragraph sheet record.
                    int nn = AuxSheetUtil.getSheetRowAt(aux, para);
                    for (int kk = 1; kk < nn; kk++) {
                        block = para;
                        int col = kk;
                        key = DocumentEditHelper.copyRange(record, block, col, context, bread);
                        DocumentEditHelper.applyParagraphStyle(AuxSheetUtil.getSheetElement(record, block, col), doc, nodeRef);
                        cellRanges.add(4325376);
                        cellRanges.add(para);
                        cellRanges.add(key);
                    }
                }
            }
            nodeRef.setTotalSize(startPos);
            nodeRef.setBaseValue(length);
            nodeRef.setExtents(extents);
            int[][] ranges = SheetNode.buildRangeArray(cellRanges, bread, 0);
            nodeRef.setCellRanges(ranges);
            // The kind recorded here is what restoreProxy maps back to a mask.
            nodeRef.setKind(param == 4611686018427387904L ? (short) 105
                    : (short) 104);
            return nodeRef;
        }
        return nodeRef;
    }

    /**
     * 恢复到原始状态
     */
    @Override
    public void restoreProxy(Document2 doc, long startPos, SheetNode nodeRef) {
        // A null node leaves the document unchanged.
        if (nodeRef == null) {
            return;
        }
        this.document = doc;
        composeBlock(doc, startPos, nodeRef.getKind() == 105 ? 4611686018427387904L : 3458764513820540928L, nodeRef);
        // Content goes to the original position before the selection goes to the current one.
        applyStart(nodeRef);
        applyEnd(nodeRef);
        // Reset afterwards so both apply methods skip until insertElements sets the offset again.
        nodeRef.setStartOffset(-1);
    }

    /**
     * 将文本粘贴到原始位置
     */
    protected void applyStart(final SheetNode nodeRef) {
        long startPos = nodeRef.getStartOffset();
        final long param = nodeRef.getValue();
        if (suppressRedo == false && startPos >= 0)
            DocumentEditHelper.pasteContent(document, startPos, param, nodeRef, paraIds);
    }

    /**
     * 将文本粘贴到现在位置
     */
    protected void applyEnd(SheetNode nodeRef) {
        long startPos = nodeRef.getStartOffset();
        final long param = nodeRef.getValue();
        if (startPos >= 0)
            DocumentEditHelper.pasteSelection(document, startPos, param, nodeRef, paraIds);
    }

    /**
     * 绑定到文本中
     */
    protected void bindElements(SheetNode nodeRef, long startPos) {
        // Styles are applied before filtering, so filterParagraphs sees the styled document.
        DocumentEditHelper.applyStyles(document, nodeRef);
        elements = DocumentEditHelper.filterParagraphs(document, startPos, elements, nodeRef, paraIds);
    }

    private static class ElementEdit extends AbstractEdit {

        /**
         * Null until undo collects the note range; redo reinserts with it, and die disposes of the
         * objects it lists.
         */
        private ProxyRecord positionIds;
        private Document2 document;
        private long startOffset, endOffset;
        private Object[] oldState, newState;
        /**
         * Holds the parent node's value, passed to getNoteRange and moveNoteArea on undo.
         */
        private long flags;

        public ElementEdit(Document2 doc, long off, long ext, long type, Object[] oldState, Object[] newState) {
            this.document = doc;
            startOffset = off;
            endOffset = ext;
            this.oldState = oldState;
            this.newState = newState;
            this.flags = type;
        }

        @Override
        public void die() {
            ProxyRecord record = positionIds;
            if (record != null) {
                for (int index : record.getLineIndexes(document)) {
                    // The cell is cleared before its object is disposed of, so the sheet no longer
                    // refers to it.
                    SheetObject object = (SheetObject) document.getAuxSheet().getObject(91, index);
                    document.getAuxSheet().setObject(91, index, null);
                    object.dispose();
                }
                positionIds.clear();
                positionIds = null;
            }
        }

        /**
         * 重做时将对象插入到支持的位置。
         */
        @Override
        public boolean redo() {
            super.redo();
            // Disabled while the saved state is restored and the paragraphs are reinserted, then
            // enabled again.
            document.getPM().setEnabled(false);
            document.getPM().restore(newState);
            ((WPDocument) document).getProxyDocument().insertParagraphs(document, startOffset, endOffset, positionIds);
            document.getPM().setEnabled(true);
            return true;
        }

        /**
         * 撤消时只需将对象移除。
         */
        @Override
        public boolean undo() {
            super.undo();
            document.getPM().setEnabled(false);
            try {
                document.writeLock();
                // The range is collected before the area is moved out, so a later redo still has
                // the positions.
                positionIds = ((WPDocument) document).getProxyDocument().getNoteRange(document, endOffset, startOffset, flags);
                WpTextUtils.moveNoteArea(document, endOffset, startOffset, flags); // choice: the note range just collected by getNoteRange is taken out through moveNoteArea (NoteModel.removeParagraphs)
            } finally {
                // Runs even if removal fails: the lock is released, oldState restored and the
                // manager enabled.
                document.writeUnlock();
                document.getPM().restore(oldState);
                document.getPM().setEnabled(true);
            }
            return true;
        }

    }
}
