/*
 * Listener whose onChange takes a ChangeEvent and returns a boolean.
 */
package emo.book.model;

import java.util.EventListener;
import emo.simpletext.model.ChangeEvent;

public abstract interface ChangeListener extends EventListener
{
  public abstract boolean onChange(ChangeEvent paramChangeEvent);
}
