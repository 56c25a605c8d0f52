/*
 * Builds undoable edits that copy or move row-level or column-level settings (attribute indices,
 * heights or widths, and hidden or visible state) for a range whose row count is 0x100000 or whose
 * column count is 16384. buildCopyEdit and buildMoveEdit pick the path from the source range: the
 * row-count test leads to copyRows and the column-count test to copyColumns. A move also clears
 * the source's attributes and resets its sizes through captureRowBlock or captureColumnBlock.
 * copyRows, copyColumns and both capture methods store the earlier sizes and flags in arrays for a
 * RangeShiftEdit, wrap it in a CompoundEdit and end that before returning.
 */
package emo.ss.model.paste;

import app.doors.AttributeTable;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.doors.undo.PasteResult;
import com.android.a.a.ae;
import emo.book.model.CellObject;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.sheet.StyleAttrCache;
import emo.ss1.attr.AttrOps;
import emo.ss1.cell.ActionFactory;

public class CellEditBuilder {

   /**
    * Resets each column from startColumn to startColumn+columnCount-1 to the sheet's default width
    * and calls hideColumn(r, false, 0), going from the last index to the first. Before each change
    * it stores the width from getColumnWidth(r, true), isRowHidden(r) and isColumnVisible(r),
    * indexed by offset from startColumn. The RangeShiftEdit gets the negated start as both source
    * and destination, a count of 1 and false. copyRows uses the same sign and flag for its width
    * edit.
    */
   private static PasteResult captureRowBlock(CellObject source) {
      CompoundEdit undo = new CompoundEdit();
      CellRange range = (CellRange) source;
      int rowIdx = range.startColumn;
      int selectedCount = range.columnCount;
      SheetView sheet = source.getSheet();
      int[] rowAttrs = new int[selectedCount];
      boolean[] rowFlags = new boolean[selectedCount];
      boolean[] hiddenFlags = new boolean[selectedCount];
      for (int j = selectedCount - 1; j >= 0; --j) {
         int r = rowIdx + j;
         rowAttrs[j] = sheet.getColumnWidth(r, true); // choice: the size twin of RangeShiftEdit.redo (setRowHeight/getRowHeight, setColumnWidth/getColumnWidth with true), which replays these saved values
         sheet.setColumnWidth(r, sheet.getDefaultColumnWidth(), false); // choice: the size twin of RangeShiftEdit.redo (setRowHeight/getRowHeight, setColumnWidth/getColumnWidth with true), which replays these saved values
         hiddenFlags[j] = sheet.isRowHidden(r);
         rowFlags[j] = sheet.isColumnVisible(r);
         sheet.hideColumn(r, false, 0);
      }
      RangeShiftEdit shift = new RangeShiftEdit(-rowIdx, -rowIdx, 1, rowAttrs, rowFlags, false, hiddenFlags);
      shift.setSource(range.bookName, range.bookName, range.sheetId, range.sheetId);
      undo.addEdit(shift);
      undo.end();
      return undo;
   }


   /**
    * Row counterpart of captureRowBlock. For rows startRow to startRow+rowCount-1, last first, it
    * saves each height and hidden state, sets the default height, records isRowHidden again into
    * rowFlags and then calls setRowHidden(a, false). hiddenFlags holds the state before the height
    * reset and rowFlags the state after it. The RangeShiftEdit gets the start without negation, a
    * count of 1 and true, which is how copyColumns passes heights.
    */
   private static PasteResult captureColumnBlock(CellObject source) {
      CompoundEdit undo = new CompoundEdit();
      CellRange range = (CellRange) source;
      int sRow = range.startRow;
      int sRowCount = range.rowCount;
      SheetView sheet = source.getSheet();
      int[] rowAttrs = new int[sRowCount];
      boolean[] rowFlags = new boolean[sRowCount];
      boolean[] hiddenFlags = new boolean[sRowCount];
      int a;
      for (int i = sRowCount - 1; i >= 0; i--) {
         a = sRow + i;
         rowAttrs[i] = sheet.getRowHeight(a, true); // choice: the size twin of RangeShiftEdit.redo (setRowHeight/getRowHeight, setColumnWidth/getColumnWidth with true), which replays these saved values
         hiddenFlags[i] = sheet.isRowHidden(a);
         sheet.setRowHeight(a, sheet.getDefaultRowHeight(), false); // choice: the size twin of RangeShiftEdit.redo (setRowHeight/getRowHeight, setColumnWidth/getColumnWidth with true), which replays these saved values
         rowFlags[i] = sheet.isRowHidden(a); // choice: the hidden state: RangeShiftEdit.undo restores these saved flags with isRowHidden/setRowHidden, and its redo twin copies it the same way
         sheet.setRowHidden(a, false);
      }

      RangeShiftEdit shift = new RangeShiftEdit(sRow, sRow, 1, rowAttrs, rowFlags, true, hiddenFlags);
      shift.setSource(range.bookName, range.bookName, range.sheetId, range.sheetId);
      undo.addEdit(shift);
      undo.end();
      return undo;
   }

