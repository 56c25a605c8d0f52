package emo.ss.model.pivot2;

import emo.base.ScanState;
import emo.book.model.FilterBase;
import emo.book.model.PivotCell;
import emo.book.model.PivotModel;
import emo.book.model.SheetDataProvider;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.format.NumberParser2;
import app.doors.CellRange;
import app.doors.Disposable;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.main.MainApp;
import emo.ss.embed.TableView;
import emo.ss.formula.CellFormulaEvaluator;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.model.named.NamedRangeManager;
import emo.ss.model.named.PageBreakHelper;
import emo.ss.model.pivot.PivotCache;
import emo.ss.model.pivot.PivotField;
import emo.ss.model.pivot.PivotItem;
import emo.ss.model.pivot.RowModel;
import emo.ss.model.h.render.SheetViewManager;
import emo.ss1.cell.ActionFactory.ObjectListUndo;
import java.util.Vector;

public class BorderCalc implements Disposable, SheetDataProvider {

	private AutoSaveThread autoSaveThread;
	private ScanState scanState;
	public int activeIndex;
	private int activeIndex2;
	private int[] pairBuffer = new int[2];
	private int lastIndex = -1;
	private CellRange summaryRange;
	private CellRange bodyRange;
	private CellRange headRange;
	private CellRange bodyRange2;
	private CellRange sourceRange;
	private LayoutSettings context2;
	private BookmarkState headerStyle;
	private BookmarkState arrayInfo;
	private int[][] cachedIndexes;
	private SheetView context3;
	boolean disposed = false;
	private Vector<Vector> bookmarkEnds = new Vector<Vector>();
	private boolean dirty;
	BorderSpec owner;
	private int[][] valueGrid;
	private PivotCache dataSource;
	private RowModel model;

