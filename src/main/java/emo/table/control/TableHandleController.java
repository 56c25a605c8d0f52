/*
 * Holds the touch and selection state of one table in a text view, as the TableCellEditor the
 * table commands talk to. The selection rectangle, selectionBounds, is filled from a table view by
 * locateSelection or updateSelection and moved by moveBy or setDragBounds; every hit test measures
 * points against it, with the grips on its corners and the icons and tabs in a HANDLE-wide band
 * outside it. saveSelectionRect copies the rectangle into the static highlightRect, which all
 * instances share, as they share lastPoint. Most of the remaining methods store or return flags,
 * marks and anchors that the commands set and read back, and reset, dismiss, cancel and dispose
 * clear different amounts of that state.
 */
package emo.table.control;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.a.a.d.n;

import app.table.model.TableModel;
import app.table.state.TableCellEditor;
import app.table.view.node.TableView;
import emo.i.i.layout.ViewBounds;
import emo.simpletext.control.STWord;
import emo.table.model.TableCell;
import emo.table.view.FTView;

/**
 * The touch state of a table in a text view: the selected table and the rectangle it covers, the
 * handles around it (start and end grips, row and column tabs, move and resize icons) and their
 * hit tests, the mode of the gesture in progress (text edit, cell drag, resize), and the marks and
 * anchors that the table commands read back. Positions are in document units.
 */
public class TableHandleController implements TableCellEditor {

    /** Size of a handle, and the band around the selection where its icons sit. */
    static final float HANDLE = 16f;
    /** Half width of the band on the selection border that counts as the edge. */
    static final float EDGE = 4f;

    /** The last point touched, shared with the touch handler between gestures. */
    public static n.b lastPoint;
    /** The selection rectangle as it was when the gesture began. */
    public static final com.android.a.a.d.p.b highlightRect = new com.android.a.a.d.p.b();

    /**
     * The table view the selection follows. locateSelection, paint, setTable(FTView) and
     * updateSelection set it. getTableView and getSelectedTableView prefer it to currentView,
     * while getView prefers currentView.
     */
    public FTView followView;
    /**
     * The table whose rectangle is in selectionBounds. resetSelection sets it to null, and
     * getActiveTable then falls back to table.
     */
    public TableModel selectedTable;
    /**
     * One object changed in place and never replaced, so a caller holding getSelectionBounds sees
     * each later change.
     */
    public final ViewBounds selectionBounds = new ViewBounds();

    /**
     * point and touchPoint always get the same coordinates from setTouchPoint; downPoint is
     * written only by getDownPointOnce.
     */
    private final n.b point = new n.b();
    private final n.b touchPoint = new n.b();
    private final n.b downPoint = new n.b();
    private long offset;
    private boolean dirty;
    private boolean sticky;
    private int state;
    private boolean focused;
    private int addIndex;
    private int alignment;
    private int currentFlow;
    private TableView currentView;
    private int editMode;
    private TableModel extendedTable;
    /**
     * -1 until set; clearHitState puts it back to -1, and getUnusedInt returns it.
     */
    private int hitType = -1;
    private int mouseType = -1;
    private int pasteAnchor;
    private boolean savedBias;
    /**
     * savedDot and savedMark are -1 until setSavedDot, setSavedMark or setSavedRange store a
     * selection.
     */
    private long savedDot = -1L;
    private long savedMark = -1L;
    private int selectionType;
    private long startMark;
    private int stateCode;
    private int stateValue;
    private boolean anchorFixed;
    private boolean crossCell;
    private boolean dragging;
    private boolean editing;
    private boolean extended;
    private boolean handleDragging;
    private boolean mouseActive;
    private boolean selectingCells;
    private boolean selectionActive;
    private boolean startMarkValid;
    private boolean textEditing;
    private long anchorOffset;
    private boolean anchorSet;
    private int columnDirection;
    private boolean dragEnabled;
    private int rowDirection;
    private boolean selecting;
    private boolean selectionVisible;
    private long startOffset;
    /**
     * -1 until set; setTouchMode(Object) also stores -1 for anything that is not an Integer.
     */
    private int touchMode = -1;
    private boolean touching;
    /**
     * 0 for no drag. startCellDrag sets 3, and isResizeActive is true only at 2. enterTextEdit,
     * exitEditModes and resetDragState put it back to 0.
     */
    private int dragMode;
    private float lastTouchX;
    private float lastTouchY;
    private float dragPosition;
    private float dragPosition2;
    private float dragStart;
    private float dragWidth;
    /**
     * dispose sets this to null, and isEnabled is then false.
     */
    private STWord word;
    /**
     * The table model the editor works on; isReady is true once it is set, and it survives
     * resetSelection.
     */
    private TableModel table;
    private TableCell currentCell;
    private boolean open;
    private boolean pending;
    private boolean hovered;
    private boolean selectionLocked;
    private boolean handleActive;
    /**
     * Lets getDownPointOnce record only the first point of a gesture. prepareTouch and
     * resetDragState clear it.
     */
    private boolean downPointSet;
    private long caret;
    private int cursor;
    private int row;
    private long minOffset;
    private long maxOffset;
    private int selectedColumn;