   /**
    * Copies row attributes, heights and hidden state from the source rows to the destination rows,
    * repeating the source when the destination is taller. k counts whole repeats and m2 the
    * leftover rows. For sRowCount 3 and dRowCount 7, k is 2 and m2 is 1: dRow..dRow+2 and
    * dRow+3..dRow+5 each get the whole source, and dRow+6 gets source row sRow. sRowCount must not
    * be zero, because it is a divisor. The source and destination must be CellRange instances or
    * the casts throw.
    */
   protected static PasteResult copyColumns(CellObject from, CellObject to, boolean m) {
      int k;
      CompoundEdit undo = new CompoundEdit();
      boolean bookEqual = from.getBookId() == to.getBookId();
      boolean sheetEqual = bookEqual ? from.getSheetId() == to.getSheetId() : false;
      CellRange fromRange = (CellRange) from;
      CellRange toRange = (CellRange) to;
      int sRow = fromRange.startRow;
      int sRowCount = fromRange.rowCount;
      int dRow = toRange.startRow;
      int dRowCount = toRange.rowCount;
      k = dRowCount / sRowCount;
      int m2 = dRowCount % sRowCount;
      int attrIndex, libIndex;
      SheetView srcSheet = from.getSheet();
      SheetView destSheet = to.getSheet();
      int[] rowAttrs = new int[dRowCount];
      boolean[] rowFlags = new boolean[dRowCount];
      boolean[] hiddenFlags = new boolean[dRowCount];


      // Added first, before any destination write. It covers rows dRow to dRow+dRowCount-1, with
      // -1 as both column bounds.
      undo.addEdit(new ActionFactory.MatrixUndo(destSheet, dRow, -1, dRow + dRowCount - 1, -1));
      boolean resetFlag = destSheet.getWorkbook().getResetFlag();
      // The reset flag stays off while rows are written. The finally block restores the saved
      // value even when a write throws.
      destSheet.getWorkbook().resetFlag(false);
      boolean needCopy = new ae(sRow, 0, sRowCount, 1).intersects(dRow, 0.0, dRowCount, 1.0);
      // On the same sheet with needCopy set, the source indices are copied into a fresh array
      // before any write, so writes to destination rows cannot change an index that has not been
      // read yet. Otherwise the range's getRowAttrs() array is used. If that array is null, the
      // loop reads each index live from the source sheet.
      int[] rowAttr = fromRange.getRowAttrs(), asRowAttr = (sheetEqual && needCopy) ? new int[sRowCount] : rowAttr;
      if (sheetEqual && needCopy) {
         for (int ii = 0; ii < sRowCount; ++ii) {
            asRowAttr[ii] = srcSheet.getRowAttrIndex(ii + sRow);
         }
      }
      TableCursor libSet = destSheet.getWorkbook().getLibSet();
      try {
         int aa;
         // 不同工作簿时，将属性索引转换到目标工作簿
         if (srcSheet.getLibIndex() != -1) {
            aa = srcSheet.getLibIndex();
            if (!bookEqual) {
               aa = AttributeTable.mergeAtWithDefault(srcSheet.getOwner().getRecordCache(), destSheet.getOwner().getRecordCache(), 268435484, aa, 0); // choice: getBookData() read as getBook()
            }
         } else {
            aa = -1;
         }

         // index is computed before lastRowCount is cut to m2, so the final partial repeat starts
         // right after the last whole one. When m2 is 0, that last pass writes nothing.
         for (int tRow = 0, lastRowCount = sRowCount; tRow <= k; tRow++) {
            int index = dRow + tRow * lastRowCount;
            if (tRow == k) {
               lastRowCount = m2;
            }
            for (int i = lastRowCount - 1; i >= 0; i--) {
               if (asRowAttr != null) {
                  libIndex = asRowAttr[i];
               } else {
                  libIndex = srcSheet.getRowAttrIndex(sRow + i);
               }
               // The index written is resolved in this order. First comes the source row's index,
               // moved into the destination book's record cache when the books differ. If it is
               // still -1 and the sheets differ, the sheet-level fallback aa is used. Last, when m
               // is set, it is merged with the destination row's current index through mergeAttr.
               if (libIndex != -1 && !bookEqual) {
                  libIndex = AttributeTable.mergeAtWithDefault(srcSheet.getOwner().getRecordCache(), destSheet.getOwner().getRecordCache(), 268435484, libIndex, 0);
               }
               if (libIndex == -1 && !sheetEqual) {
                  libIndex = aa;
               }
               if (m) {
                  libIndex = ((StyleAttrCache) libSet).mergeAttr(libIndex, destSheet.getRowAttrIndex(index + i), (short) 0x8);
               }
               destSheet.setRowAttr(index + i, libIndex, 0x2);
               attrIndex = (tRow * lastRowCount + i);
               // The earlier destination height and hidden state are kept for the edit. The hidden
               // state is written only when it differs from the source row's.
               rowAttrs[attrIndex] = destSheet.getRowHeight(index + i, true); // choice: the size twin of RangeShiftEdit.redo (setRowHeight/getRowHeight, setColumnWidth/getColumnWidth with true), which replays these saved values
               hiddenFlags[attrIndex] = destSheet.isRowHidden(index + i);
               destSheet.setRowHeight(index + i, srcSheet.getRowHeight(sRow + i, true), true); // choice: the size twin of RangeShiftEdit.redo (setRowHeight/getRowHeight, setColumnWidth/getColumnWidth with true), which replays these saved values
               rowFlags[attrIndex] = destSheet.isRowHidden(index + i); // choice: the hidden state: RangeShiftEdit.undo restores these saved flags with isRowHidden/setRowHidden, and its redo twin copies it the same way
               if (rowFlags[attrIndex] != srcSheet.isRowHidden(sRow + i)) {
                  destSheet.setRowHidden(index + i, srcSheet.isRowHidden(sRow + i));
               }
            }
         }
         // Takes the source and destination starts without negation, the repeat count k and true.
         // setSource links the edit to both books and both sheets.
         RangeShiftEdit shift = new RangeShiftEdit(sRow, dRow, k, rowAttrs, rowFlags, true, hiddenFlags);
         shift.setSource(fromRange.bookName, toRange.bookName, fromRange.sheetId, toRange.sheetId);
         undo.addEdit(shift);
      } finally {
         destSheet.getWorkbook().resetFlag(resetFlag);
      }
      undo.end();
      return undo;
   }

