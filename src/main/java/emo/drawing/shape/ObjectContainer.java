/*
 * Holds editable objects as one shape and also acts as their edit model, keeping the child object
 * ids in the point array, where getLayer reads each id's position as its layer. Bounds changes
 * arrive through resize, updateBounds and dragSelection. Any nonzero offset ends in the superclass
 * dragSelection after one of three routes: moving every child, handing the resize to the layout's
 * resizeObjects, or clamping the offsets against the children's union bounds. The flag stored by
 * setSuspended feeds that choice. insertObjects registers each object with documentRef, makes this
 * container its parent and splices its id into the point array, gathering InsertUndo edits when
 * asked. The organisation chart part keeps an auto-layout flag and an editing flag, and finds the
 * root node from the nodes' child lists.
 */
package emo.drawing.shape;

import com.android.a.a.d.n;
import com.android.a.a.d.p;
import emo.commonkit.ShapeUtils2;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import app.shape.edit.InsertUndo;
import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.StateListener;

public class ObjectContainer extends GroupShape implements EditModel {
    /**
     * Set only through setSuspended and read only by dragSelection, where it helps choose between
     * the layout route and the clamp route; being transient, Java serialization does not keep it.
     */
    private transient boolean suspended2;

    /**
     * Built without a record: sets the page index directly and refreshes bounds, and applies no
     * border style.
     */
    public ObjectContainer() {
        setPageIndex(21);
        this.refreshBounds(false);
    }

    public ObjectContainer(DoorsRecord record) {
        super(record, 21, 75);
        // Border style 1 is skipped while isImporting() is true, so it is applied only to newly
        // created containers.
        if (!this.isImporting()) {
            this.setBorderStyle(1);
        }

        this.refreshBounds(false);
    }

    public ObjectContainer(DoorsRecord record, EditorController controller) {
        super(record, 21, 75, controller);
        if (!this.isImporting()) {
            this.setBorderStyle(1);
        }

        this.refreshBounds(false);
    }

    /**
     * Unlike the other record constructors, this one sets border style 1 even while importing and
     * never calls refreshBounds.
     */
    public ObjectContainer(DoorsRecord record, int[] ids, EditorController controller) {
        super(record, 21, 75, ids, controller);
        this.setBorderStyle(1);
    }

    @Override
    public void resize(float width, float height) {
        // refreshBounds(true) runs before the superclass resize and refreshBounds(false) after it,
        // so the pair must keep this order around the call.
        this.refreshBounds(true);
        super.resize(width, height);
        this.refreshBounds(false);
    }

    public void updateBounds(float left, float top, float right, float bottom, int type) {
        // Three routes: a container that is not group-like goes straight to this class's
        // dragSelection; a group-like one passing isVisibleFlag2 runs it with the layout's
        // adjusting flag set to true and reset to false afterwards; any other group-like one calls
        // GroupShape's dragSelection, skipping the move and clamp logic below.
        if (!this.isGroupLike()) {
            this.dragSelection(left, top, right, bottom, type);
        } else {
            if (this.isVisibleFlag2()) {
                this.refreshLayout().setAdjusting(true);
                this.dragSelection(left, top, right, bottom, type);
                this.refreshLayout().setAdjusting(false);
            } else {
                super.dragSelection(left, top, right, bottom, type);
            }

        }
    }

    @Override
    public void setSuspended(boolean suspended) {
        this.suspended2 = suspended;
    }

    @Override
    public Edit addObject(EditableObject object) {
        return this.addChild(object, true);
    }

    @Override
    public void onChildrenChanged(EditableObject[] objects) {
        // Appends the objects after the existing ids (index -1) without building any undo record,
        // so the null edit that comes back is simply dropped.
        this.insertObjects(objects, -1, 0, false);
    }

    @Override
    public void addStateChangeListener(StateListener listener) {
    }

