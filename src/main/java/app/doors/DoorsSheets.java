package app.doors;

/**
 * Represents a collection of sheets.
 */
public interface DoorsSheets {

	/**
	 * Returns the sheet with the given id.
	 *
	 * @param sheetId
	 * @return DoorsRecord
	 */
	public DoorsRecord getSheet(int sheetId);

	/**
	 * Creates a new sheet with the specified parameters.
	 *
	 * @param sheetType
	 * @param rowCount
	 * @param colCount
	 * @return DoorsRecord
	 */
	public DoorsRecord createSheet(int sheetType, int rowCount, int colCount);

	/**
	 * Returns the sheet by the specified name.
	 *
	 * @param sheetName
	 * @param sheetcount
	 * @return DoorsRecord
	 */
	public DoorsRecord findSheet(String sheetName, int sheetcount);

	/**
	 * Adds the given sheet.
	 * @param sheet
	 */
	public void addSheet(DoorsRecord sheet);

	/**
	 * Opens a sheet.
	 * @param sheetType
	 * @return DoorsRecord
	 */
	public DoorsRecord openSheet(int sheetType);

	/**
	 * Closes the matching sheet.
	 * @param sheetId
	 * @return DoorsRecord
	 */
	public DoorsRecord closeSheet(int sheetId);

	/**
	 * Detaches the sheet.
	 *
	 * @param sheetIndex
	 * @return DoorsRecord
	 */
	public DoorsRecord detachSheet(int sheetIndex);


	// The same members under the names that SheetManager gives them.

	default DoorsRecord createBinder(int sheetType, int rowCount, int colCount) {
		return createSheet(sheetType, rowCount, colCount);
	}

	default DoorsRecord findByName(String sheetName, int sheetType) {
		return findSheet(sheetName, sheetType);
	}

	default DoorsRecord lookupSheet(int sheetType) {
		return openSheet(sheetType);
	}

	default DoorsRecord getOrResolve(int sheetId) {
		DoorsRecord sheet = openSheet(sheetId);
		return sheet != null ? sheet : getSheet(sheetId);
	}

	default DoorsRecord getAuxSheet(int sheetIndex) {
		return getSheet(sheetIndex);
	}

	/**
	 * Takes the sheet out of the collection.
	 */
	default void removeSheet(DoorsRecord sheet) {
		if (sheet != null) {
			detachSheet(sheet.getSheetIndex());
		}
	}
}
