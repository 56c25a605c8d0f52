package emo.fc.field;

import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.book.model.LibSet;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellCache;
import emo.commonkit.format.CellFormatUtil;
import emo.fc.biff.BiffSheetReader2;
import emo.fc.biff.CellAttrWriter;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import emo.fc.html.StyleParser;
import emo.fc.i.export2.SheetModelSteps;
import emo.ole.convert.UnitConverter;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.model.fill.DateCalendar;
import emo.style.TextStyle;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

/**
 * Reads an Excel 2003 XML workbook (SpreadsheetML 2003, root element Workbook in the namespace
 * urn:schemas-microsoft-com:office:spreadsheet) into a new workbook; DocumentLoader creates it
 * for file type 30. It reads the Styles (font, number format and alignment of each Style), the
 * workbook and sheet Names, and each Worksheet: its name, its hidden flag and the active sheet
 * (WorksheetOptions and ExcelWorkbook), the Table with its default sizes, Column (Index, Width,
 * Span, Hidden, StyleID), Row (Index, Height, Span, Hidden, StyleID) and Cell (Index, StyleID,
 * MergeAcross, MergeDown, Formula in R1C1 form, Data of type Number, String, Boolean, DateTime
 * and Error). Cells, rows, columns and merged ranges are written with the model steps of the UOF
 * workbook loader (WorkbookXmlLoader, SheetModelSteps) and the binary reader's CellAttrWriter;
 * styles on the TextStyle fields the XLSX reader (XLSXToSS) sets. Left out: fills (Interior),
 * borders, protection, the currency and yes/no named number formats (such cells keep the
 * general format), rich text runs of a String (read as plain text), comments, hyperlinks, array
 * formulas, conditional formats, data validation, page setup and panes.
 */
public class XmlWorkbookReader {
	/**
	 * Named number formats and their codes, as HtmlWorkbookImporter.applyNumberFormat maps the same
	 * names of Excel's HTML export; a date code takes the system date separator for its '-'.
	 */
	private static final String[] NAMED_FORMATS = {"Standard", "Short Date", "Long Date", "General Date", "Short Time", "Long Time",
			"Percent", "Scientific", "Fixed", "Medium Time", "Medium Date"};
	private static final String[] NAMED_FORMAT_CODES = {"#,##0.00", "yyyy-m-d", "yyyy\"年\"m\"月\"d\"日\"", "yyyy-m-d h:mm", "h:mm",
			"h:mm:ss AM/PM", "0.00%", "0.00E+00", "0.00", "h:mm AM/PM", "d-mmm-yy"};
	/** The named formats of the SpreadsheetML reference that have no code there; they keep the general format. */
	private static final String[] SYSTEM_FORMATS = {"Currency", "Euro Currency", "Yes/No", "True/False", "On/Off"};
	/** ss:Horizontal values in the order of the horizontal type codes (general 0 to distributed 7). */
	private static final String[] HORIZONTAL = {"Automatic", "Left", "Center", "Right", "Fill", "Justify", "CenterAcrossSelection", "Distributed"};
	/** ss:Vertical values in the order of the vertical codes (top 0, center 1, bottom 2, justify 3). */
	private static final String[] VERTICAL = {"Top", "Center", "Bottom", "Justify"};

	private DocumentLoader loader;
	private String path;
	private DoorsDocument document;
	private Workbook workbook;
	private LibSet styleTable;
	private CellAttrWriter cellWriter;
	private SheetView sheet;
	private DoorsRecord sheetTable;
	private int bookViewRow;
	/** The sheet's default row height and column width in pixels, for rows and columns without one. */
	private int defaultRowHeight;
	private int defaultColumnWidth;
	/** Style ss:ID -> style index of the workbook's style table (-1 for the Default style). */
	private HashMap<String, Integer> styleIndexes;
	/** Style ss:ID -> the style read for it (merged cells take a clone of it). */
	private HashMap<String, TextStyle> cellStyles;
	private Vector<CellRange> mergedRanges;

	public XmlWorkbookReader(DocumentLoader loader, String path) {
		this.loader = loader;
		this.path = path;
	}

