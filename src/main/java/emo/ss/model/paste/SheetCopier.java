/*
 * Copies one sheet's content and sheet-level settings onto another sheet as an undoable edit.
 * buildSheetCopy first creates a SheetStateEdit, whose constructor captures the destination's
 * selection, file, style flag and colour, library index, default sizes, flags and objects. It
 * therefore has to exist before copySheetState changes any of them. When copySheetState gets a
 * non-null undo list, it also copies cells, row and column attributes and pivot objects and adds
 * undo edits for them. SheetStateEdit.redo passes null so that only the sheet-level part runs
 * again. Its undo writes back the captured state and re-adds objects through applyDrawObjects, and
 * LayoutEdit lays out and refreshes a text editor in both directions.
 */
package emo.ss.model.paste;

import app.doors.CellRange;
import app.doors.CellRangeUtils;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.doors.undo.PasteResult;
import app.table.action.TextEditor;
import com.android.a.a.g;
import com.android.a.a.x;
import emo.attr.ShapeStyleAttr;
import emo.book.model.CellAttribute;
import emo.book.model.ObjectProperties;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.chart.attr.ChartObject;
import emo.commonkit.CellTextUtil;
import emo.editor.control.EditableObject;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ComposeElement;
import emo.sheet.StyledCell;
import emo.ss1.attr.SheetRangeHelper;
import emo.ss1.cell.ActionFactory;
import emo.ss1.sparse.CellIterator;
import emo.ss.beans.outline.OutlineCopier;
import emo.ss.formula.FormulaUtil;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.TrackChanges;
import emo.ss.model.pivot2.PivotCellUtils;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.recalc.RecalcEngine;
import emo.i.view.ShapeView;
import emo.ss.autoshape.control.SheetMediator;
import emo.style.DoorRecord;
import emo.style.PictureObject;
import emo.system.MessageDialog;

import java.io.File;
import java.util.Vector;

public class SheetCopier {

   public static Edit buildSheetCopy(SheetView from, SheetView to) {
      CompoundEdit undo = new CompoundEdit();
      undo.addEdit(new SheetStateEdit(from, to));
      if (from.getOwner() != null) { // choice: getBookData() read as the owning book document (getBook)
         undo.addEdit(OutlineCopier.copyOutline(from, to));
      }
      SheetView destSheet = to;
      Object[][] values = null;
      // When isUnitEnabled holds for the destination's owner, the destination's used cells are
      // read row by row into values before copySheetState overwrites them. values stays null when
      // the used row or column count is zero.
      if (SheetRangeHelper.isUnitEnabled(destSheet.getOwner())) {
         int n = destSheet.getUsedRowCount() - 1;
         int m = destSheet.getUsedColumnCount() - 1;
         if (n >= 0 && m >= 0) {
            values = new Object[n + 1][];
         }
         for (; n >= 0; n--) {
            int t = destSheet.getCellCountInRow(n) - 1;
            if (t >= 0) {
               values[n] = new Object[t + 1];
               for (; t >= 0; t--) {
                  values[n][t] = destSheet.getCellValue(n, t);
               }
            }
         }
      }
      copySheetState(from, to, undo);
      // This test uses the source's owner, while the capture above uses the destination's.
      // Afterwards the static addedCount and limitReached are reset, so the next operation starts
      // counting from zero.
      if (SheetRangeHelper.isUnitEnabled(from.getOwner())) {
         TrackChanges.fillTrackValues(values, destSheet);
         undo.addEdit(new TrackChanges.TrackRangeEdit(from.getWorkbook(), TrackChanges.addedCount));
         TrackChanges.addedCount = 0;
         TrackChanges.limitReached = false;
      }
      if (from.getOwner() != null) {
         TrackChanges.refreshAll(from.getWorkbook());
      }
      undo.end();
      return undo;
   }

