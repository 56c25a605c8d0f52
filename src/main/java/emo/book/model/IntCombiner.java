/*
 * With one abstract method, a lambda can implement combine(int, int).
 */
package emo.book.model;

public abstract interface IntCombiner
{
  public abstract int combine(int paramInt1, int paramInt2);
}
