package emo.fc.biff;

import app.doors.CellRange;
import emo.book.model.CellAttribute;
import emo.book.model.CellStyle;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.doors.object.FormulaCommonError;
import emo.fc.para.FileUtil2;
import emo.i.build.DataStream;
import emo.ole.convert.UnitConverter;
import emo.simpletext.model.ComposeElement;
import emo.ss1.sparse.CellIterator;
import emo.style.TextStyle;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes the cell part of a BIFF8 workbook stream: the fonts, cell formats and sheet list of the
 * workbook globals, the shared strings, and one worksheet substream per sheet (column and row
 * sizes, cell values and formulas, merged ranges). StringEncoder.encode runs it around the
 * globals records it writes itself.
 */
public class WorkbookSheetWriter extends RecordWriter {

	/** The cell format (XF) of cells without a style of their own: the 16th record. */
	private static final int DEFAULT_XF = 15;

	private final StringEncoder context;
	private final BiffWriter globals;
	private final Workbook book;
	private final TextStyle defaultAttr;
	private final FormulaCompiler compiler;
	/** The compiler's EXTERNSHEET table: the XTI {SUPBOOK, first sheet, last sheet} each 3-D token and name indexes. */
	private final StyleIndexTable refTable;

	/** Font records as their written fields; the first four are the default font (index 4 is not written). */
	private final Vector<String> fontKeys = new Vector<String>();
	private final Vector<Object[]> fonts = new Vector<Object[]>();
	/** Style of each cell format from XF 16 on, and the XF of each style index. */
	private final Vector<TextStyle> xfStyles = new Vector<TextStyle>();
	private final Hashtable<Integer, Integer> xfOfAttr = new Hashtable<Integer, Integer>();
	private final Vector<String> strings = new Vector<String>();
	private final Hashtable<String, Integer> stringIndex = new Hashtable<String, Integer>();
	private int stringRefs;

	public WorkbookSheetWriter(DataStream out, StringEncoder context, BiffWriter globals, Workbook book) {
		super(out, context);
		this.context = context;
		this.globals = globals;
		this.book = book;
		this.defaultAttr = book.getDefAttr() != null ? book.getDefAttr() : new TextStyle();
		this.refTable = new StyleIndexTable(context);
		this.compiler = new FormulaCompiler(book, refTable);
		for (int i = 0; i < 4; i++) {
			addFont(defaultAttr);
		}
		// the formats, fonts and strings come before the sheets, so the cells are looked over first
		Vector<SheetView> sheets = book.getSheetVector();
		for (int i = 0; i < sheets.size(); i++) {
			SheetView sheet = sheets.elementAt(i);
			if (sheet.isChartSheet()) {
				continue;
			}
			CellIterator<CellAttribute> cells = sheet.getForwardCells();
			while (cells.hasNext()) {
				CellAttribute cell = cells.next();
				if (cells.currentRowIndex() < 0 || cells.currentRowIndex() > 65535 || cells.currentColIndex() < 0
						|| cells.currentColIndex() > 255) {
					continue;
				}
				xfOf(sheet, cell.getAttrIndex(), cells.currentColIndex());
				Object value = cell.getCellValue();
				String text = textOf(value instanceof ValueWrapper ? ((ValueWrapper) value).getValue() : value);
				if (text != null) {
					if (stringIndex.get(text) == null) {
						stringIndex.put(text, Integer.valueOf(strings.size()));
						strings.addElement(text);
					}
				}
			}
			for (int c = 0, n = Math.min(sheet.getMaxColumnLimit(), 255); c <= n; c++) {
				xfOf(sheet, sheet.getColumnAttrIndex(c), c);
			}
			for (int r = 0, n = Math.min(sheet.getMaxRowLimit(), 65535); r <= n; r++) {
				if (sheet.getRowAttrIndex(r) >= 0) {
					xfOf(sheet, sheet.getRowAttrIndex(r), 0);
				}
			}
		}
	}

	/** The text a cell value is saved as in the shared strings, or null for other values. */
	private static String textOf(Object value) {
		if (value instanceof String) {
			return (String) value;
		}
		return value instanceof ComposeElement ? ((ComposeElement) value).getText() : null;
	}

