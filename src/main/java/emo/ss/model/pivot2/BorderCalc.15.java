package emo.ss.model.pivot2;

import emo.book.model.FilterBase;
import emo.book.model.PivotCell;
import emo.book.model.SheetDataProvider;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.doors.undo.CompoundEdit;
import emo.doors.object.FormulaCommonError;
import emo.main.MainApp;
import emo.ss.view.SheetTable;
import emo.ss.model.pivot.ItemTable;
import emo.ss.model.pivot.PivotCache;
import emo.ss.model.pivot.PivotField;
import emo.ss.model.pivot.PivotItem;
import emo.ss.model.pivot.RowModel;
import emo.ss.model.filter.FilterRule;
import emo.ss.model.h.render.DefaultSettings;
import emo.ss.model.h.render.SheetViewManager;
import emo.style.IntArrayList;
import emo.system.MessageDialog;
import java.util.Vector;

public class BorderCalc implements Disposable, SheetDataProvider {
  public static Vector<Object> savedValues = new Vector<>();
  private int rowIndex;
  private AutoSaveThread context;
  private IntArrayList style;
  private IntArrayList lineStyle;
  private IntArrayList columnStyle;
  private IntArrayList areaRefs;
  private Vector<Object> cachedValues;
  public int activeIndex;
  private int[][] cachedIndexes;
  private PivotLayout headerStyle;
  private PivotLayout arrayInfo;
  private CellRange bodyRange;
  private CellRange headRange;
  private CellRange bodyRange2;
  private CellRange summaryRange;
  private int[][] valueGrid;
  private int activeIndex2;
  private int[] cellIndex = new int[2];
  private int lastIndex = -1;
  private Vector<Vector> rowGroups = new Vector<>();
  BorderSpec owner;
  private DragHandleController context2;
  private PivotCache dataSource;
  private RowModel model;
  private SheetView context3;
  private CellRange sourceRange;

  public Object getObjectAt(int iRow, int iCol, int index) {
    return resolveObjectAt(iRow, iCol, index, false);
  }

  public Object resolveObjectAt(int iRow, int iCol, int index, boolean multi) {
    if (iRow == this.bodyRange.getStartRow()) {
      if (iCol >= this.model.getAttachments().size()) {
        return null;
      }
      return this.model.getAttachments().get(iCol);
    }
    Object v = this.headerStyle.findCellValue(iRow - this.bodyRange.getStartRow() - 1, iCol, index, multi);
    if ((index & 0x8) != 0) {
      if (v instanceof PivotCell) {
        return (PivotCell) v;
      }
      return null;
    }
    if (v instanceof PivotCell) {
      PivotCell pc = (PivotCell) v;
      if (pc.getFieldIndex() == -1) {
        return this.model.getCellList();
      }
      PivotItem[] items = this.model.getCellById(pc.getFieldIndex()).getItems();
      int itemId = pc.getItemIndex();
      for (int i = items.length; --i >= 0; ) {
        if (items[i].getItemId() == itemId) {
          return items[i];
        }
      }
      return null;
    }
    return v;
  }

  @Override
  public Object fetchValue(int row, int column, boolean loSrc) {
    return getCellObject(row, column, loSrc ? 3 : 7);
  }

  public Object getObjectAtMode(int iRow, int iCol, boolean src, boolean multi) {
    return resolveObjectAt(iRow, iCol, src ? 3 : 7, multi);
  }

  public Object getObjectByPosition(long l) {
    return evaluatePosition(l, ((PivotField) this.model.getPinnedCells().get(this.activeIndex2)).getKey());
  }

  // The position packs the row into the high 32 bits and the column into the low 32 bits.
  public Object evaluatePosition(long pos, int base) {
    savedValues.removeAllElements();
    return collectValues(this.valueGrid, (int) (pos >>> 32L), (int) (pos & -1L), base, 0, true, savedValues);
  }

