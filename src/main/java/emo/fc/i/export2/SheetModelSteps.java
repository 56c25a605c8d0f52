package emo.fc.i.export2;

import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.book.model.CellAttribute;
import emo.book.model.LibSet;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellCache;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.format.FormatTypeResolver;
import emo.commonkit.link.FileLink;
import emo.doors.object.FormulaCommonError;
import emo.fc.biff.CellAttrWriter;
import emo.fc.export.ColorUtil;
import emo.fc.export.UofConstants;
import emo.fc.html.StyleParser;
import emo.ole.convert.PageSettings;
import emo.ole.convert.UnitConverter;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.model.data.DefinedName;
import emo.style.TextStyle;

import java.util.HashMap;
import java.util.Vector;

import org.dom4j.Element;

/**
 * The spreadsheet model steps both UOF spreadsheet readers take, written once: WorkbookXmlLoader
 * (UOF 2.0) and emo.fc.export.SheetXmlImporter (UOF 1.0) read their own elements and build the
 * same workbook rows through these. XLSXToSS and XmlWorkbookReader (Excel 2003 XML) take the
 * steps they share with them from here too.
 */
public final class SheetModelSteps {

	private SheetModelSteps() {
	}

	/**
	 * The window and book view rows a new workbook needs, as BiffWorkbookReader.initWindowSettings
	 * writes them. Returns the book view row.
	 */
	public static int initWindowSettings(Workbook workbook) {
		DoorsRecord settings = workbook.getDoorsSheet(600001);
		int[] window = new int[8];
		window[0] = 1;
		window[1] = 1;
		window[6] = 0;
		window[2] = 800;
		window[3] = 600;
		window[4] = 800;
		window[5] = 600;
		settings.setValue(5, 2, window);
		Object[] bookView = {ConstantPool.integerOne, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, ConstantPool.integerZero, 0.5, new int[]{0}, ConstantPool.integerZero};
		DoorsRecord bookSheet = workbook.getDoorsSheet(0);
		bookSheet.setValue(1, 8, ConstantPool.integerZero);
		settings.setValue(5, 1, Integer.valueOf(1));
		int bookViewRow = workbook.setDoorsRowObject(0, bookView);
		bookSheet.setValue(11, 1, new int[]{bookViewRow});
		return bookViewRow;
	}

	/**
	 * The window rows of one sheet, as BiffWorkbookReader.createDefaultStyles adds them.
	 */
	public static int createWindowRows(Workbook workbook, DoorsRecord table) {
		Integer windowCount = (Integer) workbook.getDoorsSheet(600001).getValue(5, 1);
		int count = windowCount != null ? windowCount.intValue() : 1;
		int[] rows = new int[count];
		for (int index = count - 1; index >= 0; index--) {
			Object[] window = new Object[17];
			window[12] = index;
			Object[] pane = new Object[6];
			window[3] = Boolean.TRUE;
			window[5] = Boolean.TRUE;
			pane[0] = ConstantPool.integerZero;
			pane[1] = ConstantPool.integerZero;
			pane[2] = ConstantPool.integerZero;
			pane[3] = ConstantPool.integerZero;
			pane[4] = new CellRange();
			pane[5] = ConstantPool.integerZero;
			window[13] = table.addRow(pane);
			rows[index] = table.addRow(window);
		}
		table.setValue(210, 1, rows);
		return rows[0];
	}

	/**
	 * A print settings row of table 600006 for the sheet, opened as the binary reader's readSheet
	 * opens it. Returns the row's index.
	 */
	public static int openPageRow(DoorsRecord pageTable, DoorsRecord sheetTable) {
		int pageIndex = pageTable.getRowCount();
		if (pageIndex < 2) {
			pageIndex = 2;
		}
		sheetTable.setAttribute(201, 42, Integer.valueOf(pageIndex));
		pageTable.setAttribute(pageIndex, PageSettings.typeKey, Byte.valueOf((byte) 2));
		pageTable.setAttribute(pageIndex, PageSettings.sizeKey, Byte.valueOf((byte) 0));
		Double margin = UnitConverter.toPrecise(1.9);
		pageTable.setAttribute(pageIndex, PageSettings.leftMarginKey, margin);
		pageTable.setAttribute(pageIndex, PageSettings.rightMarginKey, margin);
		return pageIndex;
	}

	/**
	 * Points to the sheet's pixel size, as the binary reader turns row heights into pixels.
	 */
	public static int toPixels(String points, int defaultValue) {
		if (!StyleParser.hasText(points)) {
			return defaultValue;
		}
		return (int) (ColorUtil.parseFloat(points, 0.0F) * MeasureUtil.SCALE + 0.5F);
	}

