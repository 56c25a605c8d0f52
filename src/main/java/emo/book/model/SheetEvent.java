package emo.book.model;

import java.util.EventObject;

/**
 * Carries only its source. EventObject rejects a null source with IllegalArgumentException.
 */
public class SheetEvent extends EventObject
{
  public SheetEvent(Object object)
  {
    super(object);
  }
}
