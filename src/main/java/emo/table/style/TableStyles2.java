/*
 * Applies the parts of a table style to a table model: whole-table borders and text, alternating
 * row and column bands, first and last rows and columns, the four corner cells, and a reset back
 * to plain defaults. Each part asks TableStyles for a border set, a fill value and a three-entry
 * text format, all keyed by the same style index. It writes them into each cell's CellAttrModel,
 * and into the document text over the affected offsets through the shared STAttrStyleManager and
 * SimpleAttributeSet. A null border set keeps a cell's current borders, and Integer.MIN_VALUE as a
 * fill value keeps its current fill. Every setter overwrites, so when several methods touch one
 * cell, the last one called decides its borders, fill and text format.
 */
package emo.table.style;

import com.android.a.a.g;

import emo.table.model.CellAttrModel;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableAttributes;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.simpletext.control.STWord;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.BorderStyle;

import java.util.ArrayList;
import java.util.Vector;

public class TableStyles2
{
	// Applies the whole-table part of a style: table borders, style value and text format.
	public static void applyTableStyle(TableModel table, STWord word, int styleIndex, SimpleAttributeSet attrs, STAttrStyleManager manager) {
		// The document is fetched once and used both to resolve the style value and to apply the
		// text format.
		Document2 document = word.getDocument();
		TableAttributes tableAttr = table.getTableAttr();
		// applyTableFormat is handed a clone of the stored table border set, so the stored set
		// changes only through setAttrs, and only when a non-null set comes back.
		BorderStyle borders = (BorderStyle)tableAttr.getAttrs().clone();
		// Integer.MIN_VALUE from resolveTableStyle means there is no value, and the table's
		// current style value stays.
		int styleValue = TableStyles.resolveTableStyle(document, styleIndex);
		BorderStyle newBorders = TableStyles.applyTableFormat(styleIndex, borders);
		boolean noStyleValue = styleValue == Integer.MIN_VALUE;
		if (newBorders != null) {
			tableAttr.setAttrs(newBorders);
		}

		if (!noStyleValue) {
			tableAttr.setStyleValue(styleValue);
		}

		// The defaults vector holds bold at index 0, italic at 1 and a g value at 2. The casts
		// unbox, so a null Boolean there throws NullPointerException.
		Vector format = TableStyles.getTableStyleDefaults(styleIndex);
		boolean bold = (Boolean)format.get(0);
		boolean italic = (Boolean)format.get(1);
		g fontColor = (g)format.get(2);
		// attrs is shared by every method here and is changed in place, so each method sets all
		// three text entries again before applying it.
		manager.setBold(attrs, bold);
		manager.setItalic(attrs, italic);
		manager.setFontColor(attrs, fontColor);
		// setLeafAttributes takes a start offset and a length, so the length is end minus start;
		// here the range spans the whole table.
		document.setLeafAttributes(table.getStartOffset(), table.getEndOffset() - table.getStartOffset(), attrs);
	}

