/*
 * Serves as a cell grid placed in front of a delegate record, deciding per call whether the
 * inherited grid or the delegate handles a cell. When passThrough is set (style id 0, 4 or 23),
 * reads and typed writes use the inherited grid for rows inside the half-open editable window from
 * getFirstEditableRow to getLastEditableRow; writes outside it are dropped and reads outside it go
 * to the delegate. Without passThrough every read and typed write goes to the delegate. The window
 * bounds and kind are cached from cells (1,2), (1,3) and (1,1), with defaults written back when
 * absent. The remaining methods edit the shared cells, rowLengths and usedRows arrays directly to
 * insert, remove and shift rows and cells.
 */
package app.doors;

import emo.commonkit.ConstantPool;
import emo.autosave.ConstantTable;
import emo.doors.settings.AppSettings;

public class ProtectedSheetModel extends CellGrid {

	/**
	 * Receives every read and write this model does not serve, plus flag, batching and selection
	 * calls; after dispose it is null, and isActive and isSelected then report false.
	 */
	private DoorsRecord delegate;

	// true when cell access is served by this model (limited to the editable rows)
	private boolean passThrough;

	/**
	 * This and the next two -1 fields are lazy caches; -1 means the value has not yet been read
	 * from row 1.
	 */
	private int firstEditableRow = -1;

	private int kind = -1;

	private int lastEditableRow = -1;

	/**
	 * Integer data handed to the DoorsSheet that getStyle creates when cell (1,4) holds none.
	 */
	int[] defaultStyleIndexes = { 32, 33, 38, 46, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69,
			70 };

	protected ProtectedSheetModel(DoorsDocument scheme, DoorsRecord host, int columnCount, int capacityCount) {
		super(scheme, columnCount, capacityCount);
		initModel(host);
	}

	protected ProtectedSheetModel(DoorsDocument scheme, DoorsRecord host, int columnCount, int capacityCount, int initialRowCapacity, int reservedRowCapacity) {
		super(scheme, columnCount, capacityCount, initialRowCapacity, reservedRowCapacity);
		initModel(host);
	}

	/**
	 * The cells array is taken by reference from viewFactory, so both see the same rows; row 1 is
	 * read at once and cast to Integer, so cells (1,1) to (1,3) must already hold Integers.
	 */
	protected ProtectedSheetModel(DoorsRecord host, DelegatingDoorsObject viewFactory) {
		super(viewFactory.getOwner(), viewFactory.getStyleId(), viewFactory.getSheetIndex());
		this.delegate = host;
		this.cells = viewFactory.cells;
		this.mode = 1;
		// The inherited setter is used because the override would forward to the delegate,
		// passThrough still being false at this point.
		super.setInt(0, 7, 1);
		this.firstEditableRow = (Integer) super.cellAt(1, 2);
		this.kind = (Integer) super.cellAt(1, 1);
		this.lastEditableRow = (Integer) super.cellAt(1, 3);
		this.passThrough = (this.styleId == 0 || this.styleId == 4 || this.styleId == 23);
	}

	/**
	 * Appends value after the last used cell of the row and returns the column it landed in; flag
	 * goes to storeCell unchanged, 1 from indexOfValue and 2 from compareValue.
	 */
	private int replaceCell(int row, Object value, int flag) {
		int index = super.rowLength(row);
		super.storeCell(row, index, value, flag);
		return index;
	}

	private void initModel(DoorsRecord host) {
		this.delegate = host;
		this.mode = 1;
		super.setCell(0, 7, Integer.valueOf(1));
		this.passThrough = (this.styleId == 0 || this.styleId == 4 || this.styleId == 23);
		// Style ids 0 to 3 get cell (1,7) set to the AppSettings row limit when the environment
		// version is at least 16, otherwise 0.
		if (this.styleId == 0 || this.styleId == 1 || this.styleId == 2 || this.styleId == 3)
			if (DoorsEnvironment.getInstance().getVersion() >= 16L) {
				super.setCell(1, 7, ConstantPool.internInteger(AppSettings.getRowLimit()));
			} else {
				super.setCell(1, 7, ConstantPool.internInteger(0));
			}
		if (this.styleId == 0 || this.styleId == 1) {
			matchValue(77, 1, null);
			matchValue(78, 1, null);
		}
	}

