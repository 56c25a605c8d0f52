/*
 * Replays document notifications without changing content. capture copies a ChangeEvent's
 * document, offset, length and type; redo fires the same kind of update, and undo fires the
 * opposite one.
 */
package emo.wp.model.edit;

import emo.doc.model.Document2;
import emo.simpletext.model.ChangeEvent;
import emo.wp.model.WPDocument;

public class UpdateEdit extends UndoEdit {
    protected Document2 doc;
    private long start;
    private long end;
    private int type;

    /**
     * Default constructor
     */
    public UpdateEdit() {
        super();
    }

    public void capture(ChangeEvent ce) {
        doc = ce.getDocument();
        start = ce.getOffset();
        // The field named end holds the event's length, not an end offset.
        end = ce.getLength();
        type = ce.getChangeType();
    }

    @Override
    public void die() {
        super.die();
    }

    @Override
    public boolean redo() {
        super.redo();
        ChangeEvent ce = new ChangeEvent(doc, start, end, type, 0);
        if (type == 1) {
            ((WPDocument) doc).fireInsertUpdate(ce);
        }
        else if (type == 2) {
            ((WPDocument) doc).fireRemoveUpdate(ce);
        }
        else if (type == 4) {
            ((WPDocument) doc).fireChangedUpdate(ce);
        }
        return true;
    }

    @Override
    public boolean undo() {
        super.undo();
        ChangeEvent ce = null;
        // Insert (1) is undone by a remove update and remove (2) by an insert update. A change (4)
        // is fired as a change both ways, and any other type fires nothing.
        if (type == 1) {
            ce = new ChangeEvent(doc, start, end, 2, 0);
            ((WPDocument) doc).fireRemoveUpdate(ce);
        }
        else if (type == 2) {
            ce = new ChangeEvent(doc, start, end, 1, 0);
            ((WPDocument) doc).fireInsertUpdate(ce);
        }
        else if (type == 4) {
            ce = new ChangeEvent(doc, start, end, 4, 0);
            ((WPDocument) doc).fireChangedUpdate(ce);
        }
        return true;
    }
}
