package app.doors;

/**
 * Sheet record of a Doors document.
 */
public interface DoorsRecord extends Disposable, Cloneable, DoorsModel, ElementSource {

	/**
	 * An empty attribute set, passed where a style query takes the paragraph (or style) attributes
	 * of a record that holds none, so that the query falls back to the defaults.
	 */
	// choice: DEFAULT_RECORD is read as an empty attribute set (callers pass it as the paragraph attributes of getFontSize / getAsiaNameForFC)
	emo.doc.model.AttributeSet2 DEFAULT_RECORD = new emo.simpletext.model.SimpleAttributeSet();

	/**
	 * Returns the index of value occurrences.
	 * @param col column index of cell
	 * @param value value in the cell
	 * @return int
	 */
	public int indexOfValue(int col, Object value);
	
	/**
	 * Returns the index of the row in this sheet.
	 * @param row starting row index
	 * @param ptgs cells
	 * @return int
	 */
	public int indexOfRow(int row, Object[] ptgs);

	/**
	 * Returns the index of the cells in this sheet if
	 * they are present.
	 * @param ptgs cells
	 * @return int
	 */
	public int indexOfCells(Object[] ptgs);

	/**
	 * Returns a new record for this record.
	 * @param rowCount number of rows
	 * @param docSheet Doors document
	 * @return DoorsRecord
	 */
	public DoorsRecord cloneInto(int rowCount, DoorsDocument docSheet);
	
	/**
	 * Returns the value of the cell at row, col.
	 * @param row starting row index
	 * @param col range index
	 * @return Object
	 */
	public Object fetchCell(int row, int col);
	
	/**
	 * Clears the row starting at index.
	 * @param row the index to clear at
	 */
	public void clearRow(int row);
	
	/**
	 * Typed setters write one value at row, col.
	 */
	public void setDouble(int row, int col, double val1);
	
	public void setFloat(int row, int col, float val1);
	
	public void setInt(int row, int col, int val1);
	
	/**
	 * insertSpan and removeSpan take a start cell, a width and a value.
	 */
	public void insertSpan(int row, int col, int width, int val);
	
	public void setLong(int row, int col, long val);

	/**
	 * setValue and clearValue take a column then a cell index, the reverse order of the row, col
	 * setters.
	 */
	public void setValue(int col, int cellIndex, Object val);
	
	public void setValueWithFlag(int col, int cellIndex, Object val, int flag);
	
	public void setBoolean(int row, int col, boolean val);

	public void setRowArray(int row, int len, Object[] arr);

	/**
	 * Applies a style over a cell range starting at row, col.
	 */
	public void applyStyle(CellRange rol, int row, int col);
	
	public void applyBlock(CellRange rol, int row, Object[][] oa);
	
	/**
	 * Binds this record to a document with a token reference and an index.
	 */
	public void attachTo(DoorsDocument ds, int tokenRef, int idx);

	public void setLabel(String val);
	
	public void updateFlags(boolean boFlag);
	
	public int compareCell(int ptg, int upd_row, int upd_column);

	public int compareValue(int column, Object cellvalue);
	
	public Object getDisplay(int row, int col);
	
	public void setCell(int row, int column, Object val);
	
	/** Replaces the row and returns its index. */
	public int setRow(int row, Object[] oa);

	public void applyMask(CellRange cr, int row, int col);

	public void setBatching(boolean batch);

	public Object[] getRow(int row);

	public int compareIndex(int sec_left, int column_limit);
	
	/**
	 * Marks the row at the given offset as modified.
	 * @param row the index of the row to touch
	 */
	public void touchRow(int row);
	
	/**
	 * Clears cells from column colIdx to clIdx under the given flag.
	 */
	public void clearCellRange(int colIdx, int clIdx, int flag);
	
	public void removeSpan(int row, int col, int width, int val);
	
	public void markCell(int row, int col, Object val);
	
	public void setStored(int ptg, int upd_row, Object val, int upd_column);

	public void setName(String name);

	public void setSelected(boolean b);

	/**
	 * Returns the block of values covered by the range starting at row, col.
	 */
	public Object[][] getBlock(CellRange ptg, int row, int col);

	public DoorsRecord getParent();

	public Object getValueOr(int index, int col);
	
	public void setStyleId(int styleId);

	public void clearSpan(int index, int row, int value);
	
	public void clearValue(int col, int cellIndex, Object val);
	
	public void setVisibleFlag(boolean sheetIndex);

	/**
	 * Disposes objects and references 
	 */
	@Override
	public void dispose();
	
	public int matchValue(int row, int column, Object cellvalue);
	
	/**
	 * Returns this record.
	 */
	public DoorsRecord self();
	
