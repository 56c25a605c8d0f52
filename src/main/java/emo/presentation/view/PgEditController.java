package emo.presentation.view;

import com.syrotro.bean.PGCommentData;
import com.syrotro.ui.popwindow.pg.PGCommentPopupWindow;
import com.syrotro.ui.popwindow.pg.PgCommentEditDialog;

import emo.commonkit.ink.ShapeGroup;
import emo.commonkit.ink.StrokeRenderer;
import emo.drawing.shape.NoteEntry;
import emo.doors.undo.Edit;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.pg.index.ObjectIndex;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.Slide;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.PgFindReplace;
import emo.style.PictureObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Manager of a presentation view while its slides, outline and notes are edited: it hands the
 * comment window, the comments, find and replace, ink and editing on to the view, the model and
 * the comment index. PresentationView creates it on first use and drops it on dispose.
 */
public class PgEditController {

    private final PresentationView view;
    private final PresentationModel presentation;

    /** Created on first use. */
    private PgFindReplace findReplace;

    /** The comment window while it shows; cleared when it is dismissed. */
    private PGCommentPopupWindow commentWindow;

    public PgEditController(PresentationView view, PresentationModel presentation) {
        this.view = view;
        this.presentation = presentation;
    }

    public PresentationModel getModel() {
        return presentation;
    }

    public PresentationModel getPresentationModel() {
        return presentation;
    }

    /** The model fires the state-change events and knows the current objects. */
    public PresentationModel getEventSource() {
        return presentation;
    }

    public PgFindReplace getFindReplace() {
        if (findReplace == null) {
            findReplace = new PgFindReplace(view);
        }
        return findReplace;
    }

    /**
     * Carries out the view's action commands: the find bar's find next (70) and find previous
     * (71), {match case, whole word, text}, walk the slides forward and backward; find all (68),
     * {match case, whole word, text, true}; replace (72) and replace all (73), {match case, whole
     * word, find, replacement}.
     */
    public void dispatchAction(int command, Object arg) {
        switch (command) {
            case 70:
            case 71: {
                Object[] d = (Object[]) arg;
                if (command == 70) {
                    getFindReplace().findForward((Boolean) d[0], (Boolean) d[1], (String) d[2]);
                } else {
                    getFindReplace().findBackward((Boolean) d[0], (Boolean) d[1], (String) d[2]);
                }
                break;
            }
            case 68: {
                Object[] d = (Object[]) arg;
                getFindReplace().findForward((Boolean) d[0], (Boolean) d[1], (String) d[2], (Boolean) d[3]);
                break;
            }
            case 72: {
                Object[] d = (Object[]) arg;
                getFindReplace().replace((Boolean) d[0], (Boolean) d[1], (String) d[2], (String) d[3]);
                break;
            }
            case 73: {
                Object[] d = (Object[]) arg;
                getFindReplace().replaceAll((Boolean) d[0], (Boolean) d[1], (String) d[2], (String) d[3]);
                break;
            }
        }
    }

    /** Starts editing the text of the given object in the slide view. */
    public void beginEdit(EditableObject object) {
        presentation.beginEdit(object);
    }

    public void cancelSelection() {
        EditorController mediator = view.getMediator();
        if (mediator != null) {
            mediator.deSelectAll();
        }
    }

    /** The slide the view shows now; the browser view opens at its index. */
    public Slide getCurrentView() {
        return presentation.getActiveSlide2();
    }

    /**
     * Brings the manager back to its idle state: the selection is cleared, the comment window is
     * closed and find and replace starts anew on its next use.
     */
    public void resetState() {
        // choice: "state" read as the selection, the comment window and the find state this manager keeps
        cancelSelection();
        if (commentWindow != null && commentWindow.isShowing()) {
            commentWindow.dismiss();
        }
        commentWindow = null;
        findReplace = null;
    }

    /** True while the view is in ink-mark mode. */
    public boolean isAnnotating() {
        return presentation.isInkMark();
    }

