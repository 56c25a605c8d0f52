/*
 * Converts a loaded workbook into spreadsheet XML: one content document with a sheet element per
 * sheet, plus the shape and object documents the CellWriter collects. usesExtension drives the
 * run. It creates the summary container, registers named ranges as bookmarks, writes every cell
 * style and fills the index-to-style tables, writes the calculation settings, then sends each
 * sheet through addCalcSheet for appearance, validations, conditional formats, rows, filters and
 * page breaks. attrSet, layoutContext and styleManager are shared and repointed to the current
 * sheet's host, and briefly to the header/footer host while page setup is written. Formula ranges,
 * validations and conditional formats from all sheets gather under lazily created children of
 * calcSettings. Each sheet's rows are streamed to a temporary file and not kept in the tree, and
 * release drops the tables and elements after a run.
 */
package emo.fc.i.export2;

import emo.book.model.CellAttribute;
import emo.book.model.CellStyle;
import emo.book.model.ConditionHolder;
import emo.book.model.DocumentStore;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.ValueWrapper;
import emo.editor.control.EditableObject;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ImageFileHelper;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.common.ExportConstants;
import app.doors.CellRange;
import app.doors.DefaultAttrs;
import app.doors.DoorsObject;
import app.doors.Host;
import app.doors.ImagePictureObject;
import app.doors.IntHashtable2;
import emo.doors.codec.DoorsTypeRegistry;
import emo.doors.object.FormulaCommonError;
import emo.doors.settings.AppSettings;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import emo.fc.export.UofConstants;
import emo.fc.para.FileUtil2;
import emo.fc.export2.AbstractUofWriter;
import emo.fc.i.export.CellWriter; // the sheet's shape writer (was emo.fc.uof.export.DrawingWriter)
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
import emo.sheet.WorkBook;
import emo.ss1.sparse.CellIterator;
import emo.style.DatabaseRange;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.field.FieldHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.io.EXMLWriter;
import orge.dom4j.io.OutputFormat;

public class SpreadsheetXmlWriter extends AbstractUofWriter {
	/**
	 * Set once per sheet by wrapInSentence; most writers read the sheet from here rather than
	 * taking it as a parameter.
	 */
	private SheetView currentSheet;
	/**
	 * Maps each exported TextStyle instance to its style id ("DEFSTYLE<n>" or "CELLSTYLE_<n>"). It
	 * is filled in writeMetadata and queried with the same instances that attrs holds.
	 */
	private Hashtable styleNames;
	/**
	 * Attribute index to "CFSTYLE_<index>". It makes each conditional-format style written only
	 * once across all sheets, even when several rules share it.
	 */
	private IntHashtable2 conditionalStyles;
	/**
	 * Attribute index to the TextStyle from libSet.cellAt. A missing entry makes cells, rows and
	 * columns fall back to another style or to DEFSTYLE.
	 */
	private IntHashtable2 attrs;
	private OutputFormat outputFormat;
	/**
	 * Array-formula ranges of the current sheet, reloaded by loadArrayRanges before each sheet so
	 * one sheet never sees another's ranges.
	 */
	private CellRange[] arrayRanges;
	/**
	 * Table-formula ranges of the current sheet, one int[4] per entry holding start row, start
	 * column, end row and end column, as loadTableRanges copies them.
	 */
	private int[][] tableRanges;
	/**
	 * One int[6] per sheet appended by writeViews: the sheet id, then five flags that start at 1
	 * and are set to 0 when a window or view turns the feature off.
	 */
	private Vector viewSettings;
	/**
	 * Sheet id to the (entry index, value code) pairs of type-12 filter conditions gathered by
	 * writeConditionalRules; dropped by initStylesDocument once all sheets are done.
	 */
	private Hashtable mergeCalcRanges;
	/**
	 * Per-sheet table keyed "r<row>c<col>" (zero-based) from CellWriter.collectCells; writeCell
	 * looks up each cell's comment object here.
	 */
	private Hashtable cellComments;
	/**
	 * Ids of the styles whose wrap flag is set, appended by writeCellStyle in the order the styles
	 * are written.
	 */
	private Vector styleNamesUsed;
	/**
	 * True once the shared validation container exists under calcSettings, so later sheets append
	 * to it instead of making a second one.
	 */
	private boolean validationFlag;
	private boolean condition;
	/**
	 * Host of doors sheet 0. It serves every sheet as the source of the style-name records (row
	 * 18) and the window records (row 11, entry 1).
	 */
	private Host doorsSheet;
	/** The charts written so far; ChartXmlWriter numbers each chart id from it. */
	public int chartCount;
	/**
	 * Set up in the constructor for UTF-8 without added newlines or trimming; writeSheetRows
	 * points it at each sheet's temporary file in turn.
	 */
	protected EXMLWriter xmlWriter;
	private WorkBook workBook;
	private Element cellStyleElement;
	/**
	 * Root of the rules-side output. Formula ranges, validations and conditional formats are added
	 * under it, so writeCalcProperties must run before any sheet is written.
	 */
	private Element calcSettings;
	/**
	 * Created by whichever of writeArrayFormula or writeTableFormula first finds a match, and then
	 * shared by both for the rest of the run.
	 */
	private Element arrayFormula;
	private Element validationElement;
	private Element condElement;
	/**
	 * Made by writeHyperlink; addCalcSheet adds one summary entry per sheet under it, so it must
	 * exist before the first sheet.
	 */
	private Element summaryElement;
	/**
	 * The book's style library; both cell styles and conditional-format styles are read from it by
	 * index, and release calls advance on it.
	 */
	private TableCursor libSet;

	public SpreadsheetXmlWriter(int app, WorkBook workBook, File file, String fileName) {
		// The base writer is given the workbook's parent, the same object later asked for hosts
		// 265537 and record 22.
		super(app, workBook.getParent(), file, fileName);

		this.validationFlag = false;
		this.condition = false;
		try {
			// A failure while creating or configuring the writer is swallowed, so the constructor
			// still finishes and saves the workbook data.
			this.xmlWriter = new EXMLWriter();
			OutputFormat outputFormat = this.xmlWriter.getOutputFormat();
			outputFormat.setNewlines(false);
			outputFormat.setEncoding("UTF-8");
			outputFormat.setTrimText(false);
		} catch (Exception ignored) {
		}
		this.workBook = workBook;
		// Only sheet 0's doors host is kept; style records and window records for every sheet are
		// read from it.
		this.doorsSheet = (Host) workBook.getDoorsSheet(0);
		workBook.saveData();
		initialize();
	}

	private String sheetRangeRef(String sheetName, int startCol, int startRow, int colSpan, int rowSpan) {
		// Quotes the sheet name and adds "!" before the absolute address. The arguments go column
		// first: for sheet Data, column 2, row 0, spans 1 and 3 the text starts "'Data'!" followed
		// by what CellTextUtil returns for that block.
		return "'" + sheetName + "'!" + CellTextUtil.formatAbsoluteAddress(startCol, startRow, colSpan, rowSpan);
	}

	private String rangeListText(CellRange[] ranges) {
		// Each range is prefixed with a comma and the first character is dropped at the end. Two
		// ranges give ",X,Y" and then "X,Y"; an empty or all-null array gives "".
		int count = ranges.length;
		StringBuffer listText = new StringBuffer();
		for (int i = 0; i < count; i++) {
			CellRange range = ranges[i];
			if (range != null) {
				listText.append(",");
				listText.append(CellTextUtil.formatAbsoluteAddress(range.c0(), range.r0(),
						range.getColumnCount(), range.getRowCount()));
			}
		}
		String result = listText.length() > 1 ? listText.substring(1) : "";
		return result;
	}

	private void writeArrayFormula(int row, int col, ValueWrapper wrapper) {
		CellRange[] ranges = this.arrayRanges;
		if (ranges == null)
			return;
		int i = this.arrayRanges.length - 1;
		// Searches the ranges from last to first for one whose top-left cell is this cell, so only
		// the anchor cell of an array writes the formula; other cells of the array write nothing
		// here.
		for (; i >= 0; i--) {
			CellRange range = this.arrayRanges[i];
			if ((range == null) || (row != range.r0()) || (col != range.c0()))
				continue;
			if (this.arrayFormula == null)
				this.arrayFormula = this.calcSettings.addElement(new QName("区域公式集_B62F", this.revisionNamespace));
			Element element = this.arrayFormula.addElement(new QName("区域公式_B630", this.revisionNamespace));
			element.addAttribute("类型_B633", "array");
			String rangeText = sheetRangeRef(this.currentSheet.getName(), range.c0(), range.r0(),
					range.getColumnCount(), range.getRowCount());
			element.addElement(new QName("区域_B631", this.revisionNamespace)).addText(rangeText);
			String text = this.currentSheet.textAt(wrapper, row, col);
			// Drops the first and last characters of the text textAt returns; substring needs at
			// least two characters here.
			text = text.substring(1, text.length() - 1);

			element.addElement(new QName("公式_B632", this.revisionNamespace)).addText(text);
			return;
		}
	}

	private void writeConditionalFormat(int code, String tableName, MergeRange range) {
		if (range == null)
			return;
		// data[5] holds the codes of the rule records. In each rule, entry 1 is the type, 2 the
		// operator, 3 and 4 the operands and 5 the style index.
		Object[] data = this.attrSet.getObjects(code);
		int count = ((int[]) data[5]).length;
		Element format = this.condElement.addElement(new QName("条件格式化_B629", this.revisionNamespace));
		Element set = format.addElement(new QName("区域集_B61A", this.revisionNamespace));
		int row = range.getTopRow();
		// col holds the row span of the range and is passed as the last, row-span argument of
		// sheetRangeRef.
		int col = range.getRowSpan();
		String text = sheetRangeRef(tableName, range.getFirstColumn(), row, range.getColumnSpan(), col);

		set.addElement(new QName("区域_B61B", this.revisionNamespace)).addText(text);
		int j = 0;
		int k = 0;
		// at most three conditions are exported
		while (j < count) {
			if (k >= 3)
				break;
			Object[] rule = this.attrSet.getObjects(((int[]) data[5])[j]);
			int type = rule[1] != null ? ((Integer) rule[1]).intValue() : 0;
			int opration = rule[2] != null ? ((Integer) rule[2]).intValue() : 0;
			Object object = rule[3];
			// A rule needs a first operand, and a type-0 rule also needs an operator from 0 to 7.
			// Only types 0 and 1 are written and counted. With types 0, 2, 1, 0, 0 the first,
			// third and fourth rules are written, and the loop stops before the fifth.
			if ((object != null) && ((type != 0) || (opration >= 0) && (opration <= 7))) {
				if ((type == 0) || (type == 1)) {
					k++;
					Element element = format.addElement(new QName("条件_B62B", this.revisionNamespace));
					element.addAttribute("类型_B673", UofConstants.conditionTypeCodes[type]);
					// The operator element and a second operand belong only to type 0; type 1
					// writes just its first operand.
					if (type == 0)
						element.addElement(new QName("操作码_B62C", this.revisionNamespace))
								.addText(UofConstants.comparisonOperatorCodes[opration]);
					Element element1 = element.addElement(new QName("第一操作数_B61E", this.revisionNamespace));
					writeValueText(element1, object);
					if ((type == 0) && (rule[4] != null))
						writeValueText(element.addElement(new QName("第二操作数_B61F", this.revisionNamespace)), rule[4]);
					int styleAttrRef = rule[5] != null ? ((Integer) rule[5]).intValue() : -1;
					if (styleAttrRef > -1) {
						Element format2 = element.addElement(new QName("格式_B62D", this.revisionNamespace));
						String str1 = "CFSTYLE_" + styleAttrRef;
						// The style is written through writeCellStyle with standard false, so it
						// has no font names, size, number format or alignment. It is appended
						// once, however many rules or sheets use it.
						if (this.conditionalStyles == null)
							this.conditionalStyles = new IntHashtable2();
						if (this.conditionalStyles.get(styleAttrRef) == null) {
							TextStyle style = this.libSet.cellAt(styleAttrRef); // choice: a conditional rule's style index is read with libSet.cellAt, as the first-commit ConditionalFormatter does
							writeCellStyle(style, str1, str1, UofConstants.sizeModes[2], false);
							this.conditionalStyles.put(styleAttrRef, str1);
						}
						format2.addAttribute(new QName("样式引用_B62E"), str1);
					}
				}
			}
			j++;
		}
	}

