package emo.sheet;

import emo.book.model.ChartController;
import emo.book.model.LibrarySet;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.BookUndoManager;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.media.MediaTypeDetector;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.ColorScheme;
import app.doors.Disposable;
import app.doors.DoorsDocument;
import app.doors.IntHashtable2;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.resource.common.DocumentTypeStrings;
import emo.ss.beans.level.LevelArray;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.TrackChanges;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.pivot2.BorderCalc;
import emo.ss.model.pivot2.PivotCellUtils;
import emo.ss.model.format.ExternalRefTable;
import emo.ss.autoshape.AutoShapeManager;
import emo.ss1.attr.RangeMerger;
import emo.ss1.attr.SheetRangeHelper;
import emo.style.TextStyle;
import java.util.Vector;

/**
 * Workbook model holding the regular sheets, table sheets and FT sheets. Most edit methods collect
 * changes into a compound edit and record it as one undo step.
 */
public class WorkBook extends BaseSheetModel implements Workbook, Runnable, Disposable {

	private DoorsDocument doorsSheet;

	private ExternalRefTable edm;

	public LibrarySet libSet;

	private ColorScheme parent;

	private ChartController pasteManager;

	private Vector<SheetView> sheetVec;

	/**
	 * close waits until this is empty.
	 */
	public Vector threadVec;

	/**
	 * FT sheets are keyed by sheet id. The map stays null until the first clone.
	 */
	private IntHashtable2 ftSheetVec;

	private Vector<SheetView> tableSheetVec;

	/**
	 * 设置矩形区域内单元格的指定属性
	 *
	 * @param sv         将处理的表
	 * @param startRow   开始行号
	 * @param startCol   开始列号
	 * @param endRow     结束行号
	 * @param endCol     结束列号
	 * @param mask       要处理的样式掩码
	 * @param importFlag 操作标志
	 * @see  TextStyle
	 */
	@Override
	public Edit changeRangeAttribute(SheetView[] sv, int startRow, int startCol,
									 int endRow, int endCol, TextStyle mask, int importFlag) {
		Edit e;
		CompoundEdit ce = null;
		if (sv == null) {
			return null;
		}
		if (pasteManager != null) {
			pasteManager.refresh();
		}
		// The compound edit exists only when bit 4 of importFlag is set. Otherwise each sheet's
		// edit is dropped and null is returned.
		if ((importFlag & 4) != 0) {
			ce = new CompoundEdit();
		}
		for (int i = 0; i < sv.length; i++) {
			e = sv[i].setRangeAttribute(startRow, startCol, endRow, endCol, mask,
					importFlag);
			if (ce != null) {
				ce.addEdit(e);
			}
		}
		if (ce != null) {
			ce.end();
		}
		return ce;
	}

	/**
	 * 设置多个矩形区域内单元格的指定属性
	 *
	 * @param svs  将处理的表
	 * @param r    将设置的矩形区域
	 * @param mask 要处理的样式掩码
	 * @param ced  记录状态的组合编辑
	 * @param fovr 操作标志
	 * @see  TextStyle
	 */
	@Override
	public void changeRangeAttribute(SheetView[] svs, Vector<CellRange> r,
									 TextStyle mask, CompoundEdit ced, int fovr) {
		if (svs == null || r == null) {
			return;
		}
		// A read-only sheet whose protect flags are a multiple of 4 is left unchanged.
		if (getSheet().isReadOnly() && getSheet().getProtectFlags() % 4 == 0) {
			return;
		}
		Edit tempEdit = null;
		// Unless bit 0x400000 is set, bit 1 is cleared before each range is applied.
		if ((fovr & 0x400000) == 0) {
			fovr &= ~1;
		}
		int size = r.size();
		for (int i = 0; i < size; i++) {
			CellRange cr = r.get(i);
			if (cr != null) {
				tempEdit = changeRangeAttribute(svs, cr.getStartRow(), cr.getStartColumn(),
						cr.getEndRow(),
						cr.getEndColumn(),
						mask, fovr);
				if (ced != null) {
					ced.addEdit(tempEdit);
				}
			}
		}
		AutoShapeDefaults.clearClipboard();
	}