	/**
	 * Installs rowData as the whole row with its array length as the row length; null clears the
	 * row only when it lies below rowCount. The array is stored as is, usedRows is never changed,
	 * and row is returned.
	 */
	private int setRowData(int row, Object[] rowData) {
		if (rowData == null) {
			if (row < rowCount()) {
				this.cells[row] = null;
				this.rowLengths[row] = 0;
			}
			return row;
		}
		this.cells[row] = rowData;
		int count = rowData.length;
		this.rowLengths[row] = count;
		return row;
	}

	/**
	 * Half-open window: with the default bounds 201 and 251, rows 201 to 250 are editable and row
	 * 251 is not. The first call may write those defaults into row 1.
	 */
	private boolean isEditable(int row) {
		return (row >= getFirstEditableRow() && row < getLastEditableRow());
	}

	/**
	 * When cell (1,1) is not an Integer, 23 is stored there and cached.
	 */
	public int getKind() {
		if (this.kind != -1)
			return this.kind;
		Object value = super.cellAt(1, 1);
		if (value instanceof Integer) {
			this.kind = ((Integer) value).intValue();
		} else {
			this.kind = 23;
			super.setInt(1, 1, this.kind);
		}
		return this.kind;
	}

	@Override
	public int indexOfValue(int row, Object value) {
		return replaceCell(row, value, 1);
	}

	/**
	 * Only an existing non-empty row is replaced; for an empty row nothing is stored and -1 is
	 * returned.
	 */
	@Override
	public int indexOfRow(int row, Object[] rowData) {
		if (super.rowLength(row) != 0) {
			return setRowData(row, rowData);
		}
		return -1;
	}

	/**
	 * The new row goes at the larger of rowCount and lastEditableRow, so it never lands inside the
	 * editable window: rowCount 10 with bound 251 puts it at 251, rowCount 300 at 300. Capacity
	 * grows by extraRows of headroom when the index reaches the array end.
	 */
	@Override
	public int indexOfCells(Object[] array) {
		int index = super.rowCount();
		if (index <= getLastEditableRow())
			index = getLastEditableRow();
		if (index >= this.cells.length) {
			this.cells = OffsetAware.ensureRows(this.cells, index + this.extraRows);
			this.rowLengths = OffsetAware.ensureIntCapacity(this.rowLengths, index + this.extraRows);
		}
		this.cells[index] = array;
		int length = (array == null) ? 0 : array.length;
		if (index >= this.usedRows)
			this.usedRows = index + 1;
		this.rowLengths[index] = length;
		return index;
	}

	/**
	 * Rows are laid from the larger of rowCount and lastEditableRow, and that start is returned:
	 * rowCount 10, bound 251 and three rows put them at 251, 252 and 253 and return 251. A null
	 * table adds nothing.
	 */
	@Override
	public int indexOfTable(Object[][] table) {
		int sourceLength = super.rowCount();
		int adjustedSourceLength = (sourceLength > getLastEditableRow()) ? sourceLength : getLastEditableRow();
		int rowCount = (table == null) ? 0 : table.length;
		int capacity = this.cells.length;
		int totalRows = sourceLength + rowCount;
		if (capacity <= totalRows) {
			this.cells = OffsetAware.ensureRows(this.cells, adjustedSourceLength + rowCount);
			this.usedRows = totalRows;
			this.rowLengths = OffsetAware.ensureIntCapacity(this.rowLengths, adjustedSourceLength + rowCount);
		}
		for (int i = 0; i < rowCount; i++) {
			this.cells[adjustedSourceLength + i] = table[i];
			int length = (table[i] == null) ? 0 : (table[i]).length;
			this.rowLengths[adjustedSourceLength + i] = length;
		}
		if (totalRows > this.usedRows)
			this.usedRows = totalRows;
		return adjustedSourceLength;
	}

	/**
	 * Rows outside the window go to the delegate even with passThrough set, so the delegate must
	 * be present for those reads.
	 */
	@Override
	public Object fetchCell(int row, int column) {
		if (this.passThrough && isEditable(row))
			return super.cellAt(row, column);
		return this.delegate.fetchCell(row, column);
	}

	/**
	 * Rows outside the window are left alone whether or not passThrough is set.
	 */
	@Override
	public void clearRow(int row) {
		if (isEditable(row))
			super.clearRow(row);
	}