   /**
    * Copies the whole sheet state onto to, with the destination workbook's reset flag off until
    * the finally block. With a non-null undo, it records format, shift and range-check edits, then
    * copies every non-null cell in the source's used area, every row's and column's attributes,
    * the pivot objects and the sheet references. With null, as SheetStateEdit.redo passes, that
    * work is skipped and only the rebuild and the sheet-level settings below are applied.
    */
   public static void copySheetState(SheetView from, SheetView to, CompoundEdit undo) {
      boolean resetFlag = to.getWorkbook().getResetFlag();
      SheetView destSheet = to;
      try {
         to.getWorkbook().resetFlag(false);
         // The string built for the source's full extent is scanned in five-character records; a
         // trailing partial record is not checked. If any record starts with char code 2 and the
         // destination's owner has isUnitEnabled set, the message keyed w11031 is shown. The
         // method then returns before making any change, and the finally block still restores the
         // reset flag.
         String range = CellClipboard.buildRangeFormula(from.getOwner().getBookName(), from.getSheetIndex(), 0, 0, 1048576, 16384);
         if (SheetRangeHelper.isUnitEnabled(destSheet.getOwner()) && range != null) {
            for (int i = 0; i < range.length() / 5; i++) {
               if (range.charAt(i * 5) == 2) {
                  MessageDialog.showOnUiThread("w11031");
                  return;
               }
            }
         }
         RecalcEngine.rebuildSheet(to, false);
         if (undo != null) {
            // Undo edits for the full row and column formats and the full-area
            // insertRangeWithShift are added before any write. Range checking is then recorded as
            // an edit, its records are cleared, and checking is turned off for the copy.
            undo.addEdit(new ActionFactory.RangeFormatUndo(destSheet, -1, -1, 1048575, -1));
            undo.addEdit(new ActionFactory.RangeFormatUndo(destSheet, -1, -1, -1, 16383));
            undo.addEdit(CellClipboard.insertRangeWithShift(destSheet, 0, 0, 1048575, 16383, 0));
            undo.addEdit(RangeEditChecker.createEdit(destSheet.getWorkbook(), 0));
            RangeEditChecker.clearRecords(destSheet.getWorkbook());
            RangeEditChecker.setCheckEnabled(destSheet.getWorkbook(), false);
            int[] bounds = from.getColumnOffsets(); // choice: the used area's start {first row, first column}, the twin of SheetCopyUtil's cell copy
            int minRow = bounds[0];
            int minCol = bounds[1];
            int maxRow = from.getRowCount() - 1;
            int maxCol = from.getColumnCount() - 1;

            // full is true when the two books differ. It makes every writeCell call below pass
            // 1409286144 instead of 1342177280.
            boolean full = from.getOwner() != destSheet.getOwner();

            CellIterator<CellAttribute> ci = from.getCellsRange(minRow, minCol, maxRow, maxCol);
            while (ci.hasNext()) {
               CellAttribute cell = ci.next();
               int row = ci.currentRowIndex();
               int col = ci.currentColIndex();
               if (cell == null) {
                  continue;
               }
               boolean copyAttr = true;
               // Within the same book, a cell is handed straight to setCellAttribute if it is not
               // a StyledCell and its value is not a PictureObject, ChartObject, ComposeElement or
               // ValueWrapper. Every other cell goes through writeCell.
               if (destSheet.getOwner() == from.getOwner() && !(cell instanceof StyledCell) && (cell == null || !(cell.getCellValue() instanceof PictureObject)) && (cell == null || !(cell.getCellValue() instanceof ChartObject)) && (cell == null || !(cell.getCellValue() instanceof ComposeElement)) && (cell == null || !(cell.getCellValue() instanceof ValueWrapper))) {
                  copyAttr = false;
               }
               if (copyAttr) {
                  CellRangeUtils.writeCell(from, row, col, destSheet, row, col, full ? 1409286144 : 1342177280);
               } else {
                  destSheet.setCellAttribute(row, col, cell);
               }

               // After the write, the destination value is adjusted. A DoorRecord is replaced by
               // its findName result in the source book, or cleared when the source has no owner.
               // A ChartObject with chart data applies its style again through the destination's
               // document saver. A ValueWrapper is unwrapped when its formula type is 3 or the
               // source expands formulas.
               Object value = destSheet.getCellValue(row, col);
               if (value instanceof DoorRecord) {
                  if (from.getOwner() != null) {
                     value = ((DoorRecord) value).findName(from.getOwner());
                     destSheet.setCellValue(row, col, value);
                  } else {
                     destSheet.setCellValue(row, col, null);
                  }
               } else if (value instanceof ChartObject) {
                  ShapeStyleAttr chart = ((ChartObject) value).getChartData();
                  if (chart != null) {
                     chart.applyStyle(destSheet.getOwner().getDocumentSaver(), ((ChartObject) value).getSheetData(), ((ChartObject) value).getChartIndex(), 0, false, 0);
                  }
               } else if (value instanceof ValueWrapper && (((ValueWrapper) value).getFormulaType() == 3 || from.isExpandFormulas())) {
                  destSheet.setCellValue(row, col, ((ValueWrapper) value).getValue());
               }
            }
            if (range != null && range.length() != 0) {
               undo.addEdit(RangeEditChecker.createMoveCellsEdit(from, destSheet));
            }
            // Row attributes (column -1) and column attributes (row -1) are copied for every index
            // from the source's last row or column down to 0, not only the used area scanned
            // above.
            for (int row = maxRow; row >= 0; row--) {
               CellRangeUtils.writeCell(from, row, -1, destSheet, row, -1, full ? 1409286144 : 1342177280);
            }
            for (int col = maxCol; col >= 0; col--) {
               CellRangeUtils.writeCell(from, -1, col, destSheet, -1, col, full ? 1409286144 : 1342177280);
            }
            PivotCellUtils.copyPivotObjects(from, destSheet, undo);
         }
         from.saveObjectsTo(destSheet); // choice: saveObjectsTo hands the sheet's object properties (ObjectProperties) to the target, the job the comment after the SheetCopyUtil call names (the source's are dropped after the copy)
         if (undo != null) {
            undo.addEdit(RecalcEngine.createUndo(destSheet));
         }
         destSheet.setSelectedRanges((Vector) CellTextUtil.deepClone(from.getSelectionRanges()), true);
         String path = from.getSelectedAddress();
         // With no selected address on the source, the destination's image and page title are
         // cleared instead of kept.
         if (path != null) {
            destSheet.setFile(new File(path));
         } else {
            destSheet.setImage((x) null);
            destSheet.setPageTitle((String) null);
         }
         if (undo != null) {
            SheetView[] sheets1 = new SheetView[]{from};
            SheetView[] sheets2 = new SheetView[]{destSheet};
            FormulaUtil.copySheetRefs(from.getWorkbook(), destSheet.getWorkbook(), sheets1, sheets2, true); // choice: a sheet copy maps the copied sheet's own references (SheetCopyUtil's twin passage and SheetTransfer run copySheetRefs; updateSheetsRefs only after a move)
         }
         // A default size that differs is set. An equal one only gets markChanged, with 8L for
         // width or 4L for height. SheetStateEdit.undo follows the same pattern.
         if (from.getDefaultColumnWidth() != destSheet.getDefaultColumnWidth()) {
            destSheet.setDefaultColumnWidth(from.getDefaultColumnWidth());
         } else {
            destSheet.markChanged(8L);
         }
         if (from.getDefaultRowHeight() != destSheet.getDefaultRowHeight()) {
            destSheet.setDefaultRowHeight(from.getDefaultRowHeight());
         } else {
            destSheet.markChanged(4L);
         }
         // The protect and hidden flags are only ever set to true here. A destination that already
         // has one set keeps it even when the source's isBorderVisible or isHeaderVisible is
         // false.
         if (from.isBorderVisible()) {
            destSheet.setProtectFlag(true);
         }
         if (from.isHeaderVisible()) {
            destSheet.setHiddenFlag(true);
         }
         // The library index is mapped by entry: the source library's entry at that index is
         // looked up in the destination workbook's library set with indexOf.
         if (from.getLibIndex() > -1) {
            destSheet.setLibIndex(destSheet.getWorkbook().getLibSet().indexOf(from.getWorkbook().getLibSet().cellAt(from.getLibIndex())));
         }
         FormulaRecalc.recalcSheet(destSheet.getWorkbook(), destSheet);
         CellClipboard.copySharedAttrs(from, destSheet, from.getWorkbook(), destSheet.getWorkbook()); // choice: the books' shared attribute table is the workbook's (WorkBook.getSharedAttrLib hands on to its book), the form the twin SheetCopyUtil calls pass
         destSheet.setMergedCells((Vector) CellTextUtil.deepClone(from.getMergedRanges()));
         destSheet.setStyleFlag(from.isRowHidden2(-1), -1); // choice: the sheet's automatic-colour flag and colour, as the twin SheetCopyUtil copies them (first commit isAutoColor/getColor, now isRowHidden2/getStyleData)
         // The following lines cast the destination to emo.ss1.SheetView and zero its row and
         // column cache state, cache version and active mode. A destination of any other SheetView
         // type makes that cast throw ClassCastException.
         destSheet.setColor(from.getStyleData(-1));
         ((emo.ss1.SheetView) destSheet).rowCacheState = 0;
         ((emo.ss1.SheetView) destSheet).colCacheState = 0;
         ((emo.ss1.SheetView) destSheet).rowCacheVersion = 0;
         ((emo.ss1.SheetView) destSheet).activeMode = 0;
         destSheet.markChanged(0x1000000L);
      } finally {
         destSheet.getWorkbook().resetFlag(resetFlag);
      }
   }