	// Formats every other row; the banding starts after the first row when that row has its own format.
	public static void applyRowBanding(TableModel table, STWord word, int styleIndex, boolean firstRow, boolean lastRow) {
		int rowCount = table.getChildrenCount();
		// One fill value is resolved for the whole first band and reused for every cell in it.
		int oddValue = TableStyles.resolveCellStyle(word.getDocument(), styleIndex);
		boolean noOddValue = oddValue == Integer.MIN_VALUE;

		// Starting at 1 when firstRow is set leaves row 0 to applyFirstAndLastRow. With five rows
		// and firstRow set, the first band covers rows 1 and 3; without it, rows 0, 2 and 4.
		for(int rowIndex = firstRow ? 1 : 0; rowIndex < rowCount; rowIndex += 2) {
			ArrayList<ElementContainer> cells = table.getRow(rowIndex).getCells();
			// the last element of a row is left out
			int cellCount = cells.size() - 1;

			for(int cellIndex = 0; cellIndex < cellCount; ++cellIndex) {
				CellAttrModel cellAttr = cells.get(cellIndex).getHandler();
				// A null result keeps the cell's current borders, and the fill is still set when a
				// value was resolved.
				BorderStyle borders = TableStyles.applyCellFormat(styleIndex, cellAttr.getBorder());
				if (borders != null) {
					cellAttr.setBorder(borders);
				}

				if (!noOddValue) {
					cellAttr.setFillIndex(oddValue);
				}
			}
		}

		// The second band starts one row after the first, at 2 with firstRow and at 1 without, so
		// the two bands alternate. With five rows and firstRow it covers rows 2 and 4. Neither
		// band holds out the last row, so a later last-row pass overwrites it.
		int rowIndex;
		if (firstRow) {
			rowIndex = 2;
		} else {
			rowIndex = 1;
		}
		// This value is resolved separately from the first band's, and Integer.MIN_VALUE again
		// leaves fills alone.
		int evenValue = TableStyles.resolveRowStyle(word.getDocument(), styleIndex);
		boolean noEvenValue = evenValue == Integer.MIN_VALUE;

		for(; rowIndex < rowCount; rowIndex += 2) {
			ArrayList<ElementContainer> cells = table.getRow(rowIndex).getCells();
			int cellCount = cells.size() - 1;

			for(int cellIndex = 0; cellIndex < cellCount; ++cellIndex) {
				CellAttrModel cellAttr = cells.get(cellIndex).getHandler();
				BorderStyle borders = TableStyles.applyRowFormat(styleIndex, cellAttr.getBorder());
				if (borders != null) {
					cellAttr.setBorder(borders);
				}

				if (!noEvenValue) {
					cellAttr.setFillIndex(evenValue);
				}
			}
		}
	}

	// Formats the cells and text of the last row and of the first row.
	public static void applyFirstAndLastRow(TableModel table, STWord word, int styleIndex, boolean firstRow, boolean lastRow, SimpleAttributeSet attrs, STAttrStyleManager manager) {
		Document2 document = word.getDocument();
		int rowCount = table.getChildrenCount();
		// The last row is handled before the first. In a one-row table lastRowIndex is 0, so both
		// blocks format row 0 and the first-row values, written second, win.
		if (lastRow) {
			int lastRowIndex = rowCount - 1;
			ArrayList<ElementContainer> cells = table.getRow(lastRowIndex).getCells();
			// The cell bound stops one short of the list as in the banding loops, so the trailing
			// element gets no borders or fill. The text range below still spans the whole row.
			int cellCount = cells.size() - 1;
			// Resolved once for the whole row. Integer.MIN_VALUE leaves every cell's fill
			// unchanged.
			int styleValue = TableStyles.resolveFrameStyle(word.getDocument(), styleIndex);
			boolean noStyleValue = styleValue == Integer.MIN_VALUE;
			RowElement row = table.getRow(lastRowIndex);
			Vector format = TableStyles.getRowStyleDefaults(styleIndex);
			boolean bold = (Boolean)format.get(0);
			boolean italic = (Boolean)format.get(1);
			g fontColor = (g)format.get(2);

			for(int cellIndex = 0; cellIndex < cellCount; ++cellIndex) {
				CellAttrModel cellAttr = cells.get(cellIndex).getHandler();
				BorderStyle borders = TableStyles.applyFrameFormat(styleIndex, cellAttr.getBorder());
				if (borders != null) {
					cellAttr.setBorder(borders);
				}

				if (!noStyleValue) {
					cellAttr.setFillIndex(styleValue);
				}
			}

			// The text format is applied once, after the cell loop, over the row's full offset
			// range.
			manager.setBold(attrs, bold);
			manager.setItalic(attrs, italic);
			manager.setFontColor(attrs, fontColor);
			document.setLeafAttributes(row.getStartOffset(), row.getEndOffset() - row.getStartOffset(), attrs);
		}

		if (firstRow) {
			// Row 0 is formatted with its own defaults, border call and fill value, separate from
			// those used for the last row.
			ArrayList<ElementContainer> cells = table.getRow(0).getCells();
			int cellCount = cells.size() - 1;
			int styleValue = TableStyles.resolveGridStyle(word.getDocument(), styleIndex);
			boolean noStyleValue = styleValue == Integer.MIN_VALUE;
			Vector format = TableStyles.getCellStyleDefaults(styleIndex);
			boolean bold = (Boolean)format.get(0);
			boolean italic = (Boolean)format.get(1);
			g fontColor = (g)format.get(2);
			RowElement row = table.getRow(0);

			for(int cellIndex = 0; cellIndex < cellCount; ++cellIndex) {
				CellAttrModel cellAttr = cells.get(cellIndex).getHandler();
				BorderStyle borders = TableStyles.applyGridFormat(styleIndex, cellAttr.getBorder());
				if (borders != null) {
					cellAttr.setBorder(borders);
				}

				if (!noStyleValue) {
					cellAttr.setFillIndex(styleValue);
				}
			}

			manager.setBold(attrs, bold);
			manager.setItalic(attrs, italic);
			manager.setFontColor(attrs, fontColor);
			document.setLeafAttributes(row.getStartOffset(), row.getEndOffset() - row.getStartOffset(), attrs);
		}
	}

