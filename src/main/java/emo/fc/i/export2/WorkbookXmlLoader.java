package emo.fc.i.export2;

import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.api.chart.ChartElement;
import emo.book.model.CellAttribute;
import emo.book.model.LibSet;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellCache;
import emo.commonkit.link.FileLink;
import emo.editor.control.EditableObject;
import emo.fc.biff.CellAttrWriter;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import emo.fc.export.UofConstants;
import emo.fc.export2.AbstractDocumentLoader;
import emo.fc.html.StyleParser;
import emo.fc.i.export.SheetShapeWriter;
import emo.ole.convert.PageSettings;
import emo.ole.convert.UnitConverter;
import emo.style.TextStyle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

/**
 * Loads a UOF 2.0 spreadsheet package (format 33) into a new workbook; UOTFile creates it as the
 * converter of a spreadsheet package, beside DocumentSettingsLoader (text, 32) and SlideXmlLoader
 * (presentation, 34). It is the reading direction of SpreadsheetXmlWriter: styles.xml gives the
 * font set and the cell style set (font, alignment, number format, borders and fill of each
 * 单元格式样), hyperlinks.xml the links of linked cells, content.xml gives the sheets (name, hidden
 * flag, default style, tab colours, page setup, page breaks, view flags, default row height and column width,
 * columns, rows, cells with their values, formulas, merges, links and comments, the sheet's
 * shapes and charts). Cells, rows and columns are written with the model calls of the
 * binary reader BiffWorkbookReader (CellAttrWriter, CellCache); shapes and charts go through
 * SheetShapeWriter, whose charts read their data through ChartXmlReader (scale, lookupFontName,
 * currentSheet, rootElement2, exportContext).
 */
public class WorkbookXmlLoader extends AbstractDocumentLoader {
	/** The sheet being read; ChartXmlReader takes the chart's sheet from it. */
	public SheetView currentSheet;
	/** Root of chart.xml, read once on the first chart (see loadRootElement). */
	public Element rootElement2;
	/** The shape loader of the sheet being read (ChartXmlReader takes its chart context from it). */
	public SheetShapeWriter exportContext;
	private Workbook workbook;
	private LibSet styleTable;
	private CellAttrWriter cellWriter;
	private DoorsRecord sheetTable;
	private DoorsRecord pageTable;
	private int pageIndex;
	private int windowRow;
	/** The sheet's default row height and column width in pixels, for rows and columns without one. */
	private int defaultRowHeight;
	private int defaultColumnWidth;
	private int bookViewRow;
	/** The sheet whose view is marked 是否选中 (the writer's active sheet), -1 when none is. */
	private int selectedSheet;
	/** Cell style identifier -> style index of the workbook's style table. */
	private HashMap<String, Integer> styleIndexes;
	/** Cell style identifier -> the style read for it (merged cells take a clone of it). */
	private HashMap<String, TextStyle> cellStyles;
	private Vector<CellRange> mergedRanges;

	public WorkbookXmlLoader(String sourcePath, String extractDir, int formatType) {
		super(sourcePath, extractDir, formatType);
	}

	/**
	 * The chart part whose 图表 elements ChartXmlReader searches for a chart's data reference.
	 */
	public Element loadRootElement() {
		return getChartXml();
	}

	@Override
	public DoorsDocument createContext() {
		return this.workbookHolder;
	}

	/**
	 * Mode 1 opens the file's own document, any other mode a preview document, as
	 * BiffWorkbookReader opens its workbook.
	 */
	@Override
	public void onProgress(int mode) {
		try {
			Element root = getContentXml();
			Vector<Element> sheetElements = new Vector<Element>();
			if (root != null) {
				List list = root.elements();
				int size = list != null ? list.size() : 0;
				for (int i = 0; i < size; i++) {
					Element child = (Element) list.get(i);
					if (child != null && "工作表_E825".equals(child.getName())) {
						sheetElements.addElement(child);
					}
				}
			}
			int sheetCount = Math.max(1, sheetElements.size());
			this.workbookHolder = mode == 1 ? DocumentRegistry.create(this.headerText, sheetCount, true) : DocumentRegistry.open(this.headerText, sheetCount);
			this.workbook = this.workbookHolder.getWorkBook();
			this.workbook.setFCFlag(24);
			this.bookViewRow = SheetModelSteps.initWindowSettings(this.workbook);
			this.selectedSheet = -1;
			this.attrBuilder = this.workbookHolder.getRecordCache();
			this.layoutContext.bindStream(this.attrBuilder);
			this.cellWriter = new CellAttrWriter(this.styleTable = this.workbook.getLibSet());
			this.exportContext = new SheetShapeWriter(this, null, null);
			this.fieldResolver = this.exportContext;
			this.loadHyperlinks();
			this.loadDocProperties();
			loadStyles();

			Vector<SheetView> sheetVector = this.workbook.getSheetVector();
			int count = Math.min(sheetElements.size(), sheetVector.size());
			// Every sheet is named before any formula is read, so references to later sheets
			// resolve (as SheetXmlImporter.finishLayout and XmlWorkbookReader name them).
			for (int i = 0; i < count; i++) {
				String name = sheetElements.elementAt(i).attributeValue("名称_E822");
				if (StyleParser.hasText(name)) {
					sheetVector.elementAt(i).setName(name);
				}
			}
			for (int i = 0; i < count; i++) {
				try {
					readWorksheet(sheetElements.elementAt(i), sheetVector.elementAt(i));
				} catch (Exception e) {
					ShapeUtil.logException(e);
				}
			}
			setActiveSheet(sheetVector);
			this.workbook.setRefresh(true);
			this.workbook.getMainSave().setSaveState(1);
			this.workbook.recoverData();
		} catch (Exception e) {
			ShapeUtil.logException(e);
		} finally {
			// Runs even after a failure, so no per-document table survives into the next load.
			this.reset();
		}
	}

