package emo.book.model;

import java.util.EventObject;

/**
 * A change of a sheet: its source, and for the events a sheet sends, its book, kind and data.
 * EventObject rejects a null source with IllegalArgumentException.
 */
public class SheetEvent extends EventObject
{
  public SheetEvent(Object object)
  {
    super(object);
  }

  /** The book of the sheet that changed. */
  private Object book;
  /** What the change carries (the changed ranges, values...), or null. */
  private Object args;
  /** The kind of change: a single flag bit (1, 2, 4, ... 128). */
  private int type;

  /** An event of sheet source in book, of the given kind, carrying args. */
  public SheetEvent(Object source, Object book, Object args, int type)
  {
    super(source);
    this.book = book;
    this.args = args;
    this.type = type;
  }

  public Object getBook()
  {
    return book;
  }

  public Object getArgs()
  {
    return args;
  }

  public int getType()
  {
    return type;
  }
}
