/*
 * Keeps one sheet's drawing objects in layer order: objectIds holds record indexes, while the
 * objects themselves sit in the sheet record's value table under key 49, and getObjectById turns
 * an index back into its object. Adding and inserting allocate a slot with allocateId, stamp the
 * object with the book name, sheet index and active view id, give it shape ids from the counter at
 * record value 78/2 through nextId, and put its index into the list. Removing takes the index out
 * of the list and can release the slot; these operations return SSAutoShapeDoorsEdit objects for
 * undo. The list is written to sheet attribute 201/43 by saveIds and read back by loadIds or
 * loadIdsIfNeeded, which take objectCount from the stored array's length. Selection events go
 * first to the registered StateListeners and then save the changed shapes to their slots, and call
 * exposes the same operations behind numeric command codes.
 */
package emo.ss.autoshape;

import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.javax.swing.event.EventListenerList;

import emo.api.chart.ChartElement;
import emo.api.content.ContentHolder;
import emo.editor.control.ActionHandler;
import emo.editor.control.EditModel;
import emo.editor.control.EditorController;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.StateListener;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.doc.model.CopyContext;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.table.action.TextEditor;
import emo.chart.control.VChart;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.ShapeUtils2;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.graphics.ObjectEditView;
import emo.graphics.ShapeSelectionEvent;
import emo.graphics.edit.BoundsPolicy;
import app.shape.edit.CanvasLayout;
import app.shape.edit.CellChange;
import app.shape.edit.LayoutHelper;
import app.shape.edit.ObjectEditor;
import app.shape.edit.ObjectRotator;
import emo.graphics.geometry.PathUtil;
import emo.graphics.model.CustomShapeObject;
import emo.drawing.shape.ShapeObject;
import emo.drawing.shape.GroupShape;
import emo.drawing.shape.GroupShape2;
import emo.drawing.shape.ObjectContainer;
import emo.drawing.shape.ShapeHelper;
import emo.ole.convert.PageSettings;
import emo.autosave.DocumentSaver;
import emo.main.MainApp;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.table.TableHelper;
import emo.wp.view.LayoutCache;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.model.SheetRangeHelper2;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.paste.CellClipboard;
import emo.ss.model.undo.SSAutoShapeDoorsEdit;
import emo.sheet.StyledCell;
import emo.system.link.ClipItem;
import emo.wp.model.AuxSheetUtil;

import java.util.Vector;

public class AutoShapeManager implements Disposable, Copyable, EditModel {

    /**
     * Sheet whose record holds every object, the id counter and the stored list; every lookup goes
     * through it. dispose sets it to null, after which getObjectById returns null and methods that
     * read it without a check, such as nextId, cannot run.
     */
    private SheetView context;
    /**
     * Record indexes in layer order; only the first objectCount entries are meaningful, because
     * growth can leave the array longer than the count. It is null when the sheet has no objects,
     * and saveIds trims it to exactly objectCount before storing it.
     */
    private int[] objectIds;
    /**
     * Lets loadIdsIfNeeded re-read the stored list. setCacheable changes it only under the rules
     * shown there, and deleteObject with assignIds false sets it to false.
     */
    private boolean cacheable;
    /**
     * Holds StateListener entries as type/listener pairs; clone gives the copy a fresh empty list
     * rather than sharing this one.
     */
    private EventListenerList listeners;
    /**
     * Shared by getAnchorTracker, getLayoutAdjuster and getShapeState, re-pointed by setContext,
     * and deep-cloned by clone.
     */
    private LayoutAdjuster shapeState;
    private boolean pending = false;
    /**
     * The focused object set through changeFocusObject; it can have record index -1, meaning it is
     * not stored in a record slot.
     */
    private EditableObject workbookHolder;
    private boolean suspended;
    /**
     * Number of valid entries at the front of objectIds; loadIds and loadIdsIfNeeded set it to the
     * stored array's length.
     */
    private int objectCount;

    public AutoShapeManager(SheetView sheetView) {
        // No ids are loaded here, so the manager reports no objects until loadIds, appendId or an
        // insert fills the list.
        this.context = sheetView;
        this.objectIds = null;
        this.cacheable = true;
        this.listeners = new EventListenerList();
        this.shapeState = new LayoutAdjuster(sheetView);
    }

    private void refreshObjects() {
        // Re-stamps every listed object after a load so its anchor names this book, sheet and
        // view, and resets the edit state of each one.
        int sheetIndex = this.context.getSheetIndex();
        Workbook workbookContext = this.context.getWorkbook();
        if (this.objectIds != null) {
            boolean notMs = !this.context.getWorkbook().isMS();
            // -1 means the aux-sheet check has not run yet; it runs at most once per pass, on the
            // first text object whose record has non-empty rows, and that result is reused for
            // every later one.
            int auxState = -1;
            int index = 0;

            while (index < this.objectCount) {
                int id = this.objectIds[index];
                EditableObject object = this.getObjectById(id);
                if (object != null) {
                    // During recovery an object's own record index may disagree with the slot it
                    // is listed under, so it is set back to the listed index.
                    if (this.context.getOwner().isRecovering()) {
                        object.setRecordIndex(this.objectIds[index]);
                    }

                    object.setEditState(0);
                    ShapeObject shape = object.getShapeObject();
                    shape.setAnchorText(workbookContext.getBookName());
                    shape.setAnchorX(sheetIndex);
                    shape.setAnchorY(workbookContext.getActiveViewID());
                    if (object.getEditor() instanceof TextEditor) {
                        TextEditor textEditor = (TextEditor) object.getEditor();
                        DoorsRecord record = textEditor.getCellObjectSheet();
                        if (TableHelper.hasNonEmptyRows(record)) {
                            Document2 document1 = textEditor.getEWordAdjustOffset(true).getDocument();
                            // A result above 0 requests handler 5 from the document once; only a
                            // result of 2 turns on the suppress flag and adjusts list text ranges
                            // for each later object with rows.
                            if (auxState == -1) {
                                auxState = TableHelper.checkAuxSheetData(document1, false);
                                if (auxState > 0) {
                                    document1.getHandler(5);
                                }
                            }

                            if (auxState == 2) {
                                TableHelper.setSuppressFlag(true);
                                ContentTypeUtil.getManager().adjustListTextRangeForSS(textEditor.getRange(), document1);
                            }
                        }

                        // Runs only for workbooks whose isMS is false and records for which
                        // hasAuxEntries64 holds; the document is updated with the codes 76 and 80
                        // and the text is laid out again.
                        if (notMs && TableHelper.hasAuxEntries64(record)) {
                            Document2 document = textEditor.getEWordAdjustOffset(true).getDocument();
                            ContentTypeUtil.getManager().updateForSS(document, new int[]{76, 80});
                            textEditor.dolayout();
                        }
                    }
                }

                ++index;
            }

        }
    }

    /**
     * Children returned here may sit in nested groups, so after stamping each child the loop
     * climbs its parent chain up to groupShape. visited starts with groupShape itself and gains
     * each new group, so each intermediate group is stamped once. Example: G holds H, and H holds
     * A and B; A is stamped, then H is added and stamped; B is stamped and stops at H, which is
     * already visited.
     */
    private void applyGroupAttributes(GroupShape2 groupShape, boolean withSheet, Workbook workbook, SheetView sheetView, int viewId) {
        EditableObject[] children = groupShape.getChildren();
        EditableObject[] visited = new EditableObject[1];
        visited[0] = groupShape;
        for (int index = 0; index < children.length; index++) {
            applyObjectAttributes(children[index], withSheet, workbook, sheetView, viewId);
            GroupShape2 parentGroup = (GroupShape2) children[index].getParentGroup();
            while (parentGroup != null && parentGroup != groupShape && !containsObject(visited, parentGroup)) {
                int length = visited.length;
                // ensureObjectCapacity grows to exactly length + 1, so this reallocates once for
                // each new group found.
                visited = ensureObjectCapacity(visited, length + 1);
                visited[length] = parentGroup;
                applyObjectAttributes(parentGroup, withSheet, workbook, sheetView, viewId);
                parentGroup = (GroupShape2) parentGroup.getParentGroup();
            }
        }
    }

    private void initObject(EditableObject floatView, int id) {
        // Objects of type 18 become type 7 with text wrap, alignment and anchor all set to 0.
        if (floatView.getType() == 18) {
            floatView.setType(7);
            floatView.setTextWrap(0);
            floatView.setTextAlign(0);
            floatView.setTextAnchor(0);
        }
        MainApp.getInstance().getActiveMediator().getView();

        // Assigns a fresh shape id on every call, so calling this twice on the same object
        // renumbers it and its children.
        floatView.setShapeId(this.nextId());
        EditableObject[] children = null;
        // Type 21 objects expose their members through ObjectContainer.getObjects, while groups
        // use getChildren; each non-null member is marked as in a group and gets its own new shape
        // id.
        if (floatView.getType() == 21) {
            children = ((ObjectContainer) floatView).getObjects();
        } else if (floatView.isGroup()) {
            children = ((GroupShape2) floatView).getChildren();
        }

        if (children != null) {
            for (int index = 0, count = children.length; index < count; ++index) {
                EditableObject child = children[index];
                if (child != null) {
                    child.setInGroup(true);
                    if (child.getType() == 18) {
                        child.setType(7);
                        floatView.setTextWrap(0);
                        floatView.setTextAlign(0);
                        floatView.setTextAnchor(0);
                    }

                    child.setShapeId(this.nextId());
                }
            }
        }

        // The record index is set to the id the caller passes, and the anchors are then stamped
        // from the current sheet and book.
        floatView.setRecordIndex(id);
        floatView.setEditState(0);
        ShapeObject shape = floatView.getShapeObject();
        shape.setAnchorText(context.getOwner().getBookName());
        shape.setAnchorX(context.getSheetIndex());
        shape.setAnchorY(context.getWorkbook().getActiveViewID());
    }

