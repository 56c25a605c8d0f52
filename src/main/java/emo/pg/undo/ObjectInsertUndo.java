/*
 * Undoes and redoes inserting content into an editable object, with the behaviour chosen by kind.
 * Undo saves the object's content index and detaches the content, first stopping playback for
 * kinds 13, 5 and 6. Redo restores the content: kind 0 re-sets a picture from the stored text,
 * while kinds 13 and 5/6/14 set the saved content index back. Each step ends by firing shape event
 * 203 through the owner group's model, and clear releases the table-48 record for whichever index
 * matches the last action.
 */
package emo.pg.undo;

import app.doors.CellRangeUtils;
import emo.doors.undo.PasteResult;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.i.view.event.ShapeEvent;
import emo.style.PictureObject;
import emo.pg.model.group.ShapeGroup2;

public final class ObjectInsertUndo extends PasteResult {

    private EditableObject target;

    /**
     * Stays -1 when the edit is built with the text constructor or the two-argument one.
     */
    private int index = -1;

    private int kind;

    private String text; // 内容中的文本

    /**
     * Starts true, so clear without any undo releases index; undo sets it false so that clear
     * releases previousValue instead.
     */
    private boolean applied = true;

    private int previousValue = -1;

    /**
     * Package-visible; undo writes it and redo reads it.
     */
    int previousIndex;

    public ObjectInsertUndo(EditableObject target, int kind) {
        this(target, kind, -1);
    }

    public ObjectInsertUndo(EditableObject target, int kind, int index) {
        this.target = target;
        this.kind = kind;
        this.index = index;
    }

    public ObjectInsertUndo(EditableObject target, String text) {
        this.target = target;
        this.kind = target.getKind(); // choice: the object kind (0 picture, 5/6 media, 12+) as PageGestureHandler reads it
        this.text = text;
    }

    @Override
    public void clear() {
        super.clear();
        // Example: after an undo that saw content index 7, applied is false and id is 7. Before
        // any undo, id is index, which is -1 unless given, and the id >= 0 test skips that case.
        int id = applied ? index : previousValue;
        if (id >= 0 && CellRangeUtils.isValid(id) && target.getRecord() != null) { // choice: the object's record (getRecord, documentRef) holds table 48
            target.getRecord().setRecord(48, id, null);
        }
        target = null;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        applied = true;
        if (kind == 0) {
            // Existing content is cast to PictureObject and has its path reset; with no content, a
            // new picture is built from text when text is non-null.
            if (target.getContent() != null) {
                PictureObject contents = (PictureObject) target.getContent();
                if (contents != null) {
                    contents.setPath(text); // choice: the text is what new PictureObject(text, record) below stores as its path
                }
            } else {
                if (text != null) {
                    PictureObject contents = new PictureObject(text, target.getRecord());
                    target.setContent(contents);
                }
            }
        } else if (kind == 13) {
            // Kind 13 puts the object back in mode 7 because undo set mode 13.
            target.setMode(7);
            target.setContentIndex(previousIndex);
        } else if (kind == 5 ||
                kind == 6 ||
                kind == 14) {
            target.setContentIndex(previousIndex);
        }
        ShapeEvent event = new ShapeEvent((ShapeGroup2) target.getOwner(), 203, target);
        ((ShapeGroup2) target.getOwner()).getModel2().fireShapeEvent(event);
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        applied = false;
        // Both fields get the same value: previousValue feeds clear and previousIndex feeds redo.
        previousValue = target.getContentIndex();
        previousIndex = target.getContentIndex();
        // Kind 14 only drops its content and stops nothing. Kinds other than 0, 5, 6, 13 and 14
        // change nothing but still fire the event.
        if (kind == 0 || kind == 14) {
            target.setContent((SolidObjectEditor) null);
        } else if (kind == 13) {
            ((ShapeGroup2) target.getOwner()).getModel2().getController().stopAll(); // choice: the owner's session is the slide group's PresentationModel (getModel2, as lines below use it); getController is its slide controller
            target.setContent((SolidObjectEditor) null);
            target.setMode(13);
        } else if (kind == 5 ||
                kind == 6) {
            ((ShapeGroup2) target.getOwner()).getModel2().getController().stopMedia();
            target.setContent((SolidObjectEditor) null);
        }
        ShapeEvent event = new ShapeEvent((ShapeGroup2) target.getOwner(), 203, target);
        ((ShapeGroup2) target.getOwner()).getModel2().fireShapeEvent(event);
        return true;
    }
}
