package app.table.state;

import android.graphics.Canvas;

import com.android.a.a.d.n;

import app.table.model.TableModel;
import app.table.view.node.TableView;
import emo.simpletext.control.STWord;

/**
 * State of a table cell being edited: caret, anchor, selection range and hit tests.
 */
public interface TableCellEditor{


    boolean isPending();

    void close();
    void draw(STWord word, Canvas canvas, float viewScale);
    void moveBy(float x, float y);

    void setLocked(boolean b);

    boolean isOpen();

    boolean isReady();
    boolean isVisible();
    void setCursor(int caret);

    void setView(TableView tableView);


    void end();
    void reset();

    /**
     * Offsets, caret and anchor are long document positions, while setCursor and setCaret take
     * int.
     */
    long getOffset();

    void setCaret(int caret);
    void begin();
    void dismiss();

    boolean isEnabled();
    void setTable(TableModel table);

    void setDirty(boolean dirty);
    boolean isTouched();
    /**
     * Each hit test takes coordinates in the same space as contains.
     */
    boolean hitGrip(float x, float y);
    boolean hitEdge(float x, float y);
    boolean hitBody(float x, float y);
    boolean hitCorner(float x, float y);

    TableView getView();

    byte getKind();
    void setRow(int row);

    void commit();

    void setShowing(boolean b);

    int getCursorIndex();

    /**
     * The range is given as a minimum and maximum offset.
     */
    void setRange(long minOffset, long maxOffset);

    void setSticky(boolean b);

    long getAnchorOffset();

    boolean hitTab(float  screenX, float  screenY);

    void setState(int i);

    void setHovered(boolean value);

    void setAnchor(long offset);

    /**
     * The parameter is named dismiss yet sets the modified state.
     */
    void setModified(boolean dismiss);

    int getRowIndex();

    boolean isMoving();

    /**
     * The flag tells whether the move is part of a drag.
     */
    void moveTo(long caret, boolean dragging);

    void setEditing(boolean b);

    boolean isSticky();

    boolean hasSelection();

    void setOffset(long offset);

    boolean contains(float x, float y);

    TableModel getModel();

    void cancel();

    int getState();

    long getCaret();

    n.b getPoint();

    TableModel getTable();

    void flush();

    boolean isFocused();

    boolean isActive();

    boolean hitHandle(float x, float y);

}
