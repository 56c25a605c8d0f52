package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import emo.book.text.model.AttributeSet2;
import emo.book.text.model.Document2;
import emo.commonkit.ConstantPool;
import emo.commonkit.format.NumberParser2;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.fc.convert.ShapeUtil;
import emo.sheet.WorksheetView;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import app.wp.control.TextObject;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;
import orge.html.sax.IProcessor;

/**
 * Imports HTML workbooks: table rows and columns, worksheets, panes and styled text.
 */
public class HtmlWorkbookImporter implements DataAdjuster, IProcessor {

	private DoorsRecord cellSheet;
	private int sheetIndex;
	private SheetView sheet;
	/**样式表,AttributeSet表示应用于文本、段落等的各项属性*/
	private WStyleSheet styleSheet;
	/**记录有mergecell的第几个单元格，以及其上的月个block*/
	private Hashtable<Integer, Integer> colSpanLimits;
	private Hashtable<Integer, Integer> cellWidthMap
			, cellHeights;
	private Hashtable<Integer, Integer> rowHeightMap;
	private Workbook workBook;
	private int imageRow, colCount;
	private int cellCounter = 0;// 记录第几个单元格
	private int conditionCount, lastRowHeight;
	private boolean pendingFlag;
	private int w;
	private Vector<String> textParts;
	private Vector<AttributeSet2> textStyles;
	private boolean exportMode;

	private TableCursor libSet;
	private LayoutContext context3;

	private Document2 styleContext;