   static class SheetStateEdit extends PasteResult {
      private Vector<CellRange> savedRanges;
      private File bookFile;
      int libIndex;
      private SheetView sourceSheet;
      private SheetView targetSheet;
      private boolean savedZFlag;
      private g savedAttrs;
      private ObjectProperties[] savedObjects;
      /**
       * The constructor puts the default column width in savedRowHeight and the default row height
       * in savedColHeight. savedRowFlag and savedColFlag get isBorderVisible and isHeaderVisible.
       */
      private int savedRowHeight;
      private int savedColHeight;
      private boolean savedRowFlag;
      private boolean savedColFlag;

      SheetStateEdit(SheetView from, SheetView to) {
         // Each selection range is cloned into a fresh Vector. A null range list leaves that
         // Vector empty, so undo then sets an empty selection.
         Vector<CellRange> ranges = to.getSelectionRanges();
         SheetStateEdit.this.savedRanges = new Vector<CellRange>();
         if (ranges != null) {
            int n = ranges.size();
            for (int i = 0; i < n; i++) {
               SheetStateEdit.this.savedRanges.add((CellRange) ranges.get(i).clone());
            }
         }
         String path = to.getSelectedAddress();
         if (path != null) {
            SheetStateEdit.this.bookFile = new File(path);
         }
         SheetStateEdit.this.libIndex = to.getLibIndex();
         SheetStateEdit.this.sourceSheet = from;
         SheetStateEdit.this.targetSheet = to;
         SheetStateEdit.this.savedZFlag = to.isRowHidden2(-1); // choice: the snapshot CopySheetEdit takes of the same flag and colour
         SheetStateEdit.this.savedAttrs = to.getStyleData(-1);
         SheetStateEdit.this.savedObjects = to.getObjects();
         SheetStateEdit.this.savedRowHeight = to.getDefaultColumnWidth();
         SheetStateEdit.this.savedColHeight = to.getDefaultRowHeight();
         SheetStateEdit.this.savedRowFlag = to.isBorderVisible();
         SheetStateEdit.this.savedColFlag = to.isHeaderVisible();
      }

