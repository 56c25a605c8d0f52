/*
 * Keeps two kinds of sheet state in step when rows or columns are inserted or removed: the
 * cell-data records in the document's cellData array, whose int[] header holds a sheet index plus
 * a row (entry 4) and column (entry 5), and the sheet's auto-filter holder with its bounds,
 * per-column rules and operators. Record shifters scan each record, edit matching headers in
 * place, and return a CellDataUndo that is created only on the first match, so null means nothing
 * moved or cellData was null. Filter shifters clone the holder into a FilterEdit before changing
 * it, store it back with setAutoStatus, mark the sheet changed, and then adjust the sheet's
 * DoorsRecord header arrays through the three header helpers. The is...Free checks report whether
 * an edit range leaves the filter header row alone.
 */
package emo.ss.model;

import com.android.a.a.g;

import emo.book.model.AutoStatusHolder;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import app.doors.Copyable;
import app.doors.Document2;
import app.doors.DoorsRecord;
import emo.doors.undo.Edit;
import emo.ss.d.sorted.AutoFilter;
import emo.ss.link.RangeShifter;
import emo.ss.model.data.AutoFilterData;
import emo.ss.model.data.FilterRule;
import emo.ss.model.undo.ExtendEdit;
import emo.book.model.Sheet;
import emo.ss1.cell.ActionFactory;

import java.util.Vector;

/**
 * All members are static and the class keeps no state, so every call receives the workbook and
 * sheet it works on.
 */
public class RangeCommand {
   /**
    * Each int[] in v holds a sheet index and two packed positions; any record whose entry 2 equals
    * that sheet index and whose row and column equal the second position is moved to the first. A
    * null vector or workbook, or a null or empty cellData, makes this a no-op.
    */
   public static void remapRecords(Workbook b, Vector<int[]> v) {
      if (v != null && b != null) {
         Object[][] dataArray = ((Document2)b.getParent()).cellData;
         if (dataArray != null && dataArray.length != 0) {
            int length = v.size();

            // Moves are taken from last to first, so a record moved by a later entry in the vector
            // can still be matched and moved again by an earlier one.
            while(length-- > 0) {
               int[] matrix = v.get(length);
               int sheetIndex = matrix[0];
               // Positions are packed as (row << 12) | column.
               int dException = (matrix[1] & -4096) >> 12;
               int eb = matrix[1] & 4095;
               // fb and gb are the position to search for; dException and eb are where matching
               // records are sent.
               int fb = (matrix[2] & -4096) >> 12;
               int gb = matrix[2] & 4095;
               int arrsLength = dataArray.length;

               while(arrsLength-- > 0) {
                  // Element 0 of each cellData entry is the int[] header, which is changed through
                  // this reference.
                  int[] indexs = (int[])dataArray[arrsLength][0];
                  if (indexs[2] == sheetIndex && indexs[4] == fb && indexs[5] == gb) {
                     indexs[4] = dException;
                     indexs[5] = eb;
                  }
               }
            }

         }
      }
   }

   /**
    * Adjusts the filter for delta rows inserted at start. An insert at or above the header row
    * moves both bounds, one inside the range only stretches the end row, and one past the end row
    * does nothing and returns null. Example: filter rows 4 to 10, start 6, delta 2 gives rows 4 to
    * 12.
    */
   public static Edit shiftFilterRows(SheetView s, int start, int delta) {
      if (s == null) {
         return null;
      } else {
         Sheet v = (Sheet)s;
         AutoStatusHolder filterAuto = v.getSheetStyles();
         if (filterAuto == null) {
            return null;
         } else {
            int filterStart = filterAuto.getRow();
            int filterEnd = filterAuto.getEndRow();
            if (start > filterEnd) {
               return null;
            } else {
               // The clone is taken before any setter runs, so the returned edit keeps the bounds
               // as they were before the shift.
               ExtendEdit.FilterEdit hold = new ExtendEdit.FilterEdit(s, (AutoStatusHolder)((Copyable)filterAuto).clone());
               if (start <= filterStart) {
                  filterAuto.setRow(filterStart + delta);
               }

               filterAuto.setEndRow(filterEnd + delta);
               v.setAutoStatus(filterAuto);
               shiftSheetHeaders(s, start, delta);
               // The same change flag value is passed by every filter edit in this class.
               s.markChanged(68719476736L);
               return hold;
            }
         }
      }
   }