	/** XF index of a cell's style index; a negative index (other than -2) takes the column's style. */
	private int xfOf(SheetView sheet, int attrIndex, int col) {
		if (attrIndex < 0 && attrIndex != -2) {
			attrIndex = sheet.getColumnAttrIndex(col);
		}
		if (attrIndex < 0) {
			return DEFAULT_XF;
		}
		Integer xf = xfOfAttr.get(Integer.valueOf(attrIndex));
		if (xf == null) {
			TextStyle style = book.getLibSet().cellAt(attrIndex);
			if (style == null) {
				xf = Integer.valueOf(DEFAULT_XF);
			} else {
				xf = Integer.valueOf(DEFAULT_XF + 1 + xfStyles.size());
				xfStyles.addElement(style);
				addFont(style);
				if (emo.fc.oox.ColorUtil.hasFrameText(style)) {
					context.addString(numberFormatOf(style), style.frameType);
				}
			}
			xfOfAttr.put(Integer.valueOf(attrIndex), xf);
		}
		return xf.intValue();
	}

	private static String numberFormatOf(TextStyle style) {
		return emo.fc.oox.ColorUtil.convertNumberFormat(style.frameText, style.frameType, false, null);
	}

	/** Font record index of a style's font; BIFF skips index 4. */
	private int addFont(TextStyle style) {
		float size = style.fontSize > 0 ? style.fontSize : defaultAttr.fontSize > 0 ? defaultAttr.fontSize : 12;
		int color = style.hasColor && style.color != null ? style.color.d() & 0xFFFFFF : -1;
		int[] option = {Math.round(size * 20), (style.isItalic ? 0x02 : 0) | (style.hasUnderline && style.underline > 0 ? 0x08 : 0),
				color, style.isBold ? 700 : 400, style.hasDecoration && (style.decoration == 1 || style.decoration == 2) ? style.decoration : 0,
				style.hasAlign && style.align == 3 ? 2 : style.hasAlign && style.align > 0 ? 1 : 0};
		String name = emo.fc.oox.ColorUtil.fontNameOf(style);
		String key = name + java.util.Arrays.toString(option);
		int index = fontKeys.indexOf(key);
		if (index < 0 || fontKeys.size() < 4) {
			fontKeys.addElement(key);
			fonts.addElement(new Object[]{option, name});
			index = fontKeys.size() - 1;
		}
		return StringEncoder.fontIndex(index);
	}

	/** FONT records (0x31): the default font four times, then the fonts of the cell formats. */
	protected void writeFonts() {
		for (int i = 0; i < fonts.size(); i++) {
			int[] option = ((int[]) fonts.elementAt(i)[0]).clone();
			String name = (String) fonts.elementAt(i)[1];
			option[2] = option[2] < 0 ? 0x7FFF : context.getColorIndex(option[2]);
			// writeOptionBlock writes the name part from byte 11 on: bFamily, bCharSet, unused3, then the name
			byte[] tail = new byte[16 + name.length() * 2];
			tail[14] = (byte) name.length();
			tail[15] = 1;
			System.arraycopy(context.encode(name), 0, tail, 16, name.length() * 2);
			globals.writeOptionBlock(option, tail);
		}
	}

