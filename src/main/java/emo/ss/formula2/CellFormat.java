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

}
