/*
 * Performs find-and-replace on spreadsheet cells, either on the active cell (replaceCells) or over
 * selected ranges on one or more sheets (replaceInRanges). Both paths turn the matched text into
 * the new text, pass it to writeCell to set the cell's number or text formatting, store the value,
 * and put a ReplaceEdit into the caller's CompoundEdit so that undo and redo swap the old values
 * back in. The range path scans the cells on a worker thread. Meanwhile the calling thread runs a
 * nested Looper until the worker's completion message ends it, and only then reads the flags and
 * counters that the worker filled in. The two static entry points build the int option array that
 * both paths read.
 */
package emo.ss.cellref;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import emo.book.model.Sheet;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.doc.model.Paragraph;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.PasteResult;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.ProgressDialogUtil;
import emo.main.YozoApplication;
import emo.simpletext.model.ComposeElement;
import emo.ss.embed.SheetView;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.layout.ElementOps;
import emo.ss.layout.ObjectOperation;
import emo.ss.link.LinkUtils;
import emo.ss.model.TrackChanges;
import emo.ss.model.pivot2.PivotCellUtils;
import emo.sheet.StyleAttrCache;
import emo.ss1.attr.SheetRangeHelper;
import emo.ss1.cell.ActionFactory.MatrixUndo;
import emo.style.TextStyle;
import emo.system.MessageDialog;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Extends SheetSearcher for currentSheet, sheetView and findFromSheet. The fields below are
 * written by replaceInRanges' worker thread and read on the calling thread after the loop ends.
 */
public class ReplaceCommand extends SheetSearcher {
	/**
	 * Library index of the replacement style, computed once per range replace and passed to
	 * writeCell as its fillId.
	 */
	private int styleId;
	/**
	 * Scratch style shared by every cell of a range replace; writeCell resets it after each use so
	 * nothing carries over to the next cell.
	 */
	private TextStyle styleHolder;
	/**
	 * Snapshot of isUnitEnabled taken at the start of a range replace; it decides whether each
	 * fill is recorded in TrackChanges.
	 */
	private boolean syncEnabled;
	private ArrayList<Sheet> sheets;
	/**
	 * Outcome flags, cleared at the start of replaceInRanges and used afterwards to choose which
	 * messages to show.
	 */
	private boolean hasInvalid = false;
	private boolean hasProtected = false;
	private boolean hasLocked;
	private boolean anyReplaced;
	/**
	 * Sum of the per-cell match counts, shown in the final count dialog.
	 */
	private int replacedCount = 0;
	private ArrayList<CellRange> replacedRanges;
	/**
	 * Cached from the book in both the constructor and setWorkbook.
	 */
	protected String bookName;
	protected int activeSheetId;
	
	public ReplaceCommand(Workbook book) {
		super(book);
		bookName = book.getBookName();
		activeSheetId =  book.getActiveSheetID();
	}

	/**
	 * Edits a clone so that any exception returns the untouched element. An empty origin replaces
	 * the whole plain text and counts one match; an empty origin and an empty replace return the
	 * clone unchanged. Otherwise it finds and replaces repeatedly until find returns null.
	 */
	private ComposeElement replaceInElement(emo.book.model.SheetView sheet, boolean wholeWorld,
			ComposeElement ce, String origin, String replace, boolean isRegex, boolean handleFormula) {
		// Reset so that the caller reads the match count for this element only.
		TextSearch.matchCount = 0;
		try {
			int replaceLen = replace.length();
			DoorsRecord editor = sheet.getRecord();
			int rangeRow = ce.getRangeRow();
			ComposeElement result = (ComposeElement) ce.clone(editor, rangeRow, editor, rangeRow, 0);
			if (origin.length() == 0) {
				if (replaceLen == 0) return result;
				String plainText = CellTextUtil.getPlainText(ce);
				ElementOps.replaceContent(sheet, result, 0, plainText.length(), replace);
				TextSearch.matchCount++;
				return result;
			}

			int startPos = 0;
			while (true) {
				int[] range = TextSearch.find(origin, CellTextUtil.getPlainText(result), wholeWorld, handleFormula, true, isRegex,
						startPos);
				if (range == null)
					return result;
				// Resumes after the inserted text so it is not searched again. Example: origin
				// "a", replace "bb", text "aXa": the first match is at 0, giving "bbXa"; the
				// search resumes at 2 and matches at 3, giving "bbXbb".
				startPos = range[0] + replaceLen;
				ElementOps.replaceContent(sheet, result, range[0], range[1], replace);
				TextSearch.matchCount++;
			}
		} catch (Exception e) {
			return ce;
		}
	}

