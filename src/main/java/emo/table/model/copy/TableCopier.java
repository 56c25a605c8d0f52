/*
 * Copies a selection of table cells into a new clip item and afterwards acts on the source table.
 * copySelection walks the selected offset pairs and gathers the cells and their text. It computes
 * the covering block of rows and columns and writes cell values, merges and attributes into a
 * fresh sheet of the clip's workbook. It then wraps the copied paragraphs in a CopiedTable owner.
 * applyCopyAction reads the selection type stored on that owner to delete rows, cells or the whole
 * table, or to clear cell contents, and then moves the caret. pasteWithHandler hands a clip to a
 * TableEditor chosen by its content type; it and copySelection bracket type-5 work with
 * batchCopyPasteStart and batchCopyPasteEnd.
 */
package emo.table.model.copy;

import emo.book.model.SheetView;
import emo.book.model.Workbook;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import emo.wp.view.AbstractView;
import app.table.view.node.TableView;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableUtils2;
import emo.main.MainApp;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRangeElement;
import emo.sheet.WorkBook;
import emo.style.TextStyle;
import emo.system.MessageDialog;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import emo.table.model.FTModel;
import emo.table.model.TableModelOps;
import app.wp.control.AttrApplier;
import app.wp.control.PasteController;
import emo.wp.funcs.FUtilities;
import emo.wp.model.DocumentEditHelper;
import emo.wp.model.SheetNode;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.Vector;