	/**
	 * The sheet whose view is marked 是否选中 is shown, or else the first visible sheet, as the
	 * binary reader replaces a hidden active sheet (as SheetXmlImporter.setActiveSheet).
	 */
	private void setActiveSheet(Vector<SheetView> sheetVector) {
		DoorsRecord bookSheet = this.workbook.getDoorsSheet(0);
		for (int index = 0; index < sheetVector.size(); index++) {
			SheetView sheet = sheetVector.elementAt(index);
			if (!sheet.isHidden() && (this.selectedSheet < 0 || sheet.getSheetIndex() == this.selectedSheet)) {
				bookSheet.setValue(this.bookViewRow, 0, Integer.valueOf(sheet.getSheetIndex()));
				bookSheet.setValue(this.bookViewRow, 6, new int[]{sheet.getSheetIndex() - 1});
				return;
			}
		}
		if (this.selectedSheet >= 0) {
			this.selectedSheet = -1;
			setActiveSheet(sheetVector);
		}
	}

	/**
	 * styles.xml: the font set first (lookupFontName needs its aliases), then the cell style set.
	 */
	private void loadStyles() {
		Element styles = getStylesXml();
		if (styles == null) {
			return;
		}
		Element fonts = styles.element("字体集_990C");
		if (fonts != null) {
			loadFonts(fonts);
		}
		Element cellStyleSet = styles.element("单元格式样集_9915");
		if (cellStyleSet == null) {
			return;
		}
		this.styleIndexes = new HashMap<String, Integer>();
		this.cellStyles = new HashMap<String, TextStyle>();
		List list = cellStyleSet.elements("单元格式样_9916");
		for (int i = 0; i < list.size(); i++) {
			Element element = (Element) list.get(i);
			String id = element.attributeValue("标识符_E7AC");
			// DEFSTYLE is the workbook default, which the writer writes for cells without a style
			// of their own; it stays the default (-1) here.
			if (!StyleParser.hasText(id) || "DEFSTYLE".equals(id)) {
				continue;
			}
			TextStyle style = readCellStyle(element);
			this.cellStyles.put(id, style);
			this.styleIndexes.put(id, Integer.valueOf(this.styleTable.indexOf(style)));
		}
	}

	/**
	 * One 单元格式样, the inverse of SpreadsheetXmlWriter.writeCellStyle: font (字体格式), alignment
	 * (对齐格式), number format (数字格式), borders (边框) and fill (填充).
	 */
	private TextStyle readCellStyle(Element element) {
		TextStyle style = new TextStyle();
		Element font = element.element("字体格式_E7A7");
		if (font != null) {
			readFont(font, style);
		}
		Element alignment = element.element("对齐格式_E7A8");
		if (alignment != null) {
			readAlignment(alignment, style);
		}
		Element numberFormat = element.element("数字格式_E7A9");
		if (numberFormat != null) {
			SheetModelSteps.setNumberFormat(style, numberFormat.attributeValue("分类名称_E740"), numberFormat.attributeValue("格式码_E73F"));
		}
		Element border = element.element("边框_4133");
		if (border != null) {
			readBorders(border, style);
		}
		Element fill = element.element("填充_E7A3");
		if (fill != null) {
			// choice: the fill element is read by the shape loader's fill reader into the
			// paragraph shading table 268435479, the table CellWriter.writeFillElement writes it from
			int index = this.exportContext.insertShape(fill, this.attrBuilder, 268435479, -1);
			if (index > 0) {
				style.hasTabs = true;
				style.tabs = index;
			}
		}
		return style;
	}