	// Formats the four corner cells where both the row and the column part of the style are on.
	public static void applyCornerCells(TableModel table, STWord word, int styleIndex, boolean firstRow, boolean lastRow, boolean firstColumn, boolean lastColumn, SimpleAttributeSet attrs, STAttrStyleManager manager) {
		Document2 document = word.getDocument();
		int rowCount = table.getChildrenCount();
		// A corner runs only when both of its flags are set. The four blocks run top-left,
		// top-right, bottom-left, bottom-right, and each writes attrs again before applying it to
		// one cell's text.
		if (firstRow && firstColumn) {
			Vector format = TableStyles.getGridStyleDefaults(styleIndex);
			boolean bold = (Boolean)format.get(0);
			boolean italic = (Boolean)format.get(1);
			g fontColor = (g)format.get(2);
			ElementContainer cell = table.getRow(0).getCell(0);
			CellAttrModel cellAttr = cell.getHandler();
			// The table mode is passed as a flag that is true only for mode 1.
			BorderStyle borders = TableStyles.applyBorderFormat(styleIndex, cellAttr.getBorder(), table.getTableAttr().getTableMode() == 1);
			// Integer.MIN_VALUE from this call leaves the corner's fill as it is.
			int styleValue = TableStyles.resolveSpacingStyle(word.getDocument(), styleIndex);
			if (borders != null) {
				cellAttr.setBorder(borders);
			}

			if (styleValue != Integer.MIN_VALUE) {
				cellAttr.setFillIndex(styleValue);
			}

			manager.setBold(attrs, bold);
			manager.setItalic(attrs, italic);
			manager.setFontColor(attrs, fontColor);
			document.setLeafAttributes(cell.getStartOffset(), cell.getEndOffset() - cell.getStartOffset(), attrs);
		}

		if (firstRow && lastColumn) {
			Vector format = TableStyles.getFrameStyleDefaults(styleIndex);
			boolean bold = (Boolean)format.get(0);
			boolean italic = (Boolean)format.get(1);
			g fontColor = (g)format.get(2);
			// lastIndex is the index of the row's final element, so lastIndex - 1 is the last cell
			// the other loops reach. With three elements, lastIndex is 2 and cell 1 is used.
			int lastIndex = table.getRow(0).getChildrenCount() - 1;
			// With two elements lastIndex is 1, and cell 0 is the row's only cell and also the
			// top-left corner. This corner is then skipped, and that cell keeps what earlier
			// passes gave it.
			if (lastIndex != 1) {
				ElementContainer cell = table.getRow(0).getCell(lastIndex - 1);
				CellAttrModel cellAttr = cell.getHandler();
				BorderStyle borders = TableStyles.applySpacingFormat(styleIndex, cellAttr.getBorder());
				int styleValue = TableStyles.resolveAlignStyle(word.getDocument(), styleIndex);
				if (borders != null) {
					cellAttr.setBorder(borders);
				}

				if (styleValue != Integer.MIN_VALUE) {
					cellAttr.setFillIndex(styleValue);
				}

				manager.setBold(attrs, bold);
				manager.setItalic(attrs, italic);
				manager.setFontColor(attrs, fontColor);
				document.setLeafAttributes(cell.getStartOffset(), cell.getEndOffset() - cell.getStartOffset(), attrs);
			}
		}

		if (firstColumn && lastRow) {
			Vector format = TableStyles.getShadingStyleDefaults(styleIndex);
			boolean bold = (Boolean)format.get(0);
			boolean italic = (Boolean)format.get(1);
			g fontColor = (g)format.get(2);
			// In a one-row table the bottom-left cell is row 0, cell 0, the same as the top-left,
			// so it is skipped.
			if (rowCount != 1) {
				ElementContainer cell = table.getRow(rowCount - 1).getCell(0);
				CellAttrModel cellAttr = cell.getHandler();
				BorderStyle borders = TableStyles.applyAlignFormat(styleIndex, cellAttr.getBorder());
				int styleValue = TableStyles.resolveDefaultStyle(word.getDocument(), styleIndex);
				if (borders != null) {
					cellAttr.setBorder(borders);
				}

				if (styleValue != Integer.MIN_VALUE) {
					cellAttr.setFillIndex(styleValue);
				}

				manager.setBold(attrs, bold);
				manager.setItalic(attrs, italic);
				manager.setFontColor(attrs, fontColor);
				document.setLeafAttributes(cell.getStartOffset(), cell.getEndOffset() - cell.getStartOffset(), attrs);
			}
		}

		if (lastColumn && lastRow) {
			Vector format = TableStyles.getMarginStyleDefaults(styleIndex);
			boolean bold = (Boolean)format.get(0);
			boolean italic = (Boolean)format.get(1);
			g fontColor = (g)format.get(2);
			int lastRowIndex = rowCount - 1;
			// lastIndex comes from the last row itself, so that row finds its own last cell even
			// if other rows differ in length.
			int lastIndex = table.getRow(lastRowIndex).getChildrenCount() - 1;
			// Skipped in a one-row table or when the last row has a single cell, since either way
			// the cell is already another corner.
			if (rowCount != 1 && lastIndex != 1) {
				ElementContainer cell = table.getRow(lastRowIndex).getCell(lastIndex - 1);
				CellAttrModel cellAttr = cell.getHandler();
				BorderStyle borders = TableStyles.applyDefaultFormat(styleIndex, cellAttr.getBorder());
				int styleValue = TableStyles.resolveFallbackStyle(word.getDocument(), styleIndex);
				if (borders != null) {
					cellAttr.setBorder(borders);
				}

				if (styleValue != Integer.MIN_VALUE) {
					cellAttr.setFillIndex(styleValue);
				}

				manager.setBold(attrs, bold);
				manager.setItalic(attrs, italic);
				manager.setFontColor(attrs, fontColor);
				document.setLeafAttributes(cell.getStartOffset(), cell.getEndOffset() - cell.getStartOffset(), attrs);
			}
		}
	}

