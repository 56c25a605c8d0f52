/*
 * Listener that receives a SheetChangeEvent through onRangeChanged.
 */
package emo.book.model;

import java.util.EventListener;

public abstract interface SheetChangeListener extends EventListener
{
  public abstract void onRangeChanged(SheetChangeEvent paramSheetChangeEvent);
}