	/**
	 * The inverse of SpreadsheetXmlWriter.writeFont.
	 */
	private void readFont(Element parent, TextStyle style) {
		Element font = parent.element("字体_4128");
		if (font != null) {
			String ref = font.attributeValue("西文字体引用_4129");
			if (StyleParser.hasText(ref)) {
				style.hasFontName = true;
				style.fontName = lookupFontName(ref, 0);
			}
			ref = font.attributeValue("中文字体引用_412A");
			if (StyleParser.hasText(ref)) {
				style.hasFontNameEa = true;
				style.fontNameEa = lookupFontName(ref, 1);
			}
			String size = font.attributeValue("字号_412D");
			if (StyleParser.hasText(size)) {
				style.hasFontSize = true;
				style.fontSize = ColorUtil.parseFloat(size, 12.0F);
			}
			String color = font.attributeValue("颜色_412F");
			if (StyleParser.hasText(color)) {
				// "auto" is the writer's text for the automatic (null) colour.
				style.hasColor = true;
				style.color = "auto".equals(color) ? null : ColorUtil.parseColor(color);
			}
		}
		if (isTrueElement(parent.element("是否粗体_4130"))) {
			style.isBold = true;
			style.hasFontStyle = true;
			style.fontStyle |= 1;
		}
		if (isTrueElement(parent.element("是否斜体_4131"))) {
			style.isItalic = true;
			style.hasFontStyle = true;
			style.fontStyle |= 2;
		}
		Element strike = parent.element("删除线_4135");
		if (strike != null) {
			int type = ColorUtil.indexOf(UofConstants.underlineStyles, strike.getTextTrim());
			if (type >= 0) {
				style.hasUnderline = true;
				style.underline = type;
			}
		}
		Element underline = parent.element("下划线_4136");
		if (underline != null) {
			int type = StyleParser.parseUnderline(underline.attributeValue("线型_4137"), underline.attributeValue("虚实_4138"));
			// A single line with 是否字下划线 is the word underline (1), as the text loader reads it.
			if (type == 2 && ColorUtil.isTrue(underline.attributeValue("是否字下划线_4139"))) {
				type = 1;
			}
			style.hasAlign = true;
			style.align = type;
			String color = underline.attributeValue("颜色_412F");
			if (StyleParser.hasText(color) && !"auto".equals(color)) {
				style.hasBgColor = true;
				style.bgColor = ColorUtil.parseColor(color);
			}
		}
		// 浮雕 gives 4 (emboss) or 8 (engrave); 阴影 and 空心 give bits 1 and 2.
		Element relief = parent.element("浮雕_413F");
		SheetModelSteps.setFontEffects(style, relief != null ? relief.getTextTrim() : null, isTrueElement(parent.element("是否阴影_4140")), isTrueElement(parent.element("是否空心_413E")));
		Element caps = parent.element("醒目字体类型_4141");
		if (caps != null) {
			SheetModelSteps.setCapitalization(style, caps.getTextTrim());
		}
		Element script = parent.element("上下标类型_4143");
		if (script != null) {
			SheetModelSteps.setScript(style, script.getTextTrim());
		}
	}

	/**
	 * The inverse of SpreadsheetXmlWriter.writeCellShading.
	 */
	private void readAlignment(Element parent, TextStyle style) {
		Element element = parent.element("水平对齐方式_E700");
		int index = element != null ? ColorUtil.indexOf(UofConstants.cellAlignmentCodes, element.getTextTrim()) : -1;
		if (index >= 0) {
			style.hasType = true;
			style.type = index;
		}
		element = parent.element("垂直对齐方式_E701");
		index = element != null ? ColorUtil.indexOf(UofConstants.verticalCellAlignments, element.getTextTrim()) : -1;
		if (index >= 0) {
			style.hasTextDirection = true;
			style.textDirection = index;
		}
		element = parent.element("缩进_E702");
		if (element != null) {
			style.hasRotation = true;
			style.rotation = ColorUtil.parseInt(element.getTextTrim(), 0);
		}
		element = parent.element("文字排列方向_E703");
		if (element != null) {
			// The writer writes the fourth direction for vertical (stacked) text.
			style.hasSnap = true;
			style.snap = ColorUtil.indexOf(UofConstants.textDirections, element.getTextTrim()) == 3;
		}
		element = parent.element("文字旋转角度_E704");
		if (element != null) {
			style.hasLeading = true;
			style.leading = ColorUtil.parseInt(element.getTextTrim(), 0);
		}
		if (isTrueElement(parent.element("是否自动换行_E705"))) {
			style.hasKeepTogether = true;
			style.keepTogether = true;
		}
		if (isTrueElement(parent.element("是否缩小字体填充_E706"))) {
			style.hasHideFlag = true;
			style.hidden = true;
		}
	}

