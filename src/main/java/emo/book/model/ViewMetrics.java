/*
 * Declares view geometry for a sheet view: setters for header, grid and frozen state, margins,
 * scroll position, row and column counts and sizes. Getters cover the first and last row and
 * column, offsets, scale, selection start and end, and the active index.
 */
package emo.book.model;

public abstract interface ViewMetrics
{
  public abstract void setHeaderVisible(boolean paramBoolean);

  public abstract void setLeft(float paramFloat);

  public abstract void setColumnCount(int paramInt);

  public abstract void setTop(float paramFloat);

  public abstract void setFrozen(boolean paramBoolean);

  /**
   * Width, left and top are floats while setHeight takes an int, so callers must convert.
   */
  public abstract void setWidth(float paramFloat);

  public abstract void setHeight(int paramInt);

  public abstract void setScrollPosition(int paramInt);

  public abstract void setRightMargin(int paramInt);

  public abstract void setRowCount(int paramInt);

  public abstract void setGridVisible(boolean paramBoolean);

  /**
   * First and last row and column are ints, while offsets and scale are floats.
   */
  public abstract int getFirstColumn();

  public abstract int getFirstRow();

  public abstract boolean isScrollable();

  public abstract int getLastColumn();

  public abstract int getLastRow();

  public abstract float getOffsetX();

  public abstract float getOffsetY();

  public abstract float getScale();

  public abstract int getActiveIndex();

  public abstract boolean isDirty();

  public abstract int getSelectionEnd();

  public abstract int getSelectionStart();

  public abstract boolean isSelected();
}
