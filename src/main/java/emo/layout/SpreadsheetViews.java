package emo.layout;

import android.view.View;

import app.shape.edit.CellChange;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.ViewController;
import emo.main.MainApp;
import emo.simpletext.control.STWord;

/**
 * The views of the spreadsheet app that the shared text code asks for: the view that takes the
 * edit (a selected object's editor, else the sheet's editor, else the sheet's component) and the
 * text word that is being edited in the sheet.
 */
public final class SpreadsheetViews {
    private SpreadsheetViews() {
    }

    /** The view of the active sheet's controller, or null without an active sheet. */
    private static ViewController getController() {
        MainApp app = MainApp.getInstance();
        CellChange mediator = app == null ? null : app.getActiveMediator();
        return mediator == null ? null : mediator.getView();
    }

    /**
     * The view that edits in the spreadsheet: the editor of the first selected object when it has
     * one that is editing, else the sheet's current editor, else the sheet's component.
     */
    public static View getView(EditableObject[] selected) {
        if (selected != null && selected.length > 0 && selected[0] != null) {
            SolidObjectEditor editor = selected[0].getSolidEditor();
            if (editor != null && editor.isEditing() && editor.getEditor() != null) {
                return editor.getEditor();
            }
        }
        ViewController controller = getController();
        if (controller == null) {
            return null;
        }
        View editor = controller.getEditor();
        return editor != null ? editor : controller.getComponent();
    }

    /** The text word being edited in the active sheet (a shape's text or the cell editor), or null. */
    public static STWord getActiveWord() {
        ViewController controller = getController();
        View editor = controller == null ? null : controller.getEditor();
        return editor instanceof STWord ? (STWord) editor : null;
    }
}