	private static final List<String> BORDER_NAMES = Arrays.asList("左_C613", "上_C614", "右_C615", "下_C616", "对角线1_C617", "对角线2_C618");

	/**
	 * The inverse of SpreadsheetXmlWriter.writeBorders: left, top, right, bottom and the two
	 * diagonals go to border flags two, one, three, four, five and six.
	 */
	private void readBorders(Element parent, TextStyle style) {
		List list = parent.elements();
		for (int i = 0; i < list.size(); i++) {
			Element side = (Element) list.get(i);
			int lineType = ColorUtil.parseLineType(side.attributeValue("线型_C60D"), side.attributeValue("虚实_C60E"));
			if (lineType < 0) {
				continue;
			}
			float width = ColorUtil.parseFloat(side.attributeValue("宽度_C60F"), 0.75F);
			String colorText = side.attributeValue("颜色_C611");
			com.android.a.a.g color = StyleParser.hasText(colorText) && !"auto".equals(colorText) ? ColorUtil.parseColor(colorText) : null;
			SheetModelSteps.setBorder(style, BORDER_NAMES.indexOf(side.getName()), lineType, width, color);
		}
	}

	private static boolean isTrueElement(Element element) {
		return element != null && ColorUtil.isTrue(element.getTextTrim());
	}

	/**
	 * The style index of a 样式引用, or -1 for DEFSTYLE and unknown references.
	 */
	private int styleIndexOf(String ref) {
		return SheetModelSteps.styleIndexOf(this.styleIndexes, ref);
	}

	/**
	 * One 工作表, the inverse of SpreadsheetXmlWriter.addCalcSheet.
	 */
	private void readWorksheet(Element element, SheetView sheet) {
		this.currentSheet = sheet;
		this.sheetTable = sheet.getRecord();
		this.mergedRanges = null;
		this.windowRow = SheetModelSteps.createWindowRows(this.workbook, this.sheetTable);
		this.cellWriter.setSheet(sheet);
		this.defaultRowHeight = this.workbook.getDefaultRowHeight();
		this.defaultColumnWidth = this.workbook.getDefaultColumnWidth();
		// A print settings row of table 600006 for the sheet, opened as the binary reader's
		// readSheet opens it.
		this.pageTable = this.workbook.getParent().getTable(600006);
		this.pageIndex = SheetModelSteps.openPageRow(this.pageTable, this.sheetTable);
		// the sheet was named before any sheet was read (onProgress); the hidden sheet flag the binary reader sets for a hidden sheet
		if (ColorUtil.isTrue(element.attributeValue("是否隐藏_E73C"))) {
			this.sheetTable.setValue(201, 4, Integer.valueOf(4));
		}
		int defaultStyle = styleIndexOf(element.attributeValue("样式引用_E824"));
		if (defaultStyle >= 0) {
			sheet.setDefaultAttrIndex(defaultStyle);
		}
		Element properties = element.element("工作表属性_E80D");
		if (properties != null) {
			readSheetProperties(properties);
		}
		this.exportContext.setModels(this.sheetTable, sheet);
		Element content = element.element("工作表内容_E80E");
		if (content != null) {
			readSheetContent(content);
			Element breaks = element.element("分页符集_E81E");
			if (breaks != null) {
				readPageBreaks(breaks);
			}
		} else {
			// An object sheet holds its chart as an anchor of the sheet itself
			// (CellWriter.writeSheetTable); the chart size is the stored one (mode 1).
			Element anchor = element.element("锚点_C644");
			if (anchor != null) {
				sheet.setChart(true); // the sheet type 1 (201/3) on the sheet itself, as XLSXToSS marks a chartsheet: setChart(chart) below keeps the chart only on a type 1 sheet
				this.exportContext.applyShapeLayout(anchor, 1);
				EditableObject shape = this.exportContext.shapesByName != null ? this.exportContext.shapesByName.get(anchor.attributeValue("图形引用_C62E")) : null;
				if (shape != null && shape.getContent() instanceof ChartElement) {
					sheet.setChart((ChartElement) shape.getContent());
				}
			}
		}
		SheetModelSteps.storeMergedRanges(this.sheetTable, this.mergedRanges);
	}

