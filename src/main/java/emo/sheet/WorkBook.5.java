package emo.sheet;

import emo.book.model.Attributable;
import emo.book.model.LinkFactory;
import emo.ss.model.paste.RangeReference;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import emo.api.chart.ChartElement;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.chart.edit.ChartDeleteEdit;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.format.FormatterFactory;
import app.doors.CellRange;
import app.doors.Disposable;
import app.doors.DoorsDocument;
import app.doors.DoorsManager;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.autosave.DocumentSaver;
import emo.resource.common.DocumentTypeStrings;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.beans.array.LevelArrayHandler;
import emo.ss.explain.DataValidator;
import emo.ss.recalc.FormulaRecalc;
import emo.ss.recalc.RecalcEngine;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.RangeShiftOperation;
import emo.ss.model.SheetRangeShifter;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.sheetconfig.ViewSettings;
import emo.ss.model.undo.MultiSupportEdit;
import emo.ss1.attr.SheetRangeHelper;
import emo.ss1.attr.SheetUtil;
import emo.system.link.LinkData;
import java.util.Vector;

public class WorkBook extends BaseSheetModel implements Disposable, Workbook, Runnable {

	private Vector<SheetView> sheetVec;

	private Vector<SheetView> tableSheetVec;

	private IntHashtable2 ftSheetVec;

	private emo.ss.model.format.ExternalRefTable edm;

	private SheetView actSheet;

	private DoorsDocument parent;

	private ViewSettings[] bookViewModel;

	private int activeViewID;

	public TableCursor libSet;

	private LinkFactory linkManager;

	private DocumentSaver mainSave;

	private Attributable ctrlY;
	private Object ctrlY_Obj;

	public TextStyle defAttr;

	private TextStyle standardAttr;

	private DoorsRecord doorsSheet;

	private STAttrStyleManager asm;

	@Override
	public void closeRecalculation(Vector<Workbook> wbVec) {
		FormulaRecalc.closeRecalculation(wbVec);
	}

	@Override
	public void configColumn(Vector cols) {
		// 5 sets bit 4, so the default call records an undo entry.
		configColumn(cols, 5);
	}

	public void configColumn(Vector cols, int adapter) {
		boolean flag = getResetFlag();
		resetFlag(false);
		try {
			CompoundEdit edit = new CompoundEdit();
			int[] ids = getSelectSheetsIndex();
			for (int i = 0; i < ids.length; i++) {
				SheetView sheet = getSheetFromIndex(ids[i]);
				Edit ed = sheet.configColumn(cols, adapter);
				edit.addEdit(ed);
			}
			edit.end();
			// Without bit 4 the column edits still apply but are not recorded for undo.
			if ((adapter & 4) != 0) {
				EditUndoHelper.recordEdit(edit, this, "设置列宽");
			}
		} finally {
			resetFlag(flag);
		}
	}

	@Override
	public void configRow(Vector rows) {
		configRow(rows, true);
	}

	public void configRow(Vector rows, boolean isManual) {
		boolean flag = getResetFlag();
		resetFlag(false);
		try {
			CompoundEdit edit = new CompoundEdit();
			int[] ids = getSelectSheetsIndex();
			for (int i = 0; i < ids.length; i++) {
				SheetView sheet = getSheetFromIndex(ids[i]);
				Edit ed = sheet.configRow(rows);
				edit.addEdit(ed);
			}
			edit.end();
			EditUndoHelper.recordEdit(edit, this, "设置行高");
		} finally {
			resetFlag(flag);
		}
	}

	public LinkData convertClip(String bookName, int oldSheetID, int sheetID, int r1, int c1, int type) {
		return AutoShapeDefaults.convertClip(bookName, oldSheetID, sheetID, r1, c1, type);
	}

	public RangeReference convertCopyRange(String bookName, int oldSheetID, int sheetID, int r1, int c1, int r2) {
		return AutoShapeDefaults.convertCopyRange(bookName, oldSheetID, sheetID, r1, c1, r2);
	}

	public void copyMoveSheets(SheetView sheet, Workbook wb, SheetView index, boolean isMove) {
		SheetTransfer.copyMoveSheets(this, sheet, wb, index, isMove);
	}

