/*
 * Undoes and redoes adding or removing an auto shape. It moves the shape object in and out of the
 * record slot (49, doorsNumber) and inserts or removes its id in the sheet's AutoShapeManager. For
 * type 0 or 2, undo removes and redo restores; for type 1 the constructor detaches the object,
 * undo restores it and redo removes it. Type 2, and type 1 with deleteType 2, change only the ids.
 * Each step ends by refreshing the editor of the active table.
 */
package emo.ss.model.undo;

import app.doors.DoorsRecord;
import emo.doors.undo.PasteResult;
import emo.graphics.ObjectEditView;
import emo.book.model.SheetView;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.main.MainApp;
import emo.ss.model.SheetRangeHelper;
import emo.ss.model.SheetRangeHelper2;
import emo.ss.autoshape.AutoShapeManager;
import emo.system.ViewSettings;

public class SSAutoShapeDoorsEdit extends PasteResult
{
	int index;
	int doorsNumber;
	SheetView t;
	int type;
	int deleteType;
	/**
	 * Holds the shape only while it is out of the record; it is set to null when the shape is put
	 * back.
	 */
	EditableObject obj;
	public SSAutoShapeDoorsEdit(int type, int deleteType, SheetView table, int index, int doorsNumber) {
		this.index=index;
		this.doorsNumber=doorsNumber;
		this.t=table;
		this.type=type;
		this.deleteType=deleteType;
		if(type==1&&deleteType!=2){
			obj = (EditableObject)table.getRecord().getObject(49, doorsNumber);
			table.getRecord().setObject(49, doorsNumber, null);
		}
	}
	/**
	 * b is true for undo and false for redo.
	 */
	private void undoOrRedo(boolean b){
		AutoShapeManager autoShapeManager=(AutoShapeManager)t.getRenderer();
		if(autoShapeManager==null){
			return;
		}
		boolean flag = false;
		DoorsRecord d=t.getRecord();
		if(type==0||type==2){
			if(!b){
				if(obj!=null&&d!=null&&type==0){
					d.setObject(49, doorsNumber, obj);
					flag = obj.getObjectType() == 10 ? true : false;
					if(obj!=null){
						obj.onPaint(t.getWorkbook().getMainSave(), d, 49, obj.getObjectId(), false, 0);
					}
					obj=null;
				}
				if(d.getObject(49,doorsNumber)!=null){
					autoShapeManager.insertId(index,doorsNumber);
				}
			}else{
				autoShapeManager.removeId(doorsNumber);
				if(type==0&&d!=null){
					obj=(EditableObject)d.getObject(49, doorsNumber);
					if(obj!=null){
						flag = obj.getObjectType() == 10 ? true : false;
						d.setObject(49, doorsNumber, null);
						obj.onPaint(t.getWorkbook().getMainSave(), d, 49, obj.getObjectId(), true, 0);
					}
				}
			}
		}else if(type==1){
			// With no record, either direction only removes the id.
			if(!b||d==null){
				autoShapeManager.removeId(doorsNumber);
				if(deleteType!=2&&d!=null){
					obj=(EditableObject)d.getObject(49, doorsNumber);
					d.setObject(49, doorsNumber, null);
					if(obj!=null){
						obj.onPaint(t.getWorkbook().getMainSave(), d, 49, obj.getObjectId(), true, 0);
						flag = obj.getObjectType() == 10 ? true : false;
					}
				}
			}else{
				if(deleteType!=2){
					d.setObject(49, doorsNumber, obj);
					if(obj!=null){
						obj.onPaint(t.getWorkbook().getMainSave(), d, 49, obj.getObjectId(), false, 0);
						flag = obj.getObjectType() == 10 ? true : false;
					}
					obj=null;
				}
				if(d.getObject(49,doorsNumber)!=null){
					autoShapeManager.insertId(index,doorsNumber);
				}
			}
		}
		
		// Set when the moved object's type is 10; specialFlag is then recomputed from the sheet
		// through SheetRangeHelper2.hasSpecialFlag.
		if (flag) {
			if (!SheetRangeHelper2.hasSpecialFlag(t)){
				ViewSettings.instance.specialFlag = false;
			}else{
				ViewSettings.instance.specialFlag = true;
			}
		}

		// The mediator comes from the active table, not from t. Editing with nothing selected is
		// stopped, line edit is switched off and the view is marked changed.
		EditorController m=MainApp.getInstance().getActiveTable().getMediator();
		if(m!=null){
			if(m.getView().isEditing()&&m.getSelectedObjects() == null){
				//对应取消选中状态
				m.stopAll();
			}
			m.getView().setLineEdit(false);
			((ObjectEditView)m.getView()).setChanged(true);
		}
	}

	/**
	 * A shape still held here is out of the record, so it is cleared and disposed along with the
	 * edit.
	 */
	public void clear() {
		this.t=null;
		if(obj!=null){
			obj.clear(obj.getSheetRef(), 49, obj.getSheetRef().getSheetIndex()); // choice: the first-commit twin StyleAttrCache:706 clears a shape from its record with shape.clear(shape.getSheetRef(), 49, shape.getSheetRef().getId()); getOwnerObject is the group parent
			obj.dispose();
			obj=null;
		}
	}

	public boolean redo() {
		if(!super.redo())
		{
			return false;
		}
		undoOrRedo(false);
		return true;
	}

	public boolean undo() {
		if(!super.undo())
		{
			return false;
		}
		undoOrRedo(true);
		return true;
	}

}