public class TableCopier {
   /**
    * Returns null without a clip when the last selected position lies in no table or when the cell
    * at range[2] reports isLastChild.
    */
   public static ClipItem copySelection(long[] range, Document2 doc, STWord output) {
      FUtilities.batchCopyPasteStart(doc);
      // range[0] counts the selected spans, which follow as start/end pairs from index 2, and n is
      // one past the last pair. For example, range[0] = 2 gives n = 6 with pairs 2..3 and 4..5,
      // and off = range[5] - 1 is the last selected position.
      int n = ((int)range[0] + 1) * 2;
      long off = range[n - 1] - 1L;
      TableModel tm = TableUtils.getTableContaining(off, doc);
      if (tm == null) {
         return null;
      } else if (tm.getCell(range[2], doc).isLastChild()) {
         return null;
      } else {
         ClipItem item = ClipBoard.createClipItem();
         SheetView src = TableUtils.getSheetAt(doc, tm.getSheetID());
         item.setTitle(src.getModel().getDocName());
         item.setRevision(doc.getSheet(range[2]).getSheetIndex());
         item.setMode(MainApp.getInstance().getAppType());
         item.setContentType(5);
         DoorsDocument dc = item.getDocument();
         Workbook dr = dc.getWorkBook();
         // A clip document without a workbook gets a new WorkBook before the sheet is added.
         if (dr == null) {
            dr = new WorkBook(dc, 0, false);
         }

         SheetView rs = dr.addFTSheet();
         DoorsRecord rec = rs.getRecord();
         // The new sheet's header takes the aux id of the clip document's record at the source's
         // aux sheet index.
         DoorsRecord rec1 = rec.getDocument().getRecord(doc.getAuxSheet().getSheetIndex());
         rec.getHeader().setAuxId(rec1.getSheetIndex());
         // Row 203 is copied as a shallow clone of its array, so the elements themselves are
         // shared.
         Object[] val = src.getRecord().getRow(203);
         if (val != null) {
            rec.setRow(203, (Object[])val.clone());
         }

         if (CellRangeUtils.isValid(src.getTableAttrIndex())) { // choice: the sheet's table attribute index, as the twin passage in FTModel (new table sheet) reads it with getTableAttrIndex and writes it with setAttrIndex
            rs.setAttrIndex(AttributeTable.mergeAtWithDefault(src.getModel().getRecordCache(), rs.getParent().getAttributeTable(), 268435484, src.getTableAttrIndex(), 0));
         }

         ArrayList<ElementContainer> list = new ArrayList();
         ArrayList<CellRange> mergeCells = new ArrayList();
         StringBuffer text = new StringBuffer();
         // Running bounds of the collected cells: sr and sc start at Integer.MAX_VALUE so the
         // first min replaces them, while er and ec start at 0. mr holds the row of a pending
         // single-row master cell, or -1.
         int sr = Integer.MAX_VALUE;
         int sc = Integer.MAX_VALUE;
         int er = 0;
         int ec = 0;
         int mr = -1;

         for(int ix = 2; ix < n; ix += 2) {
            // mergeCells is passed in here and read again below for cells without a value.
            ArrayList<ElementContainer> items = TableCellHelper.collectCellsWithRanges(range[ix], range[ix + 1], mergeCells, tm, doc);
            int size = items.size();

            for(int i = 0; i < size; ++i) {
               ElementContainer cell = items.get(i);
               // Cells reporting isLastChild add no position; they end the current text line and
               // are removed, with i and size stepped back so the next element is not skipped.
               if (cell.isLastChild()) {
                  if (text.length() > 0) {
                     text.replace(text.length() - 1, text.length(), "\n");
                  }

                  items.remove(i);
                  --i;
                  --size;
               } else {
                  CellRange r = cell.getRange();
                  int rr = r.getStartRow();
                  int rc = r.getStartColumn();
                  int rr2 = r.getEndRow();
                  int rc2 = r.getEndColumn();
                  // mr rises to a single-row master cell's row and drops to -1 once a cell starts
                  // below it. A master cell on row 5 sets mr to 5, and a later cell starting on
                  // row 6 that is not a single-row master resets it.
                  if (cell.isMasterCell() && rr == rr2) {
                     mr = Math.max(rr, mr);
                  }

                  if (rr > mr) {
                     mr = -1;
                  }

                  sr = Math.min(rr, sr);
                  sc = Math.min(rc, sc);
                  ec = Math.max(rc2, ec);
                  er = Math.max(rr2, er);
                  // Master cells add their text, while covered cells add a space and a tab as a
                  // placeholder.
                  if (cell.isMasterCell()) {
                     TableCellHelper.appendCellText(doc, src, rr, rc, text);
                  } else {
                     text.append(" ");
                     text.append("\t");
                  }
               }
            }

            list.addAll(items);
            if (text.length() > 0) {
               text.replace(text.length() - 1, text.length(), "\n");
            }
         }

         // A still-pending mr caps the copied height: er = 7 with mr = 5 gives er = 5.
         if (mr != -1) {
            er = Math.min(mr, er);
         }

         // Drops the trailing newline left by the last row.
         if (text.length() > 0) {
            text.delete(text.length() - 1, text.length());
         }

         // Slot [2] names the new sheet, [3] and [4] the top-left corner (0, 0), and [5] and [6]
         // the last row and column; CopiedTable.buildText reads the same slots. With sr 3, er 5,
         // sc 1 and ec 4 this gives 2 and 3, and a 3 by 4 cell grid.
         int[][][] data = new int[1][1][7];
         data[0][0][0] = 0;
         data[0][0][1] = 2818048;
         data[0][0][2] = rs.getSheetIndex();
         data[0][0][3] = 0;
         data[0][0][4] = 0;
         data[0][0][5] = er - sr;
         data[0][0][6] = ec - sc;
         item.setTableData(data);
         SheetNode[][] cells = new SheetNode[data[0][0][5] + 1][data[0][0][6] + 1];
         Vector<CellRange> ranges = new Vector();
         int size = list.size();

         for(int ix = 0; ix < size; ++ix) {
            ElementContainer ec0 = list.get(ix);
            CellRange r = ec0.getRange();
            int rr = r.getStartRow();
            int rc = r.getStartColumn();
            int ror = r.getEndRow();
            int rlc = r.getEndColumn();
            SheetNode para = null;
            CellRange base = null;
            boolean custMg = false;
            // Spans that reach below the block are cut at its last row.
            if (ror > er) {
               ror = er;
            }

            ComposeElement ve = (ComposeElement)TableUtils.getCellValue(src, rr, rc);
            // A value-less cell that starts on the block's top row inside a collected merge range
            // becomes the visible part of that merge (custMg). It reaches down to the merge's end
            // row, but not past er.
            if (ve == null) {
               int m = 0;

               for(int s = mergeCells.size(); m < s; ++m) {
                  base = mergeCells.get(m);
                  if (rr == sr && base.contains(r)) {
                     custMg = true;
                     ror = Math.min(base.getEndRow(), er);
                     break;
                  }
               }
            } else {
               // A cell with a value has its text copied into the clip document as a new
               // paragraph, stored at its block-relative position.
               para = DocumentEditHelper.newParagraph(doc, ec0.getStartOffset(), ec0.getEndOffset() - ec0.getStartOffset(), dc);
               cells[rr - sr][rc - sc] = para;
            }

            // Only master cells or custMg parts record a block-relative merge range, so covered
            // cells add no duplicates.
            if (ror != rr || rlc != rc) {
               if (ec0.isMasterCell() || custMg) {
                  ranges.add(new CellRange(rr - sr, rc - sc, ror - sr, rlc - sc));
               }
            }

            for(int i = rr; i <= ror; ++i) {
               for(int j = rc; j <= rlc; ++j) {
                  // The custMg top-left cell takes its format from the merge's start row above the
                  // block. The two attribute keys are reset to 0 when the second holds a valid
                  // value, and the cell gets a paragraph mark as its value.
                  if (custMg && i == rr && j == rc) {
                     int m = i - sr;
                     int s = j - sc;
                     CellRangeUtils.writeCell(src,
                             base.getStartRow(),
                             j, rs, m,
                             s, 268435456);
                     if (CellRangeUtils.isValid(rs.getCellAttrValue(m, s, 16270))) {
                        rs.setCellAttr(m, s, 16268, 0);
                        rs.setCellAttr(m, s, 16270, 0);
                     }

                     insertLineBreak(dr,
                             rs, rr,
                             rc, ror,
                             rlc, sr, sc);
                  } else {
                     CellRangeUtils.writeCell(src, i, j, rs, i - sr, j - sc, 268435456);
                  }
               }
            }
         }

         int i;
         int j;
         // Copies once per row and once per column of the block, passing -1 for the other index.
         for(i = sr; i <= er; ++i) {
            CellRangeUtils.writeCell(src, i, -1, rs, i - sr, -1, 268435456);
         }

         for(i = sc; i <= ec; ++i) {
            CellRangeUtils.writeCell(src, -1, i, rs, -1, i - sc, 268435456);
         }

         // Fill empty cells between the first and last used cell of each row.
         for(i = 0; i <= data[0][0][5] - data[0][0][3]; ++i) {
            // j stops at the first used column, or one past the last column for an empty row; s
            // stops at the last used one, or -1 for an empty row.
            for(j = 0; j <= data[0][0][6] && rs.getCellData(i, j) == null; ++j) {
            }

            int s = data[0][0][6];

            while(s >= 0 && rs.getCellData(i, s) == null) {
               --s;
            }

            // Only slots strictly between j and s are filled: used columns 0 and 3 fill 1 and 2.
            // The maxRow passed is the block's last row, so the indent is cleared only for gaps on
            // that row.
            if (j >= 0 && s >= 0 && s > j) {
               for(++j; j < s; ++j) {
                  if (rs.getCellData(i, j) == null) {
                     CellRangeUtils.writeCell(src, i + sr, j + sc, rs, i, j, 268435456);
                     insertLineBreak(dr,
                             rs, i, j,
                             data[0][0][5] - data[0][0][3], j, 0, 0);
                  }
               }
            }
         }

         item.putAttribute("Unicode String", text.toString());
         rs.setMergeRanges(ranges);
         int v = -1;
         int l = -1;
         // Without a control, the selection type and the table level stay -1.
         if (output != null) {
            int selfc = FTControlUtil.getSelectionForCopy(output, FTControlUtil.getOffsets(output), false);
            l = FTControlUtil.getTableLevel(doc, range[2], off);
            v = selfc;
         }

         // The table element's attribute id is merged into the new sheet's attribute table, and
         // its shorts become the owner's attribute set; the others array is adjusted from the
         // source sheet to the new one.
         int at = ((TextRangeElement)tm.getElement().getAttributes()).getAttrsID();
         AttributeTable st = src.getModel().getRecordCache();
         AttributeTable dt = rs.getModel().getRecordCache();
         int dat = AttributeTable.mergeAtWithDefault(st, dt, 268435469, at, rs.getSheetIndex());
         SimpleAttributeSet sas = new SimpleAttributeSet(dt.getShorts(268435469, dat));
         short[] others = CellRangeUtils.adjustRefs(((FTModel)tm).getOthers(), src, rs, 335544320);
         CopiedTable table = new CopiedTable(cells, v, l, sas, others);
         table.setCellList(list);
         item.setOwner(table);
         FUtilities.batchCopyPasteEnd(doc, true);
         return item;
      }
   }

