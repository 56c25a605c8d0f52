package app.doors;

import emo.autosave.DocumentSaver;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.image.ImageLib;
import app.doors.AttributeTable;
import emo.system.link.paste.PasteLink2;
import emo.system.link.paste.SheetLinkEditor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents a loaded Doors document.
 */
public interface DoorsDocument extends DoorsSheets, ElementSource {
	
	/**
	 * Returns the base file path.
	 * @return String
	 */
	public String getBaseFilePath();

	/**
	 * Returns whether the base file is encrypted.
	 * @return boolean
	 */
	public boolean isBaseEncrypted();

	/**
	 * Returns whether this document has cell data in it.
	 * @return boolean
	 */
	public boolean hasCells();
	
	/**
	 * Returns the cell data of this document.
	 * @return Object[][]
	 */
	public Object[][] getCells();

	/**
	 * Loads the cells of this document.
	 */
	public void loadCells();

	/**
	 * Returns the path name of this document.
	 * @return String
	 */
	public String getFullPath();

	/**
	 * Returns a copy of this document.
	 * @return DoorsDocument
	 */
	public DoorsDocument getCopy();

	/**
	 * Returns the owner of this document.
	 * @return DoorsDocument
	 */
	public DoorsDocument getOwner();

	/**
	 * Returns the sheet ids.
	 * @return int[]
	 */
	public int[] getSheetIds();
	
	/**
	 * Returns a duplicate of this document.
	 * @return DoorsDocument
	 */
	public DoorsDocument getDuplicate();
	
	/**
	 * Returns whether this document is linked to another.
	 * @return boolean
	 */
	public boolean isLinkedCopy();
	
	/**
	 * Returns whether this document is linked to another and they 
	 * share a common sheet.
	 * @return boolean
	 */
	public boolean isSheetLinked();
	
	/**
	 * Returns whether this document is a MainDoc.
	 * @return boolean
	 */
	public boolean isMainDoc();
	
	/**
	 * Returns whether this document is standalone.
	 * @return boolean
	 */
	public boolean isStandalone();
	
	/**
	 * Returns the current selection.
	 * @return Object[]
	 */
	public Object[] getSelection();

	/**
	 * Returns the first value.
	 * @return Object
	 */
	public Object getFirstValue();

	/**
	 * Returns the values as strings.
	 * @return String[]
	 */
	public String[] getStringArray();
	
	/**
	 * Returns the long value.
	 * @return long
	 */
	public long getLongValue();

	/**
	 * Returns this document's name. 
	 * @return String
	 */
	public String getDocName();

	/**
	 * Returns this document's directory. 
	 * @return String
	 */
	public String getDocDir();

	/**
	 * Returns the type of this document.
	 * @return int
	 */
	public int getTypeFlags();

	/**
	 * User meta data that can be added to represent this object.
	 * @return Hashtable
	 */
	public Hashtable getUserData();

	/**
	 * Returns the documents view zoom.
	 * @return int  
	 */
	public int getZoom();

	/**
	 * Returns the image library associated with this document.
	 * @return ImageLib
	 */
	public ImageLib getImageLib();

	/**
	 * Returns whether this document is editable.
	 * @return boolean
	 */
	public boolean isEditableFlag();
	
	/**
	 * Returns the number of items in this document.
	 * @return int
	 */
	public int getItemCount();

	/**
	 * Returns the saver attached to this document.
	 * @return DocumentSaver
	 */
	public DocumentSaver getDocumentSaver();

	/**
	 * Returns a string from the byte array.
	 * @param bs
	 * @return String
	 */
	public String decodeBytes(byte[] bs);

	/**
	 * Returns a string from the byte array.
	 * @param bs
	 * @param start
	 * @param len
	 * @return String
	 */
	public String decodeRange(byte[] bs, int start, int len);
	
	/**
	 * Returns the encoding of the Doors document.
	 * @return String
	 */
	public String getEncoding();

	/**
	 * Sets the value in the cell at the sheet, row, 
	 * column offset.
	 * @param idx
	 * @param row
	 * @param col
	 * @param cell
	 */
	public void setDoorValue(int idx, int row, int col, Object cell);

	/**
	 * Sets the long value of the last modified time.  
	 * @param lm
	 */
	public void setLastModified(long lm);

	/**
	 * Sets the workbook object for this doc.
	 * @param wb
	 */
	public void setWorkBook(Workbook wb);