	/**
	 * Reads the workbook and returns the document, or null when it cannot be created. Mode 1 opens
	 * the file's own document, any other mode a preview document, as the binary and XLSX readers
	 * open their workbook.
	 */
	public DoorsDocument importWorkbook(int mode, Element rootElement) {
		try {
			Vector<Element> sheetElements = new Vector<Element>();
			List list = rootElement.elements("Worksheet");
			for (int i = 0; i < list.size(); i++) {
				sheetElements.addElement((Element) list.get(i));
			}
			int sheetCount = Math.max(1, sheetElements.size());
			document = mode == 1 ? DocumentRegistry.create(path, sheetCount, true) : DocumentRegistry.open(path, sheetCount);
			workbook = document.getWorkBook();
			workbook.setFCFlag(24);
			bookViewRow = SheetModelSteps.initWindowSettings(workbook);
			cellWriter = new CellAttrWriter(styleTable = workbook.getLibSet());
			Element styles = rootElement.element("Styles");
			if (styles != null) {
				try {
					readStyles(styles);
				} catch (Exception e) {
					ShapeUtil.logException(e);
				}
			}

			// Every sheet is named before any formula or name is read, so references to later
			// sheets resolve.
			Vector<SheetView> sheetVector = workbook.getSheetVector();
			int count = Math.min(sheetElements.size(), sheetVector.size());
			for (int i = 0; i < count; i++) {
				String name = sheetElements.elementAt(i).attributeValue("Name");
				if (StyleParser.hasText(name)) {
					sheetVector.elementAt(i).setName(name);
				}
			}
			int nameIndex = readNames(rootElement.element("Names"), -1, 0);
			for (int i = 0; i < count; i++) {
				nameIndex = readNames(sheetElements.elementAt(i).element("Names"), i, nameIndex);
			}
			for (int i = 0; i < count; i++) {
				try {
					readWorksheet(sheetElements.elementAt(i), sheetVector.elementAt(i));
				} catch (Exception e) {
					ShapeUtil.logException(e);
				}
			}
			Element bookOptions = rootElement.element("ExcelWorkbook");
			Element activeSheet = bookOptions != null ? bookOptions.element("ActiveSheet") : null;
			SheetModelSteps.setActiveSheet(workbook, bookViewRow, activeSheet != null ? ColorUtil.parseInt(activeSheet.getTextTrim(), 0) : 0);
			workbook.setRefresh(true);
			workbook.getMainSave().setSaveState(1);
			workbook.recoverData();
		} catch (Exception e) {
			ShapeUtil.logException(e);
		} finally {
			release();
		}
		return document;
	}

	/**
	 * The Styles: one cell style per Style, built on its ss:Parent (else Default) when that was
	 * read before. The Default style becomes the book style, as XLSXToSS makes cellXfs 0 the book
	 * style, and cells in it carry no attribute of their own.
	 */
	private void readStyles(Element styles) {
		styleIndexes = new HashMap<String, Integer>();
		cellStyles = new HashMap<String, TextStyle>();
		Vector<String> customFormats = new Vector<String>();
		List list = styles.elements("Style");
		for (int i = 0; i < list.size(); i++) {
			Element element = (Element) list.get(i);
			String id = element.attributeValue("ID");
			if (!StyleParser.hasText(id)) {
				continue;
			}
			// A Style lists only what differs from its parent, the Default style when ss:Parent is
			// not given.
			String parentId = element.attributeValue("Parent");
			TextStyle parent = "Default".equals(id) ? null : cellStyles.get(parentId != null ? parentId : "Default");
			TextStyle style = parent != null ? (TextStyle) parent.clone() : new TextStyle();
			readStyle(element, style, customFormats);
			cellStyles.put(id, style);
			int index = styleTable.indexOf(style);
			if ("Default".equals(id)) {
				workbook.getDoorsSheet(0).setValue(1, 2, Integer.valueOf(index));
				workbook.setBookAttr(styleTable.cellAt(index));
				index = -1;
			}
			styleIndexes.put(id, Integer.valueOf(index));
		}
		if (customFormats.size() > 0) {
			workbook.setDoorsRowArray(0, 22, customFormats.toArray());
		}
	}