    private void applyObjectAttributes(EditableObject object, boolean withSheet, Workbook workbook, SheetView sheetView, int viewId) {
        // Null objects and objects without a ShapeObject are skipped; the book name is always
        // written, but sheet index and view id only when withSheet is true.
        if (object != null) {
            object.setLoaded(true);
            ShapeObject shape = object.getShapeObject();
            if (shape != null) {
                shape.setAnchorText(workbook.getBookName());
                if (withSheet) {
                    shape.setAnchorX(sheetView.getSheetIndex());
                    shape.setAnchorY(viewId);
                }
            }
        }
    }

    /** 判断物件位于锚点内部 */
    private boolean isInRect(int startRow, int endRow, int startCol, int endCol, EditableObject obj) {
        // The flip state chooses which stored corner serves as the lower and which as the upper
        // bound: -1 keeps both axes as stored, 0 reverses the columns, 1 reverses the rows and 2
        // reverses both. Any other flip value gives false. Example with flip -1: a range of rows
        // 0-9 and columns 0-4 contains an object spanning rows 2-3 and columns 1-2.
        int objStartCol = obj.getStartColumn();
        int objStartRow = obj.getStartRow();
        int objEndCol = obj.getEndColumn();
        int objEndRow = obj.getEndRow();
        int flip = obj.getFlipState();
        if (flip == -1 && objStartCol >= startCol && objStartRow >= startRow && objEndCol <= endCol && objEndRow <= endRow) {
            return true;
        } else if (flip == 0 && objEndCol >= startCol && objStartRow >= startRow && objStartCol <= endCol && objEndRow <= endRow) {
            return true;
        } else if (flip == 1 && objStartCol >= startCol && objEndRow >= startRow && objEndCol <= endCol && objStartRow <= endRow) {
            return true;
        } else {
            return flip == 2 && objEndCol >= startCol && objEndRow >= startRow && objStartCol <= endCol && objStartRow <= endRow;
        }
    }

    /**
     * Compares by reference, not equals, so a distinct but equal object is not found.
     */
    protected static boolean containsObject(EditableObject[] objects, EditableObject object) {
        for (int i = 0; i < objects.length; ++i) {
            if (object == objects[i]) {
                return true;
            }
        }
        return false;
    }

    private int[] ensureIdCapacity(int[] ids, int minCapacity) {
        // A negative request returns the array unchanged, and so does one it already meets.
        if (minCapacity < 0) {
            return ids;
        } else if (ids.length >= minCapacity) {
            // No need to grow
            return ids;
        } else {
            // Grow to twice the required capacity
            int newCapacity = minCapacity * 2;
            int[] newIds = new int[newCapacity];
            System.arraycopy(ids, 0, newIds, 0, ids.length);
            return newIds;
        }
    }

    /**
     * Unlike ensureIdCapacity this grows to exactly minCapacity, with no spare room.
     */
    protected static EditableObject[] ensureObjectCapacity(EditableObject[] objects, int minCapacity) {
        if (minCapacity < 0) {
            return objects;
        } else if (objects.length >= minCapacity) {
            return objects;
        } else {
            EditableObject[] grown = new EditableObject[minCapacity];
            System.arraycopy(objects, 0, grown, 0, objects.length);
            return grown;
        }
    }

    private int[][] appendCellEntry(int[][] entries, EditableObject floatView, int row, int col) {
        // Each entry is {record index, row, column}; the outer array is rebuilt one element longer
        // on each call, and a null input starts a one-entry array.
        int[] newEntry = new int[]{floatView.getRecordIndex(), row, col};
        if (entries == null) {
            entries = new int[][]{newEntry};
        } else {
            int[][] newEntries = new int[entries.length + 1][];
            System.arraycopy(entries, 0, newEntries, 0, entries.length);
            newEntries[entries.length] = newEntry;
            entries = newEntries;
        }

        return entries;
    }

    private int allocateId(EditableObject object) {
        // addValue under key 49 returns the new slot, which also becomes the object's record
        // index; the list itself is not touched here.
        DoorsRecord record = this.context.getRecord();
        int index = record.addValue(49, object);
        object.setRecordIndex(index);
        return index;
    }

    private void releaseId(EditableObject object) {
        // Only clears the slot; the id stays in objectIds unless removeId is called as well, which
        // removeObject does first.
        DoorsRecord record = this.context.getRecord();
        record.setValue(49, object.getRecordIndex(), null);
    }

    private EditableObject[] collectObjects(int flags) {
        // With no list loaded this returns null, except while the owner is recovering, when the
        // stored list is loaded first.
        if (this.objectIds == null) {
            if (this.context == null || this.context.getOwner() == null || !this.context.getOwner().isRecovering()) {
                return null;
            }

            this.loadIds();
        }

        EditableObject[] objects = null;
        if (this.objectCount > 0) {
            objects = new EditableObject[this.objectCount];

            for (int i = 0; i < this.objectCount; i++) {
                EditableObject object = getObjectById(this.objectIds[i]);

                // Flag bit 8 leaves out objects of type 10; their places stay null and
                // compactNonNull then removes the gaps. Example: three objects with a type 10
                // object in the middle give a two-element result under flags 8.
                if ((flags & 8) == 0 || object.getType() != 10) {
                    objects[i] = object;
                }
            }
        }

        return (EditableObject[]) CellTextUtil.compactNonNull(objects);
    }

    public int getMaxId() {
        // The shared shape-id counter that nextId advances; 0 is returned when it has never been
        // set.
        Object id = this.context.getRecord().getValue(78, 2);
        return id != null ? (Integer) id : 0;
    }

    protected int copyCellObject(int id, int row, int col) {
        // Only text-editor objects are copied: the text range goes into a clip document,
        // moveCellRef creates the new object at the cell, and its id is read back from the cell's
        // extended attribute. Any other object, or a missing one, returns the given id unchanged.
        EditableObject src = this.getObjectById(id);
        if (src != null) {
            SolidObjectEditor editor = src.getEditor();
            if (editor != null && editor instanceof TextEditor) {
                ClipItem clipItem = new ClipItem();
                TextEditor textEditor = (TextEditor) editor;
                ComposeElement textRange = textEditor.getRange();
                CopyContext copied = (CopyContext) textEditor.getEWord().getDocument().copy(clipItem.getDocument(), textRange);
                CellRangeUtils.moveCellRef(this.context, row, col, this.context, row, col, 1342177280);
                int newId = SheetRangeHelper2.getExtAttrAt(this.context, row, col);
                EditableObject copy = this.getObjectById(newId);
                TextEditor copyEditor = (TextEditor) copy.getEditor();
                CellClipboard.pasteIntoEditor(copyEditor, (ContentHolder) copied, copy, false, MainApp.getInstance().getActiveTable());
                int anchorRow = src.getAnchorRow();
                int anchorCol = src.getAnchorColumn();
                // The copy is shifted by the distance from the source's anchor cell. Example:
                // source anchored at (2,3) and target (5,3) give rowDelta 3 and colDelta 0.
                int rowDelta = row - anchorRow;
                int colDelta = col - anchorCol;
                // resetObject renumbers the copy and appends its id at the end of the list before
                // the bounds are shifted and the anchor is set to the target cell.
                this.resetObject(newId, rowDelta, colDelta, false);
                this.adjustObjectBounds(newId, rowDelta, colDelta, false);
                copy.setAnchorRow(row);
                copy.setAnchorColumn(col);
                copy.getShapeObject().setAnchorText(this.getBookContext().getBookName());
                copy.getShapeObject().setAnchorX(this.context.getSheetIndex());
                copy.getShapeObject().setAnchorY(this.getBookContext().getActiveViewID());
                // layoutAtCell then overrides the frame position, placing the copy beside the
                // target cell and fitting it to the sheet.
                this.layoutAtCell(this.context, row, col, copy);
                return newId;
            }
        }

        return id;
    }

    public Edit resetObject(int id, int rowDelta, int colDelta, boolean resize) {
        // initObject gives fresh shape ids and anchors, appendId puts the id last in the list, and
        // the object is saved to its slot. The edit returned carries the resulting layer, or is
        // null when no object has that id.
        EditableObject object = this.getObjectById(id);
        SSAutoShapeDoorsEdit edit = null;
        if (object != null) {
            this.initObject(object, id);
            int layer = this.appendId(id);
            object.saveTo(context.getOwner().getDocumentSaver(), context.getRecord(), 49, id, false, 0);
            edit = new SSAutoShapeDoorsEdit(0, -1, context, layer, id);
        }
        return edit;
    }

    public Vector<EditableObject> getObjectsInRange(int startRow, int endRow, int startCol, int endCol, boolean includeAll) {
        // Type 10 objects only enter through the floating branch. Other objects must lie in the
        // range and, unless includeAll is set, have anchor type below 2. A vector is always
        // returned, empty when nothing matches.
        Vector<EditableObject> result;
        if (this.objectIds != null && this.objectCount > 0) {
            result = new Vector<>();

            for (int i = 0; i < this.objectCount; ++i) {
                EditableObject object = this.getObjectById(this.objectIds[i]);
                if (object != null && object.getType() != 10 && this.isInRect(startRow, endRow, startCol, endCol, object)
                        && (includeAll || object.getAnchorType() < 2)) {
                    result.addElement(object);
                } else if (object != null && object.isFloating() && this.isInRect(startRow, endRow, startCol, endCol, object)) {
                    result.addElement(object);
                }
            }
        } else {
            result = new Vector<>();
        }

        return result;
    }