	/**
	 * Every typed setter below routes the same way: with passThrough a write outside the window is
	 * silently dropped, and without it every write goes to the delegate.
	 */
	@Override
	public void setDouble(int row, int column, double value) {
		if (this.passThrough) {
			if (isEditable(row))
				super.setDouble(row, column, value);
		} else {
			this.delegate.setDouble(row, column, value);
		}
	}

	@Override
	public void setFloat(int row, int column, float value) {
		if (this.passThrough) {
			if (isEditable(row))
				super.setFloat(row, column, value);
		} else {
			this.delegate.setFloat(row, column, value);
		}
	}

	@Override
	public void setInt(int row, int column, int value) {
		if (this.passThrough) {
			if (isEditable(row))
				super.setInt(row, column, value);
		} else {
			this.delegate.setInt(row, column, value);
		}
	}

	@Override
	public void setLong(int row, int column, long value) {
		if (this.passThrough) {
			if (isEditable(row))
				super.setLong(row, column, value);
		} else {
			this.delegate.setLong(row, column, value);
		}
	}

	@Override
	public void setValue(int row, int column, Object value) {
		if (this.passThrough) {
			if (isEditable(row))
				super.setValue(row, column, value);
		} else {
			this.delegate.setValue(row, column, value);
		}
	}

	@Override
	public void setValueWithFlag(int row, int column, Object value, int flag) {
		if (this.passThrough) {
			if (isEditable(row))
				super.setValueWithFlag(row, column, value, flag);
		} else {
			this.delegate.setValueWithFlag(row, column, value, flag);
		}
	}

	@Override
	public void setBoolean(int row, int column, boolean value) {
		if (this.passThrough) {
			if (isEditable(row))
				super.setBoolean(row, column, value);
		} else {
			this.delegate.setBoolean(row, column, value);
		}
	}

	/**
	 * Inserts values at offset into a new, exactly sized array: row [a,b,c], offset 1, values
	 * [x,y] gives [a,x,y,b,c]. At or past the row end the values are appended from the current
	 * length and offset is ignored. No window check applies.
	 */
	@Override
	public void setRowArray(int row, int offset, Object[] values) {
		int currentLength = super.rowLength(row);
		int valuesLength = (values == null) ? 0 : values.length;
		if (offset < currentLength && currentLength >= 0) {
			int newLength = currentLength + valuesLength;
			Object[] newRow = new Object[newLength];
			System.arraycopy(this.cells[row], 0, newRow, 0, offset);
			for (int i = 0; i < valuesLength; i++)
				newRow[offset + i] = values[i];
			System.arraycopy(this.cells[row], offset, newRow, offset + valuesLength, currentLength - offset);
			this.cells[row] = newRow;
			this.rowLengths[row] = newLength;
		} else {
			for (int i = 0; i < valuesLength; i++) {
				super.setValue(row, currentLength + i, values[i]);
			}
		}
	}

	/**
	 * Reserves sourceRowCount rows from the larger of rowCount and lastEditableRow by putting null
	 * in column 0 of each, then points destination at them with columns 0 through columnCount;
	 * rowCount 260 and 4 rows give rows 260 to 263.
	 */
	@Override
	public void applyStyle(CellRange destination, int sourceRowCount, int columnCount) {
		int sourceLength = super.rowCount();
		if (sourceLength <= getLastEditableRow())
			sourceLength = getLastEditableRow();
		for (int i = 0; i < sourceRowCount; i++)
			super.setValue(sourceLength + i, 0, (Object) null);
		destination.setStartRow(sourceLength);
		destination.setEndRow(sourceLength + sourceRowCount - 1);
		destination.setStartColumn(0);
		destination.setEndColumn(columnCount);
	}

