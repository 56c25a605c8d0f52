/*
 * Connects one Workbook to a CellRefTable. It registers itself on the sheet as table-model
 * listener and function listener, then passes data events, book changes, function changes, save
 * and dispose on to the controller, each time with the bound sheet or the event it received.
 */
package emo.ss.model.data;

import emo.book.model.DataEvent;
import emo.book.model.DataListener;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import app.doors.CellRange;
import emo.doors.undo.CompoundEdit;
import emo.sheet.BookListener;
import emo.sheet.FunEvent;
import emo.sheet.FunctionHandler;
import emo.sheet.SheetInfo;

/**
 * 数据与sheet模型之间的绑定，实现sheet和tableModel之间的事件交流
 */
public class DataBinding implements DataListener, BookListener, FunctionHandler {
	private CellRefTable controller;
	private Workbook sheet;
	
	public DataBinding(CellRefTable controller, Workbook sheetModel) {
		super();
		this.controller = controller;
		this.sheet = sheetModel;
		// Both fields are assigned before registering, so any forwarded call already finds the
		// controller and the sheet.
		sheet.addTableModelListener(this);
		sheet.registerFunListener(this);
	}
	
	/**
	 * sheet模型发生修改后通知到控制器
	 */
	@Override
	public void onDataEvent(DataEvent evt) {
		controller.onSheetEvent(evt);
	}

	@Override
	public void bookChanged(SheetInfo ci, CompoundEdit editObj) {
		controller.onSheetChange(ci, editObj);
	}

	@Override
	public Object canOperate(FunEvent evt, boolean check, int response) {
		return null;
	}

	@Override
	public void checkViewStatus(SheetView sv, CellRange[] range, int type, int check) {
		
	}

	@Override
	public void dispose() {
		controller.removeSheet(this.sheet);
	}

	@Override
	public void funChanged(FunEvent evt, CompoundEdit editObj) {
		controller.recordChange(evt, editObj);
	}

	@Override
	public int getFunID() {
		return 12;
	}

	@Override
	public void save() {
		controller.pushCellValues(this.sheet);
	}
}