	public boolean apply(final RowModel m, SheetView sheet, CellRange range, boolean toRow, boolean isReady) {

		if (sheet == null) {
			sheet = this.context3;
		}
		int oldRIndex = sourceRange == null ? 0 : sourceRange.getStartRow();
		int oldCIndex = sourceRange == null ? 0 : sourceRange.getStartColumn();
		Workbook book = sheet.getWorkbook();
		boolean flag = book.getResetFlag();
		book.resetFlag(false);
		try {
			// 要保存的变量
			CellRange oldSummaryRange = summaryRange;
			CellRange oldBodyRange2 = bodyRange2;
			int[][] oldIndexes = cachedIndexes;
			RowModel oldModel = model;
			SheetView currentSheet = context3;
			SheetView oldSheet = currentSheet;
			CompoundEdit compound = null;
			if (!toRow) {
				compound = new CompoundEdit();
				compound.addEdit(new ObjectCommand(this, oldModel, currentSheet, oldRIndex, oldCIndex));
			}
			if (!applyFormulaToSheet(m == null ? oldModel : m, sheet, range, m == null)) {
				return false;
			}

			if (m != null) {
				// 如果不是固定类型的透视表，且之前是固定类型的，则需要将打印的列标签重置
				if (!m.isEditable() && oldModel.isEditable()) {
					NamedRangeManager.setPrintTitles(sheet.getWorkbook(), sheet, new String[] { "", "" });
				}
			}
			int offrIdx = cachedIndexes == null ? 0 : cachedIndexes[0][1];
			int offcIdx = cachedIndexes == null ? 0 : cachedIndexes[0][2];
			int rIdx = sourceRange.getStartRow();
			int cIdx = sourceRange.getStartColumn();

			if (range == null) {
				range = sourceRange;
			}
			if (!toRow) {
				compound.addEdit(createEdit(sheet, range.getStartRow(), range.getStartColumn(), this.summaryRange,
						this.bodyRange2, this.cachedIndexes));
				compound.addEdit(new ObjectListUndo(sheet));
				compound.addEdit(createEdit(oldSheet, oldRIndex, oldCIndex, oldSummaryRange, oldBodyRange2, oldIndexes));
			} else {
				createEditWithOptions(sheet, range.getStartRow(), range.getStartColumn(), this.summaryRange, bodyRange2,
						cachedIndexes, isReady);
				createEditWithOptions(oldSheet, oldRIndex, oldCIndex, oldSummaryRange, oldBodyRange2, oldIndexes, isReady);
			}

			if (sheet.getWorkbook() != oldSheet.getWorkbook()) {
				dataSource = dataSource.copy(oldSheet.getWorkbook());
				m.setSpec(dataSource);
				this.activeIndex = 0;
			} else if (sheet != oldSheet) {
				this.attachSheet(oldSheet);
				this.activeIndex = 0;
			}
			if (this.owner == null)
				this.owner = (BorderSpec) sheet.getWorkbook().getFunction(0xE);
			this.owner.register(this);
			if (SheetViewManager.getView() != null) {
				SheetViewManager.show(this, MainApp.getInstance().getActiveTable(), true);
			}

			renderRange(sheet, valueGrid);

			updateBorders(sheet);

			if (!isReady) {
				FormulaRecalc.recalcSheetRange(book, sheet, offrIdx + rIdx, offcIdx + cIdx,
						this.summaryRange.getEndRow() + rIdx, this.summaryRange.getEndColumn() + cIdx);
			}
			if (model.isClipped()) {
				recordEdits(sheet, compound);
			}
			if (sheet == book.getSheet()
					&& !PivotCellUtils.containsCell(this, sheet.getActiveRow(), sheet.getActiveColumn())) {
				Vector<CellRange> rangeVector = new Vector<CellRange>();
				rangeVector.add(new CellRange(rIdx, cIdx, rIdx, cIdx));
				sheet.selectRanges(rangeVector, rIdx, cIdx, true);
			}
			if (oldSheet == sheet && m != oldModel) {
				if (model.getCellList() != null) {
					oldModel.releaseCells(oldSheet);
				} else {
					oldModel.release(oldSheet);
				}
			}
			if (dataSource.getSettings() == null ? false : dataSource.getSettings().isAutoRefresh()) {
				int seconds = dataSource.getSettings().getRefreshInterval();
				if (autoSaveThread == null) {
					autoSaveThread = new AutoSaveThread(this);
					autoSaveThread.setInterval(seconds);
					autoSaveThread.start();
				} else {
					autoSaveThread.setInterval(seconds);
				}
			} else {
				if (autoSaveThread != null) {
					autoSaveThread.cancel();
					autoSaveThread.interrupt();
					autoSaveThread = null;
				}
			}
			if (!book.isRecovering() && !toRow) {
				StringBuffer buf = new StringBuffer();
				buf.append((char) range.getStartRow()).append((char) range.getStartColumn())
						.append((char) (this.activeIndex >>> 16)).append((char) this.activeIndex);
				Vector<Object> vector = new Vector<Object>();
				vector.add(Integer.valueOf(sheet.getId()));
				compound.end();
				EditUndoHelper.recordEdit(compound, book, "");
			}
			TableView tableView = MainApp.getInstance().getActiveTable();
			if (tableView != null)
				context2.refresh(tableView);
		} finally {
			book.resetFlag(flag);
		}
		return true;
	}

	@Override
	public Object[] readRows(ValueWrapper context) {
		int[][] oldInt = valueGrid;
		int oldStart = pairBuffer[0];
		int oldEnd = pairBuffer[1];
		int n = oldInt[0].length;
		Object[] rets = new Object[n];
		for (int i = 0; i < n; i++) {
			pairBuffer[0] = i;
			pairBuffer[1] = i;
			rets[i] = CellFormulaEvaluator.evaluate(context, context3, 0, 0, this);
		}
		valueGrid = oldInt;
		pairBuffer[0] = oldStart;
		pairBuffer[1] = oldEnd;
		return rets;
	}

	@Override
	public SheetView getTarget() {
		return this.context3;
	}