	/**
	 * Sets an object to hold any user defined data
	 * @param userData
	 */
	public void setUserData(Object userData);

	/**
	 * Sets the name.
	 * @param name
	 */
	public void setName(String name);

	/**
	 * Stores a value for the given key.
	 * @param prop
	 * @param val
	 */
	public void setProperty(String prop, Object val);

	/**
	 * Sets the current edit state of this document.
	 * @param editable
	 */
	public void setEditable(boolean editable);
	
	/**
	 * Sets the list of objects in the current selection.
	 * @param sel
	 */
	public void setSelection(Object[] sel);
	
	/**
	 * Sets the given string array as the values.
	 * @param strs
	 */
	public void setStringArray(String[] strs);
	
	/**
	 * Checks whether the object is matched.
	 * @param col
	 * @param val
	 * @return boolean
	 */
	public boolean matchesValue(int col, Object val);

	/**
	 * Maps the given sheet ids.
	 * @param sheetIds
	 * @return int[]
	 */
	public int[] mapSheetIds(int[] sheetIds);

	/**
	 * Returns whether this workbook is reported as modified since the
	 * last save.
	 * @return boolean
	 */
	public boolean isModified();

	/**
	 * Returns the file path.
	 * @return String
	 */
	public String getFilePath();

	/**
	 * Returns a Doors cell value.
	 * @param sheetIdx
	 * @param row
	 * @param col
	 * @return Object
	 */
	public Object getCellValue(int sheetIdx, int row, int col);

	/**
	 * Sets a Doors cell value.
	 * @param sheetIdx
	 * @param row
	 * @param col
	 * @param val
	 */
	public void setCellValue(int sheetIdx, int row, int col, Object val);

	/**
	 * Sets this document in read only mode.
	 * @param readonly
	 */
	public void setReadOnly(boolean readonly);

	/**
	 * Returns the bytes of the given string.
	 * @param name
	 * @return byte[]
	 */
	public byte[] encodeString(String name);

	/**
	 * Returns the record cache of the Doors document.
	 * @return AttributeTable
	 */
	public AttributeTable getRecordCache();

	/**
	 * Retrieves the value stored for the given key. 
	 * @param prop
	 * @return Object
	 */
	public Object getProperty(String prop);

	/**
	 * Sets whether this document is allowed to be auto saved.
	 * @param autoSave
	 */
	public void setAutoSave(boolean autoSave);

	/**
	 * Returns the options for this document.
	 * @return int
	 */
	public int getOptions();

	/**
	 * Sets the file name and path of this document.
	 * @param filePath
	 */
	public void setFileName(String filePath);

	/**
	 * Sets whether this document is hidden. 
	 * @param hide
	 */
	public void setHidden(boolean hide);

	/**
	 * Returns the sheet at the given index.
	 * @param idx sheet index
	 * @return DoorsRecord
	 */
	public DoorsRecord getSheetAt(int idx);

	/**
	 * Returns the workbook for this document.
	 * @return Workbook
	 */
	public Workbook getWorkBook();

	/**
	 * Sets the base name of this document.
	 * @param name
	 */
	public void setBaseName(String name);
	
	/**
	 * Sets whether this document is in the middle of
	 * a session open.
	 * @param open
	 */
	public void setSessionOpen(boolean open);

	/**
	 * Return the id of the sheet at the sheet index.
	 * @param idx
	 * @return int
	 */
	public int getSheetIdAt(int idx);

	/**
	 * Issuing disposal on the associated objects of this document. 
	 */
	public void dispose();

	/**
	 * Sets whether this document is allowed to be dirty.
	 * @param dirty
	 */
	public void setDirty(boolean dirty);
	
	/**
	 * Returns the doors sheet with this id.
	 * @param sheetId
	 * @return DoorsRecord
	 */
	public DoorsRecord getSheetById(int sheetId);
	
	/**
	 * Sets whether this document is allowed to be overwritten.
	 * @param overwrite
	 */
	public void setAllowOverwrite(boolean overwrite);

	/**
	 * Returns the SheetView for the given index.
	 * @param sheetIdx
	 * @return SheetView
	 */
	public SheetView getSheetView(int sheetIdx);
	
	/**
	 * Sets whether this document is allowed to be auto saved.
	 * @param autosave
	 */
	public void setAutoSaveOn(boolean autosave);

