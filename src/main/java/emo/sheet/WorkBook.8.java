package emo.sheet;

import emo.book.model.Attributable;
import emo.book.model.ChartController;
import emo.book.model.PivotModel;
import emo.book.model.SheetView;
import emo.book.model.SheetViewport;
import emo.book.model.TableCursor;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.format.NumberFormatParser;
import app.doors.CellRange;
import app.doors.Disposable;
import app.doors.Document2;
import app.doors.DoorsDocument;
import emo.doors.object.FormulaCommonError;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Editable;
import emo.fc.html.DataAdjuster;
import emo.autosave.DocumentSaver;
import emo.resource.common.DocumentTypeStrings;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.formula.ValueHelper;
import emo.ss.h.locator.CellLocator;
import emo.ss.model.FormulaDependency;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.TrackChanges;
import emo.ss.model.format.ExternalRefTable;
import emo.ss.model.format.SheetEditor;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.sheetconfig.ViewSettings;
import emo.ss.states.ViewStates;
import emo.ss1.attr.AttrOps;
import emo.ss1.attr.RangeMerger;
import emo.ss1.attr.SheetRangeHelper;
import emo.style.TextStyle;
import emo.system.MessageDialog;
import java.util.Arrays;
import java.util.Vector;
import emo.simpletext.model.BookmarkState;

public class WorkBook extends BaseSheetModel implements Disposable, Workbook, Runnable {

	private ExternalRefTable edm;

	private Vector<SheetView> sheetVec;

	private Vector<SheetView> tableSheetVec;

	public TableCursor libSet;

	private DocumentSaver mainSave;

	private Attributable ctrlY;

	private Object ctrlY_Obj;

	private DoorsDocument parent;

	/**
	 * Bit 2 marks the spreadsheet data as recovered and bit 4 marks the other sheets, so each
	 * recovery runs once.
	 */
	private byte initOpenFlag;

	private boolean cancelOpen;

	private int[] spreadSheetID;

	private int[] chartSheetID;

	/**
	 * Any value other than -1 makes isMS true. After a successful open, recoverSSData sets it to
	 * -1.
	 */
	private int fcFlag;

	private ChartController pasteManager;

	private ViewSettings[] bookViewModel;

	private int activeViewID;

	/**
	 * Bits used here: 1 history, 2 refresh, 4 needs recalc, 8 scrap, 0x20 must save, 0x40 MS must
	 * save, 0x100 save timingly.
	 */
	private short bookFlagMask;

	private int protectMustSave;

	public boolean isChangedColumnWidth(Object value) {
		boolean flag = false;
		// A ValueWrapper is unwrapped once before the type checks.
		if (value instanceof ValueWrapper) {
			value = ((ValueWrapper) value).getValue();
		}
		if (value instanceof emo.chart.attr.ChartObject) {
			flag = true;
		} else if (value instanceof Number) {
			flag = true;
		} else if (value != null) {
			Object tmp = ValueHelper.resolveValue(value);
			flag = tmp instanceof FormulaCommonError || tmp instanceof SheetViewport;
		}
		return flag;
	}

	@Override
	public boolean isDateTimeFormate(TextStyle fmt) {
		boolean result = false;
		// Frame types 1, 4 and 5 count directly. Type 11 counts when its format text parses to
		// type 4 or 5.
		if (fmt != null && fmt.hasFrame) {
			if (fmt.frameType == 1) {
				result = true;
			} else if (fmt.frameType == 4 || fmt.frameType == 5) {
				result = true;
			} else if (fmt.frameType == 11) {
				int t = NumberFormatParser.getFormatType(fmt.frameText);
				if (t == 4 || t == 5) {
					result = true;
				}
			}
		}
		return result;
	}

	public boolean isExpandChars() {
		Object obj = getDoorsUnit(0, 2, 6);
		byte align = 0;
		if (obj instanceof Number)
			align = ((Number) obj).byteValue();
		return (align & 1) != 0;
	}