	/**
	 * One column element (with its span of following equal columns), as the binary reader's
	 * COLINFO; names are its column number, span, hidden, auto width and width attributes.
	 */
	public static void readColumn(CellAttrWriter cellWriter, Element element, String[] names, int defaultWidth, int style) {
		int first = ColorUtil.parseInt(element.attributeValue(names[0]), 0) - 1;
		if (first < 0) {
			return;
		}
		int last = first + ColorUtil.parseInt(element.attributeValue(names[1]), 0);
		boolean hidden = ColorUtil.isTrue(element.attributeValue(names[2]));
		boolean custom = !ColorUtil.isTrue(element.attributeValue(names[3]));
		int width = toPixels(element.attributeValue(names[4]), defaultWidth);
		fillColumns(cellWriter, first, last, hidden, custom, width, style);
	}

	/**
	 * The column cells of columns first to last, as the binary reader's COLINFO: options bit 0
	 * hidden, bit 1 user-set width.
	 */
	public static void fillColumns(CellAttrWriter cellWriter, int first, int last, boolean hidden, boolean custom, int width, int style) {
		if (hidden && width == 0) {
			width = -1;
		}
		int options = (hidden ? 1 : 0) | (custom ? 2 : 0);
		CellAttribute columnCell = CellCache.getCellWithAttr(CellCache.getStyle(width, options, 0, -16777216), style);
		cellWriter.fillColumnCells(first, last, columnCell);
	}

	/**
	 * The formula of a cell, parsed at its row and column; null when the text is empty or does
	 * not parse (the cached value is kept then).
	 */
	public static ValueWrapper parseFormula(String text, SheetView sheet, int row, int column) {
		if (StyleParser.hasText(text)) {
			try {
				return FormulaEvaluator.parseFormulaAt(text.startsWith("=") ? text : "=" + text, sheet, row, column);
			} catch (Exception e) {
				// a formula that does not parse leaves the cached value
				return null;
			}
		}
		return null;
	}

	/**
	 * The value a cell holds: its formula carrying the cached value, or the value itself.
	 */
	public static Object cellValue(Object value, ValueWrapper formula) {
		if (formula != null) {
			formula.setValue(value);
			return formula;
		}
		return value;
	}

	/**
	 * A linked cell is an extended cell whose attribute 32715 is the link's index, as the HTML
	 * workbook importer builds it; null when the cell has no link (linkIndex below 0).
	 */
	public static CellAttribute createLinkedCell(Object cellValue, int style, int linkIndex) {
		CellAttribute cell = null;
		if (linkIndex >= 0) {
			cell = (CellAttribute) ReflectionHelper.createInstanceWithArgs("emo.sheet.StyledCell", new Object[]{cellValue, Integer.valueOf(style)});
			if (cell != null) {
				cell.setExtAttrValue(32715, linkIndex);
			}
		}
		return cell;
	}

	/**
	 * Stores a cell link in the sheet's link row 30; returns its index.
	 */
	public static int addLink(DoorsRecord sheetTable, FileLink link) {
		int index = sheetTable.usedLength(30);
		sheetTable.setValue(30, index, link);
		return index;
	}

	/**
	 * Keeps the merged range of an anchor cell for the sheet's merged range array (201, 17) and
	 * gives every other cell of it the style index; returns the range list (a new one when
	 * mergedRanges is null).
	 */
	public static Vector<CellRange> markMergedRange(Vector<CellRange> mergedRanges, CellAttrWriter cellWriter, int firstRow, int firstColumn, int lastRow, int lastColumn, int index) {
		if (mergedRanges == null) {
			mergedRanges = new Vector<CellRange>();
		}
		mergedRanges.addElement(new CellRange(firstRow, firstColumn, lastRow, lastColumn));
		for (int r = lastRow; r >= firstRow; r--) {
			for (int c = lastColumn; c >= firstColumn; c--) {
				if (r != firstRow || c != firstColumn) {
					cellWriter.setCellAttrIndex(r, c, index);
				}
			}
		}
		return mergedRanges;
	}

	/**
	 * The style index of a cell style (or a new one when cellStyle is null) with the merge flag
	 * (indent) set.
	 */
	public static int mergedStyleIndex(TextStyle cellStyle, LibSet styleTable) {
		TextStyle mergedStyle = cellStyle != null ? (TextStyle) cellStyle.clone() : new TextStyle();
		mergedStyle.indent = true;
		mergedStyle.hasIndent = true;
		return styleTable.indexOf(mergedStyle);
	}

	/**
	 * The style index of a cell style by its reference (or a new one when the reference or the
	 * style is unknown) with the merge flag (indent) set.
	 */
	public static int mergedStyleIndex(HashMap<String, TextStyle> cellStyles, String styleRef, LibSet styleTable) {
		TextStyle cellStyle = styleRef != null && cellStyles != null ? cellStyles.get(styleRef) : null;
		return mergedStyleIndex(cellStyle, styleTable);
	}

