package app.shape.edit;

import android.view.ViewGroup;

import emo.doors.undo.Edit;
import emo.drawing.shape.ObjectContainer;
import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SelectionState;
import emo.editor.control.ViewController;
import emo.simpletext.control.STWord;

import java.util.ArrayList;

/**
 * Common part of the object mediators of the word processor, the sheet, the chart and the
 * presentation: it holds the model whose objects it edits and the view that shows them, keeps
 * the selection (the selected state lives on each object of the model's current objects), and
 * forwards undoable edits and state changes to the model. The mediators add what their own
 * document needs and call back into these members.
 */
public abstract class CellChange implements EditorController {
    protected EditModel model;
    protected ViewController view;
    protected SelectionAttrs toolbarInfo;

    public CellChange(EditModel model) {
        this.model = model;
        this.toolbarInfo = new SelectionAttrs(this);
    }

    public EditModel getModel() {
        return model;
    }

    public ViewController getView() {
        return view;
    }

    public void checkOutView(ViewController viewController) {
        this.view = viewController;
    }

    /**
     * The text component of the view, when the view edits text.
     */
    public STWord getWord() {
        if (view == null) {
            return null;
        }
        ViewGroup component = view.getComponent();
        return component instanceof STWord ? (STWord) component : null;
    }

    public EditableObject[] getSelectedObjects() {
        EditableObject[] objects = model == null ? null : model.getCurrentObjects();
        if (objects == null) {
            return new EditableObject[0];
        }
        ArrayList<EditableObject> selected = new ArrayList<EditableObject>();
        for (EditableObject object : objects) {
            if (object != null && object.isSelected()) {
                selected.add(object);
            }
        }
        return selected.toArray(new EditableObject[selected.size()]);
    }

    public boolean isObjectSelect() {
        return getSelectedObjects().length > 0;
    }

    /**
     * The canvas that the selection is on: a selected canvas itself, else the canvas that holds
     * the first selected object; null when the selection is on no canvas.
     */
    public ObjectContainer getCurrentCanvas() {
        EditableObject[] selected = getSelectedObjects();
        for (EditableObject object : selected) {
            if (object instanceof ObjectContainer) {
                return (ObjectContainer) object;
            }
            if (object.getTag() instanceof ObjectContainer) {
                return (ObjectContainer) object.getTag();
            }
        }
        return null;
    }

    public void select(EditableObject object, boolean bActive) {
        select(object, bActive, false, false);
    }

    public void select(EditableObject object, boolean scrollToObject, boolean checkTouch) {
        select(object, scrollToObject, checkTouch, false);
    }

    /**
     * Selects object; unless extending, every other object is deselected first.
     */
    public void select(EditableObject object, boolean scrollToObject, boolean checkTouch, boolean extending) {
        if (object == null) {
            return;
        }
        if (!extending) {
            deSelectAll(false, object);
        }
        object.setSelected(view, true);
        repaint(new EditableObject[]{object});
        synchronizeState(getSelectedObjects());
    }

    /**
     * Selects every object that the model offers to tab through.
     */
    public void selectAll() {
        EditableObject[] objects = model == null ? null : model.getAllObjectsForTabAction();
        if (objects == null || objects.length == 0) {
            return;
        }
        for (EditableObject object : objects) {
            if (object != null) {
                object.setSelected(view, true);
            }
        }
        repaint(objects);
        synchronizeState(getSelectedObjects());
    }

    public void deSelect(EditableObject object) {
        if (object == null || !object.isSelected()) {
            return;
        }
        object.setSelected(view, false);
        repaint(new EditableObject[]{object});
        synchronizeState(getSelectedObjects());
    }

    public void deSelectAll() {
        deSelectAll(false, null);
    }

    public void deSelectAll(EditableObject object) {
        deSelectAll(false, object);
    }

    public void deSelectAll(boolean scrollToObject) {
        deSelectAll(scrollToObject, null);
    }

    /**
     * Clears the selection, except for objectToExempt, which keeps its selected state.
     */
    public void deSelectAll(boolean byTab, EditableObject objectToExempt) {
        EditableObject[] selected = getSelectedObjects();
        if (selected.length == 0) {
            return;
        }
        for (EditableObject object : selected) {
            if (object != objectToExempt) {
                object.setSelected(view, false);
            }
        }
        repaint(selected);
        synchronizeState(getSelectedObjects());
    }

    private void repaint(EditableObject[] objects) {
        if (view != null) {
            view.repaint(objects, false);
        }
    }

    public void fireUndoableEditUpdate(Edit edit, String name) {
        if (edit != null && model != null) {
            model.fireUndoableEditUpdate(edit, name);
        }
    }

    public void synchronizeState(EditableObject object) {
        synchronizeState(object != null ? new EditableObject[]{object} : (EditableObject[]) null);
    }

    /**
     * The attributes of the selected objects that the toolbars show.
     */
    public SelectionState getToolbarInfo() {
        return toolbarInfo;
    }

    /**
     * Reads the attributes of objects into the toolbar state and tells the model's state
     * listeners (toolbars, panels) that the selection or the selected objects changed.
     */
    public void synchronizeState(EditableObject[] objects) {
        toolbarInfo.setObjects(objects);
        if (model != null) {
            model.fireStateChangeEvent(this);
        }
    }

    public void synchronizeState(EditableObject[] objects, EditableObject editObject) {
        synchronizeState(objects);
    }

    /**
     * Ends whatever the view is doing with an object (text editing, line editing, picture
     * clipping) before a command changes the objects.
     */
    public void stopAll() {
        if (view == null) {
            return;
        }
        if (view.isEditing()) {
            view.stopEdit();
        }
        if (view.isLineEdit()) {
            view.setLineEdit(false);
        }
        if (view.isPictureClip()) {
            view.setPictureClip(false);
        }
    }

    public void resetEditorBounds() {
        if (view != null && view.isEditing()) {
            view.resetEditorBounds();
        }
    }

    public void dispose() {
        model = null;
        view = null;
    }
}