	/**
	 * Returns the sheet vector for this document.
	 * @return Vector
	 */
	public Vector getVector();

	/**
	 * Sets the current index.
	 * @param idx
	 */
	public void setCurrentIndex(int idx);

	/**
	 * Returns the active sheet id of this document.
	 * @return int
	 */
	public int getActiveSheetId();

	/**
	 * Sets the active sheet id of this document.
	 * @param sheetId
	 */
	public void setActiveSheetId(int sheetId);
	
	/**
	 * Returns the file name of this document.
	 * @return String
	 */
	public String getFileName();

	/**
	 * Sets the save mode of this document.
	 * @param saveMode
	 */
	public void setSaveMode(int saveMode);

	/**
	 * Returns the index for this sheet.
	 * @param idx
	 * @return int
	 */
	public int getSheetIndexOf(int idx);

	/**
	 * Returns the base name of this document.
	 * @return String
	 */
	public String getBaseName();

	/**
	 * Sets the format version of the base file. 
	 * @param ver
	 */
	public void setFormatVersion(int ver);

	/** The format version of the base file (see setFormatVersion). */
	public int getFileVersion();
	
	/**
	 * Returns the sheets that were modified but not saved.
	 * @return Vector
	 */
	public Vector<DoorsRecord> getUnsavedSheets();

	/**
	 * Returns the save mode of this document.
	 * @return int
	 */
	public int getSaveMode();

	/**
	 * Returns the link manager stored for this document.
	 * @return SheetLinkEditor
	 */
	public SheetLinkEditor getLinkManager();
	
	/**
	 * Returns the link query stored for this document.
	 * @return PasteLink2
	 */
	public PasteLink2 getLinkQuery();

	/**
	 * Registers the links of this document.
	 */
	public void registerLinks();
	
	/**
	 * Returns whether this document is in read only mode.
	 * @return boolean
	 */
	public boolean isReadOnly();
	
	/**
	 * Returns whether this document is allowed to be auto saved.
	 * @return boolean
	 */
	public boolean isAutoSave();

	/**
	 * Marks this document dirty.
	 */
	public void markDirty();

	/**
	 * Clears any dirty markings.
	 */
	public void clearDirty();

	/**
	 * Resets the flags used to control document aspects.
	 */
	public void resetFlags();

	/**
	 * Returns whether the state of this document is modified.
	 * @return boolean
	 */
	public boolean isStateModified();

	/**
	 * Returns the source name of this document.
	 */
	public String getSourceName();


	// Forms that the callers use, joined to the members above.

	/** The sheet record with this id. */
	default DoorsRecord getRecord(int sheetId) {
		return getSheet(sheetId);
	}

	/** The sheet record with this id. */
	default DoorsRecord getTable(int sheetId) {
		return getSheet(sheetId);
	}

	/** The sheet record with this id. */
	default DoorsRecord getSheetRecord(int sheetId) {
		return getSheet(sheetId);
	}

	/** The value at row, col of the sheet with this id. */
	default Object getValue(int sheetId, int row, int col) {
		return getCellValue(sheetId, row, col);
	}

	default boolean isEditable() {
		return isEditableFlag();
	}

	default void markModified() {
		setDirty(true);
	}

	default void notifyModified() {
		setDirty(true);
	}

	/** The id under which the registry keeps the document. */
	public int getId();

	/** Sets the id of the document and returns it. */
	public int setId(int id);

	/** The kind of the document (word processing, spreadsheet, presentation ...). */
	public int getKind();

	public void setKind(int kind);

	public boolean isLoaded();

	public void setLoaded(boolean loaded);

	/** True while the sheets are built only when first asked for. */
	public boolean isLazyLoad();

	/** True when the sheets are to be built even under lazy loading. */
	public boolean isForceLoad();

	/** True for a document that is only kept for a while (never saved to its own file). */
	public boolean isTemporary();

	/** The position of the active sheet among the document's sheets (see getSheetIndexOf); -1 when it is not found. */
	default int getActiveSheetIndex() {
		return getSheetIndexOf(getActiveSheetId());
	}

	/** Creates the sheet record of this type. */
	public DoorsRecord createSheet(int index);

	/** Sets the option flags and answers them. */
	public int setOptions(int options);

	/** Sends an event of the type to the listeners of the document. */
	public boolean fireEvent(int type, Object arg);