	public void resizeRows(int len);

	public void touchRange(int k, int os);

	public void setReadOnly(boolean b);

	/**
	 * Returns the length of this row in the array of rows.
	 * @param row row index
	 * @return int
	 */
	public int rowLength(int row);

	public DoorsSheet getStyle();

	/**
	 * getRaw and putRaw read and write a cell directly.
	 */
	public Object getRaw(int row, int col);
	
	public void putRaw(int row, int col, Object val);
	
	public void setHidden(boolean hide);

	public int usedLength(int row);
	
	/**
	 * Sets the length of the row to len.
	 * @param row row index
	 * @param len length of row
	 */
	public void resizeRow(int row, int len);
	
	/**
	 * Sets a cell value in a guarded form of setCell.
	 */
	public void setCellSafely(int row, int col, Object val);
	
	public boolean isActive();
	
	public void putCell(int row, int col, Object val);
	
	public boolean isSelected();
	
	public int resolveStyleId();
	
	public int maxLengthInRange(int column, int row);
	
	public void clearRowCells(int row);
	
	public int getSheetIndex();

	/**
	 * Returns the length of the given row.
	 * @param row int
	 * @return int
	 */
	public int getRowLengthOf(int row);

	/**
	 * Returns the name of this object.
	 * @return String
	 */
	public String resolveName();


	/**
	 * Removes columns from row r starting at clIdx.
	 */
	public void deleteColumns(int r, int clIdx);
	
	// Returns the current mode
	public int getMode();

	public Object[] getRowArray(int idx);

	public DoorsDocument getOwner();

	public void insertEmptyAt(int column, int cell);
	
	public int rowCount();
	
	/**
	 * Returns whether the rows were inserted.
	 */
	public boolean insertRows(int row, int upd_row);

	public boolean canEdit();

	public Object readCell(int row, int col);
	
	public int maxRowLength();

	public Object readValue(int row, int col);

	/**
	 * Returns the index of the last row in use.
	 */
	public int lastUsedRow();

	public String getTag();

	public int getRowCount();

	public String getName();
	
	public boolean isReadOnly();

	/** The sheet's touch-mode flag (VChart saves it around a chart paint and puts it back). */
	public boolean isTouchMode();

	public void setTouchMode(boolean touchMode);

	/** The sheet's zoom-lock flag (VChart saves it around a chart paint and puts it back). */
	public boolean isZoomLocked();

	public void setZoomLocked(boolean zoomLocked);


	// Forms that the callers use, joined to the members above.

	/** The value at row, col (null when there is none). */
	default Object getValue(int row, int col) {
		return getRaw(row, col);
	}

	/** The object at row, col (null when there is none). */
	default Object getObject(int row, int col) {
		return getRaw(row, col);
	}

	/** Stores an object at row, col. */
	default void putObject(int row, int col, Object value) {
		setValue(row, col, value);
	}

	/** Stores a value at row, col and returns the column. */
	default int putValue(int row, int col, Object value) {
		setValue(row, col, value);
		return col;
	}

	/** Number of values declared in a row. */
	default int getRowLength(int row) {
		return rowLength(row);
	}

	/** Appends a value at the end of the row; answers its column. */
	default int addValue(int row, Object value) {
		int col = rowLength(row);
		setValue(row, col, value);
		return col;
	}

	/** Appends a row after the used rows; answers its index. */
	default int addRow(Object[] values) {
		int row = rowCount();
		setRow(row, values == null ? new Object[0] : values);
		return row;
	}

	/** Empties every row of the record (see clearRow). */
	default void clearAll() {
		for (int row = getRowCount() - 1; row >= 0; row--) {
			clearRow(row);
		}
	}

	/** The kind of the record, its style id. */
	default int getKind() {
		return resolveStyleId();
	}

	/** The record itself, as its sub record. */
	default DoorsRecord getSubHost() {
		return self();
	}

	/** The record that holds the data, this one. */
	default DoorsRecord getDataHost() {
		return self();
	}

	/** The record itself, as the resolved one. */
	default DoorsRecord resolve() {
		return self();
	}

	/** The document that owns the record. */
	default DoorsDocument getDocument() {
		return getOwner();
	}

	/** The value at row, col (null when there is none). */
	default Object getCell(int row, int col) {
		return getRaw(row, col);
	}

	/** Number of values declared in a row. */
	default int getColumnCount(int row) {
		return rowLength(row);
	}

	/** Stores a value at row, col. */
	default void setAttribute(int row, int col, Object value) {
		setValue(row, col, value);
	}

	/** Stores a value at row, col; answers the column it was stored at. */
	default int setObject(int row, int col, Object value) {
		setValue(row, col, value);
		return col; // choice: the implementers store at the given column, so that column is answered
	}