    public void setCapacity(int capacity) {
        // Discards any listed ids and leaves objectCount unchanged.
        this.objectIds = new int[capacity];
    }

    public void clampObject(int id, float dx, float dy) {
        // Moves an object by dx, dy but clamps the move so its bounds stay between 0 and the
        // limits. The limits are the sheet size, or the chart view's right and bottom edges on a
        // chart sheet that has a chart.
        EditableObject object = this.getObjectById(id);
        if (object != null) {
            this.initObject(object, id);
            com.android.a.a.d.p bounds = object.getBounds(3);
            // For the special shape types of ShapeUtils2 the ShapeObject's own bounds replace the
            // editing bounds.
            if (ShapeUtils2.isSpecialType(object.getShapeType(), false)) {
                ShapeObject shape = object.getShapeObject();
                bounds = shape.getShapeBounds();
            }

            float maxX = (float) this.context.getSheetWidth();
            float maxY = (float) this.context.getSheetHeight();
            if (this.context.isRightToLeft()) {
                // Shifts the object by maxX - 2x, moving its left edge from x to maxX - x; for
                // example maxX 1000 and x 100 give x 900. The anchor and bounds are then re-read.
                object.offset(maxX - (float) (bounds.getX() * 2.0), 0.0F, maxX - (float) (bounds.getX() * 2.0), 0.0F, 0);
                LayoutHelper.syncAnchor(object, this.context);
                bounds = object.getShapeObject().getShapeBounds();
            }

            if (this.context.isChartSheet()) {
                ChartElement chart = this.context.getWorkbook().getIApplicationChart(this.context.getSheetIndex());
                if (chart != null) {
                    VChart chartView = (VChart) chart.getDrawView();
                    maxX = (float) chartView.getX() + (float) chartView.getWidth();
                    maxY = (float) chartView.getY() + (float) chartView.getHeight();
                }
            }

            boolean rightToLeft = this.context.isRightToLeft();
            if (rightToLeft) {
                // Left-to-right example: x 10, width 50, maxX 100 and dx 60 overshoot to 120, so
                // dx becomes 100 - 60 = 40 and the right edge lands on 100; dx -20 becomes -10 so
                // the left edge stops at 0.
                if ((double) dx + bounds.getX() < 0.0D) {
                    dx = -(float) bounds.getX();
                } else if (bounds.getX() + bounds.getWidth() - (double) dx > (double) maxX) {
                    dx = maxX - (float) (bounds.getX() - bounds.getWidth());
                }

                if ((double) dy + bounds.getY() < 0.0D) {
                    dy = -(float) bounds.getY();
                } else if ((double) dy + bounds.getY() + bounds.getHeight() > (double) maxY) {
                    dy = maxY - (float) (bounds.getY() + bounds.getHeight());
                }

                // In right-to-left sheets the clamped dx is negated before the move, so a positive
                // request moves the object the other way.
                dx = -dx;
            } else {
                if ((double) dx + bounds.getX() < 0.0D) {
                    dx = -(float) bounds.getX();
                } else if ((double) dx + bounds.getX() + bounds.getWidth() > (double) maxX) {
                    dx = maxX - (float) (bounds.getX() + bounds.getWidth());
                }

                if ((double) dy + bounds.getY() < 0.0D) {
                    dy = -(float) bounds.getY();
                } else if ((double) dy + bounds.getY() + bounds.getHeight() > (double) maxY) {
                    dy = maxY - (float) (bounds.getY() + bounds.getHeight());
                }
            }

            object.offset(dx, dy, dx, dy, 0);
            // Recomputes the cell anchor from the new position so cell-based placement matches the
            // moved bounds.
            LayoutHelper.syncAnchor(object, this.context);
        }
    }

    public void insertId(int index, int id) {
        // Index -1 is ignored. When there is no list yet the id goes into slot 0 whatever the
        // index, and the stored list is saved in both cases.
        if (index != -1) {
            if (this.objectIds != null && this.objectIds.length != 0) {
                this.objectIds = ensureIdCapacity(this.objectIds, this.objectCount + 1);

                // Moves entries at and after index one place up. Example: [5,7,9] with insertId(1,
                // 6) becomes [5,6,7,9].
                for (int i = this.objectCount; i > index; --i) {
                    this.objectIds[i] = this.objectIds[i - 1];
                }

                this.objectIds[index] = id;
            } else {
                this.objectIds = new int[1];
                this.objectIds[0] = id;
            }

            ++this.objectCount;
            this.saveIds();
        }
    }

    public void setCellState(CellChange cellChange, boolean apply) {
        if (this.objectCount > 0) {
            int index = 0;

            EditableObject object;
            // idIndex advances together with index, so each listed object is visited once in layer
            // order.
            for (int idIndex = 0; index < this.objectCount; ++index) {
                object = this.getObjectById(this.objectIds[idIndex++]);
                if (object != null) {
                    SolidObjectEditor editor = object.getEditor();
                    if (editor != null && editor instanceof ActionHandler) {
                        ActionHandler action = (ActionHandler) editor;
                        // Only editors that are ActionHandlers take part: apply attaches the cell
                        // change, and otherwise the handler is run.
                        if (apply) {
                            action.attach(cellChange);
                        } else {
                            action.run();
                        }
                    }
                }
            }
        }

    }

    public void fireStateChange(ShapeSelectionEvent event) {
        Object[] listenerList = this.listeners.getListenerList();

        // EventListenerList stores pairs, so the walk steps by 2 from the end and notifies the
        // most recently added listener first.
        for (int i = listenerList.length - 2; i >= 0; i -= 2) {
            if (listenerList[i] == StateListener.class) {
                ((StateListener) listenerList[i + 1]).stateChanged(event);
            }
        }

        // Marks the sheet changed with flag 1073741824 after every notification, even when no
        // listener is registered.
        this.context.markChanged(1073741824L);
    }

    public void setFocusObject(EditableObject object) {
        this.changeFocusObject(object, true);
    }

    public void layoutAtCell(SheetView sheetView, int row, int col, EditableObject floatView) {
        // left is the column width sum from CellTextUtil up to col, or up to the merged range's
        // end column, and top is the row height sum up to the row before, or before the merged
        // start row.
        int top = 0;
        int left = 0;
        CellRange cellRange = sheetView.getMergedRange(row, col);
        if (cellRange != null) {
            left = CellTextUtil.getColumnRangeWidth(sheetView, 0, cellRange.getEndColumn());
            int startRow = cellRange.getStartRow();
            top = CellTextUtil.getRowsHeight(sheetView, 0, startRow - 1);
        } else {
            int column = col;
            left = CellTextUtil.getColumnRangeWidth(sheetView, 0, column);
            top = CellTextUtil.getRowsHeight(sheetView, 0, row - 1);
        }

        if (sheetView.isRightToLeft()) {
            // In right-to-left sheets the position is mirrored: the object's width and the 15 gap
            // are taken off the mirrored left edge. Otherwise it sits 15 to the right, for example
            // 192 becoming 207.
            left = (int) ((float) sheetView.getSheetWidth() - (float) left - 15.0F - floatView.getWidth());
        } else {
            left += 15;
        }

        // The object is raised 10 above the row's top; both coordinates are clamped at 0 before
        // fitObjectToSheet pulls it back inside the sheet.
        top -= 10;
        floatView.setFrame((float) left < 0.0F ? 0.0F : (float) left, (float) top >= 0.0F ? (float) top : 0.0F, floatView.getWidth(), floatView.getHeight());
        this.fitObjectToSheet(floatView);
    }

    public void setContext(Workbook workbook, SheetView sheetView) {
        // shapeState follows the same workbook and sheet, so the two never point at different
        // sheets.
        this.context = sheetView;
        this.shapeState.setContext(workbook, sheetView);
    }

    public void applyBookAttributes(Workbook workbook, boolean withSheet, SheetView sheetView, int viewId) {
        // Skipped when there is no list or no workbook, or when withSheet is requested without a
        // sheet view.
        if (this.objectIds != null && workbook != null && (!withSheet || sheetView != null)) {
            for (int i = 0; i < this.objectCount; ++i) {
                EditableObject object = this.getObjectById(this.objectIds[i]);
                if (object != null) {
                    applyObjectAttributes(object, withSheet, workbook, sheetView, viewId);
                    if (object.isGroup()) {
                        applyGroupAttributes((GroupShape2) object, withSheet, workbook, sheetView, viewId);
                    }
                }
            }

            // The focused object may be absent from the list, for example with record index -1, so
            // it is stamped separately.
            if (this.workbookHolder != null) {
                ShapeObject shape = this.workbookHolder.getShapeObject();
                if (shape != null) {
                    shape.setAnchorText(workbook.getBookName());
                    if (withSheet) {
                        shape.setAnchorX(sheetView.getSheetIndex());
                        shape.setAnchorY(viewId);
                    }
                }
            }

        }
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        // Not forced, so it follows the limits of setCacheable.
        this.setCacheable(needsUpdate, false);
    }

    public void setCacheable(boolean cacheable, boolean force) {
        // Without force only true is stored, and only while no list is loaded; setCacheable(false,
        // false) does nothing. force stores either value.
        if (cacheable && this.objectIds == null || force) {
            this.cacheable = cacheable;
        }

    }