   /**
    * For a row insertion, adds delta to the row of each record on this sheet at or below row
    * start. The undo is built from the array just before the first header is changed; null comes
    * back when cellData is null or no record matched.
    */
   public static Edit shiftRowRecords(Workbook book, SheetView s, int start, int delta) {
      Object[][] dataArray = ((Document2)book.getParent()).cellData;
      if (dataArray == null) {
         return null;
      } else {
         int sheetIndex = s.getSheetIndex();
         ActionFactory.CellDataUndo undo = null;
         int arrsLength = dataArray.length;

         while(arrsLength-- > 0) {
            int[] indexs = (int[])dataArray[arrsLength][0];
            if (indexs[3] == sheetIndex && indexs[4] >= start) {
               if (undo == null) {
                  undo = new ActionFactory.CellDataUndo(book, dataArray);
               }

               indexs[4] += delta;
            }
         }

         return undo;
      }
   }

   /**
    * Passes its arguments unchanged to RangeShifter.clearRange; shiftRegionCols also ends up here.
    */
   public static Edit shiftRegionRows(Workbook book, SheetView s, int start, int blocks, int from, int to) {
      return RangeShifter.clearRange(book, s, start, blocks, from, to);
   }

   /**
    * Empty; shiftFilterCols calls it after rebuilding the filter arrays.
    */
   private static void reset() {
   }

   /**
    * True when there is no sheet or filter, when the header row lies outside rows start to start +
    * rowCount - 1, or when col is at or left of the filter's first column or past its last.
    * Example: header row 3, columns 2 to 5, start 1, rowCount 4, col 4 gives false.
    */
   public static boolean isCellRangeFree(SheetView s, int start, int col, int rowCount) {
      if (s == null) {
         return true;
      } else {
         Sheet v = (Sheet)s;
         AutoStatusHolder filterAuto = v.getSheetStyles();
         if (filterAuto == null) {
            return true;
         } else {
            int filterRow = filterAuto.getRow();
            int filterStartCol = filterAuto.getStartCol();
            int filterEndCol = filterAuto.getEndCol();
            return filterRow < start || filterRow > rowCount + start - 1 || col <= filterStartCol || col > filterEndCol;
         }
      }
   }

   /**
    * True when the header row is above start, when columns colStart to colStart + colCount - 1
    * miss the filter's columns, or when they cover all of them and isShowAll is set. Example:
    * filter at row 2, columns 3 to 6, start 1, colStart 1, colCount 8 gives colEnd 8, so it is
    * free only with show-all.
    */
   public static boolean isRowRangeFree(SheetView s, int start, int colStart, int colCount) {
      if (s == null) {
         return true;
      } else {
         Sheet v = (Sheet)s;
         AutoStatusHolder filterAuto = v.getSheetStyles();
         if (filterAuto == null) {
            return true;
         } else {
            int colEnd = colCount + colStart - 1;
            int row = filterAuto.getRow();
            int filterStartCol = filterAuto.getStartCol();
            int filterEndCol = filterAuto.getEndCol();
            return start > row || filterStartCol > colEnd || filterEndCol < colStart || filterStartCol >= colStart && filterEndCol <= colEnd && filterAuto.isShowAll();
         }
      }
   }

   /**
    * Treats the header as a one-row rectangle over the filter's columns and hands it with the
    * caller's values to CellTextUtil: no intersection gives true, otherwise the containsRect
    * result is returned. Filter columns 2 to 5 give len 4.
    */
   public static boolean isColumnRangeFree(SheetView s, int start, int colStart, int colEnd, int length) {
      if (s == null) {
         return true;
      } else {
         Sheet v = (Sheet)s;
         AutoStatusHolder filterAuto = v.getSheetStyles();
         if (filterAuto == null) {
            return true;
         } else {
            int row = filterAuto.getRow();
            int filterStartCol = filterAuto.getStartCol();
            int len = filterAuto.getEndCol() - filterStartCol + 1;
            return !CellTextUtil.intersectsRect(row, filterStartCol, 1, len, start, colStart, colEnd, length) ? true : CellTextUtil.containsRect(row, filterStartCol, 1, len, start, colStart, colEnd, length);
         }
      }
   }

