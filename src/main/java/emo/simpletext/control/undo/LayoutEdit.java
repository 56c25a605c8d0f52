/*
 * An undoable compound edit that, once the base compound edit succeeds, links or unlinks a chain
 * of editable objects between a start and an end object, or for opType 2 rewires stored rows of
 * objects and swaps their editor ranges. The caller picks a constructor, then for opType 2
 * supplies the parallel per-row arrays through the bulk setters before any per-index setter writes
 * into them. redo and undo mirror each other: case 0 links on redo and unlinks on undo, case 1
 * does the reverse, and case 2 calls clearAttrRanges on redo and applyAttrRanges on undo. After
 * changing links, these paths report the affected objects by firing a ShapeSelectionEvent through
 * the controller's model.
 */
package emo.simpletext.control.undo;

import app.shape.edit.LayoutHelper;
import app.table.action.TextEditor;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.graphics.ShapeSelectionEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.table.TableHelper;

public class LayoutEdit extends emo.doors.undo.CompoundEdit {

    /**
     * Per-row attribute ids; applyAttrRanges reads entry i through getIndex and passes it to
     * setAttrsID on otherElements[i].
     */
    private int[] indexes;


    /**
     * Per-row attribute sets, read back through getAttrSet and handed to setOtherAttr in
     * applyAttrRanges.
     */
    private short[][] attrSets;

    /**
     * Rows of objects that applyAttrRanges links in order; the first object of each flagged row
     * gives the TextEditor whose range is changed or cleared, and a null value makes both range
     * methods return at once.
     */
    private EditableObject[][] linkedObjects;

    /**
     * Optional rows whose editors get the matching elementGroups entry as their range on undo; a
     * null row or null entry is skipped.
     */
    private EditableObject[][] groupObjects;

    /**
     * Rows that clearAttrRanges links in order and cuts off from outside neighbours;
     * applyAttrRanges lays out again any row holding exactly one object.
     */
    private EditableObject[][] chainedObjects;

    /**
     * Ranges matched by row and position with groupObjects.
     */
    private ComposeElement[][] elementGroups;

    /**
     * Per-row switch: only rows flagged true have editor ranges changed, in either direction.
     */
    private boolean[] flags;

    /**
     * Source of the view and model used to build and fire every selection event.
     */
    private EditorController controller;

    /**
     * Objects reported in the single event fired after an opType 2 change, in both directions.
     */
    private EditableObject[] selectedObjects;

    /**
     * Per-row object whose editor receives elements[i] on undo; a null entry skips that step.
     */
    private EditableObject[] firstObjects;

    private ComposeElement [] elements;

    /**
     * Per-row range: on undo it is refilled from the stored id and attribute set and put on the
     * first linked object's editor; on redo it is put on the first chained object's editor.
     */
    private ComposeElement[] otherElements;

    /**
     * Start and end of the chain passed to TableHelper.linkObjects; unlinking uses only
     * startObject.
     */
    private EditableObject startObject;

    private EditableObject endObject;

    /**
     * The value comes first and the slot second; it writes into the array from setIndexes, which
     * must already be long enough.
     */
    public void setIndex(int g, int index) {
        this.indexes[index] = g;
    }

    /**
     * Writes into the array set by setSelectedObjects, which must be assigned first.
     */
    public void setSelected(EditableObject g, int index) {
       this.selectedObjects[index] = g;
    }

    /**
     * Writes into the array set by setElementArray.
     */
    public void setElement(ComposeElement g, int index) {
       this.elements[index] = g;
    }

    /**
     * Writes into the array set by setFlags.
     */
    public void setFlag(boolean b, int index) {
       this.flags[index] = b;
    }

    // 0: 链接, 1: 断开链接, 2: 还原属性范围
    private int opType;

    /**
     * Leaves startObject and endObject null; the opType 2 paths never read them.
     */
    public LayoutEdit(EditorController controller, int opType) {
        this.controller = controller;
        this.opType = opType;
    }

    /**
     * Start and end are what the opType 0 and 1 paths link or unlink.
     */
    public LayoutEdit(EditorController controller, EditableObject start, EditableObject end, int opType) {
        this.controller = controller;
        startObject = start;
        endObject = end;
        this.opType = opType;
    }

    public void setIndexes(int[] indexes) {
        this.indexes = indexes;
    }

    public void setSelectedObjects(EditableObject[] objects) {
        this.selectedObjects = objects;
    }

    /**
     * Writes one row into the array from setLinkedObjects.
     */
    public void setObjects(EditableObject[] objects, int index) {
        this.linkedObjects[index] = objects;
    }

    public void setElementArray(ComposeElement[] elements) {
        this.elements = elements;
    }
    /**
     * Writes one row into the array from setElementGroups.
     */
    public void setElementGroup(ComposeElement[] elements, int index) {
        this.elementGroups[index] = elements;
    }

    /**
     * Writes one row into the array from setAttrSets.
     */
    public void setAttrSet(short[] set, int index) {
        this.attrSets[index] = set;
    }

    public void setFlags(boolean[] flags) {
        this.flags = flags;
    }

