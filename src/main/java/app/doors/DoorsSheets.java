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

}
