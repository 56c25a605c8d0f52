/*
 * Single-callback listener that is handed a SelectionEvent through modelChanged.
 */
package emo.i.view.event;

import java.util.EventListener;

public abstract interface SelectionListener extends EventListener
{
  public abstract void modelChanged(SelectionEvent e);
}