	/** Appends a value at the end of the row; answers its column. */
	default int addObject(int row, Object value) {
		return addValue(row, value);
	}

	/** Removes count values of the row from col on (see removeSpan). */
	default void removeCells(int row, int col, int count, int flag) {
		removeSpan(row, col, count, flag);
	}

	/** Removes count values of the one row from col on, as clearSpan does: removeCells(row, col, 1, count). */
	default void removeCells(int row, int col, int count) {
		removeCells(row, col, 1, count);
	}

	/** The value at row, col (null when there is none). */
	default Object getValueAt(int row, int col) {
		return getRaw(row, col);
	}

	/** The value at row, col (null when there is none). */
	default Object getCellAt(int row, int col) {
		return getRaw(row, col);
	}

	/** The value at row, col (null when there is none). */
	default Object findObject(int row, int col) {
		return getRaw(row, col);
	}

	/** Stores a value at row, col. */
	default void setCellObject(int row, int col, Object value) {
		setValue(row, col, value);
	}

	/** Empties the cell at row, col. */
	default void removeObject(int row, int col) {
		setValue(row, col, null);
	}

	/**
	 * Takes the value at row, col out of the list that the row holds (the values after it move up
	 * one, as ArrayUtils.removeRange does) and answers the row, so that the caller can store the
	 * list back trimmed or count what is left in it (ChartEditUtil removes a chart part this way).
	 */
	default int getChildIndex(int row, int col) {
		Object[] values = getObjects(row);
		if (values != null && col >= 0 && col < values.length) {
			setRow(row, ArrayUtils.removeRange(values, col, 1));
		}
		return row;
	}

	/** Appends a row after the used rows; answers its index. */
	default int addRecord(Object[] values) {
		return addRow(values);
	}

	/** Appends a value at the end of the row; answers its column. */
	default int appendValue(int row, Object value) {
		return addValue(row, value);
	}

	/** Appends a value at the end of the row; answers its column. */
	default int addCell(int row, Object value) {
		return addValue(row, value);
	}

	/** Appends a value at the end of the row; answers its column. */
	default int addPaintCell(int row, Object value) {
		return addValue(row, value);
	}

	/** Inserts count empty values in the row at col (see insertSpan). */
	default void insertCells(int row, int col, int count, int flag) {
		insertSpan(row, col, count, flag);
	}

	/** Inserts count values in the one row at col, as removeCells(row, col, count): insertCells(row, col, 1, count). */
	default void insertCells(int row, int col, int count) {
		insertCells(row, col, 1, count);
	}

	/**
	 * Turns the automatic updates of the record off (false) while content is loaded in bulk, and
	 * back on (true) afterwards: off holds the record's work back as setBatching(true) does, and the
	 * calls nest the same way.
	 */
	// choice: auto update off is a batch on the record; the readers pair each false with a true.
	default void setAutoUpdate(boolean on) {
		setBatching(!on);
	}

	/** Whether the automatic updates of the record are on (see setAutoUpdate): not batching. */
	default boolean isAutoUpdate() {
		return !isBatching();
	}

	/** The kind of the sheet, its style id. */
	default int getSheetType() {
		return resolveStyleId();
	}

	/** The registry id of the document that owns the record (-1 without one). */
	default int getDocId() {
		DoorsDocument owner = getOwner();
		return owner == null ? -1 : owner.getId();
	}

	/** The value at row, col (null when there is none). */
	default Object getAttribute(int row, int col) {
		return getRaw(row, col);
	}

	/** Number of values declared in a row. */
	default int getMaxColumn(int row) {
		return rowLength(row);
	}

	/** Stores a value at row, col with the given store mode (see setStored). */
	default void putValue(int row, int col, Object value, int mode) {
		setStored(row, col, value, mode);
	}

	/** Marks the record changed (true) or not (see updateFlags). */
	default void setModified(boolean modified) {
		updateFlags(modified);
	}

	/** Marks the record changed (true) or not (see updateFlags). */
	default void markDirty(boolean dirty) {
		updateFlags(dirty);
	}

	/** The sheet index of the record. */
	default int getSheetId() {
		return getSheetIndex();
	}

	/** The sheet index of the record. */
	default int getSheetID() {
		return getSheetIndex();
	}

	/** The sheet index of the record. */
	default int getIndex() {
		return getSheetIndex();
	}

	/** The registry id of the document that owns the record (-1 without one). */
	default int getDocumentId() {
		return getDocId();
	}

	/** The document that owns the record. */
	default DoorsDocument getModel() {
		return getOwner();
	}

