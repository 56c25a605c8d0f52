/*
 * Pastes a table block held by a clipboard link either as a new floating table or into a table
 * already at the caret. bindLink must run first: it stores the link, the per-row item lists, the
 * row and column counts and the saved cell-node grid, and every other method reads these. The
 * source sheet is always found again through getRowSpanLimit from the link's table data.
 * dispatchEdit chooses a strategy from the copied and target selection types, either refusing with
 * a message or routing to the row, span, column, tab or merge pastes. applyEditFlagged builds a
 * fresh sheet from the source cells and creates a table model at the caret from it, then pastes
 * each cell's saved content and sets direction, revisions, captions and merging with a preceding
 * table.
 */
package emo.table.model.copy;

import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ReflectionHelper;
import emo.core.TextAttrFilter;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableRepaint;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableUtils2;
import emo.resource.object.insert.CaptionConstantsObj;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRangeElement;
import emo.style.TextStyle;
import emo.system.MessageDialog;
import emo.system.link.ClipItem;
import emo.table.control.TableControlUtil;
import emo.table.model.FTModel;
import emo.table.model.TableModelOps;
import emo.table.model.TableEditUtil;
import emo.table.model.undo.TableEdit;
import emo.table.model.undo.TableOpEdit;
import app.wp.control.AttrApplier;
import app.wp.control.PasteController;
import emo.wp.funcs.FUtilities;
import emo.interfacekit.table.TableLookup;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.DocumentEditHelper;
import emo.wp.model.SheetNode;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import emo.wp.pastelink.LinkRangeHandler;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Editor for table blocks copied from a sheet-backed table; it overrides the TableEditor hooks so
 * sizes, styles, widths and merged ranges all come from the source sheet that the bound clipboard
 * link names.
 */
public class FloatTableEditor extends TableEditor
{
    /**
     * Saved cell nodes of the copied block, indexed [row][column] in source sheet coordinates; a
     * null entry means that cell has nothing to paste. It is set by bindLink and read by
     * applyEditFlagged and fillCell.
     */
    private SheetNode[][] cellGrid;

    /**
     * Walks column 0 of the record from row 251 up to rowCount, so a record with no more rows than
     * that is left untouched. Each text range carrying a table marker leads to that table's own
     * sheet record; the value at (203, 15) there is set to -1, and the method then recurses into
     * the record, so nesting of any depth is covered.
     */
    private void insertNestedTables(Document2 doc, DoorsRecord rec) {
        int length = rec.rowCount();

        for (int i = 251; i < length; i++) {
            Object o = AuxSheetUtil.getObject(rec, i, 0);

            if (o instanceof TextRangeElement) {
                TextRangeElement te = (TextRangeElement) o;

                if (TableUtils.hasTableMarker(te, doc)) {
                    int attrId = PackedTable.lookup(te.getOtherAttr(), 0x3eb0);

                    DoorsRecord r = TableUtils.getSheetAt(doc, ((TableModel) doc.getAuxSheet().getObject(89, attrId)).getSheetID()).getRecord();
                    r.setValue(203, 15, -1);

                    insertNestedTables(doc, r);
                }
            }
        }
    }

    /**
     * Resolves the source sheet as the workbook sheet whose index is stored at data[0][0][2] of
     * the link's table data; link must already be bound.
     */
    private SheetView getRowSpanLimit() {
        return link.getDocument().getWorkBook().getSheet(link.getTableData()[0][0][2]);
    }

    @Override
    TextStyle findCell(int r, int c) {
        // Styles are read from the source sheet, so the row and column use source coordinates.
        return getRowSpanLimit().getCellStyle(r, c);
    }

    @Override
    public TableModel applyEdit(AttributeSet2 edit, long[] pos, Document2 doc, STWord word) {
        // Opens a batch copy-paste bracket; the finally block closes it on every exit path,
        // including a failed edit.
        FUtilities.batchCopyPasteStart(doc);
        try {
            return applyEditFlagged(edit, pos, doc, word, true);
        } catch (EditException ex) {
            TableCellHelper.undoActiveCompound(doc); // choice: undoes and drops the open compound edit on a failed edit
        } finally {
            FUtilities.batchCopyPasteEnd(doc, false);
        }

        // Reached only after an EditException, so null tells the caller nothing was pasted.
        return null;
    }

