package emo.pg.clipboard;

import emo.api.content.ContentHolder;
import emo.editor.control.EditableObject;
import emo.i.view.CursorLocator;
import emo.pg.model.PresentationModel;
import emo.presentation.view.PresentationController;
import emo.simpletext.control.STWord;
import emo.system.link.ClipItem;

/**
 * Pastes the clipboard into a presentation, and tells where the caret stands after a clip or
 * a piece of text is pasted into an STWord.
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
     * The position after the clip's text once pasted at text: text is the position itself when abs
     * is set, else an offset from curPos.
     */
    public long locate(STWord doc, long curPos, long text, ClipItem range, boolean abs) {
        return locate(doc, abs ? text : curPos + text, range);
    }

    /** The position after the clip's plain text once pasted at curPos. */
    public long locate(STWord doc, long curPos, ClipItem range) {
        Object text = range != null ? range.getAttribute("Unicode String") : null;
        return text instanceof String ? curPos + ((String) text).length() : curPos;
    }

    /** The position after the text of the xml (its markup left out) once pasted at curPos. */
    public long locate(STWord doc, long curPos, String xml) {
        // choice: the caret moves over the characters outside the tags
        return xml == null ? curPos : curPos + xml.replaceAll("<[^>]*>", "").length();
    }
}