    /** 收集区域内带有物件的单元格 */
    public int[][] collectLinkedCells(int startRow, int startCol, int endRow, int endCol) {
        int[][] entries = null;
        // Rows run up to the smaller of getRowCount and endRow, and columns up to the smaller of
        // each row's last column and endCol.
        int lastRow = context.getRowCount();
        if (lastRow > endRow) {
            lastRow = endRow;
        }
        for (int row = startRow; row <= lastRow; ++row) {
            int lastCol = context.getColumnCount(row) - 1;
            if (lastCol > endCol) {
                lastCol = endCol;
            }

            for (int col = startCol; col <= lastCol; ++col) {
                CellAttribute cell = context.getCellAttribute(row, col);
                if (cell instanceof StyledCell) {
                    // Extended attribute 32709 is tried first and 32716 only when the first index
                    // is not valid; cells that are not StyledCell are passed over.
                    int objectIndex = cell.getExtAttrValue(32709);
                    if (!CellTextUtil.isValidIndex(objectIndex)) {
                        objectIndex = cell.getExtAttrValue(32716);
                    }

                    if (CellTextUtil.isValidIndex(objectIndex)) {
                        EditableObject object = getObjectById(objectIndex);
                        if (object != null) {
                            // An entry is recorded only when the index resolves to an object, so
                            // the result is null when the range has none.
                            entries = this.appendCellEntry(entries, object, row, col);
                        }
                    }
                }
            }
        }

        return entries;
    }

    @Override
    public Edit addObject(EditableObject floatView) {
        // Adding goes through deleteObject with assignIds true, the routine that assigns shape
        // ids, allocates a record slot, appends the id last and returns the insert edit.
        return deleteObject(floatView, true);
    }

    @Override
    public void addStateChangeListener(StateListener stateListener) {
        // A listener already registered under equals is ignored, so each listener is notified once
        // per event.
        int count = this.listeners.getListenerCount();

        for (int i = 0; i < count; ++i) {
            if (stateListener.equals(this.listeners.getListeners(StateListener.class)[i])) {
                return;
            }
        }

        this.listeners.add(StateListener.class, stateListener);
    }

    /** 追加物件索引，并按需写回缓存 */
    public int appendId(int id) {
        if (this.objectIds != null && this.objectIds.length != 0) {
            // Growth goes through ensureIdCapacity, so the array may end up longer than
            // objectCount.
            this.objectIds = ensureIdCapacity(this.objectIds, this.objectCount + 1);
            this.objectIds[this.objectCount] = id;
            ++this.objectCount;
        } else {
            this.objectIds = new int[1];
            this.objectIds[0] = id;
            this.objectCount = 1;
        }

        int fcFlag = context.getWorkbook().getFCFlag();
        // The list is saved at once only when the workbook's FC flag is -1 or 25; otherwise it
        // stays in memory until saveIds runs, for example through call(2).
        if (fcFlag == -1 || fcFlag == 25) {
            this.saveIds();
        }

        // The new layer index; for an empty manager the list becomes [id] and 0 is returned.
        return this.objectCount - 1;
    }

    public Edit moveObjectTo(int id, float dx, float dy) {
        Edit edit = null;
        EditableObject floatView = getObjectById(id);
        if (floatView != null) {
            // The move is clamped to the sheet first, then the object is saved to its slot and its
            // id is appended to the list.
            clampObject(id, dx, dy);
            floatView.saveTo(context.getOwner().getDocumentSaver(), context.getRecord(), 49, id, false, 0);
            // appendId does not check for an id already listed, and the returned layer is the new
            // last position.
            int layer = appendId(id);
            edit = new SSAutoShapeDoorsEdit(0, -1, context, layer, id);
        }
        return edit;
    }

    public void loadIds() {
        // The stored array is used as read and objectCount becomes its length, which saveIds keeps
        // equal by trimming before storing. Without a stored list the current state is kept, and
        // refreshObjects runs in both cases.
        Object stored = this.context.getRecord().getAttribute(201, 43);
        if (stored != null) {
            this.objectIds = (int[]) stored;
            this.objectCount = this.objectIds.length;
        }

        this.refreshObjects();
    }

    /** 调整锚点 */
    public void adjustObjectBounds(int id, int endRow, int endCol, boolean resize) {
        EditableObject object = this.getObjectById(id);
        if (object != null) {
            // endRow and endCol act as deltas added to both corners of the anchor. Example: rows
            // 2-4 with delta 3 become rows 5-7.
            int newStartRow = object.getStartRow() + endRow;
            int newStartCol = object.getStartColumn() + endCol;
            int newEndRow = object.getEndRow() + endRow;
            int newEndCol = object.getEndColumn() + endCol;
            boolean moved = false;
            boolean overflow = false;
            // 16383 and 1048575 are the last column and row indexes of a 16384 by 1048576 grid;
            // right-to-left sheets test the start column instead of the end column.
            if (this.context.isRightToLeft()) {
                overflow = newStartCol > 16383 || overflow;
                overflow = newEndRow > 1048575 || overflow;
            } else {
                overflow = newEndCol > 16383 || overflow;
                overflow = newEndRow > 1048575 || overflow;
            }

            object.setStartRow(newStartRow);
            object.setEndRow(newEndRow);
            object.setStartColumn(newStartCol);
            object.setEndColumn(newEndCol);
            // Both corners are turned into sheet points from their cell plus offset; the end
            // corner uses the extent values as its offsets.
            com.android.a.a.d.n start = SheetLayoutUtil.computeCellRect(this.context, object.getStartRow(), object.getStartColumn(), object.getStartXOffset(), object.getStartYOffset()); // choice: the start-cell offset that the binary reader's transformShape sets (first commit: getStartOffsetX/Y with setStartOffsetX/Y)
            com.android.a.a.d.n end = SheetLayoutUtil.computeCellRect(this.context, object.getEndRow(), object.getEndColumn(), object.getExtentX(), object.getExtentY());
            // For rotations that ShapeUtils2 counts as vertical, the corners are moved by half the
            // difference of width and height. Example: width 100 and height 40 move start by -30
            // in x and +30 in y, and end by the opposite amounts.
            if (ShapeUtils2.isRotatedVertical(object.getRotation())) {
                float width = object.getWidth();
                float height = object.getHeight();
                start.setLocation(start.getX() - (double) (width / 2.0F) + (double) (height / 2.0F), start.getY() - (double) (height / 2.0F) + (double) (width / 2.0F));
                end.setLocation(end.getX() + (double) (width / 2.0F) - (double) (height / 2.0F), end.getY() + (double) (height / 2.0F) - (double) (width / 2.0F));
            }

            if (ShapeHelper.isTextShape(object)) {
                double startX = start.getX();
                double startY = start.getY();
                double endX = end.getX();
                double endY = end.getY();
                // Tracing the swaps: with no flips both x swaps cancel and the corners stay as
                // computed; a horizontal flip exchanges the x values, and a vertical flip
                // exchanges the y values.
                if (!object.isFlipHorizontal()) {
                    double swapX = startX;
                    startX = endX;
                    endX = swapX;
                }

                if (object.isFlipVertical()) {
                    double swapY = startY;
                    startY = endY;
                    endY = swapY;
                }

                start.setLocation(endX, startY);
                end.setLocation(startX, endY);
            }

            // Unless resizing and the anchor type is other than 1, the end corner is rebuilt from
            // start plus the current size, so the object only moves.
            if (!resize || object.getAnchorType() == 1) {
                end.setLocation(start.getX() + (double) object.getWidth(), start.getY() + (double) object.getHeight());
            }

            // Automatic updating is turned off while the bounds are set and back on afterwards.
            object.setAutoUpdate(false);
            object.setBounds((float) start.getX(), (float) start.getY(), (float) end.getX(), (float) end.getY(), true);
            object.setAutoUpdate(true);
            // Only when a corner passed the grid limits is the object pushed back so its bottom
            // and its right edge, or its left edge in a right-to-left sheet, stay inside the sheet
            // size.
            if (overflow) {
                float dy = 0.0F;
                float dx = 0.0F;
                com.android.a.a.d.p bounds = object.getBounds(3);
                if (ShapeUtils2.isSpecialType(object.getShapeType(), false)) {
                    ShapeObject shape = object.getShapeObject();
                    bounds = shape.getShapeBounds();
                }

                int sheetWidth = this.context.getSheetWidth();
                int sheetHeight = this.context.getSheetHeight();
                if (bounds.getY() + bounds.getHeight() > (double) sheetHeight) {
                    dy = (float) sheetHeight - (float) (bounds.getY() + bounds.getHeight());
                    moved = true;
                }

                if (this.context.isRightToLeft() && bounds.getX() < 0.0D) {
                    dx = -(float) bounds.getX();
                    moved = true;
                } else if (bounds.getX() + bounds.getWidth() > (double) sheetWidth) {
                    dx = (float) sheetWidth - (float) (bounds.getX() + bounds.getWidth());
                    moved = true;
                }

                if (moved) {
                    object.offset(dx, dy, dx, dy, 0);
                }
            }

            // Every call ends by disposing the workbook's paste manager.
            this.context.getWorkbook().getPasteManager().dispose();
        }

    }

    @Override
    public void fireStateChangeEvent(Object obj) {
        // Other argument types are ignored; listeners are told first, then the shapes are saved
        // unless the event index is 10000, 101 or 102.
        if (obj instanceof ShapeSelectionEvent) {
            ShapeSelectionEvent event = (ShapeSelectionEvent) obj;
            this.fireStateChange(event);
            int index = event.getIndex();
            if (index != 10000 && index != 101 && index != 102) {
                this.applyStateChange(event);
            }

            // The event is recycled after both steps, so it should not be kept past this call.
            ShapeSelectionEvent.recycle(event);
        }
    }


