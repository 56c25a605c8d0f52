/*
 * Keeps the undo history of a presentation model; addNamedEdit and addActiveEdit wrap each edit in
 * a CompoundEdit that ends with a ViewSwitchEdit for the view. The constructor installs the
 * manager on the model's type-14 and type-10 text editors, and dispose or detach takes it off
 * again and nulls model and view. Adding an edit that is not a ViewSwitchEdit drops the redo tail,
 * moves indexOfNextAdd to the end and trims the list through enforceLimit and removeEditRange.
 * compoundUndo and compoundRedo stop editing and media first, then refresh editors, caret and
 * outline and update the toolbar through MainApp.updateUndo.
 */
package emo.pg.undo;

import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import app.shape.edit.CellChange;
import app.wp.control.AttrApplier;
import emo.editor.control.EditableObject;
import emo.doc.model.Document2;
import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import emo.simpletext.control.ContentTypeUtil;
import emo.main.MainApp;
import emo.pg.model.PresentationModel;
import emo.pg.ptext.PModelUtil;
import emo.presentation.view.PresentationView;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.UndoEditManager;

import java.util.Enumeration;

public final class PageUndoManager extends UndoEditManager {

    // when set, new edits skip the undo toolbar refresh
    private boolean silent;
    /**
     * Null after dispose or detach; addEdit, setLimit and the compound undo and redo methods
     * dereference it, so they must not run on a disposed manager.
     */
    private PresentationModel model;
    /**
     * Taken from model.clearElements() in the constructor; every ViewSwitchEdit made here wraps
     * this view.
     */
    private PresentationView view;

    public PageUndoManager(final PresentationModel model) {
        // With a null model nothing is installed and view stays null.
        super(2, -1);
        this.model = model;
        if (model != null) {
            view = model.clearElements();
            STWord outlineEditor = ContentTypeUtil.getManager().getTextEditor(model.getModel(), 14);
            outlineEditor.installUndoManager(this);
            STWord notesEditor = ContentTypeUtil.getManager().getTextEditor(model.getModel(), 10);
            notesEditor.installUndoManager(this);
        }
    }

    /**
     * Drops the edits and takes this manager off the outline and notes editors that the
     * constructor installed it on (for a manager made only for one save).
     */
    public void dispose() {
        discardAllEdits();
        if (model != null) {
            STWord outlineEditor = ContentTypeUtil.getManager().getTextEditor(model.getModel(), 14);
            outlineEditor.uninstallUndoManager(this);
            STWord notesEditor = ContentTypeUtil.getManager().getTextEditor(model.getModel(), 10);
            notesEditor.uninstallUndoManager(this);
        }
        model = null;
        view = null;
    }

//删除指定范围内的编辑记录
    protected void removeEditRange(final int start, final int end) {
        if (start <= end) {
            for (int i = end; start <= i; i--) {
                ((Edit) edits.get(i)).die();
                edits.removeElementAt(i);
            }

            if (indexOfNextAdd > end) {
                indexOfNextAdd -= end - start + 1;
            }
            else if (indexOfNextAdd >= start) {
                indexOfNextAdd = start;
            }
        }
    }

    // force the undo size to be "limit", approx
    protected void enforceLimit() {
        if (limit > 0) {
            final int size = edits.size();
            if (size > limit) {
                int rmStart = 0;
                int rmEnd = 0;
                int hplf = limit / 2;
                int pivot = indexOfNextAdd - 1;
                rmEnd = pivot + hplf;
                rmStart = pivot - hplf;

                // An even limit makes the centred window one edit too wide (limit + 1), so its
                // start moves up by one.
                if ((rmEnd - rmStart + 1) > limit) {
                    rmStart++;
                }

                if (rmStart < 0) {
                    rmEnd -= rmStart;
                    rmStart = 0;
                }

                if (rmEnd >= size) {
                    rmStart -= (rmEnd - size + 1);
                    rmEnd -= (rmEnd - size + 1);
                }

                // The window is turned into the bounds of the parts outside it: everything after
                // rmEnd and everything up to rmStart.
                rmEnd++;
                rmStart--;
                removeEditRange(rmEnd, size - 1);
                removeEditRange(0, rmStart);
            }
        }
    }