	/**
	 * Inserts sourceData after the first sourceRowCount rows of destination and leaves the new
	 * last row in destination's end row.
	 */
	@Override
	public void applyBlock(CellRange destination, int sourceRowCount, Object[][] sourceData) {
		int rowsToMove = 0;
		int sourceLength = (sourceData == null) ? 0 : sourceData.length;
		// rows can be inserted in place only if the rows below the range are empty
		boolean replace = true;
		for (int i = 0; i < sourceLength; i++) {
			if (super.rowLength(destination.getEndRow() + 1 + i) != 0) {
				replace = false;
				break;
			}
		}
		// In place, with destination 10-14, sourceRowCount 2 and three empty rows below: rows 14,
		// 13 and 12 move to 17, 16 and 15, the data fills 12 to 14, and the end becomes 17.
		if (replace) {
			for (int j = 0; j < sourceLength; j++)
				super.setValue(destination.getEndRow() + j + 1, 0, (Object) null);
			int rowCountWithRange = destination.getRowCount();
			for (int k = 0; k < rowCountWithRange - sourceRowCount; k++) {
				setRowData(destination.getEndRow() + sourceLength - k, getRow(destination.getEndRow() - k));
				this.rowLengths[destination.getEndRow() + sourceLength - k] = this.rowLengths[destination.getEndRow() - k];
				setRowData(destination.getEndRow() - k, null);
				super.setValue(destination.getEndRow() - k, 0, (Object) null);
			}
			for (int m = 0; m < sourceLength; m++)
				setRowData(destination.getStartRow() + sourceRowCount + m, sourceData[m]);
			rowsToMove = destination.getEndRow() + sourceLength;
		} else {
			// Otherwise the block is rebuilt at the grid's tail: the first sourceRowCount rows
			// move there, sourceData is appended through indexOfTable, then the remaining rows
			// follow, each source row being emptied, and destination is repointed to the tail.
			if (sourceRowCount > 0)
				super.setValue(super.rowCount() + sourceRowCount - 1, 0, (Object) null);
			for (int j = 0; j < sourceRowCount; j++) {
				setRowData(super.rowCount() - 1 - j, getRow(destination.getStartRow() + sourceRowCount - 1 - j));
				this.rowLengths[super.rowCount() - 1 - j] = this.rowLengths[destination.getStartRow() + sourceRowCount - 1 - j];
				setRowData(destination.getStartRow() + sourceRowCount - 1 - j, null);
			}
			indexOfTable(sourceData);
			super.setValue(super.rowCount() + destination.getRowCount() - sourceRowCount - 1, 0, (Object) null);
			int rowCountWithRange = destination.getRowCount();
			for (int k = 0; k < rowCountWithRange - sourceRowCount; k++) {
				setRowData(super.rowCount() - k - 1, getRow(destination.getEndRow() - k));
				this.rowLengths[super.rowCount() - k - 1] = this.rowLengths[destination.getEndRow() - k];
				setRowData(destination.getEndRow() - k, null);
			}
			destination.setStartRow(super.rowCount() - destination.getRowCount() - sourceLength);
			rowsToMove = super.rowCount() - 1;
		}
		destination.setEndRow(rowsToMove);
	}

	public void setDelegate(DoorsRecord delegate) {
		this.delegate = delegate;
	}

	@Override
	public void updateFlags(boolean flags) {
		if (this.delegate != null)
			this.delegate.updateFlags(flags);
	}

	/**
	 * The default is written with the inherited setInt because the overriding setInt calls
	 * isEditable, which calls back here.
	 */
	public int getFirstEditableRow() {
		if (this.firstEditableRow != -1)
			return this.firstEditableRow;
		Object value = super.cellAt(1, 2);
		if (value instanceof Integer) {
			this.firstEditableRow = ((Integer) value).intValue();
		} else {
			this.firstEditableRow = 201;
			super.setInt(1, 2, this.firstEditableRow);
		}
		return this.firstEditableRow;
	}

	/**
	 * Removes length cells from column, shifting later cells left: [a,b,c,d,e], column 1, length 2
	 * gives [a,d,e]. Returns row, or -1 when column is outside the row or the whole row is emptied
	 * from column 0, which also pulls usedRows back when it was the last row.
	 */
	@Override
	public int compareCell(int row, int column, int length) {
		int currentLength = super.rowLength(row);
		if (currentLength > column && column >= 0) {
			if (column == 0 && length >= currentLength) {
				this.cells[row] = null;
				this.rowLengths[row] = 0;
				if (row + 1 == this.usedRows)
					this.usedRows = row;
				return -1;
			}
			int end = length + column;
			if (currentLength > end) {
				System.arraycopy(this.cells[row], end, this.cells[row], column, currentLength - end);
				// column now marks the new row end; everything from it to the old end is nulled.
				column = column + currentLength - end;
			}
			for (int i = column; i < currentLength; i++)
				this.cells[row][i] = null;
			this.rowLengths[row] = column;
			return row;
		}
		return -1;
	}

