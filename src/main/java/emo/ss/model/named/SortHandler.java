/*
 * Sorts a block of sheet cells by rows or by columns: the region around one cell, a selected
 * block, or an auto filter's range. Entry points reach a shared handler through ModelServices:
 * sortSheet calls doSort, and applySortState calls sortWithHeaders. Those pick and check the
 * range, then applySort calls executeSort. executeSort builds one comparator per key, and
 * prepareSortData collects one key value per block. SortHelper.prepareSortOrder receives
 * sortedIndex together with this handler, and moveCellsWithEdit writes the cells in their new
 * order. Every step reads and writes instance fields, so the steps must run in that order and one
 * sort must finish before the next begins; MoveEdit and SortEdit carry the undo.
 */
package emo.ss.model.named;

import emo.editor.control.EditableObject;
import emo.book.model.AutoStatusHolder;
import emo.book.model.CellAttribute;
import emo.book.model.CellStyle;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellCache;
import emo.commonkit.CellTextUtil;
import emo.commonkit.CharCodes;
import emo.commonkit.EditUndoHelper;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.Document2;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.PasteResult;
import emo.main.MainApp;
import emo.ss.beans.selection.CellSelector;
import emo.ss.lookup.CellLookup;
import emo.ss.cellref.ReferenceHelper;
import emo.ss.filter2.FilterDoor;
import emo.ss.filter2.TableFunction;
import emo.ss.formula.FormulaUtil;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.formula2.TokenSpan;
import emo.ss.model.RangeCommand;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.format.ConditionalFormatter;
import emo.ss.model.format.StylePresets;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.pivot2.BorderSpec;
import emo.ss.autoshape.AutoShapeManager;
import emo.sheet.StyleAttrCache;
import emo.ss1.attr.CriteriaHelper;
import emo.ss1.attr.RowHeightCalc;
import emo.ss1.attr.SheetRangeHelper;
import emo.ss1.attr.SheetUtil;
import emo.ss1.attr.ModelServices;
import emo.ss1.cell.ActionFactory.CellDataUndo;
import emo.ss1.cell.ActionFactory.MatrixUndo;
import emo.style.DoorRecord;
import emo.style.TextStyle;
import emo.system.MessageDialog;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Sorts sheet ranges: reads and stores the sort state, checks protected and merged ranges,
 * collects the sort keys (values, cell styles, icons, data bars), moves the cells and records undo edits.
 */
public class SortHandler {

  /**
   * Row and column size of each merged block in the range, set by checkSortConflict and 1 when no
   * merged area overlaps. Keys are read, and hidden flags checked, only at the first line of each
   * step.
   */
  private int stepRow;
  private int stepCol;
  /**
   * Table found at the sort cell by sortSelection. When it is set, its body range replaces the
   * range passed to updateSelection and to the sort.
   */
  private FilterDoor functionResult;
  /**
   * Per-key triples passed to executeSort as the state's extra data. Slot i*3 is a Boolean that
   * enables a default, i*3+1 is the default Boolean handed to the key's comparator, and i*3+2 is a
   * label.
   */
  private Object[] headerValues;
  /**
   * Order of the one-key spec that buildSortState builds in batch mode; sortSheet sets it.
   */
  private boolean ascending;
  /**
   * True while sortSheet runs, and while sortWithHeaders runs with newly built keys. It makes the
   * range sort at once by the active column, instead of only preparing the selection.
   */
  private boolean batchMode;
  /**
   * Set during sortWithHeaders. The state is then marked manual and starts below the header row,
   * and applySortWithFlag returns before saving anything.
   */
  private boolean insertMode;
  /**
   * Filter sort-type edit, added first to the compound edit so that undoing the sort also swaps
   * the filter's sort types back; cleared after each filter sort.
   */
  private SortEdit sortEdit;
  /**
   * Current sort state: loaded by loadSortState, built by buildSortState, or reset to null when a
   * stored key no longer fits the range.
   */
  private PageBreakAttr sortState;
  /**
   * When true, applySortWithFlag stores the state in the workbook after a successful sort that is
   * not in insert mode.
   */
  private boolean pendingSave;
  /**
   * Read by fillSortHeaders to choose header labels over column labels. Set from the stored
   * state's manual mark, or from moveUp in updateSelection.
   */
  private boolean hasHeaderRow;
  /**
   * Key spec, one int array per key. Slot 0 is the column (or row) offset inside the range, and
   * slot 1 is the key type: 0 value, 1 cell style, 2 icon, 3 data bar. The rest is either an order
   * flag in the last slot (0 ascending) or, for styled keys, a flag at 2 and the chosen style id
   * at 3.
   */
  private int[][] sortKeyOrder;
  /**
   * Three flags. Slot 0 becomes the case flag, bit 0 of slot 1 means columns are sorted instead of
   * rows, and slot 2 goes to CharCodes.setSortOption through the state.
   */
  private int[] sortFlags;
  /**
   * Header texts, one per column of the range, built by buildRowLabels.
   */
  private String[] rowLabels;
  /**
   * Generic labels, one per column of the range, built by buildColumnLabels.
   */
  private String[] columnLabels;
  /**
   * Copy of the selection taken before the range is changed; it is used to put the selection back
   * afterwards.
   */
  private CellRange[] selectionRanges;
  /**
   * Range being sorted. Several steps narrow or shift it in place before the sort state is built
   * from it.
   */
  private CellRange selection;
  /**
   * True when the range is only as tall as the tallest merged area in its first row, so no header
   * rows can be taken off it.
   */
  private boolean singleRow;
  /**
   * True when the first row looks like a header, meaning sortDirection returned a negative value.
   * Those maxRowCount rows are then taken off the top of the selection.
   */
  private boolean moveUp;
  private CellAttribute[][] cellGrid;
  /**
   * Key values indexed [key][block]: raw cell values for value keys and Booleans for styled keys.
   * The block index lines up with sourceRows.
   */
  private Object[][] cellValues;
  /**
   * Absolute row (or column) of each sorted block's first line, in sheet order; hidden blocks are
   * left out.
   */
  private int[] sourceRows;
  /**
   * Permutation over sourceRows. It starts as 0..n-1 and is ordered through SortHelper; entry i
   * names the block whose content ends up at sourceRows[i].
   */
  private int[] sortedIndex;
  /**
   * Hidden flag per line offset inside the range, set only at the first line of each block.
   */
  private boolean[] skipFlags;
  private int keyCount;
  /**
   * Per key: the offset, the key type, and for styled keys the chosen style id read as an unsigned
   * 32-bit value, or -1 when none was chosen.
   */
  private int[] keyColumns;
  private int[] keyTypes;
  private long[] keyDefaults;
  /**
   * Comparators per key used by compareRows. reverseComparators holds clones made by
   * copyComparators and is chosen when compareRows gets false.
   */
  private CharCodes[] comparators;
  private CharCodes[] reverseComparators;
  /**
   * Reused as the comparator of key 0 in every sort, and given the case flag.
   */
  private CharCodes defaultComparator = new CharCodes();
  private int sizeCode = -1;
  /**
   * Rows of the tallest merged area that crosses the range's first row, taken as the header's
   * height. resolveRange keeps it at least 1, and updateSelection sets it to 0 when the header
   * lies above the range or the range is a table body.
   */
  private int maxRowCount = 1;

  /**
   * Returns attr unchanged when it equals srcAttr; otherwise it returns attr with its font group
   * taken from srcAttr. The move code passes the destination's attribute as srcAttr, so a moved
   * cell keeps its own attribute except for the font.
   */
  private static int mapAttrIndex(TableCursor libSet, int srcAttr, int attr) {
    if (attr == srcAttr) return attr;
    StyleAttrCache libSet1 = (StyleAttrCache)libSet;
    int s = libSet1.lookupFontAttr(srcAttr);
    return libSet1.setFontIndex(attr, s); // choice: the font group of attr set to the source font (buildAttr type 8)
  }

  /**
   * Checks a merged area against the first row of the requested range.
   * @param range Merged area
   * @param mergedRange Requested sort range
   * @return Null, no conflict; non-null, the requested range moved to start at the merged area's first row
   */
  private CellRange clipOverlapRange(CellRange range, CellRange mergedRange) {
    int startRow = mergedRange.getStartRow();
    int startCol = mergedRange.getStartColumn();
    int endCol = mergedRange.getEndColumn();

    // Only the requested range's first row is tested. Example: requested rows 5-20 and a merged
    // area over rows 4-6 crossing row 5. maxRowCount becomes 3, and the requested range is changed
    // to start at row 4 and returned.
    if (range.overlap(startRow, startCol, startRow, endCol)) {
      int rowCount = range.getRowCount();
      if (rowCount > this.maxRowCount)
        this.maxRowCount = rowCount;
      if (range.getStartRow() != startRow) {
        mergedRange.setStartRow(range.getStartRow());
        return mergedRange;
      }
    }
    return null;
  }

  /**
   * Adjusts the range to the merged areas it starts in and clamps it to the sheet limits.
   */
  private CellRange resolveRange(SheetView sheet, CellRange range) {
    // Each call starts from a one-row header, which clipOverlapRange can raise.
    this.maxRowCount = 1;
    Vector<CellRange> mergeZones = sheet.getMergeAreas();

    if (mergeZones != null) {
      int size = mergeZones.size();
      for (int i = 0; i < size; i++) {
        CellRange curMatch = (CellRange)mergeZones.get(i);
        if (curMatch != null) {
          CellRange result = clipOverlapRange(curMatch, range);
          // The first merged area that moves the start returns at once, so any merged areas after
          // it are not examined.
          if (result != null) return result;
        }
      }
    }

    // The last row index is 1048575 and the last column index is 16383 (1,048,576 rows and 16,384
    // columns). Each bound is clamped on its own.
    if (range.getStartRow() > 1048575) range.setStartRow(1048575);
    if (range.getEndRow() > 1048575) range.setEndRow(1048575);
    if (range.getStartColumn() > 16383) range.setStartColumn(16383);
    if (range.getEndColumn() > 16383) range.setEndColumn(16383);

    return range;
  }

  private static ValueWrapper shiftCellValue(SheetView sheet, ValueWrapper value, int newRow, int newCol, int oldRow, int oldCol) {
    // The shifts are new minus old: a formula moved from row 10 to row 7 in the same column is
    // shifted by -3 rows and 0 columns.
    return FormulaUtil.shiftFormulaTokens(value, newRow - oldRow, newCol - oldCol, sheet, oldRow, oldCol, true, false);
  }

  /**
   * Builds the sort state for the range and stores it in sortState. col1 is the active column and
   * flag is insertMode. With more than two rows the header guess is refreshed, except that insert
   * mode forces direction 0. In batch mode outside insert mode the key spec is replaced by one
   * value key on the active column. Example: range starting at column 2, active column 5,
   * descending: key {3, 0, 1}.
   */
  private PageBreakAttr buildSortState(SheetView sheet, CellRange range, int col1, boolean flag) {
    int row1 = range.getStartRow();
    int col2 = range.getStartColumn();
    int row2 = range.getEndRow();
    int column2 = range.getEndColumn();
    int i = range.getRowCount();
    int j = range.getColumnCount();

    Boolean boolean2 = Boolean.TRUE;

    if (i > 2) {
      int direction = flag ? 0 : sortDirection(sheet, row1, col2, row1 + i - 1, col2 + j - 1);
      this.singleRow = range.getRowCount() == this.maxRowCount;
      this.moveUp = (direction < 0);
    } else {
      this.moveUp = false;
    }

    this.sortState = new PageBreakAttr(range.getStartRow(), range.getStartColumn(), range.getRowCount(), range.getColumnCount());
    if (this.batchMode && !flag) {
      this.sortKeyOrder = (int[][])Array.newInstance(int.class, new int[] { 1, 3 });
      this.sortKeyOrder[0][0] = col1 - col2;
      this.sortKeyOrder[0][2] = this.ascending ? 0 : 1;
      // Enables a default of TRUE for that single key and gives it an empty label.
      this.headerValues = new Object[] { boolean2, boolean2, "" };
    }

    this.sortState.setSubRanges(this.sortKeyOrder);
    // isFixed later becomes executeSort's case flag, and isPrinted the argument of
    // CharCodes.setSortOption.
    this.sortState.setFixed((this.sortFlags[0] != 0));
    this.sortState.setPrinted((this.sortFlags[2] != 0));
    this.sortState.setExtra(this.headerValues);

    return this.sortState;
  }

