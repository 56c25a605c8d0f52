package emo.fc.html;

import com.java.IntHashtable;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.editor.control.EditableObject;
import emo.book.text.model.AttributeSet2;
import emo.book.text.model.Document2;
import emo.book.text.model.Paragraph;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ImageFileHelper;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.format.CellTextInfos;
import emo.doc.export.common.ExportConstants;
import app.doors.AttrPool;
import app.doors.CellRange;
import app.doors.ImagePictureObject;
import app.doors.SheetModel;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import emo.main.MainControl;
import emo.simpletext.control.ContentTypeUtil;
import emo.ss.autoshape.AutoShapeManager;
import emo.style.DivList;
import emo.style.TextStyle;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;

import java.io.File;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.QName;

public class HtmlExporter4 {

	private IntHashtable attrIndexTable;

	private Vector<CellRange> mergeRangeList;

	private int columnWidth;

	private int[] columnWidths;

	private boolean useSharedAttr;

	private TextStyle currentStyle;

	protected String fileExtension;

	protected SheetView sheet;

	protected int currentRow;

	protected int colIndex;

	protected int rowSpan;

	protected int colSpan;

	private int rowCount;

	private int colCount;

	private Workbook workbook;

	private SheetModel sheetModel;

	private AttrPool attrTable;

	private ExportResources resources;

	private DivList divList;

	private AttrPool auxHashTable;

	private int spanCount;

	private RowSearch rowSearch;

	private Document2 textDocument;

	private StringBuffer buffer = new StringBuffer();

	private StringBuffer textBuffer = new StringBuffer();

	private void writeSheetEntry(Element tableElement,
			SheetView sheetView, String newDir, int tableIndex) {
		tableElement.addElement(new QName("Name", resources.excelNs)).addText(sheetView.getName(), true);

		int worksheetType = 0;
		buffer.setLength(0);
		buffer.append("./");
		buffer.append(newDir);
		buffer.append("/");
		buffer.append("Sheet");
		buffer.append(tableIndex);
		buffer.append(fileExtension);
		tableElement.addElement(new QName("WorksheetSource", resources.excelNs))
				.addAttribute("HRef", buffer.toString());

		Number number = (Number) sheetView.getSheetModel().getProperty(201, 3);
		if (number != null) {
			worksheetType = number.intValue();
		}

		if (worksheetType > 0) {
			Element typeElement = tableElement.addElement(new QName("WorksheetType", resources.excelNs));
			if (worksheetType != 1) {
				tableElement.remove(typeElement);
			} else {
				typeElement.addText("Chart");
			}
		}
	}

	private void writeExcelWorkbook(Element headElement,
			String fileName) {
		Element xmlElement = headElement
				.addIFComment("[if gte mso 9]").addElement("xml");
		writeWorkbookProperties(xmlElement.addElement(new QName("ExcelWorkbook", resources.excelNs)), fileName);
		writeDefinedNames(xmlElement);
	}

	private void writeFrameset(Element htmlElement,
			String fileName, String tabFileName, int index) {
		Element frameset = htmlElement.addElement("frameset");
		frameset.addAttribute("rows", "*,38");
		frameset.addAttribute("border", "0");
		frameset.addAttribute("width", "0");
		frameset.addAttribute("frameborder", "no");
		frameset.addAttribute("framespacing", "0");
		Element sheetFrame = frameset.addElement("frame");
		buffer.setLength(0);
		buffer.append(fileName);
		buffer.append("/");
		buffer.append("Sheet");
		buffer.append(workbook.getSheetIndex(workbook.getSheet()
				.getName()) + 1);
		buffer.append(fileExtension);
		sheetFrame.addAttribute("src", buffer.toString());
		sheetFrame.addAttribute("Name", "frSheet");
		Element tabFrame = frameset.addElement("frame");
		buffer.setLength(0);
		buffer.append(fileName);
		buffer.append("/");
		buffer.append("tabscript.htm");
		tabFrame.addAttribute("src", buffer.toString());
		tabFrame.addAttribute("Name", "frTabs");
		tabFrame.addAttribute("marginwidth", "0");
		tabFrame.addAttribute("marginheight", "0");

		try {
			writeTabScript(tabFileName, index);
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}

	}