	/** XF records (0xE0): 15 style formats and the default cell format, one per cell style; STYLE (0x293) for Normal. */
	protected void writeFormats() {
		DataStream stream = getStream();
		for (int i = 0; i <= DEFAULT_XF; i++) {
			// style formats: locked, fStyle, no parent (0xFFF); the cell format: locked, parent 0
			globals.writeHeaderIndexes(new int[]{0, 0, i < DEFAULT_XF ? 0xFFF5 : 0x0001, 0x20, i == 0 || i == DEFAULT_XF ? 0 : 0xF400, 0, 0, 0, 0x20C0});
		}
		for (int i = 0; i < xfStyles.size(); i++) {
			TextStyle ts = xfStyles.elementAt(i);
			int rotation = ts.snap ? 255 : !ts.hasLeading ? 0 : ts.leading >= 0 ? ts.leading : 90 - ts.leading;
			int left = ts.hasFlagTwo ? lineStyle(ts.flagTwoIndex, ts.flagTwoRatio) : 0;
			int right = ts.hasFlagThree ? lineStyle(ts.flagThreeIndex, ts.flagThreeRatio) : 0;
			int top = ts.hasFlagOne ? lineStyle(ts.flagOneIndex, ts.flagOneRatio) : 0;
			int bottom = ts.hasFlagFour ? lineStyle(ts.flagFourIndex, ts.flagFourRatio) : 0;
			// font, format, then fLocked, fHidden, f123Prefix as BiffSheetReader2.buildStyles reads them back (parent XF 0),
			// alignment, wrap and rotation, indent, shrink and merge, the borders and their colours
			globals.writeHeaderIndexes(new int[]{addFont(ts),
					emo.fc.oox.ColorUtil.hasFrameText(ts) ? context.addString(numberFormatOf(ts), ts.frameType) : 0,
					(!ts.hasSpacingBefore || ts.spacingBefore ? 0x01 : 0) | (ts.hasSpacingAfter && ts.spacingAfter ? 0x02 : 0)
							| (ts.hasBreakFlag && ts.breakFlag ? 0x08 : 0),
					(ts.hasType ? ts.type & 0x07 : 0) | (ts.keepTogether ? 0x08 : 0)
							| (ts.hasTextDirection ? ts.textDirection & 0x07 : 2) << 4 | (ts.wrap ? 0x80 : 0) | (rotation & 0xFF) << 8,
					(ts.hasRotation ? ts.rotation & 0x0F : 0) | (ts.hasHideFlag && ts.hidden ? 0x10 : 0)
							| (ts.mergeCellsSet && ts.mergeCells ? 0x20 : 0) | 0xFC00,
					left | right << 4 | top << 8 | bottom << 12,
					colorOf(ts.flagTwoColor, left) | colorOf(ts.flagThreeColor, right) << 7,
					colorOf(ts.flagOneColor, top) | colorOf(ts.flagFourColor, bottom) << 7, 0x20C0});
		}
		writePairRecord(659, 4);
		stream.writeShort(0x8000);
		stream.writeShort(0xFF00);
	}

	/** The BIFF line style (dg) of a border width pair, from the reader's own table (getBorderWidths). */
	private static int lineStyle(int index, float ratio) {
		if (index < 0) {
			return 0;
		}
		float[] ret = new float[2];
		for (int dg = 1; dg <= 13; dg++) {
			BiffSheetReader2.getBorderWidths(dg, ret);
			if ((int) ret[0] == index && ret[1] == ratio) {
				return dg;
			}
		}
		return 1;
	}

	private int colorOf(com.android.a.a.g color, int line) {
		return line == 0 || color == null ? 64 : context.getColorIndex(color.d());
	}

