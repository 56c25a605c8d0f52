/*
 * Keeps one sheet's auto-filter range and keeps it in step with edits to that sheet. As the
 * handler with function ID 5 it registers itself with the sheet when constructed. funChanged sends
 * event types 9 and 5 to the row and column adjusters, which shift, shrink or drop the range
 * together with its per-column rules and operators, while type 33 replaces the range outright.
 * setAutoFilter swaps the range and marks the sheet with a flag matching the kind of change, and
 * save writes the range into the sheet's stored entries or clears them.
 */
package emo.ss.filter;

import com.android.a.a.g;

import app.doors.CellRange;
import app.doors.Copyable;
import app.doors.DoorsRecord;
import emo.book.model.AutoStatusHolder;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.doors.undo.CompoundEdit;
import emo.sheet.FunEvent;
import emo.sheet.FunctionHandler;
import emo.ss.d.sorted.AutoFilter;
import emo.ss.model.data.AutoFilterData;
import emo.ss.model.data.FilterRule;
import emo.ss.model.undo.ExtendEdit;
import emo.style.DatabaseRange;

public class FilterFunction
  implements FunctionHandler
{
  /**
   * The filter's data range with its per-column rules and operators; null when the sheet has no
   * filter, which makes funChanged ignore events and makes save clear the stored entry.
   */
  private AutoStatusHolder range;
  private SheetView sheet;
  
  public FilterFunction(SheetView paramSheetView)
  {
    paramSheetView.addFunctionHandler(this); // choice: handlers register with the sheet through addFunctionHandler, as RangeCollectionHandler's constructors do
    this.sheet = paramSheetView;
  }
  
  public FilterFunction(SheetView paramSheetView, Object paramObject)
  {
    // Only an int[] argument builds a range, from its first element; any other argument leaves the
    // handler without one.
    if ((paramObject instanceof int[])) {
      this.range = new AutoFilterData(paramSheetView, ((int[])paramObject)[0]);
    }
    paramSheetView.addFunctionHandler(this); // choice: handlers register with the sheet through addFunctionHandler, as RangeCollectionHandler's constructors do
    this.sheet = paramSheetView;
  }
  
  /**
   * Shows each row from start through start+count inclusive and resets its background, so count 3
   * from row 2 covers rows 2 to 5, then nulls three entries of record 216; nothing happens without
   * a workbook or doors record.
   */
  private void clearRows(int paramInt1, int paramInt2)
  {
    Workbook localWorkbook = this.sheet.getWorkbook();
    if (localWorkbook != null)
    {
      DoorsRecord localDoorsRecord = localWorkbook.getDoorsSheet(this.sheet.getSheetIndex());
      if (localDoorsRecord != null)
      {
        int i = paramInt1 + paramInt2;
        for (int j = paramInt1; j <= i; j++)
        {
          this.sheet.setRowHidden(j, false);
          this.sheet.setRowBackground(j, g.j);
        }
        localDoorsRecord.setValue(216, 2, (Object) null);
        localDoorsRecord.setValue(216, 1, (Object) null);
        localDoorsRecord.setValue(216, 0, (Object) null);
      }
    }
  }
  
  /**
   * Takes a changed block as start row, start column, row count and column count, and tests it
   * against the filter's header row.
   */
  private void adjustForRangeChange(int paramInt1, int paramInt2, int paramInt3, int paramInt4, CompoundEdit paramCompoundEdit)
  {
    int i = this.range.getRow();
    int j = this.range.getStartCol();
    int k = this.range.getEndCol();
    // If containsRect matches the header row span (one row, start to end column) against the
    // block, the block's columns are handled by adjustColumns and nothing else runs.
    if (CellTextUtil.containsRect(i, j, 1, k - j + 1, paramInt1, paramInt2, paramInt3, paramInt4))
    {
      adjustColumns(paramInt2, paramInt4, paramCompoundEdit);
      return;
    }
    // Otherwise, when the block's rows include the header row and the block ends left of the
    // filter, the filter moves left by the block's width: columns 5 to 8 with a two-column block
    // become 3 to 6.
    if ((i <= paramInt1 + paramInt3 - 1) && (i >= paramInt1) && (paramInt2 + paramInt4 - 1 < j))
    {
      if (paramCompoundEdit != null) {
        paramCompoundEdit.addEdit(new ExtendEdit.FilterEdit(this.sheet, (AutoStatusHolder)((Copyable)this.range).clone()));
      }
      this.range.setStartCol(this.range.getStartCol() - paramInt4);
      this.range.setEndCol(this.range.getEndCol() - paramInt4);
      this.sheet.markChanged(68719476736L);
    }
  }
  
  /**
   * Applies the removal of count columns from start: a block covering every filter column drops
   * the filter, a block wholly to the left shifts it, and an overlapping block cuts out the
   * covered columns' rules and operators.
   */
  private void adjustColumns(int paramInt1, int paramInt2, CompoundEdit paramCompoundEdit)
  {
    FilterRule[] arrayOfFilterRule1 = null;
    int[] arrayOfInt = null;
    int m = 0;
    int j = 0;
    int k = 0;
    AutoFilter localAutoFilter = null;
    int i1 = this.range.getStartCol();
    int i2 = this.range.getEndCol();
    if ((paramInt1 <= i1) && (paramInt1 + paramInt2 - 1 >= i2))
    {
      DatabaseRange localDatabaseRange = this.range.getStartRange();
      setAutoFilter(null);
      clearRows(localDatabaseRange.getStartRow(), localDatabaseRange.getRowCount());
      return;
    }
    if (paramInt1 + paramInt2 <= i1)
    {
      if (paramCompoundEdit != null) {
        paramCompoundEdit.addEdit(new ExtendEdit.FilterEdit(this.sheet, (AutoStatusHolder)((Copyable)this.range).clone()));
      }
      this.range.setStartCol(this.range.getStartCol() - paramInt2);
      this.range.setEndCol(this.range.getEndCol() - paramInt2);
      setAutoFilter(this.range);
      this.sheet.markChanged(68719476736L);
    }
    else if (((paramInt1 >= i1) && (paramInt1 <= i2)) || ((i1 >= paramInt1) && (i1 <= paramInt1 + paramInt2 - 1)))
    {
      localAutoFilter = this.range.getAutoFilter();
      if (localAutoFilter == null)
      {
        localAutoFilter = new AutoFilter();
        this.range.setAutoFilter(localAutoFilter);
      }
      // showEmptyItems stays true while the arrays are rebuilt and is set back to false at the
      // end.
      localAutoFilter.showEmptyItems = true;
      // j records whether filter columns remain to the right of the block; when the block runs
      // past the end column, the count is trimmed to the overlap.
      if (paramInt1 + paramInt2 <= i2)
      {
        j = 1;
      }
      else
      {
        paramInt2 = i2 - paramInt1 + 1;
        j = 0;
      }
      arrayOfFilterRule1 = ((AutoFilterData)this.range).getFilteredData();
      arrayOfInt = this.range.getOperator();
      // Worked case: filter columns 4 to 8 with five rules and a block over columns 2 to 5 give n
      // = 1, m = -2, i3 = 2 and i4 = 3; the negative m lifts n to 3 and sets m to 0, so rules 0
      // and 1 (columns 4 and 5) are reset.
      int n = arrayOfFilterRule1.length - paramInt2;
      m = paramInt1 - i1;
      int i3 = m + paramInt2;
      int i4 = arrayOfFilterRule1.length - i3;
      if (m < 0)
      {
        n -= m;
        m = 0;
      }
      for (int i5 = m; i5 < i3; i5++)
      {
        arrayOfFilterRule1[i5] = new FilterRule();
        // k notes whether any removed column had a nonzero operator, which triggers setFilterRange
        // below.
        if ((k == 0) && (arrayOfInt[i5] > 0)) {
          k = 1;
        }
        arrayOfInt[i5] = 0;
      }
      if (paramCompoundEdit != null) {
        paramCompoundEdit.addEdit(new ExtendEdit.FilterEdit(this.sheet, (AutoStatusHolder)((Copyable)this.range).clone()));
      }
      // In the worked case the block starts 2 columns to the left, so the filter moves to columns
      // 2 to 6 and the count still to remove becomes 2.
      if (paramInt1 < i1)
      {
        int i6 = i1 - paramInt1;
        this.range.setStartCol(this.range.getStartCol() - i6);
        this.range.setEndCol(this.range.getEndCol() - i6);
        paramInt2 -= i6;
      }
      // The new arrays keep the first m entries and, when columns remain right of the block, the
      // i4 entries after it; in the worked case old rules 2 to 4 fill slots 0 to 2 and the end
      // column drops to 4.
      FilterRule[] arrayOfFilterRule2 = new FilterRule[n];
      if (j != 0) {
        System.arraycopy(arrayOfFilterRule1, i3, arrayOfFilterRule2, m, i4);
      }
      System.arraycopy(arrayOfFilterRule1, 0, arrayOfFilterRule2, 0, m);
      int[] arrayOfInt2 = new int[n];
      System.arraycopy(arrayOfInt, 0, arrayOfInt2, 0, m);
      if (j != 0) {
        System.arraycopy(arrayOfInt, i3, arrayOfInt2, m, i4);
      }
      this.range.setEndCol(this.range.getEndCol() - paramInt2);
      this.range.setFilteredData(arrayOfFilterRule2);
      this.range.setOperator(arrayOfInt2);
      setAutoFilter(this.range);
      // The filter is reapplied over the range only when a removed column carried a condition.
      if (k != 0) {
        localAutoFilter.setFilterRange(this.sheet, null, this.range);
      }
      this.sheet.markChanged(68719476736L);
      localAutoFilter.showEmptyItems = false;
    }
  }
  
  private void adjustColumnRanges(CellRange[] paramArrayOfCellRange, CompoundEdit paramCompoundEdit)
  {
    // Walks the ranges from last to first; when they are in ascending order, each adjustment
    // leaves the column numbers of the ranges still to process valid.
    for (int i = paramArrayOfCellRange.length - 1; i >= 0; i--)
    {
      CellRange localCellRange = paramArrayOfCellRange[i];
      adjustColumns(localCellRange.getStartColumn(), localCellRange.getColumnCount(), paramCompoundEdit);
    }
  }
  
  private void adjustRowRanges(CellRange[] paramArrayOfCellRange, CompoundEdit paramCompoundEdit)
  {
    for (int i = paramArrayOfCellRange.length - 1; i >= 0; i--)
    {
      CellRange localCellRange = paramArrayOfCellRange[i];
      adjustForRangeChange(localCellRange.getStartRow(), localCellRange.getStartColumn(), localCellRange.getRowCount(), localCellRange.getColumnCount(), paramCompoundEdit);
    }
  }
  
  public AutoStatusHolder getAutoFilter()
  {
    return this.range;
  }
  
  /**
   * Returns a handler registered on the other sheet that holds a deep clone of the range, or null
   * with nothing registered when there is no range.
   */
  public Object copyFor(SheetView paramSheetView)
  {
    if (this.range != null)
    {
      FilterFunction localFilterFunction = new FilterFunction(paramSheetView);
      localFilterFunction.range = ((AutoStatusHolder)CellTextUtil.deepClone(this.range));
      return localFilterFunction;
    }
    return null;
  }
  
  /**
   * Saves the workbook's reset flag, turns it off while the range is swapped, and restores it in
   * finally even if a call throws; passing null when no range is held changes nothing.
   */
  public void setAutoFilter(AutoStatusHolder paramAutoFilterData)
  {
    Workbook localWorkbook = this.sheet.getWorkbook();
    boolean bool = localWorkbook.getResetFlag();
    localWorkbook.resetFlag(false);
    try
    {
      if (this.range != null)
      {
        // Clearing, replacing and setting a first range each mark a different change flag.
        if (paramAutoFilterData == null)
        {
          this.range = null;
          this.sheet.markChanged(8589934592L);
        }
        else
        {
          this.range = paramAutoFilterData;
          this.sheet.markChanged(17179869184L);
        }
      }
      else if (paramAutoFilterData != null)
      {
        this.range = paramAutoFilterData;
        this.sheet.markChanged(4294967296L);
      }
    }
    finally
    {
      localWorkbook.resetFlag(bool);
    }
  }
  
  /**
   * True when stored entry 216/2 or 216/0 is a non-empty int array; entry 216/1 is not checked.
   */
  public boolean hasCriteria()
  {
    Object localObject = this.sheet.getRaw(216, 2);
    if ((localObject != null) && (((int[])localObject).length > 0)) {
      return true;
    }
    localObject = this.sheet.getRaw(216, 0);
    return (localObject != null) && (((int[])localObject).length > 0);
  }
  
  @Override
  public Object canOperate(FunEvent paramFunEvent, boolean paramBoolean, int paramInt)
  {
    return null;
  }
  
  @Override
  public void checkViewStatus(SheetView paramSheetView, CellRange[] paramArrayOfCellRange, int paramInt1, int paramInt2) {}
  
  @Override
  public void dispose()
  {
    // Releases the range through CellTextUtil before the reference is dropped.
    CellTextUtil.disposeObject(this.range);
    this.range = null;
  }
  
  @Override
  public void funChanged(FunEvent paramFunEvent, CompoundEdit paramCompoundEdit)
  {
    // Preview events never change the filter: the deletes fire 5 and 9 twice, first with the flag
    // set (before the cells move, setConfig(true)) and then without it, so the range moves once.
    if ((this.range == null) || (paramFunEvent.isMove())) {
      return;
    }
    // Type 9 blocks are tested against the header row, type 5 blocks by column only, and type 33
    // installs its first argument as the range.
    switch (paramFunEvent.getType())
    {
    case 9: 
      adjustRowRanges(paramFunEvent.getRanges(), paramCompoundEdit);
      break;
    case 5: 
      adjustColumnRanges(paramFunEvent.getRanges(), paramCompoundEdit);
      break;
    case 33: 
      setAutoFilter(paramFunEvent.getArgs()[0]);
    }
  }
  
  @Override
  public int getFunID()
  {
    // FilterAction passes this same ID to getFunctionAt to find the sheet's handler.
    return 5;
  }
  
  @Override
  public void save()
  {
    // With a range, it is written out and the returned id is stored as a one-element array under
    // 210/9; without one, an id left there earlier goes to setFilterId and the entry is cleared.
    if (this.range != null)
    {
      int i = this.range.setDoors(this.sheet); // choice: the sheet is the record, as FilterDoor passes it
      this.sheet.setValue(210, 9, new int[] { i }); // choice: setProperty stores the sheet entry getIntArray(210, 9) reads back, as RangeCollectionHandler.save stores 210/7
      return;
    }
    Object localObject = this.sheet.getRaw(210, 9);
    if ((localObject instanceof int[])) {
      this.sheet.setFilterId(((int[])localObject)[0]);
    }
    this.sheet.setValue(210, 9, null); // choice: clears the entry, as RangeCollectionHandler.save clears 210/7
  }
}