    /**
     * Runs before compound undo and redo so that no in-place edit, document-listener work on the
     * type-14 editor or playing media conflicts with the model changes.
     */
    private void stopMediaAndEditing() {
        if (PModelUtil.tempInsertEdit != null) {
            // 判断编辑状态
            if (model.getSpanX().getView() != null && model.getSpanX().getView().isEditing()) {
                EditableObject eo = ColorHelper.getEditingObject(model);
                if (eo != null && ColorHelper.isBoundaryTypeB(eo.getPlaceholderType())) { // as the twin StopEdit.stop (PModelUtil) guards the same stop around tempInsertEdit
                    model.getSpanX().getView().stopEdit();
                }
            }
        }
        // The document listener of this editor is stopped even when no in-place edit was active.
        STWord outlineEditor = ContentTypeUtil.getManager().getTextEditor(model.getModel(), 14);
        if (outlineEditor != null) {
            outlineEditor.getUI().getDocumentListener().stop();
        }
        // 暂停媒体播放
        model.getSpanX().stopMedia();
    }

    /**
     * Brings every editor and view back in line with the model after an undo or redo; it also
     * marks the document modified and resets the word-info state.
     */
    private void refreshAfterUndoRedo() {

        insertFlag = 0;
        model.getModel().setModified(true);
        resetWordInfo();
        AttrApplier.refresh();

        if (view.getMediator() != null) {
            view.getMediator().changeEditorBackground();
            view.getMediator().resetCursor();
        }

        STWord word = view.getOutlinePane();
        if (word != null) {
            // The outline pane's view events run with synchronisation logged out and are logged
            // back in afterwards, so the outline repaint does not push changes back into the
            // model.
            TextUtils2.logoutSynchronize(model);
            word.startViewEvent();
            TextUtils2.loginSynchronize(model);
            if (model.getSlideCount() == 0) {
                word.repaint();
            }
        }

        STWord note_editor = ContentTypeUtil.getManager().getTextEditor(model.getModel(), 14);
        if (note_editor != null) {
            // pendingFlag is true only while this editor handles its view events and is reset at
            // once.
            TextUtils2.pendingFlag = true;
            note_editor.startViewEvent();
            TextUtils2.pendingFlag = false;
        }

        STWord pg_editor = TextUtils2.getWordOf(model);
        if (pg_editor != null) {
            pg_editor.startViewEvent();
        }

        final STWord editorWord = ContentTypeUtil.getActiveWord();
        if (editorWord != null) {
            //设置光标位置
            if (!TextUtils2.isTableComponent(editorWord)) {
                editorWord.fireRulerEvent();
            }
            else {
                // In a table component the caret is pulled back when the selection now lies past
                // the shortened document. Example: length 20 and selection start 20 puts the caret
                // at 19; with no slides left it goes to 0.
                long lastVisbileIndex = editorWord.getSelectionStart();
                long length = editorWord.getDocument().getLength(0L);
                if (lastVisbileIndex >= length || editorWord.getSelectionEnd() > length) {
                    editorWord.getCaret().setPosition(length - 1);
                }
                if (model.getSlideCount() == 0) {
                    editorWord.getCaret().setPosition(0L);
                }
            }
            editorWord.getInputAttrManager().updateCurrentAttrs();
        }
        else {
            // With no active editor, only these view modes resynchronise the selected objects and
            // rebuild and invalidate the outline.
            if (model.getViewMode() == 0 || model.getViewMode() == 9 || model.getViewMode() == 5 || model.getViewMode() == 8 || model.getViewMode() == 7) {
                CellChange spanx = model.getSpanX();
                if (spanx != null) {
                    spanx.synchronizeState(spanx.getSelectedObjects());
                }
                view.getNormalView().refreshOutline(true);
                view.getNormalView().getOutlineView().invalidate();
            }
        }
    }

    private void resetWordInfo() {
        // Uses the outline pane without a null check, so it needs the view to have one.
        view.getOutlinePane().getWordInfo().setState(0);
    }