    public void setLinkedObjects(EditableObject[][] objects) {
        this.linkedObjects = objects;
    }

    public void setElementGroups(ComposeElement[][] elements) {
        this.elementGroups = elements;
    }

    public void setAttrSets(short[][] attrSets) {
        this.attrSets = attrSets;
    }

    public boolean getFlag(int index) {
        return flags[index];
    }

    public int getIndex(int index) {
        return this.indexes[index];
    }

    /**
     * Writes into the array from setFirstObjects.
     */
    public void setFirstObject(EditableObject obj, int index) { this.firstObjects[index] = obj; }

    /**
     * Writes into the array from setOtherElementArray.
     */
    public void setOtherElement(ComposeElement element, int index) {
        this.otherElements[index] = element;
    }

    public void setFirstObjects(EditableObject[] firstObjects) {
        this.firstObjects = firstObjects;
    }

    /**
     * Writes row index of chainedObjects, the array from setChainedObjects, not of groupObjects.
     */
    public void setGroup(EditableObject[] group, int index) {
        this.chainedObjects[index] = group;
    }

    public void setOtherElementArray(ComposeElement[] array) {
        this.otherElements = array;
    }

    /**
     * Sets groupObjects, which only the undo path reads.
     */
    public void setGroups(EditableObject[][] objects) {
        this.groupObjects = objects;
    }

    public void setChainedObjects(EditableObject[][] objects) {
        this.chainedObjects = objects;
    }

    public short[] getAttrSet(int index) {
        return attrSets[index];
    }

    /**
     * Drops every reference held here, the controller and all row arrays included.
     */
    public void die() {
        startObject = null;
        endObject = null;
        controller = null;
        linkedObjects = null;
        chainedObjects = null;
        groupObjects = null;
        elementGroups = null;
        flags = null;
        indexes = null;
        attrSets = null;
        selectedObjects = null;
        firstObjects = null;
        elements = null;
        otherElements = null;
    }

