/*
 * Keeps a sheet's shapes in step with its cells when rows or columns are added, removed, hidden or
 * resized, and wraps each change in undoable steps. The public adjustFor methods list the
 * manager's objects, snapshot them into SnapshotEdit steps, then move them. alignObjects handles
 * range changes through adjustObject, which compares shapes against the band that
 * captureSelectionBounds must store first. reflowObjects reanchors or refits shapes over a row or
 * column span. Both passes finish by refreshing elbow connectors once every shape has moved, since
 * a connector depends on both of its end shapes; beginEdit and endEdit bracket an edit with a
 * snapshot.
 */
package emo.ss.autoshape;

import com.android.a.a.d.n;
import com.android.a.a.d.p;

import emo.editor.control.EditableObject;
import emo.book.model.BaseTableView;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import app.doors.CellRange;
import app.doors.Copyable;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.doors.undo.PasteResult;
import emo.autosave.DocumentSaver;
import emo.graphics.ObjectEditView;
import emo.graphics.ShapeSelectionEvent;
import app.shape.edit.LayoutHelper;
import app.shape.edit.ShapeLayoutAction;
import emo.drawing.shape.GroupShape;
import emo.drawing.shape.GroupShape2;
import emo.drawing.shape.ShapeHelper;
import emo.elbow.AdjustableShape;
import emo.elbow.ElbowConnector;
import emo.elbow.ShapeObject;
import emo.main.MainApp;
import emo.ss.layout.SheetLayoutUtil;

import java.util.HashMap;
import java.util.Vector;

/**
 * Holds one sheet view and the per-operation state that the move methods read: the axis, the
 * selection band, the cached sheet width, the open edit and the target. Callers set the axis and
 * capture the band before adjusting for a range.
 */