  @Override
  public Object lookupValue(String s) {
    if (this.model.getCellList().size() == 0) {
      return FormulaCommonError.getError(13);
    }
    if (this.style == null) {
      this.style = new IntArrayList();
    } else {
      this.style.clear();
    }
    if (this.lineStyle == null) {
      this.lineStyle = new IntArrayList();
    } else {
      this.lineStyle.clear();
    }
    if (this.columnStyle == null) {
      this.columnStyle = new IntArrayList();
    } else {
      this.columnStyle.clear();
    }
    if (this.areaRefs == null) {
      this.areaRefs = new IntArrayList();
    } else {
      this.areaRefs.clear();
    }
    String[][] allNames = buildNameTable();
    int pos = 0;
    while (pos < s.length()) {
      int next = matchPrefixInList(s, pos, this.style);
      if (this.style.size() > 1) {
        return FormulaCommonError.getError(13);
      }
      if (next <= pos) {
        next = matchTwoIndexed(s, allNames, findNamedStyle(s, next, this.lineStyle), this.columnStyle, this.areaRefs);
        if (next < 0 || next == pos) {
          return FormulaCommonError.getError(9);
        }
      }
      pos = next;
    }
    if (this.style.size() == 0 && this.columnStyle.size() == 0) {
      return FormulaCommonError.getError(13);
    }
    resolveCellFormats(this.columnStyle, this.areaRefs);
    return evaluateWithArrays(this.style.size() != 0 ? this.style.at(0) : 0, this.columnStyle, this.areaRefs);
  }

  @Override
  public Object fetchValues(Vector<?> vector) {
    int si;
    if (vector.size() < 2 || (vector.size() & 1) != 0) {
      return FormulaCommonError.getError(13);
    }
    String boName = (String) vector.get(0);
    ItemTable table = this.model.getCellList();
    int tableCount = table.size();
    for (si = tableCount; si-- > 0; ) {
      if (!table.getName(si).equals(boName))
        continue;
      break;
    }
    if (si == -1) {
      for (int i = 0; i < tableCount; ++i) {
        if (!table.getItem(i).getLabelText().equals(boName))
          continue;
        si = i;
        break;
      }
    }
    if (si == -1) {
      return FormulaCommonError.getError(13);
    }
    IntArrayList fieldIds = new IntArrayList();
    IntArrayList itemIds = new IntArrayList();
    Vector<Object> objs = new Vector<Object>();
    Vector<PivotField> topCells = this.model.getFrontCells();
    objs.addAll(topCells);
    objs.addAll(this.model.getAttachments());
    objs.addAll(this.model.getBottomItems());
    int count = objs.size();
    if (count == 0) {
      return evaluateWithArrays(si, (IntArrayList) null, (IntArrayList) null);
    }
    for (int i = 2; i < vector.size(); i += 2) {
      String fieldName = (String) vector.get(i);
      if (fieldName == null || fieldName.length() == 0) {
        return FormulaCommonError.getError(13);
      }
      Object value = vector.get(i + 1);
      if (value == null || value.equals("")) {
        return FormulaCommonError.getError(13);
      }
      String valStr = value.toString();
      FilterBase obj = null;
      for (int f = count; f-- > 0; ) {
        FilterBase candidate = (FilterBase) objs.get(f);
        if (candidate.getText().equals(fieldName)) {
          obj = candidate;
          break;
        }
      }
      if (obj == null) {
        return FormulaCommonError.getError(13);
      }
      if (obj instanceof PivotField) {
        PivotField pivotField = (PivotField) obj;
        PivotItem[] pis = pivotField.getItems();
        int fieldIndex = pivotField.getKey();
        boolean flag = false;
        int m = pis.length;
        while (m-- > 0) {
          if (!valuesEqual(value, this.model.getValueOrText(fieldIndex, pis[m].getItemId(), false)) && !valStr.equals(this.model.getValue(fieldIndex, pis[m].getItemId()))) continue;
          if (pis[m].isHidden()) {
            return FormulaCommonError.getError(13);
          }
          if (topCells.indexOf(obj) >= 0 && pivotField.getSelectedIndex() != m) {
            return FormulaCommonError.getError(13);
          }
          flag = true;
          itemIds.add(pis[m].getItemId());
          break;
        }
        if (!flag) {
          return FormulaCommonError.getError(13);
        }
        fieldIds.add(fieldIndex);
        continue;
      }
      ItemTable bo = (ItemTable) obj;
      if (bo.getName(si).equals(valStr) || bo.getItem(si).getLabelText().equals(valStr)) continue;
      return FormulaCommonError.getError(13);
    }
    return evaluateWithArrays(si, fieldIds, itemIds);
  }

  @Override
  public void register(SheetView sheet) {
    if (this.activeIndex == 0) {
      return;
    }
    this.model.release(sheet);
    this.activeIndex = 0;
  }

  @Override
  public void registerAt(SheetView sheet, int area) {
    Object[] rowData = sheet.getRowData(this.activeIndex);
    if (rowData != null && rowData.length >= 7 && rowData[6] instanceof Integer) {
      sheet.setRowValue(((Integer) rowData[6]).intValue(), 13, area);
    }
  }