	/** The sheet record of this id as the Host grid it is (records are CellGrids); null when there is none. */
	default Host getHost(int sheetId) {
		DoorsRecord record = getSheet(sheetId);
		return record instanceof Host ? (Host) record : null;
	}

	default DoorsRecord findRecord(int sheetId) {
		return getSheet(sheetId);
	}

	default DoorsRecord createRecord(int index) {
		return createSheet(index);
	}

	/**
	 * A new grid of this style in the document, after its last sheet id.
	 */
	default Host createGrid(int styleId) {
		int[] ids = getSheetIds();
		int next = 0;
		if (ids != null) {
			for (int id : ids) {
				next = Math.max(next, id + 1);
			}
		}
		Host grid = new CellGrid(this, styleId, next);
		addSheet(grid);
		return grid;
	}

	/**
	 * A new grid in the document at this sheet index.
	 */
	default Host createGridAt(int sheetIndex) {
		Host grid = new CellGrid(this, 0, sheetIndex);
		addSheet(grid);
		return grid;
	}

	default boolean handleEvent(int type, Object arg) {
		return fireEvent(type, arg);
	}

	/** Sets the full path of the file of the document. */
	public void setFilePath(String path);

	/** The title of the document, or its file name without extension when it has none. */
	default String getTitle() {
		return emo.doors.settings.PropertyWriter.getDocumentTitle(this);
	}

	/** The sheet record with this id, created when the document has none yet. */
	default DoorsRecord obtainRecord(int sheetId) {
		DoorsRecord record = getSheet(sheetId);
		return record != null ? record : createSheet(sheetId);
	}

	/** True while the document may be changed: editable and not read-only. */
	default boolean canModify() {
		return isEditableFlag() && !isReadOnly();
	}

	/** The state flags of the document (bit 1 dirty, bit 2 state changed ...). */
	public int getState();

	public void setState(int state);

	/** Clears these bits of the state flags. */
	default void clearState(int bits) {
		setState(getState() & ~bits);
	}

	/** Sets these bits of the state flags. */
	default void updateState(int bits) {
		setState(getState() | bits);
	}

	public void setFlagMask(int mask);

	public boolean isProtected();

	public void setProtected(boolean value);

	/** The open mode of the document (how it was opened: normal, read-only, repair ...). */
	public int getOpenMode();

	public void setOpenMode(int mode);

	/** The view mode of the document. */
	public int getMode();

	public void setMode(int mode);

	public void setOpenTime(long time);

	public void setNeedsRepair(boolean value);

	public void setHasError(boolean value);

	/** True for a document that is new (never saved to a file). */
	default boolean isNewDocument() {
		String path = getFilePath();
		return path == null || path.length() == 0;
	}

	/** The sheet record that holds the edit data (such as the link column) of the sheet. */
	default DoorsRecord getEditRecord(int sheetId) {
		return getRecord(sheetId);
	}

	/** The document's shared attribute table (see getAttributeTable). */
	default AttributeTable getSharedAttrLib() {
		return getRecordCache();
	}

	/** The document's shared attribute table (see getAttributeTable). */
	default AttributeTable getShareLib() {
		return getRecordCache();
	}

	/** The document's shared attribute table (see getAttributeTable). */
	default AttributeTable getAttrTable() {
		return getRecordCache();
	}

	/** The document's shared attribute table (see getAttributeTable). */
	default AttributeTable getAttrLib() {
		return getRecordCache();
	}

	/** The registry id of the document. */
	default int getDocumentId() {
		return getId();
	}

	/** True while the document is rebuilt from a backup; its workbook asks this. */
	public boolean isRecovering();

	/** Marks the document as rebuilt from a backup (or not). */
	public void setRecovered(boolean recovered);

	/** True when the document was read from a backup file. */
	public boolean isBackup();

	public void setBackup(boolean backup);

	/** The name the workbook goes by: the document's name. */
	default String getBookName() {
		return getDocName();
	}

	/** Marks the document's workbook as needing a save, or the document itself without one. */
	default void mustSave() {
		Workbook wb = getWorkBook();
		if (wb != null) {
			wb.mustSave();
		} else {
			setDirty(true);
		}
	}

	/** The sheet function of the given type kept by the document's workbook, or null. */
	default Object getFunction(int type) {
		Workbook wb = getWorkBook();
		return wb == null ? null : wb.getFunction(type);
	}