   /**
    * Content type 0 gets a TableInserter and 5 a FloatTableEditor; any other type returns null
    * with no link bound.
    */
   public static TableEditor createHandler(ClipItem item) {
      TableEditor editor;
      if (item.getContentType() == 0) {
         editor = new TableInserter();
      } else {
         if (item.getContentType() != 5) {
            return null;
         }

         editor = new FloatTableEditor();
      }

      editor.bindLink(item);
      return editor;
   }

   /**
    * Walks backwards from end - 1, and after clearing a cell off jumps to that cell's start, so
    * each cell is cleared once. A cell spanning 10..14 with end 15 is cleared at 14, then the walk
    * goes on at 9.
    */
   private static void clearCellRange(long start, long end, TableModel tm, Document2 doc) {
      for(long off = end - 1L; off >= start; --off) {
         ElementContainer c = tm.getCell(off, doc);
         if (c != null) {
            c.clearContent();
            off = c.getStartOffset();
         }
      }

   }

   // Puts a paragraph mark into the cell; for a single cell the indent of its style is cleared.
   private static void insertLineBreak(Workbook wb, SheetView view, int baseRow, int baseCol, int maxRow, int maxCol, int offsetX, int offsetY) {
      // The value is a compose element holding one carriage return at offset 0, placed at (baseRow
      // - offsetX, baseCol - offsetY).
      String br = Character.toString('\r');
      ComposeElement val = TableCellHelper.createComposeElement(view.getRecord(),
              0L, br);
      int r = baseRow - offsetX;
      int c = baseCol - offsetY;
      TableUtils.setCellObject(view, r, c, val);
      // The indent is cleared only when the base and max positions coincide; the changed style's
      // index is looked up with indexOf and written back to the cell.
      if (maxRow == baseRow && maxCol == baseCol) {
         TextStyle ts = wb.getLibSet().cellAt(view.getCellAttrIndex(r, c));
         if (ts != null) {
            ts.setIndent(false);
            view.setCellAttr(r, c, wb.getLibSet().indexOf(ts), 1);
         }
      }

   }