	@Override
	public int compareValue(int row, Object value) {
		return replaceCell(row, value, 2);
	}

	/**
	 * Reads the inherited grid with no window check and no delegate, unlike fetchCell; getValueOr
	 * and getRaw read the same way.
	 */
	@Override
	public Object getDisplay(int row, int column) {
		return super.cellAt(row, column);
	}

	@Override
	public void setCell(int row, int column, Object value) {
		if (this.passThrough) {
			if (isEditable(row))
				super.setCell(row, column, value);
		} else {
			this.delegate.setCell(row, column, value);
		}
	}

	/**
	 * Removes rowCount rows at rowIndex within destination and shifts the later rows up:
	 * destination 10-19, rowIndex 2, rowCount 3 empties 12 to 14, moves 15-19 to 12-16, and sets
	 * the end to 16.
	 */
	@Override
	public void applyMask(CellRange destination, int rowIndex, int rowCount) {
		int start = destination.getRowCount() - rowIndex - rowCount;
		int end = destination.getEndRow();
		int delta = end - start + 1;
		for (int i = 0; i < rowCount; i++)
			setRowData(destination.getStartRow() + rowIndex + i, null);
		for (int j = 0; j < start; j++) {
			setRowData(delta + j - rowCount, getRow(delta + j));
			this.rowLengths[delta + j - rowCount] = this.rowLengths[delta + j];
			setRowData(delta + j, null);
		}
		destination.setEndRow(destination.getEndRow() - rowCount);
		if (this.usedRows <= destination.getEndRow() + rowCount + 1)
			this.usedRows = destination.getEndRow() + 1;
	}

	@Override
	public void setBatching(boolean batching) {
		if (this.delegate != null)
			this.delegate.setBatching(batching);
	}

	/**
	 * The stored array itself is returned, and it can be longer than the row's length because
	 * clearValue allocates spare slots.
	 */
	@Override
	public Object[] getRow(int row) {
		if (super.rowLength(row) == 0)
			return null;
		return this.cells[row];
	}

	/**
	 * Default 251, written back the same way and for the same reason as getFirstEditableRow.
	 */
	public int getLastEditableRow() {
		if (this.lastEditableRow != -1)
			return this.lastEditableRow;
		Object value = super.cellAt(1, 3);
		if (value instanceof Integer) {
			this.lastEditableRow = ((Integer) value).intValue();
		} else {
			this.lastEditableRow = 251;
			super.setInt(1, 3, this.lastEditableRow);
		}
		return this.lastEditableRow;
	}

	/**
	 * Removes one cell and shifts the rest left; a one-cell row is emptied and trims usedRows if
	 * it was the last row. Returns row, or -1 when column is outside the row.
	 */
	@Override
	public int compareIndex(int row, int column) {
		int currentLength = super.rowLength(row);
		if (currentLength > column && column >= 0) {
			if (currentLength == 1) {
				this.cells[row] = null;
				this.rowLengths[row] = 0;
				if (row + 1 == this.usedRows)
					this.usedRows = row;
				return row;
			}
			System.arraycopy(this.cells[row], column + 1, this.cells[row], column, currentLength - column - 1);
			this.cells[row][currentLength - 1] = null;
			this.rowLengths[row] = currentLength - 1;
			return row;
		}
		return -1;
	}

	/**
	 * Uses the inherited clearRow, so unlike the clearRow override it ignores the editable window.
	 */
	@Override
	public void touchRow(int row) {
		super.clearRow(row);
	}

	/**
	 * Inserts span nulls at startColumn through setRowArray, pushing existing cells right rather
	 * than blanking them.
	 */
	@Override
	public void clearCellRange(int row, int startColumn, int span) {
		setRowArray(row, startColumn, new Object[span]);
	}

	/**
	 * Empty rows are left untouched, so putRaw on an empty row does nothing; column -1 appends
	 * after the last cell.
	 */
	@Override
	public void markCell(int row, int column, Object value) {
		if (super.rowLength(row) != 0) {
			if (column == -1) {
				super.setValue(row, super.rowLength(row), value);
			} else {
				super.setValue(row, column, value);
			}
		}
	}

	@Override
	public void setSelected(boolean selected) {
		if (this.delegate != null)
			this.delegate.setSelected(selected);
	}