	/** The default cell style (font, size) of the document's workbook, or null when it has none. */
	default emo.style.TextStyle getDefAttr() {
		Workbook wb = getWorkBook();
		return wb == null ? null : wb.getDefAttr();
	}

	/** The saver that hosts the document's records while it is open (see getDocumentSaver). */
	default DocumentSaver getHost() {
		return getDocumentSaver();
	}

	public void setTemporary(boolean temporary);

	/** True when the document is opened shared with others (see DocumentSaver.isShared). */
	default boolean isShared() {
		DocumentSaver saver = getDocumentSaver();
		return saver != null && saver.isShared();
	}

	/** True when the document is embedded in another one (see DocumentSaver.isEmbedded). */
	default boolean isEmbedded() {
		DocumentSaver saver = getDocumentSaver();
		return saver != null && saver.isEmbedded();
	}

	/** Sets the password that opens the document (see DocumentSaver.setPassword). */
	default void setPassword(String password) {
		DocumentSaver saver = getDocumentSaver();
		if (saver != null) {
			saver.setPassword(password);
		}
	}

	/** Releases what the document keeps outside of itself (see DocumentSaver.release). */
	default void release() {
		DocumentSaver saver = getDocumentSaver();
		if (saver != null) {
			saver.release();
		}
	}

	/** The images the document links to: path to the ids of the records that use it. */
	public java.util.Hashtable getImageRefs();

	/** The record ids as they are after an import into this document (see DocumentRegistry.mapSheetId). */
	default int[] remapIds(int[] ids) {
		if (ids == null) {
			return null;
		}
		int[] mapped = new int[ids.length];
		for (int i = 0; i < ids.length; i++) {
			mapped[i] = DocumentRegistry.mapSheetId(ids[i]);
		}
		return mapped;
	}

	/** The table of the document's shared styles and attributes (see getAttributeTable). */
	default AttributeTable getStyles() {
		return getRecordCache();
	}

	/** The registry id of the document (as getId). */
	default int getDocumentID() {
		return getId();
	}
	/** All the document's records, in the order of getSheetIds (ids without a record are skipped). */
	default Vector<DoorsRecord> getRecords() {
		Vector<DoorsRecord> records = new Vector<DoorsRecord>();
		int[] ids = getSheetIds();
		if (ids != null) {
			for (int id : ids) {
				DoorsRecord record = getSheet(id);
				if (record != null) {
					records.add(record);
				}
			}
		}
		return records;
	}

	/** The registry id of the document (see getDocumentId). */
	default int getBookID() {
		return getDocumentId();
	}

	/** The registry id of the document (see getDocumentId). */
	default int getBookId() {
		return getDocumentId();
	}

	/** The document's shared attribute table (see getAttributeTable). */
	default AttributeTable getSharedAttrs() {
		return getRecordCache();
	}

	/** The document's shared attribute table (see getAttributeTable). */
	default AttributeTable getAttrStore() {
		return getRecordCache();
	}

	/** The document's shared attribute table (see getAttributeTable). */
	default AttributeTable getAttrLibrary() {
		return getRecordCache();
	}

	/** Keeps the items of a clip held by this (clipboard) document, in its user data. */
	default void setItems(Object[] items) {
		if (items == null) {
			getUserData().remove("clipItems");
		} else {
			getUserData().put("clipItems", items);
		}
	}

	/** The items of a clip held by this document (see setItems); null when there are none. */
	default Object[] getItems() {
		return (Object[]) getUserData().get("clipItems");
	}

	/** Keeps the table layout of a clip held by this (clipboard) document, in its user data. */
	default void setTableData(Object tableData) {
		if (tableData == null) {
			getUserData().remove("clipTableData");
		} else {
			getUserData().put("clipTableData", tableData);
		}
	}

	/** The table layout of a clip held by this document (see setTableData). */
	default Object getTableData() {
		return getUserData().get("clipTableData");
	}

	/** These bits of the state flags (see getState). */
	default int getState(int bits) {
		return getState() & bits;
	}

	/** Clears these bits of the state flags (see clearState). */
	default void clearStateFlags(int bits) {
		clearState(bits);
	}

	/** The document's shared string and attribute table (see getAttributeTable). */
	default AttributeTable getStrings() {
		return getRecordCache();
	}

	/** The records (views) of the document (see getRecords). */
	default Vector<DoorsRecord> getViews() {
		return getRecords();
	}