	// Resets the text format, the cell borders and fills and the table borders to their plain defaults.
	public static void clearTableStyle(TableModel table, SimpleAttributeSet attrs, STAttrStyleManager manager, Document2 document) {
		// The text is reset first over the whole table span: not bold, not italic, and a font
		// value built from three zeros.
		manager.setBold(attrs, false);
		manager.setItalic(attrs, false);
		manager.setFontColor(attrs, new g(0, 0, 0));
		document.setLeafAttributes(table.getStartOffset(), table.getEndOffset() - table.getStartOffset(), attrs);
		int rowCount = table.getChildrenCount();

		// Every row and every cell up to the usual one-short bound is checked, with no style flags
		// to hold any out.
		for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
			ArrayList<ElementContainer> cells = table.getRow(rowIndex).getCells();
			int cellCount = cells.size() - 1;

			for(int cellIndex = 0; cellIndex < cellCount; ++cellIndex) {
				CellAttrModel cellAttr = cells.get(cellIndex).getHandler();
				// The cell's border set is cloned, edited and then stored back through setBorder.
				BorderStyle borders = (BorderStyle)cellAttr.getBorder().clone();
				int fill = cellAttr.getShading();
				// The locals are named by side, but each one reads the BorderStyle field shown,
				// and the same pairing is used when writing back.
				int leftStyle = borders.line2Style;
				int topStyle = borders.line1Index;
				int rightStyle = borders.line3Style;
				int bottomStyle = borders.line1Style;
				int diagonalUpStyle = borders.line4Style;
				int diagonalDownStyle = borders.line5Style;
				// A cell is changed only when one of the six style fields is not -1 or its shading
				// is not 0. A cell whose styles are all -1 and whose fill is 0 keeps its widths
				// and colors unchanged.
				if (leftStyle != -1 || topStyle != -1 || rightStyle != -1 || bottomStyle != -1 || diagonalUpStyle != -1 || diagonalDownStyle != -1 || fill != 0) {
					// Each ternary yields -1 on either branch, so all six style fields end up -1.
					leftStyle = leftStyle != -1 ? -1 : leftStyle;
					topStyle = topStyle != -1 ? -1 : topStyle;
					rightStyle = rightStyle != -1 ? -1 : rightStyle;
					bottomStyle = bottomStyle != -1 ? -1 : bottomStyle;
					diagonalUpStyle = diagonalUpStyle != -1 ? -1 : diagonalUpStyle;
					diagonalDownStyle = diagonalDownStyle != -1 ? -1 : diagonalDownStyle;
					borders.line2Style = leftStyle;
					// Inside this branch, widths line1Width to line6Width all become 0.5 and
					// colors line1Color to line6Color become null.
					borders.line3Width = 0.5F;
					borders.line3Color = null;
					borders.line3Style = rightStyle;
					borders.line4Width = 0.5F;
					borders.line4Color = null;
					borders.line1Style = bottomStyle;
					borders.line2Width = 0.5F;
					borders.line2Color = null;
					borders.line1Index = topStyle;
					borders.line1Width = 0.5F;
					borders.line1Color = null;
					borders.line4Style = diagonalUpStyle;
					borders.line5Width = 0.5F;
					borders.line5Color = null;
					borders.line5Style = diagonalDownStyle;
					borders.line6Width = 0.5F;
					borders.line6Color = null;
					cellAttr.setBorder(borders);
					// The fill is cleared only when the shading was non-zero, even if the borders
					// were rewritten.
					if (fill != 0) {
						cellAttr.clearFill();
					}
				}
			}
		}