  public void setFormula(RowModel model) {
    if (model.getSpec() == this.model.getSpec()) {
      boolean intervalNew = model.isSupported();
      boolean intervalOld = this.model.isSupported();
      int newInterval = model.getRowHeight();
      int oldInterval = this.model.getRowHeight();
      if (intervalNew) {
        if (!intervalOld || oldInterval != newInterval) {
          if (this.context == null) {
            this.context = new AutoSaveThread(this);
          } else {
            this.context.setInterval(newInterval);
          }
          this.context.start();
        }
      } else if (intervalOld) {
        if (this.context != null) {
          this.context.stop();
        }
      }
    }
    this.model = model;
    this.dataSource = model.getSpec();
  }

  public void setFunctionGroup(BorderSpec borderSpec) {
    this.owner = borderSpec;
  }

  public void applyEdits(boolean ignoreHistory) {
    applyToGroup(ignoreHistory, false);
  }

  public void applyToGroup(boolean ignoreHistory, boolean history) {
    RowModel previous = null;
    CompoundEdit undo;
    if (!ignoreHistory) {
      undo = new CompoundEdit();
      previous = this.model.copyWithFormat(this.context3.getWorkbook());
    } else {
      undo = null;
    }
    Workbook wb = this.context3.getWorkbook();
    PivotCache pc = this.model.getSpec();
    pc.getSourceRef();
    if (!pc.refresh(wb)) {
      return;
    }
    SheetTable activeTable = MainApp.getInstance().getActiveTable();
    if (this.owner == null) {
      this.owner = (BorderSpec) this.context3.getWorkbook().getFunction(14);
    }
    SheetDataProvider[] entries = this.owner.getEntries();
    for (int i = entries.length; i-- > 0; ) {
      SheetDataProvider provider = entries[i];
      BorderCalc border = (BorderCalc) provider;
      if (border.getModel().getSpec().rowId != pc.rowId) continue;
      CellRange range = this.model.getDoorObject();
      if (range != null) {
        DefaultSettings.applyLibraryNames(this.context3, range.getStartRow(), range.getEndRow(), range.getStartColumn(), range.getEndColumn(), this.model);
      }
      if (ignoreHistory) {
        if (history) {
          border.apply(null, null, null, true, true);
        } else {
          border.refreshAll();
        }
      } else {
        undo.addEdit(new ObjectCommand(provider, previous));
        border.refreshAll();
        border.context2.setView(activeTable);
      }
      AutoSaveThread thread = border.context;
      if (thread != null) {
        thread.resume();
      }
    }
    if (!ignoreHistory) {
      undo.end();
      EditUndoHelper.recordEdit(undo, wb, "");
    }
    SheetViewManager.refreshForGrid(this.model);
  }

  public boolean clampRange(CellRange range, int startRow, int startCol, int maxRow, int maxCol) {
    if (range == null) {
      return true;
    }
    boolean flag = false;
    if (range.getEndRow() + startRow > maxRow) {
      range.setEndRow(maxRow - startRow);
      flag = true;
    }
    if (range.getStartRow() > range.getEndRow()) {
      range.setStartRow(range.getEndRow());
    }
    if (range.getEndColumn() + startCol > maxCol) {
      range.setEndColumn(maxCol - startCol);
      flag = true;
    }
    if (range.getStartColumn() > range.getEndColumn()) {
      range.setStartColumn(range.getEndColumn());
    }
    return !flag;
  }

  public boolean tryApply(RowModel newModel, SheetView sheet) {
    return tryApplyInRange(newModel, sheet, null);
  }

  public boolean tryApplyInRange(RowModel newModel, SheetView sheet, CellRange range) {
    return this.drawPivotRange(newModel, sheet, range, false);
  }

