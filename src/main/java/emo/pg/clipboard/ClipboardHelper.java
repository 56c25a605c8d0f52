package emo.pg.clipboard;

import emo.editor.control.EditableObject;
import emo.pg.model.PresentationModel;
import emo.presentation.view.PresentationController;

/**
 * Runs the clipboard commands of the slide popup menus on a presentation.
 */
public final class ClipboardHelper {

    private static final ClipboardHelper INSTANCE = new ClipboardHelper();

    private ClipboardHelper() {
    }

    public static ClipboardHelper getInstance() {
        return INSTANCE;
    }

    /** Pastes the clipboard into the presentation through its controller, as the paste command does. */
    public void paste(PresentationModel model) {
        if (model == null) {
            return;
        }
        PresentationController controller = model.getSpanX();
        if (controller != null) {
            controller.paste((EditableObject) null);
        }
    }
}
