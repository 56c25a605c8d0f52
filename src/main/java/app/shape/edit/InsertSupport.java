package app.shape.edit;

import emo.doors.undo.Edit;
import emo.drawing.shape.ObjectContainer;
import emo.editor.control.EditableObject;

/**
 * The insertion step of GridLayoutHelper.insertObject: a new object goes into the current canvas
 * when there is one, else into the controller's model, as one undoable edit.
 */
final class InsertSupport {

    private InsertSupport() {
    }

    /**
     * Inserts the object and returns the edit that undoes it. The object is not selected here;
     * the caller selects it after the insert.
     */
    // choice: canvas insertion as CanvasLayout.insertIntoCanvas (as SheetMediator.addWordArtObject
    // does), else the model insertion of CellChange.addObject without selection
    static Edit createInsertEdit(CellChange controller, EditableObject eobj, ObjectContainer canvas) {
        if (canvas != null) {
            return CanvasLayout.insertIntoCanvas(controller, canvas, eobj);
        }
        return controller.addObject(eobj, false);
    }
}
