package emo.fc.oox.xlsx;

import emo.api.chart.ChartElement;
import emo.book.model.CellAttribute;
import emo.api.model.Formula;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.api.model.Workbook;
import emo.api.view.FloatView;
import emo.commonkit.CellTextUtil;
import emo.commonkit.font.FontNameUtil;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.doors.codec.DoorsTypeRegistry;
import emo.doors.object.FormulaCommonError;
import emo.fc.convert.ShapeUtil;
import emo.fc.ooxml.ExportContext;
import emo.fc.ooxml.OOXUtil;
import emo.fc.ooxml.RelationResolver;
import emo.fc.oox.drawing.ShapeWriter2;
import emo.fc.para.FileUtil2;
import emo.simpletext.control.STWordCache;
import emo.simpletext.model.ComposeElement;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss.model.MergeRange;
import emo.ss.model.ModelRun;
import emo.ss.model.data.CellRefTable;
import emo.ss.model.data.RangeObject;
import emo.style.TextStyle;
import emo.system.MessageDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

public class SSToXLSX extends ExportContext {

	private IntHashtable2 cellAttrHash; // 保录单元格属性

	private Element sst; // 共享字符串节点

	private Vector<Element> siVec; // 共享字符串 vector

	public Namespace x14acNameSpace;

	private Vector<int[]> hlinkVec; // 热点表格属性

	private Vector<TextStyle> cftNumAttrVec; // 条件格式数字属性

	private Vector<Integer> cfStyleRefVec;

	private ArrayList<FloatView> objList;

	private Workbook workBook;

	private SheetView sheet; // 当前sheet
	
	public ShapeWriter2 xlsShape;

	private int realStrCount = 0; // 实际单元笔数

	private boolean hasDoubleFontAttr = false;

	private boolean isSuccess = true; // OOXML是否成功导出标记。

	private String xlFolder;

	private TableCursor libSet; // 样式、数字参考库

	private OOXPivotWriter pivotWriter;