	/** The workbook of the document that owns the record (null without an owner). */
	default emo.book.model.Workbook getWorkbook() {
		DoorsDocument owner = getOwner();
		return owner == null ? null : owner.getWorkBook();
	}

	/** The attribute table of the document that owns the record (null without an owner). */
	default AttributeTable getAttributeTable() {
		DoorsDocument owner = getOwner();
		return owner == null ? null : owner.getRecordCache();
	}

	/** The view of this sheet in the owning document (null without an owner). */
	default Object getSheetView() {
		DoorsDocument owner = getOwner();
		return owner == null ? null : owner.getSheetView(getSheetIndex());
	}

	/** Same as isReadOnly. */
	default boolean isProtected() {
		return isReadOnly();
	}

	/** The values of a row. */
	default Object[] getRecord(int row) {
		return getRow(row);
	}

	/** The value at row, col (null when there is none). */
	default Object getRecord(int row, int col) {
		return getRaw(row, col);
	}

	/** The value at row, col (null when there is none). */
	default Object getEntry(int row, int col) {
		return getRaw(row, col);
	}

	/** The value at row, col (null when there is none). */
	default Object getData(int row, int col) {
		return getRaw(row, col);
	}

	/** The value at row, col (null when there is none). */
	default Object getProperty(int row, int col) {
		return getRaw(row, col);
	}

	/** The value at row, col (null when there is none). */
	default Object getAttr(int row, int col) {
		return getRaw(row, col);
	}

	/** Appends a value at the end of the row; answers its column. */
	default int addSharedAttr(int row, Object value) {
		return addValue(row, value);
	}

	/** True after the record was marked changed (see updateFlags and isActive). */
	default boolean isModified() {
		return isActive();
	}

	/** The objects of a row (a list that an index in the attribute holders points at). */
	default Object[] getObjects(int row) {
		return getRow(row);
	}

	/** Puts the objects as the given row, in place of the list there; answers the row. */
	default int insertObjects(int row, Object[] objects) {
		setRow(row, objects);
		return row;
	}

	/** Puts the objects as a new row after the last one; answers the new row. */
	default int addObjects(Object[] objects) {
		int row = rowCount();
		setRow(row, objects);
		return row;
	}

	/**
	 * The main record this one belongs to: the record it stands for (see getParent), or itself
	 * when it stands for none. Shared objects (strings, links, shapes) are kept there.
	 */
	default DoorsRecord getMainRecord() {
		DoorsRecord parent = getParent();
		return parent != null ? parent : self();
	}

	/** Same as getMainRecord. */
	default DoorsRecord getMainSheet() {
		return getMainRecord();
	}

	/** Same as getMainRecord: the record whose tables hold the shared objects. */
	default DoorsRecord getSharedRecord() {
		return getMainRecord();
	}

	/** The number of cells in the given row (see rowLength). */
	default int getRowCount(int row) {
		return rowLength(row);
	}

	/**
	 * Switches the autosave journal of the record's document on or off (see
	 * DocumentSaver.setRecording).
	 */
	default void setRecording(boolean on) {
		DoorsDocument owner = getOwner();
		emo.autosave.DocumentSaver saver = owner == null ? null : owner.getDocumentSaver();
		if (saver != null) {
			saver.setRecording(on);
		}
	}

	/** True while the record's document copies written values to its autosave journal. */
	default boolean isRecording() {
		DoorsDocument owner = getOwner();
		emo.autosave.DocumentSaver saver = owner == null ? null : owner.getDocumentSaver();
		return saver != null && saver.isRecording();
	}

	/** Same as getSharedRecord: the record whose tables hold the shared objects. */
	default DoorsRecord getSharedHost() {
		return getMainRecord();
	}

	/** Inserts a cell at row, col (moving the later cells on) and stores the value there. */
	default void insertCell(int row, int col, Object value) {
		insertEmptyAt(row, col);
		setValue(row, col, value);
	}

	/**
	 * The id of the record, as a record of the autosave journal names it (see
	 * emo.autosave.Record.getExtraSize).
	 */
	default int getExtraSize() {
		return getSheetIndex();
	}

	/** The table of the shared styles of the record's document (see getAttributeTable). */
	default AttributeTable getStyles() {
		return getAttributeTable();
	}

	/** The sheet this record is (see self): its id and name are the sheet's. */
	default DoorsRecord getSheet() {
		return self();
	}

	/** Appends a string at the end of the row (a pool of names); answers its column. */
	default int addString(int row, String value) {
		return addValue(row, value);
	}

	/** True after the record was marked changed (see isModified). */
	default boolean isDirty() {
		return isModified();
	}

	/** Marks the record changed (true) or not (see setModified). */
	default void setDirty(boolean dirty) {
		setModified(dirty);
	}