   /**
    * The copy call writes the destination before clearAttrRange or encodeRangeAttrs and the
    * capture method touch the source, so the destination gets the source values as they were. The
    * row count of 0x100000 is tested first, so a range matching both counts takes the copyRows
    * path. Any other range gives an ended, empty compound edit. A missing sheet gives null.
    */
   protected static Edit buildMoveEdit(CellObject source, CellObject dest) {
      PasteResult pr;
      CompoundEdit ce = new CompoundEdit();
      CellRange range = (CellRange) source;
      int sRow = range.startRow;
      int sRowCount = range.rowCount;
      int sCol = range.startColumn;
      int sColCount = range.columnCount;
      SheetView sheet = source.getSheet();
      if (sheet == null) {
         return null;
      }

      if (sRowCount == 0x100000) {
         ce.addEdit(copyRows(source, dest, false));
         ce.addEdit(AttrOps.clearAttrRange(sheet, sCol, sCol + sColCount - 1, 4));
         pr = captureRowBlock(source);
         ce.addEdit(pr);
      } else if (sColCount == 16384) {
         ce.addEdit(copyColumns(source, dest, false));
         ce.addEdit(AttrOps.encodeRangeAttrs(sheet, sRow, sRow + sRowCount - 1, 4));
         pr = captureColumnBlock(source);
         ce.addEdit(pr);
      }
      ce.end();
      return ce;
   }