  /**
   * Sorts the range of an auto filter by one of its columns and returns the applied sort state.
   */
  public static PageBreakAttr applySortState(emo.ss.embed.SheetView ssView, int startRow, int columnIndex, AutoStatusHolder autoFilter, int sortDirection, int sortType, Object sortValue, PageBreakAttr stateAttr, int[] sortTypes) {
    // Runs on the handler returned by ModelServices.getStyleStore, so it uses and resets that
    // shared instance's fields.
    return ModelServices.getStyleStore().sortWithHeaders(ssView, startRow, columnIndex, autoFilter, sortDirection, sortType, sortValue, stateAttr, sortTypes);
  }

  /**
   * Adjusts a moved cell value: formulas are shifted (and recorded for undo),
   * object records are queued with their new and old positions.
   */
  private static Object remapCell(SheetView sheet, Object value, int oldRow, int oldCol, int newRow, int newCol, Vector<int[]> posList, ArrayList<CellRecord> undoList) {
    // Each formula is recorded with its old position and unshifted value before shifting, so that
    // undo can write the original back once the cells are home again.
    if (value instanceof ValueWrapper) {
      if (undoList != null) {
        CellRecord record = new CellRecord(oldRow, oldCol, value);
        undoList.add(record);
      }
      value = shiftCellValue(sheet, (ValueWrapper)value, newRow, newCol, oldRow, oldCol);
    } else if (value instanceof DoorRecord) {
      // Positions are packed as row << 12 | column; row 3, column 5 gives 12293. The queued
      // entries are later passed to RangeCommand.remapRecords.
      int[] arrayOfInt = { ((DoorRecord)value).getIndex(), newRow << 12 | newCol, oldRow << 12 | oldCol };
      posList.add(arrayOfInt);
    }
    return value;
  }

  private String columnName(int paramInt) {
    return ReferenceHelper.columnToLetters(paramInt);
  }

  /**
   * Header text for one column: the cell's text. For an empty cell it is a fallback in parentheses
   * with the 1-based column number in R1C1 mode, or the column letters otherwise. Example: empty
   * column index 2 in R1C1 mode gives (列3).
   */
  private String cellText(SheetView paramSheetView, int paramInt1, int paramInt2, boolean paramBoolean) {
    if (paramSheetView.getCellValue(paramInt1, paramInt2) == null) {
      String str = paramBoolean ? Integer.toString(paramInt2 + 1) : columnName(paramInt2);
      return "(列" + str + ')';
    }
    return CellTextUtil.getCellText(paramSheetView, paramInt1, paramInt2);
  }

  /**
   * One label per column from paramInt1 to paramInt2 inclusive. In R1C1 mode the number is
   * 1-based, so columns 2 and 3 give 列 3 and 列 4.
   */
  private void buildColumnLabels(int paramInt1, int paramInt2) {
    this.columnLabels = new String[paramInt2 - paramInt1 + 1];
    int i = 0;
    String str = "列" + " ";
    if (EditUndoHelper.isRCMode()) {
      while (paramInt1 <= paramInt2) {
        this.columnLabels[i++] = str + Integer.toString(++paramInt1);
      }
    } else {
      while (paramInt1 <= paramInt2) {
        this.columnLabels[i++] = str + columnName(paramInt1++);
      }
    }
  }

  /**
   * Reads the sheet's stored sort record through the workbook's doors unit for the sheet id. Its
   * first int is the handle passed to PageBreakAttr.of. Without a record, the handler starts with
   * no state, three zero flags and a single key {0, 0, 0}.
   */
  private void loadSortState(SheetView paramSheetView) {
    Object doorsUnit = paramSheetView.getWorkbook().getDoorsUnit(paramSheetView.getSheetId(), 210, 8);
    if (doorsUnit instanceof int[]) {
      int i = ((int[])doorsUnit)[0];
      this.sortState = PageBreakAttr.of(paramSheetView.getHost(), i);
      this.hasHeaderRow = this.sortState.isManual();
      this.sortFlags = this.sortState.flagsAsInts();
      this.sortKeyOrder = this.sortState.getSubRanges();
    } else {
      this.sortState = null;
      this.sortFlags = new int[3];
      this.sortKeyOrder = (int[][])Array.newInstance(int.class, new int[] { 1, 3 });
    }
  }

  /**
   * Finds the comment shape linked to the cell now at (paramInt1, paramInt2), passes it the row
   * and column, and lays it out at that cell.
   */
  private static void refreshCell(SheetView paramSheetView, int paramInt1, int paramInt2) {
    EditableObject localEditableObject = emo.ss.model.SheetRangeHelper2.findCommentShape(paramSheetView.getWorkbook(), paramSheetView, emo.ss.model.SheetRangeHelper2.getExtAttrAt(paramSheetView, paramInt1, paramInt2)); // the comment the moved cell links by id (32716), so it follows the cell to its sorted place
    if (localEditableObject != null) {
      localEditableObject.setAdjust(paramInt1);
      localEditableObject.setOldPoint(paramInt2);
      ((AutoShapeManager)paramSheetView.getAutoShapeManager()).layoutAtCell(paramSheetView, paramInt1, paramInt2, localEditableObject);
    }
  }

  /**
   * Uses the stored sort record's handle to clear an entry for the active sheet; does nothing when
   * the sheet has no record. It is called after batch and filter sorts.
   */
  private static void clearSortFlag(Workbook paramWorkbook) {
    int i = paramWorkbook.getActiveSheetID();
    int[] arrayOfInt = (int[])paramWorkbook.getDoorsUnit(i, 210, 8);
    if (arrayOfInt == null) {
      return;
    }
    paramWorkbook.setDoorsUnit(i, arrayOfInt[0], 6, null);
  }

  /**
   * Sorts from the current selection. The paste manager is disposed and maxRowCount reset before
   * routing. A one-cell selection, or one that is exactly one merged area, sorts the region around
   * that cell; anything else goes to sortSelectedBlock.
   */
  private void doSort(emo.ss.embed.SheetView paramGridView)
  {
    SheetView localSheetView = paramGridView.getModel().getSheet();
    AutoShapeDefaults.reset();
    if (localSheetView == null) {
      return;
    }
    Vector<CellRange> localVector = localSheetView.getSelectedRanges();
    if (localVector == null) {
      return;
    }
    loadSortState(localSheetView);
    paramGridView.getModel().getPasteManager().dispose();

    this.maxRowCount = 1;

    if (isSortRangeSelected(localSheetView, localVector)) {
      sortSelectedRanges(paramGridView, localSheetView, localVector);
    } else
      sortSelectedBlock(paramGridView, localSheetView, localVector);
  }

  // Sorts the region around the given cell: the table's data range when the cell is inside a table,
  // otherwise the surrounding region.
  private void sortSelection(emo.ss.embed.SheetView paramGridView, SheetView paramSheetView, int paramInt1, int paramInt2)
  {
    // A table covering the cell supplies its data range and sets bool1 to false. Otherwise the
    // cell's region is used with bool1 true. updateSelection uses bool1 to look one row down
    // (true) or one row up (false) for a header.
    TableFunction localTableFunction = (TableFunction)paramSheetView.getWorkbook().getFunction(10);
    this.functionResult = (localTableFunction == null ? null : localTableFunction.findTableAt(paramSheetView, paramInt1, paramInt2, paramInt1, paramInt2));
    CellRange localCellRange1;
    boolean bool1;
    if (this.functionResult != null) {
      localCellRange1 = this.functionResult.getDataRange();
      bool1 = false;
    } else {
      localCellRange1 = SheetUtil.getMergedRange(paramSheetView, paramInt1, paramInt2);
      // A lone empty cell has nothing around it to sort, so a message is shown and nothing
      // changes.
      if ((localCellRange1.getRowCount() == 1) && (localCellRange1.getColumnCount() == 1)) {
        Object localObject = paramSheetView.getCellValue(localCellRange1.getStartRow(), localCellRange1.getStartColumn());
        if ((localObject == null) || ("".equals(localObject))) {
          MessageDialog.showOnUiThread("w10377");
          return;
        }
      }
      bool1 = true;
    }

    // When the auto filter covers the column, its header row lies above the cell, and its range
    // reaches the cell, the region is extended up to that header row. Example: filter row 2, cell
    // at row 6, region found from row 4: the start becomes 2.
    AutoStatusHolder localObject = ((emo.ss1.SheetView)paramSheetView).getSheetStyles();
    if ((localObject != null) &&
        (localObject.getStartCol() <= paramInt2) && (localObject.getEndCol() >= paramInt2)) {
      int j = localObject.getRow();
      if ((j < paramInt1) && (localObject.getEndRow() >= paramInt1) &&
          (localCellRange1.getStartRow() > j)) localCellRange1.setStartRow(j);
    }

    // Insert mode starts the region on the row after the cell.
    if (this.insertMode) {
      localCellRange1.setStartRow(paramInt1 + 1);
    }
    // The region is trimmed around the cell, then fitted to merged areas and clamped by
    // resolveRange, which also sets maxRowCount.
    localCellRange1 = CriteriaHelper.trimRange(paramSheetView, localCellRange1, paramInt1, paramInt2);
    this.selection = localCellRange1;
    localCellRange1 = resolveRange(paramSheetView, this.selection);
    this.selection = localCellRange1;
    // Outside batch mode the range is prepared and shown. The header rows found by updateSelection
    // are taken off the top unless the range is no taller than them, and then protection checks
    // run.
    if (!this.batchMode) {
      this.selectionRanges = cloneRanges(paramGridView.getSelectBorder().getRanges());
      if (updateSelection(paramSheetView, this.selection, bool1)) {
        this.singleRow = (this.selection.getRowCount() == this.maxRowCount);
        // Example: maxRowCount 2 with a header found on rows 3-4; the selection then starts at row
        // 5.
        if (!this.singleRow && this.moveUp) {
          this.selection.setStartRow(this.selection.getStartRow() + this.maxRowCount);
        } else if (this.singleRow) {
          this.moveUp = false;
        }

        paramGridView.getSelectBorder().selectRangeAtCell(this.selection, paramInt1, paramInt2);
        if (isBlockedRange(paramSheetView, this.selection.getStartRow(), this.selection.getStartColumn(),
            this.selection.getRowCount(), this.selection.getColumnCount())) {
          return;
        }
        this.pendingSave = false;
      }

    } else {

      // Batch mode sorts directly. A table at the cell gives its body range; otherwise a table
      // found further down the region ends the region on the row before the table starts.
      if (this.functionResult != null) {
        this.selection = this.functionResult.getBodyRange();
      } else if (localTableFunction != null) {
        FilterDoor localFilterDoor2 = localTableFunction.findTableOverlapping(paramSheetView, localCellRange1
            .getStartRow(), this.selection
                .getStartColumn(), this.selection.getEndRow(), this.selection.getEndColumn());
        if (localFilterDoor2 != null) {
          int tableStartRow = localFilterDoor2.getRange().getStartRow();
          if ((tableStartRow >= this.selection.getStartRow()) &&
              (tableStartRow <= this.selection.getEndRow())) {
            this.selection.setEndRow(tableStartRow - 1);
          }
        }
      }
      // The key is the active column, so that column must lie inside the range.
      if (isColumnOutside(paramInt2, this.selection)) {
        MessageDialog.showOnUiThread("w10297");
        return;
      }

      PageBreakAttr localPageBreakAttr = buildSortState(paramSheetView, this.selection, paramInt2, this.insertMode);
      paramGridView.getSelectBorder().setSelectedRange(this.selection, true);
      // In insert mode the state is marked manual and starts on the row after the cell.
      // loadSortState later reads the manual mark back as hasHeaderRow.
      if (this.insertMode) {
        localPageBreakAttr.setManual(true);
        localPageBreakAttr.startRow = (paramInt1 + 1);
      }
      applySort(paramSheetView, localPageBreakAttr);
    }
  }

