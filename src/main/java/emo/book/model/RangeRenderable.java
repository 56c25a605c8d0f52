/*
 * Declares what a placed picture of a sheet range exposes to its host view and drawing code: the
 * source range by book name, sheet index and row and column bounds, the copied cell look, its
 * scale and size, and two drawing entry points. Most look and size properties come as a getter and
 * setter pair over one value.
 */
package emo.book.model;

import android.graphics.Canvas;
import android.view.View;

import emo.book.model.DataEvent;

/**
 * A picture of a sheet range that can be placed and drawn elsewhere (a linked range or camera
 * object): the range and the book it comes from, the cell look it copies (fonts, fill, borders,
 * margins), its scale and size, and its drawing.
 */
public interface RangeRenderable {

	String getResolvedBookName();
	boolean isSelected();
	boolean isIncludeBorder();
	int getMarginLeft();
	int getMarginRight();
	int getMarginTop();
	int getMarginBottom();
	int getFontColor();
	int getFillColor();
	int getBorderColor();
	int getDiagonalBorder();
	int getRightBorder();
	int getLeftBorder();
	int getBottomBorder();
	int getTopBorder();
	boolean isFixedSize();
	char[][] getCellText();
	boolean isTextMode();
	/**
	 * The range bounds are four getter and setter pairs: start row, end row, start column and end
	 * column, all taken on the sheet that getSheetIndex and getBookName name.
	 */
	int getStartRow();
	SheetViewport clipRange(int exclude, int pos, boolean ignoreHidden);
	void setScale(float value);
	void setStartRow(int sRow);
	/**
	 * Attributes are addressed by an int position, and getAttribute reads one back by the same
	 * kind of key.
	 */
	void setAttribute(int pos, int value);
	void setHostView(View v);
	/**
	 * Both drawing calls take the workbook and an Android Canvas to draw on; drawWithFlags adds
	 * two floats and an int of flags.
	 */
	void drawScaled(Workbook book, Canvas canvas, com.android.a.a.p g, com.android.a.a.ae r, boolean ss, float tmpHSpace);
	void drawWithFlags(Workbook book, Canvas canvas, com.android.a.a.p g, com.android.a.a.ae r, boolean ss, float a, float b, int flags);
	void dataChanged(DataEvent e);
	void setBookName(String book);
	void setIncludeBorder(boolean flag);
	int getEndRow();
	SheetViewport subRange(int first, int last);
	void setScaleX(float b);
	void setTextMode(boolean b);
	int getStartColumn();
	void setScaleY(float c);
	void setLineHeight(int value);
	float computeWidth(float m);
	int getEndColumn();
	void setRowHeightPx(int hAlign);
	void setBold(boolean b);
	float computeHeight(float m);
	SheetView getSheet();
	void setColumnWidthPx(int vAlign);
	void setItalic(boolean b);
	/**
	 * The display sizes take a value named dpi, while the compute and content sizes take a float
	 * named m.
	 */
	float getDisplayHeight(float dpi);
	String getBookName();
	void setAlignment(int hAlign);
	void setWrapText(boolean b);
	float getContentWidth(float m);
	int getSheetIndex();
	void setEndRow(int eRow);
	float getContentHeight(float m);
	int getLineWidth();
	void setStartColumn(int sCol);
	float getDisplayWidth(float dpi);
	int getLineHeight();
	void setEndColumn(int eCol);
	int getRowHeightPx();
	int getAttribute(int v);
	int getColumnWidthPx();
	void setSheetIndex(int n_Sheet);
	void setRenderMode(int b);
	boolean isBold();
	void setFontColor(int color);
	float getScaleX();
	void setFillColor(int color);
	float getScaleY();
	void setBorderColor(int color);
	void setDiagonalBorder(int color);
	boolean isItalic();
	int getPixelWidth();
	void setRightBorder(int color);
	int getPixelHeight();
	void setLeftBorder(int color);
	int getAlignment();
	void setBottomBorder(int color);
	void setTopBorder(int color);
	boolean isWrapText();
	int getRenderMode();
	void selectSource();
	String getOldBookName();
	boolean isAttached();
	int getDisplayHeightPx();
}
