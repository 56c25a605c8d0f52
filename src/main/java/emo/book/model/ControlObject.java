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
  /** The offset in the word model where the edited text starts. */
  public abstract long getEditStartOffset();

  /** The name getEditStartOffset goes by at its callers. */
  public default long getTimestamp() {
    return getEditStartOffset();
  }

  public abstract View getView();

  public abstract View createView(PivotModel paramPivotModel, Object paramObject1, boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, com.android.a.a.ae paramRect2);

  /** The value the control holds as edited. */
  public abstract Object getEditedValue();

  public default Object getValue() {
    return getEditedValue();
  }

  public abstract void update();

  public default void refresh() {
    update();
  }

  public abstract void addListener(EventHandler paramEventHandler);

  public abstract void removeListener(EventHandler paramEventHandler);

  /** Checks the edit before it ends; true when the control may end editing. */
  public abstract boolean notifyChange();

  public default boolean isVisible() {
    return notifyChange();
  }

  public abstract STWord getWord();

  public default STWord getWordModel() {
    return getWord();
  }
}