	public int[] copyMoveSheets(Vector sheets, Workbook wb, String name, int index, boolean isAfter) {
		return SheetTransfer.copyMoveSheets(this, sheets, wb, name, index, isAfter);
	}

	public void copySheet(int index) {
		copySheets(index);
	}

	public void copySheets(int beforeIndex) {
		SheetView sheet = null;
		String after = null;
		// -1 means no anchor sheet, so a null name is passed on.
		if (beforeIndex != -1) {
			sheet = getSheetFromIndex(beforeIndex);
			if (sheet != null) {
				after = sheet.getName();
			}
		}
		SheetTransfer.copySheets(this, this, after);
	}

	public Object[] copySheets(int beforeIndex, SheetView[] sheets, int id, boolean isMultiSel) {
		boolean flag = false;
		if (beforeIndex == -1) {
			beforeIndex = sheetVec != null ? sheetVec.size() : 0;
		}
		SheetView copyAct = null;
		IntArrayList copyIdList = new IntArrayList();
		// Outside recovery the next free sheet id is used; during recovery the caller's id is
		// replayed so ids match the recorded ones.
		if (!isRecovering()) {
			id = getCtrlSheetID();
		}
		// Copies are made in reverse and each is inserted at the same index, so they end up in
		// input order. With sheets A and B, B gets id and A gets id + 1, and the vector reads A, B
		// from beforeIndex.
		for (int i = sheets.length - 1; i >= 0; i--) {
			SheetView copySheet = sheets[i];
			// copyIdList holds pairs of (source id, new id), two entries per copied sheet.
			copyIdList.add(copySheet.getID());
			copyIdList.add(id);
			copyAct = (WorkSheet) copySheet.copy(this, id);
			copyAct = renameSheet(copyAct);
			if (sheetVec == null) {
				sheetVec = new Vector<>();
			}
			sheetVec.add(beforeIndex, copyAct);
			id++;
			flag = true;
		}
		if (flag) {
			if (isMultiSel) {
				SheetTransfer.updateSelection(this);
			}
			SheetTransfer.refreshSheets(this, false, false);
		}
		// Events and the save mark fire even for an empty array; then copyAct is null and the id
		// list is empty.
		fireEvents(2097152L);
		mustSave();
		// copyAct is the copy of sheets[0], the last one made.
		return new Object[] { copyAct, copyIdList.toArray() };
	}

	public Object[] copyTableSheets(int beforeIndex, SheetView[] sheets, int id, boolean a3) {
		boolean flag = false;
		if (beforeIndex == -1) {
			beforeIndex = tableSheetVec != null ? tableSheetVec.size() : 0;
		}
		SheetView copyAct = null;
		IntArrayList copyIdList = new IntArrayList();
		if (!isRecovering()) {
			id = getCtrlEmbedSheetID();
		}
		for (int i = sheets.length - 1; i >= 0; i--) {
			SheetView sheet = sheets[i];
			copyIdList.add(sheet.getID());
			copyIdList.add(id);
			copyAct = (WorkSheet) sheet.copy(this, id);
			// Table sheets are named from the sheet prefix plus their new id and use their own
			// vector and id counter.
			copyAct.setName(DocumentTypeStrings.sheet.concat(String.valueOf(id)));
			copyAct.setType((byte) 10);
			if (tableSheetVec == null) {
				tableSheetVec = new Vector<SheetView>();
			}
			tableSheetVec.add(beforeIndex, copyAct);
			id++;
			flag = true;
		}
		if (flag) {
			if (a3) {
				SheetTransfer.updateSelection(this);
			}
			SheetTransfer.refreshSheets(this, false, false);
		}
		fireEvents(2097152L);
		mustSave();
		return new Object[] { copyAct, copyIdList.toArray() };
	}

	@Override
	public void dealLevelArray(SheetView sheet, boolean isInsert) {
		LevelArrayHandler.dealLevelArray(this, sheet, isInsert);
	}

	public void delSheets(SheetView[] sheets) {
		if (sheets == null) return;
		int length = sheets.length;
		int[] ids = new int[length];
		for (int i = 0; i < length; i++) {
			ids[i] = sheets[i].getID();
		}
		deleteSheets(ids);
	}