    /**
     * The ink objects of the slide at pageIndex, grouped as the ink renderer groups them; null
     * when there is no such slide.
     */
    public List<ShapeGroup> getInkData(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= presentation.getSlideCount()) {
            return null;
        }
        Slide slide = presentation.getSlide(pageIndex);
        if (slide == null) {
            return null;
        }
        List<ShapeGroup> inkGroups = new ArrayList<ShapeGroup>();
        EditableObject[] objects = slide.getObjects();
        int size = objects == null ? 0 : objects.length;
        for (int i = 0; i < size; i++) {
            if (StrokeRenderer.isSelectableItem(objects[i])) {
                StrokeRenderer.addShape(inkGroups, objects[i]);
            }
        }
        return inkGroups;
    }

    /**
     * Adds the picture file at path to the current slide at the picture's own size, as the sheet
     * mediator inserts pictures, and returns the edit; null when the view has no controller.
     */
    public Edit insertPictureFile(String path) {
        EditorController mediator = view.getMediator();
        if (path == null || !(mediator instanceof PresentationController)) {
            return null;
        }
        PresentationController controller = (PresentationController) mediator;
        controller.stopAll();
        PictureObject picture = new PictureObject(path, presentation.getModel());
        EditableObject shape = controller.getSolidObject(picture);
        shape.setSize(picture.getImageWidth(), picture.getImageHeight());
        return controller.addObject(shape);
    }

    /**
     * Adds a blank slide after the current one (as the first slide of an empty presentation)
     * through PModelUtil.insertOneSlide, makes it current and shows it in the slide list.
     */
    public void addSlide(int layoutIndex, boolean flag) {
        // choice: the int is not read (every caller passes 0); the flag is insertOneSlide's single
        if (presentation.getMasterAt(0) == null) {
            return;
        }
        int position = presentation.getSlideCount() == 0 ? 0 : presentation.getCurrentIndex() + 1;
        PModelUtil.insertOneSlide(presentation, position, flag);
        OutlineView normalView = view.getNormalView();
        if (normalView != null && normalView.getOutlineView() != null) {
            normalView.getOutlineView().rebuildChildren();
        }
        setCurrentSlide(position, false);
    }

    /**
     * Makes the slide at index the current one and repaints the slides; MainApp's "select the
     * first slide" passes (0, false).
     */
    public void setCurrentSlide(int index, boolean flag) {
        // choice: the flag is not read; its only caller passes false
        if (index < 0 || index >= presentation.getSlideCount()) {
            return;
        }
        presentation.setCurrentIndex(index);
        SlideView slideView = view.getSlideView();
        if (slideView != null) {
            slideView.postInvalidate();
        }
        view.postInvalidate();
    }

    // ---- Comments ----

    /**
     * Places a new comment on the current slide and returns it; null when the presentation has
     * no comment index or no current slide.
     */
    public NoteEntry createComment() {
        ObjectIndex index = presentation.getObjectIndex();
        int current = presentation.getCurrentIndex();
        if (index == null || current < 0 || current >= presentation.getSlideCount()) {
            return null;
        }
        // Comments are filed under the slide's page id, as the comment window reads them;
        // placeNew does not read its size argument, so 0 is a choice.
        return index.placeNew(presentation.getPageId(current), 0f);
    }

    /** Removes the comment, and the replies under it, from the comment index. */
    public void removeComment(NoteEntry entry) {
        ObjectIndex index = presentation.getObjectIndex();
        if (entry == null || index == null) {
            return;
        }
        int id = entry.getRecordId();
        index.removeObject(id);
        index.clearObject(id, true);
    }

    /** Repaints the slides after a comment was saved or removed. */
    public void updateCommentView(boolean removed, int commentId) {
        SlideView slideView = view.getSlideView();
        if (slideView != null) {
            slideView.postInvalidate();
        }
        view.postInvalidate();
    }

    /**
     * Opens the editor for a new comment on the current slide; the comment is created when the
     * editor is saved. Every caller passes 0, and the argument is not read.
     */
    public void addComment(int type) {
        new PgCommentEditDialog(view.getContext(), view, true).show();
    }

    public void insertComment(int type) {
        addComment(type);
    }

    public void openComment(int type) {
        addComment(type);
    }

    /** Shows the comments of all slides, slide by slide, in the comment window. */
    public void showCommentWindow(int index) {
        if (commentWindow != null && commentWindow.isShowing()) {
            commentWindow.dismiss();
        }
        commentWindow = new PGCommentPopupWindow(view.getContext(), view, getCommentList());
        commentWindow.showCommentWindow(view, index);
    }

    public void onCommentWindowDismiss() {
        commentWindow = null;
    }

    /** Starts editing the current slide's note: the note pane takes the focus (focus view 3). */
    public void editNote() {
        // choice: focus view 3 is the note view, as restoreViewFocus maps 3 to onNoteEdit
        view.ensureNotePane();
        view.setCurrentFocusView(3);
        view.onNoteEdit();
    }

    /** One entry per comment, slide by slide; slides without comments are skipped. */
    private List<PGCommentData> getCommentList() {
        List<PGCommentData> commentList = new ArrayList<PGCommentData>();
        ObjectIndex index = presentation.getObjectIndex();
        if (index == null || index.getPageTable() == null) {
            return commentList;
        }
        Hashtable<Integer, Hashtable<Integer, Integer>> pageTable = index.getPageTable();
        int count = presentation.getSlideCount();
        for (int i = 0; i < count; i++) {
            int pageId = presentation.getPageId(i);
            if (!pageTable.containsKey(pageId)) {
                continue;
            }
            Hashtable<Integer, Integer> pageComments = pageTable.get(pageId);
            for (Integer key : pageComments.keySet()) {
                commentList.add(new PGCommentData(pageComments.get(key), i));
            }
        }
        return commentList;
    }
}
