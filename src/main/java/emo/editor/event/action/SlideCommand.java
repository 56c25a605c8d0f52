package emo.editor.event.action;

import emo.doors.undo.Edit;
import emo.pg.model.PresentationModel;

/**
 * A change to a presentation's slides handed to the presentation from outside its own views (by
 * MainApp's action 17): PresentationModel.execute applies it and records its edit for undo.
 */
public interface SlideCommand {

    /** Applies the command to the presentation; returns the undoable edit, or null if nothing changed. */
    Edit apply(PresentationModel model);

    /** The name shown for the edit in the undo list. */
    String getName();
}