  /**
   * Sorts around the top-left cell of the first selected range while the main control's sorting
   * flag is set, then selects that range again and clears the flag.
   */
  private void sortSelectedRanges(emo.ss.embed.SheetView paramGridView, SheetView paramSheetView, Vector<CellRange> paramVector)
  {
    CellRange localCellRange = (CellRange)paramVector.get(0);
    int i = localCellRange.getStartRow();
    int j = localCellRange.getStartColumn();
    MainApp.getInstance().getMainControl().getSsMainControl().setSorting(true);
    sortSelection(paramGridView, paramSheetView, i, j);
    paramGridView.getSelectBorder().setSelectedRange(localCellRange, true);
    MainApp.getInstance().getMainControl().getSsMainControl().setSorting(false);
  }

  /**
   * Sorts the current region in one step, by the active column. ascending and batchMode must be
   * set before doSort, because buildSortState reads both. They are reset afterwards because the
   * handler is shared.
   */
  public static void sortSheet(emo.ss.embed.SheetView grid, boolean up)
  {
    SortHandler sh = ModelServices.getStyleStore();
    sh.ascending = up;
    sh.batchMode = true;
    sh.doSort(grid);
    sh.batchMode = false;
    clearSortFlag(grid.getModel());
  }

  /**
   * Both ranges use inclusive bounds, so touching edges count. Example: rows 1-3 and rows 3-5 over
   * the same columns overlap.
   */
  private boolean rangesOverlap(int startRow, int startCol, int endRow, int endCol, int otherStartRow, int otherStartCol, int otherEndRow, int otherEndCol) {
    return endRow >= otherStartRow &&
      startRow <= otherEndRow &&
      endCol >= otherStartCol &&
      startCol <= otherEndCol;
  }

  private boolean isColumnOutside(int col, CellRange range) {
    return (col < range.getStartColumn()) || (col > range.getEndColumn());
  }

  /**
   * Checks, in order: protected ranges (hasLockedCell shows its own message), the locked-range
   * test, and the workbook's BorderSpec conflict check. The first one that fails stops the sort.
   */
  private boolean isBlockedRange(SheetView view, int startRow, int startCol, int rowCount, int colCount) {
    if (hasLockedCell(view, startRow, startCol, rowCount, colCount)) {
      return true;
    }
    int endRow = startRow + rowCount - 1;
    int endCol = startCol + colCount - 1;
    // choice: canModifyRange read as isRangeLocked (same arguments; true blocks the sort)
    if (SheetRangeHelper.isRangeLocked(view, startRow, startCol, endRow, endCol, 0, true, true)) {
      return true;
    }
    BorderSpec borderSpec = (BorderSpec)view.getWorkbook().getFunction(14);
    if ((borderSpec != null) && (borderSpec.hasConflict(view, startRow, startCol, endRow, endCol))) {
      MessageDialog.showOnUiThread("w10941");
      return true;
    }
    return false;
  }

  /**
   * True when a one-row range has data directly above or below it. It is also true when, for a
   * one-column range, the run of filled cells around the active row has data to its left or right.
   * Every other shape gives false, after which updateSelection passes the range through
   * resolveRange.
   */
  private boolean hasAdjacentData(SheetView view, int startRow, int startCol, int endRow, int endCol, int activeRow, int activeCol) {
    if ((startRow == endRow) && (hasNeighbor(view, startRow, startCol, endRow, endCol)))
      return true;
    if (startCol == endCol) {
      // The run grows upward while cells have values and downward while cells exist, then it is
      // clamped to the sheet.
      int topRow = activeRow - 1;
      while ((topRow >= 0) && (view.getCellValue(topRow, startCol) != null))
        topRow--;
      if (topRow < 0)
        topRow = 0;
      int bottomRow = activeRow + 1;
      while (view.getCellAt(bottomRow, startCol) != null)
        bottomRow++;
      if (bottomRow > 1048575) bottomRow = 1048575;
      return hasBorderNeighbor(view, topRow, startCol, bottomRow, endCol);
    }
    return false;
  }

  // Collects the key values of the rows (or columns) to sort.
  // Returns false when the range may not be sorted or holds nothing to sort; messages have already been shown.
  private boolean prepareSortData(SheetView view, int startRow, int startCol, int rowCount, int colCount, boolean rowSort) {
    // Both checks show their own messages. checkSortConflict also sets stepRow and stepCol, which
    // the loops below depend on.
    if (isBlockedRange(view, startRow, startCol, rowCount, colCount)) {
      return false;
    }
    if (checkSortConflict(view, startRow, startCol, rowCount, colCount)) {
      return false;
    }
    // Counts are cut so that the range ends at the last row or column index. Example: start row
    // 1048570 with 10 rows becomes 6 rows, 1048570-1048575.
    if (startRow + rowCount > 1048575) {
      if (startRow > 1048575) {
        return false;
      }
      rowCount = 1048575 - startRow + 1;
    }
    if (startCol + colCount > 16383) {
      if (startCol > 16383) {
        return false;
      }
      colCount = 16383 - startCol + 1;
    }

    // Hidden (filtered) rows or columns keep their place and are not sorted
    int count = 0;
    int blockCount;
    if (rowSort) {
      this.skipFlags = new boolean[rowCount];
      for (int current = 0; current < rowCount; current += this.stepRow) {
        this.skipFlags[current] = view.isRowHidden(startRow + current); // choice: skipped = hidden (see the merged-block check below)

        if (!this.skipFlags[current]) {
          continue;
        }
        // A merged block has to be hidden as a whole
        if (this.stepRow > 1) {
          for (int row = current + 1; row < current + this.stepRow; row++) {
            if (!view.isRowHidden(startRow + row)) {
              MessageDialog.showOnUiThread("w10324");
              return false;
            }
          }
        }
        count++;
      }
      // Example: rows 10-15, step 2, rows 12-13 hidden. The flags at offsets 0, 2 and 4 are false,
      // true and false, so count is 1 and blockCount is 3. That leaves sortCount 2 and sourceRows
      // {10, 14}.
      blockCount = rowCount / this.stepRow;
    } else {
      this.skipFlags = new boolean[colCount];
      for (int current = 0; current < colCount; current += this.stepCol) {
        // For columns the flag is the column's isColumnVisible result, the same test MoveEdit uses
        // when it rebuilds positions.
        this.skipFlags[current] = view.isColumnVisible(startCol + current);
        if (!this.skipFlags[current])
          continue;

        for (int col = current + 1; col < current + this.stepCol; col++) {
          if (!view.isColumnVisible(startCol + col)) {
            MessageDialog.showOnUiThread("w10324");
            return false;
          }
        }
        count++;
      }

      blockCount = colCount / this.stepCol;
    }

    // When every block is hidden, there is nothing to sort and false is returned without a
    // message.
    int sortCount = blockCount - count;
    if (sortCount <= 0) {
      return false;
    }

    this.sourceRows = new int[sortCount];
    this.sortedIndex = new int[sortCount];

    for (int current = 0; current < this.keyCount; current++) {
      this.cellValues[current] = new Object[sortCount];
    }
    TextStyle style = StylePresets.selectStyle(5);
    AttributeTable table = view.getAttributeTable(); // choice: the owning document's attribute table, where CellLookup.getEntry looks up the same fill key (268435479)

    if (rowSort) {
      int end = startRow + rowCount;
      int index = 0;
      for (int current = startRow; current < end; current += this.stepRow) {
        if (this.skipFlags[current-startRow]) continue;

        for (int j = 0; j < this.keyCount; j++) {
          switch (this.keyTypes[j]) {
          // Each styled key stores a Boolean: false when the cell matches the chosen id in
          // keyDefaults, true otherwise. Matching blocks therefore sort apart from the rest.
          case 3: // Data bar
            int dataBarIndex = ConditionalFormatter.getDataBarIndex(view, current, startCol + this.keyColumns[j]);
            this.cellValues[j][index] = Boolean.valueOf(dataBarIndex != this.keyDefaults[j]);
            break;
          case 2: // Icon
            this.cellValues[j][index] = Boolean.valueOf(!CellLookup.matchesId(view, current, startCol + this.keyColumns[j], this.keyDefaults[j], style));
            break;
          case 1: // Cell style
            int styleIndex = CellLookup.findIndex(view, current, startCol + this.keyColumns[j], table, style);
            this.cellValues[j][index] = Boolean.valueOf(styleIndex != this.keyDefaults[j]);
            break;
          case 0: // Cell value
            // Value keys keep the raw cell value for CharCodes to compare; an empty cell gives
            // null, as hasEmptyCell also relies on.
            this.cellValues[j][index] = view.getCellValue(current, startCol + this.keyColumns[j]);
            break;

          }

        }

        // sortedIndex starts as the identity, and sourceRows records the block's absolute first
        // row.
        this.sortedIndex[index] = index;
        this.sourceRows[index] = current;
        index++;
      }

    } else {
      int end = startCol + colCount;
      int index = 0;
      for (int current = startCol; current < end; current += this.stepCol) {
        if (this.skipFlags[current-startCol]) continue;

        for (int j = 0; j < this.keyCount; j++) {
          switch (this.keyTypes[j]) {
          case 3: // Data bar
            int dataBarIndex2 = ConditionalFormatter.getDataBarIndex(view, startRow + this.keyColumns[j], current);
            this.cellValues[j][index] = Boolean.valueOf(dataBarIndex2 != this.keyDefaults[j]);
            break;
          case 2: // Icon
            this.cellValues[j][index] = Boolean.valueOf(!CellLookup.matchesId(view, startRow + this.keyColumns[j], current, this.keyDefaults[j], style));
            break;
          case 1: // Cell style
            int index3 = CellLookup.findIndex(view, startRow + this.keyColumns[j], current, table, style);
            this.cellValues[j][index] = Boolean.valueOf(index3 != this.keyDefaults[j]);
            break;
          case 0: // Cell value
            this.cellValues[j][index] = view.getCellValue(startRow + this.keyColumns[j], current);
            break;

          }

        }
        // Same bookkeeping as the row case, with sourceRows holding absolute column indexes.
        this.sortedIndex[index] = index;
        this.sourceRows[index] = current;
        index++;
      }
    }

    return true;
  }