    @Override
    TableModel applyEditFlagged(AttributeSet2 edit, long[] pos, Document2 doc, STWord word, boolean flag) {
        ComposeElement ce;
        int endY = 0;
        // True only in a sub-document holding exactly one paragraph of nonzero type; each cell
        // node gets it through setStyleA during its paste and is reset to false afterwards.
        boolean nearDefaultParagraph = ContentTypeUtil.isSubDocument(doc.getContentType())
                && doc.getParagraphCount0(0L) == 1
                && doc.getParagraph(0L).getType(doc) != 0;
        TableModel tm = TableUtils.findTableAtOffset(pos[0], doc);

        // When the caret already sits inside a table, an undo record covering the whole table is
        // fired before the target cell is unformatted, cleared and marked as holding no value.
        if (tm != null) {
            if (doc.getUndoFlag()) {
                ChangeEvent ce2 = new ChangeEvent(doc, tm.getStartOffset(), tm.getEndOffset() - tm.getStartOffset(), 1, 0);
                doc.fireUndoableEditUpdate(new TableEdit(doc, tm, ce2, 1));
            }

            ElementContainer ec = tm.getCell(pos[0], doc);
            ec.getHandler().setFormatted(false);
            TableModelOps.deleteCell(tm, ec); // choice: deleteCell's body fires the cell's relayout event (the update this names)
            ec.getHandler().setHasValue(false);
        }

        // Paragraph format at the caret is saved only for a paste without format, and it is
        // restored over the new table's span once layout is refreshed.
        Object[] oldTabAttr = !FTControlUtil.isWithFormat ? PasteController.saveParagraphFormat(doc, pos[0]) : null;

        STAttrStyleManager m = doc.getAttributeStyleManager();
        boolean txt = ContentTypeUtil.isSimpleEditor(doc.getContentType());

        tryDeleteRange(pos, word, doc, txt);

        // A position at or past the end of its area is moved back by one, so the table is created
        // inside that area rather than beyond it.
        long rightEdge = pos[0];
        if (rightEdge >= AttrApplier.getAreaEnd(doc, pos[0])) {
            pos[0] -= 1L;
        }

        boolean acud = false;
        // A caption above the table is inserted first only for a rich-text editor with a word
        // control and flag set; pos[0] then moves to the offset the caption handler returns, and
        // acud records this so the caption-below step later is skipped.
        if (!txt && word != null && flag) {
            acud = CaptionHandler.isAutoCaptionUpOfFT();
            if (acud && ((pos[0] < 1152921504606846976L) || (pos[0] >= 5764607523034234880L))) {
                CaptionHandler ch = (CaptionHandler) doc.getHandler(16);
                pos[0] = ch.insertAutoCaption(CaptionConstantsObj.CHECK[3], word, pos[0]);
            }
        }

        // In the first entry, index 2 holds the source sheet index and indexes 3 to 6 hold start
        // row, start column, end row and end column.
        int[][][] data = link.getTableData();

        SheetView sv = getRowSpanLimit();
        DoorsDocument ddoc = doc.getAuxSheet().getOwner();
        Workbook wb = ddoc.getWorkBook();

        // With no workbook on the owning document, one is created by reflection with that document
        // as its only constructor argument.
        if (wb == null) {
            wb = (Workbook) ReflectionHelper.createInstanceWithArgs("emo.sheet.WorkBook", new Object[]{ddoc});
        }

        // A fresh floating-table sheet receives the copy; its owner id is the auxiliary sheet's
        // index, which ties it to this document.
        SheetView nsv = wb.addFTSheet();
        DoorsRecord nr = nsv.getRecord();
        nr.getInfo().setOwnerId(doc.getAuxSheet().getSheetIndex());

        Object[] teds = sv.getRecord().getRow(203);

        // Row 203 is copied as a cloned array (a shallow copy), and a null row leaves the new
        // record's row unset.
        if (teds != null) {
            nr.setRow(203, (Object[]) teds.clone());
        }

        // Table attributes are merged onto the new sheet only when the source sheet has a valid
        // table attribute index.
        if (CellRangeUtils.isValid(sv.getTableAttrIndex())) {
            nsv.setAttrIndex(AttributeTable.mergeAtWithDefault(sv.getOwner().getRecordCache(), nsv.getOwner().getSharedAttrLib(), 268435484, sv.getTableAttrIndex(), 0));
        }

        CopiedTable ct = (CopiedTable) this.link.getOwner();
        SheetNode[][] an = (SheetNode[][]) ct.getCells();

        int startRow = data[0][0][3];
        int endRow = data[0][0][5];
        int startCol = data[0][0][4];
        int endCol = data[0][0][6];

        // Cells keep their source coordinates in the new sheet; e.g. rows 2 to 4 and columns 1 to
        // 3 copy nine cells here, then three row entries at column -1 and three column entries at
        // row -1.
        for (int j = startRow; j <= endRow; j++) {
            for (int k = startCol; k <= endCol; k++) {
                CellRangeUtils.moveCellRef(sv, j, k, nsv, j, k, 603979776); // choice: the target is a sheet record, not a document; copyCell's body is moveCellRef onto the host it looks up, so the record is passed to moveCellRef itself
            }
        }

        for (int i = startRow; i <= endRow; i++) {
            CellRangeUtils.moveCellRef(sv, i, -1, nsv, i, -1, 603979776);
        }

        for (int i = startCol; i <= endCol; i++) {
            CellRangeUtils.moveCellRef(sv, -1, i, nsv, -1, i, 603979776);
        }

        // Each merged range is cloned into a new vector instead of sharing the source vector; a
        // null source list gives an empty one.
        Vector<CellRange> cr = sv.getMergedRanges();
        int size = (cr == null) ? 0 : cr.size();
        Vector<CellRange> v = new Vector<>(size);

        for (int i = 0; i < size; i++) {
            v.add((CellRange) cr.get(i).clone());
        }

        nsv.setMergeRanges(v);

        // Row indexes here run from 0 to endRow - startRow. Each row gets a paragraph-mark element
        // with a new cell format one column past its last used cell, and endY keeps the widest
        // such column for createTable.
        for (int i = 0; i <= (endRow - startRow); i++) {
            int _columnCount = endCol;

            // find the column after the last used one in this row
            for (int j = endCol; j >= 0; j--) {
                TextStyle s = TableUtils.getStyleCopy(doc, nsv.getSheetIndex(), i, j);
                if ((s != null && s.indent) || TableUtils.getCellValue(nsv, i, j) != null) { // choice: the cell-in-use flag of an FT sheet cell style, as the twin TableWriter cell loop tests (style != null && style.indent) || getCellValue(sheet, row, col)
                    _columnCount = j + 1;
                    break;
                }
            }

            ComposeElement cet = TableUtils.createComposeElement(nr, doc, 0L, Character.toString('\r'));
            endY = Math.max(endY, _columnCount);
            TableUtils.setCellObject(nsv, i, _columnCount, cet);
            TableModelOps.setCellStyle(doc, nsv.getSheetIndex(), i, _columnCount, TableModelOps.createCellFormat(doc, nsv.getSheetIndex())); // choice: the (Document2, int) fresh format (createCellFormat, uncalled elsewhere) as the cell's style
        }

        // Inside a table the paragraph is looked up by table offset, elsewhere by the plain
        // offset; splitPara is true when the caret is not at the paragraph's start, so createTable
        // splits that paragraph.
        Paragraph p = (TableUtils.findTableAtOffset(pos[0], doc) != null) ? doc.getParagraph(pos[0]) : doc.getParagraph0(pos[0]);
        boolean splitPara = (pos[0] != p.getStartOffset(doc));
        nr.getValue(203, 15);
        FTModel table = (FTModel) TableModelOps.createTable(-1, pos[0], edit, splitPara, doc, nsv.getSheetIndex(), endRow, endY, true);
        // Posts the creation edit so the new table can be undone as one step.
        DocumentEditHelper.post(TableCopier.createEdit(table, doc), doc);
        TableModel parent = (TableModel) table.getParent();

        boolean rtl;
        // A nested table takes its direction from the host cell: any text direction other than 0
        // or 4 counts as right-to-left. It also loses its left indent when the source record
        // stores a negative value at (203, 10). A top-level table follows its section's direction.
        if (parent != null) {
            Object ted_h = sv.getRecord().getValue(203, 10);

            if (ted_h != null && ((Integer) ted_h).intValue() < 0.0F) {
                table.getTableAttr().setLeftIndent(0.0F);
            }

            byte antiType = (parent.getCell(pos[0], doc)).getHandler().getTextDirection();
            rtl = (antiType != 0 && antiType != 4);
        } else {
            rtl = (m.getTextDirection(doc.getSection(pos[0])) == 1);
        }

        if (rtl) {
            table.getTableAttr().setRightToLeft(true);
            SimpleAttributeSet copyAttrSet = new SimpleAttributeSet();
            m.setNeedRaoPai(copyAttrSet, true);

            TextRangeElement newTRE = (TextRangeElement) table.getElement();
            newTRE.applyAttributes(copyAttrSet, doc.getAuxSheet());
        } else {
            // Merges the copied table's paragraph attributes into the new table element: they are
            // resolved through the source record cache, merged with defaults into the system
            // record cache, added to the element's own attributes and stored under a new id. Cell
            // references kept with the copied table are remapped from the source sheet to the new
            // one.
            Paragraph ne = table.getElement();
            short[] attrs = AuxSheetUtil.getAttrTable(doc).getAttrs(268435469, ne.getAttrsID());

            short[] attrs2 = ct.getAttrSet().getAttributes(doc);
            AttributeTable attrTab = sv.getOwner().getRecordCache();
            AttributeTable attrTab2 = doc.getSysSheet().getOwner().getRecordCache();
            attrs2 = attrTab2.getAttrs(268435469, AttributeTable.mergeAtWithDefault(attrTab, attrTab2, 268435469, attrTab.setShortsAt(attrs2, 268435469), sv.getSheetIndex()));

            attrs = m.addAttrToShortArray(attrs, new SimpleAttributeSet(attrs2));
            int id = AuxSheetUtil.getAttrTable(doc).setShortsAt(attrs, 268435469);

            m.resetAttrMemory();
            ne.setAttrsID(id, doc);

            table.setOthers(CellRangeUtils.adjustRefs(ct.getOthers(), sv, nsv, 603979776));
        }

        ArrayList contents = new ArrayList();

        // Cells are visited from the last row and column backwards, so content pasted into a cell
        // lies after every cell still waiting to be filled. Only cells with both a saved node and
        // a compose element in the new sheet are pasted.
        for (int r = endRow; r >= startRow; r--) {
            for (int c = endCol; c >= startCol; c--) {
                if (an[r][c] != null) {
                    ce = (ComposeElement) TableUtils.getCellValue(nsv, r, c);
                    if (ce != null) {
                        contents.clear();
                        TableCellHelper.collectParagraphs(doc, contents, ce);
                        Paragraph[] ps = (Paragraph[]) contents.toArray(new Paragraph[0]);
                        an[r][c].setStyleA(nearDefaultParagraph);

                        DocumentEditHelper.applyStyles(doc, an[r][c]); // choice: the pair ComposeBase:353-354 and ElementInsertBase:403/438 call with the same arguments
                        DocumentEditHelper.filterParagraphs(doc, ce.getStartOffset(doc), ps, an[r][c], new int[0]); // choice: as above

                        // In a simple-text editor the node's attributes are filtered before the
                        // paste, and the cell's models are released afterwards.
                        if (txt) {
                            TextAttrFilter.getInstance().filter(an[r][c]);
                        }

                        DocumentEditHelper.pasteContent(doc, ce.getStartOffset(doc), ce.getLength(doc), an[r][c]); // choice: the twin ComposeBase edit runs applyStyles, filterParagraphs, then pasteContent(document, start, length, node) over the node's range
                        an[r][c].setStyleA(false);

                        if (txt) {
                            TableCellHelper.releaseModels(doc, an, table, r, c, ce);
                        }
                    }
                }
            }
        }

        // When revisions are tracked and the caret is not untracked, the range from the caret to
        // the table end is first stripped of revision marks and then marked again with the current
        // revision ids.
        if (doc.isTrackRevisions() && !ContentTypeUtil.isUntracked(doc, pos[0])) {
            SimpleAttributeSet attrs = new SimpleAttributeSet();
            m.setRevision(attrs, null);

            WPDocument wpd = (WPDocument) doc;
            wpd.setRangeAttributes(pos[0], table.getEndOffset() - pos[0], attrs); // choice: as the twin passage DocumentEditHelper:740-743 marks the pasted range

            m.setRevision(attrs, wpd.getRevisionEditor().getRevisionIds(null, 1)); // choice: the revision ids, as the twin passages TableInserter:218 and DocumentEditHelper:741 ask getRevisionIds(null, 1)
            wpd.setRangeAttributes(pos[0], table.getEndOffset() - pos[0], attrs); // choice: as above
        }

        TableModelOps.refreshTable(table); // choice: refreshTable(TableModel) is written on TableModelOps (TableUtils.refreshTable hands on to it); TableCellHelper holds none

        if (!FTControlUtil.isWithFormat) {
            PasteController.restoreParagraphFormat(doc, table.getStartOffset(), table.getLength(nr), oldTabAttr);
        }

        // Every row from 0 to the last is laid out before the second refresh and before the insert
        // event is fired over the table span.
        TableModelOps.layoutRows(doc, table, 0, table.getRowCount() - 1);
        TableModelOps.refreshTable(doc, table);

        ChangeEvent ce1 = new ChangeEvent(doc, table.getStartOffset(), table.getEndOffset() - table.getStartOffset(), 1, 0);
        ((WPDocument) doc).fireInsertUpdate(ce1);
        table.setLayoutType((byte) 3); // choice: the layout type (key 16305) is held by the model, as TableModelOps clears it with model.setLayoutType((byte) 0)

        if (txt) {
            table.getTableAttr().setLeftIndent(0.0F);
        }

        table.getStartOffset();

        // The caption goes below the table only when none was placed above it earlier, under the
        // same editor, word, flag and position conditions.
        if (!txt && word != null && flag && ((pos[0] < 1152921504606846976L) || (pos[0] >= 5764607523034234880L)) && !acud) {
            CaptionHandler ch = (CaptionHandler) doc.getHandler(16);
            ch.insertAutoCaption(CaptionConstantsObj.CHECK[3], word, table);
        }

        boolean insertCaption = !txt && link.getMode() == 2;

        // A new table directly after an existing one with the same table attributes is merged into
        // it; the paste caret then moves to the table end.
        if (word != null && !txt) {
            FTModel table1 = (FTModel) TableUtils.findTableAtOffset(table.getStartOffset() - 1L, doc);

            if (table1 != null && TableUtils.isSameTableAttrs(table1, table)) {
                TableModelOps.mergeTables(doc, table1, table);
            }

            PasteController.pasteState.moveTo(table.getEndOffset());
        }

        // insertCaption is true only for a rich-text editor whose link is in mode 2.
        TableCellHelper.applyBorderIndexes(table, nsv, insertCaption); // choice: as the mended first-commit updateTable call DocumentEditHelper:1137 over a table
        return table;
    }