   public static void applyCopyAction(STWord control, Document2 doc, ClipItem item) {
      // Works on a clone of the selection array; range[0] == 0 means nothing is selected, so
      // nothing happens.
      long[] range = (long[])control.getSelectionArray2().clone();
      if (range[0] == 0L) {
         return;
      }

      boolean trackCopy = doc.isTrackRevisions() && !ContentTypeUtil.isUntracked(doc, range[2]);
      int idx = 0;
      // The end of the last span (index 3 for one span) is stored in PM2, so the caret can use its
      // position as shifted by the edits.
      if (trackCopy) {
         idx = ((WPDocument)doc).getPM2().storeValue(range[(int)range[0] * 2 + 1], true);
      }

      // Type 2 deletes rows and type 3 deletes cells, both after canEdit. Type 4 outside special
      // content types removes the whole table unless it is locked, and every other case only
      // clears cell contents.
      int ac = ((CopiedTable)item.getOwner()).getSelectionForCopy();
      TableModel currentTable = TableUtils.getTableContaining(range[2], doc);
      long newCursor;
      if (ac == 2) {
         if (!canEdit(control, doc, range, currentTable)) {
            return;
         }

         long[] ss = FTControlUtil.getSuitedRange(control);
         if (control.getCheckManager().findSelection(1, ss) == 0) { // choice: the first-commit WordRangeHelper has one (int, long[]) member, moveCaret, the slot of SelectionTracker.findSelection
            TableModelOps.applyRangeChanges(doc, ss); // choice: selection type 2 is whole rows (TableControl.getSelectionAnchorType); the row delete of ActionManager's delete-rows action (getSuitedRange, applyRangeChanges(doc, range), then the width refit), the same passage
         }

         TableView view = TableUtils2.findTableView(currentTable, control);
         // The refit uses the table view's window width when a view is found, else the table's own
         // width.
         float width = view != null ? view.getWindowWidth() : currentTable.getWidth();
         TableUtils.fitTableWidth(currentTable, width);
      } else if (ac == 3) {
         if (!canEdit(control, doc, range, currentTable)) {
            return;
         }

         if (ContentTypeUtil.isSpecialContentType(doc.getContentType()) && FTControlUtil.getSelectionType(control, (byte)1) == 4) {
            clearSelectedRanges(control, doc, range);
         } else {
            // The span pairs are copied without the two leading slots: range[0] = 2 copies indexes
            // 2..5 into a 4-element array.
            int len = (int)range[0] * 2;
            long[] nrange = new long[len];
            System.arraycopy(range, 2, nrange, 0, len);
            TableView tv = TableUtils2.findTableView(currentTable, control);
            float width = tv.getWindowWidth();
            TableModel tm2 = TableUtils.findTableForRange(doc, nrange);
            TableModelOps.deleteSelectionWithMode(doc, nrange, true); // choice: removing the selected cells with the whole-row flag is deleteSelectionWithMode, where the first-commit FTModel.removeCells(doc, cells, delRow) leads (via FloatView.removeCellsFrom)
            TableUtils.fitTableWidth(tm2, width);
         }
      } else if (ContentTypeUtil.isSpecialContentType(doc.getContentType()) || ac != 4) {
         clearSelectedRanges(control, doc, range);
      } else {
         if (currentTable.getTableAttr().isLocked()) {
            MessageDialog.showOnUiThread("w11070");
            return;
         }

         TableModelOps.removeTable(TableUtils.getTableContaining(range[3] - 1L, doc), true); // choice: nested tables go with it
      }

      PasteController controller;
      // With tracking, the caret goes to the stored, updated position. Special content types go to
      // range[2], pulled back to the last row's start when it lies at or past the table's end, and
      // return early; every other case uses range[2].
      if (trackCopy) {
         controller = PasteController.instance;
         newCursor = ((WPDocument)doc).getPM2().getValue(idx);
      } else {
         if (ContentTypeUtil.isSpecialContentType(doc.getContentType())) {
            long pos = range[2];
            if (pos >= currentTable.getEndOffset()) {
               pos = currentTable.getRow(currentTable.getChildrenCount() - 1).getStartOffset();
            }

            PasteController.instance.moveCaretTo(pos);
            return;
         }

         controller = PasteController.instance;
         newCursor = range[2];
      }

      controller.moveCaretTo(newCursor);
   }