	/**
	 * BOUNDSHEET per sheet, SST, EXTSST and the globals EOF, then each sheet's substream; the
	 * sheet offsets of the BOUNDSHEET records are patched once the sheets are written.
	 */
	protected void writeSheets() throws IOException {
		DataStream stream = getStream();
		Vector<SheetView> sheets = book.getSheetVector();
		Vector<SheetView> written = new Vector<SheetView>();
		Vector<Long> offsets = new Vector<Long>();
		for (int i = 0; i < sheets.size(); i++) {
			SheetView sheet = sheets.elementAt(i);
			if (!sheet.isChartSheet()) {
				written.addElement(sheet);
				offsets.addElement(Long.valueOf(globals.writeLabelRecord(0, sheet.isHidden() ? Integer.valueOf(4) : null, sheet.getName())));
			}
		}
		// SUPBOOK (0x1AE) of the own book (ctab, cch 0x401) and EXTERNSHEET (0x17) with the compiler's table filled beforehand:
		// the workbook-level entry of names first (own book as SUPBOOK 0), then each slot of the link table (row 1, empty slots
		// included) as the 3-D tokens index it; BiffSheetReader2.readCellIndexes reads them back into that row. Only the own
		// book's SUPBOOK is written: references to other books and add-in functions are not covered yet
		refTable.getStyleIndex(-1, book);
		emo.book.model.ExternDataManager links = book.getExternDataManager();
		for (int i = 0, n = links == null || links.getTable() == null ? 0 : links.getTable().getColumnCount(1); i < n; i++) {
			refTable.getStyleIndex(i, book);
		}
		// the defined names (as SSToXLSX.writeDefinedNames and HtmlExporter4 take them) compiled before EXTERNSHEET is
		// written, their references in the reference class as writeWindowInfo writes them; the scope as the written
		// sheet's position counted from 1. Each NAME record's position is its index in the compiler's list, which
		// the name tokens of cell formulas and of other names look up: every name is listed before any is compiled
		Vector<emo.book.model.DocumentStore> named = book.getNamedVector();
		Vector<emo.ss.model.data.DefinedName> kept = new Vector<emo.ss.model.data.DefinedName>();
		for (int i = 0; named != null && i < named.size(); i++) {
			emo.ss.model.data.DefinedName name = (emo.ss.model.data.DefinedName) named.elementAt(i);
			if (name != null && name.getName() != null && name.getHeader() != null) {
				kept.addElement(name);
				compiler.names.addElement(name.getName());
			}
		}
		byte[][] exprs = new byte[kept.size()][];
		int[] extraLens = new int[kept.size()];
		for (int k = 0; k < kept.size(); k++) {
			kept.elementAt(k).compile(book.getParent());
			exprs[k] = compiler.compile(kept.elementAt(k).getData(), true);
			extraLens[k] = compiler.extraLen;
		}
		globals.writeLinkRecord(0x401, written.size(), true, null);
		globals.writeRowEntries(refTable.rawStyles);
		// NAME (0x18) records after SUPBOOK and EXTERNSHEET, before SST (MS-XLS 2.1.7.20.1): the hidden built-in
		// filter names by their code (writeNameFormula), a one-area print area as the built-in Print_Area (6) with its
		// PtgArea3d, the rest (Print_Titles as built-in 7) by writeDefinedName
		for (int k = 0; k < kept.size(); k++) {
			emo.ss.model.data.DefinedName definedName = kept.elementAt(k);
			String name = definedName.getName();
			byte[] expr = exprs[k];
			int itab = definedName.getCount() > 0 ? written.indexOf(book.getSheetFromIndex(book.getSheetIndex(definedName.getCount()))) + 1 : 0;
			if (expr != null && ("DataBase".equals(name) || "Criteria".equals(name) || "Extract".equals(name))) {
				globals.writeNameFormula(name, itab, expr);
			} else if (expr != null && "Print_Area".equals(name) && expr.length == 11 && expr[0] == 0x3B) {
				globals.writeWindowInfo(0x20, 0x600, NumberFormatHelper.readUnsignedShortAt(expr, 1), NumberFormatHelper.readUnsignedShortAt(expr, 3), NumberFormatHelper.readUnsignedShortAt(expr, 5), NumberFormatHelper.readUnsignedShortAt(expr, 7), NumberFormatHelper.readUnsignedShortAt(expr, 9), itab);
			} else {
				globals.writeDefinedName(itab, expr, 0, name, extraLens[k]);
			}
		}
		// SST (0xFC) with CONTINUE records as BiffWriter splits it; each string plain, 8- or 16-bit
		Vector<int[][]> options = new Vector<int[][]>();
		for (int i = 0; i < strings.size(); i++) {
			options.addElement(new int[][]{{FileUtil2.containsNonAscii(strings.elementAt(i)) ? 1 : 0}});
		}
		int sst = position();
		globals.writeStringTable(strings, options);
		// EXTSST (0xFF): 8 strings a bucket, no bucket entries
		writeShortRecord(255, 8);
		writeEndRecord();
		for (int i = 0; i < written.size(); i++) {
			stream.writeShortAt(offsets.elementAt(i).intValue(), position());
			writeSheet(written.elementAt(i), i == 0);
		}
		// cstTotal: the LABELSST records that refer to the table, counted as the sheets are written
		stream.writeShortAt(sst + 4, stringRefs);
	}