	@Override
	public SheetDataProvider withTarget(final SheetView sheet) {
		final RowModel copyModel = model.copyWithStyle(this.context3, sheet);
		BorderCalc copy = new BorderCalc(copyModel, sheet);
		copy.sourceRange = (CellRange) this.sourceRange.clone();
		int[][] cachedIndexes = this.cachedIndexes;
		if (cachedIndexes != null) {
			copy.cachedIndexes = (int[][]) cachedIndexes.clone();
		}
		int[][] grid = this.valueGrid;
		if (grid != null) {
			copy.valueGrid = (int[][]) grid.clone();
		}
		if (this.headerStyle != null) {
			copy.headerStyle = new BookmarkState(copyModel.getRowFields(), copyModel.getDataFields(), copyModel,
					copyModel.getCache(), copy.valueGrid, true);
		}

		if (this.arrayInfo != null) {
			copy.arrayInfo = new BookmarkState(copyModel.getColumnFields(), copyModel.getDataFields(), copyModel,
					copyModel.getCache(), copy.valueGrid, false);
		}
		CellRange oRange = this.bodyRange;
		if (oRange != null) {
			copy.bodyRange = (CellRange) oRange.clone();
		}
		CellRange pRange = this.headRange;
		if (pRange != null) {
			copy.headRange = (CellRange) pRange.clone();
		}
		CellRange qRange = this.bodyRange2;
		if (qRange != null) {
			copy.bodyRange2 = (CellRange) qRange.clone();
		}
		CellRange sRange = this.summaryRange;
		if (sRange != null) {
			copy.summaryRange = (CellRange) sRange.clone();
		}
		copy.context2 = new LayoutSettings(copy);
		copy.context3 = sheet;
		copy.dirty = this.dirty;
		copy.dataSource = copyModel.getCache();
		if (autoSaveThread != null) {
			copy.autoSaveThread = new AutoSaveThread(copy);
			autoSaveThread.start();
		}
		return copy;
	}

	public Object getCellObject(int r, int c, int vi) {

		if (r == headRange.getStartRow()) {
			int colIdx = c - this.headRange.getStartColumn();
			Vector vecCol = model.getColumnFields();
			if ((vecCol.size() == 0 && !headerStyle.hasDataItems()) || arrayInfo.hasDataItems() && vecCol.size() == 1) {
				if (model.visible) {
					vecCol = model.getDataFields();
				}
			}
			if (colIdx >= vecCol.size()) {
				return null;
			} else {
				return vecCol.get(colIdx);
			}
		}

		int rowIdx = r - this.headRange.getStartRow() - 1;
		int colIdx = c - this.headRange.getStartColumn();
		Object colValue = arrayInfo.getValue(rowIdx, colIdx, vi);
		if ((vi & 8) != 0) {
			if (colValue instanceof PivotCell)
				return (PivotCell) colValue;
			return null;
		} else {
			if (colValue instanceof PivotCell) {
				PivotCell cell = (PivotCell) colValue;
				PivotField field = model.getField(cell.getFieldIndex());
				if (field != null && !field.isDataField()) {
					PivotItem[] items = field.getItems();
					int groupId = cell.getItemIndex();
					for (int i = items.length; --i >= 0;) {
						if (items[i].getIndex() == groupId)
							return items[i];
					}
				}
				return null;
			} else {
				return colValue;
			}
		}
	}

	@Override
	public Object fetchRaw(int col, int row, boolean format) {
		return getObjectAtMode(col, row, format, false);
	}

	// Only quote sheet names if it's necessary.
	public String quoteIfNeeded(String arg) {
		if (!CellTextUtil.isValidSheetName(arg) || arg.indexOf(' ') > -1) {
			arg = "'" + arg + '\'';
		} else {
			try {
				double value = NumberParser2.parse(arg);
				if (!Double.isNaN(value)) {
					arg = "'" + arg + '\'';
				}
			} catch (Exception e) {
			}
		}

		// parentheses need to be quoted too.
		if (arg.charAt(0) != '\'' && (arg.indexOf('(') >= 0 || arg.indexOf(')') >= 0)) {
			arg = "'" + arg + '\'';
		}
		return arg;
	}