    @Override
    public void dragSelection(float left, float top, float right, float bottom, int type) {
        // All-zero offsets return without changing anything. The caller's type reaches only the
        // layout route; the superclass always receives 0 for a move and 2 for every other resize.
        if (left != 0.0F || top != 0.0F || right != 0.0F || bottom != 0.0F) {
            this.children2 = this.getChildren();
            super.setInternalLock(true);
            int resizeType;
            if (Math.abs(left - right) < 0.001D && Math.abs(top - bottom) < 0.001D) {
                // Equal edge offsets mean a plain move, passed on to every child
                if (this.children2 != null) {
                    for (int i = this.children2.length - 1; i >= 0; --i) {
                        this.children2[i].adjustBounds(left, top, right, bottom, 0);
                    }
                }

                resizeType = 0;
            } else {
                p.b frame = this.getFramePoints();
                // Layout route: && binds before ||, so any of isBusy(), getHitSector() or a
                // non-null tag is enough on its own, while a group-like container also needs to be
                // unsuspended.
                if (ShapeUtils2.isBusy() || this.getHitSector() || this.getTag() != null || this.isGroupLike() && !this.suspended2) {
                    // clipped is captured before applyFlip so the bounds are refreshed (flip undone)
                    // only when it was initially unset.
                    boolean hadDepth = this.clipped;
                    if (!this.clipped) {
                        this.applyFlip();
                    }

                    // The last argument is true only for a group-like container that has not been
                    // disposed.
                    this.refreshLayout().resizeObjects(this, frame, this.children2, left, top, right, bottom, type, !this.isDisposed() && this.isGroupLike());
                    if (!hadDepth) {
                        this.refreshBounds((EditorController) null);
                    }
                } else if (!this.suspended2) {
                    this.dirty4 = true;
                    this.children2 = this.getChildren();
                    if (this.children2 != null) {
                        float newLeft = this.getLeft() + left;
                        float newTop = this.getTop() + top;
                        float newRight = this.getLeftEdge() + right;
                        float newBottom = this.getRightEdge() + bottom;
                        p bounds = ShapeUtils2.unionBounds(this.children2);
                        // Keep the frame from cutting into the children's union bounds
                        left = newLeft > bounds.a() ? (float) (bounds.a() - this.getLeft()) : left;
                        top = newTop > bounds.b() ? (float) (bounds.b() - this.getTop()) : top;
                        double maxX = bounds.a() + bounds.d();
                        // right and bottom are limited the other way: when newRight falls below
                        // bounds.a() plus bounds.d(), right is raised so that getLeftEdge() plus
                        // right equals that sum.
                        right = newRight < maxX ? (float) (maxX - this.getLeftEdge()) : right;
                        double maxY = bounds.b() + bounds.c();
                        bottom = newBottom < maxY ? (float) (maxY - this.getRightEdge()) : bottom;
                    }
                }

                resizeType = 2;
            }

            super.dragSelection(left, top, right, bottom, resizeType);
        }
    }

    @Override
    public EditableObject[] getAllObjects(boolean all) {
        return null;
    }

    @Override
    public EditableObject[] getAllObjectsForTabAction() {
        return null;
    }

    @Override
    public EditableObject[] getCurrentObjects() {
        return this.getChildren();
    }

    @Override
    public int getDoorsObjectType() {
        return 1773568;
    }

