/*
 * Listener with a no-argument callback and a variadic callback.
 */
package emo.book.model;

import java.util.EventListener;

public abstract interface  EventHandler
  extends EventListener
{
  public abstract void onEvent();
  
  public abstract void onEventWith(Object... args);

}