	/**
	 * 改变指定的多个区域内的字体
	 *
	 * @param svs        处理的sheet数组
	 * @param ranges     区域范围
	 * @param fontMask   样式掩码
	 * @param ctrlY      UNDO撤消标志
	 * @param importFlag 操作标志
	 */
	@Override
	public Edit changeRangeFont(SheetView[] svs, Vector ranges,
								TextStyle fontMask, int ctrlY, int importFlag) {
		Edit edit;
		CompoundEdit cEdits = null;
		if ((importFlag & 4) != 0) {
			cEdits = new CompoundEdit();
		}
		AutoShapeDefaults.clearClipboard();
		// With bit 0x4000000 set, the two packCodeString calls are skipped.
		if ((0x4000000 & importFlag) == 0) {
			CellRangeUtils.packCodeString(fontMask.fontStyleOp);
			CellRangeUtils.packCodeString(ctrlY);
		}
		ChartController cc = pasteManager;
		if (cc != null) {
				cc.refresh();
		}
		int count = svs.length;
		// Sheets are processed from last to first.
		for (int i = count; i > 0; i--) {
			edit = svs[i - 1].setRangeFont(ranges, fontMask, ctrlY, importFlag);
			if (cEdits != null) {
				cEdits.addEdit(edit);
			}
		}
		if (cEdits != null) {
			cEdits.end();
		}
		return cEdits;
	}

	@Override
	public void changeRangeFont(TextStyle mask) {
		changeRangeFont(mask, 0, null);
	}

	/**  改变字体  */
	public void changeRangeFont(TextStyle mask, int ctrlY, String editType) {
		// impFlag 4 makes the lower overload build and return a compound edit.
		changeRangeFont(mask, ctrlY, editType, 4);
	}

	/**
	 * 改变字体
	 *
	 * @param mask    样式掩码
	 * @param ctrlY   UNDO撤消标志
	 * @param impFlag 处理标志
	 */
	public void changeRangeFont(TextStyle mask, int ctrlY, String editType, int impFlag) {
		SheetView[] svs;
		Vector<CellRange> ranges;
		// The reset flag is turned off for the call and restored in finally, including on the
		// early return.
		boolean isNeedBack = getResetFlag();
		resetFlag(false);
		try {
			ranges = getSelectVector();
			if (ranges == null) {
				return;
			}
			svs = getSelectSheets();
			CellRangeUtils.packCodeString(mask.fontStyleOp);
			CellRangeUtils.packCodeString(ctrlY);
			CompoundEdit ce = new CompoundEdit();
			ce.addEdit(changeRangeFont(svs, ranges, mask, ctrlY, impFlag));
			ce.end();
			// This is the default undo label when the caller gives none.
			if (editType == null) {
				editType = "\u5b57\u4f53";
			}
			EditUndoHelper.recordEdit(ce, this, editType);
		} finally {
			resetFlag(isNeedBack);
		}
	}

	@Override
	public Edit changeRangeFormat(TextStyle mask, int ctrlY) {
		boolean isNeedBack = getResetFlag();
		resetFlag(false);
		try {
			if (mask == null) {
				return null;
			}
			CompoundEdit ce = new CompoundEdit();
			changeRangeAttribute(mask, ce, ctrlY);
			// An empty compound edit means nothing changed. Null is returned and the book is not
			// marked for saving.
			if (ce.isEmpty()) {
				return null;
			} else {
				ce.end();
			}
			mustSave();
			return ce;
		} finally {
			resetFlag(isNeedBack);
		}
	}