	/**
	 * 处理style.xml文件
	 * 
	 */
	private void processStyle() {
		Document doc = DocumentHelper.createDocument();
		Element element = null;
		element = doc.addElement("styleSheet", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
		element.add(this.mcNameSpace);
		// Ignorable="x14ac" under the markup compatibility namespace lets readers that do not know
		// x14ac skip those attributes instead of rejecting the file.
		element.addAttribute(new QName("Ignorable", this.mcNameSpace), "x14ac");
		// x14ac Microsoft Excel 2010中才有的属性
		element.add(this.x14acNameSpace);

		// storeAttr runs before any writer below, so the attributes those writers emit are
		// gathered first.
		this.storeAttr();

		// 在这调各个XXXattrs
		this.writeNumAttrs(element);
		this.writeFontAttrs(element);
		this.writeFillAttrs(element);
		this.writeBoderAttrs(element);
		this.writeCellStyleXfs(element);
		this.writeCellXfs(element);
		this.writeDxfs(element);
		this.writeTableStyles(element);

		this.createXmlFile(this.xlFolder + File.separator + "styles.xml", doc);
		this.contentType.addOverride("/xl/styles.xml",
				"application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml");
		this.mainRelShip
				.addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles", "styles.xml", null);
	}

	/**
	 * 处理表样式
	 */
	private void processTableStyles(Element element) {
	}

	private void processTableFilterStyle(Element element, DoorsRecord auxsheet) {
		// 从columnfiltery
		Object columnFilter = auxsheet.getValue(210, 16);
		if (columnFilter != null && columnFilter instanceof int[]) {
			int[] filterColumnIDs = (int[]) columnFilter;
			int filterLength = filterColumnIDs.length;
			if (filterLength > 0) {
				for (int i = 0; i < filterLength; i++) {
					Object[] fCols = auxsheet.getRecord(filterColumnIDs[i]);
					if (fCols != null) {
						int cfID = ((Number) fCols[5]).intValue();
						if (cfID > 0) {
							Object[] cfs = auxsheet.getRecord(cfID);
							int[] types = (int[]) cfs[1];
							int[] ids = (int[]) cfs[2];
							int len = types.length;
							for (int j = 0; j < len; j++) {
								// Types 11 and 12 are written with writeDXFFillFormat, which also
								// takes isTop. A null objs[10] counts as false, and a null
								// objs[18] leaves ref at -1, so the entry is skipped.
								if (types[j] == 11 || types[j] == 12) {
									Object[] objs = auxsheet.getRecord(ids[j]);
									boolean isTop = objs[10] != null ? (Boolean) objs[10] : false;
									int ref = -1;
									if (objs[18] != null)
										ref = (Integer) objs[18];
									if (ref > -1) {
										if (cfStyleRefVec == null)
											cfStyleRefVec = new Vector<Integer>();
										if (cftNumAttrVec == null)
											cftNumAttrVec = new Vector<TextStyle>();
										// Each style reference yields at most one dxf. In this
										// method every added dxf is paired with one cfStyleRefVec
										// entry, in the same order.
										if (cfStyleRefVec.indexOf(ref) < 0) {
											// A reference with no style in libSet is neither
											// written nor recorded, so a later occurrence checks
											// it again.
											if (libSet.getStyle(ref) != null) {
												this.writeDXFFillFormat(element.addElement("dxf"), libSet.getStyle(ref), types[j],
														isTop);
												cfStyleRefVec.add(ref);
											}
										}
									}
								}
							}
						}

						// fCols[7] to fCols[10] each hold an optional int[] of style references.
						// Negative entries are skipped.
						if (fCols[7] != null) {
							for (int j = 0; j < ((int[]) fCols[7]).length; j++) {
								int ref = ((int[]) fCols[7])[j];
								if (ref >= 0) {
									if (cfStyleRefVec == null)
										cfStyleRefVec = new Vector<Integer>();
									if (cftNumAttrVec == null)
										cftNumAttrVec = new Vector<TextStyle>();
									if (cfStyleRefVec.indexOf(ref) < 0) {
										if (libSet.getStyle(ref) != null) {
											this.writeDXFFormat(element.addElement("dxf"), libSet.getStyle(ref));
											cfStyleRefVec.add(ref);
										}
									}
								}
							}
						}
						if (fCols[8] != null) {
							for (int j = 0; j < ((int[]) fCols[8]).length; j++) {
								int ref = ((int[]) fCols[8])[j];
								if (ref >= 0) {
									if (cfStyleRefVec == null)
										cfStyleRefVec = new Vector<Integer>();
									if (cftNumAttrVec == null)
										cftNumAttrVec = new Vector<TextStyle>();
									if (cfStyleRefVec.indexOf(ref) < 0) {
										if (libSet.getStyle(ref) != null) {
											this.writeDXFFormat(element.addElement("dxf"), libSet.getStyle(ref));
											cfStyleRefVec.add(ref);
										}
									}
								}
							}
						}
						if (fCols[9] != null) {
							for (int j = 0; j < ((int[]) fCols[9]).length; j++) {
								int ref = ((int[]) fCols[9])[j];
								if (ref >= 0) {
									if (cfStyleRefVec == null)
										cfStyleRefVec = new Vector<Integer>();
									if (cftNumAttrVec == null)
										cftNumAttrVec = new Vector<TextStyle>();
									if (cfStyleRefVec.indexOf(ref) < 0) {
										if (libSet.getStyle(ref) != null) {
											this.writeDXFFormat(element.addElement("dxf"), libSet.getStyle(ref));
											cfStyleRefVec.add(ref);
										}
									}
								}
							}
						}
						if (fCols[10] != null) {
							for (int j = 0; j < ((int[]) fCols[10]).length; j++) {
								int ref = ((int[]) fCols[10])[j];
								if (ref >= 0) {
									if (cfStyleRefVec == null)
										cfStyleRefVec = new Vector<Integer>();
									if (cftNumAttrVec == null)
										cftNumAttrVec = new Vector<TextStyle>();
									if (cfStyleRefVec.indexOf(ref) < 0) {
										if (libSet.getStyle(ref) != null) {
											this.writeDXFFormat(element.addElement("dxf"), libSet.getStyle(ref));
											cfStyleRefVec.add(ref);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	// 获取当前sheet表单的条件格式属性
	private void processCFStyle(Element element, DoorsRecord auxsheet, int row, MergeRange validRange) {

		// Any exception ends the whole loop, so entries after a failing one get no dxf.
		try {
			Object[] cf = auxsheet.getEntry(row);
			int len = ((int[]) cf[5]).length;
			for (int i = 0; i < len; i++) {
				Object[] cfItem = auxsheet.getEntry(((int[]) cf[5])[i]);
				if (cfItem == null) {
					continue;
				}
				int ref = -1;
				if (cfItem[5] != null) {
					ref = (Integer) cfItem[5];
				}
				if (ref > -1) {
					if (this.cfStyleRefVec == null) {
						this.cfStyleRefVec = new Vector<Integer>();
					}
					if (this.cftNumAttrVec == null) {
						this.cftNumAttrVec = new Vector<TextStyle>();
					}
					if (this.cfStyleRefVec.indexOf((int) ref) < 0) {
						this.writeDXFFormat(element.addElement("dxf"), this.libSet.getStyle((int) ref));
						this.cfStyleRefVec.add((int) ref);
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.handleException(e);
		}
	}

	/**
	 * 处理sharedStrings.xml文件
	 * 
	 * @param document
	 */
	private void processSharedStrings(Document document) {
		if (this.siVec == null) {
			return;
		} else {
			int cnt = this.siVec.size();
			if (cnt == 0) {
				return;
			}
			// count is the number of string cells written, while uniqueCount is the number of
			// distinct si entries. For example, 10 cells sharing 4 strings give count 10 and
			// uniqueCount 4. With no shared strings, neither the file nor its relationship is
			// created.
			sst.addAttribute("count", String.valueOf(this.realStrCount));
			sst.addAttribute("uniqueCount", String.valueOf(cnt));
			this.createXmlFile(xlFolder + File.separator + "sharedStrings.xml", document);
			this.contentType.addOverride("/xl/sharedStrings.xml",
					"application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml");
			this.mainRelShip.addRelationship(
					"http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings",
					"sharedStrings.xml", null);
		}

	}

	/**
	 * 处理修订
	 */
	private void processRevision() {
		Object[] revisions = this.workBook.getDoorsRowObject(0, 20);
		if (revisions != null && revisions.length > 0) {
			String revision = xlFolder + File.separator + "revisions";
			FileUtil2.ensureDirectory(revision);
			this.writeHeaders(revision, revisions);
			this.writeUserNames(revision);
		}
	}

	/**
	 * 处理工作簿内所有sheet
	 * 
	 * @param workbookElement
	 * @throws IOException
	 */
	private void processSheets(Element workbookElement) throws IOException {
		// Cell values are pushed into the workbook before any sheet is written.
		if (CellRefTable.getInstance().getCellKeys() != null) {
			CellRefTable.getInstance().pushCellValues(this.workBook);
		}
		Element sheets = workbookElement.addElement("sheets");
		Vector<SheetView> sheetVector = this.workBook.getSheetVector();
		int len = sheetVector.size();
		for (int i = 0; i < len; i++) {
			this.sheet = sheetVector.elementAt(i);
			this.auxSheet = this.sheet.getAuxSheet();
			// processSheet reads wpDocument and attrManager, so they must be set for this sheet
			// before it is called.
			this.wpDocument = STWordCache.getWord(this.auxSheet.getDocumentId(), 7).getDocument();
			attrManager = this.wpDocument.getAttributeStyleManager();
			this.processSheet(sheets, i, this.sheet.isChartSheet());
		}

		// A failure is reported once, after all sheets, not once per sheet.
		if (!this.isSuccess) {
			MessageDialog.showOnUiThread("w11553");
		}
	}

	/**
	 * 将单个的sheet信息输出xml文件
	 * 
	 * @param workbookElement
	 * @param sheetIndex
	 * @param isChartSheet
	 * @throws IOException
	 */
	private void processSheet(Element workbookElement, int sheetIndex, boolean isChartSheet) throws IOException {
		// 新建一个dom文档
		Document document = DocumentHelper.createDocument();
		Element e = document.addElement(isChartSheet ? "chartsheet" : "worksheet",
				"http://schemas.openxmlformats.org/spreadsheetml/2006/main");// worksheet
		// 添加namespace
		e.add(this.relNameSpace);
		e.add(this.xdrNameSpace);
		
		e.addNamespace("x14", "http://schemas.microsoft.com/office/spreadsheetml/2009/9/main");

		// 创建相关内容的关系节点对象
		RelationResolver relationResolver = new RelationResolver();

		if (isChartSheet) {
			this.writeSheetPr(e);
			this.writeSheetViews(e, isChartSheet);

			this.writePageProperties(e, relationResolver, sheetIndex);
		} else {
			e.add(this.mcNameSpace);
			// x14ac Microsoft Excel 2010中才有的属性
			e.addAttribute(new QName("Ignorable", this.mcNameSpace), "x14ac");
			e.add(this.x14acNameSpace);

			// The worksheet children are written in the order the CT_Worksheet schema sequence
			// demands. Moving a call breaks that order.
			this.writeSheetPr(e);
			this.writeDimension(e);
			this.writeSheetViews(e, isChartSheet);
			this.writeSheetFormatPr(e);
			// When export has already failed, an empty sheetData is still written because a
			// worksheet requires it.
			if (this.isSuccess)
				this.writeSheetData(e);
			else
				this.createChildElement(e, null, "sheetData");
			this.writeSheetProtection(e);
			this.writeProtectedRanges(e);
			this.writeScenarios(e);
			this.writeAutoFilter(e);
			this.writeSort(e);
			this.writeDataConsolidate(e, relationResolver);
			this.writeMergeCells(e);
			this.writePhoneticPr(e);
			this.writeConditionalFormatting(e);
			this.writeDataValidates(e);
			this.writeHyperlinks(e, relationResolver);
			this.writePageProperties(e, relationResolver, sheetIndex);
			this.writeBreak(e);
			this.writeCellWatches(e);
		}
		String tempName, xlType;
		tempName = "/xl/";

		// The file name comes from the sheet id, not from the loop index. sheetIndex is used only
		// for page properties.
		String name = "sheet" + this.sheet.getSheetId() + ".xml"; // sheet表格文档转换为xml的文件名
		
		String folder = isChartSheet ? "chartsheets" : "worksheets";

		xlType = "application/vnd.openxmlformats-officedocument.spreadsheetml."
				+ (isChartSheet ? "chartsheet" : "worksheet") + "+xml";

		tempName += folder + "/" + name;

		String folderPath = xlFolder + File.separator + folder;
		FileUtil2.ensureDirectory(folderPath);
		String fullName = folderPath + File.separator + name;
		String xlRelationName = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/"
				+ (isChartSheet ? "chartsheet" : "worksheet");
		String xlRelationTarget = folder + "/" + name;
		if (isChartSheet) {
			ChartElement ce = this.workBook.getIApplicationChart(this.sheet.getSheetId());
			
			this.xlsShape.writeChartSheet(e, this.auxSheet, ce, relationResolver, fullName);
		} else {
			// Shapes、OLEObjects和Controls的支持
			// 先处理每个sheet中的AutoShape
			((AutoShapeManager) this.sheet.getShapeManager()).processAutoShapes();
			// Control的支持
			this.xlsShape.writeControls(this.auxSheet, e, relationResolver, fullName, this.objList);
			// Shapes及OLEObjects的支持
			this.xlsShape.writeShapes(this.sheet, e, relationResolver);

			this.pivotWriter.processMain(this.sheet, relationResolver);
			// 表
			this.writeTableParts(e, relationResolver);
			this.writeExtList(e);
		}

		this.createXmlFile(fullName, document);

		this.contentType.addOverride(tempName, xlType);

		// The relationship id returned here becomes the sheet entry's reference in workbook.xml,
		// and sheets appear there in loop order.
		String target = this.mainRelShip.addRelationship(xlRelationName, xlRelationTarget, null);
		this.writeSheetsAttr(workbookElement, target);

		// A .rels file is written only when this sheet has at least one relationship.
		if (relationResolver.hasRelations()) { // 如果关系映射文件中有内容，则写入文件
			this.writeRelsFile(folderPath, name, relationResolver);
		}
	}

	/**
	 * 输出单元格的值
	 */
	private void processCellValue(Object value, CellAttribute cellAttr, Element cellElement, int row, int col) {
		this.processCellValue(value, cellAttr, cellElement, row, col, false);
	}

	/**
	 * 按值的类型输出单元格的值，对象类内容交给xlsShape处理
	 */
	private void processCellValue(Object value, CellAttribute cellAttr, Element cellElement, int row, int col,
			boolean checkDoubleFont) {
		if (value == null) {
			return;
		}
		int type = DoorsTypeRegistry.getTypeCode(value.getClass());
		String text = null;
		switch (type) {
			case -1879048210:
			case -1879048209:
			case -1879048208:
			case -1879048207:
				// These values are written as their toString text, with no t attribute.
				text = value.toString();
				this.addTextValue(cellElement, text, null);
				break;
			case -1879048203:
				// Booleans are written as "1" or "0" with t="b".
				text = ((Boolean) value).booleanValue() ? "1" : "0";
				this.addTextValue(cellElement, text, "b");
				break;
			case -1879048201:
				text = value.toString();
				// Strings are stored in the shared string table, and the cell holds the returned
				// index with t="s".
				this.addTextValue(cellElement, this.getSharedStrIndex(text), "s");
				break;
			case 1:
			case 65536:
			case 1703936:
			case 1716224:
			case 1716480:
			case 3080192:
				// Object values add nothing to cellElement. text stays null, so the double-font
				// style below is not applied to them.
				if (this.objList == null) {
					this.objList = new ArrayList<FloatView>();
				}
				this.xlsShape.processCellObject(this.sheet, this.cellAttrHash, cellAttr, row, col, value, type,
						this.objList);
				break;
			case 995328: {
				ComposeElement composeElement = (ComposeElement) value;
				text = composeElement.getText();
				this.addTextValue(cellElement, this.getSharedStrIndex(composeElement), "s");
				break;
			}
			case 2752512:
				// The error text is escaped and written with t="e".
				text = OOXUtil.escapeText(((FormulaCommonError) value).getCommonErrorString());
				this.addTextValue(cellElement, text, "e");
				break;
			case 2883584:
				this.processFormulaCell((Formula) value, cellElement, row, col);
				break;
			case 4390912:
				text = ((RangeObject) value).toString();
				this.addTextValue(cellElement, this.getSharedStrIndex(text), "s");
				break;
			default:
				break;
		}
		// This applies only when the caller asks for it and the text starts with a non-Latin
		// character. The style index is the last cellAttrHash entry, so 12 entries give s="11".
		if (this.hasDoubleFontAttr && checkDoubleFont && text != null && text.length() > 0
				&& !FontNameUtil.isLatinChar(text.charAt(0))) {
			// 使用最后一个单元格属性作为样式
			cellElement.addAttribute("s", String.valueOf(this.cellAttrHash.toArray().length - 1));
		}
	}

	/**
	 * 处理当前sheet的数据有效性列表
	 */
	private Vector<Hashtable<String, String>> processDataValidationList() {
		try {
			int[] validationIds = (int[]) this.auxSheet.getValue(210, 10);
			if (validationIds != null && validationIds.length > 0) {
				Vector validations = this.sheet.getValidations();
				if (validations != null) {
					// Extra ids or extra validations are ignored. Three ids and five validations
					// give three results. With no ids or no validations, or after an exception,
					// the result is null.
					int count = Math.min(validations.size(), validationIds.length);
					Vector<Hashtable<String, String>> result = new Vector<Hashtable<String, String>>();
					for (int i = 0; i < count; i++) {
						ModelRun validation = (ModelRun) validations.elementAt(i);
						result.add(this.processValidation(validationIds[i], validation));
					}
					return result;
				}
			}
		} catch (Exception e) {
			ShapeUtil.handleException(e);
		}
		return null;
	}

	/**
	 * 输出公式单元格的公式及计算结果
	 */
	private void processFormulaCell(Formula formula, Element cellElement, int row, int col) {
		int formulaType = formula.getFormulaType();
		// Type 2 goes to the array writer and type 3 to the table writer. Every other type gets a
		// plain f element whose text has no leading "=".
		if (formulaType == 2) {
			this.processArrayFormula(row, col, formula, cellElement);
		} else if (formulaType == 3) {
			this.processTableFormula(row, col, formula, cellElement);
		} else {
			cellElement.addElement("f").addText(this.processOperator(formula, row, col));
		}
		Object value = formula.getValue();
		// A null or empty result still writes an empty v element. The result is written with no
		// cell attribute and without the double-font check.
		if (value != null && String.valueOf(value).length() != 0) {
			this.processCellValue(value, null, cellElement, row, col);
		} else {
			cellElement.addElement("v");
		}
	}

	/**
	 * 记录单元格的超链接
	 */
	private void processHyperLink(CellAttribute cellAttr, int row, int col) {
		if (cellAttr.getType() == 2) {
			int linkIndex = cellAttr.getExtAttrValue(32715);
			// Integer.MAX_VALUE means the cell has no link index.
			if (linkIndex != Integer.MAX_VALUE) {
				// The layout is start row, end row, start column, end column, link index, covering
				// a single cell.
				int[] link = { row, row, col, col, linkIndex };
				if (this.hlinkVec == null) {
					this.hlinkVec = new Vector<int[]>();
				}
				this.hlinkVec.addElement(link);
			}
		}
	}

	private String processOperator(Object operator, int row, int col) {
		return this.processOperator(operator, row, col, false);
	}

	/**
	 * 取得公式文本，keepEqualSign为false时去掉开头的等号
	 */
	private String processOperator(Object operator, int row, int col, boolean keepEqualSign) {
		// A null operator gives "", and the overload below then adds no text.
		if (operator == null) {
			return "";
		}
		if (operator instanceof Formula) {
			// The clone is changed instead of the cell's formula, so the stored formula keeps its
			// type.
			Formula formula = (Formula) ((DoorsObject) operator).clone();
			if (formula.getFormulaType() != 1) {
				formula.setFormulaType(0);
			}
			String text = this.sheet.getFormulaText(formula, row, col, true);
			// Escaping is applied only to text that starts with "=". Other text is returned
			// unescaped.
			if (text.startsWith("=")) {
				if (!keepEqualSign) {
					text = text.substring(1);
				}
				text = OOXUtil.escapeText(text);
			}
			return text;
		}
		return operator.toString();
	}

	private void processOperator(Element element, Object operator) {
		String text = this.processOperator(operator);
		if (text.length() > 0) {
			this.addText(element, text);
		}
	}

	/**
	 * 输出模拟运算表公式
	 */
	private void processTableFormula(int row, int col, Formula formula, Element cellElement) {
		try {
			int[] tableIds = (int[]) this.auxSheet.getValue(210, 14);
			if (tableIds != null && tableIds.length != 0) {
				int len = tableIds.length;
				int[][] tables = new int[len][8];
				for (int i = 0; i < len; i++) {
					Object[] table = this.auxSheet.getRecord(tableIds[i]);
					if (table != null) {
						int[] info = (int[]) table[0];
						for (int j = 0; j < 8; j++) {
							// info[0] is skipped, and tables[i] holds info[1] through info[8].
							tables[i][j] = info[j + 1];
						}
					}
				}
				int[] found = null;
				// The search runs from the last record backwards, so when records share a position
				// the later one wins.
				for (int i = tables.length - 1; i >= 0; i--) {
					// The stored position is one row and one column before the formula cell. A
					// record at (4, 2) matches the formula at row 5, column 3.
					if (row - 1 == tables[i][0] && col - 1 == tables[i][1]) {
						found = tables[i];
						break;
					}
				}
				if (found != null) {
					Element f = cellElement.addElement("f");
					f.addAttribute("t", "dataTable");
					// ref spans from the formula cell to found[2], found[3]. dt2D and dtr are
					// always "1", and the two input cells come from found[4] to found[7].
					f.addAttribute("ref", OOXUtil.getRangeRef(row, col, found[2], found[3]));
					f.addAttribute("dt2D", "1");
					f.addAttribute("dtr", "1");
					f.addAttribute("r1", CellTextUtil.getCellRef(found[4], found[5]));
					f.addAttribute("r2", CellTextUtil.getCellRef(found[6], found[7]));
				}
			}
		} catch (Exception e) {
			ShapeUtil.handleException(e);
		}
	}

}
