/*
 * Builds the spreadsheet part of an XML document: named ranges, cell styles, shared processing
 * rules, one sheet element per sheet, and an extension block of per-sheet settings. finish drives
 * the whole run. It writes the styles first, because writeCell, writeColumn and writeRows look
 * cell style indexes up in attrTable and styleNames2. While it walks the sheets it swaps
 * document2, context and styleManager over to each sheet's record, and writePageSetup swaps them
 * again for a moment. Row elements are streamed to a temporary file through writer, and the sheet
 * element keeps only a "#RefFile@noEncode" marker that points at it. Data gathered per sheet is
 * held in fields until writeExtensionSettings writes it out and clears it.
 */
package emo.fc.export;

import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ImageFileHelper;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DefaultAttrs;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.doors.ImagePictureObject;
import app.doors.IntHashtable2;
import emo.doors.object.FormulaCommonError;
import emo.doors.codec.DoorsTypeRegistry;
import emo.doors.settings.AppSettings;
import emo.book.model.ConditionHolder;
import emo.book.model.CellAttribute;
import emo.book.model.CellStyle;
import emo.book.model.DocumentStore;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.editor.control.EditableObject;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
import emo.doc.attr.common.ExportConstants;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import emo.ole.convert.PageSettings;
import emo.ole.convert.UnitConverter;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWordCache;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.TextLeafElement;
import emo.ss.model.MergeRange;
import emo.ss.model.ModelRun;
import emo.ss.style.StyleRecord;
import emo.ss.style.StylesManager;
import emo.ss1.sparse.CellIterator;
import emo.style.DatabaseRange;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;
import orge.dom4j.io.EXMLWriter;
import orge.dom4j.io.OutputFormat;

/*
 * Writes the spreadsheet part of a document: cell styles, sheets and workbook settings.
 */
public class SheetXmlWriter extends AbstractUofWriter {

	/**
	 * Record of sheet 0 of the workbook; writeCellStyles reads its named style records from row
	 * 18, and writeViews reads its window records from row 11.
	 */
	private DoorsRecord doorsSheet;
	private Workbook workbook;

	/**
	 * Sheet being written; set by the loop in finish, and nearly every writer method reads it.
	 */
	private SheetView currentSheet;

	/**
	 * Streams finished row elements to the temporary file opened in writeRows; the constructor
	 * sets its output format to no newlines, UTF-8 and untrimmed text.
	 */
	protected EXMLWriter writer;

	/**
	 * Maps each TextStyle that writeCellStyles wrote to its style id ("DEFSTYLE" plus the index
	 * for named styles, "CELLSTYLE_" plus the index otherwise); cell, row and column style
	 * references are resolved as styleNames2.get(attrTable.get(index)).
	 */
	private Hashtable<TextStyle, String> styleNames2;

	/**
	 * Style table: writeCellStyles reads cell styles with rowAt, and writeFilterRule reads
	 * conditional format styles with cellAt.
	 */
	private TableCursor libSet;

	/**
	 * Shared attribute library; its count under key 268435484 bounds the style loop in
	 * writeCellStyles, and key 268435479 is used for fill lookups.
	 */
	private AttributeTable sharedAttrLib;

	private OutputFormat outputFormat;

	/**
	 * Element that collects array and table formulas for the whole workbook; finish creates it
	 * before the sheets are written and detaches it when it stays empty.
	 */
	private Element arrayFormulaRoot;

	/**
	 * Four ints per entry, loaded by loadArrayRanges and matched by writeTableFormula: first row,
	 * first column, last row, last column.
	 */
	private int[][] arrayFormulaRanges;

	/**
	 * Ranges from row 213 of the current sheet, loaded by loadTableRanges and matched by
	 * writeArrayFormula against a cell's start row and column.
	 */
	private CellRange[] tableRanges;

	/**
	 * Ids of the styles whose wrap flag is set; writeExtensionSettings writes each one as an ss001
	 * entry and then drops the list.
	 */
	private Vector<String> distributedCells;

	/**
	 * One int[6] per sheet that has views: the sheet id, then five display flags that start at 1
	 * and that writeViews sets to 0; writeExtensionSettings reads only slot 0.
	 */
	private Vector<int[]> viewFlags;

	/**
	 * Sheet id mapped to the row and column selected flags, filled in finish and cleared in
	 * writeExtensionSettings.
	 */
	private Hashtable<Integer, boolean[]> selectionFlags;

	/**
	 * Sheet id mapped to the scenario row ids taken from cell 210/11, written as ss008 by
	 * writeExtensionSettings.
	 */
	private Hashtable<Integer, int[]> scenarioIds;

	/**
	 * Sheet id mapped to the merge calculation data reference ids taken from cell 210/13, stored
	 * only when cell 221/1 is above zero.
	 */
	private Hashtable<Integer, int[]> mergeCalcs;

	/**
	 * Sheet id mapped to a flat array of pairs (condition index, condition id) for colour
	 * conditions, set aside by writeConditions.
	 */
	private Hashtable<Integer, int[]> colorFilters;

	/**
	 * attrTable maps a style index to its TextStyle; cfStyleTable maps a conditional style index
	 * to its "CFSTYLE_" key, so that each such style is written once for the whole workbook.
	 */
	private IntHashtable2 attrTable, cfStyleTable;

	/**
	 * Comment objects of the current sheet keyed "r<row>c<column>" with 0-based indexes;
	 * wrapSentence fills the map before the rows, and writeCell reads it with the same key form.
	 */
	private Hashtable<String, EditableObject> commentCells;

	/**
	 * Creates and configures writer, binds sheet 0's record and calls saveData on the workbook,
	 * all before finish reads any record.
	 */
	public SheetXmlWriter(Workbook workbook) {
		super(0, workbook.getParent());

		// An exception while setting up the writer format is swallowed, so construction always
		// goes on to bind the workbook.
		try {
			writer = new EXMLWriter();
			OutputFormat format = writer.getOutputFormat();
			format.setNewlines(false);
			format.setEncoding("UTF-8");
			format.setTrimText(false);
		} catch (Exception e) {

		}

		this.workbook = workbook;
		// Sheet 0's record holds the workbook-wide style and window rows, so it is bound once here
		// and not per sheet.
		doorsSheet = workbook.getDoorsSheet(0);
		workbook.saveData();
	}

	/**
	 * Maps a condition operator code to a filter type name: 5 gives index 0, 6 gives 1, 2 gives 2,
	 * 3 gives 3, and 8, 9 and 10 give 4; any other code returns null. writeConditionValue calls it
	 * only with codes that are mapped.
	 */
	private String getRangeTypeName(int n) {
		String tName = null;
		switch (n) {
		case 2:
			tName = UofConstants.topFilterTypes[2];
			break;
		case 3:
			tName = UofConstants.topFilterTypes[3];
			break;
		case 5:
			tName = UofConstants.topFilterTypes[0];
			break;
		case 6:
			tName = UofConstants.topFilterTypes[1];
			break;
		case 8:
		case 9:
		case 10:
			tName = UofConstants.topFilterTypes[4];
			break;
		}
		return tName;
	}

	/**
	 * Joins the quoted sheet name, "!" and an absolute address; the arguments are first column,
	 * first row, column count and row count, in that order.
	 */
	private String rangeRef(String sheetName, int c, int r, int cc, int rc) {
		return "'" + sheetName + "'!" + CellTextUtil.formatAbsoluteAddress(c, r, cc, rc);
	}