	public Edit changeRangeFormat(SheetView[] svs, int rowS, int colS, int rowMax,
								  int colMax, TextStyle mask, int ctrlY) {
		boolean isNeedBack = getResetFlag();
		resetFlag(false);
		Edit edit = null;
		if (mask == null) {
			// The reset flag is restored by hand here because this return comes before the try
			// block.
			resetFlag(isNeedBack);
			return null;
		}
		// 0: 记录撤消, 1: 仅组合编辑, 2: 不生成组合编辑
		int mode = 0;
		// Mode 0 applies when bit 4 is set, mode 1 when only 0x100 is set, and mode 2 when neither
		// is set. Mode 2 builds no compound edit and returns null.
		if ((ctrlY & 4) == 0) {
			mode = ((ctrlY & 0x100) == 0 ? 2 : 1);
		}
		if (mode == 0) {
			// In mode 0 this method owns the compound edit and the undo record. So bit 4 is
			// cleared and 0x100 is set before the call down. For example, ctrlY 260 (0x104) is
			// passed on as 0x100.
			ctrlY = (ctrlY & ~4) | 0x100;
		}
		try {
			CompoundEdit ce = mode == 2 ? null : new CompoundEdit();
			edit = changeRangeAttribute(svs, rowS, colS, rowMax,
					colMax, mask, ctrlY);
			if (ce != null) {
				ce.addEdit(edit);
				ce.end();
			}
			if (mode == 0) {
				EditUndoHelper.recordEdit(ce, this, "\u8bbe\u7f6e\u5355\u5143\u683c\u683c\u5f0f");
			}
			EditUndoHelper.noOp();
			mustSave();
			AutoShapeDefaults.clearClipboard();
			return ce;
		} finally {
			resetFlag(isNeedBack);
		}
	}

	/**
	 * 设置当前选择的表中矩形区域内单元格的指定属性
	 *
	 * @param rowS 开始行号
	 * @param colS 开始列号
	 * @param rowE 结束行号
	 * @param colE 结束列号
	 * @param mask 要处理的样式掩码
	 * @param flag 操作标志
	 * @see  TextStyle
	 */
	public Edit changeRangeFormat(int rowS, int colS, int rowE,
								  int colE, TextStyle mask, int flag) {
		return changeRangeFormat(getSelectSheets(), rowS, colS, rowE, colE, mask, flag);
	}

	public void changeRangeFormat(final TextStyle mask) {
		changeRangeFormat(mask, 37);
	}

	public void changeRangeFormat(TextStyle mask, int torType, boolean extend,
								  int ctrlY) {
		SheetView[] svs = getSelectSheets();
		Vector<CellRange> sr = getSelectVector();
		CellRangeUtils.packCodeString(torType);
		CompoundEdit ce = new CompoundEdit();
		changeRangeFormat(
				svs, sr, mask, torType, extend, ce, ctrlY);
		CellRange[] cra = new CellRange[sr.size()];
		sr.toArray(cra);
		// Listeners get ce before it is ended, so edits they add fall into the same undo step.
		fireFunChanged(svs, cra, mask, 22, false, ce);
		ce.end();
		EditUndoHelper.recordEdit(ce, this, "\u8bbe\u7f6e\u5355\u5143\u683c\u683c\u5f0f");
	}

	public void changeRangeFormat(SheetView[] svs, Vector<CellRange> sr,
								  TextStyle mask, int torType, boolean extend, CompoundEdit ce,
								  int ctrlY) {

		boolean isNeedBack = getResetFlag();
		resetFlag(false);
		try {
			// Merging or unmerging happens before the attributes are applied, and all of it goes
			// into the same compound edit. Other torType values leave merges as they are.
			if (torType == 2) { // 合并区域
				if (RangeMerger.canMergeAcross(svs, sr)) {
					mergeRanges(svs, sr, extend, ce, ctrlY);
				}
			} else if (torType == 0) { // 取消合并
				unmergeCells(svs, sr, extend, ce);
			}
			if (mask != null) {
				changeRangeAttribute(svs, sr, mask, ce, ctrlY);
			}
			mustSave();
		} finally {
			resetFlag(isNeedBack);
		}
	}