	public boolean isHistoryFlag() {
		return (bookFlagMask & 1) != 0;
	}

	@Override
	public boolean isMS() {
		if (fcFlag != -1) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isMSMustSave() {
		return (bookFlagMask & 0x40) != 0;
	}

	@Override
	public boolean isMustSave() {
		return (bookFlagMask & 0x20) != 0;
	}

	public boolean isMustSaveTimingly() {
		return (bookFlagMask & 0x100) != 0;
	}

	@Override
	public boolean isNeedRecalc() {
		return (bookFlagMask & 4) != 0;
	}

	@Override
	public boolean isOwer() {
		return ((Document2) parent).modified;
	}

	/**
	 * Returns -1 as soon as a sheet not in page-break view follows one that is. Otherwise it
	 * returns 0 if any selected sheet is in page-break view, and 1 if none is or nothing is
	 * selected.
	 */
	public int isPageBreak() {
		int result = 0;
		SheetView sheets[] = getSelectSheets();
		if (sheets != null) {
			boolean flag = false;
			for (int m = 0; m < sheets.length; m++) {
				if (sheets[m] != null && sheets[m].isPageBreakView()) {
					flag = true;
				} else if (flag) {
					return -1;
				}
			}
			result = flag ? 1 : 0;
		}
		return result ^ 1;
	}

	@Override
	public boolean isProtectBookStructure() {
		int keyArray[] = (int[]) getDoorsUnit(0, 1, 11);
		boolean flag = false;
		if (keyArray != null) {
			if ((keyArray[0] & ViewStates.MODE_ONE) != 0) {
				flag = true;
			}
		}
		return flag;
	}

	public boolean isProtectBookWindow() {
		int keyArray[] = (int[]) getDoorsUnit(0, 1, 11);
		boolean flag = false;
		if (keyArray != null) {
			if ((keyArray[0] & ViewStates.MODE_TWO) != 0) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Returns false when the parent's modified flag is set or there is no active sheet. Otherwise
	 * it returns true if any selected range on any selected sheet is locked.
	 */
	public boolean isProtected() {
		if (((Document2) parent).modified || getSheet() == null) {
			return false;
		}
		Vector<CellRange> vSelect = getSelectVector();
		int size1 = vSelect != null ? vSelect.size() : 0;
		SheetView[] selectSheets = getSelectSheets();
		int count = selectSheets != null ? selectSheets.length : 0;
		for (int s = 0; s < count; s++) {
			for (int index = 0; index < size1; index++) {
				CellRange cr = vSelect.get(index);
				if (SheetRangeHelper.isRangeLocked(selectSheets[s], cr.getStartRow(), cr.getStartColumn(), cr.getEndRow(),
						cr.getEndColumn())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isProtected(SheetView sheet, int x, int y, int width, int height) {
		if (sheet == null || ((Document2) parent).modified) {
			return false;
		}
		// The range is inclusive. x 2 with width 3 covers 2 to 4.
		return SheetRangeHelper.isRangeLocked(sheet, x, y, x + width - 1, y + height - 1);
	}

	public boolean isProtected(SheetView sheet, int x, int y, int width, int height, boolean insert) {
		if (sheet == null || ((Document2) parent).modified) {
			return false;
		}
		return sheet.isProtected(x, y, x + width - 1, y + height - 1, insert);
	}

	@Override
	public boolean isRCFlag() {
		Object obj = getDoorsUnit(0, 1, 6);
		if (obj instanceof Boolean) {
			return (Boolean) obj;
		} else if (obj != null) {
			setDoorsUnit(0, 1, 6, null);
			return false;
		}
		return false;
	}

	public boolean isRangeProtect() {
		return SheetRangeHelper.isRangeProtect(this);
	}

	@Override
	public boolean isRecovering() {
		return (parent != null ? parent.isRecovering() : false);
	}

	@Override
	public boolean isRefTo(Workbook fromBook, SheetView changedSheet) {
		boolean bRet = false;
		if (edm != null) {
			bRet = edm.isRefTo(fromBook, changedSheet);
		}
		return bRet;
	}

	public boolean isRefresh() {
		return (bookFlagMask & 2) != 0;
	}

	@Override
	public boolean isSSWorkBook() {
		// True if either the sheet list or the table sheet list is non-empty.
		if (sheetVec == null || sheetVec.size() <= 0) {
			if (tableSheetVec == null || tableSheetVec.size() <= 0) {
				return false;
			}
		}
		return true;
	}

	public boolean isSameName(String name) {
		return ((BookmarkState) libSet).hasName(name);
	}

	public boolean isScrap() {
		return (bookFlagMask & 8) != 0;
	}

	public boolean isSelected(int sheetIdx) {
		int selIdx[] = getSelectSheetsIndex();
		for (int m = 0; m < selIdx.length; m++) {
			if (sheetIdx == selIdx[m]) {
				return true;
			}
		}
		return false;
	}

	public boolean isSyllabelBreakLines() {
		Object obj = getDoorsUnit(0, 2, 6);
		byte align = 0;
		if (obj instanceof Number)
			align = ((Number) obj).byteValue();
		return (align & 2) != 0;
	}

	@Override
	public boolean isTextFormat(SheetView sheet, int row, int column) {
		boolean result = false;
		if (sheet != null) {
			TextStyle fmt = AttrOps.getLibAttr(libSet, sheet, row, column);
			// A custom frame (type 11) counts as text only when its text is exactly "@".
			if (fmt != null && (fmt.frameType == 9 || fmt.breakFlag
					|| fmt.frameType == 11 && fmt.frameText.equals("@"))) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean isTrackChangeFlag() {
		return SheetRangeHelper.isTrackChangeFlag(this);
	}

	public boolean isTrackChanges() {
		Object change = getDoorsUnit(600010, 1, 1);
		// True only when the stored value is Boolean true and EditUndoHelper.flagE is off.
		return (change instanceof Boolean) && (Boolean) change && !EditUndoHelper.flagE;
	}

	public boolean judgeRangeCrossed() {
		return SheetRangeHelper.isRangeCrossed(getSelectVector());
	}

	@Override
	public boolean mergeAcross() {
		Vector<CellRange> rangeVector = getSelectVector();
		SheetView selectSheets[] = getSelectSheets();
		CellRange rangeArray[] = new CellRange[rangeVector.size()];
		rangeVector.toArray(rangeArray);
		// A non-null result from canOperate is an error ID, and the merge is refused.
		Object errID = canOperate(selectSheets, rangeArray, true, 27, 0);
		if (errID != null) {
			return false;
		}
		if (!SheetRangeHelper.canDeleteRanges(this, rangeArray)) {
			return false;
		}
		CompoundEdit ce = new CompoundEdit();
		RangeMerger.clearRangeList(getSelectSheets(), rangeArray, ce, 4);
		ce.end();
		AutoShapeDefaults.refresh();
		EditUndoHelper.recordEdit(ce, this, "\u5408\u5e76\u5355\u5143\u683c");
		return true;
	}

	/**
	 * 合并单元格。
	 *
	 * @param ranges
	 *            包含要合并的单元格信息。
	 * @return 成功操作返回true。
	 */
	public boolean mergeCells(Vector<CellRange> ranges, boolean across) {
		SheetView selectSheets[] = getSelectSheets();
		return mergeCells(selectSheets, ranges, across);
	}

	/**
	 * 合并单元格。
	 *
	 * @param ranges
	 *            包含要合并的单元格信息。
	 * @return 成功操作返回true。
	 */
	@Override
	public boolean mergeCells(SheetView[] sheets, Vector<CellRange> ranges, boolean across) {

		boolean fireEventOldFlag = getResetFlag();
		resetFlag(false);
		try {
			if (pasteManager != null) {
				pasteManager.cancelPaste();
			}

			CompoundEdit ce = new CompoundEdit();
			mergeRanges(sheets, ranges, across, ce, 4);
			ce.end();
			EditUndoHelper.recordEdit(ce, this, "\u5408\u5e76\u5355\u5143\u683c");
			AutoShapeDefaults.refresh();
		} finally {
			resetFlag(fireEventOldFlag);
		}
		return true;
	}

	public void mergeRanges(SheetView[] sheets, Vector<CellRange> ranges, boolean across, CompoundEdit ce, int type) {

		if (sheets == null) {
			return;
		}
		// This edit is added to ce before the per-range edits, so it comes first in the compound
		// edit. ce may be null, in which case nothing is recorded.
		Editable se = RangeEditChecker.createEdit(this, 0);
		if (ce != null) {
			ce.addEdit(se);
		}
		int size = ranges.size();
		int sn = sheets.length;
		// Sheets are processed from last to first. A null sheets array is a no-op, but ranges must
		// not be null.
		for (int m = sn - 1; m >= 0; m--) {
			for (int k = 0; k < size; k++) {
				CellRange cr = ranges.elementAt(k);
				int x = cr.getStartRow();
				int y = cr.getStartColumn();
				int sx = cr.getEndRow();
				int sy = cr.getEndColumn();
				Editable je = sheets[m].mergeRange(x, y, sx, sy, across, false, type);
				if (ce != null) {
					ce.addEdit(je);
				}
			}
		}
	}

	@Override
	public void modifyRowObject(int index, int rowIndex, Object data[]) {
		// Index 0 is the book's own row store. Other indexes go to the loaded sheet view if there
		// is one, otherwise to the raw document sheet.
		if (index == 0) {
			this.setDoorsRowArray(index, rowIndex, data);
		} else {
			SheetView sheetView = getSheet(index);
			if (sheetView != null) {
				sheetView.modifyRowObject(rowIndex, data);
			} else {
				getDoorsSheet(index).setRowArray(rowIndex, data);
			}
		}
	}

	public String moveSheet(int orgIndex, int destIndex, int fromIndexs[]) {
		// The result is one char for destIndex followed by the chars from the inner moveSheet.
		// Each index is cast to char, so it occupies a single UTF-16 unit.
		String orgStr = "" + (char) destIndex;
		SheetView sheet = getSheet(orgIndex);
		setActiveSheet(getActiveViewID(), sheet);
		orgStr += moveSheet(destIndex, fromIndexs);
		return orgStr;
	}

	/**
	 * Sorts fromIndexs in place, so the caller's array is reordered. Sources are walked from
	 * highest to lowest and each is inserted at the front of vec, so vec keeps ascending sheet
	 * order. The returned string holds one char per source index, highest first.
	 */
	@Override
	public String moveSheet(int destIndex, int fromIndexs[]) {
		Vector vec = new Vector();
		Arrays.sort(fromIndexs);
		int length = fromIndexs.length;
		int beforeCnt = 0;
		String fromIndexList = "";
		boolean allAfter = false;
		while (--length >= 0) {
			int idx = fromIndexs[length];
			if (idx > destIndex) {
				allAfter = true;
			}
			fromIndexList += (char) idx;
			vec.add(0, getSheetFromIndex((byte) 0, idx));
			if (idx < destIndex) {
				beforeCnt++;
			}
		}
		// The order before the move is kept so the view models can map their old sheet positions
		// onto the new ones.
		Vector oldSheets = (Vector) sheetVec.clone();
		sheetVec.removeAll(vec);
		// Sources that sat before the destination are already removed, so the insertion point
		// shifts left by beforeCnt. Example: destIndex 5 and sources {1, 2, 7} give beforeCnt 2,
		// so the sheets go in at index 3.
		int index = destIndex - beforeCnt;
		if (index >= sheetVec.size()) {
			sheetVec.addAll(vec);
		} else {
			sheetVec.addAll(index, vec);
		}
		Object values[] = SheetTransfer.collectExternData(this, allAfter, true);
		SheetTransfer.flushExternData();
		FormulaDependency.recalcPairs(this, values);
		FormulaRecalc.recalcSheets(this, null, false);
		FormulaRecalc.sheetOperation(this);
		SheetRangeHelper.updateViewSheetIndex(this, bookViewModel, oldSheets,
				getSheetIndex((SheetView) vec.get(0)), activeViewID, 2);
		fireEvents(2097152L);
		mustSave();
		AutoShapeDefaults.refreshSheets();
		return fromIndexList;
	}

	@Override
	public void moveSheet(int destIndex) {
		// When the book structure is protected, the user is warned and nothing moves. Otherwise
		// all selected sheets move, not only the active one.
		if (isProtectBookStructure()) {
			MessageDialog.showOnUiThread("w11414");
			return;
		}
		int orgIndex = getSheet().getSheetID();
		mustSave();
		if (mainSave != null) {
			moveSheet(orgIndex, destIndex, getSelectSheetsIndex());
		}
	}

	public void moveTrackObject(int sheetIndex, int fromRow, int fromCol, int toRow, int toCol, int type) {
		TrackChanges.moveTrackObject(this, sheetIndex, fromRow, fromCol, toRow, toCol, type);
	}

	public void moveTrackObject(int sheetIndex, int fromRow, int fromCol, int toRow, int toCol, int type, int col1,
			int col2) {
		TrackChanges.moveTrackObject(this, sheetIndex, fromRow, fromCol, toRow, toCol, type, col1, col2);
	}

	@Override
	public void msMustSave(boolean mustsave) {
		if (protectMustSave > 0)
			return;
		if (parent == null || !parent.canModify()) {
		} else {
			bookFlagMask = (short) (mustsave ? (bookFlagMask | 0x40)
					: (bookFlagMask & ~0x40));
		}
	}

	@Override
	public void mustSave() {
		mustSave(true);
	}

	/**
	 * Does nothing while protectMustSave is positive or the parent is missing or read-only.
	 * notifyModified fires only when the 0x20 bit goes from clear to set, but setModified runs on
	 * every call. Clearing leaves the 0x40 bit as it is.
	 */
	@Override
	public synchronized void mustSave(boolean must) {
		if (protectMustSave > 0)
			return;
		DoorsDocument pa = parent;
		if (pa == null || !pa.canModify()) {
			return;
		}

		short old = bookFlagMask;
		if (must) {
			bookFlagMask |= 0x20;
			bookFlagMask |= 0x100;
			msMustSave(true);
			if ((old & 0x20) == 0) {
				parent.notifyModified();
			}
			parent.setModified(true);
		} else {
			bookFlagMask &= ~0x20;
			bookFlagMask &= ~0x100;
		}
	}

	public void mustSaveTimingly(boolean must) {
		if (protectMustSave > 0)
			return;
		if (parent == null || !parent.canModify()) {
			return;
		}
		bookFlagMask = (short) (must ? (bookFlagMask | 0x100) : (bookFlagMask & ~0x100));
	}

	@Override
	public boolean needCalculation() {
		// sheetVec must be non-null here, while tableSheetVec may be null.
		int m = sheetVec.size();
		while (--m >= 0) {
			SheetView sheet = sheetVec.elementAt(m);
			if (sheet != null && sheet.needCalculation()) {
				return true;
			}
		}
		if (tableSheetVec == null)
			return false;
		m = tableSheetVec.size();
		while (--m >= 0) {
			SheetView sheet = tableSheetVec.elementAt(m);
			if (sheet != null && sheet.needCalculation()) {
				return true;
			}
		}
		return false;
	}

	public void openCalc() {
		if (isMS())
			if (isRefresh()) {
				FormulaRecalc.recalcOpen(this, true);
			} else
				FormulaRecalc.recalcBook(this);
		else {
			// For non-MS books, the stored recalc type is consulted only when the page index is at
			// least 3 and the book is not up to date. Type 1 resets instead of recalculating.
			if (mainSave.getPageIndex() >= 3 && !mainSave.isUpToDate()) {
				int recalc = getRecalcType();
				if (recalc != 1) {
					if (isRefresh()) {
						FormulaRecalc.recalcOpen(this, false);
					} else if (recalc == 1) {
						FormulaRecalc.naturalRecalc(this);
					} else {
						FormulaRecalc.recalcMinimal(this);
					}
				} else {
					FormulaRecalc.reset(this);
				}
			} else
				FormulaRecalc.recalcOpen(this, false);
		}
	}

	@Override
	public void openChangeRC() {
		SheetTransfer.restoreBookState(this);
	}

	@Override
	public void openRefreshQuery(Workbook source, int type) {
	}

	/**
	 * 解析名称框对应的字符串。
	 * 
	 * @param description
	 *            String，单元格引用或名称。
	 */
	public void parseCellAddress(String description) {
		CellLocator.locate(this, description);
	}

	public void previewPicture(PivotModel pivotCache, DoorsDocument doors) {
		SheetEditor.refreshView(pivotCache, doors);
	}

	public void processConnectVector(Vector vector) {
		TrackChanges.clearTrackStyles(vector, this);
	}

	public void processCtrlY() {
		if (ctrlY != null) {
			ctrlY.action(ctrlY_Obj);
		}
	}

	public void recalculate(Object obj, String type, int sheet, int x, int y, Object getCache) {
		FormulaRecalc.recalcExternal(obj, type, sheet, x, y, getCache);
	}

	@Override
	public void recalculateWholeBook(Workbook book) {
		FormulaRecalc.naturalRecalc(book);
	}

	public void recalculateWholeSheet(Workbook book) {
		FormulaRecalc.recalcSelection(book);
	}

	@Override
	public void recoverData() {
		/* 恢复数据 */
		recoverData(false);
	}

	@Override
	public boolean recoverData(boolean ignorePwd) {
		/* 恢复数据 */
		if (ignorePwd) {
			int size = sheetVec != null ? sheetVec.size() : 0;
			for (int i = 0; i < size; i++) {
				SheetView sh = sheetVec.get(i);
				if (sh.getRowObject(212) != null) {
					int result = MessageDialog.showOnUiThread("q51400", getOnlyName(), "");
					if (result == 0) {
						setDoorsRowArray(sh.getSheetID(), 212, null);
						break;
					} else {
						return false;
					}
				}
			}
		}
		recoverBookData();
		recoverOthersData();
		recoverSSData();
		fireSave();
		return true;
	}

	public void recoverOthersData() {
		if ((initOpenFlag & 4) != 0) {
			return;
		}
		recoverBookData();
		sheetRecoverData(getFTSheetVector());
		sheetRecoverData(tableSheetVec);
		initOpenFlag |= 4;
	}

	@Override
	public void recoverSSData() {
		recoverSSData(null);
	}

	@Override
	public void recoverSSData(DataAdjuster adjuster) {
		// With no sheets, or once bit 2 is set, only ptgTabSheet runs.
		if (sheetVec == null || sheetVec.size() == 0 || (initOpenFlag & 2) != 0) {
			ptgTabSheet();
			return;
		}
		// Book-level data is restored before the sheets, and sheet names are registered before
		// initOpen runs.
		recoverBookData();
		sheetRecoverData(sheetVec, adjuster);
		registerSheetNameID(sheetVec);
		initOpen();

		// Loading is not counted as a change to external references.
		if (edm != null) {
			edm.setDirty(false);
		}

		SheetView sheets[] = new SheetView[sheetVec.size()];
		sheetVec.toArray(sheets);
		fireFunChanged(sheets, null, 35, null);

		initOpenFlag |= 2;
		// Background books stop here, before any events fire or the modified flags are reset.
		if (isBackground())
			return;
		fireEvents(33554432L);
		resetFlag(true);

		if (parent == null) {
			return;
		}

		if (!cancelOpen) {
			initOpen1();
			if (isMS()) {
				setFCFlag(-1);
			}
			// Clears the save flags that the loading steps may have set.
			mustSave(false);
		}
	}

	@Override
	public void recoverViewData() {
		recoverBookData();
		initExternData();
	}

	@Override
	public void refershReferData(Workbook source, boolean all) {
		if (this.edm != null) {
			edm.refreshReferData(source, all);
		}
	}

	public void refreshAllReferData() {
		if (this.edm != null) {
			this.edm.refreshAll();
			this.edm.fireChanged();
		}
	}

	public void registArea(int sheet, int sr, int sc, int er, int ec) {
		if (this.edm != null) {
			edm.registArea(sheet, sr, sc, er, ec);
		}
	}

	@Override
	public int registReferData(Workbook source, int sheetIdx) {
		int id = 0;
		// The external reference table is created on first registration. The other register and
		// refresh methods do nothing while it is null.
		if (this.edm == null) {
			this.edm = new ExternalRefTable(this);
		}
		id = edm.registReferData((ExternalRefTable) source.getExternDataManager(), sheetIdx);
		return id;
	}

	@Override
	public void registReferData(int whichsheet, int sr, int sc, int er, int ec) {
		if (this.edm != null)
			if (isMS()) {
				edm.registMSReferData(whichsheet, sr, sc, er, ec);
			} else {
				edm.registReferData(whichsheet, sr, sc, er, ec);
			}
	}

	@Override
	public void registerSheetNameID(SheetView sheet) {
		boolean isChartSheet = false;
		String sheetName = sheet.getName();

		if (sheetName == null) {
			return;
		}

		// Names are compared in half-width, lower-case form. A name counts as a chart sheet only
		// if the chart prefix is followed by text that parses as an integer. Parse failures fall
		// through to the spreadsheet IDs.
		sheetName = CellTextUtil.toHalfWidthString(sheetName).toLowerCase();
		if (sheetName.startsWith(ChartWizardConstantsObj.STEP_FOUR[5].toLowerCase())) {
			try {
				Object number = ConstantPool.parseInteger(sheetName
						.substring(ChartWizardConstantsObj.STEP_FOUR[5].length()));
				if (number != null) {
					isChartSheet = true;
				}
			} catch (Exception e) {
			}
		}
		if (isChartSheet) {
			chartSheetID = registerSheetNameID(ChartWizardConstantsObj.STEP_FOUR[5].toLowerCase(), sheetName, chartSheetID);
		} else {
			spreadSheetID = registerSheetNameID(DocumentTypeStrings.ALT_FORMAT_FORTIETH.toLowerCase(), sheetName,
					spreadSheetID);
		}
	}

	public boolean removeApplication(SheetView sheet, int x, int y) {
		if (isProtected(sheet, x, y, x, y, true)) {
			return false;
		} else {
			SheetRangeHelper.removeCellObject(this, sheet, x, y, sheet.getCellObject(x, y), 1);
			FormulaRecalc.recalcSheetRange(this, sheet, x, y, x, y);
			sheet.fireEvent(16777218L);
		}
		return true;
	}

	@Override
	public void removeBookViewModel(int sheetViewID) {
		if (bookViewModel == null)
			return;
		int length = bookViewModel.length;
		if (length == 0)
			return;
		for (int i = 0; i < length; i++) {
			if (bookViewModel[i].getViewID() == sheetViewID) {
				disposeRowObject(0, bookViewModel[i].getRowIndex());
				ViewSettings[] old = new ViewSettings[length - 1];
				System.arraycopy(bookViewModel, 0, old, 0, i);
				System.arraycopy(bookViewModel, i + 1, old, i, length - i - 1);
				bookViewModel = old;
				if (sheetVec != null) {
					int m = sheetVec.size();
					while (--m >= 0) {
						sheetVec.get(m).removeViewModel(sheetViewID);
					}
				}
				return;
			}
		}
	}

}
