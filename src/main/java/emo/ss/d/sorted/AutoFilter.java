/*
 * Runs a sheet's auto filter and the filters of tables found through the workbook's table
 * function. It builds a column's drop-down value list, turns a choice from the filter panel into
 * an operator code and FilterRule for that column, and hides or shows data rows to match. The
 * holder in filterRange keeps one operator and one rule per column. applyColumnFilter walks the
 * columns and applyOperator hands each one to an apply method, which skips rows already flagged in
 * rowMatched, so a row stays visible only when every column's rule keeps it. With dryRun set those
 * methods only update rowMatched; computeFilterValues uses this to list just the values the other
 * columns leave visible. Outside a dry run, sheet filters store shown and hidden row lists in
 * workbook doors units 0 and 2 (unit 1 holds the header and end row), while table filters store
 * them as the holder's blues and hides and push them through the FilterDoor, and restoreHiddenRows
 * and clearFilterRange read them back to unhide rows.
 */
package emo.ss.d.sorted;

import android.view.View;

import com.android.a.a.g;

import emo.book.model.AutoStatusHolder;
import emo.book.model.ConditionHolder;
import emo.book.model.SheetController;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.doc.model.Paragraph;
import emo.commonkit.CellTextUtil;
import emo.commonkit.CharCodes;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.format.CellFormatUtil;
import emo.commonkit.format.NumberFormatParser;
import emo.commonkit.format.NumberFormatter2;
import emo.ss.formula.FormulaFormatter;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.doors.object.FormulaCommonError;
import emo.doors.undo.CompoundEdit;
import emo.ebeans.ThemeColors;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.resource.object.format.CellsConstantsObj;
import emo.resource.option.CompareStrings;
import emo.simpletext.model.ComposeElement;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.autoshape.LayoutAdjuster;
import emo.ss.explain.CellGrid;
import emo.ss.cellref.SingleCellUtil;
import emo.ss.filter.FilterAction;
import emo.ss.filter.FilterFunction;
import emo.ss.filter2.FilterDoor;
import emo.ss.filter2.TableFunction;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.formula.token.LongConstantToken;
import emo.ss.formula.token.Token;
import emo.ss.formula.FormulaUtil;
import emo.ss.layout.ElementOps;
import emo.ss.link.LinkUtils;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.data.AutoFilterData;
import emo.ss.model.data.FilterRule;
import emo.ss.model.data.RangeObject;
import emo.ss.model.event.ModelHost;
import emo.ss.model.event.ViewListener;
import emo.ss.model.format.ConditionalFormatter;
import emo.ss.model.format.StylePresets;
import emo.ss.model.named.PageBreakAttr;
import emo.ss.model.named.SortHandler;
import emo.ss1.attr.CriteriaHelper;
import emo.ss1.attr.DateFilterUtil;
import emo.ss1.attr.SheetUtil;
import emo.sheet.data.Formula;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.system.MessageDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class AutoFilter implements ModelHost, ViewListener, Serializable {
  /**
   * Rule of the column being worked on, cached from getModelData by computeFilterType and
   * showFilterDialog so its operators and values can be read and rewritten in place.
   */
  private FilterRule filteredData = null;
  /**
   * Holder of the filter being worked on: the sheet's auto filter or, when the cell lies in a
   * table, that table's filter state. It owns the per-column operator and FilterRule arrays that
   * getModelData and setModelData index by filterColumn minus its start column.
   */
  private AutoStatusHolder filterRange;
  /**
   * Absolute sheet column being listed or filtered; the relative index used with the holder is
   * this minus filterRange.getStartCol().
   */
  private int filterColumn;
  /**
   * Last data row the apply methods visit. It starts as the holder's end row and may be raised to
   * cover data found below it. It is lowered by one when the last row holds the formula that
   * hasFormulaRefInRange or hasSpecialRefInRange detects.
   */
  private int filterEndRow;
  /**
   * One flag per data row, where index 0 is the row just below the header; true means some
   * column's rule hides that row. Every apply method re-hides rows already flagged and tests only
   * the rest, which is how the rules of several columns add up.
   */
  private boolean[] rowMatched;
  /**
   * Set through setFlag; while it is true computeFilterType and computeFilterKind return -1, and
   * showFilterDialog then applies nothing.
   */
  private boolean cancelled;
  public boolean showEmptyItems;
  /**
   * True when the last value list met a visible blank cell, text that trims to nothing, or a zero
   * while zeros are not shown. onItemChanged then appends the blanks entry, and
   * applyFilterWithOperator uses it to detect a full selection.
   */
  private boolean hasBlankValue;
  /**
   * True when the last value list met a non-zero number not read as a date; computeFilterKind
   * returns -1 without it.
   */
  private boolean hasNumericValue;
  private int listSize;
  /**
   * Kind of value most common in the last list: 0 text, 1 numbers, 2 dates, with ties going to
   * text and then numbers. onItemChanged uses it to choose the panel subtype.
   */
  private int dateLevel;
  /**
   * Size of the list returned by the last computeVisibleValues call; applyFilterWithOperator
   * compares the number of checked items against it.
   */
  private int resultCount;
  /**
   * Distinct style indexes with a fill attribute met in the visible rows. A trailing -1 is
   * appended when some row had none, and toIndexArray treats a lone -1 as an empty list.
   */
  private IntArrayList selectedIds;
  /**
   * Distinct font colors met in the visible rows. A trailing null marks rows with no color or with
   * the muted text color.
   */
  private Vector<g> selectedItems;
  /**
   * True when some visible row had a style without a fill attribute. applyCellStyleFilter reads
   * it, so its result depends on the value list built just before.
   */
  private boolean hasEmptyRows;
  private boolean hasSelectedIds;
  private boolean multiValue;
  /**
   * True when some visible row had no font color or only the muted text color.
   */
  private boolean hasItems;
  private boolean multiItem;
  /**
   * Passed to the panel by onItemChanged; computeFilterValues derives it from the style and color
   * lists.
   */
  private boolean showAllItems;
  private boolean hasSelectedItems;
  /**
   * Set by the average filters when no mean can be taken. applyFilterWithOperator then puts back
   * the column's previous operator, and applyColumnFilter skips committing the sheet row lists.
   */
  private boolean hasError;
  /**
   * Cut-off found by the last top, bottom or average filter. applyFilterWithOperator writes it
   * into the rule's first value, so the stored rule also holds it as a plain comparison.
   */
  private double threshold;
  /**
   * True when filterRange belongs to a table found through the table function. It decides whether
   * row lists live in the holder (hides, blues) or in workbook doors units, and which panel is
   * updated.
   */
  private boolean fromFunction;
  /**
   * When true the apply methods only set rowMatched flags and never hide rows or fill the row
   * lists. computeFilterValues turns it on while evaluating the other columns.
   */
  private boolean dryRun;
  /**
   * Display strings of the last value list. computeFilterValues appends to it after
   * computeVisibleValues clears it, and getLabelArray hands it to the panel.
   */
  private Vector labels = new Vector();

  /**
   * Node for one year in the date tree built by addEntry, holding its months in ascending order.
   * onItemChanged marks a whole year as selected by negating year.
   */
  public static class YearGroup {
    public int year;
    public String label;
    public ArrayList<MonthEntry> months;

    /**
     * A group always starts with one month holding one day, so months is never empty and toString
     * can read its last element.
     */
    YearGroup(int year, int month, int day) {
      this.year = year;
      this.label = Integer.toString(year);

      MonthEntry entry = new MonthEntry(month, day);
      this.months = new ArrayList<MonthEntry>();
      this.months.add(entry);
    }

    /**
     * Prints the year followed by its months in braces; for example, year 2021 with one month 3
     * holding days 1 and 5 gives 2021{3[1,5]}.
     */
    @Override
    public String toString() {
      StringBuffer stringBuffer = new StringBuffer();

      stringBuffer.append(this.year);
      stringBuffer.append('{');

      int size = this.months.size();
      for (int j = 0; j < size - 1; j++) {
        stringBuffer.append(this.months.get(j));
        stringBuffer.append(',');
      }

      stringBuffer.append(this.months.get(size - 1)).append('}');
      return stringBuffer.toString();
    }
  }

  /**
   * Node for one month inside a YearGroup, with its days kept ascending by addEntry. onItemChanged
   * negates month, or a single day, to mark it as selected.
   */
  public static class MonthEntry {
    public int month;
    public String label;
    public IntArrayList days;

    MonthEntry(int month, int day) {
      this.month = month;
      // The label is looked up in CellsConstantsObj.SIMPLE_NUMBER by month, so month must be a
      // valid index into that table.
      this.label = (CellsConstantsObj.SIMPLE_NUMBER[month] +
        "月");

      IntArrayList intArrayList = new IntArrayList();

      intArrayList.add(day);

      this.days = intArrayList;
    }

    /**
     * Prints the month and its days, e.g. 3[1,5]; days always holds at least the day given to the
     * constructor, so reading its last element is valid.
     */
    @Override
    public String toString() {
      StringBuffer stringBuffer = new StringBuffer();

      stringBuffer.append(this.month);
      stringBuffer.append('[');

      int size = this.days.size();
      for (int j = 0; j < size - 1; j++) {
        stringBuffer.append(this.days.get(j));
        stringBuffer.append(',');
      }

      stringBuffer.append(this.days.get(size - 1)).append(']');
      return stringBuffer.toString();
    }
  }

  // Walks forward from the count-th smallest value over equal values.
  private double extendRun(double[] values, int count)
  {
    // count must be between 1 and values.length; applyTopNFilter caps it at the array length
    // before calling.
    double d = values[count - 1];
    int length = values.length;
    for (int j = count; (j < length) &&
      (values[j] == d); j++) {
      d = values[j];
    }

    return d;
  }

  private int findNonZeroRow(SheetView sheet, int row) {
    int rowCount = sheet.getRowCount();

    for (int i = row; i > 0; i--) {
      if (sheet.getRowContentCount(i) > 0) {
        return row;
      }
    }

    for (int i = row; i < rowCount; i++) {
      if (sheet.getRowContentCount(i) > 0) {
        return i;
      }
    }

    return row;
  }

  private int countVisibleRows(SheetView sheet, int row, int startCol, int endCol)
  {
    int count = 0;

    for (int i = startCol; i < endCol; i++) {
      if (sheet.isMerged(row, i))
        count--;
      count++;
    }

    return endCol - startCol - count;
  }

  /**
   * Maps a panel choice (type, option) to the operator code stored for the column, the code
   * applyOperator dispatches on. Types 3 and 9 give 7, which applyOperator ignores. Type 4 gives
   * 11 for an even option and 12 for an odd one, so option 3 gives 12. Type 8 gives dynamic date
   * code 16. Types 5 to 7 defer to computeFilterType or computeFilterKind, which return -1 when
   * cancelled. Any other type gives 0 without a value and list code 10 with one.
   */
  private int operatorIdOf(Object value, int type, int option, SheetView sheet, int row, int col)
  {
    switch (type) {
    case 3:
    case 9:
      return 7;
    case 4:
      return option % 2 == 0 ? 11 : 12;
    case 5:
      return computeFilterType(sheet, row, col, option);
    // Options 21, 22 and 23 correspond to the subtypes onItemChanged shows for top or bottom
    // rules, operator 13 and operator 14.
    case 6:
      if (option == 20) {
        return computeFilterType(sheet, row, col, 15);
      }
      if (option == 21) {
        return computeFilterKind();
      }
      if (option == 22) {
        return 13;
      }
      if (option == 23) {
        return 14;
      }
      return computeFilterType(sheet, row, col, option);
    case 7:
      if (option == 20) {
        return computeFilterType(sheet, row, col, 15);
      }
      return computeFilterType(sheet, row, col, option);
    case 8:
      return 16;
    case 10:
      return 10;
    default:
      return value == null ? 0 : 10;
    }
  }

  /**
   * Count text for the top and bottom rules. Null or non-numeric text makes Integer.parseInt
   * throw, and the count falls back to 10, so "abc" gives 10.
   */
  private int parseIntOrDefault(String text) {
    try {
      return Integer.parseInt(text);
    } catch (Exception exception) {
      return 10;
    }
  }

  // Inserts the date into the sorted year/month/day tree; returns 1 if it was new.
  private int addEntry(ArrayList<YearGroup> groups, int year, int month, int day)
  {
    // Each level is walked linearly until the first entry not smaller than the key. An equal year
    // or month descends; a larger one, or the end, gives the insert position. Example:
    // [2020{3[5]}] plus 2020-3-2 inserts day 2 before 5 and returns 1, and adding 2020-3-2 again
    // returns 0, so computeFilterValues counts each distinct date once.
    int size = groups.size();
    int i = 0;
    while (i < size) {
      YearGroup group = groups.get(i);
      if (year > group.year) {
        i++;
        continue;
      }
      if (year == group.year) {
        ArrayList<MonthEntry> months = group.months;
        int monthCount = months.size();
        int m = 0;
        while (m < monthCount) {
          MonthEntry entry = months.get(m);
          if (month > entry.month) {
            m++;
            continue;
          }
          if (month == entry.month) {
            IntArrayList days = entry.days;
            int dayCount = days.size();
            int d = 0;
            while (d < dayCount) {
              int existing = days.get(d);
              if (day > existing) {
                d++;
                continue;
              }
              if (day == existing) {
                return 0;
              }
              break;
            }
            days.insert(day, d);
            return 1;
          }
          break;
        }
        months.add(m, new MonthEntry(month, day));
        return 1;
      }
      break;
    }

    groups.add(i, new YearGroup(year, month, day));
    return 1;
  }

  /**
   * Trims the filter region so it stops short of a table it overlaps, on the side where the
   * selection's first cell lies. A start column outside the table's columns moves the region's
   * column edge; otherwise a start row above or below the table moves its row edge. Example: table
   * columns 3 to 6 and selection column 1 give end column 2. A selection starting inside both the
   * table's rows and its columns leaves the region unchanged.
   */
  private CellRange shrinkRange(CellRange selection, CellRange range, FilterDoor door)
  {
    CellRange result = new CellRange(range);
    int startRow = selection.getStartRow();
    int startColumn = selection.getStartColumn();
    CellRange tableRange = door.getRange();
    int tableStartRow = tableRange.getStartRow();
    int tableStartColumn = tableRange.getStartColumn();
    int tableEndRow = tableRange.getEndRow();
    int tableEndColumn = tableRange.getEndColumn();

    if ((startColumn < tableStartColumn) || (startColumn > tableEndColumn)) {
      if (startColumn < tableStartColumn) result.setEndColumn(tableStartColumn - 1);

      if (startColumn > tableEndColumn) result.setStartColumn(tableEndColumn + 1);
    }
    else {
      if (startRow < tableStartRow) result.setEndRow(tableStartRow - 1);

      if (startRow > tableEndRow) result.setStartRow(tableEndRow + 1);
    }

    return result;
  }

  /**
   * Builds the filter's range from the holder and stretches it down to the merged range
   * SheetUtil.getMergedRange reports for the end row and start column. It stops one row above any
   * table that range overlaps. When the range grows, the holder's end row is raised too, so the
   * change stays in the filter state.
   */
  private CellRange expandRangeToData(SheetView sheet, AutoStatusHolder holder, TableFunction tableFunction) {
    int row = holder.getRow();

    int endRow = holder.getEndRow();
    int startCol = holder.getStartCol();
    int endCol = holder.getEndCol();

    CellRange range = new CellRange(row, startCol, endRow, endCol);

    CellRange mergedRange = SheetUtil.getMergedRange(sheet, endRow, startCol);

    if (tableFunction != null) {
      FilterDoor door = tableFunction.findTableOverlapping(sheet, mergedRange.getStartRow(), mergedRange.getStartColumn(), mergedRange.getEndRow(), mergedRange.getEndColumn());
      if (door != null)
        mergedRange.setEndRow(door.getRange().getStartRow() - 1);
    }

    if (range.getEndRow() < mergedRange.getEndRow()) {
      range.setEndRow(mergedRange.getEndRow());
      holder.setEndRow(mergedRange.getEndRow());
    }

    return range;
  }

  /**
   * Dispatches one column's rule by its operator code. Codes 1 and 15 share the condition filter.
   * Code 7, and any code not listed such as 0 or -1, does nothing and leaves that column's rows to
   * the other rules.
   */
  private void applyOperator(SheetView sheet, int headerRow, int endRow, int col, int operator, FilterRule rule, IntArrayList hiddenRows, IntArrayList shownRows, boolean extraFlag)
  {
    switch (operator)
    {
    case 15:
    case 1:
      applyStringFilter(sheet, headerRow, endRow, col, rule, hiddenRows, shownRows, extraFlag);
      break;
    case 2:
      applyTopNFilter(sheet, headerRow, endRow, col, rule, hiddenRows, shownRows, extraFlag);
      break;
    case 3:
      applyTopPercentFilter(sheet, headerRow, endRow, col, rule, hiddenRows, shownRows, extraFlag);
      break;
    case 4:
      applyTextNotEqualsFilter(sheet, headerRow, endRow, col, rule, hiddenRows, shownRows, extraFlag);
      break;
    case 5:
      applyBottomNFilter(sheet, headerRow, endRow, col, rule, hiddenRows, shownRows, extraFlag);
      break;
    case 6:
      applyBottomPercentFilter(sheet, headerRow, endRow, col, rule, hiddenRows, shownRows, extraFlag);
      break;
    case 7:
      break;
    case 8:
      applyPlainFilter(sheet, headerRow, endRow, col, hiddenRows, shownRows, extraFlag);
      break;
    case 9:
      applyDeselectRows(sheet, headerRow, endRow, col, hiddenRows, shownRows, extraFlag);
      break;
    case 10:
      applyTextInListFilter(sheet, headerRow, endRow, col, rule, hiddenRows, shownRows, extraFlag);
      break;
    case 11:
      applyCellStyleFilter(sheet, headerRow, endRow, col, rule, hiddenRows, shownRows, extraFlag);
      break;
    case 12:
      applyComposeFilter(sheet, headerRow, endRow, col, rule, hiddenRows, shownRows, extraFlag);
      break;
    case 13:
      applyBelowAverageFilter(sheet, headerRow, endRow, col, rule, hiddenRows, shownRows, extraFlag);
      break;
    case 14:
      applyAboveAverageFilter(sheet, headerRow, endRow, col, rule, hiddenRows, shownRows, extraFlag);
      break;
    case 16:
      applyDateFilter(sheet, headerRow, endRow, col, rule, hiddenRows, shownRows, extraFlag);
    }
  }

  // Keeps blank cells visible and hides the rest.
  private void applyPlainFilter(SheetView sheet, int headerRow, int endRow, int col, IntArrayList hiddenRows, IntArrayList shownRows, boolean extraFlag)
  {
    // hideZero makes a zero count as empty when the active view does not show zeros; the value
    // filters here all begin with this test.
    boolean hideZero = !sheet.isZeroShown(sheet.getWorkbook().getActiveViewID());
    for (int x = headerRow + 1; x <= endRow; x++) {
      sheet.setRowColor(x, g.z, 0);

      // Row pattern shared by the apply methods: a row already flagged is hidden again if needed;
      // a row the rule keeps is shown and added to shownRows; any other row is flagged, hidden and
      // added to hiddenRows. extraFlag picks 67108865 instead of 1 as the mode passed to
      // setRowHidden. In a dry run only the flag changes.
      if (rowMatched[(x - headerRow - 1)]) {
        if (!this.dryRun) {
          if (!sheet.isRowHidden(x)) {
            sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
          }
        }
      }
      else if (CriteriaHelper.isEmptyValue(sheet.getCellValue(x, col), hideZero)) {
        if (!this.dryRun) {
          shownRows.append(x);
          sheet.setRowHidden(x, false, extraFlag ? 67108865 : 1);
        }
      }
      else {
        rowMatched[(x - headerRow - 1)] = true;

        if (!this.dryRun) {
          hiddenRows.append(x);
          sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
        }
      }
    }
  }

  /**
   * Condition rule for operators 1 and 15: a row stays only when the cell passes both of the
   * rule's conditions through CriteriaHelper.matchCondition. A value containing a wildcard is
   * matched as a pattern and is not parsed as a number.
   */
  private void applyStringFilter(SheetView sheet, int headerRow, int endRow, int col, FilterRule rule, IntArrayList hiddenRows, IntArrayList shownRows, boolean extraFlag)
  {
    boolean hideZero = !sheet.isZeroShown(sheet.getWorkbook().getActiveViewID());
    int filterType1 = rule.getOperator1();
    String value1 = rule.getValue1();
    boolean wildcard1 = CriteriaHelper.hasWildcard(value1);
    Object parsed1 = !wildcard1 ? CriteriaHelper.parseNumber(value1) : null;
    int filterType2 = rule.getOperator2();
    String value2 = rule.getValue2();
    boolean wildcard2 = CriteriaHelper.hasWildcard(value2);
    Object parsed2 = !wildcard2 ? CriteriaHelper.parseNumber(value2) : null;

    // The shared compare mode is switched to non-strict for this loop and is not switched back
    // here; applyTextNotEqualsFilter switches it to strict.
    CharCodes.setStrictCompare(false);
    for (int x = headerRow + 1; x <= endRow; x++) {
      sheet.setRowColor(x, g.z, 0);
      if (rowMatched[(x - headerRow - 1)]) {
        if (!this.dryRun) {
          if (!sheet.isRowHidden(x))
            sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
        }
      } else {
        Object cell = sheet.getCellValue(x, col);
        boolean match = CriteriaHelper.matchCondition(sheet, hideZero, cell, x, col, filterType1, parsed1, value1, wildcard1, false, null)
          && CriteriaHelper.matchCondition(sheet, hideZero, cell, x, col, filterType2, parsed2, value2, wildcard2, false, null);
        if (match) {
          if (!this.dryRun) {
            shownRows.append(x);
            sheet.setRowHidden(x, false, extraFlag ? 67108865 : 1);
          }
        } else {
          rowMatched[(x - headerRow - 1)] = true;
          if (!this.dryRun) {
            hiddenRows.append(x);
            sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
          }
        }
      }
    }
  }

  // Merges the previously hidden rows into the new list and stores it on the filter.
  private void applyHideChanges(SheetView sheet, IntArrayList hiddenRows, IntArrayList shownRows, AutoStatusHolder holder, FilterDoor door) {
    // blues is replaced outright by the rows shown in this pass, while hides keeps the union of
    // old and new lists. With a null new list, or with no earlier list, the method stores what it
    // has and returns early.
    holder.setBlues(shownRows.toArray());

    if (hiddenRows == null) {
      return;
    }

    int[] oldHides = holder.getHides();
    int[] newHides = hiddenRows.toArray();

    if (oldHides == null) {
      Arrays.sort(newHides);
      holder.setHides(newHides);
      return;
    }

    // Union without duplicates, using binary search on whichever array is sorted: old {4, 9} and
    // new {9, 12, 15} give {4, 9, 12, 15}. oldHides must be ascending, which holds because every
    // store path in this method sorts before saving.
    int i = oldHides.length;
    int j = hiddenRows.size();
    int k;
    if (i < j) {
      Arrays.sort(newHides);
      for (k = i - 1; k >= 0; k--) {
        if (Arrays.binarySearch(newHides, oldHides[k]) < 0) {
          hiddenRows.append(oldHides[k]);
        }
      }
    }
    else
    {
      hiddenRows.clear();
      for (k = i - 1; k >= 0; k--) {
        hiddenRows.append(oldHides[k]);
      }
      for (k = j - 1; k >= 0; k--) {
        if (Arrays.binarySearch(oldHides, newHides[k]) < 0) {
          hiddenRows.append(newHides[k]);
        }
      }
    }
    int[] merged = hiddenRows.toArray();
    Arrays.sort(merged);
    holder.setHides(merged);
    door.updateFilter(holder);
  }

  /**
   * Seeds rowMatched from the rows' current hidden state. This is used when the listed column has
   * no rule, so rows already hidden stay out of its value list.
   */
  private void copyRowFlags(SheetView sheet, boolean[] flags, int headerRow, int endRow)
  {
    for (int x = headerRow + 1; x <= endRow; x++)
      flags[(x - headerRow - 1)] = sheet.isRowHidden(x);
  }

  /**
   * Same union as applyHideChanges, but against the sorted array kept in doors unit 216/unit of
   * the sheet. commitRowChanges calls it with unit 2, the list restoreHiddenRows later unhides.
   */
  private void saveHiddenRows(Workbook book, int sheetIndex, IntArrayList hiddenRows, int unit)
  {
    if (hiddenRows == null) {
      return;
    }

    int[] oldHides = (int[]) book.getDoorsUnit(sheetIndex, 216, unit);

    int[] newHides = hiddenRows.toArray();
    if (oldHides == null) {
      Arrays.sort(newHides);
      book.setDoorsUnit(sheetIndex, 216, unit, newHides);
      return;
    }

    int i = oldHides.length;
    int j = hiddenRows.size();
    int k;
    if (i < j) {
      Arrays.sort(newHides);
      for (k = i - 1; k >= 0; k--) {
        if (Arrays.binarySearch(newHides, oldHides[k]) < 0) {
          hiddenRows.append(oldHides[k]);
        }
      }
    }
    else
    {
      hiddenRows.clear();
      for (k = i - 1; k >= 0; k--) {
        hiddenRows.append(oldHides[k]);
      }
      for (k = j - 1; k >= 0; k--) {
        if (Arrays.binarySearch(oldHides, newHides[k]) < 0) {
          hiddenRows.append(newHides[k]);
        }
      }
    }
    newHides = hiddenRows.toArray();
    Arrays.sort(newHides);
    book.setDoorsUnit(sheetIndex, 216, unit, newHides);
  }

  /**
   * Used when a sheet filter is removed while no column has a rule. Rows listed in the sheet's
   * doors record at (0, 0) get the subtle fill, then slots (0, 0) to (0, 2) are emptied. A missing
   * book, sheet or record makes it a no-op.
   */
  private void clearDoorsData(Workbook book, SheetView sheet) {
    if ((book == null) || (sheet == null)) {
      return;
    }
    DoorsRecord doorsRecord = book.getDoorsSheet(sheet.getIndex());

    if (doorsRecord == null) {
      return;
    }
    Object value = doorsRecord.getValue(0, 0);
    if ((value instanceof int[])) {
      int[] rows = (int[]) value;
      for (int x = 0; x < rows.length; x++) {
        sheet.setRowBackground(rows[x], ThemeColors.subtleFill);
      }
    }

    doorsRecord.setValue(0, 2, (Object) null);
    doorsRecord.setValue(0, 1, (Object) null);

    doorsRecord.setValue(0, 0, (Object) null);
  }

  /**
   * Callers treat a true result as reading a numeric cell as a date serial. True means a framed
   * style of frame type 4, or of type 11 whose frame text NumberFormatParser classifies as format
   * type 4. A null or unframed style gives false.
   */
  private boolean isHeaderCell(TextStyle style) {
    if ((style != null) && (style.hasFrame)) {
      if (style.frameType == 4) {
        return true;
      }
      if ((style.frameType == 11) &&
        (NumberFormatParser.getFormatType(style.frameText) == 4)) {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Creates a new sheet auto filter over the range and installs it. Start row and column can only
   * move forward, through Math.max with the two scan helpers; end row and column are clamped to
   * the sheet, then the end row walks up to the last row with content. An AutoFilterData is built
   * by reflection with those bounds and empty operator and rule arrays, bound to this object and
   * set on the sheet, and the doors row lists are cleared. A null range shows w10011 and a range
   * with no content shows w1_filter; both return false.
   */
  private boolean applyAutoFilterRange(SheetView sheet, CellRange range) {
    String message;
    if (range != null) {
      int startRow = Math.max(range.getStartRow(), findNonZeroRow(sheet,
        range.getStartRow()));
      int startCol = Math.max(range.getStartColumn(), firstUsedColumn(sheet));
      int endCol = Math.min(range.getEndColumn(), sheet.getColumnCount() - 1);
      int endRow = Math.min(range.getEndRow(), sheet.getRowCount() - 1);
      // Clamping can leave the end before the start; the end is pulled back so the scan below
      // covers at least one row and one column.
      if (endRow < startRow) {
        endRow = startRow;
      }
      if (endCol < startCol) {
        endCol = startCol;
      }
      // scan upwards for the last row that holds any content
      boolean found = false;
      for (; endRow >= startRow; endRow--) {
        for (int m = endCol; m >= startCol; m--) {
          Object value = CriteriaHelper.unwrapValue(sheet.getCellValue(endRow, m));

          // An empty cell still counts as content when its effective style has tabs above 1 or a
          // font color.
          if (value == null) {
            TextStyle style = ConditionalFormatter.getEffectiveStyle(sheet, endRow, m);

            if ((style == null) || ((style.tabs <= 1) && ((value instanceof ComposeElement) ? ElementOps.getFontColors(sheet, (ComposeElement) value).size() <= 0 : style.color == null))) {
              continue;
            }
          }
          found = true;
          break;
        }
        if (found) {
          break;
        }
      }
      if (found) {
        int n = countVisibleRows(sheet, startRow, startCol, endCol);

        FilterRule[] rules = new FilterRule[n];
        int[] operators = new int[n];
        for (int i1 = 0; i1 < n; i1++) {
          rules[i1] = new FilterRule();
        }

        // The last row is left out of the filter when it holds a formula that hasSpecialRefInRange
        // detects, as computeFilterValues also does.
        int lastRow = hasSpecialRefInRange(sheet, endRow, startCol, endCol) ? endRow - 1 : endRow;

        AutoStatusHolder holder =
          (AutoStatusHolder) ReflectionHelper.createInstanceWithArgs("emo.ss.model.data.AutoFilterData", new Object[] { Integer.valueOf(startRow),
          Integer.valueOf(lastRow),
          Integer.valueOf(startCol),
          Integer.valueOf(endCol), operators, rules });

        // Binding this object lets onItemChanged and showFilterDialog find it later through
        // holder.getAutoFilter().
        holder.setAutoFilter(this);
        sheet.setAutoStatus(holder);

        clearDoorsFilterData(sheet);

        emo.ss.embed.SheetView activeTable = MainApp.getInstance().getActiveTable();

        if (activeTable != null) {
          activeTable.getActiveSheet().updateFilterCell(-1, startRow, startCol);
        }
        return true;
      }
      message = "w1_filter";
    } else {
      message = "w10011";
    }

    MessageDialog.showOnUiThread(message);
    return false;
  }

  /**
   * Color test for rich-text cells in the font-color filter. In blank mode it is true when any run
   * color is null or the muted text color; otherwise it is true when any run color's d() value
   * equals type. With no run colors it returns false.
   */
  private boolean listContainsMatch(SheetView sheet, Object value, boolean blank, int type)
  {
    ArrayList colors = ElementOps.getFontColors(sheet, (ComposeElement) value);

    int j = colors.size();
    if (j > 0)
      if (blank) {
        for (int k = j - 1; k >= 0; k--) {
          Object color = colors.get(k);
          if ((color == null) || (((g) color).equals(ThemeColors.mutedText)))
            return true;
        }
      }
      else {
        for (int k = 0; k < j; k++) {
          Object color = colors.get(k);
          if ((color != null) && (type == ((g) color).d())) {
            return true;
          }
        }
      }
    return false;
  }

  /**
   * True for non-numeric cells and for numbers above limit. Callers hide rows on true, so text and
   * blank cells are hidden along with the numbers past the cut-off.
   */
  private boolean isAboveThreshold(Object value, double limit)
  {
    Object number = CriteriaHelper.unwrapValue(value);
    return !(number instanceof Number) ||
      (((Number) number).doubleValue() > limit);
  }

  /**
   * Tests a date serial against the checked dates, in the year, month, day order toDateParts
   * returns. An entry of length 3 is year, month and day; length 2 is year and month; length 1 is
   * a whole year. Example: entries {2021} and {2020, 3} match any day of 2021 and of month 3 of
   * 2020. Entries of other lengths never match, and null gives false.
   */
  private boolean matchesCellValue(int[][] dates, int serial)
  {
    if (dates == null) {
      return false;
    }

    int[] parts = DateFilterUtil.toDateParts(serial);

    for (int[] date : dates) {
      switch (date.length) {
      case 3:
        if ((parts[0] == date[0]) && (parts[1] == date[1]) && (parts[2] == date[2])) {
          return true;
        }
        break;
      case 2:
        if ((parts[0] == date[0]) && (parts[1] == date[1])) {
          return true;
        }
        break;
      case 1:
        if (parts[0] == date[0]) {
          return true;
        }
        break;
      }

    }

    return false;
  }

  /**
   * Gathers the column's numbers for the top and bottom rules and returns them ascending, or null
   * when there are none. Numbers in rows already flagged by other columns are included, so the
   * cut-off is taken over the whole column; those rows are only hidden again here.
   */
  private double[] collectNumericValues(SheetView sheet, int headerRow, int endRow, int col, boolean extraFlag)
  {
    int capacity = endRow - headerRow;
    double[] values = new double[capacity];
    int k = 0;

    for (int x = headerRow + 1; x <= endRow; x++) {
      if (rowMatched[(x - headerRow - 1)] && (!this.dryRun) &&
        (!sheet.isRowHidden(x))) {
        sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
      }

      Object value = CriteriaHelper.unwrapValue(sheet.getCellValue(x, col));

      if ((value instanceof Number)) {
        if (k == capacity) {
          capacity *= 2;
          double[] temp = new double[capacity];
          System.arraycopy(values, 0, temp, 0, k);
          values = temp;
        }
        values[(k++)] = ((Number) value).doubleValue();
      }

    }

    if (k == 0) {
      return null;
    }

    if (k < capacity) {
      double[] temp = new double[k];
      System.arraycopy(values, 0, temp, 0, k);
      Arrays.sort(temp);
      return temp;
    }
    Arrays.sort(values);
    return values;
  }

  /**
   * Converts the style list for the panel. An empty list, or one holding only the -1 no-fill
   * marker, gives null.
   */
  private int[] toIndexArray(IntArrayList list)
  {
    int i = list.size();
    if (i == 0) {
      return null;
    }
    if ((i == 1) && (list.get(0) == -1)) {
      return null;
    }
    return list.toArray();
  }

  /**
   * Converts the color list for the panel. An empty list, or one holding only the null no-color
   * marker, gives null.
   */
  private g[] toItemArray(Vector<g> vector) {
    int i = vector.size();
    if (i == 0) {
      return null;
    }
    if ((i == 1) && (vector.get(0) == null)) {
      return null;
    }
    return vector.toArray(new g[i]);
  }

  /**
   * Upper-cased, sorted copy, so Arrays.binarySearch can match text case-insensitively when the
   * caller upper-cases the probe too. Example: {"pear", "Apple"} gives {"APPLE", "PEAR"}.
   */
  private String[] toUpperSorted(String[] texts)
  {
    int i = texts.length;
    String[] upper = new String[i];
    for (int x = 0; x < i; x++) {
      upper[x] = texts[x].toUpperCase();
    }
    Arrays.sort(upper);
    return upper;
  }

  /**
   * Builds the drop-down list for one column. The other columns' rules are replayed in a dry run
   * so that only rows they keep are read. Each visible cell then adds its date, number, text,
   * error or boolean once, and adds its fill and font color to the style lists. Date labels come
   * first, then sorted numbers, sorted text, and the boolean and error slots; the same entries are
   * appended to labels.
   */
  private Vector<Object> computeFilterValues(SheetView sheet, int headerRow, int col) {
    // Function 10 is cast to TableFunction; a table filter at the header cell wins over the
    // sheet's auto filter.
    TableFunction tableFunction = (TableFunction) sheet.getWorkbook().getFunction(10);
    FilterDoor door = tableFunction == null ? null : tableFunction.findTableAt(sheet, headerRow, col, headerRow, col);
    int count = 0;
    boolean inTable = (door != null) && (door.getFilterState() != null);

    if (inTable) {
      this.filterRange = door.getFilterState();
      CellRange dataRange = door.getDataRange();
      // For a table, the filter's end row follows the table's data range and is pushed back
      // through updateFilter.
      this.filterRange.setEndRow(dataRange.getEndRow());
      door.updateFilter(this.filterRange);
    } else {
      this.filterRange = sheet.getAutoFilter();
    }
    this.filterColumn = col;

    CellRange range;
    if (inTable)
      range = new CellRange(this.filterRange.getRow(), this.filterRange.getStartCol(), this.filterRange.getEndRow(), this.filterRange.getEndCol());
    else {
      range = expandRangeToData(sheet, this.filterRange, tableFunction);
    }

    this.filterEndRow = this.filterRange.getEndRow();
    if (this.filterEndRow < range.getEndRow()) {
      this.filterEndRow = range.getEndRow();
    }
    int index = col - this.filterRange.getStartCol();
    // Sized from headerRow, while the apply methods index by the holder's row, so headerRow must
    // be the filter's header row for the indexes to line up.
    this.rowMatched = new boolean[this.filterEndRow - headerRow];
    // Dry run: the rules below only flag rows and leave the sheet's hidden state alone.
    this.dryRun = true;

    Workbook book = sheet.getWorkbook();

    if ((!inTable) && (hasSpecialRefInRange(sheet, this.filterEndRow, range.getStartColumn(), range.getEndColumn())))
    {
      this.filterEndRow -= 1;
    }

    int operator = this.filterRange.getOperator(index);

    boolean filtered = operator > 0;

    // With a valid index, applyFilterToColumn skips this column's own rule, so the list offers the
    // values this column hides as well as those it keeps.
    if (filtered) {
      applyFilterToColumn(sheet, this.filterRange, index, door);
    }
    else {
      copyRowFlags(sheet, this.rowMatched, headerRow, this.filterEndRow);
    }

    this.hasEmptyRows = false;
    this.hasItems = false;
    this.selectedIds = new IntArrayList();
    this.selectedItems = new Vector<>();

    TextStyle preset = StylePresets.selectStyle(5);

    AttributeTable attributeTable = sheet.getAttributeTable();

    // The dry run ends here, before the scan; no apply method runs after this point in this
    // method.
    this.dryRun = false;

    boolean hideZero = !sheet.isZeroShown(book.getActiveViewID());

    // textKeys holds the upper-cased key of every entry, so duplicates are dropped across numbers,
    // text, errors and booleans. specials has slot 0 for FALSE, slot 1 for TRUE and slots from 2
    // on for error texts.
    SortedList textKeys = new SortedList<>();
    SortedList dateLabels = new SortedList<>();
    ArrayList<YearGroup> years = new ArrayList<>();
    SortedList numberItems = new SortedList<>();
    SortedList textItems = new SortedList<>();
    String[] specials = new String[9];
    this.hasNumericValue = false;
    this.hasBlankValue = false;

    CharCodes.setStrictCompare(false);
    int dateCount = 0;
    int numberCount = 0;
    int textCount = 0;
    // The scan stops once 10000 entries have been counted, which bounds the list on large columns.
    for (int x = headerRow + 1; (x <= this.filterEndRow) && (count < 10000); x++) {
      // Rows flagged by the other columns' rules are skipped, and when this column has no rule any
      // hidden row is skipped as well.
      if (rowMatched[(x - headerRow - 1)] || ((!filtered) && (sheet.isRowHidden(x))))
      {
        continue;
      }
      Object value = CriteriaHelper.unwrapValue(sheet.getCellValue(x, col));
      TextStyle style = ConditionalFormatter.mergeCellStyle(sheet, x, col, preset);
      if (style != null) {
        // A style index whose fill attribute is present joins selectedIds; a style without it sets
        // hasEmptyRows, the no-fill case.
        int styleIndex = style.tabs;
        if (styleIndex >= 1 && FillAttrKit.getAttribute(attributeTable, 268435479, styleIndex) != null) {
          if (!this.selectedIds.contains(styleIndex)) {
            this.selectedIds.add(styleIndex);
          }
        } else {
          this.hasEmptyRows = true;
        }
      }

      // Rich text adds each run's color, and a null or muted run color sets hasItems, the no-color
      // case. Other cells use their style's single color in the same way.
      if ((value instanceof ComposeElement)) {
        ArrayList colors = ElementOps.getFontColors(sheet, (ComposeElement) value);
        int size = colors.size();
        for (int i = 0; i < size; i++)
        {
          g color = (g) colors.get(i);
          if ((color != null) && !color.equals(ThemeColors.mutedText)) {
            if (!this.selectedItems.contains(color))
              this.selectedItems.add(color);
          } else {
            this.hasItems = true;
          }
        }
      }
      else if (style != null)
      {
        g color = style.color;

        if ((color != null) && !color.equals(ThemeColors.mutedText)) {
          if (!this.selectedItems.contains(color))
            this.selectedItems.add(color);
        } else {
          this.hasItems = true;
        }
      }

      // A zero counts as blank when zeros are hidden in the active view.
      if ((hideZero) && ((value instanceof Number)) && (((Number) value).doubleValue() == 0.0D))
      {
        this.hasBlankValue = true;
      } else {
        if ((value instanceof Number)) {
          TextStyle format = sheet.getFormatStyle(x, col);
          double d = ((Number) value).doubleValue();
          boolean outOfRange;

          // A number under a date format is a date when it lies between 0 and 2958465.999999. It
          // then enters the year tree, counted once per distinct day, and its formatted text joins
          // dateLabels. A date-formatted number outside that range is listed as #######.
          if (isHeaderCell(format)) {
            if (d >= 0.0D && d <= 2.958465999999E06D) {
              dateCount++;
              int[] parts = DateFilterUtil.toDateParts((int) d);

              if (addEntry(years, parts[0], parts[1], parts[2]) != 0) {
                count++;
              }
              String text = CellTextUtil.formatValue(book, value, format);

              if (!dateLabels.contains(text)) {
                dateLabels.add(text);
              }
              continue;
            }
            outOfRange = true;
          } else {
            outOfRange = false;
          }

          if ((hideZero) && (d == 0.0D)) {
            this.hasBlankValue = true;
            continue;
          }
          this.hasNumericValue = true;
          String text;
          if (outOfRange)
            text = "#######";
          else {
            text = CellTextUtil.formatValue(book, value, format);
            if (text != null && text.length() > 0) {
              text = text.trim();
            }
          }
          NamedValue item = new NamedValue();
          item.name = text;
          item.value = value;
          numberCount++;
          // Keys compare upper-cased, so "abc" after "ABC" is dropped and the first form seen is
          // the one displayed.
          String key = text.toUpperCase();

          if (textKeys.contains(key)) {
            continue;
          }
          textKeys.add(key);
          numberItems.insertSorted(item);
        }
        else {
          if ((value instanceof FormulaCommonError)) {
            int errorType = ((FormulaCommonError) value).getErrorType();
            String errorText = FormulaCommonError.getCommonErrorString(errorType);
            if (textKeys.contains(errorText)) {
              continue;
            }
            textKeys.add(errorText);
            // Error texts go to slot errorType - 5, so error type 7 lands in slot 2, just after
            // the two boolean slots.
            specials[(errorType - 7 + 2)] = errorText;
            count++;
            continue;
          }
          if (!(value instanceof Boolean))
          {
            String text;
            // A range value is listed by its toString; other values by their formatted text. A
            // Paragraph is reduced to plain text for the sort key. Text that trims to nothing
            // marks a blank instead of adding an entry.
            if ((value instanceof RangeObject))
            {
              text = ((RangeObject) value).toString();
            } else {
              text = CellTextUtil.formatValue(book, value, sheet.getCellStyle(x, col, 1048576));

              if ((value instanceof Paragraph))
              {
                value = CellTextUtil.getPlainText((Paragraph) value);
              }
            }

            if (text != null && text.length() > 0) {
              text = text.trim();
            }
            if ((text != null) && (text.length() != 0)) {
              SortKey item = new SortKey();
              item.label = text;
              item.key = value.toString();

              textCount++;
              String key = text.toUpperCase();

              if (textKeys.contains(key)) {
                continue;
              }
              textKeys.add(key);
              textItems.insertSorted(item);
              count++;
              continue;
            }
            this.hasBlankValue = true;
            continue;
          }

          // Booleans use fixed slots, so FALSE and TRUE always list after the number and text
          // entries and before the errors.
          String text;
          int booleanIndex;
          if (value == Boolean.FALSE) {
            text = "FALSE";
            booleanIndex = 0;
          }
          else if (value == Boolean.TRUE) {
            text = "TRUE";
            booleanIndex = 1;
          } else {
            text = null;
            booleanIndex = -1;
          }

          numberCount++;
          if (textKeys.contains(text)) {
            continue;
          }
          textKeys.add(text);
          specials[booleanIndex] = text;
        }
        // Reached by numbers and booleans; errors and text count themselves before their continue.
        count++;
      }
    }

    int idCount = this.selectedIds.size();
    int itemCount = this.selectedItems.size();

    // With an operator of 10 or below, true when some fill or color was found and the column is
    // not uniform; for example, every visible row sharing one fill and no font color, or no fill
    // and one font color everywhere, gives false. With an operator above 10 it is true whenever
    // any fill or color was found.
    this.showAllItems = (operator > 10 || (idCount != 0 || itemCount != 0) && (idCount != 1 || this.hasEmptyRows || itemCount != 0 && (itemCount != 1 || this.hasItems))
      && (idCount != 0 || itemCount != 1 || this.hasItems)) && (operator <= 10 || idCount != 0 || itemCount != 0);

    this.hasSelectedIds = (idCount > 0);
    this.hasSelectedItems = (itemCount > 0);

    // More than one fill is on offer when the rule is already 11, when there are two or more
    // fills, or when there is one fill plus rows without one; multiItem below does the same for
    // operator 12 and colors.
    this.multiValue = ((operator == 11) || (idCount >= 2) || ((idCount == 1) && (this.hasEmptyRows)));

    this.multiItem = ((operator == 12) || (itemCount >= 2) || ((itemCount == 1) && (this.hasItems)));

    // The markers are added after the counts are taken, so toIndexArray and toItemArray can tell a
    // lone marker from real entries.
    if (this.hasEmptyRows) this.selectedIds.add(-1);
    if (this.hasItems) this.selectedItems.add(null);
    // Example: 3 texts, 5 numbers and 5 dates give max 5; the text count does not match, the
    // number count does, so dateLevel is 1.
    int max = Math.max(Math.max(textCount, numberCount), dateCount);
    if (textCount == max)
      this.dateLevel = 0;
    else {
      this.dateLevel = numberCount == max ? 1 : 2;
    }

    // Date labels are copied as strings, followed by the sorted numbers, the sorted text and the
    // filled special slots in slot order. labels receives the same entries in the same order.
    Vector vector = new Vector<>(count);
    this.listSize = years.size();
    if (dateLabels.size() > 0) {
      for (int i = 0; i < dateLabels.size(); i++) {
        vector.add(dateLabels.get(i));
      }

      this.labels.addAll(dateLabels.values());
    }

    Vector sortedItems = new Vector<>(count);

    numberItems.sort();
    sortedItems.addAll(numberItems.values());

    textItems.sort();
    sortedItems.addAll(textItems.values());

    for (int i = 0; i < 9; i++) {
      if (specials[i] != null) {
        sortedItems.add(specials[i]);
      }
    }
    vector.addAll(sortedItems);
    this.labels.addAll(sortedItems);

    return vector;
  }

  // Keeps non-blank cells visible and hides blank ones.
  private void applyDeselectRows(SheetView sheet, int headerRow, int endRow, int col, IntArrayList hiddenRows, IntArrayList shownRows, boolean extraFlag)
  {
    // The same empty test as applyPlainFilter, with the show and hide branches swapped.
    boolean hideZero = !sheet.isZeroShown(sheet.getWorkbook().getActiveViewID());
    for (int x = headerRow + 1; x <= endRow; x++) {
      sheet.setRowColor(x, g.z, 0);

      if (rowMatched[(x - headerRow - 1)]) {
        if (!this.dryRun) {
          if (!sheet.isRowHidden(x)) {
            sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
          }
        }
      }
      else if (!CriteriaHelper.isEmptyValue(sheet.getCellValue(x, col), hideZero)) {
        if (this.dryRun)
          continue;
        shownRows.append(x);
        sheet.setRowHidden(x, false, extraFlag ? 67108865 : 1);
      }
      else {
        rowMatched[(x - headerRow - 1)] = true;
        if (!this.dryRun) {
          hiddenRows.append(x);
          sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
        }
      }
    }
  }

  /**
   * Condition rule for operator 4: a row stays when the first condition holds or, if a second
   * operator is set, when the second one does. For condition types 3 and 5 a wildcard value is
   * unescaped and then matched literally. Types 4 and 6 keep the wildcard flag and pass the
   * unescaped text as the parsed value.
   */
  private void applyTextNotEqualsFilter(SheetView sheet, int headerRow, int endRow, int col, FilterRule rule, IntArrayList hiddenRows, IntArrayList shownRows, boolean extraFlag)
  {
    boolean hideZero = !sheet.isZeroShown(sheet.getWorkbook().getActiveViewID());
    int filterType1 = rule.getOperator1();
    String value1 = rule.getValue1();
    boolean wildcard1 = CriteriaHelper.hasWildcard(value1);
    Object parsed1 = null;
    if (!wildcard1) {
      parsed1 = CriteriaHelper.parseNumber(value1);
    } else if ((filterType1 == 3) || (filterType1 == 5)) {
      value1 = CriteriaHelper.unescapeWildcards(value1);
      wildcard1 = false;
    } else if ((filterType1 == 4) || (filterType1 == 6)) {
      parsed1 = CriteriaHelper.unescapeWildcards(value1);
    }

    int filterType2 = rule.getOperator2();
    String value2 = rule.getValue2();
    boolean wildcard2 = CriteriaHelper.hasWildcard(value2);
    Object parsed2 = null;
    if (!wildcard2) {
      parsed2 = CriteriaHelper.parseNumber(value2);
    } else if ((filterType2 == 3) || (filterType2 == 5)) {
      value2 = CriteriaHelper.unescapeWildcards(value2);
      wildcard2 = false;
    } else if ((filterType2 == 4) || (filterType2 == 6)) {
      parsed2 = CriteriaHelper.unescapeWildcards(value2);
    }

    // Strict compare mode is set here, the opposite of applyStringFilter.
    CharCodes.setStrictCompare(true);
    for (int x = headerRow + 1; x <= endRow; x++) {
      sheet.setRowColor(x, g.z, 0);

      if (rowMatched[(x - headerRow - 1)]) {
        if (!this.dryRun) {
          if (!sheet.isRowHidden(x)) {
            sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
          }
        }
      } else {
        Object cell = sheet.getCellValue(x, col);
        boolean match = CriteriaHelper.matchCondition(sheet, hideZero, cell, x, col, filterType1, parsed1, value1, wildcard1, false, null);

        match = (match) || ((filterType2 != 0) && (CriteriaHelper.matchCondition(sheet, hideZero, cell, x, col, filterType2, parsed2, value2, wildcard2, false, null)));

        if (!match) {
          rowMatched[(x - headerRow - 1)] = true;
          if (!this.dryRun) {
            hiddenRows.append(x);
            sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
          }
        }
        else if (!this.dryRun) {
          shownRows.append(x);
          sheet.setRowHidden(x, false, extraFlag ? 67108865 : 1);
        }
      }
    }
  }

  /**
   * True when any cell in the row from startCol to endCol is a ValueWrapper that
   * FormulaUtil.containsTokenType469 accepts; a null sheet gives false. Callers then drop that row
   * from the filter range.
   */
  private boolean hasSpecialRefInRange(SheetView sheet, int row, int startCol, int endCol) {
    if (sheet == null) {
      return false;
    }
    for (int j = startCol; j <= endCol; j++) {
      Object value = sheet.getCellValue(row, j);

      if ((value instanceof ValueWrapper) && FormulaUtil.containsTokenType469((ValueWrapper) value, sheet)) {
        return true;
      }
    }
    return false;
  }

  /**
   * True for non-numeric cells and for numbers at or above limit; applyAboveAverageFilter hides
   * rows on true.
   */
  private boolean isAtLeast(Object value, double limit)
  {
    Object number = CriteriaHelper.unwrapValue(value);
    return !(number instanceof Number) ||
      (((Number) number).doubleValue() >= limit);
  }

  /**
   * Picks the operator code to store for a condition choice, starting from the column's current
   * rule, and returns -1 when cancelled. A wildcard in an active condition keeps it a condition
   * rule: 1 when isAnd() is false, 4 when true. A single equals condition becomes list code 10
   * with its value as the only key, or with no keys and blanks included when the value is empty.
   * Two equals conditions with isAnd() become 10 with both keys. Without isAnd(), a pair of types
   * 4 and 6 gives 15. Example: type 1 "x" with no second condition sets keys {"x"} and returns 10.
   */
  private int computeFilterType(SheetView sheet, int row, int col, int type)
  {
    this.filteredData = getModelData();
    int startCol = this.filterRange.getStartCol();

    int operator = this.filterRange.getOperator(col - startCol);
    if ((operator != 1) && (operator != 4)) {
      if (operator == 10) {
        String[] values = this.filteredData.getValues();
        if (values != null)
        {
          int length = values.length;
        }

        this.filteredData.isBlankIncluded();
      }
    }
    else if (this.filteredData.getOperator2() == 0) {
      this.filteredData.getOperator1();
    }

    sheet.getCellValue(row, col);

    getLabelArray();

    if (this.cancelled) {
      return -1;
    }

    int filterType1 = this.filteredData.getOperator1();
    int filterType2 = this.filteredData.getOperator2();
    String value1 = this.filteredData.getValue1();
    String value2 = this.filteredData.getValue2();

    if ((filterType1 != 0) && (CriteriaHelper.hasWildcard(value1)) || (filterType2 != 0) && (CriteriaHelper.hasWildcard(value2))) {
      return !this.filteredData.isAnd() ? 1 : 4;
    }

    if (filterType1 == 1) {
      if (filterType2 == 0) {
        if ("".equals(value1)) {
          this.filteredData.setBlankIncluded(true);
          this.filteredData.setKeys(new String[0]);
        }
        else {
          this.filteredData.setKeys(new String[] { value1 });
        }
        return 10;
      }
      if ((this.filteredData.isAnd()) && (filterType2 == 1)) {
        this.filteredData.setKeys(new String[] { value1, value2 });
        return 10;
      }
    }
    else if ((!this.filteredData.isAnd()) && (Math.min(filterType1, filterType2) == 4) && (Math.max(filterType1, filterType2) == 6))
    {
      return 15;
    }

    return !this.filteredData.isAnd() ? 1 : 4;
  }

  /**
   * Clears the sheet's shown-row list (unit 0) and hidden-row list (unit 2) in doors slot 216, and
   * leaves unit 1, the header and end row.
   */
  private void clearDoorsFilterData(SheetView sheet)
  {
    Workbook book = sheet.getWorkbook();
    book.setDoorsUnit(sheet.getIndex(), 216, 0, null);

    book.setDoorsUnit(sheet.getIndex(), 216, 2, null);
  }

  /**
   * Operator 2: the cut-off is the count-th smallest number, with count capped at the number of
   * values. Every row above it, or holding no number, is flagged and hidden. Example: values {3,
   * 7, 9} and count 2 give a cut-off of 7, so the row holding 9 is hidden. The cut-off is left in
   * threshold.
   */
  private void applyTopNFilter(SheetView sheet, int headerRow, int endRow, int col, FilterRule rule, IntArrayList hiddenRows, IntArrayList shownRows, boolean extraFlag)
  {
    double[] values = collectNumericValues(sheet, headerRow, endRow, col, extraFlag);
    if (values == null) {
      return;
    }
    int i = values.length;
    if (i == 0) {
      return;
    }

    int j = rule.getCount();

    double limit = this.threshold = extendRun(values, j <= i ? j : i);
    for (int x = headerRow + 1; x <= endRow; x++) {
      sheet.setRowColor(x, g.z, 0);
      if (rowMatched[(x - headerRow - 1)]) {
        if (!this.dryRun) {
          if (!sheet.isRowHidden(x)) {
            sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
          }
        }
      }
      else if (isAboveThreshold(sheet.getCellValue(x, col), limit)) {
        rowMatched[(x - headerRow - 1)] = true;
        if (!this.dryRun) {
          hiddenRows.append(x);
          sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
        }
      }
      else {
        if (this.dryRun)
          continue;
        shownRows.append(x);
        sheet.setRowHidden(x, false, extraFlag ? 67108865 : 1);
      }
    }
  }

  /**
   * Creates a filter from a single selected cell by taking its surrounding region and judging
   * whether the region's first row is a header. A single empty cell shows w1_filter and returns
   * false.
   */
  private boolean tryApplyFilterOnRanges(SheetView sheet, Vector<CellRange> ranges) {
    if ((ranges == null) || (ranges.size() < 1)) {
      return false;
    }
    CellRange selection = ranges.get(0);
    // computeMergedRange grows the selection's first cell to the region used for the filter.
    CellRange region = SheetUtil.computeMergedRange(sheet, selection.r0(), selection.c0(), selection.r0(), selection.c0());

    int startRow = region.getStartRow();
    int startColumn = region.getStartColumn();

    if (SingleCellUtil.isSingleCell(region)) {
      Object value = sheet.getCellValue(startRow, startColumn);

      if ((value == null) || ("".equals(value))) {
        MessageDialog.showOnUiThread("w1_filter");
        return false;
      }
    }

    Workbook book = sheet.getWorkbook();

    int col = region.getEndColumn();
    boolean headerEmpty = true;
    int emptyHeaders = 0;
    boolean headerStyled = false;
    int textCells = 0;
    boolean nextStyled = false;

    // Columns are scanned right to left. headerEmpty stays true only if the first row has no
    // value; emptyHeaders counts its empty cells; textCells counts non-numeric values in the
    // second row. The two styled flags record whether either row carries formatting that
    // needsSharedAttr reports.
    for (; col >= startColumn; col--) {
      if (sheet.getCellValue(startRow, col) != null)
        headerEmpty = false;
      else {
        emptyHeaders++;
      }
      int nextRow = startRow + 1;
      if ((sheet.getCellValue(nextRow, col) != null) && !(sheet.getCellValue(nextRow, col) instanceof Number))
      {
        textCells++;
      }
      if (!nextStyled) {
        nextStyled = (sheet.getCellStyle(nextRow, col) != null) && (sheet.getCellStyle(nextRow, col).needsSharedAttr(book));

        if (!headerStyled) {
          TextStyle style = sheet.getCellStyle(startRow, col);
          headerStyled = (style != null) && (style.needsSharedAttr(book)); // choice: hasFormat read as TextStyle.needsSharedAttr (non-default formatting)
        }
      }
    }

    // An empty first row is skipped unless it is formatted and the second row is not. A partly
    // empty first row is skipped when the second row is mostly text: with 4 columns and 1 empty
    // header, 4 text cells move the start down and 3 do not.
    if (headerEmpty) {
      region.setStartRow(region.getStartRow() + 1);

      if (headerStyled && !nextStyled) {
        region.setStartRow(region.getStartRow() - 1);
      }
    }
    else if ((emptyHeaders > 0) && ((textCells == region.getColumnCount()) || (textCells > region.getColumnCount() - emptyHeaders)))
    {
      region.setStartRow(startRow + 1);
    }

    TableFunction tableFunction = (TableFunction) book.getFunction(10);

    // Where the region overlaps a table, shrinkRange trims it on the side where the selection
    // lies.
    if (tableFunction != null) {
      FilterDoor door = tableFunction.findTableOverlapping(sheet, region.getStartRow(), region.getStartColumn(), region.getEndRow(), region.getEndColumn());

      if (door != null) {
        region = shrinkRange(selection, region, door);
      }
    }

    return applyAutoFilterRange(sheet, region);
  }

  /**
   * True for non-numeric cells and for numbers below limit; the bottom filters hide rows on true.
   */
  private boolean isBelow(Object value, double limit) {
    Object number = CriteriaHelper.unwrapValue(value);
    return !(number instanceof Number) ||
      (((Number) number).doubleValue() < limit);
  }

  /**
   * Scans every row for the leftmost first used column and returns one less than it, or 0 when no
   * row has cells. Example: leftmost column 3 gives 2. applyAutoFilterRange takes the larger of
   * this and the range start, so it can only move the start right.
   */
  private int firstUsedColumn(SheetView sheet) {
    int i = 0;
    int j = sheet.getRowCount();
    int first = Integer.MAX_VALUE;
    for (int x = 0; x < j; x++) {
      if (sheet.getRowCellCount(x) != 0)
      {
        int k = sheet.getRowFirstColumn(x);

        if (first > k) {
          first = k;
        }
      }
    }
    if (first != Integer.MAX_VALUE) {
      i = first - 1;
    }

    return i;
  }

  /**
   * Operator 3: the cut-off index into the ascending values is floor(n * count / 100) - 1, clamped
   * to 0 .. n - 1. Rows above the cut-off, or holding no number, are hidden. Example: 10 values
   * and 25 percent give floor(2.5) - 1 = 1, so the cut-off is values[1].
   */
  private void applyTopPercentFilter(SheetView sheet, int headerRow, int endRow, int col, FilterRule rule, IntArrayList hiddenRows, IntArrayList shownRows, boolean extraFlag)
  {
    double[] values = collectNumericValues(sheet, headerRow, endRow, col, extraFlag);
    if (values == null) {
      return;
    }
    int i = values.length;
    if (i == 0) {
      return;
    }

    int j = (int) ((float) i * rule.getCount() / 100.0F) - 1;

    if (j < 0) j = 0;

    double limit = this.threshold = values[j >= i ? i - 1 : j];
    for (int x = headerRow + 1; x <= endRow; x++) {
      sheet.setRowColor(x, g.z, 0);
      if (rowMatched[(x - headerRow - 1)]) {
        if (!this.dryRun) {
          if (!sheet.isRowHidden(x)) {
            sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
          }
        }

      }
      else if (isAboveThreshold(sheet.getCellValue(x, col), limit)) {
        rowMatched[(x - headerRow - 1)] = true;
        if (!this.dryRun) {
          hiddenRows.append(x);
          sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
        }
      }
      else {
        if (this.dryRun)
          continue;
        shownRows.append(x);
        sheet.setRowHidden(x, false, extraFlag ? 67108865 : 1);
      }
    }
  }

  /**
   * True when a cell in the row is a Formula of exactly three tokens whose first is a
   * LongConstantToken and whose third has code 469. applyFilterWithOperator then drops that row
   * from the filter range.
   */
  private boolean hasFormulaRefInRange(SheetView sheet, int row, int startCol, int endCol) {
    for (int j = startCol; j <= endCol; j++) {
      Object value = sheet.getCellValue(row, j);
      if ((value instanceof Formula)) {
        Token[] tokenArray = ((Formula) value).getTokenArray();
        if ((tokenArray != null) && (tokenArray.length >= 3) &&
          (tokenArray.length == 3) && (tokenArray[2].getCode() == 469) && ((tokenArray[0] instanceof LongConstantToken)))
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * True for non-numeric cells and for numbers at or below limit; applyBelowAverageFilter hides
   * rows on true.
   */
  private boolean isAtMost(Object value, double limit)
  {
    Object number = CriteriaHelper.unwrapValue(value);
    return !(number instanceof Number) ||
      (((Number) number).doubleValue() <= limit);
  }

  /**
   * Plain mean of the numeric cells from startRow to endRow. NaN when any cell is an error, when
   * there are no numbers, or when the sum overflows to infinity. The callers pass the first row
   * below the header, as collectNumericValues reads the top/bottom values, so the header is not counted.
   */
  private double averageNumericValues(SheetView sheet, int startRow, int endRow, int col)
  {
    double sum = 0.0D;
    int k = 0;
    for (int x = startRow; x <= endRow; x++) {
      Object value = CriteriaHelper.unwrapValue(sheet.getCellValue(x, col));
      if ((value instanceof FormulaCommonError)) {
        return Double.NaN;
      }
      if ((value instanceof Number)) {
        sum += ((Number) value).doubleValue();
        k++;
      }
    }
    // Example: cells 2, 4 and 9 give 5; a text cell among them is skipped, while an error cell
    // makes the result NaN.
    if (k != 0 && !Double.isInfinite(sum)) {
      return sum / k;
    }
    return Double.NaN;
  }

  /**
   * Operator 5: the cut-off is values[n - min(count, n)], and rows below it, or without a number,
   * are hidden. Example: {3, 7, 9, 12} and count 2 give values[2] = 9, so 9 and 12 stay visible.
   * collectNumericValues returns null rather than an empty array, so n is at least 1 here.
   */
  private void applyBottomNFilter(SheetView sheet, int headerRow, int endRow, int col, FilterRule rule, IntArrayList hiddenRows, IntArrayList shownRows, boolean extraFlag)
  {
    double[] values = collectNumericValues(sheet, headerRow, endRow, col, extraFlag);
    if (values == null) {
      return;
    }
    int i = values.length;

    int j = rule.getCount();

    double limit = this.threshold = values[(i - (j > i ? i : j))];
    for (int x = headerRow + 1; x <= endRow; x++) {
      sheet.setRowColor(x, g.z, 0);
      if (rowMatched[(x - headerRow - 1)]) {
        if (!this.dryRun) {
          if (!sheet.isRowHidden(x)) {
            sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
          }
        }
      }
      else if (isBelow(sheet.getCellValue(x, col), limit)) {
        rowMatched[(x - headerRow - 1)] = true;
        if (!this.dryRun) {
          hiddenRows.append(x);
          sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
        }
      }
      else {
        if (this.dryRun)
          continue;
        shownRows.append(x);
        sheet.setRowHidden(x, false, extraFlag ? 67108865 : 1);
      }
    }
  }

  /**
   * Operator 6: the index is n - floor(n * count / 100), with 0 as its floor and n falling back to
   * n - 1. Example: 10 values and 30 percent give values[7]; 5 percent gives floor(0.5) = 0, index
   * 10, so values[9]. Rows below the cut-off, or without a number, are hidden.
   */
  private void applyBottomPercentFilter(SheetView sheet, int headerRow, int endRow, int col, FilterRule rule, IntArrayList hiddenRows, IntArrayList shownRows, boolean extraFlag)
  {
    double[] values = collectNumericValues(sheet, headerRow, endRow, col, extraFlag);
    if (values == null) {
      return;
    }
    int i = values.length;
    if (i == 0) {
      return;
    }

    int j = i - (int) ((float) i * rule.getCount() / 100.0F);

    if (j < 0) j = 0;

    double limit = this.threshold = values[j >= i ? j - 1 : j];
    for (int x = headerRow + 1; x <= endRow; x++) {
      sheet.setRowColor(x, g.z, 0);
      if (rowMatched[(x - headerRow - 1)]) {
        if (!this.dryRun) {
          if (!sheet.isRowHidden(x)) {
            sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
          }
        }
      }
      else if (isBelow(sheet.getCellValue(x, col), limit)) {
        rowMatched[(x - headerRow - 1)] = true;
        if (!this.dryRun) {
          hiddenRows.append(x);
          sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
        }
      }
      else {
        if (this.dryRun)
          continue;
        shownRows.append(x);
        sheet.setRowHidden(x, false, extraFlag ? 67108865 : 1);
      }
    }
  }

  /**
   * Code for a top or bottom choice: 2 or 3 for a top rule, 5 or 6 otherwise, taking the second of
   * each pair when the rule is a percentage. With no number in the last list, or when cancelled,
   * it returns -1 and nothing is applied.
   */
  private int computeFilterKind()
  {
    if (!this.hasNumericValue) {
      return -1;
    }

    if (this.cancelled) {
      return -1;
    }

    FilterRule rule = getModelData();
    boolean percent = rule.isPercent();
    if (rule.isTop()) {
      return percent ? 3 : 2;
    }

    return percent ? 6 : 5;
  }

  /**
   * Operator 14: rows whose number is at or above the mean, or that hold no number, are hidden.
   * When no mean is available it sets hasError and returns before any row or flag is touched, so
   * applyFilterWithOperator can restore the previous operator.
   */
  private void applyAboveAverageFilter(SheetView sheet, int headerRow, int endRow, int col, FilterRule rule, IntArrayList hiddenRows, IntArrayList shownRows, boolean extraFlag) {
    double d = averageNumericValues(sheet, headerRow + 1, endRow, col);

    if (Double.isNaN(d)) {
      this.hasError = true;
      return;
    }
    this.threshold = d;
    for (int x = headerRow + 1; x <= endRow; x++) {
      sheet.setRowColor(x, g.z, 0);
      if (rowMatched[(x - headerRow - 1)]) {
        if (!this.dryRun) {
          if (!sheet.isRowHidden(x)) {
            sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
          }
        }
      }
      else if (isAtLeast(sheet.getCellValue(x, col), d)) {
        rowMatched[(x - headerRow - 1)] = true;
        if (!this.dryRun) {
          hiddenRows.append(x);
          sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
        }
      }
      else {
        if (this.dryRun)
          continue;
        shownRows.append(x);
        sheet.setRowHidden(x, false, extraFlag ? 67108865 : 1);
      }
    }
  }

  /**
   * Always returns at least one element: an empty label list gives a single empty string.
   */
  private String[] getLabelArray() {
    if ((this.labels == null) || (this.labels.size() == 0)) {
      return new String[] { "" };
    }
    String[] labelArray = new String[this.labels.size()];
    this.labels.toArray(labelArray);
    return labelArray;
  }

  private Vector<String> newEmptyStringVector() {
    return new Vector<>();
  }

  /**
   * Operator 13: hides rows whose number is at or below the mean, or that hold no number; a NaN
   * mean sets hasError as in applyAboveAverageFilter.
   */
  private void applyBelowAverageFilter(SheetView sheet, int headerRow, int endRow, int col, FilterRule rule, IntArrayList hiddenRows, IntArrayList shownRows, boolean extraFlag) {
    double d = averageNumericValues(sheet, headerRow + 1, endRow, col);

    if (Double.isNaN(d)) {
      this.hasError = true;
      return;
    }
    this.threshold = d;
    for (int x = headerRow + 1; x <= endRow; x++) {
      sheet.setRowColor(x, g.z, 0);
      if (rowMatched[(x - headerRow - 1)]) {
        if (!this.dryRun) {
          if (!sheet.isRowHidden(x)) {
            sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
          }
        }
      }
      else if (isAtMost(sheet.getCellValue(x, col), d)) {
        rowMatched[(x - headerRow - 1)] = true;
        if (!this.dryRun) {
          hiddenRows.append(x);
          sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
        }
      }
      else {
        if (this.dryRun)
          continue;
        shownRows.append(x);
        sheet.setRowHidden(x, false, extraFlag ? 67108865 : 1);
      }
    }
  }

  /**
   * Operator 10, the checked-items list. A row stays when its date matches a checked date, when
   * blanks are included and the cell is empty, or when its displayed text, upper-cased, is among
   * the keys. Text that formats to nothing is hidden unless the blank test let the row through
   * first.
   */
  private void applyTextInListFilter(SheetView sheet, int headerRow, int endRow, int col, FilterRule rule, IntArrayList hiddenRows, IntArrayList shownRows, boolean extraFlag)
  {
    boolean hideZero = !sheet.isZeroShown(sheet.getWorkbook().getActiveViewID());

    boolean includeBlank = rule.isBlankIncluded();
    int[][] dates = rule.getDates();
    String[] values = rule.getValues();
    // With no values the keys are {""}, which no non-empty text matches. Example: values {"apple",
    // "Pear"} give keys {"APPLE", "PEAR"}, so a cell showing pear is kept.
    String[] keys = (values != null) && (values.length != 0) ? toUpperSorted(values) : new String[] { "" };

    Workbook book = sheet.getWorkbook();

    int firstRow = headerRow + 1;
    for (int x = headerRow + 1; x <= endRow; x++) {
      sheet.setRowColor(x, g.z, 0);

      if (rowMatched[(x - headerRow - 1)]) {
        if (!this.dryRun) {
          if (!sheet.isRowHidden(x)) {
            sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
          }
        }
      } else {
        Object cell = sheet.getCellValue(x, col);

        Object value = CriteriaHelper.unwrapValue(cell);

        boolean dateMatched;
        boolean isDate;
        boolean outOfRange;
        // Date-formatted numbers in 0 .. 2958465.999999 are tested against the dates. Outside that
        // range they take the ####### text, the same text the value list shows, so checking that
        // item still matches.
        if (((value instanceof Number)) && (isHeaderCell(sheet.getFormatStyle(x, col)))) {
          double d = ((Number) value).doubleValue();

          if (!(d >= 0.0D) || !(d <= 2.958465999999E06D))
          {
            dateMatched = false;
            isDate = false;
            outOfRange = true;
          } else {
            dateMatched = matchesCellValue(dates, (int) d);
            isDate = true;
            outOfRange = false;
          }
        } else {
          dateMatched = false;
          isDate = false;
          outOfRange = false;
        }

        if (!(isDate && dateMatched) && (!includeBlank || !CriteriaHelper.isEmptyValue(cell, hideZero))) {
          String text = null;

          // A range inside a ValueWrapper is compared by its toString, the same form
          // computeFilterValues listed.
          if (cell instanceof ValueWrapper) {
            Object wrapped = ((ValueWrapper) cell).getValue();
            if ((wrapped instanceof RangeObject)) {
              text = ((RangeObject) wrapped).toString();
            }
          }
          if (text == null) {
            if (outOfRange) {
              text = "#######";
            } else {
              text = CellTextUtil.formatValue(book, cell, sheet.getFormatStyle(x, col));

              if (text != null && text.length() > 0) {
                text = text.trim();
              }
            }
          }

          if ((text == null) || (text.length() == 0) ||
            (Arrays.binarySearch(keys, text.toUpperCase()) < 0)) {
            rowMatched[(x - headerRow - 1)] = true;
            if (!this.dryRun) {
              hiddenRows.append(x);
              sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
            }
            continue;
          }
        }

        if (this.dryRun)
          continue;
        shownRows.append(x);
        sheet.setRowHidden(x, false, extraFlag ? 67108865 : 1);
      }
    }

    // When the sheet has rows in doors slot 80, LinkUtils.pasteLinksInRows runs over every data
    // row after filtering.
    if (sheet.getDoors().rowLength(80) > 0) {
      LinkUtils.pasteLinksInRows(firstRow, endRow, sheet);
    }
  }

  /**
   * Dynamic date rule. Codes 0..14 are relative periods: period is type rounded down to a multiple
   * of 3 (0 day, 3 week, 6 month, 9 quarter, 12 year) and offset is 1, 0 or -1. Code 15 is the
   * year to date. Codes 20..23 are quarters 0..3,
   * and 30..41 are months 1..12. Other codes use the day span with offset 0.
   */
  private void applyDateFilter(SheetView sheet, int headerRow, int endRow, int col, FilterRule rule, IntArrayList hiddenRows, IntArrayList shownRows, boolean extraFlag)
  {
    int type = rule.getDynamicType();
    int offset;
    int quarter;
    int month;
    int period;

    switch (type)
    {
    case 0:
    case 1:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
    case 12:
    case 13:
    case 14:
      // Type 7 gives period 6 and offset 0, and type 0 gives period 0 and offset 1, which the day
      // span then uses.
      period = type / 3 * 3;
      offset = 1 - type % 3;
      quarter = 0;
      month = 0;
      break;
    case 15:
      offset = 0;
      quarter = 0;
      month = 0;
      period = 15;
      break;
    case 20:
    case 21:
    case 22:
    case 23:
      quarter = type - 20;
      offset = 0;
      month = 0;
      period = 20;
      break;
    case 30:
    case 31:
    case 32:
    case 33:
    case 34:
    case 35:
    case 36:
    case 37:
    case 38:
    case 39:
    case 40:
    case 41:
      month = type - 30 + 1;
      offset = 0;
      quarter = 0;
      period = 30;
      break;
    default:
      offset = 0;
      quarter = 0;
      month = 0;
      period = 0;
      break;
    }

    // The 1904 date system flag is passed to every DateFilterUtil range call.
    boolean is1904 = sheet.getWorkbook().is1904DateSystem();

    int[] span = null;

    // Periods 20 and 30 have no span and match by quarter or month number alone, so the rule's
    // values are not rewritten for them. Period 0 uses the day range with the offset computed
    // above.
    if (period != 0)
    {
      switch (period) {
      case 3:
        span = DateFilterUtil.getWeekRange(offset, is1904);
        break;
      case 6:
        span = DateFilterUtil.getMonthRange(-1, offset, is1904);
        break;
      case 9:
        span = DateFilterUtil.getQuarterRange(-1, offset, is1904);
        break;
      case 12:
        span = DateFilterUtil.getYearRange(offset, is1904);
        break;
      case 15:
        span = DateFilterUtil.getYearToDateRange(is1904);
      }

    }
    else
    {
      span = DateFilterUtil.getDayRange(offset, is1904);
    }

    int start = 0;
    int end = 0;
    if (span != null) {
      start = span[0];
      end = span[1];

      char c = CellFormatUtil.getDateSeparator();

      int[] parts = DateFilterUtil.toDateParts(start);

      // The span's two ends are written back into the rule as text dates, year, month and day
      // joined by the separator from CellFormatUtil.getDateSeparator, with compare codes 4 and 5
      // and setAndOrOr(false).
      rule.setValue1(Integer.toString(parts[0]) + c + parts[1] + c + parts[2]);
      rule.setCompare1(4);

      parts = DateFilterUtil.toDateParts(end);

      rule.setValue2(Integer.toString(parts[0]) + c + parts[1] + c + parts[2]);
      rule.setCompare2(5);

      rule.setAndOrOr(false);
    }

    int firstRow = headerRow + 1;
    for (int x = headerRow + 1; x <= endRow; x++) {
      sheet.setRowColor(x, g.z, 0);

      if (rowMatched[(x - headerRow - 1)]) {
        if (!this.dryRun) {
          if (!sheet.isRowHidden(x)) {
            sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
          }
        }
      }
      else {
        Object value = CriteriaHelper.unwrapValue(sheet.getCellValue(x, col));

        boolean matched = false;
        if (((value instanceof Number)) && (isHeaderCell(sheet.getFormatStyle(x, col)))) {
          double d = ((Number) value).doubleValue();

          if (d >= 0.0D && d <= 2.958465999999E06D) {
            // Quarter: (month - 1) / 3 must equal quarter, so month 8 gives 2 and matches type 22.
            // Month: the month number must equal month. Otherwise start is inclusive and end
            // exclusive. Non-dates, and numbers outside the date range, are hidden.
            if (period == 20) {
              matched = (DateFilterUtil.toDateParts((int) d)[1] - 1) / 3 == quarter;
            }
            else if (period == 30) {
              matched = DateFilterUtil.toDateParts((int) d)[1] == month;
            } else {
              matched = (d >= start) && (d < end);
            }
          }
        }
        if (!matched) {
          rowMatched[(x - headerRow - 1)] = true;
          if (!this.dryRun) {
            hiddenRows.append(x);
            sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
          }
        } else {
          if (this.dryRun)
            continue;
          shownRows.append(x);
          sheet.setRowHidden(x, false, extraFlag ? 67108865 : 1);
        }
      }
    }

    if (sheet.getDoors().rowLength(80) > 0) {
      LinkUtils.pasteLinksInRows(firstRow, endRow, sheet);
    }
  }

  /**
   * Operator 11, by cell fill: the style index (style.tabs) is compared with the rule's
   * colorValue. When the last list saw rows without fill, no-color mode hides rows whose style has
   * the fill attribute, and color mode hides rows with no style or another index. Otherwise rows
   * whose style has another index are hidden and rows without a style are kept. hasEmptyRows comes
   * from the last computeFilterValues run, so that list must be built first.
   */
  private void applyCellStyleFilter(SheetView sheet, int headerRow, int endRow, int col, FilterRule rule, IntArrayList hiddenRows, IntArrayList shownRows, boolean extraFlag)
  {
    AttributeTable attributeTable = sheet.getAttributeTable();
    boolean noColor = rule.isNoColor();
    int colorValue = rule.getColorValue();

    int firstRow = headerRow + 1;
    for (int x = headerRow + 1; x <= endRow; x++) {
      sheet.setRowColor(x, g.z, 0);

      TextStyle style = ConditionalFormatter.getEffectiveStyle(sheet, x, col);

      int libIndex = sheet.getWorkbook().getLibSet().indexOf(style);

      if (rowMatched[(x - headerRow - 1)]) {
        if (!this.dryRun) {
          if (!sheet.isRowHidden(x)) {
            sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
          }
        }

      }
      else
      {
        int styleIndex = style != null ? style.tabs : -1;

        if (this.hasEmptyRows) {
          if (noColor) {
            if ((style != null) &&
              (FillAttrKit.hasAttribute(attributeTable, 268435479, style.tabs)))
            {
              rowMatched[(x - headerRow - 1)] = true;
              if (!this.dryRun) {
                hiddenRows.append(x);
                sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
              }
              continue;
            }
          }
          else if ((styleIndex == -1) || (styleIndex != colorValue)) {
            rowMatched[(x - headerRow - 1)] = true;
            if (!this.dryRun) {
              hiddenRows.append(x);
              sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
            }
            continue;
          }
        }
        else if ((style != null) && (styleIndex != colorValue)) {
          rowMatched[(x - headerRow - 1)] = true;
          if (!this.dryRun) {
            hiddenRows.append(x);
            sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
          }
          continue;
        }
        if (this.dryRun)
          continue;
        shownRows.append(x);
        sheet.setRowHidden(x, false, extraFlag ? 67108865 : 1);

        // Each shown row stores the index of its style in the workbook's style set on the rule, so
        // the value left is the last shown row's.
        rule.setStyleIndex(libIndex);
      }

    }

    if (sheet.getDoors().rowLength(80) > 0) {
      LinkUtils.pasteLinksInRows(firstRow, endRow, sheet);
    }
  }

  /**
   * Operator 12, by font color. Rich-text cells go through listContainsMatch, and other cells use
   * their style color. No-color mode hides rows whose color is something other than the muted one.
   * Color mode hides rows with no color, or whose color's d() value differs from colorValue.
   */
  private void applyComposeFilter(SheetView sheet, int headerRow, int endRow, int col, FilterRule rule, IntArrayList hiddenRows, IntArrayList shownRows, boolean extraFlag)
  {
    boolean noColor = rule.isNoColor();
    int colorValue = rule.getColorValue();

    int firstRow = headerRow + 1;
    for (int x = headerRow + 1; x <= endRow; x++) {
      sheet.setRowColor(x, g.z, 0);

      TextStyle style = ConditionalFormatter.getEffectiveStyle(sheet, x, col);
      TextStyle lookupStyle = null;
      // In no-color mode the style is cloned with the muted color set before its index is looked
      // up, so the stored index is that of the colorless variant and the cell's own style is not
      // touched.
      if (style != null) {
        lookupStyle = (TextStyle) style.clone();

        if (rule.isNoColor()) {
          lookupStyle.color = ThemeColors.mutedText;
          lookupStyle.hasBgColor = true;
        }
      }

      int libIndex = sheet.getWorkbook().getLibSet().indexOf(lookupStyle);

      Object value = CriteriaHelper.unwrapValue(sheet.getCellValue(x, col));

      if (rowMatched[(x - headerRow - 1)]) {
        if ((!this.dryRun) &&
          (!sheet.isRowHidden(x))) {
          sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
        }

      }
      else
      {
        boolean hide;
        if ((value instanceof ComposeElement)) {
          hide = !listContainsMatch(sheet, value, noColor, colorValue);
        }
        else {
          hide = ((noColor) && (style != null) && (style.color != null) && (!ThemeColors.mutedText.equals(style.color))) || ((!noColor) && ((style == null) || (style.color == null) || (colorValue != style.color.d())));
        }
        if (hide) {
          rowMatched[(x - headerRow - 1)] = true;
          if (!this.dryRun) {
            hiddenRows.append(x);
            sheet.setRowHidden(x, true, extraFlag ? 67108865 : 1);
          }
          continue;
        }
        if (this.dryRun)
          continue;
        shownRows.append(x);
        sheet.setRowHidden(x, false, extraFlag ? 67108865 : 1);

        rule.setStyleIndex(libIndex);
      }

    }

    if (sheet.getDoors().rowLength(80) > 0) {
      LinkUtils.pasteLinksInRows(firstRow, endRow, sheet);
    }
  }

  /**
   * Entry point for the value list. It clears hasBlankValue and labels, which computeFilterValues
   * only appends to, and records the list size in resultCount for the next applyFilterWithOperator
   * call.
   */
  public Vector<Object> computeVisibleValues(SheetView sheet, int headerRow, int col)
  {
    this.hasBlankValue = false;
    this.labels.clear();
    Vector<Object> vector = computeFilterValues(sheet, headerRow, col);
    this.resultCount = vector.size();
    return vector;
  }

  /**
   * Listener hook; it only reorders the arguments for handleSelection.
   */
  @Override
  public void onViewUpdate(View view, int row, int col, int type, int option, Object value, boolean includeBlank)
  {
    handleSelection(view, value, row, col, type, option, includeBlank);
  }

  /**
   * Runs showFilterDialog for the view's table, or for the active table when the view is not one.
   * The workbook's reset flag is off during the call and is put back afterwards. When
   * SystemConfig.MINI_PAD is set it then fires application action 439.
   */
  public void handleSelection(View view, Object value, int row, int col, int type, int option, boolean includeBlank)
  {
    emo.ss.embed.SheetView table = null;

    if ((view instanceof emo.ss.embed.SheetView)) {
      table = (emo.ss.embed.SheetView) view;
    }
    if (table == null) {
      table = MainApp.getInstance().getActiveTable();
    }
    Workbook book = table.getModel();

    boolean resetFlag = book.getResetFlag();

    book.resetFlag(false);
    book.getSheet();

    showFilterDialog(view, value, row, col, type, option, includeBlank);

    book.resetFlag(resetFlag);

    if (table != null) {
      table.setMouseInt(table.getMouseInt());
    }
    if (SystemConfig.MINI_PAD)
      YozoApplication.getInstance().performActionFromApplication(439, new Object[] { Integer.valueOf(-1), Integer.valueOf(-1), null });
  }

  /**
   * Unhides every row a filter hid and clears the stored lists. Table filters read hides and blues
   * from filterRange and keep them; sheet filters read doors units 2 and 0 and set both to null.
   * Outside a dry run it then recolors and unhides the whole filter span, taken from the table's
   * data range or from unit 1, and refreshes the view. The reset flag is off throughout and
   * restored in finally.
   */
  public void restoreHiddenRows(SheetView sheet)
  {
    Workbook book = sheet.getWorkbook();

    boolean resetFlag = book.getResetFlag();

    book.resetFlag(false);
    try {
      int y;
      int lastRow = 0;

      int[] hides = this.fromFunction ? this.filterRange.getHides() : (int[]) book.getDoorsUnit(sheet.getIndex(), 216, 2);

      if (hides != null) {
        y = hides.length;
        if (y > 0) {
          // Rows are unhidden from the last entry back, and each one is followed by a link paste
          // for that row.
          for (int x = y; x-- > 0; ) {
            sheet.changeRowHidden(hides[x], false, null, 4);

            LinkUtils.pasteLinksInRows(hides[x], hides[x], sheet);
          }
          // lastRow ends as the larger of the two lists' last entries; it bounds the span that is
          // repainted below.
          lastRow = hides[(y - 1)];
        }

        if (!this.fromFunction) {
          book.setDoorsUnit(sheet.getIndex(), 216, 2, null);
        }
      }

      int[] blues = this.fromFunction ? this.filterRange.getBlues() : (int[]) book.getDoorsUnit(sheet.getIndex(), 216, 0);

      if (blues != null) {
        y = blues.length;
        if ((y > 0) &&
          (lastRow < blues[(y - 1)])) {
          lastRow = blues[(y - 1)];
        }

      }

      if (!this.fromFunction) {
        book.setDoorsUnit(sheet.getIndex(), 216, 0, null);
      }

      LinkUtils.pasteLinksInColumns(hides, sheet);

      if (!this.dryRun) {
        int[] bounds;

        if (this.fromFunction) {
          TableFunction tableFunction = (TableFunction) book.getFunction(10);
          int row = this.filterRange.getRow();
          int startCol = this.filterRange.getStartCol();
          CellRange dataRange = tableFunction.findTableAt(sheet, row, startCol, row, startCol).getDataRange();
          bounds = new int[] { dataRange.getStartRow(), dataRange.getEndRow() };
        } else {
          bounds = (int[]) book.getDoorsUnit(sheet.getIndex(), 216, 1);
        }

        // Without stored bounds, the repaint runs from the smaller first entry of the two lists to
        // lastRow, and only when both lists are non-empty.
        if ((bounds == null) || (bounds.length < 2)) {
          if ((hides != null) && (hides.length > 0) && (blues != null) && (blues.length > 0)) {
            for (int z = Math.min(hides[0], blues[0]); z <= lastRow; z++) {
              sheet.setRowBackground(z, ThemeColors.subtleFill);
              if (sheet.isRowHidden(z))
                sheet.changeRowHidden(z, false, null, 4);
            }
          }
        }
        else {
          // With bounds, every rowMatched flag is cleared, and the span runs from the header row
          // to the larger of lastRow and the stored end row. Only the rows below the header are
          // repainted.
          if (this.rowMatched != null) {
            Arrays.fill(this.rowMatched, false);
          }

          if (lastRow < bounds[1]) {
            lastRow = bounds[1];
          }

          for (int x = bounds[0]; x <= lastRow; x++) {
            sheet.setRowBackground(x, ThemeColors.subtleFill);
            if (sheet.isRowHidden(x)) {
              sheet.changeRowHidden(x, false, null, 4);
            }
          }

          sheet.repaint(bounds[0] + 1, 0, lastRow, 16383, 17179869184L);
        }

        CriteriaHelper.resetCache(sheet);
        book.getSsMainControl().refresh(sheet);
      }
    } finally {
      book.resetFlag(resetFlag);
    }
  }

  /**
   * Replays a stored rule through setFilterOperator. A percent rule passes its count as text so
   * that parseIntOrDefault can read it back.
   */
  public void applyFilterData(SheetView sheet, int row, int column, int operator, FilterRule rule)
  {
    String text = rule.isPercent() ? String.valueOf(rule.getCount()) : rule.getValue1();

    setFilterOperator(sheet, column, operator, text, rule.getOperator1(), rule.getValue2(), rule.getOperator2(), rule.getValues());
  }

  public void applyFilter(SheetView sheet, int headerRow, int col, int operatorType, int[][] dates, Object value, boolean includeBlank)
  {
    applyFilterWithOperator(sheet, headerRow, col, operatorType, dates, value, includeBlank, false);
  }

  /**
   * Main entry for applying a choice to one column. It finds the filter (table first, then sheet)
   * and records the choice in the column's operator and rule. It then reapplies that column or,
   * for codes 0 and 7, clears the column and shows rows again once no column keeps a rule.
   * rowMatched is kept between calls, so rows hidden by other columns stay hidden while this
   * column is applied.
   */
  public void applyFilterWithOperator(SheetView sheet, int headerRow, int col, int operatorType, int[][] dates, Object value, boolean includeBlank, boolean extraFlag)
  {
    TableFunction tableFunction = (TableFunction) sheet.getWorkbook().getFunction(10);

    FilterDoor door = null;

    this.filterRange = null;
    this.fromFunction = false;
    boolean noColor = true;
    if (tableFunction != null) {
      door = tableFunction.findTableAt(sheet, headerRow, col, headerRow, col);
      if (door != null) {
        this.filterRange = door.getFilterState();
        this.fromFunction = true;
      }
    }
    if (this.filterRange == null)
    {
      this.filterRange = sheet.getAutoFilter();
    }

    if (this.filterRange == null) {
      return;
    }
    this.filterColumn = col;
    this.filterEndRow = this.filterRange.getEndRow();

    Workbook book = sheet.getWorkbook();

    int sheetIndex = sheet.getIndex();
    if (!this.fromFunction) {
      // Unit 1 keeps the header row and end row that restoreHiddenRows uses as its span for sheet
      // filters.
      book.setDoorsUnit(sheetIndex, 216, 1, new int[] { headerRow, this.filterEndRow });
    }

    if ((!this.fromFunction) && (hasFormulaRefInRange(sheet, this.filterEndRow, this.filterRange.getStartCol(), this.filterRange.getEndCol())))
    {
      this.filterEndRow -= 1;
    }

    // Allocated only on first use and sized from the holder's header row; later calls reuse the
    // same flags.
    if (this.rowMatched == null) {
      this.rowMatched = new boolean[this.filterEndRow - this.filterRange.getRow()];
    }

    ((AutoShapeManager) sheet.getShapeManager()).getLayoutAdjuster().select(null);

    int index = col - this.filterRange.getStartCol();

    // previous lets a failed average rule put the old operator back.
    int previous = this.filterRange.getOperator(index);
    FilterRule rule = getModelData();

    if ((operatorType != 0) && (operatorType != 7))
    {
      if (operatorType != 16) {
        switch (operatorType) {
        case 10: {
          int dateCount = dates == null ? 0 : dates.length;

          // years counts the date entries that name a whole year; together with the texts they are
          // compared against resultCount.
          int years = 0;
          for (int i = 0; i < dateCount; i++) {
            if (dates[i].length == 1) years++;
          }
          if (value != null) {
            String[] texts = (String[]) value;
            int length = texts.length;
            // Example: 5 listed entries, with 4 texts and 1 year checked and blanks present but
            // unchecked: 4 + 1 = 5 equals resultCount, so operator 1 with compare 2 on an empty
            // value is stored instead of a list.
            if ((this.hasBlankValue) && (!includeBlank) && (length + years == this.resultCount)) {
              // every item is selected: fall back to a plain "not equal" rule
              this.filterRange.setOperator(index, 1);
              rule.setValue1("");
              rule.setValue2("");
              rule.setCompare1(2);
              rule.setCompare2(0);
              rule.setAndOrOr(false);
              operatorType = 1;
              break;
            }
            // Blanks count as one more item. One item becomes a single compare-1 condition, empty
            // when it is the blank. Two items become two compare-1 conditions joined with
            // setAndOrOr(true), the second empty when it is the blank. More items leave both
            // values empty. Keys always carry the full text list.
            if (includeBlank) length++;

            if (length == 1) {
              rule.setValue1(includeBlank ? "" : texts[0]);
              rule.setValue2("");
              rule.setCompare1(1);
              rule.setCompare2(0);
              rule.setAndOrOr(false);
            }
            else if (length == 2) {
              String first = texts[0];
              String second = includeBlank ? "" : texts[1];
              rule.setValue1(first);
              rule.setValue2(second);
              rule.setCompare1(1);
              rule.setCompare2(1);
              rule.setAndOrOr(true);
            } else {
              rule.setValue1("");
              rule.setValue2("");
              rule.setCompare1(1);
              rule.setCompare2(0);
              rule.setAndOrOr(false);
            }

            rule.setKeys(texts);
          }
          rule.setDates(dates);
          rule.setBlankIncluded(includeBlank);

          this.filterRange.setOperator(index, operatorType);
          break;
        }
        case 11:
        case 12:
          if (value != null) {
            // The color arrives either as a color object, read through d(), or as a number; code
            // 11 marks the rule as a cell-fill filter. With no value the rule is set to no-color.
            int color = value instanceof g ? ((g) value).d() : ((Number) value).intValue();
            rule.setCellColorFilter(operatorType == 11);
            rule.setColorValue(color);
          }
          rule.setNoColor(value != null ? false : noColor);

          this.filterRange.setOperator(index, operatorType);
          break;
        default:
          this.filterRange.setOperator(index, operatorType);
          break;
        }
      } else {
        this.filterRange.setOperator(index, operatorType);
        // For dynamic dates the value is the Integer type code that applyDateFilter expands into a
        // span.
        rule.setDynamicType(((Integer) value).intValue());
      }

      // hasError is cleared first, so only the average filters of this run can set it.
      this.hasError = false;
      // The door is passed only for table filters, which makes applyColumnFilter store the row
      // lists in the holder instead of the doors units.
      applyColumnFilter(sheet, this.filterRange, index, !this.fromFunction ? null : door, extraFlag);
      if (this.hasError) {
        this.filterRange.setOperator(index, previous);
      } else {
        // After a top, bottom or average rule the cut-off is stored as a plain comparison: 2 and 3
        // get compare 6, 5 and 6 get compare 4, 13 gets 3 and 14 gets 5, with value1 holding
        // threshold. Example: operator 13 with a mean of 12.5 stores compare 3 and the formatted
        // 12.5.
        int ruleType = -1;
        if ((operatorType == 2) || (operatorType == 3)) {
          ruleType = 6;
        } else if ((operatorType == 5) || (operatorType == 6)) {
          ruleType = 4;
        } else if (operatorType == 13) {
          ruleType = 3;
        } else if (operatorType == 14) {
          ruleType = 5;
        }
        if (ruleType != -1) {
          rule.setCompare1(ruleType);
          rule.setValue1(FormulaFormatter.formatDouble(this.threshold));
          rule.setCompare2(0);
          rule.setValue2("");
          rule.setAndOrOr(false);
        }
        this.filterRange.setFilteredData(index, rule);
        if (!this.fromFunction) {
          // Sheet filters are set on the sheet again; table filters only repaint.
          sheet.setAutoStatus(this.filterRange);
        } else {
          sheet.repaintAll(17179869184L);
        }
        book.getParent().refresh();
      }
      return;
    }

    // Clearing: the rule is reset to an empty first condition with compare 1, and the column's
    // operator to 0.
    rule.setCompare1(1);
    rule.setValue1("");
    rule.setCompare2(0);
    rule.setValue2("");
    rule.setAndOrOr(false);

    this.filterRange.setOperator(index, 0);

    int[] operators = this.filterRange.getOperator();
    // If every column is 0 or 7, the whole filter is lifted: a table's rows through
    // clearFilterRange, a sheet's through restoreHiddenRows. The sheet's filter is then handed to
    // the FilterFunction at slot 5, and one is created if missing.
    boolean allCleared = true;
    for (int i = 0; i < operators.length; i++) {
      if ((operators[i] != 0) && (operators[i] != 7)) {
        allCleared = false;
        break;
      }
    }
    if (allCleared) {
      if (this.fromFunction)
        clearFilterRange(sheet, this.filterRange, door);
      else {
        restoreHiddenRows(sheet);
      }
      if (!this.fromFunction) {
        FilterFunction filterFunction = (FilterFunction) sheet.getFunctionAt(5);

        (filterFunction == null ? new FilterFunction(sheet) : filterFunction).setAutoFilter(this.filterRange);
      } else {
        sheet.repaint(headerRow + 1, 0, this.filterEndRow, 16383, 17179869184L);
      }
      book.getParent().refresh();
      return;
    }
    // Otherwise the sheet's stored lists are emptied, and the data rows are hidden or shown from
    // rowMatched as it stands. The hide mode is 260 (67109124 with extraFlag) instead of 1, and
    // the result is committed.
    if (!this.fromFunction) {
      book.setDoorsUnit(sheetIndex, 216, 2, null);

      book.setDoorsUnit(sheetIndex, 216, 0, null);

      sheet.setAutoStatus(this.filterRange);
    }
    else {
      sheet.repaint(headerRow + 1, 0, this.filterEndRow, 16383, 17179869184L);
    }

    IntArrayList hiddenRows = new IntArrayList();
    IntArrayList shownRows = new IntArrayList();
    for (int x = headerRow + 1; x <= this.filterEndRow; x++) {
      int flag;
      if (this.rowMatched[(x - headerRow - 1)]) {
        flag = extraFlag ? 67109124 : 260;
        sheet.setRowHidden(x, true, flag);
        hiddenRows.append(x);
      } else {
        shownRows.append(x);

        flag = extraFlag ? 67109124 : 260;

        sheet.setRowHidden(x, false, flag);
        sheet.setRowColor(x, g.z, 0);
      }
    }

    commitRowChanges(sheet, headerRow, this.filterEndRow, hiddenRows, shownRows);
  }

  /**
   * Stores a sheet filter's result. Shown rows replace doors unit 0, hidden rows are merged into
   * unit 2 by saveHiddenRows, then the criteria cache is reset and the data rows repainted. When
   * the sheet has rows in doors slot 80, links are pasted for the hidden rows, or for the shown
   * rows when none were hidden.
   */
  void commitRowChanges(SheetView sheet, int headerRow, int endRow, IntArrayList hiddenRows, IntArrayList shownRows) {
    if (sheet.getDoors().rowLength(80) > 0) {
      LinkUtils.pasteLinksInColumns(hiddenRows.size() == 0 ? shownRows.toArray() : hiddenRows.toArray(), sheet);
    }

    Workbook book = sheet.getWorkbook();

    int sheetIndex = sheet.getIndex();
    book.setDoorsUnit(sheetIndex, 216, 0, shownRows.toArray());

    saveHiddenRows(book, sheetIndex, hiddenRows, 2);

    CriteriaHelper.resetCache(sheet);
    sheet.repaint(headerRow + 1, 0, endRow, 16383, 17179869184L);
  }

  /**
   * Sets one column of the sheet's auto filter from plain parts and reapplies every column. index
   * is relative to the filter's start column; a negative or too large index, a null sheet or a
   * missing filter does nothing. Operator 0 stores 7 and rebuilds the filter through
   * setFilterRange. Codes 1, 4 and 10 build condition or list rules from the values. Codes 2, 3, 5
   * and 6 read their count from value1 through parseIntOrDefault. Codes 7, 8 and 9 only set the
   * code.
   */
  public void setFilterOperator(SheetView sheet, int index, int operator, String value1, int operator1, String value2, int operator2, String[] values)
  {
    if ((index < 0) || (sheet == null)) {
      return;
    }

    AutoStatusHolder holder = sheet.getAutoFilter();
    if (holder == null) {
      return;
    }
    int startCol = holder.getStartCol();

    if (index >= holder.getEndCol() - startCol + 1) {
      return;
    }
    FilterRule rule;
    switch (operator)
    {
    case 0:
      holder.setOperator(index, 7);

      setFilterRange(sheet, null, holder);

      break;
    case 1:
      holder.setOperator(index, 1);
      rule = new FilterRule(false, 0, false, operator1, value1, false, operator2, value2, null);

      holder.setFilteredData(index, rule);
      break;
    case 2:
      holder.setOperator(index, 2);
      rule = new FilterRule(true, parseIntOrDefault(value1), false, 0, null, false, 0, null, null);

      holder.setFilteredData(index, rule);
      break;
    case 3:
      holder.setOperator(index, 3);
      rule = new FilterRule(true, parseIntOrDefault(value1), true, 0, null, false, 0, null, null);

      holder.setFilteredData(index, rule);
      break;
    case 4:
      holder.setOperator(index, 4);
      rule = new FilterRule(false, 0, false, operator1, value1, true, operator2, value2, null);

      holder.setFilteredData(index, rule);
      break;
    case 5:
      holder.setOperator(index, 5);
      rule = new FilterRule(false, parseIntOrDefault(value1), false, 0, null, false, 0, null, null);

      holder.setFilteredData(index, rule);
      break;
    case 6:
      holder.setOperator(index, 6);
      rule = new FilterRule(false, parseIntOrDefault(value1), true, 0, null, false, 0, null, null);

      holder.setFilteredData(index, rule);
      break;
    case 7:
      holder.setOperator(index, 7);
      break;
    case 8:
    case 9:
      int i;
      if (operator == 8) i = 8; else {
        i = 9;
      }
      holder.setOperator(index, i);
      break;
    case 10:
      holder.setOperator(index, 10);
      rule = new FilterRule(false, 0, false, 0, value1, false, 0, null, values);

      holder.setFilteredData(index, rule);
      break;
    default:
      break;
    }
    this.dryRun = false;
    sheet.setAutoStatus(holder);

    CellRange range = expandRangeToData(sheet, holder, (TableFunction) null);

    // rowMatched is replaced with fresh flags covering the rows from the holder's header row to
    // the larger of its end row and the data's end, so every column is evaluated from scratch.
    this.rowMatched = new boolean[(this.filterEndRow = Math.max(holder.getEndRow(), range.getEndRow())) - holder.getRow()];

    Workbook book = sheet.getWorkbook();

    boolean resetFlag = book.getResetFlag();
    try {
      book.resetFlag(false);
      // Index -1 makes applyColumnFilter run every column's rule and commit the result; the reset
      // flag is off meanwhile and is restored in finally.
      applyFilterToColumn(sheet, holder, -1, null);
    }
    finally {
      book.resetFlag(resetFlag);
    }
  }

  /**
   * Same as applyColumnFilter with the default hide modes.
   */
  public void applyFilterToColumn(SheetView sheet, AutoStatusHolder holder, int index, FilterDoor door)
  {
    applyColumnFilter(sheet, holder, index, door, false);
  }

  /**
   * Runs the column rules and stores the result as row lists, in the holder through the door for
   * table filters or in doors units through commitRowChanges for sheet filters.
   */
  public void applyColumnFilter(SheetView sheet, AutoStatusHolder holder, int index, FilterDoor door, boolean extraFlag)
  {
    int[] operators = holder.getOperator();

    FilterRule[] rules = ((AutoFilterData) holder).getFilteredData();
    int i = operators.length;

    IntArrayList hiddenRows = new IntArrayList();
    IntArrayList shownRows = new IntArrayList();

    int startCol = holder.getStartCol();
    int row = holder.getRow();

    // In a dry run, or with an index outside the columns, every column except index and those with
    // code -1 is applied, from the last column back. The lists are stored only outside a dry run.
    if ((this.dryRun) || (index < 0) || (index >= i)) {
      for (int j = i - 1; j >= 0; j--) {
        if ((operators[j] == -1) || (j == index))
          continue;
        applyOperator(sheet, row, this.filterEndRow, startCol + j, operators[j], rules[j], hiddenRows, shownRows, extraFlag);
      }

      if (!this.dryRun) {
        if (door != null) {
          applyHideChanges(sheet, hiddenRows, shownRows, holder, door);
        }
        else {
          commitRowChanges(sheet, row, this.filterEndRow, hiddenRows, shownRows);
        }
      }
    }
    else {
      // Otherwise only the given column's rule runs, on top of the existing flags. For code 0 the
      // rows are then resynced from rowMatched with changeRowHidden mode 4. Table filters store
      // the lists in the holder and recalculate the span's formulas, and sheet filters commit
      // unless an average rule failed.
      applyOperator(sheet, row, this.filterEndRow, startCol + index, operators[index], rules[index], hiddenRows, shownRows, extraFlag);

      if (operators[index] == 0) {
        for (int j = row + 1; j <= this.filterEndRow; j++) {
          if ((this.rowMatched == null) || (this.rowMatched.length <= 0))
            continue;
          if (this.rowMatched[(j - row - 1)])
            sheet.changeRowHidden(j, true, null, 4);
          else {
            sheet.changeRowHidden(j, false, null, 4);

            sheet.setRowBackground(j, g.j);
          }

        }

      }

      if (door != null) {
        applyHideChanges(sheet, hiddenRows, shownRows, holder, door);

        FormulaRecalc.recalcSheetRange(sheet.getWorkbook(), sheet, row, 0, this.filterEndRow, 16383);
        CriteriaHelper.resetCache(sheet);
      }
      else if (!this.hasError) {
        commitRowChanges(sheet, row, this.filterEndRow, hiddenRows, shownRows);
      }
    }
  }

  /**
   * Lifts a table filter. Every row from the header to the end row is unhidden with its links
   * pasted. The holder's hides and blues are cleared, with backgrounds reset when blues existed,
   * pushed to the door, and links are pasted for all those rows as columns. Outside a dry run
   * rowMatched is cleared and the span is recolored, unhidden and repainted. The reset flag is
   * restored in finally.
   */
  public void clearFilterRange(SheetView sheet, AutoStatusHolder holder, FilterDoor door) {
    Workbook book = sheet.getWorkbook();

    boolean resetFlag = book.getResetFlag();
    book.resetFlag(false);
    try {
      int startRow = holder.getRow();
      int endRow = holder.getEndRow();

      for (int r = startRow; r <= endRow; r++) {
        sheet.hideRow(r, false);

        LinkUtils.pasteLinksInRows(r, r, sheet);
      }

      this.filterEndRow = endRow;

      holder.setHides(null);
      if (holder.getBlues() != null) {
        for (int r = startRow; r <= endRow; r++) {
          sheet.setRowBackground(r, g.j);
        }

      }

      holder.setBlues(null);

      door.updateFilter(holder);

      int count = endRow - startRow + 1;
      int[] rows = new int[count];
      for (int m = 0; m < count; m++) {
        rows[m] = (startRow + m);
      }

      LinkUtils.pasteLinksInColumns(rows, sheet);
      if (!this.dryRun) {
        if (this.rowMatched != null) {
          for (int m = 0; m < this.rowMatched.length; m++) {
            this.rowMatched[m] = false;
          }
        }

        this.filterEndRow = ((this.filterEndRow >= holder.getRow()) ? this.filterEndRow : holder.getEndRow());

        for (int m = holder.getRow(); m <= this.filterEndRow; m++) {
          sheet.setRowBackground(m, ThemeColors.subtleFill);
          if (sheet.isRowHidden(m))
            sheet.hideRow(m, false);
        }
        sheet.repaint(holder.getRow() + 1, 0, holder.getEndRow(), 16383, 17179869184L);

        CriteriaHelper.resetCache(sheet);
      }
    } finally {
      book.resetFlag(resetFlag);
    }
  }

  /**
   * Shows all rows as one undoable step: the FilterAction added by toggleFilterWithUndo and the
   * row changes are grouped in a CompoundEdit and recorded under the given label.
   */
  public void showAllRows(SheetView sheet, AutoStatusHolder holder, boolean inTable)
  {
    CompoundEdit compoundEdit = new CompoundEdit();

    toggleFilterWithUndo(sheet, holder, inTable, false, compoundEdit);

    compoundEdit.end();
    EditUndoHelper.recordEdit(compoundEdit, sheet.getWorkbook(), "全部显示");
  }

  /**
   * Clears every column's rule without removing the filter and without an undo record. For a sheet
   * filter all operators are set to 0 and the filter is set on the sheet again; for a table, or
   * with no holder, any filter condition is dropped. Hidden rows are then restored, and the filter
   * panel, from the table at the selection or the active table, is updated with all codes at 0.
   */
  public void toggleFilter(SheetView sheet, AutoStatusHolder holder, boolean inTable, boolean keepState)
  {
    Workbook book = sheet.getWorkbook();

    TableFunction tableFunction = (TableFunction) book.getFunction(10);

    Vector<CellRange> selection = sheet.getSelectedRanges();

    this.fromFunction = inTable;
    this.filterRange = holder;

    LayoutAdjuster layoutAdjuster = ((AutoShapeManager) sheet.getShapeManager()).getLayoutAdjuster();

    CellGrid panel = null;

    layoutAdjuster.select(null);

    if ((inTable) || (holder == null)) {
      if (sheet.getFilterCondition() != null) {
        sheet.setFilterCondition((ConditionHolder) null);
      }
    }
    else {
      int[] operators = holder.getOperator();
      if (operators != null) {
        int i = operators.length;
        if (i != 0) {
          for (int k = 0; k < i; k++) {
            operators[k] = 0;
          }
        }
      }

      holder.setOperator(operators);
      sheet.setAutoStatus(holder);
    }

    restoreHiddenRows(sheet);

    if (inTable) {
      if ((tableFunction != null) && (selection != null)) {
        CellRange range = selection.elementAt(0);

        FilterDoor door = tableFunction.findTableAt(sheet, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());

        if ((door != null) && (door.getFilterState() != null))
          panel = door.getPanel();
      }
    }
    else
    {
      panel = MainApp.getInstance().getActiveTable().getFilterPanel();
    }

    if (panel != null) {
      int[] operators = this.filterRange.getOperator();
      int j = operators.length;
      while (--j >= 0) {
        operators[j] = 0;
      }

      this.filterRange.setOperator(operators);
      panel.update(this.filterRange);
    }

    if (!keepState) {
      int row = sheet.getActiveRow();
      int col = sheet.getActiveColumn();

      if (inTable) {
        FilterDoor door = tableFunction.findTableAt(sheet, row, col, row, col);
        if (door != null)
        {
          ((AutoFilterData) door.getFilterState()).clone();
        }

      }
      else if (sheet.getAutoFilter() != null)
      {
        ((AutoFilterData) sheet.getAutoFilter()).clone();
      }

    }

    book.getParent().refresh();
  }

  /**
   * Undoable form of toggleFilter; a table at the active cell makes it a table operation whatever
   * inTable says. Before anything changes, a FilterAction holding a clone of the filter state and
   * a copy of the row flags is added to compoundEdit, so undo can bring both back. Then operators
   * are cleared, rows are restored through clearFilterRange or restoreHiddenRows, and the panel is
   * updated.
   */
  public void toggleFilterWithUndo(SheetView sheet, AutoStatusHolder holder, boolean inTable, boolean keepState, CompoundEdit compoundEdit)
  {
    Workbook book = sheet.getWorkbook();

    TableFunction tableFunction = (TableFunction) book.getFunction(10);

    Vector<CellRange> selection = sheet.getSelectedRanges();

    CellGrid panel = null;

    FilterDoor door = null;

    if ((tableFunction != null) && (selection != null) && (selection.size() > 0)) {
      CellRange range = selection.elementAt(0);

      door = tableFunction.findTableAt(sheet, sheet.getActiveRow(), sheet.getActiveColumn(), sheet.getActiveRow(), sheet.getActiveColumn());
    }

    if (door != null) {
      inTable = true;
    }

    this.fromFunction = inTable;
    this.filterRange = holder;

    if ((compoundEdit != null) && (holder != null)) {
      AutoFilter autoFilter = holder.getAutoFilter();

      AutoStatusHolder snapshot;

      if (inTable) {
        snapshot = door == null ? null : (AutoFilterData) ((AutoFilterData) door.getFilterState()).clone();
      }
      else {
        FilterFunction filterFunction = (FilterFunction) sheet.getFunctionAt(5);

        snapshot = filterFunction == null ? null : (AutoFilterData) ((AutoFilterData) filterFunction.getAutoFilter()).clone();
      }

      boolean[] flags = (autoFilter != null) && (autoFilter.getRowFlags() != null) ? (boolean[]) autoFilter.getRowFlags().clone() : new boolean[snapshot.getEndRow() - snapshot.getRow()];

      compoundEdit.addEdit(new FilterAction(autoFilter, snapshot, sheet, door, flags, 2));
    }

    ((AutoShapeManager) sheet.getShapeManager()).getLayoutAdjuster().select(null);

    FilterFunction filterFunction = (FilterFunction) sheet.getFunctionAt(5);

    if (!inTable && holder != null) {
      int[] operators = holder.getOperator();
      if (operators != null) {
        int i = operators.length;
        if (i != 0) {
          for (int k = 0; k < i; k++) {
            operators[k] = 0;
          }
        }
      }

      holder.setOperator(operators);

      // A missing FilterFunction is created so the cleared sheet filter has a target for
      // setAutoFilter.
      if (filterFunction == null) {
        filterFunction = new FilterFunction(sheet);
      }
      filterFunction.setAutoFilter(holder);
    }

    if ((inTable) && (door != null))
      clearFilterRange(sheet, holder, door);
    else {
      restoreHiddenRows(sheet);
    }
    if (inTable) {
      if ((door != null) && (door.getFilterState() != null))
        panel = door.getPanel();
    }
    else {
      emo.ss.embed.SheetView activeTable = MainApp.getInstance().getActiveTable();

      if (activeTable != null)
      {
        panel = activeTable.getFilterPanel();
      }
    }

    if (panel != null) {
      int[] operators = holder.getOperator();
      int j = operators.length;
      while (--j >= 0) {
        operators[j] = 0;
      }

      holder.setOperator(operators);
      panel.update(holder);
    }

    if (!keepState) {
      int row = sheet.getActiveRow();
      int col = sheet.getActiveColumn();

      if (inTable) {
        FilterDoor activeDoor = tableFunction.findTableAt(sheet, row, col, row, col);
        if (activeDoor != null)
        {
          ((AutoFilterData) activeDoor.getFilterState()).clone();
        }
      } else {
        if ((filterFunction != null) && (filterFunction.getAutoFilter() != null))
        {
          ((AutoFilterData) filterFunction.getAutoFilter()).clone();
        }
      }
    }
    book.getParent().refresh();
  }

  /**
   * Rebuilds a filter from scratch. rowMatched gets fresh flags over the larger of the holder's
   * end row and filterEndRow, rows are shown again (sheet or table), and every column's rule is
   * reapplied.
   */
  public void setFilterRange(SheetView sheet, FilterDoor door, AutoStatusHolder holder) {
    this.filterRange = holder;
    this.rowMatched = new boolean[(this.filterEndRow = Math.max(holder.getEndRow(), this.filterEndRow)) - holder.getRow()];

    if (door == null) {
      restoreHiddenRows(sheet);
    }
    else {
      clearFilterRange(sheet, holder, door);
    }

    applyFilterToColumn(sheet, holder, -1, door);
  }

  /**
   * Turns the sheet's auto filter on or off as one undo step. The label depends on whether a
   * filter existed before, and nothing is recorded when the compound edit stays empty.
   */
  public void toggleAutoFilter(SheetView sheet, Vector<CellRange> ranges)
  {
    CompoundEdit compoundEdit = new CompoundEdit();

    FilterFunction filterFunction = (FilterFunction) sheet.getFunctionAt(5);

    AutoStatusHolder holder = null;
    if (filterFunction != null) {
      holder = filterFunction.getAutoFilter();
    }
    toggleAutoFilterWithUndo(sheet, ranges, holder, compoundEdit);

    if (compoundEdit.isEmpty()) {
      return;
    }
    compoundEdit.end();
    EditUndoHelper.recordEdit(compoundEdit, sheet.getWorkbook(), holder != null ? "禁用自动筛选" : "启用自动筛选");
  }

  /**
   * With an existing filter, its own bounds replace the given ranges, so the FilterAction records
   * the area being removed. removeAutoFilter then does the work, turning the filter off or
   * creating one from the selection.
   */
  public void toggleAutoFilterWithUndo(SheetView sheet, Vector<CellRange> ranges, AutoStatusHolder holder, CompoundEdit compoundEdit)
  {
    if (holder != null) {
      ranges = new Vector<>();
      ranges.add(new CellRange(holder.getRow(), holder.getStartCol(), holder.getEndRow(), holder.getEndCol()));
    }

    if (compoundEdit != null) {
      compoundEdit.addEdit(new FilterAction(this, sheet, ranges, 1));
    }

    removeAutoFilter(sheet, null);
  }

  public void setRange(AutoStatusHolder holder)
  {
    this.filterRange = holder;
  }

  /**
   * Stores rule for filterColumn; filterRange and filterColumn must already point at that column.
   */
  @Override
  public void setModelData(FilterRule rule)
  {
    this.filterRange.setFilteredData(this.filterColumn - this.filterRange.getStartCol(), rule);
  }

  /**
   * Fills a filter drop-down panel for the header cell at row, col, serving only CellGrid sources
   * with one selected sheet. The filter is the table's at the cell or else the sheet's, with an
   * AutoFilter attached on first use. Its value list is built, the column's operator picks the
   * panel type and subtype, the current selection is marked in the list, and everything goes to
   * panel.setCellAt as a FilterState.
   */
  @Override
  public void onItemChanged(Object source, int row, int col)
  {
    if (!(source instanceof CellGrid)) {
      return;
    }
    CellGrid panel = (CellGrid) source;
    emo.ss.embed.SheetView table = panel.getTable();
    if (!(table instanceof emo.ss.embed.SheetView)) {
      return;
    }
    Workbook book = table.getModel();
    if (book == null) {
      return;
    }
    int[] selectSheetsIndex = book.getSelectSheetsIndex();
    if (selectSheetsIndex == null || selectSheetsIndex.length != 1) {
      return;
    }
    SheetView sheet = book.getSheet();
    if (sheet == null) {
      return;
    }
    TableFunction tableFunction = (TableFunction) book.getFunction(10);
    FilterDoor door;
    AutoStatusHolder holder;
    if (tableFunction != null && (door = tableFunction.findTableAt(sheet, row, col, row, col)) != null) {
      holder = door.getFilterState();
    } else {
      holder = null;
    }
    if (holder == null) {
      holder = sheet.getAutoFilter();
    }
    if (holder == null) {
      return;
    }
    AutoFilter autoFilter = holder.getAutoFilter();
    if (autoFilter == null) {
      autoFilter = new AutoFilter();
      holder.setAutoFilter(autoFilter);
      autoFilter.filterRange = holder;
    }
    autoFilter.filterColumn = col;
    Vector<Object> vector = autoFilter.computeVisibleValues(sheet, row, col);
    int index = col - holder.getStartCol();
    int operator = holder.getOperator(index);
    int sortType = holder.getSortType(index);
    int level = autoFilter.dateLevel;
    FilterRule rule = ((AutoFilterData) holder).getFilteredData(index);
    IntArrayList selection = new IntArrayList();
    int mode = 0;
    String[] values = null;
    boolean blankSelected = false;
    int[][] dates = null;
    int panelType;
    int subType = -1;
    switch (operator) {
    // Condition rules open panel 6. With one condition and an empty value, compare 1 switches to
    // list panel 10 with only blanks checked, and compare 2 to panel 10 with all but blanks
    // checked; compare codes 3 to 6 keep their subtype depending on dateLevel. With a value, the
    // subtype is the compare code, except for codes 7 to 12 on number or date columns and 3 to 6
    // on text columns.
    case 1:
    case 4:
      panelType = 6;
      if (rule.getOperator2() == 0) {
        int operator1 = rule.getOperator1();
        if ("".equals(rule.getValue1())) {
          if (level == 1 && operator1 >= 3 && operator1 <= 6 || level == 2 && (operator1 == 3 || operator1 == 5)) {
            subType = rule.getOperator1();
          }
          if (rule.getOperator1() == 1) {
            panelType = 10;
            mode = 1;
          } else if (rule.getOperator1() == 2) {
            panelType = 10;
            mode = 2;
          }
        } else if (!((level == 1 || level == 2) && operator1 >= 7 && operator1 <= 12 || level == 0 && operator1 >= 3 && operator1 <= 6)) {
          subType = rule.getOperator1();
        }
      }
      break;
    // Top and bottom rules show subtype 21, and operators 13, 14 and 15 show 22, 23 and 20, the
    // options operatorIdOf handles for these rules.
    case 2:
    case 3:
    case 5:
    case 6:
      panelType = 6;
      subType = 21;
      break;
    case 10:
      dates = rule.getDates();
      values = rule.getValues();
      blankSelected = rule.isBlankIncluded();
      panelType = 10;
      break;
    case 11:
    // Color rules open panel 4, with subtype 0 for fill and 1 for font color; the selection
    // carries -1 (no color) or 0, followed by the color value.
    case 12: {
      subType = operator == 11 ? 0 : 1;
      boolean noColor = rule.isNoColor();
      int colorValue = rule.getColorValue();
      selection.add(noColor ? -1 : 0);
      selection.add(colorValue);
      panelType = 4;
      break;
    }
    case 13:
    case 14:
    case 15:
      panelType = 6;
      if (operator == 13) {
        subType = 22;
      } else if (operator == 14) {
        subType = 23;
      } else {
        subType = 20;
      }
      break;
    case 16:
      panelType = 8;
      subType = rule.getDynamicType();
      break;
    default:
      panelType = 9;
      break;
    }

    // dateItems counts the leading YearGroup entries of the list, which the date marking below
    // walks.
    int size = vector.size();
    int dateItems = 0;
    for (int i = 0; i < size && vector.get(i) instanceof YearGroup; i++) {
      dateItems++;
    }
    // Mode 1 checks only the blanks entry. Mode 2 checks every year and every later entry and
    // leaves blanks unchecked.
    if (mode == 1) {
      blankSelected = true;
    } else if (mode == 2) {
      for (int i = 0; i < dateItems; i++) {
        YearGroup group = (YearGroup) vector.get(i);
        group.year = -group.year;
      }
      for (; dateItems < size; dateItems++) {
        selection.add(dateItems);
      }
    } else {
      int dateCount = dates == null ? 0 : dates.length;
      // a negative year, month or day marks that entry as selected
      if (dateCount > 0) {
        // A whole-year match negates the year and skips its months. Otherwise a year-month match
        // negates the month, and failing that each matching day is negated. Example: dates {{2020,
        // 3}} turn month 3 of 2020 into -3.
        for (int i = 0; i < dateItems; i++) {
          YearGroup group = (YearGroup) vector.get(i);
          boolean yearFound = false;
          for (int j = 0; j < dateCount; j++) {
            int[] date = dates[j];
            if (date.length == 1 && date[0] == group.year) {
              group.year = -group.year;
              yearFound = true;
              break;
            }
          }
          if (!yearFound) {
            ArrayList<MonthEntry> months = group.months;
            int monthCount = months.size();
            for (int m = 0; m < monthCount; m++) {
              MonthEntry entry = months.get(m);
              boolean monthFound = false;
              for (int j = 0; j < dateCount; j++) {
                int[] date = dates[j];
                if (date.length == 2 && date[0] == group.year && date[1] == entry.month) {
                  entry.month = -entry.month;
                  monthFound = true;
                  break;
                }
              }
              if (!monthFound) {
                IntArrayList days = entry.days;
                int dayCount = days.size();
                for (int d = 0; d < dayCount; d++) {
                  int day = days.get(d);
                  for (int j = 0; j < dateCount; j++) {
                    int[] date = dates[j];
                    if (date.length == 3 && date[0] == group.year && date[1] == entry.month && date[2] == day) {
                      days.set(d, -day);
                      break;
                    }
                  }
                }
              }
            }
          }
        }
      }
      // Text entries are checked when their upper-cased text is among the rule's values, found by
      // binary search in the upper-cased sorted copy.
      if (values != null) {
        String[] keys = toUpperSorted(values);
        for (; dateItems < size; dateItems++) {
          if (Arrays.binarySearch(keys, ((String) vector.get(dateItems)).toUpperCase()) >= 0) {
            selection.add(dateItems);
          }
        }
      }
    }
    // The blanks entry always comes last; showFilterDialog relies on this when it drops the last
    // checked item.
    if (autoFilter.hasBlankValue) {
      vector.add(CompareStrings.BLANKS);
      if (blankSelected) {
        selection.add(vector.size() - 1);
      }
    }
    int[] selected;
    // With nothing checked, a list rule of one value falls back to condition panel 6 with its
    // compare code, and one of two values to panel 6 with no subtype.
    if (selection.isEmpty()) {
      if (operator == 10) {
        int length = rule.getValues().length;
        if (length == 1) {
          subType = rule.getOperator1();
          panelType = 6;
        } else if (length == 2) {
          panelType = 6;
          subType = -1;
        }
      }
      selected = null;
    } else {
      selected = selection.toArray();
    }
    // The state gets a shallow clone of the vector, so later changes to the vector itself do not
    // reach the panel's copy.
    Vector items = vector == null ? newEmptyStringVector() : vector;
    FilterState state = new FilterState();
    state.values = (Vector) items.clone();
    state.labels = autoFilter.getLabelArray();
    state.selected = selected;
    state.styleIds = toIndexArray(autoFilter.selectedIds);
    state.colors = toItemArray(autoFilter.selectedItems);
    state.sortInfo = rule.getSortInfo();
    panel.setCellAt(col, sortType, panelType, subType, autoFilter.showAllItems, autoFilter.dateLevel, state);
  }

  @Override
  public void setFlag(boolean cancelled)
  {
    this.cancelled = cancelled;
  }

  /**
   * Installs the given array itself as rowMatched; it must have one entry per data row below the
   * header.
   */
  public void setRowFlags(boolean[] flags) {
    this.rowMatched = flags;
  }

  public boolean isDoorsMode() {
    return this.fromFunction;
  }

  /**
   * index counts from the first row below the header.
   */
  public boolean isRowFlagged(int index) {
    return this.rowMatched[index];
  }

  /**
   * Rule of filterColumn; filterRange must be an AutoFilterData with filterColumn inside its
   * columns.
   */
  @Override
  public FilterRule getModelData()
  {
    AutoStatusHolder holder = this.filterRange;
    return ((AutoFilterData) holder).getFilteredData(this.filterColumn - holder.getStartCol());
  }

  /**
   * Applies a panel choice. Types up to 2 are sort requests handed to SortHandler.applySortState.
   * Larger types are filter choices: operatorIdOf turns them into an operator code, which
   * applyFilter applies on the AutoFilter bound to the filter state. The filter path is always
   * recorded as one undoable edit, with a FilterAction snapshot taken before the change.
   */
  public void showFilterDialog(View view, Object value, int row, int col, int type, int option, boolean includeBlank)
  {
    Object filterValue = value;
    CompoundEdit compoundEdit = new CompoundEdit();
    emo.ss.embed.SheetView viewTable = null;
    if ((view instanceof emo.ss.embed.SheetView)) {
      viewTable = (emo.ss.embed.SheetView) view;
    }
    emo.ss.embed.SheetView table = viewTable == null ? MainApp.getInstance().getActiveTable() : viewTable;
    Workbook book = table.getModel();
    SheetView sheet = book.getSheet();

    // Any cell edit in progress is stopped and committed before sorting.
    if (type <= 2) {
      SheetController sheetController = table.getSsMainControl();
      table.stopEditing();
      if (sheetController.getEditState() != 0) {
        sheetController.commitText("");
      }
      TableFunction tableFunction = (TableFunction) sheet.getWorkbook().getFunction(10);

      this.filterRange = null;
      this.fromFunction = false;

      if (tableFunction != null) {
        FilterDoor door = tableFunction.findTableAt(sheet, row, col, row, col);
        if (door != null) {
          this.filterRange = door.getFilterState();

          this.fromFunction = true;
        }
      }

      if (this.filterRange == null) {
        this.filterRange = sheet.getAutoFilter();
      }
      if (this.filterRange == null) {
        return;
      }
      // Every column's sort type is saved and reset to -1 before sorting, so only this column can
      // get a sort type back.
      int j = this.filterRange.getEndCol() - this.filterRange.getStartCol() + 1;

      int[] sortTypes = new int[j];
      for (int k = 0; k < j; k++) {
        sortTypes[k] = this.filterRange.getSortType(k);
        this.filterRange.setSortType(k, -1);
      }
      FilterRule rule = ((AutoFilterData) this.filterRange).getFilteredData(col - this.filterRange.getStartCol());

      PageBreakAttr sortInfo = rule.getSortInfo();

      PageBreakAttr result = SortHandler.applySortState(table, row, col, this.filterRange, type, option, value, sortInfo, sortTypes);

      if (result == null) return;

      int[][] ranges = result.getSubRanges();
      if ((ranges != null) && (ranges.length != 0)) {
        // Type 2 stores option + 3, and other types store their own value: type 2 with option 1
        // gives 4.
        int sortType = type == 2 ? option + 1 + type : type;

        this.filterRange.setSortType(col - this.filterRange.getStartCol(), sortType);

        // The sort's flags, keys and sub-ranges are kept on the column's rule.
        rule.setFlags((byte) result.packFlags());

        rule.setSortKeys(result.getExtra());

        rule.setCells(result.getSubRanges());
      }
      if (!this.fromFunction) {
        // Sheet filters also get the sheet's doors attached.
        this.filterRange.setDoors(sheet.getDoors());
      }
      return;
    }

    this.fromFunction = false;
    try {
      FilterDoor door;
      AutoFilter autoFilter = null;
      TableFunction tableFunction = (TableFunction) book.getFunction(10);

      if (tableFunction != null) {
        door = tableFunction.findTableAt(sheet, row, col, row, col);
        if (door != null) {
          // The AutoFilter attached to the filter state does the work and is created on first use;
          // this object only tracks whether it is a table filter and holds the rule.
          autoFilter = door.getFilterState().getAutoFilter();

          this.fromFunction = true;
          if (autoFilter == null) {
            autoFilter = new AutoFilter();
            door.getFilterState().setAutoFilter(autoFilter);
          }
        }
      } else {
        door = null;
      }

      if (autoFilter == null) {
        AutoStatusHolder holder = sheet.getAutoFilter();
        if (holder == null) return;
        autoFilter = holder.getAutoFilter();
        if (autoFilter == null) {
          autoFilter = new AutoFilter();
          holder.setAutoFilter(autoFilter);
        }
      }
      autoFilter.filterColumn = col;
      this.filteredData = autoFilter.getModelData();

      AutoStatusHolder snapshot;

      if (this.fromFunction) {
        snapshot = door == null ? null : (AutoFilterData) ((AutoFilterData) door.getFilterState()).clone();
      }
      else {
        FilterFunction filterFunction = (FilterFunction) sheet.getFunctionAt(5);

        snapshot = filterFunction == null ? null : (AutoFilterData) ((AutoFilterData) filterFunction.getAutoFilter()).clone();
      }
      // The snapshot and row flags are taken before the change so the FilterAction can undo it.
      boolean[] flags = autoFilter.getRowFlags() != null ? (boolean[]) autoFilter.getRowFlags().clone() : new boolean[snapshot.getEndRow() - snapshot.getRow()];

      compoundEdit.addEdit(new FilterAction(autoFilter, snapshot, sheet, door, flags, 2));

      // The blank flag is cleared before the operator is chosen, since computeFilterType may set
      // it again; a cancel (-1) puts the old flag back and applies nothing.
      boolean blankIncluded = this.filteredData.isBlankIncluded();
      this.filteredData.setBlankIncluded(false);

      int filterType = autoFilter.operatorIdOf(value, type, option, sheet, row, col);
      if (filterType == -1) this.filteredData.setBlankIncluded(blankIncluded);

      if ((filterType != -1) && (autoFilter != null)) {
        FilterRule rule = this.filteredData;

        boolean withBlank = rule != null ? rule.isBlankIncluded() : false;

        int[][] dates;
        // A list choice arrives as an array of int[] dates and String texts. When the list has a
        // blanks entry, includeBlank tells whether it was checked, and that entry, being last, is
        // dropped from the items. Example: {"a", {2020}, blanks} with includeBlank gives texts
        // {"a"}, dates {{2020}} and blanks on.
        if ((value instanceof Object[])) {
          Object[] objects = (Object[]) value;
          int length = objects.length;
          if (autoFilter.hasBlankValue) {
            if (includeBlank)
              length--;
            withBlank = includeBlank;
          }
          ArrayList<int[]> dateList = new ArrayList<>();
          ArrayList<String> textList = new ArrayList<>();

          for (int i1 = 0; i1 < length; i1++) {
            Object item = objects[i1];
            if ((item instanceof int[]))
              dateList.add((int[]) item);
            else {
              textList.add((String) item);
            }
          }

          int dateCount = dateList.size();
          dates = new int[dateCount][];

          for (int i5 = 0; i5 < dateCount; i5++) {
            dates[i5] = dateList.get(i5);
          }

          filterValue = textList.toArray(new String[textList.size()]);
        } else if (filterType != 11 && filterType != 12) {
          // Dynamic dates pass the option as their type code, color choices keep the value as
          // given, and other codes pass no value.
          if (filterType == 16) {
            filterValue = Integer.valueOf(option);
            dates = null;
          } else {
            dates = null;
            filterValue = null;
          }
        } else {
          dates = null;
        }

        autoFilter.applyFilter(sheet, row, col, filterType, dates, filterValue, withBlank);

        if (this.fromFunction) {
          if (door != null) {
            AutoFilterData data = (AutoFilterData) door.getFilterState();
            data.clone();
          }
        }
        else {
          AutoFilterData data = (AutoFilterData) sheet.getAutoFilter();
          data.clone();
        }
      }
    } finally {
      // Runs even when nothing was applied: the mouse mode is set for a table or sheet filter, and
      // the compound edit is recorded.
      table.setMouseInt(this.fromFunction ? 14 : 10);

      compoundEdit.end();
      EditUndoHelper.recordEdit(compoundEdit, book, "筛选");
    }
  }

  /**
   * Reapplies a table filter's stored lists after the sheet changed. Rows in hides are hidden and
   * rows in blues shown, both with mode 0. Backgrounds are then set from the new hidden state, and
   * formulas are recalculated over the span. Nothing happens without a holder or when the door's
   * filter is not active.
   */
  public void refreshFilterRows(SheetView sheet, AutoStatusHolder holder, FilterDoor door) {
    if ((holder == null) || (!door.isFilterActive())) {
      return;
    }
    int[] hides = holder.getHides();
    int[] blues = holder.getBlues();

    if (hides != null) {
      for (int i = 0; i < hides.length; i++)
        if (!sheet.isRowHidden(hides[i])) {
          sheet.changeRowHidden(hides[i], true, null, 0);
        }
    }
    if (blues != null) {
      for (int i = 0; i < blues.length; i++)
        if (sheet.isRowHidden(blues[i])) {
          sheet.changeRowHidden(blues[i], false, null, 0);
        }
    }
    for (int r = holder.getRow() + 1; r <= holder.getEndRow(); r++) {
      sheet.setRowBackground(r, !sheet.isRowHidden(r) ? g.z : g.j);
    }

    FormulaRecalc.recalcSheetRange(sheet.getWorkbook(), sheet, holder.getRow(), 0, this.filterEndRow, 16383);
  }

  /**
   * Same as toggleFilter with keepState false.
   */
  public void toggleFilterDoors(SheetView sheet, AutoStatusHolder holder, boolean inTable)
  {
    toggleFilter(sheet, holder, inTable, false);
  }

  /**
   * Toggles a filter off or on. If the sheet has an auto filter, rows are restored when any column
   * has a rule (otherwise the doors record is cleared), and the filter is removed. Without one, a
   * leftover filter condition or stored hidden-row list is cleared first, and a selection inside a
   * table removes that table's filter. Otherwise a filter is created from ranges or from the
   * selection, and more than one range shows w10011.
   */
  public void removeAutoFilter(SheetView sheet, Vector<CellRange> ranges)
  {
    Workbook book = sheet.getWorkbook();

    AutoShapeDefaults.clear();

    TableFunction tableFunction = (TableFunction) sheet.getWorkbook().getFunction(10);

    boolean hasFilter = false;
    Vector<CellRange> selection;
    FilterDoor door;
    if ((tableFunction != null) && (selection = sheet.getSelectedRanges()) != null && selection.size() != 0) {
      CellRange range = selection.elementAt(0);

      door = tableFunction.findTableAt(sheet, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
    }
    else {
      door = null;
    }

    AutoStatusHolder holder = sheet.getAutoFilter();
    if (holder != null) {
      ((AutoShapeManager) sheet.getShapeManager()).getLayoutAdjuster().select(null);

      int[] operators = holder.getOperator();
      int k = operators.length;
      while (k-- > 0) {
        if (operators[k] > 0) {
          hasFilter = true;
          break;
        }
      }

      if (hasFilter) {
        restoreHiddenRows(sheet);
      }
      else
      {
        clearDoorsData(book, sheet);
      }

      sheet.setAutoStatus((AutoStatusHolder) null);
    }
    else {
      if ((sheet.getFilterCondition() != null) || (sheet.getSheetUnit(216, 2) != null))
      {
        ((AutoShapeManager) sheet.getShapeManager()).getLayoutAdjuster().select(null);

        restoreHiddenRows(sheet);
        sheet.setFilterCondition((ConditionHolder) null);
      }

      if (door != null) {
        door.removeFilter();
        book.getPasteManager().dispose();
        return;
      }

      if (ranges != null) {
        if (ranges.size() > 1) {
          MessageDialog.showOnUiThread("w10011");

          return;
        }

        if (!applyAutoFilterRange(sheet, ranges.elementAt(0))) {
          return;
        }
      } else {
        Vector<CellRange> selected = sheet.getSelectedRanges();

        // A selection that CriteriaHelper.isSameRange accepts is widened to its data region by
        // tryApplyFilterOnRanges; any other single range is used as given.
        if (CriteriaHelper.isSameRange(sheet, selected)) {
          if (!tryApplyFilterOnRanges(sheet, selected))
            return;
        }
        else {
          if ((selected == null) || (selected.size() > 1)) {
            MessageDialog.showOnUiThread("w10011");

            return;
          }
          if (!applyAutoFilterRange(sheet, selected.elementAt(0))) {
            return;
          }
        }
      }
    }
    book.getPasteManager().dispose();
    book.getParent().refresh();
  }

  public boolean hasDoorsFilter(emo.book.model.BaseTableView sheet) { // choice: widened to the table view CellTextUtil's filter-status test holds; getSheetUnit is on BaseTableView
    // Unit 2 is the hidden-row list that commitRowChanges merges into and restoreHiddenRows
    // empties.
    return sheet.getSheetUnit(216, 2) != null;
  }

  /**
   * Operator code of filterColumn in filterRange.
   */
  public int getCurrentOperator()
  {
    return this.filterRange.getOperator()[(this.filterColumn - this.filterRange.getStartCol())];
  }

  /**
   * Only refreshes the filter panel from holder: a table's panel when door has a filter state, or
   * the active table's filter panel when door is null. Rows are left as they are.
   */
  public void restoreFilterState(SheetView sheet, AutoStatusHolder holder, FilterDoor door)
  {
    sheet.getWorkbook();

    this.filterRange = holder;

    LayoutAdjuster layoutAdjuster = ((AutoShapeManager) sheet.getShapeManager()).getLayoutAdjuster();

    CellGrid panel = null;
    layoutAdjuster.select(null);
    if ((door != null) && (door.getFilterState() != null)) {
      panel = door.getPanel();
    }
    if (door == null) {
      panel = MainApp.getInstance().getActiveTable().getFilterPanel();
    }

    if (panel != null)
      panel.update(holder);
  }

  public int getCurrentColumn()
  {
    return this.filterColumn;
  }

  public AutoStatusHolder getFilterRange()
  {
    return this.filterRange;
  }

  public boolean[] getRowFlags()
  {
    return this.rowMatched;
  }

  /**
   * Everything onItemChanged passes to the panel: a shallow copy of the list and the checked
   * indexes into it. It also carries the fill style indexes and font colors (null when only a
   * no-color marker), the display labels and the column's sort info.
   */
  public class FilterState
  {
    public Vector values;
    public int[] selected;
    public int[] styleIds;
    public g[] colors;
    public PageBreakAttr sortInfo;
    public String[] labels;
  }
}