   /**
    * Adds delta in place to every entry at or above start and returns the same array; anything
    * that is not an int[] yields null, which callers store back. Example: {2, 5, 9}, start 5,
    * delta 3 becomes {2, 8, 12}.
    */
   public static int[] shiftIndices(Object prop, int start, int delta) {
      if (!(prop instanceof int[])) {
         return null;
      } else {
         int[] r = (int[])prop;
         if (r.length > 0) {
            int length = r.length;

            while(length-- > 0) {
               if (r[length] >= start) {
                  r[length] += delta;
               }
            }
         }

         return r;
      }
   }

   /**
    * Here end arrives as a count: entries in start to start + end - 1 are marked -1 and later
    * entries drop by that count, then compactIndices removes the marks. Example: {1, 4, 6, 10},
    * start 4, end 3 covers 4 to 6 and yields {1, 7}. Non-array input, an empty array, or a result
    * with nothing kept gives null.
    */
   public static int[] removeIndexRange(Object prop, int start, int end) {
      if (!(prop instanceof int[])) {
         return null;
      } else {
         int[] r = (int[])prop;
         if (r.length > 0) {
            // Turns the count into an inclusive last index.
            end = start + end - 1;
            int length = r.length;

            do {
               if (length-- <= 0) {
                  break;
               }

               if (r[length] >= start) {
                  if (r[length] >= start && r[length] <= end) {
                     // -1 is the drop marker for compactIndices, so a -1 already in the array is
                     // dropped too.
                     r[length] = -1;
                  } else {
                     r[length] -= end - start + 1;
                  }
               }
            } while(true);
         }

         return compactIndices(r);
      }
   }

   /**
    * Adjusts an inclusive [first, last] pair for delta rows removed from start; any array whose
    * length is not 2 gives null. A pair starting before the block keeps its first and either ends
    * at start - 1 or shrinks by delta; one after the block moves back by delta; one starting
    * inside begins at start, or yields null when it lies wholly inside. Example: {3, 8}, start 5,
    * delta 2 gives {3, 6}.
    */
   public static int[] shiftRecordBounds(Object prop, int start, int delta) {
      if (!(prop instanceof int[])) {
         return null;
      } else {
         int[] r = (int[])prop;
         if (r.length != 2) {
            return null;
         } else {
            int deltaMax = start + delta - 1;
            if (r[0] < start) {
               if (r[1] <= deltaMax) {
                  r[1] = start - 1;
               } else {
                  r[1] -= delta;
               }
            } else if (r[0] > deltaMax) {
               r[0] -= delta;
               r[1] -= delta;
            } else {
               if (r[1] <= deltaMax) {
                  return null;
               }

               r[0] = start;
               r[1] -= delta;
            }

            return r;
         }
      }
   }

   /**
    * Counts the -1 markers, then returns null when all entries are -1 (an empty array included),
    * the same array when there are none, or a new shorter array with the kept values in their
    * original order.
    */
   public static int[] compactIndices(int[] prop) {
      int invalidCount = 0;

      int length = prop.length;
      while(length-- > 0) {
         if (prop[length] == -1) {
            ++invalidCount;
         }
      }

      if (invalidCount == prop.length) {
         return null;
      } else if (invalidCount == 0) {
         return prop;
      } else {
         int[] r = new int[prop.length - invalidCount];
         int ptr = 0;

         for(int i = 0; i < prop.length; ++i) {
            if (prop[i] != -1) {
               r[ptr++] = prop[i];
            }
         }

         return r;
      }
   }

   /**
    * Column counterpart of shiftRowRecords: adds delta to the column of each record on this sheet
    * at or right of start, returning the lazily made undo or null.
    */
   public static Edit shiftColumnRecords(Workbook b, SheetView s, int start, int delta) {
      Object[][] dataArray = ((Document2)b.getParent()).cellData;
      if (dataArray == null) {
         return null;
      } else {
         int sheetIndex = s.getSheetIndex();
         ActionFactory.CellDataUndo undo = null;
         int arrsLength = dataArray.length;

         while(arrsLength-- > 0) {
            int[] indexs = (int[])dataArray[arrsLength][0];
            if (indexs[3] == sheetIndex && indexs[5] >= start) {
               if (undo == null) {
                  undo = new ActionFactory.CellDataUndo(b, dataArray);
               }

               indexs[5] += delta;
            }
         }

         return undo;
      }
   }