	@Override
	public Edit deleteRange(SheetView[] selSheets, Vector<CellRange> selRanges, boolean isLC, boolean isCol, int clip) {
		if (selSheets == null || selRanges == null) {
			return null;
		}
		// The low bit is isCol and the next bit is isLC, so rows-up is 2 or 3 and the single-sheet
		// column case below is type 1.
		int type = (isLC ? 1 : 0) << 1 | (isCol ? 1 : 0);
		CompoundEdit edit = null;
		// The CompoundEdit exists only when bit 4 of clip is set; otherwise every addEdit is
		// skipped and the method returns null.
		if ((clip & 4) != 0) {
			edit = new CompoundEdit();
		}
		boolean flag = getResetFlag();
		// Change notification stays off for the whole shift, because fireSSChanged returns early
		// while resetFlag is false; the finally block restores the caller's state.
		resetFlag(false);
		try {
			if ((clip & 0x4000000) == 0) {
				String.valueOf(isLC ? '1' : '0').concat(String.valueOf(isCol ? '1' : '0'));
			}
			if (selSheets.length == 1 && type == 1) {
				selRanges = SheetRangeHelper.adjustRanges(selSheets[0], selRanges);
			}
			selRanges = SheetUtil.sortAndMergeRanges(selRanges, isLC, isCol);
			SheetRangeShifter rwShift = new SheetRangeShifter(this, selSheets, selRanges);
			RangeShiftOperation flt = new RangeShiftOperation(this, selSheets, selRanges);
			// arrayShift is added here and again before end(), so it is recorded both before and
			// after the range, object and chart edits.
			Edit arrayShift = flt.begin(this);
			if (edit != null) edit.addEdit(arrayShift);
			// 数组公式处理
			int[] sheetIDs = getSheetID(selSheets);
			MultiSupportEdit multiEdit = new MultiSupportEdit(this, sheetIDs, selRanges, isLC, false, isCol, 0, flt);
			if (edit != null) edit.addEdit(multiEdit.getAddRemoveArraysDep());
			// 单元格删除
			if (isLC) {
				// Reference shifting by rwShift and flt runs before each sheet deletes its cells.
				Edit undo = rwShift.shiftRows(false, isCol);
				if (edit != null) edit.addEdit(undo);
			} else {
				Edit undo = rwShift.shiftColumns(false, isCol);
				if (edit != null) edit.addEdit(undo);
			}
			if (isLC) {
				Edit undo = flt.shiftRows(false, isCol);
				if (edit != null) edit.addEdit(undo);
			} else {
				Edit undo = flt.shiftColumns(false, isCol);
				if (edit != null) edit.addEdit(undo);
			}
			for (int i = 0; i < selSheets.length; i++) {
				Edit undo = selSheets[i].deleteRange(selRanges, type, clip);
				if (edit != null) edit.addEdit(undo);
			}
			multiEdit.changeTableAndArray();
			if (edit != null) edit.addEdit(multiEdit);
			Edit objectShift = flt.shiftObjects(isLC, false, isCol);
			if (edit != null) edit.addEdit(objectShift);
			// 图表
			ChartDeleteEdit chartEdit = new ChartDeleteEdit(getBookName(), getSheetID(selSheets), selRanges, isLC,
					false, isCol);
			if (edit != null) {
				edit.addEdit(chartEdit);
				edit.addEdit(arrayShift);
				edit.end();
			}
			// finish runs even when no edit is built, so begin and finish always pair on a normal
			// return.
			flt.finish(this);
			mustSave();
		} finally {
			resetFlag(flag);
		}
		return edit;
	}

