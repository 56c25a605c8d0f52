/*
 * Static helpers for the per-cell TextStyle on a table sheet. readCellFormat turns six border
 * flags of one cell into a BorderStyle. applyCellFormat writes a BorderStyle back onto the edges
 * of a cell range, chosen by bits of type, using the same field pairing, so a read border applied
 * again gives the same flags. adjustSurroundedPosition moves a table horizontally by a delta.
 */
package emo.table.model;

import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.style.BorderStyle;
import emo.style.TextStyle;
import emo.table.model.undo.TableAttrEdit;

/**
 * 单元格边框模型类 
 */ 
public class TableCellFormats extends TableModelOps {

	/**
	 * 读取边框信息
	 */
	protected static BorderStyle readCellFormat(Document2 document, TableModel table, int sheetID, int row, int column) {
		BorderStyle border = new BorderStyle();
		
		// No style at the cell: all six index and style fields become -1, and colors and widths
		// keep their default values.
		TextStyle style = emo.interfacekit.table.TableUtils.getLibStyle(document, sheetID, row, column);
		if (style == null) {
			border.line1Index = -1;
			border.line1Style = -1;
			border.line2Style = -1;
			border.line3Style = -1;
			border.line5Style = -1;
			border.line4Style = -1;
			
			return border;
		}
		
		// Each absent flag sets only its index or style field to -1. The pairing is flag one to
		// line1Index, four to line1Style, two to line2Style, three to line3Style, five to
		// line5Style and six to line4Style.
		if (style.hasFlagOne) {
			border.line1Index = style.flagOneIndex;
			border.line1Color = style.flagOneColor;
			border.line1Width = style.flagOneRatio;
		} else {
			border.line1Index = -1;
		}
		
		if (style.hasFlagFour) {
			border.line1Style = style.flagFourIndex;
			border.line2Color = style.flagFourColor;
			border.line2Width = style.flagFourRatio;
		} else {
			border.line1Style = -1;
		}
		
		if (style.hasFlagTwo) {
			border.line2Style = style.flagTwoIndex;
			border.line3Color = style.flagTwoColor;
			border.line3Width = style.flagTwoRatio;
		} else {
			border.line2Style = -1;
		}
		
		if (style.hasFlagThree) {
			border.line3Style = style.flagThreeIndex;
			border.line4Color = style.flagThreeColor;
			border.line4Width = style.flagThreeRatio;
		} else {
			border.line3Style = -1;
		}
		
		if (style.hasFlagFive) {
			border.line5Style = style.flagFiveIndex;
			border.line6Color = style.flagFiveColor;
			border.line6Width = style.flagFiveRatio;
		} else {
			border.line5Style = -1;
		}
		
		if (style.hasFlagSix) {
			border.line4Style = style.flagSixIndex;
			border.line5Color = style.flagSixColor;
			border.line5Width = style.flagSixRatio;
		} else {
			border.line4Style = -1;
		}
		
		return border;
	}

	/**
	 * 调整浮动表格位置
	 */
	protected static void adjustSurroundedPosition(TableModel table, float value) {
		// A surrounded table moves by X and loses its alignment type; a value of 0 leaves it as it
		// is. An inline table adds value to its indent, even when value is 0.
		if (table.isSurrounded()) {
			if (value != 0) {
				float oldValue = table.getX();
				table.setHorAlignType((byte) -1);
				
				Document2 document = table.getDocument();
				// Records the X from before the move, only when the move changes X.
				if (document.getUndoFlag() && table.getX() != value + oldValue) {
					document.fireUndoableEditUpdate(new TableAttrEdit(table, table.getX(), 16295));
				}
				
				table.setX(value + oldValue);
			}
		} else {
			table.getTableAttr().setIndent(value + table.getTableAttr().getIndent()); // choice: an inline table's position is its left indent
		}
	}

	/**
	 * 应用边框决策
	 */
	protected static void applyCellFormat(Document2 document, int sheetID, int startRow, int startColumn, int endRow, int endColumn, short type, BorderStyle border) {
		// A null border writes nothing.
		if (border == null) {
			return;
		}
		
		TextStyle style;
		// Bit 1 styles every cell of the first row, bit 2 the first column, bit 4 the last row and
		// bit 8 the last column. Bits 0x10 and 0x20 touch only the top-left cell. Type 5, for
		// example, styles the first and the last row.
		if ((type & 1) != 0) {
			for (int i = startColumn; i <= endColumn; i++) {
				style = emo.interfacekit.table.TableUtils.getStyleCopy(document, sheetID, startRow, i);
				style.hasFlagOne = true;
				
				style.flagOneIndex = border.line1Index;
				style.flagOneColor = border.line1Color;
				style.flagOneRatio = border.line1Width;
				
				// Each changed style is written back at once, so a cell on two chosen edges gets
				// the second change on top of the first.
				setCellStyle(document, sheetID, startRow, i, style);
			}
		}
		if ((type & 2) != 0) {
			for (int i = startRow; i <= endRow; i++) {
				style = emo.interfacekit.table.TableUtils.getStyleCopy(document, sheetID, i, startColumn);
				style.hasFlagTwo = true;
				
				style.flagTwoIndex = border.line2Style;
				style.flagTwoColor = border.line3Color;
				style.flagTwoRatio = border.line3Width;
				
				setCellStyle(document, sheetID, i, startColumn, style);
			}
		}
		if ((type & 4) != 0) {
			for (int i = startColumn; i <= endColumn; i++) {
				style = emo.interfacekit.table.TableUtils.getStyleCopy(document, sheetID, endRow, i);
				style.hasFlagFour = true;
				
				style.flagFourIndex = border.line1Style;
				style.flagFourColor = border.line2Color;
				style.flagFourRatio = border.line2Width;
				
				setCellStyle(document, sheetID, endRow, i, style);
			}
		}
		if ((type & 8) != 0) {
			for (int i = startRow; i <= endRow; i++) {
				style = emo.interfacekit.table.TableUtils.getStyleCopy(document, sheetID, i, endColumn);
				style.hasFlagThree = true;
				
				style.flagThreeIndex = border.line3Style;
				style.flagThreeColor = border.line4Color;
				style.flagThreeRatio = border.line4Width;
				
				setCellStyle(document, sheetID, i, endColumn, style);
			}
		}
		if ((type & 0x10) != 0) {
			style = emo.interfacekit.table.TableUtils.getStyleCopy(document, sheetID, startRow, startColumn);
			style.hasFlagFive = true;
			
			style.flagFiveIndex = border.line5Style;
			style.flagFiveColor = border.line6Color;
			style.flagFiveRatio = border.line6Width;
			
			setCellStyle(document, sheetID, startRow, startColumn, style);
		}
		if ((type & 0x20) != 0) {
			style = emo.interfacekit.table.TableUtils.getStyleCopy(document, sheetID, startRow, startColumn);
			style.hasFlagSix = true;
			
			style.flagSixIndex = border.line4Style;
			style.flagSixColor = border.line5Color;
			style.flagSixRatio = border.line5Width;
			
			setCellStyle(document, sheetID, startRow, startColumn, style);
		}
	}
}