	@Override
	public CellRange getHead() {
		return bodyRange;
	}

	@Override
	public Edit fetchRange(int column, int row, boolean command) {
		ObjectCommand edit = null;
		if (command) {
			edit = new ObjectCommand(this, column, row);
		}
		if (model.getPageFields().size() > 0 && bodyRange2 != null
				&& sourceRange.getStartRow() + bodyRange2.getStartRow() + column < 0) {
			column = -(sourceRange.getStartRow() + bodyRange2.getStartRow());
		}

		// 重置数据源范围
		sourceRange.setStartColumn(sourceRange.getStartColumn() + row);
		sourceRange.setEndColumn(sourceRange.getEndColumn() + row);
		sourceRange.setStartRow(sourceRange.getStartRow() + column);
		sourceRange.setEndRow(sourceRange.getEndRow() + column);
		return edit;
	}

	public BorderCalc cloneFor(SheetView sheet) {
		final RowModel copyModel = model.copyRow();
		BorderCalc pivotTable = new BorderCalc(copyModel, sheet, false);

		pivotTable.arrayInfo = getColView().copyFor(copyModel);
		pivotTable.headerStyle = getRowView().copyFor(copyModel);
		pivotTable.bodyRange2 = new CellRange(bodyRange2);
		pivotTable.bodyRange = new CellRange(bodyRange);
		pivotTable.headRange = new CellRange(headRange);
		pivotTable.summaryRange = new CellRange(summaryRange);
		if (this.cachedIndexes != null)
			pivotTable.cachedIndexes = (int[][]) this.cachedIndexes.clone();
		pivotTable.sourceRange = new CellRange(sourceRange);
		pivotTable.dataSource.setSelection(pivotTable);
		return pivotTable;
	}

	public int store(SheetView sheet) {
		if (sheet != this.context3) {
			this.activeIndex = 0;
		}
		if (this.activeIndex != 0 && sheet.getStoredObject(this.activeIndex, 0) instanceof Integer) {
			sheet.setStoredObject(this.activeIndex, 0, this.activeIndex, 1);
			sheet.setStoredObject(this.activeIndex, 1, this.bodyRange, 1);
			sheet.setStoredObject(this.activeIndex, 2, this.headRange, 1);
			sheet.setStoredObject(this.activeIndex, 3, this.bodyRange2, 1);
			sheet.setStoredObject(this.activeIndex, 4, this.summaryRange, 1);
			sheet.setStoredObject(this.activeIndex, 5, this.sourceRange, 1);
			sheet.setStoredValue(this.activeIndex, 6, model.save(sheet, false));
		} else {
			if (sheet.getWorkbook() != this.context3.getWorkbook()) {
				dataSource = dataSource.copy(sheet.getWorkbook());
				this.model.setSpec(dataSource);
			}
			Object[] first = new Object[] { 0, this.bodyRange, this.headRange, this.bodyRange2, this.summaryRange,
					this.sourceRange, model.save(sheet, true) };

			this.activeIndex = sheet.addStoredObject(first);
			sheet.setStoredObject(this.activeIndex, 0, this.activeIndex, 1);
			dataSource.setSelection(this);
		}
		return this.activeIndex;
	}

	@Override
	public CellRange getTail() {
		return this.headRange;
	}

	@Override
	public void dispose() {
		synchronized (this) {
			this.disposed = true;
		}
		if (context3 == null) {
			return;
		}

		Workbook book = this.context3.getWorkbook();
		if (book == null) {
			return;
		}
		SheetViewManager.refresh();
		model.detach(this.context3);
		this.dataSource.unregister(this, book);
		this.context3.removeStoredObject(this.activeIndex);
		this.activeIndex = 0;
		this.cachedIndexes = null;
		this.model = null;
		this.headerStyle = null;
		this.bodyRange = null;
		this.headRange = null;
		this.bodyRange2 = null;
		this.sourceRange = null;
		this.summaryRange = null;
		this.context2 = null;
		this.context3 = null;
		this.valueGrid = null;
		this.dataSource = null;
		autoSaveThread = null;
	}