	/**
	 * The Font, NumberFormat and Alignment of one Style, on the TextStyle fields XLSXToSS.readFont
	 * and buildXfStyle set: strike is underline, the underline type is align (2 single, 3 double),
	 * the script is decoration (1 superscript, 2 subscript); the number format is hasFrame (type
	 * and code); horizontal is type, vertical textDirection, wrap keepTogether.
	 */
	private void readStyle(Element element, TextStyle style, Vector<String> customFormats) {
		Element font = element.element("Font");
		if (font != null) {
			String fontName = font.attributeValue("FontName");
			if (StyleParser.hasText(fontName)) {
				style.hasFontName = true;
				style.fontName = fontName;
			}
			float size = ColorUtil.parseFloat(font.attributeValue("Size"), -1.0F);
			if (size > 0.0F) {
				style.hasFontSize = true;
				style.fontSize = BiffSheetReader2.roundToHalf(size);
			}
			if (ColorUtil.isTrue(font.attributeValue("Bold"))) {
				style.isBold = true;
				style.hasFontStyle = true;
				style.fontStyle |= 1;
			}
			if (ColorUtil.isTrue(font.attributeValue("Italic"))) {
				style.isItalic = true;
				style.hasFontStyle = true;
				style.fontStyle |= 2;
			}
			String strike = font.attributeValue("StrikeThrough");
			if (strike != null) {
				style.hasUnderline = true;
				style.underline = ColorUtil.isTrue(strike) ? 1 : 0;
			}
			// Single and SingleAccounting give 2, Double and DoubleAccounting 3.
			String underline = font.attributeValue("Underline");
			if (underline != null && !"None".equals(underline)) {
				style.hasAlign = true;
				style.align = underline.startsWith("Double") ? 3 : 2;
			}
			String script = font.attributeValue("VerticalAlign");
			if ("Superscript".equals(script)) {
				style.hasDecoration = true;
				style.decoration = 1;
			} else if ("Subscript".equals(script)) {
				style.hasDecoration = true;
				style.decoration = 2;
			}
			com.android.a.a.g color = loader.getColor(font.attributeValue("Color"));
			if (color != null) {
				style.hasColor = true;
				style.color = color;
			}
		}
		Element numberFormat = element.element("NumberFormat");
		if (numberFormat != null) {
			applyNumberFormat(style, numberFormat.attributeValue("Format"), customFormats);
		}
		Element alignment = element.element("Alignment");
		if (alignment != null) {
			int horizontal = ColorUtil.indexOf(HORIZONTAL, alignment.attributeValue("Horizontal"));
			if (horizontal < 0 && "JustifyDistributed".equals(alignment.attributeValue("Horizontal"))) {
				horizontal = 7;
			}
			if (horizontal >= 0) {
				style.hasType = true;
				style.type = horizontal;
			}
			// Distributed and JustifyDistributed have no code of their own and read as justify,
			// as XLSXToSS clamps them.
			String verticalText = alignment.attributeValue("Vertical");
			int vertical = ColorUtil.indexOf(VERTICAL, verticalText);
			if (vertical < 0 && verticalText != null && verticalText.endsWith("Distributed")) {
				vertical = 3;
			}
			if (vertical >= 0) {
				style.hasTextDirection = true;
				style.textDirection = vertical;
			}
			if (ColorUtil.isTrue(alignment.attributeValue("WrapText"))) {
				style.hasKeepTogether = true;
				style.keepTogether = true;
			}
		}
	}

	/**
	 * A NumberFormat's ss:Format: a format code, cleaned as the binary reader's FORMAT record, or
	 * one of the named formats of NAMED_FORMATS; General, General Number and SYSTEM_FORMATS keep
	 * the general format.
	 */
	private void applyNumberFormat(TextStyle style, String code, Vector<String> customFormats) {
		if (!StyleParser.hasText(code) || "General".equals(code) || "General Number".equals(code)) {
			return;
		}
		int named = ColorUtil.indexOf(NAMED_FORMATS, code);
		if (named >= 0) {
			code = NAMED_FORMAT_CODES[named];
			if (code.indexOf('y') >= 0) {
				code = code.replace('-', CellFormatUtil.getDateSeparator());
			}
		} else if (ColorUtil.indexOf(SYSTEM_FORMATS, code) >= 0) {
			return;
		}
		String format;
		try {
			format = BiffSheetReader2.cleanFormatCode(BiffSheetReader2.normalizeNumFormat(code), new StringBuffer());
		} catch (Exception e) {
			// an unsupported format code keeps the general format
			return;
		}
		SheetModelSteps.setFormatCode(style, format, customFormats);
	}

