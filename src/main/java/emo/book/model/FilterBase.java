package emo.book.model;

import app.doors.Copyable;

/**
 * clone is redeclared public so it can be called through this type, because Object.clone is
 * protected.
 */
public abstract interface FilterBase extends Copyable
{
  public abstract Object[] getItems();

  public abstract boolean isShown();

  public abstract String getName();

  @Override
  public abstract Object clone();

  public abstract int getFieldId();

  public abstract int getSourceIndex();

  public abstract boolean isShowAllItems();

  public abstract int getSortType();

  /** Number format type and text of the field's cells (as TextStyle.frameType/frameText). */
  public abstract int getFrameType();

  public abstract String getFrameText();

  public abstract int getKey();

  /** The text the field is looked up by (its name, unless the implementer says otherwise). */
  public default String getText() {
    return getName();
  }

  /** The field's kind (a cache field's data type; the data pseudo field's own kind). */
  public abstract int getType();
}