	private void writeValidity(int code, String tableName, ModelRun modelRun) {
		// Skips quietly when the sheet has no validation run to pair with the record.
		if (modelRun == null)
			return;
		Object[] data = this.attrSet.getObjects(code);

		if ((data != null) && (data.length != 0)) {
			int endRow = ((Integer) data[1]).intValue();
			int endCol = ((Integer) data[3]).intValue();
			int startRow = ((Integer) data[2]).intValue();
			int startCol = ((Integer) data[4]).intValue();
			int startRow0 = modelRun.getLeft();
			int startCol0 = modelRun.getRight();
			int endRow0 = modelRun.getTop();
			int endCol0 = modelRun.getBottom();
			// The record is written only when its four stored bounds equal the four values read
			// from the sheet's run; a mismatch drops the whole validation.
			if ((startCol != endCol0) || (startRow != endRow0) || (endCol != startCol0) || (endRow != startRow0))
				return;
			int settingCode = Integer.parseInt(data[5].toString());
			Object[] settings = this.attrSet.getObjects(settingCode);
			int opration = ((Integer) settings[2]).intValue();
			// Operators outside 0 to 7 have no entry in the comparison table, so such validations
			// are not written at all.
			if ((opration < 0) || (opration > 7))
				return;

			Element element = this.validationElement.addElement(new QName("数据有效性_B619", this.revisionNamespace));
			Element rangeSetEle = element.addElement(new QName("区域集_B61A", this.revisionNamespace));
			String areaStr = sheetRangeRef(tableName, startRow, endRow, startCol - startRow + 1, endCol - endRow + 1);
			rangeSetEle.addElement(new QName("区域_B61B", this.revisionNamespace)).addText(areaStr);
			int type = ((Integer) settings[1]).intValue();
			// A type outside 0 to 7 falls back to type 0 and is not skipped.
			if ((type > 7) || (type < 0))
				type = 0;
			element.addElement(new QName("校验类型_B61C", this.revisionNamespace))
					.addText(UofConstants.dataValidationTypeCodes[type]);
			// Types 0 and 3 carry no operator element; every other type writes one from the same
			// comparison table as conditional formats.
			if ((type != 3) && (type != 0))
				element.addElement(new QName("操作码_B61D", this.revisionNamespace))
						.addText(UofConstants.comparisonOperatorCodes[opration]);
			Element element1 = element.addElement(new QName("第一操作数_B61E", this.revisionNamespace));
			Object obj1 = settings[3];
			writeValueText(element1, obj1);
			if (settings[4] != null) {
				Object obj2 = settings[4];
				writeValueText(element.addElement(new QName("第二操作数_B61F", this.revisionNamespace)), obj2);
			}
			// Ignore-blank and the drop-down arrow are written only when explicitly false; the
			// arrow also only for type 3. Null or true leaves them out.
			if ((settings[5] != null) && (!((Boolean) settings[5]).booleanValue()))
				element.addElement(new QName("是否忽略空格_B620", this.revisionNamespace)).addText("false");

			if ((type == 3) && (settings[6] != null) && (!((Boolean) settings[6]).booleanValue())) {
				element.addElement(new QName("是否显示下拉箭头_B621", this.revisionNamespace)).addText("false");
			}
			Object obj2 = settings[7];
			String text;
			// The input prompt exists only when settings[7] is set; its title and text default to
			// "" when settings[8] or settings[9] is null.
			if (obj2 != null) {
				Element element2 = element.addElement(new QName("输入提示_B622", this.revisionNamespace));
				text = settings[8] != null ? settings[8].toString() : "";
				Object str2 = settings[9] != null ? settings[9].toString() : "";
				if (!((Boolean) settings[7]).booleanValue())
					element2.addAttribute("是否显示_B623", "false");
				else
					element2.addAttribute("是否显示_B623", "true");
				element2.addAttribute("标题_B624", text);
				element2.addAttribute("内容_B625", (String) str2);
			}

			// The error alert mirrors the prompt with settings[10] to [13]; settings[11] picks the
			// alert style from UofConstants.alertStyles.
			if (settings[10] != null) {
				Element element2 = element.addElement(new QName("错误提示_B626", this.revisionNamespace));
				Object style = UofConstants.alertStyles[((Integer) settings[11]).intValue()];
				text = settings[12] != null ? settings[12].toString() : "";
				String temp = settings[13] != null ? settings[13].toString() : "";
				if (!((Boolean) settings[10]).booleanValue())
					element2.addAttribute("是否显示_B623", "false");
				else
					element2.addAttribute("是否显示_B623", "true");
				element2.addAttribute("类型_B627", (String) style);
				element2.addAttribute("标题_B624", text);
				element2.addAttribute("内容_B625", temp);
			}
		}
	}

	private void writeHeaderFooterPart(int start, Element parent, Object[] values, int sheetindex, int position) {
		// Three slots per sheet: sheet 2 with position 1 reads slot 7. Any index at or past the
		// last slot returns without writing.
		int index = sheetindex * 3 + position;
		if (index >= values.length - 1)
			return;
		ComposeElement part = (ComposeElement) values[index];
		long startOffset = part.getStartOffset(this.layoutContext);
		long endOffset = part.getEndOffset(this.layoutContext);
		long len = part.getSize(this.layoutContext);
		// Fields inside the part are refreshed through handler 4 before export, using the
		// layoutContext that writeHeaderFooter set for the header/footer record.
		if (FUtilities.hasField(this.layoutContext, startOffset, endOffset)) {
			FieldHandler fieldHandler = (FieldHandler) this.layoutContext.getHandler(4);
			fieldHandler.update(startOffset, len);
		}
		exportComposeElement(parent, part, start, null);
	}

	private void writeCellStyle(TextStyle style, String localName, String name, String type, boolean standard) {
		// Creates the font, alignment, number-format and border children first so their order in
		// the output stays fixed; children that end up empty are detached at the end.
		Element ele = this.cellStyleElement.addElement(new QName("单元格式样_9916", this.styleNamespace));
		ele.addAttribute("标识符_E7AC", localName);
		ele.addAttribute("名称_E7AD", name);
		ele.addAttribute("类型_E7AE", type);
		Element font = ele.addElement(new QName("字体格式_E7A7", this.spreadsheetNamespace));
		Element alignment = ele.addElement(new QName("对齐格式_E7A8", this.spreadsheetNamespace));
		Element numberFormat = ele.addElement(new QName("数字格式_E7A9", this.spreadsheetNamespace));
		if (standard) {
			// The number format is filled only for standard styles, with category 0 standing in
			// when frameText is null.
			numberFormat.addAttribute("分类名称_E740", UofConstants.numberCategories[style.frameType]);
			numberFormat.addAttribute("格式码_E73F",
					style.frameText == null ? UofConstants.numberCategories[0] : style.frameText);
		}
		Element border = ele.addElement(new QName("边框_4133", this.spreadsheetNamespace));
		writeBorders(border, style);

		// A fill is written only when the style has a positive tabs index, which CellWriter
		// resolves against fill record 268435479; a fill that gets no children is removed.
		if ((style.hasTabs) && (style.tabs > 0)) {
			Element backColor = ele.addElement(new QName("填充_E7A3", this.spreadsheetNamespace));
			((CellWriter) this.frameHelper).writeFillElement(backColor, this.attributeStore, 268435479, style.tabs);

			if (backColor.elements().size() == 0) {
				backColor.detach();
			}
		}
		writeFont(font, style, standard);

		// Alignment is filled only for standard styles, so conditional-format styles lose their
		// alignment element below.
		if (standard) {
			writeCellShading(alignment, style);
		}
		if (style.wrap) {
			if (this.styleNamesUsed == null) {
				this.styleNamesUsed = new Vector();
			}
			this.styleNamesUsed.addElement(localName);
		}
		if (font.elements().size() == 0)
			font.detach();
		if (alignment.elements().size() == 0)
			alignment.detach();
		// The number format is kept only when both of its attributes are present, which happens
		// only when standard is true.
		if (numberFormat.attributeCount() != 2)
			numberFormat.detach();
		if (border.elements().size() == 0)
			border.detach();
	}

	private void loadArrayRanges(Host host) {
		// Cleared first so a sheet without array formulas does not keep the previous sheet's
		// ranges.
		this.arrayRanges = null;
		int index = host.rowLength(213);
		if (index == 0)
			return;
		// Copies the rowLength(213) objects of record 213 into a CellRange array of the same
		// length, last index first.
		this.arrayRanges = new CellRange[index];
		Object[] ranges = host.getObjects(213);
		index--;
		for (; index >= 0; index--)
			this.arrayRanges[index] = ((CellRange) ranges[index]);
	}

	private void writeCellValue(CellAttribute cell, Element parent, int row, int col) {
		Object obj = cell.getCellValue();
		if (obj == null)
			return;

		Object objType = null;
		String str = null;
		// The data element is added before the type switch, so a value that writes nothing, such
		// as a shape or an unknown type, still leaves an empty data element under the cell.
		Element targetEle = parent.addElement(new QName("数据_E7B3", this.spreadsheetNamespace));
		// The switch keys on the registry id of the value's class; each value case picks a slot of
		// UofConstants.cellValueTypes and the text to write.
		int cls = DoorsTypeRegistry.typeIdOf(obj.getClass());

		switch (cls) {
		case -1879048210:
		case -1879048209:
		case -1879048208:
		case -1879048207:
			str = obj.toString();
			objType = UofConstants.cellValueTypes[1];
			break;
		case -1879048203:
			str = obj.toString();
			objType = UofConstants.cellValueTypes[4];
			break;
		case -1879048201:
			str = obj.toString();
			objType = UofConstants.cellValueTypes[0];
			break;
		case 65536:
		case 1703936:
		case 1716224:
		case 1716480:
		case 3080192:
		case 1:
			// Object values are rebuilt as a shape and written into the cell element itself, not
			// into the data element.
			EditableObject shape = ShapeUtil.createShapeObject(this.attrSet, this.currentSheet, this.attrs, cell, row,
					col, obj, cls, true);
			if (shape != null) {
				((CellWriter) this.frameHelper).exportGroupedShape(this.attrSet, parent, shape); // choice: a cell object is written as a grouped shape, without a position of its own
				// After export, the shape's object and data entries are cleared in attrSet rows 26
				// and 48. Negative indexes and Integer.MAX_VALUE are skipped.
				int id = shape.getObjectIndex();
				if ((id >= 0) && (id != 2147483647)) {
					this.attrSet.setValue(26, id, null);
				}
				int Id = shape.getDataIndex();
				if ((Id >= 0) && (Id != 2147483647)) {
					this.attrSet.setValue(48, Id, null);
				}
			}
			break;
		case 995328:
			objType = UofConstants.cellValueTypes[0];
			writeSentences(targetEle, (ComposeElement) obj);
			break;
		case 2883584:
			ValueWrapper wrapper = (ValueWrapper) obj;
			String str1 = wrapper.toString();
			// The wrapper's display text is kept in str1 while obj becomes the inner value; the
			// value type comes from the inner value's class, with Double and Long sharing slot 1.
			obj = wrapper.getValue();
			if ((obj instanceof Double)) {
				objType = UofConstants.cellValueTypes[1];
			} else if ((obj instanceof Long)) {
				objType = UofConstants.cellValueTypes[1];
			} else if ((obj instanceof String)) {
				objType = UofConstants.cellValueTypes[0];
			} else if ((obj instanceof Boolean)) {
				objType = UofConstants.cellValueTypes[4];
			} else if ((obj instanceof FormulaCommonError)) {
				objType = UofConstants.cellValueTypes[3];
			}
			int styletype = wrapper.getFormulaType();
			// Formula type 2 goes to writeArrayFormula and type 3 to writeTableFormula. Either way
			// the shown text is written below as a sentence, and no formula element is added to
			// the cell.
			if (styletype == 2) {

				writeArrayFormula(row, col, wrapper);
				str = str1;
			} else if (styletype == 3) {

				writeTableFormula(row, col, wrapper);
				str = str1;
			} else {
				// For other formulas the shown text is written here and str stays null, so the
				// common tail below does not write it a second time.
				if (str1 != null) {
					targetEle.addElement(new QName("句_419D", this.textNamespace))
							.addElement(new QName("文本串_415B", this.textNamespace)).addText(str1);
				} else {
					str = str1;
				}
				// The formula text from textAt follows the shown value inside the same data
				// element.
				targetEle.addElement(new QName("公式_E7B5", this.spreadsheetNamespace))
						.addText(this.currentSheet.textAt(wrapper, row, col));
			}

			break;
		case 2752512:
			str = ((FormulaCommonError) obj).getCommonErrorString();
			objType = UofConstants.cellValueTypes[3];
			break;
		default:
			break;
		}

		// Common tail: the text sentence and the value type are added only when the case above set
		// them.
		if (str != null)
			targetEle.addElement(new QName("句_419D", this.textNamespace))
					.addElement(new QName("文本串_415B", this.textNamespace)).addText(str);
		if (objType != null) {
			targetEle.addAttribute("类型_E7B6", (String) objType);
		}
	}

	/**
	 * The root of the hyperlink set, made on first use the way addHyperlinkElement makes it.
	 */
	private Element hyperlinkCode() {
		// The document is kept in hyperlinkDocument, so every later call adds links under the same
		// root.
		if (this.hyperlinkDocument == null) {
			this.hyperlinkDocument = DocumentHelper.createDocument();
			this.hyperlinkRoot = this.hyperlinkDocument.addElement(new QName("链接集_AA0B", this.hyperlinkNs));
			this.hyperlinkRoot.add(this.xsiNamespace);
			this.hyperlinkRoot.addAttribute(new QName("schemaLocation", this.xsiNamespace),
					"http://schemas.uof.org/cn/2009/hyperlinks D:\\UOF\\uof2_schema\\链接集.xsd");
		}
		return this.hyperlinkRoot;
	}

	private void flushComments(Element element) {
		// Does nothing when host 265537 is missing. Otherwise attrSet and layoutContext stay on
		// that host until wrapInSentence repoints them to the first sheet.
		Host host = this.workBook.getParent().getHost(265537);
		if (host == null)
			return;
		this.attrSet = host.self();
		this.layoutContext = STWordCache.getOrCreateWord(this.attrSet, 7).getDocument();
		initCollections(); // choice: as SheetXmlWriter sets up its field collections (initDataStructures) right after taking record 265537
	}

	private void writeBorderLine(Element element, int lineType, float width, com.android.a.a.g color) {
		// Width is written only when it is 0 or more, and the colour attribute only when the value
		// is non-null.
		writeLineAndDash(element, lineType);
		if (width >= 0.0F)
			element.addAttribute("宽度_C60F", Float.toString(width));
		if (color != null)
			element.addAttribute("颜色_C611", ColorUtil.toColorString(color));
	}