	/** These bits of the state flags (see getState). */
	default int getFlag(int bits) {
		return getState(bits);
	}

	/** Sets these bits of the state flags (see updateState). */
	default void setFlags(int bits) {
		updateState(bits);
	}

	/** Clears these bits of the state flags (see clearState). */
	default void clearModifyFlags(int bits) {
		clearState(bits);
	}

	/** True while the document's element trees must be rebuilt on opening (see setNeedsRepair). */
	public boolean isNeedsRepair();

	/** Same as isNeedsRepair. */
	default boolean isRepairNeeded() {
		return isNeedsRepair();
	}

	/**
	 * Makes the view the active one of its kind: the event (64 text, 128 presentation, 4096 other
	 * application views) goes to the document's listeners with the view.
	 */
	default boolean setActiveView(int event, DoorsRecord view) {
		return fireEvent(event, view);
	}

	/** Makes the sheet the active one: the event (32) goes to the document's listeners. */
	default boolean setActiveSheet(int event, SheetView sheet) {
		return fireEvent(event, sheet);
	}

	/** Same as setFlags: sets these bits of the state flags. */
	default void setFlag(int bits) {
		updateState(bits);
	}

	/** The sheets (records) of the document (see getRecords). */
	default Vector<DoorsRecord> getSheets() {
		return getRecords();
	}

	/** The content item at index (the items that getItemCount counts), or null when there is none. */
	default Object getItem(int index) {
		// choice: the index is a position in the item vector (getVector), as getItemCount counts it
		Vector items = getVector();
		return items == null || index < 0 || index >= items.size() ? null : items.get(index);
	}

	/** The table (record) of the id, made when the document has none yet (see obtainRecord). */
	default DoorsRecord obtainTable(int tableId) {
		return obtainRecord(tableId);
	}

	/** Marks the document as opened from a template (true) or not. */
	public void setTemplate(boolean template);

	/** True when the document was opened from a template. */
	public boolean isTemplate();

	/** The view state of the document, as set after loading (see setViewState). */
	public int getViewState();

	public void setViewState(int state);

	/** The edit state of the document, as set after loading (see setEditState). */
	public int getEditState();

	public void setEditState(int state);

	/** The file state of the document (1 once it is saved to its file). */
	public int getFileState();

	public void setFileState(int state);

	/** The names of the custom properties (those stored with a type, see PropertyWriter). */
	public String[] getCustomPropNames();

	/**
	 * A custom property entry: name + ".type" and name + ".link" as stored, name + ".value" for the
	 * value, which PropertyWriter keeps under the name itself.
	 */
	default Object getCustomProp(String key) {
		if (key != null && key.endsWith(".value")) {
			return getProperty(key.substring(0, key.length() - ".value".length()));
		}
		return getProperty(key);
	}

	/** Same as refresh(true). */
	default void refresh() {
		refresh(true);
	}

	/**
	 * Tells the document's listeners to bring their views up to date. It is sent as the state
	 * event 37 (see fireStateEvent) with the flag as its argument; that choice of event is ours.
	 */
	default void refresh(boolean all) {
		fireEvent(37, Boolean.valueOf(all));
	}

	/** Same as getKind: the application type of the document. */
	default int getAppType() {
		return getKind();
	}

	/** Same as refresh(): brings the document's views up to date. */
	default void refreshView() {
		refresh();
	}

	// Members that the callers use, over the state above.

	/** Marks the end of a load: the document counts as loaded from here on. */
	default void finishLoad() {
		setLoaded(true);
	}

	/** Commits the pending shared objects of the document's record cache (see AttributeTable.commit). */
	default void flush() {
		AttributeTable cache = getRecordCache();
		if (cache != null) {
			cache.commit();
		}
	}

	/** The number of the document's records of the given type. */
	default int getCount(int type) {
		// choice: counts the records whose getType() is type
		int count = 0;
		for (DoorsRecord record : getRecords()) {
			if (record != null && record.resolveStyleId() == type) {
				count++;
			}
		}
		return count;
	}

	/** The description property of the document (see PropertyWriter). */
	default String getDescription() {
		return emo.doors.settings.PropertyWriter.getDescription(this);
	}

	/** The file-conversion flag of the document's workbook; 0 without a workbook. */
	default int getFCFlag() {
		Workbook wb = getWorkBook();
		return wb == null ? 0 : wb.getFCFlag();
	}