	@Override
	public void deleteRange(boolean down, boolean right) {
		RangeEditChecker.checkEditing(this);
		SheetView[] sels = getSelectSheets();
		// With no selected sheets, only the active sheet is used.
		if (SheetRangeHelper.isEmpty(sels)) {
			sels = new SheetView[] { getSheet() };
		}
		getSheetID(sels);
		Vector<CellRange> bRange = getSelectVector();
		if (sels == null || bRange == null) return;
		setECtrlY(this, new Object[] { 1, down, right });
		int type = (down ? 1 : 0) << 1 | (right ? 1 : 0);
		CellRange[] ranges = new CellRange[bRange.size()];
		bRange.toArray(ranges);
		// Maps the down/right code to the operation code canOperate expects: 0 to 5, 1 to 3, 2 to
		// 9 and 3 to 7.
		switch (type) {
		case 0:
			type = 5;
			break;
		case 1:
			type = 3;
			break;
		case 2:
			type = 9;
			break;
		case 3:
			type = 7;
			break;
		}
		// A non-null result from canOperate vetoes the delete with no change and no undo entry.
		if (canOperate(getSelectSheets(), ranges, type, 0) != null)
			return;
		String.valueOf(down ? '1' : '0').concat(String.valueOf(right ? '1' : '0'));
		// clip 4 makes the call return an edit, which is then recorded under the undo label.
		Edit edit = deleteRange(sels, bRange, down, right, 4);
		if (edit == null)
			return;
		AutoShapeDefaults.clearClipboard();
		EditUndoHelper.recordRangeEdit(edit, "删除单元格", getBookName(), getSheetID(sels), true, false);
	}

	public Edit deleteRange1(boolean down, boolean right, Vector<CellRange> ranges) {
		SheetView[] sels = getSelectSheets();
		if (sels == null || ranges == null) return null;
		int index;
		int type = (down ? 1 : 0) << 1 | (right ? 1 : 0);
		CellRange[] temp = new CellRange[ranges.size()];
		ranges.toArray(temp);
		switch (type) {
		case 0:
			index = 5;
			break;
		case 1:
			index = 3;
			break;
		case 2:
			index = 9;
			break;
		case 3:
			index = 7;
			break;
		default:
			index = type;
			break;
		}
		boolean state = canOperate(getSelectSheets(), temp, index, 0) != null;
		if (state) {
			return null;
		}
		AutoShapeDefaults.clearClipboard();
		// 260 still has bit 4 set, so an edit comes back, but it is returned to the caller instead
		// of being recorded.
		return deleteRange(sels, ranges, down, right, 260);
	}

	public Edit deleteRangeForSub(Vector<CellRange> ranges, boolean down, boolean right) {
		if (ranges == null)
			return null;
		int type = (down ? 1 : 0) << 1 | (right ? 1 : 0);
		// Ranges are sorted and merged before the check, and deleteRange1 checks them again
		// against the selected sheets.
		ranges = SheetUtil.sortAndMergeRanges(ranges, down, right);
		RangeEditChecker.checkEditing(this);
		CellRange[] temp = new CellRange[ranges.size()];
		ranges.toArray(temp);
		int index;
		switch (type) {
		case 0:
			index = 5;
			break;
		case 1:
			index = 3;
			break;
		case 2:
			index = 9;
			break;
		case 3:
			index = 7;
			break;
		default:
			index = type;
			break;
		}
		boolean state = canOperate(getSelectSheets(), temp, index, 0) != null;
		if (state)
			return null;
		actSheet.getID();
		return deleteRange1(down, right, ranges);
	}

	public Edit deleteRangeForSub(boolean down, boolean right) {
		return deleteRangeForSub(getSelectVector(), down, right);
	}

	@Override
	public boolean deleteSheets(int[] sheetIndex) {
		int length;
		if (sheetIndex == null || (length = sheetIndex.length) <= 0)
			return false;
		SheetView[] sheets = new SheetView[length];
		for (int i = 0; i < length; i++) {
			sheets[i] = getSheet(sheetIndex[i]);
			// One undeletable sheet aborts the whole request before anything changes.
			if (!sheets[i].canDelete()) {
				return false;
			}
		}
		// Deleting every sheet disposes the book's sheets and recalc entries and returns false.
		if (sheetVec.size() == sheets.length) {
			RecalcEngine.removeSheets(this, sheetVec);
			FormulaRecalc.removeBook(this);
			disposeSS();
			return false;
		}
		boolean state = getResetFlag();
		resetFlag(false);
		try {
			int currentActiveSheetIndex = deleteSheets(sheets);
			if (currentActiveSheetIndex == -1)
				return false;
			// The returned index may now be past the end: with 3 sheets, deleting index 2 returns
			// 2, the size drops to 2, and index 1 becomes active.
			if (currentActiveSheetIndex >= sheetVec.size()) {
				currentActiveSheetIndex--;
			}
			if (CellTextUtil.getFlag(getActiveViewID()) != 0) {
				setActiveViewID(0);
			}
			setActiveSheet(getActiveViewID(), sheetVec.get(currentActiveSheetIndex));
			int sid = getActiveSheetID();
			if (CellTextUtil.getFlag(sid) != 0) {
				sid = sheetVec.get(0).getID();
			}
			changeBookViewSheetID(sheetIndex, sid);
			fireEvents(2097152L);
			EditUndoHelper.noOp();
			fireChangeSheet(4, getActiveViewID());
		} finally {
			resetFlag(state);
		}
		// Sheets are disposed only after events have fired and the reset flag is restored.
		disposeSheet(sheets);
		return true;
	}