  public boolean applyFormulaToSheet(RowModel newModel, SheetView sheet, CellRange selectionRange, boolean keyGranular) {
    if (this.dataSource == null || sheet == null) {
      return false;
    }
    if (!keyGranular && this.isRangeProtected(this.context3, this.sourceRange, this.summaryRange, this.cachedIndexes)) {
      return false;
    }
    Vector<PivotField> cells = newModel.getFrontCells();
    Vector<FilterBase> attachments = newModel.getAttachments();
    Vector<FilterBase> bottomItems = newModel.getBottomItems();
    Vector<PivotField> pinnedCells = newModel.getPinnedCells();
    if (!newModel.isFlag20()) {
      for (PivotField field : newModel.getCells()) {
        if (field.getFilters() == null || field.getFilters().length != 2) continue;
        field.removeFilter((FilterRule) null);
      }
    }
    PivotCache cache = newModel.getSpec();
    int[][] indexMap = DefaultSettings.filterRows(newModel, null,
        this.excludeMergedCellsChecked(newModel, bottomItems,
            this.excludeMergedCellsChecked(newModel, attachments,
                this.excludeMergedCells(newModel, cells, cache.getMapping()), false), false));
    int[][] rowsLayout = (int[][]) CellTextUtil.deepClone((Object) indexMap);
    PivotLayout layout1 = new PivotLayout(attachments, pinnedCells, newModel, cache, indexMap, true);
    PivotLayout layoutTwo = new PivotLayout(bottomItems, pinnedCells, newModel, cache, rowsLayout, false);
    this.propagateHidden(indexMap, layout1.getIndexMap(), layoutTwo.getIndexMap());
    CellRange screenPosition = new CellRange();
    CellRange rangeOne = new CellRange();
    CellRange rangeTwo = new CellRange();
    CellRange rangeThree = new CellRange();
    if (selectionRange == null) {
      if (this.sourceRange == null) {
        selectionRange = new CellRange(0, 0, 0, 0);
      } else {
        selectionRange = new CellRange(this.sourceRange);
      }
    }
    if (newModel.isFlag27() && attachments.size() > 0 || pinnedCells.size() > 0) {
      int size = bottomItems.size();
      int pivotCellStartRow = attachments.size() > 0 ? size : size + 1;
      if (!newModel.visible && bottomItems.size() == 0 && pinnedCells.size() <= 1) {
        pivotCellStartRow = Math.max(1, pivotCellStartRow);
      } else if (newModel.visible && size == 1 && bottomItems.get(0) instanceof ItemTable) {
        pivotCellStartRow = attachments.size() == 0 ? 1 : 0;
      }
      screenPosition.setStartRow(pivotCellStartRow);
      int n;
      if (attachments.size() > 0) {
        n = layout1.getCursor();
        if ((attachments.size() != 1 || attachments.get(0) instanceof PivotField) && newModel.isVisible()) {
          if (layout1.isGrouped()) {
            n += pinnedCells.size();
          } else {
            n++;
          }
        }
      } else if (layout1.isGrouped()) {
        n = pinnedCells.size();
      } else {
        n = 0;
      }
      screenPosition.setEndRow(pivotCellStartRow + n);
      screenPosition.setStartColumn(0);
      screenPosition.setEndColumn(layout1.getColumnCount() > 0 ? layout1.getColumnCount() - 1 : 0);
    } else {
      screenPosition.setStartColumn(0);
      screenPosition.setEndColumn(layout1.getColumnCount() > 0 ? layout1.getColumnCount() - 1 : 0);
      screenPosition.setStartRow(bottomItems.size() > 1 ? bottomItems.size() + 1 : 1);
      screenPosition.setEndRow(13);
    }
    int pivotCellEndColumn;
    if (newModel.isFlag27() && bottomItems.size() > 0 || pinnedCells.size() > 0) {
      rangeOne.setStartRow(0);
      int size = bottomItems.size();
      rangeOne.setEndRow(!newModel.visible && bottomItems.size() == 0 && pinnedCells.size() <= 1
          ? Math.max(attachments.size() > 0 ? 1 : 0, size)
          : newModel.visible && size == 1 && bottomItems.get(0) instanceof ItemTable ? 0 : size);
      int pivotCellStartColumn = layout1.getColumnCount() > 0 ? layout1.getColumnCount() : 1;
      rangeOne.setStartColumn(pivotCellStartColumn);
      int n;
      if (bottomItems.size() > 0) {
        n = layoutTwo.getCursor();
        if (!newModel.isBordered() && bottomItems.size() > 1 || !newModel.isBordered()) {
          if (bottomItems.size() == 1 && layoutTwo.isGrouped() && newModel.visible) {
            n += pinnedCells.size();
          }
        } else if (!layoutTwo.isGrouped()) {
          n++;
        } else if (bottomItems.size() > 1 || n == 0) {
          n += pinnedCells.size();
        }
        if (n < bottomItems.size()) {
          n = bottomItems.size();
        }
      } else if (layoutTwo.isGrouped()) {
        n = pinnedCells.size();
      } else {
        n = 0;
      }
      pivotCellEndColumn = pivotCellStartColumn + (n > 0 ? n - 1 : n);
    } else {
      rangeOne.setStartRow(0);
      rangeOne.setEndRow(bottomItems.size() > 0 ? bottomItems.size() : 0);
      pivotCellEndColumn = layout1.getColumnCount() > 0 ? layout1.getColumnCount() : 1;
      rangeOne.setStartColumn(pivotCellEndColumn);
      pivotCellEndColumn += 5;
    }
    rangeOne.setEndColumn(pivotCellEndColumn);
    rangeTwo.setStartRow(rangeOne.getEndRow() + 1);
    rangeTwo.setEndRow(screenPosition.getEndRow());
    rangeTwo.setStartColumn(screenPosition.getEndColumn() + 1);
    rangeTwo.setEndColumn(rangeOne.getEndColumn());
    rangeThree.setStartColumn(0);
    rangeThree.setEndRow(-2);
    int cellCount = cells.size();
    if (cellCount != 0) {
      int columnCount = newModel.getWidth();
      if (columnCount == 0) {
        columnCount = cellCount;
      }
      if (newModel.isLocked()) {
        if (cellCount > columnCount) {
          int quotient = cellCount / columnCount;
          rangeThree.setEndColumn((cellCount % columnCount != 0 ? quotient + 1 : quotient) * 3 - 2);
          rangeThree.setStartRow(-(columnCount + 1));
        } else {
          rangeThree.setStartRow(-(cellCount + 1));
          rangeThree.setEndColumn(1);
        }
      } else if (cellCount > columnCount) {
        int quotient = cellCount / columnCount;
        int rowCount = cellCount % columnCount != 0 ? quotient + 1 : quotient;
        rangeThree.setEndColumn(columnCount * 3 - 2);
        rangeThree.setStartRow(-(rowCount + 1));
      } else {
        rangeThree.setStartRow(-1);
        rangeThree.setEndColumn(cellCount * 3 - 2);
      }
      if (rangeThree.getStartRow() + selectionRange.getStartRow() < 0) {
        selectionRange.setStartRow(-rangeThree.getStartRow());
      }
    } else {
      rangeThree.setStartRow(-2);
      if (this.sourceRange == null) {
        selectionRange.setStartRow(2);
      }
    }
    if (rangeThree.getEndColumn() < rangeTwo.getEndColumn()) {
      rangeThree.setEndColumn(rangeTwo.getEndColumn());
    }
    int rowOffset = selectionRange.getStartRow();
    int colOffset = selectionRange.getStartColumn();
    // Every range is clamped to the sheet bounds, so each call must run.
    boolean clipped = !this.clampRange(screenPosition, rowOffset, colOffset, 0xFFFFF, 0x3FFF);
    clipped = !this.clampRange(rangeOne, rowOffset, colOffset, 0xFFFFF, 0x3FFF) || clipped;
    clipped = !this.clampRange(rangeTwo, rowOffset, colOffset, 0xFFFFF, 0x3FFF) || clipped;
    clipped = !this.clampRange(rangeThree, rowOffset, colOffset, 0xFFFFF, 0x3FFF) || clipped;
    if (!keyGranular && clipped && MessageDialog.showOnUiThread("") != 0) {
      return false;
    }
    int[][] overlaps = this.buildRowLayout(cells, newModel, selectionRange);
    if (!keyGranular && this.isRangeProtected(sheet, selectionRange, rangeTwo, overlaps)) {
      return false;
    }
    if (!keyGranular && this.hasFormulaResult(sheet, selectionRange, rangeTwo, rangeThree)) {
      MessageDialog.showOnUiThread("");
      return false;
    }
    if (!keyGranular && this.hasOverlap(sheet, selectionRange, rangeTwo, overlaps)) {
      MessageDialog.showOnUiThread("");
      return false;
    }
    if (!keyGranular && this.hasOccupiedCells(sheet, selectionRange, rangeTwo, overlaps) && MessageDialog.showOnUiThread("") != 0) {
      return false;
    }
    this.context3 = sheet;
    this.valueGrid = indexMap;
    this.sourceRange = selectionRange;
    this.bodyRange = screenPosition;
    this.headRange = rangeOne;
    this.summaryRange = rangeTwo;
    this.bodyRange2 = rangeThree;
    this.headerStyle = layout1;
    this.arrayInfo = layoutTwo;
    this.model = newModel;
    this.dataSource = newModel.getSpec();
    this.cachedIndexes = overlaps;
    return true;
  }

}