	/** The path the record's document was last saved to (its file path); null without a document. */
	default String getSavePath() {
		DoorsDocument owner = getOwner();
		return owner == null ? null : owner.getFilePath();
	}

	/** Sets the path the record's document was last saved to. */
	default void setSavePath(String path) {
		DoorsDocument owner = getOwner();
		if (owner != null) {
			owner.setFilePath(path);
		}
	}

	/** The file of the document that holds this record; null for a document never saved. */
	default DocFile getFile() {
		DoorsDocument owner = getOwner();
		String path = owner == null ? null : owner.getFilePath();
		return path == null ? null : new DocFile(path);
	}

	/** The place of this record among its document's records; -1 outside a document. */
	default int getDocIndex() {
		DoorsDocument owner = getOwner();
		return owner == null ? -1 : owner.getRecords().indexOf(this);
	}

	/**
	 * The record that stores this record's shared units (objects, styles): its main record (see
	 * getMainRecord); a sheet answers its own store record.
	 */
	default DoorsRecord getStore() {
		return getMainRecord();
	}

	/**
	 * The kind of this record in a main/aux pair: 1 for an aux record (one that stands for another
	 * record, see getParent), 0 for a main record.
	 */
	default int getRecordType() {
		DoorsRecord parent = getParent();
		return parent != null && parent != self() ? 1 : 0;
	}

	/**
	 * The aux record of this main record: the record of the same document that stands for this one
	 * (its getParent is this record); this record itself when it has none or is an aux record.
	 */
	default DoorsRecord getAuxRecord() {
		DoorsDocument owner = getOwner();
		if (owner != null && getRecordType() == 0) {
			for (Object o : owner.getRecords()) {
				if (o instanceof DoorsRecord && o != this && ((DoorsRecord) o).getParent() == self()) {
					return (DoorsRecord) o;
				}
			}
		}
		return self();
	}

	/**
	 * The rows from start (inclusive) to end (exclusive), each as getRow gives it; rows past the
	 * last row come back null.
	 */
	default Object[][] getRows(int start, int end) {
		int n = rowCount();
		Object[][] rows = new Object[Math.max(0, end - start)][];
		for (int i = start; i < end; i++) {
			rows[i - start] = i >= 0 && i < n ? getRow(i) : null;
		}
		return rows;
	}

	/**
	 * Makes count empty rows for range after the last row of this record, each as long as the row
	 * of rows at the same place (rows as getRows gives them), and moves range onto the new rows
	 * (its start row is the first of them, its end row the last); the caller then fills them.
	 */
	default void insertRows(CellRange range, int count, Object[][] rows) {
		// choice: the new rows go after the last row, so no row in use moves.
		int start = rowCount();
		for (int i = 0; i < count; i++) {
			Object[] model = rows != null && i < rows.length ? rows[i] : null;
			setRow(start + i, new Object[model == null ? 0 : model.length]);
		}
		range.set(start, range.getStartColumn(), start + count - 1, range.getEndColumn());
	}

	/** Same as getAuxRecord. */
	default DoorsRecord getAuxSheet() {
		return getAuxRecord();
	}

	/** Same as getAuxRecord: the record that holds this one's text data. */
	default DoorsRecord getDataSheet() {
		return getAuxRecord();
	}

	/** Flags the record as being drawn (updates held back while a group paints, see setBatching) or not. */
	default void setDrawing(boolean drawing) {
		// choice: drawing holds back updates as setBusy does
		setBatching(drawing);
	}

	/**
	 * The version that attribute references of this record are counted under: the record's id, as
	 * AttributeTable.changeReference/addReference take it.
	 */
	default int getVersion() {
		return getSheetIndex();
	}

	/**
	 * The format version the row at handle was stored under (ModelItem reads slots 6 to 9 only
	 * from version 9 on): the format version of the file the record's document was read from.
	 */
	// choice: rows keep no version of their own, so every row reads its document's file format version
	default int getVersion(int handle) {
		return getOwner().getFileVersion();
	}

	/** Same as getVersion. */
	default int getRevision() {
		return getVersion();
	}

	/** The state of the record (its mode, see getMode). */
	default int getState() {
		return getMode();
	}

	/** Same as getAttributeTable. */
	default AttributeTable getAttrTable() {
		return getAttributeTable();
	}

	/** The content kept at the given table (row) and slot of this record. */
	default Object getContent(int row, int col) {
		return getRaw(row, col);
	}

	/** The number of cells in the given row (see rowLength). */
	default int getRowSize(int row) {
		return rowLength(row);
	}

	/** The last row holding a value (see lastUsedRow). */
	default int getMaxRow() {
		return lastUsedRow();
	}