    @Override
    public int getInternalType() {
        return 1773568;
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
    public void computeFlags() {
        // Clears the container reference on each child, then resets adjust values and invalidates;
        // with a null child list nothing is touched.
        EditableObject[] children = this.getChildren();
        if (children != null) {
            int i = children.length - 1;

            while (i >= 0) {
                children[i].setContainer(null);
                --i;
            }

            this.setAdjustValues((int[]) null, true);
            this.invalidate();
        }
    }

    @Override
    public Object call(int command, Object argument) {
        return null;
    }

    @Override
    public void fireStateChangeEvent(Object event) {
    }

    @Override
    public void fireUndoableEditUpdate(Edit edit, String name) {
    }

    @Override
    public int getLayer(EditableObject object) {
        // Scans from the end, so an id stored twice reports its last position; -1 comes back when
        // the array is null or holds no match.
        int[] ids = this.getPointArray();
        if (ids != null) {
            for (int i = ids.length - 1; i >= 0; --i) {
                if (ids[i] == object.getObjectId()) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public n getOrigin() {
        return null;
    }

    @Override
    public Edit insertObject(int index, EditableObject object, int mode) {
        return this.insertChild(index, object, mode, true);
    }

    @Override
    public Edit insertObjects(EditableObject[] objects, int index, int mode, boolean undoable) {
        // objects must not be null. index is -1 to append or lies within 0 to the current id
        // count, since a larger value makes System.arraycopy throw; it is ignored when no point
        // array exists yet. Example: ids [5,7,9] and two objects at index 1 give five slots, 5
        // stays in slot 0, 7 and 9 move to slots 3 and 4, and the new ids fill slots 1 and 2.
        int count = objects.length;
        // With undoable false no CompoundEdit is built and the method returns null.
        CompoundEdit edit = undoable ? new CompoundEdit() : null;
        int[] oldIds = this.getPointArray();
        int[] newIds;
        if (oldIds == null) {
            newIds = new int[count];
            index = 0;
        } else {
            int oldCount = oldIds.length;
            newIds = new int[oldCount + count];
            if (index == -1) {
                index = oldCount;
            }

            System.arraycopy(oldIds, 0, newIds, 0, index);
            if (oldCount > index) {
                System.arraycopy(oldIds, index, newIds, index + count, oldCount - index);
            }
        }

        for (int i = 0; i < count; ++i) {
            int id = objects[i].getObjectId();
            boolean reassigned;
            // An id of -1, or an id already registered to a different object, gets a fresh id from
            // documentRef; otherwise the object is stored under its own id and reassigned stays
            // false.
            if (id == -1) {
                id = documentRef.addObject(49, objects[i]);
                objects[i].setObjectId(id);
                reassigned = true;
            } else {
                Object existing = documentRef.getEntry(49, id);
                if (existing != null && existing != objects[i]) {
                    id = documentRef.addObject(49, objects[i]);
                    objects[i].setObjectId(id);
                    reassigned = true;
                } else {
                    documentRef.setValue(49, id, objects[i]);
                    reassigned = false;
                }
            }

            // The point array is replaced only after this loop, so every call made inside it still
            // sees the old id list.
            objects[i].setParent(this);
            this.setMirrored(false);
            objects[i].onInserted();
            objects[i].setGroupDepth(this.getCount());
            int position = index + i;
            newIds[position] = id;
            if (undoable) {
                // The fifth InsertUndo argument is true only when the object kept its id and mode
                // is 1.
                edit.addEdit(new InsertUndo(this, objects[i], position, 0, !reassigned && mode == 1, id));
            }
        }

        if (undoable) {
            edit.end();
        }

        this.setPointArray(newIds);
        this.invalidate();
        return edit;
    }

    @Override
    public boolean isConstrainGrid() {
        return false;
    }

    @Override
    public Edit removeObject(EditableObject object, int mode) {
        return this.removeChild(object, mode, true);
    }

    @Override
    public void removeStateChangeListener(StateListener listener) {
    }

    @Override
    public void setObjectID(EditableObject object) {
    }

    // ------------------------------------------------------------------ organisation chart
    // A canvas holding organisation chart nodes lays them out by itself (auto layout) until the
    // user switches to manual layout; the nodes name their children with getLeftChildren and
    // getRightChildren, and the root is the node no other node names.

    private boolean autoLayout = true;
    /**
     * editingChart is transient and so dropped by Java serialization, whereas autoLayout above,
     * which starts as true, is kept.
     */
    private transient boolean editingChart;

    public boolean isAutoLayout() {
        return autoLayout;
    }

    public void setAutoLayout(boolean autoLayout) {
        this.autoLayout = autoLayout;
    }

    /** Marks the canvas as the one whose chart is being edited. */
    public void setEditing(boolean editing) {
        this.editingChart = editing;
    }

    public boolean isChartEditing() {
        return editingChart;
    }

    /** True when the canvas holds organisation chart nodes. */
    public boolean isOrgChart() {
        // Stops at the first non-null child reporting isOrganizationNode; a null or empty child
        // list gives false.
        EditableObject[] objs = getCurrentObjects();
        if (objs != null) {
            for (EditableObject o : objs) {
                if (o != null && o.isOrganizationNode()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The top node of the chart: the node that no other node has as a child, or null. */
    public EditableObject getRootObject() {
        // Two passes: collect every node that some organisation node names through getLeftChildren
        // or getRightChildren, then return the first organisation node, in child order, missing
        // from that set. Example: A names B and C, B names D; the set is {B, C, D} and A is
        // returned. If every node is named by another, as in a cycle, the result is null.
        EditableObject[] objs = getCurrentObjects();
        if (objs == null) {
            return null;
        }
        java.util.Set<EditableObject> children = new java.util.HashSet<>();
        for (EditableObject o : objs) {
            if (o == null || !o.isOrganizationNode()) {
                continue;
            }
            addAll(children, o.getLeftChildren());
            addAll(children, o.getRightChildren());
        }
        for (EditableObject o : objs) {
            if (o != null && o.isOrganizationNode() && !children.contains(o)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Accepts a null array and skips null entries, so a node without children adds nothing to the
     * set.
     */
    private static void addAll(java.util.Set<EditableObject> set, EditableObject[] objs) {
        if (objs != null) {
            for (EditableObject o : objs) {
                if (o != null) {
                    set.add(o);
                }
            }
        }
    }

    /** The objects the container holds, in order. */
    public EditableObject[] getObjects() {
        // Returns the same child array as getCurrentObjects, both reading getChildren().
        return this.getChildren();
    }
}