		// The table level uses different defaults from the cells: 0 for the six line styles read
		// here, -2 for the two diagonal fields, width 0.5, null colors and fill 0.
		TableAttributes tableAttr = table.getTableAttr();
		BorderStyle borders = (BorderStyle)tableAttr.getAttrs().clone();
		int fill = tableAttr.getFill();
		int leftStyle = borders.line2Style;
		float leftWidth = borders.line3Width;
		g leftColor = borders.line3Color;
		int topStyle = borders.line1Index;
		float topWidth = borders.line1Width;
		g topColor = borders.line1Color;
		int rightStyle = borders.line3Style;
		float rightWidth = borders.line4Width;
		g rightColor = borders.line4Color;
		int bottomStyle = borders.line1Style;
		float bottomWidth = borders.line2Width;
		g bottomColor = borders.line2Color;
		int insideHStyle = borders.line6Style;
		float insideHWidth = borders.line7Width;
		g insideHColor = borders.line7Color;
		int insideVStyle = borders.line7Style;
		float insideVWidth = borders.line8Width;
		g insideVColor = borders.line8Color;
		int diagonalUpStyle = borders.line4Style;
		int diagonalDownStyle = borders.line5Style;
		// nothing to do when the table borders already have their defaults
		if (leftStyle == 0 && topStyle == 0 && bottomStyle == 0 && rightStyle == 0 && insideHStyle == 0 && insideVStyle == 0 && diagonalUpStyle == -2 && diagonalDownStyle == -2 && fill == 0 && leftWidth == 0.5F && topWidth == 0.5F && rightWidth == 0.5F && bottomWidth == 0.5F && insideVWidth == 0.5F && insideHWidth == 0.5F && leftColor == null && topColor == null && bottomColor == null && rightColor == null && insideHColor == null && insideVColor == null) {
			// This return also skips clearFill and setAttrIndexes, so a table whose borders
			// already match the defaults keeps its stored index record.
			return;
		}