	/**
	 * Makes sure the record holds the given unit group (the row whose units getUnitCount counts,
	 * e.g. row 20 of a book's first record, where the tracked changes are kept), growing the rows
	 * when it lies past the rows in use.
	 */
	default void ensureUnitGroup(int row) {
		// choice: a unit group is a row of the record; ensuring it grows the rows to hold it
		if (row >= rowCount()) {
			resizeRows(row + 1);
		}
	}

	/** The view (sheet) this record stands for: its main record (see getMainRecord). */
	default DoorsRecord getView() {
		return getMainRecord();
	}

	/** The sheet view of this record in its document (see getSheetView). */
	default Object getSheetModel() {
		return getSheetView();
	}

	/** The sheet this record belongs to: its sheet view, or the record itself without one. */
	default DoorsRecord getOwnerSheet() {
		Object view = getSheetView();
		return view instanceof DoorsRecord ? (DoorsRecord) view : self();
	}

	/** The rows of the record, from row 0 to the last one (null for an empty record). */
	default Object[][] getCells() {
		int n = rowCount();
		if (n <= 0) {
			return null;
		}
		Object[][] rows = new Object[n][];
		for (int i = 0; i < n; i++) {
			rows[i] = getRow(i);
		}
		return rows;
	}

	/**
	 * Deletes count rows from startRow, moving the later rows up; answers false when startRow is
	 * past the last row.
	 */
	default boolean deleteRows(int startRow, int count) {
		int n = rowCount();
		if (startRow < 0 || startRow >= n || count <= 0) {
			return false;
		}
		int end = Math.min(n, startRow + count);
		for (int r = startRow; r < n; r++) {
			int from = r + (end - startRow);
			if (from < n) {
				setRow(r, getRow(from));
			} else {
				clearRow(r);
			}
		}
		return true;
	}

	/** The application type the record was made for (see getType): 1 text, 2 slides, 3 other. */
	default int getAppType() {
		return resolveStyleId();
	}

	/** Same as getAppType: the type of a system sheet. */
	default int getSystemType() {
		return resolveStyleId();
	}

	/** The entry kept at the slot of the given table (row) of this record (see getEntryAt). */
	default Object getSheetEntry(int table, int slot) {
		return getRaw(table, slot);
	}

	/** Same as getEntryAt: an object kept in the aux tables. */
	default Object getAuxObject(int table, int slot) {
		return getRaw(table, slot);
	}

	/** Appends an int array at the end of the given table (row); answers its slot. */
	default int addIntArray(int table, int[] values) {
		return addValue(table, values);
	}

	/** Appends data bytes at the end of the given table (row); answers its slot. */
	default int addData(int table, byte[] data) {
		return addValue(table, data);
	}

	/** Appends a row of values after the used rows; answers its index (see addRecord). */
	default int addData(Object[] values) {
		return addRecord(values);
	}

	/** Empties the row kept at the given index (see removeRow). */
	default void removeData(int row) {
		clearRow(row);
	}

	/** Keeps the object at the end of the given table (row) and answers its slot, the object's id. */
	default int allocateId(int table, Object object) {
		return addValue(table, object);
	}

	/** Keeps the object at the end of the given table (row); answers its slot. */
	default int registerObject(int table, Object object) {
		return addValue(table, object);
	}

	/** Same as registerObject. */
	default int add(int table, Object object) {
		return addValue(table, object);
	}

	/** Appends the element at the end of the given table (row); answers its slot. */
	default int addElement(int table, Object element) {
		return addValue(table, element);
	}

	/** Puts the elements as rows from row on (see insertObjects). */
	default int insertElements(int row, Object[] elements) {
		return insertObjects(row, elements);
	}

	/** Same as getDocumentType. */
	default int getDocType() {
		return resolveStyleId();
	}

	/** The sheet this record stands for: its main record (see getMainRecord). */
	default DoorsRecord getParentSheet() {
		return getMainRecord();
	}

	/** Stores a value at row, col with the given store mode (see setStored). */
	default void setValue(int row, int col, Object value, int mode) {
		setStored(row, col, value, mode);
	}

	/** Same as setValue with a store mode. */
	default void setCell(int row, int col, Object value, int mode) {
		setStored(row, col, value, mode);
	}

	/** The table (record) that holds the main text paragraphs: the main record (see getMainRecord). */
	default DoorsRecord getMainTable() {
		return getMainRecord();
	}

	/** The alternate table (record) of this one's text paragraphs: its aux record (see getAuxRecord). */
	default DoorsRecord getAltTable() {
		// choice: "alt" table taken as the aux record of the main/aux pair
		return getAuxRecord();
	}

	/** The record this one is based on: its main record (see getMainRecord). */
	default DoorsRecord getBaseRecord() {
		return getMainRecord();
	}