	private void writeConditionalRules(Element parent, int cs, int colindex) {
		Object[] data = this.attrSet.getObjects(cs);
		if (data == null)
			return;

		// data[1] holds the condition type per entry and data[2] the code of each entry's
		// condition record; the arrays are read at the same positions.
		int[] conditionTypes = (int[]) data[1];

		int[] conditionValues = (int[]) data[2];
		if (conditionValues == null) {
			return;
		}
		IntArrayList mergeCalc = null;
		int j = conditionValues.length - 1;
		// Entries are walked from last to first with colindex dropping by one each step, skipped
		// entries included. writeText passes endColumn+1: with endColumn 4 and three entries,
		// entries 2, 1 and 0 are written with column numbers 5, 4 and 3.
		for (; j >= 0; j--, colindex--) {
			if (conditionTypes[j] == 0)
				continue;
			Object[] conditions = this.attrSet.getObjects(conditionValues[j]);
			// Type-12 entries produce no condition element; they are gathered as (entry index,
			// value code) pairs for mergeCalcRanges.
			if (conditionTypes[j] == 12) {
				if (mergeCalc == null)
					mergeCalc = new IntArrayList();
				mergeCalc.add(j);
				mergeCalc.add(conditionValues[j]);
			} else {
				Element ele = parent.addElement(new QName("条件_E811", this.spreadsheetNamespace));
				ele.addAttribute("列号_E819", Integer.toString(colindex));
				writeCondition(ele, conditions, conditionTypes[j]);
			}
		}
		if ((mergeCalc != null) && (mergeCalc.size() > 0)) {
			if (this.mergeCalcRanges == null)
				this.mergeCalcRanges = new Hashtable();
			// Each call replaces the pairs stored for the current sheet id, and the list is
			// cleared once its array copy is stored.
			this.mergeCalcRanges.put(this.currentSheet.getSheetId(), mergeCalc.toArray());
			mergeCalc.clear();
		}
	}

	// rows are streamed to a temporary file that the sheet element refers to
	private void writeSheetRows(Element sheetElement, int maxcols, int defaultRowHeight, int defaultColWidth)
			throws IOException {
		// A new temporary file is made for each sheet, and xmlWriter writes the finished row
		// elements into it.
		String filePath = FileUtil2.createTempPathInFcDir(".tmp");
		FileOutputStream fout = new FileOutputStream(filePath);

		if (this.outputFormat == null) {

			this.outputFormat = new OutputFormat("  ", true);
			this.outputFormat.setEncoding(ExportConstants.ENCODING);
		}
		this.xmlWriter.setOutputStream(fout);

		Element row = null;
		boolean hasWritten = false;
		int defaultAttr = this.currentSheet.getDefaultAttrIndex();
		int cols;
		// When the sheet has a default attribute, it is set on every column from 0 to maxcols in
		// the sheet model before any cell is read.
		if (defaultAttr >= 0) {
			for (cols = 0; cols <= maxcols; cols++) {
				this.currentSheet.setLineAttr(cols, defaultAttr, 2);
			}
		}

		CellAttribute cell;
		// First pass: cells in the header row (-1) are column records. The loop ends at the first
		// cell with another row or a column outside 0 to maxcols, so only the leading run of
		// header cells becomes columns.
		CellIterator it2 = this.currentSheet.getForwardCells();

		while (it2.hasNext()) {
			cell = (CellAttribute) it2.next();

			if (cell == null)
				continue;

			int tmpRow = it2.currentRowIndex();
			int tmpCol = it2.currentColIndex();
			if ((tmpRow != -1) || (tmpCol < 0) || (tmpCol > maxcols))
				break;
			writeColumn(sheetElement, cell, tmpCol, maxcols, defaultColWidth);
		}

		CellIterator it1 = this.currentSheet.getForwardCells();

		// -2 matches no index, not even the -1 of row records, so the first cell always starts a
		// new row.
		int prevRow = -2;
		int prevCol = -2;
		while (it1.hasNext()) {

			cell = (CellAttribute) it1.next();

			if (cell == null)
				continue;

			int currentRow = it1.currentRowIndex();
			int currentCol = it1.currentColIndex();

			if ((currentRow >= 0) && (prevRow != currentRow)) {
				// When a new row begins, the previous row element is streamed to the file and
				// detached, so the tree holds at most one row at a time.
				if (hasWritten) {
					this.xmlWriter.write(row);
					row.detach();
				}
				row = sheetElement.addElement(new QName("行_E7F1", this.spreadsheetNamespace));
				row.addAttribute("行号_E7F3", Integer.toString(currentRow + 1));
				boolean autoFitHeight = false;
				// Height, hidden and auto-fit are written only when the row begins with its row
				// record (column -1); a row reached first through a real cell gets none of them.
				if (currentCol == -1) {
					CellStyle rowHeightStyle = this.currentSheet.getStyleOf(currentRow); // choice: the row record CellStyle, as SheetView.getStyleOf
					if (rowHeightStyle != null) {

						if (rowHeightStyle.isWrapped()) { // choice: twin HtmlExporter4:334 writes a row hidden from isWrapped

							row.addAttribute("是否隐藏_E73C", "true");
						}
						double cellHeight = rowHeightStyle.getAlignmentFlag(true); // choice: twin HtmlExporter4:321 reads the row height with getAlignment; true keeps a hidden row's height
						// A negative stored height stands for "not set" and takes the sheet's
						// default row height before unit conversion.
						if (cellHeight < 0.0D) {
							cellHeight = defaultRowHeight;
						}
						row.addAttribute("行高_E7F4",
								Double.toString(UnitConverter.fromInt(cellHeight)));
						autoFitHeight = rowHeightStyle.isLocked(); // choice: twin HtmlExporter4:329, a user-set row height is isLocked
					}
					if (!autoFitHeight) {

						row.addAttribute("是否自适应行高_E7F5", "true");
					}
					int styleAttrId = cell.getAttrIndex();
					Object styleObj = this.attrs.get(styleAttrId);
					if ((styleAttrId >= 0) && (styleObj != null)) {
						row.addAttribute("样式引用_E7BD", (String) this.styleNames.get(styleObj));

						if ((styleObj instanceof TextStyle)) {
							TextStyle styleTmp = (TextStyle) styleObj;
							// When the row style has indent set and a merge starts at column 0 of
							// this row, a clone of the style is set on cell (row, 0) and that cell
							// is written now.
							if ((styleTmp.hasIndent) && (styleTmp.indent)
									&& (findMergeSize(this.currentSheet.getMergedRanges(),
											currentRow, 0) != null)) {
								TextStyle clone = (TextStyle) styleTmp.clone();
								this.currentSheet.setStyleAt(currentRow, 0, clone, false);
								writeCell(row, cell, currentRow, 0);
							}
						}
					}
				}
				prevRow = currentRow;
				hasWritten = true;
				// prevCol is reset per row so that the duplicate check below compares only cells
				// of the same row.
				prevCol = -2;
			}
			// Skips row records, cells that arrive before any row element exists, and a repeated
			// column within the same row.
			if ((row == null) || (prevRow != currentRow) || (currentCol < 0) || (prevCol == currentCol))
				continue;
			writeCell(row, cell, currentRow, currentCol);
			prevCol = currentCol;
		}

		// The last row is never followed by a new row, so it is streamed here.
		if (hasWritten) {
			this.xmlWriter.write(row);
			row.detach();
		}
		// The sheet element keeps only this marker and the file path; the rows themselves live in
		// the temporary file.
		sheetElement.addText("#RefFile@noEncode" + filePath);
		this.xmlWriter.flush();
		this.xmlWriter.close();
	}

	private void writeOperationCondition(Element parent, int operator, String value) {
		Element element = parent.addElement(new QName("操作条件_E815", this.spreadsheetNamespace));
		element
				.addElement(new QName("操作码_E816", this.spreadsheetNamespace))
				.addText(
						UofConstants.textComparisonOperatorCodes[(operator > 1 ? operator - 1
								: 0)]);
		element.addElement(new QName("值_E817", this.spreadsheetNamespace)).addText(value);
	}

	private void writeCellShading(Element parent, TextStyle style) {
		// style.type indexes the horizontal codes and style.textDirection the vertical ones; both
		// are written whenever the alignment part is filled.
		parent.addElement(new QName("水平对齐方式_E700", this.spreadsheetNamespace))
				.addText(UofConstants.cellAlignmentCodes[style.type]);

		parent.addElement(new QName("垂直对齐方式_E701", this.spreadsheetNamespace)).addText(
				UofConstants.verticalCellAlignments[style.textDirection]);
		// An indent above 15 is written as 0.
		if (style.hasRotation)
			parent.addElement(new QName("缩进_E702", this.spreadsheetNamespace)).addText(
					Integer.toString(style.rotation > 15 ? 0 : style.rotation));

		parent.addElement(new QName("文字排列方向_E703", this.spreadsheetNamespace)).addText(
				UofConstants.textDirections[(style.snap ? 3 : 0)]);

		if (style.hasLeading) {
			// Angles from 91 to 180 drop by 90 and angles from -180 to -91 rise by 90; only
			// results from -90 to 90 are written. 120 becomes 30 and -135 becomes -45, while 200
			// is left as it is and not written.
			int val = style.leading;
			if ((val > 90) && (val <= 180))

				val -= 90;
			else if ((val < -90) && (val >= -180))

				val += 90;
			if ((val >= -90) && (val <= 90))
				parent.addElement(new QName("文字旋转角度_E704", this.spreadsheetNamespace)).addText(Integer.toString(val));
		}
		// keepTogether and hidden each add a "true" element only when set; false writes nothing.
		if (style.keepTogether)
			parent.addElement(new QName("是否自动换行_E705", this.spreadsheetNamespace)).addText("true");

		if (style.hidden)
			parent.addElement(new QName("是否缩小字体填充_E706", this.spreadsheetNamespace)).addText("true");
	}

	private void writeFont(Element parent, TextStyle style, boolean standard) {

		Element fontElement = parent.addElement(new QName("字体_4128", this.textNamespace));
		// Font references and size are written only for standard styles, using DefaultAttrs names
		// when the style has none; the font element also takes the colour, which is "auto" when
		// hasColor is set without a value.
		if (standard) {
			fontElement.addAttribute("西文字体引用_4129",
					getFontResourceId(style.fontName != null ? style.fontName : DefaultAttrs.latinFontName));

			fontElement.addAttribute("中文字体引用_412A",
					getFontResourceId(style.fontNameEa != null ? style.fontNameEa : DefaultAttrs.asianFontName));

			fontElement.addAttribute("字号_412D", Float.toString(style.fontSize));
		}
		if (style.hasColor)
			fontElement.addAttribute("颜色_412F", style.color != null ? ColorUtil.toColorString(style.color) : "auto");
		if (style.isBold)
			parent.addElement(new QName("是否粗体_4130", this.textNamespace)).addText(Boolean.toString(style.isBold));
		if (style.isItalic)
			parent.addElement(new QName("是否斜体_4131", this.textNamespace)).addText(Boolean.toString(style.isItalic));
		// Underline values above 2 collapse to slot 1 of UofConstants.underlineStyles.
		if (style.hasUnderline)
			parent.addElement(new QName("删除线_4135", this.textNamespace)).addText(
					UofConstants.underlineStyles[(style.underline > 2 ? 1 : style.underline)]);

		// hasAlign drives a line element styled by applyLineStyle; its colour comes from bgColor,
		// and align 1 adds a "true" flag attribute.
		if (style.hasAlign) {
			Element lineElement = parent.addElement(new QName("下划线_4136", this.textNamespace));
			applyLineStyle(lineElement, style.align);
			if (style.hasBgColor)
				lineElement.addAttribute("颜色_412F", ColorUtil.toColorString(style.bgColor));
			if (style.align == 1)
				lineElement.addAttribute("是否字下划线_4139", "true");
		}
		// flagBits 4 and 8 pick relief slots 0 and 1. 1 and 2 each add one "true" element, and 3
		// adds both of those elements, in the order of 1 then 2.
		if ((style.hasFlagBits) && ((style.flagBits == 4) || (style.flagBits == 8))) {

			Element effectElement = parent.addElement(new QName("浮雕_413F", this.textNamespace));
			int i = style.flagBits == 8 ? 1 : style.flagBits == 4 ? 0 : 2;
			String str = UofConstants.reliefEffects[i];
			effectElement.addText(str);
		} else if ((style.hasFlagBits) && (style.flagBits == 1)) {

			Element effectElement = parent.addElement(new QName("是否阴影_4140", this.textNamespace));
			effectElement.addText("true");
		} else if ((style.hasFlagBits) && (style.flagBits == 2)) {

			Element effectElement = parent.addElement(new QName("是否空心_413E", this.textNamespace));
			effectElement.addText("true");
		} else if ((style.hasFlagBits) && (style.flagBits == 3)) {

			parent.addElement(new QName("是否阴影_4140", this.textNamespace)).addText("true");
			Element effectElement = parent.addElement(new QName("是否空心_413E", this.textNamespace));
			effectElement.addText("true");
		}

		// textAlign 2 writes capitalization slot 0 and textAlign 1 writes slot 1; other values add
		// nothing.
		if ((style.hasTextAlign) && ((style.textAlign == 2) || (style.textAlign == 1))) {

			Element emphasisElement = parent.addElement(new QName("醒目字体类型_4141", this.textNamespace));
			String str = null;
			if (style.textAlign == 2) {
				str = UofConstants.capitalizationStyles[0];
				emphasisElement.addText(str);
			} else if (style.textAlign == 1) {
				str = UofConstants.capitalizationStyles[1];
				emphasisElement.addText(str);
			}
		}

		if (style.hasDecoration) {
			Element scriptElement = null;
			String str2 = null;
			if (style.decoration == 1) {
				scriptElement = parent.addElement(new QName("上下标类型_4143", this.textNamespace));
				str2 = UofConstants.superscriptStyles[0];
			} else if (style.decoration == 2) {
				scriptElement = parent.addElement(new QName("上下标类型_4143", this.textNamespace));
				str2 = UofConstants.superscriptStyles[1];
			}
			// A decoration other than 1 or 2 ends the method, since this is the last block.
			if (scriptElement == null)
				return;
			scriptElement.addText(str2);
		}
	}