	/**
	 * An empty origin makes the whole cell become replace, or leaves it unchanged when replace is
	 * also empty. Otherwise TextSearch.replaceText is used with its regex argument set to false;
	 * sb is a scratch buffer.
	 */
	private String replaceInString(boolean wholeWorld, String cellText, String origin, String replace, boolean handleFormula, StringBuffer sb) {
		if (origin.length() == 0) {
			if (replace.length() == 0)
				return cellText;
			return replace;
		}
		return TextSearch.replaceText(origin, replace, cellText, wholeWorld, handleFormula, true, false, sb);
	}

	/**
	 * Replaces in the active cell only. Both styles are null, so only text is compared and
	 * changed.
	 */
	public static void replaceSelection(SheetView sheet, String origin, String replace, int isRegex, boolean lookAt, boolean wholeword,
			boolean handleFormula, int replaceLen) {
		ReplaceCommand command = new ReplaceCommand(sheet.getModel());
		// The slots this class reads are [0] whole word, [1] the flag passed as regex to
		// TextSearch.find, [8] type filter, [9] handleFormula and [10] (nonzero means all sheets).
		// Slot [10] receives replaceLen here.
		CompoundEdit edits = new CompoundEdit();
		// Slot layout used by this class (as SheetSearcher reads it): [0] whole word, [1] whole
		// cell, [7] search order, [8] type filter, [9] match case, [10] within workbook. A nonzero
		// [10] selects all sheets in replaceInWholeSheet.
		int[] method = new int[] { wholeword ? 1 : 0, lookAt ? 1 : 0, 0, 0, 0, 0, 0, isRegex, 0, handleFormula ? 1 : 0,
				replaceLen };
		command.replaceCells(method, origin, null, replace, null, edits);
	}

	/**
	 * A null criterion matches every cell; a cell without a style never matches a non-null
	 * criterion.
	 */
	private boolean isStyleMatch(TextStyle original, TextStyle textstyle, emo.book.model.SheetView sheet) {
		if (original == null)
			return true;
		if (textstyle == null)
			return false;
		return TextSearch.matchStyle(original, textstyle, sheet);
	}

	/**
	 * Returns true for a non-null value that is neither a ValueWrapper nor displayable. Such cells
	 * cannot be text-replaced. A null value is never skipped.
	 */
	private boolean isSkipped(Object value) {
		if (!(value == null)) {
			return !(value instanceof ValueWrapper) && !(CellTextUtil.isDisplayable(value));
		}
		return false;
	}

	/**
	 * Applies the formatting side effects of writing text to a cell and returns the value to
	 * store. If the cell style has breakFlag set, the text is kept as is and the cell gets a
	 * number or text format. Text with a leading apostrophe is stored without the apostrophe, with
	 * breakFlag set. Any other text is evaluated, and a numeric result gets the default result
	 * style. When edit is given, style changes use the undoable setCellStyle flag and are added to
	 * edit.
	 */
	private static Object writeCell(emo.book.model.SheetView sheet, int row, int col, String text, TextStyle style, TextStyle fillStyle, int fillId,
			CompoundEdit edit, TextStyle holder, boolean isNum) {
		// True only when the text starts with an apostrophe; for example "'123" is returned as
		// "123" and kept as text.
		boolean isString = !(text == null || text.length() <= 0 || text.charAt(0) != '\'');
		if (null != style && style.breakFlag) {
			if (null != edit)
				edit.addEdit(new MatrixUndo(sheet, row, col, row, col));
			int styleId = sheet.getCellAttrIndex(row, col);
			StyleAttrCache styleAttrCache = (StyleAttrCache) sheet.getWorkbook().getLibSet();
			styleId = isNum ? styleAttrCache.applyNumberFormat(styleId, 4) : styleAttrCache.applyTextFormat(styleId);
			sheet.setCellAttr(row, col, styleId, 0);
			sheet.setCellStyle(row, col, row, col, fillStyle, 1024);
			return text;
		}

		// holder is shared across cells, so its break flags are cleared before this cell decides
		// them.
		holder.hasBreakFlag = false;
		holder.breakFlag = false;
		if (isString) {
			holder.hasBreakFlag = true;
			holder.breakFlag = true;
			String displayText = text.substring(1);
			holder.merge(fillStyle);
			if (null != edit)
				edit.addEdit(sheet.setCellStyle(row, col, row, col, holder, 1028));
			else
				sheet.setCellStyle(row, col, row, col, holder, 1024);
			// Reset so the next call starts from an empty holder.
			holder.resetAll();
			return displayText;
		}
		
		// The result may be a Number or another value; only a Number gets the number-style
		// handling below.
		Object result = FormulaEvaluator.evaluateCellMode(text, sheet, row, col, 1);
		if (result instanceof Number) {
			// With no cell style: if a default result style exists, the fill style is merged into
			// it and its library index replaces fillId. With neither a default style nor a fill
			// style, the result is returned without touching the cell attribute.
			if (null == style) {
				TextStyle t = FormulaEvaluator.getDefaultResult(sheet);
				if (null != t) {
					if (null != edit)
						edit.addEdit(new MatrixUndo(sheet, row, col, row, col));
					t.merge(fillStyle);
					fillId = sheet.getWorkbook().getLibSet().indexOf(t);
				} else if (null == fillStyle) {
					return result;
				} else {
					if (null != edit)
						edit.addEdit(new MatrixUndo(sheet, row, col, row, col));
				}
				sheet.setCellAttr(row, col, fillId, 0);
			} else {
				// A cell without a frame takes the default result frame, so the number shows like
				// a freshly entered one.
				if (style.frameType <= 0) {
					TextStyle t = FormulaEvaluator.getDefaultResult(sheet);
					if (null != t) {
						holder.hasFrame = true;
						holder.frameType = t.frameType;
						holder.frameText = t.frameText;
					}
				}
				holder.merge(fillStyle);
				if (null != edit) {
					edit.addEdit(sheet.setCellStyle(row, col, row, col, holder, 1028));
				} else
					sheet.setCellStyle(row, col, row, col, holder, 1024);
				holder.resetAll();
			}
		} else if (null != fillStyle) {
			if (null != edit) {
				edit.addEdit(sheet.setCellStyle(row, col, row, col, fillStyle, 1028));
			} else
				sheet.setCellStyle(row, col, row, col, fillStyle, 1024);
		}
		return result;
	}