	/** True while updates of the record are held back (see setBatching). */
	public boolean isBatching();

	/** Same as isBatching. */
	default boolean isHeld() {
		return isBatching();
	}

	/** Holds back (true) or lets go (false) the updates of the record, when not already so. */
	default void setHeld(boolean held) {
		if (held != isBatching()) {
			setBatching(held);
		}
	}

	/** Same as isRecording: true while written values are tracked in the autosave journal. */
	default boolean isTracking() {
		return isRecording();
	}

	/** Same as setRecording. */
	default void setTracking(boolean tracking) {
		setRecording(tracking);
	}

	/** True when the workbook of the record's document carries an MS password. */
	default boolean hasMSPassword() {
		emo.book.model.Workbook book = getWorkbook();
		return book != null && book.hasMSPassword();
	}

	/** Sets or clears the MS password flag of the workbook of the record's document. */
	default void setMSPassword(boolean flag) {
		emo.book.model.Workbook book = getWorkbook();
		if (book != null) {
			book.setMSPassword(flag);
		}
	}

	/** Flags whether the workbook of the record's document must be saved in MS format. */
	default void setMsMustSave(boolean flag) {
		emo.book.model.Workbook book = getWorkbook();
		if (book != null) {
			book.msMustSave(flag);
		}
	}

	/** The number of cells used in the given row (see getUsedLength). */
	default int getUsedColumnCount(int row) {
		return usedLength(row);
	}

	/** The end of the used cells of the given row: its used length (see getUsedLength). */
	default int getLastColumn(int row) {
		return usedLength(row);
	}

	/** Deletes the given row, moving the later rows up (see deleteRows). */
	default void deleteRow(int row) {
		deleteRows(row, 1);
	}

	/** Same as getSheetName. */
	default String getTitle() {
		return getName();
	}

	/** True while the changes of the record are recorded for undo (see isRecording). */
	default boolean isUndoEnabled() {
		return isRecording();
	}

	/** Switches the recording of changes for undo on or off (see setRecording). */
	default void setUndoEnabled(boolean enabled) {
		setRecording(enabled);
	}

	/** Disabled holds back the updates of the record while it is filled in; enabled lets them go. */
	default void setEnabled(boolean enabled) {
		// choice: "disabled" read as the batching hold of setBatching
		setBatching(!enabled);
	}

	/** The record that this one stands for; a plain record is its own (see ViewFactory). */
	default DoorsRecord getInner() {
		return self();
	}

	/** Sets the given bits in the record's flags. */
	public void applyFlag(int bits);

	/** Commits the pending shared objects of the record's attribute table (see AttributeTable.commit). */
	default void flush() {
		AttributeTable table = getAttributeTable();
		if (table != null) {
			table.commit();
		}
	}

	/** The record that holds the objects (row 49) and animations (row 76): the aux record. */
	default DoorsRecord getContainer() {
		return getAuxRecord();
	}

	/** The other record of the main/aux pair (the aux record of a main one, else the main one). */
	default DoorsRecord getRelatedSheet() {
		return getRecordType() == 0 ? getAuxRecord() : getMainRecord();
	}

	/** Inserts an empty row at row and fills it with values. */
	default void insertRow(int row, Object[] values) {
		insertRows(row, 1);
		setRow(row, values == null ? new Object[0] : values);
	}

	/** The page setup record of the document that the record belongs to (see DocumentSaver.getPageSetup). */
	default DoorsRecord getPageSetup() {
		DoorsDocument owner = getOwner();
		emo.autosave.DocumentSaver saver = owner == null ? null : owner.getDocumentSaver();
		return saver == null ? null : saver.getPageSetup();
	}

	/** The record that holds the text content (paragraph rows) of this one: the main table. */
	default DoorsRecord getContent() {
		// choice: the content is the main record of the main/aux pair, as getMainTable gives it
		return getMainTable();
	}

	/** The alternative content record (see getAltTable). */
	default DoorsRecord getAltContent() {
		return getAltTable();
	}

	/**
	 * Runs a document command: a command id above 250 names a property row, and its arguments
	 * become that row (as property ids above 250 are stored with storeValue).
	 */
	default void handleCommand(int command, Object[] args) {
		// choice: the command's arguments are stored as the row of its id
		setRow(command, args == null ? new Object[0] : args);
	}

	/**
	 * Makes room for the range: rowCount rows from its start row are widened by colCount cells
	 * at its start column (see insertSpan).
	 */
	default void insertRange(CellRange range, int rowCount, int colCount) {
		insertSpan(range.getStartRow(), range.getStartColumn(), rowCount, colCount);
	}