	/**
	 * 分页符集, the inverse of SpreadsheetXmlWriter.addFieldEnd, as SheetXmlImporter.readPageBreaks
	 * reads the UOF 1 one: the 行号 of the row breaks go to (201, 33) and the 列号 of the column
	 * breaks to (201, 32), sorted.
	 */
	private void readPageBreaks(Element breaks) {
		List list = breaks.elements("分页符_E81F");
		int[] rows = new int[list.size()];
		int[] columns = new int[list.size()];
		int rowCount = 0;
		int columnCount = 0;
		for (int i = 0; i < list.size(); i++) {
			Element pageBreak = (Element) list.get(i);
			int row = ColorUtil.parseInt(pageBreak.attributeValue("行号_E820"), -1);
			if (row > 0) {
				rows[rowCount++] = row;
			}
			int column = ColorUtil.parseInt(pageBreak.attributeValue("列号_E821"), -1);
			if (column > 0) {
				columns[columnCount++] = column;
			}
		}
		if (rowCount > 0) {
			int[] sorted = Arrays.copyOf(rows, rowCount);
			Arrays.sort(sorted);
			this.sheetTable.setValue(201, 33, sorted);
		}
		if (columnCount > 0) {
			int[] sorted = Arrays.copyOf(columns, columnCount);
			Arrays.sort(sorted);
			this.sheetTable.setValue(201, 32, sorted);
		}
	}

	/**
	 * 工作表属性, the inverse of SpreadsheetXmlWriter.writeSheetAppearance: page setup, the first
	 * view, and the tab colours; the foreground is the tab text colour (201, 28) and the
	 * background the tab colour (201, 27), stored as RGB as the sheet's own setters store them.
	 */
	private void readSheetProperties(Element properties) {
		Element pageSetup = properties.element("页面设置_E7C1");
		if (pageSetup != null) {
			readPageSetup(pageSetup);
		}
		Element view = properties.element("视图_E7D5");
		if (view != null) {
			readView(view);
		}
		Element foreground = properties.element("标签前景色_E7BF");
		if (foreground != null) {
			com.android.a.a.g color = ColorUtil.parseColor(foreground.getTextTrim());
			if (color != null) {
				this.sheetTable.setValue(201, 28, Integer.valueOf(color.getRGB()));
			}
		}
		Element background = properties.element("标签背景色_E7C0");
		if (background != null) {
			com.android.a.a.g color = ColorUtil.parseColor(background.getTextTrim());
			if (color != null) {
				this.sheetTable.setValue(201, 27, Integer.valueOf(color.getRGB()));
			}
		}
	}

	/**
	 * 页面设置, the inverse of SpreadsheetXmlWriter.writePageSetup for the values stored as they
	 * are written: paper length and width, scale, margins and the fit-to pages (页宽倍数 is the
	 * value getRowCount reads, 页高倍数 the one getColumnCount reads).
	 */
	private void readPageSetup(Element pageSetup) {
		Element paper = pageSetup.element("纸张_E7C2");
		if (paper != null) {
			putPageValue(PageSettings.heightKey, paper.attributeValue("长_C604"));
			putPageValue(PageSettings.widthKey, paper.attributeValue("宽_C605"));
		}
		Element scale = pageSetup.element("缩放_E7C4");
		if (scale != null) {
			int percent = ColorUtil.parseInt(scale.getTextTrim(), -1);
			if (percent > 0) {
				this.pageTable.setAttribute(this.pageIndex, PageSettings.paperSourceKey, Integer.valueOf(percent));
			}
		}
		Element margins = pageSetup.element("页边距_E7C5");
		if (margins != null) {
			putPageValue(PageSettings.leftMarginKey, margins.attributeValue("左_C608"));
			putPageValue(PageSettings.topMarginKey, margins.attributeValue("上_C609"));
			putPageValue(PageSettings.rightMarginKey, margins.attributeValue("右_C60A"));
			putPageValue(PageSettings.bottomMarginKey, margins.attributeValue("下_C60B"));
		}
		Element fit = pageSetup.element("调整_E7D1");
		if (fit != null) {
			int tall = ColorUtil.parseInt(fit.attributeValue("页高倍数_E7D2"), -1);
			if (tall >= 0) {
				this.pageTable.setAttribute(this.pageIndex, PageSettings.rowCountKey, Integer.valueOf(tall));
			}
			int wide = ColorUtil.parseInt(fit.attributeValue("页宽倍数_E7D3"), -1);
			if (wide >= 0) {
				this.pageTable.setAttribute(this.pageIndex, PageSettings.columnCountKey, Integer.valueOf(wide));
			}
		}
	}