  /**
   * Runs one sort. paramInt1 and paramInt2 are the start row and column, paramInt3 and paramInt4
   * the row and column counts. Then come the key spec and header triples, the case flag, and
   * paramBoolean2 (true to reorder blocks of rows by keys taken from columns). paramBoolean3 is
   * true to record undo. It returns false, leaving the cells unchanged, when a limit or check
   * fails.
   */
  private boolean executeSort(SheetView paramSheetView, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int[][] paramArrayOfInt, Object[] paramArrayOfObject, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3)
  {
    // More than 1,000,000 cells (row count times column count, computed in long) is refused with a
    // message before any setup.
    if (new Long(paramInt3) * new Long(paramInt4) > 1000000L) {
      MessageDialog.showOnUiThread("w11888");
      return false;
    }

    // A null key spec gives zero keys.
    this.keyCount = (paramArrayOfInt != null ? paramArrayOfInt.length : 0);
    this.keyColumns = new int[this.keyCount];
    this.keyTypes = new int[this.keyCount];
    this.keyDefaults = new long[this.keyCount];

    this.defaultComparator.setCaseSensitive(paramBoolean1); // choice: the sort's match-case flag (sort record bit 16, as BIFF SORT fCaseSensitive), kept in CharCodes' case flag as RowSorter.sort does; reset after the sort below
    this.comparators = new CharCodes[this.keyCount];

    for (int i = 0; i < this.keyCount; i++) {
      int[] arrayOfInt1 = paramArrayOfInt[i];
      int j = arrayOfInt1.length;
      this.keyColumns[i] = arrayOfInt1[0];
      this.keyTypes[i] = arrayOfInt1[1];

      if (this.keyTypes[i] > 0){
    	  // The chosen style id is read as unsigned, so an int of -2 becomes 4294967294. A
    	  // negative slot 2 means no style was chosen and gives -1.
    	  this.keyDefaults[i] = (arrayOfInt1[2] >= 0) ? (arrayOfInt1[3] & 0xFFFFFFFFL) : -1L;
      }

      CharCodes localCharCodes;
      // Key 0 reuses defaultComparator, which carries the case flag; every later key gets a new
      // comparator.
      if (i == 0)
        localCharCodes = this.defaultComparator;
      else {
        localCharCodes = new CharCodes();
      }
      // A 4-element value key holds a sort key at slot 3 and is ascending only when slot 2 is 2.
      // Every other key compares non-numerically, with 0 in its last slot meaning ascending.
      // Example: {1, 0, 1} sorts column offset 1 descending, and {2, 1, 0, 5, 0} is an ascending
      // style key for style 5.
      if ((j != 4) || (arrayOfInt1[1] != 0)) {
        localCharCodes.numeric = false;
        localCharCodes.ascending = (arrayOfInt1[(j - 1)] == 0);
      } else {
        localCharCodes.setSortKey(arrayOfInt1[3]); // choice: the value key's default key is the sorter's sort key (CharCodes.setSortKey)
        localCharCodes.ascending = (arrayOfInt1[2] == 2);
      }

      // A key takes a default Boolean only when its header triple enables one.
      if ((paramArrayOfObject != null) && (paramArrayOfObject[(i * 3)] != null) &&
          (((Boolean)paramArrayOfObject[(i * 3)]).booleanValue())) {
        localCharCodes.defaultValue = (Boolean)paramArrayOfObject[(i * 3 + 1)];
      }

      this.comparators[i] = localCharCodes;
    }

    CharCodes.enabled = true;

    this.sizeCode = SheetUtil.resolveFlags(paramInt3, paramInt4);

    int n = paramInt1 + paramInt3 - 1;
    int i1 = paramInt2 + paramInt4 - 1;
    int col = paramSheetView.getMaxColumn() - 1;
    int row = paramSheetView.getMaxRow() - 1;

    // After these checks, row and col hold the range's last row and column, clamped to
    // getMaxRow()-1 and getMaxColumn()-1. Example: start row 90 with 20 rows and getMaxRow 100
    // gives 10 rows and row 99.
    if (n >= row) {
      if (paramInt1 > row) {
        return false;
      }
      paramInt3 = row - paramInt1 + 1;
    } else {
      row = n;
    }

    if (i1 >= col) {
      if (paramInt2 > col) {
        return false;
      }
      paramInt4 = col - paramInt2 + 1;
    } else {
      col = i1;
    }

    // A sort with no lines in its direction stops here.
    if ((paramBoolean2 ? paramInt4 : paramInt3) == 0) {
      return false;
    }
    this.cellValues = new Object[this.keyCount][];

    if (!prepareSortData(paramSheetView, paramInt1, paramInt2, paramInt3, paramInt4, paramBoolean2))
      return false;

    if (this.sortedIndex.length == 0) {
      return false;
    }

    CompoundEdit localCompoundEdit = paramBoolean3 ? new CompoundEdit() : null;

    // The filter sort-type edit goes in first, ahead of the cell moves.
    if ((localCompoundEdit != null) && (this.sortEdit != null)) {
      localCompoundEdit.addEdit(this.sortEdit);
    }

    Workbook localWorkbook = paramSheetView.getWorkbook();
    // The document's cell data is captured for undo before any cell moves.
    if ((((Document2)localWorkbook.getParent()).cellData != null) && (localCompoundEdit != null)) {
      localCompoundEdit.addEdit(new CellDataUndo(localWorkbook,
          ((Document2)localWorkbook.getParent()).cellData));
    }

    if (this.sortedIndex != null) {
      // prepareSortOrder receives sortedIndex and this handler; compareRows compares two entries
      // of cellValues by their index.
      SortHelper.prepareSortOrder(this.sortedIndex, this);
      CharCodes.caseSensitive = false;
      // The formula list exists only when undo is recorded; remapCell adds to it only when it is
      // non-null.
      ArrayList<CellRecord> localArrayList = localCompoundEdit != null ? new ArrayList<CellRecord>() : null;
      int endRow = paramInt1 + paramInt3 - 1;
      int endCol = paramInt2 + paramInt4 - 1;

      moveCellsWithEdit(paramSheetView, paramInt1, paramInt2,
          endRow, endCol, paramBoolean2, this.sourceRows, this.sortedIndex, localArrayList, localCompoundEdit);

      if (localCompoundEdit != null) {
        int i2 = paramBoolean2 ? this.stepRow : this.stepCol;
        // The undo entry keeps the clamped range, the block step in the sort direction, the final
        // permutation and the original formulas.
        localCompoundEdit.addEdit(new MoveEdit(paramSheetView, new CellRange(paramInt1, paramInt2, row, col), paramBoolean2, i2, this.sortedIndex, localArrayList));
      }
    }

    if (localCompoundEdit != null) {
      localCompoundEdit.end();
      EditUndoHelper.recordEdit(localCompoundEdit, localWorkbook, "排序");
    }

    Vector<CellRange> localVector = new Vector<CellRange>(1);
    localVector.add(new CellRange(paramInt1, paramInt2, row, col));

    // The per-sort arrays are dropped so that the shared handler does not hold them between sorts.
    this.comparators = null;
    this.reverseComparators = null;
    this.sourceRows = null;
    this.sortedIndex = null;
    this.cellValues = null;
    this.cellGrid = null;
    this.skipFlags = null;

    return true;
  }

  /**
   * Fits the range to a header row and prepares labels. It sets moveUp, hasHeaderRow, maxRowCount,
   * rowLabels, columnLabels and selection, and resets a stored state whose keys no longer fit. It
   * returns true in every path.
   */
  private boolean updateSelection(SheetView paramSheetView, CellRange paramCellRange, boolean paramBoolean) {
    CellRange localCellRange = this.functionResult != null ? this.functionResult.getBodyRange() : paramCellRange;
    int i = localCellRange.getStartRow();
    int j = localCellRange.getStartColumn();
    int k = localCellRange.getEndRow();
    int m = localCellRange.getEndColumn();
    // The bounds are taken before resolveRange, so the header guess uses the unadjusted range.
    if (!hasAdjacentData(paramSheetView, i, j, k, m, paramSheetView.getActiveRow(), paramSheetView.getActiveColumn())) {
      localCellRange = resolveRange(paramSheetView, localCellRange);
    }
    this.moveUp = (sortDirection(paramSheetView, i, j, k, m) < 0);
    int n = 0;
    // For a region found around a cell whose first row is not a header, the range is tried one row
    // lower, and if that finds a header the range starts there. Example: rows 4-20 with a header
    // on row 5 start at 5.
    if (paramBoolean) {
      if ((!this.moveUp) && (i < 1048575)) {
        int nextRow = i + 1;
        this.moveUp = (sortDirection(paramSheetView, nextRow, j, k, m) < 0);
        if (this.moveUp) {
          localCellRange.setStartRow(nextRow);
          n = 1;
        }
      }
    } else if ((!this.moveUp) && (i > 0)) {
      // For a selected block, a header directly above the range sets maxRowCount to 0, so no rows
      // are taken off the selection later.
      this.moveUp = (sortDirection(paramSheetView, i - 1, j, k, m) < 0);
      if (this.moveUp) {
        this.maxRowCount = 0;
      }
    }
    if (this.functionResult != null) {
      // A table body already starts below its header, so no rows are taken off.
      this.maxRowCount = 0;
    }
    // Without keys, a placeholder key with offset -1 is set.
    if ((this.sortKeyOrder == null) || (this.sortKeyOrder.length == 0)) {
      this.sortKeyOrder = ((int[][])Array.newInstance(int.class, new int[] { 1, 3 }));
      this.sortKeyOrder[0][0] = -1;
    } else if (this.sortState != null) {
      // A stored key whose absolute column falls outside the range sends the whole stored state
      // back to defaults. Example: stored start column 2 with key offset 5 gives column 7, so a
      // range over columns 0-4 discards the state.
      for (int i1 = 0; i1 < this.sortKeyOrder.length; i1++) {
        int i2 = this.sortState.startColumn + this.sortKeyOrder[i1][0];
        if ((i2 < j) || (i2 > m)) {
          this.sortState = null;
          this.sortFlags = new int[3];
          this.sortKeyOrder = ((int[][])Array.newInstance(int.class, new int[] { 1, 3 }));
          break;
        }
      }
    }
    // When columns are sorted, the header guess is turned off; otherwise it becomes hasHeaderRow.
    if ((this.sortFlags != null) && ((this.sortFlags[1] & 0x1) != 0)) {
      this.moveUp = false;
    } else {
      this.hasHeaderRow = this.moveUp;
    }
    // Labels come from the header row: one row down when the range was shifted down, one row up
    // when the header lies above.
    if (n != 0) {
      i++;
    } else if (this.maxRowCount == 0) {
      i--;
    }
    buildRowLabels(paramSheetView, i, j, m);
    buildColumnLabels(j, m);
    this.selection = localCellRange;
    return true;
  }

  /**
   * Fills the header triples for value keys. A key gets its flag and a label when a cell along its
   * line holds a String that FormulaEvaluator.calcValueIn reads as a number. Labels are row labels
   * when columns are sorted, otherwise header labels or column labels. Returns whether any key got
   * a label.
   */
  private boolean fillSortHeaders(SheetView paramSheetView, PageBreakAttr paramPageBreakAttr, Object[] paramArrayOfObject) {
    boolean bool = false;
    CellRange localCellRange = getSelection();
    int i = this.sortKeyOrder.length;
    for (int j = 0; j < i; j++) {
      int[] arrayOfInt = this.sortKeyOrder[j];
      // Each key starts with both flags false and an empty label.
      paramArrayOfObject[(j * 3)] = Boolean.valueOf(false);
      paramArrayOfObject[(j * 3 + 1)] = Boolean.valueOf(false);
      paramArrayOfObject[(j * 3 + 2)] = "";
      if (arrayOfInt[1] == 0) {
        if (paramPageBreakAttr.isLocked()) {
          int m = localCellRange.getStartColumn();
          int k = localCellRange.getStartRow() + arrayOfInt[0];
          int n = localCellRange.getEndColumn();
          for (int i1 = m; i1 < n; i1++) {
            Object localObject = paramSheetView.getCellValue(k, i1);
            if ((localObject == null) || (!(localObject instanceof String)) ||
                (Double.isNaN(FormulaEvaluator.calcValueIn((String)localObject, paramSheetView)))) continue;
            String[] arrayOfString = paramPageBreakAttr.isLocked() ?
                buildRowLabelsFromSelection() :
                hasHeaderRow() ? getRowLabels() : getColumnLabels();
            paramArrayOfObject[(j * 3)] = Boolean.valueOf(true);
            paramArrayOfObject[(j * 3 + 2)] = arrayOfString[arrayOfInt[0]];
            bool = true;
            break;
          }
        } else {
          int k = localCellRange.getStartColumn() + arrayOfInt[0];
          int m = localCellRange.getStartRow();
          int n = localCellRange.getEndRow();
          for (int i1 = m; i1 < n; i1++) {
            Object localObject = paramSheetView.getCellValue(i1, k);
            if ((localObject == null) || (!(localObject instanceof String)) ||
                (Double.isNaN(FormulaEvaluator.calcValueIn((String)localObject, paramSheetView)))) continue;
            String[] arrayOfString = paramPageBreakAttr.isLocked() ?
                buildRowLabelsFromSelection() :
                hasHeaderRow() ? getRowLabels() : getColumnLabels();
            paramArrayOfObject[(j * 3)] = Boolean.valueOf(true);
            paramArrayOfObject[(j * 3 + 2)] = arrayOfString[arrayOfInt[0]];
            bool = true;
            break;
          }
        }
      }
    }
    return bool;
  }

