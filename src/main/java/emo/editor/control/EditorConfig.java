package emo.editor.control;

import app.shape.edit.ShapeFlags;
import emo.main.MainApp;

/**
 * What the object editor allows on the current selection of the active document.
 */
public class EditorConfig {

    /** The editor settings of the running application. */
    public static final EditorConfig SETTINGS = new EditorConfig();

    /** A picture can be cropped when exactly one object is selected and it is a picture. */
    public boolean canClipPicture() {
        MainApp app = MainApp.getInstance();
        EditorController mediator = app == null ? null : app.getActiveMediator();
        if (mediator == null) {
            return false;
        }
        EditableObject[] selected = mediator.getSelectedObjects();
        return selected != null && selected.length == 1 && ShapeFlags.isPictureObject(selected[0]);
    }
}
