package emo.book.model;

import java.util.EventListener;

/**
 * Receives a SheetEvent that carries nothing but its source.
 */
public abstract interface SheetListener extends EventListener
{
  public abstract void onModelChanged(SheetEvent paramSheetEvent);
}