	/** Whether the document is loaded or worked on in the background. */
	public boolean isBackgroundEnabled();

	/** Marks the document as being disposed; isDisposing answers true from here on. */
	public void beginDispose();

	public boolean isDisposing();

	/** Whether an editing session is open on the document (see setSessionOpen). */
	public boolean isEditing();

	/** The load state that a loading task shares with the document. */
	public LoadStatus getStatus();

	/** Marks a document opened from the cache folder as a temporary one. */
	default void markCacheFile() {
		setTemporary(true);
	}

	/** Brings the views of a freshly loaded document up to date (refresh(true)). */
	default void initView() {
		// choice: the first view set-up is a full refresh
		refresh(true);
	}

	/** Tells the document's listeners about the loading task's state (fireEvent). */
	default void notifyTask(int state) {
		fireEvent(state, null);
	}

	/** Whether the document refers to a linked file: a linked copy whose owner has a path. */
	default boolean hasLinkedFile() {
		// choice: the linked file is the owner's file of a linked copy
		return isLinkedCopy() && getLinkedPath() != null;
	}

	/** The path of the linked file (the owner's file path of a linked copy). */
	default String getLinkedPath() {
		DoorsDocument owner = getOwner();
		return owner == null || owner == this ? null : owner.getFilePath();
	}

	/** 1 when the document saves a preview picture, else 0. */
	default int getPreviewCount() {
		return emo.doors.settings.PropertyWriter.hasThumbnail(this) ? 1 : 0;
	}

	/** The document's shared attribute table, as the store that the document keeps (getRecordCache). */
	public AttributeStore getAttributeStore();

	/** The flag mask of the document (see setFlagMask). */
	public int getFlags();

	// Forms of the members above under the names that the callers use.

	/** The sheet views of the document (see Document2.getSheetVector). */
	public Vector getSheetVector();

	/** Whether the document is locked against changes. */
	public boolean isLocked();

	/** The password that opens the document, as its saver holds it; null for none. */
	default String getPassword() {
		DocumentSaver saver = getDocumentSaver();
		return saver == null ? null : saver.getPassword();
	}

	/** The password that lets the document be changed (its first write password, as its saver holds it); null for none. */
	default String getModifyPassword() {
		DocumentSaver saver = getDocumentSaver();
		return saver == null ? null : saver.getWritePassword();
	}

	default Workbook getContent() {
		return getWorkBook();
	}

	/** The document that this one is a linked copy of; null for a document of its own. */
	default DoorsDocument getParentDocument() {
		DoorsDocument owner = getOwner();
		return owner == null || owner == this ? null : owner;
	}

	default boolean hasParentDocument() {
		return getParentDocument() != null;
	}

	default AttributeTable getStyleTable() {
		return getRecordCache();
	}

	/** The document as the table of its sheets (getSheet, getHost, getDoorsSheet). */
	default DoorsDocument getSheetPool() {
		return this;
	}

	default DoorsDocument getHostTable() {
		return this;
	}

	default DoorsDocument getSheetList() {
		return this;
	}

	/** The file facts of the document: the document itself, whose getVersion gives the file version. */
	default DoorsDocument getFileInfo() {
		return this;
	}

	/**
	 * The version string of the program that last saved the document, kept at row 1, column 30
	 * of the info record 600001 ("EIO2006" for a new document, SystemConfig.getVersion() once
	 * DocumentSaver has saved it); null when none is kept.
	 */
	default String getVersion() {
		Object version = getCellValue(600001, 1, 30);
		return version instanceof String ? (String) version : null;
	}

	/**
	 * Marks the document as a wrapper file: the PPT reader sets it when the compound file's flags
	 * (getFileFlags) are 2, where 1 goes with a verified password (see DocumentSaver.setWrapperFile).
	 */
	default void setWrapperFile(boolean wrapper) {
		DocumentSaver saver = getDocumentSaver();
		if (saver != null) {
			saver.setWrapperFile(wrapper);
		}
	}

	/**
	 * Marks the document as protected for filling in forms: the DOC reader sets it when the
	 * compound file's form mode is 2 (a form to fill in), beside the enforced protection; kept in
	 * its user data, only set.
	 */
	default void setFormFill(boolean formFill) {
		getUserData().put("formFill", Boolean.valueOf(formFill));
	}
}
