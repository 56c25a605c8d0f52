/*
 * Turns reference text into cell ranges and acts on them. Reference formulas are evaluated through
 * FormulaEvaluator, and every piece must name one open document and one sheet. buildReference is
 * the main path and is reached from applyReference, which needs the workbook stored by the
 * constructor. It either only selects the ranges in the active view (selectOnly), or it activates
 * the target sheet, scrolls with scrollIntoView and sets the selection there. Static helpers
 * convert indices to A1 or R1C1 addresses, rewrite reference text through convertReference, parse
 * references into CellRange lists and jump to an area in a named open document.
 */
package emo.ss.cellref;

import emo.api.chart.ChartContext;
import emo.api.chart.ChartElement;
import emo.editor.control.EditableObject;
import emo.book.model.FormulaBarListener;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.CharCodes;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.ReferenceParser;
import emo.commonkit.format.CellFormatUtil;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.main.MainApp;
import emo.ss.autoshape.control.SheetMediator;
import emo.ss.beans.selection.SelectionManager;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.formula.CellFormulaEvaluator;
import emo.ss.layout.SheetLayoutUtil;
import emo.style.FormulaToken;
import emo.system.MessageDialog;
import emo.system.SheetObjectUtils;

import java.util.Vector;

/**
 * 公式辅助类
 */
public class ReferenceHelper {
	/**
	 * Sheet name that buildReference tries when the resolved sheet id gives no sheet.
	 */
	private static String defaultSheetName;
	/**
	 * Read once when the class loads; cellAddress and normalizeReference ask EditUndoHelper for
	 * the mode again on every call instead of reading this field.
	 */
	public static boolean useR1C1 = EditUndoHelper.isRCMode();
	/* 是否只选择单元区域 */
	protected boolean selectOnly = false;

	/**
	 * Workbook that applyReference resolves against; setWorkbook stores it and records its current
	 * sheet's size.
	 */
	protected Workbook workbook;
	/**
	 * Row and column counts of the workbook's current sheet as of the last updateSheetSize call.
	 */
	protected int sheetRow;
	protected int sheetColumn;

	/**
	 * A null book leaves workbook null, so applyReference then shows a message and returns false.
	 */
	public ReferenceHelper(Workbook book) {
		setWorkbook(book);
	}

