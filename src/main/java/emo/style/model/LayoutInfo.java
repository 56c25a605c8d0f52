package emo.style.model;

import com.android.a.a.aa;
import com.android.a.a.ag;

import app.doors.DoorsBaseObject;
import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import emo.i.view.CellState;
import emo.simpletext.layout.LayoutBox;
import emo.style2.ColorScheme;

/**
 * Base of the slide-like groups: a record object that keeps its children as an ordered array of
 * layout slots, each slot holding the record index of one child. The subclasses store and resolve
 * the children; this base owns the slot array and the members every group answers.
 */
public abstract class LayoutInfo extends DoorsBaseObject {

    /**
     * The child slots in z-order; null when the group has no child.
     */
    protected LayoutBox[] boxes;

    public LayoutInfo() {
    }

    /**
     * A disposed group keeps no slots, so it no longer names any child in its record.
     */
    public void dispose() {
        boxes = null;
    }

    /**
     * Copies the slot array as well, so that the copy and this group never share slots.
     */
    @Override
    public Object clone() {
        LayoutInfo copy = (LayoutInfo) super.clone();
        if (copy != null && boxes != null) {
            copy.boxes = new LayoutBox[boxes.length];
            for (int i = 0; i < boxes.length; i++) {
                copy.boxes[i] = boxes[i] == null ? null : (LayoutBox) boxes[i].clone();
            }
        }
        return copy;
    }

    /**
     * A group that names no record type of its own is stored and read back as a plain slide.
     */
    @Override
    public int getDoorsObjectType() {
        return 3358720;
    }

    @Override
    public int getInternalType() {
        return getDoorsObjectType();
    }

    public abstract void lock();

    public abstract void unlock();

    public abstract void setLocked(boolean locked);

    public abstract boolean getTextStyle();

    public abstract boolean getParaStyle();

    public abstract aa getBackgroundPaint(ag shape, int flags);

    public abstract EditableObject findPlaceholder(int type);

    public abstract void applySchemeTo(EditableObject object);

    public abstract CellState isEditing();

    public abstract EditableObject isReadOnly();

    public abstract EditableObject refresh();

    public abstract EditableObject getFocusedObject();

    public abstract boolean getCurrentIndex();

    public abstract boolean getSubItems();

    public abstract int getScrollX();

    public abstract int getScrollY();

    public abstract String getWidth2();

    public abstract ColorScheme getHeight2();

    public abstract DoorsRecord getDocument6();

    public abstract ViewController getActiveSlide();

    public abstract EditableObject[] getPage();

    public abstract CellState getModel();

    public abstract boolean isModified();

    public abstract int getCurrentSlide();

    public abstract int getSelectionIndexes();

    public abstract int getView3();

    public abstract int getWord();

    public abstract boolean getViewPort();

    public abstract boolean getSelectionStart();

    public abstract boolean getPrevWord();

    public abstract String getSelectionEnd();

    public abstract EditableObject getSlideAt(int index);

    /**
     * The number of child slots.
     */
    public abstract int getCursorPosition();

    public abstract int getZoom();

    public abstract CellState getObjectId();

    public abstract boolean getNextSlide();

    public abstract String getTool();
}