    public void applyStateChange(ShapeSelectionEvent shapeSelectionEvent) {
        // Only runs with a list loaded; each non-null shape is saved to its own record index,
        // passing true as the fifth argument only when the event index is 2.
        if (this.objectIds != null) {
            EditableObject[] shapes = shapeSelectionEvent.getShapes();
            if (shapes != null) {
                DocumentSaver saver = this.context.getOwner().getDocumentSaver();
                DoorsRecord record = this.context.getRecord();

                for (int i = 0; i < shapes.length; ++i) {
                    if (shapes[i] != null) {
                        shapes[i].saveTo(saver, record, 49, shapes[i].getRecordIndex(), shapeSelectionEvent.getIndex() == 2, 0);
                        // For event index 1 the owning canvas, when there is one, is saved as
                        // well, under the shape's record index.
                        if (shapeSelectionEvent.getIndex() == 1 && CanvasLayout.findOwningCanvas(shapes[i]) != null) {
                            CanvasLayout.findOwningCanvas(shapes[i]).saveTo(saver, record, 49, shapes[i].getRecordIndex(), false, 0);
                        }
                    }
                }

            }
        }
    }

    protected void fitObjectToSheet(EditableObject floatView) {
        int maxX = 0;
        int maxY = 0;
        int columnLeft = 0;
        float columnWidth = 0.0F;
        float x = floatView.getX();
        float y = floatView.getY();
        // Right and bottom are padded by 6 before comparing them with the sheet's extent.
        float right = floatView.getRight() + 6.0F;
        float bottom = floatView.getBottom() + 6.0F;
        // The limits are the scaled size sums of CellTextUtil over 0-16383 and 0-1048575, with
        // maxX taken from the first call and maxY from the second.
        maxX = CellTextUtil.getRowsHeightScaled(this.context, 0, 16383, 1.0F);
        maxY = CellTextUtil.getColumnRangeWidthScaled(this.context, 0, 1048575, 1.0F);
        if (this.context.isRightToLeft()) {
            columnLeft = maxX - SheetLayoutUtil.getColumnSpanWidth(this.context, 0, floatView.getAnchorColumn());
        } else {
            columnLeft = SheetLayoutUtil.getColumnSpanWidth(this.context, 0, floatView.getAnchorColumn());
        }

        columnWidth = this.context.getColumnWidth(floatView.getAnchorColumn(), true);

        y = y > 0.0F ? y : 0.0F;
        // A bottom past the limit raises y by the overflow; for example a padded bottom of 1010
        // against 1000 lifts the object by 10.
        if ((float) maxY < bottom) {
            y -= bottom - (float) maxY;
        }

        // In right-to-left sheets a negative x puts the object 15 past the anchor column's
        // mirrored edge plus its width. Otherwise an object running past maxX is moved to the left
        // of the anchor column by its own width plus 15.
        if (this.context.isRightToLeft()) {
            if (x < 0.0F) {
                x = (float) columnLeft + columnWidth + 15.0F;
            }
        } else {
            x = x > 0.0F ? x : 0.0F;
            if ((float) maxX < right) {
                x = (float) columnLeft - columnWidth - (right - x) - 15.0F;
            }
        }

        // Both coordinates are clamped at 0 and the anchor is then recomputed from the new
        // position.
        floatView.setLocation(x > 0.0F ? x : 0.0F, y > 0.0F ? y : 0.0F);
        LayoutHelper.syncAnchor(floatView, this.context);
    }