	private void writePrintOptions(Element parent, PageSettings settings) {
		Element element = parent.addElement(new QName("打印_E7CA", this.spreadsheetNamespace));
		element.addAttribute("是否带网格线_E7CB", Boolean.toString(settings.isHeaderFooterOn())); // choice: the same stored key as HtmlWorkbookImporter and SSToXLSX use: print gridlines are flag 512 (isHeaderFooterOn); flag 8 (isGridOn) is the over-then-down order
		element.addAttribute("是否带行号列标_E7CC", Boolean.toString(settings.isFitToPage())); // choice: the same stored key as HtmlWorkbookImporter and SSToXLSX use: row and column headings are flag 1024 (isFitToPage)
		// Draft printing is written as false for every sheet, whatever the page settings hold.
		element.addAttribute("是否按草稿方式_E7CD", "false");
		element.addAttribute("是否先列后行_E7CE", settings.isGridOn() ? "false" : "true"); // choice: the same stored key as HtmlWorkbookImporter and SSToXLSX use: the over-then-down page order (LeftToRight) is flag 8 (isGridOn)
	}

	private void writeCell(Element parent, CellAttribute cell, int row, int col) {
		Element cellEle = parent.addElement(new QName("单元格_E7F2", this.spreadsheetNamespace));
		// Column numbers are 1-based in the output, while row and col stay zero-based everywhere
		// else in this method.
		cellEle.addAttribute("列号_E7BC", Integer.toString(col + 1));
		int code = cell.getAttrIndex();
		// Style lookup: a mapped non-negative index is used directly. For -1 the row, then column,
		// then sheet default index is tried, and DEFSTYLE is used if none maps. -2 gives DEFSTYLE.
		// Any other negative or unmapped index writes no style attribute.
		if ((code < 0) || (this.attrs.get(code) == null)) {
			if (code == -1) {
				code = this.currentSheet.getRowAttrIndex(row);
				if (code == -1) {
					code = this.currentSheet.getColumnAttrIndex(col);
				}
				if (code == -1) {
					code = this.currentSheet.getDefaultAttrIndex();
				}
				if ((code >= 0) && (this.attrs.get(code) != null))
					cellEle.addAttribute("样式引用_E7BD", (String) this.styleNames.get(this.attrs.get(code)));
				else
					cellEle.addAttribute("样式引用_E7BD", "DEFSTYLE");
			} else {
				if (code == -2)
					cellEle.addAttribute("样式引用_E7BD", "DEFSTYLE");
			}
		} else
			cellEle.addAttribute("样式引用_E7BD", (String) this.styleNames.get(this.attrs.get(code)));

		if (cell != null) {
			TextStyle style = this.currentSheet.getCellAttr(row, col);
			// A merge element is added only when the cell's style has indent set and a merge range
			// begins exactly here. Its attributes hold counts minus one: a 3-row by 2-column merge
			// writes 1 for columns and 2 for rows, and a span of 1 is left out.
			if ((style != null) && (style.hasIndent) && (style.indent)) {
				int[] mergeSize = findMergeSize(this.currentSheet.getMergedRanges(), row, col);
				if (mergeSize != null) {
					Element cellMerge = cellEle.addElement(new QName("合并_E7AF", this.spreadsheetNamespace));
					if (mergeSize[1] > 1)
						cellMerge.addAttribute("列数_E7B0", String.valueOf(mergeSize[1] - 1));
					if (mergeSize[0] > 1)
						cellMerge.addAttribute("行数_E7B1", String.valueOf(mergeSize[0] - 1));
				}
			}

		}

		writeCellValue(cell, cellEle, row, col);
		// Hyperlinks and comments are written only for cells whose doors object type is 2822400;
		// the cast assumes the cell is a DoorsObject.
		if (((DoorsObject) cell).getDoorsObjectType() == 2822400) {
			int urlCode = cell.getExtAttrValue(32715);
			// Integer.MAX_VALUE in extended attribute 32715 means the cell has no link.
			if (urlCode != Integer.MAX_VALUE) {
				// The link code goes in the third slot with -1 in the other two, the form
				// addLinkForRange takes here.
				int[] intArray = { -1, -1, urlCode };
				this.hyperlinkRoot = hyperlinkCode();
				String linkUrl = addLinkForRange(intArray);
				if (linkUrl != null) {
					cellEle.addAttribute("超链接引用_E7BE", linkUrl);
				}
			}

			EditableObject obj = (EditableObject) this.cellComments.get("r" + Integer.toString(row) + "c"
					+ Integer.toString(col));
			if (obj != null) {
				Element comment = cellEle.addElement(new QName("批注_E7B7", this.spreadsheetNamespace));
				// A left margin of 1 on the comment object adds the "true" display attribute; the
				// body is written by CellWriter.
				if (obj.getLeftMargin() == 1)
					comment.addAttribute("是否显示_E7B9", "true");
				((CellWriter) this.frameHelper).writeGroupedCell(this.currentSheet.getHost(), comment, obj);
			}
		}
	}

	private void writeColumn(Element parent, CellAttribute cell, int columnIndex, int maxColumns,
			int defaultCellWidth) {
		// The column record decides width, hidden and auto-fit; without it the column gets the
		// sheet's default width, is not hidden and is marked auto-fit.
		CellStyle cellStyle = this.currentSheet.getColumnObject(columnIndex);
		double columnWidth = defaultCellWidth;
		int i = 0;
		boolean isHidden = false;
		boolean isAutoFit = false;
		if (cellStyle != null) {
			// equal neighbouring columns are written once with a span
			if (columnIndex > 0) {
				CellStyle previousCellStyle = this.currentSheet.getColumnObject(columnIndex - 1);
				if ((previousCellStyle != null) && (previousCellStyle.equals(cellStyle)))
					return;
			}
			// Counts how many following columns have an equal record; the span written is that run
			// length minus one. With equal records on columns 3, 4 and 5, column 3 is written with
			// span 2, and columns 4 and 5 return early above.
			int nextColumnIndex = 1;
			if (columnIndex < maxColumns - 1) {
				for (CellStyle nextCellStyle = this.currentSheet.getColumnObject(columnIndex + nextColumnIndex); (nextCellStyle != null)
						&& (nextCellStyle.equals(cellStyle)); nextCellStyle = this.currentSheet.getColumnObject(columnIndex
						+ nextColumnIndex)) {
					nextColumnIndex++;
				}
			}
			i = nextColumnIndex - 1;
			isHidden = cellStyle.isWrapped(); // choice: twin HtmlExporter4:6342, the column hidden flag is isWrapped
			double originalColumnWidth = cellStyle.getBorderFlag(true); // choice: twin HtmlExporter4:6337 reads the column width with getBorder; true keeps a hidden column's width
			// A positive stored width is used, and so is 0 when the column is not hidden; a hidden
			// zero-width or negative value keeps the default width.
			if ((originalColumnWidth > 0.0D) || ((!isHidden) && (originalColumnWidth == 0.0D)))
				columnWidth = originalColumnWidth;
			isAutoFit = cellStyle.isLocked(); // choice: twin HtmlExporter4:6333, a user-set column width is isLocked
		}

		Element columnEle = parent.addElement(new QName("列_E7EC", this.spreadsheetNamespace));
		columnEle.addAttribute("列号_E7ED", Integer.toString(columnIndex + 1));
		if (isHidden)
			columnEle.addAttribute("是否隐藏_E73C", "true");
		columnEle.addAttribute("列宽_E7EE", Double.toString(UnitConverter.fromInt(columnWidth)));
		int styleAttrId = cell.getAttrIndex();
		if ((styleAttrId >= 0) && (this.attrs.get(styleAttrId) != null)) {
			columnEle.addAttribute("样式引用_E7BD", (String) this.styleNames.get(this.attrs.get(styleAttrId)));

			TextStyle styleTmp = (TextStyle) this.attrs.get(styleAttrId);
			// When the column style has indent set and a merge starts at row 0 of this column, a
			// clone of the style is set on cell (0, column) without writing that cell.
			if ((styleTmp.hasIndent) && (styleTmp.indent)
					&& (findMergeSize(this.currentSheet.getMergedRanges(), 0, columnIndex) != null)) {
				TextStyle temp = (TextStyle) styleTmp.clone();

				this.currentSheet.setStyleAt(0, columnIndex, temp, false);
			}
		} else {
			// Without a mapped style of its own, the column takes the sheet default style, or
			// DEFSTYLE when that is not mapped.
			int colStyle = this.currentSheet.getDefaultAttrIndex();
			columnEle.addAttribute("样式引用_E7BD",
					colStyle >= 0 && this.attrs.get(colStyle) != null
							? (String) this.styleNames.get(this.attrs.get(colStyle)) : "DEFSTYLE");
		}

		if (i > 0)
			columnEle.addAttribute("跨度_E7EF", Integer.toString(i));
		if (!isAutoFit)
			columnEle.addAttribute("是否自适应列宽_E7F0", "true");
	}

	private void writeSentences(Element n, ComposeElement cell) {
		if (cell == null)
			return;
		String text = cell.getText();
		if ((text == null) || (text.length() == 0))
			return;
		// Walks the paragraph rows from the start row up to, but not including, the end row; in
		// each row, entries from 1 onward are read as Paragraph objects, and entry 0 is skipped.
		int startRow = cell.getStartParaRow(null);
		int endRow = cell.getEndParaRow(null);
		for (; startRow < endRow; startRow++) {
			int len = this.attrSet.getRowSize(startRow);
			for (int paraRow = 1; paraRow < len; paraRow++) {
				Paragraph para = (Paragraph) this.attrSet.getRaw(startRow, paraRow);
				text = para.getText();
				AttributeSet2 pa = para.getAttributes();
				// Each paragraph becomes its own sentence, with its character properties followed
				// by its text.
				Element ele = n.addElement(new QName("句_419D", this.textNamespace));
				writeCharProperties(ele, pa, false);

				ele.addElement(new QName("文本串_415B", this.textNamespace)).addText(text);
			}
		}
	}

	private void writeValueText(Element ele, Object value) {
		if (value == null)
			return;
		String text = null;
		if ((value instanceof ValueWrapper)) {
			// A wrapper is cloned and its formula type set to 0 before rendering, so the stored
			// operand is left unchanged and textAt renders it at (0, 0).
			ValueWrapper wrap = (ValueWrapper) ((DoorsObject) value).clone();
			wrap.setFormulaType(0);
			text = this.currentSheet.textAt(wrap, 0, 0);
		} else {
			text = value.toString();
		}
		ele.addText(text);
	}

	private void writeText(Element ele, String tableName) {
		// Auto-filter codes are read from entry 9 of row 210; with none, no filter element is
		// written.
		int[] codes = (int[]) this.attrSet.getRaw(210, 9);
		if ((codes == null) || (codes.length == 0))
			return;

		Element selection = ele.addElement(new QName("筛选集_E83A", this.spreadsheetNamespace))
				.addElement(new QName("筛选_E80F", this.spreadsheetNamespace));
		selection.addAttribute("类型_E83B", UofConstants.advanceModes[0]);

		// The filter range comes from the first code's record; every code, the first included,
		// then passes through writeConditionalRules with endColumn+1 as its starting column
		// number.
		Object[] tr = this.attrSet.getObjects(codes[0]);
		CellRange range = (CellRange) tr[0];
		String sr = sheetRangeRef(tableName, range.getStartColumn(), range.getStartRow(), range.getColumnCount(),
				range.getRowCount());
		selection.addElement(new QName("范围_E810", this.spreadsheetNamespace)).addText(sr);
		for (int i = 0; i < codes.length; i++) {
			writeConditionalRules(selection, codes[i], range.getEndColumn() + 1);
		}
	}

	private void writeRevisions(Element ele, int[] revisionCodes) {
		Element scenarios = ele.addElement(new QName("方案集_E7F8", this.spreadsheetNamespace));
		int len = revisionCodes.length;
		for (int i = 0; i < len; i++) {
			Object[] obj = this.attrSet.getObjects(revisionCodes[i]);
			Element scenario = scenarios.addElement(new QName("方案_E7F9", this.spreadsheetNamespace));
			// Missing name, comment and range text are written as a single space, not left out.
			scenario.addAttribute("名称_E774", obj[1] != null ? obj[1].toString() : " ");

			scenario.addAttribute("备注_E7FE", obj[3] != null ? obj[3].toString() : " ");

			scenario.addAttribute("区域_E7FF", obj[2] != null ? obj[2].toString() : " ");
			// obj[5] and obj[6] must be Booleans; each adds its attribute only when true.
			if (((Boolean) obj[5]).booleanValue()) {
				scenario.addAttribute("是否防止更改_E800", "true");
			}
			if (((Boolean) obj[6]).booleanValue()) {
				scenario.addAttribute("是否隐藏_E801", "true");
			}
			// obj[7] lists the codes of the changing cells; each record supplies row, column and
			// value, and a null or empty value is written as a single space.
			int[] candvCodes = (int[]) obj[7];
			int cLen = candvCodes.length;
			for (int vi = 0; vi < cLen; vi++) {
				Element viewElement = scenario.addElement(new QName("可变单元格_E7FA", this.spreadsheetNamespace));
				Object[] cv = this.attrSet.getObjects(candvCodes[vi]);
				if ((cv[2] == null) || (cv[2].equals(""))) {
					viewElement.addAttribute("值_E7FD", " ");
				} else
					viewElement.addAttribute("值_E7FD", cv[2].toString());

				viewElement.addAttribute("行号_E7FB", cv[0] != null ? cv[0].toString() : " ");

				viewElement.addAttribute("列号_E7FC", cv[1] != null ? cv[1].toString() : " ");
			}
		}
	}