	/**
	 * The first 视图, the inverse of SpreadsheetXmlWriter.writeViews for the display flags and the
	 * top left cell, on the window row values BiffWorkbookReader.readWindow2 sets (formulas 6,
	 * gridlines 3, grid colour 4, headers 5, zeros 9, page view 8, zoom 11, page break zoom 10,
	 * the pane's top row and left column, and a frozen pane).
	 */
	private void readView(Element view) {
		DoorsRecord table = this.sheetTable;
		if (isTrueElement(view.element("是否选中_E7D6")) && this.selectedSheet < 0) {
			this.selectedSheet = this.currentSheet.getSheetIndex();
		}
		if (isTrueElement(view.element("是否显示公式_E7DE"))) {
			table.setValue(this.windowRow, 6, Boolean.TRUE);
		}
		if (isFalseElement(view.element("是否显示网格_E7DF"))) {
			table.setValue(this.windowRow, 3, Boolean.FALSE);
		}
		if (isFalseElement(view.element("是否显示行号列标_E7E3"))) {
			table.setValue(this.windowRow, 5, Boolean.FALSE);
		}
		if (isFalseElement(view.element("是否显示零值_E7E4"))) {
			table.setValue(this.windowRow, 9, Boolean.FALSE);
		}
		Element element = view.element("当前视图类型_E7DD");
		if (element != null && UofConstants.viewModes[1].equals(element.getTextTrim())) {
			table.setValue(this.windowRow, 8, Boolean.TRUE);
		}
		element = view.element("网格颜色_E7E0");
		if (element != null) {
			com.android.a.a.g color = ColorUtil.parseColor(element.getTextTrim());
			if (color != null) {
				table.setValue(this.windowRow, 4, Integer.valueOf(color.getRGB()));
			}
		}
		element = view.element("缩放_E7C4");
		if (element != null) {
			int zoom = ColorUtil.parseInt(element.getTextTrim(), -1);
			if (zoom >= 10 && zoom <= 400) {
				table.setValue(this.windowRow, 11, Float.valueOf(zoom / 100f));
			}
		}
		element = view.element("分页缩放_E7E1");
		if (element != null) {
			int zoom = ColorUtil.parseInt(element.getTextTrim(), -1);
			if (zoom >= 10 && zoom <= 400) {
				table.setValue(this.windowRow, 10, Float.valueOf(zoom / 100f));
			}
		}
		// The writer writes the top left cell one-based.
		if (table.getValue(this.windowRow, 13) instanceof Integer) {
			int[] topLeft = SheetModelSteps.setTopLeftCell(table, this.windowRow, view.element("最上行_E7DB"), view.element("最左列_E7DC"));
			Element freeze = view.element("冻结_E7D8");
			if (freeze != null) {
				readFrozenPane(freeze, Math.max(topLeft[0], 0), Math.max(topLeft[1], 0));
			}
		}
	}

	/**
	 * 冻结, the inverse of the frozen window SpreadsheetXmlWriter.writeViews writes (its 列号 and
	 * 行号 are the stored split column and row), as SheetXmlImporter.readFrozenPane reads the UOF 1
	 * one: split column (0) and row (1), active pane (2), pane kind (7) and the first cells of the
	 * other panes.
	 */
	private void readFrozenPane(Element freeze, int topRow, int leftColumn) {
		int width = Math.max(ColorUtil.parseInt(freeze.attributeValue("列号_E7DA"), 0), 0);
		int height = Math.max(ColorUtil.parseInt(freeze.attributeValue("行号_E7D9"), 0), 0);
		if (width == 0 && height == 0) {
			return;
		}
		DoorsRecord table = this.sheetTable;
		table.setValue(this.windowRow, 2, Integer.valueOf(0));
		table.setValue(this.windowRow, 0, Float.valueOf(width));
		table.setValue(this.windowRow, 1, Float.valueOf(height));
		if (width > 0 && height > 0) {
			this.cellWriter.setPaneStart(this.windowRow, 14, topRow, width, table);
			this.cellWriter.setPaneStart(this.windowRow, 15, height, leftColumn, table);
			this.cellWriter.setPaneStart(this.windowRow, 16, height, width, table);
			table.setValue(this.windowRow, 7, Integer.valueOf(12));
		} else if (width > 0) {
			this.cellWriter.setPaneStart(this.windowRow, 14, topRow, width, table);
			table.setValue(this.windowRow, 7, Integer.valueOf(8));
		} else {
			this.cellWriter.setPaneStart(this.windowRow, 15, height, leftColumn, table);
			table.setValue(this.windowRow, 7, Integer.valueOf(4));
		}
	}

	private static boolean isFalseElement(Element element) {
		return element != null && "false".equalsIgnoreCase(element.getTextTrim());
	}

	private void putPageValue(int key, String text) {
		SheetModelSteps.putPageValue(this.pageTable, this.pageIndex, key, text);
	}