   /**
    * Forwards its arguments in the same order to shiftRegionRows, so column and row region shifts
    * both reach RangeShifter.clearRange.
    */
   public static Edit shiftRegionCols(Workbook b, SheetView s, int start, int delta, int startRow, int rowCount) {
      return shiftRegionRows(b, s, start, delta, startRow, rowCount);
   }

   /**
    * Adjusts the filter for delta columns inserted at start. At or left of the first filter column
    * the whole filter moves right; inside its columns the end column grows and the rule and
    * operator arrays are rebuilt with new slots; right of the filter nothing changes and null is
    * returned.
    */
   public static Edit shiftFilterCols(SheetView s, int start, int delta) {
      if (s == null) {
         return null;
      } else {
         Sheet v = (Sheet)s;
         AutoStatusHolder filterAuto = v.getSheetStyles();
         if (filterAuto == null) {
            return null;
         } else {
            int filterStart = filterAuto.getStartCol();
            int filterEnd = filterAuto.getEndCol();
            Object hold;
            if (start <= filterStart) {
               hold = new ExtendEdit.FilterEdit(s, (AutoStatusHolder)((Copyable)filterAuto).clone());
               filterAuto.setStartCol(filterAuto.getStartCol() + delta);
               filterAuto.setEndCol(filterAuto.getEndCol() + delta);
               v.setAutoStatus(filterAuto);
               s.markChanged(68719476736L);
               return (Edit)hold;
            } else if (start >= filterStart && start <= filterEnd) {
               // An AutoFilter is attached if missing so showEmptyItems can be raised for the
               // rebuild and lowered again once it is done.
               AutoFilter autoFilter = filterAuto.getAutoFilter();
               if (autoFilter == null) {
                  autoFilter = new AutoFilter();
                  filterAuto.setAutoFilter(autoFilter);
               }

               autoFilter.showEmptyItems = true;
               hold = new ExtendEdit.FilterEdit(s, (AutoStatusHolder)((Copyable)filterAuto).clone());
               FilterRule[] dataArray = ((AutoFilterData)filterAuto).getFilteredData();
               FilterRule[] nArray = null;
               int count = dataArray.length + delta;
               int[] nums = null;
               // Example: columns 2 to 5 with four rules, start 4, delta 2 give halfHead 2,
               // halfTail 2 and adjust 4; rules 0 and 1 stay, rules 2 and 3 move to 4 and 5, and
               // slots 2 and 3 get new empty FilterRule objects, six rules over columns 2 to 7.
               int halfHead = start - filterStart;
               int halfTail = dataArray.length - halfHead;
               int adjust = start + delta - filterStart;
               nArray = new FilterRule[count];
               System.arraycopy(dataArray, halfHead, nArray, adjust, halfTail);
               System.arraycopy(dataArray, 0, nArray, 0, halfHead);

               for(int x = halfHead; x < adjust; ++x) {
                  nArray[x] = new FilterRule();
               }

               // Operators are split the same way, but the inserted slots stay 0 from the new int
               // array.
               int[] Op = filterAuto.getOperator();
               nums = new int[count];
               System.arraycopy(Op, 0, nums, 0, halfHead);
               System.arraycopy(Op, halfHead, nums, adjust, halfTail);
               filterAuto.setEndCol(filterAuto.getEndCol() + delta);
               filterAuto.setFilteredData(nArray);
               filterAuto.setOperator(nums);
               v.setAutoStatus(filterAuto);
               reset();
               s.markChanged(68719476736L);
               autoFilter.showEmptyItems = false;
               return (Edit)hold;
            } else {
               return null;
            }
         }
      }
   }

   /**
    * Moves the filter right by delta columns when an insertion over count rows from start covers
    * the header row and begins at or left of the first filter column; otherwise the filter is
    * untouched and null is returned. Example: header row 5, columns 3 to 6, start 4, count 2, col
    * 2, delta 1 gives columns 4 to 7.
    */
   public static Edit shiftFilterRowsAfter(SheetView s, int start, int col, int count, int delta) {
      if (s == null) {
         return null;
      } else {
         Sheet v = (Sheet)s;
         AutoStatusHolder filterAuto = v.getSheetStyles();
         if (filterAuto == null) {
            return null;
         } else {
            int filterRow = filterAuto.getRow();
            int filterStartCol = filterAuto.getStartCol();
            int filterEndCol = filterAuto.getEndCol();
            if (start <= filterRow && count + start - 1 >= filterRow && col <= filterStartCol) {
               ExtendEdit.FilterEdit hold = new ExtendEdit.FilterEdit(s, (AutoStatusHolder)((Copyable)filterAuto).clone());
               filterAuto.setStartCol(filterStartCol + delta);
               filterAuto.setEndCol(filterEndCol + delta);
               v.setAutoStatus(filterAuto);
               s.markChanged(68719476736L);
               return hold;
            } else {
               return null;
            }
         }
      }
   }