      @Override
      public void clear() {
         super.clear();
         // Only the ranges and the two sheet references are released; the other saved values stay.
         SheetStateEdit.this.savedRanges = null;
         SheetStateEdit.this.sourceSheet = null;
         SheetStateEdit.this.targetSheet = null;
      }

      @Override
      public boolean redo() {
         if (super.redo()) {
            // If either sheet has lost its owner, redo returns false without changing anything.
            // Otherwise copySheetState runs with a null undo, so no nested edits are recorded, and
            // the sheet is marked with 0x40000L and 0x1000000L.
            if (SheetStateEdit.this.targetSheet.getOwner() == null || SheetStateEdit.this.sourceSheet.getOwner() == null) {
               return false;
            }
            copySheetState(SheetStateEdit.this.sourceSheet, SheetStateEdit.this.targetSheet, null);
            SheetStateEdit.this.targetSheet.markChanged(0x40000L);
            SheetStateEdit.this.targetSheet.markChanged(0x1000000L);
            return true;
         }
         return false;
      }

      @Override
      public boolean undo() {
         if (super.undo()) {
            if (SheetStateEdit.this.targetSheet.getOwner() == null || SheetStateEdit.this.sourceSheet.getOwner() == null) {
               return false;
            }
            SheetStateEdit.this.targetSheet.setSelectedRanges(SheetStateEdit.this.savedRanges, true);
            File file = SheetStateEdit.this.bookFile;
            if (file != null) {
               SheetStateEdit.this.targetSheet.setFile(file);
            } else {
               SheetStateEdit.this.targetSheet.setImage((x) null);
               SheetStateEdit.this.targetSheet.setPageTitle((String) null);
            }
            SheetStateEdit.this.targetSheet.setStyleFlag(SheetStateEdit.this.savedZFlag, -1); // choice: restored as CopySheetEdit.undo restores them
            SheetStateEdit.this.targetSheet.setColor(SheetStateEdit.this.savedAttrs);
            SheetStateEdit.this.targetSheet.setLibIndex(SheetStateEdit.this.libIndex);
            if (SheetStateEdit.this.savedRowHeight != SheetStateEdit.this.targetSheet.getDefaultColumnWidth()) {
               SheetStateEdit.this.targetSheet.setDefaultColumnWidth(SheetStateEdit.this.savedRowHeight);
            } else {
               SheetStateEdit.this.targetSheet.markChanged(8L);
            }
            if (SheetStateEdit.this.savedColHeight != SheetStateEdit.this.targetSheet.getDefaultRowHeight()) {
               SheetStateEdit.this.targetSheet.setDefaultRowHeight(SheetStateEdit.this.savedColHeight);
            } else {
               SheetStateEdit.this.targetSheet.markChanged(4L);
            }
            // Unlike copySheetState, which only sets the protect and hidden flags to true, undo
            // writes back the saved values, so a flag the copy turned on is turned off again.
            SheetStateEdit.this.targetSheet.setProtectFlag(SheetStateEdit.this.savedRowFlag);
            SheetStateEdit.this.targetSheet.setHiddenFlag(SheetStateEdit.this.savedColFlag);
            // Saved objects are re-added through applyDrawObjects. The sheet is then rebuilt with
            // true, where copySheetState passes false.
            applyDrawObjects(SheetStateEdit.this.targetSheet, SheetStateEdit.this.savedObjects);
            RecalcEngine.rebuildSheet(SheetStateEdit.this.targetSheet, true);
            SheetStateEdit.this.targetSheet.markChanged(0x1000000L);
            return true;
         }
         return false;
      }
   }

