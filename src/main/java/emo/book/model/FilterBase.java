package emo.book.model;

import app.doors.Copyable;

/**
 * clone is redeclared public so it can be called through this type, because Object.clone is
 * protected.
 */
public abstract interface FilterBase extends Copyable
{
  public abstract Object[] getValues();

  public abstract boolean isEditable();

  public abstract String getText();

  @Override
  public abstract Object clone();

  public abstract int getRowCount();

  public abstract int getColumnCount();

  public abstract boolean isHidden();

  public abstract int getLevel();

  public abstract int getKey();
}