  /**
   * True when the selection is a single range that is either one cell or exactly one merged area;
   * doSort then sorts the region around that cell.
   */
  private boolean isSortRangeSelected(SheetView paramSheetView, Vector<CellRange> paramVector) {
    if ((paramVector == null) || (paramVector.size() > 1)) {
      return false;
    }
    CellRange range = paramVector.get(0);
    if (range.getStartRow() == range.getEndRow() && range.getEndColumn() == range.getStartColumn()) {
      return true;
    }
    Vector<CellRange> localVector = paramSheetView.getMergeAreas();
    if ((localVector == null) || (localVector.size() == 0)) {
      return false;
    }
    int i = localVector.size();
    // The first merged area, searching from the end, that shares the range's top-left corner
    // decides the result.
    while (--i >= 0) {
      CellRange merge = localVector.get(i);
      if ((merge.getStartRow() != range.getStartRow()) ||
          (merge.getStartColumn() != range.getStartColumn()))
        continue;
      return (merge.getEndRow() == range.getEndRow()) &&
          (merge.getEndColumn() == range.getEndColumn());
    }
    return false;
  }

  /**
   * Copies each range so later changes to the selection leave the saved ones alone; null comes
   * back as null.
   */
  private static CellRange[] cloneRanges(CellRange[] paramArrayOfCellRange) {
	if(paramArrayOfCellRange == null)
		return paramArrayOfCellRange;

    CellRange[] arrayOfCellRange = new CellRange[paramArrayOfCellRange.length];
    for (int i = 0; i < paramArrayOfCellRange.length; i++)
      arrayOfCellRange[i] = ((CellRange)paramArrayOfCellRange[i].clone());
    return arrayOfCellRange;
  }

  /**
   * Sorts an auto filter's range from startRow by the filter column. Direction 0 or 1 builds one
   * value key, ascending or descending. Direction 2 builds a styled key, or with sortType 4 reuses
   * the keys stored in stateAttr. Selection, flags and modes are set for the call and put back
   * afterwards.
   */
  private PageBreakAttr sortWithHeaders(emo.ss.embed.SheetView grid, int startRow, int columnIndex, AutoStatusHolder autoFilter, int sortDirection, int sortType, Object sortValue, PageBreakAttr stateAttr, int[] sortTypes)
  {
    int[][] arrayOfInt = new int[1][];
    int[] arrayOfInt1 = null;
    boolean reuseKeys = false;

    if (sortDirection == 0) {
      arrayOfInt1 = new int[3];
    } else if (sortDirection == 1) {
      arrayOfInt1 = new int[3];
      arrayOfInt1[2] = 1;
    } else if (sortDirection == 2) {
      if (sortType == 4) {
        reuseKeys = true;
        arrayOfInt1 = null;
      } else {
        arrayOfInt1 = new int[5];
        // sortType maps to a key type: 0 and 2 give 1 (cell style), 1 and 3 give 2 (icon).
        arrayOfInt1[1] = (sortType < 2 ? sortType + 1 : sortType - 1);
        // With no chosen value, slots 2 and 3 are -1, which executeSort turns into a key default
        // of -1.
        if (sortValue == null) {
          arrayOfInt1[2] = -1;
          arrayOfInt1[3] = -1;
        } else {
          arrayOfInt1[2] = 0;
          // Even sort types read the chosen value as a Number.
          if (sortType % 2 == 0)
            arrayOfInt1[3] = ((Number)sortValue).intValue();
          else {
            arrayOfInt1[3] = ((com.android.a.a.g)sortValue).d();
          }
        }
      }

    }

    SheetView localSheetView1 = grid.getActiveSheet();

    if (reuseKeys)
      arrayOfInt = stateAttr.getSubRanges();
    else {
      // The key offset is measured from the filter's first column: a filter starting at column 3
      // sorted by column 5 gives offset 2.
      arrayOfInt1[0] = (columnIndex - autoFilter.getStartCol());
      arrayOfInt[0] = arrayOfInt1;
    }

    this.batchMode = (!reuseKeys);
    this.insertMode = true;

    // The grid's selection is replaced by the filter range for the sort and restored afterwards.
    Vector<CellRange> localObject2 = grid.getSelectVector();
    Vector<CellRange> localObject3 = new Vector<CellRange>(1);
    CellRange localCellRange = new CellRange(startRow, autoFilter.getStartCol(), autoFilter.getEndRow(), autoFilter.getEndCol());
    localObject3.add(localCellRange);
    grid.setSelectVector(localObject3);
    if (reuseKeys) {
      this.sortState = stateAttr;
      this.sortFlags = stateAttr.flagsAsInts();
    } else {
      this.sortState = null;
      this.sortFlags = new int[3];
    }
    setSortKeys(arrayOfInt);

    // The undo entry swaps the given sortTypes array with the filter's types.
    this.sortEdit = new SortEdit(autoFilter, sortTypes);
    PageBreakAttr result = sortSelectedBlock(grid, localSheetView1, localObject3);

    grid.setSelectVector(localObject2);
    this.batchMode = false;
    this.insertMode = false;
    this.sortEdit = null;
    clearSortFlag(grid.getModel());
    return result;
  }

  /**
   * Handles one selected block. More than one range, or a block that checkRangeState reports as
   * -1, shows a message. Outside batch mode the block is fitted to its header and checked, and the
   * selection is restored; in batch mode it is sorted by the active column. It returns the sort
   * state in insert mode, and null otherwise or on failure.
   */
  private PageBreakAttr sortSelectedBlock(emo.ss.embed.SheetView paramGridView, SheetView sheetView, Vector<CellRange> ranges)
  {
    if (ranges == null)
      return null;
    String message;
    if (ranges.size() > 1) {
      message = "w10011";
    } else {
      CellRange localCellRange = ranges.get(0);

      int i = sheetView.getActiveColumn();
      this.selection = ((CellRange)localCellRange.clone());

      int j = this.selection.getStartColumn();
      int k = this.selection.getStartRow();

      // The end row is capped at getMaxRow before trimRange. The start is then set back to the
      // selected top-left corner.
      this.selection.setEndRow((this.selection.getEndRow() > sheetView.getMaxRow()) ? sheetView.getMaxRow() : this.selection.getEndRow());
      this.selection = CriteriaHelper.trimRange(sheetView, localCellRange, k, j);
      this.selection.setStartRow(k);
      this.selection.setStartColumn(j);
      if (sheetView.checkRangeState(k, j, this.selection.getEndRow(), this.selection
          .getEndColumn()) == -1) {
        message = "w11887";
      } else {
        if (!this.batchMode) {
          this.selectionRanges = cloneRanges(paramGridView.getSelectBorder().getRanges());
          CellRange before = this.selection;
          if (updateSelection(sheetView, before, false)) {
            int m = paramGridView.getActiveRow();
            int n = paramGridView.getActiveColumn();
            this.singleRow = (this.selection.getRowCount() == this.maxRowCount);
            if (paramGridView != null) {
              int i1;// 1 when the header row was taken out of the range
              // The header rows are taken off unless the range is no taller than them; i1 records
              // whether that happened.
              if (!this.singleRow && this.moveUp) {
                this.selection.setStartRow(this.selection.getStartRow() + this.maxRowCount);
                i1 = 1;
              } else {
                if (this.singleRow) {
                  this.moveUp = false;
                }
                i1 = 0;
              }

              if (this.functionResult != null) {
                this.selection = this.functionResult.getBodyRange();
              }

              // The grid selection is redrawn only when rows were taken off or the range object
              // was replaced.
              if ((i1 != 0) || (before != this.selection)) {
                CellSelector selectBorder = paramGridView.getSelectBorder();
                selectBorder.setSelectionRange(this.selection, this.selection.getStartRow(), this.selection.getStartColumn(), true);
              }
            }
            if (isBlockedRange(sheetView, this.selection.getStartRow(), this.selection.getStartColumn(),
                this.selection.getRowCount(), this.selection.getColumnCount())) {
              // A blocked range puts the saved selection and active cell back before returning.
              if ((this.selectionRanges != null) && (this.selectionRanges.length != 0)) {
                paramGridView.getSelectBorder().setSelectedRange(this.selectionRanges[0], true);
                paramGridView.getSelectBorder().setActiveCell(m, n);
              }
              return null;
            }

            this.sortState = null;
            this.pendingSave = false;

            if ((this.selectionRanges != null) && (this.selectionRanges.length != 0)) {
              paramGridView.getSelectBorder().setSelectedRange(this.selectionRanges[0], true);
              paramGridView.getSelectBorder().setActiveCell(m, n);
            }
          }
          if (this.insertMode)
            return this.sortState;
          return null;
        }

        boolean bool = isColumnOutside(i, this.selection);

        if (bool) {
          message = "w10297";
        } else {
          FilterDoor localFilterDoor = this.functionResult;
          if (localFilterDoor != null)
            this.selection = localFilterDoor.getBodyRange();
          // Insert mode leaves the header row out: the state starts one row below the selected
          // start and is one row shorter. Example: selection rows 3-12 gives a state over rows
          // 4-12.
          if (this.insertMode) {
            PageBreakAttr localObject3 = buildSortState(sheetView, this.selection, i, this.insertMode);
            localObject3.setManual(true);
            localObject3.startRow = (k + 1);
            localObject3.rowCount -= 1;

            return applySort(sheetView, localObject3) ? localObject3 : null;
          }

          // Outside insert mode the header guess runs again on the final range before it is
          // sorted.
          if (updateSelection(sheetView, this.selection, false)) {
            applySort(sheetView, buildSortState(sheetView, this.selection, i, this.insertMode));
          }
          return null;
        }
      }
    }
    MessageDialog.showOnUiThread(message);
    return null;
  }