	/**
	 * The style index of a style reference, or -1 for DEFSTYLE and unknown references.
	 */
	public static int styleIndexOf(HashMap<String, Integer> styleIndexes, String ref) {
		if (ref == null || styleIndexes == null) {
			return -1;
		}
		Integer index = styleIndexes.get(ref);
		return index != null ? index.intValue() : -1;
	}

	/**
	 * Writes a non-negative length of the text to the print settings row; empty or negative
	 * text leaves the row as it is.
	 */
	public static void putPageValue(DoorsRecord pageTable, int pageIndex, int key, String text) {
		if (StyleParser.hasText(text)) {
			double value = ColorUtil.parseFloat(text, -1.0F);
			if (value >= 0) {
				pageTable.setAttribute(pageIndex, key, Double.valueOf(value));
			}
		}
	}

	/**
	 * The sheet's merged range array (201, 17), when any range was marked.
	 */
	public static void storeMergedRanges(DoorsRecord sheetTable, Vector<CellRange> mergedRanges) {
		if (mergedRanges != null && mergedRanges.size() > 0) {
			CellRange[] ranges = new CellRange[mergedRanges.size()];
			mergedRanges.toArray(ranges);
			sheetTable.setValue(201, 17, ranges);
		}
	}

	/**
	 * One border side of a cell style, as SheetXmlWriter.writeBorders and
	 * SpreadsheetXmlWriter write them: side 0 to 5 (left, top, right, bottom and the two
	 * diagonals) goes to border flags two, one, three, four, five and six; other sides are
	 * ignored.
	 */
	public static void setBorder(TextStyle style, int side, int lineType, float width, com.android.a.a.g color) {
		switch (side) {
		case 0:
			style.hasFlagTwo = true;
			style.flagTwoIndex = lineType;
			style.flagTwoRatio = width;
			style.flagTwoColor = color;
			break;
		case 1:
			style.hasFlagOne = true;
			style.flagOneIndex = lineType;
			style.flagOneRatio = width;
			style.flagOneColor = color;
			break;
		case 2:
			style.hasFlagThree = true;
			style.flagThreeIndex = lineType;
			style.flagThreeRatio = width;
			style.flagThreeColor = color;
			break;
		case 3:
			style.hasFlagFour = true;
			style.flagFourIndex = lineType;
			style.flagFourRatio = width;
			style.flagFourColor = color;
			break;
		case 4:
			style.hasFlagFive = true;
			style.flagFiveIndex = lineType;
			style.flagFiveRatio = width;
			style.flagFiveColor = color;
			break;
		case 5:
			style.hasFlagSix = true;
			style.flagSixIndex = lineType;
			style.flagSixRatio = width;
			style.flagSixColor = color;
			break;
		default:
			break;
		}
	}

	/**
	 * The number format of a cell style from its category name and format code; the writer writes
	 * "general" for both when the style has no format of its own.
	 */
	public static void setNumberFormat(TextStyle style, String categoryName, String code) {
		int category = ColorUtil.indexOf(UofConstants.numberCategories, categoryName);
		if (category > 0 || (StyleParser.hasText(code) && !UofConstants.numberCategories[0].equals(code))) {
			style.hasFrame = true;
			style.frameType = category > 0 ? category : 0;
			style.frameText = code;
		}
	}

	/**
	 * The capitalization of a cell font (UofConstants.capitalizationStyles 0 or 1).
	 */
	public static void setCapitalization(TextStyle style, String value) {
		int type = ColorUtil.indexOf(UofConstants.capitalizationStyles, value);
		if (type == 0 || type == 1) {
			style.hasTextAlign = true;
			style.textAlign = type == 0 ? 2 : 1;
		}
	}

	/**
	 * The superscript or subscript of a cell font (UofConstants.superscriptStyles 0 or 1).
	 */
	public static void setScript(TextStyle style, String value) {
		int type = ColorUtil.indexOf(UofConstants.superscriptStyles, value);
		if (type == 0 || type == 1) {
			style.hasDecoration = true;
			style.decoration = type + 1;
		}
	}

	/**
	 * The top left cell of a sheet view, written one-based, on the pane row (value 13) of the
	 * window row. Returns the zero-based row and column, -1 for each one not written.
	 */
	public static int[] setTopLeftCell(DoorsRecord table, int windowRow, Element top, Element left) {
		int paneRow = ((Integer) table.getValue(windowRow, 13)).intValue();
		int topRow = top != null ? ColorUtil.parseInt(top.getTextTrim(), 0) - 1 : -1;
		int leftColumn = left != null ? ColorUtil.parseInt(left.getTextTrim(), 0) - 1 : -1;
		if (topRow >= 0) {
			table.setValue(paneRow, 0, Integer.valueOf(topRow));
		}
		if (leftColumn >= 0) {
			table.setValue(paneRow, 1, Integer.valueOf(leftColumn));
		}
		return new int[]{topRow, leftColumn};
	}