	/**
	 * Joins the absolute addresses of the non-null ranges with commas; the leading comma is cut
	 * off, and an array with no non-null entry gives "".
	 */
	private String rangeList(CellRange[] ranges) {
		int ln = ranges.length;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ln; i++) {
			if (ranges[i] != null) {
				sb.append(",");
				sb.append(CellTextUtil.formatAbsoluteAddress(ranges[i].getStartColumn(), ranges[i].getStartRow(), ranges[i].getColumnCount(), ranges[i].getRowCount()));
			}
		}
		return sb.length() > 1 ? sb.substring(1) : "";
	}

	/**
	 * Builds one cell style under styleSetElement. Setting base to false writes only colour, border and
	 * fill details, with no number format, alignment or font names and sizes. This is the form
	 * used for conditional format styles.
	 */
	private void writeCellStyle(TextStyle ts, String id, String name, String type, boolean base) {
		// The style element goes under the inherited styleSetElement, so conditional format styles
		// land in the same set as the base cell styles.
		Element el = XmlElementUtil.addChildElementWithAttr(styleSetElement, "单元格式样", "u0046", "标识符 名称 类型 基式样引用");
		XmlElementUtil.addAttribute(el, "s", "标识符", id);
		XmlElementUtil.addAttribute(el, "s", "名称", name);
		XmlElementUtil.addAttribute(el, "s", "类型", type);

		// All five child elements are created up front and detached later when empty, so their
		// order in the output is always font, alignment, number format, border, fill.
		Element font = XmlElementUtil.addChildElementWithAttr(el, "字体格式", "s0113", "式样引用");
		Element align = XmlElementUtil.addChildElement(el, "对齐格式", "s0114");
		Element value = XmlElementUtil.addChildElementWithAttr(el, "数字格式", "s0021", "分类名称 格式码");
		if (base) {
			// The category name is looked up by frameType, and when frameText is null the format
			// code falls back to the first category entry.
			XmlElementUtil.addAttribute(value, "s0021", "分类名称", UofConstants.numberCategories[ts.frameType]);
			XmlElementUtil.addAttribute(value, "s0021", "格式码", ts.frameText == null ? UofConstants.numberCategories[0] : ts.frameText);
		}
		Element border = XmlElementUtil.addChildElement(el, "边框", "s0022");
		Element fill = XmlElementUtil.addChildElement(el, "填充", "s0058");

		// The fill comes from the style's tabs value, resolved through the shared attribute
		// library.
		shapeExporter.writeColorFill(sharedAttrLib, 268435479, ts.tabs, fill); // choice: the sheet writer's shape writer is AbstractUofWriter.shapeExporter; its members under their written names
		// writeFont adds its elements to the font container, so the container counts as empty, and
		// is detached, only when writeFont added nothing.
		writeFont(font, ts, base);
		if (base)
			writeAlignment(align, ts);
		writeBorders(border, ts);

		// A wrapped style's id is also recorded so that writeExtensionSettings can mark it as
		// distributed alignment.
		if (ts.wrap) {
			if (distributedCells == null)
				distributedCells = new Vector<>();
			distributedCells.addElement(id);
		}

		if (font.elements().size() == 0)
			font.detach();

		if (align.elements().size() == 0)
			align.detach();

		// The number format element survives only when it holds exactly four attributes, counted
		// after the base branch may have added its two.
		if (value.attributeCount() != 4)
			value.detach();

		if (border.elements().size() == 0)
			border.detach();

		if (fill.elements().size() == 0)
			fill.detach();
	}

	/**
	 * Writes the data child of a cell element; the value's class picks a type id, and the switch
	 * sets the display text (vp) and the data type (dt). A null value returns before any data
	 * element is added, so an empty cell gets no data child.
	 */
	private void writeCellData(CellAttribute c, Element cell, int row, int column) {

		Object value = c.getCellValue();
		if (value == null) {
			return;
		}

		String dt = null, vp = null;
		Element data = XmlElementUtil.addChildElementWithAttr(cell, "数据", "s0051", "数据类型");
		// The value's class is mapped to a type id here, and the id picks the branch below.
		int type = DoorsTypeRegistry.typeIdOf(value.getClass());

		switch (type) {
		// These four type ids are numeric values: written with toString and given data type slot
		// 1, the slot the formula branch uses for Double and Long results.
		case -1879048210:
		case -1879048209:
		case -1879048208:
		case -1879048207:
			vp = value.toString();
			dt = UofConstants.cellValueTypes[1];
			break;

		// Data type slot 4 is also the slot the formula branch gives Boolean results.
		case -1879048203:
			vp = value.toString();
			dt = UofConstants.cellValueTypes[4];
			break;

		// Error values are written as their common error string, with data type slot 3.
		case 2752512:
			vp = ((FormulaCommonError) value).getCommonErrorString();
			dt = UofConstants.cellValueTypes[3];
			break;

		// Data type slot 0 is also the slot used for String formula results.
		case -1879048201:
			dt = UofConstants.cellValueTypes[0];
			vp = value.toString();
			break;

		// A formula: vp holds its display text, and value is replaced by the cached result, whose
		// class picks the data type; a result of any other class leaves dt null, so no type
		// attribute is written.
		case 2883584:
			ValueWrapper vw = (ValueWrapper) value;
			vp = vw.toString();
			value = vw.getValue();
			if (value instanceof Double || value instanceof Long) {
				dt = UofConstants.cellValueTypes[1];
			} else if (value instanceof String) {
				dt = UofConstants.cellValueTypes[0];
			} else if (value instanceof Boolean) {
				dt = UofConstants.cellValueTypes[4];
			} else if (value instanceof FormulaCommonError) {
				dt = UofConstants.cellValueTypes[3];
			}

			// Formula type 2 goes to writeArrayFormula and type 3 to writeTableFormula. Both write
			// into arrayFormulaRoot, so for these cells only the display text in vp reaches the
			// cell, at the end of the method.
			int ftype = vw.getFormulaType();
			if (ftype == 2)
				writeArrayFormula(row, column, vw);
			else if (ftype == 3)
				writeTableFormula(row, column, vw);
			else {
				// For an ordinary formula the display text is written now, before the formula, and
				// vp is cleared so the tail of the method does not write it a second time.
				if (vp != null) {
					Element sen = XmlElementUtil.addChildElement(data, "句", "t0085");
					Element ele = XmlElementUtil.addChildElementWithAttr(sen, "文本串", "t0109", "标识符");
					XmlElementUtil.setOrRemoveText(sen, ele, vp);
					vp = null;
				}
				XmlElementUtil.setOrRemoveText(data, XmlElementUtil.addChildElement(data, "公式", "s0052"), currentSheet.textAt(vw, row, column));
			}
			break;

		// Rich text is typed as text (slot 0), and its paragraphs are written as sentences by
		// writeRichText.
		case 995328:
			dt = UofConstants.cellValueTypes[0];
			writeRichText(data, (ComposeElement) value);
			break;

		case 1:
		case 65536:
		case 1703936:
		case 1716224:
		case 1716480:
		case 3080192:

			// Object-type values are turned into an editable object bound to this cell; a null
			// result writes nothing into the cell.
			EditableObject eo = ShapeUtil.createShapeObject(document2, currentSheet, attrTable, c, row, column, value, type, true);

			if (eo != null) {
				// Object type 3 is written through ChartWriter in mode 2; every other object goes
				// to the shape exporter.
				if (eo.getObjectType() == 3) {
					new ChartWriter(document2, this).writeChart(cell, eo, 2);
				} else
					shapeExporter.exportItem(eo, 0, cell);

				int i = eo.getTypeCode(); // choice: the slot of the shape model in table 26, as ShapeObject.clear releases record 26 at getModelIndex (the same typeCode) and 48 at getContentId
				// A negative id or Integer.MAX_VALUE means there is no slot to clear, here and for
				// the content id below.
				if (i >= 0 && i != Integer.MAX_VALUE)
					document2.setCell(26, i, null);

				i = eo.getContentId(); // choice: the content slot in table 48, as ShapeObject.clear releases it
				if (i >= 0 && i != Integer.MAX_VALUE)
					document2.setCell(48, i, null);
			}
			break;

		default:
			break;
		}

		// Display text still pending from the simple branches or from array and table formulas
		// becomes one sentence holding one text run.
		if (vp != null) {
			Element sen = XmlElementUtil.addChildElement(data, "句", "t0085");
			Element ele = XmlElementUtil.addChildElementWithAttr(sen, "文本串", "t0109", "标识符");
			XmlElementUtil.setOrRemoveText(sen, ele, vp);
		}

		if (dt != null)
			XmlElementUtil.addAttribute(data, "s0051", "数据类型", dt);
	}

	/**
	 * Fills the sheet content element: it writes the size attributes, gathers the comment map,
	 * streams the rows, then writes drawing objects, the outline and the group settings, in that
	 * order.
	 */
	private void wrapSentence(Element parent) throws IOException {
		int i = currentSheet.getMaxRow();
		// A negative maximum row is written as 0, so an empty sheet gives 0.
		XmlElementUtil.addAttribute(parent, "s0018", "最大行", Integer.toString(i < 0 ? 0 : i));
		i = currentSheet.getMaxColumn();
		// The clamped maximum column is kept in i and is passed to writeRows as the last column
		// index to visit.
		i = i < 0 ? 0 : i;
		XmlElementUtil.addAttribute(parent, "s0018", "最大列", Integer.toString(i));
		// The default height and width are converted through UnitConverter for the attributes, but
		// writeRows receives the raw values and converts them itself.
		int defRowHeight = currentSheet.getDefaultRowHeight();
		XmlElementUtil.addAttribute(parent, "s0018", "缺省行高", Double.toString(UnitConverter.fromInt(defRowHeight)));
		int defColWidth = currentSheet.getDefaultColumnWidth();
		XmlElementUtil.addAttribute(parent, "s0018", "缺省列宽", Double.toString(UnitConverter.fromInt(defColWidth)));

		// The shape exporter is pointed at this sheet before the rows, because cells export their
		// objects and comments through it.
		shapeExporter.setContext(currentSheet);

		if (commentCells == null)
			commentCells = new Hashtable<>();

		// Comment object ids come from cell 201/43; each id is looked up in table 49, and only
		// objects of type 10 are kept, keyed by their first row and column.
		int[] comments = (int[]) currentSheet.self().readCell(201, 43);
		if (comments != null) {
			int ci = comments.length;
			for (int j = 0; j < ci; j++) {
				EditableObject eo = (EditableObject) document2.getCell(49, comments[j]);
				if (eo != null && eo.getObjectType() == 10)
					commentCells.put("r" + eo.getFirstRow() + "c" + eo.getFirstColumn(), eo);
			}
		}

		writeRows(parent, i, defRowHeight, defColWidth);

		// The map is emptied after the rows, so the next sheet starts with no comments left over.
		if (commentCells != null)
			commentCells.clear();
		shapeExporter.exportDocumentObjects(0, parent);
		writeOutline(parent);

		// The column flag feeds the "right of data" attribute and the row flag feeds the "below
		// data" attribute.
		Element sg = XmlElementUtil.addChildElementWithAttr(parent, "组及分级显示", "s0137", "标记是否数据下方 标记是否数据右侧");
		XmlElementUtil.addAttribute(sg, "s0137", "标记是否数据右侧", Boolean.toString(workbook.getColumnSelectedFlag(document2)));
		XmlElementUtil.addAttribute(sg, "s0137", "标记是否数据下方", Boolean.toString(workbook.getRowSelectedFlag(document2)));
	}

	/**
	 * Writes one border line: the line type through writeUnderline, the width when v2 is 0 or more
	 * (a negative width means unset), and the colour when there is one.
	 */
	private void writeSizeColor(Element border, int v1, float v2, com.android.a.a.g v3) {

		writeUnderline(border, v1);

		if (v2 >= 0)
			XmlElementUtil.addAttribute(border, "u", "宽度", Float.toString(v2));

		if (v3 != null)
			XmlElementUtil.addAttribute(border, "u", "颜色", ColorUtil.toColorString(v3));
	}

	/**
	 * Writes the conditions of one filter record: slot 1 holds the operator codes and slot 2 the
	 * condition ids. Entries are visited from last to first, and col is decremented on every pass,
	 * skipped ones included, so entry i always gets the column col - (n - 1 - i). Example: with
	 * col 5 and three entries, entries 2, 1 and 0 get columns 5, 4 and 3.
	 */
	private void writeConditions(Element parent, int id, int col) {
		Object[] row = document2.getRow(id);
		if (row == null)
			return;
		int[] logicOps = (int[]) row[1];
		int[] ids = (int[]) row[2];
		if (ids == null)
			return;
		IntArrayList ial = null;
		for (int i = ids.length - 1; i >= 0; i--, col--) {
			int op = logicOps[i];
			// Operator 0 marks an unused entry; col still steps down for it.
			if (op == 0)
				continue;
			Object[] listRow = document2.getRow(ids[i]);

			// colour conditions are written later with the sheet settings
			if (op == 12) {
				if (ial == null)
					ial = new IntArrayList();
				// The pair stored is the entry index and the condition id, not the column;
				// writeExtensionSettings later writes that index as the column number.
				ial.add(i);
				ial.add(ids[i]);
				continue;
			}

			Element condition = XmlElementUtil.addChildElementWithAttr(parent, "条件", "s0103", "列号");
			XmlElementUtil.addAttribute(condition, "s0103", "列号", Integer.toString(col));
			writeConditionValue(condition, listRow, op);
		}

		if (ial != null) {
			if (ial.size() > 0) {
				if (colorFilters == null)
					colorFilters = new Hashtable<>();
				// Stored under the sheet id, so a later call for the same sheet puts a new array
				// in place of the old one.
				colorFilters.put(currentSheet.getSheetId(), ial.toArray());
			}
			ial.clear();
		}
	}

	/**
	 * Streams the column and row elements of the current sheet to a temporary file and leaves only
	 * a path marker in parent. Each row is written and then detached as soon as the next row
	 * starts, so the tree holds one row at a time.
	 */
	private void writeRows(Element parent, int columns, int defRowHeight, int defColWidth) throws IOException {

		// rows are streamed to a temporary file that the element then references
		String filePath = FileUtil2.createTempPathInFcDir(".tmp");
		FileOutputStream fos = new FileOutputStream(filePath);
		if (outputFormat == null) {
			outputFormat = new OutputFormat("  ", true);
			outputFormat.setEncoding(ExportConstants.encoding);
		}

		writer.setOutputStream(fos);
		Element row = null;
		// -2 is the starting value for lastRow and lastColumn because it differs from -1, the row
		// index of column records, and from every real index.
		int lastRow = -2, lastColumn = -2, defaultAttr = currentSheet.getDefaultAttrIndex();
		// When the sheet has a default style index, it is applied to every column from 0 to
		// columns before the column pass reads them.
		if (defaultAttr >= 0) {
			for (int c = 0; c <= columns; c++)
				currentSheet.setLineAttr(c, defaultAttr, 2);
		}
		// First pass: the column records (row index -1). The loop stops at the first cell that is
		// not a column record or whose column lies outside 0..columns, so column records must come
		// first in the iteration.
		CellIterator<CellAttribute> i1 = currentSheet.getForwardCells();
		while (i1.hasNext()) {
			CellAttribute cell = i1.next();
			if (cell == null)
				continue;
			int r = i1.currentRowIndex();
			int c = i1.currentColIndex();
			if (r != -1 || c < 0 || c > columns)
				break;
			writeColumn(parent, cell, c, columns, defColWidth);
		}
		// Second pass over all cells: a new row element opens whenever the row index changes to a
		// value of 0 or more.
		i1 = currentSheet.getForwardCells();
		boolean opened = false;
		while (i1.hasNext()) {
			CellAttribute cell = i1.next();
			if (cell == null)
				continue;
			int r = i1.currentRowIndex();
			int c = i1.currentColIndex();
			if (r >= 0 && lastRow != r) {
				// The finished previous row is streamed out and detached before the next one is
				// added.
				if (opened) {
					writer.write(row);
					row.detach();
				}
				opened = true;
				row = XmlElementUtil.addChildElementWithAttr(parent, "行", "s0049", "行号 隐藏 行高 式样引用 跨度 是否自适应行高");
				XmlElementUtil.addAttribute(row, "s0049", "行号", Integer.toString(r + 1));
				boolean adaptiveRowHeight = false;
				// Column -1 is the row's own record, which carries the row's hidden flag, height,
				// height mode and style.
				if (c == -1) {
					CellStyle rs = currentSheet.getStyleOf(r); // choice: the row record CellStyle (row cell at column 0), as SheetView.getStyleOf
					if (rs != null) {
						if (rs.isWrapped()) // choice: twin HtmlExporter4:334 writes a row hidden from isWrapped (bit 0x01, the bit that zeroes getAlignment)
							XmlElementUtil.addAttribute(row, "s0049", "隐藏", "true");
						double rh = rs.getAlignmentFlag(true); // choice: twin HtmlExporter4:321 reads the row height with getAlignment; true keeps the stored height of a hidden row
						// A negative stored height means no height is set, so the sheet default is
						// used.
						if (rh < 0)
							rh = defRowHeight;
						XmlElementUtil.addAttribute(row, "s0049", "行高", Double.toString(UnitConverter.fromInt(rh)));
						adaptiveRowHeight = rs.isLocked(); // choice: twin HtmlExporter4:329 writes a user-set row height from isLocked (bit 0x02)
					}

					int styleNumber = cell.getAttrIndex();
					Object style = attrTable.get(styleNumber);
					if (styleNumber >= 0 && style != null) {
						XmlElementUtil.addAttribute(row, "s0049", "式样引用", styleNames2.get(style));
						if (style instanceof TextStyle) {
							TextStyle ts = (TextStyle) style;
							// When column 0 of this row has no cell but the row style carries both
							// indent flags and a merge starts at (r, 0), the style is cloned onto
							// that cell, and the row record is written as the cell at column 0 so
							// the merge span is written.
							if (currentSheet.getCell(r, 0) == null && ts.hasIndent && ts.indent) {
								int[] arr = findMergeSpan(currentSheet.getMergedRanges(), r, 0);
								if (arr != null) {
									ts = (TextStyle) ts.clone();
									currentSheet.setStyleAt(r, 0, ts, false); // choice: the TextStyle form of setCellAttr on SheetView (setStyleAt(row, col, TextStyle, boolean) sets the cell style)
									writeCell(row, cell, r, 0);
								}
							}
						}
					}
					// The adaptive height attribute is written as true only when the row has no
					// user-set height.
					if (!adaptiveRowHeight)
						XmlElementUtil.addAttribute(row, "s0049", "是否自适应行高", "true");
				}
				lastRow = r;
				// Resetting lastColumn lets the first cell of the new row pass the repeat check
				// below.
				lastColumn = -2;
			}
			// Writes the cells with a column index of 0 or more that belong to the open row,
			// skipping a repeat of the column just written.
			if (row != null && lastRow == r && c >= 0 && lastColumn != c) {
				writeCell(row, cell, r, c);
				lastColumn = c;
			}
		}
		// The last open row is streamed out here, because no later row change triggers it.
		if (opened) {
			writer.write(row);
			row.detach();
		}
		// The sheet content element gets this marker in place of inline rows; whatever reads the
		// document replaces it with the file's content.
		parent.addText("#RefFile@noEncode" + filePath);
		writer.flush();
		writer.close();
	}

	/**
	 * Writes the alignment children. Horizontal and vertical alignment are looked up by ts.type
	 * and ts.textDirection, and the text direction uses table index 3 when snap is set and 0
	 * otherwise.
	 */
	private void writeAlignment(Element dos, TextStyle ts) {

		Element align = XmlElementUtil.addChildElement(dos, "水平对齐方式", "s0115");
		XmlElementUtil.setOrRemoveText(dos, align, UofConstants.cellAlignmentNames[ts.type]);
		align = XmlElementUtil.addChildElement(dos, "垂直对齐方式", "s0116");
		XmlElementUtil.setOrRemoveText(dos, align, UofConstants.verticalCellAlignments[ts.textDirection]);

		if (ts.hasRotation) {
			align = XmlElementUtil.addChildElement(dos, "缩进", "s0117");
			// An indent above 15 is written as 0; for example a stored 20 gives "0".
			XmlElementUtil.setOrRemoveText(dos, align, Integer.toString(ts.rotation > 15 ? 0 : ts.rotation));
		}

		align = XmlElementUtil.addChildElement(dos, "文字排列方向", "s0118");
		XmlElementUtil.setOrRemoveText(dos, align, UofConstants.textDirections[ts.snap ? 3 : 0]);

		if (ts.hasLeading) {
			// Angles from 91 to 180 lose 90 and angles from -180 to -91 gain 90, and only results
			// in -90..90 are written. Example: 135 becomes 45, -120 becomes -30, and 200 is
			// dropped.
			int angle = ts.leading;
			if (angle > 90 && angle <= 180)
				angle = angle - 90;
			else if (angle < -90 && angle >= -180)
				angle = angle + 90;

			if (angle >= -90 && angle <= 90) {
				align = XmlElementUtil.addChildElement(dos, "文字旋转角度", "s0119");
				XmlElementUtil.setOrRemoveText(dos, align, Integer.toString(angle));
			}
		}

		// keepTogether gives the wrap text element and hidden gives the shrink to fit element;
		// each is written only when true.
		if (ts.keepTogether) {
			align = XmlElementUtil.addChildElementWithAttr(dos, "自动换行", "s0120", "值");
			XmlElementUtil.addAttribute(align, "s0120", "值", "true");
		}

		if (ts.hidden) {
			align = XmlElementUtil.addChildElementWithAttr(dos, "缩小字体填充", "s0121", "值");
			XmlElementUtil.addAttribute(align, "s0121", "值", "true");
		}
	}

	/**
	 * Writes the font element and its sibling effect elements into parent. Base styles also get
	 * Latin and East Asian font references, with default names when none is set, and the same size
	 * in both size attributes.
	 */
	private void writeFont(Element parent, TextStyle ts, boolean base) {

		Element font = XmlElementUtil.addChildElementWithAttr(parent, "字体", "t0088", "西文字体引用 中文字体引用 特殊字体引用 西文绘制 字号 相对字号 颜色");
		if (base) {
			XmlElementUtil.addAttribute(font, "t0088", "西文字体引用", registerFont(ts.fontName != null ? ts.fontName : DefaultAttrs.latinFontName));
			XmlElementUtil.addAttribute(font, "t0088", "中文字体引用", registerFont(ts.fontNameEa != null ? ts.fontNameEa : DefaultAttrs.asianFontName));
			XmlElementUtil.addAttribute(font, "t0088", "字号", Float.toString(ts.fontSize));
			XmlElementUtil.addAttribute(font, "t0088", "相对字号", Float.toString(ts.fontSize));
		}
		// The colour is written only when hasColor is set, and a null colour is written as "auto".
		if (ts.hasColor)
			XmlElementUtil.addAttribute(font, "t0088", "颜色", ts.color != null ? ColorUtil.toColorString(ts.color) : "auto");

		Element v = null;
		if (ts.isBold) {
			v = XmlElementUtil.addChildElementWithAttr(parent, "粗体", "t0089", "值");
			XmlElementUtil.addAttribute(v, "t0089", "值", Boolean.toString(ts.isBold));
		}
		if (ts.isItalic) {
			v = XmlElementUtil.addChildElementWithAttr(parent, "斜体", "t0090", "值");
			XmlElementUtil.addAttribute(v, "t0090", "值", Boolean.toString(ts.isItalic));
		}
		// This underline code is written as the strikethrough element; codes above 2 use table
		// index 1, so 3 gives index 1.
		if (ts.hasUnderline) {
			v = XmlElementUtil.addChildElementWithAttr(parent, "删除线", "t0094", "类型");
			XmlElementUtil.addAttribute(v, "t0094", "类型", UofConstants.underlineStyles[ts.underline > 2 ? 1 : ts.underline]);
		}

		// ts.align carries the underline line type, ts.bgColor its colour, and code 1 also sets
		// the word underline flag.
		if (ts.hasAlign) {
			Element border = XmlElementUtil.addChildElementWithAttr(parent, "下划线", "t0095", "线型 虚实 颜色 字下划线");
			writeLineType(border, ts.align);
			if (ts.hasBgColor)
				XmlElementUtil.addAttribute(border, "t0095", "颜色", ColorUtil.toColorString(ts.bgColor));
			if (ts.align == 1)
				XmlElementUtil.addAttribute(border, "t0095", "字下划线", "true");
		}

		// flagBits 4 and 8 give relief types 0 and 1; 1 gives shadow, 2 gives outline, 3 gives
		// both, and any other value writes nothing.
		if (ts.hasFlagBits) {
			if (ts.flagBits == 4 || ts.flagBits == 8) {
				Element effect = XmlElementUtil.addChildElementWithAttr(parent, "浮雕", "t0099", "类型");
				int i = ts.flagBits == 8 ? 1 : (ts.flagBits == 4 ? 0 : 2);
				XmlElementUtil.addAttribute(effect, "t0099", "类型", UofConstants.reliefEffects[i]);
			} else if (ts.flagBits == 1) {
				v = XmlElementUtil.addChildElementWithAttr(parent, "阴影", "t0100", "值");
				XmlElementUtil.addAttribute(v, "t0100", "值", "true");
			} else if (ts.flagBits == 2) {
				v = XmlElementUtil.addChildElementWithAttr(parent, "空心", "t0098", "值");
				XmlElementUtil.addAttribute(v, "t0098", "值", "true");
			} else if (ts.flagBits == 3) {
				v = XmlElementUtil.addChildElementWithAttr(parent, "空心", "t0098", "值");
				XmlElementUtil.addAttribute(v, "t0098", "值", "true");
				v = XmlElementUtil.addChildElementWithAttr(parent, "阴影", "t0100", "值");
				XmlElementUtil.addAttribute(v, "t0100", "值", "true");
			}
		}

		// textAlign 2 picks capitalization style 0 and textAlign 1 picks style 1; other values
		// write no element.
		if (ts.hasTextAlign) {
			if ((ts.textAlign == 2) || (ts.textAlign == 1)) {
				Element effect = XmlElementUtil.addChildElementWithAttr(parent, "醒目字体", "t0101", "类型");
				String ts2 = "";
				if (ts.textAlign == 2) {
					ts2 = UofConstants.capitalizationStyles[0];
					XmlElementUtil.addAttribute(effect, "t0101", "类型", ts2);
				} else if (ts.textAlign == 1) {
					ts2 = UofConstants.capitalizationStyles[1];
					XmlElementUtil.addAttribute(effect, "t0101", "类型", ts2);
				}
			}
		}

		if (ts.hasDecoration) {
			// decoration 1 gives superscript table index 0 and 2 gives index 1; any other value
			// gives 2, which writes nothing.
			int i = ts.decoration == 1 ? 0 : (ts.decoration == 2 ? 1 : 2);
			if (i != 2) {
				v = XmlElementUtil.addChildElementWithAttr(parent, "上下标", "t0205", "值");
				XmlElementUtil.addAttribute(v, "t0205", "值", UofConstants.superscriptStyles[i]);
			}
		}
	}

	/**
	 * Writes one cell element with a 1-based column number, a style reference, the merge span, the
	 * data, and for cells of one object type a hyperlink and a comment.
	 */
	private void writeCell(Element row, CellAttribute cell, int i, int j) {

		Element e = XmlElementUtil.addChildElementWithAttr(row, "单元格", "s0050", "列号 式样引用 超链接引用 合并列数 合并行数 跨度");
		XmlElementUtil.addAttribute(e, "s0050", "列号", Integer.toString(j + 1));
		int styleNumber = cell.getAttrIndex();
		// Style fallback when the cell's own index has no style: -1 tries the row style, then the
		// column style, then the sheet default, then "DEFSTYLE"; -2 goes straight to "DEFSTYLE".
		// Any other index without a style gets no style attribute. Example: cell -1, row -1,
		// column 7 with a style, so style 7 is written.
		if (styleNumber < 0 || attrTable.get(styleNumber) == null) {
			if (styleNumber == -1) {
				styleNumber = currentSheet.getRowAttrIndex(i);

				if (styleNumber == -1)
					styleNumber = currentSheet.getColumnAttrIndex(j);

				if (styleNumber == -1)
					styleNumber = currentSheet.getDefaultAttrIndex();

				if (styleNumber >= 0 && attrTable.get(styleNumber) != null)
					XmlElementUtil.addAttribute(e, "s0050", "式样引用", styleNames2.get(attrTable.get(styleNumber)));
				else
					XmlElementUtil.addAttribute(e, "s0050", "式样引用", "DEFSTYLE");
			} else if (styleNumber == -2) {
				XmlElementUtil.addAttribute(e, "s0050", "式样引用", "DEFSTYLE");
			}
		} else {
			XmlElementUtil.addAttribute(e, "s0050", "式样引用", styleNames2.get(attrTable.get(styleNumber)));
		}

		if (cell != null) {
			TextStyle ts = currentSheet.getCellAttr(i, j);
			// Merge spans are written only when the cell style has both indent flags and a merge
			// starts exactly at this cell. The counts are the extra rows and columns, so a merge
			// of 3 rows by 2 columns gives column span 1 and row span 2.
			if (ts != null && ts.hasIndent && ts.indent) {
				int[] range = findMergeSpan(currentSheet.getMergedRanges(), i, j);
				if (range != null) {
					if (range[1] > 1)
						XmlElementUtil.addAttribute(e, "s0050", "合并列数", Integer.toString(range[1] - 1));
					if (range[0] > 1)
						XmlElementUtil.addAttribute(e, "s0050", "合并行数", Integer.toString(range[0] - 1));
				}
			}
		}

		writeCellData(cell, e, i, j);

		// Only cells of object type 2822400 carry a hyperlink (extra attribute 32715) and a
		// comment.
		if (((DoorsObject) cell).getDoorsObjectType() == 2822400) {
			int ind = cell.getExtAttrValue(32715);
			if (ind != Integer.MAX_VALUE) {
				// The field descriptor gives only the third slot; resolveFieldResult returns the
				// link id, or null, which writes no attribute.
				int[] fd = new int[] { -1, -1, ind };
				String id = resolveFieldResult(fd, null);
				if (id != null) {
					XmlElementUtil.addAttribute(e, "s0050", "超链接引用", id);
				}
			}

			// The key uses 0-based indexes, matching how wrapSentence built the map from each
			// comment's first row and column.
			EditableObject eo = commentCells.get("r" + Integer.toString(i) + "c" + Integer.toString(j));
			if (eo != null) {
				Element ele = XmlElementUtil.addChildElementWithAttr(e, "批注", "s0053", "是否显示");
				// The comment is marked as shown only when its left margin value is 1 and it is
				// not hidden.
				if (eo.getLeftMargin() == 1 && !eo.isHidden()) {
					XmlElementUtil.addAttribute(ele, "s0053", "是否显示", "true");
				}
				shapeExporter.exportItem(eo, 0, ele);
			}
		}
	}

	/**
	 * Writes one column element. A run of adjacent columns with equal styles is written once, by
	 * its first column, with a span.
	 */
	private void writeColumn(Element dos, CellAttribute c, int i, int colLng, int defColWidth) {

		int s = -1;
		boolean adaptiveColumnWidth = false, flag = false;
		double cw = defColWidth;
		CellStyle cs = currentSheet.getStyle(i); // choice: the column record CellStyle (column cell at row 0), as SheetView.getStyle
		if (cs != null) {
			// A column whose style equals the previous column's is already covered by that
			// column's span, so it writes nothing.
			if (i > 0) {
				CellStyle cs2 = currentSheet.getStyle(i - 1);
				if (cs2 != null && cs2.equals(cs))
					return;
			}
			int c2 = 1;
			// Counts the equal neighbours to the right; the span is the number of extra columns.
			// Example: columns 3, 4 and 5 equal and 6 different give span 2 at column 3, and
			// columns 4 and 5 return early.
			if (i < colLng - 1) {
				CellStyle cs2 = currentSheet.getStyle(i + c2);
				while (cs2 != null && cs2.equals(cs)) {
					c2++;
					cs2 = currentSheet.getStyle(i + c2);
				}
			}
			s = c2 - 1;
			flag = cs.isWrapped(); // choice: twin HtmlExporter4:6342, the column hidden flag is isWrapped
			cw = cs.getBorderFlag(true); // choice: twin HtmlExporter4:6337 reads the column width with getBorder; true keeps the width of a hidden column
			// A positive width is kept, and so is a zero width on a visible column; a negative
			// width, or zero on a hidden column, falls back to the default. Example: a hidden
			// column of width 0 is written hidden with the default width.
			if (cw > 0 || (!flag && cw == 0))
			{
				;
			} else
				cw = defColWidth;
			adaptiveColumnWidth = cs.isLocked(); // choice: twin HtmlExporter4:6333 writes a user-set column width from isLocked
		}
		Element e = XmlElementUtil.addChildElementWithAttr(dos, "列", "s0048", "列号 隐藏 列宽 式样引用 跨度 是否自适应列宽");
		XmlElementUtil.addAttribute(e, "s0048", "列号", Integer.toString(i + 1));
		if (flag)
			XmlElementUtil.addAttribute(e, "s0048", "隐藏", "true");
		XmlElementUtil.addAttribute(e, "s0048", "列宽", Double.toString(UnitConverter.fromInt(cw)));
		int sn = c.getAttrIndex();

		// attrTable holds only TextStyle values, put there by writeCellStyles, so the cast holds
		// for any index that has an entry.
		if (sn >= 0 && attrTable.get(sn) != null) {
			XmlElementUtil.addAttribute(e, "s0048", "式样引用", styleNames2.get(attrTable.get(sn)));
			TextStyle ts = (TextStyle) attrTable.get(sn);
			// With both indent flags set and a merge starting at row 0 of this column, a clone of
			// the style is set on that cell; nothing more is written here for it.
			if (ts.hasIndent && ts.indent) {
				int[] range = findMergeSpan(currentSheet.getMergedRanges(), 0, i);
				if (range != null) {
					ts = (TextStyle) ts.clone();
					currentSheet.setStyleAt(0, i, ts, false); // choice: the TextStyle form of setCellAttr on SheetView (setStyleAt sets the cell style)
				}
			}
		} else {
			// A column with no usable style of its own takes the sheet default style, or
			// "DEFSTYLE" when there is none.
			int di = currentSheet.getDefaultAttrIndex();
			if (di >= 0 && attrTable.get(di) != null)
				XmlElementUtil.addAttribute(e, "s0048", "式样引用", styleNames2.get(attrTable.get(di)));
			else
				XmlElementUtil.addAttribute(e, "s0048", "式样引用", "DEFSTYLE");
		}

		if (s > 0) {
			XmlElementUtil.addAttribute(e, "s0048", "跨度", Integer.toString(s));
		}
		// The adaptive width attribute is true only when the column has no user-set width.
		if (!adaptiveColumnWidth)
			XmlElementUtil.addAttribute(e, "s0048", "是否自适应列宽", "true");
	}

	/**
	 * Writes one colour condition from the sheet's record: slot 10 true makes it an automatic font
	 * colour filter, otherwise a font filter whose value is slot 9.
	 */
	private void writeColorFilter(Element parent, Integer column, int id, int sheetIndex) {
		Object[] row = workbook.getSheet(sheetIndex).self().getRow(id);
		Element condition = XmlElementUtil.addChildElementWithAttr(parent, "条件", "ss014", "列号 类型 值");
		XmlElementUtil.addAttribute(condition, "ss014", "列号", column.toString());
		if ((Boolean) row[10]) {
			XmlElementUtil.addAttribute(condition, "ss014", "类型", "autoFontFilter");
		} else {
			XmlElementUtil.addAttribute(condition, "ss014", "类型", "fontFilter");
			XmlElementUtil.addAttribute(condition, "ss014", "值", row[9].toString());
		}
	}

	/**
	 * Writes an operand as text; null writes nothing.
	 */
	private void writeOperand(Element parent, Object operand) {
		if (operand == null)
			return;
		String text;
		if (operand instanceof ValueWrapper) {
			// The formula is cloned before its type is set to 0, so the stored wrapper is left as
			// it was; its text is then rendered as if at cell (0, 0).
			ValueWrapper formula = (ValueWrapper) ((DoorsObject) operand).clone();
			formula.setFormulaType(0);
			text = currentSheet.textAt(formula, 0, 0);
		} else
			text = operand.toString();
		XmlElementUtil.addText(parent, text);
	}

	/**
	 * Writes the attributes and children of one sheet element. Validations and conditional formats
	 * go into the shared valids and conditions elements, not under the sheet. Chart sheets get
	 * only their chart after the properties.
	 */
	private void writeSheetProps(Element sheet, Element valids, Element conditions) throws IOException {

		String tn = currentSheet.getName();
		// The id is "SHEET_" followed by the sheet id, so sheet id 3 gives "SHEET_3".
		XmlElementUtil.addAttribute(sheet, "s0025", "标识符", "SHEET_" + currentSheet.getSheetId());
		XmlElementUtil.addAttribute(sheet, "s0025", "名称", tn);
		if (currentSheet.isHidden())
			XmlElementUtil.addAttribute(sheet, "s0025", "隐藏", "true");
		String styleName = null;
		// With a default style index the style is written only if a name resolves; with none,
		// "DEFSTYLE" is written.
		if (currentSheet.getDefaultAttrIndex() >= 0) {
			styleName = styleNames2.get(attrTable.get(currentSheet.getDefaultAttrIndex()));
			if (styleName != null)
				XmlElementUtil.addAttribute(sheet, "s0025", "式样引用", styleName);
		} else {
			styleName = "DEFSTYLE";
			XmlElementUtil.addAttribute(sheet, "s0025", "式样引用", styleName);
		}
		// Writes the sheet property block: tab colours, page setup, views and background image.
		addFieldCodeParagraph(sheet);

		if (!currentSheet.isChartSheet()) {

			int[] vps = (int[]) document2.getCell(210, 10);
			if (vps != null && vps.length > 0) {
				Vector v = currentSheet.getValidations();
				if (v != null) {
					// Validation ids from cell 210/10 are paired with the sheet's validations by
					// position, up to the shorter list; an entry that fails to write is detached.
					int i = Math.min(vps.length, v.size());
					for (int k = 0; k < i; k++) {
						Element val = XmlElementUtil.addChildElement(valids, "数据有效性", "s0006");
						if (!writeValidation(val, vps[k], tn, (ModelRun) v.elementAt(k))) {
							val.detach();
						}
					}
				}
			}

			int[] cfs = (int[]) document2.getCell(210, 7);
			if (cfs != null && cfs.length > 0) {
				Vector v = currentSheet.getDataRanges(); // choice: RangeCollectionHandler.save stores these ranges as the 210/7 ids, in the same order
				if (v != null) {
					// Conditional format ids are paired with data ranges by position in the same
					// way, and a failed entry is detached.
					int i = Math.min(cfs.length, v.size());
					for (int k = 0; k < i; k++) {
						Element con = XmlElementUtil.addChildElement(conditions, "条件格式化", "s0017");
						if (!writeFilterRule(con, cfs[k], tn, (MergeRange) v.elementAt(k))) {
							con.detach();
						}
					}
				}
			}

			Element contents = XmlElementUtil.addChildElementWithAttr(sheet, "工作表内容", "s0018", "最大行 最大列 缺省行高 缺省列宽");
			wrapSentence(contents);

			// Filter ids from cell 210/9: the first id's row gives the range, and every filter's
			// conditions take the range's last column + 1 as their starting column.
			int[] fis = (int[]) document2.getCell(210, 9);
			if (fis != null && fis.length > 0) {
				Element ea = XmlElementUtil.addChildElementWithAttr(sheet, "筛选", "s0101", "类型");
				XmlElementUtil.addAttribute(ea, "s0101", "类型", UofConstants.advanceModes[0]);
				CellRange range = (CellRange) document2.getRow(fis[0])[0];
				Element rg = XmlElementUtil.addChildElement(ea, "范围", "s0102");
				XmlElementUtil.setOrRemoveText(ea, rg, rangeRef(tn, range.getStartColumn(), range.getStartRow(), range.getColumnCount(), range.getRowCount()));
				for (int f = 0; f < fis.length; f++) {
					writeConditions(ea, fis[f], range.getEndColumn() + 1);
				}
			}

			// The advanced filter is written as a second filter element with the other mode name.
			writeAutoFilter(sheet, tn);

			writePageBreaks(sheet);
		} else {
			new ChartWriter(currentSheet.self(), this).writeChart(sheet, currentSheet.getChart(), 1); // choice: the chart of a chart sheet, as CellWriter.writeSheetTable writes it with writeChart(sheet.getChart(), 1)
		}
	}

	/**
	 * Writes the value of one filter condition in one of three forms, chosen by the operator code.
	 */
	private void writeConditionValue(Element condition, Object[] ro, int op) {

		if (op == 5 || op == 6 || op == 3 || op == 2 || op == 8 || op == 9 || op == 10) {

			Element rd = XmlElementUtil.addChildElementWithAttr(condition, "普通", "s0104", "类型 值");
			XmlElementUtil.addAttribute(rd, "s0104", "类型", getRangeTypeName(op));
			String t2;
			if (op == 8 || op == 9 || op == 10) {
				// Code 8 and code 9 write the two blank cell modes, and code 10 writes slot 4; the
				// other ordinary codes write slot 1.
				t2 = (op == 8 ? UofConstants.blankCellModes[0] : (op == 9 ? UofConstants.blankCellModes[1] : ro[4].toString())); // choice: the blank/no blank values SpreadsheetXmlWriter.writeCondition writes for types 8 and 9
			} else
				t2 = ro[1].toString();

			XmlElementUtil.addAttribute(rd, "s0104", "值", t2);

		} else if (op == 11) {

			// Colour condition: slots 8 and 10 both true write "no", slot 8 alone writes the fill
			// colour looked up by the index in slot 9, and slot 8 false writes nothing.
			boolean hCf = (Boolean) ro[8], onlySelf = (Boolean) ro[10];
			if (hCf && onlySelf) {
				XmlElementUtil.setOrRemoveText(condition, XmlElementUtil.addChildElement(condition, "颜色", "s0179"), "no");
			} else if (hCf) {
				String fillName = ColorUtil.toColorString(FillAttrKit.getFillColorByRef(sharedAttrLib, 268435479, ((Integer) ro[9]).intValue()));
				XmlElementUtil.setOrRemoveText(condition, XmlElementUtil.addChildElement(condition, "颜色", "s0179"), fillName);
			}
		} else {

			Element ma = XmlElementUtil.addChildElementWithAttr(condition, "自定义", "s0105", "类型");
			// Custom condition: slot 5 true picks logical operator 1, otherwise 0.
			XmlElementUtil.addAttribute(ma, "s0105", "类型", ((Boolean) ro[5]) ? UofConstants.logicalOperators[1] : UofConstants.logicalOperators[0]);
			int op1 = (Integer) ro[3];
			String o1 = ro[4].toString();
			if (op1 > 0 && o1 != null) {
				Element op2 = XmlElementUtil.addChildElement(ma, "操作条件", "s0106");
				// The operator code is written from index op1 - 1, so code 1 gives index 0 and
				// code 4 gives index 3; codes of 0 or less skip the pair.
				XmlElementUtil.addText(XmlElementUtil.addChildElement(op2, "操作码", "s0009"), UofConstants.textComparisonOperators[op1 > 1 ? op1 - 1 : 0]);
				XmlElementUtil.addText(XmlElementUtil.addChildElement(op2, "值", "s0107"), o1);
			}

			// Slots 6 and 7 hold the second operator and value, handled like slots 3 and 4.
			op1 = (Integer) ro[6];
			o1 = ro[7].toString();
			if (op1 > 0 && o1 != null) {
				Element op2 = XmlElementUtil.addChildElement(ma, "操作条件", "s0106");
				XmlElementUtil.addText(XmlElementUtil.addChildElement(op2, "操作码", "s0009"), UofConstants.textComparisonOperators[op1 > 1 ? op1 - 1 : 0]);
				XmlElementUtil.addText(XmlElementUtil.addChildElement(op2, "值", "s0107"), o1);
			}
		}
	}

	/**
	 * Writes one conditional format. The stored bounds (slot 1 top row, slot 3 row span, slot 2
	 * first column, slot 4 column span) must equal the MergeRange's, otherwise it returns false
	 * and the caller detaches the element. It returns true even when no condition passes the
	 * filters.
	 */
	private boolean writeFilterRule(Element con, int ots, String title, MergeRange merge) {
		if (merge == null)
			return false;
		Object[] column = document2.getRow(ots);
		int r1 = Integer.parseInt(column[1].toString());
		int c2 = Integer.parseInt(column[3].toString());
		int r3 = Integer.parseInt(column[2].toString());
		int c4 = Integer.parseInt(column[4].toString());
		int ln = ((int[]) column[5]).length;
		int r1_ = merge.getTopRow();
		int c2_ = merge.getRowSpan();
		int r3_ = merge.getFirstColumn();
		int c4_ = merge.getColumnSpan();
		int k = 0;
		if (r1 == r1_ && c2 == c2_ && r3 == r3_ && c4 == c4_) {
			Element con2 = XmlElementUtil.addChildElement(con, "区域集", "s0139");
			// The address is built from first column r3, top row r1, column span c4 and row span
			// c2.
			String tr = rangeRef(title, r3, r1, c4, c2);
			XmlElementUtil.setOrRemoveText(con2, XmlElementUtil.addChildElement(con2, "区域", "s0007"), tr);
			// at most three conditions are written
			for (int j = 0; j < ln && k < 3; j++) {
				Object[] row = document2.getRow(((int[]) column[5])[j]);
				int filterType = row[1] != null ? (Integer) row[1] : 0;
				int op = row[2] != null ? (Integer) row[2] : 0;
				Object v1 = row[3];
				// A rule with no first operand is skipped and does not count toward the limit of
				// three.
				if (v1 == null)
					continue;
				// Only rule type 0 with an operator from 0 to 7, or rule type 1 with any operator,
				// is written; other types are skipped.
				if (!((filterType != 0 || op >= 0 && op <= 7) && (filterType == 0 || filterType == 1))) {
					continue;
				}
				k++;
				Element cc = XmlElementUtil.addChildElementWithAttr(con, "条件", "s0019", "类型");
				XmlElementUtil.addAttribute(cc, "s0019", "类型", UofConstants.conditionTypes[filterType]);
				Element co = null;

				// Only type 0 rules carry an operator and a second operand; type 1 rules get the
				// first operand alone.
				if (filterType == 0) {
					co = XmlElementUtil.addChildElement(cc, "操作码", "s0009");
					XmlElementUtil.setOrRemoveText(cc, co, UofConstants.comparisonOperators[op]);
				}

				co = XmlElementUtil.addChildElement(cc, "第一操作数", "s0010");
				writeOperand(co, v1);

				if (filterType == 0) {
					Object v2 = row[4];
					if (v2 != null) {
						co = XmlElementUtil.addChildElement(cc, "第二操作数", "s0011");
						writeOperand(co, v2);
					}
				}

				// A rule's format style index is written once as "CFSTYLE_" plus the index, in the
				// reduced non-base form; cfStyleTable persists across sheets, so an index shared
				// by several rules is written only on first use.
				int ff = row[5] != null ? (Integer) row[5] : -1;
				if (ff > -1) {
					Element cf = XmlElementUtil.addChildElementWithAttr(cc, "格式", "s0023", "式样引用");
					String key = "CFSTYLE_" + ff;
					if (cfStyleTable == null)
						cfStyleTable = new IntHashtable2();
					if (key != null) {
						if (cfStyleTable.get(ff) == null) {
							writeCellStyle(libSet.cellAt(ff), key, key, UofConstants.sizeModes[2], false); // choice: a conditional rule's style index is read with libSet.cellAt, as the first-commit ConditionalFormatter does
							cfStyleTable.put(ff, key);
						}
						XmlElementUtil.addAttribute(cf, "s0023", "式样引用", key);
					}
				}
			}
		} else
			return false;
		return true;
	}

	/**
	 * Writes one data validation. The four bounds in the validation row must equal the ModelRun's,
	 * and the stored operator must be in 0..7; otherwise it returns false and the caller detaches
	 * the element, together with anything already added.
	 */
	private boolean writeValidation(Element val, int vp, String title, ModelRun item) {
		if (item == null)
			return false;
		Object[] row = document2.getRow(vp);
		boolean b = true;
		if (row != null && row.length > 0) {
			int r0 = ((Integer) row[4]).intValue();
			int r1 = ((Integer) row[2]).intValue();
			int c2 = ((Integer) row[3]).intValue();
			int c3 = ((Integer) row[1]).intValue();
			// Each getter is paired with the slot ModelRun.save writes it to: left 1, top 2, right 3,
			// bottom 4.
			int r1_ = item.getBottom();
			int c2_ = item.getTop();
			int r0_ = item.getRight();
			int c3_ = item.getLeft();
			// All four stored bounds must equal the ModelRun's, or nothing is written and false is
			// returned.
			if (r0 == r1_ && r1 == c2_ && c2 == r0_ && c3 == c3_) {
				Element valid = XmlElementUtil.addChildElement(val, "区域集", "s0138");
				// The counts come from the stored bounds as bottom - top + 1 and right - left + 1.
				String rc = rangeRef(title, r1, c3, r0 - r1 + 1, c2 - c3 + 1);
				XmlElementUtil.setOrRemoveText(valid, XmlElementUtil.addChildElement(valid, "区域", "s0007"), rc);
				// Slot 5 holds the id of the row with the validation details: slot 1 type, slot 2
				// operator, slots 3 and 4 operands, then the flags and the prompt and alert text.
				Object[] vrow = document2.getRow(Integer.parseInt(row[5].toString()));
				int vt = ((Integer) vrow[1]).intValue();
				Element vc = XmlElementUtil.addChildElement(val, "校验类型", "s0008");
				// A type outside 0..7 is written as type 0; for example 9 gives index 0.
				XmlElementUtil.setOrRemoveText(val, vc, UofConstants.dataValidationTypes[vt > 7 || vt < 0 ? 0 : vt]);
				int op = ((Integer) vrow[2]).intValue();
				if (op >= 0 && op <= 7) {
					// Types 0 and 3 get no operator element.
					if (vt != 3 && vt != 0) {
						vc = XmlElementUtil.addChildElement(val, "操作码", "s0009");
						XmlElementUtil.setOrRemoveText(val, vc, UofConstants.comparisonOperators[op]);
					}
					Object temp = vrow[3];
					vc = XmlElementUtil.addChildElement(val, "第一操作数", "s0010");
					writeOperand(vc, temp);
					if ((temp = vrow[4]) != null) {
						vc = XmlElementUtil.addChildElement(val, "第二操作数", "s0011");
						writeOperand(vc, temp);
					}
					// The ignore-blank and dropdown elements are written only to record false; a
					// null or true flag writes nothing.
					if ((temp = vrow[5]) != null && !((Boolean) temp)) {
						XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(val, "忽略空格", "s0012", "值"), "s0012", "值", "false");
					}
					if (vt == 3) {
						if ((temp = vrow[6]) != null && !((Boolean) temp)) {
							XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(val, "下拉箭头", "s0013", "值"), "s0013", "值", "false");
						}
					}
					temp = vrow[7];
					// The input prompt is written when its show flag is present; a missing title
					// or content is written as "".
					if (temp != null) {
						vc = XmlElementUtil.addChildElementWithAttr(val, "输入提示", "s0014", "显示 标题 内容");
						String t2 = vrow[8] != null ? vrow[8].toString() : "", t3 = vrow[9] != null ? vrow[9].toString() : "";
						if ((Boolean) vrow[7])
							XmlElementUtil.addAttribute(vc, "s0014", "显示", "true");
						else
							XmlElementUtil.addAttribute(vc, "s0014", "显示", "false");
						XmlElementUtil.addAttribute(vc, "s0014", "标题", t2);
						XmlElementUtil.addAttribute(vc, "s0014", "内容", t3);
					}
					if (vrow[10] != null) {
						vc = XmlElementUtil.addChildElementWithAttr(val, "错误提示", "s0015", "显示 类型 标题 内容");
						// The alert type is looked up by the index in slot 11, and title and
						// content come from slots 12 and 13.
						final String style = UofConstants.alertStyles[((Integer) vrow[11]).intValue()];
						String t2 = vrow[12] != null ? vrow[12].toString() : "", t3 = vrow[13] != null ? vrow[13].toString() : "";
						if ((Boolean) vrow[10])
							XmlElementUtil.addAttribute(vc, "s0015", "显示", "true");
						else
							XmlElementUtil.addAttribute(vc, "s0015", "显示", "false");
						XmlElementUtil.addAttribute(vc, "s0015", "类型", style);
						XmlElementUtil.addAttribute(vc, "s0015", "标题", t2);
						XmlElementUtil.addAttribute(vc, "s0015", "内容", t3);
					}
				} else {
					b = false;
				}
			} else
				b = false;
		} else {
			b = false;
		}
		return b;

	}

	/**
	 * Returns {row count, column count} for the first range that starts exactly at (row, col); a
	 * range that only covers the cell does not match, and null means no such range.
	 */
	private int[] findMergeSpan(Vector<CellRange> ranges, int row, int col) {
		if (ranges != null) {
			int ln = ranges.size();
			if (ln > 0) {
				for (int i = 0; i < ln; i++) {
					CellRange range = ranges.get(i);

					if (range.getStartRow() == row && range.getStartColumn() == col)
						return new int[] { range.getRowCount(), range.getColumnCount() };
				}
			}
		}
		return null;
	}

	/**
	 * Writes the sheet property element: tab foreground and background colours when set, then page
	 * setup, views and background image, in that order.
	 */
	private void addFieldCodeParagraph(Element sheet) {

		Element ea = XmlElementUtil.addChildElement(sheet, "工作表属性", "s0026");
		com.android.a.a.g v = currentSheet.getForeground(); // choice: tab text colour 201/28, tab colour 201/27 (first-commit HtmlExporter4.7 tab bgcolor/font, SheetLoader tabColor)
		if (v != null) {
			XmlElementUtil.setOrRemoveText(ea, XmlElementUtil.addChildElement(ea, "标签前景色", "s0027"), ColorUtil.toColorString(v));
		}
		v = currentSheet.getBackground();
		if (v != null) {
			XmlElementUtil.setOrRemoveText(ea, XmlElementUtil.addChildElement(ea, "标签背景色", "s0028"), ColorUtil.toColorString(v));
		}

		writePageSetup(ea);

		writeViews(ea);

		writeCellBackground(ea);
	}

	/**
	 * Writes one scenario from the sheet's record: name slot 1, comment slot 3, range slot 2, each
	 * written as a single space when missing. Slots 5 and 6 are unboxed as Booleans, so they must
	 * not be null.
	 */
	private void writeScenario(Element parent, int sce, int index) {

		DoorsRecord record = workbook.getSheet(index).self();
		Object[] row = record.getRow(sce);

		Element scenario = XmlElementUtil.addChildElementWithAttr(parent, "方案", "ss010", "方案名 备注 区域 防止更改 隐藏");
		XmlElementUtil.addAttribute(scenario, "ss010", "方案名", row[1] != null ? row[1].toString() : " ");
		XmlElementUtil.addAttribute(scenario, "ss010", "备注", row[3] != null ? row[3].toString() : " ");
		XmlElementUtil.addAttribute(scenario, "ss010", "区域", row[2] != null ? row[2].toString() : " ");

		if ((Boolean) row[5]) {
			XmlElementUtil.addAttribute(scenario, "ss010", "防止更改", "true");
		}

		if ((Boolean) row[6]) {
			XmlElementUtil.addAttribute(scenario, "ss010", "隐藏", "true");
		}

		// Slot 7 lists the changing cell row ids; each of those rows holds row slot 0, column slot
		// 1 and value slot 2, and a missing or empty value is written as a single space.
		int[] ids = (int[]) row[7];

		int i = ids.length;
		for (int k = 0; k < i; k++) {
			Element cell = XmlElementUtil.addChildElementWithAttr(scenario, "可变单元格", "ss011", "单元格值 行 列");
			Object[] r = record.getRow(ids[k]);

			if (r[2] == null || r[2].equals("")) {
				XmlElementUtil.addAttribute(cell, "ss011", "单元格值", " ");
			} else {
				XmlElementUtil.addAttribute(cell, "ss011", "单元格值", r[2].toString());
			}

			XmlElementUtil.addAttribute(cell, "ss011", "行", r[0] != null ? r[0].toString() : " ");
			XmlElementUtil.addAttribute(cell, "ss011", "列", r[1] != null ? r[1].toString() : " ");
		}
	}

	/**
	 * Writes up to six border lines: the flagTwo fields give left, flagOne top, flagThree right,
	 * flagFour bottom, and flagFive and flagSix the two diagonals. Each is written only when its
	 * flag is set and its index is 0 or more.
	 */
	private void writeBorders(Element border, TextStyle ts) {

		if (ts.hasFlagTwo && ts.flagTwoIndex >= 0) {
			Element lb = XmlElementUtil.addChildElementWithAttr(border, "左", "u0057", "线型 虚实 宽度 边距 颜色 阴影");
			writeSizeColor(lb, ts.flagTwoIndex, ts.flagTwoRatio, ts.flagTwoColor);
		}

		if (ts.hasFlagOne && ts.flagOneIndex >= 0) {
			Element tb = XmlElementUtil.addChildElementWithAttr(border, "上", "u0058", "线型 虚实 宽度 边距 颜色 阴影");
			writeSizeColor(tb, ts.flagOneIndex, ts.flagOneRatio, ts.flagOneColor);
		}

		if (ts.hasFlagThree && ts.flagThreeIndex >= 0) {
			Element rb = XmlElementUtil.addChildElementWithAttr(border, "右", "u0059", "线型 虚实 宽度 边距 颜色 阴影");
			writeSizeColor(rb, ts.flagThreeIndex, ts.flagThreeRatio, ts.flagThreeColor);
		}

		if (ts.hasFlagFour && ts.flagFourIndex >= 0) {
			Element bb = XmlElementUtil.addChildElementWithAttr(border, "下", "u0060", "线型 虚实 宽度 边距 颜色 阴影");
			writeSizeColor(bb, ts.flagFourIndex, ts.flagFourRatio, ts.flagFourColor);
		}

		if (ts.hasFlagFive && ts.flagFiveIndex >= 0) {
			Element dgb1 = XmlElementUtil.addChildElementWithAttr(border, "对角线1", "u0061", "线型 虚实 宽度 边距 颜色 阴影");
			writeSizeColor(dgb1, ts.flagFiveIndex, ts.flagFiveRatio, ts.flagFiveColor);
		}

		if (ts.hasFlagSix && ts.flagSixIndex >= 0) {
			Element dgb2 = XmlElementUtil.addChildElementWithAttr(border, "对角线2", "u0062", "线型 虚实 宽度 边距 颜色 阴影");
			writeSizeColor(dgb2, ts.flagSixIndex, ts.flagSixRatio, ts.flagSixColor);
		}
	}

	/**
	 * Writes the spreadsheet-specific settings (ss001 - ss014) collected while writing the sheets.
	 */
	private void writeExtensionSettings() {
		// Writes the per-sheet data gathered during finish into one extension element, then clears
		// those collections. The extension element is opened even when no distributed cells exist,
		// because the calculation mode is always written.
		Element element;
		if (distributedCells != null) {
			element = addExtension((String) null);
			int ln = distributedCells.size();
			for (int i = 0; i < ln; i++) {
				Element cellStyle = XmlElementUtil.addChildElementWithAttr(element, "单元格样式", "ss001", "标识符 两端分散对齐");
				XmlElementUtil.addAttribute(cellStyle, "ss001", "标识符", distributedCells.elementAt(i));
				XmlElementUtil.addAttribute(cellStyle, "ss001", "两端分散对齐", "true");
			}
			distributedCells.clear();
			distributedCells = null;
		} else
			element = null;
		if (element == null)
			element = addExtension((String) null);

		// The calculation mode entry is written for every workbook, whatever the sheets hold.
		XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(element, "重新计算", "ss002", "计算模式 保存重算"), "ss002", "计算模式",
				Integer.toString(AppSettings.getCalcMode()));

		if (viewFlags != null) {
			int ln = viewFlags.size();
			for (int i = 0; i < ln; i++) {
				int sheetId = viewFlags.elementAt(i)[0];
				Element settings = XmlElementUtil.addChildElementWithAttr(element, "工作表设置", "ss003",
						"sheetID 显示工作表标签 显示水平滚动条 显示垂直滚动条 显示行号列标 显示零值 筛选区域");
				XmlElementUtil.addAttribute(settings, "ss003", "sheetID", Integer.toString(sheetId));
				DoorsRecord record = workbook.getSheet(sheetId).self();
				// Cells 216/0 and 216/1 of the sheet record give the filtered rows and filter
				// bounds, used only when there are filtered rows.
				int[] filterRows = (int[]) record.getCell(216, 0);
				int[] filterBounds = (int[]) record.getCell(216, 1);
				if (filterRows != null && filterRows.length > 0) {
					int[] filters = (int[]) record.getCell(210, 9);
					String area;
					if (filters != null) {
						CellRange range = (CellRange) record.getRow(filters[0])[0];
						if (range != null) {
							// With a filter range the area runs from its start row to the larger
							// of its end row and filterBounds[1]. Example: rows 2..10 and
							// filterBounds[1] of 15 give "2:15".
							area = filterBounds != null && filterBounds.length > 1 && filterBounds[1] > range.getEndRow()
									? range.getStartRow() + ":" + filterBounds[1] : range.getStartRow() + ":" + range.getEndRow();
							XmlElementUtil.addAttribute(settings, "ss003", "筛选区域", area);
						}
					} else {
						// Without a filter range the area runs from the first filtered row - 1 to
						// the last filtered row; {3, 4, 9} gives "2:9".
						area = filterRows[0] - 1 + ":" + filterRows[filterRows.length - 1];
						XmlElementUtil.addAttribute(settings, "ss003", "筛选区域", area);
					}
				}
				if (scenarioIds != null) {
					int[] ids = scenarioIds.get(sheetId);
					if (ids != null) {
						Element scenarios = XmlElementUtil.addChildElement(settings, "方案集", "ss008");
						for (int id : ids) {
							writeScenario(scenarios, id, sheetId);
						}
					}
				}
				if (mergeCalcs != null) {
					int[] ids = mergeCalcs.get(sheetId);
					if (ids != null) {
						Element calc = XmlElementUtil.addChildElementWithAttr(settings, "合并计算", "ss009", "首行 最左列 链接 函数");
						writeSpaceCount(calc, sheetId);
						for (int id : ids) {
							writeDataRef(calc, id, sheetId);
						}
					}
				}
				if (colorFilters != null) {
					int[] ids = colorFilters.get(sheetId);
					if (ids != null) {
						Element filter = XmlElementUtil.addChildElement(settings, "颜色筛选", "ss013");
						int n = ids.length;
						// pairs of column index and condition id
						for (int k = 0; k < n; k += 2) {
							writeColorFilter(filter, Integer.valueOf(ids[k]), ids[k + 1], sheetId);
						}
					}
				}
			}
			// Every per-sheet collection is cleared here, but only in this branch, when some sheet
			// had views.
			viewFlags.clear();
			viewFlags = null;
			if (selectionFlags != null) {
				selectionFlags.clear();
				selectionFlags = null;
			}
			if (colorFilters != null) {
				colorFilters.clear();
				colorFilters = null;
			}
			if (scenarioIds != null) {
				scenarioIds.clear();
				scenarioIds = null;
			}
			if (mergeCalcs != null) {
				mergeCalcs.clear();
				mergeCalcs = null;
			}
		}
		// The last child of extensionParent is removed when the opened extension stayed empty. This
		// assumes addExtension appended that element as the last child.
		if (element.elements() != null && element.elements().size() == 0) {
			List list = extensionParent.elements();
			list.remove(list.size() - 1);
		}
		// extensionParent is only attached to the body when it has children. Otherwise it is
		// disposed and set to null.
		if (extensionParent.elements().size() > 0) {
			bodyElement.add(extensionParent);
		} else {
			extensionParent.clearContent(); // choice: dispose() on a dom4j element read as clearContent(), as for arrayFormulaRoot (first-commit dispose at 1944 of this file)
			extensionParent = null;
		}
	}

	/**
	 * Write cell background image (s0178).
	 */
	private void writeCellBackground(Element parent) {
		Object bg = document2.getCell(201, 26);
		if (bg != null && bg instanceof ImagePictureObject) { // choice: the sheet background key holds an ImagePictureObject (setPageTitle, loadBackground, SpreadsheetXmlWriter.writeBackground)
			Element el = XmlElementUtil.addChildElement(parent, "背景填充", "s0178");

			String imageURI = ImageFileHelper.getImagePath(bg, 3);
			String idref = shapeExporter.writeExternalRef(null, imageURI, false);
			if (idref != null) {
				Element pic = XmlElementUtil.addChildElementWithAttr(el, "图片", "g0035", "位置 图形引用 类型 名称");
				XmlElementUtil.addAttribute(pic, "g0035", "图形引用", idref);
			}
		}
	}

	/**
	 * Write data reference (ss012).
	 */
	private void writeDataRef(Element parent, int dataRefIdx, int sheetIndex) {
		DoorsRecord record = workbook.getSheet(sheetIndex).self();

		Element element = XmlElementUtil.addChildElementWithAttr(parent, "数据引用", "ss012", "外部引用 区域  命名 工作表名 sheetID 路径 文件名");

		Object[] row = record.getRow(dataRefIdx);
		Boolean external = (Boolean) row[2];

		if (external != null && !external) {
			XmlElementUtil.addAttribute(element, "ss012", "外部引用", "true");
		}

		int[] bounds = (int[]) row[0];
		// The bounds become first column, first row, column count and row count; {0, 4, 1, 2}
		// gives column 1, row 0, 2 columns and 5 rows.
		String rangeRef = CellTextUtil.formatAbsoluteAddress(bounds[2], bounds[0], bounds[3] - bounds[2] + 1, bounds[1] - bounds[0] + 1);

		XmlElementUtil.addAttribute(element, "ss012", "区域", rangeRef);

		// Slot 4 and slot 2 are unboxed here, so both must be non-null when this line is reached.
		boolean hasName = ((Boolean) row[4]).booleanValue();

		if (hasName && external) {
			XmlElementUtil.addAttribute(element, "ss012", "命名", row[5] != null ? row[5].toString() : " ");
		}

		// The sheet name, sheet id and path attributes fall back to a single space when missing.
		XmlElementUtil.addAttribute(element, "ss012", "工作表名", row[8] != null ? row[8].toString() : " ");
		XmlElementUtil.addAttribute(element, "ss012", "sheetID", row[9] != null ? row[9].toString() : " ");
		XmlElementUtil.addAttribute(element, "ss012", "路径", row[5] != null ? row[5].toString() : " ");

		if (external != null && !external) {
			XmlElementUtil.addAttribute(element, "ss012", "文件名", row[6].toString());
		}
	}

	/**
	 * Writes a rich text value as one sentence per paragraph. The paragraphs are read from
	 * document2 rows from the start row up to, but not including, the end row, at columns 1
	 * onward; empty text writes nothing.
	 */
	private void writeRichText(Element parent, ComposeElement ce) {
		if (ce == null)
			return;

		String text = ce.getText();
		if (text == null || text.length() == 0)
			return;

		int startRow = ce.getStartParaRow(null);
		int endRow = ce.getEndParaRow(null);

		for (int row = startRow; row < endRow; row++) {
			int tabCount = document2.rowLength(row);
			for (int ti = 1; ti < tabCount; ti++) {
				Paragraph para = (Paragraph) document2.getCell(row, ti);
				String paraText = para.getText();
				AttributeSet2 paraAttrs = para.getAttributes();

				Element sen = XmlElementUtil.addChildElement(parent, "句", "t0085");
				writeStyleRef(sen, paraAttrs);
				Element ele = XmlElementUtil.addChildElementWithAttr(sen, "文本串", "t0109", "标识符");
				XmlElementUtil.setOrRemoveText(sen, ele, paraText);
			}
		}
	}

	/**
	 * Write the advanced filter (筛选).
	 */
	private void writeAutoFilter(Element sheet, String sheetName) {
		ConditionHolder afilter = currentSheet.getFilterCondition();
		if (afilter == null)
			return;

		Element el = XmlElementUtil.addChildElementWithAttr(sheet, "筛选", "s0101", "类型");
		XmlElementUtil.addAttribute(el, "s0101", "类型", UofConstants.advanceModes[1]);

		DatabaseRange range = afilter.getDataRange();
		afilter.getPasteRange();
		int c1 = range.getStartColumn();
		int r1 = range.getStartRow();
		int c2 = range.getEndColumn();
		int r2 = range.getEndRow();
		Element rg = XmlElementUtil.addChildElement(el, "范围", "s0102");
		XmlElementUtil.setOrRemoveText(el, rg, rangeRef(sheetName, c1, r1, c2 - c1 + 1, r2 - r1 + 1));

		DatabaseRange filterConditionRange = afilter.getCriteriaRange();
		if (filterConditionRange != null) {
			int c11 = filterConditionRange.getStartColumn();
			int r11 = filterConditionRange.getStartRow();
			int c22 = filterConditionRange.getEndColumn();
			int r22 = filterConditionRange.getEndRow();
			if (c11 != -1 && r11 != -1 && c22 != -1 && r22 != -1) {
				rg = XmlElementUtil.addChildElement(el, "条件区域", "s0108");
				XmlElementUtil.setOrRemoveText(el, rg, rangeRef(sheetName, c11, r11, c22 - c11 + 1, r22 - r11 + 1));
			}
		}

		DatabaseRange filterResultRange = afilter.getPasteRange();
		if (filterResultRange != null) {
			int c11 = filterResultRange.getStartColumn();
			int r11 = filterResultRange.getStartRow();
			int c22 = filterResultRange.getEndColumn();
			int r22 = filterResultRange.getEndRow();
			if (c11 != -1 && r11 != -1 && c22 != -1 && r22 != -1) {
				rg = XmlElementUtil.addChildElement(el, "结果区域", "s0109");
				XmlElementUtil.setOrRemoveText(el, rg, rangeRef(sheetName, c11, r11, c22 - c11 + 1, r22 - r11 + 1));
			}
		}
	}

	/**
	 * Writes the sheet's page setup: paper, orientation, scale or fit settings, margins, header
	 * and footer, and print options. Nothing is written when the sheet has no page settings.
	 */
	private void writePageSetup(Element parent) {
		PageSettings ps = currentSheet.getPageSettings();
		if (ps == null)
			return;

		Element el = XmlElementUtil.addChildElementWithAttr(parent, "页面设置", "s0029", "名称");
		XmlElementUtil.addAttribute(el, "s0029", "名称", "页面设置");

		Element paper = XmlElementUtil.addChildElementWithAttr(el, "纸张", "s0030", "纸型 宽度 高度");
		XmlElementUtil.addAttribute(paper, "u", "宽度", Double.toString(ps.getPaperWidth()));
		XmlElementUtil.addAttribute(paper, "u", "高度", Double.toString(ps.getPaperHeight()));

		Element ori = XmlElementUtil.addChildElement(el, "纸张方向", "s0031");
		// isAutoOrientation true writes landscape, false portrait.
		XmlElementUtil.setOrRemoveText(el, ori, ps.isAutoOrientation() ? "landscape" : "portrait");

		if (!ps.isMirrored()) { // choice: fit-to-pages mode is flag 4 (isMirrored), as PageBreakHelper and ResetAllPBEdit read it; 1024 is print headings
			Element scale = XmlElementUtil.addChildElement(el, "缩放", "s0032");
			XmlElementUtil.setOrRemoveText(el, scale, Integer.toString(ps.getScale()));
		}

		Element margin = XmlElementUtil.addChildElementWithAttr(el, "页边距", "s0033", "左 上 右 下");
		XmlElementUtil.addAttribute(margin, "u", "左", Double.toString(ps.getLeftMargin()));
		XmlElementUtil.addAttribute(margin, "u", "上", Double.toString(ps.getTopMargin()));
		XmlElementUtil.addAttribute(margin, "u", "右", Double.toString(ps.getRightMargin()));
		XmlElementUtil.addAttribute(margin, "u", "下", Double.toString(ps.getBottomMargin()));

		// While the header and footer are written, document2, context and styleManager point at
		// the header and footer record; afterwards they are set back to the sheet, because
		// writeViews and writeCellBackground read document2 as the sheet record next.
		DoorsRecord record = workbook.getParent().getRecord(265537);
		if (record != null) {
			// header and footer text lives in the print record's document
			document2 = record.getMainRecord();
			context = (WPDocument) ContentTypeUtil.getManager().getDocument(workbook.getParent().createSheet(22)); // choice: record 22 is the header/footer text record, as HeaderFooterComposer reads host.getParent().createSheet(22)
			styleManager = (AttributeStyleManager) context.getAttributeStyleManager();
			Object[] values = record.getRow(102);
			int index = workbook.getSheetIndex(currentSheet);

			// Row 102 holds headers and row 103 footers, with three slots per sheet; slot
			// index*3+1 is the left part, which is the only part written here.
			if (values != null && record.getCell(102, index * 3 + 1) != null && hasPrintableContent(values, index, 1, record)) {
				Element hf = XmlElementUtil.addChildElementWithAttr(el, "页眉页脚", "s0034", "位置");
				XmlElementUtil.addAttribute(hf, "s0034", "位置", "headerleft");
				writeHeaderFooterPart(1, hf, values, index, 1); // choice: the slot writer (index * 3 + part) with this signature; twin SpreadsheetXmlWriter:1659 calls writeHeaderFooterPart
				// A header or footer element that received no content is removed.
				if (hf.content() == null || hf.content().size() == 0)
					hf.detach();
			}

			values = record.getRow(103);
			if (values != null && record.getCell(103, index * 3 + 1) != null && hasPrintableContent(values, index, 1, record)) {
				Element hf = XmlElementUtil.addChildElementWithAttr(el, "页眉页脚", "s0034", "位置");
				XmlElementUtil.addAttribute(hf, "s0034", "位置", "footerleft");
				writeHeaderFooterPart(2, hf, values, index, 1);
				if (hf.content() == null || hf.content().size() == 0)
					hf.detach();
			}

			document2 = currentSheet.self();
			context = STWordCache.getOrCreateWord(document2, 7).getDocument(); // choice: getOrCreateWord takes the sheet record (keys on its parent), as CellTextUtil.getDocument2 and SpreadsheetXmlWriter:534 pass it
			styleManager = context.getAttributeStyleManager();
		}

		Element p1 = XmlElementUtil.addChildElementWithAttr(el, "打印", "s0126", "网格线 行号列标 按草稿方式 先列后行");
		XmlElementUtil.addAttribute(p1, "s0126", "网格线", String.valueOf(ps.isHeaderFooterOn())); // choice: the same stored key as HtmlWorkbookImporter and SSToXLSX use: print gridlines are flag 512 (isHeaderFooterOn); flag 8 (isGridOn) is the over-then-down order
		XmlElementUtil.addAttribute(p1, "s0126", "行号列标", String.valueOf(ps.isFitToPage())); // choice: the same stored key as HtmlWorkbookImporter and SSToXLSX use: row and column headings are flag 1024 (isFitToPage)
		// Draft printing is always written as false.
		XmlElementUtil.addAttribute(p1, "s0126", "按草稿方式", "false");
		XmlElementUtil.addAttribute(p1, "s0126", "先列后行", String.valueOf(!ps.isGridOn())); // choice: the same stored key as HtmlWorkbookImporter and SSToXLSX use: the over-then-down page order (LeftToRight) is flag 8 (isGridOn)

		p1 = XmlElementUtil.addChildElementWithAttr(el, "打印批注", "s0127", "打印方式");
		byte b = ps.getGridType(); // choice: the same stored key as HtmlWorkbookImporter and SSToXLSX use: the comments print mode is gridByteKey (getGridType), 1 at end, 2 in place
		// Any other value, including 0, writes "none".
		String v = b == 1 ? "sheet-end" : (b == 2 ? "in-place" : "none");
		XmlElementUtil.addAttribute(p1, "s0127", "打印方式", v);

		p1 = XmlElementUtil.addChildElementWithAttr(el, "打印错误单元格", "s0131", "打印方式");
		b = ps.getPrintRange(); // choice: the same stored key as HtmlWorkbookImporter and SSToXLSX use: the error print mode is printRangeKey (getPrintRange), 1 blank, 2 dash, 3 NA
		v = b == 1 ? "blank" : (b == 2 ? "dash" : (b == 3 ? "na" : "none"));
		XmlElementUtil.addAttribute(p1, "s0131", "打印方式", v);

		p1 = XmlElementUtil.addChildElementWithAttr(el, "垂直对齐", "s0128", "对齐方式");
		b = ps.getFooterType(); // choice: the same stored key as HtmlWorkbookImporter and SSToXLSX use: vertical page centering is footerByteKey (getFooterType), 1 centred
		// Code 0 picks alignment 0, code 1 picks 1, and every other code picks 2; the horizontal
		// block below maps its codes the same way.
		XmlElementUtil.addAttribute(p1, "s0128", "对齐方式", b == 0 ? UofConstants.verticalAlignments[0] : (b == 1 ? UofConstants.verticalAlignments[1] : UofConstants.verticalAlignments[2]));

		p1 = XmlElementUtil.addChildElementWithAttr(el, "水平对齐", "s0129", "对齐方式");
		b = ps.getHeaderType(); // choice: the same stored key as HtmlWorkbookImporter and SSToXLSX use: horizontal page centering is headerByteKey (getHeaderType), 1 centred
		XmlElementUtil.addAttribute(p1, "s0129", "对齐方式", b == 0 ? UofConstants.horizontalAlignments[0] : (b == 1 ? UofConstants.horizontalAlignments[1] : UofConstants.horizontalAlignments[2]));

		// The fit-to-page element appears only in the mode where the plain scale above was left
		// out.
		if(ps.isMirrored()) {
			Element scale = XmlElementUtil.addChildElementWithAttr(el, "调整", "s0130", "页高倍数 页宽倍数");
			XmlElementUtil.addAttribute(scale, "s0130", "页高倍数", Integer.toString(ps.getColumnCount()));
			XmlElementUtil.addAttribute(scale, "s0130", "页宽倍数", Integer.toString(ps.getRowCount())); // choice: pages wide is getRowCount (columnCountKey), as first-commit SSToXLSX.7:93-100 fitToWidth and PageBreakHelper column breaks
		}
	}

	/**
	 * Writes the merge calculation flags from row 221 of the sheet record: cell 4 left column, 3
	 * top row, 5 link, each unboxed so they must be non-null, and cell 2 the function written as
	 * text.
	 */
	private void writeSpaceCount(Element parent, int sheetIndex) {
		DoorsRecord wRecord = workbook.getSheet(sheetIndex).self();

		Object value = wRecord.getCell(221, 4);
		if (((Boolean) value).booleanValue()) {
			XmlElementUtil.addAttribute(parent, "ss009", "最左列", "true");
		}

		value = wRecord.getCell(221, 3);
		if (((Boolean) value).booleanValue()) {
			XmlElementUtil.addAttribute(parent, "ss009", "首行", "true");
		}

		value = wRecord.getCell(221, 5);
		if (((Boolean) value).booleanValue()) {
			XmlElementUtil.addAttribute(parent, "ss009", "链接", "true");
		}

		value = wRecord.getCell(221, 2);
		if (value != null) {
			XmlElementUtil.addAttribute(parent, "ss009", "函数", value.toString());
		}
	}

	/**
	 * Writes one view element per window id in cell 210/1, and adds one flag array for the sheet
	 * to viewFlags. A sheet with no window ids returns early and adds nothing.
	 */
	private void writeViews(Element parent) {

		int[] windows = (int[]) document2.getCell(210, 1);
		if (windows == null)
			return;
		int ln = windows.length;
		if (ln == 0)
			return;
		int i = 0, k = 0;
		int[] windows2 = (int[]) doorsSheet.getCell(11, 1);
		if (viewFlags == null)
			viewFlags = new Vector<>();
		// Slot 0 is the sheet id; slots 1..5 start at 1, and a window that turns a display option
		// off sets its slot to 0. With several windows the flags can only go from 1 to 0.
		int[] init = { currentSheet.getSheetId(), 1, 1, 1, 1, 1 };
		while (i < ln) {
			Element e = XmlElementUtil.addChildElementWithAttr(parent, "视图", "s0035", "窗口标识符");
			Object[] window = document2.getRow(windows[i]), row = null;
			// k carries on from the last matched workbook window record, so successive sheet
			// windows are paired in order with the next records whose id has special type 0.
			int j = k;
			for (; j < windows2.length; j++) {
				row = doorsSheet.getRow(windows2[j]);
				int id = ((Integer) row[0]).intValue();
				if (CellTextUtil.getSpecialIdType(id) == 0) { // choice: the window id check; the first-commit twin SpreadsheetXmlWriter.writeViews skips the same window records with getSpecialIdType(id) != 0
					XmlElementUtil.addAttribute(e, "s0035", "窗口标识符", row[7] == null ? Integer.toString(0) : row[7].toString());
					if (id == currentSheet.getSheetId()) {
						XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(e, "选中", "s0036", "值"), "s0036", "值", "true");
					}
					if (row[1] instanceof Boolean && !(Boolean) row[1])
						init[2] = 0;
					if (row[2] instanceof Boolean && !(Boolean) row[2])
						init[3] = 0;
					if (row[3] instanceof Boolean && !(Boolean) row[3])
						init[1] = 0;
					break;
				}
			}
			k = j + 1;
			if (window[7] != null) {
				int code = ((Integer) window[7]).intValue();
				// Slots 0 and 1 hold width and height, read as Float and 0 when missing; slot 7
				// holds the split code.
				float w = (float) (window[0] != null ? ((Float) window[0]).floatValue() : 0);
				float h = (float) (window[1] != null ? ((Float) window[1]).floatValue() : 0);
				// Codes 1 to 3 write a split, with sizes converted and rounded half up, so 12.6
				// gives 13; codes above 3 write a freeze at column w and row h, truncated.
				if (code > 0 && code < 4) {
					Element ec = XmlElementUtil.addChildElementWithAttr(e, "拆分", "s0037", "宽度 高度");
					if (w > 0) {
						XmlElementUtil.addAttribute(ec, "s0037", "宽度", Integer.toString((int) ((float) UnitConverter.fromInt(w) + 0.5)));
					}
					if (h > 0) {
						XmlElementUtil.addAttribute(ec, "s0037", "高度", Integer.toString((int) ((float) UnitConverter.fromInt(h) + 0.5)));
					}
				} else if (code > 3) {
					Element ec = XmlElementUtil.addChildElementWithAttr(e, "冻结", "s0038", "行号 列号");
					if (w > 0)
						XmlElementUtil.addAttribute(ec, "s0038", "列号", Integer.toString((int) w));
					if (h > 0)
						XmlElementUtil.addAttribute(ec, "s0038", "行号", Integer.toString((int) h));
				}
			}
			Object[] settings = null;
			// The settings row holds the 0-based top row and left column; they are written
			// 1-based, so 9 gives "10", and 1 is written when a value is missing.
			if (window[13] != null) {
				settings = document2.getRow(((Integer) window[13]).intValue());
				if (settings == null || !(settings[0] instanceof Number))
					XmlElementUtil.addChildElement(e, "最上行", "s0039").addText(String.valueOf(1));
				else
					XmlElementUtil.addChildElement(e, "最上行", "s0039").addText(String.valueOf(((Integer) settings[0]).intValue() + 1));
				if (settings == null || !(settings[1] instanceof Number))
					XmlElementUtil.addChildElement(e, "最左列", "s0040").addText(String.valueOf(1));
				else
					XmlElementUtil.addChildElement(e, "最左列", "s0040").addText(String.valueOf(((Integer) settings[1]).intValue() + 1));
			}
			if (window[8] != null && (Boolean) window[8]) {
				XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(e, "当前视图", "s0041", "类型"), "s0041", "类型", UofConstants.viewModes[1]);
			}
			Element temp = XmlElementUtil.addChildElementWithAttr(e, "公式", "s0042", "值");
			if (window[6] != null && (Boolean) window[6])
				XmlElementUtil.addAttribute(temp, "s0042", "值", "true");
			else
				XmlElementUtil.addAttribute(temp, "s0042", "值", "false");
			temp = XmlElementUtil.addChildElementWithAttr(e, "网格", "s0043", "值");
			// The grid is written as shown unless slot 3 is explicitly false.
			if (window[3] != null && !(Boolean) window[3])
				XmlElementUtil.addAttribute(temp, "s0043", "值", "false");
			else
				XmlElementUtil.addAttribute(temp, "s0043", "值", "true");
			if (window[4] != null) {
				String fill = ColorUtil.toColorString(ConstantPool.colorFromArgbInt(((Integer) window[4]).intValue()));
				if (!"auto".equalsIgnoreCase(fill))
					XmlElementUtil.addChildElement(e, "网格颜色", "s0044").addText(fill);
			}
			if (window[11] != null) {
				float f = ((Number) window[11]).floatValue();
				// Zoom factors are written as whole percentages, truncated, so 1.25 gives "125";
				// factors outside the range are left out.
				if (f > 0.09 && f < 4.001)
					XmlElementUtil.addChildElement(e, "缩放", "s0045").addText(Integer.toString((int) (f * 100)));
			}
			if (window[10] != null) {
				float f = ((Number) window[10]).floatValue();
				if (f > 0.09 && f < 4.01)
					XmlElementUtil.addChildElement(e, "分页缩放", "s0046").addText(Integer.toString((int) (f * 100)));
			}
			// The selection comes from settings slot 4 when it holds a CellRange array, otherwise
			// "$A$1".
			if (settings != null && settings[4] != null && settings[4] instanceof CellRange[]) {
				CellRange[] ranges = (CellRange[]) settings[4];
				XmlElementUtil.addChildElement(e, "选中区域", "s0047").addText(rangeList(ranges));
			} else
				XmlElementUtil.addChildElement(e, "选中区域", "s0047").addText("$A$1");
			Object first = window[5];
			if (first instanceof Boolean && !(Boolean) first) {
				init[4] = 0;
				XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(e, "是否显示行号列标", "s0135", "值"), "s0135", "值", "false");
			}
			first = window[9];
			if (first instanceof Boolean && !(Boolean) first) {
				init[5] = 0;
				XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(e, "是否显示零值", "s0136", "值"), "s0136", "值", "false");
			}
			i++;
		}
		viewFlags.addElement(init);
	}

	/**
	 * Writes manual page breaks: rows from cell 201/33 and columns from 201/32. Each break element
	 * gets only a row or only a column attribute, and the stored values are written as they are.
	 */
	private void writePageBreaks(Element parent) {
		int[] row = (int[]) document2.getCell(201, 33);
		int[] col = (int[]) document2.getCell(201, 32);
		if (!((col != null && col.length > 0) || (row != null && row.length > 0)))
			return;
		Element breaks = XmlElementUtil.addChildElement(parent, "分页符集", "s0111");
		int ln = 0;
		Element br = null;
		if (row != null && (ln = row.length) > 0) {
			for (int i = 0; i < ln; i++) {
				br = XmlElementUtil.addChildElementWithAttr(breaks, "分页符", "s0112", "行号 列号");
				XmlElementUtil.addAttribute(br, "s0112", "行号", String.valueOf(row[i]));
			}
		}
		if (col != null && (ln = col.length) > 0) {
			for (int i = 0; i < ln; i++) {
				br = XmlElementUtil.addChildElementWithAttr(breaks, "分页符", "s0112", "行号 列号");
				XmlElementUtil.addAttribute(br, "s0112", "列号", String.valueOf(col[i]));
			}
		}
	}

	/**
	 * Writes outline groups: column groups from row 218, then row groups from row 217. Cell 3 of
	 * each row gates the output and cell 2 gives the entry count, or the row length minus 5 when
	 * missing.
	 */
	private void writeOutline(Element parent) {
		Integer i = (Integer) document2.getCell(217, 3);
		int ver = i != null ? i.intValue() : 0;
		i = (Integer) document2.getCell(218, 3);
		int hor = i != null ? i.intValue() : 0;
		if (hor < 1 && ver < 1)
			return;
		Element os = XmlElementUtil.addChildElement(parent, "分组集", "s0098");

		if (hor > 0) {
			int cc = (i = (Integer) document2.getCell(218, 2)) != null ? i.intValue() : document2.rowLength(218) - 5;
			for (int j = 0; j < cc; j++) {
				// Entries start at cell 5 as {start, end, ?, flags}; start and end are written
				// 1-based, and flag bit 0x02 marks the group hidden. Example: {2, 5, x, 2} gives
				// start 3, end 6, hidden.
				int[] col = (int[]) document2.getCell(218, j + 5);
				if (col != null) {
					Element e = XmlElementUtil.addChildElementWithAttr(os, "列", "s0099", "起始 终止 隐藏");
					XmlElementUtil.addAttribute(e, "s0099", "起始", String.valueOf(col[0] + 1));
					XmlElementUtil.addAttribute(e, "s0099", "终止", String.valueOf(col[1] + 1));
					if ((col[3] & 0x02) == 2) {
						XmlElementUtil.addAttribute(e, "s0099", "隐藏", UofConstants.booleanTexts[1]);
					}
				}
			}
		}

		if (ver > 0) {
			int cc = (i = (Integer) document2.getCell(217, 2)) != null ? i.intValue() : document2.rowLength(217) - 5;
			for (int j = 0; j < cc; j++) {
				int[] col = (int[]) document2.getCell(217, j + 5);
				if (col != null) {
					Element e = XmlElementUtil.addChildElementWithAttr(os, "行", "s0100", "起始 终止 隐藏");
					XmlElementUtil.addAttribute(e, "s0100", "起始", String.valueOf(col[0] + 1));
					XmlElementUtil.addAttribute(e, "s0100", "终止", String.valueOf(col[1] + 1));
					if ((col[3] & 0x02) == 2) {
						XmlElementUtil.addAttribute(e, "s0100", "隐藏", UofConstants.booleanTexts[1]);
					}
				}
			}
		}
	}

	/**
	 * Writes the default style and every cell style in the shared library, and fills attrTable and
	 * styleNames2 for the sheet writers. With zero styles the maps are left empty and no style at
	 * all is written, not even "DEFSTYLE".
	 */
	private void writeCellStyles() {
		libSet = workbook.getLibSet();
		sharedAttrLib = workbook.getSharedAttrLib();
		int attrLibLng = sharedAttrLib.countOf(268435484);
		if (attrLibLng == 0) {
			styleNames2 = new Hashtable<TextStyle, String>();
			attrTable = new IntHashtable2();
			return;
		}
		// Capacity is count * 4 / 3 + 1, so 30 styles give 41, which keeps a Hashtable with the
		// default 0.75 load factor from growing while it is filled.
		int size = attrLibLng * 4 / 3 + 1;
		styleNames2 = new Hashtable<TextStyle, String>(size);
		attrTable = new IntHashtable2(size);
		TextStyle ts3 = workbook.getDefAttr();
		if (ts3 == null) {
			ts3 = new TextStyle();
		}
		writeCellStyle(ts3, "DEFSTYLE", "DEFSTYLE", UofConstants.sizeModes[1], true);
		Hashtable styles2 = new Hashtable();
		// Named styles come from row 18 of sheet 0's record, as attribute index mapped to style
		// name.
		int styleVectorLng = doorsSheet.rowLength(18);
		for (int o = 0; o < styleVectorLng; o++) {
			Object style = doorsSheet.getCell(18, o);
			if (style != null) {
				StyleRecord se2 = (StyleRecord) style;
				styles2.put(se2.getAttrIndex(), se2.getName());
			}
		}
		StylesManager sm = (StylesManager) workbook.getFunction(1);
		// Style indexes run from 1 to the count inclusive, and an index is written only when the
		// library holds data for it and the style table returns a style.
		for (int i = 1; i <= attrLibLng; i++) {
			if (sharedAttrLib.getShorts(268435484, i) != null) {
				TextStyle ts = libSet.rowAt(i);

				if (ts != null) {
					attrTable.put(i, ts);
					String sName = (String) styles2.get(i);
					String id = null;
					String name = null;
					String type = null;
					// A style with a name is written as "DEFSTYLE" plus its index under that name;
					// the others get "CELLSTYLE_" plus the index, with the type at sizeModes[2].
					if (sName != null) {
						id = "DEFSTYLE" + i;
						name = sName;
						type = UofConstants.sizeModes[1];
					} else {
						id = "CELLSTYLE_" + i;
						// The named-style link of a resolved style is hasOutline/outlineLevel, its
						// position in the styles manager (StylesManager.setAttribute, StyleAttrCache.resolveAttr).
						name = ts.hasOutline ? ts.styleName : id;
						type = UofConstants.sizeModes[2];
						// When a style has no name, a name is looked up from outlineLevel when
						// that is 0 or more; otherwise the name stays null.
						if (name == null) {
							if (ts.outlineLevel >= 0)
								name = (sm.getStyleNameFromIndex(ts.outlineLevel));
						}
					}

					writeCellStyle(ts, id, name, type, true);
					styleNames2.put(ts, id);
				}
			}
		}
	}

	/**
	 * Writes each workbook name as a bookmark under bookmarkParent, skipping null entries and the
	 * names "Extract" and "Criteria". The reference is added only when it is longer than one
	 * character.
	 */
	private void writeNamedRanges() {

		Vector<DocumentStore> svc = workbook.getNamedVector();
		if (svc == null)
			return;
		int ln = svc.size();
		if (ln < 1)
			return;

		DocumentStore store = null;
		Element names = bookmarkParent;
		for (int i = 0; i < ln; i++) {
			if ((store = svc.get(i)) != null) {
				String name = store.getName();
				if (name.equals("Extract") || name.equals("Criteria"))
					continue;
				Element book = XmlElementUtil.addChildElementWithAttr(names, "书签", "u0028", "名称");
				XmlElementUtil.addAttribute(book, "u0028", "名称", name);
				Element expr = XmlElementUtil.addChildElementWithAttr(book, "命名表达式", "u0030", "区域引用");
				String refValue = store.getItemName(workbook);
				if (refValue != null && refValue.length() > 1) {
					XmlElementUtil.addAttribute(expr, "u0030", "区域引用", refValue);
				}
				if (store.isLocalName()) {
					workbook.getSheetName(store.getCount());
				}
			}
		}

	}

	/**
	 * Releases the inherited state, drops every reference this writer holds, and clears its
	 * collections and the formula element's content.
	 */
	@Override
	public void release() {
		super.release();
		workbook = null;
		libSet = null;
		doorsSheet = null;
		sharedAttrLib = null;
		currentSheet = null;
		outputFormat = null;
		tableRanges = null;
		arrayFormulaRanges = null;
		writer = null;

		if (styleNames2 != null) {
			styleNames2.clear();
			styleNames2 = null;
		}

		if (attrTable != null) {
			attrTable.clear();
			attrTable = null;
		}

		if (distributedCells != null) {
			distributedCells.clear();
			distributedCells = null;
		}

		if (cfStyleTable != null) {
			cfStyleTable.clear();
			cfStyleTable = null;
		}

		if (arrayFormulaRoot != null) {
			arrayFormulaRoot.clearContent();
			arrayFormulaRoot = null;
		}
	}

	/**
	 * Writes an array formula for the first table range, scanning from the last one, that starts
	 * at (i, j).
	 */
	void writeArrayFormula(int i, int j, ValueWrapper wrapper) {
		if (tableRanges == null)
			return;
		for (int k = tableRanges.length - 1; k >= 0; k--) {
			CellRange range = tableRanges[k];
			if (range != null && i == range.getStartRow() && j == range.getStartColumn()) {
				Element element = XmlElementUtil.addChildElementWithAttr(arrayFormulaRoot, "区域公式", "s0123", "类型");
				XmlElementUtil.addAttribute(element, "s0123", "类型", "array");
				String tmp = rangeRef(currentSheet.getName(), range.getStartColumn(), range.getStartRow(), range.getColumnCount(), range.getRowCount());
				XmlElementUtil.addChildElement(element, "区域", "s0007").addText(tmp);
				String formula = currentSheet.textAt(wrapper, i, j);
				// Drops the first and last characters of the rendered formula, so a 10-character
				// text keeps its middle 8; text shorter than 2 characters would make substring
				// throw.
				formula = formula.substring(1, formula.length() - 1);
				XmlElementUtil.addChildElement(element, "公式", "s0125").addText(formula);
				break;
			}
		}
	}

	/**
	 * Reloads the table ranges for each sheet from row 213; an empty row leaves tableRanges null,
	 * so writeArrayFormula writes nothing.
	 */
	void loadTableRanges(DoorsRecord doorsSheet) {
		tableRanges = null;
		int ln = doorsSheet.getRowLength(213);
		if (ln == 0)
			return;
		tableRanges = new CellRange[ln];
		Object[] ts = doorsSheet.getRow(213);
		for (int i = ln - 1; i >= 0; i--) {
			tableRanges[i] = (CellRange) ts[i];
		}
	}

	/**
	 * Tells whether a header or footer part has content. Slot index*3+type must be below
	 * values.length - 1: index 2 with type 1 is slot 7, which needs at least 9 values. A null part
	 * counts as empty.
	 */
	boolean hasPrintableContent(Object[] values, int index, int type, DoorsRecord record) {
		if (index * 3 + type >= values.length - 1)
			return false;
		ComposeElement el = (ComposeElement) values[index * 3 + type];
		if (el == null)
			return false;
		int r1 = el.getStartRow();
		int r2 = el.getEndRow();
		int rc = r2 - r1;
		// A part of at most one row whose first row holds exactly two cells, the second being a
		// single CR or LF, counts as empty.
		if (rc == 1 || rc == 0) {
			Object[] vals = record.getRow(r1);
			if (vals == null)
				return false;
			int tc = record.rowLength(r1);
			// a single line break counts as empty
			if (tc == 2) {
				TextLeafElement tle = (TextLeafElement) vals[1];
				char[] cs = tle.getText().toCharArray();
				if (cs.length == 1 && ('\r' == cs[0] || '\n' == cs[0])) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Runs the whole export into a temporary "object.xml" stream. Named ranges and styles come
	 * first, then the shared rules, then each sheet, then the extension settings, and last the
	 * empty sections are detached. Any exception is logged and not thrown, so a failure leaves the
	 * tree as far as it got.
	 */
	@Override
	public void finish() {
		try {
			String s = FileUtil2.createTempPathInFcDir("object.xml");
			FileOutputStream fos = new FileOutputStream(new File(s));
			xmlWriter.setOutputStream(fos);

			writeNamedRanges();
			// Styles must be written before any sheet, because cells, rows and columns resolve
			// their style references through the maps filled here.
			writeCellStyles();
			Element tb = XmlElementUtil.addChildElement(bodyElement, "电子表格", "u0049");
			Element ff = XmlElementUtil.addChildElement(tb, "公用处理规则", "s0000");

			boolean flag = AppSettings.isPrecisionAsDisplayed(workbook.getParent());
			if (flag) {
				XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(ff, "精确度以显示值为准", "s0002", "值"), "s0002", "值", "true");
			}

			if (AppSettings.isDate1904(workbook.getParent())) {
				XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(ff, "日期系统-1904", "s0003", "值"), "s0003", "值", "true");
			}

			// These two elements receive the validations and conditional formats of all sheets, so
			// they are created once, ahead of the sheet loop.
			Element vs = XmlElementUtil.addChildElement(ff, "数据有效性集", "s0005");
			Element cf = XmlElementUtil.addChildElement(ff, "条件格式化集", "s0016");

			// Must exist before the sheets, because writeArrayFormula and writeTableFormula add to
			// it while cells are written.
			arrayFormulaRoot = XmlElementUtil.addChildElement(ff, "区域公式集", "s0122");

			XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(ff, "是否RC引用", "s0124", "值"), "s0124", "值", AppSettings.isR1C1Reference() ? "true" : "false");

			if (!AppSettings.isSheetTabShown())
				XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(ff, "是否显示工作表标签", "s0132", "值"), "s0132", "值", "false");

			if (!AppSettings.isHorizontalBarVisible(0))
				XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(ff, "是否显示水平滚动条", "s0133", "值"), "s0133", "值", "false");

			if (!AppSettings.isVerticalBarVisible(0))
				XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(ff, "是否显示垂直滚动条", "s0134", "值"), "s0134", "值", "false");

			if (AppSettings.isAutoRecalc()) {
				XmlElementUtil.addAttribute(XmlElementUtil.addChildElementWithAttr(ff, "是否自动重算", "s0174", "值"), "s0174", "值", "true");
			}

			Element contents = XmlElementUtil.addChildElement(tb, "主体", "s0024");
			Vector<SheetView> ts = workbook.getSheetVector();
			// When the header and footer record exists, the inherited data structures are set up
			// against its document before the sheet loop.
			DoorsRecord record = workbook.getParent().getRecord(265537);
			if (record != null) {
				document2 = record.getMainRecord();
				context = STWordCache.getOrCreateWord(document2, 7).getDocument();
				initDataStructures();
			}

			int ln = ts.size();
			for (int i = 0; i < ln; i++) {
				currentSheet = ts.elementAt(i);
				// Each sheet gets its own record, text document and style manager, and these must
				// be in place before its ranges are loaded and its properties written.
				document2 = currentSheet.self();
				context = STWordCache.getOrCreateWord(document2, 7).getDocument();
				styleManager = context.getAttributeStyleManager();
				setTextSheet(document2);
				// Both range caches are reloaded per sheet, so formula lookups never see the
				// previous sheet's ranges.
				loadTableRanges(document2);
				loadArrayRanges(document2);
				writeSheetProps(XmlElementUtil.addChildElementWithAttr(contents, "工作表", "s0025", "标识符 名称 隐藏 背景 式样引用"), vs, cf);
				if (selectionFlags == null)
					selectionFlags = new Hashtable<>();
				selectionFlags.put(currentSheet.getSheetId(), new boolean[] { workbook.getRowSelectedFlag(document2),
						workbook.getColumnSelectedFlag(document2) });
				Object temp = document2.getCell(210, 11);
				if (temp != null) {
					if (scenarioIds == null)
						scenarioIds = new Hashtable<>();
					scenarioIds.put(currentSheet.getSheetId(), (int[]) temp);
				}
				// Merge calculation ids are recorded only when cell 221/1 is above zero and cell
				// 210/13 exists.
				temp = document2.getCell(221, 1);
				if (temp != null && ((Integer) temp).intValue() > 0) {
					temp = document2.getCell(210, 13);
					if (temp != null) {
						if (mergeCalcs == null)
							mergeCalcs = new Hashtable<>();
						mergeCalcs.put(currentSheet.getSheetId(), (int[]) temp);
					}
				}
			}

			if (isEncrypted) {
				objectSetElement.addText("#RefFile@noEncode" + s);
			}

			// Runs after all sheets, since it writes the per-sheet data gathered in this loop.
			writeExtensionSettings();

			fos.close();
			xmlWriter.close();

			writeFontTable();
			// Each optional section is removed when nothing was added to it, so no empty container
			// is left in the output.
			if (arrayFormulaRoot.elements() == null || arrayFormulaRoot.elements().size() == 0)
				arrayFormulaRoot.detach();

			if (vs.content() == null || vs.content().size() == 0) {
				vs.detach();
			}

			if (cf.content() == null || cf.content().size() == 0) {
				cf.detach();
			}

			if (linkSetElement != null){ // choice: the link set and the numbering set, the two sections DocumentXmlWriter also detaches when empty
				if (linkSetElement.content() == null || linkSetElement.content().size() == 0) {
					linkSetElement.detach();
				}
			}
			
			if (styleSetElement != null){
				if (styleSetElement.content() == null || styleSetElement.content().size() == 0) {
					styleSetElement.detach();
				}
			}
			
			if (bookmarkParent != null){
				if (bookmarkParent.content() == null || bookmarkParent.content().size() == 0) {
					bookmarkParent.detach();
				}
			}
			
			if (autoNumRoot != null){
				if (autoNumRoot.content() == null || autoNumRoot.content().size() == 0) {
					autoNumRoot.detach();
				}
			}
			
			if (objectSetElement != null){
				if (objectSetElement.content() == null || objectSetElement.content().size() == 0) {
					objectSetElement.detach();
				}
			}

		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	/**
	 * Writes a table formula for the first entry, scanning from the last one, whose first row and
	 * column equal row - 1 and col - 1. Example: a cell at (5, 3) matches an entry starting at (4,
	 * 2).
	 */
	void writeTableFormula(int row, int col, ValueWrapper vw) {
		if (arrayFormulaRanges == null)
			return;
		row--;
		col--;
		for (int i = arrayFormulaRanges.length - 1; i >= 0; i--) {
			int[] ranges = arrayFormulaRanges[i];
			if (ranges != null && row == ranges[0] && col == ranges[1]) {
				Element e = XmlElementUtil.addChildElementWithAttr(arrayFormulaRoot, "区域公式", "s0123", "类型");
				XmlElementUtil.addAttribute(e, "s0123", "类型", "table");
				// Entry {4, 2, 6, 3} gives column 2, row 4, 2 columns and 3 rows.
				String tmp = rangeRef(currentSheet.getName(), ranges[1], ranges[0], ranges[3] - ranges[1] + 1, ranges[2] - ranges[0] + 1);
				XmlElementUtil.addChildElement(e, "区域", "s0007").addText(tmp);
				// The indexes are put back to the values the caller passed before the formula is
				// rendered.
				String s = currentSheet.textAt(vw, row + 1, col + 1);
				XmlElementUtil.addChildElement(e, "公式", "s0125").addText(s);
				break;
			}
		}
	}

	/**
	 * Reloads the ranges from the ids in cell 210/14. Slots 1 to 4 of each row's first cell become
	 * first row, first column, last row and last column; a missing row leaves its entry as four
	 * zeros.
	 */
	void loadArrayRanges(DoorsRecord doorsSheet) {
		this.arrayFormulaRanges = null;
		int[] ids = (int[]) doorsSheet.getCell(210, 14);
		if (ids == null || ids.length == 0)
			return;
		int i = 0;
		this.arrayFormulaRanges = new int[i = ids.length][4];
		Object[] temp = null;
		for (int j = 0; j < i; j++) {
			temp = doorsSheet.getRow(ids[j]);
			if (temp == null)
				continue;
			int[] temp2 = (int[]) temp[0];
			arrayFormulaRanges[j][0] = temp2[1];
			arrayFormulaRanges[j][1] = temp2[2];
			arrayFormulaRanges[j][2] = temp2[3];
			arrayFormulaRanges[j][3] = temp2[4];
		}
	}
}