	/** One worksheet substream. */
	private void writeSheet(SheetView sheet, boolean selected) {
		DataStream stream = getStream();
		compiler.setSheet(sheet);
		// BOF (0x809) of a worksheet, the build fields as BiffWriter.writeBof writes them
		writePairRecord(2057, 16);
		stream.writeShort(0x600);
		stream.writeShort(0x10);
		stream.writeShort(6319);
		stream.writeShort(1997);
		stream.skip(16577);
		stream.skip(262);
		// PRINTHEADERS (0x2A), PRINTGRIDLINES (0x2B) and GRIDSET (0x82) from the page settings' headings (1024) and gridlines (512)
		// flags, as SSToXLSX.writePrintOptions reads them and BinaryRecordParser.readPageSetup stores them
		emo.ole.convert.PageSettings setup = sheet.getPageSettings();
		writePrintHeaders(setup.isFitToPage());
		writePrintGridlines(setup.isHeaderFooterOn());
		writeGridSet(true);
		// GUTS (0x80): the row and column outline level counts (217/218, 3)
		writeShapeProperties(sheet);
		// DEFAULTROWHEIGHT (0x225) from the sheet's 201/5, 201/4 and 201/6 (points), as BinaryRecordParser.readDefaultRowHeight stores them
		Object defaultSize = sheet.getDataSheet().getValue(201, 6);
		writeSheetProperties(defaultSize instanceof Double ? Math.round((float) UnitConverter.pointsToPixels(((Double) defaultSize).doubleValue())) : sheet.getDefaultRowHeight(), (app.doors.Host) sheet.getDataSheet());
		// WSBOOL (0x81): automatic breaks, summary rows below and columns right (217/1 bits 0 and 1, as XLSXToSS stores outlinePr),
		// outline symbols (201/41) and fit to pages (flag 4, isMirrored)
		Object summary = sheet.getDataSheet().getValue(217, 1);
		int sums = summary instanceof byte[] ? ((byte[]) summary)[0] & 3 : 3;
		writeSheetOptions(0x01 | (sums & 1) << 6 | (sums & 2) << 6, (setup.isMirrored() ? 0x01 : 0) | (Boolean.FALSE.equals(sheet.getDataSheet().getValue(201, 41)) ? 0 : 0x04));
		// HEADER (0x14) and FOOTER (0x15) with the sheet's header and footer text as SSToXLSX.writeHeaderFooter gets it (at most 255
		// characters; an empty record when none); HCENTER (0x83) and VCENTER (0x84) from headerByteKey and footerByteKey
		int index = book.getSheetVector().indexOf(sheet);
		app.doors.DoorsRecord headerFooters = book.getParent().getRecord(265537);
		StyleConverter converter = headerFooters != null ? new StyleConverter((app.doors.Host) headerFooters, true) : null;
		if (converter != null) {
			converter.setFormatSettings(defaultAttr);
		}
		String[] texts = {converter != null ? converter.getHeaderText(index) : "", converter != null ? converter.getFooterText(index) : ""};
		for (int kind = 0; kind < 2; kind++) {
			if (texts[kind].length() > 0) {
				writeTextWithFlag(texts[kind].substring(0, Math.min(texts[kind].length(), 255)), kind == 0);
			} else {
				writePairRecord(kind == 0 ? 20 : 21, 0);
			}
		}
		if (converter != null) {
			converter.release();
		}
		writeIndexRecord(setup.getHeaderType() == 1 ? 1 : 0);
		writeVerticalCenter(setup.getFooterType() == 1 ? 1 : 0);
		// LEFTMARGIN, RIGHTMARGIN, TOPMARGIN, BOTTOMMARGIN (0x26-0x29) in inches, as BinaryRecordParser reads them back to points
		writeLongField(Double.doubleToLongBits(emo.commonkit.MeasureUtil.toUnit((float) setup.getLeftMargin(), 0)));
		writeRightMargin(Double.doubleToLongBits(emo.commonkit.MeasureUtil.toUnit((float) setup.getRightMargin(), 0)));
		writeTopMargin(Double.doubleToLongBits(emo.commonkit.MeasureUtil.toUnit((float) setup.getTopMargin(), 0)));
		writeBottomMargin(Double.doubleToLongBits(emo.commonkit.MeasureUtil.toUnit((float) setup.getBottomMargin(), 0)));
		// SETUP (0xA1): paper size, scale, fit width (getRowCount) and height (getColumnCount), then fLeftToRight (over then down,
		// flag 8), fPortrait, fNoColor (flag 524288), fNotes/fEndNotes (gridByteKey 1 at end, 2 as displayed), iErrors (printRangeKey),
		// the print resolution, the header and footer margins (left/right space keys) in inches and one copy, as
		// BinaryRecordParser.readPageSetup reads it back
		int comments = setup.getGridType();
		int errors = setup.getPrintRange();
		writePairRecord(161, 34);
		stream.writeShort(setup.getPaperSize());
		stream.writeShort(setup.getPaperSource());
		stream.writeShort(1);
		stream.writeShort(setup.getRowCount());
		stream.writeShort(setup.getColumnCount());
		stream.writeShort((setup.isGridOn() ? 0x01 : 0) | (setup.isAutoOrientation() ? 0 : 0x02) | (setup.isDraft() ? 0x08 : 0)
				| (comments == 1 ? 0x220 : comments == 2 ? 0x20 : 0) | (errors > 0 && errors < 4 ? errors << 10 : 0));
		stream.writeShort(setup.getPrintDpi());
		stream.writeShort(setup.getPrintDpi());
		stream.writeLong(Double.doubleToLongBits(emo.commonkit.MeasureUtil.toUnit((float) setup.getLeftSpace(), 0)));
		stream.writeLong(Double.doubleToLongBits(emo.commonkit.MeasureUtil.toUnit((float) setup.getRightSpace(), 0)));
		stream.writeShort(1);
		// the column width unit from the first font, as BinaryRecordParser measures it
		int charWidth = Math.max(1, NumberFormatHelper.getFontPixelSize(emo.fc.oox.ColorUtil.fontNameOf(defaultAttr), ((int[]) fonts.elementAt(0)[0])[0] / 20));
		// DEFCOLWIDTH (0x55) from the sheet's 201/7 (points), as BinaryRecordParser.readDefaultColumnWidth stores it
		Object defaultColumn = sheet.getDataSheet().getValue(201, 7);
		writeShortRecord(85, Math.round((defaultColumn instanceof Double ? (float) UnitConverter.pointsToPixels(((Double) defaultColumn).doubleValue()) : sheet.getDefaultColumnWidth()) / charWidth) - 1);
		// COLINFO (0x7D) for each column with a width of its own, a style, hidden or an outline level (218, 4)
		int[] columnLevels = (int[]) sheet.getHost().getAttribute(218, 4);
		int defaultWidth = sheet.getDefaultColumnWidth();
		int maxCol = Math.min(sheet.getMaxColumnLimit(), 255); // every column with a record (width, style, hidden), as SSToXLSX.writeColAttr goes to getMaxCol
		for (int c = 0; c <= maxCol; c++) {
			int width = sheet.getColumnWidth(c, true); // the stored width, also while the column is hidden
			int attr = sheet.getColumnAttrIndex(c);
			boolean hidden = sheet.isColumnVisible(c); // hidden, as SSToXLSX.writeColAttr reads it
			int level = columnLevels != null && c < columnLevels.length ? columnLevels[c] : 0;
			if (width != defaultWidth || attr >= 0 || hidden || level > 0) {
				writeFlagRecord(c, c, Math.min(width * 256 / charWidth, 65535), attr >= 0 ? xfOf(sheet, attr, c) : DEFAULT_XF, hidden, level);
			}
		}
		// the used range for DIMENSIONS and each row's last column for ROW
		int lastRow = -1;
		int lastCol = -1;
		int maxRow = Math.min(sheet.getMaxRowLimit(), 65535); // every row with a record (height, style, hidden), as SSToXLSX.writeSheetData writes each stored row
		int[] rowEnd = new int[maxRow + 2];
		CellIterator<CellAttribute> cells = sheet.getForwardCells();
		while (cells.hasNext()) {
			cells.next();
			int r = cells.currentRowIndex();
			int c = cells.currentColIndex();
			if (r >= 0 && r <= 65535 && c >= 0 && c <= 255) {
				lastRow = Math.max(lastRow, r);
				lastCol = Math.max(lastCol, c);
				if (r < rowEnd.length) {
					rowEnd[r] = Math.max(rowEnd[r], c + 1);
				}
			}
		}
		writeDimensions(lastRow + 1, lastCol + 1);
		// ROW (0x208) for each row with a height or style of its own, hidden or an outline level (217, 4; bits 0-2): fDyZero 0x20, fUnsynced 0x40, fGhostDirty 0x80 with the row's XF (XF 15 for -2, which the reader maps back to -2)
		float defaultHeight = (float) UnitConverter.fromInt(sheet.getDefaultRowHeight());
		int[] rowLevels = (int[]) sheet.getHost().getAttribute(217, 4);
		for (int r = 0; r <= maxRow; r++) {
			CellStyle style = sheet.getStyleOf(r);
			boolean hidden = sheet.isRowHidden(r);
			int attr = sheet.getRowAttrIndex(r);
			int level = rowLevels != null && r < rowLevels.length ? rowLevels[r] : 0;
			if (style != null || hidden || attr >= 0 || attr == -2 || level > 0) {
				float height = style != null && style.getIndent() >= 0 ? style.getIndent() : defaultHeight;
				writeScaledRecord(r, rowEnd[r], height, level | (hidden ? 0x20 : 0) | (style != null ? 0x40 : 0) | (attr >= 0 || attr == -2 ? 0x80 : 0), 1, attr >= 0 ? xfOf(sheet, attr, 0) : DEFAULT_XF);
			}
		}
		// the cells: LABELSST, NUMBER, BOOLERR, FORMULA (+ STRING) or BLANK for a styled empty cell
		cells = sheet.getForwardCells();
		while (cells.hasNext()) {
			CellAttribute cell = cells.next();
			int r = cells.currentRowIndex();
			int c = cells.currentColIndex();
			if (r < 0 || r > 65535 || c < 0 || c > 255) {
				continue;
			}
			writeCell(r, c, xfOf(sheet, cell.getAttrIndex(), c), cell.getCellValue());
		}
		// WINDOW2 (0x23E), SCL (0xA0) and PANE (0x41) from the sheet's window row (210, 1) as BinaryRecordParser.readWindow2,
		// SheetRecordLoader.readZoom and CellAttrWriter.readChartStyle read them back: formulas 6, gridlines 3, headers 5, zeros 9,
		// right to left 201/19, frozen (pane kinds 4, 8, 12), the top-left cell in the pane row (13); the gridline colour (4) as a
		// palette index, else the default header colour; outline symbols; the first sheet selected; page-break preview (8)
		app.doors.DoorsRecord table = sheet.getDataSheet();
		Object windows = table.getValue(210, 1);
		int window = windows instanceof int[] ? ((int[]) windows)[0] : -1;
		int pane = window < 0 ? 0 : (int) numberOf(table.getValue(window, 7));
		boolean frozen = pane == 4 || pane == 8 || pane == 12;
		int paneRow = window < 0 ? -1 : (int) numberOf(table.getValue(window, 13));
		int top = paneRow < 0 ? 0 : (int) numberOf(table.getValue(paneRow, 0));
		int left = paneRow < 0 ? 0 : (int) numberOf(table.getValue(paneRow, 1));
		Object grid = window < 0 ? null : table.getValue(window, 4);
		writeAreaRecord(window < 0 ? 0xB6 : (Boolean.TRUE.equals(table.getValue(window, 6)) ? 0x01 : 0) | (Boolean.FALSE.equals(table.getValue(window, 3)) ? 0 : 0x02)
				| (Boolean.FALSE.equals(table.getValue(window, 5)) ? 0 : 0x04) | (frozen ? 0x08 : 0) | (Boolean.FALSE.equals(table.getValue(window, 9)) ? 0 : 0x10)
				| (grid instanceof Integer ? 0 : 0x20) | (Boolean.TRUE.equals(table.getValue(201, 19)) ? 0x40 : 0) | 0x80, (frozen ? 0x01 : 0) | (selected ? 0x06 : 0)
				| (window >= 0 && Boolean.TRUE.equals(table.getValue(window, 8)) ? 0x08 : 0), top, left, grid instanceof Integer ? context.getColorIndex(((Integer) grid).intValue()) : 64, 0, 0);
		// SCL: the zoom of cell 11 (cell 10 in page-break preview) as a fraction
		Object zoom = window < 0 ? null : table.getValue(window, Boolean.TRUE.equals(table.getValue(window, 8)) ? 10 : 11);
		float scale = zoom instanceof Float ? ((Float) zoom).floatValue() : 1.0F;
		if (scale != 1.0F) {
			writeZoom(Math.round(scale * 100), 100);
		}
		// PANE: a frozen split as the column and row past the top-left cell, a plain split in twips at the zoom;
		// rwTop from the bottom-left pane row (15), colLeft from the top-right one (14); the active pane's 0 and 3 swapped back
		if (pane > 0) {
			float x = numberOf(table.getValue(window, 0));
			float y = numberOf(table.getValue(window, 1));
			int active = (int) numberOf(table.getValue(window, 2));
			writeSmallRecord(frozen ? (x > 0 ? (int) x - left : 0) : Math.round(x * 20 * scale),
					frozen ? (y > 0 ? (int) y - top : 0) : Math.round(y * 20 * scale),
					y > 0 ? (int) numberOf(table.getValue((int) numberOf(table.getValue(window, 15)), 0)) : top,
					x > 0 ? (int) numberOf(table.getValue((int) numberOf(table.getValue(window, 14)), 1)) : left,
					(byte) (active == 0 ? 3 : active == 3 ? 0 : active));
		}
		// MERGECELLS (0xE5) of the ranges inside the BIFF8 grid
		Vector<CellRange> merges = sheet.getMergedRanges();
		Vector<CellRange> ranges = new Vector<CellRange>();
		for (int i = 0; merges != null && i < merges.size(); i++) {
			CellRange range = merges.elementAt(i);
			if (range.getEndRow() <= 65535 && range.getEndColumn() <= 255) {
				ranges.addElement(range);
			}
		}
		if (ranges.size() > 0) {
			writeCellRangeList(ranges.toArray(new CellRange[ranges.size()]));
		}
		writeEndRecord();
	}