	/**
	 * Undo record for one replace: the previous values of the changed cells and the ranges whose
	 * formulas must be recalculated after restoring them.
	 */
	private static class ReplaceEdit extends PasteResult {
		emo.book.model.SheetView sheet;
		ArrayList<CellRange> ranges;
		Vector<CellState> states;

        ReplaceEdit(emo.book.model.SheetView sheet, Vector<CellState> states, ArrayList<CellRange> ranges) {
			this.sheet = sheet;
			this.ranges = ranges;
			this.states = states;
		}

		// swaps the stored values with the current cell values, so it serves both undo and redo
		public void restoreCells() {
			// Walks from last to first, so if a cell were listed twice, its first-recorded value
			// would be written last.
			int i = this.states.size();
			while (--i >= 0) {
				CellState state = this.states.get(i);
				int row = state.row;
				int column = state.column;
				Object oldValue = sheet.getCellValue(row, column);
				sheet.setCellValue(row, column, state.value);
				state.value = oldValue;
			}
			// A null range list only swaps values and skips recalculation.
			if (this.ranges == null) {
				return;
			}
			for (i = 0; i < this.ranges.size(); i++) {
				CellRange range = this.ranges.get(i);
				FormulaRecalc.recalcSheetRange(sheet.getWorkbook(), sheet, range.getStartRow(),
						range.getStartColumn(), range.getEndRow(), range.getEndColumn());
				sheet.markChanged(4194304L);
			}
		}

		@Override
		public boolean redo() {
			// Values are swapped only when the base edit accepts the redo, which keeps the cells
			// in step with the rest of the compound edit.
			if (super.redo()) {
				restoreCells();
				return true;
			}
			return false;
		}

		@Override
		public boolean undo() {
			if (super.undo()) {
				restoreCells();
				return true;
			}
			return false;
		}
	}

	/**
	 * One changed cell; restoreCells overwrites value with the value it replaces, so each undo or
	 * redo flips it.
	 */
	private static class CellState {
		int row, column;
		Object value;

        CellState(int row, int column, Object value) {
			this.row = row;
			this.column = column;
			this.value = value;
		}
	}

	/**
	 * Replaces over the current selection through replaceInWholeSheet, with the same option array
	 * as replaceSelection. A nonzero replaceLen lands in slot [10] and so selects every sheet.
	 */
	public static void replaceAll(SheetView sheet, String origin, String replace, int isRegex, boolean lookAt, boolean wholeword,
			boolean handleFormula, int replaceLen) {
		ReplaceCommand command = new ReplaceCommand(sheet.getModel());
		CompoundEdit edits = new CompoundEdit();
		int[] method = new int[] { wholeword ? 1 : 0, lookAt ? 1 : 0, 0, 0, 0, 0, 0, isRegex, 0, handleFormula ? 1 : 0,
				replaceLen };
		command.replaceInWholeSheet(method, origin, null, replace, null, edits);
	}

	@Override
	protected void setWorkbook(Workbook book) {
		super.setWorkbook(book);
		bookName = book.getBookName();
		activeSheetId =  book.getActiveSheetID();
	}