	@Override
	public void dispose() {
		fireDispose();
		super.dispose();
		// Read before the fields below are cleared.
		boolean isSSWorkBook = isSSWorkBook();
		if (sheetVec != null) {
			CellTextUtil.disposeAll(sheetVec);
			sheetVec.removeAllElements();
			sheetVec = null;
		}
		if (ftSheetVec != null) {
			CellTextUtil.disposeAll(ftSheetVec);
			ftSheetVec.clear();
			ftSheetVec = null;
		}
		if (tableSheetVec != null) {
			CellTextUtil.disposeAll(tableSheetVec);
			tableSheetVec.removeAllElements();
			tableSheetVec = null;
		}
		actSheet = null;
		CellTextUtil.disposeAll(bookViewModel);
		bookViewModel = null;
		defAttr = null;
		standardAttr = null;
		linkManager = null;
		mainSave = null;
		if (doorsSheet != null) {
			doorsSheet.dispose();
			doorsSheet = null;
		}
		if (libSet != null) {
			((StyleAttrCache) libSet).dispose();
			libSet = null;
		}
		if (edm != null) {
			edm.release();
		}
		if (isSSWorkBook) {
			DataValidator.reset();
		}
		asm = null;
		parent = null;
		// 仅当没有其他工作簿打开时清除共享缓存
		boolean clearVec = true;
		Vector<DoorsDocument> documentVec = DoorsManager.getDocuments();
		int size = documentVec == null ? -1 : documentVec.size() - 1;
		for (int i = size; i >= 0; i--) {
			DoorsDocument doors = documentVec.get(i);
			Workbook wb = doors == null ? null : doors.getWorkbook();
			if (wb != null && wb != this) {
				clearVec = false;
				break;
			}
		}
		if (clearVec) {
			ConstantPool.clear();
			FormatterFactory.clear();
		}
		SheetTransfer.reset();
		ctrlY = null;
		ctrlY_Obj = null;
		SheetLayoutUtil.clear();
	}

	@Override
	public void disposeRowObject(int sheetID, int rowIndex) {
		DoorsRecord doors;
		// Sheet id 0 always goes to the book's own record; other ids use the live sheet and fall
		// back to its record only when none exists.
		if (sheetID == 0) {
			doors = doorsSheet;
		} else {
			SheetView sheet = getSheet(sheetID);
			if (sheet != null) {
				sheet.disposeRow(rowIndex);
				return;
			}
			doors = getDoorsSheet(sheetID);
		}
		doors.disposeRow(rowIndex);
	}

	@Override
	public void fireBookChanged(SheetView[] sheets, int event, Object data, CompoundEdit edit) {
		if (funVec == null) return;
		Object obj;
		SheetInfo info = new SheetInfo();
		info.setSheets(sheets);
		info.setType(event);
		info.setData(data);
		int size = funVec.size();
		for (int i = 0; i < size; i++) {
			obj = funVec.get(i);
			// Only BookListener entries in funVec are notified; other entries are skipped.
			if (obj instanceof BookListener) {
				((BookListener) obj).bookChanged(info, edit);
			}
		}
	}

	public void fireEvents(int viewId, long event) {
		// -1 keeps the event's current view id.
		if (viewId != -1) {
			this.event.setViewID(viewId);
		}
		this.event.addEvent(event);
		fireSSChanged();
	}

	@Override
	public void fireEvents(long event) {
		fireEvents(-1, event);
	}

	@Override
	public void fireFunChanged(SheetView[] sheets, CellRange[] ranges, int event, CompoundEdit edit) {
		fireFunChanged(sheets, ranges, null, event, false, edit);
	}

