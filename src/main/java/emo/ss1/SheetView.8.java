package emo.ss1;

import com.android.a.a.g;
import com.android.a.a.x;
import com.javax.swing.event.EventListenerList;
import emo.chart.attr.ChartObject;
import emo.commonkit.CellTextUtil;
import emo.commonkit.MeasureUtil;
import emo.commonkit.shape.ShapeItem;
import emo.commonkit.ink.StrokeRenderer;
import app.doors.CellGrid;
import app.doors.CellRange;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DoorsRecord;
import app.doors.Header;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.fc.core.CellHandler;
import emo.formula.engine.CellContext;
import app.table.action.EditController;
import emo.editor.control.EditableObject;
import emo.book.model.CellAttribute;
import emo.book.model.DocumentStore;
import emo.iface.sheet.EmbeddedObject;
import emo.i.i.layout.LayoutInfo;
import emo.iface.sheet.SheetApi;
import emo.book.model.SheetDataProvider;
import emo.book.model.SheetEvent;
import emo.book.model.SheetListener;
import emo.book.model.ValueWrapper;
import emo.iface.sheet.WorkbookModel;
import emo.ss.beans.arrays.ArrayHolder;
import emo.ss.beans.arrays.TraceCell;
import emo.fc.oox.notes.FormatInfo;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.filter.FilterFunction;
import emo.ss.link.LinkUtils;
import app.doors.ColorScheme;
import emo.ss.model.ModelRun;
import emo.ss.model.RangeCollectionHandler;
import emo.ss.model.RangeSelection;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.pivot.base.PivotFunction;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.layout.ObjectOperation;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss1.edit.undo.GridColorEdit;
import emo.ss1.edit.undo.GroupStateEdit;
import emo.ss1.edit.undo.RangeFormatEdit;
import emo.ss1.sparse.CellIterator;
import emo.ss1.attr.RowHeightCalc;
import emo.ss1.attr.SheetUtil;
import emo.style.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SheetView extends CellGrid implements Disposable, Copyable, SheetApi {

	private static boolean sharedFlag;
	private static int defaultColumnWidth = MeasureUtil.toPixelsInt(409.0F); // 缺省宽度象素值
	private static int defaultWidth = MeasureUtil.toPixelsInt(1530.0F); // 缺省宽度象素值

	public int activeMode;
	public boolean modified;
	private DoorsRecord document;
	private String name2;
	private byte groupState;
	private byte anchorFlag;
	private boolean frozen;
	private com.android.a.a.x attributes;
	private Vector pendingEdits;
	private Vector cellListeners;
	private Vector listeners;
	private Vector charts;
	private byte displayMode;
	private LayoutInfo layoutInfo;
	/** 审核标识符 */
	private TraceCell[] beans;
	private HashMap<DocumentStore, Integer> attrIndexMap;
	private EditController controller;
	private CellContext cellContext;
	private EmbeddedObject[] chartObjects;
	/** 对象信息 */
	private ObjectLayout[] cellObjects;
	/** 审核标识对象 */
	private ArrayHolder auditingInfo;
	private EventListenerList listenerList;
	private Vector<CellRange> selectedRanges;
	private boolean protectedFlag;
	private Vector cache;
	private Vector<ShapeGeometry> shapeGeometries;
	private List<ShapeItem> selectableObjects;
	public int sheetNumber;
	public Vector conditionalRules;
	public FormatInfo formatInfo;
	public byte dirty;
	private int activeIndex = -1;
	private int activeColumnIndex = -1;
	public int cachedMaxColumn = -1;
	public int defaultRowStyleId = -1;		// 缺省行高格式Id
	/** 显示比例 */
	private float zoomX = 1.0F;
	private float zoomY = 1.0F;
	public int cachedMaxRow = -1;
	public boolean initialized = false;
	private byte viewMode;
	public WorkbookModel context;
	public SheetGrid grid;

	@Override
	public SheetDataProvider[] getDataProviders() {
			PivotFunction function = (PivotFunction) getBook().getFunction(14);
			return function == null ? null : function.toProviders(this);
	}

	@Override
	public DocumentStore[] getDocumentStores() {
		ObjectOperation operation = (ObjectOperation) this.findFunctionItem(0);
		return operation == null ? null : operation.getObjects();
	}

	@Override
	public SheetGrid getSheetGrid() {
		return grid;
	}

	@Override
	public boolean hasValueWrappers() {
		if (grid == null)
		{
			return false;
		}
		Iterator iterator2 = this.getForwardCells();
		while (iterator2.hasNext())
		{
			Object object = ((CellAttribute) iterator2.next()).getCellValue();
			if (object instanceof ValueWrapper)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 返回单元格顺序迭代器
	 */
	@Override
	public CellIterator<CellAttribute> getForwardCells() {
		return grid.forwardCells();
	}

	/**
	 * 返回单元格逆序迭代器
	 */
	@Override
	public CellIterator<CellAttribute> getReverseCells() {
		return grid.reverseCells();
	}

	@Override
	public void saveAll() {
		if (this.isEditing() || isNormalView() || isPreviewMode() || isPageBreakMode()) {

			restoreActiveIndices();
			
			saveChartIds();

			AutoShapeManager manager = (AutoShapeManager) getRenderer();

			manager.updateDateTimes();
		}
		Vector<ShapeGeometry> geometries = shapeGeometries;
		if (geometries != null) {
			int size = geometries.size();
			for (int i = 0; i < size; i++) {
				shapeGeometries.get(i).save();
			}
		}
	}

	/** 初始化编辑控制器 */
	public void initController() {
		controller = new AutoShapeManager(this);
	}

	public void loadProperties() {
		// Each stored property is read in turn. A value of the wrong type is cleared to null, so a
		// bad value is not read again on the next load. Any exception skips the rest of the
		// properties, but the controller and grid loading below still run.
		try {
			Object value = this.getProperty(201, 4);
			if (value instanceof Integer) {
				groupState = ((Integer) value).byteValue();
			} else if (value != null) {
				this.setPropertyValue(201, 4, null);
			}

			value = this.getProperty(201, 17);
			if (value instanceof CellRange[]) {
				new RangeSelection(this, value);
			} else if (value != null) {
				this.setPropertyValue(201, 17, null);
			}

			value = this.getProperty(201, 19);
			if (value instanceof Boolean) {
				frozen = (Boolean) value;
			} else if (value != null) {
				this.setPropertyValue(201, 19, null);
			}

			// 读取缺省行高格式
			value = this.getProperty(201, 18);
			if (value instanceof Integer) {
				defaultRowStyleId = (Integer) value;
			} else if (value != null) {
				this.setPropertyValue(201, 18, null);
			}

			// 读取显示比例
			value = this.getProperty(202, 16);
			if (value instanceof Float) {
				zoomX = (Float) value;
			} else if (value != null) {
				this.setPropertyValue(202, 16, null);
			}
			// Unlike the other properties, a zoomY value of the wrong type is left in place.
			value = this.getProperty(202, 17);
			if (value instanceof Float) {
				zoomY = (Float) value;
			}

			value = this.getProperty(210, 1);
			if (value instanceof int[]) {
				int[] ids = (int[]) value;
				int size = ids.length;
				this.cellObjects = new ObjectLayout[size];
				for (int i = 0; i < size; i++) {
					this.cellObjects[i] = new ObjectLayout(this);
					this.cellObjects[i].setObjectId(ids[i]);
					this.cellObjects[i].initialize();
				}
			} else if (value != null) {
				this.setPropertyValue(210, 1, null);
			}

			value = this.getProperty(210, 7);
			if (value instanceof int[]) {
				new RangeCollectionHandler(this, value);
			}

			value = this.getProperty(210, 9);
			if (value instanceof int[]) {
				new FilterFunction(this, value);
			} else if (value != null) {
				this.setPropertyValue(210, 9, null);
			}

			value = this.getProperty(210, 10);
			if (value instanceof int[]) {
				int[] ids = (int[]) value;
				conditionalRules = new Vector();
				for (int i = 0; i < ids.length; i++) {
					ModelRun rule = new ModelRun(document, ids[i]);
					conditionalRules.add(rule);
				}
			} else if (value != null) {
				this.setPropertyValue(210, 10, null);
			}

		} catch (Exception ex) {
		}

		((AutoShapeManager) controller).loadIds();
		((AutoShapeManager) controller).updateTextObjects();

		grid.load();
	}

	/** 隐藏 */
	public boolean isHidden() {
		return (anchorFlag & 2) != 0;
	}

	protected void restoreActiveIndices() {
		resetRowHeight(activeIndex);
		setSelectedCell(activeColumnIndex);
	}

	/** 审核标识对象 */
	public ArrayHolder getAuditingHolder() {
		return auditingInfo;
	}

	/** 审核标识符 */
	public TraceCell[] getBeans() {
		// Returns an empty array rather than null when no beans are set.
		if (beans == null) {
			beans = new TraceCell[0];
		}
		return beans;
	}

	/** 对象信息 */
	public ObjectLayout[] getCellObjects() {
		return cellObjects;
	}

	/** 图表 */
	public ChartObject getChart() {
		Object value = this.getProperty(202, 1);
		// A stored chart is returned only in normal view. In any other view, or if the value is
		// not a chart, the stored value is cleared, so a chart read outside normal view is lost.
		if (value instanceof ChartObject && isNormalView()) {
			return (ChartObject) value;
		} else if (value != null) {
			this.setPropertyValue(202, 1, null);
		}
		return null;
	}

	public boolean isLocked2() {
		return (displayMode & 2) != 0;
	}

	public List getCurrentObjectList() {
		// The list is built once, on first use, from the controller's current objects and then
		// kept; later changes to those objects do not reach it.
		if (selectableObjects == null) {
			selectableObjects = new ArrayList<>();
			EditableObject objs[] = this.controller.getCurrentObjects();
			int size = objs == null ? 0 : objs.length;
			for (int i = 0; i < size; i++) {
				if (StrokeRenderer.isSelectableItem(objs[i])) {
					StrokeRenderer.addShape(selectableObjects, objs[i]);
				}
			}
		}
		return selectableObjects;
	}

	@Override
	public int getColumnRangeWidthScaled(int startIdx, int endIdx, float scale) {
		// A scale of zero means no scale was given; zoomY is used in its place.
		if (scale == 0)
			scale = this.zoomY; // 未提供时，使用缺省值
		
		// With the scale at exactly 1, a range spanning 16384 columns (end minus start equal to
		// 16383) is treated as the whole sheet, and the total width from getMaxColumn is returned
		// instead of summing each column.
		if (scale == 1) { // 若为全部列，则直接返回整体宽度
			if (endIdx - startIdx == 16383)
				return getMaxColumn();
		}

		int maxColumn = this.getLastFormattedColumn(-1);
		// Every column past the last formatted one shares one width, so the result is the count
		// times the rounded width of startIdx. For example, 3 columns at width 40 and scale 1.5
		// give 3 * 60 = 180.
		if (maxColumn < startIdx) {
			return (endIdx - startIdx + 1) * (int) (this.getColumnWidth(startIdx) * scale + 0.5);
		}
		
		int size = 0;
		// Columns past maxColumn are charged at the width of endIdx, and endIdx is then clamped so
		// the loop below only visits formatted columns.
		if (maxColumn < endIdx) {
			size += (endIdx - maxColumn) * (int) (this.getColumnWidth(endIdx) * scale + 0.5);
			endIdx = maxColumn;
		}
		for (int i = startIdx; i <= endIdx; i++)
			size += (int) (this.getColumnWidth(i) * scale + 0.5);
		return size;
	}

	@Override
	public Edit clearRangeEdit(int firstRow, int firstColumn, int lastRow, int lastColumn, int isD) {
		CompoundEdit edit = null;
		// Bit 4 of the flags asks for undo. Without it, no compound edit is built and null is
		// returned even when the clear succeeds.
		boolean b = (isD & 4) != 0;
		if (b)
			edit = new CompoundEdit();

		if (context.clearRangeValue(this, firstRow, firstColumn, lastRow, lastColumn, edit, isD)) {
			if (b)
				edit.end();
			else
				edit = null;
			return edit;
		}
		return null;
	}

	@Override
	public Edit setRowRangeHidden(int firstRow, int lastRow, boolean ulta) {
		return adjustRowRange(firstRow, lastRow, ulta, 261);
	}

	@Override
	public Edit setRowRangeSize(int firstRow, int lastRow, boolean bool, int flag) {
		// The reset flag is turned off for the whole update and restored in the finally block, so
		// an exception cannot leave it changed.
		boolean b = context.getResetFlag();
		context.resetFlag(false);

		boolean undo = (flag & 4) != 0;
		CompoundEdit ce = null;
		try {
			if (undo) ce = new CompoundEdit();

			// This branch runs only when all 1048576 rows are selected and the sheet has no
			// border. The sheet default row height then follows the tallest text height among the
			// default row style and each column style.
			if (lastRow - firstRow + 1 == 1048576 && !hasBorder()) {
				int oldSize = context.getDefaultRowHeight();

				if (this.defaultRowStyleId >= 1) {
					oldSize = RowHeightCalc.getTextHeight(((WorkBook) context).libSet.getItem(this.defaultRowStyleId));
				}
				int temp = 0;
				// The loop starts from the height found above and keeps the maximum text height
				// over the column styles, walking from the last level down to 0.
				for (int j = getColumnLevelAt(-1) - 1; j >= 0; j--) {
					temp = RowHeightCalc.getTextHeight(((WorkBook) context).libSet.getItem(getColumnPosition(j)));
					if (temp > oldSize)
						oldSize = temp;
				}
				int newSize = getSheetDefaultRowHeight();
				if (oldSize != newSize) {
					Edit edit = setDefaultRowHeight(oldSize, flag);
					if (ce != null) ce.addEdit(edit);
				}
			}

			// Rows past the used row count are not visited one by one; only the shape state edit
			// covers them.
			int maxRow = Math.min(getRowCount() - 1, lastRow);
			Vector range = new Vector<>();
			range.add(new CellRange(firstRow, 0, lastRow, 16383));

			if (maxRow < firstRow) {
				Edit edit = ((AutoShapeManager) controller).getShapeState()
						.buildRangeEdit(range, true);
				if (ce != null) {
					ce.addEdit(edit);
				} else
					return ce;
			} else {
				int[] sizes = RowHeightCalc.getRowHeights(this, firstRow, maxRow);
				// Rows are walked from last to first, and sizes[j] belongs to row firstRow + j.
				for (int j = sizes.length - 1; j >= 0; j--) {
					int row = j + firstRow;
					Edit edit;
					// When bool is true, rows with a custom height keep it, and only rows whose
					// size differs are resized. Otherwise each row is unhidden and given the
					// computed size, or has its custom flag cleared if the size already matches.
					if (bool) {
						if (!isCustomHeight(row)
								&& getHeaderSize(row, true) != sizes[j]) {
							edit = setHeaderSize(row, sizes[j], false, flag);
							if (ce != null) ce.addEdit(edit);
						}
					} else {
						if (isRowHidden(row)) {
							edit = hideRow(row, false, flag);
							if (ce != null) ce.addEdit(edit);
						}
						if (getRowIndexValue(row) != sizes[j]) {
							edit = setHeaderSize(row, sizes[j], false, flag);
							if (ce != null) ce.addEdit(edit);
						} else if (isCustomHeight(row)) {
							edit = setCustomHeight(row, false, flag);
							if (ce != null) ce.addEdit(edit);
						}
					}
				}
				Edit edit = ((AutoShapeManager) controller).getShapeState().buildRangeEdit(range, true);
				if (ce != null) {
					ce.addEdit(edit);
				} else 
					return ce;
			}
			// This is reached only when ce is not null, because both branches above return early
			// when it is null.
			ce.end();
		} finally {
			context.resetFlag(b);
		}

		return ce;
	}

	/** 行隐藏/显示 */
	@Override
	public Edit setRowHiddenEdit(int row, boolean hidden) {
		return hideRow(row, hidden, 4);
	}

	@Override
	public Edit setHeaderHiddenEdit(int col, boolean hidden, int mode) {
		boolean colHidden = this.isColumnHidden(col);
		if (colHidden == hidden)
			return null;

		// If the column is already in the requested state, the method returns null before any
		// change is made. Otherwise the cached max column is reset to -1 so it is worked out
		// again.
		dirty = hidden ? (byte) 1 : (byte) 0;

		activeMode = 0;
		grid.setHeaderFlag(col, hidden, mode);

		cachedMaxColumn = -1;

		LinkUtils.pasteLinksInColumn(col, this);
		markChanged(32L);
		Edit edit = null;
		if ((mode & 4) != 0) {
			// The column is stored as -col - 1 so that it stays negative, which keeps it apart
			// from a row index. For example, column 0 is stored as -1.
			edit = new ExtendEdit.HeaderChangeEdit(this, -col - 1, colHidden, 0, false, true);
		}
		return edit;
	}

	@Override
	public Edit setDefaultColor(com.android.a.a.g color, int mode) {
		Edit edit = (mode & 4) != 0 ? new GridColorEdit(
				this, mode) : null;
		setPropertyValue(201, 28, color != null ? Integer
						.valueOf(color.getRGB()) : null);
		context.fireChangeSheet(11,
				context.getActiveViewID());
		return edit;
	}

	@Override
	public Edit removeRanges(Vector range) {
		return applyRanges(range, 4);
	}

	@Override
	public Edit applyRangeEdits(Vector<CellRange> arr, int flags) {
		CompoundEdit edit = null;
		// A null or empty list returns null without marking the sheet as changed.
		if (arr == null || arr.size() == 0)
			return edit;

		boolean undoInfo = (flags & 4) != 0;
		if (undoInfo)
			edit = new CompoundEdit();
		int size = arr.size();
		for (int i = 0; i < size; i++) {
			CellRange range = arr.get(i);
			applyRangeEdit(range.r0(), range.c0(),
					range.r1(), range.c1(), edit, flags);
		}
		// Flag 0x400 skips the row auto-fit and the shape edits, and flag 0x10 skips
		// recalculation. Bit 4 must be set for edits to be collected.
		if ((flags & 0x400) == 0) {
			Edit edit2 = RowHeightCalc.autoFitRangeList(this, arr, flags);
			if (undoInfo)
				edit.addEdit(edit2);

			edit2 = ((AutoShapeManager) controller).getShapeState()
					.buildEdit();
			if (undoInfo)
				edit.addEdit(edit2);
		}

		if ((flags & 0x10) == 0) { 
			// Recalculation runs over the ranges from last to first.
			for (int j = arr.size() - 1; j >= 0; j--) {
				CellRange range = arr.get(j);
				// 重算受影响的区域
				FormulaRecalc.recalcSheetRange(context, this, range.getStartRow(),
						range.getStartColumn(), range.getEndRow(), range.getEndColumn());
			}
		}
		if (undoInfo)
			edit.end();
		this.markChanged(2L);
		return edit;
	}

	@Override
	public Edit deleteCellsEdit(Vector range, boolean flag) {
		return deleteCells(range, flag, 4);
	}

	@Override
	public Object evaluateCellValue(String formula, int row, int col) {
		return FormulaEvaluator.evaluateCell(formula, this, row, col);
	}

	@Override
	public void resetCellHandler() {
		setCellHandler((CellHandler) null);
	}

	@Override
	public void setGroupState(byte state) {
		// The property is written only when the state actually changes.
		if (groupState != state) {
			groupState = state;
			setByteProperty(201, 4, state);
		}
	}

	@Override
	public void setZoomY(float zoom) {
		zoomY = zoom;
		setFloatValue(202, 17, zoom);
	}

	@Override
	public void setCellFlagsRange(int startRow, int startCol, int endRow, int endCol, boolean flag) {
		this.grid.setRangeFlags(startRow, startCol, endRow, endCol, flag);
		if(this.conditionalRules != null) {
			this.refreshRules(ColorScheme.createRangeSet(this, startRow, startCol, endRow, endCol));
		}
		markChanged(256L);
	}

	@Override
	public void dispatchCommand(int command, Object[] args) {
		// Only commands above 250 are passed to the document; all others are dropped.
		if(command > 250){
			this.document.handleCommand(command, args);
		}
	}

	/** 设置对象锁定 */
	@Override
	public void setObjectFlag(boolean locked, int index) {
		ObjectLayout obj = this.getObjectLayout(index);
		if (obj != null) {
			obj.setLocked(locked);
		}
	}

	public boolean notifyListeners(int type, Object args) {
		EventListenerList listenerList = this.listenerList;
		// With no listeners registered, every event is accepted.
		if (listenerList == null) {
			return true;
		}
		Object[] listeners = listenerList.getListenerList();
		// The listener list holds class and instance pairs. The walk goes from the last pair to
		// the first, and the first listener that returns false vetoes the event. A listener that
		// throws ends the walk with true, so listeners after it are not asked.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == SheetListener.class) {
				boolean accepted;
				try {
					accepted = ((SheetListener) listeners[i + 1])
					.onEvent(createEvent(type, args));
				} catch (Exception e) {
					return true;
				}
				if (!accepted) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public int columnIndexAt(int column, int row, boolean flag) {
		// Row and column indexes in this API start at 0, while the grid counts from 1, so both are
		// shifted by one here and in the other grid lookups.
		return this.grid.findColumn(column + 1, row + 1, flag);
	}

	@Override
	public Edit setHeaderHiddenDefault(int col, boolean bool) {
		return setHeaderHiddenEdit(col, bool, 4);
	}

	@Override
	public Edit reapplyRanges(Vector range, int flags) {
		boolean b = context.getResetFlag();
		context.resetFlag(false);

		boolean undo = (flags & 4) != 0;
		CompoundEdit ce = null;
		try {
			if (undo) ce = new CompoundEdit();

			// Ranges are handled from last to first. For each range, the shape edit is cleared and
			// rebuilt from the full range list.
			for (int i = range.size() - 1; i >= 0; i--) {
				CellRange ra = (CellRange) range.elementAt(i);
				int lay = SheetUtil.resolveFlags(ra.getRowCount(),
						ra.getColumnCount());
				// When a range lays out as 50 or 30 and everything is visible, the hidden flag is
				// turned off. The old groupState is recorded first so undo can restore it.
				if ((lay == 50 || lay == 30) && isAllVisible()) {
					if (ce != null)
						ce.addEdit(new GroupStateEdit(this,
								groupState, false));
					setHiddenFlag(false);
				}

				// Column and row arguments are passed in column-first order, and the end row
				// always reaches the last row of the sheet.
				Edit edit = applyRowRange(ra.getStartColumn(), ra
						.getStartRow(), ra.getEndColumn(), getRowCount() - 1,
						flags);
				if (ce != null)
					ce.addEdit(edit);

				((AutoShapeManager) controller).getShapeState().clearEdit(null);
				edit = ((AutoShapeManager) controller).getShapeState()
						.buildRangeEdit(range, false);
				if (ce != null)
					ce.addEdit(edit);
			}

			if (ce != null)
				ce.end();

			LinkUtils.refreshLinkRanges(range, this);
		} finally {
			context.resetFlag(b);
		}
		return ce;
	}

	@Override
	public DoorsRecord getDocument() {
		return this.document;
	}

	public SheetEvent createEvent(int type, Object args) {
		SheetEvent sheetEvent;
		switch (type) {
		case 1:
			sheetEvent =  new SheetEvent(this, getBook(), null, 1);
			break;
		case 2:
			sheetEvent =  new SheetEvent(this, getBook(), null, 2);
			break;
		case 4:
			sheetEvent =  new SheetEvent(this, getBook(), args, 4);
			break;
		case 8:
			sheetEvent =  new SheetEvent(this, getBook(), null, 8);
			break;
		case 16:
			sheetEvent =  new SheetEvent(this, getBook(), args, 16);
			break;
		case 32:
			sheetEvent =  new SheetEvent(this, getBook(), args, 32);
			break;
		case 64:
			sheetEvent =  new SheetEvent(this, getBook(), args, 64);
			break;
		case 128:
			sheetEvent =  new SheetEvent(this, getBook(), args, 128);
			break;
		default:
			sheetEvent =  null;
			break;
		}
		return sheetEvent;
	}

	@Override
	public CellIterator<CellAttribute> cellsInRange(int row, int col, int n, int m,
			boolean canInclude) {
		return grid.findCells(row + 1, col + 1, n + 1, m + 1, canInclude);
	}

	@Override
	public Object getCalcValue(String formula, int row, int col) {
		return FormulaEvaluator.evaluateCellQuiet(formula, this, row, col);
	}

	/** 将Float型值写入指定属性 */
	@Override
	public void setFloatValue(int group, int key, float value) {
		this.setPropertyValue(group, key, Float.valueOf(value));
	}

	@Override
	public void setExtAttr(int row, int col, int attr, int value, int flags) {
		CellAttribute cv = getRawCell(row, col);

		// A cell that does not exist is created with a null value and -1 before the attribute is
		// set. Flag 0x400 is always added.
		setCellAttribute(row, col, (cv == null ? new SheetCell(null, -1) : cv).setExtAttrValue(attr, value),
				(flags | 0x400));
	}

	@Override
	public void storeCellValue(int docId, int key1, Object key2, int value) {
		// Ids 201 to 250 are stored as properties with the value. Ids above 250 are stored without
		// the int value, and ids of 200 or less are ignored.
		if (docId >= 201 && docId <= 250) {
			this.document.storeProperty(docId, key1, key2, value);
		} else if (docId > 250) {
			this.document.storeValue(docId, key1, key2);
		}
	}

	@Override
	public void setPageTitle(String value) {
		context.mustSave();
		this.attributes = null;
		// A null title removes the stored header. Either way, the cached attributes image is
		// dropped.
		if (value == null) {
			this.setPropertyValue(201, 26, null);
			return;
		}
		this.setPropertyValue(201, 26, new Header(value));
	}

	@Override
	public void applyRangeList(Vector<CellRange> list) {
		getLayoutSettings(true).addRanges(list);
	}

	/** 设置对象方向 */
	@Override
	public void setObjectFlagAt(boolean vertical, int index) {
		ObjectLayout obj = this.getObjectLayout(index);
		if (obj != null) {
			obj.setVertical(vertical);
		}
	}

	@Override
	public void dispose() {

		// Listeners are told about the disposal while the context is still set. The document's
		// record is removed from the context's parent before the context is cleared, because that
		// step reads this.context.
		WorkbookModel context = this.context;
		if (context != null) {
			context.fireFunChanged(new SheetView[] { this },
					null, 34, null);
		}

		super.dispose();

		CellTextUtil.disposeRecursively(grid);
		grid = null;

		DoorsRecord record = document;
		if (record != null) {
			record.dispose();
			if (this.context.getParent() != null) {
				this.context.getParent().removeRecord(document);
			}
			document = null;
		}
		this.context = null;

		CellTextUtil.disposeRecursively(attributes);
		attributes = null;

		CellTextUtil.disposeRecursively(pendingEdits);
		pendingEdits = null;
		CellTextUtil.disposeRecursively(cellListeners);
		cellListeners = null;
		CellTextUtil.disposeRecursively(listeners);
		listeners = null;
		CellTextUtil.disposeRecursively(charts);
		charts = null;
		CellTextUtil.disposeRecursively(conditionalRules);
		conditionalRules = null;
		CellTextUtil.disposeRecursively(layoutInfo);
		layoutInfo = null;
		CellTextUtil.disposeRecursively(beans);
		beans = null;
		CellTextUtil.disposeRecursively(controller);
		controller = null;
		CellTextUtil.disposeRecursively(cellContext);
		cellContext = null;
		CellTextUtil.disposeRecursively(chartObjects);
		chartObjects = null;
		CellTextUtil.disposeRecursively(cellObjects);
		cellObjects = null;
		CellTextUtil.disposeRecursively(auditingInfo);
		auditingInfo = null;
		CellTextUtil.disposeRecursively(listenerList);
		listenerList = null;

		this.cache = null;
		this.selectedRanges = null;
		attrIndexMap = null;
		// In formula mode, formatInfo is kept after disposal.
		if (!isFormulaMode())
			this.formatInfo = null;
		this.shapeGeometries = null;
	}

	@Override
	public double evaluateDouble(String formula) {
		return FormulaEvaluator.calcNumberIn(formula, this);
	}

	@Override
	public int getExtAttrValue(int row, int col, int attr) {
		CellAttribute object = getRawCell(row, col);
		// A missing cell reports Integer.MAX_VALUE instead of an attribute value.
		return object != null ? object.getExtAttrValue(attr)
				: Integer.MAX_VALUE;
	}

	@Override
	public int rowIndexOf(int column, int row, boolean canInclude) {
		return this.grid.findRow(column + 1, row + 1, canInclude);
	}

	@Override
	public Edit deleteRegionEdit(int firstRow, int firstColumn, int lastRow, int lastColumn, int flag) {
		CompoundEdit compound = null;
		if ((flag & 4) != 0)
			compound = new CompoundEdit();

		if (compound != null) {
			Edit formatActId = new RangeFormatEdit(this, firstRow, firstColumn, lastRow, lastColumn);
			compound.addEdit(formatActId);
		}
		// Cells are walked from the bottom-right corner back to the top-left. For each cell that
		// passes the check, only the indent and break settings of its text style are kept, plus
		// the spacing settings when the range is read-only. A style that needs no rebuild, or a
		// missing font item, gives the index -2.
		for (int row = lastRow; row >= firstRow; row--) {
			for (int col = lastColumn; col >= firstColumn; col--) {
				if (CellTextUtil.isValidIndex(getExtAttrValue(row, col,
						32715))) {
					setCellNumber(row, col, flag);
					TextStyle fontItem = getFontItem(row, col);
					int temp = 0;
					if (fontItem != null) {
						TextStyle style = new TextStyle();
						style.hasIndent = fontItem.hasIndent;
						style.indent = fontItem.indent;
						style.hasBreakFlag = fontItem.hasBreakFlag;
						style.breakFlag = fontItem.breakFlag;

						if (isReadOnlyRange()) {
							style.hasSpacingBefore = fontItem.hasSpacingBefore;
							style.spacingBefore = fontItem.spacingBefore;
							style.hasSpacingAfter = fontItem.hasSpacingAfter;
							style.spacingAfter = fontItem.spacingAfter;
						}
	
						if (style.needsRebuild()) {
							temp = context.getLibSet()
									.addStyle(style);
						} else {
							temp = -2;
						}
					} else {
						temp = -2;
					}
					setCellAttrIndex(row, col, temp, flag);
				}
			}
		}

		Edit numFormatId = this.getCellEdit(firstRow, lastRow, flag);
		if (compound != null) {
			compound.addEdit(numFormatId);
			compound.end();

		}
		markChanged(16777216L);
		return compound;
	}

	public Edit updateRulesRange(int row, int column, int lastRow,
			int lastColumn, boolean flag) {
		Vector ranges = this.conditionalRules;
		// Without conditional rules there is nothing to update, so null is returned and no undo
		// edit is made.
		if (ranges == null) {
			return null;
		}
		Edit edit = null;
		if (flag) {
			edit = new ExtendEdit.ValidationEdit(this, ranges, 0);
		}
		ColorScheme.applyRange(this.conditionalRules, this, row, column,
				lastRow, lastColumn);
		refreshRules(this.conditionalRules);
		return edit;
	}
}
