/*
 * Records one auto-filter change as an undoable step: undo and redo both call apply, and each
 * apply swaps the stored filter state with the live one so that the next call reverses it. Modes 0
 * and 1 with a FilterDoor install or clear the door's filter state. Mode 1 without a door removes
 * the auto filter from the sheet over the held ranges. Mode 2 reinstalls a saved AutoFilterData
 * and its row flags, and, when there is no door, the per-row header colours. The constructor
 * chosen must set every field the mode's branch reads.
 */
package emo.ss.filter;

import com.android.a.a.g;

import app.doors.CellRange;
import app.doors.Copyable;
import emo.book.model.AutoStatusHolder;
import emo.book.model.SheetView;
import emo.doors.undo.PasteResult;
import emo.ss.d.sorted.AutoFilter;
import emo.ss.filter2.FilterDoor;
import emo.ss.model.data.AutoFilterData;

import java.util.Vector;

public class FilterAction
  extends PasteResult
{
  /**
   * Holds the AutoFilter's current column when one is given, or -1, in which case mode 2 asks the
   * AutoFilter for its column at apply time.
   */
  private int sheetId = -1;
  
  private AutoFilter autoFilter;
  
  /**
   * State to install on the next apply. After each apply it holds a clone of the state that was
   * replaced, which is what lets a second apply undo the first.
   */
  private AutoStatusHolder range;
  
  private FilterDoor target;
  private SheetView sheet;
  /**
   * Row flags handed to setRowFlags in mode 2, swapped with the flags the filter held before.
   */
  private boolean[] hiddenFlags;
  private int mode;
  /**
   * Header colours of the data rows under the header row, indexed from the row after getRow();
   * only filled when there is no door.
   */
  private g[] savedRows;
  private Vector<CellRange> ranges;
  
  public FilterAction(FilterDoor paramFilterDoor, AutoStatusHolder paramAutoFilterData, SheetView paramSheetView, int paramInt)
  {
    this.target = paramFilterDoor;
    this.sheet = paramSheetView;
    this.range = paramAutoFilterData;
    this.mode = paramInt;
  }
  
  public FilterAction(AutoFilter paramAutoFilter, AutoStatusHolder paramAutoFilterData, SheetView paramSheetView, FilterDoor paramFilterDoor, boolean[] paramArrayOfBoolean, int paramInt)
  {
    this.autoFilter = paramAutoFilter;
    this.sheet = paramSheetView;
    this.target = paramFilterDoor;
    this.hiddenFlags = paramArrayOfBoolean;
    this.range = paramAutoFilterData;
    this.sheetId = paramAutoFilter.getCurrentColumn();
    this.mode = paramInt;
    if (paramFilterDoor == null)
    {
      int i = paramAutoFilterData.getRow();
      int j = paramAutoFilterData.getEndRow();
      // With header row 3 and end row 7 the array has 4 slots: row 4 lands at index 0 and row 7 at
      // index 3.
      this.savedRows = new g[j - i];
      for (int k = i + 1; k <= j; k++) {
        this.savedRows[(k - i - 1)] = paramSheetView.getRowHeaderColor(k);
      }
    }
  }
  
  public FilterAction(AutoFilter paramAutoFilter, SheetView paramSheetView, Vector<CellRange> paramVector, int paramInt)
  {
    this.autoFilter = paramAutoFilter;
    if (paramAutoFilter != null) {
      this.sheetId = paramAutoFilter.getCurrentColumn();
    }
    this.sheet = paramSheetView;
    this.ranges = paramVector;
    this.mode = paramInt;
  }
  
  public boolean apply()
  {
    Object localObject1;
    Object localObject2;
    Object localObject4;
    int i4;
    if ((this.target != null) && (this.mode != 2))
    {
      // Swap the door's current filter state with the saved one
      localObject1 = null;
      // The clone is taken before the door changes, so it captures the outgoing state.
      if (this.target.filterState != null) {
        localObject1 = (AutoFilterData)((Copyable)this.target.filterState).clone();
      }
      if (this.mode == 0)
      {
        this.target.filterState = this.range;
        this.target.reapplyFilter();
        if ((this.range != null) && (this.range.getAutoFilter() != null) && (this.target.hasActiveFilter()))
        {
          this.range.getAutoFilter().refreshFilterRows(this.sheet, this.range, this.target); // choice: AutoFilter's uncalled (SheetView, AutoStatusHolder, FilterDoor) member that re-applies the table's stored hidden/shown rows and row colours; its same-form neighbours are called for their own jobs (clearFilterRange; restoreFilterState below)
        }
        // Keeping the outgoing state and switching to mode 1 makes the next apply clear the door
        // again.
        this.range = ((AutoStatusHolder)localObject1);
        this.mode = 1;
        return true;
      }
      if (this.mode == 1)
      {
        // Clearing the door and keeping its old state lets mode 0 reinstall that state on the next
        // call.
        this.target.clearFilter();
        this.range = ((AutoStatusHolder)localObject1);
        this.mode = 0;
        return true;
      }
    }
    if ((this.target == null) && (this.mode == 1))
    {
      if (this.autoFilter == null) {
        this.autoFilter = new AutoFilter();
      }
      localObject2 = this.autoFilter.getFilterRange();
      // With no ranges given, fall back to the AutoFilter's own range, then to the range held by
      // the sheet's handler with function ID 5; the range found becomes a one-element list
      // spanning header row to end row and start to end column.
      if ((localObject2 == null) && (this.ranges == null))
      {
        localObject4 = (FilterFunction)this.sheet.getFunctionAt(5);
        if (localObject4 != null) {
          localObject2 = ((FilterFunction)localObject4).getAutoFilter();
        } else {
          localObject2 = null;
        }
      }
      if ((localObject2 != null) && (this.ranges == null))
      {
        this.ranges = new Vector();
        this.ranges.add(new CellRange(((AutoStatusHolder)localObject2).getRow(), ((AutoStatusHolder)localObject2).getStartCol(), ((AutoStatusHolder)localObject2).getEndRow(), ((AutoStatusHolder)localObject2).getEndCol()));
      }
      this.autoFilter.removeAutoFilter(this.sheet, this.ranges);
    }
    if (this.mode == 2)
    {
      localObject1 = null;
      // Snapshot what is live now, the door's state or else the AutoFilter's range, so that it can
      // be swapped back in later.
      localObject2 = this.autoFilter.getFilterRange();
      Object localObject3;
      if (this.target != null) {
        localObject3 = this.target.getFilterState();
      } else {
        localObject3 = localObject2;
      }
      if (localObject3 != null) {
        localObject1 = (AutoFilterData)((Copyable)localObject3).clone();
      }
      // this.range must be non-null here; its rows bound both the new colour snapshot and the
      // restore loop below.
      i4 = this.range.getRow();
      int i5 = this.range.getEndRow();
      g[] arrayOfRowStyle = new g[i5 - i4];
      if (this.target == null) {
        for (int i6 = i4 + 1; i6 <= i5; i6++) {
          arrayOfRowStyle[(i6 - i4 - 1)] = this.sheet.getRowHeaderColor(i6);
        }
      }
      // Read the current flags before setRowFlags overwrites them.
      boolean[] arrayOfBoolean = this.autoFilter.getRowFlags();
      int i7 = this.sheetId;
      this.range.setAutoFilter(this.autoFilter);
      FilterFunction localFilterFunction;
      if (this.target != null)
      {
        this.target.filterState = this.range;
        this.autoFilter.setRange(this.range);
      }
      else
      {
        // Without a door the range goes to the sheet's FilterFunction, which is created, and
        // registered with the sheet by its constructor, if none exists.
        localFilterFunction = (FilterFunction)this.sheet.getFunctionAt(5);
        if (localFilterFunction == null) {
          localFilterFunction = new FilterFunction(this.sheet);
        }
        localFilterFunction.setAutoFilter(this.range);
      }
      if (i7 == -1) {
        i7 = this.autoFilter.getCurrentColumn();
      }
      this.autoFilter.setRowFlags(this.hiddenFlags);
      if (this.target != null)
      {
        if (!this.target.hasActiveFilter()) {
          this.autoFilter.clearFilterRange(this.sheet, this.range, this.target); // choice: as AutoFilter does for a table whose conditions are all cleared
        }
        this.autoFilter.refreshFilterRows(this.sheet, this.range, this.target); // choice: as above
      }
      else
      {
        // The column is passed relative to the range: column 5 in a range starting at column 2
        // becomes index 3.
        this.autoFilter.applyFilterToColumn(this.sheet, this.range, i7 - this.range.getStartCol(), this.target);
        for (int i8 = i4 + 1; i8 <= i5; i8++) {
          // Restores the colours saved by the constructor or the previous apply; the length check
          // skips rows beyond a snapshot taken over a shorter range.
          if ((this.savedRows != null) && (i8 - i4 - 1 < this.savedRows.length)) {
            this.sheet.setRowBackground(i8, this.savedRows[(i8 - i4 - 1)]);
          }
        }
        // The colours read before this apply become the snapshot for the next one.
        this.savedRows = arrayOfRowStyle;
      }
      this.autoFilter.restoreFilterState(this.sheet, this.range, this.target);
      // Storing the replaced flags and state lets the next apply reverse this one.
      this.hiddenFlags = arrayOfBoolean;
      this.range = ((AutoStatusHolder)localObject1);
    }
    return true;
  }
  
  @Override
  public void clear()
  {
    // After the base clear only these references are dropped; savedRows, ranges, sheetId and mode
    // keep their values.
    super.clear();
    this.autoFilter = null;
    this.target = null;
    this.hiddenFlags = null;
    this.range = null;
    this.sheet = null;
  }
  
  @Override
  public boolean redo()
  {
    // apply runs only when the base class lets the step proceed.
    if (!super.redo()) {
      return false;
    }
    return apply();
  }
  
  @Override
  public boolean undo()
  {
    if (!super.undo()) {
      return false;
    }
    return apply();
  }
}
