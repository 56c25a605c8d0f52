package emo.book.model;

import android.view.View;

import app.doors.Disposable;
import emo.simpletext.control.STWord;

/**
 * addListener and removeListener take the same EventHandler type, so each listener added can be
 * removed. Disposal comes from Disposable.
 */
public abstract interface ControlObject extends Disposable
{
  public abstract long getTimestamp();

  public abstract View getView();

  public abstract View createView(PivotModel paramPivotModel, Object paramObject1, boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, com.android.a.a.ae paramRect2);

  public abstract Object getValue();

  public abstract void refresh();

  public abstract void addListener(EventHandler paramEventHandler);

  public abstract void removeListener(EventHandler paramEventHandler);

  public abstract boolean isVisible();

  public abstract STWord getWordModel();
}