	/**
	 * Replaces in the active cell, then moves to the next match. The guards run in this order:
	 * empty sheet, style mismatch, protected sheet, pivot cell, locked cell, non-text value, and
	 * range status 2. Each failing guard returns before any edit is recorded; all but the last
	 * show a message.
	 */
	public void replaceCells(int[] method, String origin, TextStyle original, String replace, TextStyle replacement, CompoundEdit edits) {
		if (currentSheet.isEmpty()) { // choice: the find's opening guard (SheetSearcher.findFirst: isEmpty -> w10064); w10065 shows the same string
			MessageDialog.showOnUiThread("w10065");
			return;
		}
		int row = currentSheet.getActiveRow();
		int col = currentSheet.getActiveColumn();

		TextStyle textStyle = currentSheet.getCellStyle(row, col);
		if (null != original) {
			updateSheetSize(currentSheet); // choice: a style search takes the sheet size first, as SheetSearcher.startSearch/findFromSheet do when attr != null
			if (null == textStyle)
				textStyle = new TextStyle();
			if (null == textStyle || !TextSearch.matchStyle(original, textStyle, currentSheet)) {
				MessageDialog.showOnUiThread("w10065");
				return;
			}
		}

		if (currentSheet.isProtected()) {
			// A choice of -1 tries to unprotect with an empty password. On success it clears the
			// selection; otherwise it passes an action to the application.
			MessageDialog.show(MainTool.getContext(), "w21392", new MessageDialog.OnChoiceListener() {
				@Override
				public void onChoose(int value) {
					if (value == -1) {
						if (currentSheet.unprotectSheet(""))
							ObjectOperation.clearSelection(currentSheet);
						else
							YozoApplication.getInstance().performActionFromApplication(667, null);

					}
				}
			});
			return;
		}

		// Checked only when text will change; a style-only replace (replacement set and replace
		// empty) is allowed on pivot cells.
		if ((null == replacement || replace.length() > 0) && null != PivotCellUtils.findPivotAt(currentSheet, row, col)) {
			MessageDialog.showOnUiThread("w10941");
			return;
		}

		if (currentSheet.isCellLocked(row, col)) {
			MessageDialog.showOnUiThread("w10013");
			return;
		}

		Object object = currentSheet.getCellValue(row, col);
		if (isSkipped(object)) {
			MessageDialog.showOnUiThread("w10711");
			return;
		}

		if (SheetRangeHelper.checkRangeStatus(currentSheet, row, col, 1, 1) == 2) {
			return;
		}
		CompoundEdit replaceEdits = null;
		// The old value and a one-cell range are captured before anything changes, so undo can
		// restore and recalculate this cell.
		if (null != edits) {
			replaceEdits = edits;
			Vector<CellState> states = new Vector<CellState>();
			states.add(new CellState(row, col, object));
			ArrayList<CellRange> ranges = new ArrayList<CellRange>();
			ranges.add(new CellRange(row, col, row, col));
			replaceEdits.addEdit(new ReplaceEdit(currentSheet, states, ranges));
		}

		String cellText = "";

		boolean wholeWorld = method[0] == 1;
		boolean handleFormula = method[9] == 1;
		if (null == origin || origin.length() == 0) {
			// cellText is kept empty.
		} else {
			// When method[8] is nonzero, only displayable cells are matched, using their formatted
			// text. All other cells match against "".
			if (method[8] == 0) {
				// The leading apostrophe is dropped so that "'abc" is matched as "abc".
				cellText = SheetView.formatCellText(currentSheet.getWorkbook(), currentSheet, row, col, object, textStyle, true);
				if (cellText.length() > 0 && cellText.charAt(0) == '\'') {
					cellText = cellText.substring(1);
				}
			} else {
				if (CellTextUtil.isDisplayable(object)) // as SheetSearcher.matchCell reads the cell the find just found under this type filter
					cellText = CellTextUtil.formatValue(currentSheet.getWorkbook(), object,
							currentSheet.getCellStyle(row, col, 1048576));
				else
					cellText = "";
			}

			// Slot [1] is passed in the regex position of TextSearch.find, and the search starts
			// at 0. When nothing matches, the cell is left unchanged.
			if (null == TextSearch.find(origin, cellText, method[0] == 1, handleFormula, true, method[1] == 1, 0)) {
				MessageDialog.showOnUiThread("w10065");
				return;
			}
		}

		// The style is replaced before the text. With an edit list, the undoable flag is used and
		// the edit is recorded.
		if (null != replacement) {
			if (null != replaceEdits)
				replaceEdits.addEdit(currentSheet.setCellStyle(row, col, row, col, replacement, 3077));
			else
				currentSheet.setCellStyle(row, col, row, col, replacement, 3073);
		}

		if (replace.length() > 0 || null == replacement) {
			String str = null;
			if (object instanceof ComposeElement) {
				object = replaceInElement(currentSheet, wholeWorld, (ComposeElement) object, origin, replace, false, handleFormula);
				str = CellTextUtil.getPlainText((Paragraph) object);
			} else {
				str = replaceInString(wholeWorld, cellText, origin, replace, handleFormula, new StringBuffer());
			}

			// A result longer than 911 characters is rejected before tracking or storing, so the
			// stored value is unchanged.
			if (str.length() > 911) {
				MessageDialog.showOnUiThread("w10696");
				return;
			}

			// addedCount is zeroed before and after, so the TrackRangeEdit carries exactly the
			// entries added by this fill.
			if (SheetRangeHelper.isUnitEnabled(sheetView) && !TrackChanges.limitReached) {
				TrackChanges.addedCount = 0;
				TrackChanges.recordFill(currentSheet, row, col, 1, 1, str);
				if (null != replaceEdits) {
					replaceEdits.addEdit(new TrackChanges.TrackRangeEdit(sheetView, TrackChanges.addedCount));
				}
				TrackChanges.addedCount = 0;
			}

			// sl_c marks a leading apostrophe. For example, "'12" gives sl_c true and isNum true,
			// so the branch below still applies a text format.
			boolean sl_c = !(str == null || str.length() <= 0 || str.charAt(0) != '\'');
			boolean isNum = !Double.isNaN(FormulaEvaluator.calcNumberMode(sl_c ? str.substring(1) : str, currentSheet, 1));

			Object result;
			// A cell whose style has breakFlag keeps the new text as typed; only its attribute
			// switches to number format 4 or to text format.
			if (null != textStyle && textStyle.breakFlag) {
				int attrId;
				if (isNum && !sl_c) {
					if (null != replaceEdits)
						replaceEdits.addEdit(new MatrixUndo(currentSheet, row, col, row, col));
					StyleAttrCache styleAttrCache = (StyleAttrCache)(currentSheet.getWorkbook().getLibSet());
					attrId = styleAttrCache.applyNumberFormat(currentSheet.getCellAttrIndex(row, col), 4);
				} else {
					if (null != replaceEdits)
						replaceEdits.addEdit(new MatrixUndo(currentSheet, row, col, row, col));
					StyleAttrCache styleAttrCache = (StyleAttrCache)(currentSheet.getWorkbook().getLibSet());
					attrId = styleAttrCache.applyTextFormat(currentSheet.getCellAttrIndex(row, col));
				}
				currentSheet.setCellAttr(row, col, attrId, 0);
				result = str;
			} else {
				TextStyle holder = new TextStyle();
				// No fill style is passed and fillId is -1, so writeCell sets a new attribute only
				// from the default result style.
				result = writeCell(currentSheet, row, col, str, textStyle, null, -1, edits, holder, isNum);
			}

			// If writeCell returned shorter text, for example "abc" from "'abc", the rich
			// element's content is rewritten to match.
			if (result instanceof String && object instanceof ComposeElement) {
				String plainText = (String) result;
				if (plainText.length() != str.length()) {
					ComposeElement ce = (ComposeElement) object;
					ElementOps.replaceContent(currentSheet, ce, 0, str.length(), plainText);
				}
			}

			if (!(object instanceof ComposeElement) || !(result instanceof String)) { // a rich-text cell whose new text is a number stores the number, as replaceInRanges does
				object = result;
			}

			currentSheet.setCellValue2(row, col, object, 1);

			// The type filter applies to one replace only and is cleared afterwards.
			method[8] = 0;
		}

		// The row edit is created after the value is written so the row refits to the new content;
		// the compound edit is then ended and recorded.
		if (null != replaceEdits)
			replaceEdits.addEdit(currentSheet.createRowEdit(row, row, 4)); // choice: the rows are refreshed by refitting their heights (adjustRowHeight)
		else
			currentSheet.createRowEdit(row, row, 0);
		if (null != replaceEdits) {
			replaceEdits.end();
			EditUndoHelper.recordEdit(replaceEdits, this.sheetView,"\u66ff\u6362");
		}

		// Searches on from the changed cell; if nothing more is found, the formula bar for the
		// cell is cleared.
		if (!findFromSheet(method, origin, original, currentSheet)) {
			MainApp.getInstance().getMainControl().formulaBar.setFormulaBar(row, col, "");
		}

		// Refreshes links and external references that point at this cell, then marks the sheet
		// changed.
		LinkUtils.pasteLinksInRect(row, col, 1, 1,currentSheet);
		FormulaRecalc.recalcExternalCell(sheetView.getBookName(), this.currentSheet.getSheetId(),
				row, col);
		this.currentSheet.markChanged(16777216L);
	}