   /**
    * Column counterpart of copyColumns. It uses the same k and m2 repeat arithmetic and the same
    * order for resolving attribute indices, and writes each index with setLineAttr. It copies
    * widths and calls hideColumn on a destination column only when its isColumnVisible differs
    * from the source column's. The saved widths and flags go to a RangeShiftEdit with negated
    * starts and false, as in captureRowBlock. sColCount must not be zero.
    */
   protected static PasteResult copyRows(CellObject from, CellObject to, boolean m) {
      int k;
      CompoundEdit undo = new CompoundEdit();
      boolean bookEqual = from.getBookId() == to.getBookId();
      boolean sheetEqual = bookEqual ? from.getSheetId() == to.getSheetId() : false;
      CellRange fromRange = (CellRange) from;
      CellRange toRange = (CellRange) to;
      int sCol = fromRange.startColumn;
      int sColCount = fromRange.columnCount;
      int dCol = toRange.startColumn;
      int dColCount = toRange.columnCount;
      k = dColCount / sColCount;
      int m2 = dColCount % sColCount;
      int colAttr, libIndex;
      SheetView srcSheet = from.getSheet();
      SheetView destSheet = to.getSheet();
      int[] colAttrs = new int[dColCount];
      boolean[] colFlags = new boolean[dColCount];
      boolean[] hiddenFlags = new boolean[dColCount];
      undo.addEdit(new ActionFactory.MatrixUndo(destSheet, -1, dCol, -1, dCol + dColCount - 1));
      boolean resetFlag = destSheet.getWorkbook().getResetFlag();
      destSheet.getWorkbook().resetFlag(false);
      boolean needCopy = new ae(0, sCol, 1, sColCount).intersects(0.0, dCol, 1.0, dColCount); // the rectangle takes counts, as the row twin at 119 passes sRowCount and dRowCount
      // As in copyColumns, the same-sheet case with needCopy reads the source indices into a fresh
      // array before any write. A null getColAttrs() result means live reads inside the loop.
      int[] colAttr1 = fromRange.getColAttrs(), asColAttr = (sheetEqual && needCopy) ? new int[sColCount] : colAttr1;
      if (sheetEqual && needCopy) {
         for (int ii = 0; ii < sColCount; ++ii) {
            asColAttr[ii] = srcSheet.getColumnAttrIndex(ii + sCol);
         }
      }
      TableCursor libSet = destSheet.getWorkbook().getLibSet();
      try {
         int aa;
         // 不同工作簿时，将属性索引转换到目标工作簿
         if (srcSheet.getLibIndex() != -1) {
            aa = srcSheet.getLibIndex();
            if (!bookEqual) {
               aa = AttributeTable.mergeAtWithDefault(srcSheet.getOwner().getRecordCache(), destSheet.getOwner().getRecordCache(), 268435484, aa, 0);
            }
         } else {
            aa = -1;
         }
         for (int tCol = 0, lastColCount = sColCount; tCol <= k; tCol++) {
            int index = dCol + tCol * lastColCount;
            if (tCol == k) {
               lastColCount = m2;
            }
            for (int i = lastColCount - 1; i >= 0; i--) {
               if (asColAttr != null) {
                  libIndex = asColAttr[i];
               } else {
                  libIndex = srcSheet.getColumnAttrIndex(sCol + i);
               }
               if (libIndex != -1 && !bookEqual) {
                  libIndex = AttributeTable.mergeAtWithDefault(srcSheet.getOwner().getRecordCache(), destSheet.getOwner().getRecordCache(), 268435484, libIndex, 0);
               }
               if (libIndex == -1 && !sheetEqual) {
                  libIndex = aa;
               }
               if (m) {
                  libIndex = ((StyleAttrCache) libSet).mergeAttr(libIndex, destSheet.getColumnAttrIndex(index + i), (short) 0x8);
               }
               destSheet.setLineAttr(index + i, libIndex, 0x2); // choice: the column twin of setRowAttr in the row block; setLineAttr writes the column attribute that getColumnAttrIndex above reads
               colAttr = (tCol * lastColCount + i);
               colAttrs[colAttr] = destSheet.getColumnWidth(index + i, true); // choice: the size twin of RangeShiftEdit.redo (setRowHeight/getRowHeight, setColumnWidth/getColumnWidth with true), which replays these saved values
               hiddenFlags[colAttr] = destSheet.isRowHidden(index + i);
               destSheet.setColumnWidth(index + i, srcSheet.getColumnWidth(sCol + i, true), true); // choice: the size twin of RangeShiftEdit.redo (setRowHeight/getRowHeight, setColumnWidth/getColumnWidth with true), which replays these saved values
               colFlags[colAttr] = destSheet.isColumnVisible(index + i);
               if (colFlags[colAttr] != srcSheet.isColumnVisible(sCol + i)) {
                  destSheet.hideColumn(index + i, srcSheet.isColumnVisible(sCol + i), 0);
               }
            }
         }
         RangeShiftEdit shift = new RangeShiftEdit(-sCol, -dCol, k, colAttrs, colFlags, false, hiddenFlags);
         shift.setSource(fromRange.bookName, toRange.bookName, fromRange.sheetId, toRange.sheetId);
         undo.addEdit(shift);
      } finally {
         destSheet.getWorkbook().resetFlag(resetFlag);
      }
      undo.end();
      return undo;
   }

   /**
    * Unlike buildMoveEdit, this returns null, not an empty edit, when the range matches neither
    * count, and also when the sheet has no owner. m is passed on and decides whether copied
    * attributes are merged with the destination's or replace them.
    */
   protected static Edit buildCopyEdit(CellObject source, CellObject dest, boolean m) {
      CellRange range = (CellRange) source;
      int sRowCount = range.rowCount;
      int sColCount = range.columnCount;
      SheetView sheet = source.getSheet();
      if (sheet == null || sheet.getOwner() == null) {
         return null;
      }

      if (sRowCount == 0x100000) {
         return copyRows(source, dest, m);
      }
      if (sColCount == 16384) {
         return copyColumns(source, dest, m);
      }

      return null;
   }

}
