/*
 * Single-callback type: action takes an untyped argument, and Workbook extends it.
 */
package emo.book.model;

public abstract interface Attributable
{
  public abstract void action(Object paramObject);
}
