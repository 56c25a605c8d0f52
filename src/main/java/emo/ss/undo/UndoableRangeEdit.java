/*
 * Records an undoable range shift over a set of row objects: it snapshots their ranges and cell
 * entries, passes them through RangeShiftOperation.shiftRegion, then snapshots the result. Undo
 * and redo call the superclass first and then write the matching snapshot back into each row
 * object. The four snapshot lists are parallel to rowIndices, one entry per index.
 */
package emo.ss.undo;

import app.doors.CellRange;
import emo.doors.undo.PasteResult;
import emo.book.model.Workbook;
import emo.ss.model.RangeShiftOperation;

import java.util.ArrayList;
import java.util.Vector;

public class UndoableRangeEdit extends PasteResult {
   private Workbook sheet;
   private int[] rowIndices;
   private int areaType;
   private RangeShiftOperation rangeFilter;
   private int count;
   /**
    * Entry i of each list is a Vector for rowIndices[i]; saveState adds one for every index, empty
    * when the row has no object.
    */
   private ArrayList undoRanges;
   private ArrayList undoValues;
   private ArrayList redoRanges;
   private ArrayList redoValues;

   public UndoableRangeEdit(Workbook sheet, int[] rowIndices, int areaType, RangeShiftOperation rangeFilter) {
      this.sheet = sheet;
      this.rowIndices = rowIndices;
      this.areaType = areaType;
      this.rangeFilter = rangeFilter;
      this.count = rowIndices.length;
      this.undoRanges = new ArrayList(this.count);
      this.undoValues = new ArrayList(this.count);
      this.redoRanges = new ArrayList(this.count);
      this.redoValues = new ArrayList(this.count);
      // The undo snapshot must be taken before loadState shifts anything, and the redo snapshot
      // after it, or undo and redo would restore the same state.
      this.saveState(true);
      this.loadState();
      this.saveState(false);
   }

   // Shifts the stored ranges and cells in place, dropping those that fall out.
   private void loadState() {
      for(int i = 0; i < this.count; ++i) {
         // The first element of the returned int[] is the key passed to getDoorsRowObject; slots
         // 0, 3, 4 and 5 of the row object hold the ranges and the parallel row, column and value
         // arrays.
         Object unit = this.sheet.getDoorsUnit(this.rowIndices[i], 210, 12);
         if (unit != null) {
            Object[] rowObject = this.sheet.getDoorsRowObject(this.rowIndices[i], ((int[])unit)[0]);
            Vector ranges = new Vector();
            // The vector holds the row object's own CellRange instances, not copies as in
            // saveState.
            CellRange[] cellRanges = (CellRange[])rowObject[0];

            for(int k = 0; k < cellRanges.length; ++k) {
               ranges.add(cellRanges[k]);
            }

            Vector cells = new Vector();
            int[] rows = (int[])rowObject[3];
            int[] columns = (int[])rowObject[4];
            double[] values = (double[])rowObject[5];

            for(int k = 0; k < rows.length; ++k) {
               cells.add(new CellAddress(rows[k], columns[k], values[k]));
            }

            this.filterRanges(ranges, cells);
         }
      }

   }

   private void restoreState(ArrayList rangeList, ArrayList cellList) {
      CellRange[] cellRanges = null;
      int[] rows = null;
      int[] columns = null;
      double[] values = null;

      for(int i = 0; i < this.count; ++i) {
         Object item = rangeList.get(i);
         int size;
         // Since saveState stores a vector for every index, these null checks always pass here.
         if (item != null) {
            Vector ranges = (Vector)item;
            size = ranges.size();
            cellRanges = new CellRange[size];

            for(int k = 0; k < size; ++k) {
               cellRanges[k] = (CellRange)ranges.elementAt(k);
            }
         }

         item = cellList.get(i);
         if (item != null) {
            Vector cells = (Vector)item;
            size = cells.size();
            rows = new int[size];
            columns = new int[size];
            values = new double[size];

            for(int k = 0; k < size; ++k) {
               CellAddress cell = (CellAddress)cells.elementAt(k);
               rows[k] = cell.getRow();
               columns[k] = cell.getColumn();
               values[k] = cell.getValue();
            }
         }

         Object unit = this.sheet.getDoorsUnit(this.rowIndices[i], 210, 12);
         // Rows without a row object are skipped, so their snapshots are not written back.
         if (unit != null && (!(unit instanceof int[]) || ((int[])unit).length != 0)) {
            Object[] rowObject = this.sheet.getDoorsRowObject(this.rowIndices[i], ((int[])unit)[0]);
            rowObject[0] = cellRanges;
            rowObject[3] = rows;
            rowObject[4] = columns;
            rowObject[5] = values;
            // The snapshot's own CellRange objects are placed into the row object, not copies.
            this.sheet.modifyRowObject(this.rowIndices[i], ((int[])unit)[0], rowObject);
         }
      }

   }