   private static void clearSelectedRanges(STWord output, Document2 doc, long[] range) {
      long off = 0L;
      // Uses the same layout as copySelection. The loop starts at the last pair and steps
      // backwards down to index 2, so range[0] = 2 visits 4..5, then 2..3; spans no longer than
      // one position are skipped.
      int m = (int)(range[0] + 1L) * 2;
      long lo = range[m - 1] - 1L;
      TableModel tm = TableUtils.getTableContaining(lo, doc);
      if (tm == null) {
         return;
      }

      m -= 2;

      while(m > 0) {
         off = range[m];
         if (range[m + 1] - off > 1L) {
            clearCellRange(off, range[m + 1], tm, doc);
         }

         m -= 2;
      }

   }

   public static void pasteWithHandler(boolean sum, long[] range, Document2 doc, STWord output, ClipItem item) {
      // Nothing happens without a control.
      if (output != null) {
         if (item.getContentType() == 5) {
            FUtilities.batchCopyPasteStart(doc);
         }

         TableEditor handler = createHandler(item);
         if (range == null) {
            range = FTControlUtil.getOffsets(output);
         }

         // A collapsed selection, two equal offsets, is moved by adjustOffsetForShape before use.
         if (range.length == 2 && range[0] == range[1]) {
            long st = emo.wp.border.BorderShadingUtil.adjustOffsetForShape(output, range[0]);
            long[] nr = new long[]{st, st};
            range = nr;
         }

         try {
            handler.applyToSelection(sum, range, doc, output, item);
         } catch (TableEditor.EditException e) {
            TableCellHelper.undoActiveCompound(doc); // choice: undoes and drops the open compound edit on a failed edit (the rollback named)
         } finally {
            // Ends the batch for type 5 whether the edit succeeded or failed, matching the start
            // above.
            if (item.getContentType() == 5) {
               FUtilities.batchCopyPasteEnd(doc, false);
            }
         }

      }
   }

   /**
    * Refuses a locked table with a message. With tracking on at range[2], it asks and refuses only
    * when the answer is 2; otherwise it allows the edit.
    */
   private static boolean canEdit(STWord c, Document2 d, long[] range, TableModel tm) {
      if (tm.getTableAttr().isLocked()) {
         MessageDialog.showOnUiThread("w11070");
         return false;
      } else if (d.isTrackRevisions() && !ContentTypeUtil.isUntracked(d, range[2])) {
         int rc = MessageDialog.showOnUiThread("q21048");
         return rc != 2;
      } else {
         return true;
      }
   }

   public static Paragraph[] collectItems(FTModel tm, Document2 doc) {
      ArrayList<Paragraph> list = new ArrayList();
      TableCellHelper.collectModelParagraphs(tm, doc, list); // choice: the model form of collectParagraphs (FTModel, Document2, list)
      return list.toArray(new Paragraph[list.size()]);
   }

   /**
    * Unlike collectItems, returns null instead of an empty array when nothing is collected.
    */
   public static Paragraph[] collectNonEmptyItems(FTModel tm, Document2 doc) {
      ArrayList<Paragraph> list = new ArrayList();
      TableCellHelper.collectModelParagraphsIfTable(tm, doc, list); // choice: the nested-table paragraphs that FTModel.getTables reads
      int size = list.size();
      return size > 0 ? list.toArray(new Paragraph[size]) : null;
   }
}
