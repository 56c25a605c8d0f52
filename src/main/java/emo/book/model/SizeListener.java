/*
 * Callback told the new width and height after a resize.
 */
package emo.book.model;

public abstract interface SizeListener
{
  public abstract void onSizeChanged(int width, int height);
}
