package emo.graphics.control;

import emo.editor.control.EditorController;

/**
 * The controller of the objects of a page (a slide's shapes and their texts), as the text
 * helpers of the presentation reach it: an editor controller with its view.
 */
public interface ObjectController extends EditorController {

    /** Gives the keyboard focus back to the page view this controller edits. */
    void restoreFocus();
}