	public void fireFunChanged(SheetView[] sheets, CellRange[] ranges, int event, boolean isconf, CompoundEdit edit) {
		fireFunChanged(sheets, ranges, null, event, isconf, edit);
	}

	@Override
	public void fireFunChanged(SheetView[] sheets, CellRange[] ranges, Object data, int event, boolean isconf,
			CompoundEdit edit) {
		fireFunChanged(sheets, ranges, null, null, data, event, isconf, edit);
	}

	@Override
	public void fireFunChanged(SheetView[] sheets, CellRange[] ranges, SheetView[] newSheets, CellRange[] newRanges,
			int event, boolean isconf, CompoundEdit edit) {
		fireFunChanged(sheets, ranges, newSheets, newRanges, null, event, isconf, edit);
	}

	@Override
	public void fireFunChanged(SheetView[] sheets, CellRange[] ranges, SheetView[] newSheets, CellRange[] newRanges,
			Object data, int event, boolean isconf, CompoundEdit edit) {
		FunEvent e = new FunEvent();
		e.setSheets(sheets);
		e.setRanges(ranges);
		e.setNewSheets(newSheets);
		e.setNewRanges(newRanges);
		e.setData(data);
		e.setType(event);
		e.setConfig(isconf);
		fireFunChanged(sheets, e, edit);
	}

	@Override
	public void fireSSChanged() {
		// While resetFlag is false, such as during batched edits, change notifications are dropped
		// rather than queued.
		if (!resetFlag) {
			return;
		}
		run();
	}

	@Override
	public int getActiveColumn() {
		return getSheet().getActiveColumn();
	}

	@Override
	public int getActiveRow() {
		return getSheet().getActiveRow();
	}

	@Override
	public int getActiveSheetID() {
		SheetView sheet = getSheet();
		// -1 when there is no active sheet.
		return sheet != null ? sheet.getID() : -1;
	}

	@Override
	public int getActiveViewID() {
		return activeViewID;
	}

	@Override
	public Vector<Workbook> getAllDependBooks(Workbook acceptBook, boolean acceptEnd) {
		if (isSSWorkBook()) {
			return FormulaRecalc.getAllDependBooks(acceptBook, acceptEnd);
		} else {
			return null;
		}
	}

	@Override
	public String[] getAllHideSheetName() {
		// Two passes size the result exactly: one counts hidden sheets and one fills the array.
		int len = sheetVec.size();
		int count = 0;
		for (int i = 0; i < len; i++) {
			if (sheetVec.get(i).isHidden()) {
				count++;
			}
		}
		String[] names = new String[count];
		int index = 0;
		for (int i = 0; i < len; i++) {
			if (sheetVec.get(i).isHidden()) {
				names[index] = sheetVec.get(i).getName();
				index++;
			}
		}
		return names;
	}

	@Override
	public String[] getAllSheetName() {
		int len = sheetVec.size();
		String[] names = new String[len];
		for (int i = 0; i < len; i++) {
			names[i] = sheetVec.get(i).getName();
		}
		return names;
	}

	@Override
	public String[] getAllVisibleSheetName() {
		int len = sheetVec.size();
		int count = 0;
		for (int i = 0; i < len; i++) {
			if (!sheetVec.get(i).isHidden()) {
				count++;
			}
		}
		String[] names = new String[count];
		int index = 0;
		for (int i = 0; i < len; i++) {
			if (!sheetVec.get(i).isHidden()) {
				names[index] = sheetVec.get(i).getName();
				index++;
			}
		}
		return names;
	}

	public int getAnchorIndex() {
		return getSheetIndex(getSheet());
	}

	public ChartElement getApplicationChart(int index) {
		SheetView sheet = getSheet(index);
		if (sheet != null) {
			return sheet.getApplicationChart();
		}
		return null;
	}

	@Override
	public STAttrStyleManager getAttrStyleManager() {
		// Created lazily through reflection on first use; this needs parent, so it cannot run
		// after dispose.
		if (asm == null) {
			asm = (STAttrStyleManager) ReflectionHelper.createInstanceWithArgs(
					"emo.simpletext.model.STAttrStyleManager", new Object[] { null, Integer.valueOf(0) });
			asm.setLib(parent.getLibrary());
		}
		return asm;
	}

}
