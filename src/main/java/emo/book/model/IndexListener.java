/*
 * Listener whose onIndexChanged gets a source object and an int.
 */
package emo.book.model;

import java.util.EventListener;

public abstract interface IndexListener extends EventListener
{
  public abstract void onIndexChanged(Object paramObject, int paramInt);
}
