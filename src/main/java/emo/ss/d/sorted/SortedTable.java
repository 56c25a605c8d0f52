package emo.ss.d.sorted;

/**
 * Adds no members of its own; all behaviour comes from AutoFilter.
 */
public class SortedTable extends AutoFilter {

  /**
   * Whether the sheet holds the hidden-row list a filter stored (slot 216/2), read as
   * AutoFilter.hasDoorsFilter reads it; removeAutoFilter pairs that slot with the sheet's
   * ConditionHolder, whose sorted table this is.
   */
  public boolean containsAutoStatus(emo.book.model.BaseTableView table) {
    return table.getSheetUnit(216, 2) != null;
  }
}
