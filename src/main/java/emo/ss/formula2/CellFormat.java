package emo.ss.formula2;

import emo.ss.recalc.ChangeListener;

/**
 * Mutable bag of cell display settings, also listening for changes through ChangeListener.
 */
public class CellFormat implements ChangeListener, Cloneable {

	public String formatCode;
	public int alignment;
	public int width;
	public int height;
	public int fontSize;
	public int fontWeight;
	public int borderStyle;
	public int borderColor;
	public int fillColor;
	public int indent;
	public int rotation;
	public boolean wrapText;

	public int getWidth() {
		return this.width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setFormatCode(String formatCode) {
		this.formatCode = formatCode;
	}

	public String getFormatCode() {
		return this.formatCode;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public int getAlignment() {
		return this.alignment;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return this.height;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public int getFontSize() {
		return this.fontSize;
	}

	public void setFontWeight(int fontWeight) {
		this.fontWeight = fontWeight;
	}

	public int getFontWeight() {
		return this.fontWeight;
	}

	public void setBorderStyle(int borderStyle) {
		this.borderStyle = borderStyle;
	}

	public int getBorderStyle() {
		return this.borderStyle;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public int getBorderColor() {
		return this.borderColor;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	public int getFillColor() {
		return this.fillColor;
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}

	public int getIndent() {
		return this.indent;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getRotation() {
		return this.rotation;
	}

	/**
	 * A shallow copy: formatCode is a String and shared, and all other fields are primitives, so
	 * the clone is independent.
	 */
	@Override
	public Object clone() {
		try {
			return (CellFormat) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return null;
	}


	// ---- a what-if data table: its result area, the input cells and the document it lies in ----

	/** 1: a table with one input cell, 2: with a row input cell and a column input cell. */
	public int type;
	public int startRow;
	public int startColumn;
	public int endRow;
	public int endColumn;
	public int inputRow;
	public int inputColumn;
	public int secondInputRow;
	public int secondInputColumn;
	public int sheetId;
	public String docName;
	/** Set while the table is being recalculated and changed. */
	public boolean modified;

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStartRow() {
		return this.startRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public int getStartColumn() {
		return this.startColumn;
	}

	public void setStartColumn(int startColumn) {
		this.startColumn = startColumn;
	}

	public int getEndRow() {
		return this.endRow;
	}

	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}

	public int getEndColumn() {
		return this.endColumn;
	}

	public void setEndColumn(int endColumn) {
		this.endColumn = endColumn;
	}

	public int getSheetId() {
		return this.sheetId;
	}

	public void setSheetId(int sheetId) {
		this.sheetId = sheetId;
	}

	public String getDocName() {
		return this.docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public int getInputRow() {
		return this.inputRow;
	}

	public void setInputRow(int inputRow) {
		this.inputRow = inputRow;
	}

	public int getInputColumn() {
		return this.inputColumn;
	}

	public void setInputColumn(int inputColumn) {
		this.inputColumn = inputColumn;
	}

	public int getSecondInputRow() {
		return this.secondInputRow;
	}

	public void setSecondInputRow(int secondInputRow) {
		this.secondInputRow = secondInputRow;
	}

	public int getSecondInputColumn() {
		return this.secondInputColumn;
	}

	public void setSecondInputColumn(int secondInputColumn) {
		this.secondInputColumn = secondInputColumn;
	}

	/** The same slot as inputRow (the record's fields six to nine). */
	public int getRefStartRow() {
		return this.inputRow;
	}

	public void setRefStartRow(int value) {
		this.inputRow = value;
	}

	/** The same slot as inputColumn (the record's fields six to nine). */
	public int getRefStartColumn() {
		return this.inputColumn;
	}

	public void setRefStartColumn(int value) {
		this.inputColumn = value;
	}

	/** The same slot as secondInputRow (the record's fields six to nine). */
	public int getRefEndRow() {
		return this.secondInputRow;
	}

	public void setRefEndRow(int value) {
		this.secondInputRow = value;
	}

	/** The same slot as secondInputColumn (the record's fields six to nine). */
	public int getRefEndColumn() {
		return this.secondInputColumn;
	}

	public void setRefEndColumn(int value) {
		this.secondInputColumn = value;
	}

	/** The book the table lies in, the same as its document name. */
	public String getBookName() {
		return this.docName;
	}

	public void setBookName(String bookName) {
		this.docName = bookName;
	}
}
