package emo.ss.beans.object;

import app.doors.CellRangeUtils;
import app.doors.DoorsRecord;
import app.shape.edit.LayoutHelper;
import emo.book.model.SheetView;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.editor.control.EditableObject;
import emo.ss.autoshape.AutoShapeManager;

/**
 * Copies the drawing objects (shapes, pictures, charts) of one sheet onto another sheet when a
 * whole sheet is copied, and returns the undoable edit of the insertion.
 */
public class ObjectCopier {

	/**
	 * Copies every object of the source sheet, in layer order, into the target sheet's record and
	 * puts each copy in the target sheet's object list behind the objects it already holds. Ids and
	 * copy flags are handled as SheetCopier2.copyObjects handles them: each copy keeps the id the
	 * record copy gave it, and type 7 objects are copied with flag 268435456. Returns null when the
	 * source sheet holds no objects.
	 */
	public static Edit copyObjects(SheetView srcSheet, SheetView tarSheet) {
		AutoShapeManager sourceManager = (AutoShapeManager) srcSheet.getShapeManager();
		AutoShapeManager targetManager = (AutoShapeManager) tarSheet.getShapeManager();
		EditableObject[] sourceObjects = sourceManager == null ? null : sourceManager.listObjects();
		if (sourceObjects == null || sourceObjects.length == 0 || targetManager == null) {
			return null;
		}
		DoorsRecord sourceRecord = srcSheet.getRecord();
		DoorsRecord targetRecord = tarSheet.getRecord();
		int count = sourceObjects.length;
		EditableObject[] targetObjects = new EditableObject[count];

		// One id slot is reserved for each object before copying, as the twin does.
		targetManager.reserveIds(count);
		// The copies go behind the objects the target sheet already holds.
		int index = targetManager.copyIds().length;
		CompoundEdit edit = new CompoundEdit();
		for (int i = 0; i < count; i++) {
			int objId = sourceManager.getObjectId(sourceObjects[i]);
			int flag = 0;
			// Type 7 objects are copied with an extra flag.
			if (sourceObjects[i].getObjectType() == 7) flag = 268435456;

			int newId = CellRangeUtils.moveCellRef(sourceRecord, 49, objId, targetRecord, 49, -1, flag);
			targetObjects[i] = (EditableObject) targetRecord.getObject(49, newId);
			if (targetObjects[i] == null) {
				continue;
			}
			targetObjects[i].setId(newId);
			// keepId: the copy keeps the record id it was given; insertObject adds it to the
			// target's id list (record attribute 201, 43) and answers the undo edit.
			edit.addEdit(targetManager.insertObject(index++, targetObjects[i], 0, true));
		}
		edit.end();

		// Relinking runs after all copies exist, so links between copied objects point at the
		// new copies.
		LayoutHelper.copyLinks(sourceObjects, targetObjects);
		return edit;
	}
}