    /**
     * Unlike dispose, this keeps the edits but also removes the manager as undo listener from both
     * editors' documents; both editors must exist. Afterwards model and view are null.
     */
    public void detach() {
        STWord stWord = ContentTypeUtil.getManager().getTextEditor(model.getModel(), 14);
        stWord.uninstallUndoManager(this);
        Document2 doc = stWord.getDocument();
        if (doc != null) {
            doc.removeUndoListener(this);
        }
        STWord noteWord = ContentTypeUtil.getManager().getTextEditor(model.getModel(), 10);
        noteWord.uninstallUndoManager(this);
        doc = noteWord.getDocument();
        if (doc != null) {
            doc.removeUndoListener(this);
        }
        model = null;
        view = null;
    }


    /** Same as addNamedEdit: stores the edit as one undo step under the name. */
    public void addEdit(Edit edit, String name) {
        addNamedEdit(edit, name);
    }

    /**
     * Toolbar is updated before the change (unless silent) and always after it. If another
     * compound is active, the active one is reset, the incoming edit is ended and inserted into
     * it, a ViewSwitchEdit is appended and the active compound becomes the stored step. Otherwise
     * a compound edit gets the ViewSwitchEdit appended itself, and a simple edit is wrapped in a
     * new compound with one. activeEdit is then cleared, the name set on the stored compound and
     * it is passed to addEdit.
     */
    public void addNamedEdit(Edit edit, String name) {
        if (!silent) {
            MainApp.getInstance().updateUndo(this);
        }

        CompoundEdit createEdit;
        Edit vse;
        if (activeEdit != null && activeEdit != edit) {
            createEdit = activeEdit;
            createEdit.reset();
            if (edit instanceof CompoundEdit) {
                ((CompoundEdit) edit).end();
            }
            createEdit.insertEdit(edit);
            vse = new ViewSwitchEdit(view);
            createEdit.addEdit(vse);
            createEdit.end();
            edit = createEdit;
        }
        else {
            if (edit instanceof CompoundEdit) {
                createEdit = (CompoundEdit) edit;
                createEdit.reset();
                createEdit.addEdit(new ViewSwitchEdit(view));
                createEdit.end();
            }
            else {
                createEdit = new CompoundEdit();
                createEdit.addEdit(edit);
                vse = new ViewSwitchEdit(view);
                createEdit.addEdit(vse);
                createEdit.end();
                edit = createEdit;
            }
        }

        if (activeEdit != null) {
            activeEdit = null;
        }
        edit.setPresentationName(name);
        addEdit(edit);
        MainApp.getInstance().updateUndo(this);
    }

    /**
     * Same reset as discardAllEdits, but without disposing default ranges or refreshing the
     * toolbar; initial is not read.
     */
    public synchronized void clearEdits(boolean initial) {
        Enumeration e = edits.elements();
        while (e.hasMoreElements()) {
            ((Edit) e.nextElement()).die();
        }
        edits.clear();
        indexOfNextAdd = 0;
    }

    @Override
    protected boolean addActiveEdit(CompoundEdit edit) {
        edit.reset();
        edit.addEdit(new ViewSwitchEdit(view));
        edit.end();
        return addEdit(edit);
    }


    @Override
    public synchronized boolean addEdit(Edit anEdit) {
        if (anEdit == null) return false;

        if (!(anEdit instanceof ViewSwitchEdit)) {
            removeEditRange(indexOfNextAdd, edits.size() - 1);
        }

        boolean retval = super.addEdit(anEdit);
        if (inProgress) {
            retval = true;
        }

        if (!(anEdit instanceof ViewSwitchEdit)) {
            indexOfNextAdd = edits.size();
            enforceLimit();
            model.setLocked(true);
        }

        return retval;
    }

    @Override
    public synchronized boolean canRedo() {
        // While inProgress the answer comes from the next edit to redo itself; otherwise the
        // superclass decides.
        if (inProgress) {
            Edit edit = editToBeRedone();
            return edit != null && edit.canRedo();
        }
        else {
            return super.canRedo();
        }
    }

    @Override
    public synchronized boolean canUndo() {
        if (inProgress) {
            Edit edit = editToBeUndone();
            return edit != null && edit.canUndo();
        }
        else {
            return super.canUndo();
        }
    }

    @Override
    public void clearUndo(Document2 doc, String editName, int type) {
        discardAllEdits();
        clearActiveEdit();
    }