   /**
    * For a column deletion, subtracts count from the column of each record on this sheet at column
    * start + count - 1 or beyond. Example: start 3, count 2 moves records from column 4 onward
    * left by 2.
    */
   public static Edit shrinkColumnRecords(Workbook b, SheetView s, int start, int count) {
      Object[][] dataArray = ((Document2)b.getParent()).cellData;
      if (dataArray == null) {
         return null;
      } else {
         int sheetIndex = s.getSheetIndex();
         ActionFactory.CellDataUndo undo = null;
         int arrsLength = dataArray.length;

         while(arrsLength-- > 0) {
            int[] r = (int[])dataArray[arrsLength][0];
            if (r[3] == sheetIndex && r[5] >= start + count - 1) {
               if (undo == null) {
                  undo = new ActionFactory.CellDataUndo(b, dataArray);
               }

               r[5] -= count;
            }
         }

         return undo;
      }
   }

   /**
    * Adds delta to the column of records on this sheet in rows start to start + rowCount - 1 at or
    * right of column, so only that row band is pushed sideways.
    */
   public static Edit shiftRegionColsForward(Workbook b, SheetView s, int start, int column, int rowCount, int delta) {
      Object[][] dataArray = ((Document2)b.getParent()).cellData;
      if (dataArray == null) {
         return null;
      } else {
         int sheetIndex = s.getSheetIndex();
         ActionFactory.CellDataUndo undo = null;
         int arrsLength = dataArray.length;

         while(arrsLength-- > 0) {
            int[] indexs = (int[])dataArray[arrsLength][0];
            if (indexs[3] == sheetIndex && indexs[4] >= start && indexs[4] <= start + rowCount - 1 && indexs[5] >= column) {
               if (undo == null) {
                  undo = new ActionFactory.CellDataUndo(b, dataArray);
               }

               indexs[5] += delta;
            }
         }

         return undo;
      }
   }

   /**
    * Edits the row (entry 4), not the column: records in columns column to column + columnCount -
    * 1 whose row is at least start + count - 1 move up by count.
    */
   public static Edit shiftRegionColsBack(Workbook b, SheetView s, int start, int column, int count, int columnCount) {
      Object[][] dataArray = ((Document2)b.getParent()).cellData;
      if (dataArray == null) {
         return null;
      } else {
         int sheetIndex = s.getSheetIndex();
         ActionFactory.CellDataUndo undo = null;
         int arrsLength = dataArray.length;

         while(arrsLength-- > 0) {
            int[] indexs = (int[])dataArray[arrsLength][0];
            if (indexs[3] == sheetIndex && indexs[5] >= column && indexs[5] <= column + columnCount - 1 && indexs[4] >= start + count - 1) {
               if (undo == null) {
                  undo = new ActionFactory.CellDataUndo(b, dataArray);
               }

               indexs[4] -= count;
            }
         }

         return undo;
      }
   }

   /**
    * Subtracts count from the column of records in rows start to start + rowCount - 1 whose column
    * is at least column + count - 1, pulling only that row band left.
    */
   public static Edit shrinkRegionCols(Workbook b, SheetView s, int start, int column, int rowCount, int count) {
      Object[][] dataArray = ((Document2)b.getParent()).cellData;
      if (dataArray == null) {
         return null;
      } else {
         int sheetIndex = s.getSheetIndex();
         ActionFactory.CellDataUndo undo = null;
         int arrsLength = dataArray.length;

         while(arrsLength-- > 0) {
            int[] indexs = (int[])dataArray[arrsLength][0];
            if (indexs[3] == sheetIndex && indexs[4] >= start && indexs[4] <= start + rowCount - 1 && indexs[5] >= column + count - 1) {
               if (undo == null) {
                  undo = new ActionFactory.CellDataUndo(b, dataArray);
               }

               indexs[5] -= count;
            }
         }

         return undo;
      }
   }