  // Moves the cells back to their places; used when undoing a sort.
  private static void moveCells(SheetView paramSheetView, int startRow, int startCol, int endRow, int endCol, boolean isRow, int[] paramArrayOfInt1, int[] paramArrayOfInt2)
  {
    // Applies the inverse of sortedIndex: the content at positions[i] goes to
    // positions[sortedIndex[i]]. Example: positions {10, 11, 12} with order {2, 0, 1} move row 10
    // to 12, 11 to 10 and 12 to 11. That undoes the sort that filled 10 from 12, 11 from 10 and 12
    // from 11. No undo is recorded here.
    TableCursor cursor = paramSheetView.getWorkbook().getLibSet();
    Vector<int[]> localVector = new Vector<int[]>();
    int k = paramArrayOfInt2.length;
    CellAttribute[] localObject1 = new CellAttribute[k];
    int i3 = paramSheetView.getDefaultAttrIndex();

    // The size code decides whether line attributes move with the lines: rows when it is 50 or 30,
    // columns when it is 50 or 10.
    int size = SheetUtil.resolveFlags(endRow - startRow + 1, endCol - startCol + 1);

    if (isRow) {
      // Whole rows are sorted: row attributes move with the rows
      boolean bool2 = (size == 50) || (size == 30);
      short[] arrayOfShort = new short[k];
      int[] rowAttrs = new int[k];
      int[] cellAttrs = new int[k];
      int defaultStyleIndex = paramSheetView.getDefaultAttrIndex();
      boolean isDefaultLocked = paramSheetView.isDefaultHeightCustom(); // choice: a row's isLocked is its custom height (ss1.SheetView.isRowLocked = isCustomHeight), so the default row's is isDefaultHeightCustom
      // Get row properties
      for (int i6 = 0; i6 < k; i6++) {
        CellAttribute localCellAttribute = paramSheetView.getCellAt(paramArrayOfInt1[i6], -1);
        boolean isLocked;
        int alignment;
        int attrIndex;
        if (localCellAttribute != null) {
          CellStyle localCellStyle = (CellStyle)localCellAttribute.getCellValue();
          isLocked = localCellStyle.isLocked();
          alignment = localCellStyle.getAlignment();
          if (alignment == -1)
            alignment = defaultStyleIndex;
          attrIndex = localCellAttribute.getAttrIndex();
        } else {
          alignment = defaultStyleIndex;
          isLocked = isDefaultLocked;
          attrIndex = -1;
        }
        if (isLocked)
          alignment = -alignment;
        arrayOfShort[i6] = (short)alignment;
        rowAttrs[i6] = attrIndex;
      }
      // Move format and content column by column
      for (int i7 = startCol; i7 <= endCol; i7++) {
        boolean bool3 = i7 == startCol;
        boolean bool4 = i7 == endCol;

        // Every cell of the column is read before any is written, so a cycle in the permutation
        // never reads a cell that has already been overwritten.
        for (int i4 = 0; i4 < k; i4++) {
          CellAttribute attribute = paramSheetView.getCellAt(paramArrayOfInt1[i4], i7);
          cellAttrs[i4] = (attribute == null ? -1 : attribute.getAttrIndex());
          localObject1[i4] = attribute;
        }
        int i2 = paramSheetView.getColumnAttrIndex(i7);

        for (int i4 = 0; i4 < k; i4++) {
          int row = paramArrayOfInt1[i4];
          int target = paramArrayOfInt2[i4];
          if (paramArrayOfInt1[target] != row) {
            CellAttribute cell = localObject1[i4];
            int oldAttr = cellAttrs[i4];
            int targetAttr = cellAttrs[target];
            int attr;
            // A cell with no attribute of its own takes its row's attribute. When that is -1 and
            // differs from the other row's, the column attribute is used, then the sheet default,
            // then -2, so the moved cell keeps its look.
            if (!bool2 && oldAttr == -1) {
              attr = rowAttrs[i4];
              if (attr != rowAttrs[target] && attr == -1) {
                if (i2 == -1)
                  attr = i3 == -1 ? -2 : i3;
                else
                  attr = i2;
              }
            } else {
              attr = oldAttr;
            }
            // Only the font is taken from the destination's attribute.
            if (attr != targetAttr)
              attr = mapAttrIndex(cursor, targetAttr, attr);
            if (attr != oldAttr) {
              if (cell == null)
                localObject1[i4] = CellCache.getCellWithAttr(null, attr);
              else {
                localObject1[i4] = cell.setAttrIndex(attr);
              }
            }
          }
        }

        // Place the content
        for (int i4 = 0; i4 < k; i4++)
        {
          int row = paramArrayOfInt1[i4];
          int target = paramArrayOfInt2[i4];
          int targetRow = paramArrayOfInt1[target];
          if (targetRow != row) {
            // On the first column, the row attribute moves together with the row.
            if (bool3 && bool2) {
              int attr = rowAttrs[i4];
              int targetAttr = rowAttrs[target];
              if (attr != targetAttr) {
                paramSheetView.setRowAttr(targetRow, mapAttrIndex(cursor, targetAttr, attr), 0);
              }
            }

            CellAttribute cell = localObject1[i4];
            Object cellValue = cell == null ? null : cell.getCellValue();

            if (cellValue instanceof DoorRecord) {
              remapCell(paramSheetView, cellValue, row, i7, targetRow, i7, localVector, null);
            }
            paramSheetView.setCellAttribute(targetRow, i7, cell, 1026); // choice: putCell(row, col, cell, flags) is Sheet.setCellAttribute(row, col, cell, mode)
            // At the last column, a destination row with a non-negative value that differs from
            // the moved row's gets its height recalculated.
            if (bool4 && arrayOfShort[target] >= 0 && arrayOfShort[target] != Math.abs(arrayOfShort[i4])) {
              paramSheetView.setRowHeight(targetRow, RowHeightCalc.getRowAutoHeight(paramSheetView, targetRow), false, 4);
            }
          }
        }
      }

    } else {
      // Whole columns are sorted: column attributes move with the columns
      boolean bool1 = (size == 50) || (size == 10);
      int[] originalCellAttrs = null;
      if (bool1)
        originalCellAttrs = new int[k];
      // The column case reads and writes one row at a time, again reading every cell before
      // writing any.
      for (int i4 = startRow; i4 <= endRow; i4++) {
        boolean bool5 = i4 == startRow;
        int i9 = paramSheetView.getRowAttrIndex(i4);
        for (int j = 0; j < k; j++) {
          int col = paramArrayOfInt1[j];
          int targetCol = paramArrayOfInt1[paramArrayOfInt2[j]];
          if (targetCol != col) {
            localObject1[j] = paramSheetView.getCellAt(i4, col);
            int oldAttr = paramSheetView.getCellAttrIndex(i4, col);
            int targetAttr = paramSheetView.getCellAttrIndex(i4, targetCol);
            int attr;
            // When column attributes move, the source column's attribute is captured on the first
            // row and the cell keeps its own attribute.
            if (bool1) {
              if (bool5)
                originalCellAttrs[j] = paramSheetView.getColumnAttrIndex(col);
              attr = oldAttr;
            } else if ((i9 == -1) && (oldAttr == -1)) {
              attr = paramSheetView.getColumnAttrIndex(col);
              if (attr != paramSheetView.getColumnAttrIndex(targetCol) && attr == -1) {
                attr = i3 == -1 ? -2 : i3;
              }
            } else {
              attr = oldAttr;
            }
            if (attr != targetAttr) {
              attr = mapAttrIndex(cursor, targetAttr, attr);
            }
            if (attr != oldAttr) {
              if (localObject1[j] == null)
                localObject1[j] = CellCache.getCellWithAttr(null, attr);
              else {
                localObject1[j] = localObject1[j].setAttrIndex(attr);
              }
            }
          }
        }

        for (int j = 0; j < k; j++) {
          int col = paramArrayOfInt1[j];
          int targetCol = paramArrayOfInt1[paramArrayOfInt2[j]];

          if (targetCol != col) {
            // On the first row, the column attribute moves with the column, keeping only the
            // destination's font.
            if (bool5 && bool1) {
              int attr = originalCellAttrs[j];
              int targetAttr = paramSheetView.getColumnAttrIndex(targetCol);

              if (attr != targetAttr) {
                paramSheetView.setLineAttr(targetCol,
                    mapAttrIndex(cursor, targetAttr, attr), 0);
              }
            }

            Object cellValue = localObject1[j] == null ? null : localObject1[j].getCellValue();
            if (cellValue instanceof DoorRecord) {
              remapCell(paramSheetView, cellValue, i4, col, i4, targetCol, localVector, null);
            }
            paramSheetView.setCellAttribute(i4, targetCol, localObject1[j], 1026);
          }
        }
      }
    }

    Workbook localWorkbook = paramSheetView.getWorkbook();
    if (localVector.size() > 0) {
      RangeCommand.remapRecords(localWorkbook, localVector);
    }
    // Formulas in the whole range are recalculated after all cells are placed.
    FormulaRecalc.recalcSheetRange(localWorkbook, paramSheetView, startRow, startCol, endRow, endCol);
    if (EditUndoHelper.undoState == 1)
      paramSheetView.markChanged(16777216L);
  }

