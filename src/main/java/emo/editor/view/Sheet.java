package emo.editor.view;

import app.doors.Host;
import emo.doc.model.Document2;
import emo.editor.control.EditorController;
import emo.editor.model.PageElement;
import emo.main.ApplicationPane;

/**
 * The editor's view of the object that holds a slide text (the presentation model), kept at
 * (100, 0) of the text record's parent: its slides, record, controller, view pane and text.
 */
public interface Sheet {

    /** The slide being edited (a slide group), or null. */
    PageElement getNextSlide();

    /** The record of the presentation (its tables, e.g. the colour schemes in 36). */
    Host getModel();

    /** The controller that edits the slides (its view holds the text objects' component). */
    EditorController getCurrentSelection();

    /** The index of the presentation's record among the sheets. */
    int getSheetIndex();

    /** The kind of the presentation's record. */
    int getSheetType();

    /** The pane that shows the presentation (its PresentationView). */
    ApplicationPane getPane();

    /** The controller that holds the view the slide objects are laid out in. */
    EditorController getViewHolder();

    /** The text document of the presentation. */
    Document2 getTextDocument();
}