    @Override
    ArrayList getRowItems(int i) {
        // Returns the item list for row i from the lists collected by bindLink.
        return this.cellLists.get(i);
    }

    @Override
    void dispatchEdit(AttributeSet2 edit, Document2 doc, STWord word, long[] pos) {
    	// Only mode 0 is handled here; every other mode uses the superclass dispatch. The first
    	// matching branch wins: e.g. in a rich-text editor, copied type 3 pasted onto selection 14
    	// with a return code other than 19, 21 or 23 goes to handleNone.
    	if(getMode() == 0){
    	    CopiedTable ct = (CopiedTable) this.link.getOwner();
            int type = ct.getSelectionForCopy();
            int selType = FTControlUtil.getSelectionForCopy(word, pos, true);
            int linkLevel = ct.getTableLevel();
            int curLevel = FTControlUtil.getTableLevel(doc, pos[0], pos[1]);

            boolean isText = ContentTypeUtil.isSimpleEditor(doc.getContentType());
            int retCode = TableCellHelper.getPasteStyle(word, this.link, selType, type, linkLevel, curLevel, pos);

            if (selType == 10) {
            	MessageDialog.showOnUiThread("w11041");
            } else if (isText || (retCode != 21 && retCode != 23 && retCode != 19)) {
                if (isText && type == 4 && (selType == 12 || selType == 16)) {
                    insertRowAbove(edit, pos, doc, word);
                } else if (((type == 2) && ((selType == 12) || (selType == 16)))
                        || ((type == 2) && (selType == 2))) {
                    adjustCellSpan(edit, pos, doc, word);
                } else if ((type == 3) && ((selType == 11) || (selType == 16) || (selType == 14))) {
                    handleNone(edit, pos, doc, word);
                } else if ((!isText && (type != 8) && (selType == 8))
                        || ((type == 4)
                        && ((selType == 11) || (selType == 12) || (selType == 16) || (selType == 13)))
                        || (selType == -1)) {
                    insertTab(edit, pos, doc, word);
                } else if (!isText && PasteController.pasteState.isActive()) {
                    insertTab(edit, pos, doc, word);
                } else if ((selType != 16) && (selType != 11) && (selType != 12)
                        && (selType != 13) && (selType != 14) && (selType != 15)
                        && (type != 4 || selType != 4)){
                	mergeCells(edit, pos, doc, word);
                } else {
                    adjustCellSpan(edit, pos, doc, word);
                }
            } else {
                if (doc.existHandler(1) && ((LinkRangeHandler) doc.getHandler(1)).hasBoundaryMismatchCheck(pos[0])) {
                    MessageDialog.showOnUiThread("w10682");
                } else {
                    adjustCellSpan(edit, pos, doc, word);
                }
            }
    	} else {
    		super.dispatchEdit(edit, doc, word, pos);
    	}
    }

