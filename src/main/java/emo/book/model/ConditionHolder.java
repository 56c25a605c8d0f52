package emo.book.model;

import emo.style.DatabaseRange;
import emo.ss.d.sorted.SortedTable;

/**
 * Exposes three DatabaseRange values, first to third, and a SortedTable through getStyle.
 */
public abstract interface ConditionHolder
{
  public abstract DatabaseRange getSecond();

  public abstract DatabaseRange getFirst();

  public abstract DatabaseRange getThird();

  public abstract SortedTable getStyle();
}