   private void filterRanges(Vector ranges, Vector cells) {
      int i;
      // Both loops walk backwards so removing an element does not shift the ones still to visit.
      for(i = ranges.size() - 1; i >= 0; --i) {
         if (!this.rangeFilter.shiftRegion(this.areaType, (CellRange)ranges.elementAt(i))) {
            ranges.remove(i);
         }
      }

      for(i = cells.size() - 1; i >= 0; --i) {
         CellAddress cell = (CellAddress)cells.elementAt(i);
         // Each cell is wrapped in a one-cell range so it goes through the same shiftRegion rule
         // as the ranges; its start row and column are then read back from that range.
         CellRange cellRange = new CellRange(cell.getRow(), cell.getColumn(), cell.getRow(), cell.getColumn());
         if (!this.rangeFilter.shiftRegion(this.areaType, cellRange)) {
            cells.remove(i);
         }

         cell.setPosition(cellRange.getStartRow(), cellRange.getStartColumn());
      }

      // Keep only cells that still lie inside one of the remaining ranges.
      for(i = cells.size() - 1; i >= 0; --i) {
         CellAddress cell = (CellAddress)cells.elementAt(i);
         // For example, a cell at row 5, column 1 is dropped when the only remaining range covers
         // rows 2 to 4 in column 1.
         if (!this.containsCell(cell.getRow(), cell.getColumn(), ranges)) {
            cells.remove(i);
         }
      }

   }

   // Stores copies of the current ranges and cells for undo (true) or redo (false).
   private void saveState(boolean forUndo) {
      for(int i = 0; i < this.count; ++i) {
         Object unit = this.sheet.getDoorsUnit(this.rowIndices[i], 210, 12);
         ArrayList target;
         Vector cellCopies;
         if (unit != null && (!(unit instanceof int[]) || ((int[])unit).length != 0)) {
            Object[] rowObject = this.sheet.getDoorsRowObject(this.rowIndices[i], ((int[])unit)[0]);
            Vector rangeCopies = new Vector();
            CellRange[] cellRanges = (CellRange[])rowObject[0];

            for(int k = 0; k < cellRanges.length; ++k) {
               // Each range is copied, so the snapshot holds objects separate from the row
               // object's own ranges.
               rangeCopies.addElement(new CellRange(cellRanges[k].getStartRow(), cellRanges[k].getStartColumn(), cellRanges[k].getEndRow(), cellRanges[k].getEndColumn()));
            }

            Vector cells = new Vector();
            int[] rows = (int[])rowObject[3];
            int[] columns = (int[])rowObject[4];
            double[] values = (double[])rowObject[5];

            for(int k = 0; k < rows.length; ++k) {
               cells.addElement(new CellAddress(rows[k], columns[k], values[k]));
            }

            if (forUndo) {
               // The list is built in index order, so add(i, ...) appends.
               this.undoRanges.add(i, rangeCopies);
               target = this.undoValues;
               cellCopies = cells;
            } else {
               this.redoRanges.add(i, rangeCopies);
               target = this.redoValues;
               cellCopies = cells;
            }

            target.add(i, cellCopies);
         } else {
            if (forUndo) {
               this.undoRanges.add(i, new Vector());
               target = this.undoValues;
               cellCopies = new Vector();
            } else {
               this.redoRanges.add(i, new Vector());
               target = this.redoValues;
               cellCopies = new Vector();
            }

            target.add(i, cellCopies);
         }
      }

   }

   private boolean containsCell(int row, int column, Vector ranges) {
      int size = ranges.size();

      for(int i = 0; i < size; ++i) {
         CellRange range = (CellRange)ranges.elementAt(i);
         // Bounds are inclusive on all four sides.
         if (row >= range.getStartRow() && row <= range.getEndRow() && column >= range.getStartColumn() && column <= range.getEndColumn()) {
            return true;
         }
      }

      return false;
   }

   /**
    * forUndo true restores the pre-shift snapshot, false the post-shift one.
    */
   private void applyState(boolean forUndo) {
      ArrayList ranges;
      ArrayList cells;
      if (forUndo) {
         ranges = this.undoRanges;
         cells = this.undoValues;
      } else {
         ranges = this.redoRanges;
         cells = this.redoValues;
      }

      this.restoreState(ranges, cells);
   }

   @Override
   public boolean redo() {
      // The superclass step runs first; the method then returns true regardless of its result.
      super.redo();
      this.applyState(false);
      return true;
   }

   @Override
   public boolean undo() {
      super.undo();
      this.applyState(true);
      return true;
   }
}