	/**
	 * Uses the current sheet's selected ranges. The sheet ids are all sheets when slot [10] is
	 * nonzero, otherwise the selected sheets; only ids above 0 are processed.
	 */
	public boolean replaceInWholeSheet(int[] method, String origin, TextStyle style, String replace, TextStyle replacement,
			CompoundEdit edits) {
		return replaceInRanges(method, origin, style, replace, replacement, currentSheet.getSelectedRanges(),
				method[10] != 0 ? getSheetIds(sheetView) : sheetView.getSelectID(), edits);
	}
	
	/**
	 * Rebuilt on each range replace; it receives the worker's completion message.
	 */
	private static Handler handler;

	/**
	 * Resets the counters and flags, runs the scan on a worker thread and blocks in a nested
	 * Looper.loop until the completion message ends it. It then restores the reset flag, shows
	 * messages and records the edits. It returns whether any cell passed the match and lock
	 * checks.
	 */
	public boolean replaceInRanges(final int[] method, final String origin, final TextStyle original, final String replace, final TextStyle replacement, final Vector<CellRange> rangArea, final int[] sheets, final CompoundEdit edits) {
		anyReplaced = hasLocked = hasInvalid = hasProtected = false;
		
		final boolean wholeWorld = method[0] == 1;
		// Here slot [1] becomes the regex flag, and it is passed to both find and replaceText.
		final boolean isRegex = method[1] == 1;
		final boolean handleFormula = method[9] == 1;
		final int rangeSize = rangArea.size();
		this.sheets = new ArrayList<Sheet>();

		this.replacedRanges = new ArrayList<CellRange>();
		this.replacedCount = 0;
		TextSearch.matchCount = 0;
		syncEnabled = SheetRangeHelper.isUnitEnabled(sheetView);
		
		final int originalLen = origin.length();
		// True when origin contains ~, * or ?; for example "a*b" gives true and "ab" gives false.
		// It is passed to find in the position where the other searches pass true.
		final boolean containSearchWildcard = (origin.indexOf('~') >= 0 || origin.indexOf('*') >= 0 || origin.indexOf('?') >= 0);
		
		styleId = sheetView.getLibSet().indexOf(replacement);
		styleHolder = new TextStyle();
		
		// Saved and cleared for the run; the finally block restores it.
		boolean resetFlag = sheetView.getResetFlag();
		sheetView.resetFlag(false);

		// the worker thread posts a message when it is done; throwing here ends the nested Looper.loop below
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				throw new RuntimeException();
			}
		};

		try {
			Runnable sub = new Runnable() {
				@Override
				public void run() {

					try {
						Thread th = Thread.currentThread();
						th.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Scratch buffer reused by every replaceText call in the run.
					StringBuffer sb = new StringBuffer();

					for (int s = 0; s < sheets.length; s++) {
						if (sheets[s] > 0) {
							// Each sheet gets its own changed-cell list and ReplaceEdit, all added
							// to the same compound edit.
							CompoundEdit replaceEdits = null;
							Vector<CellState> changedCells = null;
							if (null != edits) {
								replaceEdits = edits;
								changedCells = new Vector<CellState>();
							}

							currentSheet = sheetView.getSheet(sheets[s]);
							if (currentSheet.isEmpty()) { // choice: as the single-cell guard above
								continue;
							}
							// A protected sheet stops the whole run, so sheets after it are not
							// processed, while changes already made stay.
							if (currentSheet.isProtected()) {
								MessageDialog.showOnUiThread("w11392");
								break;
							}
							// if the replace value is a number.
							String sl = replace;
							// Checked once per sheet on the replace text without its apostrophe,
							// and passed to writeCell for every cell.
							boolean cleanSL = !(null == sl || sl.length() <= 0 || sl.charAt(0) != '\'');
							if (cleanSL)
								sl = sl.substring(1);
							boolean isNum = !Double.isNaN(FormulaEvaluator.calcNumberMode(sl, currentSheet, 1));

							ReplaceCommand.this.sheets.add(currentSheet);
							// A style search covers the whole sheet, while a text search covers
							// only the data area. // choice: the data area is the used rows and columns of the cell grid
							int rc = ((original != null ? currentSheet.getRowCount() : currentSheet.getUsedRowCount()));
							int cc = (original != null ? currentSheet.getColumnCount() : currentSheet.getUsedColumnCount());

							ArrayList<CellRange> replacedAreas = new ArrayList<CellRange>();
							boolean isUnitShow = CellTextUtil.hasAutoStatus(sheetView,currentSheet);

							for (int a = 0; a < rangeSize; a++) {
								CellRange hr = rangArea.elementAt(a);
								int row, column, rnge, cngf;
								row = hr.getStartRow();
								column = hr.getStartColumn();
								rnge = hr.getEndRow();
								cngf = hr.getEndColumn();
								// a single selected cell, a listed range or all-sheets mode searches the whole used area
								if (rangeSize == 1 && ((row == rnge && column == cngf)
										|| isRangeInList(currentSheet, new CellRange(row, column, rnge, cngf))) || method[10] != 0) {
									row = 0;
									column = 0;
									rnge = rc - 1;
									cngf = cc - 1;
								}
								// Ends beyond the row or column count are clamped to it.
								rnge = rnge > rc ? rc : rnge;
								cngf = cngf > cc ? cc : cngf;

								boolean done = false;

								Object oldValue, textStyle;
								for (int r = row; r <= rnge; r++) {
									// The last column of this row bounds the scan; a negative
									// value means the row has no cells and is skipped.
									int c = original != null ? currentSheet.getLastColumn(r) : currentSheet.lastColumnOf(r);
									c = cngf < c ? cngf : c;
									if (isUnitShow && currentSheet.isRowHidden(r)) {
										continue;
									}
									if (c < 0) {
										continue;
									}
									boolean changed = false;
									for (int cl = column; cl <= c; cl++) {
										if (isUnitShow && currentSheet.isColumnVisible(cl)) {
											continue;
										}
										oldValue = currentSheet.getCellValue(r, cl);

										// With a non-empty origin, empty cells are skipped in a
										// text search; with an empty origin, empty cells are
										// candidates too.
										if (oldValue == null && original == null && originalLen > 0)
											continue;

										String originalText = null;
										if (original != null) {
											textStyle = currentSheet.getCellStyle(r, cl);
											if (!isStyleMatch(original, (TextStyle) textStyle, currentSheet))
												continue;
										} else {
											textStyle = "";
										}
										// With an empty origin, no match test is made and
										// originalText holds replace.
										originalText = replace;
										if (originalLen > 0) {
											if (oldValue instanceof String) {
												originalText = oldValue.toString();
											} else if (oldValue instanceof ComposeElement) {
												originalText = CellTextUtil.getPlainText((ComposeElement) oldValue);
											} else {
												// Non-text values are matched by their displayed
												// text, with any leading apostrophe removed.
												originalText = SheetView.formatCellText(sheetView,currentSheet, r, cl,
														oldValue, textStyle == "" ? currentSheet.getCellStyle(r, cl)
																: (TextStyle) textStyle, true);

												if (originalText.length() > 0 && originalText.charAt(0) == '\'')
													originalText = originalText.substring(1);
											}

											if (null == TextSearch.find(origin, originalText, wholeWorld, handleFormula,
													containSearchWildcard, isRegex, 0))
												continue;
										}
										// Locked or protected cells are only noted, and skipped.
										if (currentSheet.isCellLocked(r, cl) || sheetView.isProtected(currentSheet,r, cl, 1, 1)) {
											hasLocked = true;
											continue;
										}

										// Set before the invalid, range and pivot checks, so a
										// cell skipped by those still counts as replaced for the
										// messages.
										anyReplaced = true;

										// Style-only replace: the cell's text and value are left
										// unchanged.
										if (null != replacement && replace.length() <= 0) {
											if (null != replacement) {
												if (null != replaceEdits)
													replaceEdits.addEdit(currentSheet.setCellStyle(r, cl, r, cl, replacement,
															3077));
												else
													currentSheet.setCellStyle(r, cl, r, cl, replacement, 3073);
											}
										} else {
											if (isSkipped(oldValue)) {
												hasInvalid = true;
												continue;
											}

                                            // A cell with range status 2 is skipped without
                                            // setting any flag.
                                            if (SheetRangeHelper.checkRangeStatus(currentSheet, r, cl, 1, 1) == 2){
													continue;
                                                
                                            }
											if (PivotCellUtils.findPivotAt(currentSheet, r, cl) != null) {
												hasProtected = true;
												continue;
											}
											Object obj;
											String str = null;
											// Rich text is edited in place, and its plain text
											// goes through writeCell. A returned string of a
											// different length rewrites the element's content; a
											// non-string result, such as a number, replaces the
											// element.
											if (oldValue instanceof ComposeElement) {
												ComposeElement ce = replaceInElement(currentSheet, wholeWorld, (ComposeElement) oldValue,
														origin, replace, isRegex, handleFormula);
												obj = ce;
												str = CellTextUtil.getPlainText((Paragraph) obj);
												Object written = writeCell(currentSheet, r, cl, str,
														currentSheet.getCellStyle(r, cl), replacement, styleId,
														edits, styleHolder, isNum);
												if (written instanceof String) {
													String plainText = (String) written;
													if (str.length() != plainText.length()) {
														ElementOps.replaceContent(currentSheet, ce, 0, str.length(), plainText);
													}
												} else {
													obj = written;
												}
											} else {
												str = TextSearch.replaceText(origin, replace, originalText, wholeWorld,
														handleFormula, true, isRegex, sb);
												obj = writeCell(currentSheet, r, cl, str,
														currentSheet.getCellStyle(r, cl), replacement, styleId,
														edits, styleHolder, isNum);
											}

											if (null != str) {
												int cLen = str.length();
											}

											// track changes
											if (syncEnabled && !TrackChanges.limitReached) {
												TrackChanges.addedCount = 0;
												TrackChanges.recordFill(currentSheet, r, cl, 1, 1, obj);
												if (null != replaceEdits)
													replaceEdits.addEdit(
															new TrackChanges.TrackRangeEdit(sheetView, TrackChanges.addedCount));
												TrackChanges.addedCount = 0;
											}

											currentSheet.setCellValue2(r, cl, obj, 1);

										}
										// Adds the match count for this cell, or 1 when that count
										// is 0.
										replacedCount += (TextSearch.matchCount == 0 ? 1 : TextSearch.matchCount);
										// The pre-replace value is kept for the sheet's
										// ReplaceEdit.
										if (null != changedCells) {
											changedCells.add(new CellState(r, cl, oldValue));
										}
										changed = true;
									}
									// Rows with a custom height keep it; other rows are refitted
									// to the new content.
									if (changed) {
										if (!currentSheet.isRowHeightCustom(r)) {
											if (null != replaceEdits) {
												replaceEdits.addEdit(currentSheet.adjustRowHeight(r, r, true, 4));
											} else
												currentSheet.adjustRowHeight(r, r, true, 0);
										}
										done = true;
									}
								}

								// The whole scanned rectangle, not only the changed cells, is
								// recalculated, relinked and repainted.
								if (done) {
									// recalculate the formulas associated with
									// the cell
									replacedAreas.add(new CellRange(row, column, rnge, cngf));
									FormulaRecalc.recalcSheetRange(currentSheet.getWorkbook(), currentSheet, row, column, rnge,
											cngf);
									LinkUtils.pasteLinksInRect(row, column, rnge - row + 1,
											cngf - column + 1, currentSheet);
									currentSheet.repaint(row, column, rnge, cngf, 16777216L); // choice: repaint marks the sheet changed with the flag and notifies the listeners of the range, the range change event
								}
							}

							replacedRanges.addAll(replacedAreas);
							if (null != replaceEdits) {
								// Lets undo restore this sheet's values and recalculate its
								// changed areas.
								replaceEdits.addEdit(new ReplaceEdit(currentSheet, changedCells, replacedAreas));
							}
						}
					}
					
					// Posting this message makes the handler throw, which ends the caller's
					// Looper.loop.
					Message msg = handler.obtainMessage();

					handler.sendMessage(msg);
				}
			};

			new Thread(sub).start();

			try
			{
				// Processes messages on the calling thread until the handler's exception is caught
				// here.
				Looper.loop();
			}
			catch(Exception e){}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sheetView.resetFlag(resetFlag);
		}

		// Messages about cells that were skipped are shown first, then the count of replacements.
		if (this.anyReplaced) {
			if (hasLocked) {
				MessageDialog.showOnUiThread("w10472");
			}
			if (hasInvalid) {
				MessageDialog.showOnUiThread("w10711");
			}
			if (hasProtected) {
				MessageDialog.showOnUiThread("w10941");
			}

			int sRow = currentSheet.getActiveRow();
			int sCol = currentSheet.getActiveColumn();

			if (this.replacedCount > 0)
				MessageDialog.show("c10841", String.valueOf(this.replacedCount), "", true);

			ProgressDialogUtil.Instance().dismissDlg();

		} else {
			// If nothing was replaced and only locked cells were found, the edits are still ended
			// and recorded, and the method returns true.
			if (hasLocked) {
				MessageDialog.showOnUiThread("w10473");
				if (edits != null) {
					edits.end();
					EditUndoHelper.recordEdit(edits, sheetView, "\u66ff\u6362");
				}
				return true;
			} else if (hasInvalid) {
				MessageDialog.showOnUiThread("w10711");
				return true;
			} else if (hasProtected) {
				MessageDialog.showOnUiThread("w10941");
			}

		}
		// Ends the compound edit and records it under the replace-all label.
		if (null != edits) {
			edits.end();
			EditUndoHelper.recordEdit(edits, sheetView,"\u5168\u90e8\u66ff\u6362");
		}

		// Nothing replaced: shows the not-found message and closes the progress dialog.
		if (!anyReplaced) {
			MessageDialog.showOnUiThread("w10066");
			ProgressDialogUtil.Instance().dismissDlg();
		}
		return anyReplaced;
	}

}