    @Override
    public synchronized boolean compoundRedo(int redoCount) {
        if (redoCount < 1) {
            return false;
        }

        stopMediaAndEditing();

        setFlag(1, true);
        boolean success = true;
        int size = edits.size();
        if (redoCount > size) {
            redoCount = size;
        }

        Edit edit;
        for (int i = 0; i < redoCount; i++) {

            if (inProgress) {
                edit = editToBeRedone();
                if (edit == null) {
                    success = false;
                }

                if (!redoTo(edit)) {
                    success = false;
                }
            }
            else {
                if (!super.redo()) {
                    success = false;
                }
            }
        }
        model.setLocked(true);
        MainApp.getInstance().updateUndo(this);
        refreshAfterUndoRedo();
        setFlag(1, false);
        return success;
    }

    @Override
    public synchronized boolean compoundUndo(int undoCount) {
        if (undoCount < 1) {
            return false;
        }
        setFlag(1, true);

        int size = edits.size();
        if (undoCount > size) {
            undoCount = size;
        }

        stopMediaAndEditing();

        Edit edit;
        boolean success = true;
        for (int i = 0; i < undoCount; i++) {

            if (inProgress) {
                edit = editToBeUndone();
                if (edit == null) {
                    success = false;
                }
                if (!undoTo(edit)) {
                    success = false;
                }
            }
            else {
                if (!super.undo()) {
                    success = false;
                }
            }
        }

        MainApp.getInstance().updateUndo(this);
        refreshAfterUndoRedo();
        setFlag(1, false);
        return success;
    }

    @Override
    public synchronized void discardAllEdits() {
        if(model != null){
            TextUtils2.disposeDefaultRanges(model.getModel());
        }

        Enumeration e = edits.elements();
        while (e.hasMoreElements()) {
            ((Edit) e.nextElement()).die();
        }
        edits.clear();
        indexOfNextAdd = 0;
        MainApp.getInstance().updateUndo(this);
    }

    @Override
    public synchronized void end() {
        super.end();
        // After the compound ends, edits past indexOfNextAdd can no longer be redone and are
        // dropped.
        removeEditRange(indexOfNextAdd, edits.size() - 1);
    }

    @Override
    public void fireUndoActionName(String name) {
        if (!silent) {
            MainApp.getInstance().updateUndo(this);
        }
        super.fireUndoActionName(name);
    }

    @Override
    public boolean getFlag(int flag) {
        return super.getFlag(flag);
    }

    @Override
    public synchronized int getLimit() {
        return limit;
    }

    @Override
    public synchronized String getRedoPresentationName() {
        if (inProgress) {
            // Falls back to the fixed text "Redo" when nothing can be redone.
            return canRedo() ? editToBeRedone().getRedoPresentationName()
                    : "Redo";
        }
        else {
            return super.getRedoPresentationName();
        }
    }

    @Override
    public synchronized String getUndoPresentationName() {
        if (inProgress) {
            // Falls back to the fixed text "Undo" when nothing can be undone.
            return canUndo() ? editToBeUndone().getUndoPresentationName()
                    : "Undo";
        }
        else {
            return super.getUndoPresentationName();
        }
    }

    @Override
    public synchronized boolean redo() {
        if (inProgress) {
            Edit edit = editToBeRedone();
            if (edit == null) {
                return false;
            }
            if (!redoTo(edit)) {
                return false;
            }
        }
        else {
            if (!super.redo()) {
                return false;
            }
        }
        // Only a successful redo locks the model; a failed one returns before this.
        model.setLocked(true);
        return true;
    }

    @Override
    public void resetStandardBar() {
        MainApp.getInstance().updateUndo(this);
    }

    @Override
    public synchronized void setLimit(int l) {
        // Changing the limit always empties the history; the model is locked first only if there
        // were edits.
        if(edits.size() > 0){
            model.setLocked(true);
        }
        discardAllEdits();
        limit = l;
    }

    @Override
    public String toString() {
        return super.toString().concat(" limit: ").concat("" + limit).concat(
                " indexOfNextAdd: ").concat("" + indexOfNextAdd);
    }

    @Override
    public synchronized boolean undo() {
        if (inProgress) {
            Edit edit = editToBeUndone();
            if (edit == null) {
                return false;
            }
            if (!undoTo(edit)) {
                return false;
            }
        }
        else {
            if (!super.undo()) {
                return false;
            }
        }

        return true;
    }

}