    /**
     * Runs the base compound redo first and returns false if it fails; only then is the opType
     * operation replayed.
     */
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        switch (opType) {
            case 0:
            {
                // A null result from linkObjects makes redo report false; an empty array fires no
                // event.
                EditableObject[] objects = TableHelper.linkObjects(startObject, endObject);
                if (objects == null) {
                    return false;
                }
                if (objects.length > 0) {
                    final int count = objects.length;
                    if (count > 1) {
                        // Every object after the first is laid out again; for three linked
                        // objects, indexes 1 and 2 are laid out and index 0 is not.
                        for (int i = 1; i < count; i++) {
                            LayoutHelper.layoutLinked(objects[i], controller);
                        }
                    }
                    final ShapeSelectionEvent event = ShapeSelectionEvent.obtain(controller.getView(), objects, true, 10);
                    event.setExtraShapes(objects);
                    controller.getModel().fireStateChangeEvent(event);
                }
            }
            break;
            case 1:
            {
                // unlinkNext gives the object it detached from startObject, or null, in which case
                // the event lists startObject alone.
                EditableObject oe = TableHelper.unlinkNext(startObject);
                EditableObject[] objs = null;
                if (oe != null) {
                    objs = new EditableObject[]{startObject, oe};
                } else {
                    objs = new EditableObject[]{startObject};
                }
                final ShapeSelectionEvent event = ShapeSelectionEvent.obtain(controller.getView(), objs, true, 11);
                event.setExtraShapes(objs);
                controller.getModel().fireStateChangeEvent(event);
            }
            break;
            case 2: {
                clearAttrRanges();
            }
            break;
        }
        return true;
    }

    /**
     * Redo for opType 2: rebuilds each chainedObjects row as a standalone chain, puts
     * otherElements ranges on flagged rows, clears the first linked object's editing range, then
     * fires one event for selectedObjects.
     */
    private void clearAttrRanges() {
        if (this.linkedObjects == null) {
            return;
        }
        final int rows = chainedObjects.length;
        for (int i = 0; i < rows; i++) {
            final int cols = chainedObjects[i].length;
            // Links neighbours both ways; a row of three gets 0 to 1 and 1 to 2, and a row of one
            // gets no links.
            for (int j = 0; j < cols - 1; j++) {
                chainedObjects[i][j].setNext(chainedObjects[i][j + 1]);
                chainedObjects[i][j + 1].setPrevious(chainedObjects[i][j]);
            }
            if (cols > 0) {
                // Cuts the link between the first member and anything before it, and between the
                // last member and anything after it, on both sides, so the row stands alone.
                EditableObject e = chainedObjects[i][0].getPrevious();
                if (e != null) {
                    chainedObjects[i][0].setPrevious(null);
                    e.setNext((EditableObject) null);
                }
                e = chainedObjects[i][cols - 1].getNext();
                if (e != null) {
                    chainedObjects[i][cols - 1].setNext((EditableObject) null);
                    e.setPrevious(null);
                }
            }

            // Rows flagged true also had their range changed, so the first chain member's editor
            // gets otherElements[i] between handleInput and handleEvent, which take the object out of
            // the root view and register it again.
            if (flags[i]) {
                if (chainedObjects[i].length > 0) {
                    TextEditor editor = (TextEditor) chainedObjects[i][0].getEditor();
                    editor.getEWord().getUI().getLayout().handleInput(chainedObjects[i][0]);
                    editor.changeRange(otherElements[i], false);
                    editor.getEWord().getUI().getLayout().handleEvent(chainedObjects[i][0]);
                }
                ((TextEditor) linkedObjects[i][0].getEditor()).setEditingRange(null, null);
            }
        }
        // One event covers all rows and is fired only after the loop ends.
        final ShapeSelectionEvent event = ShapeSelectionEvent.obtain(controller.getView(), selectedObjects, true, 2);
        event.setExtraShapes(selectedObjects);
        controller.getModel().fireStateChangeEvent(event);
    }

    /**
     * Undo for opType 2: links each linkedObjects row in order; for flagged rows it puts
     * elements[i] on firstObjects[i]'s editor, refills otherElements[i] and puts it on the first
     * linked object's editor, then applies group ranges; single-object chainedObjects rows are
     * laid out again.
     */
    private void applyAttrRanges() {
        if (this.linkedObjects == null) return;
        final int rows = this.linkedObjects.length;
        for (int i = 0; i < rows; i++) {
            final int cols = this.linkedObjects[i].length;
            // Unlike clearAttrRanges, links at either end of the row are left as they are.
            for (int j = 0; j < cols - 1; j++) {
                this.linkedObjects[i][j].setNext(this.linkedObjects[i][j + 1]);
                this.linkedObjects[i][j + 1].setPrevious(this.linkedObjects[i][j]);
            }
            if (flags[i]) {
                if (firstObjects[i] != null) {
                    TextEditor editor = (TextEditor) firstObjects[i].getEditor();
                    // handleInput before and handleEvent after changeRange wrap the range change,
                    // the same order clearAttrRanges uses.
                    editor.getEWord().getUI().getLayout().handleInput(firstObjects[i]);
                    editor.changeRange(elements[i], false);
                    editor.getEWord().getUI().getLayout().handleEvent(firstObjects[i]);
                }

                // otherElements[i] gets this row's stored id and attribute set before it becomes
                // the first linked object's range.
                otherElements[i].setAttrsID(getIndex(i), null);
                otherElements[i].setOtherAttr(getAttrSet(i));
				((TextEditor) linkedObjects[i][0].getEditor()).changeRange(otherElements[i], false);

                if (groupObjects != null && groupObjects[i] != null) {
                    for (int j = 0, l = groupObjects[i].length; j < l; j++) {
                        if (groupObjects[i][j] != null) {
                            ((TextEditor) groupObjects[i][j].getEditor()).changeRange(elementGroups[i][j], false);
                        }
                    }
                }
            }

            // A chain row holding exactly one object is laid out again through LayoutHelper,
            // flagged or not.
            if (chainedObjects[i].length == 1) {
                LayoutHelper.layoutLinked(chainedObjects[i][0], controller);
            }
        }
        final ShapeSelectionEvent event = ShapeSelectionEvent.obtain(controller.getView(), selectedObjects, true, 10);
        event.setExtraShapes(selectedObjects);
        controller.getModel().fireStateChangeEvent(event);
    }

    /**
     * Reports non-empty whatever child edits this compound holds.
     */
    public boolean isEmpty() {
        return false;
    }

    /**
     * Mirror of redo: base undo first, then the inverse of each opType case.
     */
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        switch (opType) {
            case 0:
            {
                // Undoing a link detaches the object after startObject, the same steps redo uses
                // for opType 1.
                EditableObject oe = TableHelper.unlinkNext(startObject);
                EditableObject[] objs = null;
                if (oe != null) {
                    objs = new EditableObject[]{startObject, oe};
                } else {
                    objs = new EditableObject[]{startObject};
                }
                final ShapeSelectionEvent event = ShapeSelectionEvent.obtain(controller.getView(), objs, true, 11);
                event.setExtraShapes(objs);
                controller.getModel().fireStateChangeEvent(event);
            }
            break;
            case 1:
            {
                // Relinks start to end as redo does for opType 0, including returning false when
                // linkObjects gives null.
                EditableObject[] objects = TableHelper.linkObjects(startObject, endObject);
                if (objects == null) {
                    return false;
                }
                if (objects.length > 0) {
                    if (objects.length > 1) {
                        for (int i = 1; i < objects.length; i++) {
                            LayoutHelper.layoutLinked(objects[i], controller);
                        }
                    }
                    final ShapeSelectionEvent event = ShapeSelectionEvent.obtain(controller.getView(), objects, true, 10);
                    event.setExtraShapes(objects);
                    controller.getModel().fireStateChangeEvent(event);
                }
            }
            break;
            case 2: {
                applyAttrRanges();
            }
            break;
        }
        return true;
    }

    /**
     * Always marks this edit as significant.
     */
    public boolean isSignificant() {
        return true;
    }
}