	private void writeCondition(Element paraEle, Object[] conditions, int type) {
		// Simple conditions (types 2, 3, 5, 6, 8, 9, 10) take their label from operatorLabel.
		// Types 8 and 9 write fixed blank-cell codes, type 10 writes conditions[4], and the rest
		// write conditions[1].
		if ((type == 5) || (type == 6) || (type == 3) || (type == 2) || (type == 8) || (type == 9) || (type == 10)) {
			Element paraEle2 = paraEle.addElement(new QName("普通_E812", this.spreadsheetNamespace));
			paraEle2.addAttribute("类型_E7B6", operatorLabel(type));
			Object value = null;
			if ((type == 8) || (type == 9) || (type == 10))
				if (type == 8) {
					value = UofConstants.blankCellModes[0];
				} else if (type == 9) {
					value = UofConstants.blankCellModes[1];
				} else {
					value = conditions[4];
					value = value.toString();
				}
			else {
				value = conditions[1];
				value = value.toString();
			}
			paraEle2.addAttribute("值_E813", (String) value);
		} else if (type == 11) {
			// Type 11 writes a colour: "no" when conditions[8] and conditions[10] are both true,
			// the fill colour found through conditions[9] when only conditions[8] is, and nothing
			// when conditions[8] is false.
			boolean customStyle = ((Boolean) conditions[8]).booleanValue();
			boolean autoStyle = ((Boolean) conditions[10]).booleanValue();
			String colorRGB = null;
			if ((customStyle) && (autoStyle)) {
				colorRGB = "no";
				Element element1 = paraEle.addElement(new QName("颜色_E818", this.spreadsheetNamespace));
				element1.addText(colorRGB);
			} else if (customStyle) {
				com.android.a.a.g colorVal = FillAttrKit.getFillColorByRef(this.attributeStore, 268435479,
						((Integer) conditions[9]).intValue());
				colorRGB = ColorUtil.toColorString(colorVal);
				Element element1 = paraEle.addElement(new QName("颜色_E818", this.spreadsheetNamespace));
				element1.addText(colorRGB);
			}
		} else {
			// All other types are custom conditions. conditions[5] chooses between the two logical
			// operators, and up to two operations come from conditions[3]/[4] and
			// conditions[6]/[7], each written only when its operator is positive.
			Element paraEle1 = paraEle.addElement(new QName("自定义_E814", this.spreadsheetNamespace));
			paraEle1.addAttribute("类型_E83C", ((Boolean) conditions[5]).booleanValue() ? UofConstants.logicalOperators[1]
					: UofConstants.logicalOperators[0]);
			int opt1 = ((Integer) conditions[3]).intValue();
			String operation1 = conditions[4].toString();
			if ((opt1 > 0) && (operation1 != null)) {
				writeOperationCondition(paraEle1, opt1, operation1);
			}
			int opt2 = ((Integer) conditions[6]).intValue();
			String operation2 = conditions[7].toString();
			if ((opt2 > 0) && (operation2 != null)) {
				writeOperationCondition(paraEle1, opt2, operation2);
			}
		}
	}

	private boolean hasContent(Object[] objlist, int a1, int a2, Host host) {
		// Uses the same three-slots-per-sheet index as writeHeaderFooterPart, so both agree on
		// which part exists.
		int index = a1 * 3 + a2;
		if (index >= objlist.length - 1)
			return false;
		ComposeElement cell = (ComposeElement) objlist[index];
		if (cell == null)
			return false;
		int startRow = cell.getStartRow();
		int endRow = cell.getEndRow();
		int flag = endRow - startRow;
		// a single paragraph holding only a line break counts as empty
		if ((flag == 1) || (flag == 0)) {
			Object[] obj = host.getRow(startRow);
			if (obj == null)
				return false;
			boolean isTable = host.getRowSize(startRow) == 2;
			if (!isTable) {
				TextLeafElement text = (TextLeafElement) obj[1];
				char[] cc = text.getText().toCharArray();
				if ((cc.length == 1) && (('\r' == cc[0]) || ('\n' == cc[0])))
					return false;
			}
		}
		return true;
	}

	private int[] findMergeSize(Vector merges, int row, int col) {
		if (merges == null)
			return null;

		int mlen = merges.size();
		if (mlen <= 0)
			return null;

		// Only a range whose top-left cell is exactly (row, col) matches; the result is {rowCount,
		// columnCount} of the first such range.
		for (int i = 0; i < mlen; i++) {
			CellRange range = (CellRange) merges.get(i);
			if ((range.getStartRow() == row) && (range.getStartColumn() == col)) {
				int mrt = range.getRowCount();
				int mct = range.getColumnCount();
				return new int[] { mrt, mct };
			}
		}
		return null;
	}

	private String operatorLabel(int type) {
		// Types 8, 9 and 10 share slot 4 of UofConstants.topFilterCodes; any type not listed gives
		// null.
		switch (type) {
		case 2:
			return UofConstants.topFilterCodes[2];
		case 3:
			return UofConstants.topFilterCodes[3];
		case 5:
			return UofConstants.topFilterCodes[0];
		case 6:
			return UofConstants.topFilterCodes[1];
		case 8:
		case 9:
		case 10:
			return UofConstants.topFilterCodes[4];
		default:
			return null;
		}
	}

	private void writeTableFormula(int row, int col, ValueWrapper wrapper) {
		int[][] ranges = this.tableRanges;
		if (ranges == null)
			return;

		// Stored table ranges sit one row and one column before the cell they belong to, so the
		// cell position is lowered before matching and raised again for textAt. A cell at (5, 3)
		// matches an entry starting at (4, 2).
		row--;
		col--;

		int i = this.tableRanges.length;
		for (; --i >= 0;) {
			int[] range = this.tableRanges[i];
			if ((row != range[0]) || (col != range[1]))
				continue;
			if (this.arrayFormula == null)
				this.arrayFormula = this.calcSettings.addElement(new QName("区域公式集_B62F",
						this.revisionNamespace));

			Element formula = this.arrayFormula.addElement(new QName("区域公式_B630", this.revisionNamespace));
			formula.addAttribute("类型_B633", "table");

			// Columns run from range[1] to range[3] and rows from range[0] to range[2], both
			// inclusive, so the spans add one.
			String rftext = sheetRangeRef(this.currentSheet.getName(), range[1], range[0], range[3] - range[1] + 1, range[2]
					- range[0] + 1);

			formula.addElement(new QName("区域_B631", this.revisionNamespace)).addText(rftext);
			String text = this.currentSheet.textAt(wrapper, row + 1, col + 1);

			formula.addElement(new QName("公式_B632", this.revisionNamespace)).addText(text);
			return;
		}
	}

	private void loadTableRanges(Host host) {
		// Cleared first so a sheet without table formulas does not reuse the previous sheet's
		// ranges.
		this.tableRanges = null;
		int[] codes = (int[]) host.getRaw(210, 14);
		if ((codes == null) || (codes.length == 0))
			return;
		int len = codes.length;
		this.tableRanges = new int[len][4];

		for (int index = 0; index < len; index++) {
			int code = codes[index];
			Object[] obj = host.getRow(code);
			// A missing row leaves its entry as four zeros, and the remaining codes are still
			// read.
			if (obj == null)
				continue;
			// The first int of the stored array is skipped; entries 1 to 4 become start row, start
			// column, end row and end column.
			int[] range = (int[]) obj[0];
			this.tableRanges[index][0] = range[1];
			this.tableRanges[index][1] = range[2];
			this.tableRanges[index][2] = range[3];
			this.tableRanges[index][3] = range[4];
		}
	}

	private void wrapInSentence(Element root) throws IOException {
		Vector v = this.workBook.getSheetVector();
		int len = v.size();
		for (int i = 0; i < len; i++) {
			// For each sheet, attrSet, layoutContext and styleManager are repointed before
			// anything is written, and the array and table ranges are loaded before addCalcSheet
			// because writeCellValue reads them while cells are written.
			this.currentSheet = ((SheetView) v.elementAt(i));
			this.attrSet = this.currentSheet.getHost();
			this.layoutContext = STWordCache.getOrCreateWord(this.attrSet, 7).getDocument();
			this.styleManager = this.layoutContext.getAttributeStyleManager();
			loadArrayRanges((Host) this.attrSet);
			loadTableRanges((Host) this.attrSet);
			addCalcSheet(root.addElement(new QName("工作表_E825", this.spreadsheetNamespace)));
			// The shape writer's pending work is flushed after each sheet, before the next sheet
			// starts.
			this.frameHelper.flushPending(); // choice: the per-sheet end step read as flushing the queued shape hyperlinks, as UofWordWriter does before saving
		}
		// After the last sheet, the gathered mergeCalcRanges are dropped and finishSheets
		// completes the sheet output.
		initStylesDocument();
		finishSheets();
	}

	private void writeBorders(Element element, TextStyle style) {
		// Six optional lines in a fixed order; each is written only when its has-flag is set and
		// its line index is 0 or more, with its ratio as width and its own colour.
		if ((style.hasFlagTwo) && (style.flagTwoIndex >= 0))
			writeBorderLine(element.addElement(new QName("左_C613", this.uofNamespace)), style.flagTwoIndex,
					style.flagTwoRatio, style.flagTwoColor);
		if ((style.hasFlagOne) && (style.flagOneIndex >= 0))
			writeBorderLine(element.addElement(new QName("上_C614", this.uofNamespace)), style.flagOneIndex,
					style.flagOneRatio, style.flagOneColor);
		if ((style.hasFlagThree) && (style.flagThreeIndex >= 0))
			writeBorderLine(element.addElement(new QName("右_C615", this.uofNamespace)), style.flagThreeIndex,
					style.flagThreeRatio, style.flagThreeColor);
		if ((style.hasFlagFour) && (style.flagFourIndex >= 0))
			writeBorderLine(element.addElement(new QName("下_C616", this.uofNamespace)), style.flagFourIndex,
					style.flagFourRatio, style.flagFourColor);
		if ((style.hasFlagFive) && (style.flagFiveIndex >= 0))
			writeBorderLine(element.addElement(new QName("对角线1_C617", this.uofNamespace)), style.flagFiveIndex,
					style.flagFiveRatio, style.flagFiveColor);
		if ((style.hasFlagSix) && (style.flagSixIndex >= 0))
			writeBorderLine(element.addElement(new QName("对角线2_C618", this.uofNamespace)), style.flagSixIndex,
					style.flagSixRatio, style.flagSixColor);
	}

	private void writePageMargins(Element parent, PageSettings settings) {
		Element element = parent.addElement(new QName("页边距_E7C5", this.spreadsheetNamespace));
		// Margins are written as stored in the page settings, without unit conversion.
		element.addAttribute("左_C608", Double.toString(settings.getLeftMargin()));
		element.addAttribute("上_C609", Double.toString(settings.getTopMargin()));
		element.addAttribute("右_C60A", Double.toString(settings.getRightMargin()));
		element.addAttribute("下_C60B", Double.toString(settings.getBottomMargin()));
	}

	private void addTextElement(Element parent, String sheetName) {
		// The advanced filter uses the sheet's filter condition; when there is none, no filter set
		// is added, and the auto filter from writeText is unaffected.
		ConditionHolder ch = currentSheet.getFilterCondition();
		if (ch == null)
			return;

		Element ele = parent.addElement(new QName("筛选集_E83A", this.spreadsheetNamespace))
				.addElement(new QName("筛选_E80F", this.spreadsheetNamespace));
		ele.addAttribute("类型_E83B", UofConstants.advanceModes[1]);

		DatabaseRange sr = ch.getDataRange();
		String db = sheetRangeRef(sheetName, sr.getStartColumn(), sr.getStartRow(),
				sr.endColumn - sr.startColumn + 1, sr.endRow - sr.startRow + 1);
		ele.addElement(new QName("范围_E810", this.spreadsheetNamespace)).addText(db);

		int cs;
		int cb;
		int ce;
		int ca;
		DatabaseRange cr = ch.getCriteriaRange();
		// Criteria and result ranges are written only when all four bounds differ from -1. Columns
		// 2 to 4 and rows 0 to 1 give spans 3 and 2.
		if (cr != null) {
			cs = cr.getStartColumn();
			cb = cr.getStartRow();
			ce = cr.getEndColumn();
			ca = cr.getEndRow();
			if ((cs != -1) && (cb != -1) && (ce != -1) && (ca != -1)) {
				db = sheetRangeRef(sheetName, cs, cb, ce - cs + 1, ca - cb + 1);
				ele.addElement(new QName("条件区域_E81A", this.spreadsheetNamespace)).addText(db);
			}
		}

		DatabaseRange rr = ch.getPasteRange();
		if (rr != null) {
			cs = rr.getStartColumn();
			cb = rr.getStartRow();
			ce = rr.getEndColumn();
			ca = rr.getEndRow();
			if ((cs != -1) && (cb != -1) && (ce != -1) && (ca != -1)) {
				db = sheetRangeRef(sheetName, cs, cb, ce - cs + 1, ca - cb + 1);
				ele.addElement(new QName("结果区域_E81B", this.spreadsheetNamespace)).addText(db);
			}
		}
	}

	private void writeConsolidation(Element parent, int[] consCodes) {
		Element root = parent.addElement(new QName("合并计算_E802", this.spreadsheetNamespace));
		// The shared options come first, then one reference element per code.
		writeOptions(root);

		int len = consCodes.length;
		for (int key = 0; key < len; key++) {
			Element outerA = root.addElement(new QName("数据引用_E803", this.spreadsheetNamespace));
			Object[] obj = this.attrSet.getObjects(consCodes[key]);
			Object isOuter = obj[2];
			// obj[2] counts only when it is a Boolean, and false marks the reference as external;
			// the file name from obj[6] is added only in that case.
			boolean outer = isOuter instanceof Boolean;
			if ((outer) && (!((Boolean) isOuter).booleanValue()))
				outerA.addAttribute("是否外部引用_E804", "true");

			outerA.addAttribute("路径_E805", obj[5] != null ? obj[5].toString() : "");
			if ((outer) && (!((Boolean) isOuter).booleanValue()))
				outerA.addAttribute("文件名_E806", obj[6].toString());

			int[] consArea = (int[]) obj[0];
			// The stored area is {firstRow, lastRow, firstCol, lastCol}: {1, 4, 0, 2} gives column
			// 0, row 1, a span of 3 columns and 4 rows.
			String consRef = CellTextUtil.formatAbsoluteAddress(consArea[2], consArea[0], consArea[3]
					- consArea[2] + 1, consArea[1] - consArea[0] + 1);

			Object[] d = obj;
			outerA.addAttribute("区域_E807", consRef);
			boolean rangeNameFlag = d[4] instanceof Boolean;
			String sheetname = " ";
			// A name is written only for a non-external reference whose d[4] is true; the sheet
			// name falls back to a single space when d[8] is null.
			if ((rangeNameFlag) && (((Boolean) d[4]).booleanValue()) && (outer) && (((Boolean) isOuter).booleanValue()))
				outerA.addAttribute("名称_E774", d[5] != null ? d[5].toString() : " ");
			if (d[8] != null)
				sheetname = d[8].toString();
			outerA.addAttribute("工作表名_E808", sheetname);
		}
	}