	/**
	 * A Names element: each NamedRange as XLSXToSS keeps a defined name, the name in the book
	 * sheet's name row (17) and a DefinedName with its formula (ss:RefersTo, R1C1 form) in row
	 * 21; sheet is the zero-based sheet of a sheet-local name, -1 for a workbook name. Built-in
	 * _FilterDatabase is stored as DataBase. Returns the next free place of the name row.
	 */
	private int readNames(Element names, int sheet, int nameIndex) {
		if (names == null) {
			return nameIndex;
		}
		DoorsRecord bookSheet = workbook.getDoorsSheet(0);
		Vector<SheetView> sheetVector = workbook.getSheetVector();
		SheetView owner = sheet >= 0 && sheet < sheetVector.size() ? sheetVector.elementAt(sheet) : sheetVector.elementAt(0);
		List list = names.elements("NamedRange");
		for (int i = 0; i < list.size(); i++) {
			Element namedRange = (Element) list.get(i);
			String name = namedRange.attributeValue("Name");
			if (name == null) {
				continue;
			}
			name = SheetModelSteps.definedName(name);
			if (name == null) {
				continue;
			}
			bookSheet.setValue(17, nameIndex++, name);
			SheetModelSteps.addDefinedName(bookSheet, sheet, name, parseR1C1(namedRange.attributeValue("RefersTo"), owner, 0, 0));
		}
		return nameIndex;
	}

	/**
	 * A formula in R1C1 form, parsed at its cell with the R1C1 flag on (as ReferenceHelper parses
	 * a reference in the other notation); null when it is empty or does not parse.
	 */
	private static ValueWrapper parseR1C1(String text, SheetView target, int row, int column) {
		if (!StyleParser.hasText(text)) {
			return null;
		}
		Object parsed = FormulaEvaluator.evaluateCellFlag(text.startsWith("=") ? text : "=" + text, target, row, column, Boolean.TRUE);
		return parsed instanceof ValueWrapper ? (ValueWrapper) parsed : null;
	}

	/**
	 * One Worksheet: its window and print rows as WorkbookXmlLoader opens them, its hidden flag
	 * (WorksheetOptions Visible, the sheet flags XLSXToSS sets for hidden 4 and very hidden 12),
	 * then its Table.
	 */
	private void readWorksheet(Element element, SheetView target) {
		sheet = target;
		sheetTable = sheet.getRecord();
		mergedRanges = null;
		SheetModelSteps.createWindowRows(workbook, sheetTable);
		cellWriter.setSheet(sheet);
		defaultRowHeight = workbook.getDefaultRowHeight();
		defaultColumnWidth = workbook.getDefaultColumnWidth();
		cellWriter.setDefaultSize(defaultRowHeight);
		SheetModelSteps.openPageRow(workbook.getParent().getTable(600006), sheetTable);
		Element options = element.element("WorksheetOptions");
		Element visible = options != null ? options.element("Visible") : null;
		if (visible != null) {
			String state = visible.getTextTrim();
			if ("SheetHidden".equals(state)) {
				sheetTable.setValue(201, 4, Integer.valueOf(4));
			} else if ("SheetVeryHidden".equals(state)) {
				sheetTable.setValue(201, 4, Integer.valueOf(12));
			}
		}
		Element table = element.element("Table");
		if (table != null) {
			readTable(table);
		}
		SheetModelSteps.storeMergedRanges(sheetTable, mergedRanges);
	}

