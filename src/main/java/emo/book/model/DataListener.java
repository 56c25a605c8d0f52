package emo.book.model;

/**
 * A table-model listener (see Workbook.addTableModelListener) that takes the data events under
 * onDataEvent; onTableChanged hands each event on to it.
 */
public interface DataListener extends FunctionHandler
{
  public abstract void onDataEvent(DataEvent paramDataEvent);

  @Override
  default void onTableChanged(DataEvent paramDataEvent) {
    onDataEvent(paramDataEvent);
  }
}