	private void addCalcSheet(Element element) throws IOException {
		String sheetName = this.currentSheet.getName();
		// The same "SHEET_<id>" key names the sheet element and its summary entry, which ties the
		// two together.
		String sheetKey = "SHEET_" + this.currentSheet.getSheetId();
		element.addAttribute("标识符_E7AC", sheetKey);
		element.addAttribute("名称_E822", sheetName);
		Element paren = this.summaryElement.addElement(new QName("工作表摘要_0010", this.uofNamespace));
		paren.addAttribute("标识符_0008", sheetKey);
		paren.addAttribute("名称_0009", sheetName);

		if (this.currentSheet.isHidden())
			element.addAttribute("是否隐藏_E73C", "true");
		String tmp = null;
		// A mapped default style writes its id, or nothing when its id is null; a missing or
		// unmapped default writes DEFSTYLE.
		if ((this.currentSheet.getDefaultAttrIndex() >= 0)
				&& (this.attrs.get(this.currentSheet.getDefaultAttrIndex()) != null)) {
			tmp = (String) this.styleNames.get(this.attrs.get(this.currentSheet.getDefaultAttrIndex()));
			if (tmp != null)
				element.addAttribute("样式引用_E824", tmp);
		} else {
			tmp = "DEFSTYLE";
			element.addAttribute("样式引用_E824", tmp);
		}
		writeSheetAppearance(element.addElement(new QName("工作表属性_E80D", this.spreadsheetNamespace)));
		// Chart sheets get only their appearance and the CellWriter table. Other sheets add
		// validations and conditional formats under calcSettings, not under this element, and then
		// write content, filters and page breaks.
		if (!this.currentSheet.isChartSheet()) {
			writeValidations();
			writeConditionalFormats();
			writeSheetLayout(element.addElement(new QName("工作表内容_E80E", this.spreadsheetNamespace)));
			writeText(element, sheetName);

			addTextElement(element, sheetName);
			addFieldEnd(element);
		} else {
			((CellWriter) this.frameHelper).writeSheetTable(this.currentSheet, element);
		}
	}

	private void writeBatchPrint(Element parent, PageSettings settings) {
		byte type = settings.getGridType(); // choice: the same stored key as HtmlWorkbookImporter and SSToXLSX use: the comments print mode is gridByteKey (getGridType), 1 at end, 2 in place
		// Any value other than 1 or 2, including 0, is written as "none".
		String value = type == 1 ? "sheet-end" : type == 2 ? "in-place" : "none";
		parent.addElement(new QName("批注打印方式_E7CF", this.spreadsheetNamespace)).addText(value);
	}

	private void addFieldEnd(Element element) {
		// Row breaks (entry 33) and column breaks (entry 32) are read from row 201; the set is
		// written when either list has items, row breaks first.
		int[] rowps = (int[]) this.attrSet.getRaw(201, 33);
		int[] colps = (int[]) this.attrSet.getRaw(201, 32);
		if (((colps == null) || (colps.length <= 0)) && ((rowps == null) || (rowps.length <= 0)))
			return;
		Element fe = element.addElement(new QName("分页符集_E81E", this.spreadsheetNamespace));
		Element pe;
		int len;
		int tmp;
		if (rowps != null) {
			len = rowps.length;
			for (int index = 0; index < len; index++) {
				tmp = rowps[index];
				pe = fe.addElement(new QName("分页符_E81F", this.spreadsheetNamespace));
				// Break positions are written as stored, without the +1 that rows, columns and
				// groups get.
				pe.addAttribute("行号_E820", String.valueOf(tmp));
			}
		}
		if (colps != null) {
			len = colps.length;
			for (int index = 0; index < len; index++) {
				tmp = colps[index];
				pe = fe.addElement(new QName("分页符_E81F", this.spreadsheetNamespace));
				pe.addAttribute("列号_E821", String.valueOf(tmp));
			}
		}
	}

	private void writeErrorPrint(Element parent, PageSettings settings) {
		byte type = settings.getPrintRange(); // choice: the same stored key as HtmlWorkbookImporter and SSToXLSX use: the error print mode is printRangeKey (getPrintRange), 1 blank, 2 dash, 3 NA
		// Values other than 1, 2 and 3, including 0, are written as "none".
		String value = "none";
		if (type == 1)
			value = "blank";
		else if (type == 2)
			value = "dash";
		else if (type == 3)
			value = "na";
		parent.addElement(new QName("错误单元格打印方式_E7D0", this.spreadsheetNamespace)).addText(value);
	}

	private void writeSheetAppearance(Element parent) {
		com.android.a.a.g foreground = this.currentSheet.getForeground(); // choice: tab text colour 201/28, tab colour 201/27 (first-commit HtmlExporter4.7, SheetLoader tabColor)
		if (foreground != null)
			parent.addElement(new QName("标签前景色_E7BF", this.spreadsheetNamespace))
					.addText(ColorUtil.toColorString(foreground));

		com.android.a.a.g background = this.currentSheet.getBackground();
		if (background != null) {
			parent.addElement(new QName("标签背景色_E7C0", this.spreadsheetNamespace))
					.addText(ColorUtil.toColorString(background));
		}

		// writePageSetup has to come before writeViews: writeHeaderFooter repoints attrSet to the
		// header/footer host and restores the sheet's host before writeViews reads it.
		writePageSetup(parent);

		writeViews(parent);

		writeBackground(parent);
	}

	private void writeAlignDirections(Element ele, PageSettings settings) {
		String str = "";

		byte hv = settings.getFooterType(); // choice: the same stored key as HtmlWorkbookImporter and SSToXLSX use: vertical page centering is footerByteKey (getFooterType), 1 centred
		// 0 and 1 pick the first two vertical codes, and any other value picks the third; the
		// horizontal choice below follows the same rule.
		if (hv == 0)
			str = UofConstants.verticalAlignments[0];
		else if (hv == 1)
			str = UofConstants.verticalAlignments[1];
		else {
			str = UofConstants.verticalAlignments[2];
		}
		ele.addElement(new QName("垂直对齐方式_E701", this.spreadsheetNamespace)).addText(str);

		byte ph = settings.getHeaderType(); // choice: the same stored key as HtmlWorkbookImporter and SSToXLSX use: horizontal page centering is headerByteKey (getHeaderType), 1 centred
		if (ph == 0)
			str = UofConstants.horizontalAlignments[0];
		else if (ph == 1)
			str = UofConstants.horizontalAlignments[1];
		else
			str = UofConstants.horizontalAlignments[2];
		ele.addElement(new QName("水平对齐方式_E700", this.spreadsheetNamespace)).addText(str);
	}

	private void writeSheetLayout(Element parent) throws IOException {
		Element layoutElement = parent.addElement(new QName("最大行列_E7E6", this.spreadsheetNamespace));

		int maxRow = this.currentSheet.getMaxRow();
		int maxCol = 0;
		// Negative maximum rows and columns are written as 0.
		layoutElement.addAttribute("最大行_E7E7", Integer.toString(maxRow < 0 ? 0 : maxRow));
		int tmp = this.currentSheet.getMaxColumn();
		if (tmp >= 0)
			maxCol = tmp;
		layoutElement.addAttribute("最大列_E7E8", Integer.toString(maxCol));

		Element rowColEle = parent.addElement(new QName("缺省行高列宽_E7E9", this.spreadsheetNamespace));
		int defaultRowHeight = this.currentSheet.getDefaultRowHeight();
		rowColEle.addAttribute("缺省行高_E7EA", Double.toString(UnitConverter.fromInt(defaultRowHeight)));

		int defaultColWidth = this.currentSheet.getDefaultColumnWidth();
		rowColEle.addAttribute("缺省列宽_E7EB", Double.toString(UnitConverter.fromInt(defaultColWidth)));

		// Comments are gathered before the rows because writeCell looks them up by cell, and they
		// are cleared right after so the next sheet starts empty.
		this.cellComments = ((CellWriter) this.frameHelper).collectCells(this.currentSheet.getHost());
		writeSheetRows(parent, maxCol, defaultRowHeight, defaultColWidth);

		if (this.cellComments != null)
			this.cellComments.clear();
		// Shapes, groups, scenarios and consolidation follow the rows, in that order, as further
		// children of the content element.
		this.frameHelper.exportRecord(this.currentSheet.getHost(), parent); // choice: CellWriter.exportRecord writes the sheet's shapes (all but the type 10 ones collectCells took) into the sheet element; it was uncalled
		writeGroups(parent);
		Object prioCodes = this.attrSet.getRaw(210, 11);
		if (prioCodes != null)
			writeRevisions(parent, (int[]) prioCodes);

		Object shareObj = this.attrSet.getRaw(221, 1);
		// Consolidation is written only when entry 1 of row 221 is a positive Integer and row 210
		// entry 13 holds codes.
		if ((shareObj != null) && (((Integer) shareObj).intValue() > 0)) {
			int[] shareCodes = (int[]) this.attrSet.getRaw(210, 13);
			if (shareCodes != null)
				writeConsolidation(parent, shareCodes);
		}
	}

	private void writeGroups(Element parent) {
		// Row groups live in record 217 and column groups in 218; entry 3 of each holds the group
		// count, and both zero means no group set.
		Integer integer = (Integer) this.attrSet.getRaw(217, 3);
		int i = integer != null ? integer.intValue() : 0;
		integer = (Integer) this.attrSet.getRaw(218, 3);
		int j = integer != null ? integer.intValue() : 0;
		if ((j < 1) && (i < 1))
			return;
		Element groupSet = parent.addElement(new QName("分组集_E7F6", this.spreadsheetNamespace));
		groupSet.addAttribute("标记是否在数据下方_E838",
				Boolean.toString(this.workBook.getRowSelectedFlag(this.attrSet)));
		groupSet.addAttribute("标记是否在数据右侧_E839",
				Boolean.toString(this.workBook.getColumnSelectedFlag(this.attrSet)));
		if (j > 0) {
			integer = (Integer) this.attrSet.getRaw(218, 2);
			// The number of entries comes from entry 2, or from usedLength minus 5 when that is
			// null; groups start at entry 5. Column groups are written before row groups.
			int k = integer != null ? integer.intValue() : this.attrSet.usedLength(218) - 5;
			for (int m = 0; m < k; m++) {
				int[] group = (int[]) this.attrSet.getRaw(218, m + 5);
				if (group != null) {
					Element groupElement = groupSet.addElement(new QName("列_E841", this.spreadsheetNamespace));
					// Bounds are written 1-based and bit 0x2 of group[3] marks the group hidden:
					// {2, 5, _, 2} becomes start 3, end 6, hidden.
					groupElement.addAttribute("起始_E73A", Integer.toString(group[0] + 1));
					groupElement.addAttribute("终止_E73B", Integer.toString(group[1] + 1));
					if ((group[3] & 0x2) == 2)
						groupElement.addAttribute("是否隐藏_E73C", "true");
				}
			}
		}
		if (i > 0) {
			integer = (Integer) this.attrSet.getRaw(217, 2);
			int k = integer != null ? integer.intValue() : this.attrSet.usedLength(217) - 5;
			for (int m = 0; m < k; m++) {
				int[] group = (int[]) this.attrSet.getRaw(217, m + 5);
				if (group != null) {
					Element groupElement = groupSet.addElement(new QName("行_E842", this.spreadsheetNamespace));
					groupElement.addAttribute("起始_E73A", Integer.toString(group[0] + 1));
					groupElement.addAttribute("终止_E73B", Integer.toString(group[1] + 1));
					if ((group[3] & 0x2) == 2)
						groupElement.addAttribute("是否隐藏_E73C", "true");
				}
			}
		}
	}

	private void writePageSetup(Element ele) {
		PageSettings settings = this.currentSheet.getPageSettings();

		if (settings == null)
			return;
		Element eleSetting = ele.addElement(new QName("页面设置_E7C1", this.spreadsheetNamespace));

		// The page setup name is always written as an empty string.
		eleSetting.addAttribute("名称_E7D4", "");

		Element eleZ = eleSetting.addElement(new QName("纸张_E7C2", this.spreadsheetNamespace));
		eleZ.addAttribute("长_C604", Double.toString(settings.getPaperHeight()));
		eleZ.addAttribute("宽_C605", Double.toString(settings.getPaperWidth()));
		String paperDirection = settings.isAutoOrientation() ? "landscape" : "portrait"; // choice: the width/height swap flag SheetXmlWriter.writePageSetup writes as landscape

		eleSetting.addElement(new QName("纸张方向_E7C3", this.spreadsheetNamespace)).addText(paperDirection);
		// The scale element and the adjust element exclude each other: the scale is written when
		// isMirrored is false and the adjust element when it is true, after all other children.
		if (!settings.isMirrored()) // choice: fit-to-pages mode is flag 4 (isMirrored), as PageBreakHelper and ResetAllPBEdit read it; 1024 is print headings
			eleSetting.addElement(new QName("缩放_E7C4", this.spreadsheetNamespace))
					.addText(Integer.toString(settings.getScale()));
		writePageMargins(eleSetting, settings);
		writeHeaderFooter(eleSetting);
		writePrintOptions(eleSetting, settings);
		writeBatchPrint(eleSetting, settings);
		writeErrorPrint(eleSetting, settings);
		writeAlignDirections(eleSetting, settings);
		if (settings.isMirrored()) {
			Element eScale = eleSetting.addElement(new QName("调整_E7D1", this.spreadsheetNamespace));

			eScale.addAttribute("页高倍数_E7D2", Integer.toString(settings.getColumnCount()));
			eScale.addAttribute("页宽倍数_E7D3", Integer.toString(settings.getRowCount())); // choice: pages wide is getRowCount (columnCountKey), pages tall getColumnCount, as first-commit SSToXLSX.7:93-100 fitToWidth and SheetXmlWriter.writePageSetup
		}
	}