	/**
	 * The Table: default row height (201, 6) and column width (201, 7) in points, as
	 * WorkbookXmlLoader.readDefaultSizes stores them, then its Column and Row elements. A Column
	 * or Row without ss:Index follows the previous one.
	 */
	private void readTable(Element table) {
		int height = SheetModelSteps.toPixels(table.attributeValue("DefaultRowHeight"), -1);
		if (height > 0) {
			defaultRowHeight = height;
			cellWriter.setDefaultSize(height);
			sheetTable.setValue(201, 6, Double.valueOf(UnitConverter.fromInt(height)));
		}
		int width = SheetModelSteps.toPixels(table.attributeValue("DefaultColumnWidth"), -1);
		if (width > 0) {
			defaultColumnWidth = width;
			sheetTable.setValue(201, 7, Double.valueOf(UnitConverter.fromInt(width)));
		}
		int column = -1;
		int row = -1;
		List children = table.elements();
		for (int i = 0; i < children.size(); i++) {
			Element child = (Element) children.get(i);
			String name = child.getName();
			if ("Column".equals(name)) {
				column = readColumn(child, column);
			} else if ("Row".equals(name)) {
				row = readRow(child, row);
			}
		}
	}

	/**
	 * One Column and the ss:Span following columns, as the binary reader's COLINFO through
	 * SheetModelSteps.fillColumns: the width in points, user-set unless ss:AutoFitWidth is on.
	 * Returns the last column it covers.
	 */
	private int readColumn(Element element, int previous) {
		int first = ColorUtil.parseInt(element.attributeValue("Index"), previous + 2) - 1;
		int last = first + Math.max(0, ColorUtil.parseInt(element.attributeValue("Span"), 0));
		if (first < 0 || first > 16383) {
			return last;
		}
		String widthText = element.attributeValue("Width");
		int width = SheetModelSteps.toPixels(widthText, defaultColumnWidth);
		boolean hidden = ColorUtil.isTrue(element.attributeValue("Hidden"));
		boolean custom = widthText != null && !ColorUtil.isTrue(element.attributeValue("AutoFitWidth"));
		int style = SheetModelSteps.styleIndexOf(styleIndexes, element.attributeValue("StyleID"));
		SheetModelSteps.fillColumns(cellWriter, first, Math.min(last, 16383), hidden, custom, width, style);
		return last;
	}

	/**
	 * One Row (and the ss:Span following rows of the same format) and its cells, as
	 * WorkbookXmlLoader.readRow: options bit 0 hidden, bit 1 custom height (a height that
	 * ss:AutoFitHeight does not mark as fitted). Returns the last row it covers.
	 */
	private int readRow(Element element, int previous) {
		int row = ColorUtil.parseInt(element.attributeValue("Index"), previous + 2) - 1;
		int last = row + Math.max(0, ColorUtil.parseInt(element.attributeValue("Span"), 0));
		if (row < 0 || row > 1048575) {
			return last;
		}
		boolean hidden = ColorUtil.isTrue(element.attributeValue("Hidden"));
		String heightText = element.attributeValue("Height");
		boolean custom = heightText != null && !ColorUtil.parseBoolOr(element.attributeValue("AutoFitHeight"), true);
		int height = SheetModelSteps.toPixels(heightText, defaultRowHeight);
		int options = (hidden || height == 0 ? 1 : 0) | (custom ? 2 : 0);
		if (height == 0) {
			height = -1;
		}
		String rowStyle = element.attributeValue("StyleID");
		int style = SheetModelSteps.styleIndexOf(styleIndexes, rowStyle);
		for (int r = row; r <= last && r <= 1048575; r++) {
			cellWriter.setFontStyleColor(r, style, options, height, 0, 0, false);
		}
		List cells = element.elements("Cell");
		int column = -1;
		for (int i = 0; i < cells.size(); i++) {
			Element cell = (Element) cells.get(i);
			column = ColorUtil.parseInt(cell.attributeValue("Index"), column + 2) - 1;
			if (column < 0 || column > 16383) {
				break;
			}
			readCell(cell, row, column, rowStyle);
			// The cells a merge covers are not written; the next cell follows the merge.
			column += Math.max(0, ColorUtil.parseInt(cell.attributeValue("MergeAcross"), 0));
		}
		return last;
	}

