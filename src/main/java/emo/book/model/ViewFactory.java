/*
 * Disposable factory that builds Android Views for a SheetView from two Objects, a TextStyle and
 * eight ints, and exposes a float zoom setter.
 */
package emo.book.model;

import android.view.View;

import emo.style.TextStyle;
import app.doors.Disposable;

public abstract interface ViewFactory extends Disposable
{
  public abstract void setZoom(float paramFloat);

  public abstract View createView(Object paramObject, SheetView paramSheetView, Object paramObject2, TextStyle paramTextStyle, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8);
}
