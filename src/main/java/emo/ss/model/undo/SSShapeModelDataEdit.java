/*
 * Snapshots the int array stored under attribute (201, 43) of the sheet record reached through the
 * edit model. On undo or redo it swaps that array with the live one, then enables caching on the
 * model and calls call(12, null).
 */
package emo.ss.model.undo;

import emo.commonkit.CellTextUtil;
import app.doors.DoorsRecord;
import emo.doors.undo.PasteResult;
import emo.book.model.SheetView;
import emo.editor.control.EditModel;
import emo.ss.autoshape.AutoShapeManager;

public class SSShapeModelDataEdit extends PasteResult
{
	private EditModel model;
	private int[] allObjects;

	public SSShapeModelDataEdit(EditModel shapeModelImpl)
    {
		this.model = shapeModelImpl;
		Object obj = ((SheetView)shapeModelImpl.call(0, null)).getRecord().getAttribute(201, 43);
		if (obj != null) {
			allObjects = (int[])CellTextUtil.deepClone(obj);	
		}
    }
    
	private void undoOrRedo() {
		// After clear the model is null, so any later undo or redo does nothing.
		if (this.model == null || this.model.call(0, null) == null) {
			return ;
		}
		
		DoorsRecord record = ((SheetView)(this.model.call(0, null))).getRecord();
		Object obj = record.getAttribute(201, 43);
		int[] allObjects_ = null;
		if (obj != null) {
			allObjects_ = (int[])CellTextUtil.deepClone(obj);
		}
		
		// The stored array, possibly null, is installed as it is; the live array is deep-copied
		// first and kept for the next call.
		record.setAttribute(201, 43, this.allObjects);
		// The model must also be an AutoShapeManager for this cast.
		AutoShapeManager manager = (AutoShapeManager)this.model;
		manager.setCacheable(true, true);
		this.model.call(12, null);
		
		this.allObjects = allObjects_;
	}
	
	public void clear() {
		this.allObjects = null;
		this.model = null;
	}
	
	public boolean redo() {
		if(!super.redo()) {
			return false;
		}
		undoOrRedo();
		return true;
	}

	public boolean undo() {
		if(!super.undo()) {
			return false;
		}
		undoOrRedo();
		return true;
	}


}