	/**
	 * 工作表内容, the inverse of SpreadsheetXmlWriter.writeSheetLayout: default sizes, columns,
	 * rows with their cells, then the sheet's shapes.
	 */
	private void readSheetContent(Element content) {
		Vector<Element> shapes = new Vector<Element>();
		List list = content.elements();
		for (int i = 0; i < list.size(); i++) {
			Element child = (Element) list.get(i);
			String name = child.getName();
			if ("缺省行高列宽_E7E9".equals(name)) {
				readDefaultSizes(child);
			} else if ("列_E7EC".equals(name)) {
				readColumn(child);
			} else if ("行_E7F1".equals(name)) {
				readRow(child);
			} else if ("锚点_C644".equals(name)) {
				shapes.addElement(child);
			}
		}
		this.exportContext.processShapes(shapes);
	}

	/**
	 * The default row height (201, 6) and column width (201, 7), as BiffWorkbookReader's
	 * DEFAULTROWHEIGHT and DEFCOLWIDTH store them.
	 */
	private void readDefaultSizes(Element element) {
		int height = SheetModelSteps.toPixels(element.attributeValue("缺省行高_E7EA"), -1);
		if (height > 0) {
			this.defaultRowHeight = height;
			this.cellWriter.setDefaultSize(height);
			this.sheetTable.setValue(201, 6, Double.valueOf(UnitConverter.fromInt(height)));
		}
		int width = SheetModelSteps.toPixels(element.attributeValue("缺省列宽_E7EB"), -1);
		if (width > 0) {
			this.defaultColumnWidth = width;
			this.sheetTable.setValue(201, 7, Double.valueOf(UnitConverter.fromInt(width)));
		}
	}

	/** The 列号, 跨度, hidden, 是否自适应列宽 and 列宽 attributes of a 列. */
	private static final String[] COLUMN_ATTRIBUTES = {"列号_E7ED", "跨度_E7EF", "是否隐藏_E73C", "是否自适应列宽_E7F0", "列宽_E7EE"};

	/**
	 * One 列 (with its 跨度 of following equal columns), as the binary reader's COLINFO: options bit
	 * 0 hidden, bit 1 user-set width (the writer marks the others 是否自适应列宽).
	 */
	private void readColumn(Element element) {
		SheetModelSteps.readColumn(this.cellWriter, element, COLUMN_ATTRIBUTES, this.defaultColumnWidth, styleIndexOf(element.attributeValue("样式引用_E7BD")));
	}

	/**
	 * One 行 and its cells, as the binary reader's ROW record: options bit 0 hidden, bit 1 custom
	 * height.
	 */
	private void readRow(Element element) {
		int row = ColorUtil.parseInt(element.attributeValue("行号_E7F3"), 0) - 1;
		if (row < 0 || row > 1048575) {
			return;
		}
		boolean hidden = ColorUtil.isTrue(element.attributeValue("是否隐藏_E73C"));
		boolean custom = !ColorUtil.isTrue(element.attributeValue("是否自适应行高_E7F5"));
		String heightText = element.attributeValue("行高_E7F4");
		int height = SheetModelSteps.toPixels(heightText, this.defaultRowHeight);
		int options = (hidden || height == 0 ? 1 : 0) | (custom && heightText != null ? 2 : 0);
		if (height == 0) {
			height = -1;
		}
		int style = styleIndexOf(element.attributeValue("样式引用_E7BD"));
		this.cellWriter.setFontStyleColor(row, style, options, height, 0, 0, false);
		List cells = element.elements("单元格_E7F2");
		int column = -1;
		for (int i = 0; i < cells.size(); i++) {
			Element cell = (Element) cells.get(i);
			column = ColorUtil.parseInt(cell.attributeValue("列号_E7BC"), column + 2) - 1;
			if (column >= 0 && column <= 16383) {
				readCell(cell, row, column);
			}
		}
	}