   /**
    * The value received as colEnd is used by isRowRangeFree as a column count.
    */
   public static boolean isRowFreeCheck(SheetView s, int start, int colStart, int colEnd) {
      return isRowRangeFree(s, start, colStart, colEnd);
   }

   /**
    * Shifts the filter rows only when columns colStart to colStart + colCount - 1 overlap the
    * filter's columns and start is not past the end row; shiftFilterRows then repeats that end-row
    * check.
    */
   public static Edit shiftRowsInRange(SheetView s, int start, int colStart, int delta, int colCount) {
      if (s == null) {
         return null;
      } else {
         Sheet v = (Sheet)s;
         AutoStatusHolder filterAuto = v.getSheetStyles();
         if (filterAuto == null) {
            return null;
         } else if (colCount + colStart - 1 < filterAuto.getStartCol()) {
            return null;
         } else if (colStart > filterAuto.getEndCol()) {
            return null;
         } else {
            return start > filterAuto.getEndRow() ? null : shiftFilterRows(s, start, delta);
         }
      }
   }

   /**
    * Row counterpart of shrinkColumnRecords: records on this sheet at row start + delta - 1 or
    * below move up by delta.
    */
   public static Edit shrinkRowRecords(Workbook b, SheetView s, int start, int delta) {
      Object[][] dataArray = ((Document2)b.getParent()).cellData;
      if (dataArray == null) {
         return null;
      } else {
         int sheetIndex = s.getSheetIndex();
         ActionFactory.CellDataUndo undo = null;
         int arrsLength = dataArray.length;

         while(arrsLength-- > 0) {
            int[] indexs = (int[])dataArray[arrsLength][0];
            if (indexs[3] == sheetIndex && indexs[4] >= start + delta - 1) {
               if (undo == null) {
                  undo = new ActionFactory.CellDataUndo(b, dataArray);
               }

               indexs[4] -= delta;
            }
         }

         return undo;
      }
   }

   /**
    * Adjusts the filter for delta rows deleted from start. A block wholly above the header moves
    * the filter up; one that reaches or starts on the header row removes the filter; one below the
    * header shortens the end row, clipped at start - 1 when the block runs past it. Example: rows
    * 4 to 12, start 8, delta 3 give end row 9.
    */
   public static Edit deleteRows(SheetView s, int start, int delta) {
      if (s == null) {
         return null;
      } else {
         Sheet v = (Sheet)s;
         AutoStatusHolder filterAuto = v.getSheetStyles();
         if (filterAuto == null) {
            return null;
         } else if (start > filterAuto.getEndRow()) {
            return null;
         } else {
            // The snapshot is taken before any change and is returned whether the filter is
            // adjusted or removed.
            ExtendEdit.FilterEdit hold = new ExtendEdit.FilterEdit(s, (AutoStatusHolder)((Copyable)filterAuto).clone());
            int filterTypeStart = filterAuto.getRow();
            int filterTypeEnd = filterAuto.getEndRow();
            int delEnd = start + delta - 1;
            if (start < filterTypeStart) {
               if (delEnd < filterTypeStart) {
                  filterAuto.setRow(filterTypeStart - delta);
                  filterAuto.setEndRow(filterTypeEnd - delta);
               } else {
                  filterAuto = null;
               }
            } else if (start == filterTypeStart) {
               filterAuto = null;
            } else if (delEnd < filterTypeEnd) {
               filterAuto.setEndRow(filterTypeEnd - delta);
            } else {
               filterAuto.setEndRow(start - 1);
            }

            // A null holder means the filter is gone: it is cleared from the sheet and the header
            // rows are reset; otherwise the header arrays lose the deleted rows.
            if (filterAuto == null) {
               v.setAutoStatus((AutoStatusHolder)null);
               hold.clearData();
               clearSheetHeaders(s, filterTypeStart, filterTypeEnd);
            } else {
               v.setAutoStatus(filterAuto);
               s.markChanged(68719476736L);
               updateSheetHeaders(s, start, delta);
            }

            return hold;
         }
      }
   }