	/**
	 * Walks a table, tbody or tr element; a childless element while processing is treated as a
	 * single td. imageRow and colCount are shared cursors that callers rely on, and cellCounter is
	 * bumped once per visited element, so the maps keyed by it must be filled in the same visiting
	 * order on every pass.
	 */
	private void processTableRows(Element element, int cur_index, boolean processing, boolean isFirst) {
		if (element.getNodeType() != 1)
			return;

		List list = element.content(false);
		if (processing && list == null) {
			// 单个的td
			if (cur_index >= 0) {
				// A negative cur_index means no stored style, so the cell keeps its current
				// attribute.
				CellAttribute attr = getFormattedCell(cur_index);
				sheet.setCellAttribute(imageRow, colCount, attr);
			}

			if (colSpanLimits != null && colSpanLimits.get(cellCounter) != null) {
				// A recorded span of n moves the column cursor by n - 1, not n; with no record the
				// cursor moves by exactly one.
				colCount += colSpanLimits.get(cellCounter) - 1;
			} else {
				colCount++;
			}

		} else {//table or tbody or tr
			// Only nested tables start at the current column; a top-level table starts at column
			// zero.
			int offsetX = processing ? colCount : 0;
			int colSpan = countColumns(element);//获取col数

			if (processing && colSpan > 1) { // make column width.

				// Widening happens only the first time this element is reached, so its columns are
				// not widened again on later passes once a span is recorded.
				if (colSpanLimits == null ||
						colSpanLimits.get(cellCounter) == null) {

					for (int i = 0; i < colSpan; i++) {
						int offset = offsetX + i;
						boolean isLarge = sheet.getColumnWidth(offset) > sheet.getDefaultColumnWidth();
						int size = isLarge ? sheet.getColumnWidth(offset) : sheet.getDefaultColumnWidth();

						// Adds 2 to the wider of the current or default width; a column at default
						// width 64 becomes 66.
						sheet.setColumnWidth(offset, size + 2, isLarge);
					}
				}
			}

			if (list == null)
				return;

			int  maxSpan = 0;
			boolean isOmit = true;
			int rowSpan = 0;
			for (int i = 0; i < list.size(); i++) {
				Node item = (Node) list.get(i);

				String tag = item.getName();
				if ("TR".equals(item.getName())) {

					colCount = offsetX;//重置colcount
					//解析tr里面属性，除了单元格，需要考虑colspan和rowspan
					parseRow(item, libSet.getCellStyle(cur_index) == null ?
									createCellStyle(element) :
									(TextStyle) libSet.getCellStyle(cur_index).clone()
							, offsetX == 0, true, isFirst);
					// colCount has been reset to offsetX, so this difference is the width the row
					// used, including any colspans.
					int span = colCount - offsetX;//可能存在colspan
					if (span > maxSpan) {
						maxSpan = span;
					}

					// lastRowHeight is set by parseRow, so the row cursor moves by the height of
					// the row just read.
					imageRow += lastRowHeight;
					rowSpan += lastRowHeight;
					isOmit = false;

				} else if ("TBODY".equals(tag)) {
					// multiple <tbody>
					Element element2 = (Element) item;
					List rows = element2.elements();
					if (rows == null)
						continue;
					int count2 = rows.size();
					for (int i2 = 0; i2 < count2; i2++) {
						item = (Node) rows.get(i2);

						if ("TR".equals(item.getName())) {

							colCount = offsetX;
							// Unlike direct TR children, tbody rows only reuse the stored style
							// when cur_index is above zero; index zero falls back to a new style.
							parseRow(item, cur_index > 0
											? styleElement(element, libSet.getCellStyle(cur_index)) : createCellStyle(element),
									offsetX == 0, true, isFirst);
							int span = colCount - offsetX;
							if (span > maxSpan) {
								maxSpan = span;
							}
							imageRow += lastRowHeight;
							rowSpan += lastRowHeight;
							isOmit = false;
						}
					}
				}
			}

			if (processing && !isOmit) {//ignore some empty rows
				// Puts the row cursor back to the first row of this block so the records below are
				// keyed by that start row.
				imageRow -= rowSpan;

				// merge the leading columns down over the rows just read
				if (offsetX > 0 && rowSpan > 0) {
					int row1 = 0;
					// cellHeights holds the number of columns already covered from this row, so
					// merging starts past them and those columns are not merged twice.
					if (cellHeights != null && cellHeights.get(imageRow) != null) {
						row1 = cellHeights.get(imageRow);
					}
					for (; row1 < offsetX; row1++)
						markMergedRegion(imageRow, row1, rowSpan, 1);
				}

				if (cellHeights == null) {
					cellHeights = new Hashtable();
				}
				if (cellHeights.get(imageRow) == null) {
					cellHeights.put(imageRow, offsetX + maxSpan);
				} else {
					// Each of these maps keeps only its largest value, so repeated passes never
					// shrink a recorded extent.
					if (offsetX + maxSpan > cellHeights.get(imageRow)) {
						cellHeights.put(imageRow, offsetX + maxSpan);
					}
				}

				if (cellWidthMap == null) {
					cellWidthMap = new Hashtable();
				}
				if (cellWidthMap.get(cellCounter) == null ||  //个数最大行
						(imageRow + rowSpan) > cellWidthMap.get(cellCounter)) {
					// Stores the row index just past the block; a block starting at row 3 with
					// rowSpan 2 records 5.
					cellWidthMap.put(cellCounter, (imageRow + rowSpan));
				}

				if (rowHeightMap == null) {
					rowHeightMap = new Hashtable();
				}
				if (rowHeightMap.get(imageRow) == null ||
						rowSpan > rowHeightMap.get(imageRow)) {
					rowHeightMap.put(imageRow, rowSpan);
				}

				if (colSpanLimits == null) {
					colSpanLimits = new Hashtable();
				}
				// A span is recorded only when it is above 1 or grows an earlier record; this is
				// the table that the td branch and the column widening read.
				if ((colSpanLimits.get(cellCounter) == null &&
						maxSpan > 1) ||
						(colSpanLimits.get(cellCounter) != null &&
								maxSpan > colSpanLimits.get(cellCounter))) {
					colSpanLimits.put(cellCounter, maxSpan);
				}

				if (isFirst) {
					// A first-level block reports its full height back through lastRowHeight, so
					// the caller moves its row cursor over the whole block.
					lastRowHeight = rowHeightMap.get(imageRow);
				}

			}
		}
		cellCounter++;
	}

	private void applyTextFrame(Element element, EditableObject editableObject) {
		// A text frame is read from SPAN/DIV when a SPAN exists; a SPAN without a DIV means
		// nothing is applied.
		Node span = StyleParser.getChildByName(element, "SPAN");
		if (span != null) {
			Node div = StyleParser.getChildByName(span, "DIV");
			element = div != null ? (Element) div : null;
		}

		if (element != null) {
			SolidObjectEditor hostEditor = editableObject.getContent();

			TextObject textShape;
			if (hostEditor instanceof TextObject) {
				textShape = (TextObject) hostEditor;
			} else {
				// Content that is not already a TextObject is replaced with a new one, and the old
				// content is dropped.
				textShape = new TextObject(cellSheet, 12);
				editableObject.setContent(textShape);
			}

			applyFontRanges(element, textShape, cellSheet);
		}
	}