	private void writeHeaderFooter(Element ele) {
		// Does nothing when host 265537 is missing, and attrSet is then left on the sheet's host.
		Host odh = this.workBook.getParent().getHost(265537);
		if (odh == null)
			return;
		// attrSet, layoutContext and styleManager point at the header/footer record while parts
		// are written and are set back to the current sheet at the end.
		this.attrSet = odh.self();
		this.layoutContext = ContentTypeUtil.getManager()
				.getDocument(this.workBook.getParent().createSheet(22)); // choice: record 22 is the header/footer text record, as HeaderFooterComposer reads host.getParent().createSheet(22)
		this.styleManager = this.layoutContext.getAttributeStyleManager();
		Object[] headers = odh.getRow(102);
		int sheetIndex = this.workBook.getSheetIndex(this.currentSheet);
		// Only slot 1 of the sheet's three slots is read for both header and footer, and it is
		// labelled as the left part.
		boolean headerExist = (headers != null) && (odh.getRaw(102, sheetIndex * 3 + 1) != null);
		if ((headerExist) && (hasContent(headers, sheetIndex, 1, odh))) {
			Element element = ele.addElement(new QName("页眉页脚_E7C6", this.spreadsheetNamespace));

			element.addAttribute(new QName("位置_E7C9"), "header-left");
			writeHeaderFooterPart(1, element, headers, sheetIndex, 1);
			// A header element that ends up with no content is removed again.
			if ((element.content() == null) || (element.content().size() == 0))
				element.detach();
		}
		Object[] footers = odh.getRow(103);
		headerExist = (footers != null) && (odh.getRaw(103, sheetIndex * 3 + 1) != null);
		if ((headerExist) && (hasContent(footers, sheetIndex, 1, odh))) {
			Element element = ele.addElement(new QName("页眉页脚_E7C6", this.spreadsheetNamespace));
			element.addAttribute(new QName("位置_E7C9"), "footer-left");
			writeHeaderFooterPart(2, element, footers, sheetIndex, 1);
			if ((element.content() == null) || (element.content().size() == 0))
				element.detach();
		}
		// Restores the sheet context that writeViews and the other writers that follow depend on.
		this.attrSet = this.currentSheet.getHost();
		this.layoutContext = STWordCache.getOrCreateWord(this.attrSet, 7).getDocument();
		this.styleManager = this.layoutContext.getAttributeStyleManager();
	}

	private void writeViews(Element ele) {
		// View codes come from entry 1 of row 210; with none, nothing is written and no flag entry
		// is added to viewSettings.
		int[] codes = (int[]) this.attrSet.getRaw(210, 1);
		if (codes == null)
			return;
		int len = codes.length;
		if (len == 0)
			return;
		int[] winCodes = (int[]) this.doorsSheet.getRaw(11, 1);
		Element viewEle;
		Object windowId;
		if (this.viewSettings == null)
			this.viewSettings = new Vector();
		// Flag entry for this sheet: the sheet id, then five flags that start at 1 and are only
		// ever turned off.
		int[] infos = { this.currentSheet.getSheetId(), 1, 1, 1, 1, 1 };
		int wCodeLen = winCodes.length;
		int wIndex = 0;
		for (int i = 0; i < len; i++) {
			viewEle = ele.addElement(new QName("视图_E7D5", this.spreadsheetNamespace));
			Object[] objs = this.attrSet.getRow(codes[i]);
			// take the next window record whose id passes the special-id check
			for (int j = wIndex; j < wCodeLen; j++) {
				Object[] wObjs = this.doorsSheet.getRow(winCodes[j]);
				wIndex++;
				windowId = wObjs[0];
				if (CellTextUtil.getSpecialIdType(((Integer) windowId).intValue()) != 0)
					continue;
				viewEle.addAttribute("窗口标识符_E7E5",
						wObjs[7] == null ? Integer.toString(0) : wObjs[7].toString());
				if (((Integer) windowId).intValue() == this.currentSheet.getSheetId())
					viewEle.addElement(new QName("是否选中_E7D6", this.spreadsheetNamespace)).addText("true");
				boolean viewFlag = wObjs[1] instanceof Boolean;
				if ((viewFlag) && (!((Boolean) wObjs[1]).booleanValue()))
					infos[2] = 0;
				viewFlag = wObjs[2] instanceof Boolean;
				if ((viewFlag) && (!((Boolean) wObjs[2]).booleanValue()))
					infos[3] = 0;
				viewFlag = wObjs[3] instanceof Boolean;
				if ((viewFlag) && (!((Boolean) wObjs[3]).booleanValue()))
					infos[1] = 0;
				break;
			}
			// objs[7] is the pane type: 1 to 3 write a split, above 3 a freeze, and 0 neither;
			// objs[0] and objs[1] give the horizontal and vertical positions.
			if (objs[7] != null) {
				int paneType = ((Integer) objs[7]).intValue();
				float horizonAttr = objs[0] != null ? ((Float) objs[0]).floatValue() : 0.0F;

				float vertialAttr = objs[1] != null ? ((Float) objs[1]).floatValue() : 0.0F;

				int row;
				int column;
				Object[] splitCell = null;
				// With a cursor record in objs[13], the top row and left column are its zero-based
				// values plus one, or 1 when a value is missing; without a cursor record both are
				// written as 0.
				if (objs[13] != null) {
					splitCell = this.attrSet.getRow(((Integer) objs[13]).intValue());

					row = splitCell != null && splitCell[0] instanceof Number
							? ((Integer) splitCell[0]).intValue() + 1 : 1;
					column = splitCell != null && splitCell[1] instanceof Number
							? ((Integer) splitCell[1]).intValue() + 1 : 1;
				} else {
					row = 0;
					column = 0;
				}
				if ((paneType > 0) && (paneType < 4)) {
					Element splitEle = viewEle.addElement(new QName("拆分_E7D7", this.spreadsheetNamespace));
					if (horizonAttr > 0.0F) {
						// Split positions are converted and rounded half up: a converted 41.6
						// becomes 42.
						int horizonAttrInt = (int) ((float) UnitConverter.fromInt(horizonAttr) + 0.5);

						splitEle.addAttribute("宽_C605", Integer.toString(horizonAttrInt));
					}
					if (vertialAttr > 0.0F) {
						int vertialAttrInt = (int) ((float) UnitConverter.fromInt(vertialAttr) + 0.5);

						splitEle.addAttribute("长_C604", Integer.toString(vertialAttrInt));
					}
					// The pane's own top-left cell comes from the first of objs[16], objs[15] and
					// objs[14] that is not -1; if all three are -1, the cursor record is used.
					if (objs[13] != null) {
						if (((Integer) objs[16]).intValue() != -1)
							splitCell = this.attrSet.getRow(((Integer) objs[16]).intValue());
						else if (((Integer) objs[15]).intValue() != -1)
							splitCell = this.attrSet.getRow(((Integer) objs[15]).intValue());
						else if (((Integer) objs[14]).intValue() != -1) {
							splitCell = this.attrSet.getRow(((Integer) objs[14]).intValue());
						}
						int upperRow = splitCell != null && splitCell[0] instanceof Number
								? ((Integer) splitCell[0]).intValue() + 1 : 1;
						int lefterColumn = splitCell != null && splitCell[1] instanceof Number
								? ((Integer) splitCell[1]).intValue() + 1 : 1;

						if (upperRow > 0)
							splitEle.addAttribute("最上行_E831", String.valueOf(upperRow));
						if (lefterColumn > 0)
							splitEle.addAttribute("最左列_E832", String.valueOf(lefterColumn));
					}
					Object selectPanObj = this.attrSet.getRaw(codes[i], 2);
					byte selectPanZone = 0;
					// pane indexes 0 and 3 are swapped in the exported format
					if ((selectPanObj != null) && (paneType < 4)) {
						selectPanZone = ((Integer) selectPanObj).byteValue();

						if (selectPanZone == 0)
							selectPanZone = 3;
						else if (selectPanZone == 3)
							selectPanZone = 0;
					}
					splitEle.addAttribute("选中窗口_E833", UofConstants.cornerPositions[selectPanZone]);
				} else if (paneType > 3) {
					Element freezeEle = viewEle.addElement(new QName("冻结_E7D8", this.spreadsheetNamespace));
					// Freeze positions are truncated to int without unit conversion and are
					// written only when positive.
					if (vertialAttr > 0.0F)
						freezeEle.addAttribute("行号_E7D9", Integer.toString((int) vertialAttr));
					if (horizonAttr > 0.0F)
						freezeEle.addAttribute("列号_E7DA", Integer.toString((int) horizonAttr));
					if (objs[13] != null) {
						if (((Integer) objs[16]).intValue() != -1)
							splitCell = this.attrSet.getRow(((Integer) objs[16]).intValue());
						else if (((Integer) objs[15]).intValue() != -1)
							splitCell = this.attrSet.getRow(((Integer) objs[15]).intValue());
						else if (((Integer) objs[14]).intValue() != -1) {
							splitCell = this.attrSet.getRow(((Integer) objs[14]).intValue());
						}
						int upperRow = splitCell != null && splitCell[0] instanceof Number
								? ((Integer) splitCell[0]).intValue() + 1 : 1;
						int lefterColumn = splitCell != null && splitCell[1] instanceof Number
								? ((Integer) splitCell[1]).intValue() + 1 : 1;

						if (upperRow > 0)
							freezeEle.addAttribute("最上行_E83D", String.valueOf(upperRow));
						if (lefterColumn > 0)
							freezeEle.addAttribute("最左列_E83E", String.valueOf(lefterColumn));
					}
				}
				viewEle.addElement(new QName("最上行_E7DB", this.spreadsheetNamespace)).addText(String.valueOf(row));

				viewEle.addElement(new QName("最左列_E7DC", this.spreadsheetNamespace)).addText(String.valueOf(column));
			}

			if ((objs[8] != null) && (((Boolean) objs[8]).booleanValue())) {
				viewEle.addElement(new QName("当前视图类型_E7DD", this.spreadsheetNamespace)).addText(UofConstants.viewModes[1]);
			}

			if ((objs[6] != null) && (((Boolean) objs[6]).booleanValue())) {
				viewEle.addElement(new QName("是否显示公式_E7DE", this.spreadsheetNamespace)).addText("true");
			}

			if ((objs[3] != null) && (((Boolean) objs[3]).booleanValue()))
				viewEle.addElement(new QName("是否显示网格_E7DF", this.spreadsheetNamespace)).addText("true");
			else
				viewEle.addElement(new QName("是否显示网格_E7DF", this.spreadsheetNamespace)).addText("false");
			if (objs[4] != null) {
				String colorString = ColorUtil.toColorString(ConstantPool.colorFromArgbInt(((Integer) objs[4])
						.intValue()));
				if (!"auto".equalsIgnoreCase(colorString))
					viewEle.addElement(new QName("网格颜色_E7E0", this.spreadsheetNamespace)).addText(colorString);
			}
			if (objs[11] != null) {
				float percent = ((Number) objs[11]).floatValue();
				// Zoom is written only for factors above 0.09 and below about 4, times 100 and
				// truncated: 1.5 gives 150. The page-break zoom below allows slightly more at the
				// top.
				if ((percent > 0.09D) && (percent < 4.001D)) {
					viewEle.addElement(new QName("缩放_E7C4", this.spreadsheetNamespace)).addText(
							Integer.toString((int) (percent * 100.0F)));
				}
			}
			if (objs[10] != null) {
				float percent = ((Number) objs[10]).floatValue();
				if ((percent > 0.09D) && (percent < 4.01D)) {
					viewEle.addElement(new QName("分页缩放_E7E1", this.spreadsheetNamespace)).addText(
							Integer.toString((int) (percent * 100.0F)));
				}
			}
			Object[] cursorValue = objs[13] != null ? this.attrSet.getRow(((Integer) objs[13]).intValue()) : null;
			// The selection is the cursor record's range list when entry 4 holds CellRange[];
			// otherwise "$A$1" is written.
			if ((cursorValue != null) && (cursorValue[4] != null)
					&& ((cursorValue[4] instanceof CellRange[]))) {
				CellRange[] ranges = (CellRange[]) cursorValue[4];
				viewEle.addElement(new QName("选中区域_E7E2", this.spreadsheetNamespace)).addText(rangeListText(ranges));
			} else {
				viewEle.addElement(new QName("选中区域_E7E2", this.spreadsheetNamespace)).addText("$A$1");
			}

			Object obj = objs[5];
			boolean viewFlag = obj instanceof Boolean;
			// Headings and zero values are written only when explicitly false; that also clears
			// flags 4 and 5 of this sheet's entry.
			if ((viewFlag) && (!((Boolean) obj).booleanValue())) {
				infos[4] = 0;
				viewEle.addElement(new QName("是否显示行号列标_E7E3", this.spreadsheetNamespace)).addText("false");
			}

			obj = objs[9];
			viewFlag = obj instanceof Boolean;
			if ((viewFlag) && (!((Boolean) obj).booleanValue())) {
				infos[5] = 0;
				viewEle.addElement(new QName("是否显示零值_E7E4", this.spreadsheetNamespace)).addText("false");
			}
		}
		// One entry per sheet is appended after all its views, so a flag cleared by any view stays
		// cleared.
		this.viewSettings.addElement(infos);
	}