	/**
	 * One 单元格, the inverse of SpreadsheetXmlWriter.writeCell and writeCellValue: its style, merge,
	 * value by 类型, formula, and the objects anchored in it.
	 */
	private void readCell(Element element, int row, int column) {
		String styleRef = element.attributeValue("样式引用_E7BD");
		int style = styleIndexOf(styleRef);
		Element merge = element.element("合并_E7AF");
		if (merge != null) {
			int columns = ColorUtil.parseInt(merge.attributeValue("列数_E7B0"), 0);
			int rows = ColorUtil.parseInt(merge.attributeValue("行数_E7B1"), 0);
			if (columns > 0 || rows > 0) {
				style = markMergedRange(row, column, row + rows, column + columns, styleRef);
			}
		} else if (SheetModelSteps.isInMergedRange(this.mergedRanges, row, column)) {
			// A covered cell keeps the merge flag with its own style.
			style = mergedStyleIndex(styleRef);
		}
		Object value = null;
		ValueWrapper formula = null;
		Element data = element.element("数据_E7B3");
		if (data != null) {
			value = readValue(data);
			Element formulaElement = data.element("公式_E7B5");
			if (formulaElement != null) {
				formula = SheetModelSteps.parseFormula(formulaElement.getText(), this.currentSheet, row, column);
			}
		}
		Object cellValue = SheetModelSteps.cellValue(value, formula);
		int linkIndex = addCellLink(element.attributeValue("超链接引用_E7BE"));
		// A linked cell is an extended cell whose attribute 32715 is the link's index.
		CellAttribute cell = SheetModelSteps.createLinkedCell(cellValue, style, linkIndex);
		if (cell == null && (cellValue != null || style >= 0)) {
			cell = CellCache.getCellWithAttr(cellValue, style);
		}
		if (cell != null) {
			this.currentSheet.setCell(row, column, cell);
		}
		// Objects written as cell objects (writeCellValue) are anchored in the cell itself.
		List anchors = element.elements("锚点_C644");
		for (int i = 0; i < anchors.size(); i++) {
			Element anchor = (Element) anchors.get(i);
			this.exportContext.recordCellPosition(anchor, row, column);
			this.exportContext.applyShapeLayout(anchor, 2);
		}
		// A comment is the cell's type 10 object (writeCell writes it as an anchor in 批注); its
		// recorded cell range makes the shape loader tie it to this cell.
		Element comment = element.element("批注_E7B7");
		Element anchor = comment != null ? comment.element("锚点_C644") : null;
		if (anchor != null) {
			this.exportContext.recordCellRange(anchor, row, column, row); // choice: a one-cell range, its to-column and to-row being the cell's own (the parameter names of recordCellRange)
			this.exportContext.applyShapeLayout(anchor, 0);
		}
	}

	/**
	 * Stores a copy of the hyperlink the cell refers to (read from hyperlinks.xml by the base
	 * loader, by identifier) in the sheet's link row 30, as the HTML workbook importer stores a
	 * cell link; returns its index, or -1 when the cell has no link.
	 */
	private int addCellLink(String ref) {
		if (!StyleParser.hasText(ref) || this.attributes == null) {
			return -1;
		}
		FileLink source = this.attributes.get(ref);
		if (source == null) {
			return -1;
		}
		FileLink link = copyLink(source);
		link.setDocument(this.sheetTable);
		return SheetModelSteps.addLink(this.sheetTable, link);
	}

	/**
	 * The merged range of an anchor cell, as the HTML workbook importer marks it: the range is
	 * kept for the sheet's merged range array (201, 17) and every cell of it takes the cell's
	 * style with the merge flag (indent), the flag the writer reads back. Returns the style index
	 * of the anchor cell.
	 */
	private int markMergedRange(int firstRow, int firstColumn, int lastRow, int lastColumn, String styleRef) {
		int index = mergedStyleIndex(styleRef);
		this.mergedRanges = SheetModelSteps.markMergedRange(this.mergedRanges, this.cellWriter, firstRow, firstColumn, lastRow, lastColumn, index);
		return index;
	}

	/**
	 * The style index of a cell style with the merge flag (indent) set.
	 */
	private int mergedStyleIndex(String styleRef) {
		return SheetModelSteps.mergedStyleIndex(this.cellStyles, styleRef, this.styleTable);
	}

	/**
	 * The value of a 数据 element by its 类型 (UofConstants.cellValueTypes): text, number, date,
	 * error or boolean. The text is the 文本串 of its 句 elements.
	 */
	private Object readValue(Element data) {
		StringBuffer buffer = null;
		List sentences = data.elements("句_419D");
		for (int i = 0; i < sentences.size(); i++) {
			List runs = ((Element) sentences.get(i)).elements("文本串_415B");
			for (int k = 0; k < runs.size(); k++) {
				if (buffer == null) {
					buffer = new StringBuffer();
				}
				buffer.append(((Element) runs.get(k)).getText());
			}
		}
		if (buffer == null) {
			return null;
		}
		String text = buffer.toString();
		int type = ColorUtil.indexOf(UofConstants.cellValueTypes, data.attributeValue("类型_E7B6"));
		return SheetModelSteps.valueOfType(type, text);
	}

	@Override
	public void reset() {
		// The base reset releases the shape loader as the field resolver.
		super.reset();
		this.exportContext = null;
		this.currentSheet = null;
		this.sheetTable = null;
		this.pageTable = null;
		this.cellWriter = null;
		this.styleTable = null;
		if (this.rootElement2 != null) {
			this.rootElement2.clearContent();
			this.rootElement2 = null;
		}
		if (this.styleIndexes != null) {
			this.styleIndexes.clear();
			this.styleIndexes = null;
		}
		if (this.cellStyles != null) {
			this.cellStyles.clear();
			this.cellStyles = null;
		}
		if (this.mergedRanges != null) {
			this.mergedRanges.clear();
			this.mergedRanges = null;
		}
	}
}
