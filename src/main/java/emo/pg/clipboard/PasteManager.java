package emo.pg.clipboard;

import app.wp.control.PasteController;
import emo.api.content.ContentHolder;
import emo.editor.control.EditableObject;
import emo.i.view.CursorLocator;
import emo.pg.model.PresentationModel;
import emo.presentation.view.PresentationController;
import emo.simpletext.control.STWord;
import emo.system.link.ClipItem;

/**
 * Pastes the clipboard into a presentation, and pastes a clip or a piece of text into an STWord
 * (returning the length pasted).
 */
public final class PasteManager implements CursorLocator {

    private static PasteManager instance;

    /** What the paste is aimed at, and the content it comes from. */
    private Object target;
    private ContentHolder content;

    /** Drops the paste target and content kept from the last paste (the presentation is closed). */
    public static void clear() {
        instance = null;
    }

    public static PasteManager getInstance() {
        if (instance == null) {
            instance = new PasteManager();
        }
        return instance;
    }

    /**
     * Pastes the clipboard into the presentation through its controller. A slide index of -1
     * pastes onto the current slide.
     */
    public void pasteAt(PresentationModel model, int x, int y, int slideIndex) {
        // choice: x and y are not read; the controller's paste places the objects (every caller passes -1)
        if (model == null) {
            return;
        }
        if (slideIndex >= 0) {
            model.setCurrentIndex(slideIndex);
        }
        PresentationController controller = model.getSpanX();
        if (controller != null) {
            controller.paste((EditableObject) null);
        }
    }

    public void setTarget(Object o) {
        target = o;
    }

    public Object getTarget() {
        return target;
    }

    public void setContent(ContentHolder doc) {
        content = doc;
    }

    public ContentHolder getContent() {
        return content;
    }

    /**
     * Pastes the clip at curPos, the start of the range curPos..end, and returns the length
     * pasted. With replace set the range's old text is removed first; else it stays after the
     * pasted content for the caller to remove.
     */
    public long locate(STWord doc, long curPos, long end, ClipItem range, boolean replace) {
        if (replace) {
            return PasteController.instance.pasteItem(doc, range, new long[]{curPos, end})
                    ? PasteController.instance.getInsertEnd() - curPos : 0L;
        }
        return locate(doc, curPos, range);
    }

    /** Pastes the clip at curPos and returns the length pasted. */
    public long locate(STWord doc, long curPos, ClipItem range) {
        return PasteController.instance.pasteClip(doc, curPos, range);
    }

    /** Pastes the text at curPos and returns its length. */
    public long locate(STWord doc, long curPos, String text) {
        return PasteController.instance.pasteText(doc, curPos, text);
    }
}
