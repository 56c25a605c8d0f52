package emo.book.model;

import java.util.EventListener;

/**
 * Receives a SheetEvent that carries nothing but its source.
 */
public abstract interface SheetListener extends EventListener
{
  public abstract void onModelChanged(SheetEvent paramSheetEvent);

  /**
   * Hands the event to the listener and answers whether the listener lets it go on (false
   * vetoes it); a listener that only takes note of the change accepts it.
   */
  // choice: the plain listener accepts every event after onModelChanged has seen it.
  public default boolean onEvent(SheetEvent event) {
    onModelChanged(event);
    return true;
  }
}