	/**
	 * 对引用的公式或数值进行运算
	 *
	 * @return 运算结果，出错时为null
	 */
	public static Object evaluateFormula(SheetView sh, int col, int row, String express) {
		Object result = null;

		// Exceptions are swallowed: if evaluation itself throws, null is returned, but if
		// resolving the wrapper's value throws, the wrapper is still returned.
		try {
			result = FormulaEvaluator.evaluateCellDefault(express, sh, col, row);//对引用的公式或数值进行运算

			// The wrapper's value is resolved against the given sheet and cell position and stored
			// back into the same object that is returned.
			if (result instanceof ValueWrapper) {
				ValueWrapper tmp = (ValueWrapper)result;
				tmp.setValue( CellFormulaEvaluator.getCellValue(tmp, sh, col, row) );
			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 把列转换成字母表示形式
	 *
	 * @param col
	 *        列号(从0开始)
	 * @return 列号的字母表示形式
	 */
	public static String columnToLetters(int col) {
		return CellTextUtil.toColumnLetters(col);
	}

	/**
	 * 把指定单元的行列号转化为对应的地址（如：0，0 => A1；R1C1模式下为R1C1）
	 *
	 * @param row
	 *        行号(从0开始)
	 * @param col
	 *        列号(从0开始)
	 * @return 地址值
	 */
	protected static String cellAddress(int row, int col) {
		// Both forms turn 0-based indices into 1-based numbers: row 4, col 0 gives R5C1 in R1C1
		// mode and A5 otherwise.
		if ( EditUndoHelper.isRCMode() ) {
		    return new StringBuilder()
		        .append("R")
		        .append( String.valueOf(row + 1) )
		        .append("C")
		        .append( String.valueOf(col + 1) )
		        .toString();
		} else {
            return new StringBuilder( columnToLetters(col) )
                    .append( String.valueOf(row + 1) )
                    .toString();
		}
	}

	/**
	 * 把指定区域的行列号转化为对应的地址
	 *
	 * [返回] 地址值
	 *
	 * @param col
	 *        开始列号
	 * @param row
	 *        开始行号
	 * @param w
	 *        列数
	 * @param h
	 *        行数
	 */
	public static String rangeAddress(int col, int row, int w, int h) {
		// Callers pass sizes, not end positions: a range from column 1 to column 3 passes w = 3 -
		// 1 + 1 = 3.
		return CellTextUtil.formatAbsoluteAddress(col, row, w, h);
	}

	/**
	 * 规范引用地址
	 *
	 * @param str
	 *        原始的字符串
	 * @return 规范化之后的字符串
	 */
	public static String normalizeReference(Workbook book, String str) {
		// len is -1 for null, so both null and empty input come back unchanged.
		int len = (str == null) ? -1 : str.length();

		if ( len >= 1 ) {
			boolean isR1C1 = EditUndoHelper.isRCMode();

			// The non-short-circuit & always runs the strict parse. Text that parses while R1C1
			// mode is on is returned as is, and in A1 mode every non-empty input is rewritten by
			// convertReference.
			if ( (ReferenceParser.parseReferenceStrict(str, book.getSheet(), true) != null) & isR1C1 ) {
				return str;
			}

			return convertReference(book, str, isR1C1);
		}

		return str;
	}

	/**
	 * 解析引用，并在引用所在的文档中选定对应的单元格区域
	 *
	 * @param book 激活文档的引用
	 * @param reference 引用字符串，没有等号时自动补上
	 * @param isIndicate 为false时生成带文档路径和sheet名称的引用地址
	 * @param isCreate 决定提示的信息；解析失败时是否再按引用样式标志解析一次
	 * @return 引用地址字符串，失败时为null
	 */
	private String buildReference(Workbook book, String reference, boolean isIndicate, boolean isCreate) {
		SheetView sheet;
		int sheetID = -1, startRow, endRow, startCol, endCol;
		String expressString = reference;//公式
		Workbook fileBook = book;//引用所在的文档

		sheet = book.getSheet();//当前sheet

		// Without a current sheet there is nothing to evaluate against. Here and at every later
		// failure, isCreate only picks which message key is shown before null is returned.
		if ( sheet == null ) {
		    if(isCreate) {
		        MessageDialog.showOnUiThread("w10071");
		    } else {
		        MessageDialog.showOnUiThread("w1_prompt_cell_location");
		    }
		    return null;
		}

		// The evaluator takes formula text, so a bare Sheet2!A1 becomes =Sheet2!A1.
		if ( !expressString.startsWith("=") )
		    expressString = '=' + reference;

		// The text is evaluated relative to the active cell; any result that is not a ValueWrapper
		// is treated as a failed parse.
		Object result = FormulaEvaluator.evaluateCellDefault(expressString, sheet, sheet.getActiveRow(), sheet.getActiveColumn());
		Vector<CellRange> ranges = new Vector<CellRange>();

		String baseName = null;//基名
		CellRange range;
		boolean rcFlag = false;

		if (!(result instanceof ValueWrapper)) {
		    if(!isCreate) {
	            MessageDialog.showOnUiThread("w1_prompt_cell_location");
	            return null;
		    } else {
	            // The retry passes !rcFlag. That is true when the sheet forces A1 style and
	            // otherwise the negation of the book's R1C1 flag; without isCreate there is no
	            // retry.
	            if (sheet.isForceA1Style()) {
	                rcFlag = false;
	            } else {
	                rcFlag = book.isRCFlag();
	            }

	            result = FormulaEvaluator.evaluateCellFlag(expressString, sheet, sheet.getActiveRow(), sheet.getActiveColumn(), Boolean.valueOf(!rcFlag));
	            if ( !(result instanceof ValueWrapper) ) {
	                MessageDialog.showOnUiThread("w10071");
	                return null;
	            }
		    }
		}

		// The wrapper is expanded into formula tokens, and each token becomes one CellRange below.
		FormulaToken[] tempFormulaValues = CellFormulaEvaluator.getValues((ValueWrapper)result, sheet, sheet.getActiveRow(), sheet.getActiveColumn());

		if ( tempFormulaValues == null || tempFormulaValues.length == 0) {
		    if(isCreate) {
		        MessageDialog.showOnUiThread("w10071");
		    } else {
	            MessageDialog.showOnUiThread("w1_prompt_cell_location");
		    }
			return null;
		}

		FormulaToken token = null;
		for (int j = 0, jLen = tempFormulaValues.length; j < jLen; j++) {
			token = tempFormulaValues[j];
			// A token is rejected when it is null, has no start row or column (indexA or indexB is
			// -1), or carries a non-empty sheetAlias.
			if (token == null || token.indexA == -1 || token.indexB == -1 || token.sheetAlias != null && token.sheetAlias.length() > 0) {
			    if(isCreate) {
			        MessageDialog.showOnUiThread("w10071");
			    } else {
		            MessageDialog.showOnUiThread("w1_prompt_cell_location");
			    }
				return null;
			}

			// All tokens must name the same document. The first baseName is looked up among open
			// documents and its workbook becomes fileBook; a later name that differs, ignoring
			// case, aborts.
			if ( (token.baseName != null) && (token.baseName.length() > 0) ) {//如果公式引用了其他文档
				if (baseName == null) {
					baseName = token.baseName;
					DoorsDocument doc = DocumentRegistry.findBinder(baseName);//查找已经打开的文档
					if (doc == null) {
					    if(isCreate) {
					        MessageDialog.showOnUiThread("w10071");
					    } else {
				            MessageDialog.showOnUiThread("w1_prompt_cell_location");
					    }
						return null;
					}
					fileBook = doc.getWorkBook();//得到引用的文档
				} else if (!baseName.equalsIgnoreCase(token.baseName)) {
	                if(isCreate) {
	                    MessageDialog.showOnUiThread("w10071");
	                } else {
	                    MessageDialog.showOnUiThread("w1_prompt_cell_location");
	                }
					return null;
				}
			}

			// A named sheet must match the sheet id taken from earlier tokens. A hidden sheet
			// aborts when isIndicate is true, and a missing sheet only shows a message while
			// processing continues with sheetID unchanged.
			if (token.sheetName != null && token.sheetName.length() > 0) {
				if (sheetID != -1 && CharCodes.compare(fileBook.getSheetName(sheetID), token.sheetName, false) != 0) {
	                if(isCreate) {
	                    MessageDialog.showOnUiThread("w10071");
	                } else {
	                    MessageDialog.showOnUiThread("w1_prompt_cell_location");
	                }
					return null;
				}

				SheetView curSheet = fileBook.getSheet(token.sheetName);//是否存在
				if (curSheet != null) {//存在这个表格
					if (isIndicate && curSheet.isHidden()) {//隐藏的sheet
						return null;
					} else {
						sheetID = curSheet.getSheetID();//sheet’s id
					}

				} else {//不存在这个sheet，只提示
	                if(isCreate) {
	                    MessageDialog.showOnUiThread("w10071");
	                } else {
	                    MessageDialog.showOnUiThread("w1_prompt_cell_location");
	                }
				}
			} else if (token.sheetName == "") {
				// When sheetName is the empty literal, only token types 3 and 4 are accepted.
				if(token.getType() != 3 && token.getType() != 4) {
				    if(isCreate) {
				        MessageDialog.showOnUiThread("w10071");
				    } else {
		                MessageDialog.showOnUiThread("w1_prompt_cell_location");
				    }
	                return null;
				}
			}

			startRow = token.indexA;
			endRow = token.indexC;
			startCol = token.indexB;
			endCol = token.indexD;

			// An end index of -1 copies the start, so indexA 2, indexB 0 with indexC and indexD
			// both -1 gives the one-cell range (2,0)-(2,0).
			if (endRow == -1) {
				endRow = startRow;
			}

			if ( endCol == -1 )
				endCol = startCol;

			range = new CellRange(startRow, startCol, endRow, endCol);//构造引用
			ranges.add(range);
		}

		String exp = "";
		// With isIndicate false, the returned text describes the current selection of fileBook's
		// active sheet, not the parsed ranges. It has the form 'path[book]sheet'! followed by
		// addresses joined by the locale decimal separator. applyReference passes true, so it gets
		// an empty string on success.
		if ( !isIndicate ) {//生成带文档路径和sheet名称的引用地址
			Vector<CellRange> tmpRanges;

			String bName = fileBook.getNamePath();
            String bookName = fileBook.getOnlyName();
			SheetView shTmp = fileBook.getSheet();//引用文档的当前sheet
			String sName = shTmp.getName();//sheet的名称

            tmpRanges = shTmp.getSelectionRanges();//此sheet中选定的单元格区域
			int rangeIndex = tmpRanges.size();
			exp = "'" + bName + "[" + bookName + "]" + sName + "'!";
			for (int i = 0; i < rangeIndex; i++) {
				range = tmpRanges.get(i);
				startRow = range.getStartRow();
				endRow = range.getEndRow();
				startCol = range.getStartColumn();
				endCol = range.getEndColumn();
				exp += ReferenceHelper.rangeAddress(startCol, startRow, endCol - startCol + 1, endRow - startRow + 1);
				if (i != rangeIndex - 1) {
					exp += CellFormatUtil.getLocalDecimalSeparator();
				}
			}
		}

		if (fileBook == null) {
		    if(isCreate) {
		        MessageDialog.showOnUiThread("w10071");
		    } else {
		        MessageDialog.showOnUiThread("w1_prompt_cell_location");
		    }
			return null;
		}

		// In select-only mode the parsed ranges are selected in the active view, and no sheet is
		// activated, scrolled or unhidden.
		if (selectOnly) {
			selectRanges(ranges);
			return exp;
		}

		// A reference without a sheet name falls back to the document's active sheet, so the -1
		// branch below runs only if getActiveSheetID itself returns -1.
		if (sheetID == -1) {
			sheetID = fileBook.getActiveSheetID();
		}

		SheetView tableSheet = fileBook.getSheet(sheetID);

		// Ids 1 to 65535 take the activation path and -1 sets the ranges on the selected sheets;
		// any other id fails with a message.
		if (sheetID > 0 && sheetID < 65536) {
		    tableSheet = fileBook.getSheet(sheetID);
			if (tableSheet == null) {
				if (defaultSheetName != null) {
					tableSheet = fileBook.getSheet(defaultSheetName);
				}

				if (tableSheet == null) {
				    if(isCreate) {
				        MessageDialog.showOnUiThread("w10071");
				    } else {
				        MessageDialog.showOnUiThread("w1_prompt_cell_location");
				    }
				    return null;
				}
			}

			if (tableSheet.isChartSheet()) {
			    if(isCreate) {
			        MessageDialog.showOnUiThread("w10071");
			    } else {
			        MessageDialog.showOnUiThread("w1_prompt_cell_location");
			    }
				return null;
			}

			// The ranges are adjusted against the sheet's merged areas, the old selection is
			// cleared and the sheet is brought into view; if that activation fails, null is
			// returned and nothing is selected.
			SheetLayoutUtil.mergeOverlappingRanges(tableSheet.getMergedRanges(), ranges);
			tableSheet.clearSelection();
			boolean isToView = SheetObjectUtils.activateTarget(fileBook.getParent(), tableSheet);
			if (!isToView)
				return null;
			SheetView activeSheet = MainApp.getInstance().getActiveTable().getActiveSheet();
			int states = activeSheet.getProtectionFlags();
			boolean result1 = activeSheet.isProtected();
			// When the active sheet is protected and neither of the two low flag bits is set,
			// selecting is refused and null is returned.
			if (result1 && ((states & 0x1) == 0) && ((states & 0x2) == 0)) {
				// 工作表受保护，不能选定单元格
				return null;
			}
		} else if (sheetID == -1) {
			// For -1 the same ranges are set on every sheet listed by getSelectID.
			int[] selIDs = fileBook.getSelectID();
			for (int k = 0; k < selIDs.length; k++) {
				fileBook.getSheet(selIDs[k]).setSelectVector(ranges, false); // choice: the first-commit twin WorkBook.setSelectVector sets the ranges on each selected sheet with sheet.setSelectVector(ranges, clear)
			}
		} else {
		    if(isCreate) {
		        MessageDialog.showOnUiThread("w10071");
		    } else {
	            MessageDialog.showOnUiThread("w1_prompt_cell_location");
		    }
			return null;
		}

		// A hidden target sheet is unhidden in the active view before it is shown.
		if (tableSheet.isHidden()) {
			fileBook.setSheetHide(tableSheet, fileBook.getActiveViewID(), false);
		}
		// 停止公式栏上的地址编辑
		FormulaBarListener formulaBar = MainApp.getInstance().getMainControl().formulaBar;
		if (formulaBar != null && formulaBar.isAddressEditing()) {
			formulaBar.stopAddressEditing();
		}
		emo.ss.embed.SheetView tableView = MainApp.getInstance().getActiveTable();
		// The view scrolls to the last range, and that range's start also becomes the active cell
		// of the new selection.
		CellRange rg = ranges.get(ranges.size() - 1);
		ReferenceHelper.scrollIntoView(tableView, rg.getStartRow(), rg.getStartColumn(), rg.getEndRow(), rg.getEndColumn(), true);
		tableSheet.setRangesIndex(ranges, rg.getStartRow(), rg.getStartColumn(), true); // choice: the selection with its active cell, announced to the view (refreshRegions)
		// The model's active cell is then synced with the view's active row and column.
		tableView.getModel().getSheet().setActiveCell(tableView.getActiveRow(), tableView.getActiveColumn());

		return exp;
	}

	/**
	 * 把引用字符串解析为单元格区域列表，所有区域须在同一个sheet中
	 */
	public static Vector<CellRange> parseRanges(Workbook book, String reference, Boolean rcFlag, boolean showError) {
		int sheetID;
		String expressString = reference;
		SheetView sheet;

		// Null or empty text fails; a message is shown only when showError is set.
		if (reference == null || reference.length() == 0) {
			if ( showError )
				MessageDialog.showOnUiThread("w10110");//$NON-NLS$

			return null;
		}

		sheet = book.getSheet();
		sheetID = sheet.getSheetID();
		FormulaToken[] formulaTokens = FormulaEvaluator.evaluateArray(expressString, sheet, rcFlag);

		if (formulaTokens == null) {
			if ( showError )
				MessageDialog.showOnUiThread("w10110");//$NON-NLS$

			return null;
		}
		Vector<CellRange> ranges = new Vector<CellRange>();

		// The first token fixes the sheet id. Any later token fails the whole parse if its sheet
		// id is not -1 and differs from that id, or if its second sheet id is not -1 and differs
		// from its own.
		for (int j = 0; j < formulaTokens.length; j++) {
			if (j == 0) {
				sheetID = formulaTokens[j].getSheetId();
			} else {
				int id1 = formulaTokens[j].getSheetId();
				int id2 = formulaTokens[j].getOtherSheetId();
				if ((id1 != -1 && id1 != sheetID) || (id2 != -1 && id1 != id2)) {
					if ( showError )
						MessageDialog.showOnUiThread("w10071");

					return null;
				}
			}
			// Negative end indices fall back to the start, so a single-cell token becomes a
			// one-cell range.
			int rowB = formulaTokens[j].indexC;
			int colB = formulaTokens[j].indexD;
			if (rowB < 0) {
				rowB = formulaTokens[j].indexA;
			}
			if (colB < 0) {
				colB = formulaTokens[j].indexB;
			}
			CellRange range = new CellRange(formulaTokens[j].indexA, formulaTokens[j].indexB, rowB, colB);
			ranges.add(range);
		}
		return ranges;
	}

	public static Vector<CellRange> parseRanges(Workbook book, String reference, boolean showError) {
		// Passes null as rcFlag to the evaluator.
		return parseRanges(book, reference, null, showError);
	}

	protected static void scrollIntoView(emo.ss.embed.SheetView tableView, int row, int col, int endRow, int endCol, boolean moveTo) {
		if(tableView == null){
			return;
		}
		// Any selected objects in the mediator are deselected and their editing is stopped, and
		// focus goes back to the sheet view.
		SheetMediator mediator = tableView.getMediator();
		if ( mediator != null ) {
			Object[] objs = mediator.getSelectedObjects();
			if (objs != null && objs.length > 0) {
				mediator.stopEditingView();
				mediator.deSelectAll();
				tableView.setGainFocus( true );
			}
		}

		int viewID = tableView.getActiveRegionViewID();
		int startRow = tableView.getFirstVisibleRow(viewID);
		int startCol = tableView.getFirstVisibleColumn(viewID);
		int endAtRow = tableView.getLastVisibleRow(viewID);
		int endAtCol = tableView.getLastVisibleColumn(viewID);

		// These are last minus first, one less than the number of visible columns or rows.
		int visibleColumnSum = endAtCol - startCol;
		int visibleRowSum = endAtRow - startRow;

		if (endRow == -1) {
			endRow = row;
		}

		if (endCol == -1) {
			endCol = col;
		}

		int deltaR = 0,deltaC = 0;

		// deltaR and deltaC are used only when moveTo is false. A target above the first visible
		// row scrolls up by the negative gap. A target ending at or past the last visible row
		// scrolls down just enough to show endRow, capped at row - startRow. E.g. visible rows 0
		// to 20 with range 25 to 30 gives 30 - 20 + 1 = 11; 0 > 25 - 11 is false, so deltaR stays
		// 11.
		if (startRow <= row) {
			if (endAtRow <= endRow) {
				int deltaRow = endRow - endAtRow + 1;
				deltaR = deltaRow;
				if (startRow > row - deltaRow) {
					deltaR = row - startRow;
				}
			}
		} else {
			deltaR = row - startRow;
		}

		if (startCol <= col) {
			if (endAtCol < endCol) {
				int deltaCol = endCol - endAtCol + 1;
				deltaC = deltaCol;
				if (startCol > col - deltaCol) {
					deltaC = col - startCol;
				}
			}
		} else {
			deltaC = col - startCol;
		}

		// With moveTo, the first visible row and column are placed half a screen before the target
		// and clamped at 0. E.g. target row 100 with visibleRowSum 20 makes row 90 the first
		// visible row.
		if (moveTo) {
			int rowPos = row - visibleRowSum / 2;
			int colPos = col - visibleColumnSum / 2;
			if (rowPos < 0) {
				rowPos = 0;
			}

			if (colPos < 0) {
				colPos = 0;
			}
			tableView.scrollBy(viewID, rowPos - startRow, colPos - startCol); // choice: putting rowPos, colPos first is a scroll by their distance from the first visible row and column (startRow, startCol), as the else branch scrolls by deltaR = row - startRow
		} else {
			tableView.scrollBy(viewID, deltaR, deltaC);
		}
	}

	/**
	 * 定位到指定文档的工作表并选定单元格区域
	 *
	 * @param fileName : 文件名称
	 * @param sheetID : 表的ID,-1则表示当前表
	 * @param top : 选定区域的起始行号
	 * @param left : 选定区域的起始列号
	 * @param height : 选定区域的行数
	 * @param width : 选定区域的列数
	 */
	public static void locateAndSelect(String fileName, int sheetID, int top, int left, int height, int width) {
		if (fileName == null || fileName.length() == 0) {
			return;
		}

		// A document that is not open gets a message naming the file; the same message is shown
		// when the open document has no workbook.
		if (!DocumentRegistry.isOpened(fileName)) {
			MessageDialog.showOnUiThread("w10685", fileName, "");
			return;
		}

		DoorsDocument doc = DocumentRegistry.findBinder(fileName);
		Workbook book = doc.getWorkBook();
		if (book == null) {
			MessageDialog.showOnUiThread("w10685", fileName, "");
			return;
		}

		SheetView sheet;
		sheet = book.getSheet();

		// sheetID -1 means the book's current sheet, whose real id then replaces -1 for the id
		// checks below.
		if (sheetID != -1) {
			sheet = book.getSheet(sheetID);
			if (sheet == null) {
				MessageDialog.showOnUiThread("w10646");
				return;
			}
		} else {
			sheetID = sheet.getSheetID();
		}

		if (sheet.isHidden()) {
			book.setSheetHide(sheet, book.getActiveViewID(), false);
		}

		// 图表工作表不选定单元格
		if (!sheet.isChartSheet()) {
			CellRange area;
			// Bottom and right are inclusive, so top 4 with height 3 covers rows 4 to 6.
			Vector<CellRange> areaV = new Vector<CellRange>(5);
			int bottom = top + height - 1;
			int right = left + width - 1;
			area = new CellRange(top, left, bottom, right);
			areaV.addElement(area);
			sheet.setRangesIndex(areaV, top, left, true); // choice: as at line 430

            emo.ss.embed.SheetView view = MainApp.getInstance().getActiveTable();
			if (view != null) {
			    MainApp.getInstance().getMainControl().getSsMainControl().setActiveSheet(sheet, true); // choice: activating a sheet is setActiveSheet(view, true), as the first-commit twin in emo.ss.embed.SheetView activates its sheet through getSsMainControl()
				ReferenceHelper.scrollIntoView(view, top, left, bottom, right, true);
				view.requestFocus();
			}
		}

		// Ids below 65536 activate the sheet in its parent; for a chart sheet, the chart and every
		// object returned by its shape manager are deselected first. Ids 465537 to 475536 instead
		// fire a book event with flag 262144.
		if (sheetID < 65536) {
			// 图表工作表：取消图表和其中对象的选定
			if (sheet.isChartSheet()) {
			    ChartContext chartContext = sheet.getChart().getDrawView(); // choice: a chart sheet's chart, as WorkBook.getApplicationChart gives it (sheet.getChart) to ChartUtils for its context
				chartContext.getChartMediator().deSelectAll(false);
				chartContext.setSelectedItem(0);

				EditableObject[] tobjs = ( EditableObject[] )sheet.getShapeManager().call(8, null);
				if (tobjs != null) {
					for (int i = tobjs.length - 1; i >= 0; i--) {
						EditableObject tobj = tobjs[i];
						if (tobj != null) {
							tobj.setSelected(MainApp.getInstance().getActiveTable().getMediatorComponent(), false);
							// Objects of type 3 also clear the selected item in the draw view of
							// their content object.
							if (tobj.getType() == 3) {
								if (tobj.getContentObject() != null) {
									((ChartElement) tobj.getContentObject()).getDrawView().setSelectedItem(-1);
								}
							}
						}
					}
				}
			}

			SheetObjectUtils.activateTarget(book.getParent(), sheet);
		} else if ((sheetID >= 465537) && (sheetID <= 475536)) {
			book.fireEvents(book.getSheet(sheetID), sheetID, 262144L);
		}

		// When several sheets are selected, the selection is narrowed to this sheet alone.
		if (book.getSelectID().length > 1 ) {
			book.setSelectSheetsIndex(new int[]{book.getSheetIndex(sheet)});
		}

		// 图表工作表不选定单元格
		if (!sheet.isChartSheet()) {
	        emo.ss.embed.SheetView view = MainApp.getInstance().getActiveTable();
			if (view == null)
				return;
			view.requestFocus();
			int bottom = top + height - 1;
			int right = left + width - 1;
			ReferenceHelper.scrollIntoView(view, top, left, bottom, right, true);
		}
	}

	public static String convertReference(Workbook book, String path, boolean isR1C1) {
		Vector<String> tokens;
		String tmp;
		FormulaToken token;
		short type;
		String pureReference;
		// Everything up to and including the last '!' is kept as a prefix, and only the part after
		// it is rewritten.
		int position = path.lastIndexOf("!");
		int length = path.length();//一共几个长度
		int i=0;

		if ( position != -1 ) {
			tmp = path.substring(0, ++position);
			pureReference = path.substring(position, length);
		} else {
			tmp = "";
			pureReference = path;
		}

		// The reference part is split on the locale decimal separator; each piece is parsed
		// strictly against the current sheet and written back through rangeAddress.
		tokens = splitByListSeparator(pureReference);
		position = tokens.size() - 1;
		SheetView baseSheet = book.getSheet();

		for (; i < position; i++) {
			token = ReferenceParser.parseReferenceStrict((String)tokens.elementAt(i), baseSheet, isR1C1);
			// A piece with columns 1 to 3 and rows 0 to 4 passes width 3 - 1 + 1 = 3 and height 4
			// - 0 + 1 = 5.
			tmp += ReferenceHelper.rangeAddress(token.indexB, token.indexA, token.indexD - token.indexB + 1, token.indexC - token.indexA + 1);
			tmp += CellFormatUtil.getLocalDecimalSeparator();
		}

		token = ReferenceParser.parseReferenceStrict((String)tokens.elementAt(position), baseSheet, isR1C1);
		// Only the last piece decides the outcome. A failed parse, or a type other than 3, 4, 17
		// or 18, returns just the text after '!', without the prefix or the earlier rewritten
		// pieces.
		if ( token == null )
			return pureReference;

		type = token.getType();
		if ( type != 3 && type != 4 && type != 17 && type != 18)
			return pureReference;

		tmp += ReferenceHelper.rangeAddress(token.indexB, token.indexA, token.indexD - token.indexB + 1, token.indexC - token.indexA + 1);
		return tmp;
	}

	private static Vector<String> splitByListSeparator( String path ) {
		Vector<String> vec = new Vector<String>();
		int pos;

		// When the separator is a comma, 'A1,B2' splits into 'A1' and 'B2'. The remainder after
		// the last separator is always added, so text without a separator gives one element and a
		// trailing separator gives a trailing empty string.
		for ( ; ; ) {
			pos = path.indexOf( CellFormatUtil.getLocalDecimalSeparator() );
			if ( pos == -1 )
				break;

			vec.add( path.substring(0, pos) );
			path = path.substring( pos+1 );
		}

		vec.add( path );

		return vec;
	}

	protected void setWorkbook( Workbook book ) {
		// Storing a non-null book also caches its current sheet's row and column counts through
		// updateSheetSize.
		this.workbook = book;
		if ( book != null )
			updateSheetSize( book.getSheet() );
	}

	protected void selectRanges( Vector<CellRange> cellRanges ) {
		CellRange range;
        emo.ss.embed.SheetView view = MainApp.getInstance().getActiveTable();

        if(view == null) return;

        SelectionManager select = view.getSelectRange();//选择单元格
		int i;
		int row, col, rowCount, colCount;
        // len is the index of the last range: the loop applies the earlier ranges, and the last
        // one is applied after it. rowCount and colCount hold end indices, each passed to endRange
        // after startRange.
        int len = cellRanges.size() - 1;

		for ( i = 0; i < len; i++ ) {
			range = (CellRange)cellRanges.elementAt(i);
			row = range.getStartRow();
			rowCount = range.getEndRow();
			col = range.getStartColumn();
			colCount = range.getEndColumn();

			select.startRange(row, col);
			select.endRange(rowCount, colCount);
		}
		range = (CellRange)cellRanges.elementAt(len);
		row = range.getStartRow();
		rowCount = range.getEndRow();
		col = range.getStartColumn();
		colCount = range.getEndColumn();

		select.startRange(row, col);
        select.endRange(rowCount, colCount);
	}

	public boolean applyReference( String path ) {
		String result;

		if ( workbook == null ) {
		    MessageDialog.showOnUiThread("w10071");
			return false;
		}

		if ( path == null || path.length() == 0 ) {
		    MessageDialog.showOnUiThread("w10071");
			return false;
		}

		// isIndicate and isCreate are both true, so a hidden target sheet aborts, failures show
		// create messages, and success returns an empty string; only null counts as failure.
		result = buildReference( workbook, path, true, true );
		return ( result == null ) ? false : true;
	}

	public void updateSheetSize(SheetView sheet) {
		// A null sheet keeps the previously cached counts.
		if ( sheet == null ) return;

		sheetRow = sheet.getRowCount();
		sheetColumn = sheet.getColumnCount();
	}
}
