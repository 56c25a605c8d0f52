package emo.pg.model;

import emo.editor.control.EditableObject;
import emo.pg.model.group.Slide;

/**
 * Answers which slides of a presentation carry comments. A comment is a slide object of
 * object type 23, as the slide view's comment painting reads it.
 */
public class CommentManager {

    private final PresentationModel model;

    public CommentManager(PresentationModel model) {
        this.model = model;
    }

    /** True when the slide with the given id holds at least one comment object. */
    public boolean hasComments(int slideId) {
        Slide slide = model.findSlideById(slideId);
        if (slide == null) {
            return false;
        }
        EditableObject[] objects = slide.getObjects();
        if (objects == null) {
            return false;
        }
        for (EditableObject eo : objects) {
            if (eo != null && eo.getObjectType() == 23) {
                return true;
            }
        }
        return false;
    }
}
