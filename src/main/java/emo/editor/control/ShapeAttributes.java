package emo.editor.control;

import app.shape.edit.SelectionAttrs;

/**
 * The toolbar state of the current shape selection, shared by the panes that ask for it:
 * MainControl.getAutoShapeManager() points it at the active mediator's selection state before
 * the state is read.
 */
public class ShapeAttributes {
    /** The selection state of the active mediator; null until a mediator has been active. */
    public static SelectionAttrs manager;

    /** Makes the selection state of the mediator current, refreshed with its selected objects. */
    public static SelectionAttrs attach(EditorController mediator) {
        if (mediator != null && mediator.getToolbarInfo() instanceof SelectionAttrs) {
            manager = (SelectionAttrs) mediator.getToolbarInfo();
            manager.setObjects(mediator.getSelectedObjects());
            ActiveSelection.current = manager;
        }
        return manager;
    }
}