public class LayoutAdjuster
        implements Copyable {
    /**
     * Workbook of the view, replaced together with context by setContext.
     */
    Workbook owner;
    /**
     * The sheet view whose manager lists the shapes and whose row and column geometry every offset
     * is measured against.
     */
    private BaseTableView context;
    /**
     * Selection band as left, top, right, bottom in sheet units, filled by captureSelectionBounds
     * and read by computeMoveDelta and computeResizeDelta; while it is null, adjustObject does
     * nothing.
     */
    private float[] bounds;
    /**
     * Passed to alignObject as its reflowType (0 columns, 1 rows, 2 and 3 limited forms) and also
     * read by computeSelectionBounds and computeResizeDelta; setAxis keeps horizontal in step with
     * it.
     */
    private int axis = 1;
    /**
     * Sheet width cached by each adjustFor method before moving shapes, used to mirror x positions
     * on right-to-left sheets.
     */
    private int sheetWidth;
    /**
     * True for axis 1 or 3, where computeMoveDelta moves top and bottom edges across rows; false
     * moves left and right edges across columns.
     */
    private boolean horizontal = true;

    public LayoutAdjuster(BaseTableView view) {
        context = view;
        owner = view.getWorkbook();
    }

    /** Where the sheet's shapes were when beginEdit was called; null when no edit is open. */
    private SnapshotEdit pendingEdit;
    /** The shape an edit is working on, if any. */
    private EditableObject target;

    /** Records where every shape of the sheet is, before an operation that may move them. */
    public void beginEdit(EditableObject target) {
        this.target = target;
        pendingEdit = new SnapshotEdit(context);
    }

    /**
     * The undo step that puts the shapes back where beginEdit found them (its redo puts them back
     * where they are now); null when no edit was begun.
     */
    public Edit endEdit() {
        SnapshotEdit edit = pendingEdit;
        // Cleared before returning, so a second call gives null rather than the same step again.
        pendingEdit = null;
        target = null;
        return edit;
    }

    /** The undo step of the shapes' moves since beginEdit, or since now when none was begun. */
    public Edit createEdit() {
        if (pendingEdit == null) {
            return new SnapshotEdit(context);
        }
        return endEdit();
    }

    /**
     * Closes the edit that beginEdit opened, after moving the shapes over the rows (rows true) or
     * columns that changed, and returns the undo step of those moves.
     */
    public Edit endEdit(Vector ranges, boolean rows) {
        // The snapshot from beginEdit is discarded; the returned step is the one
        // adjustForSelection builds around its own moves, with rows choosing whether the ranges'
        // rows or columns are used.
        pendingEdit = null;
        target = null;
        return adjustForSelection(ranges, rows);
    }

    /** Drops an edit that beginEdit opened, without making its undo step; target becomes current. */
    public void clearEdit(EditableObject target) {
        pendingEdit = null;
        this.target = target;
    }

    /**
     * Forgets the open edit, the target shape and the selection bounds that captureSelectionBounds
     * stored, so that no later move works from a layout the sheet no longer has.
     */
    public void reset() {
        pendingEdit = null;
        target = null;
        bounds = null;
    }

    /** Moves the shapes to follow their cells over the given rows (all rows when null). */
    public void update(Vector rowRanges) {
        // Rows are always the axis here; a null or empty vector makes reflowObjects visit every
        // shape.
        adjustForSelection(rowRanges, true);
    }

    public void setTarget(EditableObject target) {
        this.target = target;
    }

    public EditableObject getTarget() {
        return target;
    }

    /** Makes target the shape the adjuster works on; null drops the current one. */
    public void select(EditableObject target) {
        setTarget(target);
    }

    /**
     * Tells where an object lies against the span startRow..endRow, which holds rows when
     * checkRows is true and columns otherwise: -1 when the object ends before the span, 1 when it
     * starts after it, 0 when it overlaps or when either bound is -1. For span 5..8, an object
     * over rows 2..3 gives -1, rows 10..12 gives 1 and rows 7..11 gives 0. Start and end are
     * compared through min and max, so reversed anchors work too.
     */
    private int overlapsRange(int startRow, int endRow, boolean checkRows, EditableObject object) {
        int result;
        result = 0;
        if (startRow != -1 && endRow != -1) {
            if (checkRows) {
                if (Math.max(object.getStartRow(), object.getEndRow()) < startRow) {
                    return -1;
                }
                if (Math.min(object.getStartRow(), object.getEndRow()) > endRow) {
                    result = 1;
                }
            } else {
                if (Math.max(object.getStartCol(), object.getEndCol()) < startRow) {
                    return -1;
                }
                if (Math.min(object.getStartCol(), object.getEndCol()) > endRow) {
                    result = 1;
                }
            }
        }

        return result;
    }

    /**
     * Builds the layout undo step for the shapes. When ShapeUtils.expandGroups returns a different
     * array, the step covers the original objects followed by those expanded entries that have a
     * bound editor, taken from last to first; when it returns null the original objects are used
     * as they are. Returns null when both are null, or when the manager has no chart listener.
     */
    private Edit createEditAction(EditableObject objects[], AutoShapeManager aam) {
        EditableObject editableObject[] = ShapeUtils.expandGroups(objects);
        if (editableObject == null) {
            if (objects == null) {
                return null;
            }
            editableObject = objects;
        }
        EditableObject object[];
        if (editableObject != objects) {
            // Counted first so the combined array can be sized exactly: objects.length plus the
            // bound entries.
            int boundCount = 0;
            for (int i = editableObject.length - 1; i >= 0; i--) {
                if (editableObject[i].getBoundEditor() != null) {
                    boundCount++;
                }
            }
            object = new EditableObject[boundCount + objects.length];
            int index = objects.length;
            System.arraycopy(objects, 0, object, 0, index);
            for (int i = editableObject.length - 1; i >= 0; i--) {
                if (editableObject[i].getBoundEditor() != null) {
                    object[index++] = editableObject[i];
                }
            }

        } else {
            object = editableObject;
        }
        ObjectEditView chartListener = aam.getChartListener();
        if (chartListener != null) {
            return new ShapeLayoutAction(chartListener.getMediator(), object, 10, true, false);
        } else {
            return null;
        }
    }

    /**
     * Applies a range change to one anchored object: 0 shifts its columns, 1 its rows, 2 shifts
     * columns only for objects whose rows lie inside the range's rows, and 3 shifts rows only for
     * objects whose columns lie inside the range's columns. Any other value leaves the object
     * alone.
     */
    private void alignObject(CellRange range, EditableObject object, boolean mirror, int reflowType) {
        switch (reflowType) {
            case 0:
                shiftObject(object, mirror, range.getStartColumn(), range.getEndColumn(), object.getStartCol(), object.getEndCol());
                break;

            case 1:
                shiftObjectRows(object, mirror, range.getStartRow(), range.getEndRow(), object.getStartRow(), object.getEndRow());
                break;

            case 2:
                if (object.getStartRow() >= range.getStartRow() && object.getEndRow() <= range.getEndRow()) {
                    shiftObject(object, mirror, range.getStartColumn(), range.getEndColumn(), object.getStartCol(), object.getEndCol());
                }
                break;

            case 3:
                if (object.getStartCol() >= range.getStartColumn() && object.getEndCol() <= range.getEndColumn()) {
                    shiftObjectRows(object, mirror, range.getStartRow(), range.getEndRow(), object.getStartRow(), object.getEndRow());
                }
                break;
        }
    }

    /**
     * Moves every listed object for a range change, repainting only those whose anchors or bounds
     * differ from the snapshot taken just before. Connectors are refreshed in a second loop so
     * that each one sees the final position of both shapes it joins; refreshing inside the first
     * loop could use a shape not yet moved.
     */
    private void alignObjects(CellRange range, boolean mirror, EditableObject objects[]) {
        DocumentSaver saver = context.getWorkbook().getMainSave();
        DoorsRecord owner = context.getHost();
        for (int i = 0; i < objects.length; i++) {
            ObjectSnapshot obj = new ObjectSnapshot(objects[i]);
            adjustObject(context, range, objects[i], mirror);
            if (obj.changed(objects[i])) {
                objects[i].onPaint(saver, owner, 49, objects[i].getAttrValue(), false, 0);
            }
        }

        for (int i = 0; i < objects.length; i++) {
            ShapeObject shapeObject = objects[i].getShape();
            // A connector at top level and connectors inside a group are both refreshed; group
            // children are visited from last to first.
            if (shapeObject instanceof ElbowConnector) {
                updateGroupLayout(shapeObject);
                continue;
            }
            if (objects[i].isGroup()) {
                EditableObject children[] = ((GroupShape2) objects[i]).getChildren2();
                for (int j = children.length - 1; j >= 0; j--) {
                    shapeObject = children[j].getShape();
                    if (shapeObject instanceof ElbowConnector) {
                        updateGroupLayout(shapeObject);
                    }
                }

            }
        }

    }

    /**
     * Refreshes one elbow connector when both of its linked shapes exist and report change state
     * 0. The connector is marked updatable and getRenderShape is called only for its effect, its
     * returned shape being ignored. The argument must be an ElbowConnector, as the cast fails
     * otherwise.
     */
    public static void updateGroupLayout(ShapeObject edgeShape) {
        ElbowConnector edge = (ElbowConnector) edgeShape;
        EditableObject first = edge.getRenderer();
        EditableObject last = edge.getEditorRenderer();
        if (first != null && first.getChangeState() == 0 && last != null && last.getChangeState() == 0) {
            edge.setUpdatable(true);
            edge.getRenderShape();
        }
    }

    /**
     * Moves each edge of an object by the given deltas: startX and startY are added to left and
     * top, endX and endY to right and bottom. The frame is set as left, top, width, height, so the
     * new width is the moved right minus the moved left.
     */
    private void setBoundsAdjusted(EditableObject object, float startX, float startY, float endX, float endY) {
        float x1 = object.getLeft();
        float y1 = object.getTop();
        float x2 = object.getRight();
        float y2 = object.getBottom();
        float boundsWidth = object.getWidth();
        float boundsHeight = object.getHeight();
        // For a quarter-turned shape the stored box is swapped to the box seen on screen about the
        // same centre. With width 40 and height 20, dw is 20 and dh is 10, so left moves in by 10,
        // top up by 10, right in by 10 and bottom down by 10, giving a box 20 wide and 40 tall.
        if (ShapeUtils2.isRotatedVertical(object.getBaseline())) {
            float dw = boundsWidth / 2.0F;
            float dh = boundsHeight / 2.0F;
            x1 = x1 + dw - dh;
            y1 = y1 + dh - dw;
            x2 = x2 - dw + dh;
            y2 = y2 - dh + dw;
        }
        float newLeft = x1 + startX;
        float newTop = y1 + startY;
        float newWidth = x2 + endX - newLeft;
        float newHeight = y2 + endY - newTop;
        // The moved visual box is turned back the same way, and width and height swap so setFrame
        // receives the stored orientation.
        if (ShapeUtils2.isRotatedVertical(object.getBaseline())) {
            float halfHeight = newHeight / 2.0F;
            float halfWidth = newWidth / 2.0F;
            newLeft = newLeft - halfHeight + halfWidth;
            newTop = newTop - halfWidth + halfHeight;
            float tmp1 = newHeight;
            newHeight = newWidth;
            newWidth = tmp1;
        }
        boolean isRotated = false;
        // A group's hit sector is read before its bounds are refreshed with true, and the group is
        // refreshed again with that saved value after the frame changes.
        if (object instanceof GroupShape) {
            GroupShape group = (GroupShape) object;
            isRotated = group.getHitSector();
            group.refreshBounds(true);
        }
        object.setFrame(newLeft, newTop, newWidth, newHeight);
        if (object instanceof GroupShape) {
            ((GroupShape) object).refreshBounds(isRotated);
        }
        // Objects of kind 10 also notify the manager after the move.
        if (object.getKind() == 10) {
            context.getManager().call(16, object);
        }
    }

    /**
     * Sets an object's edges directly, bracketing the call with setSuspended(false) and
     * setSuspended(true) and, for groups, with the same refreshBounds sequence as
     * setBoundsAdjusted.
     */
    private void applyBounds(EditableObject object, float newLeft, float newTop, float newRight, float newBottom, boolean useRTL) {
        boolean isRotated = false;
        if (object instanceof GroupShape) {
            GroupShape group = (GroupShape) object;
            isRotated = group.getHitSector();
            group.refreshBounds(true);
        }
        object.setSuspended(false);
        float left;
        float right;
        float top;
        float bottom;
        // Auto shapes take their flipped edges in swapped order: a horizontally flipped shape gets
        // newRight as its left and newLeft as its right, and a vertical flip swaps top and bottom
        // the same way; other shapes get the edges unchanged.
        if (ShapeHelper.isAutoShape(object.getShapeType())) {
            if (object.isFlipH()) {
                left = newRight;
                right = newLeft;
            } else {
                left = newLeft;
                right = newRight;
            }

            if (object.isFlipV()) {
                top = newBottom;
                bottom = newTop;
            } else {
                top = newTop;
                bottom = newBottom;
            }
            object.setBounds(left, top, right, bottom, useRTL);
        } else {
            object.setBounds(newLeft, newTop, newRight, newBottom, useRTL);
        }
        object.setSuspended(true);
        if (object instanceof GroupShape) {
            ((GroupShape) object).refreshBounds(isRotated);
        }
    }

    /**
     * Moves an object so its top-left sits at the start cell plus the offsets while keeping its
     * current width and height, then recomputes the end cell and extents from where the
     * bottom-right lands.
     */
    private void positionObject(EditableObject object, float offsetX, float offsetY, int startCol, int startRow, float extentX, float extentY, int endCol, int endRow) {
        float boundsWidth = object.getWidth();
        float boundsHeight = object.getHeight();
        // columnOffset and rowOffset give the sheet position of the cell's leading edge; with
        // columns 0 to 2 spanning 60 in all, startCol 3 and offsetX 5 give left 65.
        float left = columnOffset(startCol) + offsetX;
        float top = rowOffset(startRow) + offsetY;
        if (ShapeUtils2.isRotatedVertical(object.getBaseline())) {
            float dw = boundsWidth / 2.0F;
            float dh = boundsHeight / 2.0F;
            left = left - dw + dh;
            top = top - dh + dw;
        }
        // Right-to-left sheets mirror x against the width cached by the calling adjustFor method.
        if (context.isRightToLeft()) {
            left = sheetWidth - left;
        }
        applyBounds(object, left, top, boundsWidth + left, boundsHeight + top, true);
        // locateCell returns row, column and the two in-cell offsets at indexes 0 to 3, here for
        // the bottom-right corner.
        float result[] = CellTextUtil.locateCell(context, object.getRight(), object.getBottom(), object, false);
        object.setEndCol((int) result[1]);
        object.setEndRow((int) result[0]);
        object.setExtentX(result[2]);
        object.setExtentY(result[3]);
    }

    /**
     * Refits an object to its anchor cells after the sheet layout changed. With reflowType 0 the
     * shape is stretched so its corners match the start and end cells; with any other value it
     * keeps its size and is placed at the start cell by positionObject.
     */
    private void adjustObjectToCells(EditableObject object, int reflowType) {
        int startRow = object.getStartRow();
        int startCol = object.getStartCol();
        int endRow = object.getEndRow();
        int endCol = object.getEndCol();
        float startOffsetY = 0.0F;
        // An anchor offset survives only when its row or column is hidden, and then it is capped
        // at that row's height or column's width; a visible anchor uses offset 0. A start offset
        // of 12 in a hidden row of height 8 becomes 8.
        if (!context.isRowVisible(startRow)) {
            float offsetY = object.getStartYOffset();
            float rowHeight = context.getRowHeight(startRow);
            startOffsetY = offsetY > rowHeight ? rowHeight : offsetY;
        }
        float startOffsetX = 0.0F;
        if (!context.isColumnVisible(startCol)) {
            float offsetX = object.getStartXOffset();
            float columnWidth = context.getColumnWidth(startCol);
            startOffsetX = offsetX > columnWidth ? columnWidth : offsetX;
        }
        float endOffsetY = 0.0F;
        if (!context.isRowVisible(endRow)) {
            float extentY = object.getExtentY();
            float rowHeight = context.getRowHeight(endRow);
            endOffsetY = extentY > rowHeight ? rowHeight : extentY;
        }
        float endOffsetX = 0.0F;
        if (!context.isColumnVisible(endCol)) {
            float extentX = object.getExtentX();
            float columnWidth = context.getColumnWidth(endCol);
            endOffsetX = extentX > columnWidth ? columnWidth : extentX;
        }
        if (reflowType == 0) {
            float x1 = columnOffset(startCol) + startOffsetX;
            float y1 = rowOffset(startRow) + startOffsetY;
            float x2 = columnOffset(endCol) + endOffsetX;
            float y2 = rowOffset(endRow) + endOffsetY;
            float boundsWidth = Math.abs(x2 - x1);
            float boundsHeight = Math.abs(y2 - y1);
            // For a quarter-turned shape the stretched box is swapped between stored and visual
            // orientation about its centre; the direction of the correction reverses on
            // right-to-left sheets because x is mirrored afterwards.
            if (ShapeUtils2.isRotatedVertical(object.getBaseline())) {
                float dw = boundsWidth / 2.0F;
                float dh = boundsHeight / 2.0F;
                if (context.isRightToLeft()) {
                    x1 = x1 - dw + dh;
                    y1 = y1 - dh + dw;
                    x2 = x2 + dw - dh;
                    y2 = y2 + dh - dw;
                } else {
                    x1 = x1 + dw - dh;
                    y1 = y1 + dh - dw;
                    x2 = x2 - dw + dh;
                    y2 = y2 - dh + dw;
                }
            }
            // Both corners are mirrored against the cached sheet width and handed to applyBounds
            // in that mirrored order.
            if (context.isRightToLeft()) {
                x1 = sheetWidth - x1;
                x2 = sheetWidth - x2;
            }
            applyBounds(object, x1, y1, x2, y2, true);
        } else {
            positionObject(object, startOffsetX, startOffsetY, startCol, startRow, endOffsetX, endOffsetY, endCol, endRow);
        }
    }

    /**
     * Keeps the shape where it is and moves its anchors instead: the start cell and offsets come
     * from the top-left corner, the end cell and extents from the bottom-right. The last argument
     * of locateCell is true for the start corner and false for the end corner.
     */
    private void applyLayoutBounds(EditableObject object) {
        float result[] = CellTextUtil.locateCell(context, object.getLeft(), object.getTop(), object, true);
        object.setStartCol((int) result[1]);
        object.setStartRow((int) result[0]);
        object.setStartXOffset(result[2]); // joined: the start-cell offset the loaders set (first-commit twin: RecordParser.4 transformShape setStartOffsetX)
        object.setStartYOffset(result[3]);
        result = CellTextUtil.locateCell(context, object.getRight(), object.getBottom(), object, false);
        object.setEndCol((int) result[1]);
        object.setEndRow((int) result[0]);
        object.setExtentX(result[2]);
        object.setExtentY(result[3]);
    }

    /**
     * The reverse of applyLayoutBounds: computes pixel corners from the anchor cells and offsets
     * with SheetLayoutUtil.computeCellRect and sets them as the bounds. The view must be a
     * SheetView, since the cast fails otherwise.
     */
    private void updateObjectBounds(EditableObject object, BaseTableView table) {
        n.b topLeft = (n.b) SheetLayoutUtil.computeCellRect(
                (emo.book.model.SheetView) table,
                object.getStartRow(),
                object.getStartCol(),
                object.getStartXOffset(),
                object.getStartYOffset());
        n.b bottomRight = (n.b) SheetLayoutUtil.computeCellRect(
                (emo.book.model.SheetView) table,
                object.getEndRow(),
                object.getEndCol(),
                object.getExtentX(),
                object.getExtentY());
        // A quarter-turned shape gets the anchored box swapped about its centre, as in
        // setBoundsAdjusted, and is always set with the right-to-left flag true.
        if (ShapeUtils2.isRotatedVertical(object.getBaseline())) {
            float x1 = topLeft.a;
            float y1 = topLeft.b;
            float x2 = bottomRight.a;
            float y2 = bottomRight.b;
            float dw = (x2 - x1) / 2.0F;
            float dh = (y2 - y1) / 2.0F;
            object.setSuspended(false);
            object.setBounds(x1 + dw - dh, y1 + dh - dw, x2 - dw + dh, y2 - dh + dw, true);
        } else {
            object.setSuspended(false);
            // Other shapes pass false for special and placeholder types.
            boolean useRTL = !ShapeUtils2.isSpecialType(object.getShapeType(), false)
                    && !ShapeHelper.isPlaceholderType(object.getShapeType(), false);
            object.setBounds(topLeft.a, topLeft.b, bottomRight.a, bottomRight.b, useRTL);
        }
        object.setSuspended(true);
    }

    /**
     * Puts one object back to a captured snapshot: bounds first, then the anchor cells, offsets
     * and extents, then a repaint; the bounds come from the snapshot's left, top, right and
     * bottom. Kind 10 objects are pinned even when nothing changed, while an unchanged object is
     * otherwise left untouched and not repainted. The captured change state is not set here;
     * SnapshotEdit sets it separately.
     */
    static void restoreSnapshot(EditableObject object, ObjectSnapshot objSaver, DocumentSaver documentSaver, DoorsRecord doorsRecord) {
        if (object.getKind() == 10) {
            object.setPinned(true);
        }
        if (!objSaver.changed(object)) {
            return;
        }
        boolean isRotated = false;
        if (object instanceof GroupShape) {
            GroupShape group = (GroupShape) object;
            isRotated = group.getHitSector();
            group.refreshBounds(true);
        }
        object.setSuspended(false);
        object.setBounds(
                (float) objSaver.position.a(),
                (float) objSaver.position.b(),
                (float) objSaver.size.a(),
                (float) objSaver.size.b(),
                true);
        object.setSuspended(true);
        if (object instanceof GroupShape) {
            ((GroupShape) object).refreshBounds(isRotated);
        }
        object.setStartRow(objSaver.startRow);
        object.setStartCol(objSaver.startCol);
        object.setEndRow(objSaver.endRow);
        object.setEndCol(objSaver.endCol);
        object.setStartXOffset(objSaver.offsetX);
        object.setStartYOffset(objSaver.offsetY);
        object.setExtentX(objSaver.extentX);
        object.setExtentY(objSaver.extentY);
        object.onPaint(documentSaver, doorsRecord, 49, object.getAttrValue(), false, 0);
    }

    /**
     * Refits every object over the span startRow..endRow, which holds rows when checkRows is true
     * and columns otherwise; -1 for both bounds means every object. Objects that end before the
     * span are skipped, while those after it are still refitted because their cell positions
     * moved. The manager is suspended and loses its focus object before any move.
     */
    private void reflowObjects(BaseTableView table, int startRow, int endRow, boolean checkRows, EditableObject objects[]) {
        ((AutoShapeManager) table.getManager()).setSuspended(true);
        ((AutoShapeManager) table.getManager()).setFocusObject(null);
        DocumentSaver documentSaver = table.getWorkbook().getMainSave();
        DoorsRecord doorsRecord = table.getHost();
        for (int index = 0; index < objects.length; index++) {
            EditableObject object = objects[index];
            if (overlapsRange(startRow, endRow, checkRows, object) == -1) {
                continue;
            }
            ObjectSnapshot objSaver = new ObjectSnapshot(object);
            int renderMode = object.getRenderMode();
            if (object.getKind() == 10) {
                object.setPinned(true);
            }
            // Render mode 0, and kind 10 objects whose anchor state is 1 or whose change state is
            // above 0, first get a visibility check. Change state 1 skips the object at once;
            // otherwise it is skipped when adjustObjectState returns true or its change state is
            // above 0, so only objects it reports hidden with change state 0 or less fall through
            // to the refit.
            if (renderMode == 0 || object.getKind() == 10 && (object.getAnchorState() == 1 || object.getChangeState() > 0)) {
                if (object.getChangeState() == 1) {
                    continue;
                }
                boolean affected = adjustObjectState(table, object);
                if (object.getChangeState() > 0 && !affected || affected) {
                    continue;
                }
            }
            // Render mode 2 keeps the shape and reanchors it and, for a group, each child; any
            // other mode refits the shape to its cells, stretching only for mode 0.
            if (renderMode == 2) {
                applyLayoutBounds(object);
                if (object.isGroup()) {
                    EditableObject children[] = ((GroupShape2) object).getChildren2();
                    for (int childIndex = 0; childIndex < children.length; childIndex++) {
                        applyLayoutBounds(children[childIndex]);
                    }

                }
            } else {
                adjustObjectToCells(object, renderMode);
            }
            // Repainting is limited to objects whose snapshot shows a change, with the object
            // unsuspended for the call.
            if (objSaver.changed(object)) {
                object.setSuspended(false);
                object.onPaint(documentSaver, doorsRecord, 49, object.getAttrValue(), false, 0);
                object.setSuspended(true);
            }
        }

        // A second pass, after all shapes have moved, refreshes connectors and then drags the
        // handles of adjustable shapes onto their linked shapes.
        for (int i = 0; i < objects.length; i++) {
            EditableObject obj = objects[i];
            ShapeObject shapeObject = obj.getShape();
            if (shapeObject instanceof ElbowConnector) {
                updateGroupLayout(shapeObject);
            } else if (obj.isGroup()) {
                EditableObject children[] = ((GroupShape2) obj).getChildren2();
                for (int childIndex = children.length - 1; childIndex >= 0; childIndex--) {
                    ShapeObject childShape = children[childIndex].getShape();
                    if (childShape instanceof ElbowConnector) {
                        updateGroupLayout(childShape);
                    }
                }
            }
            if (shapeObject instanceof AdjustableShape) {
                // Re-attach the connector ends to the connection points of the shapes they link
                AdjustableShape adjustableShape = (AdjustableShape) shapeObject;
                EditableObject startShape = adjustableShape.getRenderer();
                if (startShape != null) {
                    // Handle 0 follows the start shape's connection point at getStartIndex and
                    // handle 1 the end shape's at getEndIndex; a missing end is left where it is.
                    adjustableShape.moveHandle(startShape.getConnectPoints()[adjustableShape.getStartIndex()], 0);
                }
                EditableObject endShape = adjustableShape.getEditorRenderer();
                if (endShape != null) {
                    adjustableShape.moveHandle(endShape.getConnectPoints()[adjustableShape.getEndIndex()], 1);
                }
            }
        }

    }

    /**
     * Moves one object for a range change using the band in bounds. Render mode 2 objects of kind
     * 10 get only the anchor-based shift from computeResizeDelta; other mode 2 objects are laid
     * out by LayoutHelper. Mode 0 objects have their anchor cells shifted by alignObject along
     * axis. Other modes get edge deltas from computeMoveDelta, replaced for kind 10 by
     * computeResizeDelta, and are not moved when computeMoveDelta returns null.
     */
    private void adjustObject(BaseTableView table, CellRange range, EditableObject object, boolean mirror) {
        if (bounds == null) {
            return;
        }
        ((AutoShapeManager) table.getManager()).setSuspended(true);
        // Starts as four zeros, so computeResizeDelta leaves the object in place unless one of its
        // cases applies.
        float[] delta = new float[4];
        int renderMode = object.getRenderMode();
        if (renderMode == 2) {
            if (object.getKind() == 10) {
                delta = computeResizeDelta(object, range, delta, mirror);
                setBoundsAdjusted(object, delta[0], delta[1], delta[2], delta[3]);
                object.setPinned(true);
            } else {
                LayoutHelper.layoutObject(object);
            }
        } else if (renderMode == 0) {
            alignObject(range, object, mirror, axis);
        } else {
            p.b rect = getObjectRect(object);
            float[] adjustedBounds = computeMoveDelta(rect, renderMode, mirror);
            if (adjustedBounds != null) {
                if (object.getKind() == 10) {
                    adjustedBounds = computeResizeDelta(object, range, adjustedBounds, mirror);
                }
                setBoundsAdjusted(object, adjustedBounds[0], adjustedBounds[1], adjustedBounds[2], adjustedBounds[3]);
            }
        }
    }

    /**
     * Shifts an object's column anchors for the columns reflowStart..reflowEnd, given its current
     * columns shiftStart..shiftEnd. With mirror false the span is taken out: columns after it move
     * back by its width and columns inside it collapse onto reflowStart with zero offset. With
     * mirror true the span is opened: an object starting at or after reflowStart moves forward by
     * its width, and one that reflowStart falls inside grows at its end. Objects the span does not
     * reach return without changing bounds; all others get bounds recomputed from the new anchors.
     */
    private void shiftObject(EditableObject object, boolean mirror, int reflowStart, int reflowEnd, int shiftStart, int shiftEnd) {
        if (!mirror) {
            if (reflowStart >= 0 && reflowStart <= shiftStart) {
                if (reflowEnd < shiftStart) {
                    // Taking out columns 2..3 (width 2) from an object over 5..7 gives 3..5.
                    int shift = reflowEnd - reflowStart + 1;
                    object.setStartCol(shiftStart - shift);
                    object.setEndCol(shiftEnd - shift);
                } else {
                    // The arithmetic reduces to reflowStart, pulling the start back to the first
                    // removed column. If the end was removed too it also lands on reflowStart with
                    // extent 0; otherwise it moves back by the span width, so columns 2..3 taken
                    // from an object over 3..6 give 2..4.
                    object.setStartCol(shiftStart - (shiftStart - reflowStart));
                    object.setStartXOffset(0.0F);
                    if (reflowEnd >= shiftEnd) {
                        object.setEndCol(shiftEnd - (shiftEnd - reflowStart));
                        object.setExtentX(0.0F);
                    } else {
                        object.setEndCol(shiftEnd - (reflowEnd - reflowStart + 1));
                    }
                }
            } else {
                // Here the span starts inside the object, so only the end moves or, when the end
                // was removed, collapses onto reflowStart.
                if (reflowStart > shiftEnd) {
                    return;
                }
                if (reflowEnd >= shiftEnd) {
                    object.setEndCol(shiftEnd - (shiftEnd - reflowStart));
                    object.setExtentX(0.0F);
                } else {
                    object.setEndCol(shiftEnd - (reflowEnd - reflowStart + 1));
                }
            }
        } else if (reflowStart >= 0 && reflowStart <= shiftStart) {
            // Opening columns 2..4 (width 3) at an object over 2..5 gives 5..8.
            object.setStartCol(shiftStart + (reflowEnd - reflowStart) + 1);
            object.setEndCol(shiftEnd + (reflowEnd - reflowStart) + 1);
        } else if (reflowStart > shiftStart && reflowStart <= shiftEnd) {
            object.setEndCol(shiftEnd + (reflowEnd - reflowStart) + 1);
        } else {
            return;
        }
        updateObjectBounds(object, context);
    }

    /**
     * Sets the same state on each object; used to carry a group's state to its children.
     */
    static void setObjectsState(EditableObject objects[], int state) {
        for (int i = 0; i < objects.length; i++) {
            objects[i].setState(state);
        }
    }

    /**
     * True only when every row in the inclusive range is visible; reversed bounds are swapped
     * first, so 7..4 checks rows 4 to 7.
     */
    private static boolean allRowsVisible(BaseTableView table, int startRow, int endRow) {
        if (startRow > endRow) {
            int tmp = startRow;
            startRow = endRow;
            endRow = tmp;
        }
        for (int i = startRow; i <= endRow; i++) {
            if (!table.isRowVisible(i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Marks an object visible (state 2) or hidden (state 0) and returns whether it is visible. A
     * kind 10 object counts as visible when either its anchor row or anchor column is visible;
     * otherwise, outside render mode 0, it is hidden without further checks. Other objects, and
     * kind 10 objects in mode 0, are hidden only when some row and some column of their anchor
     * span are hidden, so one hidden column with all rows visible still counts as visible. Groups
     * pass the result to their children.
     */
    public static boolean adjustObjectState(BaseTableView table, EditableObject object) {
        if (object.getKind() == 10) {
            int anchorRow = object.getAnchorRow();
            int anchorCol = object.getAnchorCol();
            if (table.isRowVisible(anchorRow) || table.isColumnVisible(anchorCol)) {
                object.setState(2);
                return true;
            }
            if (object.getRenderMode() != 0) {
                object.setState(0);
                return false;
            }
        }
        int startRow = object.getStartRow();
        int endRow = object.getEndRow();
        int startCol = object.getStartCol();
        int endCol = object.getEndCol();
        boolean rowVisible = allRowsVisible(table, startRow, endRow);
        boolean colVisible = allColumnsVisible(table, startCol, endCol);
        if (!rowVisible && !colVisible) {
            object.setState(0);
            if (object.isGroup()) {
                setObjectsState(((GroupShape2) object).getChildren2(), 0);
            }
            return false;
        } else {
            object.setState(2);
            if (object.isGroup()) {
                setObjectsState(((GroupShape2) object).getChildren2(), 2);
            }
            return true;
        }
    }

    /**
     * Works out how far each edge of an object moves when the band in bounds is taken out (mirror
     * false) or added (mirror true), returning deltas for left, top, right and bottom that
     * setBoundsAdjusted adds, or null for a shape left alone. Along rows only objects lying wholly
     * inside the band's horizontal extent move; along columns, only those inside its vertical
     * extent. reflowType 1 moves the far edge with the near one, so the shape keeps its size.
     */
    private float[] computeMoveDelta(p.b rect, int reflowType, boolean mirror) {
        float boundsLeft = bounds[0];
        float boundsTop = bounds[1];
        float boundsRight = bounds[2];
        float boundsBottom = bounds[3];
        float deltaLeft = 0.0F;
        // Negative top and left are clamped to 0 for the comparisons, while the far edges are
        // still computed from the raw position.
        float objLeft = rect.a < 0.0F ? 0.0F : rect.a;
        float objRight = rect.a + rect.c;
        float objTop = rect.b < 0.0F ? 0.0F : rect.b;
        float objBottom = rect.b + rect.d;
        // On right-to-left sheets the object's horizontal edges are mirrored against the sheet
        // width before they are compared with the band.
        if (context.isRightToLeft()) {
            float tmpLeft = context.getSheetWidth() - objLeft;
            objLeft = context.getSheetWidth() - objRight;
            objRight = tmpLeft;
        }
        // Objects with almost no extent at the sheet edge along the reflow axis are left alone
        if (horizontal && objTop == 0.0F && (objBottom - objTop) < 1.0F || !horizontal && objLeft == 0.0F && (objRight - objLeft) < 1.0F) {
            return null;
        }
        float deltaTop;
        float deltaRight;
        float deltaBottom;
        if (horizontal) {
            if (boundsLeft <= objLeft && boundsRight >= objRight) {
                float startDelta;
                float endDelta;
                if (mirror) {
                    // Adding rows: an object whose top is at or below the band top moves down by
                    // the band height, one the band top cuts into grows at the bottom only, and
                    // one above it stays.
                    if (boundsTop <= objTop) {
                        startDelta = boundsBottom - boundsTop;
                        endDelta = startDelta;
                    } else {
                        endDelta = boundsTop <= objBottom ? boundsBottom - boundsTop : 0.0F;
                        startDelta = 0.0F;
                    }
                } else if (boundsBottom < objBottom) {
                    endDelta = boundsTop - boundsBottom;
                    if (boundsBottom >= objTop) {
                        startDelta = boundsTop <= objTop ? boundsTop - objTop : 0.0F;
                    } else {
                        startDelta = endDelta;
                    }
                } else if (boundsTop <= objBottom) {
                    endDelta = boundsTop - objBottom;
                    startDelta = boundsTop <= objTop ? boundsTop - objTop : 0.0F;
                } else {
                    endDelta = 0.0F;
                    startDelta = 0.0F;
                }
                deltaTop = startDelta;
                if (reflowType == 1) {
                    deltaBottom = startDelta;
                } else {
                    deltaBottom = endDelta;
                }
            } else {
                deltaTop = 0.0F;
                deltaBottom = 0.0F;
            }
            deltaRight = 0.0F;
        } else {
            // The column case mirrors the row case, with left and right in place of top and
            // bottom.
            if (boundsTop <= objTop && boundsBottom >= objBottom) {
                float endDelta;
                if (mirror) {
                    if (boundsLeft <= objLeft) {
                        deltaLeft = boundsRight - boundsLeft;
                        endDelta = deltaLeft;
                    } else {
                        endDelta = boundsLeft <= objRight ? boundsRight - boundsLeft : 0.0F;
                        deltaLeft = 0.0F;
                    }
                } else if (boundsRight < objRight) {
                    endDelta = boundsLeft - boundsRight;
                    if (boundsRight >= objLeft) {
                        deltaLeft = boundsLeft <= objLeft ? boundsLeft - objLeft : 0.0F;
                    } else {
                        deltaLeft = endDelta;
                    }
                } else if (boundsLeft <= objRight) {
                    endDelta = boundsLeft - objRight;
                    deltaLeft = boundsLeft <= objLeft ? boundsLeft - objLeft : 0.0F;
                } else {
                    endDelta = 0.0F;
                    deltaLeft = 0.0F;
                }
                if (reflowType == 1) {
                    deltaRight = deltaLeft;
                } else {
                    deltaRight = endDelta;
                }
            } else {
                deltaRight = 0.0F;
            }
            deltaTop = 0.0F;
            deltaBottom = 0.0F;
        }
        // The horizontal deltas are mirrored back to the sheet's own direction by negating and
        // swapping them, so -20 on both sides becomes +20 on both.
        if (context.isRightToLeft()) {
            float tmpLeft = -deltaLeft;
            deltaLeft = -deltaRight;
            deltaRight = tmpLeft;
        }
        return new float[]{deltaLeft, deltaTop, deltaRight, deltaBottom};
    }

    /**
     * Adjusts the deltas of a kind 10 object from its anchor cell rather than its bounds, writing
     * into and returning the given array. On axis 1 an anchor row below the range moves top and
     * bottom by the band height, down when mirror is true and up otherwise; axis 0 does the same
     * for columns with left and right.
     */
    private float[] computeResizeDelta(EditableObject object, CellRange range, float[] delta, boolean mirror) {
        int indexRow = object.getAnchorRow();
        int indexCol = object.getAnchorCol();
        if (axis == 1 && indexRow > range.getEndRow()) {
            if (mirror) {
                delta[3] = bounds[3] - bounds[1];
            } else {
                delta[3] = bounds[1] - bounds[3];
            }
            delta[1] = delta[3];
        } else if (axis == 0 && indexCol > range.getEndColumn()) {
            if (mirror) {
                delta[2] = bounds[2] - bounds[0];
            } else {
                delta[2] = bounds[0] - bounds[2];
            }
            delta[0] = delta[2];
        }
        // visibleTest is 1 when no delta was set above or the anchor state is 0. Then an anchor
        // column inside the range with the anchor row at or past the range end replaces the deltas
        // with a vertical move by the band height, and the matching column case with a horizontal
        // move, overriding any earlier value.
        int visibleTest = delta[0] == 0.0F && delta[1] == 0.0F && delta[2] == 0.0F && delta[3] == 0.0F || object.getAnchorState() == 0 ? 1 : 0;
        if (horizontal && indexCol >= range.getStartColumn() && indexCol <= range.getEndColumn() && visibleTest != 0 && indexRow >= range.getEndRow()) {
            delta[0] = 0.0F;
            delta[1] = bounds[3] - bounds[1];
            delta[2] = 0.0F;
            delta[3] = delta[1];
            if (!mirror) {
                delta[1] = -delta[1];
                delta[3] = -delta[3];
            }
        } else if (!horizontal && indexRow >= range.getStartRow() && indexRow <= range.getEndRow() && visibleTest != 0 && indexCol >= range.getEndColumn()) {
            delta[0] = bounds[2] - bounds[0];
            delta[1] = 0.0F;
            delta[2] = delta[0];
            delta[3] = 0.0F;
            if (!mirror) {
                delta[0] = -delta[0];
                delta[2] = -delta[2];
            }
        }
        return delta;
    }

    /**
     * Top of a row in sheet units at scale 1: the total height of rows 0 to row-1.
     */
    private float rowOffset(int row) {
        return context.getRowSpan(0, row - 1, 1.0F);
    }

    /**
     * Left edge of a column in sheet units at scale 1: the total width of columns 0 to col-1.
     */
    private float columnOffset(int col) {
        return context.getColumnSpan(0, col - 1, 1.0F);
    }

    /**
     * True only when every column in the inclusive range is visible; reversed bounds are swapped
     * first.
     */
    private static boolean allColumnsVisible(BaseTableView table, int startCol, int endCol) {
        if (startCol > endCol) {
            int tmp = startCol;
            startCol = endCol;
            endCol = tmp;
        }
        for (int col = startCol; col <= endCol; col++) {
            if (!table.isColumnVisible(col)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Row counterpart of shiftObject, with the same cases, applied to start and end rows and to
     * the vertical offset and extent. Taking out rows 4..5 from an object over rows 9..10 gives
     * 7..8.
     */
    private void shiftObjectRows(EditableObject object, boolean mirror, int reflowStart, int reflowEnd, int shiftStart, int shiftEnd) {
        if (!mirror) {
            if (reflowStart >= 0 && reflowStart <= shiftStart) {
                if (reflowEnd < shiftStart) {
                    int shift = reflowEnd - reflowStart + 1;
                    object.setStartRow(shiftStart - shift);
                    object.setEndRow(shiftEnd - shift);
                } else {
                    object.setStartRow(shiftStart - (shiftStart - reflowStart));
                    object.setStartYOffset(0.0F);
                    if (reflowEnd >= shiftEnd) {
                        object.setEndRow(shiftEnd - (shiftEnd - reflowStart));
                        object.setExtentY(0.0F);
                    } else {
                        int shift = reflowEnd - reflowStart + 1;
                        object.setEndRow(shiftEnd - shift);
                    }
                }
            } else {
                if (reflowStart > shiftEnd) {
                    return;
                }
                if (reflowEnd >= shiftEnd) {
                    object.setEndRow(shiftEnd - (shiftEnd - reflowStart));
                    object.setExtentY(0.0F);
                } else {
                    int shift = reflowEnd - reflowStart + 1;
                    object.setEndRow(shiftEnd - shift);
                }
            }
        } else if (reflowStart >= 0 && reflowStart <= shiftStart) {
            object.setStartRow(shiftStart + (reflowEnd - reflowStart) + 1);
            object.setEndRow(shiftEnd + (reflowEnd - reflowStart) + 1);
        } else if (reflowStart > shiftStart && reflowStart <= shiftEnd) {
            object.setEndRow(shiftEnd + (reflowEnd - reflowStart) + 1);
        } else {
            return;
        }
        updateObjectBounds(object, context);
    }

    /**
     * Returns the box an object shows on screen as left, top, width, height; a quarter-turned
     * shape has its stored box turned about its centre, so width and height swap.
     */
    private p.b getObjectRect(EditableObject object) {
        float left = object.getLeft();
        object.getRight();
        float top = object.getTop();
        object.getBottom();
        float boundsWidth = object.getWidth();
        float boundsHeight = object.getHeight();
        if (ShapeUtils2.isRotatedVertical(object.getBaseline())) {
            float dw = boundsWidth / 2.0F;
            float dh = boundsHeight / 2.0F;
            left = left + dw - dh;
            top = top + dh - dw;
            boundsHeight = object.getWidth();
            boundsWidth = object.getHeight();
        }
        return new p.b(left, top, boundsWidth, boundsHeight);
    }

    /**
     * Builds the band that a range change affects, as left, top, right, bottom. Axis 1 spans the
     * whole sheet width from the top of the first row to the top of the row after the last; axis 0
     * spans the whole height over the columns; any other axis gives just the range's cell block.
     * Rows 2..4 with every row 20 high give top 40 and bottom 100.
     */
    private float[] computeSelectionBounds(CellRange range) {
        float left;
        float top;
        float right;
        float bottom;
        if (axis == 1) {
            left = 0.0F;
            top = rowOffset(range.getStartRow());
            right = context.getSheetWidth();
            bottom = rowOffset(range.getEndRow() + 1);
        } else if (axis == 0) {
            left = columnOffset(range.getStartColumn());
            top = 0.0F;
            right = columnOffset(range.getEndColumn() + 1);
            bottom = context.getSheetHeight();
        } else {
            left = columnOffset(range.getStartColumn());
            top = rowOffset(range.getStartRow());
            right = columnOffset(range.getEndColumn() + 1);
            bottom = rowOffset(range.getEndRow() + 1);
        }
        return new float[]{left, top, right, bottom};
    }

    /**
     * Reflows every shape over all rows, as adjustForSelection does for a null range list.
     */
    public Edit applyToAllRows() {
        return adjustForSelection(null, true);
    }

    /**
     * The step changes nothing now; it applies the scales to target only on undo and redo.
     */
    public Edit createScaleEdit(float startScale, float endScale, SheetDrawView target) {
        return new ScaleEdit(startScale, endScale, target);
    }

    /**
     * Moves all shapes for a range taken out of the sheet and returns the undo step, or null while
     * the workbook is recovering or when the sheet has no shapes. The band for range must already
     * be stored by captureSelectionBounds, since adjustObject does nothing while bounds is null.
     * The compound step holds a snapshot, the layout action and a second snapshot, both snapshots
     * taken before the move.
     */
    public Edit adjustForRange(CellRange range) {
        if (context.getWorkbook().isRecovering()) {
            return null;
        }
        AutoShapeManager manager = (AutoShapeManager) context.getManager();
        EditableObject[] objects = manager.listObjects();
        if (objects == null || objects.length < 1) {
            return null;
        }
        sheetWidth = context.getSheetWidth();
        CompoundEdit compoundEdit = new CompoundEdit();
        compoundEdit.addEdit(new SnapshotEdit(context));
        // Each SnapshotEdit, when applied, restores the layout it holds and keeps the one it
        // replaces, so repeated applies alternate between the two.
        SnapshotEdit after = new SnapshotEdit(context);
        compoundEdit.addEdit(createEditAction(objects, manager));
        alignObjects(range, false, objects);
        // The state change event here fires on the calling thread, unlike in adjustForSelection.
        ShapeSelectionEvent event = ShapeSelectionEvent.obtain(manager.getChartListener(), objects);
        if (event != null) {
            manager.fireStateChangeEvent(event);
        }
        compoundEdit.addEdit(after);
        compoundEdit.end();
        return compoundEdit;
    }

    /**
     * Refits all shapes over the union of the given ranges and returns the undo step, or null
     * while recovering or with no shapes. forceEnd true reads the ranges' rows, false their
     * columns; ranges over rows 3..5 and 10..12 give span 3..12, including the rows between them.
     * A null or empty list refits every shape. This path goes through reflowObjects and does not
     * read the captured bounds.
     */
    public Edit adjustForSelection(Vector cellRanges, boolean forceEnd) {
        if (context.getWorkbook().isRecovering()) {
            return null;
        }
        AutoShapeManager manager = (AutoShapeManager) context.getManager();
        EditableObject[] objects = manager.listObjects();
        if (objects == null || objects.length < 1) {
            return null;
        }
        sheetWidth = context.getSheetWidth();
        CompoundEdit compoundEdit = new CompoundEdit();
        SnapshotEdit afterSnapshot = new SnapshotEdit(context);
        compoundEdit.addEdit(new SnapshotEdit(context));
        compoundEdit.addEdit(createEditAction(objects, manager));
        int selectionStart = -1;
        int selectionEnd = -1;
        if (cellRanges != null && cellRanges.size() > 0) {
            CellRange range = (CellRange) cellRanges.elementAt(0);
            int numSelections = cellRanges.size();
            if (forceEnd) {
                selectionStart = range.getStartRow();
                selectionEnd = range.getEndRow();
                for (int selectionIndex = 1; selectionIndex < numSelections; selectionIndex++) {
                    range = (CellRange) cellRanges.elementAt(selectionIndex);
                    selectionStart = Math.min(selectionStart, range.getStartRow());
                    selectionEnd = Math.max(selectionEnd, range.getEndRow());
                }

            } else {
                selectionStart = range.getStartColumn();
                selectionEnd = range.getEndColumn();
                for (int selectionIndex = 1; selectionIndex < numSelections; selectionIndex++) {
                    range = (CellRange) cellRanges.elementAt(selectionIndex);
                    selectionStart = Math.min(selectionStart, range.getStartColumn());
                    selectionEnd = Math.max(selectionEnd, range.getEndColumn());
                }
            }
            reflowObjects(context, selectionStart, selectionEnd, forceEnd, objects);
        } else {
            reflowObjects(context, -1, -1, true, objects);
        }
        ShapeSelectionEvent event = ShapeSelectionEvent.obtain(manager.getChartListener(),
                objects);
        if (event != null) {
            // The event is posted to the UI thread of the app's activity, so listeners may run
            // after this method has returned.
            MainApp.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    manager.fireStateChangeEvent(event);
                }
            });
        }
        compoundEdit.addEdit(afterSnapshot);
        compoundEdit.end();
        return compoundEdit;
    }

    /**
     * Sets the axis read by alignObject, computeSelectionBounds and computeResizeDelta; 1 and 3
     * make computeMoveDelta work on top and bottom, any other value on left and right.
     */
    public void setAxis(int axis) {
        this.axis = axis;
        if (axis == 1 || axis == 3) {
            horizontal = true;
        } else {
            horizontal = false;
        }
    }

    /**
     * Points the adjuster at another view; captured bounds, the open edit and target stay as they
     * were.
     */
    public void setContext(Workbook workbook, BaseTableView view) {
        owner = workbook;
        context = view;
    }

    /**
     * Same as adjustForRange but for a range added to the sheet: alignObjects runs with mirror
     * true, so shapes at or after the range move forward and shapes it cuts into grow.
     */
    public Edit adjustForRangeMirrored(CellRange range) {
        if (context.getWorkbook().isRecovering()) {
            return null;
        }
        AutoShapeManager manager = (AutoShapeManager) context.getManager();
        EditableObject[] objects = manager.listObjects();
        if (objects == null || objects.length < 1) {
            return null;
        }
        sheetWidth = context.getSheetWidth();
        CompoundEdit compoundEdit = new CompoundEdit();
        compoundEdit.addEdit(new SnapshotEdit(context));
        SnapshotEdit after = new SnapshotEdit(context);
        compoundEdit.addEdit(createEditAction(objects, manager));
        alignObjects(range, true, objects);
        ShapeSelectionEvent event = ShapeSelectionEvent.obtain(manager.getChartListener(), objects);
        if (event != null) {
            manager.fireStateChangeEvent(event);
        }
        compoundEdit.addEdit(after);
        compoundEdit.end();
        return compoundEdit;
    }

    /**
     * Stores the band for range that the later adjust methods compare shapes against. Nothing is
     * stored while recovering, when the manager lists no objects, or when range is null; in those
     * cases any earlier bounds are left in place.
     */
    public void captureSelectionBounds(CellRange range) {
        if (context.getWorkbook().isRecovering()) {
            return;
        }
        EditableObject[] objects = (EditableObject[]) context.getManager().call(1, null);
        if (objects == null || objects.length < 1) {
            return;
        }
        if (range == null) {
            return;
        }
        bounds = computeSelectionBounds(range);
    }

    /**
     * A shallow copy shares the view, bounds array, open edit and target with this adjuster; when
     * super.clone throws, the same instance is returned.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (Exception ex) {}
        return this;
    }

    /**
     * Undo step for a change of scale: applies fromScale on undo and toScale on redo to both the
     * width and height scale of target, each only after the base step succeeds. Its target field
     * is its own and hides the adjuster's target.
     */
    class ScaleEdit extends PasteResult {

        private void applyScale(float scale) {
            if (target == null) {
                return;
            } else {
                double value = scale;
                target.setWScale(value);
                target.setHScale(value);
                return;
            }
        }

        public void clear() {
            // After clear, undo and redo still run the base step but no longer touch any view.
            target = null;
        }

        public boolean redo() {
            if (!super.redo()) {
                return false;
            } else {
                applyScale(toScale);
                return true;
            }
        }

        public boolean undo() {
            if (!super.undo()) {
                return false;
            } else {
                applyScale(fromScale);
                return true;
            }
        }

        private float fromScale;
        private float toScale;
        private SheetDrawView target;

        ScaleEdit(float startScale, float endScale, SheetDrawView target) {
            fromScale = startScale;
            toScale = endScale;
            this.target = target;
        }
    }

    /**
     * Captures an object's anchor cells, offsets, extents, edges and change state, so a later
     * comparison or restore can use them.
     */
    static class ObjectSnapshot {

        private void capture(EditableObject object) {
            startRow = object.getStartRow();
            startCol = object.getStartCol();
            endRow = object.getEndRow();
            endCol = object.getEndCol();
            offsetX = object.getStartXOffset();
            offsetY = object.getStartYOffset();
            extentX = object.getExtentX();
            extentY = object.getExtentY();
            // position keeps the left and top edges and size the right and bottom edges, not width
            // and height; restoreSnapshot passes all four to setBounds as edges.
            position = new n.b(object.getLeft(), object.getTop());
            size = new n.b(object.getRight(), object.getBottom());
            state = object.getChangeState();
        }

        /**
         * True when any captured value differs; floats are compared exactly, so even a tiny move
         * counts as a change.
         */
        public boolean changed(EditableObject object) {
            return startRow != object.getStartRow()
                    || startCol != object.getStartCol()
                    || endRow != object.getEndRow()
                    || endCol != object.getEndCol()
                    || offsetX != object.getStartXOffset()
                    || offsetY != object.getStartYOffset()
                    || extentX != object.getExtentX()
                    || extentY != object.getExtentY()
                    || position.a() != object.getLeft()
                    || position.b() != object.getTop()
                    || size.a() != object.getRight()
                    || size.b() != object.getBottom()
                    || state != object.getChangeState();
        }

        int startRow;
        int startCol;
        int endRow;
        int endCol;
        float offsetX;
        float offsetY;
        float extentX;
        float extentY;
        n position;
        n size;
        int state;

        public ObjectSnapshot(EditableObject object) {
            capture(object);
        }
    }

    /**
     * Undo step holding a snapshot of every shape, keyed by the object, taken when it is built.
     * Applying it, on undo or on redo, restores those snapshots and stores the layout it replaced,
     * so it alternates between two layouts.
     */
    public static class SnapshotEdit extends PasteResult {

        private void applySnapshots() {
            if (context == null || context.getManager() == null) {
                return;
            }
            EditableObject objects[] = (EditableObject[]) context.getManager().call(1, null);
            if (objects == null) {
                return;
            }
            // The current layout is captured before each restore, so the next apply can return to
            // it.
            HashMap newSnapshots = new HashMap();
            int length = objects.length;
            DocumentSaver saver = context.getWorkbook().getMainSave();
            DoorsRecord host = context.getHost();
            for (int i = 0; i < length; i++) {
                newSnapshots.put(objects[i], new ObjectSnapshot(objects[i]));
                // Objects added since the snapshot was taken are recorded but not moved.
                ObjectSnapshot snapshot = (ObjectSnapshot) snapshots.get(objects[i]);
                if (snapshot != null) {
                    LayoutAdjuster.restoreSnapshot(objects[i], snapshot, saver, host);
                    // The captured change state is set back through setState, also on group
                    // children, and the shape is then marked updatable.
                    objects[i].setState(snapshot.state);
                    if (objects[i].isGroup()) {
                        LayoutAdjuster.setObjectsState(
                                ((GroupShape2) objects[i]).getChildren2(),
                                snapshot.state);
                    }
                    objects[i].setSuspended(false);
                    objects[i].getShape().setUpdatable(true);
                    objects[i].setSuspended(true);
                }
            }
            // Connectors are refreshed only after every shape has been restored, so each sees both
            // ends in place.
            for (int i = 0; i < objects.length; i++) {
                ShapeObject obj = objects[i].getShape();
                if (obj instanceof ElbowConnector) {
                    LayoutAdjuster.updateGroupLayout(obj);
                } else if (objects[i].isGroup()) {
                    EditableObject children[] = ((GroupShape2) objects[i]).getChildren2();
                    for (int child = children.length - 1; child >= 0; child--) {
                        obj = children[child].getShape();
                        if (obj instanceof ElbowConnector) {
                            LayoutAdjuster.updateGroupLayout(obj);
                        }
                    }
                }
            }

            snapshots = newSnapshots;
            if (context.needsRefresh()) {
                context.setFlags(0x40000000L);
            }
        }

        public boolean redo() {
            if (!super.redo()) {
                return false;
            } else {
                applySnapshots();
                return true;
            }
        }

        public boolean undo() {
            if (!super.undo()) {
                return false;
            } else {
                applySnapshots();
                return true;
            }
        }

        private BaseTableView context;
        private HashMap snapshots;

        /**
         * A null table leaves context and snapshots null, and applySnapshots then returns at once;
         * a null object list also leaves snapshots null.
         */
        public SnapshotEdit(BaseTableView table) {
            context = table;
            if (table == null) {
                return;
            }
            EditableObject objects[] = (EditableObject[]) table.getManager().call(1, null);
            if (objects == null) {
                return;
            }
            snapshots = new HashMap();
            int length = objects.length;
            for (int i = 0; i < length; i++) {
                snapshots.put(objects[i], new ObjectSnapshot(objects[i]));
            }

        }
    }
}