	public Edit changeRangeFormat1(int rowS, int colS, int rowLen, int colLen,
								   TextStyle mask) {
		// Lengths become inclusive end indices: rowS 2 with rowLen 3 gives end row 4. Flag 260
		// (0x104) selects mode 0, so an undo step is recorded.
		return changeRangeFormat(rowS, colS, rowLen + rowS - 1,
				colLen + colS - 1, mask, 260);
	}

	@Override
	public boolean checkReferedBookSaved() {
		// This is true when there is no external reference table.
		return edm == null || edm.checkFormulaRefs();
	}

	public void checkViewStatus(SheetView sv, CellRange[] ranges, int actionId, int elemId) {
		if (funVec != null) {
			int size = funVec.size();
			for (int i = 0; i < size; i++) {
				funVec.get(i).checkViewStatus(
						sv, ranges, actionId, elemId);
			}
		}
		// Listeners are told first, then the sheet itself.
		sv.updateViewStatus(sv, ranges, actionId, elemId);
	}

	@Override
	public void clearClipboard() {
		AutoShapeDefaults.clearClipboard();
	}

	@Override
	public void clearLevelArray() {
		LevelArray.clear();
	}

	/**
	 * 清除格式刷中保存有数据
	 */
	@Override
	public void clearPainter() {
		AutoShapeDefaults.clearPainter();
	}

	/**  清除整个单元格：格式、内容、超链接  */
	public void clearRangeAll() {
		SheetView[] svs = getSelectSheets();
		Vector<CellRange> sr = getSelectVector();
		clearRangeAll(svs, sr);
	}

	/**
	 * 清除单元格的全部内容：格式、内容、超链接
	 *
	 * @param svs
	 * @param sr
	 */
	public void clearRangeAll(SheetView[] svs, Vector<CellRange> sr) {
		boolean isNeedBack = getResetFlag();
		resetFlag(false);
		try {
			if (svs == null || sr == null) {
				return;
			}
			CompoundEdit ce = new CompoundEdit();
			CellRange[] cra = new CellRange[sr.size()];
			sr.toArray(cra);
			// When any sheet is locked, nothing is recorded and ce is dropped.
			if (!clearRangeAll(svs, cra, ce, 4)) {
				return;
			}
			ce.end();
			EditUndoHelper.recordEdit(ce, this, "\u6e05\u9664\u5355\u5143\u683c");
			AutoShapeDefaults.clearClipboard();
			setECtrlY(this, new Object[]{8});
		} finally {
			resetFlag(isNeedBack);
		}
	}

	/**
	 * 清除整个单元格：格式、内容、超链接
	 *
	 * @param sheet    操作的表
	 * @param startRow 操作的起始行号
	 * @param startCol 操作的起始列号
	 * @param endRow   操作的结束行号
	 * @param endCol   操作的结束列号
	 * @param ce       清除操作的Edit记录
	 * @param attrKey  操作标记
	 * @return 区域不可操作时为false
	 */
	@Override
	public boolean clearRangeAll(SheetView sheet, int startRow, int startCol,
								 int endRow, int endCol, CompoundEdit ce, int attrKey) {
		SheetView[] sheets = new SheetView[]{sheet};
		CellRange[] rs = new CellRange[]{new CellRange(startRow, startCol, endRow, endCol)};
		return clearRangeAll(sheets, rs, ce, attrKey);
	}