	private void readWorksheets(Node root, int count) {
		if (root.getNodeType() != 1)
			return;

		// Export mode skips worksheet reading completely.
		if (exportMode) {
			return;
		}

		List elements = ((Element) root).content(false);
		if (elements == null)
			return;

		Vector<SheetView> sheets = workBook.getSheetVector();
		int index = elements.size();
		int used = 0;

		// Worksheets are read from last to first; the first count of them fill the existing sheets
		// from index count-1 down to 0, and the rest get newly added sheets.
		while (--index >= 0) {
			Node element = (Node) elements.get(index);
			if (!"ExcelWorksheet".equalsIgnoreCase(element.getName()))
				continue;

			// 先使用已有的sheet，不够时再新建
			if (used < count) {
				used++;

				// An empty slot still uses up one of the existing sheets, so the next worksheet
				// goes to the slot below it.
				if ((sheet = (WorksheetView) sheets.elementAt(count - used)) == null)
					continue;
			} else {
				sheet = (WorksheetView) workBook.addSheetForFC();
			}

			DoorsRecord sheetRecord = sheet.getRecord();
			// Protection is set before the node type is checked, so a worksheet node that is not
			// an element still gets it.
			defineProtection(sheetRecord);

			if (element.getNodeType() != 1)
				continue;

			List items = ((Element) element).content(false);
			if (items == null)
				continue;

			int itemCount = items.size();
			IntArrayList conditionEntry = null,
					dataValidationEntry = null;
			for (int j = 0; j < itemCount; j++) {
				element = (Node) items.get(j);
				String name = element.getName();

				if ("Name".equalsIgnoreCase(name)) {
					String sheetName = element.getText();//sheet名字
					sheetRecord.setValue(201, 2, sheetName);
					sheet.setName(sheetName);

				} else if ("WorksheetType".equalsIgnoreCase(name)) {
					setSheetType(element.getText(), sheetRecord);

				} else if ("WorksheetOptions".equalsIgnoreCase(name)) {
					readWorksheetOptions(element, sheet);

				} else if ("PageBreaks".equalsIgnoreCase(name)) {
					loadPageBreaks(element, cellSheet);
				} else if ("ConditionalFormatting".equalsIgnoreCase(name)) {

					if (conditionEntry == null)
						conditionEntry = new IntArrayList();
					loadConditionRanges(element, conditionEntry);
				} else if ("DataValidation".equalsIgnoreCase(name)) {

					if (dataValidationEntry == null) {
						dataValidationEntry = new IntArrayList();
					}
					parseDataValidation(element, dataValidationEntry);
				}
			}

			// The collected ranges are written once per sheet after all children are read; empty
			// lists write nothing.
			if (conditionEntry != null && conditionEntry.size() > 0) {
				sheetRecord.setValue(210, 7, conditionEntry.toArray());
				conditionEntry.clear();
			}

			if (dataValidationEntry != null && dataValidationEntry.size() > 0) {
				sheetRecord.setValue(210, 10, dataValidationEntry.toArray());
				dataValidationEntry.clear();
			}

		}
	}