	// Forms of the cell accessors above under the names that the callers use (each joins the

	// written member it names in its comment).

	default void setCellValue(int row, int col, Object value) {
		setValue(row, col, value);
	}

	default void setRecord(int row, int col, Object value) {
		setValue(row, col, value);
	}

	/** Replaces the row with values and returns its index (see setRow). */
	default int setRecord(int row, Object[] values) {
		return setRow(row, values);
	}

	default Object[] getViewSettings(int row) {
		return getRow(row);
	}

	default int getSize(int row) {
		return rowLength(row);
	}

	/** The last index of the row (its length less one). */
	default int getLastIndex(int row) {
		return rowLength(row) - 1;
	}


	// More forms of the members above under the names that the callers use.

	/** Appends value to the row and returns its column (see addValue). */
	default int allocateIndex(int row, Object value) {
		return addValue(row, value);
	}

	/** Stores values as a new row and returns its index (see addObjects). */
	default int a(Object[] values) {
		return addObjects(values);
	}

	/** Empties the cell at row, col (see removeObject). */
	default void removeCell(int row, int col) {
		removeObject(row, col);
	}

	/** Inserts value at row, col, moving the cells after it (see insertCell). */
	default void insertValue(int row, int col, Object value) {
		insertCell(row, col, value);
	}

	/** The next free column of the row (see nextFreeColumn). */
	default int nextId(int row) {
		return usedLength(row);
	}

	/** The next free column of the row (see nextFreeColumn). */
	default int newIndex(int row) {
		return usedLength(row);
	}

	default int newIndex(int row, int col) {
		return usedLength(row);
	}

	default int nextFreeIndex(int row, int col) {
		return usedLength(row);
	}

	default int allocateIndex(int row, int col) {
		return usedLength(row);
	}

	default int allocateColumn(int row, int col) {
		return usedLength(row);
	}

	default int newColumn(int row, int col) {
		return usedLength(row);
	}

	/** The number of rows (see rowCount). */
	default int allocateIndex() {
		return rowCount();
	}

	/** The number of rows (see rowCount). */
	default int nextId() {
		return rowCount();
	}

	/** Inserts value at row, col with the store mode (see insertCell). */
	default void insertValue(int row, int col, Object value, int mode) {
		insertEmptyAt(row, col);
		setStored(row, col, value, mode);
	}

	/** Removes count rows from row (see deleteRows). */
	default void removeRows(int row, int count) {
		deleteRows(row, count);
	}

	default void deleteRange(int row, int count) {
		deleteRows(row, count);
	}

	/** The last used row (see lastUsedRow). */
	default int getLastRow() {
		return lastUsedRow();
	}

	/** The record as a Host, or null when it is not one. */
	default Host getHost() {
		DoorsRecord r = self();
		return r instanceof Host ? (Host) r : null;
	}

	/** Allows or forbids changes (see setReadOnly). */
	default void setEditable(boolean editable) {
		setReadOnly(!editable);
	}

	/** The number of entries of the row (see rowLength). */
	default int getFlag(int row) {
		// choice: callers test it against 0 or use it as a count, so it is the row's length
		return rowLength(row);
	}

	/** The number of entries of the row (see rowLength). */
	default int getRowFlag(int row) {
		// choice: callers test it against 0 or use it as a count, so it is the row's length
		return rowLength(row);
	}

	/** Removes count rows from row (see deleteRows). */
	default void removeRange(int row, int count) {
		deleteRows(row, count);
	}

	/** The record that holds the objects (row 49): the container (see getContainer). */
	default DoorsRecord getObjectRecord() {
		return getContainer();
	}

	/** The flag bits of the record (selected, active, dirty ...; see updateFlags and applyFlag). */
	public int getFlags();

	/**
	 * Whether the revisions (four ints each: author index, type, high and low time words) can be
	 * shown against this system sheet: there is at least one, and the author index of each points
	 * at one of the author names that table 19 slot 0 of the sheet keeps, as
	 * STAttrStyleManager.getRevisionAuthor reads them.
	 */
	// choice: one revision with an unknown author makes the set invalid (getRevisionAuthor answers null for it)
	default boolean isValidRevision(int[] revs) {
		if (revs == null || revs.length < 4) {
			return false;
		}
		Object names = getValue(19, 0);
		if (!(names instanceof Object[])) {
			return false;
		}
		int count = ((Object[]) names).length;
		for (int i = 0; i + 3 < revs.length; i += 4) {
			if (revs[i] < 0 || revs[i] >= count) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A copy of this record in the same document, as CellGrid.clone makes it (its rows deep-copied
	 * into a new record of the owner), for an element that must hold its rows on its own.
	 */
	public DoorsRecord duplicate();
}