	/**
	 * 清除整个单元格：格式、内容、超链接
	 *
	 * @param svs        操作的表
	 * @param sr         需要清除属性和内容的区域数组
	 * @param ce         清除操作的Edit记录
	 * @param importFlag 操作标志
	 * @return 区域不可操作时为false
	 */
	public boolean clearRangeAll(SheetView[] svs, CellRange[] sr,
								 CompoundEdit ce, int importFlag) {
		Edit ge, tempChange;
		Vector ranges;
		int len = svs.length;
		Vector<Vector> sheetR = new Vector();
		boolean isLock;
		// Every sheet is checked for locks before any is changed. A lock on a later sheet returns
		// false and leaves earlier sheets untouched.
		for (int i = 0; i < len; i++) {
			ranges = new Vector();
			isLock = (canOperate(
					new SheetView[]{svs[i]}, sr, ranges, 12,
					importFlag) != null);
			if (isLock) {//当前表被锁定
				return false;
			}
			// Hidden rows are dropped, so only visible rows are cleared. The same visible set is
			// reported to listeners below.
			CellRange[] visible = SheetRangeHelper.removeHiddenRows(svs[i], sr);
			for (CellRange cr : visible) {
				ranges.add(cr);
			}
			sheetR.add(ranges);
		}
		// The group edit goes into ce ahead of the per-sheet edits. When ce is given, bit 4 is
		// forced on so each sheet returns an edit to collect.
		ge = RangeEditChecker.createEdit(this, 0);
		if (ce != null) {
			ce.addEdit(ge);
			importFlag |= 4;
		}
		for (int i = 0; i < len; i++) {
			ranges = (Vector) sheetR.get(i);
			tempChange = svs[i]
					.clearRangeAttrs(ranges, importFlag);
			if (ce != null) {
				ce.addEdit(tempChange);
			}
			CellRange[] cs = new CellRange[ranges.size()];
			ranges.toArray(cs);
			fireFunChanged(new SheetView[]{svs[i]}, cs,  sr,
					12, false, ce);
		}
		getSheet().updateFlags(32768L);
		return true;
	}

	/**
	 * 清除矩形区域内单元格的格式属性
	 *
	 * @param svs        将处理的表数组
	 * @param r          要处理的区域
	 * @param importFlag 操作标志
	 * @return 记录所有操作的Edit对象
	 */
	public Edit clearRangeFormat(SheetView[] svs, Vector r, int importFlag) {
		int i;
		Edit e;
		CompoundEdit ce = null;
		// Sheets are cleared from last to first. A compound edit is returned only when bit 4 of
		// importFlag is set.
		i = svs.length;
		if ((importFlag & 4) != 0) {
			ce = new CompoundEdit();
		}
		while (i-- > 0) {
			e = svs[i].clearRangeFormats(r, importFlag);
			if (ce != null) {
				ce.addEdit(e);
			}
		}
		if (ce != null) {
			ce.end();
		}
		return ce;
	}

	public void clearRangeFormat() {
		boolean isNeedBack = getResetFlag();
		resetFlag(false);
		try {
			Edit tempChange = null;
			SheetView[] svs = getSelectSheets();
			Vector<CellRange> ranges = getSelectVector();
			if (svs == null || ranges == null) {
				return;
			}
			boolean lock = SheetRangeHelper.canEditRanges(this, svs, ranges, 4, true, false);
			if (lock) {
				return;
			}
			CompoundEdit ce = new CompoundEdit();
			// On an overlap conflict, ce is closed but never recorded, and no formats are cleared.
			if (!SheetRangeHelper.checkOverlapConflicts(this, svs, ranges, ce)) {
				ce.end();
				return;
			}
			tempChange = clearRangeFormat(svs, ranges, 4);
			ce.addEdit(tempChange);
			ce.end();
			EditUndoHelper.recordEdit(ce, this, "\u6e05\u9664\u5355\u5143\u683c\u683c\u5f0f");
			SheetView t = getSheet();
			if (t != null) {
				t.updateFlags(32768L);
			}
			RowSearch.clearCache();
			AutoShapeDefaults.clearClipboard();
			mustSave();
			setECtrlY(this, new Object[]{9});
		} finally {
			resetFlag(isNeedBack);
		}
	}

	/**
	 * 清除单元格超链接
	 */
	@Override
	public void clearRangeHyperlink() {
		CompoundEdit ce = new CompoundEdit();
		SheetView sheet = getSheet();
		Vector<CellRange> ranges = getSelectVector();
		int size = ranges.size();
		for (int i = 0; i < size; i++) {
			CellRange range = ranges.get(i);
			// Only the active sheet is touched, even when several sheets are selected.
			Edit tempChange = sheet.clearHyperlinks(range.getStartRow(), range.getStartColumn(), range.getEndRow(),
					range.getEndColumn(), 5);
			ce.addEdit(tempChange);
		}
		ce.end();
		EditUndoHelper.recordEdit(ce, this, "\u5220\u9664\u8d85\u94fe\u63a5");
	}

