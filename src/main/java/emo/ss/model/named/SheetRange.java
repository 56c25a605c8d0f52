/*
 * Describes a rectangular cell range on a sheet of some workbook, possibly one held in another
 * book file. Apart from its bounds, it keeps its attributes in a ten-slot row object stored in the
 * owning workbook under sheetId and rowId: hidden and locked flags, book name, path, sheet name
 * and sheet index. Getters read those slots on each call and fall back to defaults when a slot is
 * empty. getSheetBook resolves the referenced workbook and opens the book file when it is not
 * already registered. getSheetName builds on that.
 */
package emo.ss.model.named;

import app.doors.Copyable;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.autosave.DocumentSaver;
import emo.book.model.Workbook;
import emo.commonkit.EditUndoHelper;
import emo.system.MessageDialog;

public final class SheetRange implements Copyable {

	/**
	 * Row and column counts stay -1 until a bounded constructor sets them.
	 */
	private int rowCount = -1;
	private int colCount = -1;
	/**
	 * Key of this range's row in the workbook, as returned by setDoorsRowObject.
	 */
	private int rowId;
	private Workbook sheetUnit;
	private int sheetId;
	/**
	 * Holds {minRow, maxRow, minCol, maxCol}, the same array that is stored in slot 0 of the row.
	 */
	private int[] bounds;

	public SheetRange() {

	}
	
	/**
	 * Reattaches to an existing stored row and reads the bounds from slot 0. Rows 2..5 give a
	 * rowCount of 4.
	 */
	public SheetRange(Workbook workbook, int sheetId, int rowId) {
		this.rowId = rowId;
		this.sheetUnit = workbook;
		this.sheetId = sheetId;
		int[] unitBounds = (int[]) workbook.getDoorsUnit(sheetId, rowId, 0);
		this.bounds = unitBounds;
		this.rowCount = this.getMaxRow() - this.getMinRow() + 1;
		this.colCount = this.getMaxCol() - this.getMinCol() + 1;
	}

	public SheetRange(Workbook workbook, int sheetId, int sheetIndex, int minRow, int maxRow, int minCol, int maxCol,
			boolean hidden, boolean locked) {
		this.sheetUnit = workbook;
		this.sheetId = sheetId;
		// Row layout: 0 bounds, 2 hidden, 3 locked, 6 book name, 7 path, 8 sheet name, 9 sheet index
		Object[] row = new Object[10];
		int[] rangeBounds = new int[] { minRow, maxRow, minCol, maxCol };
		this.bounds = rangeBounds;
		this.rowCount = maxRow - minRow + 1;
		this.colCount = maxCol - minCol + 1;
		row[0] = this.bounds;
		// Slots 1, 4 and 5 are filled with fixed values that nothing in this class reads.
		row[1] = Boolean.TRUE;
		row[2] = hidden;
		row[3] = locked;
		row[4] = Boolean.FALSE;
		row[5] = "";
		row[6] = "";
		row[7] = "";
		row[8] = "";
		row[9] = sheetIndex;
		// Without a workbook the row is never stored and rowId stays 0.
		if (this.sheetUnit != null) {
			this.rowId = this.sheetUnit.setDoorsRowObject(sheetId, row);
		}

	}

	private boolean isLocked() {
		Boolean locked = (Boolean) this.sheetUnit.getDoorsUnit(this.sheetId, this.rowId, 3);
		// When no locked flag is stored, the current RC mode decides.
		return locked == null ? EditUndoHelper.isRCMode() : locked.booleanValue();
	}

	/**
	 * A non-empty stored book name wins; otherwise the owning workbook's own name is used.
	 */
	public String getBookName() {
		Object unit = this.sheetUnit.getDoorsUnit(this.sheetId, this.rowId, 6);
		if (unit instanceof String) {
			String name = (String) unit;
			if (!name.equals("")) {
				return name;
			}
		}
		return this.sheetUnit.getBookName();
	}

	public void setSheetIndex(int sheetIndex) {
		this.sheetUnit.setDoorsUnit(this.sheetId, this.rowId, 9, Integer.valueOf(sheetIndex));
	}

	public void setBookName(String bookName) {
		this.sheetUnit.setDoorsUnit(this.sheetId, this.rowId, 6, bookName);
	}

