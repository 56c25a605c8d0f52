package emo.ss1;

import com.android.a.a.g;
import com.android.a.a.x;
import com.android.a.a.e.e;
import com.javax.swing.event.EventListenerList;

import emo.api.chart.ChartElement;
import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import emo.book.model.AutoStatusHolder;
import emo.book.model.BaseTableView;
import emo.sheet.Cell;
import emo.book.model.CellStyle;
import emo.book.model.ConditionHolder;
import emo.book.model.DocumentStore;
import emo.book.model.LibrarySet;
import emo.book.model.ObjectProperties;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.MeasureUtil;
import emo.commonkit.image.PictureUtil;
import emo.commonkit.ink.ShapeGroup;
import app.doors.CellGrid;
import app.doors.CellRange;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DoorsRecord;
import app.doors.ImagePictureObject;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.ole.convert.PageSettings;
import emo.ss.beans.outline.BookChecker;
import emo.ss.beans.report.ReportSettings;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.filter.FilterFunction;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.formula.format.ByteReader;
import emo.ss.formula.FormulaFormatter;
import emo.ss.recalc.SpatialIndex;
import app.doors.ColorScheme;
import emo.ss.model.ModelRun;
import emo.ss.model.RangeMatcher;
import emo.ss.model.RangeSelection;
import emo.ss.model.data.ChartSource;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.RegionSettings;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.view.SheetRefresher;
import emo.ss1.cell.ActionFactory;
import emo.ss1.attr.AttrOps;
import emo.ss1.ops.ClearOps;
import emo.ss1.attr.SheetRangeHelper;
import emo.style.TextStyle;
import emo.system.MessageDialog;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class SheetView extends CellGrid implements Disposable, Copyable, BaseTableView {

	private int activeIndex = -1;
	private int activeColumnIndex = -1;
	private static boolean initialized;

	// must use the pixel value
	private static int defaultColumnWidth = MeasureUtil.MM_to_Pixels(409.0F);
	// upper limit for a column width
	private static int defaultWidth = MeasureUtil.MM_to_Pixels(1530.0F);
	public int cachedMaxColumn = -1;
	public int defaultRowStyleId = -1;

	private DoorsRecord document;

	public boolean dirty;

	private byte groupState;
	private byte anchorFlag;

	private com.android.a.a.x attributes;
	private ConditionHolder layoutInfo;

	private HashMap<DocumentStore, Integer> attrIndexMap;
	
	public Workbook context;
	public int sheetIndex3;

	private ReportSettings reportVal;
	private EditModel controller;
	private PageSettings cellContext;
	public HeaderModel grid;
	private ObjectProperties[] chartObjects;
	private ObjectLayout[] cellObjects;
	private Vector cache;
	private Vector<FunctionHandler> funListeners;
	private List<ShapeGroup> commentList;
	public int activeMode;
	private byte contextMode;  

	private EventListenerList listenerList;

	private long changeFlags;

	private Vector<CellRange> selectedRanges;
	private boolean busy;

	public Vector conditionalRules;
	
	public SpatialIndex formatInfo;
	
	private float zoomX = 1f;
	private float zoomY = 1f;
	
	@Override
	public EditModel getRenderer() {
		// The renderer is replaced with a new AutoShapeManager only when initialized is set and a
		// controller already exists. A null controller is returned unchanged.
		if (initialized && controller != null) {
			controller = new AutoShapeManager(this);
		}
		return controller;
	}
	
	/**
	 * 获取单元格的样式索引
	 * @param row 行索引
	 * @param col 列索引
	 */
	public int findFormatIndex(int row, int col) {
		int result = findStyleIndex(row, col);
		
		if (result == -1) {
			result = getColumnPosition(col);
		}
		
		if (result == -1) {
			result = getRowPosition(row);
		}
		
		if (result == -1) {
			result = defaultRowStyleId;
		}

		// The lookup falls back from the cell style to the column, then the row, then the sheet
		// default. -2 is returned only when all four give -1, so callers can tell "no style
		// anywhere" apart from a missing cell style.
		return result == -1 ? -2 : result;
	}

	@Override
	public EditableObject findShapeByType(int shapeId) {
		Object found = document.getCellObject(49, shapeId);
		if (found instanceof EditableObject) {
			EditableObject shape = (EditableObject) found;
			if (shape.getType() == 10) {
				return shape;
			}
		}
		return null;
	}

	@Override
	public boolean isEditing() {
		return contextMode == 0
				|| contextMode == 1
				|| contextMode == 2
				|| contextMode == 3
				|| contextMode == 4;
	}

	/**
	 * 设置当前活动列
	 */
	public Edit setActiveColumn(int column, int option) {
		int old = activeColumnIndex;
		if (old == column) {
			return null;
		}
		// An undo object is created only when bit 4 of option is set. It holds the old column so
		// the change can be reverted.
		ActionFactory.ModeUndo edit = (option & 4) != 0
				? new ActionFactory.ModeUndo(this, old, anchorFlag, false) : null;
		activeColumnIndex = column;
		if (column == -1) {
			setPropertyValue(201, 7, null);
		} else {
			// The column is stored as points, using pixel / pixelsPerPoint. A value of -1 removes
			// the property.
			setNumericProperty(201, 7, column / MeasureUtil.pixelsPerPoint);
		}
		cachedMaxColumn = -1;
		markChanged(8L);
		return edit;
	}
	
	@Override
	public void resetRowHeight(int index) {
		setActiveIndex(index, 0);
	}
	
	@Override
	public boolean isCellSelected() {
		return isNormalView();
	}

	@Override
	public void setPageIndex(int index) {
		activeIndex = index;
	}

	@Override
	public boolean isNormalView() {
		return contextMode == 1;
	}

	@Override
	public void setSelectedCell(int index) {
		setActiveColumn(index, 0);
	}

	@Override
	public boolean isPreviewMode() {
		return (contextMode == 10);
	}

	@Override
	public void setPrintAttr(int index) {
		if (defaultRowStyleId != index) {
			// If the value equals the book-level attribute index, -1 is stored instead, so the
			// sheet inherits it rather than duplicating it.
			if (isValidSheetId() && context.getBookAttrIndex() == index) {
				index = -1;
			}
			defaultRowStyleId = index;
			setIntProperty(201, 18, index);
		}
	}

	@Override
	public boolean isFormulaMode() {
		return contextMode == 20;
	}

	@Override
	public void setFreezeRow(int freezeRow) {
		setIntProperty(201, 36, freezeRow);
	}

	@Override
	public boolean isPageBreakMode() {
		return contextMode == 30;
	}

	@Override
	public int getViewMode() {
		return contextMode;
	}

	@Override
	public void setZoomX(int zoomX) {
		setIntProperty(201, 37, zoomX);
	}

	@Override
	public void setHeaderIndex(int headerIndex) {
		setIntProperty(201, 38, headerIndex);
	}

	@Override
	public boolean isValidSheetId() {
		// Valid sheet ids are 1 to 65536 inclusive.
		return sheetIndex3 > 0 && sheetIndex3 <= 65536;
	}

	@Override
	public float getZoomFactor() {
		return zoomX;
	}

	@Override
	public void setFontSize(int fontSize) {
		setIntProperty(201, 39, fontSize);
	}

	@Override
	public float getScaleFactor() {
		return zoomY;
	}

	@Override
	public Object[] getCellValues(int columnId) {
		// ids 201 to 250 are read element by element, larger ids as a whole
		if (columnId >= 201 && columnId <= 250) {
			// For ids 201..250 an empty count returns null rather than an empty array.
			int cnt = document.getCount(columnId);
			if (cnt > 0) {
				Object[] data = new Object[cnt];
				for (int i = 0; i < cnt; i++) {
					data[i] = document.getElement(columnId, i);
				}
				return data;
			}
		} else if (columnId > 250) {
			return document.getElements(columnId);
		}
		return null;
	}

	@Override
	public int getValueCount(int columnId) {
		return storeValues(getCellValues(columnId));
	}

	@Override
	public boolean hasBorder() {
		return (anchorFlag & 1) != 0;
	}

	@Override
	public byte getDisplayFlags() {
		return anchorFlag;
	}

	@Override
	public void releaseValues(int columnId) {
		if (columnId > 250) {
			document.removeElements(columnId);
		}
	}

	@Override
	public PageSettings getCellContext() {
		if (cellContext == null) {
			PageSettings pageStyle;
			document.getElement(201, 42);
			pageStyle = PageSettings.restorePageSetup(context.getParent(), document, 0);
			cellContext = pageStyle;
		}
		return cellContext;
	}
	
	/**
	 * 队列中查询对应功能项
	 * @param id - 查询类型ID
	 */
	@Override
	public FunctionHandler findFunctionItem(int id) {
		if (funListeners != null) {
			// The search runs from the newest entry back, so the most recently added handler with
			// a given id wins.
			for (int i = funListeners.size() - 1; i >= 0; i--) {
				if (id == funListeners.get(i).getFunID()) {
					return funListeners.get(i);
				}
			}
		}
		return null;
	}

	@Override
	public int getRowStart(int rowIndex) {
		// The grid indices are 1-based, so the position is shifted up by one on the way in and
		// down by one on the way out.
		return grid.startIndexOf(rowIndex + 1) - 1;
	}

	@Override
	public ObjectProperties[] getPictures2() {
		// 当chartObjects值为空，则重新生成
		if (chartObjects == null || context.isRecovering()) {
			// Chart objects are rebuilt when none are cached or the book is recovering. Each id
			// above 250 is expected to hold the type, style, range and value, in that order, at
			// indexes 0 to 3.
			int[] ids = (int[])getProperty(210, 15);
			if (ids == null) {
				// With no id list, any existing cache is returned unchanged, which may be null.
				return chartObjects;
			}
			int len = ids.length;
			if (len > 0) {
				chartObjects = new ObjectProperties[len];
				for (int i = 0; i < len; i++) {
					if (ids[i] > 250) {
						Object[] valus = getCellValues(ids[i]);
						ChartSource chartData = new ChartSource(this);
						chartData.setIndex(i);
						chartData.setChartType(((Integer)(valus[0])).intValue());
						chartData.setChartStyle(((Integer)(valus[1])).intValue());

						CellRange range = (CellRange)valus [2];
						chartData.setStartRow(range.getStartRow());
						chartData.setStartColumn(range.getStartColumn());
						chartData.setEndRow(range.getEndRow());
						chartData.setEndColumn(range.getEndColumn());
						chartData.setValue((ValueWrapper) valus [3]);

						chartData.initialize();
						chartObjects[i] = chartData;
					}
				}
			}
		}
		return chartObjects;
	}
	
	@Override
	public com.android.a.a.x getPictureImage() {
		if (attributes != null) {
			return attributes;
		}
		com.android.a.a.e.e image;
		ImagePictureObject border = getHost();
		if (border == null) {
			image = null;
		} else {
			String name = border.getResolvedPath();
			// WMF files are loaded through the picture service. All other images come from the
			// host object. The result is cached until the attributes field is cleared.
			if (name != null && name.toLowerCase().endsWith(".wmf")) {
				image = PictureUtil.getPictureService().getImage(name, -1, -1, 0);
			} else {
				image = border.getImage2(getParentContext());
			}
		}
		attributes = image;
		return image;
	}

	/* 获取列填充模式 */
	@Override
	public int getFillMode() {
		Object result = this.getProperty(201, 10);
		if (result instanceof Long) {
			long type = (Long) result;
			// A Long value keeps the fill mode in its upper 32 bits. For example,
			// 0x0000000200000000L gives 2. A null value means mode 3.
			return (int) (type >> 32);
		}
		return result == null ? 3 : (Integer) result;
	}

	@Override
	public int getRowEnd(int startIndex) {
		return grid.endIndexOf(startIndex + 1) - 1;
	}

	@Override
	public int getColumnEnd(int startIndex) {
		return grid.columnEndIndexOf(startIndex + 1) - 1;
	}

	public RegionSettings getRegionSettings(int factor) {
		ObjectLayout obj = getViewModel(factor);
		return obj == null ? null : (RegionSettings) obj.getChild(obj.getState());
	}

	@Override
	public boolean isBorderVisible() {
		return (groupState & 1) != 0;
	}

	public int getRowIndex(int position) {
		return grid.indexOf(position + 1);
	}
	
	@Override
	public boolean isHeaderVisible() {
		return (groupState & 2) != 0;
	}

	public int getChartWidth(int factor) {
		ObjectLayout obj = getViewModel(factor);
		return obj == null ? 0 : obj.getScaledWidth();
	}
	
	@Override
	public boolean isSmoothed() {
		return (groupState & 4) != 0;
	}

	@Override
	public byte getSheetFlags() {
		return groupState;
	}
	
	public int getChartHeight(int factor) {
		ObjectLayout obj = getViewModel(factor);
		return obj == null ? 0 : obj.getScaledHeight();
	}
	
	@Override
	public float getScaledWidth(int index, float zoom) {
		CellStyle pro;
		int value;
		if (grid != null) {
			pro = grid.getHeader(index);
			if (pro != null) {
				value = pro.getBorder();
				if (value == 0) {
					return 0;
				}
			} else if ((groupState & 2) != 0) {
				return 0;
			} else {
				value = -1;
			}
		} else {
			value = -1;
		}
		value = value < 0 ? getDefaultColumnWidth() : value;
		// A zoom of 0 means "use the view's zoomY".
		return value * (zoom == 0 ? zoomY : zoom);
	}

	/**
	 * @param start 起始行
	 * @param end   终止行
	 */
	@Override
	public int getSpanWidth(int start, int end, float zoom) {
		zoom = zoom == 0 ? zoomX : zoom;
		// The default row height is scaled by zoom and rounded half up. For example, 20 * 1.25 +
		// .5 = 25.5, which becomes 25.
		int defHeight = (int) (getDefaultRowHeight() * zoom + .5);
		int rowCount = getRowHeightAt(-1) - 1;
		int result = 0;
		// Rows past the last stored row have no entries. They count as default height, or as 0
		// when isBorderVisible is set.
		if (rowCount < start) {
			if (isBorderVisible()) {
				return 0;
			}
			return (end - start + 1) * defHeight;
		}
		// A span that starts inside the stored rows but ends past them is split. The part past the
		// stored rows uses the default height, and the rest comes from the difference of two row
		// bottoms.
		if (rowCount < end && !isBorderVisible()) {
			result = (end - rowCount) * defHeight;
			end = rowCount;
		}
		return result + (getRowBottom(end, zoom) - getRowBottom(start - 1, zoom));
	}
	
	@Override
	public int getRowHeight(int row, boolean withBorder) {
		if (grid == null) {
			return getDefaultColumnWidth();
		}
		CellStyle style = grid.getHeader(row);
		if (style == null) {
			// A missing header gives 0 only when the border is not requested and bit 2 of
			// groupState is set. Otherwise it gives the default width.
			return !withBorder && isHeaderVisible() ? 0 : getDefaultColumnWidth();
		}
		return style.getBorderFlag(withBorder) == -1 ? getDefaultColumnWidth() : style.getBorderFlag(withBorder);
	}

	@Override
	public int storeValues(Object[] values) {
		return document.addElements(values);
	}

	/**
	 * Delete a Range of cells.
	 * @param startrow the row of the start point of the Range
	 * @param startcol the column of the start point of the Range
	 * @param endrow the row of the stop point of the Range
	 * @param endcol the column of the stop point of the Range
	 * @param option undo option
	 */
	@Override
	public Edit deleteRegion(int startrow, int startcol, int endrow, int endcol, int option) {
		CompoundEdit edit = ((option & 4) != 0 ? new CompoundEdit() : null);
		// The range edit and the cell edit are built even without undo. They are wrapped in a
		// compound edit only when bit 4 of option is set.
		applyRangeEdit2(startrow, startcol, endrow, endcol, edit, option);
		Edit cellEdit = getCellEdit(startrow, endrow, option);
		if (edit != null) {
			edit.addEdit(cellEdit);
			edit.end();
		}
		return edit;
	}

	/**
	 * delete the range at the specified region
	 */
	public Edit deleteRegionFlagged(int r1, int c1, int r2, int c2, boolean dirFlag, int option) {
		return applyEdit(ActionFactory.create(this, r1, c1, r2, c2, false), dirFlag, option);
	}
	
	/**
	 * delete the range at the specified region
	 */
	public Edit deleteRegionWithFlags(int r1, int c1, int r2, int c2, boolean dirFlag, boolean lowerfirst, int option) {
		return insertRowsOrColumns(ActionFactory.create(this, r1, c1, r2, c2, false), dirFlag, lowerfirst, option);
	}

	@Override
	public Edit applyStyle(int flag, int viewType, TextStyle attr, int option) {
		return AttrOps.setCellAttr(context, this, flag, viewType, attr, option);
	}
	
	@Override
	public Edit toggleRow(int index1, int index2, boolean flag) {
		return setHeaderSize(index1, index2, flag, 261);
	}

	@Override
	public Edit setColumnWidth(int column, int width, boolean flag, int option) {
		// The width is capped at defaultWidth before it is compared. If the capped value equals
		// the current width, nothing is changed and no undo edit is made.
		int maxWidth = defaultWidth;
		if (width > maxWidth) {
			width = maxWidth;
		}
		int oldWidth = getRowHeight(column, true);
		if (oldWidth == width) {
			return null;
		}
		boolean hidden = isColumnHidden(column);
		grid.setSize(column, width, flag, option);
		cachedMaxColumn = -1;
		markChanged(8L);
		if ((option & 4) != 0) {
			// The column is encoded as -column - 1 for the edit. This keeps column 0 distinct from
			// a row index 0.
			return new ExtendEdit.HeaderChangeEdit(this, -column - 1, false, oldWidth, hidden, false);
		}
		return null;
	}
	
	@Override
	public Edit hideRow(int row, boolean direction, int option) {
		CompoundEdit compound = (option & 4) != 0 ? new CompoundEdit() : null;
		applyHideRow(row, direction, compound, option);
		if (compound != null) {
			compound.end();
		}
		return compound;
	}
	
	@Override
	public Edit setCellFormat(com.android.a.a.g format, int viewType) {
		ActionFactory.GroupStateUndo undo = (viewType & 4) != 0 ? new ActionFactory.GroupStateUndo(this, viewType) : null;
		setPropertyValue(201, 27, format != null ? Integer.valueOf(format.getRGB()) : null);
		context.fireChangeSheet(11, context.getActiveViewID());
		return undo;
	}

	@Override
	public Edit deleteRanges(Vector<CellRange> ranges, int option) {
		int size;
		if (ranges != null) {
			size = ranges.size();
		} else {
			size = 0;
		}
		if (size == 0) {
			return null;
		}
		CompoundEdit compound = (option & 4) != 0 ? new CompoundEdit() : null;
		// Each input range is first split by SheetRangeHelper. The row/column edits are applied
		// piece by piece, and all pieces are then cleared together in one call.
		Vector<CellRange> pieces = new Vector<>(size);
		for (int i = 0; i < size; i++) {
			CellRange[] parts = SheetRangeHelper.splitRange(this, ranges.get(i));
			for (int j = 0; j < parts.length; j++) {
				CellRange part = parts[j];
				applyRangeEdit2(part.getStartRow(), part.getStartColumn(), part.getEndRow(), part.getEndColumn(), compound, option);
				pieces.add(part);
			}
		}
		Edit clearEdit = ClearOps.clearRanges(this, pieces, false, option);
		if (compound != null) {
			compound.addEdit(clearEdit);
		}
		// This cast assumes controller is an AutoShapeManager. The shape editor's pending edit is
		// committed after the ranges are cleared, so it lands last in the compound edit.
		Edit shapeEdit = ((AutoShapeManager) controller).getShapeEditor().commitEdit();
		if (compound != null) {
			compound.addEdit(shapeEdit);
			compound.end();
		}
		return compound;
	}

	@Override
	public Edit setColumnWidths(Vector ranges, int width, boolean flag, int option) {
		CompoundEdit compound = (option & 4) != 0 ? new CompoundEdit() : null;
		int i = ranges.size() - 1;
		while (i >= 0) {
			CellRange range = (CellRange) ranges.get(i);
			// a range over all columns changes the default width and every column
			if (range.getStartColumn() != 0 || range.getEndColumn() != 16383) {
				for (int col = range.getEndColumn(); col >= range.getStartColumn(); col--) {
					Edit edit = setColumnWidth(col, width, flag, option);
					if (compound != null) {
						compound.addEdit(edit);
					}
				}
				i--;
				continue;
			}
			// For a full-width range the default width is changed first. Then every existing
			// column is set, and the loop stops because this already covers all other ranges.
			Edit widthEdit = setAllColumnsWidth(width);
			if (compound != null) {
				compound.addEdit(widthEdit);
			}
			for (int col = getColumnCount() - 1; col >= 0; col--) {
				Edit edit = setColumnWidth(col, width, flag, option);
				if (compound != null) {
					compound.addEdit(edit);
				}
			}
			break;
		}
		SheetRefresher.refreshRanges(ranges, this);
		if (compound != null) {
			compound.end();
		}
		markChanged(8L);
		return compound;
	}
	
	@Override
	public Edit clearRangesKeep(Vector selectedRanges, boolean annotation) {
		return clearRanges(selectedRanges, annotation, 260);
	}

	@Override
	public Edit hideColumns(Vector ranges, boolean hidden, int option) {
		CompoundEdit compound = (option & 4) != 0 ? new CompoundEdit() : null;
		int i = ranges.size() - 1;
		while (i >= 0) {
			CellRange range = (CellRange) ranges.elementAt(i);
			// A range that does not span all 16384 columns is hidden or unhidden one column at a
			// time, from its end column down to its start column.
			if (range.getStartColumn() != 0 || range.getEndColumn() != 16383) {
				int endColumn = range.getEndColumn();
				if (hidden) {
					for (; endColumn >= range.getStartColumn(); endColumn--) {
						Edit edit = hideColumn(endColumn, hidden, option);
						if (compound != null) {
							compound.addEdit(edit);
						}
					}
				} else {
					// When unhiding, the loop starts at most at getColumnCount(). This skips
					// columns past the used area that were never created.
					for (int col = Math.min(endColumn, getColumnCount()); col >= range.getStartColumn(); col--) {
						Edit edit = hideColumn(col, hidden, option);
						if (compound != null) {
							compound.addEdit(edit);
						}
					}
				}
				i--;
				continue;
			}
			if (compound != null) {
				compound.addEdit(new ActionFactory.HeaderFlagsUndo(this, groupState, false));
			}
			// For a full-width range the sheet-wide hidden default is changed first, and the old
			// groupState is recorded for undo. After that only columns that have a header entry
			// are updated individually.
			setColumnsHiddenDefault(hidden);
			for (int col = grid.getHeaderCount() - 1; col >= 0; col--) {
				if (grid.getHeader(col) != null) {
					Edit edit = hideColumn(col, hidden, option);
					if (compound != null) {
						compound.addEdit(edit);
					}
				}
			}
			// On unhide, the columns of the range inside the used area are also walked. This
			// covers columns that still have no header entry after the default changed.
			if (!hidden) {
				for (int col = Math.min(range.getEndColumn(), getColumnCount() - 1); col >= range.getStartColumn(); col--) {
					Edit edit = hideColumn(col, hidden, option);
					if (compound != null) {
						compound.addEdit(edit);
					}
				}
			}
			break;
		}
		SheetRefresher.refreshRanges(ranges, this);
		if (compound != null) {
			compound.end();
		}
		return compound;
	}

	@Override
	public LibrarySet getLibSet() {
		return ((WorkBook) context).libSet;
	}

	@Override
	public Object evaluateFormula(String text, int row, int col) {
		return FormulaEvaluator.evaluate(text, this, row, col);
	}

	@Override
	public String formatValue(ValueWrapper value, int row, int col) {
		return FormulaFormatter.toText(value, this, row, col);
	}

	@Override
	public short readShort(byte[] bytes, int offset) {
		return ByteReader.readShort(bytes, offset);
	}

	@Override
	public void setDisplayFlags(byte flags) {
		anchorFlag = flags;
		setIntProperty(201, 5, flags);
	}

	@Override
	public void setZoomFactor(float zoom) {
		zoomX = zoom;
		setNumericProperty(202, 16, zoom);
	}

	public void addConditionalRule(int row1, int col1, int row2, int col2, ColorScheme scheme) {
		if (conditionalRules == null) {
			conditionalRules = new Vector<>();
		}
		ModelRun run = new ModelRun(row1, col1, row2, col2, scheme);
		RangeMatcher.addRun(conditionalRules, this, run);
	}

	@Override
	public void putCell(int row, int col, Cell cell) {
		setCell(row, col, cell, 1026);
	}

	@Override
	public void setCellStyle(int index, com.android.a.a.g value) {
		setCellData(index, value, 0);
	}
	
	public void setCellData(int index, com.android.a.a.g value, int opt) {
		grid.setColor(index, value, opt);
	}
	
	@Override
	public void removeFunctionItem(FunctionHandler item) {
		if (funListeners != null) {
			funListeners.remove(item);
		}
	}
	
	/**
	 * v为null时移除所有规则，否则只保留v中的规则
	 */
	@Override
	public void setMergedCells(Vector v) {
		// A null argument detaches every rule and clears the stored ids. Otherwise rules missing
		// from v are detached, every rule in v is attached, and v becomes the live list.
		if (v == null) {
			if (conditionalRules == null) {
				return;
			}
			for (int i = conditionalRules.size() - 1; i >= 0; i--) {
				((ModelRun) conditionalRules.get(i)).detach(document);
			}
			conditionalRules = null;
			setPropertyValue(210, 10, null);
		} else {
			if (conditionalRules != null) {
				for (int i = conditionalRules.size() - 1; i >= 0; i--) {
					Object merge = conditionalRules.get(i);
					if (!v.contains(merge)) {
						((ModelRun) merge).detach(document);
					}
				}
			}
			int[] repID = new int[v.size()];
			// Each id is stored at its rule's index, so repID keeps the same order as v.
			for (int i = v.size() - 1; i >= 0; i--) {
				repID[i] = ((ModelRun) v.get(i)).attach(document);
			}
			conditionalRules = v;
			setPropertyValue(210, 10, repID);
		}
		markChanged(262144L);
	}
	
	@Override
	public synchronized void setBatching(boolean batching) {
		super.setBatching(batching);
		if (context != null) {
			context.setProtectMustSave(batching);
		}
	}
	
	@Override
	public void setCellLocked(boolean newLocked, int endRow) {
		ObjectLayout model = getViewModel(endRow);
		if (model != null) {
			model.setVertical(newLocked);
		}
		markChanged(1073741824L);
	}
	
	/**
	 * 判断指定范围是否受保护，受保护时返回true
	 */
	@Override
	public boolean canEdit(int r1, int c1, int r2, int c2, boolean alert) {
		// The method returns true when the range is protected, so false here means the range is
		// not treated as locked for this owner.
		if (context.isOwer()) {
			return false;
		}
		if (SheetRangeHelper.isRangeLocked(this, r1, c1, r2, c2, 0, false, false)) {
			if (alert) {
				MessageDialog.showOnUiThread("w11392");
			}
			return true;
		}
		return false;
	}	
	
	/**
	 * clear comment list
	 */
	public void clearComments() {
		if (commentList != null)
		{
			commentList.clear();
			commentList = null;
		}
	}
	
	@Override
	public CellRange getRangeAt(int row, int col) {
		Vector<CellRange> cache = getSelectionRanges();
		// A null or empty selection yields null. Otherwise the first range containing the cell
		// wins.
		int count = cache != null ? cache.size() : 0;
		if (count == 0) {
			return null;
		}
		for (int i = 0; i < count; i++) {
			CellRange r = cache.get(i);
			if (r != null && r.contains(row, col)) {
				return r;
			}
		}
		return null;
	}
	
	@Override
	public CellRange getRangeByBounds(int row1, int col1, int row2, int col2) {
		RangeSelection list = getCellCache(false);
		return list != null ? list.findRange(row1, col1, row2, col2) : null;
	}
	
	@Override
	public void clearDirtyRanges() {
		// Both the change flags and the selected ranges are reset together.
		changeFlags = 0;
		if (selectedRanges != null) {
			selectedRanges.clear();
		}
	}

	@Override
	public void resetCells() {
		context.getMainSave();
		int rowCnt = document.getRowCount();
		int colCnt = document.getColumnCount();
		document.clearAll();
		for (int i = 0; i < rowCnt; i++) {
			for (int j = 0; j < colCnt; j++) {
				document.getCellObject(i, j);
			}
		}
		int lastRowId = lastUsedRow(); 
		for (int i = 0; i <= lastRowId; i++) {
			int lastColId = getRowFormatIndex(i);
			for (int j = 0; j <= lastColId; j++) {
				getCellAt(i - 1, j - 1);
			}
		}
	}

	/**
	 * 记录sheet内图表编号队列
	 */
	@Override
	public void saveChartIds() {
		if (cellObjects == null) {
			return;
		}
		int length = cellObjects.length;
		int[] ids = new int[length];
		// Each chart registers itself with the host, and the returned ids are stored in the same
		// order as cellObjects.
		for (int i = 0; i < length; i++) {
			ids[i] = cellObjects[i].registerWithHost();
		}
		document.setElement(210, 1, ids);
	}

	@Override
	public void onBeforeSave() {
	}
	
	@Override
	public ChartElement getDrawingArea() {
		return getChart();
	}
	
	@Override
	public boolean isBookValid() {
		return BookChecker.isValid(getDocument());
	}


	@Override
	public TextStyle getSheetProps() {
		return FormulaEvaluator.getDefaultResult(this);
	}

	@Override
	public ConditionHolder getSheetRef() {
		return layoutInfo;
	}

	@Override
	public AutoStatusHolder getSheetStyles() {
		FilterFunction function = (FilterFunction)findFunctionItem(5);
		if (function != null) {
			return function.getAutoFilter();
		}
		return null;
	}

}