	@Override
	public void clearRangeValue() {
		boolean isNeedBack = getResetFlag();
		resetFlag(false);
		try {
			AutoShapeDefaults.clearClipboard();
			SheetView[] svs = getSelectSheets();
			Vector<CellRange> ranges = getSelectVector();
			if (svs == null || ranges == null) {
				return;
			}
			CompoundEdit ce = new CompoundEdit();
			CellRange[] cra = new CellRange[ranges.size()];
			ranges.toArray(cra);
			if (!clearRangeValue(svs, cra, ce, 4)) {
				return;
			}
			ce.end();
			// In scale mode of an active table in app types 1 or 2, the undo step goes to the
			// active mediator instead of EditUndoHelper.recordEdit.
			if((MainApp.getInstance().getAppType() == 2
					|| MainApp.getInstance().getAppType() == 1)
					&& MainApp.getInstance().getActiveTable() != null
					&& MainApp.getInstance().getActiveTable().isScaleMode()
			){
				MainApp.getInstance().getActiveMediator().fireUndoableEditUpdate(ce,"\u523b\u5ea6");
				if(MainApp.getInstance().getAppType() == 2){
					MainApp.getInstance().actionEvent( 619, true );
				}else if(MainApp.getInstance().getAppType() == 1){
					if(MainApp.getInstance().getEWord() != null)
					    MainApp.getInstance().getEWord().postInvalidate();
				}

			}else{
				EditUndoHelper.recordEdit(ce, this, "\u6e05\u9664\u5355\u5143\u683c\u5185\u5bb9");
			}
			mustSave();
			setECtrlY(this, new Object[]{10});
		} finally {
			resetFlag(isNeedBack);
		}
	}

	/**
	 * 清除当前选择的表中指定区域的单元格内容
	 *
	 * @param startRow 开始行号
	 * @param startCol 开始列号
	 * @param Rows     行数
	 * @param Columns  列数
	 */
	public void clearRangeValue(int startRow, int startCol, int Rows,
								int Columns) {
		boolean isNeedBack = getResetFlag();
		resetFlag(false);
		try {
			SheetView[] svs = getSelectSheets();
			Vector<CellRange> vct = new Vector<>();
			// Counts become inclusive ends: startRow 0 and Rows 5 clear rows 0 to 4.
			CellRange a = new CellRange(startRow, startCol, startRow
					+ Rows - 1, startCol + Columns - 1);
			vct.add(a);
			CompoundEdit ce = new CompoundEdit();
			CellRange[] cra = new CellRange[vct.size()];
			vct.toArray(cra);
			if (!clearRangeValue(svs, cra, ce, 4)) {
				return;
			}
			ce.end();
			EditUndoHelper.recordEdit(ce, this, "\u6e05\u9664\u5355\u5143\u683c\u5185\u5bb9");
			AutoShapeDefaults.clearClipboard();
		} finally {
			resetFlag(isNeedBack);
		}
	}

	/**
	 * 清除单元格内容
	 *
	 * @param sheet      操作的表
	 * @param rowS       开始行号
	 * @param colS       开始列号
	 * @param rowE       结束行号
	 * @param colE       结束列号
	 * @param ce         清除操作Edit
	 * @param importFlag 处理类型
	 */
	@Override
	public boolean clearRangeValue(SheetView sheet, int rowS, int colS,
								   int rowE, int colE, CompoundEdit ce, int importFlag) {
		SheetView[] svs = new SheetView[]{sheet};
		CellRange[] rs = new CellRange[]{new CellRange(
				rowS, colS, rowE, colE)};

		return clearRangeValue(svs, rs, ce, importFlag);
	}