	private void writeCellText(Element element, String cellText,
			String styleClass, TextStyle style,
			boolean isSpanCell, boolean flag) {
		if (String.valueOf('\n').equals(cellText)) {
			element.addElement("BR");
			return;
		}

		if (isSpanCell) {
			element.addAttribute("class", styleClass);
		}

		if (style.hasUnderline && style.underline > 0) {
			Element strike = element.addElement("s");
			if (style.hasDecoration && style.decoration == 1) {
				strike = strike.addElement("sup");
				if (!flag) {
					strike.addText(this.toAsciiText(cellText));
				} else {
					writeTextWithBreaks(strike, cellText, true);
				}
			} else if (style.hasDecoration && style.decoration == 2) {
				strike = strike.addElement("sub");
				if (!flag) {
					strike.addText(this.toAsciiText(cellText));
				} else {
					writeTextWithBreaks(strike, cellText, true);
				}
			} else if (!flag) {
				strike.addText(this.toAsciiText(cellText));
			} else {
				writeTextWithBreaks(strike, cellText, true);
			}
		}

		if (style.hasDecoration && !style.hasUnderline) {
			Element decorated;
			if (style.decoration == 1) {
				decorated = element.addElement("sup");
				if (!flag) {
					decorated.addText(this.toAsciiText(cellText));
				} else {
					writeTextWithBreaks(decorated, cellText, true);
				}
			} else if (style.decoration == 2) {
				decorated = element.addElement("sub");
				if (!flag) {
					decorated.addText(this.toAsciiText(cellText));
				} else {
					writeTextWithBreaks(decorated, cellText, true);
				}
			}
		}

		if (!style.hasUnderline && !style.hasDecoration) {
			if (cellText.indexOf(32) != -1) {
				if (!this.isBlank(cellText) && !isSpanCell
						&& !FileUtil2.containsNonAscii(cellText)) {
					if (flag) {
						writeTextWithBreaks(element, cellText, false);
						return;
					}
					element.addText(this.toAsciiText(cellText), false);
					return;
				}

				if (flag) {
					writeTextWithBreaks(element, cellText, true);
					return;
				}
			} else if (flag) {
				writeTextWithBreaks(element, cellText, true);
				return;
			}

			element.addText(this.toAsciiText(cellText));
		}
	}

	private void writeTextWithBreaks(Element element,
			String text, boolean flag) {
		if (text.indexOf('\n', 0) < 0) {
			String escaped = this.toAsciiText(text);
			if (flag) {
				element.addText(escaped);
			} else {
				element.addText(escaped, false);
			}
			return;
		}

		int textIndex = 0;
		while (true) {
			int breakIndex = text.indexOf('\n', textIndex);
			if (breakIndex < 0) {
				String tail = text.substring(textIndex);
				if (tail != null && tail.length() > 0) {
					String escaped = this.toAsciiText(tail);
					if (flag) {
						element.addText(escaped);
					} else {
						element.addText(escaped, false);
					}
				}
				return;
			}

			String line = text.substring(textIndex, breakIndex);
			if (line != null && line.length() > 0) {
				String escaped = this.toAsciiText(line);
				if (flag) {
					element.addText(escaped);
				} else {
					element.addText(escaped, false);
				}
			}

			element.addElement("BR");
			textIndex = breakIndex + 1;
		}
	}

