/*
 * Declares the touch and edit state of a table shown in the text view, extending FTState. It holds
 * the active TableModel and TableView, a caret, an anchor, saved dot and mark offsets, and flags
 * for dragging, editing and selecting. It also hit-tests view points against handles, icons and
 * edges. Callers drive it through begin, commit, end, cancel and dismiss, and they draw it onto an
 * Android Canvas with its STWord; the interface fixes no order among these calls.
 */
package app.table.state;

import android.graphics.Canvas;

import com.android.a.a.d.n;

import app.table.model.TableModel;
import emo.table.model.TableCell;
import app.table.view.node.TableView;
import emo.simpletext.control.STWord;

public interface TableCellEditor extends emo.api.table.state.FTState {


    boolean isPending();

    void close();
    /**
     * Draws onto the Android Canvas for the given STWord, scaled by the float view scale.
     */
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

    long getOffset();

    void setCaret(int caret);
    void begin();
    void dismiss();

    boolean isEnabled();
    void setTable(TableModel table);

    void setDirty(boolean dirty);
    boolean isTouched();
    /**
     * Hit tests for separate parts of the table frame: each takes a float x and y and returns a
     * boolean.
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

    void setRange(long minOffset, long maxOffset);

    void setSticky(boolean b);

    long getAnchorOffset();

    boolean hitTab(float  screenX, float  screenY);

    void setState(int i);

    void setHovered(boolean value);

    void setAnchor(long offset);

    void setModified(boolean dismiss);

    int getRowIndex();

    boolean isMoving();

    /**
     * Takes a long caret offset and a boolean named dragging.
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

    /**
     * Returns the n.b point type that TableActionManager.getTableView and
     * TextEditHandler.getMouseType also take.
     */
    n.b getPoint();

    TableModel getTable();

    void flush();

    boolean isFocused();

    boolean isActive();

    boolean hitHandle(float x, float y);

    // Members of the table touch state that the text view and the table commands use.
    void a(STWord word, Canvas canvas, float viewScale);
    void cancelTouch();
    void clearFormatState();
    void clearMouseState();
    void clearState();
    boolean containsPoint(float x, float y);
    void finishTouch();
    TableModel getActiveTable();
    int getAddIndex();
    int getAlignment();
    /**
     * Returns an emo.table.model.TableCell, not the app.table.model ElementContainer type that the
     * table model uses for cells.
     */
    TableCell getCurrentCell();
    int getCurrentFlow();
    TableView getCurrentView();
    int getEditMode();
    TableModel getExtendedTable();
    int getHitType();
    int getMouseType();
    int getPasteAnchor();
    boolean getSavedBias();
    long getSavedDot();
    long getSavedMark();
    /**
     * Several getters here return a TableModel: getModel, getTable, getActiveTable,
     * getExtendedTable and getSelectedTable, and setTable and setExtendedTable take one.
     */
    TableModel getSelectedTable();
    int getSelectionType();
    long getStartMark();
    int getStateCode();
    int getStateValue();
    TableView getTableView();
    n.b getTouchPoint();
    boolean hasAnchor();
    boolean hitTestColumnHandle(float x, float y);
    boolean hitTestRowHandle(float x, float y);
    void i();
    boolean isAnchorFixed();
    boolean isBreakingHandle(float x, float y);
    boolean isCrossCell();
    boolean isDragging();
    boolean isDrawing();
    boolean isEditing();
    boolean isEndHandle(float x, float y);
    boolean isExtended();
    boolean isHandleActive();
    boolean isHandleDragging();
    boolean isInBottomIcon(float x, float y);
    boolean isInCornerIcon(float x, float y);
    boolean isInLeftIcon(float x, float y);
    boolean isInMoveIcon(float x, float y);
    boolean isInRightIcon(float x, float y);
    boolean isInTopIcon(float x, float y);
    boolean isMouseActive();
    boolean isOnColumnHandle(float x, float y);
    boolean isOnMoveHandle(float x, float y);
    boolean isOnResizeHandle(float x, float y);
    boolean isOnRowHandle(float x, float y);
    boolean isSelected();
    boolean isSelectingCells();
    boolean isSelectionActive();
    boolean isStartMarkValid();
    boolean isTextEditing();
    void prepareTouch();
    void refresh();
    void refreshState();
    void resetHandle();
    void resetMouseState();
    void setAddIndex(int addIndex);
    void setAnchorFixed(boolean anchorFixed);
    void setAnchorOffset(long anchorOffset);
    void setAnchorSet(boolean anchorSet);
    void setColumnDirection(int columnDirection);
    void setCrossCell(boolean crossCell);
    /**
     * Takes a TableView, as setView does; the getters getView, getCurrentView and getTableView all
     * return that type.
     */
    void setCurrentView(TableView view);
    void setDragEnabled(boolean dragEnabled);
    void setDragging(boolean dragging);
    void setExtended(boolean extended);
    void setExtendedTable(TableModel extendedTable);
    void setMouseType(int mouseType);
    void setPasteAnchor(int pasteAnchor);
    void setRowDirection(int rowDirection);
    /**
     * Takes the dot and its bias in one call, while getSavedDot and getSavedBias return them
     * separately.
     */
    void setSavedDot(long dot, boolean bias);
    void setSavedMark(long savedMark);
    /**
     * Takes int bounds, whereas the other offsets in this state are long values.
     */
    void setSavedRange(int start, int end);
    void setSelecting(boolean selecting);
    void setSelectionActive(boolean selectionActive);
    void setSelectionType(int selectionType);
    void setSelectionVisible(boolean selectionVisible);
    void setStartMark(long startMark);
    void setStartMarkValid(boolean startMarkValid);
    void setStartOffset(long startOffset);
    void setStateValue(int stateValue);
    void setTouchMode(int touchMode);
    /**
     * Takes the touch position as two floats, while getTouchPoint returns an n.b point.
     */
    void setTouchPoint(float x, float y);
    void setTouching(boolean touching);
    void stopMouseAction();
    void updateSelectionRect();
    void updateState();
}