	private void readPanes(Node item, int topRow, int leftCol, int row, int col, boolean useEmptyPaneList) {
		if (item.getNodeType() != 1)
			return;
		List elements = ((Element) item).content(false);
		if (elements == null)
			return;

		Integer zero = ConstantPool.integerZero;
		IntArrayList paneCountList = new IntArrayList();
		int id;
		// Panes and their children are read from last to first, so for a repeated child tag the
		// first one in the document wins.
		for (int count = elements.size(); --count >= 0; ) {

			item = (Node) elements.get(count);
			String itemName = item.getName();
			if (!"Pane".equalsIgnoreCase(itemName))
				continue;

			if (item.getNodeType() != 1)
				continue;
			Object[] paneDefines = new Object[]{zero, zero, zero, zero,
					new CellRange(1, 1, 1, 1), zero};

			// official value. (0=>pane3, 1=>pane1, 2=>pane2)
			id = 13; // top-left (default)

			List childs = ((Element) item).content(false);
			for (int j = (childs != null ? childs.size() : 0); --j >= 0; ) {
				item = (Node) childs.get(j);

				String name = item.getName();
				String value = item.getText();

				if ("Number".equalsIgnoreCase(name)) {
					int paneNumber = NumberParser2.parseInt(value);
					if (paneNumber == 0) { // pane 3
						paneDefines[5] = ConstantPool.integerThree;
						id = 16; // bottom-right
					} else if (paneNumber == 1) { // pane 1
						paneDefines[5] = ConstantPool.integerOne;
						id = 14; // top-right
					} else if (paneNumber == 2) { // pane 2
						paneDefines[5] = ConstantPool.integerTwo;
						id = 15; // bottom-left
					} else {
						paneDefines[5] = zero;
					}
					paneCountList.add(paneNumber);

				} else if ("ActiveRow".equalsIgnoreCase(name)) {
					paneDefines[2] = NumberParser2.parseInt(value);

				} else if ("ActiveCol".equalsIgnoreCase(name)) {
					paneDefines[3] = NumberParser2.parseInt(value);

				} else if ("RangeSelection".equalsIgnoreCase(name)) {
					CellRange[] entry = parseCellRanges(value);
					paneDefines[4] = entry;
				}
			}

			// correct the pane positions.
			if (id == 13) {
				paneDefines[0] = topRow;
				paneDefines[1] = leftCol;
			} else if (id == 14) {
				paneDefines[0] = topRow;
				paneDefines[1] = col;
			} else if (id == 15) {
				paneDefines[0] = row;
				paneDefines[1] = leftCol;
			} else if (id == 16) {
				paneDefines[0] = row;
				paneDefines[1] = col;
			}

			cellSheet.setValue(sheetIndex, id, Integer
					.valueOf(cellSheet.storeObjects(paneDefines)));
		}

		// Missing panes get default entries so all four slots are written; for example, if panes 0
		// and 2 were read, 1 and 3 are added.
		if (useEmptyPaneList) {
			if (paneCountList.size() < 4) {
				// add the panes that were not listed
				IntArrayList tempList = new IntArrayList(4);
				tempList.add(0);
				tempList.add(1);
				tempList.add(2);
				tempList.add(3);
				for (int i = paneCountList.size() - 1; i >= 0; i--) {
					// Removes by value, not by position, so each listed pane number is dropped
					// from the 0 to 3 set.
					tempList.remove(paneCountList.get(i));
				}

				// id is not reset inside the loop, so index 3 reuses the slot set by the previous
				// pass and only gets 13 when it is handled first.
				id = 13; // top-left (default)
				for (int j = tempList.size() - 1; j >= 0; j--) {

					int index = tempList.get(j);

					Object[] paneDefines = new Object[]{zero, zero, zero,
							zero, new CellRange(1, 1, 1, 1), zero};
					// official value. (0=>pane3, 1=>pane1, 2=>pane2)
					if (index == 0) {
						paneDefines[5] = ConstantPool.integerThree;
						id = 16; // bottom-right
					} else if (index == 1) { // pane 1
						paneDefines[5] = ConstantPool.integerOne;
						id = 14; // top-right
					} else if (index == 2) { // pane 2
						paneDefines[5] = ConstantPool.integerTwo;
						id = 15; // bottom-left
					} else {
						paneDefines[5] = zero;
					}

					// correct the pane positions.
					if (id == 13) {
						paneDefines[0] = topRow;
						paneDefines[1] = leftCol;
					} else if (id == 14) {
						paneDefines[0] = topRow;
						paneDefines[1] = col;
					} else if (id == 15) {
						paneDefines[0] = row;
						paneDefines[1] = leftCol;
					} else if (id == 16) {
						paneDefines[0] = row;
						paneDefines[1] = col;
					}

					cellSheet.setValue(sheetIndex, id, Integer
							.valueOf(cellSheet.storeObjects(paneDefines)));
				}
				tempList.clear();
			}
		}
		paneCountList.clear();
	}

	/**
	 * 读入Style里面内容
	 **/
	private void readStyledNode(Node item, TextStyle formatter) {  //读styleText
		if (item == null)
			return;

		try {
			if (item.getNodeType() == 1) {//是否是元素节点
				Element element = (Element) item;

				String name = element.getName();//得到元素名字
				TextStyle cellStyle;
				// Only B, DIV and SPAN elements are handled. Any other element returns at once,
				// and its text is skipped together with all of its children.
				if ("B".equals(name)) { // bold
					cellStyle = saveCell(formatter);//暂存
					cellStyle.setBold(true);
					cellStyle.isBold = true;
					parseChildren(element, cellStyle);
				} else if ("DIV".equals(name)) {
					// div成块，前面已有内容时先换行
					if (textParts.size() > 0) {
						textParts.addElement(replaceNbsp("\n"));
						textStyles.addElement(toCharAttributes(formatter, styleContext));
					}

					cellStyle = saveCell(formatter);//暂存，保存上次style
					parseChildren(element, cellStyle);

				} else if ("SPAN".equals(name)) {

					cellStyle = saveCell(formatter);
					String spanStyle = element.attributeValue("STYLE", true);
					// parse styles.应用style属性
					if (StyleParser.hasText(spanStyle)) {
						AttributeSet attributes = styleSheet
								.getDeclaration(spanStyle, true);//获得style的属性
						if (attributes != null)
							applyCellStyle(cellStyle, attributes);
					}

					parseChildren(element, cellStyle);

				} else {
					return;
				}
				// Undoes saveCell so styles from a nested tag do not carry over to the next
				// sibling.
				restoreCell(cellStyle);
			} else if (item.getNodeType() == 3) {
				String text = item.getText();
				textParts.addElement(text);//存sheet内容
				textStyles.addElement(toCharAttributes(formatter, styleContext));
			}
		} catch (Exception ex) {
			ShapeUtil.logException(ex);
		}
	}


}