	/**
	 * 清除单元格内容
	 *
	 * @param svs        操作数组
	 * @param sr         操作的矩形数组
	 * @param ce         清除操作Edit
	 * @param importFlag 处理类型
	 * @return 区域不可操作时为false
	 */
	public boolean clearRangeValue(SheetView[] svs, CellRange[] sr, CompoundEdit ce,
								   int importFlag) {
		Edit ge, tempChange;
		Vector ranges;
		int len = svs.length;
		Vector<Object> unknowVct = new Vector<Object>();
		Vector<Vector> sheetR = new Vector<Vector>();
		boolean isLock;
		for (CellRange tr : sr) {
			unknowVct.add(tr);
		}
		for (int i = 0; i < len; i++) {
			ranges = new Vector();
			isLock = (canOperate(new SheetView[]{svs[i]}, sr, ranges, 10,
					importFlag) != null);
			//被锁定
			if (isLock) {
				return false;
			}

			CellRange[] visible = SheetRangeHelper.removeHiddenRows(svs[i], sr);
			for (CellRange cr2 : visible) {
				ranges.add(cr2);
			}
			sheetR.add(ranges);
		}
		ge = RangeEditChecker.createEdit(this, 0);
		if (ce != null) {
			importFlag |= 4;
			ce.addEdit(ge);
		}
		int i = svs.length;
		// Sheets are cleared from last to first. sheetR is indexed the same way as svs.
		while (i-- > 0) {
			ranges = (Vector) sheetR.get(i);
			tempChange = svs[i].clearRangeValues(ranges, importFlag);
			if (ce != null) {
				ce.addEdit(tempChange);
			}
			CellRange[] cs = new CellRange[ranges.size()];
			ranges.toArray(cs);
			fireFunChanged(new SheetView[]{svs[i]}, cs,
					10, ce);
		}
		return true;
	}

	/**
	 * 撤消跟踪记录
	 */
	public void clearTrackSheet() {
		TrackChanges.resetTracking(this);
	}

	public void clearUnsedFTSheet() {
		final int[] ids = TableUtils.getSheetTableIds(parent);
		// With no table ids, every FT sheet is disposed and the map is dropped. cloneFTSheet
		// recreates it when needed.
		if (ids == null) {
			if (ftSheetVec != null) {
				Object[] objs = ftSheetVec.values();
				for (Object o : objs) {
					final SheetView sheet = (SheetView) o;
					if (sheet != null) {
						sheet.dispose();
					}
				}
				ftSheetVec.clear();
				ftSheetVec = null;
			}
		} else {
			Vector<SheetView> vec = getFTSheetVector();
			// Pruning runs only when the counts differ. isFinded stays true when the sheet id is
			// absent from ids, and such sheets are disposed and removed by id.
			if (vec != null && ids.length != vec.size()) {
				for (int i = vec.size() - 1; i >= 0; i--) {
					SheetView sv = vec.get(i);
					int id = sv.getId();
					boolean isFinded = true;
					for (int j = ids.length - 1; j >= 0; j--) {
						if (ids[j] == id) {
							isFinded = false;
							break;
						}
					}
					if (isFinded) {
						SheetView ftSheet = getSheet(id);
						if (ftSheet != null) {
							ftSheet.dispose();
						}
						ftSheetVec.remove(id);
					}
				}
			}
		}
	}

	/**
	 * 清除无用的属性
	 */
	@Override
	public void clearUnusedAttrs() {
		((BookmarkState) libSet).purge(this);
		if (isSSWorkBook()) {
			BorderCalc.setupLib(this);
		}
	}

	@Override
	public void clearUnusedData() {
		// Embedded books skip all cleanup and only fire the save event.
		if (!parent.isEmbedded()) {
			removeHistorySheet();
			saveViewModel();
			// 清除pivot的缓存
			if (isSSWorkBook()) {
				PivotCellUtils.removePivotData(this);
			}
			refreshAllReferData();
			// 删除未使用的FTSheet
			clearUnsedFTSheet();
			// 清除冗余的属性
			clearUnusedAttrs();
			// 清除属性后再次删除未使用的FTSheet
			clearUnsedFTSheet();
		}
		fireSave();
	}

