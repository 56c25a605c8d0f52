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

  /** The kind of filter the field applies; choice: 0 (none) unless the implementer says otherwise (ItemTable). */
  public default int getFilterType() {
    return 0;
  }

  /** The field's entries (its items, unless the implementer says otherwise). */
  public default Object[] getEntries() {
    return getItems();
  }

  /** The values the field lists: its entries (the data-field table lists its names). */
  public default Object[] getValues() {
    return getEntries();
  }

  /** The nesting depth of the field; a plain field is at depth 0. */
  public default int getDepth() {
    return 0;
  }

  /** Whether the field's items can be selected. Implementers override this or canSelect. */
  public default boolean isSelectable() {
    return canSelect();
  }

  /** The name isSelectable goes by in the data-field table. Implementers override this or isSelectable. */
  public default boolean canSelect() {
    return isSelectable();
  }

  /** The label the table shows for the field. Implementers override this or getDisplayName. */
  public default String getLabelText() {
    return getDisplayName();
  }

  /** The name getLabelText goes by in the data-field table. Implementers override this or getLabelText. */
  public default String getDisplayName() {
    return getLabelText();
  }

  /** The column the field reads (its field id). */
  public default int getColumn() {
    return getFieldId();
  }

  /** The name isShown goes by in the data-field table. */
  public default boolean canShow() {
    return isShown();
  }
}