    @Override
    void copyCellStyle(Document2 doc, int srcR, int srcC, SheetView sv, int destR, int destC, ElementContainer ec, TableModel table) {
        // Styles are copied by the superclass first; then the value and the cell attribute 16270
        // are read from the source sheet at source coordinates.
        super.copyCellStyle(doc, srcR, srcC, sv, destR, destC, ec, table);
        SheetView srcSheet = getRowSpanLimit();

        Object object = srcSheet.getCellValue(srcR, srcC);

        if (object instanceof ValueWrapper) {
            // Overwriting a formatted destination cell asks for confirmation; answer 2 throws
            // EditException, which applyEdit catches to undo the open compound edit. Otherwise an
            // undo record is fired and the cell is unformatted and cleared before the value is
            // written.
            if (ec.getHandler().isFormatted()) {
                if (MessageDialog.showOnUiThread("w21060") == 2) {
                    throw new EditException();
                }

                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(new TableOpEdit(table, ec, 3));
                }

                ec.getHandler().setFormatted(false);
                TableRepaint.setRepaintEnabled(true);
                TableModelOps.deleteCell(table, ec); // choice: deleteCell's body fires the cell's relayout event (the update this names)
            }

            TableModelOps.setCellContent(doc, sv, destR, destC, object);
            ec.getHandler().setHasValue(true);
        } else {
            // When the source holds no wrapped value but the destination does, the destination is
            // only marked as having no value; its content is not replaced.
            object = sv.getCellValue(destR, destC);

            if (object instanceof ValueWrapper) {
                ec.getHandler().setHasValue(false);
            }
        }