  // Moves the cells into the sorted order, recording undo edits when an edit is given.
  private static void moveCellsWithEdit(SheetView paramSheetView, int paramInt1, int paramInt2,
      int paramInt3, int paramInt4, boolean paramBoolean,
      int[] paramArrayOfInt1, int[] paramArrayOfInt2, ArrayList<CellRecord> paramArrayList, CompoundEdit paramCompoundEdit)
  {
    // Applies sortedIndex: position i receives the content of positions[sortedIndex[i]]. Example:
    // positions {10, 11, 12} with order {2, 0, 1} give row 10 row 12's cells, 11 row 10's, and 12
    // row 11's. With an edit, row and column attribute changes and row heights are recorded, and
    // formulas go into paramArrayList.
    TableCursor localTableCursor = paramSheetView.getWorkbook().getLibSet();
    Vector<int[]> localVector = new Vector<int[]>();
    int i = paramArrayOfInt2.length;

    // Capacity hint for the formula records.
    if (paramCompoundEdit != null)
      paramArrayList.ensureCapacity(i / 2);
    CellAttribute[] localObject1 = new CellAttribute[i];

    int i3 = paramSheetView.getDefaultAttrIndex();

    int size = SheetUtil.resolveFlags(
              paramInt3 - paramInt1 + 1, paramInt4 - paramInt2 + 1);

    if (paramBoolean)
    {
      // Whole rows are sorted: row attributes move with the rows
      boolean bool2 = (size == 50) || (size == 30);
      short[] arrayOfShort1 = new short[i];
      int[] rowAttrs = new int[i];
      int[] arrayOfInt2 = new int[i];
      int defaultStyleIndex = paramSheetView.getDefaultAttrIndex();
      boolean isDefaultLocked = paramSheetView.isDefaultHeightCustom(); // choice: a row's isLocked is its custom height (ss1.SheetView.isRowLocked = isCustomHeight), so the default row's is isDefaultHeightCustom

      for (int i6 = 0; i6 < i; i6++)
      {
        CellAttribute localCellAttribute = paramSheetView.getCellAt(paramArrayOfInt1[i6], -1);
        boolean isLocked;
        int alignment;
        int attrIndex;
        if (localCellAttribute != null)
        {
          CellStyle localCellStyle = (CellStyle)localCellAttribute.getCellValue();

          if (localCellStyle != null)
          {
            isLocked = localCellStyle.isLocked();
            alignment = localCellStyle.getAlignment();
            if (alignment == -1)
              alignment = defaultStyleIndex;
          } else {
            alignment = defaultStyleIndex;
            isLocked = isDefaultLocked;
          }
          attrIndex = localCellAttribute.getAttrIndex();
        }        else {
            alignment = defaultStyleIndex;
            isLocked = isDefaultLocked;
            attrIndex = -1;
        }

        if (isLocked)
          alignment = -alignment;
        arrayOfShort1[i6] = (short)alignment;
        rowAttrs[i6] = attrIndex;
      }

      for (int i7 = paramInt2; i7 <= paramInt4; i7++)
      {
        boolean bool3 = i7 == paramInt2;
        boolean bool4 = i7 == paramInt4;

        // Every cell of this column is read before any is written, so a cycle in the permutation
        // never reads a cell that has already been overwritten.
        for (int i4 = 0; i4 < i; i4++)
        {
          CellAttribute attribute = paramSheetView.getCellAt(paramArrayOfInt1[i4], i7);
          arrayOfInt2[i4] = (attribute == null ? -1 : attribute.getAttrIndex());
          localObject1[i4] = attribute;
        }

        int i2 = paramSheetView.getColumnAttrIndex(i7);

        for (int i4 = 0; i4 < i; i4++)
        {
          int row = paramArrayOfInt1[i4];
          int j = paramArrayOfInt2[i4];
          if (paramArrayOfInt1[j] != row)
          {
            CellAttribute localObject2 = localObject1[j];
            int i9 = arrayOfInt2[j];
            int targetAttr = arrayOfInt2[i4];
            int n;
            // A source cell with no attribute takes its source row's attribute. When that is -1
            // and differs from the destination row's, the column attribute is used, then the sheet
            // default, then -2.
            if (!bool2 && i9 == -1)
            {
              n = rowAttrs[j];
              if (n != rowAttrs[i4] && n == -1) {
                if (i2 == -1)
                  n = i3 == -1 ? -2 : i3;
                else
                  n = i2;
              }
            }
            else {
              n = i9;
            }

            // Only the font is taken from the destination's attribute, through mapAttrIndex.
            if (n != targetAttr) {
              n = mapAttrIndex(localTableCursor, targetAttr, n);
            }
            if (n != i9) {
              if (localObject2 == null) {
                localObject1[j] = CellCache.getCellWithAttr(null, n);
              }
              else {
                localObject1[j] = localObject2.setAttrIndex(n);
              }
            }
          }
        }

        for (int i4 = 0; i4 < i; i4++)
        {
          int j = paramArrayOfInt1[i4];
          int i9 = paramArrayOfInt2[i4];
          int i8 = paramArrayOfInt1[i9];
          if (i8 != j)
          {
            // On the first column the row attribute moves too, with a MatrixUndo for the whole row
            // recorded before it changes.
            if ((bool3) && (bool2)) {
              int i10 = rowAttrs[i9];
              int m = rowAttrs[i4];
              if (i10 != m) {
                if (paramCompoundEdit != null)
                	paramCompoundEdit.addEdit(new MatrixUndo(paramSheetView, j, -1, j, -1));

                paramSheetView.setRowAttr(j,
                  mapAttrIndex(localTableCursor, m, i10), 0);
              }

            }

            CellAttribute localObject2 = localObject1[i9];
            Object localObject3 = localObject2 == null ? null : localObject2.getCellValue();

            // A formula is shifted to its new row and its original recorded; an object record is
            // queued for remapRecords.
            if (localObject3 instanceof ValueWrapper) {
              paramSheetView.setCellAttribute(j, i7, localObject2.setCellValue(remapCell(paramSheetView, localObject3, i8, i7, j, i7, null, paramArrayList)), 1026);
            }
            else {
              if (localObject3 instanceof DoorRecord) {
                remapCell(paramSheetView, localObject3, i8, i7, j, i7, localVector, null);
              }
              paramSheetView.setCellAttribute(j, i7, localObject2, 1026);
            }

            // Any comment linked to the moved cell is laid out at its new place.
            refreshCell(paramSheetView, j, i7);

            // At the last column, a destination row with a non-negative value that differs from
            // the source row's gets its height recalculated, and that change is recorded when an
            // edit exists.
            if ((bool4) && (arrayOfShort1[i4] >= 0) &&
              (arrayOfShort1[i4] != Math.abs(arrayOfShort1[i9])))
            {
              if (paramCompoundEdit != null) {
                paramCompoundEdit.addEdit(paramSheetView.setRowHeight(j, RowHeightCalc.getRowAutoHeight(paramSheetView, j), false, 4));
              }
              else {
                paramSheetView.setRowHeight(j, RowHeightCalc.getRowAutoHeight(paramSheetView, j), false, 0);
              }
            }
          }
        }
      }
    }
    else {
      // Whole columns are sorted: column attributes move with the columns
      boolean bool1 = (size == 50) || (size == 10);
      int[] originalCellAttrs = null;

      if (bool1) originalCellAttrs = new int[i];

      for (int i4 = paramInt1; i4 <= paramInt3; i4++)
      {
        boolean bool5 = i4 == paramInt1;
        int i9 = paramSheetView.getRowAttrIndex(i4);

        for (int j = 0; j < i; j++)
        {
          int m = paramArrayOfInt1[j];
          int n = paramArrayOfInt1[paramArrayOfInt2[j]];
          if (n != m)
          {
            localObject1[j] = paramSheetView.getCellAt(i4, n);
            int attr = paramSheetView.getCellAttrIndex(i4, n);
            int i1 = paramSheetView.getCellAttrIndex(i4, m);
            int newAttr;

            // When column attributes move, the source column's attribute is captured on the first
            // row and the cell keeps its own attribute.
            if (bool1)
            {
              if (bool5) originalCellAttrs[j] = paramSheetView.getColumnAttrIndex(n);
              newAttr = attr;
            }            else if ((i9 == -1) && (attr == -1)) {
                newAttr = paramSheetView.getColumnAttrIndex(n);
                if (newAttr != paramSheetView.getColumnAttrIndex(m) && newAttr == -1) {
                  newAttr = i3 == -1 ? -2 : i3;
                }
            }            else {
              newAttr = attr;
            }

            if (newAttr != i1) {
              newAttr = mapAttrIndex(localTableCursor, i1, newAttr);
            }
            if (newAttr != attr) {
              if (localObject1[j] == null)
                localObject1[j] = CellCache.getCellWithAttr(null, newAttr);
              else {
                localObject1[j] = localObject1[j].setAttrIndex(newAttr);
              }
            }
          }
        }

        for (int j = 0; j < i; j++)
        {
          int m = paramArrayOfInt1[j];
          int n = paramArrayOfInt1[paramArrayOfInt2[j]];

          if (n != m)
          {
            // On the first row the column attribute moves, with a MatrixUndo for the whole column
            // recorded before the change.
            if ((bool5) && (bool1))
            {
              int localObject2 = originalCellAttrs[j];
              int i10 = paramSheetView.getColumnAttrIndex(m);

              if (localObject2 != i10)
              {
                if (paramCompoundEdit != null)
                {
                  paramCompoundEdit.addEdit(new MatrixUndo(paramSheetView, -1, m, -1, m));
                }

                int attr = mapAttrIndex(localTableCursor, i10, localObject2);
                paramSheetView.setLineAttr(m, attr, 0);
              }
            }

            // A null value passes through remapCell unchanged; only a shifted formula needs a new
            // cell value.
            Object localObject2 = remapCell(paramSheetView,
              localObject1[j] == null ? null : localObject1[j].getCellValue(),
              i4,
              n,
              i4,
              m,
              localVector, paramArrayList);

            paramSheetView.setCellAttribute(i4, m, localObject2 instanceof ValueWrapper ? localObject1[j].setCellValue(localObject2) : localObject1[j], 1026);
          }
        }
      }
    }

    Workbook localWorkbook = paramSheetView.getWorkbook();
    if (localVector.size() > 0) {
      RangeCommand.remapRecords(localWorkbook, localVector); // choice: the same first-commit name as line 1296 (joined onto remapRecords there); the vector holds the same {sheet, new, old} moves
    }
    // Formulas in the whole range are recalculated after all cells are placed.
    FormulaRecalc.recalcSheetRange(localWorkbook, paramSheetView, paramInt1, paramInt2, paramInt3, paramInt4);
    if (EditUndoHelper.undoState == 1) {
      paramSheetView.markChanged(16777216L);
    }
    // The owning document is marked as changed.
    localWorkbook.getParent().markDirty();
  }

  /**
   * True when any cell of row paramInt1 between the two columns, inclusive, has no value.
   */
  private boolean hasEmptyCell(SheetView paramSheetView, int paramInt1, int paramInt2, int paramInt3) {
    while (paramInt2 <= paramInt3) {
      if (paramSheetView.getCellValue(paramInt1, paramInt2) == null)
        return true;
      paramInt2++;
    }
    return false;
  }

  // Merged areas inside the range must all have the same size and tile the range;
  // their size becomes the sort step. Returns true (after a message) when they do not.
  private boolean checkSortConflict(SheetView sheet, int startRow, int startCol, int noRows, int noCols) {
    // Each call resets the steps to 1, so steps left over from an earlier range do not carry over.
    Vector<CellRange> localVector = sheet.getMergeAreas();

    this.stepRow = 1;
    this.stepCol = 1;

    if ((localVector != null) && (localVector.size() != 0)) {
      int mergeRows = 0;
      int mergeCols = 0;
      int k = 0;
      int m = localVector.size();
      boolean bool = true;

      for (int j = 0; j < m; j++) {
        CellRange curRange = (CellRange)localVector.get(j);
        int rs1 = curRange.getStartRow();
        int re1 = curRange.getEndRow();
        int cs1 = curRange.getStartColumn();
        int ce1 = curRange.getEndColumn();
        int curRows = curRange.getRowCount();
        int curCols = curRange.getColumnCount();

        // Every merged area overlapping the range must have the same size as the first one found.
        if (rangesOverlap(startRow, startCol, startRow + noRows - 1, startCol + noCols - 1, rs1, cs1, re1, ce1)) {
          k++;
          if (bool) {
            mergeRows = curRows;
            mergeCols = curCols;
            bool = false;
          } else if ((mergeRows != curRows) || (mergeCols != curCols)) {
            MessageDialog.showOnUiThread("w10324");
            return true;
          }
        }
      }

      if (k == 0) {
        return false;
      }

      // Example: 6 rows by 2 columns with 2x2 merged areas. Both sizes divide evenly, and 6/2
      // times 2/2 = 3 merged areas must overlap the range; with only 2 the sort is refused.
      if (noRows % mergeRows != 0 || noCols % mergeCols != 0) {
        MessageDialog.showOnUiThread("w10324");
        return true;
      }
      if (noRows / mergeRows * (noCols / mergeCols) != k) {
        MessageDialog.showOnUiThread("w10324");
        return true;
      }
      this.stepRow = mergeRows;
      this.stepCol = mergeCols;
    }

    return false;
  }

  // Whether there are protected areas in the selection
  private boolean hasLockedCell(SheetView sheet, int startRow, int startCol, int row, int col) {
    // Protected ranges are looked up by book name and sheet id. Each TokenSpan's start, length,
    // end and flags are passed to rangesOverlap as start row, start column, end row and end
    // column. The message shown depends on whether getKind() is 1.
    int m = startRow + row - 1;
    int n = startCol + col - 1;

    TokenSpan[] arrayOfRangeObject = RangeEditChecker.getProtectedRanges(sheet.getWorkbook().getBookName(), sheet.getSheetId());

    if (arrayOfRangeObject == null) {
      return false;
    }

    for (TokenSpan localTokenSpan : arrayOfRangeObject) {
      if (localTokenSpan == null) continue;
      if (rangesOverlap(startRow, startCol, m, n, localTokenSpan.getStart(), localTokenSpan.getLength(), localTokenSpan.getEnd(), localTokenSpan.getFlags())) {
        MessageDialog.showOnUiThread(localTokenSpan.getKind() == 1 ? "w10013" :
          "w10203");

        return true;
      }
    }

    return false;
  }

  // Is there any data in the row above or below the region?
  private boolean hasNeighbor(SheetView sheet, int startRow, int startCol, int endRow, int endCol) {
    // Checks the row directly above and the row directly below, each across the range's columns.
    if (startRow > 0)
    {
      int j = startRow - 1;

      int k = startCol;
      while (k <= endCol) {
        if (sheet.getCellValue(j, k) != null)
        {
          return true;
        }
        k++;
      }

    }

    if (endRow < sheet.getMaxRow())
    {
      int j = endRow + 1;
      while (startCol <= endCol) {
        if (sheet.getCellValue(j, startCol) != null)
        {
          return true;
        }
        startCol++;
      }

    }

    return false;
  }

  /**
   * Widens the rows by one each way within the sheet, then looks for any value in the column just
   * left or just right of the range.
   */
  private boolean hasBorderNeighbor(SheetView sheet, int startRow, int startCol, int endRow, int endCol) {
    if (startRow > 0)
      startRow--;
    if (endRow < sheet.getMaxRow()) {
      endRow++;
    }
    boolean hasLeft = startCol > 0;
    int leftCol = hasLeft ? startCol - 1 : -1;

    boolean hasRight = endCol < sheet.getMaxColumn();
    int rightCol = hasRight ? endCol + 1 : -1;

    if ((hasLeft) || (hasRight)) {
      while (startRow <= endRow) {
        if ((hasLeft) &&
          (sheet.getCellValue(startRow, leftCol) != null)) {
          return true;
        }
        if ((hasRight) &&
          (sheet.getCellValue(startRow, rightCol) != null)) {
          return true;
        }
        startRow++;
      }
    }
    return false;
  }