   /**
    * undo and redo do the same work: once the base class agrees, the text editor is laid out again
    * and ContentTypeUtil refreshes the view for the editable object and the mediator. clear drops
    * the context and the mediator but keeps the layouter.
    */
   public static class LayoutEdit extends PasteResult {
      private EditableObject layoutContext;
      private TextEditor layouter;
      private SheetMediator viewModel; // choice: every caller passes the sheet's SheetMediator (the first commit named an emo.ss.view.shape.ShapeView that no file declares)

      public LayoutEdit(EditableObject layoutContext, TextEditor layouter, SheetMediator viewModel) {
         LayoutEdit.this.layoutContext = layoutContext;
         LayoutEdit.this.layouter = layouter;
         LayoutEdit.this.viewModel = viewModel;
      }

      @Override
      public void clear() {
         super.clear();
         LayoutEdit.this.layoutContext = null;
         LayoutEdit.this.viewModel = null;
      }

      @Override
      public boolean redo() {
         if (!super.redo()) {
            return false;
         }
         LayoutEdit.this.layouter.dolayout();
         ContentTypeUtil.refreshView(LayoutEdit.this.layoutContext, LayoutEdit.this.viewModel);
         return true;
      }

      @Override
      public boolean undo() {
         if (!super.undo()) {
            return false;
         }
         LayoutEdit.this.layouter.dolayout();
         ContentTypeUtil.refreshView(LayoutEdit.this.layoutContext, LayoutEdit.this.viewModel);
         return true;
      }
   }

   /**
    * Puts saved drawing objects back on a sheet. A null or empty array is set as it is, and
    * property (210, 15) is set to null. Otherwise each non-null entry is made visible, reset and
    * added with its width, height, a CellRange built from its row, column, top and left, and its
    * shape. The returned Integer is stored at the entry's position in ids. A null entry leaves 0
    * in ids, and the whole array, nulls included, is set on the sheet.
    */
   protected static void applyDrawObjects(SheetView sheet, ObjectProperties[] objects) {

      if (objects == null || objects.length == 0) {
         sheet.setObjects(objects);
         sheet.setPropertyValue(210, 15, null); // choice: the object id list is property (210, 15), as SheetView's copy of its objects writes it
         return;
      }

      int len = objects.length;
      int[] ids = new int[len];
      for (int i = 0; i < len; i++) {
         ObjectProperties item = objects[i];
         if (item != null) {
            item.setVisible(true);
            item.reset();
            ids[i] = (Integer) sheet.addObject(new Object[]{new Integer(item.getWidth()), new Integer(item.getHeight()),
                    new CellRange(item.getRow(), item.getColumn(), item.getTop(), item.getLeft()),
                    item.getShape()}); // choice: the store handle of the object's description, as SheetView's copy of its objects gets it
         }
      }

      sheet.setObjects(objects);
      sheet.setPropertyValue(210, 15, ids); // choice: the object id list is property (210, 15), as SheetView's copy of its objects writes it
   }
}
