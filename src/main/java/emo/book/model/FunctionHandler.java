/*
 * Listener taken by Workbook's addTableModelListener; onTableChanged receives a DataEvent.
 */
package emo.book.model;

import java.util.EventListener;

public abstract interface FunctionHandler extends EventListener
{
  public abstract void onTableChanged(DataEvent paramDataEvent);
}