	private static float numberOf(Object value) {
		return value instanceof Number ? ((Number) value).floatValue() : 0;
	}

	private void writeCell(int r, int c, int xf, Object value) {
		if (value instanceof ValueWrapper && ((ValueWrapper) value).getFormulaType() == 0
				&& compiler.encodeFormula((ValueWrapper) value, this, r, c, xf)) {
			return;
		}
		if (value instanceof ValueWrapper) {
			// a formula the compiler does not write (shared, array, table) keeps its result
			value = ((ValueWrapper) value).getValue();
		}
		String text = textOf(value);
		if (text != null) {
			Integer index = stringIndex.get(text);
			if (index != null) {
				writeLabelSst(r, c, xf, index.intValue());
				stringRefs++;
			}
		} else if (value instanceof Number) {
			writeLongRecord(r, c, xf, Double.doubleToLongBits(((Number) value).doubleValue()));
		} else if (value instanceof Boolean) {
			writeBooleanRecord(r, c, xf, ((Boolean) value).booleanValue());
		} else if (value instanceof FormulaCommonError) {
			writeErrorRecord(r, c, xf, FormulaCompiler.errorCode(((FormulaCommonError) value).getErrorType()));
		} else if (value == null && xf != DEFAULT_XF) {
			beginRecord(r, c, xf);
		}
	}
}