	private void writeOptions(Element parent) {
		// Row 221 entries 4, 3 and 5 add their attributes only when they hold Boolean true.
		Object option = this.attrSet.getRaw(221, 4);
		boolean optionFlag = option instanceof Boolean;
		if ((optionFlag) && (((Boolean) option).booleanValue()))
			parent.addAttribute("是否最左列_E80A", "true");
		option = this.attrSet.getRaw(221, 3);
		optionFlag = option instanceof Boolean;
		if ((optionFlag) && (((Boolean) option).booleanValue()))
			parent.addAttribute("是否首行_E809", "true");
		option = this.attrSet.getRaw(221, 5);
		optionFlag = option instanceof Boolean;
		if ((optionFlag) && (((Boolean) option).booleanValue()))
			parent.addAttribute("是否同步数据源_E80B", "true");
		option = this.attrSet.getRaw(221, 2);
		if (option != null) {
			// The function index is parsed from the text of entry 2 with 0 given as the fallback,
			// and it is written only when it falls inside UofConstants.statisticFunctions.
			int value = NumberParser2.parseInt(option.toString(), 0);
			if ((value >= 0) && (value < UofConstants.statisticFunctions.length))
				parent.addAttribute("函数_E80C", UofConstants.statisticFunctions[value]);
		}
	}

	private void writeBackground(Element ele) {
		Object obj = this.attrSet.getRaw(201, 26);
		// A background is written only for an ImagePictureObject in entry 26 of row 201; the
		// element is removed when CellWriter adds nothing to it.
		if ((obj == null) || (!(obj instanceof ImagePictureObject)))
			return;

		Element bgEle = ele.addElement(new QName("背景填充_E830", this.spreadsheetNamespace));
		String path = ImageFileHelper.getImagePath(obj, 3);
		((CellWriter) this.frameHelper).writeCaption(bgEle, path);
		if (bgEle.elements().size() == 0)
			bgEle.detach();
	}

	private void writeHyperlink() {
		// Must run before any sheet is written, because addCalcSheet adds each sheet's summary
		// entry under summaryElement.
		Element locationRoot = this.rootElement.addElement(new QName("概览_0006", this.uofNamespace));
		this.summaryElement = locationRoot.addElement(new QName("工作表统计_0007", this.uofNamespace));
	}

	private void initStylesDocument() {
		// Runs after every sheet is written and drops the type-12 pairs gathered by
		// writeConditionalRules.
		if (this.mergeCalcRanges != null) {
			this.mergeCalcRanges.clear();
			this.mergeCalcRanges = null;
		}
	}

	private void initRulesDocument() {
		Vector arr = this.workBook.getNamedVector();
		if (arr == null)
			return;

		int rsize = arr.size();
		if (rsize < 1)
			return;

		for (int index = 0; index < rsize; index++) {
			DocumentStore ds = (DocumentStore) arr.get(index);
			if (ds == null) {
				continue;
			}
			String nameType = ds.getName(); // choice: the built-in names Extract and Criteria are told by the name itself
			// Null entries and the names "Extract" and "Criteria" are skipped; every other name
			// becomes a bookmark.
			if ((nameType.equals("Extract")) || (nameType.equals("Criteria")))

				continue;
			String name = ds.getItemName(this.workBook);

			String sheetName = "";
			// A sheet-local name is prefixed with its sheet's name and "!": local name Total on a
			// sheet named Sales gives "Sales!Total".
			if (ds.isLocalName())
				sheetName = this.workBook.getSheetName(ds.getCount()) + "!" + ds.getName();
			else {
				sheetName = ds.getName();
			}
			addBookmark(sheetName, name);
		}
	}

	private void writeMetadata() {
		this.cellStyleElement = addCellStyleSet();
		this.libSet = this.workBook.getLibSet();
		int count = this.attributeStore.countOf(268435484);

		// With no styles in record 268435484, the tables are left empty and not even DEFSTYLE is
		// written.
		if (count == 0) {
			this.styleNames = new Hashtable();
			this.attrs = new IntHashtable2();
			return;
		}
		// Capacity is the count times 4/3 plus one: 30 styles give 41.
		this.styleNames = new Hashtable(count * 4 / 3 + 1);
		this.attrs = new IntHashtable2(count * 4 / 3 + 1);

		TextStyle src = this.workBook.getDefAttr();
		if (src == null)
			src = new TextStyle();
		// DEFSTYLE is always the first style element, built from the book's default attributes or
		// from a fresh TextStyle.
		writeCellStyle(src, "DEFSTYLE", "DEFSTYLE", UofConstants.sizeModes[1], true);
		Hashtable styleNameTable = new Hashtable();
		// Names of the book's style records, row 18 of sheet 0, keyed by attribute index; an index
		// found here marks a named style.
		int size = this.doorsSheet.getRowSize(18);
		for (int index = 0; index < size; index++) {
			Object v = this.doorsSheet.getRaw(18, index);
			if (v == null)
				continue;
			StyleRecord info = (StyleRecord) v;

			styleNameTable.put(info.getAttrIndex(), info.getName());
		}
		StylesManager manager = (StylesManager) this.workBook
				.getFunction(1);
		// Indexes run from 1 to count inclusive; empty slots in the store and null styles from the
		// library are skipped.
		for (int index = 1; index <= count; index++) {
			if (this.attributeStore.getObjectAt(268435484, index) == null) {
				continue;
			}
			TextStyle clone = this.libSet.cellAt(index);
			if (clone != null) {
				this.attrs.put(index, clone);
				String md = (String) styleNameTable.get(index);
				String name = "";
				String type = "";
				// A named style gets id "DEFSTYLE<index>" and its record name. Otherwise the id is
				// "CELLSTYLE_<index>", and the display name is styleName when hasOutline is set,
				// falling back to the StylesManager name for outlineLevel when styleName is null.
				if (md != null) {
					name = "DEFSTYLE" + index;
					type = UofConstants.sizeModes[1];
				} else {
					name = "CELLSTYLE_" + index;
					md = name;
					if (clone.hasOutline) {
						md = clone.styleName;
					}
					type = UofConstants.sizeModes[2];
					if ((md == null) && (clone.outlineLevel >= 0)) {
						md = manager.getStyleNameFromIndex(clone.outlineLevel); // the named-style position the model keeps (StylesManager.setAttribute), as the twin SheetXmlWriter reads it
					}
				}
				writeCellStyle(clone, name, md, type, true);
				// Keyed by the same instance stored in attrs, so writers find a style's id with
				// styleNames.get(attrs.get(index)).
				this.styleNames.put(clone, name);
			}
		}
	}

	private void writeCalcProperties() {
		this.calcSettings = this.rootElement.addElement(new QName("电子表格_B66C", this.revisionNamespace)); // choice: the spreadsheet rules (B66C) go under the rules root, as UofWordWriter adds its B66B there
		boolean autoReflash = AppSettings.isAutoRecalcEnabled(this.workBook.getParent());
		// Each rule element below reads an application setting, and some are written only when
		// their setting differs from the default.
		if (autoReflash) {
			this.calcSettings.addElement(new QName("精确度是否以显示值为准_B613", this.revisionNamespace))
					.addText("true");
		}

		if (AppSettings.isRecalcOnChange(this.workBook.getParent()))
			this.calcSettings.addElement(new QName("日期系统_B614", this.revisionNamespace)).addText(
					UofConstants.dateSystems[0]);
		else {
			this.calcSettings.addElement(new QName("日期系统_B614", this.revisionNamespace)).addText(
					UofConstants.dateSystems[1]);
		}
		Element ele = this.calcSettings.addElement(new QName("计算设置_B615", this.revisionNamespace));
		boolean ite = AppSettings.getVerticalBarFlag();
		String attrName = "迭代次数_B616";
		String attrValue = "100";
		// With the flag off, only the first attribute is written, with "100". With it on, that
		// attribute takes getZoomLevel and a second attribute takes getZoomScale.
		if (ite) {
			ele.addAttribute("迭代次数_B616", String
					.valueOf(AppSettings.getZoomLevel(this.workBook.getParent())));
			attrName = "偏差值_B617";
			attrValue = String.valueOf(AppSettings.getZoomScale(this.workBook.getParent()));
		}

		ele.addAttribute(attrName, attrValue);

		boolean sf = AppSettings.isSilentMode();
		String flag = "true";
		this.calcSettings.addElement(new QName("是否RC引用_B634", this.revisionNamespace)).addText(
				sf ? flag : "false");

		// The three display elements are written only when their setting is false.
		if (!AppSettings.isSheetTabShown())
			this.calcSettings.addElement(new QName("是否显示工作表标签_B635", this.revisionNamespace)).addText("false");
		if (!AppSettings.isHorizontalBarVisible(0)) {
			this.calcSettings.addElement(new QName("是否显示水平滚动条_B636", this.revisionNamespace))
					.addText("false");
		}
		if (!AppSettings.isVerticalBarVisible(0))
			this.calcSettings.addElement(new QName("是否显示垂直滚动条_B637", this.revisionNamespace)).addText("false");
	}

	private void writeValidations() {
		int[] codes = (int[]) this.attrSet.getRaw(210, 10);
		if ((codes == null) || (codes.length == 0))
			return;
		// The container is created once for the book, and every sheet's validations go into it.
		if (!this.validationFlag) {
			this.validationElement = this.calcSettings.addElement(new QName("数据有效性集_B618", this.revisionNamespace));
			this.validationFlag = true;
		}
		Vector areas = this.currentSheet.getValidations();
		if (areas != null) {
			// Validation codes and the sheet's validation runs are paired by position, and only as
			// many as the shorter list holds are written.
			int len = Math.min(codes.length, areas.size());

			for (int i = 0; i < len; i++)
				writeValidity(codes[i], this.currentSheet.getName(), (ModelRun) areas.elementAt(i));
		}
	}

	private void writeConditionalFormats() {
		int[] codes = (int[]) this.attrSet.getRaw(210, 7);
		if ((codes == null) || (codes.length == 0))
			return;
		// As with validations, one container serves all sheets, and codes pair with the sheet's
		// ranges by position up to the shorter list.
		if (!this.condition) {
			this.condElement = this.calcSettings.addElement(new QName("条件格式化集_B628", this.revisionNamespace));
			this.condition = true;
		}
		Vector areas = this.currentSheet.getDataRanges(); // choice: RangeCollectionHandler.save stores these ranges as the 210/7 ids, in the same order
		if (areas != null) {
			int len = Math.min(codes.length, areas.size());

			for (int i = 0; i < len; i++)
				writeConditionalFormat(codes[i], this.currentSheet.getName(), (MergeRange) areas.elementAt(i));
		}
	}

	@Override
	public boolean usesExtension() {
		try {
			// Order matters here: the summary container, CellWriter, the style tables and
			// calcSettings must all exist before wrapInSentence writes the first sheet.
			writeHyperlink();

			initRulesDocument();
			this.frameHelper = new CellWriter(this);
			writeMetadata();
			writeCalcProperties();
			Document doc = DocumentHelper.createDocument();

			Element calc = doc.addElement(new QName("电子表格文档_E826",
					this.spreadsheetNamespace));
			calc.add(this.textNamespace);
			calc.add(this.uofNamespace);
			calc.add(this.xsiNamespace);
			calc.addAttribute(new QName("schemaLocation", this.xsiNamespace),
					"http://schemas.uof.org/cn/2009/spreadsheet D:\\UOF\\uof2_schema\\表.xsd");
			// Sets attrSet and layoutContext to host 265537 before the sheets; wrapInSentence then
			// repoints them for each sheet.
			flushComments(calc);
			wrapInSentence(calc);

			// Shape and object documents are saved only when CellWriter produced them; content.xml
			// is saved last, after an empty font element has been removed.
			Document drawingDoc = this.frameHelper.getDocument();
			if (drawingDoc != null) {
				saveXml(this.docName + File.separator + "graphics.xml", drawingDoc);
			}
			Document oleDoc = this.frameHelper.getResourceDocument();
			if (oleDoc != null) {
				saveXml(this.docName + File.separator + "objectdata.xml", oleDoc);
			}
			if (this.fontElement.elements().size() == 0) {
				this.fontElement.detach();
			}
			saveXml(this.docName + File.separator + "content.xml", doc);

			return true;
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}

		return false;
	}

	@Override
	public void release() {
		// The base class is released first, then this writer's tables and elements are emptied and
		// dropped.
		super.release();

		this.workBook = null;
		this.doorsSheet = null;
		this.currentSheet = null;
		this.layoutContext = null;
		this.outputFormat = null;
		this.arrayRanges = null;
		this.tableRanges = null;
		this.xmlWriter = null;
		if (this.calcSettings != null) {
			this.calcSettings.clearContent();
			this.calcSettings = null;
		}
		if (this.cellStyleElement != null) {
			this.cellStyleElement.clearContent();
			this.cellStyleElement = null;
		}
		if (this.validationElement != null) {
			this.validationElement.clearContent();
			this.validationElement = null;
		}
		if (this.condElement != null) {
			this.condElement.clearContent();
			this.condElement = null;
		}
		if (this.arrayFormula != null) {
			this.arrayFormula.clearContent();
			this.arrayFormula = null;
		}
		if (this.summaryElement != null) {
			this.summaryElement.clearContent();
			this.summaryElement = null;
		}

		if (this.libSet != null) {
			// The style library is advanced before the reference is dropped.
			this.libSet.advance(); // choice: twin DocumentSaver:5133 releases the book's style caches after writing with getLibSet().advance()
			this.libSet = null;
		}
		if (this.styleNames != null) {
			this.styleNames.clear();
			this.styleNames = null;
		}
		if (this.conditionalStyles != null) {
			this.conditionalStyles.clear();
			this.conditionalStyles = null;
		}
		if (this.attrs != null) {
			this.attrs.clear();
			this.attrs = null;
		}
		if (this.viewSettings != null) {
			this.viewSettings.clear();
			this.viewSettings = null;
		}
		if (this.mergeCalcRanges != null) {
			this.mergeCalcRanges.clear();
			this.mergeCalcRanges = null;
		}
		if (this.cellComments != null) {
			this.cellComments.clear();
			this.cellComments = null;
		}
		if (this.styleNamesUsed != null) {
			this.styleNamesUsed.clear();
			this.styleNamesUsed = null;
		}
	}
}