	/**
	 * The font effects of a cell style: a relief (UofConstants.reliefEffects) gives 4 (emboss) or
	 * 8 (engrave); otherwise shadow and hollow give bits 1 and 2.
	 */
	public static void setFontEffects(TextStyle style, String relief, boolean shadow, boolean hollow) {
		int reliefIndex = relief != null ? ColorUtil.indexOf(UofConstants.reliefEffects, relief) : -1;
		if (reliefIndex == 0 || reliefIndex == 1) {
			style.hasFlagBits = true;
			style.flagBits = reliefIndex == 0 ? 4 : 8;
		} else {
			int bits = (shadow ? 1 : 0) | (hollow ? 2 : 0);
			if (bits != 0) {
				style.hasFlagBits = true;
				style.flagBits = bits;
			}
		}
	}

	public static boolean isInMergedRange(Vector<CellRange> mergedRanges, int row, int column) {
		if (mergedRanges != null) {
			for (int i = mergedRanges.size() - 1; i >= 0; i--) {
				if (mergedRanges.elementAt(i).contains(row, column)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A cell's value by its data type (UofConstants.cellValueTypes index): text, number, date,
	 * error or boolean.
	 */
	public static Object valueOfType(int type, String text) {
		switch (type) {
		case 1:
		case 2:
			try {
				double number = Double.parseDouble(text.trim());
				long whole = (long) number;
				return whole == number ? (Object) Long.valueOf(whole) : (Object) Double.valueOf(number);
			} catch (NumberFormatException e) {
				return text;
			}
		case 3:
			FormulaCommonError error = FormulaCommonError.getError(text.trim());
			return error != null ? (Object) error : (Object) text;
		case 4:
			return Boolean.valueOf(ColorUtil.isTrue(text));
		default:
			return text;
		}
	}

	/**
	 * A number format code on a cell style (hasFrame: the type FormatTypeResolver detects and the
	 * code), as XLSXToSS and the Excel 2003 XML reader set it; a custom code (type 11) is also
	 * kept once in customFormats for the workbook's format row (0, 22). A code of the general
	 * type leaves the style as it is.
	 */
	public static void setFormatCode(TextStyle style, String format, Vector<String> customFormats) {
		int formatType = FormatTypeResolver.detectFormatType(format);
		if (formatType != 0) {
			style.hasFrame = true;
			style.frameType = formatType;
			style.frameText = format;
			if (formatType == 11 && customFormats.indexOf(format) < 0) {
				customFormats.addElement(format);
			}
		}
	}

	/**
	 * A defined name as the book sheet's name row (17) keeps it: _FilterDatabase is stored as
	 * DataBase, the binary reader's built-in name 13, and the name passes CellTextUtil.sanitizeName;
	 * null when it cannot be kept.
	 */
	public static String definedName(String name) {
		if ("_FilterDatabase".equalsIgnoreCase(name)) {
			name = "DataBase";
		}
		return CellTextUtil.sanitizeName(name);
	}

	/**
	 * The DefinedName entry of a defined name in the book sheet's row 21, as the binary reader's
	 * NAME record keeps it: its count is the one-based sheet of a sheet-local name (localSheet
	 * from 0, -1 for a workbook name). A formula that did not parse (null) stores nothing.
	 */
	public static void addDefinedName(DoorsRecord bookSheet, int localSheet, String name, ValueWrapper formula) {
		if (formula != null) {
			DefinedName entry = new DefinedName();
			if (localSheet >= 0) {
				entry.setCount(localSheet + 1);
			}
			entry.setName(name);
			entry.setFormula(formula);
			bookSheet.setValue(21, bookSheet.getRowLength(21), entry);
		}
	}

	/**
	 * Makes the active tab (zero-based) the shown sheet in the book view row; a hidden or missing
	 * one is replaced by the first visible sheet, as the binary reader does.
	 */
	public static void setActiveSheet(Workbook workbook, int bookViewRow, int activeTab) {
		Vector<SheetView> sheetVector = workbook.getSheetVector();
		DoorsRecord bookSheet = workbook.getDoorsSheet(0);
		SheetView active = activeTab >= 0 && activeTab < sheetVector.size() ? sheetVector.elementAt(activeTab) : null;
		if (active == null || active.isHidden()) {
			active = null;
			for (int index = 0; index < sheetVector.size(); index++) {
				if (!sheetVector.elementAt(index).isHidden()) {
					active = sheetVector.elementAt(index);
					break;
				}
			}
		}
		if (active != null) {
			bookSheet.setValue(bookViewRow, 0, Integer.valueOf(active.getSheetIndex()));
			bookSheet.setValue(bookViewRow, 6, new int[]{active.getSheetIndex() - 1});
		}
	}
}
