/*
 * Declares getters and setters for a filtered block of cells: start and end columns, end row and a
 * row, per-index operators, sort types and filter rules, two int arrays behind getBlues and
 * getHides, an AutoFilter, and a DoorsRecord bound through setDoors. Implementations hold this
 * state between calls.
 */
package emo.book.model;

import emo.style.DatabaseRange;
import app.doors.DoorsRecord;
import emo.ss.d.sorted.AutoFilter;
import emo.ss.model.data.FilterRule;

public abstract interface AutoStatusHolder
{
  public abstract void setStartCol(int paramInt);

  public abstract int[] getBlues();

  public abstract boolean isAutoStatus();

  public abstract void setEndRow(int paramInt);

  public abstract int getEndCol();

  public abstract int getStartCol();

  /**
   * Filter rules, like operators, come as a whole array and also as one entry at an int index.
   */
  public abstract void setFilteredData(FilterRule[] paramArrayOfFilterRule);

  public abstract AutoFilter getAutoFilter();

  /**
   * Operators are read and written both as a whole int[] (getOperator(), setOperator(int[])) and
   * per index (getOperator(int), setOperator(int, int)).
   */
  public abstract int getOperator(int paramInt);

  public abstract int getEndRow();

  public abstract int[] getOperator();

  public abstract int getSortType(int paramInt);

  public abstract boolean isShowAll();

  public abstract void setAutoFilter(AutoFilter paramAutoFilter);

  public abstract void setBlues(int[] paramArrayOfInt);

  public abstract void setOperator(int[] paramArrayOfInt);

  public abstract int[] getHides();

  public abstract void setFilteredData(int paramInt, FilterRule paramFilterRule);

  public abstract void setSortType(int paramInt1, int paramInt2);

  public abstract void setHides(int[] paramArrayOfInt);

  public abstract void setRow(int paramInt);

  /**
   * setDoors returns an int, while disposeDoors takes the SheetView rather than the DoorsRecord.
   */
  public abstract int setDoors(DoorsRecord paramDoorsRecord);

  public abstract void setEndCol(int paramInt);

  public abstract void disposeDoors(SheetView paramSheetView);

  public abstract void setOperator(int paramInt1, int paramInt2);

  public abstract int getRow();

  public abstract DatabaseRange getStartRange();
}