	/**
	 * One Cell: its style (the row's when it has none), merge, value by ss:Type and formula, as
	 * WorkbookXmlLoader.readCell writes them.
	 */
	private void readCell(Element element, int row, int column, String rowStyle) {
		String styleRef = element.attributeValue("StyleID");
		if (styleRef == null) {
			styleRef = rowStyle;
		}
		int style = SheetModelSteps.styleIndexOf(styleIndexes, styleRef);
		int across = Math.max(0, ColorUtil.parseInt(element.attributeValue("MergeAcross"), 0));
		int down = Math.max(0, ColorUtil.parseInt(element.attributeValue("MergeDown"), 0));
		if (across > 0 || down > 0) {
			style = SheetModelSteps.mergedStyleIndex(cellStyles, styleRef, styleTable);
			mergedRanges = SheetModelSteps.markMergedRange(mergedRanges, cellWriter, row, column, Math.min(row + down, 1048575), Math.min(column + across, 16383), style);
		} else if (SheetModelSteps.isInMergedRange(mergedRanges, row, column)) {
			// A covered cell keeps the merge flag with its own style.
			style = SheetModelSteps.mergedStyleIndex(cellStyles, styleRef, styleTable);
		}
		Element data = element.element("Data");
		Object value = data != null ? readValue(data) : null;
		ValueWrapper formula = parseR1C1(element.attributeValue("Formula"), sheet, row, column);
		Object cellValue = SheetModelSteps.cellValue(value, formula);
		if (cellValue != null || style >= 0) {
			sheet.setCell(row, column, CellCache.getCellWithAttr(cellValue, style));
		}
	}

	/**
	 * The value of a Data element by its ss:Type: Number, Boolean and Error as the UOF readers
	 * read them (SheetModelSteps.valueOfType), DateTime as a day number with the time as its
	 * fraction, String (and any other type) as the element's text, html runs included.
	 */
	private static Object readValue(Element data) {
		String type = data.attributeValue("Type");
		String text = data.getStringValue();
		if ("Number".equals(type)) {
			return SheetModelSteps.valueOfType(1, text);
		} else if ("Boolean".equals(type)) {
			return SheetModelSteps.valueOfType(4, text);
		} else if ("Error".equals(type)) {
			return SheetModelSteps.valueOfType(3, text);
		} else if ("DateTime".equals(type)) {
			return readDateTime(text);
		}
		return text;
	}

	/**
	 * An ss:DateTime value (yyyy-mm-ddThh:mm:ss.sss) as the model's day number
	 * (DateCalendar.toDayNumber) plus the time of day as a fraction; a whole value is a Long, else
	 * a Double. Text that does not parse is kept as text.
	 */
	private static Object readDateTime(String text) {
		String value = text.trim();
		try {
			int year = Integer.parseInt(value.substring(0, 4));
			int month = Integer.parseInt(value.substring(5, 7));
			int day = Integer.parseInt(value.substring(8, 10));
			if (month < 1 || month > 12) {
				return text;
			}
			// 1899-12-31 is the date part of a time-only value, whose day number is 0.
			double number = year == 1899 && month == 12 && day == 31 ? 0 : DateCalendar.toDayNumber(year, month, day);
			int time = value.indexOf('T');
			if (time > 0 && value.length() >= time + 9) {
				int hours = Integer.parseInt(value.substring(time + 1, time + 3));
				int minutes = Integer.parseInt(value.substring(time + 4, time + 6));
				// the seconds end where a time zone mark would start
				int end = time + 7;
				while (end < value.length() && (Character.isDigit(value.charAt(end)) || value.charAt(end) == '.')) {
					end++;
				}
				double seconds = Double.parseDouble(value.substring(time + 7, end));
				number += (hours * 3600 + minutes * 60 + seconds) / 86400.0;
			}
			long whole = (long) number;
			return whole == number ? (Object) Long.valueOf(whole) : (Object) Double.valueOf(number);
		} catch (RuntimeException e) {
			return text;
		}
	}

	private void release() {
		sheet = null;
		sheetTable = null;
		cellWriter = null;
		styleTable = null;
		if (styleIndexes != null) {
			styleIndexes.clear();
			styleIndexes = null;
		}
		if (cellStyles != null) {
			cellStyles.clear();
			cellStyles = null;
		}
		if (mergedRanges != null) {
			mergedRanges.clear();
			mergedRanges = null;
		}
	}
}