    public TableHandleController(STWord word) {
        this.word = word;
    }

    /**
     * Tests a square of side HANDLE centred on the point. With cx = 100, any x from 92 to 108
     * counts, and y is tested the same way.
     */
    private boolean near(float x, float y, float cx, float cy) {
        return Math.abs(x - cx) <= HANDLE / 2 && Math.abs(y - cy) <= HANDLE / 2;
    }

    /** The selection rectangle grown by d on every side (shrunk for d < 0). */
    private ViewBounds grown(float d) {
        // Example: bounds (10, 10, 100, 50) with d = 4 give (6, 6, 108, 58), and with d = -4 give
        // (14, 14, 92, 42). The clamp keeps a small rectangle from getting a negative size: a
        // width of 6 shrunk by 4 on each side becomes 0, not -2.
        return new ViewBounds(selectionBounds.x - d, selectionBounds.y - d,
                Math.max(0, selectionBounds.width + 2 * d), Math.max(0, selectionBounds.height + 2 * d));
    }

    /** Draws the selection frame and its two grips, scaled to the view. */
    private void paintSelection(Canvas canvas, float zoom) {
        // Draws nothing when there is no canvas, when the selection is hidden, or when the
        // rectangle has no area.
        if (canvas == null || !selectionVisible || selectionBounds.width <= 0 || selectionBounds.height <= 0) {
            return;
        }
        // A new Paint is made for each call.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(0xFF2F7CF6);
        // Only the rectangle is scaled: x = 10 at zoom 2 is drawn at 20, while the grip radius
        // stays HANDLE / 2 = 8 at any zoom.
        float l = selectionBounds.x * zoom;
        float t = selectionBounds.y * zoom;
        float r = (selectionBounds.x + selectionBounds.width) * zoom;
        float b = (selectionBounds.y + selectionBounds.height) * zoom;
        canvas.drawRect(l, t, r, b, paint);
        paint.setStyle(Paint.Style.FILL);
        float radius = HANDLE / 2;
        // The grips sit on the top-left and bottom-right corners, where isBreakingHandle and
        // isEndHandle look for them.
        canvas.drawCircle(l, t, radius, paint);
        canvas.drawCircle(r, b, radius, paint);
    }

    @Override
    public boolean isPending() {
        return pending;
    }

    @Override
    public void close() {
        // Hides the frame but keeps selectionBounds and the tables. dismiss also clears them
        // through resetSelection.
        open = false;
        selectionVisible = false;
    }

    @Override
    public void draw(STWord word, Canvas canvas, float viewScale) {
        paintSelection(canvas, viewScale);
    }

    @Override
    public void moveBy(float x, float y) {
        // Does not update highlightRect, so the rectangle saved when the gesture began stays
        // there.
        selectionBounds.x += x;
        selectionBounds.y += y;
    }