		// As with the cells, each ternary yields the default on either branch, so every field
		// checked above is set to its default.
		borders.line2Style = leftStyle != 0 ? 0 : leftStyle;
		borders.line1Index = topStyle != 0 ? 0 : topStyle;
		borders.line3Style = rightStyle != 0 ? 0 : rightStyle;
		borders.line1Style = bottomStyle != 0 ? 0 : bottomStyle;
		borders.line6Style = insideHStyle != 0 ? 0 : insideHStyle;
		borders.line7Style = insideVStyle != 0 ? 0 : insideVStyle;
		borders.line4Style = diagonalUpStyle != -2 ? -2 : diagonalUpStyle;
		borders.line5Style = diagonalDownStyle != -2 ? -2 : diagonalDownStyle;
		borders.line3Width = leftWidth != 0.5F ? 0.5F : leftWidth;
		borders.line1Width = topWidth != 0.5F ? 0.5F : topWidth;
		borders.line4Width = rightWidth != 0.5F ? 0.5F : rightWidth;
		borders.line2Width = bottomWidth != 0.5F ? 0.5F : bottomWidth;
		borders.line7Width = insideHWidth != 0.5F ? 0.5F : insideHWidth;
		borders.line8Width = insideVWidth != 0.5F ? 0.5F : insideVWidth;
		borders.line3Color = leftColor != null ? null : leftColor;
		borders.line1Color = topColor != null ? null : topColor;
		borders.line4Color = rightColor != null ? null : rightColor;
		borders.line2Color = bottomColor != null ? null : bottomColor;
		borders.line7Color = insideHColor != null ? null : insideHColor;
		borders.line8Color = insideVColor != null ? null : insideVColor;
		tableAttr.setAttrs(borders);
		// Unlike at the cell level, the table fill is cleared without checking it first.
		tableAttr.clearFill();
		tableAttr.setAttrIndexes(new int[]{0, 2, 2, 2, 2}); // choice: the five-value table style record (style index, then four option states), as TableCellUtil.applyBordersToSingleTable stores after clearTableStyle and mergeBorderState reads; 0 is no style
	}

	// Formats every other column; the first and last column are skipped when they have their own format.
	public static void applyColumnBanding(TableModel table, STWord word, int styleIndex, boolean firstColumn, boolean lastColumn) {
		int rowCount = table.getChildrenCount();
		int oddValue = TableStyles.resolveFooterStyle(word.getDocument(), styleIndex);
		boolean noOddValue = oddValue == Integer.MIN_VALUE;

		// Every row is banded, including the first and last. Row passes that run later on the same
		// cells overwrite what is written here.
		for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
			ArrayList<ElementContainer> cells = table.getRow(rowIndex).getCells();
			// The bound stops one short of the list, and one more when lastColumn is set, which
			// leaves the last cell to applyFirstAndLastColumn. With six elements the cells are 0
			// to 4, and lastColumn drops cell 4.
			int cellCount = cells.size() - 1;
			if (lastColumn) {
				--cellCount;
			}

			// Continuing that example with firstColumn also set, the first band gets cells 1 and 3
			// of each row; without either flag it gets cells 0, 2 and 4.
			for(int cellIndex = firstColumn ? 1 : 0; cellIndex < cellCount; cellIndex += 2) {
				CellAttrModel cellAttr = cells.get(cellIndex).getHandler();
				BorderStyle borders = TableStyles.applyFooterFormat(styleIndex, cellAttr.getBorder());
				if (borders != null) {
					cellAttr.setBorder(borders);
				}

				if (!noOddValue) {
					cellAttr.setFillIndex(oddValue);
				}
			}
		}

		// Resolved separately for the second band, with Integer.MIN_VALUE again leaving fills
		// alone.
		int evenValue = TableStyles.resolveSummaryStyle(word.getDocument(), styleIndex);
		boolean noEvenValue = evenValue == Integer.MIN_VALUE;
		// The second band starts one column after the first. With the same six-element row and
		// both flags set, it gets cell 2 only.
		int firstEvenIndex = firstColumn ? 2 : 1;

		for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
			ArrayList<ElementContainer> cells = table.getRow(rowIndex).getCells();
			// The bound is recomputed for each row, so rows of different lengths each stop at
			// their own last cell.
			int cellCount = cells.size() - 1;
			if (lastColumn) {
				--cellCount;
			}

			for(int cellIndex = firstEvenIndex; cellIndex < cellCount; cellIndex += 2) {
				CellAttrModel cellAttr = cells.get(cellIndex).getHandler();
				BorderStyle borders = TableStyles.applySummaryFormat(styleIndex, cellAttr.getBorder());
				if (borders != null) {
					cellAttr.setBorder(borders);
				}

				if (!noEvenValue) {
					cellAttr.setFillIndex(evenValue);
				}
			}
		}
	}

	// Formats the cells and text of the first column and of the last column.
	public static void applyFirstAndLastColumn(TableModel table, STWord word, int styleIndex, boolean firstColumn, boolean lastColumn, SimpleAttributeSet attrs, STAttrStyleManager manager) {
		Document2 document = word.getDocument();
		int rowCount = table.getChildrenCount();
		if (firstColumn) {
			Vector format = TableStyles.getFooterStyleDefaults(styleIndex);
			boolean bold = (Boolean)format.get(0);
			boolean italic = (Boolean)format.get(1);
			g fontColor = (g)format.get(2);
			// Resolved once for the whole column. Integer.MIN_VALUE leaves each cell's fill
			// unchanged.
			int styleValue = TableStyles.resolveShadingStyle(word.getDocument(), styleIndex);

			// Cell 0 of every row is formatted, and the text is applied cell by cell because the
			// column has no single offset span.
			for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
				ElementContainer cell = table.getRow(rowIndex).getCell(0);
				CellAttrModel cellAttr = cell.getHandler();
				BorderStyle borders = TableStyles.applyShadingFormat(styleIndex, cellAttr.getBorder());
				if (borders != null) {
					cellAttr.setBorder(borders);
				}

				if (styleValue != Integer.MIN_VALUE) {
					cellAttr.setFillIndex(styleValue);
				}

				manager.setBold(attrs, bold);
				manager.setItalic(attrs, italic);
				manager.setFontColor(attrs, fontColor);
				document.setLeafAttributes(cell.getStartOffset(), cell.getEndOffset() - cell.getStartOffset(), attrs);
			}
		}

		if (lastColumn) {
			Vector format = TableStyles.getSummaryStyleDefaults(styleIndex);
			boolean bold = (Boolean)format.get(0);
			boolean italic = (Boolean)format.get(1);
			g fontColor = (g)format.get(2);
			int styleValue = TableStyles.resolveMarginStyle(word.getDocument(), styleIndex);

			for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
				// lastIndex is read for each row, so cell lastIndex - 1 is that row's own last
				// cell.
				int lastIndex = table.getRow(rowIndex).getChildrenCount() - 1;
				ElementContainer cell = table.getRow(rowIndex).getCell(lastIndex - 1);
				CellAttrModel cellAttr = cell.getHandler();
				// applyMarginFormat runs before the lastIndex check, but its result is stored only
				// in rows that pass that check.
				BorderStyle borders = TableStyles.applyMarginFormat(styleIndex, cellAttr.getBorder());
				// A row with two elements has one cell, which is also the first column, so it is
				// skipped and keeps the first-column format.
				if (lastIndex != 1) {
					if (borders != null) {
						cellAttr.setBorder(borders);
					}

					if (styleValue != Integer.MIN_VALUE) {
						cellAttr.setFillIndex(styleValue);
					}

					manager.setBold(attrs, bold);
					manager.setItalic(attrs, italic);
					manager.setFontColor(attrs, fontColor);
					document.setLeafAttributes(cell.getStartOffset(), cell.getEndOffset() - cell.getStartOffset(), attrs);
				}
			}
		}
	}
}