    public void changeFocusObject(EditableObject focus, boolean notify) {
        boolean clearOld = false;
        // An old focus with record index -1 is not stored in any slot, so it is cleared when focus
        // moves away from it or is removed.
        if (focus == null && this.workbookHolder != null) {
            if (this.workbookHolder.getRecordIndex() == -1) {
                clearOld = true;
            }
        } else if (this.workbookHolder != null && focus != this.workbookHolder && this.workbookHolder.getRecordIndex() == -1) {
            clearOld = true;
        }

        if (clearOld) {
            // Saving is turned off while the old object clears itself, and the earlier setting is
            // then restored.
            DocumentSaver saver = this.context.getOwner().getDocumentSaver();
            boolean saveEnabled = saver.isSaveEnabled();
            saver.setSaveEnabled(false);
            this.workbookHolder.clear(this.workbookHolder.getOwnerRecord(), 49, -1);
            saver.setSaveEnabled(saveEnabled);
        } else if (focus == null && this.workbookHolder == null) {
            return;
        }

        this.workbookHolder = focus;
        if (notify) {
            // Notifying marks the sheet with flag 4194304 and scrolls to the new focus's anchor
            // cell.
            this.context.markChanged(4194304L);
            if (this.workbookHolder != null) {
                MainApp.getInstance().getMainControl().getSsMainControl().scrollToCell(this.workbookHolder.getAnchorRow(), this.workbookHolder.getAnchorColumn());
            }
        }

    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public int removeId(int id) {
        int index;
        // Only the first match is removed; the result is its former layer index, or -1 when the id
        // is not listed.
        for (index = 0; index < this.objectCount; ++index) {
            if (this.objectIds[index] == id) {
                int newCount = this.objectCount - 1;
                int[] ids = new int[newCount];
                System.arraycopy(this.objectIds, 0, ids, 0, index);
                // Example: [5,6,7] with removeId(6) becomes [5,7] and returns 1.
                System.arraycopy(this.objectIds, index + 1, ids, index, this.objectCount - index - 1);
                this.objectIds = ids;
                --this.objectCount;
                // The shortened list is saved before an empty list is set to null, so an empty
                // array is what gets stored.
                this.saveIds();
                if (this.objectCount == 0) {
                    this.objectIds = null;
                }

                return index;
            }
        }

        return -1;
    }

    public int getObjectId(EditableObject floatView) {
        // The id used by the list is the record index, not the shape id.
        return floatView.getRecordIndex();
    }

    @Override
    public Edit insertObject(int index, EditableObject object, int mode) {
        return insertObjectAt(index, object, mode, false);
    }

    /** Inserts an object at a layer index; keepId keeps the object's record id (see insertObjectAt). */
    public Edit insertObject(int index, EditableObject object, int mode, boolean keepId) {
        return insertObjectAt(index, object, mode, keepId);
    }

    public Edit insertObjectAt(int index, EditableObject floatView, int mode, boolean keepId) {
        Edit result = null;
        // A negative index or a null object inserts nothing and returns null.
        if (index >= 0 && floatView != null) {
            // Shape ids are assigned only to objects still at -1, and group children are
            // renumbered only when they are also at -1.
            if (floatView.getShapeId() == -1) {
                floatView.setShapeId(this.nextId());
                if (floatView instanceof GroupShape2) {
                    EditableObject[] children = ((GroupShape2) floatView).getChildren();

                    for (int i = 0; i < children.length; ++i) {
                        if (children[i].getShapeId() == -1) {
                            children[i].setShapeId(this.nextId());
                        }
                    }
                }
            }

            Workbook workbookContext = this.context.getWorkbook();
            String bookName = workbookContext.getBookName();
            int sheetIndex = this.context.getSheetIndex();
            int activeViewId = workbookContext.getActiveViewID();
            ShapeObject shape = floatView.getShapeObject();
            if (floatView.isGroup()) {
                EditableObject[] children = ((GroupShape2) floatView).getChildren();

                for (int i = 0; i < children.length; ++i) {
                    ShapeObject childShape = children[i].getShapeObject();
                    childShape.setAnchorText(bookName);
                    childShape.setAnchorX(sheetIndex);
                    childShape.setAnchorY(activeViewId);
                    GroupShape2 parentGroup = (GroupShape2) children[i].getParentGroup();

                    // Each child's parent chain is stamped up to, but not including, the inserted
                    // group, which is stamped after the loop.
                    while (parentGroup != null && parentGroup != floatView) {
                        ShapeObject parentShape = parentGroup.getShapeObject();
                        parentShape.setAnchorText(bookName);
                        parentShape.setAnchorX(sheetIndex);
                        parentShape.setAnchorY(activeViewId);
                        parentGroup = (GroupShape2) parentGroup.getParentGroup();
                    }
                }
            }

            floatView.setEditState(0);
            shape.setAnchorText(bookName);
            shape.setAnchorX(sheetIndex);
            shape.setAnchorY(activeViewId);
            LayoutHelper.refreshAnchor(floatView);
            int id = floatView.getRecordIndex();
            // Mode 1 groups without keepId reuse their slot when it still holds them and allocate
            // one otherwise, always with edit kind 2. Other objects without keepId allocate when
            // their index is -1 or their slot holds something else, giving kind 0. Every remaining
            // case keeps its index with kind 2.
            if (mode == 1 && floatView.isGroup() && !keepId) {
                if (this.context.getRecord().getValue(49, floatView.getRecordIndex()) != floatView) {
                    id = this.allocateId(floatView);
                }

                result = new SSAutoShapeDoorsEdit(2, -1, this.context, index, id);
            } else if (!keepId && (id == -1 || floatView != this.context.getRecord().getValue(49, id))) {
                id = this.allocateId(floatView);
                result = new SSAutoShapeDoorsEdit(0, -1, this.context, index, id);
            } else {
                result = new SSAutoShapeDoorsEdit(2, -1, this.context, index, id);
            }
            // The id goes in at the requested layer and the list is saved by insertId.
            this.insertId(index, id);
        }
        return result;
    }

    public Edit mirrorObjects(EditorController controller) {
        Edit edit = null;
        if (getCurrentObjects() != null) {
            // Every object is mirrored across the sheet width: x becomes sheetWidth - (x + width).
            // Example: width 1000, x 100 and object width 50 give 850.
            int sheetWidth = context.getSheetWidth();
            // The snapshot is created before any object moves.
            LayoutAdjuster.SnapshotEdit snapshot = new LayoutAdjuster.SnapshotEdit(context);
            EditableObject[] flipped = new EditableObject[objectCount];
            int count = 0;
            for (int i = 0; i < objectCount; i++) {
                EditableObject object = getObjectById(objectIds[i]);
                // Objects of type 0 or 2 only get their anchor refreshed; every other type is
                // collected for a horizontal flip.
                if (object.getType() != 0 && object.getType() != 2) {
                    object.setLocation(sheetWidth - (object.getX() + object.getWidth()), object.getY());
                    flipped[count++] = object;
                } else {
                    object.setLocation(sheetWidth - (object.getX() + object.getWidth()), object.getY());
                    LayoutHelper.refreshAnchor(object);
                }
            }
            // With nothing to flip only the snapshot is returned; otherwise the snapshot and the
            // flip edit are joined in one group edit over the floating objects.
            if (count <= 0 || count > objectCount) {
                return snapshot;
            }
            EditableObject[] targets = new EditableObject[count];
            System.arraycopy(flipped, 0, targets, 0, count);
            EditableObject[] floating = getFloatingObjects();
            ObjectEditor.ObjectGroupEdit groupEdit = new ObjectEditor.ObjectGroupEdit(controller, floating, floating);
            groupEdit.addEdit(snapshot);
            edit = ObjectRotator.flipHorizontal(controller, targets);
            groupEdit.addEdit(edit);
            groupEdit.end();
            edit = groupEdit;
        }
        return edit;
    }

    public Edit deleteObject(EditableObject floatView, boolean assignIds) {
        SSAutoShapeDoorsEdit edit = null;
        if (floatView == null) {
            return null;
        }
        // With assignIds the object, and every child of a group, gets a new shape id. Without it
        // the existing ids are kept and the manager stops being cacheable.
        if (assignIds) {
            if (floatView instanceof GroupShape2) {
                floatView.setShapeId(this.nextId());
                EditableObject[] children = ((GroupShape2) floatView).getChildren();
                for (int i = 0; i < children.length; i++) {
                    children[i].setShapeId(this.nextId());
                }
            } else {
                floatView.setShapeId(this.nextId());
            }
        } else {
            this.cacheable = false;
        }
        floatView.setEditState(0);
        Workbook workbookContext = this.context.getWorkbook();
        String bookName = workbookContext.getBookName();
        int sheetIndex = this.context.getSheetIndex();
        int activeViewId = workbookContext.getActiveViewID();
        if (floatView.isGroup()) {
            GroupShape2 group = (GroupShape2) floatView;
            // Group children are unbound first; they and their parent chains are then stamped,
            // with anchors refreshed only when assignIds is set.
            group.unbindChildren();
            EditableObject[] children = group.getChildren();
            for (int i = 0; i < children.length; i++) {
                ShapeObject childShape = children[i].getShapeObject();
                childShape.setAnchorText(bookName);
                childShape.setAnchorX(sheetIndex);
                childShape.setAnchorY(activeViewId);
                if (assignIds) {
                    LayoutHelper.refreshAnchor(children[i]);
                }
                GroupShape2 parentGroup = (GroupShape2) children[i].getParentGroup();
                while (parentGroup != null && parentGroup != floatView) {
                    ShapeObject parentShape = parentGroup.getShapeObject();
                    parentShape.setAnchorText(bookName);
                    parentShape.setAnchorX(sheetIndex);
                    parentShape.setAnchorY(activeViewId);
                    if (assignIds) {
                        LayoutHelper.refreshAnchor(parentGroup);
                    }
                    parentGroup = (GroupShape2) parentGroup.getParentGroup();
                }
            }
        }
        ShapeObject shape = floatView.getShapeObject();
        shape.setAnchorText(bookName);
        shape.setAnchorX(sheetIndex);
        shape.setAnchorY(activeViewId);
        if (assignIds) {
            workbookContext.getPasteManager().dispose();
            LayoutHelper.refreshAnchor(floatView);
        } else {
            // Raises the id counter to at least the kept shape id, so later nextId calls do not
            // hand it out again. Example: counter 12 and id 20 set it to 20, and nextId then
            // returns 21.
            this.ensureMaxId(floatView.getShapeId());
        }
        // Both paths allocate a new record slot and append its index as the top layer.
        this.appendId(this.allocateId(floatView));
        // Only assignIds produces an edit; the other path returns null.
        if (assignIds) {
            edit = new SSAutoShapeDoorsEdit(0, -1, this.context, this.objectCount - 1, floatView.getRecordIndex());
        }
        // Adding a type 7 object with assignIds resets AutoShapeDefaults.
        if (assignIds && floatView.getType() == 7) {
            AutoShapeDefaults.reset();
        }
        return edit;
    }


    @Override
    public Edit insertObjects(EditableObject[] objects, int index, int mode, boolean collect) {
        CompoundEdit compound = new CompoundEdit();

        for (int i = 0; i < objects.length; ++i) {
            // Index -1 appends each object on top; otherwise the objects fill consecutive layers
            // from index, keeping their order.
            if (index == -1) {
                compound.addEdit(this.addObject(objects[i]));
            } else {
                compound.addEdit(this.insertObjectAt(index, objects[i], mode, false));
                ++index;
            }
        }

        compound.end();
        // Without collect the compound edit is killed and null is returned, though the objects
        // stay inserted.
        if (collect) {
            return compound;
        } else {
            compound.die();
            return null;
        }
    }

    @Override
    public boolean isConstrainGrid() {
        return false;
    }

    public boolean hasFloatingObjects() {
        // Returns false unless isReady; the scan runs from the top layer down and stops at the
        // first floating object.
        boolean found = false;
        if (!this.isReady()) {
            return false;
        } else {
            for (int i = this.objectCount - 1; i >= 0; --i) {
                EditableObject object = this.getObjectById(this.objectIds[i]);
                if (object != null && object.isFloating()) {
                    found = true;
                    break;
                }
            }

            return found;
        }
    }

    public boolean isReady() {
        // Ready means a sheet with an owner and a non-empty list.
        return this.context != null && this.context.getOwner() != null && this.objectIds != null && this.objectCount != 0;
    }

    public boolean hasVisibleObjects() {
        // The workbook's hide setting overrides everything else.
        if (this.context.getWorkbook().isAutoShapeHide()) {
            return false;
        }
        if (this.objectIds != null) {
            byte displayMode = context.getPageSettings().getGridType();

            for (int i = 0; i < this.objectCount; ++i) {
                EditableObject object = this.getObjectById(this.objectIds[i]);
                // Type 10 objects count only when the grid type is 2 and their display flag is 1.
                // Objects need visibility 1, and a group counts only through a child with
                // visibility 1.
                if ((object.getType() != 10 || displayMode == 2 && object.getDisplayFlag() == 1) && object.getVisibility() == 1) {
                    if (!object.isGroup()) {
                        return true;
                    }
                    EditableObject[] children = ((GroupShape2) object).getChildren();
                    if (children != null) {
                        for (int j = 0; j < children.length; ++j) {
                            if (children[j].getVisibility() == 1) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    public EditableObject[] getFloatingObjects() {
        // Returns null rather than an empty array when no object is floating.
        Vector floating = new Vector();
        if (this.objectIds != null) {
            for (int i = 0; i < this.objectCount; ++i) {
                EditableObject object = this.getObjectById(this.objectIds[i]);
                if (object != null && object.isFloating()) {
                    floating.add(object);
                }
            }

            if (floating.size() > 0) {
                return (EditableObject[]) floating.toArray(new EditableObject[]{null});
            }
        }

        return null;
    }

    public EditableObject getFocusObject() {
       return  this.workbookHolder;
    }

    public void collectCellObjects() {
        int[] ids = null;
        int rowCount = this.context.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            int columnCount = this.context.getColumnCount(row);
            for (int col = 0; col < columnCount; col++) {
                CellAttribute cell = this.context.getCellAttribute(row, col);
                if ((cell instanceof StyledCell)) {
                    // Only extended attribute 32709 is read here, unlike collectLinkedCells, which
                    // also tries 32716.
                    int objectIndex = cell.getExtAttrValue(32709);
                    if (CellTextUtil.isValidIndex(objectIndex)) {
                        if (ids == null) {
                            ids = new int[0];
                        } else {
                            int[] grown = new int[ids.length + 1];
                            System.arraycopy(ids, 0, grown, 0, ids.length);
                            grown[(grown.length - 1)] = objectIndex;
                            ids = grown;
                        }
                        // Each hit is copied into a new object anchored at its cell;
                        // copyCellObject appends the copy, so the list grows during the scan.
                        copyCellObject(objectIndex, row, col);
                    }
                }
            }
        }
        // The collected ids are removed only after the scan has finished.
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                removeId(ids[i]);
            }
        }
    }

    /** The adjuster that keeps the shapes' layout in step with row and column changes. */
    /** The tracker of the shapes' anchors: it records them before a row or column change. */
    public LayoutAdjuster getAnchorTracker() {
        return shapeState;
    }

    /**
     * All three getters return the same LayoutAdjuster instance.
     */
    public LayoutAdjuster getLayoutAdjuster() {
        return shapeState;
    }

    public LayoutAdjuster getShapeState() {
        return this.shapeState;
    }

    public Workbook getBookContext() {
        return this.context.getWorkbook();
    }

    public SheetView getSheetContext() {
        return this.context;
    }

    @Override
    public Edit removeObject(EditableObject floatView, int mode) {
        CompoundEdit result = null;
        if (floatView == null) {
            return null;
        }
        // The list entry goes first and the slot last; mode other than 0 also disposes a type 10
        // object.
        int index = this.removeId(floatView.getRecordIndex());
        if (mode != 0 && floatView.getType() == 10) {
            floatView.dispose();
        }
        CompoundEdit compound = new CompoundEdit();
        if (index != -1) {
            // For a type 7 text object the paragraphs in its range are checked for an embedded
            // autoshape of type 5 or 6, and the layout cache is invalidated once at the first one
            // found.
            if (floatView.getType() == 7) {
                SolidObjectEditor editor = floatView.getEditor();
                if (editor instanceof TextEditor) {
                    TextEditor textEditor = (TextEditor) editor;
                    Document2 document = textEditor.getEWord().getDocument();
                    Paragraph[] paragraphs = ElementTreeUtil.getElementsInRange(document, textEditor.getStartOffset(), textEditor.getEndOffset() - textEditor.getStartOffset());
                    if (paragraphs != null) {
                        int count = paragraphs.length;
                        STAttrStyleManager styleManager = document.getAttributeStyleManager();
                        for (int i = 0; i < count; ++i) {
                            int autoshape = styleManager.getAutoshape(paragraphs[i].getAttributes());
                            if (autoshape >= 0) {
                                EditableObject embedded = (EditableObject) AuxSheetUtil.getObject(document.getAuxSheet(), 49, autoshape);
                                if (embedded != null && (embedded.getType() == 6 || embedded.getType() == 5)) {
                                    LayoutCache.invalidate();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // The removal edit records the former layer and mode; mode 0 adds the link manager's
            // removal edit to the same compound edit.
            compound.addEdit(new SSAutoShapeDoorsEdit(1, mode, this.context, index, floatView.getRecordIndex()));
            if (mode == 0) {
                compound.addEdit(this.context.getWorkbook().getParent().getLinkManager().createRemoveEdit(this.context.getRecord(), new EditableObject[]{floatView}));
            }

            compound.end();
            result = compound;
        }

        // Mode 2 keeps the record slot filled; any other mode clears it.
        if (mode != 2) {
            this.releaseId(floatView);
        }

        return result;
    }

    @Override
    public Edit removeObjects(EditableObject[] objects, int mode) {
        // All removals share one compound edit, closed after the last one.
        CompoundEdit compound = new CompoundEdit();

        for (int i = 0; i < objects.length; ++i) {
            compound.addEdit(this.removeObject(objects[i], mode));
        }

        compound.end();
        return compound;
    }

    @Override
    public void removeStateChangeListener(StateListener listener) {
        listeners.remove(StateListener.class, listener);
    }

    public boolean isSuspended() {
        return this.suspended;
    }

    @Override
    public int getLayer(EditableObject floatView) {
        // Compares with equals and returns the list position; when the object is not listed the
        // result is 1, not -1.
        if (this.objectIds != null) {
            for (int i = 0; i < this.objectCount; ++i) {
                EditableObject object = getObjectById(this.objectIds[i]);
                if (object.equals(floatView)) {
                    return i;
                }
            }
        }

        return 1;
    }

    @Override
    public void setObjectID(EditableObject object) {
        // Only the shape id changes; the record index and the list stay as they are.
        object.setShapeId(nextId());
    }

    public int[] copyIds() {
        // Copies exactly objectCount ids, leaving out spare capacity.
        int[] ids = new int[this.objectCount];
        System.arraycopy(this.objectIds, 0, ids, 0, this.objectCount);
        return ids;
    }

    public boolean hasChartObjects() {
        // Type 10 is the type that getChartObjects collects.
        for (int i = 0; i < this.objectCount; ++i) {
            EditableObject object = this.getObjectById(this.objectIds[i]);
            if (object != null && object.getType() == 10) {
                return true;
            }
        }
        return false;
    }

    public Vector<EditableObject> getChartObjects() {
        Vector charts = new Vector();

        for (int i = 0; i < this.objectCount; ++i) {
            EditableObject object = this.getObjectById(this.objectIds[i]);
            if (object != null && object.getType() == 10) {
                charts.add(object);
            }
        }

        return charts;
    }

    public int[][] findLinkedCells() {
        // Covers the whole sheet, up to its row count and maximum column.
        return this.collectLinkedCells(0, 0, this.context.getRowCount(), this.context.getMaxColumn());
    }

    public void clearIds() {
        // Only memory is cleared; the list stored under 201/43 stays until saveIds runs with a new
        // list.
        this.objectIds = null;
        this.objectCount = 0;
    }

    @Override
    public Object call(int command, Object arg) {
        Object result = null;
        // Commands and their argument shapes: 5 takes int[5] of start row, end row, start column,
        // end column and a flag where 0 means includeAll; 9 takes Object[] of object and Boolean;
        // 13 and 15 take float[] of id, dx and dy, with the id truncated to int; 17 takes int[] of
        // id, row delta, column delta and a resize flag where 0 means true. Unknown codes return
        // null.
        switch (command) {
            case 0:
                result = this.getSheetContext();
                break;
            case 1:
                result = this.listObjects();
                break;
            case 2:
                this.saveIds();
                break;
            case 3:
                result = this.getObjectById((Integer) arg);
                break;
            case 4:
                result = this.getBookContext();
                break;
            case 5:
                int[] range = (int[]) arg;
                result = this.getObjectsInRange(range[0], range[1], range[2], range[3], range[4] == 0);
                break;
            case 6:
                result = this.getObjects((Integer) arg);
                break;
            case 7:
                this.clearIds();
                break;
            case 8:
                result = this.getFloatingObjects();
                break;
            case 9:
                Object[] addArgs = (Object[]) arg;
                this.deleteObject((EditableObject) addArgs[0], (Boolean) addArgs[1]);
                break;
            case 10:
                this.collectCellObjects();
                break;
            case 11:
                result = this.computeExtent();
                break;
            case 12:
                result = this.loadIdsIfNeeded();
                break;
            case 13:
                float[] clampArgs = (float[]) arg;
                this.clampObject((int) clampArgs[0], clampArgs[1], clampArgs[2]);
                break;
            case 14:
                result = ConstantPool.internInteger(this.nextId());
                break;
            case 15:
                float[] moveArgs = (float[]) arg;
                result = this.moveObjectTo((int) moveArgs[0], moveArgs[1], moveArgs[2]);
                break;
            case 16:
                this.fitObjectToSheet((EditableObject) arg);
                break;
            case 17:
                int[] resetArgs = (int[]) arg;
                result = this.resetObject(resetArgs[0], resetArgs[1], resetArgs[2], resetArgs[3] == 0);
                break;
            case 18:
                result = this.removeId((Integer) arg);
                break;
            case 19:
                this.setCapacity((Integer) arg);
                break;
            case 20:
                this.relayoutObjects();
                break;
            case 21:
                result = this.getShapeState().applyToAllRows();
                break;
            default:
                break;
        }

        return result;
    }


    @Override
    public Object clone() {
        AutoShapeManager copy = null;
        try {
            // Starts as a shallow copy, so context, activeComment and formatObject are shared with
            // the original.
            copy = (AutoShapeManager) super.clone();
            if (this.listeners != null) {
                // The copy gets an empty listener list, so listeners are not carried over.
                copy.listeners = new EventListenerList();
            }

            // The id list is copied at exactly objectCount, while shapeState and the focused
            // object are deep-cloned.
            if (this.objectIds != null) {
                int[] ids = new int[this.objectCount];

                for (int i = 0; i < this.objectCount; ++i) {
                    ids[i] = this.objectIds[i];
                }

                copy.objectIds = ids;
            }

            if (this.shapeState != null) {
                copy.shapeState = (LayoutAdjuster) CellTextUtil.deepClone(this.shapeState);
            }

            if (this.workbookHolder != null) {
                copy.workbookHolder = (EditableObject) CellTextUtil.deepClone(this.workbookHolder);
            }
        } catch (Exception e) {
            // On any failure the original itself is returned instead of a copy.
            copy = this;
        }

        return copy;
    }

    public void relayoutObjects() {
        // Mirrors x for every listed object as mirrorObjects does, but without flipping any of
        // them or producing an edit. Example: width 800, x 0 and object width 100 give 700.
        if (this.getCurrentObjects() != null) {
            int width = this.context.getSheetWidth();

            for (int index = 0; index < this.objectCount; index++) {
                EditableObject floatView = getObjectById(this.objectIds[index]);

                floatView.setLocation(width - (floatView.getX() + floatView.getWidth()), floatView.getY());
                LayoutHelper.refreshAnchor(floatView);
            }
        }
    }


    public ObjectEditView getChartListener() {
        Object[] listenerList = this.listeners.getListenerList();

        // Walks from the most recently added listener and returns the first StateListener that is
        // an ObjectEditView, or null.
        for (int i = listenerList.length - 2; i >= 0; i -= 2) {
            if (listenerList[i] == StateListener.class && listenerList[i + 1] instanceof ObjectEditView) {
                return (ObjectEditView) listenerList[i + 1];
            }
        }

        return null;
    }


    public EditableObject getObjectById(int id) {
        EditableObject result = null;
        // Null when the manager is disposed or the slot is empty; the slot's value is cast to
        // EditableObject.
        if (this.context != null) {
            Object stored = this.context.getRecord().getValue(49, id);
            if (stored != null) {
                result = (EditableObject) stored;
            }
        }
        return result;
    }


    public EditableObject[] listObjects() {
        return this.getObjects(0);
    }


    @Override
    public void dispose() {
        // The focused object is disposed as well as dropped, and ShapeSelectionEvent.clearAll is
        // called.
        this.listeners = null;
        this.objectIds = null;
        this.context = null;
        this.shapeState = null;
        if (this.workbookHolder != null) {
            this.workbookHolder.dispose();
            this.workbookHolder = null;
        }
        ShapeSelectionEvent.clearAll();
    }

    public int[] loadIdsIfNeeded() {
        // Re-reads the stored list only while cacheable; either way it returns the current array,
        // which may be null or longer than objectCount.
        if (this.cacheable) {
            Object stored = this.context.getRecord().getAttribute(201, 43);
            if (stored != null) {
                this.objectIds = (int[]) stored;
                this.objectCount = this.objectIds.length;
            }
        }
        return this.objectIds;
    }

    @Override
    public EditableObject[] getAllObjects(boolean all) {
        // The flag is ignored; this and the other listing methods all return getObjects(0).
        return this.listObjects();
    }

    public EditableObject[] getAllObjects() {
        return this.listObjects();
    }

    @Override
    public EditableObject[] getAllObjectsForTabAction() {
        return this.listObjects();
    }

    @Override
    public double getGridHeight() {
        return 1.0D;
    }

    @Override
    public double getGridWidth() {
        return 1.0D;
    }

    @Override
    public EditableObject[] getCurrentObjects() {
        return this.getObjects(0);
    }

    public EditableObject[] getObjects(int flags) {
        return this.collectObjects(flags);
    }

    public synchronized int nextId() {
        // The counter starts from 1 when unset; otherwise the stored value is increased by one,
        // stored back and returned, so 5 gives 6. The lock is this manager.
        DoorsRecord record = this.context.getRecord();
        Object current = record.getValue(78, 2);
        int id = 1;
        if (current != null) {
            id += (Integer) current;
        }
        record.setValue(78, 2, Integer.valueOf(id));
        return id;
    }

    public void ensureMaxId(int id) {
        // Only raises the counter, never lowers it.
        int maxId = this.getMaxId();
        if (maxId < id) {
            this.context.getRecord().setValue(78, 2, Integer.valueOf(id));
        }
    }

    @Override
    public com.android.a.a.d.n getOrigin() {
        // A new origin at (0,0) on every call.
        return new com.android.a.a.ac(0, 0);
    }

    public void reserveIds(int count) {
        // With no list the array gets exactly count slots; otherwise ensureIdCapacity doubles the
        // need, so 3 listed ids, count 4 and length 5 give length 14.
        if (this.objectIds == null) {
            this.objectIds = new int[count];
        } else {
            this.objectIds = ensureIdCapacity(this.objectIds, this.objectCount + count);
        }
    }

    /** 计算物件所占的最大行列 */
    public int[] computeExtent() {
        int[] extent = {};
        if (this.objectIds == null) {
            return extent;
        }
        // The display mode comes from book record 600006, at the index stored under sheet
        // attribute 201/42; it is 0 unless that index is positive and the value is a Byte.
        DoorsRecord bookRecord = this.context.getWorkbook().getParent().getRecord(600006);
        Object modeIndex;
        int index;
        Object modeValue;
        byte displayMode;
        if (bookRecord != null && (modeIndex = this.context.getRecord().getAttribute(201, 42)) instanceof Integer
                && (index = (Integer) modeIndex) > 0
                && (modeValue = bookRecord.getAttribute(index, PageSettings.gridByteKey)) instanceof Byte) { // choice: the comments print mode of the sheet's print settings row (1 at end, 2 as displayed), the key PageSettings.getGridType reads and the sheet writers export as the comments print mode
            displayMode = (Byte) modeValue;
        } else {
            displayMode = 0;
        }
        for (int i = 0; i < this.objectCount; i++) {
            EditableObject object = this.getObjectById(this.objectIds[i]);
            // Counted objects are non-type-10 ones, or type 10 ones with a non-zero display flag
            // while the mode is 2. Their hidden state must not be above 0, and they must not lie
            // wholly at or before 0 on either axis.
            if (object != null && (object.getType() != 10 || object.getDisplayFlag() != 0 && displayMode == 2) && object.getHiddenState() <= 0
                    && (!(object.getY() <= 0.0F) || !(object.getBottom() <= 0.0F)) && (!(object.getX() <= 0.0F) || !(object.getRight() <= 0.0F))) {
                int row;
                int col;
                // With an active mediator, objects that are rotated, grouped, custom,
                // outline-bounded, of type 10 or anchor type 1 use their transformed bounds, which
                // locateCellWithOffset turns into a row and column.
                if (MainApp.getInstance().getActiveMediator() != null && (object.getAnchorType() == 1 || object.isGroup() || object.getRotationAngle() != 0.0
                        || object.getType() == 10 || BoundsPolicy.usesOutlineBounds(object) || object.getShapeObject() instanceof CustomShapeObject
                        || PathUtil.hasCustomPath(object.getShapeData(), object.getAdjustValues(), object.getPathMode()))) {
                    com.android.a.a.ae bounds = ShapeUtils2.transformShape(object.getBounds(1), 1.0, 1.0, new com.android.a.a.d.n.b(0.0F, 0.0F)).getBounds();
                    float[] cell = CellTextUtil.locateCellWithOffset(this.context, bounds.a + bounds.c, bounds.b + bounds.d, 0.0F, bounds.c, bounds.d, false);
                    row = (int) cell[0];
                    col = (int) cell[1];
                } else {
                    // Other objects use the larger of their start and end cell, which covers
                    // flipped anchors.
                    row = Math.max(object.getEndRow(), object.getStartRow());
                    col = Math.max(object.getEndColumn(), object.getStartColumn());
                }
                // The result holds the running maximum row and column. Example: objects ending at
                // (4,2) and (3,7) give [4,7]. The array stays empty when no object qualifies.
                if (extent.length == 0) {
                    extent = new int[2];
                }
                if (row <= extent[0]) {
                    row = extent[0];
                }
                extent[0] = row;
                if (col <= extent[1]) {
                    col = extent[1];
                }
                extent[1] = col;
            }
        }
        return extent;
    }

    public void saveIds() {
        if (this.objectIds == null) {
            return;
        }
        // Trimming keeps the stored length equal to objectCount, which loadIds relies on when it
        // sets the count from the length.
        if (this.objectCount < this.objectIds.length) {
            int[] ids = new int[this.objectCount];
            System.arraycopy(this.objectIds, 0, ids, 0, this.objectCount);
            this.objectIds = ids;
        }
        this.context.getRecord().setAttribute(201, 43, this.objectIds);
    }

    public void updateTextObjects() {
        if (this.objectIds != null) {
            for (int i = 0; i < this.objectCount; ++i) {
                EditableObject object = this.getObjectById(this.objectIds[i]);
                if (object != null) {
                    // Only GroupShape instances have their children's text documents updated;
                    // other objects update their own text editor's document.
                    if (object instanceof GroupShape) {
                        EditableObject[] children = ((GroupShape) object).getChildren();
                        if (children != null) {
                            for (int j = 0; j < children.length; ++j) {
                                SolidObjectEditor editor = children[j].getEditor();
                                if (editor != null && editor instanceof TextEditor) {
                                    ElementTreeUtil.updateSheetIndexes(this.context.getRecord(), ((TextEditor) editor).getEWordAdjustOffset(true).getDocument());
                                }
                            }
                        }
                    } else {
                        SolidObjectEditor editor = object.getEditor();
                        if (editor != null && editor instanceof TextEditor) {
                            ElementTreeUtil.updateSheetIndexes(this.context.getRecord(), ((TextEditor) editor).getEWordAdjustOffset(true).getDocument());
                        }
                    }
                }
            }
        }

    }

    public void updateDateTimes() {
        if (this.objectIds != null) {
            for (int i = 0; i < this.objectCount; ++i) {
                EditableObject object = this.getObjectById(this.objectIds[i]);
                // Only top-level text editors are refreshed; children of groups are not visited
                // here.
                if (object != null && object.getEditor() instanceof TextEditor) {
                    ContentTypeUtil.getManager().updateDateAndTimeForSS(((TextEditor) object.getEditor()).getEWord().getDocument());
                }
            }
        }

    }

    @Override
    public void fireUndoableEditUpdate(Edit edit, String presentationName) {
        // The edit is recorded against this book's name and selection id, and the owner is then
        // marked as needing a save.
        EditUndoHelper.recordEdit(edit, presentationName, context.getWorkbook().getBookName(), context.getWorkbook().getSelectID(), true, true);
        context.getOwner().mustSave();
    }

    public EditableObject getObjectByCellId(int id) {
        // Matches on the shape id, not on the record index; negative ids give null.
        if (id < 0) {
            return null;
        } else {
            EditableObject object = null;
            if (this.objectIds == null) {
                // A missing list is loaded through loadIdsIfNeeded, which reads the stored list
                // only while cacheable.
                this.objectIds = this.loadIdsIfNeeded();
            }

            if (this.objectIds != null) {
                for (int i = 0; i < this.objectCount; ++i) {
                    object = this.getObjectById(this.objectIds[i]);
                    if (object != null && object.getShapeId() == id) {
                        return object;
                    }
                }
            }
            return null;
        }
    }


    // ---- the names the range helpers, copiers, editors and the mediator use ----

    /** The comment shown for the cell under the pointer, if any. */
    private EditableObject activeComment;
    /** The object whose format the format painter carries. */
    private EditableObject formatObject;

    /** All objects of the sheet, or null when it has none. */
    public EditableObject[] getShapes() {
        // Returns null rather than an empty array when the list is missing or empty.
        return this.objectIds != null && this.objectCount > 0 ? this.listObjects() : null;
    }

    public void attachComment(EditableObject comment) {
        this.activeComment = comment;
    }

    public EditableObject getActiveComment() {
        return this.activeComment;
    }

    public void setActiveComment(EditableObject comment) {
        this.activeComment = comment;
    }

    public void setFormatObject(EditableObject object) {
        this.formatObject = object;
    }

    public EditableObject getFormatObject() {
        return this.formatObject;
    }

    /** Whether the sheet the objects lie on is protected. */
    public boolean isTableProtected() {
        SheetView sheet = this.getSheetContext();
        // A disposed manager, whose sheet is null, counts as not protected.
        return sheet != null && sheet.isProtected();
    }
}
