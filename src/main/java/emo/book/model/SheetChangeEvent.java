/*
 * Event that fixes a row and column when it is built; with no setters, getRow and getColumn return
 * those values for its whole life.
 */
package emo.book.model;

import java.util.EventObject;

public class SheetChangeEvent extends EventObject
{
  private int row;
  private int column;

  public SheetChangeEvent(Object object, int row, int column)
  {
    super(object);
    this.row = row;
    this.column = column;
  }

  public int getColumn() {
    return this.column;
  }
  public int getRow() {
    return this.row;
  }
}