    @Override
    public void setLocked(boolean b) {
        this.selectionLocked = b;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public boolean isReady() {
        return table != null;
    }

    @Override
    public boolean isVisible() {
        return selectionVisible;
    }

    @Override
    public void setCursor(int caret) {
        this.cursor = caret;
    }

    @Override
    public void setView(TableView view) {
        this.currentView = view;
    }

    @Override
    public void end() {
        editing = false;
    }

    @Override
    public void reset() {
        // clearState clears the hit, drag and selection-type state first; resetSelection then
        // empties the rectangle and saves the empty rectangle into highlightRect.
        clearState();
        resetSelection();
    }

    @Override
    public long getOffset() {
        return offset;
    }

    @Override
    public void setCaret(int caret) {
        this.caret = caret;
    }

    @Override
    public void begin() {
        open = true;
        editing = true;
    }

    @Override
    public void dismiss() {
        close();
        resetSelection();
    }

    @Override
    public boolean isEnabled() {
        return word != null;
    }

    @Override
    public void setTable(TableModel table) {
        this.table = table;
    }

    @Override
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public boolean isTouched() {
        return touching;
    }

    @Override
    public boolean hitGrip(float x, float y) {
        return isBreakingHandle(x, y) || isEndHandle(x, y);
    }

    @Override
    public boolean hitEdge(float x, float y) {
        // A band EDGE wide on each side of the border. For bounds (10, 10, 100, 50), x = 8 at
        // mid-height is inside the grown rectangle (6 to 114) and outside the shrunk one (14 to
        // 106), so it counts as edge, while x = 60 does not.
        return grown(EDGE).contains(x, y) && !grown(-EDGE).contains(x, y);
    }

    @Override
    public boolean hitBody(float x, float y) {
        return selectionBounds.contains(x, y);
    }

    @Override
    public boolean hitCorner(float x, float y) {
        return isInCornerIcon(x, y);
    }

    @Override
    public TableView getView() {
        // The opposite preference to getTableView: the view set by setView or setCurrentView comes
        // first.
        return currentView != null ? currentView : followView;
    }

    @Override
    public byte getKind() {
        // selectionType is narrowed to a byte, so only its low eight bits are returned.
        return (byte) selectionType;
    }

    @Override
    public void setRow(int row) {
        this.row = row;
    }

    @Override
    public void commit() {
        dirty = false;
        editing = false;
    }

    @Override
    public void setShowing(boolean b) {
        this.selectionVisible = b;
    }

    @Override
    public int getCursorIndex() {
        return cursor;
    }

    @Override
    public void setRange(long minOffset, long maxOffset) {
        this.minOffset = minOffset;
        this.maxOffset = maxOffset;
    }

    @Override
    public void setSticky(boolean b) {
        this.sticky = b;
    }

    @Override
    public long getAnchorOffset() {
        return anchorOffset;
    }

    @Override
    public boolean hitTab(float x, float y) {
        return isOnRowHandle(x, y) || isOnColumnHandle(x, y);
    }

    @Override
    public void setState(int i) {
        this.state = i;
    }

    @Override
    public void setHovered(boolean value) {
        this.hovered = value;
    }

    @Override
    public void setAnchor(long offset) {
        this.anchorOffset = offset;
        this.anchorSet = true;
    }

    @Override
    public void setModified(boolean dismiss) {
        // The argument becomes the dirty flag, whatever its name says.
        this.dirty = dismiss;
    }

    @Override
    public int getRowIndex() {
        return row;
    }

    @Override
    public boolean isMoving() {
        return dragging;
    }

    @Override
    public void moveTo(long caret, boolean dragging) {
        this.caret = caret;
        this.dragging = dragging;
    }

    @Override
    public void setEditing(boolean b) {
        this.editing = b;
    }

    @Override
    public boolean isSticky() {
        return sticky;
    }

    @Override
    public boolean hasSelection() {
        // True while a selection is active or cells are being selected; finishSelection and
        // resetSelection clear both flags.
        return selectionActive || selectingCells;
    }

    @Override
    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public boolean contains(float x, float y) {
        return selectionBounds.contains(x, y);
    }

    @Override
    public TableModel getModel() {
        return table;
    }

    @Override
    public void cancel() {
        // Ends the touch and the drag and marks the editor closed, but keeps the selection and its
        // rectangle.
        cancelTouch();
        open = false;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public long getCaret() {
        return caret;
    }

    @Override
    public n.b getPoint() {
        return point;
    }

    @Override
    public TableModel getTable() {
        return table;
    }

    @Override
    public void flush() {
        dirty = false;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public boolean isActive() {
        return open;
    }

    @Override
    public boolean hitHandle(float x, float y) {
        // The same test as hitGrip: either corner grip.
        return hitGrip(x, y);
    }

    /**
     * Draws the same frame as draw; the STWord argument is not used.
     */
    @Override
    public void a(STWord word, Canvas canvas, float viewScale) {
        paintSelection(canvas, viewScale);
    }

    @Override
    public void cancelTouch() {
        touching = false;
        // Also resets the whole drag state, including the recorded down point.
        mouseType = -1;
        resetDragState();
    }

    @Override
    public void clearFormatState() {
        pasteAnchor = 0;
    }

    @Override
    public void clearMouseState() {
        mouseType = -1;
        mouseActive = false;
    }

    @Override
    public void clearState() {
        // Leaves the selection, its rectangle and the tables untouched.
        clearHitState();
        resetDragState();
        selectionType = 0;
        stateValue = 0;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // The rectangle grown by HANDLE covers the icons and tabs in the band around it. For
        // bounds (10, 10, 100, 50) it reaches x from -6 to 126.
        return grown(HANDLE).contains(x, y);
    }

    @Override
    public void finishTouch() {
        touching = false;
    }

    @Override
    public TableModel getActiveTable() {
        // Falls back to the model set by setTable when no table is selected.
        return selectedTable != null ? selectedTable : table;
    }

    @Override
    public int getAddIndex() {
        return addIndex;
    }

    @Override
    public int getAlignment() {
        return alignment;
    }

    @Override
    public TableCell getCurrentCell() {
        return currentCell;
    }

    @Override
    public int getCurrentFlow() {
        return currentFlow;
    }

    @Override
    public TableView getCurrentView() {
        return currentView;
    }

    @Override
    public int getEditMode() {
        return editMode;
    }

    @Override
    public TableModel getExtendedTable() {
        return extendedTable;
    }

    @Override
    public int getHitType() {
        return hitType;
    }

    @Override
    public int getMouseType() {
        return mouseType;
    }

    @Override
    public int getPasteAnchor() {
        return pasteAnchor;
    }

    @Override
    public boolean getSavedBias() {
        return savedBias;
    }

    @Override
    public long getSavedDot() {
        return savedDot;
    }

    @Override
    public long getSavedMark() {
        return savedMark;
    }

    @Override
    public TableModel getSelectedTable() {
        return selectedTable;
    }

    @Override
    public int getSelectionType() {
        return selectionType;
    }

    @Override
    public long getStartMark() {
        return startMark;
    }

    @Override
    public int getStateCode() {
        return stateCode;
    }

    @Override
    public int getStateValue() {
        return stateValue;
    }

    @Override
    public TableView getTableView() {
        // Prefers followView, the reverse of getView.
        return followView != null ? followView : currentView;
    }

    @Override
    public n.b getTouchPoint() {
        return touchPoint;
    }

    @Override
    public boolean hasAnchor() {
        return anchorSet;
    }

    @Override
    public boolean hitTestColumnHandle(float x, float y) {
        return isOnColumnHandle(x, y);
    }

    @Override
    public boolean hitTestRowHandle(float x, float y) {
        return isOnRowHandle(x, y);
    }

    @Override
    public void i() {
        // Runs release, which runs dispose.
        release();
    }

    @Override
    public boolean isAnchorFixed() {
        return anchorFixed;
    }

    @Override
    public boolean isBreakingHandle(float x, float y) {
        // The grip on the top-left corner of the selection.
        return near(x, y, selectionBounds.x, selectionBounds.y);
    }

    @Override
    public boolean isCrossCell() {
        return crossCell;
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public boolean isDrawing() {
        // True only while the selection is shown and a table is selected.
        return selectionVisible && selectedTable != null;
    }

    @Override
    public boolean isEditing() {
        return editing;
    }

    @Override
    public boolean isEndHandle(float x, float y) {
        // The grip on the bottom-right corner of the selection.
        return near(x, y, selectionBounds.x + selectionBounds.width, selectionBounds.y + selectionBounds.height);
    }

    @Override
    public boolean isExtended() {
        return extended;
    }

    @Override
    public boolean isHandleActive() {
        return handleActive;
    }

    @Override
    public boolean isHandleDragging() {
        return handleDragging;
    }

    @Override
    public boolean isInBottomIcon(float x, float y) {
        // The side icons are centred HANDLE / 2 outside the midpoint of each edge. For bounds (10,
        // 10, 100, 50) this one is centred at (60, 68).
        return near(x, y, selectionBounds.x + selectionBounds.width / 2, selectionBounds.y + selectionBounds.height + HANDLE / 2);
    }

    @Override
    public boolean isInCornerIcon(float x, float y) {
        // Centred HANDLE / 2 beyond the bottom-right corner along both axes, at (118, 68) for
        // bounds (10, 10, 100, 50). isOnResizeHandle and hitCorner use the same test.
        return near(x, y, selectionBounds.x + selectionBounds.width + HANDLE / 2, selectionBounds.y + selectionBounds.height + HANDLE / 2);
    }

    @Override
    public boolean isInLeftIcon(float x, float y) {
        return near(x, y, selectionBounds.x - HANDLE / 2, selectionBounds.y + selectionBounds.height / 2);
    }

    /**
     * Centred HANDLE / 2 beyond the top-left corner, at (2, 2) for bounds (10, 10, 100, 50).
     */
    @Override
    public boolean isInMoveIcon(float x, float y) {
        return near(x, y, selectionBounds.x - HANDLE / 2, selectionBounds.y - HANDLE / 2);
    }

    @Override
    public boolean isInRightIcon(float x, float y) {
        return near(x, y, selectionBounds.x + selectionBounds.width + HANDLE / 2, selectionBounds.y + selectionBounds.height / 2);
    }

    @Override
    public boolean isInTopIcon(float x, float y) {
        return near(x, y, selectionBounds.x + selectionBounds.width / 2, selectionBounds.y - HANDLE / 2);
    }

    @Override
    public boolean isMouseActive() {
        return mouseActive;
    }

    @Override
    public boolean isOnColumnHandle(float x, float y) {
        // A band HANDLE deep above the top edge, as wide as the selection. With y = 10, it covers
        // -6 to just under 10; the edge itself is excluded. isBorderAbove uses the same test.
        return x >= selectionBounds.x && x <= selectionBounds.x + selectionBounds.width
                && y >= selectionBounds.y - HANDLE && y < selectionBounds.y;
    }

    @Override
    public boolean isOnMoveHandle(float x, float y) {
        return isInMoveIcon(x, y);
    }

    @Override
    public boolean isOnResizeHandle(float x, float y) {
        return isInCornerIcon(x, y);
    }

    @Override
    public boolean isOnRowHandle(float x, float y) {
        // The same kind of band, to the left of the left edge: for x = 10 it covers -6 to just
        // under 10, as tall as the selection.
        return y >= selectionBounds.y && y <= selectionBounds.y + selectionBounds.height
                && x >= selectionBounds.x - HANDLE && x < selectionBounds.x;
    }

    @Override
    public boolean isSelected() {
        return selectionActive;
    }

    @Override
    public boolean isSelectingCells() {
        return selectingCells;
    }

    @Override
    public boolean isSelectionActive() {
        return selectionActive;
    }

    @Override
    public boolean isStartMarkValid() {
        return startMarkValid;
    }

    @Override
    public boolean isTextEditing() {
        return textEditing;
    }

    @Override
    public void prepareTouch() {
        // Clearing the flag lets the first getDownPointOnce of the new touch record its point.
        touching = true;
        downPointSet = false;
    }

    @Override
    public void refresh() {
        updateSelectionRect();
    }

    @Override
    public void refreshState() {
        updateSelectionRect();
    }

    @Override
    public void resetHandle() {
        handleActive = false;
        handleDragging = false;
    }

    @Override
    public void resetMouseState() {
        clearMouseState();
    }

    @Override
    public void setAddIndex(int addIndex) {
        this.addIndex = addIndex;
    }

    @Override
    public void setAnchorFixed(boolean anchorFixed) {
        this.anchorFixed = anchorFixed;
    }

    @Override
    public void setAnchorOffset(long anchorOffset) {
        this.anchorOffset = anchorOffset;
    }

    @Override
    public void setAnchorSet(boolean anchorSet) {
        this.anchorSet = anchorSet;
    }

    @Override
    public void setColumnDirection(int columnDirection) {
        this.columnDirection = columnDirection;
    }

    @Override
    public void setCrossCell(boolean crossCell) {
        this.crossCell = crossCell;
    }

    @Override
    public void setCurrentView(TableView view) {
        this.currentView = view;
    }

    @Override
    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public void setExtended(boolean extended) {
        this.extended = extended;
    }

    @Override
    public void setExtendedTable(TableModel extendedTable) {
        this.extendedTable = extendedTable;
    }

    @Override
    public void setMouseType(int mouseType) {
        this.mouseType = mouseType;
    }

    @Override
    public void setPasteAnchor(int pasteAnchor) {
        this.pasteAnchor = pasteAnchor;
    }

    @Override
    public void setRowDirection(int rowDirection) {
        this.rowDirection = rowDirection;
    }

    @Override
    public void setSavedDot(long dot, boolean bias) {
        this.savedDot = dot;
        this.savedBias = bias;
    }

    @Override
    public void setSavedMark(long savedMark) {
        this.savedMark = savedMark;
    }

    @Override
    public void setSavedRange(int start, int end) {
        // the saved selection that getSavedMark/getSavedDot give back (FTControlUtil resets it with -1, -1)
        this.savedMark = start;
        this.savedDot = end;
    }

    @Override
    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }

    @Override
    public void setSelectionActive(boolean selectionActive) {
        this.selectionActive = selectionActive;
    }

    @Override
    public void setSelectionType(int selectionType) {
        this.selectionType = selectionType;
    }

    @Override
    public void setSelectionVisible(boolean selectionVisible) {
        this.selectionVisible = selectionVisible;
    }

    @Override
    public void setStartMark(long startMark) {
        this.startMark = startMark;
    }

    @Override
    public void setStartMarkValid(boolean startMarkValid) {
        this.startMarkValid = startMarkValid;
    }

    @Override
    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    @Override
    public void setStateValue(int stateValue) {
        this.stateValue = stateValue;
    }

    @Override
    public void setTouchMode(int touchMode) {
        this.touchMode = touchMode;
    }

    @Override
    public void setTouchPoint(float x, float y) {
        // Both points are set, so getPoint and getTouchPoint report the same coordinates.
        touchPoint.a = x;
        touchPoint.b = y;
        point.a = x;
        point.b = y;
    }

    @Override
    public void setTouching(boolean touching) {
        this.touching = touching;
    }

    @Override
    public void stopMouseAction() {
        mouseActive = false;
        dragging = false;
    }

    @Override
    public void updateSelectionRect() {
        // Reads the rectangle again from the followed view, if there is one, then saves the
        // result. With no followed view, the current rectangle is saved as it is.
        if (followView != null) {
            locateSelection(followView, null);
        }
        saveSelectionRect();
    }

    @Override
    public void updateState() {
        updateSelectionRect();
    }

    public void clearHitState() {
        hitType = -1;
        mouseType = -1;
    }

    public void enterTextEdit() {
        textEditing = true;
        dragMode = 0;
    }

    public void exitEditModes() {
        textEditing = false;
        dragging = false;
        handleDragging = false;
        dragMode = 0;
    }

    public void finishSelection() {
        selectionActive = false;
        selecting = false;
        selectingCells = false;
    }

    public int getDownPointOnce(float x, float y) {
        if (!downPointSet) {
            downPoint.a = x;
            downPoint.b = y;
            downPointSet = true;
        }
    }

    public int getDragMode() {
        return dragMode;
    }

    public n.b getEndPoint() {
        // A new object each call, at the bottom-right corner where the end grip sits.
        return new n.b(selectionBounds.x + selectionBounds.width, selectionBounds.y + selectionBounds.height);
    }

    public float getLastTouchX() {
        return lastTouchX;
    }

    public float getLastTouchY() {
        return lastTouchY;
    }

    public int getSelectedColumn() {
        return selectedColumn;
    }

    public TableView getSelectedTableView() {
        return followView != null ? followView : currentView;
    }

    public ViewBounds getSelectionBounds() {
        return selectionBounds;
    }

    public n.b getStartHandlePos() {
        return new n.b(selectionBounds.x, selectionBounds.y);
    }

    public int getTouchMode() {
        return touchMode;
    }

    public int getUnusedInt() {
        return hitType;
    }

    public long getUnusedLong() {
        return anchorOffset;
    }

    public boolean hasFollowView() {
        return followView != null;
    }

    public boolean hitTestTable(float x, float y) {
        return selectedTable != null && selectionBounds.contains(x, y);
    }

    public boolean isBorderAbove(float x, float y) {
        return x >= selectionBounds.x && x <= selectionBounds.x + selectionBounds.width
                && y >= selectionBounds.y - HANDLE && y < selectionBounds.y;
    }

    public boolean isBorderBelow(float x, float y) {
        // A band HANDLE deep below the bottom edge. The edge is excluded and bottom + HANDLE is
        // included, the reverse of isBorderAbove.
        float bottom = selectionBounds.y + selectionBounds.height;
        return x >= selectionBounds.x && x <= selectionBounds.x + selectionBounds.width && y > bottom && y <= bottom + HANDLE;
    }

    public boolean isResizeActive() {
        return dragMode == 2;
    }

    public boolean isSelectionLocked() {
        return selectionLocked;
    }

    /**
     * A null view clears followView but keeps selectedTable and the rectangle. The rectangle
     * changes only when the view has bounds. highlightRect is not saved here; updateSelectionRect
     * does that after calling this method.
     */
    public void locateSelection(FTView view, n.b point) {
        followView = view;
        if (view != null) {
            selectedTable = view.getTable();
            table = selectedTable;
            emo.i.i.layout.BoundsProvider b = view.getBounds();
            if (b != null) {
                selectionBounds.setBounds(view.getX(true), view.getY(true), b.getWidth(), b.getHeight());
            }
        }
        if (point != null) {
            setTouchPoint(point.a, point.b);
        }
    }

    public void markResetPending() {
        pending = true;
    }

    public void onObjectChanged(Object info) {
        // A null change drops the selection. Either way the editor is marked dirty.
        if (info == null) {
            resetSelection();
        }
        dirty = true;
    }

    public void onObjectChanged(Object[] info) {
        dirty = true;
        // A null or empty array also drops the selection.
        if (info == null || info.length == 0) {
            resetSelection();
        }
    }

    public void paint(Canvas canvas, float zoom, FTView view) {
        if (view != null) {
            // A null view keeps the view followed before.
            followView = view;
        }
        paintSelection(canvas, zoom);
    }

    public void release() {
        dispose();
    }

    /**
     * Clears every drag position and the down-point flag along with the drag modes.
     */
    public void resetDragState() {
        dragging = false;
        handleDragging = false;
        dragMode = 0;
        dragStart = 0;
        dragWidth = 0;
        dragPosition = 0;
        dragPosition2 = 0;
        downPointSet = false;
    }

    public void resetSelection() {
        // Only the selection is dropped: table and followView stay, so getActiveTable and isReady
        // still see the model.
        selectedTable = null;
        selectionActive = false;
        selectionVisible = false;
        selectingCells = false;
        selectionBounds.setBounds(0, 0, 0, 0);
        saveSelectionRect();
    }

    public void saveSelectionRect() {
        // highlightRect is static, so the instance that saves last sets what every instance reads
        // back.
        highlightRect.a = selectionBounds.x;
        highlightRect.b = selectionBounds.y;
        highlightRect.c = selectionBounds.width;
        highlightRect.d = selectionBounds.height;
    }

    public void setDragPosition(float dragPosition) {
        this.dragPosition = dragPosition;
    }

    public void setDragPosition2(float dragPosition2) {
        this.dragPosition2 = dragPosition2;
    }

    public void setDragStart(float dragStart) {
        this.dragStart = dragStart;
    }

    public void setDragWidth(float dragWidth) {
        this.dragWidth = dragWidth;
    }

    public void setLastPoint(float x, float y) {
        lastTouchX = x;
        lastTouchY = y;
        // A new object goes into the static lastPoint, so another instance can read it after this
        // one is done.
        lastPoint = new n.b(x, y);
    }

    public void setTable(FTView view) {
        this.followView = view;
        // Unlike locateSelection, this leaves selectedTable and the rectangle as they were.
        this.table = view == null ? null : view.getTable();
    }

    public void setTouchMode(Object mode) {
        touchMode = mode instanceof Integer ? (Integer) mode : -1;
    }

    public void startCellDrag() {
        dragging = true;
        dragMode = 3;
    }

    public void updateSelection(STWord word, TableModel table, ViewBounds bounds, FTView view, float x, float y) {
        // Null bounds keep the old rectangle, but the selection is still saved and shown.
        this.word = word;
        this.selectedTable = table;
        this.table = table;
        this.followView = view;
        if (bounds != null) {
            selectionBounds.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        }
        setTouchPoint(x, y);
        saveSelectionRect();
        selectionVisible = true;
    }

    public void dispose() {
        // The selection is cleared before the references are dropped. Afterwards isEnabled and
        // isReady are false, and getView and getTableView return null.
        resetSelection();
        word = null;
        followView = null;
        currentView = null;
        table = null;
    }

    /** Moves the selection rectangle to where a drag has taken it. */
    public void setDragBounds(float x, float y, float width, float height) {
        // highlightRect is not updated, so it keeps the rectangle from before the drag until
        // saveSelectionRect or updateSelectionRect runs.
        selectionBounds.setBounds(x, y, width, height);
    }
}