	private void writeRichText(Element element, Vector<Paragraph> tempVector, EditableObject object) {
		if (object.getContentObject() instanceof TextObject
				&& tempVector != null) {
			Document2 document = ContentTypeUtil.getInstance().getTextEditor(this.sheetModel, 12).getDocument();
			int size = tempVector.size();

			for (int paragraphIndex = 0; paragraphIndex < size; paragraphIndex++) {
				Paragraph paragraph = tempVector.elementAt(paragraphIndex);
				AttributeSet2 attributes = paragraph.getAttributes();
				AttributeStyleManager styleManager = (AttributeStyleManager) document.getAttributeStyleManager();
				if (!styleManager.isFieldHidden(attributes)) {
					String text = paragraph.getText();
					if (text != null && text.length() != 0) {
						String[] runs = ShapeUtil.splitTextRuns(text);
						if (runs != null && runs.length != 0) {
							int runCount = runs.length;
							if (runCount > 5000) {
								// too many runs: write the whole paragraph with the style of its first character
								Element fontElement = element.addElement("font");
								element.setIgnoreFormat(true);
								TextStyle style = this.buildFontStyle(styleManager, attributes,
										FontNameUtil.isEastAsianChar(text.charAt(0)));
								fontElement.addAttribute("class", this.getFontName(style));
								Element target;
								if (style.hasUnderline && style.underline > 0) {
									target = fontElement.addElement("S");
								} else {
									target = fontElement;
								}

								if (style.hasDecoration) {
									if (style.decoration == 1) {
										target = fontElement.addElement("SUP");
									} else if (style.decoration == 2) {
										target = fontElement.addElement("SUB");
									}
								}

								if (text.indexOf(11) != -1) {
									text = text.replace('\u000b', '\n');
								}

								int crIndex = text.indexOf(13);
								if (crIndex != -1) {
									text = text.substring(0, crIndex);
								}

								int breakIndex = text.indexOf(10);
								int start = 0;
								for (; breakIndex != -1; breakIndex = text.indexOf(10, start)) {
									String line = text.substring(start, breakIndex);
									if (line.length() != 0) {
										target.addText(line);
									}

									target.addElement("BR");
									start = breakIndex + 1;
								}

								if (start < text.length()) {
									target.addText(text.substring(start));
								}
							} else {
								for (int runIndex = 0; runIndex < runCount; runIndex++) {
									Element fontElement = element.addElement("font");
									element.setIgnoreFormat(true);
									String run = runs[runIndex];
									if (run != null && run.length() != 0) {
										TextStyle style = this.buildFontStyle(styleManager, attributes,
												FontNameUtil.isEastAsianChar(run.charAt(0)));
										fontElement.addAttribute("class", this.getFontName(style));
										Element target;
										if (style.hasUnderline && style.underline > 0) {
											target = fontElement.addElement("S");
										} else {
											target = fontElement;
										}

										if (style.hasDecoration) {
											if (style.decoration == 1) {
												target = fontElement.addElement("SUP");
											} else if (style.decoration == 2) {
												target = fontElement.addElement("SUB");
											}
										}

										if (FontNameUtil.isSymbolFont(styleManager.getReplaceFontName(attributes))) {
											// keep only the low 12 bits of symbol font characters
											char[] chars = run.toCharArray();
											if (chars != null) {
												for (int charIndex = 0; charIndex < chars.length; charIndex++) {
													chars[charIndex] &= 0xfff;
												}

												run = new String(chars);
											}
										}

										if (run.indexOf(11) != -1) {
											run = run.replace('\u000b', '\n');
										}

										int crIndex = run.indexOf(13);
										if (crIndex != -1) {
											run = run.substring(0, crIndex);
										}

										int breakIndex = run.indexOf(10);
										int start = 0;
										for (; breakIndex != -1; breakIndex = run.indexOf(10, start)) {
											String line = run.substring(start, breakIndex);
											if (line.length() != 0) {
												target.addText(line);
											}

											target.addElement("BR");
											start = breakIndex + 1;
										}

										if (start < run.length()) {
											target.addText(run.substring(start));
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

	private void writeBody(Element htmlElement,
			Element headElement) {
		((AutoShapeManager) this.sheet.getShapeManager()).collectCellObjects();
		this.divList = null;
		this.auxHashTable = null;
		this.spanCount = 0;
		this.rowCount = this.sheet.getRowCount();
		this.colCount = this.sheet.getColumnCount();
		if (MainControl.forEIOConvert) {
			if (this.rowCount > 65535) {
				this.rowCount = 65536;
			}

			if (this.colCount > 255) {
				this.colCount = 256;
			}
		}

		int[] ids = (int[]) this.sheetModel.getAttribute(201, 43);
		if (ids != null && ids.length != 0) {
			if (this.rowSearch == null) {
				this.rowSearch = new RowSearch(1,
						this.resources, this);
				this.rowSearch.init();
			} else {
				this.rowSearch.reset(1, this.resources,
						this);
			}

			if (this.rowCount == 0) {
				this.rowCount = 1;
			}

			if (this.colCount == 0) {
				this.colCount = 1;
			}
		}

		this.loadCellStyles(this.sheetModel);
		this.mergeRangeList = null;
		Vector<CellRange> ranges = this.sheet.getMergedRanges();
		if (ranges != null) {
			this.mergeRangeList = (Vector) ranges.clone();
		}

		this.attrIndexTable = new IntHashtable();
		int rangeIndex = this.mergeRangeList == null ? -1
				: this.mergeRangeList.size() - 1;

		for (; rangeIndex >= 0; rangeIndex--) {
			CellRange range = this.mergeRangeList.elementAt(rangeIndex);
			int startRow = range.getStartRow();
			int startColumn = range.getStartColumn();
			if (range.getEndRow() - startRow <= 1000 || range.getEndColumn() - startColumn <= 100) {
				this.attrIndexTable.put(startRow * 100000 + startColumn, 1);
			}
		}

		Element bodyElement = htmlElement.addElement("body");
		bodyElement.addAttribute("vlink", "purple");
		int sheetAttrIndex = this.sheet.getSheetAttrIndex();
		if (sheetAttrIndex >= 0) {
			bodyElement.addAttribute("class", this.styleClassName(
					(TextStyle) this.attrTable.getAttr(sheetAttrIndex), false));
		}

		ImagePictureObject background = (ImagePictureObject) this.sheetModel
				.getProperty(201, 26);
		if (background != null) {
			String path = background.getFilePath();
			if (!ImageFileHelper.fileExists(path)) {
				path = ImageFileHelper.getImagePath(
						background, 3);
			}

			if (new File(path).exists()) {
				bodyElement.addAttribute("background", this.resources.copyResource(path, false));
			}
		}

		this.writeSheet(bodyElement.addElement("table"));
		this.attrIndexTable = null;
		if (this.divList != null) {
			Element divElement = bodyElement.addElement("DIV");
			this.writeComments(divElement);
			if (divElement.elements().size() == 1) {
				bodyElement.remove(divElement);
			}
		}

		if (this.rowSearch != null) {
			this.rowSearch.write(headElement, this.sheetModel);
			this.rowSearch.clear();
		}

	}

	private void writeCell(Element cellElement,
			Element spanCell, CellAttribute cell, String contentText,
			TextStyle style, boolean isAddStylePlaceholder,
			boolean isTabattr) {
		Element textElement = spanCell;
		TextStyle textStyle = style;
		if (contentText != null && contentText.length() != 0) {
			int start = 0;
			if (!this.useSharedAttr) {
				for (int breakIndex = contentText.indexOf(10); breakIndex != -1; breakIndex = contentText.indexOf(10, start)) {
					String line = contentText.substring(start, breakIndex);
					if (line.length() != 0) {
						spanCell.addText(line, true);
					}
					spanCell.addElement("BR");
					start = breakIndex + 1;
				}
				if (start < contentText.length()) {
					spanCell.addText(contentText.substring(start), true);
				}
				return;
			}

			if (isTabattr) {
				spanCell.addText(contentText);
				return;
			}

			this.columnWidth = this.columnWidths[this.colIndex];
			if (this.colSpan > 1) {
				for (int offset = 1; offset < this.colSpan; offset++) {
					if (offset + this.colIndex >= this.columnWidths.length) {
						this.columnWidth += this.columnWidths[this.columnWidths.length - 1];
					} else {
						this.columnWidth += this.columnWidths[this.colIndex + offset];
					}
				}
			}

			if (style == null) {
				if (this.currentStyle == null) {
					this.currentStyle = new TextStyle();
				}

				textStyle = this.currentStyle;
			}

			if (isAddStylePlaceholder) {
				// drop a leading space and any space after two in a row
				char[] chars = contentText.toCharArray();
				int length = chars.length;
				this.textBuffer.setLength(0);
				int spaces = 0;

				for (int i = 0; i < length; i++) {
					if (chars[i] == ' ') {
						spaces++;
					} else {
						spaces = 0;
					}

					if (spaces <= 2 && (i != 0 || chars[i] != ' ')) {
						this.textBuffer.append(chars[i]);
					}
				}

				this.fitText(textStyle, this.textBuffer.toString());
				if (textStyle.hasFrame
						&& textStyle.frameText != null
						&& textStyle.frameText.indexOf("[Red]") != -1
						&& cell.getCellValue().toString().startsWith("-")) {
					textElement = spanCell.addElement("font");
					textElement.addAttribute("color", "#FF0000");
					textElement.addAttribute("style", "mso-ignore:color");
				}

				Element decorated;
				if (textStyle.hasUnderline && textStyle.underline > 0) {
					Element strike = textElement.addElement("s");
					if (!textStyle.hasDecoration || textStyle.decoration <= 0) {
						strike.addText(contentText);
						return;
					}

					if (textStyle.decoration == 1) {
						decorated = strike.addElement("sup");
						decorated.addText(contentText);
						return;
					}

					if (textStyle.decoration == 2) {
						decorated = strike.addElement("sub");
						decorated.addText(contentText);
						return;
					}
				}

				if (!textStyle.hasDecoration || textStyle.decoration <= 0) {
					String text;
					if (textStyle.frameType == 11) {
						text = this.escapeSpaces(contentText);
					} else {
						if (FileUtil2.containsNonAscii(this.textBuffer.toString())) {
							textElement.addText(this.textBuffer.toString());
							return;
						}

						text = this.textBuffer.toString();
					}

					textElement.addText(text, false);
					return;
				}

				if (textStyle.decoration == 1) {
					decorated = textElement.addElement("sup");
				} else {
					if (textStyle.decoration != 2) {
						return;
					}
					decorated = textElement.addElement("sub");
				}

				decorated.addText(contentText);
				return;
			}

			if (textStyle.keepTogether && textStyle.type != 6) {
				this.addMultilineText(spanCell, contentText);
				return;
			}

			if (textStyle.indent) {
				spanCell.addText(contentText);
				return;
			}

			if (textStyle.type == 5) {
				spanCell.addText(contentText);
				return;
			}

			if (textStyle.type == 6) {
				int column = this.colIndex + 1;
				int span = 1;

				for (; column < this.colCount; column++) {
					CellAttribute nextCell = this.sheet.getCell(this.currentRow, column);
					if (nextCell == null) {
						break;
					}

					int attrIndex = nextCell.getAttrIndex();
					TextStyle nextStyle = (TextStyle) this.attrTable.getAttr(attrIndex);
					if (nextStyle == null) {
						nextStyle = this.workbook.getDefAttr();
						if (nextStyle == null) {
							nextStyle = new TextStyle();
						}
					}

					if (nextStyle.type == 6 && nextCell.getCellValue() == null) {
						span++;
					} else if (span > 1) {
						break;
					}
				}

				if (span > 1 && span > this.colSpan) {
					cellElement.addAttribute("colspan", Integer.toString(span));
					this.buffer.append(';');
					int ignoreIndex = this.buffer.indexOf("mso-ignore".concat(":"));
					if (ignoreIndex > -1) {
						this.buffer.insert(ignoreIndex + 11, "colspan".concat(" "));
					} else {
						this.buffer.append("mso-ignore:colspan");
					}

					this.colSpan = span;
				}
			} else {
				int stringWidth = FontCache
						.getEntryFont(CellTextInfos.resolveFont(this.sheet, textStyle))
						.stringWidth(contentText);
				if (textStyle.hasRotation && textStyle.rotation > 0) {
					stringWidth += textStyle.rotation * 28;
				}

				if (this.columnWidth <= stringWidth && textStyle.type != 2) {
					int span = this.splitRows(stringWidth, this.colIndex, 1);
					if (span > 1 && span > this.colSpan) {
						cellElement.addAttribute("colspan", Integer.toString(span));
						this.buffer.append(';');
						int ignoreIndex = this.buffer.indexOf("mso-ignore".concat(":"));
						if (ignoreIndex > -1) {
							this.buffer.insert(ignoreIndex + 11, "colspan".concat(" "));
						} else {
							this.buffer.append("mso-ignore:colspan");
						}

						this.colSpan = span;
					}
				}

				if (this.columnWidth <= stringWidth) {
					int fitLength = this.fitText(textStyle, contentText);
					String fitted = this.textBuffer.toString();
					if (fitted.indexOf(32) == -1 && !FileUtil2.containsNonAscii(fitted)) {
						spanCell.addText(fitted, false);
					} else {
						spanCell.addText(fitted);
					}

					int length = contentText.length();
					if (fitLength < length) {
						// the part that does not fit is kept but hidden
						Element hiddenSpan = spanCell.addElement("SPAN");
						String rest = contentText.substring(fitLength, length);
						if (rest.indexOf(32) == -1 && !FileUtil2.containsNonAscii(rest)) {
							hiddenSpan.addText(rest, false);
						} else {
							hiddenSpan.addText(rest);
						}

						hiddenSpan.addAttribute("STYLE", "display:none");
					}

					return;
				}
			}

			spanCell.addText(contentText);
			return;
		}

		if (style != null && this.isNeighborFlagged(style)) {
			cellElement.addText(ExportConstants.EMPTY_CELL_TEXT);
		}
	}

	private void writeConditionalFormats(Element headElement, int[] cellStyleIndex) {
		int count = cellStyleIndex.length;
		QName formattingName = new QName("ConditionalFormatting", this.resources.excelNs);
		QName rangeName = new QName("Range", this.resources.excelNs);
		QName conditionName = new QName("Condition", this.resources.excelNs);
		QName qualifierName = new QName("Qualifier", this.resources.excelNs);
		QName valueName = new QName("Value1", this.resources.excelNs);

		for (int i = 0; i < count; i++) {
			Object[] record = this.sheetModel.getRecord(cellStyleIndex[i]);
			int row = Integer.parseInt(record[1].toString());
			int rows = Integer.parseInt(record[3].toString());
			String range = CellTextUtil.formatAbsoluteAddress(Integer.parseInt(record[2].toString()), row,
					Integer.parseInt(record[4].toString()), rows);
			if (range == null) {
				return;
			}

			Element formatting = headElement.addElement(formattingName);
			formatting.addElement(rangeName).addText(range);
			int conditionCount = ((int[]) record[5]).length;

			for (int j = 0; j < conditionCount; j++) {
				this.writeCellValue(formatting.addElement(conditionName),
						this.sheetModel.getRecord(((int[]) record[5])[j]), qualifierName, valueName);
			}
		}

	}

	private void writeAutoFilter(Element headElement, Object[] filter) {
		CellRange range = (CellRange) filter[0];
		int startRow = range.getStartRow();
		if (this.currentRow == startRow) {
			int endRow = range.getEndRow();
			int startColumn = range.getStartColumn();
			int endColumn = range.getEndColumn();
			if (this.colIndex == startColumn) {
				headElement.addAttribute(new QName("autofilterrange", this.resources.excelNs),
						CellTextUtil.formatAbsoluteAddress(startColumn, startRow, endColumn - startColumn + 1,
								endRow - startRow + 1));
			}

			int offset = this.colIndex - startColumn;
			if (offset >= 0 && offset <= endColumn - startColumn) {
				int filterType = ((int[]) filter[1])[offset];
				int[] criteriaIds = (int[]) filter[2];
				Object[] criteria = this.sheetModel.getRecord(criteriaIds[offset]);
				if (filterType == 0) {
					headElement.addAttribute(new QName("autofilter", this.resources.excelNs), "all");
				} else if (filterType == 2 || filterType == 3 || filterType == 5 || filterType == 6) {
					Object bottom = criteria[0];
					if (bottom instanceof Boolean) {
						String direction = ((Boolean) bottom).booleanValue() ? "bottom" : "top";
						headElement.addAttribute(new QName("autofilter", this.resources.excelNs), direction);
					}

					Object percent = criteria[2];
					if (percent instanceof Boolean) {
						String value = ((Boolean) percent).booleanValue() ? criteria[1].toString().concat("%") : criteria[1].toString();
						headElement.addAttribute(new QName("autofiltervalue", this.resources.excelNs), value);
					}
				} else {
					headElement.addAttribute(new QName("autofilter", this.resources.excelNs), "custom");
					Object joinFlag = criteria[5];
					String join = null;
					if (joinFlag instanceof Boolean) {
						join = "," + (((Boolean) joinFlag).booleanValue() ? "or" : "and") + ",";
					}

					Object firstOperator = criteria[3];
					int operator1 = 0;
					if (firstOperator instanceof Integer) {
						operator1 = ((Integer) firstOperator).intValue();
					}

					Object secondOperator = criteria[6];
					int operator2 = 0;
					if (secondOperator instanceof Integer) {
						operator2 = ((Integer) secondOperator).intValue();
					}

					Object value1 = criteria[4];
					Object value2 = criteria[7];
					String filterValue;
					if (value1 != null && value2 != null) {
						filterValue = criteriaFormula(operator1, value1.toString()) + join + criteriaFormula(operator2, value2.toString());
						if (value2.toString().length() == 0) {
							filterValue = criteriaFormula(operator1, value1.toString());
						}

						headElement.addAttribute("x:" + "autofiltervalue", filterValue, false);
					}
				}

			}
		}
	}

}