	public void setHidden(boolean hidden) {
		this.sheetUnit.setDoorsUnit(this.sheetId, this.rowId, 2, Boolean.valueOf(hidden));
	}

	/**
	 * When the book resolves, its name for the stored sheet index comes first, and slot 8 is used
	 * only if that is null. When the book cannot be resolved, only slot 8 is used. The result is
	 * never null and may be "".
	 */
	public String getSheetName() {
		String sheetName;
		if (this.hasSheetBook()) {
			sheetName = this.getSheetBook().getSheetName(this.getSheetIndex());
			if (sheetName == null) {
				Object storedName = this.sheetUnit.getDoorsUnit(this.sheetId, this.rowId, 8);
				if (storedName instanceof String) {
					String name = (String) storedName;
					if (!name.equals("")) {
						return name;
					}
				}
			}
		} else {
			Object storedName = this.sheetUnit.getDoorsUnit(this.sheetId, this.rowId, 8);
			if (storedName instanceof String) {
				String name = (String) storedName;
				if (!name.equals("")) {
					return name;
				}
			}

			sheetName = "";
		}

		if (sheetName == null) {
			sheetName = "";
		}

		return sheetName;
	}

	public void setPath(String path) {
		this.sheetUnit.setDoorsUnit(this.sheetId, this.rowId, 7, path);
	}

	public int getSheetIndex() {
		return (Integer) this.sheetUnit.getDoorsUnit(this.sheetId, this.rowId, 9);
	}

	@Override
	public Object clone() {
		SheetRange copy = new SheetRange(this.sheetUnit, this.sheetId, this.getSheetIndex(), this.getMinRow(),
				this.getMaxRow(), this.getMinCol(), this.getMaxCol(), this.isHidden(), this.isLocked());
		copy.rowCount = this.rowCount;
		copy.colCount = this.colCount;
		copy.sheetId = this.sheetId;
		return copy;
	}

	public String getPath() {
		Object unit = this.sheetUnit.getDoorsUnit(this.sheetId, this.rowId, 7);
		if (unit instanceof String) {
			String path = (String) unit;
			if (!path.equals("")) {
				return path;
			}
		}

		return "";
	}

	public int getMinRow() {
		return this.bounds[0];
	}

	public int getMaxRow() {
		return this.bounds[1];
	}

	public int getMinCol() {
		return this.bounds[2];
	}

	public int getMaxCol() {
		return this.bounds[3];
	}

	public boolean isHidden() {
		Boolean hidden = (Boolean) this.sheetUnit.getDoorsUnit(this.sheetId, this.rowId, 2);
		return hidden == null ? false : hidden.booleanValue();
	}

	public boolean hasSheetBook() {
		return this.getSheetBook() != null;
	}

	/**
	 * A hidden range refers to the owning workbook itself. Otherwise the book is looked up by name
	 * and, failing that, opened from path plus book name, so hasSheetBook can open a file too.
	 */
	public Workbook getSheetBook() {
		if (this.isHidden()) {
			return this.sheetUnit;
		} else {
			DoorsDocument document = DocumentRegistry.findBinder(this.getBookName());
			if (document == null) {
				// Open the referenced book with dialogs suppressed
				boolean wasDisabled = MessageDialog.isDisabled();
				// Dialogs are turned off only while the book opens, and the earlier setting is
				// then restored.
				MessageDialog.setDisabled(true);
				document = DocumentSaver.openDocument(this.getPath().concat(this.getBookName()), false);
				MessageDialog.setDisabled(wasDisabled);
				DocumentRegistry.clearTempBinder();
				// Returns null when the book can be neither found nor opened.
				if (document == null) {
					return null;
				}
			}

			Workbook workbook = document.getWorkBook();
			return workbook;
		}
	}

	@Override
	public String toString() {
		return new StringBuffer().append("path:").append(this.getPath()).append(";book name:").append(this.getBookName())
				.append("\nsheet id:").append(this.sheetId).append(";sheet name:").append(this.getSheetName())
				.append("\nminRow:").append(this.getMinRow()).append(";maxRow:").append(this.getMaxRow())
				.append(";minCol:").append(this.getMinCol()).append(";maxCol:").append(this.getMaxCol())
				.append(";rowcount :").append(this.rowCount).append(";colCount").append(this.colCount).toString();
	}
}