   /**
    * Calls deleteRows only when columns colStart to colStart + colCount - 1 overlap the filter's
    * columns; start is not compared with the end row here because deleteRows does that.
    */
   public static Edit deleteRowsInRange(SheetView s, int start, int colStart, int delta, int colCount) {
      if (s == null) {
         return null;
      } else {
         AutoStatusHolder filterAuto = s.getSheetStyles();
         if (filterAuto == null) {
            return null;
         } else if (filterAuto.getStartCol() > colCount + colStart - 1) {
            return null;
         } else if (colStart > filterAuto.getEndCol()) {
            return null;
         } else {
            return deleteRows(s, start, delta);
         }
      }
   }

   /**
    * Adds delta to the row of records in columns column to column + columnCount - 1 at or below
    * row start, pushing only that column band down.
    */
   public static Edit shiftRegionRowsForward(Workbook b, SheetView s, int start, int column, int delta, int columnCount) {
      Object[][] dataArray = ((Document2)b.getParent()).cellData;
      if (dataArray == null) {
         return null;
      } else {
         int sheetIndex = s.getSheetIndex();
         ActionFactory.CellDataUndo undo = null;
         int arrsLength = dataArray.length;

         while(arrsLength-- > 0) {
            int[] indexs = (int[])dataArray[arrsLength][0];
            if (indexs[3] == sheetIndex && indexs[5] >= column && indexs[5] <= column + columnCount - 1 && indexs[4] >= start) {
               if (undo == null) {
                  undo = new ActionFactory.CellDataUndo(b, dataArray);
               }

               indexs[4] += delta;
            }
         }

         return undo;
      }
   }

   /**
    * Runs shiftIndices over slots 0 to 2 of key 0 in the sheet's DoorsRecord and writes each
    * result back, so a slot that is not an int[] becomes null. Returns early when the sheet, its
    * workbook or its record is missing.
    */
   public static void shiftSheetHeaders(SheetView s, int start, int delta) {
      if (s == null) {
         return;
      }

      Workbook book = s.getWorkbook();
      if (book == null) {
         return;
      }

      DoorsRecord record = book.getDoorsSheet(s.getSheetIndex());
      if (record == null) {
         return;
      }

      Object xResult = record.getRecord(0, 0);
      xResult = shiftIndices(xResult, start, delta);
      record.setRecord(0, 0, xResult);
      xResult = record.getRecord(0, 1);
      xResult = shiftIndices(xResult, start, delta);
      record.setRecord(0, 1, xResult);
      xResult = record.getRecord(0, 2);
      xResult = shiftIndices(xResult, start, delta);
      record.setRecord(0, 2, xResult);
   }

   public static void clearSheetHeaders(SheetView s, int start, int delta) {
      if (s == null) {
         return;
      }

      Workbook book = s.getWorkbook();
      if (book == null) {
         return;
      }

      DoorsRecord record = book.getDoorsSheet(s.getSheetIndex());
      if (record == null) {
         return;
      }

      // The second argument is added to start, so deleteRows, which passes the end row, resets
      // rows start to start + end row.
      int end = start + delta;

      for(int i = start; i <= end; ++i) {
         s.setRowHidden(i, false);
         s.setRowBackground(i, g.j);
      }

      // Every header slot under key 216 is dropped once the filter is removed.
      record.setRecord(216, 2, (Object)null);
      record.setRecord(216, 1, (Object)null);
      record.setRecord(216, 0, (Object)null);
   }

   /**
    * Slots 0 and 2 of key 216 are index lists that lose the deleted range through
    * removeIndexRange; slot 1 is a [first, last] pair clipped by shiftRecordBounds. Any slot may
    * come back null and is stored that way.
    */
   public static void updateSheetHeaders(SheetView s, int start, int delta) {
      if (s == null) {
         return;
      }

      Workbook book = s.getWorkbook();
      if (book == null) {
         return;
      }

      DoorsRecord record = book.getDoorsSheet(s.getSheetIndex());
      if (record == null) {
         return;
      }

      Object xResult = record.getRecord(216, 0);
      xResult = removeIndexRange(xResult, start, delta);
      record.setRecord(216, 0, xResult);
      xResult = record.getRecord(216, 1);
      xResult = shiftRecordBounds(xResult, start, delta);
      record.setRecord(216, 1, xResult);
      xResult = record.getRecord(216, 2);
      xResult = removeIndexRange(xResult, start, delta);
      record.setRecord(216, 2, xResult);
   }
}