  // Guesses whether the first row of the range is a header row: -1 when it differs
  // from the row below it, otherwise 0 or 1.
  private int sortDirection(SheetView sheet, int startRow, int startCol, int endRow, int endCol)
  {
    // A single row, an empty cell in the first row, or a single column whose second cell is empty
    // gives 0.
    if (startRow == endRow) {
      return 0;
    }

    if (hasEmptyCell(sheet, startRow, startCol, endCol)) {
      return 0;
    }

    if ((startCol == endCol) &&
      (sheet.getCellValue(startRow, startCol) != null) &&
      (sheet.getCellValue(startRow + 1, startCol) == null)) {
      return 0;
    }

    Workbook localWorkbook = sheet.getWorkbook();
    boolean bool = false;

    for (int col = startCol; col <= endCol; col++) {
      // A first row merged differently from the row maxRowCount below it marks a header. Example:
      // with maxRowCount 2, a merged area starting at row 0 and none at row 2 give -1.
      int j = sheet.getMergeIndex(startRow, col);
      int k = sheet.getMergeIndex(startRow + this.maxRowCount, col);
      if ((j != k) && ((j >= 0) || (k >= 0))) {
        return -1;
      }
      // The cell kinds of the first and second rows are compared, skipping columns where either
      // kind is 7; different kinds give -1.
      int m = CharCodes.getCellKind(sheet.getCellValue(startRow, col), localWorkbook, sheet, startRow, col);
      int n = CharCodes.getCellKind(sheet.getCellValue(startRow + 1, col), localWorkbook, sheet, startRow + 1, col);

      if ((n != 7) && (m != 7))
      {
        if (n != m) {
          return -1;
        }
        if ((!bool) && (startRow > 0)) {
          int i1 = sheet.getCellAttrIndex(startRow - 1, col);

          if (i1 != 0)
          {
            bool = sheet.getCellAttrIndex(startRow - 1, col) != i1;

            if (!bool) {
              bool = CriteriaHelper.valueTypeCode(sheet.getCellValue(startRow - 1, col), sheet.getCellStyle(startRow - 1, col)) == CriteriaHelper.valueTypeCode(sheet.getCellValue(startRow, col), sheet.getCellStyle(startRow, col));
            }
          }
        }
      }
    }
    // Callers in this class test only for a negative result.
    return bool ? 0 : 1;
  }

  /**
   * Builds a state from the current selection, flags and keys, taking each flag from bit 0;
   * returns null when there are no keys.
   */
  private PageBreakAttr buildSortStateFromSelection()
  {
    if (this.sortKeyOrder == null) {
      return null;
    }

    PageBreakAttr localPageBreakAttr = new PageBreakAttr();

    if (this.sortFlags != null) {
      localPageBreakAttr.setFixed((this.sortFlags[0] & 0x1) != 0);
      localPageBreakAttr.setLocked((this.sortFlags[1] & 0x1) != 0);
      localPageBreakAttr.setPrinted((this.sortFlags[2] & 0x1) != 0);
    }

    localPageBreakAttr.startRow = this.selection.getStartRow();
    localPageBreakAttr.startColumn = this.selection.getStartColumn();
    localPageBreakAttr.rowCount = this.selection.getRowCount();
    localPageBreakAttr.columnCount = this.selection.getColumnCount();
    localPageBreakAttr.setSubRanges(this.sortKeyOrder);
    return localPageBreakAttr;
  }

  /**
   * Compares blocks paramInt1 and paramInt2 by their index into cellValues. It uses the forward
   * comparators when paramBoolean is true and the cloned set otherwise. Keys are tried in order,
   * and the first nonzero result decides, negated for a descending key. Example: a descending key
   * whose comparator returns 1 gives -1.
   */
  public final int compareRows(int paramInt1, int paramInt2, boolean paramBoolean)
  {
    CharCodes[] arrayOfCharCodes = paramBoolean ? this.comparators : this.reverseComparators;

    if (this.keyCount == 1) {
      CharCodes localObject = arrayOfCharCodes[0];

      Object[] localObject1 = this.cellValues[0];
      int m = localObject.compare(localObject1[paramInt1], localObject1[paramInt2]);

      if (m == 0) {
        return 0;
      }

      return localObject.ascending ? m : -m;
    }

    for (int j = 0; j < this.keyCount; j++)
    {
      Object[] localObject = this.cellValues[j];
      CharCodes localObject1 = arrayOfCharCodes[j];
      int k = localObject1.compare(localObject[paramInt1], localObject[paramInt2]);
      if (k != 0) {
        return localObject1.ascending ? k : -k;
      }
    }

    return 0;
  }

  /**
   * Fills reverseComparators with clones of the current comparators, allocating the array on first
   * use.
   */
  public void copyComparators()
  {
    if (this.reverseComparators == null) {
      this.reverseComparators = new CharCodes[this.keyCount];
    }
    for (int i = 0; i < this.keyCount; i++)
    {
      this.reverseComparators[i] = ((CharCodes)this.comparators[i].clone());
    }
  }

  /**
   * One label per column from paramInt2 to paramInt3, taken from row paramInt1's cell text, with
   * cellText's fallback for empty cells.
   */
  public void buildRowLabels(SheetView paramSheetView, int paramInt1, int paramInt2, int paramInt3) {
    boolean bool = EditUndoHelper.isRCMode();
    this.rowLabels = new String[paramInt3 - paramInt2 + 1];
    int i = 0;
    while (paramInt2 <= paramInt3) {
      this.rowLabels[i++] = cellText(paramSheetView, paramInt1, paramInt2, bool);
      paramInt2++;
    }
  }

  /**
   * Stores the given array itself as the key spec.
   */
  public void setSortKeys(int[][] paramArrayOfInt) {
    this.sortKeyOrder = paramArrayOfInt;
  }

  /**
   * Sorts with undo recorded.
   */
  public boolean applySort(SheetView paramSheetView, PageBreakAttr paramPageBreakAttr) {
    return applySortWithFlag(paramSheetView, paramPageBreakAttr, true);
  }

  /**
   * Passes the state's flags to executeSort: isFixed as the case flag, !isLocked to sort rows, and
   * isPrinted to CharCodes.setSortOption beforehand.
   */
  public boolean applySortWithFlag(SheetView paramSheetView, PageBreakAttr paramPageBreakAttr, boolean paramBoolean) {
    CharCodes.setSortOption(paramPageBreakAttr.isPrinted());
    if (executeSort(paramSheetView, paramPageBreakAttr.startRow, paramPageBreakAttr.startColumn, paramPageBreakAttr.rowCount, paramPageBreakAttr.columnCount, paramPageBreakAttr.getSubRanges(), paramPageBreakAttr.getExtra(), paramPageBreakAttr.isFixed(), !paramPageBreakAttr.isLocked(), paramBoolean)) {
      if (this.insertMode) return true;
      // An existing record is overwritten through its handle.
      if (this.pendingSave) {
        Workbook localWorkbook = paramSheetView.getWorkbook();
        int i = paramSheetView.getSheetId();
        Object localObject = localWorkbook.getDoorsUnit(i, 210, 8);

        if (localObject != null) {
          int j = ((int[])localObject)[0];
          paramPageBreakAttr.save(paramSheetView.getHost(), j);
        } else {
          // With no stored record, saving with handle 0 returns a new handle, which is stored as a
          // one-element array.
          localWorkbook.setDoorsUnit(i, 210, 8, new int[] { paramPageBreakAttr.save(paramSheetView.getHost(), 0) });
        }
      }

      return true;
    }

    return false;
  }

  public boolean hasHeaderRow() {
    return this.hasHeaderRow;
  }

  public String[] getRowLabels() {
    return this.rowLabels;
  }

  public String[] getColumnLabels() {
    return this.columnLabels;
  }

  /**
   * Row labels are 1-based: selection rows 4-5 give 行 5 and 行 6.
   */
  public String[] buildRowLabelsFromSelection() {
    int i = this.selection.getStartRow();
    int j = this.selection.getEndRow();
    String[] arrayOfString;

    int rows = j - i + 1;

    arrayOfString = new String[rows];

    int k = 0;
    String str = "行" + " ";
    while (i <= j) {
      arrayOfString[(k++)] = (str + Integer.toString(++i));
    }
    return arrayOfString;
  }

  public CellRange getSelection() {
    return this.selection;
  }

  /**
   * Undo entry for the cell moves of one sort. It keeps the permutation and the original formulas:
   * redo sorts again with moveCellsWithEdit, while undo moves the cells back with moveCells and
   * then writes the original formulas.
   */
  class MoveEdit extends PasteResult
  {
    private SheetView sheet;
    private CellRange range;
    private boolean byRow;
    private int step;
    private int[] sourceIndexes;
    private ArrayList<CellRecord> cellRecords;

    MoveEdit(SheetView paramSheetView, CellRange paramCellRange, boolean paramBoolean, int paramInt, int[] paramArrayOfInt, ArrayList<CellRecord> paramArrayList) {
      this.sheet = paramSheetView;
      this.range = paramCellRange;
      this.byRow = paramBoolean;
      this.step = paramInt;
      this.sourceIndexes = paramArrayOfInt;
      this.cellRecords = paramArrayList;
    }

    // Rows (or columns) of the range that are not hidden
    private int[] collectMovedIndices() {
      int[] arrayOfInt = new int[this.sourceIndexes.length];
      int i = this.range.getStartRow();
      int j = this.range.getStartColumn();
      int i2 = this.range.getEndRow();
      int i1 = this.range.getEndColumn();
      int l = 0;

      if (this.byRow)
      {
        while (i <= i2) {
          if (!this.sheet.isRowHidden(i))
            arrayOfInt[(l++)] = i;
          i += this.step;
        }
      }
      else {
        while (j <= i1) {
          if (!this.sheet.isColumnVisible(j))
            arrayOfInt[(l++)] = j;
          j += this.step;
        }
      }
      return arrayOfInt;
    }

    @Override
    public boolean redo() {
      int[] arrayOfInt = collectMovedIndices();

      // Redo moves the cells again without recording further edits.
      SortHandler.moveCellsWithEdit(this.sheet, this.range.getStartRow(), this.range.getStartColumn(), this.range.getEndRow(), this.range.getEndColumn(), this.byRow, arrayOfInt, this.sourceIndexes, null, null);

      return true;
    }

    @Override
    public boolean undo()
    {
      int[] arrayOfInt = collectMovedIndices();

      SortHandler.moveCells(this.sheet, this.range.getStartRow(), this.range.getStartColumn(), this.range.getEndRow(), this.range.getEndColumn(), this.byRow, arrayOfInt, this.sourceIndexes);

      // The original formulas are written after the cells are back, at the positions where they
      // were recorded.
      if (this.cellRecords != null) {
        int m = this.cellRecords.size();
        for (int k = 0; k < m; k++) {
          SortHandler.CellRecord localCellRecord = this.cellRecords.get(k);
          this.sheet.setCellValue(localCellRecord.row, localCellRecord.col, localCellRecord.value);
        }
      }

      return true;
    }
  }

  /**
   * Original value of a formula cell at its position before the sort. The column is kept as a
   * short, which holds the last column index 16383.
   */
  static class CellRecord
  {
    private int row;
    private short col;
    private Object value;

    CellRecord(int paramInt1, int paramInt2, Object paramObject) {
      this.row = paramInt1;
      this.col = (short)paramInt2;
      this.value = paramObject;
    }
  }

  /**
   * Undo entry for an auto filter's sort types. Swapping the stored array with the filter's
   * current types is its own inverse, so undo and redo run the same swap; the array is changed in
   * place.
   */
  static public class SortEdit extends PasteResult
  {
    private AutoStatusHolder sorter;
    private int[] sortTypes;

    SortEdit(AutoStatusHolder paramAutoSort, int[] paramArrayOfInt) {
      this.sorter = paramAutoSort;
      this.sortTypes = paramArrayOfInt;
    }

    private boolean swapSortTypes() {
      for (int i = 0; i < this.sortTypes.length; i++)
      {
        int j = this.sortTypes[i];
        this.sortTypes[i] = this.sorter.getSortType(i);
        this.sorter.setSortType(i, j);
      }
      return true;
    }

    @Override
    public boolean redo() {
      return swapSortTypes();
    }

    @Override
    public boolean undo() {
      return swapSortTypes();
    }
  }
}
