package emo.book.model;

import emo.style.DatabaseRange;
import emo.ss.d.sorted.SortedTable;

/**
 * Exposes three DatabaseRange values, first to third, and a SortedTable through getStyle.
 */
public abstract interface ConditionHolder
{
  public abstract DatabaseRange getCriteriaRange(); // choice: second = criteria range (RangeSet order data, criteria, paste)

  public abstract DatabaseRange getDataRange();

  public abstract DatabaseRange getPasteRange();

  public abstract SortedTable getExtraRange();
}
