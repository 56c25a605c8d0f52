package emo.book.model;

import emo.ss.embed.SheetControl;

/**
 * The callbacks take different context types: onCellsChanged takes a SheetControl and onCellEdit
 * takes a SheetView.
 */
public abstract interface ErrorCheckManager
{
  public abstract void setSuspended(boolean paramBoolean);

  public abstract void onCellsChanged(SheetControl paramSheetControl, int paramInt1, int paramInt2);

  public abstract boolean onCellEdit(SheetView paramSheetView, int paramInt1, int paramInt2, Object paramObject);

  /** Turns error checking on or off: an inactive manager is a suspended one. */
  public default void setActive(boolean active) {
    setSuspended(!active); // choice: setActive(false) read as setSuspended(true)
  }
}