        int format = srcSheet.getCellAttrValue(srcR, srcC, 16270); // choice: the cell's int attribute 16270, read and tested with isValid as TableCopier:223 and TableAttrEdit:273 do

        // A valid source attribute makes the destination a formatted cell with that value,
        // recorded for undo and cleared again.
        if (CellRangeUtils.isValid(format)) {
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new TableOpEdit(table, ec, 3));
            }

            ec.getHandler().setFormatted(true);
            ec.getHandler().setFormat(format);
            TableModelOps.deleteCell(table, ec); // choice: deleteCell's body fires the cell's relayout event (the update this names)
        }
    }

    @Override
    void fillCell(STWord word, ElementContainer ec, int[] dest, SheetView srcSheet) {
        // dest[3] and dest[4] index the saved grid; a cell with no saved node is left untouched.
        if (this.cellGrid[dest[3]][dest[4]] != null) {
            Document2 doc = word.getDocument();

            // 填补单元格最后一个字符的属性
            DocumentEditHelper.pasteContent(doc, ec.getEndOffset() - 1L, 1L, this.cellGrid[dest[3]][dest[4]]); // choice: the cell's saved node applied over (start, length), as the paste loop above applies the same grid's node with pasteContent

            // 判断是否带格式粘贴
            if(FTControlUtil.isWithFormat) {
                TableModelOps.insertElement(srcSheet.getRecord(), (ComposeElement)ec.getContent(), ec, doc); // choice: as the twin call in TableModelUtils
            } else {
                // Without format, the character before the one just pasted over (end - 2, length
                // 1) is reset.
                TableModelOps.resetRange(doc, ec.getEndOffset() - 2L, 1L);
            }
        }
    }

    @Override
    void bindLink(ClipItem link) {
        this.link = link;
        CopiedTable ct = (CopiedTable) this.link.getOwner();
        this.cellLists = ct.getRows(link);
        // rowCount is 0 when the copied table returns no row lists.
        this.rowCount = this.cellLists != null ? this.cellLists.size() : 0;
        this.cellGrid = (SheetNode[][]) ct.getCells();

        int[][][] area = this.link.getTableData();
        // Computed from indexes 5 and 3, the pair applyEditFlagged reads as end and start row;
        // e.g. 7 and 4 give 4.
        this.colCount = area[0][0][5] - area[0][0][3] + 1;
    }

    @Override
    void applyToSelection(boolean contextOut, long[] pos, Document2 doc, STWord word, ClipItem img) {
        long endType;
        String error;
        endType = WpTextUtils.getAreaMask(pos[0]);
        // The first two outcomes show a message and paste nothing; every other case passes on to
        // the superclass.
        if ((endType == 4611686018427387904L || endType == 3458764513820540928L || endType == 5764607523034234880L) && ((CopiedTable) img.getOwner()).hasBorderCell()) { // choice: any cell node with flag bit 3 or 4 (hasMergeFlag), the bits WPShapeMediator sets for copied shapes; w10141 is the note-area paste refusal (WpCtrlYHandler)
            error = "w10141";
        } else if (((CopiedTable) img.getOwner()).isBodyOnly() && endType != 0) {
            error = "w11130";
        } else {
            super.applyToSelection(contextOut, pos, doc, word, img);
            return;
        }
        MessageDialog.showOnUiThread(error);
    }

    @Override
    boolean canEdit() {
        // Returns true only when rows 1 to colCount - 1 have the same size as row 0 and hold the
        // very same item objects at each index, since items are compared by identity; with
        // colCount of 1 or less nothing is compared and the result is true.
        ArrayList leadingRow = getRowItems(0);

        int size = leadingRow.size();

        for (int i = 1; i < this.colCount; i++) {
            ArrayList row = getRowItems(i);

            if (row.size() != size) {
                return false;
            }

            for (int j = 0; j < size; j++) {
                if (row.get(j) != leadingRow.get(j)) {
                    return false;
                }
            }

        }

        return true;
    }

    @Override
    int getSpanAt(int destCol) {
        // The destination column is returned unchanged, so spans map one to one.
        return destCol;
    }

    @Override
    Vector<CellRange> getMergedRanges() {
        // Merged ranges come straight from the source sheet, not from the cloned copy made in
        // applyEditFlagged.
        return getRowSpanLimit().getMergedRanges();
    }

    @Override
    void handleNone(AttributeSet2 edit, long[] pos, Document2 doc, STWord word) {
        TableModel tm = TableCellHelper.getRangeTable(pos, doc);
        if (tm == null) return;
        if (tm.getTableAttr().isLocked()) {
            MessageDialog.showOnUiThread("w11070");
            return;
        }
        if (!isSuspended()) {
            if (!TableControlUtil.confirmTrackRevision(false, word, pos[0])) {
                throw new EditException();
            }
            this.setSuspended(true);
        }

        // get the column index
        boolean undo;
        ElementContainer ec = tm.getCell(pos[0], doc);
        int col = ec.getRange().getStartColumn();

        // Adds rows when the block needs more than the table has; e.g. colCount 5 against 3 rows
        // inserts 2.
        int left = this.colCount - tm.getRowCount();
        if (left > 0) {
            tm.insertRows(tm.getRowCount() - 1, left, false);
        }

        int width = TableCellHelper.maxColumnCount(this); // choice: the twin TableEditor paste (int columns = TableCellHelper.maxColumnCount(this); fillCells(.., rSpan, columns, 1, true, null)) gives fillCells the block's widest row

        int cellIndex = ec.getIndex();

        // insert columns
        TableEditUtil.computeColumnOffsets(doc, tm, ec.getRange().getStartColumn(), width, true); // choice: the written column insert (document, table, column, count, before); its body inserts count columns and their cells through applyGridEdit, as TableControl's insert-column action uses it
        // After width columns are inserted, each row whose cell at nextCol is missing or empty has
        // its last cell range extended by nextCol minus that cell's column, so every row reaches
        // the new edge.
        int rc = tm.getRowCount();
        int nextCol = cellIndex + width;

        for (int i = 0; i < rc; i++) {
            ec = tm.getCell(i, nextCol);
            if (ec == null || ec.isEmpty()) {
                int rLastCol = tm.getRow(i).getChildrenCount() - 1;
                TableEditUtil.editCellRange(doc, tm, i, rLastCol, nextCol - rLastCol, true);
            }
        }

        TableModelOps.refreshTable(doc, tm);
        TableLookup.fitWidth(tm, TableUtils2.findTableView(tm, word).getWindowWidth());

        TableModelOps.refreshMergeAttributes(doc, tm); // choice: the twin TableEditor paste (fit the width to the view, then the merge refresh, first commit updateTable(doc, me), before fillCells)

        // Revision tracking is switched off while cells are filled, then set back from the value
        // worked out just before.
        undo = doc.isTrackRevisions() && !ContentTypeUtil.isUntracked(doc, tm.getStartOffset());
        doc.setTrackRevisions(false);

        // fill cells
        fillCells(doc, word, tm, 0, cellIndex, this.colCount, width, 1, true, null);
        doc.setTrackRevisions(undo);

        // Selects the columns from the target start column through the end column of the last
        // pasted cell in row 0, and puts the caret at the last offset of that range.
        long[] range = FTControlUtil.getColumnRange(col, tm.getCell(0, cellIndex + width - 1).getRange().getEndColumn(), tm);
        PasteController.pasteState.select(range);
        PasteController.pasteState.moveTo(range[range.length - 1]);
    }

    @Override
    boolean canFit(int destRow, int destCol) {
        // A destination position fits only when the source sheet holds a value there.
        return TableUtils.getCellValue(this.getRowSpanLimit(), destRow, destCol) != null;
    }

    @Override
    float getColumnWidth(int col) {
        SheetView sv = this.getRowSpanLimit();
        int value = sv.getColumnAttr(col, 16260);

        // The stored width is converted by toPixelsInt and divided by 1000, so a conversion result
        // of 1500 gives 1.5; an invalid attribute gives 0.
        return CellRangeUtils.isValid(value) ? (MeasureUtil.toPixelsInt(value) / 1000.0F) : 0.0F;
    }

    @Override
    void insertTab(AttributeSet2 edit, long[] pos, Document2 doc, STWord word) {
        // A paste is refused with a message when the link-range handler flags a boundary mismatch
        // at the caret; otherwise it uses the superclass tab insert.
        if (doc.existHandler(1)
                && ((LinkRangeHandler) doc.getHandler(1)).hasBoundaryMismatchCheck(pos[0])) {
            MessageDialog.showOnUiThread("w10682");
        } else {
            super.insertTab(edit, pos, doc, word);
        }
    }
}