	@Override
	public CellRange getCurrent() {
		if (bodyRange2 == null) {
			bodyRange2 = new CellRange();
			fillEmptyRange(bodyRange2);
		}
		return bodyRange2;
	}

	@Override
	public CellRange getNext() {
		return this.summaryRange;
	}

	@Override
	public void reload() {
		applyEdits(false);
	}

	@Override
	public Vector<FilterBase> getSections() {
		return model.getRowFields();
	}

	@Override
	public Vector<FilterBase> getLayers() {
		return model.getColumnFields();
	}

	@Override
	public int[][] getMatrix() {
		return cachedIndexes;
	}

	@Override
	public int getSize() {
		return activeIndex;
	}

	@Override
	public PivotModel getFirstKey() {
		return getRowView();
	}

	@Override
	public PivotModel getLastKey() {
		return getColView();
	}

	public boolean refreshAll() {
		return drawPivotRange(null, null, null, true);
	}

	void clearRange() {
		boolean needRefreshPageBreak = false;
		Vector<FilterBase> vec = model.getRowFields();
		for (int i = vec.size(); --i >= 0;) {
			FilterBase field = vec.get(i);
			if (field instanceof PivotField) {
				if (((PivotField) field).isInsertPageBreak()) {
					int startRowIdx = sourceRange.getStartRow() + summaryRange.getStartRow();
					int endRowIdx = sourceRange.getStartRow() + summaryRange.getEndRow();
					SheetView sheet = this.context3;
					Vector vector = sheet.getPageBreaks();
					int n1;
					if (vector != null) {
						for (n1 = vector.size(); --n1 >= 0;) {
							int pagebreak = ((Integer) vector.get(n1)).intValue();
							if (pagebreak < startRowIdx || pagebreak > endRowIdx) {
							} else {
								vector.remove(n1);
							}
						}
						sheet.setPageBreaks(vector);
					}
					needRefreshPageBreak = true;
					break;
				}
			}
		}
		headerStyle.clear(this.context3, this.bodyRange.getStartRow() + this.sourceRange.getStartRow(),
				this.summaryRange.getEndRow() + this.sourceRange.getStartRow());
		if (needRefreshPageBreak) {
			this.context3.setPageBreaks(this.context3.getPageBreaks());
			this.context3.setPageBreaksChanged(true);
		} else {
			PageBreakHelper.forSheet(this.context3).reset();
		}
	}

	public Vector<PivotField> getFirstRanges() {
		return model.getPageFields();
	}

	public Vector<PivotField> getLastRanges() {
		return model.getDataFields();
	}

	public LayoutSettings getRefresher() {
		return this.context2;
	}

	public RowModel getModel() {
		return model;
	}

	public BookmarkState getRowView() {
		return this.headerStyle;
	}

	public BookmarkState getColView() {
		return this.arrayInfo;
	}

	public PivotCache getModelState() {
		return dataSource;
	}

	public Vector<CellRange> getRanges() {
		Vector<CellRange> ranges = new Vector<CellRange>();
		int rIndex = sourceRange.getStartRow();
		int cIndex = sourceRange.getStartColumn();
		CellRange rangeA = new CellRange(rIndex, cIndex, rIndex + summaryRange.getEndRow(),
				cIndex + summaryRange.getEndColumn());
		ranges.add(rangeA);
		int n = model.getPageFields().size();
		if (n > 0) {
			// page field area above the table, separated by one blank row
			CellRange r = new CellRange(rIndex - n - 1, cIndex, rIndex - 2, cIndex + 1);
			ranges.add(r);
		}
		return ranges;
	}

	public BorderSpec getListener() {
		return this.owner;
	}

}