	/**
	 * 清除责任者信息
	 */
	public void clearUserName() {
		TrackChanges.removeAuthors(this);
	}

	public SheetView cloneFTSheet(SheetView srcSheet) {
		// The clone gets a new FT sheet id, which both names it and keys it in ftSheetVec.
		int index = getCtrlFTSheetID();
		SheetView sheet = (SheetView) srcSheet.copyTo(this, index);
		sheet.setName(DocumentTypeStrings.sheet.concat(String.valueOf(index)));
		if (ftSheetVec == null) {
			ftSheetVec = new IntHashtable2();
		}
		ftSheetVec.put(index, sheet);
		return sheet;
	}

	public int cloneRowObject(int pIndex, int qIndex) {
		// Index 0 maps to the doors sheet and uses its current row. An unknown sheet index gives
		// -1.
		if (pIndex == 0) {
			return setDoorsRowObject(pIndex, getDoorsRowObject(doorsSheet.getCurrentRow(), qIndex));
		}
		SheetView sheet = getSheet(pIndex);
		if (sheet != null) {
			return sheet.getRowObject(qIndex);
		}
		return -1;
	}

	@Override
	public SheetView cloneTableSheet(SheetView srcSheet, int sheetIndex) {
		SheetView sheet;
		// During recovery, a null source yields a new table sheet at sheetIndex.
		if (srcSheet == null && isRecovering()) {
			return addTableSheet(sheetIndex);
		}
		// Outside recovery, the given index is ignored and a new id is taken.
		if (!isRecovering()) {
			sheetIndex = getCtrlEmbedSheetID();
		}
		sheet = (SheetView) srcSheet.copyTo(this,
				sheetIndex);
		sheet.setName(DocumentTypeStrings.sheet.concat(String.valueOf(sheetIndex)));
		if (tableSheetVec == null) {
			tableSheetVec = new Vector<>();
		}
		// 来自其他工作簿的表需重新绑定到本工作簿
		if (this != srcSheet.getWorkbook()) {
			((AutoShapeManager) sheet.getAttributes()).attach(this, true, sheet, getActiveViewID());
		}
		tableSheetVec.add(sheet);
		// Recalculation, chart copying and state reload are skipped for embedded books.
		if (!parent.isEmbedded()) {
			FormulaRecalc.recalcSheet(this, sheet);
			SheetRangeHelper.copyChartObjects(srcSheet, sheet);
			sheet.reloadState();
		}
		return sheet;
	}

	@Override
	public void close() {
		// 等待仍在使用本工作簿的线程结束
		while (threadVec.size() > 0) {
			Object obj = threadVec.get(0);
			try {
				synchronized (obj) {
					obj.wait();
				}
			} catch (Exception e) {
			}
		}

		RowSearch.detach(this, false);

		if (isSSWorkBook()) {
			// Undo edits for this book are dropped and dependency trees disposed before the sheets
			// are closed.
			BookUndoManager gum = EditUndoHelper.getGlobalUndoManager();
			if (gum != null) {
				gum.discardAllEditsInCertainBook(getBookName());
			}
			disposeDependencyTree(sheetVec, true);
			disposeDependencyTree(tableSheetVec, true);

			emo.ss1.attr.ModelServices.flushServices();

			closeSheet(sheetVec);
			closeSheet(tableSheetVec);
			emo.ss.cellref.BookNameList.removeBookName(this);
			RowSearch.release();
			FormulaRecalc.prepareRecalc(this);
			// 刷新图形
			emo.chart.attr.ChartDataUtil.refreshCharts(false);
			AutoShapeDefaults.release();
			MediaTypeDetector.onAttached(this);
		}

		// This runs for every book type, not only spreadsheet books.
		emo.commonkit.CellCache.clearCaches();
	}
}
