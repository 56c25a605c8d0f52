/*
 * An undoable compound edit that restores which editable objects are selected: redo reselects
 * objectsAfter and undo reselects objectsBefore, through the same steps. Each compares the
 * controller's current selection with its target and deselects everything when they differ, unless
 * the view is editing and the single target is already selected. It then lays out text editors,
 * selects each target's outermost parent, resets the cursor, syncs state, fires a change event and
 * recalculates text boxes. When the first target has object type 0 or 3 and the stored view is an
 * STWord, that view restarts its events and refreshes its input attributes.
 */
package emo.simpletext.control.undo;

import android.view.View;

import app.table.action.TextEditor;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.simpletext.control.STWord;

public class SelectionEdit extends emo.doors.undo.CompoundEdit {

    /**
     * Selection that undo restores; when null, undo leaves the current selection alone.
     */
    private EditableObject[] objectsBefore;

    /**
     * Selection that redo restores; when null, redo leaves the current selection alone.
     */
    private EditableObject[] objectsAfter;

    private EditorController controller;

    /**
     * View held apart from controller.getView(); only its STWord form is refreshed.
     */
    private View view;

    public SelectionEdit(EditorController controller, EditableObject[] before, EditableObject[] after, View view) {
        objectsBefore = before;
        objectsAfter = after;
        this.controller = controller;
        this.view = view;
    }

    /**
     * Drops both selections, the view and the controller.
     */
    public void die() {
        objectsAfter = null;
        objectsBefore = null;
        view = null;
        controller = null;
    }

    /**
     * Runs the base compound redo first and returns false if it fails; only then is objectsAfter
     * selected.
     */
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        boolean chang = controller.getView().isEditing();
        final EditableObject[] old = controller.getSelectedObjects();
        boolean redo = false;
        // The flag turns true when lengths differ or any position holds another object or one
        // being edited; current [A,B] against target [A,C] sets it at i = 1, and a null array on
        // either side keeps it false.
        if (old != null && objectsAfter != null) {
            // 两相选择对象的长度不一致，肯定要更新选择
            if (old.length != objectsAfter.length) {
                redo = true;
            } else {
                for (int i = 0; i < old.length; i++) {
                    // 如果两状态同一位置的壳体对象不同，或壳体在出于编辑状态，都要更新选择
                    if (old[i] != objectsAfter[i] || old[i].isEditing()) {
                        redo = true;
                        break;
                    }
                }
            }
        }

        // While editing continues on the single target that is already first in the selection,
        // nothing is deselected; otherwise a differing selection is cleared first.
        if (chang && objectsAfter != null && objectsAfter.length == 1 && old != null && old[0] == objectsAfter[0]) {

        } else {
            if (redo) {
                controller.deSelectAll(false);
            }
        }

        if (objectsAfter != null) {
            // 更新编辑对象
            for (int i = 0; i < objectsAfter.length; i++) {
                SolidObjectEditor editor = objectsAfter[i].getEditor();
                if (editor instanceof TextEditor) {
                    ((TextEditor) editor).dolayout();
                    ((TextEditor) editor).getEWord().startViewEvent();
                }

                // Climbs parent links to the outermost ancestor: for object, group, page it steps
                // to group, sees page above, steps to page, and stops because page has no parent;
                // an object with no parent makes eo null and falls back to itself.
                EditableObject eo = objectsAfter[i];
                // 取最外层的父对象
                do {
                    eo = (EditableObject) eo.getParentObject();
                } while (eo != null && eo.getParentObject() != null);
                if (eo == null) {
                    eo = objectsAfter[i];
                }
                eo.setSelected(controller.getView(), true);
            }
            controller.resetCursor();
            controller.synchronizeState(objectsAfter);
            controller.fireChangeEvent(objectsAfter, -1);
        }
        // Only the first target's object type decides whether the STWord view is refreshed.
        if (objectsAfter != null && (objectsAfter[0].getObjectType() == 0 || objectsAfter[0].getObjectType() == 3)) {
            if (view instanceof STWord) {
                ((STWord) view).startViewEvent();
                if (((STWord) view).getInputAttrManager() != null) {
                    ((STWord) view).getInputAttrManager().updateCurrentAttrs();
                }

            }
        }
        if (objectsAfter != null) {
            for (int i = 0; i < objectsAfter.length; i++) {
                controller.getView().recalcTextBox(objectsAfter[i], 1);
            }
        }
        return true;
    }

    /**
     * Runs the base compound undo first and returns false if it fails; then the redo steps run
     * with objectsBefore as the target.
     */
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        boolean editing = controller.getView().isEditing();
        final EditableObject[] old = controller.getSelectedObjects();
        boolean undo = false;
        if (old != null && objectsBefore != null) {
            // 两相选择对象的长度不一致，肯定要更新选择
            if (old.length != objectsBefore.length) {
                undo = true;
            } else {
                for (int i = 0; i < old.length; i++) {
                    // 如果两状态同一位置的壳体对象不同，或壳体在出于编辑状态，都要更新选择
                    if (old[i] != objectsBefore[i] || old[i].isEditing()) {
                        undo = true;
                        break;
                    }
                }
            }
        }

        // While editing continues on the single target that is already first in the selection,
        // nothing is deselected; otherwise a differing selection is cleared first.
        if (editing && objectsBefore != null && objectsBefore.length == 1 && old != null && old[0] == objectsBefore[0]) {

        } else {
            if (undo) {
                controller.deSelectAll(false);
            }
        }

        if (objectsBefore != null) {
            // 更新编辑对象
            for (int i = 0; i < objectsBefore.length; i++) {
                SolidObjectEditor editor = objectsBefore[i].getEditor();
                if (editor instanceof TextEditor) {
                    ((TextEditor) editor).dolayout();
                    ((TextEditor) editor).getEWord().startViewEvent();
                }

                // Selection goes to the outermost ancestor found by climbing parent links, or to
                // the object itself when it has no parent.
                EditableObject eo = objectsBefore[i];
                // 取最外层的父对象
                do {
                    eo = (EditableObject) eo.getParentObject();
                } while (eo != null && eo.getParentObject() != null);
                if (eo == null) {
                    eo = objectsBefore[i];
                }
                eo.setSelected(controller.getView(), true);
            }
            controller.resetCursor();
            controller.synchronizeState(objectsBefore);

            controller.fireChangeEvent(objectsBefore, -1);
        }
        if (objectsBefore != null && (objectsBefore[0].getObjectType() == 0 || objectsBefore[0].getObjectType() == 3)) {
            if (view instanceof STWord) {
                ((STWord) view).startViewEvent();
                if (((STWord) view).getInputAttrManager() != null) {
                    ((STWord) view).getInputAttrManager().updateCurrentAttrs();
                }
            }
        }
        if (objectsBefore != null) {
            for (int i = 0; i < objectsBefore.length; i++) {
                controller.getView().recalcTextBox(objectsBefore[i], 1);
            }
        }
        return true;
    }

}
