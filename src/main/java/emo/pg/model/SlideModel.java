package emo.pg.model;

import android.view.View;

import app.table.action.EditController;
import app.wp.control.TextObject;
import app.doors.Host;
import app.doors.DoorsRecord;
import emo.api.CompatibilityInfo;
import emo.doc.model.Document2;
import emo.doors.undo.CompoundEdit;
import emo.editor.control.EditModel;
import emo.editor.control.ViewController;
import emo.i.view.event.SelectionEvent;
import emo.simpletext.control.STWord;
import emo.simpletext.style.TextStyle;

/**
 * The model of a presentation as its views and commands see it: its slides and their size, the
 * current slide and selection, the outline and notes editors, and the sheet that holds the
 * slides' data.
 */
public interface SlideModel extends EditModel, ViewController, CompatibilityInfo {

    TextStyle getTextStyle();
    TextStyle getParaStyle();
    long getCursorPosition();
    boolean isReadOnly();
    void refresh();
    boolean isVisible();
    com.android.a.a.ae toRect(View attributeSet);
    CompoundEdit getSelection(STWord textModel);
    emo.editor.control.EditorController getEditController();
    void setCursor(long cursor);
    void setDocument(Host doord);
    void dispatchModelEvent(SelectionEvent event);
    void setRenderer(TextObject editor);
    void moveTo(Document2 doc_, long position);
    void setOutlineFormat(TextStyle format);
    void setLocked(boolean isLock);
    int getSlideWidth();
    void secedeFrom(Document2 doc_, long position);
    void setParaStyle(TextStyle format);
    int getSlideHeight();
    void setCurrentIndex(int currentIndex);
    int getWidth2();
    int getHeight2();
    int getHeightPx();
    int getWidthPx();
    int getUnCompatibleAttributeWithMSOffice();
    Host getDocumentData();
    int getObjectCountValue();
    int getSlideCount();
    int getFirstIndex();
    int getCurrentIndex();
    /** The index of the slide being edited (PresentationModel: the current index); LayoutEdit and FindNavigator read it. */
    int getColumn();
    Host getModel();
    boolean isModified();
    int[] getSelectionIndexesArray();
    Document2 getDocument2();
    int getZoomPercent();
    int getViewMode();
    View getView();
    STWord getOutlinePaneWord();
    STWord getNotePane();
    int getCurrentFocusView();
    void setIndex(int index);
    void fireSelectionEvent(SelectionEvent event);
    DoorsRecord getSlideSheet();
    void setSlideSheet(DoorsRecord sheet);
    int[] getSelectionIndexes();
    /** The painter of the default text view (the one LayoutUpdater asks for). */
    emo.i.view.ShapePainter getTool();
    /** Goes to the source of an inserted shape: the document, the slide index, the insert time and duration. */
    void insertShape(app.doors.DoorsDocument source, int index, long insertTime, long duration, emo.editor.control.EditableObject sd);

    /** The index of the page among the slides, or -1. */
    int indexOf(emo.editor.model.PageElement page);
    emo.pg.model.group.Slide getSlide(int index);
    emo.pg.model.group.Slide getCurrentSlide();
    emo.editor.model.PageElement getSlideObject(int index);
    emo.editor.model.PageElement getActiveSlideObject();
    emo.editor.model.PageElement getNextSlide();
    /** Gives the page's shapes their animation objects. */
    void setSlideShapes(emo.editor.model.PageElement page, java.util.Vector<emo.editor.control.EditableObject> objects);
}