	/**
	 * Empty rows give null entries, and the other entries are the stored row arrays;
	 * CellRange.getBytes calls this with offset 0.
	 */
	@Override
	public Object[][] getBlock(CellRange range, int rowOffset, int rowCount) {
		Object[][] blockData = new Object[rowCount][];
		for (int i = 0; i < rowCount; i++)
			blockData[i] = getRow(range.getStartRow() + rowOffset + i);
		return blockData;
	}

	@Override
	public DoorsRecord getParent() {
		return this;
	}

	@Override
	public Object getValueOr(int row, int column) {
		return super.cellAt(row, column);
	}

	/**
	 * Keeps the style id in both the field and cell (0,2), so row 0 must already exist, and
	 * recomputes passThrough from it.
	 */
	@Override
	public void setStyleId(int styleId) {
		this.cells[0][2] = this.styleId = styleId;
		this.passThrough = (this.styleId == 0 || this.styleId == 4 || this.styleId == 23);
	}

	@Override
	public void clearSpan(int row, int column, int span) {
		compareCell(row, column, span);
	}

	/**
	 * Inserts value at column, shifting the rest right into a larger array: rows under 256 cells
	 * get twice length plus one, so three cells become an array of 8 holding 4. Past the end the
	 * value is appended.
	 */
	@Override
	public void clearValue(int row, int column, Object value) {
		int currentLength = super.rowLength(row);
		if (column < currentLength && currentLength >= 0) {
			Object[] newRowData = new Object[(currentLength >= 256) ? (largeColumnSize + currentLength) : ((currentLength + 1) * 2)];
			System.arraycopy(this.cells[row], 0, newRowData, 0, column);
			newRowData[column] = value;
			System.arraycopy(this.cells[row], column, newRowData, column + 1, currentLength - column);
			this.cells[row] = newRowData;
			this.rowLengths[row] = ++currentLength;
		} else {
			super.setValue(row, currentLength, value);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		this.delegate = null;
	}

	/**
	 * Writes through the inherited setter, bypassing the window and the delegate, and returns
	 * column.
	 */
	@Override
	public int matchValue(int row, int column, Object value) {
		super.setValue(row, column, value);
		return column;
	}

	@Override
	public Host self() {
		// The delegate counts only when it is a Host; otherwise this model answers for itself.
		return this.delegate instanceof Host ? (Host) this.delegate : this;
	}

	@Override
	public void touchRange(int row, int column) {
		int currentLength = super.rowLength(row);
		if (currentLength > column && column >= 0) {
			if (currentLength == 1) {
				this.cells[row] = null;
				this.rowLengths[row] = 0;
				if (row + 1 == this.usedRows)
					this.usedRows = row;
				return;
			}
			System.arraycopy(this.cells[row], column + 1, this.cells[row], column, currentLength - column - 1);
			this.cells[row][currentLength - 1] = null;
			this.rowLengths[row] = currentLength - 1;
		}
	}

	/**
	 * The first call stores a default DoorsSheet in cell (1,4), so later calls return that same
	 * object.
	 */
	@Override
	public DoorsSheet getStyle() {
		Object value = super.cellAt(1, 4);
		if (value instanceof DoorsSheet)
			return (DoorsSheet) value;
		DoorsSheet style = new DoorsSheet();
		style.setIntData(this.defaultStyleIndexes);
		super.setValue(1, 4, style);
		return style;
	}

	@Override
	public Object getRaw(int row, int column) {
		return getDisplay(row, column);
	}

	@Override
	public void putRaw(int row, int column, Object value) {
		markCell(row, column, value);
	}

	@Override
	public boolean isActive() {
		return (this.delegate == null) ? false : this.delegate.isActive();
	}

	@Override
	public boolean isSelected() {
		return (this.delegate == null) ? false : this.delegate.isSelected();
	}

	@Override
	public int resolveStyleId() {
		// The delegate's style id wins only when it falls inside the inclusive bounds of
		// ConstantTable.typeRanges[26]; otherwise the inherited result is used.
		DoorsRecord host = self();
		if (host != null && host != this) {
			int kind = host.resolveStyleId();
			if (kind >= ConstantTable.typeRanges[26][0] && kind <= ConstantTable.typeRanges[26][1])
				return host.resolveStyleId();
		}
		return super.resolveStyleId();
	}
}
